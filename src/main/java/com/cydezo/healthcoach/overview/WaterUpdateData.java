/*
 * Provides a full-screen dialog for recording, editing or deleting one day's count of glasses of
 * water. On creation it looks up the latest record before now through WaterDataHelper and shows it
 * for editing if it falls on today; otherwise it shows a zero count against the user's current
 * target. The plus and minus buttons change counterWater and the gauge. The arrows move the shown
 * date one day and reload that day's record. Saving writes a new or changed row, queues it for
 * sync, recalculates that day's averages, raises shared Constants flags and hands an Intent to the
 * listener. The fields isUpdateRecord, waterMeasurement, counterWater and the text of tvWaterDate
 * are shared state that these paths keep rewriting, and saving parses the date back out of
 * tvWaterDate.
 */
package com.cydezo.healthcoach.overview;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.obbetia.connect.healthmanager.core.json.WaterMeasurements;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.data.datahelper.CommonDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.WaterDataHelper;
import com.gardedex.connect.HealthForYou.R;
import com.gardedex.connect.HealthForYou.logger.Logger;
import com.gardedex.connect.HealthForYou.logger.LoggerFactory;
import com.cydezo.healthcoach.application.ApplicationMgmt;
import com.cydezo.healthcoach.widget.CustomGauge;

import java.text.DateFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Implements View.OnClickListener so that one onClick method dispatches every button in the layout
 * by view id.
 */
public class WaterUpdateData extends DialogFragment implements
        View.OnClickListener {

    private final Logger log = LoggerFactory.getLogger(WaterUpdateData.class);
    public static final String TAG = "WaterUpdateData";
    /**
     * Argument key tested with containsKey in onViewCreated; its value equals the literal key read
     * there with getBoolean and written back into the result Intent.
     */
    public static String IS_UPDATE = "isUpdatedRecord";

    /**
     * Screen id passed to ApplicationMgmt.setTrackerScreenName, one above WaterFragmentNew's id.
     */
    public static final int TAG_ID = WaterFragmentNew.TAG_ID + 1;

    /**
     * When true, insertMeasurement edits waterMeasurement in place instead of inserting a new row;
     * it is set from the arguments, by setMeasurementValuses and by onPrevNextClick.
     */
    private boolean isUpdateRecord = false;

    /**
     * Read only from the arguments; setMeasurementValuses uses it to decide whether the delete
     * button is visible.
     */
    private boolean isDeleteModeOn = false;

    /**
     * Glass count shown on screen and the value that insertMeasurement stores; the checks in
     * onClick keep button changes between minGlassWater and maxGalssWater.
     */
    int counterWater = 0;

    /**
     * Record loaded for the shown day, or null when that day has none; insertMeasurement edits it
     * and deleteMeasurement removes it.
     */
    private WaterMeasurements waterMeasurement;
    private CommonDataHelper commonDataHelper;
    private WaterDataHelper wmDataHelper;
    private Context context;

    /**
     * Id used to load the record in update mode; it is reset to 0 when a new-record screen is
     * prefilled from today's record.
     */
    int waterMeasurementId;
    /**
     * Returned unchanged in the result Intent as dataListPosition after an update.
     */
    private int datalistPostition;

    /**
     * When true, an update also stores the saved day in Constants.categoryDate.
     */
    private boolean isFromCategory = false;
    EditText edComment;
    TextView tvCounterWater;
    private ImageView imgDeleteWater;
    private ImageView imgAddWater;
    CustomGauge progressDailog;
    TextView tvCancel;
    private TextView btnUpdate;

    /**
     * Upper bound for the plus button. It is 0 until setGoalUnitAndValue or setMeasurementValuses
     * sets it to 99, so the plus button does nothing before either of them runs.
     */
    int maxGalssWater = 0;
    private int minGlassWater = 0;
    private List<Integer> mStepsColorList = new ArrayList<Integer>();
    int todayTargetWater = 0;
    TextView tvTargetWater;

    /*
     * Overview info properties.
     */
    private int overViewCurrentMeasurementId = -1;
    ArrayList<WaterMeasurements> dataList = new ArrayList<WaterMeasurements>();

    private int currentPosition = 0;

    private int requestFrom = -1;

    private final int OVERVIEW_RECORDS_LIMIT = 10;
    private final int RECORDS_LIMIT = 50;
    Button btnDelete;
    private TextView tvWaterDate;
    private TextView tvWaterMeasurementTime;
    ImageView imgPrevioisDate;
    ImageView imgNextDate;

    Calendar calendar = Calendar.getInstance();
    private String strLastTimestamp = "";

    private String mHr;
    private String mMin;
    private String mMeridian;
    private String measurementDate;
    private int mHourDifference;
    SimpleDateFormat simpleDateFormat;
    private SimpleDateFormat dateFormat;

    private String[] meridianFormat;

    /**
     * Holds the result of the last write: the new row id on insert, -1 when an insert is rejected,
     * or whatever updateWaterMeasurement returns. deleteMeasurement checks it to decide whether to
     * reload the record.
     */
    private int insertOrUpdateDataCount;

    /**
     * Receives onSave after a save or a delete; it is set only through the two-argument
     * newInstance.
     */
    private WaterUpdateDataListener listener;
    private Calendar dateTimeCalendar;
    private Calendar dateAndTime;
    boolean isCommingFrom = true;

    @Override
    public void onOptionsMenuClosed(Menu menu) {
        super.onOptionsMenuClosed(menu);
    }

    /**
     * Stores the title under "title" and attaches no listener, so saving only dismisses the
     * dialog.
     */
    static WaterUpdateData newInstance(String title) {
        WaterUpdateData waterUpdateData = new WaterUpdateData();

        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        waterUpdateData.setArguments(bundle);

        return waterUpdateData;

    }

    /**
     * The listener is held only in the field, not in the arguments Bundle.
     */
    static WaterUpdateData newInstance(String title,
                                       WaterUpdateDataListener listener) {
        WaterUpdateData data = new WaterUpdateData();
        Bundle args = new Bundle();
        data.listener = listener;
        args.putString("title", title);

        data.setArguments(args);
        return data;
    }

    /**
     * Stretches the dialog window to fill the screen in both directions. getDialog returns null
     * when the fragment is not shown as a dialog, which is why the window is only touched after
     * the check.
     */
    @Override
    public void onStart() {
        super.onStart();

        // safety check
        Dialog dialog = getDialog();
        if (dialog != null) {
            int width = ViewGroup.LayoutParams.MATCH_PARENT;
            int height = ViewGroup.LayoutParams.MATCH_PARENT;
            dialog.getWindow().setLayout(width, height);
        }
    }

    /**
     * Uses the two-argument inflate, so the view is attached to container when a container is
     * given.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.water_update_data, container);
        return view;

    }

    /**
     * Wires every clickable view to onClick, fills the form once from today's data, and then lets
     * the arguments switch to a specific record, to defaults or to an edit of today's record.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ApplicationMgmt.setTrackerScreenName(TAG_ID);
        btnUpdate = (TextView) view.findViewById(R.id.btnUpdate);
        btnUpdate.setOnClickListener(this);
        // context must be set before WaterDataHelper is built here, and before either alert method
        // later builds a dialog with it.
        context = getActivity();
        wmDataHelper = new WaterDataHelper(context);
        Bundle args = getArguments();

        imgDeleteWater = (ImageView) view.findViewById(R.id.imgDeleteWater);
        imgDeleteWater.setOnClickListener(this);
        edComment = (EditText) view.findViewById(R.id.edComment);
        imgAddWater = (ImageView) view.findViewById(R.id.imgAddWater);
        imgAddWater.setOnClickListener(this);
        tvCancel = (TextView) view.findViewById(R.id.tvCancel);
        tvCancel.setOnClickListener(this);
        progressDailog = (CustomGauge) view.findViewById(R.id.progressDailog);
        tvTargetWater = (TextView) view.findViewById(R.id.tvTargetWater);

        tvCounterWater = (TextView) view.findViewById(R.id.tvCounterWater);

        btnDelete = (Button) view.findViewById(R.id.btnDelete);
        btnDelete.setOnClickListener(this);

        tvWaterDate = (TextView) view.findViewById(R.id.tvWaterDate);

        imgPrevioisDate = (ImageView) view.findViewById(R.id.imgPrevioisDate);
        imgPrevioisDate.setOnClickListener(this);
        imgNextDate = (ImageView) view.findViewById(R.id.imgNextDate);
        imgNextDate.setOnClickListener(this);
        // The next arrow starts hidden because the form cannot move past today;
        // updateNextDateArrow and onPrevNextClick change it later.
        imgNextDate.setVisibility(View.INVISIBLE);
        // Sets tvWaterDate and the counters from today's latest record, or from defaults, before
        // any argument is read.
        setWaterLastMeasurement();
        if (args != null) {

            // A missing key gives 0 from getInt, so portrait is requested unless the caller passes
            // 1 for landscape; any other value leaves the orientation as it is.
            int orientation = args.getInt("orientation");
            isUpdateRecord = args.getBoolean("isUpdatedRecord");
            waterMeasurementId = args.getInt("id", 0);
            isDeleteModeOn = args.getBoolean("isDeleteModeOn");
            datalistPostition = args.getInt("dataListPosition", 0);

            if (orientation == 0) {
                getActivity().setRequestedOrientation(
                        ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else if (orientation == 1) {
                getActivity()
                        .setRequestedOrientation(
                                ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            }

            // In update mode the record is reloaded by id only when the IS_UPDATE key is present.
            // Otherwise setDefaultValues resets the form and keeps the date that is already shown.
            if (isUpdateRecord) {
                if (args != null && args.containsKey(IS_UPDATE)) {
                    waterMeasurement = wmDataHelper
                            .getWMMeasurementById(waterMeasurementId);

                    setMeasurementValuses(this.waterMeasurement);
                } else {
                    setDefaultValues();
                }

            } else {
                // If we are adding new record, it should be prefilled with the values of last recorded one for the current day.
                // Get last record for the current date.
                setWaterLastMeasurement();
                // waterMeasurement is non-null here only when setWaterLastMeasurement found a
                // record dated today. The new-record screen then turns into an edit of that
                // record, so saving updates it instead of adding a second row for the same day.
                if (waterMeasurement != null) {
                    isUpdateRecord = true;
                    // Only the id field is cleared; insertMeasurement addresses the update by the
                    // record's own id.
                    waterMeasurementId = 0;
                    setMeasurementValuses(this.waterMeasurement);
                } else {
                    setDefaultValues();
                }


            }



        }

    }

    /**
     * Get last record and show.
     */
    private void setWaterLastMeasurement() {
        // Asks the helper for records using the current local date-time string and takes the first
        // entry returned. That entry is kept only if it lies on today's calendar day, otherwise
        // the form is reset to today's defaults.
        Calendar calendars = Calendar.getInstance();
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        final String currentDateTime = dateFormat.format(calendars.getTime());
        Log.d("calendars", calendars.getTime() + "");
        ArrayList<WaterMeasurements> dataList = wmDataHelper.getWaterListByMeasurementDate(-1, currentDateTime, 1);
        // A null or empty result leaves the form at defaults dated today.
        if (dataList != null && dataList.size() > 0) {
            waterMeasurement = dataList.get(0);
            Date currentDate1 = null;

            SimpleDateFormat dateFormat1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            Date currentDate = new Date();
            try {
                currentDate1 = dateFormat1.parse(waterMeasurement.getMeasurementDate());
            } catch (ParseException e) {
                e.printStackTrace();
            }

            // Both timestamps are truncated to local midnight on the same Calendar so that only
            // the calendar day is compared. For example, 18:40 today and 07:15 today both become
            // today 00:00:00.000 and match.
            Calendar c1 = Calendar.getInstance();
            c1.setTime(currentDate);
            c1.set(Calendar.HOUR_OF_DAY, 0);
            c1.set(Calendar.MINUTE, 0);
            c1.set(Calendar.SECOND, 0);
            c1.set(Calendar.MILLISECOND, 0);
            Date dateWithoutTime = c1.getTime();


            c1.setTime(currentDate1);
            c1.set(Calendar.HOUR_OF_DAY, 0);
            c1.set(Calendar.MINUTE, 0);
            c1.set(Calendar.SECOND, 0);
            c1.set(Calendar.MILLISECOND, 0);
            Date dateWithoutTime1 = c1.getTime();


            // Same day means the record is shown for editing; a different day clears it and shows
            // defaults dated today.
            if (dateWithoutTime.getTime() == dateWithoutTime1.getTime()) {
                waterMeasurement = dataList.get(0);
                setMeasurementValuses(waterMeasurement);
            } else {
                waterMeasurement = null;
                setDefaultValuesFirstTime();
            }

        } else {
            setDefaultValuesFirstTime();
            waterMeasurement = null;
        }
    }

    /**
     * Dispatches by view id. Plus and minus act only inside the bounds, so at 99 glasses a tap on
     * plus is ignored, and at 0 a tap on minus is ignored.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.tvCancel:
                // Closes without writing anything and without calling the listener.
                getDialog().dismiss();
                break;
            case R.id.btnUpdate:
                try {
                    // insertMeasurement catches its own failures, and after a failure the dialog
                    // stays open.
                    insertMeasurement();
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                break;
            case R.id.btnDelete:
                deleteMeasurement();
                break;

            case R.id.imgAddWater:
                if (counterWater < maxGalssWater) {
                    AddWater();
                }
                break;

            case R.id.imgDeleteWater:
                if (counterWater > minGlassWater) {
                    deleteWater();
                }
                break;


            case R.id.imgPrevioisDate:
                onPrevNextClick(false);

                break;
            case R.id.imgNextDate:
                onPrevNextClick(true);
                break;

            default:
                break;
        }

    }


    /**
     * Moves the shown date one day and reloads that day's record. The new day is derived from the
     * text in tvWaterDate, so that text must parse with Constants.DATE_FORMAT; a parse failure
     * jumps to the catch before anything is changed.
     */
    private void onPrevNextClick(boolean isNext) {
        simpleDateFormat = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault());
        Calendar calendar1 = Calendar.getInstance();
        try {
            String currentDateTime = simpleDateFormat.format(new Date());
            java.util.Date contextDate = simpleDateFormat.parse(tvWaterDate
                    .getText().toString());

            if (isNext) {
                if (!contextDate.equals(currentDateTime)) {
                    calendar1.setTime(contextDate);
                    calendar1.add(Calendar.DATE, 1);
                }
            } else {
                // Stepping back has no lower bound.
                calendar1.setTime(contextDate);
                calendar1.add(Calendar.DATE, -1);
            }
            String date = simpleDateFormat.format(calendar1.getTime());
            tvWaterDate.setText(date);

            // The next arrow is hidden when the new date is today, which stops stepping into the
            // future.
            if (tvWaterDate.getText().toString().trim()
                    .equals(currentDateTime.toString())) {
                imgNextDate.setVisibility(View.INVISIBLE);

            } else {
                imgNextDate.setVisibility(View.VISIBLE);

            }

            // Repeats the one-day step on a separate Calendar and formats it with the full
            // date-time pattern for the helper query.
            Calendar calendarM = Calendar.getInstance();
            calendarM.setTime(contextDate);
            calendarM.add(Calendar.DATE, isNext ? 1 : -1);

            SimpleDateFormat dateFormat1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            final String resultM = dateFormat1.format(calendarM.getTime());
            // Uses getWaterMeasurementsByMeasurementDate, a different helper method from the one
            // setWaterLastMeasurement calls, with the same other arguments.
            ArrayList<WaterMeasurements> arrayListMeasureMent = wmDataHelper.getWaterMeasurementsByMeasurementDate(-1, resultM, 1);

            if (arrayListMeasureMent != null && arrayListMeasureMent.size() > 0) {
                waterMeasurement = arrayListMeasureMent.get(0);
                Date currentDate1 = null;

                SimpleDateFormat dateFormat2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                Date currentDate = new Date();
                try {
                    currentDate1 = dateFormat2.parse(waterMeasurement.getMeasurementDate());
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                // The selected day is compared with the day of the found record.
                Date dateWithoutTime = calendarM.getTime();

                Calendar c1 = Calendar.getInstance();
                c1.setTime(currentDate1);
                c1.set(Calendar.HOUR_OF_DAY, 0);
                c1.set(Calendar.MINUTE, 0);
                c1.set(Calendar.SECOND, 0);
                c1.set(Calendar.MILLISECOND, 0);
                Date dateWithoutTime1 = c1.getTime();

                // A match loads that record for editing and takes its id. No match treats the day
                // as new, so the next save inserts a row.
                if (dateWithoutTime.getTime() == dateWithoutTime1.getTime()) {
                    waterMeasurement = arrayListMeasureMent.get(0);
                    isUpdateRecord = true;
                    waterMeasurementId = waterMeasurement.getWaterMeasurementID();
                    setMeasurementValuses(waterMeasurement);
                } else {
                    waterMeasurement = null;
                    isUpdateRecord = false;
                    // setDefaultValues keeps the date text set above, whereas
                    // setDefaultValuesFirstTime would reset it to today.
                    setDefaultValues();
                }

            } else {
                waterMeasurement = null;
                isUpdateRecord = false;
                setDefaultValues();

            }


        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Splits a record into a date label in Constants.DATE_FORMAT and a time label whose pattern
     * follows Constants.TIME_FORMAT. A value starting with "24" gives HH:mm, one starting with
     * "12" gives hh:mm a, and anything else reuses yyyy-MM-dd HH:mm:ss. The date is read as
     * yyyy-MM-dd and the time as a full timestamp, so a time of 14:05:00 shows as 14:05 in 24-hour
     * mode.
     */
    private void setMeasurementDateTime(WaterMeasurements recordDetails) {
        String recordDate = recordDetails.getMeasurementDate();
        String recordTime = recordDetails.getMeasurementTime();

        // Runs when either field is non-empty. If a field then fails to parse, the catch clears
        // only the date label.
        if (!recordDate.equals("") || !recordTime.equals("")) {
            /*
             * Date time
			 */
            SimpleDateFormat parseFormat = new SimpleDateFormat("yyyy-MM-dd",
                    Locale.getDefault());
            try {
                Date date = parseFormat.parse(recordDate);
                String convertedDate = new SimpleDateFormat(
                        Constants.DATE_FORMAT, Locale.getDefault())
                        .format(date);
                parseFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
                        Locale.getDefault());
                date = parseFormat.parse(recordTime);
                String convertedTime = (Constants.TIME_FORMAT
                        .startsWith("24") ? new SimpleDateFormat("HH:mm",
                        Locale.getDefault())
                        : (Constants.TIME_FORMAT.startsWith("12") ? new SimpleDateFormat(
                        "hh:mm a", Locale.getDefault())
                        : parseFormat))
                        .format(date);
                if (tvWaterDate != null) {
                    this.tvWaterDate.setText(convertedDate);

                }
                if (tvWaterMeasurementTime != null) {
                    this.tvWaterMeasurementTime.setText(convertedTime);
                }
            } catch (Exception e) {
                Log.e(TAG, "setDateAndTime()", e);
                if (this.tvWaterDate != null) {
                    this.tvWaterDate.setText("");
                }


            }
        }
    }

    /**
     * Shows the entry at the given index of dataList. An index outside 0 to size-1, or a null
     * entry, resets the form to defaults; for example, size 3 with index 3 gives defaults. A null
     * or empty list leaves the form untouched.
     */
    private void setInitialData(int dataList_position) {
        Log.d(TAG, "setInitialData" + dataList_position);
        if (dataList != null && dataList.size() > 0) {

            if (dataList_position < 0 || dataList_position >= dataList.size()) {
                setDefaultValues();
            } else {
                WaterMeasurements poMeasurement = dataList
                        .get(dataList_position);
                if (poMeasurement != null) {
                    Log.d(TAG, "setInitialData" + dataList.get(dataList_position));
                    Log.d(TAG, "poMeasurement" + poMeasurement);
                    setMeasurementDateTime(poMeasurement);
                    setMeasurementValuses(poMeasurement);
                } else {

                    setDefaultValues();
                }
            }

        }

    }

    /**
     * onClick calls this only while counterWater is above minGlassWater, so the count cannot drop
     * below the minimum here. The label and the gauge are updated together so they stay in step.
     */
    private void deleteWater() {
        counterWater--;
        tvCounterWater.setText("" + counterWater);
        // set gauge value
        progressDailog.setValue(counterWater);
    }

    /**
     * onClick calls this only while counterWater is below maxGalssWater. For example, at 98 one
     * tap gives 99 and further taps are ignored.
     */
    private void AddWater() {

        counterWater++;
        // set glasses count
        tvCounterWater.setText("" + counterWater);
        // set gauge value
        progressDailog.setValue(counterWater);
    }

    /**
     * Shows a modal notice with a required-field title and a single OK button that only closes it;
     * insertMeasurement uses it when the date label is empty.
     */
    public void showErrorMessage(String message) {
        // show alert dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(com.obbetia.connect.healthmanager.core.R.string.Validations_RequireFieldMessage);
        builder.setMessage(message);
        builder.setNeutralButton(com.obbetia.connect.healthmanager.core.R.string.Btn_Ok,
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });

        builder.create().show();
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }


    /**
     * Inserts a new water measurement or updates the current one.
     *
     * @throws ParseException
     */
    private void insertMeasurement() throws ParseException {
        // Builds a fresh WaterMeasurements from the screen. It then either copies that object's
        // fields onto waterMeasurement and updates the row, or inserts it as a new row. Both paths
        // queue the row id for sync, recalculate averages for the one affected day, raise the
        // Constants refresh flags and finish in saveRecord. Any exception is caught and printed,
        // so a failure leaves the dialog open and tells the user nothing.
        try {


            WaterMeasurements newMeasurement = new WaterMeasurements();

            // The water_overview string is the message shown when the date is missing.
            String errorMessage = getResources().getString(R.string.water_overview);
            String dateString = tvWaterDate.getText().toString();
            String dateStringForTime = tvWaterDate.getText().toString();

            Date createdDate = new Date();

            boolean isValid = true;

            // An empty date label is the only input that is validated, and it stops the save
            // before anything is written.
            if (dateString.isEmpty()) {
                isValid = false;
            }


            if (!isValid) {
                showErrorMessage(errorMessage);
                return;
            }

            // The creation stamp uses local time through stringFromDate, while globalTime is the
            // same instant in UTC with milliseconds. For example, local 14:05:30.250 in a UTC+2
            // zone gives a string ending in T12:05:30.250.
            newMeasurement.setCreatedDate(stringFromDate(createdDate, false));

            //datetime Utc formate
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.getDefault());
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
            String dateGlob = sdf.format(createdDate);
            newMeasurement.setGlobalTime(dateGlob);

            String userComment = edComment.getText().toString().trim();
            // The stored count is the on-screen counter, from 0 to 99.
            newMeasurement.setGlassesConsumed(counterWater);


            // An empty comment after trimming is left unset, and an update copies that unset value
            // onto the existing record, so clearing the box clears the stored comment.
            if (userComment != null && !userComment.isEmpty()) {
                newMeasurement.setComment(userComment);

            }

            SimpleDateFormat newDateFormat = new SimpleDateFormat(Constants.DATE_FORMAT,
                    Locale.getDefault());
            // The date and the time are both parsed from the tvWaterDate text; setTimeInDate then
            // puts the hour, minute and second of the second value onto the first.
            Date date = newDateFormat.parse(dateString);
            Date date2 = newDateFormat.parse(dateStringForTime);
            Date combinedDate = setTimeInDate(date, date2);

            // measurementTime keeps the full timestamp, while measurementDate is the same instant
            // with hour, minute and second set to zero; for example, 14:05:30 gives a date ending
            // in 00:00:00.
            newMeasurement.setMeasurementTime(stringFromDate(combinedDate, false));
            newMeasurement.setMeasurementDate(stringFromDate(combinedDate, true));

            newMeasurement.setUserId(Constants.USER_ID);

            if (!isValid) {
                showErrorMessage(errorMessage);
                return;
            }


            Intent it = new Intent();
            /*
             * If current row is getting edit by user, we need to update the
			 * current row.
			 */
            if (isUpdateRecord) {

                // The saved day and today are each truncated to midnight and compared. Editing
                // today's record refreshes its target from the user's current settings, while a
                // past day's record keeps the target it was saved with.
                SimpleDateFormat parseFormats = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                Date dateWithDayFormat = new Date();
                Date dateWithDayFormat1 = null;
                try {
                    dateWithDayFormat1 = parseFormats.parse(newMeasurement.getMeasurementDate());
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                Calendar c1 = Calendar.getInstance();
                c1.setTime(dateWithDayFormat);
                c1.set(Calendar.HOUR_OF_DAY, 0);
                c1.set(Calendar.MINUTE, 0);
                c1.set(Calendar.SECOND, 0);
                c1.set(Calendar.MILLISECOND, 0);
                Date dateWithoutTime = c1.getTime();


                c1.setTime(dateWithDayFormat1);
                c1.set(Calendar.HOUR_OF_DAY, 0);
                c1.set(Calendar.MINUTE, 0);
                c1.set(Calendar.SECOND, 0);
                c1.set(Calendar.MILLISECOND, 0);
                Date dateWithoutTime1 = c1.getTime();

                if (dateWithoutTime.getTime() == dateWithoutTime1.getTime()) {
                    waterMeasurement.setTargetGlasses(Constants.currentUserWaterSettings.getTargetWater());
                } else {
                    waterMeasurement.setTargetGlasses(waterMeasurement.getTargetGlasses());
                }


                // Only time, date, updated date, globalTime, count and comment are copied; the
                // loaded record's id, user id and created date stay as they were.
                this.waterMeasurement.setMeasurementTime(newMeasurement
                        .getMeasurementTime());

                this.waterMeasurement.setMeasurementDate(newMeasurement
                        .getMeasurementDate());

                // CreatedDate is left as loaded, so the record keeps its original creation time.
                this.waterMeasurement
                        .setUpdatedDate(stringFromDate(new Date(), false));

                // On update, globalTime is built by getUtcFormat with the same UTC pattern as the
                // insert path.
                this.waterMeasurement.setGlobalTime(getUtcFormat(new Date(), false));

                this.waterMeasurement.setGlassesConsumed(newMeasurement.getGlassesConsumed());

                this.waterMeasurement.setComment(newMeasurement.getComment());


                // The row is addressed by the loaded record's own id, not by waterMeasurementId,
                // which may be 0 after prefilling.
                insertOrUpdateDataCount = wmDataHelper.updateWaterMeasurement(this.waterMeasurement, this.waterMeasurement.getWaterMeasurementID());
                wmDataHelper.insertIntoSyncQ(waterMeasurement.getWaterMeasurementID(), context);
                /**
                 * Code to recalculate average for edit mode
                 */
                measurementDate = newMeasurement.getMeasurementDate()
                        .toString();
                // The date is cut to yyyy-MM-dd and passed as both start and end, so the
                // recalculation covers exactly one day.
                measurementDate = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(getDate(measurementDate));
                wmDataHelper.reCalculateAverages(Constants.USER_ID, measurementDate, measurementDate);

                // These shared flags tell other screens that the water data changed.
                Constants.isWaterGraphNeedToUpdate = true;
                Constants.isWaterRecordAddedOrUpdated = true;
                if (isFromCategory)
                    Constants.categoryDate = convertDateInDiaryFormat(measurementDate);
                // The result Intent carries the edited record, its id and the list position the
                // caller passed in.
                it.putExtra("CurrentMeasurement",
                        waterMeasurement);
                it.putExtra("id", waterMeasurement.getWaterMeasurementID());
                it.putExtra("dataListPosition", datalistPostition);

            } else {

                // A new row has no updated date and takes the target from the user's current
                // settings.
                newMeasurement.setUpdatedDate(null);
                newMeasurement.setTargetGlasses(Constants.currentUserWaterSettings.getTargetWater());

                insertOrUpdateDataCount = wmDataHelper
                        .insertWaterMeasurement(newMeasurement);
                // The code treats -1 as a rejected insert: it shows the duplicate-record alert and
                // returns, so the dialog stays open.
                if (insertOrUpdateDataCount != -1) {
                    // On success the return value is the new row's id, used both for the sync
                    // queue and to read the row back.
                    wmDataHelper.insertIntoSyncQ(insertOrUpdateDataCount, context);

                    measurementDate = newMeasurement.getMeasurementDate()
                            .toString();
                    dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                    Date date1 = getDate(measurementDate);
                    measurementDate = dateFormat.format(date1);
                    wmDataHelper.reCalculateAverages(Constants.USER_ID, measurementDate, measurementDate);

                    Constants.isWaterGraphNeedToUpdate = true;
                    Constants.isWaterRecordAddedOrUpdated = true;

                    // The row is read back by id so that the Intent carries the record as stored.
                    WaterMeasurements insertedMeasurement = new WaterMeasurements();
                    insertedMeasurement = wmDataHelper
                            .getWMMeasurementById(insertOrUpdateDataCount);
                    it.putExtra("CurrentMeasurement",
                            insertedMeasurement);


                } else {
                    showError(getResources()
                            .getString(
                                    com.obbetia.connect.healthmanager.core.R.string.DuplicateRecord));
                    return;
                }
            }
            // Both paths report isUpdatedRecord as false and orientation 0; only the isAdded flag
            // given to saveRecord tells an insert from an update.
            it.putExtra("isUpdatedRecord", false);
            it.putExtra("orientation", 0);
            if (isUpdateRecord) {
                saveRecord(true, false, it);
            } else {
                saveRecord(true, true, it);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Dismisses before notifying, so the listener runs after the dialog is closed. Every call in
     * this class passes true for isSaved.
     */
    private void saveRecord(boolean isSaved, boolean isAdded, Intent it) {
        getDialog().dismiss();
        if (listener != null)
            listener.onSave(isSaved, isAdded, it);
    }

    /**
     * Rewrites MM/dd/yyyy as yyyy-MM-dd, so 03/07/yyyy becomes yyyy-03-07. The formats use the
     * default locale, and a string that does not parse is returned unchanged.
     */
    private String convertDateInDiaryFormat(String date) {
        Date tempDate = new Date();
        SimpleDateFormat input = new SimpleDateFormat("MM/dd/yyyy");
        SimpleDateFormat output = new SimpleDateFormat("yyyy-MM-dd");

        try {
            tempDate = input.parse(date);
            date = output.format(tempDate);

        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }

    /**
     * Returns the first date with its hour, minute and second taken from the second date, keeping
     * the first date's calendar day and milliseconds. For example, day D at 00:00:00 combined with
     * 14:05:30 gives D at 14:05:30, and neither argument is modified.
     */
    public Date setTimeInDate(Date dateAndTime, Date time) {
        Calendar parseDate = Calendar.getInstance();
        parseDate.setTime(time);
        Calendar modifDate = Calendar.getInstance();
        modifDate.setTime(dateAndTime);
        modifDate.set(Calendar.HOUR_OF_DAY, parseDate.get(Calendar.HOUR_OF_DAY));
        modifDate.set(Calendar.MINUTE, parseDate.get(Calendar.MINUTE));
        modifDate.set(Calendar.SECOND, parseDate.get(Calendar.SECOND));
        return modifDate.getTime();
    }

    /**
     * Splits the text at the first colon and the first space, so "07:30 X" gives hour "07", minute
     * "30" and meridian "X". A match with the second entry of meridianFormat sets a 12-hour
     * offset. meridianFormat must already be loaded by setMeasurementValuses, and text without a
     * colon or a space makes substring throw.
     */
    public void setTimeFromDialog(EditText textView) {

        final String time = textView.getText().toString();

        mHr = time.substring(0, time.indexOf(":"));
        mMin = time.substring(time.indexOf(":") + 1, time.indexOf(" "));
        mMeridian = time.substring(time.indexOf(" ") + 1);

        if (mMeridian.equals(meridianFormat[1])) {
            mHourDifference = 12;
        } else if (mHr.equals("12") && mMeridian.equals(meridianFormat[1])) {
            mHourDifference = 0;
        } else if (mHr.equals("12") && mMeridian.equals(meridianFormat[0])) {
            mHourDifference = 0;
            mHr = Integer.parseInt(mHr) - 12 + "";
        } else {
            mHourDifference = 0;
        }

        Bundle bundle = new Bundle();
        bundle.putString("Hour", mHr);
        bundle.putString("Minute", mMin);
        bundle.putInt("HourDifference", mHourDifference);

    }

    /**
     * commonDataHelper is created once, on the first resume, using the context stored in
     * onViewCreated.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (this.commonDataHelper == null) {
            this.commonDataHelper = new CommonDataHelper(context);
        }
    }

    /**
     * Only the exact value "24-hours" selects HH:mm, which is a stricter test than the startsWith
     * check in setMeasurementDateTime. Any other setting parses hh:mm a using the am/pm words from
     * meridianFormat, which setMeasurementValuses must have loaded first.
     */
    public Date dateFromString(String str) throws ParseException {
        if (Constants.TIME_FORMAT.equals("24-hours") == true) {
            return new SimpleDateFormat("HH:mm",
                    Locale.getDefault()).parse(str);
        } else {
            SimpleDateFormat formatter = new SimpleDateFormat("hh:mm a",
                    Locale.getDefault());
            DateFormatSymbols symbols = new DateFormatSymbols(
                    Locale.getDefault());
            symbols.setAmPmStrings(meridianFormat);
            formatter.setDateFormatSymbols(symbols);

            return formatter.parse(str);
        }
    }

    /**
     * Formats in local time as yyyy-MM-dd HH:mm:ss. With uptoDays the hour, minute and second are
     * first set to zero, so 14:05:30 becomes 00:00:00 on the same day. If anything throws, for
     * example with a null date, an empty string is returned.
     */
    public String stringFromDate(Date date, boolean uptoDays) {


        Date newdate = new Date();
        String convertedDate = "";
        try {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            if (uptoDays) {
                calendar.set(Calendar.HOUR_OF_DAY, 0);
                calendar.set(Calendar.MINUTE, 0);
                calendar.set(Calendar.SECOND, 0);
            }
            newdate = calendar.getTime();
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            convertedDate = dateFormat.format(newdate);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return convertedDate;

    }

    /**
     * Applies the same truncation as stringFromDate but outputs UTC with a T separator and
     * milliseconds. Truncation happens in local time before the conversion and leaves milliseconds
     * alone, so with uptoDays a UTC+2 zone prints the previous day at 22:00:00 plus the original
     * milliseconds.
     */
    public String getUtcFormat(Date date, boolean uptoDays) {


        Date newdate = new Date();
        String convertedDate = "";
        try {

            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            if (uptoDays) {
                calendar.set(Calendar.HOUR_OF_DAY, 0);
                calendar.set(Calendar.MINUTE, 0);
                calendar.set(Calendar.SECOND, 0);
            }

            newdate = calendar.getTime();

            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
            convertedDate = sdf.format(newdate);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return convertedDate;
    }

    /**
     * Callback for the result: isAddReord is true only for a fresh insert, and the Intent holds
     * the saved record or, after a delete, DeletedRecordId.
     */
    public interface WaterUpdateDataListener {

        public void onSave(boolean isSave, boolean isAddReord, Intent it);
    }

    /**
     * An inner class used only as the data structure
     * holding measurement query parameters.
     */
    private class MeasurementParam {

        /**
         * Plain holder for an id, a measurement-time string and a limit; the class only stores
         * these values.
         */
        private int id;
        private String measurementTime;
        private int limit;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getMeasurementTime() {
            return measurementTime;
        }

        public void setMeasurementTime(String measurementTime) {
            this.measurementTime = measurementTime;
        }

        public int getLimit() {
            return limit;
        }

        public void setLimit(int limit) {
            this.limit = limit;
        }
    }

    /**
     * Same single-button alert as showErrorMessage but with the general alert header; used when an
     * insert is rejected as a duplicate.
     */
    private void showError(String msg) {

        // show alert dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(com.obbetia.connect.healthmanager.core.R.string.Alert_Header);
        builder.setMessage(msg);
        builder.setNeutralButton(com.obbetia.connect.healthmanager.core.R.string.Btn_Ok,
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });

        builder.create().show();

    }

    /**
     * Parses yyyy-MM-dd HH:mm:ss in local time and returns null when the text does not match, so a
     * caller that formats the result then fails.
     */
    public Date getDate(String datestring) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        Date date = null;
        try {
            date = simpleDateFormat.parse(datestring);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }

    /**
     * Always switches to edit mode and sets the upper glass limit to 99. The date text must be set
     * before updateNextDateArrow(), which reads it back. meridianFormat is loaded here and is needed later by
     * dateFromString and setTimeFromDialog. Any exception is swallowed, so the screen may be only
     * partly filled.
     */
    public void setMeasurementValuses(WaterMeasurements wtMeasurement) {
        try {
            isUpdateRecord = true;

            maxGalssWater = 99;

            // The record's date string must be yyyy-MM-dd HH:mm:ss; the label shows it in
            // Constants.DATE_FORMAT.
            Date utilDate = getDate(wtMeasurement.getMeasurementDate());
            SimpleDateFormat newDateFormat = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault());
            Log.e(TAG, "locale => " + Locale.getDefault().getLanguage());
            tvWaterDate.setText(newDateFormat.format(utilDate));


            updateNextDateArrow();
            SimpleDateFormat dateFormat = Constants.TIME_FORMAT.equals("24-hours") ? new SimpleDateFormat("HH:mm ", Locale.getDefault())
                    : new SimpleDateFormat("hh:mm a", Locale.getDefault());


            DateFormatSymbols symbols = new DateFormatSymbols(Locale.getDefault());
            this.meridianFormat = getResources().getStringArray(R.array.time_ampm);
            symbols.setAmPmStrings(this.meridianFormat);
            dateFormat.setDateFormatSymbols(symbols);


            edComment.setText(wtMeasurement.getComment());


            // The counter label, counterWater and the gauge all take the stored count, so the plus
            // and minus buttons continue from it.
            tvCounterWater.setText("" + wtMeasurement.getGlassesConsumed());
            counterWater = wtMeasurement.getGlassesConsumed();

            // set guage value

            progressDailog.setValue(counterWater);

            // The gauge end and the target label use the target stored with the record, not the
            // user's current setting.
            progressDailog.setEndValue(wtMeasurement.getTargetGlasses());
            tvTargetWater.setText("" + wtMeasurement.getTargetGlasses());

            // The delete button appears only when the caller opened the dialog in delete mode; the
            // default fills hide it with GONE instead.
            if (isDeleteModeOn) {
                btnDelete.setVisibility(View.VISIBLE);
            } else {
                btnDelete.setVisibility(View.INVISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Parses the date label and formats it again, then shows the next arrow unless the label
     * equals today's date in Constants.DATE_FORMAT.
     */
    private void updateNextDateArrow() {
        simpleDateFormat = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault());
        Date currentDate = new Date(System.currentTimeMillis());
        try {

            Date contextDate = simpleDateFormat.parse(tvWaterDate.getText().toString());
            String currentDateTime = simpleDateFormat.format(new Date());
            if (!contextDate.equals(currentDateTime)) {
                Date date = simpleDateFormat.parse(tvWaterDate.getText().toString());
                Calendar calendar1 = Calendar.getInstance();
                calendar1.setTime(date);
                String date1 = simpleDateFormat.format(calendar1.getTime());
                tvWaterDate.setText(date1);
                if (tvWaterDate.getText().toString().trim().equals(currentDateTime.toString())) {
                    imgNextDate.setVisibility(View.INVISIBLE);

                } else {
                    imgNextDate.setVisibility(View.VISIBLE);

                }

            } else {
                imgNextDate.setVisibility(View.VISIBLE);
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }

    }

    /**
     * Resets to a new-day state: count 0, bounds 0 to 99, and a gauge from 0 up to the user's
     * current target, which is also kept in todayTargetWater. For example, a target of 8 shows 0
     * of 8, and counting may go past the target up to 99.
     */
    private void setGoalUnitAndValue() {

        int targetGlasses = todayTargetWater = Constants.currentUserWaterSettings.getTargetWater();


        maxGalssWater = 99;
        minGlassWater = 0;
        counterWater = 0;

        progressDailog.setEndValue(targetGlasses);
        progressDailog.setStartValue(minGlassWater);
        progressDailog.setValue(counterWater);

        tvTargetWater.setText("" + Constants.currentUserWaterSettings.getTargetWater());


    }

    /**
     * Clears the comment and the count and hides the delete button, but keeps the date label, so
     * it can reset the form for a day chosen with the arrows.
     */
    private void setDefaultValues() {

        setGoalUnitAndValue();

        edComment.setText("");

        tvCounterWater.setText("" + counterWater);
        btnDelete.setVisibility(View.GONE);
        Log.d("Constants", "" + Constants.TEMPERATURE_FORMAT);
        setGoalUnitAndValue();

    }

    /**
     * Works like setDefaultValues but also writes today's date into the label; used when today has
     * no record.
     */
    private void setDefaultValuesFirstTime() {
        SimpleDateFormat dateFormat = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault());
        Date currentDate = new Date(System.currentTimeMillis());
        // The label must be filled here because insertMeasurement refuses to save when it is
        // empty.
        tvWaterDate.setText(dateFormat.format(currentDate));

        edComment.setText("");
        setGoalUnitAndValue();

        tvCounterWater.setText("" + counterWater);
        btnDelete.setVisibility(View.GONE);
        Log.d("Constants", "" + Constants.TEMPERATURE_FORMAT);
        setGoalUnitAndValue();

    }

    /**
     * Asks for confirmation in a dialog that cannot be cancelled by touching outside or pressing
     * back; only Yes deletes. On Yes the row is deleted, its id is queued for sync, that day's
     * averages are recalculated, the refresh flags are raised, and the listener receives
     * DeletedRecordId with isAdded false. A record must be loaded in waterMeasurement before this
     * runs.
     */
    private void deleteMeasurement() {

        AlertDialog.Builder builder = new AlertDialog.Builder(
                getActivity());
        builder.setTitle(com.obbetia.connect.healthmanager.core.R.string.DeleteMeasurement_btnDeleteMessage);

        builder.setMessage(
                com.obbetia.connect.healthmanager.core.R.string.DeleteMeasurement_lblConfirmationMessage)
                .setCancelable(false)
                .setPositiveButton(com.obbetia.connect.healthmanager.core.R.string.btn_Yes,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {

                                wmDataHelper.deleteMeasurement(waterMeasurement.getWaterMeasurementID());
                                wmDataHelper.insertIntoSyncQ(waterMeasurement.getWaterMeasurementID(), context);

                                if (insertOrUpdateDataCount > 0) {

                                    waterMeasurement = wmDataHelper.getWMMeasurementById(waterMeasurement.getWaterMeasurementID());

                                }

                                // The measurement time is a full timestamp and is cut to
                                // yyyy-MM-dd, so averages are recalculated for that single day.
                                measurementDate = waterMeasurement
                                        .getMeasurementTime();
                                dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                                Date date = getDate(measurementDate);
                                measurementDate = dateFormat.format(date);
                                wmDataHelper.reCalculateAverages(Constants.USER_ID, measurementDate, measurementDate);

                                Constants.Water_record_delete = true;
                                Constants.isWaterGraphNeedToUpdate = true;
                                Constants.UPDATE_TEMPERATURE_GUAGE = true;
                                Constants.isWaterRecordAddedOrUpdated = true;

                                Intent it = new Intent();
                                it.putExtra("DeletedRecordId",
                                        waterMeasurement.getWaterMeasurementID());

                                saveRecord(true, false, it);

                            }
                        }).setNegativeButton(com.obbetia.connect.healthmanager.core.R.string.btn_No,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {

                                dialog.cancel();
                            }
                        });

        builder.create().show();

        // IS_NEW_TASK is set as soon as the confirmation opens, whatever the user then answers.
        Constants.IS_NEW_TASK = true;

    }


}
