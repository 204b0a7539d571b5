/*
 * Shows and edits a device's move-reminder settings: an on/off switch, a start and end time of
 * day, and a reminder interval of 15, 30, 45 or 60 minutes. onCreate picks the current model's
 * cached settings from Constants by Constants.DeviceSAS, then fills the time labels from the
 * stored range or with 08:00 to 18:00 defaults. Tapping a time label opens a TimePickerFragment,
 * and onTimeSet writes picked times into the labels; the interval dialog writes straight into the
 * shared Constants.RemindMinute. On back, validate checks the range. If it passes and a watch is
 * connected, setMoveAlarm splits the labels into hour and minute fields, a per-model AsyncTask
 * sends them to a scanner service, and its onPostExecute stores a new MoveAlarm in Constants and
 * the database.
 */
package com.cydezo.healthcoach.sas80;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.obbetia.connect.healthmanager.core.controls.OnDateSetListener;
import com.obbetia.connect.healthmanager.core.controls.OnTimeSetListener;
import com.obbetia.connect.healthmanager.core.controls.TimePickerFragment;
import com.obbetia.connect.healthmanager.core.json.ASDeviceDisplaySetting;
import com.obbetia.connect.healthmanager.core.json.ASDeviceSettings;
import com.obbetia.connect.healthmanager.core.json.MoveAlarm;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.core.util.Enumeration;
import com.obbetia.connect.healthmanager.data.datahelper.SettingsDataHelper;
import com.gardedex.connect.HealthForYou.R;
import com.gardedex.connect.HealthForYou.logger.Logger;
import com.gardedex.connect.HealthForYou.logger.LoggerFactory;
import com.dalnenor.bleapi.ScannerService;
import com.dalnenor.bleapi.ScannerServiceSAS82;
import com.dalnenor.bleapi.ScannerServiceSAS87;
import com.dalnenor.bleapi.ScannerServiceSAS88;
import com.cydezo.healthcoach.application.ApplicationMgmt;
import com.cydezo.util.BaseActivity;

import java.text.DateFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Picked times arrive in onTimeSet, which reads the field date, set in onClick, to know whether
 * the start or the end label is being edited.
 */
public class SAS80MoveReminderSettings extends BaseActivity implements View.OnClickListener, OnDateSetListener, OnTimeSetListener {

    /**
     * Name of the preferences file that onResume reads notification flags from when no stored
     * device record with a MAC address and display setting exists.
     */
    public static final String SHARED_PREF_NOTIFICATION_SETS = "SharedNotificationSets";

    /**
     * Screen id one above the auto-sleep screen's. It is passed to setTrackerScreenName in
     * onCreate and stored as currentActivityFrgTagId again in onRestart.
     */
    public static final int TAG_ID = SAS8xAutoSleepSettings.TAG_ID + 1;

    private final Logger log = LoggerFactory.getLogger("api_log");

    private String TAG = SAS80MoveReminderSettings.class.getSimpleName();

    String targetSteps;

    Switch swMoveAlarm;

    /**
     * 1 while the alarm switch is on, 0 otherwise. It is set in onCreate and by
     * setVisibleInvisibleMoveAlarmPeriod, and the AsyncTasks and insertAsDevicesettingDatabase
     * read it as the alarm status.
     */
    int MoveAlarmStatus = 0;

    /**
     * Target of the next picked time, either "start" or "end". onClick sets it before the picker
     * opens, and onTimeSet reads it to choose the label.
     */
    public String date = "";

    /**
     * Minute text shared by setTimeFromDialog and onTimeSet. onTimeSet always writes it as two
     * digits.
     */
    public String mMin = "";

    /**
     * Replaced with a fresh object on each save in insertAsDevicesettingDatabase, then handed to
     * the Constants entry and the database record.
     */
    MoveAlarm moveAlarm;

    SettingsDataHelper settingsDataHelper;

    String remindMinute;

    SharedPreferences sharedPrefNotificationSets;

    /**
     * Two-digit 24-hour parts filled by setMoveAlarm and read with Integer.parseInt in the
     * AsyncTasks. They stay empty strings until setMoveAlarm has run, so the tasks must only start
     * after it fills them.
     */
    String startHour = "", startMinute = "", endHour = "", endMinute = "";

    Button btnNotificationSetting;

    /**
     * The label text is the only place a chosen time lives until a save. It must keep the "HH:mm "
     * or "hh:mm a" shape that setTimeFromDialog, validate and the parsers here split and read.
     */
    EditText lbl_Enddate;

    EditText lbl_startdate;

    /**
     * Numberpicker
     **/

    private NumberPicker numberPicker = null;

    private Dialog alertDialog;

    /**
     * Picker choices. Their order must match remindMinuteChange, which maps index 0 to 15, 1 to
     * 30, 2 to 45 and 3 to 60.
     */
    private String[] InactivityTime = null;

    private String[] DisplaysettingStatus = null;

    private SharedPreferences sharedPreferences = null;

    private SharedPreferences sharedPreferencesForAlarm = null;

    /**
     * Per-model notification flags for calls, messages and message content. onResume refreshes
     * them from the database record or from preferences.
     */
    int sas80_notification_calls = 1;

    int sas80_notification_messages = 1;

    int sas80_notification_textmessages = 1;

    int sas82_notification_calls = 1;

    int sas82_notification_messages = 1;

    int sas82_notification_textmessages = 1;

    int sas87_notification_calls = 1;

    int sas87_notification_messages = 1;

    int sas87_notification_textmessages = 1;

    /**
     * insertAsDevicesettingDatabase assigns a fresh object here on each save; onCreate works on a
     * local variable of the same name instead.
     */
    ASDeviceSettings asDeviceSettings;

    ASDeviceDisplaySetting asDeviceDisplaySettings;

    Button btnMoveAlarmSetting;

    Button  btnAlarmSetting;

    TextView lbl_InactivityTime;

    TextView lbl_InactivityTimemin;

    private Calendar dateTimeCalendar;

    /**
     * 12 for a PM time other than 12 PM, otherwise 0. It is passed to the picker as
     * HourDifference.
     */
    private int mHourDifference;

    private SettingsDataHelper mSettingsDataHelper;

    /**
     * Hour and meridian text shared by setTimeFromDialog and onTimeSet. onTimeSet overwrites both
     * while it builds the start and end labels.
     */
    private String mMeridian, mHr;

    /**
     * AM/PM strings from R.array.time_ampm. Throughout this class, index 0 is compared as the AM
     * marker and index 1 as the PM marker.
     */
    private String[] meridianFormat;
    private SimpleDateFormat dateFormat;

    /**
     * Start time in 24-hour form, saved by onTimeSet when the start changes and used to decide
     * whether the end hour must move.
     */
    private String startHourTemp;
    private String startMinuteTemp;

    private LinearLayout llSync;
    Button btnAddSAS80;

    private ImageView ivMoveReminder;

    /**
     * The labels must be looked up before the stored alarm colours and enables them, and the click
     * listeners are attached before any state is loaded.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ApplicationMgmt.setSAS80DisplaySettings(this);
        ApplicationMgmt.setTrackerScreenName(TAG_ID);
        setContentView(R.layout.sas80_move_reminder_settings);

        // Set Portrait Orientation
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        /**
         * Move Reminder
         */
        ivMoveReminder = findViewById(R.id.ivMoveReminder);
        // Must come after the ivMoveReminder lookup, because displayToolbar sets that view's
        // image.
        displayToolbar();

        lbl_startdate = (EditText) findViewById(R.id.lbl_startdate);
        lbl_startdate.setOnClickListener(this);


        // Besides filling the picker, these are the only texts written to lbl_InactivityTime,
        // which lets showRemainingTimeDailog match the label back to a picker index.
        InactivityTime = new String[]{"15", "30", "45", "60"};
        DisplaysettingStatus = getResources().getStringArray(R.array.displayalignmentstatusarray);
        sharedPreferences = getSharedPreferences("ConnectionPreferences", Context.MODE_PRIVATE);

        lbl_InactivityTime = (TextView) findViewById(R.id.lbl_InactivityTime);
        lbl_InactivityTimemin = (TextView) findViewById(R.id.lbl_InactivityTimemin);
        lbl_InactivityTime.setOnClickListener(this);
        lbl_InactivityTimemin.setOnClickListener(this);

        settingsDataHelper = new SettingsDataHelper(this);
        meridianFormat = getResources().getStringArray(R.array.time_ampm);

        btnNotificationSetting = (Button) findViewById(R.id.btnNotificationSetting);

        lbl_Enddate = (EditText) findViewById(R.id.lbl_Enddate);
        lbl_Enddate.setOnClickListener(this);


        llSync = (LinearLayout) findViewById(R.id.llSync);

        mSettingsDataHelper = new SettingsDataHelper(this);


        // Read only in onResume, as the fallback source of notification flags.
        sharedPrefNotificationSets = this.getSharedPreferences(SHARED_PREF_NOTIFICATION_SETS, Context.MODE_PRIVATE);

        // This local shadows the field. Any model not named here falls back to the cached SAS82
        // entry.
        ASDeviceSettings asDeviceSettings;
        if (Constants.DeviceSAS.equalsIgnoreCase("SAS80")) {
            asDeviceSettings = Constants.currentUserAsDeviceSettingsForSAS80;
        } else if (Constants.DeviceSAS.equalsIgnoreCase("SAS87")) {
            asDeviceSettings = Constants.currentUserAsDeviceSettingsForSAS87;
        } else if (Constants.DeviceSAS.equalsIgnoreCase("SAS88")) {
            asDeviceSettings = Constants.currentUserAsDeviceSettingsForSAS88;
        } else {
            asDeviceSettings = Constants.currentUserAsDeviceSettingsForSAS82;
        }

        // The cached Constants entry for the model must already be loaded before this screen
        // opens, since its display setting and alarm are read here without a null check.
        Log.d("asDeviceSettings", "" + asDeviceSettings.getDeviceDisplaySetting());
        ASDeviceDisplaySetting deviceDisplaySetting = asDeviceSettings.getDeviceDisplaySetting();
        MoveAlarm alarm = asDeviceSettings.getMoveAlarm();
        swMoveAlarm = (Switch) findViewById(R.id.switchMoveAlarm);

        // With a stored alarm, the switch and the enabled state follow its status. Without one,
        // the labels are greyed and disabled and the switch is off, the same result as
        // setVisibleInvisibleMoveAlarmPeriod(false).
        if (alarm != null) {
            if (alarm.getStatus()) {
                MoveAlarmStatus = 1;
                swMoveAlarm.setChecked(true);
                setVisibleInvisibleMoveAlarmPeriod(true);
            } else {
                MoveAlarmStatus = 0;
                swMoveAlarm.setChecked(false);
                setVisibleInvisibleMoveAlarmPeriod(false);
            }
        } else {
            MoveAlarmStatus = 0;
            lbl_startdate.setTextColor(getResources().getColor(R.color.grey_light));
            lbl_Enddate.setTextColor(getResources().getColor(R.color.grey_light));
            lbl_InactivityTime.setTextColor(getResources().getColor(R.color.grey_light));
            lbl_InactivityTimemin.setTextColor(getResources().getColor(R.color.grey_light));

            lbl_startdate.setEnabled(false);
            lbl_Enddate.setEnabled(false);
            lbl_InactivityTime.setEnabled(false);
            lbl_InactivityTimemin.setEnabled(false);
            swMoveAlarm.setChecked(false);
        }

        // The listener is attached after the initial setChecked calls, so loading the stored state
        // does not fire it. Later toggles update MoveAlarmStatus and the label states.
        swMoveAlarm.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                setVisibleInvisibleMoveAlarmPeriod(isChecked);
            }
        });

        // The global alignment becomes 1 when the stored value is 1 or when no display setting
        // exists, and 0 for any other stored value.
        if (deviceDisplaySetting != null) {

            if (deviceDisplaySetting.getDisplayAlignment() == 1) {
                Constants.DisplayAlignmentstatus = 1;
            } else {
                Constants.DisplayAlignmentstatus = 0;
            }

        } else {
            Constants.DisplayAlignmentstatus = 1;
        }

        // Only the four picker values are accepted. Any other stored interval, such as 20, leaves
        // both the label text and Constants.RemindMinute as they were before this screen opened.
        if (alarm != null) {
            if (alarm.getActivityPeriodRemindMinutes() == 15) {
                Constants.RemindMinute = 15;
                lbl_InactivityTime.setText("15");
            } else if (alarm.getActivityPeriodRemindMinutes() == 30) {
                Constants.RemindMinute = 30;
                lbl_InactivityTime.setText("30");
            } else if (alarm.getActivityPeriodRemindMinutes() == 45) {
                Constants.RemindMinute = 45;
                lbl_InactivityTime.setText("45");
            } else if (alarm.getActivityPeriodRemindMinutes() == 60) {
                Constants.RemindMinute = 60;
                lbl_InactivityTime.setText("60");
            }
        } else {
            lbl_InactivityTime.setText("30");
            Constants.RemindMinute = 30;
        }


        // The stored start and end are used only when both strings exist; otherwise both labels
        // get the 08:00 and 18:00 defaults.
        if(alarm != null){
            if(alarm.getStartDate()!= null && alarm.getEndDate() != null){
                setStartAndEndDateFromDatabase(alarm);

            }else{
                setDefaultValueForMoveAlarm();

            }
        }else{
            setDefaultValueForMoveAlarm();

        }



    }

    /**
     * Keeps MoveAlarmStatus in step with the switch and moves the four labels between enabled blue
     * and disabled grey. The two branches differ only in the colour and the status value.
     */
    private void setVisibleInvisibleMoveAlarmPeriod(boolean status) {
        if (status) {
            MoveAlarmStatus = 1;
            lbl_startdate.setTextColor(getResources().getColor(R.color.blue_light));
            lbl_Enddate.setTextColor(getResources().getColor(R.color.blue_light));
            lbl_InactivityTime.setTextColor(getResources().getColor(R.color.blue_light));
            lbl_InactivityTimemin.setTextColor(getResources().getColor(R.color.blue_light));

            lbl_startdate.setEnabled(status);
            lbl_Enddate.setEnabled(status);
            lbl_InactivityTime.setEnabled(status);
            lbl_InactivityTimemin.setEnabled(status);

        } else {
            MoveAlarmStatus = 0;
            lbl_startdate.setTextColor(getResources().getColor(R.color.grey_light));
            lbl_Enddate.setTextColor(getResources().getColor(R.color.grey_light));
            lbl_InactivityTime.setTextColor(getResources().getColor(R.color.grey_light));
            lbl_InactivityTimemin.setTextColor(getResources().getColor(R.color.grey_light));
            lbl_startdate.setEnabled(status);
            lbl_Enddate.setEnabled(status);
            lbl_InactivityTime.setEnabled(status);
            lbl_InactivityTimemin.setEnabled(status);
        }

    }

    /**
     * Shows the stored start and end, held in the yyyy-MM-dd HH:mm:ss form that getDate parses, as
     * times of day in the user's chosen format. The 24-hour pattern ends with a space, so
     * setTimeFromDialog and validate can split the label at that space.
     */
    private void setStartAndEndDateFromDatabase(MoveAlarm alarm){
        dateFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());

        // Check time format from UserSetting
        SimpleDateFormat sdf;
        if (Constants.TIME_FORMAT.equals("24-hours")) {
            sdf = new SimpleDateFormat("HH:mm ", Locale.getDefault());

        } else {
            sdf = new SimpleDateFormat("hh:mm a", Locale.getDefault());

        }

        DateFormatSymbols dfs = new DateFormatSymbols(Locale.getDefault());

        // AM/PM text comes from app resources rather than the locale, so the formatted labels
        // match the meridianFormat entries that setTimeFromDialog, validate and onTimeSet compare
        // against.
        meridianFormat = getResources().getStringArray(R.array.time_ampm);
        dfs.setAmPmStrings(meridianFormat);
        sdf.setDateFormatSymbols(dfs);

        Date startDate = getDate(alarm.getStartDate());
        Date endDate = getDate(alarm.getEndDate());

        lbl_startdate.setText(sdf.format(startDate));
        lbl_Enddate.setText(sdf.format(endDate));


    }

    /**
     * Fills both labels when no stored range exists, with 08:00 and 18:00 of the current day.
     * Only the time of day is shown.
     */
    private void setDefaultValueForMoveAlarm() {
        SimpleDateFormat format = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault());
        Date date = new Date(System.currentTimeMillis());
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        // Start and end reuse one Calendar. setTime(date) resets it to now before the end hour is
        // set, so both times fall on the current day with zero minutes.
        cal.set(Calendar.MINUTE, 00);
        cal.set(Calendar.HOUR_OF_DAY, 8);
        Date startdate = cal.getTime();
        cal.setTime(date);
        cal.set(Calendar.MINUTE, 00);
        cal.set(Calendar.HOUR_OF_DAY, 18);
        Date enddate = cal.getTime();


        Log.e(TAG, "locale => " + Locale.getDefault().getLanguage() + " DATE_FORMAT => " + Constants.DATE_FORMAT);
        // Check time format from UserSetting
        SimpleDateFormat sdf;
        // Uses the same patterns and AM/PM symbols as setStartAndEndDateFromDatabase, so default
        // and stored labels split and parse the same way.
        if (Constants.TIME_FORMAT.equals("24-hours")) {
            sdf = new SimpleDateFormat("HH:mm ", Locale.getDefault());

        } else {
            sdf = new SimpleDateFormat("hh:mm a", Locale.getDefault());
        }

        DateFormatSymbols dfs = new DateFormatSymbols(Locale.getDefault());

        meridianFormat = getResources().getStringArray(R.array.time_ampm);
        dfs.setAmPmStrings(meridianFormat);
        sdf.setDateFormatSymbols(dfs);

        lbl_startdate.setText(sdf.format(startdate));
        lbl_Enddate.setText(sdf.format(enddate));
    }


    /**
     * Picks the title resource by model; unrecognised models get the SAS82 title. The BaseActivity
     * overload then receives the toolbar, title and back-button ids along with the colours.
     */
    private void displayToolbar() {
        int deviceTitle = 0;
        if (Constants.DeviceSAS.equalsIgnoreCase("SAS80")) {
            deviceTitle = R.string.Settings_Device_SAS80;
        } else if (Constants.DeviceSAS.equalsIgnoreCase("SAS87")) {
            deviceTitle = R.string.Settings_Device_SAS87;
        } else if (Constants.DeviceSAS.equalsIgnoreCase("SAS88")) {
            deviceTitle = R.string.Settings_Device_SAS88;
        } else {
            deviceTitle = R.string.Settings_Device_SAS82;
        }

        displayToolbar(R.id.toolbar_sas80,
                com.obbetia.connect.healthmanager.core.R.color.white,
                R.id.toolbar_title,
                R.id.ivBack,
                R.color.toolbar_title_color,
                com.obbetia.connect.healthmanager.core.R.color.white,
                deviceTitle,
                true, true, false);

        // This chain names SAS82 itself, so SAS87 and any unrecognised model fall to the else
        // branch and also show the SAS82 frame.
        if (Constants.DeviceSAS.equalsIgnoreCase("SAS80")) {
            ivMoveReminder.setImageResource(R.drawable.hfy_device_frame_sas80);
        } else if (Constants.DeviceSAS.equalsIgnoreCase("SAS82")) {
            ivMoveReminder.setImageResource(R.drawable.hfy_device_frame_sas82);
        } else if (Constants.DeviceSAS.equalsIgnoreCase("SAS88")) {
            ivMoveReminder.setImageResource(R.drawable.devicesas88_framed);
        } else {
            ivMoveReminder.setImageResource(R.drawable.hfy_device_frame_sas82);
        }
    }


    /**
     * date is set before the picker opens because onTimeSet reads it to choose its target label.
     * Both interval labels open the same dialog.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.lbl_Enddate:
                date = "end";

                setTimeFromDialog(lbl_Enddate, 1);
                break;

            case R.id.lbl_InactivityTime:
                showRemainingTimeDailog();
                break;

            case R.id.lbl_InactivityTimemin:
                showRemainingTimeDailog();
                break;

            case R.id.lbl_startdate:
                date = "start";
                setTimeFromDialog(lbl_startdate, 0);
                break;

            default:
                break;
        }
    }


    /**
     * Turns both labels into 24-hour HH:mm strings, then splits them into the four fields the
     * AsyncTasks read. In 12-hour mode, "02:30 PM" parses with hh:mm a and formats as "14:30",
     * giving startHour "14" and startMinute "30". In 24-hour mode the raw label text is carried
     * forward, trailing space and all, because parse stops after the matched pattern.
     */
    private void setMoveAlarm() {
        SimpleDateFormat formatter = new SimpleDateFormat("HH:mm", Locale.getDefault());
        SimpleDateFormat formatterWithMeridian = new SimpleDateFormat("hh:mm a", Locale.getDefault());

        DateFormatSymbols dfs = new DateFormatSymbols(Locale.getDefault());

        meridianFormat = getResources().getStringArray(R.array.time_ampm);


        dfs.setAmPmStrings(meridianFormat);

        formatter.setDateFormatSymbols(dfs);
        formatterWithMeridian.setDateFormatSymbols(dfs);

        String startDateTime = null;
        String endDateTime = null;

        if (Constants.TIME_FORMAT.equals("24-hours")) {
            startDateTime = lbl_startdate.getText().toString();
            endDateTime = lbl_Enddate.getText().toString();
            try {
                Date startDate = formatter.parse(startDateTime);
                Date endDate = formatter.parse(endDateTime);

            } catch (ParseException e) {
                e.printStackTrace();
            }


        } else {
            try {
                Date startDate = formatterWithMeridian.parse(lbl_startdate.getText().toString());
                Date endDate = formatterWithMeridian.parse(lbl_Enddate.getText().toString());

                startDateTime = formatter.format(startDate);
                endDateTime = formatter.format(endDate);

            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        // A second round through HH and mm patterns yields zero-padded parts; "08:05" gives "08"
        // and "05", which Integer.parseInt later reads as 8 and 5.
        SimpleDateFormat formatter2 = new SimpleDateFormat("HH:mm");


        try {

            Date startDate = formatter2.parse(startDateTime);
            Date endDate = formatter2.parse(endDateTime);
            SimpleDateFormat formatter3 = new SimpleDateFormat("HH");
            SimpleDateFormat formatter4 = new SimpleDateFormat("mm");
            startHour = formatter3.format(startDate);
            endHour = formatter3.format(endDate);
            startMinute = formatter4.format(startDate);
            endMinute = formatter4.format(endDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        Log.d("Dateee", "startHour" + startHour);
        Log.d("Dateee", "startMinute" + startMinute);
        Log.d("Dateee", "endHour" + endHour);
        Log.d("Dateee", "endMinute" + endMinute);

        // Each model has its own task class and service, and any model not named here goes to the
        // SAS82 task. THREAD_POOL_EXECUTOR runs the task in parallel instead of on AsyncTask's
        // default serial queue.
        if (Constants.DeviceSAS.equalsIgnoreCase("SAS80")) {
            new SAS80_setMoveAlarm().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        } else if (Constants.DeviceSAS.equalsIgnoreCase("SAS87")) {
            new SAS87_setMoveAlarm().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else if (Constants.DeviceSAS.equalsIgnoreCase("SAS88")) {
            new SAS88_setMoveAlarm().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            new SAS82_setMoveAlarm().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }


    }


    /**
     * Packs the alarm into extras for ScannerServiceSAS82 and starts it. The extras are read by
     * key, so key spellings here and in the service must stay identical. The hour and minute
     * fields are read on the worker thread.
     */
    private class SAS82_setMoveAlarm extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            // Below API 18 nothing is sent, but onPostExecute still runs and stores the settings.
            if (Build.VERSION.SDK_INT >= 18) {
                Intent intent = new Intent(getApplicationContext(), ScannerServiceSAS82.class);
                intent.putExtra("SAS82_setMoveAlarm", true);
                // The status sent is the switch state held in MoveAlarmStatus, not the status of
                // the stored alarm.
                intent.putExtra("SAS82_setMoveAlarmStatus", MoveAlarmStatus == 1);
                intent.putExtra("SAS82_setMoveAlarmStartHour", Integer.parseInt(startHour));
                intent.putExtra("SAS82_setMoveAlarmStartMiniute", Integer.parseInt(startMinute));
                intent.putExtra("SAS82_setMoveAlarmEndHour", Integer.parseInt(endHour));
                intent.putExtra("SAS82_setMoveAlarmEndMiniute", Integer.parseInt(endMinute));

                intent.putExtra("SAS82_setMoveAlarmReminderMiniute", Constants.RemindMinute);
                startService(intent);
            } else {
                Log.d(TAG, "Your android version is below JELLY_BEAN_MR2 : Api 18");
            }

            return null;
        }

        /**
         * Runs on the main thread once startService has returned, so the settings are stored
         * without waiting for any reply from the device.
         */
        @Override
        protected void onPostExecute(Void result) {
            insertAsDevicesettingDatabase();
        }
    }

    /**
     * Same payload as the SAS82 task, with SAS87-prefixed keys, sent to ScannerServiceSAS87.
     */
    private class SAS87_setMoveAlarm extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            if (Build.VERSION.SDK_INT >= 18) {
                Intent intent = new Intent(getApplicationContext(), ScannerServiceSAS87.class);
                intent.putExtra("SAS87_setMoveAlarm", true);
                intent.putExtra("SAS87_setMoveAlarmStatus", MoveAlarmStatus == 1);
                intent.putExtra("SAS87_setMoveAlarmStartHour", Integer.parseInt(startHour));
                intent.putExtra("SAS87_setMoveAlarmStartMiniute", Integer.parseInt(startMinute));
                intent.putExtra("SAS87_setMoveAlarmEndHour", Integer.parseInt(endHour));
                intent.putExtra("SAS87_setMoveAlarmEndMiniute", Integer.parseInt(endMinute));

                intent.putExtra("SAS87_setMoveAlarmReminderMiniute", Constants.RemindMinute);
                startService(intent);
            } else {
                Log.d(TAG, "Your android version is below JELLY_BEAN_MR2 : Api 18");
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            insertAsDevicesettingDatabase();
        }
    }

    /**
     * SAS88 adds the default target steps and uses different key names from the other models.
     */
    private class SAS88_setMoveAlarm extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            if (Build.VERSION.SDK_INT >= 18) {
                Intent intent = new Intent(getApplicationContext(), ScannerServiceSAS88.class);
                intent.putExtra("SAS88_setMoveAlarm", true);
                intent.putExtra("SAS88_setMoveAlarmStatus", MoveAlarmStatus == 1);
                // The target steps come from Constants.stepDefaultSAS88, the same value
                // insertAsDevicesettingDatabase stores for this model.
                intent.putExtra("SAS88_setMoveAlarm_TargetSteps", Constants.stepDefaultSAS88);
                intent.putExtra("SAS88_setMoveAlarm_StartHour", Integer.parseInt(startHour));
                intent.putExtra("SAS88_setMoveAlarm_StartMinute", Integer.parseInt(startMinute));
                intent.putExtra("SAS88_setMoveAlarm_EndHour", Integer.parseInt(endHour));
                intent.putExtra("SAS88_setMoveAlarm_EndMinute", Integer.parseInt(endMinute));
                intent.putExtra("SAS88_setMoveAlarm_RemindMinute", Constants.RemindMinute);
                startService(intent);
            } else {
                Log.d(TAG, "Your android version is below JELLY_BEAN_MR2 : Api 18");
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            insertAsDevicesettingDatabase();
        }
    }

    /**
     * SAS80 uses the base ScannerService class with SAS80-prefixed keys.
     */
    private class SAS80_setMoveAlarm extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            if (Build.VERSION.SDK_INT >= 18) {
                Intent intent = new Intent(getApplicationContext(), ScannerService.class);
                intent.putExtra("SAS80_setMoveAlarm", true);
                intent.putExtra("SAS80_setMoveAlarmStatus", MoveAlarmStatus == 1);
                intent.putExtra("SAS80_setMoveAlarmStartHour", Integer.parseInt(startHour));
                intent.putExtra("SAS80_setMoveAlarmStartMiniute", Integer.parseInt(startMinute));
                intent.putExtra("SAS80_setMoveAlarmEndHour", Integer.parseInt(endHour));
                intent.putExtra("SAS80_setMoveAlarmEndMiniute", Integer.parseInt(endMinute));

                intent.putExtra("SAS80_setMoveAlarmReminderMiniute", Constants.RemindMinute);
                startService(intent);
            } else {
                Log.d(TAG, "Your android version is below JELLY_BEAN_MR2 : Api 18");
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            insertAsDevicesettingDatabase();
        }
    }


    /**
     * Splits the label at the first ':' and the first space, so the text must contain both.
     * 24-hour labels keep a trailing space for this reason; a label without a space throws
     * StringIndexOutOfBoundsException. A PM label other than 12 PM passes HourDifference 12, and "03:15 PM" yields
     * Hour "03" with difference 12. "12:30 AM" yields Hour "0".
     */
    public void setTimeFromDialog(EditText txtBox, int index) {

        String time = txtBox.getText().toString();
        int colonIndex = time.indexOf(":");
        int spaceIndex = time.indexOf(" ");
        mHr = time.substring(0, colonIndex);
        mMin = time.substring(colonIndex + 1, spaceIndex);
        mMeridian = time.substring(spaceIndex + 1);
        // Only the PM marker in meridianFormat[1] sets a difference of 12. AM times other than 12
        // keep difference 0 and their own hour text.
        if (mMeridian.equals(meridianFormat[1]) && !mHr.equals("12")) {
            mHourDifference = 12;
        } else if (mHr.equals("12") && mMeridian.equals(meridianFormat[1])) {
            mHourDifference = 0;
        } else if (mHr.equals("12") && mMeridian.equals(meridianFormat[0])) {
            mHourDifference = 0;
            mHr = "" + (Integer.parseInt(mHr) - 12);
        } else {
            mHourDifference = 0;
        }
        Bundle bundle = new Bundle();
        bundle.putString("Hour", mHr);
        bundle.putString("Minute", mMin);
        bundle.putInt("HourDifference", mHourDifference);
        Calendar c = Calendar.getInstance();
        int selectedHr = c.get(Calendar.HOUR_OF_DAY);
        int selectedMin = c.get(Calendar.MINUTE);

        // The arguments are set before show so the picker can read hour, minute and difference
        // when it is created.
        DialogFragment timePickerFragment = TimePickerFragment.newInstance(txtBox, "start");
        timePickerFragment.setArguments(bundle);
        timePickerFragment.show(getSupportFragmentManager(), "timepicker");
    }


    /**
     * Reads the stored yyyy-MM-dd HH:mm:ss form. On a parse failure it prints the stack trace and
     * returns null.
     */
    public Date getDate(String dateString) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        Date date = null;
        try {
            date = sdf.parse(dateString);
        } catch (ParseException pe) {
            pe.printStackTrace();
        }
        return date;
    }


    /**
     * Builds a new dialog on each call, reusing the gender picker layout for the four interval
     * choices. The wheel starts at the label's current value. Turning it writes
     * Constants.RemindMinute at once through remindMinuteChange, and Set then copies that value
     * back into the label.
     */
    private void showRemainingTimeDailog() {

        alertDialog = new Dialog(SAS80MoveReminderSettings.this, com.obbetia.connect.healthmanager.data.R.style.CustomDialog);
        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);


        alertDialog.setContentView(R.layout.gender_picker_dialog);

        alertDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        Button btn_set = (Button) alertDialog.findViewById(R.id.buttonSet);
        Button btn_cancel = (Button) alertDialog.findViewById(com.obbetia.connect.healthmanager.data.R.id.buttonCancel);

        NumberPicker numberPickerss = (NumberPicker) alertDialog.findViewById(R.id.gender_picker);


        // Indices 0 to 3 stand for the displayed strings. With wrapping off, the wheel cannot
        // scroll from 60 round to 15.
        numberPickerss.setMinValue(0);
        numberPickerss.setMaxValue(InactivityTime.length - 1);

        numberPickerss.setDisplayedValues(InactivityTime);
        numberPickerss.setWrapSelectorWheel(false);
        numberPickerss.setOnValueChangedListener(remindMinuteChange);


        // If the label holds none of the four values, no setValue runs and the picker shows its
        // minimum index, which displays 15.
        String remindminute = lbl_InactivityTime.getText().toString();
        if (remindminute.contains("15")) {
            numberPickerss.setValue(0);


        } else if (remindminute.contains("30")) {
            numberPickerss.setValue(1);

        } else if (remindminute.contains("45")) {
            numberPickerss.setValue(2);

        } else if (remindminute.contains("60")) {
            numberPickerss.setValue(3);

        }


        btn_set.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Set copies the value the listener already stored. If the wheel was never moved,
                // Constants.RemindMinute still holds the loaded interval and the label is
                // rewritten with the same text.
                if (Constants.RemindMinute == 15) {
                    lbl_InactivityTime.setText("15");
                } else if (Constants.RemindMinute == 30) {
                    lbl_InactivityTime.setText("30");
                } else if (Constants.RemindMinute == 45) {
                    lbl_InactivityTime.setText("45");
                } else if (Constants.RemindMinute == 60) {
                    lbl_InactivityTime.setText("60");
                }

                alertDialog.dismiss();
            }
        });
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });
        alertDialog.show();

    }

    /**
     * i2 is the new index, mapped to minutes in the same order as InactivityTime; an index outside
     * 0 to 3 leaves Constants.RemindMinute unchanged.
     */
    private final NumberPicker.OnValueChangeListener remindMinuteChange = new NumberPicker.OnValueChangeListener() {
        @Override
        public void onValueChange(NumberPicker numberPicker, int i, int i2) {
            if (i2 == 0) {
                Constants.RemindMinute = 15;
            } else if (i2 == 1) {
                Constants.RemindMinute = 30;
            } else if (i2 == 2) {
                Constants.RemindMinute = 45;
            } else if (i2 == 3) {
                Constants.RemindMinute = 60;

            }
        }
    };


    /**
     * Maps a two-entry picker index to Constants.DisplayAlignmentstatus: 0 gives 0 and 1 gives 1.
     */
    private final NumberPicker.OnValueChangeListener DisplatSettingStatus = new NumberPicker.OnValueChangeListener() {
        @Override
        public void onValueChange(NumberPicker numberPicker, int i, int i2) {
            if (i2 == 0) {
                Constants.DisplayAlignmentstatus = 0;
            } else if (i2 == 1) {
                Constants.DisplayAlignmentstatus = 1;
            }
        }
    };


    /**
     * Reloads the notification flags on every resume. A stored record is used only when it, its
     * MAC address and its display setting all exist; otherwise preferences supply defaults of 0
     * for calls, 1 for messages and 0 for message content.
     */
    @Override
    protected void onResume() {
        super.onResume();

        if (Constants.DeviceSAS.equalsIgnoreCase("SAS82")) {
            ASDeviceSettings deviceSettings = settingsDataHelper.getASDeviceSettingsByUserIdAndDeviceId(Constants.USER_ID, Enumeration.HealthForYouDeviceId.SAS82.getValue());
            if (deviceSettings != null && deviceSettings.getMACAddress() != null && deviceSettings.getDeviceDisplaySetting() != null) {
                sas82_notification_calls = deviceSettings.getDeviceDisplaySetting().getCalls();
                sas82_notification_messages = deviceSettings.getDeviceDisplaySetting().getMessage();
                sas82_notification_textmessages = deviceSettings.getDeviceDisplaySetting().getMessageContent();
            } else {
                sas82_notification_calls = sharedPrefNotificationSets.getInt("SAS82Calls", 0);
                sas82_notification_messages = sharedPrefNotificationSets.getInt("SAS82Messages", 1);
                sas82_notification_textmessages = sharedPrefNotificationSets.getInt("SAS82TextMessage", 0);
            }

        } else if (Constants.DeviceSAS.equalsIgnoreCase("SAS87")) {
            ASDeviceSettings deviceSettings = settingsDataHelper.getASDeviceSettingsByUserIdAndDeviceId(Constants.USER_ID, Enumeration.HealthForYouDeviceId.SAS87.getValue());
            if (deviceSettings != null && deviceSettings.getMACAddress() != null && deviceSettings.getDeviceDisplaySetting() != null) {
                sas87_notification_calls = deviceSettings.getDeviceDisplaySetting().getCalls();
                sas87_notification_messages = deviceSettings.getDeviceDisplaySetting().getMessage();
                sas87_notification_textmessages = deviceSettings.getDeviceDisplaySetting().getMessageContent();
            } else {
                sas87_notification_calls = sharedPrefNotificationSets.getInt("SAS87Calls", 0);
                sas87_notification_messages = sharedPrefNotificationSets.getInt("SAS87Messages", 1);
                sas87_notification_textmessages = sharedPrefNotificationSets.getInt("SAS87TextMessage", 0);
            }

        }else if (Constants.DeviceSAS.equalsIgnoreCase("SAS88")) {
            ASDeviceSettings deviceSettings = settingsDataHelper.getASDeviceSettingsByUserIdAndDeviceId(Constants.USER_ID, Enumeration.HealthForYouDeviceId.SAS88.getValue());
            if (deviceSettings != null && deviceSettings.getMACAddress() != null && deviceSettings.getDeviceDisplaySetting() != null) {
                sas87_notification_calls = deviceSettings.getDeviceDisplaySetting().getCalls();
                sas87_notification_messages = deviceSettings.getDeviceDisplaySetting().getMessage();
                sas87_notification_textmessages = deviceSettings.getDeviceDisplaySetting().getMessageContent();
            } else {
                sas87_notification_calls = sharedPrefNotificationSets.getInt("SAS88Calls", 0);
                sas87_notification_messages = sharedPrefNotificationSets.getInt("SAS88Messages", 1);
                sas87_notification_textmessages = sharedPrefNotificationSets.getInt("SAS88TextMessage", 0);
            }

        } else {
            ASDeviceSettings deviceSettings = settingsDataHelper.getASDeviceSettingsByUserIdAndDeviceId(Constants.USER_ID, Enumeration.HealthForYouDeviceId.SAS80.getValue());
            if (deviceSettings != null && deviceSettings.getMACAddress() != null && deviceSettings.getDeviceDisplaySetting() != null) {
                sas80_notification_calls = deviceSettings.getDeviceDisplaySetting().getCalls();
                sas80_notification_messages = deviceSettings.getDeviceDisplaySetting().getMessage();
                sas80_notification_textmessages = deviceSettings.getDeviceDisplaySetting().getMessageContent();
            } else {
                sas80_notification_calls = sharedPrefNotificationSets.getInt("SAS80Calls", 0);
                sas80_notification_messages = sharedPrefNotificationSets.getInt("SAS80Messages", 1);
                sas80_notification_textmessages = sharedPrefNotificationSets.getInt("SAS80TextMessage", 0);
            }
        }

        // This screen closes whenever BaseActivity's shared disconnect flag is set, after the
        // flags above have been read.
        if (BaseActivity.requireToShowBleDeviceDisconnectMessage)
            finish();
    }

    /**
     * Marks this screen as the current one again when it comes back from another activity.
     */
    @Override
    protected void onRestart() {
        super.onRestart();

        ApplicationMgmt.currentActivityFrgTagId = TAG_ID;
    }

    /**
     * Builds a new MoveAlarm from the switch, both labels and Constants.RemindMinute, with both
     * times placed on today. Each branch puts it into the model's Constants entry, but the
     * database is written only when a stored record with a non-empty MAC address exists. Because
     * the object is new, any other fields of the previous alarm are not carried over.
     */
    private void insertAsDevicesettingDatabase() {
        asDeviceDisplaySettings = new ASDeviceDisplaySetting();
        moveAlarm = new MoveAlarm();
        if (MoveAlarmStatus == 1) {
            moveAlarm.setStatus(true);
        } else {
            moveAlarm.setStatus(false);
        }


        asDeviceSettings = new ASDeviceSettings();

        String startDateTime = null;
        String endDateTime = null;

        if (Constants.TIME_FORMAT.equals("24-hours")) {
            startDateTime = lbl_startdate.getText().toString();
            endDateTime = lbl_Enddate.getText().toString();

        } else {
            SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");
            SimpleDateFormat formatterWithMeridian = new SimpleDateFormat("hh:mm a");

            DateFormatSymbols dfs = new DateFormatSymbols(Locale.getDefault());

            meridianFormat = getResources().getStringArray(R.array.time_ampm);
            dfs.setAmPmStrings(meridianFormat);
            formatter.setDateFormatSymbols(dfs);
            formatterWithMeridian.setDateFormatSymbols(dfs);


            try {
                Date startDate = formatterWithMeridian.parse(lbl_startdate.getText().toString());
                Date endDate = formatterWithMeridian.parse(lbl_Enddate.getText().toString());

                startDateTime = formatter.format(startDate);
                endDateTime = formatter.format(endDate);

            } catch (ParseException e) {
                e.printStackTrace();
            }
        }


        // Formatting today as yyyy-MM-dd and parsing it back gives today at midnight.
        // setTimeInDate then copies each label's hour, minute and second onto that day.
        Calendar cal = Calendar.getInstance();
        SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy-MM-dd");
        String now = sdfDate.format(cal.getTime());
        Date starteDate = null;
        Date endDate = null;
        try {
            Date date1 = sdfDate.parse(now);
            starteDate = setTimeInDate(date1, dateFromString(startDateTime));//start Time
            endDate = setTimeInDate(date1, dateFromString(endDateTime));//end time

        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Passing false keeps the time, so a start of "14:30" is stored as today's date followed
        // by 14:30:00, the form getDate reads back in onCreate.
        moveAlarm.setStartDate(stringFromDate(starteDate, false));
        moveAlarm.setEndDate(stringFromDate(endDate, false));


        moveAlarm.setActivityPeriodRemindMinutes(Constants.RemindMinute);

        // The model branches mirror setMoveAlarm; only SAS88 also stores a target step count.
        if (Constants.DeviceSAS.equalsIgnoreCase("SAS80")) {
            Constants.currentUserAsDeviceSettingsForSAS80.setMoveAlarm(moveAlarm);
            ASDeviceSettings deviceSettings = settingsDataHelper.getASDeviceSettingsByUserIdAndDeviceId(Constants.USER_ID, Enumeration.HealthForYouDeviceId.SAS80.getValue());
            if (deviceSettings != null && !TextUtils.isEmpty(deviceSettings.getMACAddress())) {
                if (moveAlarm != null) {
                    deviceSettings.setMoveAlarm(moveAlarm);
                    settingsDataHelper.updateASDeviceSettings(deviceSettings, true);
                }
            }

        } else if (Constants.DeviceSAS.equalsIgnoreCase("SAS87")) {
            Constants.currentUserAsDeviceSettingsForSAS87.setMoveAlarm(moveAlarm);
            ASDeviceSettings deviceSettings = settingsDataHelper.getASDeviceSettingsByUserIdAndDeviceId(Constants.USER_ID, Enumeration.HealthForYouDeviceId.SAS87.getValue());
            if (deviceSettings != null && !TextUtils.isEmpty(deviceSettings.getMACAddress())) {
                if (moveAlarm != null) {
                    deviceSettings.setMoveAlarm(moveAlarm);
                    settingsDataHelper.updateASDeviceSettings(deviceSettings, true);
                }
            }

        }else if(Constants.DeviceSAS.equalsIgnoreCase("SAS88")){
            moveAlarm.setActivityPeriodTargetSteps(Constants.stepDefaultSAS88);
            Constants.currentUserAsDeviceSettingsForSAS88.setMoveAlarm(moveAlarm);
            ASDeviceSettings deviceSettings = settingsDataHelper.getASDeviceSettingsByUserIdAndDeviceId(Constants.USER_ID, Enumeration.HealthForYouDeviceId.SAS88.getValue());
            if (deviceSettings != null && !TextUtils.isEmpty(deviceSettings.getMACAddress())) {
                if (moveAlarm != null) {
                    deviceSettings.setMoveAlarm(moveAlarm);
                    settingsDataHelper.updateASDeviceSettings(deviceSettings, true);
                }
            }
        } else {
            Constants.currentUserAsDeviceSettingsForSAS82.setMoveAlarm(moveAlarm);
            ASDeviceSettings deviceSettings = settingsDataHelper.getASDeviceSettingsByUserIdAndDeviceId(Constants.USER_ID, Enumeration.HealthForYouDeviceId.SAS82.getValue());
            if (deviceSettings != null && !TextUtils.isEmpty(deviceSettings.getMACAddress())) {
                if (moveAlarm != null) {
                    deviceSettings.setMoveAlarm(moveAlarm);
                    settingsDataHelper.updateASDeviceSettings(deviceSettings, true);
                }
            }
        }


    }

    /**
     * Reloads the model's Constants entry from the database; models other than SAS80 and SAS87
     * reload the SAS82 entry.
     */
    public void bindConst() {
        if (Constants.DeviceSAS.equalsIgnoreCase("SAS80")) {
            Constants.currentUserAsDeviceSettingsForSAS80 = settingsDataHelper.getASDeviceSettingsByUserIdAndDeviceId(Constants.USER_ID, Enumeration.HealthForYouDeviceId.SAS80.getValue());

        } else if (Constants.DeviceSAS.equalsIgnoreCase("SAS87")) {
            Constants.currentUserAsDeviceSettingsForSAS87 = settingsDataHelper.getASDeviceSettingsByUserIdAndDeviceId(Constants.USER_ID, Enumeration.HealthForYouDeviceId.SAS87.getValue());

        } else {
            Constants.currentUserAsDeviceSettingsForSAS82 = settingsDataHelper.getASDeviceSettingsByUserIdAndDeviceId(Constants.USER_ID, Enumeration.HealthForYouDeviceId.SAS82.getValue());
        }
    }

    /**
     * A true isTimePresent clears the time to midnight, while false keeps hours, minutes and
     * seconds. A null date throws inside the try block, and the method then returns an empty
     * string.
     */
    public String stringFromDate(Date date, boolean isTimePresent) {
        String convertedDate = "";
        try {

            Calendar cal = Calendar.getInstance();
            cal.setTime(date);


            if (isTimePresent) {
                cal.set(Calendar.HOUR_OF_DAY, 0);
                cal.set(Calendar.MINUTE, 0);
                cal.set(Calendar.SECOND, 0);
            }

            date = cal.getTime();

            convertedDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(date);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return convertedDate;
    }

    /**
     * Parses only the time of day, so the date part is the epoch day, which setTimeInDate
     * discards. Trailing text such as the space at the end of 24-hour labels is ignored by parse.
     */
    public Date dateFromString(String strDate) throws java.text.ParseException {
        Date date;
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.getDefault());

        date = sdf.parse(strDate);

        return date;
    }

    /**
     * Copies hour, minute and second from startTime onto date1's day; milliseconds stay as in
     * date1. For example, today at 00:00 combined with a time of 18:05 gives today at 18:05:00.
     */
    public Date setTimeInDate(Date date1, Date startTime) {
        Calendar cal1 = Calendar.getInstance();
        cal1.setTime(startTime);

        Calendar cal2 = Calendar.getInstance();
        cal2.setTime(date1);

        cal2.set(Calendar.HOUR_OF_DAY, cal1.get(Calendar.HOUR_OF_DAY));
        cal2.set(Calendar.MINUTE, cal1.get(Calendar.MINUTE));
        cal2.set(Calendar.SECOND, cal1.get(Calendar.SECOND));

        Date dateWithNewTime = cal2.getTime();
        return dateWithNewTime;
    }

    /**
     * Index 0 holds the start label's parts and index 1 the end label's. setHrMinMeridian fills
     * them for validate.
     */
    String[] hrStartEndTime = new String[2];
    String[] minStartEndTime = new String[2];
    String[] meridianStartEndTime = new String[2];

    /**
     * Splits "06:30 PM" into "06", "30" and "PM". A 24-hour label such as "18:30 " gives an empty
     * meridian. The text needs both a colon and a space, or substring throws.
     */
    private void setHrMinMeridian(String startDateTime, int index) {


        hrStartEndTime[index] = startDateTime.substring(0, startDateTime.indexOf(":"));
        minStartEndTime[index] = startDateTime.substring(startDateTime.indexOf(":") + 1, startDateTime.indexOf(" "));
        meridianStartEndTime[index] = startDateTime.substring(startDateTime.indexOf(" ") + 1);


    }

    /**
     * Checks the alarm only while the switch is on; a disabled alarm always passes. Both labels
     * are converted to 24-hour hours: 12 AM becomes 0, 12 PM stays 12, and 3 PM becomes 15. The
     * end time is placed on today, or on tomorrow for overnight ranges and for an end that already
     * passed today. It must lie at least
     * Constants.RemindMinute minutes after the current time. For example, at 17:40 with end 18:00
     * and RemindMinute 30, the gap is 20 minutes, which is less than 30, so the alarm is rejected.
     */
    private boolean validate(boolean status, String formate, String startTime, String endTime) {

        boolean isValidAlarm = true;

        if (status) {

            isValidAlarm = true;
            setHrMinMeridian(startTime, 0);
            setHrMinMeridian(endTime, 1);

            // Seconds and milliseconds are cleared, so the gap is measured from the start of the
            // current minute.
            Calendar currentTime = Calendar.getInstance(Locale.getDefault());
            currentTime.setTimeInMillis(System.currentTimeMillis());
            currentTime.clear(Calendar.SECOND);
            currentTime.clear(Calendar.MILLISECOND);

            Calendar timeCalender = Calendar.getInstance(Locale.getDefault());
            // timeCalender starts as today at the current minute, so fields not set below keep
            // today's date.
            timeCalender.setTimeInMillis(currentTime.getTimeInMillis());
            timeCalender.clear(Calendar.SECOND);
            timeCalender.clear(Calendar.MILLISECOND);

            int[] hours = new int[2];
            int[] minutes = new int[2];
            // In 24-hour mode the hours are used as they appear, so "18:30 " gives 18.
            hours[0] = Integer.parseInt(hrStartEndTime[0]);
            hours[1] = Integer.parseInt(hrStartEndTime[1]);

            if (!formate.equals("24-hours")) {

                hours[0] = meridianStartEndTime[0].equals(meridianFormat[1]) ? (hours[0] == 12 ? hours[0] : hours[0] + 12) : (hours[0] == 12 ? 0 : hours[0]);
                hours[1] = meridianStartEndTime[1].equals(meridianFormat[1]) ? (hours[1] == 12 ? hours[1] : hours[1] + 12) : (hours[1] == 12 ? 0 : hours[1]);
            }


            minutes[0] = Integer.parseInt(minStartEndTime[0]);
            minutes[1] = Integer.parseInt(minStartEndTime[1]);

            timeCalender.set(Calendar.HOUR_OF_DAY, hours[0]);
            timeCalender.set(Calendar.MINUTE, minutes[0]);


            // The end moves to tomorrow when a morning start from 1 to 11 ends in the midnight
            // hour, when a start of 13 or later ends at 12 or earlier, or when start 12 ends at 0.
            // For example, start 22 and end 6 meets the second case, so the end becomes tomorrow
            // at 06:00. Start 12 with end 12 meets none of the cases and stays today.
            if (hours[0] <= 11 && hours[1] == 0 && hours[0] != 0 || hours[0] >= 12 && hours[1] <= 12 && (hours[0] != 12 || hours[0] == 12 && hours[1] == 0)) {
                timeCalender.set(Calendar.DATE, timeCalender.get(Calendar.DATE) + 1);
            }

            timeCalender.set(Calendar.HOUR_OF_DAY, hours[1]);
            timeCalender.set(Calendar.MINUTE, minutes[1]);
            // An end that already passed today is next due tomorrow.
            if (timeCalender.before(currentTime))
                timeCalender.add(Calendar.DATE, 1);
            long timeCalMilies = timeCalender.getTimeInMillis() - currentTime.getTimeInMillis();

            // RemindMinute times 60 times 1000 turns minutes into milliseconds; 60 minutes gives
            // 3,600,000, well inside int range.
            if ((timeCalMilies) < Constants.RemindMinute * 60 * 1000) {
                Toast.makeText(this, R.string.sas80_movealarm_validation, Toast.LENGTH_LONG).show();
                return false;
            }

        }
        // Reached only when the switch is off or the gap is at least the reminder interval.
        return isValidAlarm;

    }


    /**
     * Leaving is blocked while validate fails, and its toast is the only feedback. The alarm is
     * sent only when any of the four services reports AnalogWatchConnected. The database write
     * happens only in the task's onPostExecute, so with no connection nothing is saved.
     */
    @Override
    public void onBackPressed() {
        boolean flagValidation = validate(swMoveAlarm.isChecked(), Constants.TIME_FORMAT, lbl_startdate.getText().toString(), lbl_Enddate.getText().toString());
        if (flagValidation) {
            if (ScannerServiceSAS87.AnalogWatchConnected || ScannerServiceSAS82.AnalogWatchConnected || ScannerService.AnalogWatchConnected || ScannerServiceSAS88.AnalogWatchConnected) {
                setMoveAlarm();
            }
            super.onBackPressed();
        }
    }

    /**
     * Sets the year, month and day on dateTimeCalendar; any exception is caught and its stack
     * trace printed.
     */
    @Override
    public void onDateSet(int year, int month, int day) {
        try {

            dateTimeCalendar.set(Calendar.YEAR, year);
            dateTimeCalendar.set(Calendar.MONTH, month);
            dateTimeCalendar.set(Calendar.DAY_OF_MONTH, day);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onTimeSet(int hour, int minute) {

        // Both parts are padded to two digits, so hour 7 and minute 5 become "07" and "05".
        mHr = "" + hour;
        mMin = "" + minute;


        if (mHr.length() != 2)
            mHr = "0" + mHr;

        if (mMin.length() != 2)
            mMin = "0" + mMin;

        if (Constants.TIME_FORMAT.equals("24-hours")) {

            if (date.equalsIgnoreCase("start")) {

                // The trailing space keeps the label splittable by setTimeFromDialog and validate.
                lbl_startdate.setText(mHr + ":" + mMin + " ");
                startMinuteTemp = mMin;
                startHourTemp = mHr;

                // A new start also rewrites the end, which always takes the start's minutes. The
                // end keeps its hour unless the start hour is at or past it; in that case the end
                // becomes the start hour plus one. For example, start 18:45 with end "17:00 "
                // gives the end "19:45 ".
                String endTime = lbl_Enddate.getText().toString();
                int colon = endTime.indexOf(":");
                mHr = endTime.substring(0, colon);

                int endTimeInt = Integer.parseInt(endTime.substring(0, colon));

                if (Integer.parseInt(startHourTemp) >= endTimeInt) {
                    mHr = String.valueOf(Integer.parseInt(startHourTemp) + 1);
                } else {
                    mHr = String.valueOf(Integer.parseInt(endTime.substring(0, colon)));
                }

                lbl_Enddate.setText(mHr + ":" + mMin + " ");
            } else if (date.equalsIgnoreCase("end")) {

                // Picking the end changes only the end label.
                lbl_Enddate.setText(mHr + ":" + mMin + " ");
            }
        } else {
            mMeridian = "";

            // hour converted to the 12-hour clock; the original 24-hour value stays in hour
            int hour12;
            // Hours 13 to 23 become 1 to 11 PM, 0 becomes 12 AM, 12 stays 12 PM, and 1 to 11 stay
            // AM.
            if (hour > 12) {
                hour12 = hour - 12;
                mMeridian = meridianFormat[1];
            } else if (hour == 0) {
                hour12 = hour + 12;
                mMeridian = meridianFormat[0];
            } else if (hour == 12) {
                hour12 = hour;
                mMeridian = meridianFormat[1];
            } else {
                hour12 = hour;
                mMeridian = meridianFormat[0];
            }

            mHr = "" + hour12;
            mMin = "" + minute;

            if (mHr.length() != 2)
                mHr = "0" + mHr;

            if (mMin.length() != 2)
                mMin = "0" + mMin;

            if (date.equalsIgnoreCase("start")) {


                lbl_startdate.setText(mHr + ":" + mMin + " " + mMeridian);

                String tempMeridian = mMeridian;

                startMinuteTemp = mMin;

                // startHourTemp keeps the start in 24-hour form: a PM start stores hour itself,
                // such as "15", 12 AM stores "00", and other AM starts keep their padded text.
                if (mMeridian.equals("PM")) {
                    startHourTemp = String.valueOf(hour);
                } else if (mMeridian.equals("AM") && mHr.equals("12")) {
                    startHourTemp = "00";
                } else {
                    startHourTemp = mHr;
                }

                String endTime = lbl_Enddate.getText().toString();
                int colon = endTime.indexOf(":");


                int space = endTime.indexOf(" ");
                // The end label's meridian is read here before mMeridian is replaced for the new
                // end.
                mMeridian = endTime.substring(space + 1);

                // Converts the end hour to 24-hour form, so "02:00 PM" gives 14, "12:00 PM" gives
                // 12 and "12:00 AM" gives 0.
                int endHour12 = Integer.parseInt(endTime.substring(0, colon));
                int endTimeInt = mMeridian.equals("PM") ? (endHour12 == 12 ? 12 : endHour12 + 12) : (endHour12 == 12 ? 0 : endHour12);

                // The end always takes the start's minutes. A start of 11 AM forces an end of 12
                // PM, and a start of 12 PM forces 01 PM. Otherwise the end hour is moved to one
                // hour after the start, in the start's half of the day (12 AM after 11 PM), when the start is not
                // before the end. For example, start 15 with end "02:00 PM" (14) gives "04:mm PM".
                if (tempMeridian.equals("AM") && hour == 11) {
                    mHr = String.valueOf(12);
                    mMeridian = "PM";
                } else if (tempMeridian.equals("PM") && hour == 12) {
                    mHr = String.valueOf("01");
                    mMeridian = "PM";
                } else if (hour >= endTimeInt) {
                    // % 12 + 1 steps the 12-hour text forward, so "10" becomes 11 and "12" becomes
                    // 1. For example, start 10 PM (hour 22) with end 9 PM gives an end hour of 11
                    // PM.
                    mHr = String.valueOf(Integer.parseInt(mHr) % 12 + 1);
                    mMeridian = hour == 23 ? meridianFormat[0] : tempMeridian;
                } else {
                    // Otherwise the end keeps its own hour and its own meridian read above, and
                    // takes only the start's minutes.
                    mHr = String.valueOf(Integer.parseInt(endTime.substring(0, colon)));
                }

                if (mHr.length() != 2)
                    mHr = "0" + mHr;

                lbl_Enddate.setText(mHr + ":" + mMin + " " + mMeridian);

            } else if (date.equalsIgnoreCase("end")) {
                // Picking the end writes the new 12-hour text with its meridian, leaving the start
                // label unchanged.
                lbl_Enddate.setText(mHr + ":" + mMin + " " + mMeridian);
            }
        }
    }
}
