/*
 * Runs the settings screen of a paired body scale and picks one of three connection paths from
 * BleConstants.currentScaleName. For SBF76 and SBF77 it sends command intents to each scale's
 * service and reacts in a broadcast receiver; for SBF75 it calls BleApi and gets bus events in the
 * @Subscribe methods. A progress layout with posted timeouts stays up until the scale is connected
 * and its user confirmed, then the settings list appears. Each SBF76/SBF77 broadcast triggers the
 * next step: user list, consent code, change increment, user data, limits. State is shared through
 * static Constants fields, the ConnectionPreferences store and one alertDialog field.
 */
package com.cydezo.healthcoach.scale;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obbetia.connect.healthmanager.core.R;
import com.obbetia.connect.healthmanager.core.events.UpdateScaleDataTableEvent;
import com.obbetia.connect.healthmanager.core.events.UpdateScaleGuageEvent;
import com.obbetia.connect.healthmanager.core.json.DeviceClientDetails;
import com.obbetia.connect.healthmanager.core.json.DeviceClientRelationship;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.core.util.Enumeration;
import com.obbetia.connect.healthmanager.data.datahelper.DeviceDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.GewichtDataHelper;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.gardedex.connect.HealthForYou.logger.Logger;
import com.gardedex.connect.HealthForYou.logger.LoggerFactory;
import com.dalnenor.bleapi.BleConstants;
import com.dalnenor.bleapi.BleUtilities;
import com.dalnenor.bleapi.ReceivedMeasurementPackage;
import com.dalnenor.bleapi.SBF76ScaleService;
import com.dalnenor.bleapi.SBF77ScaleService;
import com.dalnenor.bleapi.enums.WeightThreshold;
import com.dalnenor.bleapi.events.BF800ConnectionCompleted;
import com.dalnenor.bleapi.events.Bf800DeviceDisconnected;
import com.dalnenor.bleapi.events.DeviceDisconnected;
import com.dalnenor.bleapi.events.GetUsersList;
import com.dalnenor.bleapi.events.SBF70ScaleFound;
import com.dalnenor.bleapi.events.ScaleDeviceFound;
import com.dalnenor.bleapi.events.UserDeleted;
import com.dalnenor.bleapi.exceptions.BleNotEnableException;
import com.dalnenor.bleapi.exceptions.BleNotSupportedException;
import com.cydezo.TabbedActivity;
import com.cydezo.healthcoach.application.ApplicationMgmt;
import com.cydezo.healthcoach.events.OverviewDataUpdateEvent;
import com.cydezo.healthcoach.widget.cs_button.HFButtonRobotoMedium;
import com.cydezo.healthcoach.widget.cs_edittext.HFEditTextRobotoMedium;
import com.cydezo.healthcoach.widget.cs_textview.HFTextviewRobotoMedium;
import com.cydezo.util.BaseActivity;
import com.cydezo.util.BleApi;
import com.cydezo.util.Utilities;
import com.squareup.otto.Subscribe;

import java.lang.reflect.Type;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * One onClick handles the six settings rows and the unpair button. Every inner AsyncTask builds a
 * service intent and starts it from onPostExecute on the main thread. The two receivers pass each
 * broadcast on to the private steps below.
 */
public class ScaleSettingsScreenActivity extends BaseActivity implements View.OnClickListener
{
	/**
	 * Screen id reported to ApplicationMgmt. It is one above the setup-complete screen's id;
	 * onCreate passes it to the tracker and onRestart marks it as the current screen again.
	 */
	public static final int TAG_ID = ScaleSetUpCompleteActivity.TAG_ID +1;
	/**
	 * A single dialog slot shared by the not-found, remove, mismatch, re-create and PIN popups.
	 * Several builders dismiss whatever is showing before they replace it. Click handlers close
	 * whichever dialog the field holds at the moment of the click.
	 */
	AlertDialog alertDialog;
	private final Logger log = LoggerFactory.getLogger("api_log");
	private String TAG = ScaleSettingsScreenActivity.class.getSimpleName();
	private BleApi mBleApi = null;
	/**
	 * Scan results collected by onScaleDeviceFound, one entry per device address.
	 * onSBF70ScaleFound matches these entries against the strongest known SBF75 to find the device
	 * object to connect to.
	 */
	private List<BF800ScannedDeviceInfo> scannedDeviceInfo = new ArrayList<BF800ScannedDeviceInfo>();
	/**
	 * In-range SBF75 relationships copied from BleApi.allScaleList, rebuilt on each
	 * SBF70ScaleFound event. If the list is still empty when the search timeout fires, the
	 * not-found dialog opens. The not-found dialog's cancel handler checks the same list.
	 */
	ArrayList<DeviceClientRelationship> allDevicesForSelectedCategory = new ArrayList<DeviceClientRelationship>();
	/**
	 * Udid of the last trusted SBF75 that onSBF70ScaleFound started a connection to.
	 */
	private String lastUdid = "";
	/**
	 * Stops the search timeout from stacking not-found dialogs. It is set when the dialog opens
	 * and cleared by both its OK handler and its cancel handler.
	 */
	private boolean isAlertDialogVisible = false;
	private DeviceDataHelper deviceDataHelper = null;
	private SharedPreferences sharedPreferences = null;
	private LinearLayout progressBarLayout = null;
	private TextView tvDialogText = null;
	private String deviceName = "";
	/**
	 * Task references are kept so that onDestroy can pass every one of them to
	 * TabbedActivity.destroyAsyncTask. Each restart of a task also destroys the previous instance
	 * first.
	 */
	private ConnectAndReadDataSBF76Scale connectAndReadDataSBF76Scale;
	private ConnectAndReadDataSBF77Scale connectAndReadDataSBF77Scale;
	private SBF77TakeMeasurement sbf77TakeMeasurement;
	private SBF76TakeMeasurement sbf76TakeMeasurement;
	private WriteTimeServiceTask writeTimeServiceTask = null;
	private WriteTimeServiceTaskSBF77 writeTimeServiceTaskSBF77 = null;
	/**
	 * MAC of the SBF76 or SBF77, read from preferences in onCreate, and null if none is stored.
	 * The SBF77 receiver fills it from the connected broadcast when it is empty. Both receivers
	 * copy it into the device configuration as its udid.
	 */
	private String macAddress = "";
	/**
	 * Wait dialog shown during delete-and-remove. removeDeviceAndDisconnect,
	 * removeDeviceFromTrustedList and the offline branch of the remove dialog close it.
	 */
	private SearchingForScaleDialog searchingForScaleDialog;
	private HFButtonRobotoMedium btnUnpairScale;
	private LinearLayout ll_scaleSettings;
	private RelativeLayout rvEditScale, rvAssignMeasurement, rvRenewAssignment, rvScaleUnit, rvScaleDeviceInfo;
	private ImageView ivSelectedDevice;
	/**
	 * Profile as stored on the scale, parsed by setScaleCurrentUserData from the user list. The
	 * mismatch dialog's update-app button copies it into the current user.
	 */
	private DeviceClientDetails scaleUserData;
	private GewichtDataHelper scaleDatahelper = null;
	private WriteUserControlPoint writeUserControlPoint;
	private WriteUserControlPointSBF77 writeUserControlPointSBF77;
	private WriteUserOnSBF76 writeUserOnSBF76;
	private WriteUserOnSBF77 writeUserOnSBF77;
	/**
	 * isForRecreateUser is set after a new scale user is registered, so the user-data and
	 * scale-data replies go on to write limits and take a measurement. isCheckForPin is set when
	 * the scale rejects the consent code, so the next accepted code is saved with forceDbRecreate.
	 * Both start false.
	 */
	private boolean isForRecreateUser, isCheckForPin = false;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(com.gardedex.connect.HealthForYou.R.layout.act_scale_settings_screen);
		setCurrentActivity(this);
		ApplicationMgmt.setScaleSettingsScreenActivity(this);
		ApplicationMgmt.setTrackerScreenName(TAG_ID);
		// Optional DeviceName extra. When it is present and not empty it replaces the global
		// current scale name before the branch below.
		Bundle bundle = getIntent().getExtras();
		if(bundle != null) {
			if(bundle.getString("DeviceName") != null) {
				deviceName = bundle.getString("DeviceName");
			}
		}

		btnUnpairScale = findViewById(com.gardedex.connect.HealthForYou.R.id.btnUnpairScale);
		ll_scaleSettings = findViewById(com.gardedex.connect.HealthForYou.R.id.ll_scaleSettings);
		rvEditScale = findViewById(com.gardedex.connect.HealthForYou.R.id.rvEditScale);
		rvAssignMeasurement = findViewById(com.gardedex.connect.HealthForYou.R.id.rvAssignMeasurement);
		rvRenewAssignment = findViewById(com.gardedex.connect.HealthForYou.R.id.rvRenewAssignment);
		rvScaleUnit = findViewById(com.gardedex.connect.HealthForYou.R.id.rvScaleUnit);
		rvScaleDeviceInfo = findViewById(com.gardedex.connect.HealthForYou.R.id.rvScaleDeviceInfo);
		progressBarLayout = findViewById(com.gardedex.connect.HealthForYou.R.id.progressBarLayout);
		tvDialogText = findViewById(com.gardedex.connect.HealthForYou.R.id.tv_dialog_text);
		ivSelectedDevice = findViewById(com.gardedex.connect.HealthForYou.R.id.ivSelectedDevice);
		btnUnpairScale.setOnClickListener(this);
		rvEditScale.setOnClickListener(this);
		rvAssignMeasurement.setOnClickListener(this);
		rvRenewAssignment.setOnClickListener(this);
		rvScaleUnit.setOnClickListener(this);
		rvScaleDeviceInfo.setOnClickListener(this);
		scaleDatahelper = new GewichtDataHelper(this);
		mHandler = new Handler();
		deviceDataHelper = new DeviceDataHelper(this);
		sharedPreferences = this.getSharedPreferences("ConnectionPreferences", Context.MODE_PRIVATE);


		// Without the extra, the screen works with whichever scale name was set globally before it
		// opened.
		if(!TextUtils.isEmpty(deviceName)) {
			BleConstants.currentScaleName = deviceName;
		}
		// SBF76 has no unknown-measurement row. If the service already holds a connection, the
		// time write starts and the settings show at once. Otherwise the 40 s search progress runs
		// and the service is started with the scale_scanning extra, so the receiver chain takes
		// over.
		if(BleConstants.currentScaleName.equalsIgnoreCase("SBF76")) {
			macAddress = sharedPreferences.getString("SBF76MACAddress", null);
			rvAssignMeasurement.setVisibility(View.GONE);
			if(SBF76ScaleService.isConnected) {
				// The null check keeps one time task per activity instance. writeTime replaces it
				// later when the service allows the date/time write.
				if(writeTimeServiceTask == null) {
					writeTimeServiceTask = new WriteTimeServiceTask();
					writeTimeServiceTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				}
				ll_scaleSettings.setVisibility(View.VISIBLE);
			}
			else {
				// The progress stays until the receiver chain calls dismissDialog or the 40 s
				// timeout hides it. The timeout may also open the not-found dialog.
				showScaleSearchingProgressDialog();
				connectAndReadDataSBF76Scale = new ConnectAndReadDataSBF76Scale("scale_scanning");
				connectAndReadDataSBF76Scale.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
		}
		else if(BleConstants.currentScaleName.equalsIgnoreCase("SBF77"))
		{
			// SBF77 mirrors the SBF76 branch with its own image, preference key, service and time
			// task.
			ivSelectedDevice.setImageResource(com.gardedex.connect.HealthForYou.R.drawable.devicesbf77);
			macAddress = sharedPreferences.getString("SBF77MACAddress", null);
			rvAssignMeasurement.setVisibility(View.GONE);
			if(SBF77ScaleService.isConnected) {
				if(writeTimeServiceTaskSBF77 == null) {
					writeTimeServiceTaskSBF77 = new WriteTimeServiceTaskSBF77();
					writeTimeServiceTaskSBF77.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				}
				ll_scaleSettings.setVisibility(View.VISIBLE);
			}
			else {
				showScaleSearchingProgressDialog();
				connectAndReadDataSBF77Scale = new ConnectAndReadDataSBF77Scale("scale_scanning");
				connectAndReadDataSBF77Scale.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
		}
		else if(BleConstants.currentScaleName.equalsIgnoreCase("SBF75"))
		{
			// SBF75 uses the BleApi singleton. When Bluetooth is off or not supported, the error
			// is only logged and mBleApi stays null. The null-guarded BleApi calls later in the
			// screen are then skipped.
			try
			{
				mBleApi = BleApi.getInstance(this);

			} catch (BleNotEnableException e) {
				Log.e(TAG, "Error: " + e);
			} catch (BleNotSupportedException e) {
				Log.e(TAG, "Error: " + e);
			}
			// If already connected, the settings show directly. Otherwise the old link and cached
			// scale list are dropped and a scan starts; the scan events then connect the strongest
			// trusted scale.
			if(BleConstants.mIsScaleConnected)
			{
				ll_scaleSettings.setVisibility(View.VISIBLE);
			}
			else {
				initializeBleApi();
				showScaleSearchingProgressDialog();
				startScaleConnectFlow();
			}
		}


		// Loads the cached SBF76 and SBF77 configuration and user. If SBF76 is fully cached
		// (non-null with a non-zero id), SBF77 is reloaded only when it is absent or has id 0.
		// Otherwise SBF76 is reloaded from the database by user id and stored MAC, and its user by
		// relationship id.
		if(Constants.SBF76DeviceConfiguration != null && Constants.currentSBF76User != null
				&& Constants.SBF76DeviceConfiguration.getId() != 0) {
			if(Constants.SBF77DeviceConfiguration == null || Constants.currentSBF77User == null
					|| Constants.SBF77DeviceConfiguration.getId() == 0) {
				Constants.SBF77DeviceConfiguration = deviceDataHelper.getDeviceClientRelationshipOnUserId(
						Constants.USER_ID, sharedPreferences.getString("SBF77MACAddress", null));
				Constants.currentSBF77User = deviceDataHelper.getDeviceClientDetailsOnRelationshipId(Constants.SBF77DeviceConfiguration.getId());
			}
		}
		else {
			Constants.SBF76DeviceConfiguration = deviceDataHelper.getDeviceClientRelationshipOnUserId(
					Constants.USER_ID, sharedPreferences.getString("SBF76MACAddress", null));
			Constants.currentSBF76User = deviceDataHelper.getDeviceClientDetailsOnRelationshipId(Constants.SBF76DeviceConfiguration.getId());
		}

		// The toolbar title follows the scale name: the SBF76 string, the SBF77 string, or the
		// SBF75 string for any other name.
		displayToolbar(com.gardedex.connect.HealthForYou.R.id.toolbar_sas80, R.color.white, com.gardedex.connect.HealthForYou.R.id.toolbar_title, com.gardedex.connect.HealthForYou.R.id.ivBack, com.gardedex.connect.HealthForYou.R.color.toolbar_title_color, R.color.white, "SBF76".equalsIgnoreCase(BleConstants.currentScaleName) ? com.gardedex.connect.HealthForYou.R.string.Settings_Device_SBF76
				:  "SBF77".equalsIgnoreCase(BleConstants.currentScaleName) ? com.gardedex.connect.HealthForYou.R.string.Settings_Device_SBF77
				: com.gardedex.connect.HealthForYou.R.string.Settings_Device_SBF75, true, true, false);

		// Both scales' connected, BLE-connected and user-list action names go to the base class's
		// addActions, whichever scale is open.
		addActions("GATT_CONNECTED", "RECEIVED_BleConnected", "RECEIVED_UserList");
		addActions("GATT_SBF77_CONNECTED", "RECEIVED_SBF77_BleConnected", "RECEIVED_SBF77_UserList");
	}

	@Override
	protected void onRestart() {
		// Marks this screen as the current one again when it comes back to the front, for example
		// after one of the settings sub-screens closes.
		super.onRestart();
		ApplicationMgmt.currentActivityFrgTagId = TAG_ID;
	}

	@Override
	protected void handleBleDeviceDisconnectVariable(Intent intent, boolean showDialog) {
		// On top of the base handling, the Bluetooth adapter switching to STATE_OFF closes the
		// scale screens. Other adapter states and other actions are left to the base class. -1 is
		// only the fallback when the intent has no state extra.
		super.handleBleDeviceDisconnectVariable(intent, showDialog);
		if (intent != null) {
			if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(intent.getAction())) {
				final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);

				if (state == BluetoothAdapter.STATE_OFF) {
					closeActivitiesForScaleScreens(TAG);
				}
			}
		}
	}

	@Override
	public void onClick(View v)
	{
		// Each settings row opens its sub-screen through openScreen. The unpair button opens the
		// remove dialog instead.
		switch (v.getId())
		{
			case com.gardedex.connect.HealthForYou.R.id.rvEditScale:
				openScreen(new Intent(this, Bf800UserSettings.class));
				break;

			case com.gardedex.connect.HealthForYou.R.id.rvAssignMeasurement:
				openScreen(new Intent(this, Bf800UnknownMeasurementsList.class));
				break;

			case com.gardedex.connect.HealthForYou.R.id.rvRenewAssignment:
				openScreen(new Intent(this, Bf800UserAllocationLimitList.class));
				break;

			case com.gardedex.connect.HealthForYou.R.id.rvScaleUnit:
				openScreen(new Intent(this, Bf800ImperialUnitSelectionList.class));
				break;

			case com.gardedex.connect.HealthForYou.R.id.rvScaleDeviceInfo:
				openScreen(new Intent(this, Bf800DeviceInformation.class));
				break;

			case com.gardedex.connect.HealthForYou.R.id.btnUnpairScale:
				removeDevice();
				break;
		}
	}

	/**
	 * Every settings sub-screen gets mode 0 and the current scale name under both the DeviceName
	 * key and the currentScaleName key. Mode 1 is set only when onGetUsersList finds no users on
	 * an SBF75.
	 */
	private void openScreen(Intent intent) {
		intent.putExtra("mode", 0);
		intent.putExtra("DeviceName", BleConstants.currentScaleName);
		intent.putExtra("currentScaleName", BleConstants.currentScaleName);
		startActivity(intent);
	}

	@Override
	protected void onResume() {
		// The SBF76/SBF77 receivers are registered here and removed in onPause, so the broadcast
		// chain runs only while this screen is in front. A pending disconnect notice from the base
		// class finishes the screen right after the receiver is registered.
		super.onResume();
		if(BleConstants.currentScaleName.equalsIgnoreCase("SBF76")) {
			registerAppReceiver(receiverSBF76, SBF76ScaleService.scaleIntentFilter());
			if (requireToShowBleDeviceDisconnectMessage) {
				finish();
			}
		}
		else if(BleConstants.currentScaleName.equalsIgnoreCase("SBF77")) {
			registerAppReceiver(receiverSBF77, SBF77ScaleService.scaleIntentFilter());
			if (requireToShowBleDeviceDisconnectMessage) {
				finish();
			}
		}
		else {
			// SBF75: a lost link recorded by onDeviceDisconnected finishes the screen. finish does
			// not return from this method, so the refresh below is still scheduled.
			if (Constants.isConnectionLostSBF75) {
				finish();
			}

			// The flag is cleared so the user list is treated as not yet received. After 1 s the
			// shared scale list is emptied and the trusted list rebuilt. Bus notifications are
			// registered at once, so scan events can arrive before that delayed refresh.
			BleApi.IsUserListReceived = false;
			if (mBleApi != null) {
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {

						BleApi.allScaleList.clear();
						mBleApi.updateTrustedList();
					}
				}, 1000);
				mBleApi.registerForNotifications(this);
			}
		}
	}

	/**
	 * From Android 13 (TIRAMISU) a runtime receiver must state whether other apps may reach it.
	 * RECEIVER_NOT_EXPORTED limits it to broadcasts from this app. Older versions use the
	 * two-argument call.
	 */
	private void registerAppReceiver(BroadcastReceiver receiver, android.content.IntentFilter filter) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(receiver, filter);
		}
	}

	@Override
	protected void onPause() {
		// Mirrors onResume. It unregisters the matching receiver; for SBF75 it stops scanning,
		// sets transfer mode back to 0 and leaves the bus. Both posted timeouts are removed so
		// they cannot change the views after the screen is paused.
		if(BleConstants.currentScaleName.equalsIgnoreCase("SBF76")) {
			unregisterReceiver(receiverSBF76);
		}
		else if(BleConstants.currentScaleName.equalsIgnoreCase("SBF77")) {
			unregisterReceiver(receiverSBF77);
		}
		else {
			if(mBleApi != null) {
				mBleApi.stopScanning();
				mBleApi.setScaleDataTransferMode(0);
				mBleApi.unRegisterForNotifications(this);
			}
		}
		if(mHandler != null) {
			mHandler.removeCallbacks(hideProgressBarOnRequestTimeOut);
			mHandler.removeCallbacks(hideScaleSearchProgressDialogOnRequestTimeOut);
		}
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// dismissDialog cancels the posted timeouts before the tasks are destroyed. The current
		// activity set in onCreate is then cleared.
		dismissDialog();
		TabbedActivity.destroyAsyncTask(connectAndReadDataSBF76Scale, connectAndReadDataSBF77Scale, writeTimeServiceTask, writeTimeServiceTaskSBF77, writeUserOnSBF76, writeUserOnSBF77, writeUserControlPoint, writeUserControlPointSBF77,
				sbf76TakeMeasurement, sbf77TakeMeasurement);
		setCurrentActivity(null);

		super.onDestroy();
	}

	/**
	 * Drops any SBF75 link and empties the shared scale list so the next scan starts from an empty
	 * list. When BleApi could not be created it does nothing.
	 */
	public void initializeBleApi() {
		if(mBleApi != null) {

			mBleApi.forceDisconnect();
			BleUtilities.writeDetailLogs(getApplicationContext(), "Detailed Logs : Scale : Bf800PairingScaleSelectionList : ", "before call setScaleDataTransferMode() : BleApi.SETTINGS_MODE1", 1, true);

			BleApi.allScaleList.clear();
		}
	}

	/**
	 * Called from onCreate: onResume, which follows at once, registers this screen for the
	 * ScaleDeviceFound and SBF70ScaleFound events before the first scan result. Transfer mode 1 is
	 * set here; onPause resets it to 0.
	 */
	public void startScaleConnectFlow() {
		if (mBleApi != null) {

			mBleApi.forceDisconnect();
			mBleApi.setScaleDataTransferMode(1);
			Constants.currentDeviceId = Enumeration.HealthForYouDeviceId.SBF75.getValue();

			mBleApi.startScanning();
		}
	}

	// progressbar and handler for scale searching
	private Handler mHandler;

	/**
	 * Default search timeout of 40 s, used at start-up, for the not-found retry and by the
	 * user-register tasks.
	 */
	private void showScaleSearchingProgressDialog() {
		showScaleSearchingProgressDialog(40000L);
	}

	/**
	 * Shows the progress layout and posts the search timeout after the given delay. PIN checks and
	 * user-data writes pass 15000 ms. The handler is created if it is still null.
	 */
	private void showScaleSearchingProgressDialog(long milliseconds) {
		progressBarLayout.setVisibility(View.VISIBLE);
		if (mHandler != null && hideScaleSearchProgressDialogOnRequestTimeOut != null)
			mHandler.removeCallbacks(hideProgressBarOnRequestTimeOut);
		if (mHandler == null)
			mHandler = new Handler();
		mHandler.postDelayed(hideScaleSearchProgressDialogOnRequestTimeOut, milliseconds);
	}

	/**
	 * Search timeout. It hides the progress and, if no SBF75 candidate was collected and no
	 * not-found dialog is open, shows that dialog. Only onSBF70ScaleFound fills the candidate
	 * list, so an SBF76 or SBF77 search that reaches this timeout also gets the dialog.
	 */
	private Runnable hideScaleSearchProgressDialogOnRequestTimeOut = new Runnable() {

		@Override
		public void run() {
			if (progressBarLayout != null && progressBarLayout.getVisibility() == View.VISIBLE)
				progressBarLayout.setVisibility(View.GONE);
			if (allDevicesForSelectedCategory.size() == 0 && !isAlertDialogVisible) {
				showDialogAfterScanningScale();
			}
		}
	};

	/**
	 * Upserts by device address. A known address gets its device, RSSI and advertisement record
	 * refreshed; a new address is appended. Example: events for address A, then A again, then B
	 * leave two entries, with A holding the second RSSI. The outer size check only lets the empty
	 * case append at once.
	 */
	@Subscribe
	public void onScaleDeviceFound(ScaleDeviceFound scaleDeviceFound) {

		boolean isNewScale = true;
		if (scannedDeviceInfo.size() > 0) {
			isNewScale = true;
			for (BF800ScannedDeviceInfo list_scannedDeviceInfo : scannedDeviceInfo) {
				if (list_scannedDeviceInfo.getDevice().getAddress().equals((scaleDeviceFound.getDevice().getAddress()))) {
					list_scannedDeviceInfo.setDevice(scaleDeviceFound.getDevice());
					list_scannedDeviceInfo.setRssi(scaleDeviceFound.getRssi());
					list_scannedDeviceInfo.setAdvertisementRecords(scaleDeviceFound.getAdvertisementRecord());
					isNewScale = false;
					break;
				}
			}
			if (isNewScale) {
				BF800ScannedDeviceInfo bFScannedDeviceInfo = new BF800ScannedDeviceInfo();
				bFScannedDeviceInfo.setDevice(scaleDeviceFound.getDevice());
				bFScannedDeviceInfo.setRssi(scaleDeviceFound.getRssi());
				bFScannedDeviceInfo.setAdvertisementRecords(scaleDeviceFound.getAdvertisementRecord());
				scannedDeviceInfo.add(bFScannedDeviceInfo);
			}
		} else {
			BF800ScannedDeviceInfo bFScannedDeviceInfo = new BF800ScannedDeviceInfo();
			bFScannedDeviceInfo.setDevice(scaleDeviceFound.getDevice());
			bFScannedDeviceInfo.setRssi(scaleDeviceFound.getRssi());
			bFScannedDeviceInfo.setAdvertisementRecords(scaleDeviceFound.getAdvertisementRecord());
			scannedDeviceInfo.add(bFScannedDeviceInfo);
		}
	}


	/*
	 * onSBF70ScaleFound
	 */
	@Subscribe
	public void onSBF70ScaleFound(SBF70ScaleFound scaleFound) {
		// Bus events can arrive on a background thread, so the list and view work runs on the UI
		// thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The candidates are rebuilt from in-range SBF75 entries on every event, so scales
				// that go out of range drop out.
				allDevicesForSelectedCategory.clear();
				allDevicesForSelectedCategory.addAll(getDeviceListByDeviceId(Enumeration.HealthForYouDeviceId.SBF75.getValue()));
				if (allDevicesForSelectedCategory.size() > 0) {
					if (progressBarLayout != null && progressBarLayout.getVisibility() == View.VISIBLE && tvDialogText != null) {
						tvDialogText.setText(getResources().getString(R.string.GL50_Connecting));
					}
					if (alertDialog != null && alertDialog.isShowing()) {
						alertDialog.cancel();
					}

					// The list is sorted by descending RSSI, so element 0 is the strongest scale.
					// The loop looks for the scan result whose address equals that entry's udid.
					// It stops at the first match and connects only if that scale is trusted and
					// in range. Example: RSSI -80 and -55 put the -55 scale first.
					for (BF800ScannedDeviceInfo scanned_Device : scannedDeviceInfo) {
						Collections.sort(allDevicesForSelectedCategory, new ScaleRssiComparator());
						if (allDevicesForSelectedCategory.size() >= 0 && scanned_Device.getDevice().getAddress().equals(allDevicesForSelectedCategory.get(0).getUdid())) {
							DeviceClientRelationship trustedDeviceClientRelationshipForUserId = allDevicesForSelectedCategory.get(0);
							if (trustedDeviceClientRelationshipForUserId.isTrusted() && trustedDeviceClientRelationshipForUserId.isInRange()) {
								// Copies the udid, name and measurement counters into the global
								// SBF75 configuration, creating it on first use, before
								// connecting. A 60 s timeout hides the progress if the user list
								// never arrives.
								if (Constants.BF800DeviceConfiguration == null) {
									Constants.BF800DeviceConfiguration = new DeviceClientRelationship();
								}
								Constants.BF800DeviceConfiguration.setUdid(trustedDeviceClientRelationshipForUserId.getUdid());
								Constants.BF800DeviceConfiguration.setDeviceName(trustedDeviceClientRelationshipForUserId.getDeviceName());
								Constants.BF800DeviceConfiguration.setUnknownMeasurementCounts(trustedDeviceClientRelationshipForUserId.getUnknownMeasurementCounts());
								Constants.BF800DeviceConfiguration.setMeasurementExists(trustedDeviceClientRelationshipForUserId.isMeasurementExists());
								lastUdid = trustedDeviceClientRelationshipForUserId.getUdid();
								mBleApi.forceConnect(scanned_Device.getDevice());
								mHandler.postDelayed(hideProgressBarOnRequestTimeOut, 60000);
							}
							break;
						}
					}
				}
			}
		});
	}


	/*
	 * onDeviceDisconnected
	 */
	@Subscribe
	public void onDeviceDisconnected(Bf800DeviceDisconnected deviceDisconnected) {
		// Losing the SBF75 link hides the progress, records the loss in
		// Constants.isConnectionLostSBF75 and closes the screen. onResume reads the same flag.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					mHandler.removeCallbacks(hideProgressBarOnRequestTimeOut);
				} catch (Exception ex) {
				}
				if (progressBarLayout != null && progressBarLayout.getVisibility() == View.VISIBLE) {
					progressBarLayout.setVisibility(View.GONE);
				}
				Constants.isConnectionLostSBF75 = true;
				finish();
			}
		});
	}

	/*
	 * onDeviceDisconnect
	 */
	@Subscribe
	public void onDeviceDisconnect(DeviceDisconnected deviceDisconnected) {
		// A plain disconnect restarts the SBF75 scan instead of closing the screen, so the found
		// events can connect again.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (mBleApi != null) {
					mBleApi.startScanning();
				}
			}
		});
	}

	/*
	 * onUserDeleted
	 */
	@Subscribe
	public void onUserDeleted(UserDeleted userDeleted) {
		// Reply to BleApi.deleteUser. It marks the current SBF75 user deleted in the database,
		// removes it from the device's user list and replaces it with an empty object. It then
		// forgets the scale and leaves the screen (isBack = true). Nothing happens when no current
		// user is cached.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (Constants.currentBF800User != null) {
					Constants.currentBF800User.setDeleted(true);
					Log.d(TAG, "User Deleted :" + Constants.currentBF800User.getUuid());
					deviceDataHelper.updateDeviceClientDetails(Constants.currentBF800User);
					Constants.BF800DeviceConfiguration.getUsersOnDevices().remove(Constants.currentBF800User);
					Constants.currentBF800User = new DeviceClientDetails();
					Log.d(TAG, "New User:" + Constants.currentBF800User.getUuid());

					removeDeviceFromTrustedList(true);
				}
			}
		});
	}

	@Subscribe
	public void onConnectionCompleted(BF800ConnectionCompleted connectionCompleted) {
		// Only logged. Settings are revealed by onGetUsersList, not by the connection event.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				log.debug(TAG + " onConnectionCompleted => SBF75");
			}
		});
	}

	/*
	 * onGetUsersList
	 */
	@Subscribe
	public void onGetUsersList(GetUsersList getUserList) {
		// The loop only logs each user and stops at the first selected one; it does not change
		// what follows.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				List<DeviceClientDetails> listUsersOnDevices = Constants.BF800DeviceConfiguration.getUsersOnDevices();
				for (DeviceClientDetails device : listUsersOnDevices) {
					Log.d(TAG, "OnGetUsersList-> Initial :" + device.getInitial() + ", isSelcted: " + device.IsSelected());
					if (device.IsSelected()) {
						break;
					}
				}
				// An empty user list opens user settings in mode 1 and closes this screen.
				// Otherwise the connection timeout is cancelled, the progress hidden and the
				// settings shown.
				if (listUsersOnDevices != null && listUsersOnDevices.size() == 0) {
					Intent intent = new Intent(ScaleSettingsScreenActivity.this, Bf800UserSettings.class);
					intent.putExtra("mode", 1);
					startActivity(intent);
					finish();
				} else {

					try {
						mHandler.removeCallbacks(hideProgressBarOnRequestTimeOut);
					} catch (Exception ex) {
					}
					if (progressBarLayout != null && progressBarLayout.getVisibility() == View.VISIBLE) {
						progressBarLayout.setVisibility(View.GONE);
					}
					ll_scaleSettings.setVisibility(View.VISIBLE);
				}

			}
		});
	}

	/**
	 * Filters the shared scale list by device id and the in-range flag into a new list. Callers
	 * can clear or sort the result without touching BleApi.allScaleList.
	 */
	private ArrayList<DeviceClientRelationship> getDeviceListByDeviceId(int deviceId)
	{
		ArrayList<DeviceClientRelationship> allScaleList1 = new ArrayList<DeviceClientRelationship>();
		for (DeviceClientRelationship deviceClientRelationship : BleApi.allScaleList) {
			if (deviceClientRelationship.getDeviceId() == deviceId && deviceClientRelationship.isInRange()) {
				allScaleList1.add(deviceClientRelationship);
			}
		}

		return allScaleList1;
	}

	/**
	 * Not-found dialog. For SBF76 or SBF77, OK tells the service to disconnect in the background,
	 * destroys the old scanning task and starts a new 40 s search. For SBF75, OK only closes the
	 * dialog. Cancelling restarts the progress when still no candidate has been found.
	 */
	private void showDialogAfterScanningScale() {
		isAlertDialogVisible = true;
		String message = getResources().getString(R.string.Scale_Pairing_Alert_Message1) + getResources().getString(R.string.Scale_Pairing_Alert_Message2);
		message += getResources().getString(R.string.Scale_Pairing_Alert_Message3);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getResources().getString(R.string.Scale_Pairing_Alert_Header));
		builder.setMessage(message);
		builder.setNeutralButton(getResources().getString(R.string.Btn_Ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (alertDialog != null) {
					alertDialog.dismiss();
				}
				isAlertDialogVisible = false;
				// Two separate ifs, but a scale name matches at most one of them.
				if ("SBF76".equalsIgnoreCase(BleConstants.currentScaleName)) {
					disconnectSBF76();
					dismissDialog();
					showScaleSearchingProgressDialog();
					TabbedActivity.destroyAsyncTask(connectAndReadDataSBF76Scale);
					connectAndReadDataSBF76Scale = new ConnectAndReadDataSBF76Scale("scale_scanning");
					connectAndReadDataSBF76Scale.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				}

				if ("SBF77".equalsIgnoreCase(BleConstants.currentScaleName)) {
					disconnectSBF77();
					dismissDialog();
					showScaleSearchingProgressDialog();
					TabbedActivity.destroyAsyncTask(connectAndReadDataSBF77Scale);
					connectAndReadDataSBF77Scale = new ConnectAndReadDataSBF77Scale("scale_scanning");
					connectAndReadDataSBF77Scale.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				}

			}
		});
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				isAlertDialogVisible = false;
				if (allDevicesForSelectedCategory.size() == 0) {
					showScaleSearchingProgressDialog();
				}

			}
		});
		// Any older dialog is dismissed before the field is replaced, so only one dialog stays on
		// screen.
		if (alertDialog != null && alertDialog.isShowing()) {
			alertDialog.dismiss();
		}

		alertDialog = builder.create();
		alertDialog.show();
	}

	/**
	 * Connection timeout for SBF75, posted 60 s after forceConnect. It only hides the progress,
	 * unlike the search timeout, which can also open the not-found dialog.
	 */
	private Runnable hideProgressBarOnRequestTimeOut = new Runnable() {

		@Override
		public void run() {
			if (progressBarLayout != null && progressBarLayout.getVisibility() == View.VISIBLE) {
				progressBarLayout.setVisibility(View.GONE);
			}
		}
	};

	/**
	 * Orders by RSSI from high to low by comparing rhs first. Example: compare(entry -80, entry
	 * -55) returns Integer.compare(-55, -80) = 1, so the -55 entry sorts first.
	 */
	public class ScaleRssiComparator implements Comparator<DeviceClientRelationship> {

		@Override
		public int compare(DeviceClientRelationship lhs, DeviceClientRelationship rhs) {
			return Integer.compare(rhs.getRssi(), lhs.getRssi());
		}
	}

	/**
	 * Sends BackgroundDisconnect only when the cached SBF76 configuration exists and is trusted.
	 * Exceptions are logged and not thrown, so the not-found retry can still restart the search.
	 */
	private void disconnectSBF76() {
		try {
			log.debug(TAG + " disconnectSBF76 Disconnect Callled : Constants.SBF76DeviceConfiguration => " + Constants.SBF76DeviceConfiguration);
			if (Constants.SBF76DeviceConfiguration != null && Constants.SBF76DeviceConfiguration.isTrusted()) {
				Intent service = new Intent(this, SBF76ScaleService.class);
				service.putExtra("BackgroundDisconnect", true);
				startService(service);
			}
		} catch (Exception e) {
			log.error(TAG + "_disconnectSBF76", e);
		}
	}

	/**
	 * SBF77 twin of disconnectSBF76, with the same trusted check and error logging.
	 */
	private void disconnectSBF77() {
		try {
			log.debug(TAG + " disconnectSBF77 Disconnect Callled : Constants.SBF771DeviceConfiguration => " + Constants.SBF77DeviceConfiguration);
			if (Constants.SBF77DeviceConfiguration != null && Constants.SBF77DeviceConfiguration.isTrusted()) {
				Intent service = new Intent(this, SBF77ScaleService.class);
				service.putExtra("BackgroundDisconnect", true);
				startService(service);
			}
		} catch (Exception e) {
			log.error(TAG + "_disconnectSBF77", e);
		}
	}


	/**
	 * Builds the three-button remove dialog. When the open scale is not connected, the remove-only
	 * button is relabelled OK, the delete-and-remove button is hidden and the removal message text
	 * is set. Otherwise the layout's default texts stand.
	 */
	public void removeDevice() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		View remove_alertView = getLayoutInflater().inflate(com.gardedex.connect.HealthForYou.R.layout.alert_scale_remove, null);
		builder.setView(remove_alertView);
		TextView tvRemoveDevice_Message = (TextView) remove_alertView.findViewById(com.gardedex.connect.HealthForYou.R.id.Remove_Message);
		TextView tvRemoveDevice_OK = (TextView) remove_alertView.findViewById(com.gardedex.connect.HealthForYou.R.id.ok);
		TextView tvRemoveDevice_Remove = (TextView) remove_alertView.findViewById(com.gardedex.connect.HealthForYou.R.id.remove_only);
		TextView tvRemoveDevice_cancel = (TextView) remove_alertView.findViewById(com.gardedex.connect.HealthForYou.R.id.cancel);
		if (("SBF75".equalsIgnoreCase(BleConstants.currentScaleName) && !BleConstants.mIsScaleConnected)
				|| ("SBF77".equalsIgnoreCase(BleConstants.currentScaleName) && !SBF77ScaleService.isConnected)
				|| ("SBF76".equalsIgnoreCase(BleConstants.currentScaleName) && !SBF76ScaleService.isConnected)) {
			tvRemoveDevice_Remove.setText(getResources().getString(R.string.Btn_Ok));
			tvRemoveDevice_OK.setVisibility(View.GONE);
			tvRemoveDevice_Message.setText(getResources().getString(com.gardedex.connect.HealthForYou.R.string.Scale_dialog_removeMsg));
		}

		//  User will remove the current user from HealthForYou and Bleutooth and that will change the trusted status to false
		tvRemoveDevice_OK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				log.debug(TAG + " Delete and Remove Device Called for scale => " + BleConstants.currentScaleName);
				if (searchingForScaleDialog != null && searchingForScaleDialog.isVisible()) {
					searchingForScaleDialog.dismiss();
				}
				// A fresh instance is taken after any visible one has been closed, so at most one
				// wait dialog is showing.
				searchingForScaleDialog = SearchingForScaleDialog.getInstance();
				if (alertDialog != null && alertDialog.isShowing()) {
					alertDialog.dismiss();
				}

				searchingForScaleDialog.setCancelable(false);
				searchingForScaleDialog.setMessage(getResources().getString(R.string.login_dialog_desc));
				searchingForScaleDialog.show(getFragmentManager(), TAG);
				deleteUserFromScale();
				if ("SBF76".equalsIgnoreCase(BleConstants.currentScaleName)) {
					removeScaleUserFromApplication();
					clearSBF76Pref();
				} else if ("SBF77".equalsIgnoreCase(BleConstants.currentScaleName)) {
					removeScaleUserFromApplication();
					clearSBF77Pref();
				} else {
					// While connected, SBF75 keeps its cached configuration and user (false) so
					// onUserDeleted can still update them. When offline they are cleared at once.
					removeScaleUserFromApplicationSBF75(!BleConstants.mIsScaleConnected);
				}
				if ((("SBF75".equalsIgnoreCase(BleConstants.currentScaleName) && !BleConstants.mIsScaleConnected)
						|| ("SBF77".equalsIgnoreCase(BleConstants.currentScaleName) && !SBF77ScaleService.isConnected)
						|| ("SBF76".equalsIgnoreCase(BleConstants.currentScaleName) && !SBF76ScaleService.isConnected))
						&& searchingForScaleDialog != null) {
					searchingForScaleDialog.dismiss();
					onBackPressed();
				}
			}
		});

		alertDialog = builder.create();

		// Shown only while the activity is alive. Showing a dialog on a finishing or destroyed
		// window can throw.
		if (alertDialog != null && !ScaleSettingsScreenActivity.this.isFinishing() && !ScaleSettingsScreenActivity.this.isDestroyed()) {
			alertDialog.show();
		}

		// Removes only the pairing and sends no user delete. SBF76/SBF77 ask the service to
		// disconnect, remove the bond and stop scanning; the records are marked deleted and the
		// stored MAC is cleared. SBF75 is untrusted and forgotten. Errors are logged and the
		// screen stays open, because onBackPressed is skipped.
		tvRemoveDevice_Remove.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				log.debug(TAG + " Remove Device Called for scale => SBF75");
				Log.d(TAG, " Remove Device Called for scale => SBF75");
				try {
					if ("SBF76".equalsIgnoreCase(BleConstants.currentScaleName)) {
						disconnectRemoveSBF76();
						sharedPreferences.edit().putString("SBF76MACAddress", null).apply();
						sharedPreferences.edit().putBoolean("isSBF76DisconnectedButAdded", false).apply();
						if (alertDialog != null && alertDialog.isShowing()) {
							alertDialog.dismiss();
						}
					} else if ("SBF77".equalsIgnoreCase(BleConstants.currentScaleName)) {
						disconnectRemoveSBF77();
						sharedPreferences.edit().putString("SBF77MACAddress", null).apply();
						sharedPreferences.edit().putBoolean("isSBF77DisconnectedButAdded", false).apply();
						if (alertDialog != null && alertDialog.isShowing()) {
							alertDialog.dismiss();
						}

					} else {
						removeDeviceFromTrustedList(false);
						removeScaleUserFromApplicationSBF75(true);
					}
					onBackPressed();
				} catch (Exception e) {
					log.error(TAG + " Remove Device Called for scale => :error in remove device from trusted list.", e);
					Log.e(TAG, " Remove Device Called for scale => :error in remove device from trusted list.", e);
				}
			}
		});

		tvRemoveDevice_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (alertDialog != null && alertDialog.isShowing()) {
					alertDialog.dismiss();
				}
			}
		});
	}

	/**
	 * Marks the records deleted before the service starts and clears the cache afterwards.
	 * removeScaleUserFromApplication reads the cached configuration that clearSBF76Pref sets to
	 * null.
	 */
	private void disconnectRemoveSBF76() {
		Intent service = new Intent(this, SBF76ScaleService.class);
		service.putExtra("DisconnectRemoveBondStopScanning", true);
		removeScaleUserFromApplication();
		startService(service);
		clearSBF76Pref();
	}

	/**
	 * SBF77 twin with the same order: database update, service command, then cache clear.
	 */
	private void disconnectRemoveSBF77() {
		Intent service = new Intent(this, SBF77ScaleService.class);
		service.putExtra("DisconnectRemoveBondStopScanning", true);
		removeScaleUserFromApplication();
		startService(service);
		clearSBF77Pref();
	}

	/**
	 * Soft-deletes the open scale's relationship and user: both are untrusted or flagged deleted
	 * and written back. A cached object that is null, has no source or has id 0 is first reloaded
	 * by user id and device type. Example: id 0 triggers a reload; id 12 with a source is used as
	 * is. Any name other than SBF76 takes the SBF77 branch.
	 */
	private void removeScaleUserFromApplication() {
		if ("SBF76".equalsIgnoreCase(BleConstants.currentScaleName)) {
			if (Constants.SBF76DeviceConfiguration == null || TextUtils.isEmpty(Constants.SBF76DeviceConfiguration.getSource()) || Constants.SBF76DeviceConfiguration.getId() == 0) {
				Constants.SBF76DeviceConfiguration = deviceDataHelper.getDeviceClientRelationshipForUserId(Constants.USER_ID, Enumeration.HealthForYouDeviceId.SBF76.getValue());
			}
			if (Constants.SBF76DeviceConfiguration != null) {
				Constants.SBF76DeviceConfiguration.setTrusted(false);
				Constants.SBF76DeviceConfiguration.setIsDeleted(true);
				log.debug(TAG + "updateDeviceClientRelationship of SBF76 from removeScaleUserFromApplication :" + deviceDataHelper.updateDeviceClientRelationship(Constants.SBF76DeviceConfiguration));

				if (Constants.currentSBF76User == null || TextUtils.isEmpty(Constants.currentSBF76User.getSource()) || Constants.currentSBF76User.getId() == 0) {
					Constants.currentSBF76User = deviceDataHelper.getDeviceClientDetailsOnRelationshipId(Constants.SBF76DeviceConfiguration.getId());
				}
				if (Constants.currentSBF76User != null) {
					Constants.currentSBF76User.setDeleted(true);
					log.debug(TAG + "updateDeviceClientDetails of SBF76 from removeScaleUserFromApplication :" + deviceDataHelper.updateDeviceClientDetails(Constants.currentSBF76User));
				}
			}
		}
		else {
			if (Constants.SBF77DeviceConfiguration == null || TextUtils.isEmpty(Constants.SBF77DeviceConfiguration.getSource()) || Constants.SBF77DeviceConfiguration.getId() == 0) {
				Constants.SBF77DeviceConfiguration = deviceDataHelper.getDeviceClientRelationshipForUserId(Constants.USER_ID, Enumeration.HealthForYouDeviceId.SBF77.getValue());
			}
			if (Constants.SBF77DeviceConfiguration != null) {
				Constants.SBF77DeviceConfiguration.setTrusted(false);
				Constants.SBF77DeviceConfiguration.setIsDeleted(true);
				log.debug(TAG + "updateDeviceClientRelationship of SBF77 from removeScaleUserFromApplication :" + deviceDataHelper.updateDeviceClientRelationship(Constants.SBF77DeviceConfiguration));

				if (Constants.currentSBF77User == null || TextUtils.isEmpty(Constants.currentSBF77User.getSource()) || Constants.currentSBF77User.getId() == 0) {
					Constants.currentSBF77User = deviceDataHelper.getDeviceClientDetailsOnRelationshipId(Constants.SBF77DeviceConfiguration.getId());
				}
				if (Constants.currentSBF77User != null) {
					Constants.currentSBF77User.setDeleted(true);
					log.debug(TAG + "updateDeviceClientDetails of SBF77 from removeScaleUserFromApplication :" + deviceDataHelper.updateDeviceClientDetails(Constants.currentSBF77User));
				}
			}
		}
		Utilities.checkAddedBluetoothDevices();
	}

	/**
	 * Clears the SBF76 cache, the stored MAC and the disconnected-but-added flag, so the next
	 * onCreate finds no SBF76 MAC.
	 */
	private void clearSBF76Pref() {
		Constants.SBF76DeviceConfiguration = null;
		Constants.currentSBF76User = null;
		sharedPreferences.edit().putString("SBF76MACAddress", null).apply();
		sharedPreferences.edit().putBoolean("isSBF76DisconnectedButAdded", false).apply();
	}

	/**
	 * SBF77 counterpart of clearSBF76Pref, clearing the SBF77 cache, MAC and flag.
	 */
	private void clearSBF77Pref() {
		Constants.SBF77DeviceConfiguration = null;
		Constants.currentSBF77User = null;
		sharedPreferences.edit().putString("SBF77MACAddress", null).apply();
		sharedPreferences.edit().putBoolean("isSBF77DisconnectedButAdded", false).apply();
	}

	/**
	 * The same soft delete for SBF75. clearSbf75Cache decides whether the cached configuration and
	 * user are set to null afterwards. The last connected scale name and MAC are cleared from
	 * preferences on every call.
	 */
	private void removeScaleUserFromApplicationSBF75(boolean clearSbf75Cache) {
		if (Constants.BF800DeviceConfiguration == null || TextUtils.isEmpty(Constants.BF800DeviceConfiguration.getSource()) || Constants.BF800DeviceConfiguration.getId() == 0) {
			Constants.BF800DeviceConfiguration = deviceDataHelper.getDeviceClientRelationshipForUserId(Constants.USER_ID,
					Enumeration.HealthForYouDeviceId.SBF75.getValue());
		}
		if (Constants.BF800DeviceConfiguration != null) {
			Constants.BF800DeviceConfiguration.setTrusted(false);
			Constants.BF800DeviceConfiguration.setIsDeleted(true);
			deviceDataHelper.updateDeviceClientRelationship(Constants.BF800DeviceConfiguration);
			if (Constants.currentBF800User == null || TextUtils.isEmpty(Constants.currentBF800User.getSource()) || Constants.currentBF800User.getId() == 0) {
				Constants.currentBF800User = deviceDataHelper.getDeviceClientDetailsOnRelationshipId(Constants.BF800DeviceConfiguration.getId());
			}

			if (Constants.currentBF800User != null) {
				Constants.currentBF800User.setDeleted(true);
				deviceDataHelper.updateDeviceClientDetails(Constants.currentBF800User);
			}
		}
		if (clearSbf75Cache) {
			Constants.BF800DeviceConfiguration = null;
			Constants.currentBF800User = null;
		}

		sharedPreferences.edit().putString("LastConnectedScaleName", null).apply();
		sharedPreferences.edit().putString("LastConnectedScaleMac", null).apply();
	}

	private void deleteUserFromScale()
	{
		// Connected with a known user: DeleteUser is sent with the user's index and consent code,
		// and the delete reply broadcast finishes the flow. Otherwise the service is told to
		// disconnect, remove the bond and stop scanning. In both cases the cached user count drops
		// by one.
		if ("SBF76".equalsIgnoreCase(BleConstants.currentScaleName))
		{
			BleUtilities.writeDetailLogs(this, "Detailed Logs : deleteUserFromScale : " + BleConstants.currentScaleName, " Constants.currentSBF76User " + Constants.currentSBF76User +  ", SBF76ScaleService.isConnected: " + SBF76ScaleService.isConnected, 1, true);
			log.debug(TAG + " deleteUserFromScale " + BleConstants.currentScaleName +  " isConnected: " + SBF76ScaleService.isConnected + ", currentSBF76User " + Constants.currentSBF76User);
			Intent service = new Intent(this, SBF76ScaleService.class);
			if (Constants.currentSBF76User != null && SBF76ScaleService.isConnected)
			{
				service.putExtra("UserIndex", Constants.currentSBF76User.getUserIndex());
				service.putExtra("ConsentCode", Constants.currentSBF76User.getConsentCode());
				service.putExtra("DeleteUser", true);
			} else
			{
				service.putExtra("DisconnectRemoveBondStopScanning", true);
			}
			startService(service);
			if (Constants.SBF76DeviceConfiguration != null)
			{
				Constants.SBF76DeviceConfiguration.setNoOfUsers(Constants.SBF76DeviceConfiguration.getNoOfUsers() - 1);
			}
		} else if ("SBF77".equalsIgnoreCase(BleConstants.currentScaleName))
		{
			BleUtilities.writeDetailLogs(this, "Detailed Logs : deleteUserFromScale : " + BleConstants.currentScaleName, " Constants.currentSBF77User " + Constants.currentSBF77User + ", SBF77ScaleService.isConnected: " + SBF77ScaleService.isConnected, 1, true);
			log.debug(TAG + " deleteUserFromScale " + BleConstants.currentScaleName + " isConnected: " + SBF77ScaleService.isConnected + ", currentSBF77User " + Constants.currentSBF77User);
			Intent service = new Intent(this, SBF77ScaleService.class);
			if (Constants.currentSBF77User != null && SBF77ScaleService.isConnected)
			{
				service.putExtra("UserIndex", Constants.currentSBF77User.getUserIndex());
				service.putExtra("ConsentCode", Constants.currentSBF77User.getConsentCode());
				service.putExtra("DeleteUser", true);
			} else
			{
				service.putExtra("DisconnectRemoveBondStopScanning", true);
			}
			startService(service);
			if (Constants.SBF77DeviceConfiguration != null)
			{
				Constants.SBF77DeviceConfiguration.setNoOfUsers(Constants.SBF77DeviceConfiguration.getNoOfUsers() - 1);
			}
		}
		else {
			// SBF75 deletes by the user's uuid through BleApi; the reply arrives as the
			// UserDeleted event. The user count drops even without a current user.
			if (Constants.currentBF800User != null && mBleApi != null)
			{
				log.debug(TAG + " deleteUserFromScale " + BleConstants.currentScaleName + "= " + mBleApi.deleteUser(Constants.currentBF800User.getUuid()));
			}
			if (Constants.BF800DeviceConfiguration != null)
			{
				Constants.BF800DeviceConfiguration.setNoOfUsers(Constants.BF800DeviceConfiguration.getNoOfUsers() - 1);
			}
		}
	}

	/**
	 * Forgets the SBF75 scale. It disconnects, stops scanning and sets transfer mode to 0. If the
	 * scale was trusted, it is removed from BleApi's trusted list and from the database and marked
	 * untrusted. Every cached scale is unchecked, both dialogs are closed, and with isBack the
	 * screen is left.
	 */
	private void removeDeviceFromTrustedList(boolean isBack) {
		if (mBleApi != null) {
			mBleApi.disconnectDevice(true);
			mBleApi.stopScanning();
			mBleApi.setScaleDataTransferMode(0);
		}

		if (Constants.BF800DeviceConfiguration != null && Constants.BF800DeviceConfiguration.isTrusted()) {
			if (mBleApi != null) {
				mBleApi.removeFromTrustedList(Constants.BF800DeviceConfiguration.getDeviceName(), Constants.BF800DeviceConfiguration.getUdid());
			}

			log.debug(TAG + "removeTrustedDeviceClientRelationshipForUserId of SBF75 from removeDeviceFromTrustedList :" + deviceDataHelper.removeTrustedDeviceClientRelationshipForUserId(Constants.USER_ID,
					Constants.BF800DeviceConfiguration.getUdid()));
			Constants.BF800DeviceConfiguration.setTrusted(false);

		}

		for (DeviceClientRelationship device : BleApi.allScaleList) {
			device.setChecked(false);
		}

		if (mBleApi != null) {
			mBleApi.forceDisconnect();
		}
		Utilities.checkAddedBluetoothDevices();
		if (alertDialog != null && alertDialog.isShowing()) {
			alertDialog.dismiss();
		}
		if (searchingForScaleDialog != null && searchingForScaleDialog.isVisible()) {
			searchingForScaleDialog.dismiss();
		}
		if (isBack) {
			onBackPressed();
		}
	}

	@Override
	public void onBackPressed() {
		// super is not called; the screen closes through finish. For SBF75 the scan is stopped
		// before finishing.
		if (!"SBF76".equalsIgnoreCase(BleConstants.currentScaleName) && !"SBF77".equalsIgnoreCase(BleConstants.currentScaleName)) {
			if (mBleApi != null) {
				mBleApi.stopScanning();
				finish();
			}
		} else {
			finish();
		}
	}

	@Override
	protected void onReceiverReceive(Context context, Intent intent) {
		// Adds nothing to the base handling. Scale broadcasts are handled in receiverSBF76 and
		// receiverSBF77.
		super.onReceiverReceive(context, intent);
	}

	// Requests the database change increment from the SBF76 scale
	private void readDatabaseChangeIncrement() {
		// The answer arrives as RECEIVED_DatabaseChangedIncrement, which reads the unit and calls
		// checkDatabaseChangIncrement.
		Intent intent = new Intent(this, SBF76ScaleService.class);
		intent.putExtra("ReadDbInc", true);
		startService(intent);
	}

	// Requests the database change increment from the SBF77 scale
	private void readDatabaseChangeIncrementSBF77() {
		// The answer arrives as RECEIVED_SBF77_DatabaseChangedIncrement, which runs the same steps
		// for SBF77.
		Intent intent = new Intent(this, SBF77ScaleService.class);
		intent.putExtra("ReadDbInc", true);
		startService(intent);
	}
	/* Checks for DatabaseChang Increaments and if any user Data has Non matched call showScaleUserDataMismatch */
	private void checkDatabaseChangIncrement() {
		// -1 from the service counts as no value, so no dialog opens. A different value opens the
		// mismatch dialog with the scale's number. Example: stored 3, received 5 shows the dialog
		// with 5, and update-app stores 5; received -1 does nothing. Any name other than SBF76
		// takes the SBF77 path.
		int receivedDbValue;
		if ("SBF76".equalsIgnoreCase(BleConstants.currentScaleName)) {
			if (Constants.currentSBF76User.getDatabaseChangeIncrement() != SBF76ScaleService.receivedDatabaseChangedIncrement
					&& SBF76ScaleService.receivedDatabaseChangedIncrement != -1) {
				receivedDbValue = (int) SBF76ScaleService.receivedDatabaseChangedIncrement;
				showScaleUserDataMismatch(receivedDbValue);
			}
		} else {
			if (Constants.currentSBF77User.getDatabaseChangeIncrement() != SBF77ScaleService.receivedDatabaseChangedIncrement
					&& SBF77ScaleService.receivedDatabaseChangedIncrement != -1) {
				receivedDbValue = (int) SBF77ScaleService.receivedDatabaseChangedIncrement;
				showScaleUserDataMismatchSBF77(receivedDbValue);
			}
		}
	}

	/**
	 * Sends the current SBF76 profile and does nothing without a current user. App gender 1
	 * becomes 0 on the scale and any other value becomes 1, the reverse of
	 * setScaleCurrentUserData. If the birth date does not parse, the error is logged, the
	 * Year/Month/Day extras are left out and the rest is still sent.
	 */
	private void writeUserData() {
		if (Constants.currentSBF76User == null) {
			return;
		}
		Intent scaleService = new Intent(this, SBF76ScaleService.class);
		scaleService.putExtra("writeUserData", true);
		int gender = 0;
		if (Constants.currentSBF76User.getGender() == 1) {
			gender = 0;
		} else {
			gender = 1;
		}

		scaleService.putExtra("Gender", gender);
		scaleService.putExtra("Height", Constants.currentSBF76User.getHeight());
		scaleService.putExtra("ActivityLevel", Constants.currentSBF76User.getActivityLevel());
		scaleService.putExtra("UserInitial", Constants.currentSBF76User.getInitial());
		// Example: "1985-04-09T00:00:00.000" gives Year "1985", Month "04" and Day "09" as
		// strings.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
		try {
			String year, month, day;
			Date date = sdf.parse(Constants.currentSBF76User.getDob());
			year = new SimpleDateFormat("yyyy").format(date);
			month = new SimpleDateFormat("MM").format(date);
			day = new SimpleDateFormat("dd").format(date);

			scaleService.putExtra("Year", year);
			scaleService.putExtra("Month", month);
			scaleService.putExtra("Day", day);

		} catch (Exception ex) {
			log.error(TAG + " BroadcastReceiver:onReceive:2 updateScaleUserData SRBF1", ex);
		}

		scaleService.putExtra("DatabaseChangeIncrement", Constants.currentSBF76User.getDatabaseChangeIncrement());
		startService(scaleService);

	}

	/**
	 * SBF77 twin of writeUserData, with the same gender swap and date split, sent to
	 * SBF77ScaleService.
	 */
	private void writeUserDataSBF77() {
		if (Constants.currentSBF77User == null) {
			return;
		}
		Intent scaleService = new Intent(this, SBF77ScaleService.class);
		scaleService.putExtra("writeUserData", true);
		int gender = 0;
		if (Constants.currentSBF77User.getGender() == 1) {
			gender = 0;
		} else {
			gender = 1;
		}

		scaleService.putExtra("Gender", gender);
		scaleService.putExtra("Height", Constants.currentSBF77User.getHeight());
		scaleService.putExtra("ActivityLevel", Constants.currentSBF77User.getActivityLevel());
		scaleService.putExtra("UserInitial", Constants.currentSBF77User.getInitial());
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
		try {
			String year, month, day;
			Date date = sdf.parse(Constants.currentSBF77User.getDob());
			year = new SimpleDateFormat("yyyy").format(date);
			month = new SimpleDateFormat("MM").format(date);
			day = new SimpleDateFormat("dd").format(date);

			scaleService.putExtra("Year", year);
			scaleService.putExtra("Month", month);
			scaleService.putExtra("Day", day);

		} catch (Exception ex) {
			log.error(TAG + " BroadcastReceiver:onReceive:2 updateScaleUserData SRBF1", ex);
		}

		scaleService.putExtra("DatabaseChangeIncrement", Constants.currentSBF77User.getDatabaseChangeIncrement());
		startService(scaleService);

	}

	/**
	 * Maps the stored detection setting to limits: sensitive writes 2.0 kg and 2.0 %, normal
	 * writes 3.0 and 22.0, generous writes 4.0 and 22.0. Any other value writes nothing.
	 */
	private void checkAndWriteWeightThreshold(int databaseWeightThreshold) {
		if (databaseWeightThreshold == WeightThreshold.UD_Sensitive_SBF76.getValue()) {
			writeLimitInSBF76(2.0, 2.0);
		} else if (databaseWeightThreshold == WeightThreshold.UD_Normal_SBF76.getValue()) {
			writeLimitInSBF76(3.0, 22.0);
		} else if (databaseWeightThreshold == WeightThreshold.UD_Generous_SBF76.getValue()) {
			writeLimitInSBF76(4.0, 22.0);
		}
	}

	/**
	 * Same mapping for SBF77, using the SBF77 enum values and writeLimitInSBF77.
	 */
	private void checkAndWriteWeightThresholdSBF77(int databaseWeightThreshold) {
		if (databaseWeightThreshold == WeightThreshold.UD_Sensitive_SBF77.getValue()) {
			writeLimitInSBF77(2.0, 2.0);
		} else if (databaseWeightThreshold == WeightThreshold.UD_Normal_SBF77.getValue()) {
			writeLimitInSBF77(3.0, 22.0);
		} else if (databaseWeightThreshold == WeightThreshold.UD_Generous_SBF77.getValue()) {
			writeLimitInSBF77(4.0, 22.0);
		}
	}
	
	/**
	 * Sends unit, language, time format and both limits in one WriteUnit command. Each limit is
	 * multiplied by 10: 3.0 kg gives weightThreshold 30, and 22.0 % gives bodyFatThreshold 220.
	 * The body fat value is first cut to whole percent, so 22.9 gives 22 and then 220. Both values
	 * are also kept on the current user.
	 */
	private void writeLimitInSBF76(double kgs, double bodyfatPerc) {
		Intent service = new Intent(getApplicationContext(), SBF76ScaleService.class);
		service.putExtra("WriteUnit", true);
		service.putExtra("Language", Constants.LANGUAGE);
		service.putExtra("TimeFormat", Constants.TIME_FORMAT);
		service.putExtra("Unit", Constants.SBF76DeviceConfiguration.getDeviceUnit());
		Constants.currentSBF76User.setWeight(kgs * 10);
		service.putExtra("weightThreshold", (int)Constants.currentSBF76User.getWeight());
		Double d = Double.valueOf("" + bodyfatPerc);
		Constants.currentSBF76User.setBf(d.intValue() * 10);
		service.putExtra("bodyFatThreshold", Constants.currentSBF76User.getBf());
		startService(service);
	}

	/**
	 * SBF77 twin of writeLimitInSBF76, with the same ×10 scaling, using the SBF77 configuration's
	 * unit.
	 */
	private void writeLimitInSBF77(double kgs, double bodyfatPerc) {
		Intent service = new Intent(getApplicationContext(), SBF77ScaleService.class);
		service.putExtra("WriteUnit", true);
		service.putExtra("Language", Constants.LANGUAGE);
		service.putExtra("TimeFormat", Constants.TIME_FORMAT);
		service.putExtra("Unit", Constants.SBF77DeviceConfiguration.getDeviceUnit());
		Constants.currentSBF77User.setWeight(kgs * 10);
		service.putExtra("weightThreshold", (int)Constants.currentSBF77User.getWeight());
		Double d = Double.valueOf("" + bodyfatPerc);
		Constants.currentSBF77User.setBf(d.intValue() * 10);
		service.putExtra("bodyFatThreshold", Constants.currentSBF77User.getBf());
		startService(service);
	}

	/**
	 * Ends the progress state: cancels both posted timeouts and hides the layout. alertDialog is
	 * not touched.
	 */
	private void dismissDialog() {
		try {
			if (mHandler != null) {
				mHandler.removeCallbacks(hideProgressBarOnRequestTimeOut);
				mHandler.removeCallbacks(hideScaleSearchProgressDialogOnRequestTimeOut);
			}
		} catch (Exception ex) {
			log.error(TAG + ex.getMessage());
		}
		if (progressBarLayout != null && progressBarLayout.getVisibility() == View.VISIBLE) {
			progressBarLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Parses the JSON list and stores each package with the current user's activity level. Each
	 * insert reported as positive raises the graph and gauge flags and posts three update events,
	 * so three new rows post nine events. The SBF77 branch runs whenever the SBF76 one does not
	 * apply and an SBF77 user is cached.
	 */
	private void parseData(String strMeasurementsJson) {
		Gson gson = new Gson();
		Type type = new TypeToken<ArrayList<ReceivedMeasurementPackage>>() {
		}.getType();

		// Gson yields null for null input, and an empty array gives an empty list. Neither stores
		// anything.
		ArrayList<ReceivedMeasurementPackage> measurementPackages = gson.fromJson(strMeasurementsJson, type);

		if (measurementPackages != null && measurementPackages.size() > 0) {
			if (Constants.currentSBF76User != null && "SBF76".equalsIgnoreCase(BleConstants.currentScaleName)) {
				for (ReceivedMeasurementPackage rmp : measurementPackages) {

					if (scaleDatahelper.insertMeasurementReceivedByScale(Constants.currentSBF76User.getActivityLevel(), rmp,
							Enumeration.Device.SBF76.getValue()) > 0) {
						Constants.isGewichtGraphNeedToUpdate = true;
						Constants.isGewichtRecordAddedOrUpdated = true;
						Constants.isScaleLandscapeGraphNeedToUpdate = true;
						Constants.UPDATE_GEWICHT_GUAGE = true;
						OverviewDataUpdateEvent weightDataUpdateEvent = new OverviewDataUpdateEvent();
						weightDataUpdateEvent.setScaleDataUpdated(true);
						BleApi.getNotificationInstance().post(weightDataUpdateEvent);
						BleApi.getNotificationInstance().post(new UpdateScaleGuageEvent());
						BleApi.getNotificationInstance().post(new UpdateScaleDataTableEvent());
					}
				}
			} else if (Constants.currentSBF77User != null) {
				for (ReceivedMeasurementPackage rmp : measurementPackages) {

					if (scaleDatahelper.insertMeasurementReceivedByScale(Constants.currentSBF77User.getActivityLevel(), rmp,
							Enumeration.Device.SBF77.getValue()) > 0) {
						Constants.isGewichtGraphNeedToUpdate = true;
						Constants.isGewichtRecordAddedOrUpdated = true;
						Constants.isScaleLandscapeGraphNeedToUpdate = true;
						Constants.UPDATE_GEWICHT_GUAGE = true;
						OverviewDataUpdateEvent weightDataUpdateEvent = new OverviewDataUpdateEvent();
						weightDataUpdateEvent.setScaleDataUpdated(true);
						BleApi.getNotificationInstance().post(weightDataUpdateEvent);
						BleApi.getNotificationInstance().post(new UpdateScaleGuageEvent());
						BleApi.getNotificationInstance().post(new UpdateScaleDataTableEvent());
					}
				}
			} else {
				log.error(TAG + " parseData Constants.currentSBF76User is null");
			}
		}
	}

	/**
	 * ResponseValue 1 means the list is in the service's receivedUserList. Each entry longer than
	 * 8 bytes gives a user index from byte 1. When the current user's index appears, its profile
	 * is parsed and the loop stops, followed by the consent step. An unmatched index, an empty
	 * list or value 2 opens the re-create popup; other values do nothing.
	 */
	private void receiveUserList(Intent intent, int deviceId) {
		int responseValue = -1;
		responseValue = intent.getIntExtra("ResponseValue", -1);
		if (Enumeration.HealthForYouDeviceId.SBF76.getValue() == deviceId) {
			if (responseValue == 1) {
				ArrayList<byte[]> receivedUserList = SBF76ScaleService.receivedUserList;
				ArrayList<Integer> arlUserIndex = new ArrayList<Integer>();
				if (receivedUserList != null && receivedUserList.size() > 0) {
					for (int i = 0; i < receivedUserList.size(); i++) {
						byte[] userData = receivedUserList.get(i);
						if (userData.length > 8) {
							// Masking reads the byte as unsigned, so byte -2 gives 254. Example:
							// entries with indexes 1 and 3 and a current index of 3 match on the
							// second entry.
							int number = ((userData[1] & 0x000000FF));
							arlUserIndex.add(number);
							if (Constants.currentSBF76User != null && arlUserIndex.contains(Constants.currentSBF76User.getUserIndex())) {
								setScaleCurrentUserData(userData);
								break;
							}
						}
					}
					if (Constants.currentSBF76User != null) {
						if (arlUserIndex.contains(Constants.currentSBF76User.getUserIndex())) {
							log.debug(TAG + " Constants.currentSBF76User.getUserIndex()", "Constants.currentSBF76User.getUserIndex() => " + Constants.currentSBF76User.getUserIndex());
							writeConsentCode();
						} else {
							showReCreateUserPopupSBF76();

						}
					}
				} else {
					showReCreateUserPopupSBF76();
				}
			} else if (responseValue == 2) {
				showReCreateUserPopupSBF76();
			}
		} else {
			// Same logic for SBF77 with SBF77ScaleService data and popups. Any deviceId other than
			// SBF76 lands here.
			if (responseValue == 1) {
				ArrayList<byte[]> receivedUserList = SBF77ScaleService.receivedUserList;
				ArrayList<Integer> arlUserIndex = new ArrayList<Integer>();
				if (receivedUserList != null && receivedUserList.size() > 0) {
					for (int i = 0; i < receivedUserList.size(); i++) {
						byte[] userData = receivedUserList.get(i);
						if (userData.length > 8) {
							int number = ((userData[1] & 0x000000FF));
							arlUserIndex.add(number);
							if (Constants.currentSBF77User != null && arlUserIndex.contains(Constants.currentSBF77User.getUserIndex())) {
								setScaleCurrentUserData(userData);
								break;
							}
						}
					}
					if (Constants.currentSBF77User != null) {
						if (arlUserIndex.contains(Constants.currentSBF77User.getUserIndex())) {
							log.debug(TAG + " Constants.currentSBF77User.getUserIndex()", "Constants.currentSBF77User.getUserIndex() => " + Constants.currentSBF77User.getUserIndex());
							writeConsentCodeSBF77();
						} else {
							showReCreateUserPopupSBF77();

						}
					}
				} else {
					showReCreateUserPopupSBF77();
				}
			} else if (responseValue == 2) {
				showReCreateUserPopupSBF77();
			}
		}
	}

	/**
	 * Decodes one user-list entry into scaleUserData by position: 2–4 initials, 5–6 birth year
	 * with the low byte first, 7 month, 8 day, 9 height, 10 gender, 11 activity level. Example:
	 * byte 5 = 0xC1 and byte 6 = 0x07 give 0x07C1 = 1985.
	 */
	private void setScaleCurrentUserData(byte[] userData) {
		scaleUserData = new DeviceClientDetails();
		int year, month, day;
		Calendar cal = Calendar.getInstance();
		year = ((userData[6] << 8) & 0xFF00 | (userData[5] & 0x00FF));
		month = userData[7] & 0x00FF;
		day = userData[8] & 0x00FF;
		cal.set(Calendar.YEAR, year);
		// Calendar months start at 0, so month 4 from the scale is set as 3. Only the date fields
		// are set, so the time of day comes from the moment getInstance was called.
		cal.set(Calendar.MONTH, month - 1);
		cal.set(Calendar.DAY_OF_MONTH, day);
		Date dob = cal.getTime();

		String initials = "";
		// Three 0xFF bytes, read as -1, mean no initials. Otherwise the three bytes become a
		// string in the platform default charset.
		if (userData[2] == -1 && userData[3] == -1 && userData[4] == -1) {
			initials = "";
		} else {
			byte[] bytes = {userData[2], userData[3], userData[4]};
			initials = new String(bytes);
		}
		int gender = ((userData[10] & 0xFF));
		// Scale gender 0 becomes app gender 1 and any other value becomes 2. writeUserData maps it
		// back.
		scaleUserData.setGender(gender == 0 ? 1 : 2);
		scaleUserData.setActivityLevel(userData[11] & 0xFF);
		scaleUserData.setHeight(userData[9] & 0xFF);

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.getDefault());
		scaleUserData.setDob(sdf.format(dob));
		scaleUserData.setInitial(initials);
	}

	/**
	 * Non-cancelable choice for SBF76. Update-app copies the scale profile and its increment into
	 * the current user and saves it. Update-scale sends the app profile with a 15 s progress and
	 * clears isForRecreateUser, so the reply does not write limits. Cancel only closes the dialog.
	 */
	private void showScaleUserDataMismatch(final int receivedDbValue) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		View remove_alertView = getLayoutInflater().inflate(com.gardedex.connect.HealthForYou.R.layout.alert_scale_update_data, null);
		builder.setView(remove_alertView);
		HFTextviewRobotoMedium tvUpdateApp = (HFTextviewRobotoMedium) remove_alertView.findViewById(com.gardedex.connect.HealthForYou.R.id.update_app);
		HFTextviewRobotoMedium tvUpdateScale = (HFTextviewRobotoMedium) remove_alertView.findViewById(com.gardedex.connect.HealthForYou.R.id.update_scale);
		HFTextviewRobotoMedium tvdbIncCancel = (HFTextviewRobotoMedium) remove_alertView.findViewById(com.gardedex.connect.HealthForYou.R.id.cancel);

		if (alertDialog != null && alertDialog.isShowing()) {
			alertDialog.dismiss();
		}
		alertDialog = builder.create();
		alertDialog.setCancelable(false);
		alertDialog.show();

		tvUpdateApp.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
				// scaleUserData was filled by setScaleCurrentUserData earlier in the same
				// user-list chain.
				Constants.currentSBF76User.setInitial(scaleUserData.getInitial());
				Constants.currentSBF76User.setActivityLevel(scaleUserData.getActivityLevel());
				Constants.currentSBF76User.setHeight(scaleUserData.getHeight());
				Constants.currentSBF76User.setGender(scaleUserData.getGender());
				Constants.currentSBF76User.setDob(scaleUserData.getDob());
				Constants.currentSBF76User.setDatabaseChangeIncrement(receivedDbValue);
				insertDeviceClientsDetail();
			}
		});

		tvUpdateScale.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				alertDialog.dismiss();
				tvDialogText.setText(getResources().getString(R.string.login_dialog_desc));
				showScaleSearchingProgressDialog(15000);
				isForRecreateUser = false;
				writeUserData();

			}
		});
		tvdbIncCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
			}
		});
	}

	// if the user chose update scale then it displays dialog box
	private void showScaleUserDataMismatchSBF77(final int receivedDbValue) {
		// SBF77 version of the mismatch dialog. It writes into the SBF77 user or sends
		// writeUserDataSBF77.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		View remove_alertView = getLayoutInflater().inflate(com.gardedex.connect.HealthForYou.R.layout.alert_scale_update_data, null);
		builder.setView(remove_alertView);
		HFTextviewRobotoMedium tvUpdateApp = (HFTextviewRobotoMedium) remove_alertView.findViewById(com.gardedex.connect.HealthForYou.R.id.update_app);
		HFTextviewRobotoMedium tvUpdateScale = (HFTextviewRobotoMedium) remove_alertView.findViewById(com.gardedex.connect.HealthForYou.R.id.update_scale);
		HFTextviewRobotoMedium tvdbIncCancel = (HFTextviewRobotoMedium) remove_alertView.findViewById(com.gardedex.connect.HealthForYou.R.id.cancel);

		if (alertDialog != null && alertDialog.isShowing()) {
			alertDialog.dismiss();
		}
		alertDialog = builder.create();
		alertDialog.setCancelable(false);
		alertDialog.show();

		tvUpdateApp.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				alertDialog.dismiss();
				Constants.currentSBF77User.setInitial(scaleUserData.getInitial());
				Constants.currentSBF77User.setActivityLevel(scaleUserData.getActivityLevel());
				Constants.currentSBF77User.setHeight(scaleUserData.getHeight());
				Constants.currentSBF77User.setGender(scaleUserData.getGender());
				Constants.currentSBF77User.setDob(scaleUserData.getDob());
				Constants.currentSBF77User.setDatabaseChangeIncrement(receivedDbValue);
				insertDeviceClientsDetailSBF77();

			}
		});
		tvUpdateScale.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
				tvDialogText.setText(getResources().getString(R.string.login_dialog_desc));
				showScaleSearchingProgressDialog(15000);
				isForRecreateUser = false;
				writeUserDataSBF77();
			}
		});
		tvdbIncCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
			}
		});
	}

	/**
	 * Shown only when the service's user list is null or holds fewer than 8 entries; otherwise
	 * nothing happens. It reuses the consent-code layout with the PIN field hidden. The main
	 * button deletes the current user's record and registers a new user. The other button removes
	 * the scale through disconnectRemoveSBF76.
	 */
	public void showReCreateUserPopupSBF76() {
		if (SBF76ScaleService.receivedUserList == null || SBF76ScaleService.receivedUserList.size() < 8) {
			dismissDialog();
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			View remove_alertView = getLayoutInflater().inflate(com.gardedex.connect.HealthForYou.R.layout.alert_scale_incorrect_consentcode, null);
			builder.setView(remove_alertView);
			remove_alertView.findViewById(com.gardedex.connect.HealthForYou.R.id.et_PIN).setVisibility(View.GONE);
			remove_alertView.findViewById(com.gardedex.connect.HealthForYou.R.id.txtEnterPin).setVisibility(View.GONE);
			HFTextviewRobotoMedium tvRemoveDevice_OK = (HFTextviewRobotoMedium) remove_alertView.findViewById(com.gardedex.connect.HealthForYou.R.id.tvOK);
			HFTextviewRobotoMedium tvRemoveDevice_Message = (HFTextviewRobotoMedium) remove_alertView.findViewById(com.gardedex.connect.HealthForYou.R.id.Remove);
			HFTextviewRobotoMedium tvRemoveDevice = (HFTextviewRobotoMedium) remove_alertView.findViewById(com.gardedex.connect.HealthForYou.R.id.tvRemove);
			tvRemoveDevice_OK.setText(getResources().getString(com.gardedex.connect.HealthForYou.R.string.Scale_lbl_RecreateUser));
			if (alertDialog != null && alertDialog.isShowing()) {
				alertDialog.dismiss();
			}
			alertDialog = builder.create();
			alertDialog.setCancelable(false);
			try {
				alertDialog.show();
			} catch (Exception e) {
				log.error(TAG, e);
			}
			tvRemoveDevice_Message.setText(getResources().getString(com.gardedex.connect.HealthForYou.R.string.Scale_lbl_RecreateUserInfo_SBF76));
			tvRemoveDevice_OK.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The old record is flagged deleted first. The registration reply then stores
					// the new index and consent code and saves the user again.
					removeUserFromDatabase();
					createUserAndTakeMeasurement();
					alertDialog.dismiss();
				}
			});

			tvRemoveDevice.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					log.debug(TAG + "Disconnect Called", "SBF76Scale reconnect Disconnect Callled");
					if (alertDialog != null) {
						alertDialog.dismiss();
					}
					disconnectRemoveSBF76();
					dismissDialog();
				}
			});
		}

	}

	/**
	 * SBF77 version of the re-create popup, with the same 8-entry condition and buttons.
	 */
	public void showReCreateUserPopupSBF77() {
		if (SBF77ScaleService.receivedUserList == null || SBF77ScaleService.receivedUserList.size() < 8) {
			dismissDialog();
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			View remove_alertView = getLayoutInflater().inflate(com.gardedex.connect.HealthForYou.R.layout.alert_scale_incorrect_consentcode, null);
			builder.setView(remove_alertView);
			remove_alertView.findViewById(com.gardedex.connect.HealthForYou.R.id.et_PIN).setVisibility(View.GONE);
			remove_alertView.findViewById(com.gardedex.connect.HealthForYou.R.id.txtEnterPin).setVisibility(View.GONE);
			HFTextviewRobotoMedium tvRemoveDevice_OK = (HFTextviewRobotoMedium) remove_alertView.findViewById(com.gardedex.connect.HealthForYou.R.id.tvOK);
			HFTextviewRobotoMedium tvRemoveDevice_Message = (HFTextviewRobotoMedium) remove_alertView.findViewById(com.gardedex.connect.HealthForYou.R.id.Remove);
			HFTextviewRobotoMedium tvRemoveDevice = (HFTextviewRobotoMedium) remove_alertView.findViewById(com.gardedex.connect.HealthForYou.R.id.tvRemove);

			tvRemoveDevice_OK.setText(getResources().getString(com.gardedex.connect.HealthForYou.R.string.Scale_lbl_RecreateUser));
			if (alertDialog != null && alertDialog.isShowing()) {
				alertDialog.dismiss();
			}
			alertDialog = builder.create();
			alertDialog.setCancelable(false);
			try {
				alertDialog.show();
			} catch (Exception e) {
				log.error(TAG, e);
			}
			tvRemoveDevice_Message.setText(getResources().getString(com.gardedex.connect.HealthForYou.R.string.Scale_lbl_RecreateUserInfo_SBF77));
			tvRemoveDevice_OK.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					removeUserFromDatabaseSBF77();
					createUserAndTakeMeasurementSBF77();
					alertDialog.dismiss();
				}
			});

			tvRemoveDevice.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					log.debug(TAG + "Disconnect Called", "SBF77Scale reconnect Disconnect Callled");
					if (alertDialog != null) {
						alertDialog.dismiss();
					}
					disconnectRemoveSBF77();
					dismissDialog();
				}
			});
		}

	}

	/**
	 * Soft delete only for a user that has a database id above 0; a user that was never saved is
	 * left alone.
	 */
	private void removeUserFromDatabase() {
		if (Constants.currentSBF76User != null && Constants.currentSBF76User.getId() > 0) {
			Constants.currentSBF76User.setDeleted(true);
			log.debug(TAG + "updateDeviceClientDetails of SBF76 from removeUserFromDatabase :" + deviceDataHelper.updateDeviceClientDetails(Constants.currentSBF76User));
		}
	}

	/**
	 * SBF77 twin with the same id above 0 condition.
	 */
	private void removeUserFromDatabaseSBF77() {
		if (Constants.currentSBF77User != null && Constants.currentSBF77User.getId() > 0) {
			Constants.currentSBF77User.setDeleted(true);
			log.debug(TAG + "updateDeviceClientDetails of SBF77 from removeUserFromDatabase :" + deviceDataHelper.updateDeviceClientDetails(Constants.currentSBF77User));
		}
	}

	// insert
	private void insertDeviceClientsDetail() {
		insertDeviceClientsDetail(false);
	}

	/**
	 * Saves the current SBF76 user against the cached relationship. When the row found by
	 * relationship id has its own relationship id, the user takes that row's source and id and is
	 * updated (forceDbRecreate is passed on). Otherwise a new row is inserted and its id kept. No
	 * relationship id, or no row found, saves nothing.
	 */
	private void insertDeviceClientsDetail(boolean forceDbRecreate) {
		if (Constants.SBF76DeviceConfiguration.getId() > 0) {
			DeviceClientDetails deviceClientDetailsOnDeviceClientRelationshipId = deviceDataHelper
					.getDeviceClientDetailsOnRelationshipId(Constants.SBF76DeviceConfiguration.getId());
			if (deviceClientDetailsOnDeviceClientRelationshipId != null) {

				Constants.currentSBF76User
						.setDeviceClientRelationshipId(deviceClientDetailsOnDeviceClientRelationshipId.getDeviceClientRelationshipId() != 0
								? deviceClientDetailsOnDeviceClientRelationshipId.getDeviceClientRelationshipId()
								: Constants.SBF76DeviceConfiguration.getId());
				Constants.currentSBF76User.setDeleted(false);
				if (deviceClientDetailsOnDeviceClientRelationshipId.getDeviceClientRelationshipId() > 0) {
					Constants.currentSBF76User.setSource(deviceClientDetailsOnDeviceClientRelationshipId.getSource());
					Constants.currentSBF76User.setId(deviceClientDetailsOnDeviceClientRelationshipId.getId());
					log.debug(TAG + "updateDeviceClientDetails of SBF76 from insertDeviceClientsDetail :" + deviceDataHelper.updateDeviceClientDetails(Constants.currentSBF76User, forceDbRecreate));
				} else {
					Constants.currentSBF76User.setId((int) deviceDataHelper.insertIntoDeviceClientDetails(Constants.currentSBF76User));
					log.debug(TAG + "insertIntoDeviceClientDetails of SBF76 from insertDeviceClientsDetail :" + Constants.currentSBF76User.getId());
				}
			}
		}
	}

	private void insertDeviceClientsDetailSBF77() {
		insertDeviceClientsDetailSBF77(false);
	}

	/**
	 * SBF77 twin with the same update-or-insert rule.
	 */
	private void insertDeviceClientsDetailSBF77(boolean forceDbRecreate) {
		if (Constants.SBF77DeviceConfiguration.getId() > 0) {
			DeviceClientDetails deviceClientDetailsOnDeviceClientRelationshipId = deviceDataHelper
					.getDeviceClientDetailsOnRelationshipId(Constants.SBF77DeviceConfiguration.getId());
			if (deviceClientDetailsOnDeviceClientRelationshipId != null) {

				Constants.currentSBF77User
						.setDeviceClientRelationshipId(deviceClientDetailsOnDeviceClientRelationshipId.getDeviceClientRelationshipId() != 0
								? deviceClientDetailsOnDeviceClientRelationshipId.getDeviceClientRelationshipId()
								: Constants.SBF77DeviceConfiguration.getId());
				Constants.currentSBF77User.setDeleted(false);
				if (deviceClientDetailsOnDeviceClientRelationshipId.getDeviceClientRelationshipId() > 0) {
					Constants.currentSBF77User.setSource(deviceClientDetailsOnDeviceClientRelationshipId.getSource());
					Constants.currentSBF77User.setId(deviceClientDetailsOnDeviceClientRelationshipId.getId());
					log.debug(TAG + "updateDeviceClientDetails of SBF77 from insertDeviceClientsDetail :" + deviceDataHelper.updateDeviceClientDetails(Constants.currentSBF77User, forceDbRecreate));
				} else {
					Constants.currentSBF77User.setId((int) deviceDataHelper.insertIntoDeviceClientDetails(Constants.currentSBF77User));
					log.debug(TAG + "insertIntoDeviceClientDetails of SBF77 from insertDeviceClientsDetail :" + Constants.currentSBF77User.getId());
				}
			}
		}
	}

	/**
	 * Destroys any earlier registration task, then starts a new one. Its answer is
	 * RECEIVED_UcpRegisterUserResponse.
	 */
	private void createUserAndTakeMeasurement() {
		TabbedActivity.destroyAsyncTask(writeUserControlPoint);
		writeUserControlPoint = new WriteUserControlPoint();
		writeUserControlPoint.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	private void createUserAndTakeMeasurementSBF77() {
		TabbedActivity.destroyAsyncTask(writeUserControlPointSBF77);
		writeUserControlPointSBF77 = new WriteUserControlPointSBF77();
		writeUserControlPointSBF77.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	// Handles the scale's response to a consent code check
	private void receiveConsentResponse(Intent intent, int deviceId) {
		// Value 1 accepts the code: a PIN entered after a rejection is saved with forceDbRecreate,
		// then the change increment is requested. Value 4 restarts WriteUserOnSBF76, which sends
		// the index and consent code again with ReconnectService. Value 5 sets isCheckForPin and
		// opens the PIN dialog. Other values are ignored.
		int responseValue = -1;
		responseValue = intent.getIntExtra("ResponseValue", -1);

		if (Enumeration.HealthForYouDeviceId.SBF76.getValue() == deviceId) {
			if (responseValue == 1) {

				if (isCheckForPin) {
					insertDeviceClientsDetail(true);
					isCheckForPin = false;
				}
				readDatabaseChangeIncrement();
			} else if (responseValue == 4) {
				TabbedActivity.destroyAsyncTask(writeUserOnSBF76);
				writeUserOnSBF76 = new WriteUserOnSBF76();
				writeUserOnSBF76.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			} else if (responseValue == 5) {
				isCheckForPin = true;
				showIncorrectConsentCode();
			}
		} else {
			if (responseValue == 1) {

				if (isCheckForPin) {
					insertDeviceClientsDetailSBF77(true);
					isCheckForPin = false;
				}
				readDatabaseChangeIncrementSBF77();
			} else if (responseValue == 4) {
				TabbedActivity.destroyAsyncTask(writeUserOnSBF77);
				writeUserOnSBF77 = new WriteUserOnSBF77();
				writeUserOnSBF77.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			} else if (responseValue == 5) {
				isCheckForPin = true;
				showIncorrectConsentCodeSBF77();
			}
		}
	}

	/* if the user entered wrong pin to check and start session with scale then show dialog of 
	alert with incorrect consent code*/
	private void showIncorrectConsentCode() {
		// PIN dialog for SBF76, shown only when a current user exists. The message puts "0" and
		// the user index between two strings, so index 3 shows as 03. OK closes the dialog only
		// when CheckConsentCode accepts the text. The other button removes the scale.
		if (Constants.currentSBF76User != null) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			View remove_alertView = getLayoutInflater().inflate(com.gardedex.connect.HealthForYou.R.layout.alert_scale_incorrect_consentcode, null);
			builder.setView(remove_alertView);
			HFEditTextRobotoMedium etPin = (HFEditTextRobotoMedium) remove_alertView.findViewById(com.gardedex.connect.HealthForYou.R.id.et_PIN);
			HFTextviewRobotoMedium tvRemoveDevice_OK = (HFTextviewRobotoMedium) remove_alertView.findViewById(com.gardedex.connect.HealthForYou.R.id.tvOK);
			HFTextviewRobotoMedium tvRemoveDevice_Message = (HFTextviewRobotoMedium) remove_alertView.findViewById(com.gardedex.connect.HealthForYou.R.id.Remove);
			HFTextviewRobotoMedium tvRemoveDevice_cancel = (HFTextviewRobotoMedium) remove_alertView.findViewById(com.gardedex.connect.HealthForYou.R.id.tvRemove);

			// Hides the progress and its timeouts; the previous alert is not dismissed here.
			dismissDialog();

			alertDialog = builder.create();
			alertDialog.setCancelable(false);
			try {
				alertDialog.show();
			} catch (Exception e) {
				log.error(TAG, e);
			}
			tvRemoveDevice_Message
					.setText(getResources().getString(com.gardedex.connect.HealthForYou.R.string.SBF76_wrongOnsentcode_Message1)
							+ "0" + Constants.currentSBF76User.getUserIndex()
							+ getResources().getString(com.gardedex.connect.HealthForYou.R.string.SBF76_wrongConsentcode_Message2));
			tvRemoveDevice_OK.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					if (CheckConsentCode(etPin)) {
						alertDialog.dismiss();
					}
				}
			});
			tvRemoveDevice_cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					log.debug(TAG + " Disconnect Called", "SBF76Scale reconnect Disconnect Callled");
					if (alertDialog != null) {
						alertDialog.dismiss();
					}
					disconnectRemoveSBF76();
					dismissDialog();
				}
			});
		}
	}

	/**
	 * SBF77 version of the PIN dialog. The message reuses the SBF76 string resources.
	 */
	private void showIncorrectConsentCodeSBF77() {
		if (Constants.currentSBF77User != null) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			View remove_alertView = getLayoutInflater().inflate(com.gardedex.connect.HealthForYou.R.layout.alert_scale_incorrect_consentcode, null);
			builder.setView(remove_alertView);
			HFEditTextRobotoMedium etPin = (HFEditTextRobotoMedium) remove_alertView.findViewById(com.gardedex.connect.HealthForYou.R.id.et_PIN);
			HFTextviewRobotoMedium tvRemoveDevice_OK = (HFTextviewRobotoMedium) remove_alertView.findViewById(com.gardedex.connect.HealthForYou.R.id.tvOK);
			HFTextviewRobotoMedium tvRemoveDevice_Message = (HFTextviewRobotoMedium) remove_alertView.findViewById(com.gardedex.connect.HealthForYou.R.id.Remove);
			HFTextviewRobotoMedium tvRemoveDevice_cancel = (HFTextviewRobotoMedium) remove_alertView.findViewById(com.gardedex.connect.HealthForYou.R.id.tvRemove);

			dismissDialog();

			alertDialog = builder.create();
			alertDialog.setCancelable(false);
			try {
				alertDialog.show();
			} catch (Exception e) {
				log.error(TAG, e);
			}
			tvRemoveDevice_Message
					.setText(getResources().getString(com.gardedex.connect.HealthForYou.R.string.SBF76_wrongOnsentcode_Message1)
							+ "0" + Constants.currentSBF77User.getUserIndex()
							+ getResources().getString(com.gardedex.connect.HealthForYou.R.string.SBF76_wrongConsentcode_Message2));
			tvRemoveDevice_OK.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					if (CheckConsentCodeSBF77(etPin)) {
						alertDialog.dismiss();
					}
				}
			});
			tvRemoveDevice_cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					log.debug(TAG + " Disconnect Called", "SBF77Scale reconnect Disconnect Callled");
					if (alertDialog != null) {
						alertDialog.dismiss();
					}
					disconnectRemoveSBF77();
					dismissDialog();
				}
			});
		}
	}

	/**
	 * Stores the typed PIN as the user's consent code and asks the scale to check it, with a 15 s
	 * timeout. The reply comes back through receiveConsentResponse. Text other than digits shows
	 * EnterPinDialog instead.
	 */
	private boolean CheckConsentCode(HFEditTextRobotoMedium etPin) {
		// Accepts 1 to 9 digits after trimming. Nine digits always fit an int. Example: "0042"
		// parses to 42; "12a" or an empty field goes to EnterPinDialog.
		if (etPin != null && etPin.getText().toString().trim().matches("\\d{1,9}")) {
			try {
				showScaleSearchingProgressDialog(15000);
			} catch (Exception ex) {
				log.error(TAG + "_CheckConsentCode==>", ex);
			}
			Constants.currentSBF76User.setConsentCode(Integer.parseInt(etPin.getText().toString().trim()));
			Intent service = new Intent(this, SBF76ScaleService.class);
			service.putExtra("UserIndex", Constants.currentSBF76User.getUserIndex());
			service.putExtra("CheckUserPIN", true);
			service.putExtra("ConsentCode", Constants.currentSBF76User.getConsentCode());
			startService(service);
			return true;
		} else {
			EnterPinDialog();
			return false;
		}
	}

	/**
	 * SBF77 twin of CheckConsentCode, with the same 1–9 digit rule and the same 15 s progress.
	 */
	private boolean CheckConsentCodeSBF77(HFEditTextRobotoMedium etPin) {
		if (etPin != null && etPin.getText().toString().trim().matches("\\d{1,9}")) {
			try {
				showScaleSearchingProgressDialog(15000);
			} catch (Exception ex) {
				log.error(TAG + "_CheckConsentCode==>", ex);
			}
			Constants.currentSBF77User.setConsentCode(Integer.parseInt(etPin.getText().toString().trim()));
			Intent service = new Intent(this, SBF77ScaleService.class);
			service.putExtra("UserIndex", Constants.currentSBF77User.getUserIndex());
			service.putExtra("CheckUserPIN", true);
			service.putExtra("ConsentCode", Constants.currentSBF77User.getConsentCode());
			startService(service);
			return true;
		} else {
			EnterPinDialog();
			return false;
		}
	}

	/*  Asks the user to enter a PIN when none was entered.*/
	private void EnterPinDialog() {
		// Shown for any text that is not 1–9 digits. Its OK button opens the PIN dialog again: the
		// SBF77 one when that name is current, the SBF76 one for any other name.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getResources().getString(com.gardedex.connect.HealthForYou.R.string.SBF76_enter_PIN))
				.setMessage(getResources().getString(com.gardedex.connect.HealthForYou.R.string.SBF76_EnterPIN_message));
		builder.setCancelable(false);
		builder.setPositiveButton(getResources().getString(R.string.Btn_Ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				if ("SBF77".equalsIgnoreCase(BleConstants.currentScaleName)) {
					showIncorrectConsentCodeSBF77();
				} else {
					showIncorrectConsentCode();
				}
			}
		});
		AlertDialog alert = builder.create();
		try {
			alert.show();
		} catch (Exception ex) {
			log.error(TAG, ex);
		}
	}

	/**
	 * Destroys the previous SBF76 connect task and starts one with the ReadScaleUnit extra.
	 */
	private void readScaleUnit() {
		TabbedActivity.destroyAsyncTask(connectAndReadDataSBF76Scale);
		connectAndReadDataSBF76Scale = new ConnectAndReadDataSBF76Scale("ReadScaleUnit");
		connectAndReadDataSBF76Scale.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	private void readScaleUnitSBF77() {
		TabbedActivity.destroyAsyncTask(connectAndReadDataSBF77Scale);
		connectAndReadDataSBF77Scale = new ConnectAndReadDataSBF77Scale("ReadScaleUnit");
		connectAndReadDataSBF77Scale.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/*  This function Disconnect and remove the scale from scale settings screen*/
	@Override
	public void removeDeviceAndDisconnect() {
		// Ends the delete flow and GATT disconnects. It closes the wait dialog, lets the base
		// class remove and disconnect the SBF76 or SBF77, and leaves the screen. For SBF75 only
		// the dialog and back steps run.
		if (searchingForScaleDialog != null && searchingForScaleDialog.isVisible()) {
			searchingForScaleDialog.dismiss();
		}
		if ("SBF76".equalsIgnoreCase(BleConstants.currentScaleName)) {
			super.removeDeviceAndDisconnect();
		}
		if ("SBF77".equalsIgnoreCase(BleConstants.currentScaleName)) {
			super.removeDeviceAndDisconnectSBF77();
		}

		onBackPressed();
	}

	private void writeTime() {
		// Runs when the service allows the date/time write and replaces any earlier time task.
		// onCreate starts the first one when the scale is already connected.
		TabbedActivity.destroyAsyncTask(writeTimeServiceTask);
		writeTimeServiceTask = new WriteTimeServiceTask();
		writeTimeServiceTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	private void writeTimeSBF77() {
		TabbedActivity.destroyAsyncTask(writeTimeServiceTaskSBF77);
		writeTimeServiceTaskSBF77 = new WriteTimeServiceTaskSBF77();
		writeTimeServiceTaskSBF77.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	private void writeConsentCode() {
		/*  if database contains and it already has valid userid and index then next step to verify Consent code based on userid and index  */
		//This function is calling after reading userList from scale.
		Constants.SBF76DeviceConfiguration = deviceDataHelper.getDeviceClientRelationshipForUserId(Constants.USER_ID,
				Enumeration.HealthForYouDeviceId.SBF76.getValue());
		if (Constants.SBF76DeviceConfiguration != null) {
			// The user count is refreshed only from a non-empty list. A stored user with index and
			// consent code above 0 is reconnected with them; otherwise only the scale unit is
			// read.
			ArrayList<byte[]> receivedUserList = SBF76ScaleService.receivedUserList;
			if (receivedUserList.size() > 0) {
				Constants.SBF76DeviceConfiguration.setNoOfUsers(receivedUserList.size());

				deviceDataHelper.updateDeviceClientRelationship(Constants.SBF76DeviceConfiguration);
			}
			Constants.currentSBF76User = deviceDataHelper.getDeviceClientDetailsOnRelationshipId(Constants.SBF76DeviceConfiguration.getId());
			if (Constants.currentSBF76User != null && Constants.currentSBF76User.getUserIndex() > 0 && Constants.currentSBF76User.getConsentCode() > 0)  {
				TabbedActivity.destroyAsyncTask(writeUserOnSBF76);
				writeUserOnSBF76 = new WriteUserOnSBF76();
				writeUserOnSBF76.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			} else {
				readScaleUnit();
			}
		}
	}

	private void writeConsentCodeSBF77() {
		/*  if database contains and it already has valid userid and index then next step to verify Consent code based on userid and index  */
		//This function is calling after reading userList from scale.
		Constants.SBF77DeviceConfiguration = deviceDataHelper.getDeviceClientRelationshipForUserId(Constants.USER_ID,
				Enumeration.HealthForYouDeviceId.SBF77.getValue());
		if (Constants.SBF77DeviceConfiguration != null) {
			// Same steps for SBF77: update the user count, reload the user, then reconnect or read
			// the unit.
			ArrayList<byte[]> receivedUserList = SBF77ScaleService.receivedUserList;
			if (receivedUserList.size() > 0) {
				Constants.SBF77DeviceConfiguration.setNoOfUsers(receivedUserList.size());

				deviceDataHelper.updateDeviceClientRelationship(Constants.SBF77DeviceConfiguration);
			}
			Constants.currentSBF77User = deviceDataHelper.getDeviceClientDetailsOnRelationshipId(Constants.SBF77DeviceConfiguration.getId());
			if (Constants.currentSBF77User != null && Constants.currentSBF77User.getUserIndex() > 0 && Constants.currentSBF77User.getConsentCode() > 0) {
				TabbedActivity.destroyAsyncTask(writeUserOnSBF77);
				writeUserOnSBF77 = new WriteUserOnSBF77();
				writeUserOnSBF77.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			} else {
				readScaleUnitSBF77();
			}
		}
	}

	/**
	 * Builds the ReconnectService intent with the user's index and consent code in the background
	 * and starts it on the main thread. With no current user, an error is logged and nothing
	 * starts. The null check in onPostExecute covers this case because onPreExecute resets the
	 * intent.
	 */
	private class WriteUserOnSBF76 extends AsyncTask<Void, Void, Void> {
		Intent scaleSBF76Service;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			scaleSBF76Service = null;
		}

		@Override
		protected Void doInBackground(Void... params) {
			if (Constants.currentSBF76User != null) {
				scaleSBF76Service = new Intent(ScaleSettingsScreenActivity.this, SBF76ScaleService.class);
				scaleSBF76Service.putExtra("ReconnectService", true);
				scaleSBF76Service.putExtra("UserIndex", Constants.currentSBF76User.getUserIndex());
				scaleSBF76Service.putExtra("ConsentCode", Constants.currentSBF76User.getConsentCode());
			} else {
				log.error(TAG + "  WriteUserOnSBF76 Constants.currentSBF76User is null");
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void aVoid) {
			if (scaleSBF76Service != null) {
				startService(scaleSBF76Service);
			}
		}
	}

	/**
	 * SBF77 twin of WriteUserOnSBF76, with the same null handling.
	 */
	private class WriteUserOnSBF77 extends AsyncTask<Void, Void, Void> {
		Intent scaleSBF77Service;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			scaleSBF77Service = null;
		}

		@Override
		protected Void doInBackground(Void... params) {
			if (Constants.currentSBF77User != null) {
				scaleSBF77Service = new Intent(ScaleSettingsScreenActivity.this, SBF77ScaleService.class);
				scaleSBF77Service.putExtra("ReconnectService", true);
				scaleSBF77Service.putExtra("UserIndex", Constants.currentSBF77User.getUserIndex());
				scaleSBF77Service.putExtra("ConsentCode", Constants.currentSBF77User.getConsentCode());
			} else {
				log.error(TAG + "  WriteUserOnSBF77 Constants.currentSBF77User is null");
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void aVoid) {
			if (scaleSBF77Service != null) {
				startService(scaleSBF77Service);
			}
		}
	}

	/**
	 * Builds one intent asking the SBF76 service to write the date and time and to read only the
	 * battery level.
	 */
	private class WriteTimeServiceTask extends AsyncTask<Void, Void, String> {

		Intent scaleService;

		@Override
		protected void onPreExecute() {

			scaleService = null;

		}

		@Override
		protected String doInBackground(Void... params) {

			scaleService = new Intent(getApplicationContext(), SBF76ScaleService.class);
			scaleService.putExtra("writeDateTime", true);
			scaleService.putExtra("ReadOnlyBatteryLevel", true);
			return null;
		}

		@Override
		protected void onPostExecute(String aVoid) {

			if (scaleService != null) {
				startService(scaleService);
			}
		}
	}

	/**
	 * SBF77 twin of WriteTimeServiceTask.
	 */
	private class WriteTimeServiceTaskSBF77 extends AsyncTask<Void, Void, String> {

		Intent scaleService;

		@Override
		protected void onPreExecute() {

			scaleService = null;

		}

		@Override
		protected String doInBackground(Void... params) {

			scaleService = new Intent(getApplicationContext(), SBF77ScaleService.class);
			scaleService.putExtra("writeDateTime", true);
			scaleService.putExtra("ReadOnlyBatteryLevel", true);
			return null;
		}

		@Override
		protected void onPostExecute(String aVoid) {

			if (scaleService != null) {
				startService(scaleService);
			}
		}
	}

	/**
	 * Registers a new SBF77 user with a random four-digit consent code: nextInt(9000) gives
	 * 0–8999, and adding 1000 gives 1000–9999. The search progress shows until the registration
	 * reply or the 40 s timeout. The receiver stores the code the reply carries.
	 */
	private class WriteUserControlPointSBF77 extends AsyncTask<Void, Void, Void> {
		Intent usercontrolpoint = null;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showScaleSearchingProgressDialog();
		}

		@Override
		protected Void doInBackground(Void... params) {
			usercontrolpoint = new Intent(ScaleSettingsScreenActivity.this, SBF77ScaleService.class);
			int consentCode = new SecureRandom().nextInt(9000) + 1000;
			usercontrolpoint.putExtra("UserControlPoint", true);
			usercontrolpoint.putExtra("ConsentCode", consentCode);
			return null;
		}

		@Override
		protected void onPostExecute(Void aVoid) {
			startService(usercontrolpoint);
		}
	}

	/**
	 * SBF76 twin of WriteUserControlPointSBF77, with the same 1000–9999 code range.
	 */
	private class WriteUserControlPoint extends AsyncTask<Void, Void, Void> {
		Intent usercontrolpoint = null;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showScaleSearchingProgressDialog();
		}

		@Override
		protected Void doInBackground(Void... params) {
			usercontrolpoint = new Intent(ScaleSettingsScreenActivity.this, SBF76ScaleService.class);
			int consentCode = new SecureRandom().nextInt(9000) + 1000;
			usercontrolpoint.putExtra("UserControlPoint", true);
			usercontrolpoint.putExtra("ConsentCode", consentCode);
			return null;
		}

		@Override
		protected void onPostExecute(Void aVoid) {
			startService(usercontrolpoint);
		}
	}

	/**
	 * Final step after a user is re-created: once the scale data has been written, the service is
	 * asked to take a measurement.
	 */
	private class SBF77TakeMeasurement extends AsyncTask<Void, Void, Void> {

		Intent scaleSBF77Service;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			scaleSBF77Service = null;
		}

		@Override
		protected Void doInBackground(Void... params) {
			scaleSBF77Service = new Intent(ScaleSettingsScreenActivity.this, SBF77ScaleService.class);
			scaleSBF77Service.putExtra("WriteTakeMeasurement", true);
			return null;
		}

		@Override
		protected void onPostExecute(Void aVoid) {
			if (scaleSBF77Service != null) {
				startService(scaleSBF77Service);
			}
		}
	}

	/**
	 * SBF76 twin of SBF77TakeMeasurement.
	 */
	private class SBF76TakeMeasurement extends AsyncTask<Void, Void, Void> {

		Intent scaleSBF76Service;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			scaleSBF76Service = null;
		}

		@Override
		protected Void doInBackground(Void... params) {
			scaleSBF76Service = new Intent(ScaleSettingsScreenActivity.this, SBF76ScaleService.class);
			scaleSBF76Service.putExtra("WriteTakeMeasurement", true);
			return null;
		}

		@Override
		protected void onPostExecute(Void aVoid) {
			if (scaleSBF76Service != null) {
				startService(scaleSBF76Service);
			}
		}
	}

	/**
	 * The action string becomes a boolean extra key set to true. onCreate and the not-found retry
	 * use scale_scanning; readScaleUnitSBF77 uses ReadScaleUnit. The intent is started on the main
	 * thread.
	 */
	private class ConnectAndReadDataSBF77Scale extends AsyncTask<Void, Void, Void> {
		String taskAction = "";
		Intent scaleService = null;

		ConnectAndReadDataSBF77Scale(String taskAction) {
			this.taskAction = taskAction;
		}

		@Override
		protected Void doInBackground(Void... params) {
			scaleService = new Intent(ScaleSettingsScreenActivity.this, SBF77ScaleService.class);
			scaleService.putExtra(taskAction, true);
			return null;
		}

		@Override
		protected void onPostExecute(Void aVoid) {
			startService(scaleService);
		}
	}

	/**
	 * SBF76 twin, used the same way with scale_scanning and ReadScaleUnit.
	 */
	private class ConnectAndReadDataSBF76Scale extends AsyncTask<Void, Void, Void> {
		String taskAction = "";
		Intent scaleService = null;

		ConnectAndReadDataSBF76Scale(String taskAction) {
			this.taskAction = taskAction;
		}

		@Override
		protected Void doInBackground(Void... params) {
			scaleService = new Intent(ScaleSettingsScreenActivity.this, SBF76ScaleService.class);
			scaleService.putExtra(taskAction, true);
			return null;
		}

		@Override
		protected void onPostExecute(Void aVoid) {
			startService(scaleService);
		}
	}

	// BroadcastReceiver receiverSBF76 and receiverSBF77 starts here
	private final BroadcastReceiver receiverSBF76 = new BroadcastReceiver() {
		// Drives the SBF76 steps by action name, compared without case. BleConnected loads the
		// configuration and user. UserList leads to the consent check, and the consent reply leads
		// to the change increment. The increment reads the unit, checks for a mismatch and shows
		// the settings. A registration reply saves the new user, then writes the profile, limits
		// and a measurement.
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action != null) {
				if ("RECEIVED_BleSBF76Found".equalsIgnoreCase(action)) {
					if (progressBarLayout != null && progressBarLayout.getVisibility() == View.VISIBLE && tvDialogText != null) {
						tvDialogText.setText(getResources().getString(R.string.GL50_Connecting));
					}
				} else if (action.equalsIgnoreCase("RECEIVED_BleConnected")) {
					// The configuration is reloaded on every connection and takes the MAC from
					// onCreate as its udid.
					Constants.SBF76DeviceConfiguration = deviceDataHelper.getDeviceClientRelationshipForUserId(Constants.USER_ID,
							Enumeration.HealthForYouDeviceId.SBF76.getValue());
					if (Constants.SBF76DeviceConfiguration != null) {
						Constants.SBF76DeviceConfiguration.setUdid(macAddress);
						Constants.currentSBF76User = deviceDataHelper.getDeviceClientDetailsOnRelationshipId(Constants.SBF76DeviceConfiguration.getId());
					}
				} else if ("RECEIVED_AllowedToWriteDateTime".equalsIgnoreCase(action)) {

					writeTime();
				} else if ("RECEIVED_UserList".equalsIgnoreCase(action)) {

					receiveUserList(intent, Enumeration.HealthForYouDeviceId.SBF76.getValue());
				} else if ("RECEIVED_UcpConsentCodeResponse".equalsIgnoreCase(action)) {

					receiveConsentResponse(intent, Enumeration.HealthForYouDeviceId.SBF76.getValue());
				} else if ("RECEIVED_UcpRegisterUserResponse".equalsIgnoreCase(action)) {
					// 1234 and 0 are used only if the reply has no ConsentCode or UserIndex extra.
					// isForRecreateUser is set so the next two write replies go on to limits and a
					// measurement.
					Constants.currentSBF76User.setConsentCode(intent.getIntExtra("ConsentCode", 1234));
					Constants.currentSBF76User.setUserIndex(intent.getIntExtra("UserIndex", 0));
					log.debug(TAG + " ScaleUserActivityLevel : RECEIVED_UcpRegisterUserResponse called");
					insertDeviceClientsDetail();
					dismissDialog();
					ll_scaleSettings.setVisibility(View.VISIBLE);
					isForRecreateUser = true;
					writeUserData();
					readScaleUnit();
				} else if ("RECEIVED_DatabaseChangedIncrement".equalsIgnoreCase(action)) {
					// In the usual reconnect path, the settings list becomes visible here.
					dismissDialog();
					readScaleUnit();
					checkDatabaseChangIncrement();
					ll_scaleSettings.setVisibility(View.VISIBLE);
				} else if ("RECEIVED_Write_User_Data".equalsIgnoreCase(action)) {

					// Limits are written only right after a new user was registered and when a
					// detection setting above 0 is stored. Otherwise this reply ends the wait and
					// shows the settings.
					if (Constants.SBF76DeviceConfiguration != null && Constants.SBF76DeviceConfiguration.getUserDetectionLimits() > 0
							&& isForRecreateUser == true) {
						checkAndWriteWeightThreshold(Constants.SBF76DeviceConfiguration.getUserDetectionLimits());
					} else {
						dismissDialog();
						ll_scaleSettings.setVisibility(View.VISIBLE);
					}
				} else if ("RECEIVED_Measurement".equalsIgnoreCase(action)) {
					if (intent.getStringExtra("Measurements") != null) {
						parseData(intent.getStringExtra("Measurements"));
					}
				} else if ("RECEIVED_BatteryLevel".equalsIgnoreCase(action)) {
					// The service's battery reading is copied into the configuration and saved.
					Constants.SBF76DeviceConfiguration.setBetteryLevel(SBF76ScaleService.receivedBatteryLevel);
					deviceDataHelper.updateDeviceClientRelationship(Constants.SBF76DeviceConfiguration);
				} else if ("RECEIVED_SoftwareRevisionString".equalsIgnoreCase(action)) {
					// Revision text is read as a plain decimal; for example, "1.05" is stored as
					// 1.05f. Anything else, or none, is not stored.
					try {
						Double scaleVersion = Double.parseDouble(SBF76ScaleService.receivedSoftwareRevisionString);
						Constants.SBF76DeviceConfiguration.setScaleVersion(scaleVersion.floatValue());
						deviceDataHelper.updateDeviceClientRelationship(Constants.SBF76DeviceConfiguration);
					} catch (Exception e) {
						log.error(TAG + " receivedSoftwareRevisionString:" + SBF76ScaleService.receivedSoftwareRevisionString);
					}
				} else if ("RECEIVED_HardwareRevisionString".equalsIgnoreCase(action)) {

					if (SBF76ScaleService.receivedFirmwareRevisionString != null) {
						try {
							Double firmwareVersion = Double.parseDouble(SBF76ScaleService.receivedFirmwareRevisionString);
							Constants.SBF76DeviceConfiguration.setFirmwareVersion(firmwareVersion.floatValue());
							deviceDataHelper.updateDeviceClientRelationship(Constants.SBF76DeviceConfiguration);
						} catch (Exception e) {
							log.error(TAG + " receivedFirmwareRevisionString:" + SBF76ScaleService.receivedFirmwareRevisionString);
						}
					}
				} else if ("RECEIVED_FirmwareRevisionString".equalsIgnoreCase(action)) {
					// Unparseable revision text is logged and not stored. Example: "2.1" is stored
					// as 2.1f.
					try {
						double firmwareRevision = Double.parseDouble(SBF76ScaleService.receivedFirmwareRevisionString);
						Double d = new Double(firmwareRevision);
						Constants.SBF76DeviceConfiguration.setFirmwareVersion(d.floatValue());
						deviceDataHelper.updateDeviceClientRelationship(Constants.SBF76DeviceConfiguration);
					} catch (Exception e) {
						log.error(TAG + " receivedFirmwareRevisionString:" + SBF76ScaleService.receivedFirmwareRevisionString);
					}

				} else if ("RECEIVED_ScaleSetting".equalsIgnoreCase(action)) {
					// Decodes the settings reply: byte 1 is the unit, bytes 4–5 the weight limit
					// with the low byte first, and bytes 6–7 body fat in tenths. Example: bytes 6
					// = 0xDC and 7 = 0x00 give 220 / 10 = 22.0. Only the configuration is saved;
					// the user's new limits stay in memory.
					byte[] receivedScaleSetting = SBF76ScaleService.receivedScaleSetting;
					log.debug(TAG + " BF105: =>  receiveScaleSetting => ");
					int unit = ((receivedScaleSetting[1] & 0x000000FF));
					Constants.SBF76DeviceConfiguration.setDeviceUnit(unit);

					int weight = ((receivedScaleSetting[5] << 8) & 0x0000FF00 | (receivedScaleSetting[4] & 0x000000FF));
					Constants.currentSBF76User.setWeight(weight);
					float bodyFat = ((receivedScaleSetting[7] << 8) & 0x0000FF00 | (receivedScaleSetting[6] & 0x000000FF)) / 10.0f;
					Constants.currentSBF76User.setBf(bodyFat);
					deviceDataHelper.updateDeviceClientRelationship(Constants.SBF76DeviceConfiguration);

				} else if ("RECEIVED_Write_Scale_Data".equalsIgnoreCase(action)) {
					// The flag is used up here, so later scale-data writes do not start another
					// measurement.
					if (isForRecreateUser) {
						isForRecreateUser = false;
						dismissDialog();
						TabbedActivity.destroyAsyncTask(sbf76TakeMeasurement);
						sbf76TakeMeasurement = new SBF76TakeMeasurement();
						sbf76TakeMeasurement.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					}
				} else if ("RECEIVED_UcpDeleteUserResponse".equalsIgnoreCase(action)) {

					// The scale confirmed the delete started from the remove dialog, so the device
					// is removed and the screen closed.
					removeDeviceAndDisconnect();
				} else if ("GATT_DISCONNECTED".equalsIgnoreCase(action)) {

					// A lost GATT link removes and disconnects the device and also closes the
					// other scale screens.
					removeDeviceAndDisconnect();
					closeActivitiesForScaleScreens(TAG);
				}
			}
		}
	};

	private final BroadcastReceiver receiverSBF77 = new BroadcastReceiver() {
		// Same chain as receiverSBF76, with RECEIVED_SBF77_ action names and SBF77 data.
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action != null) {
				if ("RECEIVED_SBF77_BleSBF77Found".equalsIgnoreCase(action)) {
					if (progressBarLayout != null && progressBarLayout.getVisibility() == View.VISIBLE && tvDialogText != null) {
						tvDialogText.setText(getResources().getString(R.string.GL50_Connecting));
					}
				} else if (action.equalsIgnoreCase("RECEIVED_SBF77_BleConnected")) {
					// When no MAC was stored, it is taken from the broadcast and saved, so later
					// launches read it in onCreate.
					if (TextUtils.isEmpty(macAddress)) {
						macAddress = intent.getStringExtra("MACAddress");
						sharedPreferences.edit().putString("SBF77MACAddress", macAddress).apply();
					}
					Constants.SBF77DeviceConfiguration = deviceDataHelper.getDeviceClientRelationshipForUserId(Constants.USER_ID,
							Enumeration.HealthForYouDeviceId.SBF77.getValue());
					if (Constants.SBF77DeviceConfiguration != null) {
						Constants.SBF77DeviceConfiguration.setUdid(macAddress);
						Constants.currentSBF77User = deviceDataHelper.getDeviceClientDetailsOnRelationshipId(Constants.SBF77DeviceConfiguration.getId());
					}
				} else if ("RECEIVED_SBF77_AllowedToWriteDateTime".equalsIgnoreCase(action)) {

					writeTimeSBF77();
				} else if ("RECEIVED_SBF77_UserList".equalsIgnoreCase(action)) {

					receiveUserList(intent, Enumeration.HealthForYouDeviceId.SBF77.getValue());
				} else if ("RECEIVED_SBF77_UcpConsentCodeResponse".equalsIgnoreCase(action)) {

					receiveConsentResponse(intent, Enumeration.HealthForYouDeviceId.SBF77.getValue());
				} else if ("RECEIVED_SBF77_UcpRegisterUserResponse".equalsIgnoreCase(action)) {
					// Same defaults and isForRecreateUser step as the SBF76 registration reply.
					Constants.currentSBF77User.setConsentCode(intent.getIntExtra("ConsentCode", 1234));
					Constants.currentSBF77User.setUserIndex(intent.getIntExtra("UserIndex", 0));
					log.debug(TAG + " ScaleUserActivityLevel : RECEIVED_UcpRegisterUserResponse called");
					insertDeviceClientsDetailSBF77();
					dismissDialog();
					ll_scaleSettings.setVisibility(View.VISIBLE);
					isForRecreateUser = true;
					writeUserDataSBF77();
					readScaleUnitSBF77();
				} else if ("RECEIVED_SBF77_DatabaseChangedIncrement".equalsIgnoreCase(action)) {
					dismissDialog();
					readScaleUnitSBF77();
					checkDatabaseChangIncrement();
					ll_scaleSettings.setVisibility(View.VISIBLE);
				} else if ("RECEIVED_SBF77_Write_User_Data".equalsIgnoreCase(action)) {

					// Limits are written only after a registration and only with a stored
					// detection setting above 0.
					if (Constants.SBF77DeviceConfiguration != null && Constants.SBF77DeviceConfiguration.getUserDetectionLimits() > 0
							&& isForRecreateUser == true) {
						checkAndWriteWeightThresholdSBF77(Constants.SBF77DeviceConfiguration.getUserDetectionLimits());
					} else {
						dismissDialog();
						ll_scaleSettings.setVisibility(View.VISIBLE);
					}
				} else if ("RECEIVED_SBF77_Measurement".equalsIgnoreCase(action)) {

					if (intent.getStringExtra("Measurements") != null) {
						parseData(intent.getStringExtra("Measurements"));
					}
				} else if ("RECEIVED_SBF77_BatteryLevel".equalsIgnoreCase(action)) {
					Constants.SBF77DeviceConfiguration.setBetteryLevel(SBF77ScaleService.receivedBatteryLevel);
					deviceDataHelper.updateDeviceClientRelationship(Constants.SBF77DeviceConfiguration);
				} else if ("RECEIVED_SBF77_SoftwareRevisionString".equalsIgnoreCase(action)) {

					try {
						Double scaleVersion = Double.parseDouble(SBF77ScaleService.receivedSoftwareRevisionString);
						Constants.SBF77DeviceConfiguration.setScaleVersion(scaleVersion.floatValue());
						deviceDataHelper.updateDeviceClientRelationship(Constants.SBF77DeviceConfiguration);
					} catch (Exception e) {
						log.error(TAG + " receivedSoftwareRevisionString:" + SBF77ScaleService.receivedSoftwareRevisionString);
					}
				} else if ("RECEIVED_SBF77_HardwareRevisionString".equalsIgnoreCase(action)) {

					if (SBF77ScaleService.receivedFirmwareRevisionString != null) {
						try {
							Double firmwareVersion = Double.parseDouble(SBF77ScaleService.receivedFirmwareRevisionString);
							Constants.SBF77DeviceConfiguration.setFirmwareVersion(firmwareVersion.floatValue());
							deviceDataHelper.updateDeviceClientRelationship(Constants.SBF77DeviceConfiguration);
						} catch (Exception e) {
							log.error(TAG + " receivedFirmwareRevisionString:" + SBF77ScaleService.receivedFirmwareRevisionString);
						}
					}
				} else if ("RECEIVED_SBF77_FirmwareRevisionString".equalsIgnoreCase(action)) {

					try {
						double firmwareRevision = Double.parseDouble(SBF77ScaleService.receivedFirmwareRevisionString);
						Double d = new Double(firmwareRevision);
						Constants.SBF77DeviceConfiguration.setFirmwareVersion(d.floatValue());
						deviceDataHelper.updateDeviceClientRelationship(Constants.SBF77DeviceConfiguration);
					} catch (Exception e) {
						log.error(TAG + " receivedFirmwareRevisionString:" + SBF77ScaleService.receivedFirmwareRevisionString);
					}
				} else if ("RECEIVED_SBF77_ScaleSetting".equalsIgnoreCase(action)) {
					// Same byte layout as the SBF76 settings reply; only the configuration is
					// saved.
					byte[] receivedScaleSetting = SBF77ScaleService.receivedScaleSetting;
					log.debug(TAG + " BF105: =>  receiveScaleSetting => ");
					int unit = ((receivedScaleSetting[1] & 0x000000FF));
					Constants.SBF77DeviceConfiguration.setDeviceUnit(unit);

					int weight = ((receivedScaleSetting[5] << 8) & 0x0000FF00 | (receivedScaleSetting[4] & 0x000000FF));
					Constants.currentSBF77User.setWeight(weight);
					float bodyFat = ((receivedScaleSetting[7] << 8) & 0x0000FF00 | (receivedScaleSetting[6] & 0x000000FF)) / 10.0f;
					Constants.currentSBF77User.setBf(bodyFat);
					deviceDataHelper.updateDeviceClientRelationship(Constants.SBF77DeviceConfiguration);

				} else if ("RECEIVED_SBF77_Write_Scale_Data".equalsIgnoreCase(action)) {

					// Consumes the re-create flag before starting the one measurement task.
					if (isForRecreateUser) {
						isForRecreateUser = false;
						dismissDialog();
						TabbedActivity.destroyAsyncTask(sbf77TakeMeasurement);
						sbf77TakeMeasurement = new SBF77TakeMeasurement();
						sbf77TakeMeasurement.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					}
				} else if ("RECEIVED_SBF77_UcpDeleteUserResponse".equalsIgnoreCase(action)) {

					removeDeviceAndDisconnect();
				} else if ("GATT_SBF77_DISCONNECTED".equalsIgnoreCase(action)) {

					removeDeviceAndDisconnect();
					closeActivitiesForScaleScreens(TAG);
				}
			}
		}
	};
}
