/*
 * Edits a watch's auto sleep settings: an on/off switch with start and end times, and a reminder
 * switch with a number of minutes before the start. On create, the stored settings object for the
 * device in Constants.DeviceSAS fills the labels. Taps on the labels open a time picker or a
 * minute picker, which write back into the labels and into Constants.RemindMinuteForAutoSleep. The
 * label text is the working state: setHrMinMeridian splits it into shared hour, minute and
 * meridian arrays (index 0 start, 1 end), which validation, the picker and the sync tasks all
 * reuse. Pressing back validates the window and, with a watch connected, saves to Constants and
 * the database and starts a background task that sends an intent to the matching scanner service;
 * the screen closes only when mGattUpdateReceiver sees that service's completion action.
 */
package com.cydezo.healthcoach.sas80;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.obbetia.connect.healthmanager.core.controls.OnTimeSetListener;
import com.obbetia.connect.healthmanager.core.controls.TimePickerFormatCurrentTime;
import com.obbetia.connect.healthmanager.core.json.ASAutoSleepForSAS80;
import com.obbetia.connect.healthmanager.core.json.ASDeviceSettings;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.core.util.Enumeration;
import com.obbetia.connect.healthmanager.data.datahelper.SettingsDataHelper;
import com.gardedex.connect.HealthForYou.R;
import com.gardedex.connect.HealthForYou.logger.Logger;
import com.gardedex.connect.HealthForYou.logger.LoggerFactory;
import com.dalnenor.bleapi.ScannerService;
import com.dalnenor.bleapi.ScannerServiceSAS82;
import com.dalnenor.bleapi.ScannerServiceSAS87;
import com.cydezo.healthcoach.application.ApplicationMgmt;
import com.cydezo.util.BaseActivity;
import com.cydezo.util.GIFHorizontalProgressDialog;

import java.text.DateFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Implements View.OnClickListener itself so the three time labels share one click handler, keyed
 * by view id.
 */
public class SAS8xAutoSleepSettings extends BaseActivity implements View.OnClickListener
{

    /**
     * Screen id used for tracker reporting and for ApplicationMgmt.currentActivityFrgTagId; it is
     * one above SAS80RemoveDeviceActivity.TAG_ID.
     */
    public static final int TAG_ID = SAS80RemoveDeviceActivity.TAG_ID + 1;
    private String TAG = SAS8xAutoSleepSettings.class.getSimpleName();
    private Toolbar toolbar;
    private final Logger log = LoggerFactory.getLogger(SAS8xAutoSleepSettings.class);
    private SettingsDataHelper settingsDataHelper;
    /**
     * Reminder minute picker dialog; it is rebuilt on each open, and its Set and Cancel handlers
     * dismiss whichever instance is stored here.
     */
    private Dialog alertDialog;
    private ImageView ivSelectedSas8xDevice;
    private Switch switchAutoSleep, switchAutoSleepReminder;
    private TextView lblAutoSleepTimeStart, lblAutoSleepTimeEnd, lblAutoSleepTimeReminderMinsBeforeStart;

    /**
     * Reminder minute choices in steps of five from 0 to 60; a picker index maps to the entry at
     * that position, e.g. index 3 gives 15.
     */
    private String[] InactivityTime;
    /**
     * Localised AM/PM markers from the time_ampm array. Index 0 is used for morning hours and
     * index 1 for noon and afternoon hours, the order setAmPmStrings expects.
     */
    private String[] meridianFormat;
    private DateFormatSymbols dateFormatSymbols;
    /**
     * Compared with Constants.TIME_FORMAT: equality means 24-hour display, and any other value is
     * treated as 12-hour.
     */
    private String defaultTimeFormat;
    /**
     * The 24-hour pattern ends in a space, so its output looks like "22:00 ", the same shape as
     * "10:00 PM"; setHrMinMeridian relies on that space to find the end of the minutes.
     * dateFormatForDB is the stored form of start and end.
     */
    private SimpleDateFormat dateFormatAutoSleepStartEnd24Hr, dateFormatAutoSleepStartEndAMPM, dateFormatForDB;
    /**
     * Shared scratch state, index 0 for start and 1 for end, held as zero-padded strings.
     * setHrMinMeridian, validate, the picker callback and the sync tasks all overwrite these, so
     * read them only right after filling them.
     */
    private String[] hrStartEndTime, minStartEndTime, meridianStartEndTime;
    /**
     * Passed to the time picker as "HourDifference": 12 for a PM hour other than 12, otherwise 0.
     */
    private int[] hourDifferenceStartEndTime;
    /**
     * Created lazily by whichever sync task runs; dismissed by the receiver on completion or in
     * onPause.
     */
    private GIFHorizontalProgressDialog progressDialog;

    /**
     * Variable used to post back to SAS80 device : Auto Sleep
     */
    private ASAutoSleepForSAS80 asAutoSleepForSAS80;
    /**
     * Set by the receiver once the sync completes; it makes the next onBackPressed close the
     * screen instead of starting another sync.
     */
    private boolean isBackPressed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        ApplicationMgmt.setTrackerScreenName(TAG_ID);
        setContentView(R.layout.sas80_auto_sleep_settings);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Formats, marker strings and the device image view must exist before postInitVariable
        // runs.
        initVariables();
        // Title choice: SAS80 and SAS87 get their own strings, and every other device value falls
        // back to the SAS82 title.
        displayToolbar(R.id.toolbar_sas80, com.obbetia.connect.healthmanager.core.R.color.white,
                R.id.toolbar_title, R.id.ivBack, R.color.toolbar_title_color,
                com.obbetia.connect.healthmanager.core.R.color.white,
                Constants.DeviceSAS.equalsIgnoreCase("SAS80") ? R.string.Settings_Device_SAS80
                        : Constants.DeviceSAS.equalsIgnoreCase("SAS87") ? R.string.Settings_Device_SAS87
                        : R.string.Settings_Device_SAS82,
                true, true, false);
        initializeControls();
        // Needs the controls found by initializeControls. Listeners are attached only afterwards,
        // so its setChecked calls fire no listener and it applies the enabled and colour state
        // itself.
        postInitVariable();
        addListener();
    }

    /**
     * Initialize variables
     */
    private void initVariables()
    {
        ivSelectedSas8xDevice = (ImageView) findViewById(R.id.iv_selected_sas8x_device);
        settingsDataHelper = new SettingsDataHelper(getApplicationContext());
        meridianFormat = getResources().getStringArray(R.array.time_ampm);
        dateFormatAutoSleepStartEnd24Hr = new SimpleDateFormat("HH:mm ", Locale.getDefault());
        dateFormatAutoSleepStartEndAMPM = new SimpleDateFormat("hh:mm a", Locale.getDefault());
        dateFormatForDB = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        dateFormatSymbols = new DateFormatSymbols(Locale.getDefault());
        // Installs the localised markers so the AM/PM pattern prints and parses the same strings
        // that the labels and the meridianFormat comparisons use.
        if (dateFormatSymbols != null)
        {
            dateFormatSymbols.setAmPmStrings(meridianFormat);
            dateFormatAutoSleepStartEndAMPM.setDateFormatSymbols(dateFormatSymbols);
        }
        defaultTimeFormat = "24-hours";

        //Predefined values
        InactivityTime = new String[]{"0", "5", "10", "15", "20", "25", "30", "35", "40", "45", "50", "55", "60"};

        // Initial start hour is 22, or 10 in 12-hour mode, and the end hour is 06;
        // postInitVariable overwrites these from the labels.
        hrStartEndTime = new String[]{Constants.TIME_FORMAT.equals("24-hours") ? "22" : "10"
                , "06"};
        minStartEndTime = new String[]{"00", "00"};
        meridianStartEndTime = new String[]{"", ""};
        hourDifferenceStartEndTime = new int[]{0, 0};
    }

    /**
     * Initialize Controls
     */
    private void initializeControls()
    {

        switchAutoSleep = (Switch) findViewById(R.id.switchAutoSleep);
        switchAutoSleepReminder = (Switch) findViewById(R.id.switchAutoSleepReminder);

        lblAutoSleepTimeStart = (TextView) findViewById(R.id.lblAutoSleepTimeStart);
        lblAutoSleepTimeEnd = (TextView) findViewById(R.id.lblAutoSleepTimeEnd);
        lblAutoSleepTimeReminderMinsBeforeStart = (TextView) findViewById(R.id.lblAutoSleepTimeReminderMinsBeforeStart);

    }

    private void addListener()
    {
        // Toggling either switch changes only the enablement and colour of its labels; nothing is
        // saved until back is pressed.
        switchAutoSleep.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                //If auto sleep is on , then activate/deactivate its start and end time
                hideShowLayoutAutoSleep(isChecked);
            }
        });


        switchAutoSleepReminder.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                //If auto sleep reminder is on , then activate/deactivate its time value
                hideShowLayoutReminder(isChecked);
            }
        });

        // All three labels route to onClick below.
        lblAutoSleepTimeStart.setOnClickListener(this);
        lblAutoSleepTimeEnd.setOnClickListener(this);
        lblAutoSleepTimeReminderMinsBeforeStart.setOnClickListener(this);
    }

    private void hideShowLayoutReminder(boolean isChecked)
    {
        // A disabled label takes no clicks, so the reminder picker cannot be opened while the
        // reminder is off.
        if (isChecked)
        {
            lblAutoSleepTimeReminderMinsBeforeStart.setEnabled(true);
            lblAutoSleepTimeReminderMinsBeforeStart.setTextColor(getResources().getColor(R.color.blue_light));
        } else
        {
            lblAutoSleepTimeReminderMinsBeforeStart.setEnabled(false);
            lblAutoSleepTimeReminderMinsBeforeStart.setTextColor(getResources().getColor(R.color.grey_light));
        }
    }

    private void hideShowLayoutAutoSleep(boolean isChecked)
    {
        // While auto sleep is off, both time labels are disabled, so neither time picker can be
        // opened.
        if (isChecked)
        {
            lblAutoSleepTimeStart.setEnabled(true);
            lblAutoSleepTimeEnd.setEnabled(true);
            lblAutoSleepTimeStart.setTextColor(getResources().getColor(R.color.blue_light));
            lblAutoSleepTimeEnd.setTextColor(getResources().getColor(R.color.blue_light));
        } else
        {
            lblAutoSleepTimeStart.setEnabled(false);
            lblAutoSleepTimeEnd.setEnabled(false);
            lblAutoSleepTimeStart.setTextColor(getResources().getColor(R.color.grey_light));
            lblAutoSleepTimeEnd.setTextColor(getResources().getColor(R.color.grey_light));
        }
    }

    /**
     * Draw/update screen controls after initializing variables
     */
    private void postInitVariable()
    {
        // Picks the image and the settings source by device value: SAS80 and SAS88 read the SAS80
        // settings, SAS87 reads its own, and any other value reads the SAS82 settings. The chosen
        // Constants object must be non-null; only its auto sleep part may be missing.
        if (Constants.DeviceSAS.equalsIgnoreCase("SAS80"))
        {
            ivSelectedSas8xDevice.setImageDrawable(getResources().getDrawable(R.drawable.new_frame_sas80));
            asAutoSleepForSAS80 = Constants.currentUserAsDeviceSettingsForSAS80.getAutoSleepForSAS80();

        } else if (Constants.DeviceSAS.equalsIgnoreCase("SAS87"))
        {
            ivSelectedSas8xDevice.setImageDrawable(getResources().getDrawable(R.drawable.new_frame_sas80));
            asAutoSleepForSAS80 = Constants.currentUserAsDeviceSettingsForSAS87.getAutoSleepForSAS80();
        } else if (Constants.DeviceSAS.equalsIgnoreCase("SAS88"))
        {
            ivSelectedSas8xDevice.setImageDrawable(getResources().getDrawable(R.drawable.devicesas88_framed));
            asAutoSleepForSAS80 = Constants.currentUserAsDeviceSettingsForSAS80.getAutoSleepForSAS80();
        } else
        {
            ivSelectedSas8xDevice.setImageDrawable(getResources().getDrawable(R.drawable.new_frame_sas82));
            asAutoSleepForSAS80 = Constants.currentUserAsDeviceSettingsForSAS82.getAutoSleepForSAS80();
        }

        if (asAutoSleepForSAS80 != null)
        {
            switchAutoSleep.setChecked(asAutoSleepForSAS80.isAutoSleepStatus());
            switchAutoSleepReminder.setChecked(asAutoSleepForSAS80.isAutoSleepRemindStatus());
            // Stored start and end come in the database form and are shown in the user's time
            // format, e.g. a start stored at 22:30 shows as "22:30 " or "10:30 PM".
            lblAutoSleepTimeStart.setText(getAutoSleepTimeFromDate(asAutoSleepForSAS80.getStartDate(), false));
            lblAutoSleepTimeEnd.setText(getAutoSleepTimeFromDate(asAutoSleepForSAS80.getEndDate(), false));
            Constants.RemindMinuteForAutoSleep = asAutoSleepForSAS80.getAutoSleepRemindMinutes();
        } else
        {
            // Without stored settings, both switches are off, the window defaults to 22:00–06:00
            // (10:00 and 06:00 with the afternoon and morning markers in 12-hour mode), and the
            // reminder is 15 minutes.
            switchAutoSleep.setChecked(false);
            switchAutoSleepReminder.setChecked(false);
            lblAutoSleepTimeStart.setText(Constants.TIME_FORMAT.equals("24-hours") ? "22:00 "
                    : "10:00 " + meridianFormat[1]);

            lblAutoSleepTimeEnd.setText(!Constants.TIME_FORMAT.equals("24-hours") ? "06:00 " + meridianFormat[0] : "06:00 ");

            Constants.RemindMinuteForAutoSleep = 15;
        }

        // Fills the shared arrays from the label text, which must hold a colon followed later by a
        // space; e.g. "06:00 " gives hour "06", minute "00" and meridian "".
        setHrMinMeridian(lblAutoSleepTimeStart.getText().toString(), 0);
        setHrMinMeridian(lblAutoSleepTimeEnd.getText().toString(), 1);

        // The reminder label is number, space, unit; openTimePickerAutoSleepReminder finds its
        // preselection by that leading number and space.
        lblAutoSleepTimeReminderMinsBeforeStart.setText(Constants.RemindMinuteForAutoSleep + " " + getResources().getString(R.string.miniute));

        // Called directly because the switch listeners are not attached yet.
        hideShowLayoutAutoSleep(switchAutoSleep.isChecked());

        hideShowLayoutReminder(switchAutoSleepReminder.isChecked());
    }

    @Override
    public void onClick(View view)
    {
        // The second argument picks the slot of the shared arrays the picker edits: 0 for start, 1
        // for end.
        switch (view.getId())
        {
            case R.id.lblAutoSleepTimeEnd://Auto Sleep end
                openTimePickerAutoSleep(lblAutoSleepTimeEnd, 1);
                break;
            case R.id.lblAutoSleepTimeReminderMinsBeforeStart://Before Starting Sleep
                openTimePickerAutoSleepReminder();
                break;
            case R.id.lblAutoSleepTimeStart://Auto Sleep start
                openTimePickerAutoSleep(lblAutoSleepTimeStart, 0);
                break;


        }
    }


    /**
     * Callback when back pressed
     */
    @Override
    public void onBackPressed()
    {
        // With a watch connected, the first back press only validates and starts the device sync.
        // The screen stays open until the receiver reports completion and calls this again with
        // isBackPressed set.
        if (validate(switchAutoSleep.isChecked()
                , Constants.TIME_FORMAT
                , lblAutoSleepTimeStart.getText().toString()
                , lblAutoSleepTimeEnd.getText().toString()))
        {
            // True only on the call the receiver makes after the device sync has finished.
            if (isBackPressed)
            {
                super.onBackPressed();
            } else
            {
                // Saving and syncing happen only while one of the three scanner services reports a
                // connected watch. Otherwise the screen closes unsaved, as the move reminder and
                // alarm screens do without a watch.
                if (ScannerServiceSAS87.AnalogWatchConnected || ScannerServiceSAS82.AnalogWatchConnected || ScannerService.AnalogWatchConnected)
                    setAutoSleep();
                else
                    super.onBackPressed();
            }
        } else
        {
            // Shown when the enabled window is shorter than 10 minutes or longer than 12 hours;
            // the screen stays open.
            Toast.makeText(SAS8xAutoSleepSettings.this, R.string.lbl_error_auto_sleep_maximum_maximum, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Validate difference between start and end time. It must be at least 10 min and at most 12 hours
     */
    private boolean validate(boolean autoSleepCheck, String timeFormat, String StartTime, String EndTime)
    {
        // When auto sleep is off, the times are not checked and the result is always true.
        if (autoSleepCheck)
        {
            // Re-reads both labels into the shared arrays, so the check uses exactly what is
            // shown.
            setHrMinMeridian(StartTime, 0);
            setHrMinMeridian(EndTime, 1);

            // Both calendars start as today with seconds cleared; only hour, minute and the
            // optional day shift below are then changed.
            Calendar calendarStart = Calendar.getInstance(Locale.getDefault());
            calendarStart.setTimeInMillis(System.currentTimeMillis());
            calendarStart.clear(Calendar.SECOND);
            calendarStart.clear(Calendar.MILLISECOND);

            Calendar calendarEnd = Calendar.getInstance(Locale.getDefault());
            calendarEnd.setTimeInMillis(calendarStart.getTimeInMillis());
            calendarEnd.clear(Calendar.SECOND);
            calendarEnd.clear(Calendar.MILLISECOND);

            int[] hr = new int[2];
            int[] mn = new int[2];
            hr[0] = Integer.parseInt(hrStartEndTime[0]);
            hr[1] = Integer.parseInt(hrStartEndTime[1]);
            // 12-hour values are converted to 0..23: PM adds 12 except at 12, and AM maps 12 to 0.
            // E.g. "10:30 PM" gives 22 and "12:15 AM" gives 0.
            if (!timeFormat.equals(defaultTimeFormat))//12hrs format
            {
                hr[0] = meridianStartEndTime[0].equals(meridianFormat[1]) ? (hr[0] == 12 ? hr[0] : hr[0] + 12) : (hr[0] == 12 ? 0 : hr[0]);
                hr[1] = meridianStartEndTime[1].equals(meridianFormat[1]) ? (hr[1] == 12 ? hr[1] : hr[1] + 12) : (hr[1] == 12 ? 0 : hr[1]);
            }
            mn[0] = Integer.parseInt(minStartEndTime[0]);
            mn[1] = Integer.parseInt(minStartEndTime[1]);

            calendarStart.set(Calendar.HOUR_OF_DAY, hr[0]);
            calendarStart.set(Calendar.MINUTE, mn[0]);

            // Decides whether the end falls on the next day: either a morning start (1..11) with
            // end hour 0, or a start at 12 or later with end hour at most 12, where a start of
            // exactly 12 shifts only for end hour 0. E.g. 22:00 to 06:00 shifts and gives 8 hours;
            // 12:00 to 06:00 does not, giving a negative difference that fails.
            if ((hr[0] <= 11 && hr[1] == 0 && hr[0] != 0) ||
                    (hr[0] >= 12 && hr[1] <= 12 && (hr[0] != 12 || (hr[0] == 12 && hr[1] == 0))))
            {
                // Calendar is lenient by default, so going past the last day of the month rolls
                // into the next month.
                calendarEnd.set(Calendar.DAY_OF_MONTH, calendarEnd.get(Calendar.DAY_OF_MONTH) + 1);
            }

            calendarEnd.set(Calendar.HOUR_OF_DAY, hr[1]);
            calendarEnd.set(Calendar.MINUTE, mn[1]);

            long diffInMill = calendarEnd.getTimeInMillis() - calendarStart.getTimeInMillis();

            // Valid only for 10 minutes to 12 hours, both ends included: 23:50 to 00:00 is exactly
            // 10 minutes and passes, while 20:00 to 12:00 is 16 hours and fails.
            return diffInMill < DateUtils.MINUTE_IN_MILLIS * 10 || diffInMill > DateUtils.HOUR_IN_MILLIS * 12 ? false : true;
        }
        return true;
    }

    /**
     * Number Picker : It set reminder before auto sleep minutes
     */
    private final NumberPicker.OnValueChangeListener remindMinuteChange = new NumberPicker.OnValueChangeListener() {
        @Override
        public void onValueChange(NumberPicker picker, int oldVal, int newVal) {

            // Writes the global as soon as the wheel turns; Cancel restores the value saved when
            // the dialog opened. The bound check keeps the index inside InactivityTime.
            if (newVal < InactivityTime.length)
            {
                Constants.RemindMinuteForAutoSleep = Integer.parseInt(SAS8xAutoSleepSettings.this.InactivityTime[newVal]);
            }
        }
    };

    /**
     * It opens time picker dialog for remind user before auto sleep start
     */
    private void openTimePickerAutoSleepReminder()
    {
        // Reuses the gender picker layout only for its NumberPicker and two buttons; the wheel
        // shows the InactivityTime entries and does not wrap.
        alertDialog = new Dialog(this, com.obbetia.connect.healthmanager.data.R.style.CustomDialog);//custom dialog
        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alertDialog.setContentView(R.layout.gender_picker_dialog);
        alertDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        final Button buttonSet = (Button) alertDialog.findViewById(R.id.buttonSet);
        Button buttonCancel = (Button) alertDialog.findViewById(com.obbetia.connect.healthmanager.data.R.id.buttonCancel);
        NumberPicker numberPicker = (NumberPicker) alertDialog.findViewById(R.id.gender_picker);
        numberPicker.setMinValue(0);
        numberPicker.setMaxValue(InactivityTime.length - 1);
        numberPicker.setDisplayedValues(InactivityTime);
        numberPicker.setWrapSelectorWheel(false);
        numberPicker.setOnValueChangedListener(remindMinuteChange);

        // Preselects the entry that matches the label's leading number. The added space keeps "5"
        // from matching a label that starts with "50"; with no match, the wheel stays at index 0.
        String val = lblAutoSleepTimeReminderMinsBeforeStart.getText().toString();
        final int previousRemindMinute = Constants.RemindMinuteForAutoSleep;
        for (int i = 0; i < InactivityTime.length; i++)
        {
            if (val.startsWith(InactivityTime[i] + " "))
            {
                numberPicker.setValue(i);
                break;
            }
        }


        buttonSet.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Copies the already-updated global into the label; the global is the value
                // setAutoSleep later saves.
                lblAutoSleepTimeReminderMinsBeforeStart.setText(Constants.RemindMinuteForAutoSleep + " " + getResources().getString(R.string.miniute));
                if (alertDialog.isShowing())
                    alertDialog.dismiss();
            }
        });
        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Constants.RemindMinuteForAutoSleep = previousRemindMinute;
                if (alertDialog.isShowing())
                    alertDialog.dismiss();
            }
        });
        alertDialog.show();
    }

    /**
     * Hour,Minute and Meridian : set value to local variables on time set from time picker
     */
    private void setHrMinMeridian(String timeText, int pos)
    {
        // Splits at the first colon and the first space: "10:30 PM" gives "10", "30" and "PM",
        // while "22:00 " gives "22", "00" and "". The text must contain both characters; pos 0 is
        // start and 1 is end.
        hrStartEndTime[pos] = timeText.substring(0, timeText.indexOf(":"));
        minStartEndTime[pos] = timeText.substring(timeText.indexOf(":") + 1, timeText.indexOf(" "));
        meridianStartEndTime[pos] = timeText.substring(timeText.indexOf(" ") + 1);
    }

    /**
     * It opens time picker dialog for target sleep time configuration
     *
     * @param txtForTime     : Time textview
     * @param checkDiffrence : If 0 then it is start time else end time
     */
    private void openTimePickerAutoSleep(final TextView txtForTime, final int checkDiffrence)
    {
        // Refreshes the slot from the label before building the picker arguments.
        setHrMinMeridian(txtForTime.getText().toString(), checkDiffrence);
        // Derives the picker arguments from a 12-hour label: a PM hour other than 12 gets
        // difference 12 ("10" PM gives hour "10", difference 12), 12 PM gets 0, and 12 AM becomes
        // hour "0" with 0. 24-hour labels have an empty meridian and take the last branch.
        if (meridianStartEndTime[checkDiffrence].equals(meridianFormat[1])
                && !hrStartEndTime[checkDiffrence].equals("12"))
        {
            hourDifferenceStartEndTime[checkDiffrence] = 12;
        } else if (hrStartEndTime[checkDiffrence].equals("12")
                && meridianStartEndTime[checkDiffrence].equals(meridianFormat[1]))
        {
            hourDifferenceStartEndTime[checkDiffrence] = 0;
        } else if (hrStartEndTime[checkDiffrence].equals("12")
                && meridianStartEndTime[checkDiffrence].equals(meridianFormat[0]))
        {
            hourDifferenceStartEndTime[checkDiffrence] = 0;
            hrStartEndTime[checkDiffrence] = "" + (Integer.parseInt(hrStartEndTime[checkDiffrence]) - 12);
        } else
        {
            hourDifferenceStartEndTime[checkDiffrence] = 0;
        }

        // Keys under which the picker receives the current values: Hour and Minute as strings,
        // HourDifference as an int.
        Bundle bundle = new Bundle();
        bundle.putString("Hour", hrStartEndTime[checkDiffrence]);
        bundle.putString("Minute", minStartEndTime[checkDiffrence]);
        bundle.putInt("HourDifference", hourDifferenceStartEndTime[checkDiffrence]);
        TimePickerFormatCurrentTime timePicker = new TimePickerFormatCurrentTime();

        timePicker.setOnTimeSetListener(new OnTimeSetListener() {
            @Override
            public void onTimeSet(int hour, int minute) {
                try
                {
                    // The callback hour is handled as 0..23: values above 12 are afternoon and 0
                    // is midnight.
                    hrStartEndTime[checkDiffrence] = String.valueOf(hour);
                    minStartEndTime[checkDiffrence] = String.valueOf(minute);

                    // Zero-pads to two digits, e.g. 7 becomes "07", so labels keep the fixed width
                    // that the split and the time patterns use.
                    if (hrStartEndTime[checkDiffrence].length() != 2)
                        hrStartEndTime[checkDiffrence] = "0" + hrStartEndTime[checkDiffrence];
                    if (minStartEndTime[checkDiffrence].length() != 2)
                        minStartEndTime[checkDiffrence] = "0" + minStartEndTime[checkDiffrence];

                    // An empty meridian in 24-hour mode yields a label such as "07:05 ", trailing
                    // space included, matching the "HH:mm " output and still splittable by
                    // setHrMinMeridian.
                    meridianStartEndTime[checkDiffrence] = "";

                    if (!Constants.TIME_FORMAT.equals("24-hours"))//12hrs format
                    {
                        // E.g. 22 becomes 10 with marker index 1, 0 becomes 12 with index 0, 12
                        // stays 12 with index 1, and 1..11 keep index 0.
                        if (hour > 12)
                        {
                            hour = hour - 12;
                            meridianStartEndTime[checkDiffrence] = meridianFormat[1];
                        } else if (hour == 0)
                        {
                            hour = hour + 12;
                            meridianStartEndTime[checkDiffrence] = meridianFormat[0];
                        } else if (hour == 12)
                        {
                            meridianStartEndTime[checkDiffrence] = meridianFormat[1];
                        } else
                        {
                            meridianStartEndTime[checkDiffrence] = meridianFormat[0];
                        }
                        // Padding is redone because the hour changed, e.g. 13 becomes "01".
                        hrStartEndTime[checkDiffrence] = String.valueOf(hour);
                        minStartEndTime[checkDiffrence] = String.valueOf(minute);

                        if (hrStartEndTime[checkDiffrence].length() != 2)
                            hrStartEndTime[checkDiffrence] = "0" + hrStartEndTime[checkDiffrence];
                        if (minStartEndTime[checkDiffrence].length() != 2)
                            minStartEndTime[checkDiffrence] = "0" + minStartEndTime[checkDiffrence];


                    }
                    txtForTime.setText(hrStartEndTime[checkDiffrence] + ":"
                            + minStartEndTime[checkDiffrence] + " " + meridianStartEndTime[checkDiffrence]);

                } catch (Exception ex)
                {
                    // On failure, the label keeps its previous text.
                    log.error(ex.getMessage());
                }
            }
        });

        timePicker.setArguments(bundle);
        // Uses the platform fragment manager; the label changes only when the picker reports a
        // time.
        timePicker.show(getFragmentManager(), "timePicker");
    }

    public void setAutoSleep()
    {
        // Builds a fresh settings object from the controls; each time goes through
        // getDateFromAutoSleepTime, which yields null if a label does not parse.
        ASAutoSleepForSAS80 asAutoSleepForSAS80_ = new ASAutoSleepForSAS80();
        asAutoSleepForSAS80_.setAutoSleepStatus(switchAutoSleep.isChecked());
        asAutoSleepForSAS80_.setStartDate(getDateFromAutoSleepTime(lblAutoSleepTimeStart.getText().toString()));
        asAutoSleepForSAS80_.setEndDate(getDateFromAutoSleepTime(lblAutoSleepTimeEnd.getText().toString()));
        asAutoSleepForSAS80_.setAutoSleepRemindStatus(switchAutoSleepReminder.isChecked());
        // Reminder minutes come from the global, which the reminder picker keeps current.
        asAutoSleepForSAS80_.setAutoSleepRemindMinutes(Constants.RemindMinuteForAutoSleep);

        /*
        Store the values from the UI in the current settings and the database record,
        then post them to the device
         */
        if (Constants.DeviceSAS.equalsIgnoreCase("SAS80"))
        {
            // Replaces the in-memory settings first, because SAS80_setAutoSleep reads the auto
            // sleep values back from this object.
            Constants.currentUserAsDeviceSettingsForSAS80.setAutoSleepForSAS80(asAutoSleepForSAS80_);

            // The database row is written only when a record for this user and device exists with
            // a non-empty MAC address and a non-null source; otherwise only the in-memory copy
            // changes.
            ASDeviceSettings asDeviceSettings = settingsDataHelper.getASDeviceSettingsByUserIdAndDeviceId(Constants.USER_ID, (Enumeration.HealthForYouDeviceId.SAS80.getValue()));
            if (asDeviceSettings != null)
            {
                if (!TextUtils.isEmpty(asDeviceSettings.getMACAddress()))
                {
                    if (asDeviceSettings.getSource() != null)
                    {
                        asDeviceSettings.setAutoSleepForSAS80(asAutoSleepForSAS80_);
                        settingsDataHelper.updateASDeviceSettings(asDeviceSettings, true);
                    }
                }
            }
            // Set whether or not the database row was written.
            Constants.isActivitySensorTargetUpdate = true;
            // Runs on the shared thread pool; completion arrives through mGattUpdateReceiver, not
            // through the task.
            new SAS80_setAutoSleep().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else if (Constants.DeviceSAS.equalsIgnoreCase("SAS87"))
        {
            // Same sequence as the SAS80 branch, using the SAS87 settings, record and task.
            Constants.currentUserAsDeviceSettingsForSAS87.setAutoSleepForSAS80(asAutoSleepForSAS80_);


            ASDeviceSettings asDeviceSettings = settingsDataHelper.getASDeviceSettingsByUserIdAndDeviceId(Constants.USER_ID, (Enumeration.HealthForYouDeviceId.SAS87.getValue()));
            if (asDeviceSettings != null)
            {
                if (!TextUtils.isEmpty(asDeviceSettings.getMACAddress()))
                {
                    if (asDeviceSettings.getSource() != null)
                    {
                        asDeviceSettings.setAutoSleepForSAS80(asAutoSleepForSAS80_);
                        settingsDataHelper.updateASDeviceSettings(asDeviceSettings, true);
                    }
                }
            }
            Constants.isActivitySensorTargetUpdate = true;
            new SAS87_setAutoSleep().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else
        {
            // Every other device value, SAS88 included, saves into the SAS82 settings and record
            // and syncs through SAS82_setAutoSleep.
            Constants.currentUserAsDeviceSettingsForSAS82.setAutoSleepForSAS80(asAutoSleepForSAS80_);
            ASDeviceSettings asDeviceSettings = settingsDataHelper.getASDeviceSettingsByUserIdAndDeviceId(Constants.USER_ID, (Enumeration.HealthForYouDeviceId.SAS82.getValue()));
            if (asDeviceSettings != null)
            {
                if (!TextUtils.isEmpty(asDeviceSettings.getMACAddress()))
                {
                    if (asDeviceSettings.getSource() != null)
                    {
                        asDeviceSettings.setAutoSleepForSAS80(asAutoSleepForSAS80_);
                        settingsDataHelper.updateASDeviceSettings(asDeviceSettings, true);
                    }
                }
            }
            Constants.isActivitySensorTargetUpdate = true;
            new SAS82_setAutoSleep().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Return date time format from auto sleep start/end time
     */
    public String getDateFromAutoSleepTime(String sDate)
    {
        try
        {

            // Parses the label with the pattern for the current time format and reformats it for
            // storage. Only hour and minute are read, so the date part is the epoch day; e.g.
            // "10:15 PM" is stored as that day at 22:15:00.
            return dateFormatForDB.format(Constants.TIME_FORMAT.equals(defaultTimeFormat) ? dateFormatAutoSleepStartEnd24Hr.parse(sDate)
                    : dateFormatAutoSleepStartEndAMPM.parse(sDate));
        } catch (ParseException | NullPointerException e)
        {
            // Null input or unparseable text is logged and yields null.
            log.error(e.getMessage());
            return null;
        }
    }

    /**
     * Return time format from date time format.
     *
     * @param sDate : Date time string
     * @return : Time in time format
     */
    public String getAutoSleepTimeFromDate(String sDate, boolean isDisplay24HrFormat)
    {
        try
        {
            // Parses the stored form. The 24-hour branch is forced when isDisplay24HrFormat is
            // true, which the sync tasks use to get hours 0..23; e.g. a stored 22:15 gives "22:15
            // " or "10:15 PM".
            Date date = dateFormatForDB.parse(sDate);
            if (Constants.TIME_FORMAT.equals(defaultTimeFormat) || isDisplay24HrFormat)
            {
                return dateFormatAutoSleepStartEnd24Hr.format(date);
            } else
            {
                return dateFormatAutoSleepStartEndAMPM.format(date);
            }
        } catch (Exception e)
        {
            // Any failure, null input included, is logged and yields null.
            log.error(e.getMessage());
            return null;
        }
    }


    /**
     * Return date format object from date time format.
     *
     * @param sDate : Date
     * @return Date
     */
    public Date getDate(String sDate)
    {
        try
        {
            // Returns the stored form as a Date, or null when it does not parse.
            return dateFormatForDB.parse(sDate);
        } catch (ParseException e)
        {
            log.error(e.getMessage());
            return null;
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        if (settingsDataHelper == null)
            settingsDataHelper = new SettingsDataHelper(getApplicationContext());
        // Registered here and unregistered in onPause, so completion broadcasts reach this screen
        // only between onResume and onPause.
        BroadcastRegister();
        // Closes the screen when the BaseActivity flag requireToShowBleDeviceDisconnectMessage is
        // set.
        if (BaseActivity.requireToShowBleDeviceDisconnectMessage)
        {
            finish();
        }
    }

    @Override
    protected void onRestart()
    {
        super.onRestart();
        // Restores this screen's id as current when returning to it.
        ApplicationMgmt.currentActivityFrgTagId = TAG_ID;
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // Pairs with BroadcastRegister in onResume; the progress dialog is also closed so it does
        // not outlast the visible screen.
        unregisterReceiver(mGattUpdateReceiver);
        if (progressDialog != null && progressDialog.isVisible())
        {
            progressDialog.dismiss();
        }
    }

    private void BroadcastRegister()
    {
        // One receiver with three filters, one per scanner service, so the completion is caught
        // for whichever device was synced.
        registerReceiver(mGattUpdateReceiver, ScannerService.makeGattUpdateIntentFilter());
        registerReceiver(mGattUpdateReceiver, ScannerServiceSAS82.makeGattUpdateIntentFilter());
        registerReceiver(mGattUpdateReceiver, ScannerServiceSAS87.makeGattUpdateIntentFilter());
    }

    /**
     * Set auto sleep configuration
     * This is called on back pressed and only when an analog watch is connected
     */
    private class SAS80_setAutoSleep extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            // One progress dialog is shared by the three tasks. It is shown only while the
            // activity is alive, is not already visible, and the static isShowing flag is false.
            if (progressDialog == null)
            {
                progressDialog = GIFHorizontalProgressDialog.getInstance();
            }

            if (progressDialog != null && !isFinishing() && !isDestroyed() && !progressDialog.isVisible() && !GIFHorizontalProgressDialog.isShowing)
            {
                progressDialog.setMessage(getString(R.string.SAS80_syncronizing));
                progressDialog.setCancelable(false);
                // A failure to show is logged; doInBackground still runs.
                try
                {
                    progressDialog.show(getFragmentManager(), TAG);
                } catch (Exception ex)
                {
                    log.error(ex.getMessage());
                }
            }
        }


        @Override
        protected Void doInBackground(Void... voids)
        {
            // Requires the SAS80 settings object and API 18 or later, the level where Bluetooth LE
            // support begins; otherwise no intent is sent.
            if (Constants.currentUserAsDeviceSettingsForSAS80 != null &&
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
            {
                // Reads back the object that setAutoSleep just stored, overwriting the activity
                // field.
                asAutoSleepForSAS80 = Constants.currentUserAsDeviceSettingsForSAS80.getAutoSleepForSAS80();
                if (asAutoSleepForSAS80 != null)
                {
                    Intent intent = new Intent(getApplicationContext(), ScannerService.class);
                    intent.putExtra(ScannerService.INTENT_SAS80_setAutoSleepSetting, true);
                    intent.putExtra(ScannerService.INTENT_SAS80_setAutoSleep, asAutoSleepForSAS80.isAutoSleepStatus());
                    intent.putExtra(ScannerService.INTENT_sas80_setAutoSleepReminder, asAutoSleepForSAS80.isAutoSleepRemindStatus());

                    // Forces 24-hour text so the shared arrays hold hours 0..23 whatever the
                    // display format; e.g. a 10:30 PM start gives start hour 22.
                    setHrMinMeridian(getAutoSleepTimeFromDate(asAutoSleepForSAS80.getStartDate(), true), 0);
                    setHrMinMeridian(getAutoSleepTimeFromDate(asAutoSleepForSAS80.getEndDate(), true), 1);

                    intent.putExtra(ScannerService.INTENT_sas80_setAutoSleepTime_Start_Hr,
                            Integer.parseInt(hrStartEndTime[0]));
                    intent.putExtra(ScannerService.INTENT_sas80_setAutoSleepTime_Start_Min
                            , Integer.parseInt(minStartEndTime[0]));
                    intent.putExtra(ScannerService.INTENT_sas80_setAutoSleepTime_End_Hr
                            , Integer.parseInt(hrStartEndTime[1]));
                    intent.putExtra(ScannerService.INTENT_sas80_setAutoSleepTime_End_Min
                            , Integer.parseInt(minStartEndTime[1]));


                    Calendar calendarStart = Calendar.getInstance(Locale.getDefault());
                    calendarStart.setTimeInMillis(System.currentTimeMillis());
                    calendarStart.clear(Calendar.SECOND);
                    calendarStart.clear(Calendar.MILLISECOND);

                    calendarStart.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hrStartEndTime[0]));
                    calendarStart.set(Calendar.MINUTE, Integer.parseInt(minStartEndTime[0]));
                    // Reminder time is the start minus the reminder minutes; Calendar.add carries
                    // across the hour and the day, e.g. start 00:10 with 15 minutes gives 23:55.
                    calendarStart.add(Calendar.MINUTE, -asAutoSleepForSAS80.getAutoSleepRemindMinutes());

                    intent.putExtra(ScannerService.INTENT_sas80_setAutoSleepTime_ReminderBeforeMin_Start_Hr
                            , calendarStart.get(Calendar.HOUR_OF_DAY));
                    intent.putExtra(ScannerService.INTENT_sas80_setAutoSleepTime_ReminderBeforeMin_Start_Min
                            , calendarStart.get(Calendar.MINUTE));
                    // Completion is handled when mGattUpdateReceiver receives the
                    // sas80_setAutoSleep action.
                    startService(intent);
                }
            }
            return null;
        }
    }

    /**
     * Same flow as SAS80_setAutoSleep, but it reads the SAS87 settings, sends the SAS87 extras to
     * ScannerServiceSAS87 and shows the SAS87 message.
     */
    private class SAS87_setAutoSleep extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            if (progressDialog == null)
            {
                progressDialog = GIFHorizontalProgressDialog.getInstance();
            }

            if (progressDialog != null && !isFinishing() && !isDestroyed() && !progressDialog.isVisible() && !GIFHorizontalProgressDialog.isShowing)
            {
                progressDialog.setMessage(getString(R.string.SAS87_syncronizing));
                progressDialog.setCancelable(false);
                try
                {
                    progressDialog.show(getFragmentManager(), TAG);
                } catch (Exception ex)
                {
                    log.error(ex.getMessage());
                }
            }
        }

        @Override
        protected Void doInBackground(Void... voids)
        {
            if (Constants.currentUserAsDeviceSettingsForSAS87 != null &&
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
            {
                // Reads back the SAS87 settings stored by setAutoSleep, overwriting the activity
                // field.
                asAutoSleepForSAS80 = Constants.currentUserAsDeviceSettingsForSAS87.getAutoSleepForSAS80();
                if (asAutoSleepForSAS80 != null)
                {
                    Intent intent = new Intent(getApplicationContext(), ScannerServiceSAS87.class);
                    intent.putExtra(ScannerServiceSAS87.INTENT_SAS87_setAutoSleepSetting, true);
                    intent.putExtra(ScannerServiceSAS87.INTENT_SAS87_setAutoSleep, asAutoSleepForSAS80.isAutoSleepStatus());
                    intent.putExtra(ScannerServiceSAS87.INTENT_sas87_setAutoSleepReminder, asAutoSleepForSAS80.isAutoSleepRemindStatus());

                    // Forced 24-hour text gives hours 0..23 for the extras below.
                    setHrMinMeridian(getAutoSleepTimeFromDate(asAutoSleepForSAS80.getStartDate(), true), 0);
                    setHrMinMeridian(getAutoSleepTimeFromDate(asAutoSleepForSAS80.getEndDate(), true), 1);

                    intent.putExtra(ScannerServiceSAS87.INTENT_sas87_setAutoSleepTime_Start_Hr,
                            Integer.parseInt(hrStartEndTime[0]));
                    intent.putExtra(ScannerServiceSAS87.INTENT_sas87_setAutoSleepTime_Start_Min
                            , Integer.parseInt(minStartEndTime[0]));
                    intent.putExtra(ScannerServiceSAS87.INTENT_sas87_setAutoSleepTime_End_Hr
                            , Integer.parseInt(hrStartEndTime[1]));
                    intent.putExtra(ScannerServiceSAS87.INTENT_sas87_setAutoSleepTime_End_Min
                            , Integer.parseInt(minStartEndTime[1]));


                    Calendar calendarStart = Calendar.getInstance(Locale.getDefault());
                    calendarStart.setTimeInMillis(System.currentTimeMillis());
                    calendarStart.clear(Calendar.SECOND);
                    calendarStart.clear(Calendar.MILLISECOND);

                    calendarStart.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hrStartEndTime[0]));
                    calendarStart.set(Calendar.MINUTE, Integer.parseInt(minStartEndTime[0]));
                    // Same start-minus-reminder rule as the SAS80 task, e.g. 00:10 minus 15
                    // minutes gives 23:55.
                    calendarStart.add(Calendar.MINUTE, -asAutoSleepForSAS80.getAutoSleepRemindMinutes());

                    intent.putExtra(ScannerServiceSAS87.INTENT_sas87_setAutoSleepTime_ReminderBeforeMin_Start_Hr
                            , calendarStart.get(Calendar.HOUR_OF_DAY));
                    intent.putExtra(ScannerServiceSAS87.INTENT_sas87_setAutoSleepTime_ReminderBeforeMin_Start_Min
                            , calendarStart.get(Calendar.MINUTE));
                    startService(intent);
                }
            }
            return null;
        }
    }


    /**
     * Same flow as SAS80_setAutoSleep, but it reads the SAS82 settings, sends the SAS82 extras to
     * ScannerServiceSAS82 and shows the SAS82 message; it serves every device value that is
     * neither SAS80 nor SAS87.
     */
    private class SAS82_setAutoSleep extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            if (progressDialog == null)
            {
                progressDialog = GIFHorizontalProgressDialog.getInstance();
            }

            if (progressDialog != null && !isFinishing() && !isDestroyed() && !progressDialog.isVisible() && !GIFHorizontalProgressDialog.isShowing)
            {
                progressDialog.setMessage(getString(R.string.SAS82_syncronizing));
                progressDialog.setCancelable(false);
                try
                {
                    progressDialog.show(getFragmentManager(), TAG);
                } catch (Exception ex)
                {
                    log.error(ex.getMessage());
                }
            }
        }

        @Override
        protected Void doInBackground(Void... voids)
        {
            if (Constants.currentUserAsDeviceSettingsForSAS82 != null &&
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
            {
                // Reads back the SAS82 settings stored by setAutoSleep, overwriting the activity
                // field.
                asAutoSleepForSAS80 = Constants.currentUserAsDeviceSettingsForSAS82.getAutoSleepForSAS80();
                if (asAutoSleepForSAS80 != null)
                {
                    Intent intent = new Intent(getApplicationContext(), ScannerServiceSAS82.class);
                    intent.putExtra(ScannerServiceSAS82.INTENT_SAS82_setAutoSleepSetting, true);
                    intent.putExtra(ScannerServiceSAS82.INTENT_SAS82_setAutoSleep, asAutoSleepForSAS80.isAutoSleepStatus());
                    intent.putExtra(ScannerServiceSAS82.INTENT_sas82_setAutoSleepReminder, asAutoSleepForSAS80.isAutoSleepRemindStatus());

                    // Forced 24-hour text gives hours 0..23 for the extras below.
                    setHrMinMeridian(getAutoSleepTimeFromDate(asAutoSleepForSAS80.getStartDate(), true), 0);
                    setHrMinMeridian(getAutoSleepTimeFromDate(asAutoSleepForSAS80.getEndDate(), true), 1);

                    intent.putExtra(ScannerServiceSAS82.INTENT_sas82_setAutoSleepTime_Start_Hr,
                            Integer.parseInt(hrStartEndTime[0]));
                    intent.putExtra(ScannerServiceSAS82.INTENT_sas82_setAutoSleepTime_Start_Min
                            , Integer.parseInt(minStartEndTime[0]));
                    intent.putExtra(ScannerServiceSAS82.INTENT_sas82_setAutoSleepTime_End_Hr
                            , Integer.parseInt(hrStartEndTime[1]));
                    intent.putExtra(ScannerServiceSAS82.INTENT_sas82_setAutoSleepTime_End_Min
                            , Integer.parseInt(minStartEndTime[1]));


                    Calendar calendarStart = Calendar.getInstance(Locale.getDefault());
                    calendarStart.setTimeInMillis(System.currentTimeMillis());
                    calendarStart.clear(Calendar.SECOND);
                    calendarStart.clear(Calendar.MILLISECOND);

                    calendarStart.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hrStartEndTime[0]));
                    calendarStart.set(Calendar.MINUTE, Integer.parseInt(minStartEndTime[0]));
                    // Same start-minus-reminder rule as the other tasks, carried across midnight
                    // by Calendar.add.
                    calendarStart.add(Calendar.MINUTE, -asAutoSleepForSAS80.getAutoSleepRemindMinutes());

                    intent.putExtra(ScannerServiceSAS82.INTENT_sas82_setAutoSleepTime_ReminderBeforeMin_Start_Hr
                            , calendarStart.get(Calendar.HOUR_OF_DAY));
                    intent.putExtra(ScannerServiceSAS82.INTENT_sas82_setAutoSleepTime_ReminderBeforeMin_Start_Min
                            , calendarStart.get(Calendar.MINUTE));
                    startService(intent);
                }
            }
            return null;
        }
    }

    /**
     * Completion listener; only the three auto sleep action strings below are acted on, and all
     * other actions from the scanner filters are ignored.
     */
    private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();

            if ("com.dalnenor.bleapi.ScannerService.sas80_setAutoSleep".equals(action)
                    || "com.dalnenor.bleapi.ScannerServiceSAS82.sas82_setAutoSleep".equals(action)
                    || "com.dalnenor.bleapi.ScannerServiceSAS87.sas87_setAutoSleep".equals(action))
            {
                if (progressDialog != null && progressDialog.isVisible())
                {
                    progressDialog.dismiss();
                }
                // Marks completion before re-entering onBackPressed, which validates the unchanged
                // labels again and then closes the screen.
                isBackPressed = true;
                onBackPressed();
            }
        }
    };
}
