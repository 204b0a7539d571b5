package com.cydezo.healthcoach.overview;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import com.obbetia.connect.healthmanager.core.json.SleepAverage;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.core.util.GraphUtilities;
import com.gardedex.connect.HealthForYou.R;
import com.gardedex.connect.HealthForYou.logger.Logger;
import com.gardedex.connect.HealthForYou.logger.LoggerFactory;
import com.dalnenor.bleapi.BleConstants;
import com.dalnenor.bleapi.ScannerService;
import com.dalnenor.bleapi.ScannerServiceSAS82;
import com.dalnenor.bleapi.ScannerServiceSAS87;
import com.dalnenor.bleapi.ScannerServiceSAS88;
import com.dalnenor.bleapi.events.ActivitySensorConnectionStatus;
import com.cydezo.util.GraphDateClass;
import com.cydezo.util.Utilities;
import com.squareup.otto.Subscribe;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import org.achartengine.model.TimeSeries;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;
import org.achartengine.util.MathHelper;

public class SleepFragmentNew extends Fragment implements View.OnClickListener {

    // region Private Member Variables

    private static final String TAG;
    private final Logger log = LoggerFactory.getLogger(SleepFragmentNew.class);

    private TextView mFooterButton;
    private LinearLayout mLayoutWhite;
    private List<SleepItem> mSleepItems;

    /**
     * Static, so it is shared by every instance and outlives any single fragment view.
     */
    public static View progressBarLayout;

    TextView tv_progress_circle;

    LinearLayout llSASFixConnection;
    LinearLayout llSASConnected;
    private RelativeLayout connectionStatusLayout;

    TextView tvLastConnectedDeviceText;
    TextView tvLastConnectedDeviceTimestamp;
    ImageView imgLastConnectedDeviceIndicator;
    private SharedPreferences sharedPreferences;

    //endregion

    //region // Global Variables
    private Spinner spinnerSleepGraphMode;
    private ArrayList<GraphDateClass> graphDateClassesForDay;
    private ArrayList<GraphDateClass> graphDateClassesForWeek;
    private ArrayList<GraphDateClass> graphDateClassesForMonth;
    private ArrayList<GraphDateClass> graphDateClassesForYear;
    private String currentGraphModeText;
    private TimeSeries mDeepSleepSeries;
    private TimeSeries mVeryLightSleepSeries;
    private TimeSeries mLightSleepSeries;
    private TimeSeries mAwakeSeries;
    // Sleep Goal
    private TimeSeries mGoalSleepSeries;
    private XYSeriesRenderer mGoalSleepSeriesRenderer;
    private XYMultipleSeriesDataset mDataset;
    private XYMultipleSeriesRenderer mRenderer;
    private boolean isGraphReset;
    private int lastSelectedTab;
    private int currentTab;
    private int datalistTotalMeasurements;

    private Handler mHandler;

    //endregion


    //---------Yaxis Function Starts------------------//
    String    graphMaxRange;
    String    graphMinRange;
    int graphYGap;
    // Graph Goal
    private int goal;

    // Graph Y axis values
    public void setYAxisLabels(ArrayList<SleepAverage> sleepAverages, String modeName)
    {

        // An empty list skips all series and label work, but automatic Y labels are still turned
        // off and the graph properties still applied below.
        if(sleepAverages.size() > 0) {

            List<Double> dataPoints = new ArrayList<>();

            for (SleepAverage average : sleepAverages) {
               // Each entry adds the top of every stacked segment. For deep 60, light 120, very
               // light 30 and awake 10 minutes, the points are 60, 180, 210 and 220, so the range
               // max is the full bar.
               dataPoints.add(Double.valueOf(average.getDeepSleep()));
               dataPoints.add(Double.valueOf(average.getDeepSleep() + average.getLightSleep()));
               dataPoints.add(Double.valueOf(average.getLightSleep() + average.getDeepSleep() + average.getVeryLightSleep()));
               dataPoints.add(Double.valueOf(average.getDeepSleep() + average.getLightSleep() + average.getAwake() + average.getVeryLightSleep()));
           }

            // 0 and the goal are always included so the axis starts at zero and reaches the goal
            // line even when every bar is shorter. With a goal of 480 and a tallest bar of 220,
            // range[1] is 480.
            dataPoints.add(Double.valueOf(0));
            dataPoints.add(Double.valueOf(goal));



            int global_spinnerSelectedIndex_sleep = spinnerSleepGraphMode.getSelectedItemPosition();

            if (global_spinnerSelectedIndex_sleep != 0) {

                // Adding the same two points again changes neither min nor max.
                dataPoints.add(Double.valueOf(0));
                dataPoints.add(Double.valueOf(goal));

                // Four renderers means the goal renderer is absent, so the chart is rebuilt with
                // it. Afterwards there are five, so later calls skip the rebuild.
                if (mRenderer.getSeriesRendererCount() == 4) {

                    mDataset.clear();

                    mRenderer.removeAllRenderers();

                    // achartengine pairs series and renderers by index. The goal series and its
                    // renderer go first so both lists stay aligned.
                    mDataset.addSeries(mGoalSleepSeries);
                    mRenderer.addSeriesRenderer(mGoalSleepSeriesRenderer);

                    mDataset.addSeries(mAwakeSeries);
                    mDataset.addSeries(mVeryLightSleepSeries);
                    mDataset.addSeries(mLightSleepSeries);
                    mDataset.addSeries(mDeepSleepSeries);

                    // These colors must stay in the same order as the four addSeries calls above:
                    // awake, very light, light, deep.
                    int[] colors = {getResources().getColor(R.color.sleep_graph_awake), getResources().getColor(R.color.sleep_graph_very_light), getResources().getColor(R.color.sleep_graph_light), getResources().getColor(R.color.sleep_graph_deep)};

                    for (int i = 0; i < 4; i++) {
                        XYSeriesRenderer renderer = new XYSeriesRenderer();
                        renderer.setColor(colors[i]);

                        mRenderer.addSeriesRenderer(renderer);

                    }
                }
            } else {
                // Spinner index 0 shows no goal line, so the goal series and its renderer are
                // taken out.
                mDataset.removeSeries(mGoalSleepSeries);
                mRenderer.removeSeriesRenderer(mGoalSleepSeriesRenderer);

            }

            // Y* values
            // Get min max value from corresponding dataset.
            double[] range = MathHelper.minmax(dataPoints);

            int[] yAxisMaxAndMinValues;
            // The lower bound is always 0. The max is range[1] truncated to whole minutes.
            yAxisMaxAndMinValues = SleepChartFragment.getYAxisMaxAndMinValues(0, (int) range[1]);

            int yAxisMin = yAxisMaxAndMinValues[0];
            int yAxisMax = yAxisMaxAndMinValues[1];
            int yAxisYGap = yAxisMaxAndMinValues[2];

            graphMinRange = Utilities.convertMinutesIntoTime(yAxisMin, true);
           graphMaxRange = Utilities.convertMinutesIntoTime((int) range[1], true);

           Utilities.convertMinutesIntoTime(yAxisYGap, true);

           // Calculating graphMaxRange: the hour of the largest value plus 4 (even) or 5 (odd)
           int hour;

           String str = Utilities.convertMinutesIntoTime((int) range[1], true);
           // This relies on the hour being the text before the first colon. Any other shape throws
           // NumberFormatException.
           int maxri = Integer.parseInt(str.split(":")[0]);
           hour = Integer.parseInt(graphMaxRange.split(":")[0]);
           // maxri and hour come from the same string, so they are equal here. An even hour gets
           // +4 and an odd one +5, so the result is always even. Both 7:30 and 8:15 give "12:00".
           if(hour%2==0)
               hour = maxri + 4;
           else
               hour = maxri + 5;

           graphMaxRange = Integer.toString(hour);
           graphMaxRange += ":00";


           graphYGap = 1;


           // The axis bounds come from getYAxisMaxAndMinValues, not from the graphMaxRange string.
           mRenderer.setYAxisMin(yAxisMin);
           mRenderer.setYAxisMax(yAxisMax);

           List<Double> yAxisYValues = SleepChartFragment.getLabels(yAxisMin, yAxisMax, yAxisYGap);

           // With 11 or more labels, every other one is dropped so the axis text does not crowd.
           if (yAxisYValues.size() >= 11) {

               List<Double> convertedYLabels  = GraphUtilities.removeOddLabels(yAxisYValues);

               mRenderer.clearYTextLabels();
               for (Double value : convertedYLabels) {

                   // The value is rounded to the nearest minute before it is formatted.
                   String convertedTimeDifference = Utilities.convertMinutesIntoTime((int) Math.round(value.doubleValue()), true);

                   // The trailing spaces keep the label text apart from the axis.
                   mRenderer.addYTextLabel(value.doubleValue(), (convertedTimeDifference + "   "));

               }

           }
           else {
               mRenderer.clearYTextLabels();
               for (Double value : yAxisYValues) {

                   String convertedTimeDifference = Utilities.convertMinutesIntoTime((int) Math.round(value.doubleValue()), true);


                   mRenderer.addYTextLabel(value.doubleValue(), (convertedTimeDifference + "   "));

               }
           }

        }
        // 0 turns off achartengine's numeric Y labels, so only the time text labels above are
        // drawn.
        mRenderer.setYLabels(0);
        setGraphViewProperty();

    }

   //----------------Y axis function ends here -----------------------

    // Check if footer button has to be visible.
    private void setFooterView() {

        // Two entries of mSleepItems are not counted as measurements. With 12 items and 15 in
        // total, 10 < 15 and the footer button shows.
        if (mSleepItems.size() - 2 < datalistTotalMeasurements) {

            mFooterButton.setVisibility(View.VISIBLE);
            mLayoutWhite.setVisibility(View.GONE);

        } else {

            mFooterButton.setVisibility(View.GONE);
            mLayoutWhite.setVisibility(View.VISIBLE);

        }
    }

    // Format using Date Format according to format settings. If passing Date format then Always pass 3 Params : example ("dd-MM-yyyy","","10-10-2020")
    private String getFormattedDate(String inputDateFormat, String outputDateFormat, String date) {


        String formattedDate = "";

        SimpleDateFormat format = new SimpleDateFormat(inputDateFormat,Locale.getDefault());

     try {

            if ((date != null) && (!date.equals("")) && date.length() > 0) {

                Date dateObj = format.parse(date);

                // "yyyy-MM-dd" becomes "MM-dd". Any other format keeps its first five characters,
                // for example "dd-MM-yyyy" becomes "dd-MM".
                String dateFormat = (Constants.DATE_FORMAT.equalsIgnoreCase("yyyy-MM-dd")) ? Constants.DATE_FORMAT.substring(5, Constants.DATE_FORMAT.length()) : Constants.DATE_FORMAT.substring(0, 5);

                SimpleDateFormat inputFormat = new SimpleDateFormat(dateFormat,Locale.getDefault());

                formattedDate = inputFormat.format(dateObj);

            }

        } catch (ParseException e) {

            e.printStackTrace();

        }


        return formattedDate;

    }

    /**
     * Mode names are compared case-sensitively, and month matches only "MONTH". An unknown mode or
     * a currentTab past the list end leaves gdc without dates, yet the count task still runs.
     */
    private void selectTab(int position) {

        GraphDateClass gdc = new GraphDateClass();

        // Get Selected Tab's Start and End Date
        if (currentGraphModeText.equals("Day")) {

            if ((graphDateClassesForDay != null) && (graphDateClassesForDay.size() > currentTab)) {
                gdc.setStartDate(graphDateClassesForDay.get(currentTab).getStartDate());
                gdc.setEndDate(graphDateClassesForDay.get(currentTab).getEndDate());

            }
        } else if (currentGraphModeText.equals("Week")) {

            if ((graphDateClassesForWeek != null) && (graphDateClassesForWeek.size() > currentTab)) {
                gdc.setStartDate(graphDateClassesForWeek.get(currentTab).getStartDate());
                gdc.setEndDate(graphDateClassesForWeek.get(currentTab).getEndDate());

            }

        } else if (currentGraphModeText.equals("MONTH")) {

            if ((graphDateClassesForMonth != null) && (graphDateClassesForMonth.size() > currentTab)) {
                gdc.setStartDate(graphDateClassesForMonth.get(currentTab).getStartDate());
                gdc.setEndDate(graphDateClassesForMonth.get(currentTab).getEndDate());

            }
        } else if (currentGraphModeText.equals("Year")) {

            if ((graphDateClassesForYear != null) && (graphDateClassesForYear.size() > currentTab)) {
                gdc.setStartDate(graphDateClassesForYear.get(currentTab).getStartDate());
                gdc.setEndDate(graphDateClassesForYear.get(currentTab).getEndDate());
            }
        }

        // The count runs on the thread pool, concurrently with fillData below.
        new FetchCountOfSleepMeasurementTaskForDatalistByDate().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, gdc);

        // Set before fillData so that call sees the new tab and the reset flag.
        lastSelectedTab = position;
        isGraphReset = true;
        fillData();

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

       Log.d(TAG, "SleepFragmentNew :: onActivityResult :RequestCode : " + requestCode + "  ::  ResultCode : " + resultCode);
        log.debug(TAG + "SleepFragmentNew :: onActivityResult ");

        // Request code 1029 clears the cache.
        if(requestCode == 1029)
        {
            Utilities.deleteCache(getActivity());
        }
    }

    /**
     * Shows the connection row only for AS devices. It reports either live sync or connected
     * status, or the last connection time.
     */
    private void setConnectionStatus() {

        if (connectionStatusLayout != null && Utilities.isASDevices()) {
            connectionStatusLayout.setVisibility(View.VISIBLE);

            // && binds tighter than ||. The preference gates only the ScannerService and SAS82
            // flags, while SAS87 or SAS88 connected shows "connected" regardless of it.
            if (sharedPreferences.getBoolean("ConnectionStatusActivitySensor", false)&&
                    (ScannerService.AnalogWatchConnected || ScannerServiceSAS82.AnalogWatchConnected)||
                    ScannerServiceSAS87.AnalogWatchConnected || ScannerServiceSAS88.AnalogWatchConnected) {

                getActivity().runOnUiThread(new Runnable() {
                    public void run() {

                        // Only the first sync flag set, in the order SAS80, SAS82, SAS87, SAS88,
                        // is shown.
                        if (BleConstants.isSAS80DataSync) {
                            tvLastConnectedDeviceText.setVisibility(View.VISIBLE);
                            tvLastConnectedDeviceText.setText(getResources().getString(R.string.SAS80_syncronizing));
                            tvLastConnectedDeviceTimestamp.setVisibility(View.GONE);
                        } else if (BleConstants.isSAS82DataSync) {
                            tvLastConnectedDeviceText.setVisibility(View.VISIBLE);
                            tvLastConnectedDeviceText.setText(getResources().getString(R.string.SAS82_syncronizing));
                            tvLastConnectedDeviceTimestamp.setVisibility(View.GONE);
                        } else if (BleConstants.isSAS87DataSync) {
                            tvLastConnectedDeviceText.setVisibility(View.VISIBLE);
                            tvLastConnectedDeviceText.setText(getResources().getString(R.string.SAS87_syncronizing));
                            tvLastConnectedDeviceTimestamp.setVisibility(View.GONE);
                        } else if (BleConstants.isSAS88DataSync) {
                            tvLastConnectedDeviceText.setVisibility(View.VISIBLE);
                            tvLastConnectedDeviceText.setText(getResources().getString(R.string.SAS88_syncronizing));
                            tvLastConnectedDeviceTimestamp.setVisibility(View.GONE);
                        } else {
                            tvLastConnectedDeviceTimestamp.setVisibility(View.VISIBLE);
                            tvLastConnectedDeviceText.setVisibility(View.GONE);
                            tvLastConnectedDeviceTimestamp.setText(getResources().getString(com.obbetia.connect.healthmanager.core.R.string.ScaleOverview_Connection_Status_Connected));
                        }
                        imgLastConnectedDeviceIndicator.setImageResource(R.drawable.normal_value_indicator_dot);


                    }
                });

            } else {
                getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        tvLastConnectedDeviceText.setVisibility(View.VISIBLE);
                        tvLastConnectedDeviceTimestamp.setVisibility(View.VISIBLE);

                        tvLastConnectedDeviceText.setText(getResources().getString(R.string.last_connected) + ":");

                        progressBarLayout.setVisibility(View.GONE);
                        // If the timestamp was never stored, the default 0 gives the epoch date.
                        String lastsyncTime = Utilities.getFormattedConnectionStatusTime(new Date(sharedPreferences.getLong("LastConnectionTimeStampActivitySensor", 0)));
                        tvLastConnectedDeviceTimestamp.setText(" " + lastsyncTime);
                        imgLastConnectedDeviceIndicator.setImageResource(R.drawable.veryhigh_value_indicator_dot);


                    }
                });

            }
        } else {
            connectionStatusLayout.setVisibility(View.INVISIBLE);
        }
    }

    @Subscribe
    public void onActivitySensorConnectionStatus(ActivitySensorConnectionStatus activitySensorConnectionStatus) {

        // Otto events can arrive while the fragment is detached, when getActivity() returns null.
        if (getActivity() != null && isAdded()) {
            if (activitySensorConnectionStatus.getActivitySensorConnectionStatus()) {
                if (getActivity() != null && isAdded()) {
                    getActivity().runOnUiThread(() -> {

                        if (connectionStatusLayout != null && Utilities.isASDevices()) {
                            connectionStatusLayout.setVisibility(View.VISIBLE);
                            llSASFixConnection.setVisibility(View.GONE);
                            llSASConnected.setVisibility(View.VISIBLE);

                        } else {
                            connectionStatusLayout.setVisibility(View.GONE);
                        }

                        // The refresh runs on mHandler 50 ms later, after the visibility changes
                        // above. mHandler must already be set.
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {

                                fillData();
                                setFooterView();

                            }
                        }, 50);
                        //Sleep page data will be refreshed here

                    });
                }

            } else {
                if (getActivity() != null && isAdded()) {
                    getActivity().runOnUiThread(() -> {
                        connectionStatusLayout.setVisibility((connectionStatusLayout != null && Utilities.isASDevices()) ? View.VISIBLE : View.GONE);
                        if (Constants.isBackgroundDataTrasnferSAS80 || Constants.isBackgroundDataTrasnferSAS82 || Constants.isBackgroundDataTrasnferSAS87 || Constants.isBackgroundDataTrasnferSAS88) {

                            // The progress row shows while any device is in background transfer,
                            // and all four devices use the same message.
                            progressBarLayout.setVisibility(View.VISIBLE);

                            if (Constants.isBackgroundDataTrasnferSAS80) {
                                String loadingMsg = getResources().getString(R.string.dialog_activitySync_msg);
                                tv_progress_circle.setText(loadingMsg);
                            } else if (Constants.isBackgroundDataTrasnferSAS82) {
                                String loadingMsg = getResources().getString(R.string.dialog_activitySync_msg);
                                tv_progress_circle.setText(loadingMsg);
                            } else if (Constants.isBackgroundDataTrasnferSAS87) {
                                String loadingMsg = getResources().getString(R.string.dialog_activitySync_msg);
                                tv_progress_circle.setText(loadingMsg);
                            } else if (Constants.isBackgroundDataTrasnferSAS88) {
                                String loadingMsg = getResources().getString(R.string.dialog_activitySync_msg);
                                tv_progress_circle.setText(loadingMsg);
                            }
                        } else {
                            progressBarLayout.setVisibility(View.GONE);
                        }
                        // Sync flags take priority over the connected check below, in the order
                        // SAS80, SAS82, SAS87, SAS88.
                        if (BleConstants.isSAS80DataSync) {
                            llSASFixConnection.setVisibility(View.GONE);
                            llSASConnected.setVisibility(View.VISIBLE);
                            tvLastConnectedDeviceText.setVisibility(View.VISIBLE);
                            tvLastConnectedDeviceText.setText(getResources().getString(R.string.SAS80_syncronizing));
                            tvLastConnectedDeviceTimestamp.setVisibility(View.GONE);
                        } else if (BleConstants.isSAS82DataSync) {
                            llSASFixConnection.setVisibility(View.GONE);
                            llSASConnected.setVisibility(View.VISIBLE);
                            tvLastConnectedDeviceText.setVisibility(View.VISIBLE);
                            tvLastConnectedDeviceText.setText(getResources().getString(R.string.SAS82_syncronizing));
                            tvLastConnectedDeviceTimestamp.setVisibility(View.GONE);
                        } else if (BleConstants.isSAS87DataSync) {
                            llSASFixConnection.setVisibility(View.GONE);
                            llSASConnected.setVisibility(View.VISIBLE);
                            tvLastConnectedDeviceText.setVisibility(View.VISIBLE);
                            tvLastConnectedDeviceText.setText(getResources().getString(R.string.SAS87_syncronizing));
                            tvLastConnectedDeviceTimestamp.setVisibility(View.GONE);
                        } else if (BleConstants.isSAS88DataSync) {
                            llSASFixConnection.setVisibility(View.GONE);
                            llSASConnected.setVisibility(View.VISIBLE);
                            tvLastConnectedDeviceText.setVisibility(View.VISIBLE);
                            tvLastConnectedDeviceText.setText(getResources().getString(R.string.SAS88_syncronizing));
                            tvLastConnectedDeviceTimestamp.setVisibility(View.GONE);
                        } else {
                            tvLastConnectedDeviceTimestamp.setVisibility(View.VISIBLE);
                            // Unlike setConnectionStatus, this check does not consult the stored
                            // connection preference.
                            if (ScannerService.AnalogWatchConnected || ScannerServiceSAS82.AnalogWatchConnected ||
                                ScannerServiceSAS87.AnalogWatchConnected || ScannerServiceSAS88.AnalogWatchConnected) {
                                llSASFixConnection.setVisibility(View.GONE);
                                llSASConnected.setVisibility(View.VISIBLE);
                                tvLastConnectedDeviceText.setVisibility(View.GONE);
                                tvLastConnectedDeviceTimestamp.setText(getResources().getString(com.obbetia.connect.healthmanager.core.R.string.ScaleOverview_Connection_Status_Connected));

                            } else {
                                llSASFixConnection.setVisibility(View.VISIBLE);
                                llSASConnected.setVisibility(View.GONE);
                                tvLastConnectedDeviceText.setVisibility(View.VISIBLE);

                                tvLastConnectedDeviceText.setText(getResources().getString(R.string.last_connected) + ":");

                                progressBarLayout.setVisibility(View.GONE);
                                String lastsyncTime = Utilities.getFormattedConnectionStatusTime(new Date(sharedPreferences.getLong("LastConnectionTimeStampActivitySensor", 0)));
                                tvLastConnectedDeviceTimestamp.setText(" " + lastsyncTime);
                                imgLastConnectedDeviceIndicator.setImageResource(R.drawable.veryhigh_value_indicator_dot);

                            }
                        }
                    });
                }
            }
        }
    }


}
