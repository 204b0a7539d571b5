/*
 * Runs Bluetooth LE scanning, connection and data transfer for several device families: scales,
 * blood pressure, activity, glucose, PO and temperature devices. Each family is chosen by matching
 * the device name against the lists held in BleConstants. The scan callbacks decode advertisements
 * and report found devices, and for an untrusted scale in pairing state they connect on their own.
 * connectGatt then routes every GATT event into mBluetoothGattCallback, where a successful connect
 * leads to service discovery and to enabling notifications or indications. Each completed
 * descriptor write starts that family's exchange, and incoming notifications go to per-family
 * parsers whose results reach the app through the registered callback interfaces. Connection state
 * lives in static BleConstants flags and in static fields here, so every instance sees it, and
 * Timer and Handler tasks retry or poll on other threads.
 */
package com.dalnenor.bleapi;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.gardedex.connect.HealthForYou.logger.Logger;
import com.gardedex.connect.HealthForYou.logger.LoggerFactory;
import com.dalnenor.bleapi.enums.PO60Options;
import com.dalnenor.bleapi.interfaces.BleActivitySensorCallBacks;
import com.dalnenor.bleapi.interfaces.BleApiCallBacks;
import com.dalnenor.bleapi.interfaces.BleBloodPressureCallbacks;
import com.dalnenor.bleapi.interfaces.BleGlucoseCallbacks;
import com.dalnenor.bleapi.interfaces.BlePulseOximeterCallBacks;
import com.dalnenor.bleapi.interfaces.BleScaleCallbacks;
import com.dalnenor.bleapi.interfaces.BleTemperatureCallbacks;
import com.dalnenor.bleapi.interfaces.UpdateContentListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Queue;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.List;
import android.content.BroadcastReceiver;
import android.bluetooth.le.ScanResult;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.ParcelUuid;
import com.dalnenor.bleapi.exceptions.BleNotEnableException;
import com.dalnenor.bleapi.exceptions.BleNotSupportedException;
import android.bluetooth.le.ScanFilter;
import android.content.IntentFilter;
import java.lang.reflect.InvocationTargetException;
import java.util.Date;
import java.util.LinkedList;
import java.util.Calendar;

/**
 * Bluetooth low energy api class. This class allow user to connect to different devices
 * using following API.
 */
public class BluetoothLeApi {

    /**
     * Filter-type values for RACP requests. setOpCode and getRecordsBetweenSequenceNumber write
     * the literal 1 in the filter-type slot, which is the value FILTER_TYPE_SEQUENCE_NUMBER names,
     * so a ranged request filters on record sequence numbers.
     */
    private static final int FILTER_TYPE_SEQUENCE_NUMBER = 1;
    private static final int FILTER_TYPE_USER_FACING_TIME = 2;

    /**
     * The glucose service and the device-information service that isRequiredServiceSupported looks
     * up on the connected gatt. findSupportedGattServicesWithCharacteristics fetches the same
     * device-information UUID from a lower-case literal, and UUID.fromString parses both spellings
     * to equal values.
     */
    public final static UUID GLS_SERVICE_UUID = UUID.fromString("00001808-0000-1000-8000-00805f9b34fb");
    public final static UUID GLS_DEVICE_INFO_UUID = UUID.fromString("0000180A-0000-1000-8000-00805f9b34fb");

    private static final String TAG = BluetoothLeApi.class.getSimpleName();

    /**
     * The client characteristic configuration descriptor. enableIndications and
     * enableNotifications write this descriptor to switch delivery on at the device, and
     * toggleCharacteristicNotification looks up the same UUID from an identical literal string.
     */
    private static final UUID CLIENT_CHARACTERISTIC_CONFIG_DESCRIPTOR_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    /**
     * Used only by ensureServiceChangedEnabled. On a bonded glucose device it enables indications
     * on this characteristic before the queued glucose setup starts, and that descriptor write's
     * completion then starts the queue.
     */
    private static final UUID GENERIC_ATTRIBUTE_SERVICE = UUID.fromString("00001801-0000-1000-8000-00805f9b34fb");
    private static final UUID SERVICE_CHANGED_CHARACTERISTIC = UUID.fromString("00002A05-0000-1000-8000-00805f9b34fb");

    /**
     * Glucose characteristics that isRequiredServiceSupported caches. onCharacteristicChanged
     * compares an incoming UUID with RACP_CHARACTERISTIC as a UUID, and with the measurement and
     * context characteristics as lower-case strings.
     */
    private static final UUID GM_CHARACTERISTIC = UUID.fromString("00002A18-0000-1000-8000-00805f9b34fb");
    private static final UUID GM_CONTEXT_CHARACTERISTIC = UUID.fromString("00002A34-0000-1000-8000-00805f9b34fb");
    private static final UUID GF_CHARACTERISTIC = UUID.fromString("00002A51-0000-1000-8000-00805f9b34fb");
    private static final UUID RACP_CHARACTERISTIC = UUID.fromString("00002A52-0000-1000-8000-00805f9b34fb");
    private static final UUID SERIAL_NUMBER_CHARACTERISTIC= UUID.fromString("00002A25-0000-1000-8000-00805f9b34fb");

    /**
     * Values stored in currentAS80Task. onCharacteristicWrite treats task 2 on fed1 as a completed
     * user-settings write and task 3 on fed2 as a completed alarm write, and reports each through
     * the activity callbacks.
     */
    public static final int WRITING_USER_SETTINS_DATA = 2;
    public static final int WRITING_ALARM_DATA = 3;

    //Device information characteristics of the connected devices
    public static BluetoothGattCharacteristic FirmwareRevisionString;
    /**
     * These fields are static, so every instance shares them.
     * findSupportedGattServicesWithCharacteristics fills the pair for the connected family and
     * readFirmwareSoftware reads the firmware one. onCharacteristicRead reads the software one
     * only after the firmware value has arrived, and a null software characteristic ends the chain
     * after the firmware read.
     */
    public static BluetoothGattCharacteristic SoftwareRevisionString;
    public static BluetoothGattCharacteristic FirmwareRevisionStringPO;
    public static BluetoothGattCharacteristic SoftwareRevisionStringPO;
    public static BluetoothGattCharacteristic FirmwareRevisionStringTemperature;
    public static BluetoothGattCharacteristic SoftwareRevisionStringTemperature;

    private static final boolean DEBUG_MODE = true;

    /**
     * RACP response codes. In onCharacteristicChanged only the op code of an indication is
     * compared, and any op code other than 5 ends the transfer whatever its response code.
     */
    private static final int RESPONSE_SUCCESS = 1;
    private static final int RESPONSE_OP_CODE_NOT_SUPPORTED = 2;
    private static final int RESPONSE_INVALID_OPERATOR = 3;
    private static final int RESPONSE_OPERATOR_NOT_SUPPORTED = 4;
    private static final int RESPONSE_INVALID_OPERAND = 5;
    private static final int RESPONSE_NO_RECORDS_FOUND = 6;
    private static final int RESPONSE_ABORT_UNSUCCESSFUL = 7;
    private static final int RESPONSE_PROCEDURE_NOT_COMPLETED = 8;
    private static final int RESPONSE_OPERAND_NOT_SUPPORTED = 9;

    /**
     * RACP operator values. getNumberOfRecords and getAllRecords send 1 (all records),
     * getLastRecord sends 6 (last record), and getRecordsBetweenSequenceNumber sends 4 (within
     * range), each as a literal number.
     */
    private static final int OPERATOR_NULL = 0;
    private static final int OPERATOR_ALL_RECORDS = 1;
    private static final int OPERATOR_LESS_THEN_OR_EQUAL = 2;
    private static final int OPERATOR_GREATER_THEN_OR_EQUAL = 3;
    private static final int OPERATOR_WITHING_RANGE = 4;
    private static final int OPERATOR_FIRST_RECORD = 5;
    private static final int OPERATOR_LAST_RECORD = 6;

    /**
     * RACP op codes. The request methods send 1 to report stored records and 4 to report their
     * count. The device answers a count request with op code 5, which onCharacteristicChanged
     * recognises by that literal number.
     */
    private static final int OP_CODE_REPORT_STORED_RECORDS = 1;
    private static final int OP_CODE_DELETE_STORED_RECORDS = 2;
    private static final int OP_CODE_ABORT_OPERATION = 3;
    private static final int OP_CODE_REPORT_NUMBER_OF_RECORDS = 4;
    private static final int OP_CODE_NUMBER_OF_STORED_RECORDS_RESPONSE = 5;
    private static final int OP_CODE_RESPONSE_CODE = 6;

    /**
     * Static timers that every instance shares. myTimer carries the activity-history retry task
     * and myScaleTimer the scale resend task. The stop methods cancel and null them because a
     * cancelled Timer cannot schedule again, and the reschedule methods create a new one whenever
     * the field is null.
     */
    private static Timer myTimer = new Timer();
    private static Timer myScaleTimer = new Timer();

    /**
     * Scale handshake state, static and so shared. isCharactersticsWrite is set just before the
     * connection bytes are written, and isConnectionByteWrite is set by onCharacteristicWrite once
     * the written value equals connectionData. When a notification arrives with the first flag set
     * but not the second, onCharacteristicChanged writes the bytes again.
     */
    private static boolean isConnectionByteWrite = false;

    private static boolean isCharactersticsWrite = false;

    /**
     * Set by isRequiredServiceSupported when a glucose device is discovered, then used by
     * initGatt, nextRequest and the record requests. Each record-request method returns without
     * writing while the RACP characteristic is null.
     */
    private BluetoothGattCharacteristic mGlucoseMeasurementCharacteristic;
    private BluetoothGattCharacteristic mGlucoseMeasurementContextCharacteristic;
    private BluetoothGattCharacteristic mRecordAccessControlPointCharacteristic;
    private BluetoothGattCharacteristic mSerialNumberCharacteristic;

    /**
     * True from glucose service discovery until nextRequest finds the queue empty. That single
     * transition from true to false triggers the one serial-number read, so repeated calls to
     * nextRequest on an empty queue do nothing more.
     */
    private boolean mInitInProgress;
    //Initialization Queue
    private Queue<Request> mInitQueue;

    private final Logger log = LoggerFactory.getLogger("api_log");

    /**
     * The context given to the constructor. It is used for system services, trusted-list storage,
     * the main looper and broadcasts, so it must outlive this object.
     */
    public Context mContext = null;
    public BleBloodPressureCallbacks mBleBloodPressureCallbacks = null;
    public ActivitySensorUtilities mActivitySensorUtilities = null;
    /**
     * Cleared on every temperature-device connect. When it is non-empty at disconnect, it is
     * passed through prepareTemperatureData to onTemperatureDeviceDisconnected; when it is empty,
     * that callback receives null.
     */
    public ArrayList<TemperatureMeasurement> temperatureMeasurements = new ArrayList<TemperatureMeasurement>();

    /**
     * NONE is -1, so READING_SLEEP_DATA is 0 and READING_STEP_DATA is 1. With 2 and 3, these are
     * the currentAS80Task values that onCharacteristicWrite acts on. PORecordIndex counts PO
     * record notifications and returns to 0 after each 12th one.
     */
    public final static int NONE = -1;
    public int currentAS80Task = -1;
    public int PORecordIndex = 0;
    public static final int READING_SLEEP_DATA = NONE + 1;
    public static final int READING_STEP_DATA = NONE + 2;

    /**
     * Static, so shared across instances. It is cleared on each BP connect and handed whole to
     * onBpDeviceDisconnected when the device drops.
     */
    public static ArrayList<BloodPressureMeasurement> bloodPressureMeasurements = new ArrayList<>();

    /**
     * Action of the broadcast sent when the PO device answers the date-time write and
     * BleConstants.isRequireToFetchMeasurement is false. It is sent on mContext just before the
     * firmware read starts.
     */
    public static String DATE_TIME_WRITE_BROADCAST_ACTION = "DATE_TIME_WRITTEN";

    /**
     * Revision strings read from the device, kept per family. Each firmware and software pair goes
     * to onFirmwareHardwareFound once the software string arrives; if only the software read
     * succeeds, the firmware value left by an earlier read is passed with it.
     */
    public static String receivedFirmwareRevisionString = null;
    public static String receivedSoftwareRevisionString = null;
    public static String receivedFirmwareRevisionStringPO = null;
    public static String receivedSoftwareRevisionStringPO = null;
    public static String receivedFirmwareRevisionStringTemperature = null;
    public static String receivedSoftwareRevisionStringTemperature = null;

    /**
     * Glucose results keyed by Integer, cleared on each glucose connect. They are passed as they
     * are to onGlucoseDataTransferCompleted when a RACP completion arrives, when the device drops,
     * or when the connection poll sees the link gone.
     */
    public HashMap<Integer, GlucoseMeasurements> glucoseMeasurementsList = new HashMap<Integer, GlucoseMeasurements>();
    public HashMap<Integer, Integer> glucoseMeasurementContextMap = new HashMap<Integer, Integer>();
    /**
     * Selects how notifications on ff02 are handled. writeDateTimeOnPO60 sets the first-response
     * mode, and getMeasurementDataPO60 and getNextMeasuremenDataPO60 switch it to record mode.
     */
    public PO60Options po60Options;
    /**
     * PO records collected in 20-byte blocks, null until the first record starting with 0xE9
     * arrives. getMeasurementDataPO60 resets it, and at disconnect getModelData turns it into the
     * value reported to the app.
     */
    byte[] finalByteArray = null;
    int counter = 0;
    /**
     * Counts reconnect attempts after a connect fails with status 133 or 257. A successful
     * connect, a disconnect and any other failure reset it to 0.
     */
    int flagForReConnect = 0;

    private BluetoothAdapter mBluetoothAdapter = null;
    /**
     * The live connection. connectDevice's posted runnable and several callbacks assign it, and
     * every disconnect and failed-setup path closes it and sets it to null.
     */
    public BluetoothGatt mBluetoothGatt = null;

    private UpdateContentListener mUpdateContentListener = null;
    private BleScaleCallbacks mBleScaleCallbacks = null;
    private BleApiCallBacks mBleApiCallBacks = null;
    private BleActivitySensorCallBacks mBleActivitySensorCallBacks = null;
    private BluetoothLeScanner mBluetoothLeScanner = null;
    private BleGlucoseCallbacks mBleGlucoseCallbacks = null;
    private BlePulseOximeterCallBacks mBlePulseOximeterCallBacks = null;
    private BleTemperatureCallbacks mBleTemperatureCallbacks = null;
    //Flag to detect if the BLE scan is in progress or not.
    private boolean mIsScanning = false;
    /**
     * Parsers created the first time a notification of their family arrives, then reused for the
     * rest of this instance's life.
     */
    private ScaleUtilities mScaleUtilities = null;
    private BloodPressureUtilities mBloodPressureUtilities = null;
    private GlucoseUtilities mGlucoseUtilities = null;
    private TemperatureUtilities mTemperatureUtilities = null;

    //Gatt Services and Gatt Characteristics data - defined by Bluetooth Only
    private ArrayList<HashMap<String, String>> mGattServiceData = new ArrayList<>();
    /**
     * Filled by findSupportedGattServicesWithCharacteristics with one entry per recognised
     * service, so the three lists stay index-aligned: entry i in each belongs to the i-th
     * recognised service. mGattCharacteristics also keeps characteristics whose names are unknown.
     */
    private ArrayList<ArrayList<HashMap<String, String>>> mGattCharacteristicData = new ArrayList<>();
    //Lists required to perform operations on Characteristics like reading a characteristic etc.
    private ArrayList<ArrayList<BluetoothGattCharacteristic>> mGattCharacteristics = new ArrayList<>();

    /**
     * Status byte decoded from the scale advertisement by the scan callbacks and passed to the
     * scale parsers. It keeps the last decoded value when a later advertisement lacks the matching
     * service entry.
     */
    private byte advertisementByte;
    //Handler for pulse oximeter
    private Handler mHandlerPO = null;
    //Scan handler periodical.
    private Runnable mScanHandlerCallback = null;

    /**
     * When true, the next activity notification on fed1 is dropped and the flag is cleared.
     * findSupportedGattServicesWithCharacteristics sets it to false before enabling notifications,
     * so the first notification is parsed.
     */
    private boolean ignoreFirstNotification = false;

    // ACTIVITY SENSOR SMALL FUNCTIONALITY
    private int mActivityStepDaysCounter = 0;
    /**
     * Activity history transfer state. The day counters hold the next request, the Running flags
     * say which transfer a fed1 notification continues, and the StatusFlag fields tell MyTimerTask
     * whether the last request is still unanswered.
     */
    private boolean historyStepDataTaskRunning = false;

    private int mActivitySleepDaysCounter = 0;
    private boolean historySleepDataTaskRunning = false;

    /**
     * Timer and task behind startScanningDevices. Both are null while periodic scanning is off,
     * and stopScanningDevices cancels and clears both.
     */
    private TimerTask timerTask = null;
    private Timer timer = null;

    /**
     * Set on glucose connect and cleared on glucose disconnect. The sleep and step status flags
     * are set by onCharacteristicWrite after a history request and cleared when a notification
     * answers it.
     */
    private boolean isFirstTime = false;
    private boolean sleepStatusFlag = false;
    private boolean stepStatusFlag =false;
    private MyTimerTask myTimerTask = new MyTimerTask();

    /**
     * scaleStatusFlag arms MyScaleTimerTask and is cleared when a scale notification arrives.
     * characteristicScale holds the last written characteristic, whose current value the task
     * writes again.
     */
    private boolean scaleStatusFlag = false;
    private MyScaleTimerTask myScaleTimerTask = new MyScaleTimerTask();
    private BluetoothGattCharacteristic characteristicScale = null;

    /**
     * Scan callback for SDK version && devices >= 5 i.e. Android API LEVEL >= 21
     */
    private ScanCallback mScanCallback = null;
    /**
     * mScanSettings asks for low-latency scanning on API 21 and above. connectionData keeps the
     * last handshake bytes so onCharacteristicWrite can recognise their write. gl50EvoSerialNumber
     * holds the glucose serial read at the end of setup and is passed to each measurement parse.
     */
    private ScanSettings mScanSettings = null;
    private byte[] connectionData = null;
    private String gl50EvoSerialNumber = "";
    //Flag is needed to avoid double Connection to the Device.
    private boolean isConnectDeviceCalled = false;
    /**
     * Polls the glucose connection every 400 ms after a first 500 ms delay. It is created on
     * glucose connect only while null and removed by invalidateGL50Timer. The two strings hold the
     * current and previous PO record decoded as UTF-8, so repeated records can be dropped.
     */
    private Timer mGL50EvoTimer = null;
    private GL50EvoTimerTask mGL50EvoTimerTask = null;
    private String previousPulseOxiRecordData = "";
    private String currentPulseOxiRecordData = "";

    // Writes the last scale reading back to the device once all device info has been received.
    private  class MyScaleTimerTask extends TimerTask {
        /**
         * Runs once on myScaleTimer's thread, 500 ms after a scale write. If all device info is
         * received and no notification has cleared scaleStatusFlag, it writes
         * characteristicScale's current value again. It then cancels itself, so the period given
         * to schedule never takes effect.
         */
        @Override
        public void run() {
            Log.d(TAG,"Into timer |  ScaleStatusFlag: "+scaleStatusFlag+"  "+"|  AllInfoReceived : "+BleConstants.mIsAllInfoReceived);
            if(BleConstants.mIsAllInfoReceived && scaleStatusFlag){

                writeScaleDataToDevice(characteristicScale.getValue());

            }
            cancel();
        }
    }
    /**
     * Created in the constructors. The handshake resends, delayed service discovery, PO writes and
     * RACP writes are all posted to it.
     */
    private Handler mHandler;

    /**
     * Receives every GATT event for connections opened by connectDevice. Each callback first
     * chooses the device family by checking the device name against the BleConstants lists, then
     * runs that family's step.
     */
    private final BluetoothGattCallback mBluetoothGattCallback = new BluetoothGattCallback() {

        // Passes RSSI reads to the base class and does nothing else.
        @Override
        public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
            super.onReadRemoteRssi(gatt, rssi, status);
        }

        // Handles three outcomes. A successful connect stops periodic scanning, flags the family
        // and starts service discovery. Status 133 or 257 clears the family flags, closes the gatt
        // and retries through forceConnect. A disconnect reports the collected data to the
        // callbacks and closes the gatt, and any other status closes both gatt references without
        // reporting.
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {

            log.debug( "onConnectionStateChange-->status :" + status + ", newState :" + newState);
            Log.d(TAG, "onConnectionStateChange-->status :" + status + ", newState :" + newState);
            // Stored first so that the branches below and later callbacks act on the gatt that
            // produced this event.
            mBluetoothGatt = gatt;

            if (status == BluetoothGatt.GATT_SUCCESS && newState == BluetoothProfile.STATE_CONNECTED) {
                // Ends the periodic restart begun by startScanningDevices, resets the reconnect
                // budget used by the 133/257 branch, and marks the general connection flag.
                stopScanningDevices();
                flagForReConnect = 0;
                BleConstants.mIsDeviceConnected = true;

                Log.d(TAG, "Device connected : " + mBluetoothGatt.getDevice().getName());

                // Sets BleConstants.connectedDevices to 1 only when the system's GATT connection
                // list holds a device with this name and address. It is 0 when the list is empty,
                // when the name or address is missing, or when no entry matches. Scales use this
                // value next to decide whether to close at once.
                final BluetoothManager bluetoothManager = (BluetoothManager)mContext.getSystemService(Context.BLUETOOTH_SERVICE);
                List<BluetoothDevice> connectedDevices;

                connectedDevices = bluetoothManager.getConnectedDevices(BluetoothProfile.GATT);
                if (mBluetoothGatt != null && mBluetoothGatt.getDevice() != null && mBluetoothGatt.getDevice().getName() != null && mBluetoothGatt.getDevice().getAddress() != null) {
                    if (connectedDevices.size() > 0) {
                        for (BluetoothDevice temBluetoothDevice : connectedDevices) {
                            if (mBluetoothGatt.getDevice().getName().equals(temBluetoothDevice.getName()) && temBluetoothDevice.getAddress().equals(mBluetoothGatt.getDevice().getAddress())) {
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


                // Each family loop matches by prefix with temName.startsWith(name), so a list
                // entry longer than the device name also matches. For example, an entry "AB-100"
                // matches a device named "AB-1". The first match in each family sets its flag,
                // resets that family's buffers or counters and reports the connect.
                if (mBleApiCallBacks != null) {
                    for (String temName : BleConstants.supportedBPDevicesList) {
                        if (temName.startsWith(mBluetoothGatt.getDevice().getName())) {
                            bloodPressureMeasurements.clear();
                            BleConstants.mIsBPDeviceConnected = true;
                            mBleApiCallBacks.onBpDeviceConnected(mBluetoothGatt.getDevice());
                            break;
                        }
                    }


                    // PO devices only set their flag and report here; finalByteArray is reset
                    // later by getMeasurementDataPO60, not on connect.
                    for (String temName : BleConstants.supportedPODevicesList) {
                        if (temName.startsWith(mBluetoothGatt.getDevice().getName())) {
                            BleConstants.mIsPO60DeviceConnected = true;
                            mBleApiCallBacks.onPoDeviceConnected(mBluetoothGatt.getDevice());
                            break;
                        }
                    }

                    // Activity connects restart both history counters at 0, so a new session
                    // always begins at day 0 and sleep offset 0.
                    for (String temName : BleConstants.supportedActivityDevicesList) {
                        if (temName.startsWith(mBluetoothGatt.getDevice().getName())) {
                            BleConstants.mIsAS80Connected = true;
                            mActivityStepDaysCounter = 0;
                            mActivitySleepDaysCounter = 0;
                            mBleApiCallBacks.onAsDeviceConnected(mBluetoothGatt.getDevice());
                            break;
                        }
                    }

                    // A glucose connect clears the previous results, marks the session, reports
                    // the connect, and starts the connection poll that watches for an unannounced
                    // drop.
                    for (String temName : BleConstants.supportedGlucoseDevicesList) {
                        if (temName.startsWith(mBluetoothGatt.getDevice().getName())) {
                            glucoseMeasurementsList.clear();
                            glucoseMeasurementContextMap.clear();
                            BleConstants.mIsGlucoseDeviceConnected = true;
                            isFirstTime = true;
                            mBleApiCallBacks.onGlucoseDeviceConnected(mBluetoothGatt.getDevice());

                            counter++;
                            Log.d(TAG, "DeviceFound Supported Glucose Device List "+ counter);
                            // Starts the connection poll only if none is running, so repeated
                            // connects reuse one timer until invalidateGL50Timer removes it.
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

                    // Temperature connects clear the previous readings before any new notification
                    // arrives.
                    for (String temName : BleConstants.supportedTemperatureDevicesList) {
                        if (temName.startsWith(mBluetoothGatt.getDevice().getName())) {
                            temperatureMeasurements.clear();
                            BleConstants.mIsTemperatureDeviceConnected = true;
                            mBleApiCallBacks.onTemperatureDeviceConnected(mBluetoothGatt.getDevice());

                            // A bonded temperature device clears the completed-and-disconnect flag
                            // at connect. An unbonded one keeps the old value until the bond
                            // receiver clears it after bonding.
                            if (mBluetoothGatt.getDevice().getBondState() == BluetoothDevice.BOND_BONDED) {
                                BleConstants.isTemperatureDataTransferCompletedAndDisConnect = false;
                            }
                            break;
                        }
                    }
                }

                // Progress text for a listener that shows status messages; it has no effect on the
                // connection.
                if (mUpdateContentListener != null) {
                    mUpdateContentListener.onUpdateContent("Connected with device : " + mBluetoothGatt.getDevice().getName());
                    mUpdateContentListener.onUpdateContent("Discovering Services...");
                }

                // Chooses how discovery starts. Scales use exact list membership and are closed at
                // once when connectedDevices is 0. Glucose and PO devices discover after delays of
                // 600 ms and 200 ms. The four names checked next discover only when bonded and
                // start bonding when not, and every other device discovers at once.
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
                    // The 600 ms delay runs on mHandler, so the check inside sees the gatt and
                    // bond state as they are when the runnable fires, not as they were at connect.
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Skips discovery while bonding is in progress. The BOND_BONDED case
                            // of mBondingBroadcastReceiver then calls discoverServices for glucose
                            // devices.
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
                    // PO discovery runs 200 ms after the connect on mHandler and uses whatever
                    // gatt the field holds at that moment.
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

                    // A bonded device discovers now and an unbonded one starts createBond, so
                    // discovery waits for the bond receiver. A device already in BOND_BONDING gets
                    // neither call here.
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
                // Clears every family flag so no stale state survives the failed attempt.
                // isConnectDeviceCalled is reset so forceConnect does not skip connectDevice.
                BleConstants.mIsScaleConnected = false;
                BleConstants.mIsBPDeviceConnected = false;
                BleConstants.mIsPO60DeviceConnected = false;
                BleConstants.mIsAS80Connected = false;
                BleConstants.mIsGlucoseDeviceConnected = false;
                BleConstants.mIsTemperatureDeviceConnected = false;
                gatt.close();
                isConnectDeviceCalled = false;
                // Retries run while flagForReConnect is 0 to 3, so at most four retries follow one
                // failed connect before only a log line is written.
                if (flagForReConnect < 4) {
                    forceConnect(gatt.getDevice());
                    flagForReConnect++;
                    log.debug("flagForReConnect : " + flagForReConnect);
                } else {
                    log.debug( "limit exceed for flagForReConnect : " + flagForReConnect);
                }
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                // On disconnect the connect guard and the retry counter are reset, and
                // connectedDevices is recomputed from the system's GATT list. Every connection
                // flag below is then cleared whatever that result was.
                flagForReConnect = 0;
                isConnectDeviceCalled = false;

                final BluetoothManager bluetoothManager = (BluetoothManager)mContext.getSystemService(Context.BLUETOOTH_SERVICE);
                List<BluetoothDevice> connectedDevices;

                connectedDevices = bluetoothManager.getConnectedDevices(BluetoothProfile.GATT);
                if (mBluetoothGatt != null && mBluetoothGatt.getDevice() != null && mBluetoothGatt.getDevice().getName() != null && mBluetoothGatt.getDevice().getAddress() != null) {
                    if (connectedDevices.size() > 0) {
                        for (BluetoothDevice temBluetoothDevice : connectedDevices) {
                            if (mBluetoothGatt.getDevice().getName().equals(temBluetoothDevice.getName()) && temBluetoothDevice.getAddress().equals(mBluetoothGatt.getDevice().getAddress())) {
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

                // When the system still lists this device, both inner branches report per family,
                // then turn the adapter off, block this callback thread for one second, and hand
                // the adapter to onEnableBluetooth. isEnabled only selects which of the two
                // branches runs.
                if (BleConstants.connectedDevices > 0) {
                    boolean isEnabled = mBluetoothAdapter.isEnabled();
                    Log.d(TAG, "onConnectionStateChange-->STATE_DISCONNECTED-->isEnabled : " + isEnabled);
                    log.debug( "onConnectionStateChange-->STATE_DISCONNECTED-->isEnabled : " + isEnabled);
                    if (isEnabled) {
                        BleConstants.mIsScaleConnected = false;
                        // Scale disconnects are reported to the scale callbacks with the device
                        // name, address and the code 9.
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

                                    // Glucose data still held is delivered with false as the third
                                    // argument, the value the connection poll also uses; a RACP
                                    // completion passes true instead.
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
                                    // The PO payload is built by getModelData from finalByteArray
                                    // only when at least one record was kept; otherwise null is
                                    // reported.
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
                                    // Temperature readings are passed through
                                    // prepareTemperatureData when any exist; otherwise the
                                    // disconnect is reported with null.
                                    if (temperatureMeasurements != null && temperatureMeasurements.size() > 0) {
                                        mBleApiCallBacks.onTemperatureDeviceDisconnected(mBluetoothGatt.getDevice(), temperatureUtilities.prepareTemperatureData(temperatureMeasurements));
                                    } else {
                                        mBleApiCallBacks.onTemperatureDeviceDisconnected(mBluetoothGatt.getDevice(), null);
                                    }
                                    break;
                                }
                            }
                        }

                        // Turns the adapter off right after the reports. The one-second sleep that
                        // follows gives the state change time to show in the isEnabled log before
                        // onEnableBluetooth runs.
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

                    } else {
                        // Same reports as the enabled-adapter branch. The PO loop here also closes
                        // the gatt before building its payload.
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
                    // When the system no longer lists the device, the family reports run without
                    // touching the adapter. The extra null checks on the device and its name guard
                    // the startsWith calls, which throw on a null argument.
                    BleConstants.mIsScaleConnected = false;
                    Log.d(TAG, "Device disconnected : " + mBluetoothGatt.getDevice());
                    if (mBleScaleCallbacks != null && BleConstants.supportedScaleDevicesList.contains(mBluetoothGatt.getDevice().getName())) {
                        mBleScaleCallbacks.didDisconnect(mBluetoothGatt.getDevice().getName(), mBluetoothGatt.getDevice().getAddress(), 9);
                    }

                    // Each family loop below stops at its first matching entry, so a device is
                    // reported at most once per family.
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


                // After the reports, the event's gatt and the stored one are both disconnected and
                // closed and the field is cleared. Later calls such as disconnectDevice therefore
                // find no gatt.
                if (mUpdateContentListener != null) {
                    mUpdateContentListener.onUpdateContent("Device Disconnected.");
                }

                // Close device
                gatt.disconnect(); // disconnect() is an asynchronous call
                gatt.close(); // After the call to disconnect() the BluetoothGatt object can be closed immediately

                if (mBluetoothGatt != null) {
                    mBluetoothGatt.disconnect(); // disconnect() is an asynchronous call
                    mBluetoothGatt.close(); // After the call to disconnect() the BluetoothGatt object can be closed immediately
                    mBluetoothGatt = null; // forget the bluetooth gatt
                }
            } else {
                // Any other status counts as a failed connect. The retry budget resets and both
                // gatt references are closed without any report to the callbacks.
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

        // On success, glucose devices take the queued setup path and all other families go through
        // findSupportedGattServicesWithCharacteristics. On failure connectedDevices is set to 0
        // and the matching family is disconnected, where scales use forceDisconnect, which writes
        // a command to the scale instead of closing the gatt.
        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            log.debug( "onServicesDiscovered-->status : " + status);
            mBluetoothGatt = gatt;
            if (status == BluetoothGatt.GATT_SUCCESS) {
                log.debug("onServiceDiscovered with status : Success");
                Log.d(TAG, "onServiceDiscovered : Success");

                if (BleConstants.supportedGlucoseDevicesList.contains(mBluetoothGatt.getDevice().getName())) {
                    // A glucose device lacking the measurement, RACP or serial-number
                    // characteristic gets no further setup, and its connection stays open.
                    if (isRequiredServiceSupported(gatt)) {
                        Log.d(TAG, "Primary services found.");
                        // The setup queue is built before the first request is sent. Each
                        // descriptor-write completion then calls nextRequest, which takes one
                        // queued item.
                        mInitInProgress = true;

                        mInitQueue = initGatt();
                        counter++;
                        Log.d(TAG, "DeviceFound initGatt() "+ counter);

                        // The Service Changed indication goes first when it is available, and its
                        // completion in onDescriptorWrite calls nextRequest. Without it,
                        // nextRequest runs at once and the queue starts here.
                        if (!ensureServiceChangedEnabled(gatt))
                            nextRequest();
                    }
                } else {
                    findSupportedGattServicesWithCharacteristics();
                }

            } else {
                log.debug("onServiceDiscovered with status : Fail");
                Log.d(TAG, "onServiceDiscovered : Fail");
                // Cleanup on failed discovery needs mBleApiCallBacks; without it only the flags
                // and the progress text change and the connection stays as it is.
                BleConstants.connectedDevices = 0;
                if (mBleApiCallBacks != null) {
                    // Scale cleanup also needs mBleScaleCallbacks to be set, while the other
                    // families below only need mBleApiCallBacks.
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

        // Dispatches each notification or indication by family. Scale data on ffe1 first completes
        // the handshake and activity data on fed1 drives the history transfer. BP and temperature
        // data go to parsers chosen by name, glucose data is split by characteristic, and PO data
        // on ff02 follows the mode in po60Options.
        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            log.debug("onCharacteristicChanged-->characteristic :" + SupportedServices.lookup(characteristic.getUuid().toString(), "Unknown Service") + " --> Value : " + Arrays.toString(characteristic.getValue()));
            Log.d(TAG, "onCharacteristicChanged-->characteristic :" + SupportedServices.lookup(characteristic.getUuid().toString(), "Unknown Service") + " --> Value : " + Arrays.toString(characteristic.getValue()));
            // Families are tested in a fixed order by exact list membership, so a name present in
            // several lists is handled only by the first family that holds it.
            if (BleConstants.supportedScaleDevicesList.contains(gatt.getDevice().getName())) {
                // Only the ffe1 characteristic carries scale data; notifications on other scale
                // characteristics are logged and dropped.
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

                    // A notification that arrives after the connection bytes were sent but before
                    // their write was confirmed is not parsed. The bytes are written again 100 ms
                    // later with the flags restarted. Once the write is confirmed, both flags are
                    // cleared and parsing goes ahead.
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
                    // Both flags are cleared on every path that reaches parsing, so a later
                    // notification is never mistaken for a handshake reply.
                    isCharactersticsWrite = false;
                    isConnectionByteWrite = false;
                    if ((gatt.getDevice().getName().equalsIgnoreCase("Obbetia GS485") || gatt.getDevice().getName().equalsIgnoreCase("SBF75")) || gatt.getDevice().getName().equalsIgnoreCase("Obbetia BF710") && BleConstants.mIsAllInfoReceived) {
                        // A scale notification counts as the answer to the last write, so the
                        // pending resend is disarmed and its timer cancelled before parsing.
                        scaleStatusFlag = false;
                        stopScaleTimer();
                    }

                    // Created the first time a scale notification arrives and reused afterwards.
                    if (mScaleUtilities == null) {
                        mScaleUtilities = new ScaleUtilities(BluetoothLeApi.this, mUpdateContentListener, mBleScaleCallbacks);
                    }

                    // The three named models share one frame format and the other scales use
                    // another. Both parsers also receive the status byte kept from the last scan.
                    if ((gatt.getDevice().getName().equalsIgnoreCase("Obbetia GS485") || gatt.getDevice().getName().equalsIgnoreCase("SBF75")) || gatt.getDevice().getName().equalsIgnoreCase("Obbetia BF710")) {
                        mScaleUtilities.parseDataForGS485(gatt, data, advertisementByte);
                    } else {
                        mScaleUtilities.parseData(gatt, data, advertisementByte);
                    }

                }
            } else if (BleConstants.supportedActivityDevicesList.contains(gatt.getDevice().getName())){
                // Each matching activity notification stops the retry timer, is parsed, and then
                // moves forward whichever history transfer is running. Step history takes
                // precedence when both Running flags are set.
                for (String temName : BleConstants.supportedActivityDevicesList) {
                    if (temName.startsWith(gatt.getDevice().getName()) && characteristic.getUuid().toString().equals("0000fed1-494c-4f47-4943-544543480000"))
                    {
                        // When ignoreFirstNotification is set, this notification is consumed only
                        // to clear the flag and is neither parsed nor used to advance a transfer.
                        if (!ignoreFirstNotification) {
                            stopTimer();
                            parseActivitySensorData(characteristic);
                            if(historyStepDataTaskRunning) {
                                stepStatusFlag = false;
                                // Requests the next day until the counter reaches noOfStep, then
                                // ends the step transfer. With noOfStep 3, the days requested
                                // after day 0 are 1, 2 and 3, and the notification for day 3 ends
                                // it.
                                if (mActivityStepDaysCounter < mActivitySensorUtilities.noOfStep) {
                                    mActivityStepDaysCounter++;
                                    readHistoryStepData(mActivityStepDaysCounter);
                                } else if (historyStepDataTaskRunning) {
                                    historyStepDataTaskRunning = false;
                                    mActivityStepDaysCounter = 0;
                                }
                            } else if (historySleepDataTaskRunning) {
                                // The sleep offset moves in steps of 18, so requests go to offsets
                                // 18, 36, 54 and on. Progress is offset divided by noOfSleep times
                                // 100, so 36 of 90 reports 40. The step that reaches noOfSleep
                                // reports once more and ends the transfer.
                                sleepStatusFlag = false;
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
                // BP notifications go to one of four parsers chosen by the matched list entry's
                // exact name, compared ignoring case; any other BP name uses the generic parse.
                for (String temName : BleConstants.supportedBPDevicesList) {
                    if (temName.startsWith(gatt.getDevice().getName())) {
                        final byte[] data = characteristic.getValue();
                        if (mBloodPressureUtilities == null) {
                            mBloodPressureUtilities = new BloodPressureUtilities(BluetoothLeApi.this);

                        }
                        // The parsers receive the raw value with the gatt, so any reply they send
                        // goes out on the same connection.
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
                // Glucose data arrives on three characteristics: RACP indications, measurement
                // notifications and context notifications. Anything else is ignored.
                Log.d(TAG,"characteristic.getUuid():- "+characteristic.getUuid()+" RACP_CHARACTERISTIC:- "+ String.valueOf(RACP_CHARACTERISTIC));
                if (characteristic.getUuid().equals(RACP_CHARACTERISTIC)) {

                    // The first byte of a RACP indication is the op code. Op code 5 carries a
                    // 16-bit little-endian record count at offset 2, read as unsigned, so bytes
                    // 0x0A 0x00 give 10.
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
                        // Any other op code is taken as the end of the transfer. The connection
                        // poll is stopped and completion is reported with true, together with the
                        // results gathered so far.
                        invalidateGL50Timer();
                        if (mBleGlucoseCallbacks != null) {
                            mBleGlucoseCallbacks.onGlucoseDataTransferCompleted(glucoseMeasurementsList, glucoseMeasurementContextMap, true);
                        }
                    }
                }
                else if (characteristic.getUuid().toString().equals("00002a18-0000-1000-8000-00805f9b34fb")) {
                    // Obtain data from characteristic and parse it as per specification.
                    final byte[] data = characteristic.getValue();
                    // Measurement records are parsed with the serial number read during setup, so
                    // that number is empty if records arrive before the serial read completes.
                    if (mGlucoseUtilities == null) {
                        mGlucoseUtilities = new GlucoseUtilities(BluetoothLeApi.this);
                    }
                    mGlucoseUtilities.parseGlucoseMeasurementData(gatt, data, gl50EvoSerialNumber);
                } else if (characteristic.getUuid().toString().equals("00002a34-0000-1000-8000-00805f9b34fb")) {
                    final byte[] data = characteristic.getValue();
                    // Context records go through the same lazily created GlucoseUtilities as the
                    // measurements, so both kinds land in the maps that this object holds.
                    if (mGlucoseUtilities == null) {
                        mGlucoseUtilities = new GlucoseUtilities(BluetoothLeApi.this);
                    }
                    mGlucoseUtilities.parseGlucoseMeasurementContextData(gatt, data);
                }
            } else if (BleConstants.supportedPODevicesList.contains(gatt.getDevice().getName())) {
                // PO data arrives on ff02. Its handling depends on po60Options, which the write
                // methods set before each request.
                if (characteristic.getUuid().toString().equals("0000ff02-0000-1000-8000-00805f9b34fb"))
                {
                    byte[] data = characteristic.getValue();
                    // In the first-response mode only the reply to the date-time write is handled;
                    // any other mode set in po60Options is treated as record mode.
                    if (po60Options.equals(PO60Options.getMeasurementDataPO60))
                    {
                        // The first two bytes are checked for -13 and 0, which are 0xF3 and 0x00
                        // as signed bytes. On a match the app either fetches measurements at once
                        // or receives the DATE_TIME_WRITTEN broadcast, after which the firmware
                        // read starts.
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
                        // In record mode each notification raises PORecordIndex and is copied into
                        // a fresh 20-byte buffer, so longer values are cut at 20 bytes and shorter
                        // ones are zero-padded.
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
                        // The first record kept must start with 0xE9; until one does,
                        // notifications are dropped and finalByteArray stays null. Later records
                        // are appended only when their UTF-8 text differs, ignoring case, from the
                        // previous notification. Three distinct records make the array 20, 40 and
                        // then 60 bytes long.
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

                            // previousPulseOxiRecordData is updated whether or not the record was
                            // appended, so the comparison always runs against the notification
                            // just before this one.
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
                        // Any 0xE9 byte (-23 as signed) followed by a byte whose hex form starts
                        // with 4, that is 0x40 to 0x4F, schedules a disconnect 3 s later on
                        // mHandlerPO. The PO branch of onConnectionStateChange then reports
                        // finalByteArray.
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
                        // Every 12th record notification resets the index and asks for the next
                        // batch 20 ms later. A transfer of 30 records therefore requests more
                        // after the 12th and the 24th.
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
                // Any matching temperature notification sets the completed-and-disconnect flag,
                // whether or not it is parsed.
                for (String temName : BleConstants.supportedTemperatureDevicesList) {
                    if (temName.startsWith(gatt.getDevice().getName())) {
                        BleConstants.isTemperatureDataTransferCompletedAndDisConnect = true;
                        final byte[] data = characteristic.getValue();
                        if (mTemperatureUtilities == null) {
                            mTemperatureUtilities = new TemperatureUtilities(BluetoothLeApi.this);
                        }

                        // Only the two names checked here are parsed, both with parseSFT76Data;
                        // notifications from other temperature names only set the flag.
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
            // A status of 133 restarts periodic scanning through startScanningDevices. The scale
            // handshake is confirmed when the written value equals connectionData. For activity
            // devices, the characteristic and currentAS80Task together choose the follow-up step.
            log.debug("onCharacteristicWrite-->characteristic :" + SupportedServices.lookup(characteristic.getUuid().toString(), "Unknown Service") + ", status :" + status);
            Log.d(TAG, "onCharacteristicWrite-->characteristic :" + SupportedServices.lookup(characteristic.getUuid().toString(), "Unknown Service") + ", status :" + status + "Data : " + Arrays.toString(characteristic.getValue()));
            boolean statusFlag = false;
            if (status == BluetoothGatt.GATT_SUCCESS) {
                statusFlag = true;
            } else {
                statusFlag = false;
                if (status == 133) {
                    startScanningDevices();
                }
            }
            Log.d(TAG,"CharacteristicWrite with status : " + statusFlag);
            Log.d(TAG, "Characteristic Name : " + SupportedServices.lookup(characteristic.getUuid().toString(), "Unknown"));

            // Arrays.equals compares contents, so any write of the same two bytes during a
            // handshake confirms it, including a resend.
            if (isCharactersticsWrite && Arrays.equals(characteristic.getValue(), connectionData)) {
                isConnectionByteWrite = true;
            }

            if ((gatt.getDevice().getName().equalsIgnoreCase("Obbetia GS485") || gatt.getDevice().getName().equalsIgnoreCase("SBF75")) || gatt.getDevice().getName().equalsIgnoreCase("Obbetia BF710") && BleConstants.mIsAllInfoReceived) {
                // Arms the scale resend. reScaleScheduleTimer runs MyScaleTimerTask 500 ms later,
                // and that task writes this characteristic's value again unless a notification has
                // cleared scaleStatusFlag first.
                scaleStatusFlag = true;
                characteristicScale = characteristic;
                reScaleScheduleTimer(2);
            }

            if (BleConstants.supportedActivityDevicesList.contains(gatt.getDevice().getName())) {
                if (mBleActivitySensorCallBacks != null) {
                    // Settings and alarm writes only report success to the app. Step (1) and sleep
                    // (0) history requests set their status flag and arm MyTimerTask, which
                    // repeats the request if no notification answers it in time.
                    if (characteristic.getUuid().toString().equals("0000fed1-494c-4f47-4943-544543480000") && currentAS80Task == 2) {
                        if (mBleActivitySensorCallBacks != null) {
                            mBleActivitySensorCallBacks.didSettingWrittenSuccessfully();
                        }
                    } else if (characteristic.getUuid().toString().equals("0000fed2-494c-4f47-4943-544543480000") && currentAS80Task == 3) {
                        if (mBleActivitySensorCallBacks != null) {
                            mBleActivitySensorCallBacks.didAlarmSetSuccessfully();
                        }
                    } else if (characteristic.getUuid().toString().equals("0000fed1-494c-4f47-4943-544543480000") && currentAS80Task == 1) {
                        // MyTimerTask first runs 3 s after reScheduleTimer and then cancels
                        // itself. If no notification has cleared the status flag by then, it sends
                        // the same request again.
                        stepStatusFlag = true;
                        reScheduleTimer(5);
                    } else if (characteristic.getUuid().toString().equals("0000fed1-494c-4f47-4943-544543480000") && currentAS80Task == 0) {
                        sleepStatusFlag = true;
                        reScheduleTimer(5);
                    }
                }
            }
        }

        // Only successful reads are parsed. Activity reads are parsed as sensor data and glucose
        // reads are taken as the serial number. BP, PO and temperature reads follow a two-step
        // chain: the firmware value starts the software read, and the software value starts
        // onFirmwareHardwareFound. Activity devices also get onASSettingsReadSuccessfully at the
        // end, even when the read failed.
        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            log.debug("onCharacteristicRead : " + SupportedServices.lookup(characteristic.getUuid().toString(), "Unknown Service") + ", status:" + status + ",  Value-->" + Arrays.toString(characteristic.getValue()));
            Log.d(TAG, "onCharacteristicRead");
            if (status == BluetoothGatt.GATT_SUCCESS) {
                if (BleConstants.supportedActivityDevicesList.contains(gatt.getDevice().getName())) {
                    parseActivitySensorData(characteristic);
                } else if (BleConstants.supportedGlucoseDevicesList.contains(gatt.getDevice().getName())) {
                    // Any successful glucose read is treated as the serial number, trimmed of
                    // surrounding whitespace. Setup itself reads only mSerialNumberCharacteristic.
                    gl50EvoSerialNumber = parseGlucoseDeviceInformation(characteristic);
                    if (mBleGlucoseCallbacks != null) {
                        mBleGlucoseCallbacks.onReadGL50SerialNumber(gl50EvoSerialNumber);
                    }
                } else if (BleConstants.supportedBPDevicesList.contains(gatt.getDevice().getName())) {
                    // The UUID is compared as a lower-case string against the SupportedServices
                    // constants, so those constants must use the same case for a match.
                    String uuidString = characteristic.getUuid().toString();
                    byte[] data = characteristic.getValue();

                    if (uuidString.equals(SupportedServices.CHARACTERISTIC_FirmwareRevisionString)) {
                        String firmwareRevisionString = new String(data);

                        receivedFirmwareRevisionString = firmwareRevisionString;
                        log.debug( TAG + " : onCharacteristicRead => receivedFirmwareRevisionString : " + receivedFirmwareRevisionString);
                        if (mBleApiCallBacks != null) {
                            // With no software-revision characteristic found, the chain stops
                            // after the firmware read and onFirmwareHardwareFound is not called
                            // for this family.
                            if (SoftwareRevisionString == null) {
                                log.debug( TAG + " : SoftwareRevisionString => " + SoftwareRevisionString);
                            } else {
                                mBluetoothGatt.readCharacteristic(SoftwareRevisionString);
                                log.debug( TAG + " => Workflow Change: Characteristic: read SoftwareRevision,read software version");
                            }
                        }
                    } else if (uuidString.equals(SupportedServices.CHARACTERISTIC_SoftwareRevisionString)) {
                        // new String(data) decodes with the platform's default charset, the same
                        // as the firmware string above.
                        String softwareRevisionString = new String(data);

                        receivedSoftwareRevisionString = softwareRevisionString;
                        log.debug( TAG + " : onCharacteristicRead => receivedSoftwareRevisionString : " + receivedSoftwareRevisionString);

                        if (mBleApiCallBacks != null) {
                            log.debug( TAG + " => receivedFirmware-SoftwareRevisionString -> " + receivedFirmwareRevisionString + " , " + receivedSoftwareRevisionString);
                            mBleApiCallBacks.onFirmwareHardwareFound(gatt.getDevice(), receivedFirmwareRevisionString, receivedSoftwareRevisionString);
                        }
                    }

                } else if (BleConstants.supportedPODevicesList.contains(gatt.getDevice().getName())) {
                    // PO devices follow the same two-step revision chain, with their own static
                    // characteristic and string fields.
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
                    // Temperature devices follow the same two-step revision chain, with their own
                    // fields.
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

            // This runs outside the status check, so the settings callback fires on failed reads
            // as well.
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
            // Each successful descriptor write starts the family's next setup step. Scales enable
            // the second characteristic or send the connection bytes, activity devices read the
            // settings characteristic, and glucose devices take the next queued request. PO
            // devices write the date and time, and BP and temperature devices start the firmware
            // read. A failed write is only logged.
            log.debug("onDescriptorWrite-->descriptor : " + SupportedServices.lookup(descriptor.getUuid().toString(), "Unknown Service") + ", status :" + status);
            mBluetoothGatt = gatt;
            boolean statusFlag = false;
            if (status == BluetoothGatt.GATT_SUCCESS) {

                // Scales are matched by exact list membership, and the characteristic whose
                // descriptor was written tells which step of the handshake just finished.
                if (BleConstants.supportedScaleDevicesList.contains(gatt.getDevice().getName())) {
                    if (descriptor.getCharacteristic().getUuid().toString().equalsIgnoreCase("0000ffe1-0000-1000-8000-00805f9b34fb")) {
                        // For scales other than the three named models, the ffe1 write is followed
                        // by enabling notifications on ffe2 in the same service. A missing service
                        // or characteristic disconnects, closes and drops the gatt.
                        if (!(gatt.getDevice().getName().equalsIgnoreCase("Obbetia GS485") || gatt.getDevice().getName().equalsIgnoreCase("SBF75")) && !gatt.getDevice().getName().equalsIgnoreCase("Obbetia BF710")) {
                            // must use 'getService' not 'getCharacteristic'
                            BluetoothGattService service = mBluetoothGatt.getService(UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb"));

                            // verify this service exists for this peripheral
                            if (service == null) {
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
                            // The three named models skip ffe2 and send the two connection bytes
                            // at once. The write is posted 100 ms later with isCharactersticsWrite
                            // set, so onCharacteristicWrite can confirm it, and connectionData
                            // keeps the same array for that comparison.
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
                    } else if (descriptor.getCharacteristic().getUuid().toString().equalsIgnoreCase("0000ffe2-0000-1000-8000-00805f9b34fb")) {
                        // After the ffe2 descriptor write, the other scales send their connection
                        // bytes the same way. The first byte depends on the model group and the
                        // second is always 0x01.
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
                    statusFlag = true;
                } else if (BleConstants.supportedActivityDevicesList.contains(mBluetoothGatt.getDevice().getName())) {
                    // Activity setup reads fed2 from the fed0 service. onCharacteristicRead parses
                    // the result as user settings and then reports that the settings were read.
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

                    // A missing fed0 service or fed2 characteristic drops the gatt before this
                    // read, so the settings callback then never fires.
                    mBluetoothGatt.readCharacteristic(characteristic);
                    statusFlag = true;

                } else if (BleConstants.supportedGlucoseDevicesList.contains(mBluetoothGatt.getDevice().getName())) {
                    // This also handles the Service Changed descriptor written by
                    // ensureServiceChangedEnabled, so each completed descriptor write moves the
                    // glucose queue forward by one.
                    nextRequest();
                    statusFlag = true;
                } else if (BleConstants.supportedPODevicesList.contains(mBluetoothGatt.getDevice().getName())) {
                    // PO setup continues with the date-time write, which also puts po60Options in
                    // the first-response mode.
                    writeDateTimeOnPO60();
                } else if (BleConstants.supportedBPDevicesList.contains(mBluetoothGatt.getDevice().getName()))
                {
                    // BP and temperature devices read revisions only for the one exact name per
                    // family that readFirmwareSoftware handles.
                    log.debug( TAG + " => onDescriptorWrite: readFirmwareSoftware() of BPDevice called");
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

    /**
     * Implements callback methods for Scanning of devices.
     */
    private final BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {

        // The scan path used below API 21. The name comes from the device, or from the
        // advertisement when the device has none. A scale's status byte is taken from its 16-bit
        // service UUID list, and other families are only reported to the callbacks.
        @Override
        // device name,rssi signal, Advertised records from the devices
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {

            // The raw advertisement is parsed once and reused for the name fallback, the scale
            // fields and every callback below.
            List<AdvertisementRecord> mAdvertisementRecords = AdvertisementRecord.parseScanRecord(scanRecord);


            String deviceName = device.getName();
            /* When the device name is null, parse the advertised record to get the device name
             */
            if(deviceName == null){
                deviceName = getDeviceName(null , mAdvertisementRecords); 
            }

            log.debug("onLeScan-->device :"+deviceName+", rssi : "+rssi +",scanRecord :"+Arrays.toString(scanRecord));
            Log.d(TAG, "onLeScan-->device :"+deviceName+", rssi : "+rssi +",scanRecord :"+Arrays.toString(scanRecord));

            // In the scale branch, record types 2 and 3 carry 16-bit service UUID lists and type 9
            // the complete local name. A later list record replaces an earlier one.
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

                // The listener receives the same name and service summary that was logged.
                if (mUpdateContentListener != null) {
                    mUpdateContentListener.onUpdateContent("Complete device name : "+name+"\nList of services : "+Arrays.toString(mServiceList));
                }

               /* If the device is Obbetia GS485 or BF710
                * no connection is started, only the advertised data is read
                */
                if (device.getName().equalsIgnoreCase("Obbetia GS485") || (device.getName().equalsIgnoreCase("Obbetia BF710"))) {
                    // Advertisement byte comes in the 0xa5 UUID
                    for (int index = 0; mServiceList != null && index < mServiceList.length; index++) {
                        // An entry whose first two characters are 'a' and '5' supplies the byte
                        // from its third and fourth characters. If several entries match, the last
                        // one wins.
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
                    // This model also looks for 'a5' entries, but unlike the other two named
                    // models it is reported through onScaleDeviceFound, always with false for the
                    // passkey here.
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

                    // The passkey argument is always false in this scan path; only the API 21+
                    // callbacks read it from manufacturer data.
                    if (mBleApiCallBacks != null) {
                        mBleApiCallBacks.onScaleDeviceFound(device, rssi, mAdvertisementRecords, false);
                    }

                } else {
                    // For other devices the advertisement byte comes in the 0xfe UUID
                    if (mBleApiCallBacks != null) {
                        mBleApiCallBacks.onScaleDeviceFound(device, rssi, mAdvertisementRecords, false);
                    }
                    // Other scales carry the byte in an 'fe' entry, with the same character
                    // positions and the same last-match rule.
                    for (int index = 0; mServiceList != null && index < mServiceList.length; index++) {
                        if (mServiceList[index].charAt(0) == 'f'
                                && mServiceList[index].charAt(1) == 'e') {
                            // Get advertisement byte
                            advertisementByte = ScaleUtilities.getAdvertisementByte(
                                    mServiceList[index].charAt(2), mServiceList[index].charAt(3)
                            );
                        }
                    }

                    // Other scales are checked against the stored trusted list. An untrusted scale
                    // whose status byte is exactly 4 (only the pairing bit set, no data flags,
                    // count 0) is connected while fewer than 50 devices are trusted. At 50 or
                    // more, pairingCompletedForScale reports 14 instead.
                    isTrustedDevice = BleUtilities.isTrustedDevice(mContext, device.getName(), device.getAddress());
                    Log.d(TAG, "Trusted Device: " + isTrustedDevice);
                    // If device is not in trusted list and the advertisement byte is 4, start connection

                    if (!isTrustedDevice && advertisementByte == 4) {
                        //Connect to device
                        int mTrustedDeviceCount = BleUtilities.getTrustedDeviceCount(mContext);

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
                Log.d(TAG, "Advertisement Byte->" + BleUtilities.convertByteToInt(advertisementByte));

                // Bits 0 and 1 carry the known and unknown flags, bit 2 the pairing bit, and bits
                // 3 and up the unknown count. If convertByteToInt yields 29 (0b11101), 29 % 4 = 1
                // means known only, 29 / 8 = 3 unknown measurements, and 29 & 4 = 4 sets the
                // pairing bit.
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
                // Masks bit 2 alone, so the pairing flag does not depend on the two data-flag bits
                // below it.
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
                    // Every scale found reaches scaleFoundWithname with the decoded fields,
                    // whether or not a connect was started above.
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

                // Activity devices whose lower-cased name contains "ble" or "aw" are not reported.
                if( BleConstants.supportedActivityDevicesList.contains( deviceName  ))
                {
                    if (  !deviceName .toLowerCase().contains("ble") && !deviceName .toLowerCase().contains("aw"))
                    {

                        if (mBleApiCallBacks != null) {
                            mBleApiCallBacks.onAsDeviceFound(device, rssi, mAdvertisementRecords
                            );
                        }
                    }
                }

                 // The family checks are independent, so a name present in several lists is
                 // reported to each matching callback.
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
     * Registered only by the seven-list constructor. Events for any device other than the one
     * behind mBluetoothGatt are ignored. On BOND_BONDED it resumes the step that waited for the
     * bond, and BOND_BONDING is only logged.
     */
    private BroadcastReceiver mBondingBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Both int extras fall back to -1 when missing, and bondStateToString shows that as
            // UNKNOWN.
            final BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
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


                        // Glucose devices report the bond and rediscover services, which rebuilds
                        // the setup queue that nextRequest could not run while unbonded.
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
                             // PO devices only report the bond; their setup was already driven by
                             // the delayed discovery after connect.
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
                                BleConstants.isTemperatureDataTransferCompletedAndDisConnect =false;
                            }
                           // Device is bonded, discover services.
                            mBluetoothGatt.discoverServices();
                            

                        }

                        else if (mBluetoothGatt != null && BleConstants.supportedBPDevicesList.contains( mBluetoothGatt.getDevice().getName()  ))
                        {
                            // Only two BP names rediscover here, matching the bonded-only
                            // discovery in onConnectionStateChange; other BP devices had
                            // discovered at connect.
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

                if (bondState == BluetoothDevice.BOND_BONDING) {
                    Log.d(TAG, "Bonding required");

                    log.debug("Bonding required");

                }
                
            }
        }
    };

    /**
     * Two-list constructor. It sets only the scale and BP lists in BleConstants, leaving the other
     * family lists as an earlier instance left them. It registers no bond receiver and fetches no
     * scanner, so the scan methods fetch one on first use. Its handlers bind to the calling
     * thread's looper, so that thread needs one.
     */
    public BluetoothLeApi(Context context, ArrayList<String> scaleDeviceList, ArrayList<String> bpDeviceList)
            throws BleNotEnableException, BleNotSupportedException {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mScanCallback = new ScanCallback() {
                // Built only on API 21 and above. It decodes scan results the same way as the
                // callbacks of the other two constructors.
                @Override
                public void onScanResult(int callbackType, final ScanResult result) {
                    super.onScanResult(callbackType, result);
                    final List<AdvertisementRecord> records = AdvertisementRecord
                            .parseScanRecord(result.getScanRecord().getBytes());
                    String deviceName = getDeviceName(result, records);
                    // Trims long names before the list lookup. A 16-character name keeps its first
                    // 12 characters, any other name longer than 14 keeps its first 14, and shorter
                    // names stay whole. So a 15-character name becomes 14 characters and a
                    // 20-character one becomes 14.
                    if (deviceName != null && deviceName.length() == 16) {
                        deviceName = deviceName.substring(0, 12);
                    } else if (deviceName != null && deviceName.length() > 14) {
                        deviceName = deviceName.substring(0, 14);
                    }
                    log.debug(TAG + " onScanResult-->DeviceName : " + deviceName + ", Rssi : " + result.getRssi()
                            + ", ScanRecord : " + Arrays.toString(result.getScanRecord().getBytes()));
                    Log.d(TAG, "onScanResult-->DeviceName : " + deviceName + ", Rssi : " + result.getRssi()
                            + ", ScanRecord : " + Arrays.toString(result.getScanRecord().getBytes()));
                    // Scales need a service UUID list to decode their status byte; without one,
                    // only a log line is written.
                    if (BleConstants.supportedScaleDevicesList.contains(deviceName)) {
                        List<ParcelUuid> serviceUUIDList = result.getScanRecord().getServiceUuids();
                        if (serviceUUIDList != null && serviceUUIDList.size() > 0) {
                            for (ParcelUuid uuid : serviceUUIDList) {
                                log.debug("Complete device name : " + deviceName + "\nList of services : "
                                        + uuid.getUuid().toString());
                                Log.d(TAG, "Complete device name : " + deviceName + "\nList of services : "
                                        + uuid.getUuid().toString());
                            }
                            // The callbacks below use the device's own name, so results whose
                            // device has no name are dropped even when the advertisement carries
                            // one.
                            if (result.getDevice().getName() == null) {
                                return;
                            }
                            boolean hasPasskey = false;
                            boolean notOnboarded = false;
                            if (result.getDevice().getName().equalsIgnoreCase("Obbetia GS485")
                                    || result.getDevice().getName().equalsIgnoreCase("Obbetia BF710")) {
                                for (ParcelUuid uuid : serviceUUIDList) {
                                    // Service UUID strings have the form 0000xxxx-..., so
                                    // characters 4 to 7 hold the 16-bit value. An entry with 'a5'
                                    // at positions 4 and 5 gives the status byte from positions 6
                                    // and 7, so for 0000a51d-... getAdvertisementByte receives '1'
                                    // and 'd'.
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

                                // Manufacturer data sets the passkey flag. A null first entry
                                // reports false, a first byte of 1 reports true, and any other
                                // first byte reports nothing. Exceptions from the lookup are
                                // logged and the scan goes on.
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
                                // Other scales are reported to onScaleDeviceFound before their
                                // status byte is decoded, always with false as the passkey flag.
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
                                // The connect rule is the same as in the legacy path: untrusted,
                                // status byte exactly 4, and fewer than 50 trusted devices.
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
                            // The unknown count is the value divided by 8, which drops the two
                            // flag bits and the pairing bit; 29 gives 3.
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

                            // The trust flag reported is notOnboarded, which stays false for the
                            // three named models.
                            if (mBleScaleCallbacks != null) {
                                mBleScaleCallbacks.scaleFoundWithname(result.getDevice(), notOnboarded, knownMeasurin,
                                        unknownMeasurin, no, pairingBit, result.getRssi());
                            }
                        } else {
                            Log.d(TAG, "serviceUUIDList is null");
                            log.debug("serviceUUIDList is null");
                        }
                    } else {
                        // The remaining families are only reported; the extra null checks on
                        // result and device keep a bad result from reaching the callbacks.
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
                            // Activity names containing "ble" or "aw", in any case, are filtered
                            // out here as in the legacy path.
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

                // Scan failures are only logged. mIsScanning stays true, so a later start call is
                // ignored until stopScanningDevice runs.
                @Override
                public void onScanFailed(int errorCode) {
                    super.onScanFailed(errorCode);
                    log.debug("onScanFailed-->errorCode : " + errorCode);
                    Log.d(TAG, "onScanFailed-->errorCode :" + errorCode);
                }
            };
        }
        // mContext is set after the scan callback is built. The callback reads it only when
        // results arrive, which can happen only after a scan is started on a finished instance.
        mContext = context;

        // Throws BleNotSupportedException when the platform lacks the BLE feature, and
        // BleNotEnableException when the adapter is missing or turned off.
        if (!mContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            throw new BleNotSupportedException("Ble is not supported by this device.");
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            final BluetoothManager bluetoothManager = (BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE);
            mBluetoothAdapter = bluetoothManager.getAdapter();
            if (mBluetoothAdapter == null || !mBluetoothAdapter.isEnabled()) {
                throw new BleNotEnableException("Bluetooth is not enabled.");
            }

            // The lists are stored in static BleConstants fields, so a newer instance replaces
            // them for every existing one.
            BleConstants.supportedScaleDevicesList = scaleDeviceList;
            BleConstants.supportedBPDevicesList = bpDeviceList;
            if (Build.VERSION.SDK_INT > 20) {
                mScanSettings = new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build();
            }
            // new Handler() binds to the calling thread's looper, so every delayed write and
            // discovery runs on that thread.
            mHandler = new Handler();
            mHandlerPO = new Handler();
        }

    }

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


        // Four-list constructor. It works like the two-list one but also sets the activity list,
        // and it leaves the other family lists and the bond receiver untouched.
        if (Build.VERSION.SDK_INT > 20) {

            // Built only on API 21 and above, like the other constructors' scan callbacks, with
            // the same name trimming and scale decoding.
            mScanCallback = new ScanCallback() {
                @Override
                public void onScanResult(final int callbackType,
                                         final ScanResult scanResult) {
                    super.onScanResult(callbackType, scanResult);

                    List<AdvertisementRecord> records = AdvertisementRecord
                            .parseScanRecord(scanResult.getScanRecord()
                                    .getBytes());

                    String deviceName = getDeviceName(scanResult, records);

                    // Same truncation as the other scan callbacks: 16 characters keep 12, and more
                    // than 14 keep 14.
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

                    if (BleConstants.supportedScaleDevicesList.contains(deviceName)) {
                        List<ParcelUuid> serviceUUIDList = scanResult.getScanRecord().getServiceUuids();

                        if (serviceUUIDList != null && serviceUUIDList.size() > 0) {

                            for (ParcelUuid serviceUUID : serviceUUIDList) {
                                log.debug("Complete device name : " + deviceName + "\nList of services : " + serviceUUID.getUuid().toString());
                                Log.d(TAG, "Complete device name : " + deviceName + "\nList of services : " + serviceUUID.getUuid().toString());
                            }

                            // Results whose device has no name are dropped before the model
                            // checks, because those checks call equalsIgnoreCase on that name.
                            if (scanResult.getDevice().getName() == null) {
                                return;
                            }

                            String serviceUUID;
                            boolean scalePairingState = false;
                            boolean scaleUserAdded;
                            // For the two named models the 'a5' entry gives the status byte, and
                            // no found-device callback runs for them apart from
                            // scaleFoundWithname.
                            if (scanResult.getDevice().getName().equalsIgnoreCase("Obbetia GS485") || scanResult.getDevice().getName().equalsIgnoreCase("Obbetia BF710")) {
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
                                // scalePairingState becomes true only when the first manufacturer
                                // entry starts with 1; a null entry reports false, and any other
                                // first byte reports nothing.
                                if (mBleApiCallBacks != null) {
                                    try {
                                        if (scanResult.getScanRecord().getManufacturerSpecificData() != null && scanResult.getScanRecord().getManufacturerSpecificData().size() > 0) {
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
                                // Other scales are reported with scalePairingState still false
                                // before their status byte is decoded.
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

                                    if ((ch00 == 'f') && (ch01 == 'e')) {
                                        char ch10 = serviceUUID.charAt(6);
                                        char ch11 = serviceUUID.charAt(7);

                                        advertisementByte = ScaleUtilities.getAdvertisementByte(ch10, ch11);
                                    }
                                }

                                // scaleUserAdded holds the trusted-list result and is reported as
                                // the trust flag; it is false for the three named models.
                                scaleUserAdded = BleUtilities.isTrustedDevice(mContext, scanResult.getDevice().getName(), scanResult.getDevice().getAddress());
                                Log.d(TAG, "Trusted Device: " + scaleUserAdded);
                                // Untrusted scale in pairing mode: connect unless the trusted device limit is reached
                                if (!scaleUserAdded && advertisementByte == 4) {
                                    if (BleUtilities.getTrustedDeviceCount(mContext) < 50) {
                                        connectDevice(scanResult.getDevice());
                                    } else if (mBleScaleCallbacks != null) {
                                        mBleScaleCallbacks.pairingCompletedForScale(scanResult.getDevice()
                                                .getName(), scanResult.getDevice().getAddress(), 14);
                                    }
                                }
                            }
                            Log.d(TAG, "Advertisement Byte->" + BleUtilities.convertByteToInt(advertisementByte));
                            // Same bit layout as the other scan paths: the value modulo 4 gives
                            // the data flags, division by 8 the count, and bit 2 the pairing flag.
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
                            int noOfUnknownWeight = BleUtilities.convertByteToInt(advertisementByte) / 8;
                            boolean pairingBit = false;

                            // 0b00000100 masks bit 2 alone, the same test as & 0x04 in the other
                            // callbacks.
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

                            // The callback receives every decoded field together with the RSSI of
                            // this result.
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

                        // Each family is checked on its own, so one name may be reported to
                        // several callbacks.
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

                        // Activity devices are reported only when the lower-cased name contains
                        // neither "ble" nor "aw".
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

                // Failures are only logged and mIsScanning is left unchanged.
                @Override
                public void onScanFailed(int errorCode) {
                    super.onScanFailed(errorCode);
                    log.debug("onScanFailed-->" + "errorCode : " + errorCode);
                    Log.d(TAG, "onScanFailed-->" + "errorCode :" + errorCode);
                }
            };
        }

        // mContext is assigned before the feature check, so it is set even when the constructor
        // then throws.
        mContext = context;

        if (!mContext.getPackageManager().hasSystemFeature(
                PackageManager.FEATURE_BLUETOOTH_LE)) {
            throw new BleNotSupportedException(
                    "Ble is not supported by this device.");
        }

        // API 16 is JELLY_BEAN, the same bound the other constructors write as a constant.
        if (Build.VERSION.SDK_INT >= 16) {
            final BluetoothManager bluetoothManager = (BluetoothManager) mContext
                    .getSystemService(Context.BLUETOOTH_SERVICE);

            mBluetoothAdapter = bluetoothManager.getAdapter();

            if ((mBluetoothAdapter == null) || !mBluetoothAdapter.isEnabled()) {
                throw new BleNotEnableException("Bluetooth is not enabled.");
            }

            // Replaces three of the static lists for every instance; the glucose, PO and
            // temperature lists keep whatever was set before.
            BleConstants.supportedScaleDevicesList = supportedScaleDevicesList;
            BleConstants.supportedBPDevicesList = supportedBPDevicesList;
            BleConstants.supportedActivityDevicesList = supportedActivityDevicesList;

            if (Build.VERSION.SDK_INT > 20) {
                mScanSettings = new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build();
            }
            // Both handlers use the calling thread's looper, as in the two-list constructor.
            mHandler = new Handler();
            mHandlerPO = new Handler();
        }
    }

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
        // Seven-list constructor. It sets every family list, gets the scanner and low-latency
        // settings up front, registers mBondingBroadcastReceiver for bond-state changes on the
        // given context, and binds both handlers to the main looper.
        if (Build.VERSION.SDK_INT > 20) {
            mScanCallback = new ScanCallback() {
                @Override
                public void onScanResult(int callbackType, ScanResult result) {
                    super.onScanResult(callbackType, result);

                    // Scan results here also go through getDeviceName, trimming, and then the
                    // scale or family dispatch.
                    List<AdvertisementRecord> advertisementRecords = AdvertisementRecord.parseScanRecord(result.getScanRecord().getBytes());

                    String deviceName = getDeviceName(result, advertisementRecords);

                    // Same trimming rule: 16 characters keep 12, and over 14 keep 14.
                    if (null != deviceName && deviceName.length() == 16) {
                        deviceName = deviceName.substring(0, 12);
                    } else if (null != deviceName && deviceName.length() > 14) {
                        deviceName = deviceName.substring(0, 14);
                    }

                    log.debug(TAG + " onScanResult-->DeviceName : " + deviceName + ", Rssi : " + result.getRssi() + ", ScanRecord : " + Arrays.toString(result.getScanRecord().getBytes()));
                    Log.d(TAG, "onScanResult-->DeviceName : " + deviceName + ", Rssi : " + result.getRssi() + ", ScanRecord : " + Arrays.toString(result.getScanRecord().getBytes()));
                    if (BleConstants.supportedScaleDevicesList.contains(deviceName)) {
                        List<ParcelUuid> serviceUUIDList = result.getScanRecord().getServiceUuids();
                        if (null != serviceUUIDList && serviceUUIDList.size() > 0) {
                            for (ParcelUuid parcelUuid : serviceUUIDList) {
                                log.debug("Complete device name : " + deviceName + "\nList of services : " +
                                        parcelUuid.getUuid().toString());
                                Log.d(TAG, "Complete device name : " + deviceName + "\nList of services : " + parcelUuid.getUuid().toString());
                            }
                            // Results without a device name are dropped before the model
                            // comparisons, which call methods on that name.
                            if (null == result.getDevice().getName()) {
                                return;
                            }
                            boolean isCompleteMessage;
                            // All three named models take the status byte from the 'a5' entry.
                            // Only one of them reports through onScaleDeviceFound here, using the
                            // passkey rule of the other callbacks; the other two are reported only
                            // through scaleFoundWithname.
                            if (result.getDevice().getName().equalsIgnoreCase("Obbetia GS485") ||
                                    result.getDevice().getName().equalsIgnoreCase("Obbetia BF710") || result.getDevice().getName().equalsIgnoreCase("SBF75")) {
                                for (ParcelUuid parcelUuid : serviceUUIDList) {
                                    if ((parcelUuid.getUuid().toString().charAt(4) == 'a') && (parcelUuid.getUuid().toString().charAt(5) == '5')) {
                                        advertisementByte = ScaleUtilities.getAdvertisementByte(parcelUuid.getUuid().toString().charAt(6), parcelUuid.getUuid().toString().charAt(7));
                                    }
                                }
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
                                // isCompleteMessage is the trust flag passed to
                                // scaleFoundWithname, and it stays false for the named models.
                                isCompleteMessage = false;
                            } else {
                                // Other scales are reported first, then the 'fe' entry is decoded.
                                if (BluetoothLeApi.this.mBleApiCallBacks != null) {
                                    BluetoothLeApi.this.mBleApiCallBacks.onScaleDeviceFound(result.getDevice(), result.getRssi(), advertisementRecords, false);
                                }
                                for (ParcelUuid parcelUuid : serviceUUIDList) {
                                    if ((parcelUuid.getUuid().toString().charAt(4) == 'f') && (parcelUuid.getUuid().toString().charAt(5) == 'e')) {
                                        advertisementByte = ScaleUtilities.getAdvertisementByte(parcelUuid.getUuid().toString().charAt(6), parcelUuid.getUuid().toString().charAt(7));
                                    }
                                }

                                // The trusted-list result is reported as the trust flag and
                                // decides whether a connect is attempted.
                                isCompleteMessage = BleUtilities.isTrustedDevice(mContext, result.getDevice().getName(), result.getDevice().getAddress());
                                Log.d(TAG, "Trusted Device: " + isCompleteMessage);
                                if (!isCompleteMessage) {
                                    // Connects only when the status byte is exactly 4 and fewer
                                    // than 50 devices are trusted; otherwise it reports 14 through
                                    // pairingCompletedForScale.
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

                            // Any value other than 1, 2 or 3 leaves both flags false.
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
                            // The unknown count uses the bits from 3 upward, so a value of 29
                            // gives 3.
                            int noOfUnknownMeasurement = BleUtilities.convertByteToInt(advertisementByte) / 8;
                            // Bit 2 alone gives the pairing flag.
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
                        // The non-scale families are only reported; no connect starts from this
                        // callback for them.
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

        // mContext is set before the checks, so a thrown exception leaves it assigned.
        mContext = context;

        // check for ble support.
        if (!context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE))
            throw new BleNotSupportedException("Ble is not supported by this device.");


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // check for ble enabling.
            final BluetoothManager bluetoothManager = (BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE);
            mBluetoothAdapter = bluetoothManager.getAdapter();
            if (mBluetoothAdapter == null || !mBluetoothAdapter.isEnabled())
                throw new BleNotEnableException("Bluetooth is not enabled.");

            // The scanner and settings are obtained here only in this constructor; the scan
            // methods fetch the scanner lazily when it is null.
            if (Build.VERSION.SDK_INT > 20) {
                if (null != mBluetoothAdapter) {
                    mBluetoothLeScanner = mBluetoothAdapter.getBluetoothLeScanner();
                    ScanSettings.Builder scanSettingsBuilder = new ScanSettings.Builder();
                    scanSettingsBuilder.setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY);
                    mScanSettings = scanSettingsBuilder.build();
                }
            }

            // Registered on the caller's context so that bond changes for the connected device
            // reach this instance.
            context.registerReceiver(mBondingBroadcastReceiver, new IntentFilter(BluetoothDevice.ACTION_BOND_STATE_CHANGED));

            //init SDK
            BleConstants.supportedScaleDevicesList = supportedScaleDevicesList;
            // Every family list is replaced in the static BleConstants fields, and all instances
            // share them.
            BleConstants.supportedBPDevicesList = supportedBPDevicesList;
            BleConstants.supportedActivityDevicesList = supportedActivityDevicesList;
            BleConstants.supportedGlucoseDevicesList = supportedGlucoseDevicesList;
            BleConstants.supportedPODevicesList = supportedPODevicesList;
            BleConstants.supportedTemperatureDevicesList = supportedTemperatureDevicesList;

            // Both handlers run on the main thread, so the delayed writes and discovery calls
            // posted to them run there too.
            mHandler = new Handler(mContext.getMainLooper());
            mHandlerPO = new Handler(mContext.getMainLooper());
        }

    }

    /**
     * action to write the characteristic.
     *
     * @param characteristic
     */
    public static boolean writeCharacteristic(Class<?> globalClass,
                                              BluetoothGatt gatt,
                                              BluetoothGattCharacteristic characteristic) {
        // Returns the result of gatt.writeCharacteristic and turns any exception, including one
        // from a null gatt, into false.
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
        // Each setter only stores the reference. The GATT and scan callbacks read the field when
        // each event arrives, so a listener set later takes effect from the next event.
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
        // Scans for scanPeriod seconds, where values of 0 or less become 1 s, so 10 gives 10000
        // ms. While a scan is running the call does nothing. No ScanFilter is passed, so devices
        // are filtered only by the name lists in the callbacks.
        log.debug("startScanningDevice-->scanPeriod : " + scanPeriod);
        int scanDuration = scanPeriod > 0 ? scanPeriod : 1;
        scanDuration = scanDuration * 1000;
        if (!mIsScanning) {
            // The stop runnable is kept in mScanHandlerCallback so that stopScanningDevice can
            // cancel it before it fires.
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

            // Posted even if the adapter turns out to be disabled below. The runnable then checks
            // isEnabled itself and does nothing.
            mHandler.postDelayed(mScanHandlerCallback, scanDuration);

            // mIsScanning is set only after a scan was actually started on an enabled adapter.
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
        // Starts a scan with no end time and reports onScanningStarted. It does nothing while
        // mIsScanning is set, and unlike the timed form it posts no stop runnable.
        log.debug("startScanningDevice");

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

                // onScanningStarted is sent only from this form; the timed and UUID forms start
                // scanning silently.
                if (mBleApiCallBacks != null)
                    mBleApiCallBacks.onScanningStarted();


            }
        }

    }

    /**
     * Restarts the scan periodically from the Timer thread, posted to the main thread, first after
     * 2 s and then every 6 s, stopping the scan before starting it again. A second call while the timer exists does
     * nothing.
     */
    public void startScanningDevices() {
        if (null == timer) {
            if (timerTask == null) {
                timerTask = new TimerTask() {
                    public void run() {
                        // Each tick posts to a fresh main-thread handler. The identity check drops
                        // ticks already queued when stopScanningDevices replaced or cleared
                        // timerTask, so a late tick cannot restart a stopped scan.
                        final TimerTask task = this;
                        new Handler(mContext.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                if (task != timerTask) {
                                    return;
                                }
                                try {
                                    // Stopping first clears mIsScanning, which lets
                                    // startScanningDevice begin again; without the stop the start
                                    // call would be ignored.
                                    stopScanningDevice();
                                    startScanningDevice();
                                } catch (Exception e) {
                                    log.error(TAG, "startScanningDevices" + e.getMessage());
                                }
                            }
                        });
                    }
                };
            }
            timer = new Timer();
            // The first restart comes 2 s after the call, then one every 6 s, for as long as the
            // timer exists.
            timer.scheduleAtFixedRate(timerTask, 2000, 6000);
        }
    }

    /**
     * Cancels the periodic restart first, then stops the current scan. Errors from the stop are
     * logged, so callers such as onConnectionStateChange never see them.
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
        // Starts a scan with no stop timer. On API 21 and above it uses an empty filter list, and
        // the UUID filter applies only to the legacy startLeScan. The first element of
        // serviceUuids is read for logging, so an empty array throws.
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

    public void stopScanningDevice() {
        // Cancels any pending timed stop, then stops the scan for the running API level and
        // reports onScanningStopped. With the adapter off nothing is stopped and mIsScanning keeps
        // its value.
        log.debug("stopScanningDevice");

        if (mScanHandlerCallback != null) {
            mHandler.removeCallbacks(mScanHandlerCallback);
        }

        if (mBluetoothAdapter != null) {
            //Check is needed to avoid exception when ble device is turned off on some devices.
            if (mBluetoothAdapter.isEnabled()) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    if (mBluetoothLeScanner == null) {
                        mBluetoothLeScanner = mBluetoothAdapter.getBluetoothLeScanner();
                    }

                    mBluetoothLeScanner.stopScan(mScanCallback);
                } else {
                    mBluetoothAdapter.stopLeScan(mLeScanCallback);
                }

                // Cleared only after a real stop, so start calls made while the adapter is off are
                // still ignored.
                mIsScanning = false;

                log.debug("Ble scanning stopped.");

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

        // connectGatt runs on the main looper with autoConnect false, so it makes one direct
        // attempt. All events of the new connection go to mBluetoothGattCallback, and
        // mBluetoothGatt is replaced when the posted runnable runs.
        if (device != null) {
            // Set before the post, so a second forceConnect skips connecting even while the
            // connect is still queued. disconnectDevice and a failed connect (133, 257) clear it.
            isConnectDeviceCalled = true;

            log.debug("connectDevice-->Connecting to device : " + device.getName());

            //UI thread connect
            Handler mainThreadHandler = new Handler(mContext.getMainLooper());
            Runnable myRunnable = new Runnable() {
                @Override
                public void run() {
                    mBluetoothGatt = device.connectGatt(mContext, false, mBluetoothGattCallback);
                }
            };
            mainThreadHandler.post(myRunnable);
        }
    }

    /**
     * Returns the current gatt, which is null before a connect and after any disconnect or failed
     * setup.
     */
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

        // Checks the system's connection state first, and an existing connection returns
        // STATUS_ACTIVE_CONNECTION_EXISTS. Otherwise it connects unless a connect is already
        // pending, and it returns STATUS_SUCCESS in both of those cases.
        Log.d(TAG, "forceConnect-->Device name : " + device.getName());
        log.debug("forceConnect-->Device name : " + device.getName());

        if (isDeviceConnected(device)) {
            return BleConstants.STATUS_ACTIVE_CONNECTION_EXISTS;
        } else {
            //this is check needed to avoid double connect
            if (!isConnectDeviceCalled) {
                connectDevice(device);
            }
        }

        return BleConstants.STATUS_SUCCESS;
    }

    /**
     * Disconnect from the device which is connected already.
     */
    public void disconnectDevice() {

        // Always clears the pending-connect guard. The gatt is disconnected, closed and dropped
        // only while mIsDeviceConnected is set and a gatt with a device exists.
        log.debug("disconnectDevice");

        isConnectDeviceCalled = false;

        if (BleConstants.mIsDeviceConnected) {
            //Sometimes at the hyper active condition the mBluetoothGatt become null
            if (mBluetoothGatt != null && mBluetoothGatt.getDevice() != null) {

                String deviceName = mBluetoothGatt.getDevice().getName();
                // The glucose poll is stopped before closing so it cannot report a drop for this
                // intended disconnect.
                invalidateGL50Timer();

                mBluetoothGatt.disconnect();
                mBluetoothGatt.close();
                mBluetoothGatt = null;

                log.debug("Disconnected with the device : " + deviceName);

            }
        }

    }

    public void removeBound(){

        // Removes the bond of the connected device by calling the removeBond method of
        // BluetoothDevice through reflection. It acts only while mIsDeviceConnected is set and the
        // device is bonded, and every failure is logged instead of thrown.
        try {
            if (BleConstants.mIsDeviceConnected) {
                BluetoothDevice device = mBluetoothGatt != null? mBluetoothGatt.getDevice() : null;

                if (device != null) {

                    if( device.getBondState() == BluetoothDevice.BOND_BONDED ){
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

        // Asks BluetoothManager for the GATT state of this exact device, so the answer reflects
        // the system's view rather than the BleConstants flags.
        BluetoothManager bluetoothManager = (BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE);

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

        // True only when a gatt exists, its device name is in the scale list, and the system
        // reports that device connected. Exceptions give false.
        log.debug(TAG + " isScaleDeviceConnected");

        try {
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
            log.error(TAG, "isScaleDeviceConnected => " + ex.getMessage());
        }

        return false;
    }

    /**
     * Store Services and Characteristics of connected device.
     */
    private void findSupportedGattServicesWithCharacteristics() {

        // Rebuilds the service tables for the connected device, then enables the family's data
        // characteristic. A missing required service or characteristic disconnects, closes and
        // drops the gatt, and setup ends there.
        log.debug("findSupportedGattServicesWithCharacteristics");

        if (mBluetoothGatt == null)
            return;

        // Cleared first, so the tables describe only the current connection even after an earlier
        // device.
        mGattServiceData.clear();
        mGattCharacteristics.clear();
        mGattCharacteristicData.clear();

        BleDeviceInfo bleDeviceInfo = new BleDeviceInfo();
        bleDeviceInfo.setDeviceName(mBluetoothGatt.getDevice().getName());
        bleDeviceInfo.setDevice(mBluetoothGatt.getDevice());

        // Loops through available GATT Services & Characteristics, get all the Services and display it in the list.
        List<BluetoothGattService> gattServices = mBluetoothGatt.getServices();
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
                // Services whose lookup returns the "Unknown Service" default are left out of all
                // three tables.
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

            // Every characteristic of a kept service goes into chars, but only those with a known
            // name go into the name table, so the two inner lists can differ in length.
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

            // One entry per kept service goes into each table, which keeps them index-aligned with
            // mGattServiceData.
            mGattCharacteristics.add(chars);
            mGattCharacteristicData.add(gattCharacteristicGroupData);

        }//End of for loop

        bleDeviceInfo.setServices(mGattServiceData);
        bleDeviceInfo.setCharacteristics(mGattCharacteristicData);

        if (mBluetoothGatt == null) {
            return;
        }

        // Scales enable notifications on ffe1, and the descriptor-write callback continues the
        // handshake from there.
        if (BleConstants.supportedScaleDevicesList.contains(mBluetoothGatt.getDevice().getName())) {

            //Scale related only
            BluetoothGattService scaleService = mBluetoothGatt.getService(UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb"));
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
                    // Activity devices enable notifications on fed1 in the fed0 service, with
                    // ignoreFirstNotification cleared so the first notification is parsed.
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

                    ignoreFirstNotification = false;
                    toggleCharacteristicNotification(mBluetoothGatt, activityCharacteristic, true, true);
                }
            }
        } else if (BleConstants.supportedBPDevicesList.contains(mBluetoothGatt.getDevice().getName())) {

            // BP, PO and temperature devices first capture their revision characteristics. The
            // firmware one comes from scanning every characteristic of every service, where the
            // last match wins, and the software one from the device-information service.
            if (gattServices.size() > 0){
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
                SoftwareRevisionString = deviceBusService.getCharacteristic(UUID.fromString(SupportedServices.CHARACTERISTIC_SoftwareRevisionString));
            }

            // BP devices are matched by prefix; for each matching entry the BP service and its
            // characteristic are fetched.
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

                    // BP sets the completed-and-disconnect flag, then enables indications rather
                    // than notifications on its characteristic.
                    BleConstants.isBloodPressureDataTransferCompletedAndDisConnect = true;

                    toggleCharacteristicNotification(mBluetoothGatt, bpCharacteristic, true, false);

                }
            } //End of for loop

        } else if (BleConstants.supportedGlucoseDevicesList.contains(mBluetoothGatt.getDevice().getName())) {

            //Glucose related only
            for (String deviceName : BleConstants.supportedGlucoseDevicesList) {

                //Added condition because the all the glucose type devices are having the same UUID only
                if (deviceName.startsWith(mBluetoothGatt.getDevice().getName())) {
                    // Glucose devices enable notifications on the measurement characteristic of
                    // the glucose service.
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

            // PO devices capture their own firmware and software characteristics in the same way
            // as BP.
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
                    // PO devices enable notifications on ff02 in the ff12 service.
                    // toggleCharacteristicNotification delays the descriptor write by 200 ms for
                    // this family.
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

            // Temperature devices capture their firmware and software characteristics in the same
            // way.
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
                    // Temperature devices enable indications on the temperature characteristic,
                    // and the descriptor write then starts the firmware read.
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

        // Turns on local delivery for the characteristic and writes its configuration descriptor
        // with the notification or indication value chosen by isNotification.
        log.debug("toggleCharacteristicNotification -- " + SupportedServices.lookup(characteristic.getUuid().toString(), "Unknown Service"));
        Log.d(TAG, "toggleCharacteristicNotification -- " + SupportedServices.lookup(characteristic.getUuid().toString(), "Unknown Service"));

        bluetoothGatt.setCharacteristicNotification(characteristic, true);

        final BluetoothGattDescriptor descriptor = characteristic.getDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"));

        // Without the configuration descriptor no write happens, so no onDescriptorWrite follows
        // and the family's setup chain stops here.
        if (descriptor == null)
            return;

        if (mUpdateContentListener != null) {
            mUpdateContentListener.onUpdateContent("\n\nEnabling notification for : " + characteristic.getUuid().toString());
        }

        if (isNotification) {
            descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        } else {
            descriptor.setValue(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
        }

        // The write is skipped while mBluetoothGatt is null, and it goes through the bluetoothGatt
        // argument.
        if (mBluetoothGatt != null) {
            //Pulse oximeter devices get the descriptor written with a delay
            if (BleConstants.supportedPODevicesList.contains(mBluetoothGatt.getDevice().getName())) {
                // PO descriptor writes run 200 ms later on mHandler; every other family writes at
                // once.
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

    /**
     * On fed1, a one-byte value calls getSleepData and sets the current task to sleep (0), while
     * longer values are history records. fed2 values are user settings, and other UUIDs are
     * ignored.
     */
    private void parseActivitySensorData(BluetoothGattCharacteristic characteristic) {
        // Created on first use with the activity callbacks set at that moment, then reused.
        if (null == mActivitySensorUtilities) {
            mActivitySensorUtilities = new ActivitySensorUtilities(this,mBleActivitySensorCallBacks);
        }

        if (characteristic.getUuid().toString().equals("0000fed1-494c-4f47-4943-544543480000")) {

            if (characteristic.getValue().length == 1) {
                getSleepData();

                currentAS80Task = 0;
            } else {
                mActivitySensorUtilities.parseActivityHistoryData(characteristic.getValue());
            }
        } else if (characteristic.getUuid().toString().equals("0000fed2-494c-4f47-4943-544543480000")) {

            mActivitySensorUtilities.parseActivityUserSettingsData(characteristic.getValue());
        }
    }

    private String parseGlucoseDeviceInformation(final BluetoothGattCharacteristic characteristic) {
        // Decodes the value as UTF-8 and trims it. A null characteristic gives an empty string.
        StringBuilder deviceSerialNumber = new StringBuilder();

        try {
            if (characteristic != null)
                deviceSerialNumber.append(new String(characteristic.getValue(), "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            log.error("error in parse serial number BLE : " + e);
        }

        String DeviceSerialNumber = deviceSerialNumber.toString();

        return DeviceSerialNumber.trim();
    }

    public boolean writeCharacteristics(byte[] data, UUID serviceUuid, UUID characteristicUuid) {
        // Looks up the characteristic under the given service, sets its value and starts a write.
        // It returns false with no gatt, no service or no characteristic, and otherwise the result
        // of starting the write.
        log.debug("onDescriptorWrite-->data :+" + Arrays.toString(data) + ",serviceUuid : " + serviceUuid.toString() + ", characteristicUuid :" + characteristicUuid.toString());
        boolean status = false;

        if (mBluetoothGatt != null) {
            BluetoothGattService localBluetoothGattService = mBluetoothGatt.getService(serviceUuid);
            if (localBluetoothGattService == null) {
                return false;
            }
            BluetoothGattCharacteristic characteristic = localBluetoothGattService.getCharacteristic(characteristicUuid);
            if (characteristic == null) {
                return false;
            }
            characteristic.setValue(data);
            status = mBluetoothGatt.writeCharacteristic(characteristic);
        }
        return status;
    }

    /**
     * Force disconnects from scale
     */
    public void forceDisconnect() {
        // Sends the model-specific disconnect command over the scale channel; nothing is sent when
        // no scale is connected, and the link closes only if the scale acts on the command.
        writeScaleDataToDevice(ScaleUtilities.getForceDisconnectBytesData(getConnectedScaleName()));
    }

    /**
     * Method calls removeDeviceFromTrustedList
     * from BleUtilities class to remove
     * a MAC Address from trusted devices.
     *
     * @param deviceName
     * @param macAddress
     */
    public void removeFromTrustedList(String deviceName, String macAddress) {
        // Trusted-list storage lives in BleUtilities and is keyed by mContext. The scan callbacks
        // read the same store and connect only to untrusted scales while it holds fewer than 50
        // entries.
        BleUtilities.removeDeviceFromTrustedList(mContext, deviceName, macAddress);
    }

    /**
     * Method gets Trusted list from
     * getTrustedDeviceList from BleUtilities class
     * and returns it.
     *
     * @return the trusted devices
     */
    public List<TrustedDevice> getTrustedList() {
        // Returns the list kept in BleUtilities for this context.
        return BleUtilities.getTrustedDeviceList(mContext);
    }

    /**
     * Method calls clear trusted device method
     * clearTrustedDeviceList of BleUtilities class
     */
    public void clearTrustedList() {
        // Empties the trusted store, so on the next scans every scale counts as untrusted again.
        BleUtilities.clearTrustedDeviceList(mContext);
    }

    /**
     * <p>
     * Method used to get the user list from the cached users in the scale.
     *
     * @return <b>1</b> if the operation has started, an error code otherwise.
     */
    public int getUsersList() {
        // Each scale command below builds its frame with ScaleUtilities for the connected scale's
        // name and sends it through writeScaleDataToDevice. Each returns STATUS_SUCCESS when the
        // write starts, STATUS_UNKNOWN_ERROR when it cannot, and STATUS_NO_CONNECTION_EXISTS
        // without a connected scale. Replies come back as ffe1 notifications.
        return writeScaleDataToDevice(ScaleUtilities.getUserListBytesData(getConnectedScaleName()));
    }

    /**
     * <p>
     * Method used to get the scale status for a <b>synced</b> user.
     *
     * @param timestampUTC User Timestamp.
     * @return <b>1</b> if the operation has started, an error code otherwise.
     */
    public int getScaleStatusForUser(long timestampUTC) {
        // The timestamp identifies the user; ScaleUtilities lays it out in the frame.
        return writeScaleDataToDevice(ScaleUtilities.getScaleStatusForUserBytesData(timestampUTC, getConnectedScaleName()));
    }

    /**
     * <p>
     * Method used to get the TX Power value used by Scale.
     *
     * @return <b>1</b> if the operation has started, an error code otherwise.
     */
    public int getTxPower() {
        return writeScaleDataToDevice(ScaleUtilities.getTxPowerBytesData(getConnectedScaleName()));
    }

    /**
     * <p>
     * Method used to set Slow Advertisement Interval (Step Duration).
     *
     * @param stepDuration Step duration;
     * @return <b>1</b> if the operation has started, an error code otherwise.
     */
    public int setSlowAdvertisementInterval(int stepDuration) {
        // The flag argument true selects the set form of the frame and false the get form, where
        // the duration passed is 0.
        return writeScaleDataToDevice(ScaleUtilities.getSlowAdvertisementBytesData(true, stepDuration, getConnectedScaleName()));
    }

    /**
     * <p>
     * Method used to get Slow Advertisement Interval (Step Duration).
     *
     * @return <b>1</b> if the operation has started, an error code otherwise.
     */
    public int getSlowAdvertisementInterval() {
        return writeScaleDataToDevice(ScaleUtilities.getSlowAdvertisementBytesData(false, 0, getConnectedScaleName()));
    }

    /**
     * <p>
     * Method used to get the Scale module version.
     *
     * @return <b>1</b> if the operation has started, an error code otherwise.
     */
    public int getModuleVersion() {
        return writeScaleDataToDevice(ScaleUtilities.getModuleVersionBytesData(getConnectedScaleName()));
    }

    /**
     * <p>
     * Method used to check if the User UUID Exist in the Users list in Memory (synced users).
     *
     * @param timestampUTC Timestamp UTC to check with.
     * @return <b>1</b> if the operation has started, an error code otherwise.
     */
    public int checkUserExists(long timestampUTC) {
        return writeScaleDataToDevice(ScaleUtilities.getCheckUserExistsBytesData(timestampUTC, getConnectedScaleName()));
    }

    /**
     * <p>
     * Method used to create new User.
     *
     * @param timestampUTC  32 bit time stamp
     * @param initials      Initials of the user.
     * @param dateDOB       Date Of Birth
     * @param height        Height of the user
     * @param gender        M = 0x4D, F = 0x46;
     * @param activityLevel Activity level
     */
    public int createUser(long timestampUTC, String initials, int[] dateDOB, int height, char gender, int activityLevel) {
        // The date of birth is passed as an int array and the gender as a character;
        // ScaleUtilities fixes their layout.
        return writeScaleDataToDevice(ScaleUtilities.getCreateUserBytesData(timestampUTC, initials, dateDOB, height, gender, activityLevel, getConnectedScaleName()));
    }

    /**
     * <p>
     * Method used to delete a user.
     *
     * @param timestampUTC 32 bit time stamp of the user to be deleted.
     * @return <b>1</b> if the operation has started, an error code otherwise.
     */
    public int deleteUser(long timestampUTC) {
        // Deletes the user identified by the timestamp.
        return writeScaleDataToDevice(ScaleUtilities.getDeleteUserBytesData(timestampUTC, getConnectedScaleName()));
    }

    /**
     * <p>
     * Method used to take measurement for a user.
     *
     * @param timestampUTC User Timestamp.
     * @return <b>1</b> if the operation has started, an error code otherwise.
     */
    public int takeUserMeasurement(long timestampUTC) {
        // The measurement result arrives later as a notification that ScaleUtilities parses.
        return writeScaleDataToDevice(ScaleUtilities.getTakeUserMeasurementBytesData(timestampUTC, getConnectedScaleName()));
    }

    /**
     * <p>
     * Method used to get measurements for a user.
     *
     * @param timestampUTC User Timestamp.
     * @return <b>1</b> if the operation has started, an error code otherwise.
     */
    public int getUserMeasurements(long timestampUTC) {
        return writeScaleDataToDevice(ScaleUtilities.getUserMeasurementsBytesData(timestampUTC, getConnectedScaleName()));
    }

    /**
     * <p>
     * Method used to delete all measurements for a user.
     *
     * @param timestampUTC User Timestamp.
     * @return <b>1</b> if the operation has started, an error code otherwise.
     */
    public int deleteUserMeasurements(long timestampUTC) {
        return writeScaleDataToDevice(ScaleUtilities.getDeleteUserMeasurementsBytesData(timestampUTC, getConnectedScaleName()));
    }

    /**
     * <p>
     * Method used to set target weight and threshold weight for the user.
     *
     * @param timeStamp               User Timestamp.
     * @param targetWeightInPounds    Target weight per user in pounds.
     * @param thresholdWeightInPounds Threshold weight per user in pounds.
     * @param thresholdDateTime       Timestamp to indicate for how long a declared threshold is valid.
     */
    public int setUserWeight(long timeStamp, float targetWeightInPounds, float thresholdWeightInPounds, long thresholdDateTime) {
        // Target and threshold weights are in pounds; thresholdDateTime limits how long the
        // threshold holds.
        return writeScaleDataToDevice(ScaleUtilities.getSetUserWeightBytesData(timeStamp, targetWeightInPounds, thresholdWeightInPounds, thresholdDateTime, getConnectedScaleName()));
    }

    /**
     * <p>
     * Method used to get target weight and threshold weight for the user.
     *
     * @param timeStamp User Timestamp.
     * @return <b>1</b> if the operation has started, an error code otherwise.
     */
    public int getUserWeightAndBodyFat(long timeStamp) {
        return writeScaleDataToDevice(ScaleUtilities.getUserWeightAndBodyFatBytesData(timeStamp, getConnectedScaleName()));
    }

    /**
     * <p>
     * Method used to get "Published As Unknowns" measurements list.
     *
     * @return <b>1</b> if the operation has started, an error code otherwise.
     */
    public int getUnknownMeasurements() {
        return writeScaleDataToDevice(ScaleUtilities.getUnknownMeasurementsBytesData(getConnectedScaleName()));
    }

    /**
     * <p>
     * Method used to store a measurement as unknown.
     *
     * @param timeStamp          User Timestamp.
     * @param weightInPounds     Weight in pounds.
     * @param impedanceReference Impedance reference value.
     * @return <b>1</b> if the operation has started, an error code otherwise.
     */
    public int saveAsUnknownMeasurementWithtimestamp(int timeStamp, float weightInPounds, int impedanceReference) {
        // Takes an int timestamp, unlike the long timestamps of the user commands.
        return writeScaleDataToDevice(ScaleUtilities.getSaveAsUnknownMeasurementWithtimestampBytesData(timeStamp, weightInPounds, impedanceReference, getConnectedScaleName()));
    }

    /**
     * <p>
     * Method used to delete "Published As Unknowns" measurements for the user.
     *
     * @param timeStamp User Timestamp.
     * @return <b>1</b> if the operation has started, an error code otherwise.
     */
    public int deleteUnknownMeasurement(int timeStamp) {
        return writeScaleDataToDevice(ScaleUtilities.getDeleteUnknownMeasurementBytesData(timeStamp, getConnectedScaleName()));
    }

    /**
     * <p>
     * Method used to store a measurement as a guest measurement with associated initials.
     *
     * @param initials           Initials of the guest.
     * @param dateDOB            Date Of Birth.
     * @param height             Height.
     * @param gender             M = 0x4D, F = 0x46;
     * @param activityLevel      Activity level.
     * @param impedanceReference Impedance reference value .
     */
    public int takeGuestMeasurementWithInitials(String initials, int[] dateDOB, int height, char gender, int activityLevel, int impedanceReference) {
        // No user timestamp is needed; the guest is described by initials and body data.
        return writeScaleDataToDevice(ScaleUtilities.getTakeGuestMeasurementWithInitialsBytesData(initials, dateDOB, height, gender, activityLevel, impedanceReference, getConnectedScaleName()));
    }

    /**
     * <p>
     * Method used to set current local time on the scale.
     */
    public int setDateTime() {
        // The frame builder takes no time argument, so the time is chosen when the frame is built.
        return writeScaleDataToDevice(ScaleUtilities.getSetDateTimeBytesData(getConnectedScaleName()));
    }

    /**
     * <p>
     * Method used to assign measurement to user
     *
     * @param timestampUTC       User Timestamp.
     * @param measuredTimeStamp  Measurement timestamp.
     * @param measuredWeightInLb Measured weight in Lb
     * @param sensorType         Sensor type.
     * @param measuredZ1         Measured impedance
     * @return <b>1</b> if the operation has started, an error code otherwise.
     */
    public int assignMeasurementToUser(long timestampUTC, int measuredTimeStamp, float measuredWeightInLb, int sensorType, int measuredZ1) {
        // Links a stored measurement to a user by both timestamps, together with the weight,
        // sensor type and impedance values.
        return writeScaleDataToDevice(ScaleUtilities.getAssignMeasurementToUserBytesData(timestampUTC, measuredTimeStamp, measuredWeightInLb, sensorType, measuredZ1, getConnectedScaleName()));
    }

    /**
     * <p>
     * Method used to set scale unit of measurement.
     *
     * @return <b>1</b> if the operation has started, an error code otherwise.
     */
    public int setUnit(int unitOfMeasure) {
        return writeScaleDataToDevice(ScaleUtilities.getSetUnitBytesData(unitOfMeasure, getConnectedScaleName()));
    }

    /**
     * <p>
     * Method used to set Refer Definition To Weight Threshold.
     *
     * @return <b>1</b> if the operation has started, an error code otherwise.
     */
    public int setReferDefinitionToWeightThreshold(float highBoundaryPounds, float lowBoundaryPounds) {
        return writeScaleDataToDevice(ScaleUtilities.getSetReferDefinitionToWeightThresholdBytesData(highBoundaryPounds, lowBoundaryPounds, getConnectedScaleName()));
    }

    /**
     * <p>
     * Method used to change user with old UUID.
     *
     * @param oldUserUUID Old user UUID.
     * @param newUserUUID New user UUID.
     * @return <b>1</b> if the operation has started, an error code otherwise.
     */
    public int changeUserFromOldUUID(long oldUserUUID, long newUserUUID) {
        // Moves the user stored under the old id to the new one.
        return writeScaleDataToDevice(ScaleUtilities.getChangeUserFromOldUUID(oldUserUUID, newUserUUID, getConnectedScaleName()));
    }

    /**
     * <p>
     * To update user with init,dob,gender,actlevel
     *
     * @param timestampUTC  32 bit time stamp
     * @param initials      Initials of the user.
     * @param dateDOB       Date Of Birth
     * @param height        Height of the user
     * @param gender        M = 0x4D, F = 0x46;
     * @param activityLevel Activity level
     */

    public int updateUser(long timestampUTC, String initials, int[] dateDOB, int height, char gender, int activityLevel) {
        // Same argument layout as createUser, applied to an existing user.
        return writeScaleDataToDevice(ScaleUtilities.getUpdateUserBytesDate(timestampUTC, initials, dateDOB, height, gender, activityLevel, getConnectedScaleName()));
    }

    /**
     * <p>
     * To get scale sleep status
     *
     */
    public int getScaleSleepStatus() {
        return writeScaleDataToDevice(ScaleUtilities.getScaleSleepStatusBytesData(getConnectedScaleName()));
    }

    /**
     * <p>
     * To get scale user info
     *
     */
    public int getUserInfo(long timestampUTC) {
        return writeScaleDataToDevice(ScaleUtilities.getUserInfoBytesData(timestampUTC, getConnectedScaleName()));
    }

    /**
     * <p>
     * To get scale RemoteTimeStamp
     *
     */
    public int getRemoteTimeStamp() {
        return writeScaleDataToDevice(ScaleUtilities.getRemoteTimeStampBytesData(getConnectedScaleName()));
    }

    /**
     * <p>
     * Method used to write data to the scale.</p>
     *
     * @return 1 if the write was initiated, 15 if it failed, 4 if no scale is connected.
     */
    public int writeScaleDataToDevice(byte[] data) {
        // Requires a scale connection confirmed by the system. Writes go to ffe1 in service ffe0,
        // the same channel that carries the handshake bytes.
        log.debug("writeScaleDataToDevice-->data :" + Arrays.toString(data));
        int response;
        if (isScaleDeviceConnected()) {
            boolean writeSuccess = writeCharacteristics(data, UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb"), UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb"));
            response = writeSuccess ? BleConstants.STATUS_SUCCESS : BleConstants.STATUS_UNKNOWN_ERROR;
        } else {
            response = BleConstants.STATUS_NO_CONNECTION_EXISTS;
        }
        return response;
    }

    public void send_acknowledgement(byte[] recievedData) {
        // Builds a five-byte reply: a header chosen by model group, 0xF1, then bytes 1 to 3 of the
        // received frame echoed back. recievedData needs at least four bytes, or reading index 3
        // throws. Unlike writeScaleDataToDevice, it does not check the connection first.
        log.debug("send_acknowledgement-->recievedData :" + Arrays.toString(recievedData));
        byte[] data = new byte[5];

        if (getConnectedScaleName().equalsIgnoreCase("Obbetia GS485") ||
                getConnectedScaleName().equalsIgnoreCase("SBF75") ||
                getConnectedScaleName().equalsIgnoreCase("Obbetia BF710")) {
            data[0] = (byte) 0xe7;
        } else {
            data[0] = (byte) 0xf7;
        }
        data[1] = (byte) 0xf1;
        data[2] = recievedData[1];
        data[3] = recievedData[2];
        data[4] = recievedData[3];
        writeCharacteristics(data, UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb"), UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb"));
    }

    public void startReadingStepHistoryData() {
        // Step history starts at day 0, and each fed1 notification then requests the next day.
        readHistoryStepData(0);
    }

    public void readHistoryStepData(int dayNumber) {
        // Writes the day number as one byte, so only its low eight bits reach the device, and 128
        // becomes -128. Setting historyStepDataTaskRunning makes the next fed1 notification
        // continue the transfer.
        if (mBluetoothGatt == null) return;

        BluetoothGattService service = mBluetoothGatt.getService(UUID.fromString("0000fed0-494c-4f47-4943-544543480000"));
        if (service == null) {
            return;
        }

        BluetoothGattCharacteristic characteristic = service.getCharacteristic(UUID.fromString("0000fed1-494c-4f47-4943-544543480000"));
        if (characteristic == null) {
            return;
        }

        historyStepDataTaskRunning = true;
        characteristic.setValue(new byte[]{(byte) dayNumber});
        characteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
        mBluetoothGatt.writeCharacteristic(characteristic);
    }

    public void startReadingSleepHistoryData() {
        // Reports the start, then requests from the current sleep counter.
        // mBleActivitySensorCallBacks must be set, or this call throws.
        mBleActivitySensorCallBacks.onStartReadingSleepData();
        readHistorySleepData(0);
    }

    public void readHistorySleepData(int dayNumber) {
        if (mBluetoothGatt == null) return;

        BluetoothGattService service = mBluetoothGatt.getService(UUID.fromString("0000fed0-494c-4f47-4943-544543480000"));
        if (service == null) {
            return;
        }

        BluetoothGattCharacteristic characteristic = service.getCharacteristic(UUID.fromString("0000fed1-494c-4f47-4943-544543480000"));
        if (characteristic == null) {
            return;
        }

        // The sleep offset is split into seven-bit parts: the low seven bits with bit 7 set, then
        // the remaining bits. Offset 36 gives 0xA4, 0x00, and offset 144 gives 0x90, 0x01.
        historySleepDataTaskRunning = true;
        byte[] data = new byte[2];
        // the request is built from the sleep day counter, not from the argument
        data[0] = (byte) ((mActivitySleepDaysCounter & 0x7F) + 0x80);
        data[1] = (byte) (mActivitySleepDaysCounter >> 7);
        characteristic.setValue(data);
        characteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
        mBluetoothGatt.writeCharacteristic(characteristic);
    }


    /**
     * Both helpers delegate to mActivitySensorUtilities, which parseActivitySensorData creates on
     * first use, so the field must be set before either is called.
     */
    public void getSleepData() {
        mActivitySensorUtilities.getSleepForParticularTime(0);
    }

    public void getStepData() {
        mActivitySensorUtilities.getStepForParticularDay(0);
    }

    // Set User settings with goal
    public void setUserSettingWithGoal(int goal, int strideCm, int caloriesPerStep, int bmr, int over100PctGoal, int clockFormat24Hr, int distanceUnit, int goalUnit) {
        // Passes the settings to ActivitySensorUtilities. onCharacteristicWrite reports the result
        // when currentAS80Task is 2.
        mActivitySensorUtilities.setUserSettingWithGoal(goal, strideCm, caloriesPerStep, bmr, over100PctGoal, clockFormat24Hr, distanceUnit, goalUnit);
    }

    // Set Alaram
    public void setAlaram(boolean isAlaramSet, Date date) {
        // Passes the alarm to ActivitySensorUtilities. onCharacteristicWrite reports success when
        // currentAS80Task is 3.
        mActivitySensorUtilities.setAlaram(isAlaramSet, date);
    }

    /**
     * Creates myTimer if a stop cleared it and schedules a fresh MyTimerTask 3 s ahead, with a
     * period of SampleTime seconds. The task cancels itself after one run, so it acts as a single
     * delayed retry.
     */
    private void reScheduleTimer(int SampleTime) {
        if (myTimer == null) {
            myTimer = new Timer();
        }
        myTimerTask = new MyTimerTask();
        myTimer.schedule(myTimerTask, 3000L, SampleTime * 1000L);
    }

    /**
     * Cancels both and clears them; the next reScheduleTimer builds a new Timer, since a cancelled
     * one cannot be reused.
     */
    private void stopTimer() {
        if (myTimer != null) {
            myTimer.purge();
            myTimer.cancel();
            myTimer = null;
        }

        if (myTimerTask != null) {
            myTimerTask.cancel();
            myTimerTask = null;
        }
    }

    /**
     * Same pattern for scales, with the first run 500 ms after the write.
     */
    private void reScaleScheduleTimer(int SampleTime) {

        Log.d(TAG, "reScaleScheduleTimer");
        if (myScaleTimer == null) {
            myScaleTimer = new Timer();
        }
        myScaleTimerTask = new MyScaleTimerTask();
        myScaleTimer.schedule(myScaleTimerTask, 500L, SampleTime * 1000L);
    }

    /**
     * Called when a scale notification arrives, so the pending resend never fires once the scale
     * has answered.
     */
    private void stopScaleTimer() {
        Log.d(TAG, "stopScaleTimer");
        if (myScaleTimer != null) {
            myScaleTimer.purge();
            myScaleTimer.cancel();
            myScaleTimer = null;
        }

        if (myScaleTimerTask != null) {
            myScaleTimerTask.cancel();
            myScaleTimerTask = null;
        }
    }

    /**
     * @return the connected device name, or an empty string if none is known
     */
    public String getConnectedScaleName() {
        // Returns BleConstants.connectedDeviceName unless it is null, empty or the text "null" in
        // any case, all of which give an empty string. The scale frame builders and
        // send_acknowledgement use it to pick the frame format.
        Log.d(TAG, "getConnectedScaleName-->BleConstants.connectedDeviceName: " + BleConstants.connectedDeviceName);
        String connectedScaleName = "";
        if (BleConstants.connectedDeviceName != null && !BleConstants.connectedDeviceName.equalsIgnoreCase("null") && BleConstants.connectedDeviceName.length() > 0) {
            connectedScaleName = BleConstants.connectedDeviceName;
        }
        Log.d(TAG, "getConnectedScaleName-->connectedScaleName: " + connectedScaleName);
        return connectedScaleName;
    }

    /**
     * @return the number of devices connected over GATT
     */
    public int getConnectedDevices() {
        // Counts every GATT connection the system reports, not only those made by this class. It
        // returns 0 when the manager is unavailable.
        BluetoothManager bluetoothManager = (BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE);
        if (bluetoothManager == null) return 0;
        else {
            return bluetoothManager.getConnectedDevices(BluetoothProfile.GATT).size();
        }
    }

    /**
     * <p>
     * Method used to retrieve the name of a BLE device.</p>
     *
     * @param scanResult The scan result, may be null.
     * @param records    The parsed advertisement records.
     * @return The trimmed device name, or an empty string.
     */
    private String getDeviceName(ScanResult scanResult, List<AdvertisementRecord> records) {
        // Tries the scan record's name, then the device's own name, then the first advertisement
        // record of type 9. null becomes an empty string and the result is trimmed, and any
        // exception also gives an empty string. The legacy scan passes a null ScanResult, so only
        // the records are used there.
        String deviceName = null;
        try {
            if (scanResult != null) {
                deviceName = scanResult.getScanRecord().getDeviceName();
                if (deviceName == null) {
                    deviceName = scanResult.getDevice().getName();
                }
            }
            if (deviceName == null) {
                // fall back to the complete local name record (type 0x09) of the advertisement
                for (AdvertisementRecord record : records) {
                    if (record.getType() == 9) {
                        deviceName = AdvertisementRecord.getName(record);
                        break;
                    }
                }
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
            deviceName = "";
        }

        return (deviceName != null ? deviceName : "").trim();
    }

    public Queue<Request> initGatt() {
        // LinkedList.push inserts at the head and nextRequest polls from the head, so requests run
        // in reverse push order: RACP indications first, then context notifications when that
        // characteristic exists, then measurement notifications.
        LinkedList<Request> initQueue = new LinkedList<>();
        initQueue.push(Request.newEnableNotificationsRequest(mGlucoseMeasurementCharacteristic));
        if (mGlucoseMeasurementContextCharacteristic != null) {
            initQueue.push(Request.newEnableNotificationsRequest(mGlucoseMeasurementContextCharacteristic));
        }
        initQueue.push(Request.newEnableIndicationsRequest(mRecordAccessControlPointCharacteristic));

        return initQueue;
    }

    public boolean isRequiredServiceSupported(final BluetoothGatt gatt) {
        // Caches the glucose and serial characteristics from the two services. The context
        // characteristic is optional, and the other three are required for the true result.
        final BluetoothGattService glucoseService = gatt.getService(GLS_SERVICE_UUID);
        if (glucoseService != null) {
            mGlucoseMeasurementCharacteristic = glucoseService.getCharacteristic(GM_CHARACTERISTIC);
            mGlucoseMeasurementContextCharacteristic = glucoseService.getCharacteristic(GM_CONTEXT_CHARACTERISTIC);
            mRecordAccessControlPointCharacteristic = glucoseService.getCharacteristic(RACP_CHARACTERISTIC);
        }

        final BluetoothGattService glucoseDeviceInfoService = gatt.getService(GLS_DEVICE_INFO_UUID);
        if (glucoseDeviceInfoService != null) {
            mSerialNumberCharacteristic = glucoseDeviceInfoService.getCharacteristic(SERIAL_NUMBER_CHARACTERISTIC);
        }

        boolean supported = mGlucoseMeasurementCharacteristic != null &&
                mRecordAccessControlPointCharacteristic != null && mSerialNumberCharacteristic != null;

        return supported;
    }

    private boolean ensureServiceChangedEnabled(final BluetoothGatt gatt) {
        // Returns true only when the bonded device exposes Service Changed and the indication
        // descriptor write started; that write's completion then drives nextRequest. Any false
        // result makes the caller run nextRequest itself.
        if (gatt == null)
            return false;

        // If the device is not bonded no indication will arrive
        final BluetoothDevice device = gatt.getDevice();
        if (device.getBondState() != BluetoothDevice.BOND_BONDED) {
            // Service Changed indications will not be send
            return false;
        }

        final BluetoothGattService gas = gatt.getService(GENERIC_ATTRIBUTE_SERVICE);
        if (gas == null)
            return false;

        final BluetoothGattCharacteristic scc = gas.getCharacteristic(SERVICE_CHANGED_CHARACTERISTIC);
        if (scc == null)
            return false;

        Log.i(TAG, "Service Changed characteristic found on a bonded device");
        log.debug("Service Changed characteristic found on a bonded device");
        return enableIndications(scc);
    }

    protected final boolean enableIndications(final BluetoothGattCharacteristic characteristic) {
        // Requires the indicate property and the configuration descriptor, and returns whether the
        // descriptor write started. Without the descriptor it returns false after local delivery
        // was already turned on.
        if (mBluetoothGatt == null || characteristic == null)
            return false;

        if ((characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_INDICATE) == 0)
            return false;

        mBluetoothGatt.setCharacteristicNotification(characteristic, true);
        final BluetoothGattDescriptor descriptor = characteristic
                .getDescriptor(CLIENT_CHARACTERISTIC_CONFIG_DESCRIPTOR_UUID);
        if (descriptor != null) {
            descriptor.setValue(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
            Log.d(TAG, "Enabling indications for " + characteristic.getUuid());
            Log.d(TAG, "gatt.writeDescriptor(" + CLIENT_CHARACTERISTIC_CONFIG_DESCRIPTOR_UUID + ", value=0x02-00)");
            log.debug("Enabling indications for " + characteristic.getUuid());
            return mBluetoothGatt.writeDescriptor(descriptor);
        }
        return false;
    }

    protected final boolean enableNotifications(final BluetoothGattCharacteristic characteristic) {
        // Same as enableIndications but needs the notify property and writes the notification
        // value.
        if (mBluetoothGatt == null || characteristic == null)
            return false;

        if ((characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) == 0)
            return false;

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
        // Takes one queued request per call, and mInitQueue must already be filled by initGatt. An
        // empty queue ends setup once by reading the serial number.
        final Request request = mInitQueue.poll();

        if (request == null) {
            if (mInitInProgress) {
                mInitInProgress = false;
                readCharacteristic(mSerialNumberCharacteristic);
            }
            return;
        }
        // While the device is not bonded, the polled request is dropped rather than retried. Setup
        // then restarts only through a new service discovery, which the bond receiver starts for
        // glucose devices.
        int bondState = mBluetoothGatt.getDevice().getBondState();
        if (bondState == BluetoothDevice.BOND_BONDED) {
            log.debug("nextRequest() : Device BONDED");
            // A request whose enable call fails writes no descriptor, so no onDescriptorWrite
            // arrives and the queue stops at that point.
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
     * An immutable description of one GATT operation for the glucose setup queue. Its value is
     * used only by WRITE requests.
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
        // Writes op code 4 with operator 1 to RACP 600 ms later. The reply arrives as an
        // indication with op code 5 and is reported through onGlucoseMeasurementCountReceived.
        if (mRecordAccessControlPointCharacteristic == null) {
            return;
        }
        final BluetoothGattCharacteristic characteristic = mRecordAccessControlPointCharacteristic;
        // Op code 4: report number of stored records, operator 1: all records
        setOpCode(characteristic, 4, 1);
        // The value is set now but written on mHandler later, so a request made in between changes
        // what this write sends.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                writeCharacteristic(characteristic);
            }
        }, 600);
    }

    public void getLastRecord() {
        // Uses op code 1 with operator 6. The record arrives as a measurement notification,
        // followed by a RACP indication that onCharacteristicChanged treats as completion.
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
        // Uses op code 1 with operator 1. All stored records arrive as notifications, and the
        // closing RACP indication reports completion with the full map.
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
        // Builds a seven-byte request: op code 1, operator 4, filter type 1, then the two sequence
        // numbers low byte first, so the range includes both ends.
        if (mRecordAccessControlPointCharacteristic == null) {
            return;
        }
        final BluetoothGattCharacteristic characteristic = mRecordAccessControlPointCharacteristic;
        // convertIntToHexFormatString must give at least four hex digits with the high byte first.
        // For "012C", m1 is 0x01 and m2 is 0x2C, written as 0x2C, 0x01.
        String m_str = BleUtilities.convertIntToHexFormatString(m, false);
        String n_str = BleUtilities.convertIntToHexFormatString(n, false);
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
        // Returns false without a gatt, without a characteristic, or when the characteristic lacks
        // the read property; otherwise it returns whether the read started.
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
        // Accepts characteristics with either write property and writes with their current write
        // type.
        if (mBluetoothGatt == null || characteristic == null)
            return false;

        final int properties = characteristic.getProperties();
        if ((properties & (BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE)) == 0)
            return false;

        Log.d(TAG, "Writing characteristic " + characteristic.getUuid());
        Log.d(TAG, "gatt.writeCharacteristic(" + characteristic.getUuid() + ")");
        return mBluetoothGatt.writeCharacteristic(characteristic);
    }

    private void setOpCode(final BluetoothGattCharacteristic characteristic, final int opCode, final int operator,
                           final Integer... params) {
        // The value is 2 bytes long, or 3 plus 2 per parameter when parameters are given: op code,
        // operator, filter type 1, then each parameter as a little-endian 16-bit value. (1, 4, 10,
        // 20) gives 1, 4, 1, 10, 0, 20, 0.
        int size = 2;
        if (params.length > 0)
            size += 1 + params.length * 2;
        final byte[] value = new byte[size];
        // setValue with a format writes into the current array, so the array is set first to fix
        // the length.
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
                characteristic.setValue(i, BluetoothGattCharacteristic.FORMAT_UINT16, offset);
                offset += 2;
            }
        }
    }

    public void invalidateGL50Timer() {
        // Cancels the task and the timer and clears both, so the next glucose connect can start a
        // fresh poll. Calls made once they are cleared do nothing.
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
        // Builds a ten-byte frame: a command byte, year minus 2000, month plus 1 (Calendar months
        // start at 0), day, hour, minute, three 0x05 bytes and a check byte. It also puts
        // po60Options in the first-response mode.
        po60Options = PO60Options.getMeasurementDataPO60;
        Log.d("PO60Options", String.valueOf(po60Options));

        Calendar calendar = Calendar.getInstance();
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
        // The check byte is the sum of all earlier bytes, where the three 0x05 bytes give the 0xF
        // term, cut to its low seven bits. Fields summing to 100 give 100 + 0x83 + 15 = 246, and
        // 246 & 0x7F = 118.
        byte penultimateByte = (byte) (BleUtilities.convertByteToInt((byte) checksum) & 0x7f);
        Log.d("penultimateByte", String.valueOf(BleUtilities.convertByteToInt(penultimateByte)) + " : " + Integer.toBinaryString(penultimateByte));

        measurementDataRequest[9] = penultimateByte;
        // This local array shadows the record field, so writing the date leaves the collected PO
        // records as they were.
        byte[] finalByteArray = new byte[measurementDataRequest.length];
        for (int i = 0; i < measurementDataRequest.length; i++) {
            finalByteArray[i] = measurementDataRequest[i];
        }
        Log.d("connectiondata_d", String.valueOf(connectionData));
        // The frame goes through a hex string and back before writeData, which yields the same
        // bytes to write.
        String dataWrittenOnDevice = BleUtilities.bytesToHex(finalByteArray);
        writeData(BleUtilities.hexStringToByteArray(dataWrittenOnDevice));

        return finalByteArray;
    }

    private boolean writeData(byte[] buffer) {
        // Writes to ff01 in the ff12 service 10 ms later. A missing service or characteristic
        // drops the gatt and returns false, and true means only that the write was scheduled.
        if (mBluetoothGatt != null) {
            BluetoothGattService service = mBluetoothGatt.getService(UUID.fromString("0000ff12-0000-1000-8000-00805f9b34fb"));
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
        // Clears the collected records and switches to record mode before the request is written.
        finalByteArray = null;
        po60Options = PO60Options.getNextMeasuremenDataPO60;
        byte[] measurementDataRequest = new byte[3];
        measurementDataRequest[0] = (byte) 0x99;
        measurementDataRequest[1] = (byte) 0x00;
        measurementDataRequest[2] = (byte) 0x19;

        // The local array shadows the field, which stays null until the first record that starts
        // with 0xE9 arrives.
        byte[] finalByteArray = new byte[measurementDataRequest.length];
        for (int i = 0; i < measurementDataRequest.length; i++) {
            finalByteArray[i] = measurementDataRequest[i];
        }
        Log.d("getMeasurementdata", Arrays.toString(finalByteArray));
        return writeData(finalByteArray);
    }

    /**
     * Asks for the following batch of records; onCharacteristicChanged calls it after every 12th
     * record notification.
     */
    public void getNextMeasuremenDataPO60() {
        byte[] measurementDataRequest = new byte[3];
        measurementDataRequest[0] = (byte) 0x99;
        measurementDataRequest[1] = (byte) 0x01;
        measurementDataRequest[2] = (byte) 0x1a;

        byte[] finalByteArray = new byte[measurementDataRequest.length];
        for (int i = 0; i < measurementDataRequest.length; i++) {
            finalByteArray[i] = measurementDataRequest[i];
        }
        // The mode is set again so replies go on being treated as records.
        po60Options = PO60Options.getNextMeasuremenDataPO60;
        writeData(finalByteArray);
    }

    /**
     * Starts the revision chain for one exact device name per family. BP, PO and temperature each
     * read their firmware characteristic, and onCharacteristicRead follows with the software read.
     * Other names, or a null firmware characteristic, read nothing.
     */
    public void readFirmwareSoftware() {
        if (mBluetoothGatt == null) {
            return;
        }
        // The device name is used for the log entry and the comparisons below, so a device with no
        // name throws here.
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

    /**
     * Maps the three bond states to their names for logs. Any other value gives UNKNOWN, including
     * the -1 default used when the extra is missing.
     */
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
     * Runs on the Timer thread, not on mHandler. It reads mBluetoothGatt once and does nothing
     * when that field has been cleared.
     */
    private class GL50EvoTimerTask extends TimerTask {
        public void run() {
            Log.i("ARVEN", "GL50Evo timer started...");
            // Reads the field once so the checks below use one gatt even if a callback clears the
            // field meanwhile.
            final BluetoothGatt currentGatt = mBluetoothGatt;
            if (currentGatt == null) {
                return;
            }
            BluetoothDevice bluetoothDevice = currentGatt.getDevice();
            if (bluetoothDevice != null) {
                // When the system no longer reports the device connected, it recomputes
                // connectedDevices and clears the general, scale, BP, activity and glucose flags.
                // When glucoseMeasurementsList holds exactly one entry, it also reports completion
                // with false and stops itself; otherwise it keeps polling every 400 ms.
                if (!isDeviceConnected(bluetoothDevice)) {
                    BluetoothManager bluetoothManager = ((BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE));
                    List<BluetoothDevice> connectedDevices = bluetoothManager.getConnectedDevices(BluetoothProfile.GATT);
                    if (bluetoothDevice != null && bluetoothDevice.getName() != null &&
                            bluetoothDevice != null) {
                        if (connectedDevices.size() > 0) {
                            for (BluetoothDevice connectedDevice : connectedDevices) {
                                if (bluetoothDevice.getName().equals(connectedDevice.getName()) &&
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
                    BleConstants.mIsAllInfoReceived = false;
                    BleConstants.mIsDeviceConnected = false;
                    BleConstants.mIsScaleConnected = false;
                    BleConstants.mIsBPDeviceConnected = false;
                    BleConstants.mIsAS80Connected = false;
                    BleConstants.mIsGlucoseDeviceConnected = false;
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

    private class MyTimerTask extends TimerTask {
        /**
         * Runs once, 3 s after a history request was written. If that request is still unanswered
         * it sends it again, with sleep taking precedence over steps, and then cancels itself.
         */
        public void run() {
            log.debug("Into timer stepStatusFlag: " + stepStatusFlag + " sleepStatusFlag : " + sleepStatusFlag + " sleepTransferStatus : " + historySleepDataTaskRunning + " stepTransferStatus : " + historyStepDataTaskRunning);

            // The status flags are cleared by the answering notification, so a request that was
            // answered leads to no repeat.
            if (sleepStatusFlag && historySleepDataTaskRunning) {
                readHistorySleepData(mActivitySleepDaysCounter);
            } else if (stepStatusFlag && historyStepDataTaskRunning) {
                readHistoryStepData(mActivityStepDaysCounter);
            }
            cancel();
        }
    }
}
