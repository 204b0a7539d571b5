package com.dalnenor.bleapi;

import android.annotation.SuppressLint;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanSettings;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.util.Log;
import com.gardedex.connect.HealthForYou.logger.Logger;
import com.gardedex.connect.HealthForYou.logger.LoggerFactory;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

/**
 * Service that scans for and talks to the SAS89 watch. Each start intent carries boolean flags
 * that pick the operations. Results and connection state go out as broadcasts.
 */
@SuppressLint("NewApi")
public class ScannerServiceSAS89 extends Service {

	private static final String TAG;
	private final Logger log = LoggerFactory.getLogger("api_log");
	private SharedPreferences sharedPreferences = null;
	private SharedPreferences sharedPreferencesForAlarm = null;
	private SharedPreferences sharedPreferencesNotification = null;

	public static boolean AnalogWatchConnected = false;

	private static HashMap<String, String> supportedServices;

	private BluetoothDevice connectionBluetoothDevice;

	private boolean isDescriptorWrite = false;
	private String alarm1, alarm2, alarm3, alarm4, alarm5;
	private boolean alarmstatus1, alarmstatus2, alarmstatus3, alarmstatus4, alarmstatus5;
	private String alarmtime1, alarmtime2, alarmtime3, alarmtime4, alarmtime5;
	private int alarm1_day1, alarm1_day2, alarm1_day3, alarm1_day4, alarm1_day5, alarm1_day6, alarm1_day7;
	private int alarm2_day1, alarm2_day2, alarm2_day3, alarm2_day4, alarm2_day5, alarm2_day6, alarm2_day7;
	private int alarm3_day1, alarm3_day2, alarm3_day3, alarm3_day4, alarm3_day5, alarm3_day6, alarm3_day7;
	private int alarm4_day1, alarm4_day2, alarm4_day3, alarm4_day4, alarm4_day5, alarm4_day6, alarm4_day7;
	private int alarm5_day1, alarm5_day2, alarm5_day3, alarm5_day4, alarm5_day5, alarm5_day6, alarm5_day7;
	private Handler handler;
	Handler handler1, handler2, handler3, handler4, handler5, handler6, handler7, handler8, handler9;
	public int alarmNumber;
	int flagForReConnect;

	// Pulse parameters
	private static int maxHeartRateLimitdbl, restHeartRatedbl, HeartRateZonedbl, FatBurningdbl, Aerobicdbl, SteadyStatedbl, Anaerobicdbl;

	private int sas89_notification_calls;
	private int sas89_notification_messages;
	private int sas89_notification_textmessages;

	int vibrationTime;
	int notificationType;
	int motorAlarm;
	int motorReadWrite;

	public static String GENDER = "Gender";
	public static String AGE = "age";
	public static String HEIGHT = "height";
	public static String WEIGHT;
	public static String STEP_LENGTH = "step_length";

	private static int MAX_DAYS_SLEEP_DATA;
	private Handler mToastHandler;
	boolean isDayWiseDetail;
	CallReceiver callReceiver;
	private SmsReceiver mSmsReceiver;
	private OtherNotificationReceiver mOtherReceiver;

    private Handler mHandler;
	private ScanSettings mScanSettings;
	private BluetoothAdapter mBluetoothAdapter;
	private BluetoothLeScanner mBluetoothLeScanner;
	private BroadcastReceiver bluetoothReceiver;
	SimpleDateFormat sleepDateFormat;
	SimpleDateFormat measurementDateFormat;



	/**
	 * Returns defaultName when the uuid has no entry in supportedServices.
	 */
	public static String lookup(String uuid, String defaultName) {
		String name = supportedServices.get(uuid);
		return name == null ? defaultName : name;
	}

	/**
	 * Sets up preferences, handlers and receivers, and builds the LE scanner. The receivers are
	 * registered on the application context, so they must be unregistered on that same context,
	 * not on the service.
	 */
	@Override
	public void onCreate() {

		sleepDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
		// The time part is literal text, so every formatted date reads as midnight: a moment at
		// 14:35:10 still formats with "00:00:00" after the date.
		measurementDateFormat = new SimpleDateFormat("yyyy-MM-dd 00:00:00", Locale.getDefault());

		// sharedPreference
		sharedPreferencesNotification = getSharedPreferences("SharedNotificationSets", Context.MODE_PRIVATE);
		sharedPreferences = this.getSharedPreferences("ConnectionPreferences", Context.MODE_PRIVATE);
		sharedPreferencesForAlarm = getSharedPreferences("isDeviceSAS80", Context.MODE_PRIVATE);

		mHandler = new Handler();

		final BluetoothManager bluetoothManager = (BluetoothManager) getApplicationContext().getSystemService(Context.BLUETOOTH_SERVICE);

		mBluetoothAdapter = bluetoothManager.getAdapter();

		callReceiver = new CallReceiver();
		mSmsReceiver = new SmsReceiver();
		mOtherReceiver = new OtherNotificationReceiver();

		IntentFilter phoneIntentFilter = new IntentFilter(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
		IntentFilter smsIntentFilter = new IntentFilter();
		smsIntentFilter.addAction("android.provider.Telephony.SMS_RECEIVED");

		// if i dont set it, its default is zero.
		smsIntentFilter.setPriority(Integer.MAX_VALUE);

		IntentFilter otherIntentFilter = new IntentFilter("com.analog.notification.social");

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
		// Reacts to any device's bond change but checks only the tracked device's bond state, and
		// only when that device has a non-empty name.
		bluetoothReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				final String action = intent.getAction();
				// Any exception, including a null action, is logged here and never reaches the
				// broadcast dispatch.
				try {
					if (action.equalsIgnoreCase(BluetoothDevice.ACTION_BOND_STATE_CHANGED)) {
						log.debug(TAG + " : BluetoothReceiver => BluetoothDevice.ACTION_BOND_STATE_CHANGED - connectionBluetoothDevice:" + connectionBluetoothDevice);

						if (connectionBluetoothDevice != null
								&& connectionBluetoothDevice.getName() != null
								&& !connectionBluetoothDevice.getName().equalsIgnoreCase("")) {
							log.debug(TAG + " BluetoothReceiver => connectionBluetoothDevice.getBondState() => " + connectionBluetoothDevice.getBondState());

							if (connectionBluetoothDevice.getBondState() == BluetoothDevice.BOND_BONDED) {
					                // The descriptor write waits one second after bonding
					                // completes instead of running inside onReceive.
					                mHandler.postDelayed(new Runnable() {
										@Override
										public void run() {
											if (setDescriptor("bluetoothReceiver - ACTION_BOND_STATE_CHANGED - BOND_BONDED")) {
												log.debug(TAG + " bluetoothReceiver - ACTION_BOND_STATE_CHANGED - BOND_BONDED Set Descriptor OK!");
											}
										}
									}, 1000);
					               
				               } else if (connectionBluetoothDevice.getBondState() == BluetoothDevice.BOND_NONE) {

				            	   // Losing the bond drops the connection. Nothing reconnects from
				            	   // here.
				            	   disconnectDevice("bluetoothReceiver - ACTION_BOND_STATE_CHANGED - BOND_NONE");
				               }
			               }
					}
				} catch (Exception e) {
					log.error(TAG + " bluetoothReceiver - error:" + Log.getStackTraceString(e));
				}

			}
		};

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
	 * Broadcasts both the connection flag and the descriptor-write flag, so listeners can tell
	 * "connected" from "connected and notifications set up".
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

		// Every command starts again at the first alarm slot. A restart under START_STICKY can
		// deliver a null intent, and then no flag is handled.
		alarmNumber = 0;
		 if (intent != null) {
			// Flags are independent. One intent may carry several, and they run in the order
			// written here.
			if (intent.getBooleanExtra("sas89_Watch_Scanning", false)) {
			flagForReConnect = 0;
			String sas89MacAddress = intent.getStringExtra("sas89_Device_Address");
			startScanningDevices(sas89MacAddress);

		}

		// Cancels both the active scan and its timer. Stopping only the scan would leave the timer
		// able to fire.
		if (intent.getBooleanExtra("StopDeviceScanning", false)) {
			stopScanning();
			cancelScanningTimer();
		}

		if (intent.getBooleanExtra("SAS89_get_heart_rate_setting_details", false)) {
			handler = new Handler();
			getRestingHeartRate();
		}



		boolean isGetPulseData = intent.getBooleanExtra("SAS89_getPulseCurrentDayData", false);
		if (isGetPulseData) {
			 handler = new Handler();
			 BleUtilities.writeDetailLogs(getApplicationContext(), "Detailed Logs : SAS89 : ", " Pulse Device Request Dashboard " + isGetPulseData, 1, true);
			getPulseDetailData(0);
		}

		if (intent.getBooleanExtra("SAS89_DisplaySettings", false)) {
			handler = new Handler();

			// These four settings are fixed here. Only the calls setting comes from the intent and
			// is sent to the watch. The two message values are stored but not passed on.
			vibrationTime = 3;
			motorAlarm = 1;
			motorReadWrite = 1;
			notificationType = 0;

			sas89_notification_calls = intent.getIntExtra("SAS89_Calls", 0);
			sas89_notification_messages = intent.getIntExtra("SAS89_Messages", 0);
			sas89_notification_textmessages = intent.getIntExtra("SAS89_MessageContent", 0);

			writeVibrationNotificationSAS89(notificationType, vibrationTime, sas89_notification_calls, motorAlarm, motorReadWrite);

		}

		if (intent.getBooleanExtra("SAS89_set_heart_rate_setting_details", false)) {
			handler = new Handler();

			// All zone limits are kept in static fields that outlive this instance, but only the
			// resting rate is written to the watch by this request.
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

		// All five alarms are loaded from the stored settings, but only the first is requested
		// here. A missing alarm reads as disabled at "00:00" with every weekday 0.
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

		// The connection flag is cleared right after the disconnect request, without waiting for a
		// callback.
		if (intent.getBooleanExtra("disconnectService", false)) {
			disconnectDevice("onStartCommand");
			AnalogWatchConnected = false;
			removeHandlerTimeOutDetailData();
			// Scanning is stopped only when no watch address is saved. With a saved address the
			// scan and its timer keep running.
			if (sharedPreferences.getString("sas89_MACAdress", null) == null) {
				stopScanning();
				cancelScanningTimer();
			}
		}

			// With the enable flag, a missing isHRVibrationOn counts as on.
			if (intent.getBooleanExtra("sas89_set_enable_heartrate_zone_vibration", false)) {
				handler = new Handler();
				if (intent.getBooleanExtra("isHRVibrationOn", true)) {
					setHeartRateZoneVibration(1);
				} else {
					setHeartRateZoneVibration(0);
				}
			} else {
				handler = new Handler();
				// Without the enable flag, vibration is switched off only when isHRVibrationOFF is
				// given as false. A missing extra does nothing.
				if (!intent.getBooleanExtra("isHRVibrationOFF", true)) {
					setHeartRateZoneVibration(0);
				}
			}
			// Checked after the block above, so an intent with both flags first enables and then
			// disables vibration.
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
				// Without an explicit format, format 1 is sent.
				int timeFormat = intent.getIntExtra("SAS89_TimeFormat", 1);
				setTimeFormat(timeFormat);
			}

			if (intent.getBooleanExtra("SAS89_PersonalInfo", false)) {
				handler = new Handler();
				// A missing gender is sent as 1. A missing age, height, weight or step length is
				// sent as 0.
				writePersonalInfoSAS89(intent.getIntExtra(GENDER, 1), intent.getIntExtra(AGE, 0), intent.getIntExtra(HEIGHT, 0), intent.getIntExtra(WEIGHT, 0), intent.getIntExtra(STEP_LENGTH, 0));
			}

			if (intent.getBooleanExtra("SAS89_Distance_Unit", false)) {
				handler = new Handler();
				writeDistanceUnitSAS89(intent.getIntExtra("Unit_Distance", 0));

			}

			if (intent.getBooleanExtra("SAS89_GoalSteps", false)) {
				handler = new Handler();
				writeGoalSAS89(intent.getIntExtra("SAS89_GoalType", 0), intent.getIntExtra("SAS89_GoalValue", 0));

			}

			// Both requests share one path and differ only in how many days of sleep data are
			// fetched.
			if (intent.getBooleanExtra("SAS89_getCurrentDayActivityData", false) || intent.getBooleanExtra("SAS89_getDetailActivitySleepData", false)) {
				mToastHandler = new Handler();
				// Runs half a second later. The intent is captured, so the detail flag is read
				// again when the task runs.
				mToastHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						isDayWiseDetail = false;

						// The transfer time is saved before the fetch starts, so it is updated
						// even if the fetch returns false.
						sharedPreferences.edit().putLong("ActivityDeviceLastDataTransferredTime", new Date().getTime()).apply();
						// The detail request covers 30 days of sleep data. The current-day request
						// covers 1.
						MAX_DAYS_SLEEP_DATA = intent.getBooleanExtra("SAS89_getDetailActivitySleepData", false) ? 30 : 1;
						if (getCurrentDayDayData()) {
							// The background-transfer flag is set only when the fetch reports it
							// started.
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

		// Asks the system to recreate the service after it is killed, which is why a null intent
		// must be tolerated.
		return START_STICKY;
	}

}
