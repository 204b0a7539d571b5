/*
 * Fragment screen where the user sets four goals: daily steps, sleep duration, target weight and
 * glasses of water. Each goal has an EditText that opens a NumberPicker dialog when tapped.
 * onCreateView finds the fields, and setInitialData builds the picker label arrays and fills the
 * field text from the shared settings objects held in Constants. Each dialog's Set button updates
 * fields such as mTargetStepValue, mTargetSleepValue, mTargetWaterValue or userWeight and raises
 * isValueChange; the weight dialog also writes target weight and BMR into Constants at once and
 * shows a BMI message. Nothing goes through the data helpers until onDestroy, which saves the
 * changed settings and then copies the new step and sleep goals into today's stored measurement
 * rows.
 */
package com.cydezo.healthcoach.navigation;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.core.util.Enumeration;
import com.obbetia.connect.healthmanager.core.util.Utilities;
import com.obbetia.connect.healthmanager.data.datahelper.ActivitySensorDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.SettingsDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.SleepDataHelper;
import com.gardedex.connect.HealthForYou.R;
import com.gardedex.connect.HealthForYou.logger.Logger;
import com.gardedex.connect.HealthForYou.logger.LoggerFactory;
import com.dalnenor.bleapi.ASMeasurement;
import com.dalnenor.bleapi.SleepMeasurements;
import com.cydezo.TabbedActivity;
import com.cydezo.healthcoach.application.ApplicationMgmt;
import com.cydezo.util.BaseFragment;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.joda.time.DateMidnight;
import org.joda.time.DateTime;
import org.joda.time.Years;

/**
 * Implements View.OnClickListener so the four goal fields share one click handler. The open
 * dialog's pickers and the values read from them are kept in fields so the shared change listeners
 * further down can reach them.
 */
public class MyGoalsFragment extends BaseFragment implements View.OnClickListener{
    private String TAG = MyGoalsFragment.class.getSimpleName();
    private final Logger log = LoggerFactory.getLogger(MyGoalsFragment.class);
    /**
     * Screen id for this fragment, one above ProfileFragment's, passed to
     * ApplicationMgmt.setTrackerScreenName in onCreateView.
     */
    public static final int TAG_ID = ProfileFragment.TAG_ID + 1;
    private View myGoalsFragment = null;
    private int from=0;
    private EditText etTargetStep = null, etTargetSleep = null;
    /**
     * Label arrays are built once in setInitialData by getRangeArray. Pickers show these strings,
     * and a picker index is mapped back through the same array, so an array and its picker's index
     * range must have the same length. stepsUnit holds the single unit label for the steps text
     * wheel.
     */
    private String[] stepsUnit = null, targetSleepMinuteDisplayValues, targetSleepHourDisplayValues, targetStepsDisplayValues, targetCalorieDisplayValues, targetWaterNumberValues, targetWaterDecimalValues;
    /**
     * Current goal values as text: steps as a plain integer and sleep as an HH:mm string from
     * Utilities.convertMinutesIntoTime. These strings are what onDestroy parses and saves.
     */
    private String mTargetSleepValue = "", mTargetStepValue = "", separator = "";
    private SettingsDataHelper settingsDataHelper = null;
    /**
     * Picker bounds and step sizes: steps run 1000 to 20000 in 1000s (20 labels), sleep hours 5 to
     * 14 (10 labels), minutes 0 to 50 in 10s (6 labels), and whole water glasses 6 to 20. The
     * steps dialog and valueChange divide by a literal 1000, so changing the step increment also
     * needs those divisions changed.
     */
    private static final int TARGET_STEP_MIN_VALUE = 1000, TARGET_STEP_MAX_VALUE = 20000, TARGET_STEP_INCREEMENT_VALUE = 1000,
            TARGET_SLEEP_HOUR_MIN_VALUE = 5,  TARGET_SLEEP_HOUR_MAX_VALUE = 14, TARGET_SLEEP_MINUTE_MIN_VALUE = 0, TARGET_SLEEP_MINUTE_MAX_VALUE = 50, TARGET_SLEEP_HOUR_INCREEMENT_VALUE = 1, TARGET_SLEEP_MINUTE_INCREEMENT_VALUE = 10,
            TARGET_CALORIE_MIN_VALUE = 0,TARGET_CALORIE_MAX_VALUE = 9000, TARGET_CALORIE_INCREEMENT_VALUE =100,
            TARGET_WATER_MIN_VALUE_1 = 6,TARGET_WATER_MAX_VALUE_1 = 20, TARGET_WATER_INCREEMENT_VALUE_1 = 1, TARGET_WATER_MIN_VALUE_2 = 0,TARGET_WATER_MAX_VALUE_2 = 9, TARGET_WATER_INCREEMENT_VALUE_2 = 1,
            TARGET_WATER_HOUR_MIN_VALUE = 1, TARGET_WATER_HOUR_MAX_VALUE = 5, TARGET_WATER_HOUR_INCREEMENT_VALUE = 1;
    /**
     * isValueChange makes onDestroy save settings. The other two flags make it also push the step
     * or sleep goal into today's measurement rows. All three are reset after their save step
     * succeeds.
     */
    private boolean isValueChange = false, isStepsGoalValueChange = false, isSleepGoalValueChange = false;
    /**
     * Pickers of the open steps, sleep or water dialog, kept as fields so the shared listeners
     * valueChange, valueStepChange, sleepHourChange and sleepMinuteChange can read and move them.
     */
    private NumberPicker stepsNumberPicker = null, textNumberPicker = null, numberPicker = null, decimalPicker = null;
    /**
     * Stored goal unit plus one. A value of 1 means steps, the only unit this screen shows or
     * writes; any other value leaves the step field empty and the step goal untouched.
     */
    private int counter = 0;
    /**
     * Holds only the steps dialog; the other dialogs use local variables.
     */
    private Dialog dialog = null;
    private DecimalFormatSymbols decimalFormatSymbols = new DecimalFormatSymbols(Locale.getDefault());
    private EditText etScaleTarget = null;
    /**
     * Target weight in the unit chosen by Constants.METRIC_FORMAT (kg or lb), rounded to one
     * decimal in setInitialData. A value of 0 means no target is set.
     */
    private float userWeight = 0;
    /**
     * When false, showDialog starts an edupdate_gewicht_bonemass field at a fixed decimal digit
     * instead of defaultDecimal.
     */
    private boolean isUpdateRecord = false;
    /**
     * Formats the two-wheel result with exactly one decimal, e.g. 72.0 stays "72.0", using the
     * default locale's symbols.
     */
    private DecimalFormat decimalFormat = new DecimalFormat("0.0");
    private String mTargetWaterValue = "";
    private float waterconsumed = 0;
    private EditText etwaterTarget;
    private Bundle bundle;

    /**
     * Views must be found before setInitialData, which writes goal text into them. The data
     * helpers that onDestroy uses are created last, once the activity is attached.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ApplicationMgmt.setTrackerScreenName(TAG_ID);
        // Inflate the layout for this fragment
        myGoalsFragment = inflater.inflate(R.layout.fragment_my_goals, container, false);
        bundle = getArguments();
        // The caller's argument under the key ProfileFragment decides the toolbar styling. With no
        // arguments, an empty string is passed so displayToolbar's equalsIgnoreCase check gets a
        // non-null value.
        displayToolbar(bundle != null ? bundle.getString("ProfileFragment") : "");
        settingsDataHelper = new SettingsDataHelper(getActivity());
        separator = getResources().getString(R.string.separator);
        // Only the first character of the separator resource is used, so that resource must not be
        // empty.
        decimalFormatSymbols.setDecimalSeparator(separator.charAt(0));
        stepsUnit = new String[]{getResources().getString(com.obbetia.connect.healthmanager.core.R.string.TargetSettings_Picker_Steps)};
        etTargetStep = (EditText) myGoalsFragment.findViewById(R.id.etTargetActivity);
        etTargetSleep = (EditText) myGoalsFragment.findViewById(R.id.etTargetSleep);
        etScaleTarget = (EditText) myGoalsFragment.findViewById(R.id.etScaleTarget);
        etwaterTarget = (EditText) myGoalsFragment.findViewById(R.id.etwaterTarget);
        // All four fields route to onClick, which picks the dialog by view id.
        etTargetStep.setOnClickListener(this);
        etTargetSleep.setOnClickListener(this);
        etScaleTarget.setOnClickListener(this);
        etwaterTarget.setOnClickListener(this);
        setInitialData();
        ApplicationMgmt.setDeviceInfoScreenActivity(getActivity());
        activitySensorDataHelper = new ActivitySensorDataHelper(getActivity().getApplicationContext());
        sleepDataHelper = new SleepDataHelper(getActivity().getApplicationContext());
        return myGoalsFragment;
    }

    /**
     * Restyles the activity's shared toolbar for this screen: white background, the personal-goal
     * title, and the info, profile and initials views hidden. The navigation icon hands the tap to
     * the activity's back handling.
     */
    private void displayToolbar(String from) {
        Toolbar toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
        toolbar.setBackgroundColor(getResources().getColor(com.obbetia.connect.healthmanager.core.R.color.white));

        ImageView ivInfo = (ImageView) toolbar.findViewById(R.id.ivInfo);
        ImageView ivProfile = (ImageView) toolbar.findViewById(R.id.ibProfile);
        ivInfo.setVisibility(View.GONE);
        ivProfile.setVisibility(View.GONE);
        TextView textView = (TextView) toolbar.findViewById(R.id.toolbar_title);
        textView.setText(getResources().getString(R.string.lbl_personal_goal));
        TextView initials = (TextView) toolbar.findViewById(R.id.initials);
        initials.setVisibility(View.GONE);
        // Opened from anywhere other than ProfileFragment, the title turns black and the up
        // indicator uses the dark left arrow. From ProfileFragment both keep their current look.
        if(!from.equalsIgnoreCase("ProfileFragment")) {
            textView.setTextColor(getResources().getColor(R.color.black));
            ((TabbedActivity) getActivity()).getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_keyboard_arrow_left_black);
        }
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The null check covers a navigation tap that arrives after the fragment has been
                // detached.
                if (getActivity() != null) {
                    getActivity().onBackPressed();
                }
            }
        });
        setStatusBarWhite(8192);
    }

    @Override
    public void onClick(View v) {
        // Each field opens its own dialog. The step dialog receives the step bounds so its index
        // arithmetic matches targetStepsDisplayValues.
        switch (v.getId()){
            case R.id.etTargetActivity:
                showTargetStepDialog(TARGET_STEP_MIN_VALUE, TARGET_STEP_MAX_VALUE, etTargetStep);
                break;
            case R.id.etTargetSleep:
                showTargetSleepDialog(etTargetSleep);
                break;
            case R.id.etScaleTarget:
                showWeightDialog();
                break;
            case R.id.etwaterTarget:
                showTargetWaterDialog(etwaterTarget);
                break;
        }
    }
    /**
     * Opens the whole-number weight picker with limits 5–200 in metric or 11–440 in imperial. It
     * starts at the current target rounded to a whole number, or at 60 kg or 154 lb when no target
     * is set.
     */
    private void showWeightDialog() {
        if(Constants.METRIC_FORMAT.equals(Constants.METRIC)){
            // Math.round on a float returns an int, so minWeight holds digits only, e.g. 72.5
            // becomes "73", and Integer.parseInt in the last branch reads it directly.
            String minWeight = String.valueOf(Math.round(userWeight));
            if(userWeight == 0){
                minWeight = "60";
            }
            if(minWeight.length() == 0) {
                showDialogForWeight(5, 200, 0, etScaleTarget);
            }else{
                if(minWeight.contains(".")){
                    minWeight = minWeight.substring(0,minWeight.indexOf("."));
                    minWeight = minWeight.replace(".","");
                    showDialogForWeight(5, 200, Integer.parseInt(minWeight), etScaleTarget);
                }else if(minWeight.contains(",")){
                    minWeight = minWeight.substring(0,minWeight.indexOf(","));
                    minWeight = minWeight.replace(",","");
                    showDialogForWeight(5, 200, Integer.parseInt(minWeight), etScaleTarget);
                }else{
                    showDialogForWeight(5, 200, Integer.parseInt(minWeight), etScaleTarget);
                }
            }
        }else{
            String minWeight = String.valueOf(Math.round(userWeight));
            if(userWeight == 0){
                minWeight = "154";
            }
            if(minWeight.length() == 0) {
                showDialogForWeight(11, 440, 0, etScaleTarget);
            }else{
                if(minWeight.contains(".")){
                    minWeight = minWeight.substring(0,minWeight.indexOf("."));
                    minWeight = minWeight.replace(".","");
                    showDialogForWeight(11, 440, Integer.parseInt(minWeight), etScaleTarget);
                }else if(minWeight.contains(",")){
                    minWeight = minWeight.substring(0,minWeight.indexOf(","));
                    minWeight = minWeight.replace(",","");
                    showDialogForWeight(11, 440, Integer.parseInt(minWeight), etScaleTarget);
                }else{
                    showDialogForWeight(11, 440, Integer.parseInt(minWeight), etScaleTarget);
                }
            }
        }
    }
    /**
     * Weight picker dialog display
     */

    public void showDialogForWeight(int minWeight, int maxWeight, int defaultValue, final EditText edTxt) {

        // Builds a full-width, title-less dialog with one NumberPicker. Wrapping is off so the
        // wheel stops at minWeight and maxWeight instead of jumping from one end to the other.
        final Dialog dialog = new Dialog(getActivity(), com.obbetia.connect.healthmanager.data.R.style.CustomDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.number_picker_dialog);
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        Button setbtn = (Button) dialog.findViewById(R.id.buttonSet);
        Button cabtn = (Button) dialog.findViewById(com.obbetia.connect.healthmanager.data.R.id.buttonCancel);

        final NumberPicker showWeight = (NumberPicker) dialog.findViewById(R.id.number_picker);
        showWeight.setMaxValue(maxWeight);
        showWeight.setMinValue(minWeight);
        showWeight.setWrapSelectorWheel(false);
        // NumberPicker clamps the value into the current min..max range, which is why both limits
        // are set before defaultValue.
        showWeight.setValue(defaultValue);
        showWeight.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            public void onValueChange(NumberPicker p, int i, int j) {
                if(Constants.METRIC_FORMAT.equals(Constants.IMPERIAL)) {
                    if(edTxt.getId() == R.id.etScaleTarget){
                    }
                }else{
                    if(edTxt.getId() == R.id.etScaleTarget){
                    }
                }
            }

        });

        setbtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Marks the screen as changed so onDestroy saves weight settings. The Constants
                // weight fields and BMR below change immediately, before any save.
                isValueChange = true;
                String cur_weight = String.valueOf(showWeight.getValue());
                userWeight = Integer.parseInt(cur_weight);
                if(Constants.METRIC_FORMAT.equals(Constants.IMPERIAL)) {
                    // The picker value is in pounds here. Dividing by 2.2046 gives kilograms, e.g.
                    // 154 lb becomes about 69.85 kg, and calculateBMR receives that kg figure too.
                    Constants.currentUserWeightSettings.setTargetWeightKG((float) (userWeight / 2.2046));
                    Constants.currentUserWeightSettings.setTargetWeightLB(userWeight);
                    edTxt.setText(Math.round(userWeight) + " " + getResources().getString(com.obbetia.connect.healthmanager.core.R.string.Unit_lb));
                    try {
                        Constants.currentUserActivitySensorSettings.setBMR(Utilities.calculateBMR((float) (userWeight / 2.2046)));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }else{
                    // Metric: the kg value is stored as picked, and the pound figure comes from
                    // Utilities.convertKgToPound.
                    Constants.currentUserWeightSettings.setTargetWeightKG(userWeight);
                    Constants.currentUserWeightSettings.setTargetWeightLB((float) Utilities.convertKgToPound(userWeight,true));
                    edTxt.setText(Math.round(userWeight) + " " + getResources().getString(com.obbetia.connect.healthmanager.core.R.string.Unit_Kg));
                    try {
                        Constants.currentUserActivitySensorSettings.setBMR(Utilities.calculateBMR(userWeight));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
                // The picker closes before the BMI check, so the BMI message appears as a separate
                // alert.
                dialog.dismiss();

                // Text form of the new weight for the parse below; any comma is turned into a dot
                // so Double.parseDouble accepts it.
                String sample = String.valueOf(userWeight);
                if (sample.contains(",")) {
                    sample = String.valueOf(userWeight).replace(",", ".");
                }

                double bmi = 0;
                // BMI from the stored height. Metric divides kg by metres squared, e.g. 70 kg at
                // 175 cm gives 70 / 3.0625 = 22.86. Imperial uses lb × 703 over inches squared,
                // e.g. 154 lb at 69 in gives 108262 / 4761 = 22.74. With zero imperial height, bmi
                // stays 0 and lands in the lowest band.
                if(Constants.METRIC_FORMAT.equals(Constants.METRIC)) {
                    double heightMeters = Constants.HeightCM / 100.0;
                    bmi = Double.parseDouble(sample) / (heightMeters * heightMeters);
                }else{
                    double heightInches = Constants.HeightFeet * 12 + Constants.HeightInch;
                    if(heightInches > 0) {
                        bmi = Double.parseDouble(sample)*703 / (heightInches * heightInches);
                    }
                }
                // Picks the message band: below 18.5, 18.5 to 24.9, 25 to 29.9, or above 29.9. A
                // matching band shows one alert through showTargetBmiDialog.
                if (bmi < 18.5) {
                    showTargetBmiDialog(getResources().getString(R.string.target_under_weight_msg));
                } else if (bmi >= 18.5&& bmi <= 24.9) {
                    showTargetBmiDialog(getResources().getString(R.string.target_normal_weight_msg));
                } else if (bmi >= 25 && bmi <= 29.9) {
                    showTargetBmiDialog(getResources().getString(R.string.target_over_weight_msg));
                } else if (bmi>29.9) {
                    showTargetBmiDialog(getResources().getString(R.string.target_obesity_weight_msg));
                }
            }
        });

        // Cancel closes without touching userWeight, the Constants values or isValueChange.
        cabtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();

            }
        });

        dialog.show();
    }

    /**
     * Target weight bmi message dialog display.
     *
     * @param msg
     */

    public void showTargetBmiDialog(String msg) {
        // Shows an OK-only alert that back and outside taps cannot dismiss. The OK button has no
        // listener, so tapping it only closes the alert, and the dismiss listener only writes a
        // debug log line.
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(
                getActivity());
        alertDialog.setTitle(getResources().getString(com.obbetia.connect.healthmanager.core.R.string.Alert_Header));
        alertDialog.setMessage(msg);

        alertDialog.setPositiveButton(com.obbetia.connect.healthmanager.core.R.string.Btn_Ok, null);

        alertDialog.setCancelable(false);

        final AlertDialog dialog = alertDialog.create();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            public void onDismiss(DialogInterface dialogInterface) {
                Log.d(TAG, "external storage permission enable dialog display");
            }
        });
        dialog.show();

    }


    /**
     * Two-wheel picker for a value with one decimal digit, for the edupdate_gewicht_* fields. The
     * whole and decimal wheels are cross-checked so that at each range edge the decimal wheel is
     * forced to an allowed digit. Set writes the combined value into edTxt and recomputes BMR;
     * Cancel changes nothing.
     */
    public void showDialog(int minValue, int maxValue, int minDecimalValue, int maxDecimalValue, int defaultValue, int defaultDecimal,
                           final EditText edTxt) {
        final Dialog dialog = new Dialog(getActivity(), com.obbetia.connect.healthmanager.data.R.style.CustomDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.double_number_picker_dialog);
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        Button setbtn = (Button) dialog.findViewById(R.id.buttonSet);
        Button cabtn = (Button) dialog.findViewById(com.obbetia.connect.healthmanager.data.R.id.buttonCancel);

        final NumberPicker wholeValue = (NumberPicker) dialog.findViewById(R.id.number_picker);
        final NumberPicker decimalValue = (NumberPicker) dialog.findViewById(R.id.decimal_picker);

        wholeValue.setMaxValue(maxValue);
        wholeValue.setMinValue(minValue);
        wholeValue.setWrapSelectorWheel(false);
        wholeValue.setValue(defaultValue);

        // On a whole-value change, clamps the decimal wheel at the range ends. For
        // edupdate_gewicht_bonemass in lb, the value must be at least 3.3 at whole 3 and at most
        // 46.5 at 46; in kg, at least 1.5 at 1 and at most 21.1 at 21. Weight at 441 lb or 200 kg,
        // bodyfat and muscler at 80, and water at 75 all force the decimal to 0.
        wholeValue.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            public void onValueChange(NumberPicker p, int i, int j) {
                if(Constants.METRIC_FORMAT.equals(Constants.IMPERIAL)) {
                    if(edTxt.getId() == R.id.edupdate_gewicht_bonemass){ //lb
                        if(decimalValue.getValue() < 3 && j == 3) {
                            decimalValue.setValue(3 );
                        }else if(decimalValue.getValue() > 5 && j == 46) {
                            decimalValue.setValue(5);
                        }
                    }else if(edTxt.getId() == R.id.edupdate_gewicht_weight) {
                        if(j == 441) {
                            decimalValue.setValue(0);
                        }
                    }
                }else{
                    if(edTxt.getId() == R.id.edupdate_gewicht_bonemass){
                        if(decimalValue.getValue() < 5 && j == 1) {
                            decimalValue.setValue(5 );
                        }else if(decimalValue.getValue() > 1 && j == 21) {
                            decimalValue.setValue(1);
                        }
                    }else if(edTxt.getId() == R.id.edupdate_gewicht_weight) {
                        if(j == 200) {
                            decimalValue.setValue(0);
                        }
                    }
                }
                switch (edTxt.getId()){
                    case R.id.edupdate_gewicht_bodyfat:
                    case R.id.edupdate_gewicht_muscler:
                        if (j == 80)
                            decimalValue.setValue(0);

                        break;
                    case R.id.edupdate_gewicht_water:
                        if (j == 75)
                            decimalValue.setValue(0);

                        break;
                }
            }

        });

        // The decimal range is set before the starting digit because NumberPicker clamps setValue
        // to the current range.
        decimalValue.setMaxValue(maxDecimalValue);
        decimalValue.setMinValue(minDecimalValue);
        decimalValue.setWrapSelectorWheel(false);
        // For a new entry, an edupdate_gewicht_bonemass field starts at .3 (lb) or .5 (kg), the
        // lowest digit allowed at the bottom whole value. Other fields, and updates, start at
        // defaultDecimal.
        if(!isUpdateRecord) {
            if(edTxt.getId() == R.id.edupdate_gewicht_bonemass){
                if(Constants.METRIC_FORMAT.equals(Constants.IMPERIAL)) {//lb
                    decimalValue.setValue(3);
                }else{
                    decimalValue.setValue(5);
                }
            }else {
                decimalValue.setValue(defaultDecimal);
            }
        }else{
            decimalValue.setValue(defaultDecimal);
        }

        // Mirrors the whole-value listener: the same edge limits are enforced when the decimal
        // wheel moves, so the combined value stays within its limits whichever wheel the user
        // turns last.
        decimalValue.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            public void onValueChange(NumberPicker p, int i, int j) {
                switch (edTxt.getId()){
                    case R.id.edupdate_gewicht_bodyfat:
                    case R.id.edupdate_gewicht_muscler:
                        if (wholeValue.getValue() == 80)
                            decimalValue.setValue(0);
                        break;
                    case R.id.edupdate_gewicht_water:
                        if (wholeValue.getValue() == 75)
                            decimalValue.setValue(0);
                        break;
                }
                if(Constants.METRIC_FORMAT.equals(Constants.IMPERIAL)) {//lb
                    if(edTxt.getId() == R.id.edupdate_gewicht_bonemass){
                        if(wholeValue.getValue() == 3 && j < 3) {
                            decimalValue.setValue(3 );
                        }else if(wholeValue.getValue() == 46 && j > 5) {
                            decimalValue.setValue(5);
                        }
                    }else if(edTxt.getId() == R.id.edupdate_gewicht_weight) {
                        if(wholeValue.getValue() == 441) {
                            decimalValue.setValue(0);
                        }
                    }
                }else{
                    if(edTxt.getId() == R.id.edupdate_gewicht_bonemass){
                        if(wholeValue.getValue() == 1 && j < 5) {
                            decimalValue.setValue(5 );
                        }else if(wholeValue.getValue() == 21 && j > 1) {
                            decimalValue.setValue(1);
                        }
                    }else if(edTxt.getId() == R.id.edupdate_gewicht_weight) {
                        if(wholeValue.getValue() == 200) {
                            decimalValue.setValue(0);
                        }
                    }
                }
            }
        });

        // if button is clicked, close the custom dialog
        setbtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Joins the wheels as text, e.g. 72 and 5 give "72.5", then reformats it with one
                // decimal. Because decimalFormat follows the default locale, the field may show a
                // comma, as in "72,5".
                String cur_values = String.valueOf(wholeValue.getValue()) + "." + String.valueOf(decimalValue.getValue());

                String sample = decimalFormat.format(Double.parseDouble(cur_values));

                edTxt.setText(sample);
                try {
                    // getBMRKCal reads etScaleTarget's text, not edTxt. The activity factor is
                    // applied only when a current BF800 user with a positive uuid exists. A
                    // ParseException is printed and the dialog still closes.
                    int bmr = getBMRKCal();
                    if(Constants.currentBF800User != null && Constants.currentBF800User.getUuid() > 0) {
                        getAMRCal(bmr);
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                dialog.dismiss();
            }
        });

        cabtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();

            }
        });

        dialog.show();
    }

    /**
     * Scales a BMR by an activity factor chosen by gender and the current BF800 user's activity
     * level, 1 to 5. For example, BMR 1600 at level 3 gives 2400 for gender 1 and about 2320 for
     * others; any other level returns 0. Needs Constants.currentBF800User to be non-null, which
     * the caller checks.
     */
    private double getAMRCal(int bmr) {
        double bmrCal = 0;
        if (Constants.Gender == 1) {
            int level = Constants.currentBF800User.getActivityLevel();
            switch (level) {
                case 1:
                    bmrCal = (double) (bmr * 1.15f);
                    break;
                case 2:
                    bmrCal = (double) (bmr * 1.4f);
                    break;
                case 3:
                    bmrCal = (double) (bmr * 1.5f);
                    break;
                case 4:
                    bmrCal = (double) (bmr * 1.85f);
                    break;
                case 5:
                    bmrCal = (double) (bmr * 2.1f);
                    break;
            }
        } else {
            int level = Constants.currentBF800User.getActivityLevel();
            switch (level) {
                case 1:
                    bmrCal = (double) (bmr * 1.15f);
                    break;
                case 2:
                    bmrCal = (double) (bmr * 1.35f);
                    break;
                case 3:
                    bmrCal = (double) (bmr * 1.45f);
                    break;
                case 4:
                    bmrCal = (double) (bmr * 1.7f);
                    break;
                case 5:
                    bmrCal = (double) (bmr * 2.0f);
                    break;
            }
        }
        return bmrCal;
    }

    /**
     * Builds the picker label arrays and fills the four fields from the shared settings in
     * Constants. It runs from onCreateView after the fields are found, and the activity-sensor,
     * water and weight settings in Constants must already be loaded.
     */
    private void setInitialData() {
        targetSleepMinuteDisplayValues = getRangeArray(TARGET_SLEEP_MINUTE_MAX_VALUE, TARGET_SLEEP_MINUTE_MIN_VALUE, TARGET_SLEEP_MINUTE_INCREEMENT_VALUE);
        targetSleepHourDisplayValues = getRangeArray(TARGET_SLEEP_HOUR_MAX_VALUE, TARGET_SLEEP_HOUR_MIN_VALUE, TARGET_SLEEP_HOUR_INCREEMENT_VALUE);
        targetStepsDisplayValues = getRangeArray(TARGET_STEP_MAX_VALUE, TARGET_STEP_MIN_VALUE, TARGET_STEP_INCREEMENT_VALUE);
        targetWaterNumberValues = getRangeArray(TARGET_WATER_MAX_VALUE_1, TARGET_WATER_MIN_VALUE_1, TARGET_WATER_INCREEMENT_VALUE_1);
        targetWaterDecimalValues = getRangeArray(TARGET_WATER_MAX_VALUE_2, TARGET_WATER_MIN_VALUE_2, TARGET_WATER_INCREEMENT_VALUE_2);
        // A stored goal unit of 0 becomes counter 1, the steps case; only then is the step field
        // filled.
        counter = Constants.currentUserActivitySensorSettings.getGoalUnit() + 1;

        mTargetStepValue = String.valueOf(Constants.currentUserActivitySensorSettings.getGoalSteps());
        // The sleep goal in minutes becomes an HH:mm string. showTargetSleepDialog later parses
        // this same string with the pattern HH:mm.
        mTargetSleepValue = Utilities.convertMinutesIntoTime(Constants.currentUserActivitySensorSettings.getGoalSleep(), true);
        mTargetWaterValue = String.valueOf(Constants.currentUserWaterSettings.getTargetWater());
        if (counter == 1) {
            etTargetStep.setText(mTargetStepValue + " " + getString(com.obbetia.connect.healthmanager.core.R.string.TargetSettings_Picker_Steps));
        }

        etTargetSleep.setText(mTargetSleepValue + " " + getString(com.obbetia.connect.healthmanager.core.R.string.TargetSettings_Picker_Hours));
        etwaterTarget.setText(mTargetWaterValue + " " + getString(com.obbetia.connect.healthmanager.core.R.string.TargetSettings_Picker_Glasses));
        // Target weight in the display unit, rounded to one decimal by scaling: 72.46 × 10 =
        // 724.6, rounded to 725, then / 10 = 72.5.
        userWeight = (float)(Math.round((Constants.METRIC_FORMAT.equals(Constants.IMPERIAL) ? Constants.currentUserWeightSettings.getTargetWeightLB() : Constants.currentUserWeightSettings.getTargetWeightKG())* 10) / 10.0);
        // A zero weight shows the Unit_lb_kg placeholder before the unit. Otherwise it shows the
        // whole-number rounding, e.g. 72.5 shows as 73.
        etScaleTarget.setText((userWeight == 0 ? getResources().getString(com.obbetia.connect.healthmanager.core.R.string.Unit_lb_kg) : Math.round(userWeight)) + " " + getResources().getString(Constants.METRIC_FORMAT.equals(Constants.IMPERIAL) ? com.obbetia.connect.healthmanager.core.R.string.Unit_lb : com.obbetia.connect.healthmanager.core.R.string.Unit_Kg));

    }

    /**
     * Returns min, min + interval, and so on as strings, (max − min) / interval + 1 of them; e.g.
     * (50, 0, 10) gives six entries, "0" to "50". Integer division drops a max that is not on the
     * grid, and interval must be nonzero. Index i maps back to min + i × interval.
     */
    private String[] getRangeArray(int max, int min, int interval) {
        int size = (max - min) / interval + 1;
        String[] values = new String[size];
        for (int i = 0; i < size; i++) {
            values[i] = String.valueOf(min + (i * interval));
        }
        return values;
    }

    /**
     * The left wheel shows targetStepsDisplayValues by index and the right wheel shows the unit.
     * The current goal maps to an index as (steps − minValue) / 1000, e.g. 8000 gives 7, displayed
     * as "8000".
     */
    private void showTargetStepDialog(int minValue, int maxValue, final EditText edTxt) {
        dialog = new Dialog(getActivity(), com.obbetia.connect.healthmanager.data.R.style.CustomDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.three_number_picker_dialog);
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        Button setbtn = (Button) dialog.findViewById(R.id.buttonSet);
        Button cabtn = (Button) dialog.findViewById(com.obbetia.connect.healthmanager.data.R.id.buttonCancel);
        stepsNumberPicker = (NumberPicker) dialog.findViewById(R.id.number_picker1);
        stepsNumberPicker.setMinValue(0);
        // Max index 19 for 1000..20000 matches the 20 labels. setDisplayedValues needs at least
        // max − min + 1 labels, so the range is set before the labels.
        stepsNumberPicker.setMaxValue((maxValue - minValue) / 1000);
        // Blocks focus on the picker's inner text box so the wheel cannot be typed into.
        stepsNumberPicker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        stepsNumberPicker.setWrapSelectorWheel(false);
        stepsNumberPicker.setDisplayedValues(targetStepsDisplayValues);
        stepsNumberPicker.setOnValueChangedListener(valueStepChange);
        // mTargetStepValue must parse as an integer here. A value off the 1000 grid truncates to
        // the index below, e.g. 8500 gives index 7.
        stepsNumberPicker.setValue((Integer.parseInt(mTargetStepValue) - minValue) / 1000);
        textNumberPicker = (NumberPicker) dialog.findViewById(R.id.text_picker);
        textNumberPicker.setMinValue(0);
        // With one unit label, the text wheel has a single position; its starting index is counter
        // − 1.
        textNumberPicker.setMaxValue(stepsUnit.length - 1);
        textNumberPicker.setDisplayedValues(stepsUnit);
        textNumberPicker.setWrapSelectorWheel(false);
        textNumberPicker.setValue(counter - 1);
        textNumberPicker.setOnValueChangedListener(valueChange);

        // if button is clicked, close the custom dialog
        setbtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                isValueChange = true;
                isStepsGoalValueChange = true;
                Log.d(TAG, "Counter : " + counter + "  Step Value : " + mTargetStepValue + " : ");
                // Only the steps unit writes back. The text comes from the label array by picker
                // index, so the result is one of the 20 grid values.
                if (counter == 1) {
                    mTargetStepValue = String.valueOf(targetStepsDisplayValues[stepsNumberPicker.getValue()]);
                    edTxt.setText(mTargetStepValue + " " + getString(com.obbetia.connect.healthmanager.core.R.string.TargetSettings_Picker_Steps));
                }

                dialog.dismiss();
            }
        });

        cabtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();

            }
        });

        dialog.show();
    }

    /**
     * Opens hour and minute wheels over the label arrays, starting from mTargetSleepValue parsed
     * as HH:mm; e.g. "08:30" gives hour index (8 − 5) / 1 = 3 and minute index 30 / 10 = 3. The
     * string must parse, because the Calendar is set from the parsed Date.
     */
    private void showTargetSleepDialog(final EditText edTxt) {
        final Dialog dialog = new Dialog(getActivity(), com.obbetia.connect.healthmanager.data.R.style.CustomDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.double_number_picker_dialog);
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

        SimpleDateFormat formatter = new SimpleDateFormat("HH:mm", Locale.getDefault());
        Date time = null;
        try {
            time = formatter.parse(mTargetSleepValue);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        Calendar sleepCal = Calendar.getInstance();
        sleepCal.setTime(time);

        Button setbtn = (Button) dialog.findViewById(R.id.buttonSet);
        Button cabtn = (Button) dialog.findViewById(com.obbetia.connect.healthmanager.data.R.id.buttonCancel);

        numberPicker = (NumberPicker) dialog.findViewById(R.id.number_picker);
        decimalPicker = (NumberPicker) dialog.findViewById(R.id.decimal_picker);
        numberPicker.setMinValue(0);
        // Index range 0–9 covers hours 5–14, and 0–5 covers minutes 0–50.
        numberPicker.setMaxValue((TARGET_SLEEP_HOUR_MAX_VALUE - TARGET_SLEEP_HOUR_MIN_VALUE) / TARGET_SLEEP_HOUR_INCREEMENT_VALUE);
        numberPicker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        numberPicker.setWrapSelectorWheel(false);
        numberPicker.setDisplayedValues(targetSleepHourDisplayValues);
        numberPicker.setValue((sleepCal.get(Calendar.HOUR_OF_DAY) - TARGET_SLEEP_HOUR_MIN_VALUE) / TARGET_SLEEP_HOUR_INCREEMENT_VALUE);
        // sleepHourChange and sleepMinuteChange cap the total at 14:00 by forcing minutes to index
        // 0 whenever the hour index is 9.
        numberPicker.setOnValueChangedListener(sleepHourChange);

        decimalPicker.setMinValue(0);
        decimalPicker.setMaxValue((TARGET_SLEEP_MINUTE_MAX_VALUE - TARGET_SLEEP_MINUTE_MIN_VALUE) / TARGET_SLEEP_MINUTE_INCREEMENT_VALUE);
        decimalPicker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        decimalPicker.setWrapSelectorWheel(false);
        decimalPicker.setDisplayedValues(targetSleepMinuteDisplayValues);
        decimalPicker.setValue((sleepCal.get(Calendar.MINUTE) - TARGET_SLEEP_MINUTE_MIN_VALUE) / TARGET_SLEEP_MINUTE_INCREEMENT_VALUE);
        decimalPicker.setOnValueChangedListener(sleepMinuteChange);

        // if button is clicked, close the custom dialog
        setbtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                isValueChange = true;
                isSleepGoalValueChange = true;
                // Rebuilds the total from the labels at the chosen indexes, e.g. "8" and "30" give
                // 8 × 60 + 30 = 510, then turns it back into HH:mm text for the field and for
                // onDestroy.
                int sleepMinutes = (Integer.parseInt(targetSleepHourDisplayValues[numberPicker.getValue()]) * 60) + (Integer.parseInt(targetSleepMinuteDisplayValues[decimalPicker.getValue()]));
                mTargetSleepValue = Utilities.convertMinutesIntoTime(sleepMinutes, true);
                edTxt.setText(mTargetSleepValue + " " + getString(com.obbetia.connect.healthmanager.core.R.string.TargetSettings_Picker_Hours));
                dialog.dismiss();
            }
        });

        cabtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();

            }
        });

        dialog.show();
    }

    /**
     * A single wheel of raw glass counts, 6 to 20, with no display labels, so the picker value is
     * the count itself. mTargetWaterValue must parse as an integer, and a stored count outside
     * 6–20 is clamped by NumberPicker.
     */
    private void showTargetWaterDialog(final EditText edTxt) {
        final Dialog dialog = new Dialog(getActivity(), com.obbetia.connect.healthmanager.data.R.style.CustomDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.number_picker_dialog);
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

        Button setbtn = (Button) dialog.findViewById(R.id.buttonSet);
        Button cabtn = (Button) dialog.findViewById(com.obbetia.connect.healthmanager.data.R.id.buttonCancel);

        // Also stores the wheel in the shared numberPicker field; it is the same view as
        // wholeValue.
        numberPicker = (NumberPicker) dialog.findViewById(R.id.number_picker);
        NumberPicker wholeValue = (NumberPicker) dialog.findViewById(R.id.number_picker);
        wholeValue.setMaxValue(TARGET_WATER_MAX_VALUE_1);
        wholeValue.setMinValue(TARGET_WATER_MIN_VALUE_1);
        wholeValue.setWrapSelectorWheel(false);
        wholeValue.setValue((Integer.parseInt(mTargetWaterValue)) / 1);

        // if button is clicked, close the custom dialog
        setbtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                isValueChange = true;
                // The chosen count is kept as text; updateWaterSettings in onDestroy turns it back
                // into an int.
                int sleepHours = wholeValue.getValue();
                Log.d(TAG, "glass " );
                mTargetWaterValue = sleepHours + "";
                edTxt.setText(mTargetWaterValue + " " + getString(com.obbetia.connect.healthmanager.core.R.string.TargetSettings_Picker_Glasses));
                dialog.dismiss();
            }
        });

        cabtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();

            }
        });

        dialog.show();
    }

    /**
     * Runs when the unit wheel moves. For position 0 (steps), it sets counter to 1 and
     * reconfigures the steps wheel with the same range, labels and starting index as
     * showTargetStepDialog. With a single unit label, position 0 is the only one.
     */
    public final NumberPicker.OnValueChangeListener valueChange = new NumberPicker.OnValueChangeListener() {

        @Override
        public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
            switch (newVal) {
                case 0: // Steps
                    if (picker.getId() == textNumberPicker.getId()) {
                        counter = 1;
                        stepsNumberPicker.setVisibility(View.VISIBLE);
                        stepsNumberPicker.setMinValue(0);
                        stepsNumberPicker.setMaxValue((TARGET_STEP_MAX_VALUE - TARGET_STEP_MIN_VALUE) / 1000);
                        stepsNumberPicker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
                        stepsNumberPicker.setWrapSelectorWheel(false);
                        stepsNumberPicker.setDisplayedValues(targetStepsDisplayValues);
                        stepsNumberPicker.setValue((Integer.parseInt(mTargetStepValue) - TARGET_STEP_MIN_VALUE) / 1000);
                        stepsNumberPicker.setOnValueChangedListener(valueStepChange);
                    }
                    break;

            }
        }
    };

    /**
     * Copies the label at the current steps-wheel index into mTargetStepValue on every move, so
     * the in-memory value changes before Set is pressed.
     */
    public final NumberPicker.OnValueChangeListener valueStepChange = new NumberPicker.OnValueChangeListener() {

        @Override
        public void onValueChange(NumberPicker picker, int oldVal, int newVal) {

            mTargetStepValue = String.valueOf(targetStepsDisplayValues[stepsNumberPicker.getValue()]);
        }
    };

    /**
     * Snaps the minute wheel back to index 0 whenever it moves while the hour wheel shows "14", so
     * no time past 14:00 can be chosen.
     */
    public final NumberPicker.OnValueChangeListener sleepMinuteChange = new NumberPicker.OnValueChangeListener() {

        @Override
        public void onValueChange(NumberPicker picker, int oldVal, int newVal) {

            // index 9 is the largest hour entry
            if (numberPicker.getValue() == 9) {
                decimalPicker.setValue(TARGET_SLEEP_MINUTE_MIN_VALUE);
            }
        }
    };

    /**
     * Moving the hour wheel onto index 9 resets the minutes to index 0, making the goal exactly
     * 14:00.
     */
    public final NumberPicker.OnValueChangeListener sleepHourChange = new NumberPicker.OnValueChangeListener() {

        @Override
        public void onValueChange(NumberPicker picker, int oldVal, int newVal) {

            if (newVal == 9) {
                decimalPicker.setValue(TARGET_SLEEP_MINUTE_MIN_VALUE);
            }
        }
    };

    /**
     * Same pattern as sleepMinuteChange on the shared numberPicker and decimalPicker: while the
     * first wheel is at 9, the second is forced to 0.
     */
    public final NumberPicker.OnValueChangeListener watervalue1 = new NumberPicker.OnValueChangeListener() {

        @Override
        public void onValueChange(NumberPicker picker, int oldVal, int newVal) {

            if (numberPicker.getValue() == 9) {
                decimalPicker.setValue(0);
            }
        }
    };

    /**
     * Same as sleepHourChange but with a literal 0: the second wheel is forced to 0 when the first
     * moves to 9.
     */
    public final NumberPicker.OnValueChangeListener watervalue2 = new NumberPicker.OnValueChangeListener() {

        @Override
        public void onValueChange(NumberPicker picker, int oldVal, int newVal) {

            if (newVal == 9) {
                decimalPicker.setValue(0);
            }
        }
    };

    /**
     * Writes the sleep goal (HH:mm back to minutes) and, for the steps unit, the goal unit and
     * step count into the shared activity settings, then saves them when a SettingsDataHelper
     * exists. It must run before updateASMeasurementGoal and updateSleepMeasurementGoal, which
     * read these values.
     */
    private void updateASSettings() {
        Constants.currentUserActivitySensorSettings.setGoalSleep(Utilities.convertTimeIntoMinutes(mTargetSleepValue));
        if (counter == 1) {
            Constants.currentUserActivitySensorSettings.setGoalUnit(Enumeration.GoalUnit.Steps.getValue());
            Constants.currentUserActivitySensorSettings.setGoalSteps(Integer.parseInt(mTargetStepValue));
        }
        if (settingsDataHelper != null) {
            settingsDataHelper.updateASSettingsForHC(Constants.currentUserActivitySensorSettings);
        }
    }

    /**
     * Re-reads the target weight from Constants, which the weight dialog already changed, rounds
     * it to one decimal and then to a whole number, and stores it back in the display unit before
     * saving. For example, 69.85 kg becomes 69.9 and is stored as 70. Only the field for the
     * current unit is rounded.
     */
    private void updateWeightSettings() {
        if(Constants.METRIC_FORMAT.equals(Constants.IMPERIAL)) {
            userWeight = (float) (Math.round(Constants.currentUserWeightSettings.getTargetWeightLB() * 10) / 10.0);
            etScaleTarget.setText((Math.round(userWeight) + " " + getResources().getString(com.obbetia.connect.healthmanager.core.R.string.Unit_lb)));
            Constants.currentUserWeightSettings.setTargetWeightLB(Math.round(userWeight));
        }else{
            userWeight = (float)(Math.round(Constants.currentUserWeightSettings.getTargetWeightKG() * 10) / 10.0);
            etScaleTarget.setText((Math.round(userWeight) + " " + getResources().getString(com.obbetia.connect.healthmanager.core.R.string.Unit_Kg)));
            Constants.currentUserWeightSettings.setTargetWeightKG(Math.round(userWeight));
        }

        if (settingsDataHelper != null) {
            settingsDataHelper.updateWeightSettingsForHC(Constants.currentUserWeightSettings);
        }
    }

    /**
     * Parses the text as a double and rounds it, so "8" becomes 8. Non-numeric text throws, and
     * onDestroy catches it.
     */
    private void updateWaterSettings() {
        Constants.currentUserWaterSettings.setTargetWater((int) Math.round(Double.parseDouble(mTargetWaterValue)));
        if (settingsDataHelper != null) {
            settingsDataHelper.updateWaterSettingsForHFY(Constants.currentUserWaterSettings);
        }
    }

    /**
     * Saving happens here, once per screen visit, and only if a dialog's Set was pressed. Settings
     * are written first because the measurement-goal updates read the step and sleep goals from
     * the settings just saved. An exception skips the remaining steps and is logged.
     */
    @Override
    public void onDestroy(){
        super.onDestroy();
        // Set on every destroy, whether or not anything changed.
        Constants.IS_NEW_TASK = true;
        try {
            if (isValueChange) {
                updateASSettings();
                updateWeightSettings();
                updateWaterSettings();
                // These Constants flags mark the activity-sensor step and sleep targets as
                // updated.
                Constants.isActivitySensorTargetUpdate = true;
                Constants.isActivitySensorSleepTargetUpdate = true;
                isValueChange = false;
            }

            if (isStepsGoalValueChange) {
                updateASMeasurementGoal();
                isStepsGoalValueChange = false;
            }
            if (isSleepGoalValueChange) {
                updateSleepMeasurementGoal();
                isSleepGoalValueChange = false;
            }
        } catch (Exception e) {
            log.error("Unable to save settings", e);
            e.printStackTrace();
        }

    }


    /**
     * Created in onCreateView with the application context; used only by the measurement-goal
     * updates run from onDestroy.
     */
    private ActivitySensorDataHelper activitySensorDataHelper;
    private SleepDataHelper sleepDataHelper;
    /**
     * Utility method to update the ASMeasurementGoal.<br>
     * When User change the goal value, then it will reflect in the measurement Goal value.
     */
    private void updateASMeasurementGoal() {
        // Finds today's activity-sensor measurement row for Constants.USER_ID and copies the
        // current step goal and unit into it. The day key is built by formatting now, parsing it
        // back, zeroing hour, minute and second, and formatting as yyyy-MM-dd HH:mm:ss, which
        // gives a string ending in 00:00:00.
        SimpleDateFormat format = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault());
        try {
            long current_time_millis = System.currentTimeMillis();
            // Formatting and parsing back drops whatever Constants.DATE_FORMAT does not include,
            // milliseconds among them, before the time of day is zeroed.
            String current_date_str = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault()).format(current_time_millis);
            Date date = format.parse(current_date_str);

            Calendar cal = Calendar.getInstance();
            cal.setTime(date);
            cal.set(Calendar.HOUR_OF_DAY, 0);
            cal.set(Calendar.MINUTE, 0);
            cal.set(Calendar.SECOND, 0);
            date = cal.getTime();
            String currentDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(date);
            ASMeasurement asMeasurement = activitySensorDataHelper.selectASMeasurementByUserId(Constants.USER_ID, currentDate);
            // Only an existing row with a positive id is updated; no row is created when today has
            // none.
            if (asMeasurement != null && asMeasurement.getASMeasurementId() > 0) {
                if (Constants.currentUserActivitySensorSettings == null)
                    return;
                asMeasurement.setGoal(Constants.currentUserActivitySensorSettings.getGoalSteps());
                asMeasurement.setGoalUnit(Constants.currentUserActivitySensorSettings.getGoalUnit());
                activitySensorDataHelper.updateASMeasurementGoal(asMeasurement);
            }

        } catch (Exception e) {
            // Errors are logged and swallowed here, so onDestroy still goes on to the sleep-goal
            // update.
            e.printStackTrace();
            log.error(TAG + " -- insertASMeasurement --> " + e.getMessage());
        }
    }

    /**
     * Utility method to update the Sleep Goal value.
     */
    private void updateSleepMeasurementGoal() {
        // set TODAY to 00:00:00 (start of day)
        SimpleDateFormat format = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault());

        // Builds today's midnight key the same way as updateASMeasurementGoal and copies the saved
        // sleep goal into that day's sleep row. The update call receives false and 0 as its other
        // two arguments.
        try {
            long current_time_millis = System.currentTimeMillis();
            String current_date_str = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault()).format(current_time_millis);
            Date date = format.parse(current_date_str);

            // update for today
            Calendar cal_today = Calendar.getInstance();
            cal_today.setTime(date);
            cal_today.set(Calendar.HOUR_OF_DAY, 0);
            cal_today.set(Calendar.MINUTE, 0);
            cal_today.set(Calendar.SECOND, 0);
            Date todayDate = cal_today.getTime();

            String currentDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(todayDate);
            SleepMeasurements sleepMeasurements = sleepDataHelper.selectSleepMeasurementsByUserIdAndDate(Constants.USER_ID, currentDate);

            // A missing row is left alone; no row is inserted.
            if (sleepMeasurements != null) {
                sleepMeasurements.setGoalSleep(Constants.currentUserActivitySensorSettings.getGoalSleep());
                sleepDataHelper.updateSleepMeasurement(sleepMeasurements, false, 0);
            }

        } catch (Exception e) {
            // Failures are logged and swallowed, so onDestroy still resets its sleep flag.
            e.printStackTrace();
            log.error(TAG + " -- updateSleepMeasurementGoal --> " + e.getMessage());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Recreates the helper if it is missing; onCreateView already creates one for each new
        // view.
        if(settingsDataHelper == null){
            settingsDataHelper = new SettingsDataHelper(getActivity());
        }
    }

    /**
     * Computes a basal metabolic rate in kcal from the weight text in etScaleTarget, the stored
     * height, gender and age, truncated to an int. The field text must parse as a number once a
     * comma is turned into a dot.
     */
    private int getBMRKCal() throws ParseException {
        double weight;
        String cur_weight = etScaleTarget.getText().toString();
        if (cur_weight.contains(",")) {
            cur_weight = etScaleTarget.getText().toString().replace(",", ".");
        }
        if(Constants.METRIC_FORMAT.equals(Constants.METRIC)){
            weight = Double.parseDouble(cur_weight);
        }else{
            // Imperial weight is converted to kg by dividing by 2.2046, so both branches below
            // start from kilograms.
            weight = Double.parseDouble(cur_weight) / 2.2046;
        }
        // Age is the count of whole years from midnight of Constants.DOB to now.
        DateMidnight birthdate = new DateTime(Constants.DOB).toDateMidnight();
        DateTime now = new DateTime();
        //Calculates the number of years between the two dates
        Years age = Years.yearsBetween(birthdate, now);
        double result = 0;
        // Metric example for gender 1: 70 kg, 175 cm and age 30 give 962.57 + 66.473 + 875.5775 −
        // 202.65 = 1701.97, returned as 1701. A gender other than 1 or 2 returns 0.
        if (Constants.METRIC_FORMAT.equals(Constants.METRIC)) {
            if (Constants.Gender == 1) {
                result = weight * 13.751 + 66.473 + Constants.HeightCM * 5.0033 - age.getYears() * 6.755;
            } else if (Constants.Gender == 2) {
                result = weight * 9.463 + 655.0955 + Constants.HeightCM * 1.8496 - age.getYears() * 4.6756;
            }
        } else {
            // The imperial branch multiplies the kg weight by 2.205 to get pounds back, and uses
            // height in inches from HeightCM / 2.54, with per-pound and per-inch coefficients.
            if (Constants.Gender == 1) {
                result = weight * 2.205 * 6.23 + 66.473 + (Constants.HeightCM / 2.54) * 12.7 - age.getYears() * 6.755;
            } else if (Constants.Gender == 2) {
                result = weight * 2.205 * 4.35 + 655.0955 + (Constants.HeightCM / 2.54) * 4.7 - age.getYears() * 4.6756;
            }
        }
        return (int) result;
    }
}
