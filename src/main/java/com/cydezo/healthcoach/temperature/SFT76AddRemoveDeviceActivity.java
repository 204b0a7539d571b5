/*
 * Shows the detail screen for the SFT76 thermometer and lets the user attach it to or detach it
 * from the current user. onCreate fills the header and instruction text, reads the "From" and
 * "device" extras, and shows either Add or Remove depending on whether a stored device-client
 * relationship exists. Add either re-trusts the relationship held in
 * Constants.SFT76DeviceConfiguration or inserts a new one, sets shared Constants flags and opens
 * TabbedActivity. Remove marks the relationship untrusted and deleted, wipes the last-connected
 * temperature device preferences and leaves the screen. Constants is the shared state that carries
 * these results to other screens.
 */
package com.cydezo.healthcoach.temperature;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LevelListDrawable;
import android.os.Bundle;
import android.text.Html;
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
import com.cydezo.healthcoach.po60.PO60AddRemoveDeviceActivity;
import com.cydezo.util.BaseActivity;

import java.util.ArrayList;

public class SFT76AddRemoveDeviceActivity extends BaseActivity {

    private String TAG = SFT76AddRemoveDeviceActivity.class.getSimpleName();
    private Logger log = LoggerFactory.getLogger(SFT76AddRemoveDeviceActivity.class);
    /**
     * Set to one above PO60AddRemoveDeviceActivity's id and passed to setTrackerScreenName in
     * onCreate.
     */
    public static final int TAG_ID = PO60AddRemoveDeviceActivity.TAG_ID + 1;
    /**
     * Filled from the "From" extra; Bundle.getInt gives 0 when that key is absent.
     */
    private int from = 0;
    /**
     * The device passed as the "device" extra. setUI uses it to choose the image, and both
     * relationship lookups use its getDeviceId().
     */
    private Device mDevice = null;

    private ImageView temperature_images;

    private TextView addDevice = null, removeDevice;
    private DeviceDataHelper deviceDataHelper = null;
    private SharedPreferences sharedPreferences = null;
    private LayoutInflater inflater = null;
    TextView tvheadersft76;
    private TextView tvsft76Para1;
    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ApplicationMgmt.setTrackerScreenName(TAG_ID);
        setContentView(R.layout.activity_sft76_pairing_screen);
        displayToolbar(R.id.toolbar_sas80, com.obbetia.connect.healthmanager.core.R.color.white, R.id.toolbar_title, R.id.ivBack, R.color.toolbar_title_color,
                com.obbetia.connect.healthmanager.core.R.color.white, R.string.Settings_Device_SFT76, true, true, false);

        tvheadersft76=(TextView) findViewById(R.id.tvheadersft76);
        tvheadersft76.setText(Html.fromHtml(getString(R.string.sft_76_header)));

        tvsft76Para1=(TextView) findViewById(R.id.tvsft76Para1);
        // Html.fromHtml calls getDrawable once for each img tag in the string, passing the tag's
        // src. Only the "SFT76_object" source is mapped to a drawable resource.
        tvsft76Para1.setText(Html.fromHtml(getString(R.string.sft_76_para1), new Html.ImageGetter() {
            @Override
            public Drawable getDrawable(String source) {
                int id=0;
                if (source.equals("SFT76_object")) {
                    id= R.drawable.temp_object_black;
                }
                // The bounds are set to the image's intrinsic size because the image span lays out
                // and draws the drawable using its bounds. The image is wrapped as level 0 of a
                // LevelListDrawable.
                LevelListDrawable d = new LevelListDrawable();
                Drawable empty = getResources().getDrawable(id);
                d.addLevel(0, 0, empty);
                d.setBounds(0, 0, empty.getIntrinsicWidth(), empty.getIntrinsicHeight());
                return d;
            }
        }, null));

        temperature_images = (ImageView)findViewById(R.id.temperature_images);
        addDevice = (TextView) findViewById(R.id.add_po60_device);
        removeDevice = (TextView) findViewById(R.id.remove_po60_device);
        // Holds the last connected temperature device name and MAC, which clearPreferences wipes
        // when the device is removed.
        sharedPreferences = getSharedPreferences("ConnectionPreferences", Context.MODE_PRIVATE);


        Bundle b = getIntent().getExtras();
        // All device-dependent setup runs only when extras are present. Without them mDevice and
        // deviceDataHelper stay null, and the Add and Remove buttons keep their layout visibility.
        if (b != null) {
            from = b.getInt("From");
            mDevice = (Device) b.getSerializable("device");
            setUI();
            deviceDataHelper = new DeviceDataHelper(this);
            inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            PO60_switchon_function  = (TextView) findViewById(R.id.PO60_switchon_function);
            PO60_datatransfer_synchronization  = (TextView) findViewById(R.id.PO60_datatransfer_synchronization);
            PO60_display_function  = (TextView) findViewById(R.id.PO60_display_function);
            PO60_brightness_function  = (TextView) findViewById(R.id.PO60_brightness_function);

            String mnu_PO60_display_function = getResources().getString(com.obbetia.connect.healthmanager.core.R.string.PO60_display_function);
            SpannableStringBuilder sb_PO60_display_function = new SpannableStringBuilder(mnu_PO60_display_function);
            final StyleSpan bold_PO60_display_function = new StyleSpan(android.graphics.Typeface.BOLD); // Span to make text bold
            // The span ends at the first colon. For a string such as "Display: ...", indexOf gives
            // 7, so characters 0 to 6 are bold. The resource is therefore expected to contain a
            // colon.
            sb_PO60_display_function.setSpan(bold_PO60_display_function, 0, mnu_PO60_display_function.indexOf(":"), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); // make text before the colon bold
            // A scale factor of 1f leaves the text size unchanged over the same range. The three
            // blocks below repeat this bold-to-colon pattern for the other headings.
            sb_PO60_display_function.setSpan(new RelativeSizeSpan(1f), 0, mnu_PO60_display_function.indexOf(":"), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            PO60_display_function.setText(sb_PO60_display_function);

            String datatransfer_sync = getResources().getString(com.obbetia.connect.healthmanager.core.R.string.PO60_datatransfer_synchronization);
            SpannableStringBuilder sb_PO60_datatransfer_sync = new SpannableStringBuilder(datatransfer_sync);
            final StyleSpan bold_PO60_datatransfer_sync = new StyleSpan(android.graphics.Typeface.BOLD); // Span to make text bold
            sb_PO60_datatransfer_sync.setSpan(bold_PO60_datatransfer_sync, 0, datatransfer_sync.indexOf(":"), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); // make text before the colon bold
            sb_PO60_datatransfer_sync.setSpan(new RelativeSizeSpan(1f), 0, datatransfer_sync.indexOf(":"), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            PO60_datatransfer_synchronization.setText(sb_PO60_datatransfer_sync);

            String switchonfunction = getResources().getString(com.obbetia.connect.healthmanager.core.R.string.PO60_switchon_function);
            SpannableStringBuilder sb_PO60_switchon_function = new SpannableStringBuilder(switchonfunction);
            final StyleSpan bold_PO60_switchon_function = new StyleSpan(android.graphics.Typeface.BOLD); // Span to make text bold
            sb_PO60_switchon_function.setSpan(bold_PO60_switchon_function, 0, switchonfunction.indexOf(":"), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); // make text before the colon bold
            sb_PO60_switchon_function.setSpan(new RelativeSizeSpan(1f), 0, switchonfunction.indexOf(":"), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            PO60_switchon_function.setText(sb_PO60_switchon_function);

            String brightness_function = getResources().getString(com.obbetia.connect.healthmanager.core.R.string.PO60_brightness_function);
            SpannableStringBuilder sb_PO60_brightness_function = new SpannableStringBuilder(brightness_function);
            final StyleSpan bold_PO60_brightness_function = new StyleSpan(android.graphics.Typeface.BOLD); // Span to make text bold
            sb_PO60_brightness_function.setSpan(bold_PO60_brightness_function, 0, brightness_function.indexOf(":"), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); // make text before the colon bold
            sb_PO60_brightness_function.setSpan(new RelativeSizeSpan(1f), 0, brightness_function.indexOf(":"), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            PO60_brightness_function.setText(sb_PO60_brightness_function);

            //Check device is added or not
            DeviceClientRelationship dcr = deviceDataHelper.getDeviceClientRelationshipForUserId(Constants.USER_ID, mDevice.getDeviceId());
            // A stored relationship for this user and device means the device is already attached,
            // so Remove replaces Add.
            if (dcr != null) {
                addDevice.setVisibility(View.GONE);
                removeDevice.setVisibility(View.VISIBLE);
            }

        }

        addDevice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When addDeviceToSettings has already started TabbedActivity with the overview
                // preset, returning here avoids starting it a second time.
                boolean navigatedToTemperature = addDeviceToSettings();
                if (navigatedToTemperature) {
                    return;
                }

                Log.d("Add Device", "Add Device");
                Intent intent = new Intent(SFT76AddRemoveDeviceActivity.this, TabbedActivity.class);
                // This static flag is set before startActivity so the value is in place when
                // TabbedActivity starts.
                TabbedActivity.isFromOtherActivity = true;
                startActivity(intent);
            }
        });

        removeDevice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.e("RemoveDevice Clicked", "RemoveDevice Clicked");
                // This acts only when Constants.SFT76DeviceConfiguration is non-null and trusted;
                // otherwise the click has no effect.
                removeSelectedDeviceFromList();
            }
        });
    }

    TextView PO60_switchon_function,PO60_datatransfer_synchronization,PO60_display_function,PO60_brightness_function;
    /**
     * The image is replaced only for a device named "SFT76", compared case-insensitively. Other
     * devices keep the layout's own image.
     */
    private void setUI(){
        // set image
        if(mDevice!=null && mDevice.getDeviceName().equalsIgnoreCase("SFT76")){
            temperature_images.setBackground(getResources().getDrawable(R.drawable.sft76_new));
        }
    }

    @Override public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.po60_pairing, menu);
        // Returning true lets the inflated po60_pairing menu be displayed.
        return true;
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        return super.onOptionsItemSelected(item);
    }

    /**
     * Two paths. A stored relationship (id > 0) that is no longer trusted is re-trusted and
     * updated in place. Otherwise a new trusted, not-deleted record is inserted for the current
     * user. Returns true when it has already navigated to the temperature screen.
     */
    private boolean addDeviceToSettings() {
        Log.e("AddDevice Clicked", "AddDevice Clicked");
        /*
        * check device is already added but not trusted
        * */
        if(Constants.SFT76DeviceConfiguration!=null && Constants.SFT76DeviceConfiguration.getId()>0 && !Constants.SFT76DeviceConfiguration.isTrusted()){
            // The shared object is changed in place before it is persisted, so every holder of
            // Constants.SFT76DeviceConfiguration sees the re-trusted state.
            Constants.SFT76DeviceConfiguration.setTrusted(true);
            deviceDataHelper.updateDeviceClientRelationship(Constants.SFT76DeviceConfiguration);

            // Constants.currentSFT76User must be non-null on this path; it is linked to the
            // existing relationship's id.
            Constants.currentSFT76User.setDeviceClientRelationshipId(Constants.SFT76DeviceConfiguration.getId());
            Constants.isGotoTemperature=true;
            Constants.isBluetoothDevicesAdded=true;

            navigateToTemperature();
            return true;

        }else{
        /* add device for current user
        * */
            DeviceClientRelationship deviceClientRelationship;
            ArrayList<DeviceClientRelationship> deviceClientRelationships = new ArrayList<>();
            // The new record uses the SFT76 id from Enumeration and the fixed name "SFT76". It is
            // trusted and not deleted from the start.
            deviceClientRelationship = new DeviceClientRelationship();
            deviceClientRelationship.setUserId(Constants.USER_ID);
            deviceClientRelationship.setDeviceId(Enumeration.HealthForYouDeviceId.SFT76.getValue());
            deviceClientRelationship.setDeviceName("SFT76");
            deviceClientRelationship.setTrusted(true);
            deviceClientRelationship.setIsDeleted(false);
            deviceClientRelationships.add(deviceClientRelationship);
            deviceDataHelper.insertIntoDeviceClientRelationship(deviceClientRelationship);
            //Update current temperature User
            deviceClientRelationship = deviceDataHelper.getDeviceClientRelationshipForUserId(Constants.USER_ID,
                    mDevice.getDeviceId());
            // If the read-back finds nothing, no flags are set, but the caller still opens
            // TabbedActivity because false is returned below.
            if (deviceClientRelationship != null) {
                Constants.SFT76DeviceConfiguration = deviceClientRelationship;
                Constants.isGotoTemperature=true;
                Constants.isTemperatureDataFragmentUpdate=true;
                Constants.isTemperatureGraphNeedToUpdate=true;
                Constants.isBluetoothDevicesAdded=true;
            }
        }
        // False tells the click listener to start TabbedActivity itself, without setting
        // defaultOverviewScreen.
        return false;
    }

    private void navigateToTemperature() {
        // The device info screen is closed first. defaultOverviewScreen is set to 1 before
        // startActivity so the value is ready when TabbedActivity starts.
        ApplicationMgmt.closeDeviceInfoScreenActivity();
        Intent intent = new Intent(SFT76AddRemoveDeviceActivity.this, TabbedActivity.class);
        TabbedActivity.isFromOtherActivity = true;
        Constants.defaultOverviewScreen = 1;
        this.startActivity(intent);
    }

    private void removeSelectedDeviceFromList() {
        if(Constants.SFT76DeviceConfiguration!=null && Constants.SFT76DeviceConfiguration.isTrusted()) {
            Log.e("RemoveDevice Clicked", "RemoveDevice Clicked");
            // The row is updated, not deleted: it becomes untrusted with isDeleted true.
            // Constants.SFT76DeviceConfiguration is then nulled, so a later Add takes the insert
            // branch rather than the re-trust branch.
            Constants.SFT76DeviceConfiguration.setTrusted(false);
            Constants.SFT76DeviceConfiguration.setIsDeleted(true);
            deviceDataHelper.updateDeviceClientRelationship(Constants.SFT76DeviceConfiguration);
            // This runs after the database update and before navigation, so the last-connected
            // name and MAC are gone by the time the screen closes.
            clearPreferences();
            Constants.isGotoTemperature = false;
            Constants.SFT76DeviceConfiguration = null;
            onBackPressed();
        }
    }
    private void clearPreferences(){
        if(sharedPreferences!=null){
            SharedPreferences.Editor editor = sharedPreferences.edit();
            // Passing null to putString is the same as removing the key. commit writes both
            // removals synchronously before returning.
            editor.putString("pref_last_connected_device_name_temperature", null);
            editor.putString("pref_last_connected_device_mac_temperature", null);
            editor.commit();		}
    }

    /**
     * Constants.IS_NEW_TASK is set to true after every finish of this activity, whichever path
     * triggered it.
     */
    @Override public void finish() {
        super.finish();
        Constants.IS_NEW_TASK = true;
    }
}
