package com.cydezo.healthcoach.overview;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.dalnenor.bleapi.ASMeasurement;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.core.util.GraphUtilities;
import com.obbetia.connect.healthmanager.data.datahelper.ActivitySensorDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.GewichtDataHelper;
import com.gardedex.connect.HealthForYou.R;
import com.gardedex.connect.HealthForYou.logger.Logger;
import com.gardedex.connect.HealthForYou.logger.LoggerFactory;
import com.cydezo.healthcoach.widget.GraphTitle;
import com.cydezo.healthcoach.widget.GraphView;
import com.cydezo.healthcoach.widget.models.GraphData;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;

/**
 * One page of the landscape chart screens (WeightChartLandscape, ActivitySensorChartLandscape):
 * a full-screen graph of the user's latest seven measurements of one kind, the scale's (weight,
 * body fat, water, muscle) as points joined by a line, the activity sensor's (steps, distance,
 * duration, calories) per day as bars. The screen calls updateView after a language, unit or
 * format change and refreshGraphOnNotification after new measurements; both draw the graph
 * again from the database.
 */
abstract class LandscapeChartFragment extends Fragment {

    private static final String TAG = LandscapeChartFragment.class.getSimpleName();
    private final Logger log = LoggerFactory.getLogger(LandscapeChartFragment.class);

    private GraphView graphView = null;

    /**
     * Reads this page's measurements and hands them to the graph.
     */
    abstract void fillGraph(GraphView graphView);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        graphView = new GraphView(getActivity());
        graphView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        graphView.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.overview_background));
        fillGraph(graphView);
        return graphView;
    }

    public void updateView() {
        refreshGraphOnNotification();
    }

    public void refreshGraphOnNotification() {
        // A page the pager has not created yet draws its graph when it is created.
        if (graphView != null && isAdded()) {
            fillGraph(graphView);
        }
    }

    /**
     * x label of a measurement time ("yyyy-MM-dd HH:mm:ss"): its day and month in the order of the
     * user's date format, and the time.
     */
    private String getDateLabel(String measurementTime, boolean withTime) {
        try {
            Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).parse(measurementTime);
            String dayMonth = Constants.DATE_FORMAT.equalsIgnoreCase("yyyy-MM-dd")
                    ? Constants.DATE_FORMAT.substring(5) : Constants.DATE_FORMAT.substring(0, 5);
            return new SimpleDateFormat(dayMonth + (withTime ? " HH:mm" : ""), Locale.getDefault()).format(date);
        } catch (Exception e) {
            Log.e(TAG, "getDateLabel() " + measurementTime, e);
            return measurementTime;
        }
    }

    private GraphData createSeries(ArrayList<String> labels, ArrayList<Double> values) {
        JSONArray points = new JSONArray();
        for (int i = 0; i < labels.size(); i++) {
            try {
                JSONObject point = new JSONObject();
                point.put("X", labels.get(i));
                point.put("Yvalue", values.get(i));
                points.put(point);
            } catch (JSONException e) {
                Log.e(TAG, "createSeries()", e);
            }
        }
        return new GraphData(points);
    }

    private void setLabels(GraphView graphView) {
        graphView.setLabelSize(getResources().getDimension(R.dimen.graph_axis_text));
        graphView.setLabelColor(ContextCompat.getColor(getActivity(), R.color.graph_axis_text));
        graphView.setyAxisNumberFormat("integer");
        graphView.setBarStepSkipfromX(0);
        graphView.setBarStepSkipfromY(0);
        graphView.setxGapCalculate(0);
        graphView.setTargetLineDisplay(false);
    }

    /**
     * The latest seven scale measurements of the given kind (GewichtDataHelper.WEIGHT, BODY_FAT,
     * WATER or MUSCLE), oldest first.
     */
    void fillScaleGraph(GraphView graphView, String scaleGraphType) {
        ArrayList<com.obbetia.connect.healthmanager.data.datahelper.GraphData> measurements =
                new GewichtDataHelper(getActivity()).getGewichtChartGraphData(scaleGraphType);
        ArrayList<String> labels = new ArrayList<String>();
        ArrayList<Double> values = new ArrayList<Double>();
        double min = Double.MAX_VALUE, max = 0;
        for (com.obbetia.connect.healthmanager.data.datahelper.GraphData measurement : measurements) {
            labels.add(getDateLabel(measurement.getDate(), true));
            values.add(measurement.getValue());
            min = Math.min(min, measurement.getValue());
            max = Math.max(max, measurement.getValue());
        }
        // Fixed ranges for the percentages; the weight range follows the values with a step of
        // room on each side.
        double[] yAxis;
        if (scaleGraphType.equals(GewichtDataHelper.BODY_FAT)) {
            yAxis = new double[]{0, 55, 5};
        } else if (scaleGraphType.equals(GewichtDataHelper.WATER)) {
            yAxis = new double[]{20, 80, 10};
        } else if (scaleGraphType.equals(GewichtDataHelper.MUSCLE)) {
            yAxis = new double[]{20, 85, 5};
        } else if (measurements.size() > 0) {
            yAxis = GraphUtilities.getYAxisMaxAndMinValues((int) min, (int) Math.ceil(max));
            yAxis[0] = Math.max(0, yAxis[0] - yAxis[2]);
            yAxis[1] = yAxis[1] + yAxis[2];
        } else {
            yAxis = new double[]{0, 150, 25};
        }
        ArrayList<GraphData> series = new ArrayList<GraphData>();
        series.add(createSeries(labels, values));

        setLabels(graphView);
        graphView.setArrGraphData(series);
        graphView.setColorsData(new int[]{R.color.hfy_weight});
        graphView.setHorizontalLineColor(ContextCompat.getColor(getActivity(), R.color.hfy_weight));
        graphView.setPoint(true);
        graphView.setPointType("circle");
        graphView.setPointSize(5);
        graphView.setVerticalLineBetPoints(false);
        graphView.setBarYAxisType("");
        graphView.setBarMinRange(String.valueOf((int) yAxis[0]));
        graphView.setBarMaxRange(String.valueOf((int) yAxis[1]), (int) yAxis[2]);
        graphView.setGraphTitle(GraphTitle.WEIGHT.toString());
    }

    /**
     * The activity sensor's latest seven days for the given graph ("Steps", "Distance",
     * "Duration", "Calorie"), oldest first: the day's total as a grey bar with its normal part
     * (walked steps, normal distance or duration) over it; calories as one bar. Durations are in
     * hours.
     */
    void fillActivityGraph(GraphView graphView, String activityGraphType) {
        ArrayList<ASMeasurement> measurements = new ActivitySensorDataHelper(getActivity())
                .selectActivityMeasurementsForPortraitGraphByUserId(Constants.USER_ID, activityGraphType);
        if (measurements == null) {
            log.error(TAG + " fillActivityGraph() no measurements for " + activityGraphType);
            measurements = new ArrayList<ASMeasurement>();
        }
        // The helper gives the newest day first.
        Collections.reverse(measurements);
        boolean isMetric = Constants.METRIC_FORMAT.equals(Constants.METRIC);
        ArrayList<String> labels = new ArrayList<String>();
        ArrayList<Double> totals = new ArrayList<Double>();
        ArrayList<Double> parts = new ArrayList<Double>();
        double max = 0;
        for (ASMeasurement measurement : measurements) {
            double part, total;
            if (activityGraphType.equals("Steps")) {
                part = measurement.getTotalStepsWalked();
                total = part + measurement.getTotalStepsRun();
            } else if (activityGraphType.equals("Distance")) {
                part = isMetric ? measurement.getTotalNormalDistanceKm() : measurement.getTotalNormalDistanceMiles();
                total = part + (isMetric ? measurement.getTotalIntensiveDistanceKm() : measurement.getTotalIntensiveDistanceMiles());
            } else if (activityGraphType.equals("Duration")) {
                part = measurement.getTotalNormalDuration() / 60.0;
                total = (measurement.getTotalNormalDuration() + measurement.getTotalIntensiveDuration()) / 60.0;
            } else {
                part = measurement.getDailyCalConsumption();
                total = 0;
            }
            labels.add(getDateLabel(measurement.getMeasurementDate(), false));
            totals.add(total);
            parts.add(part);
            max = Math.max(max, Math.max(total, part));
        }
        double[] yAxis = GraphUtilities.getYAxisMaxAndMinValues(0, Math.max(max, 1));
        ArrayList<GraphData> series = new ArrayList<GraphData>();
        series.add(createSeries(labels, totals));
        series.add(createSeries(labels, parts));

        setLabels(graphView);
        graphView.setArrGraphData(series);
        graphView.setColorsData(new int[]{R.color.activity_sensor_barchart_gray, R.color.hfy_activity});
        graphView.setPoint(false);
        graphView.setBarYAxisType("");
        graphView.setBarMinRange(String.valueOf((int) yAxis[0]));
        graphView.setBarMaxRange(String.valueOf((int) Math.ceil(yAxis[1])), (int) Math.max(1, yAxis[2]));
        graphView.setGraphTitle(GraphTitle.ACTIVITY.toString());
    }
}
