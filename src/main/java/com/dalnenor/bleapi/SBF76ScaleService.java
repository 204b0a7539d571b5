/*
 * Runs an Android service that finds a BLE body scale by scanning, connects to it over GATT,
 * bonds, and switches on notifications and indications for a fixed chain of characteristics. After
 * that it reads and writes user data and user-control-point commands on request. Requests arrive
 * as boolean extras on start intents, and onStartCommand turns each one into ScaleCommonBLE calls,
 * often spaced out with Handler.postDelayed. Replies come back through mBluetoothGattCallback,
 * which decodes them into the received* fields and sends broadcasts limited to this package. The
 * link, the characteristic handles and the decoded values live in shared fields. A command sent
 * before connect, service discovery and the descriptor chain have finished reaches ScaleCommonBLE
 * with a null link or null handles.
 */
package com.dalnenor.bleapi;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.ParcelUuid;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.gardedex.connect.HealthForYou.logger.Logger;
import com.gardedex.connect.HealthForYou.logger.LoggerFactory;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

public class SBF76ScaleService extends Service {

    /**
     * Prefixes the log lines and is passed as the tag argument to every ScaleCommonBLE call, so
     * the helper's logs can be traced back to this service.
     */
    private static final String TAG = "SBF76ScaleService";

    /**
     * Of the GATT_* actions, this class itself sends only GATT_DISCONNECTED, carrying the status
     * as ResponseValue, and GATT_OBJECT_NULL. scaleIntentFilter registers the rest but not
     * GATT_OBJECT_NULL, so a receiver that wants it must add that action itself.
     */
    public final static String GATT_CONNECTED = "GATT_CONNECTED";
    public final static String GATT_CONNECTING = "GATT_CONNECTING";
    public final static String GATT_DISCONNECTED = "GATT_DISCONNECTED";
    public final static String GATT_SERVICE_DISCOVERED = "GATT_SERVICE_DISCOVERED";
    public final static String GATT_CHARACTERISTIC_WRITE = "GATT_CHARACTERISTIC_WRITE";
    public final static String GATT_CHARACTERISTIC_READ = "GATT_CHARACTERISTIC_READ";
    public final static String GATT_CHARACTERISTIC_CHANGED = "GATT_CHARACTERISTIC_CHANGED";
    public final static String GATT_DESCRIPTOR_WRITE = "GATT_DESCRIPTOR_WRITE";
    public final static String GATT_DESCRIPTOR_READ = "GATT_DESCRIPTOR_READ";
    public final static String GATT_OBJECT_NULL = "GATT_OBJECT_NULL";

    /**
     * The string value of RECEIVED_BleDisconnected differs in case from the constant's name.
     * Receivers must match on the constant and not on a retyped literal.
     */
    public final static String RECEIVED_BleConnected = "RECEIVED_BleConnected";
    public final static String RECEIVED_BleDisconnected = "RECEIVED_BLEDisconnected";
    public final static String RECEIVED_BleSBF76Found = "RECEIVED_BleSBF76Found";
    public final static String RECEIVED_AllowedToWriteDateTime = "RECEIVED_AllowedToWriteDateTime";
    public final static String RECEIVED_UcpRegisterUserResponse = "RECEIVED_UcpRegisterUserResponse";
    public final static String RECEIVED_UcpConsentCodeResponse = "RECEIVED_UcpConsentCodeResponse";
    public final static String RECEIVED_UcpDeleteUserResponse = "RECEIVED_UcpDeleteUserResponse";
    public final static String RECEIVED_TakeMeasurementResponse = "RECEIVED_TakeMeasurementResponse";
    public final static String RECEIVED_WeightScaleFeature = "RECEIVED_WeightScaleFeature";
    public final static String RECEIVED_BodyCompositionFeature = "RECEIVED_BodyCompositionFeature";
    //Value From UserData
    public final static String RECEIVED_DatabaseChangedIncrement = "RECEIVED_DatabaseChangedIncrement";
    public final static String RECEIVED_DateOfBirth = "RECEIVED_DateOfBirth";
    public final static String RECEIVED_Gender = "RECEIVED_Gender";
    public final static String RECEIVED_Height = "RECEIVED_Height";
    public final static String RECEIVED_UserIndex = "RECEIVED_UserIndex";
    public final static String RECEIVED_ActivityLevel = "RECEIVED_ActivityLevel";
    public final static String RECEIVED_Initials = "RECEIVED_Initials";
    public final static String RECEIVED_TargetWeight = "RECEIVED_TargetWeight";

    public final static String RECEIVED_ScaleSetting = "RECEIVED_ScaleSetting";
    public final static String RECEIVED_UserList = "RECEIVED_UserList";
    public final static String RECEIVED_ReferWeightBf = "RECEIVED_ReferWeightBf";
    public final static String RECEIVED_CurrentTime = "RECEIVED_CurrentTime";
    public final static String RECEIVED_BatteryLevel = "RECEIVED_BatteryLevel";

    public final static String RECEIVED_HardwareRevisionString = "RECEIVED_HardwareRevisionString";
    public final static String RECEIVED_FirmwareRevisionString = "RECEIVED_FirmwareRevisionString";
    public final static String RECEIVED_SoftwareRevisionString = "RECEIVED_SoftwareRevisionString";
    public final static String RECEIVED_DeviceInformation = "RECEIVED_DeviceInformation";

    public final static String RECEIVED_Measurement = "RECEIVED_Measurement";
    public final static String RECEIVED_DataUpdated = "RECEIVED_DataUpdated";
    public final static String RECEIVED_Read_DatabaseChangedIncrement = "RECEIVED_Read_DatabaseChangedIncrement";

    /**
     * RECEIVED_Write_User_Data fires 8000 ms after a writeUserData request whether or not the
     * writes succeeded. RECEIVED_Write_Scale_Data fires on a successful write to the scale-setting
     * characteristic. RECEIVED_NEED_TO_RESET_SCALE fires when the create-user retry budget in
     * checkAndReAttempt is used up.
     */
    public final static String RECEIVED_Write_User_Data = "RECEIVED_Write_User_Data";
    public final static String RECEIVED_Write_Scale_Data = "RECEIVED_Write_Scale_Data";
    public final static String RECEIVED_NEED_TO_RESET_SCALE = "RECEIVED_NEED_TO_RESET_SCALE";

    //Constants for connection status
    public static final int STATUS_SUCCESS = 1;
    /**
     * forceConnect returns only STATUS_SUCCESS or STATUS_ACTIVE_CONNECTION_EXISTS. No method in
     * this class returns the other codes.
     */
    public static final int STATUS_GATT_DEACTIVATED = 2;
    public static final int STATUS_ACTIVE_CONNECTION_EXISTS = 3;
    public static final int STATUS_ACTIVE_CONNECTI = 3;
    public static final int STATUS_UNKNOWN_ERROR = 15;

    //size of descriptor attempt
    private final int descriptorAttemptMaxCounter = 2;
    //number of times the app retries an entire process in case of connection errors
    private final int reTry = 2;
    //number of times the app retries the individual write call.
    private final int individualRetry = 5;
    //counter for how many times the app retried the process.
    private int countRetry = 0;
    //counter for how many times the app tried the current process.
    private int countIndividualRetry = 0;
    //connection number of attempt of writing into descriptor
    private int descriptorAttemptCounter = descriptorAttemptMaxCounter;
    //scale data transfer modes
    public static int scaleDataTransferMode = BleConstants.SCALE_DATA_TRANSFER_MODE.BACKGROUND_OR_TAKE_MEASUREMENT.getMode();
    /**
     * This flag is static, so it outlives a single service instance. It becomes true on a
     * successful STATE_CONNECTED and false on the disconnect paths. The scan callback and the
     * timer tick both check it before scanning or connecting.
     */
    public static boolean isConnected = false;
    /**
     * Captured when the connection comes up. onServicesDiscovered uses it to call createBond if
     * the device is still unbonded at that point.
     */
    private BluetoothDevice bluetoothDevice;
    /**
     * Last bond state read from the device. It decides between discovering services and bonding
     * first, and it is sent as the DeviceBondState extra in connection broadcasts.
     */
    private int deviceBondState;
    /**
     * The single shared GATT link. It is set by connectGatt's result and again at the start of
     * each callback, and set to null on the disconnect paths. ScaleCommonBLE calls made after a
     * disconnect receive null here.
     */
    public static BluetoothGatt mBluetoothGatt = null;
    /**
     * Filled during service discovery and read when a ReadScaleSetting request arrives. The other
     * private handles below are only assigned during discovery.
     */
    private BluetoothGattCharacteristic CustomSBF76_ReferWeightBf;
    private BluetoothGattCharacteristic SystemID;
    private BluetoothGattCharacteristic IEEE11073_20601;
    private BluetoothGattCharacteristic PnP_ID;

    /**
     * Characteristic handles are matched by UUID in onServicesDiscovered and stay null until
     * discovery finds them. The disconnect paths do not clear them, so after a reconnect they hold
     * the previous link's objects until discovery runs again.
     */
    public static BluetoothGattCharacteristic WeightScaleFeature = null;
    public static BluetoothGattCharacteristic BodyCompositionFeature = null;
    public static BluetoothGattCharacteristic WeightScaleMeasurement = null;
    public static BluetoothGattCharacteristic BodyCompositionMeasurement = null;
    public static BluetoothGattCharacteristic DateOfBirth = null;
    public static BluetoothGattCharacteristic Gender = null;
    public static BluetoothGattCharacteristic Height = null;
    public static BluetoothGattCharacteristic UserIndex = null;
    public static BluetoothGattCharacteristic CustomSBF76_UserInitial = null;
    public static BluetoothGattCharacteristic DatabaseChangeIncrement = null;
    public static BluetoothGattCharacteristic CurrentTime = null;
    public static BluetoothGattCharacteristic UserControlPoint = null;
    public static BluetoothGattCharacteristic BatteryLevel = null;
    public static BluetoothGattCharacteristic ManufacturerNameString = null;
    public static BluetoothGattCharacteristic ModelNumberString = null;
    public static BluetoothGattCharacteristic HardwareRevisionString = null;
    public static BluetoothGattCharacteristic FirmwareRevisionString = null;
    public static BluetoothGattCharacteristic SoftwareRevisionString = null;
    public static BluetoothGattCharacteristic CustomSBF76_UserList = null;
    public static BluetoothGattCharacteristic CustomSBF76_ActivityLevel = null;
    public static BluetoothGattCharacteristic CustomSBF76_ScaleSetting = null;
    public static BluetoothGattCharacteristic CustomSBF76_TakeMeasurement = null;

    /**
     * Assigned in onServicesDiscovered when characteristics with the matching UUIDs are present.
     */
    public static BluetoothGattCharacteristic CHARACTERISTIC_CustomBF105_Obbetia1;
    public static BluetoothGattCharacteristic CHARACTERISTIC_CustomBF105_Obbetia2;
    public static BluetoothGattCharacteristic CHARACTERISTIC_CustomBF105_Obbetia3;

    // Store last received data
    public static ArrayList<ReceivedMeasurementPackage> receivedMeasurements = null;
    /**
     * Holds the current weight reading until its body-composition half arrives. A new weight
     * notification replaces it, and a completed package rejects a second body-composition value.
     */
    public static ReceivedMeasurementPackage tmpMeasurement;
    /**
     * The value -1 means not read since the last disconnect, because the disconnect paths reset it
     * to -1. The value -2 means the scale answered with 0xFF in the first byte.
     */
    public static long receivedDatabaseChangedIncrement = -1;
    public static Date receivedDateOfBirth = null;
    /**
     * The disconnect paths reset gender to 0, height to 170 and activity level to 3, and not to
     * -1. Code that needs to tell "never read" apart from a real reading cannot rely on these
     * values after a disconnect.
     */
    public static int receivedGender = -1;
    public static int receivedHeight = -1;
    public static int receivedActivityLevel = -1;
    /**
     * Raw bytes from the scale-setting read, kept as received. It is reset to null on disconnect.
     */
    public static byte[] receivedScaleSetting = null;
    /**
     * Each element is one user-list notification packet whose first byte was 0x00. The list is
     * rebuilt when a new list starts after a completed one.
     */
    public static ArrayList<byte[]> receivedUserList = null;
    public static byte[] receivedReferWeightBf = null;
    /**
     * Read on request and left unchanged by the disconnect paths, so it may show the last
     * connection's battery level.
     */
    public static int receivedBatteryLevel = -1;
    public static String receivedHardwareRevisionString = null;
    public static String receivedFirmwareRevisionString = null;
    public static String receivedSoftwareRevisionString = null;

    /**
     * Instance fields rather than static ones. Other components read them through the
     * LocalBinder's getService, and they are not reset on disconnect.
     */
    public byte[] receivedWeightScaleFeature = null;
    public byte[] receivedBodyCompositionFeature = null;

    /**
     * The value -2 marks a 0xFF sentinel from the scale. This read-back field is separate from the
     * userIndex field that drives consent writes.
     */
    public int receivedUserIndex = -1;
    public String receivedInitials = null;
    public int receivedTargetWeight = -1;

    /**
     * Set from a CurrentTime read. Only the date and the hours, minutes and seconds come from the
     * scale, as decoded in onCharacteristicRead.
     */
    public Date receivedCurrentTime = null;
    //User Control Command
    private static int consentcode = 1234;
    /**
     * The user index used by delayed and retried consent writes. Intent handlers overwrite it, and
     * so does the register-user response in onCharacteristicChanged.
     */
    int userIndex = 0;

    /**
     * Handler and runnable pairs for the create-user timeout and the 2000 ms delayed consent
     * write. Each handler is created lazily on the main looper, and each start method removes the
     * previous post first, so at most one of each is pending.
     */
    Handler handlerForCreateUserResponse;
    Runnable runnableForCreateUserResponse;
    Handler handlerBeforeUserControlPoint;
    Runnable runnableBeforeUserControlPoint;
    /**
     * Set after a successful register-user response. It makes the next consent-code results count
     * as part of user creation and not as an ordinary login.
     */
    private boolean isCreateNewUser;
    /**
     * Blocks a second scan timer from being scheduled. It is cleared after each timer tick and by
     * cancelTask.
     */
    private static boolean isTimerCalledOnce = false;
    /**
     * True from startScanningDevice until stopScanningDevice. The timer tick reads it to alternate
     * between starting and stopping the scan.
     */
    private static boolean currentScanningMode = false;
    /**
     * How long the create-user flow waits for a consent-code answer before checkAndReAttempt runs.
     */
    long timeOutMills = 1500;

    /**
     * The single binder handed to every client in onBind.
     */
    LocalBinder iLocalBinder = new LocalBinder();

    /**
     * Counts reconnect attempts after the retryable connection statuses and is reset on a
     * successful connect. Values 0 to 5 allow another forceConnect, and 6 gives up and rescans.
     */
    int flagForReConnect = 0;

    public SBF76ScaleService() {
    }

    /**
     * Every bind gets the same LocalBinder, and clients reach this instance through its
     * getService.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return iLocalBinder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    @Override
    public void onCreate() {
        // getAdapter can return null on hardware without Bluetooth. In that case the scanner and
        // the scan settings stay null, and the scan methods skip their work because they check the
        // adapter first.
        BluetoothManager mBluetoothManager = (BluetoothManager) getApplicationContext().getSystemService(Context.BLUETOOTH_SERVICE);
        mBluetoothAdapter = mBluetoothManager.getAdapter();
        // Every method logs through this logger. The service lifecycle runs onCreate before
        // onStartCommand or onBind, so it is set before those use it.
        log = LoggerFactory.getLogger("scale_log");
        receivedMeasurements = new ArrayList<ReceivedMeasurementPackage>();
        scaleCommonBLE = new ScaleCommonBLE();
        // Shared with the scan callback and the connection state handler. SBF76MACAddress,
        // isSBF76DisconnectedButAdded and the connection status keys in
        // updateLastConnectionSharedPref all live in this file.
        sharedPreferences = getSharedPreferences("ConnectionPreferences", Context.MODE_PRIVATE);
        // BluetoothLeScanner and ScanSettings exist from API 21, which is what SDK_INT > 20
        // selects.
        if (Build.VERSION.SDK_INT > 20) {
            if (mBluetoothAdapter != null) {
                mBluetoothLeScanner = mBluetoothAdapter.getBluetoothLeScanner();
                ScanSettings.Builder mScanSettingsBuilder = new ScanSettings.Builder();
                // Low-latency mode scans continuously while a scan is active, so the scale is
                // found quickly during each scan window of the timer.
                mScanSettingsBuilder.setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY);
                mScanSettings = mScanSettingsBuilder.build();
            }
        }
        super.onCreate();
    }

    /**
     * Each step of the descriptor chain, plus the delayed rescan, has its own handler so that
     * removeHandlers can cancel exactly one runnable per handler. The handlers are created on the
     * thread that builds the service, which is the main thread.
     */
    Handler mHandler1 = new Handler();
    Handler mHandler2 = new Handler();
    Handler mHandler3 = new Handler();
    Handler mHandler4 = new Handler();
    Handler mHandler5 = new Handler();
    Handler mHandler6 = new Handler();
    Handler mHandler7 = new Handler();
    Handler mHandler8 = new Handler();

    /**
     * Every extra is checked independently and in the order below, so a single intent can trigger
     * several blocks. Many blocks call ScaleCommonBLE with mBluetoothGatt even when it is null.
     * START_NOT_STICKY means the system does not restart the service on its own after killing it.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // Starts the scan duty-cycle timer. The first scan starts 2000 ms later, as described in
        // startScanningDevices.
        if (intent.getBooleanExtra("scale_scanning", false)) {
            fromScale = false;
            log.debug(TAG + " StartScanningDevice => Before Calling StartScanningDevice onStartCommand");
            startScanningDevices();
        }

        // Read on every start command with a default of true. When it is false, a matching scan
        // result is only broadcast, then disconnectDevice runs and connectDevice does nothing.
        isSBF76NeedToConnect = intent.getBooleanExtra("isSBF76NeedToConnect", true);

        // Tears down the link, resets the stored values, broadcasts RECEIVED_BleDisconnected and
        // stops the service.
        if (intent.getBooleanExtra("BackgroundDisconnect", false)) {
            BackgroundDisconnect();
        }
        // disconnectDevice removes the bond and sets mBluetoothGatt to null first.
        // BackgroundDisconnect then skips its own disconnect, but it still resets the values,
        // broadcasts RECEIVED_BleDisconnected again and stops the service.
        if (intent.getBooleanExtra("DisconnectRemoveBondStopScanning", false)) {
            disconnectDevice();
            BackgroundDisconnect();
        }
        // stop() stops an active scan through scanLeDevice(false), and stopScanningDevices then
        // cancels the timer and the pending handler posts as well.
        if (intent.getBooleanExtra("BackgroundDisconnectAndStopScanning", false)) {
            stop();
            stopScanningDevices();
        }
        if (intent.getBooleanExtra("StopScanning", false)) {
            stopScanningDevices();
        }

        // Android's BluetoothGatt handles one outstanding request at a time, so the user-list read
        // is delayed 7500 ms to let the time write finish first.
        if (intent.getBooleanExtra("writeDateTime", false)) {
            addLog("SBF76 Workflow Change: Characteristic: write CurrentTime");
            Date currentDate = new Date(System.currentTimeMillis());
            scaleCommonBLE.writeCurrentTime(getApplicationContext(), TAG, mBluetoothGatt, CurrentTime, currentDate);
            Handler writeCurrentTime = new Handler();
            writeCurrentTime.postDelayed(new Runnable() {
                @Override
                public void run() {
                    addLog("SBF76 Workflow Change: Characteristic: read UserList, Read user list");
                    scaleCommonBLE.readUserList(getApplicationContext(), TAG, mBluetoothGatt, CustomSBF76_UserList);
                }
            }, 7500);
        }

        // Sent after the blocks above have already run, so a client can learn that any requests
        // from this intent went to a null link.
        if (mBluetoothGatt == null) {
            broadcastUpdate(GATT_OBJECT_NULL);
        }

        // The local userIndex shadows the field, so the field keeps its earlier value. A later
        // status-133 rewrite would therefore use the earlier index.
        if (intent.getBooleanExtra("ReconnectUserData", false)) {
            log.debug(TAG + " ReconnectUserData");
            consentcode = intent.getIntExtra("ConsentCode", 1234);
            int userIndex = intent.getIntExtra("UserIndex", 0);
            scaleCommonBLE.writeUcpConsentCode(getApplicationContext(), TAG, mBluetoothGatt, UserControlPoint, userIndex, consentcode);
        }

        // The result comes back through onCharacteristicRead as RECEIVED_DatabaseChangedIncrement.
        if (intent.getBooleanExtra("ReadDbInc", false)) {
            scaleCommonBLE.readDatabaseChangeIncrement(getApplicationContext(), TAG, mBluetoothGatt, DatabaseChangeIncrement);
        }

        // The consent code and user index are stored in fields before the 7000 ms post. Another
        // intent arriving in between changes what the delayed write sends.
        if (intent.getBooleanExtra("ReconnectService", false)) {
            Date currentDate = new Date(System.currentTimeMillis());
            scaleCommonBLE.writeCurrentTime(getApplicationContext(), TAG, mBluetoothGatt, CurrentTime, currentDate);
            consentcode = intent.getIntExtra("ConsentCode", 1234);
            userIndex = intent.getIntExtra("UserIndex", 0);
            Handler writeConsentHandler = new Handler();
            writeConsentHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    scaleCommonBLE.writeUcpConsentCode(getApplicationContext(), TAG, mBluetoothGatt, UserControlPoint, userIndex, consentcode);
                }
            }, 7000);
        }

        // This block reads lower-case extra keys, consentCode and userIndex, unlike the other
        // blocks. Senders must use these exact spellings here.
        if(intent.getBooleanExtra("isForceToRetrive", false)) {
            consentcode = intent.getIntExtra("consentCode", 1234);
            userIndex = intent.getIntExtra("userIndex", 0);
            Handler writeConsentHandler = new Handler();
            writeConsentHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    scaleCommonBLE.writeUcpConsentCode(getApplicationContext(), TAG, mBluetoothGatt, UserControlPoint, userIndex, consentcode);
                }
            }, 3000);
        }

        // Starts new-user registration. The current time is written, the register command follows
        // 1500 ms later, and the answer is handled in the user-control-point branch of
        // onCharacteristicChanged.
        if (intent.getBooleanExtra("UserControlPoint", false)) {
            consentcode = intent.getIntExtra("ConsentCode", 1234);
            addLog("SBF76 Workflow Change: OnStartCommand, register new user");
            writeConsentCodeFroNewUser();
        }


        // The writes are spaced one second apart: date of birth at 0 ms, gender at 1000, height at
        // 2000, activity level at 3000, change increment at 4000. The increment is read back at
        // 7000 ms, which produces RECEIVED_DatabaseChangedIncrement.
        if (intent.getBooleanExtra("updateScaleUserData", false)) {
            final int gender = intent.getIntExtra("Gender", 0);
            final int height = intent.getIntExtra("Height", 185);
            final int activityLevel = intent.getIntExtra("ActivityLevel", 3);
            final int databaseChangeIncrement = intent.getIntExtra("DatabaseChangeIncrement", 0);
            String year = intent.getStringExtra("Year");
            String month = intent.getStringExtra("Month");
            String day = intent.getStringExtra("Day");
            // Calendar months are zero-based, so the one-based Month extra is reduced by one. For
            // example, Year "1990", Month "7" and Day "15" give cal.set(1990, 6, 15), which is 15
            // July 1990. The time of day keeps the current clock value.
            Calendar cal = Calendar.getInstance();
            try {
                // Integer.parseInt throws NumberFormatException for a missing (null) or
                // non-numeric extra before set runs. The calendar then keeps today's date, and
                // that date is what gets written.
                cal.set(Integer.parseInt(year), Integer.parseInt(month) - 1, Integer.parseInt(day));
            } catch (NumberFormatException e) {
                log.error(TAG + "_updateScaleUserData- bnd:" + (intent.getExtras() != null ? intent.getExtras().toString() : ""), e);
            }
            final Date date = cal.getTime();
            Handler writeDataThird = new Handler();
            // The first write goes out immediately, and the timed ones follow on the main looper
            // after onStartCommand returns.
            scaleCommonBLE.writeDateOfBirth(getApplicationContext(), TAG, mBluetoothGatt, DateOfBirth, date);
            writeDataThird.postDelayed(new Runnable() {
                @Override
                public void run() {
                    scaleCommonBLE.writeGender(getApplicationContext(), TAG, mBluetoothGatt, Gender, gender);
                }
            }, 1000);
            writeDataThird.postDelayed(new Runnable() {
                @Override
                public void run() {
                    scaleCommonBLE.writeHeight(getApplicationContext(), TAG, mBluetoothGatt, Height, height);
                }
            }, 2000);
            writeDataThird.postDelayed(new Runnable() {
                @Override
                public void run() {
                    scaleCommonBLE.writeActivityLevel(getApplicationContext(), TAG, mBluetoothGatt, CustomSBF76_ActivityLevel, activityLevel);
                }
            }, 3000);
            writeDataThird.postDelayed(new Runnable() {
                @Override
                public void run() {
                    scaleCommonBLE.writeDatabaseChangeIncrement(getApplicationContext(), TAG, mBluetoothGatt, DatabaseChangeIncrement, databaseChangeIncrement);
                }
            }, 4000);
            writeDataThird.postDelayed(new Runnable() {
                @Override
                public void run() {
                    scaleCommonBLE.readDatabaseChangeIncrement(getApplicationContext(), TAG, mBluetoothGatt, DatabaseChangeIncrement);
                }
            }, 7000);
        }

        // Same timeline as updateScaleUserData without the activity-level write. The increment is
        // read back later, at 10000 ms.
        if (intent.getBooleanExtra("updateUserProfileData", false)) {
            final int gender = intent.getIntExtra("Gender", 0);
            final int height = intent.getIntExtra("Height", 185);
            final int databaseChangeIncrement = intent.getIntExtra("DatabaseChangeIncrement", 0);
            String year = intent.getStringExtra("Year");
            String month = intent.getStringExtra("Month");
            String day = intent.getStringExtra("Day");
            Calendar cal = Calendar.getInstance();
            try {
                cal.set(Integer.parseInt(year), Integer.parseInt(month) - 1, Integer.parseInt(day));
            } catch (NumberFormatException e) {
                log.error(TAG + "_updateUserProfileData- bnd:" + (intent.getExtras() != null ? intent.getExtras().toString() : ""), e);
            }
            final Date date = cal.getTime();
            Handler writeDataThird = new Handler();
            scaleCommonBLE.writeDateOfBirth(getApplicationContext(), TAG, mBluetoothGatt, DateOfBirth, date);
            writeDataThird.postDelayed(new Runnable() {
                @Override
                public void run() {
                    scaleCommonBLE.writeGender(getApplicationContext(), TAG, mBluetoothGatt, Gender, gender);
                }
            }, 1000);
            writeDataThird.postDelayed(new Runnable() {
                @Override
                public void run() {
                    scaleCommonBLE.writeHeight(getApplicationContext(), TAG, mBluetoothGatt, Height, height);
                }
            }, 2000);
            writeDataThird.postDelayed(new Runnable() {
                @Override
                public void run() {
                    scaleCommonBLE.writeDatabaseChangeIncrement(getApplicationContext(), TAG, mBluetoothGatt, DatabaseChangeIncrement, databaseChangeIncrement);
                }
            }, 4000);
            writeDataThird.postDelayed(new Runnable() {
                @Override
                public void run() {
                    scaleCommonBLE.readDatabaseChangeIncrement(getApplicationContext(), TAG, mBluetoothGatt, DatabaseChangeIncrement);
                }
            }, 10000);
        }

        // The increment written here is always the fixed value 1.
        // RECEIVED_DatabaseChangedIncrement is sent at 7000 ms without reading the characteristic,
        // so receivers see whatever receivedDatabaseChangedIncrement already held.
        if (intent.getBooleanExtra("updateUserData", false)) {
            final int gender = intent.getIntExtra("Gender", 0);
            final int height = intent.getIntExtra("Height", 185);
            final int activityLevel = intent.getIntExtra("ActivityLevel", 3);
            String year = intent.getStringExtra("Year");
            String month = intent.getStringExtra("Month");
            String day = intent.getStringExtra("Day");
            Calendar cal = Calendar.getInstance();
            try {
                cal.set(Integer.parseInt(year), Integer.parseInt(month) - 1, Integer.parseInt(day));
            } catch (NumberFormatException e) {
                log.error(TAG + "_updateUserData- bnd:" + (intent.getExtras() != null ? intent.getExtras().toString() : ""), e);
            }
            final Date date = cal.getTime();
            Handler writeDataThird = new Handler();
            scaleCommonBLE.writeDateOfBirth(getApplicationContext(), TAG, mBluetoothGatt, DateOfBirth, date);
            writeDataThird.postDelayed(new Runnable() {
                @Override
                public void run() {
                    scaleCommonBLE.writeGender(getApplicationContext(), TAG, mBluetoothGatt, Gender, gender);
                }
            }, 1000);
            writeDataThird.postDelayed(new Runnable() {
                @Override
                public void run() {
                    scaleCommonBLE.writeHeight(getApplicationContext(), TAG, mBluetoothGatt, Height, height);
                }
            }, 2000);
            writeDataThird.postDelayed(new Runnable() {
                @Override
                public void run() {
                    scaleCommonBLE.writeActivityLevel(getApplicationContext(), TAG, mBluetoothGatt, CustomSBF76_ActivityLevel, activityLevel);
                }
            }, 3000);
            writeDataThird.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Unlike the other update flows, this block takes no DatabaseChangeIncrement
                    // extra and writes 1.
                    scaleCommonBLE.writeDatabaseChangeIncrement(getApplicationContext(), TAG, mBluetoothGatt, DatabaseChangeIncrement, 1L);
                }
            }, 4000);
            writeDataThird.postDelayed(new Runnable() {
                @Override
                public void run() {
                    broadcastUpdate(RECEIVED_DatabaseChangedIncrement);
                }
            }, 7000);
        }

        // Adds the initials write at 4000 ms and the increment write at 5000 ms. The completion
        // broadcast at 8000 ms is timed and does not depend on the scale's replies.
        if (intent.getBooleanExtra("writeUserData", false)) {
            final int gender = intent.getIntExtra("Gender", 0);
            final int height = intent.getIntExtra("Height", 185);
            final int activityLevel = intent.getIntExtra("ActivityLevel", 3);
            final String initial = intent.getStringExtra("UserInitial");
            // Key "DatabaseChangeIncrement" with default 1.
            final int databaseChangeIncrement = intent.getIntExtra("DatabaseChangeIncrement", 1);
            String year = intent.getStringExtra("Year");
            String month = intent.getStringExtra("Month");
            String day = intent.getStringExtra("Day");
            Calendar cal = Calendar.getInstance();
            try {
                cal.set(Integer.parseInt(year), Integer.parseInt(month) - 1, Integer.parseInt(day));
            } catch (NumberFormatException e) {
                log.error(TAG + "_writeUserData- bnd:" + (intent.getExtras() != null ? intent.getExtras().toString() : ""), e);
            }
            final Date date = cal.getTime();
            Handler writeDataThird = new Handler();
            scaleCommonBLE.writeDateOfBirth(getApplicationContext(), TAG, mBluetoothGatt, DateOfBirth, date);
            writeDataThird.postDelayed(new Runnable() {
                @Override
                public void run() {
                    scaleCommonBLE.writeGender(getApplicationContext(), TAG, mBluetoothGatt, Gender, gender);
                }
            }, 1000);
            writeDataThird.postDelayed(new Runnable() {
                @Override
                public void run() {
                    scaleCommonBLE.writeHeight(getApplicationContext(), TAG, mBluetoothGatt, Height, height);
                }
            }, 2000);
            writeDataThird.postDelayed(new Runnable() {
                @Override
                public void run() {
                    scaleCommonBLE.writeActivityLevel(getApplicationContext(), TAG, mBluetoothGatt, CustomSBF76_ActivityLevel, activityLevel);
                }
            }, 3000);
            writeDataThird.postDelayed(new Runnable() {
                @Override
                public void run() {
                    scaleCommonBLE.writeUserInitials(getApplicationContext(), TAG, mBluetoothGatt, CustomSBF76_UserInitial, initial);
                }
            }, 4000);
            writeDataThird.postDelayed(new Runnable() {
                @Override
                public void run() {
                    scaleCommonBLE.writeDatabaseChangeIncrement(getApplicationContext(), TAG, mBluetoothGatt, DatabaseChangeIncrement, databaseChangeIncrement);
                }
            }, 5000);
            // A separate handler posts the completion broadcast. It fires 3000 ms after the last
            // write whether or not the writes reached the scale.
            Handler broadcastHandler = new Handler();
            broadcastHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    broadcastUpdate(RECEIVED_Write_User_Data);
                }
            }, 8000);
        }

        // The scale's reply arrives as a notification, which flushes stored measurements and
        // broadcasts RECEIVED_TakeMeasurementResponse.
        if (intent.getBooleanExtra("WriteTakeMeasurement", false)) {
            scaleCommonBLE.writeTakeMeasurement(getApplicationContext(), TAG, mBluetoothGatt, CustomSBF76_TakeMeasurement);
        }

        // The user index is local here, while the consent code is stored in the static field. The
        // increment is read 5000 ms later so the consent result can come back first.
        if (intent.getBooleanExtra("writeUcpConsentCode", false)) {
            int userIndex = intent.getIntExtra("UserIndex", 0);
            // The default consent code is 0 in this block, not the 1234 default used by the
            // reconnect blocks.
            consentcode = intent.getIntExtra("ConsentCode", 0);
            log.debug(TAG + " ConsentCode ==  OnStartCommand");
            scaleCommonBLE.writeUcpConsentCode(getApplicationContext(), TAG, mBluetoothGatt, UserControlPoint, userIndex, consentcode);
            Handler readDatabaseChangeIncrementHandler = new Handler();
            readDatabaseChangeIncrementHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    scaleCommonBLE.readDatabaseChangeIncrement(getApplicationContext(), TAG, mBluetoothGatt, DatabaseChangeIncrement);
                }
            }, 5000);
        }

        // Stores both values in fields. The scale's answer comes back as
        // RECEIVED_UcpConsentCodeResponse carrying ResponseValue and UserIndex.
        if (intent.getBooleanExtra("CheckUserPIN", false)) {
            userIndex = intent.getIntExtra("UserIndex", 0);
            consentcode = intent.getIntExtra("ConsentCode", 0);
            log.debug(TAG + " ConsentCode ==  OnStartCommand");
            scaleCommonBLE.writeUcpConsentCode(getApplicationContext(), TAG, mBluetoothGatt, UserControlPoint, userIndex, consentcode);
        }

        // The activity level is written at once, the change increment 1000 ms later, and the
        // increment is read back at 4000 ms.
        if (intent.getBooleanExtra("writeActivityLevel", false)) {
            final int activityLevel = intent.getIntExtra("ActivityLevel", 3);
            final int databaseChangeIncrement = intent.getIntExtra("DatabaseChangeIncrement", 0);
            scaleCommonBLE.writeActivityLevel(getApplicationContext(), TAG, mBluetoothGatt, CustomSBF76_ActivityLevel, activityLevel);
            Handler writeDataThird = new Handler();
            writeDataThird.postDelayed(new Runnable() {
                @Override
                public void run() {
                    scaleCommonBLE.writeDatabaseChangeIncrement(getApplicationContext(), TAG, mBluetoothGatt, DatabaseChangeIncrement, databaseChangeIncrement);
                }
            }, 1000);

            writeDataThird.postDelayed(new Runnable() {
                @Override
                public void run() {
                    scaleCommonBLE.readDatabaseChangeIncrement(getApplicationContext(), TAG, mBluetoothGatt, DatabaseChangeIncrement);
                }
            }, 4000);
        }

        // The two reads are staggered at 4500 ms and 5500 ms. Their replies arrive as
        // RECEIVED_ScaleSetting and RECEIVED_ReferWeightBf.
        if (intent.getBooleanExtra("ReadScaleSetting", false)) {
            Handler writeDataThird = new Handler();
            writeDataThird.postDelayed(new Runnable() {
                @Override
                public void run() {
                    addLog("SBF76 Workflow Change: Characteristic: ScaleSetting, Read scale setting");
                    scaleCommonBLE.readScaleSetting(getApplicationContext(), TAG, mBluetoothGatt, CustomSBF76_ScaleSetting);
                }
            }, 4500);
            writeDataThird.postDelayed(new Runnable() {
                @Override
                public void run() {
                    addLog("SBF76 Workflow Change: Characteristic: ReferWeight, Read refer weight");
                    scaleCommonBLE.readReferWeightBf(getApplicationContext(), TAG, mBluetoothGatt, CustomSBF76_ReferWeightBf);
                }
            }, 5500);
        }

        if (intent.getBooleanExtra("ReadScaleUnit", false)) {
            scaleCommonBLE.readScaleSetting(getApplicationContext(), TAG, mBluetoothGatt, CustomSBF76_ScaleSetting);
        }

        if (intent.getBooleanExtra("ReadOnlyBatteryLevel", false)) {
            // The three revision-string characteristics are passed along with BatteryLevel, so the
            // helper has every handle it may read from.
            scaleCommonBLE.readBatteryLevel(getApplicationContext(), TAG, mBluetoothGatt, HardwareRevisionString, FirmwareRevisionString,
                    SoftwareRevisionString, BatteryLevel);
        }
        // The body-fat threshold arrives as a double and is truncated toward zero by the int cast.
        // For example, 2.7 is sent as 2. Language and TimeFormat are null when those extras are
        // missing.
        if (intent.getBooleanExtra("WriteUnit", false)) {
            int unit = intent.getIntExtra("Unit", 1);
            log.debug(TAG + " Unit => " + unit);
            int weightThreshold = intent.getIntExtra("weightThreshold", 0);
            log.debug(TAG + " weightThreshold => " + weightThreshold);
            double bodyFatThreshold = intent.getDoubleExtra("bodyFatThreshold", 0);
            log.debug(TAG + " bodyFatThreshold => " + bodyFatThreshold);
            String language = intent.getStringExtra("Language");
            String timeformat = intent.getStringExtra("TimeFormat");

            scaleCommonBLE.writeScaleSetting(getApplicationContext(), TAG, mBluetoothGatt, CustomSBF76_ScaleSetting, unit,
                    weightThreshold, (int) bodyFatThreshold, Scale.ScaleType.SBF76, language, timeformat);
        }
        // The list arrives as a series of notifications, which are collected in
        // onCharacteristicChanged and ended by a terminator packet.
        if (intent.getBooleanExtra("ReadUserList", false)) {

            Handler readUserList = new Handler();
            readUserList.postDelayed(new Runnable() {
                @Override
                public void run() {
                    scaleCommonBLE.readUserList(getApplicationContext(), TAG, mBluetoothGatt, CustomSBF76_UserList);
                }
            }, 3000);
        }
        // Setting isCalledFromDeleteUser makes a successful consent answer trigger
        // writeUcpDeleteUser instead of the consent broadcast. The delete result then arrives as
        // RECEIVED_UcpDeleteUserResponse.
        if (intent.getBooleanExtra("DeleteUser", false)) {
            userIndex = intent.getIntExtra("UserIndex", 0);
            consentcode = intent.getIntExtra("ConsentCode", 0);
            isCalledFromDeleteUser = true;
            scaleCommonBLE.writeUcpConsentCode(getApplicationContext(), TAG, mBluetoothGatt, UserControlPoint, userIndex, consentcode);
        }

        // Requests the user-data characteristics. Each reply is decoded and broadcast separately
        // in onCharacteristicRead.
        if (intent.getBooleanExtra("readUserData", false)) {
            scaleCommonBLE.readUserData(getApplicationContext(), TAG, mBluetoothGatt, DateOfBirth, Gender, Height, UserIndex, CustomSBF76_ActivityLevel);
        }
        // Same reads as readUserData, followed by the change increment 5000 ms later.
        if (intent.getBooleanExtra("readUserDataAfterUserAssign", false)) {
            scaleCommonBLE.readUserData(getApplicationContext(), TAG, mBluetoothGatt, DateOfBirth, Gender, Height, UserIndex, CustomSBF76_ActivityLevel);
            Handler readDatabaseChangeIncrementHandler = new Handler();
            readDatabaseChangeIncrementHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    scaleCommonBLE.readDatabaseChangeIncrement(getApplicationContext(), TAG, mBluetoothGatt, DatabaseChangeIncrement);
                }
            }, 5000);
        }
        // Reads directly on the link instead of going through ScaleCommonBLE, and only when a link
        // exists.
        if (intent.getBooleanExtra("GetActivityLevel", false)) {
            if (mBluetoothGatt != null) {
                mBluetoothGatt.readCharacteristic(CustomSBF76_ActivityLevel);
            }
        }

        return android.app.Service.START_NOT_STICKY;
    }

    /**
     * Cancels the descriptor chain, the delayed rescan and the scan timer before touching the
     * link, so no queued step runs against the link after it has been set to null. It calls
     * disconnect but not close. The STATE_DISCONNECTED callback closes the gatt object it
     * receives.
     */
    private void BackgroundDisconnect() {
        removeHandlers();
        cancelTask();
        cancelTimer();
        log.debug(TAG + " BackgroundDisconnect called : mBluetoothGatt => " + mBluetoothGatt);
        try {
            if (mBluetoothGatt != null && mBluetoothGatt.getDevice() != null) {
                String device = mBluetoothGatt.getDevice().getName();
                mBluetoothGatt.disconnect();
                log.debug(TAG + " Disconnected with the device : " + device + " MAC Address => " + mBluetoothGatt.getDevice().getAddress());
            }
        } catch (Exception e) {
            Log.e(TAG, "BackgroundDisconnect", e);
            log.error(TAG + e.getMessage());
        }
        // The defaults below are the same ones disconnectDevice uses. The instance fields such as
        // receivedUserIndex, receivedInitials and the battery and hardware values are left
        // unchanged.
        isTimerCalledOnce = false;
        receivedActivityLevel = 3;
        receivedDateOfBirth = null;
        receivedGender = 0;
        receivedHeight = 170;
        receivedUserList = null;
        receivedDatabaseChangedIncrement = -1;
        receivedScaleSetting = null;
        receivedSoftwareRevisionString = null;
        receivedReferWeightBf = null;
        receivedFirmwareRevisionString = null;
        receivedMeasurements = new ArrayList<ReceivedMeasurementPackage>();
        // Cleared even when no link existed, so later requests from onStartCommand see null and
        // GATT_OBJECT_NULL is broadcast.
        mBluetoothGatt = null;
        isConnected = false;
        broadcastUpdate(RECEIVED_BleDisconnected);
        stopScanningDevices();
        // Ends the service. A new start intent is needed to scan or connect again.
        stopSelf();

    }

    /**
     * Recreated on each writeConsentCodeFroNewUser call to carry the delayed register-user write.
     */
    private Handler handlerForUserControlPoint;
    private Runnable runnableForUserControlPoint;
    private ScaleCommonBLE scaleCommonBLE;


    /**
     * Set by a DeleteUser request and cleared when the consent answer arrives. While it is set,
     * that answer leads to the delete command instead of a consent broadcast.
     */
    private boolean isCalledFromDeleteUser = false;
    private Scale scale;


    /**
     * A cancelled java.util.Timer cannot schedule again. Setting the field to null makes
     * startScanningDevices build a new Timer.
     */
    private void cancelTimer() {
        if (timer != null) {
            timer.cancel();
            timer.purge();
            timer = null;
        }
    }

    /**
     * Also clears isTimerCalledOnce, so the next startScanningDevices call is free to schedule a
     * new timer.
     */
    private void cancelTask() {
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
        isTimerCalledOnce = false;
    }

    /**
     * Kept in fields so removeHandlers can remove exactly these posts. writeAllDescriptor assigns
     * them, and startScanningDevice's delayed post assigns runnableStartScanningDevice.
     */
    Runnable runnableWeightScaleMeasurement;
    Runnable runnableBodyCompositionMeasurement;
    Runnable runnableTakeMeasurement;
    Runnable runnableCurrentTime;
    Runnable runnableUserList;
    Runnable runnableDatabaseChangeIncrement;
    Runnable runnableUserControlPoint;
    Runnable runnableStartScanningDevice;


    /**
     * Unregistering a receiver that is not registered throws IllegalArgumentException. This flag
     * keeps register and unregister paired.
     */
    boolean isBondStateChangeReceiverRegister = false;

    private void unregisterReceiverBondStateChangeReceiver() {
        if (isBondStateChangeReceiverRegister) {
            isBondStateChangeReceiverRegister = false;
            unregisterReceiver(bondStateChangeReceiver);
        }
    }

    /**
     * Registered only when a freshly connected device is unbonded. The receiver unregisters itself
     * once bonding completes.
     */
    private void registerReceiverBondStateChangeReceiver() {
        if (!isBondStateChangeReceiverRegister) {
            isBondStateChangeReceiverRegister = true;
            registerReceiver(bondStateChangeReceiver, new IntentFilter(BluetoothDevice.ACTION_BOND_STATE_CHANGED));
        }
    }

    /**
     * Static helper for clients that listen to this service. It also includes the system
     * ACTION_BOND_STATE_CHANGED, so those receivers will get bond events for any device.
     */
    public static IntentFilter scaleIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(GATT_CONNECTED);
        intentFilter.addAction(GATT_CONNECTING);
        intentFilter.addAction(GATT_DISCONNECTED);
        intentFilter.addAction(GATT_SERVICE_DISCOVERED);
        intentFilter.addAction(GATT_CHARACTERISTIC_WRITE);
        intentFilter.addAction(GATT_CHARACTERISTIC_READ);
        intentFilter.addAction(GATT_CHARACTERISTIC_CHANGED);
        intentFilter.addAction(GATT_DESCRIPTOR_WRITE);
        intentFilter.addAction(GATT_DESCRIPTOR_READ);
        intentFilter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);

        intentFilter.addAction(RECEIVED_BleConnected);
        intentFilter.addAction(RECEIVED_BleDisconnected);
        intentFilter.addAction(RECEIVED_BleSBF76Found);
        intentFilter.addAction(RECEIVED_AllowedToWriteDateTime);
        intentFilter.addAction(RECEIVED_UcpRegisterUserResponse);
        intentFilter.addAction(RECEIVED_UcpConsentCodeResponse);
        intentFilter.addAction(RECEIVED_UcpDeleteUserResponse);
        intentFilter.addAction(RECEIVED_TakeMeasurementResponse);
        intentFilter.addAction(RECEIVED_WeightScaleFeature);
        intentFilter.addAction(RECEIVED_BodyCompositionFeature);

        intentFilter.addAction(RECEIVED_DatabaseChangedIncrement);
        intentFilter.addAction(RECEIVED_DateOfBirth);
        intentFilter.addAction(RECEIVED_Gender);
        intentFilter.addAction(RECEIVED_Height);
        intentFilter.addAction(RECEIVED_UserIndex);
        intentFilter.addAction(RECEIVED_ActivityLevel);
        intentFilter.addAction(RECEIVED_Initials);
        intentFilter.addAction(RECEIVED_TargetWeight);

        intentFilter.addAction(RECEIVED_ScaleSetting);
        intentFilter.addAction(RECEIVED_UserList);
        intentFilter.addAction(RECEIVED_ReferWeightBf);
        intentFilter.addAction(RECEIVED_CurrentTime);
        intentFilter.addAction(RECEIVED_BatteryLevel);
        intentFilter.addAction(RECEIVED_HardwareRevisionString);
        intentFilter.addAction(RECEIVED_FirmwareRevisionString);
        intentFilter.addAction(RECEIVED_SoftwareRevisionString);
        intentFilter.addAction(RECEIVED_DeviceInformation);
        intentFilter.addAction(RECEIVED_Measurement);
        intentFilter.addAction(RECEIVED_DataUpdated);

        intentFilter.addAction(RECEIVED_Write_User_Data);
        intentFilter.addAction(RECEIVED_Write_Scale_Data);
        intentFilter.addAction(RECEIVED_NEED_TO_RESET_SCALE);
        return intentFilter;
    }

    private Logger log = null;

    /**
     * Tries three sources in order: the scan record's name, then the device's cached name, then
     * the first parsed advertisement record of type 9. The result is never null and is trimmed, so
     * a device name of "SBF76 " comes back as "SBF76". An exception stops the search and returns
     * whatever was found so far, or "".
     */
    private String getDeviceName(android.bluetooth.le.ScanResult result, List<AdvertisementRecord> recordList) {
        String deviceName = "";
        try {
            if (result != null) {
                deviceName = result.getScanRecord().getDeviceName();
                if (deviceName == null) {
                    deviceName = result.getDevice().getName();
                    if (deviceName == null) {
                        for (AdvertisementRecord advRecord : recordList) {
                            if (advRecord.getType() == 9) {
                                deviceName = AdvertisementRecord.getName(advRecord);
                                break;
                            }
                        }
                    }
                }
            } else {
                for (AdvertisementRecord advRecord : recordList) {
                    if (advRecord.getType() == 9) {
                        deviceName = AdvertisementRecord.getName(advRecord);
                        break;
                    }
                }
            }
        } catch (Exception e) {
            // The exception is logged and the name found so far is returned. The scan callback is
            // not interrupted.
            log.error("SBF76ScaleService" , e.getMessage());
        }
        if (deviceName == null) {
            deviceName = "";
        }
        return deviceName.trim();
    }

    /**
     * The bond state is read from the current link's device, not from the broadcast's extras. Any
     * bond-change broadcast therefore re-checks that device. When it is bonded, service discovery
     * starts and the receiver removes itself.
     */
    BroadcastReceiver bondStateChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (mBluetoothGatt != null && mBluetoothGatt.getDevice() != null) {
                deviceBondState = mBluetoothGatt.getDevice().getBondState();
                switch (deviceBondState) {
                    case BluetoothDevice.BOND_BONDING:
                        // Bonding
                        Log.d(TAG, "Bonding required");
                        log.debug("Bonding required");
                        break;
                    // Bonding is finished, so service discovery can start. Discovery in turn leads
                    // to writeAllDescriptor.
                    case BluetoothDevice.BOND_BONDED:
                        // Bonded
                        mBluetoothGatt.discoverServices();
                        unregisterReceiverBondStateChangeReceiver();
                        break;
                    case BluetoothDevice.BOND_NONE:
                        // Not bonded
                        break;
                }
            }
        }
    };



    /**
     * mIsScanning tracks whether this class has an active startScan. reWriteOn133 counts
     * status-133 write failures and allows consent rewrites while it is at most reTry.
     */
    private BluetoothAdapter mBluetoothAdapter;
    private BluetoothLeScanner mBluetoothLeScanner = null;
    private boolean fromScale = false;
    private boolean mIsScanning = false;
    private int reWriteOn133 = 0;
    private ScanSettings mScanSettings = null;
    private SharedPreferences sharedPreferences = null;
    private TimerTask timerTask = null;
    private Timer timer = null;
    /**
     * A field with the same name as the isDeviceConnected(BluetoothDevice) method. It is set when
     * connectDevice starts a connection and cleared on disconnect or a retryable failure, so
     * further scan results do not start a second connect.
     */
    private boolean isDeviceConnected = false;
    /**
     * Sent as the userListFor extra with each completed user list and set back to an empty string
     * afterwards.
     */
    private String userListFor = "";
    /**
     * Set when a user-list terminator arrives. The next entry then starts a fresh list instead of
     * appending to the finished one.
     */
    private boolean isUserListComplete = false;

    /**
     * Scans run with no filters, so every advertisement reaches this callback and the matching is
     * done here. Both branches require that no link exists and that no connect is in progress.
     */
    private ScanCallback mScanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            super.onScanResult(callbackType, result);
            List<AdvertisementRecord> recordList = AdvertisementRecord.parseScanRecord(result.getScanRecord().getBytes());
            String deviceName = getDeviceName(result, recordList);
            log.debug(TAG + " onScanResult-->DeviceName : " + deviceName + ", Rssi : " + result.getRssi() + ", ScanRecord : "
                    + Arrays.toString(result.getScanRecord().getBytes()));
            List<ParcelUuid> serviceUuids = result.getScanRecord().getServiceUuids();
            if (serviceUuids != null && serviceUuids.size() > 0) {
                for (ParcelUuid uuid : serviceUuids) {
                    log.debug(TAG + " DeviceName Complete device name : " + deviceName + "\nList of services : " + uuid.getUuid().toString());
                }
            }
            log.debug(TAG + " : SBF76MACAddress => " + sharedPreferences.getString("SBF76MACAddress", null)
                    + " isConnected => " + isConnected + " isSBF76DisconnectedButAdded => "
                    + sharedPreferences.getBoolean("isSBF76DisconnectedButAdded", false));
            // First branch: a saved address exists, the advertised name contains "sbf76" in any
            // case, and the addresses match. The connection then uses the device looked up from
            // the saved address.
            if (result.getDevice().getName() != null && !isConnected
                    && result.getDevice().getName().toLowerCase().contains("sbf76")
                    && sharedPreferences.getString("SBF76MACAddress", null) != null
                    && result.getDevice().getAddress() != null
                    && sharedPreferences.getString("SBF76MACAddress", null).equals(result.getDevice().getAddress())) {
                // commit writes synchronously. The second branch reads this flag, so setting it
                // now keeps later scan results out of that branch.
                sharedPreferences.edit().putBoolean("isSBF76DisconnectedButAdded", true).commit();
                result.getDevice().getName();
                BluetoothDevice remoteDevice = mBluetoothAdapter.getRemoteDevice(sharedPreferences.getString("SBF76MACAddress", null));
                // The found broadcast is sent before connecting. If connecting is turned off, it
                // also tears the service down.
                if (!isDeviceConnected) {
                    broadcastUpdateAfterDeviceFound(RECEIVED_BleSBF76Found, result.getDevice().getAddress(),
                            result.getDevice().getName(), result.getRssi());
                    connectDevice(remoteDevice);
                }
            } else if (result.getDevice().getName() != null && !isConnected
                    && result.getDevice().getName().toLowerCase().contains("sbf76")
                    && !sharedPreferences.getBoolean("isSBF76DisconnectedButAdded", false)
                    && result.getDevice().getAddress() != null
                    && result.getDevice().getName().toLowerCase().equals("sbf76")
                    && !isDeviceConnected) {
                // Second branch: no saved pairing and a name exactly equal to "sbf76" in any case.
                // A name like "SBF76-X" passes the contains test but not this one, so without a
                // saved matching address it is ignored.
                broadcastUpdateAfterDeviceFound(RECEIVED_BleSBF76Found, result.getDevice().getAddress(),
                        result.getDevice().getName(), result.getRssi());
                connectDevice(result.getDevice());
            }
        }
    };

    /**
     * Records the connection state and timestamp under both status keys, and also keeps the
     * timestamp in BleConstants. The state argument is only used in the error log line.
     */
    private void updateLastConnectionSharedPref(String state, boolean isConnected) {
        if (sharedPreferences != null) {
            BleConstants.lastConnectionTimeStamp = new Date().getTime();
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean("ConnectionStatusSBF76", isConnected);
            editor.putBoolean("ConnectionStatus", isConnected);
            editor.putLong("LastConnectionTimeStamp", BleConstants.lastConnectionTimeStamp);
            BluetoothDevice mBleDevice = mBluetoothGatt != null ? mBluetoothGatt.getDevice() : null;
            if (mBleDevice != null) {
                editor.putString("LastConnectedScaleName", mBleDevice.getName());
                editor.putString("LastConnectedScaleMac", mBleDevice.getAddress());
            } else {
                log.error(TAG + " updateLastConnectionSharedPref " + state + " - mBluetoothGatt or mBluetoothGatt.getDevice is null while updating LastConnectionTimeStamp");
            }
            // apply is the fallback if commit reports failure.
            if (!editor.commit()) {
                editor.apply();
            }
        }
    }

    /*******************************************************************************************************************************************************/
    private final BluetoothGattCallback mBluetoothGattCallback = new BluetoothGattCallback() {
        // Every callback first adopts the gatt it was given, so later calls use the live object.
        // Statuses are checked in order: a successful connect, then the three retryable statuses,
        // then any disconnect, then every other combination.
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            log.debug(TAG + " : onConnectionStateChange--> status :" + status + ", newState :" + newState);
            mBluetoothGatt = gatt;
            // On connect, scanning stops and the retry counter resets. Clients receive
            // RECEIVED_BleConnected before bonding or discovery starts.
            if (status == BluetoothGatt.GATT_SUCCESS && newState == BluetoothProfile.STATE_CONNECTED) {
                stopScanningDevices();
                flagForReConnect = 0;
                isConnected = true;
                updateLastConnectionSharedPref("STATE_CONNECTED", true);
                log.debug(TAG + " Device connected : " + mBluetoothGatt.getDevice().getName());
                bluetoothDevice = mBluetoothGatt.getDevice();
                deviceBondState = bluetoothDevice.getBondState();

                if (mBluetoothGatt != null) {
                    addLog("Before sending RECEIVED_BleConnected broadcast");
                    broadcastUpdateConnected(RECEIVED_BleConnected, mBluetoothGatt.getDevice().getAddress().toString(), mBluetoothGatt.getDevice().getName().toString());
                }
                // An already bonded device goes straight to discovery. An unbonded device
                // registers the bond receiver and calls createBond, and that receiver starts
                // discovery once bonding succeeds.
                if (deviceBondState == BluetoothDevice.BOND_BONDED) {
                    addLog("SYSTEM INFO: Device is bonded");
                    mBluetoothGatt.discoverServices();
                } else if (deviceBondState == BluetoothDevice.BOND_NONE) {
                    addLog("SYSTEM INFO: Device is not bonded - createBond");
                    registerReceiverBondStateChangeReceiver();
                    bluetoothDevice.createBond();
                }
            } else if (status == 133 || status == 257 || status == 34) {
                log.debug(TAG + "Reconnect " + status + "flagForReConnect : " + flagForReConnect);
                isConnected = false;
                isDeviceConnected = false;
                // Example: the seventh retryable failure sees flagForReConnect equal to 6 and
                // takes the else branch. If forceConnect finds an existing connection, nothing
                // reconnects but the counter still advances.
                if (flagForReConnect < 6) {
                    forceConnect(mBluetoothGatt.getDevice());
                    flagForReConnect = flagForReConnect + 1;
                    log.debug(TAG + "force Reconnect " + status + "flagForReConnect : " + flagForReConnect);
                } else {
                    // disconnectDevice cancels the handler posts before this line posts the
                    // rescan, so the rescan is not removed by it.
                    disconnectDevice();
                    mHandler8.postDelayed(runnableStartScanningDevice = new Runnable() {
                        @Override
                        public void run() {
                            startScanningDevice();
                        }
                    }, 1000);
                    log.debug(TAG + " limit exceed for flagForReConnect : " + flagForReConnect);
                }
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                log.debug(TAG + " : onConnectionStateChange--> STATE_DISCONNECTED status :" + status + ", newState :" + newState);
                isConnected = false;
                isDeviceConnected = false;
                log.debug(TAG + " isApp is in Background => " + BleUtilities.isAppIsInBackground(getApplicationContext()));
                if (sharedPreferences.getString("SBF76MACAddress", null) != null) {
                    sharedPreferences.edit().putBoolean("isSBF76DisconnectedButAdded", true).apply();
                } else {
                    sharedPreferences.edit().putBoolean("isSBF76DisconnectedButAdded", false).apply();
                    stopScanningDevices();
                }
                log.debug(TAG + " STATE_DISCONNECTED");
                updateLastConnectionSharedPref("STATE_DISCONNECTED", false);
                // The gatt from this callback is closed to free the client slot. The field is then
                // cleared so later requests see null.
                gatt.disconnect();
                gatt.close();
                if (mBluetoothGatt != null) {
                    mBluetoothGatt.disconnect();
                    mBluetoothGatt = null;
                }
                // The disconnect status is sent as the ResponseValue extra.
                broadcastUpdate(GATT_DISCONNECTED, status);

            } else {
                // Any other status or state closes the link and clears the field. No broadcast is
                // sent, and isConnected is not changed here.
                log.debug(TAG + " command not write successfully.");
                gatt.disconnect();
                gatt.close();
                if (mBluetoothGatt != null) {
                    mBluetoothGatt.disconnect();
                    mBluetoothGatt.close();
                    mBluetoothGatt = null;
                }
            }
        }

        // Matches each characteristic by its UUID string against the SupportedServices constants,
        // which must be lower-case because UUID.toString returns lower case. It then bonds or
        // starts the descriptor chain. A non-success status is only logged and nothing retries.
        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            log.debug(TAG + " onServicesDiscovered-->status : " + status);
            // Adopts the callback's gatt before reading its services.
            mBluetoothGatt = gatt;
            if (status == BluetoothGatt.GATT_SUCCESS) {
                log.debug(TAG + " onServicesDiscovered-->status : Success");
                try {
                    List<BluetoothGattService> gattServices = mBluetoothGatt.getServices();
                    if (gattServices == null) {
                        return;
                    }
                    // An empty service list is treated as a broken link, and BackgroundDisconnect
                    // tears the service down.
                    if (gattServices.size() > 0) {
                        for (int serviceIndex = 0; serviceIndex < gattServices.size(); serviceIndex++) {
                            String uuid = gattServices.get(serviceIndex).getUuid().toString();
                            log.debug(TAG + " : " + serviceIndex + ": " + SupportedServices.lookup(uuid, "Unknown Service"));

                            List<BluetoothGattCharacteristic> gattCharacteristics = gattServices.get(serviceIndex).getCharacteristics();
                            for (int characterIndex = 0; characterIndex < gattCharacteristics.size(); characterIndex++) {
                                String characterUuid = gattCharacteristics.get(characterIndex).getUuid().toString();
                                log.debug(TAG + "   " + characterIndex + ": " + SupportedServices.lookup(characterUuid, "Unknown Service"));

                                // Each UUID matches at most one branch. Characteristics that match
                                // none are only logged.
                                if (characterUuid.equals(SupportedServices.CHARACTERISTIC_WeightScaleFeature)) {
                                    WeightScaleFeature = gattCharacteristics.get(characterIndex);
                                } else if (characterUuid.equals(SupportedServices.CHARACTERISTIC_WeightScaleMeasurement)) {
                                    WeightScaleMeasurement = gattCharacteristics.get(characterIndex);
                                } else if (characterUuid.equals(SupportedServices.CHARACTERISTIC_BodyCompositionFeature)) {
                                    BodyCompositionFeature = gattCharacteristics.get(characterIndex);
                                } else if (characterUuid.equals(SupportedServices.CHARACTERISTIC_BodyCompositionMeasurement)) {
                                    BodyCompositionMeasurement = gattCharacteristics.get(characterIndex);
                                } else if (characterUuid.equals(SupportedServices.CHARACTERISTIC_DateOfBirth)) {
                                    DateOfBirth = gattCharacteristics.get(characterIndex);
                                } else if (characterUuid.equals(SupportedServices.CHARACTERISTIC_Gender)) {
                                    Gender = gattCharacteristics.get(characterIndex);
                                } else if (characterUuid.equals(SupportedServices.CHARACTERISTIC_Height)) {
                                    Height = gattCharacteristics.get(characterIndex);
                                } else if (characterUuid.equals(SupportedServices.CHARACTERISTIC_DatabaseChangeIncrement)) {
                                    DatabaseChangeIncrement = gattCharacteristics.get(characterIndex);
                                } else if (characterUuid.equals(SupportedServices.CHARACTERISTIC_UserIndex)) {
                                    UserIndex = gattCharacteristics.get(characterIndex);
                                } else if (characterUuid.equals(SupportedServices.CHARACTERISTIC_UserControlPoint)) {
                                    UserControlPoint = gattCharacteristics.get(characterIndex);
                                } else if (characterUuid.equals(SupportedServices.CHARACTERISTIC_CustomSBF76_ScaleSetting)) {
                                    CustomSBF76_ScaleSetting = gattCharacteristics.get(characterIndex);
                                } else if (characterUuid.equals(SupportedServices.CHARACTERISTIC_CustomSBF76_UserList)) {
                                    CustomSBF76_UserList = gattCharacteristics.get(characterIndex);
                                } else if (characterUuid.equals(SupportedServices.CHARACTERISTIC_CustomSBF76_ActivityLevel)) {
                                    CustomSBF76_ActivityLevel = gattCharacteristics.get(characterIndex);
                                } else if (characterUuid.equals(SupportedServices.CHARACTERISTIC_CustomSBF76_TakeMeasurement)) {
                                    CustomSBF76_TakeMeasurement = gattCharacteristics.get(characterIndex);
                                } else if (characterUuid.equals(SupportedServices.CHARACTERISTIC_CustomSBF76_ReferWeightBf)) {
                                    CustomSBF76_ReferWeightBf = gattCharacteristics.get(characterIndex);
                                } else if (characterUuid.equals(SupportedServices.CHARACTERISTIC_CustomSBF76_Initials)) {
                                    CustomSBF76_UserInitial = gattCharacteristics.get(characterIndex);
                                    //System Service
                                } else if (characterUuid.equals(SupportedServices.CHARACTERISTIC_CurrentTime)) {
                                    CurrentTime = gattCharacteristics.get(characterIndex);
                                } else if (characterUuid.equals(SupportedServices.CHARACTERISITC_BatteryLevel)) {
                                    BatteryLevel = gattCharacteristics.get(characterIndex);
                                } else if (characterUuid.equals(SupportedServices.CHARACTERISITC_ManufacturerNameString)) {
                                    ManufacturerNameString = gattCharacteristics.get(characterIndex);
                                } else if (characterUuid.equals(SupportedServices.CHARACTERISITC_ModelNumberString)) {
                                    ModelNumberString = gattCharacteristics.get(characterIndex);
                                } else if (characterUuid.equals(SupportedServices.CHARACTERISITC_HardwareRevisionString)) {
                                    HardwareRevisionString = gattCharacteristics.get(characterIndex);
                                } else if (characterUuid.equals(SupportedServices.CHARACTERISTIC_FirmwareRevisionString)) {
                                    FirmwareRevisionString = gattCharacteristics.get(characterIndex);
                                } else if (characterUuid.equals(SupportedServices.CHARACTERISTIC_SoftwareRevisionString)) {
                                    SoftwareRevisionString = gattCharacteristics.get(characterIndex);
                                } else if (characterUuid.equals(SupportedServices.CHARACTERISITC_SystemID)) {
                                    SystemID = gattCharacteristics.get(characterIndex);
                                } else if (characterUuid.equals(SupportedServices.CHARACTERISTIC_IEEE11073_20601)) {
                                    IEEE11073_20601 = gattCharacteristics.get(characterIndex);
                                } else if (characterUuid.equals(SupportedServices.CHARACTERISTIC_PnP_ID)) {
                                    PnP_ID = gattCharacteristics.get(characterIndex);
                                } else if (characterUuid.equals(SupportedServices.CHARACTERISTIC_CustomBF105_Obbetia1)) {
                                    CHARACTERISTIC_CustomBF105_Obbetia1 = gattCharacteristics.get(characterIndex);
                                } else if (characterUuid.equals(SupportedServices.CHARACTERISTIC_CustomBF105_Obbetia2)) {
                                    CHARACTERISTIC_CustomBF105_Obbetia2 = gattCharacteristics.get(characterIndex);
                                } else if (characterUuid.equals(SupportedServices.CHARACTERISTIC_CustomBF105_Obbetia3)) {
                                    CHARACTERISTIC_CustomBF105_Obbetia3 = gattCharacteristics.get(characterIndex);
                                }
                            }
                        }
                        // deviceBondState holds the value read at connect time, or the value the
                        // bond receiver updated. A device still unbonded is asked to bond again,
                        // and only a bonded device gets the descriptor chain.
                        if (deviceBondState == BluetoothDevice.BOND_NONE) {
                            addLog("SYSTEM INFO: Device is not bonded - createBond");
                            bluetoothDevice.createBond();
                        } else if (deviceBondState == BluetoothDevice.BOND_BONDED) {
                            addLog("SYSTEM INFO: Device is bonded ");
                            writeAllDescriptor();
                        }
                    } else {
                        addLog(TAG + " : did not get Services : Services NULL");
                        BackgroundDisconnect();
                    }
                } catch (Exception e) {
                    addLog("EXCEPTION: in receiveGattServiceDiscovered");
                }
            } else {
                // A failed discovery leaves the link open with null handles, and no retry is
                // scheduled.
                addLog("onServicesDiscovered Failed");
            }
        }

        // On success only the scale-setting write produces a broadcast. A status-133 failure on
        // any characteristic rewrites the consent code with the current userIndex and consentcode,
        // at most reTry times counted over the service instance's life.
        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            log.debug(TAG + " onCharacteristicWrite => " + status);
            if (status == BluetoothGatt.GATT_SUCCESS) {
                try {
                    String uuid = characteristic.getUuid().toString();
                    byte[] values = characteristic.getValue();
                    addLog("RECEIVE: (Write-Response) " + SupportedServices.lookup(uuid, "Unknown Service"));
                    addLog("   DATA: " + byteArrayToString(values));
                    // If discovery did not find the scale-setting characteristic, this comparison
                    // throws and the catch only logs it.
                    if (uuid.equals(CustomSBF76_ScaleSetting.getUuid().toString())) {
                        broadcastUpdate(RECEIVED_Write_Scale_Data);
                    }
                } catch (Exception e) {
                    addLog("EXCEPTION: in receiveCharacteristicWrite");
                }
            } else if (status == 133) {
                // Example: the first and second 133 failures give counts 1 and 2 and both rewrite.
                // The third gives 3, which is greater than reTry, so it is ignored.
                reWriteOn133 = reWriteOn133 + 1;
                if (reWriteOn133 <= reTry) {
                    scaleCommonBLE.writeUcpConsentCode(getApplicationContext(), TAG, mBluetoothGatt, UserControlPoint, userIndex, consentcode);
                }
            } else {
                addLog(TAG + " : onCharacteristicWrite : Error : Status => " + status);
            }
        }

        // Decodes each known characteristic into its received* field and broadcasts the matching
        // RECEIVED_* action. A first byte of 0xFF stands for "not set" and becomes -2 or null. An
        // empty value array throws at values[0], and the catch only logs.
        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            log.debug(TAG + " onCharacteristicRead => " + characteristic.getUuid());
            if (status == BluetoothGatt.GATT_SUCCESS) {
                String uuid = characteristic.getUuid().toString();
                byte[] values = characteristic.getValue();
                try {
                    addLog("RECEIVE: (Read-Response) " + SupportedServices.lookup(uuid, "Unknown Service"));
                    addLog("   DATA: " + byteArrayToString(values));
                    if (uuid.equals(SupportedServices.CHARACTERISTIC_WeightScaleFeature)) {
                        receivedWeightScaleFeature = values;
                        broadcastUpdate(RECEIVED_WeightScaleFeature);
                    } else if (uuid.equals(SupportedServices.CHARACTERISTIC_BodyCompositionFeature)) {
                        receivedBodyCompositionFeature = values;
                        broadcastUpdate(RECEIVED_BodyCompositionFeature);
                    } else if (uuid.equals(SupportedServices.CHARACTERISTIC_DatabaseChangeIncrement)) {
                        // The 0xFF sentinel is tested on the first byte only, so real values whose
                        // lowest byte is 0xFF also read as -2.
                        if (values[0] == (byte) 0xFF) {
                            receivedDatabaseChangedIncrement = -2;
                        } else {
                            // Assembles four little-endian bytes. Example: {0x05, 0x01, 0x00,
                            // 0x00} gives 5 + (1 << 8) = 261.
                            receivedDatabaseChangedIncrement = (((values[3] << 24) & 0xFF000000) + ((values[2] << 16) & 0x00FF0000) + ((values[1] << 8) & 0x0000FF00) + (values[0] & 0x000000FF));
                        }
                        broadcastUpdate(RECEIVED_DatabaseChangedIncrement);
                    } else if (uuid.equals(SupportedServices.CHARACTERISTIC_DateOfBirth)) {
                        if (values[0] == (byte) 0xFF) {
                            receivedDateOfBirth = null;
                        } else {
                            Calendar cal = Calendar.getInstance();
                            // The year is two little-endian bytes, followed by a one-based month
                            // and a day. Example: {0xC6, 0x07, 0x07, 0x0F} gives year 1990, month
                            // index 6 (July) and day 15. The time of day keeps the current clock
                            // value.
                            cal.set(Calendar.YEAR, ((values[1] << 8) & 0x0000FF00) + (values[0] & 0x000000FF));
                            cal.set(Calendar.MONTH, (values[2] & 0x000000FF) - 1);
                            cal.set(Calendar.DAY_OF_MONTH, values[3] & 0x000000FF);
                            receivedDateOfBirth = cal.getTime();
                        }
                        broadcastUpdate(RECEIVED_DateOfBirth);
                    } else if (uuid.equals(SupportedServices.CHARACTERISTIC_Gender)) {
                        if (values[0] == (byte) 0xFF) {
                            receivedGender = -2;
                        } else {
                            // The byte is masked to an unsigned value 0 to 255, so a raw byte like
                            // (byte) 0x80 reads as 128, not -128.
                            receivedGender = (values[0] & 0x000000FF);
                        }
                        broadcastUpdate(RECEIVED_Gender);
                    } else if (uuid.equals(SupportedServices.CHARACTERISTIC_Height)) {
                        if (values[0] == (byte) 0xFF) {
                            receivedHeight = -2;
                        } else {
                            // Height is a single unsigned byte, so only 0 to 254 can be read back,
                            // with 255 being the sentinel.
                            receivedHeight = (values[0] & 0x000000FF);
                        }
                        broadcastUpdate(RECEIVED_Height);
                    } else if (uuid.equals(SupportedServices.CHARACTERISTIC_UserIndex)) {
                        if (values[0] == (byte) 0xFF) {
                            receivedUserIndex = -2;
                        } else {
                            receivedUserIndex = (values[0] & 0x000000FF);
                        }
                        broadcastUpdate(RECEIVED_UserIndex);
                    } else if (uuid.equals(SupportedServices.CHARACTERISTIC_CustomSBF76_ActivityLevel)) {
                        if (values[0] == (byte) 0xFF) {
                            receivedActivityLevel = -2;
                        } else {
                            receivedActivityLevel = (values[0] & 0x000000FF);
                        }
                        broadcastUpdate(RECEIVED_ActivityLevel);
                    } else if (uuid.equals(SupportedServices.CHARACTERISTIC_CustomSBF76_Initials)) {
                        if (values[0] == (byte) 0xFF) {
                            receivedInitials = null;
                        } else {
                            // The bytes are decoded with the platform default charset.
                            receivedInitials = new String(values);
                        }
                        broadcastUpdate(RECEIVED_Initials);
                    } else if (uuid.equals(SupportedServices.CHARACTERISTIC_CustomSBF76_TargetWeight)) {
                        if (values[0] == (byte) 0xFF) {
                            receivedTargetWeight = -2;
                        } else {
                            // Only bytes 1 and 2 form the value, little-endian. Byte 0 is used
                            // only for the sentinel test. Example: {0x00, 0xE8, 0x03} gives 1000.
                            receivedTargetWeight = ((values[2] << 8) & 0x0000FF00) + (values[1] & 0x000000FF);
                        }
                        broadcastUpdate(RECEIVED_TargetWeight);
                    } else if (uuid.equals(SupportedServices.CHARACTERISTIC_CustomSBF76_ScaleSetting)) {
                        // Stored raw. Receivers decode the setting bytes themselves.
                        receivedScaleSetting = values;
                        addLog("SBF76 Workflow Change: Characteristic: ScaleSetting response, Received scale setting");
                        broadcastUpdate(RECEIVED_ScaleSetting);
                    } else if (uuid.equals(SupportedServices.CHARACTERISTIC_CustomSBF76_ReferWeightBf)) {
                        receivedReferWeightBf = values;
                        addLog("SBF76 Workflow Change: Characteristic: ReferWeightBf response, Received referWeightBf");
                        broadcastUpdate(RECEIVED_ReferWeightBf);
                    } else if (uuid.equals(SupportedServices.CHARACTERISTIC_CurrentTime)) {
                        // Uses the first seven bytes: a two-byte little-endian year, then month,
                        // day, hour, minute and second. Milliseconds keep the current clock value.
                        Calendar cal = Calendar.getInstance();
                        cal.set(Calendar.YEAR, ((values[1] << 8) & 0x0000FF00) + (values[0] & 0x000000FF));
                        cal.set(Calendar.MONTH, (values[2] & 0x000000FF) - 1);
                        cal.set(Calendar.DAY_OF_MONTH, values[3] & 0x000000FF);
                        cal.set(Calendar.HOUR_OF_DAY, values[4] & 0x000000FF);
                        cal.set(Calendar.MINUTE, values[5] & 0x000000FF);
                        cal.set(Calendar.SECOND, values[6] & 0x000000FF);
                        receivedCurrentTime = cal.getTime();
                        broadcastUpdate(RECEIVED_CurrentTime);
                    } else if (uuid.equals(SupportedServices.CHARACTERISITC_BatteryLevel)) {
                        // Masked to an unsigned 0 to 255. The raw byte is stored as the scale sent
                        // it, with no range check.
                        receivedBatteryLevel = (values[0] & 0x000000FF);
                        addLog("SBF76 Workflow Change: Characteristic: BatteryLevel response, received battery level");
                        broadcastUpdate(RECEIVED_BatteryLevel);
                    } else if (uuid.equals(SupportedServices.CHARACTERISITC_HardwareRevisionString)) {
                        // The revision strings use the platform default charset, and trailing
                        // padding bytes are kept.
                        receivedHardwareRevisionString = new String(values);
                        broadcastUpdate(RECEIVED_HardwareRevisionString);
                    } else if (uuid.equals(SupportedServices.CHARACTERISTIC_FirmwareRevisionString)) {
                        receivedFirmwareRevisionString = new String(values);
                        addLog("SBF76 Workflow Change: Characteristic: FirmwareRevision response,received firmWare revision  : " + receivedFirmwareRevisionString);
                        broadcastUpdate(RECEIVED_FirmwareRevisionString);
                    } else if (uuid.equals(SupportedServices.CHARACTERISTIC_SoftwareRevisionString)) {
                        receivedSoftwareRevisionString = new String(values);
                        addLog("SBF76 Workflow Change: Characteristic: SoftwareVersion response, received software version  : " + receivedSoftwareRevisionString);
                        broadcastUpdate(RECEIVED_SoftwareRevisionString);
                    } else {
                        addLog("   INFO: Unknown characteristic");
                    }
                } catch (Exception e) {
                    addLog("EXCEPTION: in receiveCharacteristicRead");
                }
            } else {
                addLog(TAG + " : onCharacteristicRead : Error : Status => " + status);
            }
        }

        // Descriptor reads and writes are only logged. The descriptor chain in writeAllDescriptor
        // moves forward on 700 ms timers, not on these callbacks.
        @Override
        public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            try {
                String uuid = descriptor.getUuid().toString();
            } catch (Exception e) {
                addLog("EXCEPTION: in receiveDescriptorRead");
            }
        }

        // Descriptor write results, including failure statuses, do not affect the descriptor
        // chain.
        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            log.debug(TAG + " : onDescriptorWrite : status => " + status);
            try {
                String uuid = descriptor.getUuid().toString();
            } catch (Exception e) {
                addLog("EXCEPTION: in receiveDescriptorWrite");
            }
        }

        // Handles notifications and indications: user-list packets, user-control-point responses,
        // take-measurement replies and the two measurement halves. Any exception, such as indexing
        // an empty value, is caught and logged with its message.
        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            log.debug(TAG + " onCharacteristicChanged");
            try {
                String uuid = characteristic.getUuid().toString();
                byte[] values = characteristic.getValue();
                addLog("RECEIVE: (Ind/Not) " + SupportedServices.lookup(uuid, "Unknown Service"));
                addLog("   DATA: " + byteArrayToString(values));
                // A packet whose first byte is 0x00 is a list entry and is appended. The first
                // non-zero byte ends the list, and that byte is broadcast as ResponseValue with
                // the entry count as UserIndex. Example: three entries then a terminator of 0x01
                // broadcast ResponseValue 1 and UserIndex 3.
                if (uuid.equals(SupportedServices.CHARACTERISTIC_CustomSBF76_UserList)) {
                    // Created lazily on the first entry, and again when a new list starts after a
                    // completed one. The disconnect paths in this class set it back to null.
                    if (receivedUserList == null || isUserListComplete) {
                        receivedUserList = new ArrayList<byte[]>();
                        isUserListComplete = false;
                    }
                    if (values[0] != (byte) 0x00) {
                        int responseValue = (values[0] & 0xFF);
                        addLog("Received Userlist size:" + receivedUserList.size());
                        broadcastUpdateForUserList(RECEIVED_UserList, responseValue, receivedUserList.size(), userListFor);
                        userListFor = "";
                        isUserListComplete = true;
                    } else {
                        receivedUserList.add(values);
                    }
                } else if (uuid.equals(SupportedServices.CHARACTERISTIC_UserControlPoint)) {
                    // Only packets starting with 0x20 are handled. Byte 1 is the request the scale
                    // answers, byte 2 is its result, and for request 0x01 byte 3 carries the
                    // assigned user index.
                    if (values[0] == (byte) 0x20) {
                        int requestCommand = (values[1] & 0xFF);
                        int responseValue = (values[2] & 0xFF);
                        if (requestCommand == (byte) 0x01) {
                            // A result of 0x01 for request 0x01 gives the new user index and
                            // schedules the consent write 2000 ms later. In the second retry
                            // round, the same index as before continues the attempts, and a
                            // different index asks for a scale reset.
                            if (values[2] == (byte) 0x01) {
                                int tmpUserIndex = userIndex;
                                userIndex = (values[3] & 0xFF);
                                if (responseValue == 1 && userIndex >= 0) {
                                    isCreateNewUser = true;
                                    addLog("SBF76 Workflow Change: UserIndex: " + userIndex + ", isCreateNewUser: " + isCreateNewUser);
                                    addLog("SBF76 Workflow Change: Create user , Retry:" + countRetry + ", attempt:" + countIndividualRetry);
                                    // countRetry is 1 only after checkAndReAttempt restarted
                                    // registration once. Example: the first round got index 3 and
                                    // the restart also returns 3, so countRetry becomes 2 and one
                                    // more consent round starts.
                                    if (countRetry == 1) {
                                        addLog("SBF76 Workflow Change: Current UserIndex: " + userIndex + ", Previous UserIndex: " + tmpUserIndex);
                                        if (tmpUserIndex == userIndex) {
                                            countRetry = countRetry + 1;
                                            countIndividualRetry = 0;
                                            startBeforeUserControlPoint();
                                        } else {
                                            countIndividualRetry = 0;
                                            countRetry = 0;
                                            broadcastUpdate(RECEIVED_NEED_TO_RESET_SCALE);
                                            addLog("SBF76 Workflow Change: Scale reset dialog after all retries");
                                        }
                                    } else {
                                        startBeforeUserControlPoint();
                                    }
                                }
                            }
                        } else if (requestCommand == (byte) 0x02) {
                            // During user creation, result 0x05 uses one retry attempt, and result
                            // 0x01 cancels both timers, resets the counters and broadcasts the
                            // consent code and index. Any other result changes nothing, so the
                            // pending 1500 ms timeout still calls checkAndReAttempt.
                            if (isCreateNewUser) {
                                if (values[2] == (byte) 0x05) {
                                    addLog("SBF76 Workflow Change: Not authorized ,Retry:" + countRetry + ",  attempt:" + countIndividualRetry);
                                    checkAndReAttempt();
                                } else if (values[2] == (byte) 0x01) {
                                    addLog("SBF76 Workflow Change: Create user success,Retry:" + countRetry + ", attempt:" + countIndividualRetry);
                                    stopForCreateUserResponse();
                                    stopHandlerBeforeUserControlPoint();
                                    countRetry = 0;
                                    countIndividualRetry = 0;
                                    isCreateNewUser = false;
                                    broadcastUpdateForUcpRegister(RECEIVED_UcpRegisterUserResponse, consentcode, userIndex);
                                }
                            } else {
                                // Outside creation, a consent answer first flushes any collected
                                // measurements and switches the transfer mode to OTHER.
                                if (receivedMeasurements != null && receivedMeasurements.size() > 0) {
                                    broadcastUpdateReceivedMeasurement(RECEIVED_Measurement, receivedMeasurements);
                                }
                                scaleDataTransferMode = BleConstants.SCALE_DATA_TRANSFER_MODE.OTHER.getMode();
                                // A pending delete turns the consent answer into the delete
                                // command, whose answer comes back as request 0x03.
                                if (isCalledFromDeleteUser) {
                                    isCalledFromDeleteUser = false;
                                    scaleCommonBLE.writeUcpDeleteUser(getApplicationContext(), TAG, mBluetoothGatt, UserControlPoint);
                                } else {
                                    broadcastUpdate(RECEIVED_UcpConsentCodeResponse, responseValue, userIndex);
                                }
                            }
                        } else if (requestCommand == (byte) 0x03) {
                            // The delete result is forwarded as ResponseValue without checking it
                            // here.
                            broadcastUpdate(RECEIVED_UcpDeleteUserResponse, responseValue);
                        }
                    }
                } else if (uuid.equals(SupportedServices.CHARACTERISTIC_CustomSBF76_TakeMeasurement)) {
                    // Flushes collected measurements before reporting, so clients get the data
                    // before RECEIVED_TakeMeasurementResponse.
                    int responseValue = (values[0] & 0xFF);
                    sendBroadcastMeasurementReceived();
                    scaleDataTransferMode = BleConstants.SCALE_DATA_TRANSFER_MODE.OTHER.getMode();
                    broadcastUpdate(RECEIVED_TakeMeasurementResponse, responseValue);
                } else if (uuid.equals(SupportedServices.CHARACTERISTIC_WeightScaleMeasurement)) {
                    // Each weight notification starts a new package stamped with the phone's clock
                    // at arrival, dropping any unpaired earlier weight.
                    Date currentDate = new Date(System.currentTimeMillis());
                    tmpMeasurement = new ReceivedMeasurementPackage();
                    tmpMeasurement.receivedTimeStamp = currentDate;
                    tmpMeasurement.weightMeasurementData = values;
                } else if (uuid.equals(SupportedServices.CHARACTERISTIC_BodyCompositionMeasurement)) {
                    // Body composition without a prior weight, or a second one for the same
                    // weight, is dropped.
                    if (tmpMeasurement == null || tmpMeasurement.bodyCompositionData != null) return;
                    tmpMeasurement.bodyCompositionData = values;
                    // A package is added only once both halves are present. The flush right after
                    // means each broadcast carries a single completed package, after which the
                    // list is cleared.
                    receivedMeasurements.add(tmpMeasurement);
                    sendBroadcastMeasurementReceived();
                } else {
                    addLog("   INFO: Unknown characteristic");
                }
            } catch (Exception e) {
                addLog("EXCEPTION: in receiveCharacteristicChanged => " + e.getMessage());
            }
        }
    };


    /**
     * Removes any pending post first, then 2000 ms later writes the consent code with the
     * userIndex and consentcode current at that time. It then arms the 1500 ms response timeout.
     */
    private void startBeforeUserControlPoint() {
        stopHandlerBeforeUserControlPoint();
        runnableBeforeUserControlPoint = new Runnable() {
            @Override
            public void run() {
                addLog("SBF76 Workflow Change:  write UserControlPoint, user index :" + userIndex);
                scaleCommonBLE.writeUcpConsentCode(getApplicationContext(), TAG, mBluetoothGatt, UserControlPoint, userIndex, consentcode);
                startForCreateUserResponse();
            }
        };
        if (handlerBeforeUserControlPoint == null)
            handlerBeforeUserControlPoint = new Handler(Looper.getMainLooper());
        handlerBeforeUserControlPoint.postDelayed(runnableBeforeUserControlPoint, 2000);
    }

    /**
     * Removes the pending delayed consent write, if any, and drops the runnable.
     */
    private void stopHandlerBeforeUserControlPoint() {
        if (handlerBeforeUserControlPoint != null)
            handlerBeforeUserControlPoint.removeCallbacks(runnableBeforeUserControlPoint);
        runnableBeforeUserControlPoint = null;
    }

    /**
     * Replaces any earlier timeout so only one is pending. If no consent answer cancels it within
     * timeOutMills, checkAndReAttempt runs.
     */
    private void startForCreateUserResponse() {
        stopForCreateUserResponse();
        runnableForCreateUserResponse = new Runnable() {
            @Override
            public void run() {
                addLog("SBF76 Workflow Change: No response, Retry :" + countRetry + ", attempt :" + countIndividualRetry);
                checkAndReAttempt();
            }
        };
        if (handlerForCreateUserResponse == null)
            handlerForCreateUserResponse = new Handler(Looper.getMainLooper());
        handlerForCreateUserResponse.postDelayed(runnableForCreateUserResponse, timeOutMills);
    }

    /**
     * Called on success and on teardown so a late timeout cannot trigger another attempt.
     */
    private void stopForCreateUserResponse() {
        if (handlerForCreateUserResponse != null)
            handlerForCreateUserResponse.removeCallbacks(runnableForCreateUserResponse);
        runnableForCreateUserResponse = null;
    }

    /**
     * Each round allows individualRetry (5) consent writes, each followed by a timeout. When a
     * round is used up, the first exhaustion restarts registration, and the next exhaustion resets
     * the counters and asks for a scale reset.
     */
    private void checkAndReAttempt() {
        if (countIndividualRetry < individualRetry) {
            addLog("SBF76 Workflow Change:  write UserControlPoint, User index :" + userIndex);
            scaleCommonBLE.writeUcpConsentCode(getApplicationContext(), TAG, mBluetoothGatt, UserControlPoint, userIndex, consentcode);
            countIndividualRetry = countIndividualRetry + 1;
            startForCreateUserResponse();
        } else {
            // Example: on the sixth call of round one countRetry becomes 1 and registration
            // restarts without arming a timeout, so the register answer drives what comes next.
            // Exhausting round two gives countRetry 2, which reaches reTry.
            countRetry = countRetry + 1;
            if (countRetry == 1) {
                writeConsentCodeFroNewUser();
                countIndividualRetry = 0;
            } else if (countRetry >= reTry) {
                countIndividualRetry = 0;
                countRetry = 0;
                broadcastUpdate(RECEIVED_NEED_TO_RESET_SCALE);
                addLog("SBF76 Workflow Change: Scale reset dialog after all retries");
            }
        }
    }

    /**
     * Enables notifications or indications in a fixed order, 700 ms apart: weight measurement,
     * body composition, change increment, user control point, user list, take measurement, current
     * time. Each step gets two tries before BackgroundDisconnect, and the last success broadcasts
     * RECEIVED_AllowedToWriteDateTime. If all succeed, that broadcast comes about 4900 ms after
     * the call.
     */
    private void writeAllDescriptor() {
        if ((WeightScaleMeasurement != null) || (BodyCompositionMeasurement != null) || (DatabaseChangeIncrement != null)
                || (UserControlPoint != null) || (CustomSBF76_UserList != null) || (CustomSBF76_TakeMeasurement != null)
                || (CurrentTime != null)) {

            // A null characteristic makes setDescriptor fail, so one missing handle uses up its
            // tries and tears the link down even though the outer check passed.
            runnableWeightScaleMeasurement = new Runnable() {
                @Override
                public void run() {
                    if (setDescriptor(WeightScaleMeasurement)) {
                        addLog("WeightScaleMeasurement SUCCESS");
                        descriptorAttemptCounter = descriptorAttemptMaxCounter;
                        mHandler2.postDelayed(runnableBodyCompositionMeasurement, 700);
                    } else {
                        descriptorAttemptCounter--;
                        addLog("WeightScaleMeasurement FAILED  descriptorAttemptCounter: " + descriptorAttemptCounter);
                        if (descriptorAttemptCounter > 0) {
                            mHandler1.postDelayed(runnableWeightScaleMeasurement, 700);
                        } else {
                            BackgroundDisconnect();
                        }
                    }
                }
            };
            // The counter is shared by all steps and reset on each success, so every step starts
            // with the full two tries.
            descriptorAttemptCounter = descriptorAttemptMaxCounter;
            mHandler1.postDelayed(runnableWeightScaleMeasurement, 700);

            // The later runnables are assigned after the first post but before it runs 700 ms
            // later on the main looper. Each step reads the next step's field at run time, so the
            // field is set by then.
            runnableBodyCompositionMeasurement = new Runnable() {
                @Override
                public void run() {
                    if (setDescriptor(BodyCompositionMeasurement)) {
                        addLog("BodyCompositionMeasurement SUCCESS ");
                        descriptorAttemptCounter = descriptorAttemptMaxCounter;
                        mHandler3.postDelayed(runnableDatabaseChangeIncrement, 700);
                    } else {
                        descriptorAttemptCounter--;
                        addLog("BodyCompositionMeasurement FAILED==>_descriptorAttemptCounter :" + descriptorAttemptCounter);
                        if (descriptorAttemptCounter > 0) {
                            mHandler2.postDelayed(runnableBodyCompositionMeasurement, 700);
                        } else {
                            BackgroundDisconnect();
                        }
                    }
                }
            };

            runnableDatabaseChangeIncrement = new Runnable() {
                @Override
                public void run() {
                    if (setDescriptor(DatabaseChangeIncrement)) {
                        addLog("DatabaseChangeIncrement SUCCESS ");
                        descriptorAttemptCounter = descriptorAttemptMaxCounter;
                        mHandler4.postDelayed(runnableUserControlPoint, 700);
                    } else {
                        descriptorAttemptCounter--;
                        addLog("DatabaseChangeIncrement FAILED==>_descriptorAttemptCounter :" + descriptorAttemptCounter);
                        if (descriptorAttemptCounter > 0) {
                            mHandler3.postDelayed(runnableDatabaseChangeIncrement, 700);
                        } else {
                            BackgroundDisconnect();
                        }
                    }
                }
            };

            runnableUserControlPoint = new Runnable() {
                @Override
                public void run() {
                    if (setDescriptor(UserControlPoint)) {
                        addLog("UserControlPoint SUCCESS ");
                        descriptorAttemptCounter = descriptorAttemptMaxCounter;
                        mHandler5.postDelayed(runnableUserList, 700);
                    } else {
                        descriptorAttemptCounter--;
                        addLog("UserControlPoint FAILED==>_descriptorAttemptCounter :" + descriptorAttemptCounter);
                        if (descriptorAttemptCounter > 0) {
                            mHandler4.postDelayed(runnableUserControlPoint, 700);
                        } else {
                            BackgroundDisconnect();
                        }
                    }
                }
            };

            runnableUserList = new Runnable() {
                @Override
                public void run() {
                    if (setDescriptor(CustomSBF76_UserList)) {
                        addLog("CustomSBF76_UserList SUCCESS ");
                        descriptorAttemptCounter = descriptorAttemptMaxCounter;
                        mHandler6.postDelayed(runnableTakeMeasurement, 700);
                    } else {
                        descriptorAttemptCounter--;
                        addLog("CustomSBF76_UserList FAILED==>_descriptorAttemptCounter :" + descriptorAttemptCounter);
                        if (descriptorAttemptCounter > 0) {
                            mHandler5.postDelayed(runnableUserList, 700);
                        } else {
                            BackgroundDisconnect();
                        }
                    }
                }
            };

            runnableTakeMeasurement = new Runnable() {
                @Override
                public void run() {
                    if (setDescriptor(CustomSBF76_TakeMeasurement)) {
                        addLog("CustomSBF76_TakeMeasurement SUCCESS ");
                        descriptorAttemptCounter = descriptorAttemptMaxCounter;
                        mHandler7.postDelayed(runnableCurrentTime, 700);
                    } else {
                        descriptorAttemptCounter--;
                        addLog("CustomSBF76_TakeMeasurement FAILED==>_descriptorAttemptCounter :" + descriptorAttemptCounter);
                        if (descriptorAttemptCounter > 0) {
                            mHandler6.postDelayed(runnableTakeMeasurement, 700);
                        } else {
                            BackgroundDisconnect();
                        }
                    }
                }
            };

            // The final step. After it, clients may write the date and time and send user
            // commands.
            runnableCurrentTime = new Runnable() {
                @Override
                public void run() {
                    if (setDescriptor(CurrentTime)) {
                        addLog("CurrentTime SUCCESS ");
                        descriptorAttemptCounter = descriptorAttemptMaxCounter;
                        // Re-reads the bond state so the broadcast's DeviceBondState extra is
                        // current.
                        if (mBluetoothGatt != null) {
                            deviceBondState = mBluetoothGatt.getDevice().getBondState();
                            addLog("Before sending RECEIVED_BleConnected broadcast");
                            broadcastUpdateConnected(RECEIVED_AllowedToWriteDateTime, mBluetoothGatt.getDevice().getAddress(), mBluetoothGatt.getDevice().getName());
                        }
                    } else {
                        descriptorAttemptCounter--;
                        addLog("CurrentTime FAILED==>_descriptorAttemptCounter :" + descriptorAttemptCounter);
                        if (descriptorAttemptCounter > 0) {
                            mHandler7.postDelayed(runnableCurrentTime, 700);
                        } else {
                            BackgroundDisconnect();
                        }
                    }
                }
            };
        }
    }

    /**
     * Cancels each descriptor step and the delayed rescan on its own handler. Callers use it so
     * that no queued step runs against a link that has been torn down.
     */
    public void removeHandlers() {
        mHandler1.removeCallbacks(runnableWeightScaleMeasurement);
        mHandler2.removeCallbacks(runnableBodyCompositionMeasurement);
        mHandler3.removeCallbacks(runnableDatabaseChangeIncrement);
        mHandler4.removeCallbacks(runnableUserControlPoint);
        mHandler5.removeCallbacks(runnableUserList);
        mHandler6.removeCallbacks(runnableTakeMeasurement);
        mHandler7.removeCallbacks(runnableCurrentTime);
        mHandler8.removeCallbacks(runnableStartScanningDevice);
    }

    /**
     * Removes the bond through the hidden BluetoothDevice.removeBond method using reflection, then
     * disconnects and resets the stored values. Scanning stops and the service ends even when no
     * link existed. Any exception is caught and logged.
     */
    public void disconnectDevice() {
        log.debug(TAG + " disconnectDevice called : mBluetoothGatt => " + mBluetoothGatt);
        try {
            removeHandlers();
            cancelTask();
            cancelTimer();
            if (mBluetoothGatt != null && mBluetoothGatt.getDevice() != null) {
                String name = mBluetoothGatt.getDevice().getName();
                // Remove the bond through the hidden BluetoothDevice.removeBond() method
                try {
                    // removeBond is not part of the public API, so it is looked up by name at run
                    // time. Each reflection failure is logged and the disconnect still goes ahead.
                    mBluetoothGatt.getDevice().getClass().getMethod("removeBond", (Class[]) null).invoke(mBluetoothGatt.getDevice(), (Object[]) null);
                } catch (NoSuchMethodException e) {
                    Log.e(TAG, "disconnectDevice:1", e);
                    log.error(TAG + " : NoSuchMethodException => " + e.getMessage().toString());
                } catch (IllegalAccessException e) {
                    Log.e(TAG, "disconnectDevice:2", e);
                    log.error(TAG + " : IllegalAccessException => " + e.getMessage().toString());
                } catch (IllegalArgumentException e) {
                    Log.e(TAG, "disconnectDevice:3", e);
                    log.error(TAG + " : IllegalArgumentException => " + e.getMessage().toString());
                } catch (InvocationTargetException e) {
                    Log.e(TAG, "disconnectDevice:4", e);
                    log.error(TAG + " : InvocationTargetException => " + e.getMessage().toString());
                }
                // Only disconnect is called here. The STATE_DISCONNECTED callback closes the gatt
                // object it receives.
                mBluetoothGatt.disconnect();
                receivedActivityLevel = 3;
                receivedDateOfBirth = null;
                receivedGender = 0;
                receivedHeight = 170;
                receivedUserList = null;
                receivedDatabaseChangedIncrement = -1;
                receivedScaleSetting = null;
                receivedSoftwareRevisionString = null;
                receivedReferWeightBf = null;
                receivedFirmwareRevisionString = null;
                receivedMeasurements = new ArrayList<ReceivedMeasurementPackage>();
                mBluetoothGatt = null;
                isConnected = false;
                broadcastUpdate(RECEIVED_BleDisconnected);
            }
            // Runs after the link block, so scanning stops even when mBluetoothGatt was already
            // null.
            stopScanningDevices();
            stopSelf();
        } catch (Exception e) {
            Log.e(TAG, "disconnectDevice:5", e);
            log.error(TAG + e.getMessage());
        }
    }

    /**
     * Every broadcast from this class goes through sendAppBroadcast and is limited to this app's
     * package.
     */
    private void broadcastUpdate(String action) {
        sendAppBroadcast(new Intent(action));
    }

    /**
     * setPackage restricts delivery to receivers in this package.
     */
    private void sendAppBroadcast(Intent intent) {
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
    }

    /**
     * Puts the result code in the ResponseValue extra.
     */
    private void broadcastUpdate(final String action, int responseValue) {
        Intent intent = new Intent(action);
        intent.putExtra("ResponseValue", responseValue);
        sendAppBroadcast(intent);
    }

    /**
     * Adds the user index so receivers know which user the consent result belongs to.
     */
    private void broadcastUpdate(final String action, int responseValue, int userIndex) {
        Intent intent = new Intent(action);
        intent.putExtra("ResponseValue", responseValue);
        intent.putExtra("UserIndex", userIndex);
        sendAppBroadcast(intent);
    }

    /**
     * Runs a scan duty cycle from a Timer thread, posting each tick to the main thread. The first
     * tick is after 2000 ms, then every 6000 ms, and ticks alternate between starting and stopping
     * a scan. Worked: scan at 2 s, stop at 8 s, scan at 14 s. isTimerCalledOnce blocks a second
     * timer until the first tick has run.
     */
    public void startScanningDevices() {
        if (!isTimerCalledOnce) {
            cancelTask();
            cancelTimer();
            isTimerCalledOnce = true;
            // cancelTimer has just set the field to null, so a fresh Timer is always built here.
            if (timer == null)
                timer = new Timer();
            timer.scheduleAtFixedRate(initializeTimerTask(), 2000, 6000);
        }
    }

    /**
     * Timer ticks run on a background thread and are posted to the main looper, where the scan and
     * GATT state are handled. A posted tick acts only if its task is still the current timerTask,
     * so ticks queued before a cancel or replacement do nothing.
     */
    private TimerTask initializeTimerTask() {
        timerTask = new TimerTask() {
            @Override
            public void run() {
                final TimerTask task = this;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (task == timerTask) {
                            try {
                                // When not scanning, the scan is stopped and then restarted only
                                // if no link is up. When scanning, the scan is just stopped.
                                // Example: scan at 2 s, stop at 8 s, scan at 14 s.
                                if (!currentScanningMode) {
                                    stopScanningDevice();
                                    log.debug(TAG + " Before Calling startScanningDevice(): isConnected => " + isConnected);
                                    if (!isConnected)
                                        startScanningDevice();
                                } else {
                                    stopScanningDevice();
                                }
                            } catch (Exception e) {
                                log.error(TAG, "startScanningDevices" + e.getMessage());
                            }
                        }
                        // Cleared after every tick, even stale ones, so startScanningDevices can
                        // reschedule after the first tick has run.
                        isTimerCalledOnce = false;
                    }
                });
            }
        };
        return timerTask;
    }

    /**
     * Besides stopping the scan and the timer, this calls removeHandlers, which also cancels any
     * running descriptor chain and the delayed rescan. Calling it mid-chain halts the chain.
     */
    public void stopScanningDevices() {
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
        cancelTimer();
        removeHandlers();
        try {
            log.debug(TAG + " Inside StopScanningDevices");
            stopScanningDevice();
        } catch (Exception e) {
            log.error(TAG + " stopScanningDevices" + e.getMessage());
        }
    }

    /**
     * currentScanningMode turns true even when the adapter is off and no scan starts, so the next
     * tick will stop instead of retrying.
     */
    public void startScanningDevice() {
        currentScanningMode = true;
        log.debug(TAG + " : startScanningDevice : mIsScanning => " + mIsScanning + " isConnected => " + isConnected);
        if (!mIsScanning) {
            if (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()) {
                if (mBluetoothLeScanner == null) {
                    mBluetoothLeScanner = mBluetoothAdapter.getBluetoothLeScanner();
                }
                log.debug(TAG + " SBF76ScaleService : Before calling startScan => ");
                // An empty filter list passes every advertisement to mScanCallback, which does all
                // of the matching.
                mBluetoothLeScanner.startScan(new ArrayList<ScanFilter>(), mScanSettings, mScanCallback);
                mIsScanning = true;
                log.debug(TAG + " Ble scanning started.");
            }
        }
    }

    /**
     * Clears currentScanningMode and mIsScanning only when the adapter is on. With the adapter
     * off, mIsScanning keeps its value.
     */
    public void stopScanningDevice() {
        currentScanningMode = false;
        addLog(TAG + " : stopScanningDevice");
        if (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()) {
            if (mBluetoothLeScanner == null) {
                mBluetoothLeScanner = mBluetoothAdapter.getBluetoothLeScanner();
            }
            addLog(TAG + " SBF76ScaleService : Before calling stopScan ");
            mBluetoothLeScanner.stopScan(mScanCallback);
            addLog(TAG + " Ble scanning stopped.");
            mIsScanning = false;
        }
    }

    /**
     * Stops a running scan and clears mIsScanning without touching the scan timer.
     */
    public void stop() {
        scanLeDevice(false);
    }

    /**
     * Writes the current time, then 1500 ms later sends the register-user command with the stored
     * consent code. The scale's answer arrives as user-control-point request 0x01.
     */
    private void writeConsentCodeFroNewUser() {
        stopHandlerForUserControlPoint();
        addLog("SBF76 Workflow Change: Characteristic: write CurrentTime");
        Date currentDate = new Date(System.currentTimeMillis());
        scaleCommonBLE.writeCurrentTime(getApplicationContext(), TAG, mBluetoothGatt, CurrentTime, currentDate);
        // A fresh handler is created on each call, so the register write from an earlier call
        // stays queued on its old handler.
        handlerForUserControlPoint = new Handler(Looper.getMainLooper());
        runnableForUserControlPoint = new Runnable() {
            @Override
            public void run() {
                addLog("SBF76 Workflow Change: Characteristic: write UserControlPoint, retry :" + countRetry);
                scaleCommonBLE.writeUcpRegisterUser(getApplicationContext(), TAG, mBluetoothGatt, UserControlPoint, consentcode);
            }
        };
        handlerForUserControlPoint.postDelayed(runnableForUserControlPoint, 1500);
    }

    /**
     * Removes the create-user response timeout, the same one stopForCreateUserResponse removes,
     * not the register-user write that runnableForUserControlPoint holds.
     */
    private void stopHandlerForUserControlPoint() {
        if (handlerForCreateUserResponse != null)
            handlerForCreateUserResponse.removeCallbacks(runnableForCreateUserResponse);
        runnableForCreateUserResponse = null;
    }

    /**
     * If BluetoothManager already reports a GATT connection, no new connect is made and
     * STATUS_ACTIVE_CONNECTION_EXISTS is returned.
     */
    public int forceConnect(BluetoothDevice device) {
        int status;
        if (isDeviceConnected(device)) {
            status = STATUS_ACTIVE_CONNECTION_EXISTS;
        } else {
            connectDevice(device);
            status = STATUS_SUCCESS;
        }
        return status;
    }

    /**
     * Asks the system BluetoothManager for the GATT profile state, independent of this class's
     * isConnected and isDeviceConnected fields.
     */
    public boolean isDeviceConnected(BluetoothDevice mDevice) {
        BluetoothManager mBluetoothManager = (BluetoothManager) getApplicationContext().getSystemService(Context.BLUETOOTH_SERVICE);
        return mBluetoothManager.getConnectionState(mDevice, BluetoothProfile.GATT) == BluetoothProfile.STATE_CONNECTED;
    }

    /**
     * Does nothing when connecting is turned off or the device is null. Otherwise it marks a
     * connect as in progress, closes any earlier link, stops scanning and opens a new link on the
     * main looper with autoConnect false.
     */
    private void connectDevice(final BluetoothDevice device) {
        if (isSBF76NeedToConnect) {
            if (device != null) {
                log.debug(TAG + " : Inside_Connectdevice -> Connecting to device : " + device.getName() + " device address : "
                        + device.getAddress());
                isDeviceConnected = true;
                if (mBluetoothGatt != null) {
                    // An earlier GATT is disconnected and closed here. The field is replaced when
                    // the posted connectGatt runs.
                    mBluetoothGatt.disconnect();
                    mBluetoothGatt.close();
                }
                BleUtilities.writeDetailLogs(getApplicationContext(), "Detailed Logs : ", TAG + " Stop scanning", 1, true);
                log.debug(TAG + " stopScanningDevices from isDeviceConnected");
                // Also cancels the descriptor chain and the rescan through removeHandlers before
                // the new link opens.
                stopScanningDevices();
                // connectGatt runs in a later main-looper task. Until then mBluetoothGatt still
                // refers to the closed link.
                new Handler(getApplicationContext().getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        mBluetoothGatt = device.connectGatt(SBF76ScaleService.this.getApplicationContext(), false, mBluetoothGattCallback);
                    }
                });
            }
        }
    }

    /**
     * In the enable branch mIsScanning becomes true even when the adapter is off. This class calls
     * it only with false, through stop().
     */
    private void scanLeDevice(final boolean enable) {
        if (enable && !mIsScanning) {
            if (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()) {
                if (mBluetoothLeScanner == null) {
                    mBluetoothLeScanner = mBluetoothAdapter.getBluetoothLeScanner();
                }
                mBluetoothLeScanner.startScan(new ArrayList<ScanFilter>(), mScanSettings, mScanCallback);
            }
            log.debug(TAG + " Ble scanning started.");
            mIsScanning = true;
        } else {
            if (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()) {
                if (mBluetoothLeScanner == null) {
                    mBluetoothLeScanner = mBluetoothAdapter.getBluetoothLeScanner();
                }
                mBluetoothLeScanner.stopScan(mScanCallback);
                log.debug(TAG + " Ble scanning stopped.");
            }
            mIsScanning = false;
        }
    }

    /**
     * Reports the found device's address, name and signal strength. If connecting is turned off,
     * disconnectDevice then stops scanning and ends the service.
     */
    private void broadcastUpdateAfterDeviceFound(final String action, String device, String deviceName, int rssi) {
        Intent intent = new Intent(action);
        intent.putExtra("MACAddress", device);
        intent.putExtra("DeviceName", deviceName);
        intent.putExtra("RSSI", rssi);
        sendAppBroadcast(intent);
        if (!isSBF76NeedToConnect) {
            disconnectDevice();
        }
    }

    /**
     * Set from each start intent and defaulting to true. It gates connectDevice and the
     * post-discovery disconnect.
     */
    private boolean isSBF76NeedToConnect = true;

    /**
     * Cancels pending user-control-point posts, the scan timer and the scan, closes the GATT link
     * and unregisters the bond receiver. Its flag guard prevents a second unregister.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        stopHandlerBeforeUserControlPoint();
        stopHandlerForUserControlPoint();
        stopForCreateUserResponse();
        if (handlerForUserControlPoint != null)
            handlerForUserControlPoint.removeCallbacks(runnableForUserControlPoint);
        stopScanningDevices();
        if (mBluetoothGatt != null) {
            mBluetoothGatt.disconnect();
            mBluetoothGatt.close();
            mBluetoothGatt = null;
        }
        isConnected = false;
        unregisterReceiverBondStateChangeReceiver();
        stopForeground(true);
        stopSelf();
    }

    /**
     * onBind returns this binder, and its getService gives clients the live instance whose
     * non-static received* fields they read.
     */
    public class LocalBinder extends Binder {
        public SBF76ScaleService getService() {
            return SBF76ScaleService.this;
        }
    }

    /**
     * onBind does not return this binder, and its getService is package-private.
     */
    public class MyBinder extends Binder {
        SBF76ScaleService getService() {
            return SBF76ScaleService.this;
        }
    }

    /**
     * Gson turns the list into JSON while the broadcast intent is built, so clearing it afterwards
     * does not affect the sent data.
     */
    private void sendBroadcastMeasurementReceived() {
        if (receivedMeasurements != null && receivedMeasurements.size() > 0) {
            broadcastUpdateReceivedMeasurement(RECEIVED_Measurement, receivedMeasurements);
            receivedMeasurements.clear();
        }
    }

    /**
     * Enables local delivery, then writes the standard Client Characteristic Configuration
     * descriptor. It returns true when writeDescriptor accepted the request, not when the scale
     * confirmed it. A null characteristic or missing descriptor throws inside the try and gives
     * false.
     */
    public boolean setDescriptor(BluetoothGattCharacteristic characteristic) {
        boolean success = false;
        if (mBluetoothAdapter != null && mBluetoothGatt != null) {
            try {
                mBluetoothGatt.setCharacteristicNotification(characteristic, true);
                BluetoothGattDescriptor descriptor =
                        characteristic.getDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"));
                // Measurement and user-control-point characteristics get indications, and the
                // other four in the chain get notifications. Any other characteristic is written
                // with whatever value its descriptor already holds.
                if (characteristic.getUuid().toString().equals(SupportedServices.CHARACTERISTIC_WeightScaleMeasurement)
                        || characteristic.getUuid().toString().equals(SupportedServices.CHARACTERISTIC_BodyCompositionMeasurement)
                        || characteristic.getUuid().toString().equals(SupportedServices.CHARACTERISTIC_UserControlPoint)) {
                    descriptor.setValue(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
                } else if (characteristic.getUuid().toString().equals(SupportedServices.CHARACTERISTIC_DatabaseChangeIncrement)
                        || characteristic.getUuid().toString().equals(SupportedServices.CHARACTERISTIC_CustomSBF76_UserList)
                        || characteristic.getUuid().toString().equals(SupportedServices.CHARACTERISTIC_CustomSBF76_TakeMeasurement)
                        || characteristic.getUuid().toString().equals(SupportedServices.CHARACTERISTIC_CurrentTime)) {
                    descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                }
                if (mBluetoothGatt.writeDescriptor(descriptor)) {
                    success = true;
                }
            } catch (Exception e) {
                log.error(TAG + " " + e.getMessage());
            }
        }
        return success;
    }

    /**
     * Formats each byte as two upper-case hex digits followed by a space. Example: {0x0A, (byte)
     * 0xFF} gives "0A FF ", with a trailing space.
     */
    private String byteArrayToString(byte[] bytes) {
        StringBuilder builder = new StringBuilder(bytes.length);
        for (byte byteTmp : bytes) {
            builder.append(String.format("%02X ", byteTmp));
        }
        return builder.toString();
    }

    /**
     * The UserIndex extra here carries the number of collected entries, not a user index.
     * MACAddress is added only while a link exists.
     */
    private void broadcastUpdateForUserList(final String action, int responseValue, int userIndex, String listFor) {
        Intent intent = new Intent(action);
        intent.putExtra("ResponseValue", responseValue);
        intent.putExtra("UserIndex", userIndex);
        intent.putExtra("userListFor", listFor);
        if (mBluetoothGatt != null && mBluetoothGatt.getDevice() != null) {
            intent.putExtra("MACAddress", mBluetoothGatt.getDevice().getAddress());
        }
        sendAppBroadcast(intent);
    }

    /**
     * Reports the consent code and the index the scale assigned, so the client can keep both for
     * later logins.
     */
    private void broadcastUpdateForUcpRegister(final String action, int consentcode, int userIndex) {
        Intent intent = new Intent(action);
        intent.putExtra("ConsentCode", consentcode);
        intent.putExtra("UserIndex", userIndex);
        sendAppBroadcast(intent);
    }

    /**
     * The measurements are sent as a JSON string made by Gson. The address key here is
     * "MacAddress", which differs in case from the "MACAddress" key in the other broadcasts.
     */
    private void broadcastUpdateReceivedMeasurement(final String action, ArrayList<ReceivedMeasurementPackage> measurements) {
        Intent intent = new Intent(action);
        BluetoothDevice mAvailableDataDevice = mBluetoothGatt != null ? mBluetoothGatt.getDevice() : null;
        if (mAvailableDataDevice != null && !TextUtils.isEmpty(mAvailableDataDevice.getAddress())) {
            intent.putExtra("MacAddress", mAvailableDataDevice.getAddress());
        }
        intent.putExtra("Measurements", new Gson().toJson(measurements));
        sendAppBroadcast(intent);
    }

    /**
     * Carries the address, name and current bond state. It is used for both RECEIVED_BleConnected
     * and RECEIVED_AllowedToWriteDateTime.
     */
    private void broadcastUpdateConnected(final String action, String device, String deviceName) {
        Intent intent = new Intent(action);
        intent.putExtra("MACAddress", device);
        intent.putExtra("DeviceName", deviceName);
        intent.putExtra("DeviceBondState", deviceBondState);
        sendAppBroadcast(intent);
    }

    /**
     * Writes to both the file logger and logcat, so workflow steps appear in both.
     */
    private void addLog(String data) {
        log.debug(TAG + " => " + data);
        Log.d(TAG, "==>" + data);
    }
}
