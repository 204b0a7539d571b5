package com.cydezo.healthcoach.sas80;

import android.app.TimePickerDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;
import android.view.View;

import com.obbetia.connect.healthmanager.core.controls.On24HourTimeSetListener;
import com.obbetia.connect.healthmanager.core.controls.OnTimeSetListener;
import com.obbetia.connect.healthmanager.core.json.ASAlarmForSAS80;
import com.obbetia.connect.healthmanager.core.json.ASAlarmTimeForSAS80;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.gardedex.connect.HealthForYou.R;
import com.dalnenor.bleapi.ScannerServiceSAS82;
import com.cydezo.util.BaseActivity;
import com.cydezo.util.GIFHorizontalProgressDialog;

/**
 * Both a 24-hour time-set callback and the platform TimePickerDialog callback are implemented, so
 * a chosen time can arrive through either one.
 */
public class SAS8xAlarmSettings extends BaseActivity implements View.OnClickListener, On24HourTimeSetListener, TimePickerDialog.OnTimeSetListener{

    /**
     * This is also used as the fragment tag when the progress dialog is shown.
     */
    private String TAG  = SAS8xAlarmSettings.class.getSimpleName();

    private GIFHorizontalProgressDialog mProgressDialog = null;
    /**
     * This must be assigned before the task runs, because doInBackground writes through it without
     * a null check.
     */
    private SharedPreferences sharedPreferencesForAlarm = null;

    // Sends the five alarms of the current user's SAS82 settings to the scanner service
    // and mirrors them in the alarm preferences.
    private class SAS82_setAlarm extends AsyncTask<Void, Void, Void> {
        protected void onPreExecute () {


                // The dialog instance is kept in the field and reused on later runs of the task.
                if (mProgressDialog == null)
                    mProgressDialog = GIFHorizontalProgressDialog.getInstance();

                // The visibility check keeps a reused dialog from being shown a second time while
                // it is already on screen.
                if (mProgressDialog != null && !mProgressDialog.isVisible()) {
                    // This skips showing the dialog fragment on an activity that is finishing or
                    // already destroyed. Committing a fragment there can throw. isDestroyed()
                    // needs API 17.
                    if (!isFinishing() && !isDestroyed()) {
                        mProgressDialog.setMessage(getResources().getString(R.string.SAS82_syncronizing));
                        // The user cannot dismiss the dialog while the alarms are being sent.
                        mProgressDialog.setCancelable(false);
                        mProgressDialog.show(getFragmentManager(), TAG);
                    }
                }

            Log.d("SetAlarm", "SetAlarm");
        }

            protected Void doInBackground (Void...params){
                ASAlarmForSAS80 alarmToWrite;

                // Without settings for the current user the task returns at once, so nothing is
                // sent to the service and no preference is changed.
                if (Constants.currentUserAsDeviceSettingsForSAS82 == null)
                    return null;

                // Bluetooth Low Energy support starts at API 18. Below it the alarms are neither
                // sent nor stored; only a log line is written.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    alarmToWrite = Constants.currentUserAsDeviceSettingsForSAS82.getAlarmForSAS80();

                    // From here on the list must hold at least five alarms, and each alarm at
                    // least seven weekday entries. Fewer makes get() throw on the background
                    // thread, partway through the writes.
                    if(alarmToWrite != null && alarmToWrite.getAlarms() != null) {
                        // Extra names number the alarms 1 to 5 for list indexes 0 to 4. For
                        // example, sas82_setAlarm_AlarmTime3 carries getAlarms().get(2).getTime().
                        Intent ScannerIntent = new Intent(getApplicationContext(), ScannerServiceSAS82.class);
                        // The flag key starts with upper-case SAS82 and the per-alarm keys with
                        // lower-case sas82. Extra keys are case-sensitive, so each must be kept
                        // exactly as written.
                        ScannerIntent.putExtra("SAS82_setAlarm", true);
                        ScannerIntent.putExtra("sas82_setAlarm_AlarmTime1", alarmToWrite.getAlarms().get(0).getTime());
                        ScannerIntent.putExtra("sas82_setAlarm_Status1", alarmToWrite.getAlarms().get(0).isStatus());
                        ScannerIntent.putExtra("sas82_setAlarm_weekdays1", alarmToWrite.getAlarms().get(0).getWeekday());
                        ScannerIntent.putExtra("sas82_setAlarm_AlarmTime2", alarmToWrite.getAlarms().get(1).getTime());
                        ScannerIntent.putExtra("sas82_setAlarm_Status2", alarmToWrite.getAlarms().get(1).isStatus());
                        ScannerIntent.putExtra("sas82_setAlarm_weekdays2", alarmToWrite.getAlarms().get(1).getWeekday());
                        ScannerIntent.putExtra("sas82_setAlarm_AlarmTime3", alarmToWrite.getAlarms().get(2).getTime());
                        ScannerIntent.putExtra("sas82_setAlarm_Status3", alarmToWrite.getAlarms().get(2).isStatus());
                        ScannerIntent.putExtra("sas82_setAlarm_weekdays3", alarmToWrite.getAlarms().get(2).getWeekday());
                        ScannerIntent.putExtra("sas82_setAlarm_AlarmTime4", alarmToWrite.getAlarms().get(3).getTime());
                        ScannerIntent.putExtra("sas82_setAlarm_Status4", alarmToWrite.getAlarms().get(3).isStatus());
                        ScannerIntent.putExtra("sas82_setAlarm_weekdays4", alarmToWrite.getAlarms().get(3).getWeekday());
                        ScannerIntent.putExtra("sas82_setAlarm_AlarmTime5", alarmToWrite.getAlarms().get(4).getTime());
                        ScannerIntent.putExtra("sas82_setAlarm_Status5", alarmToWrite.getAlarms().get(4).isStatus());
                        ScannerIntent.putExtra("sas82_setAlarm_weekdays5", alarmToWrite.getAlarms().get(4).getWeekday());

                        // Each edit().commit() writes to disk synchronously. Running them in
                        // doInBackground keeps that disk work off the UI thread. Every key is
                        // committed on its own, so a failure partway leaves the earlier keys
                        // stored.
                        sharedPreferencesForAlarm.edit().putBoolean("SAS80_isFrom_ASSettings",true).commit();

                        // Preference keys number alarms and weekdays from 1 while the lists index
                        // from 0. For example, SAS80_Alarm2_week_day3 holds
                        // getAlarms().get(1).getWeekday().get(2).
                        sharedPreferencesForAlarm.edit().putString("SAS80_Alarm1_name",alarmToWrite.getAlarms().get(0).getAlarmName()).commit();
                        sharedPreferencesForAlarm.edit().putBoolean("SAS80_Alarm1_status",alarmToWrite.getAlarms().get(0).isStatus()).commit();
                        sharedPreferencesForAlarm.edit().putString("SAS80_Alarm1_time", alarmToWrite.getAlarms().get(0).getTime()).commit();
                        sharedPreferencesForAlarm.edit().putInt("SAS80_Alarm1_week_day1",alarmToWrite.getAlarms().get(0).getWeekday().get(0)).commit();
                        sharedPreferencesForAlarm.edit().putInt("SAS80_Alarm1_week_day2",alarmToWrite.getAlarms().get(0).getWeekday().get(1)).commit();
                        sharedPreferencesForAlarm.edit().putInt("SAS80_Alarm1_week_day3",alarmToWrite.getAlarms().get(0).getWeekday().get(2)).commit();
                        sharedPreferencesForAlarm.edit().putInt("SAS80_Alarm1_week_day4",alarmToWrite.getAlarms().get(0).getWeekday().get(3)).commit();
                        sharedPreferencesForAlarm.edit().putInt("SAS80_Alarm1_week_day5",alarmToWrite.getAlarms().get(0).getWeekday().get(4)).commit();
                        sharedPreferencesForAlarm.edit().putInt("SAS80_Alarm1_week_day6",alarmToWrite.getAlarms().get(0).getWeekday().get(5)).commit();
                        sharedPreferencesForAlarm.edit().putInt("SAS80_Alarm1_week_day7",alarmToWrite.getAlarms().get(0).getWeekday().get(6)).commit();

                        sharedPreferencesForAlarm.edit().putString("SAS80_Alarm2_name",alarmToWrite.getAlarms().get(1).getAlarmName()).commit();
                        sharedPreferencesForAlarm.edit().putBoolean("SAS80_Alarm2_status",alarmToWrite.getAlarms().get(1).isStatus()).commit();
                        sharedPreferencesForAlarm.edit().putString("SAS80_Alarm2_time", alarmToWrite.getAlarms().get(1).getTime()).commit();
                        sharedPreferencesForAlarm.edit().putInt("SAS80_Alarm2_week_day1",alarmToWrite.getAlarms().get(1).getWeekday().get(0)).commit();
                        sharedPreferencesForAlarm.edit().putInt("SAS80_Alarm2_week_day2",alarmToWrite.getAlarms().get(1).getWeekday().get(1)).commit();
                        sharedPreferencesForAlarm.edit().putInt("SAS80_Alarm2_week_day3",alarmToWrite.getAlarms().get(1).getWeekday().get(2)).commit();
                        sharedPreferencesForAlarm.edit().putInt("SAS80_Alarm2_week_day4",alarmToWrite.getAlarms().get(1).getWeekday().get(3)).commit();
                        sharedPreferencesForAlarm.edit().putInt("SAS80_Alarm2_week_day5",alarmToWrite.getAlarms().get(1).getWeekday().get(4)).commit();
                        sharedPreferencesForAlarm.edit().putInt("SAS80_Alarm2_week_day6",alarmToWrite.getAlarms().get(1).getWeekday().get(5)).commit();
                        sharedPreferencesForAlarm.edit().putInt("SAS80_Alarm2_week_day7",alarmToWrite.getAlarms().get(1).getWeekday().get(6)).commit();

                        sharedPreferencesForAlarm.edit().putString("SAS80_Alarm3_name",alarmToWrite.getAlarms().get(2).getAlarmName()).commit();
                        sharedPreferencesForAlarm.edit().putBoolean("SAS80_Alarm3_status",alarmToWrite.getAlarms().get(2).isStatus()).commit();
                        sharedPreferencesForAlarm.edit().putString("SAS80_Alarm3_time", alarmToWrite.getAlarms().get(2).getTime()).commit();
                        sharedPreferencesForAlarm.edit().putInt("SAS80_Alarm3_week_day1",alarmToWrite.getAlarms().get(2).getWeekday().get(0)).commit();
                        sharedPreferencesForAlarm.edit().putInt("SAS80_Alarm3_week_day2",alarmToWrite.getAlarms().get(2).getWeekday().get(1)).commit();
                        sharedPreferencesForAlarm.edit().putInt("SAS80_Alarm3_week_day3",alarmToWrite.getAlarms().get(2).getWeekday().get(2)).commit();
                        sharedPreferencesForAlarm.edit().putInt("SAS80_Alarm3_week_day4",alarmToWrite.getAlarms().get(2).getWeekday().get(3)).commit();
                        sharedPreferencesForAlarm.edit().putInt("SAS80_Alarm3_week_day5",alarmToWrite.getAlarms().get(2).getWeekday().get(4)).commit();
                        sharedPreferencesForAlarm.edit().putInt("SAS80_Alarm3_week_day6",alarmToWrite.getAlarms().get(2).getWeekday().get(5)).commit();
                        sharedPreferencesForAlarm.edit().putInt("SAS80_Alarm3_week_day7",alarmToWrite.getAlarms().get(2).getWeekday().get(6)).commit();

                        sharedPreferencesForAlarm.edit().putString("SAS80_Alarm4_name",alarmToWrite.getAlarms().get(3).getAlarmName()).commit();
                        sharedPreferencesForAlarm.edit().putBoolean("SAS80_Alarm4_status",alarmToWrite.getAlarms().get(3).isStatus()).commit();
                        sharedPreferencesForAlarm.edit().putString("SAS80_Alarm4_time", alarmToWrite.getAlarms().get(3).getTime()).commit();
                        sharedPreferencesForAlarm.edit().putInt("SAS80_Alarm4_week_day1",alarmToWrite.getAlarms().get(3).getWeekday().get(0)).commit();
                        sharedPreferencesForAlarm.edit().putInt("SAS80_Alarm4_week_day2",alarmToWrite.getAlarms().get(3).getWeekday().get(1)).commit();
                        sharedPreferencesForAlarm.edit().putInt("SAS80_Alarm4_week_day3",alarmToWrite.getAlarms().get(3).getWeekday().get(2)).commit();
                        sharedPreferencesForAlarm.edit().putInt("SAS80_Alarm4_week_day4",alarmToWrite.getAlarms().get(3).getWeekday().get(3)).commit();
                        sharedPreferencesForAlarm.edit().putInt("SAS80_Alarm4_week_day5",alarmToWrite.getAlarms().get(3).getWeekday().get(4)).commit();
                        sharedPreferencesForAlarm.edit().putInt("SAS80_Alarm4_week_day6",alarmToWrite.getAlarms().get(3).getWeekday().get(5)).commit();
                        sharedPreferencesForAlarm.edit().putInt("SAS80_Alarm4_week_day7",alarmToWrite.getAlarms().get(3).getWeekday().get(6)).commit();

                        sharedPreferencesForAlarm.edit().putString("SAS80_Alarm5_name",alarmToWrite.getAlarms().get(4).getAlarmName()).commit();
                        // For alarm 5 the time is written before the status. Since every key is
                        // committed separately, the order has no effect on the stored values.
                        sharedPreferencesForAlarm.edit().putString("SAS80_Alarm5_time", alarmToWrite.getAlarms().get(4).getTime()).commit();
                        sharedPreferencesForAlarm.edit().putBoolean("SAS80_Alarm5_status",alarmToWrite.getAlarms().get(4).isStatus()).commit();
                        sharedPreferencesForAlarm.edit().putInt("SAS80_Alarm5_week_day1",alarmToWrite.getAlarms().get(4).getWeekday().get(0)).commit();
                        sharedPreferencesForAlarm.edit().putInt("SAS80_Alarm5_week_day2",alarmToWrite.getAlarms().get(4).getWeekday().get(1)).commit();
                        sharedPreferencesForAlarm.edit().putInt("SAS80_Alarm5_week_day3",alarmToWrite.getAlarms().get(4).getWeekday().get(2)).commit();
                        sharedPreferencesForAlarm.edit().putInt("SAS80_Alarm5_week_day4",alarmToWrite.getAlarms().get(4).getWeekday().get(3)).commit();
                        sharedPreferencesForAlarm.edit().putInt("SAS80_Alarm5_week_day5",alarmToWrite.getAlarms().get(4).getWeekday().get(4)).commit();
                        sharedPreferencesForAlarm.edit().putInt("SAS80_Alarm5_week_day6",alarmToWrite.getAlarms().get(4).getWeekday().get(5)).commit();
                        sharedPreferencesForAlarm.edit().putInt("SAS80_Alarm5_week_day7",alarmToWrite.getAlarms().get(4).getWeekday().get(6)).commit();

                        // The service is started only after every preference above has been
                        // committed. It is never started when the settings or the alarm list are
                        // missing, or on older platforms.
                        startService(ScannerIntent);
                    }
                } else {
                    Log.d(TAG, "Your android version is below JELLY_BEAN_MR2 : Api 18");
                }

                return null;
            }
    }
}
