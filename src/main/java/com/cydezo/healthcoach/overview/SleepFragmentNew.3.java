package com.cydezo.healthcoach.overview;
import android.content.Context;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import com.google.android.material.tabs.TabLayout;
import com.gardedex.connect.HealthForYou.R;
import com.gardedex.connect.HealthForYou.logger.Logger;
import com.gardedex.connect.HealthForYou.logger.LoggerFactory;
import com.dalnenor.bleapi.SleepMeasurements;
import com.cydezo.healthcoach.helper.GraphDatalistHelper;
import com.cydezo.util.GraphDateClass;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.BarChart;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

public class SleepFragmentNew extends Fragment implements View.OnClickListener {

    private RelativeLayout connectionStatusLayout;
    TextView tvLastConnectedDeviceText;
    TextView tvLastConnectedDeviceTimestamp;
    ImageView imgLastConnectedDeviceIndicator;
    private View mDatalistFooterview;

    private LinearLayout graphLayout;
    private LinearLayout mDataGridHeader, mLayoutWhite;
    boolean isOriginalClick;

    private TextView tvNoDataTimeline;
    private TabLayout mTabLayout;
    private TabLayout mTabLayoutTimeline;
    private Spinner spinnerSleepGraphMode;
    private ArrayAdapter<String> spinnerSleepGraphModeAdapter;
    private LinearLayout mOverviewLayout;

    private TextView mFooterButton;
    private ArrayList<GraphDateClass> graphDateClassesForDay, graphDateClassesForWeek, graphDateClassesForMonth, graphDateClassesForYear;

    private String[] mGraphMode;
    private String currentGraphModeText;

    private View sleepFragment;
    private ImageView imgScrollToTop;
    private Typeface robotoCondensedRegular;
    private final Logger log = LoggerFactory.getLogger(SleepFragmentNew.class);
    private static final String TAG;
    private boolean isRecordUpdatedForGraphAndDatalist;
    private boolean isRecordDateUpdated;
    private int currentPosition;

    private boolean isFirstTime;
    private ListView mSleepList;
    private int currentGraphMode;
    private String currentGraphType;
    private boolean isGraphReset;
    private String currentGraph;

    private List<SleepItem> mSleepItems;
    private ArrayList<SleepMeasurements> mSleepMeasurementList;
    private Handler mHandler;
    private int timelineTabPosition;
    private LinearLayout graphLayoutSleepTimeLine;
    private int currentTab;
    private ArrayList<Integer> timeLineMasterIdList;
    private List<com.obbetia.connect.healthmanager.data.datahelper.GraphData> sleepTimelineDetails;

    private TextView tvSleepDataListDateForStickyHeader;
    private TextView tvSleepDataListTimeLineForStickyHeader;
    private TextView tvSleepDataListTargetForStickyHeader;
    private int masterId;
    private XYMultipleSeriesDataset mDatasetTimeline;
    private XYMultipleSeriesRenderer mRendererTimeline;

    private GraphicalView mChartTimeline;

    private int barWidth;

    private void initializeDataListingVariables() {
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mDatalistFooterview = inflater.inflate(
                R.layout.footer_layout, mSleepList, false);
        mFooterButton = (TextView) mDatalistFooterview
                .findViewById(R.id.tvFooterView);
        mLayoutWhite = (LinearLayout) mDatalistFooterview.findViewById(R.id.layoutWhite);


        // Tapping the footer loads the page of records older than the last one shown.
        mDatalistFooterview.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Paging only starts once the list holds more than two items, and its last item
                // must carry a measurement whose date anchors the next page.
                if (mSleepItems.size() > 2) {
                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
                            Locale.ENGLISH);
                    GraphDateClass gdc = new GraphDateClass();
                    Calendar calender = Calendar.getInstance();
                    try {
                        // The end bound is one second before the oldest shown record, so the next
                        // page starts just before it. Calendar is lenient, so a second of -1 rolls
                        // back into the previous minute: 10:30:00 becomes 10:29:59.
                        calender.setTime(dateFormat.parse(mSleepItems.get(mSleepItems.size() - 1).measurement
                                .getDate()));
                        calender.set(Calendar.SECOND, calender.get(Calendar.SECOND) - 1);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    gdc.setEndDate(dateFormat.format(calender.getTime()));
                    // The start bound is the start date of the tab selected in the current mode.
                    // If the mode text matches no branch, it stays unset and the check below skips
                    // the fetch.
                    if (currentGraphModeText.equals("Day")) {
                        gdc.setStartDate(graphDateClassesForDay.get(currentTab).getStartDate());
                    } else if (currentGraphModeText.equals("Week")) {
                        gdc.setStartDate(graphDateClassesForWeek.get(currentTab).getStartDate());
                    } else if (currentGraphModeText.equals("MONTH")) {
                        gdc.setStartDate(graphDateClassesForMonth.get(currentTab).getStartDate());
                    } else if (currentGraphModeText.equals("Year")) {
                        gdc.setStartDate(graphDateClassesForYear.get(currentTab).getStartDate());
                    }

                    // The older records are loaded only when both bounds are non-null and
                    // non-empty.
                    if (gdc.getStartDate() != null && gdc.getEndDate() != null && !gdc.getStartDate().equals("") && !gdc.getEndDate().equals("")) {
                        new FetchSleepMeasurementTaskForDatalistByDate().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, gdc);
                    }
                }
            }
        });
    }

    private void initializeGraphVariables() {
        initializeGraphArray();
        graphDateClassesForDay = new ArrayList<>();
        graphDateClassesForWeek = new ArrayList<>();
        graphDateClassesForMonth = new ArrayList<>();
        graphDateClassesForYear = new ArrayList<>();

        graphLayout = (LinearLayout) mOverviewLayout.findViewById(R.id.graphLayout);
        mTabLayout = (TabLayout) mOverviewLayout.findViewById(R.id.slidingTabsSleep);
        mTabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                currentTab = Integer.valueOf(tab.getPosition());
                selectTab(currentTab);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                // Reselecting the same tab reloads only when a record change was flagged. Both
                // flags are cleared so a later reselect does not reload again.
                if (isRecordDateUpdated || isRecordUpdatedForGraphAndDatalist) {
                    selectTab(currentTab);
                    isRecordDateUpdated = false;
                    isRecordUpdatedForGraphAndDatalist = false;
                }
            }
        });
        spinnerSleepGraphMode = (Spinner) mOverviewLayout.findViewById(R.id.spinnerSleepGraphMode);
        // Both the closed spinner and its dropdown rows get the condensed typeface. The cast
        // requires the row layout's root to be a TextView.
        spinnerSleepGraphModeAdapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_graph_mode_sleep, mGraphMode) {
            public View getView(int position, View convertView, ViewGroup parent) {
                View v = super.getView(position, convertView, parent);
                ((TextView) v).setTypeface(robotoCondensedRegular);
                return v;
            }

            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View v = super.getDropDownView(position, convertView, parent);

                ((TextView) v).setTypeface(robotoCondensedRegular);
                return v;
            }
        };
        spinnerSleepGraphMode.setAdapter(spinnerSleepGraphModeAdapter);
        // Chart setup failures are logged and do not stop the spinner from being wired.
        try {
            initializeChart();

        } catch (Exception e) {
            log.error(TAG + " initializeGraphVariables - error:"
                    + Log.getStackTraceString(e));
        }
        spinnerSleepGraphMode.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos,
                                       long id) {
                // Positions follow mGraphMode: 0 Day, 1 Week, 2 Month, 3 Year. currentGraphType is
                // the fetch granularity. It is "Day" for the first three modes and "MONTH" for
                // Year.
                if (!isFirstTime) {

                    if (pos == 0) {
                        currentGraphType = "Day";
                        currentGraphModeText = "Day";
                        currentGraphMode = 0;
                        new Thread(new Runnable() {
                            public void run() {
                                isGraphReset = true;
                                currentGraph = "Day";
                                currentGraphMode = -1;

                            }
                        }).start();
                        // Only Day mode hides the main graph layout. The other modes show it.
                        hideGraphMainLayout();
                    } else if (pos == 1) {
                        currentGraphType = "Day";
                        currentGraphModeText = "Week";
                        currentGraphMode = 1;
                        new Thread(new Runnable() {
                            public void run() {
                                isGraphReset = true;
                                currentGraph = "Week";
                                currentGraphMode = -1;
                            }
                        }).start();
                        visibleGraphMainLayout();
                    } else if (pos == 2) {
                        currentGraphType = "Day";
                        currentGraphModeText = "MONTH";
                        currentGraphMode = 2;
                        new Thread(new Runnable() {
                            public void run() {
                                isGraphReset = true;
                                currentGraph = "MONTH";
                                currentGraphMode = -1;
                            }
                        }).start();
                        visibleGraphMainLayout();
                    } else if (pos == 3) {
                        currentGraphType = "MONTH";
                        currentGraphModeText = "Year";
                        currentGraphMode = 3;
                        new Thread(new Runnable() {
                            public void run() {
                                isGraphReset = true;
                                currentGraph = "Year";
                                currentGraphMode = 2;

                            }
                        }).start();
                        visibleGraphMainLayout();
                    }
                    // Every handled selection refetches graph data with the chosen granularity.
                    new FetchGraphMeasurementTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, currentGraphType);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // The flag is cleared before the initial selection, so the listener acts on it and the
        // screen opens in Week mode.
        isFirstTime = false;
        spinnerSleepGraphMode.setSelection(1);
    }

    /**
     * This syncs the timeline tab and the graph tab to the measurement at position, then updates
     * the arrows.
     */
    void setDataChart(int position) {
        currentPosition = position;

        SleepMeasurements mmnts = mSleepMeasurementList.get(currentPosition);
        String measurementDate = mmnts.getDate();
        GraphDatalistHelper.getLabelIndexForGraphData(sleepTimelineDetails, measurementDate);
        // Timeline tabs run in reverse order to the list. With 5 timeline entries, list position 1
        // selects tab 5 - 2 = 3. A position past the end clamps to tab 0.
        int timelineChartTabSelectPosition = sleepTimelineDetails.size() - (position + 1);
        if (timelineChartTabSelectPosition < 0) {
            timelineChartTabSelectPosition = 0;
        }
        if (timelineChartTabSelectPosition != timelineTabPosition) {
            timelineTabPosition = timelineChartTabSelectPosition;
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The bounds are checked when the runnable runs, 200 ms after posting, not
                    // when it is posted.
                    if ((timeLineMasterIdList != null) && (timelineTabPosition < timeLineMasterIdList.size())) {
                        mTabLayoutTimeline.getTabAt(timelineTabPosition).select();
                        masterId = timeLineMasterIdList.get(timelineTabPosition);
                        loadTimelineChartData(masterId);
                    }
                }
            }, 200);
        }

        int dateInTabIndex = 0;
        // currentGraph is set by the spinner listener and picks which date-range list locates the
        // measurement's tab.
        if (currentGraph == "Day") {
            dateInTabIndex = GraphDatalistHelper.getLabelIndex(graphDateClassesForDay, measurementDate);
        } else if (currentGraph == "Week") {
            dateInTabIndex = GraphDatalistHelper.getLabelIndex(graphDateClassesForWeek, measurementDate);
        } else if (currentGraph == "MONTH") {
            dateInTabIndex = GraphDatalistHelper.getLabelIndex(graphDateClassesForMonth, measurementDate);
        } else if (currentGraph == "Year") {
            dateInTabIndex = GraphDatalistHelper.getLabelIndex(graphDateClassesForYear, measurementDate);
        }
        // The graph tab is moved and reloaded only when the measurement falls in a tab other than
        // the current one.
        if (dateInTabIndex != currentTab) {
            currentTab = dateInTabIndex;
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mTabLayout != null && mTabLayout.getTabAt(currentTab) != null && currentTab < mTabLayout.getTabCount()) {
                        mTabLayout.getTabAt(currentTab).select();
                        selectTab(currentTab);
                    }
                }
            }, 200);
        }
        enableDisableArrows();
    }

    private void initializeTimeLineVariables() {
        graphLayoutSleepTimeLine = (LinearLayout) mOverviewLayout.findViewById(R.id.graphLayoutSleepTimeLine);

        graphLayoutSleepTimeLine = (LinearLayout) mOverviewLayout.findViewById(R.id.graphLayoutSleepTimeLine);
        mTabLayoutTimeline = (TabLayout) mOverviewLayout.findViewById(R.id.slidingTabsSleepTimeLine);
        tvNoDataTimeline = (TextView) mOverviewLayout.findViewById(R.id.tvNoDataTimeline);

        // Measuring with UNSPECIFIED gives the layout's natural content width before it is laid
        // out. That width becomes barWidth.
        graphLayoutSleepTimeLine.measure(View.MeasureSpec.UNSPECIFIED,
                View.MeasureSpec.UNSPECIFIED);
        barWidth = graphLayoutSleepTimeLine.getMeasuredWidth();

        mTabLayoutTimeline.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                timelineTabPosition = tab.getPosition();
                if ((timeLineMasterIdList != null) && (timelineTabPosition < timeLineMasterIdList.size())) {
                    masterId = timeLineMasterIdList.get(timelineTabPosition);
                    loadTimelineChartData(masterId);
                    // A selection made while isOriginalClick is set only loads the chart. The flag
                    // is cleared so the next selection syncs the list again.
                    if (isOriginalClick) {
                        isOriginalClick = false;
                    } else {
                        if (mSleepMeasurementList != null && mSleepMeasurementList.size() > 0 && timelineTabPosition >= 0 && timelineTabPosition < mSleepMeasurementList.size()) {
                            // Example: with 5 measurements, timeline tab 0 maps to list position
                            // 4.
                            int selectedPositionFromListByTimeline = mSleepMeasurementList.size() - timelineTabPosition - 1; // to align the position from tab and list as they are swapped
                            setInitialData(currentPosition);
                            setDataChart(selectedPositionFromListByTimeline);
                        }
                    }
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        // The tabs, dataset and renderer must exist before the chart view is built, because
        // getBarChartView takes the dataset and renderer.
        generateSleepTimelineTab();
        loadTimelineChart();

        mChartTimeline = ChartFactory.getBarChartView(getActivity().getApplicationContext(), mDatasetTimeline,
                mRendererTimeline, BarChart.Type.STACKED);
        mChartTimeline.setBackgroundResource(com.obbetia.connect.healthmanager.core.R.color.ilink_white);
        // This is the touch tolerance, in pixels, for selecting a bar.
        mRendererTimeline.setSelectableBuffer(20);
        LinearLayout.LayoutParams linearLayout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

        graphLayoutSleepTimeLine.addView(mChartTimeline, linearLayout);

        // Data for the current masterId is loaded once the chart view is attached.
        loadTimelineChartData(masterId);
    }

    /**
     * mGraphMode must already hold at least four slots. Their order fixes the spinner positions
     * used by the selection listener.
     */
    private void initializeGraphArray() {
        mGraphMode[0] = getResources().getString(com.obbetia.connect.healthmanager.core.R.string.GlucoseGraph_Sgmt_Day);
        mGraphMode[1] = getResources().getString(com.obbetia.connect.healthmanager.core.R.string.GlucoseGraph_Sgmt_Week);
        mGraphMode[2] = getResources().getString(com.obbetia.connect.healthmanager.core.R.string.GlucoseGraph_Sgmt_Month);
        mGraphMode[3] = getResources().getString(com.obbetia.connect.healthmanager.core.R.string.GlucoseGraph_Sgmt_Year);
    }

    private void initializeConnectionStatusVariables() {
        connectionStatusLayout = (RelativeLayout) sleepFragment.findViewById(R.id.connectionStatusLayoutSleep);
        tvLastConnectedDeviceText = (TextView) sleepFragment.findViewById(R.id.tvLastConnectedDeviceTextSleep);
        tvLastConnectedDeviceTimestamp = (TextView) sleepFragment.findViewById(R.id.tvLastConnectedDeviceTimeStampSleep);
        imgLastConnectedDeviceIndicator = (ImageView) sleepFragment.findViewById(R.id.imgConnectionIndicatorDeviceSleep);
        mDataGridHeader = (LinearLayout) sleepFragment.findViewById(R.id.dataGridHeader);
        imgScrollToTop = (ImageView) sleepFragment.findViewById(R.id.img_scroll_to_top);

        // The sticky header fields are looked up inside mDataGridHeader, so it must be assigned
        // first.
        initializeStickyDataListVariable();
        mDataGridHeader.setVisibility(View.GONE);
        imgScrollToTop.setVisibility(View.GONE);
        imgScrollToTop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This scrolls the list back to its first item.
                mSleepList.setSelection(0);
            }
        });


    }

    private void initializeStickyDataListVariable() {
        tvSleepDataListDateForStickyHeader = (TextView) mDataGridHeader.findViewById(R.id.tvSleepDataListDate);
        tvSleepDataListTimeLineForStickyHeader = (TextView) mDataGridHeader.findViewById(R.id.tvSleepDataListTimeline);
        tvSleepDataListTargetForStickyHeader = (TextView) mDataGridHeader.findViewById(R.id.tvSleepDataListTarget);
        updateViewForStickyHeader();
    }

    /**
     * This is one row of the sleep list. viewType is one of the three view types counted by
     * NUMBER_OF_VIEWS.
     */
    private class SleepItem implements Comparable<SleepItem> {

        public static final int OVERVIEW = 0;
        public static final int LIST_HEADER = 1;
        public static final int LIST = 2;
        public static final int NUMBER_OF_VIEWS = 3;
        public static final int DEFAULT_SIZE = 2;

        public SleepMeasurements measurement;
        public int viewType;

        public SleepItem(SleepMeasurements measurement, int viewType) {
            super();
            this.measurement = measurement;
            this.viewType = viewType;
        }

        /**
         * LIST items sort newest first. If this item is at 1000 s and the other at 1060 s, the
         * result is 60, so this item goes after the newer one. Comparing in seconds keeps the
         * difference within int for spans up to about 68 years.
         */
        @Override
        public int compareTo(SleepItem sleepItem) {
            if (sleepItem.viewType == LIST) {
                return (int) ((sleepItem.measurement.getMeasurementTimeStamp() / 1000) - (measurement
                        .getMeasurementTimeStamp() / 1000));
            } else {
                // Against any item that is not a LIST item, this always returns 1, whatever this
                // item's own type is.
                return 1;
            }
        }

    }
}
