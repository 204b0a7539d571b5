package com.dalnenor.bleapi;

import android.app.Service;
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
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;
import com.gardedex.connect.HealthForYou.logger.Logger;
import com.gardedex.connect.HealthForYou.logger.LoggerFactory;
import com.dalnenor.bleapi.interfaces.UpdateContentListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

/**
 * Service for managing connection and data communication with a GATT server hosted on a
 * given Bluetooth LE device.
 */
public class ScannerServiceSAS89 extends Service {
    // Constants
    private static final String TAG;

    //Fields
    /**
     * Hexadecimal digit characters
     */
    protected static final char[] hexArray;

    private final Logger log = LoggerFactory.getLogger("api_log");

    //Managers and adapters
    private BluetoothManager mBluetoothManager;
    private BluetoothAdapter mBluetoothAdapter;
    private SharedPreferences sharedPreferences = null;
    //GATT data
    private ArrayList<HashMap<String, String>> mGattServiceData = new ArrayList<>();

    private ArrayList<ArrayList<HashMap<String, String>>> mGattCharacteristicData = new ArrayList<>();

    private ArrayList<ArrayList<BluetoothGattCharacteristic>> mGattCharacteristics =
            new ArrayList<>();

    //Service binder
    private final IBinder myBinder;
    //Devices
    private BluetoothDevice connectionBluetoothDevice;

    // Scanning
    private boolean mScanning;
    public static Timer timer;
    public static TimerTask timerTask;
    private UpdateContentListener mUpdateContentListener = null;
    private ScanCallback mScanCallback = null;
    /**
     * Bonded device names are compared with this ignoring case.
     */
    public static String DEVICE_NAME = "SAS89";

    //Gatt connection
    public static BluetoothGatt mBluetoothGatt;
    public static boolean AnalogWatchConnected;

    BluetoothGattCharacteristic SAS89notify1Characteristic = null;

    // Lollipop BLE
    private ScanSettings mScanSettings;
    private BluetoothLeScanner mBluetoothLeScanner;

    //Callbacks
    final BluetoothAdapter.LeScanCallback mLeScanCallback;
    final BluetoothGattCallback mBluetoothGattCallback;

    //Handler
    private Handler mToastHandler;
    private Handler handlerTimeOutDetailData;
    private Runnable runnableTimeOutDetailData;

    HashSet<String> activityDetailsBytes;
    private void readDetailStepSleepData(int dayIncrement) {

        if (null == mToastHandler) {
            // Both handlers run on the main looper and are created once. activityDetailsBytes is
            // created only together with the timeout handler.
            mToastHandler = new Handler(getApplicationContext().getMainLooper());
        }
        if (null == handlerTimeOutDetailData) {
            handlerTimeOutDetailData = new Handler(getApplicationContext().getMainLooper());
            runnableTimeOutDetailData = new Runnable() {
                @Override
                public void run() {
                    checkForNextDailySleepActivityData("TimeOutDetailData after 10sec", !isDayWiseDetail);
                }
            };
            activityDetailsBytes = new HashSet<>();
        }
        ScannerServiceSAS89.dayIncrement = dayIncrement;
        mToastHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The transfer time is stored when the delayed request fires, 200 ms after this
                // call, not when the call is made.
                sharedPreferences.edit().putLong("ActivityDeviceLastDataTransferredTime",
                        new Date().getTime()).apply();
                getSAS89ActivityAndSleepDataForaSpecificDay("onStartCommand", ScannerServiceSAS89.dayIncrement);
            }
        }, 200);
    }
    boolean isDayWiseDetail;
    static int dayIncrement;

    private void writeResetToSAS89() {
        log.debug(TAG + " called writeResetToSAS89()");
        byte[] sleepData = new byte[16];
        sleepData[0] = 0x12;
        sleepData[1] = (byte) 0xA1;
        sleepData[2] = (byte) 0xA2;
        sleepData[3] = (byte) 0xA3;
        sleepData[4] = (byte) 0xA4;
        sleepData[5] = (byte) 0x8A;
        sleepData[6] = 0x00;//time
        sleepData[7] = 0x00;//time
        sleepData[8] = 0x00;
        sleepData[9] = 0x00;//year
        sleepData[10] = 0x00;
        sleepData[11] = 0x00;
        sleepData[12] = 0x00;
        sleepData[13] = 0x00;
        sleepData[14] = 0x00;
        // The checksum is the low 8 bits of the sum of bytes 0-14. Adding signed bytes gives the
        // same low byte as adding unsigned ones. Here 0x12+0xA1+0xA2+0xA3+0xA4+0x8A = 806, and 806
        // mod 256 = 38, so byte 15 is 0x26. If bytes 0-14 change, this sum must still cover all
        // fifteen.
        sleepData[15] = (byte) (sleepData[0] + sleepData[1] + sleepData[2] + sleepData[3] + sleepData[4] + sleepData[5] +
                sleepData[6] + sleepData[7] + sleepData[8] + sleepData[9] + sleepData[10] + sleepData[11] + sleepData[12] + sleepData[13] + sleepData[14]);
        BleUtilities.writeDetailLogs(getApplicationContext(), "Detailed Logs : SAS89 : Scanner Service", "writeResetToSAS89 : write => " + Arrays.toString(sleepData), 1, true);
        writeSAS89Data(sleepData);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return myBinder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Service's default onUnbind returns false, so onRebind is not called for later binds.
        return super.onUnbind(intent);
    }

    /**
     * @return true if the Bluetooth Adapter is available
     */
    public boolean initialize() {
        if (mBluetoothManager == null) {
            // The manager is cached across calls, but the adapter is fetched again on every call.
            mBluetoothManager = (BluetoothManager) getSystemService(BLUETOOTH_SERVICE);
            if (mBluetoothManager == null) {
                return false;
            }
        }
        mBluetoothAdapter = mBluetoothManager.getAdapter();
        return mBluetoothAdapter != null;
    }

    /**
     * @return - true if BLE data is being scanned
     */
    public boolean isScanning() {
        return mScanning;
    }

    public void startScanning() {
        try {
            scanLeDevice(true);
        } catch (Exception e) {
            log.error(TAG + " startScanning - error:" + Log.getStackTraceString(e));
        }
    }

    public void stopScanning() {
        try {
            scanLeDevice(false);
        } catch (Exception e) {
            log.error(TAG + " stopScanning - error:" + Log.getStackTraceString(e));
        }
    }

    public void startScanningDevices(String from) {
            if (timer == null) {
                timer = new Timer();
                timerTask = new TimerTask() {
                    @Override
                    public void run() {

                        try {
                            ScanWatch();
                        } catch (Exception e) {
                            log.error(TAG + " ScanAnalogWatch - error:" + e.getMessage());
                        }

                    }
                };

                // The first ScanWatch runs 2 s after scheduling, then every 5 s at a fixed rate,
                // on the Timer's own thread rather than the main thread. The null check keeps a
                // single timer, and because the field is static this holds across service
                // instances.
                timer.scheduleAtFixedRate(timerTask, 2000, 5000);
            }
    }

    private void cancelTimerTask() {
        try {
            if (timerTask != null)
                timerTask.cancel();
            timerTask = null;
        } catch (Exception e) {
            log.error(TAG + " cancelTimerTask - error:" + e.getMessage());
        }
    }

    private void cancelTimer() {
        try {
            if (timer != null) {
                timer.cancel();
                timer.purge();
            }
            // Nulling timer here, and timerTask in cancelTimerTask, is what lets
            // startScanningDevices schedule again. A cancelled Timer cannot accept new tasks.
            timer = null;
        } catch (Exception e) {
            log.error(TAG + " cancelTimer - error:" + e.getMessage());
        }
    }

    private void cancelScanningTimer() {
        cancelTimerTask();
        cancelTimer();
    }

    private void ScanWatch() {
        log.debug(TAG + " is SAS89 connected : AnalogWatchConnected => " + AnalogWatchConnected + ", mScanning:" + mScanning);
        // mScanning is false after this call. So when no bonded device matches, every tick
        // restarts the scan. When a bonded match exists, it connects with no scan running.
        stopScanning();
        /**
         * Checking for supported device,
         */
        if (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()) {
            BluetoothDevice supportedDevice = checkGetBondedDevice();
            if (null != supportedDevice) {
                log.info(TAG + " device found in phone BT bonded list, so try to connect same device. No scanning require to start!");
                connectDevice(supportedDevice);
            } else {
                if (!mScanning) {
                    startScanning();
                }
            }
        }
    }
    private BluetoothDevice checkGetBondedDevice() {
        try {
            if (null != mBluetoothAdapter && mBluetoothAdapter.isEnabled()) {
                Set<BluetoothDevice> bondedDevices =
                        mBluetoothAdapter.getBondedDevices();

                if (null != bondedDevices && bondedDevices.size() > 0) {
                    for (BluetoothDevice device : bondedDevices) {
                        // The name must match DEVICE_NAME ignoring case, and the first bonded
                        // match is returned. With no stored "sas89_MACAdress", or no preferences
                        // at all, any name match is accepted. Otherwise the address must equal the
                        // stored one, ignoring case.
                        if (null != device && !TextUtils.isEmpty(device.getName())
                                && DEVICE_NAME.equalsIgnoreCase(device.getName().toLowerCase())) {
                            if (null == sharedPreferences || null == sharedPreferences.getString("sas89_MACAdress", null) || (!TextUtils.isEmpty(device.getAddress()) && sharedPreferences.getString("sas89_MACAdress", null).equalsIgnoreCase(device.getAddress()))) {
                                return device;
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            log.error(TAG + " checkGetBondedDevice - error:" + e.getMessage());
        }
        return null;
    }
    private String getDeviceName(ScanResult result,
                                 List<AdvertisementRecord> advertisementRecordList) {
        // Name sources are tried in order: the scan record, then the device, then the first
        // advertisement record of type 0x09. Any exception, such as a null scan record or a null
        // list, keeps the value found so far. The result is never null and is trimmed.
        String deviceName = "";
        try {
            if (null != result) {
                deviceName = result.getScanRecord().getDeviceName();
                if (null == deviceName) {
                    deviceName = result.getDevice().getName();
                    if (null == deviceName) {
                        for (AdvertisementRecord advertisementRecord : advertisementRecordList) {
                            // 0x09: complete local name
                            if (advertisementRecord.getType() == 9) {
                                deviceName =
                                        AdvertisementRecord.getName(advertisementRecord);
                                break;
                            }
                        }
                    }
                }

            } else {
                for (AdvertisementRecord advertisementRecord : advertisementRecordList) {
                    // 0x09: complete local name
                    if (advertisementRecord.getType() == 9) {
                        deviceName = AdvertisementRecord.getName(advertisementRecord);
                        break;
                    }
                }
            }
        } catch (Exception ex) {
            log.error("ExceptionMessage", ex.getMessage());
        }
        if (null == deviceName) {
            deviceName = "";
        }
        return deviceName.trim();
    }

    /**
     * @param c1 hexadecimal char
     * @param c2 hexadecimal char
     * @return - converted byte
     */
    public static byte getAdvertisementByte(char c1, char c2) {
        /**
         * input given is based on ASCII value.
         * So converting to original hex value
         */
        byte b1 = (byte) c1;
        byte b2 = (byte) c2;
        byte[] array = new byte[2];
        array[0] = b1;
        array[1] = b2;
        for (int i = 0; i < 2; i++) {
            if (array[i] >= '0' && array[i] <= '9')
                array[i] -= '0';
            else if (array[i] >= 'A' && array[i] <= 'F')
                array[i] -= 'A' - 10;
            else if (array[i] >= 'a' && array[i] <= 'f')
                array[i] -= 'a' - 10;
        }
        b1 = array[0];
        b2 = array[1];
        // The high nibble comes first: 'A','f' gives 10*16+15 = 175, returned as (byte) 0xAF,
        // which is -81. Characters outside 0-9, A-F and a-f are not adjusted, so they enter the
        // sum as their character code.
        return (byte) (b1 * 16 + b2);
    }

    public static int convertByteToInt(byte val) {
        int retVal = 0;
        // For a byte argument, %X prints the two's-complement pattern, so negative bytes come out
        // unsigned. For example, (byte) 0xA1 gives "A1" and the result is 161. The result always
        // lies in 0..255.
        String hexaValue = String.format("%X", val);
        retVal = Integer.parseInt(hexaValue, 16);

        return retVal;
    }

    public int convertByteToIntAsHex(byte val) {
        int retVal = 0;
        String hexaValue = String.format("%X", val);
        // The hex text is parsed as decimal, so each nibble is read as a decimal digit: 0x25 gives
        // 25 and 0x09 gives 9. A byte with a nibble above 9, such as 0x1A or any negative byte,
        // makes parseInt throw NumberFormatException.
        retVal = Integer.parseInt(hexaValue);

        return retVal;
    }

    /**
     * @param device Bluetooth device found
     */
    private void connectDevice(BluetoothDevice device) {
        if (device != null) {
            Log.d(TAG + " : connectDevice", "connectDevice-->device : " + device.getName());

            log.debug(TAG + " : Connect Device => device : " + device.getName()
                    + " device address : " + device.getAddress());

            Log.d("SS:Inside_Connectdevice",
                    "TODAY 4. connectDevice() -> Connecting to device : " + device.getName()
                            + " device address : " + device.getAddress());
            final BluetoothDevice finalDevice = device;
            Handler handler = new Handler(getApplicationContext().getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // autoConnect is false, so this is a direct connection attempt. The call is
                    // posted to the main looper, so mBluetoothGatt is assigned only after
                    // connectDevice has returned. Scanning and the timer are stopped right away,
                    // without waiting for the connection.
                    mBluetoothGatt = finalDevice.connectGatt(getApplicationContext(), false,
                            mBluetoothGattCallback);
                }
            });
            BleUtilities.writeDetailLogs(getApplicationContext(), "Detailed Logs : SAS89 : Scanner Service", "Stop scanning", 1, true);
            stopScanning();
            cancelScanningTimer();
        }
    }

    @SuppressWarnings("deprecation")
    private void scanLeDevice(final boolean enable) {
        // The else branch also catches a start request made while a scan is already running or
        // while the adapter is off. mScanning always ends false there.
        if (null != mBluetoothAdapter && enable && !mScanning && mBluetoothAdapter.isEnabled()) {
            // SDK 21 and later scan through BluetoothLeScanner with mScanCallback; older releases
            // use the adapter with mLeScanCallback. An empty filter list reports every advertiser.
            if (Build.VERSION.SDK_INT > 20) {
                if (null == mBluetoothLeScanner) {
                    mBluetoothLeScanner = mBluetoothAdapter.getBluetoothLeScanner();
                }
                List<ScanFilter> filters = new ArrayList<ScanFilter>();
                mBluetoothLeScanner.startScan(filters, mScanSettings, mScanCallback);
            } else {
                mBluetoothAdapter.startLeScan(mLeScanCallback);
            }
            log.debug(TAG + " Ble scanning started.");
            mScanning = true;
        } else {
            if (null != mBluetoothAdapter && mBluetoothAdapter.isEnabled()) {
                if (Build.VERSION.SDK_INT > 20) {
                    if (null == mBluetoothLeScanner) {
                        mBluetoothLeScanner = mBluetoothAdapter.getBluetoothLeScanner();
                    }
                    mBluetoothLeScanner.stopScan(mScanCallback);
                } else {
                    mBluetoothAdapter.stopLeScan(mLeScanCallback);
                }
                log.debug(TAG + " Ble scanning stopped.");
            }
            // This is cleared even when the adapter is off or null, so a stale true never blocks a
            // later start.
            mScanning = false;
        }
    }

    /**
     * Enables notification (or indication) on the characteristic and writes its client
     * configuration descriptor. The enable flag is not evaluated; notifications are always switched on.
     */
    private boolean toggleCharacteristicNotification(BluetoothGatt gatt,
                                                     BluetoothGattCharacteristic characteristic,
                                                     boolean enable, boolean isNotification) {
        Log.d("toggleCharacteristicNotification", "toggleCharacteristicNotification -- "
                + lookup(characteristic.getUuid().toString(), "Unknown Service"));
        // Local notification is switched on before the descriptor check. It therefore stays on
        // even when the method returns false because the descriptor is missing.
        gatt.setCharacteristicNotification(characteristic, true);
        BluetoothGattDescriptor descriptor = characteristic.getDescriptor(
                UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"));
        Log.d("TODAY", "8. toggleCharacteristicNotification() -> BluetoothGattDescriptor : " + descriptor);
        if (null == descriptor) {
            return false;
        }
        if (mUpdateContentListener != null) {
            Log.d("Enabling notification", "Enabling notification");
            mUpdateContentListener.onUpdateContent("\n\nEnabling notification for : "
                    + characteristic.getUuid().toString());
        }
        if (isNotification) {
            Log.d("notification_value", "notification_value");
            descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        } else {
            Log.d("Indicate_notification", "Indicate_notification");
            descriptor.setValue(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
        }
        Log.d("EndofToggle", descriptor.toString());
        // true only means the write was queued. Its outcome arrives later in the callback's
        // onDescriptorWrite.
        return gatt.writeDescriptor(descriptor);
    }

    public void disconnectDevice(String from) {
        Log.d("disconnectDevice", "disconnectDevice");
        BleUtilities.writeDetailLogs(getApplicationContext(), "Detailed Logs : SAS89 : ", "disconnectDevice - from:" + from, 1, true);
        try {
            if (mBluetoothGatt != null && mBluetoothGatt.getDevice() != null) {
                String deviceName = mBluetoothGatt.getDevice().getName();
                mBluetoothGatt.disconnect();
                mBluetoothGatt.close();
                if (mBluetoothManager == null) {
                    mBluetoothManager = (BluetoothManager) getSystemService(BLUETOOTH_SERVICE);
                }
                // mBluetoothGatt is nulled only when the manager reports the device as
                // disconnected. Otherwise the closed object stays referenced.
                if (mBluetoothManager.getConnectionState(mBluetoothGatt.getDevice(), BluetoothProfile.GATT)
                        == BluetoothProfile.STATE_DISCONNECTED) {
                    mBluetoothGatt = null;
                }
                connectionBluetoothDevice = null;
                Log.d("Disconnected_with_Device", "Disconnected with the device : " + deviceName);
                BleUtilities.writeDetailLogs(getApplicationContext(), "Detailed Logs : SAS89 : ", "Disconnected with the device : " + deviceName, 1, true);
            }
            // These run even when there was no GATT to close, so every call broadcasts and stops
            // the service.
            sendDisconnectBroadcast();
            stopSelf();
        } catch (Exception e) {
            Log.e(TAG, "disconnectDevice", e);
            log.error(TAG + " disconnectDevice - error:" + e.getMessage());
        }
    }

    private void findSupportedGattServicesWithCharacteristics() {
        Log.d(TAG, "findSupportedGattServicesWithCharacteristics");
        // The lists are cleared first so that repeated discovery does not append to results from
        // an earlier connection. mBluetoothGatt must be non-null here, since it is dereferenced
        // before any check.
        mGattServiceData.clear();
        mGattCharacteristics.clear();
        mGattCharacteristicData.clear();
        BleDeviceInfo deviceInfo = new BleDeviceInfo();
        deviceInfo.setDeviceName(mBluetoothGatt.getDevice().getName());
        deviceInfo.setDevice(mBluetoothGatt.getDevice());
        List<BluetoothGattService> gattServices = mBluetoothGatt.getServices();
        if (null == gattServices) {
            return;
        }
        for (BluetoothGattService gattService : gattServices) {
            HashMap<String, String> currentServiceData = new HashMap<>();
            String serviceUuid = gattService.getUuid().toString();
            String serviceName = lookup(serviceUuid, "Unknown Service");
            Log.d("Service_Found", "Service Found : " + serviceName + serviceUuid);
            log.debug(TAG + " Service Found : " + serviceName + " UUID : " + serviceUuid);
            // Only services and characteristics that lookup can name are recorded. "Unknown
            // Service" is the lookup fallback for both.
            if (!serviceName.equals("Unknown Service")) {
                if (mUpdateContentListener != null) {
                    mUpdateContentListener.onUpdateContent("\n\nService Name : " + serviceName);
                    mUpdateContentListener.onUpdateContent("\nService UUID : " + serviceUuid);
                }
                Log.d("Inside_KnownService", "Inside_KnownService" + serviceName + serviceUuid);
                currentServiceData.put("name", serviceName);
                currentServiceData.put("uuid", serviceUuid);
                mGattServiceData.add(currentServiceData);
                ArrayList<HashMap<String, String>> gattCharacteristicGroupData = new ArrayList<>();
                List<BluetoothGattCharacteristic> gattCharacteristics = gattService.getCharacteristics();
                ArrayList<BluetoothGattCharacteristic> charas = new ArrayList<>();
                for (BluetoothGattCharacteristic gattCharacteristic : gattCharacteristics) {
                    charas.add(gattCharacteristic);
                    HashMap<String, String> currentCharaData = new HashMap<>();
                    String charaUuid = gattCharacteristic.getUuid().toString();
                    String charaName = lookup(charaUuid, "Unknown Service");
                    Log.d("Characteristic_Found", "Characteristic Found : " + charaName);
                    log.debug(TAG + " Characteristic Found : " + charaName + " UUID : " + charaUuid);
                    if (!charaName.equals("Unknown Service")) {
                        if (mUpdateContentListener != null) {
                            mUpdateContentListener.onUpdateContent("\n\nCharacteristic Name : " + charaName);
                            mUpdateContentListener.onUpdateContent("\nCharacteristic UUID : " + charaUuid);
                        }
                        Log.d("Inside_KnownService_1", "Inside_KnownService" + charaName + charaUuid);
                        currentCharaData.put("name", charaName);
                        currentCharaData.put("uuid", charaUuid);
                        gattCharacteristicGroupData.add(currentCharaData);
                        Log.d("deviceinfo", deviceInfo.getDeviceName());
                        if (charaUuid.equals("0000fff7-0000-1000-8000-00805f9b34fb")) {
                            Log.d("pulse uuid 1 write:", "pulse uuid 1");
                            SAS89notify1Characteristic = gattCharacteristic;
                            // On failure, setDescriptor has already closed or disconnected the
                            // GATT. The loop then stops handling this service's remaining
                            // characteristics.
                            if (!setDescriptor("toggleCharacteristicNotification")) {
                                break;
                            }
                        }
                        Log.d("DeviceInfo", deviceInfo.getDevice() + "," + deviceInfo.getDeviceName());
                    }
                    mGattCharacteristics.add(charas);
                    mGattCharacteristicData.add(gattCharacteristicGroupData);
                }
                deviceInfo.setServices(mGattServiceData);
                deviceInfo.setCharacteristics(mGattCharacteristicData);
            }
        }
    }

    private boolean setDescriptor(String from) {
        if (null == mBluetoothGatt) {
            BleUtilities.writeDetailLogs(getApplicationContext(), "Detailed Logs : SAS89 : " + from + " setDescriptor : ", "mBluetoothGatt is null", 1, true);
            return false;
        }
        // A missing characteristic closes the GATT directly, without the broadcast and stopSelf
        // that disconnectDevice performs.
        if (null == SAS89notify1Characteristic) {
            BleUtilities.writeDetailLogs(getApplicationContext(), "Detailed Logs : SAS89 : " + from + " setDescriptor : ", "SAS89notify1Characteristic is null", 1, true);
            mBluetoothGatt.disconnect();
            mBluetoothGatt.close();
            mBluetoothGatt = null;
            return false;
        }
        boolean isWrite = toggleCharacteristicNotification(mBluetoothGatt, SAS89notify1Characteristic, true, true);
        BleUtilities.writeDetailLogs(getApplicationContext(), "Detailed Logs : SAS89 : " + from + " setDescriptor : ",
                "-->characteristic :" + lookup(SAS89notify1Characteristic.getUuid().toString(), "Unknown Service")
                        + " --> isWrite : " + isWrite, 1, true);
        // A failed write goes through disconnectDevice, which also broadcasts and stops the
        // service.
        if (!isWrite) {
            disconnectDevice(from + " setDescriptor - fail");
            return false;
        }
        return isWrite;
    }

    public static String bytesToHex(byte[] bytes) {
        char[] hexChars = new char[bytes.length * 2];
        for (int j = 0; j < bytes.length; j++) {
            // Masking with 0xFF keeps negative bytes from giving a negative index. Each byte
            // yields two characters, high nibble first. An empty array gives "".
            int v = bytes[j] & 0xFF;
            hexChars[j * 2] = hexArray[v >>> 4];
            hexChars[j * 2 + 1] = hexArray[v & 0x0F];
        }
        return new String(hexChars);
    }

    public static byte[] ConvertIntTo2bytesHexaFormat(int value) {
        byte[] arr = new byte[2];
        // The result is big-endian: 300 gives {0x01, 0x2C}. Only values 0..65535 round-trip; above
        // that, the cast keeps just the low 8 bits of value / 256.
        int quotient = value / 256;
        arr[0] = (byte) quotient;
        arr[1] = (byte) (value - quotient * 256);
        return arr;
    }

}
