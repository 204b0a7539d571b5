package com.cydezo.util;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.obbetia.connect.healthmanager.core.events.MeasurementDeleted;
import com.obbetia.connect.healthmanager.core.json.DeviceClientDetails;
import com.obbetia.connect.healthmanager.core.json.DeviceClientRelationship;
import com.obbetia.connect.healthmanager.core.json.DeviceInformation;
import com.obbetia.connect.healthmanager.core.json.ScaleMeasurement;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.core.util.Enumeration.CVSDeviceId;
import com.obbetia.connect.healthmanager.core.util.Enumeration.DistanceUnit;
import com.obbetia.connect.healthmanager.core.util.Enumeration.GoalUnit;
import com.obbetia.connect.healthmanager.core.util.Enumeration.HealthForYouDeviceId;
import com.obbetia.connect.healthmanager.core.util.Enumeration.SleepType;
import com.obbetia.connect.healthmanager.core.util.Utilities;
import com.obbetia.connect.healthmanager.data.datahelper.ActivitySensorDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.DeviceDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.GewichtDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.PulseDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.SettingsDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.SleepDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.TemperatureDataHelper;
import com.gardedex.connect.HealthForYou.logger.Logger;
import com.gardedex.connect.HealthForYou.logger.LoggerFactory;
import com.dalnenor.bleapi.ASMeasurement;
import com.dalnenor.bleapi.ASMeasurementDetail;
import com.dalnenor.bleapi.AdvertisementRecord;
import com.dalnenor.bleapi.BleConstants;
import com.dalnenor.bleapi.BleUtilities;
import com.dalnenor.bleapi.BloodPressureMeasurement;
import com.dalnenor.bleapi.BluetoothLeApi;
import com.dalnenor.bleapi.GlucoseMeasurements;
import com.dalnenor.bleapi.SleepDetails;
import com.dalnenor.bleapi.SleepMeasurements;
import com.dalnenor.bleapi.TemperatureMeasurement;
import com.dalnenor.bleapi.TrustedDevice;
import com.dalnenor.bleapi.enums.POMeasurements;
import com.dalnenor.bleapi.enums.ReceivedBF800Command;
import com.dalnenor.bleapi.enums.SentBF800Command;
import com.dalnenor.bleapi.enums.WeightThreshold;
import com.dalnenor.bleapi.events.AS80DeviceConnectedSuccessfully;
import com.dalnenor.bleapi.events.AS80DeviceDisconnected;
import com.dalnenor.bleapi.events.AS80UserSettingSetSuccessfully;
import com.dalnenor.bleapi.events.ActivitySensorConnectionStatus;
import com.dalnenor.bleapi.events.ActivitySensorDataTransferStarted;
import com.dalnenor.bleapi.events.ActivitySensorDataTransfered;
import com.dalnenor.bleapi.events.AlarmSetSuccessfully;
import com.dalnenor.bleapi.events.AllInfoReceived;
import com.dalnenor.bleapi.events.AnotherScaleFound;
import com.dalnenor.bleapi.events.BF700ScaleFound;
import com.dalnenor.bleapi.events.BF800ConnectionCompleted;
import com.dalnenor.bleapi.events.Bf800DeviceConnected;
import com.dalnenor.bleapi.events.Bf800DeviceDisconnected;
import com.dalnenor.bleapi.events.BloodpressureConnectionStatus;
import com.dalnenor.bleapi.events.BpMeasurementInsertSBM69;
import com.dalnenor.bleapi.events.DeviceDisconnected;
import com.dalnenor.bleapi.events.GetLiveWeight;
import com.dalnenor.bleapi.events.GetUsersList;
import com.dalnenor.bleapi.events.MeasurementCompleted;
import com.dalnenor.bleapi.events.MeasurementInsert;
import com.dalnenor.bleapi.events.MeasurementReceived;
import com.dalnenor.bleapi.events.ModuleVersionReceived;
import com.dalnenor.bleapi.events.PairingCompleted;
import com.dalnenor.bleapi.events.Po60DeviceDisconnected;
import com.dalnenor.bleapi.events.PoDeviceConnected;
import com.dalnenor.bleapi.events.PowerSavingMode;
import com.dalnenor.bleapi.events.PulseOxiDeviceBonded;
import com.dalnenor.bleapi.events.ReceivedRemoteTimeStamp;
import com.dalnenor.bleapi.events.SBF70ScaleFound;
import com.dalnenor.bleapi.events.SBM67DeviceBonded;
import com.dalnenor.bleapi.events.SBM67DeviceConnected;
import com.dalnenor.bleapi.events.SBM67DeviceDisconnected;
import com.dalnenor.bleapi.events.ScaleBatteriesEmpty;
import com.dalnenor.bleapi.events.ScaleBatteriesLow;
import com.dalnenor.bleapi.events.ScaleConnectionStatus;
import com.dalnenor.bleapi.events.ScaleDeviceFound;
import com.dalnenor.bleapi.events.ScanningStarted;
import com.dalnenor.bleapi.events.ScanningStopped;
import com.dalnenor.bleapi.events.TemperatureDeviceBonded;
import com.dalnenor.bleapi.events.TemperatureDeviceConnected;
import com.dalnenor.bleapi.events.TemperatureDeviceDisconnected;
import com.dalnenor.bleapi.events.UnknownMeasurementDeleted;
import com.dalnenor.bleapi.events.UnknownMeasurementReceived;
import com.dalnenor.bleapi.events.UnknownMeasurementsReceived;
import com.dalnenor.bleapi.events.UserCreated;
import com.dalnenor.bleapi.events.UserDeleted;
import com.dalnenor.bleapi.events.UserInfoReceived;
import com.dalnenor.bleapi.events.UserNotFoundOnScale;
import com.dalnenor.bleapi.events.UserUpdated;
import com.dalnenor.bleapi.exceptions.BleNotEnableException;
import com.dalnenor.bleapi.exceptions.BleNotSupportedException;
import com.dalnenor.bleapi.interfaces.BleActivitySensorCallBacks;
import com.dalnenor.bleapi.interfaces.BleApiCallBacks;
import com.dalnenor.bleapi.interfaces.BleBloodPressureCallbacks;
import com.dalnenor.bleapi.interfaces.BlePulseOximeterCallBacks;
import com.dalnenor.bleapi.interfaces.BleScaleCallbacks;
import com.dalnenor.bleapi.interfaces.BleTemperatureCallbacks;
import com.cydezo.healthcoach.bloodpressure.BleSBM67BloodPressureData;
import com.cydezo.healthcoach.events.OverviewDataUpdateEvent;
import com.cydezo.healthcoach.events.UpdateWeightLandscapeEvent;
import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A single instance receives all BluetoothLeApi callbacks, stores received measurements through
 * the data helpers, and reports state on a shared Otto bus.
 */
public class BleApi implements BleApiCallBacks, BleScaleCallbacks, BleActivitySensorCallBacks, BleBloodPressureCallbacks, BlePulseOximeterCallBacks, BleTemperatureCallbacks {
    /* This class contains methods related to Ble API */

    /**
     * This variable refers to Tag name of this file
     */
    private static final String TAG = "BleApi";
    /**
     * This variable refers to BleApi instance
     */
    private static BleApi mBleApi = null;
    /**
     * This variable refers to instance of Notification bus
     */
    private static Bus mNotification = null;
    /**
     * This notification id
     */
    public static final int NOTIFICATION_ID = 10000;

    /**
     * This variable refers to context
     */
    private static Context mContext = null;
    //////////////////////////////////////////////////////////////////////////////////////////////
    //						MEMBER VARIABLES AVAILABLE TO APP STARTS
    //////////////////////////////////////////////////////////////////////////////////////////////
    public static List<DeviceClientRelationship> allScaleList = new ArrayList<>();
    /**
     * Filled once when the instance is created, and reloaded in scaleFoundWithname when empty.
     */
    public static List<DeviceClientRelationship> allDevicesForCurrentUser = new ArrayList<>();

    //////////////////////////////////////////////////////////////////////////////////////////////
    //						MEMBER VARIABLES AVAILABLE TO APP ENDS
    //////////////////////////////////////////////////////////////////////////////////////////////

    //////////////////////////////////////////////////////////////////////////////////////////////
    //						BODYFAT MODE
    //////////////////////////////////////////////////////////////////////////////////////////////
    /**
     * This constant represents that app is running in background. If app is running is this mode,
     * data will be read in silent mode, data will be read automatically from the scale and
     * stored in app database. No notifications will be shown
     */
    public static final int BACKGROUND_MODE = 0;

    /**
     * This constant represents that app is running in setting mode i.e. Bodyfat device in setting
     * screen. In this mode, system will scan for device and display in the UI. User will one of
     * the devices from the list and connect to them
     */
    public static final int SETTINGS_MODE = 1;

    /***
     * This constant represents that app is running in
     * overview mode i.e. connection will be done automatically by the app
     */
    public static final int OVERVIEW_MODE = 2;
    /**
     * This variable refers to the logger instance
     */
    private final Logger log = LoggerFactory.getLogger("api_log");
    /**
     * This object is initialized when BT is opened and enables access to other methods
     */
    private BluetoothLeApi mBluetoothLeApi = null;

    /**
     * This flag stores Connection mode
     */
    private int currentScaleDataTransferMode = BACKGROUND_MODE;

    /**
     * This object is created to access device database table
     */
    private DeviceDataHelper mDeviceDataHelper = null;

    /**
     * This object is created to access scale measurement database table
     */
    private GewichtDataHelper mScaleDataHelper = null;

    /**
     * This object is created to access settings from database
     */
    private SettingsDataHelper mSettingsDataHelper = null;
    /**
     * This object is created to access ASMeasurementDatabaseTable
     */
    private ActivitySensorDataHelper mActivitySensorDataHelper = null;
    /**
     * This object is created to access sleep database table
     */
    private SleepDataHelper mSleepDataHelper = null;

    /**
     * This object is created to access Temperature database table
     */
    private TemperatureDataHelper mTemperatureDataHelper = null;

    /**
     * This variable is used to store and retrieve connection related settings
     */
    private SharedPreferences sharedPreferences = null;
    /**
     * This variable is used to store and retrieve scale battery related settings
     */
    private SharedPreferences scaleBatteriesSharedPreferences = null;

    //////////////////////////////////////////////////////////////////////////////////////////////
    //						BODYFAT MODE ENDS
    //////////////////////////////////////////////////////////////////////////////////////////////

    //////////////////////////////////////////////////////////////////////////////////////////////
    //						Connector MODE Starts
    //////////////////////////////////////////////////////////////////////////////////////////////
    /**
     * This constant represents that app is running in background. If app is running is this mode,
     * data will be read in silent mode, data will be read automatically from the device and
     * stored in app database. No notifications will be shown
     */
    public static final int ACTIVITY_BACKGROUND_MODE = 0;

    /**
     * This constant represents that app is running in setting mode i.e. Connector device in setting
     * screen. In this mode, system will scan for device and display in the UI. User will one of
     * the devices from the list and connect to them
     */
    public static final int ACTIVITY_SETTINGS_MODE = 1;

    /**
     * This variable stores current data transfer mode
     */
    private int currentActivityTransferMode = ACTIVITY_BACKGROUND_MODE;

    /**
     * Position of the next step record expected in didGetStepData. It is reset to 0 before each
     * step transfer.
     */
    private int index = 0;
    /**
     * Set when a connection attempt starts, and cleared on every disconnect path. While set, scan
     * results do not start another connection.
     */
    private boolean isFirstTime = false;
    //////////////////////////////////////////////////////////////////////////////////////////////
    //						Connector MODE Ends
    //////////////////////////////////////////////////////////////////////////////////////////////

    //////////////////////////////////////////////////////////////////////////////////////////////
    //						Sensor MODE
    //////////////////////////////////////////////////////////////////////////////////////////////
    /**
     * This variable stores array of measurements
     */
    private ArrayList<ASMeasurement> activityMeasurementsDataArray = new ArrayList<>();
    /**
     * This variable represent TotalNoOfSteps
     */
    public static int totalNoOfStep = 0;
    /**
     * This variable represent NoOfSleep
     */
    public static int totalNoOfSleep = 0;
    //////////////////////////////////////////////////////////////////////////////////////////////
    //						Sensor MODE ENDS
    //////////////////////////////////////////////////////////////////////////////////////////////

    //////////////////////////////////////////////////////////////////////////////////////////////
    //						BloodPressure MODE
    //////////////////////////////////////////////////////////////////////////////////////////////
    /**
     * This variable refers to instance of BleSBM67BloodPressureData
     */
    private BleSBM67BloodPressureData bleBloodPressureData = null;
    /**
     * This flag is used to check whether data transfer done from did get user measurements time stamps
     */
    private boolean isFromUserMeasurementsTimeStamps = false;
    //////////////////////////////////////////////////////////////////////////////////////////////
    //						BloodPressure MODE ENDS
    //////////////////////////////////////////////////////////////////////////////////////////////

    /**
     * Name of the shared preferences holding connection related settings
     */
    public static final String CONNECTION_PREFERENCES = "ConnectionPreferences";
    /**
     * Name of the shared preferences holding scale battery related settings
     */
    public static final String SCALE_BATTERIES = "ScaleBatteriesPreferences";
    /**
     * This variable refers to Handler
     */
    private static Handler mHandler = null;

    //////////////////////////////////////////////////////////////////////////////////////////////
    //						SleepConstants
    //////////////////////////////////////////////////////////////////////////////////////////////
    public static final int DEEPSLEEP = 16;
    /**
     * The sleep levels are exclusive upper bounds for the sample byte: below 16 is deep sleep,
     * below 32 light sleep, anything else awake.
     */
    public static final int LIGHTSLEEP = 32;
    public static final int VERYLIGHTSLEEP = 0;
    //////////////////////////////////////////////////////////////////////////////////////////////
    //						SleepConstants	ENDS
    //////////////////////////////////////////////////////////////////////////////////////////////

    //////////////////////////////////////////////////////////////////////////////////////////////
    //						Users list
    //////////////////////////////////////////////////////////////////////////////////////////////
    /**
     * Timer task which requests the users list from the scale
     */
    private static UserListTimerTask mUserListTimerTask = null;
    /**
     * Timer which repeats the users list request
     */
    private static Timer mTimer = null;
    /**
     * This flag indicates whether the users list was received from the scale
     */
    public static boolean IsUserListReceived = false;
    //////////////////////////////////////////////////////////////////////////////////////////////
    //						Users list Ends
    //////////////////////////////////////////////////////////////////////////////////////////////

    /**
     * This method is used to initialize all object
     */
    private BleApi(Context context) throws BleNotEnableException, BleNotSupportedException {

        // Every delayed command in this class runs on the main looper through this handler.
        mContext = context;
        mHandler = new Handler(mContext.getMainLooper());
        sharedPreferences = context.getSharedPreferences(BleApi.CONNECTION_PREFERENCES,
                Context.MODE_PRIVATE);
        scaleBatteriesSharedPreferences = context.getSharedPreferences(BleApi.SCALE_BATTERIES,
                Context.MODE_PRIVATE);
        mDeviceDataHelper = new DeviceDataHelper(mContext);
        mScaleDataHelper = new GewichtDataHelper(mContext);
        mSettingsDataHelper = new SettingsDataHelper(mContext);
        mActivitySensorDataHelper = new ActivitySensorDataHelper(mContext);
        mSleepDataHelper = new SleepDataHelper(mContext);
        mTemperatureDataHelper = new TemperatureDataHelper(mContext);
        // The lists are passed in the order BluetoothLeApi expects. The empty list fills the fifth
        // position.
        ArrayList<String> obbetiaBPDevices = mDeviceDataHelper.getObbetiaDevices(4);
        ArrayList<String> obbetiaAsDevices = mDeviceDataHelper.getObbetiaDevices(1);
        ArrayList<String> obbetiaScaleDevices = mDeviceDataHelper.getObbetiaDevices(3);
        ArrayList<String> obbetiaTemperatureDevices = mDeviceDataHelper.getObbetiaDevices(6);
        ArrayList<String> obbetiaPoDevices = mDeviceDataHelper.getObbetiaDevices(7);
        mBluetoothLeApi = new BluetoothLeApi(mContext, obbetiaScaleDevices, obbetiaAsDevices, obbetiaBPDevices, new ArrayList<String>(), obbetiaTemperatureDevices, obbetiaPoDevices);
        // This one object serves all six callback roles.
        mBluetoothLeApi.setBleApiCallbacksListener(this);
        mBluetoothLeApi.setBleScaleCallBacksListener(this);
        mBluetoothLeApi.setBleActivitySensorCallBacksListener(this);
        mBluetoothLeApi.setBleBloodPressureCallBacksListener(this);
        mBluetoothLeApi.setBlePulseOximeterCallBacksListener(this);
        mBluetoothLeApi.setBleTemperatureCallBacksListener(this);
        // Must run after mBluetoothLeApi is created, because it reads the trusted list from it.
        updateTrustedList();
    }

    /**
     * This method is used to get instance of BleApi object
     */
    public static BleApi getInstance(Context context) throws BleNotEnableException, BleNotSupportedException {
        // The stored context is replaced on every call, even when the instance already exists.
        mContext = context;
        if (mBleApi == null) {
            mBleApi = null;
            // Only the first call creates the instance and loads the current user's SBF75 and
            // SPO55 relationships. Later calls do not reload them.
            mBleApi = new BleApi(context);
            allDevicesForCurrentUser.addAll(mBleApi.mDeviceDataHelper.getAllDeviceClientRelationshipForUserId(Constants.USER_ID, HealthForYouDeviceId.SBF75.getValue()));
            allDevicesForCurrentUser.addAll(mBleApi.mDeviceDataHelper.getAllDeviceClientRelationshipForUserId(Constants.USER_ID, HealthForYouDeviceId.SPO55.getValue()));
        }
        return mBleApi;
    }

    /**
     * This method is used to get instance of the notification bus
     */
    public static Bus getNotificationInstance() {
        // With ThreadEnforcer.ANY, Otto does no thread check, so subscribers run on the thread
        // that posts, including BLE callback threads.
        if (mNotification == null) {
            mNotification = new Bus(ThreadEnforcer.ANY);
        }
        return mNotification;
    }

    /**
     * This method is used to register for notifications
     */
    public void registerForNotifications(Object objectReference) {
        getNotificationInstance().register(objectReference);
    }

    /**
     * This method is used to unregister for notifications
     */
    public void unRegisterForNotifications(Object objectReference) {
        getNotificationInstance().unregister(objectReference);
    }

    /**
     * Method used to start Scanning
     */
    public void startScanning() {
        // No scan is started while a device is connected.
        if (BleConstants.mIsDeviceConnected) {    // check for device connection
            /* Do nothing*/
        } else {
            mBluetoothLeApi.startScanningDevices(); // start scanning devices
        }
    }

    /**
     * This method is used to stop scanning
     */
    public void stopScanning() {
        mBluetoothLeApi.stopScanningDevices(); // stop scanning
    }

    //////////////////////////////////////////////////////////////////////////////////////////////
    //						BODYFAT MODE STARTS
    //////////////////////////////////////////////////////////////////////////////////////////////

    /**
     * This method is used to set Mode of scan
     */
    public void setScaleDataTransferMode(int scaleDataTransferMode) {

        currentScaleDataTransferMode = scaleDataTransferMode;
    }

    /**
     * This method is used to get current scan mode
     */
    public int getScaleDataTransferMode() {

        return currentScaleDataTransferMode;
    }

    /**
     * This method is used to get all active connected devices
     */
    public BluetoothGatt getActiveBluetoothDevice() {
        return mBluetoothLeApi.getActiveBluetoothGatt();
    }

    /**
     * This method is used to update trusted list
     */
    public void updateTrustedList() {
        log.debug(TAG + " updateTrustedList");
        // The list is rebuilt from BluetoothLeApi's trusted list. Every entry starts out of range,
        // and scan results mark entries in range again.
        allScaleList.clear();
        List<TrustedDevice> trustedDevices = mBluetoothLeApi.getTrustedList();
        for (TrustedDevice trustedDevice : trustedDevices) {
            DeviceClientRelationship relationship = new DeviceClientRelationship();
            relationship.setDeviceName(trustedDevice.getDeviceName());
            relationship.setDeviceId(getCurrentScaleDeviceId(trustedDevice.getDeviceName()));
            relationship.setUdid(trustedDevice.getDeviceMacAddress());
            relationship.setTrusted(true);
            relationship.setInRange(false);
            allScaleList.add(relationship);
        }
        // The list-changed event is posted only while the SBF75 is the current device.
        if (Constants.currentDeviceId == HealthForYouDeviceId.SBF75.getValue())
            getNotificationInstance().post(new BF700ScaleFound());
    }

    /**
     * This callback is provided to application when trusted scale is found and when data receiving starts
     *
     * @param scale                     scale, which is found
     * @param isTrusted                 indicates whether the scale is trusted scale or not
     * @param isMeasurementExists       indicates whether the scale measurement exists in scale memory or not
     * @param isReserved                additional flag of the scale, not used here
     * @param unknownMeasurementCounts  scale unknown measurement counts
     * @param isPairingBit              indicates whether the scale pairing status is enabled or not
     * @param rssi                      RSSI value of scale
     * @see #startScanning()
     */
    @Override
    public void scaleFoundWithname(BluetoothDevice scale, boolean isTrusted, boolean isMeasurementExists, boolean isReserved, int unknownMeasurementCounts, boolean isPairingBit, int rssi) {
        if (scale == null)
            return;
        log.debug(TAG + " scaleFoundWithname--> device :" + scale.getName() + " ,device's MacAddress :" + scale.getAddress() + ",isTrusted :" + isTrusted + ",isMeasurementExists :" + isMeasurementExists + ",noOfUnknownMeasurementes :" + unknownMeasurementCounts + ",isPairingBit :" + isPairingBit + ",rssi :" + rssi);

        int deviceId = 0;
        boolean shouldPostForAllTrusted = false;
        int trustedCount = 0;

        // check whether the scale is in the trusted list
        if (scale != null && scale.getName() != null && scale.getAddress() != null && scale.getName().equals("SBF75")) {
            // For an SBF75, the isTrusted value passed by the caller is replaced by membership in
            // allScaleList. trustedCount counts the trusted entries that have an address.
            for (DeviceClientRelationship details : allScaleList) {
                if (details != null && details.getUdid() != null) {
                    if (details.isTrusted()) {
                        trustedCount++;
                    }
                    if (details.getUdid().equals(scale.getAddress()) && details.isTrusted()) {
                        shouldPostForAllTrusted = true;
                    }
                }
            }
            isTrusted = shouldPostForAllTrusted;
        }
        if (currentScaleDataTransferMode == SETTINGS_MODE && scale != null && scale.getName() != null && scale.getAddress() != null && mDeviceDataHelper.getDeviceCategoryByDeviceName(scale.getName()).equals("SBF75") && Constants.currentDeviceId == HealthForYouDeviceId.SBF75.getValue()) {
            // In settings mode, an SBF75 not yet in the trusted list is added while fewer than 50
            // scales are trusted. From 50 on it is not added and stays untrusted.
            if (trustedCount < 50 && !shouldPostForAllTrusted) {
                BleUtilities.addDeviceToTrustedList(mContext, scale.getName(), scale.getAddress());
                isTrusted = true;
            }
        }

        // create device details object
        DeviceClientRelationship details = new DeviceClientRelationship();
        details.setTrusted(isTrusted);
        details.setDeviceName(scale.getName());
        details.setUdid(scale.getAddress());
        details.setInRange(true);
        details.setPairingBit(isPairingBit);
        details.setMeasurementExists(isMeasurementExists);
        details.setUnknownMeasurementCounts(unknownMeasurementCounts);
        details.setRssi(rssi);
        details.setBluetoothDevice(scale);

        Log.d(TAG, "scaleFoundWithname : BleConstants.mIsScaleConnected : " + BleConstants.mIsScaleConnected + "  BleConstants.connectedDevices : " + BleConstants.connectedDevices);

        // get device Id of current device.
        try {
            // If the lookup throws, the device id stays 0.
            deviceId = getCurrentScaleDeviceId(details.getDeviceName());
        } catch (Exception ex) {
            log.error(TAG + " Unable to Get Current Scale Device Id : processFoundScaleDevice() " + ex.getMessage());
        }
        details.setDeviceId(deviceId);

        // process found device
        if (details.getUdid() != null) {
            processFoundScaleDevice(details);
        }

        if (currentScaleDataTransferMode == SETTINGS_MODE && Constants.currentDeviceId == mDeviceDataHelper.getDeviceIdFromDeviceName(scale.getName())) {
            // isFirstTime stops repeated scan results from starting a second connection. It is
            // cleared again in forceDisconnect, disconnectDevice and didDisconnect.
            if (!BleConstants.mIsScaleConnected && !isFirstTime)
                forceConnect(scale);
        } else if (currentScaleDataTransferMode == BACKGROUND_MODE) {
            log.debug(TAG + " currentScaleDataTransferMode-->SBF75-->BACKGROUND_MODE :: isFirstTime : " + isFirstTime);
            log.debug(TAG + " currentScaleDataTransferMode-->SBF75-->BACKGROUND_MODE-->currentBF800User.getUuid() : " + (Constants.currentBF800User == null ? " Constants.currentBF800User is null " : Constants.currentBF800User.getUuid()) + "-->UserId : " + Constants.USER_ID);
            log.debug(TAG + " currentScaleDataTransferMode-->SBF75-->BACKGROUND_MODE-->isTrusted : " + (isTrusted) + "-->isPairingBit : " + isPairingBit + "-->isMeasurementExists : " + isMeasurementExists);

            // In background mode a connection starts only if all of these hold: the scale is
            // trusted, its pairing bit is clear, it reports a stored measurement, its address
            // belongs to the current user, it is not already connected, and USER_ID is positive.
            if (isTrusted) {
                if (!isPairingBit) {
                    if (isMeasurementExists) {
                        Log.d(TAG, "currentScaleDataTransferMode-->SBF75-->BACKGROUND_MODE-->before-->allDevicesForCurrentUser : " + allDevicesForCurrentUser.size());
                        // The per-user device list is loaded once at instance creation. It is
                        // reloaded here only if it is empty.
                        if (allDevicesForCurrentUser.size() == 0) {
                            allDevicesForCurrentUser.clear();
                            allDevicesForCurrentUser.addAll(mBleApi.mDeviceDataHelper.getAllDeviceClientRelationshipForUserId(Constants.USER_ID, HealthForYouDeviceId.SBF75.getValue()));
                        }
                        Log.d(TAG, "currentScaleDataTransferMode-->SBF75-->BACKGROUND_MODE-->after-->allDevicesForCurrentUser : " + allDevicesForCurrentUser.size());
                        if (scale != null && scale.getAddress() != null) {
                            for (DeviceClientRelationship details1 : allDevicesForCurrentUser) {
                                log.debug(TAG + " currentScaleDataTransferMode-->SBF75-->BACKGROUND_MODE-->details.getUdid() : " + details1.getUdid() + "-->device.getAddress():" + scale.getAddress());
                                if (details1 != null && details1.getUdid() != null && details1.getUdid().equals(scale.getAddress())) {
                                    // scale belongs to the current user
                                    if (!mBluetoothLeApi.isDeviceConnected(scale) && Constants.USER_ID > 0) {
                                        // Only the first match connects until the flag is cleared
                                        // on disconnect.
                                        if (!isFirstTime) {
                                            isFirstTime = true;
                                            forceConnect(scale);
                                        }
                                    }
                                    break;
                                }
                            }
                        }
                    } else {
                        log.debug(TAG + " currentScaleDataTransferMode--SBF75-->>BACKGROUND_MODE-->Measurement not exists");
                    }
                } else {
                    log.debug(TAG + " currentScaleDataTransferMode-->SBF75-->BACKGROUND_MODE-->Pairing bit is 1");
                }
            } else {
                log.debug(TAG + " currentScaleDataTransferMode-->SBF75-->BACKGROUND_MODE-->Not Trusted");
            }
        } else if (currentScaleDataTransferMode == OVERVIEW_MODE) {
            log.debug(TAG + " currentScaleDataTransferMode-->SBF75-->OVERVIEW_MODE-->isTrusted : " + (isTrusted) + " :: isFirstTime : " + isFirstTime);
            if (isTrusted) {
                // With a stored scale configuration, a trusted scale at a different address is
                // only reported as another scale. Only the configured address is connected.
                if (Constants.BF800DeviceConfiguration != null && Constants.BF800DeviceConfiguration.getUdid() != null) {
                    log.debug(TAG + " currentScaleDataTransferMode-->SBF75-->OVERVIEW_MODE-->device address : " + scale.getAddress() + "  : BF800DeviceConfiguration.getUdid : " + Constants.BF800DeviceConfiguration.getUdid() + " : isTrusted : " + isTrusted + " : Constants.BF800DeviceConfiguration.isTrusted() : " + Constants.BF800DeviceConfiguration.isTrusted());
                    if (!scale.getAddress().equals(Constants.BF800DeviceConfiguration.getUdid()) && isTrusted) {
                        log.debug(TAG + " currentScaleDataTransferMode-->SBF75-->OVERVIEW_MODE-->not null-->Another scale found");
                        AnotherScaleFound anotherScaleFound = new AnotherScaleFound(scale);
                        getNotificationInstance().post(anotherScaleFound);
                    } else if (scale.getAddress().equals(Constants.BF800DeviceConfiguration.getUdid()) && Constants.BF800DeviceConfiguration.isTrusted()) {
                        log.debug(TAG + " currentScaleDataTransferMode-->SBF75-->OVERVIEW_MODE-->not null-->BF800DeviceConfiguration : " + Constants.BF800DeviceConfiguration.getUdid() + " : BF800DeviceConfiguration.isTrusted() : " + Constants.BF800DeviceConfiguration.isTrusted());
                        if (!mBluetoothLeApi.isDeviceConnected(scale)) {
                            log.debug(TAG + " currentScaleDataTransferMode-->SBF75-->OVERVIEW_MODE-->not null-->isDeviceConnected");
                            if (!BleConstants.mIsScaleConnected && !isFirstTime) {
                                log.debug(TAG + " currentScaleDataTransferMode-->SBF75-->OVERVIEW_MODE-->not null-->force connect--> BleConstants.mIsScaleConnected: " + BleConstants.mIsScaleConnected);
                                isFirstTime = true;
                                forceConnect(scale);
                            } else {
                                log.debug(TAG + " currentScaleDataTransferMode-->SBF75-->OVERVIEW_MODE-->not null-->BleConstants.mIsScaleConnected : " + BleConstants.mIsScaleConnected);
                            }
                        } else {
                            log.debug(TAG + " currentScaleDataTransferMode-->SBF75-->OVERVIEW_MODE-->not null-->device connected");
                        }
                    } else {
                        log.debug(TAG + " currentScaleDataTransferMode-->SBF75-->OVERVIEW_MODE-->condition not satisfied");
                    }
                } else {
                    Log.d(TAG, "currentScaleDataTransferMode-->SBF75-->OVERVIEW_MODE-->check null");
                    log.debug(TAG + " currentScaleDataTransferMode-->SBF75-->OVERVIEW_MODE-->check null");
                    // Without a stored configuration, any trusted scale that is not yet connected
                    // is connected.
                    if (isTrusted && !mBluetoothLeApi.isDeviceConnected(scale)) {
                        log.debug(TAG + " currentScaleDataTransferMode-->SBF75-->OVERVIEW_MODE-->check null-->isTrusted : " + isTrusted);
                        if (!BleConstants.mIsScaleConnected && !isFirstTime) {
                            log.debug(TAG + " currentScaleDataTransferMode-->SBF75-->OVERVIEW_MODE--check null-->force connect-->BleConstants.mIsScaleConnected : " + BleConstants.mIsScaleConnected);
                            isFirstTime = true;
                            forceConnect(scale);
                        } else {
                            log.debug(TAG + " currentScaleDataTransferMode-->SBF75-->OVERVIEW_MODE-->BleConstants.mIsScaleConnected : " + BleConstants.mIsScaleConnected);
                        }
                    } else {
                        log.debug(TAG + " currentScaleDataTransferMode-->SBF75-->OVERVIEW_MODE-->isTruested : " + isTrusted);
                    }
                }
            }
        }
    }

    /**
     * This method is used to process Found Scale Device
     */
    public void processFoundScaleDevice(DeviceClientRelationship foundScale) {
        log.debug(TAG + " processFoundScaleDevice-->foundDevice :" + foundScale.getDeviceName());
        boolean existingScale = false;
        boolean shouldPost = false;

        // Entries are matched by MAC address. A notification is due only if range or trust
        // changed, so the comparison must happen before the fields are overwritten.
        for (DeviceClientRelationship details : allScaleList) {
            if (details != null && details.getUdid() != null && details.getUdid().equals(foundScale.getUdid())) {
                if ((details.isInRange() != foundScale.isInRange()) || details.isTrusted() != foundScale.isTrusted()) {
                    shouldPost = true;
                }
                details.setTrusted(foundScale.isTrusted());
                details.setInRange(true);
                details.setPairingBit(foundScale.isPairingBit());
                details.setMeasurementExists(foundScale.isMeasurementExists());
                details.setUnknownMeasurementCounts(foundScale.getUnknownMeasurementCounts());
                details.setRssi(foundScale.getRssi());

                // set user id
                details.setUserId(Constants.USER_ID);

                details.setDeviceName(foundScale.getDeviceName());

                // set device id
                int deviceId = 0;
                try {
                    deviceId = getCurrentScaleDeviceId(foundScale.getDeviceName());
                } catch (Exception e) {
                    Log.e(TAG, "Unable to Get Current Scale Device Id : processFoundScaleDevice()");
                }
                details.setDeviceId(deviceId);
                foundScale.setDeviceId(deviceId);
                details.setLastFoundTime(new Date().getTime());
                existingScale = true;
                break;
            }
        }
        log.debug(TAG + " processFoundScaleDevice-->existingScale :" + existingScale);
        // A scale not yet in the list is added, and its arrival always counts as a change.
        if (!existingScale) {
            foundScale.setInRange(true);
            // set user id
            foundScale.setUserId(Constants.USER_ID);
            if (foundScale != null && foundScale.getDeviceName() != null) {
                foundScale.setDeviceId(getCurrentScaleDeviceId(foundScale.getDeviceName()));
            }

            foundScale.setLastFoundTime(new Date().getTime());

            allScaleList.add(foundScale);
            shouldPost = true;
        }
        // Only scales resolved to the SBF75 device id produce the notification. Entries with
        // device id 0 are stored silently.
        if (shouldPost && foundScale.getDeviceId() == HealthForYouDeviceId.SBF75.getValue()) {
            SBF70ScaleFound sbf70ScaleFound = new SBF70ScaleFound();
            getNotificationInstance().post(sbf70ScaleFound);
        }
    }

    /**
     * This method is used to initiate scale connection
     *
     * @param bluetoothDevice scale, which is to be connected
     * @see #scaleFoundWithname(BluetoothDevice, boolean, boolean, boolean, int, boolean, int)
     */
    public void forceConnect(BluetoothDevice bluetoothDevice) {
        BleUtilities.writeDetailLogs(mContext, "Scale : forceConnect : ", "forceConnect : Before : connected devices : " + BleConstants.connectedDevices, 0, false);
        log.debug(TAG + " forceConnect : After : connected devices : " + BleConstants.connectedDevices);
        BleUtilities.writeDetailLogs(mContext, "Scale : forceConnect : ", "forceConnect : After : connected devices : " + BleConstants.connectedDevices, 0, false);
        BluetoothManager bluetoothManager = (BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE);
        // The system's GATT connection list is consulted. If a device with the same name and
        // address is already connected, connectedDevices becomes 1 and no new attempt is made.
        List<BluetoothDevice> connectedDevices = bluetoothManager.getConnectedDevices(BluetoothProfile.GATT);
        if (bluetoothDevice != null) {
            if (connectedDevices.size() > 0) {
                // A mismatch sets the flag to 0, and a match sets it to 1 and ends the loop. The
                // final value is therefore 1 only if a matching device exists.
                for (BluetoothDevice device : connectedDevices) {
                    if (device != null && !TextUtils.isEmpty(device.getName()) && device.getName().equals(bluetoothDevice.getName()) && !TextUtils.isEmpty(device.getAddress()) && device.getAddress().equals(bluetoothDevice.getAddress())) {
                        BleUtilities.writeDetailLogs(mContext, "Scale : forceConnect : ", "forceConnect : connected devices : Device Name => " + device.getName() + " Device Address : " + device.getAddress(), 0, false);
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

        if (BleConstants.connectedDevices == 0) {
            // For scales, the stored relationship decides. With no relationship, a matching
            // address (ignoring case) or a relationship without an address, the scale is
            // connected. A relationship holding a different address blocks the connection.
            if (isScaleDevice(Constants.currentDeviceId)) {
                DeviceClientRelationship deviceClientDetails = mDeviceDataHelper.getDeviceClientRelationshipForUserId(Constants.USER_ID, Constants.currentDeviceId);
                if (deviceClientDetails == null) {
                    isFirstTime = true;
                    mBluetoothLeApi.forceConnect(bluetoothDevice);
                } else if (deviceClientDetails != null && deviceClientDetails.getUdid() != null && deviceClientDetails.getUdid().equalsIgnoreCase(bluetoothDevice.getAddress())) {
                    log.debug(TAG + " Found Device MACAddress => " + bluetoothDevice.getAddress() + " MAC Address stored in Database1 => " + deviceClientDetails.getUdid());
                    isFirstTime = true;
                    mBluetoothLeApi.forceConnect(bluetoothDevice);
                } else if (deviceClientDetails != null && deviceClientDetails.getUdid() == null) {
                    log.debug(TAG + " Found Device MACAddress => " + bluetoothDevice.getAddress() + " MAC Address stored in Database2 => " + deviceClientDetails.getUdid());
                    isFirstTime = true;
                    mBluetoothLeApi.forceConnect(bluetoothDevice);
                }
            } else {
                isFirstTime = true;
                mBluetoothLeApi.forceConnect(bluetoothDevice);
            }
        }
    }

    /**
     * This method is used to force disconnect
     */
    public void forceDisconnect() {
        // Clearing isFirstTime lets the next scan result connect again.
        mBluetoothLeApi.forceDisconnect();  // disconnect device
        BleConstants.mIsDeviceConnected = false;
        isFirstTime = false;
    }

    /**
     * This method is used to disconnect from currently connected device
     */
    public void disconnectDevice() {
        disconnectDevice(false);
    }

    /**
     * This method is used to disconnect from currently connected device
     *
     * @param isRemoveBond If set True then it removes bond from device.
     */
    public void disconnectDevice(boolean isRemoveBond) {
        // The bond is removed before the link is closed.
        if (isRemoveBond) {
            mBluetoothLeApi.removeBound();
        }
        mBluetoothLeApi.disconnectDevice();  // disconnect device
        BleConstants.mIsDeviceConnected = false;
        isFirstTime = false;
    }
	
	
	 /*Methods mapped from FTF class*/

    /**
     * This method is used to read the list of users stored on the scale
     */
    public int getUsersList() {
        return mBluetoothLeApi.getUsersList();
    }

    /**
     * This method is used to read the status of a device
     *
     * @param userId unique Id of user
     */
    public int getScaleStatusForUser(long userId) {
        return mBluetoothLeApi.getScaleStatusForUser(userId);
    }

    /**
     * This method is used to read the power transmission
     */
    public int getTxPower() {
        return mBluetoothLeApi.getTxPower();
    }

    /**
     * This method is used to write normal interval at which device advertise
     *
     * @param intervalInMilliSeconds Interval at which module broadcast its existence
     */
    public int setSlowAdvertisementInterval(int intervalInMilliSeconds) {
        return mBluetoothLeApi.setSlowAdvertisementInterval(intervalInMilliSeconds);
    }

    /**
     * This method is used to read the duration between slow advertisement
     */
    public int getSlowAdvertisementInterval() {
        return mBluetoothLeApi.getSlowAdvertisementInterval();
    }

    /**
     * This method is used to read the version of a fw module in a specific device
     */
    public int getModuleVersion() {
        return mBluetoothLeApi.getModuleVersion(); // get module version
    }

    /**
     * This method is used to check if any user profile exists
     * with the specified unique id on the device
     *
     * @param userId unique Id of user
     */
    public int checkUserExists(long userId) {
        return mBluetoothLeApi.checkUserExists(userId); // check user exists
    }

    /**
     * This method is used to save a user profile on the device
     *
     * @param userId        unique Id of user
     * @param initial       users's Initial
     * @param dob           users's Date of birth
     * @param heightInCm    users's Height in centimeter
     * @param gender        users's Gender
     * @param activityLevel physical activity level selected in the setting
     */
    public int createUser(long userId, String initial, int[] dob, int heightInCm, char gender, int activityLevel) {
        return mBluetoothLeApi.createUser(userId, initial, dob, heightInCm, gender, activityLevel);
    }

    /**
     * This method is used to delete a user from the device
     *
     * @param userId unique Id of user
     */
    public int deleteUser(long userId) {
        return mBluetoothLeApi.deleteUser(userId);
    }

    /**
     * This method is used to start a measurement for a specific user profile
     *
     * @param userId unique Id of user
     */
    public int takeUserMeasurement(long userId) {
        return mBluetoothLeApi.takeUserMeasurement(userId); // take user measurement
    }

    /**
     * This method is used to read the measurements of a specific user profile
     *
     * @param userId unique Id of user
     */
    public int getUserMeasurements(long userId) {
        // The command is recorded before the request, so scale sleep during the transfer ends the
        // session. Constants.BF800DeviceConfiguration must not be null.
        Constants.BF800DeviceConfiguration.setLastReceivedCommand(ReceivedBF800Command.getUserMeasurements);
        return mBluetoothLeApi.getUserMeasurements(userId);
    }

    /**
     * This method is used to delete all the measurements
     * that belongs to a specific user
     *
     * @param userId unique Id of user
     */
    public int deleteUserMeasurements(long userId) {
        return mBluetoothLeApi.deleteUserMeasurements(userId); // delete user measurements
    }

    /**
     * This method is used to save the weight and body fat values
     *
     * @param userId        unique Id of user
     * @param weightInKg    users's measured weight in Kg
     * @param bodyFat       users's measured body fat
     * @param timeStampInMs users's measured timeStamp
     */
    public int setUserWeight(long userId, float weightInKg, float bodyFat, long timeStampInMs) {
        return mBluetoothLeApi.setUserWeight(userId, weightInKg, bodyFat, timeStampInMs); // set user measurement
    }

    /**
     * This method is used to read the last measured weight of a user
     * and also the body fat if body fat measurement is available
     *
     * @param userId unique Id of user
     */
    public int getUserWeightAndBodyFat(long userId) {
        return mBluetoothLeApi.getUserWeightAndBodyFat(userId); // get user weight and body fat
    }

    /**
     * This method is used to read all the measurements
     * which do not belong to any user
     */
    public int getUnknownMeasurements() {
        return mBluetoothLeApi.getUnknownMeasurements(); // get unknown measurements
    }

    /**
     * This method is used to store the
     * measurement results without associating it to any specific user
     *
     * @param timeStampInMs users's measured timeStamp
     * @param weightInKg    users's measured weight in Kg
     * @param bodyFat       users's measured body fat
     */
    public int saveAsUnknownMeasurementWithtimestamp(int timeStampInMs, float weightInKg, int bodyFat) {
        return mBluetoothLeApi.saveAsUnknownMeasurementWithtimestamp(timeStampInMs, weightInKg, bodyFat);
    }

    /**
     * This method is used to delete a measurement from
     * the unknown measurements list of the device
     *
     * @param timeStampInMs identifier of the measurement
     */
    public int deleteUnknownMeasurement(int timeStampInMs) {
        return mBluetoothLeApi.deleteUnknownMeasurement(timeStampInMs);
    }

    /**
     * This method is used to start a
     * measurement on the scale with for a guest user
     *
     * @param initial            users's Initial
     * @param dob                users's Date of birth
     * @param heightInCm         users's Height in centimeter
     * @param gender             users's Gender
     * @param activityLevel      physical activity level selected in the setting
     * @param daysForNextMeasure days between the measurements
     */
    public int takeGuestMeasurementWithInitials(String initial, int[] dob, int heightInCm, char gender, int activityLevel, int daysForNextMeasure) {
        return mBluetoothLeApi.takeGuestMeasurementWithInitials(initial, dob, heightInCm, gender, activityLevel, daysForNextMeasure);
    }

    /**
     * This method is used to synchronise the device's clock
     */
    public int updateDateTime() {
        return mBluetoothLeApi.setDateTime(); // set date and time
    }

    /**
     * This method is used to assign a measurement to a user
     *
     * @param userId        unique Id of user
     * @param timeStampInMs users's measured timeStamp
     * @param weightInKg    users's measured weight in Kg
     * @param bodyFat       users's measured body fat
     * @param daysToNextMs  days between the measurements
     */
    public int assignMeasurementToUser(long userId, int timeStampInMs, float weightInKg, int bodyFat, int daysToNextMs) {
        return mBluetoothLeApi.assignMeasurementToUser(userId, timeStampInMs, weightInKg, bodyFat, daysToNextMs); // assign measure to user
    }

    /**
     * This method is used to write the preferred way to display the measured data
     *
     * @param unit weight unit
     */
    public int setUnit(int unit) {
        return mBluetoothLeApi.setUnit(unit); // set unit
    }

    /**
     * This method is used to configure the device with references
     *
     * @param weightThreshold {@link WeightThreshold}
     * @param unknownScheme   unknown scheme number
     */
    public int setReferDefinitionToWeightThreshold(float weightThreshold, float unknownScheme) {
        return mBluetoothLeApi.setReferDefinitionToWeightThreshold(weightThreshold, unknownScheme); // set threshold
    }

    /**
     * This method is used to change the user id
     *
     * @param oldUserId old unique Id of user
     * @param newUserId new unique Id of user
     */
    public int updateUuid(long oldUserId, long newUserId) {
        return mBluetoothLeApi.changeUserFromOldUUID(oldUserId, newUserId);
    }

    /**
     * This method is used to update a user's basic profile info
     *
     * @param userId        user's id
     * @param initial       user's name
     * @param dob           user's date of birth
     * @param height        user's height in CM
     * @param gender        user's gender
     * @param activityLevel physical activity level selected in the setting
     */
    public int updateUser(long userId, String initial, int[] dob, int height, char gender, int activityLevel) {
        return mBluetoothLeApi.updateUser(userId, initial, dob, height, gender, activityLevel);
    }

    /**
     * This method is used to read the sleep status of the scale
     */
    public int getScaleSleepStatus() {
        return mBluetoothLeApi.getScaleSleepStatus();
    }

    /**
     * This method provides to read the user's profile info
     *
     * @param userId users's unique id
     */
    public int getUserInfo(long userId) {
        return mBluetoothLeApi.getUserInfo(userId);
    }

    public int getRemoteTimeStamp() {
        return mBluetoothLeApi.getRemoteTimeStamp();
    }

    /**
     * This method is used to clear or delete the trustedList
     */
    public void clearTrustedList() {
        mBluetoothLeApi.clearTrustedList();
    }

    /**
     * This method is used to clear or delete any specific scale from
     * the trustedList
     *
     * @param deviceName       device's name to be deleted from the trustedList
     * @param deviceMacAddress device's macAddress to be deleted from the trustedList
     */
    public void removeFromTrustedList(String deviceName, String deviceMacAddress) {
        mBluetoothLeApi.removeFromTrustedList(deviceName, deviceMacAddress);

    }

    /*End*/
	
	/*Callbacks from FTF class*/

    /**
     * This call back is provided to application after the scale is connected.
     *
     * @param deviceName       device's name, which sent connected event
     * @param deviceMacAddress unique MAC address of the device
     * @param status           status of scale
     */
    @Override
    public void didConnect(String deviceName, String deviceMacAddress, int status) {

        log.debug(TAG + " didConnect-->deviceName : " + deviceName + ", macAddress : " + deviceMacAddress + ", status : " + status);
        // Without a logged-in user (USER_ID of 0 or less), a connection is dropped at once.
        if (Constants.USER_ID > 0) {
            BleConstants.connectedDeviceName = deviceName;
            // A placeholder configuration with an empty address is created, so that the command
            // bookkeeping below and later callbacks have an object to write to.
            if (Constants.BF800DeviceConfiguration == null) {
                Constants.BF800DeviceConfiguration = new DeviceClientRelationship();
                Constants.BF800DeviceConfiguration.setUdid("");
            }
            Constants.BF800DeviceConfiguration.setLastReceivedCommand(ReceivedBF800Command.didConnect);
            switch (status) {
                // Only status 7 is handled. Any other status changes nothing beyond the connected
                // name and the last command.
                case 7:
                    DeviceClientRelationship details = new DeviceClientRelationship();
                    // If the address is not in allScaleList, details stays a fresh object with
                    // default flags.
                    for (DeviceClientRelationship details1 : allScaleList) {
                        if (details1.getUdid().equals(deviceMacAddress)) {
                            details = details1;
                            break;
                        }
                    }
                    // When the pairing bit is set, none of the session setup below runs.
                    if (!details.isPairingBit()) {
                        // The scale clock is synchronised before any data is requested.
                        updateDateTime();

                        // update/set 'trusted' flag for bf800 device connection info
                        Constants.BF800DeviceConfiguration = mDeviceDataHelper.getDeviceClientRelationshipOnUserId(Constants.USER_ID, deviceMacAddress);
                        // A stored relationship with a non-zero id is reused. Otherwise the scan
                        // entry, marked trusted and owned by this user, becomes the configuration.
                        if (Constants.BF800DeviceConfiguration != null && Constants.BF800DeviceConfiguration.getId() != 0) {
                            Constants.BF800DeviceConfiguration.setTrusted(true);
                        } else {
                            details.setTrusted(true);
                            details.setUserId(Constants.USER_ID);
                            Constants.BF800DeviceConfiguration = details;
                        }

                        // update current user related info for bf800 device connection info
                        if (Constants.BF800DeviceConfiguration != null && Constants.BF800DeviceConfiguration.getId() != 0) {
                            // The current scale user is only loaded for a stored relationship.
                            // Otherwise it keeps its previous value.
                            Constants.currentBF800User = mDeviceDataHelper.getDeviceClientDetailsOnRelationshipId(Constants.BF800DeviceConfiguration.getId());
                        }

                        if (currentScaleDataTransferMode == SETTINGS_MODE) {
                            if (sharedPreferences != null) {
                                BleConstants.lastConnectionTimeStamp = new Date().getTime();
                                SharedPreferences.Editor editor = sharedPreferences.edit();
                                editor.putLong("LastConnectionTimeStamp", BleConstants.lastConnectionTimeStamp);
                                editor.putString("LastConnectedScaleName", deviceName);
                                editor.putString("LastConnectedScaleMac", deviceMacAddress);
                                editor.putBoolean("ConnectionStatus", true);
                                editor.commit();
                            }
                            if (Constants.BF800DeviceConfiguration != null)
                                Constants.BF800DeviceConfiguration.setUnknownMeasurementCounts(details.getUnknownMeasurementCounts());

                            if (Constants.currentBF800User != null) {
                                if (Constants.currentBF800User.getUuid() > 0) {
                                    // update user id
                                    mHandler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            // This runs one second later. The old uuid is checked
                                            // again because acknowledgement 86 resets it to 0.
                                            if (Constants.currentBF800User != null && Constants.currentBF800User.getOldUuid() > 0) {
                                                updateUuid(Constants.currentBF800User.getOldUuid(), Constants.currentBF800User.getUuid());
                                            }
                                        }
                                    }, 1000);
                                }
                            }
                            // get SBF70 users list
                            scheduleTimer(3);

                            // get scale status
                            if (Constants.currentBF800User != null) {
                                // The status request is sent right away, while the user list
                                // request from the timer repeats every 3 seconds.
                                getScaleStatusForUser(Constants.currentBF800User.getUuid());
                            }

                            // post notification
                            getNotificationInstance().post(new BF800ConnectionCompleted(details.getUnknownMeasurementCounts()));
                        } else if (currentScaleDataTransferMode == BACKGROUND_MODE) {
                            // In background mode, a user with a uuid either has the old uuid
                            // renamed first (acknowledgement 86 then requests the measurements) or
                            // has the measurements requested directly. Without a uuid, only the
                            // status is requested.
                            if (Constants.currentBF800User != null && Constants.currentBF800User.getUuid() > 0) {

                                // update user id
                                if (Constants.currentBF800User.getOldUuid() > 0) {
                                    mHandler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (Constants.currentBF800User != null) {
                                                updateUuid(Constants.currentBF800User.getOldUuid(), Constants.currentBF800User.getUuid());
                                            }
                                        }
                                    }, 1000);
                                } else {
                                    // get user measurement
                                    mHandler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (Constants.currentBF800User != null) {
                                                log.debug(TAG + " BACKGROUND MODE # Uuid->" + Constants.currentBF800User.getUuid());
                                                log.debug(TAG + " Event -> getUserMeasurements");
                                                getUserMeasurements(Constants.currentBF800User.getUuid());
                                            }
                                        }
                                    }, 1000);
                                }
                                // Background connections store the scale name and address but not
                                // the connection time or status.
                                if (sharedPreferences != null) {
                                    SharedPreferences.Editor editor = sharedPreferences.edit();
                                    editor.putString("LastConnectedScaleName", deviceName);
                                    editor.putString("LastConnectedScaleMac", deviceMacAddress);
                                    editor.commit();
                                }
                            } else {
                                // get scale status
                                mHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (Constants.currentBF800User != null) {
                                            getScaleStatusForUser(Constants.currentBF800User.getUuid());
                                        }
                                    }
                                }, 1000);
                            }
                        } else if (currentScaleDataTransferMode == OVERVIEW_MODE) {
                            // Overview mode uses the same request order as background mode, then
                            // records the connection and posts the status.
                            if (Constants.currentBF800User != null && Constants.currentBF800User.getUuid() > 0) {

                                // update user id
                                if (Constants.currentBF800User.getOldUuid() > 0) {
                                    mHandler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (Constants.currentBF800User != null) {
                                                updateUuid(Constants.currentBF800User.getOldUuid(), Constants.currentBF800User.getUuid());
                                            }
                                        }
                                    }, 1000);
                                } else {
                                    // get user measurement
                                    mHandler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (Constants.currentBF800User != null) {
                                                log.debug(TAG + " OVERVIEW MODE # Uuid->" + Constants.currentBF800User.getUuid());
                                                log.debug(TAG + " Event -> getUserMeasurements");
                                                getUserMeasurements(Constants.currentBF800User.getUuid());
                                            }
                                        }
                                    }, 1000);
                                }
                            } else {
                                // get scale status
                                mHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (Constants.currentBF800User != null) {
                                            getScaleStatusForUser(Constants.currentBF800User.getUuid());
                                        }
                                    }
                                }, 1000);
                            }
                            if (sharedPreferences != null) {
                                BleConstants.lastConnectionTimeStamp = new Date().getTime();
                                SharedPreferences.Editor editor = sharedPreferences.edit();
                                editor.putLong("LastConnectionTimeStamp", BleConstants.lastConnectionTimeStamp);
                                editor.putString("LastConnectedScaleName", deviceName);
                                editor.putString("LastConnectedScaleMac", deviceMacAddress);
                                editor.putBoolean("ConnectionStatus", true);
                                editor.commit();
                            }
                            ScaleConnectionStatus scaleConnectionStatus = new ScaleConnectionStatus(true);
                            getNotificationInstance().post(scaleConnectionStatus);
                        }
                        Bf800DeviceConnected bf800DeviceConnected = new Bf800DeviceConnected();
                        getNotificationInstance().post(bf800DeviceConnected);
                    }
                    break;
            }
        } else {
            mBluetoothLeApi.disconnectDevice();
        }
    }

    /**
     * This call back is provided to application after scale disconnect.
     *
     * @param deviceName       device's name, which sent disconnected event
     * @param deviceMacAddress unique MAC address of the device
     * @param status           status of scale
     */
    @Override
    public void didDisconnect(String deviceName, String deviceMacAddress, int status) {

        log.debug(TAG + " didDisconnect-->deviceName : " + deviceName + ", MacAddress :" + deviceMacAddress + ", status :" + status);
        log.debug(TAG + " EVENT - didDisconnect: " + status);
        BleConstants.connectedDeviceName = "";
        // Cleared so that the next scan result may connect again.
        isFirstTime = false;
        stopTimer();
        switch (status) {
            // Only status 9 is handled.
            case 9:
                if (sharedPreferences != null) {
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putBoolean("ConnectionStatus", false);
                    editor.commit();
                }
                ScaleConnectionStatus scaleConnectionStatus = new ScaleConnectionStatus(false);
                getNotificationInstance().post(scaleConnectionStatus);
                // A disconnect that follows live weight updates counts as the end of the
                // measurement.
                if (Constants.BF800DeviceConfiguration != null && Constants.BF800DeviceConfiguration.getLastReceivedCommand() == ReceivedBF800Command.didGetLiveWeight) {
                    MeasurementCompleted measurementCompleted = new MeasurementCompleted();
                    getNotificationInstance().post(measurementCompleted);
                }
                if (currentScaleDataTransferMode == SETTINGS_MODE) {
                    Bf800DeviceDisconnected bf800DeviceDisconnected = new Bf800DeviceDisconnected();
                    getNotificationInstance().post(bf800DeviceDisconnected);
                }
                break;
        }
    }

    /**
     * This call back is provided to application after pairing with the scale is completed
     *
     * @param deviceName       device's name, which sent the event
     * @param deviceMacAddress unique MAC address of the device
     * @param myBitStatus      pairing status
     */
    @Override
    public void pairingCompletedForScale(String deviceName, String deviceMacAddress, int myBitStatus) {
        log.debug(TAG + " pairingCompletedForScale-->deviceName : " + deviceName + ", MacAddress : " + deviceMacAddress + ", status : " + myBitStatus);
        log.debug(TAG + " EVENT - pairingCompletedForScale: " + myBitStatus);
        Constants.BF800DeviceConfiguration.setLastReceivedCommand(ReceivedBF800Command.pairingCompletedForScale);
        for (DeviceClientRelationship details : allScaleList) {
            if (details.getUdid().equals(deviceMacAddress)) {
                details.setTrusted(true);

                // set user id
                details.setUserId(Constants.USER_ID);

                boolean isCurrentUserScale = false;
                for (DeviceClientRelationship deviceClientDetails : allDevicesForCurrentUser) {
                    if (deviceClientDetails.getUdid().equals(deviceMacAddress)) {
                        isCurrentUserScale = true;
                        break;
                    }
                }
                details.setTrusted(isCurrentUserScale);
                break;
            }
        }
        PairingCompleted pairingCompleted = new PairingCompleted(deviceMacAddress);
        getNotificationInstance().post(pairingCompleted);
    }

    /**
     * This call back is used by framework to pass the status of a function called by the application
     *
     * @param command currently executing application command
     * @param status  status of the success of the command
     */
    @Override
    public void apiAcknowledgedCommand(int command, int status) {
        log.debug(TAG + " apiAcknowledgedCommand-->command : " + command + ", status : " + status);
    }

    /**
     * This call back is used by framework to pass the status of a function called by the application
     *
     * @param command currently executing scale command
     * @param status  status of the success of the command
     */
    @Override
    public void scaleAcknowledgedCommand(int command, int status) {
        log.debug(TAG + " scaleAcknowledgedCommand-->command : " + command + ", status : " + status);
        // Command codes are matched as named in the comments. Codes not listed here are only
        // logged.
        if (command == 49) { // create user
            UserCreated userCreated = new UserCreated(status);
            getNotificationInstance().post(userCreated);
        } else if (command == 50) { // delete user
            UserDeleted userDeleted = new UserDeleted(status);
            getNotificationInstance().post(userDeleted);
        } else if (command == 53) { // update user
            UserUpdated userUpdated = new UserUpdated(status);
            getNotificationInstance().post(userUpdated);
            // In background mode the profile update is the last step of the session, so the
            // connection is closed.
            if (currentScaleDataTransferMode == BACKGROUND_MODE) {
                forceDisconnect();
            }
        } else if (command == 67) { // delete user measurements
            if (currentScaleDataTransferMode == BACKGROUND_MODE) {
                forceDisconnect();
            } else if (currentScaleDataTransferMode == SETTINGS_MODE) {
                getNotificationInstance().post(new MeasurementDeleted());
            } else if (currentScaleDataTransferMode == OVERVIEW_MODE) {
                // get scale status
                if (isFromUserMeasurementsTimeStamps) {
                    isFromUserMeasurementsTimeStamps = false;
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (Constants.currentBF800User != null) {
                                getScaleStatusForUser(Constants.currentBF800User.getUuid());
                            } else {
                                log.error(TAG + "_scaleAcknowledgedCommand command(67) currentScaleDataTransferMode- OVERVIEW_MODE,  Constants.currentBF800User is null");
                            }
                        }
                    }, 1000);
                }
            }
        } else if (command == 73) { // delete unknown measurement
            UnknownMeasurementDeleted unknownMeasurementDeleted = new UnknownMeasurementDeleted(status);
            getNotificationInstance().post(unknownMeasurementDeleted);
        } else if (command == 86) { // change user id from old uuid
            // Only a successful rename (status 0) clears the old uuid, so didConnect does not
            // rename again. The measurements for the new uuid are then requested.
            if (status == 0) {
                Constants.currentBF800User.setOldUuid(0L);
                Constants.currentBF800User.setOfflineUser(false);
                mDeviceDataHelper.updateDeviceClientDetails(Constants.currentBF800User);
                Log.d(TAG, "Uuid->" + Constants.currentBF800User.getUuid());
                getUserMeasurements(Constants.currentBF800User.getUuid());
            }
        }
    }

    /**
     * This call back is provided to application with the scale status and battery level
     *
     * @param batteryLevel            power Percentage level of device
     * @param thresholdUnit           weight Threshold value i.e. sensitivity of the Scale for user detection
     * @param bodyFatThreshold        body fat threshold (unknown scheme)
     * @param unit                    Weight Unit of scale
     * @param isRefUserExists         Reference user exist or not
     * @param isReferWeightExists     {true if Reference weight exists IE User has a Reference weight} else {false}
     * @param isUserMeasurementExists Measurement stays on the scale
     * @param hardwareVersion         hardware version of the device
     */
    @Override
    public void didGetScaleStatusWithBatteryLevel(float batteryLevel, float thresholdUnit, float bodyFatThreshold, int unit, boolean isRefUserExists, boolean isReferWeightExists, boolean isUserMeasurementExists, int hardwareVersion) {
        log.debug(TAG + " didGetScaleStatusWithBatteryLevel-->batteryLevel : " + batteryLevel + ", weightThreshold : " + thresholdUnit + ", bodyFatThreshold : " + bodyFatThreshold + ", unit : " + unit + ", isUserExists :" + isRefUserExists + " , isUserReferWeightExists : " + isReferWeightExists + ", isUserMeasurementExists : " + isUserMeasurementExists + ", scaleVersion :" + hardwareVersion);

        Constants.BF800DeviceConfiguration.setLastReceivedCommand(ReceivedBF800Command.didGetScaleStatusWithBatteryLevel);
        Constants.BF800DeviceConfiguration.setDeviceUnit(unit);
        Constants.currentBatteryLevel = batteryLevel;

        // These two reported combinations cause the threshold and scheme to be written back to the
        // scale with the values given here.
        if (thresholdUnit > 1.0f && bodyFatThreshold == 2) {
            setReferDefinitionToWeightThreshold(thresholdUnit, 22f);
        }
        if (thresholdUnit == 1 && bodyFatThreshold == 1.5) {
            setReferDefinitionToWeightThreshold(thresholdUnit, 2);
        }

        // Thresholds 1, 2, and 3 or 4 map to sensitive, normal and generous detection limits. Any
        // other value keeps the previous limit.
        if (thresholdUnit == 1) {
            Constants.BF800DeviceConfiguration.setUserDetectionLimits(WeightThreshold.UD_Sensitive.getValue());
        } else if (thresholdUnit == 2) {
            Constants.BF800DeviceConfiguration.setUserDetectionLimits(WeightThreshold.UD_Normal.getValue());
        } else if (thresholdUnit == 4 | (thresholdUnit == 3)) {
            Constants.BF800DeviceConfiguration.setUserDetectionLimits(WeightThreshold.UD_Generous.getValue());
        }

        Constants.BF800DeviceConfiguration.setUserExists(isRefUserExists);
        Constants.BF800DeviceConfiguration.setBetteryLevel(batteryLevel);
        Constants.BF800DeviceConfiguration.setScaleVersion(hardwareVersion);


        // check for battery level
        if (scaleBatteriesSharedPreferences != null && !scaleBatteriesSharedPreferences.getBoolean("ScaleBattriesMsgShowAlready", false) && !Constants.isScaleBatteryDialogVisible && batteryLevel <= 5.0) {
            getNotificationInstance().post(new ScaleBatteriesEmpty());
        }

        if (currentScaleDataTransferMode == SETTINGS_MODE) {

            // update users count in Constants.BF800DeviceConfiguration
            Constants.BF800DeviceConfiguration.setNoOfUsers(Constants.BF800DeviceConfiguration.getUsersOnDevices().size());

            if (isUserMeasurementExists) {
                Constants.currentBF800User.setMeasurementExists(isUserMeasurementExists);
            }
        } else if (currentScaleDataTransferMode == BACKGROUND_MODE) {
            // In background mode, an existing user with a stored measurement has it fetched.
            // Otherwise the user's profile is read, and didGetUserInfoOfInitials may then update
            // it or disconnect.
            if (isRefUserExists) {
                if (isUserMeasurementExists) {
                    Log.d(TAG, "Uuid->" + Constants.currentBF800User.getUuid());
                    getUserMeasurements(Constants.currentBF800User.getUuid());
                } else {
                    getUserInfo(Constants.currentBF800User.getUuid());
                }
            } else {
                // A missing user is reported only when the app user has a positive uuid.
                if (Constants.currentBF800User.getUuid() > 0) {
                    getNotificationInstance().post(new UserNotFoundOnScale());
                }
            }
        } else if (currentScaleDataTransferMode == OVERVIEW_MODE) {
            if (isRefUserExists) {
                getUserInfo(Constants.currentBF800User.getUuid());
            } else {
                if (Constants.currentBF800User.getUuid() > 0) {
                    getNotificationInstance().post(new UserNotFoundOnScale());
                }
            }
        }
    }

    /**
     * This call back is provided to application to send details of the user after takeUserMeasurement command is sent
     *
     * @param status               indicates status of the command
     * @param timeStampInMs        this is a timestamp of measurement in milliseconds send by app
     * @param receivedWeightInKg   weight of the user
     * @param receivedBodyFatFat   Body Fat of the user
     */
    @Override
    public void didGetUserWithStatus(int status, long timeStampInMs, double receivedWeightInKg, float receivedBodyFatFat) {
        log.debug(TAG + " didGetUserWithStatus-->status : " + status + ", timeStamp : " + timeStampInMs + ", weight : " + receivedWeightInKg + ", bodyFat : " + receivedBodyFatFat);
    }

    /**
     * This call back is provided to application in response to the getUuids command. This is used to send list of users profile on the scale,
     * each user has a unique identification number and initial name
     *
     * @param uuids  array of uuids
     * @param initials array of initials
     * @param count  indicates number of user in the list, Each user is identified by the combination of unique number and initial name. if count==0 then no users were found
     * @param maxCount Maximum number of users can be created
     */
    @Override
    public void didGetUUIDsListOfUsers(long[] uuids, String[] initials, int count, int maxCount) {
        log.debug(TAG + " didGetUUIDsListOfUsers-->uuids : " + Arrays.toString(uuids) + ", initials : " + Arrays.toString(initials) + ", count : " + count + ", maxUsers : " + maxCount);
        // The flag and stopTimer end the periodic users list request started in didConnect.
        IsUserListReceived = true;
        stopTimer();
        // For an empty list, only the status is requested after one second. The previous users
        // list on the configuration is kept.
        if (count == 0) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (Constants.currentBF800User != null) {
                        getScaleStatusForUser(Constants.currentBF800User.getUuid());
                    }
                }
            }, 1000);
        } else {
            boolean isSelectedUserExists = false;

            // Clear previous users list
            if (Constants.BF800DeviceConfiguration != null) {
                Constants.BF800DeviceConfiguration.getUsersOnDevices().clear();
            }

            // Add user(s) to users list
            for (int i = 0; i < count; i++) {
                DeviceClientDetails details = new DeviceClientDetails();
                details.setUuid(uuids[i]);
                details.setInitial(initials[i]);

                // set 'isSelected' flag according to user id
                if (Constants.currentBF800User != null) {
                    if (details.getUuid() == Constants.currentBF800User.getUuid()) {
                        details.setIsSelected(true);
                        isSelectedUserExists = true;
                    } else {
                        details.setIsSelected(false);
                    }
                } else {
                    details.setIsSelected(false);
                }

                // add user to list
                if (Constants.BF800DeviceConfiguration != null) {
                    Constants.BF800DeviceConfiguration.getUsersOnDevices().add(details);
                }
            }

            // If the current user is not on the scale and the app is not in guest mode, the first
            // database user also found on the scale becomes the current user and is stored under
            // this relationship.
            if (!isSelectedUserExists && !Constants.IS_GUEST) {
                // get list of users from database
                ArrayList<DeviceClientDetails> lstUsers = mDeviceDataHelper.getDeviceClientDetailsForCurrentUser(Constants.USER_ID);

                // get common valid user from app and scale
                DeviceClientDetails commonUser = null;
                if (Constants.BF800DeviceConfiguration != null && lstUsers != null && lstUsers.size() > 0) {
                    for (DeviceClientDetails deviceClientDetails : lstUsers) {
                        for (DeviceClientDetails deviceClientDetails1 : Constants.BF800DeviceConfiguration.getUsersOnDevices()) {
                            if (deviceClientDetails.getUuid() == deviceClientDetails1.getUuid()) {
                                deviceClientDetails1.setIsSelected(true);
                                commonUser = deviceClientDetails;
                                break;
                            }
                        }
                        if (commonUser != null) {
                            break;
                        }
                    }
                }

                // update helper object
                if (commonUser != null && Constants.BF800DeviceConfiguration != null) {
                    commonUser.setDeviceClientRelationshipId(Constants.BF800DeviceConfiguration.getId());
                    mDeviceDataHelper.insertIntoDeviceClientDetails(commonUser);
                    Constants.currentBF800User = mDeviceDataHelper.getDeviceClientDetailsOnRelationshipId(Constants.BF800DeviceConfiguration.getId());
                }
            }
        }
        if (Constants.BF800DeviceConfiguration != null) {
            // Sorted by the natural order of DeviceClientDetails.
            Collections.sort(Constants.BF800DeviceConfiguration.getUsersOnDevices());
        }
        GetUsersList getUsersList = new GetUsersList(count);
        getNotificationInstance().post(getUsersList);
    }

    /**
     * This call back is provided to application after getUserMeasurements command is sent. This is used to get the timestamps and weight measurements made for a specific user
     *
     * @param timeStampInMs array of timestamp of each measurement in milliseconds
     * @param weightInKg    array of weight in Kg of each measurement
     * @param impedance     array of impedance of each measurement
     * @param bmi           array of BMI of each measurement
     * @param bodyFat       array of body Fat of each measurement
     * @param waterPct      array of percentage of water
     * @param musclePct     array of percentage of muscle
     * @param boneKg        array of weight of bone of each measurement
     * @param bmr           array of metabolism at rest of each measurement
     * @param amr           array of metabolism with physical activity of each measurement
     * @param count         indicates number of measurement for the specified user. if count==0 then no measurements were found
     */
    @Override
    public void didGetUserMeasurementsTimeStamps(long[] timeStampInMs, double[] weightInKg, int[] impedance, float[] bmi, float[] bodyFat, float[] waterPct, float[] musclePct, float[] boneKg, int[] bmr, int[] amr, int count) {
        log.debug(TAG + " didGetUserMeasurementsTimeStamps-->timeStamps : " + Arrays.toString(timeStampInMs) + ", weights : " + Arrays.toString(weightInKg) + ", impedances : " + Arrays.toString(impedance) + ", bmis : " + Arrays.toString(bmi) + ", bodyFats : " + Arrays.toString(bodyFat) + ", waters : " + Arrays.toString(waterPct) + ", muscles : " + Arrays.toString(musclePct) + ", boneMasses : " + Arrays.toString(boneKg) + ", bmrs : " + Arrays.toString(bmr) + ", amrs : " + Arrays.toString(amr) + ", count : " + count);
        if (count > 0) {
            // insert scale measurements
            ArrayList<ContentValues> lstScaleMeasurements = new ArrayList<>();
            // Every array must hold at least count entries. Weights are rounded to one decimal
            // place, so 72.46 becomes 72.5.
            for (int i = 0; i < count; i++) {
                // Weights are rounded to one decimal place before storing, so 72.46 becomes 72.5.
                lstScaleMeasurements.add(getScaleMeasurementRecord(timeStampInMs[i], Math.round(weightInKg[i] * 10.0) / 10.0, impedance[i], bmi[i], bodyFat[i], waterPct[i], musclePct[i], boneKg[i], bmr[i], amr[i], Constants.USER_ID));

                // check and show battery level notification
                if (scaleBatteriesSharedPreferences != null && !scaleBatteriesSharedPreferences.getBoolean("ScaleBattriesMsgShowAlready", false) && !Constants.isScaleBatteryDialogVisible) {
                    ScaleMeasurement lastRecord = null;
                    if (mScaleDataHelper != null) {
                        // The last stored record is read before the batch insert. Every
                        // measurement in the batch is therefore compared with the record stored
                        // before this sync.
                        lastRecord = mScaleDataHelper.getLastScaleMeasurementImpedence();
                    }
                    if (lastRecord != null) {
                        boolean isBatteryDialogVisible = Utilities.isBatteryLevelDialogNeedToShow(bodyFat[i], impedance[i], lastRecord);
                        Log.d(TAG, "didGetUserMeasurementsTimeStamps :: BatteryLevel : " + Constants.currentBatteryLevel + " ::  BodyFat : " + bodyFat[i] + " :: CurrentImpedance : " + impedance[i] + " :: LastRecordImpedence : " + lastRecord.getImpedance() + " :: IsBatteryLevelDialogShow : " + isBatteryDialogVisible);
                        if (isBatteryDialogVisible)
                            getNotificationInstance().post(new ScaleBatteriesLow());
                    }
                } else {
                    Log.d(TAG, "didGetUserMeasurementsTimeStamps :: scale battery level msg already show");
                }
            }
            // The whole batch is inserted at once. A result above 0 counts as success.
            int result = mScaleDataHelper.insertScaleMeasurementRecord(lstScaleMeasurements);
            if (result > 0) {
                // update last scale connection time
                if (sharedPreferences != null) {
                    BleConstants.lastConnectionTimeStamp = new Date().getTime();
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putLong("LastConnectionTimeStamp", BleConstants.lastConnectionTimeStamp);
                    editor.commit();
                }
                // delete measurements from scale
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (Constants.currentBF800User != null) {
                            deleteUserMeasurements(Constants.currentBF800User.getUuid());
                        }
                    }
                }, 1000);

                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (currentScaleDataTransferMode == BACKGROUND_MODE) {
                            disconnectDevice();
                            startScanning(); // start scanning
                        }
                    }
                }, 3000);

                // This flag makes the delete acknowledgement (command 67) request the scale status
                // in overview mode.
                isFromUserMeasurementsTimeStamps = true;

                // set scale gauge update flag
                Constants.UPDATE_GEWICHT_GUAGE = true;

                //set Weight Graph update flag
                Constants.isGewichtGraphNeedToUpdate = true;

                // set Weight Record update flag
                Constants.isGewichtRecordAddedOrUpdated = true;

                getNotificationInstance().post(new MeasurementInsert(mScaleDataHelper.getScaleMeasurementIds()));

                OverviewDataUpdateEvent event = new OverviewDataUpdateEvent();
                event.setScaleDataUpdated(true);
                getNotificationInstance().post(event);
                UpdateWeightLandscapeEvent updateWeightLandscapeEvent = new UpdateWeightLandscapeEvent();
                getNotificationInstance().post(updateWeightLandscapeEvent);
            } else {
                log.debug(TAG + " Error while inserting data - didGetUserMeasurementsTimeStamps");
            }
        } else {
            // With no measurements, background mode ends the session and overview mode asks for
            // the status again.
            if (currentScaleDataTransferMode == BACKGROUND_MODE) {
                forceDisconnect();
            } else if (currentScaleDataTransferMode == OVERVIEW_MODE) {
                // get scale status
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getScaleStatusForUser(Constants.currentBF800User.getUuid());
                    }
                }, 1000);
            }
        }
    }

    /**
     * This call back is provided to application after getUnknownMeasurements command is sent. This is used to get the measurement which not belongs to any user
     *
     * @param measurementId   array of unique ID of each measurement
     * @param timestamps  array of timestamp of each measurement in milliseconds
     * @param weight      array of weight in Kg of each measurement
     * @param bfsuUnknownParam array of impedances
     * @param count       indicates number of unknown measurement
     */
    @Override
    public void didGetUnknownMeasurementsIDs(int[] measurementId, long[] timestamps, double[] weight, int[] bfsuUnknownParam, int count) {
        log.debug(TAG + " didGetUnknownMeasurementsIDs-->measurementIds : " + Arrays.toString(measurementId) + ", timeStamps : " + Arrays.toString(timestamps) + ", weights : " + Arrays.toString(weight) + ", impedances : " + Arrays.toString(bfsuUnknownParam) + ", count :" + count);
        List<ScaleMeasurement> scaleMeasurements = new ArrayList<>();
        // Every array must hold at least count entries. Weights are rounded to one decimal place,
        // so 80.04 becomes 80.0.
        for (int i = 0; i < count; i++) {
            ScaleMeasurement scaleMeasurement = new ScaleMeasurement();
            scaleMeasurement.setScaleMeasurementID(measurementId[i]);
            // Both date fields hold Date.toString() of the timestamp in the default time zone.
            scaleMeasurement.setMeasurementDate(new Date(timestamps[i]).toString());
            scaleMeasurement.setMeasurementTimeWithDate(new Date(timestamps[i]).toString());
            scaleMeasurement.setMeasurementTimeStamp(timestamps[i]);
            scaleMeasurement.setWeightKg((float) (Math.round(weight[i] * 10.0) / 10.0));
            scaleMeasurement.setImpedances(bfsuUnknownParam[i]);
            scaleMeasurements.add(scaleMeasurement);
        }
        // sort scale measurements
        Collections.sort(scaleMeasurements);
        // The sorted list replaces the unknown measurements held on the configuration.
        Constants.BF800DeviceConfiguration.setUnknownMeasurements(scaleMeasurements);
        UnknownMeasurementReceived unknownMeasurementReceived = new UnknownMeasurementReceived(count);
        getNotificationInstance().post(unknownMeasurementReceived);
    }

    /**
     * This call back is provided to application after assignMeasurementToUser command is sent. This is used to get the details of a measurement which belongs to an user
     *
     * @param timestamps timestamp of measurement in milliseconds
     * @param weight     weight in Kg of the measurement
     * @param impedance  impedance of the measurement
     * @param bmi        BMI of the measurement
     * @param bodyFat    body fat of the measurement
     * @param waterPct   percentage of water
     * @param musclePct  percentage of muscle
     * @param boneKg     weight of bone of the measurement
     * @param bmr        metabolism at rest of the measurement
     * @param amr        metabolism with physical activity of the measurement
     */
    @Override
    public void didAssignMeasurementFromtimeStamp(long timestamps, double weight, int impedance, float bmi, float bodyFat, float waterPct, float musclePct, float boneKg, int bmr, int amr) {
        log.debug(TAG + " didAssignMeasurementFromtimeStamp-->timeStamp : " + timestamps + ", weight :" + weight + ", impedance : " + impedance + ", bmi : " + bmi + ", bodyFat : " + bodyFat + ", water : " + waterPct + ", muscle : " + musclePct + ", boneMass : " + boneKg + ", bmr : " + bmr + ", amr : " + amr);

        ContentValues contentValues = null;
        // Without impedance, body composition values are passed as 0, which
        // getScaleMeasurementRecord leaves out of the row.
        if (impedance == 0) {
            contentValues = getScaleMeasurementRecord(timestamps, (Math.round(weight * 10.0) / 10.0), impedance, bmi, 0, 0, 0, 0, bmr, amr, Constants.USER_ID);
        } else {
            contentValues = getScaleMeasurementRecord(timestamps, (Math.round(weight * 10.0) / 10.0), impedance, bmi, bodyFat, waterPct, musclePct, boneKg, bmr, amr, Constants.USER_ID);
        }

        // The last record is read before the insert, so the battery check compares against the
        // previous measurement.
        ScaleMeasurement lastRecord = null;
        if (mScaleDataHelper != null) {
            lastRecord = mScaleDataHelper.getLastScaleMeasurementImpedence();
        }

        int result = mScaleDataHelper.insertScaleMeasurementRecord(contentValues);
        if (result > 0) {
            //start manage history task
            mScaleDataHelper.manageHistory(result);
            Date date = new Date(timestamps);
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            String measurementDate = simpleDateFormat.format(date);
            mScaleDataHelper.reCalculateAverages(Constants.USER_ID, measurementDate, measurementDate);
            // check and show battery level notification
            if (scaleBatteriesSharedPreferences != null && !scaleBatteriesSharedPreferences.getBoolean("ScaleBattriesMsgShowAlready", false) && !Constants.isScaleBatteryDialogVisible) {
                if (lastRecord != null) {
                    boolean isBatteryDialogVisible = Utilities.isBatteryLevelDialogNeedToShow(bodyFat, impedance, lastRecord);
                    Log.d(TAG, "didAssignMeasurementFromtimeStamp :: BatteryLevel : " + Constants.currentBatteryLevel + " :: BodyFat : " + bodyFat + " :: CurrentImpedance : " + impedance + " :: LastRecordImpedence : " + lastRecord.getImpedance() + " :: IsBatteryLevelDialogShow : " + isBatteryDialogVisible);
                    if (isBatteryDialogVisible)
                        getNotificationInstance().post(new ScaleBatteriesLow());
                }
            } else {
                Log.d(TAG, "didAssignMeasurementFromtimeStamp :: scale battery level msg already show");
            }

            // set scale gauge update flag
            Constants.UPDATE_GEWICHT_GUAGE = true;

            //set Weight Graph update flag
            Constants.isGewichtGraphNeedToUpdate = true;

            // set Weight Record update flag
            Constants.isGewichtRecordAddedOrUpdated = true;

        } else {
            log.debug(TAG + " Error while inserting data - didAssignMeasurementFromtimeStamp");
        }
        // These events are posted whatever the insert result was.
        MeasurementReceived measurementReceived = new MeasurementReceived((int) timestamps);
        getNotificationInstance().post(measurementReceived);
        getNotificationInstance().post(new MeasurementInsert(new ArrayList<>(Arrays.asList(result))));
    }

    private ContentValues getScaleMeasurementRecord(long timeStampInMs, double weightInKg, int impedance, double bmi, double bodyFat, double waterPct, double musclePct, double boneKg, int bmr, int amr, int _userId) {
        log.debug(TAG + " getScaleMeasurementRecord-->timeStamp : " + timeStampInMs + ", weight :" + weightInKg + ", impedance : " + impedance + ", bmi : " + bmi + ", bodyFat : " + bodyFat + ", water : " + waterPct + ", muscle : " + musclePct + ", boneMass : " + boneKg + ", bmr : " + bmr + ", amr : " + amr + ", UserId : " + _userId);
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

        // Date and time columns use the default time zone, while GlobalTime is written in UTC.
        Date measurementTime = new Date(timeStampInMs);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(measurementTime);
        // timestamps before the year 2000 are replaced by the current time
        if (calendar.get(Calendar.YEAR) < 2000) {
            measurementTime = new Date();
        }

        String strMeasurementDate = simpleDateFormat.format(measurementTime);

        simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        String strMeasurementTime = simpleDateFormat.format(measurementTime);

        String strUpdatedDate = simpleDateFormat.format(new Date());

        int scaleRecordCount = mScaleDataHelper.getScaleMeasurementMaxValue();
        // Source joins app type and version, app device id, "SCM" and a record number derived from
        // the current maximum record value.
        String source = Constants.APP_TYPE_AND_VERSION + Constants.APP_DEVICE_ID + "SCM" + Utilities.getRecordNumber(scaleRecordCount);
        simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.getDefault());
        String strCreatedDate = simpleDateFormat.format(new Date());

        simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.getDefault());
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        String strGlobalTime = simpleDateFormat.format(new Date());

        log.debug(TAG + " Date :" + strMeasurementTime + ", weight:" + weightInKg + ", impedance:" + impedance + ", bmi:" + bmi + ", bodyFat:" + bodyFat + ", water:" + waterPct + ", muscle:" + musclePct + ", boneMass:" + boneKg + "bmr:" + bmr + ", amr:" + amr);

        ContentValues updateTableValue = new ContentValues();
        updateTableValue.put("UserId", _userId);
        updateTableValue.put("MeasurementDate", strMeasurementDate);
        updateTableValue.put("MeasurementTime", strMeasurementTime);
        updateTableValue.put("UpdatedDate", strUpdatedDate);
        updateTableValue.put("WeightKg", weightInKg);
        updateTableValue.put("WeightPound", Utilities.convertKgToPound(weightInKg, true));
        // Body composition values are stored only when positive, so a 0 leaves the column unset
        // instead of storing zero.
        if (bodyFat > 0) {
            updateTableValue.put("BodyFatPct", bodyFat);
        }
        if (waterPct > 0) {
            updateTableValue.put("WaterPct", waterPct);
        }
        if (musclePct > 0) {
            updateTableValue.put("MusclePct", musclePct);
        }
        if (boneKg > 0) {
            updateTableValue.put("BoneMassKg", boneKg);
            updateTableValue.put("BoneMassPound", Utilities.convertKgToPound(boneKg, true));
        }
        updateTableValue.put("BMI", bmi);
        updateTableValue.put("BMRKCal", bmr);
        updateTableValue.put("AMRKCal", amr);
        updateTableValue.put("CreatedDate", strCreatedDate);
        updateTableValue.put("GlobalTime", strGlobalTime);
        // Both Constants.currentBF800User and Constants.BF800DeviceConfiguration must be set
        // before this is called.
        updateTableValue.put("ActivityGrade", Constants.currentBF800User.getActivityLevel());
        updateTableValue.put("IncludeInGraph", true);
        updateTableValue.put("IsAddedManually", false);
        updateTableValue.put("IsUpdatedManually", false);
        updateTableValue.put("Impedance", impedance);
        updateTableValue.put("Source", source);
        updateTableValue.put("DeviceId", Constants.BF800DeviceConfiguration.getDeviceId());
        updateTableValue.put("DeviceClientRelationshipId", Constants.BF800DeviceConfiguration.getId());
        return updateTableValue;
    }

    /**
     * This call back is used to send last measurement i.e. the current measurement done by a user [user only needs to place on the scale]
     *
     * @param timeStampInMs timestamp of measurement in milliseconds
     * @param weightInKg    weight in Kg of the measurement
     * @param impedance     impedance of the measurement
     * @param bmi           BMI of the measurement
     * @param bodyFat       body Fat of the measurement
     * @param waterPct      percentage of water
     * @param musclePct     percentage of muscle
     * @param boneKg        weight of bone of the measurement
     * @param bmr           metabolism at rest of the measurement
     * @param amr           metabolism with physical activity of the measurement
     * @param uuid          unique ID of user
     * @param status        indicates status of the command
     */
    @Override
    public void didFinishMeasurementOnTimestamp(long timeStampInMs, double weightInKg, int impedance, float bmi, float bodyFat, float waterPct, float musclePct, float boneKg, int bmr, int amr, long uuid, int status) {
        log.debug(TAG + " didFinishMeasurementOnTimestamp-->timeStamp : " + timeStampInMs + ", weight :" + weightInKg + ", impedance : " + impedance + ", bmi : " + bmi + ", bodyFat : " + bodyFat + ", water : " + waterPct + ", muscle : " + musclePct + ", boneMass : " + boneKg + ", bmr : " + bmr + ", amr : " + amr + ", uuid : " + uuid + ", status : " + status);
        // The last command is recorded so that a following disconnect or scale sleep ends the
        // measurement.
        Constants.BF800DeviceConfiguration.setLastReceivedCommand(ReceivedBF800Command.didFinishMeasurementOnTimestamp);

        // round off weight
        weightInKg = Math.round(weightInKg * 10.0) / 10.0;
        // round off BMI
        bmi = (float) (Math.round(bmi * 10.0) / 10.0);
        // round off Body Fat
        bodyFat = (float) (Math.round(bodyFat * 10.0) / 10.0);
        // round off Water
        waterPct = (float) (Math.round(waterPct * 10.0) / 10.0);
        // round off Muscle
        musclePct = (float) (Math.round(musclePct * 10.0) / 10.0);
        // round off Bone Weight
        boneKg = (float) (Math.round(boneKg * 10.0) / 10.0);

        // A uuid of 0 marks a measurement the scale holds as unknown. The counter stops at 20: 19
        // becomes 20, and 20 stays 20.
        if (uuid == 0) {
            int count = Constants.BF800DeviceConfiguration.getUnknownMeasurementCounts();
            if (count < 20) {
                Constants.BF800DeviceConfiguration.setUnknownMeasurementCounts(count + 1);
            }
            UnknownMeasurementsReceived unknownMeasurementsReceived = new UnknownMeasurementsReceived((int) uuid);
            getNotificationInstance().post(unknownMeasurementsReceived);
        } else if (uuid == Constants.currentBF800User.getUuid()) {
            ContentValues contentValues = getScaleMeasurementRecord(timeStampInMs, weightInKg, impedance, bmi, bodyFat, waterPct, musclePct, boneKg, bmr, amr, Constants.USER_ID);

            ScaleMeasurement lastRecord = null;
            if (mScaleDataHelper != null) {
                lastRecord = mScaleDataHelper.getLastScaleMeasurementImpedence();
            }

            int result = mScaleDataHelper.insertScaleMeasurementRecord(contentValues);
            if (result > 0) {
                // check and show battery level notification
                if (scaleBatteriesSharedPreferences != null && !scaleBatteriesSharedPreferences.getBoolean("ScaleBattriesMsgShowAlready", false) && !Constants.isScaleBatteryDialogVisible) {
                    if (lastRecord != null) {
                        boolean isBatteryDialogVisible = Utilities.isBatteryLevelDialogNeedToShow(bodyFat, impedance, lastRecord);
                        Log.d(TAG, "didFinishMeasurementOnTimestamp :: BatteryLevel : " + Constants.currentBatteryLevel + " :: BodyFat : " + bodyFat + " :: CurrentImpedance : " + impedance + " :: LastRecordImpedence : " + lastRecord.getImpedance() + " :: IsBatteryLevelDialogShow : " + isBatteryDialogVisible);
                        if (isBatteryDialogVisible)
                            getNotificationInstance().post(new ScaleBatteriesLow());
                    }
                } else {
                    Log.d(TAG, "didFinishMeasurementOnTimestamp :: scale battery level msg already show");
                }

                // update last scale connection time
                if (sharedPreferences != null) {
                    BleConstants.lastConnectionTimeStamp = new Date().getTime();
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putLong("LastConnectionTimeStamp", BleConstants.lastConnectionTimeStamp);
                    editor.commit();
                }

                // The stored measurement is deleted from the scale one second after a successful
                // insert.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (Constants.currentBF800User != null) {
                            deleteUserMeasurements(Constants.currentBF800User.getUuid());
                        }
                    }
                }, 1000);

                //start manage history task
                mScaleDataHelper.manageHistory(result);
                Date date = new Date(timeStampInMs);
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                String measurementDate = simpleDateFormat.format(date);
                mScaleDataHelper.reCalculateAverages(Constants.USER_ID, measurementDate, measurementDate);
            } else {
                log.debug(TAG + " Error while inserting data - didFinishMeasurementOnTimestamp");
            }

            // set scale gauge update flag

            Constants.UPDATE_GEWICHT_GUAGE = true;
            //set Weight Graph update flag
            Constants.isGewichtGraphNeedToUpdate = true;
            // set Weight Record update flag
            Constants.isGewichtRecordAddedOrUpdated = true;

            // notify listeners to update views after data received
            OverviewDataUpdateEvent overviewDataUpdateEvent = new OverviewDataUpdateEvent();
            overviewDataUpdateEvent.setScaleDataUpdated(true);
            getNotificationInstance().post(overviewDataUpdateEvent);

            MeasurementReceived measurementReceived = new MeasurementReceived();
            getNotificationInstance().post(measurementReceived);
            getNotificationInstance().post(new MeasurementInsert(new ArrayList<>(Arrays.asList(result))));
        } else {
            log.debug(TAG + String.format("Measurement are not taken for this user UUID in app %d, UUID in Scale %d", Constants.currentBF800User.getUuid(), uuid));
            MeasurementCompleted measurementCompleted = new MeasurementCompleted();
            getNotificationInstance().post(measurementCompleted);
        }
    }

    /**
     * This call back is provided to send the current live weight
     *
     * @param weightInKg      weight in Kg of the measurement
     * @param isWeightStable indicates when weight is stable or more than zero is handed over
     */
    @Override
    public void didGetLiveWeight(double weightInKg, boolean isWeightStable) {
        log.debug(TAG + " didGetLiveWeight-->weight : " + weightInKg + ", isWeightFixed -> " + isWeightStable);
        // The last command is recorded so that didDisconnect and didGetScaleSleepWithStatus can
        // turn the end of live weight updates into MeasurementCompleted.
        Constants.BF800DeviceConfiguration.setLastReceivedCommand(ReceivedBF800Command.didGetLiveWeight);
        // Rounded to one decimal place, so 80.06 becomes 80.1.
        weightInKg = Math.round(weightInKg * 10.0) / 10.0;
        GetLiveWeight getLiveWeight = new GetLiveWeight(weightInKg, isWeightStable);
        getNotificationInstance().post(getLiveWeight);
    }

    /**
     * This call back is a state message send by the scale about its sleep mode
     *
     * @param status true if the scale is sleeping, otherwise false
     */
    @Override
    public void didGetScaleSleepWithStatus(boolean status) {
        log.debug(TAG + " didGetScaleSleepWithStatus-->status : " + status);
        // The three checks are independent and may all apply to one sleep message.
        if (status && Constants.BF800DeviceConfiguration.getLastReceivedCommand() == ReceivedBF800Command.didGetLiveWeight) {
            MeasurementCompleted measurementCompleted = new MeasurementCompleted();
            getNotificationInstance().post(measurementCompleted);

        }
        if (status && Constants.BF800DeviceConfiguration.getLastReceivedCommand() == ReceivedBF800Command.getUserMeasurements) {
            // Scale sleep while measurements were requested ends the session.
            forceDisconnect();
        }
        // If the scale sleeps while a status request has had no reply, the request is repeated
        // after one second.
        if (status && Constants.BF800DeviceConfiguration.getLastSendCommand() == SentBF800Command.getScaleStatusForUser && Constants.BF800DeviceConfiguration.getLastReceivedCommand() != ReceivedBF800Command.didGetScaleStatusWithBatteryLevel) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (Constants.currentBF800User != null) {
                        getScaleStatusForUser(Constants.currentBF800User.getUuid());
                    }
                }
            }, 1000);
        }
    }

    /**
     * This call back is provided to application after getUserInfo command is sent. This is used to get the user information like initials, dob, height, gender, physical activity level and status
     *
     * @param initial   users's Initial
     * @param dob       users's Date of birth
     * @param height    users's height in centimeter
     * @param gender    users's gender
     * @param activityLevel physical activity level selected in the setting
     * @param status    users's status
     */
    @Override
    public void didGetUserInfoOfInitials(String initial, int[] dob, int height, char gender, int activityLevel, int status) {
        log.debug(TAG + " didGetUserInfoOfInitials-->initial : " + initial + ", birthDate : " + Arrays.toString(dob) + ", height : " + height + ", gender : " + gender + ", activityIndex : " + activityLevel + ", status : " + status + " : currentScaleDataTransferMode : " + currentScaleDataTransferMode);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.getDefault());
        // ".000" is appended to a birth date of 19 characters or fewer so that the millisecond
        // pattern can parse it. For example, 1980-05-12T00:00:00 becomes 1980-05-12T00:00:00.000.
        if (Constants.currentBF800User != null && Constants.currentBF800User.getDob() != null && Constants.currentBF800User.getDob().length() <= 19) {
            Constants.currentBF800User.setDob(Constants.currentBF800User.getDob() + ".000");
        }
        if (currentScaleDataTransferMode == SETTINGS_MODE) {
            // In settings mode, entries are matched by initial. The current user's entry takes the
            // app profile, and other entries take the values reported by the scale.
            for (DeviceClientDetails deviceClientDetails : Constants.BF800DeviceConfiguration.getUsersOnDevices()) {
                if (deviceClientDetails.getInitial().equals(initial)) {

                    if (Constants.currentBF800User.getInitial().equals(deviceClientDetails.getInitial())) {
                        deviceClientDetails.setHeight(Constants.HeightCM);
                        deviceClientDetails.setGender(Constants.Gender);
                        deviceClientDetails.setDob(Constants.DOB);
                    } else {
                        deviceClientDetails.setHeight(height);
                        // 'F' becomes 2, and any other character becomes 1.
                        deviceClientDetails.setGender(gender == 'F' ? 2 : 1);
                        Calendar calendar = Calendar.getInstance();
                        // dob[1] is treated as a 1-based month, so 5 is set as Calendar.MAY (4).
                        calendar.set(dob[0], dob[1] - 1, dob[2]);
                        deviceClientDetails.setDob(sdf.format(calendar.getTime()));
                    }
                    deviceClientDetails.setActivityLevel(activityLevel);
                    deviceClientDetails.setStatus(status);
                }
                if (Constants.currentBF800User != null && Constants.currentBF800User.getInitial().equals(deviceClientDetails.getInitial())) {
                    int heightInCm = Constants.currentBF800User.getHeight();
                    // genderToInt holds the character code of 'M' or 'F', so it can be compared
                    // with the char gender.
                    int genderToInt = 'M';
                    if (Constants.currentBF800User.getGender() == 1) {
                        genderToInt = 'M';
                    } else {
                        genderToInt = 'F';
                    }
                    int[] dobToIntArray = new int[3];
                    try {
                        Date strDate = sdf.parse(Constants.currentBF800User.getDob());
                        Calendar calendar = Calendar.getInstance();
                        calendar.setTime(strDate);
                        dobToIntArray[0] = calendar.get(Calendar.YEAR);
                        dobToIntArray[1] = calendar.get(Calendar.MONTH) + 1;
                        dobToIntArray[2] = calendar.get(Calendar.DATE);
                        // The app profile is written to the scale when any field differs.
                        if (heightInCm != height || genderToInt != gender || dobToIntArray[0] != dob[0] || dobToIntArray[1] != dob[1] || dobToIntArray[2] != dob[2]) {
                            updateUser(Constants.currentBF800User.getUuid(), initial, dobToIntArray, heightInCm, (char) genderToInt, activityLevel);
                        }
                    } catch (Exception e) {
                        log.error("Unable to parse date", e);
                        e.printStackTrace();
                    }
                }
            }
            AllInfoReceived allInfoReceived = new AllInfoReceived();
            getNotificationInstance().post(allInfoReceived);
        } else if (currentScaleDataTransferMode == BACKGROUND_MODE || currentScaleDataTransferMode == OVERVIEW_MODE) {
            // In background and overview modes, the profile from Constants is compared with the
            // scale's profile. A difference triggers updateUser, whose acknowledgement closes a
            // background connection. Equal profiles close a background connection here.
            int heightInCm = Constants.HeightCM;
            int genderToInt = 'M';
            if (Constants.Gender == 1) {
                genderToInt = 'M';
            } else {
                genderToInt = 'F';
            }
            int[] dobToIntArray = new int[3];
            try {
                Date strDate = sdf.parse(Constants.DOB);
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(strDate);
                dobToIntArray[0] = calendar.get(Calendar.YEAR);
                dobToIntArray[1] = calendar.get(Calendar.MONTH) + 1;
                dobToIntArray[2] = calendar.get(Calendar.DATE);
                if (heightInCm != height || genderToInt != gender || dobToIntArray[0] != dob[0] || dobToIntArray[1] != dob[1] || dobToIntArray[2] != dob[2]) {
                    updateUser(Constants.currentBF800User.getUuid(), initial, dobToIntArray, heightInCm, (char) genderToInt, activityLevel);
                } else if (currentScaleDataTransferMode == BACKGROUND_MODE) {
                    log.debug(TAG + " didGetUserInfoOfInitials : currentScaleDataTransferMode : " + currentScaleDataTransferMode + " : forceDisconnect()");
                    forceDisconnect();
                }
            } catch (Exception e) {
                log.error(TAG + " Unable to parse date " + e.getMessage());
            }
        } else {
            UserInfoReceived userInfoReceived = new UserInfoReceived();
            userInfoReceived.setInitial(initial);
            userInfoReceived.setActivityIndex(activityLevel);
            userInfoReceived.setBirthDate(dob);
            userInfoReceived.setGender(gender);
            userInfoReceived.setHeight(height);
            userInfoReceived.setStatus(status);
            getNotificationInstance().post(userInfoReceived);
        }
    }

    /**
     * This call back is provided to application after getRemoteTimeStamp command is sent. This is used to get timestamp from the scale
     *
     * @param timeStamp timestamp value from the scale
     */
    @Override
    public void didGetRemoteTimeStamp(long timeStamp) {
        log.debug(TAG + " didGetRemoteTimeStamp-->timeStamp : " + timeStamp);
        ReceivedRemoteTimeStamp receivedRemoteTimeStamp = new ReceivedRemoteTimeStamp(timeStamp);
        getNotificationInstance().post(receivedRemoteTimeStamp);
    }

    /**
     * This call back is provided to application after getTxPower command is sent. This is used to get power transmission value from the scale
     *
     * @param power power transmission value
     */
    @Override
    public void didGetTxPower(int power) {
        log.debug(TAG + " didGetTxPower-->txPower : " + power);
    }

    /**
     * This call back is provided to application after getSlowAdvertisementInterval command is sent. This is used to get the advertisement interval of the device.
     *
     * @param milliSeconds time interval in milliseconds
     */
    @Override
    public void didGetSlowAdvertisementInterval(int milliSeconds) {
        log.debug(TAG + " didGetSlowAdvertisementInterval-->interval : " + milliSeconds);
        PowerSavingMode powerSavingMode = new PowerSavingMode(milliSeconds);
        getNotificationInstance().post(powerSavingMode);
    }

    /**
     * This call back is provided to application when data is received from the device.
     *
     * @param data   data received from the device
     * @param length length of data which device sent
     */
    @Override
    public void onIncomingData(byte data, int length) {
        log.debug(TAG + " onIncomingData-->data : " + data + ", length : " + length);
    }

    /**
     * This call back is provided to application after getModuleVersion command is sent. This is used to get version of the scale module
     *
     * @param moduleVersion version of the scale module
     */
    @Override
    public void didGetModuleVersion(float moduleVersion) {
        ModuleVersionReceived moduleVersionReceived = new ModuleVersionReceived(moduleVersion);
        getNotificationInstance().post(moduleVersionReceived);
        Constants.BF800DeviceConfiguration.setFirmwareVersion(moduleVersion);
        log.debug(TAG + " didGetModuleVersion-->moduleVersion : " + moduleVersion);
    }


    /**
     * This method is used to indicate Scanning is started
     */
    @Override
    public void onScanningStarted() {
        log.debug(TAG + " onScanningStarted");
        ScanningStarted scanningStarted = new ScanningStarted();
        getNotificationInstance().post(scanningStarted);
    }

    /**
     * This method is used to indicate Scanning is stopped
     */
    @Override
    public void onScanningStopped() {
        log.debug(TAG + " onScanningStopped");
        ScanningStopped scanningStopped = new ScanningStopped();
        getNotificationInstance().post(scanningStopped);
    }

    /**
     * This method is used to indicate Scale device is disconnected
     */
    @Override
    public void onScaleDeviceDisconnected() {
        log.debug(TAG + " onScaleDeviceDisconnected");
    }

    /**
     * This method is used to indicate Scale device is connected
     *
     * @param bluetoothDevice This parameter indicates the bluetooth device for which callback is provided
     */
    @Override
    public void onScaleDeviceConnected(BluetoothDevice bluetoothDevice) {
        log.debug(TAG + " onScaleDeviceConnected-->device : " + bluetoothDevice.getName() + ", device's MacAddress : " + bluetoothDevice.getAddress());
    }

    /**
     * This callback is provided to application when Scale device is founded
     *
     * @param device  The detected Bluetooth device
     * @param rssi                  The RSSI value for the remote device
     * @param advertisementRecords  a list of advertisement elements
     * @param pairingBit            pairing bit
     */
    @Override
    public void onScaleDeviceFound(BluetoothDevice device, int rssi, List<AdvertisementRecord> advertisementRecords, boolean pairingBit) {
        log.debug(TAG + " onScaleDeviceFound-->device : " + device.getName() + ", rssi : " + rssi + ", records : " + advertisementRecords.size());

        ScaleDeviceFound scaleDeviceFound = new ScaleDeviceFound(device, rssi, advertisementRecords, false, pairingBit);
        getNotificationInstance().post(scaleDeviceFound);
    }

    private int getCurrentScaleDeviceId(String deviceName) {
        int deviceId = 0;
        String category = mDeviceDataHelper.getDeviceCategoryByDeviceName(deviceName);
        // Any category containing SBF75 gives its id. A null or empty category, or any other
        // category, gives 0.
        if (category != null && category.length() > 0 && category.contains("SBF75")) {
            deviceId = HealthForYouDeviceId.SBF75.getValue();
        }
        return deviceId;
    }

    //////////////////////////////////////////////////////////////////////////////////////////////
    //						BODYFAT MODE ENDS
    //////////////////////////////////////////////////////////////////////////////////////////////

    //////////////////////////////////////////////////////////////////////////////////////////////
    //						Sensor MODE STARTS
    //////////////////////////////////////////////////////////////////////////////////////////////

    /**
     * This callback is provided to application when BLE is not enabled. Bluetooth is enabled
     * again after a short delay and a disconnect notification is posted.
     *
     * @param bluetoothAdapter The Android BluetoothAdapter instance
     */
    @Override
    public void onEnableBluetooth(final BluetoothAdapter bluetoothAdapter) {
        Log.d(TAG, "onConnectionStateChange-->inside onEnableBluetooth : " + bluetoothAdapter.isEnabled());
        // Bluetooth is enabled again after 500 ms on the main looper. The connection count is
        // reset and a disconnect event is posted.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                BleConstants.connectedDevices = 0;
                bluetoothAdapter.enable();
                log.debug(TAG + " onEnableBluetooth-->isEnabled : " + bluetoothAdapter.isEnabled());
                getNotificationInstance().post(new DeviceDisconnected());
            }
        }, 500);
    }

    /**
     * This callback is provided to application when Temperature device has disconnected
     */
    @Override
    public void onTemperatureDeviceDisconnected(BluetoothDevice deviceName, ArrayList<TemperatureMeasurement> dataReceived) {
        // The flag is cleared first, so the next scan result may connect again.
        BleConstants.mIsTemperatureDeviceConnected = false;
        Constants.TEMPERATURE_FORMAT = BleConstants.TEMPERATURE_FORMAT;
        // Measurements are inserted only when the list is non-empty. A fresh helper is created for
        // the insert.
        if (dataReceived != null && dataReceived.size() > 0) {
            log.debug(TAG + " onTemperatureDeviceDisconnected-->onTemperatureDeviceDisconnected : " + dataReceived.size());
            mTemperatureDataHelper = new TemperatureDataHelper(mContext);
            mTemperatureDataHelper.insertTemperatureMeasurementsFromSlaveDevice(dataReceived, mContext, deviceName.getName());
        }
        if (sharedPreferences != null) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean("pref_connection_status_temperature", false);
            editor.apply();
        }
        getNotificationInstance().post(new TemperatureDeviceDisconnected());
        OverviewDataUpdateEvent event = new OverviewDataUpdateEvent();
        event.setTemperatureDataUpdated(true);
        getNotificationInstance().post(event);
    }

    /**
     * This method is used to indicate Temperature device is connected
     *
     * @param bluetoothDevice This parameter indicates the bluetooth device for which callback is provided
     */
    @Override
    public void onTemperatureDeviceConnected(BluetoothDevice bluetoothDevice) {
        log.debug(TAG + " onSFTDeviceConnected-->device : " + bluetoothDevice.getName() + "device's MacAddress :" + bluetoothDevice.getAddress());

        if (sharedPreferences != null) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putLong("pref_last_connection_timestamp_temperature", new Date().getTime());
            editor.putString("pref_last_connected_device_name_temperature", bluetoothDevice.getName());
            editor.putString("pref_last_connected_device_mac_temperature", bluetoothDevice.getAddress());
            editor.putBoolean("pref_connection_status_temperature", true);
            editor.commit();
        }
        // The bonded event is posted only for devices already bonded.
        if (bluetoothDevice.getBondState() == BluetoothDevice.BOND_BONDED) {
            getNotificationInstance().post(new TemperatureDeviceBonded());
        }
        getNotificationInstance().post(new TemperatureDeviceConnected(bluetoothDevice.getName()));
    }

    /**
     * This callback is provided to application when Temperature device is found
     *
     * @param bluetoothDevice       The detected Bluetooth device
     * @param rssi                  The RSSI value for the remote device
     * @param advertisementRecords  a list of advertisement elements
     */
    @Override
    public void onTemperatureDeviceFound(BluetoothDevice bluetoothDevice, int rssi, List<AdvertisementRecord> advertisementRecords) {
        // Names are compared ignoring case. The connected flag is set right after forceConnect, so
        // repeated scan results for the device are skipped.
        if ("SFT76".equalsIgnoreCase(bluetoothDevice.getName())) {
            if (Constants.SFT76DeviceConfiguration != null)
                log.debug(TAG + " onSFT76DeviceFound-->SFT76DeviceConfiguration.isTrusted() : " + Constants.SFT76DeviceConfiguration.isTrusted());
            if (Constants.currentSFT76User != null)
                log.debug(TAG + " onSFT76DeviceFound :: BleConstants.mIsTemperatureDeviceConnected : " + BleConstants.mIsTemperatureDeviceConnected);

            if (Constants.SFT76DeviceConfiguration != null && Constants.SFT76DeviceConfiguration.isTrusted() && !BleConstants.mIsTemperatureDeviceConnected) {
                log.debug(TAG + " onSFT76DeviceFound :: onSFT76DeviceFound-->SFT76DeviceConfiguration.isTrusted() :  :: BleConstants.mIsTemperatureDeviceConnected : " + BleConstants.mIsTemperatureDeviceConnected);
                mBluetoothLeApi.disconnectDevice();
                mBluetoothLeApi.forceConnect(bluetoothDevice);
                BleConstants.mIsTemperatureDeviceConnected = true;
            }

        } else if ("SFT81".equalsIgnoreCase(bluetoothDevice.getName())) {
            if (Constants.SFT81DeviceConfiguration != null)
                log.debug(TAG + " onSFT81DeviceFound-->SFT81DeviceConfiguration.isTrusted() : " + Constants.SFT81DeviceConfiguration.isTrusted());
            if (Constants.currentSFT81User != null)
                log.debug(TAG + " onSFT81DeviceFound :: BleConstants.mIsTemperatureDeviceConnected : " + BleConstants.mIsTemperatureDeviceConnected);

            if (Constants.SFT81DeviceConfiguration != null && Constants.SFT81DeviceConfiguration.isTrusted() && !BleConstants.mIsTemperatureDeviceConnected) {
                log.debug(TAG + " onSFT81DeviceFound :: onSFT81DeviceFound-->SFT81DeviceConfiguration.isTrusted() :  :: BleConstants.mIsTemperatureDeviceConnected : " + BleConstants.mIsTemperatureDeviceConnected);
                mBluetoothLeApi.disconnectDevice();
                mBluetoothLeApi.forceConnect(bluetoothDevice);
                BleConstants.mIsTemperatureDeviceConnected = true;
            }
        }
    }

    //////////////////////////////////////////////////////////////////////////////////////////////
    //						Sensor MODE ENDS
    //////////////////////////////////////////////////////////////////////////////////////////////

    //////////////////////////////////////////////////////////////////////////////////////////////
    //						ActivitySensor MODE
    //////////////////////////////////////////////////////////////////////////////////////////////

    /**
     * This callback is provided to application when Firmware and version of the device are known.
     * The details are stored at application level.
     *
     * @param bluetoothDevice   The detected Bluetooth device
     * @param deviceFwVersion   Firmware version of the device
     * @param deviceHwVersion   Hardware version of the device
     */
    @Override
    public void onFirmwareHardwareFound(BluetoothDevice bluetoothDevice, String deviceFwVersion, String deviceHwVersion) {
        saveDeviceInfo(bluetoothDevice, deviceFwVersion, deviceHwVersion);
    }

    /**
     * This method is used to get Bp device Id
     */
    private int getDeviceIdOfBloodPressueDevice(String deviceName){
        int deviceId = 0;
        // Only BC57 has an id here; other names give 0.
        if (deviceName.equalsIgnoreCase("BC57")){
            deviceId = CVSDeviceId.BC57.getValue();
        }
        return deviceId;
    }

    /**
     * This callback is provided to application when Blood pressure device has disconnected
     *
     * @param deviceName   The detected Bluetooth device
     * @param dataReceived The list of measurements
     */
    @Override
    public void onBpDeviceDisconnected(BluetoothDevice deviceName, ArrayList<BloodPressureMeasurement> dataReceived) {
        // dataReceived must not be null here, and deviceName must not be null either, because its
        // name is read again below outside the null check.
        log.debug(TAG + " onBpDeviceDisconnected-->dataReceived : " + dataReceived.size());
        int deviceId = 0;
        bleBloodPressureData = new BleSBM67BloodPressureData(mContext);
        if(deviceName!=null && deviceName.getName() != null){
            if ("Sanitas SBM37".equalsIgnoreCase(deviceName.getName())) {
                bleBloodPressureData.insertSBM37BloodPressureMeasurements(dataReceived);
            } else if ("SBM67".equalsIgnoreCase(deviceName.getName())) {
                deviceId = HealthForYouDeviceId.SBM67.getValue();
                bleBloodPressureData.insertSBM67BloodPressureMeasurements(dataReceived, deviceId);
            } else if ("SBM69".equalsIgnoreCase(deviceName.getName())) {
                // An SBM69 without a user uuid has no insert here. Data from a bonded device is
                // handed on as BpMeasurementInsertSBM69, and data from any other device is not
                // stored.
                if (Constants.currentSBM69User.getUuid() <= 0) {
                    if (deviceName.getBondState() == BluetoothDevice.BOND_BONDED) {
                        getNotificationInstance().post(new BpMeasurementInsertSBM69(dataReceived));
                    }
                } else {
                    deviceId = HealthForYouDeviceId.SBM69.getValue();
                    bleBloodPressureData.insertSBM67BloodPressureMeasurements(dataReceived, deviceId);
                }
            } else if ("SBM68".equalsIgnoreCase(deviceName.getName())) {
                bleBloodPressureData.insertSBM68BloodPressureMeasurements(dataReceived);
            } else if ("SBC53".equalsIgnoreCase(deviceName.getName())) {
                bleBloodPressureData.insertSBC53BloodPressureMeasurements(dataReceived);
            } else if ("BC57".equalsIgnoreCase(deviceName.getName())) {
                deviceId = getDeviceIdOfBloodPressueDevice(deviceName.getName());
                bleBloodPressureData.insertBloodPressureMeasurements(dataReceived, deviceId);
            }
        }
        // For an SBM69, the counters, refresh flags, connected flag and measurement list are left
        // as they are.
        if (!"SBM69".equalsIgnoreCase(deviceName.getName())) {
            BleSBM67BloodPressureData.totalBloodPressureRecords = 0;
            BleSBM67BloodPressureData.totalBloodPressureDuplicateRecords = 0;
            BleSBM67BloodPressureData.totalBloodPressureInsertedRecords = 0;

            //set Blood pressure Graph update flag
            Constants.isBlutDruckGraphNeedToUpdate = true;
            //set Blood Pressure Record update flag
            Constants.isBlutDruckRecordAddedOrUpdated = true;

            // set blood pressure update flag
            Constants.UPDATE_BLUTDRUCK_GUAGE = true;
            BleConstants.mIsBPDeviceConnected = false;
            BluetoothLeApi.bloodPressureMeasurements.clear();
        }
        log.info(TAG + " BloodPressue DataTransfer : Notification sent for updating displayed data after datatransfer.");
        // Scanning restarts after every blood pressure disconnect.
        startScanning(); // start scanning
        if (sharedPreferences != null) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean("ConnectionStatusBP", false);
            editor.apply();
        }
        OverviewDataUpdateEvent event = new OverviewDataUpdateEvent();
        event.setBloodPressureDataUpdated(true);
        getNotificationInstance().post(event);
        // Connection status and disconnect events are posted for every blood pressure device name.
        getNotificationInstance().post(new BloodpressureConnectionStatus(false));
        getNotificationInstance().post(new SBM67DeviceDisconnected());
    }

    /**
     * This method is used to indicate BP device is connected
     *
     * @param bluetoothDevice This parameter indicates the bluetooth device for which callback is provided
     */
    @Override
    public void onBpDeviceConnected(BluetoothDevice bluetoothDevice) {
        log.debug(TAG + " onBpDeviceConnected-->device : " + bluetoothDevice.getName() + "device's MacAddress :" + bluetoothDevice.getAddress());

        if (sharedPreferences != null) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putLong("LastConnectionTimeStampBP", new Date().getTime());
            editor.putString("LastConnectedDeviceNameBP", bluetoothDevice.getName());
            editor.putString("LastConnectedDeviceMacBP", bluetoothDevice.getAddress());
            editor.putBoolean("ConnectionStatusBP", true);
            editor.apply();
        }
        // SBM68 is always reported as bonded, whatever its bond state.
        if (bluetoothDevice.getName().equalsIgnoreCase("SBM68") || bluetoothDevice.getBondState() == BluetoothDevice.BOND_BONDED) {
            getNotificationInstance().post(new SBM67DeviceBonded());
        }
        getNotificationInstance().post(new BloodpressureConnectionStatus(true));
        getNotificationInstance().post(new SBM67DeviceConnected(bluetoothDevice.getName()));
    }

    /**
     * This method is used to connect to the bp device
     */
    private void BPDeviceConnect(BluetoothDevice bluetoothDevice){
        // The device is marked connected before the scan stops, so scan results still arriving are
        // ignored. The current link is dropped before the new connection starts.
        BleConstants.isBloodPressureDataTransferCompletedAndDisConnect = false;
        BleConstants.mIsBPDeviceConnected = true;
        stopScanning();
        mBluetoothLeApi.disconnectDevice();
        mBluetoothLeApi.forceConnect(bluetoothDevice);
    }

    /**
     * This callback is provided to application when Blood pressure measurement device is found
     *
     * @param bluetoothDevice       The detected Bluetooth device
     * @param rssi                  The RSSI value for the remote device
     * @param advertisementRecords  a list of advertisement elements
     */
    @Override
    public void onBpDeviceFound(BluetoothDevice bluetoothDevice, int rssi, List<AdvertisementRecord> advertisementRecords) {
        log.debug(TAG + " onBpDeviceFound-->device : " + bluetoothDevice.getName() + ", rssi : " + rssi + ", advertisementRecord : " + advertisementRecords.size());

        if (bluetoothDevice != null && bluetoothDevice.getName() != null) {
            if ("Sanitas SBM37".equalsIgnoreCase(bluetoothDevice.getName())){
                if (Constants.SBM37DeviceConfiguration != null)
                    log.debug(TAG + " onBpDeviceFound-->SBM37DeviceConfiguration.isTrusted() : " + Constants.SBM37DeviceConfiguration.isTrusted());
                if (Constants.currentSBM37User != null)
                    log.debug(TAG + " onBpDeviceFound-->currentSBM37User.getUuid() : " + Constants.currentSBM37User.getUuid() + " :: BleConstants.mIsBPDeviceConnected : " + BleConstants.mIsBPDeviceConnected);
                // SBM37 connects only with a trusted configuration, a current user with a non-zero
                // uuid, and no blood pressure device connected.
                if (Constants.SBM37DeviceConfiguration != null && Constants.SBM37DeviceConfiguration.isTrusted() && Constants.currentSBM37User != null && Constants.currentSBM37User.getUuid()!=0 && !BleConstants.mIsBPDeviceConnected){
                    BPDeviceConnect(bluetoothDevice);
                }
            }else if ("SBM67".equalsIgnoreCase(bluetoothDevice.getName())){
                if (Constants.SBM67DeviceConfiguration != null)
                log.debug(TAG + " onBpDeviceFound-->SBM67DeviceConfiguration.isTrusted() : " + Constants.SBM67DeviceConfiguration.isTrusted());
                if (Constants.currentSBM67User != null)
                log.debug(TAG + " onBpDeviceFound-->currentSBM67User.getUuid() : " + Constants.currentSBM67User.getUuid() + " :: BleConstants.mIsBPDeviceConnected : " + BleConstants.mIsBPDeviceConnected);
                if (Constants.SBM67DeviceConfiguration != null && Constants.SBM67DeviceConfiguration.isTrusted() && Constants.currentSBM67User != null && Constants.currentSBM67User.getUuid()!=0 && !BleConstants.mIsBPDeviceConnected){
                    // This inline connect leaves isBloodPressureDataTransferCompletedAndDisConnect
                    // as it is, unlike BPDeviceConnect.
                    BleConstants.mIsBPDeviceConnected = true;
                    stopScanning();
                    mBluetoothLeApi.disconnectDevice();
                    mBluetoothLeApi.forceConnect(bluetoothDevice);
                }
            }else if ("SBM69".equalsIgnoreCase(bluetoothDevice.getName())){
                if (Constants.SBM69DeviceConfiguration != null)
                log.debug(TAG + " onBpDeviceFound-->SBM69DeviceConfiguration.isTrusted() : " + Constants.SBM69DeviceConfiguration.isTrusted());
                if (Constants.currentSBM69User != null)
                log.debug(TAG + " onBpDeviceFound-->currentSBM69User.getUuid() : " + Constants.currentSBM69User.getUuid() + " :: BleConstants.mIsBPDeviceConnected : " + BleConstants.mIsBPDeviceConnected);
                // SBM69 connects without a user uuid. Its readings are then handled in
                // onBpDeviceDisconnected.
                if (Constants.SBM69DeviceConfiguration != null && Constants.SBM69DeviceConfiguration.isTrusted() && Constants.currentSBM69User != null && !BleConstants.mIsBPDeviceConnected){
                    BPDeviceConnect(bluetoothDevice);
                }
            }else if ("SBM68".equalsIgnoreCase(bluetoothDevice.getName())){
                if (Constants.SBM68DeviceConfiguration != null)
                log.debug(TAG + " onBpDeviceFound-->SBM68DeviceConfiguration.isTrusted() : " + Constants.SBM68DeviceConfiguration.isTrusted());
                if (Constants.currentSBM68User != null)
                log.debug(TAG + " onBpDeviceFound-->currentSBM68User.getUuid() : " + Constants.currentSBM68User.getUuid() + " :: BleConstants.mIsBPDeviceConnected : " + BleConstants.mIsBPDeviceConnected);
                if (Constants.SBM68DeviceConfiguration != null && Constants.SBM68DeviceConfiguration.isTrusted() && Constants.currentSBM68User != null && Constants.currentSBM68User.getUuid()!=0 && !BleConstants.mIsBPDeviceConnected){
                    BPDeviceConnect(bluetoothDevice);
                }
            }else if ("SBC53".equalsIgnoreCase(bluetoothDevice.getName())){
                if (Constants.SBC53DeviceConfiguration != null)
                log.debug(TAG + " onBpDeviceFound-->SBC53DeviceConfiguration.isTrusted() : " + Constants.SBC53DeviceConfiguration.isTrusted());
                if (Constants.currentSBC53User != null)
                log.debug(TAG + " onBpDeviceFound-->currentSBC53User.getUuid() : " + Constants.currentSBC53User.getUuid() + " :: BleConstants.mIsBPDeviceConnected : " +BleConstants.mIsBPDeviceConnected );
                if (Constants.SBC53DeviceConfiguration != null && Constants.SBC53DeviceConfiguration.isTrusted() && Constants.currentSBC53User != null && Constants.currentSBC53User.getUuid()!=0 && !BleConstants.mIsBPDeviceConnected){
                    BleConstants.mIsBPDeviceConnected = true;
                    stopScanning();
                    mBluetoothLeApi.disconnectDevice();
                    mBluetoothLeApi.forceConnect(bluetoothDevice);
                }
            }else if ("BC57".equalsIgnoreCase(bluetoothDevice.getName())){
                if (Constants.BC57DeviceConfiguration != null)
                    log.debug(TAG + " onBpDeviceFound-->BC57DeviceConfiguration.isTrusted() : " + Constants.BC57DeviceConfiguration.isTrusted());
                if (Constants.currentBc57User != null)
                    log.debug(TAG + " onBpDeviceFound-->currentBc57User.getUuid() : " + Constants.currentBc57User.getUuid() + " :: BleConstants.mIsBPDeviceConnected : " +BleConstants.mIsBPDeviceConnected );
                if (Constants.BC57DeviceConfiguration != null && Constants.BC57DeviceConfiguration.isTrusted() && Constants.currentBc57User != null && Constants.currentBc57User.getUuid()!=0 && !BleConstants.mIsBPDeviceConnected){
                    BleConstants.mIsBPDeviceConnected = true;
                    stopScanning();
                    mBluetoothLeApi.disconnectDevice();
                    mBluetoothLeApi.forceConnect(bluetoothDevice);
                }
            }
        }
    }

    //////////////////////////////////////////////////////////////////////////////////////////////
    //						Sensor MODE ENDS
    //////////////////////////////////////////////////////////////////////////////////////////////

    //////////////////////////////////////////////////////////////////////////////////////////////
    //						Sensor MODE
    //////////////////////////////////////////////////////////////////////////////////////////////

    /**
     * This callback is provided to application when SENSOR device is found
     *
     * @param bluetoothDevice       The detected Bluetooth device
     * @param rssi                  The RSSI value for the remote device
     * @param advertisementRecords  a list of advertisement elements
     */
    @Override
    public void onAsDeviceFound(BluetoothDevice bluetoothDevice, int rssi, List<AdvertisementRecord> advertisementRecords) {
        Log.d(TAG, "Device Found : " + bluetoothDevice.getName());

        // In settings mode, the found sensor's address is saved to the settings and a connection
        // is started.
        if (currentActivityTransferMode == ACTIVITY_SETTINGS_MODE) {
            if (Constants.currentUserActivitySensorSettings.getMacAddress() == null || Constants.currentUserActivitySensorSettings.getMacAddress().length() == 0) {
                Constants.currentUserActivitySensorSettings.setMacAddress(bluetoothDevice.getAddress());
                mSettingsDataHelper.updateASSettingsForHC(Constants.currentUserActivitySensorSettings);
                mBluetoothLeApi.disconnectDevice();
                mBluetoothLeApi.forceConnect(bluetoothDevice);
            }
        } else {
            // Outside settings mode, only the saved address is connected.
            if (Constants.currentUserActivitySensorSettings.getMacAddress() != null && Constants.currentUserActivitySensorSettings.getMacAddress().equals(bluetoothDevice.getAddress())) {
                mBluetoothLeApi.disconnectDevice();
                mBluetoothLeApi.forceConnect(bluetoothDevice);
            }
        }
    }

    /**
     * This callback is provided to application when SENSOR device is connected
     *
     * @param bluetoothDevice This parameter indicates the bluetooth device for which callback is provided
     */
    @Override
    public void onAsDeviceConnected(BluetoothDevice bluetoothDevice) {

        Log.d(TAG, "Device Connected : " + bluetoothDevice.getName());
        // A device without an address is not recorded as connected.
        if (bluetoothDevice != null && bluetoothDevice.getAddress() != null && bluetoothDevice.getAddress().length() != 0) {
            if (sharedPreferences != null) {
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putLong("LastConnectionTimeStampActivitySensor", new Date().getTime());
                editor.putString("LastConnectedDeviceNameActivitySensor", bluetoothDevice.getName());
                editor.putString("LastConnectedDeviceMacActivitySensor", bluetoothDevice.getAddress());
                editor.putBoolean("ConnectionStatusActivitySensor", true);
                editor.commit();
            }
            getNotificationInstance().post(new ActivitySensorConnectionStatus(true));
            AS80DeviceConnectedSuccessfully AS80DeviceConnectedSuccessfully = new AS80DeviceConnectedSuccessfully();
            getNotificationInstance().post(AS80DeviceConnectedSuccessfully);
            Constants.isAS80Connected = true;
        }
    }

    /**
     * This callback is provided to application when SENSOR device has disconnected
     */
    @Override
    public void onAsDeviceDisconnected() {

        Log.d(TAG, "Device DisConnected");
        // Every activity and sleep view is flagged for refresh, whether or not data arrived.
        Constants.isAS80Connected = false;
        Constants.isSleepRecordAddedOrUpdated = true;
        Constants.isSleepGraphNeedToUpdate = true;
        Constants.UPDATE_SLEEP_GUAGE = true;
        Constants.isSleepDataFragmentUpdate = true;
        Constants.isSleepTimelineGraphNeedToUpdate = true;
        Constants.isActivityRecordAddedOrUpdated = true;
        Constants.isActivityGraphNeedToUpdate = true;
        Constants.UPDATE_ACTIVITY_GUAGE = true;
        Constants.isActivityDataFragmentUpdate = true;
        BleConstants.mIsAS80Connected = false;
        if (sharedPreferences != null) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean("ConnectionStatusActivitySensor", false);
            editor.commit();
        }
        ActivitySensorConnectionStatus activitySensorConnectionStatus = new ActivitySensorConnectionStatus(false);
        getNotificationInstance().post(activitySensorConnectionStatus);
        // Signals that the transfer ended, whether or not the sleep step finished.
        ActivitySensorDataTransfered activitySensorDataTransfered = new ActivitySensorDataTransfered();
        getNotificationInstance().post(activitySensorDataTransfered);
        OverviewDataUpdateEvent event = new OverviewDataUpdateEvent();
        event.setActivityDataUpdated(true);
        event.setSleepDataUpdated(true);
        getNotificationInstance().post(event);
        AS80DeviceDisconnected AS80DeviceDisconnected = new AS80DeviceDisconnected();
        getNotificationInstance().post(AS80DeviceDisconnected);
    }

    /**
     * This callback is provided to application when SENSOR device settings has read successfully
     */
    @Override
    public void onASSettingsReadSuccessfully() {
        ActivitySensorDataTransferStarted activitySensorDataTransferStarted = new ActivitySensorDataTransferStarted();
        getNotificationInstance().post(activitySensorDataTransferStarted);
    }

    /**
     * This method is used to set connection mode
     */
    public void setAS80TransferMode(int connectionMode) {

        currentActivityTransferMode = connectionMode;
    }

    /**
     * This callback is provided to application when SENSOR device sleep data is received.
     *
     * @param sleepData sleep values per date, each mapping measurement time to byte value.
     */
    @Override
    public void didGetSleepMeasurements(Map<String, Map<String, Integer>> sleepData) {

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        ArrayList<SleepMeasurements> sleepMeasurementsArrayList = new ArrayList<>();
        for (Map.Entry<String, Map<String, Integer>> entry : sleepData.entrySet()) {
            SleepMeasurements sleepMeasurements = new SleepMeasurements();
            sleepMeasurements.setUserId(Constants.USER_ID);
            sleepMeasurements.setDate(entry.getKey());
            sleepMeasurements.setDeviceId(CVSDeviceId.AS81.getValue());
            sleepMeasurements.setDeepSleep(0);
            sleepMeasurements.setLightSleep(0);
            sleepMeasurements.setVeryLightSleep(0);
            sleepMeasurements.setAwake(0);
            sleepMeasurements.setGoalSleep(Constants.currentUserActivitySensorSettings.getGoalSleep());
            sleepMeasurements.setIncludeInGraph(true);
            sleepMeasurements.setIsAddedManually(false);
            sleepMeasurements.setIsUpdatedManually(false);

            try {
                Date todayDate = new Date();
                // Date keys must match yyyy-MM-dd HH:mm:ss. A key that does not parse is stored as
                // not partial.
                Date sleepDate = simpleDateFormat.parse(entry.getKey());

                // Both dates are cut to local midnight, so only the calendar day is compared.
                Calendar cal1 = Calendar.getInstance();
                cal1.setTime(todayDate);
                cal1.set(Calendar.HOUR_OF_DAY, 0);
                cal1.set(Calendar.MINUTE, 0);
                cal1.set(Calendar.SECOND, 0);
                cal1.set(Calendar.MILLISECOND, 0);
                todayDate = cal1.getTime();

                Calendar cal2 = Calendar.getInstance();
                cal2.setTime(sleepDate);
                cal2.set(Calendar.HOUR_OF_DAY, 0);
                cal2.set(Calendar.MINUTE, 0);
                cal2.set(Calendar.SECOND, 0);
                cal2.set(Calendar.MILLISECOND, 0);
                sleepDate = cal2.getTime();

                // today's sleep data is only partially transferred
                if (todayDate.getTime() == sleepDate.getTime()) {
                    sleepMeasurements.setIsPartiallyTransferData(true);
                } else {
                    sleepMeasurements.setIsPartiallyTransferData(false);
                }
            } catch (ParseException e) {
                e.printStackTrace();
                sleepMeasurements.setIsPartiallyTransferData(false);
            }

            ArrayList<SleepDetails> sleepDetails = new ArrayList<>();
            JSONArray sleepDetailsJsonArray = new JSONArray();
            // This is the same inner map as entry.getValue(). Its keys become the detail times.
            for (Map.Entry<String, Integer> entryJson : sleepData.get(entry.getKey()).entrySet()) {
                SleepDetails sleepDetails1 = new SleepDetails();
                sleepDetails1.setDatetime(entryJson.getKey());
                sleepDetails1.setDeviceId(CVSDeviceId.AS81.getValue());
                sleepDetails1.setByteValue(entryJson.getValue());
                sleepDetails1.setUserId(Constants.USER_ID);

                int sleepMode;
                // The thresholds are exclusive upper bounds: byte values up to 15 are deep sleep,
                // 16 to 31 light sleep, and 32 and above awake. Each sample adds 10 to its
                // counter.
                if (sleepDetails1.getByteValue() < DEEPSLEEP) {
                    sleepMeasurements.setDeepSleep(sleepMeasurements.getDeepSleep() + 10);
                    sleepMode = SleepType.DEEPSLEEP.getValue();
                    sleepDetails1.setSleepMode(SleepType.DEEPSLEEP.getValue());
                } else if (sleepDetails1.getByteValue() < LIGHTSLEEP) {
                    sleepMeasurements.setLightSleep(sleepMeasurements.getLightSleep() + 10);
                    sleepMode = SleepType.LIGHTSLEEP.getValue();
                    sleepDetails1.setSleepMode(SleepType.LIGHTSLEEP.getValue());
                } else {
                    sleepMeasurements.setAwake(sleepMeasurements.getAwake() + 10);
                    sleepMode = SleepType.AWAKE.getValue();
                    sleepDetails1.setSleepMode(SleepType.AWAKE.getValue());
                }

                try {
                    JSONObject sleepDetailsJson = new JSONObject();
                    sleepDetailsJson.put("ByteValue", entryJson.getValue());
                    sleepDetailsJson.put("MeasurementTime", entryJson.getKey());
                    sleepDetailsJson.put("SleepMode", sleepMode);
                    sleepDetailsJsonArray.put(sleepDetailsJson);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                sleepDetails.add(sleepDetails1);
            }
            sleepMeasurements.setSleepDetails(sleepDetails);
            sleepMeasurements.setSleepDetailsJson(sleepDetailsJsonArray.toString());
            // Awake time is not part of the total, and very light sleep is never incremented here,
            // so the total is deep plus light. For example, 12 deep, 10 light and 8 awake samples
            // give 120 + 100 = 220, with awake at 80.
            sleepMeasurements.setTotalSleep(sleepMeasurements.getDeepSleep() + sleepMeasurements.getLightSleep() + sleepMeasurements.getVeryLightSleep());
            sleepMeasurementsArrayList.add(sleepMeasurements);
        }

        // Stored partial sleep rows whose date appears in this batch are deleted before the
        // insert, so a day synced earlier is not stored twice.
        ArrayList<SleepMeasurements> partiallySleepMeasurements = mSleepDataHelper.selectPartiallySleepMeasurementByMeasurementId(Constants.USER_ID);
        for (SleepMeasurements sleepMeasurements : partiallySleepMeasurements) {
            for (SleepMeasurements sleepMeasurements1 : sleepMeasurementsArrayList) {
                if (sleepMeasurements.getDate().equals(sleepMeasurements1.getDate())) {
                    mSleepDataHelper.deleteSleepMeasurement(sleepMeasurements);
                }
            }
        }

        mSleepDataHelper.insertSleepMeasurements(sleepMeasurementsArrayList);
        mSleepDataHelper.reCalculateAverages(Constants.USER_ID);
        log.debug(TAG + " Sleep Data Transfer Completed");
        // Sleep is the last step of the sensor transfer, so the connection is closed once the data
        // is stored.
        disconnectDevice();

        //set Sleep data Record update flag
        Constants.isSleepRecordAddedOrUpdated = true;
        //set Sleep data Graph update flag
        Constants.isSleepGraphNeedToUpdate = true;

        // set Goal gauge update flag
        Constants.UPDATE_SLEEP_GUAGE = true;

        // set Sleep fragment update flag
        Constants.isSleepDataFragmentUpdate = true;

        //set Sleep timeline Graph update flag
        Constants.isSleepTimelineGraphNeedToUpdate = true;

        //set Activity data Record update flag
        Constants.isActivityRecordAddedOrUpdated = true;
        //set Activity data Graph update flag
        Constants.isActivityGraphNeedToUpdate = true;

        // set Goal gauge update flag
        Constants.UPDATE_ACTIVITY_GUAGE = true;

        // set Activity fragment update flag
        Constants.isActivityDataFragmentUpdate = true;

        // send sleep and activity data updates
        ActivitySensorDataTransfered activitySensorDataTransfered = new ActivitySensorDataTransfered();
        getNotificationInstance().post(activitySensorDataTransfered);

        // notify listeners to update views after data received
        OverviewDataUpdateEvent overviewDataUpdateEvent = new OverviewDataUpdateEvent();
        overviewDataUpdateEvent.setActivityDataUpdated(true);
        overviewDataUpdateEvent.setSleepDataUpdated(true);
        getNotificationInstance().post(overviewDataUpdateEvent);
    }

    /**
     * This callback is provided to application when SENSOR device step data is received.
     *
     * @param stepData raw step records, one per day.
     */
    @Override
    public void didGetStepData(byte[][] stepData) {

        int currentIndex = index;
        index = currentIndex + 1;
        // Each field of a step record is passed to convertBytesToInt with its bytes in reverse
        // record order behind zero padding. Steps come from bytes 2,1,0, duration from 4,3, goal
        // from 7,6,5, stride from 9,8, calories per step from 12,11,10 and bmr from 15,14,13.
        int stepWalked = BleUtilities.convertBytesToInt(new byte[]{0, stepData[currentIndex][2], stepData[currentIndex][1], stepData[currentIndex][0]});
        // Bit 7 of byte 7 is masked out of the goal because that bit is read separately as
        // goalUnit. For example, a byte 7 of 0x81 gives a goal high byte of 0x01 and a goalUnit of
        // 128.
        int goal = BleUtilities.convertBytesToInt(new byte[]{0, (byte) (stepData[currentIndex][7] & 0x7F), stepData[currentIndex][6], stepData[currentIndex][5]});
        int normalDuration = BleUtilities.convertBytesToInt(new byte[]{0, 0, stepData[currentIndex][4], stepData[currentIndex][3]});
        // Byte 12 is used twice: its low seven bits become the top byte of the calories-per-step
        // value, and its bit 7 is read again as isMile.
        int CalorieBurnedPerStep = BleUtilities.convertBytesToInt(new byte[]{0, (byte) (stepData[currentIndex][12] & 0x7F), stepData[currentIndex][11], stepData[currentIndex][10]});
        int isMile = BleUtilities.convertBytesToInt(new byte[]{0, 0, 0, (byte) (stepData[currentIndex][12] & 0x80)});
        int walkStride = BleUtilities.convertBytesToInt(new byte[]{0, 0, stepData[currentIndex][9], stepData[currentIndex][8]});
        int bmr = BleUtilities.convertBytesToInt(new byte[]{0, stepData[currentIndex][15], stepData[currentIndex][14], stepData[currentIndex][13]});
        // goalUnit can only be 0 or 128. It is stored unchanged and later compared with
        // GoalUnit.Calories to decide which goal field receives the value.
        int goalUnit = (stepData[currentIndex][7] & 0x80);
        // This is integer arithmetic. With 40 per step and 10000 steps, 40 is added to bmr. The
        // sum is divided by 100000 when stored, so 150040 becomes 1.5004.
        int dailyCalConsumptionInt = (CalorieBurnedPerStep * stepWalked) / 10000;
        dailyCalConsumptionInt += bmr;
        int percentage = 0;

        // A goal of zero leaves percentage at 0 and avoids the division. A calorie goal divides
        // without the factor 100 used for a step goal. For example, 8000 steps against a goal of
        // 10000 gives 80.
        if (goal > 0) {
            if ((stepData[currentIndex][7] & 0x80) != 0) {
                percentage = dailyCalConsumptionInt / (goal);
            } else {
                percentage = (stepWalked * 100) / goal;
            }
        }

        Calendar calendar = Calendar.getInstance();
        // index has already been incremented at this point. The record at position 0 is therefore
        // dated one day back, position 1 two days back, and so on. Calendar is lenient, so a day
        // of month below 1 rolls into the previous month.
        calendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH) - index);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        String measurementDate = simpleDateFormat.format(calendar.getTime());

        ASMeasurement activityMeasurementsData = new ASMeasurement();
        activityMeasurementsData.setUserId(Constants.USER_ID);
        activityMeasurementsData.setStrideRunCm(Constants.currentUserActivitySensorSettings.getStrideRunCM());
        activityMeasurementsData.setBMR(bmr / 100);
        activityMeasurementsData.setDailyCalConsumption(dailyCalConsumptionInt / 100000.0f);
        activityMeasurementsData.setGoalUnit(goalUnit);
        if (activityMeasurementsData.getGoalUnit() == GoalUnit.Calories.getValue()) {
            activityMeasurementsData.setCalorieGoal(goal);
        } else {
            activityMeasurementsData.setGoal(goal);
        }
        activityMeasurementsData.setDeviceId(CVSDeviceId.AS81.getValue());
        activityMeasurementsData.setMeasurementDate(measurementDate);
        activityMeasurementsData.setIsPartiallyTransferData(false);
        // When the byte read as isMile equals 128, the stride is scaled as a metric value. A raw
        // stride of 7000 gives 70 cm, and 10000 steps give 7000 * 10000 / 10^7 = 7.0 km; miles are
        // derived from that.
        if (isMile == 128) {
            activityMeasurementsData.setStrideWalkCm(walkStride / 100);
            activityMeasurementsData.setTotalNormalDistanceKm((double) walkStride * stepWalked / 10000000.0);
            activityMeasurementsData.setTotalDistanceKm(activityMeasurementsData.getTotalNormalDistanceKm());
            activityMeasurementsData.setTotalNormalDistanceMiles(Utilities.convertKmToMiles(activityMeasurementsData.getTotalDistanceKm()));
            activityMeasurementsData.setTotalDistanceMiles(activityMeasurementsData.getTotalNormalDistanceMiles());
        } else {
            // Otherwise the raw stride is divided by 62.1371192 to get centimetres, and the
            // distance is computed in miles first. A raw stride of 2756 gives 44 cm, and 10000
            // steps give 2.756 miles; kilometres are derived from that.
            activityMeasurementsData.setStrideWalkCm((int) (walkStride / 62.1371192));
            activityMeasurementsData.setTotalNormalDistanceMiles((double) stepWalked * walkStride / 10000000);
            activityMeasurementsData.setTotalDistanceMiles(activityMeasurementsData.getTotalNormalDistanceMiles());
            activityMeasurementsData.setTotalNormalDistanceKm(Utilities.convertMilesToKm(activityMeasurementsData.getTotalDistanceMiles()));
            activityMeasurementsData.setTotalDistanceKm(activityMeasurementsData.getTotalNormalDistanceKm());
        }
        ASMeasurementDetail asMeasurementDetail = new ASMeasurementDetail();
        asMeasurementDetail.setMeasurementDate(activityMeasurementsData.getMeasurementDate());
        asMeasurementDetail.setMeasurementTime(activityMeasurementsData.getMeasurementDate());
        asMeasurementDetail.setUserId(Constants.USER_ID);
        asMeasurementDetail.setMeasurementTimeWithDate(activityMeasurementsData.getMeasurementDate());
        // The raw duration is multiplied by 60 before it is stored, so 45 becomes 2700.
        asMeasurementDetail.setNormalDuration(normalDuration * 60);
        asMeasurementDetail.setIntensiveDuration(0);
        asMeasurementDetail.setStepWalked(stepWalked);
        asMeasurementDetail.setDeviceId(CVSDeviceId.AS81.getValue());
        asMeasurementDetail.setIncludeInGraph(true);
        asMeasurementDetail.setIsAddedManually(false);
        asMeasurementDetail.setIsUpdatedManually(false);
        ArrayList<ASMeasurementDetail> stepDetails = new ArrayList<>();
        stepDetails.add(asMeasurementDetail);
        activityMeasurementsData.setASMeasurementDetails(stepDetails);

        // Step records arrive one per call, and index counts the calls. Calls with currentIndex
        // below totalNoOfStep carry step records. Records with neither steps nor duration are not
        // collected.
        if (currentIndex < totalNoOfStep) {
            Log.d(TAG, "Step walked: " + asMeasurementDetail.getStepWalked() + ", Duration: " + asMeasurementDetail.getNormalDuration());
            if (asMeasurementDetail.getStepWalked() > 0 || asMeasurementDetail.getNormalDuration() > 0)
                activityMeasurementsDataArray.add(activityMeasurementsData);
            // The batch is written only after the last step record. Before that, stored partially
            // transferred rows with the same date lose their first detail row, so a day synced
            // earlier is not stored twice.
            if (currentIndex == totalNoOfStep - 1) {
                ArrayList<ASMeasurement> partiallyTransferData = mActivitySensorDataHelper.SelectPartiallyTransferASMeasurementsByUserId(Constants.USER_ID);
                for (ASMeasurement ASMeasurement : partiallyTransferData) {
                    for (ASMeasurement ASMeasurement1 : activityMeasurementsDataArray) {
                        if (ASMeasurement.getMeasurementDate().equals(ASMeasurement1.getMeasurementDate())) {
                            ArrayList<ASMeasurementDetail> stepDetailsArrayList = mActivitySensorDataHelper.getAllMeasurementDetailsByASMeasurementMasterId(ASMeasurement.getASMeasurementId());
                            if (stepDetailsArrayList.size() > 0) {
                                mActivitySensorDataHelper.deleteASMeasurementDetail(stepDetailsArrayList.get(0));
                            }
                        }
                    }
                }

                mActivitySensorDataHelper.insertASMeasurementList(activityMeasurementsDataArray);
                mActivitySensorDataHelper.reCalculateAverages(Constants.USER_ID);

                log.debug(TAG + " Step Data Transfer Completed");
            }
        } else {
            // A call beyond the step count hands over to the sleep transfer, but only when sleep
            // records are pending.
            if (totalNoOfSleep > 0) {
                mBluetoothLeApi.getSleepData();
                // Set current as80 task is sleep data transfer starts
                mBluetoothLeApi.currentAS80Task = 0;
            }
        }
        Log.d(TAG, "No of Sleep : " + totalNoOfSleep);
        // With no sleep records to read, the connection is closed here and all activity and sleep
        // views are flagged for refresh.
        if (totalNoOfSleep == 0) {
            disconnectDevice();
            //set Activity data Record update flag
            Constants.isActivityRecordAddedOrUpdated = true;
            //set Activity data Graph update flag
            Constants.isActivityGraphNeedToUpdate = true;

            // set Goal gauge update flag
            Constants.UPDATE_ACTIVITY_GUAGE = true;

            // set Activity fragment update flag
            Constants.isActivityDataFragmentUpdate = true;

            //set Sleep data Record update flag
            Constants.isSleepRecordAddedOrUpdated = true;
            //set Sleep data Graph update flag
            Constants.isSleepGraphNeedToUpdate = true;

            // set Goal gauge update flag
            Constants.UPDATE_SLEEP_GUAGE = true;

            // set Sleep fragment update flag
            Constants.isSleepDataFragmentUpdate = true;

            //set Sleep timeline Graph update flag
            Constants.isSleepTimelineGraphNeedToUpdate = true;

            // send sleep and activity data updates
            ActivitySensorDataTransfered activitySensorDataTransfered = new ActivitySensorDataTransfered();
            getNotificationInstance().post(activitySensorDataTransfered);

            // notify listeners to update views after data received
            OverviewDataUpdateEvent overviewDataUpdateEvent = new OverviewDataUpdateEvent();
            overviewDataUpdateEvent.setActivityDataUpdated(true);
            overviewDataUpdateEvent.setSleepDataUpdated(true);
            getNotificationInstance().post(overviewDataUpdateEvent);
        }
    }

    /**
     * This callback is provided with today's activity data and the number of step and sleep records on the device
     */
    @Override
    public void didGetActivityDataForToday(byte[] stepData, final int totalNoOfStep, final int totalNoOfSleep) {
        // The device counts are stored first so that they remain if the helpers throw.
        BleApi.totalNoOfSleep = totalNoOfSleep;
        BleApi.totalNoOfStep = totalNoOfStep;
        try {
            log.debug(TAG + " Before || Total No of Step : " + BleApi.totalNoOfStep + "   ||  Total No of Sleep : " + BleApi.totalNoOfSleep);
            // The counts reported by the device are limited by the values the helpers return for
            // this user, and the smaller value wins. A device count of 30 and a helper value of 5
            // leaves 5 records to read.
            int tempHCLastSubRecordId = mActivitySensorDataHelper.selectHCLastASMeasurementsFordataTransferByUserId(Constants.USER_ID, totalNoOfStep);
            int tempHCLastSleepSubRecordId = mSleepDataHelper.selectHCLastSleepMeasurementsFordataTransferByUserId(Constants.USER_ID, totalNoOfSleep);
            if (tempHCLastSubRecordId > totalNoOfStep) {
                BleApi.totalNoOfStep = totalNoOfStep;
            } else {
                BleApi.totalNoOfStep = tempHCLastSubRecordId;
            }
            if (tempHCLastSleepSubRecordId > totalNoOfSleep) {
                BleApi.totalNoOfSleep = totalNoOfSleep;
            } else {
                BleApi.totalNoOfSleep = tempHCLastSleepSubRecordId;
            }
            log.debug(TAG + " After || Total No of Step : " + BleApi.totalNoOfStep + "   ||  Total No of Sleep : " + BleApi.totalNoOfSleep);
            // BluetoothLeApi reads the limited counts, so only that many records are requested.
            mBluetoothLeApi.mActivitySensorUtilities.noOfStep = BleApi.totalNoOfStep;
            mBluetoothLeApi.mActivitySensorUtilities.noOfSleep = BleApi.totalNoOfSleep;
        } catch (Exception ex) {
            ex.printStackTrace();
            BleApi.totalNoOfSleep = totalNoOfSleep;
            BleApi.totalNoOfStep = totalNoOfStep;
            mBluetoothLeApi.mActivitySensorUtilities.noOfStep = BleApi.totalNoOfStep;
            mBluetoothLeApi.mActivitySensorUtilities.noOfSleep = BleApi.totalNoOfSleep;
            log.error("Total No of Step : " + BleApi.totalNoOfStep + "   -- Total No of Sleep : " + BleApi.totalNoOfSleep + "  :  error : " + ex.getMessage());
        }

        int stepWalked = BleUtilities.convertBytesToInt(new byte[]{0, stepData[2], stepData[1], stepData[0]});
        int normalDuration = BleUtilities.convertBytesToInt(new byte[]{0, 0, stepData[4], stepData[3]});
        int CalorieBurnedPerStep = BleUtilities.convertBytesToInt(new byte[]{0, 0, 0, stepData[5]});
        int walkStride = BleUtilities.convertBytesToInt(new byte[]{0, 0, stepData[7], stepData[6]});
        byte isMale = stepData[8];
        byte age = stepData[9];
        byte height = stepData[10];

        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        String measurementDate = simpleDateFormat.format(calendar.getTime());

        ASMeasurement activityMeasurementsData = new ASMeasurement();
        activityMeasurementsData.setUserId(Constants.USER_ID);
        activityMeasurementsData.setStrideWalkCm(Constants.currentUserActivitySensorSettings.getStrideWalkCM());
        activityMeasurementsData.setStrideRunCm(Constants.currentUserActivitySensorSettings.getStrideRunCM());
        activityMeasurementsData.setGoal(Constants.currentUserActivitySensorSettings.getGoalSteps());
        activityMeasurementsData.setBMR(Constants.currentUserActivitySensorSettings.getBMR());
        Calendar cal = Calendar.getInstance(Locale.getDefault());
        int currentTimeMinutes = (cal.get(Calendar.HOUR_OF_DAY) * 60) + cal.get(Calendar.MINUTE);
        // This is evaluated left to right with integer division, so the division by 18 happens
        // before the multiplication by 125. A BMR of 1500 at 10:00 (600 minutes) gives 1500 * 100
        // * 600 / 18 * 125 = 625,000,000.
        long dailyCalConsumptionInt = activityMeasurementsData.getBMR() * 100 * currentTimeMinutes / 18 * 125;
        // Dividing by 1E06 and then by 1000 scales the sum by 10^-9. The BMR part of the example
        // above contributes 0.625.
        activityMeasurementsData.setDailyCalConsumption((Constants.currentUserActivitySensorSettings.getCalorieBurnedPerStep() * stepWalked + dailyCalConsumptionInt) / 1E06 / 1000.0);
        activityMeasurementsData.setGoalUnit(Constants.currentUserActivitySensorSettings.getGoalUnit());
        if (activityMeasurementsData.getGoalUnit() == GoalUnit.Calories.getValue()) {
            activityMeasurementsData.setCalorieGoal(Constants.currentUserActivitySensorSettings.getCalorieGoal());
        }
        activityMeasurementsData.setDeviceId(CVSDeviceId.AS81.getValue());
        activityMeasurementsData.setMeasurementDate(measurementDate);
        // Today's record is marked partial because the day is still running. A later sync deletes
        // its detail row before inserting the newer values.
        activityMeasurementsData.setIsPartiallyTransferData(true);
        if (Constants.METRIC_FORMAT.equals(Constants.IMPERIAL)) {
            // Stride in cm times steps gives cm. With 70 cm and 10000 steps: 700,000 * 62.1371192
            // / 10^7 ≈ 4.35 miles.
            activityMeasurementsData.setTotalNormalDistanceMiles((double) stepWalked * activityMeasurementsData.getStrideWalkCm() * 62.1371192 / 10000000.0);
            activityMeasurementsData.setTotalDistanceMiles(activityMeasurementsData.getTotalNormalDistanceMiles());
            activityMeasurementsData.setTotalNormalDistanceKm(Utilities.convertMilesToKm(activityMeasurementsData.getTotalDistanceMiles()));
            activityMeasurementsData.setTotalDistanceKm(activityMeasurementsData.getTotalNormalDistanceKm());
        } else {
            // With 70 cm and 10000 steps: 700,000 * 100 / 10^7 = 7.0 km.
            activityMeasurementsData.setTotalNormalDistanceKm((double) stepWalked * activityMeasurementsData.getStrideWalkCm() * 100.0 / 10000000.0);
            activityMeasurementsData.setTotalDistanceKm(activityMeasurementsData.getTotalNormalDistanceKm());
            activityMeasurementsData.setTotalNormalDistanceMiles(Utilities.convertKmToMiles(activityMeasurementsData.getTotalDistanceKm()));
            activityMeasurementsData.setTotalDistanceMiles(activityMeasurementsData.getTotalNormalDistanceMiles());
        }
        String measurementTime = simpleDateFormat.format(Calendar.getInstance().getTime());
        ASMeasurementDetail asMeasurementDetail = new ASMeasurementDetail();
        asMeasurementDetail.setMeasurementDate(activityMeasurementsData.getMeasurementDate());
        // The detail time is the moment of the sync, while the measurement date is today's
        // midnight.
        asMeasurementDetail.setMeasurementTime(measurementTime);
        asMeasurementDetail.setUserId(Constants.USER_ID);
        asMeasurementDetail.setMeasurementTimeWithDate(activityMeasurementsData.getMeasurementDate());
        asMeasurementDetail.setNormalDuration(normalDuration * 60);
        asMeasurementDetail.setIntensiveDuration(0);
        asMeasurementDetail.setStepWalked(stepWalked);
        asMeasurementDetail.setDeviceId(CVSDeviceId.AS81.getValue());
        asMeasurementDetail.setIncludeInGraph(true);
        ArrayList<ASMeasurementDetail> stepDetails = new ArrayList<>();
        stepDetails.add(asMeasurementDetail);
        activityMeasurementsData.setASMeasurementDetails(stepDetails);

        // The list is recreated here, so it only holds records from the current sync. Today's
        // record goes in first, and didGetStepData appends the older days.
        activityMeasurementsDataArray = new ArrayList<>();
        if (asMeasurementDetail.getStepWalked() > 0 || asMeasurementDetail.getNormalDuration() > 0) {
            activityMeasurementsDataArray.add(activityMeasurementsData);
        }

        // The sensor is marked trusted and in range once today's data has arrived.
        Constants.currentUserActivitySensorSettings.setTrusted(true);
        Constants.currentUserActivitySensorSettings.setInRange(true);
        // The distance unit sent to the sensor follows the app's metric setting.
        if (Constants.METRIC_FORMAT.equals(Constants.IMPERIAL)) {
            Constants.currentUserActivitySensorSettings.setDistanceUnit(DistanceUnit.Mile.getValue());
        } else {
            Constants.currentUserActivitySensorSettings.setDistanceUnit(DistanceUnit.KM.getValue());
        }

        // A TIME_FORMAT starting with "24" sends 1 for the 24-hour clock; any other value sends 0.
        int isClockFmt24Hr = Constants.TIME_FORMAT.startsWith("24") ? 1 : 0;
        // Writing the settings starts a callback chain. didSettingWrittenSuccessfully then sets
        // the alarm, and didAlarmSetSuccessfully starts the step or sleep transfer.
        mBluetoothLeApi.setUserSettingWithGoal(Constants.currentUserActivitySensorSettings.getGoalSteps(), Constants.currentUserActivitySensorSettings.getStrideWalkCM(), (int) Constants.currentUserActivitySensorSettings.getCalorieBurnedPerStep(), Constants.currentUserActivitySensorSettings.getBMR(), Constants.currentUserActivitySensorSettings.getOver100PctGoal() ? 1 : 0, isClockFmt24Hr, Constants.currentUserActivitySensorSettings.getDistanceUnit(), Constants.currentUserActivitySensorSettings.getGoalUnit()); // set AS80 User Settings

        // Set current as80 task is setting write to ActivitySensor
        mBluetoothLeApi.currentAS80Task = 2;
    }

    /**
     * This callback is provided to application when SENSOR device settings has successfully written
     */
    @Override
    public void didSettingWrittenSuccessfully() {
        // The acknowledgement is posted before the alarm is written.
        AS80UserSettingSetSuccessfully as80UserSettingSetSuccessfully = new AS80UserSettingSetSuccessfully();
        getNotificationInstance().post(as80UserSettingSetSuccessfully);

        Calendar calendar = Calendar.getInstance();
        // Only hour and minute are set, so the alarm carries today's date and the seconds and
        // milliseconds of the current moment.
        calendar.set(Calendar.HOUR_OF_DAY, Constants.currentUserActivitySensorSettings.getAlarmHour());
        calendar.set(Calendar.MINUTE, Constants.currentUserActivitySensorSettings.getAlarmMinute());
        mBluetoothLeApi.setAlaram(Constants.currentUserActivitySensorSettings.getAlarmStatus(), calendar.getTime());

        // Set current as80 task is alarm set only
        mBluetoothLeApi.currentAS80Task = 3;
    }

    /**
     * This callback is provided to application when SENSOR device alarm has sucessfully set
     */
    @Override
    public void didAlarmSetSuccessfully() {
        AlarmSetSuccessfully alarmSetSuccessfully = new AlarmSetSuccessfully();
        getNotificationInstance().post(alarmSetSuccessfully);
        // This runs 500 ms later on the main looper, after the alarm acknowledgement has been
        // posted.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (totalNoOfStep > 0) {
                    AS80DeviceConnectedSuccessfully AS80DeviceConnectedSuccessfully = new AS80DeviceConnectedSuccessfully();
                    getNotificationInstance().post(AS80DeviceConnectedSuccessfully);
                    // index must start at 0 before the step transfer, because didGetStepData uses
                    // it both to pick the record and to date it.
                    index = 0;
                    log.debug(TAG + " Step Data Transfer Start");
                    mBluetoothLeApi.getStepData();
                    // Set current as80 task is step data transfer
                    mBluetoothLeApi.currentAS80Task = 1;
                } else {

                    // Without step records to read, the only record collected is today's. It is
                    // stored here, after the same partial-row cleanup that didGetStepData
                    // performs.
                    if (activityMeasurementsDataArray.size() > 0) {
                        ArrayList<ASMeasurement> partiallyTransferData = mActivitySensorDataHelper.SelectPartiallyTransferASMeasurementsByUserId(Constants.USER_ID);
                        for (ASMeasurement ASMeasurement : partiallyTransferData) {
                            for (ASMeasurement ASMeasurement1 : activityMeasurementsDataArray) {
                                if (ASMeasurement.getMeasurementDate().equals(ASMeasurement1.getMeasurementDate())) {
                                    ArrayList<ASMeasurementDetail> stepDetailArrayList = mActivitySensorDataHelper.getAllMeasurementDetailsByASMeasurementMasterId(ASMeasurement.getASMeasurementId());
                                    if (stepDetailArrayList.size() > 0) {
                                        mActivitySensorDataHelper.deleteASMeasurementDetail(stepDetailArrayList.get(0));
                                    }
                                }
                            }
                        }
                        mActivitySensorDataHelper.insertASMeasurementList(activityMeasurementsDataArray);
                        mActivitySensorDataHelper.reCalculateAverages(Constants.USER_ID);
                        log.debug(TAG + " Step Data Transfer Completed");
                    }

                    // Sleep data is read after steps. With nothing left to read, the connection is
                    // closed.
                    if (totalNoOfSleep > 0) {
                        mBluetoothLeApi.getSleepData();
                        // Set current as80 task is sleep data transfer starts
                        mBluetoothLeApi.currentAS80Task = 0;
                    } else {
                        disconnectDevice();
                    }
                }
            }
        }, 500);
    }

    /**
     * This callback is provided to application when SENSOR device is starts reading sleep data
     */
    @Override
    public void onStartReadingSleepData() {

        log.debug(TAG + " Sleep Data Transfer Start");
    }

    /**
     * This callback is provided to application when SENSOR device is updating percentage of sleep data-transfer
     */
    @Override
    public void onUpdateSleepDataTransferDetails(float percentage) {

        log.debug(TAG + " Sleep Data Transfer: " + Math.round(percentage) + " %");
    }
    //////////////////////////////////////////////////////////////////////////////////////////////
    //						ActivitySensor MODE ENDS
    //////////////////////////////////////////////////////////////////////////////////////////////
    //////////////////////////////////////////////////////////////////////////////////////////////
    //						Timer Starts
    //////////////////////////////////////////////////////////////////////////////////////////////

    private class UserListTimerTask extends TimerTask {
        @Override
        public void run() {
            // The request is posted to the main looper 100 ms later and repeats only until the
            // users list arrives.
            if (IsUserListReceived == false) {
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mBleApi.getUsersList();
                    }
                }, 100);
            }
        }
    }

    private void scheduleTimer(int time) {
        stopTimer();
        IsUserListReceived = false;
        mTimer = new Timer();
        mUserListTimerTask = new UserListTimerTask();
        // time is in seconds, so 3 gives a period of 3000 ms. The first run starts immediately.
        long millis = (1000L * time);
        mTimer.scheduleAtFixedRate(mUserListTimerTask, 0, millis);
    }

    @Override
    public void onPulseOxiDeviceBonded() {
        getNotificationInstance().post(new PulseOxiDeviceBonded());
    }

    @Override
    public void onTemperatureDeviceBonded() {
        getNotificationInstance().post(new TemperatureDeviceBonded());
    }

    public void stopTimer() {
        // Both the task and the timer are cancelled and released, so scheduleTimer can create new
        // ones.
        if (mUserListTimerTask != null) {
            mUserListTimerTask.cancel();
            mUserListTimerTask = null;
        }
        if (mTimer != null) {
            mTimer.cancel();
            mTimer.purge();
            mTimer = null;
        }
    }

    @Override
    public void onBloodPressureDeviecBonded() {
        getNotificationInstance().post(new SBM67DeviceBonded());
    }

    //////////////////////////////////////////////////////////////////////////////////////////////
    //						Timer ENDS
    //////////////////////////////////////////////////////////////////////////////////////////////

    /**
     * This callback is provided to application when Pulse Oximeter device is connected
     *
     * @param bluetoothDevice This parameter indicates the bluetooth device for which callback is provided
     */
    @Override
    public void onPoDeviceConnected(BluetoothDevice bluetoothDevice) {
        log.debug(TAG + " onPO60DeviceConnected-->device : " + bluetoothDevice.getName() + "device's MacAddress :" + bluetoothDevice.getAddress());
        if (sharedPreferences != null) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putLong("pref_last_connection_timestamp_pulse_oxi", new Date().getTime());
            editor.putString("pref_last_connected_device_name_pulse_oxi", bluetoothDevice.getName());
            editor.putString("pref_last_connected_device_mac_pulse_oxi", bluetoothDevice.getAddress());
            editor.putBoolean("pref_connection_status_pulse_oxi", true);
            editor.commit();
        }
        // Connection time, name, address and status are stored before listeners hear of the
        // connection.
        getNotificationInstance().post(new PoDeviceConnected(bluetoothDevice.getName()));
    }

    /**
     * This callback is provided to application when Pulse Oximeter measurement device is found
     *
     * @param bluetoothDevice       The detected Bluetooth device
     * @param rssi                  The RSSI value for the remote device
     * @param advertisementRecords  a list of advertisement elements
     */
    @Override
    public void onPoDeviceFound(BluetoothDevice bluetoothDevice, int rssi, List<AdvertisementRecord> advertisementRecords) {
        if ("SPO55".equalsIgnoreCase(bluetoothDevice.getName())) {
            if (Constants.SPO55DeviceConfiguration != null)
                log.debug(TAG + " onPO60DeviceFound-->SPO55DeviceConfiguration.isTrusted() : " + Constants.SPO55DeviceConfiguration.isTrusted());
            // The connected flag is set right after forceConnect, so repeated scan results for the
            // device are skipped.
            if (Constants.SPO55DeviceConfiguration != null && Constants.SPO55DeviceConfiguration.isTrusted() && !BleConstants.mIsPO60DeviceConnected) {
                log.debug(TAG + " onPO60DeviceFound :: onPO60DeviceFound-->SPO55DeviceConfiguration.isTrusted() :  :: BleConstants.mIsPO60DeviceConnected : " + BleConstants.mIsPO60DeviceConnected);
                mBluetoothLeApi.disconnectDevice();
                mBluetoothLeApi.forceConnect(bluetoothDevice);
                BleConstants.mIsPO60DeviceConnected = true;
            }
        }
    }

    /**
     * This callback is provided to application when Pulse Oximeter device has disconnected
     *
     * @param bluetoothDevice   The detected Bluetooth device
     * @param dataReceived      The list of measurements
     */
    @Override
    public void onPoDeviceDisconnected(BluetoothDevice bluetoothDevice, ArrayList<POMeasurements> dataReceived) {
        // Cleared first, so the next scan result may connect again. The device name must not be
        // null.
        BleConstants.mIsPO60DeviceConnected = false;
        int deviceId = getDeviceIdOfPoDevice(bluetoothDevice.getName());
        log.info("PO60 DataTransfer : DeviceId : " + deviceId);
        Log.e("SIZE_OF_DATA", "PO_MEASUREMENTS " + dataReceived);
        // Measurements are inserted only when the list is non-empty.
        if (dataReceived != null && dataReceived.size() > 0) {
            Log.e("SIZE_OF_DATA", "PO_MEASUREMENTS " + dataReceived.size());
            PulseDataHelper pulseDataHelper = new PulseDataHelper(mContext);
            pulseDataHelper.insertPOMeasurementsFromSlaveDevice(dataReceived, mContext);
        }
        log.info("PO60 DataTransfer : Notification sent for updating displayed data after datatransfer.");
        if (sharedPreferences != null) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean("pref_connection_status_pulse_oxi", false);
            editor.commit();
        }
        getNotificationInstance().post(new Po60DeviceDisconnected());
        OverviewDataUpdateEvent event = new OverviewDataUpdateEvent();
        event.setPulseDataUpdated(true);
        getNotificationInstance().post(event);
    }

    /**
     * This method is used to get Pulse Oximeter device Id
     */
    private int getDeviceIdOfPoDevice(String deviceName){
        // Names other than SPO55 give 0. A null name throws.
        int deviceId = 0;
        if (deviceName.equalsIgnoreCase("SPO55")){
            deviceId = HealthForYouDeviceId.SPO55.getValue();
        }
        return deviceId;
    }

    public boolean isScaleDevice(int deviceId) {
        // Only the SBF75 counts as a scale here.
        return (deviceId == HealthForYouDeviceId.SBF75.getValue());
    }

    /**
     * Returns false unless a pulse oximeter is connected and a GATT object exists.
     */
    public boolean checkAndStartSPO55DeviceDataTransfer() {
        boolean isDataTransferStarted = false;
        if (BleConstants.mIsPO60DeviceConnected && mBluetoothLeApi != null && mBluetoothLeApi.mBluetoothGatt != null)
            isDataTransferStarted = mBluetoothLeApi.getMeasurementDataPO60();
        return isDataTransferStarted;
    }

    /**
     * This method is used to save device information at application level
     */
    public void saveDeviceInfo(BluetoothDevice bleDevice, String firmwareVersion, String hardwareVersion) {
        // Firmware and hardware versions are stored under the device name for the current user.
        DeviceInformation.setInSharedPref(TAG + " saveDeviceInfo", mContext, bleDevice.getName(), Constants.USER_ID, log, firmwareVersion, hardwareVersion);
    }

    @Override
    public void applyDisconnect() {
    }

    @Override
    public void connectionStatus(String s, String s1, int i) {

    }

    @Override
    public void didGetTrustedListOfNames(String[] strings, String[] strings1, int i) {

    }

    @Override
    public void scanTimeOut() {

    }

    @Override
    public void updateConnectedDeviceRSSI(String connectedDeviceName, int connectedDeviceRssi) {

    }

    @Override
    public void onBloodPressureMeasurementRead(BloodPressureMeasurement bloodPressureMeasurement) {

    }

    @Override
    public void onGetGlucoseMeasurement(GlucoseMeasurements glucoseMeasurements) {

    }

    @Override
    public void onGlucoseDeviceConnected(BluetoothDevice bluetoothDevice) {

    }

    @Override
    public void onGlucoseDeviceDisconnected() {

    }

    @Override
    public void onGlucoseDeviceFound(BluetoothDevice bluetoothDevice, int i, List<AdvertisementRecord> list) {

    }

    @Override
    public void onStopReadingSleepData() {

    }


}
