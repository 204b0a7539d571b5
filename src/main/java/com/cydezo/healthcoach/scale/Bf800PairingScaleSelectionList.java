/*
 * Shows the scales found by the Bluetooth scan that match the device type passed in the launching
 * intent, lets the user tick trusted scales and remove them from the trusted list, and connects to
 * a tapped trusted scale that is in range. onCreate reads the intent, resets the BleApi singleton
 * and wires the ListView through SeparatedListAdapter, which adds one header row, to
 * BF800ScaleListAdapter over allDevicesForSelectedCategory. onResume registers for scan events,
 * starts scanning and schedules a 30-second refresh timer, and onPause undoes all three. Scan
 * events rebuild the visible list from the shared static BleApi.allScaleList, filtered by device
 * id and in-range flag, while ScaleDeviceFound events keep the BluetoothDevice objects needed to
 * connect. A searching progress dialog and a follow-up alert take turns while the list stays
 * empty, and a completed connection opens Bf800SelectedScaleSettings.
 */
package com.cydezo.healthcoach.scale;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.obbetia.connect.healthmanager.core.json.Device;
import com.obbetia.connect.healthmanager.core.json.DeviceClientRelationship;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.core.util.Enumeration;
import com.obbetia.connect.healthmanager.data.datahelper.DeviceDataHelper;
import com.gardedex.connect.HealthForYou.R;
import com.gardedex.connect.HealthForYou.logger.Logger;
import com.gardedex.connect.HealthForYou.logger.LoggerFactory;
import com.dalnenor.bleapi.events.BF700ScaleFound;
import com.dalnenor.bleapi.events.BF800ConnectionCompleted;
import com.dalnenor.bleapi.events.BF800ScaleFound;
import com.dalnenor.bleapi.events.Bf800DeviceDisconnected;
import com.dalnenor.bleapi.events.DeviceDisconnected;
import com.dalnenor.bleapi.events.GS485ScaleFound;
import com.dalnenor.bleapi.events.SBF70ScaleFound;
import com.dalnenor.bleapi.events.ScaleDeviceFound;
import com.dalnenor.bleapi.events.ScaleDeviceFoundForSettings;
import com.dalnenor.bleapi.exceptions.BleNotEnableException;
import com.dalnenor.bleapi.exceptions.BleNotSupportedException;
import com.cydezo.healthcoach.application.ApplicationMgmt;
import com.cydezo.healthcoach.settings.SBM67DeviceSettingsScreen;
import com.cydezo.util.BaseActivity;
import com.cydezo.util.BleApi;
import com.cydezo.util.GIFHorizontalProgressDialog;
import com.cydezo.util.Utilities;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class Bf800PairingScaleSelectionList extends BaseActivity implements View.OnClickListener {

    /** Create TAG for use in debugging messages */
    private static final String TAG = Bf800PairingScaleSelectionList.class.getSimpleName();

    /**
     * One above SBM67DeviceSettingsScreen.TAG_ID; onCreate passes it to
     * ApplicationMgmt.setTrackerScreenName.
     */
    public static final int TAG_ID = SBM67DeviceSettingsScreen.TAG_ID + 1;

    private Logger log = null;
    /**
     * Stays null if BleApi.getInstance throws in onCreate; the Bluetooth state receiver can fetch
     * it later, and every scanning call in onResume and the receiver is skipped while it is null.
     */
    private BleApi mBleApi = null;

    //All scanned scales list for the selected device category (BLE/BT)
    ArrayList<DeviceClientRelationship> allDevicesForSelectedCategory = new ArrayList<DeviceClientRelationship>();

    /**
     * One entry per Bluetooth address seen in ScaleDeviceFound events. onItemClick matches a row's
     * udid against these addresses to get the BluetoothDevice it connects to. In this class
     * entries are added or updated in place, not removed.
     */
    private List<BF800ScannedDeviceInfo> scannedDeviceInfo = new ArrayList<BF800ScannedDeviceInfo>();
    /**
     * Database rows for the current user and device id, reloaded on every onResume; the row
     * adapter reads them only to show a device name set on the settings screen.
     */
    private List<DeviceClientRelationship> allDevicesForCurrentUser = new ArrayList<DeviceClientRelationship>();

    //Section list used in SeparatedListAdapter
    private ArrayList<String> sectionList = null;

    //DB Helper
    private DeviceDataHelper deviceDataHelper = null;

    //List Adapter
    private BF800ScaleListAdapter adapter = null;

    //SeparatedListAdapter used for Scale list view
    private SeparatedListAdapter separatedListAdapter = null;

    //Scale list view
    private ListView lstScanDeviceList = null;

    //Edit Button on header
    private TextView edit = null;

    //Footer view
    private LinearLayout footerView = null;

    //Footer Layout
    private RelativeLayout layoutFooter = null;

    // Device detail screen progress dialog
    private GIFHorizontalProgressDialog progressDialog = null;

    //Button
    private Button btnRemoveTrusted = null;

    /**
     * Created when the activity is constructed, so its callbacks run on the main thread; it
     * carries the 60-second connect timeout, the 20-second search timeout and the 1-second
     * trusted-list push from onResume.
     */
    private Handler mHandler = new Handler();

    //Timer
    private Timer timer = null;

    //TimerTask
    private TimerTask refreshDeviceListTimerTask = null;

    private String lastUdid = "";

    /**
     * Value of the "From" extra, 0 when there is no bundle; forwarded unchanged to
     * Bf800SelectedScaleSettings.
     */
    private int from = 0;
    /**
     * Taken from the "device" extra; its device id decides which scales are listed, and onCreate
     * and onResume call getDeviceId on it without a null check.
     */
    private Device device = null;

    /**
     * The "ConnectionPreferences" file; clearPreferences erases the last connected scale name and
     * MAC from it after a removal.
     */
    private SharedPreferences sharedPreferences = null;

    /**
     * Registered in onStart and unregistered in onDestroy; it restarts scanning when Bluetooth is
     * switched back on.
     */
    private BluetoothStateChangeReceiver bluetoothStateChangeReceiver = new BluetoothStateChangeReceiver();

    /**
     * Created lazily on first use and then reused; pressing back on it closes the whole screen.
     */
    private CustomProgressDialog progressDialogScaleSearching = null;

    /**
     * The alert shown when a search times out with nothing listed; scan-found handlers cancel it
     * once a scale appears.
     */
    private AlertDialog alertDialog = null;

    /**
     * True from the moment the no-scale alert is built until it is dismissed or cancelled; while
     * true no searching dialog is shown and no second alert is built.
     */
    private boolean isAlertDialogVisible = false;

    /**
     * True between onResume and onPause; the Bluetooth receiver restarts scanning only while it is
     * set, so a paused screen does not scan.
     */
    private boolean isScreenResumed = false;

    //Runnable to hide progress if request time out
    private Runnable hideProgressBarOnRequestTimeOut = new Runnable() {

        @Override
        public void run() {
            // The dialog may already be gone, dismissed by the connection-completed or disconnect
            // handler, so it is dismissed only while still visible.
            if (progressDialog != null && progressDialog.isVisible()) {
                progressDialog.dismiss();
            }
        }
    };

    //Runnable to hide progress if request time out
    private Runnable hideScaleSearchProgressDialogOnRequestTimeOut = new Runnable() {

        @Override
        public void run() {
            // Fires 20 seconds after showScaleSearchingProgressDialog; the search dialog closes
            // whether or not anything was found.
            if (progressDialogScaleSearching != null && progressDialogScaleSearching.isShowing()) {
                progressDialogScaleSearching.dismiss();
            }

            // When the 20-second search ends with an empty list, the alert is shown once; the flag
            // stops a second alert from stacking if another timeout fires while the first is open.
            if (allDevicesForSelectedCategory.size() == 0 && !isAlertDialogVisible) {
                showDialogAfterScanningScale();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers this screen's tracker id before the layout is inflated.
        ApplicationMgmt.setTrackerScreenName(Bf800PairingScaleSelectionList.TAG_ID);
        setContentView(R.layout.activity_bf800_pairing_scale_selection);
        //Integrate Toolbar
        displayToolbar();

        //Shared Preferences
        sharedPreferences = getSharedPreferences("ConnectionPreferences", Context.MODE_PRIVATE);

        //Logger
        log = LoggerFactory.getLogger(Bf800PairingScaleSelectionList.class);

        //Getting intent data
        Bundle bundle = this.getIntent().getExtras();

        // With no extras, from stays 0 and device stays null, which makes the next statement
        // throw.
        if (bundle != null) {
            from = bundle.getInt("From");

            device = (Device) bundle.getSerializable("device");
        }

        // Publishes the chosen device type as a global; the intent must carry a "device" extra, or
        // getDeviceId throws NullPointerException here.
        Constants.currentDeviceId = device.getDeviceId();

        Log.d(TAG, "DeviceId : " + Constants.currentDeviceId);

        //Get Helper instance to perform database operation
        deviceDataHelper = new DeviceDataHelper(Bf800PairingScaleSelectionList.this);

        // If getInstance throws, mBleApi stays null and the three calls after it are skipped, so
        // onResume and onPause also skip their scanning steps.
        try {
            mBleApi = BleApi.getInstance(Bf800PairingScaleSelectionList.this.getApplicationContext());
            // Drops any connection left from an earlier screen, so a tap here always starts from a
            // disconnected state.
            mBleApi.forceDisconnect();
            mBleApi.setScaleDataTransferMode(1);
            // Empties the shared static scale list so entries from an earlier scan do not appear
            // before this screen's first scan event.
            BleApi.allScaleList.clear();

        } catch (BleNotEnableException e) {
            log.error("Ble feature is not enabled.", e);
            e.printStackTrace();
        } catch (BleNotSupportedException e) {
            log.error("Ble feature is not supported.", e);
            e.printStackTrace();
        }

        //Instantiate UI views
        layoutFooter = (RelativeLayout) findViewById(R.id.layoutFooter);
        // The remove button lives in the footer, which is only visible in edit mode.
        btnRemoveTrusted = (Button) findViewById(R.id.btnRemoveTrusted);
        btnRemoveTrusted.setOnClickListener(this);

        lstScanDeviceList = (ListView) findViewById(R.id.ScalePairingListView);

        //Get section header list
        prepareSectionList();

        //BF800/BT scale list adapter
        adapter = new BF800ScaleListAdapter(this, R.layout.bf800_scan_device_list_item, allDevicesForSelectedCategory);

        //SeparatedListAdapter for available paired scales
        separatedListAdapter = new SeparatedListAdapter(this);

        // prepareSectionList yields a single name, so the list has one header row at position 0
        // followed by every scale row.
        for (String sectionName : sectionList) {
            separatedListAdapter.addSection(sectionName, adapter);
        }

        //Preparing adapter for scale list
        lstScanDeviceList.setAdapter(separatedListAdapter);

        //OnItemClickListener for list view
        lstScanDeviceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // In edit mode a tap only toggles the tick on trusted rows. Row indices are
                // position - 1 because position 0 is the header, which isEnabled reports as not
                // clickable: the second scale is list position 2 and index 1.
                if (layoutFooter.getVisibility() == View.VISIBLE) {
                    DeviceClientRelationship deviceInfo = allDevicesForSelectedCategory.get(position - 1);

                    if (deviceInfo.isTrusted()) {
                        deviceInfo.setChecked(!deviceInfo.isChecked());
                    }

                    // Both adapters are notified so the checkbox redraws, then the remove button
                    // state is recomputed from the new ticks.
                    adapter.notifyDataSetChanged();
                    separatedListAdapter.notifyDataSetChanged();
                    enableDisableRemoveButton();
                } else {
                    // Outside edit mode, a tap looks up the scanned BluetoothDevice whose address
                    // equals the row's udid. The size check keeps position - 1 inside the list:
                    // with 3 rows, position 3 reads index 2, and position 4 is skipped.
                    for (BF800ScannedDeviceInfo deviceInfoFromScanner : scannedDeviceInfo) {
                        if (allDevicesForSelectedCategory.size() >= position && deviceInfoFromScanner.getDevice().getAddress().equals(allDevicesForSelectedCategory.get(position - 1).getUdid())) {
                            DeviceClientRelationship currentScannedDeviceInfo = allDevicesForSelectedCategory.get(position - 1);

                            // Only a trusted, in-range scale connects; for any other row the loop
                            // stops at the break with nothing else done.
                            if (currentScannedDeviceInfo.isTrusted() && currentScannedDeviceInfo.isInRange()) {
                                // The chosen scale's udid, name, unknown-measurement count and
                                // measurement flag are copied into the shared static configuration
                                // before connecting, creating it first if absent.
                                if (Constants.BF800DeviceConfiguration == null) {
                                    Constants.BF800DeviceConfiguration = new DeviceClientRelationship();
                                }

                                Constants.BF800DeviceConfiguration.setUdid(currentScannedDeviceInfo.getUdid());
                                Constants.BF800DeviceConfiguration.setDeviceName(currentScannedDeviceInfo.getDeviceName());
                                Constants.BF800DeviceConfiguration.setUnknownMeasurementCounts(currentScannedDeviceInfo.getUnknownMeasurementCounts());
                                Constants.BF800DeviceConfiguration.setMeasurementExists(currentScannedDeviceInfo.isMeasurementExists());

                                lastUdid = currentScannedDeviceInfo.getUdid();

                                // The connection result comes back later as a
                                // BF800ConnectionCompleted or Bf800DeviceDisconnected event,
                                // handled below.
                                mBleApi.forceConnect(deviceInfoFromScanner.getDevice());

                                // A new progress dialog is requested only when none is showing,
                                // and it is shown only while the activity is neither finishing nor
                                // destroyed, since showing a dialog fragment on a dying activity
                                // fails.
                                if (progressDialog == null || !progressDialog.isVisible()) {
                                    progressDialog = GIFHorizontalProgressDialog.getInstance();

                                    if (progressDialog != null && !progressDialog.isVisible() && !isFinishing() && !isDestroyed()) {
                                        progressDialog.setMessage(getResources().getString(R.string.login_dialog_desc));
                                        progressDialog.setCancelable(false);
                                        progressDialog.show(getFragmentManager(), TAG);
                                    }
                                }

                                // If neither a completion nor a disconnect event arrives within 60
                                // seconds, this runnable dismisses the progress dialog; both event
                                // handlers remove it when they run.
                                mHandler.postDelayed(hideProgressBarOnRequestTimeOut, 60000L);
                            }

                            break;
                        }
                    }
                }
            }
        });

        //Reset flag to initial value
        for (DeviceClientRelationship deviceInfo : BleApi.allScaleList) {
            // Trusted entries in the shared list are marked out of range; getDeviceListByDeviceId
            // lists only in-range entries, so they stay hidden until their flag is set again.
            if (deviceInfo.isTrusted()) {
                deviceInfo.setInRange(false);
            }
        }

        // Hands this activity instance to ApplicationMgmt so code outside this class can reach it.
        ApplicationMgmt.setBf800PairingSelcetionActivity(Bf800PairingScaleSelectionList.this);
    }

    /**
     * Builds the single header string that onCreate registers as the only section.
     */
    private void prepareSectionList() {
        sectionList = new ArrayList<String>();
        sectionList.clear();
        sectionList.add(getResources().getString(R.string.ScalePairing_Header));
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        // Preferences are cleared only if removal finished without throwing; any exception from
        // either step is logged and the screen stays as it is.
        if (id == R.id.btnRemoveTrusted) {
            try {
                removeDeviceFromTrustedList();
                clearPreferences();
            } catch (Exception e) {
                e.printStackTrace();
                log.error("error in remove device from trusted list.", e);
            }
        }
    }

    /**
     * Checked rows are gathered into a separate list first, because removing from
     * allDevicesForSelectedCategory while iterating it would throw
     * ConcurrentModificationException.
     */
    private void removeDeviceFromTrustedList() {
        List<DeviceClientRelationship> deviceToBeRemoved = new ArrayList<>();

        for (DeviceClientRelationship deviceClientRelationship : allDevicesForSelectedCategory) {
            if (deviceClientRelationship.isChecked()) {
                deviceToBeRemoved.add(deviceClientRelationship);
            }
        }

        if (deviceToBeRemoved.size() > 0) {
            for (DeviceClientRelationship deviceClientRelationshipToBeRemoved : deviceToBeRemoved) {
                // Only trusted rows are dropped from the SDK trusted list, the database and the
                // shared scale list; untrusted rows are only removed from the visible list.
                if (deviceClientRelationshipToBeRemoved.isTrusted()) {
                    mBleApi.removeFromTrustedList(deviceClientRelationshipToBeRemoved.getDeviceName(), deviceClientRelationshipToBeRemoved.getUdid());
                    deviceDataHelper.removeTrustedDeviceClientRelationshipForUserId(Constants.USER_ID, deviceClientRelationshipToBeRemoved.getUdid());

                    // If the shared configuration points at the scale being removed, it is
                    // replaced with an empty one so it no longer names that scale.
                    if (Constants.BF800DeviceConfiguration != null && Constants.BF800DeviceConfiguration.getUdid() != null && Constants.BF800DeviceConfiguration.getUdid().equals(deviceClientRelationshipToBeRemoved.getUdid())) {
                        Constants.BF800DeviceConfiguration = new DeviceClientRelationship();
                    }

                    //Remove device from allScaleList
                    for (DeviceClientRelationship deviceClientRelationship : BleApi.allScaleList) {
                        if (deviceClientRelationship.getUdid().equals(deviceClientRelationshipToBeRemoved.getUdid())) {
                            BleApi.allScaleList.remove(deviceClientRelationship);
                            break;
                        }
                    }
                }
                //remove device from allDevicesForSelectedCategory list
                allDevicesForSelectedCategory.remove(deviceClientRelationshipToBeRemoved);
            }

            // Leaves edit mode; if that removal emptied the list, the searching dialog starts
            // again.
            layoutFooter.setVisibility(View.GONE);

            if (allDevicesForSelectedCategory.size() == 0) {
                showScaleSearchingProgressDialog();
            }

            Utilities.checkAddedBluetoothDevices();

            //Uncheck all devices
            for (DeviceClientRelationship deviceClientRelationship : BleApi.allScaleList) {
                deviceClientRelationship.setChecked(false);
            }

            for (DeviceClientRelationship deviceClientRelationship : allDevicesForSelectedCategory) {
                deviceClientRelationship.setChecked(false);
            }

            adapter.notifyDataSetChanged();
            separatedListAdapter.notifyDataSetChanged();

            // Rebuilds the options menu after the list contents changed.
            invalidateOptionsMenu();
        } else {
            // Nothing was ticked: the screen just leaves edit mode and redraws.
            layoutFooter.setVisibility(View.GONE);
            adapter.notifyDataSetChanged();
            separatedListAdapter.notifyDataSetChanged();

            invalidateOptionsMenu();
        }
    }

    /**
     * The remove button is enabled, with white text, exactly when at least one visible row is
     * ticked; otherwise it is disabled and shown in dark gray.
     */
    private void enableDisableRemoveButton() {
        boolean isChecked = false;
        for (DeviceClientRelationship deviceClientRelationship : allDevicesForSelectedCategory) {
            if (deviceClientRelationship.isChecked()) {
                isChecked = true;
                break;
            }
        }

        btnRemoveTrusted.setEnabled(isChecked);
        if (isChecked) {
            btnRemoveTrusted.setTextColor(getResources().getColor(android.R.color.white));
        } else {
            btnRemoveTrusted.setTextColor(getResources().getColor(android.R.color.darker_gray));
        }
    }

    /**
     * Called from onResume and from the Bluetooth receiver; cancelling the previous timer and task
     * first keeps just one refresh timer running at a time.
     */
    public void reScheduleTimerTask() {

        if (timer != null) {
            timer.cancel();
            timer.purge();
            timer = null;
        }

        if (refreshDeviceListTimerTask != null) {
            refreshDeviceListTimerTask.cancel();
            refreshDeviceListTimerTask = null;
        }

        refreshDeviceListTimerTask = new TimerTask() {
            @Override
            public void run() {
                // This runs on the Timer's own background thread; it prunes the shared list here
                // and posts every view change to the UI thread below.
                List<DeviceClientRelationship> allScaleListLocal = new ArrayList<DeviceClientRelationship>();

                for (DeviceClientRelationship deviceInfo : BleApi.allScaleList) {
                    long currentTime = new Date().getTime();
                    long lastFoundTime = deviceInfo.getLastFoundTime();

                    // Age in whole seconds, truncated by integer division: an entry last seen
                    // 25,900 ms ago counts as 25 and is kept as it is, while 26,000 ms gives 26.
                    final long diffInSec = (currentTime - lastFoundTime) / 1000L;

                    // Up to 25 seconds an entry is kept unchanged; since 25 is caught here, the
                    // next branch only sees older entries. An older trusted entry is kept but
                    // marked out of range, and an older untrusted entry is dropped.
                    if (diffInSec <= 25) {
                        allScaleListLocal.add(deviceInfo);
                    } else if (diffInSec >= 25 && deviceInfo.isTrusted()) {
                        deviceInfo.setInRange(false);
                        allScaleListLocal.add(deviceInfo);
                    }
                }

                // Clear plus addAll replaces the contents in place, so every holder of the
                // BleApi.allScaleList reference sees the pruned list.
                BleApi.allScaleList.clear();
                BleApi.allScaleList.addAll(allScaleListLocal);

                Bf800PairingScaleSelectionList.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        //Clear array list, only clear new scanned devices from ArrayList for showing most reliable values
                        allDevicesForSelectedCategory.clear();

                        //Populate list for the current device
                        allDevicesForSelectedCategory.addAll(getDeviceListByDeviceId(device.getDeviceId()));

                        // Rebuilding from the shared list drops rows whose scale went out of
                        // range, so the displayed list shrinks between scan events.
                        adapter.notifyDataSetChanged();
                        separatedListAdapter.notifyDataSetChanged();


                        if (allDevicesForSelectedCategory.size() == 0) {

                            //Hide the footer when there are no devices
                            if (device != null && device.getDeviceId() == Enumeration.Device.BF800.getValue() && footerView != null) {
                                footerView.setVisibility(View.INVISIBLE);
                            }

                            // An empty list restarts the searching dialog unless the no-scale
                            // alert is open.
                            if (!isAlertDialogVisible) {
                                showScaleSearchingProgressDialog();
                            }
                        }
                    }
                });
            }
        };

        timer = new Timer();
        // First run after 30 seconds, then every 30 seconds at a fixed rate until onPause or the
        // next reschedule cancels it.
        timer.scheduleAtFixedRate(refreshDeviceListTimerTask, 30000, 30000);
    }

    @Override
    protected void onResume() {
        super.onResume();
        isScreenResumed = true;
        // The edit button's label follows the current mode: Cancel while the footer is visible,
        // Edit while it is gone.
        edit.setVisibility(View.VISIBLE);
        if (layoutFooter.getVisibility() == View.VISIBLE) {
            edit.setVisibility(View.VISIBLE);
            edit.setText(getResources().getString(R.string.Btn_Cancel));
        } else if (layoutFooter.getVisibility() == View.GONE) {
            edit.setVisibility(View.VISIBLE);
            edit.setText(getResources().getString(R.string.ScalePairing_EditButton));
        }
        // Resets a flag on BleApi on every resume.
        BleApi.IsUserListReceived = false;
        if (mBleApi != null) {
            // Registration comes before scanning starts, so no scan event is posted before this
            // screen can receive it; any connection is dropped before the scan.
            mBleApi.registerForNotifications(Bf800PairingScaleSelectionList.this);

            reScheduleTimerTask();

            mBleApi.forceDisconnect();
            mBleApi.startScanning();
        }

        //Clear array list, only clear new scanned devices from ArrayList for showing most reliable values
        allDevicesForSelectedCategory.clear();

        //Notify the data set changes
        if (adapter != null) {
            adapter.notifyDataSetChanged();
            separatedListAdapter.notifyDataSetChanged();
        }

        if (allDevicesForSelectedCategory.size() == 0) {
            showScaleSearchingProgressDialog();
        }

        //Clear scanned scales and push the trusted devices list from application to SDK
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mBleApi != null) {
                    BleApi.allScaleList.clear();

                    mBleApi.updateTrustedList();
                }
            }
        }, 1000);

        //Reload DB data if name change from setting screen
        allDevicesForCurrentUser = deviceDataHelper.getAllDeviceClientRelationshipForUserId(Constants.USER_ID, device.getDeviceId());

        if (adapter != null) {
            adapter.notifyDataSetChanged();
            separatedListAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cleared first, so a Bluetooth-on broadcast arriving after this point does not restart
        // scanning.
        isScreenResumed = false;

        try {
            // Both pending timeouts are removed so neither fires while the screen is not in front.
            mHandler.removeCallbacks(hideProgressBarOnRequestTimeOut);
            mHandler.removeCallbacks(hideScaleSearchProgressDialogOnRequestTimeOut);
        } catch (Exception e) {
        }

        if (mBleApi != null) {
            // Scanning stops before unregistering, and the refresh timer is cancelled, so nothing
            // updates the list while paused.
            mBleApi.stopScanning();
            mBleApi.unRegisterForNotifications(Bf800PairingScaleSelectionList.this);
        }

        if (refreshDeviceListTimerTask != null) {
            refreshDeviceListTimerTask.cancel();
            refreshDeviceListTimerTask = null;
        }

        if (timer != null) {
            timer.cancel();
            timer.purge();
            timer = null;
        }
    }

    /**
     * A Bf800DeviceDisconnected event ends a connection attempt: the timeout is cancelled and the
     * progress dialog closed, and this screen stays open.
     */
    @Subscribe
    public void onDeviceDisconnected(Bf800DeviceDisconnected event) {
        // Dialog and handler work is posted to the UI thread because the event may be delivered on
        // another thread.
        Bf800PairingScaleSelectionList.this.runOnUiThread(new Runnable() {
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
     * Each BF800ScaleFound event rebuilds the visible list from the shared scale list, clears
     * every tick and redraws.
     */
    @Subscribe
    public void onBF800ScaleFound(BF800ScaleFound event) {
        Bf800PairingScaleSelectionList.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                //Clear array list, only clear new scanned devices from ArrayList for showing most reliable values
                allDevicesForSelectedCategory.clear();

                allDevicesForSelectedCategory.addAll(getDeviceListByDeviceId(device.getDeviceId()));

                for (DeviceClientRelationship deviceInfo : BleApi.allScaleList) {
                    deviceInfo.setChecked(false);
                }

                for (DeviceClientRelationship deviceInfo : allDevicesForSelectedCategory) {
                    deviceInfo.setChecked(false);
                }

                adapter.notifyDataSetChanged();
                separatedListAdapter.notifyDataSetChanged();

                invalidateOptionsMenu();

                // When something is listed, the searching dialog closes and the no-scale alert is
                // cancelled; its cancel listener resets isAlertDialogVisible, and since the list
                // is not empty it does not restart the search.
                if (allDevicesForSelectedCategory.size() > 0) {
                    if (progressDialogScaleSearching != null && progressDialogScaleSearching.isShowing()) {
                        progressDialogScaleSearching.dismiss();
                    }

                    if (alertDialog != null && alertDialog.isShowing()) {
                        alertDialog.cancel();
                    }

                    // With no trusted scale listed, the footer view is shown for the BF800 device
                    // type and made invisible for any other type.
                    if (!isTrustedScaleFound() && footerView != null) {
                        if (device != null && device.getDeviceId() == Enumeration.Device.BF800.getValue()) {
                            footerView.setVisibility(View.VISIBLE);
                        } else {
                            footerView.setVisibility(View.INVISIBLE);
                        }
                    }
                }
            }
        });
    }

    /**
     * Same list rebuild and dialog handling as onBF800ScaleFound, without the footer step.
     */
    @Subscribe
    public void onBF700ScaleFound(BF700ScaleFound event) {
        Bf800PairingScaleSelectionList.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                //Clear array list, only clear new scanned devices from ArrayList for showing most reliable values
                allDevicesForSelectedCategory.clear();

                allDevicesForSelectedCategory.addAll(getDeviceListByDeviceId(device.getDeviceId()));

                for (DeviceClientRelationship deviceInfo : BleApi.allScaleList) {
                    deviceInfo.setChecked(false);
                }

                for (DeviceClientRelationship deviceInfo : allDevicesForSelectedCategory) {
                    deviceInfo.setChecked(false);
                }

                adapter.notifyDataSetChanged();
                separatedListAdapter.notifyDataSetChanged();

                invalidateOptionsMenu();

                if (allDevicesForSelectedCategory.size() > 0) {
                    if (progressDialogScaleSearching != null && progressDialogScaleSearching.isShowing()) {
                        progressDialogScaleSearching.dismiss();
                    }

                    if (alertDialog != null && alertDialog.isShowing()) {
                        alertDialog.cancel();
                    }
                }
            }
        });
    }

    /**
     * Same list rebuild and dialog handling as onBF800ScaleFound, without the footer step.
     */
    @Subscribe
    public void onGS485ScaleFound(GS485ScaleFound event) {
        Bf800PairingScaleSelectionList.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                //Clear array list, only clear new scanned devices from ArrayList for showing most reliable values
                allDevicesForSelectedCategory.clear();

                allDevicesForSelectedCategory.addAll(getDeviceListByDeviceId(device.getDeviceId()));

                for (DeviceClientRelationship deviceInfo : BleApi.allScaleList) {
                    deviceInfo.setChecked(false);
                }

                for (DeviceClientRelationship deviceInfo : allDevicesForSelectedCategory) {
                    deviceInfo.setChecked(false);
                }

                adapter.notifyDataSetChanged();
                separatedListAdapter.notifyDataSetChanged();

                invalidateOptionsMenu();

                if (allDevicesForSelectedCategory.size() > 0) {
                    if (progressDialogScaleSearching != null && progressDialogScaleSearching.isShowing()) {
                        progressDialogScaleSearching.dismiss();
                    }

                    if (alertDialog != null && alertDialog.isShowing()) {
                        alertDialog.cancel();
                    }
                }
            }
        });
    }

    /**
     * Same list rebuild and dialog handling as onBF800ScaleFound, without the footer step.
     */
    @Subscribe
    public void onSBF70ScaleFound(SBF70ScaleFound event) {
        Bf800PairingScaleSelectionList.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                //Clear array list, only clear new scanned devices from ArrayList for showing most reliable values
                allDevicesForSelectedCategory.clear();

                allDevicesForSelectedCategory.addAll(getDeviceListByDeviceId(device.getDeviceId()));

                for (DeviceClientRelationship deviceInfo : BleApi.allScaleList) {
                    deviceInfo.setChecked(false);
                }

                for (DeviceClientRelationship deviceInfo : allDevicesForSelectedCategory) {
                    deviceInfo.setChecked(false);
                }

                adapter.notifyDataSetChanged();
                separatedListAdapter.notifyDataSetChanged();

                invalidateOptionsMenu();

                if (allDevicesForSelectedCategory.size() > 0) {
                    if (progressDialogScaleSearching != null && progressDialogScaleSearching.isShowing()) {
                        progressDialogScaleSearching.dismiss();
                    }

                    if (alertDialog != null && alertDialog.isShowing()) {
                        alertDialog.cancel();
                    }
                }
            }
        });
    }

    /**
     * Only redraws the rows; the list itself is not rebuilt.
     */
    @Subscribe
    public void onScaleDeviceFoundForSettings(ScaleDeviceFoundForSettings event) {
        Bf800PairingScaleSelectionList.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adapter.notifyDataSetChanged();
                separatedListAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Updates or adds the scan record for an address: an existing entry gets the new device, RSSI
     * and advertisement record, and an unseen address is appended. The outer else handles the
     * empty list the same way as a new address.
     */
    @Subscribe
    public void onScaleDeviceFound(ScaleDeviceFound event) {
        if (scannedDeviceInfo.size() > 0) {
            boolean isDeviceNew = true;

            for (BF800ScannedDeviceInfo deviceInfo : scannedDeviceInfo) {
                if (deviceInfo.getDevice().getAddress().equals(event.getDevice().getAddress())) {
                    isDeviceNew = false;
                    deviceInfo.setDevice(event.getDevice());
                    deviceInfo.setRssi(event.getRssi());
                    deviceInfo.setAdvertisementRecords(event.getAdvertisementRecord());
                    break;
                }
            }

            if (isDeviceNew) {
                BF800ScannedDeviceInfo tmpDeviceInfo = new BF800ScannedDeviceInfo();
                tmpDeviceInfo.setDevice(event.getDevice());
                tmpDeviceInfo.setRssi(event.getRssi());
                tmpDeviceInfo.setAdvertisementRecords(event.getAdvertisementRecord());

                scannedDeviceInfo.add(tmpDeviceInfo);
            }
        } else {
            BF800ScannedDeviceInfo tmpDeviceInfo = new BF800ScannedDeviceInfo();
            tmpDeviceInfo.setDevice(event.getDevice());
            tmpDeviceInfo.setRssi(event.getRssi());
            tmpDeviceInfo.setAdvertisementRecords(event.getAdvertisementRecord());

            scannedDeviceInfo.add(tmpDeviceInfo);
        }
    }

    /**
     * A completed connection cancels the 60-second timeout, closes the progress dialog and opens
     * the settings screen on top of this one, which stays open.
     */
    @Subscribe
    public void onConnectionCompleted(final BF800ConnectionCompleted event) {
        Bf800PairingScaleSelectionList.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    mHandler.removeCallbacks(hideProgressBarOnRequestTimeOut);
                } catch (Exception e) {
                }

                if (progressDialog != null && progressDialog.isVisible()) {
                    progressDialog.dismiss();
                }

                edit.setVisibility(View.GONE);

                Intent bf800DeviceSettings = new Intent(Bf800PairingScaleSelectionList.this, Bf800SelectedScaleSettings.class);
                // Passes the unknown-measurement count from the event and the original "From"
                // value, and sets the global flag that a Bluetooth device was added.
                bf800DeviceSettings.putExtra("UnknownMeasurement", event.getUnknownmeasurementCount());
                bf800DeviceSettings.putExtra("From", from);
                Constants.isBluetoothDevicesAdded = true;
                Bf800PairingScaleSelectionList.this.startActivity(bf800DeviceSettings);
            }
        });
    }

    /**
     * Every way this screen closes, including back on the searching dialog, sets the IS_NEW_TASK
     * global after finishing.
     */
    @Override
    public void finish() {
        super.finish();
        Constants.IS_NEW_TASK = true;
    }

    /**
     * Returns a new list holding the shared entries themselves, not copies, so setting a tick on a
     * visible row also changes the shared list. Example: entries (id 5, in range), (id 5, out of
     * range), (id 7, in range) with deviceId 5 give only the first.
     */
    private ArrayList<DeviceClientRelationship> getDeviceListByDeviceId(int deviceId) {
        ArrayList<DeviceClientRelationship> filteredList = new ArrayList<DeviceClientRelationship>();

        for (DeviceClientRelationship device : BleApi.allScaleList) {
            if (device.getDeviceId() == deviceId && device.isInRange()) {
                filteredList.add(device);
            }
        }

        return filteredList;
    }

    /**
     * After any DeviceDisconnected event the scan is restarted on the UI thread, if BleApi was
     * obtained.
     */
    @Subscribe
    public void onDeviceDisconnect(DeviceDisconnected event) {
        Bf800PairingScaleSelectionList.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if (mBleApi != null) {
                    mBleApi.startScanning();
                }

            }
        });
    }

    //Removed preferences
    private void clearPreferences() {
        // Writing null for a key removes it in SharedPreferences; commit writes synchronously
        // before returning.
        if (sharedPreferences != null) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("LastConnectedScaleName", null);
            editor.putString("LastConnectedScaleMac", null);

            editor.commit();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Listens only for Bluetooth adapter state changes.
        if (bluetoothStateChangeReceiver != null) {
            IntentFilter mIntentFilter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
            registerReceiver(bluetoothStateChangeReceiver, mIntentFilter);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (bluetoothStateChangeReceiver != null) {
            // unregisterReceiver throws IllegalArgumentException for a receiver that is not
            // registered, so the exception is caught and printed.
            try {
                unregisterReceiver(bluetoothStateChangeReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The flag is set before the dialog is built so a concurrent timeout cannot start another
     * alert or the searching dialog.
     */
    private void showDialogAfterScanningScale() {
        isAlertDialogVisible = true;

        // The message is three string resources joined with no separator.
        String message = getResources().getString(R.string.Scale_Pairing_Alert_Message1) + getResources().getString(R.string.Scale_Pairing_Alert_Message2) + getResources
                ().getString(R.string.Scale_Pairing_Alert_Message3);

        AlertDialog.Builder builder = new AlertDialog.Builder(Bf800PairingScaleSelectionList.this);
        builder.setTitle(getResources().getString(R.string.Scale_Pairing_Alert_Header));
        builder.setMessage(message);
        // OK and cancel both clear the flag and, if the list is still empty, start another
        // 20-second search, so search and alert alternate until a scale appears or the user
        // leaves.
        builder.setNeutralButton(getResources().getString(R.string.Btn_Ok), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                alertDialog.dismiss();
                isAlertDialogVisible = false;

                if (allDevicesForSelectedCategory.size() == 0) {
                    showScaleSearchingProgressDialog();
                }
            }
        });

        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                isAlertDialogVisible = false;

                if (allDevicesForSelectedCategory.size() == 0) {
                    showScaleSearchingProgressDialog();
                }
            }
        });

        alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * The dialog is built once and reused; while the alert is open nothing is shown, otherwise
     * each call shows it and posts a fresh 20-second timeout.
     */
    private void showScaleSearchingProgressDialog() {
        if (progressDialogScaleSearching == null) {
            progressDialogScaleSearching = new CustomProgressDialog(Bf800PairingScaleSelectionList.this);
            progressDialogScaleSearching.setTitle("");

            progressDialogScaleSearching.setCanceledOnTouchOutside(false);
            progressDialogScaleSearching.setMessage(getString(R.string.Scale_Pairing_HUD_Message));
        }

        if (!isAlertDialogVisible) {
            progressDialogScaleSearching.show();

            mHandler.postDelayed(hideScaleSearchProgressDialogOnRequestTimeOut, 20000L);
        }
    }

    /**
     * True when any visible row is trusted; onBF800ScaleFound uses it to decide whether to touch
     * the footer view.
     */
    private boolean isTrustedScaleFound() {
        boolean isTrustedScale = false;

        for (DeviceClientRelationship deviceInfo : allDevicesForSelectedCategory) {
            if (deviceInfo.isTrusted()) {
                isTrustedScale = true;
                break;
            }
        }

        return isTrustedScale;
    }

    private void displayToolbar() {
        // Sets up the toolbar through BaseActivity with the SBF75 title and white colors, then
        // attaches the edit action and back navigation.
        Toolbar toolbar = displayToolbar(R.id.toolbar_sas80, R.color.white, R.id.toolbar_title, R.id.ivBack, R.color.toolbar_title_color,
                R.color.white, R.string.Settings_Device_SBF75, true, true, false);

        edit = (TextView) toolbar.findViewById(R.id.action_edit);
        edit.setVisibility(View.VISIBLE);
        edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Edit toggles the footer: showing it enters tick mode and updates the remove
                // button; hiding it clears ticks on the shared list, which also clears them on
                // visible rows since those are the same objects.
                if (layoutFooter.getVisibility() == View.GONE) {
                    layoutFooter.setVisibility(View.VISIBLE);
                    enableDisableRemoveButton();
                } else {
                    layoutFooter.setVisibility(View.GONE);
                    //Uncheck all devices
                    for (DeviceClientRelationship deviceClientRelationship : BleApi.allScaleList) {
                        deviceClientRelationship.setChecked(false);
                    }
                }

                adapter.notifyDataSetChanged();
                separatedListAdapter.notifyDataSetChanged();

                if (layoutFooter.getVisibility() == View.VISIBLE) {
                    edit.setText(getResources().getString(R.string.Btn_Cancel));
                } else if (layoutFooter.getVisibility() == View.GONE) {
                    edit.setText(getResources().getString(R.string.ScalePairing_EditButton));
                }
            }
        });

        // The navigation icon hides the edit action and goes back.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                edit.setVisibility(View.GONE);
                onBackPressed();
            }
        });

        // On Lollipop and later the status bar is colored white; drawing system bar backgrounds
        // must be enabled and translucent status cleared for setStatusBarColor to take effect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            final Window window = getWindow();

            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

            window.setStatusBarColor(getResources().getColor(R.color.white));
        }
    }

    /**
     * Caches the three row views on each inflated row so recycled rows skip findViewById.
     */
    private class ViewHolder {
        public TextView txtDeviceName = null;
        public TextView txtRangeText = null;
        public CheckBox chkDeviceCheck = null;
    }

    /**
     * Pressing back on the searching dialog closes the dialog and then the whole screen through
     * finish.
     */
    private class CustomProgressDialog extends ProgressDialog {

        public CustomProgressDialog(Context context) {
            super(context);
        }

        @Override
        public void onBackPressed() {
            super.onBackPressed();
            Bf800PairingScaleSelectionList.this.finish();
        }
    }

    /**
     * When Bluetooth comes on and the device supports BLE, BleApi is fetched if still null.
     */
    private class BluetoothStateChangeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                Log.d(TAG, "Bluetooth State Changed");
                // The on/off state is read from system settings; any value above 0 counts as on.
                if (Settings.System.getInt(context.getContentResolver(), Settings.Global.BLUETOOTH_ON, 0) > 0) {
                    Log.d(TAG, "Bluetooth on");
                    if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
                        try {

                            if (mBleApi == null) {
                                mBleApi = BleApi.getInstance(Bf800PairingScaleSelectionList.this.getApplicationContext());
                                mBleApi.setScaleDataTransferMode(1);
                            }
                        } catch (BleNotEnableException e) {
                            log.error("Ble feature is not enabled.", e);
                            e.printStackTrace();
                        } catch (BleNotSupportedException e) {
                            log.error("Ble feature is not supported.", e);
                            e.printStackTrace();
                        }

                        // When Bluetooth comes back on while the screen is resumed, the same start
                        // sequence as onResume runs. Turning Bluetooth off only logs.
                        if (mBleApi != null && isScreenResumed) {
                            mBleApi.registerForNotifications(Bf800PairingScaleSelectionList.this);

                            reScheduleTimerTask();

                            mBleApi.startScanning();
                        }
                    }
                } else {
                    Log.d(TAG, "Bluetooth off");
                }
            }
        }
    }


    //Custom list adapter
    private class BF800ScaleListAdapter extends ArrayAdapter<DeviceClientRelationship> {
        /**
         * Adapter for the scale rows; the rows are drawn through the four-argument getView, which
         * SeparatedListAdapter calls.
         */
        private LayoutInflater inflater;
        private List<DeviceClientRelationship> bluetoothData = null;

        public BF800ScaleListAdapter(Context context, int textViewResourceId, List<DeviceClientRelationship> objects) {
            super(context, textViewResourceId, objects);
            // Keeps the same list object as allDevicesForSelectedCategory, so clear and addAll on
            // that field change this adapter's data directly.
            this.bluetoothData = objects;
            inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        public View getView(int section, int position, View convertView, ViewGroup parent) {
            View view = convertView;
            // The position here is already the row index with the header removed by
            // SeparatedListAdapter.
            Log.d(TAG, "Data size : " + bluetoothData.size() + ", Position : " + position);
            DeviceClientRelationship deviceClientRelationship = bluetoothData.get(position);

            ViewHolder viewHolder = null;

            if (view == null) {
                viewHolder = new ViewHolder();

                view = inflater.inflate(R.layout.bf800_scan_device_list_item, null);

                viewHolder.txtDeviceName = (TextView) view.findViewById(R.id.deviceName);
                viewHolder.txtRangeText = (TextView) view.findViewById(R.id.rangeText);
                viewHolder.chkDeviceCheck = (CheckBox) view.findViewById(R.id.chkDeviceCheck);

                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }

            /**
             * Set optional device name if changed from device setting screen
             */
            boolean isNameChanged = false;

            // A non-empty optional name from the database row with the same udid replaces the
            // scanned device name; with no such name the scanned name is shown.
            for (DeviceClientRelationship deviceInfo : allDevicesForCurrentUser) {
                if (deviceInfo.getUdid().equals(deviceClientRelationship.getUdid())) {
                    if (deviceInfo.getOptionalDeviceName() != null && deviceInfo.getOptionalDeviceName().length() > 0) {
                        isNameChanged = true;
                        viewHolder.txtDeviceName.setText(deviceInfo.getOptionalDeviceName());
                        adapter.notifyDataSetChanged();
                        separatedListAdapter.notifyDataSetChanged();
                        break;
                    }
                }
            }

            if (!isNameChanged) {
                viewHolder.txtDeviceName.setText(deviceClientRelationship.getDeviceName());
                adapter.notifyDataSetChanged();
                separatedListAdapter.notifyDataSetChanged();
            }

            // The checkbox mirrors the entry's tick, and below it is visible only in edit mode and
            // only for trusted rows.
            viewHolder.chkDeviceCheck.setChecked(deviceClientRelationship.isChecked());

            // Range text: trusted and in range shows Connected, trusted but out of range shows Not
            // In Range, and every untrusted row shows Not Connected whatever its range flag.
            if (deviceClientRelationship.isTrusted() && deviceClientRelationship.isInRange()) {
                viewHolder.txtRangeText.setText(getString(R.string.ScalePairing_Connected));
                adapter.notifyDataSetChanged();
                separatedListAdapter.notifyDataSetChanged();
            } else if (!deviceClientRelationship.isInRange() && deviceClientRelationship.isTrusted()) {
                viewHolder.txtRangeText.setText(getString(R.string.ScalePairing_NotInRange));
                adapter.notifyDataSetChanged();
                separatedListAdapter.notifyDataSetChanged();
            } else {
                viewHolder.txtRangeText.setText(getString(R.string.ScalePairing_NotConnected));
                adapter.notifyDataSetChanged();
                separatedListAdapter.notifyDataSetChanged();
            }

            if (layoutFooter.getVisibility() == View.VISIBLE && deviceClientRelationship.isTrusted()) {
                viewHolder.chkDeviceCheck.setVisibility(View.VISIBLE);
            } else {
                viewHolder.chkDeviceCheck.setVisibility(View.GONE);
            }

            return view;
        }
    }

    /**
     * Puts one header row before each section's rows. With one section of 3 scales, getCount is 4:
     * position 0 is the header and positions 1 to 3 map to rows 0 to 2.
     */
    private class SeparatedListAdapter extends BaseAdapter {
        /**
         * LinkedHashMap keeps insertion order, so the section index counted while iterating
         * matches the index of its header in headers.
         */
        public final Map<String, BF800ScaleListAdapter> sections = new LinkedHashMap<String, BF800ScaleListAdapter>();
        public final ArrayAdapter<String> headers;
        public final static int TYPE_SECTION_HEADER = 0;

        public SeparatedListAdapter(Context context) {
            headers = new ArrayAdapter<String>(context, R.layout.list_header);
        }

        public void addSection(String section, BF800ScaleListAdapter adapter) {
            headers.add(section);
            sections.put(section, adapter);
        }

        /**
         * Returns the section number and the row item as a two-element list, an empty list for a
         * header position, and null past the end.
         */
        public List<Object> getItem(int position) {
            List<Object> result = new ArrayList<Object>();
            int sectionnum = 0;

            for (Object section : this.sections.keySet()) {
                BF800ScaleListAdapter adapter = sections.get(section);
                int size = adapter.getCount() + 1;

                if (position == 0) {
                    return result;
                }
                if (position < size) {
                    result.add(sectionnum);
                    result.add(adapter.getItem(position - 1));
                    return result;
                }

                position -= size;
                sectionnum++;
            }
            return null;
        }

        @Override
        public int getCount() {
            int total = 0;

            for (Adapter adapter : this.sections.values()) {
                total += adapter.getCount() + 1;
            }

            return total;
        }

        /**
         * One type for headers plus each section adapter's types; with one ArrayAdapter section,
         * which reports 1 type, this is 2.
         */
        @Override
        public int getViewTypeCount() {
            int total = 1;

            for (Adapter adapter : this.sections.values()) {
                total += adapter.getViewTypeCount();
            }

            return total;
        }

        /**
         * Headers are type 0 and rows are offset past it: with one section a row is type 1 plus
         * the adapter's type 0, which is 1; a position past the end gives -1.
         */
        @Override
        public int getItemViewType(int position) {
            int type = 1;

            for (Object section : this.sections.keySet()) {
                Adapter adapter = sections.get(section);
                int size = adapter.getCount() + 1;

                if (position == 0) {
                    return TYPE_SECTION_HEADER;
                }
                if (position < size) {
                    return type + adapter.getItemViewType(position - 1);
                }

                position -= size;
                type += adapter.getViewTypeCount();
            }

            return -1;
        }

        @Override
        public boolean isEnabled(int position) {
            // Header rows report false here, so the ListView does not deliver clicks for position
            // 0, which onItemClick's position - 1 indexing depends on.
            return (getItemViewType(position) != TYPE_SECTION_HEADER);
        }

        /**
         * Walks the sections subtracting each one's header plus row count, drawing the header at a
         * section's first position and otherwise the row at the remaining offset minus one; past
         * the end it returns null.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int sectionnum = 0;

            for (Object section : this.sections.keySet()) {
                BF800ScaleListAdapter adapter = sections.get(section);
                int size = adapter.getCount() + 1;

                if (position == 0) {
                    return headers.getView(sectionnum, convertView, parent);
                }
                if (position < size) {
                    return adapter.getView(sectionnum, position - 1, convertView, parent);
                }

                position -= size;
                sectionnum++;
            }

            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }
    }
}
