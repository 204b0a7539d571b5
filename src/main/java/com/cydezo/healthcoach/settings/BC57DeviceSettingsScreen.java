/*
 * Lets the current user choose which of the two memories of a BC57 monitor belong to them, and add
 * or remove the device for that user. onCreate loads the relationship and details rows through
 * DeviceDataHelper into the shared static fields Constants.BC57DeviceConfiguration and
 * Constants.currentBc57User, then turns the stored uuid back into the checkedUsers flags. Each row
 * click turns those flags into a new selectedUser code. The add/remove button runs addRemoveDevice
 * on a background AsyncTask, and back runs saveSettings on the UI thread for a device that is
 * already added. Successful writes open TabbedActivity.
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
 * BC57DeviceSettingsScreen class displays the device settings of the BC57: which memories of the
 * monitor belong to the current user and adding/removing the device. The selection is stored as uuid
 * the way BleSBM67BloodPressureData.insertBloodPressureMeasurements reads it: "10" followed by the
 * checked users (101, 102), ALL_USER (99) for both users.
 */
public class BC57DeviceSettingsScreen extends BaseActivity {

	/**
	 * Code for no memory selected. getSelectedUser returns it when no box is checked, and removal
	 * stores it. Both saveSettings and the add paths of addRemoveDevice refuse it.
	 */
	private static final int NO_USER = 0;
	/**
	 * Code stored when both memories are checked, in place of the concatenated form 1012. onCreate
	 * turns it back into both flags.
	 */
	private static final int ALL_USER = 99;

	private final Logger log = LoggerFactory.getLogger("api_log");
	private String TAG = "BC57DeviceSettings";
	/**
	 * Current selection code: 0, 101, 102 or 99. getSelectedUser keeps it in step with
	 * checkedUsers on each row click, and saveSettings, addRemoveDevice and onBackPressed read it.
	 */
	private long selectedUser = NO_USER;
	/**
	 * True when the loaded relationship is trusted, that is, when the device is already added for
	 * this user. It is set only in onCreate and decides both the Remove/Add label and whether back
	 * saves.
	 */
	private boolean buttonVisible = false;

	private Device mDevice = null;
	private DeviceDataHelper deviceDataHelper = null;
	private SharedPreferences sharedPreferences = null;
	private ArrayAdapter<String> userDataAdapter = null;
	/**
	 * Index 0 is user 1 and index 1 is user 2 of the monitor. The list rows draw their checks from
	 * these flags and toggle them.
	 */
	private boolean[] checkedUsers = new boolean[2];
	private TextView lblValidationSettings = null;
	private TextView tvADDDevice = null;
	/**
	 * Set on a button click and cleared in onPostExecute on the UI thread, so a second click while
	 * a DatabaseTask runs starts no second task.
	 */
	private boolean taskRunning = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_device_bp_memory_user_selection);
		displayToolbar(R.id.toolbar_sas80, com.obbetia.connect.healthmanager.core.R.color.white, R.id.toolbar_title, R.id.ivBack, R.color.toolbar_title_color,
				com.obbetia.connect.healthmanager.core.R.color.white, R.string.Settings_Device_BC57, true, true, false);

		// The same preference file that clearPreferences edits on removal.
		sharedPreferences = getSharedPreferences("ConnectionPreferences", MODE_PRIVATE);
		deviceDataHelper = new DeviceDataHelper(this);
		// The caller must pass a Device under "device", because its id is needed below to look up
		// the relationship.
		mDevice = (Device) getIntent().getSerializableExtra("device");

		lblValidationSettings = (TextView) findViewById(R.id.lblValidationSettings);
		tvADDDevice = (TextView) findViewById(R.id.tvADDDevice);
		ListView lstUsersList = (ListView) findViewById(R.id.lstUsersList);

		// Row n (0-based) stands for user n + 1 of the monitor
		String[] users = new String[] {
				getString(com.obbetia.connect.healthmanager.core.R.string.BM85UserSelection_User1),
				getString(com.obbetia.connect.healthmanager.core.R.string.BM85UserSelection_User2) };
		userDataAdapter = new ArrayAdapter<String>(this, R.layout.list_item_new_checkbox, R.id.lblLanguageName, users) {
			@Override
			public View getView(final int position, View convertView, ViewGroup parent) {
				// super.getView may hand back a recycled convertView, so the check state and the
				// click listener are set again on every bind to match this position.
				View rowView = super.getView(position, convertView, parent);
				CheckBox chkUser = (CheckBox) rowView.findViewById(R.id.chkLanguage);
				// The checkbox neither takes focus nor handles clicks, so taps reach the row
				// listener and the box only shows checkedUsers.
				chkUser.setFocusable(false);
				chkUser.setClickable(false);
				chkUser.setChecked(checkedUsers[position]);
				rowView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Toggles the flag, then recomputes the code. For example, with user 1
						// already checked, tapping user 2 sets both flags and getSelectedUser
						// returns 99.
						checkedUsers[position] = !checkedUsers[position];
						selectedUser = getSelectedUser();
						lblValidationSettings.setVisibility(View.GONE);
						// Redraws every row so each checkbox picks up the new flags.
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
				// The database writes run on the thread pool, off the UI thread. addRemoveDevice
				// posts UI work back through showValidation.
				if (!taskRunning) {
					taskRunning = true;
					new DatabaseTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				}
			}
		});

		// Only a trusted relationship of the current user is found; without it the device gets added anew.
		Constants.BC57DeviceConfiguration = deviceDataHelper.getDeviceClientRelationshipForUserId(Constants.USER_ID, mDevice.getDeviceId());
		if (Constants.BC57DeviceConfiguration != null) {
			Constants.currentBc57User = deviceDataHelper.getDeviceClientDetailsOnRelationshipId(Constants.BC57DeviceConfiguration.getId());
			// The details row holds the code written by an earlier add or save, and that code
			// becomes the starting selection.
			selectedUser = Constants.currentBc57User.getUuid();
			String userValues = String.valueOf(selectedUser);
			// Decodes the digits after the leading "10": 1012 sets both flags and 102 sets only
			// index 1. A code shorter than three digits, such as 0 or 99, skips the loop.
			for (int i = 2; i < userValues.length(); i++) {
				int value = Integer.parseInt(userValues.substring(i, i + 1));
				if (value == 1 || value == 2) {
					checkedUsers[value - 1] = true;
				}
			}
			// 99 carries no per-user digits, so both flags are set here instead.
			if (selectedUser == ALL_USER) {
				checkedUsers[0] = true;
				checkedUsers[1] = true;
			}
			// An untrusted row means the device was removed earlier. The screen then offers Add,
			// and the third branch of addRemoveDevice reuses that row.
			buttonVisible = Constants.BC57DeviceConfiguration.isTrusted();
			Log.d(TAG, "Selected User : " + selectedUser);
		}
		tvADDDevice.setText(buttonVisible ? com.obbetia.connect.healthmanager.core.R.string.Settings_lbl_RemoveDevice
				: com.obbetia.connect.healthmanager.core.R.string.Settings_lbl_AddDevice);
		lblValidationSettings.setText(com.obbetia.connect.healthmanager.core.R.string.BM85Validation_SelectUser);
		// The label text is set once but stays hidden until showValidation reveals it. Any row
		// click hides it again.
		lblValidationSettings.setVisibility(View.GONE);
	}

	/**
	 * Stores the selected user of an added device; shows the validation label when no user is selected
	 */
	private void saveSettings() {
		// Requires a details row with a database id and a chosen memory. Otherwise only the label
		// appears and nothing is written.
		if (Constants.currentBc57User != null && Constants.currentBc57User.getId() > 0 && selectedUser != NO_USER) {
			// Trust is set again before the write, so saving also keeps the device added.
			Constants.BC57DeviceConfiguration.setTrusted(true);
			deviceDataHelper.updateDeviceClientRelationship(Constants.BC57DeviceConfiguration);
			Constants.currentBc57User.setUuid(selectedUser);
			Constants.currentBc57User.setDeviceClientRelationshipId(Constants.BC57DeviceConfiguration.getId());
			deviceDataHelper.updateDeviceClientDetails(Constants.currentBc57User);
			log.debug("BC57 : Update Settings : SelectedUser : " + selectedUser);
			Log.d(TAG, "BC57 : Update Settings : SelectedUser : " + selectedUser);
			navigateToBloodPressure();
		} else {
			showValidation();
		}
	}

	/**
	 * Removes an added device, or adds the device for the current user with the selected user
	 */
	private void addRemoveDevice() {
		// Branch order matters. A trusted relationship is removed whatever the selection is, and
		// only after that is the selection checked for an add. For example, a trusted relationship
		// with id 5 is removed even if 101 is selected.
		if (Constants.BC57DeviceConfiguration != null && Constants.BC57DeviceConfiguration.getId() > 0
				&& Constants.BC57DeviceConfiguration.isTrusted()) {
			// Removal keeps both rows: the relationship becomes untrusted and the details uuid is
			// reset to NO_USER. A later add then reuses these rows through the third branch.
			Constants.BC57DeviceConfiguration.setTrusted(false);
			deviceDataHelper.updateDeviceClientRelationship(Constants.BC57DeviceConfiguration);
			selectedUser = NO_USER;
			Constants.currentBc57User.setUuid(selectedUser);
			Constants.currentBc57User.setDeviceClientRelationshipId(Constants.BC57DeviceConfiguration.getId());
			deviceDataHelper.updateDeviceClientDetails(Constants.currentBc57User);
			// Clears the stored name and MAC of the last connected blood pressure device.
			clearPreferences();
			Constants.isGotoBloodPressure = false;
			Utilities.checkAddedBluetoothDevices();
			log.debug("BC57 : Remove");
			Log.d(TAG, "BC57 : Remove");
			// Removal opens no other screen; this screen simply closes.
			finish();
		} else if (selectedUser == NO_USER) {
			// Adding without a chosen memory only shows the label. That goes through runOnUiThread
			// because this code runs on the DatabaseTask thread.
			showValidation();
		} else if (Constants.BC57DeviceConfiguration != null && Constants.BC57DeviceConfiguration.getId() > 0
				&& Constants.currentBc57User != null && Constants.currentBc57User.getId() > 0) {
			// An existing but untrusted relationship is added again with the current selection
			Constants.BC57DeviceConfiguration.setTrusted(true);
			deviceDataHelper.updateDeviceClientRelationship(Constants.BC57DeviceConfiguration);
			Constants.currentBc57User.setUuid(selectedUser);
			Constants.currentBc57User.setDeviceClientRelationshipId(Constants.BC57DeviceConfiguration.getId());
			deviceDataHelper.updateDeviceClientDetails(Constants.currentBc57User);
			log.debug("BC57 : Added : SelectedUser : " + selectedUser);
			Log.d(TAG, "BC57 : Added : SelectedUser : " + selectedUser);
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
			Constants.BC57DeviceConfiguration = deviceDataHelper.getDeviceClientRelationshipForUserId(Constants.USER_ID, mDevice.getDeviceId());
			// If the read-back finds nothing, no details row is written and the screen stays open.
			if (Constants.BC57DeviceConfiguration != null) {
				DeviceClientDetails deviceClientDetails = new DeviceClientDetails();
				// The new details row copies the profile values held in Constants, plus the chosen
				// memory code.
				deviceClientDetails.setHeight(Constants.HeightCM);
				deviceClientDetails.setDob(Constants.DOB);
				deviceClientDetails.setGender(Constants.Gender);
				deviceClientDetails.setDeviceClientRelationshipId(Constants.BC57DeviceConfiguration.getId());
				deviceClientDetails.setOfflineUser(false);
				deviceClientDetails.setUuid(selectedUser);
				deviceDataHelper.insertIntoDeviceClientDetails(deviceClientDetails);
				// Read back so that currentBc57User carries its database id, which saveSettings
				// requires to be above 0.
				Constants.currentBc57User = deviceDataHelper.getDeviceClientDetailsOnRelationshipId(Constants.BC57DeviceConfiguration.getId());
				log.debug("BC57 : Added : SelectedUser : " + selectedUser);
				Log.d(TAG, "BC57 : Added : SelectedUser : " + selectedUser);
				Constants.isBluetoothDevicesAdded = true;
				navigateToBloodPressure();
			}
		}
	}

	/**
	 * Gets the selected users for the Blood Pressure Device
	 * @return ALL_USER when both users are checked, NO_USER when none, else "10" followed by the checked user
	 */
	private long getSelectedUser() {
		// When both users are checked the result is 99, never 1012.
		if (checkedUsers[0] && checkedUsers[1]) {
			return ALL_USER;
		}
		// Starts from the prefix "10" and appends one digit per checked user, in order. Only user
		// 1 gives "101"; only user 2 gives "102".
		String users = "10";
		for (int i = 0; i < checkedUsers.length; i++) {
			if (checkedUsers[i]) {
				users = users + (i + 1);
			}
		}
		// A bare "10" means nothing was checked and maps to NO_USER. Any longer string parses as a
		// long, for example 101.
		return users.length() > 2 ? Long.parseLong(users) : NO_USER;
	}

	private void showValidation() {
		// addRemoveDevice calls this from the background thread, so the view is changed only on
		// the UI thread. When called from onBackPressed, runOnUiThread runs the action at once.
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
			// synchronously, and when reached from removal it runs on the DatabaseTask thread.
			editor.putString("LastConnectedDeviceNameBP", null);
			editor.putString("LastConnectedDeviceMacBP", null);
			editor.commit();
		}
	}

	@Override
	public void finish() {
		super.finish();
		// Set after every finish of this screen, whether the finish comes from removal or from
		// elsewhere.
		Constants.IS_NEW_TASK = true;
	}

	@Override
	public void onBackPressed() {
		// Back stores the selection when the device was already added
		if (buttonVisible) {
			// With the device added, pressing back with nothing checked shows the label and keeps
			// the screen open instead of saving.
			if (selectedUser == NO_USER) {
				showValidation();
				return;
			}
			// saveSettings writes the selection and opens TabbedActivity; super.onBackPressed then
			// closes this screen.
			saveSettings();
		}
		super.onBackPressed();
	}

	/**
	 * Runs addRemoveDevice off the UI thread. Any exception is only logged, and onPostExecute
	 * opens the button to clicks again.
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
			taskRunning = false;
		}
	}
}
