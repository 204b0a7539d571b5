/*
 * Shows a screen for removing saved SAS watches that are paired but not connected, then opens the
 * Bluetooth settings and returns to the overview. A model counts as removable when its saved
 * device settings hold a non-empty MAC address and its scanner's static connection flag is false.
 * displayToolbar picks the toolbar title from those checks. onViewCreated then adds one row for
 * each model name the title text contains, so both the row list and the removal in onClick depend
 * on the title. An optional "removeDevice" argument narrows removal to one named model.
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.data.datahelper.SettingsDataHelper;
import com.gardedex.connect.HealthForYou.R;
import com.dalnenor.bleapi.ScannerService;
import com.dalnenor.bleapi.ScannerServiceSAS82;
import com.dalnenor.bleapi.ScannerServiceSAS87;
import com.dalnenor.bleapi.ScannerServiceSAS88;
import com.cydezo.TabbedActivity;
import com.cydezo.healthcoach.overview.OverviewScreenNew;
import com.cydezo.util.BaseFragment;
import com.cydezo.util.HFYAppCompatActivity;
import com.cydezo.util.Utilities;

/**
 * Acts as its own click listener, which is registered only on the remove button.
 */
public class SASRemoveDeviceFragment extends BaseFragment implements View.OnClickListener {
    private ImageView layoutActivityImage;
    /**
     * Holds the activity toolbar's title view once displayToolbar has run and is null before that,
     * so anything reading it must run after displayToolbar.
     */
    TextView toolbar_title;
    private SettingsDataHelper mSettingsDataHelper;
    /**
     * Opened in onViewCreated and passed unchanged, with the notification-set preferences, to
     * every Utilities removal call.
     */
    private SharedPreferences sharedPreferences = null;
    public static final String SHARED_PREF_NOTIFICATION_SETS = "SharedNotificationSets";
    private SharedPreferences sharedPrefNotificationSets = null;
    LinearLayout sasDevice;
    /**
     * Set only from the fragment arguments; when true, onClick ignores connection state and title
     * and removes the model named by deviceName.
     */
    boolean isNeedToRemoveSpecificDevice = false;
    /**
     * Compared exactly against "SAS80", "SAS82", "SAS87" and "SAS88" in onClick.
     */
    String deviceName = "";

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with no parent, so the framework attaches the returned view to the container
        // itself.
        return inflater.inflate(R.layout.frg_activity_remove_device, null);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        sharedPreferences = getActivity().getSharedPreferences("ConnectionPreferences",
                Context.MODE_PRIVATE);
        sharedPrefNotificationSets = getActivity().getSharedPreferences(SHARED_PREF_NOTIFICATION_SETS,
                Context.MODE_PRIVATE);
        mSettingsDataHelper = new SettingsDataHelper(getActivity());

        TextView removeDevice = view.findViewById(R.id.tvRemoveDevice);
        sasDevice = view.findViewById(R.id.sasDevice);
        layoutActivityImage = view.findViewById(R.id.layoutActivityImage);
        removeDevice.setOnClickListener(this);

        // The mere presence of the key limits removal to the named model. Without it, removal
        // covers every watch named in the title that is not connected.
        if (getArguments() != null && getArguments().containsKey("removeDevice")) {
            isNeedToRemoveSpecificDevice = true;
            deviceName = getArguments().getString("removeDevice");
        }

        // displayToolbar must run before the row blocks below because they read toolbar_title,
        // which it assigns.
        postInitViews();
        displayToolbar();

        // Each block adds one row for a model named in the title. The local TextView called
        // deviceName shadows the String field, which stays untouched. For the SAS80 row, a title
        // that also names SAS82 shows the divider view and hides the arrow. With a title naming
        // SAS80, SAS82 and SAS87, the SAS80 row gets a divider and no arrow, while the SAS82 and
        // SAS87 rows each get an arrow and no divider.
        if (toolbar_title.getText().toString().contains("SAS80")) {
            FrameLayout frameLayout = (FrameLayout) getActivity().getLayoutInflater().inflate(R.layout.activity_sensor_reconnect_device, null);
            TextView deviceName = frameLayout.findViewById(R.id.tvDeviceName);
            View view1 = frameLayout.findViewById(R.id.view);
            deviceName.setText("SAS80");
            view1.setVisibility(toolbar_title.getText().toString().contains("SAS82") ? View.VISIBLE : View.GONE);
            ImageView ivArrow = frameLayout.findViewById(R.id.ivArraowUp);
            ivArrow.setVisibility(toolbar_title.getText().toString().contains("SAS82") ? View.GONE : View.VISIBLE);
            sasDevice.addView(frameLayout);
        }
        // Rows after SAS80 always hide the divider and show the arrow, whatever else the title
        // names.
        if (toolbar_title.getText().toString().contains("SAS82")) {
            FrameLayout frameLayout = (FrameLayout) getActivity().getLayoutInflater().inflate(R.layout.activity_sensor_reconnect_device, null);
            TextView deviceName = frameLayout.findViewById(R.id.tvDeviceName);
            deviceName.setText("SAS82");
            View viewSas82 = frameLayout.findViewById(R.id.view);
            viewSas82.setVisibility(View.GONE);
            ImageView ivArrow = frameLayout.findViewById(R.id.ivArraowUp);
            ivArrow.setVisibility(View.VISIBLE);
            sasDevice.addView(frameLayout);
        }
        if (toolbar_title.getText().toString().contains("SAS87")) {
            FrameLayout frameLayout = (FrameLayout) getActivity().getLayoutInflater().inflate(R.layout.activity_sensor_reconnect_device, null);
            TextView deviceName = frameLayout.findViewById(R.id.tvDeviceName);
            deviceName.setText("SAS87");
            View viewSas87 = frameLayout.findViewById(R.id.view);
            viewSas87.setVisibility(View.GONE);
            ImageView ivArrow = frameLayout.findViewById(R.id.ivArraowUp);
            ivArrow.setVisibility(View.VISIBLE);
            sasDevice.addView(frameLayout);
        }
        if (toolbar_title.getText().toString().contains("SAS88")) {
            FrameLayout frameLayout = (FrameLayout) getActivity().getLayoutInflater().inflate(R.layout.activity_sensor_reconnect_device, null);
            TextView deviceName = frameLayout.findViewById(R.id.tvDeviceName);
            deviceName.setText("SAS88");
            View viewSas88 = frameLayout.findViewById(R.id.view);
            viewSas88.setVisibility(View.GONE);
            ImageView ivArrow = frameLayout.findViewById(R.id.ivArraowUp);
            ivArrow.setVisibility(View.VISIBLE);
            sasDevice.addView(frameLayout);
        }


    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvRemoveDevice:

                // A name that matches none of the four models removes nothing, but the code below
                // still opens the Bluetooth settings and navigates back.
                if (isNeedToRemoveSpecificDevice){
                    if (deviceName.equals("SAS80")){
                        Utilities.removeSAS80Device(getActivity(), mSettingsDataHelper, sharedPreferences,
                                sharedPrefNotificationSets);
                    } else if (deviceName.equals("SAS82")){
                        Utilities.removeSAS82Device(getActivity(), mSettingsDataHelper, sharedPreferences,
                                sharedPrefNotificationSets);
                    } else if (deviceName.equals("SAS87")){
                        Utilities.removeSAS87Device(getActivity(), mSettingsDataHelper, sharedPreferences,
                                sharedPrefNotificationSets);
                    }else if (deviceName.equals("SAS88")){
                        Utilities.removeSAS88Device(getActivity(), mSettingsDataHelper, sharedPreferences,
                                sharedPrefNotificationSets);
                    }
                }else {
                    // Each model's connection flag is checked on its own. A model that is not
                    // connected is removed only if its row is listed, i.e. the title names it.
                    if (!ScannerService.AnalogWatchConnected && toolbar_title.getText().toString().contains("SAS80")) {
                        Utilities.removeSAS80Device(getActivity(), mSettingsDataHelper, sharedPreferences,
                                sharedPrefNotificationSets);
                    }
                    if (!ScannerServiceSAS82.AnalogWatchConnected && toolbar_title.getText().toString().contains("SAS82")) {
                        Utilities.removeSAS82Device(getActivity(), mSettingsDataHelper, sharedPreferences,
                                sharedPrefNotificationSets);
                    }
                    if (!ScannerServiceSAS87.AnalogWatchConnected && toolbar_title.getText().toString().contains("SAS87")) {
                        Utilities.removeSAS87Device(getActivity(), mSettingsDataHelper, sharedPreferences,
                                sharedPrefNotificationSets);
                    }
                    // SAS88 is included only when the title text contains it. The combined title
                    // from displayToolbar is built from the SAS80, SAS82 and SAS87 strings alone.
                    if (!ScannerServiceSAS88.AnalogWatchConnected && toolbar_title.getText().toString().contains("SAS88")) {
                        Utilities.removeSAS88Device(getActivity(), mSettingsDataHelper, sharedPreferences,
                                sharedPrefNotificationSets);
                    }
                }

                // Runs only after every removal above has finished, so the settings screen opens
                // with the records already cleared.
                Utilities.openBluetoothSettings(getActivity());

                if (getActivity() != null) {
                    // Posts the navigation to the UI thread. It requires the host to be an
                    // HFYAppCompatActivity and pops fragments down to the one registered under
                    // OverviewScreenNew's simple class name.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ((HFYAppCompatActivity) getActivity()).removeFrgTill(OverviewScreenNew.class.getSimpleName());
                        }
                    });
                }
                break;

        }
    }


    /**
     * Styles the host activity's shared toolbar for this screen, so the host must be a
     * TabbedActivity. It hides the info, initials and profile views and fills toolbar_title.
     */
    private void displayToolbar() {
        Toolbar toolbar = getActivity().findViewById(R.id.toolbar);
        toolbar.setBackgroundColor(getResources().getColor(com.obbetia.connect.healthmanager.core.R.color.white));
        ((TabbedActivity) getActivity()).setSupportActionBar(toolbar);
        ImageView infoBtn = toolbar.findViewById(R.id.ivInfo);
        infoBtn.setVisibility(View.GONE);
        toolbar_title = toolbar.findViewById(R.id.toolbar_title);
        toolbar_title.setTextColor(getResources().getColor(R.color.toolbar_title_color));
        // When SAS80, SAS82 and SAS87 are all disconnected, the title joins their three strings
        // with slashes. Otherwise the first match in the order SAS80, SAS82, SAS87, SAS88 wins, so
        // with SAS82 and SAS88 both disconnected the title is the SAS82 string. If nothing
        // matches, the title keeps whatever text the toolbar already had.
        if (isAllActivityWatchesNotConnected()) {
            toolbar_title.setText(getResources().getString(R.string.Settings_Device_SAS80) + "/" + getResources().getString(R.string.Settings_Device_SAS82) + "/" + getResources().getString(R.string.Settings_Device_SAS87));
        } else if (isOnlySAS80WatchNotConnected()) {
            toolbar_title.setText(getResources().getString(R.string.Settings_Device_SAS80));
        } else if (isOnlySAS82WatchNotConnected()) {
            toolbar_title.setText(getResources().getString(R.string.Settings_Device_SAS82));
        } else if (isOnlySAS87WatchNotConnected()) {
            toolbar_title.setText(getResources().getString(R.string.Settings_Device_SAS87));
        } else if (isOnlySAS88WatchNotConnected()) {
            toolbar_title.setText(getResources().getString(R.string.Settings_Device_SAS88));
        }

        TextView tvInitials = toolbar.findViewById(R.id.initials);
        tvInitials.setVisibility(View.GONE);
        ImageView ivProfile = toolbar.findViewById(R.id.ibProfile);
        ivProfile.setVisibility(View.GONE);

        // The toolbar's back arrow hands off to the activity's normal back handling, if the
        // fragment is still attached.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (getActivity() != null) {
                    getActivity().onBackPressed();
                }
            }
        });

        ((TabbedActivity) getActivity()).getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_keyboard_arrow_left_black);
        // Passes the light-status-bar flag so status bar icons are drawn dark over the white
        // toolbar.
        setStatusBarWhite(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);

    }

    /**
     * Checks run in a different order from displayToolbar: the all-three case, then SAS82, SAS87,
     * SAS80 and SAS88. With SAS80 and SAS87 disconnected and SAS82 connected, the title reads
     * SAS80, but the SAS87 branch picks the SAS82 frame here. If no check matches, the image is
     * left unchanged.
     */
    private void postInitViews() {

        if (isAllActivityWatchesNotConnected()) {
            layoutActivityImage.setImageDrawable(getResources().getDrawable(R.drawable.hfy_device_frame_sas82));
        } else if (isOnlySAS82WatchNotConnected()) {
            layoutActivityImage.setImageDrawable(getResources().getDrawable(R.drawable.hfy_device_frame_sas82));
        } else if (isOnlySAS87WatchNotConnected()) {
            layoutActivityImage.setImageDrawable(getResources().getDrawable(R.drawable.hfy_device_frame_sas82));
        } else if (isOnlySAS80WatchNotConnected()) {
            layoutActivityImage.setImageDrawable(getResources().getDrawable(R.drawable.hfy_device_frame_sas80));
        } else if (isOnlySAS88WatchNotConnected()) {
            layoutActivityImage.setImageDrawable(getResources().getDrawable(R.drawable.devicesas88_framed));
        }
    }

    /**
     * Checks SAS80, SAS82 and SAS87 only, so SAS88's state never affects the result.
     */
    private boolean isAllActivityWatchesNotConnected() {
        return (isOnlySAS80WatchNotConnected() && isOnlySAS82WatchNotConnected() && isOnlySAS87WatchNotConnected());
    }


    /**
     * True when SAS80 settings exist, carry a non-empty MAC address and the SAS80 scanner flag
     * reports no connection. Other models are not consulted, so several of these checks can be
     * true at once.
     */
    private boolean isOnlySAS80WatchNotConnected() {
        return Constants.currentUserAsDeviceSettingsForSAS80 != null &&
                !TextUtils.isEmpty(Constants.currentUserAsDeviceSettingsForSAS80.getMACAddress())
                && !ScannerService.AnalogWatchConnected;
    }


    /**
     * The same test, using the SAS82 settings and the SAS82 scanner's flag.
     */
    private boolean isOnlySAS82WatchNotConnected() {
        return Constants.currentUserAsDeviceSettingsForSAS82 != null &&
                !TextUtils.isEmpty(Constants.currentUserAsDeviceSettingsForSAS82.getMACAddress())
                && !ScannerServiceSAS82.AnalogWatchConnected;
    }

    /**
     * The same test, using the SAS87 settings and the SAS87 scanner's flag.
     */
    private boolean isOnlySAS87WatchNotConnected() {
        return Constants.currentUserAsDeviceSettingsForSAS87 != null &&
                !TextUtils.isEmpty(Constants.currentUserAsDeviceSettingsForSAS87.getMACAddress())
                && !ScannerServiceSAS87.AnalogWatchConnected;
    }

    /**
     * The same test, using the SAS88 settings and the SAS88 scanner's flag.
     */
    private boolean isOnlySAS88WatchNotConnected() {
        return Constants.currentUserAsDeviceSettingsForSAS88 != null &&
                !TextUtils.isEmpty(Constants.currentUserAsDeviceSettingsForSAS88.getMACAddress())
                && !ScannerServiceSAS88.AnalogWatchConnected;
    }
}
