package com.dalnenor.bleapi;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanSettings;
import android.content.BroadcastReceiver;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.IBinder;
import com.gardedex.connect.HealthForYou.logger.Logger;
import com.gardedex.connect.HealthForYou.logger.LoggerFactory;
import com.dalnenor.bleapi.interfaces.UpdateContentListener;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

/**
 * Android service that holds the SAS89 watch's BLE connection state, its GATT handles and the data
 * read from the watch. Much of that state is static, so it outlives any one instance of the
 * service.
 */
public class ScannerServiceSAS89 extends Service {

    /**
     * One pulse reading with its date and time kept as separate strings. The fields start unset:
     * the int is 0 and the strings are null until the setters run.
     */
    public class PulsePreparedData {
        int PulseData;
        String PulseTime;
        String pulseDate;

        public String getPulseDate() {
            return this.pulseDate;
        }

        public void setPulseDate(String pulseDate) {
            this.pulseDate = pulseDate;
        }

        public String getPulseTime() {
            return this.PulseTime;
        }

        public void setPulseTime(String pulseTime) {
            this.PulseTime = pulseTime;
        }

        public int getPulseData() {
            return this.PulseData;
        }

        public void setPulseData(int pulseData) {
            this.PulseData = pulseData;
        }
    }

    public static String AGE;
    private static int Aerobicdbl;
    private static int Anaerobicdbl;
    public static boolean AnalogWatchConnected;
    public static String DEVICE_NAME;
    private static int FatBurningdbl;
    public static String GENDER;
    public static String HEIGHT;
    private static int HeartRateZonedbl;
    /**
     * Every action and request name carries the fully qualified class name as a prefix, so each
     * one stays distinct. Anything that matches on these exact strings must change with them.
     */
    public static final String SAS89_ACTION_CONNECTION_STATUS = "com.dalnenor.bleapi.ScannerServiceSAS89.sas89_connection_status";
    public static final String SAS89_ACTION_DISCONNECT_DEVICE = "com.dalnenor.bleapi.ScannerServiceSAS89.sas89_disconnect_device";
    public static final String SAS89_ACTION_WATCH_PAIRED = "com.dalnenor.bleapi.ScannerServiceSAS89.sas89_paired";
    public static final String SAS89_ACTION_WRITE_HEARTRATE_SUCCESS = "com.dalnenor.bleapi.ScannerServiceSAS89.sas89_write_heartrate_success";
    /**
     * The three UUIDs are 16-bit Bluetooth ids (fff7, fff6, fff0) expanded with the standard
     * Bluetooth base UUID 0000xxxx-0000-1000-8000-00805f9b34fb. The supportedServices keys repeat
     * these strings, so change both together.
     */
    public static final String SAS89_CHARACTERISTIC_UUID_NOTIFY = "0000fff7-0000-1000-8000-00805f9b34fb";
    public static final String SAS89_CHARACTERISTIC_UUID_READ_WRITE = "0000fff6-0000-1000-8000-00805f9b34fb";
    /**
     * Unlike the names around it, this one has no class-name prefix, so matching on that prefix
     * will not catch it.
     */
    public static final String SAS89_FORCETO_RECONNECT = "SAS89_FORCETO_RECONNECT";
    public static final String SAS89_REQUEST_FOR_BONDING = "com.dalnenor.bleapi.ScannerServiceSAS89.sas89_request_bonding";
    public static final String SAS89_REQUEST_FOR_GET_CURRENT_DAY_ACTIVITY_DATA = "com.dalnenor.bleapi.ScannerServiceSAS89.sas89_getCurrentDayActivityData";
    public static final String SAS89_REQUEST_FOR_GET_DETAIL_SLEEP = "com.dalnenor.bleapi.ScannerServiceSAS89.sas89_getDetailSleep";
    public static final String SAS89_REQUEST_FOR_GET_MOVE_ALARM_DATA = "com.dalnenor.bleapi.ScannerServiceSAS89.sas89_get_move_alarm_data";
    public static final String SAS89_REQUEST_FOR_GET_PULSE_DETAIL_DATA = "com.dalnenor.bleapi.ScannerServiceSAS89.sas89_getPulseDetailData";
    public static final String SAS89_REQUEST_FOR_GET_TIME = "com.dalnenor.bleapi.ScannerServiceSAS89.sas89_gettime";
    public static final String SAS89_REQUEST_FOR_GET_TOTAL_ACTIVITY_DATA = "com.dalnenor.bleapi.ScannerServiceSAS89.sas89_getTotalActivityData";
    public static final String SAS89_REQUEST_FOR_HEARTRATE_DATA = "com.dalnenor.bleapi.ScannerServiceSAS89.sas89_request_hearrate_data";
    public static final String SAS89_REQUEST_FOR_OPEN_ALARM_SETTING = "com.dalnenor.bleapi.ScannerServiceSAS89.sas89_request_open_alarm_settings";
    public static final String SAS89_REQUEST_FOR_RESET_SETTINGS = "com.dalnenor.bleapi.ScannerServiceSAS89.sas89_reset_settings";
    public static final String SAS89_REQUEST_FOR_RESET_SETTINGS_FAILURE = "com.dalnenor.bleapi.ScannerServiceSAS89.sas89_reset_settings_fail";
    public static final String SAS89_REQUEST_FOR_SEND_HEARTRATE_VIBRATION_STATUS = "com.dalnenor.bleapi.ScannerServiceSAS89.sas89_request_send_heartrate_vibration_status";
    public static final String SAS89_REQUEST_FOR_SET_ALARM = "com.dalnenor.bleapi.ScannerServiceSAS89.sas89_setalarm";
    public static final String SAS89_REQUEST_FOR_SET_DISPLAY_SETTINGS = "com.dalnenor.bleapi.ScannerServiceSAS89.sas89_setDisplaySettings";
    public static final String SAS89_REQUEST_FOR_SET_DISTANCE_UNIT = "com.dalnenor.bleapi.ScannerServiceSAS89.sas89_setDistanceUnit";
    public static final String SAS89_REQUEST_FOR_SET_GOAL = "com.dalnenor.bleapi.ScannerServiceSAS89.sas89_setGoal";
    public static final String SAS89_REQUEST_FOR_SET_MOVE_ALARM = "com.dalnenor.bleapi.ScannerServiceSAS89.sas89_setMovealarm";
    public static final String SAS89_REQUEST_FOR_SET_PERSONAL_INFO = "com.dalnenor.bleapi.ScannerServiceSAS89.sas89_setPersonalInfo";
    public static final String SAS89_REQUEST_FOR_SET_TIME = "com.dalnenor.bleapi.ScannerServiceSAS89.sas89_settime";
    public static final String SAS89_REQUEST_FOR_SET_TIMEFORMAT = "com.dalnenor.bleapi.ScannerServiceSAS89.sas89_settimeformat";
    public static final String SAS89_REQUEST_FOR_SOFTWARE_VERSION = "com.dalnenor.bleapi.ScannerServiceSAS89.sas89_getsoftwareversion";
    public static final String SAS89_SEND_MOTOR_VIBRATION_SIGNAL = "com.dalnenor.bleapi.ScannerServiceSAS89.sas89_send_motor_vibration_signal";
    /**
     * The spelling "SERIVCE" is part of the public constant's name. Callers refer to it exactly as
     * written.
     */
    public static final String SAS89_SERIVCE_UUID = "0000fff0-0000-1000-8000-00805f9b34fb";
    private static final long SCAN_PERIOD = 30000;
    public static String STEP_LENGTH;
    private static int SteadyStatedbl;
    private static final String TAG;
    public static String WEIGHT;
    private static char[] callerName;
    /**
     * Held statically and publicly, so every instance and any outside caller sees the same GATT
     * connection object.
     */
    public static BluetoothGatt mBluetoothGatt;
    private static int maxHeartRateLimitdbl;
    private static int restHeartRatedbl;
    private static final UUID CLIENT_CHARACTERISTIC_CONFIG_DESCRIPTOR_UUID;
    public static boolean mIsDeviceConnected;
    public static int connectedDevices;
    private static boolean isCharactersticsWrite;
    static boolean ring;
    static boolean callReceived;
    /**
     * Not final. The static block sets it to 30, and any later assignment changes it for the whole
     * process.
     */
    private static int MAX_DAYS_SLEEP_DATA;
    private static HashMap<String, String> supportedServices;
    public static TimerTask timerTask;
    public static Timer timer;
    /**
     * Lookup table for hex text. The index is a nibble value from 0 to 15, so the byte 0xAB maps
     * to 'A' then 'B'.
     */
    protected static final char[] hexArray;
    static int dayIncrement;
    private Timer StartTimer;
    private Timer StopTimer;
    private byte advertisementByte;
    private String alarm1;
    private int alarm1_day1;
    private int alarm1_day2;
    private int alarm1_day3;
    private int alarm1_day4;
    private int alarm1_day5;
    private int alarm1_day6;
    private int alarm1_day7;
    private String alarm2;
    private int alarm2_day1;
    private int alarm2_day2;
    private int alarm2_day3;
    private int alarm2_day4;
    private int alarm2_day5;
    private int alarm2_day6;
    private int alarm2_day7;
    private String alarm3;
    private int alarm3_day1;
    private int alarm3_day2;
    private int alarm3_day3;
    private int alarm3_day4;
    private int alarm3_day5;
    private int alarm3_day6;
    private int alarm3_day7;
    private String alarm4;
    private int alarm4_day1;
    private int alarm4_day2;
    private int alarm4_day3;
    private int alarm4_day4;
    private int alarm4_day5;
    private int alarm4_day6;
    private int alarm4_day7;
    private String alarm5;
    private int alarm5_day1;
    private int alarm5_day2;
    private int alarm5_day3;
    private int alarm5_day4;
    private int alarm5_day5;
    private int alarm5_day6;
    private int alarm5_day7;
    ArrayList<ASAlarmTime> alarmTimes;
    int alarmType;
    int alarmType2;
    private boolean alarmstatus1;
    private boolean alarmstatus2;
    private boolean alarmstatus3;
    private boolean alarmstatus4;
    private boolean alarmstatus5;
    private String alarmtime1;
    private String alarmtime2;
    private String alarmtime3;
    private String alarmtime4;
    private String alarmtime5;
    boolean arstatus;
    private BroadcastReceiver bluetoothReceiver;
    CallReceiver callReceiver;
    private BluetoothDevice connectionBluetoothDevice;
    int daySleep;
    Handler handler1;
    Handler handler2;
    Handler handler3;
    Handler handler4;
    Handler handler5;
    Handler handler6;
    Handler handler7;
    Handler handler8;
    Handler handler9;
    private Handler handlerTimeOutDetailData;
    private BluetoothAdapter mBluetoothAdapter;
    private BluetoothManager mBluetoothManager;
    private Handler mHandler;
    private OtherNotificationReceiver mOtherReceiver;
    private boolean mScanning;
    private SmsReceiver mSmsReceiver;
    SimpleDateFormat measurementDateFormat;
    int monthSleep;
    int motorAlarm;
    int motorReadWrite;
    int notificationType;
    private Runnable runnableTimeOutDetailData;
    ASMeasurement sas89DayMeasurement;
    private int sas89_notification_calls;
    private int sas89_notification_messages;
    private int sas89_notification_textmessages;
    SimpleDateFormat sleepDateFormat;
    int status;
    int vibrationMaster;
    int vibrationTime;
    String xy;
    int yearSleep;
    public int count = 0;
    byte[] finalByteArray = null;
    int ind = 0;
    /**
     * All instances log under the shared logger name "api_log" and not under TAG.
     */
    private final Logger log = LoggerFactory.getLogger("api_log");
    boolean checkisNull = true;
    private SharedPreferences sharedPreferences = null;
    private SharedPreferences sharedPreferencesForAlarm = null;
    private SharedPreferences sharedPreferencesNotification = null;
    /**
     * Starts at 0 for each new instance, unlike the static counters, which keep their values
     * across instances.
     */
    public int PORecordIndex = 0;
    private ArrayList<HashMap<String, String>> mGattServiceData = new ArrayList<>();
    private ArrayList<ArrayList<HashMap<String, String>>> mGattCharacteristicData = new ArrayList<>();
    private ArrayList<ArrayList<BluetoothGattCharacteristic>> mGattCharacteristics = new ArrayList<>();
    private UpdateContentListener mUpdateContentListener = null;
    private boolean isDescriptorWrite = false;
    private byte[] connectionData = null;
    private ScanCallback mScanCallback = null;
    boolean alarmText = true;
    public int alarminc = 0;
    BluetoothGattCharacteristic SAS89notify1Characteristic = null;
    /**
     * These are Android package names. The stored strings have to match exactly, with no change to
     * case.
     */
    private String WhatsAppName = "com.whatsapp";
    private String FacebookMsgName = "com.facebook.orca";
    private String FacebookName = "com.facebook.katana";
    /**
     * These result bytes are blank finals. Java requires every constructor to assign each of them
     * exactly once, or the class does not compile.
     */
    final byte SUCCESS_SETTIME;
    final byte FAIL_SETTIME;
    final byte SUCCESS_SETTIME_FORMAT;
    final byte FAIL_SETTIME_FORMAT;
    final byte SUCCESS_SET_PERSONALINFO;
    final byte FAIL_SET_PERSONALINFO;
    final byte SUCCESS_SET_DISTANCE_UNIT;
    final byte FAIL_SET_DISTANCE_UNIT;
    final byte SUCCESS_SET_GOAL;
    final byte FAIL_SET_GOAL;
    final byte SUCCESS_GET_DETAIL_SLEEP;
    final byte FAIL_GET_DETAIL_SLEEP;
    final byte SUCCESS_GET_TOTAL_ACTIVITY;
    final byte SUCCESS_GET_CURRENT_DAY_ACTIVITY;
    final byte FAIL_GET_TOTAL_ACTIVITY;
    final byte SUCCESS_GET_TIME;
    final byte FAIL_GET_TIME;
    final byte SUCCESS_WRITE_MOVE_ALARM;
    final byte FAIL_WRITE_MOVE_ALARM;
    final byte SUCCESS_GET_PERSONAL_INFO;
    final byte FAIL_GET_PERSONAL_INFO;
    final byte SUCCESS_GET_MOVE_ALARM;
    final byte FAIL_GET_MOVE_ALARM;
    final byte SUCCESS_GET_DISTANCE_UNIT;
    final byte FAIL_GET_DISTANCE_UNIT;
    final byte SUCCESS_SET_ALARM;
    final byte FAIL_SET_ALARM;
    final byte SUCCESS_SET_REST_HEARTRATE;
    final byte SUCCESS_SET_GET_MAX_HEARTRATE_LIMIT;
    final byte SUCCESS_SET_GET_HEARTRATE_TIME_INTERVAL;
    final byte SUCCESS_GET_REST_HEARTRATE;
    final byte SUCCESS_SEND_CALL_AND_TEXT_NOTIFICATION;
    final byte SUCCESS_DEVICE_BONDING;
    final byte SUCCESS_DEVICE_BONDING_REQUEST;
    final byte SUCCESS_SEND_GET_HEARTRATE_VIBRATION_ZONE;
    final byte SUCCESS_MOTOR_VIBRATION_SET;
    final byte FAIL_SEND_CALL_NOTIFICATION;
    final byte SUCCESS_PULSE_DETAIL;
    final byte FAIL__PULSE_DETAIL;
    final byte SUCCESS_RESETTING_DEVICE_SAS89;
    final byte FAIL_RESETTING_DEVICE_SAS89;
    final byte SUCCESS_GET_SOFTWARE_VERSION;
    int lastSleepByte;
    int sleepVal;
    int minuteIndex;
    int currentMinute;
    int stepsMinuteValue;
    int sleepSum;
    boolean isCurrentDay;
    private BluetoothLeScanner mBluetoothLeScanner;
    private ScanSettings mScanSettings;
    protected ArrayList<PulsePreparedData> pulseArray;
    int motorVibration;
    /**
     * This field, along with mLeScanCallback and mBluetoothGattCallback, is also a blank final and
     * has to be assigned during construction.
     */
    private final IBinder myBinder;
    protected boolean isDisconnectedButAdded;
    final BluetoothAdapter.LeScanCallback mLeScanCallback;
    HashMap<String, ASMeasurement> mMapStepsDetails;
    HashMap<String, ASMeasurementDetail> mMapStepDetail;
    HashMap<String, Integer> mMapSleepDetails;
    HashMap<String, HashMap<String, Integer>> mMapSleepMaster;
    HashSet<String> activityDetailsBytes;
    int counter;
    int flagForReConnect;
    final BluetoothGattCallback mBluetoothGattCallback;
    public int alarmNumber;
    private Handler handler;
    int sleepActivitySteps;
    int sleepActivitySteps30Minutes;
    int sleepActivityCalories;
    int sleepActivityCalories30Minutes;
    double sleepActivityDistanceMeters;
    double sleepActivityDistanceMeters30Minutes;
    private Handler mToastHandler;
    int steps;
    int calories;
    int walkingDistance;
    int ActivityTime;
    boolean isDayWiseDetail;

    static {
        // TAG comes from the class's simple name, so renaming the class changes the log tag as
        // well.
        String simpleName = ScannerServiceSAS89.class.getSimpleName();
        TAG = simpleName;
        // Java runs the static block once per class load, not on each start of the service. A
        // service restarted in the same process therefore keeps whatever the earlier instance left
        // in the static fields. The key values are case-sensitive: GENDER is "Gender" while the
        // others are lowercase.
        WEIGHT = "weight";
        HEIGHT = "height";
        GENDER = "Gender";
        AGE = "age";
        STEP_LENGTH = "step_length";
        DEVICE_NAME = "SAS89";
        // 0x2902 is the standard Client Characteristic Configuration descriptor. A BLE peripheral
        // sends notifications on a characteristic only after this descriptor has been written.
        CLIENT_CHARACTERISTIC_CONFIG_DESCRIPTOR_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
        mIsDeviceConnected = false;
        connectedDevices = 0;
        isCharactersticsWrite = false;
        ring = false;
        callReceived = false;
        // Set here and not at the declaration, so the value 30 exists only once the class has
        // loaded.
        MAX_DAYS_SLEEP_DATA = 30;
        // Readable names of the GATT service and characteristics the watch exposes
        supportedServices = new HashMap<>();
        // Keys are the full lowercase 128-bit UUID strings. A lookup made with an uppercase or
        // short-form UUID will not find an entry.
        supportedServices.put("0000fff0-0000-1000-8000-00805f9b34fb", "SAS89 Service");
        supportedServices.put("0000fff6-0000-1000-8000-00805f9b34fb", "SAS89 Characteristic read-write UUID fff6 ");
        supportedServices.put("0000fff7-0000-1000-8000-00805f9b34fb", "SAS89 Characteristic notify UUID fff7 ");
        // No timer exists until one is assigned, so code that uses timer or timerTask must allow
        // for null.
        timerTask = null;
        timer = null;
        hexArray = "0123456789ABCDEF".toCharArray();
        // Starts at -1 rather than 0. Being static, it carries its current value over to later
        // instances instead of resetting.
        dayIncrement = -1;
    }
}
