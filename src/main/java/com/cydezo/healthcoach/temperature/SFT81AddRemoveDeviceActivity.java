/*
 * Shows the SFT81 thermometer setup screen and lets the current user add the device or remove it.
 * onCreate fills the instruction text and styles four labels. It looks up a stored device-client
 * relationship for Constants.USER_ID and the device id from the "device" extra, and if one exists
 * it swaps the add button for the remove button. Adding goes through addDeviceToSettings, which
 * either re-trusts the cached relationship in Constants.SFT81DeviceConfiguration or inserts a new
 * row, and sets global Constants flags before TabbedActivity is opened. Removing marks the cached
 * relationship untrusted and deleted, clears the saved temperature connection preferences, resets
 * the cache and goes back.
 */
package com.cydezo.healthcoach.temperature;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LevelListDrawable;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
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
import java.util.List;

/**
 * Screen for adding or removing the SFT81 thermometer for the current user. It expects the "From"
 * and "device" extras.
 */
public class SFT81AddRemoveDeviceActivity extends BaseActivity {
	
	private String TAG = SFT81AddRemoveDeviceActivity.class.getSimpleName();

	private Logger log = LoggerFactory.getLogger(SFT81AddRemoveDeviceActivity.class);

	// Screen tracking tag ID
	public static final int TAG_ID = (PO60AddRemoveDeviceActivity.TAG_ID) + 1;

	/**
	 * These four labels are looked up and given bold prefixes only when the intent carries extras.
	 */
	TextView PO60_brightness_function, PO60_datatransfer_synchronization,
	PO60_display_function, PO60_switchon_function;

	/**
	 * Read from the "From" extra. It stays 0 when there are no extras, and nothing else on this
	 * screen reads it.
	 */
	private int from = 0;
	/**
	 * The device passed in by the caller. Its device id is the key for the relationship lookup in
	 * onCreate and for the reload after an insert.
	 */
	private Device mDevice = null;
	private TextView addDevice = null;
	private TextView removeDevice = null;
	/**
	 * Created only inside the extras branch of onCreate. Both the add path and the remove path
	 * call into it.
	 */
	private DeviceDataHelper deviceDataHelper = null;
	/**
	 * Private "ConnectionPreferences" store. clearPreferences only ever writes the two temperature
	 * connection keys.
	 */
	private SharedPreferences sharedPreferences = null;
	private LayoutInflater inflater = null;
	TextView tvheadersft76;
	private TextView tvsft76Para1;
	private ImageView temperature_images;


	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		ApplicationMgmt.setTrackerScreenName(TAG_ID);
		setContentView(R.layout.activity_sft76_pairing_screen);
		displayToolbar(R.id.toolbar_sas80, com.obbetia.connect.healthmanager.core.R.color.white, R.id.toolbar_title,
				R.id.ivBack, R.color.toolbar_title_color,
				com.obbetia.connect.healthmanager.core.R.color.white, R.string.Settings_Device_SFT81,
				true, true, false);
		tvheadersft76 = (TextView) findViewById(R.id.tvheadersft76);
		// The header string is parsed as HTML, so markup in the resource renders as styled text.
		tvheadersft76.setText(Html.fromHtml(getString(R.string.sft_76_header)));
		tvsft76Para1= (TextView) findViewById(R.id.tvsft76Para1);
		// The ImageGetter resolves each img tag in the paragraph. Only the sources "SFT81_object"
		// and "SFT76_object" are mapped, and both map to the same black object drawable.
		tvsft76Para1.setText(Html.fromHtml(getString(R.string.sft_76_para1), new Html.ImageGetter() {

			@Override
			public Drawable getDrawable(String source) {
				int id = 0;
				if(source.equals("SFT81_object") || source.equals("SFT76_object")) {
					id = R.drawable.temp_object_black;
				}
				// Html needs a drawable whose bounds are already set. The image is wrapped at
				// level 0 of a LevelListDrawable, and the bounds are sized to its intrinsic width
				// and height so it lays out at its natural size.
				LevelListDrawable d = new LevelListDrawable();
				Drawable empty = getResources().getDrawable(id);
				d.addLevel(0, 0, empty);
				d.setBounds(0, 0, empty.getIntrinsicWidth(), empty.getIntrinsicHeight());
				return d;
			}
		}, null));

		// temperature_images has to be bound before setUI runs, because setUI sets its background.
		temperature_images = (ImageView) findViewById(R.id.temperature_images);
		addDevice = (TextView) findViewById(R.id.add_po60_device);
		removeDevice = (TextView) findViewById(R.id.remove_po60_device);
		sharedPreferences = getSharedPreferences("ConnectionPreferences", Context.MODE_PRIVATE);

		// Load intent
		Bundle extras = getIntent().getExtras();

		// Check if any bundle exist
		if (extras != null) {
			// Calling screen
			from = extras.getInt("From");
			mDevice = (Device) extras.getSerializable("device");

			// Runs only when extras exist, right after mDevice is read from them.
			setUI();

			deviceDataHelper = new DeviceDataHelper(SFT81AddRemoveDeviceActivity.this);

			inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			PO60_switchon_function = (TextView) findViewById(R.id.PO60_switchon_function);
			PO60_datatransfer_synchronization = (TextView) findViewById(R.id.PO60_datatransfer_synchronization);
			PO60_display_function = (TextView) findViewById(R.id.PO60_display_function);
			PO60_brightness_function = (TextView) findViewById(R.id.PO60_brightness_function);

			// Get the display function
			String switch_on = getResources().getString(
					com.obbetia.connect.healthmanager.core.R.string.PO60_display_function);

			// The span covers the label up to its first colon. For "Display: on" that is
			// characters 0 to 7, so "Display" turns bold and the colon stays plain.
			SpannableStringBuilder textToDisplay = new SpannableStringBuilder(
					switch_on);

			textToDisplay.setSpan(new StyleSpan(Typeface.BOLD), 0,
					switch_on.indexOf(":"), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			// A relative size of 1.0 leaves the text at its normal size. SPAN_EXCLUSIVE_EXCLUSIVE
			// keeps text inserted at either edge of the span from taking on the style.
			textToDisplay.setSpan(new RelativeSizeSpan((float) (1.0)), 0,
					switch_on.indexOf(":"), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

			PO60_display_function.setText(textToDisplay);

			// Get the datatransfer
			String datatransfer_synchronization = getResources().getString(
					com.obbetia.connect.healthmanager.core.R.string.PO60_datatransfer_synchronization);

			SpannableStringBuilder textToDisplay_datatransfer_synchronization = new SpannableStringBuilder(
					datatransfer_synchronization);

			textToDisplay_datatransfer_synchronization.setSpan(
					new StyleSpan(Typeface.BOLD),
					0,
					datatransfer_synchronization.indexOf(":"),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			textToDisplay_datatransfer_synchronization.setSpan(
					new RelativeSizeSpan((float) (1.0)),
					0,
					datatransfer_synchronization.indexOf(":"),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

			PO60_datatransfer_synchronization
					.setText(textToDisplay_datatransfer_synchronization);

			// Get the switch on function
			String display_function = getResources().getString(
					com.obbetia.connect.healthmanager.core.R.string.PO60_switchon_function);

			// This variable holds the switch-on resource string, and its styled result goes into
			// the switch-on label, so each label still gets its own text.
			SpannableStringBuilder textToDisplay_display_function = new SpannableStringBuilder(
					display_function);

			textToDisplay_display_function.setSpan(new StyleSpan(Typeface.BOLD),
					0, display_function.indexOf(":"),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			textToDisplay_display_function.setSpan(new RelativeSizeSpan(
					(float) (1.0)), 0, display_function.indexOf(":"),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

			PO60_switchon_function.setText(textToDisplay_display_function);

			// Get the brightness function
			String brightness_function = getResources().getString(
					com.obbetia.connect.healthmanager.core.R.string.PO60_brightness_function);

			SpannableStringBuilder textToDisplay_brightness_function = new SpannableStringBuilder(
					brightness_function);

			textToDisplay_brightness_function.setSpan(
					new StyleSpan(Typeface.BOLD), 0,
					brightness_function.indexOf(":"),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			textToDisplay_brightness_function.setSpan(new RelativeSizeSpan(
					(float) (1.0)), 0, brightness_function.indexOf(":"),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

			PO60_brightness_function
					.setText(textToDisplay_brightness_function);

			// A non-null relationship means the device is already linked to this user, so add is
			// hidden and remove is shown. When it is null, both buttons keep their layout
			// visibility.
			DeviceClientRelationship deviceClientRelationship = deviceDataHelper.getDeviceClientRelationshipForUserId(
					Constants.USER_ID, mDevice.getDeviceId());
			if (deviceClientRelationship != null) {
				addDevice.setVisibility(View.GONE);
				removeDevice.setVisibility(View.VISIBLE);
			}
		}

		addDevice.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) 
			{
				// Runs before the dashboard is started, so the global flags it sets are in place
				// when TabbedActivity reads them. The re-trust path opens the dashboard itself.
				boolean navigatedToTemperature = addDeviceToSettings();
				Log.d("Add Device", "Add Device");
				// The re-trust path has already opened TabbedActivity, so returning here avoids
				// starting it a second time.
				if (navigatedToTemperature) {
					return;
				}

				// This is reached after an insert, whether or not the reload found the new row.
				// The flags set by addDeviceToSettings are already in place.
				Intent dashboard = new Intent(
						SFT81AddRemoveDeviceActivity.this,
						TabbedActivity.class);
				TabbedActivity.isFromOtherActivity = true;
				startActivity(dashboard);
			}
		});

		removeDevice.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Log.e("RemoveDevice Clicked", "RemoveDevice Clicked");
				// Does nothing unless a trusted relationship is cached.
				removeSelectedDeviceFromList();
			}
		});
	}



	/**
	 * Swaps in the SFT81 image only when the device name matches "SFT81" ignoring case. Otherwise
	 * the image keeps its layout background.
	 */
	private void setUI() {
		if(mDevice != null) {
			if(mDevice.getDeviceName().equalsIgnoreCase("SFT81")) {
				temperature_images.setBackground(getResources().getDrawable(R.drawable.sft81));
			}
		}
	}

	/**
	 * Returning true lets the inflated po60_pairing menu be shown.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.po60_pairing, menu);
		return true;
	}

	/**
	 * All item handling is left to the base activity.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		item.getItemId();

		return super.onOptionsItemSelected(item);
	}

	/**
	 * There are two paths. A cached relationship with id > 0 that is untrusted is re-trusted and
	 * opens the temperature tab. Otherwise a new trusted row is inserted, then read back so the
	 * cache holds the stored row with its id. That second path does not navigate here; the click
	 * handler starts the dashboard instead. Returns true when it has already navigated.
	 */
	private boolean addDeviceToSettings() 
	{
		Log.e("AddDevice Clicked", "AddDevice Clicked");

		// All three conditions are needed. There must be a cached relationship, its id must be
		// above 0 (a stored row), and it must currently be untrusted. Anything else, including a
		// null cache, goes to the insert branch.
		if(Constants.SFT81DeviceConfiguration != null && Constants.SFT81DeviceConfiguration.getId() > 0 && !Constants.SFT81DeviceConfiguration.isTrusted()) 
		{
			// If DeviceClientRelationship is not trusted then set it to trusted and update the relationship
			Constants.SFT81DeviceConfiguration.setTrusted(true);
			deviceDataHelper.updateDeviceClientRelationship(Constants.SFT81DeviceConfiguration);
			// Points the current SFT81 user at the re-trusted relationship's id.
			Constants.currentSFT81User.setDeviceClientRelationshipId(Constants.SFT81DeviceConfiguration.getId());
			//set global variables for thermometer
			Constants.isGotoTemperature = true;
			Constants.isBluetoothDevicesAdded = true;
			navigateToTemperature();
			return true;
		}
		else 
		{
			DeviceClientRelationship deviceClientRelationship = new DeviceClientRelationship();
			deviceClientRelationship.setUserId(Constants.USER_ID);
			// The device id comes from the SFT81 enumeration value, while the reload below looks
			// the row up by mDevice's id.
			deviceClientRelationship.setDeviceId(Enumeration.HealthForYouDeviceId.SFT81.getValue());
			deviceClientRelationship.setDeviceName("SFT81");
			deviceClientRelationship.setTrusted(true);
			deviceClientRelationship.setIsDeleted(false);

			List<DeviceClientRelationship> deviceClientRelationships = new ArrayList<DeviceClientRelationship>();
			deviceClientRelationships.add(deviceClientRelationship);
			// Insert the new DeviceClientRelationship into the application database
			deviceDataHelper.insertIntoDeviceClientRelationship(deviceClientRelationship);

			// Reload the stored relationship
			deviceClientRelationship = deviceDataHelper.getDeviceClientRelationshipForUserId(Constants.USER_ID, mDevice.getDeviceId());
			// If the reload finds nothing, the cache and the flags stay unchanged, but the method
			// still returns false and the click handler still opens the dashboard.
			if(deviceClientRelationship != null) 
			{
				Constants.SFT81DeviceConfiguration = deviceClientRelationship;
				
				//set global variables for thermometer
				Constants.isGotoTemperature = true;
				Constants.isTemperatureDataFragmentUpdate = true;
				Constants.isTemperatureGraphNeedToUpdate = true;
				Constants.isBluetoothDevicesAdded = true;
			}
		}
		// Both outcomes of the insert branch return false, which tells the click handler to start
		// the dashboard itself.
		return false;
	}

	/**
	 * Closes the device info screen held by ApplicationMgmt, then opens TabbedActivity. Unlike the
	 * plain dashboard start in the click handler, this path also sets defaultOverviewScreen to 1.
	 */
	private void navigateToTemperature() {
		// Close the device info screen
		ApplicationMgmt.closeDeviceInfoScreenActivity();
		Intent temperatureIntent = new Intent(
				SFT81AddRemoveDeviceActivity.this,
				TabbedActivity.class);
		TabbedActivity.isFromOtherActivity = true;
		Constants.defaultOverviewScreen = 1;
		startActivity(temperatureIntent);
	}

	private void removeSelectedDeviceFromList()
	{
		// The row is kept but flagged deleted and untrusted. The cache is then nulled, so the next
		// add fails the first condition in addDeviceToSettings and inserts a new row instead of
		// re-trusting this one.
		if(Constants.SFT81DeviceConfiguration != null && Constants.SFT81DeviceConfiguration.isTrusted()) {

			Log.e("RemoveDevice Clicked", "RemoveDevice Clicked");
			// If DeviceClientRelationship is trusted then set it to not trusted and update the relationship
			Constants.SFT81DeviceConfiguration.setTrusted(false);
			Constants.SFT81DeviceConfiguration.setIsDeleted(true);
			deviceDataHelper.updateDeviceClientRelationship(Constants.SFT81DeviceConfiguration);
			// Runs after the database update and before the globals are reset and the screen is
			// left.
			clearPreferences();
			Constants.isGotoTemperature = false;
			Constants.SFT81DeviceConfiguration = null;
			onBackPressed();
		}
	}

	/**
	 * Putting null for a key works like removing it in SharedPreferences. commit writes
	 * synchronously, and its boolean result is not checked.
	 */
	private void clearPreferences() {
		if(sharedPreferences != null) {
			SharedPreferences.Editor edit = sharedPreferences.edit();
			edit.putString("pref_last_connected_device_name_temperature", null);
			edit.putString("pref_last_connected_device_mac_temperature", null);
			edit.commit();
		}
	}

	@Override
	public void finish()
	{
		super.finish();
		// Set after the activity finishes, on every finish, including the one caused by
		// onBackPressed after a remove.
		Constants.IS_NEW_TASK = true;
	}

}
