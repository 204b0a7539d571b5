/*
 * Lets the user pick which of four device user slots are theirs, then adds, saves or removes the
 * stored record that links the current user to this device. onCreate builds a six-row list and
 * loads any stored relationship and its details into the shared Constants fields
 * SBM68DeviceConfiguration and currentSBM68User. If that relationship is trusted, onCreate
 * restores the saved slots by switching the toggles on. Each toggle change goes through
 * addNewDevice, which keeps selectedUser in step with the checked rows. The add/remove click and
 * the save item start DatabaseTask, which runs addRemoveDevice or saveSettings on a worker thread
 * according to operationFrom; these write through DeviceDataHelper and then open TabbedActivity or
 * close the screen.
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

public class SBM68DeviceSettingsScreen extends BaseActivity {

	/**
	 * Screen id passed to ApplicationMgmt.setTrackerScreenName; it is one past the pairing
	 * activity's id.
	 */
	public final  static int TAG_ID = SBM68PairingActivity.TAG_ID + 1;
	/**
	 * selectedUser value used when all four slots are checked; addNewDevice picks it instead of
	 * the digit encoding, and onCreate turns it back into four checked slots.
	 */
	public static final int ALL_USER = 99;
	/**
	 * selectedUser value for no checked slot; saving and adding are refused while it holds, and
	 * removal resets the selection to it.
	 */
	private static final int NO_USER = 0;
	/**
	 * Encoded slot selection stored as the details uuid: NO_USER, ALL_USER, or "10" followed by
	 * the checked slot ids, e.g. slots 1 and 3 give 1013.
	 */
	private long selectedUser = 0;
	/**
	 * Read from the "From" extra; inside addNewDevice the parameter of the same name shadows it.
	 */
	private int from = 0;
	private final Logger log = LoggerFactory.getLogger("api_log");
	private String TAG = "SBM68DeviceSettings";
	private static final String SAVE = "SAVE";
	private static final String ADD_REMOVE = "ADD_REMOVE";
	/**
	 * Picks the branch DatabaseTask runs; it is set on the main thread just before each task
	 * starts.
	 */
	private String operationFrom = "";
	private TextView lblValidationSettings = null;
	private Device mDevice = null;
	private List<String> sectionList = null;
	/**
	 * Six rows: slots 1–4 at indexes 0–3, the memory header at 4 and the add/remove row at 5;
	 * onCreate, getSelectedUser and MyUserAdapter address rows by these indexes.
	 */
	private ArrayList<DeviceUser> userData = null;
	private MyUserAdapter userDataAdapter = null;
	private SeparatedListAdapter separatedListAdapter = null;
	private ListView lstUsersList = null;
	private DeviceDataHelper deviceDataHelper = null;
	/**
	 * Each toggle mirrors one slot row; any change, including setChecked calls in onCreate, flips
	 * that row through addNewDevice.
	 */
	ToggleButton swDevice1, swDevice2, swDevice3, swDevice4;
	TextView tvADDDevice;
	/**
	 * Set true only when onCreate finds a trusted relationship; onBackPressed reads it.
	 */
	private boolean buttonVisible = false;
    private SharedPreferences sharedPreferences = null;
	/**
	 * Last add/remove task, kept so another click is ignored until it has finished.
	 */
	private DatabaseTask databaseTask = null;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        ApplicationMgmt.setTrackerScreenName(TAG_ID);
		setContentView(R.layout.activity_device_sbm68_user_selection_listview);

		displayToolbar(R.id.toolbar_sas80, com.obbetia.connect.healthmanager.core.R.color.white, R.id.toolbar_title, R.id.ivBack,
				R.color.toolbar_title_color, com.obbetia.connect.healthmanager.core.R.color.white,
				R.string.Settings_Device_SBM68, true, true, false);
        // Holds the last-connected device keys that clearPreferences drops on removal.
        sharedPreferences = getSharedPreferences("ConnectionPreferences", MODE_PRIVATE);

		// All view and listener wiring sits inside this check, so without extras nothing is set
		// up.
		final Bundle extras = getIntent().getExtras();
		if (extras != null) {
			from = extras.getInt("From");
			mDevice = (Device) extras.getSerializable("device");
			deviceDataHelper = new DeviceDataHelper(this);

			swDevice1 = (ToggleButton) findViewById(R.id.swDevice1);
			swDevice2 = (ToggleButton) findViewById(R.id.swDevice2);
			swDevice3 = (ToggleButton) findViewById(R.id.swDevice3);
			swDevice4 = (ToggleButton) findViewById(R.id.swDevice4);

			// The listener ignores isChecked and just flips the row, so row and switch agree only
			// while both start in the same state.
			swDevice1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					addNewDevice(1);
				}
			});

			swDevice2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					addNewDevice(2);
				}
			});

			swDevice3.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					addNewDevice(3);
				}
			});

			swDevice4.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					addNewDevice(4);
				}
			});

			lstUsersList = (ListView) findViewById(R.id.lstUsersList);
			lblValidationSettings = (TextView) findViewById(R.id.lblValidationSettings);

			tvADDDevice = (TextView) findViewById(R.id.tvADDDevice);
			tvADDDevice.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Returns while the earlier add/remove task is pending or running, so a second
					// one is not started.
					if (databaseTask != null && databaseTask.getStatus() != AsyncTask.Status.FINISHED)
						return;
					addNewDevice(6);
					// The label flips at once, before the task is done: to Remove only if it said
					// Add and a slot is selected, otherwise to Add.
					if (tvADDDevice.getText().toString().equalsIgnoreCase(getResources().getString(com.obbetia.connect.healthmanager.core.R.string.Settings_lbl_AddDevice)) &&
							selectedUser != NO_USER) {
						tvADDDevice.setText(getResources().getString(com.obbetia.connect.healthmanager.core.R.string.Settings_lbl_RemoveDevice));
					} else {
						tvADDDevice.setText(getResources().getString(com.obbetia.connect.healthmanager.core.R.string.Settings_lbl_AddDevice));
					}
				}
			});
			// Must run before the adapter is built, because it creates userData.
			prepereSectionList();

			userDataAdapter = new MyUserAdapter(this, R.layout.list_item_new_checkbox, userData);
			separatedListAdapter = new SeparatedListAdapter(this);

			// sectionList holds one title, so the list shows one header followed by the six rows.
			for (String sectionName : sectionList) {
				separatedListAdapter.addSection(sectionName, userDataAdapter);
			}

			lstUsersList.setAdapter(separatedListAdapter);

			// Puts the stored relationship and its details into the shared Constants fields that
			// saveSettings and addRemoveDevice later read and update.
			DeviceClientRelationship deviceClientRelationship = deviceDataHelper.getDeviceClientRelationshipForUserId(
					Constants.USER_ID, mDevice.getDeviceId());
			if (deviceClientRelationship != null) {
				Constants.SBM68DeviceConfiguration = deviceClientRelationship;
				Constants.currentSBM68User = deviceDataHelper.getDeviceClientDetailsOnRelationshipId(
						Constants.SBM68DeviceConfiguration.getId());
				selectedUser = Constants.currentSBM68User.getUuid();
				Log.d(TAG, "Selected User : " + selectedUser);
				// Only a trusted relationship restores the selection; an untrusted or missing one
				// leaves all slots unchecked and buttonVisible false.
				if (Constants.SBM68DeviceConfiguration.isTrusted()) {
					buttonVisible = true;
					invalidateOptionsMenu();
					tvADDDevice.setText(getResources().getString(com.obbetia.connect.healthmanager.core.R.string.Settings_lbl_RemoveDevice));
					// Row 5 is the add/remove row, renamed to match the Remove label.
					userData.get(5).name = getResources().getString(com.obbetia.connect.healthmanager.core.R.string.Settings_lbl_RemoveDevice);
					userDataAdapter.notifyDataSetChanged();
					separatedListAdapter.notifyDataSetChanged();
                    Log.d(TAG, "Selected User : " + selectedUser);
					if (selectedUser == ALL_USER) {
						// Each setChecked fires its listener, which checks the row and recomputes
						// selectedUser; after the fourth switch selectedUser is ALL_USER again,
						// and the row updates below leave the rows checked.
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
						// stored value is "10" followed by the digits of the selected user ids
						String str = String.valueOf(selectedUser);
						// Starts at index 2 to skip the "10" prefix. Example: 1024 yields digits 2
						// and 4; switching swDevice2 on sets selectedUser to 102, then swDevice4
						// sets it to 1024, the stored value.
						for (int i = 2; i < str.length(); i++) {
							int id = Integer.parseInt(str.substring(i, i + 1));
							switch (id) {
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
							userDataAdapter.getItem(id - 1).setChecked(true);
						}
						userDataAdapter.notifyDataSetChanged();
						separatedListAdapter.notifyDataSetChanged();
					}
				}else{
					buttonVisible = false;
					invalidateOptionsMenu();
				}

			}else{
				buttonVisible = false;
				invalidateOptionsMenu();
			}
		}
	}

	public void addNewDevice(int from){  // 1, 2, 3, 4: toggle user; 6: add/remove device

		switch (from) {

			case 1:
			case 2:
			case 3:
			case 4:
				// Rows 0–3 hold slots 1–4, so slot n is row n - 1.
				DeviceUser deviceUser = userDataAdapter.getItem(from - 1);
				deviceUser.setChecked(!deviceUser.isChecked());
				// All four checked gives ALL_USER, none gives NO_USER, else the digit encoding.
				// Example: with slots 1 and 2 checked, flipping slot 3 gives 10123; flipping slot
				// 4 then gives ALL_USER.
				if (userDataAdapter.getItem(0).isChecked() &&
						userDataAdapter.getItem(1).isChecked() &&
						userDataAdapter.getItem(2).isChecked() &&
						userDataAdapter.getItem(3).isChecked()) {
					selectedUser = ALL_USER;
				} else if (userDataAdapter.getItem(0).isChecked() == false &&
						userDataAdapter.getItem(1).isChecked() == false &&
						userDataAdapter.getItem(2).isChecked() == false &&
						userDataAdapter.getItem(3).isChecked() == false) {
					selectedUser = NO_USER;
				} else {
					selectedUser = getSelectedUser();
				}
				userDataAdapter.notifyDataSetChanged();
				separatedListAdapter.notifyDataSetChanged();
				break;
			// Starts the add/remove work on a pool thread; the task reads operationFrom when it
			// runs.
			case 6:
				operationFrom = "ADD_REMOVE";
				try {
					databaseTask = new DatabaseTask();
					databaseTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.general_menu, menu);
		// The save item is hidden here whatever buttonVisible holds.
		menu.findItem(R.id.action_save).setVisible(false);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.action_save:

				// Runs saveSettings through DatabaseTask; this task is not stored in databaseTask,
				// so the add/remove click check does not see it.
				operationFrom=    SAVE;

				try {
					new DatabaseTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return true;

			default:
				return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Needs a stored details record (id above zero) and a selected slot; it then marks the
	 * relationship trusted, stores selectedUser as the details uuid and opens TabbedActivity.
	 * Otherwise it only shows the validation label. Runs on DatabaseTask's worker thread or, from
	 * onBackPressed, on the main thread.
	 */
	private void saveSettings() {
		if (Constants.currentSBM68User.getId() > 0 && selectedUser != NO_USER) {
			Constants.SBM68DeviceConfiguration.setTrusted(true);
			deviceDataHelper.updateDeviceClientRelationship(Constants.SBM68DeviceConfiguration);
			Constants.currentSBM68User.setUuid(selectedUser);
			Constants.currentSBM68User.setDeviceClientRelationshipId(Constants.SBM68DeviceConfiguration.getId());
			deviceDataHelper.updateDeviceClientDetails(Constants.currentSBM68User);
			log.debug("SBM68 : Update Settings : SelectedUser : " + selectedUser);
            Log.d(TAG,"SBM68 : Update Settings : SelectedUser : " + selectedUser);
			Constants.isGotoBloodPressure=true;
			navigateToBloodPressure();
		} else{
			// Posted to the UI thread because this method can run on DatabaseTask's worker thread.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					lblValidationSettings.setVisibility(View.VISIBLE);
				}
			});

		}
	}

	/**
	 * Chooses by the stored relationship: trusted means remove, untrusted means trust again with
	 * the selection, missing means insert new records.
	 */
	private void addRemoveDevice() {
		if (Constants.SBM68DeviceConfiguration!=null && Constants.SBM68DeviceConfiguration!=null && Constants.SBM68DeviceConfiguration.getId() > 0
				&& Constants.SBM68DeviceConfiguration.isTrusted()) {
			Constants.SBM68DeviceConfiguration.setTrusted(false);
			deviceDataHelper.updateDeviceClientRelationship(Constants.SBM68DeviceConfiguration);
			// The details record is kept but stores uuid NO_USER, so a later add starts with no
			// slots.
			selectedUser = NO_USER;
			Constants.currentSBM68User.setUuid(selectedUser);
			Constants.currentSBM68User.setDeviceClientRelationshipId(Constants.SBM68DeviceConfiguration.getId());
			deviceDataHelper.updateDeviceClientDetails(Constants.currentSBM68User);
			// Drops the last-connected device name and address.
			clearPreferences();
			Constants.isGotoBloodPressure = false;
			Utilities.checkAddedBluetoothDevices();
			log.debug("SBM67 : Remove");
            Log.d(TAG,"SBM67 : Remove");
            // Removal closes this screen instead of opening TabbedActivity.
            finish();
		}
		else if(Constants.SBM68DeviceConfiguration!=null && Constants.SBM68DeviceConfiguration!=null && Constants.SBM68DeviceConfiguration.getId() > 0
				&& !Constants.SBM68DeviceConfiguration.isTrusted()){

			// An untrusted relationship is made trusted again only if a slot is selected;
			// otherwise the validation label is shown.
			if (selectedUser != NO_USER) {
				Constants.SBM68DeviceConfiguration.setTrusted(true);
				Constants.currentSBM68User.setUuid(selectedUser);
				Constants.currentSBM68User.setDeviceClientRelationshipId(Constants.SBM68DeviceConfiguration.getId());
				deviceDataHelper.updateDeviceClientRelationship(Constants.SBM68DeviceConfiguration);
				deviceDataHelper.updateDeviceClientDetails(Constants.currentSBM68User);
				Constants.isGotoBloodPressure=true;
				log.debug("SBM67 : Added : SelectedUser : " + selectedUser);
				Log.d(TAG,"SBM67 : Added : SelectedUser : " + selectedUser);
				Constants.isBluetoothDevicesAdded=true;
				navigateToBloodPressure();
			}
			else{
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						lblValidationSettings.setVisibility(View.VISIBLE);
					}
				});

			}
		}


		else{
			// Reached when no relationship is stored (null or id not above zero).
			if (selectedUser != NO_USER) {
				DeviceClientRelationship deviceClientRelationship = new DeviceClientRelationship();
				deviceClientRelationship.setDeviceId(mDevice.getDeviceId());
				deviceClientRelationship.setDeviceName(mDevice.getDeviceName());
				deviceClientRelationship.setTrusted(true);
				deviceClientRelationship.setUserId(Constants.USER_ID);
				deviceDataHelper.insertIntoDeviceClientRelationship(deviceClientRelationship);
				// Read back so that the id linked from the details comes from the stored row.
				deviceClientRelationship = deviceDataHelper.getDeviceClientRelationshipForUserId(Constants.USER_ID, mDevice.getDeviceId());
				if (deviceClientRelationship != null) {
					Constants.SBM68DeviceConfiguration = deviceClientRelationship;
					DeviceClientDetails deviceClientDetails = new DeviceClientDetails();
					// Height, date of birth and gender come from the shared profile values in
					// Constants.
					deviceClientDetails.setHeight(Constants.HeightCM);
					deviceClientDetails.setDob(Constants.DOB);
					deviceClientDetails.setGender(Constants.Gender);
					deviceClientDetails.setDeviceClientRelationshipId(Constants.SBM68DeviceConfiguration.getId());
					deviceClientDetails.setOfflineUser(false);
					deviceClientDetails.setUuid(selectedUser);
					deviceDataHelper.insertIntoDeviceClientDetails(deviceClientDetails);
					// Read back so the shared field holds the stored details record rather than
					// the local object.
					Constants.currentSBM68User = deviceDataHelper.getDeviceClientDetailsOnRelationshipId(deviceClientDetails.getDeviceClientRelationshipId());
					Constants.isGotoBloodPressure=true;
					log.debug("SBM67 : Added : SelectedUser : " + selectedUser);
					Log.d(TAG, "SBM67 : Added : SelectedUser : " + selectedUser);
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
     * Closes the device info screen through ApplicationMgmt, sets the shared flags and starts
     * TabbedActivity; this activity is not finished here.
     */
    private void navigateToBloodPressure() {
        ApplicationMgmt.closeDeviceInfoScreenActivity();
        Constants.isGotoBloodPressure =true;
        Intent intent=new Intent(this,TabbedActivity.class);
        TabbedActivity.isFromOtherActivity=true;
        startActivity(intent);
    }

	private void prepereSectionList() {
		// One section title, so SeparatedListAdapter shows a single header.
		sectionList = new ArrayList<String>();
		sectionList.add(getResources().getString(com.obbetia.connect.healthmanager.core.R.string.title_Settings));
		userData = new ArrayList<DeviceUser>();

		DeviceUser deviceUser = new DeviceUser();
		deviceUser.setName(getString(com.obbetia.connect.healthmanager.core.R.string.BM85UserSelection_User1));
		deviceUser.setChecked(false);
		deviceUser.setId(1);
		userData.add(deviceUser);

		deviceUser = new DeviceUser();
		deviceUser.setName(getString(com.obbetia.connect.healthmanager.core.R.string.BM85UserSelection_User2));
		deviceUser.setChecked(false);
		deviceUser.setId(2);
		userData.add(deviceUser);

		deviceUser = new DeviceUser();
		deviceUser.setName(getString(com.obbetia.connect.healthmanager.core.R.string.BM85UserSelection_User3));
		deviceUser.setChecked(false);
		deviceUser.setId(3);
		userData.add(deviceUser);

		deviceUser = new DeviceUser();
		deviceUser.setName(getString(com.obbetia.connect.healthmanager.core.R.string.BM85UserSelection_User4));
		deviceUser.setChecked(false);
		deviceUser.setId(4);
		userData.add(deviceUser);


		// Row 4, the memory header: id 0, unchecked, drawn with its own layout by MyUserAdapter.
		deviceUser = new DeviceUser();
		deviceUser.setName(getResources().getString(R.string.SBM68_UserSelection_MemorySectionHeader_HFY));
		userData.add(deviceUser);

		// Row 5, the add/remove row: id 0; onCreate renames it to Remove when the relationship is
		// trusted.
		deviceUser = new DeviceUser();
		deviceUser.setName(getResources().getString(com.obbetia.connect.healthmanager.core.R.string.Settings_lbl_AddDevice));
		userData.add(deviceUser);


	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reset on every resume; the label is made visible only by the validation branches.
		lblValidationSettings.setText(com.obbetia.connect.healthmanager.core.R.string.BM85Validation_SelectUser);
	}

	@Override
	public void finish() {
		super.finish();
		// Any finish() on this screen, such as after removal, also sets the shared IS_NEW_TASK
		// flag.
		Constants.IS_NEW_TASK = true;
	}

    private void clearPreferences(){

        if(sharedPreferences!=null){

            // putString with null removes the key, so both last-connected values are dropped;
            // commit writes synchronously.
            SharedPreferences.Editor edit= sharedPreferences.edit();
            edit.putString("LastConnectedDeviceNameBP", null);
            edit.putString("LastConnectedDeviceMacBP", null);
            edit.commit();

        }
    }

	/**
	 * Appends the ids of checked slot rows to "10"; the loop stops at count - 2 to skip the header
	 * and add/remove rows. Example: slots 2 and 3 give "1023", i.e. 1023. addNewDevice calls it
	 * only with one to three slots checked; with none it would return 10.
	 */
	private long getSelectedUser(){
		String str = "10";
		if(userDataAdapter!=null){
			for(int i=0; i< userDataAdapter.getCount()-2; i++){
				DeviceUser deviceUser = userDataAdapter.getItem(i);
				if(deviceUser.isChecked()){
					str = str + String.valueOf(deviceUser.getId());
				}
			}
		}
		return Long.parseLong(str);
	}

	/**
	 * One list row; the two rows that are not slots keep id 0 and unchecked.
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

	/**
	 * SeparatedListAdapter calls the four-argument getView below with a section index;
	 * ArrayAdapter's own getView(position, ...) is not overridden.
	 */
	private class MyUserAdapter extends ArrayAdapter<DeviceUser> {

		private LayoutInflater inflater;
		private List<DeviceUser> data;

		public MyUserAdapter(Context context, int resource, List<DeviceUser> objects) {
			super(context, resource, objects);
			this.data = objects;
			inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		public View getView(int section, int position, View convertView, ViewGroup parent) {

			DeviceUser deviceUser = data.get(position);
			TextView textView;

			View layout = null;
			// A new view is inflated on each call and convertView is not used: row 4 gets the
			// plain header layout, row 5 text only, and every other row text plus a checkbox
			// showing isChecked.
			if (section == 0 && position == 4) {
				layout = inflater.inflate(R.layout.bf800_user_memory_list_item, null);
			}else if(section == 0 && position == 5){
				layout = inflater.inflate(R.layout.list_item_new, null);
				textView = (TextView) layout.findViewById(R.id.txtItemTextNew);
				textView.setText(deviceUser.getName());

			} else {
				layout = inflater.inflate(R.layout.list_item_new_checkbox, null);
				textView = (TextView) layout.findViewById(R.id.lblLanguageName);
				CheckBox checkBox = (CheckBox) layout.findViewById(R.id.chkLanguage);

				textView.setText(deviceUser.getName());
				checkBox.setChecked(deviceUser.isChecked());
			}
			return layout;
		}
	}

	/**
	 * Flattens sections into one list: each section takes one header position followed by its
	 * rows. With the one six-row section, getCount is 7, position 0 is the header and positions
	 * 1–6 are rows 0–5.
	 */
	private class SeparatedListAdapter extends BaseAdapter {

		public static final int TYPE_SECTION_HEADER = 0;

		public final Map<String, MyUserAdapter> sections = new LinkedHashMap<String, MyUserAdapter>();
		public final ArrayAdapter<String> headers;

		public SeparatedListAdapter(Context context) {
			headers = new ArrayAdapter<String>(context, R.layout.list_header);
		}

		public void addSection(String section, MyUserAdapter adapter) {
			headers.add(section);
			sections.put(section, adapter);
		}

		/**
		 * Returns [section index, row] for a row, an empty list for a header and null past the
		 * end. Example: position 3 gives [0, slot 3 row].
		 */
		public List<Object> getItem(int position) {
			List<Object> deviceUserList = new ArrayList<Object>();
			int j = 0;
			for (Object section : this.sections.keySet()) {
				MyUserAdapter adapter = sections.get(section);
				int size = adapter.getCount() + 1;

				if (position == 0) {
					return deviceUserList;
				}
				if (position < size) {
					deviceUserList.add(j);
					deviceUserList.add(adapter.getItem(position - 1));
					return deviceUserList;
				}
				position -= size;
				j++;
			}
			return null;
		}

		public int getCount() {
			int total = 0;
			for (BaseAdapter adapter : sections.values())
				total += adapter.getCount() + 1;
			return total;
		}

		/**
		 * One type for headers plus each section's types; here 1 + 1 = 2.
		 */
		public int getViewTypeCount() {
			int total = 1;
			for (BaseAdapter adapter : sections.values())
				total += adapter.getViewTypeCount();
			return total;
		}

		/**
		 * Headers are type 0; rows are 1 plus their type in the section adapter, offset by earlier
		 * sections; -1 past the end.
		 */
		public int getItemViewType(int position) {
			int type = 1;
			for (Object section : this.sections.keySet()) {
				MyUserAdapter adapter = sections.get(section);
				int size = adapter.getCount() + 1;
				if (position == 0)
					return TYPE_SECTION_HEADER;
				if (position < size)
					return type + adapter.getItemViewType(position - 1);
				position -= size;
				type += adapter.getViewTypeCount();
			}
			return -1;
		}

		/**
		 * Header positions cannot be clicked.
		 */
		public boolean isEnabled(int position) {
			return (getItemViewType(position) != TYPE_SECTION_HEADER);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			int j = 0;
			for (Object section : this.sections.keySet()) {
				MyUserAdapter adapter = sections.get(section);
				int size = adapter.getCount() + 1;

				if (position == 0)
					return headers.getView(j, convertView, parent);
				if (position < size)
					return adapter.getView(j, position - 1, convertView, parent);

				position -= size;
				j++;
			}
			return null;
		}

		/**
		 * The flat position doubles as the id.
		 */
		public long getItemId(int position) {
			return position;
		}
	}

	/**
	 * Runs addRemoveDevice or saveSettings on a pool thread according to operationFrom; an
	 * exception is caught and logged, so a failed write leaves the screen as it was.
	 */
	private class DatabaseTask extends AsyncTask<Void, Void, Void> {
		@Override protected Void doInBackground(Void... params) {
			try {
				System.out.println("operationButton" + operationFrom);
				if (operationFrom.equals(ADD_REMOVE)) {

					addRemoveDevice();

				} else if (operationFrom.equals(SAVE)) {
					saveSettings();
				}
			}catch (Exception e){
				e.printStackTrace();
				Log.d(TAG, "DatabaseTask");
			}
			return null;
		}
	}
	@Override
	public void onBackPressed() {

		// buttonVisible is true only when a trusted relationship was loaded in onCreate. With no
		// user selected, back stays on the screen and shows the validation label.
		if(buttonVisible )
		{
			// Runs on the main thread here. If a slot is selected but the details record has no id
			// above zero, saveSettings only shows the label and back still proceeds. After a
			// successful save, TabbedActivity is started and super.onBackPressed closes this
			// screen.
			saveSettings();
			if (selectedUser == NO_USER)
				return;
		}

		super.onBackPressed();
	}
}
