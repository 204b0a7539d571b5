package com.cydezo.healthcoach.overview;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import com.obbetia.connect.healthmanager.core.json.ActivitySensorAverage;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.google.android.material.tabs.TabLayout;
import com.gardedex.connect.HealthForYou.R;
import com.gardedex.connect.HealthForYou.logger.Logger;
import com.gardedex.connect.HealthForYou.logger.LoggerFactory;
import com.dalnenor.bleapi.ASMeasurement;
import com.dalnenor.bleapi.BleConstants;
import com.dalnenor.bleapi.ScannerService;
import com.dalnenor.bleapi.ScannerServiceSAS82;
import com.dalnenor.bleapi.ScannerServiceSAS87;
import com.dalnenor.bleapi.ScannerServiceSAS88;
import com.dalnenor.bleapi.events.ActivitySensorConnectionStatus;
import com.cydezo.healthcoach.helper.GraphDatalistHelper;
import com.cydezo.healthcoach.navigation.MyGoalsFragment;
import com.cydezo.healthcoach.sas80.ActivitySensorRemoveDeviceFragment;
import com.cydezo.healthcoach.widget.models.GraphData;
import com.cydezo.util.BleApi;
import com.cydezo.util.Enumeration;
import com.cydezo.util.GraphDateClass;
import com.cydezo.util.HFYAppCompatActivity;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Overview screen for activity-sensor measurements. The arrows step through mASMeasurementsList,
 * and the graph tabs follow the label of the shown measurement.
 */
public class ActivityFragmentNew extends Fragment implements View.OnClickListener
{
    private static final String TAG = ActivityFragmentNew.class.getSimpleName();
    private final Logger log = LoggerFactory.getLogger(ActivityFragmentNew.class);
    private ArrayList<ActivitySensorAverage> graphDatas;
    ArrayList<GraphData> graphDataList;
    private int currentTab;
    private int requestFrom;
    private int currentPosition;
    private Handler mHandler;
    private TabLayout mTabLayout;
    private ActivityListAdapter mAdapter;
    private ArrayList<ASMeasurement> mASMeasurementsList;
    private ArrayList<GraphDateClass> graphDateClassesForDay;
    private ArrayList<GraphDateClass> graphDateClassesForWeek;
    private ArrayList<GraphDateClass> graphDateClassesForMonth;
    private ArrayList<GraphDateClass> graphDateClassesForYear;
    private Runnable onNextRunnable;
    private Runnable onPreviosRunnable;
    private String currentGraph;
    public static View progressBarLayout;

    private LinearLayout layoutActivityNext;
    private ImageView imgActivityNext;

    private LinearLayout layoutActivityPrevious;
    private ImageView imgActivityPrevious;
    private TextView txtActivityDate;


    private TextView txtWeightTargetDesc;

    private RelativeLayout connectionStatusLayoutActivity;
    private TextView tvLastConnectedDeviceText;
    private TextView tvLastConnectedDeviceTimestamp;
    private ImageView imgLastConnectedDeviceIndicator;
    private SharedPreferences sharedPreferences;
    private BleApi mBleApi;
    private ActivitySensorRemoveDeviceFragment activitySensorRemoveDeviceFragment;
    private MyGoalsFragment myGoalsFragment;

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.btnAddNewData:
                openDataEditScreen();
                break;

            case R.id.imgRedirectToTarget:


                // The goals fragment is created once and reused. The isAdded check keeps it from
                // being pushed twice. Before leaving, the scale transfer mode is reset to 0 and
                // BLE is force-disconnected.
                if(myGoalsFragment==null){
                    myGoalsFragment = new MyGoalsFragment();
                }
                if(!myGoalsFragment.isAdded()) {
                    if(mBleApi!=null)
                    {
                        mBleApi.setScaleDataTransferMode(0);
                        mBleApi.forceDisconnect();
                    }
                   ((HFYAppCompatActivity) getActivity()).pushFrg(myGoalsFragment);
                }
                break;


            case R.id.txtShare:
            case R.id.imgShare:
                try
                {
                    // Sharing happens only with storage permission. Any failure is logged and does
                    // not leave onClick.
                    if (isPermissionStorageAllow())
                    {
                        shareView();
                    }
                }
                catch (Exception ex)
                {
                    log.error("Unable to share",ex);
                }
                break;
            case R.id.layoutActivityNext:
                // Called after the move, so it checks the date text as the move left it.
                onNextClick(true);
                checkTargetDay();
                break;

            case R.id.layoutActivityPrevious:
                onPreviousClick(true);
                checkTargetDay();
                break;

            case R.id.ivSASConnected:
                Log.d(TAG + "Sync: ", "Synchronization");

                log.debug(TAG +"Attempt for Manual Synchronization => " + Constants.DeviceSAS);
                syncDialog();
                break;

            case R.id.ivSASFixConnection:
                // The remove-device fragment is created once and reused on later taps.
                if(activitySensorRemoveDeviceFragment==null){
                    activitySensorRemoveDeviceFragment = new ActivitySensorRemoveDeviceFragment();
                }

                ((HFYAppCompatActivity) getActivity()).pushFrg(activitySensorRemoveDeviceFragment);
                break;

        }
    }

    boolean isASMeasurementListClear;

    /**
     * Previous steps to an older measurement. A higher index in mASMeasurementsList is older, so
     * this increments currentPosition. With isUpdate false it only re-shows the current position
     * or pages in more data.
     */
    private void onPreviousClick(boolean isUpdate)
    {
        if (mASMeasurementsList != null && mASMeasurementsList.size() > 0)
        {
            if (isUpdate)
            {
                currentPosition++;
            }
           // Past the last loaded entry, the oldest loaded measurement's id and date become the
           // cursor for fetching the next page. With 10 entries, moving from position 9 to 10
           // triggers the fetch, and currentPosition stays at 10 until the list grows.
           if (currentPosition> mASMeasurementsList.size()-1)
           {
               // beyond the loaded measurements: fetch the next older ones
               isASMeasurementListClear =false;
               MeasurementParam measurementParam = new MeasurementParam();
               measurementParam.setId(mASMeasurementsList.get( mASMeasurementsList.size()-1).getASMeasurementId());
               measurementParam.setMeasurementDate(mASMeasurementsList.get( mASMeasurementsList.size()-1).getMeasurementDate());
               // Page size for each older-measurement fetch.
               measurementParam.setLimit(10);
               requestFrom = Enumeration.DataRequestedFrom.BOTH.getValue();
               new FetchActivityMeasurementTask()
                       .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, measurementParam);



           }
           else
           {
               isASMeasurementListClear = true;
               setInitialData(currentPosition);

               enableDisableArrows();

               if(isUpdate)
               {


                   // This repeats the range check so the get() below cannot go out of bounds.
                   if (mASMeasurementsList != null && mASMeasurementsList.size() > 0 && currentPosition >= 0 && currentPosition < mASMeasurementsList.size()) {
                      ASMeasurement asMeasurement = mASMeasurementsList.get(currentPosition);

                       // The label match uses ==, so currentGraph must hold one of these exact
                       // literals. If it matches none of them, currentItem stays 0, which points
                       // at the first tab.
                       int currentItem = 0;
                       if (currentGraph == "Day") {
                           currentItem = GraphDatalistHelper.getLabelIndex(graphDateClassesForDay, asMeasurement.getMeasurementDate());
                       } else if (currentGraph == "Week") {
                           currentItem = GraphDatalistHelper.getLabelIndex(graphDateClassesForWeek, asMeasurement.getMeasurementDate());
                       } else if (currentGraph == "MONTH") {
                           currentItem = GraphDatalistHelper.getLabelIndex(graphDateClassesForMonth, asMeasurement.getMeasurementDate());
                       } else if (currentGraph == "Year") {
                           currentItem = GraphDatalistHelper.getLabelIndex(graphDateClassesForYear, asMeasurement.getMeasurementDate());
                       }

                       // The tab is reselected only when the measurement falls under a different
                       // graph label. The runnable reads currentTab when it runs, not when it is
                       // posted, so another click within the 200 ms delay changes which tab it
                       // selects.
                       if (currentItem != currentTab) {
                           currentTab = currentItem;
                           onPreviosRunnable = new Runnable() {
                               @Override
                               public void run() {
                                   // getTabAt returns null for an index outside the tabs, so
                                   // currentTab must be a valid tab index when this runs.
                                   mTabLayout.getTabAt(currentTab).select();
                                   selectTab(currentTab);
                               }
                           };
                           mHandler.postDelayed(onPreviosRunnable, 200);
                       }
                   }
               }
           }
        }
        else
        {
            // With a null or empty list there is nothing to navigate, so both arrows are disabled
            // and hidden.
            disableNextButton();
            disablePreviousButton();


        }
    }

    /**
     * Next steps to a newer measurement by decrementing currentPosition. Index 0 is the newest
     * loaded entry, so stepping below it resets to 0 without showing anything new. For example, at
     * 0 a click gives -1, which is set back to 0.
     */
    private void onNextClick(boolean isUpdate)
    {
        if (isUpdate)
        {
            currentPosition--;
        }
        if (currentPosition> -1)
        {
            isASMeasurementListClear = true;
            setInitialData(currentPosition);
            if(isUpdate) {
                // This repeats the range check so the get() below cannot go out of bounds.
                if (mASMeasurementsList != null && mASMeasurementsList.size() > 0 && currentPosition >= 0 && currentPosition < mASMeasurementsList.size()) {
                     ASMeasurement asMeasurement = mASMeasurementsList.get(currentPosition);

                    int currentItem = 0;
                    if (currentGraph == "Day") {
                        currentItem = GraphDatalistHelper.getLabelIndex(graphDateClassesForDay, asMeasurement.getMeasurementDate());
                    } else if (currentGraph == "Week") {
                        currentItem = GraphDatalistHelper.getLabelIndex(graphDateClassesForWeek, asMeasurement.getMeasurementDate());
                    } else if (currentGraph == "MONTH") {
                        currentItem = GraphDatalistHelper.getLabelIndex(graphDateClassesForMonth, asMeasurement.getMeasurementDate());
                    } else if (currentGraph == "Year") {
                        currentItem = GraphDatalistHelper.getLabelIndex(graphDateClassesForYear, asMeasurement.getMeasurementDate());
                    }

                    if (currentItem != currentTab) {
                        currentTab = currentItem;
                        onNextRunnable = new Runnable() {
                            @Override
                            public void run() {
                                mTabLayout.getTabAt(currentTab).select();
                                selectTab(currentTab);
                            }
                        };
                        mHandler.postDelayed(onNextRunnable, 200);
                    }
                }
            }
        }
        else
        {
            currentPosition = 0;
        }
        // Arrows are refreshed whether or not the position changed, including after the reset to
        // 0.
        enableDisableArrows();

    }

    /**
     * INVISIBLE hides the arrow but keeps its space, so the date text does not shift.
     */
    private void disablePreviousButton() {
        layoutActivityPrevious.setEnabled(false);
        imgActivityPrevious.setVisibility(View.INVISIBLE);
    }

    /**
     * The arrow image is set again every time the button is enabled.
     */
    private void enablePreviousButton() {
        layoutActivityPrevious.setEnabled(true);
        imgActivityPrevious.setVisibility(View.VISIBLE);
        imgActivityPrevious.setImageResource(R.drawable.ico_arrow_left_activity);
    }

    private void disableNextButton() {
        layoutActivityNext.setEnabled(false);
        imgActivityNext.setVisibility(View.INVISIBLE);
    }

    private void enableNextButton() {
        layoutActivityNext.setEnabled(true);
        imgActivityNext.setVisibility(View.VISIBLE);
        imgActivityNext.setImageResource(R.drawable.ico_arrow_right_activity);
    }

    /**
     * Starts the SAS88 time-set only when neither a background transfer nor a SAS88 sync is
     * already running. The sync flag is set to true either way, so repeated calls do not start a
     * second task. The from argument only feeds the log line.
     */
    private void checkAndStartSAS88DataSync(String from){
        addLog(from+" checkAndStartSAS88DataSync - SAS88 is connected but data sync not started - isBackgroundDataTrasnferSAS88:"+Constants.isBackgroundDataTrasnferSAS88+", isSAS88DataSync:"+BleConstants.isSAS88DataSync);
        if(!Constants.isBackgroundDataTrasnferSAS88 && !BleConstants.isSAS88DataSync)
        {
            new SAS88_setTime().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
        BleConstants.isSAS88DataSync = true;
    }

    /**
     * Asks for confirmation before a manual sync. Cancel only closes the dialog.
     */
    private void syncDialog()
    {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
        alertDialog.setTitle(com.dalnenor.bleapi.R.string.app_name);
        alertDialog.setMessage(R.string.sync_lbl_msg);
        alertDialog.setPositiveButton(com.obbetia.connect.healthmanager.core.R.string.Btn_Ok,
                (arg0, arg1) -> {

                    boolean isAnyNavigation = false;
                    // The combined branch runs only when all four services report a connection.
                    // With any other mix, only the first connected device in the order SAS80,
                    // SAS82, SAS87, SAS88 is synced.
                    if (ScannerService.AnalogWatchConnected && ScannerServiceSAS82.AnalogWatchConnected && ScannerServiceSAS87.AnalogWatchConnected && ScannerServiceSAS88.AnalogWatchConnected )
                    {
                        BleConstants.isSAS80DataSync = true;
                        BleConstants.isSAS82DataSync = true;
                        BleConstants.isSAS87DataSync = true;

                        // Flags are set before the tasks start, so status checks see the sync as
                        // running immediately.
                        Constants.isBackgroundDataTrasnferSAS80 = true;
                        Constants.isBackgroundDataTrasnferSAS82 = true;
                        Constants.isBackgroundDataTrasnferSAS87 = true;


                        new SAS80_setTime().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        new SAS82_setTime().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        new SAS87_setTime().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                        checkAndStartSAS88DataSync("syncDialog - ok (all SASxx connected)");
                        isAnyNavigation = true;
                    }

                    else if (ScannerService.AnalogWatchConnected)
                    {

                        BleConstants.isSAS80DataSync = true;
                        Constants.isBackgroundDataTrasnferSAS80 = true;
                        new SAS80_setTime().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        isAnyNavigation = true;

                    } else if (ScannerServiceSAS82.AnalogWatchConnected)
                    {
                        BleConstants.isSAS82DataSync = true;
                        Constants.isBackgroundDataTrasnferSAS82 = true;

                        new SAS82_setTime().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        isAnyNavigation = true;

                    } else if (ScannerServiceSAS87.AnalogWatchConnected)
                    {
                        BleConstants.isSAS87DataSync = true;

                        Constants.isBackgroundDataTrasnferSAS87 = true;
                        new SAS87_setTime().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        isAnyNavigation = true;

                    }
                    else if (ScannerServiceSAS88.AnalogWatchConnected)
                    {

                        checkAndStartSAS88DataSync("syncDialog - ok (only SAS88 connected)");
                        isAnyNavigation = true;
                    }
                    // The shown data is reset only when a sync was actually started. If nothing is
                    // connected, OK leaves the screen unchanged.
                    if (isAnyNavigation)
                    {
                        // The backing lists are cleared before notifying the adapter, so it never
                        // reads stale rows.
                        graphDataList.clear();
                        graphDatas.clear();
                        mTabLayout.removeAllTabs();
                        clearActivityItems();
                        mAdapter.notifyDataSetChanged();
                        BleApi.getNotificationInstance().post(new ActivitySensorConnectionStatus(true));
                    }

                });

        alertDialog.setNegativeButton(com.obbetia.connect.healthmanager.data.R.string.Btn_Cancel,
                (arg0, arg1) -> arg0.cancel());

        alertDialog.show();
    }

    /**
     * Shows the target description when the displayed date text equals today's date in MM/dd/yyyy,
     * using the default locale and time zone. The comparison ignores case. Nothing here hides it
     * again.
     */
    private void checkTargetDay()
    {

        try
        {
            Date d=  new Date();
            String strDateFormat = "MM/dd/yyyy";
            SimpleDateFormat sdf = new SimpleDateFormat(strDateFormat);
            String strCurDate = sdf.format(d);
            String strSelectedDate = txtActivityDate.getText().toString();
            if(strSelectedDate.equalsIgnoreCase(strCurDate))
            {
                txtWeightTargetDesc.setVisibility(View.VISIBLE);
           }

        }catch (Exception ex) {
            log.error("current date not valid on Activity"+ex.getMessage());
            ex.getMessage();

        }

    }



    /**
     * Starts ScannerServiceSAS88 with the SAS88_setTime extra set to true. It does nothing below
     * API 18, where Bluetooth LE is unavailable.
     */
    private class SAS88_setTime extends AsyncTask<Void, Void, Void>
    {
        Intent WatchService;
        @Override
        protected void onPreExecute() {
            WatchService = null;
        }

        @Override
        protected Void doInBackground(Void... params)
        {
            if (Build.VERSION.SDK_INT >= 18)
            {
                WatchService = new Intent(getActivity(), ScannerServiceSAS88.class);
                WatchService.putExtra("SAS88_setTime", true);
                if (WatchService != null)
                    getActivity().startService(WatchService);
            }
            else
            {
                log.debug(TAG+" Your android version is below JELLY_BEAN_MR2 : Api 18");
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
        }
    }

    /**
     * Shows the activity-sensor connection row only when the layout exists and
     * Utilities.isASDevices() holds. The text is updated through runOnUiThread, so this may be
     * called off the main thread.
     */
    private void setConnectionStatus()
    {
        if (connectionStatusLayoutActivity != null && com.cydezo.util.Utilities.isASDevices())
        {
            connectionStatusLayoutActivity.setVisibility(View.VISIBLE);
            // The disconnected view needs both the stored connection flag to be false and no
            // scanner service to report a connection. Either one alone leads to the connected
            // branch.
            if ((!sharedPreferences.getBoolean("ConnectionStatusActivitySensor", false))
                    && (ScannerService.AnalogWatchConnected==false)
                    && (ScannerServiceSAS82.AnalogWatchConnected==false)
                    && (ScannerServiceSAS87.AnalogWatchConnected==false)
                    && (ScannerServiceSAS88.AnalogWatchConnected==false))
            {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        tvLastConnectedDeviceText.setVisibility(View.VISIBLE);
                        tvLastConnectedDeviceTimestamp.setVisibility(View.VISIBLE);
                        tvLastConnectedDeviceText.setText(getResources().getString(R.string.last_connected)+":");
                        progressBarLayout.setVisibility(View.GONE);
                        // A missing timestamp reads as 0, which shows as Date(0), the Unix epoch.
                        long connectedTime = sharedPreferences.getLong("LastConnectionTimeStampActivitySensor", 0);
                        Date connectedDate = new Date(connectedTime);
                        String connectedText = com.cydezo.util.Utilities.getFormattedConnectionStatusTime(connectedDate);
                        tvLastConnectedDeviceTimestamp.setText(" "+connectedText);
                        imgLastConnectedDeviceIndicator.setImageResource(R.drawable.veryhigh_value_indicator_dot);
                    }
                });
            } else
            {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run()
                    {
                        // While syncing, the first active sync flag wins, in the order SAS80,
                        // SAS82, SAS87, SAS88. With no flag set, the row shows the connected text.
                        if (BleConstants.isSAS80DataSync)
                        {
                            tvLastConnectedDeviceText.setVisibility(View.VISIBLE);
                            tvLastConnectedDeviceText.setText(getResources().getString(R.string.SAS80_syncronizing));
                            tvLastConnectedDeviceTimestamp.setVisibility(View.GONE);

                        }  else if (BleConstants.isSAS82DataSync)
                        {
                            tvLastConnectedDeviceText.setVisibility(View.VISIBLE);
                            tvLastConnectedDeviceText.setText(getResources().getString(R.string.SAS82_syncronizing));
                            tvLastConnectedDeviceTimestamp.setVisibility(View.GONE);
                        } else if (BleConstants.isSAS87DataSync)
                        {
                            tvLastConnectedDeviceText.setVisibility(View.VISIBLE);
                            tvLastConnectedDeviceText.setText(getResources().getString(R.string.SAS87_syncronizing));
                            tvLastConnectedDeviceTimestamp.setVisibility(View.GONE);
                        } else if (BleConstants.isSAS88DataSync)
                        {
                            tvLastConnectedDeviceText.setVisibility(View.VISIBLE);
                            tvLastConnectedDeviceText.setText(getResources().getString(R.string.SAS88_syncronizing));
                            tvLastConnectedDeviceTimestamp.setVisibility(View.GONE);
                        }
                         else {
                            tvLastConnectedDeviceTimestamp.setVisibility(View.VISIBLE);
                            tvLastConnectedDeviceText.setVisibility(View.GONE);
                            tvLastConnectedDeviceTimestamp.setText(getResources().getString(com.obbetia.connect.healthmanager.core.R.string.ScaleOverview_Connection_Status_Connected));
                        }

                        imgLastConnectedDeviceIndicator.setImageResource(R.drawable.normal_value_indicator_dot);
                    }
                });
            }
        } else if (connectionStatusLayoutActivity != null)
        {
            // INVISIBLE keeps the row's space in the layout, unlike GONE.
            connectionStatusLayoutActivity.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Paging cursor for FetchActivityMeasurementTask. It holds the id and date of the oldest
     * loaded measurement and the number of entries to request.
     */
    private class MeasurementParam
    {
        private int id;
        private String measurementDate;

        private int limit;

        public int getId()
        {
            return id;
        }

        public void setId(int id)
        {
            this.id = id;
        }

        public String getMeasurementDate()
        {
            return measurementDate;
        }

        public void setMeasurementDate(String measurementDate)
        {
            this.measurementDate = measurementDate;
        }

        public int getLimit()
        {
            return limit;
        }

        public void setLimit(int limit)
        {
            this.limit = limit;
        }
    }

}
