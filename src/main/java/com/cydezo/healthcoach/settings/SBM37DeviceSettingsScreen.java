/*
 * Lets the current user pick the single memory of an SBM37 monitor that belongs to them, and add
 * or remove the device for that user. onCreate loads the relationship and details rows through
 * DeviceDataHelper into the shared static fields Constants.SBM37DeviceConfiguration and
 * Constants.currentSBM37User, and takes the stored uuid as the selection. Row clicks change
 * selectedUser. The add/remove button disables itself and runs addRemoveDevice on a background
 * AsyncTask until onPostExecute enables it again. Back runs saveSettings on the UI thread when the
 * device is already added, and successful writes open TabbedActivity.
 */
package com.cydezo.healthcoach.settings;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.obbetia.connect.healthmanager.core.json.Device;
import com.obbetia.connect.healthmanager.core.json.DeviceClientDetails;
import com.obbetia.connect.healthmanager.core.json.DeviceClientRelationship;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.data.datahelper.DeviceDataHelper;
import com.gardedex.connect.HealthForYou.R;
import com.gardedex.connect.HealthForYou.logger.Logger;
import com.gardedex.connect.HealthForYou.logger.LoggerFactory;
import com.cydezo.TabbedActivity;
import com.cydezo.healthcoach.application.ApplicationMgmt;
import com.cydezo.util.BaseActivity;
import com.cydezo.util.Utilities;

/**
 * SBM37DeviceSettingsScreen class displays the device settings of the SBM37: which memory of the
 * monitor belongs to the current user (user 1, user 2 or guest, stored as uuid 1, 2 or 3, the values
 * BleSBM67BloodPressureData.insertSBM37BloodPressureMeasurements reads) and adding/removing the device.
 */
public class SBM37DeviceSettingsScreen extends BaseActivity {

	/**
	 * Code for no memory selected. It is the start value and the value written on removal, and
	 * every add or save path refuses it.
	 */
	private static final int NO_USER = 0;

	private final Logger log = LoggerFactory.getLogger("api_log");
	private String TAG = "SBM37DeviceSettings";
	/**
	 * Holds 0, 1, 2 or 3. It is the only selection state: rows compare against it, and the save
	 * and add paths store it as the details uuid.
	 */
	private long selectedUser = NO_USER;
	/**
	 * True when the loaded relationship is trusted, meaning the device is already added. It is set
	 * only in onCreate and decides both the Remove/Add label and whether back saves.
	 */
	private boolean buttonVisible = false;

	private Device mDevice = null;
	private DeviceDataHelper deviceDataHelper = null;
	private SharedPreferences sharedPreferences = null;
	private ArrayAdapter<String> userDataAdapter = null;
	private TextView lblValidationSettings = null;
	private TextView tvADDDevice = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_device_bp_memory_user_selection);
		displayToolbar(R.id.toolbar_sas80, com.obbetia.connect.healthmanager.core.R.color.white, R.id.toolbar_title, R.id.ivBack, R.color.toolbar_title_color,
				com.obbetia.connect.healthmanager.core.R.color.white, R.string.Settings_Device_SBM37, true, true, false);

		// The same preference file that clearPreferences edits on removal.
		sharedPreferences = getSharedPreferences("ConnectionPreferences", MODE_PRIVATE);
		deviceDataHelper = new DeviceDataHelper(this);
		// The caller must pass a Device under "device", because its id is needed for the lookup
		// below.
		mDevice = (Device) getIntent().getSerializableExtra("device");

		lblValidationSettings = (TextView) findViewById(R.id.lblValidationSettings);
		tvADDDevice = (TextView) findViewById(R.id.tvADDDevice);
		ListView lstUsersList = (ListView) findViewById(R.id.lstUsersList);

		// Row n (0-based) stands for uuid n + 1: memory of user 1, memory of user 2, guest (all memories)
		String[] users = new String[] {
				getString(com.obbetia.connect.healthmanager.core.R.string.BM85UserSelection_User1),
				getString(com.obbetia.connect.healthmanager.core.R.string.BM85UserSelection_User2),
				getString(R.string.Settings_lbl_GuestUser) };
		userDataAdapter = new ArrayAdapter<String>(this, R.layout.list_item_new_checkbox, R.id.lblLanguageName, users) {
			@Override
			public View getView(final int position, View convertView, ViewGroup parent) {
				// super.getView may return a recycled convertView, so the check state and the
				// listener are set again on every bind for this position.
				View rowView = super.getView(position, convertView, parent);
				CheckBox chkUser = (CheckBox) rowView.findViewById(R.id.chkLanguage);
				// The checkbox neither takes focus nor handles clicks, so the row listener gets
				// the tap and the box only mirrors selectedUser.
				chkUser.setFocusable(false);
				chkUser.setClickable(false);
				// Single choice: a row is checked only when the code equals its position + 1. For
				// example, selectedUser 1 checks only the first row.
				chkUser.setChecked(selectedUser == position + 1);
				rowView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Replaces any earlier choice. The guest row gives uuid 3.
						selectedUser = position + 1;
						lblValidationSettings.setVisibility(View.GONE);
						// Redraws every row so the earlier check clears.
						userDataAdapter.notifyDataSetChanged();
					}
				});
				return rowView;
			}
		};
		lstUsersList.setAdapter(userDataAdapter);

		tvADDDevice.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The button is disabled while a task runs, so repeated taps start no second
				// DatabaseTask. onPostExecute enables it again on the UI thread.
				if (v.isEnabled()) {
					v.setEnabled(false);
					new DatabaseTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				}
			}
		});

		// Only a trusted relationship of the current user is found; without it the device gets added anew.
		Constants.SBM37DeviceConfiguration = deviceDataHelper.getDeviceClientRelationshipForUserId(Constants.USER_ID, mDevice.getDeviceId());
		if (Constants.SBM37DeviceConfiguration != null) {
			Constants.currentSBM37User = deviceDataHelper.getDeviceClientDetailsOnRelationshipId(Constants.SBM37DeviceConfiguration.getId());
			// The stored uuid becomes the selection unchanged. After a removal it is 0 and no row
			// is checked.
			selectedUser = Constants.currentSBM37User.getUuid();
			// An untrusted row is a device removed earlier. The screen offers Add, and the third
			// branch of addRemoveDevice reuses the row.
			buttonVisible = Constants.SBM37DeviceConfiguration.isTrusted();
			Log.d(TAG, "Selected User : " + selectedUser);
		}
		tvADDDevice.setText(buttonVisible ? com.obbetia.connect.healthmanager.core.R.string.Settings_lbl_RemoveDevice
				: com.obbetia.connect.healthmanager.core.R.string.Settings_lbl_AddDevice);
		lblValidationSettings.setText(com.obbetia.connect.healthmanager.core.R.string.BM85Validation_SelectUser);
		// The label text is set here but stays hidden until showValidation runs. Any row click
		// hides it again.
		lblValidationSettings.setVisibility(View.GONE);
	}

	/**
	 * Stores the selected user of an added device; shows the validation label when no user is selected
	 */
	private void saveSettings() {
		// Requires a details row with a database id and a chosen memory. Otherwise only the label
		// shows and nothing is written.
		if (Constants.currentSBM37User != null && Constants.currentSBM37User.getId() > 0 && selectedUser != NO_USER) {
			// Trust is set again before the write, so saving also keeps the device added.
			Constants.SBM37DeviceConfiguration.setTrusted(true);
			deviceDataHelper.updateDeviceClientRelationship(Constants.SBM37DeviceConfiguration);
			Constants.currentSBM37User.setUuid(selectedUser);
			Constants.currentSBM37User.setDeviceClientRelationshipId(Constants.SBM37DeviceConfiguration.getId());
			deviceDataHelper.updateDeviceClientDetails(Constants.currentSBM37User);
			log.debug("SBM37 : Update Settings : SelectedUser : " + selectedUser);
			Log.d(TAG, "SBM37 : Update Settings : SelectedUser : " + selectedUser);
			navigateToBloodPressure();
		} else {
			showValidation();
		}
	}

	/**
	 * Removes an added device, or adds the device for the current user with the selected user
	 */
	private void addRemoveDevice() {
		// Removal is tested first, so a trusted relationship is removed regardless of the
		// selection. The selection counts only for the add branches.
		if (Constants.SBM37DeviceConfiguration != null && Constants.SBM37DeviceConfiguration.getId() > 0
				&& Constants.SBM37DeviceConfiguration.isTrusted()) {
			// Both rows survive: the relationship becomes untrusted and the uuid NO_USER, so a
			// later add goes through the third branch with the same ids.
			Constants.SBM37DeviceConfiguration.setTrusted(false);
			deviceDataHelper.updateDeviceClientRelationship(Constants.SBM37DeviceConfiguration);
			selectedUser = NO_USER;
			Constants.currentSBM37User.setUuid(selectedUser);
			Constants.currentSBM37User.setDeviceClientRelationshipId(Constants.SBM37DeviceConfiguration.getId());
			deviceDataHelper.updateDeviceClientDetails(Constants.currentSBM37User);
			// Clears the stored name and MAC of the last connected blood pressure device.
			clearPreferences();
			Constants.isGotoBloodPressure = false;
			Utilities.checkAddedBluetoothDevices();
			log.debug("SBM37 : Remove");
			Log.d(TAG, "SBM37 : Remove");
			finish();
		} else if (selectedUser == NO_USER) {
			// Adding with nothing chosen only shows the label. runOnUiThread is used because this
			// runs on the task thread.
			showValidation();
		} else if (Constants.SBM37DeviceConfiguration != null && Constants.SBM37DeviceConfiguration.getId() > 0
				&& Constants.currentSBM37User != null && Constants.currentSBM37User.getId() > 0) {
			// An existing but untrusted relationship is added again with the current selection
			Constants.SBM37DeviceConfiguration.setTrusted(true);
			deviceDataHelper.updateDeviceClientRelationship(Constants.SBM37DeviceConfiguration);
			Constants.currentSBM37User.setUuid(selectedUser);
			Constants.currentSBM37User.setDeviceClientRelationshipId(Constants.SBM37DeviceConfiguration.getId());
			deviceDataHelper.updateDeviceClientDetails(Constants.currentSBM37User);
			log.debug("SBM37 : Added : SelectedUser : " + selectedUser);
			Log.d(TAG, "SBM37 : Added : SelectedUser : " + selectedUser);
			Constants.isBluetoothDevicesAdded = true;
			navigateToBloodPressure();
		} else {
			// With no usable relationship, a new trusted one is inserted for Constants.USER_ID
			// with the device's id and name.
			DeviceClientRelationship deviceConfiguration = new DeviceClientRelationship();
			deviceConfiguration.setDeviceId(mDevice.getDeviceId());
			deviceConfiguration.setDeviceName(mDevice.getDeviceName());
			deviceConfiguration.setTrusted(true);
			deviceConfiguration.setUserId(Constants.USER_ID);
			deviceDataHelper.insertIntoDeviceClientRelationship(deviceConfiguration);

			// Read back so the details row refers to the relationship id held in the database
			Constants.SBM37DeviceConfiguration = deviceDataHelper.getDeviceClientRelationshipForUserId(Constants.USER_ID, mDevice.getDeviceId());
			// If the read-back finds nothing, no details row is written and the screen stays.
			if (Constants.SBM37DeviceConfiguration != null) {
				DeviceClientDetails deviceClientDetails = new DeviceClientDetails();
				// The new details row takes the profile values held in Constants plus the chosen
				// uuid, for example 1 for the first user.
				deviceClientDetails.setHeight(Constants.HeightCM);
				deviceClientDetails.setDob(Constants.DOB);
				deviceClientDetails.setGender(Constants.Gender);
				deviceClientDetails.setDeviceClientRelationshipId(Constants.SBM37DeviceConfiguration.getId());
				deviceClientDetails.setOfflineUser(false);
				deviceClientDetails.setUuid(selectedUser);
				deviceDataHelper.insertIntoDeviceClientDetails(deviceClientDetails);
				// Read back so that currentSBM37User has its database id, which saveSettings
				// requires to be above 0.
				Constants.currentSBM37User = deviceDataHelper.getDeviceClientDetailsOnRelationshipId(Constants.SBM37DeviceConfiguration.getId());
				log.debug("SBM37 : Added : SelectedUser : " + selectedUser);
				Log.d(TAG, "SBM37 : Added : SelectedUser : " + selectedUser);
				Constants.isBluetoothDevicesAdded = true;
				navigateToBloodPressure();
			}
		}
	}

	private void showValidation() {
		// addRemoveDevice calls this from the background thread, so the view is changed only on
		// the UI thread. When called from onBackPressed, runOnUiThread runs the action
		// immediately.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				lblValidationSettings.setVisibility(View.VISIBLE);
			}
		});
	}

	/**
	 * Navigates the User to the Blood Pressure Screen
	 */
	private void navigateToBloodPressure() {
		ApplicationMgmt.closeDeviceInfoScreenActivity();
		Constants.isGotoBloodPressure = true;
		Intent intentBP = new Intent(this, TabbedActivity.class);
		TabbedActivity.isFromOtherActivity = true;
		startActivity(intentBP);
	}

	/**
	 * Clears the last connected blood pressure device from the preferences
	 */
	private void clearPreferences() {
		if (sharedPreferences != null) {
			SharedPreferences.Editor editor = sharedPreferences.edit();
			// In the SharedPreferences editor, a null string value removes the key. commit writes
			// synchronously, on the task thread when reached from removal.
			editor.putString("LastConnectedDeviceNameBP", null);
			editor.putString("LastConnectedDeviceMacBP", null);
			editor.commit();
		}
	}

	@Override
	public void finish() {
		super.finish();
		// Set after every finish of this screen, whether from removal or from elsewhere.
		Constants.IS_NEW_TASK = true;
	}

	@Override
	public void onBackPressed() {
		// Back stores the selection when the device was already added
		if (buttonVisible) {
			// saveSettings shows the label instead of writing when nothing is selected.
			// super.onBackPressed still runs afterwards.
			saveSettings();
		}
		super.onBackPressed();
	}

	/**
	 * Runs addRemoveDevice on the thread pool. Exceptions are only logged, and onPostExecute runs
	 * after either outcome.
	 */
	private class DatabaseTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			try {
				addRemoveDevice();
			} catch (Exception e) {
				Log.e(TAG, "DatabaseTask", e);
				log.error("DatabaseTask - ", e);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Re-enables the button that the click handler disabled, so the next add or remove can
			// start.
			tvADDDevice.setEnabled(true);
		}
	}
}
