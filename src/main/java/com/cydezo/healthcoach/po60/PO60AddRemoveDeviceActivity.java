/*
 * Shows the PO60 setup instructions, each with its label before the first colon in bold, and
 * offers either an add or a remove button depending on whether the current user already has a
 * stored relationship row for the device passed in the extras. Adding either re-trusts the
 * configuration held in Constants.SPO55DeviceConfiguration or inserts a new trusted row, then
 * opens TabbedActivity. Removing untrusts and flags that configuration as deleted, persists it,
 * clears the saved pulse oximeter connection preferences and leaves the screen. Both paths work
 * through static Constants fields, so other screens see the new pairing state through flags such
 * as isGotoPulseOxi and isBluetoothDevicesAdded.
 */
package com.cydezo.healthcoach.po60;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obbetia.connect.healthmanager.core.json.Device;
import com.obbetia.connect.healthmanager.core.json.DeviceClientRelationship;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.core.util.Enumeration;
import com.obbetia.connect.healthmanager.data.datahelper.DeviceDataHelper;
import com.gardedex.connect.HealthForYou.R;
import com.gardedex.connect.HealthForYou.logger.Logger;
import com.gardedex.connect.HealthForYou.logger.LoggerFactory;
import com.cydezo.TabbedActivity;
import com.cydezo.healthcoach.application.ApplicationMgmt;
import com.cydezo.healthcoach.navigation.MyGoalsFragment;
import com.cydezo.util.BaseActivity;

import java.util.ArrayList;

/**
 * Activity for displaying pairing options for Po60
 */
public class PO60AddRemoveDeviceActivity extends BaseActivity {

    private String TAG = PO60AddRemoveDeviceActivity.class.getSimpleName();
    TextView PO60_switchon_function;
    TextView PO60_datatransfer_synchronization;
    TextView PO60_display_function;
    TextView PO60_brightness_function;
    private ImageView po60_image;

    private Logger log = LoggerFactory.getLogger(PO60AddRemoveDeviceActivity.class);
    /**
     * One above MyGoalsFragment.TAG_ID; onCreate passes it to
     * ApplicationMgmt.setTrackerScreenName.
     */
    public static final int TAG_ID = MyGoalsFragment.TAG_ID + 1;
    private TextView removeDevice;
    private int from = 0;
    private Device mDevice = null;
    private TextView addDevice = null;
    private DeviceDataHelper deviceDataHelper = null;
    private SharedPreferences sharedPreferences = null;
    private LayoutInflater inflater = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ApplicationMgmt.setTrackerScreenName(TAG_ID);
        setContentView(R.layout.activity_po60_pairing_screen);
        displayToolbar(R.id.toolbar_sas80, com.obbetia.connect.healthmanager.core.R.color.white,
                R.id.toolbar_title, R.id.ivBack, R.color.toolbar_title_color, com.obbetia.connect.healthmanager.core.R.color.white, R.string.Settings_Device_PO60, true, true, false);
        // The other views are only bound when extras are present. The extras must also carry
        // "device", since mDevice is read for the lookup further down.
        addDevice = findViewById(R.id.add_po60_device);
        removeDevice = findViewById(R.id.remove_po60_device);
        // The same private preferences file that clearPreferences later edits when the device is
        // removed.
        sharedPreferences = getSharedPreferences("ConnectionPreferences", MODE_PRIVATE);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            from = bundle.getInt("From");
            mDevice = (Device) bundle.getSerializable("device");
            deviceDataHelper = new DeviceDataHelper(this);
            inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            PO60_switchon_function = findViewById(R.id.PO60_switchon_function);
            PO60_datatransfer_synchronization = findViewById(R.id.PO60_datatransfer_synchronization);
            PO60_display_function = findViewById(R.id.PO60_display_function);
            PO60_brightness_function = findViewById(R.id.PO60_brightness_function);
            po60_image = findViewById(R.id.po60_image);

            // Each of the four instruction strings must contain a colon: with none, indexOf
            // returns -1, and setSpan throws because the span end is before its start.
            String style = getResources().getString(com.obbetia.connect.healthmanager.core.R.string.PO60_display_function);
            SpannableStringBuilder str = new SpannableStringBuilder(style);
            // Bolds from index 0 up to, but not including, the first colon. For "Display: shows
            // values" only "Display" becomes bold.
            str.setSpan(new StyleSpan(Typeface.BOLD), 0, style.indexOf(":"), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // A relative size factor of 1 leaves the text size unchanged.
            str.setSpan(new RelativeSizeSpan(1f), 0, style.indexOf(":"), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            PO60_display_function.setText(str);

            style = getResources().getString(com.obbetia.connect.healthmanager.core.R.string.PO60_datatransfer_synchronization);
            str = new SpannableStringBuilder(style);
            str.setSpan(new StyleSpan(Typeface.BOLD), 0, style.indexOf(":"), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            str.setSpan(new RelativeSizeSpan(1f), 0, style.indexOf(":"), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            PO60_datatransfer_synchronization.setText(str);

            style = getResources().getString(com.obbetia.connect.healthmanager.core.R.string.PO60_switchon_function);
            str = new SpannableStringBuilder(style);
            str.setSpan(new StyleSpan(Typeface.BOLD), 0, style.indexOf(":"), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            str.setSpan(new RelativeSizeSpan(1f), 0, style.indexOf(":"), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            PO60_switchon_function.setText(str);

            style = getResources().getString(com.obbetia.connect.healthmanager.core.R.string.PO60_brightness_function);
            str = new SpannableStringBuilder(style);
            str.setSpan(new StyleSpan(Typeface.BOLD), 0, style.indexOf(":"), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            str.setSpan(new RelativeSizeSpan(1f), 0, style.indexOf(":"), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            PO60_brightness_function.setText(str);

            // A non-null row means this user is already paired with the device, so only the remove
            // button is shown. Otherwise the layout's own visibility stays in place.
            DeviceClientRelationship deviceClientRelationship =
                    deviceDataHelper.getDeviceClientRelationshipForUserId(Constants.USER_ID, mDevice.getDeviceId());

            if (deviceClientRelationship != null) {
                addDevice.setVisibility(View.GONE);
                removeDevice.setVisibility(View.VISIBLE);
            }
        }
        // addDevice is bound outside the bundle check, so this listener is set even when no extras
        // were passed.
        addDevice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean navigatedToPulseOximeter = addDeviceToSettings();
                Log.d("Add Device", "Add Device");
                // When addDeviceToSettings took the re-trust path, or could not read the new row
                // back, it has not navigated. This fallback then opens TabbedActivity without
                // setting defaultOverviewScreen.
                if (!navigatedToPulseOximeter) {
                    Intent intent = new Intent(PO60AddRemoveDeviceActivity.this, TabbedActivity.class);
                    TabbedActivity.isFromOtherActivity = true;
                    startActivity(intent);
                }
            }
        });
        removeDevice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.e("RemoveDevice Clicked", "RemoveDevice Clicked");
                removeSelectedDeviceFromList();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.po60_pairing, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        item.getItemId();
        return super.onOptionsItemSelected(item);
    }

    /**
     * Takes one of two paths. A stored configuration with a positive id that is not yet trusted is
     * re-trusted in place. Otherwise a new relationship row is inserted. Returns true when it
     * has already navigated to the pulse oximeter screen.
     */
    private boolean addDeviceToSettings() {
        Log.e("AddDevice Clicked", "AddDevice Clicked");
        // Re-trusting applies only to a stored configuration that has a real database id (above
        // zero) and is currently untrusted. A null, unsaved or already trusted configuration falls
        // through to inserting a fresh row.
        if (Constants.SPO55DeviceConfiguration != null && Constants.SPO55DeviceConfiguration.getId() > 0 &&
                !Constants.SPO55DeviceConfiguration.isTrusted()) {
            Constants.SPO55DeviceConfiguration.setTrusted(true);
            deviceDataHelper.updateDeviceClientRelationship(Constants.SPO55DeviceConfiguration);
            // Constants.currentSPO55User must be non-null when this branch runs.
            Constants.currentSPO55User.setDeviceClientRelationshipId(Constants.SPO55DeviceConfiguration.getId());
            Constants.isGotoPulseOxi = true;
            Constants.isBluetoothDevicesAdded = true;
        } else {
            DeviceClientRelationship deviceClientRelationship = new DeviceClientRelationship();
            deviceClientRelationship.setUserId(Constants.USER_ID);
            deviceClientRelationship.setDeviceId(Enumeration.HealthForYouDeviceId.SPO55.getValue());
            deviceClientRelationship.setDeviceName("SPO55");
            deviceClientRelationship.setTrusted(true);
            deviceClientRelationship.setIsDeleted(false);

            ArrayList<DeviceClientRelationship> deviceClientRelationshipList = new ArrayList<>();
            deviceClientRelationshipList.add(deviceClientRelationship);

            // The inserted row is then read back for the screen device's id. Only that read-back
            // row, and not the local object, is stored as the shared configuration.
            deviceDataHelper.insertIntoDeviceClientRelationship(deviceClientRelationship);
            deviceClientRelationship = deviceDataHelper.getDeviceClientRelationshipForUserId(Constants.USER_ID, mDevice.getDeviceId());

            if (deviceClientRelationship != null) {
                // These flags tell other screens to open the pulse oximeter view and to refresh
                // its data fragment and graph.
                Constants.SPO55DeviceConfiguration = deviceClientRelationship;
                Constants.isGotoPulseOxi = true;
                Constants.isPulseDataFragmentUpdate = true;
                Constants.isPulsetGraphNeedToUpdate = true;
                Constants.isBluetoothDevicesAdded = true;
                navigateToPulseOximeter();
                return true;
            }
        }
        // Reached after the re-trust branch or when the read-back row is null; the caller then
        // navigates by itself.
        return false;
    }

    private void navigateToPulseOximeter() {
        Intent intent = new Intent(this, TabbedActivity.class);
        TabbedActivity.isFromOtherActivity = true;
        // Set before starting TabbedActivity so the value is in place when that screen reads it.
        Constants.defaultOverviewScreen = 1;
        startActivity(intent);
    }

    private void removeSelectedDeviceFromList() {
        // Removal only acts on a trusted shared configuration; otherwise the click does nothing
        // and the screen stays open.
        if (Constants.SPO55DeviceConfiguration != null && Constants.SPO55DeviceConfiguration.isTrusted()) {
            Log.e("RemoveDevice Clicked", "RemoveDevice Clicked");
            Constants.SPO55DeviceConfiguration.setTrusted(false);
            Constants.SPO55DeviceConfiguration.setIsDeleted(true);
            // The update must run before the shared reference is set to null at the end, because
            // it persists that same object.
            deviceDataHelper.updateDeviceClientRelationship(Constants.SPO55DeviceConfiguration);
            clearPreferences();
            Constants.isGotoPulseOxi = false;
            Constants.SPO55DeviceConfiguration = null;
            // Leaves the screen. finish then raises IS_NEW_TASK.
            onBackPressed();
        }
    }

    /**
     * Reset sharedpreferences
     */
    private void clearPreferences() {
        if (sharedPreferences != null) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            // Passing null to putString removes the key, so the last connected pulse oximeter name
            // and MAC address are forgotten.
            editor.putString("pref_last_connected_device_name_pulse_oxi", null);
            editor.putString("pref_last_connected_device_mac_pulse_oxi", null);
            // commit writes synchronously, so the preferences are cleared before onBackPressed
            // runs.
            editor.commit();
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Raised after every finish of this screen, whether it came from the back button, removal
        // or another path.
        Constants.IS_NEW_TASK = true;
    }
}
