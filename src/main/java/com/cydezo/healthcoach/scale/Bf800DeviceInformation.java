/*
 * Shows the stored details of the selected body-fat scale (SBF75, SBF76 or SBF77, chosen by
 * BleConstants.currentScaleName) and, when the screen closes, saves the optional name the user
 * typed for it. onCreate loads the scale's record into a shared static field on Constants, and
 * setInitialData passes that record to setUIData for display. For SBF75 the module version is
 * requested from BleApi and arrives in the Otto subscriber onModuleVersionReceived. SBF76 and
 * SBF77 values arrive as broadcasts, handled by two receivers that are registered in onResume and
 * unregistered in onPause. Every branch compares the same scale-name string, so that string has to
 * stay the same for the whole life of the screen.
 */
package com.cydezo.healthcoach.scale;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.obbetia.connect.healthmanager.core.json.DeviceClientRelationship;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.core.util.Enumeration;
import com.obbetia.connect.healthmanager.core.util.GewichtCalculations;
import com.obbetia.connect.healthmanager.data.datahelper.DeviceDataHelper;
import com.gardedex.connect.HealthForYou.R;
import com.gardedex.connect.HealthForYou.logger.Logger;
import com.gardedex.connect.HealthForYou.logger.LoggerFactory;
import com.dalnenor.bleapi.BleConstants;
import com.dalnenor.bleapi.SBF76ScaleService;
import com.dalnenor.bleapi.SBF77ScaleService;
import com.dalnenor.bleapi.events.Bf800DeviceDisconnected;
import com.dalnenor.bleapi.events.ModuleVersionReceived;
import com.dalnenor.bleapi.exceptions.BleNotEnableException;
import com.dalnenor.bleapi.exceptions.BleNotSupportedException;
import com.cydezo.healthcoach.application.ApplicationMgmt;
import com.cydezo.healthcoach.widget.cs_edittext.HFEditTextRobotoMedium;
import com.cydezo.healthcoach.widget.cs_textview.HFTextviewRobotoRegular;
import com.cydezo.util.BaseActivity;
import com.cydezo.util.BleApi;
import com.squareup.otto.Subscribe;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Locale;

public class Bf800DeviceInformation extends BaseActivity
{
	private static final String TAG = "Bf800DeviceInformation";

	/**
	 * One above the ID of Bf800UserAllocationLimitList; used as the tracker screen ID and restored
	 * as the current activity tag in onRestart.
	 */
	public static final int TAG_ID = Bf800UserAllocationLimitList.TAG_ID + 1;

	private Logger log = null;

	/**
	 * Stays null unless the scale is SBF75 and BleApi.getInstance returns, so onResume and onPause
	 * check for null before using it.
	 */
	private BleApi mBleApi = null;

	/** Controlls **/
	private HFTextviewRobotoRegular tvDeviceNameData = null;
	private HFTextviewRobotoRegular tvBatteryLevelData = null;
	private HFTextviewRobotoRegular tvNoOfActiveUserData = null;
	private HFTextviewRobotoRegular tvFwVersionData = null;
	private HFTextviewRobotoRegular tvSwVersionData = null;
	/**
	 * Shown only from finish(), when the typed optional name is refused as a duplicate.
	 */
	private HFTextviewRobotoRegular tvValidation = null;

	/**
	 * The user's optional scale name; it is read back and saved in finish().
	 */
	private HFEditTextRobotoMedium edScaleNameOptionalData = null;
	private DeviceDataHelper deviceDataHelper = null;
	private ImageView ivScaleDevice;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		ApplicationMgmt.setTrackerScreenName(TAG_ID);
		ApplicationMgmt.setBf800DeviceInformation(this);
		setContentView(R.layout.activity_bf800_information_screen);

		// The title resource follows the scale name: SBF76 and SBF77 get their own, and any other
		// name, including SBF75, gets the SBF75 title.
		displayToolbar(R.id.toolbar_sas80, com.obbetia.connect.healthmanager.core.R.color.white, R.id.toolbar_title, R.id.ivBack, R.color.toolbar_title_color,
				com.obbetia.connect.healthmanager.core.R.color.white,
				"SBF76".equalsIgnoreCase(BleConstants.currentScaleName) ? R.string.Settings_Device_SBF76
						: "SBF77".equalsIgnoreCase(BleConstants.currentScaleName) ? R.string.Settings_Device_SBF77
								: R.string.Settings_Device_SBF75, true, true, false);

		log = LoggerFactory.getLogger(Bf800DeviceInformation.class);
		deviceDataHelper = new DeviceDataHelper(Bf800DeviceInformation.this);
		ivScaleDevice = (ImageView) findViewById(R.id.ivScaleDevice);
		tvDeviceNameData = (HFTextviewRobotoRegular) findViewById(R.id.tvDeviceNameData);
		tvBatteryLevelData = (HFTextviewRobotoRegular) findViewById(R.id.tvBatteryLevelData);
		tvNoOfActiveUserData = (HFTextviewRobotoRegular) findViewById(R.id.tvNoOfActiveUserData);
		tvFwVersionData = (HFTextviewRobotoRegular) findViewById(R.id.tvFwVersionData);
		tvSwVersionData = (HFTextviewRobotoRegular) findViewById(R.id.tvSwVersionData);
		tvValidation = (HFTextviewRobotoRegular)findViewById( R.id.tvValidation);

		edScaleNameOptionalData = (HFEditTextRobotoMedium) findViewById(R.id.edScaleNameOptionalData);

		
		// SBF75 asks the scale for its module version; the answer comes later through
		// onModuleVersionReceived. If BLE is off or unsupported, the error is only logged and the
		// screen shows what BF800DeviceConfiguration already holds.
		if ("SBF75".equalsIgnoreCase(BleConstants.currentScaleName))
		{
			try
			{
				mBleApi = BleApi.getInstance(getApplicationContext());
				mBleApi.getModuleVersion();
			}
			catch (BleNotEnableException e)
			{
				log.error(TAG + "Ble feature is not enabled.(Device Information)", e);
				e.printStackTrace();
			}
			catch (BleNotSupportedException e)
			{
				log.error(TAG + "Ble feature is not enabled.(Device Information)", e);
				e.printStackTrace();
			}
		}
		else if ("SBF76".equalsIgnoreCase(BleConstants.currentScaleName))
		{
			// Reloads the SBF76 record from the database using the UDID already held, so the
			// existing Constants.SBF76DeviceConfiguration must be non-null here.
			Constants.SBF76DeviceConfiguration = deviceDataHelper.getDeviceClientRelationshipOnUserId(Constants.USER_ID,
					Constants.SBF76DeviceConfiguration.getUdid());
			Constants.currentSBF76User = deviceDataHelper.getDeviceClientDetailsOnRelationshipId(Constants.SBF76DeviceConfiguration.getId());
		}
		else
		{
			// Any scale name other than SBF75 and SBF76 lands here. Without a known UDID the
			// record is found by user ID and the SBF77 device-type value; otherwise it is found by
			// UDID, as for SBF76.
			if (TextUtils.isEmpty(Constants.SBF77DeviceConfiguration.getUdid()))
			{
				log.debug(TAG + "Constants.SBF77DeviceConfiguration.getUdid() is null");
				Constants.SBF77DeviceConfiguration = deviceDataHelper.getDeviceClientRelationshipForUserId(Constants.USER_ID,
						Enumeration.HealthForYouDeviceId.SBF77.getValue());
			}
			else
			{
				Constants.SBF77DeviceConfiguration = deviceDataHelper.getDeviceClientRelationshipOnUserId(Constants.USER_ID,
						Constants.SBF77DeviceConfiguration.getUdid());
			}

			Constants.currentSBF77User = deviceDataHelper.getDeviceClientDetailsOnRelationshipId(Constants.SBF77DeviceConfiguration.getId());
		}

		// Must run after the loading above, because it reads the Constants records that were just
		// replaced.
		setInitialData();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Restores this screen's tag as the current one when the user comes back to it.
		ApplicationMgmt.currentActivityFrgTagId = TAG_ID;
	}

	@Override
	protected void handleBleDeviceDisconnectVariable(Intent intent, boolean readValue)
	{
		super.handleBleDeviceDisconnectVariable(intent, readValue);
		// Only Bluetooth adapter state changes are handled here. STATE_OFF closes the scale
		// screens under this TAG; every other state is ignored.
		if (intent != null && BluetoothAdapter.ACTION_STATE_CHANGED.equals(intent.getAction()))
		{
			final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
			switch (state)
			{
				case BluetoothAdapter.STATE_OFF:
					closeActivitiesForScaleScreens(Bf800DeviceInformation.TAG);
					break;
			}
		}
	}

	/**
	 * Method for initialize data
	 */
	private void setInitialData()
	{
		// Overwrites the record's device name with the localized product name, then redraws every
		// field from that record. Each receiver below calls it again after changing a value. Only
		// SBF77 swaps the device image; the other scales keep the image set by the layout.
		if (BleConstants.currentScaleName.equalsIgnoreCase("SBF76"))
		{
			Constants.SBF76DeviceConfiguration.setDeviceName(getResources().getString(R.string.Settings_Device_SBF76));
			setUIData(Constants.SBF76DeviceConfiguration);
		}
		else if (BleConstants.currentScaleName.equalsIgnoreCase("SBF77"))
		{
			ivScaleDevice.setImageResource(R.drawable.device_sbf77_framed);
			Constants.SBF77DeviceConfiguration.setDeviceName(getResources().getString(R.string.Settings_Device_SBF77));
			setUIData(Constants.SBF77DeviceConfiguration);
		}
		else
		{
			Constants.BF800DeviceConfiguration.setDeviceName(getResources().getString(R.string.Settings_Device_SBF75));
			setUIData(Constants.BF800DeviceConfiguration);
		}
	}

	/**
	 * Method for set data on views.
	 * 
	 * @param device
	 *            - device object
	 */
	private void setUIData(DeviceClientRelationship device)
	{
		// Battery goes through the local one-decimal formatter, both versions through
		// GewichtCalculations with this activity as context, and the user count is shown as a
		// plain integer.
		tvDeviceNameData.setText(device.getDeviceName());
		tvBatteryLevelData.setText(getCulturedNo(device.getBetteryLevel()));
		tvNoOfActiveUserData.setText(String.valueOf(device.getNoOfUsers()));
		tvFwVersionData.setText(GewichtCalculations.getCulturedNo(Bf800DeviceInformation.this, device.getFirmwareVersion()));
		tvSwVersionData.setText(GewichtCalculations.getCulturedNo(Bf800DeviceInformation.this, device.getScaleVersion()));
		edScaleNameOptionalData.setText(device.getOptionalDeviceName());
	}

	/**
	 * Method for get Module version
	 * 
	 * @param event
	 *            - event returned by ilink scale module
	 */
	@Subscribe
	public void onModuleVersionReceived(final ModuleVersionReceived event)
	{
		// Runs on the UI thread because it updates views. The event status becomes the SBF75
		// firmware version, the user count is taken from the size of usersOnDevices rather than
		// noOfUsers, and the updated record is written to the database.
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				Constants.BF800DeviceConfiguration.setFirmwareVersion(event.getStatus());
				tvDeviceNameData.setText(Constants.BF800DeviceConfiguration.getDeviceName());
				tvBatteryLevelData.setText(getCulturedNo(Constants.BF800DeviceConfiguration.getBetteryLevel()));
				tvNoOfActiveUserData.setText(String.valueOf(Constants.BF800DeviceConfiguration.getUsersOnDevices().size()));
				tvFwVersionData.setText(GewichtCalculations.getCulturedNo(Bf800DeviceInformation.this,
						Constants.BF800DeviceConfiguration.getFirmwareVersion()));
				tvSwVersionData.setText(GewichtCalculations.getCulturedNo(Bf800DeviceInformation.this,
						Constants.BF800DeviceConfiguration.getScaleVersion()));
				edScaleNameOptionalData.setText(Constants.BF800DeviceConfiguration.getOptionalDeviceName());

				/** Update device information to DB **/
				deviceDataHelper.updateDeviceClientRelationship(Constants.BF800DeviceConfiguration);

			}
		});

	}

	@Subscribe
	public void onDeviceDisconnected(final Bf800DeviceDisconnected event)
	{
		// Closes the selected-scale settings and flags the SBF75 connection as lost. Calling
		// finish() also runs the optional-name save below.
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				ApplicationMgmt.closebf800SelectedScaleSettings();
				Constants.isConnectionLostSBF75 = true;
				finish();
			}
		});
	}

	/**
	 * Formats with one decimal, using the first character of R.string.separator as the decimal
	 * separator, so that resource must not be empty. Only an exact 100 prints without a decimal.
	 * For example, with ',' the value 87.5 gives "87,5" and 100 gives "100", but 99.96f rounds to
	 * "100,0".
	 */
	private String getCulturedNo(float value)
	{
		DecimalFormatSymbols otherSymbols = new DecimalFormatSymbols(Locale.getDefault());
		otherSymbols.setDecimalSeparator(getResources().getString(R.string.separator).charAt(0));
		DecimalFormat myDecimalFormatter = new DecimalFormat("0.0", otherSymbols);
		if (value == 100)
		{
			myDecimalFormatter = new DecimalFormat("0", otherSymbols);
		}

		return myDecimalFormatter.format(value);
	}

	@Override
	public void finish()
	{
		// The name check and save run after super.finish(), so they run on every exit path,
		// including the disconnect handlers. The helper's count for this user, the typed name and
		// the current scale's record ID decides the branch below.
		super.finish();
		Constants.IS_NEW_TASK = true;

		/** Update scale optional name information in local DB **/
		int count = deviceDataHelper.getOptionalDeviceNameByUserIdandDeviceName(Constants.USER_ID,
				edScaleNameOptionalData.getText().toString(),
				("SBF76".equalsIgnoreCase(BleConstants.currentScaleName) ? Constants.SBF76DeviceConfiguration
						: "SBF77".equalsIgnoreCase(BleConstants.currentScaleName) ? Constants.SBF77DeviceConfiguration
								: Constants.BF800DeviceConfiguration).getId());
		
		// An empty name skips the duplicate check, so clearing the name is always saved.
		if (edScaleNameOptionalData.getText().toString().equals(""))
		{
			tvValidation.setVisibility( View.INVISIBLE);
			updateOptionalScaleName(edScaleNameOptionalData.getText().toString());
		} else
		{
			// A positive count shows the same-name-for-different-scale message and saves nothing.
			if (count > 0)
			{
				tvValidation.setVisibility( View.VISIBLE);
				tvValidation.setText( getResources().getString(com.obbetia.connect.healthmanager.core.R.string.BF800_Scale_SameOptionalNameForDifferentScale));
			} else
			{
				tvValidation.setVisibility( View.INVISIBLE);
				updateOptionalScaleName(edScaleNameOptionalData.getText().toString());
			}
		}
	}

	/**
	 * Writes to the record and the database only when the name differs from the stored one. For
	 * example, stored "Bath" and typed "Bath" causes no write. Scale names other than the three
	 * below are never saved.
	 */
	private void updateOptionalScaleName(String optioanlName)
	{
		if ("SBF75".equalsIgnoreCase(BleConstants.currentScaleName))
		{
			if (!optioanlName.equals(Constants.BF800DeviceConfiguration.getOptionalDeviceName()))
			{
				Constants.BF800DeviceConfiguration.setOptionalDeviceName(optioanlName);
				deviceDataHelper.updateDeviceClientRelationship(Constants.BF800DeviceConfiguration);
			}
		}
		else if ("SBF76".equalsIgnoreCase(BleConstants.currentScaleName))
		{
			if (!optioanlName.equals(Constants.SBF76DeviceConfiguration.getOptionalDeviceName()))
			{
				Constants.SBF76DeviceConfiguration.setOptionalDeviceName(optioanlName);
				deviceDataHelper.updateDeviceClientRelationship(Constants.SBF76DeviceConfiguration);
			}
		}
		else if ("SBF77".equalsIgnoreCase(BleConstants.currentScaleName))
		{
			if (!optioanlName.equals(Constants.SBF77DeviceConfiguration.getOptionalDeviceName()))
			{
				Constants.SBF77DeviceConfiguration.setOptionalDeviceName(optioanlName);
				deviceDataHelper.updateDeviceClientRelationship(Constants.SBF77DeviceConfiguration);
			}
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Attaches the listener for the current scale: BleApi notifications for SBF75, otherwise
		// the matching service's intent filter. These must mirror onPause exactly, because
		// unregistering a receiver that was never registered throws IllegalArgumentException.
		if ("SBF75".equalsIgnoreCase(BleConstants.currentScaleName))
		{
			if (mBleApi != null)
				mBleApi.registerForNotifications(this);
		}
		else if ("SBF76".equalsIgnoreCase(BleConstants.currentScaleName))
		{
			this.registerReceiver(receiverSBF76, SBF76ScaleService.scaleIntentFilter());
		}
		else
			this.registerReceiver(receiverSBF77, SBF77ScaleService.scaleIntentFilter());
		
		// The inherited flag requireToShowBleDeviceDisconnectMessage closes the screen straight
		// away when it is set on resume.
		if (requireToShowBleDeviceDisconnectMessage)
		{
			this.finish();
		}
		// Recreates the helper if it is missing, because the receivers and finish() use it without
		// checking for null.
		if( deviceDataHelper == null )
		{
			deviceDataHelper = new DeviceDataHelper(Bf800DeviceInformation.this);
		}
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		// Detaches whatever onResume attached, choosing by the same scale-name comparison.
		if ("SBF75".equalsIgnoreCase(BleConstants.currentScaleName))
		{
			if (mBleApi != null)
				mBleApi.unRegisterForNotifications(this);
		}
		else if ("SBF76".equalsIgnoreCase(BleConstants.currentScaleName))
			unregisterReceiver(receiverSBF76);
		else
			unregisterReceiver(receiverSBF77);
	}

	/**
	 * Each intent carries only its action. The values are read from static fields on
	 * SBF76ScaleService, which must already be set when the broadcast arrives. Battery and version
	 * updates redraw the screen, but only the user list and the firmware revision are also written
	 * to the database.
	 */
	private final BroadcastReceiver receiverSBF76 = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{

			final String action = intent.getAction();
			if (action != null)
			{
				if ("RECEIVED_BatteryLevel".equalsIgnoreCase(action))
				{
					Constants.SBF76DeviceConfiguration.setBetteryLevel(SBF76ScaleService.receivedBatteryLevel);
					setInitialData();
				}
				else if ("RECEIVED_UserList".equalsIgnoreCase(action))
				{
					Constants.currentSBF76User = deviceDataHelper.getDeviceClientDetailsOnRelationshipId(Constants.SBF76DeviceConfiguration
							.getId());
					// The stored user count changes only when the list is non-empty; an empty list
					// keeps the previous count and skips the database write.
					ArrayList userList = SBF76ScaleService.receivedUserList;
					if (userList.size() > 0)
					{
						Constants.SBF76DeviceConfiguration.setNoOfUsers(userList.size());
						deviceDataHelper.updateDeviceClientRelationship(Constants.SBF76DeviceConfiguration);
					}

				}
				else if ("RECEIVED_SoftwareRevisionString".equalsIgnoreCase(action))
				{
					// The revision string is read as a decimal number such as "2.1" and kept as a
					// float. Anything else, or none, keeps the version held so far.
					try
					{
						Double scaleVersion = Double.parseDouble(SBF76ScaleService.receivedSoftwareRevisionString);
						Constants.SBF76DeviceConfiguration.setScaleVersion(scaleVersion.floatValue());
						setInitialData();
					}
					catch (Exception e)
					{
						log.error(TAG + " receivedSoftwareRevisionString:" + SBF76ScaleService.receivedSoftwareRevisionString);
					}
				}
				else if ("RECEIVED_HardwareRevisionString".equalsIgnoreCase(action))
				{
					if (SBF76ScaleService.receivedFirmwareRevisionString != null)
					{
						try
						{
							Double firmWareVersion = Double.parseDouble(SBF76ScaleService.receivedFirmwareRevisionString);
							Constants.SBF76DeviceConfiguration.setFirmwareVersion(firmWareVersion.floatValue());
							setInitialData();
						}
						catch (Exception e)
						{
							log.error(TAG + " receivedFirmwareRevisionString:" + SBF76ScaleService.receivedFirmwareRevisionString);
						}
					}
				}
				else if ("RECEIVED_FirmwareRevisionString".equalsIgnoreCase(action))
				{
					// A null or non-numeric revision string makes parseDouble throw, which is
					// logged and leaves the previous firmware version. A valid one, such as "1.5",
					// is stored as 1.5f, shown, and written to the database.
					try
					{
						Double firmWareVersion = new Double(Double.parseDouble(SBF76ScaleService.receivedFirmwareRevisionString));
						Constants.SBF76DeviceConfiguration.setFirmwareVersion(firmWareVersion.floatValue());
						setInitialData();
						deviceDataHelper.updateDeviceClientRelationship(Constants.SBF76DeviceConfiguration);
					}
					catch (Exception e)
					{
						log.error(TAG + " receivedFirmwareRevisionString:" + SBF76ScaleService.receivedFirmwareRevisionString);
					}
				}

				else if ("GATT_DISCONNECTED".equalsIgnoreCase(action))
				{
					// On a GATT disconnect the device is removed and disconnected, the scale
					// screens are closed, and finish() then runs the optional-name save.
					removeDeviceAndDisconnect();
					closeActivitiesForScaleScreens(Bf800DeviceInformation.TAG);
					finish();
				}
			}
		}

	};

	/**
	 * Same handling as the SBF76 receiver, but with SBF77-prefixed actions and values read from
	 * SBF77ScaleService.
	 */
	private final BroadcastReceiver receiverSBF77 = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{

			final String action = intent.getAction();
			if (action != null)
			{
				if ("RECEIVED_SBF77_BatteryLevel".equalsIgnoreCase(action))
				{
					Constants.SBF77DeviceConfiguration.setBetteryLevel(SBF77ScaleService.receivedBatteryLevel);
					setInitialData();
				}
				else if ("RECEIVED_SBF77_UserList".equalsIgnoreCase(action))
				{
					Constants.currentSBF77User = deviceDataHelper.getDeviceClientDetailsOnRelationshipId(Constants.SBF77DeviceConfiguration.getId());
					ArrayList userList = SBF77ScaleService.receivedUserList;
					// As for SBF76, an empty user list leaves both the stored count and the
					// database unchanged.
					if (userList.size() > 0)
					{
						Constants.SBF77DeviceConfiguration.setNoOfUsers(userList.size());
						deviceDataHelper.updateDeviceClientRelationship(Constants.SBF77DeviceConfiguration);
					}

				}
				else if ("RECEIVED_SBF77_SoftwareRevisionString".equalsIgnoreCase(action))
				{
					// Same parsing rule as for SBF76: the string is read as a plain decimal number.
					try
					{
						Double scaleVersion = Double.parseDouble(SBF77ScaleService.receivedSoftwareRevisionString);
						Constants.SBF77DeviceConfiguration.setScaleVersion(scaleVersion.floatValue());
						setInitialData();
					}
					catch (Exception e)
					{
						log.error(TAG + " receivedSoftwareRevisionString:" + SBF77ScaleService.receivedSoftwareRevisionString);
					}
				}
				else if ("RECEIVED_SBF77_HardwareRevisionString".equalsIgnoreCase(action))
				{
					if (SBF77ScaleService.receivedFirmwareRevisionString != null)
					{
						try
						{
							Double firmWareVersion = Double.parseDouble(SBF77ScaleService.receivedFirmwareRevisionString);
							Constants.SBF77DeviceConfiguration.setFirmwareVersion(firmWareVersion.floatValue());
							setInitialData();
						}
						catch (Exception e)
						{
							log.error(TAG + " receivedFirmwareRevisionString:" + SBF77ScaleService.receivedFirmwareRevisionString);
						}
					}
				}
				else if ("RECEIVED_SBF77_FirmwareRevisionString".equalsIgnoreCase(action))
				{
					// As for SBF76, this is the only revision action that is written to the
					// database; a parse failure keeps the old value.
					try
					{
						Double firmWareVersion = new Double(Double.parseDouble(SBF77ScaleService.receivedFirmwareRevisionString));
						Constants.SBF77DeviceConfiguration.setFirmwareVersion(firmWareVersion.floatValue());
						setInitialData();
						deviceDataHelper.updateDeviceClientRelationship(Constants.SBF77DeviceConfiguration);
					}
					catch (Exception e)
					{
						log.error(TAG + " receivedFirmwareRevisionString:" + SBF77ScaleService.receivedFirmwareRevisionString);
					}
				}
				else if ("GATT_SBF77_DISCONNECTED".equalsIgnoreCase(action))
				{
					// Disconnect handling matches SBF76, and it also ends in the optional-name
					// save inside finish().
					removeDeviceAndDisconnect();
					closeActivitiesForScaleScreens(Bf800DeviceInformation.TAG);
					finish();
				}
			}
		}
	};
}
