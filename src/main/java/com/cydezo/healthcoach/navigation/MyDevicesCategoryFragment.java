/*
 * Shows the device categories returned by DeviceDataHelper as a list and, when one is tapped,
 * pushes a MyDevicesFragment onto the host activity. The Bundle it pushes carries the chosen
 * category, a target class and the "From" origin code. onCreateView does the setup in order: it
 * restyles the shared toolbar, reads "From" from the host activity's intent, loads the list and
 * then binds the adapter. The adapter picks each row's title and icon from the category's prefix.
 * onDestroyView clears static display flags in Constants unless Constants.isGotoActivity is set.
 */
package com.cydezo.healthcoach.navigation;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.obbetia.connect.healthmanager.core.json.DeviceClasses;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.data.datahelper.DeviceDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.SettingsDataHelper;
import com.gardedex.connect.HealthForYou.R;
import com.gardedex.connect.HealthForYou.logger.Logger;
import com.gardedex.connect.HealthForYou.logger.LoggerFactory;
import com.cydezo.TabbedActivity;
import com.cydezo.healthcoach.application.ApplicationMgmt;
import com.cydezo.util.BaseFragment;
import com.cydezo.util.GPSTracker;
import com.cydezo.util.HFYAppCompatActivity;
import com.cydezo.util.Utilities;

import java.util.ArrayList;
import java.util.Objects;

public class MyDevicesCategoryFragment extends BaseFragment {
    private View myDevicesFragment;
    /**
     * Origin codes for the "From" extra; the value read is forwarded unchanged to
     * MyDevicesFragment under the same key.
     */
    public static final int FROM_PERSONAL_INFO = 0;
    public static final int FROM_SETTINGS = 1;
    public static final int FROM_DEVICE_INFO = 2;
    public static final int FROM_ACTIVITY_SYNC_SETTINGS = 3;
    /**
     * Screen id passed to ApplicationMgmt.setTrackerScreenName; it is one above
     * TabbedActivity.TAG_ID_RATTING.
     */
    public static final int TAG_ID = TabbedActivity.TAG_ID_RATTING + 1;

    public GPSTracker gps;
    private final Logger log = LoggerFactory.getLogger("api_log");
    private String TAG = MyDevicesCategoryFragment.class.getSimpleName();
    SettingsDataHelper settingsDataHelper;
    /**
     * Starts as FROM_PERSONAL_INFO and is overwritten only when the host intent carries a "From"
     * extra.
     */
    private int from = FROM_PERSONAL_INFO;
    private ArrayList<DeviceClasses> deviceClassesItemList = null;
    private MyDevicesCategoryFragment.CustomAdapter deviceInfoListAdapter = null;
    private ListView lvMyDeiceCategory = null;
    private DeviceDataHelper deviceDataHelper = null;
    private int counter = 0;
    /**
     * Set on a list tap before redirectToClass runs; redirectToClass clears it again before
     * pushing the next fragment.
     */
    private boolean isClickedDevice;
    private DeviceClasses selectedDevice = null;
    /**
     * Never reassigned in this class, so every push sends MyDevicesFragment.class under
     * "selectedClass".
     */
    private Class<?> selectedClass = MyDevicesFragment.class;
    private SharedPreferences sharedPreferences = null;
    boolean isRequireToOpenFrg = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ApplicationMgmt.setTrackerScreenName(TAG_ID);
        myDevicesFragment = inflater.inflate(R.layout.fragment_my_devices_category, container, false);

        // Locks the host activity to portrait while this screen is created.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        sharedPreferences = getActivity().getSharedPreferences("ConnectionPreferences",
                Context.MODE_PRIVATE);
        displayToolbar();
        isClickedDevice = false;

        // Reads the host activity's intent extras, not this fragment's arguments. If there are no
        // extras or no "From" key, the default origin stays.
        Bundle mExtras = getActivity().getIntent().getExtras();
        if (mExtras != null) {
            if (mExtras.containsKey("From")) {
                from = mExtras.getInt("From");
            }
        }
        settingsDataHelper = new SettingsDataHelper(getActivity());
        deviceDataHelper = new DeviceDataHelper(getActivity());
        // Must run before the adapter is built, because it fills deviceClassesItemList, which the
        // adapter is given next.
        prepareSectionList();
        deviceInfoListAdapter = new MyDevicesCategoryFragment.CustomAdapter(deviceClassesItemList, this.getActivity());
        lvMyDeiceCategory = myDevicesFragment.findViewById(R.id.lvMyDeiceCategory);
        lvMyDeiceCategory.setAdapter(deviceInfoListAdapter);
        lvMyDeiceCategory.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (!isClickedDevice) {
                    isClickedDevice = true;
                    // The position comes straight from the ListView, so it indexes the same list
                    // the adapter was built with.
                    selectedDevice = deviceInfoListAdapter.getItem(position);
                    redirectToClass(false);
                }
            }
        });
        // Registers the host activity with ApplicationMgmt each time the view is created.
        ApplicationMgmt.setDeviceInfoScreenActivity(getActivity());
        return myDevicesFragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Restyles the activity's shared toolbar for this screen. It sets a white background and the
     * "add device" title, and hides the info icon, initials and profile image. The casts mean the
     * host must be a TabbedActivity.
     */
    private void displayToolbar() {
        Toolbar toolbar = getActivity().findViewById(R.id.toolbar);
        toolbar.setBackgroundColor(getResources().getColor(com.obbetia.connect.healthmanager.core.R.color.white));
        ((TabbedActivity) getActivity()).setSupportActionBar(toolbar);
        ImageView imgInfo = toolbar.findViewById(R.id.ivInfo);
        imgInfo.setVisibility(View.GONE);
        TextView txtTitle = getActivity().findViewById(R.id.toolbar_title);
        txtTitle.setText(getResources().getString(R.string.lbl_add_device));
        txtTitle.setTextColor(getResources().getColor(R.color.toolbar_title_color));
        TextView tvInitials = toolbar.findViewById(R.id.initials);
        tvInitials.setVisibility(View.GONE);
        ImageView imageView = toolbar.findViewById(R.id.ibProfile);
        imageView.setVisibility(View.GONE);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back arrow can be tapped after this fragment has been detached, when
                // getActivity() returns null, so the call is skipped then.
                if (getActivity() != null) {
                    getActivity().onBackPressed();
                }
            }
        });
        // requireNonNull throws if no action bar is set. The setSupportActionBar call above
        // installs this toolbar first, so one is present here.
        Objects.requireNonNull(((TabbedActivity) getActivity()).getSupportActionBar()).setHomeAsUpIndicator(R.drawable.ic_keyboard_arrow_left_black);
        setStatusBarWhite(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);

    }

    private void prepareSectionList() {

        deviceClassesItemList = deviceDataHelper.getDeviceCategoryData();
    }

    /**
     * Builds the Bundle for MyDevicesFragment with the keys "selectedClass", "deviceClass" and
     * "From", then hands both to the host's pushFrg. The boolean parameter is not read.
     */
    private void redirectToClass(boolean isStartedForResult) {
        MyDevicesFragment frgMyDevices = new MyDevicesFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("selectedClass", selectedClass);
        bundle.putSerializable("deviceClass", selectedDevice);
        bundle.putInt("From", from);
        // Cleared before the push, so the list accepts taps again when the user returns to this
        // screen.
        isClickedDevice = false;
        ((HFYAppCompatActivity) getActivity()).pushFrg(frgMyDevices, bundle);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Shows a location prompt. If a fragment is given and the host is a TabbedActivity, it is
     * first stored in the activity's frgForActivityForResult field. Allow opens the system
     * location settings; deny just closes the dialog.
     */
    public void showLocationServiceAlert(Fragment frgToBackOnActivityCallBack) {
        if (frgToBackOnActivityCallBack != null) {
            if (getActivity() instanceof TabbedActivity) {
                ((TabbedActivity) getActivity()).frgForActivityForResult = frgToBackOnActivityCallBack;
            }
        }
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
        alertDialog.setTitle(getActivity().getResources().getString(com.obbetia.connect.healthmanager.core.R.string.alert_permission));
        alertDialog.setMessage(getActivity().getString(R.string.request_location_permission_message));
        // Back and outside touches cannot dismiss the dialog, so the user must choose one of the
        // two buttons.
        alertDialog.setCancelable(false);
        alertDialog.setPositiveButton(getActivity().getString(R.string.request_location_permission_allow), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                getActivity().startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
            }
        });
        alertDialog.setNegativeButton(getActivity().getString(R.string.request_location_permission_deny), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        alertDialog.show();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unless an activity switch is flagged in Constants.isGotoActivity, the five SAS display
        // flags are reset. Leaving this screen then does not carry those modes into later screens.
        if (!Constants.isGotoActivity) {
            Constants.isFromSAS80DisplaySettings = false;
            Constants.isFromSAS82DisplaySettings = false;
            Constants.isFromSAS87DisplaySettings = false;
            Constants.isFromSAS88DisplaySettings = false;
            Constants.isFromSAS89DisplaySettings = false;
        }
    }

    /**
     * Binds DeviceClasses items to device_list_item rows, using the context passed in for title
     * lookup and getContext() for inflation.
     */
    public class CustomAdapter extends ArrayAdapter<DeviceClasses> implements View.OnClickListener {

        Context mContext;

        public CustomAdapter(ArrayList<DeviceClasses> data, Activity context) {
            super(context, R.layout.device_list_item, data);
            this.mContext = context;
        }

        @Override
        public void onClick(View v) {

        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Get the data item for this position
            DeviceClasses dataModel = getItem(position);
            // Check if an existing view is being reused, otherwise inflate the view
            if (convertView == null) {
                // Inflates only when the ListView offers no recycled row. Otherwise the recycled
                // row's views are refilled below.
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.device_list_item, parent, false);
            }

            TextView txtDeviceName = (TextView) convertView.findViewById(R.id.txtDeviceName);
            ImageView imgDevice = (ImageView) convertView.findViewById(R.id.imgDevice);
            ImageView deviceImage = (ImageView) convertView.findViewById(R.id.deviceImage);

            // The row title comes from the category prefix through Utilities, not from a field
            // stored on the item.
            String title = Utilities.getTitleFromDeviceClass(dataModel.getDeviceClassPrefix(), mContext);
            txtDeviceName.setText(title);
            imgDevice.setImageResource(R.drawable.ic_keyboard_arrow_right_black);
            // Matches the prefix case-insensitively against eight names; for example, "scale" and
            // "Scale" both get ic_weight. BloodGlucose is given the same drawable as
            // BloodPressure. A prefix outside these eight sets no image in this method.
            if (dataModel.getDeviceClassPrefix().equalsIgnoreCase("Scale")) {
                deviceImage.setImageResource(R.drawable.ic_weight);
            } else if (dataModel.getDeviceClassPrefix().equalsIgnoreCase("BloodPressure")) {
                deviceImage.setImageResource(R.drawable.ic_blood_pressure);
            } else if (dataModel.getDeviceClassPrefix().equalsIgnoreCase("BloodGlucose")) {
                deviceImage.setImageResource(R.drawable.ic_blood_pressure);
            } else if (dataModel.getDeviceClassPrefix().equalsIgnoreCase("Activity")) {
                deviceImage.setImageResource(R.drawable.ic_activity);
            } else if (dataModel.getDeviceClassPrefix().equalsIgnoreCase("PulseOximeter")) {
                deviceImage.setImageResource(R.drawable.ic_pulse_oximeter);
            } else if (dataModel.getDeviceClassPrefix().equalsIgnoreCase("Temperature")) {
                deviceImage.setImageResource(R.drawable.ic_temperature);
            } else if (dataModel.getDeviceClassPrefix().equalsIgnoreCase("Sleep")) {
                deviceImage.setImageResource(R.drawable.ic_sleep);
            } else if (dataModel.getDeviceClassPrefix().equalsIgnoreCase("Water")) {
                deviceImage.setImageResource(R.drawable.ico_water_blu);
            }
            // Return the completed view to render on screen
            return convertView;
        }

    }
}
