package com.cydezo.healthcoach.overview;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.obbetia.connect.healthmanager.core.controls.DatePickerFragment;
import com.obbetia.connect.healthmanager.core.controls.OnDateCancelListener;
import com.obbetia.connect.healthmanager.core.controls.OnDateSetListener;
import com.obbetia.connect.healthmanager.core.controls.TimePickerFragment;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.data.datahelper.CommonDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.PulseDataHelper;
import com.gardedex.connect.HealthForYou.R;
import com.gardedex.connect.HealthForYou.logger.Logger;
import com.gardedex.connect.HealthForYou.logger.LoggerFactory;
import com.dalnenor.bleapi.enums.POMeasurements;
import com.cydezo.healthcoach.application.ApplicationMgmt;

import java.text.DateFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Dialog fragment that is its own click listener and receives the date picker's set and cancel
 * callbacks.
 */
public class PulseUpdateData extends DialogFragment implements
        View.OnClickListener, OnDateCancelListener, OnDateSetListener {

    private static final String TAG = "PulseUpdateData";
    /**
     * Screen id one above the pulse list screen's id, reported to the tracker when the view is
     * created.
     */
    public static final int TAG_ID = PulseFragmentNew.TAG_ID + 1;
    private final Logger log = LoggerFactory.getLogger(PulseUpdateData.class);
    private EditText etPulseDateUpdate, etPulseStartDateUpdate, etPulseEndDateUpdate, etPulseSpoMinUpdate,
            etPulseSpoMaxUpdate, etPulseSpoAvgUpdate, etPulseAvgUpdate, etPulseCommentUpdate;
    private TextView tvCancel, tvDate, tvManualMeasurement;
    private View btnUpdate;
    private View tvSave;
    private Button btnDelete;
    /**
     * Taken from the "isUpdatedRecord" argument; true selects the update path on save and shows
     * the delete button.
     */
    private boolean isUpdateRecord = false;
    /**
     * Argument key for update mode; onViewCreated reads the same literal key.
     */
    public static String IS_UPDATE = "isUpdatedRecord";
    /**
     * Record id from the "id" argument, 0 when absent; insertMeasurement looks the record up by
     * this id on every save, including inserts.
     */
    private int poMeasurementId;
    /**
     * Record loaded in update mode; save copies the edited values onto this object before writing
     * it back, and delete reads its id and start date.
     */
    private POMeasurements poMeasurement;
    public PulseDataHelper puHelper;
    /**
     * Holds the last write result: the affected count from an update, or the new row id from an
     * insert, where -1 means a duplicate.
     */
    public int insertOrUpdateDataCount;
    private String measurementDate;
    private SimpleDateFormat dateFormat;
    private int insertedRecordId;
    /**
     * Both this and dateAndTime are left null by the shown code; the date picker works through
     * dateTimeCalendar instead.
     */
    private Calendar dateAndTime;
    Context context;
    /**
     * Hour, minute and meridian text split out of a time field, or rebuilt from the time picker
     * result in onTimeSet.
     */
    private String mHr, mMin;
    private String mMeridian;
    /**
     * 12 when the parsed time is PM with an hour other than 12, otherwise 0; passed to the time
     * picker as "HourDifference".
     */
    private int mHourDifference = 0;

    private CommonDataHelper commonDataHelper;
    /**
     * AM/PM strings from resources, index 0 for AM and 1 for PM; loaded while the fields are
     * filled and required by every 12-hour parse and format that follows.
     */
    private String[] meridianFormat;
    /**
     * Either "start" or "end", set in onClick just before the time picker opens; onTimeSet uses it
     * to choose which field receives the picked time.
     */
    public String date="";
    /**
     * Created in showDatePicker from the date field; onDateSet changes its year, month and day, so
     * the picker must be opened through showDatePicker first.
     */
    private Calendar dateTimeCalendar;
    private int flag;

    /**
     * Stores only a "title" argument, which onViewCreated never reads. With that bundle,
     * "orientation" defaults to 0, so the screen is locked to portrait, and isUpdatedRecord
     * defaults to false, so the dialog opens in add mode with current date and time.
     */
    static PulseUpdateData newInstance(String title) {
        PulseUpdateData pulseUpdateData = new PulseUpdateData();
        Bundle args = new Bundle();
        args.putString("title", title);
        pulseUpdateData.setArguments(args);
        return pulseUpdateData;
    }

    /**
     * When true, a successful save also writes the measurement day to Constants.categoryDate.
     */
    private boolean isFromCategory = false;

    int dialogStatus = 0;

    public PulseUpdateData() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates the layout that holds every field and button bound in onViewCreated.
        View rootView = inflater.inflate(R.layout.fragment_dialog_pulse, container);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Reports this screen to the tracker using TAG_ID.
        ApplicationMgmt.setTrackerScreenName(TAG_ID);
        context = getActivity();
        puHelper = new PulseDataHelper(context);
        etPulseDateUpdate = (EditText) view.findViewById(R.id.etPulseDateUpdate);
        etPulseStartDateUpdate = (EditText) view.findViewById(R.id.etPulseStartDateUpdate);
        etPulseEndDateUpdate = (EditText) view.findViewById(R.id.etPulseEndDateUpdate);
        etPulseSpoMinUpdate = (EditText) view.findViewById(R.id.etPulseSpoMinUpdate);
        etPulseSpoMaxUpdate = (EditText) view.findViewById(R.id.etPulseSpoMaxUpdate);
        etPulseSpoAvgUpdate = (EditText) view.findViewById(R.id.etPulseSpoAvgUpdate);
        etPulseAvgUpdate = (EditText) view.findViewById(R.id.etPulseAvgUpdate);
        btnDelete = (Button) view.findViewById(R.id.btnDelete);
        etPulseCommentUpdate = (EditText) view.findViewById(R.id.etPulseCommentUpdate);
        tvSave = view.findViewById(R.id.tvSave);
        tvCancel = (TextView) view.findViewById(R.id.tvCancel);
        tvManualMeasurement = (TextView) view.findViewById(R.id.tvManualMeasurement);
        tvDate = (TextView) view.findViewById(R.id.tvDate);
        // Appends a superscript asterisk to the date label so it reads as a required field.
        String mandotoryNote = "<sup>&nbsp;*</sup>";
        tvDate.setText(Html.fromHtml(tvDate.getText().toString() + mandotoryNote));
        String getKeyBody = getString(com.obbetia.connect.healthmanager.core.R.string.Glucose_DataEdit_AddMedications);
        // Taps on the value and time fields go to onClick, which opens a picker instead of relying
        // on typed input.
        etPulseDateUpdate.setOnClickListener(this);
        etPulseAvgUpdate.setOnClickListener(this);
        etPulseStartDateUpdate.setOnClickListener(this);
        etPulseEndDateUpdate.setOnClickListener(this);
        etPulseSpoAvgUpdate.setOnClickListener(this);
        etPulseSpoMaxUpdate.setOnClickListener(this);
        etPulseSpoMinUpdate.setOnClickListener(this);
        tvSave.setOnClickListener(this);
        tvCancel.setOnClickListener(this);
        btnDelete.setOnClickListener(this);
        // Without arguments, nothing below runs and the fields keep the layout's initial contents.
        Bundle arg = this.getArguments();
        if (arg != null) {
            // Orientation argument: 0 locks portrait, 1 locks sensor landscape, and any other
            // value leaves the activity's orientation unchanged.
            int value = arg.getInt("orientation");
            if (arg != null) {
                isUpdateRecord = arg.getBoolean("isUpdatedRecord", false);
                poMeasurementId = arg.getInt("id");
                if (value == 0) {
                    getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                } else if (value == 1) {
                    getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                }
            }
            if (isUpdateRecord) {
                btnDelete.setVisibility(View.VISIBLE);
                if (arg != null && arg.containsKey(IS_UPDATE)) {
                    tvManualMeasurement.setText(getResources().getString(R.string.dialog_pulse_title));
                    // Device-recorded measurements, those not added manually, keep their four
                    // value fields disabled, so only date, times and comment can change.
                    poMeasurement = puHelper.getPOMeasurementById(poMeasurementId);
                    if (!poMeasurement.isIsAddedManually()) {
                        etPulseSpoMinUpdate.setEnabled(false);
                        etPulseSpoMaxUpdate.setEnabled(false);
                        etPulseSpoAvgUpdate.setEnabled(false);
                        etPulseAvgUpdate.setEnabled(false);
                    }
                    setMeasurementValuses(poMeasurement);

                } else {
                    setDefaultValues();
                    tvManualMeasurement.setText(getResources().getString(R.string.dialog_pulse_title));

                }
            } else {
                setDefaultValues();
                tvManualMeasurement.setText(getResources().getString(R.string.dialog_pulse_title));
            }
        }

    }

    /**
     * Fills the fields from a stored record. The stored "yyyy-MM-dd HH:mm:ss" strings are parsed
     * with getDate, the day is shown in Constants.DATE_FORMAT, and times are shown as "HH:mm " or
     * as "hh:mm" with a resource AM/PM string.
     */
    public void setMeasurementValuses(POMeasurements poMeasurements) {
        try {
            Date dateval = getDate(poMeasurements.getStartDate());
            SimpleDateFormat format = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault());
            Log.e(TAG, "locale => " + Locale.getDefault().getLanguage());
            // To set the Date in the EditText
            etPulseDateUpdate.setText(format.format(dateval));
            SimpleDateFormat formatTime;
            if (Constants.TIME_FORMAT.equals("24-hours")) {
                // The trailing space is needed: setTimeFromDialog ends the minutes at the first
                // space, and without one, indexOf returns -1 and the substring call throws.
                formatTime = new SimpleDateFormat("HH:mm ", Locale.getDefault());
            } else {
                formatTime = new SimpleDateFormat("hh:mm a", Locale.getDefault());
            }
            DateFormatSymbols dfs = new DateFormatSymbols(Locale.getDefault());
            // Loaded here because dateFromString, setTimeFromDialog and onTimeSet all index or
            // apply this array later.
            meridianFormat = getResources().getStringArray(R.array.time_ampm);
            dfs.setAmPmStrings(meridianFormat);
            formatTime.setDateFormatSymbols(dfs);
            Date startTime1 = getDate(poMeasurements.getStartTime());
            Date endTime = getDate(poMeasurements.getEndTime());
            etPulseStartDateUpdate.setText(formatTime.format(startTime1));
            etPulseEndDateUpdate.setText(formatTime.format(endTime));
            // A zero SpO2 maximum or minimum is treated as not recorded, so the field stays empty
            // and the number picker falls back to its defaults of 99 and 94. Both average fields
            // are always written, even when zero.
            if (poMeasurements.getSPO2MaxVal() != 0) {
                etPulseSpoMaxUpdate.setText("" + poMeasurements.getSPO2MaxVal());
            }
            if (poMeasurements.getSPO2MinVal() != 0) {
                etPulseSpoMinUpdate.setText("" + poMeasurements.getSPO2MinVal());
            }
            etPulseAvgUpdate.setText("" + poMeasurements.getPulseAvgVal());
            etPulseSpoAvgUpdate.setText("" + poMeasurements.getSPO2AvgVal());
            etPulseCommentUpdate.setText("" + poMeasurements.getComment());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Parses the stored "yyyy-MM-dd HH:mm:ss" form in the default locale; returns null and prints
     * the trace when parsing fails.
     */
    public Date getDate(String strdate) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        Date d = null;
        try {
            d = formatter.parse(strdate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return d;
    }

    /**
     * Add-mode setup: hides delete, shows today's date, and puts the current time into both the
     * start and end fields.
     */
    private void setDefaultValues() {
        try {
            btnDelete.setVisibility(View.GONE);
            SimpleDateFormat format = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault());
            Date date = new Date(System.currentTimeMillis());
            Log.e(TAG, "locale => " + Locale.getDefault().getLanguage() + " DATE_FORMAT => " + Constants.DATE_FORMAT);
            //To set the Date in the EditText
            etPulseDateUpdate.setText(format.format(date));
            SimpleDateFormat formatTime;
            if (Constants.TIME_FORMAT.equals("24-hours")) {

                formatTime = new SimpleDateFormat("HH:mm ", Locale.getDefault());
            } else {

                formatTime = new SimpleDateFormat("hh:mm a", Locale.getDefault());
            }
            DateFormatSymbols dfs = new DateFormatSymbols(Locale.getDefault());
            meridianFormat = getResources().getStringArray(R.array.time_ampm);
            dfs.setAmPmStrings(meridianFormat);
            formatTime.setDateFormatSymbols(dfs);
            // Start and end begin equal, so the start-after-end check on save passes until one of
            // them is changed.
            etPulseStartDateUpdate.setText(formatTime.format(date));

            etPulseEndDateUpdate.setText(formatTime.format(date));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        // Picker ranges: pulse average 40 to 199, and each SpO2 field 60 to 99.
        switch (view.getId()) {
            case R.id.btnDelete:
                deleteDataFromList();
                break;
            case R.id.etPulseAvgUpdate:
                showDialog(40, 199, etPulseAvgUpdate);
                break;
            case R.id.etPulseDateUpdate:
                showDatePicker();
                break;
            case R.id.etPulseEndDateUpdate:
                // The target is recorded before the picker opens, because the time comes back
                // later through onTimeSet, which has no other way to tell the two fields apart.
                date="end";
                setTimeFromDialog(etPulseEndDateUpdate);
                break;
            case R.id.etPulseSpoAvgUpdate:
                showDialog(60, 99, etPulseSpoAvgUpdate);
                break;
            case R.id.etPulseSpoMaxUpdate:
                showDialog(60, 99, etPulseSpoMaxUpdate);
                break;
            case R.id.etPulseSpoMinUpdate:
                showDialog(60, 99, etPulseSpoMinUpdate);
                break;
            case R.id.etPulseStartDateUpdate:
                date="start";
                setTimeFromDialog(etPulseStartDateUpdate);
                break;
            case R.id.tvCancel:
                // Closes without saving; nothing has been written to the database up to this
                // point.
                getDialog().dismiss();
                break;
            case R.id.tvSave:
                try {
                    // insertMeasurement catches its own exceptions, so this handler only covers
                    // its declared ParseException.
                    insertMeasurement();
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
    }


    /**
     * Asks for confirmation, then removes the record. Yes deletes by id, queues the id for sync,
     * recalculates averages for the record's day, raises the refresh flags and returns result 1022
     * with "DeletedRecordId". This relies on poMeasurement having been loaded, which happens only
     * in update mode, the only mode where the button is visible.
     */
    public void deleteDataFromList() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(com.obbetia.connect.healthmanager.core.R.string.DeleteMeasurement_btnDeleteMessage);
        builder.setMessage(
                com.obbetia.connect.healthmanager.core.R.string.DeleteMeasurement_lblConfirmationMessage)
                .setCancelable(false)
                .setPositiveButton(com.obbetia.connect.healthmanager.core.R.string.btn_Yes,
                        new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog, final int id) {
                                puHelper.deleteMeasurement(poMeasurement.getPOMeasurementId());
                                puHelper.insertIntoSyncQ(poMeasurement.getPOMeasurementId(), context);
                                // If a save in this dialog already produced a positive count, the
                                // record is reloaded by id before its start date is read.
                                if (insertOrUpdateDataCount > 0) {
                                    poMeasurement = puHelper.getPOMeasurementById(poMeasurement.getPOMeasurementId());
                                }
                                // The stored start date is cut down to "yyyy-MM-dd", so the
                                // recalculation covers exactly that one day as both start and end.
                                measurementDate = poMeasurement.getStartDate().toString();
                                dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                                Date dateval = getDate(measurementDate);
                                measurementDate = dateFormat.format(dateval);
                                puHelper.reCalculateAverages(Constants.USER_ID, measurementDate, measurementDate);

                                // Static flags that other screens read to refresh their pulse
                                // lists, graphs and gauges.
                                Constants.pulse_record_delete = true;
                                Constants.isPulsetGraphNeedToUpdate = true;
                                Constants.UPDATE_PULSE_GUAGE = true;
                                Constants.isPulseRecordAddedOrUpdated = true;

                                Intent in = new Intent();
                                in.putExtra("DeletedRecordId", poMeasurement.getPOMeasurementId());
                                // Uses the same result code as an update; the receiver tells them
                                // apart by the "DeletedRecordId" extra.
                                getTargetFragment().onActivityResult(getTargetRequestCode(), 1022, in);
                                getDialog().dismiss();

                            }
                        })
                .setNegativeButton(com.obbetia.connect.healthmanager.core.R.string.btn_No,
                        new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog, final int id) {
                                dialog.cancel();
                            }
                        });
        builder.create().show();

        // Runs as soon as the confirmation is shown, not after the user answers, so it is set even
        // when No is chosen.
        Constants.IS_NEW_TASK = true;
    }

    /**
     * Switches the locale through commonDataHelper, which onResume creates. It then parses the
     * date field with the same DATE_FORMAT used to write it and hands year, zero-based month and
     * day to the date picker. onDateSet or onDateCancel switches the locale back. Any exception
     * prints its trace and no picker is shown.
     */
    private void showDatePicker() {
        try {
            commonDataHelper.changeLocale(true);
            Date dateValue = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault()).parse(etPulseDateUpdate.getText().toString());
            dateTimeCalendar = Calendar.getInstance();
            dateTimeCalendar.setTime(dateValue);
            int year = dateTimeCalendar.get(Calendar.YEAR);
            int month = dateTimeCalendar.get(Calendar.MONTH);
            int day = dateTimeCalendar.get(Calendar.DAY_OF_MONTH);
            Bundle args = new Bundle();
            args.putInt("Year", year);
            args.putInt("Month", month);
            args.putInt("Day", day);
            FragmentTransaction ft = getActivity().getSupportFragmentManager()
                    .beginTransaction();
            Fragment prev = getActivity().getSupportFragmentManager()
                    .findFragmentByTag("dialog");
            if (prev != null) {
                ft.remove(prev);
            }
            ft.addToBackStack(null);
            DialogFragment datePicker= DatePickerFragment.newInstance(etPulseDateUpdate);
            datePicker.setArguments(args);
            datePicker.show(getActivity().getSupportFragmentManager(),
                    "datePicker");

        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Generic alert with the Alert_Header title; showErrorMessage differs only in using the
     * required-field title.
     */
    private void showError(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(com.obbetia.connect.healthmanager.core.R.string.Alert_Header);
        builder.setMessage(message);
        builder.setNeutralButton(com.obbetia.connect.healthmanager.core.R.string.Btn_Ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * Opens a number picker limited to min..max, with wrapping off so it stops at both ends. A
     * numeric field value is preselected, which NumberPicker clamps into the range. An empty field
     * starts at 60 for pulse, 97 for SpO2 average, 99 for maximum and 94 for minimum. Set writes
     * the value as text; Cancel leaves the field as it was.
     */
    public void showDialog(int min, int max, final EditText editText) {

        final Dialog d = new Dialog(getActivity(), com.obbetia.connect.healthmanager.data.R.style.CustomDialog);
        d.requestWindowFeature(Window.FEATURE_NO_TITLE);
        d.setContentView(R.layout.number_picker_dialog);
        d.getWindow().setLayout(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        Button b1 = (Button) d.findViewById(R.id.buttonSet);
        Button b2 = (Button) d.findViewById(com.obbetia.connect.healthmanager.data.R.id.buttonCancel);
        final NumberPicker np = (NumberPicker) d.findViewById(R.id.number_picker);
        np.setMaxValue(max);
        np.setMinValue(min);
        // Keeps the picker's inner text box from taking focus, so values change only by scrolling
        // and no keyboard opens.
        np.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        np.setWrapSelectorWheel(false);
        if (editText.getText() != null && !editText.getText().toString().equalsIgnoreCase("")) {
            // parseInt expects plain digits, which holds while the field is filled only by this
            // picker or from a stored record.
            np.setValue(Integer.parseInt(editText.getText().toString()));
        } else {

            // equals compares the field objects themselves, choosing the default by which field
            // opened the dialog.
            if (editText.equals(etPulseAvgUpdate)) {
                np.setValue(60);
            } else if (editText.equals(etPulseSpoAvgUpdate)) {
                np.setValue(97);
            } else if (editText.equals(etPulseSpoMaxUpdate)) {
                np.setValue(99);
            } else if (editText.equals(etPulseSpoMinUpdate)) {
                np.setValue(94);
            }
        }
        b1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editText.setText(String.valueOf(np.getValue()));
                d.dismiss();
            }
        });
        b2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                d.dismiss();
            }
        });
        d.show();
    }

    /**
     * Validates the data and inserts the measurements into database table
     *
     * @throws ParseException
     */
    private void insertMeasurement() throws ParseException {
        // Looked up by poMeasurementId on both paths; its StartDate chooses the first day of the
        // average recalculation.
        try {
            POMeasurements oldPoMeasurement = puHelper.getPOMeasurementById(this.poMeasurementId);

            POMeasurements poMeasurements = new POMeasurements();

            // Preset values that the checks below overwrite. Min and max can end up 0 when left
            // empty, while the averages must be filled and nonzero.
            poMeasurements.setDeviceClientRelationshipSource("");
            poMeasurements.setSPO2AvgVal(97);
            poMeasurements.setSPO2MinVal(94);
            poMeasurements.setSPO2MaxVal(97);
            poMeasurements.setPulseMinVal(60);
            String errorMsg = getResources().getString(com.obbetia.connect.healthmanager.core.R.string.DataExport_PDF_SPOAVG) + "\n" + getResources().getString(com.obbetia.connect.healthmanager.core.R.string.lblPulseAvg);
            String mDate = etPulseDateUpdate.getText().toString();
            String mStartTime = etPulseStartDateUpdate.getText().toString();
            String mEndTime = etPulseEndDateUpdate.getText().toString();
            String mSpoAvg = etPulseSpoAvgUpdate.getText().toString();
            String mPulseAvg = etPulseAvgUpdate.getText().toString();
            Date date = new Date();
            // True when both the SpO2 average and the pulse average hold text; otherwise the error
            // listing both fields is shown and nothing is saved.
            boolean isEmpty = ((!mSpoAvg.isEmpty()) && (!mPulseAvg.isEmpty())) ? true : false;
            if (isEmpty) {

                String SpoMin = etPulseSpoMinUpdate.getText().toString();
                int newSPO2MinVal;
                if (SpoMin == null || SpoMin.equalsIgnoreCase("")) {
                    newSPO2MinVal = 0;
                } else {
                    newSPO2MinVal = Integer.parseInt(etPulseSpoMinUpdate.getText().toString());
                }


                String SpoMax = etPulseSpoMaxUpdate.getText().toString();
                int newSPO2MaxVal;
                if (SpoMax == null || SpoMax.equalsIgnoreCase("")) {
                    newSPO2MaxVal = 0;
                } else {
                    newSPO2MaxVal = Integer.parseInt(etPulseSpoMaxUpdate.getText().toString());
                }

                String SPO2AvgVal = etPulseSpoAvgUpdate.getText().toString();
                int newSPO2AvgVal;
                if (SPO2AvgVal == null || SPO2AvgVal.equalsIgnoreCase("")) {
                    newSPO2AvgVal = 0;
                } else {
                    newSPO2AvgVal = Integer.parseInt(SPO2AvgVal);
                }

                String startTimeValue = etPulseStartDateUpdate.getText().toString();
                String endTimeValue = etPulseEndDateUpdate.getText().toString();
                String SPOComment = etPulseCommentUpdate.getText().toString();
                if (SPOComment != null) {
                    poMeasurements.setComment(SPOComment);
                }
                // Creation time is local "yyyy-MM-dd HH:mm:ss"; global time is the same moment in
                // UTC with milliseconds.
                poMeasurements.setCreatedDate(stringFromDate(date, false));
                SimpleDateFormat dateFormat1 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.getDefault());
                dateFormat1.setTimeZone(TimeZone.getTimeZone("UTC"));
                poMeasurements.setGlobalTime(dateFormat1.format(date));


                if ((mPulseAvg != null && !mPulseAvg.isEmpty())) {
                    int value = Integer.parseInt(mPulseAvg);
                    // A pulse average of 0 is rejected with the same message as an empty one.
                    if (value != 0) {
                        poMeasurements.setPulseAvgVal(value);
                    } else {
                        showErrorMessage(getResources().getString(com.obbetia.connect.healthmanager.core.R.string.dialpulse));
                        return;
                    }
                } else {
                    showErrorMessage(getResources().getString(com.obbetia.connect.healthmanager.core.R.string.dialpulse));
                    return;
                }
                // SpO2 min/max pairing across both checks: min empty and max 98 stores min 0 and
                // max 98. Min 96 and max empty fails, because 96 <= 0 is false, and shows
                // dialSpoMinMax. Min 95 and max 98 stores both. Both empty store 0 and 0.
                if (newSPO2MinVal == 0) {
                    poMeasurements.setSPO2MinVal(newSPO2MinVal);
                } else {
                    if (newSPO2MinVal <= newSPO2MaxVal) {
                        poMeasurements.setSPO2MinVal(newSPO2MinVal);
                        poMeasurements.setSPO2MaxVal(newSPO2MaxVal);
                    } else {
                        showErrorMessage(getResources().getString(com.obbetia.connect.healthmanager.core.R.string.dialSpoMinMax));
                        return;
                    }
                }

                if (newSPO2MaxVal == 0) {
                    poMeasurements.setSPO2MaxVal(newSPO2MaxVal);
                } else {
                    if (newSPO2MinVal <= newSPO2MaxVal) {
                        poMeasurements.setSPO2MinVal(newSPO2MinVal);
                        poMeasurements.setSPO2MaxVal(newSPO2MaxVal);
                    } else {
                        showErrorMessage(getResources().getString(com.obbetia.connect.healthmanager.core.R.string.dialSpoMinMax));
                        return;
                    }
                }

                if (newSPO2AvgVal != 0) {
                    poMeasurements.setSPO2AvgVal(newSPO2AvgVal);
                } else {
                    showErrorMessage(getResources().getString(com.obbetia.connect.healthmanager.core.R.string.dialSpoAvg));
                    return;
                }

                // The day comes from the date field and the hour, minute and second from each time
                // field. Start later than end is rejected, while equal times are accepted.
                SimpleDateFormat sdf = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault());
                Date startTime = setTimeInDate(sdf.parse(mDate), dateFromString(mStartTime));
                Date endTime = setTimeInDate(sdf.parse(mDate), dateFromString(mEndTime));
                if (startTime.compareTo(endTime) > 0) {
                    showError(getResources().getString(com.obbetia.connect.healthmanager.core.R.string.dialEndStart));
                    return;
                }

                // Start and end times keep the full timestamp; the date fields hold the same day
                // at 00:00:00 through stringFromDate with isdate true.
                poMeasurements.setStartTime(stringFromDate(startTime, false));
                poMeasurements.setEndTime(stringFromDate(endTime, false));

                poMeasurements.setStartDate(stringFromDate(startTime, true));
                poMeasurements.setEndDate(stringFromDate(endTime, true));
                poMeasurements.setUserId(Constants.USER_ID);
                Intent in = new Intent();
                // Update path: copies the edited values onto the loaded record, keeps the old
                // creation date, stamps local update time and UTC global time, and writes the
                // record by its own id.
                if (isUpdateRecord) {
                    poMeasurement.setComment(poMeasurements.getComment());
                    poMeasurement.setStartDate(poMeasurements.getStartDate());
                    poMeasurement.setEndDate(poMeasurements.getEndDate());
                    poMeasurement.setStartTime(poMeasurements.getStartTime());
                    poMeasurement.setEndTime(poMeasurements.getEndTime());
                    poMeasurement.setSPO2AvgVal(poMeasurements.getSPO2AvgVal());
                    poMeasurement.setSPO2MaxVal(poMeasurements.getSPO2MaxVal());
                    poMeasurement.setSPO2MinVal(poMeasurements.getSPO2MinVal());
                    poMeasurement.setPulseAvgVal(poMeasurements.getPulseAvgVal());
                    poMeasurement.setCreatedDate(oldPoMeasurement.getCreatedDate());
                    poMeasurement.setUpdatedDate(stringFromDate(new Date(), false));
                    poMeasurement.setGlobalTime(getUtcFormat(new Date(), false));

                    insertOrUpdateDataCount = puHelper.updatePOMeasurement(poMeasurement, poMeasurement.getPOMeasurementId());
                    puHelper.insertIntoSyncQ(poMeasurement.getPOMeasurementId(), context);
                    measurementDate = poMeasurements.getStartDate().toString();
                    dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                    Date dateval = getDate(measurementDate);
                    measurementDate = dateFormat.format(dateval);
                    String fromDate;
                    // Recalculation runs from the old record's day to the new day, so moving a
                    // measurement to another date refreshes the averages of the day it left as
                    // well as the day it joined.
                    if (oldPoMeasurement.StartDate != null) {
                        dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                        dateval = getDate(oldPoMeasurement.StartDate);
                        fromDate = dateFormat.format(dateval);
                    } else {
                        fromDate = measurementDate;
                    }
                    puHelper.reCalculateAverages(Constants.USER_ID, fromDate, measurementDate);
                    Constants.isPulsetGraphNeedToUpdate = true;
                    Constants.isPulseRecordAddedOrUpdated = true;
                    if (isFromCategory) {
                        Constants.categoryDate = convertDateInDiaryFormat(measurementDate);
                    }

                    in.putExtra("CurrentMeasurementBP", poMeasurement);
                    // Result 1022 carries the updated record under "CurrentMeasurementBP".
                    getTargetFragment().onActivityResult(getTargetRequestCode(), 1022, in);
                    getDialog().dismiss();

                } else {
                    // Insert path: the update date stays null, and the helper returns the new row
                    // id or -1 for a duplicate, which is shown as an error with the dialog left
                    // open.
                    String flag = null;
                    poMeasurements.setUpdatedDate(flag);
                    insertOrUpdateDataCount = puHelper.insertPOMeasurement(poMeasurements);
                    if (insertOrUpdateDataCount == -1) {
                        showError(getResources().getString(com.obbetia.connect.healthmanager.core.R.string.DuplicateRecord));
                        return;
                    } else {
                        puHelper.insertIntoSyncQ(insertOrUpdateDataCount, context);
                        measurementDate = poMeasurements.getStartDate().toString();
                        dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                        Date dateval = getDate(measurementDate);
                        measurementDate = dateFormat.format(dateval);
                        String fromDate;
                        if (oldPoMeasurement.StartDate != null) {
                            dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                            dateval = getDate(oldPoMeasurement.StartDate);
                            fromDate = dateFormat.format(dateval);
                        } else {
                            fromDate = measurementDate;
                        }

                        puHelper.reCalculateAverages(Constants.USER_ID, fromDate, measurementDate);
                        Constants.isPulsetGraphNeedToUpdate = true;
                        Constants.isPulseRecordAddedOrUpdated = true;
                        if (isFromCategory) {
                            Constants.categoryDate = convertDateInDiaryFormat(measurementDate);
                        }

                        // The new id is set on the object before it is returned with result 1021,
                        // so the receiver can address the new row.
                        poMeasurements.setPOMeasurementId(insertOrUpdateDataCount);
                        in.putExtra("CurrentMeasurementBP", poMeasurements);
                        in.putExtra("isUpdatedRecord", false);
                        in.putExtra("orientation", 0);
                        getTargetFragment().onActivityResult(getTargetRequestCode(), 1021, in);
                        getDialog().dismiss();
                    }
                }
            } else {
                showErrorMessage(errorMsg);
                return;
            }
        } catch (Exception e) {
            // Any failure, such as an unparsable time or a missing record, only prints its trace,
            // and the dialog stays open with nothing reported.
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Created here, not in onViewCreated, so showDatePicker, onDateSet and onDateCancel depend
        // on onResume having run first.
        if (commonDataHelper == null) {
            commonDataHelper = new CommonDataHelper(getActivity());
        }
    }

    /**
     * Formats in the default time zone as "yyyy-MM-dd HH:mm:ss". With isdate true, hour, minute
     * and second are zeroed first, so a 14:35:20 timestamp becomes the same day at 00:00:00.
     * Returns "" if anything throws.
     */
    public String stringFromDate(Date date, boolean isdate) {
        String dateString = "";
        try {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            if (isdate) {
                calendar.set(Calendar.HOUR_OF_DAY, 0);
                calendar.set(Calendar.MINUTE, 0);
                calendar.set(Calendar.SECOND, 0);
            }
            date = calendar.getTime();
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            dateString = formatter.format(date);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dateString;
    }

    /**
     * Same zeroing as stringFromDate, but the result is UTC "yyyy-MM-dd'T'HH:mm:ss.SSS". The
     * zeroing happens in local time, so in a UTC+2 zone local midnight is printed as 22:00 of the
     * previous day.
     */
    public String getUtcFormat(Date date, boolean isdate) {
        String dateString = "";
        try {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            if (isdate) {
                calendar.set(Calendar.HOUR_OF_DAY, 0);
                calendar.set(Calendar.MINUTE, 0);
                calendar.set(Calendar.SECOND, 0);
            }
            date = calendar.getTime();
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
            formatter.setTimeZone(TimeZone.getTimeZone("UTC"));

            dateString = formatter.format(date);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dateString;
    }

    public void showErrorMessage(String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(com.obbetia.connect.healthmanager.core.R.string.Validations_RequireFieldMessage);
        builder.setMessage(msg);
        builder.setNeutralButton(com.obbetia.connect.healthmanager.core.R.string.Btn_Ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * Parses the input with "MM/dd/yyyy" and reformats it as "yyyy-MM-dd"; the two local names are
     * the reverse of how they are used. When parsing fails, the input string is returned
     * unchanged.
     */
    private String convertDateInDiaryFormat(String date) {
        Date stratDate = new Date();
        String outputPattern = "MM/dd/yyyy";
        String inputPattern = "yyyy-MM-dd";
        SimpleDateFormat Inputformat = new SimpleDateFormat(outputPattern);
        SimpleDateFormat Outputformat = new SimpleDateFormat(inputPattern);
        String str = date;

        try {
            stratDate = Inputformat.parse(date);
            str = Outputformat.format(stratDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return str;
    }

    /**
     * Results sent to this fragment are ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * Combines the year, month and day of date with the hour, minute and second of time. A day at
     * 00:00 plus a parsed 09:15 gives that day at 09:15:00; milliseconds come from date.
     */
    public Date setTimeInDate(Date date, Date time) {
        Calendar cTime = Calendar.getInstance();
        cTime.setTime(time);
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        c.set(Calendar.HOUR_OF_DAY, cTime.get(Calendar.HOUR_OF_DAY));
        c.set(Calendar.MINUTE, cTime.get(Calendar.MINUTE));
        c.set(Calendar.SECOND, cTime.get(Calendar.SECOND));
        return c.getTime();
    }

    /**
     * 12-hours (hh:mm a) for entire app (time Format) 24-hours (HH:mm) for
     * entire app (time Format)
     */

    public Date dateFromString(String strTime) throws ParseException {
        // Parses a time field using the app-wide format; the result's own date is not meaningful,
        // and only its time of day is used by setTimeInDate. In 12-hour mode the AM/PM text must
        // match meridianFormat, so that array must already be loaded. A 24-hour field's trailing
        // space is ignored, because parsing stops after the pattern.
        SimpleDateFormat formatter = null;
        if (Constants.TIME_FORMAT.equals("24-hours")) {
            formatter = new SimpleDateFormat("HH:mm", Locale.getDefault());
            return formatter.parse(strTime);
        } else {
            formatter = new SimpleDateFormat("hh:mm a", Locale.getDefault());
            DateFormatSymbols dfs = new DateFormatSymbols(Locale.getDefault());
            dfs.setAmPmStrings(meridianFormat);
            formatter.setDateFormatSymbols(dfs);
            return formatter.parse(strTime);

        }

    }
    /**
     * Splits the field text at the colon and the first space, for example "03:45 PM" gives hour
     * "03", minute "45" and a difference of 12. In 24-hour mode "14:05 " leaves an empty meridian,
     * so the difference stays 0. For 12 AM the hour becomes "0". The pieces are passed to the time
     * picker, which reports back through onTimeSet.
     */
    public void setTimeFromDialog(EditText textView) {
        String time1="";


            time1 = textView.getText().toString();

       int colonIndex = time1.indexOf(":");
        int spaceIndex = time1.indexOf(" ");
        mHr = time1.substring(0, colonIndex);
        mMin = time1.substring(colonIndex + 1, spaceIndex);
        mMeridian = time1.substring(spaceIndex + 1);
        if (mMeridian.equals(meridianFormat[1]) && !mHr.equals("12")) {
            mHourDifference = 12;
        } else if (mHr.equals("12") && mMeridian.equals(meridianFormat[1]))
            mHourDifference = 0;
        else if (mHr.equals("12") && mMeridian.equals(meridianFormat[0])) {
            mHourDifference = 0;
            mHr = "" + (Integer.parseInt(mHr) - 12);
        }           
        else
            mHourDifference = 0;

        Bundle txt = new Bundle();
        txt.putString("Hour", mHr);
        txt.putString("Minute", mMin);
        txt.putInt("HourDifference", mHourDifference);

        Calendar calendar = Calendar.getInstance();
        int nHour = calendar.get(Calendar.HOUR_OF_DAY);
        int nMin = calendar.get(Calendar.MINUTE);

        DialogFragment tpicker = TimePickerFragment.newInstance(textView, "start");
        tpicker.setArguments(txt);
        tpicker.show(getActivity().getSupportFragmentManager(), "timepicker");

        }

    @Override
    public void onDateCancel() {
        try {
            commonDataHelper.changeLocale(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /* Called when the user sets the time in the TimePickerFragment.
     * We extract the Hour & Minute here and set the start or end field accordingly
     *
     */

    public void onTimeSet(int hour, int minute) {
        // Receives the picked 24-hour time and pads hour and minute to two digits, so 9 and 5
        // become "09" and "05". If date is neither "start" nor "end", no field is changed.
        mHr = hour + "";
        mMin = minute + "";
        if (mHr.length() != 2) {
            mHr = 0 + mHr;
        }
        if (mMin.length() != 2) {
            mMin = 0 + mMin;
        }
        if (Constants.TIME_FORMAT.equals("24-hours")) {
            if(date.equalsIgnoreCase("start")) {

                // The trailing space keeps the "HH:mm " shape that setTimeFromDialog needs to find
                // the end of the minutes.
                etPulseStartDateUpdate.setText(mHr + ":" + mMin + " ");

            }else if(date.equalsIgnoreCase("end")){
                etPulseEndDateUpdate.setText(mHr + ":" + mMin + " ");

            }
        } else {
            // 24-hour to 12-hour: 0 becomes 12 AM, 1 to 11 stay AM, 12 stays PM, and 13 to 23 lose
            // 12 and become PM. So 15 and 7 become "03:07" followed by the PM string.
            mMeridian = "";
            if (hour > 12) {
                hour = hour - 12;
                mMeridian = meridianFormat[1];
            } else if (hour == 0) {
                hour = hour + 12;
                mMeridian = meridianFormat[0]; //"AM";
            } else if (hour == 12) {
                mMeridian = meridianFormat[1]; //"PM";
            } else {
                mMeridian = meridianFormat[0];
            }
            mHr = hour + "";
            mMin = minute + "";
            if (mHr.length() != 2) {
                mHr = 0 + mHr;
            }
            if (mMin.length() != 2) {
                mMin = 0 + mMin;
            }
            if(date.equalsIgnoreCase("start")) {

                etPulseStartDateUpdate.setText(mHr + ":" + mMin + " " + mMeridian);

            }else if(date.equalsIgnoreCase("end")){
                etPulseEndDateUpdate.setText(mHr + ":" + mMin + " " + mMeridian);

            }

        }
    }

    @Override
    public void onDateSet(int year, int month, int day) {
        // Applies the picked zero-based month, as received, onto the calendar prepared by
        // showDatePicker. It writes the result in DATE_FORMAT and then restores the locale
        // switched before the picker opened.
        try {
            dateTimeCalendar.set(Calendar.YEAR, year);
            dateTimeCalendar.set(Calendar.MONTH, month);
            dateTimeCalendar.set(Calendar.DAY_OF_MONTH, day);
            SimpleDateFormat formatter = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault());

            etPulseDateUpdate.setText(formatter.format(dateTimeCalendar.getTime()));
            commonDataHelper.changeLocale(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
