package com.cydezo.healthcoach.overview;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import com.obbetia.connect.healthmanager.core.json.SleepAverage;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.data.datahelper.SleepDataHelper;
import com.google.android.material.tabs.TabLayout;
import com.dalnenor.bleapi.SleepMeasurements;
import com.dalnenor.bleapi.events.ActivitySensorDataTransfered;
import com.cydezo.TabbedActivity;
import com.cydezo.healthcoach.events.OverviewDataUpdateEvent;
import com.cydezo.healthcoach.helper.GraphDatalistHelper;
import com.cydezo.util.Enumeration;
import com.cydezo.util.GraphDateClass;
import com.squareup.otto.Subscribe;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import org.achartengine.GraphicalView;
import org.achartengine.model.TimeSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

public class SleepFragmentNew extends Fragment implements View.OnClickListener {
    private static final String TAG = SleepFragmentNew.class.getSimpleName();

    // For Graph View
    private GraphicalView mChart;
    private TimeSeries mDeepSleepSeries, mVeryLightSleepSeries, mLightSleepSeries,
            mAwakeSeries, mGoalSleepSeries;

    // SleepTimeLine Graph
    private GraphicalView mChartTimeline;
    private XYMultipleSeriesRenderer mRendererTimeline;
    private TimeSeries mDeepSleepSeriesTimeline, mVeryLightSleepSeriesTimeline, mLightSleepSeriesTimeline, mAwakeSeriesTimeline,
            mFakeSeriesTimeline;

    // Variable for Tabs
    private TabLayout mTabLayout, mTabLayoutTimeline;
    private TextView tvNoDataTimeline;
    /**
     * Scales the timeline Y label padding.
     */
    private float multiplicationFactor;
    private int noOfMeasurements;
    private int currentPosition;

    // Variables for Graph Data
    private ArrayList<SleepAverage> graphDatas;

    // Variable for fill GraphData for UI Components
    private int requestFrom;
    private ArrayList<GraphDateClass> graphDateClassesForDay;
    private ArrayList<GraphDateClass> graphDateClassesForWeek;
    private ArrayList<GraphDateClass> graphDateClassesForMonth;
    private ArrayList<GraphDateClass> graphDateClassesForYear;

    // Sleep Measurement
    private ArrayList<SleepMeasurements> mSleepMeasurementList;
    private List<SleepItem> mSleepItems;
    private SleepListAdapter mAdapter;

    // SleepTimeline View
    private List<com.obbetia.connect.healthmanager.data.datahelper.GraphData> sleepTimelineDetails;
    private int masterId;

    // Database Values
    private SleepDataHelper mSleepDataHelper;

    // Basic Ui component
    private TextView tvMeasurementTimestamp;
    private int overViewCurrentMeasurementId;
    private String strLastTimestamp;
    private String currentGraphModeText, currentGraphType;
    private boolean isRecordUpdatedForGraphAndDatalist;
    /**
     * Set before the timeline tab task is started.
     */
    private boolean isTimelineRecordUpdated;

    /**
     * Inner class to display the different items sleep data list
     */
    private class SleepItem implements Comparable<SleepItem> {
        public static final int OVERVIEW = 0;
        public static final int LIST_HEADER = 1;
        public static final int LIST = 2;
        /**
         * Only a list longer than this gets its date format reapplied after a settings change.
         */
        public static final int DEFAULT_SIZE = 2;

        // Total number of view types
        public static final int NUMBER_OF_VIEWS = 3;

        // Parameters for main List
        public SleepMeasurements measurement;

        public int viewType;

        public SleepItem(SleepMeasurements measurement, int viewType) {
            this.measurement = measurement;
            this.viewType = viewType;
        }

        @Override
        public int compareTo(SleepItem another) {
            if (another.viewType == LIST) {
                long timeStamp1 = measurement.getMeasurementTimeStamp();
                long timeStamp2 = another.measurement.getMeasurementTimeStamp();
                // Newer measurements sort first. The result is the other item's time minus this
                // one's, both in whole seconds, and the milliseconds are dropped before
                // subtracting. For example, 5000 ms against 2000 ms gives 3, so the 2000 ms item
                // sorts after. Times of 1500 ms and 1999 ms compare equal.
                return (int) ((timeStamp2 / 1000) - (timeStamp1 / 1000));
            }
            // When the other item is an overview or header row, this item is reported as greater,
            // so those rows stay ahead of measurement rows.
            return 1;
        }
    }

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

    private void setTimelineYAxisLabels() {
        // The timeline Y axis spans five levels, 0 to 4, one per label slot below.
        mRendererTimeline.setYAxisMin(0.0);
        mRendererTimeline.setYAxisMax(4.0);

        mRendererTimeline.setYLabelsAlign(Paint.Align.RIGHT);
        // Label padding scales with multiplicationFactor. At a factor of 1 the side padding is -4;
        // otherwise it is -5 times the factor, so a factor of 2 gives -10.
        mRendererTimeline.setYLabelsVerticalPadding(-3 * multiplicationFactor);
        if (multiplicationFactor == 1) {
            mRendererTimeline.setYLabelsPadding(-4 * multiplicationFactor);
        } else {
            mRendererTimeline.setYLabelsPadding(-5 * multiplicationFactor);
        }

        // All five levels get blank text labels, so no level names show on the axis.
        mRendererTimeline.addYTextLabel(0, "");
        mRendererTimeline.addYTextLabel(1, " ");
        mRendererTimeline.addYTextLabel(2, " ");
        mRendererTimeline.addYTextLabel(3, " ");
        mRendererTimeline.addYTextLabel(4, " ");
        // Zero numeric labels, so only the text labels above are drawn.
        mRendererTimeline.setYLabels(0);
    }

    /*
     * Reloads the sleep data after an activity sensor transfer
     */
    @Subscribe
    public void onAS80DataTransferFinish(ActivitySensorDataTransfered event) {
        // Events can arrive while the fragment is detached. Nothing runs unless it is attached to
        // an activity.
        if (getActivity() != null && isAdded()) {
            requestFrom = Enumeration.DataRequestedFrom.OVERVIEW.getValue();
            Calendar calendar = Calendar.getInstance();
            SimpleDateFormat dateFormat = new SimpleDateFormat(
                    "yyyy-MM-dd HH:mm:ss", Locale.getDefault());

            strLastTimestamp = mSleepDataHelper.getLastSleepMeasurementTimestamp();
            noOfMeasurements = mSleepDataHelper.getMeasurementsCount();

            // A reload needs both a non-empty last timestamp and a non-zero count. Otherwise
            // everything shown is cleared.
            if (strLastTimestamp != null && !strLastTimestamp.equals("") && noOfMeasurements != 0) {

                // With a list already loaded, only the range from the date of its last item to the
                // newest stored measurement is fetched. An empty or null list falls back to
                // loading the latest 50.
                if (mSleepMeasurementList != null && mSleepMeasurementList.size() > 0) {

                    String previousTimeStamp = mSleepMeasurementList.get(mSleepMeasurementList.size() - 1).getDate();
                    // currentPosition must be a valid index into mSleepMeasurementList here. The
                    // same index is read again when the timestamp is refreshed.
                    overViewCurrentMeasurementId = mSleepMeasurementList.get(currentPosition).getSleepMasterId();

                    // Fetch records between previous date and current date
                    GraphDateClass gc = new GraphDateClass();

                    try {

                        Date date;
                        // A parse failure skips the ranged fetch. The graph and timeline reloads
                        // below still run, because they sit outside this try.
                        date = dateFormat.parse(previousTimeStamp);
                        calendar.setTime(date);
                        gc.setStartDate(dateFormat.format(calendar.getTime()));
                        date = dateFormat.parse(strLastTimestamp);
                        calendar.setTime(date);
                        // The end bound is the newest timestamp passed through getMaximumOfDay.
                        // The start is the previous timestamp unchanged.
                        calendar.setTime(GraphDatalistHelper
                                .getMaximumOfDay(calendar.getTime()));
                        gc.setEndDate(dateFormat.format(calendar.getTime()));

                        new FetchSleepMeasurementTaskBetweenDates().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, gc);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {

                    // Fetch last 50 measurements
                    MeasurementParam param = new MeasurementParam();
                    // No anchor measurement id is given. The fetch is bounded by the limit of 50
                    // and by the end date below.
                    param.setId(-1);
                    param.setLimit(50);
                    try {
                        Date date = dateFormat.parse(strLastTimestamp);
                        calendar.setTime(date);
                        calendar.setTime(GraphDatalistHelper
                                .getMaximumOfDay(calendar.getTime()));
                        param.setMeasurementDate(dateFormat.format(calendar.getTime()));
                        new FetchSleepMeasurementTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, param);


                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // Set before the task is started, so the task can see that the graph and data list
                // need refreshing.
                isRecordUpdatedForGraphAndDatalist = true;
                // Reloads the graph for the graph type currently selected.
                new FetchGraphMeasurementTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, currentGraphType);

                if (getActivity() != null && isAdded()) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Uses the masterId held at the moment this runs. It is not ordered
                            // after the background tasks started around it.
                            fillTimelineData(masterId);
                        }
                    });
                }

                new SleepTimelineTabTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

            } else {
                // Reached when no timestamp or no measurement remains. mSleepMeasurementList must
                // be non-null here, unlike the check above, and every list and series is emptied
                // before the views are reset.
                mSleepMeasurementList.clear();
                sleepTimelineDetails.clear();
                clearSleepItems();
                graphDateClassesForDay.clear();
                graphDateClassesForMonth.clear();
                graphDateClassesForWeek.clear();
                graphDateClassesForYear.clear();

                mDeepSleepSeries.clear();
                mVeryLightSleepSeries.clear();
                mLightSleepSeries.clear();
                mAwakeSeries.clear();
                mGoalSleepSeries.clear();


                mDeepSleepSeriesTimeline.clear();
                mVeryLightSleepSeriesTimeline.clear();
                mLightSleepSeriesTimeline.clear();
                mAwakeSeriesTimeline.clear();
                mFakeSeriesTimeline.clear();

                // Views are touched only inside runOnUiThread. The data and series are cleared
                // before that, on the calling thread.
                if (getActivity() != null && isAdded()) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hideTextViewForNoData();
                            mAdapter.notifyDataSetChanged();
                            mTabLayout.removeAllTabs();
                            mTabLayoutTimeline.removeAllTabs();
                            mChartTimeline.repaint();
                            mChart.repaint();
                        }
                    });

                }
            }
        }
    }


    /*
     * Reloads the sleep data and refreshes the views after data or settings changes
     */
    @Subscribe
    public void onOverviewDataUpdate(final OverviewDataUpdateEvent event) {
        Log.d("TTT", "Sleep data -> " + event.isSleepDataUpdated());
        if (getActivity() != null && isAdded()) {
            ((TabbedActivity) getActivity()).updateOverViewForDataUpdate(event);
            if (event.isSleepDataUpdated()) {
                requestFrom = Enumeration.DataRequestedFrom.OVERVIEW.getValue();
                Calendar calendar = Calendar.getInstance();
                SimpleDateFormat dateFormat = new SimpleDateFormat(
                        "yyyy-MM-dd HH:mm:ss", Locale.getDefault());

                strLastTimestamp = mSleepDataHelper.getLastSleepMeasurementTimestamp();
                noOfMeasurements = mSleepDataHelper.getMeasurementsCount();

                // Same reload path as after a sensor transfer. This one also repaints the timeline
                // and flags the timeline as updated.
                if (strLastTimestamp != null && !strLastTimestamp.equals("") && noOfMeasurements != 0) {

                    if (mSleepMeasurementList != null && mSleepMeasurementList.size() > 0) {

                        String previousTimeStamp = mSleepMeasurementList.get(mSleepMeasurementList.size() - 1).getDate();
                        overViewCurrentMeasurementId = mSleepMeasurementList.get(currentPosition).getSleepMasterId();

                        // Fetch records between previous date and current date
                        GraphDateClass gc = new GraphDateClass();

                        try {

                            Date date;
                            date = dateFormat.parse(previousTimeStamp);
                            calendar.setTime(date);
                            gc.setStartDate(dateFormat.format(calendar.getTime()));
                            date = dateFormat.parse(strLastTimestamp);
                            calendar.setTime(date);
                            calendar.setTime(GraphDatalistHelper
                                    .getMaximumOfDay(calendar.getTime()));
                            gc.setEndDate(dateFormat.format(calendar.getTime()));

                            new FetchSleepMeasurementTaskBetweenDates().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, gc);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {

                        // Fetch last 50 measurements
                        MeasurementParam param = new MeasurementParam();
                        param.setId(-1);
                        param.setLimit(50);
                        try {
                            Date date = dateFormat.parse(strLastTimestamp);
                            calendar.setTime(date);
                            calendar.setTime(GraphDatalistHelper
                                    .getMaximumOfDay(calendar.getTime()));
                            param.setMeasurementDate(dateFormat.format(calendar.getTime()));
                            new FetchSleepMeasurementTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, param);


                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    isRecordUpdatedForGraphAndDatalist = true;
                    new FetchGraphMeasurementTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, currentGraphType);

                    if (getActivity() != null && isAdded()) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                fillTimelineData(masterId);
                                mChartTimeline.repaint();
                            }
                        });
                    }

                    // Set before the timeline task starts, as with the graph flag above.
                    isTimelineRecordUpdated = true;
                    new SleepTimelineTabTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                } else {
                    // Same clearing as after a sensor transfer, when no sleep data remains.
                    mSleepMeasurementList.clear();
                    sleepTimelineDetails.clear();
                    clearSleepItems();
                    graphDateClassesForDay.clear();
                    graphDateClassesForMonth.clear();
                    graphDateClassesForWeek.clear();
                    graphDateClassesForYear.clear();

                    mAwakeSeries.clear();
                    mDeepSleepSeries.clear();
                    mLightSleepSeries.clear();
                    mVeryLightSleepSeries.clear();
                    mGoalSleepSeries.clear();

                    mDeepSleepSeriesTimeline.clear();
                    mVeryLightSleepSeriesTimeline.clear();
                    mLightSleepSeriesTimeline.clear();
                    mAwakeSeriesTimeline.clear();
                    mFakeSeriesTimeline.clear();

                    if (getActivity() != null && isAdded()) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                hideTextViewForNoData();
                                mAdapter.notifyDataSetChanged();
                                mTabLayout.removeAllTabs();
                                mTabLayoutTimeline.removeAllTabs();
                                mChart.repaint();
                                mChartTimeline.repaint();
                            }
                        });

                    }
                }
            }

            // Settings changes are handled independently of the sleep data branch above; both can
            // run for one event.
            if (event.isSettingsUpdated()) {
                boolean isLanguageUpdated = false;
                boolean isDataUpdated = false;

                // These Constants flags are shared and reset once handled, so whichever subscriber
                // handles them first consumes them.
                if (Constants.isLanguageChanged) {

                    if (getActivity() != null && isAdded()) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Redraws all text-bearing views so that they pick up the new
                                // language.
                                updateViewForOverview();
                                updateViewForGraph();
                                updateViewForDataList();
                                updateViewForStickyHeader();
                                if (tvNoDataTimeline != null) {
                                    tvNoDataTimeline.setText(com.obbetia.connect.healthmanager.core.R.string.Sleep_Time_Line_NoData);
                                }
                            }
                        });

                    }

                    // The flag is cleared right after the runnable is posted. The runnable itself
                    // does not read it.
                    Constants.isLanguageChanged = false;
                    isLanguageUpdated = true;
                }

                if (Constants.isDateFormatChanged) {

                    if (getActivity() != null && isAdded()) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Relabels tabs only when some exist. The date list for the active
                                // mode must be non-empty, because its first and last entries bound
                                // the labels.
                                if (mTabLayout != null && mTabLayout.getTabCount() > 0) {
                                    ArrayList<String> sleepDates = mSleepDataHelper.getSleepDates(Constants.USER_ID);
                                    ArrayList<GraphDateClass> tabLabels = new ArrayList<>();
                                    // Mode texts are compared exactly and case-sensitively; the
                                    // month branch matches only "MONTH". An unmatched mode leaves
                                    // tabLabels empty, so no tab is relabeled.
                                    if (currentGraphModeText.equals("Day")) {
                                        tabLabels = GraphDatalistHelper.generateTabLabelsForRecords(
                                                currentGraphModeText,
                                                graphDateClassesForDay.get(0).getStartDate(),
                                                graphDateClassesForDay.get(graphDateClassesForDay.size() - 1).getEndDate(),
                                                sleepDates);
                                    }
                                    if (currentGraphModeText.equals("Week")) {
                                        tabLabels = GraphDatalistHelper.generateTabLabelsForRecords(
                                                currentGraphModeText,
                                                graphDateClassesForWeek.get(0).getStartDate(),
                                                graphDateClassesForWeek.get(graphDateClassesForWeek.size() - 1).getEndDate(),
                                                sleepDates);
                                    }
                                    if (currentGraphModeText.equals("MONTH")) {
                                        tabLabels = GraphDatalistHelper.generateTabLabelsForRecords(
                                                currentGraphModeText,
                                                graphDateClassesForMonth.get(0).getStartDate(),
                                                graphDateClassesForMonth.get(graphDateClassesForMonth.size() - 1).getEndDate(),
                                                sleepDates);
                                    }
                                    if (currentGraphModeText.equals("Year")) {
                                        tabLabels = GraphDatalistHelper.generateTabLabelsForRecords(
                                                currentGraphModeText,
                                                graphDateClassesForYear.get(0).getStartDate(),
                                                graphDateClassesForYear.get(graphDateClassesForYear.size() - 1).getEndDate(),
                                                sleepDates);
                                    }

                                    // Assumes there are no more labels than tabs, because getTabAt
                                    // returns null past the last tab.
                                    for (int i = 0; i < tabLabels.size(); i++) {
                                        mTabLayout.getTabAt(i).setText(tabLabels.get(i).getShowDate());
                                    }
                                    setXLabelsAfterChange(graphDatas, currentGraphModeText);
                                }
                            }
                        });
                    }

                    Constants.isDateFormatChanged = false;
                    // A date format change also counts as a language change, so the data list is
                    // reformatted.
                    isDataUpdated = true;
                    isLanguageUpdated = true;
                }

                // A time format change only marks the timestamp and the list for a refresh; the
                // graph tabs are left as they are.
                if (Constants.isTimeFormatChanged) {
                    Constants.isTimeFormatChanged = false;
                    isDataUpdated = true;
                    isLanguageUpdated = true;
                }

                // The unit flag is consumed here without refreshing anything.
                if (Constants.isUnitFormatChanged) {
                    Constants.isUnitFormatChanged = false;
                }

                if (isDataUpdated) {
                    if (getActivity() != null && isAdded()) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Refreshes only a timestamp that is already showing. It reads the
                                // measurement at currentPosition.
                                if (tvMeasurementTimestamp != null && !tvMeasurementTimestamp.getText().toString().equals("")) {
                                    setDate(mSleepMeasurementList.get(currentPosition));
                                }
                            }
                        });

                    }
                }

                if (isLanguageUpdated) {
                    if (mSleepItems != null && mSleepItems.size() > SleepItem.DEFAULT_SIZE) {
                        if (getActivity() != null && isAdded()) {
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
        }
    }

    private void setDate(SleepMeasurements sleepMeasurements) {

        // A null measurement, or one with an empty created date, leaves the timestamp text
        // unchanged.
        String createdDate = sleepMeasurements != null ? sleepMeasurements.getCreatedDate() : null;
        if (sleepMeasurements != null && !createdDate.equals("")) {

            SimpleDateFormat postFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

            try {
                Date formatDate = postFormat.parse(createdDate);

                // The shown text is only the date, in the user's DATE_FORMAT. The time of day is
                // not part of it.
                String dateStr = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault()).format(formatDate);
                SimpleDateFormat mInputDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                SimpleDateFormat dateFormat;
                if (Constants.TIME_FORMAT.startsWith("24")) {
                    dateFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
                } else if (Constants.TIME_FORMAT.startsWith("12")) {
                    dateFormat = new SimpleDateFormat("hh:mm a", Locale.getDefault());
                }
                if (tvMeasurementTimestamp != null) {
                    tvMeasurementTimestamp.setText(dateStr);
                }
            } catch (Exception e) {
                Log.e(TAG, "setDate()", e);
                // On a parse failure the timestamp is cleared, so it does not show a stale date.
                if (tvMeasurementTimestamp != null) {
                    tvMeasurementTimestamp.setText("");
                }
            }
        }
    }
}
