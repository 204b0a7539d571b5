/*
 * Shows a settings screen for one blood pressure device where up to four device users can be
 * ticked, and saves that choice to the local database. The selection is kept in `selectedUser`.
 * `addNewDevice` keeps it in step with the checked list rows as toggles or the add/remove label
 * change. `DatabaseTask` then runs either `addRemoveDevice` or `saveSettings` off the UI thread,
 * depending on `operationFrom`. Both write the relationship and its client details through
 * `DeviceDataHelper`, and share that state with other screens through static fields in
 * `Constants`. `SeparatedListAdapter` wraps one `MyUserAdapter` section of six rows under a single
 * header row.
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
import com.cydezo.healthcoach.temperature.SFT76AddRemoveDeviceActivity;
import com.cydezo.util.BaseActivity;
import com.cydezo.util.Utilities;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * SBM67DeviceSettingsScreen class displays the device settings of the SBM67
 */
public class SBM67DeviceSettingsScreen extends BaseActivity {

	//Constants
	public static final int ALL_USER = 99;
	/**
	 * Screen id passed to the tracker in onCreate, one above the id used by the add/remove
	 * temperature device screen.
	 */
	public static final int TAG_ID = SFT76AddRemoveDeviceActivity.TAG_ID + 1;
	private static final int NO_USER = 0;
	/**
	 * Encoded selection: NO_USER (0) when nothing is checked, ALL_USER (99) when all four are,
	 * otherwise the number built by getSelectedUser, e.g. users 2 and 4 give 1024.
	 */
	private long selectedUser = NO_USER;
	private int from = 0;
	/**
	 * One toggle per device user 1 to 4; each change calls addNewDevice with that user number.
	 */
	ToggleButton swDevice1,swDevice2,swDevice3,swDevice4;

	private final Logger log = LoggerFactory.getLogger("api_log");
	private String TAG = "SBM67DeviceSettings";
	/**
	 * Set to ADD_REMOVE or SAVE just before a DatabaseTask starts, and read by that task to choose
	 * its work.
	 */
	private String operationFrom="";
	private static final String ADD_REMOVE = "ADD_REMOVE";
	private static final String SAVE = "SAVE";

	private TextView lblValidationSettings = null;
	TextView tvADDDevice;

	/**
	 * Device passed in the "device" extra; its id keys the relationship lookups and the inserted
	 * relationship.
	 */
	private Device mDevice = null;
	private List<String> sectionList =null;
	/**
	 * Six rows in fixed order: users 1 to 4 (indexes 0 to 3), the memory section header (4) and
	 * the add/remove label (5).
	 */
	private ArrayList<DeviceUser> userData =null;
	private MyUserAdapter userDataAdapter = null;
	private SeparatedListAdapter separatedListAdapter =null;
	private ListView lstUsersList = null;
	private DeviceDataHelper deviceDataHelper =null;
	/**
	 * True only when a trusted relationship was found in onCreate; it makes onBackPressed save
	 * before leaving.
	 */
	private boolean buttonVisible = false;
	private SharedPreferences sharedPreferences = null;
	/**
	 * Last task started from the add/remove label, kept so a second tap is ignored while it is
	 * still running.
	 */
	private DatabaseTask databaseTask = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ApplicationMgmt.setTrackerScreenName(TAG_ID);
		setContentView(R.layout.activity_device_sbm67_user_selection_listview);
		
		displayToolbar(R.id.toolbar_sas80, com.obbetia.connect.healthmanager.core.R.color.white, R.id.toolbar_title, R.id.ivBack, R.color.toolbar_title_color,
				com.obbetia.connect.healthmanager.core.R.color.white, R.string.Settings_Device_SBM67, true, true, false);

		sharedPreferences = getSharedPreferences("ConnectionPreferences", Context.MODE_PRIVATE);
		Bundle bundle = getIntent().getExtras();
		// Without extras no views, listeners or adapters are set up, and the screen stays empty.
		if(bundle !=null) 
		{
			from = bundle.getInt("From");
			mDevice = (Device) bundle.getSerializable("device");
			deviceDataHelper = new DeviceDataHelper(this);
			swDevice1=(ToggleButton) findViewById(R.id.swDevice1);
			swDevice2=(ToggleButton) findViewById(R.id.swDevice2);
			swDevice3=(ToggleButton) findViewById(R.id.swDevice3);
			swDevice4=(ToggleButton) findViewById(R.id.swDevice4);
			
			// The listener ignores isChecked and toggles the user's row state, so any change to
			// the toggle, including the setChecked calls below, flips row 0.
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
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					addNewDevice(3);
					
				}
			});
			swDevice4.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					addNewDevice(4);
					
				}
			});
			
			lstUsersList = (ListView)findViewById(R.id.lstUsersList);
			lblValidationSettings = (TextView) findViewById(R.id.lblValidationSettings);
			tvADDDevice = (TextView) findViewById(R.id.tvADDDevice);

			tvADDDevice.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Drops the tap while an earlier add/remove task has not finished, so two
					// tasks never write the relationship at once.
					if(databaseTask != null && databaseTask.getStatus() != AsyncTask.Status.FINISHED)
						return;
					addNewDevice(6);
					// The add/remove task runs on a background thread, so this label is decided
					// before the task finishes, from the current label and the selected users.
					if(tvADDDevice.getText().toString().equalsIgnoreCase(getResources().getString(com.obbetia.connect.healthmanager.core.R.string.Settings_lbl_AddDevice)) 
							&& selectedUser != NO_USER)
					{
						tvADDDevice.setText(getResources().getString(com.obbetia.connect.healthmanager.core.R.string.Settings_lbl_RemoveDevice));
					}
					else
					{
						tvADDDevice.setText(getResources().getString(com.obbetia.connect.healthmanager.core.R.string.Settings_lbl_AddDevice));
					}
				}
			});

			//Preparing the separatedList for the user
			prepereSectionList();
			// The same six-row list backs both the adapter and addNewDevice/getSelectedUser, so
			// checked state lives in the DeviceUser objects.
			userDataAdapter = new MyUserAdapter(this, R.layout.list_item_new_checkbox, userData);
			separatedListAdapter  = new SeparatedListAdapter(this);
			// sectionList holds one title, so the list has one header row followed by the six user
			// rows.
			for(String lang: sectionList){
				separatedListAdapter.addSection(lang,userDataAdapter);
			}
			lstUsersList.setAdapter(separatedListAdapter);

			// An existing relationship for the current user and this device decides whether the
			// screen opens in remove mode with users pre-checked.
			DeviceClientRelationship deviceConfiguration = deviceDataHelper.getDeviceClientRelationshipForUserId(Constants.USER_ID, mDevice.getDeviceId());

			if(deviceConfiguration != null) {
				// Stored in static Constants so saveSettings and addRemoveDevice, and other
				// screens, work on the same relationship and client details.
				Constants.SBM67DeviceConfiguration = deviceConfiguration;
				Constants.currentSBM67User = deviceDataHelper.getDeviceClientDetailsOnRelationshipId(Constants.SBM67DeviceConfiguration.getId());
				selectedUser = Constants.currentSBM67User.getUuid();
				Log.d(TAG, "Selected User : " + selectedUser);
				// Only a trusted relationship counts as added; an untrusted one leaves the label
				// as add and hides the save action.
				if(Constants.SBM67DeviceConfiguration.isTrusted()) {
					buttonVisible = true;
					invalidateOptionsMenu();
					tvADDDevice.setText(getResources().getString(com.obbetia.connect.healthmanager.core.R.string.Settings_lbl_RemoveDevice));
					// Row 5 is the add/remove label row, so its text follows the tvADDDevice
					// label.
					userData.get(5).name = getResources().getString(com.obbetia.connect.healthmanager.core.R.string.Settings_lbl_RemoveDevice);
					userDataAdapter.notifyDataSetChanged();
					separatedListAdapter.notifyDataSetChanged();
					Log.d(TAG, "Selected User : " + selectedUser);
					if(selectedUser == ALL_USER)
					{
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
					}
					else{
						// The stored value is "10" followed by the digits of the selected users
						String userValues=String.valueOf(selectedUser);
						// Skips the leading "10" and reads each later digit as a user number, e.g.
						// 1013 checks users 1 and 3.
						for(int i=2;i<userValues.length();i++){
							int value=Integer.parseInt(userValues.substring(i, i+1));
							switch (value) {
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
							// Digit d maps to row d-1, since rows 0 to 3 hold users 1 to 4.
							userDataAdapter.getItem(value-1).setChecked(true);
						}
						userDataAdapter.notifyDataSetChanged();
						separatedListAdapter.notifyDataSetChanged();
					}
				}
				else {
					// Hiding the button also means onBackPressed will not save before leaving.
					buttonVisible = false;
					invalidateOptionsMenu();
				}
			}
			else {
				buttonVisible = false;
				invalidateOptionsMenu();
			}
		}
	}

	/**
	 * Toggles the given user (1-4) and updates the selected user, or starts adding/removing the device (6)
	 * @param deviceNumber the user number or 6 for add/remove
	 */
	public void addNewDevice(int deviceNumber)
	{
		// Numbers 1 to 4 toggle that user and re-derive selectedUser; 6 starts the add/remove
		// task; any other number does nothing.
		switch (deviceNumber)
		{
		case 1:
		case 2:
		case 3:
		case 4:
			DeviceUser user = userDataAdapter.getItem(deviceNumber-1);
			boolean chk = user.isChecked();
			user.setChecked(!chk);
			// All four checked gives 99 and none gives 0; a mix is encoded by getSelectedUser,
			// e.g. users 1 and 3 give 1013.
			if(userDataAdapter.getItem(0).isChecked()
					&& userDataAdapter.getItem(1).isChecked()
					&& userDataAdapter.getItem(2).isChecked()
					&& userDataAdapter.getItem(3).isChecked()){
				selectedUser =ALL_USER;
			}
			else if(!userDataAdapter.getItem(0).isChecked()
					&& !userDataAdapter.getItem(1).isChecked()
					&& !userDataAdapter.getItem(2).isChecked()
					&& !userDataAdapter.getItem(3).isChecked())
				selectedUser = NO_USER;
			else
				selectedUser = getSelectedUser();
			userDataAdapter.notifyDataSetChanged();
			separatedListAdapter.notifyDataSetChanged();
			break;
		// Sets operationFrom before starting the task, because doInBackground reads it to pick
		// addRemoveDevice.
		case 6:
			operationFrom=ADD_REMOVE;
			try {
				databaseTask = new DatabaseTask();
				// Runs on the shared thread pool, so the database work does not block the UI
				// thread.
				databaseTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.general_menu, menu);
		// The save item is hidden whenever the menu is built.
		menu.findItem(R.id.action_save).setVisible(false);
		return super.onCreateOptionsMenu(menu);
	}

	// This method is called once a menu item is selected
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// We have only one menu option
		switch (item.getItemId()) {
			case R.id.action_save:
				// The task reads this field when it runs, so it must be set before the task
				// starts.
				operationFrom=SAVE;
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
	 * Saves only when the current client details already exist (id > 0) and a user is selected. It
	 * then marks the relationship trusted, stores the encoded selection and opens the blood
	 * pressure screen. Otherwise it shows the validation label, posting to the UI thread because
	 * DatabaseTask may call it off that thread.
	 */
	private void saveSettings()
	{
		if(Constants.currentSBM67User.getId() >0 && selectedUser != NO_USER) {
			Constants.SBM67DeviceConfiguration.setTrusted(true);
			deviceDataHelper.updateDeviceClientRelationship(Constants.SBM67DeviceConfiguration);
			Constants.currentSBM67User.setUuid(selectedUser);
			Constants.currentSBM67User.setDeviceClientRelationshipId(Constants.SBM67DeviceConfiguration.getId());
			deviceDataHelper.updateDeviceClientDetails(Constants.currentSBM67User);
			log.debug("SBM67 : Update Settings : SelectedUser : " + selectedUser);
			Log.d(TAG, "SBM67 : Update Settings : SelectedUser : " + selectedUser);
			Constants.isGotoBloodPressure = true;
			navigateToBloodPressure();
		}
		else {
			// lblValidationSettings is a view, so its visibility is changed on the UI thread.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					lblValidationSettings.setVisibility(View.VISIBLE);
				}
			});
		}
	}

	/**
	 * Has three paths, chosen by the stored relationship. If it is trusted, the device is removed:
	 * untrusted, user reset to NO_USER, last-connected preferences cleared, screen closed. If it
	 * exists but is untrusted, it is trusted again with the selected user. If there is none, a new
	 * relationship and client details are inserted. Both adding paths need a selected user;
	 * without one they only show the validation label.
	 */
	private void addRemoveDevice()
	{
		if(Constants.SBM67DeviceConfiguration != null && Constants.SBM67DeviceConfiguration != null &&
				Constants.SBM67DeviceConfiguration.getId() > 0 && Constants.SBM67DeviceConfiguration.isTrusted())
		{
			// Removal keeps the relationship and details rows and only clears the trusted flag and
			// the user encoding.
			Constants.SBM67DeviceConfiguration.setTrusted(false);
			deviceDataHelper.updateDeviceClientRelationship(Constants.SBM67DeviceConfiguration);
			selectedUser = NO_USER;
			Constants.currentSBM67User.setUuid(selectedUser);
			Constants.currentSBM67User.setDeviceClientRelationshipId(Constants.SBM67DeviceConfiguration.getId());
			deviceDataHelper.updateDeviceClientDetails(Constants.currentSBM67User);
			// Clearing the stored name and MAC lets no later connection reuse this device as the
			// last one connected.
			clearPreferences();
			Constants.isGotoBloodPressure = false;
			Utilities.checkAddedBluetoothDevices();
			log.debug("SBM67 : Remove");
			Log.d(TAG, "SBM67 : Remove");
			finish();
		}
		else if(Constants.SBM67DeviceConfiguration != null && Constants.SBM67DeviceConfiguration != null &&
				Constants.SBM67DeviceConfiguration.getId() > 0 && !Constants.SBM67DeviceConfiguration.isTrusted()) {
			
			// Re-adding needs a checked user, the same rule as saveSettings.
			if(selectedUser != NO_USER) {
				Constants.SBM67DeviceConfiguration.setTrusted(true);
				Constants.currentSBM67User.setUuid(selectedUser);
				Constants.currentSBM67User.setDeviceClientRelationshipId(Constants.SBM67DeviceConfiguration.getId());
				deviceDataHelper.updateDeviceClientRelationship(Constants.SBM67DeviceConfiguration);
				deviceDataHelper.updateDeviceClientDetails(Constants.currentSBM67User);
				Constants.isGotoBloodPressure = true;
				log.debug("SBM67 : Added : SelectedUser : " + selectedUser);
				Log.d(TAG, "SBM67 : Added : SelectedUser : " + selectedUser );
				Constants.isBluetoothDevicesAdded = true;
				navigateToBloodPressure();
			}
			else {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						lblValidationSettings.setVisibility(View.VISIBLE);
					}
				});
			}
		}
		else {
			// A relationship with id 0 or below is treated like a missing one, so a new row is
			// inserted.
			if(selectedUser != NO_USER) {
				DeviceClientRelationship deviceConfiguration = new DeviceClientRelationship();
				deviceConfiguration.setDeviceId(mDevice.getDeviceId());
				deviceConfiguration.setDeviceName(mDevice.getDeviceName());
				deviceConfiguration.setTrusted(true);
				deviceConfiguration.setUserId(Constants.USER_ID);
				deviceDataHelper.insertIntoDeviceClientRelationship(deviceConfiguration);

				// Reads the relationship back after the insert to get its id, which the client
				// details row needs.
				DeviceClientRelationship deviceClientRelationship = deviceDataHelper.getDeviceClientRelationshipForUserId(Constants.USER_ID, mDevice.getDeviceId());
				if(deviceClientRelationship != null) {
					Constants.SBM67DeviceConfiguration = deviceClientRelationship;
					DeviceClientDetails deviceClientDetails = new DeviceClientDetails();
					// New client details take their height, birth date and gender from the profile
					// values held in Constants.
					deviceClientDetails.setHeight(Constants.HeightCM);
					deviceClientDetails.setDob(Constants.DOB);
					deviceClientDetails.setGender(Constants.Gender);
					deviceClientDetails.setDeviceClientRelationshipId(Constants.SBM67DeviceConfiguration.getId());
					deviceClientDetails.setOfflineUser(false);
					deviceClientDetails.setUuid(selectedUser);
					deviceDataHelper.insertIntoDeviceClientDetails(deviceClientDetails);
					Constants.currentSBM67User = deviceDataHelper.getDeviceClientDetailsOnRelationshipId(deviceClientDetails.getDeviceClientRelationshipId());
					Constants.isGotoBloodPressure = true;
					log.debug("SBM67 : Added : SelectedUser : " + selectedUser);
					Log.d(TAG, "SBM67 : Added : SelectedUser : " + selectedUser);
					Constants.isBluetoothDevicesAdded = true;
					navigateToBloodPressure();
				}
			}
			else {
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
	 * Navigates the User to the Blood Pressure Screen
	 */
	private void navigateToBloodPressure()
	{
		// Closes the device info screen first and flags TabbedActivity so it knows it was opened
		// from another screen.
		ApplicationMgmt.closeDeviceInfoScreenActivity();
		Constants.isGotoBloodPressure = true;
		Intent intentBP = new Intent(this,TabbedActivity.class);
		TabbedActivity.isFromOtherActivity = true;
		startActivity(intentBP);
	}

	/**
	 * Prepares the List Items
	 */
	private void prepereSectionList()
	{
		//Prepereing the Section List
		sectionList = new ArrayList<String>();
		// One section title, which becomes the single header row of the list.
		sectionList.add(getResources().getString(com.obbetia.connect.healthmanager.core.R.string.title_Settings));

		// The order of the adds below sets the row indexes that addNewDevice, onCreate and
		// MyUserAdapter rely on.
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

		// Row 4 has only a name and is drawn as the memory section header, not as a user.
		DeviceUser deviceUser_dividerlist = new DeviceUser();
		deviceUser_dividerlist.setName(getResources().getString(com.obbetia.connect.healthmanager.core.R.string.SBM67_UserSelection_MemorySectionHeader));
		userData.add(deviceUser_dividerlist);

		// Row 5 carries the add/remove label text, which onCreate switches to remove when the
		// device is trusted.
		deviceUser_dividerlist = new DeviceUser();
		deviceUser_dividerlist.setName(getResources().getString(com.obbetia.connect.healthmanager.core.R.string.Settings_lbl_AddDevice));
		userData.add(deviceUser_dividerlist);
	}

	/**
	 * Builds rows from the shared DeviceUser list, choosing a layout by row index rather than by
	 * row content.
	 */
	private class MyUserAdapter extends ArrayAdapter<DeviceUser> {

		private List<DeviceUser> data;
		private LayoutInflater inflater;

		public MyUserAdapter(Context context, int textViewResourceId, List<DeviceUser> data) {
			super(context, textViewResourceId, data);
			this.data = data;
			inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		}

		/**
		 * Takes the section index as an extra argument and is called from
		 * SeparatedListAdapter.getView with a row index inside that section.
		 */
		public View getView(int section, int position, View convertView, ViewGroup parent) {

			View rowView = null;
			TextView lblLanguageName = null;
			TextView txtItemText = null;
			CheckBox chkLanguage = null;
			DeviceUser deviceUser = data.get(position);

			// Rows 4 and 5 of section 0 get their own layouts; every other row gets a checkbox
			// showing its checked state.
			if(section == 0 && position == 4)
			{
				// The memory header layout is inflated without setting any text from the row.
				rowView = inflater.inflate(R.layout.bf800_user_memory_list_item, null);
			}
			else if(section == 0 && position == 5)
			{
				rowView = inflater.inflate(R.layout.list_item_new, null);
				txtItemText = (TextView)rowView.findViewById(R.id.txtItemTextNew);
				txtItemText.setText(deviceUser.getName());
			}
			else {
				// Create a new view
				rowView = inflater.inflate(R.layout.list_item_new_checkbox, null);
				lblLanguageName = (TextView) rowView.findViewById(R.id.lblLanguageName);
				chkLanguage = (CheckBox) rowView.findViewById(R.id.chkLanguage);
				lblLanguageName.setText(deviceUser.getName());
				chkLanguage.setChecked(deviceUser.isChecked());
			}
			return rowView;
		}
	}

	/**
	 * Flattens its sections into one list in which each section takes one header position followed
	 * by all of its adapter's rows.
	 */
	private class SeparatedListAdapter extends BaseAdapter {

		/**
		 * LinkedHashMap keeps sections in insertion order, which the position walks below depend
		 * on.
		 */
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
		 * Returns an empty list for a header, a pair [section index, row] for a row, or null past
		 * the end. With one six-row section, position 3 gives [0, user 3] and position 7 gives
		 * null.
		 */
		@Override
		public List<Object> getItem(int position) {
			List<Object> result = new ArrayList<Object>();
			int sectionIndex = 0;
			for(Object section : this.sections.keySet()) {
				MyUserAdapter adapter = sections.get(section);
				// One extra position per section for its header.
				int size = adapter.getCount() + 1;
				if (position == 0)
					return result;
				if (position < size){
					result.add(sectionIndex);
					result.add(adapter.getItem(position - 1));
					return result;
				}
				position -= size;
				sectionIndex++;
			}
			return null;
		}

		/**
		 * One section of six rows gives a count of seven.
		 */
		@Override
		public int getCount() {
			int total = 0;
			for(ArrayAdapter<?> adapter : this.sections.values()) {
				total += adapter.getCount() + 1;
			}
			return total;
		}

		/**
		 * One type for headers plus the type counts of each section adapter.
		 */
		@Override
		public int getViewTypeCount() {
			int total = 1;
			for(ArrayAdapter<?> adapter : this.sections.values()) {
				total += adapter.getViewTypeCount();
			}
			return total;
		}

		/**
		 * Header positions return TYPE_SECTION_HEADER (0); row types are shifted by the counts of
		 * earlier sections so they do not collide with 0.
		 */
		@Override
		public int getItemViewType(int position) {
			int type = 1;
			for(Object section : this.sections.keySet()) {
				MyUserAdapter adapter = sections.get(section);
				int size = adapter.getCount() + 1;
				if(position == 0)
					return TYPE_SECTION_HEADER;
				if (position < size)
					return type + adapter.getItemViewType(position - 1);
				position -= size;
				type += adapter.getViewTypeCount();
			}
			return -1;
		}

		/**
		 * Header rows are disabled, so they cannot be selected.
		 */
		@Override
		public boolean isEnabled(int position) {
			return (getItemViewType(position) != TYPE_SECTION_HEADER);
		}

		/**
		 * Walks sections the same way as getItem and hands a row to its adapter with the section
		 * index and the row index inside the section.
		 */
		@SuppressWarnings("deprecation")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			int section = 0;
			for(Object sec : this.sections.keySet()) {
				MyUserAdapter adapter = sections.get(sec);
				int size = adapter.getCount() + 1;
				if (position == 0)
				{
					// The section index picks the title from headers, which addSection filled in
					// the same order as the map.
					return headers.getView(section, convertView, parent);
				}
				if (position < size)
					return adapter.getView(section,position - 1, convertView, parent);

				position -= size;
				section++;
			}
			return null;
		}

		/**
		 * The flat position doubles as the row id.
		 */
		@Override
		public long getItemId(int position) {
			return position;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Resets the validation text each time the screen comes to the front.
		lblValidationSettings.setText(com.obbetia.connect.healthmanager.core.R.string.BM85Validation_SelectUser);
	}

	@Override
	public void finish() {
		super.finish();
		// Sets the shared flag on every finish, whether the screen closes by removal, by back or
		// otherwise.
		Constants.IS_NEW_TASK=true;
	}

	/**
	 * Clears the last connected blood pressure device from the preferences
	 */
	private void clearPreferences() {
		// Preferences are loaded in onCreate before the bundle check, so this is null only if the
		// screen never reached that line.
		if(sharedPreferences != null) {
			SharedPreferences.Editor editor = sharedPreferences.edit();
			// Writing null for both keys removes the stored blood pressure device name and MAC
			// address.
			editor.putString("LastConnectedDeviceNameBP", null);
			editor.putString("LastConnectedDeviceMacBP", null);
			editor.commit();
		}
	}

	/**
	 * Gets the selected user for the Blood Pressure Device
	 * @return "10" followed by the ids of the checked users, as a number
	 */
	private long getSelectedUser() {

		// Starts with "10" so the number keeps the user digits after parsing. With users 1 and 4
		// checked it gives "1014", which parses to 1014.
		String users = "10";
		if(userDataAdapter!=null){
			// Stops two rows early so the memory header and add/remove rows are not scanned.
			for(int i=0;i<userDataAdapter.getCount()-2;i++){
				DeviceUser user = userDataAdapter.getItem(i);
				if(user.isChecked())
					users = users+user.getId();
			}

		}
		return Long.parseLong(users);
	}
	/**
	 * Runs addRemoveDevice or saveSettings in the background according to operationFrom. Any
	 * exception is logged and dropped, so the screen just stays as it is.
	 */
	private class DatabaseTask extends AsyncTask<Void,Void , Void> {

		@Override
		protected Void doInBackground(Void... params) {
			try {
				System.out.println("operationButton"+operationFrom);
				// An empty operationFrom matches neither case, and the task does nothing.
				if(operationFrom.equals(ADD_REMOVE)){
					addRemoveDevice();
				}
				else if(operationFrom.equals(SAVE)){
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
	 * For a device that was trusted when the screen opened, going back first saves the current
	 * selection. With no user selected it stays on the screen, and saveSettings shows the
	 * validation label.
	 */
	@Override
	public void onBackPressed() {
		if(buttonVisible) {
			saveSettings();
			if(selectedUser == NO_USER)
				return;
		}
		super.onBackPressed();
	}

	/**
	 * Holds one list row: the display name, the user number (0 for the two non-user rows) and
	 * whether the row is checked.
	 */
	private class DeviceUser
	{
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
}
