package com.dalnenor.bleapi;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import com.gardedex.connect.HealthForYou.logger.Logger;
import com.gardedex.connect.HealthForYou.logger.LoggerFactory;
import com.dalnenor.bleapi.interfaces.BleApiCallBacks;
import com.dalnenor.bleapi.interfaces.BleBloodPressureCallbacks;
import com.dalnenor.bleapi.interfaces.BleGlucoseCallbacks;
import com.dalnenor.bleapi.interfaces.BlePulseOximeterCallBacks;
import com.dalnenor.bleapi.interfaces.BleScaleCallbacks;
import com.dalnenor.bleapi.interfaces.BleTemperatureCallbacks;
import com.dalnenor.bleapi.interfaces.UpdateContentListener;
import java.util.Arrays;
import java.util.List;

/**
 * Handles BLE scan results and bond state broadcasts. It sorts devices by name into scales,
 * activity trackers, blood pressure monitors, glucose meters, pulse oximeters and thermometers,
 * and forwards them to the registered callbacks.
 */
public class BluetoothLeApi {


    private static final String TAG = BluetoothLeApi.class.getSimpleName();
    private Handler mHandler;

    // Log handler.
	private final Logger log = LoggerFactory.getLogger("api_log");


    public Context mContext = null;
    public BleBloodPressureCallbacks mBleBloodPressureCallbacks = null;
    public BluetoothGatt mBluetoothGatt = null;
    private UpdateContentListener mUpdateContentListener = null;
    private BleScaleCallbacks mBleScaleCallbacks = null;
    private BleApiCallBacks mBleApiCallBacks = null;
    private BleGlucoseCallbacks mBleGlucoseCallbacks = null;
    private BlePulseOximeterCallBacks mBlePulseOximeterCallBacks = null;
    private BleTemperatureCallbacks mBleTemperatureCallbacks = null;

    /**
     * This is a field, not a local, so it survives between scan callbacks. A device whose service
     * list has no matching entry is evaluated with the value left by the last device that had one.
     */
    private byte advertisementByte;

    /**
     * Implements callback methods for Scanning of devices.
     */
    private final BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {

        @Override
        // device name,rssi signal, Advertised records from the devices
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {

            List<AdvertisementRecord> mAdvertisementRecords = AdvertisementRecord.parseScanRecord(scanRecord);


            String deviceName = device.getName();
            /* When the device name is null, parse the advertised record to get the device name
             */
            if(deviceName == null){
                deviceName = getDeviceName(null , mAdvertisementRecords); 
            }

            // The full raw scan record is written to both the file log and logcat.
            log.debug("onLeScan-->device :"+deviceName+", rssi : "+rssi +",scanRecord :"+Arrays.toString(scanRecord));
            Log.d(TAG, "onLeScan-->device :"+deviceName+", rssi : "+rssi +",scanRecord :"+Arrays.toString(scanRecord));

            if (BleConstants.supportedScaleDevicesList.contains(deviceName)  ) {

                // Parameter needed to be passed to scaleFoundWithname()
                boolean isTrustedDevice = false;
                boolean isKnownDataOnDevice = false;
                boolean isUnknownDataOnDevice = false;
                int 	numOfUnknownMeasurement = 0;
                boolean isPairingBitFlag = false;

                // get the advertised name
                String name  = "";
                String mServiceList[] = null;

                // Later records overwrite earlier ones. Types 2 and 3 (incomplete and complete
                // 16-bit UUID lists) both fill mServiceList, and type 9 is the complete local
                // name.
                for( AdvertisementRecord aRecord : mAdvertisementRecords)
                {
                    // service uuid in Advertised record
                    if( aRecord.getType() == 3 )
                        mServiceList = AdvertisementRecord.getServiceUuid_16(aRecord);
                    // device name in Advertised record
                    else if(aRecord.getType() == 9)
                        name = AdvertisementRecord.getName(aRecord);
                    else if( aRecord.getType() == 2)
                        mServiceList = AdvertisementRecord.getServiceUuid_16( aRecord );
                }

                log.debug("Complete device name : "+name+"\nList of services : "+Arrays.toString(mServiceList) );
                Log.d(TAG, "Complete device name : "+name+"\nList of services : "+Arrays.toString(mServiceList) );

                // Every listener call below is skipped while its listener is null.
                if (mUpdateContentListener != null) {
                    mUpdateContentListener.onUpdateContent("Complete device name : "+name+"\nList of services : "+Arrays.toString(mServiceList));
                }

               /* If the device is Obbetia GS485 or BF710
                * no connection is started, only the advertised data is read
                */
                if (device.getName().equalsIgnoreCase("Obbetia GS485") || (device.getName().equalsIgnoreCase("Obbetia BF710"))) {
                    // Advertisement byte comes in the 0xa5 UUID
                    for (int index = 0; mServiceList != null && index < mServiceList.length; index++) {
                        // Each service entry must be at least four characters long. The first two
                        // pick the entry, and characters 2 and 3 form the byte. If several entries
                        // match, the last one wins.
                        if (mServiceList[index].charAt(0) == 'a'
                                && mServiceList[index].charAt(1) == '5') {
                            // Get advertisement byte
                            advertisementByte = ScaleUtilities.getAdvertisementByte(
                                    mServiceList[index].charAt(2), mServiceList[index].charAt(3)
                            );
                        }
                    }

                    // These devices will be 'un-trusted'
                    isTrustedDevice = false;

                } else if (device.getName().equalsIgnoreCase("SBF75")) {
                    for (int index = 0; mServiceList != null && index < mServiceList.length; index++) {
                        if (mServiceList[index].charAt(0) == 'a'
                                && mServiceList[index].charAt(1) == '5') {
                            // Advertised service data comes up as 0xa5xxyy
                            // Get advertisement byte
                            advertisementByte = ScaleUtilities.getAdvertisementByte(
                                    mServiceList[index].charAt(2), mServiceList[index].charAt(3)
                            );
                        }

                    }
                    // These devices will be 'un-trusted'
                    isTrustedDevice = false;

                    // Scales in this group and in the last branch are reported with false before
                    // trust is checked. The GS485/BF710 branch reports nothing here.
                    if (mBleApiCallBacks != null) {
                        mBleApiCallBacks.onScaleDeviceFound(device, rssi, mAdvertisementRecords, false);
                    }

                } else {
                    // For other devices the advertisement byte comes in the 0xfe UUID
                    if (mBleApiCallBacks != null) {
                        mBleApiCallBacks.onScaleDeviceFound(device, rssi, mAdvertisementRecords, false);
                    }
                    for (int index = 0; mServiceList != null && index < mServiceList.length; index++) {
                        if (mServiceList[index].charAt(0) == 'f'
                                && mServiceList[index].charAt(1) == 'e') {
                            // Get advertisement byte
                            advertisementByte = ScaleUtilities.getAdvertisementByte(
                                    mServiceList[index].charAt(2), mServiceList[index].charAt(3)
                            );
                        }
                    }

                    // Trust is looked up by both name and address, so the same model with another
                    // address counts as a different device.
                    isTrustedDevice = BleUtilities.isTrustedDevice(mContext, device.getName(), device.getAddress());
                    Log.d(TAG, "Trusted Device: " + isTrustedDevice);
                    // If device is not in trusted list and the advertisement byte is 4, start connection

                    if (!isTrustedDevice && advertisementByte == 4) {
                        //Connect to device
                        int mTrustedDeviceCount = BleUtilities.getTrustedDeviceCount(mContext);

                        // The trusted list is capped at 50 entries. At 50 or more, no connection
                        // is made and pairing result 14 goes to the scale callbacks instead.
                        if (mTrustedDeviceCount < 50) {
                            connectDevice(device);
                        } else {
                            if (mBleScaleCallbacks !=  null )
                            {	// Too many trusted devices, report pairing result 14
                                mBleScaleCallbacks.pairingCompletedForScale(device.getName(), device.getAddress(), 14);
                            }
                        }

                    }
                }
                // The value logged here may come from an earlier device if this scan matched no
                // entry.
                Log.d(TAG, "Advertisement Byte->" + BleUtilities.convertByteToInt(advertisementByte));

                // The low two bits of the advertisement byte carry the data flags: bit 0 means
                // known measurements and bit 1 means unknown measurements. For example, 13 % 4 = 1
                // gives known data only. A negative int would give a negative remainder, fall to
                // default, and leave both flags false.
                switch ((byte) (BleUtilities.convertByteToInt(advertisementByte) % 4)) {

                    case 0:
                        isKnownDataOnDevice = false;
                        isUnknownDataOnDevice = false;
                        break;

                    case 1:
                        // Known data present
                        isKnownDataOnDevice = true;
                        isUnknownDataOnDevice = false;
                        break;

                    case 2:
                        // Unknown data present
                        isKnownDataOnDevice = false;
                        isUnknownDataOnDevice = true;
                        break;

                    case 3:
                        isKnownDataOnDevice = true;
                        isUnknownDataOnDevice = true;
                        break;

                    default:
                        break;
                }

                // Number of unknown measurements in the upper bits
                numOfUnknownMeasurement = BleUtilities.convertByteToInt(advertisementByte) / 8;

                // Pairing bit flag check, mask 0x04
                byte pairingBitCheck =  (byte) (advertisementByte & 0x04);
                if (pairingBitCheck == 0x00) {
                    isPairingBitFlag = false;
                } else {
                    isPairingBitFlag = true;
                }

                String ad ;
                 ad =  "Known measurement on device : " + isKnownDataOnDevice;
                 ad  += "\nUnknown measurement on device : " + isUnknownDataOnDevice;
                 ad += "\nNo of unknown measurement on device : " + numOfUnknownMeasurement;
                 ad  += "\nPairing Bit : " + isPairingBitFlag;

                log.debug(ad);
                Log.d(TAG, ad);
                if (mUpdateContentListener != null) {
                    mUpdateContentListener.onUpdateContent(ad);
                }

               // Callback to listener
                if (mBleScaleCallbacks != null) {
                    mBleScaleCallbacks.scaleFoundWithname(
                            device,
                            isTrustedDevice,
                            isKnownDataOnDevice,
                            isUnknownDataOnDevice,
                            numOfUnknownMeasurement,
                            isPairingBitFlag,
                            rssi
                    );
                }

            }

            else {

                if( BleConstants.supportedActivityDevicesList.contains( deviceName  ))
                {
                    // Names in the activity list that contain "ble" or "aw" in any case are
                    // skipped, even though the list contains them.
                    if (  !deviceName .toLowerCase().contains("ble") && !deviceName .toLowerCase().contains("aw"))
                    {

                        if (mBleApiCallBacks != null) {
                            mBleApiCallBacks.onAsDeviceFound(device, rssi, mAdvertisementRecords
                            );
                        }
                    }
                }

                 // These checks are independent ifs, so a name in several lists fires several
                 // callbacks. Only the scale branch above is exclusive.
                 if(BleConstants.supportedBPDevicesList.contains( deviceName  ))
                 {

                     if (mBleApiCallBacks != null) {
                         mBleApiCallBacks.onBpDeviceFound(device, rssi, mAdvertisementRecords
                         );
                     }
                 }

                 if(BleConstants.supportedGlucoseDevicesList.contains( deviceName  ))
                 {

                     if (mBleApiCallBacks != null) {
                         mBleApiCallBacks.onGlucoseDeviceFound(device, rssi, mAdvertisementRecords
                         );
                     }
                 }

                 if(BleConstants.supportedPODevicesList.contains( deviceName  ))
                 {

                     if (mBleApiCallBacks != null) {
                         mBleApiCallBacks.onPoDeviceFound(device, rssi, mAdvertisementRecords
                         );
                     }
                 }

                if(BleConstants.supportedTemperatureDevicesList.contains( deviceName  ))
                {

                    if (mBleApiCallBacks != null) {
                        mBleApiCallBacks.onTemperatureDeviceFound(device, rssi, mAdvertisementRecords
                        );
                    }
                }

            }
        }
    };

    /**
     * Reacts to bond state broadcasts. Once the current GATT device is bonded, it starts service
     * discovery or notifies the callbacks for that device type.
     */
    private BroadcastReceiver mBondingBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            // -1 stands in for a missing extra; it matches no case below and is only logged.
            final int bondState = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, -1);
            int previousBondState = intent.getIntExtra(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE, -1);

            log.debug("Inside BroadcastReceiver : ");

            // Only handle bond state changes of the device connected through mBluetoothGatt.
            if(mBluetoothGatt != null && device.getAddress().equals(mBluetoothGatt.getDevice().getAddress())) {

                Log.d(TAG, "[Broadcast] Action received: " + BluetoothDevice.ACTION_BOND_STATE_CHANGED + ", bond state changed to: " + bondStateToString(bondState) + " (" + bondState + ")");
                Log.i(TAG, "Bond state changed for: " + device.getName() + " new state: " + bondState + " previous: " + previousBondState);

                log.debug("[Broadcast] Action received: " + BluetoothDevice.ACTION_BOND_STATE_CHANGED + ", bond state changed to: " + bondStateToString(bondState) + " (" + bondState + ")");
                log.debug("Bond state changed for: " + device.getName() + " new state: " + bondState + " previous: " + previousBondState);

                switch (bondState) {
                    case BluetoothDevice.BOND_BONDING:
                        // Bonding in progress
                        break;
                    case BluetoothDevice.BOND_BONDED:
                        Log.d(TAG, "Device bonded");

                        log.debug("Device bonded");


                        // The lists are tried in order (glucose, pulse oximeter, temperature,
                        // blood pressure), and the first list containing the name wins. Pulse
                        // oximeters get a callback but no service discovery here.
                        if (mBluetoothGatt != null && BleConstants.supportedGlucoseDevicesList.contains( mBluetoothGatt.getDevice().getName()  ))
                        {
                            if(mBleGlucoseCallbacks != null){

                              mBleGlucoseCallbacks.onGlucoseDeviceBonded() ;

                            }
                            Log.d(TAG,"Discovering Services...");
                            Log.d(TAG,"gatt.discoverServices()");

                            log.debug("GL50 evo Discovering Services...");
                            
                            mBluetoothGatt.discoverServices();

                        }

                         else if  (mBluetoothGatt != null && BleConstants.supportedPODevicesList.contains( mBluetoothGatt.getDevice().getName()  ))
                         {
                             if(mBlePulseOximeterCallBacks != null){

                                 log.debug(TAG+" BroadcastReceiver -> BOND_BONDED PULSE : Device bonded : bondState : "+bondState);


                                 mBlePulseOximeterCallBacks.onPulseOxiDeviceBonded() ;
                             }
                         }

                        else if (mBluetoothGatt != null && BleConstants.supportedTemperatureDevicesList.contains( mBluetoothGatt.getDevice().getName()  ))
                        {
                            // onTemperatureDeviceBonded() method is called from here.
                            if(mBleTemperatureCallbacks != null){


                                log.debug(TAG+" BroadcastReceiver -> BOND_BONDED TEMPERATURE : Device bonded : bondState : "+bondState);


                                mBleTemperatureCallbacks.onTemperatureDeviceBonded() ;
                                // The flag is cleared only when temperature callbacks are set, but
                                // services are discovered either way.
                                BleConstants.isTemperatureDataTransferCompletedAndDisConnect =false;
                            }
                           // Device is bonded, discover services.
                            mBluetoothGatt.discoverServices();
                            

                        }

                        else if (mBluetoothGatt != null && BleConstants.supportedBPDevicesList.contains( mBluetoothGatt.getDevice().getName()  ))
                        {
                            // Among blood pressure devices, only SBM67 and SBM69 start discovery
                            // on bonding. Discovery is requested before the callback runs.
                            if("SBM67".equalsIgnoreCase(mBluetoothGatt.getDevice().getName()) || "SBM69".equalsIgnoreCase(mBluetoothGatt.getDevice().getName())) {

                                mBluetoothGatt.discoverServices();

                                if (mBleBloodPressureCallbacks !=null) {


                                    log.debug(TAG + " BroadcastReceiver -> BOND_BONDED BLOODPRESSURE : Device bonded : bondState : " + bondState);


                                    mBleBloodPressureCallbacks.onBloodPressureDeviecBonded();
                                }
                            }
                        }
                        break;
                }

                // The bonding state was already matched above; this only adds a log entry.
                if (bondState == BluetoothDevice.BOND_BONDING) {
                    Log.d(TAG, "Bonding required");

                    log.debug("Bonding required");

                }
                
            }
        }
    };

}
