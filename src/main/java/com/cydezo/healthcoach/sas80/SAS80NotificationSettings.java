/*
 * An Android screen for turning three notification options (incoming calls, messages and message
 * content) on or off for the device model named in Constants.DeviceSAS. onCreate loads that
 * model's display settings and shows the three flags as switches; the settings come from the
 * settings database for the current user, then from the per-model copy held in Constants, and
 * lastly from an all-ones default. The switch listeners only update three int fields, so nothing
 * is stored until back is pressed. onBackPressed then writes the flags to shared preferences, the
 * Constants copy and the database, and sends them with startService to the model's scanner service
 * before closing. Between onResume and onPause a receiver listens for the services'
 * display-setting broadcasts and closes the screen through the same back path, skipping the save.
 */
package com.cydezo.healthcoach.sas80;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Switch;

import com.obbetia.connect.healthmanager.core.json.ASDeviceDisplaySetting;
import com.obbetia.connect.healthmanager.core.json.ASDeviceSettings;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.core.util.Enumeration;
import com.obbetia.connect.healthmanager.data.datahelper.SettingsDataHelper;
import com.gardedex.connect.HealthForYou.R;
import com.dalnenor.bleapi.BleUtilities;
import com.dalnenor.bleapi.ScannerService;
import com.dalnenor.bleapi.ScannerServiceSAS82;
import com.dalnenor.bleapi.ScannerServiceSAS87;
import com.dalnenor.bleapi.ScannerServiceSAS88;
import com.cydezo.healthcoach.application.ApplicationMgmt;
import com.cydezo.util.BaseActivity;

public class SAS80NotificationSettings extends BaseActivity{
	
	/**
	 * One past the alarm settings screen's id; it is passed to the tracker in onCreate and stored
	 * as the current tag in onRestart.
	 */
	public static final int TAG_ID = SAS8xAlarmSettings.TAG_ID+1;
	private String TAG = SAS80NotificationSettings.class.getSimpleName();
	
	private ImageView ivNotifications;
	/**
	 * Holds per-model keys of the form <model>Calls, <model>Messages and <model>TextMessage, each
	 * 0 or 1.
	 */
	SharedPreferences sharedPrefNotificationSets;
	private ScrollView scrollView1;
	Switch switchCalls,switchMessages,switchText;
	/**
	 * Each flag is 1 for on and 0 for off. These fields, not the switches, are what onBackPressed
	 * saves and writeDisplaySettings sends.
	 */
	int sas8x_calls, sas8x_messages, sas8x_text;
	/**
	 * Set only by the broadcast receiver, so the next onBackPressed closes the screen without
	 * saving again.
	 */
	private boolean isBackPressed = false;
	/**
	 * When true, the message-content row stays hidden whatever the messages switch shows.
	 */
	private boolean isSAS88 = false;
	private LinearLayout llNotificationMessage;
	
	/**
	 * The object being edited. onCreate replaces a null with the default, so onBackPressed can
	 * call its setters.
	 */
	ASDeviceDisplaySetting asDeviceDisplaySettings;
	SettingsDataHelper settingsDataHelper;
	ASDeviceSettings asDeviceSettings;
	
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		ApplicationMgmt.setTrackerScreenName(TAG_ID);
		setContentView(R.layout.sas80_notification_settings);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		ivNotifications	= (ImageView)findViewById(R.id.ivNotifications);
		llNotificationMessage	= (LinearLayout)findViewById(R.id.llNotificationMessage);
		scrollView1	= (ScrollView)findViewById(R.id.scrollView1);
		// Must run after ivNotifications is looked up, because displayToolbar sets that view's
		// image.
		displayToolbar();
		switchCalls = (Switch) findViewById(R.id.switchCalls);
		switchMessages = (Switch) findViewById(R.id.switchMessages);
		switchText = (Switch) findViewById(R.id.switchText);
		settingsDataHelper = new SettingsDataHelper(this);
		sharedPrefNotificationSets = getSharedPreferences("SharedNotificationSets", Context.MODE_PRIVATE);
		// Logs the stored values under the fixed SAS80 keys whatever the current model is, with 0
		// for any missing key.
		BleUtilities.writeDetailLogs(getApplicationContext(), "Detailed Logs : ", "SAS80Calls => "+sharedPrefNotificationSets.getInt("SAS80Calls",0)+" SAS80Messages => "+sharedPrefNotificationSets.getInt("SAS80Messages",0) + "SAS80TextMessage => "+sharedPrefNotificationSets.getInt("SAS80TextMessage",0), 1, true);
		
	
		//load device settings from db
		if (Constants.DeviceSAS.equalsIgnoreCase("SAS80"))
		{
			// The database record comes first. If it has no display settings, the copy kept in
			// Constants for this model is used instead.
			asDeviceSettings = settingsDataHelper.getASDeviceSettingsByUserIdAndDeviceId(Constants.USER_ID, Enumeration.HealthForYouDeviceId.SAS80.getValue());
			if (asDeviceSettings.getDeviceDisplaySetting() == null) {
				this.asDeviceDisplaySettings = Constants.currentUserAsDeviceSettingsForSAS80.getDeviceDisplaySetting();
			} else {
				this.asDeviceDisplaySettings = asDeviceSettings.getDeviceDisplaySetting();
			}
		}
		else if (Constants.DeviceSAS.equalsIgnoreCase("SAS87"))
		{
			asDeviceSettings = settingsDataHelper.getASDeviceSettingsByUserIdAndDeviceId(Constants.USER_ID, Enumeration.HealthForYouDeviceId.SAS87.getValue());
			if (asDeviceSettings.getDeviceDisplaySetting() == null) {
				this.asDeviceDisplaySettings = Constants.currentUserAsDeviceSettingsForSAS87.getDeviceDisplaySetting();
			} else {
				this.asDeviceDisplaySettings = asDeviceSettings.getDeviceDisplaySetting();
			}
		}
		else if (Constants.DeviceSAS.equalsIgnoreCase("SAS88"))
		{
			isSAS88 = true;
			asDeviceSettings = settingsDataHelper.getASDeviceSettingsByUserIdAndDeviceId(Constants.USER_ID, Enumeration.HealthForYouDeviceId.SAS88.getValue());
			if (asDeviceSettings.getDeviceDisplaySetting() == null) {
				this.asDeviceDisplaySettings = Constants.currentUserAsDeviceSettingsForSAS88.getDeviceDisplaySetting();
			} else {
				this.asDeviceDisplaySettings = asDeviceSettings.getDeviceDisplaySetting();
			}
		}
		
		else if (Constants.DeviceSAS.equalsIgnoreCase("SAS82"))
		{
			asDeviceSettings = settingsDataHelper.getASDeviceSettingsByUserIdAndDeviceId(Constants.USER_ID, Enumeration.HealthForYouDeviceId.SAS82.getValue());
			if (asDeviceSettings.getDeviceDisplaySetting() == null) {
				this.asDeviceDisplaySettings = Constants.currentUserAsDeviceSettingsForSAS82.getDeviceDisplaySetting();
			} else {
				this.asDeviceDisplaySettings = asDeviceSettings.getDeviceDisplaySetting();
			}
		}
		
		// Covers the case where neither source held display settings, or where the model matched
		// no branch.
		if (asDeviceDisplaySettings == null) {
			asDeviceDisplaySettings = setDefaultDisplaySettingsData();
		}

		if(asDeviceDisplaySettings != null)
		{
			sas8x_calls = asDeviceDisplaySettings.getCalls();
			sas8x_messages = asDeviceDisplaySettings.getMessage();
			// The message-content value drives the third switch, switchText.
			sas8x_text = asDeviceDisplaySettings.getMessageContent();
		}
		else
		{
			sas8x_calls = sharedPrefNotificationSets.getInt(Constants.DeviceSAS.toUpperCase()+"Calls",sas8x_calls);
			sas8x_messages = sharedPrefNotificationSets.getInt(Constants.DeviceSAS.toUpperCase()+"Messages",sas8x_messages);
			sas8x_text = sharedPrefNotificationSets.getInt(Constants.DeviceSAS.toUpperCase()+"TextMessage",sas8x_text);
		}
		
		
		
		// A switch is checked only when its flag is exactly 1, so any other stored value shows as
		// off.
		switchCalls.setChecked(sas8x_calls == 1 ? true:false);

		switchMessages.setChecked(sas8x_messages == 1 ? true:false);
			switchText.setChecked(sas8x_text == 1 ? true:false);

		// The row shows only when isSAS88 is false and messages are on. For example, messages = 0
		// gives GONE.
		llNotificationMessage.setVisibility((isSAS88  || sas8x_messages != 1) ? View.GONE: View.VISIBLE);
		
		// Only the field changes here; the value is saved later in onBackPressed.
		switchCalls.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() 
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) 
            {
                if(isChecked)
                {
                	sas8x_calls = 1;
                } 
                else
                {
                	sas8x_calls = 0;
                }
            }
        });
		
		switchMessages.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() 
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) 
            {
            	// Created inside the listener, which runs on the UI thread, so the posted Runnable
            	// runs on that thread's looper.
            	Handler mHandler = new Handler();

                if(isChecked){
				sas8x_messages = 1;
					if (!isSAS88) {
						llNotificationMessage.setVisibility(View.VISIBLE);
					}
					mHandler.postDelayed(new Runnable() { // scroll to the bottom after the layout change
						public void run() {
							// Keeps the current horizontal offset and scrolls to the ScrollView's
							// bottom edge, so the newly shown content row is brought into view.
							scrollView1.smoothScrollTo(scrollView1.getScrollX(),scrollView1.getBottom());
						}
					}, 10);
            	} else {
					sas8x_messages = 0;
					// Clearing the content switch fires its listener, which sets sas8x_text to 0,
					// so content is not left on while messages are off.
					switchText.setChecked(false);
						if (!isSAS88) {
							llNotificationMessage.setVisibility(View.GONE);
						}
                }
            }
        });
		
		// Mirrors the calls listener: checked gives 1 and unchecked gives 0.
		switchText.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() 
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) 
            {
                if(isChecked)
                {
                	sas8x_text = 1;
                } 
                else
                {
                	sas8x_text = 0;
                }
            }
        });
	}

	private void displayToolbar()
	{
		// The title string is chosen by model, and any value other than the first three gets the
		// SAS82 title, just as the image chain below falls to its else.
		displayToolbar(R.id.toolbar_sas80, com.obbetia.connect.healthmanager.core.R.color.white, R.id.toolbar_title, R.id.ivBack, R.color.toolbar_title_color, com.obbetia.connect.healthmanager.core.R.color.white, Constants.DeviceSAS.equalsIgnoreCase("SAS80")?R.string.Settings_Device_SAS80: Constants.DeviceSAS.equalsIgnoreCase("SAS87")?R.string.Settings_Device_SAS87 : Constants.DeviceSAS.equalsIgnoreCase("SAS88") ? R.string.Settings_Device_SAS88 : R.string.Settings_Device_SAS82, true, true, false);
		if (Constants.DeviceSAS.equalsIgnoreCase("SAS80"))
		{
			ivNotifications.setImageResource(R.drawable.hfy_device_frame_sas80);
		}
		else if (Constants.DeviceSAS.equalsIgnoreCase("SAS87"))
		{
			// SAS87 uses the same frame drawable as SAS80.
			ivNotifications.setImageResource(R.drawable.hfy_device_frame_sas80);
		}
		else if (Constants.DeviceSAS.equalsIgnoreCase("SAS88"))
		{
			ivNotifications.setImageResource(R.drawable.devicesas88_framed);
		}
		else
		{
			ivNotifications.setImageResource(R.drawable.hfy_device_frame_sas82);
		}

	}
	private void setSharedPref(String deviceSAS){
		// Each key is written through its own editor and commit, so every write finishes
		// synchronously before the next one.
		sharedPrefNotificationSets.edit().putInt(deviceSAS+"Calls",sas8x_calls).commit();
		sharedPrefNotificationSets.edit().putInt(deviceSAS+"Messages",sas8x_messages).commit();
		sharedPrefNotificationSets.edit().putInt(deviceSAS+"TextMessage",sas8x_text).commit();
	}
	
	@Override
	public void onBackPressed(){
		// This branch is reached only after the receiver has set isBackPressed, meaning a service
		// broadcast one of the filtered actions.
		if (isBackPressed) {
			super.onBackPressed();
		} else {
			// Maps the model to an upper-case key. Any unmatched value becomes SAS82, matching the
			// final else branch below.
			setSharedPref(Constants.DeviceSAS.equalsIgnoreCase("SAS80")?"SAS80"
					:Constants.DeviceSAS.equalsIgnoreCase("SAS87")?"SAS87"
							:Constants.DeviceSAS.equalsIgnoreCase("SAS88")?"SAS88":"SAS82");

			// The three flags go into the shared display object before it is stored in Constants
			// and the database.
			asDeviceDisplaySettings.setCalls(sas8x_calls);
			asDeviceDisplaySettings.setMessage(sas8x_messages);
			asDeviceDisplaySettings.setMessageContent(sas8x_text);

			if (Constants.DeviceSAS.equalsIgnoreCase("SAS80"))
			{
				Constants.currentUserAsDeviceSettingsForSAS80.setDeviceDisplaySetting(asDeviceDisplaySettings);
				updateASDeviceSetting(Enumeration.HealthForYouDeviceId.SAS80.getValue(), Constants.currentUserAsDeviceSettingsForSAS80.getDeviceDisplaySetting());
				// The other display values (calories, distance, duration, target and target
				// status) come from the stored object, while the three flags are read by
				// writeDisplaySettings from the fields.
				writeDisplaySettings(ScannerService.class, "SAS80", Constants.currentUserAsDeviceSettingsForSAS80.getDeviceDisplaySetting().getCalorieBurned(), Constants.currentUserAsDeviceSettingsForSAS80.getDeviceDisplaySetting().getDistance(), Constants.currentUserAsDeviceSettingsForSAS80.getDeviceDisplaySetting().getDuration(), Constants.currentUserAsDeviceSettingsForSAS80.getDeviceDisplaySetting().getTarget(), Constants.currentUserAsDeviceSettingsForSAS80.getDeviceDisplaySetting().getTargetStatus());
				// The activity closes right after the service is started; it does not wait for the
				// service's broadcast.
				super.onBackPressed();
			}
			else if (Constants.DeviceSAS.equalsIgnoreCase("SAS87"))
			{
				Constants.currentUserAsDeviceSettingsForSAS87.setDeviceDisplaySetting(asDeviceDisplaySettings);
				updateASDeviceSetting(Enumeration.HealthForYouDeviceId.SAS87.getValue(), Constants.currentUserAsDeviceSettingsForSAS87.getDeviceDisplaySetting());
				writeDisplaySettings(ScannerServiceSAS87.class, "SAS87", Constants.currentUserAsDeviceSettingsForSAS87.getDeviceDisplaySetting().getCalorieBurned(), Constants.currentUserAsDeviceSettingsForSAS87.getDeviceDisplaySetting().getDistance(), Constants.currentUserAsDeviceSettingsForSAS87.getDeviceDisplaySetting().getDuration(), Constants.currentUserAsDeviceSettingsForSAS87.getDeviceDisplaySetting().getTarget(), Constants.currentUserAsDeviceSettingsForSAS87.getDeviceDisplaySetting().getTargetStatus());
				super.onBackPressed();
			}
			else if (Constants.DeviceSAS.equalsIgnoreCase("SAS88"))
			{
				Constants.currentUserAsDeviceSettingsForSAS88.setDeviceDisplaySetting(asDeviceDisplaySettings);
				updateASDeviceSetting(Enumeration.HealthForYouDeviceId.SAS88.getValue(), Constants.currentUserAsDeviceSettingsForSAS88.getDeviceDisplaySetting());
				writeDisplaySettings(ScannerServiceSAS88.class, "SAS88", Constants.currentUserAsDeviceSettingsForSAS88.getDeviceDisplaySetting().getCalorieBurned(), Constants.currentUserAsDeviceSettingsForSAS88.getDeviceDisplaySetting().getDistance(), Constants.currentUserAsDeviceSettingsForSAS88.getDeviceDisplaySetting().getDuration(), Constants.currentUserAsDeviceSettingsForSAS88.getDeviceDisplaySetting().getTarget(), Constants.currentUserAsDeviceSettingsForSAS88.getDeviceDisplaySetting().getTargetStatus());
				super.onBackPressed();
			}
			else
			{
				Constants.currentUserAsDeviceSettingsForSAS82.setDeviceDisplaySetting(asDeviceDisplaySettings);
				updateASDeviceSetting(Enumeration.HealthForYouDeviceId.SAS82.getValue(), Constants.currentUserAsDeviceSettingsForSAS82.getDeviceDisplaySetting());
				writeDisplaySettings(ScannerServiceSAS82.class, "SAS82", Constants.currentUserAsDeviceSettingsForSAS82.getDeviceDisplaySetting().getCalorieBurned(), Constants.currentUserAsDeviceSettingsForSAS82.getDeviceDisplaySetting().getDistance(), Constants.currentUserAsDeviceSettingsForSAS82.getDeviceDisplaySetting().getDuration(), Constants.currentUserAsDeviceSettingsForSAS82.getDeviceDisplaySetting().getTarget(), Constants.currentUserAsDeviceSettingsForSAS82.getDeviceDisplaySetting().getTargetStatus());
				super.onBackPressed();
			}
		}
	}
	
	/**
	 * Every field is set to 1, so a first-time user starts with all display items and all three
	 * notifications on.
	 */
	private ASDeviceDisplaySetting setDefaultDisplaySettingsData()
	{
		ASDeviceDisplaySetting asDevDisSet = new ASDeviceDisplaySetting();

		asDevDisSet.setTargetStatus(1);
		asDevDisSet.setTarget(1);
		asDevDisSet.setCalorieBurned(1);
		asDevDisSet.setDistance(1);
		asDevDisSet.setDuration(1);
		asDevDisSet.setDisplayAlignment(1);
		asDevDisSet.setMessage(1);
		asDevDisSet.setCalls(1);
		asDevDisSet.setMessageContent(1);

		return asDevDisSet;
	}

	private void updateASDeviceSetting(int deviceId, ASDeviceDisplaySetting deviceDisplaySetting)
	{
		// Reads the record again from the database, not the field loaded in onCreate.
		ASDeviceSettings asDeviceSettings = settingsDataHelper.getASDeviceSettingsByUserIdAndDeviceId(Constants.USER_ID, deviceId);
		// The database is updated only when a record exists and has a non-empty MAC address.
		// Otherwise the change stays in Constants and shared preferences only.
		if(asDeviceSettings != null && !TextUtils.isEmpty(asDeviceSettings.getMACAddress()))
		{
			asDeviceSettings.setDeviceDisplaySetting(deviceDisplaySetting);
			settingsDataHelper.updateASDeviceSettings(asDeviceSettings, true);
		}
	}
	
	/**
	 * Builds an Intent for the given scanner service, with every extra key prefixed by
	 * deviceModel; for example "SAS87" gives SAS87_Calls and SAS87_Messages.
	 */
	private void writeDisplaySettings(Class<?> serviceClass, String deviceModel, int CB, int DS, int DU, int TG, int TS) {
		
		Intent activity = new Intent(getApplicationContext(), serviceClass);
		// A boolean marker extra, <model>_DisplaySettings, set to true alongside the values.
		activity.putExtra(deviceModel+"_DisplaySettings", true);
		if (deviceModel != "SAS88"){
			activity.putExtra(deviceModel+"_CaloriesBurned", CB);
			activity.putExtra(deviceModel+"_Distance", DS);
			activity.putExtra(deviceModel+"_Duration", DU);
			activity.putExtra(deviceModel+"_Target", TG);
			activity.putExtra(deviceModel+"_TargetStatus", TS);
		}
		// The three notification flags are always added, taken from the activity's fields.
		activity.putExtra(deviceModel+"_Calls", sas8x_calls);
		activity.putExtra(deviceModel+"_Messages", sas8x_messages);
		activity.putExtra(deviceModel+"_MessageContent", sas8x_text);
		// Starts the service or, if it is already running, delivers the Intent to it; the service
		// is the one that talks to the device.
		startService(activity);		
	}

	/**
	 * Four actions, one per scanner service; the receiver checks the same four strings.
	 */
	public static IntentFilter sasIntentFilter()
	{
		final IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.dalnenor.bleapi.ScannerService.sas80_setDisplaySettings");
		intentFilter.addAction("com.dalnenor.bleapi.ScannerServiceSAS82.sas82_setDisplaySettings");
		intentFilter.addAction("com.dalnenor.bleapi.ScannerServiceSAS87.sas87_setDisplaySettings");
		intentFilter.addAction("com.dalnenor.bleapi.ScannerServiceSAS88.sas88_send_motor_vibration_signal");
		return intentFilter;
	}
	
	/**
	 * On any of the four actions it sets isBackPressed and then calls onBackPressed, so the screen
	 * closes without a second save or a second startService.
	 */
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			if ("com.dalnenor.bleapi.ScannerService.sas80_setDisplaySettings".equals(action) || "com.dalnenor.bleapi.ScannerServiceSAS82.sas82_setDisplaySettings".equals(action) 
					|| "com.dalnenor.bleapi.ScannerServiceSAS87.sas87_setDisplaySettings".equals(action) || "com.dalnenor.bleapi.ScannerServiceSAS88.sas88_send_motor_vibration_signal".equals(action))
			{
				isBackPressed = true;
				onBackPressed();
			}
		}
	};
	
	@Override
	protected void onPause()
	{
		// release broadcast receiver
	    if (mBroadcastReceiver != null)
        {
            // Pairs with the registration in onResume, so the receiver is registered only while
            // the screen is in the foreground.
            unregisterReceiver(mBroadcastReceiver);
        }
		
		super.onPause();
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();

		// Registered again on every resume, since onPause unregisters it each time.
		registerReceiver(mBroadcastReceiver, sasIntentFilter());

		// An inherited flag; when it is set, the screen closes at once instead of showing
		// settings.
		if(requireToShowBleDeviceDisconnectMessage)
		{
			finish();
		}
	}
	
	@Override
	protected void onRestart()
	{
		super.onRestart();
		// Restores this screen's tag as the current one when the activity comes back from being
		// stopped.
		ApplicationMgmt.currentActivityFrgTagId = TAG_ID;
	}

}
