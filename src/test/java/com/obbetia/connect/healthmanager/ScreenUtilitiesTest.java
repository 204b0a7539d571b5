/*
 * Checks the temperature, water-volume, date, age and connection-time helpers of
 * com.cydezo.util.Utilities under Robolectric. The helpers read static fields of Constants
 * (METRIC_FORMAT, DOB, TIME_FORMAT, DATE_FORMAT), so each test sets them before the calls that
 * depend on them. The date test pins the default time zone and restores it in finally.
 */
package com.obbetia.connect.healthmanager;

import static org.junit.Assert.assertEquals;

import com.cydezo.util.Utilities;
import com.obbetia.connect.healthmanager.core.util.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/** Unit and date conversions of com.cydezo.util.Utilities that the temperature, water and device screens use. */
@RunWith(RobolectricTestRunner.class)
public class ScreenUtilitiesTest {

    @Test
    public void temperaturesAndWaterConvertBothWays() {
        assertEquals(98.6, Utilities.getFahrenheitFromCelsius(37), 1e-9);
        assertEquals(37.0, Utilities.getCelsiusFromFahrenheit(98.6), 1e-9);
        // METRIC_FORMAT is shared global state read by both water conversions; in metric, 8
        // glasses give 2.0, which is 0.25 per glass.
        Constants.METRIC_FORMAT = Constants.METRIC;
        assertEquals(2.0, Utilities.getUnitWaterFromGlassesConsumed(8), 0);
        assertEquals(8, Utilities.getGlassesConsumedFromUnitWater(2.0));
        // Any non-metric value switches to 8.5 per glass (8 give 68.0); 12.0 / 8.5 ≈ 1.41 comes
        // back as a whole 1 glass.
        Constants.METRIC_FORMAT = "Imperial";
        assertEquals(68.0, Utilities.getUnitWaterFromGlassesConsumed(8), 0);
        assertEquals(1, Utilities.getGlassesConsumedFromUnitWater(12.0));
    }

    @Test
    public void datesFormatForStorageAndDisplay() {
        TimeZone zone = TimeZone.getDefault();
        // Berlin is UTC+1 in mid-March 2024, so local 14:35:20 must appear as 13:35:20 in the UTC
        // string.
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Berlin"));
        try {
            Calendar c = Calendar.getInstance();
            c.set(2024, Calendar.MARCH, 13, 14, 35, 20);
            assertEquals("2024-03-13 14:35:20", Utilities.stringFromDate(c.getTime(), false));
            // With true the time is cut to local midnight, which in UTC falls on the previous day
            // at 23:00.
            assertEquals("2024-03-13 00:00:00", Utilities.stringFromDate(c.getTime(), true));
            assertEquals("2024-03-13 13:35:20", Utilities.getUtcFormat(c.getTime(), false));
            assertEquals("2024-03-12 23:00:00", Utilities.getUtcFormat(c.getTime(), true));
            // 1445 minutes is 24 h 5 min, so the hour wraps to "00"; without padding, 300 gives
            // "5", yet 65 still gives a padded "05".
            assertEquals("00", Utilities.convertMinutesIntoHour(1445, true));
            assertEquals("5", Utilities.convertMinutesIntoHour(300, false));
            assertEquals("05", Utilities.convertMinutesIntoMinutes(65, false));

            String born = GewichtCalculationsTest.bornYearsAgo(30);
            // The same birth date in three forms must all give age 30: as returned, cut to its
            // first 19 characters, and with 'T' replaced by a space.
            for (String dob : new String[] { born, born.substring(0, 19), born.replace('T', ' ').substring(0, 19) }) {
                Constants.DOB = dob;
                assertEquals(dob, 30, Utilities.getAgeFromDOB());
            }

            Constants.TIME_FORMAT = "24-hours";
            Constants.DATE_FORMAT = "MM.dd.yyyy";
            // A time one minute ago is shown as HH:mm under the 24-hours setting.
            c.setTime(new Date(System.currentTimeMillis() - 60_000));
            assertEquals(String.format("%02d:%02d", c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE)),
                    Utilities.getFormattedConnectionStatusTime(c.getTime()));
            // Two days back, the date is shown in the DATE_FORMAT order with a two-digit year.
            c.add(Calendar.DATE, -2);
            assertEquals(String.format("%02d.%02d.%02d", c.get(Calendar.MONTH) + 1, c.get(Calendar.DATE), c.get(Calendar.YEAR) % 100),
                    Utilities.getFormattedConnectionStatusTime(c.getTime()));
            // A future time yields an empty string.
            assertEquals("", Utilities.getFormattedConnectionStatusTime(new Date(System.currentTimeMillis() + 60_000)));
        } finally {
            // Restores the zone so that later tests see the real default.
            TimeZone.setDefault(zone);
        }
    }
}
