/*
 * Draws an AChartEngine line chart of readings for one of four measures: weight, body fat, water
 * or muscle. A tap on the header cycles through them. onCreateView computes a screen-width scale
 * factor, builds the dataset and renderer, and fills them through fillData. fillData reloads rows
 * from GewichtDataHelper and rebuilds the X labels and the Y range. The chart view wraps those
 * same objects, so a later refill only needs a repaint. onResume applies shared Constants flags
 * and a landscape index, and while resumed the fragment listens on the BLE notification bus for
 * redraw and header events.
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

import com.obbetia.connect.healthmanager.core.events.UpdatePortraitGraphHeaderEvent;
import com.obbetia.connect.healthmanager.core.events.UpdateScalePortraitGraphEvent;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.core.util.GraphUtilities;
import com.obbetia.connect.healthmanager.data.datahelper.GewichtDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.GraphData;
import com.gardedex.connect.HealthForYou.R;
import com.gardedex.connect.HealthForYou.logger.Logger;
import com.gardedex.connect.HealthForYou.logger.LoggerFactory;
import com.cydezo.util.BleApi;
import com.squareup.otto.Subscribe;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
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

public class WeightChartFragment extends Fragment {

    private static final String TAG = WeightChartFragment.class.getSimpleName();
    private final Logger log = LoggerFactory.getLogger(WeightChartFragment.class);
    /**
     * These four keys name the measure on show. fillData passes the current key to
     * GewichtDataHelper to choose which readings to load, and setYAxisLabels branches on the key
     * to pick the axis range.
     */
    private final String BODY_FAT = "Bodyfat";
    private final String WEIGHT = "Weight";

    private final String WATER = "Water";
    private final String MUSCLE = "Muscle";

    /**
     * The chart opens on weight because of this starting value.
     */
    private String currentGraph = WEIGHT;
    /**
     * Numeric twin of currentGraph: 0 weight, 1 body fat, 2 water, 3 muscle. The click handler
     * keeps it in step, and onResume maps it back to a key when fromLandscape is set.
     */
    public int currentGrapLandScape = 0;

    private LinearLayout changeGraph = null;
    private TextView graphName = null;
    private LinearLayout graphLayout = null;
    private XYMultipleSeriesDataset mDataset = null;
    private XYMultipleSeriesRenderer mRenderer = null;
    private GraphicalView mChart = null;
    private TimeSeries mCurrentSeries = null;
    private XYSeriesRenderer mSeriesRenderer = null;
    /**
     * Holds the screen width divided by 320, and is set in onCreateView before loadChart. Line
     * width, point size, text size, margins and padding are all multiplied by it, so at its
     * initial 0 they would all collapse to zero.
     */
    private float multiplicationFactor = 0;
    private GewichtDataHelper gewichtData = null;

    /**
     * When true, the next onResume restores currentGraph from currentGrapLandScape and then clears
     * this flag.
     */
    public boolean fromLandscape=false;


    public WeightChartFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_weight_chart, container, false);

        gewichtData = new GewichtDataHelper(getActivity());

        graphName = (TextView) view.findViewById(R.id.lblGraphName);
        changeGraph = (LinearLayout) view.findViewById(R.id.changeGraph);
        // Each tap advances Weight to Body fat, Body fat to Water, Water to Muscle, and Muscle
        // back to Weight. It updates the header text and the landscape index, then reloads the
        // data for the new measure.
        changeGraph.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currentGraph.equals(BODY_FAT)) {
                    currentGraph = WATER;
                    graphName.setText(getResources().getString(R.string.WaterGraph_YAxis_Title));
                    currentGrapLandScape = 2;
                } else if (currentGraph.equals(WATER)) {
                    currentGraph = MUSCLE;
                    graphName.setText(getResources().getString(R.string.MuscleGraph_YAxis_Title));
                    currentGrapLandScape = 3;
                } else if (currentGraph.equals(MUSCLE)) {
                    currentGraph = WEIGHT;
                    // If METRIC_FORMAT matches neither constant, the header keeps the muscle title
                    // it already had.
                    if (Constants.METRIC_FORMAT.equals(Constants.METRIC)) {
                        graphName.setText(getResources().getString(R.string.graph_weight_kg));
                    } else if (Constants.METRIC_FORMAT.equals(Constants.IMPERIAL)) {
                        graphName.setText(getResources().getString(R.string.graph_weight_lb));
                    }
                    currentGrapLandScape = 0;
                } else if (currentGraph.equals(WEIGHT)) {
                    currentGraph = BODY_FAT;
                    graphName.setText(getResources().getString(R.string.BodyfatGraph_YAxis_Title));
                    currentGrapLandScape = 1;
                }
                fillData(currentGraph);
                // fillData changes the series and renderer in place, and the chart only shows the
                // change once it is repainted.
                mChart.repaint();
            }
        });

        // This must come before loadChart, because initChart and setRenderingStyle read the
        // factor.
        multiplicationFactor = getMultiplicationFactor();
        graphLayout = (LinearLayout) view.findViewById(R.id.graphLayout);
        // loadChart creates mDataset and mRenderer, so it has to run before the chart view is
        // built from them.
        loadChart();
        mChart = ChartFactory.getLineChartView(getActivity(), mDataset, mRenderer);
        mChart.setBackgroundResource(R.color.overview_background);
        mRenderer.setSelectableBuffer(20);
        LinearLayout.LayoutParams chartLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        graphLayout.addView(mChart, chartLayoutParams);
        return view;
    }

    /**
     * Prepare the graph chart
     */
    private void loadChart() {
        // The order matters: initChart creates the series and renderer, setRenderingStyle
        // configures that renderer, and fillData fills the series.
        initChart();
        setRenderingStyle();
        fillData(currentGraph);
    }

    /**
     * Initialize the data set
     */
    private void initChart() {
        mDataset = new XYMultipleSeriesDataset();
        // This is the only series. fillData clears and refills this same object rather than
        // replacing it, so the chart view built from mDataset keeps showing current data.
        mCurrentSeries = new TimeSeries("Dates");
        mDataset.addSeries(mCurrentSeries);
        mRenderer = new XYMultipleSeriesRenderer();
        mSeriesRenderer = new XYSeriesRenderer();
        mSeriesRenderer.setPointStyle(PointStyle.CIRCLE);
        // For example, a 1080-pixel-wide screen gives a factor of 3.375, so the line is drawn 6.75
        // pixels wide.
        mSeriesRenderer.setLineWidth(2.0f * multiplicationFactor);
        mSeriesRenderer.setFillPoints(true);
        mSeriesRenderer.setColor(getResources().getColor(R.color.graph_datapoint));
        mRenderer.addSeriesRenderer(mSeriesRenderer);
    }

    /**
     * Set Graph style
     */
    private void setRenderingStyle() {
        mRenderer.setBackgroundColor(getResources().getColor(R.color.graph_background));
        mRenderer.setMarginsColor(getResources().getColor(R.color.graph_margin));
        mRenderer.setGridColor(getResources().getColor(R.color.graph_grid));
        mRenderer.setShowCustomTextGridY(true);
        mRenderer.setAntialiasing(true);
        // Panning and zooming are off, so the fixed X range set in setXAxisLabels is always the
        // visible window.
        mRenderer.setPanEnabled(false, false);
        mRenderer.setZoomEnabled(false, false);
        mRenderer.setZoomButtonsVisible(false);
        mRenderer.setXLabelsColor(getResources().getColor(R.color.graph_axis_text));
        mRenderer.setYLabelsColor(0, getResources().getColor(R.color.graph_axis_text));
        mRenderer.setXLabelsAlign(Paint.Align.CENTER);
        mRenderer.setYLabelsAlign(Paint.Align.RIGHT);
        mRenderer.setYLabelsPadding(10);
        mRenderer.setPointSize(5 * multiplicationFactor);
        mRenderer.setInScroll(true);
        mRenderer.setShowLegend(false);
        mRenderer.setLabelsTextSize(10 * multiplicationFactor);
        // AChartEngine takes margins in the order top, left, bottom, right. At a factor of 1 these
        // are 13, 35, 10 and 10 pixels, and the wider left side leaves room for the Y labels.
        mRenderer.setMargins(new int[]{(int) (13 * multiplicationFactor),
                (int) (35 * multiplicationFactor), (int) (10 * multiplicationFactor), (int) (10 * multiplicationFactor)});
        mRenderer.setShowTickMarks(false);
        mRenderer.setYLabelsVerticalPadding(-4 * multiplicationFactor);
        mRenderer.setShowAlternateLines(true);
        mRenderer.setAlternateLineHeight(15 * multiplicationFactor);
        mRenderer.setAlternateLabelBackgroundColor(getResources().getColor(R.color.graph_alternate_lable_background));
    }

    /**
     * Fill the data into the graph according to type of chart
     *
     * @param typeOfGraph
     */
    private void fillData(String typeOfGraph) {

        ArrayList<GraphData> graphData = gewichtData.getGewichtChartGraphData(typeOfGraph);
        // The old points are removed before setXAxisLabels adds the new ones; without this, points
        // from the previous measure would remain.
        mCurrentSeries.clear();
        setXAxisLabels(graphData, typeOfGraph);
        setYAxisLabels(graphData, typeOfGraph);
    }

    /**
     * Set labels to the X axis.
     *
     * @param data
     * @param graphType
     */
    private void setXAxisLabels(ArrayList<GraphData> data, String graphType) {
        // Each row gets the next integer position in list order, starting at 1. Against the fixed
        // 0.5 to 7.5 range this gives seven slots with half a unit at each edge, and any position
        // past 7 lies outside the visible range.
        int x = 1;
        mRenderer.clearXTextLabels();
        mRenderer.setXAxisMin(0.5);
        mRenderer.setXAxisMax(7.5);
        for (GraphData t : data) {
            try {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                Calendar cal = Calendar.getInstance();
                // A date that does not parse as yyyy-MM-dd HH:mm:ss jumps to the catch before the
                // point is added. Because x is still incremented after the try, that slot stays
                // empty.
                Date parseDate = sdf.parse(t.getDate());
                cal.setTime(parseDate);
                mCurrentSeries.add(x, t.getValue());
                SimpleDateFormat labelSDF;
                // When DATE_FORMAT equals yyyy-MM-dd, ignoring case, the label pattern is -MM-dd.
                // Otherwise it is the first six characters of the format, so dd.MM.yyyy would give
                // dd.MM. If this step throws, the point has already been added and is drawn
                // without a label.
                if (Constants.DATE_FORMAT.equalsIgnoreCase("yyyy-MM-dd")) {
                    labelSDF = new SimpleDateFormat(Constants.DATE_FORMAT.substring(4, Constants.DATE_FORMAT.length()), Locale.ENGLISH);
                } else {
                    labelSDF = new SimpleDateFormat(Constants.DATE_FORMAT.substring(0, 6), Locale.ENGLISH);
                }
                // Each label has two lines: the day and month, then the time in 24-hour form.
                String label = labelSDF.format(parseDate) + "\n";
                labelSDF = new SimpleDateFormat("HH:mm", Locale.ENGLISH);
                label += labelSDF.format(parseDate);
                mRenderer.addXTextLabel(x, label);
            } catch (Exception e) {
                Log.e(TAG, "setXAxisLabels()", e);
                log.error("setXAxisLabels() - ", e);
            }
            x++;
        }
        // Passing zero turns off the library's automatic numeric X labels, so only the text labels
        // added above are shown.
        mRenderer.setXLabels(0);
    }

    /**
     * Add labels to Y axis according to graph type
     *
     * @param data
     * @param graphType
     */
    private void setYAxisLabels(ArrayList<GraphData> data, String graphType) {
        List<Double> finalDynamicLabels = new ArrayList<>();
        // With empty data, the Y range and the earlier Y text labels are reset.
        double max = 0;
        double min = 0;
        double interval = 0;
        if (data.size() > 0) {
            if (graphType.equals(BODY_FAT)) {
                // For the three percentage measures the label span comes from fixed bounds given
                // to GraphUtilities, which returns min, max and interval in that order. The axis
                // range set just below is a separate, wider fixed window.
                double dynamicMaxMin[] = GraphUtilities.getYAxisMaxAndMinValues(3.0, 50.0);
                min = dynamicMaxMin[0];
                max = dynamicMaxMin[1];
                interval = dynamicMaxMin[2];
                mRenderer.setYAxisMin(0f);
                mRenderer.setYAxisMax(55.0f);
            } else if (graphType.equals(WATER)) {
                double dynamicMaxMin[] = GraphUtilities.getYAxisMaxAndMinValues(25.0, 75.0);
                min = dynamicMaxMin[0];
                max = dynamicMaxMin[1];
                interval = dynamicMaxMin[2];
                mRenderer.setYAxisMin(20f);
                mRenderer.setYAxisMax(80f);
            } else if (graphType.equals(MUSCLE)) {
                double dynamicMaxMin[] = GraphUtilities.getYAxisMaxAndMinValues(25.0, 80.0);
                min = dynamicMaxMin[0];
                max = dynamicMaxMin[1];
                interval = dynamicMaxMin[2];
                mRenderer.setYAxisMin(20f);
                mRenderer.setYAxisMax(85f);
            } else if (graphType.equals(WEIGHT)) {
                List<Double> values = new ArrayList<>();
                for (GraphData t : data) {
                    values.add(t.getValue());
                }
                // MathHelper.minmax gives the smallest and largest reading. Both are truncated to
                // whole numbers, so readings of 71.6 and 78.2 become 71 and 78, and the axis then
                // spans 71 minus one interval to 78 plus one interval.
                double minmax[] = MathHelper.minmax(values);
                double dynamicMaxMin[] = GraphUtilities.getYAxisMaxAndMinValues((int) minmax[0], (int) minmax[1]);
                min = dynamicMaxMin[0];
                max = dynamicMaxMin[1];
                interval = dynamicMaxMin[2];
                // If the smallest reading is zero or negative, the axis starts at 0 rather than
                // below it.
                if (minmax[0] > 0) {
                    mRenderer.setYAxisMin((int) minmax[0] - interval);
                } else {
                    mRenderer.setYAxisMin(0f);
                }
                mRenderer.setYAxisMax((int) minmax[1] + interval);
            }
            double totalInterval = (max - min);
            // This is the label count passed to MathHelper.getLabels, rounded down. If the helper
            // returned 20, 80 and 10, the count would be 6.
            int interval_jump =  (int)(totalInterval/interval);
            List<Double> staticLabels = MathHelper.getLabels(min, max, interval_jump);
            // A list of 11 or more labels is thinned with GraphUtilities.removeOddLabels, so the Y
            // axis does not get crowded.
            if (staticLabels.size() >= 11) {
                finalDynamicLabels = GraphUtilities.removeOddLabels(staticLabels);
            } else {
                finalDynamicLabels = staticLabels;
            }
            mRenderer.clearYTextLabels();
            for (Double dynamicLabel : finalDynamicLabels) {
                // Each label is the value rounded to a whole number, followed by two spaces that
                // push the right-aligned text away from the axis.
                mRenderer.addYTextLabel(dynamicLabel, (Math.round(dynamicLabel) + "  "));
            }
        } else {
            mRenderer.clearYTextLabels();
            mRenderer.setYAxisMin(MathHelper.NULL_VALUE);
            mRenderer.setYAxisMax(MathHelper.NULL_VALUE);
        }
        // Passing zero disables automatic Y labels, so only the custom text labels remain, drawn
        // with grid lines because setShowCustomTextGridY was turned on.
        mRenderer.setYLabels(0);
    }


    @Override
    public void onResume() {
        super.onResume();
        if (getActivity() != null) {
            if (Constants.METRIC_FORMAT.equals(Constants.METRIC)) {
                graphName.setText(getResources().getString(R.string.graph_weight_kg));
            } else if (Constants.METRIC_FORMAT.equals(Constants.IMPERIAL)) {
                graphName.setText(getResources().getString(R.string.graph_weight_lb));
            }

            // A reload happens if any of the three shared flags is set. Only
            // isGewichtGraphNeedToUpdate is cleared here; the metric and date-format flags are
            // left as they were.
            if (Constants.isGewichtGraphNeedToUpdate || Constants.isMetricUnit || Constants.isDateTimeFormatChange) {
                Constants.isGewichtGraphNeedToUpdate = false;
                fillData(currentGraph);
                mChart.repaint();
            }
            if(fromLandscape){
                fromLandscape=false;
                // An index outside 0 to 3 leaves currentGraph unchanged, but the graph is still
                // reloaded.
                if(currentGrapLandScape==0){
                    currentGraph = WEIGHT;
                }else if (currentGrapLandScape == 1) {
                    currentGraph = BODY_FAT;
                } else if (currentGrapLandScape == 2) {
                    currentGraph = WATER;
                } else if (currentGrapLandScape == 3) {
                    currentGraph = MUSCLE;
                }
                fillData(currentGraph);
                mChart.repaint();
            }
            // The weight title set at the top of onResume is replaced here, so the header matches
            // whichever measure is now current.
            if (currentGraph.equals(BODY_FAT)) {
                graphName.setText(getResources().getString(R.string.BodyfatGraph_YAxis_Title));
            } else if (currentGraph.equals(WATER)) {
                graphName.setText(getResources().getString(R.string.WaterGraph_YAxis_Title));
            } else if (currentGraph.equals(MUSCLE)) {
                graphName.setText(getResources().getString(R.string.MuscleGraph_YAxis_Title));
            } else if (currentGraph.equals(WEIGHT)) {
                if (Constants.METRIC_FORMAT.equals(Constants.METRIC)) {
                    graphName.setText(getResources().getString(R.string.graph_weight_kg));
                } else if (Constants.METRIC_FORMAT.equals(Constants.IMPERIAL)) {
                    graphName.setText(getResources().getString(R.string.graph_weight_lb));
                }
            }

            if (gewichtData == null) {
                gewichtData = new GewichtDataHelper(getActivity());
            }
        }
        // Registering here and unregistering in onPause means the subscriber methods below run
        // only while the fragment is resumed.
        BleApi.getNotificationInstance().register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        BleApi.getNotificationInstance().unregister(this);
    }

    /**
     * Reloads the current graph on the UI thread.
     *
     * @param notification
     */
    @Subscribe
    public void onUpdateGraph(UpdateScalePortraitGraphEvent notification) {
        // Events may arrive on another thread, so the chart and text views are only touched inside
        // runOnUiThread.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                fillData(currentGraph);
                mChart.repaint();
                // Clearing the flag means the next onResume does not reload the data again.
                Constants.isGewichtGraphNeedToUpdate = false;
            }
        });
    }

    @Subscribe
    public void onUpdateGraphHeader(UpdatePortraitGraphHeaderEvent notification) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The weight title set here is overwritten after the reload whenever the current
                // measure is not weight.
                if (Constants.METRIC_FORMAT.equals(Constants.METRIC)) {
                    graphName.setText(getResources().getString(R.string.graph_weight_kg));
                } else if (Constants.METRIC_FORMAT.equals(Constants.IMPERIAL)) {
                    graphName.setText(getResources().getString(R.string.graph_weight_lb));

                }
                fillData(currentGraph);
                mChart.repaint();
                if (currentGraph.equals(BODY_FAT)) {
                    graphName.setText(getResources().getString(R.string.BodyfatGraph_YAxis_Title));
                } else if (currentGraph.equals(WATER)) {
                    graphName.setText(getResources().getString(R.string.WaterGraph_YAxis_Title));
                } else if (currentGraph.equals(MUSCLE)) {
                    graphName.setText(getResources().getString(R.string.MuscleGraph_YAxis_Title));
                } else if (currentGraph.equals(WEIGHT)) {
                    if (Constants.METRIC_FORMAT.equals(Constants.METRIC)) {
                        graphName.setText(getResources().getString(R.string.graph_weight_kg));
                    } else if (Constants.METRIC_FORMAT.equals(Constants.IMPERIAL)) {
                        // In this one imperial branch the string comes from the core module's R
                        // class rather than the app's own.
                        graphName.setText(getResources().getString(com.obbetia.connect.healthmanager.core.R.string.graph_weight_lb));
                    }
                }
            }
        });
    }

    /**
     * Method to get the multiplication factor.
     *
     * @return
     */
    private float getMultiplicationFactor() {
        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int width = metrics.widthPixels;
        // A 320-pixel width is the baseline, so the factor is 1.0 at 320 pixels and 2.25 at 720
        // pixels.
        return (width / 320f);
    }
}
