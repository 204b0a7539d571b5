package com.cydezo.healthcoach.helper;

import android.util.Log;

import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.data.datahelper.GraphData;
import com.cydezo.util.GraphDateClass;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TreeSet;

/**
 * Periods (tabs) of the overview graphs and small date helpers around them.
 * <p>
 * A period is a day, a week, a calendar month or a calendar year ("Day", "Week", "MONTH", "Year"
 * as the screens name the graph modes). Its start and end dates are "yyyy-MM-dd", the form the
 * data helpers compare with their Date columns. Weeks start on Sunday when
 * Constants.FIRST_DAY_OF_WEEK is 0 and on Monday otherwise, as the weekly averages in the
 * database do.
 */
public class GraphDatalistHelper {

    private static final String TAG = GraphDatalistHelper.class.getSimpleName();
    private static final String DB_DATE_FORMAT = "yyyy-MM-dd";

    /**
     * The periods of the given graph mode between startDate and endDate that hold at least one of
     * the record dates, newest first. Dates may carry a time ("yyyy-MM-dd HH:mm:ss"); only the day
     * counts. When no record lies in the range, the period of endDate is returned alone, so the
     * list is never empty.
     *
     * @param graphMode   "Day", "Week", "MONTH" or "Year"
     * @param startDate   first date of the range
     * @param endDate     last date of the range (usually now)
     * @param recordDates the dates that have records
     */
    public static ArrayList<GraphDateClass> generateTabLabelsForRecords(String graphMode, String startDate, String endDate, ArrayList<String> recordDates) {
        ArrayList<GraphDateClass> periods = new ArrayList<GraphDateClass>();
        SimpleDateFormat dbFormat = new SimpleDateFormat(DB_DATE_FORMAT, Locale.ENGLISH);
        try {
            Date start = dbFormat.parse(dayOf(startDate));
            Date end = dbFormat.parse(dayOf(endDate));
            if (start.after(end)) {
                Date temp = start;
                start = end;
                end = temp;
            }
            long firstPeriod = getPeriodStart(graphMode, start).getTimeInMillis();
            long lastPeriod = getPeriodStart(graphMode, end).getTimeInMillis();

            TreeSet<Long> periodStarts = new TreeSet<Long>();
            if (recordDates != null) {
                for (String recordDate : recordDates) {
                    if (recordDate == null || recordDate.length() < 10) {
                        continue;
                    }
                    try {
                        long periodStart = getPeriodStart(graphMode, dbFormat.parse(dayOf(recordDate))).getTimeInMillis();
                        if (periodStart >= firstPeriod && periodStart <= lastPeriod) {
                            periodStarts.add(periodStart);
                        }
                    } catch (ParseException e) {
                        Log.e(TAG, "generateTabLabelsForRecords() - record date " + recordDate, e);
                    }
                }
            }
            if (periodStarts.isEmpty()) {
                periodStarts.add(lastPeriod);
            }
            for (Long periodStart : periodStarts.descendingSet()) {
                periods.add(createPeriod(graphMode, periodStart));
            }
        } catch (Exception e) {
            Log.e(TAG, "generateTabLabelsForRecords()", e);
        }
        return periods;
    }

    /**
     * Position of the period that holds the given date (time part ignored). A date outside all
     * periods gives the latest period starting before it, or 0 when there is none.
     */
    public static int getLabelIndex(List<GraphDateClass> periods, String date) {
        int index = 0;
        if (periods == null || date == null) {
            return index;
        }
        String day = dayOf(date);
        String latestStart = null;
        for (int i = 0; i < periods.size(); i++) {
            GraphDateClass period = periods.get(i);
            if (period.getStartDate() == null || period.getEndDate() == null) {
                continue;
            }
            String periodStart = dayOf(period.getStartDate());
            // "yyyy-MM-dd" strings order like the dates they stand for.
            if (periodStart.compareTo(day) <= 0) {
                if (dayOf(period.getEndDate()).compareTo(day) >= 0) {
                    return i;
                }
                if (latestStart == null || periodStart.compareTo(latestStart) > 0) {
                    latestStart = periodStart;
                    index = i;
                }
            }
        }
        return index;
    }

    /**
     * Position of the first graph entry recorded on the same day as date, -1 if there is none.
     */
    public static int getLabelIndexForGraphData(List<GraphData> graphData, String date) {
        if (graphData == null || date == null) {
            return -1;
        }
        String day = dayOf(date);
        for (int i = 0; i < graphData.size(); i++) {
            String entryDate = graphData.get(i).getDate();
            if (entryDate != null && dayOf(entryDate).equals(day)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The last moment (23:59:59.999) of the day of the given date.
     */
    public static Date getMaximumOfDay(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, calendar.getActualMaximum(Calendar.HOUR_OF_DAY));
        calendar.set(Calendar.MINUTE, calendar.getActualMaximum(Calendar.MINUTE));
        calendar.set(Calendar.SECOND, calendar.getActualMaximum(Calendar.SECOND));
        calendar.set(Calendar.MILLISECOND, calendar.getActualMaximum(Calendar.MILLISECOND));
        return calendar.getTime();
    }

    /**
     * A date pattern in the order and with the separator of the user's date format
     * (Constants.DATE_FORMAT), holding the year with yearLetters letters, the month with
     * monthLetters and the day with dayLetters; a part with 0 letters is left out. For example
     * with "MM.dd.yyyy": (0, 2, 0) gives "MM" and (2, 2, 0) gives "MM.yy".
     */
    public static String getYearFormat(int yearLetters, int monthLetters, int dayLetters) {
        String dateFormat = Constants.DATE_FORMAT != null ? Constants.DATE_FORMAT : "MM.dd.yyyy";
        String separator = ".";
        List<Character> order = new ArrayList<Character>();
        for (int i = 0; i < dateFormat.length(); i++) {
            char c = dateFormat.charAt(i);
            if (c == 'y' || c == 'M' || c == 'd') {
                if (!order.contains(c)) {
                    order.add(c);
                }
            } else if (order.size() == 1) {
                // the character right after the first field
                separator = String.valueOf(c);
            }
        }
        StringBuilder pattern = new StringBuilder();
        for (char field : order) {
            int letters = field == 'y' ? yearLetters : field == 'M' ? monthLetters : dayLetters;
            if (letters <= 0) {
                continue;
            }
            if (pattern.length() > 0) {
                pattern.append(separator);
            }
            for (int i = 0; i < letters; i++) {
                pattern.append(field);
            }
        }
        return pattern.toString();
    }

    /**
     * Width in pixels of one bar of the sleep timeline so that barCount bars fill the chart: the
     * layout width less the chart's left margin (40 units scaled by multiplicationFactor), shared
     * out evenly. At least one pixel.
     */
    public static float setTimelineBarWidth(int barCount, int layoutWidth, float multiplicationFactor) {
        float plotWidth = layoutWidth - 40.0f * multiplicationFactor;
        if (barCount <= 0 || plotWidth <= 0) {
            return 1.0f;
        }
        return Math.max(1.0f, plotWidth / barCount);
    }

    private static String dayOf(String date) {
        date = date.trim();
        return date.length() > 10 ? date.substring(0, 10) : date;
    }

    /**
     * Midnight of the first day of the period of the given mode that holds date.
     */
    private static Calendar getPeriodStart(String graphMode, Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        if ("Week".equals(graphMode)) {
            int firstDay = Constants.FIRST_DAY_OF_WEEK == 0 ? Calendar.SUNDAY : Calendar.MONDAY;
            int daysBack = (calendar.get(Calendar.DAY_OF_WEEK) - firstDay + 7) % 7;
            calendar.add(Calendar.DATE, -daysBack);
        } else if ("MONTH".equals(graphMode)) {
            calendar.set(Calendar.DAY_OF_MONTH, 1);
        } else if ("Year".equals(graphMode)) {
            calendar.set(Calendar.DAY_OF_YEAR, 1);
        }
        return calendar;
    }

    /**
     * The period of the given mode starting at periodStart, with its tab label. Its bounds run from
     * the first day's 00:00:00 to the last day's 23:59:59, so the data helpers' text comparisons on
     * measurement times include the whole last day.
     */
    private static GraphDateClass createPeriod(String graphMode, long periodStart) {
        SimpleDateFormat dbFormat = new SimpleDateFormat(DB_DATE_FORMAT, Locale.ENGLISH);
        SimpleDateFormat userFormat = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault());
        Calendar start = Calendar.getInstance();
        start.setTimeInMillis(periodStart);
        Calendar end = (Calendar) start.clone();
        String showDate;
        if ("Week".equals(graphMode)) {
            end.add(Calendar.DATE, 6);
            showDate = userFormat.format(start.getTime()) + " - " + userFormat.format(end.getTime());
        } else if ("MONTH".equals(graphMode)) {
            end.set(Calendar.DAY_OF_MONTH, end.getActualMaximum(Calendar.DAY_OF_MONTH));
            showDate = new SimpleDateFormat("MMM yyyy", Locale.getDefault()).format(start.getTime());
        } else if ("Year".equals(graphMode)) {
            end.set(Calendar.DAY_OF_YEAR, end.getActualMaximum(Calendar.DAY_OF_YEAR));
            showDate = new SimpleDateFormat("yyyy", Locale.getDefault()).format(start.getTime());
        } else {
            showDate = userFormat.format(start.getTime());
        }
        GraphDateClass period = new GraphDateClass();
        period.setStartDate(dbFormat.format(start.getTime()) + " 00:00:00");
        period.setEndDate(dbFormat.format(end.getTime()) + " 23:59:59");
        period.setShowDate(showDate);
        return period;
    }
}
