package com.cydezo.healthcoach.sas80;

import android.app.TimePickerDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;
import android.view.View;

import com.obbetia.connect.healthmanager.core.controls.On24HourTimeSetListener;
import com.obbetia.connect.healthmanager.core.json.ASAlarmForSAS80;
import com.obbetia.connect.healthmanager.core.json.ASAlarmTimeForSAS80;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.gardedex.connect.HealthForYou.R;
import com.dalnenor.bleapi.ScannerServiceSAS87;
import com.cydezo.util.BaseActivity;
import com.cydezo.util.GIFHorizontalProgressDialog;

public class SAS8xAlarmSettings extends BaseActivity implements View.OnClickListener,
        On24HourTimeSetListener, TimePickerDialog.OnTimeSetListener {
    private String TAG = SAS8xAlarmSettings.class.getSimpleName();
    /**
     * Starts as null and must be assigned before SAS87_setAlarm runs, or the first preference
     * write throws NullPointerException.
     */
    private SharedPreferences sharedPreferencesForAlarm = null;
    private GIFHorizontalProgressDialog mProgressDialog = null;

    /**
     * Sends the five alarms to ScannerServiceSAS87 as Intent extras and keeps a copy of each
     * alarm's name, status, time and weekdays in sharedPreferencesForAlarm.
     */
    private class SAS87_setAlarm extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            // Reuses the dialog that getInstance() returns and keeps it in the field, so repeated
            // runs do not stack dialogs.
            if (mProgressDialog == null) {
                mProgressDialog = GIFHorizontalProgressDialog.getInstance();
            }

            // Showing a dialog fragment on a finishing or destroyed activity throws
            // IllegalStateException, so it is shown only while the activity is alive and only if
            // the dialog is not already visible.
            if (mProgressDialog != null && !mProgressDialog.isVisible() && !isFinishing() && !isDestroyed()) {
                mProgressDialog.setMessage(getResources().getString(R.string.SAS87_syncronizing));
                // Not cancelable, so the user cannot dismiss it while the alarms are being sent.
                mProgressDialog.setCancelable(false);
                // TAG also serves as the fragment tag for the dialog.
                mProgressDialog.show(getFragmentManager(), TAG);
            }


            Log.d("SetAlarm", "SetAlarm");
        }
        /**
         * Runs off the UI thread, which keeps the many synchronous commit() calls from blocking
         * it.
         */
        @Override
        protected Void doInBackground(Void... voids) {
            // This is a static shared setting read from the worker thread. When it is null, or it
            // has no alarm data, the task does nothing.
            if (Constants.currentUserAsDeviceSettingsForSAS87 != null) {
                // API 18 (JELLY_BEAN_MR2) is the first level with Android's Bluetooth Low Energy
                // central APIs. Below it only a log line is written and no service is started.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    ASAlarmForSAS80 alarmForSAS80 = Constants.currentUserAsDeviceSettingsForSAS87.getAlarmForSAS80();
                    if (alarmForSAS80 != null) {
                        if (alarmForSAS80.getAlarms() != null) {
                            // The application context keeps the Intent from holding a reference to
                            // this activity.
                            Intent service = new Intent(getApplicationContext(), ScannerServiceSAS87.class);
                            // Extra keys are case-sensitive. This flag uses the "SAS87_" prefix,
                            // while the per-alarm extras below use lowercase "sas87_" and number
                            // the alarms 1 to 5, not 0 to 4.
                            service.putExtra("SAS87_setAlarm", true);

                            // Indexes 0 to 4 are read without a size check, so getAlarms() must
                            // hold at least five entries, each an ASAlarmTimeForSAS80; a shorter
                            // list throws IndexOutOfBoundsException on the background thread.
                            service.putExtra("sas87_setAlarm_AlarmTime1", ((ASAlarmTimeForSAS80) alarmForSAS80.getAlarms().get(0)).getTime());
                            service.putExtra("sas87_setAlarm_Status1", ((ASAlarmTimeForSAS80) alarmForSAS80.getAlarms().get(0)).isStatus());
                            service.putExtra("sas87_setAlarm_weekdays1", ((ASAlarmTimeForSAS80) alarmForSAS80.getAlarms().get(0)).getWeekday());

                            service.putExtra("sas87_setAlarm_AlarmTime2", ((ASAlarmTimeForSAS80) alarmForSAS80.getAlarms().get(1)).getTime());
                            service.putExtra("sas87_setAlarm_Status2", ((ASAlarmTimeForSAS80) alarmForSAS80.getAlarms().get(1)).isStatus());
                            service.putExtra("sas87_setAlarm_weekdays2", ((ASAlarmTimeForSAS80) alarmForSAS80.getAlarms().get(1)).getWeekday());

                            service.putExtra("sas87_setAlarm_AlarmTime3", ((ASAlarmTimeForSAS80) alarmForSAS80.getAlarms().get(2)).getTime());
                            service.putExtra("sas87_setAlarm_Status3", ((ASAlarmTimeForSAS80) alarmForSAS80.getAlarms().get(2)).isStatus());
                            service.putExtra("sas87_setAlarm_weekdays3", ((ASAlarmTimeForSAS80) alarmForSAS80.getAlarms().get(2)).getWeekday());

                            service.putExtra("sas87_setAlarm_AlarmTime4", ((ASAlarmTimeForSAS80) alarmForSAS80.getAlarms().get(3)).getTime());
                            service.putExtra("sas87_setAlarm_Status4", ((ASAlarmTimeForSAS80) alarmForSAS80.getAlarms().get(3)).isStatus());
                            service.putExtra("sas87_setAlarm_weekdays4", ((ASAlarmTimeForSAS80) alarmForSAS80.getAlarms().get(3)).getWeekday());

                            service.putExtra("sas87_setAlarm_AlarmTime5", ((ASAlarmTimeForSAS80) alarmForSAS80.getAlarms().get(4)).getTime());
                            service.putExtra("sas87_setAlarm_Status5", ((ASAlarmTimeForSAS80) alarmForSAS80.getAlarms().get(4)).isStatus());
                            service.putExtra("sas87_setAlarm_weekdays5", ((ASAlarmTimeForSAS80) alarmForSAS80.getAlarms().get(4)).getWeekday());

                            // Every key gets its own edit() and commit(), so each one is a
                            // separate synchronous disk write and nothing is atomic. If a later
                            // get() throws, the keys written before it stay changed.
                            sharedPreferencesForAlarm.edit().putBoolean("SAS80_isFrom_ASSettings", true).commit();

                            // Preference keys use the "SAS80_" prefix. Alarm n here is
                            // getAlarms().get(n - 1), and week_day1 to week_day7 are weekday
                            // indexes 0 to 6.
                            sharedPreferencesForAlarm.edit().putString("SAS80_Alarm1_name", ((ASAlarmTimeForSAS80) alarmForSAS80.getAlarms().get(0)).getAlarmName()).commit();
                            sharedPreferencesForAlarm.edit().putBoolean("SAS80_Alarm1_status", ((ASAlarmTimeForSAS80) alarmForSAS80.getAlarms().get(0)).isStatus()).commit();
                            sharedPreferencesForAlarm.edit().putString("SAS80_Alarm1_time", ((ASAlarmTimeForSAS80) alarmForSAS80.getAlarms().get(0)).getTime()).commit();

                            // Each weekday list must hold at least seven entries, and each must be
                            // a non-null Integer: the cast fails on other types, and unboxing a
                            // null throws NullPointerException.
                            sharedPreferencesForAlarm.edit().putInt("SAS80_Alarm1_week_day1", (Integer) ((ASAlarmTimeForSAS80) alarmForSAS80.getAlarms().get(0)).getWeekday().get(0)).commit();
                            sharedPreferencesForAlarm.edit().putInt("SAS80_Alarm1_week_day2", (Integer) ((ASAlarmTimeForSAS80) alarmForSAS80.getAlarms().get(0)).getWeekday().get(1)).commit();
                            sharedPreferencesForAlarm.edit().putInt("SAS80_Alarm1_week_day3", (Integer) ((ASAlarmTimeForSAS80) alarmForSAS80.getAlarms().get(0)).getWeekday().get(2)).commit();
                            sharedPreferencesForAlarm.edit().putInt("SAS80_Alarm1_week_day4", (Integer) ((ASAlarmTimeForSAS80) alarmForSAS80.getAlarms().get(0)).getWeekday().get(3)).commit();
                            sharedPreferencesForAlarm.edit().putInt("SAS80_Alarm1_week_day5", (Integer) ((ASAlarmTimeForSAS80) alarmForSAS80.getAlarms().get(0)).getWeekday().get(4)).commit();
                            sharedPreferencesForAlarm.edit().putInt("SAS80_Alarm1_week_day6", (Integer) ((ASAlarmTimeForSAS80) alarmForSAS80.getAlarms().get(0)).getWeekday().get(5)).commit();
                            sharedPreferencesForAlarm.edit().putInt("SAS80_Alarm1_week_day7", (Integer) ((ASAlarmTimeForSAS80) alarmForSAS80.getAlarms().get(0)).getWeekday().get(6)).commit();

                            sharedPreferencesForAlarm.edit().putString("SAS80_Alarm2_name", ((ASAlarmTimeForSAS80) alarmForSAS80.getAlarms().get(1)).getAlarmName()).commit();
                            sharedPreferencesForAlarm.edit().putBoolean("SAS80_Alarm2_status", ((ASAlarmTimeForSAS80) alarmForSAS80.getAlarms().get(1)).isStatus()).commit();
                            sharedPreferencesForAlarm.edit().putString("SAS80_Alarm2_time", ((ASAlarmTimeForSAS80) alarmForSAS80.getAlarms().get(1)).getTime()).commit();

                            sharedPreferencesForAlarm.edit().putInt("SAS80_Alarm2_week_day1", (Integer) ((ASAlarmTimeForSAS80) alarmForSAS80.getAlarms().get(1)).getWeekday().get(0)).commit();
                            sharedPreferencesForAlarm.edit().putInt("SAS80_Alarm2_week_day2", (Integer) ((ASAlarmTimeForSAS80) alarmForSAS80.getAlarms().get(1)).getWeekday().get(1)).commit();
                            sharedPreferencesForAlarm.edit().putInt("SAS80_Alarm2_week_day3", (Integer) ((ASAlarmTimeForSAS80) alarmForSAS80.getAlarms().get(1)).getWeekday().get(2)).commit();
                            sharedPreferencesForAlarm.edit().putInt("SAS80_Alarm2_week_day4", (Integer) ((ASAlarmTimeForSAS80) alarmForSAS80.getAlarms().get(1)).getWeekday().get(3)).commit();
                            sharedPreferencesForAlarm.edit().putInt("SAS80_Alarm2_week_day5", (Integer) ((ASAlarmTimeForSAS80) alarmForSAS80.getAlarms().get(1)).getWeekday().get(4)).commit();
                            sharedPreferencesForAlarm.edit().putInt("SAS80_Alarm2_week_day6", (Integer) ((ASAlarmTimeForSAS80) alarmForSAS80.getAlarms().get(1)).getWeekday().get(5)).commit();
                            sharedPreferencesForAlarm.edit().putInt("SAS80_Alarm2_week_day7", (Integer) ((ASAlarmTimeForSAS80) alarmForSAS80.getAlarms().get(1)).getWeekday().get(6)).commit();

                            sharedPreferencesForAlarm.edit().putString("SAS80_Alarm3_name", ((ASAlarmTimeForSAS80) alarmForSAS80.getAlarms().get(2)).getAlarmName()).commit();
                            sharedPreferencesForAlarm.edit().putBoolean("SAS80_Alarm3_status", ((ASAlarmTimeForSAS80) alarmForSAS80.getAlarms().get(2)).isStatus()).commit();
                            sharedPreferencesForAlarm.edit().putString("SAS80_Alarm3_time", ((ASAlarmTimeForSAS80) alarmForSAS80.getAlarms().get(2)).getTime()).commit();

                            sharedPreferencesForAlarm.edit().putInt("SAS80_Alarm3_week_day1", (Integer) ((ASAlarmTimeForSAS80) alarmForSAS80.getAlarms().get(2)).getWeekday().get(0)).commit();
                            sharedPreferencesForAlarm.edit().putInt("SAS80_Alarm3_week_day2", (Integer) ((ASAlarmTimeForSAS80) alarmForSAS80.getAlarms().get(2)).getWeekday().get(1)).commit();
                            sharedPreferencesForAlarm.edit().putInt("SAS80_Alarm3_week_day3", (Integer) ((ASAlarmTimeForSAS80) alarmForSAS80.getAlarms().get(2)).getWeekday().get(2)).commit();
                            sharedPreferencesForAlarm.edit().putInt("SAS80_Alarm3_week_day4", (Integer) ((ASAlarmTimeForSAS80) alarmForSAS80.getAlarms().get(2)).getWeekday().get(3)).commit();
                            sharedPreferencesForAlarm.edit().putInt("SAS80_Alarm3_week_day5", (Integer) ((ASAlarmTimeForSAS80) alarmForSAS80.getAlarms().get(2)).getWeekday().get(4)).commit();
                            sharedPreferencesForAlarm.edit().putInt("SAS80_Alarm3_week_day6", (Integer) ((ASAlarmTimeForSAS80) alarmForSAS80.getAlarms().get(2)).getWeekday().get(5)).commit();
                            sharedPreferencesForAlarm.edit().putInt("SAS80_Alarm3_week_day7", (Integer) ((ASAlarmTimeForSAS80) alarmForSAS80.getAlarms().get(2)).getWeekday().get(6)).commit();

                            sharedPreferencesForAlarm.edit().putString("SAS80_Alarm4_name", ((ASAlarmTimeForSAS80) alarmForSAS80.getAlarms().get(3)).getAlarmName()).commit();
                            sharedPreferencesForAlarm.edit().putBoolean("SAS80_Alarm4_status", ((ASAlarmTimeForSAS80) alarmForSAS80.getAlarms().get(3)).isStatus()).commit();
                            sharedPreferencesForAlarm.edit().putString("SAS80_Alarm4_time", ((ASAlarmTimeForSAS80) alarmForSAS80.getAlarms().get(3)).getTime()).commit();

                            sharedPreferencesForAlarm.edit().putInt("SAS80_Alarm4_week_day1", (Integer) ((ASAlarmTimeForSAS80) alarmForSAS80.getAlarms().get(3)).getWeekday().get(0)).commit();
                            sharedPreferencesForAlarm.edit().putInt("SAS80_Alarm4_week_day2", (Integer) ((ASAlarmTimeForSAS80) alarmForSAS80.getAlarms().get(3)).getWeekday().get(1)).commit();
                            sharedPreferencesForAlarm.edit().putInt("SAS80_Alarm4_week_day3", (Integer) ((ASAlarmTimeForSAS80) alarmForSAS80.getAlarms().get(3)).getWeekday().get(2)).commit();
                            sharedPreferencesForAlarm.edit().putInt("SAS80_Alarm4_week_day4", (Integer) ((ASAlarmTimeForSAS80) alarmForSAS80.getAlarms().get(3)).getWeekday().get(3)).commit();
                            sharedPreferencesForAlarm.edit().putInt("SAS80_Alarm4_week_day5", (Integer) ((ASAlarmTimeForSAS80) alarmForSAS80.getAlarms().get(3)).getWeekday().get(4)).commit();
                            sharedPreferencesForAlarm.edit().putInt("SAS80_Alarm4_week_day6", (Integer) ((ASAlarmTimeForSAS80) alarmForSAS80.getAlarms().get(3)).getWeekday().get(5)).commit();
                            sharedPreferencesForAlarm.edit().putInt("SAS80_Alarm4_week_day7", (Integer) ((ASAlarmTimeForSAS80) alarmForSAS80.getAlarms().get(3)).getWeekday().get(6)).commit();

                            sharedPreferencesForAlarm.edit().putString("SAS80_Alarm5_name", ((ASAlarmTimeForSAS80) alarmForSAS80.getAlarms().get(4)).getAlarmName()).commit();
                            sharedPreferencesForAlarm.edit().putString("SAS80_Alarm5_time", ((ASAlarmTimeForSAS80) alarmForSAS80.getAlarms().get(4)).getTime()).commit();
                            sharedPreferencesForAlarm.edit().putBoolean("SAS80_Alarm5_status", ((ASAlarmTimeForSAS80) alarmForSAS80.getAlarms().get(4)).isStatus()).commit();

                            sharedPreferencesForAlarm.edit().putInt("SAS80_Alarm5_week_day1", (Integer) ((ASAlarmTimeForSAS80) alarmForSAS80.getAlarms().get(4)).getWeekday().get(0)).commit();
                            sharedPreferencesForAlarm.edit().putInt("SAS80_Alarm5_week_day2", (Integer) ((ASAlarmTimeForSAS80) alarmForSAS80.getAlarms().get(4)).getWeekday().get(1)).commit();
                            sharedPreferencesForAlarm.edit().putInt("SAS80_Alarm5_week_day3", (Integer) ((ASAlarmTimeForSAS80) alarmForSAS80.getAlarms().get(4)).getWeekday().get(2)).commit();
                            sharedPreferencesForAlarm.edit().putInt("SAS80_Alarm5_week_day4", (Integer) ((ASAlarmTimeForSAS80) alarmForSAS80.getAlarms().get(4)).getWeekday().get(3)).commit();
                            sharedPreferencesForAlarm.edit().putInt("SAS80_Alarm5_week_day5", (Integer) ((ASAlarmTimeForSAS80) alarmForSAS80.getAlarms().get(4)).getWeekday().get(4)).commit();
                            sharedPreferencesForAlarm.edit().putInt("SAS80_Alarm5_week_day6", (Integer) ((ASAlarmTimeForSAS80) alarmForSAS80.getAlarms().get(4)).getWeekday().get(5)).commit();
                            sharedPreferencesForAlarm.edit().putInt("SAS80_Alarm5_week_day7", (Integer) ((ASAlarmTimeForSAS80) alarmForSAS80.getAlarms().get(4)).getWeekday().get(6)).commit();


                            // The service starts only after all preferences are written, so any
                            // exception while reading the alarms leaves the device untouched.
                            // Preferences can still be partly written in that case.
                            startService(service);
                        }

                    }
                }else {
                    Log.d(TAG, "Your android version is below JELLY_BEAN_MR2 : Api 18");

                }
            }
            // Returns null because the result type is Void.
            return null;
        }


    }
}
