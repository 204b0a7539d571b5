/*
 * Guides the user to turn on device location and grant the fine-location runtime permission, then
 * sends them on to the next screen of a device connection flow. The arguments bundle supplies an
 * origin code, a target class and a device; onCreateView reads them, and displayToolbar and
 * startSelectedClassIntent depend on them. Tapping Next runs checkForDeviceLocationPermission,
 * which creates the GPSTracker that the later steps read. From there the flow either shows an
 * allow/deny dialog, asks TabbedActivity for the permission with request code 1, opens system
 * location settings with request code 1052, or moves to the next screen. The permission answer
 * returns through onRequestPermissionsResult.
 */
package com.cydezo.util;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.obbetia.connect.healthmanager.core.json.Device;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.core.util.Enumeration.HealthForYouDeviceId;
import com.gardedex.connect.HealthForYou.R;
import com.gardedex.connect.HealthForYou.logger.Logger;
import com.gardedex.connect.HealthForYou.logger.LoggerFactory;
import com.cydezo.TabbedActivity;
import com.cydezo.healthcoach.application.ApplicationMgmt;
import com.cydezo.healthcoach.settings.SBM68DeviceSettingsScreen;
import com.cydezo.healthcoach.widget.cs_textview.HFTextviewRobotoMedium;

public class LocationPermissionFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Derived from the SBM68 settings screen id plus one, and passed to setTrackerScreenName so
     * this screen gets its own tracking id.
     */
    public static final int TAG_ID = SBM68DeviceSettingsScreen.TAG_ID + 1;
    private String TAG = LocationPermissionFragment.class.getSimpleName();
    private View myLocationPermissionFragment = null;
    private SharedPreferences sharedPreferences = null;
    /**
     * Replaced on each check, and read by requestLocationPermission and
     * onRequestPermissionsResult. checkForDeviceLocationPermission must therefore run before
     * either of them.
     */
    public GPSTracker gps = null;
    HFTextviewRobotoMedium tvNext = null;
    /**
     * selectedClass, device and from are set together, and only when the arguments hold all three
     * keys; otherwise they stay null, null and 0.
     */
    private Class<?> selectedClass = null;
    private Device device = null;
    private int from;

    private final Logger log = LoggerFactory.getLogger("api_log");
    /**
     * Set only through getInstance, so an instance built any other way keeps it null and
     * startScaleConnectionFlowCallback does nothing.
     */
    private LocationPermissionLocationPermissionFragmentInterface locationInterface;

    public interface LocationPermissionLocationPermissionFragmentInterface {
        void onNext();
    }

    /**
     * Creates the fragment and stores the callback used to hand the scale flow back to the caller;
     * the navigation arguments are supplied separately via setArguments.
     */
    public static LocationPermissionFragment getInstance(LocationPermissionLocationPermissionFragmentInterface locationInterface) {
        LocationPermissionFragment fragment = new LocationPermissionFragment();
        fragment.locationInterface = locationInterface;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ApplicationMgmt.setTrackerScreenName(TAG_ID);
        myLocationPermissionFragment = inflater.inflate(R.layout.frg_location_permission, container, false);
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // The "ConnectionPreferences" file holds the once-per-user flag for the call/text
        // permission screen used in startSelectedClassIntent.
        sharedPreferences = getActivity().getSharedPreferences("ConnectionPreferences", Context.MODE_PRIVATE);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // All three keys must be present; a bundle missing any one of them is ignored as a
            // whole.
            if (bundle.containsKey("From") && bundle.containsKey("selectedClass") && bundle.containsKey("device")) {
                from = bundle.getInt("From");
                selectedClass = (Class<?>) bundle.getSerializable("selectedClass");
                device = (Device) bundle.getSerializable("device");
            }
        }
        // Runs after the arguments are read, because the toolbar title depends on the device's id.
        displayToolbar();
        return myLocationPermissionFragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // initViews must run first, since addListeners uses the tvNext it looks up.
        initViews();
        addListeners();
    }

    private void initViews() {
        tvNext = (HFTextviewRobotoMedium) myLocationPermissionFragment.findViewById(R.id.tvNext);
    }

    private void addListeners() {
        tvNext.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the Next view is wired to this listener, so other ids are ignored.
        if (v.getId() == R.id.tvNext) {
            checkForDeviceLocationPermission();
        }
    }

    /**
     * check for device's location permission(i.e GPS enables or not)
     * If location is not enabled, then show the settings alert.
     */
    public void checkForDeviceLocationPermission() {
        // A fresh tracker on each tap means canGetLocation reflects whether location is turned on
        // right now.
        gps = new GPSTracker(getActivity());
        // check if GPS enabled
        if (gps.canGetLocation()) {
            requestLocationPermission();
        } else {
            // This fragment registers with TabbedActivity to receive the settings screen's result.
            showSettingsAlert(this);
        }
    }

    /**
     * request for location permission based on sdk version
     * if sdk version is greater than or equal to 23, then request for location permission if not granted;
     * once granted, open the selected class if location is available, else open location setting
     */
    private void requestLocationPermission() {
        Log.d(TAG, "requestLocationPermission");
        log.debug(TAG + " : requestLocationPermission");
        // Runtime permissions exist from API 23; below it the permission is granted at install, so
        // only location availability is checked.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Log.d(TAG, " device with Android-M");
            log.debug(TAG + " : device with Android-M");
            int status = getActivity().checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION);
            Log.d(TAG, "check location permission status : " + status);
            log.debug(TAG + " : check location permission status : " + status);
            if (status != PackageManager.PERMISSION_GRANTED) {
                Log.d(TAG, "location permission not granted, request for permission");
                log.debug(TAG + " : location permission not granted, request for permission");
                Log.d(TAG, "permission : android.permission.ACCESS_FINE_LOCATION :: requestCode: 1");
                log.debug(TAG + " : permission : android.permission.ACCESS_FINE_LOCATION :: requestCode: 1");
                TabbedActivity tabbedActivity = ((TabbedActivity) getActivity());
                // TabbedActivity makes the request for this fragment with request code 1, which is
                // the only case onRequestPermissionsResult handles.
                tabbedActivity.checkAndAskPermission(Manifest.permission.ACCESS_FINE_LOCATION, this, 1);

            } else {
                // The permission is already held, so the only remaining requirement is that
                // location is switched on.
                if (gps.canGetLocation()) {
                    Log.d(TAG, "location permission already granted");
                    log.debug(TAG + " : location permission already granted");
                    startSelectedClassIntent();
                } else {
                    // Location is off, so the system location settings screen opens under request
                    // code 1052.
                    startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), 1052);
                }
            }
        } else {
            if (gps.canGetLocation()) {
                Log.d(TAG, "Device location permission already granted");
                log.debug(TAG + " : Device location permission already granted");
                startSelectedClassIntent();
            } else {
                startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), 1052);
            }
        }
    }

    /**
     * based on device, configuration device specific UI
     */
    private void startSelectedClassIntent() {
        // SAS80, SAS82 and SAS88 devices on API 23 and above may first get the call/text
        // permission screen, at most once per user. The flag key is built from the user id, so
        // user 42 uses "needToShowCallTextPermissionForUser_42", which defaults to true until it
        // is first set.
        if (device != null && (device.getDeviceId() == HealthForYouDeviceId.SAS80.getValue() || device.getDeviceId() == HealthForYouDeviceId.SAS88.getValue()
                || device.getDeviceId() == HealthForYouDeviceId.SAS82.getValue())) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (Utilities.needToAskForCallReadTextPermission(getActivity()) && sharedPreferences.getBoolean("needToShowCallTextPermissionForUser_" + Constants.USER_ID, true)) {
                    // commit writes the flag synchronously before navigating, so returning to this
                    // screen goes straight to the selected class.
                    sharedPreferences.edit().putBoolean("needToShowCallTextPermissionForUser_" + Constants.USER_ID, false).commit();
                    Utilities.openCallReadTextPermission(getActivity(), selectedClass, device, from, true);
                } else {
                    Utilities.openSelectedClass(getActivity(), selectedClass, device, from);
                }
            } else {
                Utilities.openSelectedClass(getActivity(), selectedClass, device, from);
            }
        } else if (device.getDeviceName().equalsIgnoreCase("SBF75") || device.getDeviceName().equalsIgnoreCase("SBF76") || device.getDeviceName().equalsIgnoreCase("SBF77")) {
            startScaleConnectionFlowCallback();
        } else {
            Utilities.openSelectedClass(getActivity(), selectedClass, device, from);
        }

    }

    /**
     * Fires only while the fragment is attached to an activity and a callback was given.
     */
    public void startScaleConnectionFlowCallback() {
        if (getActivity() != null) {
            if (locationInterface != null) {
                locationInterface.onNext();
            }
        }
    }

    private void displayToolbar() {
        Toolbar toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
        // The white toolbar background goes with the light status bar set at the end of this
        // method.
        toolbar.setBackgroundColor(getResources().getColor(com.obbetia.connect.healthmanager.core.R.color.white));
        ((TabbedActivity) getActivity()).setSupportActionBar(toolbar);
        ((ImageView) toolbar.findViewById(R.id.ivInfo)).setVisibility(View.GONE);

        // SAS88 gets a single-space title, which clears the bar; all other devices show the
        // Bluetooth label.
        String title = device.getDeviceId() == HealthForYouDeviceId.SAS88.getValue() ? " " : getResources().getString(R.string.Bluetooth_lbl);
        TextView tv_toolbar_title = (TextView) toolbar.findViewById(R.id.toolbar_title);
        tv_toolbar_title.setText(title);
        ((TextView) toolbar.findViewById(R.id.initials)).setVisibility(View.GONE);
        ((ImageView) toolbar.findViewById(R.id.ibProfile)).setVisibility(View.GONE);
        // The back arrow defers to the activity's back handling. The null check covers a tap
        // arriving after the fragment has been detached.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null)
                    getActivity().onBackPressed();
            }
        });
        ((TabbedActivity) getActivity()).getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_keyboard_arrow_left_black);
        // The light-status-bar flag makes the status bar icons dark, so they stay readable on the
        // white bar.
        setStatusBarWhite(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }

    /***
     * Function to show settings alert dialog. On pressing the allow button the
     * location permission is requested, falling back to the location settings
     */
    public void showSettingsAlert(Fragment frgForActivityForResult) {
        // Registering this fragment on TabbedActivity lets the activity route the settings
        // screen's result back here; other activity types are skipped.
        if (frgForActivityForResult != null && getActivity() instanceof TabbedActivity) {
            ((TabbedActivity) getActivity()).frgForActivityForResult = frgForActivityForResult;
        }
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());

        // Setting Dialog Title
        alertDialog.setTitle(getActivity().getResources().getString(com.obbetia.connect.healthmanager.core.R.string.Alert_Header));

        // Setting Dialog Message
        alertDialog.setMessage(getActivity().getString(R.string.request_location_permission_message));

        // Back or an outside tap cannot dismiss the dialog, so the user must choose allow or deny.
        alertDialog.setCancelable(false);

        // On pressing allow button
        alertDialog.setPositiveButton(getActivity().getString(R.string.request_location_permission_allow),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Any exception from the permission path falls back to opening location
                        // settings directly from the activity, without a request code.
                        try {
                            requestLocationPermission();
                        } catch (Exception e) {
                            getActivity().startActivity(
                                    new Intent(
                                            android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                        }
                    }
                });

        // on pressing cancel button
        alertDialog.setNegativeButton(getActivity().getString(R.string.request_location_permission_deny), new DialogInterface.OnClickListener() {
            // Deny only closes the dialog, and the user stays on this screen with Next still
            // available.
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        // Showing Alert Message
        alertDialog.show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Empty permission or result arrays, which Android delivers when the request is
        // interrupted, are ignored.
        if(grantResults != null && (permissions != null && grantResults.length != 0 && permissions.length != 0)) {
            Log.d(TAG, "onRequestPermissionsResult : requestCode : " + requestCode);
            log.debug(TAG + " : onRequestPermissionsResult : requestCode : " + requestCode);
            switch (requestCode) {
                case 1: {
                    // If location is already on after the grant, this branch does not navigate;
                    // only the location-off case opens settings.
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        Log.d(TAG, "coarse location permission granted");
                        log.debug(TAG + " : coarse location permission granted");
                        if (!gps.canGetLocation())
                            startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), 1052);
                    } else {
                        // A false rationale after a denial means the system will not show the
                        // prompt again, so the user is told how to grant access instead. When it
                        // is true, nothing is shown.
                        boolean showRationale = shouldShowRequestPermissionRationale(permissions[0]);
                        Log.d(TAG, "coarse location permission denied : showRationale : " + showRationale);
                        log.debug(TAG + " : coarse location permission denied : showRationale : " + showRationale);
                        if (!showRationale) {
                            //if permission not granted then display dialog
                            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                            builder.setTitle(getResources().getString(com.obbetia.connect.healthmanager.core.R.string.Alert_Header));
                            builder.setMessage(getResources().getString(R.string.permission_denied_message_location_access));
                            // A null listener means Ok simply dismisses the dialog.
                            builder.setPositiveButton(com.obbetia.connect.healthmanager.core.R.string.Btn_Ok, null);
                            builder.setCancelable(false);
                            AlertDialog alertDialog = builder.create();
                            // The dismiss listener only logs and starts no further action.
                            alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    Log.d(TAG, "coarse location permission enable dialog display");
                                    log.debug(TAG + " : coarse location permission enable dialog display");
                                }
                            });
                            alertDialog.show();
                        }
                    }
                }
                // Request codes other than 1 fall through the switch unhandled.
                break;
            }
        }
    }
}
