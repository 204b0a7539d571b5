/*
 * Draws a per-day sleep chart for the current user: stacked bars of deep, light and awake sleep
 * plus a horizontal goal line. onCreateView reads the goal, then loadChart builds the dataset and
 * renderer, styles them and fills them; only after that is the achartengine view created from
 * them. fillData pulls measurements from SleepDataHelper and passes them to setXAxisLabels, which
 * fills the series and date labels. It also passes them to setYAxisLabels, which picks the axis
 * range and time labels through the static range helpers. The chart is refreshed in onResume when
 * shared Constants flags ask for it, and by two bus events that arrive only between onResume and
 * onPause.
 */
package com.cydezo.healthcoach.overview;

import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.obbetia.connect.healthmanager.core.events.UpdatePortraitGraphHeaderEvent;
import com.obbetia.connect.healthmanager.core.events.UpdateSleepPortraitGraphEvent;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.core.util.GraphUtilities;
import com.obbetia.connect.healthmanager.data.datahelper.SleepDataHelper;
import com.gardedex.connect.HealthForYou.R;
import com.gardedex.connect.HealthForYou.logger.Logger;
import com.gardedex.connect.HealthForYou.logger.LoggerFactory;
import com.dalnenor.bleapi.SleepMeasurements;
import com.cydezo.util.BleApi;
import com.cydezo.util.Utilities;
import com.squareup.otto.Subscribe;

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

public class SleepChartFragment extends Fragment {

    private static final String TAG = "SleepChartFragment";
    private final Logger log = LoggerFactory.getLogger(SleepChartFragment.class);

    private LinearLayout graphLayout = null;
    private GraphicalView chartView = null;
    private XYMultipleSeriesRenderer mRenderer = null; // Holds a collection of
    // XYSeriesRenderer and
    // customizes the
    // graph
    private XYMultipleSeriesDataset mDataset = null; // This will be used to
    // hold the
    // series
    private float multiplicationFactor = 0.0f;

    private TimeSeries mDeepSleepSeries = null; // deep sleep series
    private TimeSeries mLightSleepSeries = null; // light sleep series
    private TimeSeries mAwakeSeries = null; // awake series
    private TimeSeries mGoalSleepSeries = null; // goal series

    private XYSeriesRenderer mGoalSleepSeriesRenderer = null; // goal series
    // renderer

    private SleepDataHelper mSleepDataHelper = null;
    /**
     * Sleep goal drawn as the line and always included in the Y range. setGoalValue must run
     * before fillData so that both use the current value.
     */
    private int goal;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sleep_chart, container, false);
        graphLayout = view.findViewById(R.id.graphLayout);
        // Screen width divided by 320, computed once here and used to scale text sizes, margins
        // and spacing.
        multiplicationFactor = getMultiplicationFactor();
        // The helper has to exist before setGoalValue, which queries it at once.
        mSleepDataHelper = new SleepDataHelper(getActivity());
        setGoalValue();

        // Builds mDataset and mRenderer, which the chart view below is created from, so this has
        // to come first.
        loadChart();

        // Creates the combined goal line and sleep bar chart
        CombinedXYChart.XYCombinedChartDef[] types = new CombinedXYChart.XYCombinedChartDef[4];
        // Each definition names a dataset index: 3 is the goal line, and 0 to 2 are the awake,
        // light and deep bars, matching the order set in initChart.
        types[0] = new CombinedXYChart.XYCombinedChartDef("Line", 3);
        types[1] = new CombinedXYChart.XYCombinedChartDef("Bar", 0);
        types[2] = new CombinedXYChart.XYCombinedChartDef("Bar", 1);
        types[3] = new CombinedXYChart.XYCombinedChartDef("Bar", 2);

        chartView = ChartFactory.getCombinedXYChartView(getActivity(), mDataset, mRenderer, types);
        chartView.setBackgroundResource(R.color.overview_background);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        graphLayout.addView(chartView, layoutParams);
        return view;
    }

    /**
     * <p>
     * Loads the portrait view sleep chart.
     * </p>
     */
    public void loadChart() {
        // init graph
        initChart();
        // get graph rendering style
        setRenderingStyle();

        // set graph data
        fillData();
    }

    /**
     * <p>
     * Initialize chart rendering and sensor data
     * </p>
     */
    public void initChart() {
        // Creates a fresh dataset, fresh series and a fresh renderer on each call.
        mDataset = new XYMultipleSeriesDataset();
        mDeepSleepSeries = new TimeSeries("DeepSleep");
        mLightSleepSeries = new TimeSeries("LightSleep");
        mAwakeSeries = new TimeSeries("Awake");
        mGoalSleepSeries = new TimeSeries("GoalSleep");
        mRenderer = new XYMultipleSeriesRenderer();

        // This order fixes the dataset indexes used by the chart types in onCreateView and by the
        // renderers below: awake 0, light 1, deep 2, goal 3. Because the values are cumulative,
        // the awake bar is the tallest, with light and deep as shorter bars at the same x.
        mDataset.addSeries(mAwakeSeries);
        mDataset.addSeries(mLightSleepSeries);
        mDataset.addSeries(mDeepSleepSeries);
        mDataset.addSeries(mGoalSleepSeries);

        mGoalSleepSeriesRenderer = new XYSeriesRenderer();
        mGoalSleepSeriesRenderer.setColor(Color.GREEN);
        mGoalSleepSeriesRenderer.setLineWidth((float) (1.5 * Constants.multiplicationFactor));
        int[] colorArray = new int[3];
        colorArray[0] = getResources().getColor(
                R.color.activity_sensor_barchart_dark_blue);
        colorArray[1] = getResources().getColor(
                R.color.activity_sensor_barchart_gray);
        colorArray[2] = getResources().getColor(
                R.color.activity_sensor_barchart_blue);

        // Renderer i serves series i, so dark blue goes to awake, gray to light and blue to deep.
        // The green goal renderer is added last to match index 3.
        for (int i = 0; i < colorArray.length; i++) {
            XYSeriesRenderer rend = new XYSeriesRenderer();
            rend.setColor(colorArray[i]);
            mRenderer.addSeriesRenderer(rend);
        }
        mRenderer.addSeriesRenderer(mGoalSleepSeriesRenderer);
    }

    /**
     * <p>
     * Loads the sleep measurements into the portrait view chart.
     * </p>
     */
    public void fillData() {
        // Series are cleared first so that each refresh replaces the points instead of appending
        // to them; with no helper they stay empty.
        mDeepSleepSeries.clear();
        mLightSleepSeries.clear();
        mAwakeSeries.clear();
        mGoalSleepSeries.clear();
        if (mSleepDataHelper != null) {
            ArrayList<SleepMeasurements> sleepMeasurements = mSleepDataHelper
                    .selectSleepMeasurementsForPortraitGraphByUserId(Constants.USER_ID);

            setXAxisLabels(sleepMeasurements);
            setYAxisLabels(sleepMeasurements);
        }
    }

    /**
     * <p>
     * Sets the graph styling for portrait view chart.
     * </p>
     */
    public void setRenderingStyle() {
        mRenderer.setBackgroundColor(getResources().getColor(R.color.graph_background));
        mRenderer.setMarginsColor(getResources().getColor(R.color.graph_margin));
        mRenderer.setGridColor(getResources().getColor(R.color.graph_grid));

        // Y labels come only from the custom text labels added in setYAxisLabels, which also
        // switches off the numeric defaults.
        mRenderer.setShowCustomTextGridY(true);
        mRenderer.setAntialiasing(true);
        mRenderer.setPanEnabled(false, false);
        mRenderer.setZoomEnabled(false, false);
        mRenderer.setZoomButtonsVisible(false);
        mRenderer.setXLabelsColor(getResources().getColor(R.color.graph_axis_text));
        mRenderer.setYLabelsColor(0, getResources().getColor(R.color.graph_axis_text));
        mRenderer.setXLabelsAlign(Paint.Align.CENTER);
        mRenderer.setYLabelsAlign(Paint.Align.RIGHT);
        mRenderer.setBarSpacing(1.25);
        mRenderer.setBarWidth(12f * (float) Constants.multiplicationFactor);
        mRenderer.setInScroll(true);
        mRenderer.setShowLegend(false);
        mRenderer.setLabelsTextSize(10 * multiplicationFactor);
        // Margins in achartengine order top, left, bottom, right, scaled by screen width. At 1080
        // px wide the factor is 3.375, which makes the left margin 118 px.
        mRenderer.setMargins(new int[]{(int) (10 * multiplicationFactor), (int) (35 * multiplicationFactor), (int) (15 * multiplicationFactor), (int) (10 * multiplicationFactor)});
        mRenderer.setShowTickMarks(false);
        mRenderer.setYLabelsVerticalPadding(-4 * multiplicationFactor);

        mRenderer.setShowAlternateLines(true);
        mRenderer.setAlternateLineHeight(15 * multiplicationFactor);
        mRenderer.setAlternateLabelBackgroundColor(getResources().getColor(R.color.graph_alternate_lable_background));
    }

    /**
     * <p>
     * Sets the X Axis labels for portrait view graph.
     * </p>
     *
     * @param sleepMeasurements Measurements object
     */
    public void setXAxisLabels(ArrayList<SleepMeasurements> sleepMeasurements) {
        mRenderer.clearXTextLabels();

        // Bars sit at x = 1, 2, 3 and so on, one per record, so this range shows seven of them; a
        // record beyond the seventh would fall outside it.
        mRenderer.setXAxisMin(0.5);
        mRenderer.setXAxisMax(7.5);

        // X position of the next record. It advances even when a record fails to parse, which
        // leaves an empty slot for that day.
        int i = 1;
        SimpleDateFormat format;
        String dateLabel = "";
        for (SleepMeasurements mSleepMeasurement : sleepMeasurements) {
            String measurementDate = mSleepMeasurement.getDate();
            try {
                SimpleDateFormat sdf = new SimpleDateFormat(
                        "yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                // Stored dates must match "yyyy-MM-dd HH:mm:ss"; any other string throws, and that
                // record is logged and plotted with no bar.
                Date date = sdf.parse(measurementDate);
                // The label pattern is cut down from the user's date format. "yyyy-MM-dd" loses
                // its first four characters to become "-MM-dd"; any other format keeps its first
                // six, so "dd/MM/yyyy" becomes "dd/MM/".
                if (Constants.DATE_FORMAT
                        .equalsIgnoreCase("yyyy-MM-dd")) {
                    format = new SimpleDateFormat(Constants.DATE_FORMAT.substring(4,
                            Constants.DATE_FORMAT.length()), Locale.ENGLISH);

                } else {
                    format = new SimpleDateFormat(Constants.DATE_FORMAT.substring(0, 6),
                            Locale.ENGLISH);
                }
                dateLabel = format.format(date);

                mRenderer.addXTextLabel(i, dateLabel);

                // Stacking is done in the values. Deep is plotted alone, light as light plus deep,
                // and awake as the full total, so 90 deep, 300 light and 30 awake minutes give
                // bars of 90, 390 and 420 at the same x.
                mDeepSleepSeries.add(i, mSleepMeasurement.getDeepSleep());
                mLightSleepSeries.add(i, mSleepMeasurement.getLightSleep()
                        + mSleepMeasurement.getDeepSleep());
                mAwakeSeries.add(
                        i,
                        mSleepMeasurement.getDeepSleep()
                                + mSleepMeasurement.getLightSleep()
                                + mSleepMeasurement.getAwake());

            } catch (Exception e) {
                Log.e( TAG, "setXAxisLabels()", e );
                log.error("setXAxisLabels() - ", e);
            }
            i++;

            // The goal line runs from x = 0 to 8, past both edges of the 0.5 to 7.5 range, so it
            // spans the whole plot; these nine points are added again for each record.
            for (int goalIndex = 0; goalIndex < 9; goalIndex++) {
                mGoalSleepSeries.add(goalIndex, goal);
            }
        }

        if (i == 2) {
            /*
             * If only one record is there, adding zero values for the next day
             * to display graph labels.
             */
            mDeepSleepSeries.add(i, 0.0);
            mLightSleepSeries.add(i, 0.0);
            mAwakeSeries.add(i, 0.0);

        }
        mRenderer.setXLabels(0);// Hide the default numeric labels.
    }

    /**
     * <p>
     * Sets the Y Axis labels for portrait graph.
     * </p>
     *
     * @param sleepMeasurements sleep measurements shown in the graph
     */
    public void setYAxisLabels(ArrayList<SleepMeasurements> sleepMeasurements) {
        // With no records, every series and every label is cleared, which leaves an empty chart.
        if (sleepMeasurements.size() > 0) {
            List<Double> yValues = new ArrayList<Double>();

            for (SleepMeasurements mSleepMeasurement : sleepMeasurements) {
                yValues.add(mSleepMeasurement.getDeepSleep() * 1.0);
                yValues.add((mSleepMeasurement.getLightSleep() + mSleepMeasurement
                        .getDeepSleep()) * 1.0);
                yValues.add((mSleepMeasurement.getDeepSleep()
                        + mSleepMeasurement.getLightSleep() + mSleepMeasurement
                        .getAwake()) * 1.0);
            }

            yValues.add(0.0); // adding zero on y axis to show the axis labels
            yValues.add((goal * 1.0)); // adding the goal on y axis to show the axis
            // labels

            double[] minmax = MathHelper.minmax(yValues);
            // The axis always starts from zero; only the largest of the totals, zero and the goal
            // sets the top.
            int finalMinValue = 0;
            int finalMaxValue = (int) minmax[1];
            // Calculates the axis range and label step from the data range.
            int[] axisValues = getYAxisMaxAndMinValues(finalMinValue,
                    finalMaxValue);
            // A null result comes only when every value, the goal included, is zero. The Y range
            // and the earlier Y labels are then left as they were.
            if (axisValues != null) {
                int minXAxisValue = axisValues[0];
                int maxXAxisValue = axisValues[1];
                int labelSteps = axisValues[2];

                // Y Axis minimum and maximum values to show on graph

                mRenderer.setYAxisMin(minXAxisValue);
                mRenderer.setYAxisMax(maxXAxisValue);

                // As a worked case, a top value of 510 gives the range 0 to 720 with a step of
                // 120, so the labels are 0, 120, and so on up to 720, seven in all.
                List<Double> yAxisLabels = getLabels(minXAxisValue, maxXAxisValue,
                        labelSteps);
                // Eleven or more labels are thinned through GraphUtilities.removeOddLabels before
                // they are added.
                if (yAxisLabels.size() >= 11) {
                    yAxisLabels = GraphUtilities.removeOddLabels(yAxisLabels);
                }
                mRenderer.clearYTextLabels();
                for (Double labelValue : yAxisLabels) {
                    // Each label sits at its minute value and shows that value converted to a time
                    // string by Utilities, with two spaces appended.
                    mRenderer.addYTextLabel(
                            labelValue,
                            Utilities.convertMinutesIntoTime(
                                    (int) Math.round(labelValue), true) + "  ");

                }

            }
        } else {
            mDeepSleepSeries.clear();
            mLightSleepSeries.clear();
            mAwakeSeries.clear();
            mGoalSleepSeries.clear();
            mRenderer.clearXTextLabels();
            mRenderer.clearYTextLabels();
        }
        mRenderer.setYLabels(0);// Hide the default numeric labels.
    }

    /**
     * This method will initialize the multiplication factor for the screen of particular device
     *
     * @return multiplication factor
     */
    private float getMultiplicationFactor() {
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Relative to a 320 px wide reference, so a width of 720 px gives 2.25.
        return dm.widthPixels / 320f;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes only after onCreateView has built the chart. isDateTimeFormatChange also
        // triggers a refresh, but unlike the sleep flag it is not cleared here.
        if (chartView != null) {
            if (Constants.isSleepGraphNeedToUpdate || Constants.isDateTimeFormatChange) {
                Constants.isSleepGraphNeedToUpdate = false;
                setGoalValue();
                fillData();
                chartView.repaint();
            }
            if (mSleepDataHelper == null) {
                mSleepDataHelper = new SleepDataHelper(getActivity());
            }
        }

        // The bus delivers the update events below only while this fragment is registered, from
        // here until onPause.
        BleApi.getNotificationInstance().register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        BleApi.getNotificationInstance().unregister(this);
    }

    /**
     * This is a static method, that returns the range of Y axis
     *
     * @param minAxisValue Minimum range of Y axis
     * @param maxAxisValue Maximum range of Y axis
     * @return axis values for portrait graph
     */
    public static int[] getYAxisMaxAndMinValues(int minAxisValue,
                                                int maxAxisValue) {
        // Returns {min, max, step} for the Y axis, or null when both inputs are zero. Above a
        // spread of 300 the step is 60 times one more than the number of whole 300s in the spread,
        // so a spread of 510 gives 120; otherwise it is 60.
        int lableCount = 0;
        int maxXTextLable = 0;
        int minXTextLabel = 0;
        int[] axisValues = new int[3];

        final int springRange = 120;
        final int relaxRange = 60;
        int springEndValue = 0;

        int minToSleepGoal = -1;
        int sleepGoalToMax = -1;
        int sleepEndValue = relaxRange;
        if (maxAxisValue == minAxisValue) {

            // Equal bounds get 120 of padding on each side and keep the default step of 60. A
            // lower bound that ends up at or below zero is lifted to 0 further down.
            minXTextLabel = minAxisValue - springRange; // Added padding for
            // difference zero value
            maxXTextLable = maxAxisValue + springRange; // Added padding for
            // difference zero value

            if (maxAxisValue == 0) {
                return null;
            }
        } else {

            springEndValue = (maxAxisValue - minAxisValue < 300) ? relaxRange
                    : springRange;
            // Rounds the minimum down and the maximum up to multiples of springEndValue; with 60,
            // a maximum of 200 becomes 240.
            minToSleepGoal = minAxisValue % springEndValue == 0 ? minAxisValue
                    : minAxisValue - (minAxisValue % springEndValue);
            minToSleepGoal = (minToSleepGoal < 0) ? 0 : minToSleepGoal;

            sleepGoalToMax = maxAxisValue % springEndValue == 0 ? maxAxisValue
                    : springEndValue - (maxAxisValue % springEndValue)
                    + maxAxisValue;

            if ((maxAxisValue - minAxisValue) > 300) // Time in minutes
            {
                sleepEndValue = ((maxAxisValue - minAxisValue) / 300 + 1)
                        * relaxRange;
                // For 510, the rounded top of 600 is pushed one 120 step further to 720.
                maxXTextLable = getFinalEndValue(sleepGoalToMax, sleepEndValue, maxAxisValue);
                minXTextLabel = getFinalStartValue(minToSleepGoal, sleepEndValue, minAxisValue);
            } else {
                // For 200, the rounded top of 240 is pushed one 60 step to 300, and the bottom of
                // 0 becomes -60 before the clamp below.
                maxXTextLable = getFinalEndValue(sleepGoalToMax, relaxRange, maxAxisValue);
                minXTextLabel = getFinalStartValue(minToSleepGoal, relaxRange, minAxisValue);
                sleepEndValue = 60;
            }
        }

        // A non-positive lower bound is clamped to 0. The odd-top adjustment applies only to steps
        // below 5, which this method never yields.
        if (minXTextLabel <= 0) {
            if (sleepEndValue < 5 && (maxXTextLable % 2 != 0))
                maxXTextLable -= 1;
            minXTextLabel = 0;
        }

        lableCount = sleepEndValue;

        axisValues[0] = minXTextLabel;
        axisValues[1] = maxXTextLable;
        axisValues[2] = lableCount;
        return axisValues;

    }

    public static int getFinalStartValue(final int txLabel, int txLableDivider, int minValue) {
        // Moves one divider below txLabel and rounds toward zero to a multiple of the divider.
        // Java's remainder keeps the sign, so 30 with a divider of 60 gives -30, a remainder of
        // -30, and a result of 0.
        int minXTextLabel = txLabel - txLableDivider;
        int result = minXTextLabel % txLableDivider;
        minXTextLabel = (result != 0) ? minXTextLabel - result : minXTextLabel;
        // If value is in between it would make some weird label. So here we are
        // making min y value a multiple of the divider.
        if (txLableDivider < 5) {
            // Only dividers under 5 walk the start back up until it is within two dividers of
            // minValue; the dividers of 60 and above used in this class skip this.
            while (minXTextLabel + txLableDivider * 2 < minValue) {
                minXTextLabel += txLableDivider;
            }
        }
        return minXTextLabel;
    }

    public static int getFinalEndValue(final int txLabel, int txLableDivider, int maxValue) {
        // Mirror of getFinalStartValue: one divider above txLabel, rounded up to a multiple, so
        // 600 with a divider of 120 gives 720.
        int maxXTextLable = txLabel + txLableDivider;

        // If value is in between it would make some weird label. So here we are
        // making max y value a multiple of the divider.
        int result = maxXTextLable % txLableDivider;


        maxXTextLable = result != 0 ? maxXTextLable + (txLableDivider - result) : maxXTextLable;

        if (txLableDivider < 5) {
            while (maxXTextLable - txLableDivider * 2 > maxValue) {
                maxXTextLable -= txLableDivider;
            }
        }
        return maxXTextLable;

    }

    public static List<Double> getLabels(int minAxisValue, int maxAxisValue,
                                         int labelSteps) {
        List<Double> labelList = new ArrayList<Double>();
        // Labels start at the minimum and go up in equal steps, including the maximum when it
        // lands on a step, so a range of 0 to 300 with a step of 60 gives six values.
        double label = (double) minAxisValue;
        while (label <= maxAxisValue) {
            labelList.add(label);
            label += labelSteps;
        }
        return labelList;
    }

    @Subscribe
    public void onUpdateGraph(final UpdateSleepPortraitGraphEvent updateSleepPortraitGraphEvent) {
        // The refresh changes the chart and repaints the view, so it is posted to the UI thread.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setGoalValue();
                fillData();
                chartView.repaint();
                // Clears the shared flag so that onResume does not redraw the same data again.
                Constants.isSleepGraphNeedToUpdate = false;
            }
        });

    }

    @Subscribe
    public void onUpdateGraphHeader(final UpdatePortraitGraphHeaderEvent updatePortraitGraphHeaderEvent) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Same refresh as onUpdateGraph, but it leaves isSleepGraphNeedToUpdate untouched.
                setGoalValue();
                fillData();
                chartView.repaint();
            }
        });

    }

    private void setGoalValue() {
        // The goal comes from the most recent stored measurement; when none is stored, the user's
        // current settings supply it.
        SleepMeasurements sleepMeasurements = mSleepDataHelper.selectLastSleepMeasurementByUserId(Constants.USER_ID);
        if (sleepMeasurements != null) {
            goal = sleepMeasurements.getGoalSleep();
        } else {
            goal = Constants.currentUserActivitySensorSettings.getGoalSleep();
        }
    }

}
