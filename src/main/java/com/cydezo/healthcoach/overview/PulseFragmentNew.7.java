package com.cydezo.healthcoach.overview;

import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.core.util.GraphUtilities;
import com.obbetia.connect.healthmanager.data.datahelper.PulseDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.PulseOxiGraphData;
import com.google.android.material.tabs.TabLayout;
import com.gardedex.connect.HealthForYou.logger.Logger;
import com.gardedex.connect.HealthForYou.logger.LoggerFactory;
import com.dalnenor.bleapi.enums.POMeasurements;
import com.cydezo.TabbedActivity;
import com.cydezo.healthcoach.events.OverviewDataUpdateEvent;
import com.cydezo.healthcoach.helper.GraphDatalistHelper;
import com.cydezo.util.Enumeration;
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
import org.achartengine.model.TimeSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

public class PulseFragmentNew extends BaseGraphFragment implements View.OnClickListener {

    private static final String TAG;
    private final Logger log = LoggerFactory.getLogger(PulseFragmentNew.class);


    private List<PulseOxiItem> mPulseOxiItems;

    private LinearLayout mOverviewLayout;

    private TextView tvMeasurementTimestamp;

    private TabLayout mTabLayout = null;

    private PulseOxiListAdapter mAdapter;

    private ArrayList<GraphDateClass> graphDateClassesForDay = null;
    private ArrayList<GraphDateClass> graphDateClassesForWeek = null;
    private ArrayList<GraphDateClass> graphDateClassesForMonth = null;
    private ArrayList<GraphDateClass> graphDateClassesForYear = null;

    private int currentTab;
    private int currentGraphMode;

    private String currentGraphType;
    private String currentGraph;
    private String currentGraphModeText;

    private XYMultipleSeriesRenderer mRenderer = null;
    private PulseDataHelper mPulsedataHelper;
    private GraphicalView mChart = null;
    private TimeSeries mDiastolicSeries = null;

    private TimeSeries mSystolicSeries = null;

    private TimeSeries mPulseSeries = null;

    private int currentPosition;
    private int requestFrom;
    private String strLastTimestamp;
    private int overViewCurrentMeasurementId;
    private int noOfMeasurements;

    ArrayList<POMeasurements> dataList;

    ArrayList<PulseOxiGraphData> pulseOxiGraphDatas;
    private boolean isRecordUpdatedForGraphAndDatalist;


    /**
     * Reloads the pulse data and refreshes the views after a data or settings update.
     */
    @Subscribe
    public void onOverviewDataUpdate(OverviewDataUpdateEvent event) {

        Log.d(TAG, "Pulse data -> " + event.isPulseOxiDataUpdated());
        ((TabbedActivity) getActivity()).updateOverViewForDataUpdate(event);
        if (event.isPulseDataUpdated()) {
            requestFrom = Enumeration.DataRequestedFrom.OVERVIEW.getValue();
            Calendar cal = Calendar.getInstance();
            SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            strLastTimestamp = mPulsedataHelper.getLastPOMeasurementTimestamp();
            noOfMeasurements = mPulsedataHelper.getMeasurementsCount();
            if (strLastTimestamp != null && !strLastTimestamp.equals("") && noOfMeasurements != 0) {
                if (dataList != null && dataList.size() > 0) {
                    GraphDateClass graphDateClass = new GraphDateClass();
                    // Index 0 is treated as the newest loaded row and the last index as the
                    // oldest. The reload covers the oldest loaded start through the end of the
                    // latest measurement's day, so rows already shown are fetched again together
                    // with new ones.
                    String startDate = dataList.get(dataList.size() - 1).getStartTime();
                    currentPosition = 0;
                    overViewCurrentMeasurementId = dataList.get(0).getPOMeasurementId();
                    try {

                        cal.setTime(dateFormatter.parse(startDate));
                        graphDateClass.setStartDate(dateFormatter.format(cal.getTime()));

                        cal.setTime(dateFormatter.parse(strLastTimestamp));
                        // Extends the end to the maximum of that day so later measurements on the
                        // same day fall inside the range.
                        cal.setTime(GraphDatalistHelper.getMaximumOfDay(cal.getTime()));
                        graphDateClass.setEndDate(dateFormatter.format(cal.getTime()));

                        // Runs on the thread pool rather than AsyncTask's default serial executor,
                        // so this fetch and the graph fetch below can run at the same time.
                        new FetchPulseOxiMeasurementTaskBetweenDates().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, graphDateClass);//fetch all data between dates

                    } catch (Exception e) {
                        // A parse failure only skips this fetch. The flag and graph fetch below
                        // still run.
                        e.printStackTrace();
                    }
                } else {
                    // First-time fetch: up to 10 measurements, up to the end of the latest
                    // measurement's day.
                    MeasurementParam measurementParam = new MeasurementParam();
                    measurementParam.setId(-1);
                    measurementParam.setLimit(10);
                    try {
                        cal.setTime(dateFormatter.parse(strLastTimestamp));
                        cal.setTime(GraphDatalistHelper.getMaximumOfDay(cal.getTime()));

                        String dateString = dateFormatter.format(cal.getTime());

                        measurementParam.setMeasurementTime(dateString);
                        new FetchPOMeasurementTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, measurementParam);//for first time
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
                // Set before the graph task starts so the task can see that the graph and the list
                // were refreshed together.
                isRecordUpdatedForGraphAndDatalist = true;
                String graphParams[] = {currentGraphType, currentGraphModeText};
                new FetchGraphMeasurementTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, graphParams);//graph update
            } else {
                //show no data text and clear data from graph
                dataList.clear();
                clearPulseOxiItems();

                graphDateClassesForDay.clear();
                graphDateClassesForMonth.clear();
                graphDateClassesForWeek.clear();
                graphDateClassesForYear.clear();

                mDiastolicSeries.clear();
                mSystolicSeries.clear();
                mPulseSeries.clear();

                // Otto delivers on the posting thread, so view work is posted to the UI thread.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideTextViewForNoData();
                        mAdapter.notifyDataSetChanged();
                        setNewGraph(true);
                        mChart.repaint();
                    }
                });
            }
        }
        if (event.isSettingsUpdated()) {
            boolean isDataSetChanged = false;
            if (Constants.isLanguageChanged) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updateViewForOverview();
                        updateViewForGraph();
                        updateViewForDataList();
                        updateViewForStickyHeader();
                    }
                });
                // The flags are static in Constants, so resetting them here clears them for every
                // other reader too.
                Constants.isLanguageChanged = false;
                isDataSetChanged = true;
            }
            boolean setDateTime = false;
            if (Constants.isDateFormatChanged) {


                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        if (mTabLayout != null && mTabLayout.getChildCount() > 0) {

                            ArrayList<String> dateList = mPulsedataHelper.getPulseDates(Constants.USER_ID);
                            // The mode text must match these exact strings, including "MONTH" in
                            // upper case. Each list used must be non-empty because get(0) is read.
                            if (currentGraphModeText.equals("Day")) {
                                GraphDatalistHelper.generateTabLabelsForRecords(currentGraphModeText,
                                        graphDateClassesForDay.get(0).getStartDate(),
                                        graphDateClassesForDay.get(graphDateClassesForDay.size() - 1).getEndDate(), dateList);
                            }
                            if (currentGraphModeText.equals("Week")) {
                                GraphDatalistHelper.generateTabLabelsForRecords(currentGraphModeText,
                                        graphDateClassesForWeek.get(0).getStartDate(),
                                        graphDateClassesForWeek.get(graphDateClassesForWeek.size() - 1).getEndDate(), dateList);
                            }
                            if (currentGraphModeText.equals("MONTH")) {
                                GraphDatalistHelper.generateTabLabelsForRecords(currentGraphModeText,
                                        graphDateClassesForMonth.get(0).getStartDate(),
                                        graphDateClassesForMonth.get(graphDateClassesForMonth.size() - 1).getEndDate(), dateList);
                            }
                            if (currentGraphModeText.equals("Year")) {
                                GraphDatalistHelper.generateTabLabelsForRecords(currentGraphModeText,
                                        graphDateClassesForYear.get(0).getStartDate(),
                                        graphDateClassesForYear.get(graphDateClassesForYear.size() - 1).getEndDate(), dateList);
                            }

                            setXLabelsAfterChange(pulseOxiGraphDatas, currentGraphModeText);

                        }
                    }
                });
                Constants.isDateFormatChanged = false;
                isDataSetChanged = true;
                setDateTime = true;
            }
            if (Constants.isTimeFormatChanged) {
                Constants.isTimeFormatChanged = false;
                isDataSetChanged = true;
                setDateTime = true;
            }
            // The unit flag is only reset. No view here is refreshed for it.
            if (Constants.isUnitFormatChanged) {
                Constants.isUnitFormatChanged = false;
            }
            if (setDateTime) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The timestamp is redrawn only if one is already shown, using the row at
                        // currentPosition.
                        if (tvMeasurementTimestamp != null && !tvMeasurementTimestamp.getText().toString().equals("")) {
                            setMeasurementDateTime(dataList.get(currentPosition));
                        }
                    }
                });
            }
            // The adapter is refreshed only when the list holds more than two items, the count of
            // DEFAULT_SIZE.
            if (mPulseOxiItems != null && mPulseOxiItems.size() > 2 && isDataSetChanged) {

                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mAdapter.setDateFormat();
                        mAdapter.notifyDataSetChanged();
                    }
                });
            }


        }
    }

    /**
     * Rebuilds the X-axis text labels for the current tab after the date format changed, then
     * repaints the chart.
     */
    private void setXLabelsAfterChange(ArrayList<PulseOxiGraphData> dataList, String graphMode) {
        mRenderer.clearXTextLabels();
        Date startDate = null;
        Date endDate = null;
        // Walks dataList from the last index to 0. The first date visited becomes startDate, and
        // each later one overwrites endDate, so endDate ends as the date of index 0. A date that
        // fails to parse is stored as null.
        int i = dataList.size() - 1;
        int a = 1;
        for (int j = dataList.size() - 1; j >= 0; j--) {
            PulseOxiGraphData pulseGraphData = dataList.get(j);
            Date d = null;
            try {
                if (graphMode.equals("Day") || graphMode.equals("Week") || graphMode.equals("MONTH")) {
                    // Mode 2 maps to the first day of the month and mode 3 to the first date from
                    // getYearsStartEndDate. Every other mode parses the full date string.
                    if (currentGraphMode == 2) {
                        // Builds a string such as "3-2020", which parses to March 1, 2020.
                        d = new SimpleDateFormat("MM-yyyy", Locale.getDefault()).parse(pulseGraphData.getMonth() + "-" + pulseGraphData.getYear());
                    } else if (currentGraphMode == 3) {
                        List<Date> dateList = GraphUtilities.getYearsStartEndDate(pulseGraphData.getYear());
                        d = dateList.get(0);
                    } else if (currentGraphMode == 4) {
                        d = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).parse(pulseGraphData.getDate());
                    } else {
                        d = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).parse(pulseGraphData.getDate());
                    }

                } else if (graphMode.equals("Year")) {
                    if (currentGraphMode == 2 || currentGraphMode == -1) {
                        d = new SimpleDateFormat("MM-yyyy", Locale.getDefault()).parse(pulseGraphData.getMonth() + "-" + pulseGraphData.getYear());
                    } else if (currentGraphMode == 3) {
                        List<Date> dateList = GraphUtilities.getYearsStartEndDate(pulseGraphData.getYear());
                        d = dateList.get(0);
                    } else if (currentGraphMode == 4) {
                        d = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).parse(pulseGraphData.getDate());
                    } else {
                        d = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).parse(pulseGraphData.getDate());
                    }
                }


                if (a == 1) {
                    startDate = d;
                } else {
                    endDate = d;
                }
            } catch (Exception e) {
                Log.e(TAG, "setXLabelsAfterChange()", e);
                log.error("setXLabelsAfterChange() - ", e);
            }
            a++;
        }
        // a single entry is both start and end of the range
        if (i == 0) {
            endDate = startDate;
        }
        List<Long> dateLabels;
        // The step defaults to one day (86 400 000 ms). Mode 1 uses 7 days (604 800 000), mode 2
        // uses 31 days (2 678 400 000), and mode 3 uses 372 days (32 140 800 000 = 12 x 31 days).
        long intervalOfXLabels = 86400000L;
        if (currentGraphMode == 2) {
            intervalOfXLabels = 2678400000L;
        } else if (currentGraphMode == 1) {
            intervalOfXLabels = 604800000L;
        } else if (currentGraphMode == 3) {
            intervalOfXLabels = 32140800000L;
        }
        if (currentGraph.equals("Day")) {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            Date d1 = null;
            try {
                // The format-then-parse round trip drops the time of day from endDate. endDate
                // must be non-null here, so dataList needs at least one entry.
                d1 = simpleDateFormat.parse(simpleDateFormat.format(endDate));
            } catch (ParseException e) {
                Log.e(TAG, "setXLabelsAfterChange()", e);
                log.error("setXLabelsAfterChange() - ", e);
            }

            dateLabels = GraphUtilities.generateDateLables(startDate, d1, 86400000L, intervalOfXLabels);
            // When DATE_FORMAT is "yyyy-MM-dd", this keeps "MM-dd". Otherwise it takes the first
            // five characters, e.g. "dd.MM.yyyy" becomes "dd.MM". The replace below only has an
            // effect when those five characters contain "yyyy".
            String dateFormat = Constants.DATE_FORMAT.equalsIgnoreCase("yyyy-MM-dd") ? Constants.DATE_FORMAT.substring(5, Constants.DATE_FORMAT.length()) : Constants.DATE_FORMAT.substring(0, 5);
            SimpleDateFormat sdf = new SimpleDateFormat(dateFormat.replace("yyyy", "yy"), Locale.getDefault());

            for (long time : dateLabels) {
                mRenderer.addXTextLabel(time, sdf.format(new Date(time)));
            }
        } else if (currentGraph.equals("Week")) {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            List<Long> allLabels = new ArrayList<>();
            try {
                allLabels.addAll(GraphUtilities.generateDateLables(simpleDateFormat.parse(graphDateClassesForWeek.get(currentTab).getStartDate()),
                        simpleDateFormat.parse(graphDateClassesForWeek.get(currentTab).getEndDate()),
                        604800000L, intervalOfXLabels));
            } catch (ParseException e) {
                Log.e(TAG, "setXLabelsAfterChange()", e);
                log.error("setXLabelsAfterChange() - ", e);
            }
            String dateFormat = Constants.DATE_FORMAT.equalsIgnoreCase("yyyy-MM-dd") ? Constants.DATE_FORMAT.substring(5, Constants.DATE_FORMAT.length()) : Constants.DATE_FORMAT.substring(0, 5);
            SimpleDateFormat sdf = new SimpleDateFormat(dateFormat.replace("yyyy", "yy"), Locale.getDefault());
            for (long time : allLabels) {
                Log.d("Week Labels", time + " " + sdf.format(new Date(time)));
                mRenderer.addXTextLabel(time, sdf.format(new Date(time)));
            }


        } else if (currentGraph.equals("MONTH")) {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            Calendar endCal = Calendar.getInstance();
            List<Long> allLabels = new ArrayList<>();
            try {
                Date tabLabelStart = simpleDateFormat.parse(graphDateClassesForMonth.get(currentTab).getStartDate());
                Date tabLabelEnd = simpleDateFormat.parse(graphDateClassesForMonth.get(currentTab).getEndDate());
                endCal.setTime(tabLabelStart);
                int numberOfDays = endCal.getActualMaximum(Calendar.DAY_OF_MONTH);
                endCal.setTime(tabLabelEnd);
                // Counts back from the tab's end date by the number of days in the start month.
                // For example, for Jan 1 to Jan 31 it gives day 31 - 31 + 1 = 1. A result below 1
                // rolls into the previous month because Calendar is lenient by default.
                endCal.set(Calendar.DAY_OF_MONTH, endCal.get(Calendar.DAY_OF_MONTH) - numberOfDays + 1);

                allLabels.addAll(GraphUtilities.generateDateLables(endCal.getTime(), tabLabelEnd,
                        2678400000L, intervalOfXLabels));
            } catch (ParseException e) {
                Log.e(TAG, "setXLabelsAfterChange()", e);
                log.error("setXLabelsAfterChange() - ", e);
            }
            String dateFormat = Constants.DATE_FORMAT.equalsIgnoreCase("yyyy-MM-dd") ? Constants.DATE_FORMAT.substring(5, Constants.DATE_FORMAT.length()) : Constants.DATE_FORMAT.substring(0, 5);
            SimpleDateFormat sdf = new SimpleDateFormat(dateFormat.replace("yyyy", "yy"), Locale.getDefault());
            for (i = 0; i < allLabels.size(); i++) {
                // Only every sixth monthly point gets text. The others get an empty label so their
                // tick positions stay on the axis.
                if (i % 6 == 0) {
                    mRenderer.addXTextLabel(allLabels.get(i), sdf.format(new Date((allLabels.get(i)))));
                } else {
                    mRenderer.addXTextLabel(allLabels.get(i), "");
                }
            }

        } else if (currentGraph.equals("Year")) {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            List<Long> allLabels = new ArrayList<>();
            Calendar cal = Calendar.getInstance();
            try {
                Date tabLabelStart = simpleDateFormat.parse(graphDateClassesForYear.get(currentTab).getStartDate());
                cal.setTime(simpleDateFormat.parse(graphDateClassesForYear.get(currentTab).getEndDate()));
                // Moves the tab's end to the first day of its month so the 31-day steps start from
                // month starts.
                cal.set(Calendar.DAY_OF_MONTH, cal.getActualMinimum(Calendar.DAY_OF_MONTH));
                allLabels.addAll(GraphUtilities.generateDateLables(tabLabelStart, cal.getTime(),
                        2678400000L, intervalOfXLabels));
            } catch (ParseException e) {
                Log.e(TAG, "setXLabelsAfterChange()", e);
                log.error("setXLabelsAfterChange() - ", e);
            }
            SimpleDateFormat sdf = new SimpleDateFormat(GraphDatalistHelper.getYearFormat(0, 2, 0), Locale.getDefault());
            for (i = 0; i < allLabels.size(); i++) {
                mRenderer.addXTextLabel(allLabels.get(i), sdf.format(new Date((allLabels.get(i)))));
            }

        }
        // Zero automatic X labels, so only the text labels added above are drawn.
        mRenderer.setXLabels(0);
        mChart.repaint();
    }

    /**
     * Sets up the overview and, if any measurement exists, fetches up to 10 measurements ending at
     * the last timestamp. Without one, the no-data state is shown.
     */
    private void initOverviewLayout() {
        if (mOverviewLayout != null) {
            initializeOverviewVariables();
            updateViewForOverview();
            noOfMeasurements = mPulsedataHelper.getMeasurementsCount();
            strLastTimestamp = getLastPOMeasurementTimestamp();
            if (strLastTimestamp != null && !strLastTimestamp.equals("")) {
                MeasurementParam measurementParam = new MeasurementParam();
                measurementParam.setId(-1);
                // Unlike the update path, this passes the raw last timestamp, not the end of that
                // day.
                measurementParam.setMeasurementTime(strLastTimestamp);
                measurementParam.setLimit(10);
                new FetchPOMeasurementTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, measurementParam);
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
     * One row of the overview list. viewType is OVERVIEW, LIST_HEADER or LIST, and only LIST items
     * are compared by time.
     */
    private class PulseOxiItem implements Comparable<PulseOxiItem> {
        public static final int OVERVIEW = 0;
        public static final int LIST_HEADER = 1;
        public static final int LIST = 2;
        public static final int DEFAULT_SIZE = 2;
        public static final int NUMBER_OF_VIEWS = 3;

        public POMeasurements measurement;
        public int viewType;

        public PulseOxiItem(POMeasurements measurement, int viewType) {
            this.measurement = measurement;
            this.viewType = viewType;
        }

        @Override
        public int compareTo(PulseOxiItem other) {
            if (other.viewType == LIST) {
                // Sorts in descending order of getDiffFromStartDate when the other item is a LIST
                // row. Both values are cut to whole seconds before subtracting so the difference
                // fits an int. For example, other 5000 ms and this 2000 ms gives 5 - 2 = 3, which
                // puts this item after the other.
                return (int) (((long) (other.measurement.getDiffFromStartDate() / 1000)) - measurement.getDiffFromStartDate() / 1000);
            }
            // Against an OVERVIEW or LIST_HEADER item this one always compares greater, so those
            // rows stay ahead of measurement rows.
            return 1;
        }
    }

    /**
     * Request values for FetchPOMeasurementTask: an id, a timestamp string in "yyyy-MM-dd
     * HH:mm:ss" form and a row limit.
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
}
