/*
 * Settings screen for a paired scale that branches on the DeviceName extra into three models. For
 * SBF76 and SBF77, raw user records passed in an extras bundle are decoded on a background task
 * into ExistingUserModel rows for the RecyclerView. For SBF75 the screen talks to the scale
 * through BleApi: it requests the user list in onResume and collects each user's details through
 * the event-bus handlers before building the same rows. State is shared through the static
 * Constants device configurations and current-user fields, which the assign, delete and
 * remove-device flows rewrite and DeviceDataHelper persists. Receivers and BleApi notifications
 * are registered in onResume and released in onPause.
 */
package com.cydezo.healthcoach.scale;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obbetia.connect.healthmanager.core.json.DeviceClientDetails;
import com.obbetia.connect.healthmanager.core.json.DeviceClientRelationship;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.core.util.Enumeration;
import com.obbetia.connect.healthmanager.data.datahelper.DeviceDataHelper;
import com.gardedex.connect.HealthForYou.R;
import com.gardedex.connect.HealthForYou.logger.Logger;
import com.gardedex.connect.HealthForYou.logger.LoggerFactory;
import com.dalnenor.bleapi.BleConstants;
import com.dalnenor.bleapi.SBF76ScaleService;
import com.dalnenor.bleapi.SBF77ScaleService;
import com.dalnenor.bleapi.events.AllInfoReceived;
import com.dalnenor.bleapi.events.Bf800DeviceDisconnected;
import com.dalnenor.bleapi.events.DeviceDisconnected;
import com.dalnenor.bleapi.events.GetScaleWithBatteryLevel;
import com.dalnenor.bleapi.events.GetUsersList;
import com.dalnenor.bleapi.events.ScaleBatteriesEmpty;
import com.dalnenor.bleapi.events.ScaleBatteriesLow;
import com.dalnenor.bleapi.events.UnknownMeasurementsReceived;
import com.dalnenor.bleapi.events.UserDeleted;
import com.dalnenor.bleapi.exceptions.BleNotEnableException;
import com.dalnenor.bleapi.exceptions.BleNotSupportedException;
import com.cydezo.TabbedActivity;
import com.cydezo.healthcoach.application.ApplicationMgmt;
import com.cydezo.healthcoach.widget.cs_button.HFButtonRobotoMedium;
import com.cydezo.healthcoach.widget.cs_textview.HFTextviewRobotoRegular;
import com.cydezo.util.BaseActivity;
import com.cydezo.util.BleApi;
import com.cydezo.util.GIFHorizontalProgressDialog;
import com.cydezo.util.Utilities;
import com.squareup.otto.Subscribe;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Activity that hosts both the RecyclerView of scale users and the older sectioned-list adapters
 * used for SBF75. As its own View.OnClickListener it routes the create button and the SBF75 list
 * controls through one switch in onClick. Most decisions test the model the same way: first
 * isDeviceSBF76(), then a case-insensitive match on "SBF77", and everything else is treated as
 * SBF75.
 */
public class Bf800SelectedScaleSettings extends BaseActivity implements View.OnClickListener
{
	private static final String TAG = "Bf800SelectedScaleSettings";
	/**
	 * onCreate reports this id to the screen tracker, and onRestart stores it again as
	 * ApplicationMgmt.currentActivityFrgTagId when the user comes back to the screen.
	 */
	public static final int TAG_ID = Bf800PairingScaleSelectionList.TAG_ID + 1;
	private Logger log = null;
	private BleApi mBleApi = null;
	private DeviceDataHelper deviceDataHelper = null;
	/**
	 * Legacy SBF75 list adapters, built once in prepareListItems. Each keeps a reference to its
	 * backing list, so code that clears and refills usersList, unknowMeasurement or userSettings
	 * follows up with notifyDataSetChanged rather than new adapters.
	 */
	private BF800UserListAdapter usersListAdapter = null;
	private SeparatedListAdapter separatedListAdapter = null;
	private ListAdapter unknownMeasurementAdapter = null;
	private ListAdapter userSettingsAdapter;
	private GIFHorizontalProgressDialog progressDialog = null;
	private Handler mHandler = new Handler();
	/**
	 * Checked users queued by deleteButtonPressed; deleteNextUser sends a delete for the first
	 * entry each time it runs.
	 */
	private List<DeviceClientDetails> usersToDelete = null;
	/**
	 * Users picked for assignment by a row tap or by assignUser. assignExistingUser links element
	 * 0 only.
	 */
	private List<DeviceClientDetails> usersToAssign = null;
	/**
	 * Caller's From extra, forwarded unchanged to every user-settings and PIN screen this activity
	 * starts.
	 */
	private int from = 0;
	private List<String> sectionList = null;
	private List<ListItem> unknowMeasurement = null;
	private List<ListItem> userSettings = null;
	private List<UserListItem> usersList = null;
	private static final int NONE = 0;
	private static final int EDIT_MODE = 1;
	/**
	 * Holds NONE or EDIT_MODE. BF800UserListAdapter shows row checkboxes in EDIT_MODE and hides
	 * them in NONE, and the assign and delete flows set it back to NONE when they finish.
	 */
	private int currentListMode = 0;
	private TimerTask timerTask = null;
	private Timer timer = null;
	/**
	 * Set per user while onAllInfoReceived walks the list. Together with the anyDobMissing check,
	 * it lets the completion step run only when every user on the scale has a date of birth.
	 */
	private boolean allInfoReceived = false;
	/**
	 * Becomes true once any scale user is marked selected, or once a rendered row matches the
	 * current SBF75 user's uuid. It switches the assign flows to the already-exists message, feeds
	 * the create flows' checks and greys the add-user row. onGetUsersList only sets it to true;
	 * deleteNextUser can clear it.
	 */
	private boolean userExists = false;
	private TextView edit = null;

	private RecyclerView rvScaleUserList;

	private SBF76scaleUserDataFetchAsync SBF76scaleUserDataFetchAsync;
	private SBF77scaleUserDataFetchAsync SBF77scaleUserDataFetchAsync;
	private ScaleUserDataFetchAsync scaleUserDataFetchAsync;

	/**
	 * Remove-device dialog, kept in one field so the button handlers and
	 * removeDeviceFromTrustedList can dismiss the same instance.
	 */
	private static AlertDialog alertDialog;

	private SharedPreferences scaleBatteriesSharedPreferences = null;
	private String currentScaleName;
	private SharedPreferences sharedPreferences = null;
	private String deviceName = "";

	private RecyclerView.LayoutManager mLayoutManager;
	private ScaleExistingUserdataListAdapter scaleExistingUserdataListAdapter;
	/**
	 * Backing list handed to scaleExistingUserdataListAdapter. Each fetch task's onPostExecute
	 * clears and refills this same object, so the adapter keeps its list reference.
	 */
	private ArrayList<ExistingUserModel> receivedUserData;

	private ImageView ivSelectedDevice;
	/**
	 * Timeout for the searching dialog, posted 15 s after onCreate shows it on the SBF75 path.
	 * cancelSearchingDialog, the SBF75 branch of onPause and the Bf800DeviceDisconnected handler
	 * remove it, so it fires only when none of them ran first.
	 */
	private Runnable hideProgressBarOnRequestTimeOut = new Runnable()
	{
		@Override
		public void run()
		{
			// Failed to receive any results
			if ((progressScaleDialog != null) && progressScaleDialog.isVisible())
			{
				progressScaleDialog.dismiss();
			}
		}
	};

	private HFButtonRobotoMedium btnCreateUser;
	private byte[] ReceivedData;
	private int ReceivedUserData_Size = 0;
	private HFTextviewRobotoRegular tvScaleUserInstruction;
	/**
	 * Extras bundles that hold the MAC, unit, scale name, user count and the raw user records
	 * under the keys ReceivedData0 to ReceivedData(n-1). A non-null bundleSBF76 is also part of
	 * the SBF76 test in isDeviceSBF76.
	 */
	private Bundle bundleSBF76;
	private Bundle bundleSBF77;
	// Data for SBF76
	private String SBF76MACAddress;
	/**
	 * Searching dialog shared by the SBF75 setup in onCreate, the fetch tasks' onPreExecute, the
	 * timeout runnable and cancelSearchingDialog.
	 */
	private SearchingForScaleDialog progressScaleDialog;
	private SimpleDateFormat simpleDateFormat;


	//Register Broadcast Receiver for SBF76
	private final HFYBroadcastReceiver mSBF76Receiver = new HFYBroadcastReceiver() {
		// Copies SBF76 service readings into SBF76DeviceConfiguration. The battery level and the
		// version strings come from static fields of SBF76ScaleService, not from the intent, so
		// the service must have stored them before it broadcasts. Action names are compared
		// ignoring case, and unknown actions are ignored.
		@Override
		public void onReceive(Context context, Intent intent) {

			final String action = intent.getAction();
			log.debug(TAG, "mSBF76Receiver : onReceive : " + action);

			if ("RECEIVED_BatteryLevel".equalsIgnoreCase(action)) {

				Constants.SBF76DeviceConfiguration.setBetteryLevel(SBF76ScaleService.receivedBatteryLevel);

			} else if ("RECEIVED_SoftwareRevisionString".equalsIgnoreCase(action)) {

				// Revision strings are read as plain decimals such as "1.2". Anything else, or
				// none, keeps the version held so far.
				try {
					Double version = Double.parseDouble(SBF76ScaleService.receivedSoftwareRevisionString);
					Constants.SBF76DeviceConfiguration.setScaleVersion(version.floatValue());
				} catch (Exception e) {
					log.error(TAG + " receivedSoftwareRevisionString:" + SBF76ScaleService.receivedSoftwareRevisionString);
				}

			} else if ("RECEIVED_HardwareRevisionString".equalsIgnoreCase(action)) {
				// The hardware-revision action reads receivedFirmwareRevisionString. A null value
				// is skipped. A value that does not parse, such as "1.2a", is logged and the
				// stored firmware version stays as it was.
				if (SBF76ScaleService.receivedFirmwareRevisionString != null) {
					try {
						Double versionHard = Double.parseDouble(SBF76ScaleService.receivedFirmwareRevisionString);
						Constants.SBF76DeviceConfiguration.setFirmwareVersion(versionHard.floatValue());
					} catch (Exception e) {
						log.error(TAG + " receivedFirmwareRevisionString:" + SBF76ScaleService.receivedFirmwareRevisionString);
					}
				}

			}else if ("GATT_DISCONNECTED".equalsIgnoreCase(action)) {

				// A lost GATT link runs the two base-class helpers in this order: the device
				// teardown first, then the closing of the scale screens opened under this TAG.
				removeDeviceAndDisconnect();
				closeActivitiesForScaleScreens(TAG);

			}

		}
	};

	//Register Broadcast Receiver for SBF77
	private final HFYBroadcastReceiver mSBF77Receiver = new HFYBroadcastReceiver() {
		// Same mapping as the SBF76 receiver, keyed on the SBF77-prefixed actions. It writes into
		// SBF77DeviceConfiguration from SBF77ScaleService's static fields, and versions that do
		// not parse are logged and ignored.
		@Override
		public void onReceive(Context context, Intent intent) {

			final String action = intent.getAction();
			log.debug(TAG, "mSBF77Receiver : onReceive : " + action);

			if ("RECEIVED_SBF77_BatteryLevel".equalsIgnoreCase(action)) {

				Constants.SBF77DeviceConfiguration.setBetteryLevel(SBF77ScaleService.receivedBatteryLevel);

			} else if ("RECEIVED_SBF77_SoftwareRevisionString".equalsIgnoreCase(action)) {

				try {
					Double version = Double.parseDouble(SBF77ScaleService.receivedSoftwareRevisionString);
					Constants.SBF77DeviceConfiguration.setScaleVersion(version.floatValue());
				} catch (Exception e) {
					log.error(TAG + " receivedSoftwareRevisionString:" + SBF77ScaleService.receivedSoftwareRevisionString);
				}

			} else if ("RECEIVED_SBF77_HardwareRevisionString".equalsIgnoreCase(action)) {
				if (SBF77ScaleService.receivedFirmwareRevisionString != null) {
					try {
						Double versionHard = Double.parseDouble(SBF77ScaleService.receivedFirmwareRevisionString);
						Constants.SBF77DeviceConfiguration.setFirmwareVersion(versionHard.floatValue());
					} catch (Exception e) {
						log.error(TAG + " receivedFirmwareRevisionString:" + SBF77ScaleService.receivedFirmwareRevisionString);
					}
				}

			}else if ("GATT_SBF77_DISCONNECTED".equalsIgnoreCase(action)) {

				removeDeviceAndDisconnect();
				closeActivitiesForScaleScreens(TAG);
			}

		}
	};


	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		ApplicationMgmt.setTrackerScreenName(TAG_ID);
		setContentView(R.layout.scale_create_new_user);

		// Passed as the single parameter of whichever fetch task starts; the tasks keep it in
		// their status field.
		Boolean status = false;
		// ScaleBatteriesPreferences records that a battery warning was acknowledged.
		// ConnectionPreferences holds the last-connected scale entries that clearPreferences wipes
		// on removal.
		scaleBatteriesSharedPreferences = getSharedPreferences(
				"ScaleBatteriesPreferences", Context.MODE_PRIVATE);
		sharedPreferences = getSharedPreferences("ConnectionPreferences",
				Context.MODE_PRIVATE);

		log = LoggerFactory.getLogger(Bf800SelectedScaleSettings.class);
		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		// Without extras, deviceName stays empty, so every later model test fails and the screen
		// follows the SBF75 path. DeviceName is also published to BleConstants.currentScaleName.
		if (extras != null)
		{
			from = extras.getInt("From");
			deviceName = extras.getString("DeviceName");
			BleConstants.currentScaleName = deviceName;

			// Only a case-insensitive "SBF77" reads SBF77_Bundle; every other name, SBF75
			// included, looks for SBF76_Bundle. A bundle that is present is copied into the static
			// device configuration before the fetch task reads it.
			if ("SBF77".equalsIgnoreCase(deviceName)) {

				bundleSBF77 = extras.getBundle("SBF77_Bundle");
				if(bundleSBF77 != null) {
					getDataFromBundleSBF77();
				}

			} else {

				bundleSBF76 = extras.getBundle("SBF76_Bundle");
				if(bundleSBF76 != null) {
					getDataFromBundle();
				}
			}

		}

		// The title follows the same precedence as the rest of the screen: SBF76 needs both the
		// name and its bundle, then SBF77 is matched by name, and anything else gets the SBF75
		// title.
		displayToolbar(R.id.toolbar_sas80, com.obbetia.connect.healthmanager.core.R.color.white, R.id.toolbar_title, R.id.ivBack, R.color.toolbar_title_color,
				com.obbetia.connect.healthmanager.core.R.color.white, isDeviceSBF76() ? R.string.Settings_Device_SBF76 :
						"SBF77".equalsIgnoreCase(deviceName) ? R.string.Settings_Device_SBF77 :
								R.string.Settings_Device_SBF75,
				true, true,
				false);
		deviceDataHelper = new DeviceDataHelper(this);

		simpleDateFormat = new SimpleDateFormat(Constants.DATE_FORMAT,
				Locale.getDefault());
		btnCreateUser = findViewById(R.id.btnCreateUser);
		ivSelectedDevice = findViewById(R.id.ivSelectedDevice);

		// Only SBF77 has its own picture; SBF76 and SBF75 share the SBF75 frame.
		ivSelectedDevice.setImageResource("SBF77".equalsIgnoreCase(deviceName) ?
				R.drawable.device_sbf77_framed : R.drawable.new_frame_sbf75);
		btnCreateUser.setOnClickListener(this);
		rvScaleUserList = findViewById(R.id.rvScaleUserList);
		tvScaleUserInstruction = findViewById(R.id.tvScaleUserInstruction);

		// The branch below decides where the user rows come from. SBF76 and SBF77 decode their
		// bundled records on a background task. SBF75 builds the sectioned lists from
		// BF800DeviceConfiguration and fills the RecyclerView later, once onAllInfoReceived starts
		// ScaleUserDataFetchAsync.
		mLayoutManager = new LinearLayoutManager(this);

		//To execute Async task
		if(isDeviceSBF76()) {

			//To get User data for SBF76
			TabbedActivity.destroyAsyncTask(SBF76scaleUserDataFetchAsync);
			// Any earlier task in this field is handed to TabbedActivity.destroyAsyncTask first.
			// The new task runs on the shared thread pool, so it does not queue behind other
			// AsyncTasks on the serial executor.
			SBF76scaleUserDataFetchAsync = new SBF76scaleUserDataFetchAsync();
			SBF76scaleUserDataFetchAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, status);

		} else if ("SBF77".equalsIgnoreCase(deviceName)){

			//To get User data for SBF77
			TabbedActivity.destroyAsyncTask(SBF77scaleUserDataFetchAsync);
			SBF77scaleUserDataFetchAsync = new SBF77scaleUserDataFetchAsync();
			SBF77scaleUserDataFetchAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, status);

		} else {

			//To get User data for SBF75
			prepareListItems();

		}
		// This list is created after the tasks start but is still in time. onPostExecute is
		// delivered on the main thread, which is busy in onCreate, so it can only run after this
		// list and the adapter built from it exist.
		receivedUserData = new ArrayList<>();

		rvScaleUserList.setLayoutManager(mLayoutManager);
		// SimpleDividerItemDecorator leaves the last row without divider spacing.
		rvScaleUserList.addItemDecoration(new SimpleDividerItemDecorator(rvScaleUserList.getContext(), DividerItemDecoration.VERTICAL));

		// Row taps branch on the model. SBF76 and SBF77 open DeviceEnterPINExistingUserFragment in
		// EDIT_MODE with the bundle's MAC, size, unit and scale name, plus the tapped row's
		// profile. SBF75 instead asks whether to assign the tapped scale user to the signed-in
		// account.
		scaleExistingUserdataListAdapter = new ScaleExistingUserdataListAdapter(Bf800SelectedScaleSettings.this, new ScaleExistingUserdataListAdapter.OnRecyclerItemClick() {
			@Override
			public void onRecyclerItemClick(int position, ExistingUserModel existingUserModel1) {

				//if SBF76 selected
				if (isDeviceSBF76())
				{
					// userIndex is the index decoded from byte 1 of the raw record, not the row
					// position. The date of birth is re-formatted with Constants.DATE_FORMAT for
					// the next screen.
					int index = scaleExistingUserdataListAdapter.getItem(position).userIndex;
					Intent intent = new Intent(getApplicationContext(), (DeviceEnterPINExistingUserFragment.class));
					intent.putExtra("SBF76MACAddress", bundleSBF76.getString("SBF76MACAddress"));
					intent.putExtra("ReceivedUserData_Size", bundleSBF76.getInt("ReceivedUserData_Size"));
					intent.putExtra("UserIndex", index);
					intent.putExtra("Unit", bundleSBF76.getInt("Unit"));
					intent.putExtra("Gender", scaleExistingUserdataListAdapter.getItem(position).gender);
					intent.putExtra("currentScaleName", bundleSBF76.getString("currentScaleName"));
					intent.putExtra("Height", scaleExistingUserdataListAdapter.getItem(position).height);
					intent.putExtra("ActivityLevel", scaleExistingUserdataListAdapter.getItem(position).activityLevel);
					intent.putExtra("DateOfBirth", simpleDateFormat.format(scaleExistingUserdataListAdapter.getItem(position).dateOfBirth));
					intent.putExtra("UserInitial", scaleExistingUserdataListAdapter.getItem(position).initials);
					intent.putExtra("From", from);
					intent.putExtra("mode", EDIT_MODE);
					startActivity(intent);

				}
				else if ("SBF77".equalsIgnoreCase(deviceName)) { // if SBF77 selected

					// Same extras as the SBF76 branch, with the MAC read under the SBF77MACAddress
					// key.
					int index = scaleExistingUserdataListAdapter.getItem(position).userIndex;
					Intent intent = new Intent(getApplicationContext(), (DeviceEnterPINExistingUserFragment.class));
					intent.putExtra("SBF77MACAddress", bundleSBF77.getString("SBF77MACAddress"));
					intent.putExtra("ReceivedUserData_Size", bundleSBF77.getInt("ReceivedUserData_Size"));
					intent.putExtra("UserIndex", index);
					intent.putExtra("Unit", bundleSBF77.getInt("Unit"));
					intent.putExtra("Gender", scaleExistingUserdataListAdapter.getItem(position).gender);
					intent.putExtra("currentScaleName", bundleSBF77.getString("currentScaleName"));
					intent.putExtra("Height", scaleExistingUserdataListAdapter.getItem(position).height);
					intent.putExtra("ActivityLevel", scaleExistingUserdataListAdapter.getItem(position).activityLevel);
					intent.putExtra("DateOfBirth", simpleDateFormat.format(scaleExistingUserdataListAdapter.getItem(position).dateOfBirth));
					intent.putExtra("UserInitial", scaleExistingUserdataListAdapter.getItem(position).initials);
					intent.putExtra("From", from);
					intent.putExtra("mode", EDIT_MODE);
					startActivity(intent);
				}

				else if (Constants.BF800DeviceConfiguration != null && Constants.BF800DeviceConfiguration.getUsersOnDevices() != null && Constants.BF800DeviceConfiguration.getUsersOnDevices().size() > position)
				{
					usersToAssign = new ArrayList<DeviceClientDetails>();

					DeviceClientDetails deviceClientDetails = null;
					//To check user is already present in local data
					if (isDeviceSBF76()) {

						deviceClientDetails = Constants.SBF76DeviceConfiguration.getUsersOnDevices().get(position);

					} else if("SBF77".equalsIgnoreCase(deviceName)){

						deviceClientDetails = Constants.SBF77DeviceConfiguration.getUsersOnDevices().get(position);

					}else{

						deviceClientDetails = Constants.BF800DeviceConfiguration.getUsersOnDevices().get(position);

					}

					String message = "";
					// The tapped user is checked against these cases in order. If a user is
					// already linked, only the already-exists message is shown. A uuid equal to
					// the signed-in user's cloud id is queued and marked offline for non-guests. A
					// uuid above 1000000 gets the cloud-user message. Anything else is a local
					// user, queued and marked offline for guests. Example: uuid 42 with no linked
					// user falls to the local branch and is queued.
					long currentUserCloudId = deviceDataHelper.GetUuidIfAlreadyExists(Constants.USER_ID);
					if (userExists)
					{
						message = getResources().getString(
								com.obbetia.connect.healthmanager.core.R.string.BF800_Assignuser_Message_AlreadyUserExists);
					}
					else if (deviceClientDetails.getUuid() == currentUserCloudId)
					{
						message = getResources().getString(
								com.obbetia.connect.healthmanager.core.R.string.BF800_Assignuser_Message_AssignConfirmation);
						// Assigning the current user should be proceeded offline.
						// The user is already created in cloud.
						if (!Constants.IS_GUEST)
						{
							deviceClientDetails.setOfflineUser(true);
						}
						usersToAssign.add(deviceClientDetails);
					}
					else if (deviceClientDetails.getUuid() > 1000000)
					{ // Cloud User
						message = getResources().getString(
								com.obbetia.connect.healthmanager.core.R.string.BF800_Assignuser_Message_UUIDOfCloudUser);
					}
					else
					{ // Local User
						message = getResources().getString(
								com.obbetia.connect.healthmanager.core.R.string.BF800_Assignuser_Message_AssignConfirmation);
						if (Constants.IS_GUEST)
						{
							deviceClientDetails.setOfflineUser(true);
						}
						usersToAssign.add(deviceClientDetails);
					}

					// A queued user gets a Yes/No confirmation. Otherwise the message explaining
					// the refusal is shown with a single OK button.
					if (usersToAssign.size() > 0)
					{
						AlertDialog.Builder builder = new AlertDialog.Builder(
								Bf800SelectedScaleSettings.this);
						builder.setPositiveButton(
								getString(com.obbetia.connect.healthmanager.core.R.string.BF800_Deleteuser_btn_YES),
								new DialogInterface.OnClickListener()
								{
									@Override
									public void onClick(DialogInterface dialog, int which)
									{
										dialog.dismiss();
										assignExistingUser();
										// After the link is saved, the TabbedActivity restart is
										// posted 500 ms later with isFromOtherActivity and
										// isGotoScale set. finishAffinity then finishes this
										// activity and those below it in the task.
										new Handler().postDelayed(new Runnable() {
											@Override
											public void run() {
												Intent intent = new Intent(Bf800SelectedScaleSettings.this, TabbedActivity.class);
												TabbedActivity.isFromOtherActivity = true;
												Constants.isGotoScale = true;
												startActivity(intent);
												finishAffinity();
											}
										},500);

									}

								});

						builder.setNegativeButton(
								getString(com.obbetia.connect.healthmanager.core.R.string.BF800_Deleteuser_btn_NO),
								new DialogInterface.OnClickListener()
								{
									@Override
									public void onClick(DialogInterface dialog, int which)
									{
										dialog.dismiss();
									}
								});

						builder.setTitle(getString(com.obbetia.connect.healthmanager.core.R.string.BF800PerformAllocation_lblUserMapping));
						builder.setMessage(message);
						builder.create().show();
					}
					else
					{
						AlertDialog.Builder builder = new AlertDialog.Builder(
								Bf800SelectedScaleSettings.this);
						builder.setPositiveButton(
								getString(com.obbetia.connect.healthmanager.core.R.string.Btn_Ok),
								new DialogInterface.OnClickListener()
								{
									@Override
									public void onClick(DialogInterface dialog, int which)
									{
										dialog.dismiss();
									}
								});
						builder.setTitle(getString(com.obbetia.connect.healthmanager.core.R.string.Alert_Header));
						builder.setMessage(message);
						builder.create().show();
					}
				}


			}
		},receivedUserData);


		rvScaleUserList.setAdapter(scaleExistingUserdataListAdapter);

		// check for sbf75
		try
		{
			// Only SBF75 uses BleApi from this screen. If getInstance throws because Bluetooth is
			// off or unsupported, the error is logged and mBleApi stays null, which is why
			// onResume, onPause and onDeviceDisconnect check it before use.
			if(!isDeviceSBF76() && !"SBF77".equalsIgnoreCase(deviceName)) {
				mBleApi = BleApi.getInstance(this.getApplicationContext());

				// Transfer mode 1 is set here and again when scanning restarts after a disconnect.
				// Leaving the screen by back or by remove-only sets it to 0.
				mBleApi.setScaleDataTransferMode(1);

				if (progressScaleDialog == null)
					progressScaleDialog = SearchingForScaleDialog.getInstance();
				// The searching dialog appears only when it is not already visible and the
				// activity is still alive. The timeout posted with it closes the dialog after
				// 15000 ms if no user data has arrived.
				if (progressScaleDialog != null && (!progressScaleDialog.isVisible()) && !isFinishing() && !isDestroyed()) {
					progressScaleDialog.setMessage(getResources().getString(com.obbetia.connect.healthmanager.core.R.string.login_dialog_desc));
					progressScaleDialog.setCancelable(false);
					progressScaleDialog.show(getFragmentManager(), TAG);
					// Failed to receive any results after waiting for a period.
					mHandler.postDelayed(hideProgressBarOnRequestTimeOut,
							15000L);
				}
			}
		}
		catch (BleNotEnableException e)
		{

			log.error("Ble feature is not enabled.", e);
			e.printStackTrace();

		}
		catch (BleNotSupportedException e)
		{

			log.error("Ble feature is not supported.", e);
			e.printStackTrace();
		}

		// Registers this instance with ApplicationMgmt at the end of setup, once every view and
		// adapter exists.
		ApplicationMgmt.setBf800SelectedScaleSettings(Bf800SelectedScaleSettings.this);
	}

	/**
	 * Copies the SBF77 bundle's MAC, user count, unit and scale name into the static
	 * SBF77DeviceConfiguration and stamps it with the signed-in user's id. onCreate calls it only
	 * when the bundle is present.
	 */
	private void getDataFromBundleSBF77()
	{

		Constants.SBF77DeviceConfiguration.setUdid(bundleSBF77.getString("SBF77MACAddress"));
		Constants.SBF77DeviceConfiguration.setNoOfUsers(bundleSBF77.getInt("ReceivedUserData_Size"));
		Constants.SBF77DeviceConfiguration.setDeviceUnit(bundleSBF77.getInt("Unit"));
		Constants.SBF77DeviceConfiguration.setDeviceName(bundleSBF77.getString("currentScaleName"));
		Constants.SBF77DeviceConfiguration.setUserId(Constants.USER_ID);
	}

	/**
	 * After the base handling, a Bluetooth adapter change to STATE_OFF closes the scale screens.
	 * Other states, and a missing extra read as -1, are ignored.
	 */
	@Override
	protected void handleBleDeviceDisconnectVariable(Intent intent, boolean fromBackground) {
		super.handleBleDeviceDisconnectVariable(intent, fromBackground);

		if (intent != null && BluetoothAdapter.ACTION_STATE_CHANGED.equals(intent.getAction())) {
			int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);

			if (state == BluetoothAdapter.STATE_OFF) {

				closeActivitiesForScaleScreens(TAG);

			}
		}
	}

	/**
	 * SBF76 counterpart of getDataFromBundleSBF77, filling SBF76DeviceConfiguration from the SBF76
	 * bundle.
	 */
	private void getDataFromBundle()
	{
		Constants.SBF76DeviceConfiguration.setUdid(bundleSBF76.getString("SBF76MACAddress"));
		Constants.SBF76DeviceConfiguration.setNoOfUsers(bundleSBF76.getInt("ReceivedUserData_Size"));
		Constants.SBF76DeviceConfiguration.setDeviceUnit(bundleSBF76.getInt("Unit"));
		Constants.SBF76DeviceConfiguration.setDeviceName(bundleSBF76.getString("currentScaleName"));
		Constants.SBF76DeviceConfiguration.setUserId(Constants.USER_ID);
	}

	/**
	 * SBF76 is recognised only when the name matches ignoring case and the SBF76 bundle was
	 * delivered. Example: DeviceName "sbf76" without SBF76_Bundle returns false, so the screen
	 * runs the SBF75 code path.
	 */
	private boolean isDeviceSBF76()
	{
		boolean isSBF76 = false;

		if (!TextUtils.isEmpty(deviceName) && deviceName.equalsIgnoreCase("SBF76") && bundleSBF76 != null)
		{
			isSBF76 = true;
		}

		return isSBF76;
	}

	/**
	 * This method is used to initialize the list items
	 */
	private void prepareListItems()
	{
		// The three section titles are added in a fixed order. The loop below maps index 0 to the
		// user adapter, 1 to the unknown-measurement adapter and 2 to the settings adapter, and
		// SeparatedListAdapter.getView relies on section 0 being the user list.
		if (sectionList == null)
		{
			sectionList = new ArrayList<String>();
		}
		sectionList.clear();

		sectionList.add(getString(com.obbetia.connect.healthmanager.core.R.string.Users_List));
		sectionList.add(getString(com.obbetia.connect.healthmanager.core.R.string.Settings_lbl_UnknownMeasurements));
		sectionList.add(getString(com.obbetia.connect.healthmanager.core.R.string.title_Settings));
		updateUsersList();

		updateUnknownMeasurementBadge();

		// Settings rows carry only text; onListItemClicked later matches these same resource
		// strings to start each flow.
		if (userSettings == null)
		{
			userSettings = new ArrayList<ListItem>();
		}
		userSettings.clear();
		ListItem item = new ListItem();
		item.text = getString(com.obbetia.connect.healthmanager.core.R.string.Settings_lbl_UnitSelection);
		item.selected = false;
		userSettings.add(item);

		item = new ListItem();
		item.text = getString(com.obbetia.connect.healthmanager.core.R.string.Settings_BF800_lblUserDetectionLimits);
		item.selected = false;
		userSettings.add(item);

		item = new ListItem();
		item.text = getString(com.obbetia.connect.healthmanager.core.R.string.Settings_BF800_lblDeviceInfo);
		item.selected = false;
		userSettings.add(item);

		item = new ListItem();
		item.text = getString(com.obbetia.connect.healthmanager.core.R.string.Settings_lbl_RemoveDevice);
		item.selected = false;
		userSettings.add(item);

		// Adapters are created once and keep the lists passed here, so later refreshes reuse them
		// instead of rebuilding them.
		if (usersListAdapter == null)
		{
			usersListAdapter = new BF800UserListAdapter(this, R.layout.bf800_user_item_gender, usersList);
		}
		if (separatedListAdapter == null)
		{
			separatedListAdapter = new SeparatedListAdapter(this);
		}
		if (unknownMeasurementAdapter == null)
		{
			unknownMeasurementAdapter = new ListAdapter(this,
					R.layout.list_item_new, unknowMeasurement);
		}
		if (userSettingsAdapter == null)
		{
			userSettingsAdapter = new ListAdapter(this,
					R.layout.list_item_new, userSettings);
		}
		int i = 0;
		for (String name : sectionList)
		{
			if (i == 0)
			{
				separatedListAdapter.addSection(name, usersListAdapter);
			}
			else if (i == 1)
			{
				separatedListAdapter.addSection(name, unknownMeasurementAdapter);
			}
			else if (i == 2)
			{
				separatedListAdapter.addSection(name, userSettingsAdapter);
			}
			i++;
		}
	}

	/***
	 * Starts the process that belongs to the clicked list item text
	 * 
	 * @param text
	 */
	private void onListItemClicked(String text)
	{
		// Matches by the displayed string, not by position, so text equal to none of the five
		// labels is ignored. The checks read the same resources that prepareListItems used for the
		// rows.
		if (getResources().getString(com.obbetia.connect.healthmanager.core.R.string.Settings_lbl_UnknownMeasurements).equals(text))
		{
			startUnknowMeasurementProcess();
		}
		else if (getResources().getString(com.obbetia.connect.healthmanager.core.R.string.Settings_lbl_UnitSelection).equals(text))
		{
			startUnitSelectionProcess();
		}
		else if (getResources().getString(com.obbetia.connect.healthmanager.core.R.string.Settings_BF800_lblUserDetectionLimits)
				.equals(text))
		{
			startUserAllocationProcess();
		}
		else if (getResources().getString(com.obbetia.connect.healthmanager.core.R.string.Settings_BF800_lblDeviceInfo).equals(text))
		{
			startDeviceInfoProcess();
		}
		else if (getResources().getString(com.obbetia.connect.healthmanager.core.R.string.Settings_lbl_RemoveDevice).equals(text))
		{
			removeDevice();
		}
	}

	/**
	 * This method is used to update the unknown measurement badge
	 */
	private void updateUnknownMeasurementBadge()
	{
		// Rebuilds the single unknown-measurement row in place, with its badge count read from
		// BF800DeviceConfiguration. Keeping the same list object lets the adapter show the new
		// count after notifyDataSetChanged.
		if (unknowMeasurement == null)
		{
			unknowMeasurement = new ArrayList<ListItem>();
		}
		unknowMeasurement.clear();
		ListItem item = new ListItem();
		item.text = getString(com.obbetia.connect.healthmanager.core.R.string.Settings_lbl_UnknownMeasurements);
		item.selected = false;
		item.count = Constants.BF800DeviceConfiguration.getUnknownMeasurementCounts();
		unknowMeasurement.add(item);
	}

	/**
	 * This method is used to update the user list
	 */
	private void updateUsersList()
	{
		// Builds one row per scale user, titled with its initial, plus a final add-user row whose
		// deviceClientDetails is null. BF800UserListAdapter treats the last position as that
		// add-user row, and ScaleUserDataFetchAsync skips it because of the null. Example: three
		// users give four rows, the fourth being add-user.
		if (usersList == null)
		{
			usersList = new ArrayList<UserListItem>();
		}
		usersList.clear();

		UserListItem userItem = null;
		for (DeviceClientDetails deviceClientDetails : Constants.BF800DeviceConfiguration.getUsersOnDevices())
		{
			// A user whose row cannot be built is printed and skipped; the remaining users and the
			// add-user row are still added.
			try
			{
				userItem = new UserListItem();
				userItem.deviceClientDetails = deviceClientDetails;
				userItem.name = deviceClientDetails.getInitial();
				usersList.add(userItem);
			}
			catch (Exception e)
			{

				e.printStackTrace();
			}
		}
		userItem = new UserListItem();
		userItem.deviceClientDetails = null;
		userItem.name = getString(com.obbetia.connect.healthmanager.core.R.string.ScaleUserSelection_lblAddUser);
		usersList.add(userItem);
	}

	// USER INTERACTIONS

	@Override
	public void onClick(View v)
	{
		// btnCreateUser has no break and falls into layoutAddNewUser, so both start the model's
		// user-creation flow. The remaining ids belong to the SBF75 list controls.
		switch (v.getId())
		{
			case R.id.btnCreateUser:

			case R.id.layoutAddNewUser:
				if (isDeviceSBF76()) {

					startUserCreationProcessSBF76();

				} else if ("SBF77".equalsIgnoreCase(deviceName)){

					startUserCreationProcessSBF77();

				} else {

					startUserCreationProcess();
				}

				break;

			case R.id.btnAssign:
				assignUser();
				break;

			case R.id.btnDeleteUser:
				deleteButtonPressed();
				break;
			case R.id.txtUnkownMeasurementCount:
				startUnknowMeasurementProcess();
				break;
			case R.id.txtUnkownMeasurement:
				startUnknowMeasurementProcess();
				break;
			case R.id.txtUnit:
				startUnitSelectionProcess();
				break;
			case R.id.txtUserAllocationLimit:
				startUserAllocationProcess();
				break;
			case R.id.txtDeviceInfo:
				startDeviceInfoProcess();
				break;
		}
	}

	/**
	 * This method is used to start user creation process
	 */
	@SuppressWarnings("unused")
	private void startUserSBF76CreationProcess(){
		// Opens Bf800UserSettings in mode 1 with the SBF76 bundle's scale name and MAC. It reads
		// bundleSBF76, so it needs the SBF76 path.
		Intent intent = new Intent(this, Bf800UserSettings.class);
		intent.putExtra("currentScaleName", bundleSBF76.getString("currentScaleName"));
		intent.putExtra("SBF76MACAddress", bundleSBF76.getString("SBF76MACAddress"));
		intent.putExtra("mode", 1);
		intent.putExtra("From", from);
		startActivity(intent);
	}

	/*
	 * **************************ASSIGN user*****************************
	 */

	private void assignUser()
	{
		// Walks the model's user list and handles each checked user with the same rules as a row
		// tap. usersToAssign is created once before the loop, so the dialog type for a later user
		// depends on everything queued so far. Each checked user raises its own dialog.
		usersToAssign = new ArrayList<DeviceClientDetails>();
		//To get users to assign
		int userCount = 0;

		if (isDeviceSBF76()) {

			userCount = Constants.SBF76DeviceConfiguration.getUsersOnDevices().size();

		} else if("SBF77".equalsIgnoreCase(deviceName)) {

			userCount = Constants.SBF77DeviceConfiguration.getUsersOnDevices().size();

		} else{

			userCount = Constants.BF800DeviceConfiguration.getUsersOnDevices().size();

		}

		for (int i = 0; i < userCount; i++)
		{
			DeviceClientDetails deviceClientDetails = null;

			if (isDeviceSBF76()) {

				deviceClientDetails = Constants.SBF76DeviceConfiguration.getUsersOnDevices().get(i);

			} else if("SBF77".equalsIgnoreCase(deviceName)){

				deviceClientDetails = Constants.SBF77DeviceConfiguration.getUsersOnDevices().get(i);

			}else {

				deviceClientDetails = Constants.BF800DeviceConfiguration.getUsersOnDevices().get(i);

			}


			if (deviceClientDetails.isChecked())
			{
				String message = "";
				long currentUserCloudId = deviceDataHelper
						.GetUuidIfAlreadyExists(Constants.USER_ID);
				if (userExists)
				{
					message = getResources().getString(
							com.obbetia.connect.healthmanager.core.R.string.BF800_Assignuser_Message_AlreadyUserExists);
				}
				else if (deviceClientDetails.getUuid() == currentUserCloudId)
				{
					message = getResources().getString(
							com.obbetia.connect.healthmanager.core.R.string.BF800_Assignuser_Message_AssignConfirmation);
					// Assigning the current user should be proceeded offline.
					// The user is already created in cloud.
					if (!Constants.IS_GUEST)
					{
						deviceClientDetails.setOfflineUser(true);
					}
					usersToAssign.add(deviceClientDetails);
				}
				else if (deviceClientDetails.getUuid() > 1000000)
				{ // Cloud User
					message = getResources().getString(
							com.obbetia.connect.healthmanager.core.R.string.BF800_Assignuser_Message_UUIDOfCloudUser);
				}
				else
				{ // Local User
					message = getResources().getString(
							com.obbetia.connect.healthmanager.core.R.string.BF800_Assignuser_Message_AssignConfirmation);
					if (Constants.IS_GUEST)
					{
						deviceClientDetails.setOfflineUser(true);
					}
					usersToAssign.add(deviceClientDetails);
				}

				if (usersToAssign.size() > 0)
				{
					AlertDialog.Builder builder = new AlertDialog.Builder(
							Bf800SelectedScaleSettings.this);
					builder.setPositiveButton(
							getString(com.obbetia.connect.healthmanager.core.R.string.BF800_Deleteuser_btn_YES),
							new DialogInterface.OnClickListener()
							{
								@Override
								public void onClick(DialogInterface dialog, int which)
								{
									dialog.dismiss();
									assignExistingUser();
								}
							});
					builder.setNegativeButton(getString(com.obbetia.connect.healthmanager.core.R.string.BF800_Deleteuser_btn_NO),
							new DialogInterface.OnClickListener()
							{
								@Override
								public void onClick(DialogInterface dialog, int which)
								{
									dialog.dismiss();
								}
							});
					builder.setTitle(getString(com.obbetia.connect.healthmanager.core.R.string.BF800PerformAllocation_lblUserMapping));
					builder.setMessage(message);
					builder.create().show();
				}
				else
				{
					AlertDialog.Builder builder = new AlertDialog.Builder(
							Bf800SelectedScaleSettings.this);
					builder.setPositiveButton(
							getString(com.obbetia.connect.healthmanager.core.R.string.Btn_Ok),
							new DialogInterface.OnClickListener()
							{
								@Override
								public void onClick(DialogInterface dialog, int which)
								{
									dialog.dismiss();
								}
							});
					builder.setTitle(getString(com.obbetia.connect.healthmanager.core.R.string.Alert_Header));
					builder.setMessage(message);
					builder.create().show();
				}
			}
		}
	}

	/**
	 * This method is used to assign the user
	 */
	private void assignExistingUser()
	{
		// Links the first queued user to the signed-in account for the active model in three
		// steps: save the device relationship, persist the user, then refresh the list.
		DeviceClientDetails deviceClientDetails = usersToAssign.get(0);

		if (isDeviceSBF76()) {

			// When the configuration already has a device id, the configuration is marked trusted.
			// The relationship row for this user and device is then inserted, or, if one is found,
			// updated after the configuration takes over its id and source.
			if (Constants.SBF76DeviceConfiguration != null && Constants.SBF76DeviceConfiguration.getDeviceId() != 0) {

				DeviceClientRelationship deviceClientRelationship = deviceDataHelper.getDeviceClientRelationshipForUserId(
						Constants.USER_ID, Constants.SBF76DeviceConfiguration.getDeviceId());

				Constants.SBF76DeviceConfiguration.setTrusted(true); // By default trusted shud be true
				// check if the relationship data exists already
				if (deviceClientRelationship == null) {

					deviceDataHelper.insertIntoDeviceClientRelationship(Constants.SBF76DeviceConfiguration);

				} else {

					Constants.SBF76DeviceConfiguration.setId(deviceClientRelationship.getId());
					Constants.SBF76DeviceConfiguration.setSource(deviceClientRelationship.getSource());
					deviceDataHelper.updateDeviceClientRelationship(Constants.SBF76DeviceConfiguration);

				}
			}

			// Reads the relationship back by the fixed SBF76 device id and copies its id, source,
			// times and trusted flag into the configuration. The fetch task set that same value as
			// the device id, so this finds the row just written, including any id assigned on
			// insert.
			DeviceClientRelationship deviceClientRelationship = deviceDataHelper.getDeviceClientRelationshipForUserId(
					Constants.USER_ID, Enumeration.HealthForYouDeviceId.SBF76.getValue());
			Constants.SBF76DeviceConfiguration.setId(deviceClientRelationship.getId());
			Constants.SBF76DeviceConfiguration.setSource(deviceClientRelationship.getSource());
			Constants.SBF76DeviceConfiguration.setGlobalTime(deviceClientRelationship.getGlobalTime());
			Constants.SBF76DeviceConfiguration.setCreatedTime(deviceClientRelationship.getCreatedTime());
			Constants.SBF76DeviceConfiguration.setTrusted(deviceClientRelationship.isTrusted());

		} else if("SBF77".equalsIgnoreCase(deviceName)){

			// Same save-then-reload steps for SBF77, keyed on the SBF77 device id.
			if (Constants.SBF77DeviceConfiguration != null && Constants.SBF77DeviceConfiguration.getDeviceId() != 0) {

				DeviceClientRelationship deviceClientRelationship = deviceDataHelper.getDeviceClientRelationshipForUserId(
						Constants.USER_ID, Constants.SBF77DeviceConfiguration.getDeviceId());

				Constants.SBF77DeviceConfiguration.setTrusted(true); // By default trusted shud be true

				// Check if the relationship data exists already
				if (deviceClientRelationship == null) {

					deviceDataHelper.insertIntoDeviceClientRelationship(Constants.SBF77DeviceConfiguration);

				} else {

					Constants.SBF77DeviceConfiguration.setId(deviceClientRelationship.getId());
					Constants.SBF77DeviceConfiguration.setSource(deviceClientRelationship.getSource());
					deviceDataHelper.updateDeviceClientRelationship(Constants.SBF77DeviceConfiguration);

				}
			}

			DeviceClientRelationship deviceClientRelationship = deviceDataHelper.getDeviceClientRelationshipForUserId(
					Constants.USER_ID, Enumeration.HealthForYouDeviceId.SBF77.getValue());
			Constants.SBF77DeviceConfiguration.setId(deviceClientRelationship.getId());
			Constants.SBF77DeviceConfiguration.setSource(deviceClientRelationship.getSource());

			Constants.SBF77DeviceConfiguration.setGlobalTime(deviceClientRelationship.getGlobalTime());
			Constants.SBF77DeviceConfiguration.setCreatedTime(deviceClientRelationship.getCreatedTime());
			Constants.SBF77DeviceConfiguration.setTrusted(deviceClientRelationship.isTrusted());

		}else {

			// Same steps for SBF75, using BF800DeviceConfiguration and the SBF75 enumeration id
			// for the reload.
			if (Constants.BF800DeviceConfiguration != null && Constants.BF800DeviceConfiguration.getDeviceId() != 0) {

				DeviceClientRelationship deviceClientRelationship = deviceDataHelper
						.getDeviceClientRelationshipForUserId(Constants.USER_ID,
								Constants.BF800DeviceConfiguration.getDeviceId());

				Constants.BF800DeviceConfiguration.setTrusted(true); // By default trusted shud be true

				// check if the relationship data exists already
				if (deviceClientRelationship == null) {

					deviceDataHelper.insertIntoDeviceClientRelationship(Constants.BF800DeviceConfiguration);

				} else {
					Constants.BF800DeviceConfiguration.setId(deviceClientRelationship.getId());
					Constants.BF800DeviceConfiguration.setSource(deviceClientRelationship.getSource());
					deviceDataHelper.updateDeviceClientRelationship(Constants.BF800DeviceConfiguration);
				}
			}

			DeviceClientRelationship deviceClientRelationship =
					deviceDataHelper.getDeviceClientRelationshipForUserId(Constants.USER_ID, Enumeration.HealthForYouDeviceId.SBF75.getValue());
			Constants.BF800DeviceConfiguration.setId(deviceClientRelationship.getId());
			Constants.BF800DeviceConfiguration.setSource(deviceClientRelationship.getSource());

			Constants.BF800DeviceConfiguration.setGlobalTime(deviceClientRelationship.getGlobalTime());
			Constants.BF800DeviceConfiguration.setCreatedTime(deviceClientRelationship.getCreatedTime());
			Constants.BF800DeviceConfiguration.setTrusted(deviceClientRelationship.isTrusted());

		}

		// Initials are reduced to ASCII letters and upper-cased before saving; for example, "a.b1"
		// becomes "AB". A null initial is stored as null.
		String userName = deviceClientDetails.getInitial();
		if (userName != null)
			userName = userName.replaceAll("[^a-zA-Z]", "").toUpperCase();
		deviceClientDetails.setInitial(userName);
		deviceClientDetails.setIsSelected(true);
		// The user row points at the relationship id read back above, chosen by the same model
		// precedence.
		deviceClientDetails.setDeviceClientRelationshipId(isDeviceSBF76() ? Constants.SBF76DeviceConfiguration.getId() : "SBF77".equalsIgnoreCase(deviceName)
				? Constants.SBF77DeviceConfiguration.getId() : Constants.BF800DeviceConfiguration.getId());
		deviceDataHelper.insertIntoDeviceClientDetails(deviceClientDetails);

		if("SBF77".equalsIgnoreCase(deviceName)) {

			// The current user for the model is re-read by relationship id, so later code sees the
			// row as it was stored.
			Constants.currentSBF77User = deviceDataHelper.getDeviceClientDetailsOnRelationshipId(Constants.SBF77DeviceConfiguration.getId());

		}else if (isDeviceSBF76()) {

			Constants.currentSBF76User = deviceDataHelper.getDeviceClientDetailsOnRelationshipId(Constants.SBF76DeviceConfiguration.getId());

		} else {

			Constants.currentBF800User = deviceDataHelper.getDeviceClientDetailsOnRelationshipId(Constants.BF800DeviceConfiguration.getId());
		}

		// Refreshes the cached list of all device relationships for the signed-in user after the
		// change.
		BleApi.allDevicesForCurrentUser = deviceDataHelper
				.getAllDeviceClientRelationshipForUserId(Constants.USER_ID);

		DeviceClientDetails deviceClientDetailsNew;
		// Clears the check marks that assignUser reads. SBF76 clears its own list; every other
		// model clears BF800DeviceConfiguration's list.
		if (isDeviceSBF76()) {

			for (int i = 0; i < Constants.SBF76DeviceConfiguration.getUsersOnDevices().size(); i++){

				deviceClientDetailsNew = Constants.SBF76DeviceConfiguration.getUsersOnDevices().get(i);
				deviceClientDetailsNew.setChecked(false);

			}

		} else{

			for (int i = 0; i < Constants.BF800DeviceConfiguration.getUsersOnDevices().size(); i++)
			{
				deviceClientDetailsNew = Constants.BF800DeviceConfiguration.getUsersOnDevices().get(i);
				deviceClientDetailsNew.setChecked(false);
			}

		}

		// The mode goes back to NONE and the user list is rebuilt, so the checkboxes hide; the
		// options menu is then rebuilt to match.
		currentListMode = NONE;
		updateUsersList();
		usersListAdapter.notifyDataSetChanged();
		separatedListAdapter.notifyDataSetChanged();

		invalidateOptionsMenu(); // Refresh the menu
	}

	/*
	 * **************************DELETE user*****************************
	 */

	private void deleteButtonPressed()
	{
		// Gathers the checked SBF75 users; with none checked, nothing happens. Yes starts
		// deleteNextUser on the queue, and No leaves the check marks as they are.
		usersToDelete = new ArrayList<DeviceClientDetails>();
		// To get users to delete
		for (DeviceClientDetails deviceClientDetails : Constants.BF800DeviceConfiguration.getUsersOnDevices())
		{
			if (deviceClientDetails.isChecked())
			{
				usersToDelete.add(deviceClientDetails);
			}
		}

		if (usersToDelete.size() > 0)
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(Bf800SelectedScaleSettings.this);
			builder.setPositiveButton(getString(com.obbetia.connect.healthmanager.core.R.string.BF800_Deleteuser_btn_YES),
					new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							dialog.dismiss();
							deleteNextUser();
						}
					});
			builder.setNegativeButton(getString(com.obbetia.connect.healthmanager.core.R.string.BF800_Deleteuser_btn_NO),
					new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							dialog.dismiss();
						}
					});
			builder.setTitle(getString(com.obbetia.connect.healthmanager.core.R.string.BF800_Deleteuser_Title));
			builder.setMessage(getString(com.obbetia.connect.healthmanager.core.R.string.BF800_Deleteuser_Message_WithoutMeasurement));
			builder.create().show();
		}
	}

	/**
	 * This method is used to delete next user from the scale
	 */
	private void deleteNextUser()
	{
		// With a queued user, asks the scale to delete that user's uuid and lowers the stored user
		// count by one. With an empty queue, clears all check marks, recomputes userExists and
		// returns the list to NONE.
		if (usersToDelete.size() > 0)
		{
			DeviceClientDetails deviceClientDetails = usersToDelete.get(0);
			mBleApi.deleteUser(deviceClientDetails.getUuid());
			Constants.BF800DeviceConfiguration.setNoOfUsers(Constants.BF800DeviceConfiguration.getNoOfUsers() - 1);
		}
		else
		{
			DeviceClientDetails deviceClientDetailsNew;
			for (int i = 0; i < Constants.BF800DeviceConfiguration.getUsersOnDevices().size(); i++)
			{
				deviceClientDetailsNew = Constants.BF800DeviceConfiguration.getUsersOnDevices().get(i);
				deviceClientDetailsNew.setChecked(false);
			}

			if (Constants.BF800DeviceConfiguration.getUsersOnDevices().size() > 0)
			{
				// userExists ends true if any user is selected, false if users exist but none is
				// selected, and keeps its old value when the list is empty. Example: users
				// [unselected, selected] set it false, then true, and the loop stops.
				for (DeviceClientDetails deviceClientDetails : Constants.BF800DeviceConfiguration.getUsersOnDevices())
				{
					if (deviceClientDetails.IsSelected())
					{
						userExists = true;
						break;
					}
					userExists = false;
				}
			}

			currentListMode = NONE;
			updateUsersList();
			usersListAdapter.notifyDataSetChanged();
			separatedListAdapter.notifyDataSetChanged();
			invalidateOptionsMenu(); // Refresh the menu
		}
	}

	// END USER INTERACTIONS

	/* ****************************USER SETTINGS START ********************************* */

	/**
	 * This method is used to start user creation process
	 */
	private void startUserCreationProcess()
	{
		// Decides what the SBF75 create button does, in order. A linked signed-in user (positive
		// uuid and userExists) gets the assign-user alert. Eight users on the scale get the
		// no-slots alert. Otherwise Bf800UserSettings opens in mode 1, and this screen also
		// finishes when the current uuid is 0 or less and no user is linked. Example: uuid 0 with
		// userExists true opens the settings screen without finishing. Constants.currentBF800User
		// must be non-null here.
		Log.d(TAG, "User on device:"
				+ Constants.BF800DeviceConfiguration.getUsersOnDevices().size()
				+ ", Uuid:" + Constants.currentBF800User.getUuid() + ", isExists:"
				+ userExists);
		if (Constants.currentBF800User.getUuid() > 0 && userExists)
		{
			showAlertDialog(getApplicationContext().getResources().getString(
					com.obbetia.connect.healthmanager.core.R.string.Alert_AssignUser));
		}
		else if (Constants.BF800DeviceConfiguration.getUsersOnDevices().size() == 8)
		{
			showAlertDialog(getApplicationContext().getResources().getString(
					com.obbetia.connect.healthmanager.core.R.string.Validations_NoMoreSlotsOnDevice));
		}
		else if (!(Constants.BF800DeviceConfiguration.getUsersOnDevices().size() == 8)
				&& Constants.currentBF800User.getUuid() <= 0 && !userExists)
		{

			Intent intent = new Intent(this, Bf800UserSettings.class);
			intent.putExtra("mode", 1);
			intent.putExtra("From", from);
			intent.putExtra("currentScaleName", deviceName);
			startActivity(intent);
			finish();
		}
		else
		{
			Intent intent = new Intent(this, Bf800UserSettings.class);
			intent.putExtra("mode", 1);
			intent.putExtra("From", from);
			intent.putExtra("currentScaleName", deviceName);
			startActivity(intent);
		}
	}

	/**
	 * This method is used to open user creation screen for selected scale SBF76
	 */
	private void startUserCreationProcessSBF76()
	{
		// SBF76 variant of the same checks, using SBF76DeviceConfiguration and currentSBF76User.
		// Both opening branches also pass the bundle's MAC, and neither finishes this screen.
		Log.d(TAG, "User on device:"
				+ Constants.SBF76DeviceConfiguration.getUsersOnDevices().size()
				+ ", Uuid:" + Constants.currentSBF76User.getUuid() + ", isExists:"
				+ userExists);
		if (Constants.currentSBF76User.getUuid() > 0 && userExists)
		{
			showAlertDialog(getApplicationContext().getResources().getString(
					com.obbetia.connect.healthmanager.core.R.string.Alert_AssignUser));
		}
		else if (Constants.SBF76DeviceConfiguration.getUsersOnDevices().size() == 8)
		{
			showAlertDialog(getApplicationContext().getResources().getString(
					com.obbetia.connect.healthmanager.core.R.string.Validations_NoMoreSlotsOnDevice));
		}
		else if (!(Constants.SBF76DeviceConfiguration.getUsersOnDevices().size() == 8)
				&& Constants.currentSBF76User.getUuid() <= 0 && !userExists)
		{

			Intent intent = new Intent(this, Bf800UserSettings.class);
			intent.putExtra("mode", 1);
			intent.putExtra("From", from);
			intent.putExtra("currentScaleName", deviceName);
			intent.putExtra("SBF76MACAddress",bundleSBF76.getString("SBF76MACAddress"));
			startActivity(intent);
		}
		else
		{
			Intent intent = new Intent(this, Bf800UserSettings.class);
			intent.putExtra("mode", 1);
			intent.putExtra("currentScaleName", deviceName);
			intent.putExtra("From", from);
			intent.putExtra("SBF76MACAddress",bundleSBF76.getString("SBF76MACAddress"));
			startActivity(intent);
		}
	}

	/**
	 * This method is used to open user creation screen for selected scale SBF77
	 */
	private void startUserCreationProcessSBF77(){
		// SBF77 variant with the same checks and extras, passing the MAC from the SBF77 bundle.
		Log.d(TAG, "User on device:"
				+ Constants.SBF77DeviceConfiguration.getUsersOnDevices().size()
				+ ", Uuid:" + Constants.currentSBF77User.getUuid() + ", isExists:"
				+ userExists);

		if (Constants.currentSBF77User.getUuid() > 0 && userExists)
		{
			showAlertDialog(getApplicationContext().getResources().getString(
					com.obbetia.connect.healthmanager.core.R.string.Alert_AssignUser));
		}
		else if (Constants.SBF77DeviceConfiguration.getUsersOnDevices().size() == 8)
		{
			showAlertDialog(getApplicationContext().getResources().getString(
					com.obbetia.connect.healthmanager.core.R.string.Validations_NoMoreSlotsOnDevice));
		}
		else if (!(Constants.SBF77DeviceConfiguration.getUsersOnDevices().size() == 8)
				&& Constants.currentSBF77User.getUuid() <= 0 && !userExists)
		{

			Intent intent = new Intent(this, Bf800UserSettings.class);
			intent.putExtra("mode", 1);
			intent.putExtra("From", from);
			intent.putExtra("currentScaleName", deviceName);
			intent.putExtra("SBF77MACAddress",bundleSBF77.getString("SBF77MACAddress"));
			startActivity(intent);
		}
		else
		{
			Intent intent = new Intent(this, Bf800UserSettings.class);
			intent.putExtra("mode", 1);
			intent.putExtra("currentScaleName", deviceName);
			intent.putExtra("From", from);
			intent.putExtra("SBF77MACAddress",bundleSBF77.getString("SBF77MACAddress"));
			startActivity(intent);
		}
	}

	/* ****************************USER SETTINGS ENDS ********************************* */

	/* ****************************UNKNOWN MEASUREMENT START ********************************* */

	/**
	 * This method is called to start unknow measurement process
	 */
	private void startUnknowMeasurementProcess()
	{
		Intent intent = new Intent(this, Bf800UnknownMeasurementsList.class);
		startActivity(intent);
	}

	/* ****************************UNKNOWN MEASUREMENT ENDS ********************************* */

	/* ****************************UNIT SELECTION START ********************************* */

	/**
	 * This method is used to start unit selection process
	 */
	private void startUnitSelectionProcess()
	{
		Intent intent = new Intent(this, Bf800ImperialUnitSelectionList.class);
		startActivity(intent);
	}

	/* ****************************UNIT SELECTION ENDS ********************************* */

	/* ****************************DEVICE INFO STARTS ********************************* */

	/**
	 * This method is used to start device information process
	 */
	private void startDeviceInfoProcess()
	{
		Intent intent = new Intent(this, Bf800DeviceInformation.class);
		startActivity(intent);
	}

	/* ****************************DEVICE INFO ENDS ********************************* */

	/* ****************************USER ALLOCATION LIMITS STARTS ********************************* */

	/**
	 * This method is used to start user allocation process
	 */
	private void startUserAllocationProcess()
	{
		// Unlike the unit-selection and device-info launchers, this one passes DeviceName along.
		Intent intent = new Intent(this, Bf800UserAllocationLimitList.class);
		intent.putExtra("DeviceName",deviceName);
		startActivity(intent);
	}

	/* ****************************USER ALLOCATION LIMITS ENDS ********************************* */

	// END USER SETTINGS

	/**
	 * This method is used to receive device disconnected event
	 * 
	 * @param deviceDisconnected
	 */
	@Subscribe
	public void onDeviceDisconnected(Bf800DeviceDisconnected deviceDisconnected)
	{
		// A Bf800DeviceDisconnected event closes the screen on the UI thread after cancelling the
		// search timeout and dismissing the progress dialog. isConnectionLostSBF75 is set before
		// finish is called.
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					// Wrapped in try so that a failure here cannot prevent the dismissal and
					// finish below.
					mHandler.removeCallbacks(hideProgressBarOnRequestTimeOut);
				}
				catch (Exception e)
				{
				}
				if (progressDialog != null && progressDialog.isVisible())
				{
					progressDialog.dismiss();
				}
				Constants.isConnectionLostSBF75 = true;
				finish();
			}

		});
	}

	/**
	 * This method is used to receive device disconnected event
	 * 
	 * @param deviceDisconnected
	 */
	@Subscribe
	public void onDeviceDisconnect(final DeviceDisconnected deviceDisconnected)
	{
		// Any other disconnect restarts scanning in transfer mode 1 while the screen stays open.
		// mBleApi is assigned only on the SBF75 path of onCreate, so the other models skip this.
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				if (mBleApi != null) {

					mBleApi.setScaleDataTransferMode(1);

					mBleApi.startScanning();

				}
			}
		});
	}

	/**
	 * This method is used to receive user deleted event
	 * 
	 * @param userDeleted
	 */
	@Subscribe
	public void onUserDeleted(UserDeleted userDeleted)
	{
		// On a UserDeleted event, the current SBF75 user, if any, is marked deleted and saved,
		// then dropped from the device's user list and replaced by an empty DeviceClientDetails.
		// removeDeviceFromTrustedList then unlinks the scale and leaves the screen. This completes
		// the delete-and-remove button's flow.
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				if (Constants.currentBF800User != null)
				{
					Constants.currentBF800User.setDeleted(true);
					Log.d(TAG, "User Deleted :" + Constants.currentBF800User.getUuid());
					deviceDataHelper.updateDeviceClientDetails(Constants.currentBF800User);
					Constants.BF800DeviceConfiguration.getUsersOnDevices()
							.remove(Constants.currentBF800User);
					Constants.currentBF800User = new DeviceClientDetails();
					Log.d(TAG, "New User:" + Constants.currentBF800User.getUuid());
					removeDeviceFromTrustedList(); // Remove SBF75
				}
			}

		});

	}

	/**
	 * Method is called when all info received
	 * 
	 * @param allInfoReceived
	 */
	@Subscribe
	public void onAllInfoReceived(AllInfoReceived allInfoReceived)
	{
		// Runs each time the scale reports a round of user info. Users with a DOB set the flag,
		// and users without one get another info request. Only when no DOB is missing are the
		// users sorted, the rows rebuilt, ScaleUserDataFetchAsync restarted to fill the
		// RecyclerView, and the scale status requested. With an empty user list the flag keeps the
		// false set by onGetUsersList, so nothing completes.
		runOnUiThread(new Runnable()
		{

			@Override
			public void run()
			{
				boolean anyDobMissing = false;
				for (DeviceClientDetails deviceClientDetailsNextUser : Constants.BF800DeviceConfiguration
						.getUsersOnDevices())
				{
					Log.d(TAG, "onAllInfoReceived-> Initial :" + deviceClientDetailsNextUser.getInitial() + ", isSelcted: " + deviceClientDetailsNextUser.IsSelected() + ", DOB: " + deviceClientDetailsNextUser.getDob());
					// Users without a DOB get their info requested 100 ms later.
					if (deviceClientDetailsNextUser.getDob() != null && !deviceClientDetailsNextUser.getDob().equals(""))
					{
						Bf800SelectedScaleSettings.this.allInfoReceived = true;
						updateUsersList();
					}
					else
					{
						// Request the missing user info from the scale
						final long uuid = deviceClientDetailsNextUser.getUuid();
						// Each user without a DOB gets its own delayed request; the uuid is copied
						// to a final local because the runnable reads it later.
						mHandler.postDelayed(new Runnable() {

							@Override
							public void run() {
								mBleApi.getUserInfo(uuid);
							}
						}, 100);

						Bf800SelectedScaleSettings.this.allInfoReceived = false;
						anyDobMissing = true;
					}
				}
				// Example: user A with a DOB and user B without one leave the flag false and
				// anyDobMissing true, so nothing completes until a later event finds both with a
				// DOB.
				if (Bf800SelectedScaleSettings.this.allInfoReceived && !anyDobMissing)
				{
					Log.d(TAG, "allInfoReceived");
					// Cleared here because onGetUsersList set it before requesting the first
					// user's info; finish and onBackPressed clear it too.
					BleConstants.mIsAllInfoReceived = false;
					// Sorting uses DeviceClientDetails' natural order, so both the rebuilt rows
					// and the fetch task see the sorted list.
					Collections.sort(Constants.BF800DeviceConfiguration.getUsersOnDevices());
					updateUsersList();

					//To execute Async Task
					if (scaleUserDataFetchAsync != null){
						scaleUserDataFetchAsync.cancel(true);
					}
					scaleUserDataFetchAsync = new ScaleUserDataFetchAsync();
					scaleUserDataFetchAsync
							.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, false);

					if (Constants.currentBF800User != null) {
						// The status request is sent only when a current SBF75 user exists.
						mBleApi.getScaleStatusForUser(Constants.currentBF800User.getUuid());
					}
				}
			}

		});
	}

	/**
	 * This method is used to get the scale with the battery level
	 * 
	 * @param gotScaleWithBatteryLevel
	 */
	@Subscribe
	public void onGetScaleWithBatteryLevel(GetScaleWithBatteryLevel gotScaleWithBatteryLevel)
	{
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
			}

		});
	}

	/**
	 * This method is used to know the scale battery is low
	 * 
	 * @param batteriesLow
	 */
	@Subscribe
	public void onScaleBatteriesLow(ScaleBatteriesLow batteriesLow)
	{
		// The flag is raised on the posting thread, before the dialog exists, and cleared only by
		// the OK button. The dialog is not cancelable, so OK is the way out. Acknowledging stores
		// ScaleBattriesMsgShowAlready with a synchronous commit.
		Constants.isScaleBatteryDialogVisible = true;
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(
						Bf800SelectedScaleSettings.this);
				builder.setTitle(com.obbetia.connect.healthmanager.core.R.string.Alert_Header);
				builder.setCancelable(false);
				builder.setMessage(com.obbetia.connect.healthmanager.core.R.string.Scale_Battery_Level_Low_Message);

				builder.setPositiveButton(com.obbetia.connect.healthmanager.core.R.string.Btn_Ok,
						new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int id)
							{
								Constants.isScaleBatteryDialogVisible = false;
								if (scaleBatteriesSharedPreferences != null)
								{
									SharedPreferences.Editor editor = scaleBatteriesSharedPreferences.edit();
									editor.putBoolean(
											"ScaleBattriesMsgShowAlready",
											true);
									editor.commit();
								}
								dialog.dismiss();
							}
						});
				builder.create().show();
			}

		});
	}

	/**
	 * This method is used to notify the scale battery is empty
	 * 
	 * @param batteriesEmpty
	 */
	@Subscribe
	public void onScaleBatteriesEmpty(ScaleBatteriesEmpty batteriesEmpty)
	{
		// Same flow as the low-battery warning, with the very-low message.
		Constants.isScaleBatteryDialogVisible = true;
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(
						Bf800SelectedScaleSettings.this);
				builder.setTitle(com.obbetia.connect.healthmanager.core.R.string.Alert_Header);
				builder.setCancelable(false);
				builder.setMessage(com.obbetia.connect.healthmanager.core.R.string.Scale_Battery_Level_Very_Low_Message);

				builder.setPositiveButton(com.obbetia.connect.healthmanager.core.R.string.Btn_Ok,
						new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int id)
							{
								Constants.isScaleBatteryDialogVisible = false;
								if (scaleBatteriesSharedPreferences != null)
								{
									SharedPreferences.Editor editor = scaleBatteriesSharedPreferences.edit();
									editor.putBoolean(
											"ScaleBattriesMsgShowAlready",
											true);
									editor.commit();
								}
								dialog.dismiss();
							}
						});

				builder.create().show();
			}

		});
	}

	/**
	 * This method is called to get the user list
	 * 
	 * @param usersList
	 */
	@Subscribe
	public void onGetUsersList(GetUsersList usersList)
	{
		// Sets userExists if any scale user is selected, refreshes both list adapters, resets
		// allInfoReceived for the coming info round and moves the create button. With users
		// present, it starts that round by asking for the first user's info. With none, this
		// handler starts no round, so the searching dialog is dismissed here instead of waiting
		// for the 15 s timeout.
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				List<DeviceClientDetails> deviceClientDetails = Constants.BF800DeviceConfiguration.getUsersOnDevices();
				for (DeviceClientDetails deviceClientDetailsNextUser : deviceClientDetails)
				{
					Log.d(TAG, "OnGetUsersList-> Initial :" + deviceClientDetailsNextUser.getInitial() + ", isSelcted: " + deviceClientDetailsNextUser.IsSelected());
					if (deviceClientDetailsNextUser.IsSelected())
					{
						userExists = true;
						break;
					}
				}
				updateUsersList();
				usersListAdapter.notifyDataSetChanged();
				separatedListAdapter.notifyDataSetChanged();
				allInfoReceived = false;
				// Passing true releases the bottom-pinning rule on the create button; passing
				// false pins the button to the bottom.
				setCreateUserButtonAsControlButton(deviceClientDetails.size() > 0);
				if (deviceClientDetails.size() > 0)
				{
					BleConstants.mIsAllInfoReceived = true;
					tvScaleUserInstruction.setVisibility(View.VISIBLE);
					mBleApi.getUserInfo(deviceClientDetails.get(0).getUuid());
				} else {
					cancelSearchingDialog();
				}
			}
		});

	}

	/**
	 * This method is used to receive unknown measurement record found
	 * 
	 * @param unknownMeasurementRecordFound
	 */
	@Subscribe
	public void onUnKnownMeasurementRecordFound(UnknownMeasurementsReceived unknownMeasurementRecordFound)
	{
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				// Copies the new unknown-measurement count onto the scale entry in
				// BleApi.allScaleList whose udid matches, before the badge row is rebuilt. Only
				// the first match is updated.
				for (DeviceClientRelationship deviceClientRelationship : BleApi.allScaleList)
				{
					if (deviceClientRelationship.getUdid().equals(
							Constants.BF800DeviceConfiguration.getUdid()))
					{
						deviceClientRelationship
								.setUnknownMeasurementCounts(Constants.BF800DeviceConfiguration
										.getUnknownMeasurementCounts());
						break;
					}
				}
				updateUnknownMeasurementBadge();
				// Both the settings adapter and the outer adapter are notified after the badge
				// list is rebuilt.
				userSettingsAdapter.notifyDataSetChanged();
				separatedListAdapter.notifyDataSetChanged();
			}

		});
	}

	@Override
	protected void onRestart()
	{
		super.onRestart();
		ApplicationMgmt.currentActivityFrgTagId = TAG_ID;
	}

	@Override
	protected void onResume()
	{
		// On SBF75, notifications are registered before getUsersList is called, so the resulting
		// GetUsersList event reaches this screen's subscribers. SBF76 and SBF77 register their
		// broadcast receiver and finish at once if the base class flagged a BLE disconnect while
		// the screen was away. SBF75 re-sorts its users and rebuilds the rows on each resume.
		super.onResume();
		if(mBleApi != null) {
			mBleApi.registerForNotifications(this);
		}
		if(mBleApi != null) {
			mBleApi.getUsersList();
		}

		if (isDeviceSBF76()) {

			registerReceiver(mSBF76Receiver, SBF76ScaleService.scaleIntentFilter());
			// Check for any BLE device disconnect
			if (requireToShowBleDeviceDisconnectMessage) {

				finish();

			}

		} else if ("SBF77".equalsIgnoreCase(deviceName)) {

			registerReceiver(mSBF77Receiver, SBF77ScaleService.scaleIntentFilter());
			// Check for any BLE device disconnect
			if (requireToShowBleDeviceDisconnectMessage) {

				finish();

			}

		} else {

			// to sort the list
			Collections.sort(Constants.BF800DeviceConfiguration.getUsersOnDevices());
			updateUsersList();
		}
	}

	@Override
	protected void onPause() {

		// Unregisters what onResume registered. deviceName and the bundles are fixed after
		// onCreate, so the same branch is taken here; this matters because unregisterReceiver
		// throws for a receiver that was never registered.
		if (isDeviceSBF76()) {

			unregisterReceiver(mSBF76Receiver);

		} else if("SBF77".equalsIgnoreCase(deviceName)) {

			unregisterReceiver(mSBF77Receiver);

		} else {

			// SBF75 also stops the BleApi timer and drops the pending search timeout. Failures
			// there are swallowed so that the notification unregistration still runs.
			try {
				if(mBleApi != null) {
					mBleApi.stopTimer();
				}
				mHandler.removeCallbacks(hideProgressBarOnRequestTimeOut);
			} catch (Exception e) {
			}

			if(mBleApi != null) {
				mBleApi.unRegisterForNotifications(this);
			}
		}
		super.onPause();
	}

	@Override
	public void onBackPressed()
	{
		// super.onBackPressed finishes the screen first. The BLE teardown then disconnects, stops
		// scanning, clears the current device id and the shared scale list, and returns the
		// transfer mode to 0. removeDeviceFromTrustedList calls this method too, so removal ends
		// the same way.
		super.onBackPressed();

		BleConstants.mIsAllInfoReceived = false;
		if( mBleApi != null) {
			// Need to forcefully disconnect
			mBleApi.forceDisconnect();
			// Stop the scanning also
			mBleApi.stopScanning();

			Constants.currentDeviceId = 0;

			// To set default mode
			BleApi.allScaleList.clear();
			mBleApi.setScaleDataTransferMode(0);

		}

	}

	@SuppressWarnings("unused")
	private void showAlertDialog(String message)
	{
		// Plain OK-only alert used by the user-creation checks.
		AlertDialog.Builder builder = new AlertDialog.Builder(Bf800SelectedScaleSettings.this);
		builder.setPositiveButton(getString(com.obbetia.connect.healthmanager.core.R.string.Btn_Ok),
				new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						dialog.dismiss();
					}
				});
		builder.setTitle(getString(com.obbetia.connect.healthmanager.core.R.string.Alert_Header));
		builder.setMessage(message);
		builder.create().show();
	}

	@Override
	public void finish()
	{
		// Every finish, whether from back, a disconnect, the create flow or removal, sets
		// IS_NEW_TASK and clears the all-info flag.
		super.finish();
		Constants.IS_NEW_TASK = true;
		BleConstants.mIsAllInfoReceived = false;
	}

	/* *************************** SEPARATED LIST ADAPTER CLASS ***************************** */

	private class SeparatedListAdapter extends BaseAdapter
	{
		/**
		 * Flattens the sections into one list in insertion order, which the LinkedHashMap keeps:
		 * each section takes a header position followed by its adapter's rows. Example: 3 user
		 * rows, 1 unknown row and 4 settings rows give 11 positions, with headers at 0, 4 and 6.
		 */
		public final Map<String, Adapter> sections = new LinkedHashMap<String, Adapter>();

		public final ArrayAdapter<String> headers;
		public final static int TYPE_SECTION_HEADER = 0;

		public SeparatedListAdapter(Context context)
		{
			headers = new ArrayAdapter<String>(context, R.layout.list_header);
		}

		/**
		 * Adds a header and its adapter; the header title is also the map key.
		 */
		public void addSection(String section, Adapter adapter)
		{
			headers.add(section);
			sections.put(section, adapter);
		}

		/**
		 * Returns an empty list for a header position, [section index, item] for a row, and null
		 * past the end. Example with the sizes above: position 5 passes section 0 (size 4),
		 * becomes 1 in section 1, and yields [1, item 0 of that section].
		 */
		public List<Object> getItem(int position)
		{
			List<Object> obj = new ArrayList<Object>();
			int sectionnum = 0;
			for (Object section : this.sections.keySet())
			{
				Adapter adapter = sections.get(section);
				int size = adapter.getCount() + 1;

				if (position == 0)
				{
					return obj;
				}

				if (position < size)
				{
					obj.add(sectionnum); // section
					position--; // pos in adapter
					obj.add(adapter.getItem(position)); // obj
					return obj;
				}
				position -= size;
				sectionnum++;
			}
			return null;
		}

		@Override
		public int getCount()
		{
			int total = 0;
			for (Adapter adapter : this.sections.values())
			{
				total += adapter.getCount() + 1;// section header
			}
			return total;
		}

		/**
		 * One view type for headers plus every type of each section adapter, so ListView can
		 * recycle rows per type.
		 */
		@Override
		public int getViewTypeCount()
		{
			int total = 1;
			for (Adapter adapter : this.sections.values())
			{
				total += adapter.getViewTypeCount();
			}
			return total;
		}

		/**
		 * Row types after the header type are offset by the type counts of earlier sections,
		 * keeping them distinct across adapters; -1 means the position is past the end. Example:
		 * for position 5, type starts at 1, gains 1 from section 0 to become 2, and adds section
		 * 1's own type 0.
		 */
		@Override
		public int getItemViewType(int position)
		{
			int type = 1;
			for (Object section : this.sections.keySet())
			{
				Adapter adapter = sections.get(section);
				int size = adapter.getCount() + 1;

				if (position == 0)
				{
					return TYPE_SECTION_HEADER;
				}
				if (position < size)
				{
					return type + adapter.getItemViewType(position - 1);// -1 to eliminate header count
				}
				position = position - size;
				type += adapter.getViewTypeCount();
			}
			return -1;
		}

		/**
		 * Headers are disabled so they cannot be clicked.
		 */
		@Override
		public boolean isEnabled(int position)
		{
			return getItemViewType(position) != TYPE_SECTION_HEADER;
		}

		/**
		 * Headers come from the header ArrayAdapter by section index. Rows call the section
		 * adapter's own getView overload with the section number. Section 0 is cast to
		 * BF800UserListAdapter and the others to ListAdapter, so the section order from
		 * prepareListItems must hold.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			int sectionnum = 0;
			for (Object section : this.sections.keySet())
			{
				Adapter adapter = sections.get(section);
				int size = adapter.getCount() + 1;
				if (position == 0)
				{
					return headers.getView(sectionnum, convertView, parent);
				}

				if (position < size)
				{
					if (sectionnum == 0)
					{
						return ((BF800UserListAdapter) adapter).getView(sectionnum,
								position - 1, convertView, parent);
					}
					else
					{
						return ((ListAdapter) adapter).getView(sectionnum, position - 1,
								convertView, parent);
					}
				}

				position -= size;
				sectionnum++;
			}
			return null;
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}
	}

	/* *************************** List Item class ******************** */

	private class ListItem
	{
		/**
		 * Row model for the unknown-measurement and settings sections; count feeds the badge in
		 * section 1.
		 */
		public String text;
		public boolean selected;
		public int count;
	}

	/* *************************** List ADAPTER CLASS ***************************** */

	private class ListAdapter extends ArrayAdapter<ListItem>
	{
		private List<ListItem> data = null;
		private LayoutInflater inflater = null;

		/**
		 * Keeps the list it was given, so getView reads the same object the activity refills. The
		 * inflater comes from the enclosing activity.
		 */
		public ListAdapter(Context context, int textViewResourceId, List<ListItem> objects)
		{
			super(context, textViewResourceId, objects);
			this.data = objects;
			inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		/**
		 * Section 1 rows show the text plus the count badge; every other section gets a plain text
		 * row. A new view is inflated on each call, and convertView is not used.
		 */
		public View getView(int section, int position, View convertView, ViewGroup parent)
		{
			View rowView = null;
			if (section == 1)
			{

				ListItem item = this.data.get(position);

				rowView = inflater.inflate(R.layout.single_line_with_badge_next_arrow, null);

				TextView badgeTxt = (TextView) rowView.findViewById(R.id.txtBadge);

				TextView unitSelectTxt = (TextView) rowView.findViewById(R.id.txtContent);

				unitSelectTxt.setText(item.text);
				badgeTxt.setText(item.count + "");

			}
			else
			{
				ListItem item = this.data.get(position);
				rowView = inflater.inflate(R.layout.list_item_new, null);

				TextView txtItemTextNew = (TextView) rowView.findViewById(R.id.txtItemTextNew);
				txtItemTextNew.setText(item.text);
			}

			return rowView;
		}
	}

	/* ***************************BF800 USER LIST ADAPTER CLASS***************************** */

	private class BF800UserListAdapter extends ArrayAdapter<UserListItem>
	{
		private List<UserListItem> bluetoothData = null;
		private LayoutInflater inflater = null;

		public BF800UserListAdapter(Context context, int textViewResourceId,
									List<UserListItem> objects)
		{
			super(context, textViewResourceId, objects);
			this.bluetoothData = objects;
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		/**
		 * Builds a user row or, at the last position, the add-user row, inflating a new view each
		 * time. Rendering has a side effect: a row whose uuid matches Constants.currentBF800User
		 * sets userExists to true, so currentBF800User must be non-null while user rows render.
		 */
		public View getView(int section, final int position, View convertView, ViewGroup parent)
		{
			final DeviceClientDetails deviceClientDetails = this.bluetoothData.get(position).deviceClientDetails;

			boolean isAddNewUser = false;
			// Comparing with the last index relies on updateUsersList always appending the
			// add-user row last.
			if (position == bluetoothData.size() - 1)
			{
				isAddNewUser = true;
			}
			View rowView = null;
			final ViewHolder viewHolder = new ViewHolder();
			if (!isAddNewUser)
			{
				rowView = inflater.inflate(R.layout.bf800_user_item_gender, null);

				viewHolder.txtUserName = (TextView) rowView.findViewById(R.id.userName);
				viewHolder.txtUserDob = (TextView) rowView.findViewById(R.id.userDob);
				viewHolder.chkUserCheck = (CheckBox) rowView
						.findViewById(R.id.chkUserCheck);
				viewHolder.imgGender = (ImageView) rowView.findViewById(R.id.imgGender);
				viewHolder.imgUserArrow = (ImageView) rowView.findViewById(R.id.imgUserArrow);
				viewHolder.listItemContainer = (LinearLayout) rowView
						.findViewById(R.id.listItemContainer);
				rowView.setTag(viewHolder);
			}
			else
			{
				rowView = inflater.inflate(R.layout.single_line_with_next_arrow, null);
				viewHolder.txtUserName = (TextView) rowView.findViewById(R.id.txtAddNewUser);
				// The add-user row is bold black while no user is linked and grey once one is; its
				// arrow is always hidden.
				if (!userExists)
				{
					viewHolder.txtUserName.setTextColor(getResources().getColor(
							android.R.color.black));
					viewHolder.txtUserName.setTypeface(null, Typeface.BOLD);
				}
				else
				{
					viewHolder.txtUserName.setTextColor(getResources().getColor(
							android.R.color.darker_gray));
					viewHolder.txtUserName.setTypeface(null, Typeface.NORMAL);
				}
				viewHolder.imgUserArrow = (ImageView) rowView
						.findViewById(R.id.imgAddNewUserArrow);
				viewHolder.imgUserArrow.setVisibility(View.GONE);
				rowView.setTag(viewHolder);
			}

			if (!isAddNewUser)
			{
				viewHolder.chkUserCheck.setChecked(deviceClientDetails.isChecked());
				// Toggling a checkbox writes straight to the DeviceClientDetails, which is where
				// assignUser and deleteButtonPressed read the checked state. The loop counts
				// checked rows and skips the add-user row, whose details are null.
				viewHolder.chkUserCheck
						.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
						{
							@Override
							public void onCheckedChanged(CompoundButton buttonView,
														 boolean isChecked)
							{
								deviceClientDetails.setChecked(isChecked);

								int count = 0;
								DeviceClientDetails deviceClientDetailsNew;
								for (UserListItem userListItem : bluetoothData)
								{
									deviceClientDetailsNew = userListItem.deviceClientDetails;
									if (deviceClientDetailsNew != null)// Excluding "No user in scale" row
									{
										if (deviceClientDetailsNew.isChecked())
										{
											count++;
										}
									}
								}
								if (count != 0 && count <= 1)
								{
									boolean alreadyExists = userExists;
								}
							}
						});
				viewHolder.imgGender.setVisibility(View.GONE);
				viewHolder.txtUserName.setText(deviceClientDetails.getInitial());
				if (deviceClientDetails.getUuid() == Constants.currentBF800User.getUuid())
				{
					userExists = true;
				}
				// The fetch tasks store DOBs in this pattern. A DOB that does not parse is shown
				// raw in parentheses, and an empty or missing one leaves the field blank.
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.getDefault());

				{
					if (deviceClientDetails.getDob() != null
							&& deviceClientDetails.getDob().length() > 0)
					{
						try
						{
							Date dob = sdf.parse(deviceClientDetails.getDob());
							SimpleDateFormat displayFormat = new SimpleDateFormat(
									Constants.DATE_FORMAT, Locale.getDefault());

							String dobString = displayFormat.format(dob);
							viewHolder.txtUserDob.setText("(" + dobString + ")");
						}
						catch (Exception e)
						{
							viewHolder.txtUserDob.setText("(" + deviceClientDetails.getDob()
									+ ")");
							e.printStackTrace();
						}
					}
					else
					{
						viewHolder.txtUserDob.setText("");
					}

					// The current user's row is bold black with the selected gender icon; other
					// rows are grey with the unselected icon. Gender 1 picks male and any other
					// value female.
					if (deviceClientDetails.getUuid() == Constants.currentBF800User.getUuid())
					{
						viewHolder.txtUserDob.setTextColor(getResources().getColor(
								android.R.color.black));
						viewHolder.txtUserDob.setTypeface(null, Typeface.BOLD);
						viewHolder.txtUserName.setTextColor(getResources().getColor(
								android.R.color.black));
						viewHolder.txtUserName.setTypeface(null, Typeface.BOLD);
						viewHolder.imgUserArrow.setVisibility(View.GONE);

						if (deviceClientDetails.getGender() == 1)
						{
							viewHolder.imgGender.setImageResource(R.drawable.male_selected);
						}
						else
						{
							viewHolder.imgGender.setImageResource(R.drawable.female_selected);
						}
					}
					else
					{
						viewHolder.txtUserDob.setTextColor(getResources().getColor(
								android.R.color.darker_gray));
						viewHolder.txtUserDob.setTypeface(null, Typeface.NORMAL);
						viewHolder.txtUserName.setTextColor(getResources().getColor(
								android.R.color.darker_gray));
						viewHolder.txtUserName.setTypeface(null, Typeface.NORMAL);
						viewHolder.imgUserArrow.setVisibility(View.GONE);

						if (deviceClientDetails.getGender() == 1)
						{
							viewHolder.imgGender
									.setImageResource(R.drawable.male_not_selected);
						}
						else
						{
							viewHolder.imgGender
									.setImageResource(R.drawable.female_not_selected);
						}
					}

					// The gender icon is hidden for every row first and shown again only for users
					// with a DOB.
					if (deviceClientDetails.getDob() != null
							&& deviceClientDetails.getDob().length() > 0)
					{
						viewHolder.imgGender.setVisibility(View.VISIBLE);
					}
				}

				// Checkboxes appear in EDIT_MODE and hide in NONE.
				if (currentListMode == EDIT_MODE)
				{
					Log.d(TAG, "CheckBox visible");
					viewHolder.chkUserCheck.setVisibility(View.VISIBLE);
				}
				else if (currentListMode == NONE)
				{
					viewHolder.chkUserCheck.setVisibility(View.GONE);
				}

			}
			else
			{
				viewHolder.txtUserName.setText(getString(com.obbetia.connect.healthmanager.core.R.string.ScaleUserSelection_lblAddUser));
			}
			return rowView;
		}
	}

	/* ***************************USER LIST ADAPTER CLASS ENDS***************************** */

	/* ***************************VIEW HOLDER ***************************** */

	private class ViewHolder
	{
		public LinearLayout listItemContainer = null;
		public TextView txtUserName = null;
		public TextView txtUserDob = null;
		public CheckBox chkUserCheck = null;
		public ImageView imgGender = null;
		public ImageView imgUserArrow = null;

	}

	/* ***************************VIEW HOLDER ENDS***************************** */

	private class UserListItem
	{
		/**
		 * A null deviceClientDetails marks the trailing add-user row.
		 */
		public DeviceClientDetails deviceClientDetails = null;
		public String name;
	}

	/* *****************************************REMOVE DEVICE START******************************************* */

	public void removeDevice()
	{
		// Show Alert Dialog
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		// Builds a three-button removal dialog. Delete-and-remove asks the scale to delete the
		// current user and completes in onUserDeleted; remove-only unlinks locally; cancel just
		// closes. When the scale is not connected, delete-and-remove is hidden, remove-only is
		// relabelled OK and a different message is shown.
		LayoutInflater inflater = getLayoutInflater();
		View dialoglayout = inflater.inflate(R.layout.alert_scale_remove, null);
		alertDialogBuilder.setView(dialoglayout);

		TextView removeMessage = (TextView) dialoglayout.findViewById(R.id.Remove_Message);

		TextView btnRemoveDevice = (TextView) dialoglayout.findViewById(R.id.ok);
		TextView btnRemove = (TextView) dialoglayout.findViewById(R.id.remove_only);
		TextView btnCancel = (TextView) dialoglayout.findViewById(R.id.cancel);

		if (!BleConstants.mIsScaleConnected)
		{
			btnRemove.setText(getResources().getString(com.obbetia.connect.healthmanager.core.R.string.Btn_Ok));
			btnRemoveDevice.setVisibility(View.GONE);
			removeMessage.setText(getResources().getString(R.string.Scale_dialog_removeMsg));
		}

		btnRemoveDevice.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view)
			{
				log.debug(TAG, " Delete and Remove Device Called for scale => SBF75");
				Log.d(TAG, " Delete and Remove Device Called for scale => SBF75");

				// Delete the device from scale and remove from hfy if it is connected
				if (progressDialog == null)
				{
					// The progress dialog is created and shown only on the first press. On a later
					// press the existing instance is not shown again.
					progressDialog = GIFHorizontalProgressDialog.getInstance();
					if (progressDialog != null && (!progressDialog.isVisible()) && !isFinishing() && !isDestroyed()) {
						progressDialog.setMessage(getResources().getString(com.obbetia.connect.healthmanager.core.R.string.login_dialog_desc));
						progressDialog.setCancelable(false);
						progressDialog.show(getFragmentManager(), TAG);
					}
				}

				log.debug(TAG + " DELETE USER AND SCALE : Before deleting user");
				Log.d(TAG, " DELETE USER AND SCALE : Before deleting user");

				// Completion is event-driven: deleteUserFromScale only sends the request.
				// onUserDeleted later unlinks the scale, and removeDeviceFromTrustedList dismisses
				// both dialogs.
				deleteUserFromScale();

			}
		});

		alertDialog = alertDialogBuilder.create();

		// Shown only while the activity is alive. The listeners attached below still take effect
		// because clicks arrive later on the same thread.
		if (alertDialog != null && (!isFinishing()) && !isDestroyed()) {
			alertDialog.show();
		}

		btnRemove.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view)
			{
				log.debug(TAG, " Remove Device Called for scale => SBF75");
				Log.d(TAG, " Remove Device Called for scale => SBF75");

				try
				{
					if (mBleApi != null) {
						mBleApi.disconnectDevice();
						mBleApi.stopScanning();

						//Send for no data transfer
						mBleApi.setScaleDataTransferMode(0);
					}

					// removeDeviceFromTrustedList runs before the configuration is cleared because
					// it reads the trusted flag, name and udid. It ends with onBackPressed; after
					// it returns, the relationship is still saved as untrusted and deleted, and
					// the statics are set to null.
					removeDeviceFromTrustedList();
					clearPreferences();
					if(Constants.BF800DeviceConfiguration != null) {

						Constants.BF800DeviceConfiguration.setTrusted(false);
						Constants.BF800DeviceConfiguration.setIsDeleted(true);

						deviceDataHelper.updateDeviceClientRelationship(Constants.BF800DeviceConfiguration);

						if (Constants.currentBF800User != null) {
							Constants.currentBF800User.setDeleted(true);
							deviceDataHelper.updateDeviceClientDetails(Constants.currentBF800User);
						}

						Constants.BF800DeviceConfiguration = null;
						Constants.currentBF800User = null;
					}

				}
				catch (Exception e)
				{
					log.error(TAG, "updateMedicationEditText:error in remove device from trusted list.", e);
					Log.e(TAG, "updateMedicationEditText:error in remove device from trusted list.", e);
				}
			}
		});

		btnCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view)
			{

				if (alertDialog != null && alertDialog.isShowing())
					alertDialog.dismiss();

			}
		});
	}

	private void deleteUserFromScale()
	{
		// Sends the delete for the current SBF75 user when there is one, then lowers the user
		// count in either case; BF800DeviceConfiguration must be non-null.
		if (Constants.currentBF800User != null)
		{
			mBleApi.deleteUser(Constants.currentBF800User.getUuid());
		}
		Constants.BF800DeviceConfiguration.setNoOfUsers(Constants.BF800DeviceConfiguration.getNoOfUsers()-1);
	}

	/**
	 * Removes the SBF75 from the trusted list, disconnects it and closes the screen
	 */
	private void removeDeviceFromTrustedList()
	{
		new ArrayList<>();
		// When the SBF75 configuration is trusted, removes it from BleApi's trusted list and
		// deletes the trusted relationship row for this user and udid. Then, trusted or not, it
		// refreshes the added-device check, unchecks every scale entry, forces a disconnect,
		// dismisses both dialogs and leaves through onBackPressed, which also clears allScaleList.
		if (Constants.BF800DeviceConfiguration != null && Constants.BF800DeviceConfiguration.isTrusted())
		{
			if (mBleApi != null)
				mBleApi.removeFromTrustedList(Constants.BF800DeviceConfiguration.getDeviceName(),
						Constants.BF800DeviceConfiguration.getUdid());
			deviceDataHelper.removeTrustedDeviceClientRelationshipForUserId(Constants.USER_ID,
					Constants.BF800DeviceConfiguration.getUdid());
		}
		Utilities.checkAddedBluetoothDevices();
		for (DeviceClientRelationship deviceClientRelationship : BleApi.allScaleList)
		{
			deviceClientRelationship.setChecked(false);
		}
		if (mBleApi != null)
			mBleApi.forceDisconnect();
		if (alertDialog != null && alertDialog.isShowing())
		{
			alertDialog.dismiss();
		}
		if (progressDialog != null && progressDialog.isVisible())
		{
			progressDialog.dismiss();
		}
		onBackPressed();
	}

	/**
	 * Clears the last connected scale from the preferences
	 */
	private void clearPreferences()
	{
		// Putting null for a key is the same as removing it, so both last-connected entries
		// disappear; commit writes them synchronously.
		if (sharedPreferences != null)
		{
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putString("LastConnectedScaleName", null);
			editor.putString("LastConnectedScaleMac", null);
			editor.commit();
		}
	}

	/* *****************************************REMOVE DEVICE END******************************************* */

	private void updateDeviceClientRelationShip()
	{
		// Updates the relationship for SBF76DeviceConfiguration when one exists for the signed-in
		// user and its device id, and inserts one otherwise.
		if (deviceDataHelper.getDeviceClientRelationshipForUserId(Constants.USER_ID, Constants.SBF76DeviceConfiguration.getDeviceId()) != null)
		{
			deviceDataHelper.updateDeviceClientRelationship(Constants.SBF76DeviceConfiguration);
		}
		else
		{
			deviceDataHelper.insertIntoDeviceClientRelationship(Constants.SBF76DeviceConfiguration);
		}
	}

	/**
	 * Decodes the SBF77 bundle's raw user records into list rows and DeviceClientDetails.
	 * doInBackground only reads the bundle. onPostExecute, on the main thread, fills
	 * receivedUserData and writes the users, count, device id and trusted flag into
	 * SBF77DeviceConfiguration.
	 */
	private class SBF77scaleUserDataFetchAsync extends AsyncTask<Boolean, Void, ArrayList<ExistingUserModel>>
	{

		Boolean status;
		private ArrayList<DeviceClientDetails> deviceClientDetailsList = null;

		@Override
		protected void onPreExecute()
		{
			if (progressScaleDialog == null)
			{
				progressScaleDialog = SearchingForScaleDialog.getInstance();
			}
			// Starts a fresh list on each run, filled alongside the row models in doInBackground.
			deviceClientDetailsList = new ArrayList<>();
		}

		@Override
		protected ArrayList<ExistingUserModel> doInBackground(Boolean... params)
		{
			status = params[0];

			ArrayList<ExistingUserModel> existingUserModelArrayList = new ArrayList<>();
			int gender = 0;

			ExistingUserModel existingUserModel = null;
			if (!TextUtils.isEmpty(bundleSBF77.getString("currentScaleName")))
			{
				currentScaleName = bundleSBF77.getString("currentScaleName");
			}
			// Records are read from ReceivedData0 to ReceivedData(n-1). With zero records the
			// result is an empty list, which leaves the RecyclerView empty and pins the create
			// button to the bottom.
			int receivedUserDataSize = bundleSBF77.getInt("ReceivedUserData_Size");
			if (receivedUserDataSize > 0)
			{
				ArrayList<byte[]> receivedData = new ArrayList<>();
				for (int i = 0; i < receivedUserDataSize; i++)
				{
					receivedData.add(bundleSBF77.getByteArray("ReceivedData" + i));
				}
				String initial = "";
				int index = 0;
				Boolean isDuplicate = false;
				for (byte[] ReceivedData : receivedData)
				{
					Calendar calendar = Calendar.getInstance();
					DeviceClientDetails deviceClientDetails = new DeviceClientDetails();
					// check if the same user id exists
					index = ReceivedData[1] & 0xFF;
					for (int i = 0; i < existingUserModelArrayList.size(); i++)
					{
						if (existingUserModelArrayList.get(i).userIndex == index)
						{
							isDuplicate = true;
							break;
						}
					}
					// The year is little-endian in bytes 5 and 6, the month 1-based in byte 7 and
					// the day in byte 8, each read unsigned. Example: bytes 5 to 8 of 0xC4, 0x07,
					// 3 and 15 give year (0x07 << 8) | 0xC4 = 1988, Calendar.MONTH 2 (March) and
					// day 15. The time of day keeps the current clock from Calendar.getInstance.
					if (!isDuplicate)
					{

						//Year
						calendar.set(Calendar.YEAR, ReceivedData[6] << 8 & 0xFF00 | ReceivedData[5] & 0xFF);
						// Month
						calendar.set(Calendar.MONTH, (ReceivedData[7] & 0xFF) - 1);
						//Day
						calendar.set(Calendar.DAY_OF_MONTH, ReceivedData[8] & 0xFF);

						Date dob = calendar.getTime();

						//Gender
						gender = ReceivedData[10] & 0xFF;

						// Activity level comes from byte 11 and height from byte 9, both unsigned,
						// 0 to 255.
						int activityLevel = ReceivedData[11] & 0xFF;
						int height = ReceivedData[9] & 0xFF;
						// Initials come from bytes 2 to 4 only when the bundled scale name is
						// SBF77. Three 0xFF bytes give an empty initial; otherwise the bytes
						// become a string in the platform charset.
						if (!TextUtils.isEmpty(currentScaleName) && currentScaleName.equalsIgnoreCase("SBF77"))
						{
							//Initials
							if (ReceivedData[2] == -1 && ReceivedData[3] == -1 && ReceivedData[4] == -1)
							{
								initial = "";
							}
							else
							{
								initial = new String(new byte[]{ReceivedData[2], ReceivedData[3], ReceivedData[4]});
							}


						}

						// Raw gender 0 is stored as 1 and any other value as 2; the user list
						// later shows 1 with the male icon.
						deviceClientDetails.setUserId(index);

						//Gender
						if (gender == 0)
						{
							deviceClientDetails.setGender(1);
							gender = 1;
						}
						else
						{
							deviceClientDetails.setGender(2);
							gender = 2;
						}
						// The DOB is stored in the same pattern that BF800UserListAdapter and
						// ScaleUserDataFetchAsync parse.
						SimpleDateFormat sdf = new SimpleDateFormat(
								"yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.getDefault());
						deviceClientDetails.setDob(sdf.format(dob));
						deviceClientDetails.setActivityLevel(activityLevel);
						deviceClientDetails.setHeight(height);
						deviceClientDetails.setInitial(initial);
						deviceClientDetailsList.add(deviceClientDetails);

						existingUserModel = new ExistingUserModel(index, dob,
								gender, activityLevel, height, initial);
						existingUserModelArrayList.add(existingUserModel);

					}
					else
					{
						isDuplicate = false;
					}
				}
			}
			return existingUserModelArrayList;
		}

		@Override
		protected void onPostExecute(final ArrayList<ExistingUserModel> existingUserModelArrayList)
		{
			// Runs on the main thread. It refills the shared row list in place and updates the
			// button layout. It then replaces the SBF77 user list and sets the device id that
			// assignExistingUser's relationship lookups use.
			receivedUserData.clear();
			receivedUserData.addAll(existingUserModelArrayList);
			scaleExistingUserdataListAdapter.notifyDataSetChanged();
			setCreateUserButtonAsControlButton(receivedUserData.size() > 0);

			//Updating DB
			Constants.SBF77DeviceConfiguration.setUsersOnDevices(deviceClientDetailsList);
			Constants.SBF77DeviceConfiguration.setNoOfUsers(receivedUserData.size());
			Constants.SBF77DeviceConfiguration.setDeviceId(Enumeration.HealthForYouDeviceId.SBF77.getValue());
			Constants.SBF77DeviceConfiguration.setTrusted(true);// By default trusted shud be true
		}
	}
	/**
	 * Same decoding for SBF76 records from bundleSBF76: initials are read only when the bundled
	 * scale name is SBF76, and results are written into SBF76DeviceConfiguration.
	 */
	private class SBF76scaleUserDataFetchAsync extends AsyncTask<Boolean, Void, ArrayList<ExistingUserModel>>
	{
		Boolean status;
		private ArrayList<DeviceClientDetails> deviceClientDetailsList = null;

		@Override
		protected void onPreExecute()
		{
			if (progressScaleDialog == null)
			{
				progressScaleDialog = SearchingForScaleDialog.getInstance();
			}
			deviceClientDetailsList = new ArrayList<>();
		}

		@Override
		protected ArrayList<ExistingUserModel> doInBackground(Boolean... params)
		{
			status = params[0];

			ArrayList<ExistingUserModel> existingUserModelArrayList = new ArrayList<>();
			int gender = 0;

			ExistingUserModel existingUserModel = null;
			if (!TextUtils.isEmpty(bundleSBF76.getString("currentScaleName")))
			{
				currentScaleName = bundleSBF76.getString("currentScaleName");
			}
			int receivedUserDataSize = bundleSBF76.getInt("ReceivedUserData_Size");
			if (receivedUserDataSize > 0)
			{
				ArrayList<byte[]> receivedData = new ArrayList<>();
				for (int i = 0; i < receivedUserDataSize; i++)
				{
					receivedData.add(bundleSBF76.getByteArray("ReceivedData" + i));
				}
				String initial = "";
				int index = 0;
				Boolean isDuplicate = false;
				for (byte[] ReceivedData : receivedData)
				{
					Calendar calendar = Calendar.getInstance();
					DeviceClientDetails deviceClientDetails = new DeviceClientDetails();
					// check if the same user id exists
					index = ReceivedData[1] & 0xFF;
					for (int i = 0; i < existingUserModelArrayList.size(); i++)
					{
						if (existingUserModelArrayList.get(i).userIndex == index)
						{
							isDuplicate = true;
							break;
						}
					}
					if (!isDuplicate)
					{

						//Year
						calendar.set(Calendar.YEAR, ReceivedData[6] << 8 & 0xFF00 | ReceivedData[5] & 0xFF);
						// Month
						calendar.set(Calendar.MONTH, (ReceivedData[7] & 0xFF) - 1);
						//Day
						calendar.set(Calendar.DAY_OF_MONTH, ReceivedData[8] & 0xFF);

						Date dob = calendar.getTime();

						//Gender
						gender = ReceivedData[10] & 0xFF;

						int activityLevel = ReceivedData[11] & 0xFF;
						int height = ReceivedData[9] & 0xFF;
						if (!TextUtils.isEmpty(currentScaleName) && currentScaleName.equalsIgnoreCase("SBF76"))
						{
							//Initials
							if (ReceivedData[2] == -1 && ReceivedData[3] == -1 && ReceivedData[4] == -1)
							{
								initial = "";
							}
							else
							{
								initial = new String(new byte[]{ReceivedData[2], ReceivedData[3], ReceivedData[4]});
							}


						}

						deviceClientDetails.setUserId(index);

						//Gender
						if (gender == 0)
						{
							deviceClientDetails.setGender(1);
							gender = 1;
						}
						else
						{
							deviceClientDetails.setGender(2);
							gender = 2;
						}
						SimpleDateFormat sdf = new SimpleDateFormat(
								"yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.getDefault());
						deviceClientDetails.setDob(sdf.format(dob));
						deviceClientDetails.setActivityLevel(activityLevel);
						deviceClientDetails.setHeight(height);
						deviceClientDetails.setInitial(initial);
						deviceClientDetailsList.add(deviceClientDetails);

						existingUserModel = new ExistingUserModel(index, dob,
								gender, activityLevel, height, initial);
						existingUserModelArrayList.add(existingUserModel);

					}
					else
					{
						isDuplicate = false;
					}
				}
			}
			return existingUserModelArrayList;
		}

		@Override
		protected void onPostExecute(final ArrayList<ExistingUserModel> existingUserModelArrayList)
		{
			receivedUserData.clear();
			receivedUserData.addAll(existingUserModelArrayList);
			scaleExistingUserdataListAdapter.notifyDataSetChanged();
			setCreateUserButtonAsControlButton(receivedUserData.size() > 0);

			//Updating DB
			Constants.SBF76DeviceConfiguration.setUsersOnDevices(deviceClientDetailsList);
			Constants.SBF76DeviceConfiguration.setNoOfUsers(receivedUserData.size());
			Constants.SBF76DeviceConfiguration.setDeviceId(Enumeration.HealthForYouDeviceId.SBF76.getValue());
			Constants.SBF76DeviceConfiguration.setTrusted(true);// By default trusted shud be true
		}
	}

	/**
	 * Converts the SBF75 usersList rows into RecyclerView models; onAllInfoReceived starts it once
	 * every user has a DOB.
	 */
	private class ScaleUserDataFetchAsync extends AsyncTask<Boolean, Void, ArrayList<ExistingUserModel>>{


		Boolean status;



		@Override
		protected ArrayList<ExistingUserModel> doInBackground(Boolean... params) {

			status = params[0];

			ArrayList<ExistingUserModel> existingUserModelArrayList = new ArrayList<>();

			try{

				// The add-user row is skipped because its details are null. A DOB that is missing
				// or fails to parse leaves the model with the current time. An error outside the
				// per-user parse stops the loop and returns the models built so far.
				for (int count = 0; count < usersList.size(); count++) {

					if (usersList.get(count).deviceClientDetails != null) {

						Date result = new Date();

						if (!TextUtils.isEmpty(usersList.get(count).deviceClientDetails.getDob())) {

							try {

								SimpleDateFormat sdf = new SimpleDateFormat(
										"yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.getDefault());

								result = sdf.parse(usersList.get(count).deviceClientDetails.getDob());

							} catch (Exception e) {
								log.error(TAG + "_ScaleUserDataFetchAsync:doInBackground:1" , e);
							}

						} else {

							log.debug(TAG + " ScaleUserDataFetchAsync:doInBackground:1 DOB is null or empty");

						}

						ExistingUserModel existingUserModel = new ExistingUserModel(usersList.get(count).deviceClientDetails.getUserId(), result, usersList.get(count).deviceClientDetails.getGender(),
								usersList.get(count).deviceClientDetails.getActivityLevel(), usersList.get(count).deviceClientDetails.getHeight(),
								usersList.get(count).deviceClientDetails.getInitial());

						existingUserModelArrayList.add(existingUserModel);
					}
				}

			}catch (Exception e){
				log.error(TAG + "_ScaleUserDataFetchAsync:doInBackground:2", e);
			}

			return existingUserModelArrayList;
		}

		@Override
		protected void onPostExecute(final ArrayList<ExistingUserModel> existingUserModelArrayList) {
			// Besides refilling the rows, this is where the SBF75 searching dialog normally
			// closes, along with its timeout.
			receivedUserData.clear();
			receivedUserData.addAll(existingUserModelArrayList);
			scaleExistingUserdataListAdapter.notifyDataSetChanged();
			setCreateUserButtonAsControlButton(receivedUserData.size() > 0);
			cancelSearchingDialog();
		}

	}

	/**
	 * Dismisses the searching dialog if it is visible and removes the pending timeout; any
	 * exception is swallowed so the calling event handlers carry on.
	 */
	private void cancelSearchingDialog()
	{
		try{
			if (progressScaleDialog != null && progressScaleDialog.isVisible())
			{
				progressScaleDialog.dismiss();
			}
			mHandler.removeCallbacks(hideProgressBarOnRequestTimeOut);
		}catch (Exception e){

		}

	}

	private void setCreateUserButtonAsControlButton(boolean isUserExists)
	{
		// RelativeLayout treats an anchor of -1 as TRUE and 0 as removing the rule. So with users
		// present the button is no longer pinned to the parent's bottom, and with none it is.
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) btnCreateUser.getLayoutParams();
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, isUserExists ? 0 : -1);
		btnCreateUser.setLayoutParams(params);
	}

	private class SimpleDividerItemDecorator extends DividerItemDecoration {
		public SimpleDividerItemDecorator(Context context, int orientation) {
			super(context, orientation);
		}

		@Override
		public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
			// The last adapter position gets zero offsets, and every other item keeps the divider
			// spacing. Example: with three items, positions 0 and 1 are spaced and 2 is not.
			int adapterPosition = parent.getChildAdapterPosition(view);
			if ( adapterPosition != state.getItemCount()-1)
				super.getItemOffsets(outRect, view, parent, state);
		}
	}

}
