package com.dalnenor.bleapi;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.gardedex.connect.HealthForYou.logger.Logger;
import com.gardedex.connect.HealthForYou.logger.LoggerFactory;
import com.dalnenor.bleapi.enums.PO60Options;
import com.dalnenor.bleapi.interfaces.BleGlucoseCallbacks;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Queue;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

public class BluetoothLeApi {
    private static final String TAG = BluetoothLeApi.class.getSimpleName();
    private final Logger log = LoggerFactory.getLogger("api_log");
    public Context mContext = null;
    public HashMap<Integer, GlucoseMeasurements> glucoseMeasurementsList = new HashMap<Integer, GlucoseMeasurements>();
    public HashMap<Integer, Integer> glucoseMeasurementContextMap = new HashMap<Integer, Integer>();
    byte finalByteArray[] = null;
    public BluetoothGatt mBluetoothGatt = null;
    private BluetoothGattCharacteristic mRecordAccessControlPointCharacteristic;
    private BluetoothGattCharacteristic mSerialNumberCharacteristic;
    public PO60Options po60Options;
    private boolean mInitInProgress;
    private Queue<Request> mInitQueue;
    /**
     * Static, so these characteristics are shared by every instance of this class.
     */
    public static BluetoothGattCharacteristic FirmwareRevisionString;
    public static BluetoothGattCharacteristic FirmwareRevisionStringTemperature;
    public static BluetoothGattCharacteristic FirmwareRevisionStringPO;
    /**
     * Standard Client Characteristic Configuration descriptor, which enables notifications and
     * indications on a characteristic.
     */
    private static final UUID CLIENT_CHARACTERISTIC_CONFIG_DESCRIPTOR_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private int mActivityStepDaysCounter = 0;
    private boolean historyStepDataTaskRunning = false;
    private int mActivitySleepDaysCounter = 0;
    private boolean historySleepDataTaskRunning = false;
    private boolean sleepStatusFlag = false;
    private boolean stepStatusFlag = false;
    private boolean scaleStatusFlag = false;
    private BluetoothGattCharacteristic characteristicScale = null;
    private byte[] connectionData = null;
    private BleGlucoseCallbacks mBleGlucoseCallbacks = null;
    private Timer mGL50EvoTimer = null;
    private GL50EvoTimerTask mGL50EvoTimerTask = null;
    private Handler mHandler;

    protected final boolean enableIndications(final BluetoothGattCharacteristic characteristic) {
        if (mBluetoothGatt == null || characteristic == null)
            return false;

        if ((characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_INDICATE) == 0)
            return false;

        // Turns on local delivery of indications; the descriptor write below is what asks the
        // peripheral to send them. Both steps are needed.
        mBluetoothGatt.setCharacteristicNotification(characteristic, true);
        final BluetoothGattDescriptor descriptor = characteristic
                .getDescriptor(CLIENT_CHARACTERISTIC_CONFIG_DESCRIPTOR_UUID);
        if (descriptor != null) {
            descriptor.setValue(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
            Log.d(TAG, "Enabling indications for " + characteristic.getUuid());
            Log.d(TAG, "gatt.writeDescriptor(" + CLIENT_CHARACTERISTIC_CONFIG_DESCRIPTOR_UUID + ", value=0x02-00)");
            log.debug("Enabling indications for " + characteristic.getUuid());
            // True only means the write was started; the outcome arrives in the GATT callback.
            // Android allows one pending GATT operation, so a second call before that callback may
            // return false.
            return mBluetoothGatt.writeDescriptor(descriptor);
        }
        return false;
    }

    protected final boolean enableNotifications(final BluetoothGattCharacteristic characteristic) {
        if (mBluetoothGatt == null || characteristic == null)
            return false;

        if ((characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) == 0)
            return false;

        // Same two steps as enableIndications, but the descriptor is set to 0x01 0x00 for
        // notifications.
        mBluetoothGatt.setCharacteristicNotification(characteristic, true);
        final BluetoothGattDescriptor descriptor = characteristic
                .getDescriptor(CLIENT_CHARACTERISTIC_CONFIG_DESCRIPTOR_UUID);
        if (descriptor != null) {
            descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            Log.d(TAG, "Enabling notifications for " + characteristic.getUuid());
            Log.d(TAG, "gatt.writeDescriptor(" + CLIENT_CHARACTERISTIC_CONFIG_DESCRIPTOR_UUID + ", value=0x01-00)");
            log.debug("Enabling notifications for " + characteristic.getUuid());
            return mBluetoothGatt.writeDescriptor(descriptor);
        }
        return false;
    }

    private void nextRequest() {
        final Request request = mInitQueue.poll();

        // An empty queue ends initialisation. mInitInProgress makes the serial number read happen
        // only once, on the first empty poll after init started.
        if (request == null) {
            if (mInitInProgress) {
                mInitInProgress = false;
                readCharacteristic(mSerialNumberCharacteristic);
            }
            return;
        }
        // The request has already been polled, so when the device is not bonded it is dropped and
        // not put back. mBluetoothGatt must be non-null here.
        int bondState = mBluetoothGatt.getDevice().getBondState();
        if (bondState == BluetoothDevice.BOND_BONDED) {
            log.debug("nextRequest() : Device BONDED");
            switch (request.type) {
                case READ:
                    readCharacteristic(request.characteristic);
                    break;
                case WRITE:
                    request.characteristic.setValue(request.value);
                    writeCharacteristic(request.characteristic);
                    break;
                case ENABLE_NOTIFICATIONS:
                    enableNotifications(request.characteristic);
                    break;
                case ENABLE_INDICATIONS:
                    enableIndications(request.characteristic);
                    break;
            }
        } else {
            log.debug("nextRequest() : Device not BONDED yet");
        }
    }

    /**
     * One queued GATT operation. value is used only by WRITE requests, and the array reference is
     * stored as given.
     */
    protected static final class Request {
        private enum Type {
            WRITE, READ, ENABLE_NOTIFICATIONS, ENABLE_INDICATIONS
        }

        private final Type type;
        private final BluetoothGattCharacteristic characteristic;
        private final byte[] value;

        private Request(final Type type, final BluetoothGattCharacteristic characteristic) {
            this.type = type;
            this.characteristic = characteristic;
            this.value = null;
        }

        private Request(final Type type, final BluetoothGattCharacteristic characteristic, final byte[] value) {
            this.type = type;
            this.characteristic = characteristic;
            this.value = value;
        }

        public static Request newReadRequest(final BluetoothGattCharacteristic characteristic) {
            return new Request(Type.READ, characteristic);
        }

        public static Request newWriteRequest(final BluetoothGattCharacteristic characteristic, final byte[] value) {
            return new Request(Type.WRITE, characteristic, value);
        }

        public static Request newEnableNotificationsRequest(final BluetoothGattCharacteristic characteristic) {
            return new Request(Type.ENABLE_NOTIFICATIONS, characteristic);
        }

        public static Request newEnableIndicationsRequest(final BluetoothGattCharacteristic characteristic) {
            return new Request(Type.ENABLE_INDICATIONS, characteristic);
        }
    }

    public void getNumberOfRecords() {
        if (mRecordAccessControlPointCharacteristic == null) {
            return;
        }
        final BluetoothGattCharacteristic characteristic = mRecordAccessControlPointCharacteristic;
        // Op code 4: report number of stored records, operator 1: all records
        setOpCode(characteristic, 4, 1);
        // The write runs on mHandler 600 ms later using the shared characteristic. Any other op
        // code set on it in the meantime is what gets sent.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                writeCharacteristic(characteristic);
            }
        }, 600);
    }

    public void getLastRecord() {
        if (mRecordAccessControlPointCharacteristic == null) {
            return;
        }
        final BluetoothGattCharacteristic characteristic = mRecordAccessControlPointCharacteristic;
        // Op code 1: report stored records, operator 6: last record
        setOpCode(characteristic, 1, 6);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                writeCharacteristic(characteristic);
            }
        }, 600);
    }

    public void getAllRecords() {
        if (mRecordAccessControlPointCharacteristic == null) {
            return;
        }
        final BluetoothGattCharacteristic characteristic = mRecordAccessControlPointCharacteristic;
        // Op code 1: report stored records, operator 1: all records
        setOpCode(characteristic, 1, 1);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                writeCharacteristic(characteristic);
            }
        }, 600);
    }

    public void getRecordsBetweenSequenceNumber(int m, int n) {
        if (mRecordAccessControlPointCharacteristic == null) {
            return;
        }
        final BluetoothGattCharacteristic characteristic = mRecordAccessControlPointCharacteristic;
        String m_str = BleUtilities.convertIntToHexFormatString(m, false);
        String n_str = BleUtilities.convertIntToHexFormatString(n, false);
        // The first two hex characters become the high byte and the rest the low byte, so "0102"
        // gives m1 = 0x01 and m2 = 0x02. A string shorter than two characters makes substring
        // throw.
        int m1 = Integer.parseInt(m_str.substring(0, 2), 16);
        int m2 = Integer.parseInt(m_str.substring(2), 16);
        int n1 = Integer.parseInt(n_str.substring(0, 2), 16);
        int n2 = Integer.parseInt(n_str.substring(2), 16);
        // Report stored records within the inclusive range, filtered by sequence number (little endian)
        characteristic.setValue(new byte[]{1, 4, 1, (byte) m2, (byte) m1, (byte) n2, (byte) n1});
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                writeCharacteristic(characteristic);
            }
        }, 600);
    }

    protected final boolean readCharacteristic(final BluetoothGattCharacteristic characteristic) {
        if (mBluetoothGatt == null || characteristic == null)
            return false;

        final int properties = characteristic.getProperties();
        if ((properties & BluetoothGattCharacteristic.PROPERTY_READ) == 0)
            return false;

        Log.d(TAG, "Reading characteristic " + characteristic.getUuid());
        Log.d(TAG, "gatt.readCharacteristic(" + characteristic.getUuid() + ")");
        return mBluetoothGatt.readCharacteristic(characteristic);
    }

    protected final boolean writeCharacteristic(final BluetoothGattCharacteristic characteristic) {
        if (mBluetoothGatt == null || characteristic == null)
            return false;

        final int properties = characteristic.getProperties();
        // Accepts a characteristic that supports either write type. The write type already set on
        // the characteristic is used as is.
        if ((properties & (BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE)) == 0)
            return false;

        Log.d(TAG, "Writing characteristic " + characteristic.getUuid());
        Log.d(TAG, "gatt.writeCharacteristic(" + characteristic.getUuid() + ")");
        return mBluetoothGatt.writeCharacteristic(characteristic);
    }

    private void setOpCode(final BluetoothGattCharacteristic characteristic, final int opCode, final int operator,
                           final Integer... params) {
        int size = 2;
        if (params.length > 0)
            size += 1 + params.length * 2;
        final byte[] value = new byte[size];
        // Sizes the value first: the offset form of setValue only writes inside the existing array
        // and returns false past its end, so without this the fields below would not fit. With no
        // params the value is 2 bytes; with two params it is 2 + 1 + 2 * 2 = 7.
        characteristic.setValue(value);

        int offset = 0;
        characteristic.setValue(opCode, BluetoothGattCharacteristic.FORMAT_UINT8, offset);
        offset += 1;
        characteristic.setValue(operator, BluetoothGattCharacteristic.FORMAT_UINT8, offset);
        if (params.length > 0) {
            offset += 1;
            // Filter type 1: sequence number
            characteristic.setValue(1, BluetoothGattCharacteristic.FORMAT_UINT8, offset);
            offset += 1;
            for (final int i : params) {
                // Each parameter is written as a little-endian 16-bit value, so 0x0102 goes out as
                // 02 01.
                characteristic.setValue(i, BluetoothGattCharacteristic.FORMAT_UINT16, offset);
                offset += 2;
            }
        }
    }

    /**
     * Cancels the task and then the timer, and purge drops cancelled tasks. The fields are nulled
     * so a second call does nothing.
     */
    public void invalidateGL50Timer() {
        if (mGL50EvoTimer != null) {
            if (mGL50EvoTimerTask != null) {
                mGL50EvoTimerTask.cancel();
                mGL50EvoTimerTask = null;
            }
            mGL50EvoTimer.cancel();
            mGL50EvoTimer.purge();
            mGL50EvoTimer = null;
        }
    }

    private byte[] writeDateTimeOnPO60() {
        // The mode is changed before the request is written, so it is already set when the reply
        // arrives.
        po60Options = PO60Options.getMeasurementDataPO60;
        Log.d("PO60Options", String.valueOf(po60Options));

        Calendar calendar = Calendar.getInstance();
        // Keeps only the year within the century, and Calendar.MONTH counts from 0, hence the +1.
        // Each value must fit in one byte.
        int SYEAR = calendar.get(Calendar.YEAR) - 2000;
        int SMON = calendar.get(Calendar.MONTH) + 1;
        int SDAY = calendar.get(Calendar.DAY_OF_MONTH);
        int SHOUR = calendar.get(Calendar.HOUR_OF_DAY);
        int SMINUTE = calendar.get(Calendar.MINUTE);
        Log.d("datetime", String.valueOf(SYEAR) + ":" + String.valueOf(SMON) + ":" + String.valueOf(SDAY) + ":" + String.valueOf(SHOUR) + ":" + String.valueOf(SMINUTE));
        byte[] measurementDataRequest = new byte[10];
        measurementDataRequest[0] = (byte) 0x83;
        measurementDataRequest[1] = (byte) SYEAR;
        measurementDataRequest[2] = (byte) SMON;
        measurementDataRequest[3] = (byte) SDAY;
        measurementDataRequest[4] = (byte) SHOUR;
        measurementDataRequest[5] = (byte) SMINUTE;
        measurementDataRequest[6] = (byte) 0x05;
        measurementDataRequest[7] = (byte) 0x05;
        measurementDataRequest[8] = (byte) 0x05;
        //  Bit 7 is always zero.
        int checksum = SYEAR + 0x83 + SMON + SDAY + SHOUR + SMINUTE + 0xf;
        Log.d("checksum", checksum + " : " + Integer.toBinaryString(checksum));
        byte penultimateByte = (byte) (BleUtilities.convertByteToInt((byte) checksum) & 0x7f);
        Log.d("penultimateByte", String.valueOf(BleUtilities.convertByteToInt(penultimateByte)) + " : " + Integer.toBinaryString(penultimateByte));

        measurementDataRequest[9] = penultimateByte;
        byte[] finalByteArray = new byte[measurementDataRequest.length];
        for (int i = 0; i < measurementDataRequest.length; i++) {
            finalByteArray[i] = measurementDataRequest[i];
        }
        Log.d("connectiondata_d", String.valueOf(connectionData));
        String dataWrittenOnDevice = BleUtilities.bytesToHex(finalByteArray);
        writeData(BleUtilities.hexStringToByteArray(dataWrittenOnDevice));

        // Returns the same 10 bytes that were passed to writeData.
        return finalByteArray;
    }

    private boolean writeData(byte[] buffer) {
        if (mBluetoothGatt != null) {
            BluetoothGattService service = mBluetoothGatt.getService(UUID.fromString("0000ff12-0000-1000-8000-00805f9b34fb"));
            // A missing service or characteristic disconnects and closes the connection and clears
            // mBluetoothGatt. Every later call then returns false until a new connection is set.
            if (service == null) {
                mBluetoothGatt.disconnect();
                mBluetoothGatt.close();
                mBluetoothGatt = null;
                return false;
            }
            final BluetoothGattCharacteristic characteristic = service
                    .getCharacteristic(UUID.fromString("0000ff01-0000-1000-8000-00805f9b34fb"));
            if (characteristic == null) {
                mBluetoothGatt.disconnect();
                mBluetoothGatt.close();
                mBluetoothGatt = null;
                return false;
            }
            characteristic.setValue(buffer);
            // True means the write was scheduled, not that it succeeded. The value is set on the
            // characteristic now, so a second writeData within 10 ms replaces it before the first
            // write goes out.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    writeCharacteristic(characteristic);
                }
            }, 10);
            return true;
        }
        return false;
    }

    public boolean getMeasurementDataPO60() {
        // Clears the field; the array built below is a local with the same name, so the field
        // stays null.
        finalByteArray = null;
        po60Options = PO60Options.getNextMeasuremenDataPO60;
        byte[] measurementDataRequest = new byte[3];
        measurementDataRequest[0] = (byte) 0x99;
        measurementDataRequest[1] = (byte) 0x00;
        measurementDataRequest[2] = (byte) 0x19;

        byte[] finalByteArray = new byte[measurementDataRequest.length];
        for (int i = 0; i < measurementDataRequest.length; i++) {
            finalByteArray[i] = measurementDataRequest[i];
        }
        Log.d("getMeasurementdata", Arrays.toString(finalByteArray));
        // Returns whether the write was scheduled; getNextMeasuremenDataPO60 discards the same
        // result.
        return writeData(finalByteArray);
    }

    public void getNextMeasuremenDataPO60() {
        byte[] measurementDataRequest = new byte[3];
        measurementDataRequest[0] = (byte) 0x99;
        measurementDataRequest[1] = (byte) 0x01;
        measurementDataRequest[2] = (byte) 0x1a;

        byte[] finalByteArray = new byte[measurementDataRequest.length];
        for (int i = 0; i < measurementDataRequest.length; i++) {
            finalByteArray[i] = measurementDataRequest[i];
        }
        po60Options = PO60Options.getNextMeasuremenDataPO60;
        writeData(finalByteArray);
    }

    /**
     * Picks the firmware characteristic by device name. Any other name reads nothing. These go
     * straight to mBluetoothGatt.readCharacteristic, skipping the property check in
     * readCharacteristic.
     */
    public void readFirmwareSoftware() {
        if (mBluetoothGatt == null) {
            return;
        }
        BleUtilities.writeDetailLogs(mContext, TAG, "readFirmwareSoftware called => " + mBluetoothGatt.getDevice().getName().toString(), 0, true);
        if (mBluetoothGatt.getDevice().getName().equals("SBM69")) {
            if (FirmwareRevisionString == null) {
                log.debug(TAG + " : FirmwareRevisionString => is null");
                return;
            }

            mBluetoothGatt.readCharacteristic(FirmwareRevisionString);
            log.debug(TAG + " => Characteristic: read FirmwareRevision,read firmware string");
        } else if (mBluetoothGatt.getDevice().getName().equals("SPO55")) {
            if (FirmwareRevisionStringPO == null) {
                log.debug(TAG + " : FirmwareRevisionStringPO => is null");
                return;
            }

            mBluetoothGatt.readCharacteristic(FirmwareRevisionStringPO);
            log.debug(TAG + " => Characteristic: read FirmwareRevisionStringPO,read firmware string");
        } else if (mBluetoothGatt.getDevice().getName().equals("SFT81")) {
            if (FirmwareRevisionStringTemperature != null) {
                mBluetoothGatt.readCharacteristic(FirmwareRevisionStringTemperature);
                log.debug(TAG + " => Characteristic: read FirmwareRevisionStringTemperature,read firmware string");
            } else
                log.debug(TAG + " : FirmwareRevisionStringTemperature => is null");
        }
    }

    private String bondStateToString(int state) {
        String result;
        switch (state) {
            case BluetoothDevice.BOND_NONE:
                result = "BOND_NONE";
                break;
            case BluetoothDevice.BOND_BONDING:
                result = "BOND_BONDING";
                break;
            case BluetoothDevice.BOND_BONDED:
                result = "BOND_BONDED";
                break;
            default:
                result = "UNKNOWN";
        }
        return result;
    }

    /**
     * Runs on the Timer thread, not on mHandler. It reads mBluetoothGatt without a null check, so
     * the timer must be stopped before that field is cleared.
     */
    private class GL50EvoTimerTask extends TimerTask {
        public void run() {
            Log.i("ARVEN", "GL50Evo timer started...");
            BluetoothDevice bluetoothDevice = mBluetoothGatt.getDevice();
            if (bluetoothDevice != null) {
                if (!isDeviceConnected(bluetoothDevice)) {
                    BluetoothManager bluetoothManager = ((BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE));
                    List<BluetoothDevice> connectedDevices = bluetoothManager.getConnectedDevices(BluetoothProfile.GATT);
                    if (bluetoothDevice != null && bluetoothDevice.getName() != null &&
                            bluetoothDevice != null) {
                        if (connectedDevices.size() > 0) {
                            // A miss sets the count to 0 and a match sets 1 and stops, so the
                            // final value only shows whether some GATT-connected device has the
                            // same name and address.
                            for (BluetoothDevice connectedDevice : connectedDevices) {
                                if (connectedDevice.getName().equals(bluetoothDevice.getName()) &&
                                        connectedDevice.getAddress().equals(bluetoothDevice.getAddress())) {
                                    BleConstants.connectedDevices = 1;
                                    break;
                                }
                                BleConstants.connectedDevices = 0;
                            }
                        } else {
                            BleConstants.connectedDevices = 0;
                        }
                    } else {
                        BleConstants.connectedDevices = 0;

                    }
                    // These flags are cleared whenever the device is not connected, whatever the
                    // search above found.
                    BleConstants.mIsAllInfoReceived = false;
                    BleConstants.mIsDeviceConnected = false;
                    BleConstants.mIsScaleConnected = false;
                    BleConstants.mIsBPDeviceConnected = false;
                    BleConstants.mIsAS80Connected = false;
                    BleConstants.mIsGlucoseDeviceConnected = false;
                    // Reports only when exactly one measurement is held, marking the transfer as
                    // not complete, and then stops this timer.
                    if (mBleGlucoseCallbacks != null && glucoseMeasurementsList.size() == 1) {
                        Log.i("ARVEN", "Device is not connected while we have data in it...");
                        mBleGlucoseCallbacks.onGlucoseDataTransferCompleted(glucoseMeasurementsList,
                                glucoseMeasurementContextMap, false);
                        invalidateGL50Timer();
                    }
                }
            }

        }
    }

    /**
     * One-shot task: it cancels itself after one run. Sleep history has priority, so step history
     * is read only when sleep is not pending.
     */
    private class MyTimerTask extends TimerTask {
        public void run() {
            log.debug("Into timer stepStatusFlag: " + stepStatusFlag + " sleepStatusFlag : " + sleepStatusFlag + " sleepTransferStatus : " + historySleepDataTaskRunning + " stepTransferStatus : " + historyStepDataTaskRunning);

            if (sleepStatusFlag && historySleepDataTaskRunning) {
                readHistorySleepData(mActivitySleepDaysCounter);
            } else if (stepStatusFlag && historyStepDataTaskRunning) {
                readHistoryStepData(mActivityStepDaysCounter);
            }
            cancel();
        }
    }

    /**
     * One-shot task. characteristicScale must be non-null whenever scaleStatusFlag and
     * mIsAllInfoReceived are both true.
     */
    private class MyScaleTimerTask extends TimerTask {
        public void run() {
            Log.d(TAG, "Into timer | " + " ScaleStatusFlag: " + scaleStatusFlag + "  |  AllInfoReceived : " + BleConstants.mIsAllInfoReceived);

            if (BleConstants.mIsAllInfoReceived && scaleStatusFlag) {
                writeScaleDataToDevice(characteristicScale.getValue());
            }
            cancel();
        }
    }
}
