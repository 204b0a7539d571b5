/*
 * Lets the user pick which of four user slots on a blood-pressure device to link, then adds,
 * re-trusts, removes or saves that device link. onCreate builds a six-row list and, if a stored
 * relationship exists and is trusted, restores the checked slots from its uuid. Toggle changes go
 * through addNewDevice, which keeps selectedUser in step with the checked rows. Add/remove and
 * save run on a DatabaseTask worker that writes through DeviceDataHelper and the shared static
 * Constants fields, then opens TabbedActivity. selectedUser is 0 for no slot, 99 for all four, or
 * "10" followed by the checked slot ids, such as 1024 for slots 2 and 4.
 */
package com.cydezo.healthcoach.settings;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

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

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SBM69DeviceSettingsScreen extends BaseActivity {

	/**
	 * Holds the encoded slot choice. It is 0 when nothing is checked, 99 when all four are
	 * checked, and otherwise the digits "10" plus each checked slot id in row order.
	 */
	private long selectedUser = 0;
	private static final int NO_USER = 0;
	public static final int ALL_USER = 99;

	private int from = NO_USER;

	private final Logger log = LoggerFactory.getLogger("api_log");
	private String TAG = "SBM69DeviceSettings";

	/**
	 * Screen id passed to setTrackerScreenName; it is one above the pairing activity's id.
	 */
	public static final int TAG_ID = SBM69PairingActivity.TAG_ID + 1;
	private static final String ADD_REMOVE = "ADD_REMOVE";
	private static final String SAVE = "SAVE";
	/**
	 * Set on the UI thread just before a DatabaseTask starts; doInBackground reads it to pick
	 * between addRemoveDevice and saveSettings.
	 */
	private String operationFrom = "";

	ToggleButton swDevice1, swDevice2, swDevice3, swDevice4;
	private TextView lblValidationSettings = null, tvADDDevice;
	private Device mDevice = null;

	private List<String> sectionList = null;
	private ArrayList<DeviceUser> userData = null;
	private MyUserAdapter userDataAdapter = null;
	private SeparatedListAdapter separatedListAdapter = null;
	private ListView lstUsersList = null;
	private DeviceDataHelper deviceDataHelper = null;
	
	/**
	 * True only when the stored relationship is trusted; onBackPressed uses it to decide whether
	 * to save before leaving.
	 */
	private boolean buttonVisible = false;

	private SharedPreferences sharedPreferences = null;
	/**
	 * Kept only for the add/remove path, so a tap on the add/remove label is ignored while the
	 * previous task is still running. The save menu item starts a task that is not stored here.
	 */
	private DatabaseTask databaseTask = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ApplicationMgmt.setTrackerScreenName(TAG_ID);

		setContentView(R.layout.activity_device_sbm69_user_selection_listview);

        displayToolbar(R.id.toolbar_sas80, com.obbetia.connect.healthmanager.core.R.color.white,
                        R.id.toolbar_title, R.id.ivBack, R.color.toolbar_title_color,
                        com.obbetia.connect.healthmanager.core.R.color.white,
                        R.string.Settings_Device_SBM69, true, true, false);

		sharedPreferences = getSharedPreferences("ConnectionPreferences", Context.MODE_PRIVATE);

		Bundle bundle = getIntent().getExtras();
		// All view wiring and restoring happens only when the launching intent carries extras.
		if (bundle != null) {
			from = bundle.getInt("From");
			mDevice = (Device) bundle.getSerializable("device");

			deviceDataHelper = new DeviceDataHelper(this);
			
			swDevice1 = (ToggleButton) findViewById(R.id.swDevice1);
			swDevice2 = (ToggleButton) findViewById(R.id.swDevice2);
			swDevice3 = (ToggleButton) findViewById(R.id.swDevice3);
			swDevice4 = (ToggleButton) findViewById(R.id.swDevice4);
			// Each listener ignores isChecked and flips the model flag of its slot by position. A
			// setChecked call that changes the state fires it, so the restore code below also
			// recomputes selectedUser as it checks each toggle.
			swDevice1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					addNewDevice(1);
				}
			});
			swDevice2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					addNewDevice(2);
				}
			});
			swDevice3.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					addNewDevice(3);
				}
			});
			swDevice4.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					addNewDevice(4);
				}
			});
			
			lstUsersList = (ListView) findViewById(R.id.lstUsersList);

			lblValidationSettings = (TextView) findViewById(R.id.lblValidationSettings);
			
			tvADDDevice = (TextView) findViewById(R.id.tvADDDevice);
			tvADDDevice.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Starting a second task while one is pending could run addRemoveDevice twice
					// against the same shared configuration.
					if(databaseTask != null && databaseTask.getStatus() != AsyncTask.Status.FINISHED)
						return;
					addNewDevice(6);
					// This runs right after the background task is started, not after it finishes.
					// From the add text the label switches to the remove text only when a user is
					// selected; from the remove text it always goes back to the add text.
					if(tvADDDevice.getText().toString().equalsIgnoreCase(getResources().getString(com.obbetia.connect.healthmanager.core.R.string.Settings_lbl_AddDevice))){
						if(selectedUser != NO_USER){
							tvADDDevice.setText(getResources().getString(com.obbetia.connect.healthmanager.core.R.string.Settings_lbl_RemoveDevice));
						}else{
							tvADDDevice.setText(getResources().getString(com.obbetia.connect.healthmanager.core.R.string.Settings_lbl_AddDevice));
						}
					}else{
						tvADDDevice.setText(getResources().getString(com.obbetia.connect.healthmanager.core.R.string.Settings_lbl_AddDevice));
					}
				}
			});
			
			// userData and sectionList must exist before the adapters below are built on them.
			prepereSectionList();
			userDataAdapter = new MyUserAdapter(this,
					R.layout.list_item_new_checkbox, userData);
			separatedListAdapter = new SeparatedListAdapter(this);
			// There is one section, so the list is one header followed by the six user rows.
			for (String string : sectionList) {
				separatedListAdapter.addSection(string, userDataAdapter);
			}
			lstUsersList.setAdapter(separatedListAdapter);
			
			// Looks up the stored link between the current user and this device; mDevice comes
			// from the "device" extra.
			DeviceClientRelationship deviceClientRelationship = deviceDataHelper.getDeviceClientRelationshipForUserId(
					Constants.USER_ID, mDevice.getDeviceId());
			
			if (deviceClientRelationship != null) {
				Constants.SBM69DeviceConfiguration = deviceClientRelationship;
				Constants.currentSBM69User = deviceDataHelper.getDeviceClientDetailsOnRelationshipId(Constants.SBM69DeviceConfiguration.getId());
				selectedUser = Constants.currentSBM69User.getUuid();
				Log.d(TAG, "Selected User : " + selectedUser);
				if (Constants.SBM69DeviceConfiguration.isTrusted()) {
					buttonVisible = true;
					invalidateOptionsMenu();
					tvADDDevice.setText(getResources().getString(com.obbetia.connect.healthmanager.core.R.string.Settings_lbl_RemoveDevice));
					// Index 5 is the add/remove row built in prepereSectionList.
					userData.get(5).name = getResources().getString(com.obbetia.connect.healthmanager.core.R.string.Settings_lbl_RemoveDevice);
					userDataAdapter.notifyDataSetChanged();
					separatedListAdapter.notifyDataSetChanged();
					
					Log.d(TAG, "Selected User : " + selectedUser);
					if (selectedUser == ALL_USER){
						swDevice1.setChecked(true);
						swDevice2.setChecked(true);
						swDevice3.setChecked(true);
						swDevice4.setChecked(true);
						userDataAdapter.getItem(0).setChecked(true);
						userDataAdapter.getItem(1).setChecked(true);
						userDataAdapter.getItem(2).setChecked(true);
						userDataAdapter.getItem(3).setChecked(true);	
						userDataAdapter.notifyDataSetChanged();
						separatedListAdapter.notifyDataSetChanged();
					} else {
						String user = String.valueOf(selectedUser);
						// For uuid 1013 the string is "1013", and the digits at index 2 and 3 give
						// slots 1 and 3. Those switch on toggles 1 and 3 and mark model rows 0 and
						// 2.
						for(int i = 2 /* Because Starting index is Always 10 */; i< user.length(); i++){
							int userId = Integer.parseInt(user.substring(i, i+1));
							switch (userId) {
							case 1:
								swDevice1.setChecked(true);
								break;
								
							case 2:
								swDevice2.setChecked(true);
								break;
								
							case 3:
								swDevice3.setChecked(true);
								break;
								
							case 4:
								swDevice4.setChecked(true);
								break;
							}
							// Slot digits 1 to 4 map to model rows 0 to 3.
							userDataAdapter.getItem(userId -1).setChecked(true);
						}
						userDataAdapter.notifyDataSetChanged();
						separatedListAdapter.notifyDataSetChanged();
					}
				} else {
					buttonVisible = false;
					invalidateOptionsMenu();
				}
			} else {
				buttonVisible = false;
				invalidateOptionsMenu();
			}
		}
	}

	/**
	 * Ids 1 to 4 toggle a user slot and 6 starts the add/remove task. Any other id, including 5
	 * for the memory header row, does nothing.
	 */
	public void addNewDevice(int viewId) {
		switch (viewId) {

		case 1:
		case 2:
		case 3:
		case 4:
			DeviceUser user = userDataAdapter.getItem(viewId - 1);
			user.setChecked(!user.isChecked());

			// With all four checked the code stores 99 rather than 101234. With none checked it
			// stores 0. Any other mix, for example slots 1 and 2, becomes getSelectedUser's 1012.
			if(userDataAdapter.getItem(0).isChecked() && userDataAdapter.getItem(1).isChecked() && userDataAdapter.getItem(2).isChecked() && userDataAdapter.getItem(3).isChecked()){
				selectedUser = ALL_USER;
			} else if(!userDataAdapter.getItem(0).isChecked() && !userDataAdapter.getItem(1).isChecked() && !userDataAdapter.getItem(2).isChecked() && !userDataAdapter.getItem(3).isChecked()){
				selectedUser = NO_USER;
			} else {
				selectedUser = getSelectedUser();
			}

			userDataAdapter.notifyDataSetChanged();
            separatedListAdapter.notifyDataSetChanged();

			break;

		case 6:
			operationFrom = ADD_REMOVE;
			try {
				databaseTask = new DatabaseTask();
				// The thread-pool executor runs the database writes off the UI thread and in
				// parallel with any other AsyncTask.
				databaseTask.executeOnExecutor(
						AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.general_menu, menu);
		// The save item is hidden whenever the menu is built, so invalidateOptionsMenu calls still
		// leave it hidden.
		menu.findItem(R.id.action_save).setVisible(false);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id != R.id.action_save) {
			return super.onOptionsItemSelected(item);
		}
		// SAVE makes the worker call saveSettings. The task is not tracked, so repeated taps can
		// start several.
		operationFrom = SAVE;
		try {
			new DatabaseTask().executeOnExecutor(
					AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return true;
	}

	private void saveSettings() {
		// Depends on currentSBM69User having been loaded, either in onCreate or by a previous add.
		// It saves only if that details row has a stored id and at least one slot is chosen;
		// otherwise the validation label is shown on the UI thread, because this may run on the
		// worker.
		if (Constants.currentSBM69User.getId() > 0 && selectedUser != NO_USER) {
			Constants.SBM69DeviceConfiguration.setTrusted(true);
			deviceDataHelper
					.updateDeviceClientRelationship(Constants.SBM69DeviceConfiguration);

			Constants.currentSBM69User.setUuid(selectedUser);
			Constants.currentSBM69User.setDeviceClientRelationshipId(Constants.SBM69DeviceConfiguration.getId());
			deviceDataHelper.updateDeviceClientDetails(Constants.currentSBM69User);
			log.debug("SBM69 : Update Settings : SelectedUser : " + selectedUser);
			Log.d(TAG, "SBM69 : Update Settings : SelectedUser : " + selectedUser);
			Constants.isGotoBloodPressure = true;
			navigateToBloodPressure();
		} else {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					lblValidationSettings.setVisibility(View.VISIBLE);
				}
			});
		}
	}

	/**
	 * Handles three cases. A trusted stored link is untrusted, its uuid is reset to 0, the
	 * last-connected preferences are cleared and the screen closes. An untrusted stored link is
	 * trusted again with the chosen slots. With no stored link, a relationship is inserted and
	 * then a details row linked to it. Both adding paths need a selected slot, or they only show
	 * the validation label.
	 */
	private void addRemoveDevice() {
		if (Constants.SBM69DeviceConfiguration != null && Constants.SBM69DeviceConfiguration != null && Constants.SBM69DeviceConfiguration.getId() > 0 && Constants.SBM69DeviceConfiguration.isTrusted()) {
			Constants.SBM69DeviceConfiguration.setTrusted(false);
			deviceDataHelper.updateDeviceClientRelationship(Constants.SBM69DeviceConfiguration);
			// The stored details uuid becomes 0, so the next onCreate restores no checked slots.
			selectedUser = NO_USER;
			Constants.currentSBM69User.setUuid(selectedUser);
			Constants.currentSBM69User.setDeviceClientRelationshipId(Constants.SBM69DeviceConfiguration.getId());
			deviceDataHelper.updateDeviceClientDetails(Constants.currentSBM69User);
			clearPreferences();
			Constants.isGotoBloodPressure = false;
			// Called after the relationship has been marked untrusted, so the update sees the
			// device as removed.
			Utilities.checkAddedBluetoothDevices();
			log.debug("SBM69 : Remove");
			Log.d(TAG, "SBM69 : Remove");
			finish();
		} else if (Constants.SBM69DeviceConfiguration != null && Constants.SBM69DeviceConfiguration != null && Constants.SBM69DeviceConfiguration.getId() > 0 && !Constants.SBM69DeviceConfiguration.isTrusted()) {
			if (selectedUser != NO_USER) {
				Constants.SBM69DeviceConfiguration.setTrusted(true);

				Constants.currentSBM69User.setUuid(selectedUser);
				Constants.currentSBM69User.setDeviceClientRelationshipId(Constants.SBM69DeviceConfiguration.getId());

				deviceDataHelper.updateDeviceClientRelationship(Constants.SBM69DeviceConfiguration);
				deviceDataHelper.updateDeviceClientDetails(Constants.currentSBM69User);

				Constants.isGotoBloodPressure = true;
				log.debug("SBM69 : Added : SelectedUser : " + selectedUser);
				Log.d(TAG, "SBM69 : Added : SelectedUser : " + selectedUser);
				Constants.isBluetoothDevicesAdded = true;
				navigateToBloodPressure();

			} else {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						lblValidationSettings.setVisibility(View.VISIBLE);
					}
				});
			}
		} else {
			if (selectedUser != NO_USER) {
				DeviceClientRelationship deviceClientRelationship = new DeviceClientRelationship();
				deviceClientRelationship.setDeviceId(mDevice.getDeviceId());
				deviceClientRelationship.setDeviceName(mDevice.getDeviceName());
				deviceClientRelationship.setTrusted(true);
				deviceClientRelationship.setUserId(Constants.USER_ID);
				deviceDataHelper.insertIntoDeviceClientRelationship(deviceClientRelationship);

				// The relationship is read back by user and device id so that its stored id can be
				// used to link the details row.
				DeviceClientRelationship temporaryDeviceClientRelationship = deviceDataHelper.getDeviceClientRelationshipForUserId(Constants.USER_ID,
								mDevice.getDeviceId());

				if (temporaryDeviceClientRelationship != null) {
					Constants.SBM69DeviceConfiguration = temporaryDeviceClientRelationship;
					DeviceClientDetails deviceClientDetails = new DeviceClientDetails();
					deviceClientDetails.setHeight(Constants.HeightCM);
					deviceClientDetails.setDob(Constants.DOB);
					deviceClientDetails.setGender(Constants.Gender);
					deviceClientDetails.setDeviceClientRelationshipId(Constants.SBM69DeviceConfiguration.getId());
					deviceClientDetails.setOfflineUser(false);
					deviceClientDetails.setUuid(selectedUser);
					deviceDataHelper.insertIntoDeviceClientDetails(deviceClientDetails);
					// The details are read back as well, so currentSBM69User holds the stored row,
					// whose id saveSettings requires to be positive.
					Constants.currentSBM69User = deviceDataHelper.getDeviceClientDetailsOnRelationshipId(deviceClientDetails.getDeviceClientRelationshipId());
					Constants.isGotoBloodPressure = true;
					log.debug("SBM69 : Added : SelectedUser : " + selectedUser);
					Log.d(TAG, "SBM69 : Added : SelectedUser : " + selectedUser);
					Constants.isBluetoothDevicesAdded = true;
					navigateToBloodPressure();
				}
			} else {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						lblValidationSettings.setVisibility(View.VISIBLE);
					}
				});
			}
		}
	}

	/**
	 * Closes the device info screen and marks TabbedActivity as opened from elsewhere before
	 * starting it. This screen is not finished here.
	 */
	private void navigateToBloodPressure() {
		ApplicationMgmt.closeDeviceInfoScreenActivity();
		Constants.isGotoBloodPressure = true;
		Intent intent = new Intent(
				SBM69DeviceSettingsScreen.this,
				TabbedActivity.class);
		TabbedActivity.isFromOtherActivity = true;
		startActivity(intent);
	}

	/**
	 * Builds a fixed six-row order: rows 0 to 3 are users with ids 1 to 4, row 4 is the memory
	 * header and row 5 is the add/remove label. MyUserAdapter.getView, getSelectedUser and the
	 * index 5 update in onCreate all depend on these positions.
	 */
	private void prepereSectionList() {
		sectionList = new ArrayList<String>();
		sectionList.add(getResources().getString(
				com.obbetia.connect.healthmanager.core.R.string.title_Settings));
		
		userData = new ArrayList<DeviceUser>();
		DeviceUser user1 = new DeviceUser();
		user1.setName(getString(com.obbetia.connect.healthmanager.core.R.string.BM85UserSelection_User1));
		user1.setChecked(false);
		user1.setId(1);
		userData.add(user1);

		DeviceUser user2 = new DeviceUser();
		user2.setName(getString(com.obbetia.connect.healthmanager.core.R.string.BM85UserSelection_User2));
		user2.setChecked(false);
		user2.setId(2);
		userData.add(user2);

		DeviceUser user3 = new DeviceUser();
		user3.setName(getString(com.obbetia.connect.healthmanager.core.R.string.BM85UserSelection_User3));
		user3.setChecked(false);
		user3.setId(3);
		userData.add(user3);

		DeviceUser user4 = new DeviceUser();
		user4.setName(getString(com.obbetia.connect.healthmanager.core.R.string.BM85UserSelection_User4));
		user4.setChecked(false);
		user4.setId(4);
		userData.add(user4);

		DeviceUser memberDetails = new DeviceUser();
		memberDetails.setName(getResources().getString(R.string.SBM69_UserSelection_MemorySectionHeader));
		userData.add(memberDetails);
		
		DeviceUser addremoveDevice = new DeviceUser();
		addremoveDevice.setName(getResources().getString(com.obbetia.connect.healthmanager.core.R.string.Settings_lbl_AddDevice));
		userData.add(addremoveDevice);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Resets the validation text on every resume; the label only becomes visible after a
		// failed save or add.
		lblValidationSettings.setText(com.obbetia.connect.healthmanager.core.R.string.BM85Validation_SelectUser);
	}

	@Override
	public void finish() {
		super.finish();
		// Sets IS_NEW_TASK after every finish, including the one reached through back press.
		Constants.IS_NEW_TASK = true;
	}

	/**
	 * Flattens its sections into one list: each section takes a header row followed by its
	 * adapter's rows. With the single six-row section the count is 7, so position 0 is the header
	 * and positions 1 to 6 are user rows 0 to 5.
	 */
	private class SeparatedListAdapter extends BaseAdapter {

		public final Map<String, MyUserAdapter> sections = new LinkedHashMap<String, MyUserAdapter>();
		public final ArrayAdapter<String> headers;
		public final static int TYPE_SECTION_HEADER = 0;

		public SeparatedListAdapter(Context context) {
			headers = new ArrayAdapter<String>(context, R.layout.list_header);
		}

		public void addSection(String section, MyUserAdapter adapter) {
			headers.add(section);
			sections.put(section, adapter);
		}

		/**
		 * Returns an empty list for a header position, [section number, row] for a data position,
		 * and null past the end. For example, position 3 gives [0, user row 2].
		 */
		public List<Object> getItem(int position) {
			List<Object> result = new ArrayList<Object>();
			int sectionnum = 0;
			for (Object section : this.sections.keySet()) {
				MyUserAdapter adapter = sections.get(section);
				int size = adapter.getCount() + 1;

				// check if position inside this section
				if (position == 0) {
					return result;
				}
				if (position < size) {
					result.add(sectionnum);
					result.add(adapter.getItem(position - 1));
					return result;
				}

				// otherwise jump into next section
				position -= size;
				sectionnum++;
			}
			return null;
		}

		@Override
		public int getCount() {

			// total together all sections, plus one for each section header
			int total = 0;
			for (MyUserAdapter adapter : this.sections.values()) {
				total += adapter.getCount() + 1;
			}
			return total;
		}

		@Override
		public int getViewTypeCount() {

			// assume that headers count as one, then total all sections
			int total = 1;
			for (MyUserAdapter adapter : this.sections.values()) {
				total += adapter.getViewTypeCount();
			}
			return total;
		}

		@Override
		public int getItemViewType(int position) {
			int type = 1;
			for (Object section : this.sections.keySet()) {
				MyUserAdapter adapter = sections.get(section);
				int size = adapter.getCount() + 1;

				// check if position inside this section
				if (position == 0) {
					return TYPE_SECTION_HEADER;
				}
				if (position < size) {
					// Adds the running offset, so the first section's types start at 1 and never
					// clash with the header type 0.
					return type + adapter.getItemViewType(position - 1);
				}

				// otherwise jump into next section
				position -= size;
				type += adapter.getViewTypeCount();
			}
			return -1;
		}

		@Override
		public boolean isEnabled(int position) {
			// Header rows report type 0 and are therefore not clickable.
			return (getItemViewType(position) != TYPE_SECTION_HEADER);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			int sectionnum = 0;
			for (Object section : this.sections.keySet()) {
				MyUserAdapter adapter = sections.get(section);
				int size = adapter.getCount() + 1;

				// check if position inside this section
				if (position == 0) {
					return headers.getView(sectionnum, convertView, parent);
				}

				if (position < size) {
					// Calls MyUserAdapter's four-argument getView, which chooses the layout from
					// the section number and row. It is an overload, not ArrayAdapter's getView.
					return adapter.getView(sectionnum, position - 1,
							convertView, parent);
				}

				// otherwise jump into next section
				position -= size;
				sectionnum++;
			}
			return null;
		}

		@Override
		public long getItemId(int position) {
			// The flat position serves as the id, so ids change if sections are added.
			return position;
		}
	}

	/**
	 * One list row. Only the four user rows get ids 1 to 4, which getSelectedUser appends; the
	 * header and add/remove rows keep id 0 and are never checked.
	 */
	private class DeviceUser {
		private String name;
		private int id;
		private boolean isChecked;

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public int getId() {
			return id;
		}

		public void setId(int id) {
			this.id = id;
		}

		public boolean isChecked() {
			return isChecked;
		}

		public void setChecked(boolean isChecked) {
			this.isChecked = isChecked;
		}
	}

	private class MyUserAdapter extends ArrayAdapter<DeviceUser> {
		private List<DeviceUser> data;
		private LayoutInflater inflater;

		public MyUserAdapter(Context context, int textviewid, List<DeviceUser> data) {
			super(context, textviewid, data);
			this.data = data;
			inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		/**
		 * In section 0, row 4 uses the memory header layout, row 5 shows the add/remove text and
		 * every other row is a checkbox item. A new view is inflated on every call and convertView
		 * is never reused.
		 */
		public View getView(int sectionType, int position, View convertView, ViewGroup parent) {
			View localView;
			DeviceUser deviceUser = data.get(position);
			if (sectionType == 0 && position == 4) {
				localView = inflater.inflate(R.layout.bf800_user_memory_list_item, null);
			} else if (sectionType == 0 && position == 5) {
				localView = inflater.inflate(R.layout.list_item_new, null);
				final TextView deviceNameTextView = (TextView) localView
						.findViewById(R.id.txtItemTextNew);
				deviceNameTextView.setText(deviceUser.getName());
			} else {
				localView = inflater.inflate( R.layout.list_item_new_checkbox, null);
				final TextView deviceNameTextView = (TextView) localView.findViewById(R.id.lblLanguageName);
				final CheckBox selectionImageView = (CheckBox) localView.findViewById(R.id.chkLanguage);
				deviceNameTextView.setText(deviceUser.getName());
				selectionImageView.setChecked(deviceUser.isChecked());
			}
			return localView;
		}
	}
	
	@Override
    public void onBackPressed() {
	    // When a trusted link is shown, back first saves on the UI thread. If no slot is chosen
	    // the screen stays open with the validation label; otherwise it navigates and then
	    // finishes.
	    if (buttonVisible) {
		      saveSettings();
		      if (selectedUser == NO_USER) {
			      return;
		      }
	    }
		super.onBackPressed();
	}
	
	private class DatabaseTask extends
	AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			try {
				System.out.println("operationButton" + operationFrom);
				// Any exception from either operation is caught and logged, so a failed write
				// leaves the screen open without a message.
				if (operationFrom.equals(ADD_REMOVE)) {
					addRemoveDevice();
				} else if (operationFrom.equals(SAVE)) {
					saveSettings();
				}
			} catch (Exception e) {
				e.printStackTrace();
				Log.d(TAG, "DatabaseTask");
			}
			return null;
		}
	}
	
	/**
	 * Clears the blood-pressure last-connected name and address. commit writes synchronously,
	 * which is acceptable here because it runs on the worker thread.
	 */
	private void clearPreferences() {
		if (sharedPreferences != null) {
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putString("LastConnectedDeviceNameBP", null);
			editor.putString("LastConnectedDeviceMacBP", null);
			editor.commit();
		}
	}
	
	/**
	 * Looks at the first four rows (count minus the header and add/remove rows) and appends each
	 * checked id to "10". With rows 1 and 3 checked, "10" becomes "1013", which parses to 1013.
	 * addNewDevice calls this only when one to three slots are checked.
	 */
	private long getSelectedUser(){
		String user = "10";
		if(userDataAdapter != null){
			for (int i = 0; i< userDataAdapter.getCount() - 2; i++){
				DeviceUser deviceUser = userDataAdapter.getItem(i);
				if(deviceUser.isChecked()){
					user += deviceUser.getId();
				}
			}
		}
		
		return Long.parseLong(user);
	}
}
