package com.cydezo.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;
import android.util.Log;

import com.gardedex.connect.HealthForYou.R;

/**
 * Looks, when made, whether the location services (GPS or network) are on; Bluetooth devices are
 * only found with them on. showSettingsAlert offers the system location settings.
 */
public class GPSTracker {

    private static final String TAG = GPSTracker.class.getSimpleName();

    private final Activity activity;

    private boolean canGetLocation = false;

    public GPSTracker(Activity activity) {
        this.activity = activity;

        try {
            LocationManager locationManager = (LocationManager) activity.getSystemService(Activity.LOCATION_SERVICE);

            if (locationManager != null) {
                boolean isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
                boolean isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
                canGetLocation = isGPSEnabled || isNetworkEnabled;
            }
        } catch (Exception e) {
            Log.e(TAG, "GPSTracker - error:" + Log.getStackTraceString(e));
        }
    }

    /**
     * True when the GPS or the network location service was on when this tracker was made.
     */
    public boolean canGetLocation() {
        return canGetLocation;
    }

    /**
     * Tells the user that the location services are off; the settings button opens the system
     * location settings.
     */
    public void showSettingsAlert() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);

        alertDialog.setTitle(activity.getString(R.string.gps_settings_alert_title));

        alertDialog.setMessage(activity.getString(R.string.gps_settings_alert_message));

        alertDialog.setPositiveButton(activity.getString(R.string.gps_settings_alert_settings), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                activity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
            }
        });

        alertDialog.setNegativeButton(activity.getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        alertDialog.show();
    }
}
