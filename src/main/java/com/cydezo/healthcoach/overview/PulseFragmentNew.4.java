package com.cydezo.healthcoach.overview;
import android.util.Log;
import android.view.View;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.core.util.GraphUtilities;
import com.obbetia.connect.healthmanager.data.datahelper.PulseDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.PulseOxiGraphData;
import com.gardedex.connect.HealthForYou.logger.Logger;
import com.gardedex.connect.HealthForYou.logger.LoggerFactory;
import com.cydezo.healthcoach.helper.GraphDatalistHelper;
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
 * Builds SpO2 and pulse series, x-axis text labels and JSON graph data from PulseOxiGraphData rows
 * for one period.
 */
public class PulseFragmentNew extends BaseGraphFragment implements View.OnClickListener {

    private static final String TAG;
    private final Logger log = LoggerFactory.getLogger(PulseFragmentNew.class);
    private ArrayList<GraphDateClass> graphDateClassesForWeek = null;
    private ArrayList<GraphDateClass> graphDateClassesForMonth = null;
    private ArrayList<GraphDateClass> graphDateClassesForYear = null;
    private XYMultipleSeriesRenderer mRenderer = null;
    private String currentGraph;
    /**
     * Read here as 1, 2, 3, 4 or -1. It decides where each row is placed on the x axis and which
     * span goes into val.
     */
    private int currentGraphMode;
    private boolean isNotificationReceived;
    private boolean isGraphReset;
    private int currentTab;
    private PulseDataHelper mPulsedataHelper;
    private TimeSeries spo2Series;
    private TimeSeries pulseSeries;

    /**
     * Fills the SpO2 and pulse series, sets the x-axis labels and builds the JSON graph data.
     *
     * @param points       the measured points, newest last
     * @param strGraphName the graph period ("Day", "Week", "MONTH" or "Year")
     */
    public void setXAxisLabels(ArrayList<PulseOxiGraphData> points, String strGraphName) {
        int j = points.size() - 1;
        mRenderer.clearXTextLabels();
        graphDataList = new ArrayList<>();
        // Measured Day points, keyed by hour-aligned time, later merged into the slots.
        ArrayList<com.cydezo.healthcoach.widget.models.GraphData> arrGraphData = new ArrayList<com.cydezo.healthcoach.widget.models.GraphData>();
        int count = 1;
        Date current = null, xAxisDate = null, xAxisTodayDate = null;
        // Set true only in the Day branch.
        isDayMode = false;
        // Walks from the last point to the first. current takes the first date handled, and
        // xAxisTodayDate ends as the date of points.get(0).
        for (int i = j; i >= 0; i--) {
            PulseOxiGraphData data = points.get(i);
            Date date = null;
            try {

                if (strGraphName.equals("Year")) {
                    if (currentGraphMode == 2 || currentGraphMode == -1) {
                        // A pattern without a day parses to the first of the month at midnight.
                        date = new SimpleDateFormat("MM-yyyy", Locale.getDefault()).parse(data.getMonth() + "-" + data.getYear());
                        if (data.getDayDuration() == 0) {
                            spo2Series.add(date, data.getSpo2());
                            pulseSeries.add(date, data.getPulse());
                        }
                        List<Long> generateTimeLables = GraphUtilities.generateDateLables(date, date, 24 * 60 * 60 * (long) 1000, 24 * 60 * 60 * (long) 1000);
                        // The range is a single day, so the first generated label is this row's
                        // slot. It is merged into the period slots by equal date after the loop.
                        graphDataList.add(new com.cydezo.healthcoach.widget.models.GraphData(generateTimeLables.get(0), data.getSpo2(), data.getPulse()));
                    } else if (currentGraphMode == 3) {
                        List<Date> yearsStartEndDate = GraphUtilities.getYearsStartEndDate(data.getYear());
                        if (data.getDayDuration() == 0) {
                            spo2Series.add(yearsStartEndDate.get(0), data.getSpo2());
                            pulseSeries.add(yearsStartEndDate.get(0), data.getPulse());
                        }
                        date = yearsStartEndDate.get(0);
                    } else if (currentGraphMode == 4) {
                        SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                        // Mode 4 plots only rows with a non-zero day duration, at the date plus
                        // the time from getDayDurationTime. The other modes plot only rows with
                        // duration 0.
                        date = dateTimeFormat.parse(data.getDate() + " " + mPulsedataHelper.getDayDurationTime(data.getDayDuration()));
                        if (data.getDayDuration() != 0) {
                            spo2Series.add(date, data.getSpo2());
                            pulseSeries.add(date, data.getPulse());
                        }
                        // Reset to the plain day so the first and latest dates below are day
                        // dates, not timed ones.
                        date = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).parse(data.getDate());
                    } else {
                        date = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).parse(data.getDate());
                        if (data.getDayDuration() == 0) {
                            spo2Series.add(date, data.getSpo2());
                            pulseSeries.add(date, data.getPulse());
                        }
                    }
                } else if (strGraphName.equals("Day") || strGraphName.equals("Week") || strGraphName.equals("MONTH")) {
                    if (currentGraphMode == 2) {
                        date = new SimpleDateFormat("MM-yyyy", Locale.getDefault()).parse(data.getMonth() + "-" + data.getYear());
                        if (data.getDayDuration() == 0) {
                            spo2Series.add(date, data.getSpo2());
                            pulseSeries.add(date, data.getPulse());
                        }
                    } else if (currentGraphMode == 3) {
                        List<Date> yearsStartEndDate = GraphUtilities.getYearsStartEndDate(data.getYear());
                        if (data.getDayDuration() == 0) {
                            spo2Series.add(yearsStartEndDate.get(0), data.getSpo2());
                            pulseSeries.add(yearsStartEndDate.get(0), data.getPulse());
                        }
                        date = yearsStartEndDate.get(0);
                    } else if (currentGraphMode == 4) {
                        SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                        date = dateTimeFormat.parse(data.getDate() + " " + mPulsedataHelper.getDayDurationTime(data.getDayDuration()));
                        if (data.getDayDuration() != 0) {
                            spo2Series.add(date, data.getSpo2());
                            pulseSeries.add(date, data.getPulse());
                        }
                        date = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).parse(data.getDate());
                    } else {
                        date = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).parse(data.getDate());
                        if (strGraphName.equals("Day")) {
                            SimpleDateFormat mdDateFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
                            Calendar calendar = Calendar.getInstance();
                            Date dateForRealList = date;
                            calendar.setTime(dateForRealList);
                            // Minutes and seconds are zeroed so the point's time can equal a slot
                            // time in the comparison after the loop.
                            calendar.set(Calendar.HOUR_OF_DAY, data.getHour());
                            calendar.set(Calendar.MINUTE, 0);
                            calendar.set(Calendar.SECOND, 0);
                            Date dateFrom = calendar.getTime();
                            date = dateFrom;
                            spo2Series.add(date, data.getSpo2());
                            pulseSeries.add(date, data.getPulse());
                            xAxisDate = dateForRealList;
                            arrGraphData.add(new com.cydezo.healthcoach.widget.models.GraphData(date.getTime(), data.getSpo2(), data.getPulse()));

                            List<Long> generateTimeLables = GraphUtilities.generateTimeLables(dateForRealList, dateForRealList, 24 * 60 * 60 * (long) 1000,
                                    24 * 60 * 60 * (long) 1000);
                            // Rebuilt for every point, so the slots come from the day of the last
                            // point processed, points.get(0).
                            graphDataList = new ArrayList<>();
                            for (Long lables : generateTimeLables) {
                                graphDataList.add(new com.cydezo.healthcoach.widget.models.GraphData(lables, 0.0));
                            }
                            isDayMode = true;

                        } else {
                            if (data.getDayDuration() == 0) {
                                spo2Series.add(date, data.getSpo2());
                                pulseSeries.add(date, data.getPulse());
                            }
                            date = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).parse(data.getDate());
                            List<Long> generateTimeLables = GraphUtilities.generateDateLables(date, date, 24 * 60 * 60 * (long) 1000,
                                    24 * 60 * 60 * (long) 1000);
                            graphDataList.add(new com.cydezo.healthcoach.widget.models.GraphData(generateTimeLables.get(0), data.getSpo2(), data.getPulse()));
                        }
                    }
                }

                // only points handled without error count as first or latest date
                if (count == 1) {
                    current = date;
                } else {
                    xAxisTodayDate = date;
                }
            } catch (Exception e1) {
                Log.e(TAG, "setXAxisLabels()", e1);
                log.error("setXAxisLabels() - ", e1);
            }
            count++;
        }

        // With a single point the else branch never runs, so the first date is used. Otherwise it
        // is the date of points.get(0).
        Date datetotal = j == 0 ? current : xAxisTodayDate;
        // Span in milliseconds passed to the label generators. The (long) casts keep the products
        // out of int range: 31 days is 2,678,400,000 ms and 372 days is 32,140,800,000 ms, both
        // above Integer.MAX_VALUE. Modes other than 1, 2 and 3 keep one day.
        long val = 24 * 60 * 60 * (long) 1000;

        if (currentGraphMode == 2) {
            val = 31 * 24 * 60 * 60 * (long) 1000;
        } else if (currentGraphMode == 1) {
            val = 7 * 24 * 60 * 60 * (long) 1000;
        } else if (currentGraphMode == 3) {
            val = 372 * 24 * 60 * 60 * (long) 1000;
        }

        if (strGraphName.equals("Day")) {

            // Built from the same date as the slot list in the loop, since xAxisDate is the last
            // dateForRealList. So index m here matches index m of graphDataList.
            List<Long> generateTimeLables = GraphUtilities.generateTimeLables(xAxisDate, xAxisDate, 24 * 60 * 60 * (long) 1000,
                    24 * 60 * 60 * (long) 1000);
            for (int m = 0; m < graphDataList.size(); m++) {
                for (int k = 0; k < arrGraphData.size(); k++) {
                    // A slot takes measured values only when its time equals a point's
                    // hour-aligned time. Unmatched slots keep 0.0.
                    if (arrGraphData.get(k).date == graphDataList.get(m).date) {
                        graphDataList.set(m, new com.cydezo.healthcoach.widget.models.GraphData(generateTimeLables.get(m), arrGraphData.get(k).spo2Value, arrGraphData.get(k).pulseValue));
                    }
                }
            }
        }
        ArrayList<com.cydezo.healthcoach.widget.models.GraphData> arrGraphDateClass = new ArrayList<com.cydezo.healthcoach.widget.models.GraphData>();
        SimpleDateFormat format = null;
        List<Long> generateTimeLables = new ArrayList<Long>();
        if (currentGraph.equals("Day")) {

            SimpleDateFormat format1 = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            Date faDate = null;

            // Labels, axis range and the empty slot list are built only on the first call after a
            // reset. The flag is cleared here.
            if (isGraphReset) {
                isGraphReset = false;
                try {
                    faDate = format1.parse(format1.format(datetotal));
                } catch (ParseException e) {
                    Log.e(TAG, "setXAxisLabels()", e);
                    log.error("setXAxisLabels() - ", e);
                }
                // Runs from the first date handled to datetotal cut to midnight.
                generateTimeLables = GraphUtilities.generateTimeLables(current, faDate, 24 * 60 * 60 * (long) 1000, val);
                format = new SimpleDateFormat("HH:mm".replace("yyyy", "yy"), Locale.getDefault());
                for (int i = 0; i < generateTimeLables.size(); i++) {
                    // Text appears on every sixth slot only. With 25 slots, indexes 0, 6, 12, 18
                    // and 24 carry text.
                    if (i % 6 == 0) {
                        // the last label closes the day
                        if (i == generateTimeLables.size() - 1)
                            mRenderer.addXTextLabel(generateTimeLables.get(i), "24:00");
                        else
                            mRenderer.addXTextLabel(generateTimeLables.get(i), format.format(new Date(generateTimeLables.get(i))));
                    } else {
                        mRenderer.addXTextLabel(generateTimeLables.get(i), "");
                    }
                }
                for (Long lables : generateTimeLables) {
                    arrGraphDateClass.add(new com.cydezo.healthcoach.widget.models.GraphData(lables, 0.0, 0.0));
                }
                stepSkipFromX = 5;
                xGapCalculate = 0;
                // While a notification has been received, the current x range is left as it is.
                if (!isNotificationReceived) {
                    // Pads each side by 24*60*60*100 = 8,640,000 ms, about 2.4 hours.
                    mRenderer.setXAxisMin(generateTimeLables.get(0) - (1 * 24 * 60 * 60 * (long) 100));
                    mRenderer.setXAxisMax(generateTimeLables.get(generateTimeLables.size() - 1) + 24 * 60 * 60 * (long) 100);
                }
            }
        } else if (currentGraph.equals("Week")) {

            SimpleDateFormat format1 = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

            Date mStartDate = null;
            Date mEndEndDate = null;
            if (isGraphReset) {
                isGraphReset = false;

                try {
                    mStartDate = format1.parse(graphDateClassesForWeek.get(currentTab).getStartDate());
                    mEndEndDate = format1.parse(graphDateClassesForWeek.get(currentTab).getEndDate());
                    generateTimeLables = GraphUtilities.generateDateLables(mStartDate, mEndEndDate, 7 * 24 * 60 * 60 * (long) 1000, val);
                } catch (ParseException e) {
                    Log.e(TAG, "setXAxisLabels()", e);
                    log.error("setXAxisLabels() - ", e);
                }
                // A "yyyy-MM-dd" format is cut to "MM-dd". Any other format gives the weekday
                // abbreviation.
                if (Constants.DATE_FORMAT.equalsIgnoreCase("yyyy-MM-dd")) {
                    format = new SimpleDateFormat(Constants.DATE_FORMAT.substring(5, Constants.DATE_FORMAT.length()).replace("yyyy", "yy"),
                            Locale.getDefault());
                } else {
                    format = new SimpleDateFormat("EEE", Locale.getDefault());
                }
                // At a factor of exactly 1.0 only every second day is labelled, and xGapCalculate
                // becomes 2. Otherwise every day is labelled.
                if (Constants.multiplicationFactor == 1.0) {
                    for (int i = 0; i < generateTimeLables.size(); i++) {
                        if (i % 2 == 0) {
                            mRenderer.addXTextLabel(generateTimeLables.get(i), format.format(new Date(generateTimeLables.get(i))));
                        } else {
                            mRenderer.addXTextLabel(generateTimeLables.get(i), "");
                        }
                    }
                } else {
                    for (long lables : generateTimeLables) {
                        Log.d("Week Labels", lables + " " + format.format(new Date(lables)));
                        mRenderer.addXTextLabel(lables, format.format(new Date(lables)));
                    }
                }
                // Half a day, 43,200,000 ms, on each side. This still fits in int.
                mRenderer.setXAxisMin(mStartDate.getTime() - (12 * 60 * 60 * 1000));
                mRenderer.setXAxisMax(mEndEndDate.getTime() + (12 * 60 * 60 * 1000));
                stepSkipFromX = 0;
                xGapCalculate = Constants.multiplicationFactor == 1.0 ? 2 : 0;

                for (long lables : generateTimeLables) {
                    arrGraphDateClass.add(new com.cydezo.healthcoach.widget.models.GraphData(lables, 0.0, 0.0));
                }
            }
        } else if (currentGraph.equals("MONTH")) {
            SimpleDateFormat format1 = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

            Date mStartDate = null;
            Date mEndEndDate = null;

            if (isGraphReset) {
                isGraphReset = false;
                Calendar cal = Calendar.getInstance();
                try {
                    mStartDate = format1.parse(graphDateClassesForMonth.get(currentTab).getStartDate());
                    mEndEndDate = format1.parse(graphDateClassesForMonth.get(currentTab).getEndDate());

                    cal.setTime(mStartDate);
                    // Holds the number of days in the start date's month, not a day of it.
                    int firstDay = cal.getActualMaximum(Calendar.DAY_OF_MONTH);

                    cal.setTime(mEndEndDate);
                    // Lenient Calendar arithmetic moves the end date back by (days in the start
                    // month − 1) days, so the range spans as many days as the start month has. For
                    // example, a 31-day start month with an end on day 15 sets DAY_OF_MONTH to
                    // -15. That rolls back into the previous month, to 30 days before the end.
                    cal.set(Calendar.DAY_OF_MONTH, cal.get(Calendar.DATE) - firstDay + 1);
                    mStartDate = cal.getTime();

                    generateTimeLables = GraphUtilities.generateDateLables(mStartDate, mEndEndDate, 31 * 24 * 60 * 60 * (long) 1000, val);
                } catch (ParseException e) {
                    Log.e(TAG, "setXAxisLabels()", e);
                    log.error("setXAxisLabels() - ", e);
                }

                String dateFormat;
                if (Constants.DATE_FORMAT.equalsIgnoreCase("yyyy-MM-dd"))
                    dateFormat = Constants.DATE_FORMAT.substring(5, Constants.DATE_FORMAT.length());
                else {
                    // Takes the first five characters, so "dd.MM.yyyy" would give "dd.MM".
                    // DATE_FORMAT must have at least five characters.
                    dateFormat = Constants.DATE_FORMAT.substring(0, 5);
                }
                format = new SimpleDateFormat(dateFormat.replace("yyyy", "yy"), Locale.getDefault());
                for (int i = 0; i < generateTimeLables.size(); i++) {
                    // Text appears on every seventh day only.
                    if (i % 7 == 0) {
                        mRenderer.addXTextLabel(generateTimeLables.get(i), format.format(new Date(generateTimeLables.get(i))));
                    } else {
                        mRenderer.addXTextLabel(generateTimeLables.get(i), "");
                    }
                }
                // Three days, 259,200,000 ms, on each side. This still fits in int.
                mRenderer.setXAxisMin(mStartDate.getTime() - (3 * 24 * 60 * 60 * 1000));
                mRenderer.setXAxisMax(mEndEndDate.getTime() + (3 * 24 * 60 * 60 * 1000));
                stepSkipFromX = 6;
                xGapCalculate = 0;

                for (long lables : generateTimeLables) {
                    arrGraphDateClass.add(new com.cydezo.healthcoach.widget.models.GraphData(lables, 0.0, 0.0));
                }
            }
        } else if (currentGraph.equals("Year")) {
            String dateFormat;
            SimpleDateFormat format1 = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

            Date mStartDate = null;
            Date mEndEndDate = null;

            if (isGraphReset) {
                isGraphReset = false;
                Calendar cal = Calendar.getInstance();
                try {
                    mStartDate = format1.parse(graphDateClassesForYear.get(currentTab).getStartDate());
                    cal.setTime(format1.parse(graphDateClassesForYear.get(currentTab).getEndDate()));
                    int firstDay = cal.getActualMinimum(Calendar.DAY_OF_MONTH);
                    // The end moves to the first day of its month.
                    cal.set(Calendar.DAY_OF_MONTH, firstDay);
                    mEndEndDate = cal.getTime();

                    generateTimeLables = GraphUtilities.generateDateLables(mStartDate, mEndEndDate, 31 * 24 * 60 * 60 * (long) 1000, val);
                } catch (ParseException e) {
                    Log.e(TAG, "setXAxisLabels()", e);
                    log.error("setXAxisLabels() - ", e);
                }

                dateFormat = GraphDatalistHelper.getYearFormat(0, 2, 0); // year label format
                format = new SimpleDateFormat(dateFormat, Locale.getDefault());
                for (int i = 0; i < generateTimeLables.size(); i++) {
                    mRenderer.addXTextLabel(generateTimeLables.get(i), format.format(new Date(generateTimeLables.get(i))));
                }
                // One 31-day step of padding. The long cast is needed here, as in val.
                mRenderer.setXAxisMin(mStartDate.getTime() - (31 * 24 * 60 * 60 * (long) 1000));
                mRenderer.setXAxisMax(mEndEndDate.getTime() + (31 * 24 * 60 * 60 * (long) 1000));
                stepSkipFromX = 0;
                xGapCalculate = 0;

                for (long lables : generateTimeLables) {
                    arrGraphDateClass.add(new com.cydezo.healthcoach.widget.models.GraphData(lables, 0.0, 0.0));
                }
            }
        }
        // Zero automatic labels, so only the text labels added above show on the x axis.
        mRenderer.setXLabels(0);
        // Day slots are appended, not merged. Other periods fill each empty slot from
        // graphDataList by equal date, and unmatched slots stay 0.0.
        if (strGraphName.equals("Day"))
            arrGraphDateClass.addAll(graphDataList);
        else {
            for (int m = 0; m < arrGraphDateClass.size(); m++) {
                for (int k = 0; k < graphDataList.size(); k++) {
                    if (arrGraphDateClass.get(m).date == graphDataList.get(k).date) {
                        arrGraphDateClass.set(m, new com.cydezo.healthcoach.widget.models.GraphData(graphDataList.get(k).date, graphDataList.get(k).spo2Value, graphDataList.get(k).pulseValue));
                    }
                }
            }
        }

        strGraphData = "";
        strGraphDataSecond = "";
        JSONArray fieldArray = new JSONArray();
        JSONArray pulseArray = new JSONArray();

        for (int i = 0; i < arrGraphDateClass.size(); i++) {
            JSONObject dataObject = new JSONObject();
            JSONObject pulseObject = new JSONObject();
            try {
                // For Day the last entry reads "24:00", matching the last axis label set above.
                dataObject.put("X", ((strGraphName.equals("Day") && i == (arrGraphDateClass.size() - 1)) ? "24:00" : format.format(new Date(arrGraphDateClass.get(i).date))));
                dataObject.put("Yvalue", arrGraphDateClass.get(i).spo2Value);

                fieldArray.put(dataObject);

                pulseObject.put("X", ((strGraphName.equals("Day") && i == (arrGraphDateClass.size() - 1)) ? "24:00" : format.format(new Date(arrGraphDateClass.get(i).date))));
                pulseObject.put("Yvalue", arrGraphDateClass.get(i).pulseValue);
                pulseArray.put(pulseObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Removes every backslash, including the "\/" escapes org.json writes, so labels with '/'
        // read plainly. A label containing '"' would lose its escape and make the re-parse below
        // throw.
        strGraphData = fieldArray.toString().replace("\\", "");
        strGraphDataSecond = pulseArray.toString().replace("\\", "");

        graphJsonDataList = new ArrayList<>();

        try {
            // Index 0 holds the SpO2 data and index 1 the pulse data.
            graphJsonDataList.add(new com.cydezo.healthcoach.widget.models.GraphData(new JSONArray(strGraphData)));
            graphJsonDataList.add(new com.cydezo.healthcoach.widget.models.GraphData(new JSONArray(strGraphDataSecond)));
        } catch (JSONException e) {
            e.printStackTrace();

        }

    }
}
