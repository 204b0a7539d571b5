/*
 * Drives one Bluetooth LE watch as an Android service. It finds the watch by scanning or in the
 * bonded list, connects over GATT, turns on notifications for the fff7 characteristic, and then
 * writes 16-byte command frames to fff6; every such frame built here ends with the low eight bits
 * of the sum of its first 15 bytes. Requests arrive as boolean extras to onStartCommand, and each
 * reply comes back in onCharacteristicChanged, where its first byte decides whether it becomes a
 * broadcast Intent or triggers the next write of a chain (alarms, vibration, heart rate, multi-day
 * data). The multi-day activity and sleep read walks day offsets through the static dayIncrement,
 * with a 10-second timeout that moves on when a day stays silent, and broadcasts the collected
 * maps as JSON at the end. Connection state is shared through static fields, mainly
 * mBluetoothGatt, AnalogWatchConnected and the scan timer, and through the preference
 * sas89_MACAdress, which decides whether a lost link restarts scanning.
 */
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
import android.os.Looper;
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
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.IntentFilter;
import android.telephony.TelephonyManager;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.ScanFilter;
import java.util.Set;
import java.nio.ByteBuffer;
import com.google.gson.Gson;
import android.content.res.Resources;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.text.Collator;
import android.Manifest;
import android.database.Cursor;
import android.net.Uri;
import android.os.Binder;
import android.provider.ContactsContract;
import android.telephony.SmsMessage;

/**
 * Many fields here are static, so an instance created after stopSelf shares the GATT object, the
 * scan timer and the sync cursor with the previous one. Bluetooth stack callbacks and runnables
 * posted to main-thread handlers both read and write these fields. Only onConnectionStateChange is
 * synchronized, and only on the callback object, so a maintainer adding state should assume it may
 * be touched from more than one thread.
 */
public class ScannerServiceSAS89 extends Service {

    /**
     * Plain value holder for one pulse reading: the numeric value plus its time and date as text.
     * Being an inner class, each instance belongs to a service instance; pulseArray is the list
     * typed to hold these.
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

	/**
	 * Extra keys read by onStartCommand for the personal-info command. Height, weight, age and
	 * gender fill bytes 1 to 4 of the 0x02 frame, and the step length fills byte 5. The static
	 * block assigns the same values again.
	 */
	public static String AGE = "age";
    /**
     * Heart-rate zone values copied from the intent in onStartCommand. They wait here until the
     * max-limit acknowledgement arrives, when onCharacteristicChanged passes them to
     * writeheartRateZone. Because they are static, a second intent overwrites them even while an
     * earlier write chain is still running.
     */
    private static int Aerobicdbl = 0;
    private static int Anaerobicdbl = 0;
    /**
     * True only after a successful connection whose device also appears in BluetoothManager's GATT
     * connected list. It is cleared on retry, on disconnect and by the disconnectService command.
     * isBleWatchConnected checks it, so every command sent through writeSAS89Data is refused while
     * it is false.
     */
    public static boolean AnalogWatchConnected = false;
    /**
     * Name used to recognise the watch. Scan results qualify when the device name contains it
     * ignoring case, but an unknown device is only connected when its name equals it; the
     * bonded-list search requires equality too.
     */
    public static String DEVICE_NAME = "SAS89";
    private static int FatBurningdbl = 0;
	public static String GENDER = "Gender";
	public static String HEIGHT = "height";
    private static int HeartRateZonedbl = 0;
    /**
     * Broadcast actions this service sends for results and state changes;
     * makeGattUpdateIntentFilter collects the same strings so a client can register for all of
     * them at once.
     */
    public static final String SAS89_ACTION_CONNECTION_STATUS = "com.dalnenor.bleapi.ScannerServiceSAS89.sas89_connection_status";
    public static final String SAS89_ACTION_DISCONNECT_DEVICE = "com.dalnenor.bleapi.ScannerServiceSAS89.sas89_disconnect_device";
    public static final String SAS89_ACTION_WATCH_PAIRED = "com.dalnenor.bleapi.ScannerServiceSAS89.sas89_paired";
    public static final String SAS89_ACTION_WRITE_HEARTRATE_SUCCESS = "com.dalnenor.bleapi.ScannerServiceSAS89.sas89_write_heartrate_success";
    /**
     * Notify characteristic: its client configuration descriptor is written during service
     * discovery, after which every reply of the watch arrives through onCharacteristicChanged.
     * findSupportedGattServicesWithCharacteristics, writeData and writeSAS89Data use literal
     * copies of these UUID strings, so editing a constant here does not change those methods.
     */
    public static final String SAS89_CHARACTERISTIC_UUID_NOTIFY = "0000fff7-0000-1000-8000-00805f9b34fb";
    /**
     * Read-write characteristic that receives every command frame sent by writeSAS89Data and
     * writeData.
     */
    public static final String SAS89_CHARACTERISTIC_UUID_READ_WRITE = "0000fff6-0000-1000-8000-00805f9b34fb";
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
     * Primary service holding both characteristics; writeSAS89Data and writeData close the
     * connection when the connected device does not offer it.
     */
    public static final String SAS89_SERIVCE_UUID = "0000fff0-0000-1000-8000-00805f9b34fb";
    private static final long SCAN_PERIOD = 30000;
	public static String STEP_LENGTH = "step_length";
    private static int SteadyStatedbl = 0;
    private static final String TAG;
    public static String WEIGHT;
    /**
     * Text for the social-message path, kept static; OtherNotificationReceiver fills it with at
     * most 12 characters immediately before calling sendCallAndTextNotifications with type 7.
     */
    private static char[] callerName;
    /**
     * Held statically and publicly, so every instance and any outside caller sees the same GATT
     * connection object.
     * Each GATT callback overwrites this with the gatt it receives, and the disconnect paths set
     * it back to null. Read it only after checking for null.
     */
    public static BluetoothGatt mBluetoothGatt = null;
    /**
     * Max heart-rate limit and resting heart rate. They are filled from intent extras before a
     * write chain or from device replies during a read chain, and both are sent in the
     * sas89_request_hearrate_data broadcast at the end of the read chain.
     */
    private static int maxHeartRateLimitdbl = 0;
    private static int restHeartRatedbl = 0;
    /**
     * Standard Bluetooth Client Characteristic Configuration descriptor (0x2902), written to
     * switch notifications or indications on for a characteristic.
     */
    private static final UUID CLIENT_CHARACTERISTIC_CONFIG_DESCRIPTOR_UUID;
    public static boolean mIsDeviceConnected = false;
    /**
     * These static flags belong to this class; the GATT callback updates the fields of the same
     * names in BleConstants instead, so listeners reading BleConstants see the connection results.
     */
    public static int connectedDevices = 0;
    private static boolean isCharactersticsWrite = false;
    /*************** Call & Text  Variables ********************/

    static boolean ring = false;
    static boolean callReceived = false;
    /**
     * Number of day offsets read in a multi-day sync, 30 by default. onStartCommand sets 30 for
     * the detail request and 1 for the current-day request; the sync ends as soon as dayIncrement
     * reaches this value, so offsets 0 to MAX-1 are read.
     */
    private static int MAX_DAYS_SLEEP_DATA;
    /**
     * Maps lower-case UUID text to readable names for lookup. The map also decides what discovery
     * records: any service or characteristic not listed here is treated as unknown and skipped.
     */
    private static HashMap<String, String> supportedServices;
    /**
     * Scan timer and its task, static so only one schedule exists across service instances.
     * startScanningDevices creates them only when timer is null, and cancelScanningTimer cancels
     * both and sets them back to null, which is what allows the next start.
     */
    public static TimerTask timerTask;
    public static Timer timer;
    /**
     * Upper-case hex digits indexed by nibble value, used by bytesToHex.
     */
    protected static final char[] hexArray;
    /**
     * Cursor of the multi-day read: the day offset to request next, 0 being today. A value of -1
     * means no sync runs. readDetailStepSleepData sets it to 0, each request moves it one ahead,
     * and checkForNextDailySleepActivityData sets it back to -1 after the last day.
     */
    static int dayIncrement;
    private Timer StartTimer;
    private Timer StopTimer;
    private byte advertisementByte;
    // Alarm settings, written to the device one after another
    private String alarm1;
    /**
     * Weekday values for alarm 1 loaded from the alarm preferences. writeAlarmSAS89 copies the
     * seven values in this order into bytes 5 to 11 of the alarm frame; the alarm2 to alarm5
     * groups below follow the same layout.
     */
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
    /**
     * The five alarm entries, built by requestForAlarm at indices 0 to 4. The acknowledgement
     * chain in onCharacteristicChanged reads entry n-1 for a name step and entry n for a time
     * step, so the list must be complete before the first alarm write.
     */
    ArrayList<ASAlarmTime> alarmTimes;
    /**
     * Passed to writeAlarmSAS89 as smartAlertBand and written into byte 12 of the alarm frame.
     * When it is 0 writeAlarmSAS89 raises alarminc by 1, otherwise by 2, which changes which chain
     * step the next acknowledgement runs.
     */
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
    /**
     * The connected device as listed by BluetoothManager; set only when it matches the GATT device
     * after connecting and cleared on disconnect. The bond-state receiver acts only while it is
     * set and has a non-empty name.
     */
    private BluetoothDevice connectionBluetoothDevice;
    /**
     * Year, month and day of the detail record being parsed, decoded from BCD in each record
     * header. The get-time reply also writes yearSleep, monthSleep and daySleep, since these
     * fields are shared between the two replies.
     */
    int daySleep;
    /**
     * One handler per step of the alarm acknowledgement chain: handler1 serves alarminc 1,
     * handler2 serves 2, up to handler9. All are created in onCreate, so the posted writes run on
     * the main thread.
     */
    Handler handler1;
    Handler handler2;
    Handler handler3;
    Handler handler4;
    Handler handler5;
    Handler handler6;
    Handler handler7;
    Handler handler8;
    Handler handler9;
    /**
     * Timeout of the multi-day read. After each successful request the runnable is posted 10
     * seconds ahead; unless a terminating reply removes it first, it runs
     * checkForNextDailySleepActivityData and the sync moves to the next day. Both objects are
     * created once, in readDetailStepSleepData.
     */
    private Handler handlerTimeOutDetailData;
    private BluetoothAdapter mBluetoothAdapter;
    private BluetoothManager mBluetoothManager;
    private Handler mHandler;
    private OtherNotificationReceiver mOtherReceiver;
    /**
     * True between a successful scan start and the next stop; scanLeDevice is the only place that
     * changes it.
     */
    private boolean mScanning;
    private SmsReceiver mSmsReceiver;
    SimpleDateFormat measurementDateFormat;
    int monthSleep;
    /**
     * Motor settings for the first frame of the vibration settings chain; notificationType is the
     * chain cursor that each 0x36 acknowledgement moves forward.
     */
    int motorAlarm;
    int motorReadWrite;
    int notificationType;
    private Runnable runnableTimeOutDetailData;
    /**
     * Today's totals from the 0x48 reply. When the detail parser finishes a day, it compares that
     * day's date with this object's date; on a match it decides between device totals and summed
     * details, then sets this back to null.
     */
    ASMeasurement sas89DayMeasurement;
    /**
     * Vibration values per notification kind, copied from the display-settings intent: the calls
     * value is used for type 0, the message-content value for type 1, and the messages value for
     * the later types of the chain.
     */
    private int sas89_notification_calls;
    private int sas89_notification_messages;
    private int sas89_notification_textmessages;
    /**
     * Created in onCreate. sleepDateFormat gives full time text and is the key format of every
     * step and sleep slot map; measurementDateFormat keeps 00:00:00 as literal text, since digits
     * are not pattern letters, so every measurement date reads as that day at midnight.
     */
    SimpleDateFormat sleepDateFormat;
    int status;
    int vibrationMaster;
    int vibrationTime;
    String xy;
    int yearSleep;
    public int count = 0;
    byte[] finalByteArray = null;
    int ind = 0;
    private final Logger log = LoggerFactory.getLogger("api_log");
    boolean checkisNull = true;
    /**
     * ConnectionPreferences holds the stored device address and connection flags, isDeviceSAS80
     * the five alarms, and SharedNotificationSets which notification kinds are forwarded. All
     * three are opened in onCreate, and callbacks that read them assume onCreate has run.
     */
    private SharedPreferences sharedPreferences = null;
    private SharedPreferences sharedPreferencesForAlarm = null;
    private SharedPreferences sharedPreferencesNotification = null;
    public int PORecordIndex = 0;
    /**
     * Rebuilt on every service discovery: the known services as name and UUID maps, and per
     * characteristic its name and UUID.
     */
    private ArrayList<HashMap<String, String>> mGattServiceData = new ArrayList<>();
    private ArrayList<ArrayList<HashMap<String, String>>> mGattCharacteristicData = new ArrayList<>();
    private ArrayList<ArrayList<BluetoothGattCharacteristic>> mGattCharacteristics = new ArrayList<>();
    /**
     * Optional sink for progress text; each use checks it for null first.
     */
    private UpdateContentListener mUpdateContentListener = null;
    /**
     * Outcome of the last notification descriptor write, sent as the isDescriptorWrite extra in
     * every connection-status broadcast.
     */
    private boolean isDescriptorWrite = false;
    private byte[] connectionData = null;
    /**
     * Scan callback for API level 21 and above; it stays null on older versions, where
     * mLeScanCallback is used instead.
     */
    private ScanCallback mScanCallback = null;
    boolean alarmText = true;
    public int alarminc = 0;
    /**
     * The fff7 characteristic found during discovery. setDescriptor needs it, and closes the
     * connection when it is still null.
     */
    BluetoothGattCharacteristic SAS89notify1Characteristic = null;
    /**
     * Package names compared with the NotificationFrom extra in OtherNotificationReceiver: the
     * first selects the ticker-text parser, the second the title-and-message path.
     */
    private String WhatsAppName = "com.whatsapp";
    private String FacebookMsgName = "com.facebook.orca";
    private String FacebookName = "com.facebook.katana";
    /**
     * Reply codes compared with the first byte of each notification. Each success code equals the
     * first byte of the matching request frame (the set-time request starts with 0x1), and in each
     * pair the failure code is the success code with the top bit set, as 0x01 and 0x81.
     */
    final byte SUCCESS_SETTIME = 0x01;
    final byte FAIL_SETTIME = (byte) 0X81;
    final byte SUCCESS_SETTIME_FORMAT=0X37;
    final byte FAIL_SETTIME_FORMAT=(byte) 0XB7;
    final byte SUCCESS_SET_PERSONALINFO = 0x02;
    final byte FAIL_SET_PERSONALINFO = (byte) 0X82;
    final byte SUCCESS_SET_DISTANCE_UNIT = 0x0F;
    final byte FAIL_SET_DISTANCE_UNIT = (byte) 0X8F;
    final byte SUCCESS_SET_GOAL = 0x0B;
    final byte FAIL_SET_GOAL = (byte) 0X8B;
    final byte SUCCESS_GET_DETAIL_SLEEP = 0x43;
    final byte FAIL_GET_DETAIL_SLEEP = (byte) 0XC3;
    final byte SUCCESS_GET_TOTAL_ACTIVITY = 0x07;
    final byte SUCCESS_GET_CURRENT_DAY_ACTIVITY = 0x48;
    final byte FAIL_GET_TOTAL_ACTIVITY = (byte) 0X87;
    final byte SUCCESS_GET_TIME = 0x41;
    final byte FAIL_GET_TIME = (byte) 0XC1;
    final byte SUCCESS_WRITE_MOVE_ALARM = 0x25;
    final byte FAIL_WRITE_MOVE_ALARM = (byte) 0XA5;
    final byte SUCCESS_GET_PERSONAL_INFO = 0x42;
    final byte FAIL_GET_PERSONAL_INFO = (byte) 0XC2;
    final byte SUCCESS_GET_MOVE_ALARM = 0x26;
    final byte FAIL_GET_MOVE_ALARM = (byte) 0XA6;
    final byte SUCCESS_GET_DISTANCE_UNIT = 0x4F;
    final byte FAIL_GET_DISTANCE_UNIT = (byte) 0XCF;
    final byte SUCCESS_SET_ALARM=0x23;
    final byte FAIL_SET_ALARM=(byte) 0XA3;
    final byte SUCCESS_SET_REST_HEARTRATE= 0x6C;
    /**
     * One code answers both the write and the read of the max heart-rate limit, and another both
     * of the heart-rate zones; onCharacteristicChanged tells them apart by bytes 1 to 3 of the
     * reply.
     */
    final byte SUCCESS_SET_GET_MAX_HEARTRATE_LIMIT = 0x68;
    final byte SUCCESS_SET_GET_HEARTRATE_TIME_INTERVAL= 0x64;
    final byte SUCCESS_GET_REST_HEARTRATE = 0x6D;
    final byte SUCCESS_SEND_CALL_AND_TEXT_NOTIFICATION= 0x4D;
    final byte SUCCESS_DEVICE_BONDING= 0x21;
    final byte SUCCESS_DEVICE_BONDING_REQUEST= 0x20;
    final byte SUCCESS_SEND_GET_HEARTRATE_VIBRATION_ZONE =0x58;
    /**
     * Blank finals, given their values in the constructor before any callback can run.
     */
    final byte SUCCESS_MOTOR_VIBRATION_SET;
    final byte FAIL_SEND_CALL_NOTIFICATION;
    final byte SUCCESS_PULSE_DETAIL;
    final byte FAIL__PULSE_DETAIL = (byte) 0xEB;
    final byte SUCCESS_RESETTING_DEVICE_SAS89;
    final byte FAIL_RESETTING_DEVICE_SAS89;
    final byte SUCCESS_GET_SOFTWARE_VERSION;
    /**
     * Sleep parsing state: lastSleepByte is -1 at the start of a day, minuteIndex is the minute
     * reached while reading sleep values, currentMinute is the start minute of the current
     * quarter-hour record, and sleepSum is the highest value of the open 10-minute slot.
     */
    int lastSleepByte;
    int sleepVal;
    int minuteIndex;
    int currentMinute;
    /**
     * End minute of the 30-minute step bucket being filled, or -1 when no bucket is open.
     */
    int stepsMinuteValue;
    int sleepSum = 0;
    boolean isCurrentDay;
    private BluetoothLeScanner mBluetoothLeScanner;
    private ScanSettings mScanSettings;
    /**
     * Typed to hold PulsePreparedData entries; the constructor gives it an empty list.
     */
    protected ArrayList<PulsePreparedData> pulseArray;
    int motorVibration;
    /**
     * Returned from onBind, so a bound client reaches this instance through its getService method.
     */
    private final IBinder myBinder;
    protected boolean isDisconnectedButAdded;
    final BluetoothAdapter.LeScanCallback mLeScanCallback;
    /**
     * Per-sync results. mMapStepsDetails maps a day's measurement date to its ASMeasurement and is
     * broadcast at the end; mMapStepDetail maps the start time text of each 30-minute step slot of
     * the day being parsed to its detail, and is replaced after each day.
     */
    HashMap<String, ASMeasurement> mMapStepsDetails;
    HashMap<String, ASMeasurementDetail> mMapStepDetail;
    /**
     * Sleep results. mMapSleepDetails maps each 10-minute slot of the current run to its highest
     * sleep value; mMapSleepMaster maps a day key ending in 00:00:00 to such a map and is
     * broadcast as JSON at the end.
     */
    HashMap<String, Integer> mMapSleepDetails;
    HashMap<String, HashMap<String, Integer>> mMapSleepMaster;
    /**
     * Hex text of each detail record from byte 2 on, used to drop a record the device sends twice;
     * replaced when a sync begins at day 0.
     */
    HashSet<String> activityDetailsBytes;
    int counter;
    /**
     * Consecutive reconnect attempts for the three retry status codes; reset to 0 on a good
     * connection, on disconnect and when a scan is requested through onStartCommand.
     */
    int flagForReConnect;
    final BluetoothGattCallback mBluetoothGattCallback;
    public int alarmNumber;
    /**
     * Handler most command writers post to with a 100 ms delay. onStartCommand creates a new one
     * before most commands, so each delay counts from the latest intent.
     */
    private Handler handler;
    /**
     * Activity sums for the day being parsed (the plain fields) and for the open 30-minute bucket
     * (the 30Minutes fields); clearActivityDetailPart zeroes both sets together.
     */
    int sleepActivitySteps = 0;
    int sleepActivitySteps30Minutes = 0;
    int sleepActivityCalories = 0;
    int sleepActivityCalories30Minutes = 0;
    double sleepActivityDistanceMeters = 0;
    double sleepActivityDistanceMeters30Minutes = 0;
    private Handler mToastHandler;
    /**
     * Latest device totals: steps and calories from the first total-activity frame or from the
     * 0x48 reply, distance and active minutes from the second frame. The second frame's handler
     * builds the day from the steps and calories the first frame left here.
     */
    int steps;
    int calories;
    int walkingDistance;
    int ActivityTime;
    /**
     * Selects the day-by-day mode, where each day is read first as totals (0x07) and then as
     * details (0x43); onStartCommand sets it false before a read starts.
     */
    boolean isDayWiseDetail;

    static {
        TAG = ScannerServiceSAS89.class.getSimpleName();
        WEIGHT = "weight";
        HEIGHT = "height";
        GENDER = "Gender";
        AGE = "age";
        STEP_LENGTH = "step_length";
        DEVICE_NAME = "SAS89";
        CLIENT_CHARACTERISTIC_CONFIG_DESCRIPTOR_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
        mIsDeviceConnected = false;
        connectedDevices = 0;
        isCharactersticsWrite = false;
        ring = false;
        callReceived = false;
        MAX_DAYS_SLEEP_DATA = 30;
        // Readable names of the GATT service and characteristics the watch exposes
        supportedServices = new HashMap<>();
        supportedServices.put("0000fff0-0000-1000-8000-00805f9b34fb", "SAS89 Service");
        supportedServices.put("0000fff6-0000-1000-8000-00805f9b34fb", "SAS89 Characteristic read-write UUID fff6 ");
        supportedServices.put("0000fff7-0000-1000-8000-00805f9b34fb", "SAS89 Characteristic notify UUID fff7 ");
        timerTask = null;
        timer = null;
        hexArray = "0123456789ABCDEF".toCharArray();
        dayIncrement = -1;
    }

    /**
     * Sets up the command result codes, the scan callbacks and the GATT callback.
     */
    public ScannerServiceSAS89() {
        // Values of the remaining reply codes and the start state of the parsers. stepsMinuteValue
        // -1 marks that no step bucket is open and lastSleepByte -1 that no sleep slot has been
        // stored yet for the day.
        SUCCESS_MOTOR_VIBRATION_SET = 0x36;
        FAIL_SEND_CALL_NOTIFICATION = (byte) 0xCD;
        SUCCESS_PULSE_DETAIL = 0x6B;
        SUCCESS_RESETTING_DEVICE_SAS89 = 0x12;
        FAIL_RESETTING_DEVICE_SAS89 = (byte) 0x92;
        SUCCESS_GET_SOFTWARE_VERSION = 0x27;
        lastSleepByte = -1;
        sleepVal = 0;
        minuteIndex = 0;
        currentMinute = 0;
        stepsMinuteValue = -1;
        sleepSum = 0;
        isCurrentDay = false;
        mBluetoothLeScanner = null;
        mScanSettings = null;
        pulseArray = new ArrayList<>();
        motorVibration = 0;
        myBinder = new MyBinder();
        isDisconnectedButAdded = false;

        // Scan callback for API levels below 21. It connects to the stored device when its address
        // is seen, or to any device named exactly DEVICE_NAME while no device has been added.
        mLeScanCallback = new BluetoothAdapter.LeScanCallback() {

            @Override
            public void onLeScan(final BluetoothDevice device, final int rssi, final byte[] scanRecord) {
                // Results with an empty scan record are ignored.
                if (scanRecord.length > 0) {
                    try {
                        log.debug(TAG + " : onLeScan => " + "device : " +  ", rssi : " + rssi + ",scanRecord :" + Arrays.toString(scanRecord));

                        // The name test uses contains, so longer names that include DEVICE_NAME
                        // also reach the checks below.
                        if (device.getName() != null && device.getName().toLowerCase().contains(DEVICE_NAME.toLowerCase())) {
                            // A device whose address equals the stored one is reconnected through
                            // getRemoteDevice with that address, and isDisconnectedButAdded is
                            // committed as true, so from then on other watches with a matching
                            // name are ignored.
                            if (sharedPreferences.getString("sas89_MACAdress", null) != null && device.getAddress() != null && sharedPreferences.getString("sas89_MACAdress", null).equals(device.getAddress())) {
                                sharedPreferences.edit().putBoolean("isDisconnectedButAdded", true).commit();
                                String name = device.getName();
                                log.debug(TAG + " : onLeScan => " + "Reconnect old device : " + name + ", rssi : " + rssi + ",scanRecord :" + Arrays.toString(scanRecord));
                                BluetoothDevice bluetoothOldDevice = mBluetoothAdapter.getRemoteDevice(sharedPreferences.getString("sas89_MACAdress", null));
                                connectDevice(bluetoothOldDevice);
                            } else if (!sharedPreferences.getBoolean("isDisconnectedButAdded", false)) {
                                String name = device.getName();
                                log.debug(TAG + " : onLeScan => " + "device : " + name + ", rssi : " + rssi + ",scanRecord :" + Arrays.toString(scanRecord));
                                if (name.equalsIgnoreCase(DEVICE_NAME)) {
                                    connectDevice(device);
                                }
                            }
                        }
                    } catch (Exception e) {
                        log.error(TAG, "BluetoothAdapter.LeScanCallback  : onLeScan", e);
                    }
                }
            }
        };

        // API level 21 and above use BluetoothLeScanner with this callback; onCreate and
        // scanLeDevice choose between the two paths with the same version test.
        if (Build.VERSION.SDK_INT > 20) {
            mScanCallback = new ScanCallback() {

                @Override
                public void onScanResult(final int callbackType, final ScanResult result) {
                    super.onScanResult(callbackType, result);
                    // The raw advertisement is parsed only to get a name for logging; the connect
                    // decision below uses result.getDevice().getName() and the device address.
                    List<AdvertisementRecord> advRecordList = AdvertisementRecord.parseScanRecord(result.getScanRecord().getBytes());
                    String name = getDeviceName(result, advRecordList);
                    // Shortens the logged name: a 16-character name keeps its first 12 characters,
                    // a 15-character name its first 14, and 14 or fewer stay whole.
                    if (name != null && name.length() == 16) {
                        name = name.substring(0, 12);
                    } else if (name != null && name.length() > 14) {
                        name = name.substring(0, 14);
                    }

                    Log.d("onscanresult", "onScanResult-->DeviceName : " + name
                            + ", Rssi : " + result.getRssi()
                            + ", ScanRecord : " + Arrays.toString(result.getScanRecord().getBytes()));


                    // Same decision as the legacy callback: the stored address is reconnected,
                    // otherwise a device named exactly DEVICE_NAME is taken while nothing has been
                    // added.
                    if (result.getDevice().getName() != null && result.getDevice().getName().toLowerCase().contains(DEVICE_NAME.toLowerCase())) {
                        if (sharedPreferences.getString("sas89_MACAdress", null) != null && result.getDevice().getAddress() != null && sharedPreferences.getString("sas89_MACAdress", null).equals(result.getDevice().getAddress())) {
                            sharedPreferences.edit().putBoolean("isDisconnectedButAdded", true).commit();
                            String deviceName = result.getDevice().getName();
                            Log.d(TAG, "scanCallback-->device :" + deviceName + ", rssi : " + result.getRssi());
                            log.debug(TAG + " : scanCallback => " + "Reconnect old device : " + deviceName + ", rssi : " + result.getRssi());
                            BluetoothDevice bluetoothOldDevice = mBluetoothAdapter.getRemoteDevice(sharedPreferences.getString("sas89_MACAdress", null));
                            connectDevice(bluetoothOldDevice);
                        } else if (!sharedPreferences.getBoolean("isDisconnectedButAdded", false)) {
                            String deviceName = result.getDevice().getName();
                            Log.d(TAG, "scanCallback-->device :" + deviceName + ", rssi : " + result.getRssi()+ ",scanRecord :");
                            log.debug(TAG + " : scanCallback => " + "device : " + deviceName + ", rssi : " + result.getRssi()+ ",scanRecord :");
                            if (deviceName.equalsIgnoreCase(DEVICE_NAME)) {
                                connectDevice(result.getDevice());
                            }
                        }
                    }
                }

                @Override
                public void onScanFailed(final int errorCode) {
                    super.onScanFailed(errorCode);
                    Log.d("scanfailed", "onScanFailed-->errorCode :" + errorCode);

                }
            };

        }

        /*** Sleep Details ***/
        mMapStepsDetails = new HashMap<String, ASMeasurement>();
        mMapStepDetail = new HashMap<String, ASMeasurementDetail>();
        mMapSleepDetails = new HashMap<String, Integer>();
        mMapSleepMaster = new HashMap<String, HashMap<String, Integer>>();
        activityDetailsBytes = new HashSet<>();
        counter = 0;
        flagForReConnect = 0;

        // Receives every GATT event for connections opened by connectDevice. The fields declared
        // inside hold the pulse transfer state and live as long as this callback object, across
        // reconnects.
        mBluetoothGattCallback = new BluetoothGattCallback() {

            // Time, value and date bytes of the pulse data last read, copied from the header
            // (0xF0) and record (0xAA) frames.
            byte pulseHour;
            byte pulseMinute;
            byte pulseSecond;

            byte pulseValue;
            byte pulseDay;
            byte pulseMonth;
            byte pulseYear;
            boolean isTransferPulseData = true;

            int dayOfTotalData = 0;
            int dayOfDataIndex = 0;
            // NoOfDay counts the day offsets requested again after no-data pulse replies;
            // pulseData is replaced at each header frame.
            int NoOfDay = 0;
            ArrayList<byte[]> pulseData = new ArrayList<byte[]>();
            int pulseNotificationCount = 0;
            int dayDataCount = 0;
            int pulseTotalCount = 0;

            @Override
            public void onReadRemoteRssi(BluetoothGatt gatt, int rssi,
                                         int status) {
                super.onReadRemoteRssi(gatt, rssi, status);
            }

            // Synchronized on the callback object, so state changes are handled one at a time.
            // Branches are tried in order: a good connection, then the three retry status values,
            // then any disconnect, then every other combination, which only closes the connection.
            @Override
            public synchronized void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
                Log.d("onConnectionStateChange", "onConnectionStateChange-->status :" + status
                        + ", newState :" + newState);

                log.debug(TAG + "onConnectionStateChange-->status :" + status
                        + ", newState :" + newState);

                // Points the static reference at the connection the event came from, so the
                // writes, retries and disconnects below act on it.
                mBluetoothGatt = gatt;


                // Connected: records time, name, stored address and status in preferences,
                // confirms the device against BluetoothManager's GATT list, and starts service
                // discovery.
                if (status == BluetoothGatt.GATT_SUCCESS && newState == BluetoothProfile.STATE_CONNECTED) {
                    log.debug(TAG + "onConnectionStateChange-->STATE_CONNECTED");
                    BleConstants.mIsDeviceConnected = true;
                    if (sharedPreferences != null) {
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        editor.putLong("LastConnectionTimeStampActivitySensor", new Date().getTime());
                        editor.putString("LastConnectedDeviceNameActivitySensor", DEVICE_NAME);
                        editor.putString("LastConnectedDeviceMacActivitySensor", sharedPreferences.getString("sas89_MACAdress", null));
                        editor.putBoolean("ConnectionStatusActivitySensor", true);
                        editor.apply();
                    }

                    // A good connection ends the retry series, so a later run of retry statuses
                    // gets four attempts again.
                    flagForReConnect = 0;

                    Log.d("device_connected", "Device connected : " + mBluetoothGatt.getDevice().getName());

                    // BleConstants.connectedDevices ends at 1 only when the loop finds an entry
                    // with the same name and address and breaks; each other entry sets 0, and an
                    // empty list or a device lacking name or address also gives 0.
                    // AnalogWatchConnected and connectionBluetoothDevice are set only on that
                    // match.
                    BluetoothManager bluetoothManager = (BluetoothManager) getApplicationContext().getSystemService(Context.BLUETOOTH_SERVICE);
                    List<BluetoothDevice> devices = bluetoothManager.getConnectedDevices(BluetoothProfile.GATT);

                    if (mBluetoothGatt != null && mBluetoothGatt.getDevice() != null && mBluetoothGatt.getDevice().getName() != null && mBluetoothGatt.getDevice().getAddress() != null) {
                        if (devices.size() > 0) {
                            for (BluetoothDevice bluetoothDevice : devices) {

                                if (mBluetoothGatt.getDevice().getName().equals(bluetoothDevice.getName()) &&
                                        bluetoothDevice.getAddress().equals(mBluetoothGatt.getDevice().getAddress())) {
                                    connectionBluetoothDevice = bluetoothDevice;

                                    BleConstants.connectedDevices = 1;
                                    AnalogWatchConnected = true;
                                    counter++;
                                    Log.e("TAG","DeviceFound " + counter);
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

                    Log.d("onConnectionStateChange_con", "onConnectionStateChange-->STATE_CONNECTED-->>connectedDevices :" + BleConstants.connectedDevices + "---Device Name : " + mBluetoothGatt.getDevice().getName() + "  ::  Device Address : " + mBluetoothGatt.getDevice().getAddress());


                    if (mUpdateContentListener != null) {
                        mUpdateContentListener.onUpdateContent("Connected with device : " + mBluetoothGatt.getDevice().getName());
                        mUpdateContentListener.onUpdateContent("Discovering Services...");
                    }
                    // The result arrives in onServicesDiscovered, which turns notifications on;
                    // commands sent before that finishes would get no notification reply.
                    mBluetoothGatt.discoverServices();

                } else if (status == 133 || status == 257 || status == 34) {
                    Log.d("Reconnect 133", "flagForReConnect : " + flagForReConnect);
                    log.debug(TAG + " flagForReConnect : " + flagForReConnect);
                    AnalogWatchConnected = false;
                    if (flagForReConnect < 4) {
                        // forceConnect returns without connecting when BluetoothManager already
                        // reports this device as connected.
                        forceConnect(mBluetoothGatt.getDevice());
                        flagForReConnect++;
                        Log.d("Reconnect 133", "flagForReConnect : " + flagForReConnect);
                        log.debug(TAG + " flagForReConnect : " + flagForReConnect);

                    } else {
                        try {

                            if (mBluetoothGatt != null && mBluetoothGatt.getDevice() != null) {
                                try {
                                    if (mBluetoothGatt != null && mBluetoothGatt.getDevice() != null && mBluetoothGatt.getDevice().getClass() != null) {
                                        // removeBond is not part of the public BluetoothDevice
                                        // API, so it is looked up and invoked by reflection; each
                                        // reflection failure is only logged, and the disconnect
                                        // below still runs.
                                        Method m = mBluetoothGatt.getDevice().getClass()
                                                .getMethod("removeBond", (Class[]) null);
                                        m.invoke(mBluetoothGatt.getDevice(), (Object[]) null);
                                    }
                                } catch (NoSuchMethodException e) {
                                    Log.e(TAG, "BluetoothGattCallback : onConnectionStateChange:1", e);
                                    log.error(TAG + " : NoSuchMethodException => " + e.getMessage().toString());
                                } catch (IllegalAccessException e) {
                                    Log.e(TAG, "BluetoothGattCallback : onConnectionStateChange:2", e);
                                    log.error(TAG + " : IllegalAccessException => " + e.getMessage().toString());
                                } catch (IllegalArgumentException e) {
                                    Log.e(TAG, "BluetoothGattCallback : onConnectionStateChange:3", e);
                                    log.error(TAG + " : IllegalArgumentException => " + e.getMessage().toString());
                                } catch (InvocationTargetException e) {
                                    Log.e(TAG, "BluetoothGattCallback : onConnectionStateChange:4", e);
                                    log.error(TAG + " : InvocationTargetException => " + e.getMessage().toString());
                                }
                            }
                        } catch (Exception e) {
                            Log.e(TAG, "BluetoothGattCallback : onConnectionStateChange:5", e);
                            log.error(TAG + " " + e.getMessage());
                        }
                        Log.d("Reconnect 133", "limit exceed for flagForReConnect : " + flagForReConnect);
                        log.debug(TAG + " limit exceed for flagForReConnect : " + flagForReConnect);
                        disconnectDevice("Reconnect limit exceed for flagForReConnect");

                    }

                } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                    log.debug(TAG + "onConnectionStateChange-->STATE_DISCONNECTED");
                    flagForReConnect = 0;
                    connectionBluetoothDevice = null;
                    sharedPreferences.edit().putBoolean("ConnectionStatusActivitySensor", false).apply();

                    // With a stored address the timer is cancelled first so that
                    // startScanningDevices further down, which only creates a timer when none
                    // exists, sets up a fresh schedule of 2 seconds then every 5 seconds.
                    if (sharedPreferences.getString("sas89_MACAdress", null) != null) {
                        sharedPreferences.edit().putBoolean("isDisconnectedButAdded", true).apply();
                        cancelScanningTimer();
                    } else {
                        sharedPreferences.edit().putBoolean("isDisconnectedButAdded", false).apply();
                    }

                    BluetoothManager bluetoothManager = (BluetoothManager) getApplicationContext().getSystemService(Context.BLUETOOTH_SERVICE);
                    List<BluetoothDevice> connectedDevicesList = bluetoothManager.getConnectedDevices(BluetoothProfile.GATT);

                    AnalogWatchConnected = false;

                    // Drops a pending 10-second sync timeout, so a broken link does not fire the
                    // next day's request.
                    removeHandlerTimeOutDetailData();

                    // AnalogWatchConnected was set false just above, so this status broadcast
                    // tells listeners the watch is gone.
                    CheckConnectionStatus();

                    // Without a stored address the added flags are cleared instead and no scan
                    // starts, leaving the service idle until a new scan request.
                    if (sharedPreferences.getString("sas89_MACAdress", null) != null) {
                        sharedPreferences.edit().putBoolean("isDisconnectedButAdded88", true).apply();
                        BleUtilities.writeDetailLogs(getApplicationContext(), "Detailed Logs : SAS89 : Scanner Service", "Start scanning", 1,true);
                        startScanningDevices(sharedPreferences.getString("sas89_MACAdress", null));
                    } else {
                        sharedPreferences.edit().putBoolean("isDisconnectedButAdded88", false).apply();
                        sharedPreferences.edit().putBoolean("sas89Added", false).apply();
                    }

                    // Recounts whether the device is still in BluetoothManager's GATT list, with
                    // the same loop rule as on connection.
                    if (mBluetoothGatt != null && mBluetoothGatt.getDevice() != null && mBluetoothGatt.getDevice().getName() != null && mBluetoothGatt.getDevice().getAddress() != null) {
                        if (connectedDevicesList.size() > 0) {
                            for (BluetoothDevice bluetoothDevice : connectedDevicesList) {
                                if (mBluetoothGatt.getDevice().getName().equals(bluetoothDevice.getName()) &&
                                        bluetoothDevice.getAddress().equals(mBluetoothGatt.getDevice().getAddress())) {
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

                    // Both shared flags drop so other parts of the app stop treating the watch as
                    // connected or its data as complete.
                    BleConstants.mIsAllInfoReceived = false;
                    BleConstants.mIsDeviceConnected = false;

                    if (mBluetoothGatt != null) {
                        Log.d("onConnectionStateChange_dis", "onConnectionStateChange-->STATE_DISCONNECTED-->Device Name : " + mBluetoothGatt.getDevice().getName() + "  ::  Device Address : " + mBluetoothGatt.getDevice().getAddress());
                        Log.d("onConnectionStateChange_dis", "onConnectionStateChange-->STATE_DISCONNECTED-->connectedDevices : " + BleConstants.connectedDevices);
                    }

                    if (BleConstants.connectedDevices > 0) {
                        final boolean bluetoothStatus = mBluetoothAdapter.isEnabled();
                        log.debug(TAG + " onConnectionStateChange-->STATE_DISCONNECTED-->isEnabled : " + bluetoothStatus);

                    } else {
                        Log.d("device_disconnected", "Device disconnected : " + mBluetoothGatt.getDevice());
                        log.debug(TAG + "device_disconnected Device disconnected : " + mBluetoothGatt.getDevice());
                    }

                    if (mUpdateContentListener != null) {
                        mUpdateContentListener.onUpdateContent("Device Disconnected.");
                    }

                    // Closes the connection object from the event and clears the static reference,
                    // so isBleWatchConnected refuses writes until a new connection arrives.
                    gatt.disconnect();
                    gatt.close();
                    if (mBluetoothGatt != null) {
                        mBluetoothGatt.disconnect();

                        mBluetoothGatt = null;
                    }
                } else {
                    log.debug(TAG + "onConnectionStateChange  :command not write successfully. ");
                    gatt.disconnect();
                    gatt.close();

                    if (mBluetoothGatt != null) {
                        mBluetoothGatt.disconnect();
                        mBluetoothGatt.close();
                        mBluetoothGatt = null;
                    }

                }
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt gatt, int status) {
                log.debug(TAG + " onServicesDiscovered_status", "onServicesDiscovered-->status : " + status);
                mBluetoothGatt = gatt;

                if (status == BluetoothGatt.GATT_SUCCESS) {

                    Log.d(TAG + " onServicesDiscovered_status", "onServicesDiscovered-->status : Success");
                    findSupportedGattServicesWithCharacteristics();
                } else {
                    Log.d(TAG + " onServicesDiscovered_status", "onServicesDiscovered-->status : Fail");

                    BleConstants.connectedDevices = 0;

                    if (mUpdateContentListener != null) {
                        mUpdateContentListener.onUpdateContent("Disconvering service failed.");
                    }
                }
            }

            /**
             * Dispatches device responses by their first byte (the command result code).
             */
            @Override
            public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
                BleUtilities.writeDetailLogs(getApplicationContext(), "Detailed Logs : SAS89 : onCharacteristicChanged : ", "-->characteristic :" + lookup(characteristic.getUuid().toString(), "Unknown Service") + " --> Value : " + Arrays.toString(characteristic.getValue()), 1,true);
                // Every branch reads fixed offsets, up to index 14 in the longest frames; the hex
                // text built below is only used for logging.
                final byte[] data = characteristic.getValue();
                final StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append("\nread Recieved data length : " + data.length);
                stringBuilder.append("\nread Values : ");
                byte[] myArray = new byte[20];
                for (int index = 0; index < data.length; index++) {
                    stringBuilder.append(String.format("%X, ", data[index]));

                    myArray[index] = data[index];
                }

                // Set-time reply: success and failure both lead to the same sas89_settime
                // broadcast, with no extra telling them apart.
                if (data[0] == SUCCESS_SETTIME || data[0] == FAIL_SETTIME) {
                    log.debug(TAG + " set time => " + stringBuilder.toString());
                    broadcastSetTime();
                } else if (data[0] == FAIL_WRITE_MOVE_ALARM) {
                    log.debug(TAG + " Move Alarm Error Fail Byte" + (int) data[0]);
                } else if (data[0] == SUCCESS_GET_SOFTWARE_VERSION) {
                    // Bytes 1 to 5 become one character each, so the version text is five
                    // characters long; for example 0x56 0x31 0x2E 0x30 0x33 gives V1.03.
                    String firmware = Character.toString((char) data[1]) +
                            Character.toString((char) data[2]) +
                            Character.toString((char) data[3]) +
                            Character.toString((char) data[4])
                            + Character.toString((char) data[5]);
                    broadcastSoftwareVersion(firmware);
                } else if (data[0] == SUCCESS_SET_PERSONALINFO || data[0] == FAIL_SET_PERSONALINFO) {
                    log.debug(TAG + " set personal info => " + stringBuilder.toString());
                    broadcastPersonalInfo();
                } else if (data[0] == SUCCESS_SET_DISTANCE_UNIT || data[0] == FAIL_SET_DISTANCE_UNIT) {
                    log.debug(TAG + " set distance unit => " + stringBuilder.toString());
                    broadcastDistanceUnit();
                } else if (data[0] == SUCCESS_SET_GOAL || data[0] == FAIL_SET_GOAL) {

                    log.debug(TAG + " set goal => " + stringBuilder.toString());
                    broadcastSetGoal();

                } else if (data[0] == SUCCESS_RESETTING_DEVICE_SAS89) {

                    log.debug(TAG + " Reset SAS89 Successful=> " + stringBuilder.toString());
                    broadcastSAS89Reset();
                } else if (data[0] == FAIL_RESETTING_DEVICE_SAS89) {

                    log.debug(TAG + " Reset SAS89 Failure=> " + stringBuilder.toString());
                    broadcastSAS89ResetFail();
                } else if (data[0] == SUCCESS_GET_CURRENT_DAY_ACTIVITY || data[0] == (byte) 0xC8) {

                    log.debug(TAG + " Get currentDay Activity data => data_index " + stringBuilder.toString());

                    byte[] stepsBytes = {0, data[1], data[2], data[3]};
                    steps = convertBytesToInt(stepsBytes);

                    byte[] caloriesBytes = {0, data[7], data[8], data[9]};
                    calories = convertBytesToInt(caloriesBytes);

                    byte[] walkingDistanceBytes = {0, data[10], data[11], data[12]};
                    walkingDistance = convertBytesToInt(walkingDistanceBytes);

                    byte[] activityTimeBytes = {0, 0, data[13], data[14]};
                    ActivityTime = convertBytesToInt(activityTimeBytes);

                    // Passing false keeps these device totals even when slot details exist; the
                    // object is kept so the detail parser can compare dates at the end of day 0.
                    sas89DayMeasurement = checkCreateStepsDayObject(Calendar.getInstance(Locale.getDefault()), false, steps, calories, walkingDistance, ActivityTime);
                    BleUtilities.writeDetailLogs(getApplicationContext(), "Detailed Logs : SAS89 : ", "get Current Day Activity Data : recievedData: " + Arrays.toString(data) + ", Steps:" + steps + ", Calories:" + calories + ", WalkingDistance:" + walkingDistance + ", ActivityTime:" + ActivityTime, 1,true);
                    broadcastCurrentDayActivityData(sas89DayMeasurement);

                } else if (data[0] == SUCCESS_PULSE_DETAIL ||  data[0] == FAIL__PULSE_DETAIL) {
                    BleUtilities.writeDetailLogs(getApplicationContext(), "Detailed Logs : SAS89 : ", "get SUCCESS_PULSE_DETAIL Data : value--> " + Arrays.toString(data), 1,true);
                    log.debug(TAG + " get SUCCESS_PULSE_DETAIL => data_index " + stringBuilder.toString());

                    if (data[1] == (byte) 0xff) {
                        BleUtilities.writeDetailLogs(getApplicationContext(), "Detailed Logs : SAS89 : ", " SAS89 get Device Pulse Response --> : value--> No Data available on Device " + data[0], 1,true);
                        log.debug(TAG + " SAS89 get Device Pulse Response --> No Data available on Device " + data[0]);
                        // Requests another day offset after a no-data reply. NoOfDay++ passes the
                        // value before it grows, so offsets 0 to 5 are requested in turn and the
                        // requests stop once NoOfDay reaches 6.
                        if (NoOfDay <= 5) {
                            getPulseDetailData(NoOfDay++);

                        }
                    }

                    if(data[1] == (byte) 0xf0){

                        pulseData = new ArrayList<>();

                        // The header's date bytes are kept raw here, unlike the detail data, which
                        // decodes its dates from BCD.
                        pulseYear = data[2];
                        pulseMonth = data[3];
                        pulseDay = data[4];

                        // Number of records announced for the day, read unsigned from byte 5.
                        dayOfTotalData = convertByteToInt(data[5]);

                    }else if(data[1] == (byte) 0xaa){

                        dayDataCount++;

                        // Record count as a 16-bit little-endian value: byte 10 is high and byte 9
                        // low, so 0x2C in byte 9 and 0x01 in byte 10 give 300.
                        pulseTotalCount = (data[10] & 0xFF) << 8;
                        pulseTotalCount =  pulseTotalCount + (data[9] & 0xFF);

                        dayOfDataIndex =  convertByteToInt(data[2]);

                        pulseHour = data[3];
                        pulseMinute = data[4];
                        pulseSecond = data[5];
                    }
                } else if (data[0] == SUCCESS_GET_TOTAL_ACTIVITY || data[0] == FAIL_GET_TOTAL_ACTIVITY) {


                    BleUtilities.writeDetailLogs(getApplicationContext(), "Detailed Logs : SAS89 : ", "get SUCCESS_GET_TOTAL_ACTIVITY : value--> " + Arrays.toString(data), 1,true);
                    int activityDataIndex = convertByteToInt(data[2]);
                    if (convertByteToInt(data[3]) == 0 && convertByteToInt(data[4]) == 0 && convertByteToInt(data[5]) == 0) {
                        if (convertByteToInt(data[1]) == 1) {
                            checkForNextDailySleepActivityData("SUCCESS_GET_TOTAL_ACTIVITY - No data for Whole DayIndex:" + activityDataIndex, !isDayWiseDetail);
                        }
                    } else {
                        if (convertByteToInt(data[1]) == 0) {
                            // The date is BCD: convertByteToIntAsHex reads 0x12 as 12, and 2000 is
                            // added to the two-digit year.
                            int year = convertByteToIntAsHex(data[3]) + 2000;
                            int month = convertByteToIntAsHex(data[4]);
                            int day = convertByteToIntAsHex(data[5]);

                            // First frame: steps in bytes 6-8 and calories in bytes 12-14, kept in
                            // fields until the second frame arrives.
                            byte[] stepsBytes = {0, data[6], data[7], data[8]};
                            steps = convertBytesToInt(stepsBytes);

                            byte[] caloriesBytes = {0, data[12], data[13], data[14]};
                            calories = convertBytesToInt(caloriesBytes);
                            BleUtilities.writeDetailLogs(getApplicationContext(), "Detailed Logs : SAS89 : ", "get Activity Data : Year:" + year + ", Month:" + month + ", Day:" + day + ", Steps:" + (steps) + ", Calories:" + (calories), 1,true);

                        } else if (convertByteToInt(data[1]) == 1) {
                            int year = convertByteToIntAsHex(data[3]) + 2000;
                            int month = convertByteToIntAsHex(data[4]);
                            int day = convertByteToIntAsHex(data[5]);

                            // Second frame: distance in bytes 6-8, active minutes in 9-10 and
                            // sleep minutes in 11-12; the sleep minutes are only logged.
                            byte[] walkingDist = {0, data[6], data[7], data[8]};
                            walkingDistance = convertBytesToInt(walkingDist);

                            byte[] actTime = {0, 0, data[9], data[10]};
                            ActivityTime = convertBytesToInt(actTime);
                            byte[] sleepTime = {0, 0, data[11], data[12]};

                            int sleepTimeInt = convertBytesToInt(sleepTime);
                            BleUtilities.writeDetailLogs(getApplicationContext(), "Detailed Logs : SAS89 : ", "get Activity Data : Year:" + year + ", Month:" + month + ", Day:" + day + ", Steps:" + (steps) + ", Calories:" + (calories) + ", WalkingDistance:" + (walkingDistance) + ", ActivityTime:" + (ActivityTime) + "(" + convertMinutesIntoTime(ActivityTime, true) + "), SleepTime:" + (sleepTimeInt), 1,true);
                            // Builds the day from both frames; steps and calories come from the
                            // fields the first frame set, so if a first frame is lost the previous
                            // values are used.
                            sas89DayMeasurement = checkCreateStepsDayObject(year, month, day, 0, 0, 0, false, steps, calories, walkingDistance, ActivityTime);
                            // Passing true makes checkForNextDailySleepActivityData request the
                            // detail data of the same day offset next, through the day-by-day
                            // branch.
                            checkForNextDailySleepActivityData("SUCCESS_GET_TOTAL_ACTIVITY - 2nd notification of dayIndex:" + activityDataIndex, true);
                        }
                    }
                } else if (data[0] == FAIL_GET_DETAIL_SLEEP || data[0] == SUCCESS_GET_DETAIL_SLEEP) {

                    addLog(String.format("Detailed activity and sleep data - day:%d, minuteIndex:%d, sleepSum:%d, stepsMinuteValue:%d, sleepActivitySteps30Minutes:%d, sleepActivitySteps:%d, hex:%s", dayIncrement, minuteIndex, sleepSum, stepsMinuteValue, sleepActivitySteps30Minutes, sleepActivitySteps, BleUtilities.byteArrayToHexString(data)));
                    try {
                        if (data[1] == (byte) -1) {
                            checkForNextDailySleepActivityData("SUCCESS_GET_DETAIL_SLEEP - No data for Whole Day", !isDayWiseDetail);
                        } else if (data[1] == (byte) 0xf0) {
                            // A record already seen in this sync, compared from byte 2 onward, is
                            // dropped before any state changes, so a repeated record cannot double
                            // the sums.
                            if (activityDetailsBytes.contains(BleUtilities.byteArrayToHexString(data, 2))) {
                                addLog(String.format("Duplicate bytes received, so ignored:%s", BleUtilities.byteArrayToHexString(data, 2)));
                                return;
                            }
                            activityDetailsBytes.add(BleUtilities.byteArrayToHexString(data, 2));
                            yearSleep = convertByteToIntAsHex(data[2]) + 2000;
                            monthSleep = convertByteToIntAsHex(data[3]);
                            daySleep = convertByteToIntAsHex(data[4]);
                            // Start minute of the block: block 5 starts at minute 75.
                            currentMinute = convertByteToInt(data[5]) * 15;

                            // Activity record: adds the block's steps, calories and distance to
                            // both the day sums and the 30-minute bucket, whose end minute becomes
                            // the block end.
                            if (data[6] == (byte) 0xf0) {
                                stepsMinuteValue = currentMinute + 15;

                                // Values are little-endian 16-bit: steps in bytes 9 (low) and 10
                                // (high), calories in 7 and 8, distance in 11 and 12. Bytes 9 and
                                // 10 of 0xE8 and 0x03 give 1000 steps.
                                byte[] stepsBytes = {0, 0, data[10], data[9]};
                                int totalSteps = convertBytesToInt(stepsBytes);
                                sleepActivitySteps += totalSteps;
                                sleepActivitySteps30Minutes += totalSteps;
                                addLog(String.format("Activity Data - StepsArray:%s, Steps:%d, sleepActivitySteps30Minutes:%d, stepsMinuteValue:%d", Arrays.toString(stepsBytes), sleepActivitySteps, sleepActivitySteps30Minutes, stepsMinuteValue));

                                byte[] calBytes = {0, 0, data[8], data[7]};
                                int totalCalories = convertBytesToInt(calBytes);
                                sleepActivityCalories += totalCalories;
                                sleepActivityCalories30Minutes += totalCalories;

                                addLog(String.format("Activity Data - caloriesArray:%s, Calories:%d, sleepActivityCalories30Minutes:%d", Arrays.toString(calBytes), sleepActivityCalories, sleepActivityCalories30Minutes));

                                byte[] walkingDistArray = {0, 0, data[12], data[11]};
                                int walkingDistanceValue = convertBytesToInt(walkingDistArray);
                                sleepActivityDistanceMeters += walkingDistanceValue;
                                sleepActivityDistanceMeters30Minutes += walkingDistanceValue;

                                addLog(String.format("Activity Data - walkingDistancearray:%s, sleepActivityDistance:%s, sleepActivityDistanceMeters30Minutes:%s", Arrays.toString(walkingDistArray), sleepActivityDistanceMeters, sleepActivityDistanceMeters30Minutes));

                                // Flushes the bucket when its end falls on a half hour: block 3
                                // ends at minute 60, so blocks 2 and 3 together form the slot
                                // ending at 60. addStepsDetails has a single return giving true,
                                // so the bucket is cleared after each flush.
                                if (sleepActivitySteps30Minutes > 0 && stepsMinuteValue > 0 && stepsMinuteValue % 30 == 0) {

                                    boolean isSuccessfullyAdded = addStepsDetails(sleepActivitySteps30Minutes, sleepActivityCalories30Minutes, sleepActivityDistanceMeters30Minutes, yearSleep, monthSleep, daySleep, 0, stepsMinuteValue, 0);
                                    if (isSuccessfullyAdded) {
                                        stepsMinuteValue = -1;
                                        sleepActivitySteps30Minutes = 0;
                                        sleepActivityDistanceMeters30Minutes = 0.0;
                                        sleepActivityCalories30Minutes = 0;
                                    }
                                }

                            } else if (data[6] == (byte) 0xff) {
                                if (minuteIndex == 0) {
                                    minuteIndex = currentMinute % 2 == 0 ? currentMinute : currentMinute - 1;
                                }
                                for (int i = 7; i < 15; i++) {
                                    int val = convertByteToInt(data[i]);
                                    // Keeps the highest value of the open 10-minute slot.
                                    if (sleepSum < val) {
                                        sleepSum = val;
                                    }
                                    if (!(i == 14)) minuteIndex += 2;
                                    else if (i == 14) {
                                        int min = convertByteToInt(data[5]);
                                        if ((min % 2) != 0) {
                                            minuteIndex += 2;
                                        }
                                    }
                                    // When minuteIndex reaches a multiple of 10, the slot's
                                    // highest value is stored under the slot start unless it is 0.
                                    // Trace for block 4: minuteIndex runs 62, 64, 66, 68, 70, so
                                    // at 70 the slot 60-70 is stored, then 72 and 74 follow, and
                                    // byte 14 adds nothing since 4 is even.
                                    if (minuteIndex % 10 == 0 && minuteIndex != 0) {
                                        if (lastSleepByte < 0 && sleepSum != 0) {
                                            addSleepDetails(sleepSum, yearSleep, monthSleep, daySleep, 0, minuteIndex, 0);
                                        } else if (lastSleepByte >= 0 && sleepSum != 0) {
                                            addSleepDetails(sleepSum, yearSleep, monthSleep, daySleep, 0, minuteIndex, 0);
                                        }
                                        lastSleepByte = sleepSum;
                                        sleepSum = 0;
                                    }
                                }
                            }

                            // A non-sleep record after sleep records closes the run: a partial
                            // slot is stored with its end rounded up to the next 10 (minuteIndex
                            // 74 gives 80), the run's slots are merged into mMapSleepMaster, and
                            // the sleep cursor is reset.
                            if (minuteIndex > 0 && data[6] != (byte) 0xff) {
                                int remainder = minuteIndex % 10;
                                if (remainder > 0 && sleepSum > 0) {
                                    addSleepDetails(sleepSum, yearSleep, monthSleep, daySleep, 0, minuteIndex + (10 - remainder), 0);
                                }
                                if (mMapSleepDetails != null && mMapSleepDetails.size() > 0) {
                                    checkAndAddSleepDetailsForDay();

                                    mMapSleepDetails = new HashMap<>();
                                }
                                minuteIndex = 0;
                                lastSleepByte = 0;
                                sleepSum = 0;
                            }
                            // A non-activity record while a bucket is open flushes it with an end
                            // rounded to a half hour: a bucket ending at minute 75 is stored as
                            // ending at 90, since 75 mod 30 is 15.
                            if (stepsMinuteValue >= 0 && data[6] != (byte) 0xf0) {
                                if (sleepActivitySteps30Minutes > 0) {

                                    int stepMinMod = stepsMinuteValue % 30;
                                    addStepsDetails(sleepActivitySteps30Minutes, sleepActivityCalories30Minutes, sleepActivityDistanceMeters30Minutes, yearSleep, monthSleep, daySleep, 0, stepsMinuteValue + (stepMinMod == 0 ? 30 : 15), 0);
                                }
                                stepsMinuteValue = -1;
                                sleepActivitySteps30Minutes = 0;
                                sleepActivityDistanceMeters30Minutes = 0;
                                sleepActivityCalories30Minutes = 0;
                            }

                            // 95 is the last quarter-hour block of the day
                            if (convertByteToInt(data[5]) == 95) {

                                BleUtilities.writeDetailLogs(getApplicationContext(), "Detailed Logs : SAS89 : ", String.format("Sleep Activity Data=====>: Activity TotoalDaTa : -->DATE:--%d-%d-%d--Calories--%d--Steps--%d--Distance--%s", yearSleep, monthSleep, daySleep, sleepActivityCalories, sleepActivitySteps, sleepActivityDistanceMeters), 1, true);
                                if (sas89DayMeasurement != null) {

                                    // Compares the finished day's date text with that of today's
                                    // 0x48 totals.
                                    String stepDateToMatch = getStepsDateTimeFormat(getStepsDateTime(yearSleep, monthSleep, daySleep, 0, 0, 0));
                                    if (stepDateToMatch.equals(sas89DayMeasurement.getMeasurementDate())) {

                                        addLog("sas89DayMeasurement matched with details - steps:" + steps + ", steps from object:" + sas89DayMeasurement.getTotalSteps());

                                        // On a match, device totals are used when they report
                                        // steps; otherwise the summed details are used, with a
                                        // duration of 30 minutes per stored slot, so 12 slots give
                                        // 360 minutes. The totals fields are then cleared so they
                                        // cannot apply to an older day.
                                        if (steps > 0) {
                                            checkCreateStepsDayObject(yearSleep, monthSleep, daySleep, 0, 0, 0, false, steps, calories, walkingDistance, ActivityTime);
                                        } else {
                                            checkCreateStepsDayObject(yearSleep, monthSleep, daySleep, 0, 0, 0, true, sleepActivitySteps, sleepActivityCalories, sleepActivityDistanceMeters, mMapStepDetail.size() * 30);
                                        }

                                        sas89DayMeasurement = null;
                                        steps = 0;
                                        calories = 0;
                                        walkingDistance = 0;
                                        ActivityTime = 0;
                                    } else {
                                        // Any other day is built from its summed details alone.
                                        checkCreateStepsDayObject(yearSleep, monthSleep, daySleep, 0, 0, 0, true, sleepActivitySteps, sleepActivityCalories, sleepActivityDistanceMeters, mMapStepDetail.size() * 30);
                                    }
                                } else {
                                    checkCreateStepsDayObject(yearSleep, monthSleep, daySleep, 0, 0, 0, true, sleepActivitySteps, sleepActivityCalories, sleepActivityDistanceMeters, mMapStepDetail.size() * 30);
                                }
                                // A new slot map for the next day, so its slots do not mix with
                                // this day's.
                                mMapStepDetail = new HashMap<>();

                                // Runs only when the last record of the day was a sleep record.
                                // The key uses hour 24, which the lenient Calendar rolls to
                                // 00:00:00 of the following day, so sleep reaching the end of a
                                // day is filed under the next date.
                                if (data[6] == (byte) 0xff && mMapSleepMaster != null && mMapSleepDetails != null && mMapSleepDetails.size() > 0) {

                                    Calendar mDateCal = Calendar.getInstance(Locale.getDefault());
                                    mDateCal.set(Calendar.DAY_OF_MONTH, daySleep);
                                    mDateCal.set(Calendar.MONTH, monthSleep - 1);
                                    mDateCal.set(Calendar.YEAR, yearSleep);
                                    mDateCal.set(Calendar.HOUR_OF_DAY, 24);
                                    mDateCal.set(Calendar.SECOND, 0);
                                    mDateCal.set(Calendar.MINUTE, 0);
                                    String sleepKey = sleepDateFormat.format(mDateCal.getTime()).substring(0, 10) + " 00:00:00";
                                    if (mMapSleepMaster.size() > 0 && mMapSleepMaster.containsKey(sleepKey)) {
                                        HashMap<String, Integer> sleepDetailsMap = mMapSleepMaster.get(sleepKey);
                                        // Merges only when the stored map for that key already
                                        // holds an entry at exactly that midnight; otherwise
                                        // checkAndAddSleepDetailsForDay files the slots under the
                                        // date of an entry it picks.
                                        if (sleepDetailsMap != null && sleepDetailsMap.size() > 0 && sleepDetailsMap.containsKey(sleepKey)) {
                                            sleepDetailsMap.putAll(mMapSleepDetails);
                                            mMapSleepMaster.put(sleepKey, sleepDetailsMap);
                                        } else {
                                            checkAndAddSleepDetailsForDay();
                                        }
                                    } else {
                                        checkAndAddSleepDetailsForDay();
                                    }

                                    mMapSleepDetails = new HashMap<String, Integer>();
                                }


                                // Resets the sleep cursor; -1 marks that no slot has been stored
                                // yet for the next day.
                                minuteIndex = 0;
                                lastSleepByte = -1;
                                sleepSum = 0;

                                // Moves on to the next day offset;
                                // checkForNextDailySleepActivityData also removes the pending
                                // timeout.
                                checkForNextDailySleepActivityData("SUCCESS_GET_DETAIL_SLEEP - ending with 0x5F", !isDayWiseDetail);
                            }
                        }
                    } catch (Exception e) {
                        addLog(String.format("onCharacteristicChanged - Get Detail Data : Parsing Error:%s", Log.getStackTraceString(e)));
                    }

                } else if (data[0] == SUCCESS_GET_TIME || data[0] == FAIL_GET_TIME) {
                    Log.e("getTime", "data: " + stringBuilder.toString());

                    log.debug(TAG + " on SUCCESS_GET_TIME => " + stringBuilder.toString());

                    // All six time fields are BCD; they are only logged, and the broadcast below
                    // carries no values.
                    yearSleep = convertByteToIntAsHex(data[1]) + 2000;

                    monthSleep = convertByteToIntAsHex(data[2]);

                    daySleep = convertByteToIntAsHex(data[3]);

                    int hr = convertByteToIntAsHex(data[4]);

                    int min = convertByteToIntAsHex(data[5]);

                    int sec = convertByteToIntAsHex(data[6]);

                    BleUtilities.writeDetailLogs(getApplicationContext(), "Detailed Logs : SAS89 : SUCCESS_GET_TIME : ", " => year: " + yearSleep + " month: " + monthSleep + " day: " + daySleep + " Hour: " + hr + " minute: " + min + " second: " + sec, 1,true);


                    broadcastGetTime();

                } else if (data[0] == SUCCESS_WRITE_MOVE_ALARM || data[0] == FAIL_WRITE_MOVE_ALARM) {
                    log.debug(TAG + " write move alarm => " + stringBuilder.toString());
                    broadcastSetMoveAlarm();
                } else if (data[0] == SUCCESS_GET_PERSONAL_INFO || data[0] == FAIL_GET_PERSONAL_INFO) {
                    // Acknowledged without further handling
                } else if (data[0] == SUCCESS_GET_MOVE_ALARM || data[0] == FAIL_GET_MOVE_ALARM) {

                    log.debug(TAG + " get move alarm => " + stringBuilder.toString());
                    // Bytes 1 to 4 hold BCD times read as plain numbers and sent as hex text,
                    // which gives back the decimal digits: 0x23 reads as 35 and is sent as "23".
                    // Any nonzero status byte counts as on.
                    int start_hr = BleUtilities.convertByteToInt(data[1]);
                    int start_min = BleUtilities.convertByteToInt(data[2]);
                    int end_hr = BleUtilities.convertByteToInt(data[3]);
                    int end_min = BleUtilities.convertByteToInt(data[4]);
                    int status = BleUtilities.convertByteToInt(data[5]);
                    boolean status_convert = status != 0;

                    BleUtilities.writeDetailLogs(getApplicationContext(), "Detailed Logs : SAS89 : MoveAlarm : ", "MoveAlarm Byte Data :" + stringBuilder.toString() + "--start Hour : " + start_hr + " start Minute : " + start_min + " end Hour : " + end_hr + " end Minute : " + end_min + " status " + status, 1,true);

                    sendMoveAlarmData(Integer.toHexString(start_hr), Integer.toHexString(start_min), Integer.toHexString(end_hr), Integer.toHexString(end_min), status_convert);
                } else if (data[0] == SUCCESS_GET_DISTANCE_UNIT || data[0] == FAIL_GET_DISTANCE_UNIT) {
                    // Acknowledged without further handling
                } else if (data[0] == SUCCESS_SET_ALARM || data[0] == FAIL_SET_ALARM) {

                    // Alarm upload chain. writeAlarmSAS89 and writeAlarmTextSAS89 each raise
                    // alarminc, and every acknowledgement, success or failure, posts the next step
                    // by its value: odd values send the name of the alarm just timed, even values
                    // 2 to 8 send the next alarm's time. With alarmType 0 the run goes time 0,
                    // name 0, time 1 up to name 4, then alarminc 10 resets to 0 and sas89_setalarm
                    // is broadcast.
                    log.debug(TAG + " set alarm => Alarm Inc => " + alarminc + " => " + stringBuilder.toString());

                    // Each acknowledgement triggers the next alarm time or alarm text write
                    if (alarminc == 1) {
                        // Posting with no delay moves the next write off the Bluetooth callback
                        // and onto the main thread.
                        handler1.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                arstatus = alarmTimes.get(0).isStatus();
                                writeAlarmTextSAS89(alarm1, 0);
                            }
                        }, 0);

                    } else if (alarminc == 2) {

                        handler2.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // The time text is split on ':', so "07:30" gives hour 7 and
                                // minute 30; text without a colon throws inside the runnable and
                                // the chain stops there.
                                String[] splitValue = alarmTimes.get(1).getTime().split(":");

                                int hour = Integer.parseInt(splitValue[0]);
                                int minute = Integer.parseInt(splitValue[1]);

                                ArrayList<Integer> days = new ArrayList<Integer>();
                                days.add(alarm2_day1);
                                days.add(alarm2_day2);
                                days.add(alarm2_day3);
                                days.add(alarm2_day4);
                                days.add(alarm2_day5);
                                days.add(alarm2_day6);
                                days.add(alarm2_day7);

                                writeAlarmSAS89(1, alarmstatus2, hour, minute, days, alarmType);

                            }
                        }, 0);

                    } else if (alarminc == 3) {

                        handler3.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                arstatus = alarmTimes.get(1).isStatus();
                                writeAlarmTextSAS89(alarm2, 1);
                            }
                        }, 0);

                    } else if (alarminc == 4) {
                        handler4.postDelayed(new Runnable() {
                            @Override
                            public void run() {

                                String[] splitValue = alarmTimes.get(2).getTime().split(":");

                                int hour = Integer.parseInt(splitValue[0]);
                                int minute = Integer.parseInt(splitValue[1]);

                                ArrayList<Integer> days = new ArrayList<Integer>();
                                days.add(alarm3_day1);
                                days.add(alarm3_day2);
                                days.add(alarm3_day3);
                                days.add(alarm3_day4);
                                days.add(alarm3_day5);
                                days.add(alarm3_day6);
                                days.add(alarm3_day7);

                                writeAlarmSAS89(2, alarmstatus3, hour, minute, days, alarmType);

                            }
                        }, 0);

                    } else if (alarminc == 5) {
                        handler5.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                arstatus = alarmTimes.get(2).isStatus();
                                writeAlarmTextSAS89(alarm3, 2);
                            }
                        }, 0);
                    } else if (alarminc == 6) {
                        handler6.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                String[] splitValue = alarmTimes.get(3).getTime().split(":");

                                int hour = Integer.parseInt(splitValue[0]);
                                int minute = Integer.parseInt(splitValue[1]);

                                ArrayList<Integer> days = new ArrayList<Integer>();
                                days.add(alarm4_day1);
                                days.add(alarm4_day2);
                                days.add(alarm4_day3);
                                days.add(alarm4_day4);
                                days.add(alarm4_day5);
                                days.add(alarm4_day6);
                                days.add(alarm4_day7);

                                writeAlarmSAS89(3, alarmstatus4, hour, minute, days, alarmType);

                            }
                        }, 0);

                    } else if (alarminc == 7) {
                        handler7.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                arstatus = alarmTimes.get(3).isStatus();
                                writeAlarmTextSAS89(alarm4, 3);
                            }
                        }, 0);
                    } else if (alarminc == 8) {
                        handler8.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                String[] splitValue = alarmTimes.get(4).getTime().split(":");

                                int hour = Integer.parseInt(splitValue[0]);
                                int minute = Integer.parseInt(splitValue[1]);

                                ArrayList<Integer> days = new ArrayList<Integer>();
                                days.add(alarm5_day1);
                                days.add(alarm5_day2);
                                days.add(alarm5_day3);
                                days.add(alarm5_day4);
                                days.add(alarm5_day5);
                                days.add(alarm5_day6);
                                days.add(alarm5_day7);

                                writeAlarmSAS89(4, alarmstatus5, hour, minute, days, alarmType);

                            }
                        }, 0);

                    } else if (alarminc == 9) {
                        handler9.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                arstatus = alarmTimes.get(4).isStatus();
                                writeAlarmTextSAS89(alarm5, 4);
                            }
                        }, 0);

                    } else {
                        // Any value outside 1 to 9 ends the chain, so a stray acknowledgement
                        // after the last name also broadcasts sas89_setalarm and resets the
                        // counter.
                        alarminc = 0;
                        broadcastSetAlarm();

                    }

                } else if (data[0] == SUCCESS_SET_REST_HEARTRATE) {
                    log.debug(TAG + " set rest HeartRate => " + stringBuilder.toString());
                    Log.d("restHeartrate", "restHeartrate => successful");
                    setHeartRateLimit(maxHeartRateLimitdbl);

                } else if (data[0] == SUCCESS_SET_GET_MAX_HEARTRATE_LIMIT) {
                    // Byte 1 zero with a nonzero byte 2 is handled as the reply to a read and
                    // continues the read chain with the zones; bytes 1 and 2 both zero count as
                    // the acknowledgement of a write and continue the write chain.
                    if (data[1] == 0x00 && data[2] != 0x00) {
                        log.debug(TAG + " get Max Heart Rate => " + stringBuilder.toString());
                        maxHeartRateLimitdbl = convertByteToInt(data[2]);
                        getheartRateZone();
                    }
                    if (data[1] == 0x00 && data[2] == 0x00) {
                        log.debug(TAG + " set Max HeartRate => " + stringBuilder.toString());
                        writeheartRateZone(HeartRateZonedbl, FatBurningdbl, Aerobicdbl, SteadyStatedbl, Anaerobicdbl);
                    }

                } else if (data[0] == SUCCESS_SET_GET_HEARTRATE_TIME_INTERVAL) {

                    // Zones reply: a nonzero byte 3 is taken as read data and broadcast with the
                    // resting rate and max limit gathered earlier in the chain; a zero byte 3 ends
                    // the write chain.
                    if (data[1] == 0x00 && data[3] != 0x00) {

                        log.debug(TAG + " get HeartRate data=> " + stringBuilder.toString());
                        Log.d("readHRD", "readHRD : Read Heart Rate Data");
                        Log.d("Heartrate", "HeartRate Zone: " + convertByteToInt(data[2]) + "Fat Burning : " + convertByteToInt(data[3]) +
                                "Aerobic : " + convertByteToInt(data[4]) + "SteadyState : " + convertByteToInt(data[5]) + "Anaerobic" + convertByteToInt(data[6]));
                        sendHeartRateData(convertByteToInt(data[2]), convertByteToInt(data[3]), convertByteToInt(data[4]), convertByteToInt(data[5]), convertByteToInt(data[6]), restHeartRatedbl, maxHeartRateLimitdbl);

                    } else if ((data[1] == 0x00) && (data[3] == 0x00)) {
                        log.debug(TAG + " set HeartRate Data => " + stringBuilder.toString());
                        Log.d("SetHRDwrite", "setHRD : write = > successful");
                        sendBroadcastwriteHeartRateSuccess();

                    }


                } else if (data[0] == SUCCESS_GET_REST_HEARTRATE) {
                    // Start of the read chain: keeps the resting rate from byte 1, then asks for
                    // the max limit.
                    log.debug(TAG + " get HeartRate Limit => " + stringBuilder.toString());
                    restHeartRatedbl = convertByteToInt(data[1]);
                    getHeartRateLimit();


                } else if (data[0] == SUCCESS_SETTIME_FORMAT || data[0] == FAIL_SETTIME_FORMAT) {
                    log.debug(TAG + " set timeFormat => " + stringBuilder.toString());
                    broadcastSetTimeFormat();
                } else if (data[0] == SUCCESS_MOTOR_VIBRATION_SET) {

                    // Each acknowledgement triggers the vibration write for the next notification type
                    notificationType++;
                    if (notificationType >= 0 && notificationType <= 5) {

                        if (notificationType == 4) {
                            notificationType = notificationType + 1;
                        }
                        if(notificationType == 1){
                            writeVibrationNotificationSAS89(notificationType, 3, sas89_notification_textmessages, 1, 1);
                        }else {
                            writeVibrationNotificationSAS89(notificationType, 3, sas89_notification_messages, 1, 1);
                        }

                    } else if (notificationType >= 5) {
                        notificationType = 0;
                        sendBroadcastSuccessSetMotorVibration();
                    }

                } else if (data[0] == SUCCESS_SEND_CALL_AND_TEXT_NOTIFICATION) {
                    // Acknowledged without further handling
                } else if (data[0] == SUCCESS_SEND_GET_HEARTRATE_VIBRATION_ZONE) {

                    // Byte 1 of the reply, read unsigned, is broadcast as the vibration status for
                    // both the set and the get request.
                    log.debug(TAG + " set HeartRate Vibration Zone => " + stringBuilder.toString());
                    sendHeartRateVibrationStatus(convertByteToInt(data[1]));

                } else if (data[0] == SUCCESS_DEVICE_BONDING_REQUEST) {
                    Log.d("DeviceBonding", "DeviceBonding => Success");


                } else if (data[0] == SUCCESS_DEVICE_BONDING) {
                    Log.d("DeviceBondAns0x21", "Device Bonded successful");

                } else if (data[0] == (byte) 0xA1) {
                    Log.d("DeviceBondAns0xA1", "Device Bonded unsuccessful");
                } else if (data[0] == (byte) 0xCD) {
                    log.debug(TAG + " Notification write fail => " + stringBuilder.toString());
                }
            }


            // Builds a calendar for a slot or a day. A nonzero minute is treated as a slot end and
            // moved back 30 minutes, so 90 becomes minute 60, which the lenient Calendar turns
            // into 01:00. Milliseconds are left as they were, so the timestamp carries those of
            // the current time.
            private Calendar getStepsDateTime(int iYear, int iMonth, int iDay, int iHours, int iMinutes, int iSeconds) {

                Calendar mDateCalendar = Calendar.getInstance(Locale.getDefault());
                mDateCalendar.set(Calendar.YEAR, iYear);
                mDateCalendar.set(Calendar.MONTH, iMonth - 1);
                mDateCalendar.set(Calendar.DAY_OF_MONTH, iDay);
                mDateCalendar.set(Calendar.HOUR_OF_DAY, iHours);
                mDateCalendar.set(Calendar.SECOND, iSeconds);
                iMinutes = iMinutes == 0 ? 0 : (iMinutes - 30);
                mDateCalendar.set(Calendar.MINUTE, iMinutes);
                return mDateCalendar;
            }

            private String getStepsDateTimeFormat(Calendar mCalendar) {
                return measurementDateFormat.format(mCalendar.getTime());
            }

            // Builds the date with getStepsDateTime and hands over to the Calendar form.
            private ASMeasurement checkCreateStepsDayObject(int mYear, int mMonth, int mDay, int mHours, int mMinutes, int mSeconds, boolean isTotalStepsMinusOne, int mTotalSteps, int mTotalCalenders, double mTotalDistance, int mTotalDuration) {
                Calendar mCalendar = getStepsDateTime(mYear, mMonth, mDay, mHours, mMinutes, mSeconds);
                return checkCreateStepsDayObject(mCalendar, isTotalStepsMinusOne, mTotalSteps, mTotalCalenders, mTotalDistance, mTotalDuration);
            }

            // Builds one day's ASMeasurement. Calories and distance are divided by 100, kilometres
            // are times 0.621371 for miles, and minutes times 60 for seconds. isTotalStepsMinusOne
            // true makes the total the sum of the stored 30-minute slots; false keeps mTotalSteps.
            // The day enters mMapStepsDetails only when slots exist and its total is above 0,
            // replacing an earlier entry of the same date.
            private ASMeasurement checkCreateStepsDayObject(Calendar mCalendar, boolean isTotalStepsMinusOne, int mTotalSteps, int mTotalCalenders, double mTotalDistance, int mTotalDuration) {
                ASMeasurement sas89DayObject = new ASMeasurement();
                sas89DayObject.setDeviceId(14);
                sas89DayObject.setMeasurementDate(getStepsDateTimeFormat(mCalendar));
                sas89DayObject.setMeasurementTimeStamp(mCalendar.getTimeInMillis());
                sas89DayObject.setTotalStepsWalked(mTotalSteps);
                sas89DayObject.setTotalSteps(mTotalSteps);
                sas89DayObject.setDailyKKcal(mTotalCalenders / 100.0);
                sas89DayObject.setDailyCalConsumption(mTotalCalenders / 100.0);
                sas89DayObject.setTotalNormalDistanceKm(mTotalDistance / 100.0);
                sas89DayObject.setTotalIntensiveDistanceKm(0.0);
                sas89DayObject.setTotalDistanceKm(sas89DayObject.getTotalNormalDistanceKm() + sas89DayObject.getTotalIntensiveDistanceKm());
                sas89DayObject.setTotalDistanceMiles(sas89DayObject.getTotalDistanceKm() * 0.621371);
                sas89DayObject.setTotalNormalDuration(mTotalDuration * 60);
                sas89DayObject.setTotalIntensiveDuration(0);
                sas89DayObject.setTotalDuration(sas89DayObject.getTotalNormalDuration() + sas89DayObject.getTotalIntensiveDuration());
                try {

                    // With steps but no slots, one slot is created at the current time's next
                    // half-hour boundary, dated today rather than the given day: at 14:10 the end
                    // minute is 870, stored as the slot starting 14:00. The calorie and distance
                    // values passed are the already divided ones.
                    if (sas89DayObject.getTotalSteps() > 0 && (mMapStepDetail == null || (mMapStepDetail != null && mMapStepDetail.size() == 0))) {
                        Calendar cal = Calendar.getInstance(Locale.getDefault());
                        int mTotalMinutes = (cal.get(Calendar.HOUR_OF_DAY) * 60) + (cal.get(Calendar.MINUTE) <= 30 ? 30 : 60);
                        addLog(String.format("checkCreateStepsDayObject - steps details list not found for %s, doUseDetailsStepsForTotalSteps:%s, currentMinuteBlock:%d", sas89DayObject.getMeasurementDate(), String.valueOf(isTotalStepsMinusOne), mTotalMinutes));
                        addStepsDetails(sas89DayObject.getTotalStepsWalked(), (int) sas89DayObject.getDailyCalConsumption(), sas89DayObject.getTotalNormalDistanceKm(), cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DAY_OF_MONTH), 0, mTotalMinutes, 0);
                    }
                    if (mMapStepDetail != null && mMapStepDetail.size() > 0) {

                        if (mMapStepsDetails == null) {
                            mMapStepsDetails = new HashMap<>();
                        }

                        if (mMapStepsDetails.size() > 0 && mMapStepsDetails.containsKey(sas89DayObject.getMeasurementDate())) {
                            mMapStepsDetails.remove(sas89DayObject.getMeasurementDate());
                        }
                        sas89DayObject.setTotalSteps(0);
                        sas89DayObject.setTotalStepsWalked(0);

                        ArrayList<ASMeasurementDetail> sas89DetailsObjectList = new ArrayList<ASMeasurementDetail>();
                        // Sums the steps of every slot; the list order follows HashMap iteration,
                        // not time.
                        for (String timeKey : mMapStepDetail.keySet()) {
                            if (mMapStepDetail.get(timeKey) != null) {
                                sas89DetailsObjectList.add(mMapStepDetail.get(timeKey));
                                sas89DayObject.setTotalSteps(sas89DayObject.getTotalSteps() + mMapStepDetail.get(timeKey).getStepWalked());
                                sas89DayObject.setTotalStepsWalked(sas89DayObject.getTotalStepsWalked() + mMapStepDetail.get(timeKey).getStepWalked());
                            }
                        }

                        // Device-reported totals override the sum while the slot list is still
                        // attached.
                        if (!isTotalStepsMinusOne) {
                            sas89DayObject.setTotalSteps(mTotalSteps);
                            sas89DayObject.setTotalStepsWalked(mTotalSteps);
                        }

                        if (sas89DayObject.getTotalSteps() > 0) {
                            sas89DayObject.setASMeasurementDetails(sas89DetailsObjectList);
                            mMapStepsDetails.put(sas89DayObject.getMeasurementDate(), sas89DayObject);
                        } else {
                            addLog(String.format("checkCreateStepsDayObject - steps details list found but total steps are not more than 0 for %s, doUseDetailsStepsForTotalSteps:%s", sas89DayObject.getMeasurementDate(), String.valueOf(isTotalStepsMinusOne)));
                        }
                    }
                } catch (Exception e) {
                    log.error(String.format("%s checkCreateStepsDayObject- error:%s, %s", TAG, e.getMessage(), e.getCause()));
                }
                return sas89DayObject;
            }

            // Stores one 30-minute step slot under the text of its start time, replacing an
            // earlier slot with the same time. Duration is fixed at 1800 seconds, and its single
            // return gives true; isRecordFound only feeds the log.
            private boolean addStepsDetails(int mTotalSteps, int mTotalCalenders, double mTotalDistance, int mYear, int mMonth, int mDay, int mHours, int mMinutes, int mSeconds) {

                boolean isRecordFound = false;
                Calendar mDateCalendar = Calendar.getInstance(Locale.getDefault());
                mDateCalendar.set(Calendar.YEAR, mYear);
                mDateCalendar.set(Calendar.MONTH, mMonth - 1);
                mDateCalendar.set(Calendar.DAY_OF_MONTH, mDay);
                mDateCalendar.set(Calendar.HOUR_OF_DAY, mHours);
                mDateCalendar.set(Calendar.SECOND, mSeconds);
                // The minute is the slot end less 30 with HOUR_OF_DAY at 0, so an end of 870
                // minutes is normalised by the lenient Calendar into 14:00.
                mDateCalendar.set(Calendar.MINUTE, mMinutes == 0 ? 0 : (mMinutes - 30));

                ASMeasurementDetail sas89DetailsObject = new ASMeasurementDetail();
                sas89DetailsObject.setMeasurementDate(getStepsDateTimeFormat(mDateCalendar));
                sas89DetailsObject.setIncludeInGraph(true);
                sas89DetailsObject.setMeasurementTime(sleepDateFormat.format(mDateCalendar.getTime()));
                sas89DetailsObject.setMeasurementTimeWithDate(sleepDateFormat.format(mDateCalendar.getTime()));
                sas89DetailsObject.setNormalDuration(30 * 60);
                sas89DetailsObject.setIntensiveDuration(0);
                sas89DetailsObject.setStepWalked(mTotalSteps);
                if (mMapStepDetail == null) {
                    mMapStepDetail = new HashMap<String, ASMeasurementDetail>();
                }
                try {
                    if (mMapStepDetail.size() > 0 && mMapStepDetail.containsKey(sleepDateFormat.format(mDateCalendar.getTime()))) {
                        isRecordFound = true;
                        mMapStepDetail.remove(sleepDateFormat.format(mDateCalendar.getTime()));
                    } else {
                        isRecordFound = false;
                    }

                    mMapStepDetail.put(sleepDateFormat.format(mDateCalendar.getTime()), sas89DetailsObject);

                } catch (Exception e) {
                    log.error(String.format("%s addStepsDetails - error:%s, %s", TAG, e.getMessage(), e.getCause()));
                }
                addLog(String.format("addStepsDetails - Step data - day:%d, yearSleep:%d, monthSleep:%d, daySleep:%d, hrs:%d, minute:%d, sec:%d, isDuplicateFound:%s, stepsDetail Time:%s, sleepActivitySteps30Minutes:%d", dayIncrement, mYear, mMonth, mDay, mHours, mMinutes, mSeconds, String.valueOf(isRecordFound), sleepDateFormat.format(mDateCalendar.getTime()), mTotalSteps));
                return true;
            }

            // Stores the highest sleep value of one 10-minute slot under its start time: end
            // minute 70 gives 01:00. Unlike the step slots, the first value stored for a slot is
            // kept and later ones are ignored. The mTotalSteps parameter carries the sleep value.
            private void addSleepDetails(int mTotalSteps, int mYear, int mMonth, int mDay, int mHours, int mMinutes, int mSeconds) {

                Calendar mDateCalendar = Calendar.getInstance(Locale.getDefault());
                mDateCalendar.set(Calendar.YEAR, mYear);
                mDateCalendar.set(Calendar.MONTH, mMonth - 1);
                mDateCalendar.set(Calendar.DAY_OF_MONTH, mDay);
                mDateCalendar.set(Calendar.HOUR_OF_DAY, mHours);
                mDateCalendar.set(Calendar.SECOND, mSeconds);
                mDateCalendar.set(Calendar.MINUTE, mMinutes <= 0 ? 0 : (mMinutes - 10));

                if (mMapSleepDetails == null) {
                    mMapSleepDetails = new HashMap<String, Integer>();
                }
                addLog(String.format("addSleepDetails - Sleep data - day:%d, yearSleep:%d, monthSleep:%d, daySleep:%d, hrs:%d, minuteIndex:%d, sec:%d, isDuplicateFound:%s, sleepDetail Time:%s, sleepSum:%d", dayIncrement, mYear, mMonth, mDay, mHours, mMinutes, mSeconds, String.valueOf(mMapSleepDetails.containsKey(sleepDateFormat.format(mDateCalendar.getTime()))), sleepDateFormat.format(mDateCalendar.getTime()), mTotalSteps));
                if (mMapSleepDetails.size() == 0 || !mMapSleepDetails.containsKey(sleepDateFormat.format(mDateCalendar.getTime()))) {
                    mMapSleepDetails.put(sleepDateFormat.format(mDateCalendar.getTime()), mTotalSteps);
                }
            }

            // Files the current sleep slots under a day key made of the first 10 characters of an
            // entry (yyyy-MM-dd) plus 00:00:00. The entry is whichever the HashMap iterates first.
            // An existing day map is merged into; otherwise the current map object itself is
            // stored, which is why callers give mMapSleepDetails a new map afterwards.
            private void checkAndAddSleepDetailsForDay() {

                if (mMapSleepDetails == null || mMapSleepDetails.size() == 0) {
                    addLog("checkAndAddSleepDetailsForDay : mMapSleepDetails is null or empty");
                    return;
                }

                // The day key is taken from the first entry of the details map
                String key = "";
                for (Map.Entry<String, Integer> entry : mMapSleepDetails.entrySet()) {
                    key = entry.getKey();
                    break;
                }
                String sleepKey = key.length() > 9 ? key.substring(0, 10) + " 00:00:00" : "";

                if (!TextUtils.isEmpty(sleepKey) && mMapSleepMaster.size() > 0 && mMapSleepMaster.containsKey(sleepKey)) {
                    HashMap<String, Integer> sleepDetailsMap = mMapSleepMaster.get(sleepKey);
                    sleepDetailsMap.putAll(mMapSleepDetails);
                    mMapSleepMaster.put(sleepKey, sleepDetailsMap);
                } else {
                    mMapSleepMaster.put(sleepKey, mMapSleepDetails);
                }

            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, final int status) {
                // Only logs and sets a flag. The command chains wait for the notification reply in
                // onCharacteristicChanged rather than for this write confirmation.
                Log.d("onCharacteristicWrite", "onCharacteristicWrite-->characteristic :" + lookup(characteristic.getUuid().toString(), "Unknown Service") + ", status :" + status + "Data : " + Arrays.toString(characteristic.getValue()));
                BleUtilities.writeDetailLogs(getApplicationContext(), "Detailed Logs : SAS89 : ", "onCharacteristicWrite : " + lookup(characteristic.getUuid().toString(), "Unknown Service") + ", status:" + status + ",  Value-->" + Arrays.toString(characteristic.getValue()), 1,true);
                isCharactersticsWrite = true;
            }



            @Override
            public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {

                Log.d("onCharacteristicRead", "onCharacteristicRead : " + lookup(characteristic.getUuid().toString(), "Unknown Service") + ", status:" + status + ",  Value-->" + Arrays.toString(characteristic.getValue()));
                BleUtilities.writeDetailLogs(getApplicationContext(), "Detailed Logs : SAS89 : ", "onCharacteristicRead : " + lookup(characteristic.getUuid().toString(), "Unknown Service") + ", status:" + status + ",  Value-->" + Arrays.toString(characteristic.getValue()), 1,true);
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    log.info("", "");
                }
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
                // Last step of connecting: on success the alarm-settings broadcast carries the
                // device address and the connection status follows; on failure the service
                // disconnects and stops, and a reconnect broadcast is sent when an address is
                // stored.
                log.info(TAG + " onDescriptorWrite-->descriptor : " + lookup(descriptor.getUuid().toString(), "Unknown Service") + ", status :" + status + "Descriptor : " + descriptor.toString());

                mBluetoothGatt = gatt;
                Log.d("gattDevice", gatt.getDevice().getName() + " UUID " + descriptor.getCharacteristic().getUuid().toString());
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    isDescriptorWrite = true;
                    openAlarmSettings(mBluetoothGatt.getDevice().getAddress().toString());
                    CheckConnectionStatus();
                } else {
                    isDescriptorWrite = false;
                    log.info(TAG + " descriptor fail to write, so disconncet device method called!");
                    disconnectDevice("onDescriptorWrite - fail");
                    sendDoForceConnectBroadcast(true);
                }
            }

            @Override
            public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {

                Log.d("onDescriptorRead", "onDescriptorRead-->descriptor : " + lookup(descriptor.getUuid().toString(), "Unknown Service") + ", status :" + status + "Descriptor : " + descriptor.toString());

            }
        };

        // Remaining fields start empty; handler here is bound to the looper of the thread that
        // constructs the service.
        alarmNumber = 0;
        handler = new Handler();
        sleepActivitySteps = 0;
        sleepActivitySteps30Minutes = 0;
        sleepActivityCalories = 0;
        sleepActivityCalories30Minutes = 0;
        sleepActivityDistanceMeters = 0.0;
        sleepActivityDistanceMeters30Minutes = 0.0;
        mToastHandler = null;
        steps = 0;
        calories = 0;
        walkingDistance = 0;
        ActivityTime = 0;
        isDayWiseDetail = false;
    }



	/**
	 * Returns the readable name for a UUID text, or defaultName; keys are lower-case UUID text, as
	 * UUID.toString gives.
	 */
	public static String lookup(String uuid, String defaultName) {
		String name = supportedServices.get(uuid);
		return name == null ? defaultName : name;
	}

	/**
	 * Prepares date formats, preferences, handlers, receivers and, on API 21 and above, a
	 * low-latency scanner. Nothing here connects or scans; that waits for onStartCommand.
	 */
	@Override
	public void onCreate() {

		sleepDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
		measurementDateFormat = new SimpleDateFormat("yyyy-MM-dd 00:00:00", Locale.getDefault());

		// sharedPreference
		sharedPreferencesNotification = getSharedPreferences("SharedNotificationSets", Context.MODE_PRIVATE);
		sharedPreferences = this.getSharedPreferences("ConnectionPreferences", Context.MODE_PRIVATE);
		sharedPreferencesForAlarm = getSharedPreferences("isDeviceSAS80", Context.MODE_PRIVATE);

		// mHandler runs the delayed writes of writeData and the one-second descriptor retry after
		// bonding, both on the main thread.
		mHandler = new Handler();

		final BluetoothManager bluetoothManager = (BluetoothManager) getApplicationContext().getSystemService(Context.BLUETOOTH_SERVICE);

		mBluetoothAdapter = bluetoothManager.getAdapter();

		callReceiver = new CallReceiver();
		mSmsReceiver = new SmsReceiver();
		mOtherReceiver = new OtherNotificationReceiver();

		// Receivers for phone state, incoming SMS and the app-internal social notification action,
		// each of which forwards text to the watch.
		IntentFilter phoneIntentFilter = new IntentFilter(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
		IntentFilter smsIntentFilter = new IntentFilter();
		smsIntentFilter.addAction("android.provider.Telephony.SMS_RECEIVED");

		// if i dont set it, its default is zero.
		smsIntentFilter.setPriority(Integer.MAX_VALUE);

		IntentFilter otherIntentFilter = new IntentFilter("com.analog.notification.social");

		// One handler per alarm chain step, all on the main thread because onCreate runs there.
		handler1 = new Handler();
		handler2 = new Handler();
		handler3 = new Handler();
		handler4 = new Handler();
		handler5 = new Handler();
		handler6 = new Handler();
		handler7 = new Handler();
		handler8 = new Handler();
		handler9 = new Handler();

		/*
		 *  Bluetooth receiver for get state for either device is paired or not
		 */
		IntentFilter bluetoothIntentFilter = new IntentFilter(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
		// Acts on bond changes of the connected device: once bonded it waits one second and writes
		// the notification descriptor again; when the bond is gone it disconnects, which also
		// stops the service.
		bluetoothReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				final String action = intent.getAction();
				try {
					if (action.equalsIgnoreCase(BluetoothDevice.ACTION_BOND_STATE_CHANGED)) {
						log.debug(TAG + " : BluetoothReceiver => BluetoothDevice.ACTION_BOND_STATE_CHANGED - connectionBluetoothDevice:" + connectionBluetoothDevice);

						if (connectionBluetoothDevice != null
								&& connectionBluetoothDevice.getName() != null
								&& !connectionBluetoothDevice.getName().equalsIgnoreCase("")) {
							log.debug(TAG + " BluetoothReceiver => connectionBluetoothDevice.getBondState() => " + connectionBluetoothDevice.getBondState());

							if (connectionBluetoothDevice.getBondState() == BluetoothDevice.BOND_BONDED) {
					                mHandler.postDelayed(new Runnable() {
										@Override
										public void run() {
											if (setDescriptor("bluetoothReceiver - ACTION_BOND_STATE_CHANGED - BOND_BONDED")) {
												log.debug(TAG + " bluetoothReceiver - ACTION_BOND_STATE_CHANGED - BOND_BONDED Set Descriptor OK!");
											}
										}
									}, 1000);
					               
				               } else if (connectionBluetoothDevice.getBondState() == BluetoothDevice.BOND_NONE) {

				            	   disconnectDevice("bluetoothReceiver - ACTION_BOND_STATE_CHANGED - BOND_NONE");
				               }
			               }
					}
				} catch (Exception e) {
					log.error(TAG + " bluetoothReceiver - error:" + Log.getStackTraceString(e));
				}

			}
		};

		// Registered on the application context; onDestroy unregisters all four on the same
		// context, which Android requires for unregistering.
		getApplicationContext().registerReceiver(bluetoothReceiver, bluetoothIntentFilter);
		getApplicationContext().registerReceiver(callReceiver, phoneIntentFilter);
		getApplicationContext().registerReceiver(mSmsReceiver, smsIntentFilter);
		getApplicationContext().registerReceiver(mOtherReceiver, otherIntentFilter);

		// Lollipop or above version includes few more classes
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) {

			if (mBluetoothAdapter != null) {
				mBluetoothLeScanner = mBluetoothAdapter.getBluetoothLeScanner();
				ScanSettings.Builder builder = new ScanSettings.Builder();
				builder.setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY);
				mScanSettings = builder.build();
			}

		}

		super.onCreate();
	}


	/**
	 * Broadcasts AnalogWatchConnected and isDescriptorWrite; sent on request, after a disconnect,
	 * and after the descriptor write succeeds.
	 */
	private void CheckConnectionStatus() {
		Intent mIntent = new Intent("com.dalnenor.bleapi.ScannerServiceSAS89.sas89_connection_status");
		mIntent.putExtra("Connection_Status", AnalogWatchConnected);
		mIntent.putExtra("isDescriptorWrite", isDescriptorWrite);

		BleUtilities.writeDetailLogs(getApplicationContext(), "Detailed Logs : SAS89 : CheckConnectionStatus : ", "CheckConnectionStatus", 1, true);

		sendBroadcast(mIntent);

	}

	/**
	 * Service trigger
	 */
	@SuppressWarnings("deprecation")
	@Override
	public int onStartCommand(final Intent intent, int flags, int startId) {

		// Each command is a boolean extra and several may come in one intent; they are checked in
		// the order below and each starts its own writes. A null intent, which a sticky restart
		// can deliver, does nothing.
		alarmNumber = 0;
		 if (intent != null) {
			// Scan request: resets the retry count and starts the 5-second scan timer.
			if (intent.getBooleanExtra("sas89_Watch_Scanning", false)) {
			flagForReConnect = 0;
			String sas89MacAddress = intent.getStringExtra("sas89_Device_Address");
			startScanningDevices(sas89MacAddress);

		}

		// Stops a running scan and its timer; an existing connection is kept.
		if (intent.getBooleanExtra("StopDeviceScanning", false)) {
			stopScanning();
			cancelScanningTimer();
		}

		// Starts the heart-rate read chain: resting rate, then max limit, then zones, ending in
		// one broadcast.
		if (intent.getBooleanExtra("SAS89_get_heart_rate_setting_details", false)) {
			handler = new Handler();
			getRestingHeartRate();
		}



		// Asks for the pulse data of day offset 0; no-data replies then walk further offsets.
		boolean isGetPulseData = intent.getBooleanExtra("SAS89_getPulseCurrentDayData", false);
		if (isGetPulseData) {
			 handler = new Handler();
			 BleUtilities.writeDetailLogs(getApplicationContext(), "Detailed Logs : SAS89 : ", " Pulse Device Request Dashboard " + isGetPulseData, 1, true);
			getPulseDetailData(0);
		}

		// Starts the vibration settings chain with type 0, the calls value, vibration time 3 and 1
		// for both motor flags; the later types reuse time 3 and flags 1.
		if (intent.getBooleanExtra("SAS89_DisplaySettings", false)) {
			handler = new Handler();

			vibrationTime = 3;
			motorAlarm = 1;
			motorReadWrite = 1;
			notificationType = 0;

			sas89_notification_calls = intent.getIntExtra("SAS89_Calls", 0);
			sas89_notification_messages = intent.getIntExtra("SAS89_Messages", 0);
			sas89_notification_textmessages = intent.getIntExtra("SAS89_MessageContent", 0);

			writeVibrationNotificationSAS89(notificationType, vibrationTime, sas89_notification_calls, motorAlarm, motorReadWrite);

		}

		// All seven values are stored before the first write, since the acknowledgement chain
		// reads them back from these static fields.
		if (intent.getBooleanExtra("SAS89_set_heart_rate_setting_details", false)) {
			handler = new Handler();

			maxHeartRateLimitdbl = intent.getIntExtra("maxHeartRateLimit", 0);
			restHeartRatedbl = intent.getIntExtra("RestHeartRate", 0);
			HeartRateZonedbl = intent.getIntExtra("HeartRateData", 0);
			FatBurningdbl = intent.getIntExtra("FatBurning", 0);
			Aerobicdbl = intent.getIntExtra("Aerobic", 0);
			SteadyStatedbl = intent.getIntExtra("SteadyState", 0);
			Anaerobicdbl = intent.getIntExtra("Anaerobic", 0);

			setRestingHeartRate(restHeartRatedbl);

		}

		if (intent.getBooleanExtra("SAS89_Watch_Connection_Status", false)) {
			CheckConnectionStatus();
		}

		// Loads all five alarms from preferences with their defaults, then starts the upload chain
		// with alarm 0; the device's acknowledgements drive the remaining nine writes.
		if (intent.getBooleanExtra("SAS89_setAlarm", false)) {
			// SAS80 alarm code
			alarm1 = sharedPreferencesForAlarm.getString("SAS80_Alarm1_name", "Wake up");
			alarm2 = sharedPreferencesForAlarm.getString("SAS80_Alarm2_name", "Wake up");
			alarm3 = sharedPreferencesForAlarm.getString("SAS80_Alarm3_name", "Wake up");
			alarm4 = sharedPreferencesForAlarm.getString("SAS80_Alarm4_name", "Wake up");
			alarm5 = sharedPreferencesForAlarm.getString("SAS80_Alarm5_name", "Wake up");

			alarmstatus1 = sharedPreferencesForAlarm.getBoolean("SAS80_Alarm1_status", false);
			alarmstatus2 = sharedPreferencesForAlarm.getBoolean("SAS80_Alarm2_status", false);
			alarmstatus3 = sharedPreferencesForAlarm.getBoolean("SAS80_Alarm3_status", false);
			alarmstatus4 = sharedPreferencesForAlarm.getBoolean("SAS80_Alarm4_status", false);
			alarmstatus5 = sharedPreferencesForAlarm.getBoolean("SAS80_Alarm5_status", false);

			alarmtime1 = sharedPreferencesForAlarm.getString("SAS80_Alarm1_time", "00:00");
			alarmtime2 = sharedPreferencesForAlarm.getString("SAS80_Alarm2_time", "00:00");
			alarmtime3 = sharedPreferencesForAlarm.getString("SAS80_Alarm3_time", "00:00");
			alarmtime4 = sharedPreferencesForAlarm.getString("SAS80_Alarm4_time", "00:00");
			alarmtime5 = sharedPreferencesForAlarm.getString("SAS80_Alarm5_time", "00:00");

			alarm1_day1 = sharedPreferencesForAlarm.getInt("SAS80_Alarm1_week_day1", 0);
			alarm1_day2 = sharedPreferencesForAlarm.getInt("SAS80_Alarm1_week_day2", 0);
			alarm1_day3 = sharedPreferencesForAlarm.getInt("SAS80_Alarm1_week_day3", 0);
			alarm1_day4 = sharedPreferencesForAlarm.getInt("SAS80_Alarm1_week_day4", 0);
			alarm1_day5 = sharedPreferencesForAlarm.getInt("SAS80_Alarm1_week_day5", 0);
			alarm1_day6 = sharedPreferencesForAlarm.getInt("SAS80_Alarm1_week_day6", 0);
			alarm1_day7 = sharedPreferencesForAlarm.getInt("SAS80_Alarm1_week_day7", 0);
			alarm2_day1 = sharedPreferencesForAlarm.getInt("SAS80_Alarm2_week_day1", 0);
			alarm2_day2 = sharedPreferencesForAlarm.getInt("SAS80_Alarm2_week_day2", 0);
			alarm2_day3 = sharedPreferencesForAlarm.getInt("SAS80_Alarm2_week_day3", 0);
			alarm2_day4 = sharedPreferencesForAlarm.getInt("SAS80_Alarm2_week_day4", 0);
			alarm2_day5 = sharedPreferencesForAlarm.getInt("SAS80_Alarm2_week_day5", 0);
			alarm2_day6 = sharedPreferencesForAlarm.getInt("SAS80_Alarm2_week_day6", 0);
			alarm2_day7 = sharedPreferencesForAlarm.getInt("SAS80_Alarm2_week_day7", 0);
			alarm3_day1 = sharedPreferencesForAlarm.getInt("SAS80_Alarm3_week_day1", 0);
			alarm3_day2 = sharedPreferencesForAlarm.getInt("SAS80_Alarm3_week_day2", 0);
			alarm3_day3 = sharedPreferencesForAlarm.getInt("SAS80_Alarm3_week_day3", 0);
			alarm3_day4 = sharedPreferencesForAlarm.getInt("SAS80_Alarm3_week_day4", 0);
			alarm3_day5 = sharedPreferencesForAlarm.getInt("SAS80_Alarm3_week_day5", 0);
			alarm3_day6 = sharedPreferencesForAlarm.getInt("SAS80_Alarm3_week_day6", 0);
			alarm3_day7 = sharedPreferencesForAlarm.getInt("SAS80_Alarm3_week_day7", 0);
			alarm4_day1 = sharedPreferencesForAlarm.getInt("SAS80_Alarm4_week_day1", 0);
			alarm4_day2 = sharedPreferencesForAlarm.getInt("SAS80_Alarm4_week_day2", 0);
			alarm4_day3 = sharedPreferencesForAlarm.getInt("SAS80_Alarm4_week_day3", 0);
			alarm4_day4 = sharedPreferencesForAlarm.getInt("SAS80_Alarm4_week_day4", 0);
			alarm4_day5 = sharedPreferencesForAlarm.getInt("SAS80_Alarm4_week_day5", 0);
			alarm4_day6 = sharedPreferencesForAlarm.getInt("SAS80_Alarm4_week_day6", 0);
			alarm4_day7 = sharedPreferencesForAlarm.getInt("SAS80_Alarm4_week_day7", 0);
			alarm5_day1 = sharedPreferencesForAlarm.getInt("SAS80_Alarm5_week_day1", 0);
			alarm5_day2 = sharedPreferencesForAlarm.getInt("SAS80_Alarm5_week_day2", 0);
			alarm5_day3 = sharedPreferencesForAlarm.getInt("SAS80_Alarm5_week_day3", 0);
			alarm5_day4 = sharedPreferencesForAlarm.getInt("SAS80_Alarm5_week_day4", 0);
			alarm5_day5 = sharedPreferencesForAlarm.getInt("SAS80_Alarm5_week_day5", 0);
			alarm5_day6 = sharedPreferencesForAlarm.getInt("SAS80_Alarm5_week_day6", 0);
			alarm5_day7 = sharedPreferencesForAlarm.getInt("SAS80_Alarm5_week_day7", 0);
			requestForAlarm(alarm1, alarmtime1, alarmstatus1);
		}

		if (intent.getBooleanExtra("SAS89_getSoftwareVersion", false)) {
			getSAS89Version();
		}

		// Move alarm with target steps, active window, on flag and reminder minutes, written after
		// 100 ms.
		if (intent.getBooleanExtra("SAS89_setMoveAlarm", false)) {
			handler = new Handler();

			int targetSteps = intent.getIntExtra("SAS89_setMoveAlarm_TargetSteps", 0);
			int start_time_hour = intent.getIntExtra("SAS89_setMoveAlarm_StartHour", 0);
			int start_time_minute = intent.getIntExtra("SAS89_setMoveAlarm_StartMinute", 0);
			int end_time_hour = intent.getIntExtra("SAS89_setMoveAlarm_EndHour", 0);
			int end_time_minute = intent.getIntExtra("SAS89_setMoveAlarm_EndMinute", 0);
			boolean sas89_status = intent.getBooleanExtra("SAS89_setMoveAlarmStatus", false);
			int remind_minute = intent.getIntExtra("SAS89_setMoveAlarm_RemindMinute", 0);

			writeActivityPeriodSAS89(targetSteps, start_time_hour, start_time_minute, end_time_hour, end_time_minute, sas89_status, remind_minute);
		}

		// Disconnects, which also stops the service, and when no address is stored stops scanning
		// as well.
		if (intent.getBooleanExtra("disconnectService", false)) {
			disconnectDevice("onStartCommand");
			AnalogWatchConnected = false;
			removeHandlerTimeOutDetailData();
			if (sharedPreferences.getString("sas89_MACAdress", null) == null) {
				stopScanning();
				cancelScanningTimer();
			}
		}

			// Vibration switch: with the enable extra, isHRVibrationOn picks 1 or 0; without it, 0
			// is written only when isHRVibrationOFF is present and false. The disable extra writes
			// 0 as well.
			if (intent.getBooleanExtra("sas89_set_enable_heartrate_zone_vibration", false)) {
				handler = new Handler();
				if (intent.getBooleanExtra("isHRVibrationOn", true)) {
					setHeartRateZoneVibration(1);
				} else {
					setHeartRateZoneVibration(0);
				}
			} else {
				handler = new Handler();
				if (!intent.getBooleanExtra("isHRVibrationOFF", true)) {
					setHeartRateZoneVibration(0);
				}
			}
			if (intent.getBooleanExtra("sas89_set_disable_heartrate_zone_vibration", false)) {
				handler = new Handler();
				setHeartRateZoneVibration(0);
			}
			if (intent.getBooleanExtra("SAS89_setTime", false)) {
				handler = new Handler();
				writeDateTimeOnASData();
			}

			if (intent.getBooleanExtra("SAS89_getTime", false)) {
				handler = new Handler();
				getDateTimeForSAS89();
			}

			if (intent.getBooleanExtra("SAS89_setTimeFormat", false)) {
				handler = new Handler();
				// Defaults to format 1 when the extra is absent.
				int timeFormat = intent.getIntExtra("SAS89_TimeFormat", 1);
				setTimeFormat(timeFormat);
			}

			if (intent.getBooleanExtra("SAS89_PersonalInfo", false)) {
				handler = new Handler();
				// Gender defaults to 1 and the other values to 0 when their extras are absent.
				writePersonalInfoSAS89(intent.getIntExtra(HEIGHT, 0), intent.getIntExtra(WEIGHT, 0), intent.getIntExtra(AGE, 0), intent.getIntExtra(GENDER, 1), intent.getIntExtra(STEP_LENGTH, 0));
			}

			if (intent.getBooleanExtra("SAS89_Distance_Unit", false)) {
				handler = new Handler();
				writeDistanceUnitSAS89(intent.getIntExtra("Unit_Distance", 0));

			}

			if (intent.getBooleanExtra("SAS89_GoalSteps", false)) {
				handler = new Handler();
				writeGoalSAS89(intent.getIntExtra("SAS89_GoalType", 0), intent.getIntExtra("SAS89_GoalValue", 0));

			}

			// Data sync, 500 ms after the intent. The detail request reads 30 day offsets and the
			// current-day request only 1; both begin with the 0x48 totals, whose reply starts the
			// per-day read at day 0.
			if (intent.getBooleanExtra("SAS89_getCurrentDayActivityData", false) || intent.getBooleanExtra("SAS89_getDetailActivitySleepData", false)) {
				mToastHandler = new Handler();
				mToastHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						isDayWiseDetail = false;

						// Records the transfer start time for other parts of the app.
						sharedPreferences.edit().putLong("ActivityDeviceLastDataTransferredTime", new Date().getTime()).apply();
						MAX_DAYS_SLEEP_DATA = intent.getBooleanExtra("SAS89_getDetailActivitySleepData", false) ? 30 : 1;
						// The background-transfer flag is raised only when the 0x48 request was
						// written; checkForNextDailySleepActivityData lowers it at the end.
						if (getCurrentDayDayData()) {
							BleConstants.isBackgroundDataTransferSAS89 = true;
						}
					}
				}, 500);
			}

			if (intent.getBooleanExtra("SAS89_resetDevice", false)) {
				writeResetToSAS89();
			}

			if (intent.getBooleanExtra("sas89_get_heartrate_vibration_Status", false)) {
				handler = new Handler();
				getHeartRateZoneVibration();
			}

            if (intent.getBooleanExtra("SAS89_getMoveAlarm", false)) {
                handler = new Handler();
                getActivityPeriodSAS89();
            }


		}

		return START_STICKY;
	}
    /**
     * Prepares the sync and requests day dayIncrement after 200 ms. Both handlers run on the main
     * looper; the timeout runnable and the duplicate set are made only the first time.
     * getTotalSAS89ActivityData and getSAS89ActivityAndSleepDataForaSpecificDay need that timeout
     * handler, so this must run before either.
     */
    private void readDetailStepSleepData(int dayIncrement) {

        if (null == mToastHandler) {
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
        // The static cursor is set here; the request method reads it rather than its dayCount
        // argument.
        ScannerServiceSAS89.dayIncrement = dayIncrement;
        mToastHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                sharedPreferences.edit().putLong("ActivityDeviceLastDataTransferredTime",
                        new Date().getTime()).apply();
                getSAS89ActivityAndSleepDataForaSpecificDay("onStartCommand", ScannerServiceSAS89.dayIncrement);
            }
        }, 200);
    }

    private void writeResetToSAS89() {
        log.debug(TAG + " called writeResetToSAS89()");
        // Reset frame: fixed bytes after the 0x12 command, zero padding, and the sum of bytes 0 to
        // 14 as the last byte. The 0x12 reply broadcasts sas89_reset_settings and 0x92 the failure
        // action.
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
        sleepData[15] = (byte) (sleepData[0] + sleepData[1] + sleepData[2] + sleepData[3] + sleepData[4] + sleepData[5] +
                sleepData[6] + sleepData[7] + sleepData[8] + sleepData[9] + sleepData[10] + sleepData[11] + sleepData[12] + sleepData[13] + sleepData[14]);
        BleUtilities.writeDetailLogs(getApplicationContext(), "Detailed Logs : SAS89 : Scanner Service", "writeResetToSAS89 : write => " + Arrays.toString(sleepData), 1, true);
        writeSAS89Data(sleepData);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding hands out MyBinder, which returns this instance; onUnbind keeps the default
        // behaviour.
        return myBinder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    /**
     * @return true if the Bluetooth Adapter is available
     */
    public boolean initialize() {
        // Looks up the manager once and the adapter on each call; false when either is
        // unavailable.
        if (mBluetoothManager == null) {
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
        // Both wrappers log and swallow exceptions from the scanner, so a scan failure never
        // reaches the timer thread.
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
            // Starts the periodic scan only when no timer exists, so repeated calls do not stack
            // schedules.
            if (timer == null) {
                timer = new Timer();
                timerTask = new TimerTask() {
                    @Override
                    public void run() {

                        // The tick is handed to the main thread. A tick queued by a task that has
                        // since been cancelled and replaced finds timerTask changed and returns,
                        // so an old schedule cannot scan after a new one starts.
                        final TimerTask task = this;
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                if (task != timerTask) {
                                    return;
                                }
                                try {
                                    ScanWatch();
                                } catch (Exception e) {
                                    log.error(TAG + " ScanAnalogWatch - error:" + e.getMessage());
                                }
                            }
                        });

                    }
                };

                // The first ScanWatch runs 2 s after scheduling, then every 5 s at a fixed rate,
                // timed on the Timer's own thread and run on the main thread. The null check keeps a
                // single timer, and because the field is static this holds across service
                // instances.
                timer.scheduleAtFixedRate(timerTask, 2000, 5000);
            }
    }

    /**
     * Cancels the task and clears the field, which also disarms ticks already posted to the main
     * thread.
     */
    private void cancelTimerTask() {
        try {
            if (timerTask != null)
                timerTask.cancel();
            timerTask = null;
        } catch (Exception e) {
            log.error(TAG + " cancelTimerTask - error:" + e.getMessage());
        }
    }

    /**
     * Cancels the Timer's thread and purges its queue; setting timer to null lets
     * startScanningDevices build a new one.
     */
    private void cancelTimer() {
        try {
            if (timer != null) {
                timer.cancel();
                timer.purge();
            }
            timer = null;
        } catch (Exception e) {
            log.error(TAG + " cancelTimer - error:" + e.getMessage());
        }
    }

    private void cancelScanningTimer() {
        cancelTimerTask();
        cancelTimer();
    }

    /**
     * One scan tick: stops any running scan, then connects straight to a matching bonded device
     * or, failing that, starts a fresh scan. connectDevice also cancels the timer, so ticks end
     * once an attempt begins. With Bluetooth off the tick does nothing and the timer keeps
     * running.
     */
    private void ScanWatch() {
        log.debug(TAG + " is SAS89 connected : AnalogWatchConnected => " + AnalogWatchConnected + ", mScanning:" + mScanning);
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
    /**
     * Returns the first bonded device whose name equals DEVICE_NAME ignoring case and, when an
     * address is stored, whose address matches it ignoring case; null otherwise or on any
     * exception.
     */
    private BluetoothDevice checkGetBondedDevice() {
        try {
            if (null != mBluetoothAdapter && mBluetoothAdapter.isEnabled()) {
                Set<BluetoothDevice> bondedDevices =
                        mBluetoothAdapter.getBondedDevices();

                if (null != bondedDevices && bondedDevices.size() > 0) {
                    for (BluetoothDevice device : bondedDevices) {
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
    /**
     * Picks a name in order: the scan record's name, the device name, then the first advertisement
     * record of type 9. Null becomes an empty string, and the result is trimmed.
     */
    private String getDeviceName(ScanResult result,
                                 List<AdvertisementRecord> advertisementRecordList) {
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
        // Each char is turned from its ASCII code into its digit value, so 'A' and 'F' give 10 and
        // 15, and the result is 10*16+15, the byte 0xAF. A char that is not a hex digit keeps its
        // ASCII code and yields an unrelated byte.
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
        return (byte) (b1 * 16 + b2);
    }

    /**
     * Unsigned value of a byte: %X formats a negative byte as its two's-complement hex, so 0xC8
     * gives "C8" and then 200.
     */
    public static int convertByteToInt(byte val) {
        int retVal = 0;
        String hexaValue = String.format("%X", val);
        retVal = Integer.parseInt(hexaValue, 16);

        return retVal;
    }

    /**
     * Reads a BCD byte: its hex text is parsed as decimal, so 0x59 gives 59. A nibble above 9, as
     * in 0x1A, makes the text non-decimal and throws NumberFormatException.
     */
    public int convertByteToIntAsHex(byte val) {
        int retVal = 0;
        String hexaValue = String.format("%X", val);
        retVal = Integer.parseInt(hexaValue);

        return retVal;
    }

    /**
     * @param device Bluetooth device found
     */
    private void connectDevice(BluetoothDevice device) {
        // Connects without auto-connect; connectGatt runs on the main looper and its result
        // replaces the static mBluetoothGatt. Scanning and the timer stop at once, before the
        // outcome is known; a failed attempt is handled by the retry values or the disconnect
        // branch of the callback.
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
        if (null != mBluetoothAdapter && enable && !mScanning && mBluetoothAdapter.isEnabled()) {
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
            // Cleared even when the adapter is off, so the next start is not blocked by a stale
            // flag.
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
        gatt.setCharacteristicNotification(characteristic, true);
        BluetoothGattDescriptor descriptor = characteristic.getDescriptor(
                UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"));
        Log.d("TODAY", "8. toggleCharacteristicNotification() -> BluetoothGattDescriptor : " + descriptor);
        // Without the configuration descriptor no write is issued and false is returned, which
        // setDescriptor turns into a disconnect.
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
        // Returns whether the write was issued; its outcome arrives later in onDescriptorWrite.
        return gatt.writeDescriptor(descriptor);
    }

    /**
     * Closes the GATT connection, clears connectionBluetoothDevice, broadcasts
     * sas89_disconnect_device and stops the service; the last two happen even when no connection
     * exists. The static reference is cleared only when BluetoothManager already reports the
     * device as disconnected.
     */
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
                if (mBluetoothManager.getConnectionState(mBluetoothGatt.getDevice(), BluetoothProfile.GATT)
                        == BluetoothProfile.STATE_DISCONNECTED) {
                    mBluetoothGatt = null;
                }
                connectionBluetoothDevice = null;
                Log.d("Disconnected_with_Device", "Disconnected with the device : " + deviceName);
                BleUtilities.writeDetailLogs(getApplicationContext(), "Detailed Logs : SAS89 : ", "Disconnected with the device : " + deviceName, 1, true);
            }
            sendDisconnectBroadcast();
            // Stopping the service leads to onDestroy, which unregisters the receivers; a new
            // start command creates them again.
            stopSelf();
        } catch (Exception e) {
            Log.e(TAG, "disconnectDevice", e);
            log.error(TAG + " disconnectDevice - error:" + e.getMessage());
        }
    }

    /**
     * Rebuilds the service and characteristic lists, recording only those named in
     * supportedServices. On finding fff7 it stores the characteristic and writes its descriptor;
     * if that fails, the inner loop stops.
     */
    private void findSupportedGattServicesWithCharacteristics() {
        Log.d(TAG, "findSupportedGattServicesWithCharacteristics");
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

    /**
     * Enables notifications on the stored fff7 characteristic. Any failure closes the connection:
     * with no characteristic it is closed directly, and a failed write goes through
     * disconnectDevice, which also stops the service.
     */
    private boolean setDescriptor(String from) {
        if (null == mBluetoothGatt) {
            BleUtilities.writeDetailLogs(getApplicationContext(), "Detailed Logs : SAS89 : " + from + " setDescriptor : ", "mBluetoothGatt is null", 1, true);
            return false;
        }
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
        if (!isWrite) {
            disconnectDevice(from + " setDescriptor - fail");
            return false;
        }
        return isWrite;
    }

    /**
     * Two upper-case hex digits per byte, high nibble first: 0x0A and 0xFF give "0AFF".
     */
    public static String bytesToHex(byte[] bytes) {
        char[] hexChars = new char[bytes.length * 2];
        for (int j = 0; j < bytes.length; j++) {
            int v = bytes[j] & 0xFF;
            hexChars[j * 2] = hexArray[v >>> 4];
            hexChars[j * 2 + 1] = hexArray[v & 0x0F];
        }
        return new String(hexChars);
    }

    /**
     * Splits a value into big-endian high and low bytes: 300 gives 1 and 44. Values above 65535
     * lose their upper bits in the first byte's cast.
     */
    public static byte[] ConvertIntTo2bytesHexaFormat(int value) {
        byte[] arr = new byte[2];
        int quotient = value / 256;
        arr[0] = (byte) quotient;
        arr[1] = (byte) (value - quotient * 256);
        return arr;
    }

    /**
     * Parses hex text two characters per byte: "0AFF" gives 10 and -1. An odd length throws
     * StringIndexOutOfBoundsException on the last pair.
     */
    public static byte[] hexStringToByteArray(String s)
    {
        int len = s.length();
        byte[] data = new byte[len / 2];
        for (int i = 0; i < len; i += 2) {
            data[i / 2] = (byte) ((Character.digit(s.charAt(i), 16) << 4)
                    + Character.digit(s.charAt(i+1), 16));
        }
        return data;
    }

    /**
     * Writes a frame to fff6 after a 10 ms delay on the main handler, without the
     * AnalogWatchConnected check of writeSAS89Data. An absent service or characteristic closes the
     * connection.
     */
    private void writeData(byte[] data)
    {
        Log.d("writedata",String.valueOf(data));
        if (mBluetoothGatt != null) {
            BluetoothGattService sasService = mBluetoothGatt.getService(
                    UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb"));
            if(sasService==null) {
                mBluetoothGatt.disconnect();
                mBluetoothGatt.close();
                mBluetoothGatt = null;
                return;
            }
            final BluetoothGattCharacteristic characteristic = sasService.getCharacteristic(
                    UUID.fromString("0000fff6-0000-1000-8000-00805f9b34fb"));
            if(characteristic==null) {
                mBluetoothGatt.disconnect();
                mBluetoothGatt.close();
                mBluetoothGatt = null;
                return;
            }
            Log.d("Flag", String.valueOf(false));
            characteristic.setValue(data);
            Log.d("writedata",String.valueOf(data));
            if(mBluetoothGatt!=null) {
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        writeCharacteristic(characteristic);
                    }
                }, 10);
                Log.d("writecharacterCalled", "writecharaCteristics called...");

            }
        }
    }

    /**
     * Refuses a characteristic that allows neither write type; otherwise returns
     * BluetoothLeApi.writeCharacteristic's result.
     */
    protected final boolean writeCharacteristic(final BluetoothGattCharacteristic characteristic)
    {
        if (mBluetoothGatt == null || characteristic == null) {
            Log.d("check gatt","gatt null or characteristics null");
            return false;
        }
        if ((characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_WRITE) == 0 &&
                (characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE) == 0) {
            return false;
        }
        Log.d("Writing characteristic", "Writing characteristic " + characteristic.getUuid());
        Log.d("gatt.writeCharac", "gatt.writeCharacteristic(" + characteristic.getUuid() + ")");
        Log.d("Characteristic.getvalue", Arrays.toString(characteristic.getValue()));
        if (!BluetoothLeApi.writeCharacteristic(getClass(), mBluetoothGatt, characteristic)) {
            return false;
        }
        return true;
    }

    /**
     * Turns indications on locally and writes that value to the configuration descriptor; false if
     * the characteristic cannot indicate or has no such descriptor.
     */
    protected final boolean enableIndications(final BluetoothGattCharacteristic c)
    {
        if (mBluetoothGatt == null || c == null)
            return false;
        // Check characteristic property...
        final int properties = c.getProperties();
        if ((properties & BluetoothGattCharacteristic.PROPERTY_INDICATE) == 0)
            return false;
        mBluetoothGatt.setCharacteristicNotification(c, true);
        final BluetoothGattDescriptor descriptor = c.getDescriptor(CLIENT_CHARACTERISTIC_CONFIG_DESCRIPTOR_UUID);
        if (descriptor != null) {
            descriptor.setValue(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
            Log.d("EnableIndication", "Enabling indications for " + c.getUuid());
            Log.d("gatt.writeDescriptor", "gatt.writeDescriptor(" + CLIENT_CHARACTERISTIC_CONFIG_DESCRIPTOR_UUID + ", value=0x02-00)");
            return mBluetoothGatt.writeDescriptor(descriptor);
        }
        return false;
    }

    /**
     * Turns notifications on locally and writes that value to the configuration descriptor; false
     * if the characteristic cannot notify or has no such descriptor.
     */
    protected final boolean enableNotifications(final BluetoothGattCharacteristic characteristic)
    {
        Log.d("InsideEnable Notification","InsideEnableNotifications");
        if (mBluetoothGatt == null || characteristic == null) {
            return false;
        }
        Log.d("CheckCharacteristics","CheckCharacteristics");
        // Check characteristic property...
        final int properties = characteristic.getProperties();
        if ((properties & BluetoothGattCharacteristic.PROPERTY_NOTIFY) == 0) {
            return false;
        }
        mBluetoothGatt.setCharacteristicNotification(characteristic, true);
        final BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CLIENT_CHARACTERISTIC_CONFIG_DESCRIPTOR_UUID);
        if (descriptor != null) {
            descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            Log.d("EnablingNotification", "Enabling notifications for " + characteristic.getUuid());
            Log.d("gatt.writedesc", "gatt.writeDescriptor(" + CLIENT_CHARACTERISTIC_CONFIG_DESCRIPTOR_UUID + ", value=0x01-00)");
            return mBluetoothGatt.writeDescriptor(descriptor);
        }
        return false;
    }

    /**
     * Issues a read only for a readable characteristic; the value arrives in onCharacteristicRead.
     */
    protected final boolean readCharacteristic(final BluetoothGattCharacteristic characteristic)
    {
        if (mBluetoothGatt == null || characteristic == null)
            return false;
        // Check characteristic property...
        final int properties = characteristic.getProperties();
        if ((properties & BluetoothGattCharacteristic.PROPERTY_READ) == 0)
            return false;
        Log.d("ReadChar", "Reading characteristic " + characteristic.getUuid());
        Log.d("gatt.readchar", "gatt.readCharacteristic(" + characteristic.getUuid() + ")");
        return mBluetoothGatt.readCharacteristic(characteristic);
    }

    /**
     * Big-endian long from exactly eight bytes; any other length gives 0.
     */
    public static long convertBytesToLong(byte[] bytes) {
        if (bytes.length != Long.BYTES) return 0L;
        ByteBuffer buffer = ByteBuffer.allocate(Long.BYTES);
        buffer.put(bytes);
        buffer.flip();
        return buffer.getLong();
    }

    /**
     * Big-endian int from exactly four bytes, 0 for any other length: 0, 0, 0x03, 0xE8 give 1000.
     * Callers pad 2- and 3-byte fields with leading zeros for this.
     */
    public static int convertBytesToInt(byte[] bytes) {
        if (bytes.length != Integer.BYTES) return 0;
        ByteBuffer buffer = ByteBuffer.allocate(Integer.BYTES);
        buffer.put(bytes);
        buffer.flip();
        return buffer.getInt();
    }

    public static int convert2BytesToInt(byte[] bytes)
    {
        int BLE_ARRAY_SIZE = 2;

        // Any length other than two gives 0; 0x01 and 0x2C give 300.
        if (bytes.length != BLE_ARRAY_SIZE) return 0;
        ByteBuffer buffer = ByteBuffer.allocate(BLE_ARRAY_SIZE);
        buffer.put(bytes);
        buffer.flip();
        // unsigned big-endian 16-bit value
        return buffer.getShort() & 0xFFFF;
    }

    /**
     * Writes the int big-endian into the first four of eight bytes and leaves the rest zero: 10000
     * gives 0, 0, 0x27, 0x10, 0, 0, 0, 0.
     */
    public static byte[] convertIntToBytes(int i)
    {
        byte[] bytes = new byte[8];
        for (int index = 0; index < 4; index++) {
            int offset = (4 - 1 - index) * 8;
            bytes[index] = (byte) ((i >> offset) );
        }
        return bytes;
    }

    /**
     * Formats minutes as hours and minutes with hours wrapped into 0 to 23: 1505 minutes are 25 h
     * 5 min, wrapped to "01:05"; without isTwentyFourHours the hour is not padded, giving "1:05".
     */
    public static String convertMinutesIntoTime(int minutes, boolean isTwentyFourHours) {
        int hours = minutes / 60;
        int remainingMinutes = minutes % 60;
        while(hours>23)
        {
            hours =hours-24;
        }
        String hourString = String.valueOf(hours);
        if (hourString.length() != 2 && isTwentyFourHours)
            hourString = "0" + hourString;
        String remainingMinutesString = String.valueOf(remainingMinutes);
        if (remainingMinutesString.length() != 2)
            remainingMinutesString = "0" + remainingMinutesString;
        return hourString + ":" + remainingMinutesString;
    }

    /**
     * Writes a 3-byte frame through writeData rather than the 16-byte path; the loop copies the
     * bytes and logs once per byte.
     */
    public void getMeasurementDataSAS89()
    {
        byte[] temp={(byte)0x99,(byte)0x00,(byte)0x19};
        byte[] temp1 = new byte[temp.length];

        for (int i = 0; i < temp.length; i++)
        {
            temp1[i] = temp[i];
            BleUtilities.writeDetailLogs(getApplicationContext() , ""+ "Detailed Logs : SAS89 : Scanner Service" , ""+"getMeasurementDataSAS89 : write"+ " =>"+" "+ Arrays.toString(temp1),1,true);

        }
        Log.d("getMeasurementdata",Arrays.toString(temp1));
        writeData(temp1);
    }

    public void getNextMeasuremenDataSAS89()
    {
        byte[] temp = {(byte)0x99,(byte)0x01,(byte)0x1A};
        byte[] temp1 = new byte[temp.length];
        for (int i = 0; i < temp.length; i++)
        {
            temp1[i] = temp[i];
        }
        writeData(temp1);
    }

    /**
     * Lower-case two-digit hex per byte, each followed by a space, with negative bytes shifted by
     * 256: -1, 5 and 0x1A give "ff 05 1a ". Null gives an empty string.
     */
    public static String convertHexByteArrayToString(byte[] b) {
        String resultHex = "";
        if (b != null) {
            for (int i = 0; i < b.length; i++) {
                if (b[i] < 0)
                    resultHex += Integer.toString(b[i] + 256, 16) + " ";
                else if (b[i] <= 0x0F)
                    resultHex += "0" + Integer.toString(b[i], 16) + " ";
                else
                    resultHex += Integer.toString(b[i], 16) + " ";
            }
        }
        return resultHex;
    }


    /**
     * Sends the phone's local time as BCD after the 0x1 command, the year counted from 2000:
     * 14:05:30 goes out as 0x14 0x05 0x30. Bytes 7 to 14 are zero, so the sum of bytes 0 to 6 is
     * the checksum.
     */
    public void writeDateTimeOnASData() {
        Calendar now = Calendar.getInstance(Locale.getDefault());
        int year = now.get(Calendar.YEAR) - 2000;
        int month = now.get(Calendar.MONTH) + 1;
        int day = now.get(Calendar.DAY_OF_MONTH);
        int hour = now.get(Calendar.HOUR_OF_DAY);
        int minute = now.get(Calendar.MINUTE);
        int seconds = now.get(Calendar.SECOND);

        byte[] bb = new byte[16];
        bb[0] = 0x1;
        bb[1] = DecimalToBCD(year);
        bb[2] = DecimalToBCD(month);
        bb[3] = DecimalToBCD(day);
        bb[4] = DecimalToBCD(hour);
        bb[5] = DecimalToBCD(minute);
        bb[6] = DecimalToBCD(seconds);
        bb[7] = 0x0;
        bb[8] = 0x0;
        bb[9] = 0x0;
        bb[10] = 0x0;
        bb[11] = 0x0;
        bb[12] = 0x0;
        bb[13] = 0x0;
        bb[14] = 0x0;
        bb[15] = (byte) (bb[0] + bb[1] + bb[2] + bb[3] + bb[4] + bb[5] + bb[6]);


        byte[] temp = new byte[bb.length];


        for (int i = 0; i < bb.length; i++)
        {
            temp[i] = bb[i];
        }
        BleUtilities.writeDetailLogs(getApplicationContext() , ""+ "Detailed Logs : SAS89 : Scanner Service" , ""+"writeDateTimeOnASData : write"+ " =>"+" " + Arrays.toString(temp),1,true);
        writeSAS89Data(temp);
    }




    /**
     * Time request: command 0x41 with zeros, so the checksum is 0x41 as well.
     */
    void getDateTimeForSAS89() {
        byte[] bb = new byte[16];
        bb[0] = 0x41;
        bb[15] = 0x41;

        byte[] temp = new byte[bb.length];

        for (int i = 0; i < bb.length; i++)
        {
            temp[i] = bb[i];
        }
        BleUtilities.writeDetailLogs(getApplicationContext() , ""+ "Detailed Logs : SAS89 : Scanner Service" , ""+"getDateTimeForSAS89 : write"+ " =>"+" "+ Arrays.toString(temp),1,true);

        writeSAS89Data(temp);
    }

    /**
     * Packs a number from 0 to 99 as two BCD digits: 59 gives 5*16+9, the byte 0x59. Larger values
     * do not fit this format.
     */
    public byte DecimalToBCD(int input) {
        int a, b;
        a = input / 10;
        b = input % 10;
        return (byte) ((a * 16) + b);
    }

    /**
     * Requires both a connection object and AnalogWatchConnected. On refusal it broadcasts a
     * reconnect request, passing false so it goes out whether or not an address is stored.
     */
    private boolean isBleWatchConnected(BluetoothGatt gatt) {
        if (gatt != null && AnalogWatchConnected) {
            return true;
        } else {
            log.debug(String.format("%s isBleWatchConnected " + "mBluetoothGatt:%s, AnalogWatchConnected:%s",
                    TAG, mBluetoothGatt, AnalogWatchConnected));
            sendDoForceConnectBroadcast(false);
        }
        return false;
    }

    /**
     * Sends one command frame. The static reference is copied once so every step uses the same
     * object. The service and fff6 are looked up on each call, and either being absent closes the
     * connection. The result says whether the write was issued, not whether the device accepted
     * it; that arrives as a notification.
     */
    private boolean writeSAS89Data(final byte[] data) {
        BluetoothGatt gatt = mBluetoothGatt;
        if (isBleWatchConnected(gatt)) {
            BluetoothGattService sasService = gatt.getService(
                    UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb"));
            if (sasService == null) {
                gatt.disconnect();
                gatt.close();
                mBluetoothGatt = null;
                return false;
            }
            final BluetoothGattCharacteristic characteristic = sasService.getCharacteristic(
                    UUID.fromString("0000fff6-0000-1000-8000-00805f9b34fb"));
            if (characteristic == null) {
                gatt.disconnect();
                gatt.close();
                mBluetoothGatt = null;

                return false;
            }
            characteristic.setValue(data);

            BleUtilities.writeDetailLogs(getApplicationContext() , ""+ "Detailed Logs : SAS89 : Scanner Service" , String.format(
                    " writeSAS89Data => characteristic :%s" + "Data:%s, hex:%s",
                    lookup(characteristic.getUuid().toString(), "Unknown Service"),
                    Arrays.toString(characteristic.getValue()),
                    BleUtilities.byteArrayToHexString(characteristic.getValue())
            ), 1, true);

            return BluetoothLeApi.writeCharacteristic(getClass(), gatt, characteristic);
        } else

            return false;
    }

    /**
     * Each value is cut to its low eight bits, so 300 would go out as 44; the checksum is the sum
     * of bytes 0 to 5.
     */
    public void writePersonalInfoSAS89(int height, int weight, int age, int gender, int username) {
        byte[] bb = new byte[16];
        bb[0] = 0x2;
        bb[1] = (byte) height;
        bb[2] = (byte) weight;
        bb[3] = (byte) age;
        bb[4] = (byte) gender;
        bb[5] = (byte) username;
        bb[6] = 0x0;
        bb[7] = 0x0;
        bb[8] = 0x0;
        bb[9] = 0x0;
        bb[10] = 0x0;
        bb[11] = 0x0;
        bb[12] = 0x0;
        bb[13] = 0x0;
        bb[14] = 0x0;
        bb[15] = (byte) (bb[0] + bb[1] + bb[2] + bb[3] + bb[4] + bb[5]);

        byte[] temp = new byte[bb.length];


        for (int i = 0; i < bb.length; i++)
        {
            temp[i] = bb[i];
        }
        BleUtilities.writeDetailLogs(getApplicationContext(), "Detailed Logs : SAS89 : Scanner Service", "writePersonalInfoSAS89 : write" + " =>" + " " + Arrays.toString(temp), 1, true);

        writeSAS89Data(temp);
    }

    /**
     * Pulse request for a day offset in byte 1; the checksum is 0x6b plus that offset.
     */
    public void getPulseDetailData(int pulse) {
        byte[] bb = new byte[16];
        bb[0] = 0x6b;
        bb[1] = (byte) pulse;
        bb[2] = 0x0;
        bb[3] = 0x0;
        bb[4] = 0x0;
        bb[5] = 0x0;
        bb[6] = 0x0;
        bb[7] = 0x0;
        bb[8] = 0x0;
        bb[9] = 0x0;
        bb[10] = 0x0;
        bb[11] = 0x0;
        bb[12] = 0x0;
        bb[13] = 0x0;
        bb[14] = 0x0;
        bb[15] = (byte) (bb[0] + bb[1]);

        byte[] temp = new byte[bb.length];


        for (int i = 0; i < bb.length; i++)
        {
            temp[i] = bb[i];
        }
        BleUtilities.writeDetailLogs(getApplicationContext(), "Detailed Logs : SAS89 : Scanner Service", "getPersonalInfoSAS89 : write" + " =>" + " " + Arrays.toString(temp), 1, true);

        writeSAS89Data(temp);
    }

    /**
     * Personal-info read, command 0x42 with zeros; the checksum equals the command byte.
     */
    public void getPersonalInfoSAS89()
    {
        byte[] bb = new byte[16];

        bb[0] = 0x42;
        bb[1] = 0x0;
        bb[2] = 0x0;
        bb[3] = 0x0;
        bb[4] = 0x0;
        bb[5] = 0x0;
        bb[6] = 0x0;
        bb[7] = 0x0;
        bb[8] = 0x0;
        bb[9] = 0x0;
        bb[10] = 0x0;
        bb[11] = 0x0;
        bb[12] = 0x0;
        bb[13] = 0x0;
        bb[14] = 0x0;
        bb[15] = 0x42;

        byte[] temp = new byte[bb.length];


        for (int i = 0; i < bb.length; i++)
        {
            temp[i] = bb[i];
        }
        BleUtilities.writeDetailLogs(getApplicationContext(), "Detailed Logs : SAS89 : Scanner Service", "getPersonalInfoSAS89 : write" + " =>" + " " + Arrays.toString(temp), 1, true);

        writeSAS89Data(temp);
    }

    /**
     * Distance unit in byte 1; the checksum is 0xF plus that byte.
     */
    public void writeDistanceUnitSAS89(int distance) {
        byte[] bb = new byte[16];
        bb[0] = 0xF;
        bb[1] = (byte) distance;
        bb[2] = 0x0;
        bb[3] = 0x0;
        bb[4] = 0x0;
        bb[5] = 0x0;
        bb[6] = 0x0;
        bb[7] = 0x0;
        bb[8] = 0x0;
        bb[9] = 0x0;
        bb[10] = 0x0;
        bb[11] = 0x0;
        bb[12] = 0x0;
        bb[13] = 0x0;
        bb[14] = 0x0;
        bb[15] = (byte) (0xF + bb[1]);

        byte[] temp = new byte[bb.length];


        for (int i = 0; i < bb.length; i++)
        {
            temp[i] = bb[i];

        }

        BleUtilities.writeDetailLogs(getApplicationContext(), "Detailed Logs : SAS89 : Scanner Service", "writeDistanceUnitSAS89 : write" + " =>" + " " + Arrays.toString(temp), 1, true);
        Log.e("writeDistance",""+temp);
        writeSAS89Data(temp);

    }


    /**
     * Distance unit read, command 0x4F with zeros; the checksum equals the command byte.
     */
    public void getDistanceUnitSAS89()
    {
        byte[] bb = new byte[16];
        bb[0] = 0x4F;
        bb[1] = 0x0;
        bb[2] = 0x0;
        bb[3] = 0x0;
        bb[4] = 0x0;
        bb[5] = 0x0;
        bb[6] = 0x0;
        bb[7] = 0x0;
        bb[8] = 0x0;
        bb[9] = 0x0;
        bb[10] = 0x0;
        bb[11] = 0x0;
        bb[12] = 0x0;
        bb[13] = 0x0;
        bb[14] = 0x0;
        bb[15] = 0x4F;

        byte[] temp = new byte[bb.length];

        for (int i = 0; i < bb.length; i++)
        {
            temp[i] = bb[i];

        }

        BleUtilities.writeDetailLogs(getApplicationContext(), "Detailed Logs : SAS89 : Scanner Service", "getDistanceUnitSAS89 : write" + " =>" + " " + Arrays.toString(temp), 1, true);
        Log.e("writeDistance",""+temp);
        writeSAS89Data(temp);
    }


    /**
     * Goal type in byte 1 and the value as four big-endian bytes from convertIntToBytes: type 0
     * with 10000 gives 00 00 27 10, and the checksum 0x0B+0x27+0x10 is 0x42.
     */
    public void writeGoalSAS89(int goalType, int goalValue)
    {

        byte[] bb = new byte[16];
        bb[0] = 0xB;
        bb[1] = (byte) goalType;

        byte[] dd = convertIntToBytes(goalValue);

        bb[2] = dd[0];
        bb[3] = dd[1];
        bb[4] = dd[2];
        bb[5] = dd[3];

        bb[6] = 0x0;
        bb[7] = 0x0;
        bb[8] = 0x0;
        bb[9] = 0x0;
        bb[10] = 0x0;
        bb[11] = 0x0;
        bb[12] = 0x0;
        bb[13] = 0x0;
        bb[14] = 0x0;
        bb[15] = (byte) (bb[0] + bb[1] + bb[2] + bb[3] + bb[4] + bb[5]);

        byte[] temp = new byte[bb.length];

        for (int i = 0; i < bb.length; i++)
        {
            temp[i] = bb[i];
        }

        BleUtilities.writeDetailLogs(getApplicationContext(), "Detailed Logs : SAS89 : Scanner Service", "writeGoalSAS89 : write" + " =>" + " " + Arrays.toString(temp), 1, true);
        Log.d("convertHexByteArrayToString",""+convertHexByteArrayToString(bb));
        writeSAS89Data(temp);
    }



    /**
     * Builds the five-entry alarmTimes list from the fields loaded in onStartCommand, then writes
     * alarm 0's time after 200 ms; the acknowledgements carry the chain on from there.
     */
    public void requestForAlarm(String username, String password, boolean isLogin) {
        Calendar calendar = Calendar.getInstance(Locale.getDefault());

        ASAlarm alarm = new ASAlarm();
        ASAlarmTime alarmTime;

        alarmTimes = new ArrayList<>();

        alarmTime = new ASAlarmTime();
        alarmTime.setAlarmName(alarm1);
        alarmTime.setTime(alarmtime1);
        alarmTime.setStatus(alarmstatus1);

        ArrayList<Integer> weekday = new ArrayList<>();
        weekday.add(alarm1_day1);
        weekday.add(alarm1_day2);
        weekday.add(alarm1_day3);
        weekday.add(alarm1_day4);
        weekday.add(alarm1_day5);
        weekday.add(alarm1_day6);
        weekday.add(alarm1_day7);

        alarmTime.setWeekday(weekday);
        alarmTimes.add(alarmTime);

        alarmTime = new ASAlarmTime();
        alarmTime.setAlarmName(alarm2);
        alarmTime.setTime(alarmtime2);
        alarmTime.setStatus(alarmstatus2);
        weekday = new ArrayList<>();
        weekday.add(alarm2_day1);
        weekday.add(alarm2_day2);
        weekday.add(alarm2_day3);
        weekday.add(alarm2_day4);
        weekday.add(alarm2_day5);
        weekday.add(alarm2_day6);
        weekday.add(alarm2_day7);
        alarmTime.setWeekday(weekday);
        alarmTimes.add(alarmTime);

        alarmTime = new ASAlarmTime();
        alarmTime.setAlarmName(alarm3);
        alarmTime.setTime(alarmtime3);
        alarmTime.setStatus(alarmstatus3);
        weekday = new ArrayList<>();
        weekday.add(alarm3_day1);
        weekday.add(alarm3_day2);
        weekday.add(alarm3_day3);
        weekday.add(alarm3_day4);
        weekday.add(alarm3_day5);
        weekday.add(alarm3_day6);
        weekday.add(alarm3_day7);
        alarmTime.setWeekday(weekday);
        alarmTimes.add(alarmTime);
        alarmTime = new ASAlarmTime();
        alarmTime.setAlarmName(alarm4);
        alarmTime.setTime(alarmtime4);
        alarmTime.setStatus(alarmstatus4);
        weekday = new ArrayList<>();
        weekday.add(alarm4_day1);
        weekday.add(alarm4_day2);
        weekday.add(alarm4_day3);
        weekday.add(alarm4_day4);
        weekday.add(alarm4_day5);
        weekday.add(alarm4_day6);
        weekday.add(alarm4_day7);
        alarmTime.setWeekday(weekday);
        alarmTimes.add(alarmTime);
        alarmTime = new ASAlarmTime();
        alarmTime.setAlarmName(alarm5);
        alarmTime.setTime(alarmtime5);
        alarmTime.setStatus(alarmstatus5);
        weekday = new ArrayList<>();
        weekday.add(alarm5_day1);
        weekday.add(alarm5_day2);
        weekday.add(alarm5_day3);
        weekday.add(alarm5_day4);
        weekday.add(alarm5_day5);
        weekday.add(alarm5_day6);
        weekday.add(alarm5_day7);
        alarmTime.setWeekday(weekday);
        alarmTimes.add(alarmTime);
        alarm.setAlarms(alarmTimes);

        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                // The first alarm's time text is split on ':' the same way as in the chain steps,
                // so it must be in hour:minute form.
                String[] separated = alarmTimes.get(0).getTime().split(":");
                int alarmHour = Integer.parseInt(separated[0]);
                int alarmMin = Integer.parseInt(separated[1]);

                ArrayList<Integer> weekday = new ArrayList<>();
                weekday.add(alarm1_day1);
                weekday.add(alarm1_day2);
                weekday.add(alarm1_day3);
                weekday.add(alarm1_day4);
                weekday.add(alarm1_day5);
                weekday.add(alarm1_day6);
                weekday.add(alarm1_day7);
                writeAlarmSAS89(0, alarmstatus1, alarmHour, alarmMin, weekday,alarmType);  // set the received alarm time to ring

            }
        }, 200);
        alarmNumber++;
    }

    /**
     * Alarm time frame: command 0x23, index 0 to 4, 1 or 0 for on or off, BCD hour and minute,
     * seven weekday bytes, then smartAlertBand. 07:30 goes out as 0x07 0x30. The checksum adds the
     * weekday values as ints, which gives the same low byte as adding the bytes.
     */
    public void writeAlarmSAS89(int alarmNumber, boolean alarmEn, int hour, int minute, ArrayList<Integer> weekday, int smartAlertBand) {
        alarmText = true;
        alarmType2=smartAlertBand;

        byte[] data = new byte[16];

        data[0] = (byte) 0x23;
        data[1] = (byte) alarmNumber;
        if (alarmEn)
            data[2] = 01;
        else
            data[2] = 00;

        data[3] = DecimalToBCD(hour);
        data[4] = DecimalToBCD(minute);

        int defaultDayInWeek = weekday.get(0);
        int day1 = weekday.get(1);
        int day2 = weekday.get(2);
        int day3 = weekday.get(3);
        int day4 = weekday.get(4);
        int day5 = weekday.get(5);
        int day6 = weekday.get(6);



        data[5] =(byte)defaultDayInWeek;
        data[6] =(byte)day1;
        data[7] =(byte)day2;
        data[8] =(byte)day3;
        data[9] =(byte)day4;
        data[10] =(byte)day5;
        data[11] =(byte)day6;


        data[12] = (byte) smartAlertBand;
        data[13] = (byte) 0;
        data[14] = (byte) 0;

        byte Checksum;
        Checksum = (byte) (0x23 + data[1] + data[2] + data[3] + data[4] + weekday.get(0) + weekday.get(1) + weekday.get(2) + weekday.get(3) + weekday.get(4) + weekday.get(5) + weekday.get(6) + data[12]);
        data[15] = Checksum;


        // The first write after the settings flag is set restarts the chain at 0 and clears the
        // flag, so alarminc counts from the start of this upload.
        if (sharedPreferencesForAlarm.getBoolean("SAS80_isFrom_ASSettings", true)) {
            alarminc = 0;
            sharedPreferencesForAlarm.edit().putBoolean("SAS80_isFrom_ASSettings", false).commit();
        }

        // The chain position must move before the write is issued, since the acknowledgement that
        // reads it can arrive as soon as the device gets the frame.
        if (smartAlertBand == 0)
            alarminc = alarminc + 1;
        else
            alarminc = alarminc + 2;

        BleUtilities.writeDetailLogs(getApplicationContext(), "Detailed Logs : SAS89 : Scanner Service", "writeAlarmSAS89 : write => " + Arrays.toString(data), 1, true);
        writeSAS89Data(data);
    }

    /**
     * Alarm name frame: command 0x23 with the index plus 0x80 in byte 1 (index 2 gives 0x82), then
     * the first 13 characters of the name, each cut to its low byte and zero padded. alarminc
     * rises by 1 before the write.
     */
    public void writeAlarmTextSAS89(String alarmName, int alarmNumber) {
        int[] Alarm_ChArr = new int[13];
        int TempNumb;

        for (int i = 0; i < 13; ++i) {
            if (i < alarmName.length()) {


                Alarm_ChArr[i] = alarmName.charAt(i);


            } else {
                Alarm_ChArr[i] = 0;
            }
        }

        byte[] data = new byte[16];

        data[0] = (byte) 0x23;
        data[1] = (byte) ((byte) alarmNumber + (byte) 0x80);
        data[2] = (byte) Alarm_ChArr[0];
        data[3] = (byte) Alarm_ChArr[1];
        data[4] = (byte) Alarm_ChArr[2];
        data[5] = (byte) Alarm_ChArr[3];
        data[6] = (byte) Alarm_ChArr[4];
        data[7] = (byte) Alarm_ChArr[5];
        data[8] = (byte) Alarm_ChArr[6];
        data[9] = (byte) Alarm_ChArr[7];
        data[10] = (byte) Alarm_ChArr[8];
        data[11] = (byte) Alarm_ChArr[9];
        data[12] = (byte) Alarm_ChArr[10];
        data[13] = (byte) Alarm_ChArr[11];
        data[14] = (byte) Alarm_ChArr[12];

        byte Checksum;
        TempNumb = data[1] + data[2] + data[3] + data[4] + data[5] + data[6] + data[7] + data[8] + data[9] + data[10] + data[11]
                + data[12] + data[13] + data[14];
        Checksum = (byte) (data[0] + TempNumb);
        data[15] = Checksum;
        alarminc = alarminc + 1;
        BleUtilities.writeDetailLogs(getApplicationContext(), "Detailed Logs : SAS89 : Scanner Service", "writeAlarmTextSAS89 : write => " + Arrays.toString(data), 1, true);
        writeSAS89Data(data);
    }

    /**
     * Alarm read with index and time format in bytes 1 and 2. The posted runnable is empty, so the
     * frame is written at once.
     */
    public void getAlarmSAS89(int AlarmNumb, int timeFormat) {
        handler.postDelayed(new Runnable() {
            public void run() {

            }
        }, 100);
        byte[] data = new byte[16];

        data[0] = (byte) 0x24;
        data[1] = (byte) AlarmNumb;
        data[2] = (byte) timeFormat;
        data[3] = (byte) 0;
        data[4] = (byte) 0;
        data[5] = (byte) 0;
        data[6] = (byte) 0;
        data[7] = (byte) 0;
        data[8] = (byte) 0;
        data[9] = (byte) 0;
        data[10] = (byte) 0;
        data[11] = (byte) 0;
        data[12] = (byte) 0;
        data[13] = (byte) 0;
        data[14] = (byte) 0;

        byte Checksum;
        Checksum = (byte) (data[0] + data[1] + data[2]);
        data[15] = Checksum;

        BleUtilities.writeDetailLogs(getApplicationContext(), "Detailed Logs : SAS89 : Scanner Service", "getAlarmSAS89 : write => " + Arrays.toString(data), 1, true);
        writeSAS89Data(data);
    }

    /**
     * Writes the time format after 100 ms; the 0x37 reply broadcasts sas89_settimeformat.
     */
    public void setTimeFormat(int timeFormat) {
        handler.postDelayed(new Runnable() {
            public void run() {


                byte[] data = new byte[16];

                data[0] = (byte) 0x37;
                data[1] = (byte) timeFormat;
                data[2] = (byte) 0;
                data[3] = (byte) 0;
                data[4] = (byte) 0;
                data[5] = (byte) 0;
                data[6] = (byte) 0;
                data[7] = (byte) 0;
                data[8] = (byte) 0;
                data[9] = (byte) 0;
                data[10] = (byte) 0;
                data[11] = (byte) 0;
                data[12] = (byte) 0;
                data[13] = (byte) 0;
                data[14] = (byte) 0;

                byte Checksum;
                Checksum = (byte) (data[0] + data[1]);
                data[15] = Checksum;

                BleUtilities.writeDetailLogs(getApplicationContext(), "Detailed Logs : SAS89 : Scanner Service", "setTimeFormat : write => " + Arrays.toString(data), 1, true);
                writeSAS89Data(data);

            }
        }, 100);

    }

    /**
     * Time format read: command 0x38 with zeros; the checksum equals the command byte.
     */
    public void getTimeFormat() {
        handler.postDelayed(new Runnable() {
            public void run() {

                byte[] data = new byte[16];

                data[0] = (byte) 0x38;
                data[1] = (byte) 0;
                data[2] = (byte) 0;
                data[3] = (byte) 0;
                data[4] = (byte) 0;
                data[5] = (byte) 0;
                data[6] = (byte) 0;
                data[7] = (byte) 0;
                data[8] = (byte) 0;
                data[9] = (byte) 0;
                data[10] = (byte) 0;
                data[11] = (byte) 0;
                data[12] = (byte) 0;
                data[13] = (byte) 0;
                data[14] = (byte) 0;
                data[15] = (byte) 0x38;
                BleUtilities.writeDetailLogs(getApplicationContext(), "Detailed Logs : SAS89 : Scanner Service", "getTimeFormat : write => " + Arrays.toString(data), 1, true);
                writeSAS89Data(data);
            }
        }, 100);

    }

    /**
     * Vibration frame 0x36: notification type, vibration time, on-or-off value and the two motor
     * flags in bytes 1 to 5, checksum their sum with 0x36. Posted 100 ms later on handler; its
     * acknowledgement drives the settings chain.
     */
    public void writeVibrationNotificationSAS89(int notificationType, int vibrationTime, int vibrationMaster, int motorAlarm, int motorReadWrite) {
        handler.postDelayed(new Runnable() {
            public void run() {
                byte buff[] = new byte[16];

                buff[0] = (byte) 0x36;
                buff[1] = (byte) notificationType;
                buff[2] = (byte) vibrationTime;
                buff[3] = (byte) vibrationMaster;
                buff[4] = (byte) motorAlarm;
                buff[5] = (byte) motorReadWrite;
                buff[6] = (byte) 0;
                buff[7] = (byte) 0;
                buff[8] = (byte) 0;
                buff[9] = (byte) 0;
                buff[10] = (byte) 0;
                buff[11] = (byte) 0;
                buff[12] = (byte) 0;
                buff[13] = (byte) 0;
                buff[14] = (byte) 0;

                byte Checksum;
                Checksum = (byte) (buff[0] + buff[1] + buff[2] + buff[3] + buff[4] + buff[5]);
                buff[15] = Checksum;

                BleUtilities.writeDetailLogs(getApplicationContext(), "Detailed Logs : SAS89 : Scanner Service", "writeVibrationNotificationSAS89 : write => " + Arrays.toString(buff), 1, true);
                writeSAS89Data(buff);
            }
        }, 100);
    }

    /**
     * Builds the same frame as writeVibrationNotificationSAS89; only the log label differs.
     */
    public void writeVibrationNotificationCallSAS89(int notificationType, int vibrationTime, int vibrationMaster, int motorAlarm, int motorReadWrite) {
        handler.postDelayed(new Runnable() {
            public void run() {
                byte buff[] = new byte[16];

                buff[0] = (byte) 0x36;
                buff[1] = (byte) notificationType;
                buff[2] = (byte) vibrationTime;
                buff[3] = (byte) vibrationMaster;
                buff[4] = (byte) motorAlarm;
                buff[5] = (byte) motorReadWrite;
                buff[6] = (byte) 0;
                buff[7] = (byte) 0;
                buff[8] = (byte) 0;
                buff[9] = (byte) 0;
                buff[10] = (byte) 0;
                buff[11] = (byte) 0;
                buff[12] = (byte) 0;
                buff[13] = (byte) 0;
                buff[14] = (byte) 0;

                byte Checksum;
                Checksum = (byte) (buff[0] + buff[1] + buff[2] + buff[3] + buff[4] + buff[5]);
                buff[15] = Checksum;

                BleUtilities.writeDetailLogs(getApplicationContext(), "Detailed Logs : SAS89 : Scanner Service", "writeVibrationNotificationCallSAS89 : write => " + Arrays.toString(buff), 1, true);
                writeSAS89Data(buff);
            }
        }, 100);
    }

    /**
     * All-zero 0x36 frame, so the type byte is 0 and the checksum is 0x36.
     */
    public void disableMotorVibration() {
        handler.postDelayed(new Runnable() {
            public void run() {

                byte[] data = new byte[16];

                data[0] = (byte) 0x36;
                data[1] = (byte) 0;
                data[2] = (byte) 0;
                data[3] = (byte) 0;
                data[4] = (byte) 0;
                data[5] = (byte) 0;
                data[6] = (byte) 0;
                data[7] = (byte) 0;
                data[8] = (byte) 0;
                data[9] = (byte) 0;
                data[10] = (byte) 0;
                data[11] = (byte) 0;
                data[12] = (byte) 0;
                data[13] = (byte) 0;
                data[14] = (byte) 0;

                byte Checksum;
                Checksum = (byte) (data[0] + data[1]);
                data[15] = Checksum;

                BleUtilities.writeDetailLogs(getApplicationContext(), "Detailed Logs : SAS89 : Scanner Service", "disableMotorVibration : write => " + Arrays.toString(data), 1, true);
                writeSAS89Data(data);

            }
        }, 100);

    }

    /**
     * Notification text frame: type in byte 1, the given length in byte 2, up to 12 characters in
     * bytes 3 to 14 each cut to its low byte; text past 12 is dropped. The checksum sums them all.
     * Callers use type 0 for calls, 1 for SMS, 3 and 7 for the two social paths. Type 0 with "Ann"
     * gives 4D 00 03 41 6E 6E then zeros.
     */
    public void sendCallAndTextNotifications(int notificationType, int messageLength, char[] messageText) {
        byte data[] = new byte[16];
        data[0] = (byte) 0x4D;
        data[1] = (byte) notificationType;
        data[2] = (byte) messageLength;
        byte Checksum = (byte) (0x4D + data[1] + data[2]);
        int j = 0;

        for (int i = 3; i < 15; i++) {
            if (j < messageText.length) {
                data[i] = (byte) messageText[j];
                Checksum = (byte) (Checksum + (byte) messageText[j]);
                j++;
            } else {
                data[i] = (byte) 0;
            }
        }

        data[15] = Checksum;
        BleUtilities.writeDetailLogs(getApplicationContext(), "Detailed Logs : SAS89 : Scanner Service", "sendCallAndTextNotifications : write => " + Arrays.toString(data), 1, true);
        writeSAS89Data(data);
    }

    /**
     * Zone write: byte 1 is 0x01 here, where the read request in getheartRateZone leaves it 0;
     * bytes 2 to 6 hold zone, fat burning, aerobic, steady state and anaerobic values.
     */
    public void writeheartRateZone(int hrZone, int fatBurning, int aerobic, int steadyState, int anaerobic) {
        handler.postDelayed(new Runnable() {
            public void run() {
                byte buff[] = new byte[16];
                buff[0] = (byte) 0x64;
                buff[1] = (byte) 0x01;
                buff[2] = (byte) hrZone;
                buff[3] = (byte) fatBurning;
                buff[4] = (byte) aerobic;
                buff[5] = (byte) steadyState;
                buff[6] = (byte) anaerobic;
                buff[7] = (byte) 0;
                buff[8] = (byte) 0;
                buff[9] = (byte) 0;
                buff[10] = (byte) 0;
                buff[11] = (byte) 0;
                buff[12] = (byte) 0;
                buff[13] = (byte) 0;
                buff[14] = (byte) 0;

                byte Checksum;
                Checksum = (byte) (buff[0] + buff[1] + buff[2] + buff[3] + buff[4] + buff[5] + buff[6]);
                buff[15] = Checksum;

                BleUtilities.writeDetailLogs(getApplicationContext(), "Detailed Logs : SAS89 : Scanner Service", "writeheartRateZone : write => " + Arrays.toString(buff), 1, true);
                writeSAS89Data(buff);
            }
        }, 100);

    }

    /**
     * Max heart-rate frame with byte 1 at 0; setHeartRateLimit sends the same command with byte 1
     * at 1.
     */
    public void writeMaxHeartRate(int maxHeartRate) {
        handler.postDelayed(new Runnable() {
            public void run() {
                byte buff[] = new byte[16];
                buff[0] = (byte) 0x68;
                buff[1] = (byte) 0;
                buff[2] = (byte) maxHeartRate;
                buff[3] = (byte) 0;
                buff[4] = (byte) 0;
                buff[5] = (byte) 0;
                buff[6] = (byte) 0;
                buff[7] = (byte) 0;
                buff[8] = (byte) 0;
                buff[9] = (byte) 0;
                buff[10] = (byte) 0;
                buff[11] = (byte) 0;
                buff[12] = (byte) 0;
                buff[13] = (byte) 0;
                buff[14] = (byte) 0;

                byte Checksum;
                Checksum = (byte) (buff[0] + buff[1] + buff[2]);
                buff[15] = Checksum;

                BleUtilities.writeDetailLogs(getApplicationContext(), "Detailed Logs : SAS89 : Scanner Service", "writeMaxHeartRate : write => " + Arrays.toString(buff), 1, true);
                writeSAS89Data(buff);
            }
        }, 100);

    }

    /**
     * Command 0x20 with zeros; the reply codes 0x20, 0x21 and 0xA1 are only logged.
     */
    public void requestDeviceBonding() {

        handler.postDelayed(new Runnable() {
            public void run() {
                byte[] data = new byte[16];

                data[0] = (byte) 0x20;
                data[1] = (byte) 0;
                data[2] = (byte) 0;
                data[3] = (byte) 0;
                data[4] = (byte) 0;
                data[5] = (byte) 0;
                data[6] = (byte) 0;
                data[7] = (byte) 0;
                data[8] = (byte) 0;
                data[9] = (byte) 0;
                data[10] = (byte) 0;
                data[11] = (byte) 0;
                data[12] = (byte) 0;
                data[13] = (byte) 0;
                data[14] = (byte) 0;
                data[15] = (byte) 0x20;
                writeSAS89Data(data);
            }
        }, 100);

    }

    /**
     * Zone read: command 0x64 with zeros; the reply completes the read chain with one broadcast of
     * all heart-rate values.
     */
    public void getheartRateZone() {
        handler.postDelayed(new Runnable() {
            public void run() {

                byte[] huaweiRequestArray = new byte[16];

                huaweiRequestArray[0] = (byte) 0x64;
                huaweiRequestArray[1] = (byte) 0;
                huaweiRequestArray[2] = (byte) 0;
                huaweiRequestArray[3] = (byte) 0;
                huaweiRequestArray[4] = (byte) 0;
                huaweiRequestArray[5] = (byte) 0;
                huaweiRequestArray[6] = (byte) 0;
                huaweiRequestArray[7] = (byte) 0;
                huaweiRequestArray[8] = (byte) 0;
                huaweiRequestArray[9] = (byte) 0;
                huaweiRequestArray[10] = (byte) 0;
                huaweiRequestArray[11] = (byte) 0;
                huaweiRequestArray[12] = (byte) 0;
                huaweiRequestArray[13] = (byte) 0;
                huaweiRequestArray[14] = (byte) 0;
                huaweiRequestArray[15] = (byte) 0x64;


                byte[] bytesToSend = new byte[16];
                System.arraycopy(huaweiRequestArray, 0, bytesToSend, 0, huaweiRequestArray.length);
                BleUtilities.writeDetailLogs(getApplicationContext(), "Detailed Logs : SAS89 : Scanner Service", "getheartRateZone : write => " + Arrays.toString(bytesToSend), 1, true);
                writeSAS89Data(bytesToSend);
            }
        }, 100);
    }

    /**
     * The double is cut to an int and then to its low byte, so 62.7 goes out as 62; the 0x6C
     * acknowledgement then calls setHeartRateLimit.
     */
    public void setRestingHeartRate(double restingHRValue) {
        handler.postDelayed(new Runnable() {
            public void run() {

                byte[] huaweiRequestArray = new byte[16];

                huaweiRequestArray[0] = (byte) 0x6C;
                huaweiRequestArray[1] = (byte) restingHRValue;
                huaweiRequestArray[2] = (byte) 0;
                huaweiRequestArray[3] = (byte) 0;
                huaweiRequestArray[4] = (byte) 0;
                huaweiRequestArray[5] = (byte) 0;
                huaweiRequestArray[6] = (byte) 0;
                huaweiRequestArray[7] = (byte) 0;
                huaweiRequestArray[8] = (byte) 0;
                huaweiRequestArray[9] = (byte) 0;
                huaweiRequestArray[10] = (byte) 0;
                huaweiRequestArray[11] = (byte) 0;
                huaweiRequestArray[12] = (byte) 0;
                huaweiRequestArray[13] = (byte) 0;
                huaweiRequestArray[14] = (byte) 0;
                huaweiRequestArray[15] = (byte) (0x6C + (byte)restingHRValue);


                byte[] bytesToSend = new byte[16];
                System.arraycopy(huaweiRequestArray, 0, bytesToSend, 0, huaweiRequestArray.length);
                BleUtilities.writeDetailLogs(getApplicationContext(), "Detailed Logs : SAS89 : Scanner Service", "setRestingHeartRate : write => " + Arrays.toString(bytesToSend), 1, true);
                writeSAS89Data(bytesToSend);

            }
        }, 100);
    }

    /**
     * Resting-rate read, command 0x6D; the reply keeps byte 1 and calls getHeartRateLimit.
     */
    public void getRestingHeartRate() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                byte[] data = {(byte) 0x6D,
                        (byte) 0x00,// spaar（must be 00）
                        (byte) 0x00,// spaar（must be 00）
                        (byte) 0x00,// spaar（must be 00）
                        (byte) 0x00,// spaar（must be 00）
                        (byte) 0x00,// spaar（must be 00）
                        (byte) 0x00,// spaar（must be 00）
                        (byte) 0x00,// spaar（must be 00）
                        (byte) 0x00,// spaar（must be 00）
                        (byte) 0x00,// spaar（must be 00）
                        (byte) 0x00,// spaar（must be 00）
                        (byte) 0x00,// spaar（must be 00）
                        (byte) 0x00,// spaar（must be 00）
                        (byte) 0x00,// spaar（must be 00）
                        (byte) 0x00,// spaar（must be 00）
                        (byte) ((byte)0x6D),
                };
                byte[] mBuffer = new byte[16];
                for (int i = 0; i < mBuffer.length; i++) {
                    mBuffer[i] = data[i];
                }
                final byte[] data1 = mBuffer.clone();
                BleUtilities.writeDetailLogs(getApplicationContext(), "Detailed Logs : SAS89 : Scanner Service", "getRestingHeartRate : write => " + Arrays.toString(data1), 1, true);
                writeSAS89Data(data1);
            }
        }, 100);
    }

    /**
     * Turns the max-limit alarm on with the given limit: byte 1 is 1 and byte 2 the limit cut to a
     * byte, with checksum 0x68+1+limit.
     */
    public void setHeartRateLimit(final double heartRateLimit) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                byte[] data = {(byte) 0x68,
                        (byte) 0x01, // OnOff (0:Off, 1:On)
                        (byte) heartRateLimit, // heartRateLimit
                        (byte) 0x00,// spaar（must be 00）
                        (byte) 0x00,// spaar（must be 00）
                        (byte) 0x00,// spaar（must be 00）
                        (byte) 0x00,// spaar（must be 00）
                        (byte) 0x00,// spaar（must be 00）
                        (byte) 0x00,// spaar（must be 00）
                        (byte) 0x00,// spaar（must be 00）
                        (byte) 0x00,// spaar（must be 00）
                        (byte) 0x00,// spaar（must be 00）
                        (byte) 0x00,// spaar（must be 00）
                        (byte) 0x00,// spaar（must be 00）
                        (byte) 0x00,// spaar（must be 00）
                        (byte) ((byte)0x68 + (byte)1 + (byte)heartRateLimit),
                };
                byte[] mBuffer = new byte[16];
                for (int i = 0; i < mBuffer.length; i++) {
                    mBuffer[i] = data[i];
                }
                final byte[] data1 = mBuffer.clone();
                BleUtilities.writeDetailLogs(getApplicationContext(), "Detailed Logs : SAS89 : Scanner Service", "setHeartRateLimit : write => " + Arrays.toString(data1), 1, true);
                writeSAS89Data(data1);
            }
        }, 100);

    }

    /**
     * Max-limit read: command 0x68 with byte 1 at 0; the reply keeps byte 2 and calls
     * getheartRateZone.
     */
    public void getHeartRateLimit() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                byte[] data = {(byte) 0x68,
                        (byte) 0x00,// spaar（must be 00）
                        (byte) 0x00,// spaar（must be 00）
                        (byte) 0x00,// spaar（must be 00）
                        (byte) 0x00,// spaar（must be 00）
                        (byte) 0x00,// spaar（must be 00）
                        (byte) 0x00,// spaar（must be 00）
                        (byte) 0x00,// spaar（must be 00）
                        (byte) 0x00,// spaar（must be 00）
                        (byte) 0x00,// spaar（must be 00）
                        (byte) 0x00,// spaar（must be 00）
                        (byte) 0x00,// spaar（must be 00）
                        (byte) 0x00,// spaar（must be 00）
                        (byte) 0x00,// spaar（must be 00）
                        (byte) 0x00,// spaar（must be 00）
                        (byte) ((byte)0x68),
                };
                byte[] mBuffer = new byte[16];
                for (int i = 0; i < mBuffer.length; i++) {
                    mBuffer[i] = data[i];
                }
                final byte[] data1 = mBuffer.clone();
                BleUtilities.writeDetailLogs(getApplicationContext(), "Detailed Logs : SAS89 : Scanner Service", "getHeartRateLimit : write => " + Arrays.toString(data1), 1, true);
                writeSAS89Data(data1);
            }
        }, 100);

    }

    /**
     * Writes 1 or 0 to switch heart-rate zone vibration; the reply's byte 1 is broadcast as the
     * status.
     */
    public void setHeartRateZoneVibration(final int setValue) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                byte[] data = {(byte) 0x58,
                        (byte) setValue,
                        (byte) 0x00,// spaar（must be 00）
                        (byte) 0x00,// spaar（must be 00）
                        (byte) 0x00,// spaar（must be 00）
                        (byte) 0x00,// spaar（must be 00）
                        (byte) 0x00,// spaar（must be 00）
                        (byte) 0x00,// spaar（must be 00）
                        (byte) 0x00,// spaar（must be 00）
                        (byte) 0x00,// spaar（must be 00）
                        (byte) 0x00,// spaar（must be 00）
                        (byte) 0x00,// spaar（must be 00）
                        (byte) 0x00,// spaar（must be 00）
                        (byte) 0x00,// spaar（must be 00）
                        (byte) 0x00,// spaar（must be 00）
                        (byte) ((byte)0x58 + (byte)setValue),
                };
                byte[] mBuffer = new byte[16];
                for (int i = 0; i < mBuffer.length; i++) {
                    mBuffer[i] = data[i];
                }
                final byte[] data1 = mBuffer.clone();
                BleUtilities.writeDetailLogs(getApplicationContext(), "Detailed Logs : SAS89 : Scanner Service", "setHeartRateZoneVibration : write => " + Arrays.toString(data1), 1, true);
                writeSAS89Data(data1);
            }
        }, 100);

    }

    /**
     * Reads the switch state with the same command; its reply is broadcast exactly like the set
     * reply.
     */
    public void getHeartRateZoneVibration() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                byte[] data = {(byte) 0x58,
                        (byte) 0x02,//fixed value, just for get
                        (byte) 0x00,// spaar（must be 00）
                        (byte) 0x00,// spaar（must be 00）
                        (byte) 0x00,// spaar（must be 00）
                        (byte) 0x00,// spaar（must be 00）
                        (byte) 0x00,// spaar（must be 00）
                        (byte) 0x00,// spaar（must be 00）
                        (byte) 0x00,// spaar（must be 00）
                        (byte) 0x00,// spaar（must be 00）
                        (byte) 0x00,// spaar（must be 00）
                        (byte) 0x00,// spaar（must be 00）
                        (byte) 0x00,// spaar（must be 00）
                        (byte) 0x00,// spaar（must be 00）
                        (byte) 0x00,// spaar（must be 00）
                        (byte) ((byte)0x58 + 0x02),
                };
                byte[] mBuffer = new byte[16];
                for (int i = 0; i < mBuffer.length; i++) {
                    mBuffer[i] = data[i];
                }
                final byte[] data1 = mBuffer.clone();
                BleUtilities.writeDetailLogs(getApplicationContext(), "Detailed Logs : SAS89 : Scanner Service", "getHeartRateZoneVibration : write => " + Arrays.toString(data1), 1, true);
                writeSAS89Data(data1);
            }
        }, 100);

    }


    /**
     * Zeroes the day's activity sums and closes the 30-minute bucket by setting stepsMinuteValue
     * to -1.
     */
    private void clearActivityDetailPart() {
        sleepActivityDistanceMeters = 0;
        sleepActivityCalories = 0;
        sleepActivitySteps = 0;
        stepsMinuteValue = -1;
        sleepActivitySteps30Minutes = 0;
        sleepActivityDistanceMeters30Minutes =  0;
        sleepActivityCalories30Minutes = 0;
    }

    /**
     * Resets the sleep cursor and gives mMapSleepDetails a new map; slot maps already filed in
     * mMapSleepMaster stay as they are.
     */
    private void clearSleepDetailPart() {
        minuteIndex = 0;
        lastSleepByte = -1;
        sleepSum = 0;
        mMapSleepDetails = new HashMap<String, Integer>();
    }

    /**
     * Does nothing until readDetailStepSleepData has created the timeout handler.
     */
    private void removeHandlerTimeOutDetailData(){
        if(handlerTimeOutDetailData!=null){
            handlerTimeOutDetailData.removeCallbacks(runnableTimeOutDetailData);
        }
    }

    /**
     * Called when a day ends, has no data, or its timeout fires. While dayIncrement lies in 0 to
     * MAX_DAYS_SLEEP_DATA-1 the next day is requested: totals in day-by-day mode unless isFirst,
     * details otherwise. At MAX the sync ends: the cursor goes to -1, flags drop, the activity
     * list and sleep JSON are broadcast, and state resets. A negative cursor only logs.
     */
    private void checkForNextDailySleepActivityData(String tag, boolean isFirst) {
        removeHandlerTimeOutDetailData();
        if(dayIncrement >= 0 && dayIncrement < MAX_DAYS_SLEEP_DATA) {
            clearActivityDetailPart();
            clearSleepDetailPart();
            if (!isFirst && isDayWiseDetail) {
                getTotalSAS89ActivityData(String.format("%s checkForNextDailySleepActivityData - dayIncrement:%d", tag,  dayIncrement), dayIncrement);
            } else {
                getSAS89ActivityAndSleepDataForaSpecificDay(String.format("%s checkForNextDailySleepActivityData - dayIncrement:%d", tag,  dayIncrement), dayIncrement);
            }
        } else if(dayIncrement >= MAX_DAYS_SLEEP_DATA){
            dayIncrement = -1;
            addLog(String.format("%s mMapStepsDetails:%s: mMapSleepMaster:%s", tag, mMapStepsDetails!=null?mMapStepsDetails.size():" is null"
                    , mMapSleepMaster!=null?mMapSleepMaster.size():" is null"));
            BleConstants.isGetCurrentDayDataSAS89 = false;
            BleConstants.isSAS89DataSync = false;
            BleConstants.isBackgroundDataTransferSAS89 = false;
            if (mMapStepsDetails != null && mMapStepsDetails.size() > 0) {

                // Sends every stored day as one JSON list, in HashMap order.
                ArrayList<ASMeasurement> activityArrayList = new ArrayList<>();
                for(String key : mMapStepsDetails.keySet()){
                    if(mMapStepsDetails.get(key)!= null) {
                        ASMeasurement measurement = mMapStepsDetails.get(key);
                        activityArrayList.add(measurement);
                    }
                }
                broadcastActivityData(activityArrayList);
            }
            if(mMapSleepMaster != null) {
                // With a one-day read the sleep map is emptied first, so the sleep broadcast then
                // carries an empty JSON object.
                if (MAX_DAYS_SLEEP_DATA == 1) {
                    mMapSleepMaster.clear();
                }
                broadcastDetailSleep(new Gson().toJson(mMapSleepMaster));
            }
            activityDetailsBytes.clear();
            if(isDayWiseDetail) {
                isDayWiseDetail = false;
            }
            clearActivityDetailPart();
            clearSleepDetailPart();
        } else {
            addLog(String.format("%s dayIncrement:%d, mMapStepsDetails:%s, mMapSleepMaster:%s", tag, dayIncrement, mMapStepsDetails!=null?mMapStepsDetails.size():" is null"
                    , mMapSleepMaster!=null?mMapSleepMaster.size():" is null"));
        }
    }

    // Activity and sleep data of one day
    public void getSAS89ActivityAndSleepDataForaSpecificDay(String tag, int dayCount) {
            // The day requested is the value before the counter moves on
            int currentDay = dayIncrement;
            // A cursor below 0 means no sync is running, so nothing is sent.
            if(currentDay < 0) {
                addLog("getSAS89ActivityAndSleepDataForaSpecificDay - dayIncrement is less then 0 so no process next!");
                return;
            }
            // Day-by-day mode requests the day before the cursor, which getTotalSAS89ActivityData
            // has already moved on; the other mode requests the cursor itself and moves it on.
            // With the cursor at 3, detail mode asks for day 3 and leaves 4.
            if (isDayWiseDetail) {
                currentDay = currentDay - 1;
            } else {
                dayIncrement = currentDay + 1;
            }
            // Day 0 starts a new sync, so all result maps, the duplicate set and the cursors are
            // replaced.
            if(currentDay == 0) {
                addLog(String.format("%s getSAS89ActivityAndSleepDataForaSpecificDay - clear Masters and details", tag));
                mMapStepsDetails = new HashMap<String, ASMeasurement>();
                mMapStepDetail = new HashMap<String, ASMeasurementDetail>();
                stepsMinuteValue = -1;
                activityDetailsBytes = new HashSet<String>();
                mMapSleepMaster = new HashMap<String, HashMap<String, Integer>>();
                mMapSleepDetails = new HashMap<String, Integer>();
                minuteIndex = 0;
            }
            byte[] dataForGetSAS89ActivityAndSleepDataForSpecificDay = {(byte) 0x43,
                    (byte) currentDay,//Day, 0 = Current Day, 1 = 1 Day back, 2 = 2Days back ...
                    (byte) 0x00,// spaar（must be 00）
                    (byte) 0x00,// spaar（must be 00）
                    (byte) 0x00,// spaar（must be 00）
                    (byte) 0x00,// spaar（must be 00）
                    (byte) 0x00,// spaar（must be 00）
                    (byte) 0x00,// spaar（must be 00）
                    (byte) 0x00,// spaar（must be 00）
                    (byte) 0x00,// spaar（must be 00）
                    (byte) 0x00,// spaar（must be 00）
                    (byte) 0x00,// spaar（must be 00）
                    (byte) 0x00,// spaar（must be 00）
                    (byte) 0x00,// spaar（must be 00）
                    (byte) 0x00,// spaar（must be 00）
                    (byte) ((byte)0x43 + (byte)currentDay),
            };
            byte[] mBuffer = new byte[16];
            for (int i = 0; i < mBuffer.length; i++) {
                mBuffer[i] = dataForGetSAS89ActivityAndSleepDataForSpecificDay[i];
            }
            final byte[] data12 = mBuffer.clone();
            addLog(String.format("%s getSAS89ActivityAndSleepDataForaSpecificDay - get Data for dayCount:%d, dayIncrement:%d, hex:%s", tag, currentDay, dayIncrement, BleUtilities.byteArrayToHexString(data12)));
            // Only a written request arms the 10-second timeout; when the write is refused no
            // timeout is armed and the sync stops there, with the cursor already moved on.
            if(writeSAS89Data(data12)) {
                BleConstants.isSAS89DataSync = true;
                handlerTimeOutDetailData.postDelayed(runnableTimeOutDetailData,10 *1000);
            }
    }

    // request Day Data
    public boolean getCurrentDayDayData() {
        // Today's totals request, command 0x48; its reply starts the multi-day detail read at day
        // 0. Returns whether the write was issued.
        byte[] dataForGetCurrentDAYDATA = {(byte) 0x48,
                (byte) 0x00,// spaar（must be 00）
                (byte) 0x00,// spaar（must be 00）
                (byte) 0x00,// spaar（must be 00）
                (byte) 0x00,// spaar（must be 00）
                (byte) 0x00,// spaar（must be 00）
                (byte) 0x00,// spaar（must be 00）
                (byte) 0x00,// spaar（must be 00）
                (byte) 0x00,// spaar（must be 00）
                (byte) 0x00,// spaar（must be 00）
                (byte) 0x00,// spaar（must be 00）
                (byte) 0x00,// spaar（must be 00）
                (byte) 0x00,// spaar（must be 00）
                (byte) 0x00,// spaar（must be 00）
                (byte) 0x00,// spaar（must be 00）
                (byte) ((byte)0x48),
        };
        byte[] mBuffer = new byte[16];
        for (int i = 0; i < mBuffer.length; i++) {
            mBuffer[i] = dataForGetCurrentDAYDATA[i];
        }
        final byte[] data12 = mBuffer.clone();
        BleUtilities.writeDetailLogs(getApplicationContext(), "DAY data Logs : SAS89 : Scanner Service", "getCurrentDAYData SAS89ActivityData : write => " + Arrays.toString(data12), 1, true);
        boolean isRequestSuccess = writeSAS89Data(data12);
        if(isRequestSuccess) {
            BleConstants.isSAS89DataSync = true;
        }
        return isRequestSuccess;
    }

    // Total activity data of one day
    public void getTotalSAS89ActivityData(String tag, int dayCount) {
        // The day requested is the value before the counter moves on
        int currentDay = dayIncrement;
        // Sends the totals request for the cursor's day and moves the cursor on; the reply's
        // second frame then asks for the details of that same day through the day-by-day branch.
        if(currentDay < 0) {
            addLog("getTotalSAS89ActivityData - dayIncrement is less then 0 so no process next!");
            return;
        }
        dayIncrement = currentDay + 1;//For Next Day Purpose.
        byte[] dataForGetTotalActivityData = {(byte) 0x07,
                (byte) currentDay,//Day,Confirm the data is 1st day or 2nd Day, etc.
                (byte) 0x00,// spaar（must be 00）
                (byte) 0x00,// spaar（must be 00）
                (byte) 0x00,// spaar（must be 00）
                (byte) 0x00,// spaar（must be 00）
                (byte) 0x00,// spaar（must be 00）
                (byte) 0x00,// spaar（must be 00）
                (byte) 0x00,// spaar（must be 00）
                (byte) 0x00,// spaar（must be 00）
                (byte) 0x00,// spaar（must be 00）
                (byte) 0x00,// spaar（must be 00）
                (byte) 0x00,// spaar（must be 00）
                (byte) 0x00,// spaar（must be 00）
                (byte) 0x00,// spaar（must be 00）
                (byte) ((byte)0x07 + (byte)currentDay),
        };

        byte[] mBuffer = new byte[16];
        for (int i = 0; i < mBuffer.length; i++) {
            mBuffer[i] = dataForGetTotalActivityData[i];
        }
        final byte[] data12 = mBuffer.clone();
        addLog(String.format("%s getTotalSAS89ActivityData - get Data for dayCount:%d, dayIncrement:%d, hex:%s", tag, currentDay, dayIncrement, BleUtilities.byteArrayToHexString(data12)));
        if(writeSAS89Data(data12)) {
            BleConstants.isSAS89DataSync = true;
            handlerTimeOutDetailData.postDelayed(runnableTimeOutDetailData,10 *1000);
        }
    }

    public void getSAS89Version(){
        // Version request, command 0x27; the reply's bytes 1 to 5 are broadcast as a
        // five-character string.
        byte[] dataForgetSAS89SoftwareVersion = {(byte) 0x27,
                (byte) 0x00,// spaar（must be 00）
                (byte) 0x00,// spaar（must be 00）
                (byte) 0x00,// spaar（must be 00）
                (byte) 0x00,// spaar（must be 00）
                (byte) 0x00,// spaar（must be 00）
                (byte) 0x00,// spaar（must be 00）
                (byte) 0x00,// spaar（must be 00）
                (byte) 0x00,// spaar（must be 00）
                (byte) 0x00,// spaar（must be 00）
                (byte) 0x00,// spaar（must be 00）
                (byte) 0x00,// spaar（must be 00）
                (byte) 0x00,// spaar（must be 00）
                (byte) 0x00,// spaar（must be 00）
                (byte) 0x00,// spaar（must be 00）
                (byte) ((byte)0x27),
        };
        byte[] mBuffer = new byte[16];
        for (int i = 0; i < mBuffer.length; i++) {
            mBuffer[i] = dataForgetSAS89SoftwareVersion[i];
        }
        final byte[] data12 = mBuffer.clone();
        BleUtilities.writeDetailLogs(getApplicationContext(), "Detailed Logs : SAS89 : Scanner Service", "getSAS89ActivitySoftwareVersion : write => " + Arrays.toString(data12), 1, true);
        writeSAS89Data(data12);
    }

    /**
     * Move alarm frame: BCD start and end times, 0x7F when on and 0 when off, the reminder
     * minutes, then target steps as two little-endian bytes: 3000 is 0x0BB8, so byte 7 is 0xB8 and
     * byte 8 is 0x0B. Steps above 65535 lose their upper bits.
     */
    public void writeActivityPeriodSAS89(final int targetSteps, final int startHour, final int startMinute, final int endHour, final int endMinute, final boolean enableOrDisableDisplay, final int StepsMinutesRemind) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                byte[] writeActivityPeriod = new byte[16];
                writeActivityPeriod[0] = (byte) 0x25;
                writeActivityPeriod[1] = DecimalToBCD(startHour);
                writeActivityPeriod[2] = DecimalToBCD(startMinute);
                writeActivityPeriod[3] = DecimalToBCD(endHour);
                writeActivityPeriod[4] = DecimalToBCD(endMinute);
                if (enableOrDisableDisplay) {
                    writeActivityPeriod[5] = (byte) 0x7F;
                } else {
                    writeActivityPeriod[5] = (byte) 0x00;
                }
                writeActivityPeriod[6] = (byte) StepsMinutesRemind;
                writeActivityPeriod[7] = (byte) ((targetSteps) & 255);
                writeActivityPeriod[8] = (byte) ((targetSteps >> 8) & 255);
                writeActivityPeriod[9] = (byte) 0x00;
                writeActivityPeriod[10] = (byte) 0x00;
                writeActivityPeriod[11] = (byte) 0x00;
                writeActivityPeriod[12] = (byte) 0x00;
                writeActivityPeriod[13] = (byte) 0x00;
                writeActivityPeriod[14] = (byte) 0x00;
                writeActivityPeriod[15] = (byte) ((writeActivityPeriod[0] + writeActivityPeriod[1] + writeActivityPeriod[2] + writeActivityPeriod[3] + writeActivityPeriod[4] + writeActivityPeriod[5] +writeActivityPeriod[6] + writeActivityPeriod[7] + writeActivityPeriod[8]));
                final byte[] writeActivityPeriod1 = writeActivityPeriod.clone();
                BleUtilities.writeDetailLogs(getApplicationContext(), "Detailed Logs : SAS89 : Scanner Service", "writeActivityPeriodSAS89 : write => " + Arrays.toString(writeActivityPeriod1), 1, true);
                writeSAS89Data(writeActivityPeriod1);
            }
        }, 100);
    }

    /**
     * Move alarm read, command 0x26; the reply becomes the sas89_get_move_alarm_data broadcast.
     */
    public void getActivityPeriodSAS89(){
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                byte[] getActivityPeriod = {(byte) 0x26,
                        (byte) 0x00,// spaar（must be 00）
                        (byte) 0x00,// spaar（must be 00）
                        (byte) 0x00,// spaar（must be 00）
                        (byte) 0x00,// spaar（must be 00）
                        (byte) 0x00,// spaar（must be 00）
                        (byte) 0x00,// spaar（must be 00）
                        (byte) 0x00,// spaar（must be 00）
                        (byte) 0x00,// spaar（must be 00）
                        (byte) 0x00,// spaar（must be 00）
                        (byte) 0x00,// spaar（must be 00）
                        (byte) 0x00,// spaar（must be 00）
                        (byte) 0x00,// spaar（must be 00）
                        (byte) 0x00,// spaar（must be 00）
                        (byte) 0x00,// spaar（must be 00）
                        (byte) ((byte)0x26),
                };
                byte[] mBuffer = new byte[16];
                for (int i = 0; i < mBuffer.length; i++) {
                    mBuffer[i] = getActivityPeriod[i];
                }
                final byte[] getActivityPeriod1 = mBuffer.clone();
                BleUtilities.writeDetailLogs(getApplicationContext(), "Detailed Logs : SAS89 : Scanner Service", "getActivityPeriodSAS89 : write => " + Arrays.toString(getActivityPeriod1), 1, true);
                writeSAS89Data(getActivityPeriod1);
            }
        }, 100);
    }

    /**
     * Filter for a client that wants this service's result broadcasts plus adapter state changes
     * and the reconnect request; some actions are added twice, which does not change what the
     * filter matches.
     */
    public static IntentFilter makeGattUpdateIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.dalnenor.bleapi.ScannerServiceSAS89.sas89_request_bonding");
        intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        intentFilter.addAction("com.dalnenor.bleapi.ScannerServiceSAS89.sas89_request_open_alarm_settings");
        intentFilter.addAction("com.dalnenor.bleapi.ScannerServiceSAS89.sas89_request_hearrate_data");
        intentFilter.addAction("com.dalnenor.bleapi.ScannerServiceSAS89.sas89_connection_status");
        intentFilter.addAction("com.dalnenor.bleapi.ScannerServiceSAS89.sas89_settime");
        intentFilter.addAction("com.dalnenor.bleapi.ScannerServiceSAS89.sas89_gettime");
        intentFilter.addAction("com.dalnenor.bleapi.ScannerServiceSAS89.sas89_setalarm");
        intentFilter.addAction("com.dalnenor.bleapi.ScannerServiceSAS89.sas89_setMovealarm");
        intentFilter.addAction("com.dalnenor.bleapi.ScannerServiceSAS89.sas89_settimeformat");
        intentFilter.addAction("com.dalnenor.bleapi.ScannerServiceSAS89.sas89_setPersonalInfo");
        intentFilter.addAction("com.dalnenor.bleapi.ScannerServiceSAS89.sas89_setDistanceUnit");
        intentFilter.addAction("com.dalnenor.bleapi.ScannerServiceSAS89.sas89_setGoal");
        intentFilter.addAction("com.dalnenor.bleapi.ScannerServiceSAS89.sas89_getDetailSleep");
        intentFilter.addAction("com.dalnenor.bleapi.ScannerServiceSAS89.sas89_getTotalActivityData");
        intentFilter.addAction("com.dalnenor.bleapi.ScannerServiceSAS89.sas89_getCurrentDayActivityData");
        intentFilter.addAction("com.dalnenor.bleapi.ScannerServiceSAS89.sas89_request_hearrate_data");
        intentFilter.addAction("com.dalnenor.bleapi.ScannerServiceSAS89.sas89_setMovealarm");
        intentFilter.addAction("com.dalnenor.bleapi.ScannerServiceSAS89.sas89_get_move_alarm_data");
        intentFilter.addAction("com.dalnenor.bleapi.ScannerServiceSAS89.sas89_getTotalActivityData");
        intentFilter.addAction("com.dalnenor.bleapi.ScannerServiceSAS89.sas89_request_send_heartrate_vibration_status");
        intentFilter.addAction("com.dalnenor.bleapi.ScannerServiceSAS89.sas89_write_heartrate_success");
        intentFilter.addAction("com.dalnenor.bleapi.ScannerServiceSAS89.sas89_disconnect_device");
        intentFilter.addAction("com.dalnenor.bleapi.ScannerServiceSAS89.sas89_send_motor_vibration_signal");
        intentFilter.addAction("com.dalnenor.bleapi.ScannerServiceSAS89.sas89_getPulseDetailData");
        intentFilter.addAction("com.dalnenor.bleapi.ScannerServiceSAS89.sas89_setDisplaySettings");
        intentFilter.addAction("com.dalnenor.bleapi.ScannerServiceSAS89.sas89_reset_settings");
        intentFilter.addAction("com.dalnenor.bleapi.ScannerServiceSAS89.sas89_reset_settings_fail");
        intentFilter.addAction("com.dalnenor.bleapi.ScannerServiceSAS89.sas89_getsoftwareversion");
        intentFilter.addAction("SAS89_FORCETO_RECONNECT");
        return intentFilter;
    }

    /**
     * Stops a pending sync timeout and releases the four receivers registered in onCreate; the
     * static scan timer and the GATT connection are not touched here.
     */
    @Override
    public void onDestroy() {
        removeHandlerTimeOutDetailData();
        getApplicationContext().unregisterReceiver(bluetoothReceiver);
        getApplicationContext().unregisterReceiver(callReceiver);
        getApplicationContext().unregisterReceiver(mSmsReceiver);
        getApplicationContext().unregisterReceiver(mOtherReceiver);
        super.onDestroy();
    }

    /**
     * Broadcasts a bonding request for a listening client to act on.
     */
    public void RequestForBonding() {
        sendBroadcast(new Intent("com.dalnenor.bleapi.ScannerServiceSAS89.sas89_request_bonding"));
    }

    /**
     * Broadcast sent once notifications are enabled, carrying the device address.
     */
    public void openAlarmSettings(String macAddress) {
        BleUtilities.writeDetailLogs(getApplicationContext(), "Detailed Logs : SAS89 : openAlarmSettings : ", "openAlarmSettings", 1, true);

        Intent intent = new Intent("com.dalnenor.bleapi.ScannerServiceSAS89.sas89_request_open_alarm_settings");
        intent.putExtra("MACAddress", macAddress);
        sendBroadcast(intent);
    }

    /**
     * Read-chain result with all zone values, resting rate and max limit; setPackage limits
     * delivery to receivers in this app.
     */
    public void sendHeartRateData(int heartRateData, int fatBurning, int aerobic, int steadyState, int anaerobic, int restheartRate, int maxHeartRateLimit)
    {
        BleUtilities.writeDetailLogs(getApplicationContext(), "Detailed Logs : SAS89 : sendHeartRateData : ", "sendHeartRateData", 1, true);
        Intent intent = new Intent("com.dalnenor.bleapi.ScannerServiceSAS89.sas89_request_hearrate_data");
        intent.setPackage(getPackageName());
        intent.putExtra("HeartRateData", heartRateData);
        intent.putExtra("FatBurning", fatBurning);
        intent.putExtra("Aerobic", aerobic);
        intent.putExtra("SteadyState", steadyState);
        intent.putExtra("Anaerobic", anaerobic);
        intent.putExtra("RestHeartRate", restheartRate);
        intent.putExtra("maxHeartRateLimit", maxHeartRateLimit);
        sendBroadcast(intent);
    }
    /**
     * Sent for both the success and the failure reply code, with no extra telling them apart; the
     * set-alarm broadcast likewise comes at the end of the chain whatever the individual replies
     * were.
     */
    public void broadcastSetTime() {
        BleUtilities.writeDetailLogs(getApplicationContext(), "Detailed Logs : SAS89 : broadcastSetTime : ", "broadcastSetTime", 1, true);
        Intent intent = new Intent("com.dalnenor.bleapi.ScannerServiceSAS89.sas89_settime");
        sendBroadcast(intent);
    }

    public void broadcastGetTime() {
        BleUtilities.writeDetailLogs(getApplicationContext(), "Detailed Logs : SAS89 : broadcastGetTime : ", "broadcastGetTime", 1, true);
        Intent intent = new Intent("com.dalnenor.bleapi.ScannerServiceSAS89.sas89_gettime");
        sendBroadcast(intent);
    }

    public void broadcastSetAlarm() {
        BleUtilities.writeDetailLogs(getApplicationContext(), "Detailed Logs : SAS89 : broadcastSetAlarm : ", "broadcastSetAlarm", 1, true);
        Intent intent = new Intent("com.dalnenor.bleapi.ScannerServiceSAS89.sas89_setalarm");
        sendBroadcast(intent);
    }

    public void broadcastSAS89Reset() {
        log.debug(TAG + " SAS89 : broadcastSAS89Reset ");
        BleUtilities.writeDetailLogs(getApplicationContext(), "Detailed Logs : SAS89 : broadcastSAS89Reset : ", "broadcastSAS89Reset", 1, true);
        Intent intent = new Intent("com.dalnenor.bleapi.ScannerServiceSAS89.sas89_reset_settings");
        sendBroadcast(intent);
    }

    public void broadcastSAS89ResetFail() {
        log.debug(TAG + " SAS89 : broadcastSAS89ResetFail ");
        BleUtilities.writeDetailLogs(getApplicationContext(), "Detailed Logs : SAS89 : broadcastSAS89Reset : ", "broadcastSAS89ResetFail", 1, true);
        Intent intent = new Intent("com.dalnenor.bleapi.ScannerServiceSAS89.sas89_reset_settings_fail");
        sendBroadcast(intent);
    }

    /**
     * Decimal value of a BCD byte through its two digits as text: 0x59 gives "59" and then 59.
     */
    public long BCDToDecimal(byte hexValue) {
        return Long.valueOf(BCDtoString(hexValue));
    }

    /**
     * Appends the high and low nibble as decimal numbers: 0x59 gives "59", while 0x1A gives "110"
     * because its low nibble is 10.
     */
    public static String BCDtoString(byte bcdByte) {
        return new StringBuffer().append((byte) ((bcdByte & 0xF0) >>> 4))
                .append((byte) (bcdByte & 0x0F)).toString();
    }

    public void broadcastSetTimeFormat() {
        BleUtilities.writeDetailLogs(getApplicationContext(), "Detailed Logs : SAS89 : broadcastSetTimeFormat : ", "broadcastSetTimeFormat", 1, true);
        Intent intent = new Intent("com.dalnenor.bleapi.ScannerServiceSAS89.sas89_settimeformat");
        sendBroadcast(intent);
    }

    public void broadcastPersonalInfo() {
        BleUtilities.writeDetailLogs(getApplicationContext(), "Detailed Logs : SAS89 : broadcastPersonalInfo : ", "broadcastPersonalInfo", 1, true);
        Intent intent = new Intent("com.dalnenor.bleapi.ScannerServiceSAS89.sas89_setPersonalInfo");
        sendBroadcast(intent);
    }

    public void broadcastDistanceUnit() {
        BleUtilities.writeDetailLogs(getApplicationContext(), "Detailed Logs : SAS89 : broadcastDistanceUnit : ", "broadcastDistanceUnit", 1, true);
        Intent intent = new Intent("com.dalnenor.bleapi.ScannerServiceSAS89.sas89_setDistanceUnit");
        sendBroadcast(intent);
    }

    /**
     * Carries the version text in the softwareVersion extra.
     */
    public void broadcastSoftwareVersion(String softwareVersion) {
        BleUtilities.writeDetailLogs(getApplicationContext(), "Detailed Logs : SAS89 : broadcastSetGoal : ", "broadcastSetGoal", 1, true);

        Intent intent = new Intent("com.dalnenor.bleapi.ScannerServiceSAS89.sas89_getsoftwareversion");
        intent.putExtra("softwareVersion", softwareVersion);
        sendBroadcast(intent);
    }

    public void broadcastSetGoal() {
        BleUtilities.writeDetailLogs(getApplicationContext(), "Detailed Logs : SAS89 : broadcastSetGoal : ", "broadcastSetGoal", 1, true);
        Intent intent = new Intent("com.dalnenor.bleapi.ScannerServiceSAS89.sas89_setGoal");
        sendBroadcast(intent);
    }

    /**
     * Sleep result as JSON of day key to slot map, delivered only to this app's receivers.
     */
    public void broadcastDetailSleep(String sleepMasterData) {
        BleUtilities.writeDetailLogs(getApplicationContext(), "Detailed Logs : SAS89 : broadcastDetailSleep : ", "broadcastDetailSleep", 1, true);
        Intent intent = new Intent("com.dalnenor.bleapi.ScannerServiceSAS89.sas89_getDetailSleep");
        intent.setPackage(getPackageName());
        intent.putExtra("sleepMasterData", sleepMasterData);
        sendBroadcast(intent);
    }

    protected void sendHeartRateVibrationStatus(int vibrationStatus)
    {
        BleUtilities.writeDetailLogs(getApplicationContext(), "Detailed Logs : SAS89 : sendHeartRateVibrationStatus : ", "sendHeartRateVibrationStatus", 1, true);
        Intent intent = new Intent("com.dalnenor.bleapi.ScannerServiceSAS89.sas89_request_send_heartrate_vibration_status");
        intent.putExtra("vibration_status", vibrationStatus);
        sendBroadcast(intent);
    }

    public void broadcastSetMoveAlarm() {
        BleUtilities.writeDetailLogs(getApplicationContext(), "Detailed Logs : SAS89 : broadcastSetMoveAlarm : ", "broadcastSetMoveAlarm", 1, true);
        Intent intent = new Intent("com.dalnenor.bleapi.ScannerServiceSAS89.sas89_setMovealarm");
        sendBroadcast(intent);
    }

    /**
     * Move alarm values as the text built in onCharacteristicChanged, plus the on-or-off flag.
     */
    public void sendMoveAlarmData(String startHourString, String startMinuteString, String endHourString, String endMinuteString, boolean isMoveAlarmStatus) {
        BleUtilities.writeDetailLogs(getApplicationContext(), "Detailed Logs : SAS89 : sendMoveAlarmData : ", "sendMoveAlarmData", 1, true);
        Intent intent = new Intent("com.dalnenor.bleapi.ScannerServiceSAS89.sas89_get_move_alarm_data");
        intent.putExtra("moveAlarm_startHour", startHourString);
        intent.putExtra("moveAlarm_startMinute", startMinuteString);
        intent.putExtra("moveAlarm_endHour", endHourString);
        intent.putExtra("moveAlarm_endMinute", endMinuteString);
        intent.putExtra("moveAlarm_status", isMoveAlarmStatus);
        sendBroadcast(intent);
    }
    public void sendBroadcastwriteHeartRateSuccess() {
        BleUtilities.writeDetailLogs(getApplicationContext(), "Detailed Logs : SAS89 : sendBroadcastwriteHeartRateSuccess : ", "sendBroadcastwriteHeartRateSuccess", 1, true);
        Intent intent = new Intent("com.dalnenor.bleapi.ScannerServiceSAS89.sas89_write_heartrate_success");
        sendBroadcast(intent);
    }
    /**
     * Days of activity as JSON in the steps extra, delivered only to this app's receivers; the
     * whole list is also written to the detail log.
     */
    public void broadcastActivityData(ArrayList<ASMeasurement> steps) {
        BleUtilities.writeDetailLogs(getApplicationContext(), "Detailed Logs : SAS89 :broadcastActivityData Device " +
                "Total Activity Data : " + new Gson().toJson(steps), "broadcastActivityData", 1, true);
        Intent intent = new Intent("com.dalnenor.bleapi.ScannerServiceSAS89.sas89_getTotalActivityData");
        intent.setPackage(getPackageName());
        intent.putExtra("steps", new Gson().toJson(steps));
        sendBroadcast(intent);
    }
    /**
     * Called for today's totals reply, but sends no Intent: it resets the per-day state and starts
     * the detail read at day 0. The totals reach listeners through the final activity broadcast.
     */
    public void broadcastCurrentDayActivityData(ASMeasurement steps) {


        addLog("broadcastCurrentDayActivityData - detail data will from dayIncrement:" + dayIncrement
                + " to MAX_DAYS_SLEEP_DATA:"+MAX_DAYS_SLEEP_DATA+", BleConstants.isGetCurrentDayDataSAS89:"+BleConstants.isGetCurrentDayDataSAS89);
        clearActivityDetailPart();
        clearSleepDetailPart();
        readDetailStepSleepData(0);

    }
    /**
     * Sent by every disconnectDevice call, even without a connection.
     */
    public void sendDisconnectBroadcast()
    {
        BleUtilities.writeDetailLogs(getApplicationContext(), "Detailed Logs : SAS89 : sendDisconnectBroadcast : ", "sendDisconnectBroadcast", 1, true);
        Intent intent = new Intent("com.dalnenor.bleapi.ScannerServiceSAS89.sas89_disconnect_device");
        sendBroadcast(intent);
    }
    private void sendDoForceConnectBroadcast(boolean deleteDB) {
        // When requested for a DB deletion, only reconnect if a device address is stored
        if (deleteDB) {
            if (sharedPreferences == null || TextUtils.isEmpty(sharedPreferences.getString("sas89_MACAdress", null))) {
                return;
            }
        }
        // Clients receive SAS89_FORCETO_RECONNECT with no extras.
        sendBroadcast(new Intent("SAS89_FORCETO_RECONNECT"));
    }

    public void sendBroadcastSuccessSetMotorVibration() {
        BleUtilities.writeDetailLogs(getApplicationContext(), "Detailed Logs : SAS89 : sendBroadcastSuccessSetMotorVibration : ", "sendBroadcastSuccessSetMotorVibration", 1, true);
        Intent intent = new Intent("com.dalnenor.bleapi.ScannerServiceSAS89.sas89_send_motor_vibration_signal");
        sendBroadcast(intent);
    }

    /**
     * Returns STATUS_ACTIVE_CONNECTION_EXISTS without connecting when BluetoothManager reports the
     * device connected; otherwise starts connectDevice and returns STATUS_SUCCESS, which only
     * means the attempt began.
     */
    public int forceConnect(BluetoothDevice device) {
        Log.d(TAG, "forceConnect-->Device name : " + device.getName());
        log.debug(TAG + " forceConnect-->Device name : " + device.getName());

        if (isDeviceConnected(device))
            return BleConstants.STATUS_ACTIVE_CONNECTION_EXISTS;

       connectDevice(device);

        return BleConstants.STATUS_SUCCESS;
    }
    /**
     * Asks BluetoothManager for this device's GATT state; only STATE_CONNECTED counts as
     * connected.
     */
    public boolean isDeviceConnected(BluetoothDevice device) {
        BluetoothManager bluetoothManager = (BluetoothManager) getApplicationContext().getSystemService(Context.BLUETOOTH_SERVICE);
        int connectionState = bluetoothManager.getConnectionState(device, BluetoothGatt.GATT);
        if (connectionState == BluetoothGatt.STATE_CONNECTED) {
            log.debug(TAG + " isDeviceConnected-->Device Name: " + device.getName() + " : true");
            Log.d(TAG, "isDeviceConnected-->true");
            return true;
        } else {
            log.debug(TAG + " isDeviceConnected-->Device Name: " + device.getName() + " : false");
            Log.d(TAG, "isDeviceConnected-->false");
            return false;
        }
    }

    /**
     * True only when the whole string matches the pattern; the pattern is compiled again on every
     * call.
     */
    public static boolean isInputValid(String patternString, String string) {
        Pattern pattern = Pattern.compile(patternString);
        Matcher matcher = pattern.matcher(string);
        return matcher.matches();
    }

    /**
     * Language code of the system configuration's locale, such as "de", or an empty string on
     * error; OtherNotificationReceiver uses it to pick the ticker parser.
     */
    private String getDefaultLocale()
     {
        String myLanguage = "";
        try {
            Locale locale = Resources.getSystem().getConfiguration().locale;
            myLanguage = locale.getLanguage();
            String myCountry = locale.getCountry();
        } catch (Exception ex) {
            log.error(TAG, ex);
            myLanguage = "";
        }
        return myLanguage;
    }

    /**
     * Writes one line to the detail log under a common label.
     */
    private void addLog(String log)
    {
        BleUtilities.writeDetailLogs(getApplicationContext(), "Detailed Logs : SAS89 : ", log, 1, true);
    }

    /**
     * Pairs a label with a number for three operations.
     */
    public enum SAS89Options {
        writedatetimeSAS89("writedatetimeSAS89", 0),
        getMeasurementDataSAS89("getMeasurementDataSAS89", 1),
        getNextMeasuremenDataSAS89("getNextMeasuremenDataSAS89", 2);

        String mstring;
        int mValue;

        SAS89Options(String mstring, int mValue) {
            this.mstring = mstring;
            this.mValue = mValue;
        }
    }
	/**
	 * Forwards social notifications when SAS89Messages is 1. For the first package the sender is
	 * cut out of the ticker text by language and sent as type 3; for the second, title and message
	 * are sent as type 7. Both are cut to 12 characters, the size of the frame's text field.
	 */
	public class OtherNotificationReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals("com.analog.notification.social"))
			{
				log.debug(TAG + " : Notification Listener request(onReceive- OtherNotificationReceiver) : SAS89Messages : "+sharedPreferencesNotification.getInt("SAS89Messages", 0));
				if(sharedPreferencesNotification.getInt("SAS89Messages", 0) == 1)
				{
					if (intent.hasExtra("NotificationFrom"))
					{
						String pkgName = intent.getStringExtra("NotificationFrom");
						String title = intent.getStringExtra("title");
						String message = intent.getStringExtra("messageText");

						Log.e("OtherNotificationReceiver ", "pkgName: " + pkgName);
						log.debug(TAG + " : Notification Listener request : Package Name => "+pkgName);
						// Collators at primary strength ignore case and accents, so a ticker
						// phrase still matches when only those differ. All of them are built again
						// for every notification.
						Collator usCollator = Collator.getInstance(new Locale("sk", "SK"));
						usCollator.setStrength(Collator.PRIMARY);
						Collator usCollatorDA = Collator.getInstance(new Locale("da", "DA"));
						usCollatorDA.setStrength(Collator.PRIMARY);
						Collator usCollatorDE = Collator.getInstance(new Locale("de", "DE"));
						usCollatorDE.setStrength(Collator.PRIMARY);
						Collator usCollatorES = Collator.getInstance(new Locale("es", "ES"));
						usCollatorES.setStrength(Collator.PRIMARY);
						Collator usCollatorFR = Collator.getInstance(new Locale("fr", "FR"));
						usCollatorFR.setStrength(Collator.PRIMARY);
						Collator usCollatorIT = Collator.getInstance(new Locale("it", "IT"));
						usCollatorIT.setStrength(Collator.PRIMARY);
						Collator usCollatorNL = Collator.getInstance(new Locale("nl", "NL"));
						usCollatorNL.setStrength(Collator.PRIMARY);
						Collator usCollatorPL = Collator.getInstance(new Locale("pl", "PL"));
						usCollatorPL.setStrength(Collator.PRIMARY);
						Collator usCollatorPT = Collator.getInstance(new Locale("pt", "PT"));
						usCollatorPT.setStrength(Collator.PRIMARY);
						Collator usCollatorRO = Collator.getInstance(new Locale("ro", "RO"));
						usCollatorRO.setStrength(Collator.PRIMARY);
						Collator usCollatorSL = Collator.getInstance(new Locale("sl", "SL"));
						usCollatorSL.setStrength(Collator.PRIMARY);
						Collator usCollatorSV = Collator.getInstance(new Locale("sv", "SV"));
						usCollatorSV.setStrength(Collator.PRIMARY);
						Collator usCollatorBG = Collator.getInstance(new Locale("bg", "BG"));
						usCollatorBG.setStrength(Collator.PRIMARY);
						Collator usCollatorCS = Collator.getInstance(new Locale("cs", "CS"));
						usCollatorCS.setStrength(Collator.PRIMARY);
						Collator usCollatorFI = Collator.getInstance(new Locale("fi", "FI"));
						usCollatorFI.setStrength(Collator.PRIMARY);
						Collator usCollatorEL = Collator.getInstance(new Locale("el", "EL"));
						usCollatorEL.setStrength(Collator.PRIMARY);
						Collator usCollatorHU = Collator.getInstance(new Locale("hu", "HU"));
						usCollatorHU.setStrength(Collator.PRIMARY);
						// Two-letter language code that picks a branch below.
						String defaultLocale = getDefaultLocale();
						if(pkgName.equals(WhatsAppName)){
							String WhatsAppText = "";
							try{
							if(intent.hasExtra("TickerTxt"))
							{
								String tickerTxt = intent.getStringExtra("TickerTxt");
								if(tickerTxt != null)
								{
									/*
									 * Hungarian ticker text with a phone number as sender
									 */
									if (tickerTxt.contains("+") && tickerTxt.contains("\u00fczenete")) {
										// Phone-number sender with that phrasing: characters 1 to
										// 12 are kept, dropping the first, then everything outside
										// Basic Latin is removed.
										WhatsAppText = (tickerTxt.length() > 13) ? tickerTxt.substring(1, 13) : tickerTxt.substring(1);
										WhatsAppText = WhatsAppText.replaceAll("\\P{InBasic_Latin}", "");
									} else if(tickerTxt.contains("\u00fczenete")){ /* Hungarian ticker text with a contact name as sender */
										if(isInputValid("[A-Za-z0-9,\\s#\\-.]+","")){
											WhatsAppText = tickerTxt.substring(0,tickerTxt.indexOf("\u00fczenete"));
										}else{
											WhatsAppText = tickerTxt.substring(0,tickerTxt.indexOf("\u00fczenete"));
											WhatsAppText = WhatsAppText.replaceAll("\\P{InBasic_Latin}", "");
										}
									} else if(usCollatorHU.compare("", "\u00fczenete")==0){ /* Same as above Hungarian language */ 
										if(isInputValid("[A-Za-z0-9,\\s#\\-.]+","")){
											WhatsAppText = tickerTxt.substring(0,tickerTxt.indexOf("\u00fczenete"));
										}else{
											WhatsAppText = tickerTxt.substring(0,tickerTxt.indexOf("\u00fczenete"));
											WhatsAppText = WhatsAppText.replaceAll("\\P{InBasic_Latin}", "");
										}
									}
									else {
										// General case: the text before the first '+' must contain
										// a space, otherwise lastIndexOf gives -1, substring
										// throws, and the catch below sends an empty text.
										String[] splitText = tickerTxt.split("\\+");
										String mobileNum = splitText[0];
										mobileNum = mobileNum.substring(0, mobileNum.lastIndexOf(" "));
										/*English ticker text with a phone number as sender*/
										if (tickerTxt.contains("Message from ") && tickerTxt.contains("+")) {
											// With a number the sender starts at index 14; with a
											// name it starts at 13, and non-Basic-Latin characters
											// are removed when the text fails the plain pattern.
											WhatsAppText = tickerTxt.substring(14, tickerTxt.length());
										}else if(tickerTxt.contains("Message from ")){ /*English ticker text with a contact name as sender*/
											if(isInputValid("[A-Za-z0-9,\\s#\\-.]+",tickerTxt)){
												WhatsAppText = tickerTxt.substring(13, tickerTxt.length());
											}else{
												WhatsAppText = tickerTxt.substring(13, tickerTxt.length());
												WhatsAppText = WhatsAppText.replaceAll("\\P{InBasic_Latin}", "");
											}
										}else if(defaultLocale.equalsIgnoreCase("sk")){
											// Each language branch takes a fixed-length prefix,
											// compares it trimmed with that language's phrase, and
											// keeps the rest as the sender, starting one character
											// later when the ticker contains '+'. A ticker shorter
											// than the prefix throws and ends in the catch; a
											// non-matching prefix leaves the text empty.
											String temp = tickerTxt.substring(0, 22);
											String temp1 = tickerTxt.substring(23, tickerTxt.length());
											if (usCollator.compare(temp.trim(), "\u202aSpr\u00e1va od pou\u017e\u00edvate\u013ea")==0 && tickerTxt.contains("+")) {
												WhatsAppText = tickerTxt.substring(23, tickerTxt.length());
											}else if(usCollator.compare(temp.trim(), "\u202aSpr\u00e1va od pou\u017e\u00edvate\u013ea")==0){
												if(isInputValid("[A-Za-z0-9,\\s#\\-.]+",temp1)){ /*Slovak language*/
													WhatsAppText = tickerTxt.substring(22, tickerTxt.length());
												}else if(usCollator.compare(temp.trim(), "\u202aSpr\u00e1va od pou\u017e\u00edvate\u013ea")==0){
													WhatsAppText = tickerTxt.substring(22, tickerTxt.length());
													WhatsAppText = WhatsAppText.replaceAll("\\P{InBasic_Latin}", "");

												}
											}else{
												WhatsAppText="";
											}
										}else if(defaultLocale.equalsIgnoreCase("da")){
											String temp = tickerTxt.substring(0, 11);
											String temp1 = tickerTxt.substring(12, tickerTxt.length());
											if (usCollatorDA.compare(splitText[0], "Besked fra")==0 && tickerTxt.contains("+")) {
												WhatsAppText = tickerTxt.substring(12, tickerTxt.length());
											}else if(usCollatorDA.compare(temp.trim(), "Besked fra")==0){
												/*Danish language*/
												if(isInputValid("[A-Za-z0-9,\\s#\\-.]+",temp1)){
													WhatsAppText = tickerTxt.substring(11, tickerTxt.length());
												}else if(usCollatorDA.compare(temp.trim(), "Besked fra")==0){
													WhatsAppText = tickerTxt.substring(11, tickerTxt.length());
													WhatsAppText = WhatsAppText.replaceAll("\\P{InBasic_Latin}", "");
												}
											}else{
												WhatsAppText="";
											}
										}else if(defaultLocale.equalsIgnoreCase("de")){
											String temp = tickerTxt.substring(0, 13);
											String temp1 = tickerTxt.substring(14, tickerTxt.length());
											if (usCollatorDE.compare(temp.trim(), "Nachricht von\u202a")==0 && tickerTxt.contains("+")) {
												WhatsAppText = tickerTxt.substring(15, tickerTxt.length());
											}else if(usCollatorDE.compare(temp.trim(), "Nachricht von")==0){ /*German language*/
												if(isInputValid("[A-Za-z0-9,\\s#\\-.]+",temp1)){
													WhatsAppText = tickerTxt.substring(13, tickerTxt.length());
												}else if(usCollatorDE.compare(temp.trim(), "Nachricht von\u202a")==0){
													WhatsAppText = tickerTxt.substring(13, tickerTxt.length());
													WhatsAppText = WhatsAppText.replaceAll("\\P{InBasic_Latin}", "");
												}
											}else{
												WhatsAppText="";
											}
										}else if(defaultLocale.equalsIgnoreCase("es")){
											String temp = tickerTxt.substring(0, 11);
											String temp1 = tickerTxt.substring(12, tickerTxt.length());
											if (usCollatorES.compare(temp.trim(), "Mensaje de")==0 && tickerTxt.contains("+")) {
												WhatsAppText = tickerTxt.substring(12, tickerTxt.length());
											}else if(usCollatorES.compare(temp.trim(), "Mensaje de")==0){
												/*Spanish language*/
												if(isInputValid("[A-Za-z0-9,\\s#\\-.]+",temp1)){
													WhatsAppText = tickerTxt.substring(11, tickerTxt.length());
												}else if(usCollatorES.compare(temp.trim(), "Mensaje de")==0){
													WhatsAppText = tickerTxt.substring(11, tickerTxt.length());
													WhatsAppText = WhatsAppText.replaceAll("\\P{InBasic_Latin}", "");
												}
											}else{
												WhatsAppText="";
											}
										}else if(defaultLocale.equalsIgnoreCase("fr")){
											String temp = tickerTxt.substring(0, 11);
											String temp1 = tickerTxt.substring(12, tickerTxt.length());
											if (usCollatorFR.compare(temp.trim(), "\u202aMessage de")==0 && tickerTxt.contains("+")) {
												WhatsAppText = tickerTxt.substring(12, tickerTxt.length());
											}else if(usCollatorFR.compare(temp.trim(), "\u202aMessage de")==0){
												/*French language*/
												if(isInputValid("[A-Za-z0-9,\\s#\\-.]+",temp1)){
													WhatsAppText = tickerTxt.substring(11, tickerTxt.length());
												}else if(usCollatorFR.compare(temp.trim(), "\u202aMessage de")==0){
													WhatsAppText = tickerTxt.substring(11, tickerTxt.length());
													WhatsAppText = WhatsAppText.replaceAll("\\P{InBasic_Latin}", "");
												}
											}else{
												WhatsAppText="";
											}
										}else if(defaultLocale.equalsIgnoreCase("it")){
											String temp = tickerTxt.substring(0, 13);
											String temp1 = tickerTxt.substring(14, tickerTxt.length());
											if (usCollatorIT.compare(temp.trim(), "\u202aMessaggio da")==0 && tickerTxt.contains("+")) {
												WhatsAppText = tickerTxt.substring(14, tickerTxt.length());
											}else if(usCollatorIT.compare(temp.trim(), "\u202aMessaggio da")==0){
												/*Italian language*/
												if(isInputValid("[A-Za-z0-9,\\s#\\-.]+",temp1)){
													WhatsAppText = tickerTxt.substring(13, tickerTxt.length());
												}else if(usCollatorIT.compare(temp.trim(), "\u202aMessaggio da")==0){
													WhatsAppText = tickerTxt.substring(13, tickerTxt.length());
													WhatsAppText = WhatsAppText.replaceAll("\\P{InBasic_Latin}", "");
												}
											}else{
												WhatsAppText="";
											}
										}else if(defaultLocale.equalsIgnoreCase("nl")){
											String temp = tickerTxt.substring(0, 12);
											String temp1 = tickerTxt.substring(13, tickerTxt.length());
											if (usCollatorNL.compare(temp.trim(), "\u202aBericht van")==0 && tickerTxt.contains("+")) {
												WhatsAppText = tickerTxt.substring(13, tickerTxt.length());
											}else if(usCollatorNL.compare(temp.trim(), "Bericht van")==0){
												/*Dutch language*/
												if(isInputValid("[A-Za-z0-9,\\s#\\-.]+",temp1)){
													WhatsAppText = tickerTxt.substring(12, tickerTxt.length());
												}else if(usCollatorNL.compare(temp.trim(), "Bericht van")==0){
													WhatsAppText = tickerTxt.substring(12, tickerTxt.length());
													WhatsAppText = WhatsAppText.replaceAll("\\P{InBasic_Latin}", "");
												}
											}else{
												WhatsAppText="";
											}
										}else if(defaultLocale.equalsIgnoreCase("pl")){
											String temp = tickerTxt.substring(0, 13);
											String temp1 = tickerTxt.substring(14, tickerTxt.length());
											if (usCollatorPL.compare(temp.trim(), "\u202a\u202aWiadomo\u015b\u0107 od")==0 && tickerTxt.contains("+")) {
												WhatsAppText = tickerTxt.substring(14, tickerTxt.length());
											}else if(usCollatorPL.compare(temp.trim(), "\u202aWiadomo\u015b\u0107 od")==0){
												/*Polish language*/
												if(isInputValid("[A-Za-z0-9,\\s#\\-.]+",temp1)){
													WhatsAppText = tickerTxt.substring(13, tickerTxt.length());
												}else if(usCollatorPL.compare(temp.trim(), "\u202aWiadomo\u015b\u0107 od")==0){
													WhatsAppText = tickerTxt.substring(13, tickerTxt.length());
													WhatsAppText = WhatsAppText.replaceAll("\\P{InBasic_Latin}", "");
												}
											}else{
												WhatsAppText="";
											}
										}else if(defaultLocale.equalsIgnoreCase("pt")){
											String temp = tickerTxt.substring(0, 12);
											String temp1 = tickerTxt.substring(13, tickerTxt.length());
											if (usCollatorPT.compare(temp.trim(), "\u202a\u202a\u202aMensagem de")==0 && tickerTxt.contains("+")) {
											WhatsAppText = tickerTxt.substring(13, tickerTxt.length());
											}else if(usCollatorPT.compare(temp.trim(), "\u202aMensagem de")==0){
												/*Portuguese language*/
												if(isInputValid("[A-Za-z0-9,\\s#\\-.]+",temp1)){
													WhatsAppText = tickerTxt.substring(12, tickerTxt.length());
												}else if(usCollatorPT.compare(temp.trim(), "\u202aMensagem de")==0){
													WhatsAppText = tickerTxt.substring(12, tickerTxt.length());
													WhatsAppText = WhatsAppText.replaceAll("\\P{InBasic_Latin}", "");
												}
											}else{
												WhatsAppText="";
											}
										}else if(defaultLocale.equalsIgnoreCase("ro")){
											String temp = tickerTxt.substring(0, 12);
											String temp1 = tickerTxt.substring(13, tickerTxt.length());
											if (usCollatorRO.compare(temp.trim(), "\u202a\u202a\u202a\u202aMesaj de la")==0 && tickerTxt.contains("+")) {
											WhatsAppText = tickerTxt.substring(13, tickerTxt.length());
											}else if(usCollatorRO.compare(temp.trim(), "\u202aMesaj de la")==0){
												/*Romanian language*/
												if(isInputValid("[A-Za-z0-9,\\s#\\-.]+",temp1)){
													WhatsAppText = tickerTxt.substring(12, tickerTxt.length());
												}else if(usCollatorRO.compare(temp.trim(), "\u202a\u202aMesaj de la")==0){
													WhatsAppText = tickerTxt.substring(12, tickerTxt.length());
													WhatsAppText = WhatsAppText.replaceAll("\\P{InBasic_Latin}", "");
												}
											}else{
												WhatsAppText="";
											}
										}else if(defaultLocale.equalsIgnoreCase("sl")){
											String temp = tickerTxt.substring(0, 13);
											String temp1 = tickerTxt.substring(14, tickerTxt.length());
											if (usCollatorSL.compare(temp.trim(), "\u202a\u202a\u202a\u202aSporo\u010dilo od")==0 && tickerTxt.contains("+")) {
												WhatsAppText = tickerTxt.substring(14, tickerTxt.length());
											}else if(usCollatorSL.compare(temp.trim(), "Sporo\u010dilo od")==0){
												/*Slovene language*/
												if(isInputValid("[A-Za-z0-9,\\s#\\-.]+",temp1)){
													WhatsAppText = tickerTxt.substring(13, tickerTxt.length());
												}else if(usCollatorSL.compare(temp.trim(), "Sporo\u010dilo od")==0){
													WhatsAppText = tickerTxt.substring(13, tickerTxt.length());
													WhatsAppText = WhatsAppText.replaceAll("\\P{InBasic_Latin}", "");
												}
											}else{
												WhatsAppText="";
											}
										}else if(defaultLocale.equalsIgnoreCase("sv")){
											String temp = tickerTxt.substring(0, 16);
											String temp1 = tickerTxt.substring(17, tickerTxt.length());
											if (usCollatorSV.compare(temp.trim(), "Meddelande fr\u00e5n")==0 && tickerTxt.contains("+")) {
												WhatsAppText = tickerTxt.substring(17, tickerTxt.length());
											}else if(usCollatorSV.compare(temp.trim(), "Meddelande fr\u00e5n")==0){
												/*Swedish language*/
												if(isInputValid("[A-Za-z0-9,\\s#\\-.]+",temp1)){
													WhatsAppText = tickerTxt.substring(16, tickerTxt.length());
												}else if(usCollatorSV.compare(temp.trim(), "Meddelande fr\u00e5n")==0){
													WhatsAppText = tickerTxt.substring(16, tickerTxt.length());
													WhatsAppText = WhatsAppText.replaceAll("\\P{InBasic_Latin}", "");
												}
											}else{
												WhatsAppText="";
											}
										}else if(defaultLocale.equalsIgnoreCase("bg")){
											String temp = tickerTxt.substring(0, 13);
											String temp1 = tickerTxt.substring(14, tickerTxt.length());
											if (usCollatorBG.compare(temp.trim(), "\u0421\u044a\u043e\u0431\u0449\u0435\u043d\u0438\u0435 \u043e\u0442")==0 && tickerTxt.contains("+")) {
												WhatsAppText = tickerTxt.substring(14, tickerTxt.length());
											}else if(usCollatorBG.compare(temp.trim(), "\u0421\u044a\u043e\u0431\u0449\u0435\u043d\u0438\u0435 \u043e\u0442")==0){
												/*Bulgarian language*/
												if(isInputValid("[A-Za-z0-9,\\s#\\-.]+",temp1)){
													WhatsAppText = tickerTxt.substring(13, tickerTxt.length());
												}else if(usCollatorBG.compare(temp.trim(), "\u0421\u044a\u043e\u0431\u0449\u0435\u043d\u0438\u0435 \u043e\u0442")==0){
													WhatsAppText = tickerTxt.substring(13, tickerTxt.length());
													WhatsAppText = WhatsAppText.replaceAll("\\P{InBasic_Latin}", "");
												}
											}else{
												WhatsAppText="";
											}
										}else if(defaultLocale.equalsIgnoreCase("cs")){
											String temp = tickerTxt.substring(0, 20);
											String temp1 = tickerTxt.substring(21, tickerTxt.length());
											if (usCollatorCS.compare(temp.trim(), "\u202aZpr\u00e1va od u\u017eivatele")==0 && tickerTxt.contains("+")) {
												WhatsAppText = tickerTxt.substring(21, tickerTxt.length());
												
											}else if(usCollatorCS.compare(temp.trim(), "\u202aZpr\u00e1va od u\u017eivatele")==0){
												/*Czech language*/
												if(isInputValid("[A-Za-z0-9,\\s#\\-.]+",temp1)){
													WhatsAppText = tickerTxt.substring(20, tickerTxt.length());
												}else if(usCollatorCS.compare(temp.trim(), "\u202aZpr\u00e1va od u\u017eivatele")==0){
													WhatsAppText = tickerTxt.substring(20, tickerTxt.length());
													WhatsAppText = WhatsAppText.replaceAll("\\P{InBasic_Latin}", "");
												}
											}else{
												WhatsAppText="";
											}
										}else if(defaultLocale.equalsIgnoreCase("fi")){
											String temp = tickerTxt.substring(0, 18);
											String temp1 = tickerTxt.substring(19, tickerTxt.length());
											if (usCollatorFI.compare(temp.trim(), "Viesti henkil\u00f6lt\u00e4")==0 && tickerTxt.contains("+")) {
												WhatsAppText = tickerTxt.substring(19, tickerTxt.length());
											}else if(usCollatorFI.compare(temp.trim(), "\u202aViesti henkil\u00f6lt\u00e4")==0){
												/*Finnish language*/
												if(isInputValid("[A-Za-z0-9,\\s#\\-.]+",temp1)){
													WhatsAppText = tickerTxt.substring(18, tickerTxt.length());
												}else if(usCollatorFI.compare(temp.trim(), "\u202aViesti henkil\u00f6lt\u00e4")==0){
													WhatsAppText = tickerTxt.substring(18, tickerTxt.length());
													WhatsAppText = WhatsAppText.replaceAll("\\P{InBasic_Latin}", "");
												}
											}else{
												WhatsAppText="";
											}
										}else if(defaultLocale.equalsIgnoreCase("el")){
											String temp = tickerTxt.substring(0, 11);
											String temp1 = tickerTxt.substring(12, tickerTxt.length());
											if (usCollatorEL.compare(temp.trim(), "\u039c\u03ae\u03bd\u03c5\u03bc\u03b1 \u03b1\u03c0\u03cc")==0 && tickerTxt.contains("+")) {
												WhatsAppText = tickerTxt.substring(12, tickerTxt.length());
											}else if(usCollatorEL.compare(temp.trim(), "\u039c\u03ae\u03bd\u03c5\u03bc\u03b1 \u03b1\u03c0\u03cc")==0){
												/*Greek language*/
												if(isInputValid("[A-Za-z0-9,\\s#\\-.]+",temp1)){
													WhatsAppText = tickerTxt.substring(11, tickerTxt.length());
												}else if(usCollatorEL.compare(temp.trim(), "\u202a\u039c\u03ae\u03bd\u03c5\u03bc\u03b1 \u03b1\u03c0\u03cc")==0){
													WhatsAppText = tickerTxt.substring(11, tickerTxt.length());
													WhatsAppText = WhatsAppText.replaceAll("\\P{InBasic_Latin}", "");
												}
											}else{
												WhatsAppText="";
											}
										}
									} 
								}
								
							}
							Log.e("OtherNotificationReceiver ", "pkgName: " + pkgName);
							log.debug(TAG + " : Notification Listener request(onReceive- OtherNotificationReceiver : "+ pkgName +") : Ready to write data on SAS89");
							// Cut to 12 characters to fit the 12 text bytes of the frame.
							if(WhatsAppText.length() > 12){
								WhatsAppText = WhatsAppText.subSequence(0, 12).toString();
							}
							sendCallAndTextNotifications(3, WhatsAppText.toCharArray().length,WhatsAppText.toCharArray());
							}catch (Exception e) {
									log.error("Error while sending whatsApp Notification");
									sendCallAndTextNotifications(3, "".toCharArray().length, "".toCharArray());
							}
							
						}else if(pkgName.equals(FacebookMsgName)){
							// Title and message joined by a space, or the message alone, cut to 12
							// characters; with neither, an empty type-7 notification is sent.
							if (title != null) {
								String facebookNoti = title + ((message != null) ? " " + message : "");
								facebookNoti = (facebookNoti.length() > 12) ? facebookNoti.subSequence(0, 12).toString() : facebookNoti;
								callerName = facebookNoti.toCharArray();
							} else if(message != null) {
								message = (message.length() > 12) ? message.subSequence(0, 12).toString() : message;
								callerName = message.toCharArray();
							} else {
								callerName = new char[0];
							}
							Log.d("OtherNotificationReceiver ", "pkgName: " + pkgName);
							log.debug(TAG + " : Notification Listener request(onReceive- OtherNotificationReceiver : "+ pkgName +") : Ready to write data on SAS89");
							sendCallAndTextNotifications(7, ScannerServiceSAS89.callerName.length, ScannerServiceSAS89.callerName);
						}
					}
				}
			}
		}
	}

    /**
     * Forwards an incoming SMS when SAS89TextMessage is 1: sender from the first PDU, replaced by
     * the contact name when contacts may be read, then the message body appended, cut to 12
     * characters, and reduced to Basic Latin when it fails the plain pattern.
     */
    public class SmsReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String msg_from = "";
            if (intent.getAction().equals("android.provider.Telephony.SMS_RECEIVED")) {

                log.debug(TAG + " : Notification Listener request(onReceive- SMSReceiver) : SAS89TextMessage : " + String.valueOf(sharedPreferencesNotification.getInt("SAS89TextMessage", 0)));
                if (sharedPreferencesNotification.getInt("SAS89TextMessage", 0) == 0x01) {
                    try {
                        Object pdus[] = (Object[]) intent.getExtras().get("pdus");
                        SmsMessage[] msgs = new SmsMessage[pdus.length];
                        for (int i = 0; i < pdus.length; i++) {
                            msgs[i] = SmsMessage.createFromPdu((byte[]) pdus[i]);
                        }
                        // Only the first PDU's sender and body are used, so a message split over
                        // several PDUs sends only its first part.
                        msg_from = msgs[0].getOriginatingAddress();

                        if (!TextUtils.isEmpty(msg_from)) {
                            String msg = msgs[0].getMessageBody();

                            /*************** Contact ID *****************/
                            int permissionCheck = 0;
                            // Below API 23 the permission was granted at install, so the lookup
                            // runs; 0 is PERMISSION_GRANTED.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                permissionCheck = checkSelfPermission(Manifest.permission.READ_CONTACTS);
                            }
                            if (permissionCheck == 0) {
                                Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(msg_from));
                                String[] projection = new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME};
                                Cursor cursor = getApplicationContext().getContentResolver().query(uri, projection, null, null, null);

                                if (cursor != null) {
                                    if (cursor.moveToFirst()) {
                                        msg_from = cursor.getString(0);      //0 is the index in the projection
                                    }
                                    cursor.close();
                                }
                            }
                            if (!TextUtils.isEmpty(msg)) {
                                msg_from += " " + msg;
                            }
                            // Cutting happens before non-Basic-Latin characters are removed, so
                            // the text sent can be shorter than 12 characters.
                            if (msg_from.length() > 12)
                                msg_from = msg_from.subSequence(0, 12).toString();
                            if (!isInputValid("[A-Za-z0-9,\\s#\\-.]+", msg_from)) {
                                msg_from = msg_from.replaceAll("\\P{InBasic_Latin}", "");
                            }
                            log.debug(TAG + " : Notification Listener request(onReceive- SMSReceiver) :sendCallAndTextNotifications Ready to write data on SAS89");
                            sendCallAndTextNotifications(1, msg_from.length(), msg_from.toCharArray());
                        }
                    } catch (Exception e) {
                        // On any error the text gathered so far is still sent as type 1.
                        log.error(TAG + " SmsReceiver:onReceive error :" + Log.getStackTraceString(e));
                        sendCallAndTextNotifications(1, msg_from.length(), msg_from.toCharArray());
                    }
                }
            }
        }
    }

    /**
     * Forwards the caller of a ringing call once per call when SAS89Calls is 1, using the contact
     * name when one is found; ring blocks repeats until the phone goes idle.
     */
    public class CallReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
            if (state == null) {
                return;
            }
            // Only the first RINGING broadcast of a call passes; ring is set after sending, and
            // stays false when forwarding is switched off.
            if (state.equals(TelephonyManager.EXTRA_STATE_RINGING) && !ring) {

                log.debug(TAG + " : Notification Listener request(onReceive- CallReceiver) : SAS89Calls : " + String.valueOf(sharedPreferencesNotification.getInt("SAS89Calls", 0)));

                if (sharedPreferencesNotification.getInt("SAS89Calls", 0) == 0x01) {
                    String name = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
                    // An empty incoming number ends the handling without sending, and ring stays
                    // false.
                    if (TextUtils.isEmpty(name)) {
                        return;
                    }
                    /*************** Contact ID *****************/
                    int permissionCheck = 0;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        permissionCheck = checkSelfPermission(Manifest.permission.READ_CONTACTS);
                    }
                    if (permissionCheck == 0) {
                        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(name));
                        String[] projection = new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME};
                        Cursor cursor = getApplicationContext().getContentResolver().query(uri, projection, null, null, null);

                        if (cursor != null) {
                            if (cursor.moveToFirst()) {
                                name = cursor.getString(0);      //0 is the index in the projection
                            }
                            cursor.close();
                        }
                    }
                    // Here non-Basic-Latin characters are removed before cutting to 12, the
                    // reverse of the SMS order.
                    if (!isInputValid("[A-Za-z0-9,\\s#\\-.]+", name)) {
                        name = name.replaceAll("\\P{InBasic_Latin}", "");
                    }
                    if (name.length() > 12) {
                        name = name.subSequence(0, 12).toString();


                    }

                    int CNameLength = name.toCharArray().length;

                    log.debug(TAG + " : Notification ListenerRequest(onReceive- CallReceiver) : Ready to write data on SAS89 " + " name: " + "datalength: " + CNameLength + "---CNameArray--" + Arrays.toString(name.toCharArray()));
                    sendCallAndTextNotifications(0, CNameLength, name.toCharArray());
                    ring = true;
                }
            }
            // Off-hook and idle only update the static flags; idle lets the next call be
            // forwarded.
            if (state.equals(TelephonyManager.EXTRA_STATE_OFFHOOK)) {
                callReceived = true;
            }
            if (state.equals(TelephonyManager.EXTRA_STATE_IDLE)) {
                ring = false;
                callReceived = false;
            }
        }
    }

    /**
     * Binder handed to bound clients; getService returns the running instance itself, so clients
     * call its public methods directly.
     */
    public class MyBinder extends Binder {

        ScannerServiceSAS89 getService() {
            return ScannerServiceSAS89.this;
        }


    }
}
