// Stand-in for the Bluetooth LE devices these machines lack (test scope; README: src/test/java/example/ble/).
package example.ble;

import android.bluetooth.BluetoothGattService;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.UUID;

/**
 * Stand-in for the Bluetooth LE devices (test scope, see {@link BleDeviceStandIn}): blood pressure
 * monitors (SBM67/68/69, SBM37, SBC53, BM57, BC57, BM77, BC85 ...) with the standard Blood
 * Pressure service. Once the app switches indications on, the monitor sends the readings a test
 * stored and ends the link, as the monitors do after a transfer.
 */
public class BloodPressureModel extends DeviceModel {

    public static final UUID BLOOD_PRESSURE = uuid16(0x1810);
    public static final UUID MEASUREMENT = uuid16(0x2A35);
    public static final UUID FEATURE = uuid16(0x2A49);

    /** One reading in mmHg. */
    public static class Reading {
        public final Calendar time;
        public final int systolic;
        public final int diastolic;
        public final int pulse;
        public final int user;
        public final int status;

        public Reading(Calendar time, int systolic, int diastolic, int pulse, int user, int status) {
            this.time = time;
            this.systolic = systolic;
            this.diastolic = diastolic;
            this.pulse = pulse;
            this.user = user;
            this.status = status;
        }

        public byte[] packet() {
            return Packets.bloodPressureMeasurement(false, systolic, diastolic, (systolic + 2 * diastolic) / 3, time,
                    pulse, user, status);
        }
    }

    private final List<Reading> stored = new ArrayList<>();

    public void store(Reading r) {
        stored.add(r);
    }

    @Override
    protected List<BluetoothGattService> services() {
        List<BluetoothGattService> list = deviceInformation();
        list.add(service(BLOOD_PRESSURE, characteristic(MEASUREMENT, INDICATE), characteristic(FEATURE, READ)));
        return list;
    }

    @Override
    protected int[] advertisedServices() {
        return new int[]{0x1810};
    }

    @Override
    protected byte[] read(UUID c) {
        if (FEATURE.equals(c)) {
            return new byte[]{0x05, 0x00};
        }
        return super.read(c);
    }

    @Override
    protected void onSubscribed(UUID c, boolean enabled) {
        if (MEASUREMENT.equals(c) && enabled) {
            for (Reading r : stored) {
                device.notify(MEASUREMENT, r.packet());
            }
            stored.clear();
            device.later(new Runnable() {
                @Override
                public void run() {
                    device.disconnect();
                }
            });
        }
    }
}
