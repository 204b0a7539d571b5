// Stand-in for the Bluetooth LE devices these machines lack (test scope; README: src/test/java/example/ble/).
package example.ble;

import android.bluetooth.BluetoothGattService;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.UUID;

/**
 * Stand-in for the Bluetooth LE devices (test scope, see {@link BleDeviceStandIn}): the pulse
 * oximeters (PO60 type, SPO55) with service ff12. The app writes the date and time (0x83) on ff01,
 * the oximeter answers ready (0xF3 0x00) on ff02; a request for data (0x99 0x00) starts the stored
 * records, sent as a stream of 20-byte notifications, twelve per request; 0x99 0x01 asks for the
 * next twelve.
 */
public class OximeterModel extends DeviceModel {

    public static final UUID OXIMETER = uuid16(0xFF12);
    public static final UUID REQUEST = uuid16(0xFF01);
    public static final UUID ANSWER = uuid16(0xFF02);

    public static final int NOTIFICATIONS_PER_REQUEST = 12;

    /** One stored session: start and end, SpO2 and pulse maximum, minimum and mean. */
    public static class Session {
        public final Calendar start;
        public final Calendar end;
        public final int spo2Max, spo2Min, spo2Avg, pulseMax, pulseMin, pulseAvg;

        public Session(Calendar start, Calendar end, int spo2Max, int spo2Min, int spo2Avg, int pulseMax, int pulseMin, int pulseAvg) {
            this.start = start;
            this.end = end;
            this.spo2Max = spo2Max;
            this.spo2Min = spo2Min;
            this.spo2Avg = spo2Avg;
            this.pulseMax = pulseMax;
            this.pulseMin = pulseMin;
            this.pulseAvg = pulseAvg;
        }
    }

    private final List<Session> stored = new ArrayList<>();
    private List<byte[]> stream = new ArrayList<>();
    private int sent;

    public void store(Session s) {
        stored.add(s);
    }

    @Override
    protected List<BluetoothGattService> services() {
        List<BluetoothGattService> list = deviceInformation();
        list.add(service(OXIMETER, characteristic(REQUEST, WRITE), characteristic(ANSWER, NOTIFY)));
        return list;
    }

    @Override
    protected void onWrite(UUID c, byte[] v) {
        if (!REQUEST.equals(c) || v.length == 0) {
            return;
        }
        if ((v[0] & 0xFF) == 0x83) {
            device.notify(ANSWER, Packets.OXIMETER_READY);
        } else if ((v[0] & 0xFF) == 0x99 && v.length > 1) {
            if (v[1] == 0) {
                List<byte[]> records = new ArrayList<>();
                for (int i = 0; i < stored.size(); i++) {
                    Session s = stored.get(i);
                    records.add(Packets.oximeterRecord(s.start, s.end, s.spo2Max, s.spo2Min, s.spo2Avg,
                            s.pulseMax, s.pulseMin, s.pulseAvg, i == stored.size() - 1));
                }
                stream = Packets.oximeterNotifications(records);
                if (stream.isEmpty()) {
                    byte[] none = new byte[20];
                    none[0] = (byte) 0xE9;
                    none[1] = 0x40;
                    stream.add(none);
                }
                sent = 0;
            }
            for (int n = 0; n < NOTIFICATIONS_PER_REQUEST && sent < stream.size(); n++) {
                device.notify(ANSWER, stream.get(sent++));
            }
        }
    }
}
