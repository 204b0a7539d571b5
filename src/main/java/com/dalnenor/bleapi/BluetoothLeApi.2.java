package com.dalnenor.bleapi;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import com.gardedex.connect.HealthForYou.logger.Logger;
import com.gardedex.connect.HealthForYou.logger.LoggerFactory;
import com.dalnenor.bleapi.enums.PO60Options;
import com.dalnenor.bleapi.interfaces.BleActivitySensorCallBacks;
import com.dalnenor.bleapi.interfaces.BleApiCallBacks;
import com.dalnenor.bleapi.interfaces.BleGlucoseCallbacks;
import com.dalnenor.bleapi.interfaces.BleScaleCallbacks;
import com.dalnenor.bleapi.interfaces.UpdateContentListener;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Queue;
import java.util.Timer;
import java.util.UUID;

/**
 * This class is the single entry point for every supported device family. It holds at most one
 * connection at a time in mBluetoothGatt and routes each GATT callback by comparing the advertised
 * name against the name lists in BleConstants. Connection state is mirrored into static flags
 * there, so those flags describe the last device handled, not one instance.
 */
public class BluetoothLeApi {

    /**
     * Bluetooth low energy api class. This class allow user to connect to different devices
     * using following API.
     */
    
    private final Logger log = LoggerFactory.getLogger("api_log");

    private final static String TAG = BluetoothLeApi.class.getSimpleName();

    /**
     * These fields are read only in onCharacteristicRead. When non-null, a finished
     * firmware-revision read chains into the software-revision read for its family. While null,
     * that chain stops after the firmware string and onFirmwareHardwareFound is never called.
     */
    public static BluetoothGattCharacteristic SoftwareRevisionString;
    public static BluetoothGattCharacteristic SoftwareRevisionStringPO;
    public static BluetoothGattCharacteristic SoftwareRevisionStringTemperature;

    /**
     * These are static, so the revision strings outlive this instance and keep the previous
     * device's values until the next successful read overwrites them. Each family has its own
     * pair, so the values never mix.
     */
    public static String receivedFirmwareRevisionString = null;
    public static String receivedSoftwareRevisionString = null;
    public static String receivedFirmwareRevisionStringPO = null;
    public static String receivedSoftwareRevisionStringPO = null;
    public static String receivedFirmwareRevisionStringTemperature = null;
    public static String receivedSoftwareRevisionStringTemperature = null;

    /**
     * This must be set before a pulse oximeter notification arrives. onCharacteristicChanged
     * compares it with equals to choose between the date/time handshake and record collection.
     */
    public PO60Options po60Options;
    public Context mContext = null;
    public ActivitySensorUtilities mActivitySensorUtilities = null;
    public ArrayList<TemperatureMeasurement> temperatureMeasurements = new ArrayList<>();
    public HashMap<Integer, GlucoseMeasurements> glucoseMeasurementsList = new HashMap<>();
    public HashMap<Integer, Integer> glucoseMeasurementContextMap = new HashMap<>();
    /**
     * This holds the outstanding activity-sensor request as onCharacteristicWrite reads it: 0
     * sleep history, 1 step history, 2 settings, 3 alarm. -1 matches none of them, so writes are
     * then ignored.
     */
    public int currentAS80Task = -1;
    /**
     * This counts pulse oximeter notifications since the last batch request, duplicates included.
     * At 12 it resets to 0 and the next batch is requested.
     */
    public int PORecordIndex = 0;

    /**
     * This is the concatenation of 20-byte pulse oximeter records; for example, three distinct
     * records give 60 bytes. It stays null until a record starting with 0xE9 arrives. On
     * disconnect it is handed to getModelData only when non-empty.
     */
    byte[] finalByteArray = null;
    int counter = 0;
    /**
     * This counts connection attempts ending with status 133 or 257, allowing at most four
     * forceConnect calls in a row. It is cleared on a successful connect, on disconnect and on any
     * other failure.
     */
    int flagForReConnect = 0;

    private BluetoothAdapter mBluetoothAdapter = null;
    public BluetoothGatt mBluetoothGatt = null;

    private final static UUID RACP_CHARACTERISTIC =
            UUID.fromString("00002A52-0000-1000-8000-00805f9b34fb");

    /**
     * These scale handshake flags are static, so all instances share them. isCharactersticsWrite
     * is raised just before the connection bytes are written. isConnectionByteWrite is raised when
     * onCharacteristicWrite reports exactly those bytes. The first notification afterwards checks
     * and clears both.
     */
    private static boolean isConnectionByteWrite = false;
    private static boolean isCharactersticsWrite = false;

    private byte advertisementByte;

    private UpdateContentListener mUpdateContentListener = null;
    private BleScaleCallbacks mBleScaleCallbacks = null;
    private BleApiCallBacks mBleApiCallBacks = null;
    private BleActivitySensorCallBacks mBleActivitySensorCallBacks = null;
    private BleGlucoseCallbacks mBleGlucoseCallbacks = null;

    /* BP devices related variables */
    public static ArrayList<BloodPressureMeasurement> bloodPressureMeasurements = new ArrayList<>();

    //Initialization Queue
    private Queue<Request> mInitQueue;
    private boolean mInitInProgress;

    private ScaleUtilities mScaleUtilities = null;

    private BloodPressureUtilities mBloodPressureUtilities = null;
    private GlucoseUtilities mGlucoseUtilities = null;
    private TemperatureUtilities mTemperatureUtilities = null;

    /**
     * This broadcast action is sent when the pulse oximeter handshake notification arrives and no
     * measurement fetch is requested.
     */
    public static String DATE_TIME_WRITE_BROADCAST_ACTION = "DATE_TIME_WRITTEN";
    //Handler for pulse oximeter
    private Handler mHandlerPO = null;
    /**
     * When true, the next activity-sensor notification on the data characteristic is dropped
     * unparsed and the flag clears itself, so exactly one notification is skipped.
     */
    private boolean ignoreFirstNotification = false;

    // ACTIVITY SENSOR SMALL FUNCTIONALITY
    private int mActivityStepDaysCounter = 0;
    private boolean historyStepDataTaskRunning = false;

    private int mActivitySleepDaysCounter = 0;
    private boolean historySleepDataTaskRunning = false;

    private boolean isFirstTime = false;
    private boolean sleepStatusFlag = false;
    private boolean stepStatusFlag = false;
    private boolean scaleStatusFlag = false;
    private BluetoothGattCharacteristic characteristicScale = null;
    private byte[] connectionData = null;
    private String gl50EvoSerialNumber = "";
    private boolean isConnectDeviceCalled = false;
    private Timer mGL50EvoTimer = null;
    private GL50EvoTimerTask mGL50EvoTimerTask = null;
    private String previousPulseOxiRecordData = "";
    private String currentPulseOxiRecordData = "";
    private Handler mHandler;

    /**
     * Every branch below keys off gatt.getDevice().getName(). Connection-time matching uses
     * startsWith on the list entry, so any entry that begins with the advertised name matches.
     * Notification and read dispatch use contains, which needs the exact name.
     */
    private final BluetoothGattCallback mBluetoothGattCallback = new BluetoothGattCallback() {

        @Override
        public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
            super.onReadRemoteRssi(gatt, rssi, status);
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {

            log.debug( "onConnectionStateChange-->status :" + status + ", newState :" + newState);
            Log.d(TAG, "onConnectionStateChange-->status :" + status + ", newState :" + newState);
            // From here on mBluetoothGatt is whatever connection reported the change. The close
            // calls at the end of each branch therefore act on the same object as gatt.
            mBluetoothGatt = gatt;

            // Success plus STATE_CONNECTED is tested first. After that, status 133 or 257 wins
            // over newState, so such a status takes the retry branch even when STATE_DISCONNECTED
            // is reported.
            if (status == BluetoothGatt.GATT_SUCCESS && newState == BluetoothProfile.STATE_CONNECTED) {
                stopScanningDevices();
                flagForReConnect = 0;
                BleConstants.mIsDeviceConnected = true;

                Log.d(TAG, "Device connected : " + mBluetoothGatt.getDevice().getName());

                final BluetoothManager bluetoothManager = (BluetoothManager)mContext.getSystemService(Context.BLUETOOTH_SERVICE);
                List<BluetoothDevice> connectedDevices;

                // This decides whether the system still lists this exact device, same name and
                // address, as GATT-connected. The loop stops at the first match with 1. A list
                // without the device, or a device lacking a name or address, leaves 0.
                connectedDevices = bluetoothManager.getConnectedDevices(BluetoothProfile.GATT);
                if (mBluetoothGatt != null && mBluetoothGatt.getDevice() != null && mBluetoothGatt.getDevice().getName() != null && mBluetoothGatt.getDevice().getAddress() != null) {
                    if (connectedDevices.size() > 0) {
                        for (BluetoothDevice temBluetoothDevice : connectedDevices) {
                            if (temBluetoothDevice.getName().equals(mBluetoothGatt.getDevice().getName()) && temBluetoothDevice.getAddress().equals(mBluetoothGatt.getDevice().getAddress())) {
                                BleConstants.connectedDevices = 1;
                                counter++;
                                Log.d(TAG, "DeviceFound "+ counter);
                                break;
                            } else {
                                BleConstants.connectedDevices = 0;
                            }
                        }
                    } else {
                        BleConstants.connectedDevices = 0;
                    }

                } else {
                    BleConstants.connectedDevices = 0;
                }

                Log.d(TAG, "onConnectionStateChange-->STATE_CONNECTED-->Device Name : " + mBluetoothGatt.getDevice().getName()+ "  ::  Device Address : " + mBluetoothGatt.getDevice().getAddress());
                Log.d(TAG, "onConnectionStateChange-->STATE_CONNECTED-->connectedDevices : " + BleConstants.connectedDevices);
                log.debug( "onConnectionStateChange-->STATE_CONNECTED-->Device Name : " + mBluetoothGatt.getDevice().getName()+ "  ::  Device Address : " + mBluetoothGatt.getDevice().getAddress());
                log.debug( "onConnectionStateChange-->STATE_CONNECTED-->connectedDevices : " + BleConstants.connectedDevices);


                // Each family is matched independently, so a name found in more than one list
                // fires every matching connect callback. Per-session buffers for blood pressure,
                // glucose and temperature are emptied here, so a new connection starts with no
                // measurements.
                if (mBleApiCallBacks != null) {
                    for (String temName : BleConstants.supportedBPDevicesList) {
                        if (temName.startsWith(mBluetoothGatt.getDevice().getName())) {
                            // bloodPressureMeasurements is static and is the same list passed to
                            // onBpDeviceDisconnected. A listener that kept that reference sees it
                            // emptied at the next blood pressure connection.
                            bloodPressureMeasurements.clear();
                            BleConstants.mIsBPDeviceConnected = true;
                            mBleApiCallBacks.onBpDeviceConnected(mBluetoothGatt.getDevice());
                            break;
                        }
                    }


                    for (String temName : BleConstants.supportedPODevicesList) {
                        if (temName.startsWith(mBluetoothGatt.getDevice().getName())) {
                            BleConstants.mIsPO60DeviceConnected = true;
                            mBleApiCallBacks.onPoDeviceConnected(mBluetoothGatt.getDevice());
                            break;
                        }
                    }

                    for (String temName : BleConstants.supportedActivityDevicesList) {
                        if (temName.startsWith(mBluetoothGatt.getDevice().getName())) {
                            BleConstants.mIsAS80Connected = true;
                            // The activity counters restart at 0, so a new history read begins
                            // from the first day.
                            mActivityStepDaysCounter = 0;
                            mActivitySleepDaysCounter = 0;
                            mBleApiCallBacks.onAsDeviceConnected(mBluetoothGatt.getDevice());
                            break;
                        }
                    }

                    for (String temName : BleConstants.supportedGlucoseDevicesList) {
                        if (temName.startsWith(mBluetoothGatt.getDevice().getName())) {
                            glucoseMeasurementsList.clear();
                            glucoseMeasurementContextMap.clear();
                            BleConstants.mIsGlucoseDeviceConnected = true;
                            isFirstTime = true;
                            mBleApiCallBacks.onGlucoseDeviceConnected(mBluetoothGatt.getDevice());

                            counter++;
                            Log.d(TAG, "DeviceFound Supported Glucose Device List "+ counter);
                            // The timer is created only while mGL50EvoTimer is null, so a connect
                            // while it still exists keeps the existing timer rather than adding a
                            // second one. The first run comes after 500 ms, then every 400 ms: 0.5
                            // s, 0.9 s, 1.3 s and so on.
                            if (mGL50EvoTimer == null) {
                                mGL50EvoTimer = new Timer();
                                mGL50EvoTimerTask = new GL50EvoTimerTask();

                                mGL50EvoTimer.scheduleAtFixedRate(mGL50EvoTimerTask, 500, 400);
                                counter++;
                                Log.d(TAG, "DeviceFound Timer "+ counter);
                            }
                            break;
                        }
                    }

                    for (String temName : BleConstants.supportedTemperatureDevicesList) {
                        if (temName.startsWith(mBluetoothGatt.getDevice().getName())) {
                            temperatureMeasurements.clear();
                            BleConstants.mIsTemperatureDeviceConnected = true;
                            mBleApiCallBacks.onTemperatureDeviceConnected(mBluetoothGatt.getDevice());

                            // Only a bonded device resets the transfer-completed flag here; an
                            // unbonded one keeps the value from the previous session. Any
                            // temperature notification sets it back to true.
                            if (mBluetoothGatt.getDevice().getBondState() == BluetoothDevice.BOND_BONDED) {
                                BleConstants.isTemperatureDataTransferCompletedAndDisConnect = false;
                            }
                            break;
                        }
                    }
                }

                if (mUpdateContentListener != null) {
                    mUpdateContentListener.onUpdateContent("Connected with device : " + mBluetoothGatt.getDevice().getName());
                    mUpdateContentListener.onUpdateContent("Discovering Services...");
                }

                // How discovery starts differs per family. A scale the system does not list as
                // connected is closed at once, without discovery.
                if (BleConstants.supportedScaleDevicesList.contains(mBluetoothGatt.getDevice().getName()))
                {
                    if(BleConstants.connectedDevices == 0) {
                        // Close device
                        gatt.disconnect(); // disconnect() is an asynchronous call
                        gatt.close(); // After the call to disconnect() the BluetoothGatt object can be closed immediately
                        mBluetoothGatt.disconnect(); // disconnect() is an asynchronous call
                        mBluetoothGatt.close(); // After the call to disconnect() the BluetoothGatt object can be closed immediately
                        mBluetoothGatt = null; // forget the bluetooth gatt
                    } else {
                        BleConstants.mIsScaleConnected = true;
                        mBluetoothGatt.discoverServices();
                    }
                } else if (BleConstants.supportedGlucoseDevicesList.contains(mBluetoothGatt.getDevice().getName()))
                {
                    // Glucose discovery waits 600 ms and is skipped if the device is bonding at
                    // that moment. Nothing in this callback schedules another attempt.
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (mBluetoothGatt != null && mBluetoothGatt.getDevice().getBondState() != BluetoothDevice.BOND_BONDING) {
                            Log.d(TAG,"Discovering Services...");
                            Log.d(TAG,"gatt.discoverServices()");
                            mBluetoothGatt.discoverServices();
                            counter++;
                            Log.d(TAG, "DeviceFound Handler "+ counter);
                            }
                        }
                    }, 600);
                } else if (BleConstants.supportedPODevicesList.contains(mBluetoothGatt.getDevice().getName()))
                {
                    // Pulse oximeter discovery is delayed 200 ms and runs without a null check, so
                    // mBluetoothGatt must still be set when the runnable fires.
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mBluetoothGatt.discoverServices();
                        }
                    }, 200);
                } else if ("SBM67".equalsIgnoreCase(mBluetoothGatt.getDevice().getName()) ||
                        "SBM69".equalsIgnoreCase(mBluetoothGatt.getDevice().getName()) ||
                        "SFT76".equalsIgnoreCase(mBluetoothGatt.getDevice().getName()) ||
                        "SFT81".equalsIgnoreCase(mBluetoothGatt.getDevice().getName())) {

                    // For these four names, discovery starts only on an already bonded device.
                    // With BOND_NONE only bonding is requested, and in BOND_BONDING neither
                    // happens in this callback.
                    if (mBluetoothGatt.getDevice().getBondState() == BluetoothDevice.BOND_BONDED) {
                        mBluetoothGatt.discoverServices();
                    } else if (mBluetoothGatt.getDevice().getBondState() == BluetoothDevice.BOND_NONE) {
                        mBluetoothGatt.getDevice().createBond();
                    }
                } else {
                    // Attempts to discover services after successful connection.
                    mBluetoothGatt.discoverServices();
                }
            } else if (status == 133 || status == 257) {
                // All family flags are cleared before retrying, so nothing reports as connected
                // while the reconnect is pending.
                BleConstants.mIsScaleConnected = false;
                BleConstants.mIsBPDeviceConnected = false;
                BleConstants.mIsPO60DeviceConnected = false;
                BleConstants.mIsAS80Connected = false;
                BleConstants.mIsGlucoseDeviceConnected = false;
                BleConstants.mIsTemperatureDeviceConnected = false;
                // A flagForReConnect value of 0 to 3 allows a retry. After four consecutive
                // retries, the next failure in this branch only logs.
                if (flagForReConnect < 4) {
                    forceConnect(mBluetoothGatt.getDevice());
                    flagForReConnect++;
                    log.debug("flagForReConnect : " + flagForReConnect);
                } else {
                    log.debug( "limit exceed for flagForReConnect : " + flagForReConnect);
                }
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                // Disconnect resets the retry count, so a later 133 or 257 gets the full four
                // retries again.
                flagForReConnect = 0;
                isConnectDeviceCalled = false;

                final BluetoothManager bluetoothManager = (BluetoothManager)mContext.getSystemService(Context.BLUETOOTH_SERVICE);
                List<BluetoothDevice> connectedDevices;

                // This is the same presence test as on connect. Here a 1 means the system still
                // lists the device after this callback, and that selects the branch that switches
                // the adapter off.
                connectedDevices = bluetoothManager.getConnectedDevices(BluetoothProfile.GATT);
                if (mBluetoothGatt != null && mBluetoothGatt.getDevice() != null && mBluetoothGatt.getDevice().getName() != null && mBluetoothGatt.getDevice().getAddress() != null) {
                    if (connectedDevices.size() > 0) {
                        for (BluetoothDevice temBluetoothDevice : connectedDevices) {
                            if (temBluetoothDevice.getName().equals(mBluetoothGatt.getDevice().getName()) && temBluetoothDevice.getAddress().equals(mBluetoothGatt.getDevice().getAddress())) {
                                BleConstants.connectedDevices = 1;
                                break;
                            } else {
                                BleConstants.connectedDevices = 0;
                            }
                        }
                    } else {
                        BleConstants.connectedDevices = 0;
                    }

                } else {
                    BleConstants.connectedDevices = 0;
                }

                // All family flags are cleared before the per-family callbacks run, so no listener
                // sees a device as connected while it is being notified.
                BleConstants.mIsAllInfoReceived = false;
                BleConstants.mIsDeviceConnected = false;

                BleConstants.mIsScaleConnected = false;
                BleConstants.mIsBPDeviceConnected = false;
                BleConstants.mIsPO60DeviceConnected = false;
                BleConstants.mIsAS80Connected = false;
                BleConstants.mIsGlucoseDeviceConnected = false;
                BleConstants.mIsTemperatureDeviceConnected = false;

                Log.d(TAG, "onConnectionStateChange-->STATE_DISCONNECTED-->Device Name : " + mBluetoothGatt.getDevice().getName() + "  ::  Device Address : " + mBluetoothGatt.getDevice().getAddress());
                Log.d(TAG, "onConnectionStateChange-->STATE_DISCONNECTED-->connectedDevices : " + BleConstants.connectedDevices);

                log.debug( "onConnectionStateChange-->STATE_DISCONNECTED-->Device Name : " + mBluetoothGatt.getDevice().getName() + "  ::  Device Address : "+ mBluetoothGatt.getDevice().getAddress());
                log.debug( "onConnectionStateChange-->STATE_DISCONNECTED-->connectedDevices : " + BleConstants.connectedDevices);

                // When the device is still listed, both sub-branches notify the listeners and then
                // disable the adapter. They differ only in two ways: the disabled-adapter branch
                // closes a pulse oximeter gatt before reporting it, and it calls
                // invalidateGL50Timer after the glucose report instead of before.
                if (BleConstants.connectedDevices > 0) {
                    boolean isEnabled = mBluetoothAdapter.isEnabled();
                    Log.d(TAG, "onConnectionStateChange-->STATE_DISCONNECTED-->isEnabled : " + isEnabled);
                    log.debug( "onConnectionStateChange-->STATE_DISCONNECTED-->isEnabled : " + isEnabled);
                    if (isEnabled) {
                        BleConstants.mIsScaleConnected = false;
                        if (mBleScaleCallbacks != null && BleConstants.supportedScaleDevicesList.contains(mBluetoothGatt.getDevice().getName())) {
                            mBleScaleCallbacks.didDisconnect(mBluetoothGatt.getDevice().getName(), mBluetoothGatt.getDevice().getAddress(), 9);
                        }

                        if (mBleApiCallBacks != null) {
                            for (String temName : BleConstants.supportedBPDevicesList) {
                                if (temName.startsWith(mBluetoothGatt.getDevice().getName())) {
                                    BleConstants.mIsBPDeviceConnected = false;
                                    mBleApiCallBacks.onBpDeviceDisconnected(mBluetoothGatt.getDevice(), bloodPressureMeasurements);
                                    break;
                                }
                            }

                            for (String temName : BleConstants.supportedActivityDevicesList) {
                                if (temName.startsWith(mBluetoothGatt.getDevice().getName())) {
                                    mActivityStepDaysCounter = 0;
                                    mActivitySleepDaysCounter = 0;
                                    BleConstants.mIsAS80Connected = false;
                                    stopTimer();
                                    mBleApiCallBacks.onAsDeviceDisconnected();
                                    break;
                                }
                            }

                            for (String temName : BleConstants.supportedGlucoseDevicesList) {
                                if (temName.startsWith(mBluetoothGatt.getDevice().getName())) {
                                    invalidateGL50Timer();
                                    BleConstants.mIsGlucoseDeviceConnected = false;
                                    isFirstTime = false;

                                    // Pending glucose results are reported only when at least one
                                    // was collected. The false flag marks a transfer ended by
                                    // disconnect, not by an RACP response.
                                    if (mBleGlucoseCallbacks != null && glucoseMeasurementsList.size() > 0) {
                                        mBleGlucoseCallbacks.onGlucoseDataTransferCompleted(glucoseMeasurementsList, glucoseMeasurementContextMap, false);
                                    }

                                    mBleApiCallBacks.onGlucoseDeviceDisconnected();
                                    break;
                                }
                            }

                            for (String temName : BleConstants.supportedPODevicesList) {
                                if (temName.startsWith(mBluetoothGatt.getDevice().getName())) {
                                    BleConstants.mIsPO60DeviceConnected = false;
                                    PulseOximeterUtilities mPulseOximeterUtilities = new PulseOximeterUtilities();
                                    // getModelData is called only with a non-empty buffer;
                                    // otherwise listeners get null as the model data.
                                    if (finalByteArray != null && (finalByteArray.length > 0)) {
                                        mBleApiCallBacks.onPoDeviceDisconnected(mBluetoothGatt.getDevice(), mPulseOximeterUtilities.getModelData(finalByteArray));
                                    } else {
                                        mBleApiCallBacks.onPoDeviceDisconnected(mBluetoothGatt.getDevice(), null);
                                    }
                                    break;
                                }
                            }

                            for (String temName : BleConstants.supportedTemperatureDevicesList) {
                                if (temName.startsWith(mBluetoothGatt.getDevice().getName())) {
                                    BleConstants.mIsTemperatureDeviceConnected = false;
                                    TemperatureUtilities temperatureUtilities = new TemperatureUtilities(BluetoothLeApi.this);
                                    // The same rule holds for temperature: an empty list is
                                    // reported as null, not as empty prepared data.
                                    if (temperatureMeasurements != null && temperatureMeasurements.size() > 0) {
                                        mBleApiCallBacks.onTemperatureDeviceDisconnected(mBluetoothGatt.getDevice(), temperatureUtilities.prepareTemperatureData(temperatureMeasurements));
                                    } else {
                                        mBleApiCallBacks.onTemperatureDeviceDisconnected(mBluetoothGatt.getDevice(), null);
                                    }
                                    break;
                                }
                            }
                        }

                        // The adapter is switched off, then this callback thread sleeps 1000 ms
                        // before onEnableBluetooth hands the adapter to the listener. Anything
                        // else on this thread waits for that second.
                        mBluetoothAdapter.disable();
                        Log.d(TAG, "onConnectionStateChange-->STATE_DISCONNECTED-->onEnableBluetooth called before : " + mBluetoothAdapter.isEnabled());
                        log.debug( "onConnectionStateChange-->STATE_DISCONNECTED-->onEnableBluetooth called before : " + mBluetoothAdapter.isEnabled());
                        try {
                            Thread.sleep(1000);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        Log.d(TAG, "onConnectionStateChange-->STATE_DISCONNECTED-->onEnableBluetooth called after : " + mBluetoothAdapter.isEnabled());
                        log.debug( "onConnectionStateChange-->STATE_DISCONNECTED-->onEnableBluetooth called after : " + mBluetoothAdapter.isEnabled());
                        // Unlike the notifications above, this call has no null check.
                        // mBleApiCallBacks must therefore be set whenever a device still listed by
                        // the system disconnects.
                        mBleApiCallBacks.onEnableBluetooth(mBluetoothAdapter);

                    } else {
                        BleConstants.mIsScaleConnected = false;
                        if (mBleScaleCallbacks != null && BleConstants.supportedScaleDevicesList.contains(mBluetoothGatt.getDevice().getName())) {
                            mBleScaleCallbacks.didDisconnect(mBluetoothGatt.getDevice().getName(), mBluetoothGatt.getDevice().getAddress(), 9);
                        }

                        if (mBleApiCallBacks != null) {
                            for (String temName : BleConstants.supportedBPDevicesList) {
                                if (temName.startsWith(mBluetoothGatt.getDevice().getName())) {
                                    BleConstants.mIsBPDeviceConnected = false;
                                    mBleApiCallBacks.onBpDeviceDisconnected(mBluetoothGatt.getDevice(), bloodPressureMeasurements);
                                    break;
                                }
                            }

                            for (String temName : BleConstants.supportedActivityDevicesList) {
                                if (temName.startsWith(mBluetoothGatt.getDevice().getName())) {
                                    mActivityStepDaysCounter = 0;
                                    mActivitySleepDaysCounter = 0;
                                    BleConstants.mIsAS80Connected = false;
                                    stopTimer();
                                    mBleApiCallBacks.onAsDeviceDisconnected();
                                    break;
                                }
                            }

                            for (String temName : BleConstants.supportedGlucoseDevicesList) {
                                if (temName.startsWith(mBluetoothGatt.getDevice().getName())) {
                                    BleConstants.mIsGlucoseDeviceConnected = false;
                                    isFirstTime = false;

                                    if (mBleGlucoseCallbacks != null && glucoseMeasurementsList.size() > 0) {
                                        mBleGlucoseCallbacks.onGlucoseDataTransferCompleted(glucoseMeasurementsList, glucoseMeasurementContextMap, false);
                                    }

                                    invalidateGL50Timer();
                                    mBleApiCallBacks.onGlucoseDeviceDisconnected();
                                    break;
                                }
                            }

                            for (String temName : BleConstants.supportedPODevicesList) {
                                if (temName.startsWith(mBluetoothGatt.getDevice().getName())) {
                                    mBluetoothGatt.close();
                                    BleConstants.mIsPO60DeviceConnected = false;
                                    PulseOximeterUtilities mPulseOximeterUtilities = new PulseOximeterUtilities();
                                    if (finalByteArray != null && (finalByteArray.length > 0)) {
                                        mBleApiCallBacks.onPoDeviceDisconnected(mBluetoothGatt.getDevice(), mPulseOximeterUtilities.getModelData(finalByteArray));
                                    } else {
                                        mBleApiCallBacks.onPoDeviceDisconnected(mBluetoothGatt.getDevice(), null);
                                    }
                                    break;
                                }
                            }

                            for (String temName : BleConstants.supportedTemperatureDevicesList) {
                                if (temName.startsWith(mBluetoothGatt.getDevice().getName())) {
                                    BleConstants.mIsTemperatureDeviceConnected = false;
                                    TemperatureUtilities temperatureUtilities = new TemperatureUtilities(BluetoothLeApi.this);
                                    if (temperatureMeasurements != null && temperatureMeasurements.size() > 0) {
                                        mBleApiCallBacks.onTemperatureDeviceDisconnected(mBluetoothGatt.getDevice(), temperatureUtilities.prepareTemperatureData(temperatureMeasurements));
                                    } else {
                                        mBleApiCallBacks.onTemperatureDeviceDisconnected(mBluetoothGatt.getDevice(), null);
                                    }
                                    break;
                                }
                            }
                        }

                        mBluetoothAdapter.disable();
                        Log.d(TAG, "onConnectionStateChange-->STATE_DISCONNECTED-->onEnableBluetooth called before : " + mBluetoothAdapter.isEnabled());
                        log.debug( "onConnectionStateChange-->STATE_DISCONNECTED-->onEnableBluetooth called before : " + mBluetoothAdapter.isEnabled());
                        try {
                            Thread.sleep(1000);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        Log.d(TAG, "onConnectionStateChange-->STATE_DISCONNECTED-->onEnableBluetooth called after : " + mBluetoothAdapter.isEnabled());
                        log.debug( "onConnectionStateChange-->STATE_DISCONNECTED-->onEnableBluetooth called after : " + mBluetoothAdapter.isEnabled());
                        mBleApiCallBacks.onEnableBluetooth(mBluetoothAdapter);
                    }
                } else {
                    // The system no longer lists the device, so listeners are notified but the
                    // adapter is left on. This branch also checks the device and its name for null
                    // before matching names.
                    BleConstants.mIsScaleConnected = false;
                    Log.d(TAG, "Device disconnected : " + mBluetoothGatt.getDevice());
                    if (mBleScaleCallbacks != null && BleConstants.supportedScaleDevicesList.contains(mBluetoothGatt.getDevice().getName())) {
                        mBleScaleCallbacks.didDisconnect(mBluetoothGatt.getDevice().getName(), mBluetoothGatt.getDevice().getAddress(), 9);
                    }

                    if (mBleApiCallBacks != null && mBluetoothGatt.getDevice() != null && mBluetoothGatt.getDevice().getName() != null) {
                        for (String temName : BleConstants.supportedBPDevicesList) {
                            if (temName.startsWith(mBluetoothGatt.getDevice().getName())) {
                                BleConstants.mIsBPDeviceConnected = false;
                                mBleApiCallBacks.onBpDeviceDisconnected(mBluetoothGatt.getDevice(), bloodPressureMeasurements);
                                break;
                            }
                        }

                        for (String temName : BleConstants.supportedActivityDevicesList) {
                            if (temName.startsWith(mBluetoothGatt.getDevice().getName())) {
                                BleConstants.mIsAS80Connected = false;
                                mActivityStepDaysCounter = 0;
                                mActivitySleepDaysCounter = 0;
                                stopTimer();
                                mBleApiCallBacks.onAsDeviceDisconnected();
                                break;
                            }
                        }

                        for (String temName : BleConstants.supportedGlucoseDevicesList) {
                            if (temName.startsWith(mBluetoothGatt.getDevice().getName())) {
                                BleConstants.mIsGlucoseDeviceConnected = false;
                                isFirstTime = false;

                                if (mBleGlucoseCallbacks != null && glucoseMeasurementsList.size() > 0) {
                                    mBleGlucoseCallbacks.onGlucoseDataTransferCompleted(glucoseMeasurementsList, glucoseMeasurementContextMap, false);
                                }

                                invalidateGL50Timer();
                                mBleApiCallBacks.onGlucoseDeviceDisconnected();
                                break;
                            }
                        }

                        for (String temName : BleConstants.supportedPODevicesList) {
                            if (temName.startsWith(mBluetoothGatt.getDevice().getName())) {
                                BleConstants.mIsPO60DeviceConnected = false;
                                PulseOximeterUtilities mPulseOximeterUtilities = new PulseOximeterUtilities();
                                if (finalByteArray != null && (finalByteArray.length > 0)) {
                                    mBleApiCallBacks.onPoDeviceDisconnected(mBluetoothGatt.getDevice(), mPulseOximeterUtilities.getModelData(finalByteArray));
                                } else {
                                    mBleApiCallBacks.onPoDeviceDisconnected(mBluetoothGatt.getDevice(), null);
                                }
                                break;
                            }
                        }

                        for (String temName : BleConstants.supportedTemperatureDevicesList) {
                            if (temName.startsWith(mBluetoothGatt.getDevice().getName())) {
                                BleConstants.mIsTemperatureDeviceConnected = false;
                                TemperatureUtilities temperatureUtilities = new TemperatureUtilities(BluetoothLeApi.this);
                                if (temperatureMeasurements != null && temperatureMeasurements.size() > 0) {
                                    mBleApiCallBacks.onTemperatureDeviceDisconnected(mBluetoothGatt.getDevice(), temperatureUtilities.prepareTemperatureData(temperatureMeasurements));
                                } else {
                                    mBleApiCallBacks.onTemperatureDeviceDisconnected(mBluetoothGatt.getDevice(), null);
                                }
                                break;
                            }
                        }
                    }
                }


                if (mUpdateContentListener != null) {
                    mUpdateContentListener.onUpdateContent("Device Disconnected.");
                }

                // Close device
                gatt.disconnect(); // disconnect() is an asynchronous call
                // gatt and mBluetoothGatt are the same object here, so the second disconnect and
                // close repeat the first. Clearing mBluetoothGatt is what keeps later calls off
                // the closed connection.
                gatt.close(); // After the call to disconnect() the BluetoothGatt object can be closed immediately

                if (mBluetoothGatt != null) {
                    mBluetoothGatt.disconnect(); // disconnect() is an asynchronous call
                    mBluetoothGatt.close(); // After the call to disconnect() the BluetoothGatt object can be closed immediately
                    mBluetoothGatt = null; // forget the bluetooth gatt
                }
            } else {
                // Any other status and state pair resets the retry count and closes the connection
                // without notifying listeners.
                flagForReConnect = 0;
                Log.d(TAG, "command not write successfully.");
                // Close device
                gatt.disconnect(); // disconnect() is an asynchronous call
                gatt.close(); // After the call to disconnect() the BluetoothGatt object can be closed immediately

                if (mBluetoothGatt != null) {
                    mBluetoothGatt.disconnect(); // disconnect() is an asynchronous call
                    mBluetoothGatt.close(); // After the call to disconnect() the BluetoothGatt object can be closed immediately
                    mBluetoothGatt = null; // forget the bluetooth gatt
                }
            }

        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            log.debug( "onServicesDiscovered-->status : " + status);
            mBluetoothGatt = gatt;
            if (status == BluetoothGatt.GATT_SUCCESS) {
                log.debug("onServiceDiscovered with status : Success");
                Log.d(TAG, "onServiceDiscovered : Success");

                if (BleConstants.supportedGlucoseDevicesList.contains(mBluetoothGatt.getDevice().getName())) {
                    if (isRequiredServiceSupported(gatt)) {
                        Log.d(TAG, "Primary services found.");
                        // mInitInProgress is raised before the queue exists. The queue then starts
                        // either right away or, when ensureServiceChangedEnabled returns true,
                        // from onDescriptorWrite, which calls nextRequest for glucose devices. If
                        // the required service is missing, nothing here continues setup or closes
                        // the connection.
                        mInitInProgress = true;

                        mInitQueue = initGatt();
                        counter++;
                        Log.d(TAG, "DeviceFound initGatt() "+ counter);

                        if (!ensureServiceChangedEnabled(gatt))
                            nextRequest();
                    }
                } else {
                    findSupportedGattServicesWithCharacteristics();
                }

            } else {
                log.debug("onServiceDiscovered with status : Fail");
                Log.d(TAG, "onServiceDiscovered : Fail");
                // A failed discovery marks the device as absent. Families are then disconnected
                // only when mBleApiCallBacks is set, and a scale only when scale callbacks are set
                // as well.
                BleConstants.connectedDevices = 0;
                if (mBleApiCallBacks != null) {
                    if (mBleScaleCallbacks != null && BleConstants.supportedScaleDevicesList.contains(mBluetoothGatt.getDevice().getName())) {
                        BleConstants.mIsScaleConnected = false;
                        forceDisconnect();
                    }

                    for (String temName : BleConstants.supportedBPDevicesList) {
                        if (temName.startsWith(gatt.getDevice().getName())) {
                            BleConstants.mIsBPDeviceConnected = false;
                            disconnectDevice();
                            break;
                        }
                    }

                    for (String temName : BleConstants.supportedGlucoseDevicesList) {
                        if (temName.startsWith(gatt.getDevice().getName())) {
                            BleConstants.mIsGlucoseDeviceConnected = false;
                            disconnectDevice();
                            break;
                        }
                    }

                    for (String temName : BleConstants.supportedActivityDevicesList) {
                        if (temName.startsWith(gatt.getDevice().getName())) {
                            BleConstants.mIsAS80Connected = false;
                            disconnectDevice();
                            break;
                        }
                    }

                    for (String temName : BleConstants.supportedTemperatureDevicesList) {
                        if (temName.startsWith(gatt.getDevice().getName())) {
                            BleConstants.mIsTemperatureDeviceConnected = false;
                            disconnectDevice();
                            break;
                        }
                    }
                }

                if (mUpdateContentListener != null) {
                    mUpdateContentListener.onUpdateContent("Disconvering service failed.");
                }
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            log.debug("onCharacteristicChanged-->characteristic :" + SupportedServices.lookup(characteristic.getUuid().toString(), "Unknown Service") + " --> Value : " + Arrays.toString(characteristic.getValue()));
            Log.d(TAG, "onCharacteristicChanged-->characteristic :" + SupportedServices.lookup(characteristic.getUuid().toString(), "Unknown Service") + " --> Value : " + Arrays.toString(characteristic.getValue()));
            if (BleConstants.supportedScaleDevicesList.contains(gatt.getDevice().getName())) {
                if (characteristic.getUuid().toString().equals("0000ffe1-0000-1000-8000-00805f9b34fb")) {
                    /* Get Data from characteristics and give it for check for Weight */
                    final byte[] data = characteristic.getValue();

                    StringBuilder stringBuilder = new StringBuilder();
                    stringBuilder.append("\nRecieved data length : " + data.length);
                    stringBuilder.append("\nValues : ");
                    for (int index = 0; index < data.length; index++) {
                        stringBuilder.append(String.format("%X, ", data[index]));
                    }
                    Log.d(TAG, stringBuilder.toString());

                    // Only the first notification after a connection-byte write checks the
                    // handshake. If onCharacteristicWrite has not yet confirmed the bytes, this
                    // notification is dropped unparsed. The same bytes are then written again 100
                    // ms later, which re-arms the check.
                    if (isCharactersticsWrite) {
                        if (!isConnectionByteWrite) {
                            isCharactersticsWrite = false;
                            isConnectionByteWrite = false;
                            // Connection bytes not confirmed yet, write them again
                            mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    isCharactersticsWrite = true;
                                    writeCharacteristics(connectionData, UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb"), UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb"));
                                }
                            }, 100);
                            return;
                        } else {
                            isCharactersticsWrite = false;
                            isConnectionByteWrite = false;
                        }
                    }
                    isCharactersticsWrite = false;
                    isConnectionByteWrite = false;
                    // && binds tighter than ||, so mIsAllInfoReceived is required only for the
                    // last name compared. The first two names always clear scaleStatusFlag and
                    // stop the scale timer here.
                    if ((gatt.getDevice().getName().equalsIgnoreCase("Obbetia GS485") || gatt.getDevice().getName().equalsIgnoreCase("SBF75")) || gatt.getDevice().getName().equalsIgnoreCase("Obbetia BF710") && BleConstants.mIsAllInfoReceived) {
                        scaleStatusFlag = false;
                        stopScaleTimer();
                    }

                    // The parser is created once, on first use, with the listener and callbacks
                    // current at that moment, and is kept for later notifications.
                    if (mScaleUtilities == null) {
                        mScaleUtilities = new ScaleUtilities(BluetoothLeApi.this, mUpdateContentListener, mBleScaleCallbacks);
                    }

                    if ((gatt.getDevice().getName().equalsIgnoreCase("Obbetia GS485") || gatt.getDevice().getName().equalsIgnoreCase("SBF75")) || gatt.getDevice().getName().equalsIgnoreCase("Obbetia BF710")) {
                        mScaleUtilities.parseDataForGS485(gatt, data, advertisementByte);
                    } else {
                        mScaleUtilities.parseData(gatt, data, advertisementByte);
                    }

                }
            } else if (BleConstants.supportedActivityDevicesList.contains(gatt.getDevice().getName())){
                for (String temName : BleConstants.supportedActivityDevicesList) {
                    // Each list entry that begins with the device name processes the notification,
                    // but only for the activity data characteristic.
                    if (temName.startsWith(gatt.getDevice().getName()) && characteristic.getUuid().toString().equals("0000fed1-494c-4f47-4943-544543480000"))
                    {
                        if (!ignoreFirstNotification) {
                            stopTimer();
                            parseActivitySensorData(characteristic);
                            // Step history is read one day per notification. After each answer the
                            // counter advances and the next day is requested until it reaches
                            // noOfStep. With noOfStep 3, days 1, 2 and 3 are requested, and the
                            // answer to day 3 ends the task and resets the counter.
                            if(historyStepDataTaskRunning) {
                                stepStatusFlag = false;
                                if (mActivityStepDaysCounter < mActivitySensorUtilities.noOfStep) {
                                    mActivityStepDaysCounter++;
                                    readHistoryStepData(mActivityStepDaysCounter);
                                } else if (historyStepDataTaskRunning) {
                                    historyStepDataTaskRunning = false;
                                    mActivityStepDaysCounter = 0;
                                }
                            } else if (historySleepDataTaskRunning) {
                                sleepStatusFlag = false;
                                // Sleep history advances 18 entries per notification and reports
                                // progress as a percentage. With noOfSleep 54, 18 gives 33.3 and
                                // 36 gives 66.7. At 54 the counter is no longer below the total,
                                // so 100 is reported and the task ends.
                                mActivitySleepDaysCounter = mActivitySleepDaysCounter + 18;
                                if (mActivitySleepDaysCounter < mActivitySensorUtilities.noOfSleep) {
                                    mBleActivitySensorCallBacks.onUpdateSleepDataTransferDetails((((float) mActivitySleepDaysCounter) / ((float) mActivitySensorUtilities.noOfSleep) )* 100);
                                    readHistorySleepData(mActivitySleepDaysCounter);
                                } else if (historySleepDataTaskRunning) {
                                    mBleActivitySensorCallBacks.onUpdateSleepDataTransferDetails((((float) mActivitySleepDaysCounter) / ((float) mActivitySensorUtilities.noOfSleep))* 100);
                                    historySleepDataTaskRunning = false;
                                    mActivitySleepDaysCounter = 0;
                                }
                            }
                        } else {
                            ignoreFirstNotification = false;
                        }
                    }
                }
            } else if (BleConstants.supportedBPDevicesList.contains(gatt.getDevice().getName())) {
                for (String temName : BleConstants.supportedBPDevicesList) {
                    if (temName.startsWith(gatt.getDevice().getName())) {
                        final byte[] data = characteristic.getValue();
                        if (mBloodPressureUtilities == null) {
                            mBloodPressureUtilities = new BloodPressureUtilities(BluetoothLeApi.this);

                        }
                        // The parser is chosen by the list entry's name, not by the advertised
                        // one. Entries not named here fall back to parseData.
                        if (temName.equalsIgnoreCase("BC57") ||
                                temName.equalsIgnoreCase("SBM68") ||
                                temName.equalsIgnoreCase("SBM67") ||
                                temName.equalsIgnoreCase("SBM69")) {
                            mBloodPressureUtilities.parseDataForSBM67(gatt, data);
                        } else if (temName.equalsIgnoreCase("Sanitas SBM37") ||
                                temName.equalsIgnoreCase("BM57")) {
                            mBloodPressureUtilities.parseDataForSBM37(gatt, data);
                        } else if (temName.equalsIgnoreCase("SBC53") ||
                                temName.equalsIgnoreCase("BC85") ||
                                temName.equalsIgnoreCase("BM77")) {
                            mBloodPressureUtilities.parseDataForSBC53(gatt, data);
                        } else {
                            mBloodPressureUtilities.parseData(gatt, data);
                        }
                    }
                }
            } else if (BleConstants.supportedGlucoseDevicesList.contains(gatt.getDevice().getName())) {
                Log.d(TAG,"characteristic.getUuid():- "+characteristic.getUuid()+" RACP_CHARACTERISTIC:- "+ String.valueOf(RACP_CHARACTERISTIC));
                if (characteristic.getUuid().equals(RACP_CHARACTERISTIC)) {

                    // In the RACP response, byte 0 is the opcode. Opcode 5 carries the record
                    // count as a little-endian UINT16 at offset 2; for example, bytes 05 00 0A 00
                    // give 10. Any other opcode is taken as the end of the transfer:
                    // invalidateGL50Timer is called and the collected results are reported with
                    // true.
                    int opCode = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0);
                    Log.d(TAG,"opCode:- "+opCode+" OP_CODE_NUMBER_OF_STORED_RECORDS_RESPONSE:- 5");
                    // 5 = number of stored records response
                    if (opCode == 5) {
                        // Read number of records
                        int records = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, 2);
                        Log.d(TAG,"Number of records:- "+records);
                        if (mBleGlucoseCallbacks != null) {
                            mBleGlucoseCallbacks.onGlucoseMeasurementCountReceived(records);
                        }
                    } else {
                        invalidateGL50Timer();
                        if (mBleGlucoseCallbacks != null) {
                            mBleGlucoseCallbacks.onGlucoseDataTransferCompleted(glucoseMeasurementsList, glucoseMeasurementContextMap, true);
                        }
                    }
                }
                else if (characteristic.getUuid().toString().equals("00002a18-0000-1000-8000-00805f9b34fb")) {
                    // Obtain data from characteristic and parse it as per specification.
                    final byte[] data = characteristic.getValue();
                    if (mGlucoseUtilities == null) {
                        mGlucoseUtilities = new GlucoseUtilities(BluetoothLeApi.this);
                    }
                    // Each measurement is tagged with the serial number last read. Before that
                    // read, the field's initial value is passed.
                    mGlucoseUtilities.parseGlucoseMeasurementData(gatt, data, gl50EvoSerialNumber);
                } else if (characteristic.getUuid().toString().equals("00002a34-0000-1000-8000-00805f9b34fb")) {
                    final byte[] data = characteristic.getValue();
                    if (mGlucoseUtilities == null) {
                        mGlucoseUtilities = new GlucoseUtilities(BluetoothLeApi.this);
                    }
                    mGlucoseUtilities.parseGlucoseMeasurementContextData(gatt, data);
                }
            } else if (BleConstants.supportedPODevicesList.contains(gatt.getDevice().getName())) {
                if (characteristic.getUuid().toString().equals("0000ff02-0000-1000-8000-00805f9b34fb"))
                {
                    byte[] data = characteristic.getValue();
                    // There are two modes. In the handshake mode a notification counts only when
                    // it has at least two bytes, byte 0 equal to -13 and byte 1 equal to 0. It
                    // then either starts the measurement fetch, or sends the date/time broadcast
                    // and begins the revision reads.
                    if (po60Options.equals(PO60Options.getMeasurementDataPO60))
                    {
                        if (data.length>1)
                            if (data[0] == -13 && data[1] == 0x00) {
                                // If this is true then getMeasurementData is called directly,
                                // otherwise move to the next screen
                                if (BleConstants.isRequireToFetchMeasurement) {
                                    getMeasurementDataPO60();
                                } else {
                                    Intent intent = new Intent();
                                    intent.setAction(DATE_TIME_WRITE_BROADCAST_ACTION);
                                    mContext.sendBroadcast(intent);

                                    BleConstants.isRequireToMoveOnNextScreen = true;
                                    log.debug( TAG + " => onCharacteristicChanged: readFirmwareSoftware() of PO called");
                                    readFirmwareSoftware();
                                }

                            }
                    } else if (po60Options.equals(PO60Options.getNextMeasuremenDataPO60)) {
                        // In record mode each notification is cut or zero-padded to 20 bytes. A
                        // record is appended only when it differs from the immediately preceding
                        // notification, compared as UTF-8 text with case ignored. A repeat two
                        // notifications later is therefore still appended.
                        PORecordIndex = PORecordIndex + 1;
                        final byte[] data1 = characteristic.getValue();
                        StringBuilder stringBuilder = new StringBuilder();
                        stringBuilder.append("\nread Recieved data length : " + data1.length);
                        stringBuilder.append("\nread Values : ");
                        byte[] currentRecordPO = new byte[20];
                        for (int index = 0; index < data1.length; index++) {
                            stringBuilder.append(String.format("%X, ", data1[index]));
                            if (index < currentRecordPO.length) {
                                currentRecordPO[index] = data1[index];
                            }
                        }
                        Log.e("read Stringbuilder data", stringBuilder.toString());
                        // The first record is kept only if it starts with 0xE9. Until then
                        // finalByteArray stays null and duplicate tracking has not started.
                        if (finalByteArray == null) {
                            if (currentRecordPO[0] == (byte) 0xE9) {
                                finalByteArray = currentRecordPO;
                                try {
                                    currentPulseOxiRecordData = new String(currentRecordPO, "UTF-8");
                                    previousPulseOxiRecordData = new String(currentRecordPO, "UTF-8");
                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                }
                            }


                        } else {


                            // Append the record only when it differs from the previous one
                            try {
                                currentPulseOxiRecordData = new String(currentRecordPO, "UTF-8");
                            } catch (UnsupportedEncodingException e) {

                                e.printStackTrace();
                            }

                            if (!(previousPulseOxiRecordData.equalsIgnoreCase(currentPulseOxiRecordData))) {
                                byte[] output = new byte[finalByteArray.length + currentRecordPO.length];
                                System.arraycopy(finalByteArray, 0, output, 0, finalByteArray.length);
                                System.arraycopy(currentRecordPO, 0, output, finalByteArray.length, currentRecordPO.length);
                                finalByteArray = output;

                            }
                            previousPulseOxiRecordData = currentPulseOxiRecordData;


                        }
                        Log.e("finalbytearrayfinal","finalbytearrayfinal" + BleUtilities.convertHexByteArrayToString(finalByteArray));
                        Log.e("sizeFinal", String.valueOf(finalByteArray.length));
                        // -23 is 0xE9 as a signed byte. Every 0xE9 followed by a byte from 0x40 to
                        // 0x4F schedules its own disconnect 3000 ms later, so one notification can
                        // post several.
                        for (int index = 0; index < data.length; index++) {
                            if ((data[index] == -23) && (index + 1 < data.length) && (String.format("%02X ", data[index + 1]).startsWith("4"))) {
                                mHandlerPO.postDelayed(new Runnable() {
                                    public void run() {
                                        if (mBluetoothGatt != null) {
                                            mBluetoothGatt.disconnect();
                                        }
                                    }
                                }, 3000);
                            }
                        }
                        // Twelve notifications make a batch. The counter resets and the next batch
                        // is requested 20 ms later.
                        if (PORecordIndex == 12) {
                            PORecordIndex = 0;
                            mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    getNextMeasuremenDataPO60();
                                }
                            }, 20);
                        }
                    }

                    Log.d(TAG, "onCharacteristicChanged | Device Name : " + gatt.getDevice().getName() + "  |  AllInfoReceived : " + BleConstants.mIsAllInfoReceived);
                }
            } else if (BleConstants.supportedTemperatureDevicesList.contains(gatt.getDevice().getName())) {
                for (String temName : BleConstants.supportedTemperatureDevicesList) {
                    if (temName.startsWith(gatt.getDevice().getName())) {
                        // Any temperature notification marks the transfer as completed, even one
                        // that no parser handles.
                        BleConstants.isTemperatureDataTransferCompletedAndDisConnect = true;
                        final byte[] data = characteristic.getValue();
                        if (mTemperatureUtilities == null) {
                            mTemperatureUtilities = new TemperatureUtilities(BluetoothLeApi.this);
                        }

                        // Only the two names checked here are parsed. Notifications from other
                        // temperature entries are ignored after the flag is set.
                        if (temName.equalsIgnoreCase("SFT76") || temName.equalsIgnoreCase("SFT81")) {
                            mTemperatureUtilities.parseSFT76Data(gatt, data);
                        }
                    }
                }
            }
        }

        /**
         *    Called when a characteristic write completes.
         * */
        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            log.debug("onCharacteristicWrite-->characteristic :" + SupportedServices.lookup(characteristic.getUuid().toString(), "Unknown Service") + ", status :" + status);
            Log.d(TAG, "onCharacteristicWrite-->characteristic :" + SupportedServices.lookup(characteristic.getUuid().toString(), "Unknown Service") + ", status :" + status + "Data : " + Arrays.toString(characteristic.getValue()));
            boolean statusFlag = false;
            if (status == BluetoothGatt.GATT_SUCCESS) {
                statusFlag = true;
            } else {
                statusFlag = false;
                // Write status 133 restarts scanning; other failures are only logged.
                if (status == 133) {
                    startScanningDevices();
                }
            }
            Log.d(TAG,"CharacteristicWrite with status : " + statusFlag);
            Log.d(TAG, "Characteristic Name : " + SupportedServices.lookup(characteristic.getUuid().toString(), "Unknown"));

            // This confirms the scale handshake when the written value equals connectionData byte
            // for byte. The check in onCharacteristicChanged reads this flag and clears it.
            if (isCharactersticsWrite && Arrays.equals(characteristic.getValue(), connectionData)) {
                isConnectionByteWrite = true;
            }

            // This uses the same precedence as in onCharacteristicChanged. Every write to these
            // scales stores the characteristic and reschedules the scale timer with 2. A later
            // notification clears scaleStatusFlag and stops that timer.
            if ((gatt.getDevice().getName().equalsIgnoreCase("Obbetia GS485") || gatt.getDevice().getName().equalsIgnoreCase("SBF75")) || gatt.getDevice().getName().equalsIgnoreCase("Obbetia BF710") && BleConstants.mIsAllInfoReceived) {
                scaleStatusFlag = true;
                characteristicScale = characteristic;
                reScaleScheduleTimer(2);
            }

            if (BleConstants.supportedActivityDevicesList.contains(gatt.getDevice().getName())) {
                if (mBleActivitySensorCallBacks != null) {
                    // currentAS80Task tells which request a write belonged to. Settings and alarm
                    // writes are reported at once. Step and sleep requests only raise their status
                    // flag and reschedule the timer with 5; the answering notification stops that
                    // timer.
                    if (characteristic.getUuid().toString().equals("0000fed1-494c-4f47-4943-544543480000") && currentAS80Task == 2) {
                        if (mBleActivitySensorCallBacks != null) {
                            mBleActivitySensorCallBacks.didSettingWrittenSuccessfully();
                        }
                    } else if (characteristic.getUuid().toString().equals("0000fed2-494c-4f47-4943-544543480000") && currentAS80Task == 3) {
                        if (mBleActivitySensorCallBacks != null) {
                            mBleActivitySensorCallBacks.didAlarmSetSuccessfully();
                        }
                    } else if (characteristic.getUuid().toString().equals("0000fed1-494c-4f47-4943-544543480000") && currentAS80Task == 1) {
                        stepStatusFlag = true;
                        reScheduleTimer(5);
                    } else if (characteristic.getUuid().toString().equals("0000fed1-494c-4f47-4943-544543480000") && currentAS80Task == 0) {
                        sleepStatusFlag = true;
                        reScheduleTimer(5);
                    }
                }
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            log.debug("onCharacteristicRead : " + SupportedServices.lookup(characteristic.getUuid().toString(), "Unknown Service") + ", status:" + status + ",  Value-->" + Arrays.toString(characteristic.getValue()));
            Log.d(TAG, "onCharacteristicRead");
            if (status == BluetoothGatt.GATT_SUCCESS) {
                if (BleConstants.supportedActivityDevicesList.contains(gatt.getDevice().getName())) {
                    parseActivitySensorData(characteristic);
                } else if (BleConstants.supportedGlucoseDevicesList.contains(gatt.getDevice().getName())) {
                    // Every successful read on a glucose device is taken as the serial number and
                    // replaces the previous one.
                    gl50EvoSerialNumber = parseGlucoseDeviceInformation(characteristic);
                    if (mBleGlucoseCallbacks != null) {
                        mBleGlucoseCallbacks.onReadGL50SerialNumber(gl50EvoSerialNumber);
                    }
                } else if (BleConstants.supportedBPDevicesList.contains(gatt.getDevice().getName())) {
                    String uuidString = characteristic.getUuid().toString();
                    byte[] data = characteristic.getValue();

                    // Revisions are read as a chain: the firmware read triggers the software read,
                    // and only the software read reports both strings. Bytes are decoded with the
                    // platform default charset, which is UTF-8 on Android.
                    if (uuidString.equals(SupportedServices.CHARACTERISTIC_FirmwareRevisionString)) {
                        String firmwareRevisionString = new String(data);

                        receivedFirmwareRevisionString = firmwareRevisionString;
                        log.debug( TAG + " : onCharacteristicRead => receivedFirmwareRevisionString : " + receivedFirmwareRevisionString);
                        if (mBleApiCallBacks != null) {
                            // With the static software-revision characteristic unset, the chain
                            // ends here and no revision callback fires.
                            if (SoftwareRevisionString == null) {
                                log.debug( TAG + " : SoftwareRevisionString => " + SoftwareRevisionString);
                            } else {
                                mBluetoothGatt.readCharacteristic(SoftwareRevisionString);
                                log.debug( TAG + " => Workflow Change: Characteristic: read SoftwareRevision,read software version");
                            }
                        }
                    } else if (uuidString.equals(SupportedServices.CHARACTERISTIC_SoftwareRevisionString)) {
                        String softwareRevisionString = new String(data);

                        receivedSoftwareRevisionString = softwareRevisionString;
                        log.debug( TAG + " : onCharacteristicRead => receivedSoftwareRevisionString : " + receivedSoftwareRevisionString);

                        if (mBleApiCallBacks != null) {
                            log.debug( TAG + " => receivedFirmware-SoftwareRevisionString -> " + receivedFirmwareRevisionString + " , " + receivedSoftwareRevisionString);
                            mBleApiCallBacks.onFirmwareHardwareFound(gatt.getDevice(), receivedFirmwareRevisionString, receivedSoftwareRevisionString);
                        }
                    }

                } else if (BleConstants.supportedPODevicesList.contains(gatt.getDevice().getName())) {
                    String uuidString = characteristic.getUuid().toString();
                    byte[] data = characteristic.getValue();

                    if (uuidString.equals(SupportedServices.CHARACTERISTIC_FirmwareRevisionString)) {
                        String firmwareRevisionString = new String(data);

                        receivedFirmwareRevisionStringPO = firmwareRevisionString;
                        log.debug( TAG + " : onCharacteristicRead => receivedFirmwareRevisionStringPO : " + receivedFirmwareRevisionStringPO);
                        if (mBleApiCallBacks != null) {
                            if (SoftwareRevisionStringPO == null) {
                                log.debug( TAG + " : SoftwareRevisionStringPO => " + SoftwareRevisionStringPO);
                            } else {
                                mBluetoothGatt.readCharacteristic(SoftwareRevisionStringPO);
                                log.debug( TAG + " => Workflow Change: Characteristic: read SoftwareRevisionStringPO,read software version");
                            }
                        }
                    } else if (uuidString.equals(SupportedServices.CHARACTERISTIC_SoftwareRevisionString)) {
                        String softwareRevisionString = new String(data);

                        receivedSoftwareRevisionStringPO = softwareRevisionString;
                        log.debug( TAG + " : onCharacteristicRead => receivedFirmwareRevisionStringPO : " + receivedFirmwareRevisionStringPO);

                        if (mBleApiCallBacks != null) {
                            log.debug( TAG + " => receivedFirmware-receivedSoftwareRevisionStringPO -> " + receivedFirmwareRevisionStringPO + " , " + receivedSoftwareRevisionStringPO);
                            mBleApiCallBacks.onFirmwareHardwareFound(gatt.getDevice(), receivedFirmwareRevisionStringPO, receivedSoftwareRevisionStringPO);
                        }
                    }
                } else if (BleConstants.supportedTemperatureDevicesList.contains(gatt.getDevice().getName())) {
                    String uuidString = characteristic.getUuid().toString();
                    byte[] data = characteristic.getValue();

                    if (uuidString.equals(SupportedServices.CHARACTERISTIC_FirmwareRevisionString)) {
                        String firmwareRevisionString = new String(data);

                        receivedFirmwareRevisionStringTemperature = firmwareRevisionString;
                        log.debug( TAG + " : onCharacteristicRead => receivedFirmwareRevisionStringTemperature : " + receivedFirmwareRevisionStringTemperature);
                        if (mBleApiCallBacks != null) {
                            if (SoftwareRevisionStringTemperature == null) {
                                log.debug( TAG + " : SoftwareRevisionStringTemperature => " + SoftwareRevisionStringTemperature);
                            } else {
                                mBluetoothGatt.readCharacteristic(SoftwareRevisionStringTemperature);
                                log.debug( TAG + " => Workflow Change: Characteristic: read SoftwareRevisionStringTemperature,read software version");
                            }
                        }
                    } else if (uuidString.equals(SupportedServices.CHARACTERISTIC_SoftwareRevisionString)) {
                        String softwareRevisionString = new String(data);

                        receivedSoftwareRevisionStringTemperature = softwareRevisionString;
                        log.debug( TAG + " : onCharacteristicRead => receivedSoftwareRevisionStringTemperature : " + receivedSoftwareRevisionStringTemperature);

                        if (mBleApiCallBacks != null) {
                            log.debug( TAG + " => receivedFirmware-SoftwareRevisionStringTemperature -> " + receivedFirmwareRevisionStringTemperature + " , " + receivedSoftwareRevisionStringTemperature);
                            mBleApiCallBacks.onFirmwareHardwareFound(gatt.getDevice(), receivedFirmwareRevisionStringTemperature, receivedSoftwareRevisionStringTemperature);
                        }
                    }
                }
            }

            // This is reported on every read from an activity sensor, failed reads included, after
            // any parsing above.
            if (BleConstants.supportedActivityDevicesList.contains(gatt.getDevice().getName())) {
                if (mBleApiCallBacks != null) {
                    mBleApiCallBacks.onASSettingsReadSuccessfully();
                }
            }
        }

        /**
         *     Called when a descriptor write completes.
         * */
        @Override
        public void onDescriptorWrite(final BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            log.debug("onDescriptorWrite-->descriptor : " + SupportedServices.lookup(descriptor.getUuid().toString(), "Unknown Service") + ", status :" + status);
            mBluetoothGatt = gatt;
            boolean statusFlag = false;
            if (status == BluetoothGatt.GATT_SUCCESS) {

                if (BleConstants.supportedScaleDevicesList.contains(gatt.getDevice().getName())) {
                    if (descriptor.getCharacteristic().getUuid().toString().equalsIgnoreCase("0000ffe1-0000-1000-8000-00805f9b34fb")) {
                        // Scales outside the three names compared need notifications on a second
                        // characteristic first; their connection bytes follow only once that
                        // descriptor write succeeds. The three named scales get the connection
                        // bytes straight after the first descriptor write.
                        if (!(gatt.getDevice().getName().equalsIgnoreCase("Obbetia GS485") || gatt.getDevice().getName().equalsIgnoreCase("SBF75")) && !gatt.getDevice().getName().equalsIgnoreCase("Obbetia BF710")) {
                            // must use 'getService' not 'getCharacteristic'
                            BluetoothGattService service = mBluetoothGatt.getService(UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb"));

                            // verify this service exists for this peripheral
                            if (service == null) {
                                // A missing service or characteristic closes the connection and
                                // ends setup without notifying listeners.
                                mBluetoothGatt.disconnect(); // disconnect() is an asynchronous call
                                mBluetoothGatt.close(); // After the call to disconnect() the BluetoothGatt object can be closed immediately
                                mBluetoothGatt = null; // forget the bluetooth gatt
                                return;
                            }

                            BluetoothGattCharacteristic characteristic = service.getCharacteristic(UUID.fromString("0000ffe2-0000-1000-8000-00805f9b34fb"));
                            if (characteristic == null) {
                                mBluetoothGatt.disconnect(); // disconnect() is an asynchronous call
                                mBluetoothGatt.close(); // After the call to disconnect() the BluetoothGatt object can be closed immediately
                                mBluetoothGatt = null; // forget the bluetooth gatt
                                return;
                            }

                            toggleCharacteristicNotification(mBluetoothGatt, characteristic, true, true);
                        } else {
                            final byte[] data = new byte[2];
                            if (gatt.getDevice().getName().equalsIgnoreCase("Obbetia GS485") || gatt.getDevice().getName().equalsIgnoreCase("SBF75") || gatt.getDevice().getName().equalsIgnoreCase("Obbetia BF710")) {
                                data[0] = (byte) 0xE6;
                                data[1] = 0x01;
                            } else {
                                data[0] = (byte) 0xF6;
                                data[1] = 0x01;
                            }

                            // connectionData ends up referring to the very array that is written.
                            // The equality test in onCharacteristicWrite therefore compares
                            // against exactly these bytes.
                            connectionData = null;
                            connectionData = new byte[data.length];
                            connectionData = data;
                            // The write is posted to mHandler with a 100 ms delay, so it runs
                            // after this callback has returned. isCharactersticsWrite is raised
                            // inside the runnable, just before the write.
                            mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    isCharactersticsWrite = true;
                                    writeCharacteristics(data, UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb"), UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb"));
                                }
                            }, 100);
                        }
                    } else if (descriptor.getCharacteristic().getUuid().toString().equalsIgnoreCase("0000ffe2-0000-1000-8000-00805f9b34fb")) {
                        // The second descriptor completes setup for the other scales. The first
                        // byte differs between the named scales and the rest; the second is always
                        // 0x01.
                        final byte[] data = new byte[2];
                        if (gatt.getDevice().getName().equalsIgnoreCase("Obbetia GS485") || gatt.getDevice().getName().equalsIgnoreCase("SBF75") || gatt.getDevice().getName().equalsIgnoreCase("Obbetia BF710")) {
                            data[0] = (byte) 0xE6;
                            data[1] = 0x01;
                        } else {
                            data[0] = (byte) 0xF6;
                            data[1] = 0x01;
                        }

                        connectionData = null;
                        connectionData = new byte[data.length];
                        connectionData = data;
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                isCharactersticsWrite = true;
                                writeCharacteristics(data, UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb"), UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb"));
                            }
                        }, 100);
                    }
                    // statusFlag only feeds the log below. The pulse oximeter, blood pressure and
                    // temperature branches leave it false even on success.
                    statusFlag = true;
                } else if (BleConstants.supportedActivityDevicesList.contains(mBluetoothGatt.getDevice().getName())) {
                    // Activity sensors continue setup by reading the second characteristic. Its
                    // result arrives in onCharacteristicRead, which parses it and reports
                    // onASSettingsReadSuccessfully.
                    BluetoothGattService service = gatt.getService(UUID.fromString("0000fed0-494c-4f47-4943-544543480000"));

                    // verify this service exists for this peripheral
                    if (service == null) {
                        mBluetoothGatt.disconnect(); // disconnect() is an asynchronous call
                        mBluetoothGatt.close(); // After the call to disconnect() the BluetoothGatt object can be closed immediately
                        mBluetoothGatt = null; // forget the bluetooth gatt
                        return;
                    }

                    BluetoothGattCharacteristic characteristic = service.getCharacteristic(UUID.fromString("0000fed2-494c-4f47-4943-544543480000"));
                    if (characteristic == null) {
                        mBluetoothGatt.disconnect(); // disconnect() is an asynchronous call
                        mBluetoothGatt.close(); // After the call to disconnect() the BluetoothGatt object can be closed immediately
                        mBluetoothGatt = null; // forget the bluetooth gatt
                        return;
                    }

                    mBluetoothGatt.readCharacteristic(characteristic);
                    statusFlag = true;

                } else if (BleConstants.supportedGlucoseDevicesList.contains(mBluetoothGatt.getDevice().getName())) {
                    // Each successful descriptor write on a glucose device moves the init queue on
                    // by one request.
                    nextRequest();
                    statusFlag = true;
                } else if (BleConstants.supportedPODevicesList.contains(mBluetoothGatt.getDevice().getName())) {
                    // Pulse oximeter setup continues with the date/time write once notifications
                    // are enabled.
                    writeDateTimeOnPO60();
                } else if (BleConstants.supportedBPDevicesList.contains(mBluetoothGatt.getDevice().getName()))
                {
                    log.debug( TAG + " => onDescriptorWrite: readFirmwareSoftware() of BPDevice called");
                    // Blood pressure and temperature devices go straight to the revision reads
                    // once notifications are on.
                    readFirmwareSoftware();
                } else if (BleConstants.supportedTemperatureDevicesList.contains(mBluetoothGatt.getDevice().getName()))
                {
                    log.debug( TAG + " => onDescriptorWrite: readFirmwareSoftware() of TemperatureDevices called");
                    readFirmwareSoftware();
                }
            } else {
                statusFlag = false;
            }
            log.debug( "DescriptorWrite with status flag : " + statusFlag);
            Log.d(TAG, "DescriptorWrite with status flag : " + statusFlag);
        }
    };

}
