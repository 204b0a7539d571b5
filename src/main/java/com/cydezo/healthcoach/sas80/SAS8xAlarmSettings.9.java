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
import com.dalnenor.bleapi.ScannerServiceSAS88;
import com.cydezo.util.BaseActivity;
import com.cydezo.util.GIFHorizontalProgressDialog;

/**
 * This activity serves as the click handler and as the listener for both the 24-hour and the
 * platform time pickers.
 */
public class SAS8xAlarmSettings extends BaseActivity
        implements View.OnClickListener, On24HourTimeSetListener,
        TimePickerDialog.OnTimeSetListener {
    private String TAG = SAS8xAlarmSettings.class.getSimpleName();

    private GIFHorizontalProgressDialog mProgressDialog = null;
    /**
     * This must be assigned before the task runs, because doInBackground writes through it without
     * a null check.
     */
    private SharedPreferences sharedPreferencesForAlarm = null;

    /**
     * Saves the five configured alarms to shared preferences and starts the
     * scanner service that writes them to the device.
     */
    private class SAS88_setAlarm extends AsyncTask<Void, Void, Void> {

        /**
         * This runs on the UI thread before doInBackground, so the dialog is up before the writes
         * begin.
         */
        @Override
        protected void onPreExecute() {
            // The dialog instance is fetched once and reused on later runs of the task.
            if (mProgressDialog == null)
                mProgressDialog = GIFHorizontalProgressDialog.getInstance();
            // The dialog is shown only if it is not already visible and the activity is neither
            // finishing nor destroyed. This avoids a second show() and a fragment transaction on a
            // dead activity.
            if (mProgressDialog != null && !mProgressDialog.isVisible() && !SAS8xAlarmSettings.this.isFinishing() && !SAS8xAlarmSettings.this.isDestroyed()) {
                mProgressDialog.setMessage(getResources().getString(R.string.SAS88_syncronizing));
                // The dialog is not cancelable, so the user cannot dismiss it while the alarms are
                // being saved.
                mProgressDialog.setCancelable(false);
                mProgressDialog.show(getFragmentManager(), TAG);
            }
            Log.d("SetAlarm", "SetAlarm");
        }

        /**
         * This runs off the UI thread, so the many blocking commit() calls do not stall the
         * screen.
         */
        @Override
        protected Void doInBackground(Void... arg0) {

            // With no current device settings the task does nothing and returns null.
            if (Constants.currentUserAsDeviceSettingsForSAS88 != null) {
                // API 18 is JELLY_BEAN_MR2, the level that introduced the platform Bluetooth Low
                // Energy API. Below it the task only logs, and nothing is stored or sent.
                if (Build.VERSION.SDK_INT >= 18) {

                    ASAlarmForSAS80 currentASAlarm = Constants.currentUserAsDeviceSettingsForSAS88.getAlarmForSAS80();

                    // A missing alarm object or alarm list skips both the preference writes and
                    // the service start.
                    if (currentASAlarm != null && currentASAlarm.getAlarms() != null) {

                        Intent sendAlarmIntent = new Intent(SAS8xAlarmSettings.this.getApplicationContext(), ScannerServiceSAS88.class);
                        // This flag marks the intent as a set-alarm request for
                        // ScannerServiceSAS88. The five times, statuses and weekday lists travel
                        // in the numbered extras below.
                        sendAlarmIntent.putExtra("SAS88_setAlarm", true);

                        // The alarm list must hold at least five entries, since indices 0 to 4 are
                        // read with no size check. A shorter list throws IndexOutOfBoundsException
                        // on the background thread, and then no preferences are written and no
                        // service is started. Extra suffixes 1 to 5 match list indices 0 to 4, so
                        // the alarm at index 2 goes out under the keys ending in 3.
                        sendAlarmIntent.putExtra("sas88_setAlarm_AlarmTime1", currentASAlarm.getAlarms().get(0).getTime());
                        sendAlarmIntent.putExtra("sas88_setAlarm_Status1", currentASAlarm.getAlarms().get(0).isStatus());
                        sendAlarmIntent.putExtra("sas88_setAlarm_weekdays1", currentASAlarm.getAlarms().get(0).getWeekday());

                        sendAlarmIntent.putExtra("sas88_setAlarm_AlarmTime2", currentASAlarm.getAlarms().get(1).getTime());
                        sendAlarmIntent.putExtra("sas88_setAlarm_Status2", currentASAlarm.getAlarms().get(1).isStatus());
                        sendAlarmIntent.putExtra("sas88_setAlarm_weekdays2", currentASAlarm.getAlarms().get(1).getWeekday());

                        sendAlarmIntent.putExtra("sas88_setAlarm_AlarmTime3", currentASAlarm.getAlarms().get(2).getTime());
                        sendAlarmIntent.putExtra("sas88_setAlarm_Status3", currentASAlarm.getAlarms().get(2).isStatus());
                        sendAlarmIntent.putExtra("sas88_setAlarm_weekdays3", currentASAlarm.getAlarms().get(2).getWeekday());

                        sendAlarmIntent.putExtra("sas88_setAlarm_AlarmTime4", currentASAlarm.getAlarms().get(3).getTime());
                        sendAlarmIntent.putExtra("sas88_setAlarm_Status4", currentASAlarm.getAlarms().get(3).isStatus());
                        sendAlarmIntent.putExtra("sas88_setAlarm_weekdays4", currentASAlarm.getAlarms().get(3).getWeekday());

                        sendAlarmIntent.putExtra("sas88_setAlarm_AlarmTime5", currentASAlarm.getAlarms().get(4).getTime());
                        sendAlarmIntent.putExtra("sas88_setAlarm_Status5", currentASAlarm.getAlarms().get(4).isStatus());
                        sendAlarmIntent.putExtra("sas88_setAlarm_weekdays5", currentASAlarm.getAlarms().get(4).getWeekday());

                        // Every key gets its own edit() and a synchronous commit(). If an
                        // exception comes partway through, the keys committed before it stay
                        // stored while later ones keep their old values. This flag is written
                        // first, so it is already set when that happens.
                        sharedPreferencesForAlarm.edit().putBoolean("SAS80_isFrom_ASSettings",true).commit();
                        sharedPreferencesForAlarm.edit().putString("SAS80_Alarm1_name",currentASAlarm.getAlarms().get(0).getAlarmName()).commit();
                        sharedPreferencesForAlarm.edit().putBoolean("SAS80_Alarm1_status",currentASAlarm.getAlarms().get(0).isStatus()).commit();
                        sharedPreferencesForAlarm.edit().putString("SAS80_Alarm1_time",currentASAlarm.getAlarms().get(0).getTime()).commit();
                        // Each weekday list must hold at least seven entries, and each entry must
                        // be an Integer, or the cast throws ClassCastException. Keys week_day1 to
                        // week_day7 take indices 0 to 6.
                        sharedPreferencesForAlarm.edit().putInt("SAS80_Alarm1_week_day1",(Integer) currentASAlarm.getAlarms().get(0).getWeekday().get(0)).commit();
                        sharedPreferencesForAlarm.edit().putInt("SAS80_Alarm1_week_day2",(Integer) currentASAlarm.getAlarms().get(0).getWeekday().get(1)).commit();
                        sharedPreferencesForAlarm.edit().putInt("SAS80_Alarm1_week_day3",(Integer) currentASAlarm.getAlarms().get(0).getWeekday().get(2)).commit();
                        sharedPreferencesForAlarm.edit().putInt("SAS80_Alarm1_week_day4",(Integer) currentASAlarm.getAlarms().get(0).getWeekday().get(3)).commit();
                        sharedPreferencesForAlarm.edit().putInt("SAS80_Alarm1_week_day5",(Integer) currentASAlarm.getAlarms().get(0).getWeekday().get(4)).commit();
                        sharedPreferencesForAlarm.edit().putInt("SAS80_Alarm1_week_day6",(Integer) currentASAlarm.getAlarms().get(0).getWeekday().get(5)).commit();
                        sharedPreferencesForAlarm.edit().putInt("SAS80_Alarm1_week_day7",(Integer) currentASAlarm.getAlarms().get(0).getWeekday().get(6)).commit();

                        sharedPreferencesForAlarm.edit().putString("SAS80_Alarm2_name",currentASAlarm.getAlarms().get(1).getAlarmName()).commit();
                        sharedPreferencesForAlarm.edit().putBoolean("SAS80_Alarm2_status",currentASAlarm.getAlarms().get(1).isStatus()).commit();
                        sharedPreferencesForAlarm.edit().putString("SAS80_Alarm2_time",currentASAlarm.getAlarms().get(1).getTime()).commit();
                        sharedPreferencesForAlarm.edit().putInt("SAS80_Alarm2_week_day1",(Integer) currentASAlarm.getAlarms().get(1).getWeekday().get(0)).commit();
                        sharedPreferencesForAlarm.edit().putInt("SAS80_Alarm2_week_day2",(Integer) currentASAlarm.getAlarms().get(1).getWeekday().get(1)).commit();
                        sharedPreferencesForAlarm.edit().putInt("SAS80_Alarm2_week_day3",(Integer) currentASAlarm.getAlarms().get(1).getWeekday().get(2)).commit();
                        sharedPreferencesForAlarm.edit().putInt("SAS80_Alarm2_week_day4",(Integer) currentASAlarm.getAlarms().get(1).getWeekday().get(3)).commit();
                        sharedPreferencesForAlarm.edit().putInt("SAS80_Alarm2_week_day5",(Integer) currentASAlarm.getAlarms().get(1).getWeekday().get(4)).commit();
                        sharedPreferencesForAlarm.edit().putInt("SAS80_Alarm2_week_day6",(Integer) currentASAlarm.getAlarms().get(1).getWeekday().get(5)).commit();
                        sharedPreferencesForAlarm.edit().putInt("SAS80_Alarm2_week_day7",(Integer) currentASAlarm.getAlarms().get(1).getWeekday().get(6)).commit();

                        sharedPreferencesForAlarm.edit().putString("SAS80_Alarm3_name",currentASAlarm.getAlarms().get(2).getAlarmName()).commit();
                        sharedPreferencesForAlarm.edit().putBoolean("SAS80_Alarm3_status",currentASAlarm.getAlarms().get(2).isStatus()).commit();
                        sharedPreferencesForAlarm.edit().putString("SAS80_Alarm3_time",currentASAlarm.getAlarms().get(2).getTime()).commit();
                        sharedPreferencesForAlarm.edit().putInt("SAS80_Alarm3_week_day1",(Integer) currentASAlarm.getAlarms().get(2).getWeekday().get(0)).commit();
                        sharedPreferencesForAlarm.edit().putInt("SAS80_Alarm3_week_day2",(Integer) currentASAlarm.getAlarms().get(2).getWeekday().get(1)).commit();
                        sharedPreferencesForAlarm.edit().putInt("SAS80_Alarm3_week_day3",(Integer) currentASAlarm.getAlarms().get(2).getWeekday().get(2)).commit();
                        sharedPreferencesForAlarm.edit().putInt("SAS80_Alarm3_week_day4",(Integer) currentASAlarm.getAlarms().get(2).getWeekday().get(3)).commit();
                        sharedPreferencesForAlarm.edit().putInt("SAS80_Alarm3_week_day5",(Integer) currentASAlarm.getAlarms().get(2).getWeekday().get(4)).commit();
                        sharedPreferencesForAlarm.edit().putInt("SAS80_Alarm3_week_day6",(Integer) currentASAlarm.getAlarms().get(2).getWeekday().get(5)).commit();
                        sharedPreferencesForAlarm.edit().putInt("SAS80_Alarm3_week_day7",(Integer) currentASAlarm.getAlarms().get(2).getWeekday().get(6)).commit();

                        sharedPreferencesForAlarm.edit().putString("SAS80_Alarm4_name",currentASAlarm.getAlarms().get(3).getAlarmName()).commit();
                        sharedPreferencesForAlarm.edit().putBoolean("SAS80_Alarm4_status",currentASAlarm.getAlarms().get(3).isStatus()).commit();
                        sharedPreferencesForAlarm.edit().putString("SAS80_Alarm4_time",currentASAlarm.getAlarms().get(3).getTime()).commit();
                        sharedPreferencesForAlarm.edit().putInt("SAS80_Alarm4_week_day1",(Integer) currentASAlarm.getAlarms().get(3).getWeekday().get(0)).commit();
                        sharedPreferencesForAlarm.edit().putInt("SAS80_Alarm4_week_day2",(Integer) currentASAlarm.getAlarms().get(3).getWeekday().get(1)).commit();
                        sharedPreferencesForAlarm.edit().putInt("SAS80_Alarm4_week_day3",(Integer) currentASAlarm.getAlarms().get(3).getWeekday().get(2)).commit();
                        sharedPreferencesForAlarm.edit().putInt("SAS80_Alarm4_week_day4",(Integer) currentASAlarm.getAlarms().get(3).getWeekday().get(3)).commit();
                        sharedPreferencesForAlarm.edit().putInt("SAS80_Alarm4_week_day5",(Integer) currentASAlarm.getAlarms().get(3).getWeekday().get(4)).commit();
                        sharedPreferencesForAlarm.edit().putInt("SAS80_Alarm4_week_day6",(Integer) currentASAlarm.getAlarms().get(3).getWeekday().get(5)).commit();
                        sharedPreferencesForAlarm.edit().putInt("SAS80_Alarm4_week_day7",(Integer) currentASAlarm.getAlarms().get(3).getWeekday().get(6)).commit();

                        sharedPreferencesForAlarm.edit().putString("SAS80_Alarm5_name",currentASAlarm.getAlarms().get(4).getAlarmName()).commit();
                        // For alarm 5 the time is written before the status, unlike alarms 1 to 4.
                        // Each key is committed on its own, so this order does not change what is
                        // stored.
                        sharedPreferencesForAlarm.edit().putString("SAS80_Alarm5_time",currentASAlarm.getAlarms().get(4).getTime()).commit();
                        sharedPreferencesForAlarm.edit().putBoolean("SAS80_Alarm5_status",currentASAlarm.getAlarms().get(4).isStatus()).commit();
                        sharedPreferencesForAlarm.edit().putInt("SAS80_Alarm5_week_day1",(Integer) currentASAlarm.getAlarms().get(4).getWeekday().get(0)).commit();
                        sharedPreferencesForAlarm.edit().putInt("SAS80_Alarm5_week_day2",(Integer) currentASAlarm.getAlarms().get(4).getWeekday().get(1)).commit();
                        sharedPreferencesForAlarm.edit().putInt("SAS80_Alarm5_week_day3",(Integer) currentASAlarm.getAlarms().get(4).getWeekday().get(2)).commit();
                        sharedPreferencesForAlarm.edit().putInt("SAS80_Alarm5_week_day4",(Integer) currentASAlarm.getAlarms().get(4).getWeekday().get(3)).commit();
                        sharedPreferencesForAlarm.edit().putInt("SAS80_Alarm5_week_day5",(Integer) currentASAlarm.getAlarms().get(4).getWeekday().get(4)).commit();
                        sharedPreferencesForAlarm.edit().putInt("SAS80_Alarm5_week_day6",(Integer) currentASAlarm.getAlarms().get(4).getWeekday().get(5)).commit();
                        sharedPreferencesForAlarm.edit().putInt("SAS80_Alarm5_week_day7",(Integer) currentASAlarm.getAlarms().get(4).getWeekday().get(6)).commit();

                        // The service starts only after all 36 preference commits have finished.
                        // Any exception above therefore means nothing is sent to the device.
                        startService(sendAlarmIntent);

                    }

                } else {

                    Log.d(TAG, "Your android version is below JELLY_BEAN_MR2 : Api 18");
                }
            }

            return null;
        }

    }


}
