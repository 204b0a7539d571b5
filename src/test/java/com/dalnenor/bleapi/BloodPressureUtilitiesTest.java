/*
 * Checks that the four blood-pressure parsers of BloodPressureUtilities decode the same packets
 * alike. Each parser gets three packets: an mmHg packet with a time stamp and status flags, a kPa
 * packet without a time stamp, and a 10-byte cut of the first. Every result lands in the static
 * list BluetoothLeApi.bloodPressureMeasurements, which all parsers share, so each parser's entries
 * follow those of the one before.
 */
package com.dalnenor.bleapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import example.ble.Packets;

@RunWith(RobolectricTestRunner.class)
public class BloodPressureUtilitiesTest {

    @Test
    public void everyParserReadsTheStandardMeasurementAndDropsShortOnes() {
        BloodPressureUtilities utilities = new BloodPressureUtilities(null);
        Calendar time = Calendar.getInstance();
        time.set(2024, Calendar.MARCH, 5, 7, 30, 15);
        // Milliseconds are zeroed so that the decoded date can compare equal to this time.
        time.set(Calendar.MILLISECOND, 0);
        byte[] mmHg = Packets.bloodPressureMeasurement(false, 128, 82, 97, time, 71, 2,
                Packets.BP_IRREGULAR_PULSE | Packets.BP_RESTING);
        byte[] kPa = Packets.bloodPressureMeasurement(true, 16, 11, 13, null, 64, 1, 0);
        // The list is static, so it is cleared to drop any entries left by earlier tests.
        List<BloodPressureMeasurement> list = BluetoothLeApi.bloodPressureMeasurements;
        list.clear();

        for (int parser = 0; parser < 4; parser++) {
            // The 10-byte copy is too short and must add nothing to the list.
            for (byte[] packet : new byte[][]{mmHg, kPa, Arrays.copyOf(mmHg, 10)}) {
                switch (parser) {
                    case 0: utilities.parseDataForSBM67(null, packet); break;
                    case 1: utilities.parseDataForSBM37(null, packet); break;
                    case 2: utilities.parseDataForSBC53(null, packet); break;
                    default: utilities.parseData(null, packet); break;
                }
            }
            // Each parser adds exactly two entries, so after parser n the list holds 2(n + 1) and
            // that parser's own pair starts at index 2n; for example, parser 2 adds indices 4 and
            // 5.
            assertEquals("parser " + parser, 2 * (parser + 1), list.size());
            BloodPressureMeasurement a = list.get(2 * parser);
            BloodPressureMeasurement b = list.get(2 * parser + 1);
            String p = "parser " + parser;
            assertEquals(p, 128, a.getSystolic());
            assertEquals(p, 82, a.getDiastolic());
            assertEquals(p, 71, a.getPulse());
            assertEquals(p, 2, a.getUserOnMemory());
            assertEquals(p, time.getTime(), a.getMeasurementDate());
            assertTrue(p, a.isHeartRhythmDisorder());
            assertTrue(p, a.isRestingIndicator());
            // kPa converted to mmHg and cut to whole numbers: 16 kPa is 120.01 mmHg, 11 kPa 82.5.
            assertEquals(p, 120, b.getSystolic());
            assertEquals(p, 82, b.getDiastolic());
            assertEquals(p, 64, b.getPulse());
            assertEquals(p, 1, b.getUserOnMemory());
            // With no time stamp in the packet, the date stays null.
            assertNull(p, b.getMeasurementDate());
            assertFalse(p, b.isHeartRhythmDisorder());
            assertFalse(p, b.isRestingIndicator());
        }
    }
}
