package com.cydezo.healthcoach.overview;
import android.util.Log;
import android.view.View;
import androidx.fragment.app.Fragment;
import com.obbetia.connect.healthmanager.core.json.SleepAverage;
import com.obbetia.connect.healthmanager.core.json.SleepGraphData;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.core.util.GraphUtilities;
import com.gardedex.connect.HealthForYou.logger.Logger;
import com.gardedex.connect.HealthForYou.logger.LoggerFactory;
import com.cydezo.healthcoach.helper.GraphDatalistHelper;
import com.cydezo.healthcoach.widget.models.GraphData;
import com.cydezo.util.GraphDateClass;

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
 * Sleep overview fragment. It plots stacked sleep stages over a day, week, month or year and
 * builds per-stage JSON for GraphData.
 */
public class SleepFragmentNew extends Fragment implements View.OnClickListener {

    private static final String TAG;
    private final Logger log = LoggerFactory.getLogger(SleepFragmentNew.class);

    private TimeSeries mAwakeSeries, mLightSleepSeries, mVeryLightSleepSeries, mGoalSleepSeries, mDeepSleepSeries;

    private String currentGraph;
    private int currentGraphMode, currentTab;
    private XYMultipleSeriesRenderer mRenderer;
    /**
     * isGraphReset gates the one-time label and axis setup in setXAxisLabels and is cleared there.
     */
    private boolean isGraphReset, isNotificationReceived;

    private ArrayList<GraphDateClass> graphDateClassesForWeek, graphDateClassesForMonth, graphDateClassesForYear;
    private int goal;

    ArrayList<SleepGraphData> arrSleepGraphData;
    boolean isDayMode, isTargetLineDisplay;

    String yAxisType, deepSleepGraphData, lightSleepGraphData, veryLightSleepGraphData, awakeGraphData;
    ArrayList<GraphData> graphDataList;
    int stepSkipFromX, xGapCalculate;

    /**
     * Fills the sleep chart series and the x-axis labels for the selected graph period,
     * and then prepares the JSON data used by the sleep graphs.
     */
    public void setXAxisLabels(ArrayList<SleepAverage> sleepAverages, String selectedGraph) {
        // Only the text labels are cleared. The series are not, so each call appends to the points
        // they already hold.
        mRenderer.clearXTextLabels();

        Date startDate = null, endDate = null;

        int i = 1, j = sleepAverages.size() - 1;
        arrSleepGraphData = new ArrayList<SleepGraphData>();
        ArrayList<SleepGraphData> dataList = new ArrayList<SleepGraphData>();

        yAxisType = "time";

        // The list is walked from its end; the first entry handled gives the start date, later ones the end date
        while (j >= 0) {
            SleepAverage sleepAverage = sleepAverages.get(j);
            try {
                Date date = null;
                // These comparisons are case-sensitive: the month period is "MONTH" in upper case
                // and the others are in mixed case.
                if (selectedGraph.equals("Day") || selectedGraph.equals("Week") || selectedGraph.equals("MONTH")) {
                    // Mode 2 plots the points but adds nothing to arrSleepGraphData, so these rows
                    // never replace a placeholder below.
                    if (currentGraphMode == 2) {
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                        date = sdf.parse(sleepAverage.getDate());

                        // The four series are stacked, so each holds the running total up to its
                        // stage: deep, then light, then very light, then awake. For example, deep
                        // 60, light 120, very light 30 and awake 15 give 60, 180, 210 and 225.
                        mDeepSleepSeries.add(date, sleepAverage.getDeepSleep());
                        mLightSleepSeries.add(date, sleepAverage.getLightSleep() + sleepAverage.getDeepSleep());
                        mVeryLightSleepSeries.add(date, sleepAverage.getLightSleep() + sleepAverage.getDeepSleep()
                                + sleepAverage.getVeryLightSleep());
                        mAwakeSeries.add(date, sleepAverage.getDeepSleep() + sleepAverage.getLightSleep() + sleepAverage.getAwake() + sleepAverage.getVeryLightSleep());
                    } else if (currentGraphMode == 3) {
                        // Each row is plotted at the first date returned by getYearsStartEndDate
                        // for its year.
                        List<Date> yearsStartEndDate = GraphUtilities.getYearsStartEndDate(
                                sleepAverage.getYear());

                        mDeepSleepSeries.add(yearsStartEndDate.get(0), sleepAverage.getDeepSleep());
                        mVeryLightSleepSeries.add(yearsStartEndDate.get(0), sleepAverage.getLightSleep() + sleepAverage.getDeepSleep()
                                + sleepAverage.getVeryLightSleep());
                        mLightSleepSeries.add(yearsStartEndDate.get(0), sleepAverage.getLightSleep() + sleepAverage.getDeepSleep());
                        mAwakeSeries.add(yearsStartEndDate.get(0), sleepAverage.getDeepSleep() + sleepAverage.getLightSleep() + sleepAverage.getAwake()
                                + sleepAverage.getVeryLightSleep());
                        date = yearsStartEndDate.get(0);
                    } else {
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                        date = sdf.parse(sleepAverage.getDate());

                        mDeepSleepSeries.add(date, sleepAverage.getDeepSleep());
                        mVeryLightSleepSeries.add(date, sleepAverage.getLightSleep() + sleepAverage.getDeepSleep()
                                + sleepAverage.getVeryLightSleep());
                        mLightSleepSeries.add(date, sleepAverage.getLightSleep() + sleepAverage.getDeepSleep());
                        mAwakeSeries.add(date, sleepAverage.getDeepSleep() + sleepAverage.getLightSleep() + sleepAverage.getAwake()
                                + sleepAverage.getVeryLightSleep());

                        if (!selectedGraph.equals("Day")) {
                            // The row's timestamp is taken through generateDateLables, the same
                            // helper that produces the placeholder timestamps it is matched
                            // against below.
                            List<Long> tempMilliseconds = GraphUtilities.generateDateLables(date, date, 24 * 60 * 60 * 1000L,
                                    24 * 60 * 60 * 1000L);
                            arrSleepGraphData.add(new SleepGraphData(tempMilliseconds.get(0), sleepAverage.getDeepSleep(),
                                    sleepAverage.getLightSleep() + sleepAverage.getDeepSleep(), sleepAverage.getLightSleep() + sleepAverage.getDeepSleep() +
                                    sleepAverage.getVeryLightSleep(), sleepAverage.getDeepSleep() + sleepAverage.getLightSleep() +
                                    sleepAverage.getAwake() + sleepAverage.getVeryLightSleep()));

                            isTargetLineDisplay = true;
                            isDayMode = false;
                        }
                    }
                } else if (selectedGraph.equals("Year")) {
                    if (currentGraphMode == 2 || currentGraphMode == -1) {
                        // Month and year are joined as MM-yyyy, so each row falls on the first day
                        // of its month.
                        SimpleDateFormat sdf = new SimpleDateFormat("MM-yyyy", Locale.getDefault());
                        date = sdf.parse(sleepAverage.getMonth() + "-" + sleepAverage.getYear());

                        List<Long> tempMilliseconds = GraphUtilities.generateDateLables(date, date,
                                24 * 60 * 60 * 1000L, 24 * 60 * 60 * 1000L);

                        mDeepSleepSeries.add(date, sleepAverage.getDeepSleep());
                        mVeryLightSleepSeries.add(date, sleepAverage.getLightSleep() + sleepAverage.getDeepSleep()
                                + sleepAverage.getVeryLightSleep());
                        mLightSleepSeries.add(date, sleepAverage.getLightSleep() + sleepAverage.getDeepSleep());
                        mAwakeSeries.add(date, sleepAverage.getDeepSleep() + sleepAverage.getLightSleep() + sleepAverage.getAwake()
                                + sleepAverage.getVeryLightSleep());

                        arrSleepGraphData.add(new SleepGraphData(tempMilliseconds.get(0), sleepAverage.getDeepSleep(),
                                sleepAverage.getLightSleep() + sleepAverage.getDeepSleep(), sleepAverage.getLightSleep() + sleepAverage.getDeepSleep()
                                + sleepAverage.getVeryLightSleep(), sleepAverage.getDeepSleep() + sleepAverage.getLightSleep() + sleepAverage.getAwake()
                                + sleepAverage.getVeryLightSleep()));

                        isTargetLineDisplay = true;
                        isDayMode = false;

                    } else if (currentGraphMode == 3) {
                        List<Date> yearsStartEndDate = GraphUtilities.getYearsStartEndDate(
                                sleepAverage.getYear());

                        mDeepSleepSeries.add(yearsStartEndDate.get(0), sleepAverage.getDeepSleep());
                        mVeryLightSleepSeries.add(yearsStartEndDate.get(0), sleepAverage.getLightSleep() + sleepAverage.getDeepSleep()
                                + sleepAverage.getVeryLightSleep());
                        mLightSleepSeries.add(yearsStartEndDate.get(0), sleepAverage.getLightSleep() + sleepAverage.getDeepSleep());
                        mAwakeSeries.add(yearsStartEndDate.get(0), sleepAverage.getDeepSleep() + sleepAverage.getLightSleep() + sleepAverage.getAwake()
                                + sleepAverage.getVeryLightSleep());
                        date = yearsStartEndDate.get(0);
                    } else {
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                        date = sdf.parse(sleepAverage.getDate());

                        mDeepSleepSeries.add(date, sleepAverage.getDeepSleep());
                        mVeryLightSleepSeries.add(date, sleepAverage.getLightSleep() + sleepAverage.getDeepSleep()
                                + sleepAverage.getVeryLightSleep());
                        mLightSleepSeries.add(date, sleepAverage.getLightSleep() + sleepAverage.getDeepSleep());
                        mAwakeSeries.add(date, sleepAverage.getDeepSleep() + sleepAverage.getLightSleep() + sleepAverage.getAwake()
                                + sleepAverage.getVeryLightSleep());
                    }
                }
                // date stays null when selectedGraph matches none of the periods, and that null is
                // then stored in startDate or endDate.
                if (i == 1) {
                    startDate = date;
                } else {
                    endDate = date;
                }
            } catch (Exception e) {
                Log.e(TAG, "setXAxisLabels()", e);
                log.error("setXAxisLabels() - ", e);
            }
            i++;
            j--;
        }

        // startDate comes from the last element of sleepAverages and endDate from element 0. With
        // a single element endDate stays null, hence the size check. An empty list leaves both
        // dates null.
        Date firstdate = sleepAverages.size() == 1 ? startDate : endDate;
        long difference = 24 * 60 * 60 * 1000L;
        String dateFormat = "yyyy-MM-dd";
        SimpleDateFormat format = null;

        List<Long> milliseconds = new ArrayList<Long>();

        if (currentGraphMode == 2) {
            // The L on the last factor keeps the product in long. 31 days is 2,678,400,000 ms,
            // which is above Integer.MAX_VALUE (2,147,483,647). For 12 * 31 days the int part
            // 32,140,800 still fits before the final 1000L.
            difference = 31 * 24 * 60 * 60 * 1000L;
        } else if (currentGraphMode == 1) {
            difference = 7 * 24 * 60 * 60 * 1000L;
        } else if (currentGraphMode == 3) {
            difference = 12 * 31 * 24 * 60 * 60 * 1000L;
        }

        if (currentGraph.equals("Day")) {
            SimpleDateFormat sdf = new SimpleDateFormat(dateFormat, Locale.getDefault());

            // isGraphReset is consumed here, so labels, axis range and goal line are built once
            // per reset. Later calls only append series points.
            if (this.isGraphReset) {
                this.isGraphReset = Boolean.FALSE;

                Date todayDate = null;
                try {
                    // Formatting and reparsing drops the time of day, which gives midnight of
                    // firstdate. firstdate must not be null here.
                    todayDate = sdf.parse(sdf.format(firstdate));
                } catch (ParseException e) {
                    Log.e(TAG, "setXAxisLabels()", e);
                    log.error("setXAxisLabels() - ", e);
                }

                // While isNotificationReceived is set, the current axis range is left as it is.
                if (!isNotificationReceived) {
                    mRenderer.setXAxisMin(todayDate.getTime() - 12 * 60 * 60 * 1000);
                    mRenderer.setXAxisMax(todayDate.getTime() + 12 * 60 * 60 * 1000);
                }
                milliseconds = GraphUtilities.generateDateLables(startDate, todayDate, 24 * 60 * 60 * 1000L,
                        difference);

                // For "yyyy-MM-dd" this keeps "MM-dd". Any other format keeps its first five
                // characters.
                String day_format = Constants.DATE_FORMAT.equalsIgnoreCase("yyyy-MM-dd") ? Constants.DATE_FORMAT.substring(5, Constants.DATE_FORMAT.length()) : Constants.DATE_FORMAT.substring(0, 5);
                day_format = day_format.replace("yyyy", "yy");
                sdf = new SimpleDateFormat(day_format, Locale.getDefault());
                for (long i1 : milliseconds) {
                    mRenderer.addXTextLabel(i1, sdf.format(new Date(i1)));
                    mGoalSleepSeries.add(i1, goal);
                }

                // The goal line is drawn one label step past each end so it spans the padded axis.
                // A single label has no step, so ±12 hours is used instead.
                if (milliseconds.size() == 1) {
                    mGoalSleepSeries.add(todayDate.getTime() - 12 * 60 * 60 * 1000,
                            goal);
                    mGoalSleepSeries.add(todayDate.getTime() + 12 * 60 * 60 * 1000,
                            goal);
                } else {
                    mGoalSleepSeries.add(milliseconds.get(0) - (milliseconds.get(1)
                                    - milliseconds.get(0)),
                            goal);
                    mGoalSleepSeries.add(milliseconds.get(milliseconds.size() - 1) + (milliseconds.get(1)
                                    - milliseconds.get(0)),
                            goal);
                }
            }

        } else if (currentGraph.equals("Week")) {
            SimpleDateFormat sdf = new SimpleDateFormat(dateFormat, Locale.getDefault());

            Date startdate = null, enddate = null;
            if (isGraphReset) {
                isGraphReset = Boolean.FALSE;

                try {
                    startdate = sdf.parse(graphDateClassesForWeek.get(currentTab).getStartDate());
                    enddate = sdf.parse(graphDateClassesForWeek.get(currentTab).getEndDate());
                    milliseconds.addAll(GraphUtilities.generateDateLables(startdate, enddate,
                            7 * 24 * 60 * 60 * 1000L, difference));

                } catch (ParseException e) {
                    Log.e(TAG, "setXAxisLabels()", e);
                    log.error("setXAxisLabels() - ", e);
                }

                if (Constants.DATE_FORMAT.equalsIgnoreCase("yyyy-MM-dd")) {
                    String day_format = Constants.DATE_FORMAT.substring(5, Constants.DATE_FORMAT.length());
                    day_format = day_format.replace("yyyy", "yy");
                    format = new SimpleDateFormat(day_format, Locale.getDefault());
                } else {
                    // For any format other than yyyy-MM-dd, the week shows short weekday names in
                    // the default locale.
                    format = new SimpleDateFormat("EEE", Locale.getDefault());
                }

                // With multiplicationFactor 1 only every second label gets text, and the others
                // are blank ticks.
                if (Constants.multiplicationFactor == 1) {
                    for (int j1 = 0; j1 < milliseconds.size(); j1++) {
                        if (j1 % 2 == 0) {
                            mRenderer.addXTextLabel(milliseconds.get(j1), format.format(new Date(milliseconds.get(j1))));
                        } else {
                            mRenderer.addXTextLabel(milliseconds.get(j1), "");
                        }
                        mGoalSleepSeries.add(j1, goal);
                    }
                } else {
                    for (long i1 : milliseconds) {
                        mRenderer.addXTextLabel(i1, format.format(new Date(i1)));
                        mGoalSleepSeries.add(i1, goal);
                    }
                }

                // This needs at least two labels. The gap between the first two extends the goal
                // line one step past each end.
                mGoalSleepSeries.add(milliseconds.get(0) - (milliseconds.get(1) - milliseconds.get(0)), goal);
                mGoalSleepSeries.add(milliseconds.get(milliseconds.size() - 1) + (milliseconds.get(1) - milliseconds.get(0)),
                        goal);

                // Half a day of padding keeps the first and last points off the axis edges.
                mRenderer.setXAxisMin(startdate.getTime() - 12 * 60 * 60 * 1000);
                mRenderer.setXAxisMax(enddate.getTime() + 12 * 60 * 60 * 1000);

                stepSkipFromX = 0;
                xGapCalculate = Constants.multiplicationFactor == 1 ? 2 : 0;
                // One zero-valued placeholder per label, so every label gets a JSON point even
                // without data.
                for (long i1 : milliseconds) {
                    dataList.add(new SleepGraphData(i1, 0.0, 0.0, 0.0, 0.0));
                }
            }

        } else if (currentGraph.equals("MONTH")) {
            SimpleDateFormat sdf = new SimpleDateFormat(dateFormat, Locale.getDefault());
            List<Long> milliSecond = new ArrayList<>();
            Date firstDate = null, lastDate = null;
            if (isGraphReset) {
                try {
                    isGraphReset = Boolean.FALSE;
                    Calendar calendar = Calendar.getInstance();
                    // An out-of-range tab leaves no labels and a null firstDate. The failure that
                    // follows is caught and only logged under the MONTH message.
                    if (currentTab >= 0 && currentTab < graphDateClassesForMonth.size()) {
                        firstDate = sdf.parse(graphDateClassesForMonth.get(currentTab).getStartDate());
                        lastDate = sdf.parse(graphDateClassesForMonth.get(currentTab).getEndDate());
                        calendar.setTime(firstDate);
                        int daysInMonth = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
                        calendar.setTime(lastDate);
                        // This moves the window start to daysInMonth - 1 days before lastDate. The
                        // lenient Calendar rolls a zero or negative day back into the previous
                        // month. For example, start Jan 15 (31 days) and end Feb 14 give day 14 -
                        // 31 + 1 = -16, which is Jan 15.
                        calendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH) - daysInMonth + 1);
                        firstDate = calendar.getTime();

                        milliSecond.addAll(GraphUtilities.generateDateLables(firstDate, lastDate,
                                31 * 24 * 60 * 60 * 1000L, difference));
                    }

                    String day_format = Constants.DATE_FORMAT.equalsIgnoreCase("yyyy-MM-dd") ? Constants.DATE_FORMAT.substring(5, Constants.DATE_FORMAT.length()) : Constants.DATE_FORMAT.substring(0, 5);
                    day_format = day_format.replace("yyyy", "yy");
                    format = new SimpleDateFormat(day_format, Locale.getDefault());

                    for (int i1 = 0; i1 < milliSecond.size(); i1++) {
                        // Only every seventh label gets text, which is one per week.
                        if (i1 % 7 == 0) {
                            mRenderer.addXTextLabel(milliSecond.get(i1), format.format(new Date(milliSecond.get(i1))));
                        } else {
                            mRenderer.addXTextLabel(milliSecond.get(i1), "");
                        }
                        mGoalSleepSeries.add(i1, goal);
                    }
                    // Three days of padding on each side. The goal line below is extended by three
                    // label steps to match.
                    mRenderer.setXAxisMin(firstDate.getTime() - 3 * 24 * 60 * 60 * 1000L);
                    mRenderer.setXAxisMax(lastDate.getTime() + 3 * 24 * 60 * 60 * 1000L);

                    mGoalSleepSeries.add(milliSecond.get(0) - (milliSecond.get(1) - milliSecond.get(0)) * 3,
                            goal);
                    mGoalSleepSeries.add(milliSecond.get(milliSecond.size() - 1) + (milliSecond.get(1) - milliSecond.get(0)) * 3,
                            goal);

                    for (long i1 : milliSecond) {
                        dataList.add(new SleepGraphData(i1, 0.0, 0.0, 0.0, 0.0));
                    }
                    stepSkipFromX = 6;
                    xGapCalculate = 0;
                } catch (Exception e) {
                    log.error("currentGraph is MONTH, setXAxisLabels() - ", e);
                }
            }
        } else if (currentGraph.equals("Year")) {
            SimpleDateFormat sdf = new SimpleDateFormat(dateFormat, Locale.getDefault());

            Date startdate = null, enddate = null;
            if (isGraphReset) {
                isGraphReset = Boolean.FALSE;
                Calendar calendar = Calendar.getInstance();

                try {
                    startdate = sdf.parse(graphDateClassesForYear.get(currentTab).getStartDate());
                    calendar.setTime(sdf.parse(graphDateClassesForYear.get(currentTab).getEndDate()));
                    // The end date is moved to the first day of its month before the labels are
                    // generated.
                    calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMinimum(Calendar.DAY_OF_MONTH));
                    enddate = calendar.getTime();
                    milliseconds.addAll(GraphUtilities.generateDateLables(startdate, enddate,
                            31 * 24 * 60 * 60 * 1000L, difference));
                } catch (ParseException e) {
                    Log.e(TAG, "setXAxisLabels()", e);
                    log.error("setXAxisLabels() - ", e);
                }

                String yearDateFormat = GraphDatalistHelper.getYearFormat(0, 2, 0);

                format = new SimpleDateFormat(yearDateFormat, Locale.getDefault());
                for (int j1 = 0; j1 < milliseconds.size(); j1++) {
                    mRenderer.addXTextLabel(milliseconds.get(j1), format.format(new Date(milliseconds.get(j1))));
                    mGoalSleepSeries.add(j1, goal);
                }

                // A month of padding on each side. The goal line below reaches two label steps
                // past the ends.
                mRenderer.setXAxisMin(startdate.getTime() - 31 * 24 * 60 * 60 * 1000L);
                mRenderer.setXAxisMax(enddate.getTime() + 31 * 24 * 60 * 60 * 1000L);

                mGoalSleepSeries.add(milliseconds.get(0) - (milliseconds.get(1) - milliseconds.get(0)) * 2,
                        goal);
                mGoalSleepSeries.add(milliseconds.get(milliseconds.size() - 1) + (milliseconds.get(1) - milliseconds.get(0)) * 2,
                        goal);

                for (long i1 : milliseconds) {
                    dataList.add(new SleepGraphData(i1, 0.0, 0.0, 0.0, 0.0));
                }
                stepSkipFromX = 0;
                xGapCalculate = 0;
            }
        }
        // In achartengine a label count of 0 turns off the automatic numeric x labels, leaving
        // only the text labels added above.
        mRenderer.setXLabels(0);

        // dataList is only filled by the Week, MONTH and Year branches on a reset call. So the
        // JSON strings and graphDataList are rebuilt only then and otherwise keep their previous
        // values. Those branches also set format, which the loop below needs.
        if (dataList.size() > 0) {
            for (int j1 = 0; j1 < dataList.size(); j1++) {
                for (int k = 0; k < arrSleepGraphData.size(); k++) {
                    // Entries are matched by exact timestamp. A placeholder with no match keeps
                    // its zeros and becomes "00:00". If two entries share a timestamp, the later
                    // one wins.
                    if (dataList.get(j1).date == arrSleepGraphData.get(k).date) {
                        dataList.set(j1, new SleepGraphData(arrSleepGraphData.get(k).date, arrSleepGraphData.get(k).deepSleepValue,
                                arrSleepGraphData.get(k).lightSleepValue, arrSleepGraphData.get(k).veryLightSleepValue,
                                arrSleepGraphData.get(k).awakeValue));
                    }
                }
            }

            deepSleepGraphData = "";
            lightSleepGraphData = "";
            veryLightSleepGraphData = "";
            awakeGraphData = "";

            JSONArray deepSleepValueJSONArray = new JSONArray();
            JSONArray lightSleepValueJSONArray = new JSONArray();
            JSONArray veryLightSleepValueJSONArray = new JSONArray();
            JSONArray awakeValueJSONArray = new JSONArray();

            for (int j1 = 0; j1 < dataList.size(); j1++) {
                JSONObject deepSleepValueJSONObject = new JSONObject();
                JSONObject lightSleepValueJSONObject = new JSONObject();
                JSONObject veryLightSleepValueJSONObject = new JSONObject();
                JSONObject awakeValueJSONObject = new JSONObject();

                try {
                    deepSleepValueJSONObject.put("X", format.format(new Date(dataList.get(j1).date)));
                    // The values are stacked totals, so lightSleepValue here is light plus deep.
                    // Zero maps to "00:00" directly. Other values are cut to whole minutes by the
                    // int cast, so 90.7 becomes 90.
                    deepSleepValueJSONObject.put("Yvalue", dataList.get(j1).deepSleepValue == 0.0 ? "00:00" :
                            com.cydezo.util.Utilities.convertMinutesIntoTime((int) dataList.get(j1).deepSleepValue, true));
                    deepSleepValueJSONArray.put(deepSleepValueJSONObject);

                    lightSleepValueJSONObject.put("X", format.format(new Date(dataList.get(j1).date)));
                    lightSleepValueJSONObject.put("Yvalue", dataList.get(j1).lightSleepValue == 0.0 ? "00:00" :
                            com.cydezo.util.Utilities.convertMinutesIntoTime((int) dataList.get(j1).lightSleepValue, true));
                    lightSleepValueJSONArray.put(lightSleepValueJSONObject);

                    veryLightSleepValueJSONObject.put("X", format.format(new Date(dataList.get(j1).date)));
                    veryLightSleepValueJSONObject.put("Yvalue", dataList.get(j1).veryLightSleepValue == 0.0 ? "00:00" :
                            com.cydezo.util.Utilities.convertMinutesIntoTime((int) dataList.get(j1).veryLightSleepValue, true));
                    veryLightSleepValueJSONArray.put(veryLightSleepValueJSONObject);

                    awakeValueJSONObject.put("X", format.format(new Date(dataList.get(j1).date)));
                    awakeValueJSONObject.put("Yvalue", dataList.get(j1).awakeValue == 0.0 ? "00:00" :
                            com.cydezo.util.Utilities.convertMinutesIntoTime((int) dataList.get(j1).awakeValue, true));
                    awakeValueJSONArray.put(awakeValueJSONObject);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // org.json escapes "/" as "\/" in toString(). Removing every backslash keeps
            // slash-separated date labels readable, but any other backslash in a label is dropped
            // too.
            deepSleepGraphData = deepSleepValueJSONArray.toString().replace("\\", "");
            lightSleepGraphData = lightSleepValueJSONArray.toString().replace("\\", "");
            veryLightSleepGraphData = veryLightSleepValueJSONArray.toString().replace("\\", "");
            awakeGraphData = awakeValueJSONArray.toString().replace("\\", "");

            graphDataList = new ArrayList<GraphData>();

            try {
                // The order runs from the largest stacked total (awake) to the smallest (deep).
                graphDataList.add(new GraphData(new JSONArray(awakeGraphData)));
                graphDataList.add(new GraphData(new JSONArray(veryLightSleepGraphData)));
                graphDataList.add(new GraphData(new JSONArray(lightSleepGraphData)));
                graphDataList.add(new GraphData(new JSONArray(deepSleepGraphData)));

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

}
