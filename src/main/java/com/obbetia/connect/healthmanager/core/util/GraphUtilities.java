package com.obbetia.connect.healthmanager.core.util;

import org.joda.time.DateMidnight;
import org.joda.time.DateTime;
import org.joda.time.Years;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Axis helpers for the overview graphs: x positions (time stamps in ms) for the day, week, month
 * and year graphs, "nice" y ranges and label lists, and day/year differences between dates.
 */
public class GraphUtilities {

    private static final long ONE_HOUR = 60L * 60 * 1000;
    private static final long ONE_DAY = 24 * ONE_HOUR;
    private static final long ONE_WEEK = 7 * ONE_DAY;
    private static final long ONE_MONTH = 31 * ONE_DAY;
    private static final long ONE_YEAR = 372 * ONE_DAY;
    /**
     * Number of y labels aimed at when a range is rounded.
     */
    private static final int Y_LABEL_COUNT = 6;

    /**
     * Returns midnight of the given date, or of today when it is null.
     */
    private static Calendar startOfDay(Date date) {
        Calendar calendar = Calendar.getInstance();
        if (date != null) {
            calendar.setTime(date);
        }
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }

    /**
     * Date positions from midnight of startDate to midnight of endDate, both included (today for a
     * null date). The step follows the graph mode given as range: one day (up to a week), one week,
     * one calendar month (31 days) or one calendar year (372 days), so month and year positions fall
     * on the first of the month exactly as a "MM-yyyy" parse does. The list holds at least the
     * start.
     *
     * @param startDate first date
     * @param endDate   last date
     * @param span      length the graph page covers (one day, 7, 31 or 372 days)
     * @param range     length of one step of the graph mode
     * @return the positions as Long time stamps in ms (the list is raw because some callers collect
     * it into lists they declare with other element types)
     */
    public static List generateDateLables(Date startDate, Date endDate, long span, long range) {
        List<Long> labels = new ArrayList<Long>();
        Calendar current = startOfDay(startDate);
        long end = startOfDay(endDate != null ? endDate : startDate).getTimeInMillis();
        do {
            labels.add(current.getTimeInMillis());
            if (range >= ONE_YEAR) {
                current.add(Calendar.YEAR, 1);
            } else if (range >= ONE_MONTH) {
                current.add(Calendar.MONTH, 1);
            } else if (range >= ONE_WEEK) {
                current.add(Calendar.DATE, 7);
            } else {
                current.add(Calendar.DATE, 1);
            }
        } while (current.getTimeInMillis() <= end);
        return labels;
    }

    /**
     * Time positions of the day graph: from midnight of startDate to span after midnight of endDate
     * (today for a null date), both ends included. A range of one day gives one position per hour,
     * i.e. 25 positions 00:00 ... 24:00 for a single day; a longer graph mode widens the step in the
     * same proportion (range / 24).
     */
    public static List<Long> generateTimeLables(Date startDate, Date endDate, long span, long range) {
        long step = range / 24;
        return timeLabels(startDate, endDate, span, step > 0 ? step : ONE_HOUR);
    }

    /**
     * As generateTimeLables(Date, Date, long, long); with hourly true the positions are always one
     * hour apart, whatever the range.
     */
    public static List<Long> generateTimeLables(Date startDate, Date endDate, long span, long range, boolean hourly) {
        if (hourly) {
            return timeLabels(startDate, endDate, span, ONE_HOUR);
        }
        return generateTimeLables(startDate, endDate, span, range);
    }

    private static List<Long> timeLabels(Date startDate, Date endDate, long span, long step) {
        List<Long> labels = new ArrayList<Long>();
        long start = startOfDay(startDate).getTimeInMillis();
        long end = startOfDay(endDate != null ? endDate : startDate).getTimeInMillis() + span;
        Calendar current = Calendar.getInstance();
        current.setTimeInMillis(start);
        while (current.getTimeInMillis() <= end) {
            labels.add(current.getTimeInMillis());
            // Stepping in calendar hours keeps the positions on full hours across a DST change.
            current.add(Calendar.MINUTE, (int) (step / (60 * 1000)));
        }
        return labels;
    }

    /**
     * Number of calendar days from startDate to endDate (negative when endDate is earlier); 0 when
     * a date is missing.
     */
    public static int getDaysBetweenTwoDates(Date startDate, Date endDate) {
        if (startDate == null || endDate == null) {
            return 0;
        }
        long start = startOfDay(startDate).getTimeInMillis();
        long end = startOfDay(endDate).getTimeInMillis();
        return (int) Math.round((end - start) / (double) ONE_DAY);
    }

    /**
     * Whole years from startDate to endDate, e.g. the age for a birth date and today.
     */
    public static int getYearsBetweenTwoDates(Date startDate, Date endDate) {
        DateMidnight start = new DateTime(startDate).toDateMidnight();
        DateMidnight end = new DateTime(endDate).toDateMidnight();
        return Years.yearsBetween(start, end).getYears();
    }

    /**
     * Returns [1 January 00:00, 31 December 00:00] of the given year.
     */
    public static List<Date> getYearsStartEndDate(int year) {
        List<Date> dates = new ArrayList<Date>();
        Calendar calendar = startOfDay(null);
        calendar.set(year, Calendar.JANUARY, 1);
        dates.add(calendar.getTime());
        calendar.set(year, Calendar.DECEMBER, 31);
        dates.add(calendar.getTime());
        return dates;
    }

    /**
     * Rounds a data range to a y axis: returns {axis minimum, axis maximum, label step}, the bounds
     * being multiples of the step (1, 2, 2.5 or 5 times a power of ten), about six labels apart.
     */
    public static double[] getYAxisMaxAndMinValues(double minValue, double maxValue) {
        double min = Math.min(minValue, maxValue);
        double max = Math.max(minValue, maxValue);
        double range = niceNumber(max - min > 0 ? max - min : Math.max(Math.abs(max), 1), false);
        double step = niceNumber(range / (Y_LABEL_COUNT - 1), true);
        double axisMin = Math.floor(min / step) * step;
        double axisMax = Math.ceil(max / step) * step;
        if (axisMax <= axisMin) {
            axisMax = axisMin + step;
        }
        return new double[]{axisMin, axisMax, step};
    }

    /**
     * getYAxisMaxAndMinValues for whole numbers.
     */
    public static double[] getYAxisMaxAndMinValues(int minValue, int maxValue) {
        return getYAxisMaxAndMinValues((double) minValue, (double) maxValue);
    }

    /**
     * getYAxisMaxAndMinValues with a whole-number step of at least minimumStep (at least 1).
     * Returns {axis minimum, axis maximum, step}.
     */
    public static int[] getYAxisMaxAndMinValues(int minValue, int maxValue, int minimumStep) {
        double[] axis = getYAxisMaxAndMinValues((double) minValue, (double) maxValue);
        int step = Math.max((int) Math.ceil(axis[2]), Math.max(minimumStep, 1));
        int axisMin = (int) Math.floor(Math.min(minValue, maxValue) / (double) step) * step;
        int axisMax = (int) Math.ceil(Math.max(minValue, maxValue) / (double) step) * step;
        if (axisMax <= axisMin) {
            axisMax = axisMin + step;
        }
        return new int[]{axisMin, axisMax, step};
    }

    /**
     * Label values from start to end (both included) every step.
     */
    public static List<Double> getLabels(int start, int end, int step) {
        List<Double> labels = new ArrayList<Double>();
        int increment = step > 0 ? step : 1;
        for (int value = start; value <= end; value += increment) {
            labels.add((double) value);
        }
        return labels;
    }

    /**
     * Drops every second label (those at odd positions) from the list and returns it, so a crowded
     * axis keeps its first label and every other one after it.
     */
    public static List<Double> removeOddLabels(List<Double> labels) {
        for (int i = labels.size() - 1; i >= 0; i--) {
            if (i % 2 == 1) {
                labels.remove(i);
            }
        }
        return labels;
    }

    /**
     * Rounds value to 1, 2, 5 or 10 times a power of ten (with round, to the nearest of 1, 2, 2.5, 5,
     * 10 at or above it).
     */
    private static double niceNumber(double value, boolean round) {
        double exponent = Math.floor(Math.log10(value));
        double power = Math.pow(10, exponent);
        double fraction = value / power;
        double niceFraction;
        if (round) {
            if (fraction <= 1) {
                niceFraction = 1;
            } else if (fraction <= 2) {
                niceFraction = 2;
            } else if (fraction <= 2.5) {
                niceFraction = 2.5;
            } else if (fraction <= 5) {
                niceFraction = 5;
            } else {
                niceFraction = 10;
            }
        } else {
            if (fraction < 1.5) {
                niceFraction = 1;
            } else if (fraction < 3) {
                niceFraction = 2;
            } else if (fraction < 7) {
                niceFraction = 5;
            } else {
                niceFraction = 10;
            }
        }
        return niceFraction * power;
    }
}
