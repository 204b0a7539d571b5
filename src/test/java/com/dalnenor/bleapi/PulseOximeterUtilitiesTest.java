/*
 * Builds three oximeter records with Packets, splits them into notifications cut or padded to 20
 * bytes, and joins them into one stream for PulseOximeterUtilities.getModelData. That call must
 * return one POMeasurements per session, carrying start and end times and SpO2 and pulse
 * statistics. The record dated two days ahead must be left out. A buffer of zeros must yield no
 * session.
 */
package com.dalnenor.bleapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dalnenor.bleapi.enums.POMeasurements;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import example.ble.Packets;

@RunWith(RobolectricTestRunner.class)
public class PulseOximeterUtilitiesTest {

    @Test
    public void splitsTheReceivedStreamIntoSessionsAndDropsFutureOnes() throws Exception {
        List<byte[]> records = new ArrayList<>();
        // The six numbers are, in the order the night's asserts read them, SpO2 max, min and
        // average, then pulse max, min and average.
        records.add(Packets.oximeterRecord(at(2024, 3, 5, 22, 10, 5), at(2024, 3, 6, 6, 40, 0), 99, 91, 96, 140, 52, 130, false));
        records.add(Packets.oximeterRecord(at(2024, 3, 6, 9, 0, 0), at(2024, 3, 6, 9, 1, 30), 98, 94, 97, 88, 60, 70, false));
        Calendar future = Calendar.getInstance();
        future.add(Calendar.DAY_OF_MONTH, 2);
        // Start and end both lie two days after now, so this record is the one getModelData must
        // drop.
        records.add(Packets.oximeterRecord(future, future, 97, 95, 96, 80, 70, 75, true));
        // As BluetoothLeApi keeps them: every notification cut or padded to 20 bytes.
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // Arrays.copyOf pads a shorter notification with zero bytes and cuts a longer one, so
        // every chunk in the stream is exactly 20 bytes.
        for (byte[] n : Packets.oximeterNotifications(records)) {
            stream.write(Arrays.copyOf(n, 20));
        }

        List<POMeasurements> sessions = new PulseOximeterUtilities().getModelData(stream.toByteArray());

        // Two sessions, not three: the night and the morning reading remain once the future record
        // is dropped.
        assertEquals(2, sessions.size());
        POMeasurements night = sessions.get(0);
        // The start date is the start time's day at midnight, while the start time keeps the full
        // clock time.
        assertEquals("2024-03-05 00:00:00", night.getStartDate());
        assertEquals("2024-03-05 22:10:05", night.getStartTime());
        assertEquals("2024-03-06 06:40:00", night.getEndTime());
        assertEquals(99, night.getSPO2MaxVal());
        assertEquals(91, night.getSPO2MinVal());
        assertEquals(96, night.getSPO2AvgVal());
        assertEquals(140, night.getPulseMaxVal());
        assertEquals(52, night.getPulseMinVal());
        assertEquals(130, night.getPulseAvgVal());
        assertEquals(88, sessions.get(1).getPulseMaxVal());
        // 23 zero bytes must produce an empty list, not an exception and not a session of zeros.
        assertTrue(new PulseOximeterUtilities().getModelData(new byte[23]).isEmpty());
    }

    /**
     * Takes a 1-based month and subtracts one for Calendar's 0-based months; milliseconds keep
     * whatever getInstance() read from the clock.
     */
    private static Calendar at(int y, int mo, int d, int h, int mi, int s) {
        Calendar c = Calendar.getInstance();
        c.set(y, mo - 1, d, h, mi, s);
        return c;
    }
}
