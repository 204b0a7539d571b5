/*
 * Shows a seven-slot bar chart of activity sensor data for one user, switching between steps,
 * distance, duration and calories when the header is tapped. Each redraw follows the same order:
 * setGoalUnitAndValue reads the goal, setTargetLine adds or removes the goal series, fillData
 * loads measurements and fills the series and axis labels, and createChart builds a new chart view
 * from the shared dataset and renderer. Every bar view stacks two series, a total drawn first and
 * a "normal" part drawn after it. A third line series marks the goal only when the graph matches
 * the goal unit. Bus events and onResume trigger the same refresh while the fragment is resumed.
 */
package com.cydezo.healthcoach.overview;

import android.graphics.Paint;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.obbetia.connect.healthmanager.core.events.UpdateActivitySensorPortraitGraphEvent;
import com.obbetia.connect.healthmanager.core.events.UpdatePortraitGraphHeaderEvent;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.core.util.Enumeration;
import com.obbetia.connect.healthmanager.core.util.GraphUtilities;
import com.obbetia.connect.healthmanager.core.util.Utilities;
import com.obbetia.connect.healthmanager.data.datahelper.ActivitySensorDataHelper;
import com.gardedex.connect.HealthForYou.R;
import com.gardedex.connect.HealthForYou.logger.Logger;
import com.gardedex.connect.HealthForYou.logger.LoggerFactory;
import com.dalnenor.bleapi.ASMeasurement;
import com.cydezo.util.BleApi;
import com.squareup.otto.Subscribe;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.CombinedXYChart;
import org.achartengine.model.TimeSeries;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;
import org.achartengine.util.MathHelper;

/**
 * The fields below are shared state between the click handler, lifecycle callbacks and bus
 * subscribers, which all redraw through the same sequence of methods.
 */
public class ActivitySensorChartFragment extends Fragment {

    private final Logger log = LoggerFactory.getLogger(ActivitySensorChartFragment.class);
    private static final String TAG = "ActivitySensorChartFragment";

    /**
     * These four strings name the current graph and are also passed to the data helper as the
     * graph name in fillData.
     */
    private final String STEPS = "Steps";
    private final String DURATION = "Duration";
    private final String DISTANCE = "Distance";
    private final String CALORIE = "Calorie";

    /**
     * The goal value for the line series, set only when goalUnit is steps or calories; for any
     * other unit it keeps its previous value.
     */
    private int goal;
    /**
     * Compared against Enumeration.GoalUnit values to decide whether a goal line and a third chart
     * definition are used.
     */
    private int goalUnit;
    //0-Steps, 1-Distance, 2-Duration, 3-calorie. Actual values.
    public int currentGrapLandScape = 0;
    //True-Graph is changes in landscape, False-woved to portrait from landscape.
    public boolean fromLandscape = false;

    /**
     * Holds one of STEPS, DISTANCE, DURATION or CALORIE; every branch that picks data, titles or
     * the goal line compares against it with equals.
     */
    private String currentGraph = STEPS;

    //Childrebs of header
    private LinearLayout changeGraph = null;
    private TextView graphName = null;

    private LinearLayout graphLayout = null;

    //Graph builder objects
    private XYMultipleSeriesDataset mDataset = null;
    private XYMultipleSeriesRenderer mRenderer = null;
    private TimeSeries mTimeSeries1 = null;
    private TimeSeries mTimeSeries2 = null;
    private TimeSeries mTimeSeries3 = null;
    private XYSeriesRenderer mSeriesRenderer1 = null;
    private XYSeriesRenderer mSeriesRenderer2 = null;
    private XYSeriesRenderer mSeriesRenderer3 = null;
    private GraphicalView mChart = null;
    /**
     * Screen width divided by 320, used to scale text size, margins and padding; bar and goal-line
     * widths use Constants.multiplicationFactor instead.
     */
    private float multiplicationFactor = 0;

    private ActivitySensorDataHelper activitySensorDataHelper = null;
    private DecimalFormatSymbols newSymbols = null;
    private DecimalFormat newDecimalFormat = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated without attaching to the container so the fragment manager can attach it.
        View view = inflater.inflate(R.layout.fragment_activity_sensor_chart, container, false);

        // Created before any data access, because setGoalUnitAndValue and fillData below both
        // query this helper.
        activitySensorDataHelper = new ActivitySensorDataHelper(getActivity());

        graphName = (TextView) view.findViewById(R.id.lblGraphNameAS);
        changeGraph = (LinearLayout) view.findViewById(R.id.changeGraphAS);

        // Each tap moves to the next graph in the cycle Steps, Distance, Duration, Calorie, back
        // to Steps, updates the title, and rebuilds the chart.
        changeGraph.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (currentGraph.equals(STEPS)) {
                    currentGraph = DISTANCE;

                    // The distance title carries the unit; if METRIC_FORMAT matches neither
                    // constant, the title stays as it was.
                    if (Constants.METRIC_FORMAT.equals(Constants.METRIC)) {
                        graphName.setText(getResources().getString(com.obbetia.connect.healthmanager.core.R.string.DistanceGraph_YAxis_Title) + " (" + getString(com.obbetia.connect.healthmanager.core.R.string.lbl_Route_km) + ")");
                    } else if (Constants.METRIC_FORMAT.equals(Constants.IMPERIAL)) {
                        graphName.setText(getResources().getString(com.obbetia.connect.healthmanager.core.R.string.DistanceGraph_YAxis_Title) + " (" + getString(com.obbetia.connect.healthmanager.core.R.string.lbl_Route_mile) + ")");
                    }

                    //Change graph viwed to landscape if moved from portrait graph
                    currentGrapLandScape = 1;
                } else if (currentGraph.equals(DISTANCE)) {
                    currentGraph = DURATION;
                    graphName.setText(getResources().getString(com.obbetia.connect.healthmanager.core.R.string.DurationGraph_YAxis_Title));

                    //Change graph viwed to landscape if moved from portrait graph
                    currentGrapLandScape = 2;
                } else if (currentGraph.equals(DURATION)) {
                    currentGraph = CALORIE;
                    graphName.setText(getResources().getString(com.obbetia.connect.healthmanager.core.R.string.CalorieGraph_YAxis_Title));

                    //Change graph viwed to landscape if moved from portrait graph
                    currentGrapLandScape = 3;
                } else if (currentGraph.equals(CALORIE)) {
                    currentGraph = STEPS;
                    graphName.setText(getResources().getString(com.obbetia.connect.healthmanager.core.R.string.ActivityGraph_YAxis_Title));

                    currentGrapLandScape = 0;
                }

                // setTargetLine reads goalUnit, so the goal unit is refreshed before it runs.
                setGoalUnitAndValue();
                // Adds or removes the goal series before fillData, so the goal points are written
                // to a series that is already part of the dataset.
                setTargetLine();

                fillData(currentGraph);
                // A new chart view is needed because the chart definitions chosen in createChart
                // depend on whether the goal series is present.
                createChart();
            }
        });

        //Get Screen multiplication factor
        multiplicationFactor = getMultiplicationFactor();

        //Set Graph view
        graphLayout = (LinearLayout) view.findViewById(R.id.graphLayout);

        //Initialize decimal values
        initDecimalFormat();

        // Must run before loadChart, because initChart calls setTargetLine, which reads goalUnit
        // to decide whether the dataset gets a third series.
        setGoalUnitAndValue();
        loadChart();
        createChart();

        return view;
    }

    /**
     * Add Graph to the view.
     */
    public void createChart() {
        // Replaces the chart view with a new one built from the current dataset and renderer; the
        // number of chart definitions has to match the number of series in mDataset.
        CombinedXYChart.XYCombinedChartDef[] dataset;

        //Define chart types
        CombinedXYChart.XYCombinedChartDef line = new CombinedXYChart.XYCombinedChartDef("Line", 2);
        // Series index 0 holds the totals (mTimeSeries2) and index 1 holds the normal part
        // (mTimeSeries1), so the total bar is drawn first and the normal bar drawn after it.
        CombinedXYChart.XYCombinedChartDef bar = new CombinedXYChart.XYCombinedChartDef("Bar", 0);
        CombinedXYChart.XYCombinedChartDef bar2 = new CombinedXYChart.XYCombinedChartDef("Bar", 1);

        //Set chart types at locations
        if (
                (currentGraph.equals(STEPS) && goalUnit == Enumeration.GoalUnit.Steps.getValue())
                        || (currentGraph.equals(CALORIE) && goalUnit == Enumeration.GoalUnit.Calories.getValue())) {
            // Three definitions, with the line at index 2, match the three series that
            // setTargetLine adds under this same condition.
            dataset = new CombinedXYChart.XYCombinedChartDef[]{line, bar, bar2};
        } else {
            // Without a goal line, the dataset holds only the two bar series, so only two
            // definitions are passed.
            dataset = new CombinedXYChart.XYCombinedChartDef[2];

            bar = new CombinedXYChart.XYCombinedChartDef("Bar", 0);
            bar2 = new CombinedXYChart.XYCombinedChartDef("Bar", 1);
            dataset[0] = bar;
            dataset[1] = bar2;
        }

        mChart = ChartFactory.getCombinedXYChartView(getActivity(), mDataset, mRenderer, dataset);
        mChart.setBackgroundResource(R.color.overview_background);

        // Widens the touch area around points to 20, which makes the bars easier to select.
        mRenderer.setSelectableBuffer(20);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        // Old chart views are removed first so repeated redraws don't stack charts inside
        // graphLayout.
        graphLayout.removeAllViews();
        graphLayout.addView(mChart, params);
    }

    /**
     * Called again before each refresh so locale changes take effect; for example 12345.5 formats
     * as "12,346" with HALF_UP in an English locale.
     */
    public void initDecimalFormat() {
        newSymbols = new DecimalFormatSymbols(Locale.getDefault());
        newDecimalFormat = new DecimalFormat("#,##0");
        newDecimalFormat.setDecimalFormatSymbols(newSymbols);
        newDecimalFormat.setRoundingMode(RoundingMode.HALF_UP);
    }

    /**
     * @param fragmentName Name of the graph
     */
    public void fillData(String fragmentName) {

        // The helper returns the measurements for this user and graph; each item becomes one x
        // slot, starting at 1.
        ArrayList<ASMeasurement> activitySensorPortraitList = activitySensorDataHelper.selectActivityMeasurementsForPortraitGraphByUserId(Constants.USER_ID, fragmentName);

        //Clear old data
        mTimeSeries1.clear();
        mTimeSeries2.clear();
        mTimeSeries3.clear();

        if (activitySensorPortraitList.size() > 0) {
            setXAxisLabels(activitySensorPortraitList, fragmentName);

            setYAxisLabels(activitySensorPortraitList, fragmentName);
        }
    }

    /**
     * @param activitySensorPortraitList need to get dates for X axis of graph
     * @param fragmentName               Name of the graph
     */
    public void setXAxisLabels(ArrayList<ASMeasurement> activitySensorPortraitList, String fragmentName) {

        // The x range 0.5 to 7.5 centres seven slots at 1 through 7 with half a slot of room at
        // each edge.
        mRenderer.clearXTextLabels();
        mRenderer.setXAxisMin(0.5);
        mRenderer.setXAxisMax(7.5);

        int index = 1;
        double totalValue = 0.0d;
        String day = "";

        SimpleDateFormat outputFormat = null;
        SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        Date date;

        //Add lables to X and Y axis
        for (ASMeasurement item : activitySensorPortraitList) {

            try {

                // Measurement dates are parsed from "yyyy-MM-dd HH:mm:ss" strings.
                date = inputFormat.parse(item.getMeasurementDate());

                // For "yyyy-MM-dd" the pattern from index 4 on, "-MM-dd", is used, dropping the
                // year. For any other format the first six characters are used, for example
                // "dd.MM.yyyy" becomes "dd.MM.".
                if (Constants.DATE_FORMAT.equalsIgnoreCase("yyyy-MM-dd")) {
                    outputFormat = new SimpleDateFormat(Constants.DATE_FORMAT.substring(4, Constants.DATE_FORMAT.length()), Locale.ENGLISH);
                } else {
                    outputFormat = new SimpleDateFormat(Constants.DATE_FORMAT.substring(0, 6), Locale.ENGLISH);
                }

                day = outputFormat.format(date);

                mRenderer.addXTextLabel(index, day);

                // mTimeSeries1 gets the normal value and mTimeSeries2 gets the total, so the part
                // of the total bar left visible above the normal bar is the intensive share.
                if (currentGraph.equals(STEPS)) {
                    //Normal and intensive steps
                    mTimeSeries1.add(index, item.getTotalStepsWalked());
                    totalValue = item.getTotalStepsWalked() + item.getTotalStepsRun();
                    mTimeSeries2.add(index, totalValue);
                } else if (currentGraph.equals(DISTANCE)) {
                    if (Constants.METRIC_FORMAT.equals(Constants.METRIC)) {
                        //Normal distance
                        mTimeSeries1.add(index, item.getTotalNormalDistanceKm());
                        totalValue = item.getTotalNormalDistanceKm() + item.getTotalIntensiveDistanceKm();//Normal and Intensive distance
                        mTimeSeries2.add(index, totalValue);
                    } else if (Constants.METRIC_FORMAT.equals(Constants.IMPERIAL)) {
                        //Normal distance
                        mTimeSeries1.add(index, item.getTotalNormalDistanceMiles());
                        totalValue = item.getTotalNormalDistanceMiles() + item.getTotalIntensiveDistanceMiles();//Normal and Intensive distance
                        mTimeSeries2.add(index, totalValue);
                    }
                } else if (currentGraph.equals(DURATION)) {
                    //Normal duration
                    mTimeSeries1.add(index, item.getTotalNormalDuration() / 60);
                    totalValue = (item.getTotalNormalDuration() + item.getTotalIntensiveDuration()) / 60;//Normal and Intensive duration
                    mTimeSeries2.add(index, totalValue);
                } else if (currentGraph.equals(CALORIE)) {
                    // The calorie graph has no split, so the total series is zero and only the
                    // normal bar shows.
                    mTimeSeries1.add(index, item.getDailyCalConsumption());
                    mTimeSeries2.add(index, 0.0);
                }

            } catch (Exception e) {
                // A failure in one item is logged and skipped, but index still advances below, so
                // that day's slot stays empty instead of shifting later days left.
                Log.e(TAG, "setXAxisLabels() - ", e);
                log.error(TAG, "setXAxisLabels() - ", e);
            }

            index++;
        }

        //Add goal line for steps or calorie goals
        if (activitySensorPortraitList.size() > 0 && ((currentGraph.equals(STEPS) && goalUnit == Enumeration.GoalUnit.Steps.getValue()) || (currentGraph.equals(CALORIE) && goalUnit == Enumeration.GoalUnit.Calories.getValue()))) {

            // Goal points at x 0 to 8 reach past both ends of the 0.5 to 7.5 range, so the line
            // spans the full chart width.
            for (int goalIndex = 0; goalIndex < 9; goalIndex++) {
                mTimeSeries3.add(goalIndex, goal);
            }
        }
        // Zero automatic labels leaves only the text labels added above on the x axis.
        mRenderer.setXLabels(0);
    }

    /**
     * @param activitySensorPortraitList list of data which has to boe populated in the graphs
     * @param fragmentName               Name of the graph
     */
    public void setYAxisLabels(ArrayList<ASMeasurement> activitySensorPortraitList, String fragmentName) {

        //Need to get max and min values for Y Axis geometry
        if (activitySensorPortraitList.size() > 0) {

            // Holds every value that must fit on the y axis: each day's total plus a 0.0, so the
            // axis minimum is never above zero.
            List<Double> yList = new ArrayList<Double>();

            for (ASMeasurement item : activitySensorPortraitList) {

                if (currentGraph.equals(STEPS)) {

                    yList.add(Double.valueOf(item.getTotalStepsWalked() + item.getTotalStepsRun()));
                    yList.add(0.0d);
                } else if (currentGraph.equals(DISTANCE)) {

                    if (Constants.METRIC_FORMAT.equals(Constants.METRIC)) {
                        yList.add(Double.valueOf(item.getTotalNormalDistanceKm() + item.getTotalIntensiveDistanceKm()));
                        yList.add(0.0d);
                    } else if (Constants.METRIC_FORMAT.equals(Constants.IMPERIAL)) {
                        yList.add(Double.valueOf(item.getTotalNormalDistanceMiles() + item.getTotalIntensiveDistanceMiles()));
                        yList.add(0.0d);
                    }
                } else if (currentGraph.equals(DURATION)) {

                    double normalDuration = (item.getTotalNormalDuration() + item.getTotalIntensiveDuration()) / (double) 60;

                    yList.add(normalDuration);
                    yList.add(0.0d);
                } else if (currentGraph.equals(CALORIE)) {

                    yList.add(Double.valueOf(item.getDailyCalConsumption()));
                    yList.add(0.0d);
                }
            }

            //Add goal line
            if (activitySensorPortraitList.size() > 0 && ((currentGraph.equals(STEPS) && goalUnit == Enumeration.GoalUnit.Steps.getValue()) || (currentGraph.equals(CALORIE) && goalUnit == Enumeration.GoalUnit.Calories.getValue()))) {

                // The goal is included so the axis reaches the goal line even when every day is
                // below it.
                yList.add((double) goal);
            }

            // Duration uses the integer overload with a fixed minimum of 0 and times as labels;
            // the other graphs use number labels formatted by newDecimalFormat.
            if (currentGraph.equals(DURATION)) {

                //Need to get max and min values for Y Axis geometry
                int mimAndMax[] = GraphUtilities.getYAxisMaxAndMinValues(0, (int) MathHelper.minmax(yList)[1], 0);
                if (mimAndMax != null) {

                    int min = mimAndMax[0];
                    int max = mimAndMax[1];
                    int step = mimAndMax[2];

                    mRenderer.setYAxisMin(min);
                    mRenderer.setYAxisMax(max);

                    //Manage number of lables on Y axis.
                    List<Double> yLabelsValue = GraphUtilities.getLabels(min, max, step);
                    List<Double> modifiedYLabelsValue;

                    // With 11 or more labels the list is thinned through removeOddLabels; shorter
                    // lists are used unchanged.
                    if (yLabelsValue.size() >= 11) {
                        modifiedYLabelsValue = GraphUtilities.removeOddLabels(yLabelsValue);
                    } else {
                        modifiedYLabelsValue = yLabelsValue;
                    }

                    mRenderer.clearYTextLabels();

                    for (Double val : modifiedYLabelsValue) {
                        // Each value is rounded to whole minutes and shown as a time string,
                        // padded with two spaces to keep it clear of the plot.
                        mRenderer.addYTextLabel(val, Utilities.convertMinutesIntoTime((int) Math.round(val), true) + "  ");
                    }
                } else {
                    // When no axis range comes back, the bars and labels are cleared, leaving an
                    // empty chart. The goal series needs no clearing here, because it is filled
                    // only for steps and calories.
                    mTimeSeries1.clear();
                    mTimeSeries2.clear();

                    mRenderer.clearXTextLabels();
                    mRenderer.clearYTextLabels();
                }
            } else {
                double valueMinMax[] = MathHelper.minmax(yList);
                double mimAndMax[] = GraphUtilities.getYAxisMaxAndMinValues(valueMinMax[0], valueMinMax[1]);

                if (mimAndMax != null) {

                    double min = mimAndMax[0];
                    double max = mimAndMax[1];
                    double step = mimAndMax[2];

                    mRenderer.setYAxisMin(min);
                    mRenderer.setYAxisMax(max);

                    // The label count is max divided by step, rounded; for example max 12000 with
                    // step 2000 asks for about 6 labels.
                    List<Double> yLabelsValue = MathHelper.getLabels(min, max, (int) Math.round(max / step));

                    if (yLabelsValue.size() >= 11) {//Remove odd labels to be 5.
                        yLabelsValue = GraphUtilities.removeOddLabels(yLabelsValue);
                    }

                    // Labels are formatted first and then added in the same order, so index i
                    // pairs each value with its own text.
                    List<String> dataFormatted = new ArrayList<String>();
                    for (double val : yLabelsValue) {
                        dataFormatted.add(newDecimalFormat.format(val));
                    }

                    mRenderer.clearYTextLabels();

                    for (int i = 0; i < dataFormatted.size(); i++) {
                        mRenderer.addYTextLabel(yLabelsValue.get(i), dataFormatted.get(i) + "  ");
                    }
                } else {
                    mTimeSeries1.clear();
                    mTimeSeries2.clear();
                    mTimeSeries3.clear();

                    mRenderer.clearXTextLabels();
                    mRenderer.clearYTextLabels();
                }
            }
        }

        // Zero automatic y labels leaves only the text labels set above, mirroring setXLabels(0).
        mRenderer.setYLabels(0);
    }

    /**
     * This function will get called when the view is created
     */
    public void loadChart() {

        //Initialize graph buider objects
        initChart();

        setRenderingStyle();

        fillData(currentGraph);
    }

    /**
     * Refreshes the graph if required and registers for bus events
     */
    public void onResume() {
        // The refresh below runs only after onCreateView has built a chart, since mChart is null
        // before that.
        super.onResume();

        if (mChart != null) {

            graphName.setText(getResources().getString(com.obbetia.connect.healthmanager.core.R.string.ActivityGraph_YAxis_Title));

            // Any of the three global flags forces a full redraw; only isActivityGraphNeedToUpdate
            // is reset here, so the other two stay as they are.
            if (Constants.isActivityGraphNeedToUpdate || Constants.isMetricUnit || Constants.isDateTimeFormatChange) {

                Constants.isActivityGraphNeedToUpdate = false;

                //Reset Decimal format if change
                initDecimalFormat();
                setGoalUnitAndValue();
                setTargetLine();
                fillData(currentGraph);
                createChart();
            }

            // Maps the landscape index 0 to 3 back to the graph name, using the same numbering the
            // click handler writes, then redraws for that graph.
            if (fromLandscape) {
                fromLandscape = false;

                if (currentGrapLandScape == 0) {
                    currentGraph = STEPS;
                } else if (currentGrapLandScape == 1) {
                    currentGraph = DISTANCE;
                } else if (currentGrapLandScape == 2) {
                    currentGraph = DURATION;
                } else if (currentGrapLandScape == 3) {
                    currentGraph = CALORIE;
                }

                //Reset Decimal format if change
                initDecimalFormat();
                setGoalUnitAndValue();
                setTargetLine();
                fillData(currentGraph);
                createChart();
            }

            // Sets the title for whichever graph is current after the updates above, replacing the
            // steps title set at the start of this block.
            if (currentGraph.equals(STEPS)) {
                graphName.setText(getResources().getString(com.obbetia.connect.healthmanager.core.R.string.ActivityGraph_YAxis_Title));
            } else if (currentGraph.equals(DISTANCE)) {

                if (Constants.METRIC_FORMAT.equals(Constants.METRIC)) {
                    graphName.setText(getResources().getString(com.obbetia.connect.healthmanager.core.R.string.DistanceGraph_YAxis_Title) + " (" + getString(com.obbetia.connect.healthmanager.core.R.string.lbl_Route_km) + ")");
                } else if (Constants.METRIC_FORMAT.equals(Constants.IMPERIAL)) {
                    graphName.setText(getResources().getString(com.obbetia.connect.healthmanager.core.R.string.DistanceGraph_YAxis_Title) + " (" + getString(com.obbetia.connect.healthmanager.core.R.string.lbl_Route_mile) + ")");
                }
            } else if (currentGraph.equals(DURATION)) {
                graphName.setText(getResources().getString(com.obbetia.connect.healthmanager.core.R.string.DurationGraph_YAxis_Title));
            } else if (currentGraph.equals(CALORIE)) {
                graphName.setText(getResources().getString(com.obbetia.connect.healthmanager.core.R.string.CalorieGraph_YAxis_Title));
            }

            if (activitySensorDataHelper == null) {
                activitySensorDataHelper = new ActivitySensorDataHelper(getActivity());
            }
        }

        //Register for bus
        BleApi.getNotificationInstance().register(this);
    }

    /**
     * Unregister from bus
     */
    public void onPause() {
        super.onPause();

        //Unregister from bus
        BleApi.getNotificationInstance().unregister(this);
    }

    /**
     * Subscriber for portrait graph update notification
     *
     * @param event Triggered when data required to update graph
     */
    @Subscribe
    public void onUpdateGraph(UpdateActivitySensorPortraitGraphEvent event) {

        // Otto delivers events on the posting thread, so chart and view updates are moved onto the
        // UI thread.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // Same sequence as a header tap: goal, goal series, format, data, then a new chart
                // view.
                setGoalUnitAndValue();
                setTargetLine();

                //Re-initialize Decimal format if changed
                initDecimalFormat();

                fillData(currentGraph);
                createChart();

                Constants.isActivityGraphNeedToUpdate = false;
            }
        });
    }

    /**
     * Subscriber for changing header of Portrait Graph
     *
     * @param event Triggered when the graph header has to be updated
     */
    @Subscribe
    public void onUpdateGraphHeader(UpdatePortraitGraphHeaderEvent event) {

        // Refreshes data and titles in the existing chart without re-reading the goal or
        // rebuilding the view, so the goal series stays as it was; mChart must already exist.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {

                //Re-initialize Decimal format if changed
                initDecimalFormat();

                fillData(currentGraph);
                // A repaint is enough here because the series and renderer objects belong to the
                // chart already shown.
                mChart.repaint();

                if (currentGraph.equals(STEPS)) {
                    graphName.setText(getResources().getString(com.obbetia.connect.healthmanager.core.R.string.ActivityGraph_YAxis_Title));
                } else if (currentGraph.equals(DISTANCE)) {
                    if (Constants.METRIC_FORMAT.equals(Constants.METRIC)) {
                        graphName.setText(getResources().getString(com.obbetia.connect.healthmanager.core.R.string.DistanceGraph_YAxis_Title) + " (" + getString(com.obbetia.connect.healthmanager.core.R.string.lbl_Route_km) + ")");
                    } else if (Constants.METRIC_FORMAT.equals(Constants.IMPERIAL)) {
                        graphName.setText(getResources().getString(com.obbetia.connect.healthmanager.core.R.string.DistanceGraph_YAxis_Title) + " (" + getString(com.obbetia.connect.healthmanager.core.R.string.lbl_Route_mile) + ")");
                    }
                } else if (currentGraph.equals(DURATION)) {
                    graphName.setText(getResources().getString(com.obbetia.connect.healthmanager.core.R.string.DurationGraph_YAxis_Title));
                } else if (currentGraph.equals(CALORIE)) {
                    graphName.setText(getResources().getString(com.obbetia.connect.healthmanager.core.R.string.CalorieGraph_YAxis_Title));
                }
            }
        });
    }

    /**
     * Initilize all graph objects
     */
    public void initChart() {

        //Series objects
        mDataset = new XYMultipleSeriesDataset();
        // The series names are not shown, because setRenderingStyle turns the legend off.
        mTimeSeries1 = new TimeSeries("Series1");
        mTimeSeries2 = new TimeSeries("Series2");
        mTimeSeries3 = new TimeSeries("StepsGoal");
        mRenderer = new XYMultipleSeriesRenderer();

        //Cylinders
        mSeriesRenderer1 = new XYSeriesRenderer(); //Upper blue cylinder
        // Renderer 1 draws mTimeSeries1, the normal values.
        mSeriesRenderer1.setColor(getResources().getColor(R.color.activity_sensor_barchart_blue));

        mSeriesRenderer2 = new XYSeriesRenderer(); //Bottom grey cylinder
        // Renderer 2 draws mTimeSeries2, the totals.
        mSeriesRenderer2.setColor(getResources().getColor(R.color.activity_sensor_barchart_gray));

        //Goal line
        mSeriesRenderer3 = new XYSeriesRenderer();
        mSeriesRenderer3.setColor(0xFF00FF00);
        mSeriesRenderer3.setLineWidth((float) (1.5 * Constants.multiplicationFactor));

        // The order of adding series and renderers must match, so renderer 2 pairs with
        // mTimeSeries2 at index 0 and renderer 1 pairs with mTimeSeries1 at index 1.
        mDataset.addSeries(mTimeSeries2);
        mDataset.addSeries(mTimeSeries1);
        mRenderer.addSeriesRenderer(mSeriesRenderer2);
        mRenderer.addSeriesRenderer(mSeriesRenderer1);

        // Uses goalUnit and currentGraph as they are when the chart is first built.
        setTargetLine();
    }

    /**
     * Show Goal line on graph if required
     */
    public void setTargetLine() {

        // Uses the series count as the flag for whether the goal series is attached: the base
        // dataset has 2 series, and adding the goal makes 3.
        if ((currentGraph.equals(STEPS) && goalUnit == Enumeration.GoalUnit.Steps.getValue()) || (currentGraph.equals(CALORIE) && goalUnit == Enumeration.GoalUnit.Calories.getValue())) {

            if (mDataset.getSeriesCount() < 3) {
                mDataset.addSeries(mTimeSeries3);
                mRenderer.addSeriesRenderer(mSeriesRenderer3);
            } else {
                // When the goal series is already attached, it is only emptied so fillData can
                // write fresh goal points.
                mTimeSeries3.clear();
            }

        } else {
            if (mDataset.getSeriesCount() > 2) {
                // The series and its renderer are removed together, so series indices and renderer
                // indices stay paired.
                mDataset.removeSeries(mTimeSeries3);
                mRenderer.removeSeriesRenderer(mSeriesRenderer3);
            }
        }
    }

    /***
     * Sets rendering style of Graph
     */
    public void setRenderingStyle() {
        //Graph
        mRenderer.setBackgroundColor(getResources().getColor(R.color.graph_background));
        mRenderer.setMarginsColor(getResources().getColor(R.color.graph_margin));
        // Grid lines are drawn at the custom y text labels set in setYAxisLabels.
        mRenderer.setShowCustomTextGridY(true);
        mRenderer.setGridColor(getResources().getColor(R.color.graph_grid));

        mRenderer.setAntialiasing(true);

        //Graph Axis
        mRenderer.setPanEnabled(false, false);
        mRenderer.setZoomEnabled(false, false);
        mRenderer.setZoomButtonsVisible(false);

        //Graph X and Y Axis colors
        mRenderer.setXLabelsColor(getResources().getColor(R.color.graph_axis_text));
        mRenderer.setYLabelsColor(0, getResources().getColor(R.color.graph_axis_text));
        mRenderer.setXLabelsAlign(Paint.Align.CENTER);
        mRenderer.setYLabelsAlign(Paint.Align.RIGHT);

        // Horizontal gap between rounded column tops
        mRenderer.setBarSpacing(1.25);
        // Bar width scales with Constants.multiplicationFactor, not with the width-based field
        // used for text and margins.
        mRenderer.setBarWidth((float) Constants.multiplicationFactor * 12);

        //Chart is placed inside a scrolling container
        mRenderer.setInScroll(true);

        //Remove legend
        mRenderer.setShowLegend(false);
        mRenderer.setLabelsTextSize(10 * multiplicationFactor);
        // Margins are top, left, bottom, right. For a 1080 px wide screen the factor is 3.375,
        // giving 50, 135, 50 and 33 px after int truncation.
        mRenderer.setMargins(new int[]{(int) (15 * multiplicationFactor), (int) (40 * multiplicationFactor), (int) (15 * multiplicationFactor), (int) (10 * multiplicationFactor)});
        mRenderer.setShowTickMarks(false);
        // A negative padding shifts the y labels so they sit closer to their grid lines.
        mRenderer.setYLabelsVerticalPadding(-4 * multiplicationFactor);
        mRenderer.setShowAlternateLines(true);
        mRenderer.setAlternateLineHeight(15 * multiplicationFactor);
        mRenderer.setAlternateLabelBackgroundColor(getResources().getColor(R.color.graph_alternate_lable_background));
    }

    /**
     * Measures the default display width in pixels and scales it against a 320 px base; for
     * example 720 px gives 2.25.
     */
    private float getMultiplicationFactor() {
        DisplayMetrics display_metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(display_metrics);
        int display_width_pixels = display_metrics.widthPixels;
        return (float) display_width_pixels / (float) 320;
    }

    /**
     * Reads goal unit and goal value from the latest measurement or, if none, from the user settings
     */
    private void setGoalUnitAndValue() {

        // The latest stored measurement takes priority. The user settings in Constants are used
        // only when the helper returns null.
        ASMeasurement activitySensorASMeasurement = activitySensorDataHelper.selectLatestASMeasurementsByUserId(Constants.USER_ID);
        if (activitySensorASMeasurement != null) {

            goalUnit = activitySensorASMeasurement.getGoalUnit();

            // The goal value is read from a different getter for each unit, so steps and calorie
            // goals come from separate fields.
            if (goalUnit == Enumeration.GoalUnit.Steps.getValue()) {
                goal = activitySensorASMeasurement.getGoal();
            } else if (goalUnit == Enumeration.GoalUnit.Calories.getValue()) {
                goal = activitySensorASMeasurement.getCalorieGoal();
            }
        } else {

            goalUnit = Constants.currentUserActivitySensorSettings.getGoalUnit();

            if (goalUnit == Enumeration.GoalUnit.Steps.getValue()) {
                goal = Constants.currentUserActivitySensorSettings.getGoalSteps();
            } else if (goalUnit == Enumeration.GoalUnit.Calories.getValue()) {
                goal = Constants.currentUserActivitySensorSettings.getCalorieGoal();
            }
        }
    }
}
