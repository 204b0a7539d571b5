/*
 * Parses temperature frames built by Packets through TemperatureUtilities.parseSFT76Data. Each
 * readable frame should append one TemperatureMeasurement to the api's temperatureMeasurements
 * list. The four frames cover a Celsius ear reading with fever, a Fahrenheit body reading, a frame
 * without its type field and a frame of zeros. The test checks the unit conversion both ways, the
 * type code, the fever flag and the date and time strings.
 */
package com.dalnenor.bleapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.List;

import example.ble.Packets;

@RunWith(RobolectricTestRunner.class)
public class TemperatureUtilitiesTest {

    @Test
    public void readsCelsiusAndFahrenheitWithTypeFeverAndTime() throws Exception {
        BluetoothLeApi api = Calls.api();
        // Results are not returned; they collect in the api object's temperatureMeasurements list,
        // which the test reads afterwards.
        TemperatureUtilities utilities = new TemperatureUtilities(api);
        Calendar time = Calendar.getInstance();
        time.set(2024, Calendar.MARCH, 5, 21, 7, 9);

        utilities.parseSFT76Data(null, Packets.temperatureMeasurement(38.4, false, time, Packets.TEMPERATURE_EAR, true));
        // 98.6 °F converts to (98.6 − 32) / 1.8 = 37.0 °C, the value asserted at 342.
        utilities.parseSFT76Data(null, Packets.temperatureMeasurement(98.6, true, time, Packets.TEMPERATURE_BODY, false));
        byte[] noType = Packets.temperatureMeasurement(36.7, false, time, Packets.TEMPERATURE_EAR, false);
        // Clearing bit 0x04 of the flags byte leaves the frame without a type, which must read
        // back as type 0.
        noType[0] &= ~0x04;
        utilities.parseSFT76Data(null, noType);
        // Twelve zero bytes must add nothing, which is why the list holds three entries.
        utilities.parseSFT76Data(null, new byte[12]);

        List<TemperatureMeasurement> list = api.temperatureMeasurements;
        assertEquals(3, list.size());
        TemperatureMeasurement ear = list.get(0);
        assertEquals(38.4, ear.getCelsius(), 1e-9);
        // 38.4 × 1.8 + 32 = 101.12.
        assertEquals(101.12, ear.getFahrenheit(), 1e-9);
        assertEquals(2, ear.getMeasurementType());
        assertTrue(ear.getHasFever());
        // The date string is the measurement's day at midnight; the full clock time lives in the
        // measurement-time string.
        assertEquals("2024-03-05 00:00:00", ear.getMeasurementDate());
        assertEquals("2024-03-05 21:07:09", ear.getMeasurementTime());
        TemperatureMeasurement body = list.get(1);
        assertEquals(37.0, body.getCelsius(), 1e-9);
        assertEquals(98.6, body.getFahrenheit(), 1e-9);
        assertEquals(1, body.getMeasurementType());
        assertFalse(body.getHasFever());
        assertEquals(0, list.get(2).getMeasurementType());
    }
}
