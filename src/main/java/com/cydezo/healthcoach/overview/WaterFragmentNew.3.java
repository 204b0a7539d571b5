package com.cydezo.healthcoach.overview;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import com.obbetia.connect.healthmanager.core.json.WaterMeasurements;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.google.android.material.tabs.TabLayout;
import com.gardedex.connect.HealthForYou.R;
import com.cydezo.util.GraphDataClass;
import com.cydezo.util.GraphDateClass;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.CombinedXYChart;
import org.achartengine.chart.PointStyle;
import org.achartengine.model.TimeSeries;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

@SuppressWarnings("deprecation")
public class WaterFragmentNew extends BaseGraphFragment implements
        View.OnClickListener {
    private LinearLayout mLayoutWhite;
    private TextView mFooterButton;
    private View mDatalistFooterview;
    private ListView mWaterList;
    private List<WaterItem> mWaterItems;

    private Typeface robotoCondensedRegular;
    private LinearLayout mOverviewLayout;

    /**
     * Wraps one list row. viewType is one of OVERVIEW (0), LIST_HEADER (1) or LIST (2).
     */
    private class WaterItem implements Comparable<WaterItem> {
        public static final int NUMBER_OF_VIEWS = 3;
        public static final int LIST = 2;
        public static final int DEFAULT_SIZE = 2;
        public static final int OVERVIEW = 0;
        public static final int LIST_HEADER = 1;
        public WaterMeasurements measurement;
        public int viewType;

        public WaterItem(WaterMeasurements measurement, int viewType) {
            this.measurement = measurement;
            this.viewType = viewType;
        }

        @Override
        public int compareTo(WaterItem waterItem) {
            // The result depends only on the argument's viewType: 0 when it is LIST, otherwise 1.
            // It is never negative.
            if (waterItem.viewType == LIST)
                return 0;
            else
                return 1;
        }
    }

    private void initializeDataListingVariables() {
        /**
         * Custom Footer view
         */
        LayoutInflater li = (LayoutInflater) getActivity().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        this.mDatalistFooterview = li.inflate(R.layout.footer_layout,
                this.mWaterList, false);

        this.mFooterButton = (TextView) this.mDatalistFooterview
                .findViewById(R.id.tvFooterView);
        this.mLayoutWhite = (LinearLayout) this.mDatalistFooterview
                .findViewById(R.id.layoutWhite);

        this.mDatalistFooterview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Runs only when the list holds more than two items. The last item's time becomes
                // the end date, and the start date is taken from the current tab's range.
                if (mWaterItems.size() > 2) {
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
                    GraphDateClass graphDateClass = new GraphDateClass();
                    Calendar calendar = Calendar.getInstance();

                    try {
                        calendar.setTime(sdf.parse(mWaterItems.get(mWaterItems.size() - 1).measurement.getMeasurementTime()));
                        // Calendar is lenient, so subtracting one second rolls over minutes:
                        // 10:15:00 becomes 10:14:59. The row already shown at that exact time is
                        // therefore not fetched again.
                        calendar.set(Calendar.SECOND, calendar.get(Calendar.SECOND) - 1);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                    graphDateClass.setEndDate(sdf.format(calendar.getTime()));

                    if (currentGraphModeText.equals("Day")) {
                        // currentTab indexes the list for the active mode, so it must be below
                        // that list's size.
                        graphDateClass.setStartDate(graphDateClassesForDay.get(currentTab).getStartDate());
                    } else if (currentGraphModeText.equals("Week")) {
                        graphDateClass.setStartDate(graphDateClassesForWeek.get(currentTab).getStartDate());
                    } else if (currentGraphModeText.equals("MONTH")) {
                        graphDateClass.setStartDate(graphDateClassesForMonth.get(currentTab).getStartDate());
                    } else if (currentGraphModeText.equals("Year")) {
                        graphDateClass.setStartDate(graphDateClassesForYear.get(currentTab).getStartDate());
                    }

                    // A fetch starts only when both dates are non-null and non-empty. A mode
                    // string matching none of the four cases sets no start date here.
                    if (graphDateClass.getStartDate() != null &&
                            graphDateClass.getEndDate() != null &&
                            !graphDateClass.getStartDate().equals("") &&
                            !graphDateClass.getEndDate().equals("")) {
                        FetchWaterMeasurementTaskForDatalistByDate fetchWaterMeasurementTask = new
                                FetchWaterMeasurementTaskForDatalistByDate();
                        fetchWaterMeasurementTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, graphDateClass);
                    }
                }
            }
        });
    }

    private ArrayAdapter<String> spinnerWaterGraphModeAdapter;

    private Spinner spinnerWaterGraphMode;
    private Spinner spinnerWaterGraphType;

    private String mGraphMode[];
    private TabLayout mTabLayout;
    private ArrayList<GraphDateClass> graphDateClassesForDay;

    private ArrayList<GraphDateClass> graphDateClassesForWeek;
    private ArrayList<GraphDateClass> graphDateClassesForMonth;
    private ArrayList<GraphDateClass> graphDateClassesForYear;
    private LinearLayout graphLayout;

    private XYMultipleSeriesDataset mDataset;
    private XYMultipleSeriesRenderer mRenderer;
    private GraphicalView mChart;

    private TimeSeries waterSeries;

    private XYSeriesRenderer waterRenderer;
    private TimeSeries mGoalWaterSeries;
    private XYSeriesRenderer mGoalWaterSeriesRenderer;

    private String currentGraphType;
    private String currentGraph;
    private String currentGraphModeText;
    private int currentGraphMode;
    private float multiplicationFactor;
    private boolean isGraphReset;
    private int currentTab;

    private boolean isFirstTime;

    private boolean isRecordUpdatedForGraphAndDatalist;
    private boolean isRecordDateUpdated;

    private void initializeGraphVariables() {

        // Must run before the adapter below is created, because the adapter reads mGraphMode.
        initializeGraphArray();

        graphDateClassesForDay = new ArrayList<>();
        graphDateClassesForWeek = new ArrayList<>();
        graphDateClassesForMonth = new ArrayList<>();
        graphDateClassesForYear = new ArrayList<>();

        graphLayout = (LinearLayout) mOverviewLayout.findViewById(R.id.graphLayout);

        mTabLayout = (TabLayout) mOverviewLayout.findViewById(R.id.slidingTabsWater);

        mTabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                // called when a tab is unselected
            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                currentTab = Integer.valueOf(tab.getPosition());
                selectTab(currentTab);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                // called when a tab is reselected

                if (isRecordDateUpdated || isRecordUpdatedForGraphAndDatalist) {
                    selectTab(currentTab);
                    isRecordDateUpdated = false;
                    isRecordUpdatedForGraphAndDatalist = false;
                }
            }
        });

        spinnerWaterGraphMode = (Spinner) mOverviewLayout.findViewById(R.id.spinnerWaterGraphMode);
        spinnerWaterGraphType = (Spinner) mOverviewLayout.findViewById(R.id.spinnerWaterGraphType);

        spinnerWaterGraphModeAdapter = new ArrayAdapter<>(getActivity(), R.layout.spinner_graph_mode_water, mGraphMode);
        spinnerWaterGraphMode.setAdapter(spinnerWaterGraphModeAdapter);

        // Runs before the spinner listener is attached and starts the first data fetch.
        initializeChart();

        spinnerWaterGraphMode.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // The first callback after the adapter is set only forces position 0 and clears
                // the flag. The initial Week data is already requested by loadPostChart.
                if (!isFirstTime) {
                    // Position to fetch type and range mapping: 0 gives "Week"/"Week", 1 gives
                    // "Week"/"MONTH", 2 gives "MONTH"/"Year". The string checks elsewhere compare
                    // against these exact spellings, including the upper-case "MONTH".
                    if (i == 0) {
                        currentGraphType = "Week";
                        currentGraphModeText = "Week";
                        currentGraphMode = 0;

                        Thread t1 = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                isGraphReset = true;
                                currentGraph = "Week";
                                currentGraphMode = -1;
                            }
                        });
                        t1.start();
                    } else if (i == 1) {
                        currentGraphType = "Week";
                        currentGraphModeText = "MONTH";
                        currentGraphMode = 2;

                        Thread t1 = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                isGraphReset = true;
                                currentGraph = "MONTH";
                                currentGraphMode = -1;
                            }
                        });
                        t1.start();

                    } else if (i == 2) {
                        currentGraphType = "MONTH";
                        currentGraphModeText = "Year";
                        currentGraphMode = 3;

                        Thread t1 = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                isGraphReset = true;
                                currentGraph = "Year";
                                currentGraphMode = 2;
                            }
                        });
                        t1.start();
                    }

                    // Runs for any position. For a position outside 0–2, the previous
                    // currentGraphType is passed on unchanged.
                    FetchGraphMeasurementTask fetchGraphMeasurementTask = new FetchGraphMeasurementTask();
                    fetchGraphMeasurementTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, currentGraphType);
                } else {
                    spinnerWaterGraphMode.setSelection(0);
                    isFirstTime = false;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    private void initializeGraphArray() {
        // Order must stay Week, Month, Year, matching the positions handled in the spinner
        // listener. mGraphMode needs room for three entries.
        mGraphMode[0] = getResources().getString(com.obbetia.connect.healthmanager.core.R.string.GlucoseGraph_Sgmt_Week);
        mGraphMode[1] = getResources().getString(com.obbetia.connect.healthmanager.core.R.string.GlucoseGraph_Sgmt_Month);
        mGraphMode[2] = getResources().getString(com.obbetia.connect.healthmanager.core.R.string.GlucoseGraph_Sgmt_Year);
    }

    private void initializeChart() {
        // When mChart is still null, initializeChartOld calls loadChart, which runs loadPostChart
        // too. The first build therefore starts two fetches.
        setGoalUnitAndValue();
        initializeChartOld();
        loadPostChart();
    }

    private void loadPostChart() {
        currentGraphModeText = "Week";
        currentGraphMode = 0;

        // The net result is currentGraphMode == -1, since the 0 set above is overwritten.
        isGraphReset = true;
        currentGraph = "Week";
        currentGraphMode = -1;

        FetchGraphMeasurementTask fetchGraphMeasurementTask = new FetchGraphMeasurementTask();
        // currentGraphType is not assigned here. It carries the last value set by the spinner
        // listener or elsewhere.
        fetchGraphMeasurementTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, currentGraphType);
    }

    private void initializeChartOld() {
        // Dataset and renderer are built only once. Every call still creates a new GraphicalView
        // and adds it to graphLayout.
        if (mChart == null) {
            setGoalUnitAndValue();
            loadChart();
        }
        CombinedXYChart.XYCombinedChartDef[] types = new CombinedXYChart.XYCombinedChartDef[2];
        // Index 1 is waterSeries and is drawn as bars, and index 0 is the goal line. This only
        // holds while initChart adds the goal series first and the water series second.
        types[0] = new CombinedXYChart.XYCombinedChartDef("Bar", 1);
        types[1] = new CombinedXYChart.XYCombinedChartDef("Line", 0);

        mChart = ChartFactory.getCombinedXYChartView(getActivity(),
                mDataset, mRenderer, types);
        // setLayerType exists only from API 11.
        if (Build.VERSION.SDK_INT >= 11) {
            mChart.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        mChart.setBackgroundResource(com.obbetia.connect.healthmanager.core.R.color.ilink_white);
        // Touches within 20 pixels of a point count as selecting it.
        mRenderer.setSelectableBuffer(20);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.FILL_PARENT);
        graphLayout.addView(mChart, params);
    }

    public void loadChart() {
        initChart();
        setRenderingStyle();
        loadPostChart();
    }

    public void initChart() {
        this.mDataset = new XYMultipleSeriesDataset();
        waterSeries = new TimeSeries("Water");
        mGoalWaterSeries = new TimeSeries("GoalWater");
        this.mRenderer = new XYMultipleSeriesRenderer();

        this.mGoalWaterSeriesRenderer = new XYSeriesRenderer();
        mGoalWaterSeriesRenderer.setColor(getResources().getColor(com.obbetia.connect.healthmanager.core.R.color.graph_target_line));
        // This uses the static Constants.multiplicationFactor, while the water renderer below uses
        // this fragment's own multiplicationFactor field.
        mGoalWaterSeriesRenderer.setLineWidth((float) (1.5 * Constants.multiplicationFactor));

        // Series and renderers are matched by position, so each addSeries must be paired with its
        // addSeriesRenderer in the same order.
        mDataset.addSeries(mGoalWaterSeries);
        mRenderer.addSeriesRenderer(mGoalWaterSeriesRenderer);

        mDataset.addSeries(waterSeries);
        waterRenderer = new XYSeriesRenderer();
        waterRenderer.setPointStyle(PointStyle.CIRCLE);
        waterRenderer.setFillPoints(true);
        waterRenderer.setLineWidth(2 * multiplicationFactor);
        waterRenderer.setColor(getResources().getColor(R.color.hfy_water));
        mRenderer.addSeriesRenderer(waterRenderer);
    }

    public void setRenderingStyle() {
        this.mRenderer.setShowSeriesItems(false);

        this.mRenderer.setBackgroundColor(getResources().getColor(com.obbetia.connect.healthmanager.core.R.color.ilink_white));
        this.mRenderer.setMarginsColor(getResources().getColor(com.obbetia.connect.healthmanager.core.R.color.ilink_white));
        this.mRenderer.setGridColor(getResources().getColor(R.color.graph_grid));
        this.mRenderer.setShowCustomTextGridY(true);
        this.mRenderer.setAntialiasing(true);
        this.mRenderer.setPanEnabled(false, false); // disables panning on both x and y axis

        this.mRenderer.setZoomEnabled(false, false);
        this.mRenderer.setZoomButtonsVisible(false);

        this.mRenderer.setXLabelsColor(getResources().getColor(R.color.graph_axis_text));
        this.mRenderer.setYLabelsColor(0, getResources().getColor(R.color.graph_axis_text));
        this.mRenderer.setLabelsColor(getResources().getColor(R.color.graph_axis_text));

        this.mRenderer.setXLabelsAlign(Paint.Align.CENTER);
        this.mRenderer.setXLabelsPadding(5 * multiplicationFactor);

        this.mRenderer.setYLabelsAlign(Paint.Align.RIGHT);

        this.mRenderer.setPointSize(getResources().getDimension(R.dimen.graph_data_point));
        this.mRenderer.setInScroll(true);

        this.mRenderer.setBarSpacing(0);

        // Exact comparisons against 1.0 and 1.5. Examples: factor 1.5 gives 6 × 1.5 = 9; factor
        // 2.0 falls through to 6.05 × 2 = 12.1.
        if (Constants.multiplicationFactor == 1.0)
            this.mRenderer.setBarWidth(5.975f * (float) Constants.multiplicationFactor);
        else if (Constants.multiplicationFactor == 1.5)
            this.mRenderer.setBarWidth(6f * (float) Constants.multiplicationFactor);
        else
            this.mRenderer.setBarWidth(6.05f * (float) Constants.multiplicationFactor);
        this.mRenderer.setShowLegend(false);
        this.mRenderer.setLabelsTextSize(getResources().getDimension(R.dimen.graph_axis_text));
        this.mRenderer.setAxisTitleTextSize(getResources().getDimension(R.dimen.graph_axis_text));
        this.mRenderer.setChartTitleTextSize(8 * multiplicationFactor);

        // Margins are top, left, bottom, right. At factor 1.0 this gives {10, 40, 0, 0}, and at
        // 2.0 the else branch gives {30, 80, 0, 0}.
        if (Constants.multiplicationFactor == 1.0)
            this.mRenderer.setMargins(new int[]{(int) (10 * multiplicationFactor), (int) (40 * multiplicationFactor), 0, 0});
        else
            this.mRenderer.setMargins(new int[]{(int) (15 * multiplicationFactor), (int) (40 * multiplicationFactor), 0, 0});

        this.mRenderer.setShowTickMarks(false);
        this.mRenderer.setShowAnnotations(false);
        this.mRenderer.setYLabelsVerticalPadding(-2 * multiplicationFactor);
        this.mRenderer.setMultiplicationFactor(multiplicationFactor);
        this.mRenderer.setShowAlternateLines(true);
        this.mRenderer.setAlternateLineHeight(20 * multiplicationFactor);
        this.mRenderer.setAlternateLabelBackgroundColor(getResources().getColor(R.color.graph_alternate_line));
        this.mRenderer.setTextTypeface(robotoCondensedRegular);
    }

    /**
     * Requests graph data for the current tab of the active range. With no tab ranges, it falls
     * back to a range around today. Parse and format reduce each date to yyyy-MM-dd, dropping any
     * time of day.
     */
    public void fillData() {
        String startDate = "";
        String endDate = "";
        SimpleDateFormat stringToFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);

        if (currentGraphModeText.equals("Day")) {
            if (graphDateClassesForDay != null && graphDateClassesForDay.size() > 0) {
                try {
                    // currentTab is kept across mode changes, so it must be a valid index into
                    // this list too.
                    startDate = stringToFormat.format(stringToFormat.parse(graphDateClassesForDay.get(currentTab).getStartDate()));
                    endDate = stringToFormat.format(stringToFormat.parse(graphDateClassesForDay.get(currentTab).getEndDate()));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            } else {
                endDate = startDate = stringToFormat.format(Calendar.getInstance().getTime());
            }
        } else if (currentGraphModeText.equals("Week")) {
            if (graphDateClassesForWeek != null && graphDateClassesForWeek.size() > 0) {
                try {
                    startDate = stringToFormat.format(stringToFormat.parse(graphDateClassesForWeek.get(currentTab).getStartDate()));
                    endDate = stringToFormat.format(stringToFormat.parse(graphDateClassesForWeek.get(currentTab).getEndDate()));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            } else {
                Calendar calendar = Calendar.getInstance();
                endDate = stringToFormat.format(calendar.getTime());
                // Lenient rollover: day 3 minus 7 becomes day 27 or so of the previous month.
                calendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH) - 7);
                startDate = stringToFormat.format(calendar.getTime());
            }
        } else if (currentGraphModeText.equals("MONTH")) {
            if (graphDateClassesForMonth != null && graphDateClassesForMonth.size() > 0) {
                try {
                    startDate = stringToFormat.format(stringToFormat.parse(graphDateClassesForMonth.get(currentTab).getStartDate()));
                    endDate = stringToFormat.format(stringToFormat.parse(graphDateClassesForMonth.get(currentTab).getEndDate()));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            } else {
                Calendar calendar = Calendar.getInstance();
                calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
                endDate = stringToFormat.format(calendar.getTime());
                calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMinimum(Calendar.DAY_OF_MONTH));
                startDate = stringToFormat.format(calendar.getTime());
            }
        } else if (currentGraphModeText.equals("Year")) {
            if (graphDateClassesForYear != null && graphDateClassesForYear.size() > 0) {
                try {
                    startDate = stringToFormat.format(stringToFormat.parse(graphDateClassesForYear.get(currentTab).getStartDate()));
                    endDate = stringToFormat.format(stringToFormat.parse(graphDateClassesForYear.get(currentTab).getEndDate()));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            } else {
                Calendar calendar = Calendar.getInstance();
                // The month is set before the day, so the day's maximum is taken for December
                // (31), not for the current month.
                calendar.set(Calendar.MONTH, calendar.getActualMaximum(Calendar.MONTH));
                calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
                endDate = stringToFormat.format(calendar.getTime());
                // December 31 moved to January stays valid, since both months have 31 days; the
                // day is then set to 1.
                calendar.set(Calendar.MONTH, calendar.getActualMinimum(Calendar.MONTH));
                calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMinimum(Calendar.DAY_OF_MONTH));
                startDate = stringToFormat.format(calendar.getTime());
            }
        }

        // A parse failure leaves one or both dates empty, and then no fetch starts.
        if (!startDate.equals("") && !endDate.equals("")) {
            GraphDataClass graphDataClass = new GraphDataClass();
            graphDataClass.setType(currentGraphModeText);
            // This may be -1, as set by loadPostChart and the spinner threads.
            graphDataClass.setCurrentGraphMode(currentGraphMode);
            graphDataClass.setStartDate(startDate);
            graphDataClass.setEndDate(endDate);

            FetchGraphDataTask fetchGraphDataTask = new FetchGraphDataTask();
            fetchGraphDataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, graphDataClass);
        }
    }
}
