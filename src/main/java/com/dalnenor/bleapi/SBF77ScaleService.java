/*
 * Finds a Bluetooth LE body scale, connects and bonds to it, enables its notifications and turns
 * each read, notification and state change into a broadcast limited to the app's own package. It
 * runs as an Android service that can be both bound and started. Commands arrive as boolean extras
 * to onStartCommand, which calls ScaleCommonBLE at once or through main-thread Handler delays that
 * space GATT operations one to several seconds apart. A Timer toggles LE scanning, and a matching
 * scan result calls connectDevice; the GATT callback then bonds, stores discovered characteristics
 * in static fields and starts writeAllDescriptor, a chain of seven descriptor writes 700 ms apart.
 * Notifications rebuild the user list, pair weight and body composition frames into measurement
 * packages, and drive a timed retry policy for registering a new user, while decoded values sit in
 * static fields that only the disconnect paths reset to defaults.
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
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

/**
 * Binding hands every client the same LocalBinder, whose getService exposes this instance for
 * direct calls such as forceConnect or startScanningDevices; started intents go through
 * onStartCommand, which returns START_NOT_STICKY.
 */
public class SBF77ScaleService extends Service {

	private static final String TAG = SBF77ScaleService.class.getSimpleName();

	/**
	 * These are BroadCastNames for BroadCast Receiver
	 */
	public final static String GATT_SBF77_CONNECTED = "GATT_SBF77_CONNECTED";
	public final static String GATT_SBF77_CONNECTING = "GATT_SBF77_CONNECTING";
	public final static String GATT_SBF77_DISCONNECTED = "GATT_SBF77_DISCONNECTED";
	public final static String GATT_SBF77_SERVICE_DISCOVERED = "GATT_SBF77_SERVICE_DISCOVERED";
	public final static String GATT_SBF77_CHARACTERISTIC_WRITE = "GATT_SBF77_CHARACTERISTIC_WRITE";
	public final static String GATT_SBF77_CHARACTERISTIC_READ = "GATT_SBF77_CHARACTERISTIC_READ";
	public final static String GATT_SBF77_CHARACTERISTIC_CHANGED = "GATT_SBF77_CHARACTERISTIC_CHANGED";
	public final static String GATT_SBF77_DESCRIPTOR_WRITE = "GATT_SBF77_DESCRIPTOR_WRITE";
	public final static String GATT_SBF77_DESCRIPTOR_READ = "GATT_SBF77_DESCRIPTOR_READ";
	/**
	 * Sent from onStartCommand when no GATT link is held after the scan and disconnect flags have
	 * been handled, so a caller learns that the requests in the same intent found no link.
	 */
	public final static String GATT_SBF77_OBJECT_NULL = "GATT_SBF77_OBJECT_NULL";

	/*
	 * BroadCastNames from SBF77 Service to Android Activity
	 */
	public final static String RECEIVED_SBF77_BleConnected = "RECEIVED_SBF77_BleConnected";
	/**
	 * The string value differs in letter case from the constant's name, so receivers must match on
	 * this constant rather than on a hand-typed string.
	 */
	public final static String RECEIVED_SBF77_BleDisconnected = "RECEIVED_SBF77_BLEDisconnected";
	public final static String RECEIVED_SBF77_BleSBF77Found = "RECEIVED_SBF77_BleSBF77Found";
	public final static String RECEIVED_SBF77_AllowedToWriteDateTime = "RECEIVED_SBF77_AllowedToWriteDateTime";
	public final static String RECEIVED_SBF77_UcpRegisterUserResponse = "RECEIVED_SBF77_UcpRegisterUserResponse";
	public final static String RECEIVED_SBF77_UcpConsentCodeResponse = "RECEIVED_SBF77_UcpConsentCodeResponse";
	public final static String RECEIVED_SBF77_UcpDeleteUserResponse = "RECEIVED_SBF77_UcpDeleteUserResponse";
	public final static String RECEIVED_SBF77_TakeMeasurementResponse = "RECEIVED_SBF77_TakeMeasurementResponse";
	public final static String RECEIVED_SBF77_WeightScaleFeature = "RECEIVED_SBF77_WeightScaleFeature";
	public final static String RECEIVED_SBF77_BodyCompositionFeature = "RECEIVED_SBF77_BodyCompositionFeature";
	public final static String RECEIVED_SBF77_DatabaseChangedIncrement = "RECEIVED_SBF77_DatabaseChangedIncrement";
	public final static String RECEIVED_SBF77_DateOfBirth = "RECEIVED_SBF77_DateOfBirth";
	public final static String RECEIVED_SBF77_Gender = "RECEIVED_SBF77_Gender";
	public final static String RECEIVED_SBF77_Height = "RECEIVED_SBF77_Height";
	public final static String RECEIVED_SBF77_UserIndex = "RECEIVED_SBF77_UserIndex";
	public final static String RECEIVED_SBF77_ActivityLevel = "RECEIVED_SBF77_ActivityLevel";
	public final static String RECEIVED_SBF77_Initials = "RECEIVED_SBF77_Initials";
	public final static String RECEIVED_SBF77_TargetWeight = "RECEIVED_SBF77_TargetWeight";
	public final static String RECEIVED_SBF77_ScaleSetting = "RECEIVED_SBF77_ScaleSetting";
	public final static String RECEIVED_SBF77_ReferWeightBf = "RECEIVED_SBF77_ReferWeightBf";
	public final static String RECEIVED_SBF77_UserList = "RECEIVED_SBF77_UserList";
	public final static String RECEIVED_SBF77_CurrentTime = "RECEIVED_SBF77_CurrentTime";
	public final static String RECEIVED_SBF77_BatteryLevel = "RECEIVED_SBF77_BatteryLevel";
	public final static String RECEIVED_SBF77_HardwareRevisionString = "RECEIVED_SBF77_HardwareRevisionString";
	public final static String RECEIVED_SBF77_FirmwareRevisionString = "RECEIVED_SBF77_FirmwareRevisionString";
	public final static String RECEIVED_SBF77_SoftwareRevisionString = "RECEIVED_SBF77_SoftwareRevisionString";
	public final static String RECEIVED_SBF77_DeviceInformation = "RECEIVED_SBF77_DeviceInformation";
	public final static String RECEIVED_SBF77_Measurement = "RECEIVED_SBF77_Measurement";
	public final static String RECEIVED_SBF77_DataUpdated = "RECEIVED_SBF77_DataUpdated";
	public final static String RECEIVED_SBF77_Write_User_Data = "RECEIVED_SBF77_Write_User_Data";
	public final static String RECEIVED_SBF77_Write_Scale_Data = "RECEIVED_SBF77_Write_Scale_Data";
	public final static String RECEIVED_SBF77_NEED_TO_RESET_SCALE = "RECEIVED_SBF77_NEED_TO_RESET_SCALE";
	public final static String RECEIVED_SBF77_Read_DatabaseChangedIncrement = "RECEIVED_SBF77_Read_DatabaseChangedIncrement";

	/**
	 * Static and shared: it starts as BACKGROUND_OR_TAKE_MEASUREMENT and is switched to OTHER
	 * after a consent reply outside user creation or after a take-measurement notification;
	 * nothing in this class sets it back.
	 */
	public static int scaleDataTransferMode = BleConstants.SCALE_DATA_TRANSFER_MODE.BACKGROUND_OR_TAKE_MEASUREMENT
			.getMode();
	/**
	 * These are Connection Status
	 */
	public final static int STATUS_UNKNOWN_ERROR = 15;
	/**
	 * forceConnect returns STATUS_ACTIVE_CONNECTION_EXISTS when the system already reports a GATT
	 * connection to the device, and STATUS_SUCCESS otherwise.
	 */
	public final static int STATUS_ACTIVE_CONNECTION_EXISTS = 3;
	public final static int STATUS_SUCCESS = 1;
	public final static int STATUS_GATT_DEACTIVATED = 2;
	public final static int STATUS_ACTIVE_CONNECTI = 3;

	/**
	 * GATT characteristics of the scale
	 */
	public static BluetoothGattCharacteristic WeightScaleFeature, WeightScaleMeasurement,
			BodyCompositionFeature, BodyCompositionMeasurement, DateOfBirth, Gender, Height, UserIndex,
			DatabaseChangeIncrement, UserControlPoint, CurrentTime;

	/**
	 * Holds the newest weight frame until its body composition frame arrives; the completed pair
	 * is then moved into receivedMeasurements. Being static, it survives disconnects.
	 */
	public static ReceivedMeasurementPackage tmpMeasurement;

	/**
	 * Set true only by a successful connect callback and cleared by every disconnect path; the
	 * scan callback and the timer read it to decide whether to connect or to restart scanning.
	 */
	public static boolean isConnected = false;
	public byte[] receivedWeightScaleFeature = null;
	public byte[] receivedBodyCompositionFeature = null;
	/**
	 * -1 means not read since the last disconnect; -2 means the scale answered with 0xFF as the
	 * first byte.
	 */
	public static long receivedDatabaseChangedIncrement = -1;
	public static Date receivedDateOfBirth = null;
	public static int receivedGender = -1;
	public static int receivedHeight = -1;
	public int receivedUserIndex = -1;

	private BluetoothAdapter mBluetoothAdapter;
	/**
	 * Replaced by the gatt object passed into each connection or discovery callback, and set to
	 * null by every disconnect path, so readers outside the instance see null between links.
	 */
	public static BluetoothGatt mBluetoothGatt = null;
	/**
	 * Created in onCreate, set to null by both disconnect methods and recreated on demand when a
	 * body composition frame arrives.
	 */
	public static ArrayList<ReceivedMeasurementPackage> receivedMeasurements = null;
	/**
	 * Latest consent code taken from an intent. Delayed runnables, the retry policy and the
	 * rewrite after status 133 read it when they run, so a later intent changes what an already
	 * scheduled write sends.
	 */
	private static int consentcode = 1234;
	/**
	 * Index used by retries and delayed consent writes. It is set by CheckUserPIN, DeleteUser,
	 * ReconnectService, isForceToRetrive and by a register reply from the scale; ReconnectUserData
	 * and writeUcpConsentCode use a local index instead and leave this one unchanged.
	 */
	int userIndex = 0;

	LocalBinder iLocalBinder = new LocalBinder();
	/**
	 * Counts forced reconnects after connection status 133, 257 or 34; reset to 0 on a successful
	 * connect, and at 6 the link is dropped instead.
	 */
	int flagForReConnect = 0;
	/**
	 * Each handler is paired with one descriptor-chain runnable, or with the delayed rescan for
	 * mHandler8, so removeHandlers can cancel each step separately. They bind to the looper of the
	 * thread that constructs the service, which for a Service is the main thread.
	 */
	Handler mHandler1 = new Handler(), mHandler2 = new Handler(), mHandler3 = new Handler(),
			mHandler4 = new Handler(), mHandler5 = new Handler(), mHandler6 = new Handler(),
			mHandler7 = new Handler(), mHandler8 = new Handler();

	private Logger log = null;
	private boolean isScanningBluetooth = false;
	/**
	 * Static flag the timer task toggles on. Unlike mIsScanning, it changes on every start or stop
	 * call even when the adapter is off, so the next tick still alternates.
	 */
	private static boolean currentScanningMode = false;
	/**
	 * True only while this instance has an LE scan running through startScanningDevice or
	 * scanLeDevice; it stops a second startScan from being issued.
	 */
	private boolean mIsScanning = false;
	private SharedPreferences sharedPreferences = null;

	private BluetoothLeScanner mBluetoothLeScanner = null;

	/**
	 * Incremented on every characteristic write that fails with status 133; the consent code is
	 * written again only while the count is at most reTry, so at most two rewrites follow.
	 */
	private int reWriteOn133 = 0;
	private ScanSettings mScanSettings = null;
	private boolean fromScale = false;
	/**
	 * Passed with the user-list broadcast and then emptied, so each value is reported with one
	 * completed list only.
	 */
	private String userListFor = "";
	/**
	 * Marks that the last user-list notification ended a list, so the next entry frame starts a
	 * fresh list instead of appending.
	 */
	private boolean isUserListComplete = false;
	private byte advertisementByte;
	/**
	 * Set before a connect attempt so that further scan results for the scale do not start a
	 * second connect; cleared when the link drops or a reconnect status arrives.
	 */
	private boolean isDeviceConnected = false;
	private TimerTask timerTask = null;
	/**
	 * Static guard for startScanningDevices; cleared by cancelTask and after each timer tick, so a
	 * later call can schedule a new timer.
	 */
	private static boolean isTimerCalledOnce = false;
	private Timer timer = null;
	/**
	 * Set by the DeleteUser extra. The next consent reply outside user creation then sends the
	 * delete command instead of broadcasting the consent result, and clears the flag.
	 */
	private boolean isCalledFromDeleteUser = false;
	private Scale scale;
	private BluetoothDevice bluetoothDevice;
	/**
	 * Read at connection and by the bond receiver; onServicesDiscovered uses it to choose between
	 * createBond and the descriptor chain, and the connected broadcasts carry it.
	 */
	private int deviceBondState;
	/**
	 * Taken from each start intent with a default of true. When false, a found scale is still
	 * broadcast, but connectDevice does nothing and disconnectDevice runs after the broadcast.
	 */
	private boolean isSBF77NeedToConnect = true;

	/**
	 * Like the characteristic group above, these are assigned only in onServicesDiscovered and are
	 * not cleared on disconnect, so until the next discovery they hold the previous link's
	 * objects.
	 */
	public static BluetoothGattCharacteristic CHARACTERISTIC_CustomBF105_Obbetia1 = null, CHARACTERISTIC_CustomBF105_Obbetia2 = null, CHARACTERISTIC_CustomBF105_Obbetia3 = null, SoftwareRevisionString = null, HardwareRevisionString = null, ModelNumberString = null, ManufacturerNameString = null, FirmwareRevisionString = null, BatteryLevel = null, CustomSBF77_ActivityLevel = null, CustomSBF77_UserInitial = null, CustomSBF77_ScaleSetting = null, CustomSBF77_UserList = null, CustomSBF77_TakeMeasurement = null;
	private BluetoothGattCharacteristic IEEE11073_20601 = null;
	private BluetoothGattCharacteristic PnP_ID = null;
	private BluetoothGattCharacteristic SystemID = null;
	private BluetoothGattCharacteristic CustomSBF77_ReferWeightBf = null;

	/**
	 * With 2, a descriptor step that fails once is retried after 700 ms, and a second failure ends
	 * the link through BackgroundDisconnect.
	 */
	private final int descriptorAttemptMaxCounter = 2;
	/**
	 * Round limit used by checkAndReAttempt and the cap on consent rewrites after write status
	 * 133.
	 */
	private final int reTry = 2;
	/**
	 * Number of consent rewrites allowed per round before checkAndReAttempt moves to the next
	 * round.
	 */
	private final int individualRetry = 5;
	private int countRetry = 0;
	private int countIndividualRetry = 0;
	/**
	 * One counter shared by all seven descriptor steps; each success resets it to the maximum, so
	 * every step gets its own two tries.
	 */
	private int descriptorAttemptCounter = descriptorAttemptMaxCounter;
	/**
	 * The static received values are reset to -1 or null, or for activity level to 3, by the
	 * disconnect methods, so readers must treat those values as not yet read.
	 */
	public static byte[] receivedScaleSetting = null;
	public static int receivedActivityLevel = -1;
	public static ArrayList<byte[]> receivedUserList = null;
	public String receivedInitials = null;
	public int receivedTargetWeight = -1;
	public static byte[] receivedReferWeightBf = null;
	public static int receivedBatteryLevel = -1;
	public static String receivedHardwareRevisionString = null;
	public static String receivedFirmwareRevisionString = null;
	public static String receivedSoftwareRevisionString = null;
	public Date receivedCurrentTime = null;
	/**
	 * Handler and runnable pairs for user creation: one sends the consent write,
	 * handlerForCreateUserResponse waits for the reply, and handlerForUserControlPoint sends the
	 * delayed register write. Each handler uses the main looper.
	 */
	Handler handlerBeforeUserControlPoint;
	/**
	 * The descriptor-chain runnables are rebuilt by every writeAllDescriptor call and kept in
	 * fields so removeHandlers can cancel whichever one is pending.
	 */
	Runnable runnableBeforeUserControlPoint, runnableWeightScaleMeasurement, runnableBodyCompositionMeasurement,
			runnableDatabaseChangeIncrement, runnableUserControlPoint, runnableUserList, runnableTakeMeasurement,
			runnableCurrentTime, runnableStartScanningDevice;
	Handler handlerForCreateUserResponse;
	Runnable runnableForCreateUserResponse;
	private Handler handlerForUserControlPoint;
	private Runnable runnableForUserControlPoint;
	/**
	 * True from a successful register reply until the consent write for the new user succeeds; it
	 * decides which branch a consent reply takes.
	 */
	private boolean isCreateNewUser;
	/**
	 * How long the create-user flow waits for a consent reply before checkAndReAttempt runs.
	 */
	long timeOutMills = 1500;
	/**
	 * Guards register and unregister so each happens once; unregistering a receiver that is not
	 * registered throws IllegalArgumentException.
	 */
	boolean isBondStateChangeReceiverRegister = false;

	/**
	 * Registered only when a connected scale is unbonded and createBond is called. On BOND_BONDED
	 * it starts service discovery and removes itself; other bond states are logged or ignored.
	 */
	BroadcastReceiver bondStateChangeReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			if (mBluetoothGatt == null || mBluetoothGatt.getDevice() == null) {

				return;

			}

			// Reads the bond state from the link's own device rather than from the intent's
			// extras, so each bond broadcast it receives re-checks this scale.
			deviceBondState = mBluetoothGatt.getDevice().getBondState();

			switch (deviceBondState) {

			case BluetoothDevice.BOND_NONE:

				break;

			case BluetoothDevice.BOND_BONDING:

				Log.d(TAG, "Bonding required");

				log.debug("Bonding required");

				break;

			case BluetoothDevice.BOND_BONDED:

				// Discovery now finds deviceBondState set to BOND_BONDED, so onServicesDiscovered
				// goes on to writeAllDescriptor.
				mBluetoothGatt.discoverServices();

				unregisterReceiverBondStateChangeReceiver();

				break;

			}

		}
	};

	/**
	 * Records the connection result and time under two status keys, and the scale's name and
	 * address when a device is known; without a device only the status and time are stored, and an
	 * error is logged.
	 */
	private void updateLastConnectionSharedPref(String status, boolean connection) {
		if (sharedPreferences != null) {
			BleConstants.lastConnectionTimeStamp = new Date().getTime();
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putBoolean("ConnectionStatusSBF77", connection);
			editor.putBoolean("ConnectionStatus", connection);
			editor.putLong("LastConnectionTimeStamp", BleConstants.lastConnectionTimeStamp);
			final BluetoothDevice device = mBluetoothGatt != null ? mBluetoothGatt.getDevice() : null;
			if (device != null) {
				editor.putString("LastConnectedScaleName", device.getName());
				editor.putString("LastConnectedScaleMac", device.getAddress());
			} else {
				log.error(TAG
						+ " updateLastConnectionSharedPref "
						+ status
						+ " - mBluetoothGatt or mBluetoothGatt.getDevice is null while updating LastConnectionTimeStamp");
			}
			// commit writes at once and reports failure; on false the same edits are queued again
			// with apply.
			if (!editor.commit()) {
				editor.apply();
			}
		}
	}

	/**
	 * Cancels any pending consent write, then posts a new one with no delay on the main looper, so
	 * it runs after the current GATT callback returns; after writing, it arms the reply timeout.
	 */
	private void startBeforeUserControlPoint() {
		stopHandlerBeforeUserControlPoint();
		runnableBeforeUserControlPoint = new Runnable() {

			@Override
			public void run() {

				addLog("SBF77 Workflow Change:  write UserControlPoint, user index :" + userIndex
						+ ", consent code : ****");

				scaleCommonBLE.writeUcpConsentCode(getApplicationContext(), TAG, mBluetoothGatt, UserControlPoint,
						userIndex, consentcode);

				startForCreateUserResponse();
			}
		};

		if (handlerBeforeUserControlPoint == null) {
			handlerBeforeUserControlPoint = new Handler(Looper.getMainLooper());

		}
		handlerBeforeUserControlPoint.postDelayed(runnableBeforeUserControlPoint, 0);
	}

	/**
	 * Removes the pending consent write and forgets the runnable, so a later removeCallbacks
	 * cannot target a stale one.
	 */
	private void stopHandlerBeforeUserControlPoint() {
		if (handlerBeforeUserControlPoint != null) {
			handlerBeforeUserControlPoint.removeCallbacks(runnableBeforeUserControlPoint);
		}
		runnableBeforeUserControlPoint = null;
	}

	/**
	 * Restarts the 1500 ms reply timeout. If no consent reply cancels it through
	 * stopForCreateUserResponse, checkAndReAttempt runs when it fires.
	 */
	private void startForCreateUserResponse() {
		stopForCreateUserResponse();
		runnableForCreateUserResponse = new Runnable() {

			@Override
			public void run() {

				addLog("SBF77 Workflow Change: No response, Retry :" + countRetry + ", attempt :"
						+ countIndividualRetry);

				checkAndReAttempt();
			}
		};

		if (handlerForCreateUserResponse == null) {
			handlerForCreateUserResponse = new Handler(Looper.getMainLooper());

		}
		handlerForCreateUserResponse.postDelayed(runnableForCreateUserResponse, timeOutMills);
	}

	private void stopForCreateUserResponse() {
		if (handlerForCreateUserResponse != null) {
			handlerForCreateUserResponse.removeCallbacks(runnableForCreateUserResponse);
		}
		runnableForCreateUserResponse = null;
	}

	/**
	 * Retry policy for the consent write that follows registering a new user. It runs when the
	 * response timeout fires and also, at once, on a not-authorized reply. Each round allows
	 * individualRetry (5) re-writes, each with a fresh timeout. The first exhausted round
	 * registers the user again. When countRetry reaches 2 or more, both counters are reset and
	 * RECEIVED_SBF77_NEED_TO_RESET_SCALE is broadcast.
	 */
	private void checkAndReAttempt() {

		// countIndividualRetry is raised after each write, so with individualRetry 5 the values 0
		// to 4 each allow one more write and its timeout.
		if (countIndividualRetry < individualRetry) {
			addLog("SBF77 Workflow Change:  write UserControlPoint, User index :" + userIndex + ", consent code :****");
			scaleCommonBLE.writeUcpConsentCode(getApplicationContext(), TAG, mBluetoothGatt, UserControlPoint,
					userIndex, consentcode);

			countIndividualRetry++;

			startForCreateUserResponse();

		} else {
			// Trace: the first exhausted round sets countRetry to 1 and registers again. If that
			// register reply returns the same index, the reply handler raises countRetry to 2 and
			// retries the consent. When that round is exhausted too, countRetry becomes 3, which
			// is at least reTry, so both counters reset and the reset broadcast goes out.
			countRetry++;
			if (countRetry == 1) {
				writeConsentCodeFroNewUser();
				countIndividualRetry = 0;
			} else if (countRetry >= reTry) {
				countIndividualRetry = 0;
				countRetry = 0;
				broadcastUpdate(RECEIVED_SBF77_NEED_TO_RESET_SCALE);
				addLog("SBF77 Workflow Change: Scale reset dialog after all retries");
			}
		}

	}

	/**
	 * Clears the flag before unregistering so that a repeated call is a no-op.
	 */
	private void unregisterReceiverBondStateChangeReceiver() {
		if (isBondStateChangeReceiverRegister) {
			isBondStateChangeReceiverRegister = false;
			unregisterReceiver(bondStateChangeReceiver);
		}
	}

	private void registerReceiverBondStateChangeReceiver() {
		if (!isBondStateChangeReceiverRegister) {
			isBondStateChangeReceiverRegister = true;
			registerReceiver(bondStateChangeReceiver, new IntentFilter("android.bluetooth.device.action.BOND_STATE_CHANGED"));
		}
	}

	/**
	 * Builds seven runnables, one per notifying characteristic, each posted 700 ms after the
	 * previous success. The order is weight measurement, body composition, database increment,
	 * user control point, user list, take measurement and current time. setDescriptor only reports
	 * whether the write was queued, and onDescriptorWrite does not drive the chain; the fixed gap
	 * spaces the writes out.
	 */
	private void writeAllDescriptor() {

		// The chain starts if at least one of the seven was found; each step still handles its own
		// characteristic, and a step whose setDescriptor returns false uses up the shared tries.
		if (WeightScaleMeasurement != null || BodyCompositionMeasurement != null ||
				DatabaseChangeIncrement != null || UserControlPoint != null ||
				CustomSBF77_UserList != null || CustomSBF77_TakeMeasurement != null ||
				CurrentTime != null) {

			runnableWeightScaleMeasurement = new Runnable() {

				@Override
				public void run() {
					if (setDescriptor(WeightScaleMeasurement)) {

						addLog("WeightScaleMeasurement SUCCESS");

						descriptorAttemptCounter = descriptorAttemptMaxCounter;
						mHandler2.postDelayed(runnableBodyCompositionMeasurement, 700);

					} else {
						descriptorAttemptCounter--;
						addLog("WeightScaleMeasurement FAILED " + " descriptorAttemptCounter: " + descriptorAttemptCounter);
						if (descriptorAttemptCounter > 0)
							mHandler1.postDelayed(runnableWeightScaleMeasurement, 700);
						else
							BackgroundDisconnect();

					}
				}
			};

			// Reset before the first post because an earlier run may have left the shared counter
			// lower.
			descriptorAttemptCounter = descriptorAttemptMaxCounter;
			// The first step is posted before the later runnables are assigned; this works because
			// it runs 700 ms later on the main looper, after this method has assigned them all.
			mHandler1.postDelayed(runnableWeightScaleMeasurement, 700);

			runnableBodyCompositionMeasurement = new Runnable() {

				@Override
				public void run() {
					if (setDescriptor(BodyCompositionMeasurement)) {

						addLog("BodyCompositionMeasurement SUCCESS ");
						descriptorAttemptCounter = descriptorAttemptMaxCounter;
						mHandler3.postDelayed(runnableDatabaseChangeIncrement, 700);

					} else {
						descriptorAttemptCounter--;
						addLog("BodyCompositionMeasurement FAILED" + "==>_" + "descriptorAttemptCounter :"
								+ descriptorAttemptCounter);
						if (descriptorAttemptCounter > 0)
							mHandler2.postDelayed(runnableBodyCompositionMeasurement, 700);
						else
							BackgroundDisconnect();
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
						addLog("DatabaseChangeIncrement FAILED" + "==>_" + "descriptorAttemptCounter :"
								+ descriptorAttemptCounter);
						if (descriptorAttemptCounter > 0)
							mHandler3.postDelayed(runnableDatabaseChangeIncrement, 700);
						else
							BackgroundDisconnect();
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
						addLog("UserControlPoint FAILED" + "==>_" + "descriptorAttemptCounter :"
								+ descriptorAttemptCounter);
						if (descriptorAttemptCounter > 0)
							mHandler4.postDelayed(runnableUserControlPoint, 700);
						else
							BackgroundDisconnect();
					}
				}
			};

			runnableUserList = new Runnable() {

				@Override
				public void run() {
					if (setDescriptor(CustomSBF77_UserList)) {

						addLog("CustomSBF77_UserList SUCCESS ");
						descriptorAttemptCounter = descriptorAttemptMaxCounter;
						mHandler6.postDelayed(runnableTakeMeasurement, 700);

					} else {
						descriptorAttemptCounter--;
						addLog("CustomSBF77_UserList FAILED" + "==>_" + "descriptorAttemptCounter :"
								+ descriptorAttemptCounter);
						if (descriptorAttemptCounter > 0)
							mHandler5.postDelayed(runnableUserList, 700);
						else
							BackgroundDisconnect();
					}
				}
			};

			runnableTakeMeasurement = new Runnable() {

				@Override
				public void run() {
					if (setDescriptor(CustomSBF77_TakeMeasurement)) {

						addLog("CustomSBF77_TakeMeasurement SUCCESS ");
						descriptorAttemptCounter = descriptorAttemptMaxCounter;
						mHandler7.postDelayed(runnableCurrentTime, 700);

					} else {
						descriptorAttemptCounter--;
						addLog("CustomSBF77_TakeMeasurement FAILED" + "==>_" + "descriptorAttemptCounter :"
								+ descriptorAttemptCounter);
						if (descriptorAttemptCounter > 0)
							mHandler6.postDelayed(runnableTakeMeasurement, 700);
						else
							BackgroundDisconnect();
					}
				}
			};

			runnableCurrentTime = new Runnable() {

				@Override
				public void run() {
					if (setDescriptor(CurrentTime)) {

						addLog("CurrentTime SUCCESS ");
						descriptorAttemptCounter = descriptorAttemptMaxCounter;

						// Only while a link exists: the bond state is refreshed and sent with
						// RECEIVED_SBF77_AllowedToWriteDateTime, the last broadcast of the chain,
						// together with the scale's address and name.
						if (mBluetoothGatt != null) {

							deviceBondState = mBluetoothGatt.getDevice().getBondState();

							addLog("Before sending RECEIVED_SBF77_BleConnected broadcast");

							broadcastUpdateConnected(RECEIVED_SBF77_AllowedToWriteDateTime,
									mBluetoothGatt.getDevice().getAddress(), mBluetoothGatt
											.getDevice().getName());
						}
					} else {
						descriptorAttemptCounter--;
						addLog("CurrentTime FAILED" + "==>_" + "descriptorAttemptCounter :"
								+ descriptorAttemptCounter);
						if (descriptorAttemptCounter > 0)
							mHandler7.postDelayed(runnableCurrentTime, 700);
						else
							BackgroundDisconnect();
					}
				}
			};
		}
	}

	/**
	 * Created in onCreate; encodes and issues the characteristic reads and writes that the intent
	 * flags request.
	 */
	private ScaleCommonBLE scaleCommonBLE = null;

	/**
	 * Collects the GATT and RECEIVED action names plus the system bond-state action, for a
	 * receiver that listens to this service's broadcasts.
	 */
	public static IntentFilter scaleIntentFilter() {
		final IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(GATT_SBF77_CONNECTED);
		intentFilter.addAction(GATT_SBF77_CONNECTING);
		intentFilter.addAction(GATT_SBF77_DISCONNECTED);
		intentFilter.addAction(GATT_SBF77_SERVICE_DISCOVERED);
		intentFilter.addAction(GATT_SBF77_CHARACTERISTIC_WRITE);
		intentFilter.addAction(GATT_SBF77_CHARACTERISTIC_READ);
		intentFilter.addAction(GATT_SBF77_CHARACTERISTIC_CHANGED);
		intentFilter.addAction(GATT_SBF77_DESCRIPTOR_WRITE);
		intentFilter.addAction(GATT_SBF77_DESCRIPTOR_READ);
		intentFilter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
		intentFilter.addAction(RECEIVED_SBF77_BleConnected);
		intentFilter.addAction(RECEIVED_SBF77_BleDisconnected);
		intentFilter.addAction(RECEIVED_SBF77_BleSBF77Found);
		intentFilter.addAction(RECEIVED_SBF77_AllowedToWriteDateTime);
		intentFilter.addAction(RECEIVED_SBF77_UcpRegisterUserResponse);
		intentFilter.addAction(RECEIVED_SBF77_UcpConsentCodeResponse);
		intentFilter.addAction(RECEIVED_SBF77_UcpDeleteUserResponse);
		intentFilter.addAction(RECEIVED_SBF77_TakeMeasurementResponse);
		intentFilter.addAction(RECEIVED_SBF77_WeightScaleFeature);
		intentFilter.addAction(RECEIVED_SBF77_BodyCompositionFeature);
		intentFilter.addAction(RECEIVED_SBF77_DatabaseChangedIncrement);
		intentFilter.addAction(RECEIVED_SBF77_DateOfBirth);
		intentFilter.addAction(RECEIVED_SBF77_Gender);
		intentFilter.addAction(RECEIVED_SBF77_Height);
		intentFilter.addAction(RECEIVED_SBF77_UserIndex);
		intentFilter.addAction(RECEIVED_SBF77_ActivityLevel);
		intentFilter.addAction(RECEIVED_SBF77_Initials);
		intentFilter.addAction(RECEIVED_SBF77_TargetWeight);
		intentFilter.addAction(RECEIVED_SBF77_ScaleSetting);
		intentFilter.addAction(RECEIVED_SBF77_UserList);
		intentFilter.addAction(RECEIVED_SBF77_ReferWeightBf);
		intentFilter.addAction(RECEIVED_SBF77_CurrentTime);
		intentFilter.addAction(RECEIVED_SBF77_BatteryLevel);
		intentFilter.addAction(RECEIVED_SBF77_HardwareRevisionString);
		intentFilter.addAction(RECEIVED_SBF77_FirmwareRevisionString);
		intentFilter.addAction(RECEIVED_SBF77_SoftwareRevisionString);
		intentFilter.addAction(RECEIVED_SBF77_DeviceInformation);
		intentFilter.addAction(RECEIVED_SBF77_Measurement);
		intentFilter.addAction(RECEIVED_SBF77_DataUpdated);
		intentFilter.addAction(RECEIVED_SBF77_Write_User_Data);
		intentFilter.addAction(RECEIVED_SBF77_Write_Scale_Data);
		intentFilter.addAction(RECEIVED_SBF77_NEED_TO_RESET_SCALE);
		return intentFilter;
	}

	/**
	 * Returns the same LocalBinder to every client, so all bound clients reach this one instance.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		return iLocalBinder;
	}

	@Override
	public boolean onUnbind(Intent intent) {

		return super.onUnbind(intent);
	}

	public class MyBinder extends Binder {

		SBF77ScaleService getService() {
			return SBF77ScaleService.this;
		}
	}

	/**
	 * Class for allow the child to interact with the service.
	 */
	public class LocalBinder extends Binder {
		/**
		 * Returns the bound service.
		 * 
		 * @return this service instance
		 */
		public SBF77ScaleService getService() {
			return SBF77ScaleService.this;
		}
	}

	/**
	 * Gets the adapter, logger, measurement buffer, BLE helper and preferences before any command
	 * can arrive; onStartCommand and the scan code depend on them.
	 */
	@Override
	public void onCreate() {
		final BluetoothManager bluetoothManager = (BluetoothManager) getApplicationContext().getSystemService(
				Context.BLUETOOTH_SERVICE);
		mBluetoothAdapter = bluetoothManager.getAdapter();

		log = LoggerFactory.getLogger("scale_log");

		receivedMeasurements = new ArrayList<ReceivedMeasurementPackage>();

		scaleCommonBLE = new ScaleCommonBLE();

		sharedPreferences = getSharedPreferences("ConnectionPreferences", Context.MODE_PRIVATE);

		// Scanner and low-latency scan settings exist only on API 21 and above and only with an
		// adapter; otherwise they stay null.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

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
	 * Every flag is checked on its own, so one intent can trigger several actions, which run in
	 * the order below. Delayed steps use Handlers on the main thread and read the GATT link and
	 * the characteristic fields when they fire.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		if (intent.getBooleanExtra("scale_scanning", false)) {
			fromScale = false;
			log.debug(TAG + " StartScanningDevice => Before Calling StartScanningDevice onStartCommand");
			startScanningDevices();
		}

		// Read from every intent with a default of true, so any command that lacks this extra
		// turns connecting back on.
		isSBF77NeedToConnect = intent.getBooleanExtra("isSBF77NeedToConnect", true);

		if (intent.getBooleanExtra("BackgroundDisconnect", false)) {
			BackgroundDisconnect();
		}

		if (intent.getBooleanExtra("DisconnectRemoveBondStopScanning", false)) {
			disconnectDevice();
			BackgroundDisconnect();
		}

		if (intent.getBooleanExtra("BackgroundDisconnectAndStopScanning", false)) {
			stop();
			stopScanningDevices();
		}

		if (intent.getBooleanExtra("StopScanning", false)) {
			stopScanningDevices();
		}

		// Writes the phone's current time to the scale, then reads the user list 7.5 s later.
		if (intent.getBooleanExtra("writeDateTime", false)) {

			addLog("SBF77 Workflow Change: Characteristic: write CurrentTime");

			scaleCommonBLE.writeCurrentTime(getApplicationContext(), TAG, mBluetoothGatt, CurrentTime, new Date(
					System.currentTimeMillis()));

			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					addLog("SBF77 Workflow Change: Characteristic: read UserList, Read user list");

					scaleCommonBLE
							.readUserList(getApplicationContext(), TAG, mBluetoothGatt, CustomSBF77_UserList);
				}
			}, 7500);
		}

		// Checked after the disconnect flags, so a command that has just disconnected also
		// produces this broadcast.
		if (mBluetoothGatt == null) {
			broadcastUpdate(GATT_SBF77_OBJECT_NULL);
		}

		// Writes the consent code for the given index at once; the index is a local value, so the
		// field used by retries keeps its old value.
		if (intent.getBooleanExtra("ReconnectUserData", false)) {
			log.debug(TAG + " ReconnectUserData");
			consentcode = intent.getIntExtra("ConsentCode", 1234);
			int userIndex = intent.getIntExtra("UserIndex", 0);
			scaleCommonBLE.writeUcpConsentCode(getApplicationContext(), TAG, mBluetoothGatt, UserControlPoint, userIndex,
					consentcode);
		}

		if (intent.getBooleanExtra("ReadDbInc", false)) {
			scaleCommonBLE.readDatabaseChangeIncrement(getApplicationContext(), TAG, mBluetoothGatt,
					DatabaseChangeIncrement);

		}

		// Writes the current time, then 7 s later the consent code; the runnable reads the
		// consentcode and userIndex fields when it fires.
		if (intent.getBooleanExtra("ReconnectService", false)) {
			scaleCommonBLE.writeCurrentTime(getApplicationContext(), TAG, mBluetoothGatt, CurrentTime, new Date(
					System.currentTimeMillis()));
			consentcode = intent.getIntExtra("ConsentCode", 1234);
			userIndex = intent.getIntExtra("UserIndex", 0);

			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					scaleCommonBLE.writeUcpConsentCode(getApplicationContext(), TAG, mBluetoothGatt,
							UserControlPoint, userIndex, consentcode);
				}
			}, 7000);
		}

		// Unlike the other flags, this one reads lowercase keys consentCode and userIndex; the
		// consent write follows after 3 s.
		if (intent.getBooleanExtra("isForceToRetrive", false)) {

			consentcode = intent.getIntExtra("consentCode", 1234);
			userIndex = intent.getIntExtra("userIndex", 0);

			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					scaleCommonBLE.writeUcpConsentCode(getApplicationContext(), TAG, mBluetoothGatt,
							UserControlPoint, userIndex, consentcode);

				}
			}, 3000);

		}

		// Starts new-user registration: writeConsentCodeFroNewUser writes the time, then the
		// register command 1.5 s later, and the scale's reply drives the rest.
		if (intent.getBooleanExtra("UserControlPoint", false)) {
			consentcode = intent.getIntExtra("ConsentCode", 1234);
			addLog("SBF77 Workflow Change: OnStartCommand, ConsentCode :****");

			writeConsentCodeFroNewUser();
		}

		// Writes a profile with one operation per second: date of birth at 0 s, gender at 1 s,
		// height at 2 s, activity level at 3 s and the database increment at 4 s, then reads the
		// increment back at 7 s, which broadcasts it.
		if (intent.getBooleanExtra("updateScaleUserData", false)) {

			int gender = intent.getIntExtra("Gender", 0);
			int height = intent.getIntExtra("Height", 185);
			int activityLevel = intent.getIntExtra("ActivityLevel", 3);
			final int databaseChangeIncrement = intent.getIntExtra("DatabaseChangeIncrement", 0);

			String year = intent.getStringExtra("Year");
			String month = intent.getStringExtra("Month");
			String day = intent.getStringExtra("Day");

			Calendar cal = Calendar.getInstance();
			try {
				// Month is entered from 1 and Calendar months start at 0, so "7" becomes 6. A
				// missing or non-numeric part throws NumberFormatException, the calendar keeps the
				// current date, and that date is written.
				cal.set(Integer.parseInt(year), Integer.parseInt(month) - 1, Integer.parseInt(day));
			} catch (NumberFormatException e) {

				log.error(TAG + "_" + "updateScaleUserData- bnd:"
						+ (intent.getExtras() != null ? intent.getExtras().toString() : ""), e);
			}

			// The time of day is left from Calendar.getInstance, so only the date fields come from
			// the intent.
			Date date = cal.getTime();

			Handler handler = new Handler();

			scaleCommonBLE.writeDateOfBirth(getApplicationContext(), TAG, mBluetoothGatt, DateOfBirth, date);

			final int _gender = gender;
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					scaleCommonBLE.writeGender(getApplicationContext(), TAG, mBluetoothGatt, Gender, _gender);
				}
			}, 1000);

			final int _height = height;
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					scaleCommonBLE.writeHeight(getApplicationContext(), TAG, mBluetoothGatt, Height, _height);
				}
			}, 2000);

			final int _activityLevel = activityLevel;
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {

					scaleCommonBLE.writeActivityLevel(getApplicationContext(), TAG, mBluetoothGatt,
							CustomSBF77_ActivityLevel, _activityLevel);

				}
			}, 3000);

			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					scaleCommonBLE.writeDatabaseChangeIncrement(getApplicationContext(), TAG, mBluetoothGatt,
							DatabaseChangeIncrement, databaseChangeIncrement);

				}
			}, 4000);

			handler.postDelayed(new Runnable() {

				@Override
				public void run() {

					scaleCommonBLE.readDatabaseChangeIncrement(getApplicationContext(), TAG, mBluetoothGatt,
							DatabaseChangeIncrement);

				}
			}, 7000);

		}

		// Same sequence as updateScaleUserData without the activity level, and the increment is
		// read back at 10 s.
		if (intent.getBooleanExtra("updateUserProfileData", false)) {

			int gender = intent.getIntExtra("Gender", 0);
			int height = intent.getIntExtra("Height", 185);
			final int databaseChangeIncrement = intent.getIntExtra("DatabaseChangeIncrement", 0);

			String year = intent.getStringExtra("Year");
			String month = intent.getStringExtra("Month");
			String day = intent.getStringExtra("Day");

			Calendar cal = Calendar.getInstance();
			try {
				cal.set(Integer.parseInt(year), Integer.parseInt(month) - 1, Integer.parseInt(day));
			} catch (NumberFormatException e) {

					log.error(TAG + "_" + "updateUserProfileData- bnd:"
								+ (intent.getExtras() != null ? intent.getExtras().toString() : ""), e);
			}

			Date date = cal.getTime();

			Handler handler = new Handler();

			scaleCommonBLE.writeDateOfBirth(getApplicationContext(), TAG, mBluetoothGatt, DateOfBirth, date);

			final int _gender = gender;
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					scaleCommonBLE.writeGender(getApplicationContext(), TAG, mBluetoothGatt, Gender, _gender);
				}
			}, 1000);

			final int _height = height;
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					scaleCommonBLE.writeHeight(getApplicationContext(), TAG, mBluetoothGatt, Height, _height);
				}
			}, 2000);

			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					scaleCommonBLE.writeDatabaseChangeIncrement(getApplicationContext(), TAG, mBluetoothGatt,
							DatabaseChangeIncrement, databaseChangeIncrement);

				}
			}, 4000);

			handler.postDelayed(new Runnable() {

				@Override
				public void run() {

					scaleCommonBLE.readDatabaseChangeIncrement(getApplicationContext(), TAG, mBluetoothGatt,
							DatabaseChangeIncrement);

				}
			}, 10000);

		}

		// Writes the same four profile values as updateScaleUserData, but always writes 1 as the
		// increment; at 7 s it broadcasts the increment without reading it, so receivers see
		// whatever value is already stored.
		if (intent.getBooleanExtra("updateUserData", false)) {

			int gender = intent.getIntExtra("Gender", 0);
			int height = intent.getIntExtra("Height", 185);
			int activityLevel = intent.getIntExtra("ActivityLevel", 3);

			String year = intent.getStringExtra("Year");
			String month = intent.getStringExtra("Month");
			String day = intent.getStringExtra("Day");

			Calendar cal = Calendar.getInstance();
			try {
				cal.set(Integer.parseInt(year), Integer.parseInt(month) - 1, Integer.parseInt(day));
			} catch (NumberFormatException e) {

				log.error(TAG + "_" + "updateUserData- bnd:"
								+ (intent.getExtras() != null ? intent.getExtras().toString() : ""), e);
			}

			Date date = cal.getTime();

			Handler handler = new Handler();

			scaleCommonBLE.writeDateOfBirth(getApplicationContext(), TAG, mBluetoothGatt, DateOfBirth, date);

			final int _gender = gender;
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					scaleCommonBLE.writeGender(getApplicationContext(), TAG, mBluetoothGatt, Gender, _gender);
				}
			}, 1000);

			final int _height = height;
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					scaleCommonBLE.writeHeight(getApplicationContext(), TAG, mBluetoothGatt, Height, _height);
				}
			}, 2000);

			final int _activityLevel = activityLevel;
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					scaleCommonBLE.writeActivityLevel(getApplicationContext(), TAG, mBluetoothGatt,
							CustomSBF77_ActivityLevel, _activityLevel);

				}
			}, 3000);

			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					scaleCommonBLE.writeDatabaseChangeIncrement(getApplicationContext(), TAG, mBluetoothGatt,
							DatabaseChangeIncrement, 1L);
				}
			}, 4000);

			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					broadcastUpdate(RECEIVED_SBF77_DatabaseChangedIncrement);
				}
			}, 7000);
		}

		// Also writes the user's initials at 4 s and the increment at 5 s, then announces
		// completion at 8 s through RECEIVED_SBF77_Write_User_Data.
		if (intent.getBooleanExtra("writeUserData", false)) {

			int gender = intent.getIntExtra("Gender", 0);
			int height = intent.getIntExtra("Height", 185);

			int activityLevel = intent.getIntExtra("ActivityLevel", 3);
			String initial = intent.getStringExtra("UserInitial");
			// This key "DatabaseChangeIncrement" defaults to 1; the other flags
			// use "DatabaseChangeIncrement" with a default of 0.
			int databaseChangeIncrement = intent.getIntExtra("DatabaseChangeIncrement", 1);
			String year = intent.getStringExtra("Year");
			String month = intent.getStringExtra("Month");
			String day = intent.getStringExtra("Day");

			Calendar cal = Calendar.getInstance();
			try {
				cal.set(Integer.parseInt(year), Integer.parseInt(month) - 1, Integer.parseInt(day));
			} catch (NumberFormatException e) {

				log.error(TAG + "_" + "writeUserData- bnd:"
									+ (intent.getExtras() != null ? intent.getExtras().toString() : ""), e);

			}

			Date date = cal.getTime();

			Handler handler = new Handler();

			scaleCommonBLE.writeDateOfBirth(getApplicationContext(), TAG, mBluetoothGatt, DateOfBirth, date);

			final int _gender = gender;
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					scaleCommonBLE.writeGender(getApplicationContext(), TAG, mBluetoothGatt, Gender, _gender);
				}
			}, 1000);

			final int _height = height;
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					scaleCommonBLE.writeHeight(getApplicationContext(), TAG, mBluetoothGatt, Height, _height);
				}
			}, 2000);

			final int _activityLevel = activityLevel;
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					scaleCommonBLE.writeActivityLevel(getApplicationContext(), TAG, mBluetoothGatt,
							CustomSBF77_ActivityLevel, _activityLevel);
				}
			}, 3000);

			final String _initial = initial;
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					scaleCommonBLE.writeUserInitials(getApplicationContext(), TAG, mBluetoothGatt,
							CustomSBF77_UserInitial, _initial);
				}
			}, 4000);

			final int _databaseChangeIncrement = databaseChangeIncrement;
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					scaleCommonBLE.writeDatabaseChangeIncrement(getApplicationContext(), TAG, mBluetoothGatt,
							DatabaseChangeIncrement, _databaseChangeIncrement);
				}
			}, 5000);

			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					broadcastUpdate(RECEIVED_SBF77_Write_User_Data);
				}
			}, 8000);
		}

		// Writes to the take-measurement characteristic; the scale's notification on it later
		// flushes buffered measurements.
		if (intent.getBooleanExtra("WriteTakeMeasurement", false)) {
			scaleCommonBLE.writeTakeMeasurement(getApplicationContext(), TAG, mBluetoothGatt,
					CustomSBF77_TakeMeasurement);
		}

		// Here the consent code defaults to 0 and the index is local; the database increment is
		// read 5 s later.
		if (intent.getBooleanExtra("writeUcpConsentCode", false)) {

			int userIndex = intent.getIntExtra("UserIndex", 0);
			consentcode = intent.getIntExtra("ConsentCode", 0);
			log.debug(TAG + " ConsentCode ==  OnStartCommand : ConsentCode == ****");
			scaleCommonBLE.writeUcpConsentCode(getApplicationContext(), TAG, mBluetoothGatt, UserControlPoint, userIndex,
					consentcode);

			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					scaleCommonBLE.readDatabaseChangeIncrement(getApplicationContext(), TAG, mBluetoothGatt,
							DatabaseChangeIncrement);

				}
			}, 5000);

		}

		// Stores index and consent code in the fields, so later retries and the status-133 rewrite
		// use them.
		if (intent.getBooleanExtra("CheckUserPIN", false)) {

			userIndex = intent.getIntExtra("UserIndex", 0);
			consentcode = intent.getIntExtra("ConsentCode", 0);
			log.debug(TAG + " ConsentCode ==  OnStartCommand : ConsentCode == ****");
			scaleCommonBLE.writeUcpConsentCode(getApplicationContext(), TAG, mBluetoothGatt, UserControlPoint, userIndex,
					consentcode);

		}

		// Writes the activity level, the increment 1 s later, and reads the increment back at 4 s.
		if (intent.getBooleanExtra("writeActivityLevel", false)) {

			int activityLevel = intent.getIntExtra("ActivityLevel", 3);
			final int databaseChangeIncrement = intent.getIntExtra("DatabaseChangeIncrement", 0);

			scaleCommonBLE.writeActivityLevel(getApplicationContext(), TAG, mBluetoothGatt, CustomSBF77_ActivityLevel,
					activityLevel);

			Handler handler = new Handler();

			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					scaleCommonBLE.writeDatabaseChangeIncrement(getApplicationContext(), TAG, mBluetoothGatt,
							DatabaseChangeIncrement, databaseChangeIncrement);

				}
			}, 1000);

			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					scaleCommonBLE.readDatabaseChangeIncrement(getApplicationContext(), TAG, mBluetoothGatt,
							DatabaseChangeIncrement);

				}
			}, 4000);

		}

		// Reads the scale settings at 4.5 s and the reference weight at 5.5 s, each arriving later
		// through onCharacteristicRead.
		if (intent.getBooleanExtra("ReadScaleSetting", false)) {

			Handler handler = new Handler();

			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					addLog("SBF77 Workflow Change: Characteristic: ScaleSetting, Read scale setting");
					scaleCommonBLE.readScaleSetting(getApplicationContext(), TAG, mBluetoothGatt,
							CustomSBF77_ScaleSetting);
				}
			}, 4500);

			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					addLog("SBF77 Workflow Change: Characteristic: ReferWeight, Read refer weight");
					scaleCommonBLE.readReferWeightBf(getApplicationContext(), TAG, mBluetoothGatt,
							CustomSBF77_ReferWeightBf);
				}
			}, 5500);

		}

		if (intent.getBooleanExtra("ReadScaleUnit", false)) {

			scaleCommonBLE.readScaleSetting(getApplicationContext(), TAG, mBluetoothGatt, CustomSBF77_ScaleSetting);
		}

		// Passes the revision-string characteristics along with the battery level characteristic
		// to the helper.
		if (intent.getBooleanExtra("ReadOnlyBatteryLevel", false)) {

			scaleCommonBLE.readBatteryLevel(getApplicationContext(), TAG, mBluetoothGatt,
					HardwareRevisionString, FirmwareRevisionString, SoftwareRevisionString, BatteryLevel);
		}

		if (intent.getBooleanExtra("WriteUnit", false)) {

			int unit = intent.getIntExtra("Unit", 1);
			log.debug(TAG + " Unit => " + unit);
			int weightThreshold = intent.getIntExtra("weightThreshold", 0);
			log.debug(TAG + " weightThreshold => " + weightThreshold);
			// The body-fat threshold is cast to int before writing, so 12.7 becomes 12.
			double bodyFatThreshold = intent.getDoubleExtra("bodyFatThreshold", 0);
			log.debug(TAG + " bodyFatThreshold => " + bodyFatThreshold);
			String language = intent.getStringExtra("Language");
			String timeFormat = intent.getStringExtra("TimeFormat");

			scaleCommonBLE.writeScaleSetting(getApplicationContext(), TAG, mBluetoothGatt,
					CustomSBF77_ScaleSetting, unit, weightThreshold, (int) bodyFatThreshold,
					Scale.ScaleType.SBF77, language, timeFormat);

		}

		// Reads the user list after 3 s; entries then arrive as notifications on the same
		// characteristic.
		if (intent.getBooleanExtra("ReadUserList", false)) {

			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					scaleCommonBLE
							.readUserList(getApplicationContext(), TAG, mBluetoothGatt, CustomSBF77_UserList);
				}
			}, 3000);
		}

		// Only the consent code is written now; the delete command follows when the scale accepts
		// it.
		if (intent.getBooleanExtra("DeleteUser", false)) {

			userIndex = intent.getIntExtra("UserIndex", 0);
			consentcode = intent.getIntExtra("ConsentCode", 0);
			isCalledFromDeleteUser = true;

			scaleCommonBLE.writeUcpConsentCode(getApplicationContext(), TAG, mBluetoothGatt, UserControlPoint,
					userIndex, consentcode);

		}

		// Reads date of birth, gender, height, user index and activity level; each decoded value
		// comes back as its own broadcast.
		if (intent.getBooleanExtra("readUserData", false)) {

			scaleCommonBLE.readUserData(getApplicationContext(), TAG, mBluetoothGatt, DateOfBirth, Gender,
					Height, UserIndex, CustomSBF77_ActivityLevel);

		}

		if (intent.getBooleanExtra("readUserDataAfterUserAssign", false)) {

			scaleCommonBLE.readUserData(getApplicationContext(), TAG, mBluetoothGatt, DateOfBirth, Gender,
					Height, UserIndex, CustomSBF77_ActivityLevel);

			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {

					scaleCommonBLE.readDatabaseChangeIncrement(getApplicationContext(), TAG, mBluetoothGatt,
							DatabaseChangeIncrement);

				}
			}, 5000);

		}

		// Reads the activity level directly through the GATT link, without the helper, and only
		// while a link exists.
		if (intent.getBooleanExtra("GetActivityLevel", false) && mBluetoothGatt != null) {
			mBluetoothGatt.readCharacteristic(CustomSBF77_ActivityLevel);
		}
		
		// The string is only a log prefix; the user index selects the command byte.
		if (intent.getBooleanExtra("ShowConsentCode", false)) {
			this.showConsentCodeForExistingUser("DeviceEnterPinExistingUser", intent.getIntExtra("UserIndex", 0));
		}

		// START_NOT_STICKY: after the process is killed the system does not recreate the service
		// just to redeliver nothing.
		return START_NOT_STICKY;
	}

	/**
	 * Writes one command byte, userId + 16, to the user-list characteristic and returns whether
	 * the write was accepted. It returns false without a link, without the characteristic or on an
	 * exception.
	 */
	public boolean showConsentCodeForExistingUser(String tag, int userId) {
        boolean retvalue = false;
        try {
        	
        	BluetoothGattCharacteristic bleGattCharUserList = CustomSBF77_UserList;
        	
			log.debug(tag + " showConsentCodeForExistingUser ");
			
			if (mBluetoothGatt == null) {
				log.error(tag + " showConsentCodeForExistingUser=> mBluetoothGatt: " + mBluetoothGatt
						+ "  bleGattCharUserList : " + bleGattCharUserList);
				return false;
			}

			byte cmd[] = new byte[1];
			// Example: userId 3 gives 19 (0x13). The byte cast keeps the low 8 bits, so 112 gives
			// 128, stored as -128.
			cmd[0] = (byte) (userId + 16);
			if (bleGattCharUserList != null) {
				bleGattCharUserList.setValue(cmd);
				return BluetoothLeApi.writeCharacteristic(getClass(), mBluetoothGatt, bleGattCharUserList);
			}
			log.debug(tag + " showConsentCodeForExistingUser => bleGattCharUserList : " + bleGattCharUserList);
		} catch (Exception e) {
			log.error(tag + " showConsentCodeForExistingUser => error : " + e.getMessage(), e);
		}

		return retvalue;
    }

	/**
	 * Tears down the link without removing the bond: it cancels the descriptor chain, the rescan
	 * and the scan timer, disconnects, resets the cached values, broadcasts the disconnect, stops
	 * scanning and stops the service.
	 */
	private void BackgroundDisconnect() {

		removeHandlers();
		cancelTask();
		cancelTimer();
		log.debug(TAG + " BackgroundDisconnect called : mBluetoothGatt => " + mBluetoothGatt);
		// Only disconnect is called here; the disconnected branch of the callback closes the gatt
		// object it receives.
		if (mBluetoothGatt != null && mBluetoothGatt.getDevice() != null) {
			try {

				String mac = mBluetoothGatt.getDevice().getName();
				mBluetoothGatt.disconnect();
				log.debug(TAG + " Disconnected with the device : " + mac + " MAC Address => "
						+ mBluetoothGatt.getDevice().getAddress());
			} catch (Exception e) {
				Log.e(TAG, "BackgroundDisconnect", e);
				log.error(TAG + e.getMessage());
			}
		}

		// The reset values are defaults, not the unread markers: activity level 3, gender 0 and
		// height 170.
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
		receivedMeasurements = null;
		// Set to null before the disconnect callback arrives; that callback first stores its own
		// gatt parameter here again, then closes and clears it.
		mBluetoothGatt = null;
		isConnected = false;

		broadcastUpdate(RECEIVED_SBF77_BleDisconnected);
		stopScanningDevices();
		// Stops the service; once no client is still bound, onDestroy runs and releases the rest.
		stopSelf();
	}

	/**
	 * A cancelled Timer cannot schedule again, so it is dropped and startScanningDevices creates a
	 * new one.
	 */
	private void cancelTimer() {

		if (timer != null) {
			timer.cancel();
			timer.purge();
			timer = null;
		}
	}

	/**
	 * Also clears isTimerCalledOnce, so the next startScanningDevices call schedules again.
	 */
	private void cancelTask() {

		if (timerTask != null) {
			timerTask.cancel();
			timerTask = null;
		}

		isTimerCalledOnce = false;
	}

	/**
	 * Tries the name in the scan record, then the device's cached name, then the first
	 * advertisement record of type 9; the result is trimmed, or "" when none is found. On an
	 * exception the name found so far is kept.
	 */
	private String getDeviceName(ScanResult scanResult, List<AdvertisementRecord> storedDeviceInfoList) {

		String name = "";
		try {
			if (scanResult != null) {

				name = scanResult != null ? scanResult.getScanRecord().getDeviceName() : null;
				if (name == null)
					name = scanResult.getDevice().getName();

				if (name == null) {

					for (AdvertisementRecord adv : storedDeviceInfoList) {

						// 9 = complete local name
						if (adv.getType() == 9) {

							name = AdvertisementRecord.getName(adv);
							break;
						}
					}
				}

			} else {

				for (AdvertisementRecord adv : storedDeviceInfoList) {

					if (adv.getType() == 9) {

						name = AdvertisementRecord.getName(adv);
						break;
					}
				}
			}
		} catch (Exception e) {
			log.error("SBF77ScaleService", e.getMessage());
		}

		return name != null ? name.trim() : "";
	}

	/**
	 * The package restriction keeps these broadcasts inside the app; the bond state sent is
	 * whatever deviceBondState holds at that moment.
	 */
	private void broadcastUpdateConnected(final String action, final String macAddress, final String deviceName) {
		final Intent intent = new Intent(action);
		intent.setPackage(getPackageName());
		intent.putExtra("MACAddress", macAddress);
		intent.putExtra("DeviceName", deviceName);
		intent.putExtra("DeviceBondState", deviceBondState);
		sendBroadcast(intent);
	}

	/**
	 * Announces a found scale with its signal strength. When connecting is disabled,
	 * disconnectDevice follows, which also stops scanning and the service.
	 */
	private void broadcastUpdateAfterDeviceFound(final String action, final String macAddress,
                                                 final String deviceName, final int Rssi) {
		final Intent intent = new Intent(action);
		intent.setPackage(getPackageName());
		intent.putExtra("MACAddress", macAddress);
		intent.putExtra("DeviceName", deviceName);
		intent.putExtra("RSSI", Rssi);
		sendBroadcast(intent);

		if (!isSBF77NeedToConnect) {
			disconnectDevice();
		}
	}

	/**
	 * Does nothing when connecting is disabled or the device is null. Otherwise it stops scanning,
	 * drops any older link and posts connectGatt with autoConnect false to the main looper;
	 * mBluetoothGatt is set only when that post runs.
	 */
	private void connectDevice(final BluetoothDevice device) {
		if (isSBF77NeedToConnect) {
			if (device != null) {
				log.debug(TAG + " : Inside_Connectdevice -> Connecting to device : " + device.getName()
						+ " device address : " + device.getAddress());
				// Set before the connect is posted, so scan results that arrive meanwhile do not
				// start a second connect.
				isDeviceConnected = true;

				// The old link is disconnected but not closed here; its callback closes it.
				if (mBluetoothGatt != null) {
					mBluetoothGatt.disconnect();
				}
				BleUtilities.writeDetailLogs(getApplicationContext(), "Detailed Logs : ", TAG + " Stop scanning", 1,
						true);
				log.debug(TAG + " stopScanningDevices from isDeviceConnected");

				stopScanningDevices();
				final Handler mHandler = new Handler(getApplicationContext().getMainLooper());
				mHandler.post(new Runnable() {

					@Override
					public void run() {
						mBluetoothGatt = device.connectGatt(getApplicationContext(), false, mBluetoothGattCallback);
					}
				});
			}
		}
	}

	/**
	 * Because removeHandlers is included, a call here also cancels a running descriptor chain and
	 * a pending rescan, not just the scan timer and scanning.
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
	 * Stops scanning through scanLeDevice, which clears mIsScanning even when the adapter is off.
	 */
	public void stop() {
		scanLeDevice(false);
	}

	/**
	 * Despite its name, this cancels the create-user reply timeout, the same as
	 * stopForCreateUserResponse; the pending register write on handlerForUserControlPoint is not
	 * touched.
	 */
	private void stopHandlerForUserControlPoint() {
		if (handlerForCreateUserResponse != null) {
			handlerForCreateUserResponse.removeCallbacks(runnableForCreateUserResponse);
		}
		runnableForCreateUserResponse = null;
	}

	/**
	 * Full teardown that also drops the pairing: cancels chains and timers, removes the bond,
	 * disconnects, resets the cached values and broadcasts, but only while a link exists. Scanning
	 * and the service are stopped in every case.
	 */
	public void disconnectDevice() {
		log.debug(TAG + " disconnectDevice called : mBluetoothGatt => " + mBluetoothGatt);
		try {
			removeHandlers();
			cancelTask();
			cancelTimer();

			if (mBluetoothGatt != null && mBluetoothGatt.getDevice() != null) {
				final String name = mBluetoothGatt.getDevice().getName();

				try {
					// removeBond is looked up by name through reflection; each failure type is
					// logged and the disconnect still goes ahead.
					Method m = mBluetoothGatt.getDevice().getClass().getMethod("removeBond", (Class[]) null);
					m.invoke(mBluetoothGatt.getDevice(), (Object[]) null);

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
				receivedMeasurements = null;
				mBluetoothGatt = null;
				isConnected = false;

				broadcastUpdate(RECEIVED_SBF77_BleDisconnected);
			}
			// Runs even without a link, so this method also serves as a stop for scanning and the
			// service.
			stopScanningDevices();
			stopSelf();
		} catch (Exception e) {
			Log.e(TAG, "disconnectDevice:5", e);
			log.error(TAG + e.getMessage());
		}
	}

	/**
	 * Each broadcast is limited to the app's own package; the variants below add the value under
	 * ResponseValue and the index under UserIndex.
	 */
	private void broadcastUpdate(final String action) {
		final Intent intent = new Intent(action);
		intent.setPackage(getPackageName());
		sendBroadcast(intent);
	}

	private void broadcastUpdate(final String action, final int responseValue) {
		final Intent intent = new Intent(action);
		intent.setPackage(getPackageName());
		intent.putExtra("ResponseValue", responseValue);
		sendBroadcast(intent);
	}

	private void broadcastUpdate(final String action, final int responseValue, int userIndex) {
		final Intent intent = new Intent(action);
		intent.setPackage(getPackageName());
		intent.putExtra("ResponseValue", responseValue);
		intent.putExtra("UserIndex", userIndex);
		sendBroadcast(intent);
	}

	/**
	 * Starts a fixed-rate timer whose first tick comes after 2 s, then every 6 s. Each tick flips
	 * scanning: when not scanning it stops, then restarts only while not connected; when scanning
	 * it stops. Scans therefore start at 2 s, stop at 8 s and start again at 14 s. The task runs
	 * on the Timer thread and posts each toggle to the main thread.
	 */
	public void startScanningDevices() {

		// The guard is cleared after every tick, so a call after the first tick cancels the
		// running timer and starts a new one with the 2 s delay.
		if (!isTimerCalledOnce) {
			cancelTask();
			cancelTimer();

			isTimerCalledOnce = true;

			if (timer == null) {
				timer = new Timer();
			}

			timer.scheduleAtFixedRate(initializeTimerTask(), 2000, 6000);
		}
	}

	/**
	 * Stores the new task in timerTask so the cancel methods, and the identity check inside the
	 * tick, can refer to it.
	 */
	private TimerTask initializeTimerTask() {
		timerTask = new TimerTask() {

			@Override
			public void run() {

				final TimerTask task = this;
				new Handler(Looper.getMainLooper()).post(new Runnable() {

					@Override
					public void run() {
						// A tick posted just before its task was cancelled or replaced finds a
						// different timerTask and does nothing.
						if (task == timerTask) {
							try {
								if (!currentScanningMode) {
									stopScanningDevice();

									log.debug(TAG + " Before Calling startScanningDevice(): isConnected => "
											+ isConnected);

									if (isConnected == false) {
										startScanningDevice();
									}
								} else {
									stopScanningDevice();
								}
							} catch (Exception e) {
								log.error(TAG, "startScanningDevices" + e.getMessage());
							}
						}

						// Cleared on every tick, whatever happened, so startScanningDevices can
						// reschedule later.
						isTimerCalledOnce = false;
					}
				});
			}
		};

		return this.timerTask;
	}

	/**
	 * Cancels the user-creation callbacks, the register write, the scan timer and the scan, closes
	 * the GATT link and unregisters the bond receiver if it is still registered.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		stopHandlerBeforeUserControlPoint();
		stopHandlerForUserControlPoint();
		stopForCreateUserResponse();
		// Handled separately because stopHandlerForUserControlPoint does not cancel the pending
		// register write.
		if (handlerForUserControlPoint != null) {
			handlerForUserControlPoint.removeCallbacks(runnableForUserControlPoint);
		}
		stopScanningDevices();
		// close releases the GATT client, which the disconnect paths elsewhere leave to the
		// callback.
		if (mBluetoothGatt != null) {
			mBluetoothGatt.disconnect();
			mBluetoothGatt.close();
			mBluetoothGatt = null;
		}
		isConnected = false;
		// Unregisters the bond receiver if bonding never finished, since it is registered on this
		// service's context.
		unregisterReceiverBondStateChangeReceiver();
		stopForeground(true);
		stopSelf();
	}

	/**
	 * Handles unfiltered scan results. The first branch connects only to the stored scale address
	 * and marks it added; the second connects to any device with the fixed model name, but only
	 * while no scale has been marked added. Both need no active connection and no connect already
	 * under way.
	 */
	private ScanCallback mScanCallback = new ScanCallback() {

		@Override
		public void onScanResult(int callbackType, ScanResult result) {

			super.onScanResult(callbackType, result);

			// The parsed advertisement records only feed getDeviceName, whose result is used for
			// logging.
			List<AdvertisementRecord> records = AdvertisementRecord.parseScanRecord(result.getScanRecord().getBytes());

			String name = getDeviceName(result, records);

			log.debug(TAG + " onScanResult-->DeviceName : " + name + ", Rssi : " + result.getRssi()
					+ ", ScanRecord : " + Arrays.toString(result.getScanRecord().getBytes()));

			List<ParcelUuid> parcelUuid = result.getScanRecord().getServiceUuids();

			if (parcelUuid != null) {
				if (parcelUuid.size() > 0) {
					for (ParcelUuid puuid : parcelUuid)

						log.debug(TAG + " DeviceName Complete device name : " + name + "\n"
								+ "List of services : " + puuid.getUuid().toString());

				}
			}

			log.debug(TAG + " : SBF77MACAddress => "
					+ sharedPreferences.getString("SBF77MACAddress", null)
					+ " isConnected => " + isConnected + " isSBF77DisconnectedButAdded => "
					+ sharedPreferences.getBoolean("isSBF77DisconnectedButAdded", false));

			// Matching uses the device's cached name, not the parsed name, and "" when there is no
			// device.
			String deviceName = result != null && result.getDevice() != null ? result.getDevice().getName() : "";

			// The name comparison ignores letter case, so any casing of the model name matches.
			if (!TextUtils.isEmpty(deviceName) && isConnected == false
					&& "SBF77".equalsIgnoreCase(deviceName.toLowerCase())
					&& sharedPreferences.getString("SBF77MACAddress", null) != null
					&& result.getDevice().getAddress() != null
					&& sharedPreferences.getString("SBF77MACAddress", null).equals(result.getDevice().getAddress())) {

				// Once the stored scale has been seen, the second branch no longer accepts other
				// devices with the same name.
				sharedPreferences.edit().putBoolean("isSBF77DisconnectedButAdded", true).apply();

				// The device object is built from the stored address, which equals the result's
				// address at this point.
				final BluetoothDevice device2 = mBluetoothAdapter.getRemoteDevice(sharedPreferences.getString(
						"SBF77MACAddress", null));

				if (!isDeviceConnected) {

					broadcastUpdateAfterDeviceFound(RECEIVED_SBF77_BleSBF77Found, result.getDevice().getAddress(),
							deviceName, result.getRssi());

					connectDevice(device2);
				}

			} else if (!TextUtils.isEmpty(deviceName)
					&& isConnected == false
					&& "SBF77".equalsIgnoreCase(deviceName.toLowerCase())
					&& sharedPreferences.getBoolean("isSBF77DisconnectedButAdded", false) == false) {

				// Needs an address and no connect under way; any scale with the right name
				// qualifies, which covers first-time pairing.
				if (result.getDevice().getAddress() != null) {
					if (!isDeviceConnected) {

						broadcastUpdateAfterDeviceFound(RECEIVED_SBF77_BleSBF77Found, result.getDevice().getAddress(),
								deviceName, result.getRssi());

						connectDevice(result.getDevice());
					}
				}

			}
		}
	};

	/**
	 * Writes each message to both the file logger and logcat.
	 */
	private void addLog(String mesg) {
		log.debug(TAG + " => " + mesg);
		Log.d(TAG, "==>" + mesg);
	}

	/**
	 * Returns STATUS_SUCCESS whenever the system reports no connection, even if connectDevice then
	 * does nothing because connecting is disabled or the device is null.
	 */
	public int forceConnect(BluetoothDevice device) {

		if (isDeviceConnected(device)) {
			return STATUS_ACTIVE_CONNECTION_EXISTS;
		} else {
			connectDevice(device);
			return STATUS_SUCCESS;
		}
	}

	/**
	 * Asks the system BluetoothManager for the GATT connection state, so the result covers a
	 * connection made by any app component, not just this service's flags.
	 */
	public boolean isDeviceConnected(BluetoothDevice device) {
		final BluetoothManager bluetoothManager = (BluetoothManager) getApplicationContext().getSystemService(
				Context.BLUETOOTH_SERVICE);
		int state = bluetoothManager.getConnectionState(device, BluetoothGatt.GATT);
		if (state == BluetoothGatt.STATE_CONNECTED) {
			return true;
		}
		return false;
	}

	/**
	 * Starts an unfiltered low-latency scan; the scan callback does all filtering by name and
	 * address.
	 */
	public void startScanningDevice() {
		currentScanningMode = true;
		log.debug(TAG + " : startScanningDevice : mIsScanning => " + mIsScanning
				+ " isConnected => " + isConnected);

		// A scan already started by this instance is not started again; with the adapter off
		// nothing starts, and mIsScanning stays false.
		if (mIsScanning == false) {

			if (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()) {
				if (mBluetoothLeScanner == null) {
					mBluetoothLeScanner = mBluetoothAdapter.getBluetoothLeScanner();
				}

				log.debug(TAG + " SBF77ScaleService : Before calling startScan => ");
				mBluetoothLeScanner.startScan(new ArrayList<ScanFilter>(), mScanSettings, mScanCallback);
				mIsScanning = true;
				log.debug(TAG + " Ble scanning started.");
			}
		}
	}

	/**
	 * Clears mIsScanning only if the adapter is on and stopScan was actually called.
	 */
	public void stopScanningDevice() {
		currentScanningMode = false;

		addLog(TAG + " : stopScanningDevice");

		if (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()) {

			if (mBluetoothLeScanner == null) {
				mBluetoothLeScanner = mBluetoothAdapter.getBluetoothLeScanner();
			}

			addLog(TAG + " SBF77ScaleService : Before calling stopScan ");

			mBluetoothLeScanner.stopScan(mScanCallback);
			addLog(TAG + " Ble scanning stopped.");
			mIsScanning = false;
		}
	}

	/**
	 * Enables local notification delivery and writes the configuration descriptor: indication for
	 * weight, body composition and user control point, notification for the other four. It returns
	 * whether the write was queued, and false without a link or on an exception, such as a
	 * characteristic with no such descriptor.
	 */
	public boolean setDescriptor(BluetoothGattCharacteristic characteristic) {
		if (mBluetoothAdapter != null && mBluetoothGatt != null) {

			BluetoothGattDescriptor descriptor = null;
			try {
				mBluetoothGatt.setCharacteristicNotification(characteristic, true);
				// Client Characteristic Configuration descriptor
				descriptor = characteristic.getDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"));

				// A characteristic outside both lists keeps whatever value its descriptor already
				// holds when written.
				if (characteristic.getUuid().toString().equals(SupportedServices.CHARACTERISTIC_WeightScaleMeasurement)
						|| characteristic.getUuid().toString()
								.equals(SupportedServices.CHARACTERISTIC_BodyCompositionMeasurement)
						|| characteristic.getUuid().toString()
								.equals(SupportedServices.CHARACTERISTIC_UserControlPoint)) {

					descriptor.setValue(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);

				} else if (characteristic.getUuid().toString()
						.equals(SupportedServices.CHARACTERISTIC_DatabaseChangeIncrement)
						|| characteristic.getUuid().toString()
								.equals(SupportedServices.CHARACTERISTIC_CustomSBF77_UserList)
						|| characteristic.getUuid().toString()
								.equals(SupportedServices.CHARACTERISTIC_CustomSBF77_TakeMeasurement)
						|| characteristic.getUuid().toString()
								.equals(SupportedServices.CHARACTERISTIC_CurrentTime)) {

					// 0x01 - Enabling NOTIFICATION
					descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
				}

				boolean result = mBluetoothGatt.writeDescriptor(descriptor);
				if (result) {
					return true;
				} else {
					return false;
				}
			} catch (Exception e) {
				log.error(TAG + " " + e.getMessage());
				return false;
			}
		} else {
			return false;
		}
	}

	/**
	 * Formats each byte as two hex digits and a space; negative bytes print as unsigned, so {0x01,
	 * (byte) 0xFF} gives "01 FF ".
	 */
	private String byteArrayToString(byte[] bytes) {
		final StringBuilder result = new StringBuilder(bytes.length);
		for (byte byteChar : bytes)
			result.append(String.format("%02X ", byteChar));
		return result.toString();
	}

	/**
	 * ResponseValue carries the user count reported by the scale, UserIndex the number of entries
	 * collected, and MACAddress is added while a link exists.
	 */
	private void broadcastUpdateForUserList(final String action, final int responseValue, final int UserIndex,
			final String userListFor) {

		final Intent intent = new Intent(action);
		intent.setPackage(getPackageName());
		intent.putExtra("ResponseValue", responseValue);
		intent.putExtra("UserIndex", UserIndex);
		intent.putExtra("userListFor", userListFor);
		if (mBluetoothGatt != null) {
			BluetoothDevice device = mBluetoothGatt.getDevice();
			if (device != null) {
				intent.putExtra("MACAddress", device.getAddress());
			}
		}
		sendBroadcast(intent);
	}

	private void broadcastUpdateForUcpRegister(final String action, final int consentcode, final int userIndex) {

		final Intent intent = new Intent(action);
		intent.setPackage(getPackageName());
		intent.putExtra("ConsentCode", consentcode);
		intent.putExtra("UserIndex", userIndex);
		sendBroadcast(intent);
	}

	/**
	 * The list is serialised to JSON with Gson before sending. The address key here is
	 * "MacAddress", unlike "MACAddress" in the other broadcasts.
	 */
	private void broadcastUpdateReceivedMeasurement(final String action,
			final ArrayList<ReceivedMeasurementPackage> measurements) {

		final Intent intent = new Intent(action);
		intent.setPackage(getPackageName());
		BluetoothDevice device = mBluetoothGatt != null ? mBluetoothGatt.getDevice() : null;
		if (device != null && !TextUtils.isEmpty(device.getAddress())) {
			intent.putExtra("MacAddress", device.getAddress());
		}
		intent.putExtra("Measurements", new Gson().toJson(measurements));
		sendBroadcast(intent);
	}

	/**
	 * Start branch: mIsScanning is set even when the adapter is off. Stop branch: it is always
	 * cleared.
	 */
	private void scanLeDevice(final boolean enable) {
		if (enable && mIsScanning == false) {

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
	 * Broadcasts the buffered measurements and clears them.
	 */
	private void sendBroadcastMeasurementReceived() {

		if (receivedMeasurements != null) {
			if (receivedMeasurements.size() > 0) {
				broadcastUpdateReceivedMeasurement(RECEIVED_SBF77_Measurement, receivedMeasurements);
				receivedMeasurements.clear();
			}
		}
	}

	/**
	 * Implements callback methods for GATT events that the app cares about. For
	 * example,connection change and services discovered.
	 */
	private final BluetoothGattCallback mBluetoothGattCallback = new BluetoothGattCallback() {

		// The outcome depends on status first: success with connected proceeds to bonding,
		// statuses 133, 257 and 34 lead to a reconnect, and any other status is handled by the new
		// state.
		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {

			log.debug(TAG + " : onConnectionStateChange--> status :" + status + ", newState :"
					+ newState);
			// Stored first, so the branches below and the methods they call act on the link this
			// callback reports.
			mBluetoothGatt = gatt;

			// Scanning and pending chains stop first, since stopScanningDevices also clears the
			// handlers; the connected broadcast goes out before bonding or discovery starts.
			if (status == BluetoothGatt.GATT_SUCCESS && newState == BluetoothProfile.STATE_CONNECTED) {

				stopScanningDevices();

				flagForReConnect = 0;
				isConnected = true;
				updateLastConnectionSharedPref("STATE_CONNECTED", true);
				log.debug(TAG + " Device connected : " + mBluetoothGatt.getDevice().getName());

				bluetoothDevice = mBluetoothGatt.getDevice();

				deviceBondState = bluetoothDevice.getBondState();

				if (mBluetoothGatt != null) {

					addLog("Before sending RECEIVED_SBF77_BleConnected broadcast");

					broadcastUpdateConnected(RECEIVED_SBF77_BleConnected, mBluetoothGatt.getDevice()
							.getAddress().toString(), mBluetoothGatt.getDevice().getName().toString());
				}

				// Bonded: discovery starts at once. Unbonded: the receiver is registered before
				// createBond, so BOND_BONDED triggers discovery later.
				if (deviceBondState == BluetoothDevice.BOND_BONDED) {
					addLog("SYSTEM INFO: Device is bonded");

					mBluetoothGatt.discoverServices();
				} else if (deviceBondState == BluetoothDevice.BOND_NONE) {

					addLog("SYSTEM INFO: Device is not bonded - createBond");

					registerReceiverBondStateChangeReceiver();

					bluetoothDevice.createBond();
				}

			} else if (status == 133 || status == 257 || status == 34) {

				// Trace: counts 0 to 5 each allow a forced reconnect, six in all; when the next
				// such status arrives with the count at 6, the link is dropped and scanning
				// restarts 1 s later.
				log.debug(TAG + "Reconnect " + status + "flagForReConnect : " + flagForReConnect);
				isConnected = false;
				isDeviceConnected = false;
				// The failed gatt is closed, but its device is still reachable through
				// mBluetoothGatt for the reconnect.
				gatt.close();
				if (flagForReConnect < 6) {
					forceConnect(mBluetoothGatt.getDevice());
					flagForReConnect += 1;

					log.debug(TAG + "force Reconnect " + status + "flagForReConnect : "
							+ flagForReConnect);
				} else {

					// disconnectDevice clears the handlers, so the rescan runnable is posted
					// afterwards to survive.
					disconnectDevice();

					runnableStartScanningDevice = new Runnable() {

						@Override
						public void run() {
							startScanningDevice();
						}
					};
					mHandler8.postDelayed(runnableStartScanningDevice, 1000);
					log.debug(TAG + " limit exceed for flagForReConnect : " + flagForReConnect);
				}
			} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {

				log.debug(TAG + " : onConnectionStateChange--> STATE_DISCONNECTED status :" + status
						+ ", newState :" + newState);

				// Clearing isDeviceConnected lets later scan results connect again.
				isConnected = false;
				isDeviceConnected = false;

				log.debug(TAG + " isApp is in Background => "
						+ BleUtilities.isAppIsInBackground(getApplicationContext()));

				// With a stored address, the flag limits future connects to that scale; without
				// one it is cleared and scanning stops.
				if (sharedPreferences.getString("SBF77MACAddress", null) != null) {
					sharedPreferences.edit().putBoolean("isSBF77DisconnectedButAdded", true)
							.apply();
				} else {
					sharedPreferences.edit().putBoolean("isSBF77DisconnectedButAdded", false)
							.apply();
					stopScanningDevices();
				}

				log.debug(TAG + " STATE_DISCONNECTED");
				updateLastConnectionSharedPref("STATE_DISCONNECTED", false);
				gatt.disconnect();
				gatt.close();

				if (mBluetoothGatt != null) {
					mBluetoothGatt.disconnect();
					mBluetoothGatt = null;
				}

				// Reports the raw status as ResponseValue with GATT_SBF77_DISCONNECTED, not the
				// RECEIVED disconnect action.
				broadcastUpdate(GATT_SBF77_DISCONNECTED, status);

			} else {
				// Any other status or state closes both the callback's gatt and the stored link.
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

		// Assigns each known characteristic to its field by UUID, then either asks for bonding or
		// starts the descriptor chain. A null service list returns without action, an empty one
		// tears down the link, and an exception stops processing with a log entry.
		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {

			log.debug(TAG + " onServicesDiscovered-->status : " + status);

			mBluetoothGatt = gatt;

			if (status == BluetoothGatt.GATT_SUCCESS) {

				log.debug(TAG + " onServicesDiscovered-->status : Success");

				try {
					List<BluetoothGattService> gattServices = mBluetoothGatt.getServices();

					if (gattServices == null) {
						return;
					}

					if (gattServices.size() > 0) {
						for (int idxService = 0; idxService < gattServices.size(); idxService++) {

							String uuid = gattServices.get(idxService).getUuid().toString();
							log.debug(TAG + " : " + idxService + ": "
									+ SupportedServices.lookup(uuid, "Unknown Service"));

							List<BluetoothGattCharacteristic> gattCharacteristics = gattServices.get(idxService)
									.getCharacteristics();

							for (int idxCharacteristics = 0; idxCharacteristics < gattCharacteristics.size(); idxCharacteristics++) {

								String characteristicsUuid = gattCharacteristics.get(idxCharacteristics).getUuid()
										.toString();

								log.debug(TAG + "   " + idxCharacteristics + ": "
										+ SupportedServices.lookup(characteristicsUuid, "Unknown Service"));

								// UUIDs are matched as lowercase strings from UUID.toString, so
								// the SupportedServices constants must use the same form.
								if (characteristicsUuid.equals(SupportedServices.CHARACTERISTIC_WeightScaleFeature)) {

									WeightScaleFeature = gattCharacteristics.get(idxCharacteristics);
								}

								else if (characteristicsUuid
										.equals(SupportedServices.CHARACTERISTIC_WeightScaleMeasurement)) {

									WeightScaleMeasurement = gattCharacteristics.get(idxCharacteristics);
								} else if (characteristicsUuid
										.equals(SupportedServices.CHARACTERISTIC_BodyCompositionFeature)) {

									BodyCompositionFeature = gattCharacteristics.get(idxCharacteristics);
								} else if (characteristicsUuid
										.equals(SupportedServices.CHARACTERISTIC_BodyCompositionMeasurement)) {

									BodyCompositionMeasurement = gattCharacteristics.get(idxCharacteristics);
								}

								else if (characteristicsUuid.equals(SupportedServices.CHARACTERISTIC_DateOfBirth)) {

									DateOfBirth = gattCharacteristics.get(idxCharacteristics);
								} else if (characteristicsUuid.equals(SupportedServices.CHARACTERISTIC_Gender)) {

									Gender = gattCharacteristics.get(idxCharacteristics);
								}

								else if (characteristicsUuid.equals(SupportedServices.CHARACTERISTIC_Height)) {

									Height = gattCharacteristics.get(idxCharacteristics);

								}

								else if (characteristicsUuid
										.equals(SupportedServices.CHARACTERISTIC_DatabaseChangeIncrement)) {

									DatabaseChangeIncrement = gattCharacteristics.get(idxCharacteristics);

								} else if (characteristicsUuid.equals(SupportedServices.CHARACTERISTIC_UserIndex)) {

									UserIndex = gattCharacteristics.get(idxCharacteristics);

								} else if (characteristicsUuid.equals(SupportedServices.CHARACTERISTIC_UserControlPoint)) {

									UserControlPoint = gattCharacteristics.get(idxCharacteristics);

								} else if (characteristicsUuid
										.equals(SupportedServices.CHARACTERISTIC_CustomSBF77_ScaleSetting)) {

									CustomSBF77_ScaleSetting = gattCharacteristics.get(idxCharacteristics);

								}

								else if (characteristicsUuid
										.equals(SupportedServices.CHARACTERISTIC_CustomSBF77_UserList)) {

									CustomSBF77_UserList = gattCharacteristics.get(idxCharacteristics);

								} else if (characteristicsUuid
										.equals(SupportedServices.CHARACTERISTIC_CustomSBF77_ActivityLevel)) {

									CustomSBF77_ActivityLevel = gattCharacteristics.get(idxCharacteristics);

								} else if (characteristicsUuid
										.equals(SupportedServices.CHARACTERISTIC_CustomSBF77_TakeMeasurement)) {

									CustomSBF77_TakeMeasurement = gattCharacteristics.get(idxCharacteristics);

								} else if (characteristicsUuid
										.equals(SupportedServices.CHARACTERISTIC_CustomSBF77_ReferWeightBf)) {

									CustomSBF77_ReferWeightBf = gattCharacteristics.get(idxCharacteristics);

								} else if (characteristicsUuid
										.equals(SupportedServices.CHARACTERISTIC_CustomSBF77_Initials)) {

									CustomSBF77_UserInitial = gattCharacteristics.get(idxCharacteristics);

								}

								else if (characteristicsUuid.equals(SupportedServices.CHARACTERISTIC_CurrentTime)) {

									CurrentTime = gattCharacteristics.get(idxCharacteristics);

								} else if (characteristicsUuid
										.equals(SupportedServices.CHARACTERISITC_BatteryLevel)) {

									BatteryLevel = gattCharacteristics.get(idxCharacteristics);

								} else if (characteristicsUuid
										.equals(SupportedServices.CHARACTERISITC_ManufacturerNameString)) {

									ManufacturerNameString = gattCharacteristics.get(idxCharacteristics);
								} else if (characteristicsUuid
										.equals(SupportedServices.CHARACTERISITC_ModelNumberString)) {

									ModelNumberString = gattCharacteristics.get(idxCharacteristics);
								}

								else if (characteristicsUuid
										.equals(SupportedServices.CHARACTERISITC_HardwareRevisionString)) {

									HardwareRevisionString = gattCharacteristics.get(idxCharacteristics);

								} else if (characteristicsUuid
										.equals(SupportedServices.CHARACTERISTIC_FirmwareRevisionString)) {

									FirmwareRevisionString = gattCharacteristics.get(idxCharacteristics);

								} else if (characteristicsUuid
										.equals(SupportedServices.CHARACTERISTIC_SoftwareRevisionString)) {

									SoftwareRevisionString = gattCharacteristics.get(idxCharacteristics);

								}

								else if (characteristicsUuid.equals(SupportedServices.CHARACTERISITC_SystemID)) {

									SystemID = gattCharacteristics.get(idxCharacteristics);
								}

								else if (characteristicsUuid
										.equals(SupportedServices.CHARACTERISTIC_IEEE11073_20601)) {

									IEEE11073_20601 = gattCharacteristics.get(idxCharacteristics);
								} else if (characteristicsUuid.equals(SupportedServices.CHARACTERISTIC_PnP_ID)) {

									PnP_ID = gattCharacteristics.get(idxCharacteristics);
								}

								else if (characteristicsUuid
										.equals(SupportedServices.CHARACTERISTIC_CustomBF105_Obbetia1)) {

									CHARACTERISTIC_CustomBF105_Obbetia1 = gattCharacteristics.get(idxCharacteristics);
								} else if (characteristicsUuid
										.equals(SupportedServices.CHARACTERISTIC_CustomBF105_Obbetia2)) {

									CHARACTERISTIC_CustomBF105_Obbetia2 = gattCharacteristics.get(idxCharacteristics);
								} else if (characteristicsUuid
										.equals(SupportedServices.CHARACTERISTIC_CustomBF105_Obbetia3)) {

									CHARACTERISTIC_CustomBF105_Obbetia3 = gattCharacteristics.get(idxCharacteristics);
								}

							}

						}

						// Uses the bond state stored at connection or by the receiver;
						// BOND_BONDING matches neither branch, so nothing starts here.
						if (deviceBondState == BluetoothDevice.BOND_NONE) {

							addLog("SYSTEM INFO: Device is not bonded - createBond");

							bluetoothDevice.createBond();
						} else if (deviceBondState == BluetoothDevice.BOND_BONDED) {

							addLog("SYSTEM INFO: Device is bonded ");

							writeAllDescriptor();
						}
					} else {

						addLog(TAG + " : did not get Services : Services NULL");
						// Discovery returned no services, so the link is dropped and the service
						// stops.
						BackgroundDisconnect();
					}

				} catch (Exception e) {
					addLog("EXCEPTION: in receiveGattServiceDiscovered");
				}
			} else {
				addLog("onServicesDiscovered Failed");
			}

		}

		// Decodes each read value by UUID into its field and broadcasts the matching action.
		// Failed reads, unknown UUIDs and exceptions, such as a value shorter than expected, only
		// log.
		@Override
		public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {

			log.debug(TAG + " onCharacteristicRead => " + characteristic.getUuid());


			if (status == BluetoothGatt.GATT_SUCCESS) {

				final String uuid = characteristic.getUuid().toString();
				final byte[] data = characteristic.getValue();

				try {
					addLog("RECEIVE: (Read-Response) " + SupportedServices.lookup(uuid, "Unknown Service"));
					addLog("   DATA: " + byteArrayToString(data));

					if (uuid.equals(SupportedServices.CHARACTERISTIC_WeightScaleFeature)) {

						receivedWeightScaleFeature = data;
						broadcastUpdate(RECEIVED_SBF77_WeightScaleFeature);

					} else if (uuid.equals(SupportedServices.CHARACTERISTIC_BodyCompositionFeature)) {

						receivedBodyCompositionFeature = data;
						broadcastUpdate(RECEIVED_SBF77_BodyCompositionFeature);

					} else if (uuid.equals(SupportedServices.CHARACTERISTIC_DatabaseChangeIncrement)) {

						// A first byte of 0xFF (-1 as a signed byte) yields the -2 marker instead
						// of a value.
						if (data[0] == -1) {
							receivedDatabaseChangedIncrement = -2;
						} else {
							// Four bytes, least significant first: 05 01 00 00 gives 5 + 1 × 256 =
							// 261.
							receivedDatabaseChangedIncrement = ((data[3] << 24) & 0xFF000000)
									+ ((data[2] << 16) & 0xFF0000) + ((data[1] << 8) & 0xFF00) + (data[0] & 0xFF);
						}

						broadcastUpdate(RECEIVED_SBF77_DatabaseChangedIncrement);
					} else if (uuid.equals(SupportedServices.CHARACTERISTIC_DateOfBirth)) {

						if (data[0] == -1) {
							receivedDateOfBirth = null;
						} else {
							final Calendar cal = Calendar.getInstance();
							// Year in two bytes, low byte first; month byte 7 becomes Calendar
							// month 6 because Calendar months start at 0. The time of day is left
							// from the current time.
							cal.set(Calendar.YEAR, ((data[1] << 8) & 0xFF00) + (data[0] & 0xFF));
							cal.set(Calendar.MONTH, (data[2] & 0xFF) - 1);
							cal.set(Calendar.DAY_OF_MONTH, (data[3] & 0xFF));
							receivedDateOfBirth = cal.getTime();
						}

						broadcastUpdate(RECEIVED_SBF77_DateOfBirth);
					} else if (uuid.equals(SupportedServices.CHARACTERISTIC_Gender)) {

						if (data[0] == -1) {
							receivedGender = -2;
						} else {
							receivedGender = (data[0] & 0xFF);
						}
						broadcastUpdate(RECEIVED_SBF77_Gender);
					} else if (uuid.equals(SupportedServices.CHARACTERISTIC_Height)) {

						if (data[0] == -1) {
							receivedHeight = -2;
						} else {
							// Height is a single unsigned byte, so it ranges from 0 to 255.
							receivedHeight = (data[0] & 0xFF);
						}
						broadcastUpdate(RECEIVED_SBF77_Height);
					} else if (uuid.equals(SupportedServices.CHARACTERISTIC_UserIndex)) {

						if (data[0] == -1) {
							receivedUserIndex = -2;
						} else {
							receivedUserIndex = (data[0] & 0xFF);
						}
						broadcastUpdate(RECEIVED_SBF77_UserIndex);
					} else if (uuid.equals(SupportedServices.CHARACTERISTIC_CustomSBF77_ActivityLevel)) {
						if (data[0] == -1) {
							receivedActivityLevel = -2;
						} else {
							receivedActivityLevel = (data[0] & 0xFF);
						}
						broadcastUpdate(RECEIVED_SBF77_ActivityLevel);
					}

					else if (uuid.equals(SupportedServices.CHARACTERISTIC_CustomSBF77_Initials)) {

						if (data[0] == -1) {
							receivedInitials = null;
						} else {
							// Decoded with the platform's default charset, which is UTF-8 on
							// Android.
							receivedInitials = new String(data);
						}
						broadcastUpdate(RECEIVED_SBF77_Initials);

					} else if (uuid.equals(SupportedServices.CHARACTERISTIC_CustomSBF77_TargetWeight)) {

						if (data[0] == -1) {
							receivedTargetWeight = -2;
						} else {

							// Byte 0 is only tested for the 0xFF marker; bytes 1 and 2 form the
							// value, low byte first, so xx 20 03 gives 0x0320 = 800.
							receivedTargetWeight = ((data[2] << 8) & 0xFF00) + (data[1] & 0xFF);
						}
						broadcastUpdate(RECEIVED_SBF77_TargetWeight);

					} else if (uuid.equals(SupportedServices.CHARACTERISTIC_CustomSBF77_ScaleSetting)) {

						receivedScaleSetting = data;
						addLog("SBF77 Workflow Change: Characteristic: ScaleSetting response, Received scale setting");
						broadcastUpdate(RECEIVED_SBF77_ScaleSetting);

					} else if (uuid.equals(SupportedServices.CHARACTERISTIC_CustomSBF77_ReferWeightBf)) {

						receivedReferWeightBf = data;
						addLog("SBF77 Workflow Change: Characteristic: ReferWeightBf response, Received referWeightBf");
						broadcastUpdate(RECEIVED_SBF77_ReferWeightBf);

					}

					else if (uuid.equals(SupportedServices.CHARACTERISTIC_CurrentTime)) {

						// Seven bytes: a two-byte year, low byte first, then month, day, hour,
						// minute and second, one byte each.
						final Calendar cal = Calendar.getInstance();
						cal.set(Calendar.YEAR, ((data[1] << 8) & 0xFF00) + (data[0] & 0xFF));
						cal.set(Calendar.MONTH, (data[2] & 0xFF) - 1);
						cal.set(Calendar.DAY_OF_MONTH, (data[3] & 0xFF));
						cal.set(Calendar.HOUR_OF_DAY, data[4] & 0xff);
						cal.set(Calendar.MINUTE, data[5] & 0xff);
						cal.set(Calendar.SECOND, data[6] & 0xff);
						receivedCurrentTime = cal.getTime();
						broadcastUpdate(RECEIVED_SBF77_CurrentTime);

					} else if (uuid.equals(SupportedServices.CHARACTERISITC_BatteryLevel)) {

						// Masked with 0xFF so levels above 127 stay positive.
						receivedBatteryLevel = data[0] & 0xFF;
						addLog("SBF77 Workflow Change: Characteristic: BatteryLevel response, received battery level : "
								+ receivedBatteryLevel);
						broadcastUpdate(RECEIVED_SBF77_BatteryLevel);
					}

					else if (uuid.equals(SupportedServices.CHARACTERISITC_HardwareRevisionString)) {

						// The raw byte arrays of the scale-setting and refer-weight reads are kept
						// undecoded for the receiver.
						receivedHardwareRevisionString = new String(data);
						broadcastUpdate(RECEIVED_SBF77_HardwareRevisionString);
					}

					else if (uuid.equals(SupportedServices.CHARACTERISTIC_FirmwareRevisionString)) {

						receivedFirmwareRevisionString = new String(data);
						addLog("SBF77 Workflow Change: Characteristic: FirmwareRevision response,received firmWare revision  : "
								+ receivedFirmwareRevisionString);
						broadcastUpdate(RECEIVED_SBF77_FirmwareRevisionString);
					}

					else if (uuid.equals(SupportedServices.CHARACTERISTIC_SoftwareRevisionString)) {

						receivedSoftwareRevisionString = new String(data);
						addLog("SBF77 Workflow Change: Characteristic: SoftwareVersion response, received software version  : "
								+ receivedSoftwareRevisionString);
						broadcastUpdate(RECEIVED_SBF77_SoftwareRevisionString);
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

		// On success only a scale-setting write is broadcast. Status 133 on any characteristic
		// resends the consent code from the current fields; other failures only log.
		@Override
		public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
			log.debug(TAG + " onCharacteristicWrite => " + status);

			if (status == BluetoothGatt.GATT_SUCCESS) {

				try {
					final String uuid = characteristic.getUuid().toString();
					final byte[] xfr = characteristic.getValue();

					addLog("RECEIVE: (Write-Response) " + SupportedServices.lookup(uuid, "Unknown Service"));
					addLog("   DATA: " + byteArrayToString(xfr));

					// Reading the UUID of the stored scale-setting characteristic throws if
					// discovery never found it; the catch below logs that.
					if (uuid.equals(CustomSBF77_ScaleSetting.getUuid().toString())) {
						broadcastUpdate(RECEIVED_SBF77_Write_Scale_Data);
					}

				} catch (Exception e) {
					addLog("EXCEPTION: in receiveCharacteristicWrite");
				}

			} else if (status == 133) {

				reWriteOn133++;
				if (reWriteOn133 <= reTry) {

					scaleCommonBLE.writeUcpConsentCode(getApplicationContext(), TAG, mBluetoothGatt,
							UserControlPoint, userIndex, consentcode);

				}

			} else {
				addLog(TAG + " : onCharacteristicWrite : Error : Status => " + status);
			}
		}

		// Routes notifications and indications by UUID: user-list frames, user control point
		// replies, take-measurement replies, and weight and body composition measurements.
		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {

			log.debug(TAG + " onCharacteristicChanged");

			try {
				final String uuid = characteristic.getUuid().toString();
				final byte[] data = characteristic.getValue();

				addLog("RECEIVE: (Ind/Not) " + SupportedServices.lookup(uuid, "Unknown Service"));
				addLog("   DATA: " + byteArrayToString(data));

				if (uuid.equals(SupportedServices.CHARACTERISTIC_CustomSBF77_UserList)) {

					// A new list starts when none exists or the previous one was completed by a
					// count frame.
					if (receivedUserList == null || isUserListComplete) {
						receivedUserList = new ArrayList<byte[]>();
						isUserListComplete = false;
					}

					// A first byte of 0 marks one user entry, which is appended. Any other first
					// byte ends the list and carries the number of users the scale holds. The next
					// read starts a new list.
					if (data[0] == 0) {
						receivedUserList.add(data);

					} else {

						// Example: three frames starting with 0, then a frame starting with 3,
						// give ResponseValue 3 and UserIndex 3.
						int totalUsersExist = (data[0] & 0xFF);
						addLog("Received Userlist size:" + receivedUserList.size());
						broadcastUpdateForUserList(RECEIVED_SBF77_UserList, totalUsersExist,
								receivedUserList.size(), userListFor);
						userListFor = "";
						isUserListComplete = true;
					}

				} else if (uuid.equals(SupportedServices.CHARACTERISTIC_UserControlPoint)) {

					// Only frames starting with 0x20 are handled. Byte 1 selects the branch (1
					// register, 2 consent, 3 delete, as handled below), byte 2 is the result, and
					// for registration byte 3 is the new index.
					if (data[0] == (byte) 0x20) {

						// Despite the name, this holds byte 2, the result code, which is broadcast
						// as ResponseValue.
						int consentOpcode = (data[2] & 0xFF);

						if (data[1] == 0x01) {

							if (data[2] == 1) {
								int prevUserIndex = userIndex;
								// The previous index is kept so that a repeated registration can
								// tell whether the scale assigned the same slot again.
								userIndex = (data[3] & 0xFF);

								if (consentOpcode == 1 && userIndex >= 0) {

									isCreateNewUser = true;

									addLog("SBF77 Workflow Change: UserIndex: " + userIndex + ", ConsentCode: ****"
											+ ", isCreateNewUser: " + isCreateNewUser);
									addLog("SBF77 Workflow Change: Create user , Retry:" + countRetry
											+ ", attempt:" + countIndividualRetry);

									// countRetry is 1 only when this reply answers the
									// re-registration started by checkAndReAttempt.
									if (countRetry == 1) {

										addLog("SBF77 Workflow Change: Current UserIndex: " + userIndex
												+ ", Previous UserIndex: " + prevUserIndex);

										// Same index: one more round of consent attempts with
										// counters set up for the final round. A different index
										// resets the counters and asks for a scale reset at once.
										if (prevUserIndex == userIndex) {
											countRetry = countRetry + 1;
											countIndividualRetry = 0;
											startBeforeUserControlPoint();
										} else {

											countIndividualRetry = 0;
											countRetry = 0;
											broadcastUpdate(RECEIVED_SBF77_NEED_TO_RESET_SCALE);
											addLog("SBF77 Workflow Change: Scale reset dialog after all retries");
										}

									} else {

										// On a first registration, the consent write is sent right
										// away and the reply timeout is armed.
										startBeforeUserControlPoint();
									}

								}
							}
						} else if (data[1] == 0x02) {

							// During creation, result 5 runs the retry policy at once without
							// waiting for the timeout; result 1 completes creation; other results
							// leave the timeout running.
							if (isCreateNewUser) {
								if (data[2] == 5) {

									addLog("SBF77 Workflow Change: Not authorized ," + "Retry:" + countRetry
											+ ",  attempt:" + countIndividualRetry);

									checkAndReAttempt();
								} else if (data[2] == 1) {

									addLog("SBF77 Workflow Change: Create user success," + "Retry:" + countRetry
											+ ", attempt:" + countIndividualRetry);

									// Both pending consent work and its timeout are cancelled
									// before the counters reset, so no late retry runs after
									// success.
									stopForCreateUserResponse();
									stopHandlerBeforeUserControlPoint();
									countRetry = 0;
									countIndividualRetry = 0;
									isCreateNewUser = false;
									broadcastUpdateForUcpRegister(RECEIVED_SBF77_UcpRegisterUserResponse,
											consentcode, userIndex);
									return;
								}
							} else {

								// Outside creation, buffered measurements are broadcast here but
								// not cleared, unlike in sendBroadcastMeasurementReceived.
								if (receivedMeasurements != null) {
									if (receivedMeasurements.size() > 0) {
										broadcastUpdateReceivedMeasurement(RECEIVED_SBF77_Measurement,
												receivedMeasurements);
									}
								}
								scaleDataTransferMode = BleConstants.SCALE_DATA_TRANSFER_MODE.OTHER.getMode();

								// Consent granted after a DeleteUser request: the delete command
								// follows instead of a consent broadcast.
								if (isCalledFromDeleteUser) {

									isCalledFromDeleteUser = false;
									scaleCommonBLE.writeUcpDeleteUser(getApplicationContext(), TAG, mBluetoothGatt,
											UserControlPoint);

								} else {
									broadcastUpdate(RECEIVED_SBF77_UcpConsentCodeResponse, consentOpcode, userIndex);
								}

							}

						} else if (data[1] == 0x03) {

							// The delete result arrives as ResponseValue.
							broadcastUpdate(RECEIVED_SBF77_UcpDeleteUserResponse, consentOpcode);
						}
					}

				} else if (uuid.equals(SupportedServices.CHARACTERISTIC_CustomSBF77_TakeMeasurement)) {

					// The reply code is the first byte; buffered measurements are flushed before
					// the response is broadcast.
					int responseValue = data[0] & 0xFF;
					sendBroadcastMeasurementReceived();
					scaleDataTransferMode = BleConstants.SCALE_DATA_TRANSFER_MODE.OTHER.getMode();
					broadcastUpdate(RECEIVED_SBF77_TakeMeasurementResponse, responseValue);

				} else if (uuid.equals(SupportedServices.CHARACTERISTIC_WeightScaleMeasurement)) {

					Date receivedMeasurementTimeStamp = new Date(System.currentTimeMillis());
					// Each weight frame starts a new package and replaces an unpaired one.
					// Example: weight A, weight B, composition C gives one package of B and C, and
					// A is never broadcast.
					tmpMeasurement = new ReceivedMeasurementPackage();
					tmpMeasurement.receivedTimeStamp = receivedMeasurementTimeStamp;

					tmpMeasurement.weightMeasurementData = data;

				} else if (uuid.equals(SupportedServices.CHARACTERISTIC_BodyCompositionMeasurement)) {

					// A body composition value with no preceding weight value, or a second one for
					// the same weight value, is dropped.
					if (tmpMeasurement == null || tmpMeasurement.bodyCompositionData != null) {
						return;
					}
					tmpMeasurement.bodyCompositionData = data;
					// The buffer may be null after a disconnect, so it is recreated before the
					// pair is added and flushed.
					if (receivedMeasurements == null) {
						receivedMeasurements = new ArrayList<ReceivedMeasurementPackage>();
					}
					receivedMeasurements.add(tmpMeasurement);
					sendBroadcastMeasurementReceived();

				} else {
					addLog("   INFO: Unknown characteristic");
				}
			} catch (Exception e) {
				addLog("EXCEPTION: in receiveCharacteristicChanged => " + e.getMessage());
			}
		}

		// Descriptor reads are only inspected for an exception; nothing else happens.
		@Override
		public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {

			try {
				descriptor.getUuid().toString();
			} catch (Exception e) {
				addLog("EXCEPTION: in receiveDescriptorRead");
			}
		}

		// The status is only logged; the descriptor chain advances on its 700 ms timers, not on
		// this callback.
		@Override
		public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {

			log.debug(TAG + " : onDescriptorWrite : status => " + status);

			try {
				descriptor.getUuid().toString();
			} catch (Exception e) {
				addLog("EXCEPTION: in receiveDescriptorWrite");
			}

		}

	};

	/**
	 * Starts or restarts registration: cancels the reply timeout, writes the phone's time, then
	 * sends the register command with the current consent code after 1.5 s.
	 */
	private void writeConsentCodeFroNewUser() {
		stopHandlerForUserControlPoint();

		addLog("SBF77 Workflow Change: Characteristic: write CurrentTime");

		scaleCommonBLE.writeCurrentTime(getApplicationContext(), TAG, mBluetoothGatt, CurrentTime, new Date(
				System.currentTimeMillis()));

		// A new main-looper handler is created on each call and stored, so onDestroy cancels only
		// the latest pending register write.
		handlerForUserControlPoint = new Handler(Looper.getMainLooper());
		runnableForUserControlPoint = new Runnable() {

			@Override
			public void run() {

				addLog("SBF77 Workflow Change: Characteristic: write UserControlPoint, ConsentCode :****"
						+ ", retry :" + countRetry);

				scaleCommonBLE.writeUcpRegisterUser(getApplicationContext(), TAG, mBluetoothGatt,
						UserControlPoint, consentcode);
			}
		};

		handlerForUserControlPoint.postDelayed(runnableForUserControlPoint, 1500);
	}

	/**
	 * Cancels each descriptor step and the delayed rescan on the handler it was posted to; the
	 * user-creation handlers are not included.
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

}
