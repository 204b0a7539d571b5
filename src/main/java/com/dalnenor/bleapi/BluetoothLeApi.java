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

public class BluetoothLeApi {

    /**
     * Filter type values sent with a Record Access Control Point request: 1 selects records by
     * sequence number and 2 by user facing time.
     */
    private static final int FILTER_TYPE_SEQUENCE_NUMBER = 1;
    private static final int FILTER_TYPE_USER_FACING_TIME = 2;

    /**
     * Standard 16-bit Bluetooth UUIDs on the base UUID: 0x1808 is the Glucose service and 0x180A
     * the Device Information service.
     */
    public final static UUID GLS_SERVICE_UUID = UUID.fromString("00001808-0000-1000-8000-00805f9b34fb");
    public final static UUID GLS_DEVICE_INFO_UUID = UUID.fromString("0000180A-0000-1000-8000-00805f9b34fb");

    private static final String TAG = BluetoothLeApi.class.getSimpleName();

    /**
     * Writing the Client Characteristic Configuration descriptor (0x2902) is what turns on
     * notifications or indications for a characteristic.
     */
    private static final UUID CLIENT_CHARACTERISTIC_CONFIG_DESCRIPTOR_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    /**
     * The Service Changed characteristic (0x2A05) sits in the Generic Attribute service (0x1801).
     */
    private static final UUID GENERIC_ATTRIBUTE_SERVICE = UUID.fromString("00001801-0000-1000-8000-00805f9b34fb");
    private static final UUID SERVICE_CHANGED_CHARACTERISTIC = UUID.fromString("00002A05-0000-1000-8000-00805f9b34fb");

    /**
     * Glucose profile characteristics: 0x2A18 measurement, 0x2A34 measurement context, 0x2A51
     * feature, 0x2A52 Record Access Control Point and 0x2A25 serial number string.
     */
    private static final UUID GM_CHARACTERISTIC = UUID.fromString("00002A18-0000-1000-8000-00805f9b34fb");
    private static final UUID GM_CONTEXT_CHARACTERISTIC = UUID.fromString("00002A34-0000-1000-8000-00805f9b34fb");
    private static final UUID GF_CHARACTERISTIC = UUID.fromString("00002A51-0000-1000-8000-00805f9b34fb");
    private static final UUID RACP_CHARACTERISTIC = UUID.fromString("00002A52-0000-1000-8000-00805f9b34fb");
    private static final UUID SERIAL_NUMBER_CHARACTERISTIC= UUID.fromString("00002A25-0000-1000-8000-00805f9b34fb");

    public static final int WRITING_USER_SETTINS_DATA = 2;
    public static final int WRITING_ALARM_DATA = 3;

    public static BluetoothGattCharacteristic FirmwareRevisionString;
    public static BluetoothGattCharacteristic SoftwareRevisionString;
    public static BluetoothGattCharacteristic FirmwareRevisionStringPO;
    public static BluetoothGattCharacteristic SoftwareRevisionStringPO;
    public static BluetoothGattCharacteristic FirmwareRevisionStringTemperature;
    public static BluetoothGattCharacteristic SoftwareRevisionStringTemperature;

    private static final boolean DEBUG_MODE = true;

    /**
     * Record Access Control Point response codes, numbered 1 to 9 as on the wire.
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
     * Record Access Control Point operators, numbered 0 to 6 as on the wire.
     */
    private static final int OPERATOR_NULL = 0;
    private static final int OPERATOR_ALL_RECORDS = 1;
    private static final int OPERATOR_LESS_THEN_OR_EQUAL = 2;
    private static final int OPERATOR_GREATER_THEN_OR_EQUAL = 3;
    private static final int OPERATOR_WITHING_RANGE = 4;
    private static final int OPERATOR_FIRST_RECORD = 5;
    private static final int OPERATOR_LAST_RECORD = 6;

    /**
     * Record Access Control Point op codes; 5 and 6 only arrive from the device as replies.
     */
    private static final int OP_CODE_REPORT_STORED_RECORDS = 1;
    private static final int OP_CODE_DELETE_STORED_RECORDS = 2;
    private static final int OP_CODE_ABORT_OPERATION = 3;
    private static final int OP_CODE_REPORT_NUMBER_OF_RECORDS = 4;
    private static final int OP_CODE_NUMBER_OF_STORED_RECORDS_RESPONSE = 5;
    private static final int OP_CODE_RESPONSE_CODE = 6;

    /**
     * Static timers are shared by every instance, and each Timer runs its tasks on its own
     * background thread.
     */
    private static Timer myTimer = new Timer();
    private static Timer myScaleTimer = new Timer();

    private static boolean isConnectionByteWrite = false;

    private static boolean isCharactersticsWrite = false;

    private BluetoothGattCharacteristic mGlucoseMeasurementCharacteristic;
    private BluetoothGattCharacteristic mGlucoseMeasurementContextCharacteristic;
    private BluetoothGattCharacteristic mRecordAccessControlPointCharacteristic;
    private BluetoothGattCharacteristic mSerialNumberCharacteristic;

    private boolean mInitInProgress;
    private Queue<Request> mInitQueue;

    private final Logger log = LoggerFactory.getLogger("api_log");

    public Context mContext = null;
    public BleBloodPressureCallbacks mBleBloodPressureCallbacks = null;
    public ActivitySensorUtilities mActivitySensorUtilities = null;
    public ArrayList<TemperatureMeasurement> temperatureMeasurements = new ArrayList<TemperatureMeasurement>();

    /**
     * NONE is -1, so READING_SLEEP_DATA is 0 and READING_STEP_DATA is 1; currentAS80Task starts at
     * -1, meaning no task.
     */
    public final static int NONE = -1;
    public int currentAS80Task = -1;
    public int PORecordIndex = 0;
    public static final int READING_SLEEP_DATA = NONE + 1;
    public static final int READING_STEP_DATA = NONE + 2;

    /**
     * Static list, so readings collected through one instance are seen by all instances.
     */
    public static ArrayList<BloodPressureMeasurement> bloodPressureMeasurements = new ArrayList<>();

    public static String DATE_TIME_WRITE_BROADCAST_ACTION = "DATE_TIME_WRITTEN";

    public static String receivedFirmwareRevisionString = null;
    public static String receivedSoftwareRevisionString = null;
    public static String receivedFirmwareRevisionStringPO = null;
    public static String receivedSoftwareRevisionStringPO = null;
    public static String receivedFirmwareRevisionStringTemperature = null;
    public static String receivedSoftwareRevisionStringTemperature = null;

    public HashMap<Integer, GlucoseMeasurements> glucoseMeasurementsList = new HashMap<Integer, GlucoseMeasurements>();
    public HashMap<Integer, Integer> glucoseMeasurementContextMap = new HashMap<Integer, Integer>();
    public PO60Options po60Options;
    byte[] finalByteArray = null;
    int counter = 0;
    int flagForReConnect = 0;

    private BluetoothAdapter mBluetoothAdapter = null;
    public BluetoothGatt mBluetoothGatt = null;

    private UpdateContentListener mUpdateContentListener = null;
    private BleScaleCallbacks mBleScaleCallbacks = null;
    private BleApiCallBacks mBleApiCallBacks = null;
    private BleActivitySensorCallBacks mBleActivitySensorCallBacks = null;
    private BluetoothLeScanner mBluetoothLeScanner = null;
    private BleGlucoseCallbacks mBleGlucoseCallbacks = null;
    private BlePulseOximeterCallBacks mBlePulseOximeterCallBacks = null;
    private BleTemperatureCallbacks mBleTemperatureCallbacks = null;
    private boolean mIsScanning = false;
    private ScaleUtilities mScaleUtilities = null;
    private BloodPressureUtilities mBloodPressureUtilities = null;
    private GlucoseUtilities mGlucoseUtilities = null;
    private TemperatureUtilities mTemperatureUtilities = null;

    private ArrayList<HashMap<String, String>> mGattServiceData = new ArrayList<>();
    private ArrayList<ArrayList<HashMap<String, String>>> mGattCharacteristicData = new ArrayList<>();
    private ArrayList<ArrayList<BluetoothGattCharacteristic>> mGattCharacteristics = new ArrayList<>();

    private byte advertisementByte;
    private Handler mHandlerPO = null;
    private Runnable mScanHandlerCallback = null;

    private boolean ignoreFirstNotification = false;

    private int mActivityStepDaysCounter = 0;
    private boolean historyStepDataTaskRunning = false;

    private int mActivitySleepDaysCounter = 0;
    private boolean historySleepDataTaskRunning = false;

    private TimerTask timerTask = null;
    private Timer timer = null;

    private boolean isFirstTime = false;
    private boolean sleepStatusFlag = false;
    private boolean stepStatusFlag =false;
    private MyTimerTask myTimerTask = new MyTimerTask();

    private boolean scaleStatusFlag = false;
    /**
     * A TimerTask can be scheduled only once, and once cancelled it cannot be scheduled again, so
     * this instance serves a single schedule.
     */
    private MyScaleTimerTask myScaleTimerTask = new MyScaleTimerTask();
    private BluetoothGattCharacteristic characteristicScale = null;

    private ScanCallback mScanCallback = null;
    private ScanSettings mScanSettings = null;
    private byte[] connectionData = null;
    private String gl50EvoSerialNumber = "";
    private boolean isConnectDeviceCalled = false;
    private Timer mGL50EvoTimer = null;
    private GL50EvoTimerTask mGL50EvoTimerTask = null;
    private String previousPulseOxiRecordData = "";
    private String currentPulseOxiRecordData = "";

    // Writes the last scale reading back to the device once all device info has been received.
    private  class MyScaleTimerTask extends TimerTask {
        @Override
        public void run() {
            Log.d(TAG,"Into timer |  ScaleStatusFlag: "+scaleStatusFlag+"  "+"|  AllInfoReceived : "+BleConstants.mIsAllInfoReceived);
            // Both the device info and the scale status must be ready; if either is missing,
            // nothing is written and the task still ends below.
            if(BleConstants.mIsAllInfoReceived && scaleStatusFlag){

                writeScaleDataToDevice(characteristicScale.getValue());

            }
            // Cancelling here limits the task to one run, even when it was scheduled to repeat.
            cancel();
        }
    }
}
