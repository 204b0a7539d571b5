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
 * Sorts BLE scan results by advertised name into scale, BP, PO, glucose, activity and temperature
 * devices, and reports them through the registered callbacks. For scales, it also decodes a status
 * byte carried in a service UUID.
 */
public class BluetoothLeApi {

    private static final String TAG = BluetoothLeApi.class.getSimpleName();
    private final Logger log = LoggerFactory.getLogger("api_log");
    private Handler mHandler;
    public Context mContext = null;
    private BluetoothAdapter mBluetoothAdapter = null;
    private UpdateContentListener mUpdateContentListener = null;
    private BleScaleCallbacks mBleScaleCallbacks = null;
    private BleApiCallBacks mBleApiCallBacks = null;
    private Handler mHandlerPO = null;

    private ScanCallback mScanCallback = null;

    /**
     * Kept across scan results. It is overwritten only when a matching service UUID is seen, so a
     * result without one reuses the value from an earlier result.
     */
    private byte advertisementByte;

    public BluetoothLeApi(Context context, ArrayList<String> scaleDeviceList, ArrayList<String> bpDeviceList)
            throws BleNotEnableException, BleNotSupportedException {

        // Below Lollipop the callback is never created and mScanCallback stays null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mScanCallback = new ScanCallback() {
                @Override
                public void onScanResult(int callbackType, final ScanResult result) {
                    super.onScanResult(callbackType, result);
                    final List<AdvertisementRecord> records = AdvertisementRecord
                            .parseScanRecord(result.getScanRecord().getBytes());
                    String deviceName = getDeviceName(result, records);
                    // The supported-device lists are matched against the trimmed name. A
                    // 16-character name keeps its first 12 characters, and a 15-character name
                    // keeps 14.
                    if (deviceName != null && deviceName.length() == 16) {
                        deviceName = deviceName.substring(0, 12);
                    } else if (deviceName != null && deviceName.length() > 14) {
                        deviceName = deviceName.substring(0, 14);
                    }
                    log.debug(TAG + " onScanResult-->DeviceName : " + deviceName + ", Rssi : " + result.getRssi()
                            + ", ScanRecord : " + Arrays.toString(result.getScanRecord().getBytes()));
                    Log.d(TAG, "onScanResult-->DeviceName : " + deviceName + ", Rssi : " + result.getRssi()
                            + ", ScanRecord : " + Arrays.toString(result.getScanRecord().getBytes()));
                    if (BleConstants.supportedScaleDevicesList.contains(deviceName)) {
                        List<ParcelUuid> serviceUUIDList = result.getScanRecord().getServiceUuids();
                        if (serviceUUIDList != null && serviceUUIDList.size() > 0) {
                            for (ParcelUuid uuid : serviceUUIDList) {
                                log.debug("Complete device name : " + deviceName + "\nList of services : "
                                        + uuid.getUuid().toString());
                                Log.d(TAG, "Complete device name : " + deviceName + "\nList of services : "
                                        + uuid.getUuid().toString());
                            }
                            // The branches below call equalsIgnoreCase on this name, which may be
                            // null even when the name taken from the records was not.
                            if (result.getDevice().getName() == null) {
                                return;
                            }
                            boolean hasPasskey = false;
                            boolean notOnboarded = false;
                            if (result.getDevice().getName().equalsIgnoreCase("Obbetia GS485")
                                    || result.getDevice().getName().equalsIgnoreCase("Obbetia BF710")) {
                                for (ParcelUuid uuid : serviceUUIDList) {
                                    // In the UUID string, characters 4-7 are the short 16-bit
                                    // UUID, so "0000a512-..." passes '1' and '2'. If several UUIDs
                                    // match, the last one wins.
                                    if (uuid.getUuid().toString().charAt(4) == 'a'
                                            && uuid.getUuid().toString().charAt(5) == '5') {
                                        advertisementByte = ScaleUtilities.getAdvertisementByte(
                                                uuid.getUuid().toString().charAt(6),
                                                uuid.getUuid().toString().charAt(7));
                                    }
                                }
                            } else if (result.getDevice().getName().equalsIgnoreCase("SBF75")) {
                                for (ParcelUuid uuid : serviceUUIDList) {
                                    if (uuid.getUuid().toString().charAt(4) == 'a'
                                            && uuid.getUuid().toString().charAt(5) == '5') {
                                        advertisementByte = ScaleUtilities.getAdvertisementByte(
                                                uuid.getUuid().toString().charAt(6),
                                                uuid.getUuid().toString().charAt(7));
                                    }
                                }

                                // SBF75 is reported only when the first manufacturer data value is
                                // null (no passkey) or starts with 1 (passkey). Any other first
                                // byte reports nothing.
                                if (mBleApiCallBacks != null) {
                                    try {
                                        if (result.getScanRecord().getManufacturerSpecificData() != null && result
                                                .getScanRecord().getManufacturerSpecificData().size() > 0) {
                                            if (result.getScanRecord().getManufacturerSpecificData().valueAt(0)
                                                    == null) {
                                                log.debug("Scale Device Found without passkey : ");
                                                mBleApiCallBacks.onScaleDeviceFound(result.getDevice(), result.getRssi(),
                                                        records, hasPasskey);
                                            } else if (result.getScanRecord().getManufacturerSpecificData()
                                                    .valueAt(0) != null && result.getScanRecord()
                                                    .getManufacturerSpecificData().valueAt(0)[0] == 1) {
                                                log.debug("Scale Device Found with passkey : "
                                                        + result.getScanRecord().getManufacturerSpecificData()
                                                        .valueAt(0)[0]);

                                                mBleApiCallBacks.onScaleDeviceFound(result.getDevice(), result.getRssi(),
                                                        records, true);
                                            }
                                        }
                                    } catch (Exception e) {
                                        log.error(TAG + " scanCallBacks error : " + e.getMessage());
                                    }
                                }
                            } else {
                                // Reported before the status byte below is parsed, always with
                                // hasPasskey false.
                                if (mBleApiCallBacks != null) {
                                    mBleApiCallBacks.onScaleDeviceFound(result.getDevice(), result.getRssi(), records,
                                            hasPasskey);
                                }
                                for (ParcelUuid uuid : serviceUUIDList) {
                                    if (uuid.getUuid().toString().charAt(4) == 'f'
                                            && uuid.getUuid().toString().charAt(5) == 'e') {
                                        advertisementByte = ScaleUtilities.getAdvertisementByte(
                                                uuid.getUuid().toString().charAt(6),
                                                uuid.getUuid().toString().charAt(7));
                                    }
                                }
                                // Holds the result of isTrustedDevice. It stays false on the
                                // Obbetia and SBF75 paths.
                                notOnboarded = BleUtilities.isTrustedDevice(mContext, result.getDevice().getName(),
                                        result.getDevice().getAddress());
                                Log.d(TAG, "Trusted Device: " + notOnboarded);
                                // Connects only when isTrustedDevice returned false and the status
                                // byte is exactly 0x04. Once 50 trusted devices are stored, this
                                // reports code 14 instead of connecting.
                                if (!notOnboarded && advertisementByte == 0x04) {
                                    if (BleUtilities.getTrustedDeviceCount(mContext) < 50) {
                                        connectDevice(result.getDevice());
                                    } else {
                                        if (mBleScaleCallbacks != null) {
                                            mBleScaleCallbacks.pairingCompletedForScale(result.getDevice().getName(),
                                                    result.getDevice().getAddress(), 14);
                                        }
                                    }
                                }
                            }

                            Log.d(TAG, "Advertisement Byte->" + BleUtilities.convertByteToInt(advertisementByte));
                            // Bits 0-1: known/unknown measurement flags, bit 2: pairing bit, bits 3+: unknown measurement count
                            byte remainder = (byte) (BleUtilities.convertByteToInt(advertisementByte) % 4);
                            boolean knownMeasurin = false;
                            boolean unknownMeasurin = false;
                            boolean pairingBit = false;
                            switch (remainder) {
                                case 0:
                                    knownMeasurin = false;
                                    unknownMeasurin = false;
                                    break;
                                case 1:
                                    knownMeasurin = true;
                                    unknownMeasurin = false;
                                    break;
                                case 2:
                                    knownMeasurin = false;
                                    unknownMeasurin = true;
                                    break;
                                case 3:
                                    knownMeasurin = true;
                                    unknownMeasurin = true;
                                    break;
                            }
                            // Dividing by 8 drops the three flag bits and leaves the count.
                            int no = BleUtilities.convertByteToInt(advertisementByte) / 8;

                            if ((byte) (advertisementByte & 0x04) != 0) {
                                pairingBit = true;
                            }

                            String scanResultUpdatedString = "Known measurement on device : " + knownMeasurin;
                            scanResultUpdatedString += "\nUnknown measurement on device : " + unknownMeasurin;
                            scanResultUpdatedString += "\nNo of unknown measurement on device : " + no;
                            scanResultUpdatedString += "\nPairing Bit : " + pairingBit;
                            log.debug(scanResultUpdatedString);
                            Log.d(TAG, scanResultUpdatedString);
                            if (mUpdateContentListener != null) {
                                mUpdateContentListener.onUpdateContent(scanResultUpdatedString);
                            }

                            if (mBleScaleCallbacks != null) {
                                mBleScaleCallbacks.scaleFoundWithname(result.getDevice(), notOnboarded, knownMeasurin,
                                        unknownMeasurin, no, pairingBit, result.getRssi());
                            }
                        } else {
                            Log.d(TAG, "serviceUUIDList is null");
                            log.debug("serviceUUIDList is null");
                        }
                    } else {
                        // These checks are independent, so a name listed in several lists fires
                        // several callbacks.
                        if (BleConstants.supportedBPDevicesList.contains(deviceName)) {
                            if (mBleApiCallBacks != null) {
                                if (result != null && result.getDevice() != null)
                                    mBleApiCallBacks.onBpDeviceFound(result.getDevice(), result.getRssi(), records);
                            }
                        }
                        if (BleConstants.supportedPODevicesList.contains(deviceName)) {
                            if (mBleApiCallBacks != null) {
                                if (result != null && result.getDevice() != null)
                                    mBleApiCallBacks.onPoDeviceFound(result.getDevice(), result.getRssi(), records);
                            }
                        }
                        if (BleConstants.supportedGlucoseDevicesList.contains(deviceName)) {
                            if (mBleApiCallBacks != null) {
                                if (result != null && result.getDevice() != null)
                                    mBleApiCallBacks.onGlucoseDeviceFound(result.getDevice(), result.getRssi(), records);
                            }
                        }
                        if (BleConstants.supportedActivityDevicesList.contains(deviceName)) {
                            // Names containing "ble" or "aw" in any case are skipped, even if they
                            // are listed.
                            if (!deviceName.toLowerCase().contains("ble") && !deviceName.toLowerCase().contains("aw")) {
                                if (mBleApiCallBacks != null) {
                                    if (result != null && result.getDevice() != null)
                                        mBleApiCallBacks
                                                .onAsDeviceFound(result.getDevice(), result.getRssi(), records);
                                }
                            }
                        }
                        if (BleConstants.supportedTemperatureDevicesList.contains(deviceName)) {
                            if (mBleApiCallBacks != null) {
                                if (result != null && result.getDevice() != null)
                                    mBleApiCallBacks
                                            .onTemperatureDeviceFound(result.getDevice(), result.getRssi(), records);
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
        // Assigned after the callback is built. The callback reads mContext only when a result
        // arrives.
        mContext = context;

        // Checked before the adapter is looked up, so a device without BLE gets
        // BleNotSupportedException even if Bluetooth is off.
        if (!mContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            throw new BleNotSupportedException("Ble is not supported by this device.");
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            final BluetoothManager bluetoothManager = (BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE);
            mBluetoothAdapter = bluetoothManager.getAdapter();
            // A missing adapter is reported the same way as a disabled one.
            if (mBluetoothAdapter == null || !mBluetoothAdapter.isEnabled()) {
                throw new BleNotEnableException("Bluetooth is not enabled.");
            }

            // These are static and shared by every instance, and the scan callback reads them on
            // each result. The lists from the latest successful constructor therefore apply. If an
            // exception was thrown above, the earlier lists stay in place.
            BleConstants.supportedScaleDevicesList = scaleDeviceList;
            BleConstants.supportedBPDevicesList = bpDeviceList;
            mHandler = new Handler();
            mHandlerPO = new Handler();
        }

    }

}
