package com.cydezo.healthcoach.overview;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import com.obbetia.connect.healthmanager.core.json.ActivitySensorAverage;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.core.util.GraphUtilities;
import com.obbetia.connect.healthmanager.data.datahelper.ActivitySensorDataHelper;
import com.google.android.material.tabs.TabLayout;
import com.gardedex.connect.HealthForYou.logger.Logger;
import com.gardedex.connect.HealthForYou.logger.LoggerFactory;
import com.dalnenor.bleapi.ASMeasurement;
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

/**
 * Fragment class for Activity
 */

public class ActivityFragmentNew extends Fragment implements View.OnClickListener {

    private static final String TAG;
    private final Logger log = LoggerFactory.getLogger(ActivityFragmentNew.class);

    private ActivitySensorDataHelper mActivitySensorDataHelper;
    /**
     * Index into mASMeasurementsList of the measurement shown in the overview.
     */
    private int currentPosition;
    private ArrayList<ASMeasurement> mASMeasurementsList;
    private List<ActivityItem> mActivityItems;
    private ActivityListAdapter mAdapter;
    private boolean isRecordUpdatedForGraphAndDatalist;
    private int overViewCurrentMeasurementId;
    private int requestFrom;
    private int currentGraphMode;
    private String strLastTimestamp;
    private int noOfMeasurements;
    private boolean isGraphReset;
    private TabLayout mTabLayout;
    private ArrayList<GraphDateClass> graphDateClassesForWeek;
    private ArrayList<GraphDateClass> graphDateClassesForMonth;
    private ArrayList<GraphDateClass> graphDateClassesForYear;
    private ArrayList<GraphDateClass> graphDateClassesForDay;
    private ArrayList<ActivitySensorAverage> graphDatas;
    private String currentGraphType;
    private String currentGraph;
    private String currentGraphModeText;
    private int currentTab;
    private TextView tvCurrentDistanceText;
    private TextView tvMeasurementTimestamp;
    private String currentSelectedGraph;

    private class ActivityItem implements Comparable<ActivityItem> {
        public static final int OVERVIEW = 0;
        public static final int LIST_HEADER = 1;
        public static final int LIST = 2;
        public static final int NUMBER_OF_VIEWS = 3;
        public static final int DEFAULT_SIZE = LIST;

        public int viewType;
        public ASMeasurement measurement;

        public ActivityItem(ASMeasurement _measurement, int viewtype) {
            measurement = _measurement;
            viewType = viewtype;
        }

        @Override
        public int compareTo(ActivityItem another) {
            int res = 1;
            if (another.viewType == LIST) {
                // Newer measurements sort first: the result is positive when another is older.
                // Each timestamp is divided by 1000 before subtracting, and the difference is cast
                // to int. If another is not a LIST item, the result is always 1.
                res = (int) (another.measurement.getMeasurementTimeStamp() / 1000 -
                        measurement.getMeasurementTimeStamp() / 1000);
            }
            return res;
        }
    }

    /**
     * Called when overview data or settings get changed
     * Reloads the data and applies the latest settings
     */
    @Subscribe
    public void onOverviewDataUpdate(OverviewDataUpdateEvent event) {
        // Events can arrive after the fragment has been detached. Every later UI step checks again
        // because the runnables run later.
        if (getActivity() == null || !isAdded())
            return;
        ((TabbedActivity) getActivity()).updateOverViewForDataUpdate(event);
        if (event.isActivityDataUpdated()) {
            requestFrom = Enumeration.DataRequestedFrom.OVERVIEW.getValue();
            Calendar mCal = Calendar.getInstance();
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            strLastTimestamp = mActivitySensorDataHelper.getLastActivityMeasurementTimestamp();
            noOfMeasurements = mActivitySensorDataHelper.getMeasurementsCount();
            // Data is reloaded only if a latest timestamp exists and the count is non-zero.
            // Otherwise every list is emptied and the tabs are removed.
            if ((strLastTimestamp != null && !strLastTimestamp.equals("")) && (noOfMeasurements != 0)) {
                if (mASMeasurementsList != null && mASMeasurementsList.size() > 0) {

                    // The range starts at the date of the last element of the loaded list and ends
                    // at the end of the day of the latest stored measurement.
                    String maxDate = mASMeasurementsList.get(mASMeasurementsList.size() - 1).getMeasurementDate();
                    // Resets the overview to the first entry of the list.
                    currentPosition = 0;
                    overViewCurrentMeasurementId = mASMeasurementsList.get(currentPosition).getASMeasurementId();
                    GraphDateClass mGraphDateClass = new GraphDateClass();

                    try {
                        // A parse failure lands in the catch, so no fetch is started for this
                        // update.
                        mCal.setTime(format.parse(maxDate));
                        mGraphDateClass.setStartDate(format.format(mCal.getTime()));
                        mCal.setTime(format.parse(strLastTimestamp));
                        mCal.setTime(GraphDatalistHelper.getMaximumOfDay(mCal.getTime()));
                        mGraphDateClass.setEndDate(format.format(mCal.getTime()));
                        // THREAD_POOL_EXECUTOR lets this fetch run alongside the delayed graph
                        // fetch instead of queueing behind it on AsyncTask's serial executor.
                        new FetchActivityMeasurementTaskBetweenDates().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mGraphDateClass);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // Nothing loaded yet: fetch up to 10 measurements ending at the end of the day
                    // of the latest stored one.
                    MeasurementParam mParam = new MeasurementParam();
                    mParam.setId(-1);
                    mParam.setLimit(10);
                    try {
                        mCal.setTime(format.parse(strLastTimestamp));
                        mCal.setTime(GraphDatalistHelper.getMaximumOfDay(mCal.getTime()));
                        mParam.setMeasurementDate(format.format(mCal.getTime()));
                        new FetchActivityMeasurementTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mParam);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                isRecordUpdatedForGraphAndDatalist = true;
                // new Handler() binds to the calling thread's Looper. Wrapping it in runOnUiThread
                // gives it the main Looper, so the graph fetch starts 1000 ms later without
                // blocking the event thread.
                if (getActivity() != null && isAdded())
                    getActivity().runOnUiThread(() -> new Handler().postDelayed(() -> new FetchGraphMeasurementTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, currentGraphType), 1000));
            } else { // clearing the data from the lists
                mASMeasurementsList.clear();
                clearActivityItems();
                graphDateClassesForDay.clear();
                graphDateClassesForMonth.clear();
                graphDateClassesForWeek.clear();
                graphDateClassesForYear.clear();
                if (getActivity() != null && isAdded())
                    getActivity().runOnUiThread(() -> {
                        hideTextViewForNoData();
                        mAdapter.notifyDataSetChanged();
                        mTabLayout.removeAllTabs();
                    });
            }
        }

        boolean shouldRefreshDatalist = false;
        if (event.isSettingsUpdated()) { // language, date format, time format and unit changes are applied here
            boolean shouldSetDate = false;

            if (Constants.isLanguageChanged) {
                if (getActivity() != null && isAdded())
                    getActivity().runOnUiThread(() -> {
                        updateViewForOverview();
                        updateViewForGraph();
                        updateViewForDataList();
                        updateViewForStickyHeader();
                        initDecimalFormat(false);
                        initDecimalFormatNew(false);
                        changeDecimalFormatForLabels();
                    });

                // Each flag is cleared right after its work is posted, so one settings change is
                // applied once. The posted runnable itself runs later.
                Constants.isLanguageChanged = false;
                shouldRefreshDatalist = true;
            }

            if (Constants.isDateFormatChanged) {

                if (getActivity() != null && isAdded())
                    getActivity().runOnUiThread(() -> {
                        if (mTabLayout != null && mTabLayout.getTabCount() > 0) {
                            ArrayList<String> mSensorDates = mActivitySensorDataHelper.getActivitySensorDates(Constants.USER_ID);
                            ArrayList<GraphDateClass> mGraphsDate = new ArrayList<>();
                            if (currentGraphModeText.equals("Day")) {
                                // Tab labels are regenerated over the whole span of the current
                                // mode's ranges, from the first start date to the last end date.
                                // Each label goes to the tab at the same index, so the generated
                                // list must not be longer than the tab count.
                                mGraphsDate = GraphDatalistHelper.generateTabLabelsForRecords(currentGraphModeText, graphDateClassesForDay.get(0).getStartDate(), graphDateClassesForDay.get(graphDateClassesForDay.size() - 1).getEndDate(), mSensorDates);
                            }
                            if (currentGraphModeText.equals("Week")) {
                                mGraphsDate = GraphDatalistHelper.generateTabLabelsForRecords(currentGraphModeText, graphDateClassesForWeek.get(0).getStartDate(), graphDateClassesForWeek.get(graphDateClassesForWeek.size() - 1).getEndDate(), mSensorDates);
                            }
                            if (currentGraphModeText.equals("MONTH")) {
                                mGraphsDate = GraphDatalistHelper.generateTabLabelsForRecords(currentGraphModeText, graphDateClassesForMonth.get(0).getStartDate(), graphDateClassesForMonth.get(graphDateClassesForMonth.size() - 1).getEndDate(), mSensorDates);
                            }
                            if (currentGraphModeText.equals("Year")) {
                                mGraphsDate = GraphDatalistHelper.generateTabLabelsForRecords(currentGraphModeText, graphDateClassesForYear.get(0).getStartDate(), graphDateClassesForYear.get(graphDateClassesForYear.size() - 1).getEndDate(), mSensorDates);
                            }
                            for (int i = 0; i < mGraphsDate.size(); i++) {
                                mTabLayout.getTabAt(i).setText(mGraphsDate.get(i).getShowDate());
                            }

                            setXLabelsAfterChange(graphDatas, currentGraphModeText);
                            setYAxisLabelsAfterChange(graphDatas, currentGraphModeText);
                        }
                    });

                Constants.isDateFormatChanged = false;
                shouldRefreshDatalist = true;
                shouldSetDate = true;
            }

            // A time format change needs no immediate UI step of its own. It only triggers the
            // date and list refresh below.
            if (Constants.isTimeFormatChanged) {
                Constants.isTimeFormatChanged = false;
                shouldRefreshDatalist = true;
                shouldSetDate = true;
            }

            if (Constants.isUnitFormatChanged) {

                if (getActivity() != null && isAdded())
                    getActivity().runOnUiThread(() -> {
                        updateViewForGraph();
                        if (currentSelectedGraph == "Distance") {
                            isGraphReset = true;
                            fillData(currentSelectedGraph);
                        }

                        if (tvCurrentDistanceText != null) {
                            // The distance label follows the current unit: km for metric, miles
                            // otherwise.
                            if(Constants.METRIC_FORMAT.equals(Constants.METRIC)) {
                                tvCurrentDistanceText.setText(com.obbetia.connect.healthmanager.core.R.string.lbl_Route_km);
                            } else {
                                tvCurrentDistanceText.setText(com.obbetia.connect.healthmanager.core.R.string.lbl_Route_mile);
                            }
                        }
                    });

                Constants.isUnitFormatChanged = false;
                shouldRefreshDatalist = true;
            }

            if (shouldSetDate) {
                if (getActivity() != null && isAdded())
                    getActivity().runOnUiThread(() -> {
                        // Needs currentPosition to index an existing entry of mASMeasurementsList.
                        setDate(mASMeasurementsList.get(currentPosition)); //refresh date on current position
                    });
            }

            if (shouldRefreshDatalist) {
                // More than DEFAULT_SIZE (2) items means there is at least one item beyond the
                // first two, so the adapter has list rows to reformat.
                if (mActivityItems != null && mActivityItems.size() > ActivityItem.DEFAULT_SIZE) {
                    if (getActivity() != null && isAdded())
                        getActivity().runOnUiThread(() -> {
                            mAdapter.setDateFormat();
                            mAdapter.notifyDataSetChanged();
                        });
                }
            }
        }
    }

    /**
     * Sets date on top of Overview
     */
    private void setDate(ASMeasurement activityMeasurement) {
        if (tvMeasurementTimestamp != null) {

            String measurementTimestamp = activityMeasurement.getMeasurementDate();
            // An empty date leaves the previously shown text unchanged.
            if (!measurementTimestamp.equals("")) {
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                try {
                    // A date-only pattern reads just the leading date of the string, so a value
                    // that also carries a time still parses.
                    Date testDate = format.parse(measurementTimestamp);
                    SimpleDateFormat formatter = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault());
                    String newFormat = formatter.format(testDate);
                    if (tvMeasurementTimestamp != null)
                        tvMeasurementTimestamp.setText(newFormat);
                } catch (Exception e) {
                    // If parsing fails, today's date is shown in the user's format instead.
                    Log.e(TAG, "setDate()", e);
                    String newFormat = new SimpleDateFormat(Constants.DATE_FORMAT).format(new Date());
                    tvMeasurementTimestamp.setText(newFormat);
                }
            }
        }
    }

    /**
     * Recomputes the x axis labels for the current graph mode
     */
    private void setXLabelsAfterChange(ArrayList<ActivitySensorAverage> mActivitySensorAverages, String mode) {
        try {
            Date graphTimeDate = null;
            Date lastGraphTimeDate = null;
            int count = 1;
            int cnt = mActivitySensorAverages.size() - 1;
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            for (int i = mActivitySensorAverages.size() - 1; i >= 0; i--) {
                ActivitySensorAverage currentGraphData = mActivitySensorAverages.get(i);
                try {
                    Date date = null;
                    if (mode.equals("Day") || mode.equals("Week") || mode.equals("MONTH")) {

                        // Mode 2 data carries "MM-yyyy" dates and mode 3 carries only a year,
                        // which becomes that year's start date. Every other mode parses a day
                        // date.
                        if (currentGraphMode == 2) {
                            date = new SimpleDateFormat("MM-yyyy", Locale.getDefault()).parse(currentGraphData.getDate());
                        } else if (currentGraphMode == 3) {
                            date = (Date) GraphUtilities.getYearsStartEndDate(currentGraphData.getYear()).get(0);
                        } else
                            date = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).parse(currentGraphData.getDate());

                    } else if (mode.equals("Year")) {
                        // In Year mode, mode -1 is parsed like mode 2, as a day date.
                        if (currentGraphMode == 2 || currentGraphMode == -1) {
                            date = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).parse(currentGraphData.getDate());
                        } else if (currentGraphMode == 3) {
                            date = (Date) GraphUtilities.getYearsStartEndDate(currentGraphData.getYear()).get(0);
                        } else
                            date = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).parse(currentGraphData.getDate());
                    }
                    // The loop walks the list from last to first. The first pass (count 1) stores
                    // the last element's date in graphTimeDate. Every later pass overwrites
                    // lastGraphTimeDate, which ends up holding element 0's date.
                    if (count == 1) {
                        graphTimeDate = date;
                    } else {
                        lastGraphTimeDate = date;
                    }
                } catch (Exception e) {

                    Log.e(TAG, "setXLabelsAfterChange()", e);
                    log.error("setXLabelsAfterChange() - ", e);
                }
                count++;
            }

            // With a single element the loop sets only graphTimeDate, so the end is copied from
            // it. With an empty list cnt is -1 and both dates stay null.
            if (cnt == 0) {
                lastGraphTimeDate = graphTimeDate;
            }

            // step value for labels per mode
            long mCount;
            // Label step in milliseconds per graph mode. 2 → 31 × 86400000 = 2678400000 (31 days).
            // 1 → 7 days = 604800000. 3 → 12 × 31 days = 32140800000. Any other mode → one day.
            if (currentGraphMode == 2) {
                mCount = 2678400000L;
            } else if (currentGraphMode == 1) {
                mCount = 604800000L;
            } else if (currentGraphMode == 3) {
                mCount = 32140800000L;
            } else {
                mCount = 86400000L;
            }
            List dateList;
            if (currentGraph.equals("Day")) {
                Date startDate = graphTimeDate;

                Date endDate = null;
                try {
                    endDate = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).parse(format.format(lastGraphTimeDate));
                } catch (ParseException e) {
                    Log.e(TAG, "setXLabelsAfterChange()", e);
                    log.error("setXLabelsAfterChange() - ", e);
                }
                dateList = GraphUtilities
                        .generateDateLables(startDate, endDate, 86400000L, mCount);

                String format_x_axis_label_pattern;
                if (Constants.DATE_FORMAT.equalsIgnoreCase("yyyy-MM-dd")) {
                    // "yyyy-MM-dd".substring(5) keeps "MM-dd". Other formats keep their first five
                    // characters, e.g. "dd.MM" from "dd.MM.yyyy".
                    format_x_axis_label_pattern = Constants.DATE_FORMAT.substring(5, Constants.DATE_FORMAT.length());
                } else {
                    format_x_axis_label_pattern = Constants.DATE_FORMAT.substring(0, 5);
                }
                // Shortens a four-digit year in the pattern to two digits.
                SimpleDateFormat mLableFormat = new SimpleDateFormat(format_x_axis_label_pattern.replace("yyyy", "yy"), Locale.getDefault());
            }
            else if (currentGraph.equals("Week")) {

                Date startDate = null;
                Date endDate = null;
                dateList = new ArrayList<>();
                try {
                    // Week, month and year labels use the range of the selected tab, so currentTab
                    // must index an existing entry of that mode's list.
                    startDate = format.parse(graphDateClassesForWeek.get(currentTab).getStartDate());
                    endDate = format.parse(graphDateClassesForWeek.get(currentTab).getEndDate());
                    dateList.addAll(GraphUtilities.generateDateLables(startDate, endDate, 604800000L, mCount));
                } catch (ParseException e) {
                    Log.e(TAG, "setXLabelsAfterChange()", e);
                    log.error("setXLabelsAfterChange() - ", e);
                }

                String format_x_axis_label_pattern;
                if (Constants.DATE_FORMAT.equalsIgnoreCase("yyyy-MM-dd")) {
                    format_x_axis_label_pattern = Constants.DATE_FORMAT.substring(5, Constants.DATE_FORMAT.length());
                } else {
                    format_x_axis_label_pattern = Constants.DATE_FORMAT.substring(0, 5);
                }


            } else if (currentGraph.equals("MONTH")) {

                Date startDate = null;
                Date endDate = null;
                Calendar calendar = Calendar.getInstance();
                dateList = new ArrayList<>();
                try {
                    startDate = format.parse(graphDateClassesForMonth.get(currentTab).getStartDate());
                    endDate = format.parse(graphDateClassesForMonth.get(currentTab).getEndDate());
                    calendar.setTime(startDate);
                    long maxday = calendar.getActualMaximum(Calendar.DATE);
                    calendar.setTime(endDate);
                    // Moves the start back to the first day of the month that ends on endDate. It
                    // uses the length of the start date's month: a 30-day month ending on the 30th
                    // gives 30 - 30 + 1 = day 1.
                    calendar.set(Calendar.DATE, calendar.get(Calendar.DATE) - (int) maxday + 1);
                    startDate = calendar.getTime();

                    dateList.addAll(GraphUtilities.generateDateLables(startDate, endDate, 2678400000L, mCount));
                } catch (ParseException e) {
                    Log.e(TAG, "setXLabelsAfterChange()", e);
                    log.error("setXLabelsAfterChange() - ", e);
                }

                String format_x_axis_label_pattern;
                if (Constants.DATE_FORMAT.equalsIgnoreCase("yyyy-MM-dd")) {
                    format_x_axis_label_pattern = Constants.DATE_FORMAT.substring(5, Constants.DATE_FORMAT.length());
                } else {
                    format_x_axis_label_pattern = Constants.DATE_FORMAT.substring(0, 5);
                }
            } else if (currentGraph.equals("Year")) {
                Date startDate = null;
                Date endDate = null;
                dateList = new ArrayList<>();
                Calendar calendar = Calendar.getInstance();
                try {
                    startDate = format.parse(graphDateClassesForYear.get(currentTab).getStartDate());
                    endDate = format.parse(graphDateClassesForYear.get(currentTab).getEndDate());
                    calendar.setTime(endDate);
                    // Moves the end date to the first day of its month, so that month starts are
                    // the points the 31-day step lands on.
                    calendar.set(Calendar.DATE, calendar.getActualMinimum(Calendar.DATE));
                    endDate = calendar.getTime();
                    dateList.addAll(GraphUtilities.generateDateLables(startDate, endDate, 2678400000L, mCount));
                } catch (ParseException e) {
                    Log.e(TAG, "setXLabelsAfterChange()", e);
                    log.error("setXLabelsAfterChange() - ", e.getMessage());
                }
            }
        } catch(Exception e){
            e.printStackTrace();
            Log.e(TAG, "setXLabelsAfterChange()", e);
            log.error("setXLabelsAfterChange() - ", e.getMessage());
        }
    }

    /**
     * Class holding the date based data of overview measurement
     */
    private class MeasurementParam {
        private int id;
        private String measurementDate;
        private int limit;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getMeasurementDate() {
            return measurementDate;
        }

        public void setMeasurementDate(String measurementDate) {
            this.measurementDate = measurementDate;
        }

        public int getLimit() {
            return limit;
        }

        public void setLimit(int limit) {
            this.limit = limit;
        }
    }

}
