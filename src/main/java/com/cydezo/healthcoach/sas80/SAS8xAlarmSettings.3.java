package com.cydezo.healthcoach.sas80;

import android.app.TimePickerDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ScrollView;

import androidx.core.content.ContextCompat;

import com.obbetia.connect.healthmanager.core.controls.On24HourTimeSetListener;
import com.obbetia.connect.healthmanager.core.json.ASAlarmTimeForSAS80;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.gardedex.connect.HealthForYou.R;
import com.dalnenor.bleapi.ScannerService;
import com.dalnenor.bleapi.ScannerServiceSAS82;
import com.dalnenor.bleapi.ScannerServiceSAS87;
import com.dalnenor.bleapi.ScannerServiceSAS88;
import com.cydezo.util.BaseActivity;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class SAS8xAlarmSettings extends BaseActivity implements View.OnClickListener, On24HourTimeSetListener, TimePickerDialog.OnTimeSetListener {

    private SharedPreferences sharedPreferencesForAlarm = null;
    private Handler handler = new Handler();

    private ScrollView scrollView1;
    private Context mainContext;

    /**
     * Saves one alarm under keys "SAS80_Alarm" + alarmNumber + a suffix. Each field is committed
     * on its own, so if a later step throws (e.g. newAlarmsArray has fewer than seven entries),
     * the earlier keys stay written and the error is only logged.
     */
    private void setSharedPreferencesForAlarm(final String alarmNumber, ASAlarmTimeForSAS80 alarm, ArrayList<Integer> newAlarmsArray, Date date) {
        try {
            SimpleDateFormat simpleDateFormat;
            // For 7:30 in the evening, the 24-hour pattern gives "19:30 " with a trailing space,
            // and the other pattern gives "07:30 PM".
            if (Constants.TIME_FORMAT.equals("24-hours")) {
                simpleDateFormat = new SimpleDateFormat("HH:mm ", Locale.getDefault());
            } else {
                simpleDateFormat = new SimpleDateFormat("hh:mm a", Locale.getDefault());
            }
            sharedPreferencesForAlarm.edit().putString("SAS80_Alarm" + alarmNumber + "_name", alarm.getAlarmName()).commit();
            sharedPreferencesForAlarm.edit().putBoolean("SAS80_Alarm" + alarmNumber + "_status", alarm.isStatus()).commit();
            sharedPreferencesForAlarm.edit().putString("SAS80_Alarm" + alarmNumber + "_time", simpleDateFormat.format(date)).commit();
            // Index 0 to 6 map to _week_day1 to _week_day7.
            sharedPreferencesForAlarm.edit().putInt("SAS80_Alarm" + alarmNumber + "_week_day1", newAlarmsArray.get(0)).commit();
            sharedPreferencesForAlarm.edit().putInt("SAS80_Alarm" + alarmNumber + "_week_day2", newAlarmsArray.get(1)).commit();
            sharedPreferencesForAlarm.edit().putInt("SAS80_Alarm" + alarmNumber + "_week_day3", newAlarmsArray.get(2)).commit();
            sharedPreferencesForAlarm.edit().putInt("SAS80_Alarm" + alarmNumber + "_week_day4", newAlarmsArray.get(3)).commit();
            sharedPreferencesForAlarm.edit().putInt("SAS80_Alarm" + alarmNumber + "_week_day5", newAlarmsArray.get(4)).commit();
            sharedPreferencesForAlarm.edit().putInt("SAS80_Alarm" + alarmNumber + "_week_day6", newAlarmsArray.get(5)).commit();
            sharedPreferencesForAlarm.edit().putInt("SAS80_Alarm" + alarmNumber + "_week_day7", newAlarmsArray.get(6)).commit();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Resets the alarm to off at "00:00" and keeps only the given name.
     */
    private void setASAlarmDetail(ASAlarmTimeForSAS80 alarm,String alarmName) {
        alarm.setStatus(false);
        alarm.setTime("00:00");
        alarm.setAlarmName(alarmName);
    }

    /**
     * Seven zeros, one for each _week_day key, so no weekday is selected.
     */
    private ArrayList<Integer> setWeekDays(){
        ArrayList<Integer>newAlarmsArray1 = new ArrayList<>();
        newAlarmsArray1.add(0);
        newAlarmsArray1.add(0);
        newAlarmsArray1.add(0);
        newAlarmsArray1.add(0);
        newAlarmsArray1.add(0);
        newAlarmsArray1.add(0);
        newAlarmsArray1.add(0);
        return  newAlarmsArray1;
    }

    private void setDisabledAlarm(Button AlarmButton1, boolean check) {
        // When check is false the button is grey with black text; when true it is blue with white
        // text.
        AlarmButton1.setBackgroundResource(check == false ? R.drawable.rounded_button_grey : R.drawable.rounded_button_blue);
        AlarmButton1.setTextColor(ContextCompat.getColor(mainContext,check == false ? R.color.black : com.obbetia.connect.healthmanager.core.R.color.white));
    }

    @Override
    public void onBackPressed() {
        // && binds tighter than ||, so alarms are only sent when the service for the model named
        // in Constants.DeviceSAS is connected. This runs before super.onBackPressed() so it
        // happens before the activity closes.
        if (ScannerService.AnalogWatchConnected && Constants.DeviceSAS.equalsIgnoreCase("SAS80") ||
                ScannerServiceSAS82.AnalogWatchConnected && Constants.DeviceSAS.equalsIgnoreCase("SAS82") ||
                ScannerServiceSAS87.AnalogWatchConnected && Constants.DeviceSAS.equalsIgnoreCase("SAS87") ||
                ScannerServiceSAS88.AnalogWatchConnected && Constants.DeviceSAS.equalsIgnoreCase("SAS88")) {
            setAlarms();
        }
        super.onBackPressed();
    }

    // Scrolls the scroll view to the given position after a short delay
    private void HandleScrollView(final int scrollX, final int scrollY) {
        handler.postDelayed(new Runnable() {
            public void run() {
                scrollView1.smoothScrollTo(scrollX, scrollY);
            }
        }, 10);
    }
}
