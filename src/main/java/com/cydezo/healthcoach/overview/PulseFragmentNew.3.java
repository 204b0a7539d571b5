package com.cydezo.healthcoach.overview;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import androidx.core.content.ContextCompat;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.google.android.material.tabs.TabLayout;
import com.gardedex.connect.HealthForYou.R;
import com.cydezo.util.GraphDataClass;
import com.cydezo.util.GraphDateClass;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.PointStyle;
import org.achartengine.model.TimeSeries;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;
import org.achartengine.util.SeriesItem;

/**
 * This fragment shows a chart of SpO2, with pulse as an option, over Day, Week, Month or Year
 * ranges; the tabs step through date ranges.
 */
public class PulseFragmentNew extends BaseGraphFragment implements View.OnClickListener{

    private Typeface mrobotoTypeFace;
    private String[] mGraphType = new String[2];
    private String[] mGraphMode = new String[4];
    TextView tvpulsemin;
    private LinearLayout mOverviewLayout;
    private Spinner spinnerPulseOxiGraphMode = null;
    private Spinner spinnerPulseOxiGraphType = null;
    private LinearLayout graphLayout = null;
    private TabLayout mTabLayout = null;
    private ArrayAdapter<String> spinnerPulseOxiGraphModeAdapter = null;
    private ArrayAdapter<String> spinnerPulseOxiGraphTypeAdapter = null;
    private ArrayList<GraphDateClass> graphDateClassesForDay = null;
    private ArrayList<GraphDateClass> graphDateClassesForWeek = null;
    private ArrayList<GraphDateClass> graphDateClassesForMonth = null;
    private ArrayList<GraphDateClass> graphDateClassesForYear = null;
    private XYMultipleSeriesDataset mDataset = null;
    private XYMultipleSeriesRenderer mRenderer = null;
    private GraphicalView mChart = null;
    private TimeSeries mDiastolicSeries = null;
    private TimeSeries mSystolicSeries = null;
    private TimeSeries mPulseSeries = null;
    private String currentSelectedGraph, currentGraphType, currentGraph, currentGraphModeText;
    private int currentGraphMode;
    private float multiplicationFactor;
    private boolean isGraphReset, isFirstTime;
    private int currentTab;
    private boolean isRecordUpdatedForGraphAndDatalist;
    private boolean isRecordDateUpdated;
    private TimeSeries spo2Series, pulseSeries;
    private XYSeriesRenderer spo2Renderer, pulseRenderer;

    /**
     * INITIALIZE MEMBERS
     */
    private void initializeGraphVariables() {
        initializeGraphArray();
        graphDateClassesForDay = new ArrayList<>();
        graphDateClassesForWeek = new ArrayList<>();
        graphDateClassesForMonth = new ArrayList<>();
        graphDateClassesForYear = new ArrayList<>();

        // mOverviewLayout must already be inflated, since every view here is looked up from it.
        graphLayout = mOverviewLayout.findViewById(R.id.graphLayout);
        mTabLayout = mOverviewLayout.findViewById(R.id.slidingTabsPulseOxi);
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
                // Reselecting a tab redraws only after a record or its date has changed. The flags
                // are then cleared, so a second reselect does nothing.
                if (isRecordDateUpdated || isRecordUpdatedForGraphAndDatalist) {
                    selectTab(currentTab);
                    isRecordDateUpdated = false;
                    isRecordUpdatedForGraphAndDatalist = false;
                }
            }
        });
        spinnerPulseOxiGraphMode = mOverviewLayout.findViewById(R.id.spinnerPulseOxiGraphMode);
        spinnerPulseOxiGraphType = mOverviewLayout.findViewById(R.id.spinnerPulseOxiGraphType);

        tvpulsemin = (TextView)mOverviewLayout.findViewById(R.id.tvpulsemin);
        tvpulsemin.setText(getResources().getString(R.string.Pulse_bpm));



        spinnerPulseOxiGraphModeAdapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_graph_mode_pulseoximeter, mGraphMode);
        spinnerPulseOxiGraphTypeAdapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_graph_type, mGraphType);
        spinnerPulseOxiGraphMode.setAdapter(spinnerPulseOxiGraphModeAdapter);
        spinnerPulseOxiGraphType.setAdapter(spinnerPulseOxiGraphTypeAdapter);
        initializeChart();
        spinnerPulseOxiGraphMode.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                if (!isFirstTime) {
                    if (i == 0) {
                        // Day Graph
                        currentGraphType = "Day";
                        currentGraphModeText = "Day";
                        currentGraphMode = 0;
                        // This thread sets isGraphReset and currentGraph, and changes
                        // currentGraphMode from 0 to -1. The fetch task started below does not
                        // wait for it.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                isGraphReset = true;
                                currentGraph = "Day";
                                currentGraphMode = -1;
                            }
                        }).start();
                    } else if (i == 1) {
                        // Week Graph
                        currentGraphType = "Day";
                        currentGraphModeText = "Week";
                        currentGraphMode = 1;
                        // As in the Day branch, this thread moves currentGraphMode from 1 to -1.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                isGraphReset = true;
                                currentGraph = "Week";
                                currentGraphMode = -1;
                            }
                        }).start();
                    } else if (i == 2) {
                        // Month Graph
                        currentGraphType = "Day";
                        currentGraphModeText = "MONTH";
                        currentGraphMode = 2;
                        // As in the Day branch, this thread moves currentGraphMode from 2 to -1.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                isGraphReset = true;
                                currentGraph = "MONTH";
                                currentGraphMode = -1;
                            }
                        }).start();
                    } else if (i == 3) {
                        // Year Graph
                        currentGraphType = "MONTH";
                        currentGraphModeText = "Year";
                        currentGraphMode = 3;
                        // For Year, this thread moves currentGraphMode from 3 to 2, not to -1 as
                        // the other modes do.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                isGraphReset = true;
                                currentGraph = "Year";
                                currentGraphMode = 2;
                            }
                        }).start();
                    }
                    // The task gets a single parameter: a two-element array holding the grouping,
                    // then the mode text. Wrapping it in String[][] keeps the pair together as one
                    // vararg element.
                    String[] params = {currentGraphType, currentGraphModeText};
                    new FetchGraphMeasurementTask()
                            .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[][]{params});
                } else {
                    // When isFirstTime is set, the first callback fetches nothing. It moves this
                    // spinner to index 1 (Week), and that selection's callback does the fetch.
                    spinnerPulseOxiGraphMode.setSelection(1);
                    isFirstTime = false;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        spinnerPulseOxiGraphType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                if (!isFirstTime) {
                    if (i == 0) {
                        // Any other index keeps the previous selection. Changing the type only
                        // reloads the current date range through fillData and starts no
                        // measurement fetch.
                        currentSelectedGraph = "SpO2 in %";
                    } else if (i == 1) {
                        currentSelectedGraph = "SpO2 in % + Pulse";
                    }
                    isGraphReset = true;
                    fillData(currentSelectedGraph);
                } else {
                    // Both spinners share isFirstTime, so only the first callback from either one
                    // takes this branch. Either way, it is the mode spinner that is moved to Week.
                    spinnerPulseOxiGraphMode.setSelection(1);
                    isFirstTime = false;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
    }

    /**
     * The order of mGraphMode must match indices 0 to 3 in the mode listener. mGraphType index 0
     * is SpO2 only and index 1 is SpO2 plus pulse.
     */
    private void initializeGraphArray() {
        mGraphMode[0] = getResources().getString(com.obbetia.connect.healthmanager.core.R.string.GlucoseGraph_Sgmt_Day);
        mGraphMode[1] = getResources().getString(com.obbetia.connect.healthmanager.core.R.string.GlucoseGraph_Sgmt_Week);
        mGraphMode[2] = getResources().getString(com.obbetia.connect.healthmanager.core.R.string.GlucoseGraph_Sgmt_Month);
        mGraphMode[3] = getResources().getString(com.obbetia.connect.healthmanager.core.R.string.GlucoseGraph_Sgmt_Year);

        String sin = getResources().getString(com.obbetia.connect.healthmanager.core.R.string.PO60_SpO2_in_Percentage);
        mGraphType[0] = sin;
        mGraphType[1] = sin + " + " + getResources().getString(com.obbetia.connect.healthmanager.core.R.string.BPGraph_Type_Pulse);
    }

    private void initializeChart() {
        initializeChartOld();
        loadPostChart();
    }

    private void loadPostChart() {
        // The default view is Week, ending with the same values the Week spinner branch sets.
        // currentGraphType is not set here and is sent as it stands.
        currentGraphModeText = "Week";
        currentGraphMode = 1;
        isGraphReset = true;
        currentGraph = "Week";
        currentGraphMode = -1;
        String[] params = {currentGraphType, "Week"};
        new FetchGraphMeasurementTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[][]{params});
    }

    // Old code to load chart
    private void initializeChartOld() {
        if (mChart == null) {
            // getLineChartView below needs mDataset and mRenderer, and loadChart builds both.
            // loadChart also calls loadPostChart, so on the first call a week fetch starts here
            // and again from initializeChart.
            loadChart();
        }
        mChart = ChartFactory.getLineChartView(getActivity(), mDataset, mRenderer);
        // setLayerType only exists from Honeycomb on, so older versions keep the default layer.
        if (Build.VERSION.SDK_INT
                >= Build.VERSION_CODES.HONEYCOMB) {
            mChart.setLayerType(
                    android.view.View.LAYER_TYPE_SOFTWARE, null);
        }
        mChart.setBackgroundResource(com.obbetia.connect.healthmanager.core.R.color.ilink_white);
        // This sets the radius around each point that still counts as a tap on it.
        mRenderer.setSelectableBuffer(20);
        final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        graphLayout.addView(mChart, params);
    }

    public void loadChart() {
        initChart();
        setRenderingStyle();
        loadPostChart();
    }

    public void initChart() {
        mDataset = new XYMultipleSeriesDataset();
        mDiastolicSeries = new TimeSeries("Diastolic");
        mSystolicSeries = new TimeSeries("Systolic");
        mPulseSeries = new TimeSeries("Pulse");
        spo2Series = new TimeSeries("SpO2");
        pulseSeries = new TimeSeries("Pulse");
        SeriesItem seriesItemPulseOxi = new SeriesItem();
        seriesItemPulseOxi.setType(1);
        seriesItemPulseOxi.setText(getResources().getString(R.string.lblPulseSpo));
        seriesItemPulseOxi.setColor(ContextCompat.getColor(getActivity(),R.color.hfy_pulse));
        seriesItemPulseOxi.setTextSize(getResources().getDimension(R.dimen.graph_axis_text));
        SeriesItem seriesItemPulse = new SeriesItem();
        seriesItemPulse.setType(1);
        seriesItemPulse.setText("");
        seriesItemPulse.setColor(ContextCompat.getColor(getActivity(),R.color.pulse_graph_indicator));
        seriesItemPulse.setTextSize(getResources().getDimension(R.dimen.graph_axis_text));
        // achartengine pairs each series with the renderer at the same index. SpO2 must be added
        // first and pulse second, matching the order of addSeriesRenderer below.
        mDataset.addSeries(spo2Series);
        mDataset.addSeries(pulseSeries);
        mRenderer = new XYMultipleSeriesRenderer();
        spo2Renderer = new XYSeriesRenderer();
        spo2Renderer.setPointStyle(PointStyle.CIRCLE);
        spo2Renderer.setFillPoints(true);
        // The line width scales with the density factor; 1.5 gives a 3 px line.
        spo2Renderer.setLineWidth(2 * multiplicationFactor);
        spo2Renderer.setColor(ContextCompat.getColor(getActivity(),R.color.hfy_pulse));
        mRenderer.addSeriesRenderer(spo2Renderer);
        pulseRenderer = new XYSeriesRenderer();
        pulseRenderer.setPointStyle(PointStyle.CIRCLE);
        pulseRenderer.setFillPoints(true);
        pulseRenderer.setLineWidth(2 * multiplicationFactor);
        pulseRenderer.setColor(ContextCompat.getColor(getActivity(),R.color.pulse_graph_indicator));
        mRenderer.addSeriesRenderer(pulseRenderer);
    }

    public void setRenderingStyle() {
        mRenderer.setShowSeriesItems(false);
        mRenderer.setBackgroundColor(getResources().getColor(com.obbetia.connect.healthmanager.core.R.color.ilink_white));
        mRenderer.setMarginsColor(getResources().getColor(com.obbetia.connect.healthmanager.core.R.color.ilink_white));
        mRenderer.setGridColor(getResources().getColor(R.color.graph_grid));
        mRenderer.setShowCustomTextGridY(true);
        mRenderer.setAntialiasing(true);
        mRenderer.setPanEnabled(false, false);
        mRenderer.setZoomEnabled(false, false);
        mRenderer.setZoomButtonsVisible(false);
        mRenderer.setXLabelsColor(getResources().getColor(R.color.graph_axis_text));
        mRenderer.setYLabelsColor(0, getResources().getColor(R.color.graph_axis_text));
        mRenderer.setLabelsColor(getResources().getColor(R.color.graph_axis_text));
        mRenderer.setXLabelsAlign(Paint.Align.CENTER);
        mRenderer.setYLabelsAlign(Paint.Align.RIGHT);
        mRenderer.setPointSize(getResources().getDimension(R.dimen.graph_data_point));
        mRenderer.setInScroll(true);
        mRenderer.setShowLegend(false);
        mRenderer.setLabelsTextSize(getResources().getDimension(R.dimen.graph_axis_text));
        mRenderer.setAxisTitleTextSize(getResources().getDimension(R.dimen.graph_axis_text));
        mRenderer.setChartTitleTextSize(8 * multiplicationFactor);
        // Margins are ordered top, left, bottom, right. Constants.multiplicationFactor picks the
        // branch, while the sizes scale by this fragment's field. A field value of 2 gives {20,
        // 80, 0, 0} or {30, 80, 0, 0}.
        if (Constants.multiplicationFactor == 1)
            mRenderer.setMargins(new int[]{(int) (10 * multiplicationFactor), (int) (40 * multiplicationFactor), 0, 0});
        else {
            mRenderer.setMargins(new int[]{(int) (15 * multiplicationFactor), (int) (40 * multiplicationFactor), 0, 0});
        }
        mRenderer.setShowTickMarks(false);
        mRenderer.setShowAnnotations(false);
        mRenderer.setYLabelsVerticalPadding(-2 * multiplicationFactor);
        mRenderer.setMultiplicationFactor(multiplicationFactor);
        mRenderer.setShowAlternateLines(true);
        mRenderer.setAlternateLineHeight(20 * multiplicationFactor);
        mRenderer.setAlternateLabelBackgroundColor(getResources().getColor(R.color.graph_alternate_line));
        mRenderer.setTextTypeface(mrobotoTypeFace);
    }

    public void fillData(String currentSelectedGraph) {
        // Locale.ENGLISH keeps the digits ASCII whatever the device locale, so parsing and
        // formatting agree with the stored date strings.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        String sDate = "", eDate = "";

        if (currentGraphModeText.equals("Day")) {
            if (graphDateClassesForDay != null && graphDateClassesForDay.size() > 0) {
                try {
                    // currentTab indexes the range list of the current mode and must be below that
                    // list's size. Parsing and then formatting rewrites the stored text as plain
                    // yyyy-MM-dd.
                    sDate = simpleDateFormat.format(simpleDateFormat.parse(graphDateClassesForDay.get(currentTab).getStartDate()));
                    eDate = simpleDateFormat.format(simpleDateFormat.parse(graphDateClassesForDay.get(currentTab).getEndDate()));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            } else {
                eDate = sDate = simpleDateFormat.format(Calendar.getInstance().getTime());
            }
        } else if (currentGraphModeText.equals("Week")) {
            if (graphDateClassesForWeek != null && graphDateClassesForWeek.size() > 0) {
                try {
                    sDate = simpleDateFormat.format(simpleDateFormat.parse(graphDateClassesForWeek.get(currentTab).getStartDate()));
                    eDate = simpleDateFormat.format(simpleDateFormat.parse(graphDateClassesForWeek.get(currentTab).getEndDate()));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            } else {
                Calendar calendar = Calendar.getInstance();
                eDate = simpleDateFormat.format(calendar.getTime());
                // A lenient Calendar rolls a day of zero or less back into the previous month. Day
                // 3 minus 7 gives -4, which lands four days before the last day of that month.
                calendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH) - 7);
                sDate = simpleDateFormat.format(calendar.getTime());
            }
        } else if (currentGraphModeText.equals("MONTH")) {
            if (graphDateClassesForMonth != null && graphDateClassesForMonth.size() > 0) {
                try {
                    sDate = simpleDateFormat.format(simpleDateFormat.parse(graphDateClassesForMonth.get(currentTab).getStartDate()));
                    eDate = simpleDateFormat.format(simpleDateFormat.parse(graphDateClassesForMonth.get(currentTab).getEndDate()));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            } else {
                Calendar calendar = Calendar.getInstance();
                // With no stored ranges, the month runs from the first to the last day of the
                // current month.
                calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
                eDate = simpleDateFormat.format(calendar.getTime());
                calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMinimum(Calendar.DAY_OF_MONTH));
                sDate = simpleDateFormat.format(calendar.getTime());
            }
        } else if (currentGraphModeText.equals("Year")) {
            if (graphDateClassesForYear != null && graphDateClassesForYear.size() > 0) {
                try {
                    sDate = simpleDateFormat.format(simpleDateFormat.parse(graphDateClassesForYear.get(currentTab).getStartDate()));
                    eDate = simpleDateFormat.format(simpleDateFormat.parse(graphDateClassesForYear.get(currentTab).getEndDate()));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            } else {
                Calendar calendar = Calendar.getInstance();
                // With no stored ranges, the year runs from the last day of its last month back to
                // the first day of its first month. The month is set first so that the day limits
                // are read for that month.
                calendar.set(Calendar.MONTH, calendar.getActualMaximum(Calendar.MONTH));
                calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
                eDate = simpleDateFormat.format(calendar.getTime());
                calendar.set(Calendar.MONTH, calendar.getActualMinimum(Calendar.MONTH));
                calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMinimum(Calendar.DAY_OF_MONTH));
                sDate = simpleDateFormat.format(calendar.getTime());
            }
        }
        // Both dates are empty only when parsing a stored range throws. If just the end date
        // fails, eDate stays empty and no fetch is made.
        if (!sDate.equals("") && !eDate.equals("")) {
            GraphDataClass graphDataClass = new GraphDataClass();
            graphDataClass.setType(currentGraphModeText);
            graphDataClass.setCurrentGraphMode(currentGraphMode);
            graphDataClass.setStartDate(sDate);
            graphDataClass.setEndDate(eDate);
            new FetchGraphDataTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, graphDataClass);
        }
    }

}
