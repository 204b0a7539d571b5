package com.cydezo.healthcoach.overview;

import android.graphics.Typeface;
import android.util.Log;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.obbetia.connect.healthmanager.core.util.GraphUtilities;
import com.gardedex.connect.HealthForYou.R;
import com.gardedex.connect.HealthForYou.logger.Logger;
import com.gardedex.connect.HealthForYou.logger.LoggerFactory;
import com.cydezo.healthcoach.helper.GraphDatalistHelper;
import com.cydezo.healthcoach.widget.GraphTitle;
import com.cydezo.healthcoach.widget.GraphView;
import com.cydezo.healthcoach.widget.models.GraphData;
import com.cydezo.util.GraphDateClass;
import com.obbetia.connect.healthmanager.core.util.Constants;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Graph part shared by the category screens that draw their day/week/month/year graph with
 * widget.GraphView (pulse oximeter, temperature, water): the graph's state, filled by the
 * screen, and the two ways of handing it to the view.
 */
public abstract class BaseGraphFragment extends Fragment {

    private static final String TAG = BaseGraphFragment.class.getSimpleName();
    private final Logger log = LoggerFactory.getLogger(BaseGraphFragment.class);

    /** Points (time stamp and value) gathered for the shown period. */
    ArrayList<GraphData> graphDataList = new ArrayList<GraphData>();
    /** The series handed to the graph, one GraphData of {"X", "Yvalue"} points each. */
    ArrayList<GraphData> graphJsonDataList = new ArrayList<GraphData>();
    GraphView graphView;
    int graphMaxRange;
    int graphMinRange;
    int graphYGap;
    int stepSkipFromX;
    int stepSkipFromY;
    int xGapCalculate;
    boolean isDayMode;
    boolean isTargetLineDisplay;
    String strGraphData;
    String strGraphDataSecond;
    String yAxisType;
    int goal;
    int targetValue;

    /**
     * Hands the graph state to the graph view.
     *
     * @param isBarGraph              bars (true) or points joined by lines (false)
     * @param typeface                font of the axis labels
     * @param graphTitle              the graph's name
     * @param lineColor               colour resource of the lines joining the points
     * @param colors                  colour resources of the series
     * @param isVerticalLineBetPoints join the first two series by vertical lines
     * @param yPadding                height of the part of the graph area above the graph
     * @param graphTotalHeight        height of the whole graph area
     */
    void setGraphViewProperty(boolean isBarGraph, Typeface typeface, GraphTitle graphTitle, int lineColor, int[] colors,
                              boolean isVerticalLineBetPoints, int yPadding, int graphTotalHeight) {
        graphView.setArrGraphData(graphJsonDataList);
        graphView.setColorsData(colors);
        graphView.setBarYAxisType(yAxisType);
        graphView.setBarMinRange(String.valueOf(graphMinRange));
        graphView.setBarMaxRange(String.valueOf(graphMaxRange), graphYGap);
        graphView.setBarStepSkipfromY(stepSkipFromY);
        graphView.setyAxisNumberFormat("integer");
        graphView.setHour12(true);
        graphView.setGraphTitle(graphTitle.toString());
        graphView.setPoint(!isBarGraph);
        if (!isBarGraph) {
            graphView.setPointType("circle");
            graphView.setPointSize(5);
            graphView.setVerticalLineBetPoints(isVerticalLineBetPoints);
        }
        // Resources and colours are only read while the fragment is attached.
        if (getActivity() != null && isAdded()) {
            graphView.setLabelSize(getResources().getDimension(R.dimen.graph_axis_text));
            graphView.setLabelColor(ContextCompat.getColor(getActivity(), R.color.graph_axis_text));
            graphView.setHorizontalLineColor(ContextCompat.getColor(getActivity(), lineColor));
        }
        graphView.setLabelTypeface(typeface);
        graphView.setBarStepSkipfromX(stepSkipFromX);
        graphView.setxGapCalculate(xGapCalculate);
        graphView.setTargetValue(targetValue);
        graphView.setTargetLineDisplay(isTargetLineDisplay);
        graphView.setDayMode(isDayMode);
        graphView.setyPadding(yPadding);
        graphView.setGraphTotalHeight(graphTotalHeight);
    }

    /**
     * Shows the graph of the current period (the one holding today) without values: its x labels
     * and a y axis from 0 to maxValue, raised to the goal when there is one (the target line is
     * then shown).
     *
     * @param currentGraphMode     1 week, 2 month, 3 year, anything else day
     * @param currentGraph         "Day", "Week", "MONTH" or "Year": the x labels
     * @param currentGraphModeText the graph mode the periods are made for
     * @param maxValue             top of the y axis
     */
    void emptyGraphViewData(boolean isBarGraph, Typeface typeface, GraphTitle graphTitle, int lineColor, int[] colors,
                            boolean isVerticalLineBetPoints, int currentGraphMode, String currentGraph, String currentGraphModeText,
                            int yPadding, int graphTotalHeight, int maxValue) {
        // Span in milliseconds handed to the label generators: one day, 7, 31 or 372 days.
        long difference = 1000L * 60L * 60L * 24L;
        if (currentGraphMode == 2) {
            difference = 1000L * 60L * 60L * 24L * 31L;
        } else if (currentGraphMode == 1) {
            difference = 1000L * 60L * 60L * 24L * 7L;
        } else if (currentGraphMode == 3) {
            difference = 1000L * 60L * 60L * 24L * 372L;
        }

        SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        String today = dayFormat.format(Calendar.getInstance().getTime());
        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(Calendar.getInstance().getTime());
        ArrayList<String> recordDates = new ArrayList<String>();
        recordDates.add(today);
        ArrayList<GraphDateClass> periods = GraphDatalistHelper.generateTabLabelsForRecords(currentGraphModeText, today, now, recordDates);

        List<Long> labelDates = new ArrayList<Long>();
        SimpleDateFormat labelFormat = null;
        isDayMode = false;
        try {
            Date startDate = dayFormat.parse(periods.get(0).getStartDate());
            Date endDate = dayFormat.parse(periods.get(0).getEndDate());
            if ("Day".equals(currentGraph)) {
                labelDates.addAll(GraphUtilities.generateTimeLables(startDate, startDate, 3600L * 1000 * 24, difference));
                labelFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
                stepSkipFromX = 5;
                xGapCalculate = 0;
                isDayMode = true;
            } else if ("Week".equals(currentGraph)) {
                labelDates.addAll(GraphUtilities.generateDateLables(startDate, endDate, 3600L * 1000 * 24 * 7, difference));
                labelFormat = new SimpleDateFormat(Constants.DATE_FORMAT.equalsIgnoreCase("yyyy-MM-dd")
                        ? Constants.DATE_FORMAT.substring(5) : "EEE", Locale.getDefault());
                stepSkipFromX = 0;
                xGapCalculate = Constants.multiplicationFactor == 1 ? 2 : 0;
            } else if ("MONTH".equals(currentGraph)) {
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(startDate);
                int daysInMonth = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
                calendar.setTime(endDate);
                calendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH) - daysInMonth + 1);
                labelDates.addAll(GraphUtilities.generateDateLables(calendar.getTime(), endDate, 3600L * 1000 * 24 * 31, difference));
                labelFormat = new SimpleDateFormat((Constants.DATE_FORMAT.equalsIgnoreCase("yyyy-MM-dd")
                        ? Constants.DATE_FORMAT.substring(5) : Constants.DATE_FORMAT.substring(0, 5)).replace("yyyy", "yy"), Locale.getDefault());
                stepSkipFromX = 6;
                xGapCalculate = 0;
            } else if ("Year".equals(currentGraph)) {
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(endDate);
                calendar.set(Calendar.DATE, calendar.getActualMinimum(Calendar.DATE));
                labelDates.addAll(GraphUtilities.generateDateLables(startDate, calendar.getTime(), 3600L * 1000 * 24 * 31, difference));
                labelFormat = new SimpleDateFormat(GraphDatalistHelper.getYearFormat(0, 2, 0), Locale.getDefault());
                stepSkipFromX = 0;
                xGapCalculate = 0;
            }
        } catch (ParseException e) {
            Log.e(TAG, "emptyGraphViewData()", e);
            log.error("emptyGraphViewData() - ", e);
        }

        graphDataList = new ArrayList<GraphData>();
        JSONArray jsonArray = new JSONArray();
        for (int i = 0; i < labelDates.size(); i++) {
            graphDataList.add(new GraphData(labelDates.get(i), 0.0));
            try {
                JSONObject jsonObject = new JSONObject();
                // The last point of a day graph closes the day as 24:00 rather than 00:00.
                if ("Day".equals(currentGraph) && i == labelDates.size() - 1) {
                    jsonObject.put("X", "24:00");
                } else {
                    jsonObject.put("X", labelFormat.format(new Date(labelDates.get(i))));
                }
                jsonObject.put("Yvalue", 0.0);
                jsonArray.put(jsonObject);
            } catch (JSONException e) {
                Log.e(TAG, "emptyGraphViewData()", e);
            }
        }
        strGraphData = jsonArray.toString().replace("\\", "");
        strGraphDataSecond = "";
        graphJsonDataList = new ArrayList<GraphData>();
        try {
            graphJsonDataList.add(new GraphData(new JSONArray(strGraphData)));
        } catch (JSONException e) {
            Log.e(TAG, "emptyGraphViewData()", e);
        }

        int top = Math.max(maxValue, goal);
        double[] yAxis = GraphUtilities.getYAxisMaxAndMinValues(0, top);
        graphMinRange = (int) yAxis[0];
        graphMaxRange = (int) yAxis[1];
        graphYGap = (int) yAxis[2];
        stepSkipFromY = 0;
        targetValue = goal;
        isTargetLineDisplay = goal > 0;

        setGraphViewProperty(isBarGraph, typeface, graphTitle, lineColor, colors, isVerticalLineBetPoints, yPadding, graphTotalHeight);
    }
}
