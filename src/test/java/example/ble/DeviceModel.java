// Stand-in for the Bluetooth LE devices these machines lack (test scope; README: src/test/java/example/ble/).
package example.ble;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Stand-in for the Bluetooth LE devices (test scope, see {@link BleDeviceStandIn}): what one model
 * of device offers (its GATT services and advertisement) and how it answers what the app writes
 * and reads. Subclasses hold the values a test gives them and turn them into packets with
 * {@link Packets}.
 */
public abstract class DeviceModel {

    public static final UUID CLIENT_CONFIG = uuid16(0x2902);
    public static final UUID DEVICE_INFORMATION = uuid16(0x180A);
    public static final UUID FIRMWARE_REVISION = uuid16(0x2A26);
    public static final UUID SOFTWARE_REVISION = uuid16(0x2A28);
    public static final UUID HARDWARE_REVISION = uuid16(0x2A27);
    public static final UUID BATTERY_SERVICE = uuid16(0x180F);
    public static final UUID BATTERY_LEVEL = uuid16(0x2A19);

    protected static final int READ = BluetoothGattCharacteristic.PROPERTY_READ;
    protected static final int WRITE = BluetoothGattCharacteristic.PROPERTY_WRITE;
    protected static final int NOTIFY = BluetoothGattCharacteristic.PROPERTY_NOTIFY;
    protected static final int INDICATE = BluetoothGattCharacteristic.PROPERTY_INDICATE;

    /** The device this model runs in; set when the stand-in is made. */
    protected BleDeviceStandIn device;

    public String firmwareRevision = "1.0.0";
    public String softwareRevision = "1.0.0";
    public int batteryLevel = 80;

    void attach(BleDeviceStandIn device) {
        this.device = device;
    }

    /** Whether the device comes already paired with the phone. */
    protected boolean startsBonded() {
        return true;
    }

    /** The GATT services, built afresh for every connection. */
    protected abstract List<BluetoothGattService> services();

    /** 16-bit service UUIDs to advertise, besides the name. */
    protected int[] advertisedServices() {
        return new int[0];
    }

    /** Manufacturer data to advertise, or null. */
    protected byte[] manufacturerData() {
        return null;
    }

    /** The value the device answers a read with; null keeps the characteristic's value. */
    protected byte[] read(UUID characteristic) {
        if (FIRMWARE_REVISION.equals(characteristic)) {
            return firmwareRevision.getBytes();
        } else if (SOFTWARE_REVISION.equals(characteristic)) {
            return softwareRevision.getBytes();
        } else if (HARDWARE_REVISION.equals(characteristic)) {
            return "1".getBytes();
        } else if (BATTERY_LEVEL.equals(characteristic)) {
            return new byte[]{(byte) batteryLevel};
        }
        return null;
    }

    /** The app wrote a value. */
    protected void onWrite(UUID characteristic, byte[] value) {
    }

    /** The app switched notifications or indications of a characteristic on (or off). */
    protected void onSubscribed(UUID characteristic, boolean enabled) {
    }

    /** The link came up. */
    protected void onConnected() {
    }

    /** The phone and the device were paired (the user entered the device's PIN). */
    protected void onBonded() {
    }

    //////////////////////////////////////////////////////////////////////////////////////////////
    //  Helpers for the GATT table
    //////////////////////////////////////////////////////////////////////////////////////////////

    public static UUID uuid16(int value) {
        return UUID.fromString(String.format("%08x-0000-1000-8000-00805f9b34fb", value));
    }

    protected static BluetoothGattService service(UUID uuid, BluetoothGattCharacteristic... characteristics) {
        BluetoothGattService service = new BluetoothGattService(uuid, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        for (BluetoothGattCharacteristic c : characteristics) {
            service.addCharacteristic(c);
        }
        return service;
    }

    protected static BluetoothGattCharacteristic characteristic(UUID uuid, int properties) {
        BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(uuid, properties,
                BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
        if ((properties & (NOTIFY | INDICATE)) != 0) {
            c.addDescriptor(new BluetoothGattDescriptor(CLIENT_CONFIG,
                    BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        }
        return c;
    }

    /** Device Information with firmware, software and hardware revision, and Battery. */
    protected static List<BluetoothGattService> deviceInformation() {
        List<BluetoothGattService> list = new ArrayList<>();
        list.add(service(DEVICE_INFORMATION, characteristic(FIRMWARE_REVISION, READ),
                characteristic(SOFTWARE_REVISION, READ), characteristic(HARDWARE_REVISION, READ)));
        list.add(service(BATTERY_SERVICE, characteristic(BATTERY_LEVEL, READ | NOTIFY)));
        return list;
    }

    /** The model for a device name as the app looks for it. */
    public static DeviceModel forName(String name) {
        String n = name.toUpperCase();
        if (n.equals("SBF76") || n.equals("SBF77")) {
            return new ScaleUdsModel();
        } else if (n.contains("SBF") || n.contains("BF7") || n.contains("BF8") || n.contains("GS485")) {
            return new ScaleBf800Model(name);
        } else if (n.startsWith("SFT")) {
            return new ThermometerModel();
        } else if (n.startsWith("SPO") || n.startsWith("PO")) {
            return new OximeterModel();
        } else if (n.startsWith("SAS8")) {
            return new WatchModel();
        } else if (n.startsWith("SAS") || n.startsWith("AS")) {
            return new ActivitySensorModel();
        } else if (n.contains("BM") || n.contains("BC")) {
            return new BloodPressureModel();
        }
        throw new IllegalArgumentException("No stand-in model for " + name);
    }
}
