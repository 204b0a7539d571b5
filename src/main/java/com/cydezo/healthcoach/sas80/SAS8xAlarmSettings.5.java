package com.cydezo.healthcoach.sas80;

import android.app.TimePickerDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obbetia.connect.healthmanager.core.controls.On24HourTimeSetListener;
import com.obbetia.connect.healthmanager.core.controls.OnTimeSetListener;
import com.obbetia.connect.healthmanager.core.controls.TimePickerFormatCurrentTime;
import com.obbetia.connect.healthmanager.core.json.ASAlarmForSAS80;
import com.obbetia.connect.healthmanager.core.json.ASAlarmTimeForSAS80;
import com.obbetia.connect.healthmanager.core.json.ASDeviceSettings;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.core.util.Enumeration;
import com.obbetia.connect.healthmanager.data.datahelper.SettingsDataHelper;
import com.gardedex.connect.HealthForYou.R;
import com.cydezo.util.BaseActivity;

import java.text.DateFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

/**
 * Screen for the five alarms of the SAS activity sensors. Alarm times are held as label text, and
 * day and on/off choices in the static flags below.
 */
public class SAS8xAlarmSettings extends BaseActivity implements View.OnClickListener, On24HourTimeSetListener, TimePickerDialog.OnTimeSetListener {

    /**
     * These are static, so the choices outlive this activity and are shared by every instance. The
     * digit is the alarm number, 1 to 5.
     */
    public static boolean isMonday1, isMonday2, isMonday3, isMonday4, isMonday5;
    public static boolean isTuesday1, isTuesday2, isTuesday3, isTuesday4, isTuesday5;
    public static boolean isWednesday1, isWednesday2, isWednesday3, isWednesday4, isWednesday5;
    public static boolean isThursday1, isThursday2, isThursday3, isThursday4, isThursday5;
    public static boolean isFriday1, isFriday2, isFriday3, isFriday4, isFriday5;
    public static boolean isSaturday1, isSaturday2, isSaturday3, isSaturday4, isSaturday5;
    public static boolean isSunday1, isSunday2, isSunday3, isSunday4, isSunday5;
    public static boolean isAlarm1Active, isAlarm2Active, isAlarm3Active, isAlarm4Active, isAlarm5Active;
    private String[] meridianFormat;
    private String mMeridian, mHr, mMin;
    private SettingsDataHelper settingsDataHelper = null;
    private int mHourDifference = 0;
    private ImageView iv_Alarm2;
    TextView lbl_AlarmTime1, lbl_AlarmTime2, lbl_AlarmTime3, lbl_AlarmTime4, lbl_AlarmTime5;

    /**
     * Collects all five alarms from the labels and flags, stores them in the settings of the
     * selected model, then starts that model's transfer task. Times are read back from label text,
     * so labels must match the pattern chosen here.
     */
    public void setAlarms() {
        Calendar cal = Calendar.getInstance();
        SimpleDateFormat sdf = null;
        // Only a format beginning with "24" or "12" gets a pattern. The 24-hour pattern ends in a
        // space because labels are written as "07:30 ".
        if (Constants.TIME_FORMAT.startsWith("24")) {
            sdf = new SimpleDateFormat("HH:mm ", Locale.getDefault());
        } else if (Constants.TIME_FORMAT.startsWith("12")) {
            sdf = new SimpleDateFormat("hh:mm a", Locale.getDefault());
            DateFormatSymbols dfs = new DateFormatSymbols(Locale.getDefault());
            // The am/pm strings come from app resources, so 12-hour labels in the app's language
            // parse. meridianFormat keeps them for the picker, with index 0 before noon and index
            // 1 after.
            String[] amPm = getResources().getStringArray(R.array.time_ampm);
            meridianFormat = amPm;
            dfs.setAmPmStrings(amPm);
            sdf.setDateFormatSymbols(dfs);
        }
        ASAlarmForSAS80 alarmForSAS80 = new ASAlarmForSAS80();
        ASAlarmTimeForSAS80 alarm1 = new ASAlarmTimeForSAS80();
        alarm1.setAlarmName(getResources().getString(R.string.lbl_alarm1));
        alarm1.setStatus(isAlarm1Active);
        try {
            // One Calendar serves all five alarms. When a label fails to parse, that alarm keeps
            // the time left over from the previous one, or the current time for alarm 1.
            cal.setTime(sdf.parse(lbl_AlarmTime1.getText().toString()));
        } catch (ParseException e1) {
            e1.printStackTrace();
        }
        // Always stored as zero-padded 24-hour "HH:mm", whatever the display format. A 12-hour
        // label "07:05" with meridianFormat[1] becomes "19:05".
        alarm1.setTime((cal.get(Calendar.HOUR_OF_DAY) < 10 ? "0" + cal.get(Calendar.HOUR_OF_DAY) : "" + cal.get(Calendar.HOUR_OF_DAY)) + ":" + (cal.get(Calendar.MINUTE) < 10 ? "0" + cal.get(Calendar.MINUTE) : "" + cal.get(Calendar.MINUTE)));
        ArrayList<Integer> weekdayFormat1 = new ArrayList<Integer>();
        // Sunday comes first, one entry per day, 1 when the day is chosen. Monday plus Friday
        // gives [0, 1, 0, 0, 0, 1, 0].
        weekdayFormat1.add(isSunday1 ? 1 : 0);
        weekdayFormat1.add(isMonday1 ? 1 : 0);
        weekdayFormat1.add(isTuesday1 ? 1 : 0);
        weekdayFormat1.add(isWednesday1 ? 1 : 0);
        weekdayFormat1.add(isThursday1 ? 1 : 0);
        weekdayFormat1.add(isFriday1 ? 1 : 0);
        weekdayFormat1.add(isSaturday1 ? 1 : 0);
        alarm1.setWeekday(weekdayFormat1);
        ArrayList<ASAlarmTimeForSAS80> alarmTimesFormat = new ArrayList<ASAlarmTimeForSAS80>();
        alarmTimesFormat.add(alarm1);
        ASAlarmTimeForSAS80 alarm2 = new ASAlarmTimeForSAS80();
        alarm2.setAlarmName(getResources().getString(R.string.lbl_alarm2));
        ArrayList<Integer> weekdayFormat2 = new ArrayList<Integer>();
        weekdayFormat2.add(isSunday2 ? 1 : 0);
        weekdayFormat2.add(isMonday2 ? 1 : 0);
        weekdayFormat2.add(isTuesday2 ? 1 : 0);
        weekdayFormat2.add(isWednesday2 ? 1 : 0);
        weekdayFormat2.add(isThursday2 ? 1 : 0);
        weekdayFormat2.add(isFriday2 ? 1 : 0);
        weekdayFormat2.add(isSaturday2 ? 1 : 0);
        alarm2.setWeekday(weekdayFormat2);
        alarm2.setStatus(isAlarm2Active);
        try {
            // A label of "00:00 " is read as midnight in either format. The 12-hour pattern needs
            // an hour of 1 to 12 and a meridian, so it is given "12:00 AM" instead.
            if (lbl_AlarmTime2.getText().toString().equals("00:00 ")) {
                if (Constants.TIME_FORMAT.startsWith("24")) {
                    cal.setTime(sdf.parse("00:00 "));
                } else {
                    cal.setTime(sdf.parse("12:00 AM"));
                }
            } else {
                cal.setTime(sdf.parse(lbl_AlarmTime2.getText().toString()));
            }
        } catch (ParseException e1) {
            e1.printStackTrace();
        }
        alarm2.setTime((cal.get(Calendar.HOUR_OF_DAY) < 10 ? "0" + cal.get(Calendar.HOUR_OF_DAY) : "" + cal.get(Calendar.HOUR_OF_DAY)) + ":" + (cal.get(Calendar.MINUTE) < 10 ? "0" + cal.get(Calendar.MINUTE) : "" + cal.get(Calendar.MINUTE)));
        ASAlarmTimeForSAS80 alarm3 = new ASAlarmTimeForSAS80();
        alarm3.setAlarmName(getResources().getString(R.string.lbl_alarm3));
        ArrayList<Integer> weekdayFormat3 = new ArrayList<Integer>();
        weekdayFormat3.add(isSunday3 ? 1 : 0);
        weekdayFormat3.add(isMonday3 ? 1 : 0);
        weekdayFormat3.add(isTuesday3 ? 1 : 0);
        weekdayFormat3.add(isWednesday3 ? 1 : 0);
        weekdayFormat3.add(isThursday3 ? 1 : 0);
        weekdayFormat3.add(isFriday3 ? 1 : 0);
        weekdayFormat3.add(isSaturday3 ? 1 : 0);
        alarm3.setWeekday(weekdayFormat3);
        alarm3.setStatus(isAlarm3Active);
        try {
            if (lbl_AlarmTime3.getText().toString().equals("00:00 ")) {
                if (Constants.TIME_FORMAT.startsWith("24")) {
                    cal.setTime(sdf.parse("00:00 "));
                } else {
                    cal.setTime(sdf.parse("12:00 AM"));
                }
            } else {
                cal.setTime(sdf.parse(lbl_AlarmTime3.getText().toString()));
            }
        } catch (ParseException e1) {
            e1.printStackTrace();
        }
        alarm3.setTime((cal.get(Calendar.HOUR_OF_DAY) < 10 ? "0" + cal.get(Calendar.HOUR_OF_DAY) : "" + cal.get(Calendar.HOUR_OF_DAY)) + ":" + (cal.get(Calendar.MINUTE) < 10 ? "0" + cal.get(Calendar.MINUTE) : "" + cal.get(Calendar.MINUTE)));
        ASAlarmTimeForSAS80 alarm4 = new ASAlarmTimeForSAS80();
        ArrayList<Integer> weekdayFormat4 = new ArrayList<Integer>();
        weekdayFormat4.add(isSunday4 ? 1 : 0);
        weekdayFormat4.add(isMonday4 ? 1 : 0);
        weekdayFormat4.add(isTuesday4 ? 1 : 0);
        weekdayFormat4.add(isWednesday4 ? 1 : 0);
        weekdayFormat4.add(isThursday4 ? 1 : 0);
        weekdayFormat4.add(isFriday4 ? 1 : 0);
        weekdayFormat4.add(isSaturday4 ? 1 : 0);
        alarm4.setWeekday(weekdayFormat4);
        alarm4.setAlarmName(getResources().getString(R.string.lbl_alarm4));
        alarm4.setStatus(isAlarm4Active);
        try {
            if (lbl_AlarmTime4.getText().toString().equals("00:00 ")) {
                if (Constants.TIME_FORMAT.startsWith("24")) {
                    cal.setTime(sdf.parse("00:00 "));
                } else {
                    cal.setTime(sdf.parse("12:00 AM"));
                }
            } else {
                cal.setTime(sdf.parse(lbl_AlarmTime4.getText().toString()));
            }
        } catch (ParseException e1) {
            e1.printStackTrace();
        }
        alarm4.setTime((cal.get(Calendar.HOUR_OF_DAY) < 10 ? "0" + cal.get(Calendar.HOUR_OF_DAY) : "" + cal.get(Calendar.HOUR_OF_DAY)) + ":" + (cal.get(Calendar.MINUTE) < 10 ? "0" + cal.get(Calendar.MINUTE) : "" + cal.get(Calendar.MINUTE)));
        ASAlarmTimeForSAS80 alarm5 = new ASAlarmTimeForSAS80();
        alarm5.setAlarmName(getResources().getString(R.string.lbl_alarm5));
        ArrayList<Integer> weekdayFormat5 = new ArrayList<Integer>();
        weekdayFormat5.add(isSunday5 ? 1 : 0);
        weekdayFormat5.add(isMonday5 ? 1 : 0);
        weekdayFormat5.add(isTuesday5 ? 1 : 0);
        weekdayFormat5.add(isWednesday5 ? 1 : 0);
        weekdayFormat5.add(isThursday5 ? 1 : 0);
        weekdayFormat5.add(isFriday5 ? 1 : 0);
        weekdayFormat5.add(isSaturday5 ? 1 : 0);
        alarm5.setWeekday(weekdayFormat5);
        alarm5.setStatus(isAlarm5Active);
        try {
            if (lbl_AlarmTime5.getText().toString().equals("00:00 ")) {
                if (Constants.TIME_FORMAT.startsWith("24")) {
                    cal.setTime(sdf.parse("00:00 "));
                } else {
                    cal.setTime(sdf.parse("12:00 AM"));
                }
            } else {
                cal.setTime(sdf.parse(lbl_AlarmTime5.getText().toString()));
            }
        } catch (ParseException e1) {
            e1.printStackTrace();
        }
        alarm5.setTime((cal.get(Calendar.HOUR_OF_DAY) < 10 ? "0" + cal.get(Calendar.HOUR_OF_DAY) : "" + cal.get(Calendar.HOUR_OF_DAY)) + ":" + (cal.get(Calendar.MINUTE) < 10 ? "0" + cal.get(Calendar.MINUTE) : "" + cal.get(Calendar.MINUTE)));
        // Alarms 2 to 5 are appended after alarm 1, so the list is in alarm order 1 to 5.
        alarmTimesFormat.add(alarm2);
        alarmTimesFormat.add(alarm3);
        alarmTimesFormat.add(alarm4);
        alarmTimesFormat.add(alarm5);
        alarmForSAS80.setAlarms(alarmTimesFormat);
        // Matched without regard to case. Any value other than SAS80, SAS87 or SAS88 is treated as
        // SAS82.
        if (Constants.DeviceSAS.equalsIgnoreCase("SAS80")) {
            // The in-memory settings of the current user always get the new alarms. The stored
            // record is updated only under the condition below.
            Constants.currentUserAsDeviceSettingsForSAS80.setAlarmForSAS80(alarmForSAS80);
            ASDeviceSettings bpmDevice = settingsDataHelper.getASDeviceSettingsByUserIdAndDeviceId(Constants.USER_ID, Enumeration.HealthForYouDeviceId.SAS80.getValue());
            // Saved only when the stored record belongs to this model and has a MAC address, so a
            // model that was never paired keeps its stored alarms.
            if (bpmDevice.getDeviceId() == Enumeration.HealthForYouDeviceId.SAS80.getValue() && !TextUtils.isEmpty(bpmDevice.getMACAddress())) {
                if (Constants.currentUserAsDeviceSettingsForSAS80.getAlarmForSAS80() != null)
                    bpmDevice.setAlarmForSAS80(Constants.currentUserAsDeviceSettingsForSAS80.getAlarmForSAS80());
                settingsDataHelper.updateASDeviceSettings(bpmDevice, true);
            }
        } else if (Constants.DeviceSAS.equalsIgnoreCase("SAS87")) {
            Constants.currentUserAsDeviceSettingsForSAS87.setAlarmForSAS80(alarmForSAS80);
            ASDeviceSettings bpmDevice = settingsDataHelper.getASDeviceSettingsByUserIdAndDeviceId(Constants.USER_ID, Enumeration.HealthForYouDeviceId.SAS87.getValue());
            if (bpmDevice.getDeviceId() == Enumeration.HealthForYouDeviceId.SAS87.getValue() && !TextUtils.isEmpty(bpmDevice.getMACAddress())) {
                if (Constants.currentUserAsDeviceSettingsForSAS87.getAlarmForSAS80() != null)
                    bpmDevice.setAlarmForSAS80(Constants.currentUserAsDeviceSettingsForSAS87.getAlarmForSAS80());
                settingsDataHelper.updateASDeviceSettings(bpmDevice, true);
            }
        } else if (Constants.DeviceSAS.equalsIgnoreCase("SAS88")) {
            Constants.currentUserAsDeviceSettingsForSAS88.setAlarmForSAS80(alarmForSAS80);
            ASDeviceSettings bpmDevice = settingsDataHelper.getASDeviceSettingsByUserIdAndDeviceId(Constants.USER_ID, Enumeration.HealthForYouDeviceId.SAS88.getValue());
            if (bpmDevice.getDeviceId() == Enumeration.HealthForYouDeviceId.SAS88.getValue() && !TextUtils.isEmpty(bpmDevice.getMACAddress())) {
                if (Constants.currentUserAsDeviceSettingsForSAS88.getAlarmForSAS80() != null)
                    bpmDevice.setAlarmForSAS80(Constants.currentUserAsDeviceSettingsForSAS88.getAlarmForSAS80());
                settingsDataHelper.updateASDeviceSettings(bpmDevice, true);
            }
        } else {
            Constants.currentUserAsDeviceSettingsForSAS82.setAlarmForSAS80(alarmForSAS80);
            ASDeviceSettings bpmDevice = settingsDataHelper.getASDeviceSettingsByUserIdAndDeviceId(Constants.USER_ID, Enumeration.HealthForYouDeviceId.SAS82.getValue());
            if (bpmDevice.getDeviceId() == Enumeration.HealthForYouDeviceId.SAS82.getValue() && !TextUtils.isEmpty(bpmDevice.getMACAddress())) {
                if (Constants.currentUserAsDeviceSettingsForSAS82.getAlarmForSAS80() != null)
                    bpmDevice.setAlarmForSAS80(Constants.currentUserAsDeviceSettingsForSAS82.getAlarmForSAS80());
                settingsDataHelper.updateASDeviceSettings(bpmDevice, true);
            }
        }
        // Raised for every model, whether or not the stored record was updated above.
        Constants.isActivitySensorTargetUpdate = true;
        if (Constants.DeviceSAS.equalsIgnoreCase("SAS80"))
            new SAS80_setAlarm().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        else if (Constants.DeviceSAS.equalsIgnoreCase("SAS87"))
            new SAS87_setAlarm().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        else if (Constants.DeviceSAS.equalsIgnoreCase("SAS88"))
            new SAS88_setAlarm().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        else
            new SAS82_setAlarm().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Opens the picker at the time shown in alarm 1's label, which must contain a ':' and a space
     * or the substrings below throw.
     */
    private void openTimePicker1() {
        String time = lbl_AlarmTime1.getText().toString();
        int index = time.indexOf(":");
        int index2 = time.indexOf(" ");
        mHr = time.substring(0, index);
        mMin = time.substring(index + 1, index2);
        // For a 24-hour label like "07:30 " the part after the space is empty, so it matches no
        // meridian and the hour is passed as shown.
        mMeridian = time.substring(index2 + 1);
        // Any after-noon time passes its 12-hour hour with HourDifference 12. "03:45" with
        // meridianFormat[1] gives Hour "03", Minute "45", HourDifference 12.
        if (mMeridian.equals(meridianFormat[1])) {
            mHourDifference = 12;
        } else if (mHr.equals("12") && mMeridian.equals(meridianFormat[1])) {
            mHourDifference = 0;
        } else if (mHr.equals("12") && mMeridian.equals(meridianFormat[0])) {
            mHourDifference = 0;
            int temp = Integer.parseInt(mHr) - 12;
            mHr = "" + temp;
        } else {
            mHourDifference = 0;
        }
        Bundle bundle24Hour = new Bundle();
        bundle24Hour.putString("Hour", mHr);
        bundle24Hour.putString("Minute", mMin);
        bundle24Hour.putInt("HourDifference", mHourDifference);
        TimePickerFormatCurrentTime currentTimePicker = new TimePickerFormatCurrentTime();
        currentTimePicker.setOnTimeSetListener(new OnTimeSetListener() {
            @Override
            public void onTimeSet(int hour, int minute) {
                try {
                    mHr = "" + hour;
                    mMin = "" + minute;
                    // Pads to two digits: hour 7 and minute 5 become "07" and "05".
                    if (mHr.length() != 2)
                        mHr = "0" + mHr;
                    if (mMin.length() != 2)
                        mMin = "0" + mMin;
                    // This is an exact match, unlike the prefix checks in setAlarms. Any other
                    // value gets the 12-hour label.
                    if (Constants.TIME_FORMAT.equals("24-hours")) {
                        lbl_AlarmTime1.setText(mHr + ":" + mMin + " ");
                    } else {
                        mMeridian = "";
                        // Hour 0 becomes 12 before noon, 12 stays 12 after noon, and 13 to 23 lose
                        // 12. So 18:05 shows as "06:05" with meridianFormat[1].
                        if(hour >12){
                            hour = hour - 12;
                            mMeridian = meridianFormat[1];
                        } else if(hour == 0){
                            hour = hour + 12;
                            mMeridian = meridianFormat[0];
                        }else if(hour ==12){
                            mMeridian = meridianFormat[1];
                        }else{
                            mMeridian = meridianFormat[0];
                        }
                        mHr = "" + hour;
                        mMin = "" + minute;
                        if (mHr.length() != 2)
                            mHr = "0" + mHr;
                        if (mMin.length() != 2)
                            mMin = "0" + mMin;
                        lbl_AlarmTime1.setText(mHr + ":" + mMin + " " + mMeridian);
                        iv_Alarm2.setImageResource(R.drawable.active_alarm2);
                        lbl_AlarmTime1.setTextColor(getResources().getColor(R.color.blue_light));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        currentTimePicker.setArguments(bundle24Hour);
        currentTimePicker.show(getFragmentManager(), "timePicker");
    }

}
