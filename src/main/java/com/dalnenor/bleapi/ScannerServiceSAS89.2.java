package com.dalnenor.bleapi;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import com.gardedex.connect.HealthForYou.logger.Logger;
import com.gardedex.connect.HealthForYou.logger.LoggerFactory;
import com.dalnenor.bleapi.interfaces.UpdateContentListener;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Background service that finds the SAS89 band over BLE, keeps one GATT connection and turns its
 * notifications into day, step-detail and sleep records. Several connection fields are static, so
 * every instance of this class shares them.
 */
public class ScannerServiceSAS89 extends Service{

    private final Logger log = LoggerFactory.getLogger("api_log");
    private static final String TAG;
    private SharedPreferences sharedPreferences = null;
    private UpdateContentListener mUpdateContentListener = null;
    private boolean isDescriptorWrite = false;
    private static boolean isCharactersticsWrite = false;
    private ScanCallback mScanCallback = null;
    private BluetoothAdapter mBluetoothAdapter;
    public static String DEVICE_NAME = "SAS89";
    public int alarminc =0;

    public static boolean AnalogWatchConnected = false;
    public static int connectedDevices = 0;
    /**
     * Each GATT callback overwrites this with the gatt it receives, and the disconnect paths set
     * it back to null. Read it only after checking for null.
     */
    public static BluetoothGatt mBluetoothGatt = null;

    public static boolean mIsDeviceConnected = false;

    static int dayIncrement;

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
    final byte SUCCESS_SET_GET_MAX_HEARTRATE_LIMIT = 0x68;
    final byte SUCCESS_SET_GET_HEARTRATE_TIME_INTERVAL= 0x64;
    final byte SUCCESS_GET_REST_HEARTRATE = 0x6D;
    final byte SUCCESS_SEND_CALL_AND_TEXT_NOTIFICATION= 0x4D;
    final byte SUCCESS_DEVICE_BONDING_REQUEST= 0x20;
    final byte SUCCESS_DEVICE_BONDING= 0x21;
    final byte SUCCESS_SEND_GET_HEARTRATE_VIBRATION_ZONE =0x58;
    final byte FAIL__PULSE_DETAIL = (byte) 0xEB;
    /**
     * These static values are filled by the heart-rate responses and read back by the next command
     * in the chain, so one response has to arrive before the next command uses them.
     */
    private static int maxHeartRateLimitdbl = 0;
    private static int HeartRateZonedbl = 0;
    private static int FatBurningdbl = 0;
    private static int Aerobicdbl = 0;
    private static int SteadyStatedbl = 0;
    private static int Anaerobicdbl = 0;
    private static int restHeartRatedbl = 0;
    private BluetoothDevice connectionBluetoothDevice;

    boolean arstatus;

    private int sas89_notification_messages;
    private int sas89_notification_textmessages;

    // Alarm settings, written to the device one after another
    private String alarm1;
    private String alarm2;
    private String alarm3;
    private String alarm4;
    private String alarm5;
    private int alarm2_day1;
    private int alarm2_day2;
    private int alarm2_day3;
    private int alarm2_day4;
    private int alarm2_day5;
    private int alarm2_day6;
    private int alarm2_day7;
    private int alarm3_day1;
    private int alarm3_day2;
    private int alarm3_day3;
    private int alarm3_day4;
    private int alarm3_day5;
    private int alarm3_day6;
    private int alarm3_day7;
    private int alarm4_day1;
    private int alarm4_day2;
    private int alarm4_day3;
    private int alarm4_day4;
    private int alarm4_day5;
    private int alarm4_day6;
    private int alarm4_day7;
    private int alarm5_day1;
    private int alarm5_day2;
    private int alarm5_day3;
    private int alarm5_day4;
    private int alarm5_day5;
    private int alarm5_day6;
    private int alarm5_day7;
    private boolean alarmstatus2;
    private boolean alarmstatus3;
    private boolean alarmstatus4;
    private boolean alarmstatus5;
    ArrayList<ASAlarmTime> alarmTimes;
    int alarmType;
    int notificationType;

    Handler handler1;
    Handler handler2;
    Handler handler3;
    Handler handler4;
    Handler handler5;
    Handler handler6;
    Handler handler7;
    Handler handler8;
    Handler handler9;

    int daySleep;
    int monthSleep;
    int yearSleep;

    /*** Sleep Detail ***/
    SimpleDateFormat sleepDateFormat;
    SimpleDateFormat measurementDateFormat;
    ASMeasurement sas89DayMeasurement;

    /**
     * Sets up the command result codes, the scan callbacks and the GATT callback.
     */
    public ScannerServiceSAS89() {
        SUCCESS_MOTOR_VIBRATION_SET = 0x36;
        FAIL_SEND_CALL_NOTIFICATION = (byte) 0xCD;
        SUCCESS_PULSE_DETAIL = 0x6B;
        SUCCESS_RESETTING_DEVICE_SAS89 = 0x12;
        FAIL_RESETTING_DEVICE_SAS89 = (byte) 0x92;
        SUCCESS_GET_SOFTWARE_VERSION = 0x27;
        // -1 means no 10-minute sleep slot has been flushed yet for the current day. It is set
        // back to -1 at the end of each day and to 0 when a sleep run is closed inside a day.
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

        // Legacy scan callback; it uses the same matching rules as mScanCallback below.
        mLeScanCallback = new BluetoothAdapter.LeScanCallback() {

            @Override
            public void onLeScan(final BluetoothDevice device, final int rssi, final byte[] scanRecord) {
                // Scan records of length 0 are ignored. Any exception during matching is only
                // logged, so one bad advertisement never stops the scan.
                if (scanRecord.length > 0) {
                    try {
                        log.debug(TAG + " : onLeScan => " + "device : " +  ", rssi : " + rssi + ",scanRecord :" + Arrays.toString(scanRecord));

                        // Candidates must contain DEVICE_NAME in their name, ignoring case. A
                        // device whose name is only longer passes this test but is connected below
                        // only if it is the saved one.
                        if (device.getName() != null && device.getName().toLowerCase().contains(DEVICE_NAME.toLowerCase())) {
                            // A device whose address equals the saved sas89_MACAdress is
                            // reconnected through that stored address. Setting
                            // isDisconnectedButAdded then blocks the branch below, so no other
                            // band is picked up while a paired one exists.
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

        // ScanCallback exists only from API 21, so this callback is null on older platforms and
        // only mLeScanCallback can be used there.
        if (Build.VERSION.SDK_INT > 20) {
            mScanCallback = new ScanCallback() {

                @Override
                public void onScanResult(final int callbackType, final ScanResult result) {
                    super.onScanResult(callbackType, result);
                    List<AdvertisementRecord> advRecordList = AdvertisementRecord.parseScanRecord(result.getScanRecord().getBytes());
                    String name = getDeviceName(result, advRecordList);
                    // The trimmed name is used only for the log line. A name of exactly 16
                    // characters keeps its first 12; a name of 15, or of 17 or more, keeps its
                    // first 14.
                    if (name != null && name.length() == 16) {
                        name = name.substring(0, 12);
                    } else if (name != null && name.length() > 14) {
                        name = name.substring(0, 14);
                    }

                    Log.d("onscanresult", "onScanResult-->DeviceName : " + name
                            + ", Rssi : " + result.getRssi()
                            + ", ScanRecord : " + Arrays.toString(result.getScanRecord().getBytes()));


                    // Matching here uses result.getDevice().getName(), not the name trimmed above.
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

        mBluetoothGattCallback = new BluetoothGattCallback() {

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

            // Synchronized on the callback object, so overlapping state changes are handled one at
            // a time. Every branch first stores the gatt it was given in the static field.
            @Override
            public synchronized void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
                Log.d("onConnectionStateChange", "onConnectionStateChange-->status :" + status
                        + ", newState :" + newState);

                log.debug(TAG + "onConnectionStateChange-->status :" + status
                        + ", newState :" + newState);

                mBluetoothGatt = gatt;


                // A connection counts only when the status is GATT_SUCCESS and the new state is
                // connected. The other statuses fall through to the retry, disconnect or close
                // branches below.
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

                    // A successful connection restarts the retry budget for the status codes
                    // handled below.
                    flagForReConnect = 0;

                    Log.d("device_connected", "Device connected : " + mBluetoothGatt.getDevice().getName());

                    BluetoothManager bluetoothManager = (BluetoothManager) getApplicationContext().getSystemService(Context.BLUETOOTH_SERVICE);
                    List<BluetoothDevice> devices = bluetoothManager.getConnectedDevices(BluetoothProfile.GATT);

                    // connectedDevices becomes 1 only if this gatt's device appears, with equal
                    // name and address, in the manager's list of connected GATT devices. If no
                    // entry matches, it ends at 0.
                    if (mBluetoothGatt != null && mBluetoothGatt.getDevice() != null && mBluetoothGatt.getDevice().getName() != null && mBluetoothGatt.getDevice().getAddress() != null) {
                        if (devices.size() > 0) {
                            for (BluetoothDevice bluetoothDevice : devices) {

                                if (bluetoothDevice.getName().equals(mBluetoothGatt.getDevice().getName()) &&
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
                    // Service discovery starts only after a confirmed connection. The result
                    // arrives in onServicesDiscovered, which sets up the characteristics.
                    mBluetoothGatt.discoverServices();

                } else if (status == 133 || status == 257 || status == 34) {
                    Log.d("Reconnect 133", "flagForReConnect : " + flagForReConnect);
                    log.debug(TAG + " flagForReConnect : " + flagForReConnect);
                    AnalogWatchConnected = false;
                    // The check runs before the increment, so forceConnect is tried four times
                    // (counter values 0 to 3). On the fifth such status the bond is removed and
                    // the device is disconnected.
                    if (flagForReConnect < 4) {
                        forceConnect(mBluetoothGatt.getDevice());
                        flagForReConnect++;
                        Log.d("Reconnect 133", "flagForReConnect : " + flagForReConnect);
                        log.debug(TAG + " flagForReConnect : " + flagForReConnect);

                    } else {
                        try {

                            if (mBluetoothGatt != null && mBluetoothGatt.getDevice() != null) {
                                try {
                                    if (mBluetoothGatt != null && mBluetoothGatt.getDevice() != null && mBluetoothGatt.getDevice().getClass() != null) {
                                        // BluetoothDevice.removeBond is not public API, so it is
                                        // reached by reflection. Any failure is only logged, and
                                        // disconnectDevice still runs afterwards.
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
                    // On disconnect the retry counter and the cached device are cleared first. The
                    // saved-device flags then decide whether scanning restarts.
                    log.debug(TAG + "onConnectionStateChange-->STATE_DISCONNECTED");
                    flagForReConnect = 0;
                    connectionBluetoothDevice = null;
                    sharedPreferences.edit().putBoolean("ConnectionStatusActivitySensor", false).apply();

                    // A saved MAC means the band is still paired, so the scanning timer is
                    // cancelled here and scanning restarts below for that address. Without a saved
                    // MAC the added flags are cleared instead.
                    if (sharedPreferences.getString("sas89_MACAdress", null) != null) {
                        sharedPreferences.edit().putBoolean("isDisconnectedButAdded", true).apply();
                        cancelScanningTimer();
                    } else {
                        sharedPreferences.edit().putBoolean("isDisconnectedButAdded", false).apply();
                    }

                    BluetoothManager bluetoothManager = (BluetoothManager) getApplicationContext().getSystemService(Context.BLUETOOTH_SERVICE);
                    List<BluetoothDevice> connectedDevicesList = bluetoothManager.getConnectedDevices(BluetoothProfile.GATT);

                    AnalogWatchConnected = false;

                    // Pending detail-data timeouts are dropped, so they cannot fire against a
                    // closed connection.
                    removeHandlerTimeOutDetailData();

                    CheckConnectionStatus();

                    if (sharedPreferences.getString("sas89_MACAdress", null) != null) {
                        sharedPreferences.edit().putBoolean("isDisconnectedButAdded88", true).apply();
                        BleUtilities.writeDetailLogs(getApplicationContext(), "Detailed Logs : SAS89 : Scanner Service", "Start scanning", 1,true);
                        startScanningDevices(sharedPreferences.getString("sas89_MACAdress", null));
                    } else {
                        sharedPreferences.edit().putBoolean("isDisconnectedButAdded88", false).apply();
                        sharedPreferences.edit().putBoolean("sas89Added", false).apply();
                    }

                    if (mBluetoothGatt != null && mBluetoothGatt.getDevice() != null && mBluetoothGatt.getDevice().getName() != null && mBluetoothGatt.getDevice().getAddress() != null) {
                        if (connectedDevicesList.size() > 0) {
                            for (BluetoothDevice bluetoothDevice : connectedDevicesList) {
                                if (bluetoothDevice.getName().equals(mBluetoothGatt.getDevice().getName()) &&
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

                    // The gatt is closed before the static handle is cleared; after this, a new
                    // connection needs a fresh connectGatt.
                    gatt.disconnect();
                    gatt.close();
                    if (mBluetoothGatt != null) {
                        mBluetoothGatt.disconnect();

                        mBluetoothGatt = null;
                    }
                } else {
                    // Any other status or state combination ends the connection and releases both
                    // handles.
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

                // Only a successful discovery goes on to set up the characteristics. A failure
                // marks the device as not connected but leaves the gatt open.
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
                // Every notification is logged with its characteristic before it is parsed.
                BleUtilities.writeDetailLogs(getApplicationContext(), "Detailed Logs : SAS89 : onCharacteristicChanged : ", "-->characteristic :" + lookup(characteristic.getUuid().toString(), "Unknown Service") + " --> Value : " + Arrays.toString(characteristic.getValue()), 1,true);
                final byte[] data = characteristic.getValue();
                final StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append("\nread Recieved data length : " + data.length);
                stringBuilder.append("\nread Values : ");
                // myArray holds 20 bytes, so the copy loop assumes notifications of at most 20
                // bytes.
                byte[] myArray = new byte[20];
                for (int index = 0; index < data.length; index++) {
                    stringBuilder.append(String.format("%X, ", data[index]));

                    myArray[index] = data[index];
                }

                // Responses are told apart only by the code in data[0]. Each branch then reads
                // fixed offsets, so it relies on the payload being long enough for those offsets.
                if (data[0] == SUCCESS_SETTIME || data[0] == FAIL_SETTIME) {
                    log.debug(TAG + " set time => " + stringBuilder.toString());
                    broadcastSetTime();
                } else if (data[0] == FAIL_WRITE_MOVE_ALARM) {
                    log.debug(TAG + " Move Alarm Error Fail Byte" + (int) data[0]);
                } else if (data[0] == SUCCESS_GET_SOFTWARE_VERSION) {
                    // Bytes 1 to 5 are turned into five characters, one per byte, to form the
                    // firmware text.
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

                    // Three-byte fields are padded with a leading 0 to the four bytes
                    // convertBytesToInt takes. Two-byte fields, such as activity time, get two
                    // leading zeros.
                    byte[] stepsBytes = {0, data[1], data[2], data[3]};
                    steps = convertBytesToInt(stepsBytes);

                    byte[] caloriesBytes = {0, data[7], data[8], data[9]};
                    calories = convertBytesToInt(caloriesBytes);

                    byte[] walkingDistanceBytes = {0, data[10], data[11], data[12]};
                    walkingDistance = convertBytesToInt(walkingDistanceBytes);

                    byte[] activityTimeBytes = {0, 0, data[13], data[14]};
                    ActivityTime = convertBytesToInt(activityTimeBytes);

                    // The current day's totals are tied to today's date on the phone clock, not to
                    // a date from the device.
                    sas89DayMeasurement = checkCreateStepsDayObject(Calendar.getInstance(Locale.getDefault()), false, steps, calories, walkingDistance, ActivityTime);
                    BleUtilities.writeDetailLogs(getApplicationContext(), "Detailed Logs : SAS89 : ", "get Current Day Activity Data : recievedData: " + Arrays.toString(data) + ", Steps:" + steps + ", Calories:" + calories + ", WalkingDistance:" + walkingDistance + ", ActivityTime:" + ActivityTime, 1,true);
                    broadcastCurrentDayActivityData(sas89DayMeasurement);

                } else if (data[0] == SUCCESS_PULSE_DETAIL ||  data[0] == FAIL__PULSE_DETAIL) {
                    BleUtilities.writeDetailLogs(getApplicationContext(), "Detailed Logs : SAS89 : ", "get SUCCESS_PULSE_DETAIL Data : value--> " + Arrays.toString(data), 1,true);
                    log.debug(TAG + " get SUCCESS_PULSE_DETAIL => data_index " + stringBuilder.toString());

                    // 0xff in byte 1 means the device has no pulse data for the requested day.
                    // NoOfDay is passed before it is incremented, so at most days 0 through 5 are
                    // requested this way.
                    if (data[1] == (byte) 0xff) {
                        BleUtilities.writeDetailLogs(getApplicationContext(), "Detailed Logs : SAS89 : ", " SAS89 get Device Pulse Response --> : value--> No Data available on Device " + data[0], 1,true);
                        log.debug(TAG + " SAS89 get Device Pulse Response --> No Data available on Device " + data[0]);
                        if (NoOfDay <= 5) {
                            getPulseDetailData(NoOfDay++);

                        }
                    }

                    // 0xf0 marks a pulse day header that carries the date and the record count for
                    // that day. 0xaa marks a data record that carries its index and time of day.
                    if(data[1] == (byte) 0xf0){

                        // A new header starts a new pulseData list, so records from the previous
                        // day are not mixed in.
                        pulseData = new ArrayList<>();

                        pulseYear = data[2];
                        pulseMonth = data[3];
                        pulseDay = data[4];

                        dayOfTotalData = convertByteToInt(data[5]);

                    }else if(data[1] == (byte) 0xaa){

                        dayDataCount++;

                        // The count is data[10] * 256 + data[9]. For example, 0x01 and 0x2C give
                        // 256 + 44 = 300.
                        pulseTotalCount = data[10] << 8;
                        pulseTotalCount =  pulseTotalCount + data[9];

                        dayOfDataIndex =  convertByteToInt(data[2]);

                        pulseHour = data[3];
                        pulseMinute = data[4];
                        pulseSecond = data[5];
                    }
                } else if (data[0] == SUCCESS_GET_TOTAL_ACTIVITY || data[0] == FAIL_GET_TOTAL_ACTIVITY) {


                    BleUtilities.writeDetailLogs(getApplicationContext(), "Detailed Logs : SAS89 : ", "get SUCCESS_GET_TOTAL_ACTIVITY : value--> " + Arrays.toString(data), 1,true);
                    int activityDataIndex = convertByteToInt(data[2]);
                    // An all-zero date means this day index holds no data. Only the second
                    // notification (byte 1 = 1) moves on to the next day, so the empty day is not
                    // skipped twice.
                    if (convertByteToInt(data[3]) == 0 && convertByteToInt(data[4]) == 0 && convertByteToInt(data[5]) == 0) {
                        if (convertByteToInt(data[1]) == 1) {
                            checkForNextDailySleepActivityData("SUCCESS_GET_TOTAL_ACTIVITY - No data for Whole DayIndex:" + activityDataIndex, !isDayWiseDetail);
                        }
                    } else {
                        // Total activity arrives as two notifications. Part 0 stores steps and
                        // calories in fields, and part 1 adds distance, activity time and sleep,
                        // then builds the day record. Part 0 must arrive first, or part 1 pairs
                        // with stale steps and calories.
                        if (convertByteToInt(data[1]) == 0) {
                            int year = convertByteToIntAsHex(data[3]) + 2000;
                            int month = convertByteToIntAsHex(data[4]);
                            int day = convertByteToIntAsHex(data[5]);

                            byte[] stepsBytes = {0, data[6], data[7], data[8]};
                            steps = convertBytesToInt(stepsBytes);

                            byte[] caloriesBytes = {0, data[12], data[13], data[14]};
                            calories = convertBytesToInt(caloriesBytes);
                            BleUtilities.writeDetailLogs(getApplicationContext(), "Detailed Logs : SAS89 : ", "get Activity Data : Year:" + year + ", Month:" + month + ", Day:" + day + ", Steps:" + (steps) + ", Calories:" + (calories), 1,true);

                        } else if (convertByteToInt(data[1]) == 1) {
                            int year = convertByteToIntAsHex(data[3]) + 2000;
                            int month = convertByteToIntAsHex(data[4]);
                            int day = convertByteToIntAsHex(data[5]);

                            byte[] walkingDist = {0, data[6], data[7], data[8]};
                            walkingDistance = convertBytesToInt(walkingDist);

                            byte[] actTime = {0, 0, data[9], data[10]};
                            ActivityTime = convertBytesToInt(actTime);
                            // The sleep time is only logged. The day object is built from steps,
                            // calories, distance and activity time.
                            byte[] sleepTime = {0, 0, data[11], data[12]};

                            int sleepTimeInt = convertBytesToInt(sleepTime);
                            BleUtilities.writeDetailLogs(getApplicationContext(), "Detailed Logs : SAS89 : ", "get Activity Data : Year:" + year + ", Month:" + month + ", Day:" + day + ", Steps:" + (steps) + ", Calories:" + (calories) + ", WalkingDistance:" + (walkingDistance) + ", ActivityTime:" + (ActivityTime) + "(" + convertMinutesIntoTime(ActivityTime, true) + "), SleepTime:" + (sleepTimeInt), 1,true);
                            sas89DayMeasurement = checkCreateStepsDayObject(year, month, day, 0, 0, 0, false, steps, calories, walkingDistance, ActivityTime);
                            checkForNextDailySleepActivityData("SUCCESS_GET_TOTAL_ACTIVITY - 2nd notification of dayIndex:" + activityDataIndex, true);
                        }
                    }
                } else if (data[0] == FAIL_GET_DETAIL_SLEEP || data[0] == SUCCESS_GET_DETAIL_SLEEP) {

                    addLog(String.format("Detailed activity and sleep data - day:%d, minuteIndex:%d, sleepSum:%d, stepsMinuteValue:%d, sleepActivitySteps30Minutes:%d, sleepActivitySteps:%d, hex:%s", dayIncrement, minuteIndex, sleepSum, stepsMinuteValue, sleepActivitySteps30Minutes, sleepActivitySteps, BleUtilities.byteArrayToHexString(data)));
                    try {
                        // 0xff (-1) in byte 1 means the device has no detail data for the whole
                        // day.
                        if (data[1] == (byte) -1) {
                            checkForNextDailySleepActivityData("SUCCESS_GET_DETAIL_SLEEP - No data for Whole Day", !isDayWiseDetail);
                        } else if (data[1] == (byte) 0xf0) {
                            // The packet from byte 2 onward is the duplicate key, so a repeated
                            // block is dropped before any totals change. A dropped packet also
                            // skips the end-of-day handling below.
                            if (activityDetailsBytes.contains(BleUtilities.byteArrayToHexString(data, 2))) {
                                addLog(String.format("Duplicate bytes received, so ignored:%s", BleUtilities.byteArrayToHexString(data, 2)));
                                return;
                            }
                            activityDetailsBytes.add(BleUtilities.byteArrayToHexString(data, 2));
                            yearSleep = convertByteToIntAsHex(data[2]) + 2000;
                            monthSleep = convertByteToIntAsHex(data[3]);
                            daySleep = convertByteToIntAsHex(data[4]);
                            // data[5] is the index of a 15-minute block, so block 4 starts at
                            // minute 60. Block 95 is the last one, covering 23:45 to 24:00.
                            currentMinute = convertByteToInt(data[5]) * 15;

                            // Byte 6 tells the block type: 0xf0 holds activity (calories, steps,
                            // distance), and 0xff holds eight sleep values.
                            if (data[6] == (byte) 0xf0) {
                                stepsMinuteValue = currentMinute + 15;

                                // The detail fields store the later byte first, so data[10] goes
                                // ahead of data[9]. This is the reverse of the order used in the
                                // daily totals.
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

                                // stepsMinuteValue is the end minute of the block, so a 30-minute
                                // bucket is flushed after every odd block. Block 1 ends at 30 and
                                // is flushed; block 2 ends at 45 and keeps adding. Buckets with
                                // zero steps are not written.
                                if (sleepActivitySteps30Minutes > 0 && stepsMinuteValue > 0 && stepsMinuteValue % 30 == 0) {

                                    boolean isSuccessfullyAdded = addStepsDetails(sleepActivitySteps30Minutes, sleepActivityCalories30Minutes, sleepActivityDistanceMeters30Minutes, yearSleep, monthSleep, daySleep, 0, stepsMinuteValue, 0);
                                    if (isSuccessfullyAdded) {
                                        // addStepsDetails always returns true, so the bucket
                                        // counters always restart after a flush.
                                        stepsMinuteValue = -1;
                                        sleepActivitySteps30Minutes = 0;
                                        sleepActivityDistanceMeters30Minutes = 0.0;
                                        sleepActivityCalories30Minutes = 0;
                                    }
                                }

                            } else if (data[6] == (byte) 0xff) {
                                // minuteIndex 0 means no sleep run is open. The start is rounded
                                // down to an even minute, so block 1 (minute 15) starts at 14 and
                                // block 2 (minute 30) starts at 30.
                                if (minuteIndex == 0) {
                                    minuteIndex = currentMinute % 2 == 0 ? currentMinute : currentMinute - 1;
                                }
                                // Bytes 7 to 14 are eight sleep samples. Each step advances two
                                // minutes, except the last byte, which advances only in odd
                                // blocks. Two blocks therefore cover 30 minutes: 0 to 14, then 14
                                // to 30.
                                for (int i = 7; i < 15; i++) {
                                    int val = convertByteToInt(data[i]);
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
                                    // Each 10-minute slot keeps the largest sample seen in it.
                                    // Slots whose largest value is 0 are not stored.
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

                            // A non-sleep block closes the open sleep run. The unfinished slot is
                            // rounded up to the next 10-minute mark, so minuteIndex 34 is stored
                            // as the slot ending at 40.
                            if (minuteIndex > 0 && data[6] != (byte) 0xff) {
                                int remainder = minuteIndex % 10;
                                if (remainder > 0 && sleepSum > 0) {
                                    addSleepDetails(sleepSum, yearSleep, monthSleep, daySleep, 0, minuteIndex + (10 - remainder), 0);
                                }
                                if (mMapSleepDetails != null && mMapSleepDetails.size() > 0) {
                                    checkAndAddSleepDetailsForDay();

                                    // The master map may now hold this very map, so a new one is
                                    // assigned rather than clearing the old one.
                                    mMapSleepDetails = new HashMap<>();
                                }
                                minuteIndex = 0;
                                lastSleepByte = 0;
                                sleepSum = 0;
                            }
                            // A non-activity block closes the open steps bucket. An end minute of
                            // 45 is moved to 60 (+15), and one that is already a multiple of 30 is
                            // moved on by 30.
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
                                // The device's daily total is used only if its date equals this
                                // detail day and it has steps. Otherwise the day total is the sum
                                // of the 30-minute detail buckets, with a duration of 30 minutes
                                // per bucket.
                                if (sas89DayMeasurement != null) {

                                    String stepDateToMatch = getStepsDateTimeFormat(getStepsDateTime(yearSleep, monthSleep, daySleep, 0, 0, 0));
                                    if (stepDateToMatch.equals(sas89DayMeasurement.getMeasurementDate())) {

                                        addLog("sas89DayMeasurement matched with details - steps:" + steps + ", steps from object:" + sas89DayMeasurement.getTotalSteps());

                                        if (steps > 0) {
                                            checkCreateStepsDayObject(yearSleep, monthSleep, daySleep, 0, 0, 0, false, steps, calories, walkingDistance, ActivityTime);
                                        } else {
                                            checkCreateStepsDayObject(yearSleep, monthSleep, daySleep, 0, 0, 0, true, sleepActivitySteps, sleepActivityCalories, sleepActivityDistanceMeters, mMapStepDetail.size() * 30);
                                        }

                                        // The daily total is consumed once it has been matched, so
                                        // a later day cannot reuse it.
                                        sas89DayMeasurement = null;
                                        steps = 0;
                                        calories = 0;
                                        walkingDistance = 0;
                                        ActivityTime = 0;
                                    } else {
                                        checkCreateStepsDayObject(yearSleep, monthSleep, daySleep, 0, 0, 0, true, sleepActivitySteps, sleepActivityCalories, sleepActivityDistanceMeters, mMapStepDetail.size() * 30);
                                    }
                                } else {
                                    checkCreateStepsDayObject(yearSleep, monthSleep, daySleep, 0, 0, 0, true, sleepActivitySteps, sleepActivityCalories, sleepActivityDistanceMeters, mMapStepDetail.size() * 30);
                                }
                                // The detail buckets belong to the finished day, so the next day
                                // starts with an empty map.
                                mMapStepDetail = new HashMap<>();

                                // Sleep slots of the last block are filed under the following day,
                                // because HOUR_OF_DAY 24 rolls the lenient Calendar over to 00:00
                                // of the next date. Day 14 becomes a key on the 15th.
                                if (data[6] == (byte) 0xff && mMapSleepMaster != null && mMapSleepDetails != null && mMapSleepDetails.size() > 0) {

                                    Calendar mDateCal = Calendar.getInstance(Locale.getDefault());
                                    mDateCal.set(Calendar.DAY_OF_MONTH, daySleep);
                                    mDateCal.set(Calendar.MONTH, monthSleep - 1);
                                    mDateCal.set(Calendar.YEAR, yearSleep);
                                    mDateCal.set(Calendar.HOUR_OF_DAY, 24);
                                    mDateCal.set(Calendar.SECOND, 0);
                                    mDateCal.set(Calendar.MINUTE, 0);
                                    // The key is the first ten characters of the formatted date
                                    // followed by " 00:00:00".
                                    String sleepKey = sleepDateFormat.format(mDateCal.getTime()).substring(0, 10) + " 00:00:00";
                                    if (mMapSleepMaster.size() > 0 && mMapSleepMaster.containsKey(sleepKey)) {
                                        HashMap<String, Integer> sleepDetailsMap = mMapSleepMaster.get(sleepKey);
                                        // The slots are merged into the stored day only if that
                                        // day's map already holds an entry at this exact key.
                                        // Otherwise checkAndAddSleepDetailsForDay files them under
                                        // the date of their own first entry.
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


                                // Resetting to -1 marks a new day with no flushed sleep slot yet.
                                minuteIndex = 0;
                                lastSleepByte = -1;
                                sleepSum = 0;

                                // Block 95 closes the day, so the next day or data request is
                                // triggered from here.
                                checkForNextDailySleepActivityData("SUCCESS_GET_DETAIL_SLEEP - ending with 0x5F", !isDayWiseDetail);
                            }
                        }
                    } catch (Exception e) {
                        addLog(String.format("onCharacteristicChanged - Get Detail Data : Parsing Error:%s", Log.getStackTraceString(e)));
                    }

                } else if (data[0] == SUCCESS_GET_TIME || data[0] == FAIL_GET_TIME) {
                    Log.e("getTime", "data: " + stringBuilder.toString());

                    log.debug(TAG + " on SUCCESS_GET_TIME => " + stringBuilder.toString());

                    // The device time is written into the same year, month and day fields that the
                    // sleep parser uses, so a time response overwrites the current detail date.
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
                    // The raw values are passed on as hex text, so 0x12 reads as 18 and is sent as
                    // "12".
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

                    log.debug(TAG + " set alarm => Alarm Inc => " + alarminc + " => " + stringBuilder.toString());

                    // Each acknowledgement triggers the next alarm time or alarm text write
                    if (alarminc == 1) {
                        handler1.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // Odd alarminc values send the text of alarm (alarminc + 1) / 2.
                                // This step sends alarm 1, using alarmTimes index 0.
                                arstatus = alarmTimes.get(0).isStatus();
                                writeAlarmTextSAS89(alarm1, 0);
                            }
                        }, 0);

                    } else if (alarminc == 2) {

                        handler2.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // Even alarminc values send the time of the next alarm: 2 uses
                                // index 1, and 8 uses index 4. The times must be "H:mm" text, and
                                // alarmTimes needs five entries.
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
                        // Any other alarminc value, 0 or above 9, ends the sequence and reports
                        // it.
                        alarminc = 0;
                        broadcastSetAlarm();

                    }

                } else if (data[0] == SUCCESS_SET_REST_HEARTRATE) {
                    log.debug(TAG + " set rest HeartRate => " + stringBuilder.toString());
                    Log.d("restHeartrate", "restHeartrate => successful");
                    // The rest-rate acknowledgement chains to the max-limit write. The
                    // acknowledgement of that write then chains to the zone write.
                    setHeartRateLimit(maxHeartRateLimitdbl);

                } else if (data[0] == SUCCESS_SET_GET_MAX_HEARTRATE_LIMIT) {
                    // A get and a set of the limit share one response code. A nonzero data[2]
                    // means a read value; a stored limit of 0 reads like a set acknowledgement.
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

                    // The zone response uses the same rule with data[3]: nonzero means read
                    // values, zero means a write acknowledgement.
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
                    log.debug(TAG + " get HeartRate Limit => " + stringBuilder.toString());
                    // Reading the rest rate starts the read chain: rest rate, then max limit, then
                    // zones. Only then are all values sent together.
                    restHeartRatedbl = convertByteToInt(data[1]);
                    getHeartRateLimit();


                } else if (data[0] == SUCCESS_SETTIME_FORMAT || data[0] == FAIL_SETTIME_FORMAT) {
                    log.debug(TAG + " set timeFormat => " + stringBuilder.toString());
                    broadcastSetTimeFormat();
                } else if (data[0] == SUCCESS_MOTOR_VIBRATION_SET) {

                    // Each acknowledgement triggers the vibration write for the next notification type
                    notificationType++;
                    // Each acknowledgement moves to the next notification type, and type 4 is
                    // skipped. Starting from 0, types 1, 2, 3 and 5 are written, and the step to 6
                    // ends the sequence.
                    if (notificationType >= 0 && notificationType <= 5) {

                        if (notificationType == 4) {
                            notificationType = notificationType + 1;
                        }
                        // Type 1 uses the text-message vibration setting; every other type uses
                        // the message setting.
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

                    log.debug(TAG + " set HeartRate Vibration Zone => " + stringBuilder.toString());
                    sendHeartRateVibrationStatus(convertByteToInt(data[1]));

                } else if (data[0] == SUCCESS_DEVICE_BONDING_REQUEST) {
                    Log.d("DeviceBonding", "DeviceBonding => Success");


                } else if (data[0] == SUCCESS_DEVICE_BONDING) {
                    Log.d("DeviceBondAns0x21", "Device Bonded successful");

                } else if (data[0] == 0xA1) {
                    Log.d("DeviceBondAns0xA1", "Device Bonded unsuccessful");
                } else if (data[0] == (byte) 0xCD) {
                    log.debug(TAG + " Notification write fail => " + stringBuilder.toString());
                }
            }


            // Minutes are the end of a 30-minute bucket, and the record is stamped at the bucket's
            // start. An input of 90 gives minute 60, which the lenient Calendar rolls to 01:00; 0
            // stays at 00:00.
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

            // Builds the day record for a date given as numbers. Hours, minutes and seconds go
            // through the same bucket shift as getStepsDateTime.
            private ASMeasurement checkCreateStepsDayObject(int mYear, int mMonth, int mDay, int mHours, int mMinutes, int mSeconds, boolean isTotalStepsMinusOne, int mTotalSteps, int mTotalCalenders, double mTotalDistance, int mTotalDuration) {
                Calendar mCalendar = getStepsDateTime(mYear, mMonth, mDay, mHours, mMinutes, mSeconds);
                return checkCreateStepsDayObject(mCalendar, isTotalStepsMinusOne, mTotalSteps, mTotalCalenders, mTotalDistance, mTotalDuration);
            }

            // Builds a day record and, when detail buckets exist, stores it in mMapStepsDetails
            // under its date. It replaces any earlier record for that date.
            private ASMeasurement checkCreateStepsDayObject(Calendar mCalendar, boolean isTotalStepsMinusOne, int mTotalSteps, int mTotalCalenders, double mTotalDistance, int mTotalDuration) {
                ASMeasurement sas89DayObject = new ASMeasurement();
                sas89DayObject.setDeviceId(14);
                sas89DayObject.setMeasurementDate(getStepsDateTimeFormat(mCalendar));
                sas89DayObject.setMeasurementTimeStamp(mCalendar.getTimeInMillis());
                sas89DayObject.setTotalStepsWalked(mTotalSteps);
                sas89DayObject.setTotalSteps(mTotalSteps);
                // Raw calories and distance come in hundredths: 12345 gives 123.45. Distance in km
                // is converted to miles with 0.621371.
                sas89DayObject.setDailyKKcal(mTotalCalenders / 100.0);
                sas89DayObject.setDailyCalConsumption(mTotalCalenders / 100.0);
                sas89DayObject.setTotalNormalDistanceKm(mTotalDistance / 100.0);
                sas89DayObject.setTotalIntensiveDistanceKm(0.0);
                sas89DayObject.setTotalDistanceKm(sas89DayObject.getTotalNormalDistanceKm() + sas89DayObject.getTotalIntensiveDistanceKm());
                sas89DayObject.setTotalDistanceMiles(sas89DayObject.getTotalDistanceKm() * 0.621371);
                // Duration comes in minutes and is stored in seconds, so 45 becomes 2700.
                sas89DayObject.setTotalNormalDuration(mTotalDuration * 60);
                sas89DayObject.setTotalIntensiveDuration(0);
                sas89DayObject.setTotalDuration(sas89DayObject.getTotalNormalDuration() + sas89DayObject.getTotalIntensiveDuration());
                try {

                    // If there are steps but no detail buckets, one bucket is made for the current
                    // phone time: 14:20 gives minute 870 (the 14:00 bucket), and 14:45 gives 900
                    // (the 14:30 bucket). It uses today's date, not mCalendar.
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
                        // The step totals are rebuilt as the sum of all buckets.
                        sas89DayObject.setTotalSteps(0);
                        sas89DayObject.setTotalStepsWalked(0);

                        ArrayList<ASMeasurementDetail> sas89DetailsObjectList = new ArrayList<ASMeasurementDetail>();
                        for (String timeKey : mMapStepDetail.keySet()) {
                            if (mMapStepDetail.get(timeKey) != null) {
                                sas89DetailsObjectList.add(mMapStepDetail.get(timeKey));
                                sas89DayObject.setTotalSteps(sas89DayObject.getTotalSteps() + mMapStepDetail.get(timeKey).getStepWalked());
                                sas89DayObject.setTotalStepsWalked(sas89DayObject.getTotalStepsWalked() + mMapStepDetail.get(timeKey).getStepWalked());
                            }
                        }

                        // With isTotalStepsMinusOne false, the device's total replaces the bucket
                        // sum.
                        if (!isTotalStepsMinusOne) {
                            sas89DayObject.setTotalSteps(mTotalSteps);
                            sas89DayObject.setTotalStepsWalked(mTotalSteps);
                        }

                        // Days whose total is not above 0 are not stored.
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

            // Stores one 30-minute step bucket under its start time. An existing bucket with the
            // same key is replaced, so the last write wins.
            private boolean addStepsDetails(int mTotalSteps, int mTotalCalenders, double mTotalDistance, int mYear, int mMonth, int mDay, int mHours, int mMinutes, int mSeconds) {

                boolean isRecordFound = false;
                Calendar mDateCalendar = Calendar.getInstance(Locale.getDefault());
                mDateCalendar.set(Calendar.YEAR, mYear);
                mDateCalendar.set(Calendar.MONTH, mMonth - 1);
                mDateCalendar.set(Calendar.DAY_OF_MONTH, mDay);
                mDateCalendar.set(Calendar.HOUR_OF_DAY, mHours);
                mDateCalendar.set(Calendar.SECOND, mSeconds);
                mDateCalendar.set(Calendar.MINUTE, mMinutes == 0 ? 0 : (mMinutes - 30));

                ASMeasurementDetail sas89DetailsObject = new ASMeasurementDetail();
                sas89DetailsObject.setMeasurementDate(getStepsDateTimeFormat(mDateCalendar));
                sas89DetailsObject.setIncludeInGraph(true);
                sas89DetailsObject.setMeasurementTime(sleepDateFormat.format(mDateCalendar.getTime()));
                sas89DetailsObject.setMeasurementTimeWithDate(sleepDateFormat.format(mDateCalendar.getTime()));
                // Every bucket counts as 30 minutes (1800 s), however many steps it holds.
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

            // Stores one 10-minute sleep slot under its start time. The first value written for a
            // slot is kept.
            private void addSleepDetails(int mTotalSteps, int mYear, int mMonth, int mDay, int mHours, int mMinutes, int mSeconds) {

                Calendar mDateCalendar = Calendar.getInstance(Locale.getDefault());
                mDateCalendar.set(Calendar.YEAR, mYear);
                mDateCalendar.set(Calendar.MONTH, mMonth - 1);
                mDateCalendar.set(Calendar.DAY_OF_MONTH, mDay);
                mDateCalendar.set(Calendar.HOUR_OF_DAY, mHours);
                mDateCalendar.set(Calendar.SECOND, mSeconds);
                // mMinutes is the end of a 10-minute slot. 130 gives minute 120, which rolls to
                // 02:00; values of 0 or below stay at minute 0.
                mDateCalendar.set(Calendar.MINUTE, mMinutes <= 0 ? 0 : (mMinutes - 10));

                if (mMapSleepDetails == null) {
                    mMapSleepDetails = new HashMap<String, Integer>();
                }
                addLog(String.format("addSleepDetails - Sleep data - day:%d, yearSleep:%d, monthSleep:%d, daySleep:%d, hrs:%d, minuteIndex:%d, sec:%d, isDuplicateFound:%s, sleepDetail Time:%s, sleepSum:%d", dayIncrement, mYear, mMonth, mDay, mHours, mMinutes, mSeconds, String.valueOf(mMapSleepDetails.containsKey(sleepDateFormat.format(mDateCalendar.getTime()))), sleepDateFormat.format(mDateCalendar.getTime()), mTotalSteps));
                // A duplicate slot keeps its first value, unlike step buckets, where the last one
                // wins.
                if (mMapSleepDetails.size() == 0 || !mMapSleepDetails.containsKey(sleepDateFormat.format(mDateCalendar.getTime()))) {
                    mMapSleepDetails.put(sleepDateFormat.format(mDateCalendar.getTime()), mTotalSteps);
                }
            }

            // Files the pending sleep slots into mMapSleepMaster under the date of one of their
            // keys.
            private void checkAndAddSleepDetailsForDay() {

                if (mMapSleepDetails == null || mMapSleepDetails.size() == 0) {
                    addLog("checkAndAddSleepDetailsForDay : mMapSleepDetails is null or empty");
                    return;
                }

                // The day key is taken from the first entry of the details map
                String key = "";
                // HashMap order is unspecified, so this relies on all pending slots having the
                // same date.
                for (Map.Entry<String, Integer> entry : mMapSleepDetails.entrySet()) {
                    key = entry.getKey();
                    break;
                }
                // The first ten characters of the key are taken as the date. Keys shorter than ten
                // characters give an empty day key.
                String sleepKey = key.length() > 9 ? key.substring(0, 10) + " 00:00:00" : "";

                if (!TextUtils.isEmpty(sleepKey) && mMapSleepMaster.size() > 0 && mMapSleepMaster.containsKey(sleepKey)) {
                    HashMap<String, Integer> sleepDetailsMap = mMapSleepMaster.get(sleepKey);
                    sleepDetailsMap.putAll(mMapSleepDetails);
                    mMapSleepMaster.put(sleepKey, sleepDetailsMap);
                } else {
                    // The master keeps this map object itself, so callers assign a new map to
                    // mMapSleepDetails afterwards instead of clearing it.
                    mMapSleepMaster.put(sleepKey, mMapSleepDetails);
                }

            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, final int status) {
                Log.d("onCharacteristicWrite", "onCharacteristicWrite-->characteristic :" + lookup(characteristic.getUuid().toString(), "Unknown Service") + ", status :" + status + "Data : " + Arrays.toString(characteristic.getValue()));
                BleUtilities.writeDetailLogs(getApplicationContext(), "Detailed Logs : SAS89 : ", "onCharacteristicWrite : " + lookup(characteristic.getUuid().toString(), "Unknown Service") + ", status:" + status + ",  Value-->" + Arrays.toString(characteristic.getValue()), 1,true);
                // Set on every write callback, whatever the status.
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
                log.info(TAG + " onDescriptorWrite-->descriptor : " + lookup(descriptor.getUuid().toString(), "Unknown Service") + ", status :" + status + "Descriptor : " + descriptor.toString());

                mBluetoothGatt = gatt;
                Log.d("gattDevice", gatt.getDevice().getName() + " UUID " + descriptor.getCharacteristic().getUuid().toString());
                // A written descriptor means notifications are enabled, so the alarm setup starts
                // from here. A failed write disconnects the device and asks for a forced
                // reconnect.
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
}
