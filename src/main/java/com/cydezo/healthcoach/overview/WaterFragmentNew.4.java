package com.cydezo.healthcoach.overview;
import android.util.Log;
import android.view.View;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.core.util.GraphUtilities;
import com.obbetia.connect.healthmanager.data.datahelper.WaterGraphData;
import com.gardedex.connect.HealthForYou.logger.Logger;
import com.gardedex.connect.HealthForYou.logger.LoggerFactory;
import com.cydezo.healthcoach.helper.GraphDatalistHelper;
import com.cydezo.healthcoach.widget.models.GraphData;
import com.cydezo.util.GraphDateClass;
import com.cydezo.util.Utilities;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import org.achartengine.model.TimeSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Water consumption graph. It builds the water series, the target-water series and the text labels
 * for the x axis, along with JSON copies of the labelled values.
 */
public class WaterFragmentNew extends BaseGraphFragment implements View.OnClickListener {

    private static final String TAG;


    private final Logger log = LoggerFactory.getLogger(WaterFragmentNew.class);


    private String currentGraph;
    private int currentGraphMode;
    private TimeSeries waterSeries, mGoalWaterSeries;

    private XYMultipleSeriesRenderer mRenderer;

    private int currentTab;
    private ArrayList<GraphDateClass> graphDateClassesForWeek;
    private ArrayList<GraphDateClass> graphDateClassesForMonth;
    private ArrayList<GraphDateClass> graphDateClassesForYear;
    private boolean isNotificationReceived;
    private boolean isGraphReset;







    /**
     * This fills waterSeries and graphDataList from the list for the detail level currentDet. Axis
     * labels, axis range and the goal line are rebuilt only when isGraphReset is set, using
     * currentGraph and currentTab. The method ends by writing strGraphData, strGraphDataSecond and
     * graphJsonDataList.
     */
    public void setXAxisLabels(ArrayList<WaterGraphData> waterGraphDataList, String currentDet) {
        mRenderer.clearXTextLabels();
        graphDataList = new ArrayList<GraphData>();
        ArrayList<GraphData> oldGraphDataList = new ArrayList<GraphData>();
        ArrayList<GraphData> labelValuesAll = new ArrayList<>();
        stepSkipFromY = 0;
        isDayMode = false;
        int lastIndex = waterGraphDataList.size() - 1;
        Date firstDate = null, yearDate = null;
        int count = 1;
        // The list is walked from its last element to its first. So firstDate holds the date of
        // the last element, and yearDate ends up with the date of element 0.
        for (int j = lastIndex; j >= 0; j--, count++) {
            WaterGraphData wGraphData = waterGraphDataList.get(j);
            try {
                yAxisType = "";
                Date dateVal = null;

                isTargetLineDisplay = true;
                isDayMode = false;
                if (currentDet.equals("Year")) {
                    // In the Year detail, mode -1 is handled like mode 2, with one point per
                    // month.
                    if (currentGraphMode == 2 || currentGraphMode == -1) {
                        // one point per month
                        dateVal = new SimpleDateFormat("MM-yyyy", Locale.getDefault()).parse(wGraphData.getMonth() + "-" + wGraphData.getYear());
                        waterSeries.add(dateVal, Utilities.getUnitWaterFromGlassesConsumed(wGraphData.getGlassConsume()));

                        // The point's time comes from the same label generator used for the axis.
                        // This keeps the exact-equality match in the merge below possible.
                        List<Long> labelValues = GraphUtilities.generateDateLables(dateVal, dateVal,
                                86400000L, 86400000L);
                        graphDataList.add(new GraphData(labelValues.get(0), Utilities.getUnitWaterFromGlassesConsumed(wGraphData.getGlassConsume())));

                    } else if (currentGraphMode == 3) {
                        // one point per year
                        List<Date> startEndDate = GraphUtilities.getYearsStartEndDate(wGraphData.getYear());
                        waterSeries.add(startEndDate.get(0), Utilities.getUnitWaterFromGlassesConsumed(wGraphData.getGlassConsume()));
                        List<Long> labelValues = GraphUtilities.generateDateLables(startEndDate.get(0), startEndDate.get(0),
                                86400000L, 86400000L);
                        graphDataList.add(new GraphData(labelValues.get(0), Utilities.getUnitWaterFromGlassesConsumed(wGraphData.getGlassConsume())));

                        dateVal = startEndDate.get(0);
                    } else {
                        // one point per day
                        dateVal = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).parse(wGraphData.getDate());
                        waterSeries.add(dateVal, Utilities.getUnitWaterFromGlassesConsumed(wGraphData.getGlassConsume()));
                        List<Long> labelValues = GraphUtilities.generateDateLables(dateVal, dateVal,
                                86400000L, 86400000L);
                        graphDataList.add(new GraphData(labelValues.get(0), Utilities.getUnitWaterFromGlassesConsumed(wGraphData.getGlassConsume())));
                    }
                } else if (currentDet.equals("Day") || currentDet.equals("Week") || currentDet.equals("MONTH")) {
                    if (currentGraphMode == 2) {
                        // one point per month
                        dateVal = new SimpleDateFormat("MM-yyyy", Locale.getDefault()).parse(wGraphData.getMonth() + "-" + wGraphData.getYear());
                        waterSeries.add(dateVal, Utilities.getUnitWaterFromGlassesConsumed(wGraphData.getGlassConsume()));

                        List<Long> labelValues = GraphUtilities.generateDateLables(dateVal, dateVal,
                                86400000L, 86400000L);
                        graphDataList.add(new GraphData(labelValues.get(0), Utilities.getUnitWaterFromGlassesConsumed(wGraphData.getGlassConsume())));

                    } else if (currentGraphMode == 3) {
                        // one point per year
                        List<Date> startEndDate = GraphUtilities.getYearsStartEndDate(wGraphData.getYear());
                        waterSeries.add(startEndDate.get(0), Utilities.getUnitWaterFromGlassesConsumed(wGraphData.getGlassConsume()));
                        List<Long> labelValues = GraphUtilities.generateDateLables(startEndDate.get(0), startEndDate.get(0),
                                86400000L, 86400000L);
                        graphDataList.add(new GraphData(labelValues.get(0), Utilities.getUnitWaterFromGlassesConsumed(wGraphData.getGlassConsume())));

                        dateVal = startEndDate.get(0);
                    } else {
                        // one point per day
                        dateVal = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).parse(wGraphData.getDate());
                        waterSeries.add(dateVal, Utilities.getUnitWaterFromGlassesConsumed(wGraphData.getGlassConsume()));
                        List<Long> labelValues = GraphUtilities.generateDateLables(dateVal, dateVal,
                                86400000L, 86400000L);
                        graphDataList.add(new GraphData(labelValues.get(0), Utilities.getUnitWaterFromGlassesConsumed(wGraphData.getGlassConsume())));

                        // Only daily points in the Day, Week or MONTH detail switch isDayMode on.
                        // It is reset to false for every other point.
                        isDayMode = true;
                    }
                }
                if (count == 1) {
                    firstDate = dateVal;
                } else {
                    yearDate = dateVal;
                }
            } catch (Exception e) {
                Log.e(TAG, "setXAxisLabels()", e);
                log.error("setXAxisLabels() - ", e);
            }
        }
        // With a single element the loop only sets firstDate. Copying it keeps yearDate non-null
        // for the Day axis below.
        if (lastIndex == 0) {
            yearDate = firstDate;
        }
        // The step is one day in ms (86,400,000). Mode 2 makes it 31 days, mode 0 makes it 7 days,
        // and mode 3 makes it 31 * 12 = 372 days.
        long step = 24 * 60 * 60 * 1000;
        if (currentGraphMode == 2) {
            step *= 31;
        } else if (currentGraphMode == 0) {
            step *= 7;
        } else if (currentGraphMode == 3) {
            step *= 31 * 12;
        }
        if (currentDet.equals("Day")) {
            List<Long> labelValues = GraphUtilities.generateTimeLables(null, null, 86400000L, 86400000L);
            int i = 0;
            for (i = 0; i < graphDataList.size(); i++) {
                for (int j = 0; j < oldGraphDataList.size(); j++) {
                    if (oldGraphDataList.get(j).date == graphDataList.get(i).date) {
                        graphDataList.set(i, new GraphData(labelValues.get(i), oldGraphDataList.get(j).graphValue));
                    }
                }
            }
        }
        List<Long> dateListLables = new ArrayList<>();

        SimpleDateFormat sdf = null;
        if (currentGraph.equals("Day")) {
            SimpleDateFormat sdfParse = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

            // The flag is cleared at once, so labels and the goal line are built only once per
            // reset.
            if (isGraphReset) {
                isGraphReset = false;

                Date currentDate = null;
                try {
                    // Formatting and re-parsing with a date-only pattern drops the time of day.
                    // The result is midnight of yearDate.
                    currentDate = sdfParse.parse(
                            sdfParse.format(yearDate));
                } catch (ParseException e) {
                    Log.e(TAG, "setXAxisLabels()", e);
                    log.error("setXAxisLabels() - ", e);
                }

                // When a notification triggered the redraw, the current axis range is left as it
                // is.
                if (!isNotificationReceived) {
                    // The window is 12 h on each side of that midnight (43,200,000 ms, which fits
                    // in an int).
                    mRenderer.setXAxisMin(currentDate.getTime() - (1000 * 60 * 60 * 12));
                    mRenderer.setXAxisMax(currentDate.getTime() + (1000 * 60 * 60 * 12));
                }


                String dateFormat = Constants.DATE_FORMAT;
                // For yyyy-MM-dd this keeps "MM-dd". Any other format keeps its first five
                // characters, which drops the year part for formats that end in it.
                if (Constants.DATE_FORMAT.equalsIgnoreCase("yyyy-MM-dd")) {
                    dateFormat = dateFormat.substring(5, dateFormat.length());
                } else {
                    dateFormat = dateFormat.substring(0, 5);
                }

                sdf = new SimpleDateFormat(dateFormat.replace("yyyy", "yy"), Locale.getDefault());
                dateListLables = GraphUtilities.generateTimeLables(firstDate, currentDate, 86400000L, step);
                for (long time : dateListLables) {
                    labelValuesAll.add(new GraphData(time, 0.0));
                }
                stepSkipFromX = 05;
                xGapCalculate = 0;
                for (Long time : dateListLables) {
                    mRenderer.addXTextLabel(time, sdf.format(new Date(time)));
                    mGoalWaterSeries.add(time, Utilities.getUnitWaterFromGlassesConsumed(Constants.currentUserWaterSettings.getTargetWater()));
                }
                // A single label gives no step width, so the goal line instead spans the same ±12
                // h window as the axis.
                if (dateListLables.size() == 1) {
                    mGoalWaterSeries.add(currentDate.getTime() - (1000 * 60 * 60 * 12), Utilities.getUnitWaterFromGlassesConsumed(Constants.currentUserWaterSettings.getTargetWater()));
                    mGoalWaterSeries.add(currentDate.getTime() + (1000 * 60 * 60 * 12), Utilities.getUnitWaterFromGlassesConsumed(Constants.currentUserWaterSettings.getTargetWater()));
                } else {
                    //to plot target water  line to left of graph
                    mGoalWaterSeries.add(dateListLables.get(0) - (dateListLables.get(1) - dateListLables.get(0)), Utilities.getUnitWaterFromGlassesConsumed(Constants.currentUserWaterSettings.getTargetWater()));
                    //to plot target water  line to right of graph
                    mGoalWaterSeries.add(dateListLables.get(dateListLables.size() - 1) + (dateListLables.get(1) - dateListLables.get(0)), Utilities.getUnitWaterFromGlassesConsumed(Constants.currentUserWaterSettings.getTargetWater()));
                }

            }

        } else if (currentGraph.equals("Week")) {
            SimpleDateFormat sdfParse = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            if (isGraphReset) {
                isGraphReset = false;


                Date startWeekdate = null, endWeekdate = null;
                try {
                    startWeekdate = sdfParse.parse(
                            graphDateClassesForWeek.get(currentTab).getStartDate());
                    endWeekdate = sdfParse.parse(
                            graphDateClassesForWeek.get(currentTab).getEndDate());
                    Log.d("TAGGGGG","startWeekdate"+startWeekdate+"..........endweekdate"+endWeekdate);
                    dateListLables.addAll(GraphUtilities.generateDateLables(startWeekdate, endWeekdate, 604800000L, step));
                } catch (ParseException e) {
                    Log.e(TAG, "setXAxisLabels()", e);
                    log.error("setXAxisLabels() - ", e);
                }

                String dateFormat = Constants.DATE_FORMAT;
                if (Constants.DATE_FORMAT.equalsIgnoreCase("yyyy-MM-dd")) {
                    dateFormat = dateFormat.substring(5, dateFormat.length());
                    sdf = new SimpleDateFormat(dateFormat.replace("yyyy", "yy"), Locale.getDefault());
                } else {
                    sdf = new SimpleDateFormat("EEE", Locale.getDefault());
                }

                stepSkipFromX = 0;
                // Factor 1 leaves a label gap of 2, matching the alternating blank labels below.
                xGapCalculate = (Constants.multiplicationFactor == 1) ? 2 : 0;


                for (long time : dateListLables) {
                    labelValuesAll.add(new GraphData(time, 0.0));
                }
                // With factor 1 only every second label gets text. The others get an empty label
                // so their positions still exist.
                if (Constants.multiplicationFactor == 1) {
                    for (int i = 0; i < dateListLables.size(); i++) {
                        if (i % 2 == 0) {
                            mRenderer.addXTextLabel(dateListLables.get(i), sdf.format(new Date(dateListLables.get(i))));
                        } else {
                            mRenderer.addXTextLabel(dateListLables.get(i), "");
                        }
                        // The goal point here is added at x = i instead of at the label time.
                        mGoalWaterSeries.add(i, Utilities.getUnitWaterFromGlassesConsumed(Constants.currentUserWaterSettings.getTargetWater()));
                    }
                } else {
                    for (long time : dateListLables) {
                        Log.d("Week Labels", time + " " + sdf.format(new Date(time)));
                        mRenderer.addXTextLabel(time, sdf.format(new Date(time)));
                        mGoalWaterSeries.add(time, Utilities.getUnitWaterFromGlassesConsumed(Constants.currentUserWaterSettings.getTargetWater()));
                    }

                }

                // The goal line is stretched one label step past each end so it reaches the axis
                // edges. This needs at least two labels, or get(1) throws.
                mGoalWaterSeries.add(dateListLables.get(0) - (dateListLables.get(1) - dateListLables.get(0)) * 1, Utilities.getUnitWaterFromGlassesConsumed(Constants.currentUserWaterSettings.getTargetWater()));
                mGoalWaterSeries.add(dateListLables.get(dateListLables.size() - 1) + (dateListLables.get(1) - dateListLables.get(0)) * 1, Utilities.getUnitWaterFromGlassesConsumed(Constants.currentUserWaterSettings.getTargetWater()));

                if (!isNotificationReceived) {
                    mRenderer.setXAxisMin(startWeekdate.getTime() - (1000 * 60 * 60 * 12));
                    mRenderer.setXAxisMax(endWeekdate.getTime() + (1000 * 60 * 60 * 12));
                }
            }
        } else if (currentGraph.equals("MONTH")) {
            SimpleDateFormat sdfParse = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());


            if (isGraphReset) {
                isGraphReset = false;


                Calendar c = Calendar.getInstance();
                Date startWeekdate = null, endWeekdate = null;
                try {
                    startWeekdate = sdfParse.parse(
                            graphDateClassesForMonth.get(currentTab).getStartDate());
                    endWeekdate = sdfParse.parse(
                            graphDateClassesForMonth.get(currentTab).getEndDate());
                    c.setTime(startWeekdate);
                    int daysInStratingMonth = c.getActualMaximum(Calendar.DAY_OF_MONTH);
                    c.setTime(endWeekdate);
                    // This moves the start back so the window covers exactly as many days as the
                    // starting month has, counting both ends. For example, if the end is on day 20
                    // and the start month has 31 days, the day becomes 20 - 31 + 1 = -10. The
                    // lenient Calendar then rolls that back into the previous month.
                    c.set(Calendar.DAY_OF_MONTH, c.get(Calendar.DAY_OF_MONTH) - daysInStratingMonth + 1);
                    startWeekdate = c.getTime();
                    dateListLables.addAll(GraphUtilities.generateDateLables(startWeekdate, endWeekdate, 2678400000L, step));
                } catch (ParseException e) {
                    Log.e(TAG, "setXAxisLabels()", e);
                    log.error("setXAxisLabels() - ", e);
                }


                String dateFormat = Constants.DATE_FORMAT;
                if (Constants.DATE_FORMAT.equalsIgnoreCase("yyyy-MM-dd")) {
                    dateFormat = dateFormat.substring(5, dateFormat.length());
                } else {
                    dateFormat = dateFormat.substring(0, 5);
                }

                sdf = new SimpleDateFormat(dateFormat.replace("yyyy", "yy"), Locale.getDefault());


                for (long time : dateListLables) {
                    labelValuesAll.add(new GraphData(time, 0.0));
                }
                stepSkipFromX = 6;
                xGapCalculate = 0;

                for (int i = 0; i < dateListLables.size(); i++) {
                    // Only every 7th day is labelled, which matches stepSkipFromX = 6.
                    if (i % 7 == 0) {
                        mRenderer.addXTextLabel(dateListLables.get(i), sdf.format(new Date(dateListLables.get(i))));
                    } else {
                        mRenderer.addXTextLabel(dateListLables.get(i), "");
                    }
                    mGoalWaterSeries.add(i, Utilities.getUnitWaterFromGlassesConsumed(Constants.currentUserWaterSettings.getTargetWater()));
                }


                // The axis is padded by 72 h (259,200,000 ms) on each side. The goal line below is
                // stretched by three label steps to cover that padding.
                mRenderer.setXAxisMin(startWeekdate.getTime() - (1000 * 60 * 60 * 72));
                mRenderer.setXAxisMax(endWeekdate.getTime() + (1000 * 60 * 60 * 72));
                mGoalWaterSeries.add(dateListLables.get(0) - (dateListLables.get(1) - dateListLables.get(0)) * 3, Utilities.getUnitWaterFromGlassesConsumed(Constants.currentUserWaterSettings.getTargetWater()));
                mGoalWaterSeries.add(dateListLables.get(dateListLables.size() - 1) + (dateListLables.get(1) - dateListLables.get(0)) * 3, Utilities.getUnitWaterFromGlassesConsumed(Constants.currentUserWaterSettings.getTargetWater()));
            }
        } else if (currentGraph.equals("Year")) {
            SimpleDateFormat sdfParse = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());


            if (isGraphReset) {
                isGraphReset = false;


                Date startWeekdate = null, endWeekdate = null;
                dateListLables = new ArrayList<Long>();
                Calendar c = Calendar.getInstance();
                try {
                    startWeekdate = sdfParse.parse(
                            graphDateClassesForYear.get(currentTab).getStartDate());
                    c.setTime(sdfParse.parse(
                            graphDateClassesForYear.get(currentTab).getEndDate()));
                    // The end is moved to the first day of its month so the last label lines up
                    // with monthly points.
                    c.set(c.DAY_OF_MONTH, c.getActualMinimum(c.DAY_OF_MONTH));
                    endWeekdate = c.getTime();
                    dateListLables.addAll(GraphUtilities.generateDateLables(startWeekdate, endWeekdate, 2678400000L, step));
                } catch (ParseException e) {
                    Log.e(TAG, "setXAxisLabels()", e);
                    log.error("setXAxisLabels() - ", e);
                }

                String dateFormat = GraphDatalistHelper.getYearFormat(0, 2, 0);
                sdf = new SimpleDateFormat(dateFormat, Locale.getDefault());


                for (long time : dateListLables) {
                    labelValuesAll.add(new GraphData(time, 0.0));
                }
                stepSkipFromX = 0;
                xGapCalculate = 0;

                for (int i = 0; i < dateListLables.size(); i++) {
                    mRenderer.addXTextLabel(dateListLables.get(i), sdf.format(new Date(dateListLables.get(i))));
                    mGoalWaterSeries.add(i, Utilities.getUnitWaterFromGlassesConsumed(Constants.currentUserWaterSettings.getTargetWater()));
                }


                // The padding uses a long literal because 31 days is 2,678,400,000 ms, which is
                // above the int maximum of 2,147,483,647. Without the L the product would
                // overflow.
                mRenderer.setXAxisMin(startWeekdate.getTime() - (1000L * 60 * 60 * 24 * 31));
                mRenderer.setXAxisMax(endWeekdate.getTime() + (1000L * 60 * 60 * 24 * 31));
                // The goal line extends two label steps past each end to cover the 31-day padding
                // of the axis.
                mGoalWaterSeries.add(dateListLables.get(0) - (dateListLables.get(1) - dateListLables.get(0)) * 2, Utilities.getUnitWaterFromGlassesConsumed(Constants.currentUserWaterSettings.getTargetWater()));
                mGoalWaterSeries.add(dateListLables.get(dateListLables.size() - 1) + (dateListLables.get(1) - dateListLables.get(0)) * 2, Utilities.getUnitWaterFromGlassesConsumed(Constants.currentUserWaterSettings.getTargetWater()));
            }
        }
        // Setting automatic labels to 0 leaves only the text labels added above on the x axis.
        mRenderer.setXLabels(0);

        int i = 0;

        if (currentDet.equals("Day")) {
            // The Day detail uses its data points directly as the labelled values, with no seeding
            // from the label list.
            labelValuesAll.clear();
            labelValuesAll.addAll(graphDataList);
        } else {
            for (i = 0; i < labelValuesAll.size(); i++) {
                for (int j = 0; j < graphDataList.size(); j++) {
                    // Measured values replace the zero placeholders only where the timestamps are
                    // exactly equal. Labels with no data keep 0.0.
                    if (labelValuesAll.get(i).date == graphDataList.get(j).date) {
                        labelValuesAll.set(i, new GraphData(graphDataList.get(j).date, graphDataList.get(j).graphValue));
                    }
                }

            }
        }

        strGraphData = "";
        strGraphDataSecond = "";

        // Both arrays are filled with the same entries.
        JSONArray jarray = new JSONArray();
        JSONArray jarraySecond = new JSONArray();
        for (i = 0; i < labelValuesAll.size(); i++) {
            JSONObject jo = new JSONObject();
            JSONObject joSecond = new JSONObject();
            String txt = "";
            try {
                // the last point of the day view is labelled as the end of the day
                if (currentDet.equals("Day") && i == labelValuesAll.size() - 1) {
                    txt = "24:00";

                } else {
                    txt = sdf.format(new Date(labelValuesAll.get(i).date));
                }

                jo.put("X", txt);
                jo.put("Yvalue", labelValuesAll.get(i).graphValue);
                jarray.put(jo);


                if (currentDet.equals("Day") && i == labelValuesAll.size() - 1) {
                    txt = "24:00";
                } else {
                    txt = sdf.format(new Date(labelValuesAll.get(i).date));
                }
                joSecond.put("X", txt);
                joSecond.put("Yvalue", labelValuesAll.get(i).graphValue);
                jarraySecond.put(joSecond);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        strGraphData = jarray.toString();
        // This removes every backslash from the serialized text. The string is parsed back into a
        // JSONArray just below, so it must remain valid JSON.
        strGraphData = strGraphData.replace("\\", "");

        strGraphDataSecond = jarraySecond.toString();
        strGraphDataSecond = strGraphDataSecond.replace("\\", "");

        graphJsonDataList = new ArrayList<GraphData>();
        try {
            graphJsonDataList.add(new GraphData(new JSONArray(strGraphData)));
            graphJsonDataList.add(new GraphData(new JSONArray(strGraphDataSecond)));
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
    }
}
