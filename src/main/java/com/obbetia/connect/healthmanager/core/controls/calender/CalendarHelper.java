package com.obbetia.connect.healthmanager.core.controls.calender;

import java.util.Calendar;
import java.util.Date;

import hirondelle.date4j.DateTime;

/**
 * Conversions between date4j DateTime values and java.util dates for the calendar controls.
 */
public class CalendarHelper {

    /**
     * Returns the java.util.Date of the given date4j DateTime, read in the device time zone. Time
     * parts the DateTime leaves out count as 0.
     */
    public static Date convertDateTimeToDate(DateTime dateTime) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(dateTime.getYear(), dateTime.getMonth() - 1, dateTime.getDay(),
                valueOrZero(dateTime.getHour()), valueOrZero(dateTime.getMinute()),
                valueOrZero(dateTime.getSecond()));
        calendar.set(Calendar.MILLISECOND, valueOrZero(dateTime.getNanoseconds()) / 1000000);
        return calendar.getTime();
    }

    private static int valueOrZero(Integer value) {
        return value == null ? 0 : value;
    }
}
