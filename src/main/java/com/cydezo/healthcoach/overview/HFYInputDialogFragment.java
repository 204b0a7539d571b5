/*
 * Base full-screen dialog for entering or editing manual records; subclasses reuse its shared
 * helpers and state. onViewCreated fills the shared fields: the host context and window, the date
 * formatters and the AM/PM symbols. Every helper that formats, parses or shows a dialog reads
 * those fields, so it must run after that setup. The helpers build the Add/Edit toolbar, open date
 * and time pickers seeded from EditText text, and show a two-wheel number picker that writes a
 * decimal back to an EditText. Others show alert and progress dialogs and format dates for
 * storage. Failures are caught and sent to addErrorLog rather than thrown, except in
 * showTimePicker and the int-message showAlertDialog.
 */
package com.cydezo.healthcoach.overview;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.obbetia.connect.healthmanager.core.R;
import com.obbetia.connect.healthmanager.core.controls.DatePickerFragment;
import com.obbetia.connect.healthmanager.core.controls.OnDateSetListener;
import com.obbetia.connect.healthmanager.core.controls.TimePickerFragment;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.data.datahelper.CommonDataHelper;
import com.gardedex.connect.HealthForYou.logger.Logger;
import com.gardedex.connect.HealthForYou.logger.LoggerFactory;
import com.cydezo.util.GIFHorizontalProgressDialog;

import java.text.DateFormatSymbols;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class HFYInputDialogFragment extends DialogFragment {

    /**
     * Prefix for every message written by addErrorLog; it is not final, so a subclass may assign
     * its own name.
     */
    protected String TAG = HFYInputDialogFragment.class.getSimpleName();

    /**
     * Both are null until onViewCreated runs. window is the host activity's window, not this
     * dialog's window.
     */
    protected Context context;
    protected Window window;
    /**
     * Logger used only by addErrorLog.
     */
    private final Logger log = LoggerFactory.getLogger(WaterUpdateData.class);
    /**
     * All are created in onViewCreated with the default locale. Only sdfUTC has a time zone set;
     * the others use the device zone.
     */
    protected SimpleDateFormat sdfUTC, sdfCreatedDate, sdfMeasurementTime, sdfMeasurementDate, sdfDateOnly, sdfDateCurrentFormat, sdfTimeCurrentFormat;
    protected DateFormatSymbols dateFormatSymbols;
    /**
     * AM/PM labels from the app's resources; showTimePicker treats index 0 as the morning marker
     * and index 1 as the afternoon marker.
     */
    protected String[] meridianFormat;
    private GIFHorizontalProgressDialog progressDialog;
    /**
     * Captured once when the view is created and not refreshed afterwards.
     */
    protected Date dateToday;

    /**
     * Acts on the host activity's decor view; before onViewCreated the window is null and nothing
     * happens.
     */
    public void setWindowSystemUiVisibilityChanged(int flags) {
        if (window != null)
            window.getDecorView().setSystemUiVisibility(flags);
    }

    /**
     * Adds the first flag set, clears the second, then sets the status bar color from a color
     * resource id; it does nothing before onViewCreated.
     */
    private void setStatusBar(int colorFlagToAdd, int colorFlagToClear, int color) {
        if (window != null) {
            // add window flags
            window.addFlags(colorFlagToAdd);

            // clear unused windows flags
            window.clearFlags(colorFlagToClear);

            // set the statusBar color
            window.setStatusBarColor(getResources().getColor(color));
        }
    }

    /**
     * Shorthand for the "add" variant of the toolbar.
     */
    protected void displayToolbar(View view, View.OnClickListener UpdateOnClickListener) {
        displayToolbarUpdate(false, view, UpdateOnClickListener);
    }

    /**
     * isUpdate only switches the title between the edit and add strings. The rest is fixed: white
     * background, visible back button and right-aligned black save text. Info, menu, initials and
     * profile views are hidden.
     */
    protected void displayToolbarUpdate(boolean isUpdate, View view, View.OnClickListener UpdateOnClickListener) {
        displayToolbar(view,
                // Background Color
                R.color.white,
                // Info button
                false,
                // Menu button
                false,
                // Back button
                true,
                // Back Icon
                com.gardedex.connect.HealthForYou.R.drawable.ic_keyboard_arrow_left_black,
                // Title
                isUpdate ? R.string.ScaleDetailVC_EditManualData : R.string.ScaleDetailVC_AddManualData,
                // Title color
                com.gardedex.connect.HealthForYou.R.color.toolbar_title_color,
                // Title gravity
                Gravity.CENTER,
                // Is all caps
                false,
                // Initials
                false,
                // Save
                true,
                // Save Gravity
                Gravity.END,
                // Save Color
                com.gardedex.connect.HealthForYou.R.color.black,
                // Is profile
                false,
                // Save Click Listener
                UpdateOnClickListener,
                // Navigation click Listener
                null);
    }

    /**
     * Every view is looked up by id in the given layout, so a layout without these toolbar ids
     * fails with a NullPointerException on first use. Visibility uses GONE rather than INVISIBLE,
     * so hidden items take no space.
     */
    private void displayToolbar(View view, int BackgroundColor, boolean isInfoVisible, boolean isMenuVisible, boolean isBackVisible, int resBackIcon,
                                int resTitle, int resTitleColor, int title_Gravity, boolean isAllCaps, boolean isInitialsVisible, boolean isSaveVisible, int save_Gravity,
                                int resSaveColor, boolean isUserVisible, View.OnClickListener saveOnClickListener, View.OnClickListener navigationListener) {
        // Init Toolbar
        Toolbar toolbar = (Toolbar) view.findViewById(com.gardedex.connect.HealthForYou.R.id.toolbar);
        toolbar.setBackgroundColor(view.getResources().getColor(BackgroundColor));


        // toolbar info button
        ImageView infoButton = toolbar.findViewById(com.gardedex.connect.HealthForYou.R.id.ivInfo);
        infoButton.setVisibility(!isInfoVisible ? View.GONE : View.VISIBLE);

        // toolbar menu button
        ImageView menueButton = toolbar.findViewById(com.gardedex.connect.HealthForYou.R.id.ivMenu);
        menueButton.setVisibility(!isMenuVisible ? View.GONE : View.VISIBLE);

        ///////////////////////////////////////////////////////////////////////////////////////////
        // toolbar back button
        ImageView backButton = toolbar.findViewById(com.gardedex.connect.HealthForYou.R.id.toolbar_back);
        backButton.setVisibility((isBackVisible) ? View.VISIBLE : View.GONE);

        // The back button gets fresh wrap-content params whose left margin comes from a dimension
        // resource, replacing any params set in the layout XML.
        Toolbar.LayoutParams toolbar_back_Params = new Toolbar.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        float marginStart = getResources().getDimension(com.gardedex.connect.HealthForYou.R.dimen.common_content_marginStartDp);
        toolbar_back_Params.setMargins((int) marginStart, 0, 0, 0);
        backButton.setLayoutParams(toolbar_back_Params);
        backButton.setBackground(getResources().getDrawable(com.gardedex.connect.HealthForYou.R.drawable.ic_arrow_back));
        // Both back and navigation clicks close the dialog; the tag only labels a possible error
        // log.
        backButton.setOnClickListener(view12 -> closeDialog("ivbackOnClick"));
        //
        //////////////////////////////////////////////////////////////////////////////////////////

        // toolbar title
        TextView title = view.findViewById(com.gardedex.connect.HealthForYou.R.id.toolbar_title);
        title.setText(view.getResources().getString(resTitle));
        title.setTextColor(view.getResources().getColor(resTitleColor));
        title.setGravity(title_Gravity);
        title.setAllCaps(isAllCaps);

        // toolbar initials and users
        TextView initials = toolbar.findViewById(com.gardedex.connect.HealthForYou.R.id.initials);
        initials.setVisibility((!isInitialsVisible) ? View.GONE : View.VISIBLE);

        TextView save = toolbar.findViewById(com.gardedex.connect.HealthForYou.R.id.tvSave);
        save.setVisibility((!isSaveVisible) ? View.GONE : View.VISIBLE);
        save.setGravity(save_Gravity);
        save.setTextColor(view.getResources().getColor(resSaveColor));
        save.setOnClickListener(saveOnClickListener);

        ImageView users = toolbar.findViewById(com.gardedex.connect.HealthForYou.R.id.ibProfile);
        users.setVisibility((!isUserVisible) ? View.GONE : View.VISIBLE);

        // toolbar navigation
        toolbar.setNavigationOnClickListener(view1 -> closeDialog("NavigationOnClick"));
    }

    /**
     * Any failure, such as getDialog() returning null after the fragment is detached, is logged
     * instead of thrown. It returns true whatever the outcome.
     */
    protected boolean closeDialog(String tag) {
        try {
            getDialog().dismiss();
        } catch (Exception e) {
            addErrorLog(tag + " closeDialog", e);
        }

        return true;
    }

    /**
     * Stretches the dialog window to full screen. getDialog() is null when the fragment is used as
     * a plain embedded fragment, hence the check.
     */
    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            int width = ViewGroup.LayoutParams.MATCH_PARENT;
            int height = ViewGroup.LayoutParams.MATCH_PARENT;
            dialog.getWindow().setLayout(width, height);
        }
    }

    /**
     * setStyle takes effect only before the dialog is created, which onCreate precedes.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // set dialog style
        setStyle(STYLE_NORMAL, com.gardedex.connect.HealthForYou.R.style.DialogAddRecord);
    }

    /**
     * Subclasses that override this must call super before using any formatter, context or
     * meridianFormat.
     */
    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        context = getActivity();
        window = getActivity().getWindow();

        // Output has no zone suffix even though it is rendered in UTC. For example, 14:30 local in
        // a UTC+2 zone becomes the text ending "T12:30:00.000".
        sdfUTC = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.getDefault());
        sdfUTC.setTimeZone(TimeZone.getTimeZone("UTC"));
        sdfCreatedDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        sdfMeasurementTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        // Digits are literal text in a SimpleDateFormat pattern. Formatting therefore always
        // writes 00:00:00 whatever the time of day, and parsing accepts only strings whose time
        // part is exactly "00:00:00".
        sdfMeasurementDate = new SimpleDateFormat("yyyy-MM-dd 00:00:00", Locale.getDefault());
        sdfDateOnly = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        sdfDateCurrentFormat = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault());

        dateFormatSymbols = new DateFormatSymbols(Locale.getDefault());
        // Replaces the locale's AM/PM strings with the app's own, so that sdfTimeCurrentFormat
        // output and showTimePicker's comparisons use the same labels.
        meridianFormat = getResources().getStringArray(com.gardedex.connect.HealthForYou.R.array.time_ampm);
        dateFormatSymbols.setAmPmStrings(meridianFormat);

        // set a standard time Format
        sdfTimeCurrentFormat = new SimpleDateFormat(Constants.TIME_FORMAT.equals("24-hours") ? "HH:mm " : "hh:mm a", Locale.getDefault());
        // The custom symbols matter only in 12-hour mode, where the "a" field prints them.
        if (!Constants.TIME_FORMAT.equals("24-hours")) sdfTimeCurrentFormat.setDateFormatSymbols(dateFormatSymbols);

        dateToday = new Date(System.currentTimeMillis());
    }

    /**
     * Uses the default time zone and locale.
     */
    protected Calendar getCalendar() {
        return Calendar.getInstance(Locale.getDefault());
    }

    /**
     * Mutates and returns the passed calendar rather than a copy. With 0,0,0,0 it yields midnight
     * of DateToAdd's day. Calendar is lenient by default, so an hour of 24 rolls into the next
     * day.
     */
    protected Calendar getCalendar(Calendar cal, Date DateToAdd, int HourOfDay, int Minute, int Second, int Milisecond) {
        cal.setTime(DateToAdd);
        cal.set(Calendar.HOUR_OF_DAY, HourOfDay);
        cal.set(Calendar.MINUTE, Minute);
        cal.set(Calendar.SECOND, Second);
        cal.set(Calendar.MILLISECOND, Milisecond);
        return cal;
    }

    /**
     * Returns true only when the picker is launched. If the EditText text does not parse with
     * sdfDateCurrentFormat, the error is logged, false is returned and no picker appears.
     */
    protected boolean showDatePicker(String tag, CommonDataHelper dataHelper, EditText edDate, OnDateSetListener listener) {
        // dataHelper may be null; when present, its changeLocale(true) runs before the date text
        // is parsed.
        if (dataHelper != null) dataHelper.changeLocale(true);

        try {
            Date dateNow = sdfDateCurrentFormat.parse(edDate.getText().toString());
            Calendar c = Calendar.getInstance();
            c.setTime(dateNow);
            int selected_year = c.get(Calendar.YEAR);
            // Calendar months are zero-based, so January is stored as 0 under "Month".
            int selected_month = c.get(Calendar.MONTH);
            int selected_day = c.get(Calendar.DAY_OF_MONTH);

            // launch date picker
            Bundle bundle = new Bundle();
            bundle.putInt("Year", selected_year);
            bundle.putInt("Month", selected_month);
            bundle.putInt("Day", selected_day);

            FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();

            // remove an already shown dialog
            final Fragment fDialog = getActivity().getSupportFragmentManager().findFragmentByTag("dialog");
            if (fDialog != null) {
                ft.remove(fDialog);
            }
            ft.addToBackStack(null);

            // The bundle set next carries the initial year, month and day; the EditText and
            // listener go to the factory.
            DialogFragment newFragment = DatePickerFragment.newInstance(edDate, listener);

            // set the bundle arguments
            newFragment.setArguments(bundle);

            // launch the date picker dialog
            newFragment.show(getActivity().getSupportFragmentManager(), "datePicker");
            return true;
        } catch (ParseException e) {
            addErrorLog(tag + " showDatePicker - Parse error:", e);
        } catch (Exception e) {
            addErrorLog(tag + " showDatePicker - error:", e);
        }

        return false;
    }

    /**
     * Expects text shaped "hour:minute marker", as produced by sdfTimeCurrentFormat. Text without
     * a colon, or without a space after it, makes substring throw StringIndexOutOfBoundsException;
     * nothing here catches it. On success it always returns true.
     */
    protected boolean showTimePicker(String tag, EditText edTime) {
        String selectedTime = edTime.getText().toString();
        int timeColpos = selectedTime.indexOf(":");
        int timeSpacePos = selectedTime.indexOf(" ");

        // get time hour, minute and AM_PM
        String selected_hour = selectedTime.substring(0, timeColpos);
        String selected_minute = selectedTime.substring(timeColpos + 1, timeSpacePos);
        String am_pm = selectedTime.substring(timeSpacePos + 1);

        // Worked cases: "07:45 " plus meridianFormat[1] gives hour "07", minute "45" and
        // difference 12. "12:10 " plus meridianFormat[1] keeps hour "12" with difference 0. "12:10
        // " plus meridianFormat[0] turns the hour into "0".
        int hourDiff = 0;
        if (am_pm.equals(meridianFormat[1]) && !selected_hour.equals("12")) {
            hourDiff = 12;
        } else if (selected_hour.equals("12") && am_pm.equals(meridianFormat[1])) {

        } else if (selected_hour.equals("12") && am_pm.equals(meridianFormat[0])) {
            // Midnight: "12" becomes "0".
            selected_hour = (Integer.parseInt(selected_hour) - 12) + "";
        }
        // launch time picker
        Bundle bundle = new Bundle();
        // Hour and minute are stored as strings, and the 12-hour offset is stored separately as an
        // int.
        bundle.putString("Hour", selected_hour);
        bundle.putString("Minute", selected_minute);
        bundle.putInt("HourDifference", hourDiff);

        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();

        // remove an already shown dialog
        final Fragment fDialog = getActivity().getSupportFragmentManager().findFragmentByTag("dialog");
        if (fDialog != null) {
            ft.remove(fDialog);
        }
        ft.addToBackStack(null);

        DialogFragment newFragment = new TimePickerFragment();

        // pass the selected time
        newFragment.setArguments(bundle);

        // launch the time picker dialog
        newFragment.show(getActivity().getSupportFragmentManager(), "timePicker");
        return true;
    }

    /**
     * Shows a two-wheel picker, first for the whole part and then for the decimal part. It needs
     * context from onViewCreated, and any failure is logged and the dialog is not shown. A
     * positive increment gives a stepped wheel of labels; zero or negative gives a plain min..max
     * wheel.
     */
    public void showDoubleNumberPicker(int minValue1, int maxValue1, int increment1, int minValue2, int maxValue2, int increment2, int selectedValue1, int selectedValue2, EditText edManualWeight, DecimalFormat df, boolean isUnitLeft) {
        try {
            final Dialog dialog = new Dialog(context, R.style.CustomDialog);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(com.gardedex.connect.HealthForYou.R.layout.double_number_picker_dialog);
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            Button buttonSet = (Button) dialog.findViewById(R.id.buttonSet);
            Button buttonCancel = (Button) dialog.findViewById(R.id.buttonCancel);
            NumberPicker npNumber1 = (NumberPicker) dialog.findViewById(com.gardedex.connect.HealthForYou.R.id.number_picker);
            NumberPicker npNumber2 = (NumberPicker) dialog.findViewById(com.gardedex.connect.HealthForYou.R.id.decimal_picker);

            String value = edManualWeight.getText().toString();

            // Default wheel positions when the EditText holds no usable value.
            String[] weightValues = new String[]{selectedValue1 + "", selectedValue2 + ""};

            try {
                char decimalSeparator = df.getDecimalFormatSymbols().getDecimalSeparator();
                // For text longer than two characters that contains df's decimal separator, the
                // separator is normalized to a comma and split. For example, "72.5" with a '.'
                // separator gives ["72","5"]. A value like "72." splits to a single element, so
                // reading weightValues[1] below throws; the outer catch logs it and the dialog is
                // not shown.
                if (!TextUtils.isEmpty(value) && value.length() > 2 && value.contains(decimalSeparator + "")) {
                    value = value.replace(decimalSeparator + "", ",");
                    weightValues = value.split(",");
                }
            } catch (Exception e) {
                addErrorLog("showTwoNumberPicker - error:", e);
            }

            // Each returned array holds the stepped labels, or is empty for a plain wheel.
            final String[] tempu1 = setNumberPicker(npNumber1, minValue1, maxValue1, increment1, selectedValue1, weightValues[0], df);
            final String[] tempu2 = setNumberPicker(npNumber2, minValue2, maxValue2, increment2, selectedValue2, weightValues[1], df);

            buttonSet.setOnClickListener(v -> {
                // On a stepped wheel the picker value is an index, so the label is read from the
                // array; on a plain wheel the value itself is the number.
                String number1 = "" + (increment1 > 0 && tempu1.length > 0 ? tempu1[npNumber1.getValue()] : npNumber1.getValue());
                String number2 = "" + (increment2 > 0 && tempu2.length > 0 ? tempu2[npNumber2.getValue()] : npNumber2.getValue());

                // The two parts are joined with '.' for Float.parseFloat, which ignores locale,
                // and then reformatted by df for display. For example, "72" and "5" give 72.5.
                edManualWeight.setText(df.format(Float.parseFloat(number1 + "." + number2)));

                dialog.dismiss();
            });

            buttonCancel.setOnClickListener(v -> dialog.dismiss());

            // Only plain wheels with a negative increment are overridden from the parsed text.
            // With increment 0 the wheel keeps selectedValue. A non-numeric part is logged and the
            // earlier positions stay.
            if (!TextUtils.isEmpty(value) && value.length() > 2) {
                try {
                    if (increment1 < 0)
                        npNumber1.setValue(Integer.parseInt(weightValues[0]));
                    if (increment2 < 0)
                        npNumber2.setValue(Integer.parseInt(weightValues[1]));
                } catch (Exception e) {
                    addErrorLog("showTwoNumberPicker - error:", e);
                }
            }

            dialog.show();
        } catch (Exception e) {
            addErrorLog("showTwoNumberPicker - error:", e);
        }
    }

    /**
     * Returns the labels of a stepped wheel, or an empty array for a plain one. In the stepped
     * branch selectedValue is ignored.
     */
    private String[] setNumberPicker(NumberPicker picker, int minValue, int maxValue, int increment, int selectedValue, String inputValue, DecimalFormat decimalFormat) {
        int values = 0;
        String[] tempu = new String[0];
        if (increment > 0) {
            int position = 0;

            // Integer division drops a partial last step. For example, min 20, max 250, step 5
            // gives 47 labels 20..250, while min 0, max 10, step 3 gives 4 labels 0, 3, 6, 9.
            values = (maxValue - minValue) / increment + 1;
            tempu = new String[values];
            for (int x = 0; x < values; x++) {
                tempu[x] = String.valueOf((x * increment) + minValue);

                // An exact string match is needed. Without a match the wheel starts at position 0,
                // the minimum; "05" does not match the label "5".
                if (tempu[x].equals(inputValue))
                    position = x;
            }

            // Converts the label count into the last index, so the wheel range 0..count-1 matches
            // the displayed array length, as setDisplayedValues requires.
            picker.setMaxValue(--values);
            picker.setMinValue(0);
            picker.setDisplayedValues(tempu);
            picker.setValue(position);
        } else {
            // NumberPicker clamps selectedValue into min..max if it lies outside.
            picker.setMaxValue(maxValue);
            picker.setMinValue(minValue);
            picker.setValue(selectedValue);
        }

        // Stops the wheel from wrapping from the last value back to the first.
        picker.setWrapSelectorWheel(false);
        picker.setOnValueChangedListener((picker1, oldVal, newVal) -> {

        });

        return tempu;
    }

    /**
     * Uses a default title, one OK button, and can be cancelled.
     */
    protected void showAlertDialog(String errorMessage) {
        showAlertDialog(com.gardedex.connect.HealthForYou.R.string.lbl_NoteNew, errorMessage);
    }

    protected void showAlertDialog(int title, String errorMessage) {
        // The -1 text ids are never used, because the neutral and negative buttons are disabled by
        // their flags.
        showAlertDialog(title, errorMessage, true, false, -1, null, true, R.string.Btn_Ok, null, false, -1, null);
    }

    /**
     * getString throws IllegalStateException when the fragment is not attached. That call sits
     * outside the try in the delegate, so the exception reaches the caller.
     */
    protected void showAlertDialog(int title, int errorMessage, boolean isCancelable, boolean isNeutralBtn, int neutralBtnTxt, DialogInterface.OnClickListener neutralBtnOnClickListener, boolean isPositiveBtn, int positiveBtnTxt, DialogInterface.OnClickListener positiveBtnOnClickListener, boolean isNegativeBtn, int negativeBtnTxt, DialogInterface.OnClickListener negativeBtnOnClickListener) {
        showAlertDialog(title, getString(errorMessage), isCancelable, isNeutralBtn, neutralBtnTxt, neutralBtnOnClickListener, isPositiveBtn, positiveBtnTxt, positiveBtnOnClickListener, isNegativeBtn, negativeBtnTxt, negativeBtnOnClickListener);
    }

    /**
     * Each button appears only when its flag is set; a null listener is replaced by one that just
     * dismisses. Failures, such as a null context before onViewCreated, are logged and nothing is
     * shown.
     */
    protected void showAlertDialog(int title, String errorMessage, boolean isCancelable, boolean isNeutralBtn, int neutralBtnTxt, DialogInterface.OnClickListener neutralBtnOnClickListener, boolean isPositiveBtn, int positiveBtnTxt, DialogInterface.OnClickListener positiveBtnOnClickListener, boolean isNegativeBtn, int negativeBtnTxt, DialogInterface.OnClickListener negativeBtnOnClickListener) {
        try {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);

            alertDialog.setTitle(title);
            alertDialog.setMessage(errorMessage);

            alertDialog.setCancelable(isCancelable);

            if (isNeutralBtn)
                alertDialog.setNeutralButton(neutralBtnTxt, neutralBtnOnClickListener != null ? neutralBtnOnClickListener : (dialog, which) -> {
                    dialog.dismiss();
                });

            if (isPositiveBtn)
                alertDialog.setPositiveButton(positiveBtnTxt, positiveBtnOnClickListener != null ? positiveBtnOnClickListener : (dialog, which) -> {
                    dialog.dismiss();
                });

            if (isNegativeBtn)
                alertDialog.setNegativeButton(negativeBtnTxt, negativeBtnOnClickListener != null ? negativeBtnOnClickListener : (dialog, which) -> {
                    dialog.dismiss();
                });

            AlertDialog errorDialog = alertDialog.create();
            errorDialog.show();
        } catch (Exception e) {
            addErrorLog("showAlertDialog - error:", e);
        }
    }

    /**
     * Full local timestamp; a null Date is logged and yields an empty string. The same fallback
     * holds for the other formatting helpers below.
     */
    protected String getMeasurementTime(Date measureTime) {
        try {
            return sdfMeasurementTime.format(measureTime);
        } catch (Exception e) {
            addErrorLog("getMeasurementTime - error:", e);
            return "";
        }
    }

    /**
     * Always yields the date followed by the text 00:00:00, whatever the time of day.
     */
    protected String getMeasurementDate(Date measureTime) {
        try {
            return sdfMeasurementDate.format(measureTime);
        } catch (Exception e) {
            addErrorLog("getMeasurementDate - error:", e);
            return "";
        }
    }

    /**
     * Returns null when the text's time part is not literally 00:00:00, or when the text does not
     * parse.
     */
    protected Date getMeasurementDate(String measureTime) {
        try {
            return sdfMeasurementDate.parse(measureTime);
        } catch (Exception e) {
            addErrorLog("getMeasurementDate - error:", e);
            return null;
        }
    }

    /**
     * Uses the same formatter as getCreatedDate, so both give identical text for the same Date.
     */
    protected String getUpdateDate(Date updateTime) {
        try {
            return sdfCreatedDate.format(updateTime);
        } catch (Exception e) {
            addErrorLog("getUpdateDate - error:", e);
            return "";
        }
    }

    protected String getCreatedDate(Date setDate) {
        try {
            return sdfCreatedDate.format(setDate);
        } catch (Exception e) {
            addErrorLog("getCreatedDate - error:", e);
            return "";
        }
    }

    /**
     * UTC text without a zone marker; see sdfUTC.
     */
    protected String getGlobalTime(Date measureTime) {
        try {
            return sdfUTC.format(measureTime);
        } catch (Exception e) {
            addErrorLog("getGlobalTime - error:", e);
            return "";
        }
    }

    /**
     * Date part only, in local time.
     */
    protected String convertDateInDiaryFormat(Date dateToExtract) {
        try {
            return sdfDateOnly.format(dateToExtract);
        } catch (Exception e) {
            addErrorLog("convertDateInDiaryFormat - error:", e);
            return "";
        }
    }

    /**
     * title becomes the dialog's message, and message is passed as the fragment tag. The instance
     * is fetched once and then reused. The visibility and static isShowing checks stop a second
     * show while one is up; in that case true is still returned.
     */
    protected boolean showProgressDialog(String tag, String title, boolean isCancellable, String message) {
        try {
            if (progressDialog == null) {
                progressDialog = GIFHorizontalProgressDialog.getInstance();
            }

            progressDialog.setMessage(title);
            progressDialog.setCancelable(isCancellable);

            if (!progressDialog.isVisible() && !GIFHorizontalProgressDialog.isShowing) {
                // Uses the activity's framework fragment manager, not the support one used for the
                // pickers.
                progressDialog.show(getActivity().getFragmentManager(), message);
            }

            return true;
        } catch (Exception e) {
            addErrorLog(tag + " showProgressDialog - error:", e);
        }

        return false;
    }

    /**
     * Dismisses only a previously fetched instance that is visible or flagged as showing;
     * otherwise nothing happens.
     */
    protected void hideProgressDialog(String tag) {
        try {
            if (progressDialog != null && (progressDialog.isVisible() || GIFHorizontalProgressDialog.isShowing))
                progressDialog.dismiss();
        } catch (Exception e) {
            addErrorLog(tag + " hideProgressDialog - error:", e);
        }
    }

    /**
     * Logs at error level with TAG and the caller's label joined by a space.
     */
    protected void addErrorLog(String tag, Exception e) {
        log.error(TAG + " " + tag, e);
    }
}
