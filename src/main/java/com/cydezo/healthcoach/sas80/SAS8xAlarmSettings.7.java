package com.cydezo.healthcoach.sas80;

import android.app.TimePickerDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;
import android.view.View;

import com.obbetia.connect.healthmanager.core.controls.On24HourTimeSetListener;
import com.obbetia.connect.healthmanager.core.controls.calender.CalendarHelper;
import com.obbetia.connect.healthmanager.core.json.ASAlarmForSAS80;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.gardedex.connect.HealthForYou.R;
import com.dalnenor.bleapi.ScannerService;
import com.cydezo.util.BaseActivity;
import com.cydezo.util.GIFHorizontalProgressDialog;

import hirondelle.date4j.DateTime;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * Settings screen for the SAS80 alarms. It listens for clicks and for both 24-hour and platform
 * time-picker results. The nested task copies five stored alarms to ScannerService and to shared
 * preferences.
 */
public class SAS8xAlarmSettings extends BaseActivity implements View.OnClickListener,
        On24HourTimeSetListener, TimePickerDialog.OnTimeSetListener {

    /**
     * Used as the log tag and also as the fragment tag of the progress dialog.
     */
    private String TAG = SAS8xAlarmSettings.class.getSimpleName();

    private SharedPreferences sharedPreferencesForAlarm = null;
    private GIFHorizontalProgressDialog mProgressDialog = null;

    /**
     * Offset against SUNDAY in getDaysOfWeek. A value of 2 starts the list one day later, and 7
     * starts it six days later.
     */
    protected int startDayOfWeek = SUNDAY;
    public static int SUNDAY = 1;

    /**
     * Returns seven localized, upper-cased short weekday names, starting at startDayOfWeek. With
     * startDayOfWeek 2 the first date is 18 Feb 2013, so an English locale gives "MON" through
     * "SUN".
     */
    protected ArrayList<String> getDaysOfWeek() {
        ArrayList<String> daysOfWeek = new ArrayList<>();

        SimpleDateFormat getLocalFormat = new SimpleDateFormat("EEE",
                Locale.getDefault());

        // 17 Feb 2013 is a Sunday; shift it to the configured first day of the week
        DateTime shiftedDate = new DateTime(2013, 2, 17, 0, 0, 0, 0)
                .plusDays(startDayOfWeek - SUNDAY);
        // Exactly seven entries, one per day, taken from consecutive dates.
        for (int i = 0; i < 7; i++) {
            daysOfWeek
                    .add(getLocalFormat.format(
                            CalendarHelper.convertDateTimeToDate(shiftedDate))
                            .toUpperCase());
            shiftedDate = shiftedDate.plusDays(1);
        }

        return daysOfWeek;
    }

    /**
     * Parses an "HH:mm" string such as "14:30" and returns a Date holding only that time of day.
     * Returns null when the input does not match "HH:mm".
     */
    public Date getDate(String alarmTime) {
        Date date24 = null;

        SimpleDateFormat dfTime24hour = new SimpleDateFormat("HH:mm", Locale.getDefault());
        SimpleDateFormat dfTimeActuallFormat;

        // Any TIME_FORMAT value other than "24-hours" selects the 12-hour pattern.
        if ((Constants.TIME_FORMAT).equals("24-hours")) {
            dfTimeActuallFormat = new SimpleDateFormat("HH:mm ", Locale.getDefault());
        } else {
            dfTimeActuallFormat = new SimpleDateFormat("hh:mm a", Locale.getDefault());
        }

        // The time is formatted and re-parsed with the same display formatter, so the time of day
        // is kept. For example, "14:30" becomes "02:30 PM" and parses back to 14:30 in 12-hour
        // mode.
        try {
            date24 = dfTime24hour.parse(alarmTime);
            String isoDate = dfTimeActuallFormat.format(date24);
            date24 = dfTimeActuallFormat.parse(isoDate);
        } catch (ParseException e) {
            e.printStackTrace();
            date24 = null;
        }
        return date24;
    }

    /**
     * Shows a blocking progress dialog, then pushes all five alarms to ScannerService. The alarms
     * are also mirrored into shared preferences.
     */
    private class SAS80_setAlarm extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            // The dialog instance is reused across runs and is created only once.
            if (mProgressDialog == null) {
                mProgressDialog = GIFHorizontalProgressDialog.getInstance();
            }
            // The dialog is shown only if it is not already visible and the activity is not
            // finishing or destroyed. A visible dialog is not added a second time, and a dialog is
            // not attached to an activity that is going away.
            if (mProgressDialog != null
                    && (!mProgressDialog.isVisible())
                    && (!isFinishing())
                    && (!isDestroyed())) {
                mProgressDialog.setMessage(getResources().getString(
                        R.string.SAS80_syncronizing));
                // The user cannot dismiss it.
                mProgressDialog.setCancelable(false);
                mProgressDialog.show(getFragmentManager(), TAG);
            }
            Log.d("SetAlarm", "SetAlarm");
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Without loaded device settings nothing is sent or stored, and the task only returns.
            if (Constants.currentUserAsDeviceSettingsForSAS80 != null) {
                // Below API 18 no intent is sent and only a log line is written.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    ASAlarmForSAS80 settings = Constants.currentUserAsDeviceSettingsForSAS80
                            .getAlarmForSAS80();

                    if (settings != null) {
                        // Indices 0 to 4 are read unconditionally. The list must hold at least
                        // five alarms, each with at least seven weekday entries. Otherwise get()
                        // throws IndexOutOfBoundsException on this background thread.
                        if (settings.getAlarms() != null) {
                            Intent aSAlarmSettings_Intent = new Intent(
                                    getApplicationContext(),
                                    ScannerService.class);
                            // This flag plus the numbered extras make up the request. Extras 1 to
                            // 5 correspond to list indices 0 to 4.
                            aSAlarmSettings_Intent.putExtra("SAS80_setAlarm",
                                    true);
                            aSAlarmSettings_Intent.putExtra(
                                    "sas80_setAlarm_AlarmTime1", settings
                                            .getAlarms().get(0).getTime());
                            aSAlarmSettings_Intent.putExtra(
                                    "sas80_setAlarm_Status1", settings
                                            .getAlarms().get(0).isStatus());
                            aSAlarmSettings_Intent.putExtra(
                                    "sas80_setAlarm_weekdays1", settings
                                            .getAlarms().get(0).getWeekday());
                            aSAlarmSettings_Intent.putExtra(
                                    "sas80_setAlarm_AlarmTime2", settings
                                            .getAlarms().get(1).getTime());
                            aSAlarmSettings_Intent.putExtra(
                                    "sas80_setAlarm_Status2", settings
                                            .getAlarms().get(1).isStatus());
                            aSAlarmSettings_Intent.putExtra(
                                    "sas80_setAlarm_weekdays2", settings
                                            .getAlarms().get(1).getWeekday());
                            aSAlarmSettings_Intent.putExtra(
                                    "sas80_setAlarm_AlarmTime3", settings
                                            .getAlarms().get(2).getTime());
                            aSAlarmSettings_Intent.putExtra(
                                    "sas80_setAlarm_Status3", settings
                                            .getAlarms().get(2).isStatus());
                            aSAlarmSettings_Intent.putExtra(
                                    "sas80_setAlarm_weekdays3", settings
                                            .getAlarms().get(2).getWeekday());
                            aSAlarmSettings_Intent.putExtra(
                                    "sas80_setAlarm_AlarmTime4", settings
                                            .getAlarms().get(3).getTime());
                            aSAlarmSettings_Intent.putExtra(
                                    "sas80_setAlarm_Status4", settings
                                            .getAlarms().get(3).isStatus());
                            aSAlarmSettings_Intent.putExtra(
                                    "sas80_setAlarm_weekdays4", settings
                                            .getAlarms().get(3).getWeekday());
                            aSAlarmSettings_Intent.putExtra(
                                    "sas80_setAlarm_AlarmTime5", settings
                                            .getAlarms().get(4).getTime());
                            aSAlarmSettings_Intent.putExtra(
                                    "sas80_setAlarm_Status5", settings
                                            .getAlarms().get(4).isStatus());
                            aSAlarmSettings_Intent.putExtra(
                                    "sas80_setAlarm_weekdays5", settings
                                            .getAlarms().get(4).getWeekday());

                            // Each commit() writes synchronously, which is acceptable here because
                            // this runs off the main thread. All writes finish before startService
                            // below, so anything reading these keys once the service is running
                            // sees the new values.
                            sharedPreferencesForAlarm.edit().putBoolean("SAS80_isFrom_ASSettings", true).commit();

                            sharedPreferencesForAlarm.edit().putString("SAS80_Alarm1_name", settings.getAlarms().get(0).getAlarmName()).commit();
                            sharedPreferencesForAlarm.edit().putBoolean("SAS80_Alarm1_status", settings.getAlarms().get(0).isStatus()).commit();
                            sharedPreferencesForAlarm.edit().putString("SAS80_Alarm1_time", settings.getAlarms().get(0).getTime()).commit();

                            // Seven weekday values per alarm, stored under keys week_day1 to
                            // week_day7 from list positions 0 to 6.
                            sharedPreferencesForAlarm.edit().putInt("SAS80_Alarm1_week_day1", settings.getAlarms().get(0).getWeekday().get(0)).commit();
                            sharedPreferencesForAlarm.edit().putInt("SAS80_Alarm1_week_day2", settings.getAlarms().get(0).getWeekday().get(1)).commit();
                            sharedPreferencesForAlarm.edit().putInt("SAS80_Alarm1_week_day3", settings.getAlarms().get(0).getWeekday().get(2)).commit();
                            sharedPreferencesForAlarm.edit().putInt("SAS80_Alarm1_week_day4", settings.getAlarms().get(0).getWeekday().get(3)).commit();
                            sharedPreferencesForAlarm.edit().putInt("SAS80_Alarm1_week_day5", settings.getAlarms().get(0).getWeekday().get(4)).commit();
                            sharedPreferencesForAlarm.edit().putInt("SAS80_Alarm1_week_day6", settings.getAlarms().get(0).getWeekday().get(5)).commit();
                            sharedPreferencesForAlarm.edit().putInt("SAS80_Alarm1_week_day7", settings.getAlarms().get(0).getWeekday().get(6)).commit();

                            sharedPreferencesForAlarm.edit().putString("SAS80_Alarm2_name", settings.getAlarms().get(1).getAlarmName()).commit();
                            sharedPreferencesForAlarm.edit().putBoolean("SAS80_Alarm2_status", settings.getAlarms().get(1).isStatus()).commit();
                            sharedPreferencesForAlarm.edit().putString("SAS80_Alarm2_time", settings.getAlarms().get(1).getTime()).commit();

                            sharedPreferencesForAlarm.edit().putInt("SAS80_Alarm2_week_day1", settings.getAlarms().get(1).getWeekday().get(0)).commit();
                            sharedPreferencesForAlarm.edit().putInt("SAS80_Alarm2_week_day2", settings.getAlarms().get(1).getWeekday().get(1)).commit();
                            sharedPreferencesForAlarm.edit().putInt("SAS80_Alarm2_week_day3", settings.getAlarms().get(1).getWeekday().get(2)).commit();
                            sharedPreferencesForAlarm.edit().putInt("SAS80_Alarm2_week_day4", settings.getAlarms().get(1).getWeekday().get(3)).commit();
                            sharedPreferencesForAlarm.edit().putInt("SAS80_Alarm2_week_day5", settings.getAlarms().get(1).getWeekday().get(4)).commit();
                            sharedPreferencesForAlarm.edit().putInt("SAS80_Alarm2_week_day6", settings.getAlarms().get(1).getWeekday().get(5)).commit();
                            sharedPreferencesForAlarm.edit().putInt("SAS80_Alarm2_week_day7", settings.getAlarms().get(1).getWeekday().get(6)).commit();

                            sharedPreferencesForAlarm.edit().putString("SAS80_Alarm3_name", settings.getAlarms().get(2).getAlarmName()).commit();
                            sharedPreferencesForAlarm.edit().putBoolean("SAS80_Alarm3_status", settings.getAlarms().get(2).isStatus()).commit();
                            sharedPreferencesForAlarm.edit().putString("SAS80_Alarm3_time", settings.getAlarms().get(2).getTime()).commit();

                            sharedPreferencesForAlarm.edit().putInt("SAS80_Alarm3_week_day1", settings.getAlarms().get(2).getWeekday().get(0)).commit();
                            sharedPreferencesForAlarm.edit().putInt("SAS80_Alarm3_week_day2", settings.getAlarms().get(2).getWeekday().get(1)).commit();
                            sharedPreferencesForAlarm.edit().putInt("SAS80_Alarm3_week_day3", settings.getAlarms().get(2).getWeekday().get(2)).commit();
                            sharedPreferencesForAlarm.edit().putInt("SAS80_Alarm3_week_day4", settings.getAlarms().get(2).getWeekday().get(3)).commit();
                            sharedPreferencesForAlarm.edit().putInt("SAS80_Alarm3_week_day5", settings.getAlarms().get(2).getWeekday().get(4)).commit();
                            sharedPreferencesForAlarm.edit().putInt("SAS80_Alarm3_week_day6", settings.getAlarms().get(2).getWeekday().get(5)).commit();
                            sharedPreferencesForAlarm.edit().putInt("SAS80_Alarm3_week_day7", settings.getAlarms().get(2).getWeekday().get(6)).commit();

                            sharedPreferencesForAlarm.edit().putString("SAS80_Alarm4_name", settings.getAlarms().get(3).getAlarmName()).commit();
                            sharedPreferencesForAlarm.edit().putBoolean("SAS80_Alarm4_status", settings.getAlarms().get(3).isStatus()).commit();
                            sharedPreferencesForAlarm.edit().putString("SAS80_Alarm4_time", settings.getAlarms().get(3).getTime()).commit();

                            sharedPreferencesForAlarm.edit().putInt("SAS80_Alarm4_week_day1", settings.getAlarms().get(3).getWeekday().get(0)).commit();
                            sharedPreferencesForAlarm.edit().putInt("SAS80_Alarm4_week_day2", settings.getAlarms().get(3).getWeekday().get(1)).commit();
                            sharedPreferencesForAlarm.edit().putInt("SAS80_Alarm4_week_day3", settings.getAlarms().get(3).getWeekday().get(2)).commit();
                            sharedPreferencesForAlarm.edit().putInt("SAS80_Alarm4_week_day4", settings.getAlarms().get(3).getWeekday().get(3)).commit();
                            sharedPreferencesForAlarm.edit().putInt("SAS80_Alarm4_week_day5", settings.getAlarms().get(3).getWeekday().get(4)).commit();
                            sharedPreferencesForAlarm.edit().putInt("SAS80_Alarm4_week_day6", settings.getAlarms().get(3).getWeekday().get(5)).commit();
                            sharedPreferencesForAlarm.edit().putInt("SAS80_Alarm4_week_day7", settings.getAlarms().get(3).getWeekday().get(6)).commit();

                            // Alarm 5 stores time before status, unlike alarms 1 to 4. Each key is
                            // committed independently, so the order has no effect on the stored
                            // result.
                            sharedPreferencesForAlarm.edit().putString("SAS80_Alarm5_name", settings.getAlarms().get(4).getAlarmName()).commit();
                            sharedPreferencesForAlarm.edit().putString("SAS80_Alarm5_time", settings.getAlarms().get(4).getTime()).commit();
                            sharedPreferencesForAlarm.edit().putBoolean("SAS80_Alarm5_status", settings.getAlarms().get(4).isStatus()).commit();

                            sharedPreferencesForAlarm.edit().putInt("SAS80_Alarm5_week_day1", settings.getAlarms().get(4).getWeekday().get(0)).commit();
                            sharedPreferencesForAlarm.edit().putInt("SAS80_Alarm5_week_day2", settings.getAlarms().get(4).getWeekday().get(1)).commit();
                            sharedPreferencesForAlarm.edit().putInt("SAS80_Alarm5_week_day3", settings.getAlarms().get(4).getWeekday().get(2)).commit();
                            sharedPreferencesForAlarm.edit().putInt("SAS80_Alarm5_week_day4", settings.getAlarms().get(4).getWeekday().get(3)).commit();
                            sharedPreferencesForAlarm.edit().putInt("SAS80_Alarm5_week_day5", settings.getAlarms().get(4).getWeekday().get(4)).commit();
                            sharedPreferencesForAlarm.edit().putInt("SAS80_Alarm5_week_day6", settings.getAlarms().get(4).getWeekday().get(5)).commit();
                            sharedPreferencesForAlarm.edit().putInt("SAS80_Alarm5_week_day7", settings.getAlarms().get(4).getWeekday().get(6)).commit();


                            // Started only after every extra and preference above has been set.
                            startService(aSAlarmSettings_Intent);
                        }
                    }
                } else {
                    Log.d(TAG, "Your android version is below JELLY_BEAN_MR2 : Api 18");
                }
            }
            return null;
        }
    }

}
