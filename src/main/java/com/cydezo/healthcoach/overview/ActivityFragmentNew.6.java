package com.cydezo.healthcoach.overview;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.data.datahelper.ActivitySensorDataHelper;
import com.gardedex.connect.HealthForYou.R;
import com.gardedex.connect.HealthForYou.logger.Logger;
import com.gardedex.connect.HealthForYou.logger.LoggerFactory;
import com.dalnenor.bleapi.ASMeasurement;
import com.dalnenor.bleapi.BleConstants;
import com.dalnenor.bleapi.ScannerService;
import com.dalnenor.bleapi.ScannerServiceSAS82;
import com.dalnenor.bleapi.ScannerServiceSAS87;
import com.dalnenor.bleapi.ScannerServiceSAS88;
import com.dalnenor.bleapi.exceptions.BleNotEnableException;
import com.dalnenor.bleapi.exceptions.BleNotSupportedException;
import com.cydezo.util.BleApi;
import com.cydezo.util.Utilities;
import java.text.DecimalFormat;
import java.text.ParseException;

/**
 * Activity overview screen. On resume it asks each connected activity watch for today's data and
 * shows a progress overlay while a background transfer runs; on pause it clears the sync flags and
 * removes pending callbacks.
 */
public class ActivityFragmentNew extends Fragment implements View.OnClickListener{
    private static final String TAG = ActivityFragmentNew.class.getSimpleName();
    private final Logger log = LoggerFactory.getLogger(ActivityFragmentNew.class);

    private TextView txtTargetValue, txtcalorieValue, txtDistanceValue;

    private TextView tv_progress_circle;
    /**
     * Static, so every instance of this fragment shares one overlay view; onResume shows or hides
     * it from the background-transfer flags.
     */
    public static View progressBarLayout;

    private DecimalFormat newDecimalFormat = null;
    private DecimalFormat oldDecimalFormat = null;

    private DecimalFormat newDecimalFormatForKm = null;
    private DecimalFormat oldDecimalFormatForKm = null;

    private TextView tvCurrentCaloriesText;
    private TextView tvCurrentActivityTimeText;
    private TextView tvCurrentAchievedActivityText;

    private Spinner spinnerActivityGraphMode;
    private ArrayAdapter<String> spinnerActivityGraphModeAdapter;
    private ArrayAdapter<String> spinnerActivityGraphTypeAdapter;

    private TextView tvActivityDataListDate;
    private TextView tvActivityDataListSteps;
    private TextView tvActivityDataListDistance;
    private TextView tvActivityDataListAchieved;

    private TextView tvActivityDataListDateForStickyHeader;
    private TextView tvActivityDataListStepsForStickyHeader;
    private TextView tvActivityDataListDistanceForStickyHeader;
    private TextView tvActivityDataListAchievedForStickyHeader;

    int graphModeSelection;
    private SharedPreferences sharedPreferences;
    private BleApi mBleApi;

    private boolean isFirstTime;

    private ASMeasurement asMeasurement;
    private int achieved;
    private ActivitySensorDataHelper mActivitySensorDataHelper;

    /**
     * Only starts ScannerServiceSAS82 with an extra asking for the current day's activity data.
     * The service call happens off the UI thread, and the pre and post hooks do nothing.
     */
    private class SAS82_getCurrentDayActivityData extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Void doInBackground(Void... params) {
            // JELLY_BEAN_MR2 is API 18, the first Android level with Bluetooth LE support; below
            // it only a log line is written.
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                Intent WatchService = new Intent(getActivity(), ScannerServiceSAS82.class);
                WatchService.putExtra("SAS82_getCurrentDayActivityData", true);
                getActivity().startService(WatchService);
            } else {
                Log.d(TAG, "Your android version is below JELLY_BEAN_MR2 : Api 18");
                log.debug("Your android version is below JELLY_BEAN_MR2 : Api 18");
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
        }
    }

    private class SAS87_getCurrentDayActivityData extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Void doInBackground(Void... params) {
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                Intent WatchService = new Intent(getActivity(), ScannerServiceSAS87.class);
                WatchService.putExtra("SAS87_getCurrentDayActivityData", true);
                getActivity().startService(WatchService);
            } else {
                Log.d(TAG, "Your android version is below JELLY_BEAN_MR2 : Api 18");
                log.debug("Your android version is below JELLY_BEAN_MR2 : Api 18");
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
        }
    }

    private class SAS88_getCurrentDayActivityData extends AsyncTask<Void, Void, Void> {
        /**
         * Kept as a field and cleared in onPreExecute, so each run starts without the previous
         * run's intent.
         */
        Intent WatchService = null;

        @Override
        protected void onPreExecute() {
            WatchService = null;
        }

        @Override
        protected Void doInBackground(Void... params) {
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                WatchService = new Intent(getActivity(), ScannerServiceSAS88.class);
                WatchService.putExtra("SAS88_getCurrentDayActivityData", true);
                getActivity().startService(WatchService);
            } else {
                log.debug(TAG + " Your android version is below JELLY_BEAN_MR2 : Api 18");
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

        }
    }

    private class SAS80_getCurrentDayActivityData extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Void doInBackground(Void... params) {
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                Intent WatchService = new Intent(getActivity(), ScannerService.class);
                WatchService.putExtra("SAS80_getCurrentDayActivityData", true);
                getActivity().startService(WatchService);
            } else {
                Log.d(TAG, "Your android version is below JELLY_BEAN_MR2 : Api 18");
                log.debug("Your android version is below JELLY_BEAN_MR2 : Api 18");
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
        }
    }

    /**
     * Reloads the sticky header labels from string resources. Skipped while the fragment has no
     * activity, and each view is null-checked in case it is not inflated yet.
     */
    private void updateViewForStickyHeader(){
        if(getActivity() != null){
            if (tvActivityDataListDateForStickyHeader != null)
                tvActivityDataListDateForStickyHeader.setText(com.obbetia.connect.healthmanager.core.R.string.Datalist_lblDate);

            if (tvActivityDataListStepsForStickyHeader != null)
                tvActivityDataListStepsForStickyHeader.setText(com.obbetia.connect.healthmanager.core.R.string.ActivityDataList_Steps);

            if (tvActivityDataListDistanceForStickyHeader != null)
                tvActivityDataListDistanceForStickyHeader.setText(com.obbetia.connect.healthmanager.core.R.string.ActivityDataList_Distance);

            if (tvActivityDataListAchievedForStickyHeader != null)
                tvActivityDataListAchievedForStickyHeader.setText(getResources().getString(com.obbetia.connect.healthmanager.core.R.string.lbl_Target) + " (%)");
        }

    }
    private void updateViewForDataList(){
        if(getActivity() != null){
            if (tvActivityDataListDate != null)
                tvActivityDataListDate.setText(com.obbetia.connect.healthmanager.core.R.string.Datalist_lblDate);

            if (tvActivityDataListSteps != null)
                tvActivityDataListSteps.setText(com.obbetia.connect.healthmanager.core.R.string.ActivityDataList_Steps);

            if (tvActivityDataListDistance != null)
                tvActivityDataListDistance.setText(com.obbetia.connect.healthmanager.core.R.string.ActivityDataList_Distance);

            if (tvActivityDataListAchieved != null)
                tvActivityDataListAchieved.setText(getResources().getString(com.obbetia.connect.healthmanager.core.R.string.lbl_Target));
        }
    }
    /**
     * Rebuilds the graph arrays, then tells both spinner adapters so the spinners redraw with the
     * new entries.
     */
    private void updateViewForGraph(){
        if(getActivity() != null){
            initializeGraphArray();

            if (spinnerActivityGraphModeAdapter != null)
                spinnerActivityGraphModeAdapter.notifyDataSetChanged();

            if (spinnerActivityGraphTypeAdapter != null)
                spinnerActivityGraphTypeAdapter.notifyDataSetChanged();
        }


    }
    private void updateViewForOverview(){
        if(getActivity() != null){
            // Top box text views
            if (tvCurrentCaloriesText != null)
                this.tvCurrentCaloriesText.setText(com.obbetia.connect.healthmanager.core.R.string.lbl_Calories);

            if (tvCurrentAchievedActivityText != null)
                this.tvCurrentAchievedActivityText.setText(com.obbetia.connect.healthmanager.core.R.string.lbl_Target);

            if (tvCurrentActivityTimeText != null)
                tvCurrentActivityTimeText.setText(com.obbetia.connect.healthmanager.core.R.string.lbl_Time);
        }
    }

    /**************************************************************
     * Re-formats the label values with the new decimal formats.
     * Labels showing "-" are left unchanged.
     **************************************************************/
    private void changeDecimalFormatForLabels() {
        try {
            String value = txtcalorieValue.getText().toString();
            // "-" is the empty placeholder, and parsing it would throw, so it is left as is. A
            // ParseException on one label skips every label after it.
            if (!value.equals("-")) {
                txtcalorieValue.setText(newDecimalFormatForKm.format(oldDecimalFormatForKm.parse(value)));
            }
            String target = txtTargetValue.getText().toString();
            if (!target.equals("-")) {
                txtTargetValue.setText(newDecimalFormat.format(oldDecimalFormat.parse(target)));
            }
            String distance = txtDistanceValue.getText().toString();
            if (!distance.equals("-")) {
                txtDistanceValue.setText(newDecimalFormatForKm.format(newDecimalFormatForKm.parse(distance)));
            }

        } catch (ParseException e) {
            Log.e(TAG, "changeDecimalFormatForLabels() - " + e);
            log.error(TAG, "changeDecimalFormatForLabels() - " + e);
        }
    }

    /**
     * Percentage of the daily goal, truncated toward zero and also stored in the achieved field.
     * It stays 0 with no measurement, a goal of 0 or less, or a goal unit that is neither steps
     * nor calories.
     */
    private int calculateAchieved() {
        achieved = 0;
        if(asMeasurement != null) {
            if (asMeasurement.getGoalUnit() == com.obbetia.connect.healthmanager.core.util.Enumeration.GoalUnit.Steps.getValue()) {
                if(asMeasurement.getGoal() > 0) {
                    // Integer math: 4500 steps against a goal of 10000 gives 450000 / 10000 = 45.
                    achieved = asMeasurement.getTotalSteps() * 100 / asMeasurement.getGoal();
                }
            } else if (asMeasurement.getGoalUnit() == com.obbetia.connect.healthmanager.core.util.Enumeration.GoalUnit.Calories.getValue()) {
                if(asMeasurement.getCalorieGoal() > 0) {
                    // Done in double before the cast: 1234.5 kcal against a 2000 kcal goal gives
                    // 61.725, shown as 61.
                    achieved = (int) ((asMeasurement.getDailyCalConsumption() * 100.0) / asMeasurement.getCalorieGoal());
                }
            }
        }
        return  achieved;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getActivity() != null) {
            // Format setup runs on every resume, before the labels use the formats.
            initDecimalFormat(false);
            initDecimalFormatNew(false);

            // A SAS80 current-day sync starts only when that watch is connected and its MAC
            // address is saved. It also needs no SAS80 sync or background transfer already
            // running, no manual sync, and no return from any watch's display settings.
            if (ScannerService.AnalogWatchConnected
                    && sharedPreferences.getString("sas80_MACAdress", null) != null
                    && !BleConstants.isSAS80DataSync
                    && !Constants.isBackgroundDataTrasnferSAS80
                    && !Constants.isFromManualSync
                    && !Constants.isFromSAS80DisplaySettings
                    && !Constants.isFromSAS82DisplaySettings
                    && !Constants.isFromSAS87DisplaySettings
                    && !Constants.isFromSAS88DisplaySettings) {
                // Set before the task starts, so a second resume does not start another SAS80
                // request. onPause clears this flag so the next resume can try again.
                BleConstants.isSAS80DataSync = true;
                BleConstants.isGetCurrentDayData = true;
                // THREAD_POOL_EXECUTOR lets the tasks for several watches run in parallel, not
                // queued on AsyncTask's default serial executor.
                new SAS80_getCurrentDayActivityData().executeOnExecutor(
                        AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
            }

            if (ScannerServiceSAS87.AnalogWatchConnected
                    && sharedPreferences.getString("sas87_MACAdress", null) != null
                    && !BleConstants.isSAS87DataSync
                    && !Constants.isBackgroundDataTrasnferSAS87
                    && !Constants.isFromManualSync
                    && !Constants.isFromSAS82DisplaySettings
                    && !Constants.isFromSAS80DisplaySettings
                    && !Constants.isFromSAS87DisplaySettings
                    && !Constants.isFromSAS88DisplaySettings) {
                BleConstants.isSAS87DataSync = true;
                BleConstants.isGetCurrentDayDataSAS87 = true;
                new SAS87_getCurrentDayActivityData().executeOnExecutor(
                        AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
            }

            // Logs every term of the SAS88 guard below, so a skipped SAS88 sync can be traced.
            addLog("OnResume - SAS88 AnalogWatchConnected:" + ScannerServiceSAS88.AnalogWatchConnected
                    + ", sas88_MACAdress:" + sharedPreferences.getString("sas88_MACAdress", null)
                    + ", isSAS88DataSync:" + BleConstants.isSAS88DataSync
                    + ", isBackgroundDataTrasnferSAS88:" + Constants.isBackgroundDataTrasnferSAS88
                    + ", isFromManualSync:" + Constants.isFromManualSync
                    + ", isFromSAS82DisplaySettings:" + Constants.isFromSAS82DisplaySettings
                    + ", isFromSAS80DisplaySettings:" + Constants.isFromSAS80DisplaySettings
                    + ", isFromSAS87DisplaySettings:" + Constants.isFromSAS87DisplaySettings
                    + ", isFromSAS88DisplaySettings:" + Constants.isFromSAS88DisplaySettings);
            if (ScannerServiceSAS88.AnalogWatchConnected
                    && sharedPreferences.getString("sas88_MACAdress", null) != null
                    && !BleConstants.isSAS88DataSync
                    && !Constants.isBackgroundDataTrasnferSAS88
                    && !Constants.isFromManualSync
                    && !Constants.isFromSAS82DisplaySettings
                    && !Constants.isFromSAS80DisplaySettings
                    && !Constants.isFromSAS87DisplaySettings
                    && !Constants.isFromSAS88DisplaySettings) {
                BleConstants.isSAS88DataSync = true;
                BleConstants.isGetCurrentDayDataSAS88 = true;
                new SAS88_getCurrentDayActivityData().executeOnExecutor(
                        AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
            }

            if (ScannerServiceSAS82.AnalogWatchConnected
                    && sharedPreferences.getString("sas82_MACAdress", null) != null
                    && !BleConstants.isSAS82DataSync
                    && !Constants.isBackgroundDataTrasnferSAS82
                    && !Constants.isFromManualSync
                    && !Constants.isFromSAS82DisplaySettings
                    && !Constants.isFromSAS80DisplaySettings
                    && !Constants.isFromSAS87DisplaySettings
                    && !Constants.isFromSAS88DisplaySettings) {
                BleConstants.isSAS82DataSync = true;
                BleConstants.isGetCurrentDayDataSAS82 = true;
                new SAS82_getCurrentDayActivityData().executeOnExecutor(
                        AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
            }
            // The flag is consumed once: cleared here, then the target text is refreshed.
            if (Constants.isActivitySensorTargetUpdate) {
                Constants.isActivitySensorTargetUpdate = false;
                resetTextAfterTargetChange();
            }

            // Created once and reused across resumes.
            if (mActivitySensorDataHelper == null) {
                mActivitySensorDataHelper = new ActivitySensorDataHelper(getActivity());
            }

            // The BLE API is only touched on hardware that reports Bluetooth LE. If BLE is
            // disabled or unsupported, the error is logged and the resume goes on.
            if (getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
                try {
                    if (mBleApi == null) {
                        mBleApi = BleApi.getInstance(getActivity().getApplicationContext());
                    }
                    if (mBleApi != null) {
                        // Transfer mode 2 is set while the screen is visible; onPause sets it back
                        // to 0.
                        mBleApi.setAS80TransferMode(2);
                    }
                } catch (BleNotEnableException e) {
                    log.error("Ble feature is not enabled." + e.getMessage());
                    e.printStackTrace();
                } catch (BleNotSupportedException e) {
                    log.error("Ble feature is not supported." + e.getMessage());
                    e.printStackTrace();
                }
            }

            if (spinnerActivityGraphMode != null) {
                // Set just before setSelection restores the position saved in onPause.
                isFirstTime = true;
                spinnerActivityGraphMode.setSelection(graphModeSelection);
            }

            // The overlay shows while any watch is transferring in the background. Every branch
            // sets the same sync message.
            if (Constants.isBackgroundDataTrasnferSAS80
                    || Constants.isBackgroundDataTrasnferSAS82
                    || Constants.isBackgroundDataTrasnferSAS87
                    || Constants.isBackgroundDataTrasnferSAS88) {
                progressBarLayout.setVisibility(View.VISIBLE);
                if (Constants.isBackgroundDataTrasnferSAS80) {
                    tv_progress_circle.setText(getResources().getString(R.string.dialog_activitySync_msg));
                } else if (Constants.isBackgroundDataTrasnferSAS82) {
                    tv_progress_circle.setText(getResources().getString(R.string.dialog_activitySync_msg));
                } else if (Constants.isBackgroundDataTrasnferSAS87) {
                    tv_progress_circle.setText(getResources().getString(R.string.dialog_activitySync_msg));
                } else if (Constants.isBackgroundDataTrasnferSAS88) {
                    tv_progress_circle.setText(getResources().getString(R.string.dialog_activitySync_msg));
                }
            } else {
                progressBarLayout.setVisibility(View.GONE);
            }

            setConnectionStatus();
        }
        // Registered even when the fragment has no activity; onPause always unregisters it.
        BleApi.getNotificationInstance().register(this);
    }
    private void resetTextAfterTargetChange() {

        // Refreshes the second top-box text with the sleep goal from the current activity sensor
        // settings, only when the list and the view both exist.
        if (mASMeasurementsList != null) {
            if (activityTopContent2 != null) {
                activityTopContent2.setText(Utilities
                        .convertMinutesIntoTime(
                                Constants.currentUserActivitySensorSettings.getGoalSleep(), false));
            }
        }
    }
    @Override
    public void onPause() {
        super.onPause();
        if (spinnerActivityGraphMode != null) {
            // Saved here so onResume can restore the graph mode selection.
            graphModeSelection = spinnerActivityGraphMode.getSelectedItemPosition();
        }
        if (mBleApi != null) {
            // Undoes the transfer mode set in onResume.
            mBleApi.setAS80TransferMode(0);
        }
        // Clearing the sync flags lets the guards in onResume start a current-day sync again on
        // the next resume.
        BleConstants.isGetCurrentDayData = false;
        BleConstants.isGetCurrentDayDataSAS82 = false;
        BleConstants.isGetCurrentDayDataSAS87 = false;
        BleConstants.isSAS80DataSync = false;
        BleConstants.isSAS82DataSync = false;
        BleConstants.isSAS87DataSync = false;
        BleConstants.isSAS88DataSync = false;

        BleApi.getNotificationInstance().unregister(this);
        // Pending runnables are removed so none of them runs on the handler after the fragment is
        // paused.
        if (mHandler != null && shareImageRunHeader != null)
            mHandler.removeCallbacks(shareImageRunHeader);

        if (mHandler != null && setGoalRunnable != null)
            mHandler.removeCallbacks(setGoalRunnable);

        if (mHandler != null && updateRunnable2 != null)
            mHandler.removeCallbacks(updateRunnable2);

        if (mHandler != null && updateRunnable != null)
            mHandler.removeCallbacks(updateRunnable);

        if (mHandler != null && runnableEvent != null)
            mHandler.removeCallbacks(runnableEvent);

        if (mHandler != null && fetchRunnable != null)
            mHandler.removeCallbacks(fetchRunnable);

        if (mHandler != null && onNextRunnable != null)
            mHandler.removeCallbacks(onNextRunnable);

        if (mHandler != null && onPreviosRunnable != null)
            mHandler.removeCallbacks(onPreviosRunnable);
    }

}
