/*
 * Draws blood pressure readings as an AChartEngine line chart, placing each reading at X positions
 * 1, 2, 3 and so on with a date-and-time label. onCreateView builds the series and renderers,
 * styles them, fills them from BlutDruckDataHelper and wraps them in a GraphicalView. That order
 * matters because styling reads multiplicationFactor and the view needs the finished dataset and
 * renderer. Systolic and diastolic lines stay in the dataset, while the pulse series and its
 * renderer are added or removed together by the toggle row. Later refreshes run fillData then
 * repaint, triggered in onResume by static Constants flags or by bus events handled between
 * onResume and onPause.
 */
package com.cydezo.healthcoach.overview;

import android.graphics.Paint;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.obbetia.connect.healthmanager.core.events.UpdateBloodPressurePortraitGraphEvent;
import com.obbetia.connect.healthmanager.core.events.UpdatePortraitGraphHeaderEvent;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.core.util.GraphUtilities;
import com.obbetia.connect.healthmanager.data.datahelper.BlutDruckDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.GraphData;
import com.gardedex.connect.HealthForYou.R;
import com.gardedex.connect.HealthForYou.logger.Logger;
import com.gardedex.connect.HealthForYou.logger.LoggerFactory;
import com.dalnenor.bleapi.events.BM85DeviceDisconnected;
import com.cydezo.util.BleApi;
import com.squareup.otto.Subscribe;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.PointStyle;
import org.achartengine.model.TimeSeries;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;
import org.achartengine.util.MathHelper;

/**
 * Shows Blood Pressure graph.
 */
public class BloodpressureChartFragment extends Fragment {

    private final Logger log = LoggerFactory.getLogger(BloodpressureChartFragment.class);
    private static final String TAG = BloodpressureChartFragment.class.getSimpleName();

    /**
     * Key passed to the data helper as the graph name; currentGraph is never reassigned in this
     * class, so every fill requests this graph.
     */
    private final String PULSE = "Pulse/Min";
    private String currentGraph = PULSE;
    private LinearLayout graphLayout = null;
    private LinearLayout togglePulse = null;
    private CheckBox chkPulse = null;

    /**
     * Built by initChart; mChart draws these objects, so they must exist before the GraphicalView
     * is created.
     */
    private XYMultipleSeriesDataset mDataset = null;
    private XYMultipleSeriesRenderer mRenderer = null;
    private GraphicalView mChart = null;

    private TimeSeries mDiastolicSeries = null;
    private XYSeriesRenderer mDiastolicRenderer = null;

    private TimeSeries mSystolicSeries = null;
    private XYSeriesRenderer mSystolicRenderer = null;

    private TimeSeries mPulseSeries = null;
    private XYSeriesRenderer mPulseRenderer = null;

    /**
     * Screen width divided by 320, set in onCreateView before loadChart; every size in initChart
     * and setRenderingStyle is multiplied by it, so sizes computed while it is still 0 would be
     * zero.
     */
    private float multiplicationFactor = 0.0f;

    private TextView lblGraphName = null;

    private BlutDruckDataHelper blutDruckDataHelper = null;

    /**
     * Mirrors the checkbox after each toggle; starts false because the pulse series is not in the
     * dataset at first.
     */
    public boolean isPulseEnabled = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_bloodpressure_chart,
                container, false);

        blutDruckDataHelper = new BlutDruckDataHelper(getActivity());
        graphLayout = view.findViewById(R.id.graphLayout);

        togglePulse = view
                .findViewById(R.id.layoutBPChangeGraph);

        // The listener uses chkPulse, mDataset, mRenderer and mChart, which are assigned further
        // down; this works because clicks only arrive after onCreateView has returned.
        togglePulse.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The row flips the checkbox itself, and the new checked state then decides
                // whether pulse is shown.
                chkPulse.setChecked(!chkPulse.isChecked());
                if (chkPulse.isChecked()) {

                    // Series and renderer are added and removed as a pair so the renderer at each
                    // index keeps matching its series; the same objects are reused, so data filled
                    // while hidden appears at once.
                    mDataset.addSeries(mPulseSeries);
                    mRenderer.addSeriesRenderer(mPulseRenderer);
                    mChart.repaint();
                    isPulseEnabled = true;
                } else {

                    mDataset.removeSeries(mPulseSeries);
                    mRenderer.removeSeriesRenderer(mPulseRenderer);
                    mChart.repaint();
                    isPulseEnabled = false;
                }
            }
        });

        chkPulse = view.findViewById(R.id.chkPulse);
        lblGraphName = view.findViewById(R.id.lblGraphName);

        // Must run before loadChart, since line widths, point size, text size and margins are
        // scaled by this value.
        multiplicationFactor = getMultiplicationFactor();

        loadChart();

        // Created after loadChart because the view binds the dataset and renderer that loadChart
        // builds.
        mChart = (GraphicalView) ChartFactory.getLineChartView(getActivity(), mDataset, mRenderer);
        mChart.setBackgroundResource(R.color.overview_background);

        mRenderer.setSelectableBuffer(20);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        graphLayout.addView(mChart, params);

        return view;
    }

    /**
     * Inits and loads chart.
     */
    public void loadChart() {
        // Order matters: initChart creates mRenderer, which setRenderingStyle configures, and
        // fillData needs the series to exist.
        initChart();
        setRenderingStyle();
        fillData(currentGraph);
    }

    /**
     * Initializes chart.
     */
    public void initChart() {
        mDataset = new XYMultipleSeriesDataset();

        // The pulse series is created but not added to the dataset here; only the toggle adds it.
        mDiastolicSeries = new TimeSeries("Diastolic");
        mSystolicSeries = new TimeSeries("Systolic");
        mPulseSeries = new TimeSeries("Pulse");

        mDataset.addSeries(mDiastolicSeries);
        mDataset.addSeries(mSystolicSeries);

        mRenderer = new XYMultipleSeriesRenderer();

        mDiastolicRenderer = new XYSeriesRenderer();
        mDiastolicRenderer.setPointStyle(PointStyle.CIRCLE);
        mDiastolicRenderer.setFillPoints(true);
        // On a 1080 px wide screen the factor is 3.375, so lines are 6.75 px wide.
        mDiastolicRenderer.setLineWidth(2 * multiplicationFactor);
        mDiastolicRenderer.setColor(getResources().getColor(
                com.obbetia.connect.healthmanager.core.R.color.graph_diastolic_gray));
        mRenderer.addSeriesRenderer(mDiastolicRenderer);

        mSystolicRenderer = new XYSeriesRenderer();
        mSystolicRenderer.setPointStyle(PointStyle.CIRCLE);
        mSystolicRenderer.setFillPoints(true);
        mSystolicRenderer.setLineWidth(2 * multiplicationFactor);
        mSystolicRenderer.setColor(getResources().getColor(
                com.obbetia.connect.healthmanager.core.R.color.graph_systolic_blue));
        mRenderer.addSeriesRenderer(mSystolicRenderer);

        mPulseRenderer = new XYSeriesRenderer();
        mPulseRenderer.setPointStyle(PointStyle.CIRCLE);
        mPulseRenderer.setFillPoints(true);
        mPulseRenderer.setLineWidth(2 * multiplicationFactor);
        // Not added to mRenderer here; the toggle adds it together with mPulseSeries.
        mPulseRenderer.setColor(getResources().getColor(R.color.ilink_black));
    }

    /**
     * Sets rendering style for chart.
     */
    public void setRenderingStyle() {
        mRenderer.setBackgroundColor(getResources().getColor(
                R.color.graph_background));
        mRenderer.setMarginsColor(getResources().getColor(R.color.graph_margin));
        mRenderer.setGridColor(getResources().getColor(R.color.graph_grid));
        mRenderer.setShowCustomTextGridY(true);
        mRenderer.setAntialiasing(true);

        // The chart is fixed: no panning or zooming on either axis.
        mRenderer.setPanEnabled(false, false);
        mRenderer.setZoomEnabled(false, false);
        mRenderer.setZoomButtonsVisible(false);

        mRenderer.setXLabelsColor(getResources().getColor(R.color.graph_axis_text));
        mRenderer.setYLabelsColor(0, getResources().getColor(R.color.graph_axis_text));

        mRenderer.setXLabelsAlign(Paint.Align.CENTER);
        mRenderer.setYLabelsAlign(Paint.Align.RIGHT);

        mRenderer.setPointSize(5 * multiplicationFactor);

        mRenderer.setInScroll(true);
        mRenderer.setShowLegend(false);
        mRenderer.setLabelsTextSize(10 * multiplicationFactor);

        // Margins are top, left, bottom, right; the left one is widest to leave room for the
        // right-aligned Y labels.
        mRenderer.setMargins(new int[]{(int) (10 * multiplicationFactor),
                (int) (37 * multiplicationFactor),
                (int) (10 * multiplicationFactor),
                (int) (10 * multiplicationFactor)});
        mRenderer.setShowTickMarks(false);

        mRenderer.setYLabelsVerticalPadding(-4 * multiplicationFactor);

        mRenderer.setShowAlternateLines(true);
        mRenderer
                .setAlternateLineHeight(15 * multiplicationFactor);
        mRenderer.setAlternateLabelBackgroundColor(getResources().getColor(R.color.graph_alternate_lable_background));
    }

    /**
     * Fills data for BloodPressure in chart.
     *
     * @param graphName BloodPressure name(Pulse/Min).
     */
    public void fillData(String graphName) {
        // Does nothing while the helper is null; onResume recreates it in that case.
        if (null != blutDruckDataHelper) {
            ArrayList<GraphData> graphData = blutDruckDataHelper
                    .getBlutDruckChartGraphData(graphName);

            // Clearing first keeps a refill from stacking points onto old ones; pulse is cleared
            // and refilled even while hidden so it is current when toggled on.
            mDiastolicSeries.clear();
            mSystolicSeries.clear();
            mPulseSeries.clear();

            // setXAxisLabels is also what adds the points to the series.
            setXAxisLabels(graphData, graphName);
            setYAxisLabels(graphData, graphName);
        }
    }

    /**
     * Sets X axis labels in chart.
     *
     * @param graphData  Graph BloodPressure data.
     * @param graphName  BloodPressure name(Pulse/Min).
     */
    public void setXAxisLabels(ArrayList<GraphData> graphData,
                               String graphName) {
        // Old text labels are cleared so dates from a previous fill do not remain.
        mRenderer.clearXTextLabels();
        // The range 0.5 to 7.5 shows positions 1 to 7 with half a slot on each side; readings past
        // the seventh fall outside it.
        mRenderer.setXAxisMin(.5);
        mRenderer.setXAxisMax(7.5);

        // Position is the reading's 1-based index in the list; it advances even when an entry
        // fails, so a bad entry leaves an empty slot.
        int count = 1;
        Date date = null;
        for (GraphData data : graphData) {

            try {
                // Dates must be in yyyy-MM-dd HH:mm:ss form; a parse failure skips all three
                // points and the label for that entry.
                date = (Date) new SimpleDateFormat(
                        "yyyy-MM-dd HH:mm:ss",
                        Locale.getDefault()).parse(data.getDate());

                mDiastolicSeries.add(count, data.getDiastolic());
                mSystolicSeries.add(count, data.getSystolic());
                mPulseSeries.add(count, data.getPulse());

                String labelx = "";

                // The label pattern is cut from Constants.DATE_FORMAT: for yyyy-MM-dd it keeps
                // index 4 onward, giving -MM-dd; otherwise it keeps the first six characters, so
                // dd.MM.yyyy would give dd.MM.
                SimpleDateFormat dateFormat = Constants.DATE_FORMAT.equalsIgnoreCase("yyyy-MM-dd")
                        ? new SimpleDateFormat(Constants.DATE_FORMAT.substring(4, Constants.DATE_FORMAT.length()), Locale.ENGLISH)
                        : new SimpleDateFormat(Constants.DATE_FORMAT.substring(0, 6), Locale.ENGLISH);

                // Two-line label: the date part, then the time as HH:mm.
                labelx = dateFormat.format(date) + "\n";
                labelx += new SimpleDateFormat("HH:mm", Locale.ENGLISH).format(date);

                mRenderer.addXTextLabel(count, labelx);
            } catch (Exception e) {
                Log.e(TAG, "setXAxisLabels()", e);
                log.error("setXAxisLabels() - ", e);
            }
            count++;
        }
        // Zero automatic labels, so only the text labels added above are drawn.
        mRenderer.setXLabels(0);
    }

    /**
     * Sets Y axis labels for BloodPressure graph.
     *
     * @param graphData  X axis data.
     * @param graphName  Name of graph.
     */
    public void setYAxisLabels(ArrayList<GraphData> graphData, String graphName) {

        // With no readings, the Y range and labels from the previous fill are left unchanged.
        if (graphData.size() > 0) {
            List<Double> labels;
            List<Double> values = new ArrayList<Double>();

            // All three measures go into one list, so the Y axis covers pulse even while the pulse
            // line is hidden.
            for (GraphData data : graphData) {
                values.add(Double.valueOf(data.getSystolic()));
                values.add(Double.valueOf(data.getDiastolic()));
                values.add(Double.valueOf(data.getPulse()));
            }

            // minmax returns the smallest value at index 0 and the largest at index 1.
            double[] result = MathHelper.minmax(values);

            double min = -1;
            double max = -1;
            double step = -1;
            // The helper's result is read as lower bound, upper bound and step at indices 0, 1 and
            // 2.
            double[] bpPulseResult = GraphUtilities.getYAxisMaxAndMinValues(
                    (int) result[0], (int) result[1]);

            min = bpPulseResult[0];
            max = bpPulseResult[1];
            step = bpPulseResult[2];

            // The axis reaches one step past the raw extremes: with data from 60 to 140 and a step
            // of 20 it spans 40 to 160.
            mRenderer.setYAxisMin(((int) result[0] - step));
            mRenderer.setYAxisMax(((int) result[1] + step));

            // Intervals between the helper's bounds; a lower bound of 40, upper bound of 160 and
            // step of 20 give 6.
            int labelCount = (int) ((max - min) / step);
            labels = MathHelper.getLabels(min, max, labelCount);

            // Lists of 11 or more labels are passed through removeOddLabels before drawing.
            if (labels.size() >= 11) {
                labels = GraphUtilities.removeOddLabels(labels);
            }
            mRenderer.clearYTextLabels();
            for (Double labelValue : labels) {
                // Each label is the rounded value followed by two spaces, which keeps the
                // right-aligned text off the axis.
                mRenderer.addYTextLabel(labelValue,
                        Math.round(labelValue) + "  ");
            }
        }
        mRenderer.setYLabels(0);
    }

    @Override
    public void onResume() {
        super.onResume();
        // mChart is null until onCreateView has run, so nothing is refreshed before the chart
        // exists.
        if (mChart != null) {
            // These flags are static and shared; only the blood pressure flag is cleared here, and
            // the date-format flag is left as it is.
            if (Constants.isBlutDruckGraphNeedToUpdate
                    || Constants.isDateTimeFormatChange) {
                Constants.isBlutDruckGraphNeedToUpdate = false;
                fillData(currentGraph);
                mChart.repaint();
            }

            if (null != lblGraphName) {
                lblGraphName
                        .setText(getString(com.obbetia.connect.healthmanager.core.R.string.BPGraph_Pulse_YAxis_Title));
            }

            // Recreated if missing so later fills have a data source.
            if (null == blutDruckDataHelper) {
                blutDruckDataHelper = new BlutDruckDataHelper(getActivity());
            }
        }
        // Register for the Otto events handled below
        BleApi.getNotificationInstance().register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the register in onResume, so bus events are only handled while the fragment
        // is resumed.
        BleApi.getNotificationInstance().unregister(this);
    }

    /**
     * Via Otto Listener event UpdateBloodPressurePortraitGraphEvent.
     * Updates Blood Pressure Portrait graph.
     *
     * @param event UpdateBloodPressurePortraitGraphEvent.
     */
    @Subscribe
    public void onUpdateGraph(UpdateBloodPressurePortraitGraphEvent event) {
        // Chart changes and repaint run on the UI thread, whatever thread delivered the event.
        getActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {
                fillData(currentGraph);
                mChart.repaint();
                // Cleared so the next onResume does not refill the same data again.
                Constants.isBlutDruckGraphNeedToUpdate = false;
            }
        });
    }

    /**
     * Via Otto Listener event BM85DeviceDisconnected.
     * Updates Blood Pressure Portrait graph after the device disconnected.
     *
     * @param event BM85DeviceDisconnected.
     */
    @Subscribe
    public void onBm85DataTransferFinish(BM85DeviceDisconnected event) {
        getActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // Same refresh as onUpdateGraph, run when the device disconnects so readings it
                // transferred appear.
                fillData(currentGraph);
                mChart.repaint();
                Constants.isBlutDruckGraphNeedToUpdate = false;
            }
        });
    }

    /**
     * Via Otto Listener event UpdatePortraitGraphHeaderEvent.
     * Updates Portrait graph and its header.
     *
     * @param event UpdatePortraitGraphHeaderEvent.
     */
    @Subscribe
    public void onUpdateGraphHeader(UpdatePortraitGraphHeaderEvent event) {
        getActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // Same refresh, plus the Y-axis title is reset; the update flag is not cleared on
                // this path.
                fillData(currentGraph);
                mChart.repaint();
                if (null != lblGraphName) {
                    lblGraphName
                            .setText(getString(com.obbetia.connect.healthmanager.core.R.string.BPGraph_Pulse_YAxis_Title));

                }
            }
        });
    }

    /**
     * Gets multiplication factor for graph in device.
     *
     * @return Multiplication factor.
     */
    @SuppressWarnings("deprecation")
    private float getMultiplicationFactor() {
        DisplayMetrics metrics = new DisplayMetrics();

        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);

        // A 320 px wide screen gives 1 and a 720 px wide screen gives 2.25.
        return metrics.widthPixels / 320f;
    }

}
