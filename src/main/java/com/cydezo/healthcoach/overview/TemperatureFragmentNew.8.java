package com.cydezo.healthcoach.overview;

import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.obbetia.connect.healthmanager.core.json.TemperatureMeasurements;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.core.util.GraphUtilities;
import com.obbetia.connect.healthmanager.data.datahelper.TemperatureDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.TemperatureGraphData;
import com.gardedex.connect.HealthForYou.R;
import com.gardedex.connect.HealthForYou.logger.Logger;
import com.gardedex.connect.HealthForYou.logger.LoggerFactory;
import com.dalnenor.bleapi.events.TemperatureConnectionStatus;
import com.dalnenor.bleapi.events.TemperatureDeviceConnected;
import com.dalnenor.bleapi.events.TemperatureDeviceDisconnected;
import com.cydezo.healthcoach.helper.GraphDatalistHelper;
import com.cydezo.util.GraphDateClass;
import com.squareup.otto.Subscribe;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import org.achartengine.GraphicalView;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

public class TemperatureFragmentNew extends BaseGraphFragment implements View.OnClickListener {
    private static final String TAG;

    //shared pref
    private SharedPreferences sharedPreferences;

    // Logging
    private final Logger log = LoggerFactory.getLogger(TemperatureFragmentNew.class);

    //Overview layout
    private LinearLayout mOverviewLayout;
    private RelativeLayout connectionStatusLayoutTemperature;
    private Handler mHandler;
    private TextView tvLastConnectedDeviceText, tvLastConnectedDeviceTimestamp;
    private ImageView imgLastConnectedDeviceIndicator;
    private TextView txtShare;
    private ImageView imgShare;

    private ArrayList<GraphDateClass> graphDateClassesForWeek = null;
    private ArrayList<GraphDateClass> graphDateClassesForMonth = null;
    private ArrayList<GraphDateClass> graphDateClassesForYear = null;

    private String currentSelectedGraph;
    private String currentGraph;
    private int currentGraphMode;
    private int currentTab;

    //Temperature
    private TemperatureDataHelper mTempreturedataHelper;

    // For Linechart
    private GraphicalView mChart;
    private XYMultipleSeriesRenderer mRenderer;

    private String strLastTimestamp;
    private int noOfMeasurements;

    private List<TempretureItem> mTempretureItems;

    private RelativeLayout rlShareView;

    /**
     * A list row: the overview row, the list header, or a measurement row. DEFAULT_SIZE is the
     * count of fixed leading rows, which clearTemperatureItems keeps.
     */
    private class TempretureItem implements Comparable<TempretureItem> {
        public static final int OVERVIEW = 0;
        public static final int LIST_HEADER = 1;
        public static final int LIST = 2;
        public static final int DEFAULT_SIZE = 2;
        public static final int NUMBER_OF_VIEWS = 3;
        public TemperatureMeasurements measurement;

        public int viewType;

        public TempretureItem(TemperatureMeasurements measurement, int viewType) {
            this.measurement = measurement;
            this.viewType = viewType;
        }

        @Override
        public int compareTo(TempretureItem o) {
            // The result depends only on the other item: 0 when it is a LIST row, 1 otherwise.
            if (o.viewType == LIST)
                return 0;
            else
                return 1;
        }
    }

    /**
     * Rebuilds the x-axis text labels for the current graph and tab. Old labels are cleared first
     * so none from a previous range remain.
     */
    private void setXLabelsAfterChange(ArrayList<TemperatureGraphData> mchartgraphData,
                                       String axisOption) {
        mRenderer.clearXTextLabels();
        int count = 1;
        Date sdate = null, date;
        Date edate = null;

        // Walk the data from the last entry backwards; the first date seen is the start, the last one the end
        int index = mchartgraphData.size() - 1;
        int storedLastIndex = index;
        while (index >= 0) {
            TemperatureGraphData graphData;
            {
                graphData = mchartgraphData.get(index);


                try {
                    if (axisOption.equals("Day") || axisOption.equals("Week") || axisOption.equals("MONTH")) {

                        if (currentGraphMode == 2) {
                            date = new SimpleDateFormat("MM-yyyy", Locale
                                    .getDefault()).parse(graphData.getMonth() + "-"
                                    + graphData.getYear());
                        } else if (currentGraphMode == 3) {
                            // Mode 3 uses the first date of the list returned for the entry's
                            // year.
                            date = GraphUtilities.getYearsStartEndDate(
                                    graphData.getYear()).get(0);
                        } else {
                            date = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
                                    .parse(graphData.getDate());
                        }
                    } else if (axisOption.equals("Year")) {
                        // On the Year axis, mode -1 is parsed like mode 2, as month and year.
                        if (currentGraphMode == 2 || currentGraphMode == -1) {
                            date = new SimpleDateFormat("MM-yyyy", Locale.getDefault())
                                    .parse(graphData.getMonth() + "-" + graphData.getYear());
                        } else if (currentGraphMode == 3) {
                            date = GraphUtilities.getYearsStartEndDate(graphData.getYear()).get(0);
                        } else {
                            date = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
                                    .parse(graphData.getDate());
                        }
                    } else {

                        // An axis option outside the known names yields a null date, which still
                        // takes the sdate or edate slot.
                        date = null;
                    }
                    // count advances even when parsing throws. If the first entry fails, sdate
                    // stays null; a later failure leaves edate at the last good date.
                    if (count == 1)
                        sdate = date;
                    else
                        edate = date;
                } catch (Exception e) {
                    Log.e(TAG, "setXLabelsAfterChange()", e);
                    log.error("setXLabelsAfterChange() - ", e);
                }
                count++;

                index--;
            }
        }
        int indx = storedLastIndex;
        // With exactly one entry the loop sets only sdate, so the range collapses to that single
        // date. With no entries both dates stay null.
        if (indx == 0) {
            edate = sdate;
        }
        // This is the span per graph mode, in ms. The default 86400000 is 24 h. Mode 1 gives
        // 604800000 (7 days), mode 2 gives 2678400000 (31 days), and mode 3 gives 32140800000 (372
        // days, or 12 × 31).
        long day = 86400000L;
        if (currentGraphMode == 2) {
            day = 2678400000L;
        } else if (currentGraphMode == 1) {
            day = 604800000L;
        } else if (currentGraphMode == 3) {
            day = 32140800000L;
        }

        if (currentGraph.equals("Day")) {
            List<Long> labelsTimeList;
            Date dateObj = null;
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            try {
                // This format/parse round trip drops the time of day, so labels start at midnight.
                // If it cannot be parsed back, edate becomes null.
                edate = sdf.parse(sdf.format(edate));
            } catch (ParseException e) {
                Log.e(TAG, "setXLabelsAfterChange()", e);
                log.error("setXLabelsAfterChange() - ", e);
                edate = null;
            }
            // Labels are spaced one day (86400000 ms) apart. The mode-dependent span is passed as
            // the last argument.
            labelsTimeList = GraphUtilities.generateDateLables(sdate, edate, 86400000L, day);

            String format;
            // If DATE_FORMAT is "yyyy-MM-dd", substring(5) keeps "MM-dd". Otherwise the first five
            // characters are kept, e.g. "dd.MM" from "dd.MM.yyyy". Either way the label shows day
            // and month only.
            if (Constants.DATE_FORMAT.equalsIgnoreCase("yyyy-MM-dd")) {
                format = Constants.DATE_FORMAT.substring(5, Constants.DATE_FORMAT.length());
            } else {
                format = Constants.DATE_FORMAT.substring(0, 5);
            }

            SimpleDateFormat df = new SimpleDateFormat(format.replace("yyyy", "yy"), Locale.getDefault());

            for (long millisecond : labelsTimeList) {
                dateObj = new Date(millisecond);
                String labelDate = df.format(dateObj);
                mRenderer.addXTextLabel(millisecond, labelDate);
            }

        } else if (currentGraph.equals("Week")) {
            List<Long> timeLables = new ArrayList<Long>();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            Date sDate = null, labelDate = null;
            try {
                // currentTab indexes the week ranges and must be within that list. A parse failure
                // leaves timeLables empty, so no labels are added.
                sDate = sdf.parse(graphDateClassesForWeek.get(currentTab).getStartDate());
                labelDate = sdf.parse(graphDateClassesForWeek.get(currentTab).getEndDate());
                // Week labels step 604800000 ms, i.e. 7 days.
                timeLables.addAll(GraphUtilities.generateDateLables(sDate, labelDate, 604800000L, day));
            } catch (ParseException e) {
                Log.e(TAG, "setXLabelsAfterChange()", e);
                log.error("setXLabelsAfterChange() - ", e);
            }

            String format;
            if (Constants.DATE_FORMAT.equalsIgnoreCase("yyyy-MM-dd")) {
                format = Constants.DATE_FORMAT.substring(5, Constants.DATE_FORMAT.length());
            } else {
                format = Constants.DATE_FORMAT.substring(0, 5);
            }

            SimpleDateFormat df = new SimpleDateFormat(format.replace("yyyy", "yy"), Locale.getDefault());
            for (long labelTime : timeLables) {
                Log.d("Week Labels", labelTime + " " + df.format(new Date(labelTime)));
                mRenderer.addXTextLabel(labelTime, df.format(new Date(labelTime)));

            }
        } else if (currentGraph.equals("MONTH")) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            Date sDate = null, endDate = null;
            List<Long> timeLables = new ArrayList<Long>();
            Calendar calendarstart = Calendar.getInstance();
            try {
                sDate = sdf.parse(graphDateClassesForMonth.get(currentTab).getStartDate());
                endDate = sdf.parse(graphDateClassesForMonth.get(currentTab).getEndDate());

                // The start date only supplies the month length. With a 31-day start month and an
                // end on day 15, diff is 15 - 31 = -16 and DATE becomes -15. The lenient Calendar
                // rolls this back into the previous month: the 16th when that month has 31 days.
                // Labels then span one month ending at endDate.
                calendarstart.setTime(sDate);
                int maxD = calendarstart.getActualMaximum(Calendar.DAY_OF_MONTH);
                calendarstart.setTime(endDate);
                int diff = calendarstart.get(Calendar.DAY_OF_MONTH) - maxD;
                calendarstart.set(Calendar.DATE, diff + 1);
                Date first = new Date(calendarstart.getTimeInMillis());
                // Month labels step 2678400000 ms, i.e. 31 days.
                timeLables.addAll(GraphUtilities.generateDateLables(first, endDate, 2678400000L, day));
            } catch (ParseException e) {
                Log.e(TAG, "setXLabelsAfterChange()", e);
                log.error("setXLabelsAfterChange() - ", e);
            }
            String format;
            if (Constants.DATE_FORMAT.equalsIgnoreCase("yyyy-MM-dd")) {
                format = Constants.DATE_FORMAT.substring(5, Constants.DATE_FORMAT.length());
            } else {
                format = Constants.DATE_FORMAT.substring(0, 5);
            }

            SimpleDateFormat df = new SimpleDateFormat(format.replace("yyyy", "yy"), Locale.getDefault());
            // Only every sixth label gets a text
            for (int i = 0; i < timeLables.size(); i++) {
                // Unlabelled positions still get an empty label so their x value stays registered
                // with the renderer.
                if (i % 6 == 0)
                    mRenderer.addXTextLabel(timeLables.get(i), df.format(new Date(timeLables.get(i))));
                else
                    mRenderer.addXTextLabel(timeLables.get(i), "");
            }
        } else if (currentGraph.equals("Year")) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            Date sDate = null, endDate = null;
            List<Long> timeLables = new ArrayList<Long>();
            Calendar calendarstart = Calendar.getInstance();
            try {
                sDate = sdf.parse(graphDateClassesForYear.get(currentTab).getStartDate());
                endDate = sdf.parse(graphDateClassesForYear.get(currentTab).getEndDate());
                calendarstart.setTime(endDate);
                // The end date moves to the first day of its month, so monthly labels fall on
                // month starts and not on the range's last day.
                calendarstart.set(Calendar.DATE, (calendarstart.getActualMinimum(Calendar.DAY_OF_MONTH)));
                endDate = new Date(calendarstart.getTimeInMillis());
                timeLables.addAll(GraphUtilities.generateDateLables(sDate, endDate, 2678400000L, day));
            } catch (ParseException e) {
                Log.e(TAG, "setXLabelsAfterChange()", e);
                log.error("setXLabelsAfterChange() - ", e);
            }
            // Year labels use the helper's year format, and every label gets text, unlike the
            // month view.
            String format = GraphDatalistHelper.getYearFormat(0, 2, 0);
            SimpleDateFormat df = new SimpleDateFormat(format, Locale.getDefault());
            for (int i = 0; i < timeLables.size(); i++) {
                mRenderer.addXTextLabel(timeLables.get(i), df.format(new Date(timeLables.get(i))));
            }

        }
        // Zero turns off achartengine's automatic numeric x labels, so only the text labels added
        // above are drawn.
        mRenderer.setXLabels(0);
        mChart.repaint();
    }

    private void initOverviewLayout() {
        if (mOverviewLayout != null) {
            initializeOverviewVariables();
            updateViewForOverview();
            noOfMeasurements = mTempreturedataHelper.getMeasurementsCount();
            strLastTimestamp = getLastTempretureMeasurementTimestamp();

            // Measurements are fetched only when a last timestamp exists. Otherwise the no-data
            // view is shown and nothing is queued.
            if (strLastTimestamp != null && !strLastTimestamp.isEmpty()) {
                // The request uses id -1, the last measurement time and a limit of 10 rows.
                MeasurementParam measurementParam = new MeasurementParam();
                measurementParam.setId(-1);
                measurementParam.setMeasurementTime(strLastTimestamp);
                measurementParam.setLimit(10);
                // The thread pool executor keeps this fetch from waiting behind AsyncTasks on the
                // default serial executor.
                new FetchTemperatureMeasurementTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, measurementParam);
            } else {
                hideTextViewForNoData();
            }
        }

    }

    private void initFilterGraphDataListLayout() {

        initializeGraphVariables();
        updateViewForGraph();
    }

    /**
     * Removes the measurement entries from the list, keeping the first two items.
     */
    private void clearTemperatureItems() {
        // A list that is null or shorter than the two fixed rows is left as is. At exactly two
        // rows the loop does not run.
        if (mTempretureItems == null || mTempretureItems.size() < TempretureItem.DEFAULT_SIZE) {
            return;
        }
        // Each pass removes whatever sits at index 2. A list of 7 loses 5 rows, leaving the
        // overview and header rows.
        for (int index = mTempretureItems.size(); index > TempretureItem.DEFAULT_SIZE; index--) {
            mTempretureItems.remove(TempretureItem.DEFAULT_SIZE);
        }
    }

    /**
     * Adds items to the measurement list.
     */
    private void addTempretureItems(List<TemperatureMeasurements> measurements) {
        for (TemperatureMeasurements measurement : measurements) {
            mTempretureItems.add(new TempretureItem(measurement, TempretureItem.LIST));
        }
    }

    /**
     * The status row is shown only when a device is stored. The pref flag decides between the
     * connected text and the last-connected time.
     */
    private void setConnectionStatus() {
        if (connectionStatusLayoutTemperature == null || !showSelectedTemperatureDevices()) {
            connectionStatusLayoutTemperature.setVisibility(View.INVISIBLE);
            return;
        }
        connectionStatusLayoutTemperature.setVisibility(View.VISIBLE);
        if (sharedPreferences.getBoolean("pref_connection_status_temperature", false)) {
            // Both branches touch views, so they run on the UI thread, and they are skipped when
            // the fragment has no activity.
            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        tvLastConnectedDeviceText.setVisibility(View.GONE);
                        tvLastConnectedDeviceTimestamp.setText(getResources()
                                .getString(com.obbetia.connect.healthmanager.core.R.string.ScaleOverview_Connection_Status_Connected));
                        imgLastConnectedDeviceIndicator.setImageResource(R.drawable.normal_value_indicator_dot);
                    }
                });
            }

        } else {
            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        tvLastConnectedDeviceText.setVisibility(View.VISIBLE);
                        tvLastConnectedDeviceText.setText(
                                getResources().getString(R.string.last_connected) + ":");
                        String connectedTime = com.cydezo.util.Utilities.getFormattedConnectionStatusTime(new Date(
                                sharedPreferences.getLong("pref_last_connection_timestamp_temperature", 0)));
                        tvLastConnectedDeviceTimestamp.setText(" " + connectedTime);
                        imgLastConnectedDeviceIndicator.setImageResource(R.drawable.veryhigh_value_indicator_dot);
                    }
                });
            }

        }
    }

    /**
     * Returns true only when both the device name and the MAC preference are stored. Null
     * preferences or any exception give false.
     */
    private boolean showSelectedTemperatureDevices() {
        try {
            boolean isDeviceExist = false;

            try {
                if (sharedPreferences != null) {
                    if (sharedPreferences.getString("pref_last_connected_device_name_temperature", null) == null) {

                    } else if (sharedPreferences.getString("pref_last_connected_device_mac_temperature", null) == null) {

                    } else {
                        isDeviceExist = true;
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, "showSelectedTemperatureDevices : " + e);
            }
            return isDeviceExist;
        } catch (Throwable t) {
            throw t;
        }
    }

    @Subscribe
    public void onTemperatureConnectionStatus(TemperatureConnectionStatus event) {
        boolean isDeviceConnected = event.getTemperatureConnectionStatus();

        if (isDeviceConnected) {
            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        // Here the row becomes GONE, while setConnectionStatus uses INVISIBLE,
                        // which keeps the row's space in the layout.
                        if (!(connectionStatusLayoutTemperature ==null || !showSelectedTemperatureDevices())) {
                            connectionStatusLayoutTemperature.setVisibility(View.VISIBLE);
                        }else{
                            connectionStatusLayoutTemperature.setVisibility(View.GONE);
                        }


                        // The connected text is applied 50 ms after the visibility change, on
                        // mHandler.
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {

                                tvLastConnectedDeviceText.setVisibility(View.GONE);
                                tvLastConnectedDeviceTimestamp.setText(getResources()
                                        .getString(com.obbetia.connect.healthmanager.core.R.string.ScaleOverview_Connection_Status_Connected));
                                imgLastConnectedDeviceIndicator.setImageResource(R.drawable.normal_value_indicator_dot);
                                setLastConnectedDeviceTextViewWidth();

                            }
                        }, 50);

                    }
                });


            }
        } else {
            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        if (!(connectionStatusLayoutTemperature ==null || !showSelectedTemperatureDevices())) {
                            connectionStatusLayoutTemperature.setVisibility(View.VISIBLE);
                        }else{
                            connectionStatusLayoutTemperature.setVisibility(View.GONE);
                        }

                        tvLastConnectedDeviceText.setVisibility(View.VISIBLE);
                        String connectedTime = com.cydezo.util.Utilities.getFormattedConnectionStatusTime(new Date(
                                sharedPreferences.getLong("pref_last_connection_timestamp_temperature", 0)));
                        tvLastConnectedDeviceText.setText(
                                getResources().getString(R.string.last_connected) + ":");
                        tvLastConnectedDeviceTimestamp.setText(" " + connectedTime);
                        imgLastConnectedDeviceIndicator.setImageResource(R.drawable.veryhigh_value_indicator_dot);
                        setLastConnectedDeviceTextViewWidth();
                    }
                });


            }
        }
    }

    @Subscribe
    public void onSFT76DeviceConnected(TemperatureDeviceConnected event) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    if (!(connectionStatusLayoutTemperature ==null || !showSelectedTemperatureDevices())) {
                        connectionStatusLayoutTemperature.setVisibility(View.VISIBLE);
                    }else{
                        connectionStatusLayoutTemperature.setVisibility(View.GONE);
                    }
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {

                            imgLastConnectedDeviceIndicator.setImageDrawable(getResources()
                                    .getDrawable(R.drawable.normal_value_indicator_dot));
                            setConnectionStatus();
                            setLastConnectedDeviceTextViewWidth();
                            mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {


                                }
                            }, 300);
                        }
                    }, 50);
                }
            });


        }

    }

    @Subscribe
    public void onSFT76DataTransferFinish(TemperatureDeviceDisconnected dataFinish) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    updateViewForOverview();
                    updateViewForGraph();
                    updateViewForDataList();
                    if (!(connectionStatusLayoutTemperature ==null || !showSelectedTemperatureDevices())) {
                        connectionStatusLayoutTemperature.setVisibility(View.VISIBLE);
                    }else{
                        connectionStatusLayoutTemperature.setVisibility(View.GONE);
                    }

                    String connectedTime = com.cydezo.util.Utilities.getFormattedConnectionStatusTime(new Date(
                            sharedPreferences.getLong("pref_last_connection_timestamp_temperature", 0)));
                    tvLastConnectedDeviceText.setVisibility(View.VISIBLE);
                    tvLastConnectedDeviceText.setText(
                            getResources().getString(R.string.last_connected) + ":");
                    tvLastConnectedDeviceTimestamp.setText(" " + connectedTime);
                    imgLastConnectedDeviceIndicator.setImageResource(R.drawable.veryhigh_value_indicator_dot);
                    // This re-reads the connection pref and may overwrite the texts and indicator
                    // set just above.
                    setConnectionStatus();
                    setLastConnectedDeviceTextViewWidth();

                }
            });
        }

    }

    /**
     * Expects "yyyy-MM-dd HH:mm:ss" and returns null when the string does not parse.
     */
    public Date getDate(String datestr) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        try {
            return sdf.parse(datestr);
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Arguments for FetchTemperatureMeasurementTask: a row id, a measurement time and a row limit.
     */
    private class MeasurementParam {
        private int id;
        private String measurementTime;
        private int limit;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getMeasurementTime() {
            return measurementTime;
        }

        public void setMeasurementTime(String measurementTime) {
            this.measurementTime = measurementTime;
        }

        public int getLimit() {
            return limit;
        }

        public void setLimit(int limit) {
            this.limit = limit;
        }
    }

    private String getGraphType() {
        String type = "";

        // Only the three known graph names pass through; any other selection yields an empty
        // string.
        if (currentSelectedGraph.equals("forhead temperature"))
            type = "forhead temperature";
        else if (currentSelectedGraph.equals("ear temperature"))
            type = "ear temperature";
        else if (currentSelectedGraph.equals("object temperature"))
            type = "object temperature";

        return type;
    }



    /**
     * The share row is always made visible. Disabling only stops clicks and greys the text and
     * icon.
     */
    private void handleShareView(boolean isEnabled) {
        rlShareView.setVisibility(View.VISIBLE);
        txtShare.setClickable(isEnabled);
        imgShare.setClickable(isEnabled);
        imgShare.setImageDrawable(com.cydezo.util.Utilities.getShareIconChangeDrawable(getActivity(), getResources().getColor(R.color.hfy_temp), isEnabled, getResources().getDrawable(R.drawable.share_thermometer)));
        txtShare.setTextColor(getResources().getColor(isEnabled ? R.color.hfy_temp : R.color.hfy_grey));
    }

    boolean isShareStopByPermission;

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Empty or null results return before super is called.
        if (grantResults == null || permissions == null || grantResults.length == 0 || permissions.length == 0) {
            return;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 2: {
                // Resume sharing once the storage permission is granted
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // shareView runs again only when a share was stopped earlier for this
                    // permission.
                    if (isShareStopByPermission) {
                        shareView();
                    }
                } else {

                    Toast.makeText(getActivity(), R.string.permission_denied_message_write_external_storage,
                            Toast.LENGTH_LONG).show();
                }
                return;

            }
        }
    }
}
