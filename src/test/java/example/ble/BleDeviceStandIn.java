// Stand-in for the Bluetooth LE devices these machines lack (test scope; README: src/test/java/example/ble/).
package example.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowBluetoothLeScanner;
import org.robolectric.shadows.ShadowBluetoothManager;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Stand-in for the Bluetooth LE devices these machines lack (scales, blood pressure monitors,
 * thermometers, pulse oximeters, activity sensors and watches), built on Robolectric's Bluetooth
 * shadows. It sits in the test sources because it needs Robolectric, which is test scoped.
 * <p>
 * One instance is one device of a model, under the name the app looks for. It shows up in a scan
 * when {@link #advertise()} is called while the app scans, accepts the app's connectGatt, offers
 * the model's GATT services, answers writes and reads through its {@link DeviceModel} and sends
 * notifications or indications only after the app switched them on. Everything the device does
 * reaches the app through the main looper with a short radio delay, as it would from the
 * Bluetooth stack, so a test idles the main looper to let it happen. The protocols themselves
 * stay the app's: the stand-in only produces the packets ({@link Packets}) from the values a test
 * gives the model.
 */
public class BleDeviceStandIn implements ShadowBluetoothDevice.BluetoothGattConnectionInterceptor {

    /** The time one packet takes over the air. */
    public static final long RADIO_DELAY_MS = 10;

    /** Status of a link dropped by the device. */
    public static final int STATUS_REMOTE_TERMINATED = 19;

    private final Context context;
    private final BluetoothAdapter adapter;
    private final BluetoothDevice device;
    private final ShadowBluetoothDevice shadowDevice;
    private final DeviceModel model;
    private final Handler radio = new Handler(Looper.getMainLooper());
    private final Map<UUID, BluetoothGattCharacteristic> characteristics = new HashMap<>();
    private final Set<UUID> subscribed = new HashSet<>();
    private final List<byte[]> written = new ArrayList<>();

    private BluetoothGatt gatt;
    private BluetoothGattCallback appCallback;
    private boolean connected;
    private int lastBondState;
    private long radioFree;
    private int rssi = -55;

    /** A device of the model the name belongs to ({@link DeviceModel#forName}). */
    public static BleDeviceStandIn create(Context context, String name, String address) {
        return new BleDeviceStandIn(context, name, address, DeviceModel.forName(name));
    }

    public BleDeviceStandIn(Context context, String name, String address, DeviceModel model) {
        this.context = context.getApplicationContext();
        this.model = model;
        // The phone's side: Bluetooth LE present and switched on.
        ShadowPackageManager pm = Shadow.extract(this.context.getPackageManager());
        pm.setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        adapter = ((BluetoothManager) this.context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        ShadowBluetoothAdapter shadowAdapter = Shadow.extract(adapter);
        shadowAdapter.setEnabled(true);
        shadowAdapter.setState(BluetoothAdapter.STATE_ON);

        device = adapter.getRemoteDevice(address);
        shadowDevice = Shadow.extract(device);
        shadowDevice.setName(name);
        shadowDevice.setType(BluetoothDevice.DEVICE_TYPE_LE);
        shadowDevice.setCreatedBond(true);
        lastBondState = model.startsBonded() ? BluetoothDevice.BOND_BONDED : BluetoothDevice.BOND_NONE;
        shadowDevice.setBondState(lastBondState);
        shadowDevice.setGattConnectionInterceptor(this);
        model.attach(this);
    }

    public BluetoothDevice getDevice() {
        return device;
    }

    @SuppressWarnings("unchecked")
    public <T extends DeviceModel> T model() {
        return (T) model;
    }

    public boolean isConnected() {
        return connected;
    }

    /** Every value the app wrote, in order. */
    public List<byte[]> written() {
        return written;
    }

    //////////////////////////////////////////////////////////////////////////////////////////////
    //  Advertising
    //////////////////////////////////////////////////////////////////////////////////////////////

    /**
     * Sends one advertisement to every scan the app runs (BluetoothLeScanner and the older
     * LeScanCallback). Returns whether anyone was scanning.
     */
    public boolean advertise() {
        if (connected) {
            return false;
        }
        byte[] record = advertisementRecord();
        int heard = 0;
        BluetoothLeScanner scanner = adapter.getBluetoothLeScanner();
        if (scanner != null) {
            ShadowBluetoothLeScanner shadowScanner = Shadow.extract(scanner);
            ScanResult result = new ScanResult(device, ScanRecord.parseFromBytes(record), rssi,
                    SystemClock.elapsedRealtimeNanos());
            List<ScanCallback> callbacks;
            try {
                callbacks = new ArrayList<>(shadowScanner.getScanCallbacks());
            } catch (ConcurrentModificationException e) {
                // The app is starting a scan from one of its timer threads just now.
                callbacks = new ArrayList<>();
            }
            for (ScanCallback callback : callbacks) {
                callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
                heard++;
            }
        }
        ShadowBluetoothAdapter shadowAdapter = Shadow.extract(adapter);
        for (BluetoothAdapter.LeScanCallback callback : new ArrayList<>(shadowAdapter.getLeScanCallbacks())) {
            callback.onLeScan(device, rssi, record);
            heard++;
        }
        return heard > 0;
    }

    /** Flags, complete local name, 16-bit services and manufacturer data of the model. */
    byte[] advertisementRecord() {
        Packets.Bytes b = new Packets.Bytes().u8(2).u8(0x01).u8(0x06);
        byte[] name = device.getName().getBytes();
        b.u8(name.length + 1).u8(0x09).raw(name);
        int[] services = model.advertisedServices();
        if (services.length > 0) {
            b.u8(services.length * 2 + 1).u8(0x03);
            for (int s : services) {
                b.u16(s);
            }
        }
        byte[] maker = model.manufacturerData();
        if (maker != null) {
            b.u8(maker.length + 3).u8(0xFF).u16(0x0611).raw(maker);
        }
        return b.get();
    }

    //////////////////////////////////////////////////////////////////////////////////////////////
    //  The link
    //////////////////////////////////////////////////////////////////////////////////////////////

    /** Called by Robolectric when the app calls connectGatt on this device. */
    @Override
    public void onNewGattConnection(final BluetoothGatt newGatt) {
        final ShadowBluetoothGatt shadowGatt = Shadow.extract(newGatt);
        gatt = newGatt;
        appCallback = shadowGatt.getGattCallback();
        characteristics.clear();
        subscribed.clear();
        for (BluetoothGattService service : model.services()) {
            for (BluetoothGattCharacteristic c : service.getCharacteristics()) {
                characteristics.put(c.getUuid(), c);
                byte[] value = model.read(c.getUuid());
                c.setValue(value != null ? value : new byte[1]);
                shadowGatt.allowCharacteristicNotification(c);
            }
            shadowGatt.addDiscoverableService(service);
        }
        shadowGatt.setGattCallback(new Link());
        // The link comes up once connectGatt has returned.
        send(new Runnable() {
            @Override
            public void run() {
                if (gatt != newGatt) {
                    return;
                }
                connected = true;
                setListedAsConnected(true);
                shadowGatt.notifyConnection(device.getAddress());
                model.onConnected();
            }
        });
    }

    /** The device ends the link, as a real one does when it is done or switched off. */
    public void disconnect() {
        if (!connected) {
            return;
        }
        final BluetoothGatt oldGatt = gatt;
        dropLink();
        send(new Runnable() {
            @Override
            public void run() {
                appCallback.onConnectionStateChange(oldGatt, STATUS_REMOTE_TERMINATED, BluetoothProfile.STATE_DISCONNECTED);
                checkBondState();
            }
        });
    }

    private void dropLink() {
        connected = false;
        subscribed.clear();
        setListedAsConnected(false);
        ReflectionHelpers.setField(Shadow.extract(gatt), "isConnected", false);
    }

    /** Pairs the device with the phone and tells the app, as the system does after pairing. */
    public void bond() {
        shadowDevice.setBondState(BluetoothDevice.BOND_BONDED);
        checkBondState();
        model.onBonded();
    }

    /**
     * The app's createBond sets the bond state at once on Robolectric; the system broadcast that
     * tells the app follows here.
     */
    private void checkBondState() {
        final int state = device.getBondState();
        if (state == lastBondState) {
            return;
        }
        final int previous = lastBondState;
        lastBondState = state;
        send(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
                intent.putExtra(BluetoothDevice.EXTRA_DEVICE, device);
                intent.putExtra(BluetoothDevice.EXTRA_BOND_STATE, state);
                intent.putExtra(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE, previous);
                context.sendBroadcast(intent);
            }
        });
    }

    /** The phone's list of connected GATT devices (BluetoothManager). */
    @SuppressWarnings("unchecked")
    private void setListedAsConnected(boolean listed) {
        List<Object> entries = ReflectionHelpers.getStaticField(ShadowBluetoothManager.class, "bleDevices");
        for (Object entry : new ArrayList<>(entries)) {
            if (device.equals(ReflectionHelpers.callInstanceMethod(entry, "device"))) {
                entries.remove(entry);
            }
        }
        if (listed) {
            ShadowBluetoothManager shadowManager = Shadow.extract(context.getSystemService(Context.BLUETOOTH_SERVICE));
            shadowManager.addDevice(BluetoothProfile.GATT, BluetoothProfile.STATE_CONNECTED, device);
        }
    }

    //////////////////////////////////////////////////////////////////////////////////////////////
    //  For the models
    //////////////////////////////////////////////////////////////////////////////////////////////

    /**
     * Sends a notification or indication, if the app switched them on for that characteristic.
     * Packets go out in the order they were sent.
     */
    public void notify(final UUID characteristic, final byte[] value) {
        notifyInOneEvent(new UUID[]{characteristic}, new byte[][]{value});
    }

    /** Sends several notifications in one connection event: they reach the app one right after the other. */
    public void notifyInOneEvent(final UUID[] uuids, final byte[][] values) {
        final BluetoothGatt linkGatt = gatt;
        send(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < uuids.length; i++) {
                    BluetoothGattCharacteristic c = characteristics.get(uuids[i]);
                    if (!connected || gatt != linkGatt || c == null || !subscribed.contains(uuids[i])) {
                        continue;
                    }
                    c.setValue(values[i]);
                    appCallback.onCharacteristicChanged(gatt, c, values[i].clone());
                    checkBondState();
                }
            }
        });
    }

    public void notifyAll(UUID characteristic, List<byte[]> values) {
        for (byte[] v : values) {
            notify(characteristic, v);
        }
    }

    public boolean isSubscribed(UUID characteristic) {
        return subscribed.contains(characteristic);
    }

    /** Runs a step of the device after everything sent so far. */
    public void later(Runnable step) {
        send(step);
    }

    /** Queues an event on the radio: events keep their order and each takes RADIO_DELAY_MS. */
    private void send(Runnable event) {
        long now = SystemClock.uptimeMillis();
        radioFree = Math.max(radioFree, now) + RADIO_DELAY_MS;
        radio.postAtTime(event, radioFree);
    }

    /**
     * Between the shadow gatt and the app's callback: what the app's calls produce reaches the
     * app later, through the radio, and the device sees the writes, reads and subscriptions.
     */
    private class Link extends BluetoothGattCallback {

        @Override
        public void onConnectionStateChange(final BluetoothGatt g, final int status, final int newState) {
            if (newState == BluetoothProfile.STATE_DISCONNECTED && g == gatt) {
                // The app called disconnect: the link goes down now, the app hears of it later.
                dropLink();
            } else if (newState == BluetoothProfile.STATE_CONNECTED && g == gatt && !connected) {
                // The app reconnected an existing gatt.
                connected = true;
                setListedAsConnected(true);
            }
            send(new Runnable() {
                @Override
                public void run() {
                    appCallback.onConnectionStateChange(g, status, newState);
                    checkBondState();
                }
            });
        }

        @Override
        public void onServicesDiscovered(final BluetoothGatt g, final int status) {
            send(new Runnable() {
                @Override
                public void run() {
                    appCallback.onServicesDiscovered(g, status);
                    checkBondState();
                }
            });
        }

        @Override
        public void onCharacteristicWrite(final BluetoothGatt g, final BluetoothGattCharacteristic c, final int status) {
            final byte[] value = c.getValue().clone();
            written.add(value);
            send(new Runnable() {
                @Override
                public void run() {
                    c.setValue(value);
                    appCallback.onCharacteristicWrite(g, c, status);
                    model.onWrite(c.getUuid(), value.clone());
                    checkBondState();
                }
            });
        }

        @Override
        public void onCharacteristicRead(final BluetoothGatt g, final BluetoothGattCharacteristic c, byte[] value, final int status) {
            byte[] answer = model.read(c.getUuid());
            final byte[] read = answer != null ? answer : value;
            send(new Runnable() {
                @Override
                public void run() {
                    c.setValue(read);
                    appCallback.onCharacteristicRead(g, c, read.clone(), status);
                    checkBondState();
                }
            });
        }

        @Override
        public void onDescriptorWrite(final BluetoothGatt g, final BluetoothGattDescriptor d, final int status) {
            final UUID characteristic = d.getCharacteristic().getUuid();
            byte[] value = d.getValue();
            final boolean enabled = value != null
                    && !Arrays.equals(value, BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
            if (enabled) {
                subscribed.add(characteristic);
            } else {
                subscribed.remove(characteristic);
            }
            send(new Runnable() {
                @Override
                public void run() {
                    appCallback.onDescriptorWrite(g, d, status);
                    model.onSubscribed(characteristic, enabled);
                    checkBondState();
                }
            });
        }

        @Override
        public void onDescriptorRead(final BluetoothGatt g, final BluetoothGattDescriptor d, final int status, final byte[] value) {
            send(new Runnable() {
                @Override
                public void run() {
                    appCallback.onDescriptorRead(g, d, status, value);
                }
            });
        }

        @Override
        public void onReadRemoteRssi(final BluetoothGatt g, final int r, final int status) {
            send(new Runnable() {
                @Override
                public void run() {
                    appCallback.onReadRemoteRssi(g, rssi, status);
                }
            });
        }

        @Override
        public void onMtuChanged(final BluetoothGatt g, final int mtu, final int status) {
            send(new Runnable() {
                @Override
                public void run() {
                    appCallback.onMtuChanged(g, mtu, status);
                }
            });
        }
    }
}
