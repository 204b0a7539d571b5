// Stand-in for the Bluetooth LE devices these machines lack (test scope; README: src/test/java/example/ble/).
package example.ble;

import android.bluetooth.BluetoothGattService;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.UUID;

/**
 * Stand-in for the Bluetooth LE devices (test scope, see {@link BleDeviceStandIn}): the watches
 * SAS80, SAS82, SAS87, SAS88 and SAS89 (service fff0; 16-byte requests written to fff6, answers
 * notified on fff7, first byte the request's code). The days a test stores answer the totals (0x07)
 * and detail (0x43) requests by day index (0 = today); today's totals (0x48) and the time (0x41)
 * are answered too, any other request with its code (done).
 */
public class WatchModel extends DeviceModel {

    public static final UUID WATCH = uuid16(0xFFF0);
    public static final UUID REQUEST = uuid16(0xFFF6);
    public static final UUID ANSWER = uuid16(0xFFF7);

    /**
     * One day on the watch: totals and, per quarter hour, steps, calories, distance or sleep.
     * Calories count in 1/100 kcal, distance in 1/100 km.
     */
    public static class Day {
        public final Calendar date;
        public int calories;
        public int distance;
        public int activeMinutes;
        public int sleepMinutes;
        public final int[] steps = new int[96];
        public final int[] blockCalories = new int[96];
        public final int[] blockDistance = new int[96];
        public final int[][] sleep = new int[96][];

        public Day(Calendar date) {
            this.date = date;
        }

        public int totalSteps() {
            int sum = 0;
            for (int s : steps) {
                sum += s;
            }
            return sum;
        }
    }

    /** Stored days, index 0 = today. */
    public final List<Day> days = new ArrayList<>();
    public String version = "V1.00";

    @Override
    protected List<BluetoothGattService> services() {
        List<BluetoothGattService> list = deviceInformation();
        list.add(service(WATCH, characteristic(REQUEST, WRITE), characteristic(ANSWER, NOTIFY)));
        return list;
    }

    @Override
    protected void onWrite(UUID c, byte[] v) {
        if (!REQUEST.equals(c) || v.length == 0) {
            return;
        }
        int code = v[0] & 0xFF;
        int index = v.length > 1 ? v[1] & 0xFF : 0;
        Day day = index < days.size() ? days.get(index) : null;
        switch (code) {
            case 0x07:
                if (day == null) {
                    device.notifyAll(ANSWER, Packets.watchDayTotals(index, null, 0, 0, 0, 0, 0));
                } else {
                    device.notifyAll(ANSWER, Packets.watchDayTotals(index, day.date, day.totalSteps(), day.calories,
                            day.distance, day.activeMinutes, day.sleepMinutes));
                }
                break;
            case 0x43:
                if (day == null) {
                    device.notify(ANSWER, Packets.watchNoDetails());
                } else {
                    for (int b = 0; b < 96; b++) {
                        device.notify(ANSWER, Packets.watchDetailBlock(day.date, b, day.steps[b], day.blockCalories[b],
                                day.blockDistance[b], day.sleep[b]));
                    }
                }
                break;
            case 0x48: {
                Day today = days.isEmpty() ? null : days.get(0);
                device.notify(ANSWER, today == null ? Packets.watchCurrentDay(0, 0, 0, 0)
                        : Packets.watchCurrentDay(today.totalSteps(), today.calories, today.distance, today.activeMinutes));
                break;
            }
            case 0x41:
                device.notify(ANSWER, Packets.watchTime(Calendar.getInstance()));
                break;
            case 0x27: {
                Packets.Bytes b = new Packets.Bytes().u8(0x27);
                for (int i = 0; i < 5; i++) {
                    b.u8(i < version.length() ? version.charAt(i) : ' ');
                }
                device.notify(ANSWER, Packets.frame16(b));
                break;
            }
            default:
                device.notify(ANSWER, Packets.frame16(new Packets.Bytes().u8(code)));
                break;
        }
    }
}
