// Stand-in for the Bluetooth LE devices these machines lack (test scope; README: src/test/java/example/ble/).
package example.ble;

import android.bluetooth.BluetoothGattService;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Stand-in for the Bluetooth LE devices (test scope, see {@link BleDeviceStandIn}): the activity
 * sensors of the AS80 family (service fed0). The app reads today's record and the stored counts
 * from fed2, asks for one step day (one byte, 0 = yesterday) or a block of sleep slots (two bytes,
 * bit 7 set) on fed1 and gets the answer notified there; it writes the user settings (13 bytes) to
 * fed1 and the alarm to fed2.
 */
public class ActivitySensorModel extends DeviceModel {

    public static final UUID ACTIVITY = UUID.fromString("0000fed0-494c-4f47-4943-544543480000");
    public static final UUID HISTORY = UUID.fromString("0000fed1-494c-4f47-4943-544543480000");
    public static final UUID SETTINGS = UUID.fromString("0000fed2-494c-4f47-4943-544543480000");

    /** Slots of sleep sent per answer. */
    public static final int SLOTS_PER_ANSWER = 18;

    public int todaySteps;
    public int todayMinutes;
    public int age = 40;
    public int heightCm = 175;
    public boolean male = true;
    /** Step days, index 0 = yesterday: {steps, minutes}. */
    public final List<int[]> stepDays = new ArrayList<>();
    /** Sleep slots of 10 minutes, index 0 = the latest. */
    public final List<Integer> sleepSlots = new ArrayList<>();
    private byte[] settings = new byte[13];
    private byte[] alarm = new byte[3];

    public byte[] settings() {
        return settings;
    }

    public byte[] alarm() {
        return alarm;
    }

    @Override
    protected List<BluetoothGattService> services() {
        List<BluetoothGattService> list = deviceInformation();
        list.add(service(ACTIVITY, characteristic(HISTORY, WRITE | NOTIFY), characteristic(SETTINGS, READ | WRITE | NOTIFY)));
        return list;
    }

    @Override
    protected byte[] read(UUID c) {
        if (SETTINGS.equals(c)) {
            int stride = ((settings[4] & 0xFF) << 8) | (settings[3] & 0xFF);
            return Packets.activityToday(todaySteps, todayMinutes, settings[5] & 0xFF, stride, male, age, heightCm,
                    stepDays.size(), sleepSlots.size());
        }
        return super.read(c);
    }

    @Override
    protected void onWrite(UUID c, byte[] v) {
        if (SETTINGS.equals(c)) {
            alarm = v;
        } else if (HISTORY.equals(c)) {
            if (v.length == 1) {
                int day = v[0] & 0xFF;
                int[] d = day < stepDays.size() ? stepDays.get(day) : new int[]{0, 0};
                device.notify(HISTORY, Packets.activityStepDay(d[0], d[1], settings));
            } else if (v.length == 2 && (v[0] & 0x80) != 0) {
                int first = (v[0] & 0x7F) | ((v[1] & 0xFF) << 7);
                int n = Math.max(0, Math.min(SLOTS_PER_ANSWER, sleepSlots.size() - first));
                int[] values = new int[n];
                for (int i = 0; i < n; i++) {
                    values[i] = sleepSlots.get(first + i);
                }
                device.notify(HISTORY, Packets.activitySleepSlots(first, values));
            } else if (v.length == 13) {
                settings = v;
            }
        }
    }
}
