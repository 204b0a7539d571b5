/*
 * Lists the supported measuring devices for one category and, when a row is tapped, sends the user
 * to a pairing, settings or removal screen for that device. onCreateView and onResume build the
 * rows with prepareSectionList, which reads DeviceDataHelper, filters by the "deviceClass"
 * argument and marks devices already set up. A tap runs startSelectedDevice, which fills
 * selectedDevice and selectedClass. The flow then passes through showBluetoothAlertDialog,
 * checkLocationPermissions and checkAndRedirectToSelectedClassIntent, and redirectToClass finally
 * opens an activity or fragment. These steps share selectedDevice, selectedClass, from and the
 * isClickedDevice guard, and screens started for a result report back through onActivityResult
 * with request code 1031.
 */
package com.cydezo.healthcoach.navigation;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.obbetia.connect.healthmanager.core.json.ASDeviceSettings;
import com.obbetia.connect.healthmanager.core.json.Device;
import com.obbetia.connect.healthmanager.core.json.DeviceClasses;
import com.obbetia.connect.healthmanager.core.json.DeviceClientRelationship;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.core.util.Enumeration;
import com.obbetia.connect.healthmanager.core.util.RequestIdentifier;
import com.obbetia.connect.healthmanager.data.datahelper.DeviceDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.SettingsDataHelper;
import com.gardedex.connect.HealthForYou.R;
import com.gardedex.connect.HealthForYou.logger.Logger;
import com.gardedex.connect.HealthForYou.logger.LoggerFactory;
import com.dalnenor.bleapi.BleUtilities;
import com.dalnenor.bleapi.ScannerService;
import com.dalnenor.bleapi.ScannerServiceSAS82;
import com.dalnenor.bleapi.ScannerServiceSAS87;
import com.dalnenor.bleapi.ScannerServiceSAS88;
import com.cydezo.TabbedActivity;
import com.cydezo.healthcoach.application.ApplicationMgmt;
import com.cydezo.healthcoach.bloodpressuredevice.SBM6xBluetoothActivation;
import com.cydezo.healthcoach.bloodpressuredevice.SBM6xRemoveDeviceSetting;
import com.cydezo.healthcoach.po60.SPO55BluetoothActivation;
import com.cydezo.healthcoach.po60.SPO55RemoveDeviceActivity;
import com.cydezo.healthcoach.sas80.ActivitySensorRemoveDeviceFragment;
import com.cydezo.healthcoach.sas80.AddActivitySensroSAS8x;
import com.cydezo.healthcoach.sas80.SAS80RemoveDeviceActivity;
import com.cydezo.healthcoach.sas80.SAS8xDisplaySettings;
import com.cydezo.healthcoach.scale.Bf800PairingScaleSelectionList;
import com.cydezo.healthcoach.scale.ScaleInstructionActivity;
import com.cydezo.healthcoach.scale.ScaleSettingsScreenActivity;
import com.cydezo.healthcoach.settings.BC57DeviceSettingsScreen;
import com.cydezo.healthcoach.settings.SBC53DeviceSettingsScreen;
import com.cydezo.healthcoach.settings.SBM37DeviceSettingsScreen;
import com.cydezo.healthcoach.temperature.SFT76BluetoothActivation;
import com.cydezo.healthcoach.temperature.SFT76RemoveDeviceSetting;
import com.cydezo.healthcoach.temperature.SFT81BluetoothActivation;
import com.cydezo.healthcoach.temperature.SFT81RemoveDeviceSetting;
import com.cydezo.healthcoach.widget.cs_textview.HFTextviewRobotoMedium;
import com.cydezo.util.BaseActivity;
import com.cydezo.util.BaseFragment;
import com.cydezo.util.BaseFragmentActivity;
import com.cydezo.util.GPSTracker;
import com.cydezo.util.HFYAppCompatActivity;
import com.cydezo.util.LocationPermissionFragment;
import com.cydezo.util.Utilities;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class MyDevicesFragment extends BaseFragment {
    /**
     * Passed to ApplicationMgmt.setTrackerScreenName in onCreateView; its value is one more than
     * TabbedActivity.TAG_ID_RATTING.
     */
    public static final int TAG_ID = TabbedActivity.TAG_ID_RATTING + 1;
    /**
     * The FROM_ values describe where the user came from. The chosen value is read into from and
     * passed unchanged, under the key "From", to every screen this fragment opens.
     */
    public static final int FROM_PERSONAL_INFO = 0;
    public static final int FROM_SETTINGS = 1;
    public static final int FROM_DEVICE_INFO = 2;
    public static final int FROM_ACTIVITY_SYNC_SETTINGS = 3;
    /**
     * Used only by the disconnect helpers, to record that the Android version is below API 18.
     */
    private final Logger log = LoggerFactory.getLogger("api_log");
    private Handler mHandler;
    private String TAG = MyDevicesFragment.class.getSimpleName();
    private View myDevicesFragment;
    /**
     * Stays FROM_PERSONAL_INFO unless the hosting activity's intent carries a "From" extra.
     */
    private int from = FROM_PERSONAL_INFO;
    private List<String> sectionList = null;
    /**
     * Backs the adapter. prepareSectionList replaces it with a fresh list from DeviceDataHelper
     * and then filters that list in place.
     */
    private ArrayList<Device> deviceItemList = null;
    private CustomAdapter deviceInfoListAdapter = null;
    private ListView deviceListView = null;
    private DeviceDataHelper deviceDataHelper = null;
    private int counter = 0;
    /**
     * Set by startSelectedDevice from the tapped row. It is read by every later step of the flow,
     * so those steps assume it is not null.
     */
    private Device selectedDevice = null;
    /**
     * Names the screen to open for the tapped device. Scale devices are routed by name in
     * redirectToClass instead, but the value still goes into the location permission screen's
     * bundle.
     */
    private Class<?> selectedClass = null;
    private boolean isOpenDeviceScreenOnNo = false;
    /**
     * Blocks a second tap while one device's flow is running. Each step that ends in a dialog or
     * another screen sets it back to false before handing off.
     */
    private boolean isClickedDevice;
    /**
     * The "ConnectionPreferences" file holds one-time flags, keyed by Constants.USER_ID, for the
     * location and call/text permission screens.
     */
    private SharedPreferences sharedPreferences = null;
    /**
     * Recreated on each checkLocationPermissions call, so canGetLocation reflects the location
     * state at that moment.
     */
    public GPSTracker gps;
    /**
     * Created once and reused; openActivitySensorRemoveDevice gives it new arguments each time it
     * is pushed.
     */
    private ActivitySensorRemoveDeviceFragment activitySensorRemoveDeviceFragment;
    /**
     * Set when the remove screen must be opened from onActivityResult. onResume, which runs after
     * that callback, does the push and clears the flag.
     */
    boolean isRequireToOpenFrg = false;
    SettingsDataHelper settingsDataHelper;
    AlertDialog alertDialog;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Records this screen for tracking as soon as the view is built.
        ApplicationMgmt.setTrackerScreenName(TAG_ID);
        myDevicesFragment = inflater.inflate(R.layout.fragment_my_devices, container, false);
        // Locks the hosting activity to portrait while this list is shown.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        sharedPreferences = getActivity().getSharedPreferences("ConnectionPreferences", Context.MODE_PRIVATE);
        displayToolbar();
        isClickedDevice = false;
        // The extras come from the hosting activity's intent, not from this fragment's arguments.
        // The "From" key is optional.
        Bundle extras = getActivity().getIntent().getExtras();
        if (extras != null) {
            if (extras.containsKey("From")) {
                from = extras.getInt("From");
            }//if
        }//if
        // Both helpers must exist before prepareSectionList, which reads device data through
        // deviceDataHelper.
        settingsDataHelper = new SettingsDataHelper(getActivity());
        deviceDataHelper = new DeviceDataHelper(getActivity());

        // Prepare the screen data list to show in the list view
        prepareSectionList();

        // The adapter wraps the list that prepareSectionList has just built, so the call order
        // here matters.
        deviceInfoListAdapter = new CustomAdapter(deviceItemList, getActivity());
        deviceListView = myDevicesFragment.findViewById(R.id.systemSettingListView);

        // The header is added before setAdapter, which ListView requires on older Android versions
        // when a header is used.
        addListHeader();

        deviceListView.setAdapter(deviceInfoListAdapter);

        deviceListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                if (!isClickedDevice) {
                    isClickedDevice = true;
                    // The header takes list position 0, so every device row is one ahead of its
                    // adapter index. For example, tapping the first device gives position 1, which
                    // becomes adapter item 0.
                    String deviceName = deviceInfoListAdapter.getItem(position - 1).getDeviceName();
                    startSelectedDevice(deviceName, position - 1);
                }//if
            }//onItemClick
        });


        // Registers the hosting activity with ApplicationMgmt while this screen is being built.
        ApplicationMgmt.setDeviceInfoScreenActivity(getActivity());
        return myDevicesFragment;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mHandler = new Handler();

    }

    /**
     * Reuses the hosting activity's toolbar: it sets a white background and an "add device" title,
     * hides the info, initials and profile views, and makes the navigation arrow act as Back. The
     * casts require the host to be a TabbedActivity.
     */
    private void displayToolbar() {
        Toolbar toolbar = getActivity().findViewById(R.id.toolbar);
        toolbar.setBackgroundColor(getResources().getColor(com.obbetia.connect.healthmanager.core.R.color.white));
        ((TabbedActivity) getActivity()).setSupportActionBar(toolbar);
        ImageView infoImageView = toolbar.findViewById(R.id.ivInfo);
        infoImageView.setVisibility(View.GONE);
        TextView toolBarTitle = toolbar.findViewById(R.id.toolbar_title);
        toolBarTitle.setText(getResources().getString(R.string.lbl_add_device));
        toolBarTitle.setTextColor(getResources().getColor(R.color.toolbar_title_color));
        toolBarTitle.setGravity(Gravity.START);
        TextView tvInitials = toolbar.findViewById(R.id.initials);
        tvInitials.setVisibility(View.GONE);
        ImageView ivProfile = toolbar.findViewById(R.id.ibProfile);
        ivProfile.setVisibility(View.GONE);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null) {
                    getActivity().onBackPressed();
                }
            }
        });
        // requireNonNull throws if setSupportActionBar did not yield an action bar.
        Objects.requireNonNull(((TabbedActivity) getActivity()).getSupportActionBar()).setHomeAsUpIndicator(R.drawable.ic_keyboard_arrow_left_black);
        // Light status bar flag, so that status bar icons stay readable on the white toolbar.
        setStatusBarWhite(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }

    /**
     * Each branch first checks that the phone supports Bluetooth LE and shows an error dialog if
     * not. Otherwise it stores the tapped Device and the screen class, then calls
     * showBluetoothAlertDialog. "SBF76" and "SBF77" match in any letter case; all other names must
     * match exactly.
     */
    private void startSelectedDevice(String deviceName, int position) {
        // Start activities according to the selection that user has made from the list item

        if (deviceName.equals("SBF75")) {

            // Check if the current device has Blue tooth Low Energy support
            if (getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
                // For these three scale names, redirectToClass later calls
                // scanAndConnectSBF75Scale instead of starting this class.
                selectedDevice = deviceInfoListAdapter.getItem(position);
                selectedClass = Bf800PairingScaleSelectionList.class;
                isOpenDeviceScreenOnNo = false;
                showBluetoothAlertDialog();
            } else {
                // Display no BLE support message
                showMessage(com.obbetia.connect.healthmanager.core.R.string.Ble_Not_Supported);
            }

        } else if (deviceName.equalsIgnoreCase("SBF76")) {

            // Check if the current device has Blue tooth Low Energy support
            if (getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
                selectedDevice = deviceInfoListAdapter.getItem(position);
                selectedClass = Bf800PairingScaleSelectionList.class;
                isOpenDeviceScreenOnNo = false;
                showBluetoothAlertDialog();
            } else {
                // Display no BLE support message
                showMessage(com.obbetia.connect.healthmanager.core.R.string.Ble_Not_Supported);
            }

        } else if (deviceName.equalsIgnoreCase("SBF77")) {

            // Check if the current device has Blue tooth Low Energy support
            if (getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
                selectedDevice = deviceInfoListAdapter.getItem(position);
                selectedClass = Bf800PairingScaleSelectionList.class;
                isOpenDeviceScreenOnNo = false;
                showBluetoothAlertDialog();
            } else {
                // Display no BLE support message
                showMessage(com.obbetia.connect.healthmanager.core.R.string.Ble_Not_Supported);
            }

        } else if (deviceName.equals("SAS80")) {

            // Check if the current device has Blue tooth Low Energy support
            if (getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {

                selectedDevice = deviceInfoListAdapter.getItem(position);
                // Reads the stored settings for this user and sensor, and records the chosen model
                // in the global Constants.DeviceSAS.
                ASDeviceSettings asDeviceSettings = settingsDataHelper.getASDeviceSettingsByUserIdAndDeviceId(Constants.USER_ID, Enumeration.HealthForYouDeviceId.SAS80.getValue());
                Constants.DeviceSAS = "SAS80";
                // There are three outcomes. If the scanner flag says connected and a MAC address
                // is stored, the display settings screen opens. If a MAC address is stored but the
                // sensor is not connected, the remove screen opens. If no MAC address is stored
                // (null or empty), the scanner service is told to disconnect and the add screen
                // opens.
                if (ScannerService.AnalogWatchConnected && asDeviceSettings != null && asDeviceSettings.getMACAddress() != null && !asDeviceSettings.getMACAddress().equals("")) {
                    Log.d(TAG, "Status: Connected: ");
                    selectedClass = SAS8xDisplaySettings.class;
                    isOpenDeviceScreenOnNo = false;
                    showBluetoothAlertDialog();
                } else if (!ScannerService.AnalogWatchConnected && asDeviceSettings != null && asDeviceSettings.getMACAddress() != null && !asDeviceSettings.getMACAddress().equals("")) {
                    Log.d(TAG, "Status: Connected: ");
                    selectedClass = SAS80RemoveDeviceActivity.class;
                    isOpenDeviceScreenOnNo = false;
                    showBluetoothAlertDialog();
                } else {
                    // Tells ScannerService to disconnect before the add-sensor flow starts.
                    disconnetDevice();
                    Log.d(TAG, "Status: DisConnected: ");
                    selectedClass = AddActivitySensroSAS8x.class;
                    isOpenDeviceScreenOnNo = false;
                    showBluetoothAlertDialog();
                }

            } else {
                // Display no BLE support message
                showMessage(com.obbetia.connect.healthmanager.core.R.string.Ble_Not_Supported);
            }

        } else if (deviceName.equals("SAS82")) {

            // Check if the current device has Blue tooth Low Energy support
            if (getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {

                selectedDevice = deviceInfoListAdapter.getItem(position);
                // Same three-way choice as for SAS80, but it uses the SAS82 settings row and
                // ScannerServiceSAS82's connection flag.
                ASDeviceSettings asDeviceSettings = settingsDataHelper.getASDeviceSettingsByUserIdAndDeviceId(Constants.USER_ID, Enumeration.HealthForYouDeviceId.SAS82.getValue());
                Constants.DeviceSAS = "SAS82";
                if (ScannerServiceSAS82.AnalogWatchConnected && asDeviceSettings != null && asDeviceSettings.getMACAddress() != null && !asDeviceSettings.getMACAddress().equals("")) {
                    Log.d(TAG, "Status: Connected: ");
                    selectedClass = SAS8xDisplaySettings.class;
                    isOpenDeviceScreenOnNo = false;
                    showBluetoothAlertDialog();
                } else if (!ScannerServiceSAS82.AnalogWatchConnected && asDeviceSettings != null && asDeviceSettings.getMACAddress() != null && !asDeviceSettings.getMACAddress().equals("")) {
                    Log.d(TAG, "Status: Connected: ");
                    selectedClass = SAS80RemoveDeviceActivity.class;
                    isOpenDeviceScreenOnNo = false;
                    showBluetoothAlertDialog();
                } else {
                    disconnetDeviceSAS82();
                    Log.d(TAG, "Status: DisConnected: ");
                    selectedClass = AddActivitySensroSAS8x.class;
                    isOpenDeviceScreenOnNo = false;
                    showBluetoothAlertDialog();
                }

            } else {
                // Display no BLE support message
                showMessage(com.obbetia.connect.healthmanager.core.R.string.Ble_Not_Supported);
            }

        }else if (deviceName.equals("SAS87")) {

            // Check if the current device has Blue tooth Low Energy support
            if (getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {

                selectedDevice = deviceInfoListAdapter.getItem(position);
                // Same three-way choice, using the SAS87 settings row and ScannerServiceSAS87.
                ASDeviceSettings asDeviceSettings = settingsDataHelper.getASDeviceSettingsByUserIdAndDeviceId(Constants.USER_ID, Enumeration.HealthForYouDeviceId.SAS87.getValue());
                Constants.DeviceSAS = "SAS87";
                if (ScannerServiceSAS87.AnalogWatchConnected && asDeviceSettings != null && asDeviceSettings.getMACAddress() != null && !asDeviceSettings.getMACAddress().equals("")) {
                    Log.d(TAG, "Status: Connected: ");
                    selectedClass = SAS8xDisplaySettings.class;
                    isOpenDeviceScreenOnNo = false;
                    showBluetoothAlertDialog();
                } else if (!ScannerServiceSAS87.AnalogWatchConnected && asDeviceSettings != null && asDeviceSettings.getMACAddress() != null && !asDeviceSettings.getMACAddress().equals("")) {
                    Log.d(TAG, "Status: Connected: ");
                    selectedClass = SAS80RemoveDeviceActivity.class;
                    isOpenDeviceScreenOnNo = false;
                    showBluetoothAlertDialog();
                } else {
                    disconnetDeviceSAS87();
                    Log.d(TAG, "Status: DisConnected: ");
                    selectedClass = AddActivitySensroSAS8x.class;
                    isOpenDeviceScreenOnNo = false;
                    showBluetoothAlertDialog();
                }

            } else {
                // Display no BLE support message
                showMessage(com.obbetia.connect.healthmanager.core.R.string.Ble_Not_Supported);
            }

        }else if (deviceName.equals("SAS88")) {

            // Check if the current device has Blue tooth Low Energy support
            if (getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {

                selectedDevice = deviceInfoListAdapter.getItem(position);
                // Same three-way choice, using the SAS88 settings row and ScannerServiceSAS88.
                ASDeviceSettings asDeviceSettings = settingsDataHelper.getASDeviceSettingsByUserIdAndDeviceId(Constants.USER_ID, Enumeration.HealthForYouDeviceId.SAS88.getValue());
                Constants.DeviceSAS = "SAS88";
                if (ScannerServiceSAS88.AnalogWatchConnected && asDeviceSettings != null && asDeviceSettings.getMACAddress() != null && !asDeviceSettings.getMACAddress().equals("")) {
                    Log.d(TAG, "Status: Connected: ");
                    selectedClass = SAS8xDisplaySettings.class;
                    isOpenDeviceScreenOnNo = false;
                    showBluetoothAlertDialog();
                } else if (!ScannerServiceSAS88.AnalogWatchConnected && asDeviceSettings != null && asDeviceSettings.getMACAddress() != null && !asDeviceSettings.getMACAddress().equals("")) {
                    Log.d(TAG, "Status: Connected: ");
                    selectedClass = SAS80RemoveDeviceActivity.class;
                    isOpenDeviceScreenOnNo = false;
                    showBluetoothAlertDialog();
                } else {
                    disconnetDeviceSAS88();
                    Log.d(TAG, "Status: DisConnected: ");
                    selectedClass = AddActivitySensroSAS8x.class;
                    isOpenDeviceScreenOnNo = false;
                    showBluetoothAlertDialog();
                }

            } else {
                // Display no BLE support message
                showMessage(com.obbetia.connect.healthmanager.core.R.string.Ble_Not_Supported);
            }

        } else if (deviceName.equals("SBM67") || deviceName.equals("SBM69") || deviceName.equals("SBM68")) {
            if (getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {

                Enumeration.HealthForYouDeviceId healthForYouDeviceId;
                // Maps the name to its device id. "SBM67" and "SBM68" map directly, and the only
                // other name reaching this point, "SBM69", falls to the last case.
                if (deviceName.equals("SBM67")) healthForYouDeviceId = Enumeration.HealthForYouDeviceId.SBM67;
                else if (deviceName.equals("SBM68")) healthForYouDeviceId = Enumeration.HealthForYouDeviceId.SBM68;
                else healthForYouDeviceId = Enumeration.HealthForYouDeviceId.SBM69;


                DeviceClientRelationship deviceClientRelationshipSBM6x = deviceDataHelper.getDeviceClientRelationshipForUserId(Constants.USER_ID, healthForYouDeviceId.getValue());

                selectedDevice = deviceInfoListAdapter.getItem(position);
                // If a stored device-client relationship exists for this user, the device counts
                // as paired and the removal screen opens; otherwise the Bluetooth activation
                // screen opens.
                selectedClass = (deviceClientRelationshipSBM6x != null) ? SBM6xRemoveDeviceSetting.class : SBM6xBluetoothActivation.class;

                isOpenDeviceScreenOnNo = true;
                showBluetoothAlertDialog();

            } else {
                // Display no BLE support message
                showMessage(com.obbetia.connect.healthmanager.core.R.string.Ble_Not_Supported);
            }
        } else if (deviceName.equals("BC57")) {

            // Check if the current device has Blue tooth Low Energy support
            if (getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {

                selectedDevice = deviceInfoListAdapter.getItem(position);
                // This device always opens its settings screen, whether or not it is paired.
                selectedClass = BC57DeviceSettingsScreen.class;
                isOpenDeviceScreenOnNo = true;
                showBluetoothAlertDialog();

            } else {
                // Display no BLE support message
                showMessage(com.obbetia.connect.healthmanager.core.R.string.Ble_Not_Supported);
            }
        } else if (deviceName.equals("SBM37")) {

            // Check if the current device has Blue tooth Low Energy support
            if (getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {

                selectedDevice = deviceInfoListAdapter.getItem(position);
                selectedClass = SBM37DeviceSettingsScreen.class;
                isOpenDeviceScreenOnNo = true;
                showBluetoothAlertDialog();

            } else {
                // Display no BLE support message
                showMessage(com.obbetia.connect.healthmanager.core.R.string.Ble_Not_Supported);
            }
        } else if (deviceName.equals("SBC53")) {

            // Check if the current device has Blue tooth Low Energy support
            if (getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {

                selectedDevice = deviceInfoListAdapter.getItem(position);
                selectedClass = SBC53DeviceSettingsScreen.class;
                isOpenDeviceScreenOnNo = true;
                showBluetoothAlertDialog();

            } else {
                // Display no BLE support message
                showMessage(com.obbetia.connect.healthmanager.core.R.string.Ble_Not_Supported);
            }
        } else if (deviceName.equals("SPO55")) {

            // Check if the current device has Blue tooth Low Energy support
            if (getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {

                selectedDevice = deviceInfoListAdapter.getItem(position);
                // Decided from the global Constants.SPO55DeviceConfiguration, not the database.
                // The removal screen opens only when that object is present, trusted and not
                // marked deleted.
                selectedClass = ((Constants.SPO55DeviceConfiguration != null) && (Constants.SPO55DeviceConfiguration.isTrusted()) && (!Constants.SPO55DeviceConfiguration.isIsDeleted())) ? SPO55RemoveDeviceActivity.class : SPO55BluetoothActivation.class;

                isOpenDeviceScreenOnNo = true;
                showBluetoothAlertDialog();

            } else {
                // Display no BLE support message
                showMessage(com.obbetia.connect.healthmanager.core.R.string.Ble_Not_Supported);
            }
        } else if (deviceName.equals("SFT76")) {

            // Check if the current device has Blue tooth Low Energy support
            if (getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
                DeviceClientRelationship deviceClientRelationshipSFT76 = deviceDataHelper.getDeviceClientRelationshipForUserId(Constants.USER_ID, Enumeration.HealthForYouDeviceId.SFT76.getValue());
                selectedDevice = deviceInfoListAdapter.getItem(position);
                // No stored relationship for this user means the device is not paired yet, so
                // activation opens; otherwise the removal setting screen opens.
                selectedClass = (deviceClientRelationshipSFT76 == null) ? SFT76BluetoothActivation.class : SFT76RemoveDeviceSetting.class;

                isOpenDeviceScreenOnNo = true;
                showBluetoothAlertDialog();

            } else {
                // Display no BLE support message
                showMessage(com.obbetia.connect.healthmanager.core.R.string.Ble_Not_Supported);
            }
        } else if (deviceName.equals("SFT81")) {
            if (getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
                DeviceClientRelationship deviceClientRelationshipSFT81 = deviceDataHelper.getDeviceClientRelationshipForUserId(Constants.USER_ID, Enumeration.HealthForYouDeviceId.SFT81.getValue());
                selectedDevice = deviceInfoListAdapter.getItem(position);
                // Same rule as SFT76, applied to the SFT81 relationship.
                selectedClass = (deviceClientRelationshipSFT81 == null) ? SFT81BluetoothActivation.class : SFT81RemoveDeviceSetting.class;
                isOpenDeviceScreenOnNo = true;
                showBluetoothAlertDialog();
            } else {
                // Display no BLE support message
                showMessage(com.obbetia.connect.healthmanager.core.R.string.Ble_Not_Supported);
            }
        }
    }//startSelectedDevice

    private void addListHeader() {

        // The layout's root view must be an HFTextviewRobotoMedium for this cast to succeed.
        HFTextviewRobotoMedium headerView = (HFTextviewRobotoMedium) getActivity().getLayoutInflater().inflate(R.layout.fragment_my_devices_title, null, false);
        // add header view
        deviceListView.addHeaderView(headerView, null, false);
    }

    /**
     * Populate the section list to render the items in the tab
     */
    private void prepareSectionList() {
        // Create section title list to display in the tab
        sectionList = new ArrayList<String>();
        sectionList.add("   ");
        int j;
        // Devices already set up, used below only to decide which rows count as checked.
        List<Device> settingScreenDeviceList = deviceDataHelper.getSettingScreenDeviceData();
        deviceItemList = deviceDataHelper.getDeviceData();
        // Only the devices of the category chosen on MyDevicesCategoryFragment are listed.
        DeviceClasses deviceClass = getArguments() == null ? null : (DeviceClasses) getArguments().getSerializable("deviceClass");
        // Walks backwards so a removal never shifts an element that has not been visited. In a
        // list of three, removing index 2 leaves indices 1 and 0 in place for the next checks.
        for (int i = deviceItemList.size() - 1; deviceClass != null && i >= 0; i--) {
            if (deviceItemList.get(i).getDeviceClassId() != deviceClass.getDeviceClassId()) {
                deviceItemList.remove(i);
            }//if
        }//for
        // A device is checked if its name matches any set-up device, ignoring case. The inner loop
        // stops at the first match. Devices with no match keep whatever checked state the helper
        // returned.
        if (settingScreenDeviceList.size() > 0) {
            for (int i = 0; i < deviceItemList.size(); i++) {
                for (j = 0; j < settingScreenDeviceList.size(); j++) {
                    if (settingScreenDeviceList.get(j).getDeviceName().equalsIgnoreCase(deviceItemList.get(i).getDeviceName())) {
                        deviceItemList.get(i).setChecked(true);
                        break;
                    }//if
                }//for
            }//for
        } else {
            // With no set-up devices, every row is explicitly unchecked.
            for (int i = 0; i < deviceItemList.size(); i++) {
                deviceItemList.get(i).setChecked(false);
            }//for
        }//if

        // This second pass only turns rows on, so a row is checked if it matches either list.
        // Checked rows show an arrow in the adapter and unchecked rows show a plus.
        ArrayList<Device> activitySensorSelectedDeviceList = deviceDataHelper.showActivitySensorSelectedDevices();
        if (activitySensorSelectedDeviceList.size() > 0) {
            for (int i = 0; i < deviceItemList.size(); i++) {
                for (j = 0; j < activitySensorSelectedDeviceList.size(); j++) {
                    if (activitySensorSelectedDeviceList.get(j).getDeviceName().equalsIgnoreCase(deviceItemList.get(i).getDeviceName())) {
                        deviceItemList.get(i).setChecked(true);
                        break;
                    }//if
                }//for
            }//for
        }//if
    }//prepareSectionList

    /**
     * Dynamically show the corresponding error messages as AlertDialog
     *
     * @param errorId - It indicates the resource id of the string
     */
    private void showMessage(int errorId) {

        // Create an alert dialog
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());

        // Set dialog title
        alertDialogBuilder.setTitle(com.obbetia.connect.healthmanager.core.R.string.Alert_Header);
        // Set dialog message
        alertDialogBuilder
                .setMessage(errorId)
                .setPositiveButton(com.obbetia.connect.healthmanager.core.R.string.Btn_Ok, new DialogInterface.OnClickListener() {
                    // The OK button only closes the dialog; no further step runs.
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }//onClick
                });
        // Create alert dialog
        AlertDialog alertDialog = alertDialogBuilder.create();

        // Show it
        alertDialog.show();
        // Lets the list take taps again, because this dialog ends the current device flow. The
        // dialog is local and is not stored in the alertDialog field.
        isClickedDevice = false;
    }//showMessage


    /**
     * Builds no dialog itself. If the Bluetooth adapter is on, it continues with
     * checkLocationPermissions(false). Otherwise it asks the system to turn Bluetooth on through
     * the host TabbedActivity, and the answer arrives in onActivityResult under ENABLE_BLUETOOTH.
     */
    private void showBluetoothAlertDialog() {
        // Check for the version 4.3 since BLE support is available from that version
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            // Get the reference of the default adapter
            final BluetoothAdapter bluetoothAdapter = ((BluetoothManager) getActivity().getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
            // Continue only if the adapter exists and bluetooth is enabled, otherwise ask to enable it
            if (bluetoothAdapter != null && bluetoothAdapter.isEnabled()) {
                // Check location permission is required and granted or not.
                checkLocationPermissions(false);
            } else {
                // Set before the enable request, and set again when its result arrives.
                Constants.isBluetoothOpenedRecently = true;
                Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                ((TabbedActivity) getActivity()).checkAskActivityForResult(this, enableBtIntent, RequestIdentifier.ENABLE_BLUETOOTH);
                // Reset here so that, if the user declines, the list still accepts the next tap.
                isClickedDevice = false;
            }//if
        }//if
    }//showBluetoothAlertDialog

    /**
     * Continues to the screen only when location access is granted (on API 23 and above) and
     * location services are on. Otherwise a per-user flag picks the path. The first time, the
     * in-app location permission screen opens. Later attempts get the system permission request or
     * the location settings alert.
     */
    private void checkLocationPermissions(boolean isFromOnActivityResultCall) {
        gps = new GPSTracker(getActivity());
        // If check for the android version 6.0 since run-time permissions are enabled from that version
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Check permission is required and granted or not.
            int locationPermission = getActivity().checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION);
            Log.d(TAG, "check location permission status : " + locationPermission);
            if (locationPermission == PackageManager.PERMISSION_GRANTED) {
                if (gps.canGetLocation()) {
                    checkAndRedirectToSelectedClassIntent(isFromOnActivityResultCall);
                } else {
                    // The key includes the user id; for user 7 it is
                    // "needToShowLocationPermissionForUser_7". A missing key reads as true, so
                    // each user sees the permission screen only once.
                    if (sharedPreferences.getBoolean("needToShowLocationPermissionForUser_" + Constants.USER_ID, true)) {
                        // commit writes synchronously, so the flag is already stored before the
                        // permission screen opens.
                        sharedPreferences.edit().putBoolean("needToShowLocationPermissionForUser_" + Constants.USER_ID, false).commit();
                        isClickedDevice = false;
                        openLocationPermissionScreen();
                    } else {
                        isClickedDevice = false;
                        showLocationServiceAlert(this);
                    }
                }
            } else {
                if (sharedPreferences.getBoolean("needToShowLocationPermissionForUser_" + Constants.USER_ID, true)) {
                    sharedPreferences.edit().putBoolean("needToShowLocationPermissionForUser_" + Constants.USER_ID, false).commit();
                    openLocationPermissionScreen();
                } else {
                    isClickedDevice = false;
                    // The helper receives the device, class and origin so the request can continue
                    // with the same screen.
                    Utilities.requestLocationPermission(this, getActivity(), selectedDevice, selectedClass, from);
                }
            }
        } else {
            // Below API 23 there is no runtime permission to check; only whether location services
            // are on.
            isClickedDevice = false;
            if (gps.canGetLocation()) {
                checkAndRedirectToSelectedClassIntent(isFromOnActivityResultCall);
            } else {
                if (sharedPreferences.getBoolean("needToShowLocationPermissionForUser_" + Constants.USER_ID, true)) {
                    sharedPreferences.edit().putBoolean("needToShowLocationPermissionForUser_" + Constants.USER_ID, false).commit();
                    openLocationPermissionScreen();
                } else {
                    showLocationServiceAlert(this);
                }
            }
        }
    }

    /**
     * Passes "needToScan" true along with the tapped device and origin. The same bundle is set as
     * the fragment's arguments and also handed to pushFrg.
     */
    private void openActivitySensorRemoveDevice() {
        if (activitySensorRemoveDeviceFragment == null) {
            activitySensorRemoveDeviceFragment = new ActivitySensorRemoveDeviceFragment();
        }//if
        Bundle bundle = new Bundle();
        bundle.putBoolean("needToScan", true);
        bundle.putSerializable("device", selectedDevice);
        bundle.putInt("From", from);
        activitySensorRemoveDeviceFragment.setArguments(bundle);
        isClickedDevice = false;
        ((HFYAppCompatActivity) getActivity()).pushFrg(activitySensorRemoveDeviceFragment, bundle);
    }//openActivitySensorRemoveDevice

    /**
     * Requires selectedDevice to be set, which startSelectedDevice does before this flow can reach
     * here.
     */
    private void openLocationPermissionScreen() {
        LocationPermissionFragment locationPermissionFragment;
        // For the three scale names, the permission screen gets a callback. Its onNext starts the
        // scale flow directly and then removes the permission fragment.
        if ((selectedDevice.getDeviceName().equalsIgnoreCase("SBF75")) || (selectedDevice.getDeviceName().equalsIgnoreCase("SBF76")) || (selectedDevice.getDeviceName().equalsIgnoreCase("SBF77"))) {
            locationPermissionFragment = LocationPermissionFragment.getInstance(new LocationPermissionFragment.LocationPermissionLocationPermissionFragmentInterface() {
                @Override
                public void onNext() {
                    scanAndConnectSBF75Scale(selectedDevice.getDeviceName());
                    ((HFYAppCompatActivity) getActivity()).removeFrgOnly(LocationPermissionFragment.class.getSimpleName());
                }// onNext
            });
        } else {
            // Other devices get a plain permission fragment, which receives "selectedClass" in its
            // arguments.
            locationPermissionFragment = new LocationPermissionFragment();
        }//if
        Bundle bundle = new Bundle();
        bundle.putSerializable("selectedClass", selectedClass);
        bundle.putSerializable("device", selectedDevice);
        bundle.putInt("From", from);
        locationPermissionFragment.setArguments(bundle);
        isClickedDevice = false;
        ((HFYAppCompatActivity) getActivity()).pushFrg(locationPermissionFragment, bundle);
    }//openLocationPermissionScreen

    /**
     * Results arrive here for the Bluetooth and NFC requests and for every screen started with
     * request code 1031.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case RequestIdentifier.ENABLE_BLUETOOTH:
                Constants.isBluetoothOpenedRecently = true;
                // Passing true makes redirectToClass defer the remove-sensor fragment to onResume,
                // which runs after this callback.
                if (resultCode == Activity.RESULT_OK) { // RESULT_OK = -1
                    // Check location permission is required and granted or not.
                    checkLocationPermissions(true);
                }//if
                break;
            case RequestIdentifier.ENABLE_NFC:
                Constants.isNfcOpenedRecently = true;
                break;

            // 1031 is the request code used by redirectToClass and scanAndConnectSBF75Scale. A
            // RESULT_DEVICE_DISCONNECT result shows the lost-connection popup once, clearing the
            // shared flag first.
            case 1031:
                if (resultCode == RequestIdentifier.RESULT_DEVICE_DISCONNECT) {
                    if (BaseActivity.requireToShowBleDeviceDisconnectMessage) {
                        BaseActivity.requireToShowBleDeviceDisconnectMessage = false;
                        ((BaseFragmentActivity) getActivity()).showLostConnectionPopup();
                    }//if
                }//if
                break;


        }//switch
    }//onActivityResult

    /**
     * Closes the stored dialog, if any, before moving on.
     */
    private void checkAndRedirectToSelectedClassIntent(boolean isFromOnActivityResultCall) {
        if (alertDialog != null) {
            alertDialog.dismiss();
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Applies only on API 23 and above and only to the four activity sensor ids. It
            // triggers when Utilities reports the call/text permission is still needed and the
            // per-user flag for that prompt has not been cleared yet.
            if ((selectedDevice != null) && ((selectedDevice.getDeviceId() == Enumeration.HealthForYouDeviceId.SAS80.getValue()) || (selectedDevice.getDeviceId() == Enumeration.HealthForYouDeviceId.SAS82.getValue()) || (selectedDevice.getDeviceId() == Enumeration.HealthForYouDeviceId.SAS87.getValue()) || (selectedDevice.getDeviceId() == Enumeration.HealthForYouDeviceId.SAS88.getValue())) && (Utilities.needToAskForCallReadTextPermission(getActivity())) && (sharedPreferences.getBoolean("needToShowCallTextPermissionForUser_" + Constants.USER_ID, true))) {
                // Cleared before the screen opens, so each user is routed to the call/text
                // permission screen only once; after that the flow goes straight to
                // redirectToClass.
                sharedPreferences.edit().putBoolean("needToShowCallTextPermissionForUser_" + Constants.USER_ID, false).commit();
                isClickedDevice = false;
                // Hands the selected class, device and origin to the permission screen and stops
                // here, so redirectToClass is not called.
                Utilities.openCallReadTextPermission(getActivity(), selectedClass, selectedDevice, from, false);
                return;
            }//if
        }//if
        redirectToClass(isFromOnActivityResultCall);
    }// checkAndRedirectToSelectedClassIntent

    /**
     * Scale names ignore selectedClass and start the scale flow. The remove-sensor class opens as
     * a fragment rather than an activity. Every other class starts as an activity with the
     * "device" and "From" extras.
     */
    private void redirectToClass(boolean isFromOnActivityResultCall) {
        if (selectedDevice.getDeviceName().equalsIgnoreCase("SBF75")) {
            scanAndConnectSBF75Scale("SBF75");
        } else if (selectedDevice.getDeviceName().equalsIgnoreCase("SBF76")) {
            scanAndConnectSBF75Scale("SBF76");
        } else if (selectedDevice.getDeviceName().equalsIgnoreCase("SBF77")) {
            scanAndConnectSBF75Scale("SBF77");
        } else {
            if (selectedClass.equals(SAS80RemoveDeviceActivity.class)) {
                if (isFromOnActivityResultCall) {
                    // When called from onActivityResult, only the flag is set, and onResume
                    // performs the push.
                    isRequireToOpenFrg = true;
                } else {
                    openActivitySensorRemoveDevice();
                }
            } else {
                Intent intent = new Intent(getActivity(), selectedClass);
                intent.putExtra("device", selectedDevice);
                intent.putExtra("From", from);
                isClickedDevice = false;
                // Request code 1031 routes this screen's result to the disconnect check in
                // onActivityResult.
                startActivityForResult(intent, 1031);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // A pending remove-sensor push takes priority, and in that case the list is not rebuilt.
        if (isRequireToOpenFrg) {
            isRequireToOpenFrg = false;
            openActivitySensorRemoveDevice();
        } else {
            // Clears the old list, which empties the current adapter, before prepareSectionList
            // assigns a fresh list and a new adapter is set.
            deviceItemList.clear();
            prepareSectionList();
            deviceInfoListAdapter = new CustomAdapter(deviceItemList, getActivity());
            deviceListView.setAdapter(deviceInfoListAdapter);
            deviceInfoListAdapter.notifyDataSetChanged();
            if (Constants.isConnectionLostSBF75) {
                if (getActivity() != null) {
                    // The global flag is cleared only when showLostConnectionPopup returns true,
                    // so the popup is tried again on a later resume.
                    if (((BaseFragmentActivity) getActivity()).showLostConnectionPopup()) {
                        Constants.isConnectionLostSBF75 = false;
                    }
                }
            }
            // Shows the lost-connection popup once for any disconnect reported while this screen
            // was not in front.
            if (BaseActivity.requireToShowBleDeviceDisconnectMessage) {
                BaseActivity.requireToShowBleDeviceDisconnectMessage = false;
                ((BaseFragmentActivity) getActivity()).showLostConnectionPopup();
            }//if
        }
    }//onResume

    /**
     * Stores the given fragment in the host TabbedActivity's frgForActivityForResult, then shows a
     * dialog that cannot be cancelled by tapping outside. Allow opens the system location
     * settings; Deny just closes the dialog.
     */
    public void showLocationServiceAlert(Fragment frgForActivityForResult) {
        if (frgForActivityForResult != null && getActivity() instanceof TabbedActivity) {
            ((TabbedActivity) getActivity()).frgForActivityForResult = frgForActivityForResult;
        }//if
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getActivity().getResources().getString(com.obbetia.connect.healthmanager.core.R.string.Alert_Header));
        builder.setMessage(getActivity().getString(R.string.request_location_permission_message));
        builder.setCancelable(false);
        builder.setPositiveButton(getActivity().getString(R.string.request_location_permission_allow), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                getActivity().startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
            }
        });
        builder.setNegativeButton(getActivity().getString(R.string.request_location_permission_deny), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builder.show();
    }//showLocationServiceAlert

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The four display-settings flags are global. They are cleared when this view goes away,
        // unless Constants.isGotoActivity is set.
        if (!Constants.isGotoActivity) {
            Constants.isFromSAS80DisplaySettings = false;
            Constants.isFromSAS82DisplaySettings = false;
            Constants.isFromSAS87DisplaySettings = false;
            Constants.isFromSAS88DisplaySettings = false;
        }//if
    }//onDestroyView

    /**
     * To disconnet device
     */
    private void disconnetDevice() {
        // Writes a detail log entry before the disconnect request.
        BleUtilities.writeDetailLogs(getActivity(), "Detailed Logs : ", "disconnetDevice", 1, true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            // Starts ScannerService with "disconnectService" true; the service handles the actual
            // disconnect. Below API 18 it only logs.
            Intent serviceIntent = new Intent(getActivity(), ScannerService.class);
            serviceIntent.putExtra("disconnectService", true);
            getActivity().startService(serviceIntent);
        } else {
            Log.d(TAG, "Your android version is below JELLY_BEAN_MR2 : Api 18");
            log.debug("Your android version is below JELLY_BEAN_MR2 : Api 18");
        }
    }//disconnetDevice()


    /**
     * Same as disconnetDevice, but the request goes to ScannerServiceSAS82.
     */
    private void disconnetDeviceSAS82() {
        BleUtilities.writeDetailLogs(getActivity(), "Detailed Logs : ", "disconnetDevice", 1, true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            Intent serviceIntent = new Intent(getActivity(), ScannerServiceSAS82.class);
            serviceIntent.putExtra("disconnectService", true);
            getActivity().startService(serviceIntent);
        } else {
            Log.d(TAG, "Your android version is below JELLY_BEAN_MR2 : Api 18");
            log.debug("Your android version is below JELLY_BEAN_MR2 : Api 18");
        }
    }//disconnetDeviceSAS82()

    /**
     * Same as disconnetDevice, but the request goes to ScannerServiceSAS87.
     */
    private void disconnetDeviceSAS87() {
        BleUtilities.writeDetailLogs(getActivity(), "Detailed Logs : ", "disconnetDevice", 1, true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            Intent serviceIntent = new Intent(getActivity(), ScannerServiceSAS87.class);
            serviceIntent.putExtra("disconnectService", true);
            getActivity().startService(serviceIntent);
        } else {
            Log.d(TAG, "Your android version is below JELLY_BEAN_MR2 : Api 18");
            log.debug("Your android version is below JELLY_BEAN_MR2 : Api 18");
        }
    }//disconnetDeviceSAS87()

    /**
     * Same as disconnetDevice, but the request goes to ScannerServiceSAS88.
     */
    private void disconnetDeviceSAS88() {
        BleUtilities.writeDetailLogs(getActivity(), "Detailed Logs : ", "disconnetDevice", 1, true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            Intent serviceIntent = new Intent(getActivity(), ScannerServiceSAS88.class);
            serviceIntent.putExtra("disconnectService", true);
            getActivity().startService(serviceIntent);
        } else {
            Log.d(TAG, "Your android version is below JELLY_BEAN_MR2 : Api 18");
            log.debug("Your android version is below JELLY_BEAN_MR2 : Api 18");
        }
    }//disconnetDeviceSAS88()

    /**
     * Any name other than "SBF75" or "SBF76" maps to SBF77. For example, "sbf76" matches SBF76,
     * because the comparison ignores case.
     */
    private void scanAndConnectSBF75Scale(String deviceName) {
        Intent intent;
        Enumeration.HealthForYouDeviceId healthForYouDeviceId;
        if (deviceName.equalsIgnoreCase("SBF75")) {
            healthForYouDeviceId = Enumeration.HealthForYouDeviceId.SBF75;
        } else if (deviceName.equalsIgnoreCase("SBF76")) {
            healthForYouDeviceId = Enumeration.HealthForYouDeviceId.SBF76;
        } else {
            healthForYouDeviceId = Enumeration.HealthForYouDeviceId.SBF77;
        }//if

        // Stores the chosen id and its stored relationship in the global Constants fields,
        // replacing whatever scale was chosen before.
        Constants.currentDeviceId = healthForYouDeviceId.getValue();
        Constants.BF800DeviceConfiguration = deviceDataHelper.getDeviceClientRelationshipForUserId(Constants.USER_ID, Constants.currentDeviceId);
        // A trusted stored relationship means the scale is paired, so the settings screen opens;
        // otherwise the setup instructions open.
        if (Constants.BF800DeviceConfiguration != null && Constants.BF800DeviceConfiguration.isTrusted()) {
            intent = new Intent(getActivity(), ScaleSettingsScreenActivity.class);
        } else {
            intent = new Intent(getActivity(), ScaleInstructionActivity.class);
        }//if
        intent.putExtra("DeviceName", deviceName);
        isClickedDevice = false;
        // The "DeviceName" extra carries the name exactly as passed in.
        startActivityForResult(intent, 1031);

    }//scanAndConnectSBF75Scale

    /**
     * Turns each Device into a row showing its name, an arrow if it is checked or a plus if not,
     * and a picture chosen by name, ignoring case.
     */
    public class CustomAdapter extends ArrayAdapter<Device> implements View.OnClickListener {

        Context mContext;

        public CustomAdapter(ArrayList<Device> data, Activity context) {
            super(context, R.layout.device_list_item, data);
            this.mContext = context;

        }//CustomAdapter

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Reuses the recycled row when the ListView supplies one and inflates a new row only
            // when there is none.
            View rowView = convertView;

            Device device = getItem(position);

            if (rowView == null) {
                rowView = LayoutInflater.from(getContext()).inflate(R.layout.device_list_item, parent, false);
            }//if

            TextView textView = (TextView) rowView.findViewById(R.id.txtDeviceName);
            ImageView arrowImage = (ImageView) rowView.findViewById(R.id.imgDevice);
            ImageView deviceImage = (ImageView) rowView.findViewById(R.id.deviceImage);

            textView.setText(device.getDeviceName());

            if (device.isChecked()) {
                arrowImage.setImageResource(R.drawable.icon_rightarrow_blue);
            } else {
                arrowImage.setImageResource(R.drawable.icon_plus_blue);
            }

            // Pictures are looked up by device name, with an explicit image set for each listed
            // device name.
            if (device.getDeviceName().equalsIgnoreCase("SPO55")) {
                deviceImage.setImageResource(R.drawable.my_device_spo55);
            } else if (device.getDeviceName().equalsIgnoreCase("SFT76")) {
                deviceImage.setImageResource(R.drawable.sft76_new);
            } else if (device.getDeviceName().equalsIgnoreCase("SBM67")) {
                deviceImage.setImageResource(R.drawable.sbm67_new);
            } else if (device.getDeviceName().equalsIgnoreCase("SBM69")) {
                deviceImage.setImageResource(R.drawable.sbm69_new);
            } else if (device.getDeviceName().equalsIgnoreCase("SBM68")) {
                deviceImage.setImageResource(R.drawable.sbm68_new);
            } else if (device.getDeviceName().equalsIgnoreCase("SBF75")) {
                deviceImage.setImageResource(R.drawable.sbf75_new);
            } else if (device.getDeviceName().equalsIgnoreCase("SAS80")) {
                deviceImage.setImageResource(R.drawable.sas80_new);
            } else if (device.getDeviceName().equalsIgnoreCase("SAS82")) {
                deviceImage.setImageResource(R.drawable.sas82_new);
            } else if (device.getDeviceName().equalsIgnoreCase("SAS87")) {
                deviceImage.setImageResource(R.drawable.sas82_new);
            } else if (device.getDeviceName().equalsIgnoreCase("SAS88")) {
                deviceImage.setImageResource(R.drawable.device_sas88);
            } else if (device.getDeviceName().equalsIgnoreCase("SBF76")) {
                deviceImage.setImageResource(R.drawable.sbf76_new);
            } else if (device.getDeviceName().equalsIgnoreCase("SFT81")) {
                deviceImage.setImageResource(R.drawable.device_sft81);
            } else if (device.getDeviceName().equalsIgnoreCase("SBF77")) {
                deviceImage.setImageResource(R.drawable.my_device_sbf77);
            }
            return rowView;
        }//getView

        @Override
        public void onClick(View v) {

        }//onClick
    }//CustomAdapter
}
