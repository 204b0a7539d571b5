package com.dalnenor.bleapi;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import com.gardedex.connect.HealthForYou.logger.Logger;
import com.gardedex.connect.HealthForYou.logger.LoggerFactory;
import com.dalnenor.bleapi.interfaces.BleApiCallBacks;
import com.dalnenor.bleapi.interfaces.UpdateContentListener;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

/**
 * BluetoothLeApi Main BLE interaction API.
 */
public class BluetoothLeApi {

    //Device information characteristics of the connected devices
    public static BluetoothGattCharacteristic FirmwareRevisionString;
    /**
     * Static, so these are shared by all instances and survive across connections until a later
     * discovery overwrites them.
     */
    public static BluetoothGattCharacteristic FirmwareRevisionStringPO;
    public static BluetoothGattCharacteristic FirmwareRevisionStringTemperature;
    public static BluetoothGattCharacteristic SoftwareRevisionString;
    public static BluetoothGattCharacteristic SoftwareRevisionStringPO;
    public static BluetoothGattCharacteristic SoftwareRevisionStringTemperature;

    private static final String TAG = BluetoothLeApi.class.getSimpleName();

    private final Logger log = LoggerFactory.getLogger("api_log");

    public Context mContext = null;

    private BluetoothAdapter mBluetoothAdapter = null;

    public BluetoothGatt mBluetoothGatt = null;

    private UpdateContentListener mUpdateContentListener = null;

    private BleApiCallBacks mBleApiCallBacks = null;

    private BluetoothLeScanner mBluetoothLeScanner = null;

    //Flag to detect if the BLE scan is in progress or not.
    private boolean mIsScanning = false;

    //Gatt Services and Gatt Characteristics data - defined by Bluetooth Only
    private ArrayList<HashMap<String, String>> mGattServiceData = new ArrayList<>();
    /**
     * Parallel to mGattServiceData. Index i in each outer list describes the same known service.
     */
    private ArrayList<ArrayList<HashMap<String, String>>> mGattCharacteristicData = new ArrayList<>();

    //Lists required to perform operations on Characteristics like reading a characteristic etc.
    private ArrayList<ArrayList<BluetoothGattCharacteristic>> mGattCharacteristics = new ArrayList<>();

    //Scan handler periodical.
    private Runnable mScanHandlerCallback = null;

    private Handler mHandler;

    //Flag to ignore the first notification of activity devices.
    private boolean ignoreFirstNotification = false;

    //To perform BLE LOLLIPOP scan operation
    private ScanCallback mScanCallback = null;

    //Flag is needed to avoid double Connection to the Device.
    private boolean isConnectDeviceCalled = false;

    public void stopScanningDevice() {
        log.debug("stopScanningDevice");

        // Cancels the pending periodic scan restart, so scanning does not start again after this
        // stop.
        if (mScanHandlerCallback != null) {
            mHandler.removeCallbacks(mScanHandlerCallback);
        }

        // When the adapter is missing or turned off, nothing below runs. mIsScanning keeps its
        // value and onScanningStopped is not sent.
        if (mBluetoothAdapter != null) {
            //Check is needed to avoid exception when ble device is turned off on some devices.
            if (mBluetoothAdapter.isEnabled()) {
                // BluetoothLeScanner exists only from API 21. Older versions use the adapter's own
                // LE scan.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    if (mBluetoothLeScanner == null) {
                        // Fetched lazily in case scanning was never started through this instance.
                        mBluetoothLeScanner = mBluetoothAdapter.getBluetoothLeScanner();
                    }

                    mBluetoothLeScanner.stopScan(mScanCallback);
                } else {
                    mBluetoothAdapter.stopLeScan(mLeScanCallback);
                }

                mIsScanning = false;

                log.debug("Ble scanning stopped.");

                // Called only after a real stop on an enabled adapter.
                if (mBleApiCallBacks != null) {
                    mBleApiCallBacks.onScanningStopped();
                }

            }
        }
    }

    /**
     * Connect to the device.
     *
     * @param device - Device to be connected
     */
    private void connectDevice(final BluetoothDevice device) {

        if (device != null) {
            // Set before the post, so a second forceConnect skips connecting even while the
            // connect is still queued. Only disconnectDevice clears it.
            isConnectDeviceCalled = true;

            log.debug("connectDevice-->Connecting to device : " + device.getName());

            //UI thread connect
            Handler mainThreadHandler = new Handler(mContext.getMainLooper());
            Runnable myRunnable = new Runnable() {
                @Override
                public void run() {
                    // autoConnect is false, so this is a direct connection attempt. mBluetoothGatt
                    // is assigned only when the main thread runs this, and until then it keeps its
                    // previous value.
                    mBluetoothGatt = device.connectGatt(mContext, false, mBluetoothGattCallback);
                }
            };
            mainThreadHandler.post(myRunnable);
        }
    }

    public BluetoothGatt getActiveBluetoothGatt() {
        return mBluetoothGatt;
    }

    /**
     * Connect to the device forcefully.
     *
     * @param device - Device to be connected
     * @return 3 if the device is already connected, 1 otherwise
     */
    public int forceConnect(BluetoothDevice device) {

        Log.d(TAG, "forceConnect-->Device name : " + device.getName());
        log.debug("forceConnect-->Device name : " + device.getName());

        // device must be non-null, because its name is read above. This uses the system GATT
        // connection state, not the local flags.
        if (isDeviceConnected(device)) {
            return 3;
        } else {
            //this is check needed to avoid double connect
            if (!isConnectDeviceCalled) {
                connectDevice(device);
            }
        }

        // Also returned when the connect was skipped because one was already requested.
        return 1;
    }

    /**
     * Disconnect from the device which is connected already.
     */
    public void disconnectDevice() {

        log.debug("disconnectDevice");

        // Cleared unconditionally, so the next forceConnect can connect again even if nothing is
        // closed below.
        isConnectDeviceCalled = false;

        // The GATT handle is released only while the shared connected flag is set. Otherwise
        // mBluetoothGatt is left as it is.
        if (BleConstants.mIsDeviceConnected) {
            //Sometimes at the hyper active condition the mBluetoothGatt become null
            if (mBluetoothGatt != null && mBluetoothGatt.getDevice() != null) {

                String deviceName = mBluetoothGatt.getDevice().getName();

                // disconnect, then close, then clear. After close the handle must not be reused,
                // and nulling it makes later calls skip this block.
                mBluetoothGatt.disconnect();
                mBluetoothGatt.close();
                mBluetoothGatt = null;

                log.debug("Disconnected with the device : " + deviceName);

            }
        }

    }

    public void removeBound(){

        try {
            if (BleConstants.mIsDeviceConnected) {
                BluetoothDevice device = mBluetoothGatt != null? mBluetoothGatt.getDevice() : null;

                if (device != null) {

                    // The bond is removed only when it is complete, so a device that is still
                    // bonding or unbonded is only logged.
                    if( device.getBondState() == BluetoothDevice.BOND_BONDED ){
                        // removeBond is not public API, so it is called by reflection and can fail
                        // with the exceptions caught below.
                        device.getClass().getMethod("removeBond", (Class[]) null).invoke(mBluetoothGatt.getDevice(), (Object[]) null);
                    }else{
                        log.debug( TAG + " removeBound : => device is not bonded, current bond state: " + device.getBondState() );
                    }

                } else {
                    log.debug( TAG + " removeBound : => mBluetoothGatt: "+ mBluetoothGatt + " , device not found");
                }

            } else {
                log.debug( TAG + " removeBound : => BleConstants.mIsDeviceConnected: " + BleConstants.mIsDeviceConnected );
            }
        } catch (NoSuchMethodException nsme) {
            // Every reflection failure is logged and swallowed, so the caller never sees whether
            // the bond was removed.
            Log.e(TAG, "disconnectDevice:1", nsme);
            log.error(TAG + " : NoSuchMethodException => " + nsme.getMessage());
        } catch (IllegalAccessException iae) {
            Log.e(TAG, "disconnectDevice:2", iae);
            log.error(TAG + " : IllegalAccessException => " + iae.getMessage());
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "disconnectDevice:3", e);
            log.error(TAG + " : IllegalArgumentException => " + e.getMessage());
        } catch (InvocationTargetException ite) {
            Log.e(TAG, "disconnectDevice:4", ite);
            log.error(TAG + " : InvocationTargetException => " + ite.getMessage());
        } catch (Exception e) {
            Log.e(TAG, "disconnectDevice:5", e);
            log.error(TAG + " : Exception => " + e.getMessage());
        }

    }

    /**
     * Check is device is already connected or not.
     *
     * @return boolean true or false
     */
    public boolean isDeviceConnected(BluetoothDevice device) {

        BluetoothManager bluetoothManager = (BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE);

        // Only STATE_CONNECTED counts, so connecting and disconnecting states both give false.
        // mContext must be set before this is called.
        int connectState = bluetoothManager.getConnectionState(device, BluetoothGatt.GATT);

        if (connectState == BluetoothGatt.STATE_CONNECTED) {
            log.debug("isDeviceConnected-->Device Name: " + device.getName() + " : true");
            Log.d(TAG, "isDeviceConnected-->true");

            return true;

        } else {
            log.debug("isDeviceConnected-->Device Name: " + device.getName() + " : false");
            Log.d(TAG, "isDeviceConnected-->false");

            return false;
        }
    }

    private boolean isScaleDeviceConnected() {

        log.debug(TAG + " isScaleDeviceConnected");

        try {
            // True only when the current device's name is in the scale list and the system also
            // reports it connected.
            if (mBluetoothGatt != null && mBluetoothGatt.getDevice() != null && mBluetoothGatt.getDevice().getName() != null && BleConstants.supportedScaleDevicesList.contains(mBluetoothGatt.getDevice().getName())) {
                if (isDeviceConnected(mBluetoothGatt.getDevice())) {
                    return true;
                } else {
                    return false;
                }
            } else {
                return false;
            }
        } catch (Exception ex) {
            // Any exception here is treated as not connected.
            log.error(TAG, "isScaleDeviceConnected => " + ex.getMessage());
        }

        return false;
    }

    /**
     * Store Services and Characteristics of connected device.
     */
    private void findSupportedGattServicesWithCharacteristics() {

        log.debug("findSupportedGattServicesWithCharacteristics");

        // Nothing is cleared or discovered without an active connection.
        if (mBluetoothGatt == null)
            return;

        // Cleared first so results from an earlier connection never mix with this one. If
        // getServices returns null, the lists stay empty.
        mGattServiceData.clear();
        mGattCharacteristics.clear();
        mGattCharacteristicData.clear();

        BleDeviceInfo bleDeviceInfo = new BleDeviceInfo();
        bleDeviceInfo.setDeviceName(mBluetoothGatt.getDevice().getName());
        bleDeviceInfo.setDevice(mBluetoothGatt.getDevice());

        // Loops through available GATT Services & Characteristics, get all the Services and display it in the list.
        List<BluetoothGattService> gattServices = mBluetoothGatt.getServices();
        // No services means the device-specific setup below is skipped as well.
        if (gattServices == null) return;

        for (BluetoothGattService gattService : gattServices) {
            //Store all the trusted services for every iteration - part of bleDeviceInfo object
            HashMap<String, String> currentServiceData = new HashMap<>();

            String uuidService = gattService.getUuid().toString();

            String serviceName = SupportedServices.lookup(uuidService, "Unknown Service");
            log.debug("Service Found : " + serviceName);
            Log.d(TAG, "Service Found : " + serviceName);

            //From this location onwards only trusted services are addressed.
            if (serviceName.equals("Unknown Service")) {
                // The sentinel string doubles as the "not found" marker, so a table entry named
                // "Unknown Service" would also be skipped.
                continue;
            }

            //Custom listener only to handle on testing screens
            if (mUpdateContentListener != null) {
                mUpdateContentListener.onUpdateContent("\n\nService Name : " + serviceName);
                mUpdateContentListener.onUpdateContent("\nService UUID : " + uuidService);
            }

            //Storing current service data
            currentServiceData.put("name", serviceName);
            currentServiceData.put("uuid", uuidService);
            mGattServiceData.add(currentServiceData);

            //Storing current characteristic data
            ArrayList<HashMap<String, String>> gattCharacteristicGroupData = new ArrayList<>();
            List<BluetoothGattCharacteristic> gattCharacteristics = gattService.getCharacteristics();
            ArrayList<BluetoothGattCharacteristic> chars = new ArrayList<>();

            for (BluetoothGattCharacteristic gattCharacteristic : gattCharacteristics) {
                chars.add(gattCharacteristic);

                //Store all the trusted characteristics for every iteration - part of bleDeviceInfo object
                HashMap<String, String> currentCharaData = new HashMap<>();

                String uuidChars = gattCharacteristic.getUuid().toString();

                String charName = SupportedServices.lookup(uuidChars, "Unknown Service");
                log.debug("Characteristic Found : " + charName);
                Log.d(TAG, "Characteristic Found : " + charName);

                //From this location onwards only trusted characteristics are addressed.
                if (charName.equals("Unknown Service")) {
                    // Unknown characteristics stay in chars but get no entry in the name/uuid
                    // data.
                    continue;
                }

                //Custom listener only to handle on testing screens
                if (mUpdateContentListener != null) {
                    mUpdateContentListener.onUpdateContent("\n\nCharacteristic Name : " + charName);
                    mUpdateContentListener.onUpdateContent("\nCharacteristic UUID : " + uuidChars);
                }

                currentCharaData.put("name", charName);
                currentCharaData.put("uuid", uuidChars);
                gattCharacteristicGroupData.add(currentCharaData);
            }

            // Added for every known service, including ones whose characteristics were all
            // unknown. The outer lists stay index-aligned with mGattServiceData. This inner list
            // holds every characteristic, while the matching data list holds only the known ones,
            // so inner indexes can differ between the two.
            mGattCharacteristics.add(chars);
            mGattCharacteristicData.add(gattCharacteristicGroupData);

        }//End of for loop

        bleDeviceInfo.setServices(mGattServiceData);
        bleDeviceInfo.setCharacteristics(mGattCharacteristicData);

        // Checked again before the name lookups below, because the public field can be cleared by
        // disconnectDevice.
        if (mBluetoothGatt == null) {
            return;
        }

        if (BleConstants.supportedScaleDevicesList.contains(mBluetoothGatt.getDevice().getName())) {

            //Scale related only
            BluetoothGattService scaleService = mBluetoothGatt.getService(UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb"));
            // A device in a supported family that lacks the expected service is dropped. The
            // connection is closed, the field is cleared and no later branch is tried.
            // BleConstants.mIsDeviceConnected is not changed here.
            if (scaleService == null) {
                mBluetoothGatt.disconnect();
                mBluetoothGatt.close();
                mBluetoothGatt = null;
                return;
            }

            BluetoothGattCharacteristic scaleCharacteristic = scaleService.getCharacteristic(UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb"));
            if (scaleCharacteristic == null) {
                mBluetoothGatt.disconnect();
                mBluetoothGatt.close();
                mBluetoothGatt = null;
                return;
            }

            toggleCharacteristicNotification(mBluetoothGatt, scaleCharacteristic, true, true);

        } else if (BleConstants.supportedActivityDevicesList.contains(mBluetoothGatt.getDevice().getName())) {

            //Activity related only
            for (String deviceName : BleConstants.supportedActivityDevicesList) {

                //Added condition because the all the activity type devices are having the same UUID only
                if (deviceName.startsWith(mBluetoothGatt.getDevice().getName())) {
                    // Runs once for every list entry that starts with the connected device name.
                    // The enclosing branch has already found the exact name in the list, so at
                    // least one pass happens. Each further matching entry repeats the lookup and
                    // the enable.
                    BluetoothGattService activityService = mBluetoothGatt.getService(UUID.fromString("0000fed0-494c-4f47-4943-544543480000"));
                    if (activityService == null) {
                        mBluetoothGatt.disconnect();
                        mBluetoothGatt.close();
                        mBluetoothGatt = null;
                        return;
                    }

                    BluetoothGattCharacteristic activityCharacteristic = activityService.getCharacteristic(UUID.fromString("0000fed1-494c-4f47-4943-544543480000"));
                    if (activityCharacteristic == null) {
                        mBluetoothGatt.disconnect();
                        mBluetoothGatt.close();
                        mBluetoothGatt = null;
                        return;
                    }

                    // Reset before enabling, so the first-notification handling starts fresh on
                    // each connection.
                    ignoreFirstNotification = false;
                    toggleCharacteristicNotification(mBluetoothGatt, activityCharacteristic, true, true);
                }
            }
        } else if (BleConstants.supportedBPDevicesList.contains(mBluetoothGatt.getDevice().getName())) {

            if (gattServices.size() > 0){
                // Scans every characteristic on the device, not just known ones. When several
                // match, the last one wins. When none match, the static field keeps whatever an
                // earlier connection stored.
                for (int k = 0; k < gattServices.size(); k++) {
                    List<BluetoothGattCharacteristic> charaList = gattServices.get(k).getCharacteristics();
                    for (int l = 0; l < charaList.size(); l++) {
                        String uuidChars1 = charaList.get(l).getUuid().toString();
                        if(uuidChars1.equals(SupportedServices.CHARACTERISTIC_FirmwareRevisionString)){
                            FirmwareRevisionString = charaList.get(l);
                        }
                    }
                }

                BluetoothGattService deviceBusService = mBluetoothGatt.getService(UUID.fromString("0000180a-0000-1000-8000-00805f9b34fb"));
                // Looked up only when the device reported at least one service.
                SoftwareRevisionString = deviceBusService.getCharacteristic(UUID.fromString(SupportedServices.CHARACTERISTIC_SoftwareRevisionString));
            }

            // Runs once per list entry that starts with the connected name, the same way as the
            // activity loop. Each match sets the transfer flag and enables the indication again.
            for (String deviceName : BleConstants.supportedBPDevicesList) {
                //Added condition because the all the bp type devices are having the same UUID only
                if (deviceName.startsWith(mBluetoothGatt.getDevice().getName())) {
                    BluetoothGattService bpService = mBluetoothGatt.getService(UUID.fromString("00001810-0000-1000-8000-00805f9b34fb"));
                    if (bpService == null) {
                        mBluetoothGatt.disconnect();
                        mBluetoothGatt.close();
                        mBluetoothGatt = null;
                        return;
                    }

                    BluetoothGattCharacteristic bpCharacteristic = bpService.getCharacteristic(UUID.fromString("00002a35-0000-1000-8000-00805f9b34fb"));
                    if (bpCharacteristic == null) {
                        mBluetoothGatt.disconnect();
                        mBluetoothGatt.close();
                        mBluetoothGatt = null;
                        return;
                    }

                    // Set to true before the indication is enabled, on every matching pass.
                    BleConstants.isBloodPressureDataTransferCompletedAndDisConnect = true;

                    toggleCharacteristicNotification(mBluetoothGatt, bpCharacteristic, true, false);

                }
            } //End of for loop

        } else if (BleConstants.supportedGlucoseDevicesList.contains(mBluetoothGatt.getDevice().getName())) {

            //Glucose related only
            for (String deviceName : BleConstants.supportedGlucoseDevicesList) {

                //Added condition because the all the glucose type devices are having the same UUID only
                if (deviceName.startsWith(mBluetoothGatt.getDevice().getName())) {
                    BluetoothGattService fitnessService = mBluetoothGatt.getService(UUID.fromString("00001808-0000-1000-8000-00805f9b34fb"));
                    if (fitnessService == null) {
                        mBluetoothGatt.disconnect();
                        mBluetoothGatt.close();
                        mBluetoothGatt = null;
                        return;
                    }

                    BluetoothGattCharacteristic fitnessCharacteristic = fitnessService.getCharacteristic(UUID.fromString("00002a18-0000-1000-8000-00805f9b34fb"));
                    if (fitnessCharacteristic == null) {
                        mBluetoothGatt.disconnect();
                        mBluetoothGatt.close();
                        mBluetoothGatt = null;
                        return;
                    }

                    toggleCharacteristicNotification(mBluetoothGatt, fitnessCharacteristic, true, true);
                }
            } //End of for loop

        } else if (BleConstants.supportedPODevicesList.contains(mBluetoothGatt.getDevice().getName())) {

            if (gattServices.size() > 0) {
                for (int k = 0; k < gattServices.size(); k++) {
                    List<BluetoothGattCharacteristic> charaList = gattServices.get(k).getCharacteristics();
                    for (int l = 0; l < charaList.size(); l++) {
                        String uuidChars1 = charaList.get(l).getUuid().toString();
                        if(uuidChars1.equals(SupportedServices.CHARACTERISTIC_FirmwareRevisionString)){
                            FirmwareRevisionStringPO = charaList.get(l);
                        }
                    }
                }

                BluetoothGattService deviceBusService = mBluetoothGatt.getService(UUID.fromString("0000180a-0000-1000-8000-00805f9b34fb"));
                SoftwareRevisionStringPO = deviceBusService.getCharacteristic(UUID.fromString(SupportedServices.CHARACTERISTIC_SoftwareRevisionString));
            }

            //Fingertip pulse oximeter related only
            for (String deviceName : BleConstants.supportedPODevicesList) {

                //Added condition because the all the pulse oximeter type devices are having the same UUID only
                if (deviceName.startsWith(mBluetoothGatt.getDevice().getName())) {
                    BluetoothGattService POService = mBluetoothGatt.getService(UUID.fromString("0000ff12-0000-1000-8000-00805f9b34fb"));
                    if (POService == null) {
                        mBluetoothGatt.disconnect();
                        mBluetoothGatt.close();
                        mBluetoothGatt = null;
                        return;
                    }

                    BluetoothGattCharacteristic PoCharacteristic = POService.getCharacteristic(UUID.fromString("0000ff02-0000-1000-8000-00805f9b34fb"));
                    if (PoCharacteristic == null) {
                        mBluetoothGatt.disconnect();
                        mBluetoothGatt.close();
                        mBluetoothGatt = null;
                        return;
                    }
                     toggleCharacteristicNotification(mBluetoothGatt, PoCharacteristic, true, true);
                    Log.d("pulse uuid 1 write:","pulse uuid 1");

                 }
            }
        } else if (BleConstants.supportedTemperatureDevicesList.contains(mBluetoothGatt.getDevice().getName())) {

            if(gattServices.size() > 0) {
                for (int k = 0; k < gattServices.size(); k++) {
                    List<BluetoothGattCharacteristic> charaList = gattServices.get(k).getCharacteristics();
                    for (int l = 0; l < charaList.size(); l++) {
                        String uuidChars1 = charaList.get(l).getUuid().toString();
                        if(uuidChars1.equals(SupportedServices.CHARACTERISTIC_FirmwareRevisionString)){
                            FirmwareRevisionStringTemperature = charaList.get(l);
                        }
                    }
                }

                BluetoothGattService deviceBusService = mBluetoothGatt.getService(UUID.fromString("0000180a-0000-1000-8000-00805f9b34fb"));
                SoftwareRevisionStringTemperature = deviceBusService.getCharacteristic(UUID.fromString(SupportedServices.CHARACTERISTIC_SoftwareRevisionString));
            }

            for (String deviceName : BleConstants.supportedTemperatureDevicesList) {

                //Added condition because the all the temperature type devices are having the same UUID only
                if (deviceName.startsWith(mBluetoothGatt.getDevice().getName())) {
                    BluetoothGattService temperatureService = mBluetoothGatt.getService(UUID.fromString("00001809-0000-1000-8000-00805f9b34fb"));
                    if (temperatureService == null) {
                        mBluetoothGatt.disconnect();
                        mBluetoothGatt.close();
                        mBluetoothGatt = null;
                        return;
                    }

                    BluetoothGattCharacteristic temperatureCharacteristic = temperatureService.getCharacteristic(UUID.fromString("00002a1c-0000-1000-8000-00805f9b34fb"));
                    if (temperatureCharacteristic == null) {
                        mBluetoothGatt.disconnect();
                        mBluetoothGatt.close();
                        mBluetoothGatt = null;
                        return;
                    }

                    toggleCharacteristicNotification(mBluetoothGatt, temperatureCharacteristic, true, false);

                }
            }
        }

    }

    /**
     * Enables notifications or indications for a given characteristic.
     *
     * @param bluetoothGatt
     * @param characteristic
     * @param enabled
     * @param isNotification - true for notification, false for indication
     */
    private void toggleCharacteristicNotification(final BluetoothGatt bluetoothGatt,
                                                  final BluetoothGattCharacteristic characteristic,
                                                  boolean enabled,
                                                  boolean isNotification) {

        log.debug("toggleCharacteristicNotification -- " + SupportedServices.lookup(characteristic.getUuid().toString(), "Unknown Service"));
        Log.d(TAG, "toggleCharacteristicNotification -- " + SupportedServices.lookup(characteristic.getUuid().toString(), "Unknown Service"));

        // Registers for local callbacks on this characteristic. The device only starts sending
        // once the descriptor write further down has gone through.
        bluetoothGatt.setCharacteristicNotification(characteristic, true);

        // The descriptor that takes the notification or indication enable value. A characteristic
        // without it gets the local registration above and nothing is written to the device.
        final BluetoothGattDescriptor descriptor = characteristic.getDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"));

        if (descriptor == null)
            return;

        if (mUpdateContentListener != null) {
            mUpdateContentListener.onUpdateContent("\n\nEnabling notification for : " + characteristic.getUuid().toString());
        }

        // True asks the device for notifications and false for indications. Blood pressure and
        // temperature pass false, and the other device families pass true.
        if (isNotification) {
            descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        } else {
            descriptor.setValue(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
        }

        // The write happens only while the shared connection field is still set, even though the
        // write goes through the bluetoothGatt parameter.
        if (mBluetoothGatt != null) {
            //Pulse oximeter devices get the descriptor written with a delay
            if (BleConstants.supportedPODevicesList.contains(mBluetoothGatt.getDevice().getName())) {
                // Pulse oximeter devices get the same descriptor write 200 ms later on mHandler,
                // so the write runs after this method returns. The captured bluetoothGatt is used
                // even if the field has changed by then.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        bluetoothGatt.writeDescriptor(descriptor);
                    }
                },200L);
            } else {
                bluetoothGatt.writeDescriptor(descriptor);
            }
        }

    }

}
