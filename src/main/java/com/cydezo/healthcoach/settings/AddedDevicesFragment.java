/*
 * Shows the user's added health devices in a list and, when a row is tapped, checks Bluetooth,
 * location and (for the SAS8x ids) call/text permissions before opening that device's settings,
 * add or removal screen. A background task reads two device maps from DeviceDataHelper and
 * flattens them, in a fixed model order, into addedDeviceArray, which the adapter displays. The
 * flag isRequiredToShowDevice chooses between the list and the empty view. A tap stores
 * selectedDevice and selectedClass, and every later step in the chain reads those shared fields,
 * so they must be set before showBluetoothAlertDialog runs. For the scale models the file also
 * holds a scan-and-connect path driven by BleApi events, delayed timeouts on mHandler and two
 * progress dialogs.
 */
package com.cydezo.healthcoach.settings;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.obbetia.connect.healthmanager.core.json.ASDeviceSettings;
import com.obbetia.connect.healthmanager.core.json.Device;
import com.obbetia.connect.healthmanager.core.json.DeviceClientRelationship;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.core.util.RequestIdentifier;
import com.obbetia.connect.healthmanager.core.util.Enumeration;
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
import com.dalnenor.bleapi.events.BF800ConnectionCompleted;
import com.dalnenor.bleapi.events.Bf800DeviceDisconnected;
import com.dalnenor.bleapi.events.DeviceDisconnected;
import com.dalnenor.bleapi.events.SBF70ScaleFound;
import com.dalnenor.bleapi.events.ScaleDeviceFound;
import com.dalnenor.bleapi.exceptions.BleNotEnableException;
import com.dalnenor.bleapi.exceptions.BleNotSupportedException;
import com.cydezo.TabbedActivity;
import com.cydezo.healthcoach.bloodpressuredevice.SBM6xRemoveDeviceSetting;
import com.cydezo.healthcoach.navigation.MyDevicesFragment;
import com.cydezo.healthcoach.po60.SPO55RemoveDeviceActivity;
import com.cydezo.healthcoach.sas80.ActivitySensorRemoveDeviceFragment;
import com.cydezo.healthcoach.sas80.AddActivitySensroSAS8x;
import com.cydezo.healthcoach.sas80.SAS80RemoveDeviceActivity;
import com.cydezo.healthcoach.sas80.SAS8xDisplaySettings;
import com.cydezo.healthcoach.scale.BF800ScannedDeviceInfo;
import com.cydezo.healthcoach.scale.Bf800PairingScaleSelectionList;
import com.cydezo.healthcoach.scale.Bf800SelectedScaleSettings;
import com.cydezo.healthcoach.scale.ScaleSettingsScreenActivity;
import com.cydezo.healthcoach.settings.adapter.SelectedDeviceListAdapter;
import com.cydezo.healthcoach.temperature.SFT76RemoveDeviceSetting;
import com.cydezo.healthcoach.temperature.SFT81RemoveDeviceSetting;
import com.cydezo.util.BaseActivity;
import com.cydezo.util.BaseFragment;
import com.cydezo.util.BaseFragmentActivity;
import com.cydezo.util.BleApi;
import com.cydezo.util.GIFHorizontalProgressDialog;
import com.cydezo.util.GPSTracker;
import com.cydezo.util.HFYAppCompatActivity;
import com.cydezo.util.LocationPermissionFragment;
import com.cydezo.util.Utilities;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

/**
 * Fragment listing the devices added by the user
 */
public class AddedDevicesFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Written to only by the four disconnect helpers, on their branch for API levels below 18.
     */
    private final Logger log = LoggerFactory.getLogger("api_log");

    /**
     * Used as the logcat tag and as the fragment tag when the connection progress dialog is shown.
     */
    private String TAG = AddedDevicesFragment.class.getSimpleName();

    /**
     * Each loadData call replaces this task, so only the most recent load can be cancelled by
     * onDestroyView.
     */
    private AddedDevicesFragment.FetchDataAsyncTask fetchDataAsyncTask;

    /**
     * Stays null when BleApi.getInstance throws in onViewCreated. Most uses check for null, so the
     * list still works without Bluetooth.
     */
    private BleApi mBleApi = null;

    /**
     * The same list object is handed to the adapter in onViewCreated. It is refilled in place, on
     * the main thread only, in onPostExecute, and is never reassigned.
     */
    private ArrayList<Device> addedDeviceArray;

    private DeviceDataHelper deviceDataHelper;

    private ListView addedDevicelist;

    /**
     * Backed by addedDeviceArray. Its positions match the list's indexes, which lets onItemClick
     * use one position for both.
     */
    private SelectedDeviceListAdapter deviceCategoryListAdapter;

    private FragmentTransaction fragmentTransaction;

    /**
     * Created on first use and then reused, getting new arguments each time the removal screen is
     * opened.
     */
    private ActivitySensorRemoveDeviceFragment activitySensorRemoveDeviceFragment;

    /**
     * Set by processSelectedDevice from the tapped row. The permission checks, redirectToClass,
     * openLocationPermissionScreen and the scale scan all read it.
     */
    private Device selectedDevice = null;

    /**
     * Target screen chosen per model in processSelectedDevice. It is passed on to the permission
     * helpers and, for non-scale devices, used as the Intent class in redirectToClass.
     */
    private Class<?> selectedClass = null;

    /**
     * Set to true for the SBM6x, SPO55, SFT76 and SFT81 rows and to false for all other rows.
     */
    private boolean isOpenDeviceScreenOnNo = false;

    private SettingsDataHelper settingsDataHelper;

    /**
     * The "ConnectionPreferences" file, holding per-user one-time flags that decide whether the
     * location or call/text permission screen has already been shown.
     */
    private SharedPreferences sharedPreferences = null;

    /**
     * Created on the main thread in onViewCreated, so every delayed runnable posted here runs on
     * the main thread and may touch views and dialogs.
     */
    private Handler mHandler;

    /**
     * The int "From" extra of the host activity's intent, 0 when absent. It is forwarded unchanged
     * to every screen this fragment opens.
     */
    private int from = 0;

    /**
     * llAddDevice is the "add device" tap target. llNoDeviceAdded is the empty view that
     * setDeviceList shows instead of the list.
     */
    private LinearLayout llAddDevice, llNoDeviceAdded;
    /**
     * Replaced by a new tracker on every call to checkLocationPermissions.
     */
    public GPSTracker gps;

    /**
     * Written by addedDevice on the background thread and read by setDeviceList in onPostExecute.
     * It is true when either device map has entries.
     */
    boolean isRequiredToShowDevice;

    //These dialog is used for bf800 ble device search
    private CustomProgressDialog progressDialogScaleSearching = null;
    /**
     * True while the "scale not found" alert is on screen. While it is true, the searching dialog
     * and the timeout's alert are not shown again, so the two dialogs never stack.
     */
    private boolean isAlertDialogVisible = false;
    /**
     * In-range scales matching the selected device id, rebuilt on each SBF70ScaleFound event. An
     * empty list is what triggers the not-found alert and the repeated search.
     */
    ArrayList<DeviceClientRelationship> allDevicesForSelectedCategory = new ArrayList<>();
    /**
     * One entry per Bluetooth address seen during scanning. A repeat sighting updates the existing
     * entry instead of adding a new one.
     */
    private List<BF800ScannedDeviceInfo> scannedDeviceInfo = new ArrayList<>();
    /**
     * Udid of the scale most recently passed to forceConnect.
     */
    private String lastUdid = "";


    /**
     * Connection progress dialog. It is shown after forceConnect and hidden on connection
     * completion, on BF800 disconnect or after the 60 s timeout.
     */
    private GIFHorizontalProgressDialog progressDialog = null;

    /**
     * Inflates without attaching, because the fragment manager attaches the returned view to the
     * container itself.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frg_added_devices, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        addedDevicelist = (ListView) view.findViewById(R.id.addDeviceCategorylist);
        llAddDevice = (LinearLayout) view.findViewById(R.id.llAddDevice);
        llNoDeviceAdded = (LinearLayout) view.findViewById(R.id.llNoDeviceAdded);

        addedDevicelist.setOnItemClickListener(this);
        llAddDevice.setOnClickListener(this);

        // Both helpers are bound to the host activity, so they are rebuilt each time the view is
        // recreated.
        deviceDataHelper = new DeviceDataHelper(getActivity());
        settingsDataHelper = new SettingsDataHelper(getActivity());

        // The adapter receives this exact list instance. Later clear/addAll calls on it become
        // visible through notifyDataSetChanged, without a new adapter.
        addedDeviceArray = new ArrayList<Device>();
        // Handler() with no arguments binds to the looper of the calling thread, which here is the
        // main thread.
        mHandler = new Handler();

        sharedPreferences = getActivity().getSharedPreferences("ConnectionPreferences", Context.MODE_PRIVATE);
        // The host must be a TabbedActivity; any other host makes this cast throw
        // ClassCastException.
        deviceCategoryListAdapter = new SelectedDeviceListAdapter(addedDeviceArray, (TabbedActivity) getActivity());
        addedDevicelist.setAdapter(deviceCategoryListAdapter);


        //Get scan option
        Bundle args = getActivity().getIntent().getExtras();
        // The "From" value is read from the activity's intent, not from this fragment's arguments.
        if (args != null) {
            if (args.containsKey("From")) {
                from = args.getInt("From");
            }
        }

        //initalize BLE API
        try {
            // getInstance may throw when Bluetooth is off or BLE is unsupported. Both cases are
            // only logged and leave mBleApi null, so the device list still loads.
            mBleApi = BleApi.getInstance((TabbedActivity) getActivity());
        } catch (BleNotEnableException e) {
            Log.e(TAG, "Error: " + e);
        } catch (BleNotSupportedException e) {
            Log.e(TAG, "Error: " + e);
        }

        // The toolbar is restyled after the view exists, because it lives in the activity and is
        // shared with other screens.
        displayToolbar();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Drops any connection or scan left over from another screen before this list is shown.
        if (mBleApi != null) {
            mBleApi.forceDisconnect();
            mBleApi.stopScanning();
        }

        // Reset on every resume, so the user list must be received again after returning here.
        BleApi.IsUserListReceived = false;
        if (mBleApi != null) {

            // After a one-second delay, the cached scale list is cleared and the trusted list
            // rebuilt. This runnable is not removed in onPause.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    BleApi.allScaleList.clear();
                    mBleApi.updateTrustedList();
                }
            }, 1000);

            mBleApi.forceDisconnect();
            // Pairs with unRegisterForNotifications in onPause, so the @Subscribe handlers below
            // are registered only while the fragment is resumed.
            mBleApi.registerForNotifications(this);
        }

        //Load data
        loadData();

        // The flag is cleared only if the popup was actually shown. If not, the popup is tried
        // again on the next resume.
        if (Constants.isConnectionLostSBF75 && getActivity() != null) {
            boolean isShown = ((BaseFragmentActivity) getActivity()).showLostConnectionPopup();
            if (isShown) {
                Constants.isConnectionLostSBF75 = false;
            }
        }

        //Show Lost Device connection message here & invite device for reconnect
        if (BaseActivity.requireToShowBleDeviceDisconnectMessage) {

            // Unlike the flag above, this one is cleared before the popup and whatever
            // showLostConnectionPopup returns, so the message is attempted only once.
            BaseActivity.requireToShowBleDeviceDisconnectMessage = false;
            ((BaseFragmentActivity) getActivity()).showLostConnectionPopup();
        }

        //Reset POPUP: SAS88
        if (Constants.isResetDeviceSAS88) {
            // showAlertDialog consumes this flag, so the SAS88 reset notice appears on only one
            // resume.
            showAlertDialog();
        }
    }


    /**
     * Clears the global SAS88 reset flag first and then shows a one-button notice. Clearing it
     * here keeps the next onResume from showing the notice again.
     */
    private void showAlertDialog() {

        //Reset: for SAS88 only
        Constants.isResetDeviceSAS88 = false;


        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getResources().getString(com.obbetia.connect.healthmanager.core.R.string.Alert_Header));
        builder.setMessage(getResources().getString(R.string.sas8x_sas88_reset_device_msg));
        builder.setNeutralButton(getResources().getString(com.obbetia.connect.healthmanager.core.R.string.Btn_Ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }


    /**
     * displayToolbar toolbar will be displayed in health coach screen.
     */

    private void displayToolbar() {

        // Takes the activity's toolbar, installs it as the action bar, and hides the info,
        // initials and profile views so only the left-aligned title and the back arrow remain.
        Toolbar toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
        toolbar.setBackgroundColor(getResources().getColor(com.obbetia.connect.healthmanager.core.R.color.white));
        ((TabbedActivity) getActivity()).setSupportActionBar(toolbar);
        ImageView ivInfo = (ImageView) toolbar.findViewById(R.id.ivInfo);
        ivInfo.setVisibility(View.GONE);

        TextView toolbarText = (TextView) toolbar.findViewById(R.id.toolbar_title);
        toolbarText.setText(getResources().getString(com.obbetia.connect.healthmanager.core.R.string.Settings_lbl_DevicesHeader));
        toolbarText.setTextColor(getResources().getColor(R.color.toolbar_title_color));
        toolbarText.setGravity(Gravity.START);

        TextView initial = (TextView) toolbar.findViewById(R.id.initials);
        initial.setVisibility(View.GONE);

        ImageView imgProfile = (ImageView) toolbar.findViewById(R.id.ibProfile);
        imgProfile.setVisibility(View.GONE);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click can arrive after the fragment is detached, and getActivity() then
                // returns null.
                if (getActivity() == null)
                    return;
                getActivity().onBackPressed();
            }
        });
        // requireNonNull makes the screen fail at once if setSupportActionBar left no action bar
        // to put the back arrow on.
        Objects.requireNonNull(((TabbedActivity) getActivity()).getSupportActionBar()).setHomeAsUpIndicator(R.drawable.ic_keyboard_arrow_left_black);

        // SYSTEM_UI_FLAG_LIGHT_STATUS_BAR asks for dark status-bar icons, which stay readable on
        // the white toolbar color set above.
        setStatusBarWhite(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);

    }

    /**
     * This method loads the data of my devices asynchronously
     */
    public void loadData() {
        // An AsyncTask can be executed only once, so every load creates a new one.
        // THREAD_POOL_EXECUTOR runs it beside other AsyncTasks instead of queuing it behind them
        // on the serial default.
        fetchDataAsyncTask = new AddedDevicesFragment.FetchDataAsyncTask();
        fetchDataAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Only the llAddDevice view is handled. Before MyDevicesFragment is pushed, the scale transfer
     * mode is reset to 0 (startScaleConnectFlow sets it to 1) and any BLE link is dropped.
     */
    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        if (viewId == R.id.llAddDevice) {
            Fragment contentFrg = new MyDevicesFragment();
            if (!contentFrg.isAdded()) {
                if (mBleApi != null) {
                    mBleApi.setScaleDataTransferMode(0);
                    mBleApi.forceDisconnect();
                }
                ((HFYAppCompatActivity) getActivity()).pushFrg(contentFrg);
            }
        }

    }

    /**
     * Stops scanning and unregisters from BleApi events, then removes both dialog timeouts so none
     * fires while the fragment is paused.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (mBleApi != null) {
            mBleApi.stopScanning();
            mBleApi.unRegisterForNotifications(this);
        }

        mHandler.removeCallbacks(hideProgressBarOnRequestTimeOut);
        mHandler.removeCallbacks(hideScaleSearchProgressDialogOnRequestTimeOut);
    }

    /**
     * This cleans the fetch data task
     */
    @Override
    public void onDestroyView() {
        // Only a task still RUNNING is cancelled. A cancelled AsyncTask skips onPostExecute, so
        // the destroyed views are not touched.
        if (fetchDataAsyncTask != null && fetchDataAsyncTask.getStatus() == AsyncTask.Status.RUNNING) {
            fetchDataAsyncTask.cancel(true);
        }
        super.onDestroyView();
    }

    /**
     * this the task for fetching data in background
     */
    private class FetchDataAsyncTask extends AsyncTask<Boolean, Void, ArrayList<Device>> {

        /**
         * Runs addedDevice off the main thread. No parameters are passed, so the Boolean varargs
         * are empty.
         */
        @Override
        protected ArrayList<Device> doInBackground(Boolean... booleans) {
            return addedDevice();
        }

        /**
         * Runs on the main thread. Contents are replaced rather than the list object because the
         * adapter holds that reference. The list-or-empty view is chosen before the adapter is
         * notified.
         */
        @Override
        protected void onPostExecute(ArrayList<Device> deviceCategoriesArray) {
            addedDeviceArray.clear();
            addedDeviceArray.addAll(deviceCategoriesArray);
            setDeviceList();
            deviceCategoryListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Opens the screen for the tapped device
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position is checked against the adapter's count before the element is read. The row's
        // name comes from the adapter, which shares addedDeviceArray, so both lookups see the same
        // Device.
        if (deviceCategoryListAdapter.getCount() > 0 && position < deviceCategoryListAdapter.getCount()) {
            if (addedDeviceArray.get(position) != null) {
                processSelectedDevice(deviceCategoryListAdapter.getItem(position).getDeviceName(), position);
            }
        }
    }

    /**
     * Shows either the device list or the empty view.
     **/
    private void setDeviceList() {
        // Chooses between list and empty view purely from isRequiredToShowDevice, as set by the
        // last addedDevice run, and not from the list size.
        if (isRequiredToShowDevice) {
            addedDevicelist.setVisibility(View.VISIBLE);
            llNoDeviceAdded.setVisibility(View.GONE);
        } else {
            addedDevicelist.setVisibility(View.GONE);
            llNoDeviceAdded.setVisibility(View.VISIBLE);
        }
    }

    /**
     * get the list of added devices.
     **/
    private ArrayList<Device> addedDevice() {
        // Returns an empty list if the fragment is already detached, leaving
        // isRequiredToShowDevice as it was. Entries are added in a fixed order (SPO55, SFT76,
        // SFT81, SBM67, SBM69, SBM68, SBF75, SBF76, SBF77, then SAS80, SAS82, SAS87, SAS88), and
        // keys outside this set are ignored. Example: a first map of {SBF76, SPO55} and an empty
        // second map yields [SPO55, SBF76].
        ArrayList<Device> categoriesArrayList = new ArrayList<Device>();
        if (getActivity() == null) {
            return categoriesArrayList;
        }
        HashMap<String, Device> deviceCategories = deviceDataHelper.showSelectedDevices();
        if (deviceCategories != null && deviceCategories.size() > 0) {
            // Set to true whenever the first map is non-empty, even when none of its keys match
            // the names checked below.
            isRequiredToShowDevice = true;
            if (deviceCategories.containsKey("SPO55")) {
                categoriesArrayList.add(deviceCategories.get("SPO55"));
            }
            if (deviceCategories.containsKey("SFT76")) {
                categoriesArrayList.add(deviceCategories.get("SFT76"));

            }
            if (deviceCategories.containsKey("SFT81")) {
                categoriesArrayList.add(deviceCategories.get("SFT81"));
            }
            if (deviceCategories.containsKey("SBM67")) {
                categoriesArrayList.add(deviceCategories.get("SBM67"));
            }
            if (deviceCategories.containsKey("SBM69")) {
                categoriesArrayList.add(deviceCategories.get("SBM69"));
            }
            if (deviceCategories.containsKey("SBM68")) {
                categoriesArrayList.add(deviceCategories.get("SBM68"));
            }

            if (deviceCategories.containsKey("SBF75")) {
                categoriesArrayList.add(deviceCategories.get("SBF75"));
            }

            if (deviceCategories.containsKey("SBF76")) {
                categoriesArrayList.add(deviceCategories.get("SBF76"));
            }

            if (deviceCategories.containsKey("SBF77")) {
                categoriesArrayList.add(deviceCategories.get("SBF77"));
            }

        } else {
            isRequiredToShowDevice = false;
        }


        // The second map can only switch the flag on, never off. The final flag is therefore true
        // if either map has entries.
        deviceCategories = deviceDataHelper.showASSelectedDevices();
        if (deviceCategories != null && deviceCategories.size() > 0) {

            isRequiredToShowDevice = true;
            if (deviceCategories.containsKey("SAS80")) {
                Bundle bundle = new Bundle();
                bundle.putString("selectedWatch", "SAS80");
                categoriesArrayList.add(deviceCategories.get("SAS80"));
            }
            if (deviceCategories.containsKey("SAS82")) {
                Bundle bundle = new Bundle();
                bundle.putString("selectedWatch", "SAS82");
                categoriesArrayList.add(deviceCategories.get("SAS82"));
            }
            if (deviceCategories.containsKey("SAS87")) {
                Bundle bundle = new Bundle();
                bundle.putString("selectedWatch", "SAS87");
                categoriesArrayList.add(deviceCategories.get("SAS87"));
            }
            if (deviceCategories.containsKey("SAS88")) {
                Bundle bundle = new Bundle();
                bundle.putString("selectedWatch", "SAS88");
                categoriesArrayList.add(deviceCategories.get("SAS88"));
            }
        }

        return categoriesArrayList;

    }

    /**
     * This redirects the user to selected device screen
     */
    private void processSelectedDevice(String deviceName, int position) {
        // Every branch first requires FEATURE_BLUETOOTH_LE, and otherwise shows Ble_Not_Supported.
        // An unrecognised name does nothing. For the three SBF names, selectedClass is passed only
        // to the permission helpers, because redirectToClass sends those names to
        // ScaleSettingsScreenActivity instead.
        if (deviceName.equals("SBF75")) {
            if (getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
                selectedDevice = deviceCategoryListAdapter.getItem(position);
                selectedClass = Bf800PairingScaleSelectionList.class;
                isOpenDeviceScreenOnNo = false;
                showBluetoothAlertDialog();
            } else {
                showMessage(com.obbetia.connect.healthmanager.core.R.string.Ble_Not_Supported);
            }

        } else if (deviceName.equals("SBF76")) {
            if (getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
                selectedDevice = deviceCategoryListAdapter.getItem(position);
                selectedClass = ScaleSettingsScreenActivity.class;
                isOpenDeviceScreenOnNo = false;
                showBluetoothAlertDialog();
            } else {
                showMessage(com.obbetia.connect.healthmanager.core.R.string.Ble_Not_Supported);
            }

        } else if (deviceName.equals("SBF77")) {
            if (getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
                selectedDevice = deviceCategoryListAdapter.getItem(position);
                selectedClass = ScaleSettingsScreenActivity.class;
                isOpenDeviceScreenOnNo = false;
                showBluetoothAlertDialog();
            } else {
                showMessage(com.obbetia.connect.healthmanager.core.R.string.Ble_Not_Supported);
            }

        } else if (deviceName.equals("SAS80")) { // added for SAS

            if (getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
                selectedDevice = deviceCategoryListAdapter.getItem(position);
                // Stored settings are looked up by the current user and the SAS80 device id.
                // Constants.DeviceSAS is set globally before the screen is chosen, so the next
                // screen can read which model was picked.
                ASDeviceSettings asDeviceSettings = settingsDataHelper.getASDeviceSettingsByUserIdAndDeviceId(Constants.USER_ID, Enumeration.HealthForYouDeviceId.SAS80.getValue());

                Constants.DeviceSAS = "SAS80";

                // Three cases. Connected with a non-empty stored MAC opens the display settings.
                // Not connected with a stored MAC opens the removal screen, which redirectToClass
                // turns into a fragment. No settings or no MAC stops the scanner service and opens
                // the add screen.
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

                    // Stops ScannerService before the add flow starts, so no old connection
                    // attempt is still running during re-pairing.
                    disconnetDevice();          // disconnect Device


                    Log.d(TAG, "Status: DisConnected: ");
                    selectedClass = AddActivitySensroSAS8x.class;
                    isOpenDeviceScreenOnNo = false;
                    showBluetoothAlertDialog();

                }
            } else {
                showMessage(com.obbetia.connect.healthmanager.core.R.string.Ble_Not_Supported);
            }

        } else if (deviceName.equals("SAS82")) { // added for SAS

            if (getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
                selectedDevice = deviceCategoryListAdapter.getItem(position);
                // The same three-way choice as SAS80, but using the SAS82 id,
                // ScannerServiceSAS82's connection flag and its own disconnect helper.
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

                    disconnetDeviceSAS82();          // disconnect Device


                    Log.d(TAG, "Status: DisConnected: ");
                    selectedClass = AddActivitySensroSAS8x.class;
                    isOpenDeviceScreenOnNo = false;
                    showBluetoothAlertDialog();

                }
            } else {
                showMessage(com.obbetia.connect.healthmanager.core.R.string.Ble_Not_Supported);
            }

        } else if (deviceName.equals("SAS87")) { // added for SAS

            if (getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
                selectedDevice = deviceCategoryListAdapter.getItem(position);
                // The same three-way choice as SAS80, but using the SAS87 id,
                // ScannerServiceSAS87's flag and its own disconnect helper.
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

                    disconnetDeviceSAS87();          // disconnect Device


                    Log.d(TAG, "Status: DisConnected: ");
                    selectedClass = AddActivitySensroSAS8x.class;
                    isOpenDeviceScreenOnNo = false;
                    showBluetoothAlertDialog();

                }
            } else {
                showMessage(com.obbetia.connect.healthmanager.core.R.string.Ble_Not_Supported);
            }

        } else if (deviceName.equals("SAS88")) { // added for SAS

            if (getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
                selectedDevice = deviceCategoryListAdapter.getItem(position);
                // The same three-way choice as SAS80, but using the SAS88 id,
                // ScannerServiceSAS88's flag and its own disconnect helper.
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

                    disconnetDeviceSAS88();          // disconnect Device


                    Log.d(TAG, "Status: DisConnected: ");
                    selectedClass = AddActivitySensroSAS8x.class;
                    isOpenDeviceScreenOnNo = false;
                    showBluetoothAlertDialog();

                }
            } else {
                showMessage(com.obbetia.connect.healthmanager.core.R.string.Ble_Not_Supported);
            }

        } else if (deviceName.equals("SBM67") || deviceName.equals("SBM68") || deviceName.equals("SBM69")) {

            // All three SBM6x names share one removal/settings screen.
            if (getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
                selectedDevice = deviceCategoryListAdapter.getItem(position);
                selectedClass = SBM6xRemoveDeviceSetting.class;
                isOpenDeviceScreenOnNo = true;
                showBluetoothAlertDialog();
            } else {
                showMessage(com.obbetia.connect.healthmanager.core.R.string.Ble_Not_Supported);
            }

        } else if (deviceName.equals("SPO55")) {
            if (getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
                selectedDevice = deviceCategoryListAdapter.getItem(position);
                selectedClass = SPO55RemoveDeviceActivity.class;
                isOpenDeviceScreenOnNo = true;
                showBluetoothAlertDialog();
            } else {
                showMessage(com.obbetia.connect.healthmanager.core.R.string.Ble_Not_Supported);
            }
        } else if (deviceName.equals("SFT76")) {

            if (getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
                selectedDevice = deviceCategoryListAdapter.getItem(position);
                selectedClass = SFT76RemoveDeviceSetting.class;
                isOpenDeviceScreenOnNo = true;
                showBluetoothAlertDialog();
            } else {
                showMessage(com.obbetia.connect.healthmanager.core.R.string.Ble_Not_Supported);
            }
        } else if (deviceName.equals("SFT81")) {
            if (getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
                selectedDevice = deviceCategoryListAdapter.getItem(position);
                selectedClass = SFT81RemoveDeviceSetting.class;
                isOpenDeviceScreenOnNo = true;
                showBluetoothAlertDialog();
            } else {
                showMessage(com.obbetia.connect.healthmanager.core.R.string.Ble_Not_Supported);
            }
        }
    }


    /**
     * On API levels below 18 this does nothing, so the tap has no visible effect there. If the
     * adapter is missing or disabled, the enable request goes through the activity helper with
     * ENABLE_BLUETOOTH as the request code, and the location check is skipped on this pass.
     */
    private void showBluetoothAlertDialog() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            BluetoothManager bluetoothManager = (BluetoothManager) getActivity().getSystemService(Context.BLUETOOTH_SERVICE);
            BluetoothAdapter mBluetoothAdapter = bluetoothManager.getAdapter();
            if (mBluetoothAdapter == null || !mBluetoothAdapter.isEnabled()) {
                Constants.isBluetoothOpenedRecently = true;
                Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                ((TabbedActivity) getActivity()).checkAskActivityForResult(this, enableBtIntent, RequestIdentifier.ENABLE_BLUETOOTH);
            } else {
                checkLocationPermissions();
            }
        }
    }

    /**
     * From API 23 the runtime permission is checked first. Location services are checked only once
     * it is granted. Below 23 only location services are checked. The first failure per user opens
     * the permission screen and stores false, and later failures show the settings alert or the
     * system request. Example: user 42 with location off reads the absent key as true, writes
     * false and sees the screen. On the next tap user 42 gets the alert.
     */
    private void checkLocationPermissions() {
        gps = new GPSTracker(getActivity());

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int locationPermissionStatus = getActivity().checkSelfPermission(android.Manifest.permission.ACCESS_FINE_LOCATION);
            Log.d(TAG, "check location permission status : " + locationPermissionStatus);

            if (locationPermissionStatus == PackageManager.PERMISSION_GRANTED) {
                if (gps.canGetLocation()) {
                    checkAndRedirectToSelectedClassIntent();
                } else {
                    if (sharedPreferences.getBoolean("needToShowLocationPermissionForUser_" + Constants.USER_ID, true)) {
                        // commit() writes synchronously, so the "already shown" flag is stored
                        // before the permission screen is pushed.
                        sharedPreferences.edit().putBoolean("needToShowLocationPermissionForUser_" + Constants.USER_ID, false).commit();
                        openLocationPermissionScreen();
                    } else {
                        // Passes this fragment so the activity can route any returning result to
                        // it.
                        AddedDevicesFragment.this.showLocationServiceAlert(this);
                    }
                }
            } else {
                if (sharedPreferences.getBoolean("needToShowLocationPermissionForUser_" + Constants.USER_ID, true)) {
                    sharedPreferences.edit().putBoolean("needToShowLocationPermissionForUser_" + Constants.USER_ID, false).commit();
                    openLocationPermissionScreen();
                } else {
                    // Hands the pending selection to the shared helper, so the navigation can
                    // continue after the system dialog.
                    Utilities.requestLocationPermission(this, getActivity(), selectedDevice, selectedClass, from);
                }
            }
        } else {
            if (gps.canGetLocation()) {
                checkAndRedirectToSelectedClassIntent();
            } else {
                if (sharedPreferences.getBoolean("needToShowLocationPermissionForUser_" + Constants.USER_ID, true)) {
                    sharedPreferences.edit().putBoolean("needToShowLocationPermissionForUser_" + Constants.USER_ID, false).commit();
                    openLocationPermissionScreen();
                } else {
                    AddedDevicesFragment.this.showLocationServiceAlert(this);
                }
            }
        }
    }

    /**
     * Plain one-button alert. The message is a string resource id.
     */
    private void showMessage(int message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(com.obbetia.connect.healthmanager.core.R.string.Alert_Header);
        builder.setMessage(message);
        builder.setPositiveButton(com.obbetia.connect.healthmanager.core.R.string.Btn_Ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Shared by the scale not-found alert, which assigns it, and by the redirect and scale-found
     * paths, which dismiss or cancel it.
     */
    AlertDialog alertDialog;

    /**
     * This redirects the user to selected device screen
     */
    private void checkAndRedirectToSelectedClassIntent() {
        // First closes any leftover not-found alert. On API 23 and above, and only for the four
        // SAS8x device ids, the call/text permission screen is opened the first time per user if
        // still needed. Every other case goes straight to redirectToClass.
        if (alertDialog != null) {
            alertDialog.dismiss();
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (selectedDevice != null && (selectedDevice.getDeviceId() == Enumeration.HealthForYouDeviceId.SAS80.getValue() || selectedDevice.getDeviceId() == Enumeration.HealthForYouDeviceId.SAS82.getValue() || selectedDevice.getDeviceId() == Enumeration.HealthForYouDeviceId.SAS87.getValue() || selectedDevice.getDeviceId() == Enumeration.HealthForYouDeviceId.SAS88.getValue())) {
                if (Utilities.needToAskForCallReadTextPermission(getActivity())) {
                    if (sharedPreferences.getBoolean("needToShowCallTextPermissionForUser_" + Constants.USER_ID, true)) {
                        sharedPreferences.edit().putBoolean("needToShowCallTextPermissionForUser_" + Constants.USER_ID, false).commit();
                        Utilities.openCallReadTextPermission(getActivity(), selectedClass, selectedDevice, from, false);
                    } else {
                        redirectToClass();
                    }
                } else {
                    redirectToClass();
                }
            } else {
                redirectToClass();
            }
        } else {
            redirectToClass();
        }

    }

    /**
     * This is the screen for location service permission
     */
    private void openLocationPermissionScreen() {
        // For the SBF names, the permission fragment gets a callback whose onNext opens the scale
        // screen and removes this fragment. Other devices get a plain instance. Both receive the
        // selected class, the device and From as arguments.
        LocationPermissionFragment locationPermissionFragment = null;

        if (selectedDevice.getDeviceName().equalsIgnoreCase("SBF75") || selectedDevice.getDeviceName().equalsIgnoreCase("SBF76") || selectedDevice.getDeviceName().equalsIgnoreCase("SBF77")) {
            // Bf800 devices handling
            locationPermissionFragment = LocationPermissionFragment.getInstance(new LocationPermissionFragment.LocationPermissionLocationPermissionFragmentInterface() {
                @Override
                public void onNext() {
                    // Reads the field at the moment onNext fires, so selectedDevice must still
                    // hold the tapped scale then.
                    scanAndConnectScale(selectedDevice.getDeviceName());
                    // Remove Permission fragment on call
                    removeRegistrationFragment();
                }
            });
        } else {
            locationPermissionFragment = new LocationPermissionFragment();
        }
        Bundle bundle = new Bundle();
        bundle.putSerializable("selectedClass", selectedClass);
        bundle.putSerializable("device", selectedDevice);
        bundle.putInt("From", from);
        locationPermissionFragment.setArguments(bundle);
        ((HFYAppCompatActivity) getActivity()).pushFrg(locationPermissionFragment, false);
    }


    /**
     * When hosted by TabbedActivity, the given fragment is stored so that activity results can be
     * routed back to it. The dialog cannot be dismissed by back press or outside touch, only by
     * its buttons. Allow opens the system location settings and Deny just cancels.
     */
    public void showLocationServiceAlert(final Fragment instance) {
        if (instance != null && getActivity() instanceof TabbedActivity) {
            ((TabbedActivity) getActivity()).frgForActivityForResult = instance;
        }
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        alertDialogBuilder.setTitle(getActivity().getResources().getString(com.obbetia.connect.healthmanager.core.R.string.Alert_Header));
        alertDialogBuilder.setMessage(getActivity().getString(R.string.request_location_permission_message));
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setPositiveButton(getActivity().getString(R.string.request_location_permission_allow), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                getActivity().startActivity(intent);
            }
        });
        alertDialogBuilder.setNegativeButton(getActivity().getString(R.string.request_location_permission_deny), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();

            }
        });
        alertDialogBuilder.show();
    }


    /**
     * This redirects to selected class activity
     */
    private void redirectToClass() {
        // start scanning here for selected scale

        if (selectedDevice.getDeviceName().equalsIgnoreCase("SBF75") || selectedDevice.getDeviceName().equalsIgnoreCase("SBF76") || selectedDevice.getDeviceName().equalsIgnoreCase("SBF77")) {
            // Bf800 devices handling
            scanAndConnectScale(selectedDevice.getDeviceName());
        }else {
            // SAS8x removal is shown as a fragment inside this activity. Every other non-scale
            // device starts selectedClass as an activity with the serializable "device" and "From"
            // extras.
            if (selectedClass.equals(SAS80RemoveDeviceActivity.class)) {
                openActivitySensorRemoveDevice();

            } else {
                Intent intent_SPO55 = new Intent(getActivity(), selectedClass);
                intent_SPO55.putExtra("device", selectedDevice);
                intent_SPO55.putExtra("From", from);
                startActivity(intent_SPO55);
            }
        }
    }

    /**
     * This opens screen for activity sensor removal
     */
    private void openActivitySensorRemoveDevice() {
        // Reuses one cached fragment and gives it fresh arguments. needToScan is always true from
        // this path.
        if (activitySensorRemoveDeviceFragment == null)
            activitySensorRemoveDeviceFragment = new ActivitySensorRemoveDeviceFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("needToScan", true);
        bundle.putSerializable("device", selectedDevice);
        bundle.putInt("From", from);
        activitySensorRemoveDeviceFragment.setArguments(bundle);
        ((HFYAppCompatActivity) getActivity()).pushFrg(activitySensorRemoveDeviceFragment, bundle);
    }

    /**
     * Writes a detail log and then sends ScannerService an intent with disconnectService=true. The
     * service handles the disconnect when it receives this start command. Below API 18 the request
     * is only logged.
     */
    private void disconnetDevice() {
        BleUtilities.writeDetailLogs(getActivity(), "Detailed Logs : ", "disconnetDevice", 1, true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            Intent bleIntent = new Intent(getActivity(), ScannerService.class);
            bleIntent.putExtra("disconnectService", true);
            getActivity().startService(bleIntent);
        } else {
            Log.d(TAG, "Your android version is below JELLY_BEAN_MR2 : Api " + Build.VERSION_CODES.JELLY_BEAN_MR2);
            log.debug("Your android version is below JELLY_BEAN_MR2 : Api " + Build.VERSION_CODES.JELLY_BEAN_MR2);
        }
    }

    /**
     * Same as disconnetDevice, but targets ScannerServiceSAS82.
     */
    private void disconnetDeviceSAS82() {
        BleUtilities.writeDetailLogs(getActivity(), "Detailed Logs : ", "disconnetDevice", 1, true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            Intent bleIntent = new Intent(getActivity(), ScannerServiceSAS82.class);
            bleIntent.putExtra("disconnectService", true);
            getActivity().startService(bleIntent);
        } else {
            Log.d(TAG, "Your android version is below JELLY_BEAN_MR2 : Api " + Build.VERSION_CODES.JELLY_BEAN_MR2);
            log.debug("Your android version is below JELLY_BEAN_MR2 : Api " + Build.VERSION_CODES.JELLY_BEAN_MR2);
        }
    }

    /**
     * Same as disconnetDevice, but targets ScannerServiceSAS87.
     */
    private void disconnetDeviceSAS87() {
        BleUtilities.writeDetailLogs(getActivity(), "Detailed Logs : ", "disconnetDevice", 1, true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            Intent bleIntent = new Intent(getActivity(), ScannerServiceSAS87.class);
            bleIntent.putExtra("disconnectService", true);
            getActivity().startService(bleIntent);
        } else {
            Log.d(TAG, "Your android version is below JELLY_BEAN_MR2 : Api " + Build.VERSION_CODES.JELLY_BEAN_MR2);
            log.debug("Your android version is below JELLY_BEAN_MR2 : Api " + Build.VERSION_CODES.JELLY_BEAN_MR2);
        }
    }

    /**
     * Same as disconnetDevice, but targets ScannerServiceSAS88.
     */
    private void disconnetDeviceSAS88() {
        BleUtilities.writeDetailLogs(getActivity(), "Detailed Logs : ", "disconnetDevice", 1, true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            Intent bleIntent = new Intent(getActivity(), ScannerServiceSAS88.class);
            bleIntent.putExtra("disconnectService", true);
            getActivity().startService(bleIntent);
        } else {
            Log.d(TAG, "Your android version is below JELLY_BEAN_MR2 : Api " + Build.VERSION_CODES.JELLY_BEAN_MR2);
            log.debug("Your android version is below JELLY_BEAN_MR2 : Api " + Build.VERSION_CODES.JELLY_BEAN_MR2);
        }
    }


    /******************** Scan and Connect code *************************/

    private Runnable hideProgressBarOnRequestTimeOut = new Runnable() {
        // Posted with a 60000 ms delay after forceConnect. It is removed on connection completion,
        // on BF800 disconnect and in onPause, so it only fires when the connection stalls.
        @Override
        public void run() {
            if (progressDialog != null && progressDialog.isVisible()) { //Close running dialog if it is open and running for 60 seconds.
                progressDialog.dismiss();
            }
        }
    };

    /**
     * Posted 20000 ms after the searching dialog is shown. If no in-range scale matched by then,
     * the not-found alert appears. That alert's OK or cancel reopens the searching dialog, which
     * posts this again, giving a 20 s retry cycle until a scale is found.
     */
    private Runnable hideScaleSearchProgressDialogOnRequestTimeOut = new Runnable() {
        @Override
        public void run() {
            if (progressDialogScaleSearching != null && progressDialogScaleSearching.isShowing()) {
                progressDialogScaleSearching.dismiss();
            }

            if (allDevicesForSelectedCategory.size() == 0 && !isAlertDialogVisible) {
                //device not found, show alert if not visible
                showDialogAfterScanningScale();
            }
        }
    };

    /**
     * Starts ScaleSettingsScreenActivity with the model name as the "DeviceName" extra. No
     * scanning or connecting is done in this method itself.
     */
    public void scanAndConnectScale(String deviceName) {
        Intent intent = new Intent(getActivity(), ScaleSettingsScreenActivity.class);
        intent.putExtra("DeviceName", deviceName);
        startActivity(intent);
    }

    /**
     * Acts only when mBleApi is null. Any exception, not just the two BLE ones, is logged and
     * leaves mBleApi null.
     */
    public void initializeBleApi() {

        // here Intialize BLE Api Instance
        if (mBleApi == null) {
            try {
                mBleApi = BleApi.getInstance(getActivity());
                mBleApi.forceDisconnect();
                BleUtilities.writeDetailLogs(getActivity(), "Detailed Logs : Scale : Bf800PairingScaleSelectionList : ", "before call setScaleDataTransferMode() : BleApi.SETTINGS_MODE1", 1, true);

                BleApi.allScaleList.clear();

            } catch (BleNotEnableException e) {
                Log.e(TAG, "initVariables:BleNotEnable", e);
            } catch (BleNotSupportedException e) {
                Log.e(TAG, "initVariables:BleNotSupported", e);
            } catch (Exception e) {
                Log.e(TAG, "initVariables:Exception", e);
            }

        }
    }

    /**
     * Registration comes first so that events produced once scanning starts can reach the handlers
     * below. Mode 1 and Constants.currentDeviceId are set before startScanning, which needs
     * selectedDevice to be non-null.
     */
    public void startScaleConnectFlow() {

        if (mBleApi != null) {

            //start listening this event
            mBleApi.registerForNotifications(this);

            mBleApi.forceDisconnect();

            mBleApi.setScaleDataTransferMode(1);

            Constants.currentDeviceId = selectedDevice.getDeviceId();
            mBleApi.startScanning();
        }

    }


    /**
     * The dialog is created once and reused. It stays hidden while the not-found alert is up.
     * Every show posts a new 20 s timeout.
     */
    private void showScaleSearchingProgressDialog() {
        if (progressDialogScaleSearching == null) {
            progressDialogScaleSearching = new CustomProgressDialog(getActivity());
            progressDialogScaleSearching.setTitle("");
            progressDialogScaleSearching.setCanceledOnTouchOutside(false);
            progressDialogScaleSearching.setMessage(getString(com.obbetia.connect.healthmanager.core.R.string.Scale_Pairing_HUD_Message));
        }
        if (!isAlertDialogVisible) {
            progressDialogScaleSearching.show();

            mHandler.postDelayed(hideScaleSearchProgressDialogOnRequestTimeOut, 20000);
        }
    }

    /**
     * Deduplicates by Bluetooth address. Here isDeviceAvailable means "add a new entry". Example:
     * an empty list adds A. A second A updates the rssi and records in place without adding. Then
     * B is appended.
     */
    @Subscribe
    public void onScaleDeviceFound(ScaleDeviceFound scaleDeviceFound) {

        boolean isDeviceAvailable = false;
        if (scannedDeviceInfo.size() > 0) {
            isDeviceAvailable = true;
            for (BF800ScannedDeviceInfo info : scannedDeviceInfo) {
                if (info.getDevice().getAddress().equals(scaleDeviceFound.getDevice().getAddress())) {
                    info.setDevice(scaleDeviceFound.getDevice());
                    info.setRssi(scaleDeviceFound.getRssi());
                    info.setAdvertisementRecords(scaleDeviceFound.getAdvertisementRecord());
                    isDeviceAvailable = false;
                    break;
                }
            }
        } else {
            isDeviceAvailable = true;
        }

        if (isDeviceAvailable) {
            BF800ScannedDeviceInfo info = new BF800ScannedDeviceInfo();
            info.setDevice(scaleDeviceFound.getDevice());
            info.setRssi(scaleDeviceFound.getRssi());
            info.setAdvertisementRecords(scaleDeviceFound.getAdvertisementRecord());

            scannedDeviceInfo.add(info);
        }
    }


    /**
     * On the UI thread, the in-range scales for the selected device id are rebuilt from
     * BleApi.allScaleList. If any exist, both dialogs are closed, the strongest scale (highest
     * RSSI) is matched against the scanned addresses, and a trusted, in-range match is
     * force-connected.
     */
    @Subscribe
    public void onSBF70ScaleFound(final SBF70ScaleFound event) {

        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    allDevicesForSelectedCategory.clear();
                    if (selectedDevice != null) {
                        allDevicesForSelectedCategory.addAll(getDeviceListByDeviceId(selectedDevice.getDeviceId()));
                    }

                    if (allDevicesForSelectedCategory.size() > 0) {
                        if (progressDialogScaleSearching != null && progressDialogScaleSearching.isShowing()) {
                            progressDialogScaleSearching.dismiss();
                        }

                        if (alertDialog != null && alertDialog.isShowing()) {
                            alertDialog.cancel();
                        }

                        for (BF800ScannedDeviceInfo info : scannedDeviceInfo) {

                            Collections.sort(allDevicesForSelectedCategory, new ScaleRssiComparator());

                            // Only the strongest scale is considered. Its udid is compared with
                            // the scanned Bluetooth address, and the loop stops at the first
                            // scanned entry that matches, whether or not a connection follows.
                            if (allDevicesForSelectedCategory.size() >= 0
                                    && info.getDevice().getAddress().equals(allDevicesForSelectedCategory.get(0).getUdid())) {

                                // This local shadows the field of the same name. Inside this block
                                // it refers to the matched DeviceClientRelationship, not the
                                // tapped Device.
                                DeviceClientRelationship selectedDevice = allDevicesForSelectedCategory.get(0);
                                if (selectedDevice.isTrusted() && selectedDevice.isInRange()) {
                                    if (Constants.BF800DeviceConfiguration == null) {
                                        Constants.BF800DeviceConfiguration = new DeviceClientRelationship();
                                    }

                                    // These values are copied into the global
                                    // Constants.BF800DeviceConfiguration, which is created on
                                    // first use, so the settings screen opened after connection
                                    // can read them.
                                    Constants.BF800DeviceConfiguration.setUdid(selectedDevice.getUdid());
                                    Constants.BF800DeviceConfiguration.setDeviceName(selectedDevice.getDeviceName());
                                    Constants.BF800DeviceConfiguration.setUnknownMeasurementCounts(selectedDevice.getUnknownMeasurementCounts());
                                    Constants.BF800DeviceConfiguration.setMeasurementExists(selectedDevice.isMeasurementExists());

                                    lastUdid = selectedDevice.getUdid();

                                    mBleApi.forceConnect(info.getDevice());

                                    if (progressDialog == null) {
                                        progressDialog = GIFHorizontalProgressDialog.getInstance();
                                    }

                                    // Checks both the instance's visibility and the class-wide
                                    // isShowing flag, so a second dialog is not stacked when
                                    // another screen already shows one.
                                    if (!progressDialog.isVisible() && !GIFHorizontalProgressDialog.isShowing) {
                                        progressDialog.setMessage("");
                                        progressDialog.setCancelable(false);
                                        progressDialog.setMessage(getString(com.obbetia.connect.healthmanager.core.R.string.login_dialog_desc));
                                        progressDialog.show(getActivity().getFragmentManager(), TAG);
                                    }

                                    mHandler.postDelayed(hideProgressBarOnRequestTimeOut, 60000);

                                }
                                break;
                            }
                        }

                    }

                }

            });
        }
    }

    /**
     * Cancels the 60 s timeout and hides the connection progress dialog on the UI thread.
     */
    @Subscribe
    public void onDeviceDisconnected(Bf800DeviceDisconnected event) {

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {

                try {
                    mHandler.removeCallbacks(hideProgressBarOnRequestTimeOut);
                } catch (Exception e) {

                }

                if (progressDialog != null && progressDialog.isVisible()) {
                    progressDialog.dismiss();
                }

            }
        });
    }

    /**
     * Restarts scanning after any disconnect, so a later found event can try the connection again.
     */
    @Subscribe
    public void onDeviceDisconnect(DeviceDisconnected event) {

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if (mBleApi != null) {
                    mBleApi.startScanning();
                }
            }
        });

    }

    /**
     * Cancels the timeout and hides the progress dialog, then opens Bf800SelectedScaleSettings
     * with the event's unknown-measurement count and From. The global isBluetoothDevicesAdded flag
     * is set before the activity starts.
     */
    @Subscribe
    public void onConnectionCompleted(BF800ConnectionCompleted event) {

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {

                try {
                    mHandler.removeCallbacks(hideProgressBarOnRequestTimeOut);
                } catch (Exception e) {

                }


                if (progressDialog != null && progressDialog.isVisible()) {
                    progressDialog.dismiss();
                }

                Intent intent = new Intent(getActivity(), Bf800SelectedScaleSettings.class);
                intent.putExtra("UnknownMeasurement", event.getUnknownmeasurementCount());
                intent.putExtra("From", from);

                Constants.isBluetoothDevicesAdded = true;

                startActivity(intent);

            }
        });

    }

    /**
     * Builds a new list, so callers can sort it without reordering the shared BleApi.allScaleList.
     * Entries must match the id and be marked in range.
     */
    private ArrayList<DeviceClientRelationship> getDeviceListByDeviceId(int deviceId) {
        ArrayList<DeviceClientRelationship> allDeviceList = new ArrayList<>();

        for (DeviceClientRelationship device : BleApi.allScaleList) {
            if (device.getDeviceId() == (deviceId) && device.isInRange()) {
                allDeviceList.add(device);
            }
        }

        return allDeviceList;
    }

    /**
     * Sorts by descending RSSI, because the arguments are swapped in Integer.compare. Example: -55
     * and -70 are ordered as [-55, -70], so index 0 holds the strongest signal.
     */
    public class ScaleRssiComparator implements Comparator<DeviceClientRelationship> {

        @Override
        public int compare(DeviceClientRelationship lhs, DeviceClientRelationship rhs) {
            return Integer.compare(rhs.getRssi(), lhs.getRssi());

        }
    }

    /**
     * Only delegates back presses to ProgressDialog. Since it stays cancelable, back still closes
     * it, while setCanceledOnTouchOutside(false) blocks outside touches.
     */
    private class CustomProgressDialog extends ProgressDialog {
        public CustomProgressDialog(Context context) {
            super(context);
        }

        @Override
        public void onBackPressed() {
            super.onBackPressed();
        }
    }

    /**
     * Sets the visibility flag before building the dialog, so the searching dialog and its timeout
     * stay suppressed. The message joins three string resources. The button path and the cancel
     * path both clear the flag and resume searching while no scale has been found, because a
     * button dismissal does not trigger onCancel.
     */
    private void showDialogAfterScanningScale() {
        isAlertDialogVisible = true;
        String message = getResources().getString(com.obbetia.connect.healthmanager.core.R.string.Scale_Pairing_Alert_Message1);
        message = message + getResources().getString(com.obbetia.connect.healthmanager.core.R.string.Scale_Pairing_Alert_Message2);
        message = message + getResources().getString(com.obbetia.connect.healthmanager.core.R.string.Scale_Pairing_Alert_Message3);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        alertDialogBuilder.setTitle(getResources().getString(com.obbetia.connect.healthmanager.core.R.string.Scale_Pairing_Alert_Header));
        alertDialogBuilder.setMessage(message);
        alertDialogBuilder.setNeutralButton(getResources().getString(com.obbetia.connect.healthmanager.core.R.string.Btn_Ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (alertDialog != null) {
                    alertDialog.dismiss();
                }
                isAlertDialogVisible = false;
                if (allDevicesForSelectedCategory.size() == 0) {
                    showScaleSearchingProgressDialog();
                }
            }
        });
        alertDialogBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                isAlertDialogVisible = false;
                if (allDevicesForSelectedCategory.size() == 0) {
                    showScaleSearchingProgressDialog();
                }
            }
        });
        alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * Removes the permission fragment by the simple class name of LocationPermissionFragment, once
     * its onNext has opened the scale screen.
     */
    private void removeRegistrationFragment() {

        ((HFYAppCompatActivity) getActivity()).removeFrgOnly(LocationPermissionFragment.class.getSimpleName());

    }



}
