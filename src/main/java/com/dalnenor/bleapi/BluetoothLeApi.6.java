package com.dalnenor.bleapi;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.ParcelUuid;
import android.util.Log;

import com.gardedex.connect.HealthForYou.logger.Logger;
import com.gardedex.connect.HealthForYou.logger.LoggerFactory;
import com.dalnenor.bleapi.exceptions.BleNotEnableException;
import com.dalnenor.bleapi.exceptions.BleNotSupportedException;
import com.dalnenor.bleapi.interfaces.BleActivitySensorCallBacks;
import com.dalnenor.bleapi.interfaces.BleApiCallBacks;
import com.dalnenor.bleapi.interfaces.BleBloodPressureCallbacks;
import com.dalnenor.bleapi.interfaces.BleGlucoseCallbacks;
import com.dalnenor.bleapi.interfaces.BlePulseOximeterCallBacks;
import com.dalnenor.bleapi.interfaces.BleScaleCallbacks;
import com.dalnenor.bleapi.interfaces.BleTemperatureCallbacks;
import com.dalnenor.bleapi.interfaces.UpdateContentListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

/**
 * Entry point of the BLE layer. It scans for advertisements, sorts each device by its advertised
 * name into the supported scale, BP, pulse oximeter, glucose, activity or temperature lists, and
 * reports matches through the registered callbacks. A listener left unset is skipped, not called.
 */
public class BluetoothLeApi {


    private static final String TAG = BluetoothLeApi.class.getSimpleName();
    private final Logger log = LoggerFactory.getLogger("api_log");
    public Context mContext = null;
    public BleBloodPressureCallbacks mBleBloodPressureCallbacks;
    private BluetoothAdapter mBluetoothAdapter;
    private Handler mHandler;
    private UpdateContentListener mUpdateContentListener;
    private BleScaleCallbacks mBleScaleCallbacks;
    private BleApiCallBacks mBleApiCallBacks;
    private byte advertisementByte;
    private BleActivitySensorCallBacks mBleActivitySensorCallBacks;
    private BluetoothLeScanner mBluetoothLeScanner;
    private BleGlucoseCallbacks mBleGlucoseCallbacks;
    private BlePulseOximeterCallBacks mBlePulseOximeterCallBacks;
    private BleTemperatureCallbacks mBleTemperatureCallbacks;
    private boolean mIsScanning;
    private Handler mHandlerPO = null;
    private Runnable mScanHandlerCallback;
    private TimerTask timerTask = null;
    private Timer timer = null;

    /**
     * Scan callback for SDK version && devices >= 5 i.e. Android API LEVEL >= 21
     */
    private ScanCallback mScanCallback;

    /**
     * API call to create BluetoothLeApi instance.
     *
     * @param context                   Context from where BluetoothLeApi is being created
     * @throws BleNotSupportedException thrown if ble is not supported on device
     * @throws BleNotEnableException    thrown if ble is not enabled on device
     */
    public BluetoothLeApi(Context context,
                          ArrayList<String> supportedScaleDevicesList,
                          ArrayList<String> supportedBPDevicesList,
                          ArrayList<String> supportedActivityDevicesList,
                          ArrayList<String> supportedGlucoseDevicesList,
                          ArrayList<String> supportedPODevicesList,
                          ArrayList<String> supportedTemperatureDevicesList) throws
            BleNotSupportedException, BleNotEnableException {
        // BluetoothLeScanner and ScanCallback exist only from API 21. Below that, scanning goes
        // through mLeScanCallback instead.
        if (Build.VERSION.SDK_INT > 20) {
            mScanCallback = new ScanCallback() {
                @Override
                public void onScanResult(int callbackType, ScanResult result) {
                    super.onScanResult(callbackType, result);

                    List<AdvertisementRecord> advertisementRecords = AdvertisementRecord.parseScanRecord(result.getScanRecord().getBytes());

                    String deviceName = getDeviceName(result, advertisementRecords);

                    // Name normalisation runs before any list lookup, so list entries must use the
                    // shortened form. A 16-character name keeps its first 12 characters, and any
                    // other name longer than 14 keeps its first 14. For example, a 20-character
                    // name becomes 14 characters, and a name of 14 or fewer characters is
                    // unchanged.
                    if (null != deviceName && deviceName.length() == 16) {
                        deviceName = deviceName.substring(0, 12);
                    } else if (null != deviceName && deviceName.length() > 14) {
                        deviceName = deviceName.substring(0, 14);
                    }

                    log.debug(TAG + " onScanResult-->DeviceName : " + deviceName + ", Rssi : " + result.getRssi() + ", ScanRecord : " + Arrays.toString(result.getScanRecord().getBytes()));
                    Log.d(TAG, "onScanResult-->DeviceName : " + deviceName + ", Rssi : " + result.getRssi() + ", ScanRecord : " + Arrays.toString(result.getScanRecord().getBytes()));
                    // A matching scale name takes the scale branch exclusively. The other
                    // categories are each checked on their own, so a name listed in several of
                    // them fires several callbacks.
                    if (BleConstants.supportedScaleDevicesList.contains(deviceName)) {
                        List<ParcelUuid> serviceUUIDList = result.getScanRecord().getServiceUuids();
                        if (null != serviceUUIDList && serviceUUIDList.size() > 0) {
                            for (ParcelUuid parcelUuid : serviceUUIDList) {
                                log.debug("Complete device name : " + deviceName + "\nList of services : " +
                                        parcelUuid.getUuid().toString());
                                Log.d(TAG, "Complete device name : " + deviceName + "\nList of services : " + parcelUuid.getUuid().toString());
                            }
                            // The filtering used the advertised name, but everything below
                            // compares the name reported by the device object. A result without
                            // that name is dropped here.
                            if (null == result.getDevice().getName()) {
                                return;
                            }
                            boolean isCompleteMessage;
                            if (result.getDevice().getName().equalsIgnoreCase("Obbetia GS485") ||
                                    result.getDevice().getName().equalsIgnoreCase("Obbetia BF710") || result.getDevice().getName().equalsIgnoreCase("SBF75")) {
                                for (ParcelUuid parcelUuid : serviceUUIDList) {
                                    // UUID.toString() gives lowercase hex in 8-4-4-4-12 form.
                                    // Characters 4–5 equal to "a5" mark the carrier UUID, and
                                    // characters 6–7 are parsed into the status byte.
                                    // advertisementByte is a field, so if no UUID matches, the
                                    // value from an earlier scan result is kept.
                                    if ((parcelUuid.getUuid().toString().charAt(4) == 'a') && (parcelUuid.getUuid().toString().charAt(5) == '5')) {
                                        advertisementByte = ScaleUtilities.getAdvertisementByte(parcelUuid.getUuid().toString().charAt(6), parcelUuid.getUuid().toString().charAt(7));
                                    }
                                }
                                // For this model, only the first manufacturer data entry is
                                // checked. A null entry reports the device without a passkey, and
                                // a first byte of 1 reports it with one. Any other first byte
                                // produces no callback. An empty entry makes the [0] access throw,
                                // which the catch below only logs.
                                if (result.getDevice().getName().equalsIgnoreCase("SBF75")) {
                                    if (BluetoothLeApi.this.mBleApiCallBacks != null) {
                                        try {
                                            if (result.getScanRecord().getManufacturerSpecificData() != null
                                                    && result.getScanRecord().getManufacturerSpecificData().size()
                                                    > 0) {
                                                if (result.getScanRecord()
                                                        .getManufacturerSpecificData().valueAt(0) == null) {
                                                    log.debug("Scale Device Found without passkey : ");
                                                    BluetoothLeApi.this.mBleApiCallBacks.onScaleDeviceFound(result.getDevice(), result.getRssi(), advertisementRecords, false);
                                                } else if (result.getScanRecord()
                                                        .getManufacturerSpecificData().valueAt(0) != null
                                                        && result.getScanRecord().getManufacturerSpecificData()
                                                        .valueAt(0)[0] == (byte) 1) {
                                                    log.debug("Scale Device Found with passkey : " + result.getScanRecord()
                                                            .getManufacturerSpecificData().valueAt(0)[0]);
                                                    BluetoothLeApi.this.mBleApiCallBacks.onScaleDeviceFound(result.getDevice(), result.getRssi(), advertisementRecords, true);
                                                }
                                            }
                                        } catch (Exception e) {
                                            log.error(TAG + " scanCallBacks error : "
                                                    + e.getMessage());
                                        }
                                    }
                                }
                                // These three models are always reported to scaleFoundWithname as
                                // not trusted, and they are never auto-connected here.
                                isCompleteMessage = false;
                            } else {
                                // Other scales are announced before the trust check, whatever the
                                // status byte says.
                                if (BluetoothLeApi.this.mBleApiCallBacks != null) {
                                    BluetoothLeApi.this.mBleApiCallBacks.onScaleDeviceFound(result.getDevice(), result.getRssi(), advertisementRecords, false);
                                }
                                for (ParcelUuid parcelUuid : serviceUUIDList) {
                                    // Same extraction as above, but the carrier UUID is marked by
                                    // "fe" at characters 4–5.
                                    if ((parcelUuid.getUuid().toString().charAt(4) == 'f') && (parcelUuid.getUuid().toString().charAt(5) == 'e')) {
                                        advertisementByte = ScaleUtilities.getAdvertisementByte(parcelUuid.getUuid().toString().charAt(6), parcelUuid.getUuid().toString().charAt(7));
                                    }
                                }

                                isCompleteMessage = BleUtilities.isTrustedDevice(mContext, result.getDevice().getName(), result.getDevice().getAddress());
                                Log.d(TAG, "Trusted Device: " + isCompleteMessage);
                                if (!isCompleteMessage) {
                                    // Auto-connect happens only for an untrusted scale whose
                                    // status byte is exactly 0x04. That means the pairing bit is
                                    // set, no measurement flags are set and the unknown count is
                                    // zero. Once 50 or more devices are trusted, code 14 is
                                    // reported instead of connecting.
                                    if (advertisementByte == (byte) 0x04) {
                                        if (BleUtilities.getTrustedDeviceCount(mContext) < 50) {
                                            BluetoothLeApi.this.connectDevice(result.getDevice());
                                        } else {
                                            if (mBleScaleCallbacks != null) {
                                                mBleScaleCallbacks.pairingCompletedForScale(result.getDevice().getName(), result.getDevice().getAddress(), 14);
                                            }
                                        }
                                    }
                                }
                            }
                            Log.d(TAG, "Advertisement Byte->" + BleUtilities.convertByteToInt(advertisementByte));
                    /*
                         Lowest two bits:
                         1 - Known Measurement
                         2 - Unknown Measurement
                         3 - Both (Known and Unknown)
                      */
                            boolean knownMeasurement = false;
                            boolean unknownMeasurement = false;

                            // The remainder mod 4 keeps the lowest two bits. For example, status
                            // 0x0D (13) gives 13 % 4 = 1, so only known measurements are present.
                            switch (BleUtilities.convertByteToInt(advertisementByte) % 4) {
                                case 1:
                                    knownMeasurement = true;
                                    unknownMeasurement = false;
                                    break;
                                case 2:
                                    knownMeasurement = false;
                                    unknownMeasurement = true;
                                    break;
                                case 3:
                                    knownMeasurement = true;
                                    unknownMeasurement = true;
                                    break;
                                default:
                                    knownMeasurement = false;
                                    unknownMeasurement = false;
                            }
                            // Dividing by 8 drops bits 0–2, leaving the unknown-measurement count.
                            // For example, 0x0D gives 13 / 8 = 1.
                            int noOfUnknownMeasurement = BleUtilities.convertByteToInt(advertisementByte) / 8;
                            // Bit 2 (value 4) is the pairing bit. It is tested on the raw byte, so
                            // 0x0D gives true.
                            boolean pairingBit = (byte) (advertisementByte & 4) == 0 ? false : true;

                            String content = "Known measurement on device : " + knownMeasurement;
                            content += "\nUnknown measurement on device : " + unknownMeasurement;
                            content += "\nNo of unknown measurement on device : " + noOfUnknownMeasurement;
                            content += "\nPairing Bit : " + pairingBit;

                            log.debug(content);
                            Log.d(TAG, content);
                            if (mUpdateContentListener != null)
                                mUpdateContentListener.onUpdateContent(content);
                            if (mBleScaleCallbacks != null) {
                                mBleScaleCallbacks.scaleFoundWithname(result.getDevice(), isCompleteMessage,
                                        knownMeasurement, unknownMeasurement, noOfUnknownMeasurement,
                                        pairingBit, result.getRssi());
                            }
                        } else {
                            Log.d(TAG, "serviceUUIDList is null");
                            log.debug("serviceUUIDList is null");
                        }
                    } else {
                        if (BleConstants.supportedBPDevicesList.contains(deviceName)) {
                            if (BluetoothLeApi.this.mBleApiCallBacks != null && result != null && result.getDevice() != null) {
                                BluetoothLeApi.this.mBleApiCallBacks.onBpDeviceFound(result.getDevice(), result.getRssi(), advertisementRecords);
                            }
                        }
                        if (BleConstants.supportedPODevicesList.contains(deviceName)) {
                            if (BluetoothLeApi.this.mBleApiCallBacks != null && result != null && result.getDevice() != null) {
                                BluetoothLeApi.this.mBleApiCallBacks.onPoDeviceFound(result.getDevice(), result.getRssi(), advertisementRecords);
                            }
                        }
                        if (BleConstants.supportedGlucoseDevicesList.contains(deviceName)) {
                            if (BluetoothLeApi.this.mBleApiCallBacks != null && result != null && result.getDevice() != null) {
                                BluetoothLeApi.this.mBleApiCallBacks.onGlucoseDeviceFound(result.getDevice(), result.getRssi(), advertisementRecords);
                            }
                        }
                        // Activity names are listed but still excluded if they contain "ble" or
                        // "aw" in any case. Both checks run on the shortened name.
                        if (BleConstants.supportedActivityDevicesList.contains(deviceName)
                                && !deviceName.toLowerCase().contains("ble") && !deviceName.toLowerCase().contains("aw")) {
                            if (BluetoothLeApi.this.mBleApiCallBacks != null && result != null && result.getDevice() != null) {
                                BluetoothLeApi.this.mBleApiCallBacks.onAsDeviceFound(result.getDevice(), result.getRssi(), advertisementRecords);
                            }
                        }
                        if (BleConstants.supportedTemperatureDevicesList.contains(deviceName)) {
                            if (BluetoothLeApi.this.mBleApiCallBacks != null && result != null && result.getDevice() != null) {
                                BluetoothLeApi.this.mBleApiCallBacks.onTemperatureDeviceFound(result.getDevice(), result.getRssi(), advertisementRecords);
                            }
                        }
                    }
                }

                @Override
                public void onScanFailed(int errorCode) {
                    super.onScanFailed(errorCode);
                    log.debug("onScanFailed-->errorCode : " + errorCode);
                    Log.d(TAG, "onScanFailed-->errorCode :" + errorCode);
                }


            };
        }

        // The scan callback above reads mContext only when results arrive, so assigning it after
        // building the callback is enough.
        mContext = context;

        // check for ble support.
        if (!context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE))
            throw new BleNotSupportedException("Ble is not supported by this device.");


        // Below Jelly Bean none of the following runs. The adapter, handlers, receiver and device
        // lists then stay uninitialised.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // check for ble enabling.
            final BluetoothManager bluetoothManager = (BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE);
            mBluetoothAdapter = bluetoothManager.getAdapter();
            // The throw happens before the bond receiver is registered and before the device lists
            // are set, so a failed construction leaves no receiver behind.
            if (mBluetoothAdapter == null || !mBluetoothAdapter.isEnabled())
                throw new BleNotEnableException("Bluetooth is not enabled.");

            if (Build.VERSION.SDK_INT > 20) {
                if (null != mBluetoothAdapter) {
                    mBluetoothLeScanner = mBluetoothAdapter.getBluetoothLeScanner();
                    ScanSettings.Builder scanSettingsBuilder = new ScanSettings.Builder();
                    scanSettingsBuilder.setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY);
                    // Scan settings are built only on API 21+ with an adapter. Low latency favours
                    // fast discovery over battery.
                    mScanSettings = scanSettingsBuilder.build();
                }
            }

            // The receiver is registered on the caller's context, so that context owns it.
            context.registerReceiver(mBondingBroadcastReceiver, new IntentFilter(BluetoothDevice.ACTION_BOND_STATE_CHANGED));

            //init SDK
            BleConstants.supportedScaleDevicesList = supportedScaleDevicesList;
            BleConstants.supportedBPDevicesList = supportedBPDevicesList;
            BleConstants.supportedActivityDevicesList = supportedActivityDevicesList;
            BleConstants.supportedGlucoseDevicesList = supportedGlucoseDevicesList;
            BleConstants.supportedPODevicesList = supportedPODevicesList;
            BleConstants.supportedTemperatureDevicesList = supportedTemperatureDevicesList;

            // Both handlers use the main looper, so delayed scan stops run on the main thread.
            mHandler = new Handler(mContext.getMainLooper());
            mHandlerPO = new Handler(mContext.getMainLooper());
        }

    }

    private ScanSettings mScanSettings;

    /**
     * action to write the characteristic.
     *
     * @param characteristic
     */
    public static boolean writeCharacteristic(Class<?> globalClass,
                                              BluetoothGatt gatt,
                                              BluetoothGattCharacteristic characteristic) {
        // Any exception from the GATT call is reported as false, the same result as a rejected
        // write.
        try {
            return gatt.writeCharacteristic(characteristic);
        } catch (Exception e) {
            return false;
        }
    }


    /**
     * Register for callback events.
     *
     * @param bleApiCallBacks
     */
    public void setBleApiCallbacksListener(BleApiCallBacks bleApiCallBacks) {
        this.mBleApiCallBacks = bleApiCallBacks;
    }

    public void setBleScaleCallBacksListener(BleScaleCallbacks bleScaleCallbacks) {
        this.mBleScaleCallbacks = bleScaleCallbacks;
    }

    public void setBleBloodPressureCallBacksListener(BleBloodPressureCallbacks bleBloodPressureCallBacks) {
        this.mBleBloodPressureCallbacks = bleBloodPressureCallBacks;
    }

    public void setUpdateContentListener(UpdateContentListener updateContentListener) {
        mUpdateContentListener = updateContentListener;
    }

    public void setBleActivitySensorCallBacksListener(BleActivitySensorCallBacks bleActivitySensorCallBacks) {
        mBleActivitySensorCallBacks = bleActivitySensorCallBacks;
    }

    public void setBleGlucoseCallBacksListener(BleGlucoseCallbacks bleGlucoseCallbacks) {
        this.mBleGlucoseCallbacks = bleGlucoseCallbacks;
    }

    public void setBlePulseOximeterCallBacksListener(BlePulseOximeterCallBacks blePulseOximeterCallBacks) {
        mBlePulseOximeterCallBacks = blePulseOximeterCallBacks;
    }

    public void setBleTemperatureCallBacksListener(BleTemperatureCallbacks bleTemperatureCallbacks) {
        this.mBleTemperatureCallbacks = bleTemperatureCallbacks;
    }

    /**
     * API call to start scanning for devices.
     *
     * @param scanPeriod : scanDuration -----> time in seconds
     */
    public void startScanningDevice(int scanPeriod) {
        log.debug("startScanningDevice-->scanPeriod : " + scanPeriod);
        // A scanPeriod of zero or less becomes 1 second. Seconds are converted to milliseconds, so
        // 5 becomes 5000.
        int scanDuration = scanPeriod > 0 ? scanPeriod : 1;
        scanDuration = scanDuration * 1000;
        // While a scan is running, the whole call is ignored, including the stop timer. The
        // original stop time still applies.
        if (!mIsScanning) {
            mScanHandlerCallback = new Runnable() {

                @Override
                public void run() {
                    if (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()) {
                        if (Build.VERSION.SDK_INT > 20) {
                            if (null == mBluetoothLeScanner)
                                mBluetoothLeScanner = mBluetoothAdapter.getBluetoothLeScanner();
                            mBluetoothLeScanner.stopScan(mScanCallback);
                        } else {
                            mBluetoothAdapter.stopLeScan(mLeScanCallback);
                        }
                        mIsScanning = false;
                        log.debug("Ble scanning stopped.");
                    }
                }
            };

            // The stop is posted before the scan starts. The runnable stops the scan only if
            // Bluetooth is still enabled, otherwise mIsScanning stays true.
            mHandler.postDelayed(mScanHandlerCallback, scanDuration);

            if (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled())
            {
                if (Build.VERSION.SDK_INT > 20) {
                    if (null == mBluetoothLeScanner)
                        mBluetoothLeScanner = mBluetoothAdapter.getBluetoothLeScanner();
                    mBluetoothLeScanner.startScan(new ArrayList<ScanFilter>(), mScanSettings, mScanCallback);
                } else {
                    mBluetoothAdapter.startLeScan(mLeScanCallback);
                }
                mIsScanning = true;
                log.debug("Ble scanning started.");
            }
        }
    }

    /**
     * API call to start scanning for devices.
     */
    public void startScanningDevice() {
        log.debug("startScanningDevice");

        // This overload has no timeout. The scan runs until it is stopped, and onScanningStarted
        // fires only when a scan actually begins.
        if (!mIsScanning) {
            if (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()) {
                if (Build.VERSION.SDK_INT > 20) {
                    if (null == mBluetoothLeScanner)
                        mBluetoothLeScanner = mBluetoothAdapter.getBluetoothLeScanner();
                    mBluetoothLeScanner.startScan(new ArrayList<ScanFilter>(), mScanSettings, mScanCallback);
                } else {
                    mBluetoothAdapter.startLeScan(mLeScanCallback);
                }
                mIsScanning = true;
                log.debug("Ble scanning started.");

                if (mBleApiCallBacks != null)
                    mBleApiCallBacks.onScanningStarted();


            }
        }

    }

    /**
     * Restarts the scan periodically on the Timer thread, first after 2 s and then every 6 s,
     * stopping the scan before starting it again. A second call while the timer exists does
     * nothing.
     */
    public void startScanningDevices() {
        if (null == timer) {
            if (timerTask == null) {
                timerTask = new TimerTask() {
                    public void run() {
                        try {
                            stopScanningDevice();
                            startScanningDevice();
                        } catch (Exception e) {
                            log.error(TAG, "startScanningDevices" + e.getMessage());
                        }
                    }
                };
            }
            timer = new Timer();
            timer.scheduleAtFixedRate(timerTask, 2000, 6000);
        }
    }

    /**
     * The task and timer are cancelled before the final stop, so no pending tick can restart
     * scanning afterwards.
     */
    public void stopScanningDevices() {
        if (null != timerTask) {
            timerTask.cancel();
            timerTask = null;
        }
        if (null != timer) {
            timer.cancel();
            timer.purge();
            timer = null;
        }
        try {
            stopScanningDevice();
        } catch (Exception e) {
            e.printStackTrace();
            log.debug("stopScanningDevices error : " + e.getMessage());
        }
    }

    /**
     * API call to start scanning for devices.
     *
     * @param scanPeriod   : scanDuration -----> time in seconds
     * @param serviceUuids : list of services offered by devices.
     */
    public void startScanningDevice(int scanPeriod, UUID[] serviceUuids) {
        // Unlike the other overloads, this one neither checks mIsScanning nor schedules a stop. On
        // API 21+ the scan uses an empty filter list, so serviceUuids narrows results only on the
        // older path.
        log.debug("startScanningDevice-->scanPeriod :" + scanPeriod + ",serviceUuids :" + serviceUuids[0].toString());
        if (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled())
        {
            if (Build.VERSION.SDK_INT > 20) {
                if (null == mBluetoothLeScanner)
                    mBluetoothLeScanner = mBluetoothAdapter.getBluetoothLeScanner();
                mBluetoothLeScanner.startScan(new ArrayList<ScanFilter>(), mScanSettings, mScanCallback);
            } else {
                mBluetoothAdapter.startLeScan(serviceUuids, mLeScanCallback);
            }
            mIsScanning = true;
        }
    }

}
