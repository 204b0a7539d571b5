/*
 * Feeds frames built by Packets into ScaleUtilities.parseData and checks the BleScaleCallbacks
 * calls that a Calls proxy records. The calls cover a finished measurement, the stored measurement
 * history, the user list, a live weight and a command reply. A live weight under the 0xE7 header
 * goes through parseDataForGS485 instead. Each check reads the arguments of the newest call of one
 * name, so later frames leave earlier results in place.
 */
package com.dalnenor.bleapi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.dalnenor.bleapi.interfaces.BleScaleCallbacks;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

import example.ble.Packets;

@RunWith(RobolectricTestRunner.class)
public class ScaleUtilitiesTest {

    /**
     * A user id with a distinct value in every byte, so a byte-order slip in the frames would
     * change it.
     */
    private static final long USER = 0x0102030405060708L;

    @Test
    public void bf800FramesBecomeScaleCallbacks() throws Exception {
        Calls calls = new Calls();
        // The callbacks are a dynamic proxy over Calls, so each callback only records its name and
        // arguments and returns null.
        ScaleUtilities scale = new ScaleUtilities(Calls.api(), null, Calls.of(BleScaleCallbacks.class, calls));
        Packets.Weighing a = new Packets.Weighing(1709623815L, 80.45, 512, 25.3, 55.1, 38.2, 3.15, 1780, 2450, 24.8);
        Packets.Weighing b = new Packets.Weighing(1709710215L, 79.9, 498, 24.9, 55.6, 38.5, 3.1, 1775, 2440, 24.6);

        // The finished measurement may span several frames; the callback is expected once all of
        // them have been parsed.
        for (byte[] frame : Packets.bf800FinishedMeasurement(0xF7, USER, 2, a)) {
            scale.parseData(null, frame, (byte) 0);
        }
        Object[] m = calls.last("didFinishMeasurementOnTimestamp");
        // Seconds become milliseconds (1709623815 becomes 1709623815000). The last Weighing value,
        // 24.8, comes back fourth, as a float. The user id and index 2 close the list.
        assertArrayEquals(new Object[]{1709623815000L, 80.45, 512, 24.8f, 25.3f, 55.1f, 38.2f, 3.15f, 1780, 2450, USER, 2}, m);

        List<byte[]> stored = Packets.bf800UserMeasurements(0xF7, Arrays.asList(a, b));
        for (byte[] frame : stored) {
            scale.parseData(null, frame, (byte) 0);
        }
        Object[] h = calls.last("didGetUserMeasurementsTimeStamps");
        // History arrives as parallel arrays, one element per stored weighing, in the order a then
        // b.
        assertArrayEquals(new long[]{1709623815000L, 1709710215000L}, (long[]) h[0]);
        assertArrayEquals(new double[]{80.45, 79.9}, (double[]) h[1], 1e-9);
        assertArrayEquals(new int[]{512, 498}, (int[]) h[2]);
        assertArrayEquals(new float[]{55.1f, 55.6f}, (float[]) h[5], 1e-4f);
        assertArrayEquals(new float[]{3.15f, 3.1f}, (float[]) h[7], 1e-4f);
        assertEquals(2, h[10]);

        scale.parseData(null, Packets.bf800UserListEntry(0xF7, 2, 1, USER, "ABC"), (byte) 0);
        // This entry claims index 9 of a list of 2 and does not appear in the result; entries 1
        // and 2 come back in index order.
        scale.parseData(null, Packets.bf800UserListEntry(0xF7, 2, 9, 7L, "XYZ"), (byte) 0);
        scale.parseData(null, Packets.bf800UserListEntry(0xF7, 2, 2, 99L, "DEF"), (byte) 0);
        Object[] users = calls.last("didGetUUIDsListOfUsers");
        assertArrayEquals(new long[]{USER, 99L}, (long[]) users[0]);
        assertArrayEquals(new String[]{"ABC", "DEF"}, (String[]) users[1]);

        scale.parseData(null, Packets.bf800LiveWeight(0xF7, 81.2, false), (byte) 0);
        assertArrayEquals(new Object[]{81.2, false}, calls.last("didGetLiveWeight"));
        scale.parseData(null, Packets.bf800Reply(0xF7, 0x31, 0), (byte) 0);
        // The reply's command and status bytes come back as the two int arguments of
        // scaleAcknowledgedCommand.
        assertArrayEquals(new Object[]{0x31, 0}, calls.last("scaleAcknowledgedCommand"));
        // The 0xE7 models: same frames under their own header.
        scale.parseDataForGS485(null, Packets.bf800LiveWeight(0xE7, 64.05, true), (byte) 0);
        assertArrayEquals(new Object[]{64.05, true}, calls.last("didGetLiveWeight"));
        // The status byte advertised in service UUID 0000fe0d: known data, pairing bit, one unknown.
        assertEquals(0x0D, ScaleUtilities.getAdvertisementByte('0', 'd'));
    }
}
