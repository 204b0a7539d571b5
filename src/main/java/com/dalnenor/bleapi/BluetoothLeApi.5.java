package com.dalnenor.bleapi;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.ParcelUuid;
import android.util.Log;

import com.gardedex.connect.HealthForYou.logger.Logger;
import com.gardedex.connect.HealthForYou.logger.LoggerFactory;
import com.dalnenor.bleapi.exceptions.BleNotEnableException;
import com.dalnenor.bleapi.exceptions.BleNotSupportedException;
import com.dalnenor.bleapi.interfaces.BleApiCallBacks;
import com.dalnenor.bleapi.interfaces.BleScaleCallbacks;
import com.dalnenor.bleapi.interfaces.UpdateContentListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Turns BLE scan results into device-found callbacks by matching the advertised name against the
 * static supported-device lists in BleConstants, and decodes scale state from the service UUIDs.
 */
public class BluetoothLeApi {
    private static final String TAG = BluetoothLeApi.class.getSimpleName();
    private final Logger log = LoggerFactory.getLogger("api_log");

    public Context mContext = null;
    private BluetoothAdapter mBluetoothAdapter = null;

    private UpdateContentListener mUpdateContentListener = null;

    private BleScaleCallbacks mBleScaleCallbacks = null;
    private BleApiCallBacks mBleApiCallBacks = null;
    private Handler mHandlerPO = null;
    private Handler mHandler;
    private byte advertisementByte;

    private ScanCallback mScanCallback = null;

    /**
     * Initializes a new instance of the Bt LE Library class and sets up the
     * Bluetooth adapter.
     *
     * @param context                    Context in which the Bt LE Library instance is
     *                                   called.
     * @param supportedScaleDevicesList  List of supported Scale device
     * @param supportedBPDevicesList     List of supported BP device
     * @param supportedActivityDevicesList List of supported Activity Tracker device
     * @throws BleNotEnableException     if the Bluetooth adapter is missing or disabled
     * @throws BleNotSupportedException  if the device does not support BLE
     */
    public BluetoothLeApi(final Context context,
                          final ArrayList<String> supportedScaleDevicesList,
                          final ArrayList<String> supportedBPDevicesList,
                          final ArrayList<String> supportedActivityDevicesList)
            throws BleNotEnableException, BleNotSupportedException {


        // ScanCallback exists only from API 21, so on older versions mScanCallback stays null.
        if (Build.VERSION.SDK_INT > 20) {

            mScanCallback = new ScanCallback() {
                @Override
                public void onScanResult(final int callbackType,
                                         final ScanResult scanResult) {
                    super.onScanResult(callbackType, scanResult);

                    List<AdvertisementRecord> records = AdvertisementRecord
                            .parseScanRecord(scanResult.getScanRecord()
                                    .getBytes());

                    String deviceName = getDeviceName(scanResult, records);

                    // Names are cut before lookup: a 16-character name keeps its first 12
                    // characters, a 15-character name or one of 17 or more keeps its first 14, and
                    // 14 or fewer are left whole.
                    if (deviceName != null && deviceName.length() == 16) {
                        deviceName = deviceName.substring(0, 12);
                    } else if (deviceName != null && deviceName.length() > 14) {
                        deviceName = deviceName.substring(0, 14);
                    }

                    log.debug(TAG + " onScanResult-->" + "DeviceName : "
                            + deviceName + ", Rssi : " + scanResult.getRssi()
                            + ", ScanRecord : "
                            + Arrays.toString(scanResult.getScanRecord().getBytes()));

                    Log.d(TAG, "onScanResult-->" + "DeviceName : "
                            + deviceName + ", Rssi : " + scanResult.getRssi()
                            + ", ScanRecord : "
                            + Arrays.toString(scanResult.getScanRecord().getBytes()));

                    // The lists are static, so matching uses whatever the most recently
                    // constructed instance stored.
                    if (BleConstants.supportedScaleDevicesList.contains(deviceName)) {
                        List<ParcelUuid> serviceUUIDList = scanResult.getScanRecord().getServiceUuids();

                        if (serviceUUIDList != null && serviceUUIDList.size() > 0) {

                            for (ParcelUuid serviceUUID : serviceUUIDList) {
                                log.debug("Complete device name : " + deviceName + "\nList of services : " + serviceUUID.getUuid().toString());
                                Log.d(TAG, "Complete device name : " + deviceName + "\nList of services : " + serviceUUID.getUuid().toString());
                            }

                            // A null adapter-reported name would make the equalsIgnoreCase checks
                            // below throw, so the result is dropped after logging.
                            if (scanResult.getDevice().getName() == null) {
                                return;
                            }

                            String serviceUUID;
                            boolean scalePairingState = false;
                            boolean scaleUserAdded;
                            if (scanResult.getDevice().getName().equalsIgnoreCase("Obbetia GS485") || scanResult.getDevice().getName().equalsIgnoreCase("Obbetia BF710")) {
                                for (ParcelUuid parcelUuid : serviceUUIDList) {
                                    serviceUUID = parcelUuid.getUuid().toString();
                                    // In UUID.toString() form "0000xxxx-...", characters 4-7 are
                                    // the 16-bit short UUID, so "0000a5NN" carries the
                                    // advertisement byte in NN. The loop does not break, so the
                                    // last matching UUID wins. If none matches, the value left by
                                    // an earlier scan result is used.
                                    char ch00 = serviceUUID.charAt(4);
                                    char ch01 = serviceUUID.charAt(5);

                                    if ((ch00 == 'a') && (ch01 == '5')) {
                                        char ch10 = serviceUUID.charAt(6);
                                        char ch11 = serviceUUID.charAt(7);

                                        advertisementByte = ScaleUtilities.getAdvertisementByte(ch10, ch11);
                                    }
                                }
                                scaleUserAdded = false;
                            } else if (scanResult.getDevice().getName().equalsIgnoreCase("SBF75")) {
                                for (ParcelUuid parcelUuid : serviceUUIDList) {
                                    serviceUUID = parcelUuid.getUuid().toString();
                                    char ch00 = serviceUUID.charAt(4);
                                    char ch01 = serviceUUID.charAt(5);

                                    if ((ch00 == 'a') && (ch01 == '5')) {
                                        char ch10 = serviceUUID.charAt(6);
                                        char ch11 = serviceUUID.charAt(7);

                                        advertisementByte = ScaleUtilities.getAdvertisementByte(ch10, ch11);
                                    }
                                }
                                if (mBleApiCallBacks != null) {
                                    try {
                                        if (scanResult.getScanRecord().getManufacturerSpecificData() != null && scanResult.getScanRecord().getManufacturerSpecificData().size() > 0) {
                                            // Only the first manufacturer entry is read. A null
                                            // value reports the scale with pairing state false, a
                                            // first byte of 1 reports it with true, and any other
                                            // first byte reports nothing. An empty array throws
                                            // and ends up in the catch below, as do exceptions
                                            // from the callback.
                                            if (scanResult.getScanRecord().getManufacturerSpecificData().valueAt(0) == null) {
                                                log.debug("Scale Device Found without passkey : ");
                                                mBleApiCallBacks.onScaleDeviceFound(
                                                        scanResult.getDevice(),
                                                        scanResult.getRssi(),
                                                        records,
                                                        scalePairingState);
                                            } else {
                                                if (scanResult.getScanRecord().getManufacturerSpecificData().valueAt(0) != null &&
                                                        scanResult.getScanRecord().getManufacturerSpecificData().valueAt(0)[0] == 1) {
                                                    scalePairingState = true;
                                                    log.debug("Scale Device Found with passkey : " + scanResult.getScanRecord().getManufacturerSpecificData().valueAt(0)[0]);
                                                    mBleApiCallBacks.onScaleDeviceFound(
                                                            scanResult.getDevice(),
                                                            scanResult.getRssi(),
                                                            records,
                                                            scalePairingState);
                                                }
                                            }
                                        }
                                    } catch (Exception e) {
                                        log.error(TAG + " scanCallBacks error : " + e.getMessage());
                                    }
                                }
                                scaleUserAdded = false;
                            } else {
                                // Here the device is reported before its advertisement byte is
                                // parsed, always with pairing state false.
                                if (mBleApiCallBacks != null) {
                                    mBleApiCallBacks.onScaleDeviceFound(
                                            scanResult.getDevice(),
                                            scanResult.getRssi(),
                                            records,
                                            scalePairingState);
                                }

                                for (ParcelUuid parcelUuid : serviceUUIDList) {
                                    serviceUUID = parcelUuid.getUuid().toString();
                                    char ch00 = serviceUUID.charAt(4);
                                    char ch01 = serviceUUID.charAt(5);

                                    // Same decoding as above, but for short UUIDs starting with
                                    // "fe".
                                    if ((ch00 == 'f') && (ch01 == 'e')) {
                                        char ch10 = serviceUUID.charAt(6);
                                        char ch11 = serviceUUID.charAt(7);

                                        advertisementByte = ScaleUtilities.getAdvertisementByte(ch10, ch11);
                                    }
                                }

                                scaleUserAdded = BleUtilities.isTrustedDevice(mContext, scanResult.getDevice().getName(), scanResult.getDevice().getAddress());
                                Log.d(TAG, "Trusted Device: " + scaleUserAdded);
                                // Untrusted scale in pairing mode: connect unless the trusted device limit is reached
                                if (!scaleUserAdded && advertisementByte == 4) {
                                    // With 50 or more trusted devices no connection is attempted,
                                    // and pairing is reported as finished with status 14.
                                    if (BleUtilities.getTrustedDeviceCount(mContext) < 50) {
                                        connectDevice(scanResult.getDevice());
                                    } else if (mBleScaleCallbacks != null) {
                                        mBleScaleCallbacks.pairingCompletedForScale(scanResult.getDevice()
                                                .getName(), scanResult.getDevice().getAddress(), 14);
                                    }
                                }
                            }
                            Log.d(TAG, "Advertisement Byte->" + BleUtilities.convertByteToInt(advertisementByte));
                            // The remainder by 4 keeps the two lowest bits. For example, 13
                            // (0b1101) gives 1, which means known measurements only.
                            int knownWeight = BleUtilities.convertByteToInt(advertisementByte) % 4;
                            boolean isKnownWeight = false;
                            boolean isUnknownWeight = false;
                            // known
                            switch (knownWeight) {
                                // 00 - Not known or unknown  is determined
                                case 0:
                                    isKnownWeight = false;
                                    isUnknownWeight = false;
                                    break;
                                // 01 - Known measurements on the scale
                                case 1:
                                    isKnownWeight = true;
                                    isUnknownWeight = false;
                                    break;
                                // 10 - Unknown measurements on the scale
                                case 2:
                                    isKnownWeight = false;
                                    isUnknownWeight = true;
                                    break;
                                // 11 - Known and unknown measurements on the scale
                                case 3:
                                    isKnownWeight = true;
                                    isUnknownWeight = true;
                                    break;
                            }
                            // Division by 8 drops the three lowest bits, so 13 gives 1 unknown
                            // measurement.
                            int noOfUnknownWeight = BleUtilities.convertByteToInt(advertisementByte) / 8;
                            boolean pairingBit = false;

                            // Bit 2 is tested on the raw byte, so this does not depend on
                            // convertByteToInt. For 13 it is set, and pairingBit becomes true.
                            byte pairingByte = 0b00000100;
                            pairingByte = (byte) (advertisementByte & pairingByte);

                            if (pairingByte != 0) {
                                pairingBit = true;
                            }

                            String str;
                            str = "Known measurement on device : " + isKnownWeight;
                            str += "\nUnknown measurement on device : " + isUnknownWeight;
                            str += "\nNo of unknown measurement on device : " + noOfUnknownWeight;
                            str += "\nPairing Bit : " + pairingBit;

                            log.debug(str);

                            Log.d(TAG, str);
                            if (mUpdateContentListener != null) {
                                mUpdateContentListener.onUpdateContent(str);
                            }

                            // Called for every matched scale. For the GS485, BF710 and SBF75
                            // branches scaleUserAdded is always false.
                            if (mBleScaleCallbacks != null) {
                                mBleScaleCallbacks.scaleFoundWithname(scanResult
                                                .getDevice(), scaleUserAdded,
                                        isKnownWeight, isUnknownWeight, noOfUnknownWeight,
                                        pairingBit, scanResult.getRssi());
                            }
                        } else {
                            Log.d(TAG, "serviceUUIDList is null");
                            log.debug("serviceUUIDList is null");
                        }
                    } else {

                        // The non-scale lists are checked independently, so a name found in
                        // several lists fires several callbacks.
                        if (BleConstants.supportedBPDevicesList
                                .contains(deviceName)) {
                            if (mBleApiCallBacks != null
                                    && scanResult != null
                                    && scanResult.getDevice() != null) {
                                mBleApiCallBacks.onBpDeviceFound(
                                        scanResult.getDevice(),
                                        scanResult.getRssi(), records);
                            }
                        }

                        if (BleConstants.supportedPODevicesList
                                .contains(deviceName)) {
                            if (mBleApiCallBacks != null
                                    && scanResult != null
                                    && scanResult.getDevice() != null) {
                                mBleApiCallBacks.onPoDeviceFound(
                                        scanResult.getDevice(),
                                        scanResult.getRssi(), records);
                            }
                        }

                        if (BleConstants.supportedGlucoseDevicesList
                                .contains(deviceName)) {
                            if (mBleApiCallBacks != null
                                    && scanResult != null
                                    && scanResult.getDevice() != null) {
                                mBleApiCallBacks.onGlucoseDeviceFound(
                                        scanResult.getDevice(),
                                        scanResult.getRssi(), records);
                            }
                        }

                        // Activity trackers are also skipped when the cut name contains "ble" or
                        // "aw" in any case.
                        if (BleConstants.supportedActivityDevicesList
                                .contains(deviceName) && !deviceName.toLowerCase().contains("ble") && !deviceName.toLowerCase().contains("aw")) {
                            if (mBleApiCallBacks != null
                                    && scanResult != null
                                    && scanResult.getDevice() != null) {
                                mBleApiCallBacks.onAsDeviceFound(
                                        scanResult.getDevice(),
                                        scanResult.getRssi(), records);
                            }
                        }

                        if (BleConstants.supportedTemperatureDevicesList
                                .contains(deviceName)) {
                            if (mBleApiCallBacks != null
                                    && scanResult != null
                                    && scanResult.getDevice() != null) {
                                mBleApiCallBacks
                                        .onTemperatureDeviceFound(scanResult
                                                        .getDevice(), scanResult.getRssi(),
                                                records);

                            }

                        }
                    }
                }

                @Override
                public void onScanFailed(int errorCode) {
                    super.onScanFailed(errorCode);
                    log.debug("onScanFailed-->" + "errorCode : " + errorCode);
                    Log.d(TAG, "onScanFailed-->" + "errorCode :" + errorCode);
                }
            };
        }

        // Assigned after the callback is built. The callback reads mContext only when a result
        // arrives.
        mContext = context;

        // Checked before any adapter lookup, so a device without BLE fails with
        // BleNotSupportedException even when Bluetooth is off.
        if (!mContext.getPackageManager().hasSystemFeature(
                PackageManager.FEATURE_BLUETOOTH_LE)) {
            throw new BleNotSupportedException(
                    "Ble is not supported by this device.");
        }

        if (Build.VERSION.SDK_INT >= 16) {
            final BluetoothManager bluetoothManager = (BluetoothManager) mContext
                    .getSystemService(Context.BLUETOOTH_SERVICE);

            mBluetoothAdapter = bluetoothManager.getAdapter();

            // Throwing here happens before the lists below are stored, so a failed construction
            // leaves the previously stored BleConstants lists in place.
            if ((mBluetoothAdapter == null) || !mBluetoothAdapter.isEnabled()) {
                throw new BleNotEnableException("Bluetooth is not enabled.");
            }

            // Stored by reference into static fields, so every instance, including earlier ones,
            // sees the new lists and any later change to the caller's lists.
            BleConstants.supportedScaleDevicesList = supportedScaleDevicesList;
            BleConstants.supportedBPDevicesList = supportedBPDevicesList;
            BleConstants.supportedActivityDevicesList = supportedActivityDevicesList;

            // The no-argument Handler binds to the calling thread's Looper. Constructing on a
            // thread without a Looper throws.
            mHandler = new Handler();
            mHandlerPO = new Handler();
        }
    }

}
