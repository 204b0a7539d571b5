/*
 * Shows an unpair screen for one or more activity-sensor watches and removes them when the unpair
 * text is tapped. onViewCreated reads an optional "removeDevice" argument, picks a device image in
 * postInitViews, sets the toolbar title in displayToolbar, and then adds one row for each model
 * name that the title contains. The title text is shared state: the row building and the removal
 * in onClick both read it, so displayToolbar has to run before either. Each "not connected" check
 * combines a static per-model settings object in Constants with a static connection flag on that
 * model's scanner service class. After removal the screen asks the activity to unwind to the
 * overview fragment, pushes the device list, and calls Utilities.openBluetoothSettings.
 */
package com.cydezo.healthcoach.sas80;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.data.datahelper.SettingsDataHelper;
import com.gardedex.connect.HealthForYou.R;
import com.gardedex.connect.HealthForYou.logger.Logger;
import com.gardedex.connect.HealthForYou.logger.LoggerFactory;
import com.dalnenor.bleapi.ScannerService;
import com.dalnenor.bleapi.ScannerServiceSAS82;
import com.dalnenor.bleapi.ScannerServiceSAS87;
import com.dalnenor.bleapi.ScannerServiceSAS88;
import com.cydezo.TabbedActivity;
import com.cydezo.healthcoach.navigation.MyDevicesFragment;
import com.cydezo.healthcoach.overview.OverviewScreenNew;
import com.cydezo.util.BaseFragment;
import com.cydezo.util.HFYAppCompatActivity;
import com.cydezo.util.Utilities;

public class ActivitySensorRemoveDevice2Fragment extends BaseFragment implements View.OnClickListener {
    private static final String TAG = "ActivitySensorRemoveDevice2Fragment";
    private final Logger log = LoggerFactory.getLogger(TAG);

    /**
     * Both preference files are opened in onViewCreated and are only passed on to the Utilities
     * remove helpers, so they stay null until the view has been created.
     */
    private SharedPreferences sharedPreferences = null;
    private SharedPreferences sharedPrefNotificationSets = null;
    public static final String SHARED_PREF_NOTIFICATION_SETS = "SharedNotificationSets";
    private SettingsDataHelper mSettingsDataHelper;

    private TextView tvUnPair;
    LinearLayout sasDevice;
    private ImageView layoutActivityImage;
    TextView toolbar_title;
    /**
     * Set from the "removeDevice" argument. When true, deviceName alone decides the image, the
     * title and what gets removed, and the connection checks are skipped. Otherwise deviceName
     * stays empty.
     */
    boolean isNeedToRemoveSpecificDevice = false;
    String deviceName = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frg_activity_sensor_remove_device_2, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        sharedPreferences = getActivity().getSharedPreferences("ConnectionPreferences", Context.MODE_PRIVATE);
        sharedPrefNotificationSets = getActivity().getSharedPreferences(SHARED_PREF_NOTIFICATION_SETS, Context.MODE_PRIVATE);

        mSettingsDataHelper = new SettingsDataHelper(getActivity());
        tvUnPair = view.findViewById(R.id.tvUnPair);
        sasDevice = view.findViewById(R.id.sasDevice);
        layoutActivityImage = view.findViewById(R.id.layoutActivityImage);
        tvUnPair.setOnClickListener(this);

        // Only the presence of the key sets the flag. Without it the fragment works out which
        // watches to show from their stored settings and connection state.
        if (getArguments() != null) {
            if (getArguments().containsKey("removeDevice")) {
                isNeedToRemoveSpecificDevice = true;
                deviceName = getArguments().getString("removeDevice");
            }
        }

        // Order matters here. postInitViews reads the flag and name parsed just above.
        // displayToolbar assigns toolbar_title, which the row checks below dereference.
        postInitViews();
        displayToolbar();

        // Rows are chosen by substring match on the visible title. For example, with removeDevice
        // "SAS82" the title is "SAS82", so only the SAS82 row is added.
        if (toolbar_title.getText().toString().contains("SAS80")) {

            FrameLayout defaultDevice;
            // Each row is inflated from the same layout with a null parent, so the root's XML
            // layout parameters are not applied. Rows are appended to sasDevice in SAS80, SAS82,
            // SAS87, SAS88 order.
            defaultDevice = (FrameLayout) getActivity().getLayoutInflater().inflate(R.layout.activity_sensor_reconnect_device, null);
            final TextView deviceFirst = defaultDevice.findViewById(R.id.tvDeviceName);
            final View viewFirst = defaultDevice.findViewById(R.id.view);
            deviceFirst.setText("SAS80");
            // The SAS80 row shows its divider view and hides its up arrow only when an SAS82 row
            // will follow it. Every other row hides the divider and shows the arrow.
            viewFirst.setVisibility(toolbar_title.getText().toString().contains("SAS82") ? View.VISIBLE : View.GONE);
            defaultDevice.findViewById(R.id.ivArraowUp).setVisibility(toolbar_title.getText().toString().contains("SAS82") ? View.GONE : View.VISIBLE);
            sasDevice.addView(defaultDevice);
        }

        if (toolbar_title.getText().toString().contains("SAS82")) {

            FrameLayout defaultDevice1;
            defaultDevice1 = (FrameLayout) getActivity().getLayoutInflater().inflate(R.layout.activity_sensor_reconnect_device, null);
            final TextView deviceseconde = defaultDevice1.findViewById(R.id.tvDeviceName);
            final View viewSecond = defaultDevice1.findViewById(R.id.view);
            deviceseconde.setText("SAS82");
            viewSecond.setVisibility(View.GONE);
            defaultDevice1.findViewById(R.id.ivArraowUp).setVisibility(View.VISIBLE);
            sasDevice.addView(defaultDevice1);
        }

        if (toolbar_title.getText().toString().contains("SAS87")) {

            FrameLayout defaultDevice2;
            defaultDevice2 = (FrameLayout) getActivity().getLayoutInflater().inflate(R.layout.activity_sensor_reconnect_device, null);
            final TextView deviseThird = defaultDevice2.findViewById(R.id.tvDeviceName);
            final View viewThird = defaultDevice2.findViewById(R.id.view);
            deviseThird.setText("SAS87");
            viewThird.setVisibility(View.GONE);
            defaultDevice2.findViewById(R.id.ivArraowUp).setVisibility(View.VISIBLE);
            sasDevice.addView(defaultDevice2);
        }

        if (toolbar_title.getText().toString().contains("SAS88")) {

            FrameLayout defaultDevice;
            defaultDevice = (FrameLayout) getActivity().getLayoutInflater().inflate(R.layout.activity_sensor_reconnect_device, null);
            final TextView deviseFour = defaultDevice.findViewById(R.id.tvDeviceName);
            final View viewFour = defaultDevice.findViewById(R.id.view);
            deviseFour.setText("SAS88");
            viewFour.setVisibility(View.GONE);
            defaultDevice.findViewById(R.id.ivArraowUp).setVisibility(View.VISIBLE);
            sasDevice.addView(defaultDevice);
        }
    }


    /**
     * With a specific device, SAS82 and SAS87 share the SAS82 frame, and an unknown name leaves
     * the image unchanged. Otherwise the SAS82 frame wins when all three of SAS80, SAS82 and SAS87
     * are not connected, or when SAS80 is connected or unset while SAS82 or SAS87 is not. Example:
     * SAS80 and SAS82 are stored and disconnected while SAS87 is unset. That is not "all", and the
     * SAS80 check is true, so the SAS80 frame is shown.
     */
    private void postInitViews() {

        if (isNeedToRemoveSpecificDevice) {
            if ("SAS80".equals(deviceName)) {
                layoutActivityImage.setImageDrawable(getResources().getDrawable(R.drawable.hfy_device_frame_sas80));
            } else if ("SAS82".equals(deviceName) || "SAS87".equals(deviceName)) {
                layoutActivityImage.setImageDrawable(getResources().getDrawable(R.drawable.hfy_device_frame_sas82));
            } else if ("SAS88".equals(deviceName)) {
                layoutActivityImage.setImageDrawable(getResources().getDrawable(R.drawable.devicesas88_framed));
            }
        } else if (isAllActivityWatchesNotConnected() || (!isOnlySAS80WatchNotConnected() && (isOnlySAS82WatchNotConnected() || isOnlySAS87WatchNotConnected()))) {
            layoutActivityImage.setImageDrawable(getResources().getDrawable(R.drawable.hfy_device_frame_sas82));
        } else {
            if (isOnlySAS80WatchNotConnected()) {
                layoutActivityImage.setImageDrawable(getResources().getDrawable(R.drawable.hfy_device_frame_sas80));
            } else {
                if (isOnlySAS88WatchNotConnected()) {
                    layoutActivityImage.setImageDrawable(getResources().getDrawable(R.drawable.devicesas88_framed));
                }
            }


        }


    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }


    /**
     * Works on the host activity's toolbar and casts the host to TabbedActivity. The title follows
     * a fixed priority: the specific device, then the combined three-model title, then SAS80,
     * SAS82, SAS87 and SAS88 alone. The combined title never includes SAS88. If no case matches,
     * the title keeps the text it already had.
     */
    private void displayToolbar() {
        Toolbar toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
        toolbar.setElevation(0);

        toolbar.setBackgroundColor(getResources().getColor(com.obbetia.connect.healthmanager.core.R.color.white));
        ((TabbedActivity) getActivity()).setSupportActionBar(toolbar);
        ImageView info = (ImageView) toolbar.findViewById(R.id.ivInfo);
        info.setVisibility(View.GONE);

        toolbar_title = toolbar.findViewById(R.id.toolbar_title);
        if (isNeedToRemoveSpecificDevice) {
            toolbar_title.setText(deviceName);
        } else if (isAllActivityWatchesNotConnected()) {
            toolbar_title.setText(getResources().getString(R.string.Settings_Device_SAS80) + "/" + getResources().getString(R.string.Settings_Device_SAS82) + "/" + getResources().getString(R.string.Settings_Device_SAS87));
        } else if (isOnlySAS80WatchNotConnected()) {
            toolbar_title.setText(getResources().getString(R.string.Settings_Device_SAS80));
        } else if (isOnlySAS82WatchNotConnected()) {
            toolbar_title.setText(getResources().getString(R.string.Settings_Device_SAS82));
        } else if (isOnlySAS87WatchNotConnected()) {
            toolbar_title.setText(getResources().getString(R.string.Settings_Device_SAS87));
        } else {
            if (isOnlySAS88WatchNotConnected()) {
                toolbar_title.setText(getResources().getString(R.string.Settings_Device_SAS88));
            }
        }

        ((TextView) toolbar.findViewById(R.id.initials)).setVisibility(View.GONE);
        ImageView profile = (ImageView) toolbar.findViewById(R.id.ibProfile);
        profile.setVisibility(View.GONE);

        // Back navigation is handed to the activity. The null check covers a click that arrives
        // after the fragment has detached.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null) {
                    getActivity().onBackPressed();
                }
            }
        });
        ((TabbedActivity) getActivity()).getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_keyboard_arrow_left_black);
        // Passes Android's light-status-bar flag to the base class helper so it matches the white
        // toolbar set above.
        setStatusBarWhite(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }

    /**
     * True only when SAS80, SAS82 and SAS87 are each stored and disconnected. SAS88 is never part
     * of this check.
     */
    private boolean isAllActivityWatchesNotConnected() {
        return isOnlySAS80WatchNotConnected() && isOnlySAS82WatchNotConnected() && isOnlySAS87WatchNotConnected();
    }

    /**
     * True whenever SAS80 has a settings object with a non-empty MAC address and its scanner flag
     * reports no connection. Despite the name, the state of other models is not consulted.
     */
    private boolean isOnlySAS80WatchNotConnected() {
        return (Constants.currentUserAsDeviceSettingsForSAS80 != null &&
                !TextUtils.isEmpty(Constants.currentUserAsDeviceSettingsForSAS80.getMACAddress()) &&
                !ScannerService.AnalogWatchConnected);
    }

    /**
     * Same rule as the SAS80 check, using the SAS82 settings and the SAS82 scanner flag.
     */
    private boolean isOnlySAS82WatchNotConnected() {
        return (Constants.currentUserAsDeviceSettingsForSAS82 != null &&
                !TextUtils.isEmpty(Constants.currentUserAsDeviceSettingsForSAS82.getMACAddress()) &&
                !ScannerServiceSAS82.AnalogWatchConnected);
    }

    /**
     * Same rule, using the SAS87 settings and the SAS87 scanner flag.
     */
    private boolean isOnlySAS87WatchNotConnected() {
        return (Constants.currentUserAsDeviceSettingsForSAS87 != null &&
                !TextUtils.isEmpty(Constants.currentUserAsDeviceSettingsForSAS87.getMACAddress()) &&
                !ScannerServiceSAS87.AnalogWatchConnected);
    }

    /**
     * Same rule, using the SAS88 settings and the SAS88 scanner flag. Only the title and image
     * fallbacks use this check.
     */
    private boolean isOnlySAS88WatchNotConnected() {
        return (Constants.currentUserAsDeviceSettingsForSAS88 != null &&
                !TextUtils.isEmpty(Constants.currentUserAsDeviceSettingsForSAS88.getMACAddress()) &&
                !ScannerServiceSAS88.AnalogWatchConnected);
    }


    /**
     * Only the unpair text is handled. With a specific device, exactly one matching helper runs.
     * An unrecognised name removes nothing but still goes through the navigation and the Bluetooth
     * step below.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tvUnPair) {
            if (isNeedToRemoveSpecificDevice) {
                if (deviceName.equals("SAS80")) {
                    Utilities.removeSAS80Device(getActivity(), mSettingsDataHelper, sharedPreferences, sharedPrefNotificationSets);
                } else if (deviceName.equals("SAS82")) {
                    Utilities.removeSAS82Device(getActivity(), mSettingsDataHelper, sharedPreferences, sharedPrefNotificationSets);
                } else if (deviceName.equals("SAS87")) {
                    Utilities.removeSAS87Device(getActivity(), mSettingsDataHelper, sharedPreferences, sharedPrefNotificationSets);
                } else if (deviceName.equals("SAS88")) {
                    Utilities.removeSAS88Device(getActivity(), mSettingsDataHelper, sharedPreferences, sharedPrefNotificationSets);
                }
            } else {
                // Without a specific device, every model named in the title whose scanner flag says
                // not connected is removed. Whether a MAC address is stored is not checked here.
                String shownTitle = toolbar_title.getText().toString();
                if (shownTitle.contains("SAS80") && !ScannerService.AnalogWatchConnected) {
                    Utilities.removeSAS80Device(getActivity(), mSettingsDataHelper, sharedPreferences, sharedPrefNotificationSets);
                }
                if (shownTitle.contains("SAS82") && !ScannerServiceSAS82.AnalogWatchConnected) {
                    Utilities.removeSAS82Device(getActivity(), mSettingsDataHelper, sharedPreferences, sharedPrefNotificationSets);
                }
                if (shownTitle.contains("SAS87") && !ScannerServiceSAS87.AnalogWatchConnected) {
                    Utilities.removeSAS87Device(getActivity(), mSettingsDataHelper, sharedPreferences, sharedPrefNotificationSets);
                }
                if (shownTitle.contains("SAS88") && !ScannerServiceSAS88.AnalogWatchConnected) {
                    Utilities.removeSAS88Device(getActivity(), mSettingsDataHelper, sharedPreferences, sharedPrefNotificationSets);
                }
            }
            // A failure in the casts or the fragment calls is caught and logged here, so the
            // Bluetooth settings call below still runs.
            try {
                if (getActivity() != null) {
                    // onClick is already on the UI thread, and Activity.runOnUiThread runs the
                    // runnable at once in that case, so navigation finishes before the Bluetooth
                    // settings call.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The device list is pushed only when removeFrgTill returns true for
                            // the overview fragment's simple class name. On false the fragment
                            // stack is left as removeFrgTill leaves it.
                            if (((HFYAppCompatActivity) getActivity()).removeFrgTill(OverviewScreenNew.class.getSimpleName())) {
                                ((HFYAppCompatActivity) getActivity()).pushFrg(new MyDevicesFragment(), false);
                            }
                        }
                    });
                }
            } catch (Exception t) {
                log.error(TAG + "_btnUnPair", t);
            }

            // Runs after every unpair tap, whatever the navigation result, and is passed the
            // current activity.
            Utilities.openBluetoothSettings(getActivity());
        }
    }
}
