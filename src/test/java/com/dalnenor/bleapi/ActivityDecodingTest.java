/*
 * Drives the activity decoders with packets built by Packets and checks what reaches the callers.
 * The first test feeds ActivitySensorUtilities directly and records each callback through a Calls
 * proxy. Before history packets are parsed, it sets currentAS80Task on the shared BluetoothLeApi
 * to choose how they are read. The second test pushes a whole day of detail blocks through the
 * GATT callback of a ScannerServiceSAS89. It then reads the results back from the broadcast
 * intents, decoding their JSON extras with Gson.
 */
package com.dalnenor.bleapi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Intent;

import com.dalnenor.bleapi.interfaces.BleActivitySensorCallBacks;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import example.ble.Packets;
import example.ble.WatchModel;

@RunWith(RobolectricTestRunner.class)
public class ActivityDecodingTest {

    /** AS80 family: today's record, step days and sleep slots read through ActivitySensorUtilities. */
    @Test
    public void sensorRecordsBecomeStepDaysAndDatedSleepSlots() throws Exception {
        BluetoothLeApi api = Calls.api();
        Calls calls = new Calls();
        // The proxy logs every callback invocation into calls, so the test can look each one up by
        // method name with last and count.
        BleActivitySensorCallBacks callbacks = Calls.of(BleActivitySensorCallBacks.class, calls);
        api.setBleActivitySensorCallBacksListener(callbacks);
        ActivitySensorUtilities utilities = new ActivitySensorUtilities(api, callbacks);

        utilities.parseActivityUserSettingsData(Packets.activityToday(5234, 61, 4, 70, true, 40, 180, 2, 20));
        // A five-byte all-zero packet must produce no callback, which is why the count below stays
        // at one.
        utilities.parseActivityUserSettingsData(new byte[5]);
        Object[] today = calls.last("didGetActivityDataForToday");
        assertEquals(1, calls.count("didGetActivityDataForToday"));
        // The first argument holds the step count in its first three bytes, least significant
        // first: 5234 is 0x001472, so the bytes are 0x72, 0x14, 0x00.
        assertEquals(5234, (((byte[]) today[0])[2] & 0xFF) << 16 | (((byte[]) today[0])[1] & 0xFF) << 8 | (((byte[]) today[0])[0] & 0xFF));
        assertEquals(2, today[1]);
        assertEquals(20, today[2]);

        // History packets are interpreted according to the task set on the api, so it must be set
        // before parsing.
        api.currentAS80Task = BluetoothLeApi.READING_STEP_DATA;
        byte[] day1 = Packets.activityStepDay(8000, 75, new byte[13]);
        byte[] day2 = Packets.activityStepDay(6500, 60, new byte[13]);
        utilities.parseActivityHistoryData(day1);
        utilities.parseActivityHistoryData(day2);
        byte[][] steps = (byte[][]) calls.last("didGetStepData")[0];
        // Each step-day packet is reported unchanged, in arrival order, so the callback gets both
        // raw arrays.
        assertArrayEquals(new byte[][]{day1, day2}, steps);

        utilities.getSleepForParticularTime(0);
        Calendar zero = Calendar.getInstance();
        zero.set(Calendar.SECOND, 0);
        zero.set(Calendar.MILLISECOND, 0);
        // Slot 0 is expected at the current time rounded down to a 10-minute mark; for example,
        // 14:37:25 becomes 14:30:00.
        zero.add(Calendar.MINUTE, -zero.get(Calendar.MINUTE) % 10);
        api.currentAS80Task = BluetoothLeApi.READING_SLEEP_DATA;
        int[] first = new int[18];
        Arrays.fill(first, 10);
        first[0] = 7;
        // The first packet starts at slot 0 and carries 18 values, the first of which is 7.
        utilities.parseActivityHistoryData(Packets.activitySleepSlots(0, first));
        // Results are reported only once the transfer ends, and 18 slots is not yet the end.
        assertNull(calls.last("didGetSleepMeasurements"));
        // Offset 18 with two more values brings the total to 20 slots and finishes the read.
        utilities.parseActivityHistoryData(Packets.activitySleepSlots(18, 30, 31));

        @SuppressWarnings("unchecked")
        Map<String, Map<String, Integer>> sleep = (Map<String, Map<String, Integer>>) calls.last("didGetSleepMeasurements")[0];
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd 00:00:00", Locale.getDefault());
        SimpleDateFormat slot = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        int slots = 0;
        // Slots are grouped under the midnight of their own day, so a night that crosses midnight
        // splits over two keys; counting across all keys keeps the check independent of the clock.
        for (Map<String, Integer> m : sleep.values()) {
            slots += m.size();
        }
        assertEquals(20, slots);
        assertEquals(7, (int) sleep.get(day.format(zero.getTime())).get(slot.format(zero.getTime())));
        // Slots run backwards from slot 0 in 10-minute steps, so slot 19 lies 190 minutes (19 ×
        // 600000 ms) earlier.
        Date last = new Date(zero.getTimeInMillis() - 19 * 600000L);
        assertEquals(31, (int) sleep.get(day.format(last)).get(slot.format(last)));
        assertEquals(1, calls.count("onStopReadingSleepData"));
    }

    /** Watches SAS8x/SAS89: a day's quarter-hour details become 30-minute step buckets and 10-minute sleep slots. */
    @Test
    public void watchDetailsBecomeStepBucketsAndSleepSlots() {
        Application app = RuntimeEnvironment.getApplication();
        ScannerServiceSAS89 service = Robolectric.buildService(ScannerServiceSAS89.class).create().get();
        BluetoothGattCharacteristic answer = new BluetoothGattCharacteristic(WatchModel.ANSWER,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
        android.bluetooth.BluetoothGatt gatt = ShadowBluetoothGatt.newInstance(
                BluetoothAdapter.getDefaultAdapter().getRemoteDevice("C4:BE:84:00:00:89"));
        Calendar date = Calendar.getInstance();
        date.set(2024, Calendar.MARCH, 5);
        WatchModel.Day d = new WatchModel.Day(date);
        // Blocks are quarter hours counted from midnight: block 40 is 10:00, 41 is 10:15 and 42 is
        // 10:30.
        d.steps[40] = 300;
        d.steps[41] = 200;
        d.steps[42] = 100;
        d.blockCalories[40] = 1500;
        d.blockCalories[42] = 500;
        d.blockDistance[40] = 25;
        d.blockDistance[42] = 8;
        // Sleep values in blocks 4 to 7 cover 01:00 to 02:00.
        for (int b = 4; b < 8; b++) {
            d.sleep[b] = new int[]{5, 12, 12, 40, 7, 7, 3, 9 + b};
        }
        // The last day of a transfer, so its end reports the results.
        ScannerServiceSAS89.dayIncrement = 30;

        // All 96 quarter-hour blocks of the day are sent, empty ones included, as one notification
        // each.
        for (int b = 0; b < 96; b++) {
            answer.setValue(Packets.watchDetailBlock(date, b, d.steps[b], d.blockCalories[b], d.blockDistance[b], d.sleep[b]));
            service.mBluetoothGattCallback.onCharacteristicChanged(gatt, answer);
        }

        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        ASMeasurement[] days = null;
        Map<String, Map<String, Integer>> sleep = null;
        for (Intent i : sent) {
            // Only the last intent of each action is kept.
            if ("com.dalnenor.bleapi.ScannerServiceSAS89.sas89_getTotalActivityData".equals(i.getAction())) {
                days = new Gson().fromJson(i.getStringExtra("steps"), ASMeasurement[].class);
            } else if ("com.dalnenor.bleapi.ScannerServiceSAS89.sas89_getDetailSleep".equals(i.getAction())) {
                sleep = new Gson().fromJson(i.getStringExtra("sleepMasterData"),
                        new TypeToken<Map<String, Map<String, Integer>>>() { }.getType());
            }
        }
        assertEquals(1, days.length);
        assertEquals("2024-03-05 00:00:00", days[0].getMeasurementDate());
        // The total is 300 + 200 + 100 steps. Calories of 1500 + 500 = 2000 give 20.0 kcal, and a
        // distance of 25 + 8 = 33 gives 0.33 km, so both are read in hundredths.
        assertEquals(600, days[0].getTotalSteps());
        assertEquals(20.0, days[0].getDailyKKcal(), 1e-9);
        assertEquals(0.33, days[0].getTotalDistanceKm(), 1e-9);
        // Blocks 40 and 41 share the 10:00 half hour and block 42 falls in 10:30, giving two
        // buckets; the first holds 300 + 200 = 500 steps.
        assertEquals(2, days[0].getASMeasurementDetails().size());
        int tenToHalfPast = 0;
        for (ASMeasurementDetail detail : days[0].getASMeasurementDetails()) {
            if ("2024-03-05 10:00:00".equals(detail.getMeasurementTimeWithDate())) {
                tenToHalfPast = detail.getStepWalked();
            }
        }
        assertEquals(500, tenToHalfPast);
        Map<String, Integer> night = sleep.get("2024-03-05 00:00:00");
        // Four quarter hours give six 10-minute slots, from 01:00 to 01:50.
        assertEquals(6, night.size());
        assertEquals(40, (int) night.get("2024-03-05 01:00:00"));
        assertEquals(40, (int) night.get("2024-03-05 01:50:00"));
    }
}
