/*
 * Runs a dialog that adds, edits or deletes one blood pressure reading. onViewCreated reads the
 * fragment arguments and picks a mode: getData loads a stored row into the form for editing, and
 * setDefaultData fills in the current date and time with 120/80/70 for a new reading. Users change
 * fields through a date picker, a time picker and number pickers, not by typing. The time-text
 * parsing shares meridianFormat and the hour, min and meridian fields. Saving or deleting runs
 * UserOperationTask on a pool thread; it calls insertRecords, updateRecords or the delete path,
 * sets Constants refresh flags, and then onPostExecute sends result code 1004 to the target
 * fragment and closes the dialog.
 */
package com.cydezo.healthcoach.overview;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.obbetia.connect.healthmanager.core.controls.DatePickerFragment;
import com.obbetia.connect.healthmanager.core.controls.OnDateCancelListener;
import com.obbetia.connect.healthmanager.core.controls.OnDateSetListener;
import com.obbetia.connect.healthmanager.core.controls.TimePickerFragment;
import com.obbetia.connect.healthmanager.core.json.BPMeasurements;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.core.util.Utilities;
import com.obbetia.connect.healthmanager.data.datahelper.BlutDruckDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.CommonDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.Medication;
import com.gardedex.connect.HealthForYou.R;
import com.gardedex.connect.HealthForYou.logger.Logger;
import com.gardedex.connect.HealthForYou.logger.LoggerFactory;
import com.cydezo.healthcoach.application.ApplicationMgmt;
import com.cydezo.util.GIFHorizontalProgressDialog;

import java.text.DateFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Acts as the click listener for every form field and button, so onClick dispatches by view id. It
 * is also the date picker's listener: onDateSet or onDateCancel finishes a date pick that the date
 * branch of onClick started.
 */
public class BloodPressureUpdateData extends DialogFragment implements View.OnClickListener, OnDateCancelListener, OnDateSetListener
{
    private final Logger log = LoggerFactory.getLogger(BloodPressureUpdateData.class);
    /**
     * The CLASS TAG.
     */
    private static final String TAG = "BloodPressureUpdateData";

    Context context;
    /**
     * Scratch formatter that getData, insertRecords and updateRecords reassign right before each
     * use; no step reads a pattern left behind by another method.
     */
    private SimpleDateFormat dateFormat;
    private View tvCancel;
    private EditText txtDate, txtTime, txtSystolic, txtDiastolic, txtPulse;
    private EditText txtMedications, txtComment;
    private TextView tvManualMeasurement, tvMedicationLink;
    private Switch swtHeartRythmDisorder;
    private RadioGroup radioGroup;
    private RadioButton restingIndicatorDetected;

    private RadioButton restingIndicatorNotDetected;

    private ScrollView scrollView;

    private View tvUpdate;

    /**
     * Display-formatted date built by getData from the stored yyyy-MM-dd value and then written
     * into txtDate.
     */
    private String bloodPressureDate;

    /**
     * getData first holds the stored timestamp here, then replaces it with the display time text
     * it puts into txtTime.
     */
    private String bloodPressureTime;
    /**
     * Id of the row being edited or deleted, read from the "id" argument; it is 0 when that key is
     * absent.
     */
    private int bloodPressureMeasurementId;

    private Button btnDelete;
    /**
     * hour, min and meridian are shared scratch text. The time branch of onClick, checkCurrentDate
     * and setCurrentTime each overwrite them with the parts of the last time they parsed or built.
     */
    private String min;
    private String hour;
    /**
     * Set by the date branch of onClick and read by onDateSet, so onDateSet relies on that click
     * having run first.
     */
    private Calendar dateAndTime;
    private Calendar dateTimeCalendar;

    private String meridian;

    /**
     * Fetched lazily from GIFHorizontalProgressDialog.getInstance in onPreExecute and dismissed in
     * onPostExecute.
     */
    private GIFHorizontalProgressDialog progressDialog = null;

    // identifier for the fragment
    public static final int TAG_ID = BloodPressureFragmentNew.TAG_ID + 1;
    /**
     * Holds the new row id returned by insertRecords or the row count returned by updateRecords. A
     * value above 0 is what onPostExecute treats as a successful save, and insertMedicationRef
     * uses it as MeasurementID in add mode.
     */
    private int insertOrUpdateDataCount;
    /**
     * Changed only by the radio group listener: true when button_false is checked, false when
     * button_true is.
     */
    private boolean restingIndicator = false;
    private boolean isUpdateRecord = false;
    /**
     * Never reassigned in this class, so every row written by insertRecords stores IsAddedManually
     * as true.
     */
    private boolean isAddedManually = true;
    private TextView tvTime, tvDate, tvSystolic, tvDiastolic, tvPulseMin;

    /**
     * List position from the "dataListPositionBP" argument, passed back unchanged in the result
     * intent.
     */
    private int itemPosition;
    /**
     * Two display strings used as the am/pm symbols when formatting and parsing times. Index 0 is
     * the morning marker and index 1 the afternoon marker, as setCurrentTime assigns them.
     */
    private String[] meridianFormat = null;
    /**
     * Medication list returned by the medication screen through onActivityResult, after
     * blutDruckDataHelper.setMedicationData has processed it.
     */
    private ArrayList<Medication> medicationData = null;

    private BlutDruckDataHelper blutDruckDataHelper = null;

    private CommonDataHelper commonDataHelper = null;
    /**
     * Id returned by the last insert, or 0 when the insert failed. It is sent back as
     * "insertedRecordId".
     */
    private int insertedRecordId;
    /**
     * Row reloaded from the database after a successful save and returned as
     * "CurrentMeasurementBP"; it stays null if no save has succeeded.
     */
    private BPMeasurements bpMeasurements = null;

    /**
     * The bundle built here holds only "title". The keys onViewCreated reads (orientation,
     * isUpdatedRecord, id, dataListPositionBP) fall back to 0 or false unless they are also
     * present in the arguments.
     */
    static BloodPressureUpdateData newInstance(final String title)
    {
        final BloodPressureUpdateData f = new BloodPressureUpdateData();
        final Bundle args = new Bundle();
        args.putString("title", title);
        f.setArguments(args);
        return f;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.fragment_dailog_bloodpressuredata, container);
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        ApplicationMgmt.setTrackerScreenName(TAG_ID);
        // Both helpers are created here and re-created in onResume if null, because every data
        // path below goes through them.
        blutDruckDataHelper = new BlutDruckDataHelper(getActivity());
        commonDataHelper = new CommonDataHelper(getActivity());
        meridianFormat = getResources().getStringArray(R.array.time_ampm);
        btnDelete = (Button) view.findViewById(R.id.btnDelete);
        btnDelete.setOnClickListener(this);
        tvMedicationLink = (TextView) view.findViewById(R.id.textview_blutdruck_medicationlink);
        tvDate = (TextView) view.findViewById(R.id.txtNewsLetters);
        tvTime = (TextView) view.findViewById(R.id.textView3);
        tvSystolic = (TextView) view.findViewById(R.id.textView5);
        tvDiastolic = (TextView) view.findViewById(R.id.textView7);
        tvPulseMin = (TextView) view.findViewById(R.id.textViewPulse);
        scrollView = (ScrollView) view.findViewById(R.id.scrollView1);
        // Appends a superscript asterisk to the five labels whose fields validation() requires, so
        // the marked fields match the checked ones.
        tvDate.setText(Html.fromHtml(tvDate.getText().toString() + "<sup>&nbsp;*</sup>"));
        tvTime.setText(Html.fromHtml(tvTime.getText().toString() + "<sup>&nbsp;*</sup>"));
        tvSystolic.setText(Html.fromHtml(tvSystolic.getText().toString() + "<sup>&nbsp;*</sup>"));
        tvDiastolic.setText(Html.fromHtml(tvDiastolic.getText().toString() + "<sup>&nbsp;*</sup>"));
        tvPulseMin.setText(Html.fromHtml(tvPulseMin.getText().toString() + "<sup>&nbsp;*</sup>"));
        scrollView.smoothScrollTo(0, 0);
        // Builds the medication link as underlined bold HTML text. Its click reaches onClick,
        // whose medication branch does nothing.
        final String urlString = "<u><b>" + getResources().getString(com.obbetia.connect.healthmanager.core.R.string.Glucose_DataEdit_AddMedications) + "</b></u>";
        tvMedicationLink.setText(Html.fromHtml(urlString));
        txtMedications = (EditText) view.findViewById(R.id.edupdate_blutdruck_medication);
        // Disabled so the field can't be typed into; onActivityResult fills it with the chosen
        // medication names.
        txtMedications.setEnabled(false);
        txtDate = (EditText) view.findViewById(R.id.edupdate_blutdruck_date);
        txtTime = (EditText) view.findViewById(R.id.edupdate_blutdruck_time);
        txtSystolic = (EditText) view.findViewById(R.id.edupdate_blutdruck_sys);
        txtDiastolic = (EditText) view.findViewById(R.id.edupdate_blutdruck_dia);
        txtPulse = (EditText) view.findViewById(R.id.edupdate_blutdruck_pulse);
        txtComment = (EditText) view.findViewById(R.id.edupdate_blutdruck_comment);
        tvManualMeasurement = (TextView) view.findViewById(R.id.tv_manual_measurement);
        swtHeartRythmDisorder = (Switch) view.findViewById(R.id.toggleButtonHeartRythm);
        tvUpdate = (TextView) view.findViewById(R.id.blutdruck_update);
        tvCancel = (TextView) view.findViewById(R.id.tvCancel);
        radioGroup = (RadioGroup) view.findViewById(R.id.segment_img);
        restingIndicatorDetected = (RadioButton) view.findViewById(R.id.button_true);
        restingIndicatorNotDetected = (RadioButton) view.findViewById(R.id.button_false);
        // Hidden by default and made visible only in edit mode below, so a new unsaved reading has
        // no delete button.
        btnDelete.setVisibility(View.GONE);
        // The mapping is inverted on purpose relative to the ids: checking button_true stores
        // restingIndicator false, and button_false stores true. getData relies on this, checking
        // button_false for a stored "1". RadioGroup calls this listener for programmatic
        // setChecked calls too, so the field follows getData.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
        {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId)
            {
                if (group == radioGroup)
                {
                    if (checkedId == R.id.button_true)
                    {
                        restingIndicator = false;
                    }
                    else
                    {
                        restingIndicator = true;
                    }
                }
            }

        });

        // Getting the passed bundle
        final Bundle bundle = getArguments();
        if (bundle != null)
        {
            // getInt returns 0 when the key is missing, so an absent orientation locks the screen
            // to portrait. The value 1 selects sensor landscape, and any other value leaves the
            // orientation as it is.
            final int orientation = bundle.getInt("orientation");
            isUpdateRecord = bundle.getBoolean("isUpdatedRecord", false);
            bloodPressureMeasurementId = bundle.getInt("id");
            itemPosition = bundle.getInt("dataListPositionBP", 0);

            if (orientation == 0)
            {
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
            else if (orientation == 1)
            {
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            }

            // Both modes set the same title. Only edit mode shows the delete button and loads the
            // stored row; add mode fills in defaults. With no arguments at all, neither runs and
            // the fields keep their inflated contents.
            if (isUpdateRecord)
            {
                btnDelete.setVisibility(View.VISIBLE);
                tvManualMeasurement.setText(getResources().getString(R.string.dialog_bloodpressure_title));
                getData();
            }
            else
            {
                tvManualMeasurement.setText(getResources().getString(R.string.dialog_bloodpressure_title));
                setDefaultData();
            }
        }


        // Listeners are attached after the data loads. Fields that getData disabled for device
        // readings then get no clicks, so their number pickers never open.
        tvUpdate.setOnClickListener(this);
        txtDate.setOnClickListener(this);
        txtTime.setOnClickListener(this);
        txtSystolic.setOnClickListener(this);
        txtDiastolic.setOnClickListener(this);
        txtPulse.setOnClickListener(this);
        tvCancel.setOnClickListener(this);
        tvMedicationLink.setOnClickListener(this);
    }

    /**
     * Mirrors the delete button. The Constants flags are set as soon as the confirmation dialog
     * opens, before the user answers it.
     */
    public boolean onOptionsItemSelected(final MenuItem item)
    {
        if (item.getItemId() == R.id.action_delete_record)
        {
            deleteRecord();
            Constants.UPDATE_BLUTDRUCK_GUAGE = true;
            Constants.IS_NEW_TASK = true;
            return true;
        }
        else
        {
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Get the Blood Pressure data based on the Measurement ID and display it in UI
     */
    public void getData()
    {

        final Bundle bundle = getArguments();
        // Reads the same "id" argument that onViewCreated stored in bloodPressureMeasurementId.
        final int bluddruckMeasurementId = bundle.getInt("id");

        ArrayList<BPMeasurements> selectedMeasurementData = blutDruckDataHelper.getSelectedMeasurement(bluddruckMeasurementId);
        // An empty result leaves every form field as it was inflated.
        if (selectedMeasurementData.size() > 0 && selectedMeasurementData != null)
        {
            BPMeasurements bpMeasurements = selectedMeasurementData.get(0);
            try
            {
                // Converts the stored yyyy-MM-dd date into Constants.DATE_FORMAT for display. The
                // time is stored as a full yyyy-MM-dd HH:mm:ss timestamp, and only its hour and
                // minute are shown.
                dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                bloodPressureDate = bpMeasurements.getMeasurementDate();
                Date date = dateFormat.parse(bloodPressureDate);
                dateFormat = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault());
                bloodPressureDate = dateFormat.format(date);
                bloodPressureTime = bpMeasurements.getMeasurementTime();
                dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                Date time = dateFormat.parse(bloodPressureTime);

                // The 24-hour pattern ends in a space on purpose. The time click handler and
                // checkCurrentDate split the text at the first space and throw without one. For
                // example, 14:05:00 shows as "14:05 " or as "02:05" plus the afternoon marker.
                if (Constants.TIME_FORMAT.equals("24-hours"))
                    dateFormat = new SimpleDateFormat("HH:mm ", Locale.getDefault());
                else
                    dateFormat = new SimpleDateFormat("hh:mm a", Locale.getDefault());

                // Swapping meridianFormat in as the am/pm symbols makes the shown marker match the
                // strings that the time handlers compare against meridianFormat.
                DateFormatSymbols dfs = new DateFormatSymbols(Locale.getDefault());
                dfs.setAmPmStrings(meridianFormat);
                dateFormat.setDateFormatSymbols(dfs);
                bloodPressureTime = dateFormat.format(time);
            }
            catch (ParseException parseException)
            {
                // A parse failure is only logged. Conversions after the failing step are skipped,
                // so the date or time field gets whatever text the variable held at that point.
                Log.e(TAG, "getData()", parseException);
                log.error("getData() - ", parseException);
            }

            final int diastolic = bpMeasurements.getDiastolic();
            final int systolic = bpMeasurements.getSystolic();
            final int pulse = bpMeasurements.getPulse();
            // Heart rhythm and rest indicator are stored as text, and only "1" counts as set.
            if (bpMeasurements.getHeartRhythm().equals("1"))
            {
                swtHeartRythmDisorder.setChecked(true);
            }
            else
            {
                swtHeartRythmDisorder.setChecked(false);
            }

            // A stored "1" checks button_false, which the radio listener maps back to
            // restingIndicator true, so saving without touching the buttons keeps the stored
            // value.
            if (bpMeasurements.getRestIndicator().equals("1"))
            {
                restingIndicatorDetected.setChecked(false);
                restingIndicatorNotDetected.setChecked(true);
            }
            else
            {
                restingIndicatorDetected.setChecked(true);
                restingIndicatorNotDetected.setChecked(false);
            }
            String comment = bpMeasurements.getComment();
            txtComment.setText(comment);

            // Date and Time Settings
            txtDate.setText(bloodPressureDate);
            txtTime.setText(bloodPressureTime);
            txtSystolic.setText(systolic + "");
            txtDiastolic.setText(diastolic + "");
            txtPulse.setText(pulse + "");
            // Readings not entered manually have systolic, diastolic and pulse locked. Date, time,
            // comment and the switches stay editable.
            if (!bpMeasurements.isIsAddedManually())
            {

                txtSystolic.setEnabled(false);
                txtDiastolic.setEnabled(false);
                txtPulse.setEnabled(false);
            }
            else
            {

                txtSystolic.setEnabled(true);
                txtDiastolic.setEnabled(true);
                txtPulse.setEnabled(true);
            }
        }
    }

    /**
     * Validating date time sys dia and pulse
     *
     * @return boolean
     */
    public boolean validation()
    {
        // Checks only that the fields are not empty. Value ranges come from the number pickers,
        // since those fields are changed only through showDialog.
        String strDate = txtDate.getText().toString();
        String strTime = txtTime.getText().toString();
        String strDia = txtDiastolic.getText().toString();
        String strSys = txtSystolic.getText().toString();
        String strPulse = txtPulse.getText().toString();

        boolean res = true;
        String strMsg = "";
        if (strDate.length() == 0)
        {
            res = false;
            String label = getString(com.obbetia.connect.healthmanager.core.R.string.Datalist_lblDate);
            strMsg = strMsg + label + "\n";
        }

        if (strTime.length() == 0)
        {
            res = false;
            String label = getString(com.obbetia.connect.healthmanager.core.R.string.Scale_DataEdit_Time);
            strMsg = strMsg + label + "\n";
        }

        if (strSys.length() == 0)
        {
            res = false;
            String label = getString(com.obbetia.connect.healthmanager.core.R.string.BP_DataEdit_Systolic);
            strMsg = strMsg + label + "\n";
        }

        if (strDia.length() == 0)
        {
            res = false;
            String label = getString(com.obbetia.connect.healthmanager.core.R.string.BP_DataEdit_Diastolic);
            strMsg = strMsg + label + "\n";
        }

        if (strPulse.length() == 0)
        {
            res = false;
            String label = getString(com.obbetia.connect.healthmanager.core.R.string.BPDatalist_lblPulse);
            strMsg = strMsg + label;
        }

        // Missing labels are joined one per line, for example the required-field message, then the
        // date label, then the pulse label. The pulse label is listed last with no newline after
        // it.
        if (!res)
        {
            String message = getString(com.obbetia.connect.healthmanager.core.R.string.Validations_RequireFieldMessage);
            message = message + "\n" + strMsg;
            showError(message);
        }

        return res;
    }

    /**
     * Shows a plain alert with a single OK button that just dismisses it; it has no other effect.
     */
    public void showError(final String message)
    {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(com.obbetia.connect.healthmanager.core.R.string.Alert_Header);
        builder.setMessage(message);
        builder.setNeutralButton(com.obbetia.connect.healthmanager.core.R.string.Btn_Ok, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();
            }
        });
        final AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Delete the Blood Pressure record depending on the MeasurementId.
     */
    public void deleteRecord()
    {
        // Not cancelable, so only Yes or No closes it. Yes starts UserOperationTask with false,
        // which selects the delete path, and sets the refresh flags before the deletion finishes.
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(com.obbetia.connect.healthmanager.core.R.string.DeleteMeasurement_btnDeleteMessage);
        builder.setMessage(com.obbetia.connect.healthmanager.core.R.string.DeleteMeasurement_lblConfirmationMessage).setCancelable(false)
                .setPositiveButton(com.obbetia.connect.healthmanager.core.R.string.btn_Yes, new DialogInterface.OnClickListener()
                {
                    public void onClick(final DialogInterface dialog, final int id)
                    {
                        new UserOperationTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, false);
                        Constants.isBlutDruckGraphNeedToUpdate = true;
                        Constants.UPDATE_BLUTDRUCK_GUAGE = true;
                        Constants.isBlutDruckRecordAddedOrUpdated = true;
                    }
                }).setNegativeButton(com.obbetia.connect.healthmanager.core.R.string.btn_No, new DialogInterface.OnClickListener()
        {
            public void onClick(final DialogInterface dialog, final int id)
            {
                dialog.cancel();
            }
        });
        final AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Inserting the blood pressure record into the database table.
     *
     * @return
     * @throws ParseException
     */
    public int insertRecords() throws ParseException
    {
        // The displayed time text is passed as-is to look up the duration setting id stored with
        // the row.
        final String selectedTimeSlot = txtTime.getText().toString();
        final int deviceClassDurationSettingId = blutDruckDataHelper.getDeviceClassDurationId(selectedTimeSlot);
        final boolean heartRythm = swtHeartRythmDisorder.isChecked();
        // The current maximum measurement id feeds the Source string. Source is built with the
        // "MEA" marker that updateRecords later locates.
        int lastInsertedId = blutDruckDataHelper.getBlutDruckMeasurementMaxValue();
        final String source = Constants.APP_TYPE_AND_VERSION + Constants.APP_DEVICE_ID + "MEA" + Utilities.getRecordNumber(lastInsertedId);
        try
        {
            final ContentValues values = new ContentValues();
            final String comment = txtComment.getText().toString();
            final String hour, min;
            String meridian = "";

            // Seconds come from the current clock because the picker sets only hours and minutes.
            // This keeps readings entered for the same minute from sharing an identical timestamp.
            Date date = new Date();
            dateFormat = new SimpleDateFormat("ss", Locale.getDefault());
            String seconds = dateFormat.format(date);

            // In 24-hour mode the trailing space of "HH:mm " is ignored, because
            // SimpleDateFormat.parse stops after the pattern ends. In 12-hour mode the text is
            // parsed with meridianFormat as the am/pm symbols.
            if (Constants.TIME_FORMAT.equals("24-hours"))
            {
                dateFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
                date = dateFormat.parse(txtTime.getText().toString());
                dateFormat = new SimpleDateFormat("HH", Locale.getDefault());
                hour = dateFormat.format(date);
                dateFormat = new SimpleDateFormat("mm", Locale.getDefault());
                min = dateFormat.format(date);
            }
            else
            {
                dateFormat = new SimpleDateFormat("hh:mm a", Locale.getDefault());
                DateFormatSymbols dfs = new DateFormatSymbols(Locale.getDefault());
                dfs.setAmPmStrings(meridianFormat);
                dateFormat.setDateFormatSymbols(dfs);
                date = dateFormat.parse(txtTime.getText().toString());
                dateFormat = new SimpleDateFormat("hh", Locale.getDefault());
                hour = dateFormat.format(date);
                dateFormat = new SimpleDateFormat("mm", Locale.getDefault());
                min = dateFormat.format(date);
                // The marker is reformatted with the locale's default am/pm strings. The combined
                // pattern below parses with those same defaults, so the two agree even when
                // meridianFormat uses other words.
                dateFormat = new SimpleDateFormat("a", Locale.getDefault());
                meridian = dateFormat.format(date);
            }
            // For example, a date D, the picked time "02:05" plus the afternoon marker, and clock
            // seconds 37 give "D 02:05:37 PM". This parses to a MeasurementTime of D at 14:05:37.
            // In 24-hour mode meridian is empty and the trailing space is ignored.
            final String dateTime = txtDate.getText().toString() + " " + hour + ":" + min + ":" + seconds + " " + meridian;
            if (Constants.TIME_FORMAT.equals("24-hours"))
                dateFormat = new SimpleDateFormat(Constants.DATE_FORMAT + " HH:mm:ss", Locale.getDefault());
            else
                dateFormat = new SimpleDateFormat(Constants.DATE_FORMAT + " hh:mm:ss a", Locale.getDefault());

            date = dateFormat.parse(dateTime);
            dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            dateFormat.format(date);
            final Date currentDate = new Date();
            dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            String createdDate = dateFormat.format(currentDate);
            String updatedDate = createdDate;
            String sys = txtSystolic.getText().toString();
            String dia = txtDiastolic.getText().toString();
            String pulse = txtPulse.getText().toString();
            Date globalDate = new Date();
            SimpleDateFormat globalDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.getDefault());
            globalDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            String globalTime = globalDateFormat.format(globalDate);

            // MAD is diastolic plus one third of the pulse pressure, truncated to an int. For
            // example, 120/80 gives 80 + 40 × 0.333… = 93.33, stored as 93.
            final int diaInt = Integer.parseInt(dia);
            final double diaDouble = diaInt;
            int dSys = 0;
            try
            {
                dSys = Integer.parseInt(sys) - diaInt;
            }
            catch (final Exception exception)
            {
                Log.e(TAG, "insertRecords()", exception);
                log.error("insertRecords() - ", exception);
                dSys = (Integer.parseInt(sys) - diaInt) + 1;
            }
            // mean arterial pressure
            final int mad = (int) (diaDouble + (dSys * 0.3333333333333333333333333333333));

            // A new row starts as not deleted, new, shown in the graph, with DeviceId 0 and
            // CreatedDate equal to UpdatedDate in local time. GlobalTime is the same moment in UTC
            // with milliseconds.
            values.put("UserId", Constants.USER_ID);
            values.put("MeasurementDate", new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(date));
            values.put("MeasurementTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(date));
            values.put("Systolic", Integer.parseInt(sys));
            values.put("Diastolic", Integer.parseInt(dia));
            values.put("Pulse", Integer.parseInt(pulse));
            values.put("Comment", comment);
            values.put("IsAddedManually", isAddedManually);
            values.put("IsUpdatedManually", false);
            values.put("DeviceId", 0);
            values.put("CreatedDate", createdDate);
            values.put("UpdatedDate", updatedDate);
            values.put("MAD", mad);
            values.put("GlobalTime", globalTime);
            values.put("IsDeleted", false);
            values.put("IsNewRecord", true);
            values.put("HeartRhythmDisorder", heartRythm);
            values.put("RestingIndicator", restingIndicator);
            values.put("IncludeInGraph", true);
            values.put("DeviceClassDurationSettingId", deviceClassDurationSettingId);
            values.put("Source", source);

            // Insert the values
            lastInsertedId = blutDruckDataHelper.insertBlutDruckMeasurementRecord(values);
            // Saved for the result intent. It becomes 0 when the insert or any step before it
            // fails.
            insertedRecordId = lastInsertedId;
            // History is recorded only for a real row id. A failed insert returns an id of 0 or
            // below, and no history is written for it.
            if (lastInsertedId > 0)
            {
                blutDruckDataHelper.manageHistory(lastInsertedId);
            }
        }
        catch (Exception exception)
        {
            // Any failure in parsing, number conversion or the insert makes the method return 0.
            // onPostExecute then keeps the dialog open and sends no result.
            Log.e(TAG, "insertRecords()", exception);
            log.error("insertRecords() - ", exception);
            lastInsertedId = 0;
        }

        // Runs even after a failed insert and recalculates averages for the one day on the form,
        // with start and end equal. This parse sits outside the try, so a date text that doesn't
        // parse escapes as ParseException to the task.
        String selectedDate = txtDate.getText().toString();
        dateFormat = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault());
        Date date = dateFormat.parse(selectedDate);
        dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        selectedDate = dateFormat.format(date);

        blutDruckDataHelper.reCalculateAverages(Constants.USER_ID, selectedDate, selectedDate);

        return lastInsertedId;
    }

    /**
     * Updating the blood pressure record depending on the MeasurementId.
     *
     * @return
     * @throws ParseException
     */
    public int updateRecords() throws ParseException
    {
        // Only the columns put below change. UserId, CreatedDate, Source and IsAddedManually keep
        // their stored values, and IsUpdatedManually becomes true.
        int rowsUpdated = 0;
        String selectedTimeSlot = "";
        final int deviceClassDurationSettingId;
        String measurementDate = "";
        boolean heartRythm = swtHeartRythmDisorder.isChecked();
        ArrayList<BPMeasurements> selectedMeasurementData = blutDruckDataHelper.getSelectedMeasurement(bloodPressureMeasurementId);
        // If the row no longer exists, nothing is written, measurementDate stays "" and the method
        // returns 0.
        if (selectedMeasurementData != null && selectedMeasurementData.size() > 0)
        {
            selectedTimeSlot = txtTime.getText().toString();
            deviceClassDurationSettingId = blutDruckDataHelper.getDeviceClassDurationId(selectedTimeSlot);
            BPMeasurements bpMeasurements = selectedMeasurementData.get(0);
            // The stored Source is read before the update so its "MEA" suffix can be carried into
            // UpdatedSource.
            String source = bpMeasurements.getSource();
            measurementDate = bpMeasurements.getMeasurementDate();

            final ContentValues values = new ContentValues();

            Date date = new Date();
            dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            final String updateDate = dateFormat.format(date);
            String comment = txtComment.getText().toString();
            date = new Date();
            dateFormat = new SimpleDateFormat("ss", Locale.getDefault());
            String hour, min;
            String meridian = "";
            if (Constants.TIME_FORMAT.equals("24-hours"))
            {
                dateFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
                date = dateFormat.parse(txtTime.getText().toString());
                dateFormat = new SimpleDateFormat("HH", Locale.getDefault());
                hour = dateFormat.format(date);
                dateFormat = new SimpleDateFormat("mm", Locale.getDefault());
                min = dateFormat.format(date);
            }
            else
            {
                dateFormat = new SimpleDateFormat("hh:mm a", Locale.getDefault());
                DateFormatSymbols dfs = new DateFormatSymbols(Locale.getDefault());
                dfs.setAmPmStrings(meridianFormat);
                dateFormat.setDateFormatSymbols(dfs);
                date = dateFormat.parse(txtTime.getText().toString());
                dateFormat = new SimpleDateFormat("hh", Locale.getDefault());
                hour = dateFormat.format(date);
                dateFormat = new SimpleDateFormat("mm", Locale.getDefault());
                min = dateFormat.format(date);
                dateFormat = new SimpleDateFormat("a", Locale.getDefault());
                meridian = dateFormat.format(date);
            }

            // Seconds are fixed at 00 here, unlike insertRecords, which uses the clock's seconds.
            // For example, "02:05" plus the afternoon marker becomes "D 02:05:00 PM", stored as
            // 14:05:00.
            final String strDate = txtDate.getText().toString() + " " + hour + ":" + min + ":00 " + meridian;

            if (Constants.TIME_FORMAT.equals("24-hours"))
                dateFormat = new SimpleDateFormat(Constants.DATE_FORMAT + " HH:mm:ss", Locale.getDefault());
            else
                dateFormat = new SimpleDateFormat(Constants.DATE_FORMAT + " hh:mm:ss a", Locale.getDefault());

            Date dateObj = null;
            try
            {
                dateObj = dateFormat.parse(strDate);
                dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                dateFormat.format(dateObj);

            }
            catch (final ParseException parseException)
            {
                Log.e(TAG, "updateRecords()", parseException);
                log.error("updateRecords() - ", parseException);
            }

            String sys = txtSystolic.getText().toString();
            String dia = txtDiastolic.getText().toString();
            String pulse = txtPulse.getText().toString();
            // calculate mad
            final int diaInt = Integer.parseInt(dia);
            final int sysInt = Integer.parseInt(sys);
            // Same mean arterial pressure as in insertRecords. For example, 130/70 gives 70 + 60 ×
            // 0.333… = 90.
            final int mad = (int) (diaInt + ((sysInt - diaInt) * 0.3333333333333333333333333333333333333333));

            // Keeps everything from "MEA" onward and swaps the prefix for the current app and
            // device constants. The stored Source must contain "MEA", otherwise indexOf returns -1
            // and substring throws.
            String updatedSource = Constants.APP_TYPE_AND_VERSION + Constants.APP_DEVICE_ID + source.substring(source.indexOf("MEA"), source.length());


            values.put("MeasurementDate", new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(dateObj));
            String measurementTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(dateObj);

            Date globalDate = new Date();
            SimpleDateFormat globalDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.getDefault());
            globalDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            String globalTime = globalDateFormat.format(globalDate);

            values.put("MeasurementTime", measurementTime);
            values.put("UpdatedDate", updateDate);
            values.put("GlobalTime", globalTime);
            values.put("Systolic", sysInt);
            values.put("Diastolic", diaInt);
            values.put("Pulse", Integer.parseInt(pulse));
            values.put("MAD", mad);
            values.put("Comment", comment);
            values.put("HeartRhythmDisorder", heartRythm);
            values.put("IncludeInGraph", true);
            values.put("IsUpdatedManually", true);
            values.put("RestingIndicator", restingIndicator);
            values.put("UpdatedSource", updatedSource);
            values.put("DeviceClassDurationSettingId", deviceClassDurationSettingId);

            // Update the values
            rowsUpdated = blutDruckDataHelper.updateBlutDruckMeasurementRecord(values, bloodPressureMeasurementId);
            // History is recorded after the update whatever rowsUpdated says.
            blutDruckDataHelper.manageHistory(bloodPressureMeasurementId);
        }

        String selectedDate = txtDate.getText().toString();
        dateFormat = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault());
        Date date = dateFormat.parse(selectedDate);
        dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        selectedDate = dateFormat.format(date);

        // Passes the stored date and the newly chosen date, so averages are recalculated across
        // both days when a reading moves to another day.
        blutDruckDataHelper.reCalculateAverages(Constants.USER_ID, measurementDate, selectedDate);

        return rowsUpdated;
    }

    /**
     * Button Event
     */
    public void onClick(final View key)
    {
        // Retrieving the selected Date value from the user.
        if (key.getId() == txtDate.getId())
        {
            // changeLocale(true) is matched by changeLocale(false) in onDateSet or onDateCancel.
            // If the date text fails to parse, no picker opens and the call stays unmatched.
            commonDataHelper.changeLocale(true);
            final SimpleDateFormat format = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault());
            try
            {
                final Date date = format.parse(txtDate.getText().toString());
                dateAndTime = Calendar.getInstance();
                dateAndTime.setTime(date);

                // Calendar.MONTH is zero-based. The picker receives it that way, and onDateSet
                // writes monthOfYear straight back with the same convention.
                final int mYear = dateAndTime.get(Calendar.YEAR);
                final int mMonth = dateAndTime.get(Calendar.MONTH);
                final int mDay = dateAndTime.get(Calendar.DAY_OF_MONTH);
                final Bundle bundle = new Bundle();
                bundle.putInt("Year", mYear);
                bundle.putInt("Month", mMonth);
                bundle.putInt("Day", mDay);
                final FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                Fragment prev = getActivity().getSupportFragmentManager().findFragmentByTag("dialog");
                if (prev != null)
                {
                    fragmentTransaction.remove(prev);
                }
                fragmentTransaction.addToBackStack(null);

                // The picker is tied to txtDate and reports back through this fragment's
                // onDateSet.
                final DialogFragment datePickerFragment = DatePickerFragment.newInstance(txtDate);
                datePickerFragment.setArguments(bundle);
                datePickerFragment.show(getActivity().getSupportFragmentManager(), "datePicker");
            }
            catch (ParseException e)
            {
                e.printStackTrace();
            }
        }
        // Retrieving the selected Time value from the user.
        else if (key.getId() == txtTime.getId())
        {
            final String temp = txtTime.getText().toString();
            // Splits the field text at the first ':' and the first ' '. Both formats written to
            // txtTime have a space after the minutes, since the 24-hour pattern "HH:mm " ends in
            // one. Text without a space makes substring throw. "12:30 AM" turns hour into "0",
            // "12:30 PM" keeps hour "12" with HourDifference 0, and "03:15 PM" keeps hour "03" with
            // HourDifference 12. In 24-hour mode meridian is the empty text after the trailing space.
            final int index = temp.indexOf(":");
            final int index1 = temp.indexOf(" ");

            hour = temp.substring(0, index);
            min = temp.substring(index + 1, index1);
            int result = 0;
            meridian = temp.substring(index1 + 1);
            int insertedQuantity = 0;
            // meridianFormat[1] is the afternoon marker. Any afternoon hour other than 12 gets a
            // 12-hour offset, and "12" with the morning marker becomes hour "0".
            if (meridian.equals(meridianFormat[1]) && !hour.equals("12"))
            {
                insertedQuantity = 12;
            }
            else
            {
                if (hour.equals("12") && meridian.equals(meridianFormat[1]))
                    result = 0;
                else if (hour.equals("12") && meridian.equals(meridianFormat[0]))
                {
                    insertedQuantity = Integer.parseInt(hour) - 12;
                    result = insertedQuantity;
                    hour = result + "";
                }
            }

            // The picker gets the hour and minute as text plus the offset, from which it can
            // rebuild a 24-hour value. For example, "03" with offset 12 gives 15.
            final Bundle bundle = new Bundle();
            bundle.putString("Hour", hour);
            bundle.putString("Minute", min);
            bundle.putInt("HourDifference", insertedQuantity);
            // Computed on every open, so the limit follows the date currently in txtDate.
            bundle.putBoolean("isMaxTimeLimitSet", isMaxTimeLimitSet());

            Calendar calendar = Calendar.getInstance();
            calendar.get(Calendar.HOUR_OF_DAY);
            calendar.get(Calendar.MINUTE);
            // The picker writes its result directly into txtTime.
            final DialogFragment timePickerFragment = TimePickerFragment.newInstance(txtTime, "start");
            timePickerFragment.setArguments(bundle);
            timePickerFragment.show(getActivity().getSupportFragmentManager(), "timepicker");
        }
        else if (key.getId() == txtSystolic.getId())
        {
            // The systolic, diastolic and pulse fields open a bounded number picker instead of the
            // keyboard.
            showSysDialog();
        }
        else if (key.getId() == txtDiastolic.getId())
        {
            showDiaDialog();
        }
        else if (key.getId() == txtPulse.getId())
        {
            showPulseDialog();
        }
        else if (key.getId() == tvCancel.getId())
        {
            // Closes without saving and without sending any result to the target fragment.
            getDialog().dismiss();
        }
        else if (key.getId() == btnDelete.getId())
        {
            // Refresh flags are set when the confirmation opens, the same as in
            // onOptionsItemSelected.
            deleteRecord();
            Constants.UPDATE_BLUTDRUCK_GUAGE = true;
            Constants.IS_NEW_TASK = true;
        }

        // Checking for the valid conditions, then saving the data to the database table.
        else if (key.getId() == tvUpdate.getId())
        {
            // In add mode, a later save after a successful one would insert a second row. In
            // practice the dialog is dismissed as soon as a save succeeds.
            if (validation())
            {
                new UserOperationTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, true);
                Constants.IS_NEW_TASK = true;
            }
        }
        else if (key.getId() == tvMedicationLink.getId())
        {
            // The medication link has no action here
        }
    }

    /**
     * Pulse value dialog
     */
    public void showPulseDialog()
    {
        // An empty field opens no picker, because showDialog parses the field text as its start
        // value.
        if (txtPulse.getText().toString().length() != 0)
        {
            showDialog(40, 199, txtPulse);
        }
    }

    /**
     * Number picker dialog for the given range
     *
     * @param min
     * @param max
     * @param editText
     */
    public void showDialog(int min, int max, EditText editText)
    {
        // The picker is bounded from min to max, does not wrap, and blocks descendant focus so its
        // inner text box can't be edited. Only scrolling or flinging chooses a value.
        final Dialog dialog = new Dialog(getContext(), com.obbetia.connect.healthmanager.data.R.style.CustomDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.number_picker_dialog);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        final Button buttonSet = (Button) dialog.findViewById(R.id.buttonSet);
        final Button buttonCancel = (Button) dialog.findViewById(com.obbetia.connect.healthmanager.data.R.id.buttonCancel);
        final NumberPicker nmber = (NumberPicker) dialog.findViewById(R.id.number_picker);
        nmber.setMaxValue(max);
        nmber.setMinValue(min);
        nmber.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        nmber.setWrapSelectorWheel(false);
        // With wrapping off, NumberPicker clamps a start value outside the range to the nearest
        // bound. For example, a stored systolic of 290 opens at 280.
        nmber.setValue(Integer.parseInt(editText.getText().toString()));
        buttonSet.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // Set writes the chosen value into the field. Cancel leaves the field unchanged.
                editText.setText(String.valueOf(nmber.getValue()));
                dialog.dismiss();
            }
        });

        buttonCancel.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Diaslotic value dialog
     */
    public void showDiaDialog()
    {
        if (txtDiastolic.getText().toString().length() != 0)
        {
            // Systolic and diastolic share the range 30 to 280; pulse uses 40 to 199.
            showDialog(30, 280, txtDiastolic);
        }
    }

    /**
     * Systolic value dialog
     */
    public void showSysDialog()
    {
        if (txtSystolic.getText().toString().length() != 0)
        {
            showDialog(30, 280, txtSystolic);
        }
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        System.gc();
    }

    /**
     * Default system date and time value set into Date and Time field
     */
    @SuppressLint("SimpleDateFormat")
    private void setDefaultData()
    {
        SimpleDateFormat simpleTimeformat;
        // Date and time use the same formats and am/pm symbols as getData, so the time handlers
        // can split the text whichever mode filled it.
        final SimpleDateFormat sdf = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault());
        final Date now = new Date(System.currentTimeMillis());
        txtDate.setText(sdf.format(now));

        if (Constants.TIME_FORMAT.equals("24-hours"))
            simpleTimeformat = new SimpleDateFormat("HH:mm ", Locale.getDefault());
        else
            simpleTimeformat = new SimpleDateFormat("hh:mm a", Locale.getDefault());
        DateFormatSymbols dfs = new DateFormatSymbols(Locale.getDefault());
        meridianFormat = getResources().getStringArray(R.array.time_ampm);
        dfs.setAmPmStrings(meridianFormat);
        simpleTimeformat.setDateFormatSymbols(dfs);
        txtTime.setText(simpleTimeformat.format(now));
        // Starting values for a new reading, which the number pickers open on.
        txtSystolic.setText("120");
        txtDiastolic.setText("80");
        txtPulse.setText("70");

    }

    @Override
    public void onResume()
    {
        super.onResume();
        // meridianFormat is reloaded on every resume, so the am/pm strings follow the current
        // resources. The helpers are re-created only if missing.
        meridianFormat = getResources().getStringArray(R.array.time_ampm);
        if (blutDruckDataHelper == null)
        {
            blutDruckDataHelper = new BlutDruckDataHelper(getActivity());
        }
        if (commonDataHelper == null)
        {
            commonDataHelper = new CommonDataHelper(getActivity());
        }
    }

    /**
     * Adding the medication details into the database
     */
    public void insertMedicationRef()
    {
        Date globalDate = new Date();
        // Each reference gets a Source number of medRefMaxValue + i, so rows from one call are
        // numbered one after another from the current maximum.
        int medRefMaxValue = blutDruckDataHelper.getMedicationRefMaxValue();
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.getDefault());
        String createdDate = dateFormat.format(globalDate);
        SimpleDateFormat globalDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.getDefault());
        globalDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        String globalTime = globalDateFormat.format(globalDate);

        for (int i = 0; i < medicationData.size(); i++)
        {
            Medication reMed = medicationData.get(i);
            ContentValues medValues = new ContentValues();
            medValues.put("MedicationId", reMed.getMedicationId());
            // In edit mode, references attach to the edited row. Otherwise they use
            // insertOrUpdateDataCount, the id of the row the last insert created.
            if (isUpdateRecord)
            {
                medValues.put("MeasurementID", bloodPressureMeasurementId);
            }
            else
            {
                medValues.put("MeasurementID", insertOrUpdateDataCount);
            }
            // MMR + MedMaxValue
            String source = Constants.APP_TYPE_AND_VERSION + Constants.APP_DEVICE_ID + "MMR" + Utilities.getRecordNumber(medRefMaxValue + i);
            medValues.put("UserId", Constants.USER_ID);
            medValues.put("Dose", reMed.getDoseValue());
            medValues.put("DoseUnit", reMed.getDoseUnit());
            medValues.put("HowOftenTaken", reMed.getHowOftenTaken());
            medValues.put("CreatedDate", createdDate);
            medValues.put("GlobalTime", globalTime);
            medValues.put("Revision", 0);
            medValues.put("Source", source);
            // History is recorded for each inserted reference with the id the insert returned.
            int insertedId = blutDruckDataHelper.insertMedicationRefRecord(medValues);
            blutDruckDataHelper.manageMedicationRefHistory(insertedId);
        }
    }

    /**
     * Getting the medication Data
     */
    @SuppressWarnings("unchecked")
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data)
    {
        // Both request codes refresh the medication text. Only 1010 also replaces the stored
        // references of the edited row.
        if (requestCode == 1009 && resultCode == android.app.Activity.RESULT_OK)
        {
            Bundle bundle = data.getExtras();
            medicationData = (ArrayList<Medication>) bundle.getSerializable("MEDICATION_DATA");
            if (medicationData.size() > 0)
            {
                medicationData = blutDruckDataHelper.setMedicationData(medicationData);
                String medication = "";
                // Names are joined with ";" and the final separator is dropped, so "A;B;" becomes
                // "A;B".
                for (Medication reMed : medicationData)
                {
                    medication = medication + reMed.getMedicationName() + ";";
                }
                if (!(medication.equals("")))
                    medication = medication.substring(0, medication.length() - 1);
                txtMedications.setText(medication);
            }
            else
            {
                txtMedications.setText("");
            }

        }
        else if (requestCode == 1010 && resultCode == android.app.Activity.RESULT_OK)
        {
            Bundle bundle = data.getExtras();
            medicationData = (ArrayList<Medication>) bundle.getSerializable("MEDICATION_DATA");
            if (medicationData.size() > 0)
            {
                medicationData = blutDruckDataHelper.setMedicationData(medicationData);
                String medication = "";
                for (Medication reMed : medicationData)
                {
                    medication = medication + reMed.getMedicationName() + ";";
                }
                if (!(medication.equals("")))
                    medication = medication.substring(0, medication.length() - 1);
                txtMedications.setText(medication);
            }
            else
            {
                txtMedications.setText("");
            }
            // Existing references for this measurement are deleted first and then re-inserted from
            // medicationData, so the stored list matches the new selection.
            blutDruckDataHelper.deleteMedicationRef(bloodPressureMeasurementId);
            insertMedicationRef();
        }

    }

    /**
     * Based on UI operation for update single record and delete single record will be called from this Async
     */
    private class UserOperationTask extends AsyncTask<Boolean, Void, Boolean>
    {

        /**
         * Runs on the UI thread. The dialog is shown only when neither this instance nor the
         * shared static flag reports it showing, so overlapping tasks don't stack dialogs.
         */
        @Override
        protected void onPreExecute()
        {

            if (progressDialog == null)
            {
                progressDialog = GIFHorizontalProgressDialog.getInstance();
            }
            if (!progressDialog.isVisible() && !GIFHorizontalProgressDialog.isShowing)
            {
                progressDialog.setMessage(getString(com.obbetia.connect.healthmanager.core.R.string.login_dialog_desc));
                progressDialog.setCancelable(false);
                progressDialog.show(getActivity().getFragmentManager(), TAG);
            }
        }

        @Override
        protected Boolean doInBackground(final Boolean... arg0)
        {
            // The single argument chooses the path: true saves, either inserting or updating
            // according to isUpdateRecord, and false deletes bloodPressureMeasurementId.
            boolean isUpdate = arg0[0];
            if (isUpdate)
            {
                if (!isUpdateRecord)
                {
                    // inserting the value into database
                    try
                    {
                        insertOrUpdateDataCount = insertRecords();
                        if (insertOrUpdateDataCount > 0)
                        {
                            bpMeasurements = blutDruckDataHelper.getBPMeasurementByMeasurementId(insertOrUpdateDataCount);

                        }
                        // The refresh flags are set after any insert that didn't throw, including
                        // one that returned 0. A ParseException skips them.
                        Constants.isBlutDruckGraphNeedToUpdate = true;
                        Constants.UPDATE_BLUTDRUCK_GUAGE = true;
                        Constants.isBlutDruckRecordAddedOrUpdated = true;

                    }
                    catch (ParseException parseException)
                    {
                        Log.e(TAG, "UserOperationTask - insert record", parseException);
                        log.error("UserOperationTask - insert record", parseException);
                    }

                }
                else if (isUpdateRecord)
                {
                    // updating the existing record in the database
                    try
                    {
                        insertOrUpdateDataCount = updateRecords();
                        if (insertOrUpdateDataCount > 0)
                        {
                            bpMeasurements = blutDruckDataHelper.getBPMeasurementByMeasurementId(bloodPressureMeasurementId);

                        }

                        Constants.isBlutDruckGraphNeedToUpdate = true;
                        Constants.UPDATE_BLUTDRUCK_GUAGE = true;
                        Constants.isBlutDruckRecordAddedOrUpdated = true;

                    }
                    catch (ParseException parseException)
                    {
                        Log.e(TAG, "UserOperationTask - update record", parseException);
                        log.error("UserOperationTask - update record", parseException);
                    }
                }
            }
            else
            {
                // deleting the existing records from the database
                try
                {
                    // The row is deleted, then its history recorded, then its medication
                    // references removed, then the form's date is recalculated. An exception at
                    // any step is logged and ends the sequence.
                    blutDruckDataHelper.deleteBlutDruckMeasurementRecord(bloodPressureMeasurementId);
                    blutDruckDataHelper.manageHistory(bloodPressureMeasurementId);
                    blutDruckDataHelper.deleteMedicationRef(bloodPressureMeasurementId);

                    String selectedDate = txtDate.getText().toString();
                    Date date = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault()).parse(selectedDate);
                    selectedDate = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(date);

                    blutDruckDataHelper.reCalculateAverages(Constants.USER_ID, selectedDate, selectedDate);

                }
                catch (Exception exception)
                {
                    Log.e(TAG, "UserOperationTask - delete record", exception);
                    log.error("UserOperationTask - delete record", exception);
                }

            }

            // Passes the chosen path to onPostExecute, whatever the outcome.
            return isUpdate;

        }

        @Override
        protected void onPostExecute(final Boolean isUpdateOperation)
        {
            // Dismissed only if visible. The same instance may have been left unshown in
            // onPreExecute.
            if (progressDialog.isVisible())
            {

                progressDialog.dismiss();
            }
            if (isUpdateOperation)
            {
                // A failed save sends nothing and keeps the dialog open, so the user can change
                // the values and try again.
                if (insertOrUpdateDataCount > 0)
                {
                    final Intent intent = new Intent();
                    // Both inserts and updates report "Update". The receiver tells them apart
                    // through "insertedRecordId" and "isUpdatedRecord" is always false.
                    intent.putExtra("operation", "Update");
                    intent.putExtra("date", txtDate.getText().toString());
                    intent.putExtra("time", txtTime.getText().toString());
                    intent.putExtra("sys", txtSystolic.getText().toString());
                    intent.putExtra("dia", txtDiastolic.getText().toString());
                    intent.putExtra("pulse", txtPulse.getText().toString());
                    intent.putExtra("id", bloodPressureMeasurementId);
                    intent.putExtra("insertedRecordId", insertedRecordId);
                    intent.putExtra("CurrentMeasurementBP", bpMeasurements);
                    intent.putExtra("dataListPositionBP", itemPosition);
                    intent.putExtra("currentPosition", getActivity().getIntent().getIntExtra("currentPosition", 0));
                    intent.putExtra("isUpdatedRecord", false);
                    intent.putExtra("orientation", 0);
                    // Results go to the target fragment with result code 1004 and the request code
                    // it registered, not to the activity.
                    getTargetFragment().onActivityResult(getTargetRequestCode(), 1004, intent);
                    getDialog().dismiss();
                }
            }
            else
            {
                // Delete always reports back and closes, even when the background delete logged an
                // error.
                final Intent intent = new Intent();
                intent.putExtra("operation", "Delete");
                intent.putExtra("date", txtDate.getText().toString());
                intent.putExtra("time", txtTime.getText().toString());
                intent.putExtra("sys", txtSystolic.getText().toString());
                intent.putExtra("dia", txtDiastolic.getText().toString());
                intent.putExtra("pulse", txtPulse.getText().toString());
                intent.putExtra("id", bloodPressureMeasurementId);
                intent.putExtra("dataListPositionBP", itemPosition);
                intent.putExtra("currentPosition", getActivity().getIntent().getIntExtra("currentPosition", 0));
                intent.putExtra("isUpdatedRecord", false);
                intent.putExtra("orientation", 0);
                getTargetFragment().onActivityResult(getTargetRequestCode(), 1004, intent);
                getDialog().dismiss();
            }
        }
    }

    @Override
    public void onDateSet(int year, int monthOfYear, int dayOfMonth)
    {
        // Updates the calendar kept from the date click, so the time of day from that parse is
        // left as it was.
        dateAndTime.set(Calendar.YEAR, year);
        dateAndTime.set(Calendar.MONTH, monthOfYear);
        dateAndTime.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        final SimpleDateFormat format = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault());
        txtDate.setText(format.format(dateAndTime.getTime()));
        // Ends the locale change started when the date picker opened.
        commonDataHelper.changeLocale(false);
        // Picking a date can move the current time into the future. checkCurrentDate rechecks the
        // time against the new date.
        checkCurrentDate();
        txtTime.requestFocus();
    }

    @Override
    public void onDateCancel()
    {
        // Restores the locale just as a completed pick does.
        commonDataHelper.changeLocale(false);
    }

    /**
     * Resets the time field to the current time if the selected date and time lie in the future
     */
    private void checkCurrentDate()
    {
        // hour, min and meridian are rewritten as a side effect, so the fields afterwards reflect
        // this parse.
        final int result, index, index1;
        SimpleDateFormat format = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault());
        String temp = txtTime.getText().toString();
        index = temp.indexOf(":");
        index1 = temp.indexOf(" ");
        hour = temp.substring(0, index);
        min = temp.substring(index + 1, index1);
        int insertedQuantity = 0;
        meridian = temp.substring(index1 + 1);

        // Same split as the time click handler, with a 12-hour offset: "03:15 PM" gives 3 + 12 =
        // 15, "12:30 PM" keeps 12, and "12:30 AM" gives hour 0. In 24-hour mode the hour is used
        // as written.
        if (meridian.equals(meridianFormat[1]) && !hour.equals("12"))
        {
            insertedQuantity = 12;
        }
        else
        {
            if (hour.equals("12") && meridian.equals(meridianFormat[1]))
                insertedQuantity = 0;
            else if (hour.equals("12") && meridian.equals(meridianFormat[0]))
            {
                insertedQuantity = Integer.parseInt(hour) - 12;
                result = insertedQuantity;
                hour = result + "";
            }
        }

        Calendar cal = Calendar.getInstance();
        try
        {
            // If the date doesn't parse, the calendar keeps today's date and the time check runs
            // against today.
            cal.setTime(format.parse(txtDate.getText().toString()));
        }
        catch (ParseException e)
        {
            e.printStackTrace();
        }
        // In 24-hour mode the written hour is used directly. In 12-hour mode the offset is added,
        // so "03" with the afternoon marker becomes 15.
        if (Constants.TIME_FORMAT.equals("24-hours"))
            cal.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hour));
        else
            cal.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hour) + insertedQuantity);
        cal.set(Calendar.MINUTE, Integer.parseInt(min));
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);

        // Only a positive result from Utilities.compareTime replaces the time field with the
        // current clock time.
        int dateDiscrepancy = Utilities.compareTime(cal.getTime());
        if (dateDiscrepancy > 0)
        {
            Calendar calendar = Calendar.getInstance();
            setCurrentTime(calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE));
        }
    }

    /**
     * Builds the time text in the same shape that setDefaultData and getData use, so the time
     * handlers can split it again.
     */
    private void setCurrentTime(int hour, int minute)
    {
        this.hour = "" + hour;
        this.min = "" + minute;

        // Pads single digits with a leading zero, so 9:05 becomes "09:05 " in 24-hour mode.
        if (this.hour.length() != 2)
            this.hour = "0" + this.hour;

        if (this.min.length() != 2)
            this.min = "0" + this.min;

        if (Constants.TIME_FORMAT.equals("24-hours"))
            txtTime.setText(this.hour + ":" + this.min + " ");
        else
        {
            meridian = "";
            // Converts 24-hour values to 12-hour text: 13 → 01 with the afternoon marker, 0 → 12
            // with the morning marker, 12 → 12 with the afternoon marker, and 1–11 keep their hour
            // with the morning marker.
            if (hour > 12)
            {
                hour = hour - 12;
                meridian = meridianFormat[1];
            }
            else if (hour == 0)
            {
                hour = hour + 12;
                meridian = meridianFormat[0];
            }
            else if (hour == 12)
                meridian = meridianFormat[1];
            else
                meridian = meridianFormat[0];

            this.hour = "" + hour;
            this.min = "" + minute;

            if (this.hour.length() != 2)
                this.hour = "0" + this.hour;

            if (this.min.length() != 2)
                this.min = "0" + this.min;

            txtTime.setText(this.hour + ":" + this.min + " " + meridian);
        }

    }

    /**
     * Returns true only when Utilities.compareDate gives 0 for the date in txtDate. A date that
     * fails to parse returns false.
     */
    private boolean isMaxTimeLimitSet()
    {
        SimpleDateFormat format = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault());
        int dateDiscrepancy;

        try
        {

            dateDiscrepancy = Utilities.compareDate(format.parse(txtDate.getText().toString()));

            if (dateDiscrepancy == 0)
                return true;
            else
                return false;
        }
        catch (ParseException e)
        {
            e.printStackTrace();
        }

        return false;

    }

}
