/*
 * Shows a help screen for an activity watch that is paired but not connected, with two buttons
 * that push either a troubleshooting screen or a removal screen. When the arguments hold
 * "needToScan" and "device", it starts the scanner service that matches the device name, shows a
 * progress dialog that can't be cancelled, and posts a 30-second timeout that dismisses the dialog
 * and stops the scan. The fragment registers itself with the hosting TabbedActivity as its
 * connection listener in onViewCreated and unregisters in onDestroyView. While registered,
 * onDeviceConnectionFound opens the display settings activity with the saved device, class and
 * origin, then removes this fragment. The picture and toolbar title come from the static per-model
 * settings in Constants and the scanner services' connected flags.
 */
package com.cydezo.healthcoach.sas80;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.obbetia.connect.healthmanager.core.json.Device;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.gardedex.connect.HealthForYou.R;
import com.dalnenor.bleapi.ScannerService;
import com.dalnenor.bleapi.ScannerServiceSAS82;
import com.dalnenor.bleapi.ScannerServiceSAS87;
import com.dalnenor.bleapi.ScannerServiceSAS88;
import com.cydezo.TabbedActivity;
import com.cydezo.util.BaseFragment;
import com.cydezo.util.HFYAppCompatActivity;

public class ActivitySensorRemoveDeviceFragment extends BaseFragment implements View.OnClickListener, TabbedActivity.DeviceConnected {
    private TextView tvOne, tvTwo, tvThree, tvFour, tvFixProblem, tvRemoveDevice, tvFive;
    private Handler handler;
    private ProgressDialog pdReconnect;
    private Runnable hideDialog;
    private Device selectedDevice;
    private Class<?> selectedClass;
    private int from;
    private SharedPreferences sharedPreferences = null;
    /**
     * Set true in onCreate and cleared once the scan branch runs, so the scan and dialog start
     * only on this instance's first view creation and not when the view is rebuilt, for example on
     * return from the back stack.
     */
    private boolean isFirstTime = false;

    private ImageView layoutActivityImage;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isFirstTime = true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With a null parent, layout params declared on the layout's root are not applied against
        // the container.
        return inflater.inflate(R.layout.frg_activity_sensor_remove_device_1, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
        postInitViews();
        // initListener later sets the same listener on these same views; a view keeps only one
        // click listener, so the second call replaces the first.
        view.findViewById(R.id.tvFixProblem).setOnClickListener(this);
        view.findViewById(R.id.tvRemoveDevice).setOnClickListener(this);

        ((TabbedActivity) getActivity()).setDeviceConnectionFrom(this);
        initListener();
        // Only the presence of "needToScan" is tested, never its value, and nothing starts unless
        // "device" is present too.
        if (isFirstTime && getArguments() != null && getArguments().containsKey("needToScan")) {
            isFirstTime = false;
            if (getArguments().containsKey("device")) {
                this.selectedDevice = (Device) getArguments().getSerializable("device");
                this.from = getArguments().getInt("From");
                selectedClass = (Class<?>) getArguments().getSerializable("selectedClass");
                // Names other than SAS80, SAS82, SAS87 and SAS88 start no service, but the dialog
                // below is still shown until the timeout or a connection.
                startScan(this.selectedDevice.getDeviceName());

                // Reuses an existing dialog instead of creating a second one.
                if (pdReconnect == null)
                    pdReconnect = new ProgressDialog(getActivity());
                pdReconnect.setMessage(getResources().getString(com.obbetia.connect.healthmanager.core.R.string.login_dialog_desc));
                pdReconnect.setCancelable(false);
                pdReconnect.show();

                // Give up reconnecting after 30 seconds
                hideDialog = () -> {
                    pdReconnect.dismiss();
                    stopScan(this.selectedDevice.getDeviceName());
                };
                // The handler is created in initView, so initView must run before this line; the
                // runnable is kept in a field so onDestroyView can cancel it.
                handler.postDelayed(hideDialog, 30000);
            }
        }
        displayToolbar();
    }

    private void initView(View view) {
        // This preferences file holds the stored watch addresses that startScan reads (for example
        // "sas80_MACAdress"); a missing key sends a null address to the service.
        sharedPreferences = getActivity().getSharedPreferences("ConnectionPreferences", Context.MODE_PRIVATE);
        // A Handler built without a Looper uses the current thread's looper, here the main thread,
        // so the timeout runs on the UI thread.
        handler = new Handler();
        tvOne = view.findViewById(com.obbetia.connect.healthmanager.core.R.id.tv1);
        tvTwo = view.findViewById(com.obbetia.connect.healthmanager.core.R.id.tv2);
        tvThree = view.findViewById(R.id.tv3);
        tvFour = view.findViewById(R.id.tv4);
        tvFixProblem = view.findViewById(R.id.tvFixProblem);
        tvRemoveDevice = view.findViewById(R.id.tvRemoveDevice);
        tvFive = view.findViewById(R.id.tv5);

        layoutActivityImage = (ImageView) view.findViewById(R.id.layoutActivityImage);
    }

    private void postInitViews() {
        // Html.fromHtml renders the markup in these string resources instead of showing the tags
        // as text.
        tvFour.setText(Html.fromHtml(getString(R.string.activitySensor_RemoveDevice_tv4)));
        tvFive.setText(Html.fromHtml(getString(R.string.activitySensor_RemoveDevice_tv5)));

        // The first matching check wins, so the all-four case must come first, since each
        // single-model check is also true then. Example: SAS80 and SAS88 both paired and
        // disconnected, SAS82 unpaired, gives the SAS80 frame. If nothing matches, the image from
        // the layout stays.
        if (isAllActivityWatchesNotConnected()) {
            layoutActivityImage.setImageDrawable(getResources().getDrawable(R.drawable.hfy_device_frame_sas82));
        } else if (isOnlySAS80WatchNotConnected()) {
            layoutActivityImage.setImageDrawable(getResources().getDrawable(R.drawable.hfy_device_frame_sas80));
        } else if (isOnlySAS82WatchNotConnected() || isOnlySAS87WatchNotConnected()) {
            layoutActivityImage.setImageDrawable(getResources().getDrawable(R.drawable.hfy_device_frame_sas82));
        } else if (isOnlySAS88WatchNotConnected() || isOnlySAS88WatchNotConnected()) {
            layoutActivityImage.setImageDrawable(getResources().getDrawable(R.drawable.devicesas88_framed));
        }
    }

    private void initListener() {
        tvRemoveDevice.setOnClickListener(this);
        tvFixProblem.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvFixProblem:
                // Removes any fragment tagged "dialog" before pushing the next screen; the commit
                // runs even when nothing was removed.
                FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                Fragment prev = getActivity().getSupportFragmentManager().findFragmentByTag("dialog");
                if (prev != null) {
                    ft.remove(prev);
                }
                ft.commit();

                // With a known device, its name goes under "removeDevice" both through
                // setArguments and in the bundle passed to pushFrg; without one, the screen is
                // pushed with no arguments.
                if (selectedDevice != null) {
                    ActivitySensorRemoveDevice2Fragment fragment = new ActivitySensorRemoveDevice2Fragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("removeDevice", selectedDevice.getDeviceName());
                    fragment.setArguments(bundle);
                    ((HFYAppCompatActivity) getActivity()).pushFrg(fragment, bundle);
                } else
                    ((HFYAppCompatActivity) getActivity()).pushFrg(new ActivitySensorRemoveDevice2Fragment());
                break;

            case R.id.tvRemoveDevice:
                // Same "dialog" cleanup and argument handling as the troubleshooting branch, but
                // it pushes the removal screen.
                FragmentTransaction removeFt = getActivity().getSupportFragmentManager().beginTransaction();
                Fragment prevFragment = getActivity().getSupportFragmentManager().findFragmentByTag("dialog");
                if (prevFragment != null) {
                    removeFt.remove(prevFragment);
                }
                removeFt.commit();

                if (selectedDevice != null) {
                    SASRemoveDeviceFragment fragment = new SASRemoveDeviceFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("removeDevice", selectedDevice.getDeviceName());
                    fragment.setArguments(bundle);
                    ((HFYAppCompatActivity) getActivity()).pushFrg(fragment, bundle);
                } else
                    ((HFYAppCompatActivity) getActivity()).pushFrg(new SASRemoveDeviceFragment());

        }
    }

    private void displayToolbar() {
        // The toolbar belongs to the activity's layout, so this relies on the host activity
        // containing R.id.toolbar.
        Toolbar toolbar = getActivity().findViewById(R.id.toolbar);
        toolbar.setBackgroundColor(getResources().getColor(com.obbetia.connect.healthmanager.core.R.color.white));
        ((TabbedActivity) getActivity()).setSupportActionBar(toolbar);

        ImageView ivInfo = (ImageView) toolbar.findViewById(R.id.ivInfo);
        ivInfo.setVisibility(View.GONE);

        TextView toolbarTitle = ((TextView) toolbar.findViewById(R.id.toolbar_title));
        toolbarTitle.setTextColor(getResources().getColor(R.color.toolbar_title_color));

        // The title is the scanned device's name when there is one, otherwise the four model
        // labels joined with "/" when all four are disconnected, otherwise the first disconnected
        // model in SAS80, SAS82, SAS87, SAS88 order. When nothing matches, the title is left as it
        // was.
        if (selectedDevice != null) {
            toolbarTitle.setText(selectedDevice.getDeviceName());
        } else if (isAllActivityWatchesNotConnected()) {
            toolbarTitle.setText(getResources().getString(R.string.Settings_Device_SAS80) + "/" + getResources().getString(R.string.Settings_Device_SAS82) + "/" + getResources().getString(R.string.Settings_Device_SAS87) + "/" + getResources().getString(R.string.Settings_Device_SAS88));
        } else if (isOnlySAS80WatchNotConnected()) {
            toolbarTitle.setText(getResources().getString(R.string.Settings_Device_SAS80));
        } else if (isOnlySAS82WatchNotConnected()) {
            toolbarTitle.setText(getResources().getString(R.string.Settings_Device_SAS82));
        } else if (isOnlySAS87WatchNotConnected()) {
            toolbarTitle.setText(getResources().getString(R.string.Settings_Device_SAS87));
        } else if (isOnlySAS88WatchNotConnected()) {
            toolbarTitle.setText(getResources().getString(R.string.Settings_Device_SAS88));

        }
        toolbar.findViewById(R.id.initials).setVisibility(View.GONE);
        toolbar.findViewById(R.id.ibProfile).setVisibility(View.GONE);

        // The back arrow hands off to the activity's back handling; getActivity() is checked
        // because the fragment may already be detached when the click arrives.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null)
                    getActivity().onBackPressed();
            }
        });
        ((TabbedActivity) getActivity()).getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_keyboard_arrow_left_black);
        // Passes the light-status-bar flag to the base class helper to match the white toolbar.
        setStatusBarWhite(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }


    /**
     * True only when all four settings objects exist, each has a non-empty stored MAC address, and
     * none of the four scanner services reports a connected watch.
     */
    private boolean isAllActivityWatchesNotConnected() {
        return Constants.currentUserAsDeviceSettingsForSAS80 != null && Constants.currentUserAsDeviceSettingsForSAS82 != null
                && Constants.currentUserAsDeviceSettingsForSAS87 != null && Constants.currentUserAsDeviceSettingsForSAS88 != null
                && !TextUtils.isEmpty(Constants.currentUserAsDeviceSettingsForSAS80.getMACAddress()) && !ScannerService.AnalogWatchConnected
                && !TextUtils.isEmpty(Constants.currentUserAsDeviceSettingsForSAS82.getMACAddress())
                && !TextUtils.isEmpty(Constants.currentUserAsDeviceSettingsForSAS87.getMACAddress())
                && !TextUtils.isEmpty(Constants.currentUserAsDeviceSettingsForSAS88.getMACAddress())
                && !ScannerServiceSAS82.AnalogWatchConnected && !ScannerServiceSAS87.AnalogWatchConnected && !ScannerServiceSAS88.AnalogWatchConnected;
    }

    /**
     * Despite the name, this checks SAS80 alone: settings present, a MAC address stored, and the
     * service's connected flag not set. The other models are not examined; the next three methods
     * follow the same pattern for their own model.
     */
    private boolean isOnlySAS80WatchNotConnected() {
        return Constants.currentUserAsDeviceSettingsForSAS80 != null && !TextUtils.isEmpty(Constants.currentUserAsDeviceSettingsForSAS80.getMACAddress()) && !ScannerService.AnalogWatchConnected;
    }

    private boolean isOnlySAS82WatchNotConnected() {
        return Constants.currentUserAsDeviceSettingsForSAS82 != null && !TextUtils.isEmpty(Constants.currentUserAsDeviceSettingsForSAS82.getMACAddress()) && !ScannerServiceSAS82.AnalogWatchConnected;
    }

    private boolean isOnlySAS87WatchNotConnected() {
        return Constants.currentUserAsDeviceSettingsForSAS87 != null && !TextUtils.isEmpty(Constants.currentUserAsDeviceSettingsForSAS87.getMACAddress()) && !ScannerServiceSAS87.AnalogWatchConnected;
    }

    private boolean isOnlySAS88WatchNotConnected() {
        return Constants.currentUserAsDeviceSettingsForSAS88 != null && !TextUtils.isEmpty(Constants.currentUserAsDeviceSettingsForSAS88.getMACAddress()) && !ScannerServiceSAS88.AnalogWatchConnected;
    }

    /**
     * Chooses the service by an exact, case-sensitive match on the name; the four names differ, so
     * at most one service is started. Each intent carries a scanning flag, the address read from
     * preferences and a connection-status flag, and sharedPreferences must already be set by
     * initView.
     */
    public void startScan(String sas){
        if(sas.equals("SAS80")){
            Intent serviceIntent = new Intent(getActivity(), ScannerService.class);
            serviceIntent.putExtra("sas80_Watch_Scanning", true);
            serviceIntent.putExtra("sas80_Device_Address", sharedPreferences.getString("sas80_MACAdress", null));
            serviceIntent.putExtra("SAS80_Watch_Connection_Status", true);
            getActivity().startService(serviceIntent);
        }

        if(sas.equals("SAS82")){
            Intent serviceIntent = new Intent(getActivity(), ScannerServiceSAS82.class);
            serviceIntent.putExtra("sas82_Watch_Scanning", true);
            serviceIntent.putExtra("sas82_Device_Address", sharedPreferences.getString("sas82_MACAdress", null));
            serviceIntent.putExtra("SAS82_Watch_Connection_Status", true);
            getActivity().startService(serviceIntent);
        }

        if(sas.equals("SAS87")){
            Intent serviceIntent = new Intent(getActivity(), ScannerServiceSAS87.class);

            serviceIntent.putExtra("sas87_Watch_Scanning", true);
            serviceIntent.putExtra("sas87_Device_Address", sharedPreferences.getString("sas87_MACAdress", null));
            serviceIntent.putExtra("SAS87_Watch_Connection_Status", true);
            getActivity().startService(serviceIntent);
        }

        if(sas.equals("SAS88")){
            Intent serviceIntent = new Intent(getActivity(), ScannerServiceSAS88.class);

            serviceIntent.putExtra("sas88_Watch_Scanning", true);
            serviceIntent.putExtra("sas88_Device_Address", sharedPreferences.getString("sas88_MACAdress", null));
            serviceIntent.putExtra("SAS88_Watch_Connection_Status", true);
            getActivity().startService(serviceIntent);
        }
    }

    @Override
    public void onDestroyView() {
        ((TabbedActivity) getActivity()).setDeviceConnectionFrom(null);
        super.onDestroyView();
        // Cancels a pending 30-second timeout, so it cannot run after the view is destroyed. A
        // dialog still showing gets the timeout's dismiss and scan stop here instead.
        handler.removeCallbacks(hideDialog);
        // pdReconnect and hideDialog are assigned in the same branch, so hideDialog is non-null
        // whenever the dialog exists and is showing.
        if (pdReconnect != null && pdReconnect.isShowing()) {
            hideDialog.run();
        }
    }

    @Override
    public void onDeviceConnectionFound() {
        // Runs through the listener registered with TabbedActivity. The dialog is dismissed here,
        // but the posted timeout stays queued until onDestroyView removes it.
        if (pdReconnect != null) {
            pdReconnect.dismiss();
        }
        if (getActivity() != null) {
            // Forwards the values captured from the arguments; if the fragment was opened without
            // the scan arguments, they are null and 0.
            Intent openDisplaySettings = new Intent(getActivity(), SAS8xDisplaySettings.class);
            openDisplaySettings.putExtra("selectedClass", selectedClass);
            openDisplaySettings.putExtra("device", selectedDevice);
            openDisplaySettings.putExtra("From", from);
            startActivity(openDisplaySettings);

            // Removal is delayed by 100 ms on a fresh main-thread handler, after the new activity
            // is started; the activity is checked again because the fragment may be detached by
            // then.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (getActivity() != null)
                        ((HFYAppCompatActivity) getActivity()).removeFrgOnly(ActivitySensorRemoveDeviceFragment.class.getSimpleName());
                }
            }, 100);
        }
    }

    /**
     * A disconnect request is sent only if that model's connected flag is still false, so a watch
     * that connected during the wait is left connected.
     */
    private void stopScan(String sas){
        if(sas.equals("SAS80")){
            if(!ScannerService.AnalogWatchConnected) {
                Intent serviceIntent = new Intent(getActivity(), ScannerService.class);
                serviceIntent.putExtra("disconnectService", true);
                getActivity().startService(serviceIntent);
            }
        }

        if(sas.equals("SAS82")){
            if(!ScannerServiceSAS82.AnalogWatchConnected) {
                Intent serviceIntent = new Intent(getActivity(), ScannerServiceSAS82.class);
                serviceIntent.putExtra("disconnectService", true);
                getActivity().startService(serviceIntent);
            }
        }

        if(sas.equals("SAS87")){
            if(!ScannerServiceSAS87.AnalogWatchConnected) {
                Intent serviceIntent = new Intent(getActivity(), ScannerServiceSAS87.class);
                serviceIntent.putExtra("disconnectService", true);
                getActivity().startService(serviceIntent);
            }
        }

        if(sas.equals("SAS88")){
            if(!ScannerServiceSAS88.AnalogWatchConnected) {
                Intent serviceIntent = new Intent(getActivity(), ScannerServiceSAS88.class);
                serviceIntent.putExtra("disconnectService", true);
                getActivity().startService(serviceIntent);
            }
        }
    }
}
