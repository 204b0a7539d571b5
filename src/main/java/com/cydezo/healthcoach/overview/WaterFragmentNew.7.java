package com.cydezo.healthcoach.overview;

import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.obbetia.connect.healthmanager.core.json.WaterMeasurements;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.core.util.GraphUtilities;
import com.obbetia.connect.healthmanager.data.datahelper.GraphData;
import com.obbetia.connect.healthmanager.data.datahelper.WaterDataHelper;
import com.google.android.material.tabs.TabLayout;
import com.gardedex.connect.HealthForYou.logger.Logger;
import com.gardedex.connect.HealthForYou.logger.LoggerFactory;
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
import org.achartengine.renderer.XYMultipleSeriesRenderer;

public class WaterFragmentNew extends BaseGraphFragment implements View.OnClickListener {
    private static final String TAG;
    private GraphicalView mChart;
    private XYMultipleSeriesRenderer mRenderer;
    private String currentGraph;
    private ArrayList<GraphDateClass> graphDateClassesForDay, graphDateClassesForWeek, graphDateClassesForMonth, graphDateClassesForYear;
    private TabLayout mTabLayout;
    ArrayList<WaterMeasurements> dataList;
    private ArrayList<GraphData> graphDatas;
    private LinearLayout mOverviewLayout;
    private TextView tvMeasurementTimestamp;
    private String currentGraphType;
    private String strLastTimestamp;

    private boolean isRecordUpdatedForGraphAndDatalist;
    private List<WaterItem> mWaterItems;
    private WaterListAdapter mAdapter;
    private WaterDataHelper mWaterdataHelper;

    /**
     * One row of the water list adapter. viewType is one of OVERVIEW, LIST_HEADER or LIST, and
     * NUMBER_OF_VIEWS counts those kinds.
     */
    private class WaterItem implements Comparable<WaterItem> {
        /**
         * The overview row and the list header occupy positions 0 and 1. Any size above 2 means
         * measurement rows are present.
         */
        public static final int DEFAULT_SIZE   = 2;

        public static final int NUMBER_OF_VIEWS = 3;
        public static final int OVERVIEW        = 0;
        public static final int LIST_HEADER     = 1;
        public static final int LIST            = 2;

        public WaterItem(WaterMeasurements measurement, int viewType) {
            this.measurement = measurement;
            this.viewType    = viewType;
        }

        public WaterMeasurements measurement;
        public int viewType;

        @Override
        public int compareTo(WaterItem another) {
            // Only the other item's viewType is consulted. Against a LIST item the result is 0,
            // otherwise 1.
            if(another.viewType == LIST) {
                return 0;
            }
            return 1;
        }
    }

    /**
     * Query values handed to FetchWaterMeasurementTask: an id, a "yyyy-MM-dd HH:mm:ss" time and a
     * row limit.
     */
    private class MeasurementParam {

        /**
         * @return the id
         */
        public int getId() {
            return id;
        }
        /**
         * @param id the id to set
         */
        public void setId(int id) {
            this.id = id;
        }
        /**
         * @return the measurementTime
         */
        public String getMeasurementTime() {
            return measurementTime;
        }
        /**
         * @param measurementTime the measurementTime to set
         */
        public void setMeasurementTime(String measurementTime) {
            this.measurementTime = measurementTime;
        }

        private int    id;
        private String measurementTime;
        private int    limit;

        /**
         * @return the limit
         */
        public int getLimit() {
            return limit;
        }
        /**
         * @param limit the limit to set
         */
        public void setLimit(int limit) {
            this.limit = limit;
        }
    }

    private int currentPosition;

    //This variable is for selected measurement
    private int overViewCurrentMeasurementId;
    //For Total number of measurement
    private int noOfMeasurements;
    private int requestFrom;
    private int currentGraphMode;
    private String currentGraphModeText;
    private int currentTab;
    private final Logger log           = LoggerFactory.getLogger(WaterFragmentNew.class);

    @Subscribe
    public void onOverviewDataUpdate(OverviewDataUpdateEvent overviewDataUpdateEvent) {

        Log.d(TAG, "Water data -> " + overviewDataUpdateEvent.isWaterDataUpdated());
        ((TabbedActivity) getActivity()).updateOverViewForDataUpdate(overviewDataUpdateEvent);
        if (overviewDataUpdateEvent.isWaterDataUpdated()) {
            requestFrom = Enumeration.DataRequestedFrom.OVERVIEW.getValue();
            Calendar calender = Calendar.getInstance();
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
                    Locale.getDefault());
            strLastTimestamp = mWaterdataHelper.getLastWaterMeasurementTimes();
            noOfMeasurements = mWaterdataHelper.getMeasurementsCount();
            // Both a non-empty last timestamp and a non-zero count are required. Otherwise every
            // list is emptied and the views are reset to the no-data state.
            if(strLastTimestamp != null && !strLastTimestamp.equals("") && noOfMeasurements != 0) {

                if (dataList != null && dataList.size() > 0) {
                    // The oldest loaded row's time becomes the window start and the end of the
                    // newest stored day becomes the window end. This lets one refetch cover the
                    // rows already shown plus any new ones.
                    String lastTimeStamp = dataList.get(dataList.size() - 1).getMeasurementTime();
                    // currentPosition must be a valid index into dataList here. The selected
                    // measurement id is kept so the selection can be restored after the reload.
                    overViewCurrentMeasurementId = dataList.get(currentPosition).getWaterMeasurementID();

                    GraphDateClass graphDate = new GraphDateClass();
                    try {
                        calender.setTime(simpleDateFormat.parse(lastTimeStamp));
                        graphDate.setStartDate(simpleDateFormat
                                .format(calender.getTime()));
                        calender.setTime(simpleDateFormat.parse(strLastTimestamp));
                        calender.setTime(GraphDatalistHelper.getMaximumOfDay(calender
                                .getTime()));

                        graphDate.setEndDate(simpleDateFormat
                                .format(calender.getTime()));
                        FetchWaterMeasurementTaskBetweenDates fetchWaterMeasurementTaskBetweenDates1 = new FetchWaterMeasurementTaskBetweenDates();
                        // Runs on the thread pool so this fetch and the graph fetch below can
                        // proceed in parallel instead of queueing on the serial executor.
                        fetchWaterMeasurementTaskBetweenDates1.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, graphDate);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
	            /* If list has the data then update it in list as well as header
	             * */
                } else {
                    //If list is empty then fire the query and execute FetchWaterMeasurementTask
                    MeasurementParam measurementParam = new MeasurementParam();
                    // Same -1 id and limit of 10 as initOverviewLayout, but with the time moved to
                    // the end of that day.
                    measurementParam.setId(-1);
                    measurementParam.setLimit(10);
                    try {
                        Calendar cal = Calendar.getInstance();
                        cal.setTime(simpleDateFormat.parse(strLastTimestamp));
                        cal.setTime(GraphDatalistHelper.getMaximumOfDay(cal
                                .getTime()));
                        measurementParam.setMeasurementTime(simpleDateFormat.format(cal.getTime()));
                        FetchWaterMeasurementTask fetchWaterMeasurementTask1 = new FetchWaterMeasurementTask();
                        fetchWaterMeasurementTask1.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, measurementParam);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // Set before the graph task starts so the task can see that the update came from a
                // data change.
                isRecordUpdatedForGraphAndDatalist = true;
                FetchGraphMeasurementTask fetchGraphMeasurementTask = new FetchGraphMeasurementTask();
                fetchGraphMeasurementTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, currentGraphType);
            } else {
                dataList.clear();
                graphDateClassesForDay.clear();
                graphDateClassesForMonth.clear();
                graphDateClassesForWeek.clear();
                graphDateClassesForYear.clear();
                // Clearing the lists happens here, while the adapter, tabs and chart are refreshed
                // on the UI thread.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideTextViewForNoData();
                        mAdapter.notifyDataSetChanged();
                        mTabLayout.removeAllTabs();
                        setGoalUnitAndValue();
                        setNewGraph(true);
                        mChart.repaint();
                    }
                });

            }
        }

        if(overviewDataUpdateEvent.isSettingsUpdated()) {
            boolean isLanguageChanged = false;
            boolean isDateFormatted = false;
            boolean isTimeFormatChanged = false;

            if(Constants.isLanguageChanged) {
                isLanguageChanged = true;
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updateViewForOverview();
                        updateViewForGraph();
                        updateViewForDataList();
                        updateViewForStickyHeader();

                    }
                });
                // The global flag is cleared right after posting, so the Runnable runs once even
                // though it executes later.
                Constants.isLanguageChanged = false;
            }


            if (Constants.isDateFormatChanged) {
                isDateFormatted = true;
                // A date format change also forces the adapter refresh further down.
                isLanguageChanged = true;
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mTabLayout != null && mTabLayout.getTabCount() > 0) {

                            ArrayList<GraphDateClass> generatedDateLabels = new ArrayList<GraphDateClass>();
                            ArrayList<String> recordDates = mWaterdataHelper
                                    .getWaterDates(Constants.USER_ID);
                            // Mode texts must match exactly: "Day", "Week", "MONTH" and "Year".
                            // Each branch reads the first and last entries of its list, so that
                            // list must not be empty when tabs exist.
                            if (currentGraphModeText.equals("Day")) {
                                generatedDateLabels = GraphDatalistHelper
                                        .generateTabLabelsForRecords(
                                                currentGraphModeText,
                                                graphDateClassesForDay.get(0)
                                                        .getStartDate(),
                                                graphDateClassesForDay.get(
                                                        graphDateClassesForDay
                                                                .size() - 1)
                                                        .getEndDate(),
                                                recordDates);
                            }

                            if (currentGraphModeText.equals("Week")) {
                                generatedDateLabels = GraphDatalistHelper
                                        .generateTabLabelsForRecords(
                                                currentGraphModeText,
                                                graphDateClassesForWeek.get(0)
                                                        .getStartDate(),
                                                graphDateClassesForWeek.get(
                                                        graphDateClassesForWeek
                                                                .size() - 1)
                                                        .getEndDate(),
                                                recordDates);
                            }

                            if (currentGraphModeText.equals("MONTH")) {
                                generatedDateLabels = GraphDatalistHelper
                                        .generateTabLabelsForRecords(
                                                currentGraphModeText,
                                                graphDateClassesForMonth
                                                        .get(0).getStartDate(),
                                                graphDateClassesForMonth
                                                        .get(graphDateClassesForMonth
                                                                .size() - 1)
                                                        .getEndDate(),
                                                recordDates);
                            }

                            if (currentGraphModeText.equals("Year")) {
                                generatedDateLabels = GraphDatalistHelper
                                        .generateTabLabelsForRecords(
                                                currentGraphModeText,
                                                graphDateClassesForYear.get(0)
                                                        .getStartDate(),
                                                graphDateClassesForYear
                                                        .get(graphDateClassesForYear
                                                                .size() - 1)
                                                        .getEndDate(),
                                                recordDates);
                            }

                            // Label i goes to tab i. The generated labels are expected not to
                            // outnumber the tabs.
                            for (int i = 0; i < generatedDateLabels.size(); i++) {
                                mTabLayout.getTabAt(i).setText(generatedDateLabels.get(i).getShowDate());
                            }

                            setXLabelsAfterChange(graphDatas, currentGraphModeText);

                        }

                    }
                });

                Constants.isDateFormatChanged = false;
            }

            if(Constants.isTimeFormatChanged) {
                isTimeFormatChanged = true;
                // A time format change re-renders the timestamp and also refreshes the adapter.
                isLanguageChanged = true;
                Constants.isTimeFormatChanged = false;
            }

            // Unit changes need no redraw here; the flag is only consumed.
            if(Constants.isUnitFormatChanged) {
                Constants.isUnitFormatChanged = false;
            }

            if(isTimeFormatChanged || isDateFormatted) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The timestamp is redrawn only if one is currently shown. The one at
                        // currentPosition is rewritten in the new format.
                        if (tvMeasurementTimestamp != null
                                && !tvMeasurementTimestamp.getText().toString()
                                .equals("")) {
                            setMeasurementDateTime(dataList.get(currentPosition));
                        }
                    }
                });
            }

            if(isLanguageChanged) {
                // The adapter is refreshed only when measurement rows exist beyond the two fixed
                // rows.
                if (mWaterItems != null && mWaterItems.size() > WaterItem.DEFAULT_SIZE) {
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
    }


    /**
     * Rebuilds the X axis text labels for the current tab after a date format change. The dates
     * from graphDatas fix the day range, and the tab lists fix the week, month and year ranges.
     */
    private void setXLabelsAfterChange(ArrayList<GraphData> generatedDateLabels,
                                       String label) {
        mRenderer.clearXTextLabels();

        ArrayList<Date> arraydate = new ArrayList<Date>();

        int size = generatedDateLabels.size() - 1;
        Date startdate = null, enddate = null;
        Date date = null;
        GraphData graphData;
        // Walk from the last entry to the first: the last entry gives the start date, the first one the end date
        for (int i = size; i >= 0; i--) {

            graphData = generatedDateLabels.get(i);

            try {
                if (label.equals("Day") || label.equals("Week")
                        || label.equals("MONTH")) {
                    // Mode 2 entries carry month and year, mode 3 carries only a year (its start
                    // date is used), and every other mode carries a full date.
                    if (currentGraphMode == 2) {
                        date = new SimpleDateFormat("MM-yyyy",
                                Locale.getDefault()).parse(graphData.getMonth()
                                + "-" + graphData.getYear());
                    } else if (currentGraphMode == 3) {
                        date = (Date) GraphUtilities.getYearsStartEndDate(
                                graphData.getYear()).get(0);
                    } else {
                        date = new SimpleDateFormat("yyyy-MM-dd",
                                Locale.getDefault()).parse(graphData.getDate());
                    }
                } else if (label.equals("Year")) {
                    // In the "Year" view mode -1 is parsed as month-year, the same as mode 2.
                    if (currentGraphMode == 2
                            || currentGraphMode == -1) {
                        date = new SimpleDateFormat("MM-yyyy",
                                Locale.getDefault()).parse(graphData.getMonth()
                                + "-" + graphData.getYear());
                    } else if (currentGraphMode == 3) {
                        date = (Date) (GraphUtilities.getYearsStartEndDate(graphData
                                .getYear())).get(0);
                    } else {

                        date = new SimpleDateFormat("yyyy-MM-dd",
                                Locale.getDefault()).parse(graphData.getDate());
                    }
                } else {
                    date = null;
                }
                // The first pass (i == size) reads the last entry as the start. Every later pass
                // overwrites enddate, so it ends up holding entry 0.
                if (i == size) {
                    startdate = date;
                } else {
                    enddate = date;
                }
            } catch (Exception e) {
                Log.e(TAG, "setXLabelsAfterChange()", e);
                log.error("setXLabelsAfterChange() - ", e);
            }

        }
        // With a single entry the loop never sets enddate, so both ends are the same date. With an
        // empty list size is -1 and both stay null.
        if (size == 0) {
            enddate = startdate;
        }

        // Tick spacing in milliseconds. 86400000 is one day. 604800000 is 7 days, 2678400000 is 31
        // days and 32140800000 is 372 days (12 x 31). Modes other than 0, 2 and 3 keep the one-day
        // value.
        long inAppInterval = 86400000L;

        if (currentGraphMode == 2) {
            inAppInterval = 2678400000L;
        } else if (currentGraphMode == 0) {
            inAppInterval = 604800000L;
        } else if (currentGraphMode == 3) {
            inAppInterval = 32140800000L;
        }

        // Branches on the field currentGraph, not on the label parameter used for parsing above.
        if (currentGraph.equals("Day")) { // find days between the 2 above generated Dates
            final SimpleDateFormat localSimpleDateFormat = new SimpleDateFormat(
                    "yyyy-MM-dd", Locale.getDefault());
            Date localEndDate = enddate;
            Date tempStartDate = null;
            try {
                // Formatting and reparsing with a date-only pattern drops the time of day, so the
                // last day tick lands on midnight.
                tempStartDate = localSimpleDateFormat
                        .parse(localSimpleDateFormat.format(localEndDate));

            } catch (ParseException e) {
                Log.e(TAG, "setXLabelsAfterChange()", e);
                log.error("setXLabelsAfterChange() - ", e);
            }

            List<Long> dateList = GraphUtilities.generateDateLables(startdate,
                    tempStartDate, 86400000L,
                    inAppInterval);
            // Keeps month and day only. "yyyy-MM-dd" becomes "MM-dd", and any other format keeps
            // its first 5 characters, so "dd.MM.yyyy" gives "dd.MM". A four-digit year left in
            // those 5 characters is then shortened to two digits.
            String dateFormat = (String) (Constants.DATE_FORMAT.equalsIgnoreCase("yyyy-MM-dd") ? Constants.DATE_FORMAT
                    .subSequence(5, Constants.DATE_FORMAT.length())
                    : Constants.DATE_FORMAT.subSequence(0, 5));
            SimpleDateFormat formatter = new SimpleDateFormat(dateFormat.replace("yyyy", "yy"),
                    Locale.getDefault());
            for (Long temp : dateList) {

                mRenderer.addXTextLabel(temp, formatter.format(new Date(temp)));
            }
        } else if (currentGraph.equals("Week")) {
            final SimpleDateFormat localSimpleDateFormat = new SimpleDateFormat(
                    "yyyy-MM-dd", Locale.getDefault());
            List<Long> dateList = new ArrayList<Long>();
            try {
                dateList.addAll(GraphUtilities.generateDateLables(
                        localSimpleDateFormat.parse(graphDateClassesForWeek.get(
                                currentTab).getStartDate()),
                        localSimpleDateFormat.parse(graphDateClassesForWeek.get(
                                currentTab).getEndDate()),
                        604800000L, inAppInterval));
            } catch (ParseException e) {
                Log.e(TAG, "setXLabelsAfterChange()", e);
                log.error("setXLabelsAfterChange() - ", e);
            }

            String dateFormat = (String) (Constants.DATE_FORMAT.equalsIgnoreCase("yyyy-MM-dd") ? Constants.DATE_FORMAT
                    .subSequence(5, Constants.DATE_FORMAT.length())
                    : Constants.DATE_FORMAT.subSequence(0, 5));
            SimpleDateFormat formatter = new SimpleDateFormat(dateFormat.replace("yyyy", "yy"),
                    Locale.getDefault());

            for (Long temp : dateList) {
                Log.d("Week Labels", temp + " " + formatter.format(new Date(temp)));
                mRenderer.addXTextLabel(temp, formatter.format(new Date(temp)));
            }
        } else if (currentGraph.equals("MONTH")) {

            final SimpleDateFormat localSimpleDateFormat = new SimpleDateFormat(
                    "yyyy-MM-dd", Locale.getDefault());
            Calendar localCalendar = Calendar.getInstance();
            List<Long> dateList = new ArrayList<Long>();
            try {
                Date tempStartDate = localSimpleDateFormat
                        .parse(graphDateClassesForMonth.get(currentTab)
                                .getStartDate());
                Date tempEndDate = localSimpleDateFormat
                        .parse(graphDateClassesForMonth.get(currentTab)
                                .getEndDate());

                localCalendar.setTime(tempStartDate);

                int lastDayOfMonth = localCalendar
                        .getActualMaximum(Calendar.DAY_OF_MONTH);
                localCalendar.setTime(tempEndDate);
                // Moves the window start back so the span covers as many days as the start month
                // has, ending on the end date. For example, end day 30 in a 30-day month gives 30
                // - 30 + 1 = day 1. A result of zero or below is rolled back into the previous
                // month by the lenient Calendar.
                localCalendar.set(Calendar.DATE, localCalendar
                        .get(Calendar.DATE) - lastDayOfMonth + 1);
                tempStartDate = localCalendar.getTime();
                dateList.addAll(GraphUtilities.generateDateLables(tempStartDate,
                        tempEndDate, 2678400000L,
                        inAppInterval));
            } catch (ParseException e) {
                Log.e(TAG, "setXLabelsAfterChange()", e);
                log.error("setXLabelsAfterChange() - ", e);
            }
            String dateFormat = (String) (Constants.DATE_FORMAT.equalsIgnoreCase("yyyy-MM-dd") ? Constants.DATE_FORMAT
                    .subSequence(5, Constants.DATE_FORMAT.length())
                    : Constants.DATE_FORMAT.subSequence(0, 5));
            SimpleDateFormat formatter1 = new SimpleDateFormat(dateFormat.replace("yyyy", "yy"),
                    Locale.getDefault());

            for (int i = 0; i < dateList.size(); i++) {
                // Only every sixth tick gets text, and the rest get empty labels so their
                // positions stay on the axis. For example, 31 ticks are labelled at 0, 6, 12, 18,
                // 24 and 30.
                if (i % 6 == 0) {
                    mRenderer
                            .addXTextLabel(
                                    dateList.get(i),
                                    formatter1.format(new Date(dateList
                                            .get(i))));

                } else {
                    mRenderer.addXTextLabel(
                            dateList.get(i), "");
                }
            }

        } else if (currentGraph.equals("Year")) {

            final SimpleDateFormat localSimpleDateFormat = new SimpleDateFormat(
                    "yyyy-MM-dd", Locale.getDefault());
            List<Long> dateList = new ArrayList<Long>();
            Calendar localCalendar = Calendar.getInstance();
            try {

                Date tempStartDate = localSimpleDateFormat
                        .parse(graphDateClassesForYear.get(currentTab)
                                .getStartDate());
                localCalendar.setTime(localSimpleDateFormat
                        .parse(graphDateClassesForYear.get(currentTab)
                                .getEndDate()));
                // The end is pulled to the first day of its month, so the last monthly tick falls
                // on a month start like the others.
                localCalendar.set(Calendar.DATE, localCalendar
                        .getActualMinimum(Calendar.DATE));
                Date tempEndDate = localCalendar.getTime();
                dateList.addAll(GraphUtilities.generateDateLables(tempStartDate,
                        tempEndDate, 2678400000L,
                        inAppInterval));
            } catch (ParseException e) {
                Log.e(TAG, "setXLabelsAfterChange()", e);
                log.error("setXLabelsAfterChange() - ", e);
            }

            SimpleDateFormat formatter1 = new SimpleDateFormat(
                    GraphDatalistHelper.getYearFormat(2, 2, 0),
                    Locale.getDefault());

            for (int i = 0; i < dateList.size(); i++) {
                // Every second monthly tick gets text, and the others keep an empty label.
                if (i % 2 == 0) {
                    mRenderer
                            .addXTextLabel(
                                    dateList.get(i),
                                    formatter1.format(new Date(dateList
                                            .get(i))));

                } else {
                    mRenderer.addXTextLabel(
                            dateList.get(i), "");
                }
            }

        }
        // Zero automatic X labels, so the chart shows only the text labels added above.
        mRenderer.setXLabels(0);
        mChart.repaint();
    }

    /**
     * Loads the first 10 measurements up to the newest timestamp. If there is no timestamp, the
     * no-data view is shown instead.
     */
    private void initOverviewLayout() {
        if(mOverviewLayout != null) {
            initializeOverviewVariables();
            updateViewForOverview();
            noOfMeasurements = mWaterdataHelper.getMeasurementsCount();
            strLastTimestamp = getLastWaterMeasurementTimestamp();
            if(strLastTimestamp != null && !strLastTimestamp.equals("")) {
                MeasurementParam measurementParam = new MeasurementParam();
                measurementParam.setId(-1);
                measurementParam.setMeasurementTime(strLastTimestamp);
                measurementParam.setLimit(10);
                FetchWaterMeasurementTask fetchWaterMeasurementTask = new FetchWaterMeasurementTask();
                fetchWaterMeasurementTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, measurementParam);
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
     * Trims the adapter list back to its two fixed rows. Lists of size 2 or smaller are left
     * unchanged.
     */
    private void clearWaterItems() {
        if(mWaterItems != null && mWaterItems.size() > WaterItem.DEFAULT_SIZE) {
            // Removing at index LIST (2) each time keeps the overview row and the list header and
            // drops every row behind them. For example, a size of 7 means 5 removals, leaving 2
            // items. Removing from a fixed index, not from i, avoids skipping rows as the list
            // shrinks.
            for(int i = mWaterItems.size(); i > WaterItem.DEFAULT_SIZE; i--) {
                mWaterItems.remove(WaterItem.LIST);
            }
        }
    }
}
