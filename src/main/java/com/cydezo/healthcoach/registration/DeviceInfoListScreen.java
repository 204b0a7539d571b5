/*
 * Lists the user's stored devices, sorted by name, plus a skip entry, in one ListView with a
 * header row above each section, and routes a tapped device to its settings or pairing screen. A
 * tap goes from the click listener through SeparatedListAdapter.getItem to startSelectedDevice.
 * That method checks Bluetooth LE support, records the chosen device, target screen and decline
 * behaviour in fields, and calls showBluetoothAlertDialog. Depending on the state, it either asks
 * the user to turn Bluetooth on and resumes in onActivityResult, or starts the target screen with
 * the device and the From value once the location check passes. The skip entry opens the tabbed
 * home screen instead, and the From extra decides whether the skip section is shown and what back
 * does.
 */
package com.cydezo.healthcoach.registration;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.obbetia.connect.healthmanager.core.json.Device;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.core.util.RequestIdentifier;
import com.obbetia.connect.healthmanager.data.datahelper.DeviceDataHelper;
import com.gardedex.connect.HealthForYou.R;
import com.gardedex.connect.HealthForYou.logger.Logger;
import com.gardedex.connect.HealthForYou.logger.LoggerFactory;
import com.cydezo.TabbedActivity;
import com.cydezo.healthcoach.activitysensor.ActivitySensorActivitySettings;
import com.cydezo.healthcoach.application.ApplicationMgmt;
import com.cydezo.healthcoach.po60.PO60AddRemoveDeviceActivity;
import com.cydezo.healthcoach.scale.Bf800PairingScaleSelectionList;
import com.cydezo.healthcoach.settings.BC57DeviceSettingsScreen;
import com.cydezo.healthcoach.settings.SBC53DeviceSettingsScreen;
import com.cydezo.healthcoach.settings.SBM37DeviceSettingsScreen;
import com.cydezo.healthcoach.settings.SBM67DeviceSettingsScreen;
import com.cydezo.healthcoach.settings.SBM68DeviceSettingsScreen;
import com.cydezo.healthcoach.temperature.SFT76AddRemoveDeviceActivity;
import com.cydezo.healthcoach.temperature.SFT81AddRemoveDeviceActivity;
import com.cydezo.util.BaseActivity;
import com.cydezo.util.GPSTracker;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DeviceInfoListScreen extends BaseActivity
{
	Toolbar toolbar;
	/**
	 * Caller's origin, read from the "From" extra and meant to hold one of the FROM_ constants; it
	 * stays 0 (FROM_PERSONAL_INFO) when the extra is absent, and it is forwarded to every device
	 * screen started from here.
	 */
	private int from = 0;
	public final static int FROM_PERSONAL_INFO = 0;
	public final static int FROM_SETTINGS = 1;
	public final static int FROM_DEVICE_INFO = 2;
	public final static int FROM_ACTIVITY_SYNC_SETTINGS = 3;
	private final Logger log = LoggerFactory.getLogger("api_log");

	private String TAG = DeviceInfoListScreen.class.getSimpleName();

	// List View
	private List<String> sectionList = null;

	/**
	 * Stored devices for the first section, sorted by name in prepereSectionList; otherItemList
	 * holds only the synthetic skip entry for the second section.
	 */
	private List<Device> deviceItemList = null;
	private List<Device> otherItemList = null;

	private ListAdapter deviceInfoListAdapter = null;
	private ListAdapter ohterItemListAdapter = null;

	private SeparatedListAdapter separatedListAdapter = null;

	private ListView deviceListView = null;

	private DeviceDataHelper deviceDataHelper = null;
	/**
	 * Index of the section being added by the loop in onCreate; as an instance field it starts at
	 * 0 for each new activity.
	 */
	private int counter = 0;

	/**
	 * selectedDevice, selectedClass and isOpenDeviceScreenOnNo keep the user's choice across the
	 * asynchronous Bluetooth-enable and permission requests, so the result callbacks can start the
	 * right screen with the right device.
	 */
	private Device selectedDevice = null;
	private Class<?> selectedClass = null;
	/**
	 * When true, the device screen is still opened after the user declines to turn Bluetooth on.
	 */
	private boolean isOpenDeviceScreenOnNo = false;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_devices_list);

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setTitle("");
		toolbar.setBackgroundColor(Color.WHITE);
		setSupportActionBar(toolbar);

		Bundle bundle = getIntent().getExtras();
		if (bundle != null)
		{
			if (bundle.containsKey("From"))
				from = bundle.getInt("From");
		}

		deviceDataHelper = new DeviceDataHelper(this);
		// Must run before the adapters are built, because it creates the lists they wrap.
		prepereSectionList();

		deviceInfoListAdapter = new ListAdapter(this, R.layout.device_list_item, deviceItemList);
		ohterItemListAdapter = new ListAdapter(this, R.layout.device_list_item, otherItemList);

		// Create the combined adapter
		separatedListAdapter = new SeparatedListAdapter(this);

		// Section 0 gets the device list and section 1 the skip entry, so with FROM_SETTINGS the
		// list shows one header followed by the devices only.
		for (String section : sectionList)
		{
			// The skip entry section is not offered when opened from settings
			if (counter == 0)
			{
				separatedListAdapter.addSection(section, deviceInfoListAdapter);
			}
			else if (counter == 1)
			{
				if (from != FROM_SETTINGS)
					separatedListAdapter.addSection(section, ohterItemListAdapter);
			}
			counter++;
		}

		deviceListView = (ListView) findViewById(R.id.systemSettingListView);
		deviceListView.setAdapter(separatedListAdapter);

		deviceListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{

				// Item rows give [section index, Device]; header rows give an empty list, but
				// isEnabled reports them as disabled, so ListView does not deliver clicks for
				// them.
				List<Object> rowItem =  separatedListAdapter.getItem(position);

				int section =(Integer) rowItem.get(0);
				Device device =(Device) rowItem.get(1);

				Log.d(TAG, "Section: " + section + ", Position: " + position + ", Text: " + device.getDeviceName());
				String deviceName = device.getDeviceName();

				// The raw list position is passed on; startSelectedDevice subtracts one for the
				// first section's header to index deviceInfoListAdapter.
				startSelectedDevice(deviceName, position);

			}
		});
		ApplicationMgmt.setDeviceInfoScreenActivity(this);

	}

	/**
	 * Maps the tapped name to a target screen, and each named device needs Bluetooth LE, showing
	 * only a notice without it. position - 1 works because device rows sit in section 0 right
	 * after its header: with three devices, positions 1 to 3 map to list indices 0 to 2. A name
	 * matching no branch does nothing.
	 */
	private void startSelectedDevice(String deviceName, int position)
	{

		if (deviceName.equals("SBF75"))
		{
			if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE))
			{
				selectedDevice = deviceInfoListAdapter.getItem(position - 1);
				selectedClass = Bf800PairingScaleSelectionList.class;
				// False here, so declining to enable Bluetooth leaves the user on this list; most
				// other device branches set it true.
				isOpenDeviceScreenOnNo = false;
				showBluetoothAlertDialog();
			}
			else
			{
				showMessage(com.obbetia.connect.healthmanager.core.R.string.Ble_Not_Supported);
			}

		}
		else if (deviceName.equals("SAS75"))
		{
			if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE))
			{
				selectedDevice = deviceInfoListAdapter.getItem(position - 1);
				selectedClass = ActivitySensorActivitySettings.class;
				isOpenDeviceScreenOnNo =false;
				showBluetoothAlertDialog();
			}
			else
			{
				showMessage(com.obbetia.connect.healthmanager.core.R.string.Ble_Not_Supported);
			}

		}
		else if (deviceName.equals("SBM67"))
		{
			if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE))
			{
				selectedDevice = deviceInfoListAdapter.getItem(position - 1);
				selectedClass = SBM67DeviceSettingsScreen.class;
				isOpenDeviceScreenOnNo = true;
				showBluetoothAlertDialog();
			}
			else
			{
				showMessage(com.obbetia.connect.healthmanager.core.R.string.Ble_Not_Supported);
			}

		}
		else if (deviceName.equals("SBM68"))
		{
			if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE))
			{
				selectedDevice = deviceInfoListAdapter.getItem(position - 1);
				selectedClass = SBM68DeviceSettingsScreen.class;
				isOpenDeviceScreenOnNo = true;
				showBluetoothAlertDialog();
			}
			else
			{
				showMessage(com.obbetia.connect.healthmanager.core.R.string.Ble_Not_Supported);
			}

		}
		else if (deviceName.equals("BC57"))
		{
			if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE))
			{
				selectedDevice = deviceInfoListAdapter.getItem(position - 1);
				selectedClass = BC57DeviceSettingsScreen.class;
				isOpenDeviceScreenOnNo = true;
				showBluetoothAlertDialog();
			}
			else
			{
				showMessage(com.obbetia.connect.healthmanager.core.R.string.Ble_Not_Supported);
			}

		}
		else if (deviceName.equals("SBM37"))
		{
			if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE))
			{
				selectedDevice = deviceInfoListAdapter.getItem(position - 1);
				selectedClass = SBM37DeviceSettingsScreen.class;
				isOpenDeviceScreenOnNo = true;
				showBluetoothAlertDialog();
			}
			else
			{
				showMessage(com.obbetia.connect.healthmanager.core.R.string.Ble_Not_Supported);
			}

		}
		else if (deviceName.equals("SBC53"))
		{
			if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE))
			{
				selectedDevice = deviceInfoListAdapter.getItem(position - 1);
				selectedClass = SBC53DeviceSettingsScreen.class;
				isOpenDeviceScreenOnNo = true;
				showBluetoothAlertDialog();
			}
			else
			{
				showMessage(com.obbetia.connect.healthmanager.core.R.string.Ble_Not_Supported);
			}

		}
		else if (deviceName.equals("SPO55"))
		{
			if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE))
			{
				selectedDevice = deviceInfoListAdapter.getItem(position - 1);
				selectedClass = PO60AddRemoveDeviceActivity.class;
				isOpenDeviceScreenOnNo = true;
				showBluetoothAlertDialog();
			}
			else
			{
				showMessage(com.obbetia.connect.healthmanager.core.R.string.Ble_Not_Supported);
			}

		}
		else if (deviceName.equals("SFT76"))
		{
			if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE))
			{
				selectedDevice = deviceInfoListAdapter.getItem(position - 1);
				selectedClass = SFT76AddRemoveDeviceActivity.class;
				isOpenDeviceScreenOnNo = true;
				showBluetoothAlertDialog();
			}
			else
			{
				showMessage(com.obbetia.connect.healthmanager.core.R.string.Ble_Not_Supported);
			}

		}
		else if (deviceName.equals("SFT81"))
		{
			if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE))
			{
				selectedDevice = deviceInfoListAdapter.getItem(position - 1);
				selectedClass = SFT81AddRemoveDeviceActivity.class;
				isOpenDeviceScreenOnNo = true;
				showBluetoothAlertDialog();
			}
			else
			{
				showMessage(com.obbetia.connect.healthmanager.core.R.string.Ble_Not_Supported);
			}

		}
		else if (deviceName.equals("AS81"))
		{
			if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE))
			{
				selectedDevice = deviceInfoListAdapter.getItem(position - 1);
				selectedClass = ActivitySensorActivitySettings.class;
				// AS81 shares the SAS75 target screen and its decline behaviour.
				isOpenDeviceScreenOnNo = false;
				showBluetoothAlertDialog();
			}
			else
			{
				showMessage(com.obbetia.connect.healthmanager.core.R.string.Ble_Not_Supported);
			}

		}
		else if (deviceName.equals(getResources().getString(com.obbetia.connect.healthmanager.core.R.string.Devices_SkipDeviceSelection)))
		{
			Intent intent = new Intent(DeviceInfoListScreen.this, TabbedActivity.class);
			TabbedActivity.isFromOtherActivity = true;
			// 2 is the value of FROM_DEVICE_INFO.
			intent.putExtra("From", 2);
			startActivity(intent);
			// The overridden finish() also raises Constants.IS_NEW_TASK.
			finish();

		}
	}

	/**
	 * Builds the section titles and both item lists. The two titles are different whitespace
	 * strings because SeparatedListAdapter keys its sections by title in a map, and an equal
	 * second title would replace the first entry.
	 */
	private void prepereSectionList()
	{
		sectionList = new ArrayList<String>();

		// Section 1
		sectionList.add("   ");

		// The list is sorted in place; every device name must be non-null, or compareTo throws
		// during the sort.
		deviceItemList = deviceDataHelper.getDeviceData();
		if (deviceItemList.size() > 0)
		{
			Collections.sort(deviceItemList, new Comparator<Device>()
			{
				@Override
				public int compare(Device lhs, Device rhs)
				{

					return lhs.getDeviceName().compareTo(rhs.getDeviceName());
				}
			});
		}

		otherItemList = new ArrayList<Device>();

		// Section 2
		Device device = new Device();
		// The skip row is a bare Device holding only a display name, and the skip branch of
		// startSelectedDevice never passes it to a device screen.
		device.setDeviceName(getResources().getString(com.obbetia.connect.healthmanager.core.R.string.Devices_SkipDeviceSelection));
		sectionList.add("    ");
		otherItemList.add(device);

	}

	/**
	 * Runs both on the skip path and on any other finish, raising the shared IS_NEW_TASK flag
	 * after super has marked the activity as finishing.
	 */
	@Override
	public void finish()
	{
		super.finish();
		Constants.IS_NEW_TASK = true;
	}

	/**
	 * Shows a one-button alert for the given string resource; the device branches use it when
	 * Bluetooth LE is missing.
	 */
	private void showMessage(int messageId)
	{
		AlertDialog.Builder mBuilder = new AlertDialog.Builder(this);
		mBuilder.setTitle(com.obbetia.connect.healthmanager.core.R.string.Alert_Header);
		mBuilder.setMessage(messageId);
		mBuilder.setPositiveButton(com.obbetia.connect.healthmanager.core.R.string.Btn_Ok, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int id)
			{
				dialog.dismiss();
			}
		});

		AlertDialog dialog = mBuilder.create();
		dialog.show();
	}

	/**
	 * super finishes this screen; only when it was opened from personal info is the tabbed home
	 * screen started in its place.
	 */
	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
		if (from == FROM_PERSONAL_INFO)
		{
			Intent intent = new Intent(this, TabbedActivity.class);
			TabbedActivity.isFromOtherActivity = true;
			startActivity(intent);
		}
	}

	/**
	 * Renders Device names into device_list_item rows for one section of the combined list.
	 */
	private class ListAdapter extends ArrayAdapter<Device>
	{
		private List<Device> data;
		private LayoutInflater inflater;

		public ListAdapter(Context context, int resourceId, List<Device> objects)
		{
			super(context, resourceId, objects);
			this.data = objects;
			inflater = (LayoutInflater) DeviceInfoListScreen.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		/**
		 * Overloads rather than overrides getView, and the section argument is not read;
		 * SeparatedListAdapter calls it with the position already made relative to this section.
		 */
		public View getView(int section, int position, View view, ViewGroup parent)
		{

			Device device = data.get(position);
			if (view == null)
			{
				// A given view is reused; because the combined adapter reports separate view types
				// for headers and each section, ListView hands back only views of the matching row
				// type.
				view = inflater.inflate(R.layout.device_list_item, parent, false);
			}
			TextView textView = (TextView) view.findViewById(R.id.txtDeviceName);
			textView.setText(device.getDeviceName());
			return view;
		}

	}

	/**
	 * Flattens the sections into one list in which each section takes a header row followed by its
	 * items. Every position method walks the sections in insertion order, subtracting each
	 * section's size (items plus one header) until the position falls inside one.
	 */
	private class SeparatedListAdapter extends BaseAdapter
	{
		/**
		 * LinkedHashMap keeps the sections in the order they were added, which the position walks
		 * depend on.
		 */
		public final Map<String, ListAdapter> sections = new LinkedHashMap<String, ListAdapter>();
		public final ArrayAdapter<String> headers;

		TextView initials = null;
		ImageButton imgprofile = null;
		ImageView ivInfo = null;

		public static final int TYPE_SECTION_HEADER = 0;

		/**
		 * Looks up views in the activity's layout, so it must be created after setContentView; it
		 * hides the initials, profile and info views there.
		 */
		public SeparatedListAdapter(Context context)
		{
			headers = new ArrayAdapter<String>(context, R.layout.list_header);

			initials = (TextView) findViewById(R.id.initials);
			imgprofile = (ImageButton) findViewById(R.id.ibProfile);
			ivInfo = (ImageView) findViewById(R.id.ivInfo);

			initials.setVisibility(View.INVISIBLE);
			imgprofile.setVisibility(View.INVISIBLE);
			ivInfo.setVisibility(View.INVISIBLE);

		}

		public void addSection(String section, ListAdapter adapter)
		{
			headers.add(section);
			sections.put(section, adapter);
		}

		/**
		 * With three devices and the skip section, positions are 0 header, 1 to 3 devices, 4
		 * header and 5 skip. For position 5 the first section has size 4, so the position becomes
		 * 1 and sectionIndex becomes 1; the second section has size 2 and 1 < 2, giving [1, skip
		 * device]. Positions past the end return null.
		 */
		public List<Object> getItem(int position)
		{
			int sectionIndex = 0;
			List<Object> rowItem = new ArrayList<Object>();
			for (Object section : this.sections.keySet())
			{
				ListAdapter adapter = sections.get(section);
				int size = adapter.getCount() + 1;
				// check if position inside this section
				if (position == 0)
				{
					return rowItem;
				}
				if (position < size)
				{
					rowItem.add(sectionIndex);
					rowItem.add(adapter.getItem(position - 1));
					return rowItem;

				}
				// otherwise jump into next section
				position -= size;
				sectionIndex++;
			}
			return null;
		}

		public int getCount()
		{
			// total together all sections, plus one for each section header
			int total = 0;
			// In the six-row example this gives (3 + 1) + (1 + 1) = 6.
			for (ListAdapter adapter : this.sections.values())
			{
				total += adapter.getCount() + 1;
			}
			return total;
		}

		@Override
		public int getViewTypeCount()
		{
			// assume that headers count as one, then total all sections
			int total = 1;
			// Each ArrayAdapter reports one type, so two sections give 1 + 1 + 1 = 3, and
			// getItemViewType keeps every value it returns below that.
			for (ListAdapter adapter : this.sections.values())
			{
				total += adapter.getViewTypeCount();
			}
			return total;
		}

		@Override
		public int getItemViewType(int position)
		{
			// Item types start at 1 because 0 is reserved for headers, and each section's types
			// are shifted past those of earlier sections. In the six-row example positions 1 to 3
			// get type 1 and position 5 gets type 2; -1 means the position is out of range.
			int type = 1;
			for (Object section : this.sections.keySet())
			{
				ListAdapter adapter = sections.get(section);
				int size = adapter.getCount() + 1;

				// check if position inside this section
				if (position == 0)
					return TYPE_SECTION_HEADER;
				if (position < size)
					return type + adapter.getItemViewType(position - 1);

				// otherwise jump into next section
				position -= size;
				type += adapter.getViewTypeCount();
			}
			return -1;
		}

		/**
		 * Header rows return false, so ListView treats them as not clickable, which keeps
		 * onItemClick from receiving the empty list that getItem returns for them.
		 */
		public boolean isEnabled(int position)
		{
			return (getItemViewType(position) != TYPE_SECTION_HEADER);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			int sectionIndex = 0;
			for (Object section : this.sections.keySet())
			{
				ListAdapter adapter = sections.get(section);
				int size = adapter.getCount() + 1;

				// check if position inside this section
				if (position == 0)
					return headers.getView(sectionIndex, convertView, parent);

				if (position < size)
					return adapter.getView(sectionIndex, position - 1, convertView, parent);

				// otherwise jump into next section
				position -= size;
				sectionIndex++;
			}
			return null;
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}
	}

	/**
	 * Below API 18 nothing happens. With no adapter or Bluetooth off, it asks the system to enable
	 * Bluetooth and the flow resumes in onActivityResult. With Bluetooth on, on API 23 and above
	 * the target screen starts only when checkLocationService returns true; below that it starts
	 * straight away.
	 */
	private void showBluetoothAlertDialog()
	{
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
		{
			final BluetoothAdapter bluetoothAdapter = ((BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
			if (bluetoothAdapter == null || !bluetoothAdapter.isEnabled())
			{
				// The flag is raised before the system prompt appears, whatever the user then
				// answers.
				Constants.isBluetoothOpenedRecently = true;
				Intent bluetoothIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
				startActivityForResult(bluetoothIntent, RequestIdentifier.ENABLE_BLUETOOTH);
			}
			else
			{
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
				{
					// gps is assigned before the location check; permissionStatus is only logged,
					// and the decision comes from checkLocationService.
					gps = new GPSTracker(DeviceInfoListScreen.this);
					String locationPermission = getLocationPermissionName();
					int permissionStatus = 0;
					permissionStatus = checkSelfPermission(locationPermission);
					Log.d(TAG, "check location permission status : " + permissionStatus);

					if (checkLocationService(TAG, DeviceInfoListScreen.this, locationPermission) == true)
					{
						Intent intent = new Intent(DeviceInfoListScreen.this, selectedClass);
						intent.putExtra("device", selectedDevice);
						intent.putExtra("From", from);
						startActivity(intent);
					}
				}
				else
				{
					Intent intent = new Intent(DeviceInfoListScreen.this, selectedClass);
					intent.putExtra("device", selectedDevice);
					intent.putExtra("From", from);
					startActivity(intent);
				}


			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (requestCode == RequestIdentifier.ENABLE_BLUETOOTH)
		{
			Constants.isBluetoothOpenedRecently = true;
			if (resultCode == RESULT_OK)
			{
				// After Bluetooth is switched on, the device screen is started once
				// checkLocationService finds location on and permitted (API 23 and above).
				// Below API 23 it is started straight away.
				if (Build.VERSION.SDK_INT >= 23)
				{
					// This is the no-argument checkLocationService overload, unlike the
					// three-argument call in showBluetoothAlertDialog.
					if (checkLocationService())
					{
						Intent intent = new Intent(DeviceInfoListScreen.this, selectedClass);
						intent.putExtra("device", selectedDevice);
						intent.putExtra("From", from);
						startActivity(intent);
					}
				}
				else
				{
					Intent intent = new Intent(DeviceInfoListScreen.this, selectedClass);
					intent.putExtra("device", selectedDevice);
					intent.putExtra("From", from);
					startActivity(intent);
				}
			}
			else
			{
				// For any result other than RESULT_OK, the screen opens only when the chosen
				// device's branch set isOpenDeviceScreenOnNo; otherwise the user stays on this
				// list.
				if (isOpenDeviceScreenOnNo == true)
				{
					Intent intent = new Intent(DeviceInfoListScreen.this, selectedClass);
					intent.putExtra("device", selectedDevice);
					intent.putExtra("From", from);
					startActivity(intent);
				}

			}
		}
		else if (requestCode == RequestIdentifier.ENABLE_NFC)
		{
			// The NFC request result only raises the shared flag here.
			Constants.isNfcOpenedRecently = true;
		}

	}

	/**
	 * Checks fine location on API 23 and above. If it is granted, or on older versions, the
	 * selected screen starts at once; otherwise the system prompt is shown and the outcome arrives
	 * in onRequestPermissionsResult.
	 */
	private void requestLocationPermission()
	{
		String permission = null;
		Log.d(TAG, "requestLocationPermission");
		log.debug(TAG + " : requestLocationPermission");
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
		{
			Log.d(TAG, " device with Android-M");
			log.debug(TAG + " : device with Android-M");
			permission = android.Manifest.permission.ACCESS_FINE_LOCATION;
			int permissionStatus = 0;
			permissionStatus = checkSelfPermission(permission);
			Log.d(TAG, "check location permission status : " + permissionStatus);
			log.debug(TAG + " : check location permission status : " + permissionStatus);
			if (permissionStatus != PackageManager.PERMISSION_GRANTED)
			{
				Log.d(TAG, "location permission not granted, request for permission");
				log.debug(TAG + " : location permission not granted, request for permission");
				Log.d(TAG, "permission : " + permission + " :: requestCode: " + 1);
				log.debug(TAG + " : permission : " + permission + " :: requestCode: " + 1);
				// Request code 1 must match the case handled in onRequestPermissionsResult.
				requestPermissions(new String[]{permission}, 1);
			}
			else
			{
				Log.d(TAG, "location permission already granted");
				log.debug(TAG + " : location permission already granted");
				Intent intent = new Intent(DeviceInfoListScreen.this, selectedClass);
				intent.putExtra("device", selectedDevice);
				intent.putExtra("From", from);
				startActivity(intent);
			}
		}
		else
		{
			Log.d(TAG, "device without Android-M");
			log.debug(TAG + " : device without Android-M");

			Intent intent = new Intent(DeviceInfoListScreen.this, selectedClass);
			intent.putExtra("device", selectedDevice);
			intent.putExtra("From", from);
			startActivity(intent);
		}
	}

	/**
	 * Handles request code 1 only; null or empty arrays, which the system can pass when a request
	 * is interrupted, are ignored.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		if (grantResults != null && permissions != null)
		{
			if (grantResults.length != 0 && permissions.length != 0)
			{
				boolean showRationale;
				Log.d(TAG, "onRequestPermissionsResult : requestCode : " + requestCode);
				log.debug(TAG + " : onRequestPermissionsResult : requestCode : " + requestCode);

				switch (requestCode)
				{
					case 1:

						// Only the first result is read, which matches the single permission that
						// requestLocationPermission asks for.
						if (grantResults[0] == PackageManager.PERMISSION_GRANTED)
						{
							Log.d(TAG, "coarse location permission granted");
							log.debug(TAG + " : " + "coarse location permission granted");
							Intent intent = new Intent(DeviceInfoListScreen.this, selectedClass);
							intent.putExtra("device", selectedDevice);
							intent.putExtra("From", from);
							startActivity(intent);

						}
						else
						{
							// After a denial, false means the system will not show its prompt
							// again, so an explanatory dialog is shown instead; when true, the
							// denial passes without a message.
							showRationale = shouldShowRequestPermissionRationale(permissions[0]);

							Log.d(TAG, "coarse location permission denied : showRationale : " + showRationale);
							log.debug(TAG + " : " + "coarse location permission denied : showRationale : " + showRationale);

							if (!showRationale)
							{
								AlertDialog.Builder builder = new AlertDialog.Builder(this);
								builder.setTitle(getResources().getString(com.obbetia.connect.healthmanager.core.R.string.Alert_Header));
								builder.setMessage(getResources().getString(R.string.permission_denied_message_location_access));
								// A null listener makes OK just dismiss the dialog, and with
								// setCancelable(false) that button is the only way to close it.
								builder.setPositiveButton(com.obbetia.connect.healthmanager.core.R.string.Btn_Ok, null);
								builder.setCancelable(false);
								final AlertDialog dialog = builder.create();
								// The dismiss listener only logs; no screen is started after a
								// denial.
								dialog.setOnDismissListener(new DialogInterface.OnDismissListener()
								{
									@Override
									public void onDismiss(DialogInterface dialog)
									{

										Log.d(TAG, "coarse location permission enable dialog display");
										log.debug(TAG + " : " + "coarse location permission enable dialog display");

									}

								});
								dialog.show();
							}

						}
						break;

					default:
						break;
				}

			}
		}
	}
}
