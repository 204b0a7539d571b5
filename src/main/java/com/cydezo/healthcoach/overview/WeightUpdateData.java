/*
 * Shows a dialog for adding or editing one body-weight measurement. onViewCreated reads the
 * fragment arguments and either loads a stored record into the form through getData or fills
 * starting values through setDefaultData. Numeric fields are edited through a two-wheel integer
 * and decimal picker built by showDialog, whose Set button also recomputes the BMR and AMR fields,
 * while date and time go through picker fragments that call back into onDateSet and onTimeSet.
 * Save, update and delete run on UserOperationTask, which writes through GewichtDataHelper,
 * recalculates averages, raises global Constants flags and reports to the target fragment with
 * result code 1002. The form text is the shared state: the insert and update steps reparse the
 * EditText contents in the patterns given by Constants.DATE_FORMAT and Constants.TIME_FORMAT.
 */
package com.cydezo.healthcoach.overview;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.obbetia.connect.healthmanager.core.controls.DatePickerFragment;
import com.obbetia.connect.healthmanager.core.controls.OnDateCancelListener;
import com.obbetia.connect.healthmanager.core.controls.OnDateSetListener;
import com.obbetia.connect.healthmanager.core.controls.OnTimeSetListener;
import com.obbetia.connect.healthmanager.core.controls.TimePickerFragment;
import com.obbetia.connect.healthmanager.core.json.ScaleMeasurement;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.data.datahelper.CommonDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.GewichtDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.Medication;
import com.gardedex.connect.HealthForYou.R;
import com.gardedex.connect.HealthForYou.logger.Logger;
import com.gardedex.connect.HealthForYou.logger.LoggerFactory;
import com.cydezo.healthcoach.application.ApplicationMgmt;
import com.cydezo.util.GIFHorizontalProgressDialog;
import com.cydezo.util.Utilities;

import java.text.DateFormatSymbols;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.joda.time.DateTime;
import org.joda.time.Years;

/**
 * Implements the click, date, time and date-cancel callbacks itself, so the views and the picker
 * fragments all report back to this one instance. The NumberPicker listener it implements has an
 * empty body, because every picker dialog installs its own anonymous listeners on its two wheels.
 */
public class WeightUpdateData extends DialogFragment implements View.OnClickListener,
        NumberPicker.OnValueChangeListener, OnTimeSetListener, OnDateSetListener, OnDateCancelListener {

    /**
     * Used both as the Log tag and as the fragment tag under which the progress dialog is shown.
     */
    private static final String TAG = WeightUpdateData.class.getSimpleName();
    private final Logger log = LoggerFactory.getLogger(WeightUpdateData.class);
    /**
     * Screen identifier passed to the tracker in onViewCreated, set one above the identifier of
     * WeightFragmentNew.
     */
    public static final int TAG_ID = WeightFragmentNew.TAG_ID + 1;

    /**
     * Set to the hosting activity in onViewCreated; UserOperationTask reads its resources for the
     * progress message, so the task can only start after the view has been created.
     */
    public Context mContext;
    private ScrollView scrollView;

    private EditText etMeasurementDate;
    private EditText etMeasurementTime;
    private EditText etWeight;
    private EditText etBodyfat;
    private EditText etWater;
    private EditText etMuscle;
    private EditText etBmr;
    private EditText etAmr;
    private EditText etComment;

    private Button btnUpdate = null;
    private Button btnDelete = null;
    private EditText etBonemass;

    private EditText etMedicationName;

    /**
     * Scratch pieces of the time text, overwritten each time setTimeFromDialog, checkCurrentDate
     * or setCurrentTime runs.
     */
    private String mHr;
    private String mMin;
    private String mMeridian;
    /**
     * 12 when a 12-hour time carries meridianFormat[1] and its hour is not 12, otherwise 0;
     * checkCurrentDate adds it to the hour to get a 24-hour value, and setTimeFromDialog hands it
     * to the time picker.
     */
    private int mHourDifference;
    /**
     * Result of insertRecord or updateRecord: the new row id after an insert, the updated row
     * count after an update, and 0 when nothing was written. onPostExecute only reports back and
     * closes the dialog when it is above 0, and insertMedicationRef uses it as the measurement id
     * of a new record.
     */
    private int mInsertUpdateCounter;

    /**
     * Shared formatter that methods reassign to whatever pattern they need right before parsing or
     * formatting; no method relies on the pattern another one left behind.
     */
    private SimpleDateFormat dateFormat;
    /**
     * Starts with the default locale's symbols; insertRecord and updateRecord replace it with a
     * formatter that uses the resource separator, which also changes how later Set clicks in the
     * picker dialogs write values into the form.
     */
    private DecimalFormat decimalFormat = new DecimalFormat("0.0");

    /**
     * Read from the "isUpdatedRecord" argument. It chooses update over insert in
     * UserOperationTask, shows the delete button, picks the medication id target in
     * insertMedicationRef, and decides the starting decimal wheel of the bone mass picker.
     */
    private boolean isUpdateRecord = false;
    /**
     * Row id of the edited record from the "id" argument, 0 when the argument is absent; used for
     * update, delete, medication links and the result intent.
     */
    private int scaleMeasurementId;

    /**
     * Stored weight and bone mass in both units as read by getData, with '.' turned into the
     * separator when it is ','. updateRecord compares the edited text with these to decide whether
     * to keep both stored values or recompute the other unit.
     */
    private String strWeightLB;
    private String strBonemassLB;
    private String strWeightKG;
    private String strBonemassKG;

    /**
     * BMI computed by insertRecord or updateRecord from the form, sent back in the result intent
     * as "bmi".
     */
    private double scaleBMI;

    /**
     * Row id from the last insertRecord call, sent back as "insertId"; it stays 0 after an update
     * or delete in this instance.
     */
    private int insertedId;
    /**
     * Position of the record in the caller's list, passed through unchanged to both result
     * intents.
     */
    private int dataListPosition;
    /**
     * Decimal separator from resources, loaded in onViewCreated and reloaded in onResume.
     */
    private String separator = null;

    private Calendar measurementDateCalendar;
    /**
     * Created by showDatePicker from the current date text and changed by onDateSet, which
     * therefore relies on showDatePicker having run first.
     */
    private Calendar dateTimeCalendar;

    /**
     * AM/PM strings from resources; setCurrentTime uses index 0 for hours before noon and index 1
     * for noon onward, and the time parsers substitute them for the locale's own strings.
     */
    private String[] meridianFormat;
    private TextView lblMeasurementDate;
    private TextView lblMeasurementTime;

    /**
     * Date and time of a loaded record, reformatted for display by getData; on a parse failure
     * they keep the raw stored text.
     */
    private String gewichtMeasurementDate = "";
    private String gewichtMeasurementTime = "";

    private TextView tvMedicationLink;
    /**
     * Medications linked to the measurement, loaded from the helper in edit mode or replaced in
     * onActivityResult. insertMedicationRef iterates it, so it has to be non-null whenever that
     * method runs.
     */
    private ArrayList<Medication> medicationData = null;
    private GewichtDataHelper gewichtDataHelper = null;
    private CommonDataHelper commonDataHelper = null;

    private TextView tvSave;
    private TextView tvCancel;
    /**
     * Record reread after a successful insert or update and returned to the caller as
     * "CurrentMeasurement".
     */
    private ScaleMeasurement scaleMeasurement = null;

    private TextView tvWeight;
    private TextView tvBonemass;
    private TextView tvManualMeasurement;

    /**
     * Created on first use in onPreExecute and reused by later tasks of this dialog.
     */
    private GIFHorizontalProgressDialog progressDialog;

    /**
     * Only stores the title; the keys that onViewCreated reads ("isUpdatedRecord", "id",
     * "dataListPosition") have to be put into the arguments bundle by the caller for edit mode to
     * work.
     */
    static WeightUpdateData newInstance(String title) {

        WeightUpdateData f = new WeightUpdateData();

        // Supply the title as an argument.
        Bundle args = new Bundle();
        args.putString("title", title);
        f.setArguments(args);

        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_dialog_weight, container);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

        // Reports this screen to the tracker under TAG_ID each time the view is created.
        ApplicationMgmt.setTrackerScreenName(TAG_ID);

        // Every view lookup below has to finish before the argument handling further down, because
        // getData and setDefaultData write straight into these fields.
        mContext = getActivity();
        etMeasurementDate =  view.findViewById(R.id.edupdate_gewicht_date);
        etMeasurementTime =  view.findViewById(R.id.edupdate_gewicht_time);
        etWeight =  view.findViewById(R.id.edupdate_gewicht_weight);
        etBodyfat =  view.findViewById(R.id.edupdate_gewicht_bodyfat);
        etWater =  view.findViewById(R.id.edupdate_gewicht_water);
        etMuscle =  view.findViewById(R.id.edupdate_gewicht_muscler);
        etBmr =  view.findViewById(R.id.edupdate_gewicht_bmr);
        etAmr =  view.findViewById(R.id.edupdate_gewicht_amr);
        etComment =  view.findViewById(R.id.edupdate_gewicht_comment);

        etBonemass =  view.findViewById(R.id.edupdate_gewicht_bonemass);
        etMedicationName =  view.findViewById(R.id.edupdate_gewicht_medication);

        tvWeight =  view.findViewById(R.id.lblWeight);
        tvBonemass =  view.findViewById(R.id.lblBonemassWeight);

        lblMeasurementDate =  view.findViewById(R.id.txtNewsLetters);
        lblMeasurementTime =  view.findViewById(R.id.textView3);

        tvMedicationLink =  view.findViewById(R.id.textview_gewicht_medicationlink);

        tvManualMeasurement = view.findViewById(R.id.tv_manual_measurement);

        tvSave = view.findViewById(R.id.tvSave);
        tvSave.setOnClickListener(this);

        tvCancel =  view.findViewById(R.id.tvCancel);
        tvCancel.setOnClickListener(this);

        btnUpdate = view.findViewById(R.id.gewicht_update);
        btnDelete = view.findViewById(R.id.btnDelete);

        // Builds an underlined bold label as HTML; the medication field itself is disabled, so its
        // text only changes through loading in edit mode or through onActivityResult.
        String text = "<u><b>" + getString(com.obbetia.connect.healthmanager.core.R.string.Glucose_DataEdit_AddMedications) + "</b></u>";
        tvMedicationLink.setText(Html.fromHtml(text));
        etMedicationName.setEnabled(false);

        // Loaded before getData runs, because the time formatting there substitutes these AM/PM
        // strings.
        meridianFormat = getResources().getStringArray(R.array.time_ampm);

        // Needed by getData, which rewrites the decimal point of the stored weight strings when
        // this separator is ','.
        separator = getResources().getString(R.string.separator);

        // Both helpers are created before the argument handling, since getData and setDefaultData
        // query the data helper.
        gewichtDataHelper = new GewichtDataHelper(getActivity());
        commonDataHelper = new CommonDataHelper(getActivity());

        // Appends " *" to the date and time labels; Html.fromHtml returns styled text, but the
        // string concatenation turns it into plain text, so only the characters remain.
        lblMeasurementDate.setText(Html.fromHtml(lblMeasurementDate.getText().toString()) + " *");
        lblMeasurementTime.setText(Html.fromHtml(lblMeasurementTime.getText().toString()) + " *");

        scrollView =  view.findViewById(R.id.scrollView1);
        scrollView.smoothScrollTo(0, 0);

        // Unit labels follow the global format; any value other than Constants.METRIC shows pound
        // labels.
        if (Constants.METRIC_FORMAT.equals(Constants.METRIC)) {

            tvWeight.setText(com.obbetia.connect.healthmanager.core.R.string.Unit_kgs);
            tvBonemass.setText(com.obbetia.connect.healthmanager.core.R.string.Unit_kgs);
        } else {

            tvWeight.setText(com.obbetia.connect.healthmanager.core.R.string.Unit_lbs);
            tvBonemass.setText(com.obbetia.connect.healthmanager.core.R.string.Unit_lbs);
        }

        etMeasurementDate.requestFocus();

        Bundle bundle = getArguments();

        // Without arguments neither loading nor defaults run, so the form starts empty and the
        // delete button keeps its layout visibility.
        if (bundle != null) {

            isUpdateRecord = bundle.getBoolean("isUpdatedRecord");

            if (isUpdateRecord) {

                btnDelete.setVisibility(View.VISIBLE);
            } else {

                btnDelete.setVisibility(View.GONE);
            }

            // Both fall back to 0 when the keys are absent, getInt for "id" included.
            dataListPosition = bundle.getInt("dataListPosition", 0);
            scaleMeasurementId = bundle.getInt("id");

            if (isUpdateRecord) {

                // Builds the medication text as names joined by ';': names A and B give "A;B;",
                // and the trailing ';' is cut to "A;B". An empty list leaves the text empty and
                // the cut is skipped.
                medicationData = gewichtDataHelper.getMedicationName(scaleMeasurementId);
                String strMedication = "";

                for (Medication medication : medicationData) {

                    String medicationName = medication.getMedicationName();
                    strMedication += medicationName + ";";
                }

                if (!strMedication.equals("")) {

                    strMedication = strMedication.substring(0, strMedication.length() - 1);
                }

                etMedicationName.setText(strMedication);
                // Fills every form field from the stored record; medication text is set just
                // before and getData does not touch it.
                getData();
            } else {

                try {

                    // New record: fills the current date and time, a starting weight and its BMR.
                    // A ParseException is only logged and leaves the remaining fields as they
                    // were.
                    setDefaultData();
                } catch (ParseException e) {

                    Log.e(TAG, "onCreate()", e);
                    log.error("onCreate() - ", e);
                }
            }
        }

        // Clicking a numeric field opens a picker dialog; BMR, AMR and comment get no click
        // listener, so they are only filled by code or typed directly.
        etMeasurementDate.setOnClickListener(this);
        etMeasurementTime.setOnClickListener(this);

        etWeight.setOnClickListener(this);

        etBodyfat.setOnClickListener(this);
        etWater.setOnClickListener(this);
        etMuscle.setOnClickListener(this);
        etBonemass.setOnClickListener(this);

        btnUpdate.setOnClickListener(this);
        btnDelete.setOnClickListener(this);

        tvMedicationLink.setOnClickListener(this);
    }

    /**
     * Loads the first record returned for the id argument and writes it into the form. The stored
     * date arrives as "yyyy-MM-dd" and the time as "yyyy-MM-dd HH:mm:ss"; both are reformatted for
     * display, and on a parse error the raw stored text is shown instead. Zero values for water,
     * muscle, bone mass, fat, BMR and AMR appear as empty fields. Records not added by hand get
     * their measured fields disabled.
     */
    private void getData() {

        Bundle bundle = getArguments();
        // Reads the arguments again; only reached from onViewCreated after the bundle was found
        // non-null.
        int id = bundle.getInt("id");
        ArrayList<ScaleMeasurement> list = gewichtDataHelper.getSelectedMeasurement(id);

        if (list != null && list.size() > 0) {

            ScaleMeasurement gewicht = list.get(0);

            String date = gewicht.getMeasurementDate();
            gewichtMeasurementDate = date;
            dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

            try {

                Date measurementDate = dateFormat.parse(date);
                // Second pass turns the parsed date into the app's display pattern, the same
                // pattern showDatePicker, insertRecord and updateRecord parse with later.
                dateFormat = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault());
                date = dateFormat.format(measurementDate);
                gewichtMeasurementDate = date;
            } catch (ParseException e) {

                Log.e(TAG, "getData()", e);
                log.error("getData() - ", e);
            }

            gewichtMeasurementTime = gewicht.getMeasurementTime();
            dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

            try {

                Date measurementTime = dateFormat.parse(gewichtMeasurementTime);

                // The 24-hour pattern ends in a space ("HH:mm "), so the displayed time always has
                // a space for setTimeFromDialog and checkCurrentDate to split on; the 12-hour
                // pattern carries the resource AM/PM strings after its space.
                if (Constants.TIME_FORMAT.equals("24-hours")) {

                    dateFormat = new SimpleDateFormat("HH:mm ", Locale.getDefault());
                } else {

                    dateFormat = new SimpleDateFormat("hh:mm a", Locale.getDefault());
                }

                DateFormatSymbols symbols = new DateFormatSymbols(Locale.getDefault());
                symbols.setAmPmStrings(meridianFormat);
                dateFormat.setDateFormatSymbols(symbols);
                gewichtMeasurementTime = dateFormat.format(measurementTime);
            } catch (ParseException e) {

                Log.e(TAG, "getData()", e);
                log.error("getData() - ", e);
            }

            // Text copies of the stored values in both units; updateRecord compares the edited
            // form text with them to detect whether the user changed weight or bone mass.
            strWeightKG = String.valueOf(gewicht.getWeightKg());
            strBonemassKG = String.valueOf(gewicht.getBoneMassKg());

            strWeightLB = String.valueOf(gewicht.getWeightPound());
            strBonemassLB = String.valueOf(gewicht.getBoneMassPound());

            if (separator.equals(",")) {

                // replace(char, char) swaps every occurrence of the character found at the '.'
                // position, which is '.', for the separator; for example "72.5" becomes "72,5".
                strWeightKG = strWeightKG.replace(strWeightKG.charAt(strWeightKG.indexOf(".")), separator.charAt(0));
                strBonemassKG = strBonemassKG.replace(strBonemassKG.charAt(strBonemassKG.indexOf(".")), separator.charAt(0));

                strWeightLB = strWeightLB.replace(strWeightLB.charAt(strWeightLB.indexOf(".")), separator.charAt(0));
                strBonemassLB = strBonemassLB.replace(strBonemassLB.charAt(strBonemassLB.indexOf(".")), separator.charAt(0));
            }

            Double weight, boneMass, muscleMass, fatPct, waterPct;

            // Weight and bone mass are shown in the unit of the current format
            if (Constants.METRIC_FORMAT.equals(Constants.METRIC)) {

                weight = (double) gewicht.getWeightKg();
                boneMass = (double) gewicht.getBoneMassKg();
            } else {

                weight = (double) gewicht.getWeightPound();
                boneMass = (double) gewicht.getBoneMassPound();
            }

            fatPct = (double) gewicht.getBodyFatPct();
            waterPct = (double) gewicht.getWaterPct();
            muscleMass = (double) gewicht.getMusclePct();

            int bmrkCal = gewicht.getBMRKCal();
            int amrKCal = gewicht.getAMRKCal();

            // A stored 0 counts as not measured and is shown blank; because insert and update only
            // write these columns when the parsed value is above 0, saving the form again leaves
            // them out.
            if (waterPct == 0) {

                etWater.setText("");
            } else {

                etWater.setText("" + decimalFormat.format(waterPct));
            }

            if (muscleMass == 0) {

                etMuscle.setText("");
            } else {

                etMuscle.setText("" + decimalFormat.format(muscleMass));
            }

            if (boneMass == 0) {

                etBonemass.setText("");
            } else {

                etBonemass.setText("" + decimalFormat.format(boneMass));
            }

            if (bmrkCal != 0) {

                // Formatted with grouping in the app language's locale, so 1650 becomes "1,650" or
                // "1.650" depending on that locale.
                etBmr.setText(String.format(Utilities.getLocale(Constants.LANGUAGE),"%,d", bmrkCal));
            } else {

                etBmr.setText("");
            }

            if (amrKCal != 0) {

                etAmr.setText(String.format(Utilities.getLocale(Constants.LANGUAGE),"%,d", amrKCal));
            } else {

                etAmr.setText("");
            }

            if (fatPct == 0) {

                etBodyfat.setText("");
            } else {

                etBodyfat.setText(decimalFormat.format(fatPct));
            }

            etMeasurementDate.setText(gewichtMeasurementDate);
            etMeasurementTime.setText(gewichtMeasurementTime);

            // Weight is written even when 0, so the required weight field is never blank after
            // loading.
            etWeight.setText(decimalFormat.format(weight));

            etComment.setText(gewicht.getComment());

            // Records that did not come from manual entry keep their measured values read-only,
            // leaving date, time and comment as the editable fields; insertRecord marks its own
            // rows as added by hand, so they stay editable.
            if (!gewicht.getIsAddedManually()) {

                etWeight.setEnabled(false);
                etBodyfat.setEnabled(false);
                etWater.setEnabled(false);
                etMuscle.setEnabled(false);
                etBonemass.setEnabled(false);
                etBmr.setEnabled(false);
                etAmr.setEnabled(false);
            } else {

                etWeight.setEnabled(true);
                etBodyfat.setEnabled(true);
                etWater.setEnabled(true);
                etMuscle.setEnabled(true);
                etBonemass.setEnabled(true);
                etBmr.setEnabled(true);
                etAmr.setEnabled(true);
            }
        }
    }

    /**
     * Dispatches on the clicked view's id. Save and update both validate first and then start the
     * task with true, meaning insert or update; delete asks for confirmation, and the task with
     * false runs only after Yes. IS_NEW_TASK is set as soon as a task starts, without waiting for
     * it to finish.
     */
    @Override
    public void onClick(View v) {

        if (v.getId() == etMeasurementDate.getId()) {

            // Switches the locale before the date picker opens; onDateSet and onDateCancel switch
            // it back with changeLocale(false), and showDatePicker does the same when it fails.
            commonDataHelper.changeLocale(true);
            showDatePicker();
        } else if (v.getId() == etMeasurementTime.getId()) {

            setTimeFromDialog(etMeasurementTime);
        } else if (v.getId() == etWeight.getId()) {

            showWeightDialog();
        } else if (v.getId() == etBodyfat.getId()) {

            showBodyFatDialog();
        } else if (v.getId() == etWater.getId()) {

            showWaterPctDialog();
        } else if (v.getId() == etMuscle.getId()) {

            showMusclePctDialog();
        } else if (v.getId() == etBonemass.getId()) {

            showBonemassDialog();
        } else if (v.getId() == btnUpdate.getId()) {

            if (validation()) {

                // Same path as the save label: validation then insert or update chosen by
                // isUpdateRecord inside the task.
                new UserOperationTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, true);
                Constants.IS_NEW_TASK = true;
            }
        } else if (v.getId() == tvMedicationLink.getId()) {

            // The medication link has no action in this dialog.
        } else if (v.getId() == tvSave.getId()) {

            if (validation()) {

                new UserOperationTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, true);
                Constants.IS_NEW_TASK = true;
            }
        } else if (v.getId() == tvCancel.getId()) {

            getDialog().dismiss();
        } else if (v.getId() == btnDelete.getId()) {

            // The gauge and task flags are set here when the confirmation opens, independent of
            // whether the user then answers Yes or No.
            deleteRecord();

            Constants.UPDATE_GEWICHT_GUAGE = true;
            Constants.IS_NEW_TASK = true;
        }
    }

    /**
     * Parses the current date text to seed the picker with year, zero-based month and day, then
     * shows the picker fragment under the tag "datePicker"; it answers through onDateSet or
     * onDateCancel. Any exception, for example date text that does not match
     * Constants.DATE_FORMAT, is caught, printed, and the locale switch is undone.
     */
    private void showDatePicker() {

        try {

            Bundle bundle;

            commonDataHelper.changeLocale(true);


            String date = etMeasurementDate.getText().toString();
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault());
            Date measurementDate = simpleDateFormat.parse(date);

            // Kept in a field so onDateSet can replace only year, month and day of this parsed
            // value.
            dateTimeCalendar = Calendar.getInstance();
            dateTimeCalendar.setTime(measurementDate);

            int year = dateTimeCalendar.get(Calendar.YEAR);
            int month = dateTimeCalendar.get(Calendar.MONTH);
            int day = dateTimeCalendar.get(Calendar.DAY_OF_MONTH);

            bundle = new Bundle();
            bundle.putInt("Year", year);
            bundle.putInt("Month", month);
            bundle.putInt("Day", day);

            FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
            Fragment prev = getActivity().getSupportFragmentManager().findFragmentByTag("dialog");
            if (prev != null) {
                ft.remove(prev);
            }
            ft.addToBackStack(null);

            DialogFragment datePickerDialogFragment = DatePickerFragment.newInstance(etMeasurementDate);
            datePickerDialogFragment.setArguments(bundle);
            datePickerDialogFragment.show(getActivity().getSupportFragmentManager(), "datePicker");
        } catch (Exception e) {

            e.printStackTrace();
            commonDataHelper.changeLocale(false);
        }
    }

    /**
     * Hands the current time text to TimePickerFragment as Hour and Minute strings plus
     * HourDifference, and the picker reports the chosen time back through onTimeSet.
     */
    public void setTimeFromDialog(EditText editText) {

        String time = editText.getText().toString();
        // Expects "h:mm X" text and splits it at the first ':' and the first space. For example,
        // "08:30 X" gives "08", "30" and "X". A meridian equal to meridianFormat[1] adds 12 hours
        // to any hour but 12.
        int index = time.indexOf(":");
        int space = time.indexOf(" ");

        // Texts written by getData, setDefaultData and setCurrentTime all contain a ':' and a
        // space, which these substring calls need to find.
        mHr = time.substring(0, index);
        mMin = time.substring(index + 1, space);
        mMeridian = time.substring(space + 1);

        if (mMeridian.equals(meridianFormat[1]) && !mHr.equals("12")) {

            mHourDifference = 12;
        } else if (mHr.equals("12") && mMeridian.equals(meridianFormat[1])) {

            mHourDifference = 0;
        } else if (mHr.equals("12") && mMeridian.equals(meridianFormat[0])) {

            mHourDifference = 0;

            int hour = Integer.parseInt(mHr) - 12;
            mHr = hour + "";
        } else {

            mHourDifference = 0;
        }

        // Hour and Minute go to the picker as strings, not numbers, so any leading zero from the
        // text is passed along as is.
        Bundle bundle = new Bundle();
        bundle.putString("Hour", mHr);
        bundle.putString("Minute", mMin);
        bundle.putInt("HourDifference", mHourDifference);

        Calendar mcurrentTime = Calendar.getInstance();
        int hour = mcurrentTime.get(Calendar.HOUR_OF_DAY);
        int minute = mcurrentTime.get(Calendar.MINUTE);

        DialogFragment datePickerDialogFragment = TimePickerFragment.newInstance(editText, "start");
        datePickerDialogFragment.setArguments(bundle);
        datePickerDialogFragment.show(getActivity().getSupportFragmentManager(), "timepicker");
    }

    /**
     * Requires non-empty date, time and weight text. Each empty field adds its label on its own
     * line, and all of them appear together under the required-field message in one alert, so the
     * user sees every gap at once. Only emptiness is checked; format problems surface later when
     * the task parses the text.
     */
    private boolean validation() {

        boolean isValid = true;
        String validation = "";

        int dateValidate = etMeasurementDate.getText().length();
        int timeValidate = etMeasurementTime.getText().length();
        int weightValidate = etWeight.getText().length();

        if (dateValidate == 0) {

            validation += getString(com.obbetia.connect.healthmanager.core.R.string.Datalist_lblDate) + "\n";

            isValid = false;
        }

        if (timeValidate == 0) {

            validation += getString(com.obbetia.connect.healthmanager.core.R.string.Scale_DataEdit_Time) + "\n";

            isValid = false;
        }

        if (weightValidate == 0) {

            validation += getString(com.obbetia.connect.healthmanager.core.R.string.Btn_Scale) + "\n";
            isValid = false;
        }

        if (!isValid) {

            validation = getString(com.obbetia.connect.healthmanager.core.R.string.Validations_RequireFieldMessage) + "\n" + validation;
            showError(validation);
        }

        return isValid;
    }

    /**
     * Plain alert with a title, the collected message and one OK button that only dismisses it.
     */
    private void showError(String validationMessage) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(com.obbetia.connect.healthmanager.core.R.string.Alert_Header);
        builder.setMessage(validationMessage);

        builder.setNeutralButton(com.obbetia.connect.healthmanager.core.R.string.Btn_Ok,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        dialog.dismiss();
                    }
                });

        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * The confirmation cannot be cancelled by back or outside touch. Yes starts the task with
     * false, which deletes, and raises the graph, gauge and added-or-updated flags; No only
     * cancels the alert.
     */
    private void deleteRecord() {

        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(getActivity());
        alertBuilder.setTitle(com.obbetia.connect.healthmanager.core.R.string.DeleteMeasurement_btnDeleteMessage);
        alertBuilder.setMessage(com.obbetia.connect.healthmanager.core.R.string.DeleteMeasurement_lblConfirmationMessage)
                .setCancelable(false)
                .setPositiveButton(com.obbetia.connect.healthmanager.core.R.string.btn_Yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        new UserOperationTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, false);
                        Constants.isGewichtGraphNeedToUpdate = true;
                        Constants.UPDATE_GEWICHT_GUAGE = true;
                        Constants.isGewichtRecordAddedOrUpdated = true;
                    }
                }).setNegativeButton(com.obbetia.connect.healthmanager.core.R.string.btn_No, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

                dialog.cancel();
            }
        });

        AlertDialog alert = alertBuilder.create();
        alert.show();
    }

    /**
     * Splits the current text at '.' or ',' into integer and decimal wheel values and opens the
     * picker with 25–80 and 0–9; "45,3" gives 45 and 3. The whole text after the separator is
     * parsed, so a second decimal digit would become part of the decimal value. An empty field
     * passes 0 and 0.
     */
    private void showMusclePctDialog() {

        int integer, decimal;

        String muscle = etMuscle.getText().toString();

        if (muscle.length() != 0) {

            if (muscle.contains(".")) {

                int decimalIndex = muscle.indexOf(".");
                String strDecimal = muscle.substring(decimalIndex + 1);

                integer = Integer.parseInt(muscle.substring(0, decimalIndex));
                decimal = Integer.parseInt(strDecimal);
            } else if (muscle.contains(",")) {

                int decimalIndex = muscle.indexOf(",");
                String strDecimal = muscle.substring(decimalIndex + 1);

                integer = Integer.parseInt(muscle.substring(0, decimalIndex));
                decimal = Integer.parseInt(strDecimal);
            } else {

                integer = Integer.parseInt(muscle);
                decimal = 0;
            }

            showDialog(25, 80, 0, 9, integer, decimal, etMuscle);
        } else {

            showDialog(25, 80, 0, 9, 0, 0, etMuscle);
        }
    }

    /**
     * Same splitting as the muscle picker with a 25–75 integer range; showDialog additionally
     * forces .0 at 75.
     */
    private void showWaterPctDialog() {

        int integer, decimal;

        String water = etWater.getText().toString();

        if (water.length() != 0) {

            if (water.contains(".")) {

                int decimalIndex = water.indexOf(".");
                String strDecimal = water.substring(decimalIndex + 1);

                integer = Integer.parseInt(water.substring(0, decimalIndex));
                decimal = Integer.parseInt(strDecimal);
            } else if (water.contains(",")) {

                int decimalIndex = water.indexOf(",");
                String strDecimal = water.substring(decimalIndex + 1);

                integer = Integer.parseInt(water.substring(0, decimalIndex));
                decimal = Integer.parseInt(strDecimal);
            } else {

                integer = Integer.parseInt(water);
                decimal = 0;
            }

            showDialog(25, 75, 0, 9, integer, decimal, etWater);
        } else {

            showDialog(25, 75, 0, 9, 0, 0, etWater);
        }
    }

    /**
     * Same splitting as the other pickers; the integer range is 5–219 for kilograms and 11–485 for
     * pounds, chosen by the global format, and showDialog forces .0 at each maximum.
     */
    private void showWeightDialog() {

        if (Constants.METRIC_FORMAT.equals(Constants.METRIC)) {

            String strWeight = etWeight.getText().toString();

            if (strWeight.length() != 0) {

                int integer;
                int decimal;

                if (strWeight.contains(".")) {

                    int decimalIndex = strWeight.indexOf(".");
                    String strDecimal = strWeight.substring(decimalIndex + 1);

                    integer = Integer.parseInt(strWeight.substring(0, decimalIndex));
                    decimal = Integer.parseInt(strDecimal);
                } else if (strWeight.contains(",")) {

                    int decimalIndex = strWeight.indexOf(",");
                    String strDecimal = strWeight.substring(decimalIndex + 1);

                    integer = Integer.parseInt(strWeight.substring(0, decimalIndex));
                    decimal = Integer.parseInt(strDecimal);
                } else {

                    integer = Integer.parseInt(strWeight);
                    decimal = 0;
                }

                showDialog(5, 219, 0, 9, integer, decimal, etWeight);
            } else {

                showDialog(5, 219, 0, 9, 0, 0, etWeight);
            }
        } else {

            String strWeight = etWeight.getText().toString();

            if (strWeight.length() != 0) {

                int integer;
                int decimal;

                if (strWeight.contains(".")) {

                    int decimalIndex = strWeight.indexOf(".");
                    String strDecimal = strWeight.substring(decimalIndex + 1);

                    integer = Integer.parseInt(strWeight.substring(0, decimalIndex));
                    decimal = Integer.parseInt(strDecimal);
                } else if (strWeight.contains(",")) {

                    int decimalIndex = strWeight.indexOf(",");
                    String strDecimal = strWeight.substring(decimalIndex + 1);

                    integer = Integer.parseInt(strWeight.substring(0, decimalIndex));
                    decimal = Integer.parseInt(strDecimal);
                } else {

                    integer = Integer.parseInt(strWeight);
                    decimal = 0;
                }

                showDialog(11, 485, 0, 9, integer, decimal, etWeight);
            } else {

                showDialog(11, 485, 0, 9, 0, 0, etWeight);
            }
        }
    }

    /**
     * Imperial format uses 3–46 on the integer wheel and metric 1–21. showDialog then adjusts the
     * decimal wheel at both ends, so the chosen value stays within 3.3–46.5 pounds or 1.5–21.1
     * kilograms.
     */
    private void showBonemassDialog() {

        int integer, decimal;

        if (Constants.METRIC_FORMAT.equals(Constants.IMPERIAL)) {

            String bonemass = etBonemass.getText().toString();

            if (bonemass.length() != 0) {

                if (bonemass.contains(".")) {

                    int decimalIndex = bonemass.indexOf(".");
                    String strDecimal = bonemass.substring(decimalIndex + 1);

                    integer = Integer.parseInt(bonemass.substring(0, decimalIndex));
                    decimal = Integer.parseInt(strDecimal);
                } else if (bonemass.contains(",")) {

                    int decimalIndex = bonemass.indexOf(",");
                    String strDecimal = bonemass.substring(decimalIndex + 1);

                    integer = Integer.parseInt(bonemass.substring(0, decimalIndex));
                    decimal = Integer.parseInt(strDecimal);
                } else {

                    integer = Integer.parseInt(bonemass);
                    decimal = 0;
                }

                showDialog(3, 46, 0, 9, integer, decimal, etBonemass);
            } else {

                showDialog(3, 46, 0, 9, 0, 0, etBonemass);
            }
        } else {

            String bonemass = etBonemass.getText().toString();

            if (bonemass.length() != 0) {

                if (bonemass.contains(".")) {

                    int decimalIndex = bonemass.indexOf(".");
                    String strDecimal = bonemass.substring(decimalIndex + 1);

                    integer = Integer.parseInt(bonemass.substring(0, decimalIndex));
                    decimal = Integer.parseInt(strDecimal);
                } else if (bonemass.contains(",")) {

                    int decimalIndex = bonemass.indexOf(",");
                    String strDecimal = bonemass.substring(decimalIndex + 1);

                    integer = Integer.parseInt(bonemass.substring(0, decimalIndex));
                    decimal = Integer.parseInt(strDecimal);
                } else {

                    integer = Integer.parseInt(bonemass);
                    decimal = 0;
                }

                showDialog(1, 21, 0, 9, integer, decimal, etBonemass);
            } else {

                showDialog(1, 21, 0, 9, 0, 0, etBonemass);
            }
        }
    }

    /**
     * Same splitting as the other pickers with a 3–80 integer range; showDialog forces .0 at 80.
     */
    private void showBodyFatDialog() {

        int integer, decimal;

        String bodyFat = etBodyfat.getText().toString();

        if (bodyFat.length() != 0) {

            if (bodyFat.contains(".")) {

                int decimalIndex = bodyFat.indexOf(".");
                String strDecimal = bodyFat.substring(decimalIndex + 1);

                integer = Integer.parseInt(bodyFat.substring(0, decimalIndex));
                decimal = Integer.parseInt(strDecimal);
            } else if (bodyFat.contains(",")) {

                int decimalIndex = bodyFat.indexOf(",");
                String strDecimal = bodyFat.substring(decimalIndex + 1);

                integer = Integer.parseInt(bodyFat.substring(0, decimalIndex));
                decimal = Integer.parseInt(strDecimal);
            } else {

                integer = Integer.parseInt(bodyFat);
                decimal = 0;
            }

            showDialog(3, 80, 0, 9, integer, decimal, etBodyfat);
        } else {

            showDialog(3, 80, 0, 9, 0, 0, etBodyfat);
        }
    }

    /**
     * Builds a two-wheel dialog: the integer wheel runs from startIntegerValue to endIntegerValue
     * and the decimal wheel over its own range. Listeners on both wheels correct the decimal at
     * the range ends, so either wheel can move first. Set joins the wheels as "integer.decimal",
     * writes the formatted value into edTxt, then recomputes the BMR and AMR fields from the
     * weight field.
     */
    public void showDialog(final int startIntegerValue,
                           final int endIntegerValue, final int startDecimalValue,
                           final int endDecimalValue, int integer, int decimal, final EditText edTxt) {


        // Uses a custom style with no title and stretches the window to full width, independent of
        // the wrap-content layout onStart gives the outer dialog.
        final Dialog dialog = new Dialog(getActivity(), com.obbetia.connect.healthmanager.data.R.style.CustomDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.double_number_picker_dialog);

        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

        Button btnNumberSet = (Button) dialog.findViewById(R.id.buttonSet);
        Button btnNumberCancel = (Button) dialog.findViewById(com.obbetia.connect.healthmanager.data.R.id.buttonCancel);

        final NumberPicker numberPicker = (NumberPicker) dialog.findViewById(R.id.number_picker);
        final NumberPicker decimalPicker = (NumberPicker) dialog.findViewById(R.id.decimal_picker);

        numberPicker.setMaxValue(endIntegerValue);
        numberPicker.setMinValue(startIntegerValue);
        numberPicker.setWrapSelectorWheel(false);
        numberPicker.setValue(integer);

        numberPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {


            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {

                // Bone mass limits per unit: imperial keeps 3.x at 3.3 or more and 46.x at 46.5 or
                // less, metric keeps 1.x at 1.5 or more and 21.x at 21.1 or less; weight at its
                // maximum (485 lb or 219 kg) is forced to .0.
                if (Constants.METRIC_FORMAT.equals(Constants.IMPERIAL)) {

                    if (edTxt.getId() == R.id.edupdate_gewicht_bonemass) {

                        if (decimalPicker.getValue() < 3 && newVal == 3)
                            decimalPicker.setValue(3);
                        else if (decimalPicker.getValue() > 5 && newVal == 46)
                            decimalPicker.setValue(5);
                    } else if (edTxt.getId() == R.id.edupdate_gewicht_weight) {

                        if (newVal == 485) {

                            decimalPicker.setValue(0);
                        }
                    }
                } else {

                    if (edTxt.getId() == R.id.edupdate_gewicht_bonemass) {

                        if (decimalPicker.getValue() < 5 && newVal == 1)
                            decimalPicker.setValue(5);
                        else if (decimalPicker.getValue() > 1 && newVal == 21)
                            decimalPicker.setValue(1);
                    } else if (edTxt.getId() == R.id.edupdate_gewicht_weight && newVal == 219) {

                        decimalPicker.setValue(0);
                    }
                }

                // Percent fields stop exactly at their maxima: water at 75.0, muscle and body fat
                // at 80.0.
                switch (edTxt.getId()) {

                    case R.id.edupdate_gewicht_water:

                        if (newVal == 75)
                            decimalPicker.setValue(0);
                        break;

                    case R.id.edupdate_gewicht_muscler:

                        if (newVal == 80)
                            decimalPicker.setValue(0);
                        break;

                    case R.id.edupdate_gewicht_bodyfat:

                        if (newVal == 80)
                            decimalPicker.setValue(0);
                        break;
                }
            }
        });

        decimalPicker.setMaxValue(endDecimalValue);
        decimalPicker.setMinValue(startDecimalValue);
        decimalPicker.setWrapSelectorWheel(false);

        // For a new record the bone mass decimal wheel starts at the low-end minimum (3 for
        // pounds, 5 for kilograms) instead of the parsed decimal, so an empty field opens at 3.3
        // or 1.5; every other case uses the parsed decimal.
        if (!isUpdateRecord) {

            if (edTxt.getId() == R.id.edupdate_gewicht_bonemass) {

                if (Constants.METRIC_FORMAT.equals(Constants.IMPERIAL)) {

                    decimalPicker.setValue(3);
                } else {

                    decimalPicker.setValue(5);
                }
            } else {

                decimalPicker.setValue(decimal);
            }
        } else {

            decimalPicker.setValue(decimal);
        }

        decimalPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {

            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {

                switch (edTxt.getId()) {

                    case R.id.edupdate_gewicht_bodyfat:

                        if (numberPicker.getValue() == 80)
                            decimalPicker.setValue(0);
                        break;

                    case R.id.edupdate_gewicht_muscler:

                        if (numberPicker.getValue() == 80)
                            decimalPicker.setValue(0);
                        break;

                    case R.id.edupdate_gewicht_water:

                        if (numberPicker.getValue() == 75)
                            decimalPicker.setValue(0);
                        break;
                }

                // Repeats the bone mass and weight end limits from the integer-wheel listener,
                // this time reacting to decimal wheel moves; for example with 46 pounds on the
                // integer wheel, moving the decimal to 8 snaps it back to 5.
                if (Constants.METRIC_FORMAT.equals(Constants.IMPERIAL)) {

                    if (edTxt.getId() == R.id.edupdate_gewicht_bonemass) {

                        if (numberPicker.getValue() == 3 && newVal < 3)
                            decimalPicker.setValue(3);
                        else if (numberPicker.getValue() == 46 && newVal > 5)
                            decimalPicker.setValue(5);
                    } else if (edTxt.getId() == R.id.edupdate_gewicht_weight) {

                        if (numberPicker.getValue() == 485) {

                            decimalPicker.setValue(0);
                        }
                    }
                } else {

                    if (edTxt.getId() == R.id.edupdate_gewicht_bonemass) {

                        if (numberPicker.getValue() == 1 && newVal < 5)
                            decimalPicker.setValue(5);
                        else if (numberPicker.getValue() == 21 && newVal > 1)
                            decimalPicker.setValue(1);
                    } else if (edTxt.getId() == R.id.edupdate_gewicht_weight) {

                        if (numberPicker.getValue() == 219) {

                            decimalPicker.setValue(0);
                        }
                    }
                }
            }
        });

        btnNumberSet.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {

                // Wheels 72 and 5 give "72.5", which Double.parseDouble reads with '.', and
                // decimalFormat then writes as "72.5" or "72,5" depending on its current symbols.
                String value = String.valueOf(numberPicker.getValue()) + "." + String.valueOf(decimalPicker.getValue());

                String formattedValue = decimalFormat.format(Double.parseDouble(value));
                edTxt.setText(formattedValue);

                try {

                    // getBMRKCal reads etWeight, so after editing the weight it sees the new
                    // value; editing any other field rewrites BMR and AMR with the same numbers,
                    // since only weight feeds into them.
                    int bmrkCal = getBMRKCal();
                    int amrKCal = 0;

                    // AMR stays 0 unless a current user with a positive uuid is set, the same rule
                    // insertRecord and updateRecord use.
                    if (Constants.currentBF800User != null && Constants.currentBF800User.getUuid() > 0) {
                        amrKCal = (int) getAMRCal(bmrkCal);
                    }

                    etBmr.setText(String.format(Utilities.getLocale(Constants.LANGUAGE),"%,d", bmrkCal));
                    etAmr.setText(String.format(Utilities.getLocale(Constants.LANGUAGE),"%,d", amrKCal));
                } catch (ParseException e) {

                    // A parse failure only prints a trace; the value is already in the field and
                    // the dialog still closes.
                    e.printStackTrace();
                }

                dialog.dismiss();
            }
        });

        btnNumberCancel.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {

                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Required by the implemented interface; the picker dialogs register their own listeners on
     * each wheel.
     */
    @Override
    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {

    }

    /**
     * Runs the database work off the main thread. The Boolean argument selects the operation: true
     * means insert or update depending on isUpdateRecord, false means delete. doInBackground
     * returns that same flag unchanged, which is how onPostExecute tells an insert or update
     * result from a delete.
     */
    private class UserOperationTask extends AsyncTask<Boolean, Void, Boolean> {

        @Override
        protected void onPreExecute() {

            // A progress dialog already visible or showing is left as it is, so a second task
            // started meanwhile does not show it again.
            if (progressDialog == null)
                progressDialog = GIFHorizontalProgressDialog.getInstance();

            if (!progressDialog.isVisible() && !progressDialog.isShowing) {

                progressDialog.setMessage(mContext.getResources().getString(com.obbetia.connect.healthmanager.core.R.string.login_dialog_desc));
                progressDialog.setCancelable(false);
                progressDialog.show(getActivity().getFragmentManager(), TAG);
            }
        }

        @Override
        protected Boolean doInBackground(Boolean... params) {

            // Only the first argument is read; both callers pass exactly one Boolean.
            boolean isUpdate = params[0];

            if (isUpdate) {

                if (!isUpdateRecord) {

                    try {

                        // insertRecord returns the new row id, or 0 after a failure it caught
                        // itself; the reread of the record and the medication links depend on that
                        // id.
                        mInsertUpdateCounter = insertRecord();

                        if (mInsertUpdateCounter > 0) {

                            scaleMeasurement = gewichtDataHelper.getScaleMeasurementByMeasurementId(mInsertUpdateCounter);
                        }

                        // These global flags are set once insertRecord returns, whatever id it
                        // returned; a ParseException skips them.
                        Constants.isGewichtGraphNeedToUpdate = true;
                        Constants.UPDATE_GEWICHT_GUAGE = true;
                        Constants.isGewichtRecordAddedOrUpdated = true;

                        // Medication links for a new record are written here, after the row
                        // exists; in edit mode they are rewritten directly in onActivityResult
                        // instead.
                        if (etMedicationName.getText().toString().length() > 0) {

                            insertMedicationRef();
                        }
                    } catch (ParseException e) {

                        Log.e(TAG, "UserOperationTask : Insert Record", e);
                        log.error("UserOperationTask : Insert Record", e);
                    }
                } else if (isUpdateRecord) {

                    try {

                        mInsertUpdateCounter = updateRecord();

                        if (mInsertUpdateCounter > 0) {

                            scaleMeasurement = gewichtDataHelper.getScaleMeasurementByMeasurementId(scaleMeasurementId);
                        }

                        Constants.isGewichtGraphNeedToUpdate = true;
                        Constants.UPDATE_GEWICHT_GUAGE = true;
                        Constants.isGewichtRecordAddedOrUpdated = true;
                    } catch (ParseException e) {

                        Log.e(TAG, "UserOperationTask : Update Record", e);
                        log.error("UserOperationTask : Update Record", e);
                    }
                }
            } else {

                try {

                    // Delete order: the measurement row, then its history entry, then its
                    // medication links; averages are then recalculated for the form date converted
                    // back to "yyyy-MM-dd". Any exception stops the remaining steps and is only
                    // logged.
                    gewichtDataHelper.deleteScaleMeasurementRecord(scaleMeasurementId);
                    gewichtDataHelper.manageHistory(scaleMeasurementId);
                    gewichtDataHelper.deleteMedicationRef(scaleMeasurementId);

                    String date = etMeasurementDate.getText().toString();

                    Date measurementDate = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault()).parse(date);

                    date = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(measurementDate);

                    gewichtDataHelper.reCalculateAverages(Constants.USER_ID, date, date);
                } catch (Exception e) {

                    Log.e(TAG, "UserOperationTask : Delete Record " + e);
                    log.error(TAG, "UserOperationTask : Delete Record", e);
                }
            }

            // Returns the operation selector, not whether the database work succeeded.
            return isUpdate;
        }

        @Override
        protected void onPostExecute(Boolean status) {

            // Only a visible progress dialog is dismissed before the result is reported.
            if (progressDialog.isVisible()) {

                progressDialog.dismiss();
            }

            if (status) {

                // An insert or update that wrote nothing leaves this dialog open and sends nothing
                // to the target fragment.
                if (mInsertUpdateCounter > 0) {

                    Intent intent = new Intent();
                    intent.putExtra("operation", "Update");
                    intent.putExtra("date", etMeasurementDate.getText().toString());
                    intent.putExtra("time", etMeasurementTime.getText().toString());
                    intent.putExtra("weight", etWeight.getText().toString());
                    intent.putExtra("id", scaleMeasurementId);
                    intent.putExtra("bmi", scaleBMI);
                    intent.putExtra("insertId", insertedId);
                    intent.putExtra("CurrentMeasurement", scaleMeasurement);
                    intent.putExtra("dataListPosition", dataListPosition);
                    // currentPosition is copied from the hosting activity's intent, with 0 when it
                    // has none.
                    intent.putExtra("currentPosition", getActivity().getIntent().getIntExtra("currentPosition", 0));

                    // Reports straight to the target fragment with result code 1002 rather than
                    // through an activity result, so whoever shows this dialog has to set a target
                    // fragment and request code.
                    getTargetFragment().onActivityResult(getTargetRequestCode(), 1002, intent);

                    getDialog().dismiss();
                }
            } else {

                // The delete result is reported and the dialog closed in every case, even when the
                // delete step threw.
                Intent intent = new Intent();
                intent.putExtra("operation", "Delete");
                intent.putExtra("date", etMeasurementDate.getText().toString());
                intent.putExtra("time", etMeasurementTime.getText().toString());
                intent.putExtra("weight", etWeight.getText().toString());
                intent.putExtra("id", scaleMeasurementId);
                intent.putExtra("insertId", insertedId);
                intent.putExtra("dataListPosition", dataListPosition);
                intent.putExtra("currentPosition", getActivity().getIntent().getIntExtra("currentPosition", 0));

                getTargetFragment().onActivityResult(getTargetRequestCode(), 1002, intent);
                getDialog().dismiss();
            }
        }
    }

    /**
     * Rebuilds the measurement date-time from the form, converts weight and bone mass between
     * units, computes BMI, BMR and AMR, and writes them as one update for scaleMeasurementId.
     * Returns the helper's updated row count, 0 when the record is not found, and records history
     * only on success. Averages are then recalculated with the previously stored date and the new
     * form date as the two date arguments.
     */
    private int updateRecord() throws ParseException {

        int updatedRecord = 0;
        String measurementDate = "";

        ArrayList<ScaleMeasurement> list = gewichtDataHelper.getSelectedMeasurement(scaleMeasurementId);

        if (list.size() > 0 && list != null) {

            ScaleMeasurement gewicht = list.get(0);
            ContentValues values = new ContentValues();

            String source = gewicht.getSource();
            measurementDate = gewicht.getMeasurementDate();

            dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            // UpdatedDate is local time without milliseconds; GlobalTime below is the same moment
            // in UTC with milliseconds.
            String updatedDate = dateFormat.format(new Date());

            SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.getDefault());
            sdf1.setTimeZone(TimeZone.getTimeZone("UTC"));
            String globalTime = sdf1.format(new Date());

            String water = etWater.getText().toString();
            String muscle = etMuscle.getText().toString();
            String bonemass = etBonemass.getText().toString();
            String bodyfat = etBodyfat.getText().toString();
            String weightKg = etWeight.getText().toString();

            /*
            * Decimal separator
            * ',' Komma
            * '.'  Punkt
            * */

            DecimalFormatSymbols otherSymbols = new DecimalFormatSymbols(Locale.getDefault());
            // Parsing follows the resource separator, so with ',' the text "72,5" parses as 72.5;
            // grouping size 0 turns digit grouping off.
            otherSymbols.setDecimalSeparator(separator.charAt(0));
            decimalFormat = new DecimalFormat("0.0", otherSymbols);
            decimalFormat.setGroupingSize(0);

            Double weightKgUpdate = 0.0d, weightLbUpdate = 0.0d, bonemassKgUpdate = 0.0, bonemassPoundUpdate = 0.0;
            Double waterUpdate, muscleUpdate, bodyFactUpdate;
            int activityUpdate;

            String strseconds;
            SimpleDateFormat parserSDF = new SimpleDateFormat("ss", Locale.getDefault());
            // Seconds come from the current clock because the form only holds hours and minutes;
            // they keep records entered within the same minute apart.
            strseconds = parserSDF.format(new Date());

            String time, strHour = "", strMinuts = "", strMeridian = "";

            // In 12-hour mode the text is parsed with the resource AM/PM strings, but the meridian
            // is then formatted back with the locale's own strings, which is also what the
            // combined parse below expects.
            if (Constants.TIME_FORMAT.equals("24-hours")) {

                parserSDF = new SimpleDateFormat("HH:mm", Locale.getDefault());
                Date date2 = parserSDF.parse(etMeasurementTime.getText().toString());

                parserSDF = new SimpleDateFormat("HH", Locale.getDefault());
                strHour = parserSDF.format(date2);

                parserSDF = new SimpleDateFormat("mm", Locale.getDefault());
                strMinuts = parserSDF.format(date2);
            } else {

                parserSDF = new SimpleDateFormat("hh:mm a", Locale.getDefault());
                DateFormatSymbols symbols = new DateFormatSymbols(Locale.getDefault());
                symbols.setAmPmStrings(meridianFormat);
                parserSDF.setDateFormatSymbols(symbols);

                Date date3 = parserSDF.parse(etMeasurementTime.getText().toString());

                parserSDF = new SimpleDateFormat("hh", Locale.getDefault());
                strHour = parserSDF.format(date3);

                parserSDF = new SimpleDateFormat("mm", Locale.getDefault());
                strMinuts = parserSDF.format(date3);

                parserSDF = new SimpleDateFormat("a", Locale.getDefault());
                strMeridian = parserSDF.format(date3);
            }

            // Joins the form date, hour, minute, current seconds and meridian, for example "<date>
            // 08:30:41 X"; in 24-hour mode the meridian is empty and the trailing space is ignored
            // by the parse, which stops at the end of its pattern.
            time = etMeasurementDate.getText().toString() + " " + strHour + ":" + strMinuts + ":" + strseconds + " " + strMeridian;

            if (Constants.TIME_FORMAT.equals("24-hours")) {

                dateFormat = new SimpleDateFormat(Constants.DATE_FORMAT + " HH:mm:ss", Locale.getDefault());
            } else {

                dateFormat = new SimpleDateFormat(Constants.DATE_FORMAT + " hh:mm:ss a", Locale.getDefault());
            }

            Date d1 = null;
            try {

                d1 = dateFormat.parse(time);

                dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                String strTime = dateFormat.format(d1);
            } catch (ParseException e) {

                Log.e(TAG, "updateRecords()", e);
                log.error("updateRecords() - ", e);
                // Rethrown so doInBackground logs it and skips the refresh flags.
                throw e;
            }

            // Metrische Messung
            if (Constants.METRIC_FORMAT.equals(Constants.METRIC)) {

                // Unchanged text keeps both stored values exactly, avoiding a second rounding;
                // changed text converts at 2.2046 lb per kg, so 80,0 kg gives 176.368 lb.
                if (!strWeightKG.equals(weightKg)) {

                    weightKgUpdate = decimalFormat.parse(weightKg).doubleValue();
                    weightLbUpdate = weightKgUpdate * 2.2046;
                } else {

                    weightKgUpdate = decimalFormat.parse(strWeightKG).doubleValue();
                    weightLbUpdate = decimalFormat.parse(strWeightLB).doubleValue();
                }

                // An empty bone mass field leaves both units at 0, so their columns are left out
                // below.
                if (bonemass.length() != 0) {

                    if (!strBonemassKG.equals(bonemass)) {

                        bonemassKgUpdate = decimalFormat.parse(bonemass).doubleValue();
                        bonemassPoundUpdate = bonemassKgUpdate * 2.2046;
                    } else {

                        bonemassKgUpdate = decimalFormat.parse(strBonemassKG).doubleValue();
                        bonemassPoundUpdate = decimalFormat.parse(strBonemassLB).doubleValue();
                    }
                }
            } else {

                // Imperiale Messung
                if (!strWeightLB.equals(weightKg)) {

                    // In pound mode the form text is compared with the stored pound string; a
                    // changed 176,4 lb gives 176.4 / 2.2046 ≈ 80.01 kg.
                    weightLbUpdate = decimalFormat.parse(weightKg).doubleValue();

                    weightKgUpdate = weightLbUpdate / 2.2046;
                } else {

                    weightLbUpdate = decimalFormat.parse(strWeightLB).doubleValue();
                    weightKgUpdate = decimalFormat.parse(strWeightKG).doubleValue();
                }

                if (bonemass.length() != 0) {

                    if (!strBonemassLB.equals(bonemass)) {

                        bonemassPoundUpdate = decimalFormat.parse(bonemass).doubleValue();
                        bonemassKgUpdate = bonemassPoundUpdate / 2.2046;
                    } else {

                        bonemassPoundUpdate = decimalFormat.parse(strBonemassLB).doubleValue();
                        bonemassKgUpdate = decimalFormat.parse(strBonemassKG).doubleValue();
                    }
                }
            }

            if (water.length() == 0) {

                waterUpdate = 0.0;
            } else {

                waterUpdate = decimalFormat.parse(water).doubleValue();
            }

            if (muscle.length() == 0) {

                muscleUpdate = 0.0;
            } else {

                muscleUpdate = decimalFormat.parse(muscle).doubleValue();
            }

            // ActivityGrade is written as 1 on every update, while insertRecord takes it from the
            // current user when there is one.
            activityUpdate = Integer.parseInt("1");

            if (bodyfat.length() == 0) {

                bodyFactUpdate = 0.0;
            } else {

                bodyFactUpdate = decimalFormat.parse(bodyfat).doubleValue();
            }

            scaleBMI = getBMI();
            int bmrkCal = getBMRKCal();

            int amrkCal = 0;

            if (Constants.currentBF800User != null && Constants.currentBF800User.getUuid() > 0) {

                amrkCal = (int) getAMRCal(bmrkCal);
            }

            // Keeps the part of the stored source from "SCM" on and puts the current app type,
            // version and device id in front of it; insertRecord builds sources with that marker.
            String updatedSource = Constants.APP_TYPE_AND_VERSION + Constants.APP_DEVICE_ID + source.substring(source.indexOf("SCM"), source.length());

            dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            String mDate = dateFormat.format(d1);
            values.put("MeasurementDate", mDate);

            dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            mDate = dateFormat.format(d1);

            values.put("MeasurementTime", mDate);
            values.put("UpdatedDate", updatedDate);
            values.put("GlobalTime", globalTime);
            values.put("WeightKg", weightKgUpdate);
            values.put("WeightPound", weightLbUpdate);

            // Optional values are only included when above 0, so an emptied field leaves its
            // column out of the update instead of writing 0.
            if (bodyFactUpdate > 0.0)
                values.put("BodyFatPct", bodyFactUpdate);

            if (waterUpdate > 0.0)
                values.put("WaterPct", waterUpdate);

            if (muscleUpdate > 0.0)
                values.put("MusclePct", muscleUpdate);

            if (bonemassKgUpdate > 0.0)
                values.put("BoneMassKg", bonemassKgUpdate);

            if (bonemassPoundUpdate > 0.0)
                values.put("BoneMassPound", bonemassPoundUpdate);

            values.put("BMI", scaleBMI);
            values.put("BMRKCal", bmrkCal);

            // Unlike insertRecord, AMRKCal is only written when it is above 0.
            if (amrkCal > 0)
                values.put("AMRKCal", amrkCal);

            values.put("ActivityGrade", activityUpdate);
            values.put("Comment", etComment.getText().toString());
            values.put("IncludeInGraph", true);
            values.put("IsUpdatedManually", true);
            values.put("UpdatedSource", updatedSource);
            values.put("Impedance", 0);

            updatedRecord = gewichtDataHelper.updateScaleMeasurementRecord(values, scaleMeasurementId);

            // History is recorded only when a row was actually updated.
            if (updatedRecord > 0) {

                gewichtDataHelper.manageHistory(scaleMeasurementId);
            }
        }

        // Runs even when the record was not found; an unparseable date text throws ParseException
        // to the task here.
        String date = etMeasurementDate.getText().toString();

        dateFormat = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault());
        Date measurementDate1 = dateFormat.parse(date);

        dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        date = dateFormat.format(measurementDate1);

        gewichtDataHelper.reCalculateAverages(Constants.USER_ID, measurementDate, date);

        return updatedRecord;
    }

    /**
     * Estimates basal kcal from the form weight, the global birth date, height and gender code;
     * ',' in the weight is read as '.', and pounds are turned into kilograms first. Gender codes
     * other than 1 and 2 give 0. Metric, code 1, 80 kg, 180 cm, age 40: 1100.08 + 66.473 + 900.594
     * − 270.2 = 1796.947, truncated to 1796.
     */
    private int getBMRKCal() throws ParseException {

        String weight = etWeight.getText().toString();

        if (weight.contains(",")) {

            weight = etWeight.getText().toString().replace(",", ".");
        }

        double calories = 0;

        double wKgs;

        if (Constants.METRIC_FORMAT.equals(Constants.METRIC)) {

            wKgs = Double.parseDouble(weight);
        } else {

            double wLabs = Double.parseDouble(weight);
            wKgs = wLabs / 2.2046;
        }

        DateTime dateTime = new DateTime(Constants.DOB);

        // Age in whole completed years between the birth date at midnight and now.
        int age = Years.yearsBetween(dateTime.toDateMidnight(), new DateTime()).getYears();

        // The branch follows the display unit only; the weight has already been converted to
        // kilograms in both cases.
        if (Constants.METRIC_FORMAT.equals(Constants.METRIC)) {

            if (Constants.Gender == 1) {

                calories = (wKgs * 13.751 + 66.473) + (Constants.HeightCM * 5.0033) - (age * 6.755);
            } else if (Constants.Gender == 2) {

                calories = (wKgs * 9.463 + 655.0955) + (Constants.HeightCM * 1.8496) - (age * 4.6756);
            }

        } else {

            // Turns kilograms back into pounds with 2.205 and centimetres into inches, then
            // applies its own coefficients; the same person with code 1 gives 1098.972 + 66.473 +
            // 900.0 − 270.2 ≈ 1795, close to the metric result.
            if (Constants.Gender == 1) {

                calories = (wKgs * 2.205 * 6.23 + 66.473) + ((Constants.HeightCM / 2.54) * 12.7) - (age * 6.755);
            } else if (Constants.Gender == 2) {

                calories = (wKgs * 2.205 * 4.35 + 655.0955) + ((Constants.HeightCM / 2.54) * 4.7) - (age * 4.6756);
            }
        }

        return (int) calories;
    }

    /**
     * Multiplies the BMR by a factor picked by the current user's activity level 1–5 and the
     * gender code; any other level gives 0. Callers check that the current user exists before
     * calling. BMR 1796 at level 2 with code 1 gives 1796 × 1.4f ≈ 2514.39, which callers truncate
     * to 2514.
     */
    private double getAMRCal(int bmrKcal) {

        double calories = 0d;

        if (Constants.Gender == 1) {

            int activit_level = Constants.currentBF800User.getActivityLevel();

            if (activit_level == 1) {

                calories = (bmrKcal * 1.15f);
            } else if (activit_level == 2) {

                calories = (bmrKcal * 1.4f);
            } else if (activit_level == 3) {

                calories = (bmrKcal * 1.5f);
            } else if (activit_level == 4) {

                calories = (bmrKcal * 1.85f);
            } else if (activit_level == 5) {

                calories = (bmrKcal * 2.1f);
            }
        } else {

            int activit_level = Constants.currentBF800User.getActivityLevel();

            if (activit_level == 1) {

                calories = (bmrKcal * 1.15f);
            } else if (activit_level == 2) {

                calories = (bmrKcal * 1.35f);
            } else if (activit_level == 3) {

                calories = (bmrKcal * 1.45f);
            } else if (activit_level == 4) {

                calories = (bmrKcal * 1.7f);
            } else if (activit_level == 5) {

                calories = (bmrKcal * 2.0f);
            }
        }

        return (calories);
    }

    /**
     * Builds and inserts one hand-entered measurement row from the form and returns its id. Any
     * exception in the main block is logged and leaves the id at 0. The date conversion and
     * average recalculation after that block run in either case and can throw ParseException to
     * the caller.
     */
    private int insertRecord() throws ParseException {

        int mInserID = 0;

        try {

            ContentValues values = new ContentValues();
            ContentValues newValues = new ContentValues();

            String strseconds;
            SimpleDateFormat parserSDF = new SimpleDateFormat("ss", Locale.getDefault());
            strseconds = parserSDF.format(new Date());

            String time, strHour = "", strMinuts = "", strMeridian = "";

            if (Constants.TIME_FORMAT.equals("24-hours")) {

                parserSDF = new SimpleDateFormat("HH:mm", Locale.getDefault());
                Date date2 = parserSDF.parse(etMeasurementTime.getText().toString());

                parserSDF = new SimpleDateFormat("HH", Locale.getDefault());
                strHour = parserSDF.format(date2);

                parserSDF = new SimpleDateFormat("mm", Locale.getDefault());
                strMinuts = parserSDF.format(date2);
            } else {

                parserSDF = new SimpleDateFormat("hh:mm a", Locale.getDefault());
                DateFormatSymbols symbols = new DateFormatSymbols(Locale.getDefault());
                symbols.setAmPmStrings(meridianFormat);

                parserSDF.setDateFormatSymbols(symbols);

                Date date3 = parserSDF.parse(etMeasurementTime.getText().toString());

                parserSDF = new SimpleDateFormat("hh", Locale.getDefault());
                strHour = parserSDF.format(date3);

                parserSDF = new SimpleDateFormat("mm", Locale.getDefault());
                strMinuts = parserSDF.format(date3);

                parserSDF = new SimpleDateFormat("a", Locale.getDefault());
                strMeridian = parserSDF.format(date3);
            }

            time = etMeasurementDate.getText().toString() + " " + strHour + ":" + strMinuts + ":" + strseconds + " " + strMeridian;

            if (Constants.TIME_FORMAT.equals("24-hours")) {

                dateFormat = new SimpleDateFormat(Constants.DATE_FORMAT + " HH:mm:ss", Locale.getDefault());
            } else {

                dateFormat = new SimpleDateFormat(Constants.DATE_FORMAT + " hh:mm:ss a", Locale.getDefault());
            }

            Date d1 = dateFormat.parse(time);

            dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            String mDate = dateFormat.format(d1);

            String water = etWater.getText().toString();
            String muscle = etMuscle.getText().toString();

            int activityGrade;

            if (Constants.currentBF800User != null && Constants.currentBF800User.getUuid() > 0) {

                activityGrade = Constants.currentBF800User.getActivityLevel();
            } else {

                activityGrade = 1;
            }

            String bonemass = etBonemass.getText().toString();
            String weightKg = etWeight.getText().toString();
            String bodyfat = etBodyfat.getText().toString();

            dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.getDefault());
            // CreatedDate is local time and GlobalTime the same moment in UTC, both with
            // milliseconds.
            String mLocalTime = dateFormat.format(new Date());

            SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.getDefault());
            sdf1.setTimeZone(TimeZone.getTimeZone("UTC"));

            /*
             * Decimal separator
             * ',' Komma
             * '.'  Punkt
             */

            DecimalFormatSymbols otherSymbols = new DecimalFormatSymbols(Locale.getDefault());
            otherSymbols.setDecimalSeparator(separator.charAt(0));
            decimalFormat = new DecimalFormat("0.0", otherSymbols);
            decimalFormat.setGroupingSize(0);

            Double weightKgUpdate = 0.0d, weightLbUpdate = 0.0d, bonemassKgUpdate = 0.0d, bonemassPoundUpdate = 0.0d;
            Double waterUpdate, muscleUpdate, bodyFactUpdate;

            String deviceSource = "SCM";
            // Source combines app type and version, device id, the "SCM" marker and a record
            // number derived from the helper's current maximum; updateRecord later cuts sources at
            // "SCM".
            int count = gewichtDataHelper.getScaleMeasurementMaxValue();

            String recordNumber = com.obbetia.connect.healthmanager.core.util.Utilities.getRecordNumber(count);

            String source = Constants.APP_TYPE_AND_VERSION + Constants.APP_DEVICE_ID + deviceSource + recordNumber;

            // New records always compute the second unit at 2.2046, because there is no stored
            // value to keep.
            if (Constants.METRIC_FORMAT.equals(Constants.METRIC)) {

                weightKgUpdate = decimalFormat.parse(weightKg).doubleValue();
                weightLbUpdate = weightKgUpdate * 2.2046;

                if (bonemass.length() != 0) {

                    bonemassKgUpdate = decimalFormat.parse(bonemass).doubleValue();
                    bonemassPoundUpdate = bonemassKgUpdate * 2.2046;
                }
            } else {

                decimalFormat.setMaximumFractionDigits(1);

                weightLbUpdate = decimalFormat.parse(weightKg).doubleValue();
                weightKgUpdate = weightLbUpdate / 2.2046;

                if (bonemass.length() != 0) {

                    bonemassPoundUpdate = decimalFormat.parse(bonemass).doubleValue();
                    bonemassKgUpdate = bonemassPoundUpdate / 2.2046;
                }
            }

            if (water.length() == 0) {

                waterUpdate = 0.0;
            } else {

                waterUpdate = decimalFormat.parse(water).doubleValue();
            }

            if (muscle.length() == 0) {

                muscleUpdate = 0.0;
            } else {

                muscleUpdate = decimalFormat.parse(muscle).doubleValue();
            }

            if (bodyfat.length() == 0) {

                bodyFactUpdate = 0.0;
            } else {

                bodyFactUpdate = decimalFormat.parse(bodyfat).doubleValue();
            }

            scaleBMI = getBMI();
            int bmrkCal = getBMRKCal();

            int amrkCal = 0;

            if (Constants.currentBF800User != null && Constants.currentBF800User.getUuid() > 0) {

                amrkCal = (int) getAMRCal(bmrkCal);
            }

            dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            mDate = dateFormat.format(d1);

            values.put("MeasurementDate", mDate);

            dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            mDate = dateFormat.format(d1);

            String globalTime = sdf1.format(new Date());

            values.put("UserId", Constants.USER_ID);
            values.put("MeasurementTime", mDate);
            values.put("WeightKg", weightKgUpdate);
            values.put("WeightPound", weightLbUpdate);

            if (bodyFactUpdate > 0.0)
                values.put("BodyFatPct", bodyFactUpdate);

            if (waterUpdate > 0.0)
                values.put("WaterPct", waterUpdate);

            if (muscleUpdate > 0.0)
                values.put("MusclePct", muscleUpdate);

            if (bonemassKgUpdate > 0.0)
                values.put("BoneMassKg", bonemassKgUpdate);

            if (bonemassPoundUpdate > 0.0)
                values.put("BoneMassPound", bonemassPoundUpdate);

            values.put("BMI", scaleBMI);
            values.put("BMRKCal", bmrkCal);
            // AMRKCal is written even when 0, unlike in updateRecord.
            values.put("AMRKCal", amrkCal);
            values.put("ActivityGrade", activityGrade);
            // Marking the row as added by hand is what keeps its measured fields editable when
            // getData loads it later.
            values.put("IsAddedManually", true);
            values.put("IsUpdatedManually", false);
            values.put("DeviceId", 0);
            values.put("CreatedDate", mLocalTime);
            values.put("GlobalTime", globalTime);
            values.put("IsDeleted", false);
            values.put("IsNewRecord", true);
            values.put("Comment", etComment.getText().toString());
            values.put("IncludeInGraph", true);
            values.put("Source", source);
            values.put("Impedance", 0);

            mInserID = gewichtDataHelper.insertScaleMeasurementRecord(values);
            // Stored in a field for the "insertId" extra of the result intent.
            insertedId = mInserID;

            if (mInserID > 0) {

                gewichtDataHelper.manageHistory(mInserID);
            }

        } catch (Exception e) {

            Log.e(TAG, "insertRecords()", e);
            log.error("insertRecords() - ", e);
        }

        // Runs even after a failed insert; an unparseable date text throws ParseException here.
        String date = etMeasurementDate.getText().toString();

        dateFormat = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault());
        Date measurementDate = dateFormat.parse(date);

        dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        date = dateFormat.format(measurementDate);

        gewichtDataHelper.reCalculateAverages(Constants.USER_ID, date, date);

        return mInserID;
    }

    /**
     * Metric: kilograms over height in metres squared, so 80 / 1.8² ≈ 24.69. Imperial: pounds ×
     * 703 over height in inches squared, with inches from HeightFeet × 12 + HeightInch; 176.4 lb
     * at 5 ft 11 in gives 124009.2 / 5041 ≈ 24.60. An imperial height of 0 returns 0.
     */
    private double getBMI() {

        double bmi = 0;
        double heightM = 0.0;

        String weight = etWeight.getText().toString();

        if (weight.contains(",")) {

            weight = etWeight.getText().toString().replace(",", ".");
        }

        if (Constants.METRIC_FORMAT.equals(Constants.METRIC)) {

            heightM = Constants.HeightCM / 100.0;
            heightM = heightM * heightM;
            double WEIGHT = Double.parseDouble(weight);
            bmi = WEIGHT / heightM;
        } else {

            double mFeet = Constants.HeightFeet * 12;
            heightM = mFeet + Constants.HeightInch;
            if (heightM > 0) {

                double WEIGHT = Double.parseDouble(weight);
                bmi = WEIGHT * 703 / (heightM * heightM);
            }
        }

        return bmi;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        System.gc();
    }

    /**
     * Fills the form for a new record: the current date and time in the configured formats, the
     * helper's user weight or, when that is 0 or less, 50.0 kg or 110.23 lb (50 kg at 2.2046 lb
     * per kg), and the BMR for that weight.
     */
    private void setDefaultData() throws ParseException {

        SimpleDateFormat dateFormat = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault());
        Date measurementDate = new Date(System.currentTimeMillis());
        String date = dateFormat.format(measurementDate);
        etMeasurementDate.setText(date);

        if (Constants.TIME_FORMAT.equals("24-hours")) {

            dateFormat = new SimpleDateFormat("HH:mm ", Locale.getDefault());
        } else {

            dateFormat = new SimpleDateFormat("hh:mm a", Locale.getDefault());
        }

        DateFormatSymbols symbols = new DateFormatSymbols(Locale.getDefault());

        meridianFormat = getResources().getStringArray(R.array.time_ampm);

        symbols.setAmPmStrings(meridianFormat);
        dateFormat.setDateFormatSymbols(symbols);

        String time = dateFormat.format(measurementDate);
        etMeasurementTime.setText(time);

        // The helper is queried a second time in the else branch rather than reusing this result.
        if (gewichtDataHelper.getUserWeight() <= 0.0) {

            if (Constants.METRIC_FORMAT.equals(Constants.IMPERIAL)) {

                etWeight.setText(decimalFormat.format(110.23));
            } else {

                etWeight.setText(decimalFormat.format(50.0));
            }

        } else {

            etWeight.setText(decimalFormat.format(gewichtDataHelper.getUserWeight()));
        }

        // getBMRKCal reads the weight just written; a ',' in it is read as '.'.
        int bmr = getBMRKCal();

        etBmr.setText(String.format(Utilities.getLocale(Constants.LANGUAGE),"%,d", bmr));
    }

    /**
     * Reloads the separator and AM/PM strings from resources and recreates the helpers when they
     * are null, so a resumed dialog works with the current resources.
     */
    @Override
    public void onResume() {

        super.onResume();

        separator = getResources().getString(R.string.separator);

        meridianFormat = getResources().getStringArray(R.array.time_ampm);

        if (gewichtDataHelper == null) {

            gewichtDataHelper = new GewichtDataHelper(getActivity());
        }

        if (commonDataHelper == null) {

            commonDataHelper = new CommonDataHelper(getActivity());
        }
    }

    /**
     * Inserts one link row per entry in medicationData and records history for each returned id.
     * Record numbers continue from the helper's maximum: with a maximum of 10 and three
     * medications, the sources end with the numbers made from 10, 11 and 12.
     */
    private void insertMedicationRef() {

        int maxMMRCount = gewichtDataHelper.getMedicationRefMaxValue();

        Date date = new Date();

        dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.getDefault());
        String mLocalTime = dateFormat.format(date);

        SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.getDefault());
        sdf1.setTimeZone(TimeZone.getTimeZone("UTC"));
        String globalTime = sdf1.format(date);

        for (int medCount = 0; medCount < medicationData.size(); medCount++) {

            Medication medication = medicationData.get(medCount);

            ContentValues values = new ContentValues();
            values.put("MedicationId", Integer.valueOf(medication.getMedicationId()));

            // Edit mode links to the existing record; a new record links to the id insertRecord
            // just returned, so this has to run after the insert.
            if (isUpdateRecord) {

                values.put("ScaleMeasurementID", scaleMeasurementId);
            } else {

                values.put("ScaleMeasurementID", mInsertUpdateCounter);
            }

            String deviceSource = "MMR";

            int totalRecords = maxMMRCount + medCount;
            String recordNumber = com.obbetia.connect.healthmanager.core.util.Utilities.getRecordNumber(totalRecords);
            String source = Constants.APP_TYPE_AND_VERSION + Constants.APP_DEVICE_ID + deviceSource + recordNumber;

            values.put("UserId", Constants.USER_ID);
            values.put("Dose", Double.valueOf(medication.getDoseValue()));
            values.put("DoseUnit", medication.getDoseUnit());
            values.put("HowOftenTaken", medication.getHowOftenTaken());
            values.put("CreatedDate", mLocalTime);
            values.put("GlobalTime", globalTime);
            values.put("Revision", 0);
            values.put("Source", source);

            int insertedId = gewichtDataHelper.insertMedicationRefRecord(values);
            gewichtDataHelper.manageMedicationRefHistory(insertedId);
        }
    }

    /**
     * Request 1009 only replaces the medication list and its text. Request 1010 also deletes the
     * measurement's existing links and inserts the new list right away; with an empty list the
     * text is cleared, the old links are still deleted and none are inserted.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == 1009 && resultCode == Activity.RESULT_OK) {

            // The serializable extra is cast without a check and its size read at once, so the
            // result has to carry "MEDICATION_DATA".
            medicationData = (ArrayList<Medication>) data.getExtras().getSerializable("MEDICATION_DATA");

            if (medicationData.size() > 0) {

                medicationData = gewichtDataHelper.setMedicationData(medicationData);

                String strMedication = "";

                for (Medication medication : medicationData) {

                    String medicationName = medication.getMedicationName();
                    strMedication += medicationName + ";";
                }

                if (!strMedication.equals("")) {

                    strMedication = strMedication.substring(0, strMedication.length() - 1);
                }

                etMedicationName.setText(strMedication);
            } else {

                etMedicationName.setText("");
            }
        } else if (requestCode == 1010 && resultCode == Activity.RESULT_OK) {

            // Same list handling as for request 1009 before the links are rewritten.
            medicationData = (ArrayList<Medication>) data.getExtras().getSerializable("MEDICATION_DATA");

            if (medicationData.size() > 0) {

                medicationData = gewichtDataHelper.setMedicationData(medicationData);

                String strMedication = "";

                for (Medication medication : medicationData) {

                    String medicationName = medication.getMedicationName();
                    strMedication += medicationName + ";";
                }

                if (!strMedication.equals("")) {

                    strMedication = strMedication.substring(0, strMedication.length() - 1);
                }

                etMedicationName.setText(strMedication);
            } else {

                etMedicationName.setText("");
            }

            // Deletes by scaleMeasurementId, which is the edited record's id and 0 for a new one.
            gewichtDataHelper.deleteMedicationRef(scaleMeasurementId);

            insertMedicationRef();
        }
    }

    /**
     * Writes the picked hour and minute back in the configured time format.
     */
    @Override
    public void onTimeSet(int hourOfDay, int minute) {

        setCurrentTime(hourOfDay, minute);
    }

    /**
     * Relies on dateTimeCalendar from showDatePicker; month is the zero-based Calendar value.
     * After writing the date it restores the locale, then checkCurrentDate checks the combined
     * date and time against now.
     */
    @Override
    public void onDateSet(int year, int month, int dayOfMonth) {

        dateTimeCalendar.set(Calendar.YEAR, year);
        dateTimeCalendar.set(Calendar.MONTH, month);
        dateTimeCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

        SimpleDateFormat dateFormat = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault());

        etMeasurementDate.setText(dateFormat.format(dateTimeCalendar.getTime()));

        commonDataHelper.changeLocale(false);

        checkCurrentDate();

        etMeasurementTime.requestFocus();
    }

    @Override
    public void onDateCancel() {

        commonDataHelper.changeLocale(false);
    }

    /**
     * Rebuilds a full date-time from the date text and the time text and passes it to compareTime.
     * In 12-hour mode the hour is shifted by mHourDifference, so 08:30 with meridianFormat[1]
     * becomes 20:30; in 24-hour mode the hour is taken as is.
     */
    private void checkCurrentDate() {

        SimpleDateFormat sdf = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault());

        String time = etMeasurementTime.getText().toString();
        int index = time.indexOf(":");
        int space = time.indexOf(" ");

        mHr = time.substring(0, index);
        mMin = time.substring(index + 1, space);
        mMeridian = time.substring(space + 1);

        if (mMeridian.equals(meridianFormat[1]) && !mHr.equals("12")) {

            mHourDifference = 12;
        } else if (mHr.equals("12") && mMeridian.equals(meridianFormat[1])) {

            mHourDifference = 0;
        } else if (mHr.equals("12") && mMeridian.equals(meridianFormat[0])) {

            mHourDifference = 0;

            int hour = Integer.parseInt(mHr) - 12;
            mHr = hour + "";
        } else {

            mHourDifference = 0;
        }

        Calendar calendar = Calendar.getInstance();

        try {

            // A parse failure is only printed, leaving today's date in the calendar.
            calendar.setTime(sdf.parse(etMeasurementDate.getText().toString()));
        } catch (ParseException e) {

            e.printStackTrace();
        }

        // Seconds and milliseconds are zeroed below so only date, hour and minute take part in the
        // comparison.
        if (Constants.TIME_FORMAT.equals("24-hours")) {

            calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(mHr));
        } else {

            calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(mHr) + mHourDifference);
        }

        calendar.set(Calendar.MINUTE, Integer.parseInt(mMin));
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        Date selectedDate = calendar.getTime();

        // Only a positive result triggers the reset; 0 and negative results keep the entered time.
        int compareTime = com.obbetia.connect.healthmanager.core.util.Utilities.compareTime(selectedDate);

        // A time in the future is replaced by the current time
        if (compareTime > 0) {

            Calendar now = Calendar.getInstance();

            setCurrentTime(now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE));
        }
    }

    /**
     * Formats a 24-hour clock hour and minute into the time field. 24-hour mode pads both to two
     * digits and keeps a trailing space, so 9 and 5 give "09:05 ". 12-hour mode maps 0 to 12 with
     * meridianFormat[0], keeps 12 with meridianFormat[1] and subtracts 12 from 13–23 with
     * meridianFormat[1], so 21:07 gives "09:07" plus meridianFormat[1].
     */
    private void setCurrentTime(int hour, int min) {

        mHr = hour + "";
        mMin = min + "";

        if (mHr.length() != 2) {

            mHr = 0 + mHr;
        }
        if (mMin.length() != 2) {

            mMin = 0 + mMin;
        }

        if (Constants.TIME_FORMAT.equals("24-hours")) {

            etMeasurementTime.setText(mHr + ":" + mMin + " ");
        } else {

            mMeridian = "";
            // The hour is converted before padding, so padding runs again below on the 12-hour
            // value.
            if (hour > 12) {

                hour = hour - 12;
                mMeridian = meridianFormat[1];
            } else if (hour == 0) {

                hour = hour + 12;
                mMeridian = meridianFormat[0];

            } else if (hour == 12) {

                mMeridian = meridianFormat[1];
            } else {

                mMeridian = meridianFormat[0];
            }

            mHr = hour + "";
            mMin = min + "";

            if (mHr.length() != 2) {

                mHr = 0 + mHr;
            }
            if (mMin.length() != 2) {

                mMin = 0 + mMin;
            }

            etMeasurementTime.setText(mHr + ":" + mMin + " " + mMeridian);
        }
    }

    /**
     * True only when the date text parses and compareDate returns 0 for it; a parse failure prints
     * a trace and gives false.
     */
    private boolean isMaxTimeLimitSet() {

        SimpleDateFormat sdf = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault());

        try {

            Date selectedDate = sdf.parse(etMeasurementDate.getText().toString());

            int compareDate = com.obbetia.connect.healthmanager.core.util.Utilities.compareDate(selectedDate);

            if (compareDate == 0) {

                return true;
            }
        } catch (ParseException e) {

            e.printStackTrace();
        }

        return false;
    }

    /**
     * Resizes the outer dialog to wrap its content each time it starts; the picker dialogs set
     * their own full-width layout.
     */
    @Override
    public void onStart() {

        super.onStart();

        // set the layout size
        Dialog dialog = getDialog();
        if (dialog != null) {
            dialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        }
    }
}
