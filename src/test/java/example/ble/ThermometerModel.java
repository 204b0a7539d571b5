// Stand-in for the Bluetooth LE devices these machines lack (test scope; README: src/test/java/example/ble/).
package example.ble;

import android.bluetooth.BluetoothGattService;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.UUID;

/**
 * Stand-in for the Bluetooth LE devices (test scope, see {@link BleDeviceStandIn}): the
 * thermometers SFT76 and SFT81 with the Health Thermometer service. Once the app switches
 * indications on, the thermometer sends the readings a test stored and ends the link.
 */
public class ThermometerModel extends DeviceModel {

    public static final UUID THERMOMETER = uuid16(0x1809);
    public static final UUID MEASUREMENT = uuid16(0x2A1C);

    /** One reading, in the unit the thermometer is set to. */
    public static class Reading {
        public final Calendar time;
        public final double value;
        public final boolean fahrenheit;
        public final int type;
        public final boolean fever;

        public Reading(Calendar time, double value, boolean fahrenheit, int type, boolean fever) {
            this.time = time;
            this.value = value;
            this.fahrenheit = fahrenheit;
            this.type = type;
            this.fever = fever;
        }

        public byte[] packet() {
            return Packets.temperatureMeasurement(value, fahrenheit, time, type, fever);
        }
    }

    private final List<Reading> stored = new ArrayList<>();

    public void store(Reading r) {
        stored.add(r);
    }

    @Override
    protected List<BluetoothGattService> services() {
        List<BluetoothGattService> list = deviceInformation();
        list.add(service(THERMOMETER, characteristic(MEASUREMENT, INDICATE)));
        return list;
    }

    @Override
    protected int[] advertisedServices() {
        return new int[]{0x1809};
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
