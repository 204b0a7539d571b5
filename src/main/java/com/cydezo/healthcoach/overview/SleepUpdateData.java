/*
 * Dialog for adding, viewing, editing and deleting one night's sleep record: a circular slider
 * sets bedtime and wake time, and the span between them becomes the total sleep. On creation the
 * arguments choose either a record by id or today's record, else default values; the previous and
 * next arrows shift the date by one day and reload. Save validates and runs UserOperationTask with
 * true (insert or update, chosen by isUpdateRecord); delete confirms and runs it with false. The
 * task reads fields the form filled (mStartTime, mEndTime, mTotalSleep, sleepMeasurementId) on a
 * pool thread, then reports a result Intent to the listener.
 */
package com.cydezo.healthcoach.overview;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.obbetia.connect.healthmanager.core.controls.DatePickerFragment;
import com.obbetia.connect.healthmanager.core.controls.On24HourTimeSetListener;
import com.obbetia.connect.healthmanager.core.controls.OnDateCancelListener;
import com.obbetia.connect.healthmanager.core.controls.OnDateSetListener;
import com.obbetia.connect.healthmanager.core.controls.TimePicker24HourFragment;
import com.obbetia.connect.healthmanager.core.json.SleepDetailsJSON;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.core.util.GraphUtilities;
import com.obbetia.connect.healthmanager.data.datahelper.CommonDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.Medication;
import com.obbetia.connect.healthmanager.data.datahelper.MedicationDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.SleepDataHelper;
import com.gardedex.connect.HealthForYou.R;
import com.gardedex.connect.HealthForYou.logger.Logger;
import com.gardedex.connect.HealthForYou.logger.LoggerFactory;
import com.dalnenor.bleapi.SleepMeasurements;
import com.cydezo.healthcoach.application.ApplicationMgmt;
import com.cydezo.healthcoach.widget.CircularSliderRange;
import com.cydezo.healthcoach.widget.ThumbEvent;
import com.cydezo.util.GIFHorizontalProgressDialog;
import com.cydezo.util.Utilities;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the date and 24-hour time picker callbacks so those pickers report back into this
 * form; clicks on the arrows, the medication link and the buttons all route through onClick.
 */
public class SleepUpdateData extends DialogFragment implements View.OnClickListener, OnDateSetListener, OnDateCancelListener, On24HourTimeSetListener
{
	private static final String TAG = "SleepUpdateData";

	private final Logger log = LoggerFactory.getLogger( SleepUpdateData.class );

	private TextView tvSave = null, tvCancel = null;
	/**
	 * Passed to ApplicationMgmt.setTrackerScreenName when the view is created.
	 */
	public static final int TAG_ID = SleepFragmentNew.TAG_ID + 1;

	/**
	 * Source keys handed to the time pickers and matched on their callbacks to tell which field a
	 * chosen time belongs to; TOTAL_SLEEP writes the bedtime and AWAKE the wake time.
	 */
	private final String TOTAL_SLEEP = "TotalSleep";
	private final String AWAKE = "Awake";

	/**
	 * True when Save should update sleepMeasurementId instead of inserting; set from the arguments
	 * and again whenever a record is loaded, cleared when a day without a record is shown.
	 */
	private boolean isUpdateRecord = false;
	private boolean isDeleteModeOn = false;
	/**
	 * Id of the record shown; after an insert it becomes the new id, so later updates, deletes and
	 * medication links use it.
	 */
	private int sleepMeasurementId = 0;
	private int insertedMeasurementId = 0;
	/**
	 * Result of the last insert or update, the new id or the affected row count. onPostExecute
	 * treats 0 or less as a duplicate, and insertMedicationRef uses it as the sleep id for a
	 * freshly inserted record.
	 */
	private int mInsertUpdateCounter = 0;

	private int  dataListPosition, timelineTabPosition;
	/**
	 * Text for the total-sleep and awake fields; the slider puts bedtime and wake clock times
	 * here, while a loaded record puts stored durations.
	 */
	private String mTotalSleepValue = "", mAwakeValue = "";
	/**
	 * Bedtime and wake time as "HH:mm"; the total is the span from mStartTime to mEndTime, and
	 * both are written as the two detail rows on save. They stay empty until a slider callback or
	 * onTimeSet sets them.
	 */
	private String mStartTime = "", mEndTime = "";
	/**
	 * Total sleep as an "HH:mm" duration; insert and update convert it to minutes for the stored
	 * total.
	 */
	private String mTotalSleep = "";
	/**
	 * Source string of the loaded record; updateSleepMeasurement reuses its part from "SLM" on,
	 * and deleteSleepMeasurement identifies the record by it.
	 */
	private String mMeasurementSource = "";

	private SimpleDateFormat simpleDateFormat;

	public CircularSliderRange circularSliderRange;

	/**
	 * Data helpers used by the handlers and the background task; onResume recreates any that are
	 * null.
	 */
	private CommonDataHelper commonDataHelper = null;
	private SleepDataHelper sleepDataHelper = null;
	private MedicationDataHelper medicationDataHelper = null;
	/**
	 * Set by showDatePicker and written by onDateSet, so the picked date keeps the calendar
	 * showDatePicker prepared.
	 */
	private Calendar dateTimeCalendar = null;
	/**
	 * Medications from the last picker result; insertMedicationRef writes one link per entry.
	 */
	private ArrayList<Medication> medicationData = null;
	private SleepUpdateDataListener listener;
	/**
	 * Created on the first task run and reused for later runs.
	 */
	private GIFHorizontalProgressDialog progressDialog = null;
	/**
	 * The record shown, or null for a day without one; after a save it is reloaded and sent back
	 * in the result Intent.
	 */
	private SleepMeasurements sleepMeasurement = null;

	/**
	 * Latest total and wake values; isValidate reads totalSleepFromCircPicker, so "00:00" here
	 * blocks Save.
	 */
	public String totalSleepFromCircPicker = "", awakeFromCircPicker= "";

	boolean isNewMeasurement = false;

	/**
	 * Sleep goal in minutes, from the loaded record or the user's settings; the slider subtracts
	 * the new total from it to show the time left.
	 */
	int goalSleepValue;
	/**
	 * Records whether the task's last save was an update; onPostExecute asks for a toast only
	 * after an insert.
	 */
	boolean isUpdateRecords;

	private EditText etMeasurementDate = null;
	private EditText etComment = null;
	private EditText etMedicationName = null;
	private EditText etTotalSleep = null;
	private EditText etAwake = null;
	private TextView tvTotalSleep = null;
	private TextView tvMedicationLink = null;
	private TextView tvManualMeasurement = null;

	private TextView txtDatePrevious = null;
	private TextView txtDateNext = null;
	private TextView txtSleepTime = null;
	private TextView txtSleepTargetValue = null;

	private Button btnUpdate = null;
	private Button btnDelete = null;

    private ScrollView scrollView = null;

    /**
     * Custom time dialog built by showTimePickerDialog; its Set and Cancel buttons dismiss it
     * through this field.
     */
    private Dialog alertDialog;

    /**
     * Zero-padded labels for the wheels in showTimePickerDialog, "00" to "23" and "00" to "59";
     * the wheel values index into them.
     */
    String[] arrHour2 = new String[24];
    String[] arrMinute2 = new String[60];
    private String mHr = "", mMin = "";
    /**
     * Set by the time dialog's Set button to the chosen "HH:mm".
     */
    private String mTotalExerciseTime = "";
    /**
     * Current wheel positions, used as indexes into arrHour2 and arrMinute2 when either wheel
     * changes.
     */
    int selectedHour, selectedMinute;

    /**
     * Which field the wheel dialog edits, TOTAL_SLEEP or AWAKE; both wheel listeners branch on it.
     */
    private String source = "";

    /**
     * Set together by getMeasurementDetails: true for a manual record, false for a device record.
     */
    boolean sleepClickable = true;
    boolean awakeClickable = true;
    boolean lightSleepClickable = true;
    boolean veryLightSleepClickable = true;
    boolean dateClickable = true;

    public Context mContext;

    /**
     * Creates the dialog without a listener, so saveRecord only dismisses it. With just "title" in
     * the arguments, onViewCreated reads isUpdatedRecord as false and looks for today's record.
     */
    static SleepUpdateData newInstance(String message) {
        SleepUpdateData sendData = new SleepUpdateData();
        Bundle bundle = new Bundle();
        bundle.putString("title", message);
        sendData.setArguments(bundle);
        return sendData;
    }

    /**
     * The listener is kept in a field, not in the arguments, so an instance the framework
     * recreates from its arguments has none.
     */
    static SleepUpdateData newInstance(String message, SleepUpdateDataListener listener) {
        SleepUpdateData sendData = new SleepUpdateData();
        Bundle bundle = new Bundle();
        sendData.listener = listener;
        bundle.putString("title", message);
        sendData.setArguments(bundle);
        return sendData;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_dialog_sleepdata, container);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ApplicationMgmt.setTrackerScreenName(TAG_ID);
        mContext = getContext();
        System.out.println("StatusDialogStatusalt");

        // Helpers are created here before any loading below, because setSleepLastMeasurement and
        // the record lookups need sleepDataHelper.
        commonDataHelper = new CommonDataHelper(getActivity());

        sleepDataHelper = new SleepDataHelper(getActivity());

        medicationDataHelper = new MedicationDataHelper(getActivity());

        scrollView = view.findViewById( com.dalnenor.bleapi.R.id.scrollView );
        // Starts the form scrolled to the top.
        scrollView.smoothScrollTo( 0, 0 );

        // Declare/Initialize components of user sleep data
        etMeasurementDate = (EditText) view.findViewById(R.id.etDate);
        etTotalSleep = (EditText) view.findViewById(R.id.etTotalSleep);
        etAwake = (EditText) view.findViewById(R.id.etAwake);
        etComment = (EditText) view.findViewById(R.id.etComment);
        etMedicationName = (EditText) view.findViewById(R.id.etMedication);
        tvTotalSleep = (TextView) view.findViewById(R.id.tvTotalSleepUpdate);
        tvMedicationLink = (TextView) view.findViewById(R.id.tvMedicationLink);
        tvManualMeasurement = (TextView) view.findViewById( R.id.tvManualMeasurement );

        txtDatePrevious = (TextView) view.findViewById(R.id.txtDatePrevious);
        txtDateNext = (TextView) view.findViewById(R.id.txtDateNext);
        // The next-day arrow starts hidden because a fresh dialog opens on today; onPrevNextClick
        // and sleepnextarrow show it again for earlier dates.
        txtDateNext.setVisibility(View.INVISIBLE);
        txtSleepTime = (TextView) view.findViewById(R.id.txtSleepTime);
        txtSleepTargetValue = (TextView) view.findViewById(R.id.txtSleepTargetValue);

        circularSliderRange = view.findViewById(R.id.circular);

        // Both thumbs start at 00:00; a loaded record repositions them in getMeasurementDetails.
        circularSliderRange.setStartTime( 0, 0 );
        circularSliderRange.setEndTime( 0, 0 );

        // The start thumb carries the sun image and reports the wake time; the end thumb carries
        // the moon and reports bedtime, matching the callbacks below. setFormEditable swaps these
        // for the locked images.
        circularSliderRange.setStartThumbImage(ContextCompat.getDrawable(getActivity(), R.drawable.sleep_sun_editable));
        circularSliderRange.setEndThumbImage(ContextCompat.getDrawable(getActivity(), R.drawable.sleep_moon_editable));

        // Only the two time callbacks change state; the value and event callbacks just log.
        circularSliderRange.setOnSliderRangeMovedListener( new CircularSliderRange.OnSliderRangeMovedListener()
        {
            @Override
            public void onStartSliderMoved(double value)
            {
                Log.d(TAG, "onStartSliderMoved:" + value);
            }

            @Override
            public void onEndSliderMoved(double value)
            {
                Log.d(TAG, "onEndSliderMoved:" + value);
            }

            @Override
            public void onStartSliderEvent(ThumbEvent event)
            {
                Log.d(TAG, "onStartSliderEvent:" + event);
            }

            @Override
            public void onEndSliderEvent(ThumbEvent event)
            {
                Log.d(TAG, "onEndSliderEvent:" + event);
            }

            @Override
            public void onStartSliderTime(String startSliderTimeStr)
            {
                Log.i(TAG, "Awake Time:" + startSliderTimeStr);
                // The start thumb is the wake time, so it feeds the awake value and the end of the
                // sleep range. Moving only this thumb does not recompute the total; that happens
                // in onEndSliderTime.
                awakeFromCircPicker = startSliderTimeStr;
                mAwakeValue = startSliderTimeStr;
                mEndTime = startSliderTimeStr;
            }

            @Override
            public void onEndSliderTime(String endSliderTimeStr)
            {
                Log.i(TAG, "Sleep Time:" + endSliderTimeStr);

                // The end thumb is bedtime, the start of the sleep range; from it and the last
                // wake time the total is recomputed and the goal text refreshed.
                mTotalSleepValue = endSliderTimeStr;
                mStartTime = endSliderTimeStr;


                int awakeinMin = convertTimeIntoMinutes(mAwakeValue);

                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm");
                int hours = 0, mins = 0;
                try {
                    // Both times parse onto the same base day, so their millisecond difference is
                    // the clock span. If no wake time has been set yet, mEndTime is empty, parsing
                    // fails and the total stays 00:00.
                    Date startTime = simpleDateFormat.parse(mStartTime);
                    Date endTime = simpleDateFormat.parse(mEndTime);

                    long difference = endTime.getTime() - startTime.getTime();
                    // Sleep range crosses midnight
                    if(difference < 0) {
                        // Wraps the span through midnight. Example: bedtime 23:00 and wake 07:00
                        // give -16 h, then (24:00 - 23:00) + (07:00 - 00:00) = 1 h + 7 h = 8 h.
                        // The lenient parser reads "24:00" as midnight of the following day.
                        Date dateMax = simpleDateFormat.parse("24:00");
                        Date dateMin = simpleDateFormat.parse("00:00");
                        difference = (dateMax.getTime() - startTime.getTime()) + (endTime.getTime() - dateMin.getTime());
                    }
                    // Splits the milliseconds into whole days, hours and minutes; with both times
                    // inside one day the days part is 0. Example: 8.5 h = 30,600,000 ms gives 8
                    // hours and 30 minutes.
                    int days = (int) (difference / (1000*60*60*24));
                    hours = (int) ((difference - (1000*60*60*24*days)) / (1000*60*60));
                    mins = (int) (difference - (1000*60*60*24*days) - (1000*60*60*hours)) / (1000*60);
                    Log.i("log_tag","Hours: "+hours+", Mins: "+mins);
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                String tempStr = "";

                // Zero-pads hours and minutes into "HH:mm", e.g. 8 and 5 become "08:05".
                if(hours < 10)
                {
                    tempStr = "0" + hours;
                }
                else
                {
                    tempStr = "" + hours;
                }

                if(mins < 10)
                {
                    tempStr = tempStr + ":" + "0" + mins;
                }
                else
                {
                    tempStr = tempStr + ":" + mins;
                }

                // Shows the total with the hours label and keeps it as mTotalSleep for saving and
                // as totalSleepFromCircPicker for validation.
                txtSleepTime.setText(tempStr+" "+ getResources().getString(com.obbetia.connect.healthmanager.core.R.string.SleepDatalist_lblHours));
                mTotalSleep = tempStr;

                totalSleepFromCircPicker = mTotalSleep;

                // The difference is goal minus the new total, mTotalSleep. A negative value
                // shows the "target achieved" text. Otherwise the remaining minutes are formatted
                // through Utilities.
                int actualLeftTime = goalSleepValue - convertTimeIntoMinutes(mTotalSleep);
                // Example: goal 480 with a total of 08:30 (510) gives -30 and the achieved text; a
                // total of 07:30 (450) leaves 30 minutes.
                if (actualLeftTime < 0){
                    txtSleepTargetValue.setText( getResources().getString(R.string.activity_target_achieved));

                }
                else {
                    txtSleepTargetValue.setText( Utilities.convertMinutesIntoTime(actualLeftTime, false) + " h " + getResources().getString(com.obbetia.connect.healthmanager.core.R.string.untill_target_set));
                }
            }
        });


        btnUpdate = (Button) view.findViewById(R.id.btnUpdate);

        btnDelete = (Button) view.findViewById(R.id.btnDelete);
        tvSave = (TextView) view.findViewById(R.id.tvSave);
        tvCancel = (TextView) view.findViewById(R.id.tvCancel);


        // Appends a superscript asterisk to the total-sleep label through HTML.
        tvTotalSleep.setText(Html.fromHtml(tvTotalSleep.getText().toString() + "<sup>&nbsp;*</sup>"));
        // The medication link is shown as bold, underlined text.
        String tempString = "<u><b>" + getResources().getString(com.obbetia.connect.healthmanager.core.R.string.Sleep_DataEdit_AddMedications) + "</b></u>";
        tvMedicationLink.setText(Html.fromHtml(tempString));

        //Disabling edittext of the medication field
        etMedicationName.setEnabled( false );

        // Enabling listener for onclick event
        txtDateNext.setOnClickListener(this);
        txtDatePrevious.setOnClickListener(this);
        tvMedicationLink.setOnClickListener(this);
        btnUpdate.setOnClickListener(this);
        btnDelete.setOnClickListener(this);
        tvSave.setOnClickListener(this);
        tvCancel.setOnClickListener(this);

        // Get arguments
        Bundle objBundle = getArguments();

        if (objBundle != null) {

            // Reads the load mode: with isUpdatedRecord the given id is loaded and Delete is
            // shown; otherwise today's record is looked up.
            isUpdateRecord = objBundle.getBoolean("isUpdatedRecord");

            if (isUpdateRecord) {
                btnDelete.setVisibility(View.VISIBLE);
            } else {
                btnDelete.setVisibility(View.GONE);
            }
            sleepMeasurementId = objBundle.getInt("id");
            // List and timeline tab positions are only passed back in the result Intent.
            dataListPosition = objBundle.getInt("dataListPositionSleep", 0);
            timelineTabPosition = objBundle.getInt("TimelineTabPosition", 0);

            isDeleteModeOn = objBundle.getBoolean("isDeleteModeOn");

            if (isUpdateRecord) {
                // If the id matches no record, getMeasurementDetails receives null and the form
                // keeps its initial layout.
                sleepMeasurement = sleepDataHelper.selectSleepMeasurementByMeasurementId(sleepMeasurementId);
                getMeasurementDetails(sleepMeasurement);
            }
            else
                {
                // Loads today's record if one exists, leaving sleepMeasurement null otherwise.
                setSleepLastMeasurement();

                if (sleepMeasurement != null)
                {
                    // A record for today switches the dialog to edit mode, so Save updates it
                    // instead of adding a second record for the same day; its details are filled
                    // again here.
                    isUpdateRecord = true;
                    getMeasurementDetails(sleepMeasurement);
                }
                else
                {
                    // No record today: fill today's date and zero values for a new entry.
                    setDefaultValuesFirstTime();
                }
            }
        }

        SimpleDateFormat datefor = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault());
        simpleDateFormat = datefor;

        try {
            if (!datefor.parse(etMeasurementDate.getText().toString()).equals( simpleDateFormat.format(new Date()))) {
                Date date = simpleDateFormat.parse(etMeasurementDate.getText().toString());
                Calendar cals = Calendar.getInstance();
                cals.setTime(date);
                cals.add(Calendar.DATE, 1);
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onClick(View v) {

        switch(v.getId())
        {
            // The next arrow is hidden while the shown date is today, so this case only fires for
            // earlier dates.
            case R.id.txtDateNext:
                onPrevNextClick(true);
                break;
            case R.id.txtDatePrevious:
                onPrevNextClick(false);
                break;
            case R.id.tvMedicationLink:

                addMedicationToMeasurement();
                break;

            case R.id.tvCancel :
                // Cancel closes without saving anything.
                getDialog().dismiss();
                break;

            case R.id.tvSave :

                // Validation shows its own error alert and returns false, in which case nothing
                // runs.
                if (isValidate()) {
                    // true tells the task to save; it inserts or updates depending on
                    // isUpdateRecord. The pool executor lets it run beside other AsyncTasks
                    // instead of queueing behind them.
                    new UserOperationTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, true);

                    Constants.IS_NEW_TASK = true;
                }
                break;

            case R.id.btnDelete:
                // Only opens the confirmation dialog; the delete itself runs after Yes.
                deleteMeasurement();

                Constants.IS_NEW_TASK = true;
                break;

            default :
                break;

        }
    }

    /**
     * Moves the form one day back or forward and shows that day's record, or defaults for a new
     * entry if it has none. The date text, arrow visibility, loaded record and edit mode change
     * together. Example: shown day D, previous gives D-1 and next gives D+1.
     */
    private void onPrevNextClick(boolean isNext) {

        simpleDateFormat = new SimpleDateFormat( Constants.DATE_FORMAT, Locale.getDefault() );

        Calendar cals = Calendar.getInstance();
        try {

            // Today's date in the display format, used to hide the next arrow once the form
            // reaches today.
            String currentDate = simpleDateFormat.format(new Date());
            Date prevDate = simpleDateFormat.parse(etMeasurementDate.getText().toString());
            if(isNext) {
                if (!prevDate.equals( currentDate )) {
                    cals.setTime(prevDate);
                    cals.add(Calendar.DATE, 1);
                }
            } else {
                cals.setTime(prevDate);
                cals.add(Calendar.DATE, -1);
            }

            String prevDate2 = simpleDateFormat.format(cals.getTime());
            etMeasurementDate.setText(prevDate2);

            // Compares display strings, so the arrow hides exactly when the new date text equals
            // today's.
            if (etMeasurementDate.getText().toString().trim().equals( currentDate.toString() ))
            {
                txtDateNext.setVisibility( View.INVISIBLE );
            }
            else
            {
                txtDateNext.setVisibility( View.VISIBLE );
            }

            // The lookup uses the same shifted day, formatted with its time of day.
            Calendar calendar = Calendar.getInstance();
            calendar.setTime( prevDate );
            calendar.add( Calendar.DATE, isNext ? 1 : -1 );


            SimpleDateFormat dateforMesDate = new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss", Locale.getDefault() );
            String measuredDateTime = dateforMesDate.format( calendar.getTime() );
            ArrayList<SleepMeasurements> sleepList = sleepDataHelper.getSleepMeasurmentListByMeasurementDate( -1, measuredDateTime, 1 );

            // A record is accepted only if its date, cut back to midnight, equals the target day's
            // time exactly; a record from another day returned by the lookup is ignored and
            // defaults are shown.
            if (sleepList != null && sleepList.size() > 0) {
                sleepMeasurement = sleepList.get( 0 );

                //  Checking Date
                SimpleDateFormat dateFormat = new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss", Locale.getDefault() );
                Date date = new Date();
                Date date2 = null;
                try {
                    date2 = dateFormat.parse( sleepMeasurement.getDate() );
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                Date strMeasureDate = calendar.getTime();

                Calendar calEndDate = Calendar.getInstance();
                calEndDate.setTime( date2 );
                calEndDate.set( Calendar.HOUR_OF_DAY, 0 );
                calEndDate.set( Calendar.MINUTE, 0 );
                calEndDate.set( Calendar.SECOND, 0 );
                calEndDate.set( Calendar.MILLISECOND, 0 );

                Date strRetrivedDate = calEndDate.getTime();

                if (strMeasureDate.getTime() == strRetrivedDate.getTime())
                {
                    sleepMeasurement = sleepList.get( 0 );
                    // Switching to an existing record sets edit mode and its id, so Save updates
                    // it.
                    isUpdateRecord = true;
                    sleepMeasurementId = sleepMeasurement.getSleepMasterId();
                    getMeasurementDetails( sleepMeasurement );
                }
                else
                {
                    // No record for this day: clear the loaded record so Save inserts a new one
                    // for the shown date.
                    sleepMeasurement = null;
                    isUpdateRecord = false;
                    setDefaultValues();
                }

            }
            else {
                sleepMeasurement = null;
                isUpdateRecord = false;
                setDefaultValues();
            }


        } catch (ParseException e) {
            e.printStackTrace();
        }
    }


    /**
     * Loads today's measurement, or resets to default values if there is none
     */
    private void setSleepLastMeasurement() {

        Calendar c = Calendar.getInstance();
        // Queries with today's date as "yyyy-MM-dd".
        String todayDate = new SimpleDateFormat( "yyyy-MM-dd", Locale.getDefault()).format(c.getTime());
        ArrayList<SleepMeasurements> sleepList = sleepDataHelper.getSleepMeasurmentListByMeasurementDate( -1, todayDate ,1 );

        if ( sleepList != null && sleepList.size() > 0 )
        {
            sleepMeasurement = sleepList.get( 0 );

            //  Checking Date
            SimpleDateFormat dateFormat = new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss", Locale.getDefault() );
            Date date = new Date( );
            Date date2 = null;

            try
            {
                date2 = dateFormat.parse(sleepMeasurement.getDate() );

            }
            catch ( ParseException e )
            {
                e.printStackTrace();
            }



            // Today and the record's date are both truncated to midnight so only the calendar day
            // is compared; a record stamped late today still matches.
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            Date strStartDate = calendar.getTime();


            calendar.setTime(date2);
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            Date strEndDate = calendar.getTime();


            if (strStartDate.getTime() == strEndDate.getTime())
            {
                sleepMeasurement = sleepList.get(0);
                // Keeps the id so a later save updates this record.
                sleepMeasurementId = sleepMeasurement.getSleepMasterId();
                getMeasurementDetails(sleepMeasurement);
            } else {

                // The record found is for another day, so the form starts blank.
                sleepMeasurement = null;
                setDefaultValues();
            }

        } else {

            setDefaultValues();
            sleepMeasurement = null;

        }


    }

    /**
     * Filling default values
     */

    private void setDefaultValues() {

        // Set Default values
        etTotalSleep.setText( "00:00" );
        // Unlike setDefaultValuesFirstTime this keeps the date the arrows moved to, hides Delete
        // and unlocks the form. mStartTime, mEndTime and mTotalSleep are not cleared here.
        circularSliderRange.setStartTime(0, 0);
        circularSliderRange.setEndTime(0, 0);

        // Zero here makes isValidate reject Save until the slider sets a real total.
        totalSleepFromCircPicker = "00:00" ;

        etAwake.setText( "00:00" );
        awakeFromCircPicker = "00:00";

        txtSleepTime.setText( "00:00" + " " + getResources().getString( com.obbetia.connect.healthmanager.core.R.string.SleepDatalist_lblHours));
        // Nothing slept yet, so the full goal is shown as time left.
        txtSleepTargetValue.setText( Utilities.convertMinutesIntoTime( Constants.currentUserActivitySensorSettings.getGoalSleep(), false) + " h bis zum gesetzten Ziel" );

        isNewMeasurement = true;
        goalSleepValue = Constants.currentUserActivitySensorSettings.getGoalSleep();
        // A blank day has no record to delete.
        btnDelete.setVisibility( View.INVISIBLE );

        etComment.setText( "" );

        // A previously shown device record may have locked the form; unlock it for manual entry.
        setFormEditable( true );

    }

    /**
     * Unlocks or locks the slider (with its thumb images), the comment and Save. A device record
     * locks them; manual entry unlocks them.
     */
    private void setFormEditable(boolean editable) {
        circularSliderRange.setViewEnable(editable);
        circularSliderRange.setStartThumbImage( ContextCompat.getDrawable( getActivity(), editable ? R.drawable.sleep_sun_editable : R.drawable.sleep_sun_not_editable ) );
        circularSliderRange.setEndThumbImage( ContextCompat.getDrawable( getActivity(), editable ? R.drawable.sleep_moon_editable : R.drawable.sleep_moon_not_editable ) );
        etComment.setFocusable( editable );
        etComment.setFocusableInTouchMode( editable );
        // Save is both unclickable and disabled when locked, so onClick never receives it for a
        // device record.
        tvSave.setClickable( editable );
        tvSave.setEnabled( editable );
    }


    /**
     * First-open defaults: puts today's date in the date field and zero values on the form. Unlike
     * setDefaultValues it leaves Delete's visibility and the lock state as onViewCreated set them.
     */
    private void setDefaultValuesFirstTime() {

        SimpleDateFormat idf = new SimpleDateFormat( Constants.DATE_FORMAT, Locale.getDefault() );
        Date idate = new Date(System.currentTimeMillis());
        etMeasurementDate.setText( idf.format( idate ) );

        etTotalSleep.setText( "00:00" );
        circularSliderRange.setStartTime(0, 0);
        circularSliderRange.setEndTime(0, 0);

        totalSleepFromCircPicker = "00:00" ;

        etAwake.setText( "00:00" );
        awakeFromCircPicker = "00:00";

        txtSleepTime.setText( "00:00" + " " + getResources().getString( com.obbetia.connect.healthmanager.core.R.string.SleepDatalist_lblHours));
        txtSleepTargetValue.setText( Utilities.convertMinutesIntoTime( Constants.currentUserActivitySensorSettings.getGoalSleep(), false) + " h bis zum gesetzten Ziel" );

        isNewMeasurement = true;
        goalSleepValue = Constants.currentUserActivitySensorSettings.getGoalSleep();

    }


    /**
     * Re-sets the date text in the display format and hides the next arrow when that text equals
     * today's date, showing it otherwise. Called after a record is loaded, whose date may lie in
     * the past.
     */
    private void sleepnextarrow() {

        simpleDateFormat = new SimpleDateFormat( Constants.DATE_FORMAT, Locale.getDefault() );

        Date todayDate = new Date(System.currentTimeMillis());
        Date prevDate ;

        try {
            prevDate = simpleDateFormat.parse( etMeasurementDate.getText().toString() );
            String date22 = simpleDateFormat.format(new Date());

            if (!prevDate.equals( date22 )) {

                Date date = simpleDateFormat.parse( etMeasurementDate.getText().toString() );
                Calendar cal = Calendar.getInstance();
                cal.setTime(date);
                String prevDate2 = simpleDateFormat.format(cal.getTime());

                etMeasurementDate.setText( prevDate2 );

                if (etMeasurementDate.getText().toString().trim().equals( date22.toString() ))
                {
                    txtDateNext.setVisibility( View.INVISIBLE );

                }
                else
                {
                    txtDateNext.setVisibility( View.VISIBLE );
                }

            }
            else
            {

                txtDateNext.setVisibility( View.VISIBLE );

            }

        } catch (ParseException e) {
            e.printStackTrace();
        }

    }


    /**
     * Copies a stored record into the form: date, totals, goal text, slider positions, comment and
     * lock state. Any exception, such as details JSON without the needed times, is logged and the
     * remaining steps are skipped, leaving the form partly filled. Does nothing for null.
     */
    private void getMeasurementDetails(SleepMeasurements sleepMeasurement)
    {
        if (sleepMeasurement != null)
        {
            try
            {

                // Parsing with "yyyy-MM-dd" reads only the leading date of the stored "yyyy-MM-dd
                // HH:mm:ss" text, which is then reformatted for display. If parsing fails the raw
                // stored text is shown.
                SimpleDateFormat dateForESDate = new SimpleDateFormat( "yyyy-MM-dd", Locale.getDefault());
                String measurementDate = sleepMeasurement.getDate();

                try
                {
                    Date strDate = dateForESDate.parse( measurementDate );
                    SimpleDateFormat idf = new SimpleDateFormat( Constants.DATE_FORMAT, Locale.getDefault());
                    measurementDate = idf.format( strDate );

                    String str2 = idf.format( new Date(System.currentTimeMillis()));

                }
                catch ( ParseException ex )
                {
                    Log.e(TAG, "unable to parse date", ex);
                    log.error(TAG + " --> unable to parse date - ", ex);
                }

                mMeasurementSource = sleepMeasurement.getSource();
                int tempTotalSleep = 0,  awake = 0;
                // Stored totals are minutes; e.g. 450 becomes "07:30" for the fields.
                tempTotalSleep = sleepMeasurement.getTotalSleep();
                mTotalSleep = convertMinutesIntoTime(tempTotalSleep);

                awake = sleepMeasurement.getAwake();

                goalSleepValue = sleepMeasurement.getGoalSleep();

                mTotalSleepValue = convertMinutesIntoTime(tempTotalSleep);
                mAwakeValue = convertMinutesIntoTime(awake);

                txtSleepTime.setText( mTotalSleep + " " + getResources().getString( com.obbetia.connect.healthmanager.core.R.string.SleepDatalist_lblHours));
                // Time left is goal minus stored total; a negative difference means the goal was
                // exceeded and shows the achieved text instead.
                int diffTarget = sleepMeasurement.getGoalSleep() - sleepMeasurement.getTotalSleep();
                txtSleepTargetValue.setText( Utilities.convertMinutesIntoTime( diffTarget, false) );

                if (sleepMeasurement.getGoalSleep() - sleepMeasurement.getTotalSleep() < 0)
                {
                    txtSleepTargetValue.setText(getResources().getString(R.string.activity_target_achieved) );
                }
                else
                {
                    txtSleepTargetValue.setText( Utilities.convertMinutesIntoTime( diffTarget, false) + " h bis zum gesetzten Ziel" );
                }


                //circular getmeasurement details function
                String firstJsonStr = "";
                String lastJsonStr = "";

                // Manual records are read as the two rows this dialog writes on save: row 0 is
                // bedtime, row 1 the wake time.
                if (sleepMeasurement.isIsAddedManually())
                {
                    //add manual get json details from array
                    String jsonArraySleep = sleepMeasurement.getSleepDetailsJson();
                    JSONArray jArraySleepDetails;
                    jArraySleepDetails = new JSONArray( jsonArraySleep );
                    try {

                        JSONObject jObjectSleepDetailsFirstRow = jArraySleepDetails.getJSONObject(0);
                        firstJsonStr = jObjectSleepDetailsFirstRow.getString("MeasurementTime");

                        JSONObject jObjectSleepDetailsLastRow = jArraySleepDetails.getJSONObject(1);
                        lastJsonStr = jObjectSleepDetailsLastRow.getString("MeasurementTime");

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
                else
                {
                    //normaly measured json details
                    String jsonArraySleep = sleepMeasurement.getSleepDetailsJson();
                    JSONArray jArraySleepDetails;
                    jArraySleepDetails = new JSONArray( jsonArraySleep );


                    try
                    {
                        // Device records hold many rows; they are sorted by their time text, which
                        // for "yyyy-MM-dd HH:mm:ss" orders chronologically, and the earliest and
                        // latest rows become bedtime and wake time.
                        ArrayList<SleepDetailsJSON> sleepDetailsList = new ArrayList<SleepDetailsJSON>();
                        for (int i = 0; i < jArraySleepDetails.length(); i++)
                        {
                            JSONObject jsonRow = jArraySleepDetails.getJSONObject(i);
                            SleepDetailsJSON details = new SleepDetailsJSON(jsonRow.getString("MeasurementTime"), jsonRow.getInt("ByteValue"), jsonRow.getInt("SleepMode"));

                            sleepDetailsList.add(details);
                        }
                        Collections.sort(sleepDetailsList, new Comparator<SleepDetailsJSON>() {
                            public int compare(SleepDetailsJSON p1, SleepDetailsJSON p2)
                            {
                                return p1.Datetime.compareTo(p2.Datetime);
                            }
                        });

                        // Conversion to JSON Array
                        JSONArray jsonArrayNew = new JSONArray();

                        JSONObject jo = new JSONObject();

                        for (int i = 0; i < sleepDetailsList.size(); i++)
                        {
                            JSONObject jsonrow = new JSONObject();
                            jsonrow.put( "ByteValue", sleepDetailsList.get( i ).ByteValue );
                            jsonrow.put( "MeasurementTime", sleepDetailsList.get( i ).Datetime );
                            jsonrow.put( "SleepMode", sleepDetailsList.get( i ).SleepMode );

                            jsonArrayNew.put( jsonrow );
                        }

                        // An empty array throws here and leaves both strings empty; they then fail
                        // to parse below and the outer catch ends the load.
                        JSONObject jObjectSleepDetailsFirstRow = jsonArrayNew.getJSONObject(0);
                        firstJsonStr = jObjectSleepDetailsFirstRow.getString( "MeasurementTime" );

                        JSONObject jObjectSleepDetailsLastRow = jsonArrayNew.getJSONObject(jsonArrayNew.length() - 1);
                        lastJsonStr = jObjectSleepDetailsLastRow.getString( "MeasurementTime" );

                    }
                    catch ( JSONException e )
                    {
                        e.printStackTrace();
                    }
                }

                //json time for circular picker
                SimpleDateFormat simpledateformatforJsonfirstTime = new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss", Locale.getDefault());

                // Reduces both full timestamps to "HH:mm" for the slider.
                Date Jsonfirsttime = simpledateformatforJsonfirstTime.parse(firstJsonStr);
                SimpleDateFormat simpledateformatforJsonfirsttimeNew = new SimpleDateFormat( "HH:mm", Locale.getDefault());
                String Jsonfirsttimenew = simpledateformatforJsonfirsttimeNew.format(Jsonfirsttime);

                Date Jsonlasstime = simpledateformatforJsonfirstTime.parse(lastJsonStr);
                SimpleDateFormat simpledateformatforJsonlasttimeNew = new SimpleDateFormat( "HH:mm", Locale.getDefault());
                String Jsonlasttimenew = simpledateformatforJsonlasttimeNew.format(Jsonlasstime);

                // Splits the wake time into numbers, e.g. "07:30" gives 7 and 30.
                String[] splitTime = Jsonlasttimenew.split(":");

                String firstValue = splitTime[0];
                String secondValue = splitTime[1];

                String firstLetter = firstValue.substring(0,1);
                String secondLettrer = secondValue.substring(0,1);

                int hours = 0, minu = 0;

                if(firstLetter == "0")
                {
                    hours = Integer.parseInt(firstValue.substring(1,2));
                }
                else
                    {
                    hours = Integer.parseInt(firstValue);
                }

                if(secondLettrer == "0")
                {
                    minu = Integer.parseInt(secondValue.substring(1,2));
                }
                else
                    {
                    minu = Integer.parseInt(secondValue);
                }

                // The latest time goes to the start thumb, because the start thumb is the wake
                // time, matching the slider callbacks.
                circularSliderRange.setStartTime(hours, minu);


                String[] splitTime2 = Jsonfirsttimenew.split(":");

                String firstValue2 = splitTime2[0];
                String secondValue2 = splitTime2[1];

                String firstLetter2 = firstValue2.substring(0,1);
                String secondLettrer2 = secondValue2.substring(0,1);

                int hours2 = 0, minu2 = 0;

                if(firstLetter2 == "0")
                {
                    hours2 = Integer.parseInt(firstValue2.substring(1,2));
                }
                else
                {
                    hours2 = Integer.parseInt(firstValue2);
                }

                if(secondLettrer2 == "0")
                {
                    minu2 = Integer.parseInt(secondValue2.substring(1,2));
                }
                else
                {
                    minu2 = Integer.parseInt(secondValue2);
                }


                // The earliest time sets the end thumb, bedtime.
                circularSliderRange.setEndTime(hours2, minu2);

                etMeasurementDate.setText( measurementDate );

                etTotalSleep.setText( mTotalSleepValue );
                // Field texts get the stored durations, and totalSleepFromCircPicker the stored
                // total, so a loaded record with a non-zero total passes validation without moving
                // the slider.
                totalSleepFromCircPicker = mTotalSleepValue ;

                etAwake.setText( mAwakeValue );
                awakeFromCircPicker = mAwakeValue;

                sleepnextarrow();

                etComment.setText( sleepMeasurement.getComment());

                // Device records lock the total and awake fields; the date and comment stay
                // enabled.
                disableTextFields(sleepMeasurement.getDeviceId());

                // Visible delete button
                btnDelete.setVisibility( View.VISIBLE );


                if ( sleepMeasurement.isIsAddedManually() )
                {
                    // Manual records stay editable through the slider and comment, and their awake
                    // field is made unclickable.
                    setFormEditable( true );

                    etAwake.setClickable(false);

                    sleepClickable = true;
                    awakeClickable = true;
                    lightSleepClickable = true;
                    veryLightSleepClickable = true;
                    dateClickable = true;
                }
                else
                {

                    // Device records are read-only: slider, comment and Save are locked.
                    setFormEditable( false );

                    sleepClickable = false;
                    awakeClickable = false;
                    lightSleepClickable = false;
                    veryLightSleepClickable = false;
                    dateClickable = false;
                }
                // Marks edit mode so a later Save updates this record.
                isUpdateRecord = true;

            }
            catch (Exception e)
            {
                Log.e(TAG, "getMeasurementDetails()", e);
                log.error(TAG + " --> getMeasurementDetails() - ", e);
            }
        }
    }


    /**
     * A positive device id marks a device record, whose total and awake fields are disabled; an id
     * of 0 or below enables everything. Date and comment are enabled in both cases.
     */
    private void disableTextFields(int deviceId) {
        if (deviceId > 0) {
            etMeasurementDate.setEnabled(true);
            etTotalSleep.setEnabled(false);
            etAwake.setEnabled(false);
            etComment.setEnabled(true);
        } else {
            etMeasurementDate.setEnabled(true);
            etTotalSleep.setEnabled(true);
            etAwake.setEnabled(true);
            etComment.setEnabled(true);
        }
    }


    /**
     * Opens the date picker at the date in the field. changeLocale(true) is paired with
     * changeLocale(false) in onDateSet and onDateCancel, so each picker outcome must reach one of
     * them. dateTimeCalendar is set here and onDateSet writes the chosen date into it.
     */
    private void showDatePicker() {
        try {
            commonDataHelper.changeLocale(true);

            String measurementDate = etMeasurementDate.getText().toString();

            Date date = new Date();
            SimpleDateFormat sdf = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault());
            date = sdf.parse(measurementDate);

            // Get Calendar instance
            dateTimeCalendar = Calendar.getInstance();

            // Set date
            dateTimeCalendar.setTime(date);

            int mYear = dateTimeCalendar.get(Calendar.YEAR);
            int mMonth = dateTimeCalendar.get(Calendar.MONTH);
            int mDay = dateTimeCalendar.get(Calendar.DATE);

            // Create a new instance of DatePickerFragment and show the dialog
            Bundle bundle = new Bundle();
            // Calendar.MONTH is zero-based, so January is passed as 0.
            bundle.putInt("Year", mYear);
            bundle.putInt("Month", mMonth);
            bundle.putInt("Day", mDay);

            FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();

            //Remove an existing dialog fragment
            Fragment prev = getActivity().getSupportFragmentManager().findFragmentByTag("dialog");
            if (prev != null) {
                ft.remove(prev);
            }
            ft.addToBackStack( null );

            // The picker is handed the date field itself; the chosen date comes back through
            // onDateSet.
            DialogFragment datePickerFragment = DatePickerFragment.newInstance(etMeasurementDate);
            datePickerFragment.setArguments(bundle);
            datePickerFragment.show(getActivity().getSupportFragmentManager(), "datePicker");

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the 24-hour picker seeded from the field matching typeToHandle, or midnight when that
     * field is empty; the chosen time returns to onTimeSet with the same key as Source.
     */
    private void show24HourTimePicker(String typeToHandle) {
        Date date = null;
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.getDefault());

        if (typeToHandle.equals( TOTAL_SLEEP ) && etTotalSleep.getText().length() > 0) {
            try {
                String timeStr = etTotalSleep.getText().toString();
                date = sdf.parse(timeStr);

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (typeToHandle.equals( AWAKE ) && etAwake.getText().length() > 0) {
            try {
                String timeStr = etAwake.getText().toString();
                date = sdf.parse(timeStr);

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Fallback start: today at 00:00.
            Calendar c = Calendar.getInstance();
            c.setTime(new Date());
            c.set(Calendar.HOUR_OF_DAY, 0);
            c.set(Calendar.MINUTE, 0);

            date = c.getTime();
        }

        // Get Calendar instance
        Calendar cal = Calendar.getInstance();

        // Set Date
        cal.setTime(date);

        // Create a new instance of TimePickerFragment and show the dialog
        android.app.DialogFragment newFragment = new TimePicker24HourFragment();

        Bundle bundle = new Bundle();
        bundle.putInt("Hour", cal.get(Calendar.HOUR_OF_DAY));
        bundle.putInt("Minute", cal.get(Calendar.MINUTE));
        bundle.putString("Source", typeToHandle);
        newFragment.setArguments(bundle);

        // Uses the platform fragment manager, since this picker is an android.app.DialogFragment.
        newFragment.show(getActivity().getFragmentManager(), "timePicker");

    }

		/**
		 * Builds and inserts a new manual record from the form, adds its history and recalculates
		 * averages for its day. Returns the id the helper gave back; since that is kept in
		 * insertedMeasurementId, an exception before the insert returns whatever the field held, 0
		 * until a first insert. Runs on the task's background thread.
		 */
		private int insertSleepMeasurement()
		{

			SleepMeasurements sleepMeasurements = new SleepMeasurements();

			SimpleDateFormat dateforsleep = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault());

			try {

					// The record's date is the shown day at 00:00:00, stored as "yyyy-MM-dd
					// HH:mm:ss".
					Date date = dateforsleep.parse( etMeasurementDate.getText().toString() );

					Calendar calStartDate = Calendar.getInstance();
					calStartDate.setTime( date );
					calStartDate.set( Calendar.HOUR_OF_DAY, 0 );
					calStartDate.set( Calendar.MINUTE, 0 );
					calStartDate.set( Calendar.SECOND, 0 );

					Date date1 = calStartDate.getTime();

					SimpleDateFormat dateformatSleep = new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss", Locale.getDefault() );
					String sleepDate = dateformatSleep.format( date1 );

					int totalSleep = 0;
					totalSleep = convertTimeIntoMinutes( mTotalSleep );
					// A new record takes the goal from the data helper, not from goalSleepValue.
					int goalSleepValue = sleepDataHelper.getGoalSleep();
					String comment = etComment.getText().toString();
					Date currentdate = new Date();

					// createdDate is local time; globalTime is the same instant in UTC.
					String createdDate = new SimpleDateFormat( "yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault() ).format( currentdate );

					SimpleDateFormat sdf = new SimpleDateFormat( "yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault() );
					sdf.setTimeZone( TimeZone.getTimeZone( "UTC" ) );
					String globalTime = sdf.format( currentdate );

					// The source joins app and device ids, "SLM" and a record number derived from
					// the helper's current maximum; updateSleepMeasurement later cuts the stored
					// source at "SLM" to keep that suffix.
					int sleepCount = sleepDataHelper.getSleepMeasurementMaxValue();
					String source = Constants.APP_TYPE_AND_VERSION + Constants.APP_DEVICE_ID + "SLM" + Utilities.getRecordNumber( sleepCount );

					sleepMeasurements.setUserId( Constants.USER_ID );
					sleepMeasurements.setDate( sleepDate );
					sleepMeasurements.setTotalSleep( totalSleep );
					// Manual entry has no stages, so the whole total counts as deep sleep and
					// awake is 0; the wake time lives only in the details JSON.
					sleepMeasurements.setDeepSleep( totalSleep );
					sleepMeasurements.setLightSleep( 0 );
					sleepMeasurements.setVeryLightSleep( 0 );
					sleepMeasurements.setAwake( 0 );
					sleepMeasurements.setGoalSleep( goalSleepValue );
					sleepMeasurements.setComment( comment );
					sleepMeasurements.setIncludeInGraph( true );
					sleepMeasurements.setIsAddedManually( true );
					sleepMeasurements.setIsUpdatedManually( false );
					// Device id 0 marks a manual record; disableTextFields and
					// updateSleepMeasurement branch on it.
					sleepMeasurements.setDeviceId( 0 );
					sleepMeasurements.setCreatedDate( createdDate );
					sleepMeasurements.setIsDeleted( false );
					sleepMeasurements.setGlobalTime( globalTime );
					sleepMeasurements.setSource( source );

					//json
					JSONArray jsonArray = new JSONArray();

					JSONObject jsonObject = new JSONObject();
					Date strDate = date1;
					SimpleDateFormat sdf4 = new SimpleDateFormat( "yyyy-MM-dd", Locale.getDefault() );

					// Each details row is the night's date plus the clock time and ":00", for
					// example "<night> 23:00:00". getMeasurementDetails reads back only the HH:mm
					// part.
					jsonObject.put( "MeasurementTime", sdf4.format( strDate ) + " " + mStartTime + ":" + "00" );
					jsonArray.put( jsonObject );

					JSONObject jsonObject1 = new JSONObject();
					// Row 1 is the wake time on the same date, even when sleep crossed midnight;
					// getMeasurementDetails reads row 0 as bedtime and row 1 as wake time.
					jsonObject1.put( "MeasurementTime", sdf4.format( strDate ) + " " + mEndTime + ":" + "00" );
					jsonArray.put( jsonObject1 );

					Log.i("-jArraySleepDetail-", jsonArray.toString());


					sleepMeasurements.setSleepDetailsJson( jsonArray.toString() );

					this.insertedMeasurementId = sleepDataHelper.insertSleepMeasurement(sleepMeasurements);

					// History is added only when the insert produced an id.
					if (insertedMeasurementId > 0) {
							sleepDataHelper.manageHistory(insertedMeasurementId);
           }


					String etDate = etMeasurementDate.getText().toString();
					SimpleDateFormat sf = new SimpleDateFormat( Constants.DATE_FORMAT, Locale.getDefault() );
					Date tempDate = sf.parse( etDate );
					SimpleDateFormat insertDateformat = new SimpleDateFormat( "yyyy-MM-dd", Locale.getDefault() );
					String etdatestr = insertDateformat.format( tempDate );
				// Averages are recalculated for the single day of the record, passed as both start
				// and end.
				sleepDataHelper.reCalculateAverages( Constants.USER_ID, etdatestr, etdatestr);

      } catch (Exception ex) {
          ex.printStackTrace();
          log.error( "SleepUpdateData -- insertSleepMeasurement --> " + ex.getMessage() );
      }

        return insertedMeasurementId;
    }



    /**
     * Rewrites the loaded record by id from the form, keeping stored stage values for device
     * records. Returns the affected row count, 0 if the record is gone or any step throws, for
     * example a stored source without "SLM", which makes the substring call fail.
     */
    private int updateSleepMeasurement() {

        SimpleDateFormat dateformat = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault());
        int affectedRecord = 0;
        String oldDate = "";

        try {
            SleepMeasurements sleepMeasurements1 = sleepDataHelper.selectSleepMeasurementByMeasurementId(sleepMeasurementId);

            if (sleepMeasurements1 != null) {
                oldDate = sleepMeasurements1.getDate();
                mMeasurementSource = sleepMeasurements1.getSource();
                // The revision is copied unchanged and handed to the helper with the new values.
                int revision = sleepMeasurements1.getRevision();

                Date date = dateformat.parse( etMeasurementDate.getText().toString() );

                Calendar calStartDate = Calendar.getInstance();
                calStartDate.setTime( date );
                calStartDate.set( Calendar.HOUR_OF_DAY, 0 );
                calStartDate.set( Calendar.MINUTE, 0 );
                calStartDate.set( Calendar.SECOND, 0 );

                Date date1 = calStartDate.getTime();

                SimpleDateFormat dateformatSleep = new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss", Locale.getDefault() );
                String sleepDate = dateformatSleep.format( date1 );

                int totalSleep = 0, deepSleep = 0, lightSleep = 0, veryLightSleep = 0, awake = 0;

                // Device id 0 is a manual record: total and deep sleep come from mTotalSleep and
                // the other stages are 0, e.g. "07:30" gives 450 for both. Device records keep
                // their stored totals and stages.
                if (sleepMeasurements1.getDeviceId() == 0) {

                    totalSleep = convertTimeIntoMinutes( mTotalSleep );
                    deepSleep = convertTimeIntoMinutes( mTotalSleep );
                    awake = 0;
                    lightSleep = 0;
                    veryLightSleep = 0;

                } else {

                    totalSleep = sleepMeasurements1.getTotalSleep();
                    deepSleep = sleepMeasurements1.getDeepSleep();
                    lightSleep = sleepMeasurements1.getLightSleep();
                    veryLightSleep = sleepMeasurements1.getVeryLightSleep();
                    awake = sleepMeasurements1.getAwake();

                }

                // The stored goal is kept rather than the form's goal.
                int goalSleepValue = sleepMeasurements1.getGoalSleep();
                String comment = etComment.getText().toString();
                Date currentdate = new Date();

                String updatedDate = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault()).format(currentdate);
                SimpleDateFormat sdf = new SimpleDateFormat( "yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault() );
                sdf.setTimeZone( TimeZone.getTimeZone( "UTC" ) );
                String globalTime = sdf.format( currentdate );

                String appDevInfo;
                // Keeps the stored source from "SLM" on and prefixes the current app and device
                // ids, so the record number survives the update.
                appDevInfo = Constants.APP_TYPE_AND_VERSION + Constants.APP_DEVICE_ID + mMeasurementSource.substring( mMeasurementSource.indexOf("SLM"), mMeasurementSource.length() );

                SleepMeasurements sleepMeasurements = new SleepMeasurements();

                sleepMeasurements.setDate( sleepDate );
                sleepMeasurements.setTotalSleep( totalSleep );
                sleepMeasurements.setDeepSleep( deepSleep );
                sleepMeasurements.setLightSleep( lightSleep );
                sleepMeasurements.setVeryLightSleep( veryLightSleep );
                sleepMeasurements.setAwake( awake );
                sleepMeasurements.setGoalSleep( goalSleepValue );
                sleepMeasurements.setComment( comment );
                sleepMeasurements.setIncludeInGraph( true );
                sleepMeasurements.setIsUpdatedManually( true );
                sleepMeasurements.setUpdatedDate( updatedDate );
                sleepMeasurements.setGlobalTime( globalTime );
                sleepMeasurements.setUpdatedSource( appDevInfo );
                sleepMeasurements.setRevision( revision );
                sleepMeasurements.setSleepMasterId( sleepMeasurementId );
                sleepMeasurements.setUserId( Constants.USER_ID );


                //json
                JSONArray jsonArray = new JSONArray();

                JSONObject jsonObject = new JSONObject();
                Date strDate = date1;
                SimpleDateFormat sdf4 = new SimpleDateFormat( "yyyy-MM-dd", Locale.getDefault() );

                // The details JSON is rebuilt from mStartTime and mEndTime in the same two-row
                // form as insertSleepMeasurement.
                jsonObject.put( "MeasurementTime", sdf4.format( strDate ) + " " + mStartTime + ":" + "00" );
                jsonArray.put( jsonObject );

                JSONObject jsonObject1 = new JSONObject();
                jsonObject1.put( "MeasurementTime", sdf4.format( strDate ) + " " + mEndTime + ":" + "00" );
                jsonArray.put( jsonObject1 );

                sleepMeasurements.setSleepDetailsJson( jsonArray.toString() );

                // Whether the day changed, and by how many days, goes to the helper along with the
                // new values.
                boolean isDateMeasurementModified = isDateMeasurementModified(oldDate, sleepDate);
                int dateDifferenceInDays = getDaysDifference(oldDate, sleepDate);

                affectedRecord = sleepDataHelper.updateSleepMeasurement(sleepMeasurements, isDateMeasurementModified, dateDifferenceInDays);

                // History is added only when a row changed.
                if (affectedRecord > 0) {
                    sleepDataHelper.manageHistory( sleepMeasurementId);
                }

                String etDate = etMeasurementDate.getText().toString();
                SimpleDateFormat sf = new SimpleDateFormat( Constants.DATE_FORMAT, Locale.getDefault() );
                Date tempDate = sf.parse( etDate );
                SimpleDateFormat insertDateformat = new SimpleDateFormat( "yyyy-MM-dd", Locale.getDefault() );
                String etdatestr = insertDateformat.format( tempDate );


                    //incase of date change the update for the corresponding date should be done
                    sleepDataHelper.reCalculateAverages( Constants.USER_ID, oldDate,etdatestr);

            }

        } catch (Exception ex) {
            ex.printStackTrace();
            log.error( "SleepUpdateData -- updateSleepMeasurement --> " + ex.getMessage() );
        }

        return affectedRecord;
    }


    /**
     * Parses both "yyyy-MM-dd HH:mm:ss" dates and lets GraphUtilities count the days between them;
     * a parse failure passes null on to it.
     */
    private int getDaysDifference(String oldDate, String sleepDate) {

        SimpleDateFormat dateformat1 = new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        Date startDate = null, endDate = null;

        try
        {
            startDate = dateformat1.parse(oldDate);
            endDate = dateformat1.parse(sleepDate);
        }
        catch ( Exception ex )
        {
            ex.printStackTrace();
        }

        return GraphUtilities.getDaysBetweenTwoDates(startDate, endDate);
    }

    /**
     * True when the two stored dates differ at all, time included. A date that fails to parse
     * leaves null and the getTime call throws, which updateSleepMeasurement catches.
     */
    private boolean isDateMeasurementModified(String oldDate, String sleepDate) {

        SimpleDateFormat dateformat1 = new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        Date startDate = null, endDate = null;

        try
        {
            startDate = dateformat1.parse(oldDate);
            endDate = dateformat1.parse(sleepDate);
        }
        catch ( Exception ex )
        {
            ex.printStackTrace();
        }

        return startDate.getTime() != endDate.getTime();
    }


    /**
     * Deletes by id and source only, so mMeasurementSource must hold the loaded record's source,
     * as getMeasurementDetails and updateSleepMeasurement set it. Errors are logged, not rethrown.
     */
    private void deleteSleepMeasurement() {

        try {
            SleepMeasurements sleepMeasurements = new SleepMeasurements();
            sleepMeasurements.setSource( mMeasurementSource );
            sleepMeasurements.setSleepMasterId( sleepMeasurementId );

            sleepDataHelper.deleteSleepMeasurement( sleepMeasurements );

        } catch (Exception e) {

            e.printStackTrace();
            log.error( "SleepUpdateData -- deleteMeasurement --> " + e.getMessage() );
        }
    }

    /**
     * "HH:mm" to minutes, for example "07:30" gives 450. Null or "" gives 0. "24:00" parses
     * leniently to hour 0 and gives 0. Unparseable text gives 0.
     */
    private int convertTimeIntoMinutes(String time) {

        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.getDefault());
        int minutes = 0; // Default value

        if (time != null && time.length() > 0) {

            Date date = null;

            try {
                date = sdf.parse(time);

            } catch (Exception e) {
                e.printStackTrace();
                return minutes;
            }

            Calendar c = Calendar.getInstance();
            c.setTime(date);

            int hr = c.get(Calendar.HOUR_OF_DAY);
            int min = c.get(Calendar.MINUTE);
            minutes = hr * 60 + min;
        }

        return minutes;
    }

    /**
     * Formats minutes as "HH:mm", padding single digits with a zero: 450 gives "07:30" and 5 gives
     * "00:05". Hours are not capped at 23, so 1500 gives "25:00".
     */
    private String convertMinutesIntoTime(int tiemInMinutes) {

        int hr = tiemInMinutes / 60;
        int min = tiemInMinutes % 60;

        String strhr = String.valueOf(hr);
        String strMin = String.valueOf(min);

        if (strhr.length() != 2) {
            strhr = "0" + strhr;
        }

        if (strMin.length() != 2) {
            strMin = "0" + strMin;
        }


        return strhr + ":" + strMin;

    }

    /**
     * Shows an alert with the message and one OK button that only closes it.
     */
    private void showError(String errorMessage) {

        AlertDialog.Builder adb = new AlertDialog.Builder(getActivity());
        adb.setTitle(com.obbetia.connect.healthmanager.core.R.string.Alert_Header);
        adb.setMessage(errorMessage);
        adb.setNeutralButton(com.obbetia.connect.healthmanager.core.R.string.Btn_Ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int arg1) {
                dialog.dismiss();
            }
        });
        adb.create().show();
    }

    /**
     * Handles the medication picker results. For request 1009 or 1010 with RESULT_OK, the returned
     * list replaces medicationData and its names fill the medication field; request 1010 also
     * replaces the stored medication links of this record.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == 1009 && resultCode == Activity.RESULT_OK) {

            medicationData  = (ArrayList<Medication>) data.getExtras().getSerializable( "MEDICATION_DATA" );
            // An empty list clears the field; the list stays empty, so a later insertMedicationRef
            // adds nothing.
            if (medicationData.size() > 0) {
                    this.medicationData = medicationDataHelper.setMedicationData(medicationData);

                    Iterator<Medication> iterator = medicationData.iterator();
                    String medicationName = "";

                    while (iterator.hasNext()) {
                        // Names are joined with a trailing ";" that is cut below, e.g. A and B
                        // give "A;B".
                        medicationName += iterator.next().getMedicationName() + ";";
                    }


                    if (!medicationName.equals( "" )) {
                        medicationName = medicationName.substring( 0, medicationName.length() - 1 );
                    }

                    etMedicationName.setText( medicationName );

            } else {
                etMedicationName.setText( "" );
            }

        }

		else if(requestCode == 1010 && resultCode == Activity.RESULT_OK)
		{
			medicationData  = (ArrayList<Medication>) data.getExtras().getSerializable( "MEDICATION_DATA" );
			if (medicationData.size() > 0)
			{
				this.medicationData = medicationDataHelper.setMedicationData( medicationData );

				Iterator<Medication> iterator = medicationData.iterator();
				String medicationName = "";

				while (iterator.hasNext())
				{
					medicationName += iterator.next().getMedicationName() + ";";
				}


				if (!medicationName.equals( "" ))
				{
					medicationName = medicationName.substring(0, medicationName.length() -1);
				}

				etMedicationName.setText(medicationName);

			}
			else
			{
				etMedicationName.setText( "" );
			}

			// Existing links for sleepMeasurementId are deleted first, then one link is inserted
			// per medication now in the list.
			sleepDataHelper.deleteMedicationRef(sleepMeasurementId);

			insertMedicationRef();

		}

    }

    /**
     * Inserts one medication link per entry in medicationData, all with the same created and UTC
     * times, and adds history for each. The sleep id is sleepMeasurementId in edit mode, otherwise
     * mInsertUpdateCounter, which the task sets to the new record's id before calling this.
     */
    private void insertMedicationRef() {

        int maxValue = medicationDataHelper.getMedicationRefMaxValue();
        Date currentdate = new Date();
        String createdDate = new SimpleDateFormat( "yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.getDefault() ).format( currentdate );

        SimpleDateFormat sdf = new SimpleDateFormat( "yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.getDefault() );
        sdf.setTimeZone( TimeZone.getTimeZone( "UTC" ) );
        String globalTime = sdf.format( currentdate );

        for (int index = 0; index < medicationData.size(); index++) {

            Medication med = medicationData.get( index );
            com.obbetia.connect.healthmanager.core.json.Medication medication = new com.obbetia.connect.healthmanager.core.json.Medication();
            medication.setMedicationId( med.getMedicationId() );

            if (isUpdateRecord) {
                medication.setSleepMasterId(sleepMeasurementId);
            } else {
                medication.setSleepMasterId(mInsertUpdateCounter);
            }

            // Record numbers count up from the current maximum by index, so links in one batch get
            // distinct sources; a maximum of 12 with three medications passes 12, 13 and 14 to
            // getRecordNumber.
            String source = Constants.APP_TYPE_AND_VERSION + Constants.APP_DEVICE_ID + "MMR" + Utilities.getRecordNumber( maxValue + index );
            medication.setUserId( Constants.USER_ID );
            medication.setDose( med.getDoseValue() );
            medication.setDoseUnit( med.getDoseUnit() );
            medication.setHowOftenTaken( med.getHowOftenTaken() );
            medication.setCreatedDate( createdDate );
            medication.setGlobalTime( globalTime );
            medication.setRevision( 0 );
            medication.setSource( source );

            int newID = sleepDataHelper.insertMedicationRefRecord(medication);
            sleepDataHelper.manageMedicationRefHistory(newID);

        }
    }

    /**
     * Asks for confirmation; Yes runs the task with false, which deletes, and sets the refresh
     * flags for the sleep graphs and lists. No only closes the prompt, which cannot be dismissed
     * any other way.
     */
    private void deleteMeasurement() {

        AlertDialog.Builder adb = new AlertDialog.Builder(getActivity());
        adb.setTitle(com.obbetia.connect.healthmanager.core.R.string.DeleteMeasurement_btnDeleteMessage);
        adb.setMessage(com.obbetia.connect.healthmanager.core.R.string.DeleteMeasurement_lblConfirmationMessage)
                .setCancelable(false)
                .setPositiveButton(com.obbetia.connect.healthmanager.core.R.string.btn_Yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        new UserOperationTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, false);

                        //Measured tab , sleep graph and timeline graph update
                        Constants.isSleepGraphNeedToUpdate = true;
                        Constants.UPDATE_SLEEP_GUAGE = true;
                        Constants.isSleepRecordAddedOrUpdated = true;
                        Constants.isSleepTimelineGraphNeedToUpdate = true;
                    }
                })
                .setNegativeButton(com.obbetia.connect.healthmanager.core.R.string.btn_No, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        adb.create().show();
    }

    private void addMedicationToMeasurement() {



    }

    /**
     * Receives the outcome of a save or delete: whether to reload, whether to show a toast, and an
     * Intent describing the change.
     */
    public interface SleepUpdateDataListener {
        public void onSave(boolean reload, boolean showToast, Intent resultIntent);
    }

    /**
     * Runs save or delete off the main thread. The Boolean argument chooses the action, true saves
     * and false deletes, and is also returned, so onPostExecute tells the two apart by it rather
     * than by success.
     */
    private class UserOperationTask extends AsyncTask<Boolean, Void, Boolean> {

        @Override
        protected void onPreExecute() {

            // One progress dialog instance is shown unless it or another copy is already showing.
            if (progressDialog == null) {
                progressDialog = GIFHorizontalProgressDialog.getInstance();
            }

            if (!progressDialog.isVisible() && !GIFHorizontalProgressDialog.isShowing) {
                progressDialog.setMessage(SleepUpdateData.this.getString(com.obbetia.connect.healthmanager.core.R.string.login_dialog_desc));
                progressDialog.setCancelable(false);
                progressDialog.show(getActivity().getFragmentManager(), TAG);
            }

        }

        @Override
        protected Boolean doInBackground(Boolean... args) {

            boolean isExecutionSuccess = true;
            isExecutionSuccess = args[0];

            if (isExecutionSuccess) {

                // Insert or update is decided by isUpdateRecord at the moment the task runs.
                if (!isUpdateRecord) {
                    isUpdateRecords = false;

                    try {
                        // The new id becomes the current record, so the result Intent and
                        // medication links refer to it.
                        mInsertUpdateCounter = insertSleepMeasurement();
                        sleepMeasurementId = mInsertUpdateCounter;

                        if (mInsertUpdateCounter > 0) {
                            // The stored record is reloaded for the CurrentMeasurementSleep extra.
                            sleepMeasurement = sleepDataHelper.getSleepMeasurementBySleepMasterId(sleepMeasurementId);
                        }

                        //Measured tab , sleep graph and timeline graph update, Information page refresh
                        Constants.isSleepGraphNeedToUpdate = true;
                        Constants.UPDATE_SLEEP_GUAGE = true;
                        Constants.isSleepRecordAddedOrUpdated = true;
                        Constants.isSleepTimelineGraphNeedToUpdate  = true;

                        // Links are added only if the medication field has text; that field is
                        // filled only by onActivityResult, which also sets medicationData.
                        if (etMedicationName.getText().toString().length() > 0) {
                            insertMedicationRef();
                        }

                    } catch (Exception e) {

                        Log.e(TAG, "UserOperationTask : Insert Record", e);
                        log.error("UserOperationTask : Insert Record", e);
                    }

                } else {

                    isUpdateRecords = true;

                    try {
                        // The affected count goes into mInsertUpdateCounter; 0 makes onPostExecute
                        // show the duplicate message.
                        mInsertUpdateCounter = updateSleepMeasurement();

                        if (mInsertUpdateCounter > 0) {
                            sleepMeasurement = sleepDataHelper.getSleepMeasurementBySleepMasterId(sleepMeasurementId);
                        }

                        //Measured tab , sleep graph and timeline graph update, Information page refresh
                        Constants.isSleepGraphNeedToUpdate = true;
                        Constants.UPDATE_SLEEP_GUAGE = true;
                        Constants.isSleepRecordAddedOrUpdated = true;
                        Constants.isSleepTimelineGraphNeedToUpdate  = true;

                    } catch (Exception e) {

                        Log.e(TAG, "UserOperationTask : Update Record", e);
                        log.error("UserOperationTask : Update Record", e);
                    }

                }

            } else {

                isUpdateRecords = true;

                try {

                    // Deletes the record, then its medication links, then recalculates the user's
                    // averages.
                    deleteSleepMeasurement();
                    sleepDataHelper.deleteMedicationRef(sleepMeasurementId);

                    // Recalculating Average
                    String etDate = etMeasurementDate.getText().toString();

                    SimpleDateFormat sf = new SimpleDateFormat( Constants.DATE_FORMAT, Locale.getDefault() );
                    Date tempDate = sf.parse( etDate );
                    SimpleDateFormat insertDateformat = new SimpleDateFormat( "yyyy-MM-dd", Locale.getDefault() );
                    String etdatestr = insertDateformat.format( tempDate );
                    sleepDataHelper.reCalculateAverages( Constants.USER_ID);

                } catch (Exception e) {

                    Log.e(TAG, "UserOperationTask : Delete Record " + e);
                    log.error(TAG, "UserOperationTask : Delete Record", e);
                }
            }

            return isExecutionSuccess;
        }

        @Override
        protected void onPostExecute(Boolean result) {

            // Closes the progress dialog before reporting.
            if (progressDialog.isVisible()) {
                progressDialog.dismiss();
            }

            if (result) {
                // Save result: a positive id or count reports success; 0 or less shows the
                // duplicate-record error and leaves the dialog open.
                if (mInsertUpdateCounter > 0) {
                    Intent resultIntent = new Intent();
                    resultIntent.putExtra("operation", "Update");
                    resultIntent.putExtra("date" , etMeasurementDate.getText().toString());
                    resultIntent.putExtra("sleep" , mTotalSleep);
                    resultIntent.putExtra("awake" , "");
                    resultIntent.putExtra("id" , sleepMeasurementId);
                    resultIntent.putExtra( "CurrentMeasurementSleep", sleepMeasurement );
                    resultIntent.putExtra("dataListPositionSleep", dataListPosition);
                    resultIntent.putExtra("TimelineTabPosition", timelineTabPosition);
                    // currentPosition is copied from the hosting activity's own Intent, 0 if
                    // absent.
                    resultIntent.putExtra("currentPosition", getActivity().getIntent().getIntExtra( "currentPosition", 0 ));
                    // Always asks for a reload; a toast only after an insert, when isUpdateRecords
                    // is false.
                    saveRecord(true, ( isUpdateRecords == true ? false : true ), resultIntent);

                 } else {
                   showError(getString(com.obbetia.connect.healthmanager.core.R.string.DuplicateRecord));
                }

            } else {
                // Delete result: reported with operation "Delete", a reload and no toast.
                Intent resultIntent = new Intent();
                resultIntent.putExtra("operation", "Delete");
                resultIntent.putExtra("date" , etMeasurementDate.getText().toString());
                resultIntent.putExtra("sleep" , mTotalSleep);
                resultIntent.putExtra("awake" , "");
                resultIntent.putExtra("id" , sleepMeasurementId);
                resultIntent.putExtra("dataListPositionSleep", dataListPosition);
                resultIntent.putExtra("TimelineTabPosition", timelineTabPosition);
                resultIntent.putExtra("currentPosition", getActivity().getIntent().getIntExtra( "currentPosition", 0 ));
                saveRecord(true, false, resultIntent);

            }
        }
    }

    /**
     * Closes this dialog first, then notifies the listener if newInstance was given one.
     */
    private void saveRecord(boolean isNeedToReload, boolean showToast, Intent resultIntent) {
        this.getDialog().dismiss();

        if (listener != null) {
            listener.onSave(isNeedToReload, showToast, resultIntent);
        }
    }

    /**
     * Recomputes the bedtime-to-wake span the same way as onEndSliderTime and reports whether it
     * exceeds 1440 minutes, a full day. Times that fail to parse count as 00:00.
     */
    private boolean checkTotalHour(){

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm");
        int hours = 0, mins = 0;
        try {
            Date startTime = simpleDateFormat.parse(mStartTime);
            Date endTime = simpleDateFormat.parse(mEndTime);

            long difference = endTime.getTime() - startTime.getTime();
            // Sleep range crosses midnight
            if(difference < 0) {
                Date dateMax = simpleDateFormat.parse("24:00");
                Date dateMin = simpleDateFormat.parse("00:00");
                difference = (dateMax.getTime() - startTime.getTime()) + (endTime.getTime() - dateMin.getTime());
            }
            int days = (int) (difference / (1000*60*60*24));
            hours = (int) ((difference - (1000*60*60*24*days)) / (1000*60*60));
            mins = (int) (difference - (1000*60*60*24*days) - (1000*60*60*hours)) / (1000*60);
            Log.i("log_tag","Hours: "+hours+", Mins: "+mins);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        String tempStr = "";

        if(hours < 10)
        {
            tempStr = "0" + hours;
        }
        else
            {
            tempStr = "" + hours;
        }

        if(mins < 10)
        {
            tempStr = tempStr + ":" + "0" + mins;
        }
        else
            {
            tempStr = tempStr + ":" + mins;
        }

        int timeinMinutes = Utilities.convertTimeIntoMinutes(tempStr);
        if (timeinMinutes > 1440) {
            return true;
        }

        return false;
    }

    /**
     * Checks the form before saving. An empty date or total lists each missing field under the
     * required-field message; otherwise a total of 0 minutes, such as the "00:00" defaults, or a
     * span over a day shows its own message. Each failure shows an alert and returns false.
     */
    private boolean isValidate() {
        boolean isValidate = true;
        String error = "";
        int isDate = etMeasurementDate.getText().length();
        int isSleep = totalSleepFromCircPicker.length();

        int totalSleepinMin = Utilities.convertTimeIntoMinutes( totalSleepFromCircPicker );


        if (isDate == 0) {
            error += getString(com.obbetia.connect.healthmanager.core.R.string.Sleep_DataEdit_Date) + "\n";
            isValidate = false;
        }
        if (isSleep == 0) {
            error += getString(com.obbetia.connect.healthmanager.core.R.string.SleepDatalist_lblSleep) + "\n";
            isValidate = false;
        }

        if (!isValidate) {
            error = getString(com.obbetia.connect.healthmanager.core.R.string.Validations_RequireFieldMessage) + "\n" + error;
            showError(error);
        }
        else
            {
            if (totalSleepinMin == 0)
            {
                showError(getString(com.obbetia.connect.healthmanager.core.R.string.SleepDatalist_validation_Sleep));
                return false;
            }
            else if (checkTotalHour())
            {
                showError(getString(com.obbetia.connect.healthmanager.core.R.string.SleepDatalist_totalHourValidation));
                return false;
            }
        }

        return isValidate;
    }

    /**
     * Rebuilds any helper that is null, so later handlers and the task can use it.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (commonDataHelper == null)
            commonDataHelper = new CommonDataHelper(getActivity());

        if (sleepDataHelper == null)
            sleepDataHelper = new SleepDataHelper(getActivity());

        if (medicationDataHelper == null)
            medicationDataHelper = new MedicationDataHelper(getActivity());

    }



    /**
     * Undoes the changeLocale(true) from showDatePicker when the picker is dismissed.
     */
    @Override
    public void onDateCancel() {
        try {
            commonDataHelper.changeLocale(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes the picked day into the calendar showDatePicker prepared; if that never ran, the null
     * calendar throws and the exception is only printed. Month is zero-based, as Calendar expects.
     */
    @Override
    public void onDateSet(int year, int month, int day) {
        try {
            dateTimeCalendar.set(Calendar.YEAR, year);
            dateTimeCalendar.set(Calendar.MONTH, month);
            dateTimeCalendar.set(Calendar.DATE, day);

            SimpleDateFormat dateFormat = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault());
            etMeasurementDate.setText(dateFormat.format(dateTimeCalendar.getTime()));

            commonDataHelper.changeLocale(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stretches the dialog to full width, with height fitting its content.
     */
    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            int width = ViewGroup.LayoutParams.MATCH_PARENT;
            int height = ViewGroup.LayoutParams.WRAP_CONTENT;
            dialog.getWindow().setLayout(width, height);
        }
    }

    /**
     * Receives the 24-hour picker's choice, routed by source. Example: 7 and 5 become "07:05".
     * TOTAL_SLEEP sets bedtime and AWAKE the wake time, each with its field text; the total is not
     * recomputed here.
     */
    @Override
    public void onTimeSet(int hourOfDay, int minute, String source) {
        String strH = String.valueOf(hourOfDay);
        String strM = String.valueOf(minute);

        if (strH.length() != 2)
            strH = "0" + strH;

        if (strM.length() != 2)
            strM = "0" + strM;

        if (source.equals( TOTAL_SLEEP )) {
            mTotalSleepValue = strH + ":" + strM;
            mStartTime = strH + ":" + strM;
            etTotalSleep.setText(mTotalSleepValue);
            totalSleepFromCircPicker = mTotalSleepValue;
        } else if (source.equals( AWAKE )) {
            mAwakeValue = strH + ":" + strM;
            mEndTime = strH  + ":" + strM;
            etAwake.setText(mAwakeValue);
            awakeFromCircPicker = mAwakeValue;
        }

    }

    /**
     * Shows a custom dialog with hour and minute wheels seeded from the field chosen by source.
     * That field's text must contain a colon. The wheels write the field as they turn, so Cancel
     * does not undo those changes and Set only stores mTotalExerciseTime.
     */
    private void showTimePickerDialog(String source) {

        this.source = source;

        alertDialog = new Dialog(getActivity(), com.obbetia.connect.healthmanager.data.R.style.CustomDialog);
        alertDialog.requestWindowFeature( Window.FEATURE_NO_TITLE);
        alertDialog.setContentView(com.obbetia.connect.healthmanager.data.R.layout.time_picker_dialog);
        alertDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        Button btnset = (Button) alertDialog.findViewById(R.id.buttonSet);
        Button btncancel = (Button) alertDialog.findViewById(com.obbetia.connect.healthmanager.data.R.id.buttonCancel);

        NumberPicker hourPicker = (NumberPicker) alertDialog.findViewById(R.id.hour_picker);
        NumberPicker minutePicker = (NumberPicker) alertDialog.findViewById(R.id.minute_picker);

        ArrayList<String> measurementList = new ArrayList<String>();
        ArrayList<String> durationList = new ArrayList<String>();

        arrHour2 = new String[24];
        arrMinute2 = new String[60];

        String txtTime = "";
        if (this.source.equals( TOTAL_SLEEP )) {
            txtTime = etTotalSleep.getText().toString();
        } else if (this.source.equals( AWAKE )) {
            txtTime = etAwake.getText().toString();
        }

        // Splits at the colon, e.g. "07:30" gives "07" and "30", which parseInt reads as 7 and 30
        // to seed the wheels.
        int pos = txtTime.indexOf(":");
        mHr = txtTime.substring(0, pos);
        Log.d("mHr", mHr);
        mMin = txtTime.substring(pos+1);
        Log.d("mMin", mMin);

        for (int i = 0; i <= 23; i++) {
            String measurementValue = String.valueOf(i);
            if (measurementValue.length() == 1) {
                measurementValue = "0" + measurementValue;
            }
            measurementList.add(measurementValue);
            arrHour2[i] = measurementValue;
        }
        for (int i = 0; i <= 59; i++) {
            String durationValue = String.valueOf(i);
            if (durationValue.length() == 1) {
                durationValue = "0" + durationValue;
            }
            durationList.add(durationValue);
            arrMinute2[i] = durationValue;
        }

        hourPicker.setMinValue(0);
        hourPicker.setMaxValue(arrHour2.length - 1);
        hourPicker.setDisplayedValues(arrHour2);
        // Wheels stop at their ends instead of wrapping from 23 or 59 back to 00.
        hourPicker.setWrapSelectorWheel(false);
        hourPicker.setValue(Integer.parseInt(mHr));
        hourPicker.setOnValueChangedListener(hourPickerChange);
        selectedHour = hourPicker.getValue();

        minutePicker.setMinValue(0);
        minutePicker.setMaxValue(arrMinute2.length - 1);
        minutePicker.setDisplayedValues(arrMinute2);
        minutePicker.setWrapSelectorWheel(false);
        minutePicker.setValue(Integer.parseInt(mMin));
        minutePicker.setOnValueChangedListener(minutePickerChange);
        selectedMinute = minutePicker.getValue();

        btnset.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mTotalExerciseTime = arrHour2[selectedHour] + ":" + arrMinute2[selectedMinute];
                alertDialog.dismiss();
            }
        });

        btncancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });

        alertDialog.show();
    }


    /**
     * Hour wheel: stores the new index and rewrites the chosen field with the new hour and the
     * current minute, e.g. index 7 with minute 30 gives "07:30".
     */
    private final NumberPicker.OnValueChangeListener hourPickerChange = new NumberPicker.OnValueChangeListener() {
        @Override
        public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
            selectedHour = newVal;
            String strHR = arrHour2[newVal];

            String str = "";
            if (source.equals(TOTAL_SLEEP)) {
                str = strHR + ":" + arrMinute2[selectedMinute];
                mTotalSleepValue = str;
                etTotalSleep.setText(str);
            } else if (source.equals(AWAKE)) {
                str = strHR + ":" + arrMinute2[selectedMinute];
                mAwakeValue = str;
                etAwake.setText(str);
            }
        }
    };

    /**
     * Minute wheel: same as the hour wheel with the roles swapped, keeping the current hour.
     */
    private final NumberPicker.OnValueChangeListener minutePickerChange = new NumberPicker.OnValueChangeListener() {
        @Override
        public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
            selectedMinute = newVal;
            String strHR = arrMinute2[newVal];

            String str = "";
            if (source.equals(TOTAL_SLEEP)) {
                str = arrHour2[selectedHour] + ":" + strHR;
                mTotalSleepValue = str;
                etTotalSleep.setText(str);
            } else if (source.equals(AWAKE)) {
                str = arrHour2[selectedHour] + ":" + strHR;
                mAwakeValue = str;
                etAwake.setText(str);
            }
        }
    };

}
