/*
 * An Android screen where the user picks a user detection limit of sensitive, normal or generous
 * for a connected scale, then moves on to Bf800UserAllocation. The model name in
 * BleConstants.currentScaleName (SBF75, SBF76 or SBF77) picks the labels, images and limit values.
 * onCreate preselects the limit stored in the static device configurations in Constants. Each
 * option click goes through a setAllocationLimit* method, which highlights one button and sets
 * currentDetectionLimit. On "next", saveAllocationLimit writes thresholds to the scale only when
 * the limit differs from the stored one, then stores and persists it. A broadcast receiver,
 * registered only for the SBF76 bundle case, folds scale-service replies back into the
 * configurations.
 */
package com.cydezo.healthcoach.scale;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.data.datahelper.DeviceDataHelper;
import com.gardedex.connect.HealthForYou.R;
import com.gardedex.connect.HealthForYou.logger.Logger;
import com.gardedex.connect.HealthForYou.logger.LoggerFactory;
import com.dalnenor.bleapi.BleConstants;
import com.dalnenor.bleapi.SBF76ScaleService;
import com.dalnenor.bleapi.SBF77ScaleService;
import com.dalnenor.bleapi.enums.WeightThreshold;
import com.dalnenor.bleapi.events.Bf800DeviceDisconnected;
import com.dalnenor.bleapi.events.ScaleConnectionStatus;
import com.dalnenor.bleapi.exceptions.BleNotEnableException;
import com.dalnenor.bleapi.exceptions.BleNotSupportedException;
import com.cydezo.TabbedActivity;
import com.cydezo.healthcoach.application.ApplicationMgmt;
import com.cydezo.healthcoach.widget.cs_button.HFButtonRobotoMedium;
import com.cydezo.util.BaseActivity;
import com.cydezo.util.BleApi;
import com.cydezo.util.GIFHorizontalProgressDialog;
import com.squareup.otto.Subscribe;

public class Bf800UserAllocationLimitList extends BaseActivity implements View.OnClickListener {

	private Logger log = LoggerFactory.getLogger(Bf800UserAllocationLimitList.class);
	/**
	 * One past Bf800ImperialUnitSelectionList.TAG_ID; used as the tracker screen name in onCreate
	 * and restored as the current tag id in onRestart.
	 */
	public static final int TAG_ID = Bf800ImperialUnitSelectionList.TAG_ID + 1;
	private static final String TAG = "Bf800UserAllocationLimitList";
	private BleApi mBleApi = null;
	private HFButtonRobotoMedium btnScaleSensetive;
	private HFButtonRobotoMedium btnScaleNormal;
	private HFButtonRobotoMedium btnScaleGenerous;
	private HFButtonRobotoMedium btnAutoRecognitionNext;
	private ImageView ivScaleDevice;
	/**
	 * Stays -1 unless the intent carries a "mode" extra; a value of 1 makes onBackPressed reopen
	 * ScaleSettingsScreenActivity.
	 */
	private int mode = -1;
	/**
	 * Model name that the save path branches on, while the labels, images and option clicks branch
	 * on BleConstants.currentScaleName instead; stays empty when the intent has no "mode" extra,
	 * and then saveAllocationLimit matches no model.
	 */
	String deviceName = "";
	/**
	 * Read from the intent and forwarded unchanged to the next screen.
	 */
	private int from = 0;
	private DeviceDataHelper deviceDataHelper = null;
	/**
	 * Limit value of the highlighted option; compared with the stored configuration value to
	 * decide whether anything must be written to the scale.
	 */
	private int currentDetectionLimit = WeightThreshold.UD_Normal.getValue();
	/**
	 * Shown by FetchScaleSettings and dismissed by the receiver when a scale-setting broadcast
	 * arrives.
	 */
	private GIFHorizontalProgressDialog progressDialog = null;
	/**
	 * Its "currentScaleName" key decides whether onResume and onPause register and unregister
	 * mGattUpdateReceiver.
	 */
	private Bundle bunArgs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ApplicationMgmt.setTrackerScreenName(TAG_ID);
		setContentView(R.layout.scale_automatic_user_recognition_new);

		btnScaleSensetive = (HFButtonRobotoMedium) findViewById(R.id.btnScaleSensetive);
		btnScaleNormal = (HFButtonRobotoMedium) findViewById(R.id.btnScaleNormal);
		btnScaleGenerous = (HFButtonRobotoMedium) findViewById(R.id.btnScaleGenerous);
		btnAutoRecognitionNext = (HFButtonRobotoMedium) findViewById(R.id.btnAutoRecognitionNext);
		ivScaleDevice = (ImageView) findViewById(R.id.ivScaleDevice);

		btnScaleSensetive.setOnClickListener(this);
		btnScaleNormal.setOnClickListener(this);
		btnAutoRecognitionNext.setOnClickListener(this);
		btnScaleGenerous.setOnClickListener(this);
		/**
		 * get the bundle extra
		 */
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			// All four extras are read only when "mode" is present; otherwise mode, from and
			// deviceName keep their field defaults.
			if (extras.containsKey("mode")) {
				mode = extras.getInt("mode");
				from = extras.getInt("From");
				deviceName = extras.getString("DeviceName");
				bunArgs = extras.getBundle("SBF76_Bundle");
			}

		}
		// getString returns null when "DeviceName" is absent, so the current scale name stands in
		// for it.
		if (deviceName == null)
			deviceName = BleConstants.currentScaleName;
		
		// Title resource: SBF76 and SBF77 get their own titles, and any other name, including an
		// unknown one, gets the SBF75 title.
		displayToolbar(
				R.id.toolbar_sas80,
				com.obbetia.connect.healthmanager.core.R.color.white,
				R.id.toolbar_title,
				R.id.ivBack,
				R.color.toolbar_title_color,
				com.obbetia.connect.healthmanager.core.R.color.white,
				"SBF76".equalsIgnoreCase(BleConstants.currentScaleName) ? R.string.Settings_Device_SBF76 : 
					"SBF77".equalsIgnoreCase(BleConstants.currentScaleName) ? R.string.Settings_Device_SBF77 : R.string.Settings_Device_SBF75,
				true, true, false);
		// Only SBF77 has its own image; SBF75, SBF76 and any other name show the SBF75 frame.
		ivScaleDevice.setImageResource("SBF77".equalsIgnoreCase(BleConstants.currentScaleName)? R.drawable.device_sbf77_framed : R.drawable.new_frame_sbf75);
		
		setView();
		deviceDataHelper = new DeviceDataHelper(this);
		try {
			// If either BLE exception is thrown here, mBleApi stays null and no preselection runs,
			// so no option button is highlighted.
			mBleApi = BleApi.getInstance(getApplicationContext());
			mBleApi.setScaleDataTransferMode(1);

			// init the selection from the configuration of the current scale
			if (Constants.BF800DeviceConfiguration != null && "SBF75".equalsIgnoreCase(BleConstants.currentScaleName)) {
				// The stored limit is passed through setAllocationLimit, which replaces a value it
				// doesn't recognise with the normal limit.
				currentDetectionLimit = Constants.BF800DeviceConfiguration.getUserDetectionLimits();
				setAllocationLimit(currentDetectionLimit);
			}
			else if("SBF76".equalsIgnoreCase(BleConstants.currentScaleName) && Constants.SBF76DeviceConfiguration != null){
				
				currentDetectionLimit = Constants.SBF76DeviceConfiguration.getUserDetectionLimits();
				setAllocationLimitSBF76(currentDetectionLimit);
			}else if("SBF77".equalsIgnoreCase(BleConstants.currentScaleName) && Constants.SBF77DeviceConfiguration != null){
				
				currentDetectionLimit = Constants.SBF77DeviceConfiguration.getUserDetectionLimits();
				setAllocationLimitSBF77(currentDetectionLimit);
			}
		} catch (BleNotEnableException e) {
			log.error("Ble feature is not enabled." + e.getMessage());
		} catch (BleNotSupportedException e1) {
			log.error("Ble feature is not supported." + e1.getMessage());
		}
		// Runs even when the BLE setup failed, since both exceptions are only logged.
		ApplicationMgmt.setBf800UserAllocationLimitList(this);

	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// onCreate does not run on a restart, so the current tag id is set again here.
		ApplicationMgmt.currentActivityFrgTagId = TAG_ID;
	}

	@Override
	protected void handleBleDeviceDisconnectVariable(Intent intent, boolean bluetoothstate) {
		super.handleBleDeviceDisconnectVariable(intent, bluetoothstate);
		if (intent != null) {
			final String action = intent.getAction();

			// Only the adapter turning off closes the scale screens; other actions and states are
			// left to the base class.
			if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
				// The default of -1 for a missing extra never equals STATE_OFF, so such an intent
				// closes nothing.
				final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
				if (state == BluetoothAdapter.STATE_OFF)
					closeActivitiesForScaleScreens(TAG);
			}
		}
	}

	/**
	 * This is used to set UI on the 1st load of this
	 * screen.(SBF75/SBF76/SBF77)
	 */
	private void setView() {

		// SBF76 and SBF77 share one set of labels; any name other than the three models keeps the
		// layout's own button text.
		if("SBF76".equalsIgnoreCase(BleConstants.currentScaleName) || "SBF77".equalsIgnoreCase(BleConstants.currentScaleName)){
			btnScaleSensetive.setText(getResources().getText(R.string.ScaleSBF76_lbl_sensetiveKg));
			btnScaleNormal.setText(getResources().getText(R.string.ScaleSBF76_lbl_normalKg));
			btnScaleGenerous.setText(getResources().getText(R.string.ScaleSBF76_lbl_generousKg));
		}else if("SBF75".equalsIgnoreCase(BleConstants.currentScaleName)){
			btnScaleSensetive.setText(getResources().getText(R.string.Scale_lbl_sensetiveKg));
			btnScaleNormal.setText(getResources().getText(R.string.Scale_lbl_normalKg));
			btnScaleGenerous.setText(getResources().getText(R.string.Scale_lbl_generousKg));
		}
	}

	/**
	 * Method to navigate to next screen
	 */
	private void moveToAllocationScreen() {
		// The device name goes out under the key "currentScaleName" rather than "DeviceName", and
		// bunArgs is not forwarded.
		Intent i = new Intent(this, Bf800UserAllocation.class);
		i.putExtra("mode", mode);
		i.putExtra("From", from);
		i.putExtra("currentScaleName", deviceName);
		// finish runs first; the overridden finish also sets Constants.IS_NEW_TASK before the next
		// activity starts.
		finish();
		startActivity(i);
	}

	/**
	 * Resets the three option buttons, but not the next button, to inactive colours; every
	 * setAllocationLimit* calls it first so exactly one option ends up highlighted.
	 */
	private void setDefaultView() {

		btnScaleSensetive.setBackgroundColor(getResources().getColor(R.color.scaleButton_bg_screenNotActive));
		btnScaleNormal.setBackgroundColor(getResources().getColor(R.color.scaleButton_bg_screenNotActive));
		btnScaleGenerous.setBackgroundColor(getResources().getColor(R.color.scaleButton_bg_screenNotActive));

		btnScaleSensetive.setTextColor(getResources().getColor(R.color.scaleButton_text_screenNotActive));
		btnScaleNormal.setTextColor(getResources().getColor(R.color.scaleButton_text_screenNotActive));
		btnScaleGenerous.setTextColor(getResources().getColor(R.color.scaleButton_text_screenNotActive));

	}

	/**
	 * Highlights the button of the given detection limit (SBF75).
	 * 
	 * @param limit
	 */
	private void setAllocationLimit(int limit) {
		// Clear all highlights first, then store the raw limit, which the default branch may still
		// replace.
		setDefaultView();
		currentDetectionLimit = limit;
		// Case labels are literal numbers, so a value from onClick lands on its own button only if
		// it equals the literal; anything else, for example a stored 7, highlights normal and sets
		// currentDetectionLimit to UD_Normal.
		switch (limit) {
		case 1:
			btnScaleSensetive.setBackgroundColor(getResources().getColor(R.color.scaleButton_bg_screenActive));
			btnScaleSensetive.setTextColor(getResources().getColor(R.color.scaleButton_text_screenActive));						
			break;
		case 3:

			btnScaleGenerous.setBackgroundColor(getResources().getColor(R.color.scaleButton_bg_screenActive));
			btnScaleGenerous.setTextColor(getResources().getColor(R.color.scaleButton_text_screenActive));
			break;
		default:
			/**
			 * any other value falls back to the normal limit
			 */
			btnScaleNormal.setBackgroundColor(getResources().getColor(R.color.scaleButton_bg_screenActive));
			btnScaleNormal.setTextColor(getResources().getColor(R.color.scaleButton_text_screenActive));
			currentDetectionLimit = WeightThreshold.UD_Normal.getValue();
			break;

		}
	}
	
	
	/**
	 * Highlights the button of the given detection limit (SBF76).
	 * 
	 * @param limit
	 */
	private void setAllocationLimitSBF76(int limit) {
		// Same pattern as setAllocationLimit, but for SBF76 the literal 2 highlights sensitive and
		// 4 highlights generous.
		setDefaultView();
		currentDetectionLimit = limit;
		switch (limit) {
		case 2:
			
			btnScaleSensetive.setBackgroundColor(getResources().getColor(R.color.scaleButton_bg_screenActive));
			btnScaleSensetive.setTextColor(getResources().getColor(R.color.scaleButton_text_screenActive));
			break;
		case 4:

			btnScaleGenerous.setBackgroundColor(getResources().getColor(R.color.scaleButton_bg_screenActive));
			btnScaleGenerous.setTextColor(getResources().getColor(R.color.scaleButton_text_screenActive));
			break;
		default:
			/**
			 * any other value falls back to the normal limit
			 */
			btnScaleNormal.setBackgroundColor(getResources().getColor(R.color.scaleButton_bg_screenActive));
			btnScaleNormal.setTextColor(getResources().getColor(R.color.scaleButton_text_screenActive));
			// An unrecognised value is replaced with the SBF76 normal value, so the save path only
			// ever sees a value one of its branches can match.
			currentDetectionLimit = WeightThreshold.UD_Normal_SBF76.getValue();
			break;
		}
	}
	
	/**
	 * Highlights the button of the given detection limit (SBF77).
	 * 
	 * @param limit
	 */
	private void setAllocationLimitSBF77(int limit) {
		// Same mapping as the SBF76 version (2 is sensitive, 4 is generous); only the fallback
		// value differs.
		setDefaultView();
		currentDetectionLimit = limit;
		switch (limit) {
		case 2:
			
			btnScaleSensetive.setBackgroundColor(getResources().getColor(R.color.scaleButton_bg_screenActive));
			btnScaleSensetive.setTextColor(getResources().getColor(R.color.scaleButton_text_screenActive));
			break;
		case 4:

			btnScaleGenerous.setBackgroundColor(getResources().getColor(R.color.scaleButton_bg_screenActive));
			btnScaleGenerous.setTextColor(getResources().getColor(R.color.scaleButton_text_screenActive));
		break;
		default:
			/**
			 * any other value falls back to the normal limit
			 */
			btnScaleNormal.setBackgroundColor(getResources().getColor(R.color.scaleButton_bg_screenActive));
			btnScaleNormal.setTextColor(getResources().getColor(R.color.scaleButton_text_screenActive));
			currentDetectionLimit = WeightThreshold.UD_Normal_SBF77.getValue();
			break;
		}
	}

	@Override
	public void onClick(View v) {
		// Each option button picks the enum value of the current model; any name other than SBF76
		// or SBF77 uses the SBF75 values.
		int viewId = v.getId();
		switch (viewId) {
		case R.id.btnScaleSensetive:

			if ("SBF76".equalsIgnoreCase(BleConstants.currentScaleName)) {
				setAllocationLimitSBF76(WeightThreshold.UD_Sensitive_SBF76.getValue());
			}
			else if ("SBF77".equalsIgnoreCase(BleConstants.currentScaleName)) {
				setAllocationLimitSBF77(WeightThreshold.UD_Sensitive_SBF77.getValue());			
			}
			else {
				setAllocationLimit(WeightThreshold.UD_Sensitive.getValue());
			}
			break;
		case R.id.btnScaleNormal:
			if ("SBF76".equalsIgnoreCase(BleConstants.currentScaleName)) {
				setAllocationLimitSBF76(WeightThreshold.UD_Normal_SBF76.getValue());
			}
			else if ("SBF77".equalsIgnoreCase(BleConstants.currentScaleName)) {
				setAllocationLimitSBF77(WeightThreshold.UD_Normal_SBF77.getValue());	
			}else {
				setAllocationLimit(WeightThreshold.UD_Normal.getValue());
			}

			break;
		case R.id.btnScaleGenerous:
			if ("SBF76".equalsIgnoreCase(BleConstants.currentScaleName)) {
				setAllocationLimitSBF76(WeightThreshold.UD_Generous_SBF76.getValue());

			}
			else if ("SBF77".equalsIgnoreCase(BleConstants.currentScaleName)) {
				setAllocationLimitSBF77(WeightThreshold.UD_Generous_SBF77.getValue());	
			}
			else {
				setAllocationLimit(WeightThreshold.UD_Generous.getValue());
			}

			break;
		case R.id.btnAutoRecognitionNext:
			// Must run before moveToAllocationScreen, which finishes this activity.
			saveAllocationLimit();
			moveToAllocationScreen();

			break;
		}
	}

	/**
	 * Writes a changed detection limit to the scale and stores it in the
	 * device configuration.
	 */
	private void saveAllocationLimit() {
		// Branches on deviceName, not currentScaleName. For SBF75 the scale is written only when
		// the limit changed, but the configuration is stored and persisted every time. For
		// example, picking sensitive over a stored normal limit writes weight 1.0 and body fat
		// 2.0; a limit that matches none of the three values writes nothing.
		if ("SBF75".equalsIgnoreCase(deviceName)) {
			if (Constants.BF800DeviceConfiguration != null) {

				if (currentDetectionLimit != Constants.BF800DeviceConfiguration.getUserDetectionLimits()) {
					if (currentDetectionLimit == WeightThreshold.UD_Sensitive.getValue()) {
						setReferDefinitionToWeightThreshold(1.0, 2.0);
					}
					else if (currentDetectionLimit == WeightThreshold.UD_Normal.getValue()) {
						setReferDefinitionToWeightThreshold(2.0, 22.0);
					}
					else if (currentDetectionLimit == WeightThreshold.UD_Generous.getValue()) {
						setReferDefinitionToWeightThreshold(4.0, 22.0);
					}
				}

				// update in local db
				Constants.BF800DeviceConfiguration.setUserDetectionLimits(currentDetectionLimit);
				// Persists the updated configuration through DeviceDataHelper.
				deviceDataHelper.updateDeviceClientRelationship(Constants.BF800DeviceConfiguration);

			}
		}
		else if ("SBF76".equalsIgnoreCase(deviceName)) {
			if(Constants.SBF76DeviceConfiguration != null){
			// Must run before setUserDetectionLimits below, because it compares against the stored
			// value; in the other order it would never see a change and never write.
			checkAndWriteWeightThresholdForSBF76();
			Constants.SBF76DeviceConfiguration.setUserDetectionLimits(currentDetectionLimit);
			deviceDataHelper.updateDeviceClientRelationship(Constants.SBF76DeviceConfiguration);
			}
		}
		else if ("SBF77".equalsIgnoreCase(deviceName)){
			if(Constants.SBF77DeviceConfiguration != null){
				// Same ordering rule as for SBF76: compare and write first, then store.
				checkAndWriteWeightThresholdForSBF77();
				Constants.SBF77DeviceConfiguration.setUserDetectionLimits(currentDetectionLimit);
				deviceDataHelper.updateDeviceClientRelationship(Constants.SBF77DeviceConfiguration);
			}
		}
	}

	/**
	 * If the user detection limit of the SBF76 has changed, writes the
	 * thresholds of the new limit to the device.
	 */
	private void checkAndWriteWeightThresholdForSBF76() {
		// Callers check that SBF76DeviceConfiguration is not null. The thresholds are sensitive
		// 2.0/2.0, normal 3.0/22.0 and generous 4.0/22.0. With deviceName "SBF76", the call takes
		// the asynchronous service branch.
		if (currentDetectionLimit != Constants.SBF76DeviceConfiguration.getUserDetectionLimits()) {
			if (currentDetectionLimit == WeightThreshold.UD_Sensitive_SBF76.getValue()) {
				setReferDefinitionToWeightThreshold(2.0, 2.0);
			}
			else if (currentDetectionLimit == WeightThreshold.UD_Normal_SBF76.getValue()) {
				setReferDefinitionToWeightThreshold(3.0, 22.0);
			}
			else if (currentDetectionLimit == WeightThreshold.UD_Generous_SBF76.getValue()) {
				setReferDefinitionToWeightThreshold(4.0, 22.0);
			}
		}

	}
	
	
	/**
	 * If the user detection limit of the SBF77 has changed, writes the
	 * thresholds of the new limit to the device.
	 */
	private void checkAndWriteWeightThresholdForSBF77() {
		// Same thresholds as for SBF76, but sent through the SBF77 writer so the SBF77 scale
		// service receives them.
		if (currentDetectionLimit != Constants.SBF77DeviceConfiguration.getUserDetectionLimits()) {
			if (currentDetectionLimit == WeightThreshold.UD_Sensitive_SBF77.getValue()) {
				setReferDefinitionToWeightThresholdSBF77(2.0, 2.0);
			}
			else if (currentDetectionLimit == WeightThreshold.UD_Normal_SBF77.getValue()) {
				setReferDefinitionToWeightThresholdSBF77(3.0, 22.0);
			}
			else if (currentDetectionLimit == WeightThreshold.UD_Generous_SBF77.getValue()) {
				setReferDefinitionToWeightThresholdSBF77(4.0, 22.0);
			}
		}

	}

	@Override
	public void onBackPressed() {
		// Only mode 1 returns to the scale settings screen; in every case the screen closes
		// without saving the selection.
		if (mode == 1)
			startActivity(new Intent(this, ScaleSettingsScreenActivity.class));
		finish();
	}

	/**
	 * Hand the thresholds from setReferDefinitionToWeightThreshold* to the background write task;
	 * each call overwrites them, so a task reads whatever was set last.
	 */
	private Double	weight, bodyFat;
	/**
	 * Each task is passed to TabbedActivity.destroyAsyncTask before a new one replaces it.
	 */
	private WriteUnit	writeUnit	= null;
	private WriteUnitSBF77 writeUnitSBF77 = null;

	/**
	 * Writes the weight and body fat thresholds directly for the SBF75,
	 * otherwise through the SBF76 scale service.
	 * 
	 * @param weight
	 * @param bodyFat
	 */
	private void setReferDefinitionToWeightThreshold(double weight, double bodyFat) {

		// SBF75 is written synchronously through BleApi as floats; any other name goes through a
		// background task that starts SBF76ScaleService.
		if (deviceName.equalsIgnoreCase("SBF75")) {
			mBleApi.setReferDefinitionToWeightThreshold((float) weight, (float) bodyFat);
		}
		else {
			// for SBF76
			this.weight = weight;
			this.bodyFat = bodyFat;
			TabbedActivity.destroyAsyncTask(writeUnit);
			writeUnit = new WriteUnit();
			// THREAD_POOL_EXECUTOR lets the task run alongside other AsyncTasks instead of
			// queueing behind them on the serial default.
			writeUnit.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
		}
	}
	
	/**
	 * Writes the weight and body fat thresholds directly for the SBF75,
	 * otherwise through the SBF77 scale service.
	 * 
	 * @param weight
	 * @param bodyFat
	 */
	private void setReferDefinitionToWeightThresholdSBF77(double weight, double bodyFat) {

		if (deviceName.equalsIgnoreCase("SBF75")) {
			mBleApi.setReferDefinitionToWeightThreshold((float) weight, (float) bodyFat);
		}
		else {
			this.weight = weight;
			this.bodyFat = bodyFat;
			TabbedActivity.destroyAsyncTask(writeUnitSBF77);
			writeUnitSBF77 = new WriteUnitSBF77();
			writeUnitSBF77.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
		}
	}

	/**
	 * SBF76 Scale Write
	 */
	private void writeLimitInSBF76() {

		// Both thresholds are cut to whole numbers and then multiplied by 10. For example, weight
		// 3.0 gives 30 and body fat 22.0 gives 220, while a weight of 2.5 would give 20. The
		// scaled values are also stored on Constants.currentSBF76User.
		Intent scaleServiceIntent = new Intent(getApplicationContext(), SBF76ScaleService.class);
		scaleServiceIntent.putExtra("WriteUnit", true);
		scaleServiceIntent.putExtra("Language", Constants.LANGUAGE);
		scaleServiceIntent.putExtra("TimeFormat", Constants.TIME_FORMAT);
		scaleServiceIntent.putExtra("Unit", Constants.SBF76DeviceConfiguration.getDeviceUnit());

		Constants.currentSBF76User.setWeight(weight.intValue() * 10);
		scaleServiceIntent.putExtra("weightThreshold", (int) Constants.currentSBF76User.getWeight());

		// The round trip through a string returns the same double.
		Double d = Double.valueOf("" + bodyFat.doubleValue());
		Constants.currentSBF76User.setBf(d.intValue() * 10);
		scaleServiceIntent.putExtra("bodyFatThreshold", Constants.currentSBF76User.getBf());
		startService(scaleServiceIntent);

	}
	
	/**
	 * SBF77 Scale Write
	 */
	private void writeLimitInSBF77() {

		// Mirrors writeLimitInSBF76 for SBF77ScaleService, using the SBF77 configuration unit and
		// Constants.currentSBF77User.
		Intent scaleServiceIntent = new Intent(getApplicationContext(), SBF77ScaleService.class);
		scaleServiceIntent.putExtra("WriteUnit", true);
		scaleServiceIntent.putExtra("Language", Constants.LANGUAGE);
		scaleServiceIntent.putExtra("TimeFormat", Constants.TIME_FORMAT);
		scaleServiceIntent.putExtra("Unit", Constants.SBF77DeviceConfiguration.getDeviceUnit());

		Constants.currentSBF77User.setWeight(weight.intValue() * 10);
		scaleServiceIntent.putExtra("weightThreshold", (int) Constants.currentSBF77User.getWeight());

		Double d = Double.valueOf("" + bodyFat.doubleValue());
		Constants.currentSBF77User.setBf(d.intValue() * 10);
		scaleServiceIntent.putExtra("bodyFatThreshold", Constants.currentSBF77User.getBf());
		startService(scaleServiceIntent);

	}

	/**
	 * Runs the SBF76 write off the main thread; it has no result and no step after execution.
	 */
	private class WriteUnit extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			writeLimitInSBF76();
			return null;
		}
	}
	
	/**
	 * Runs the SBF77 write off the main thread, like WriteUnit does for SBF76.
	 */
	private class WriteUnitSBF77 extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			writeLimitInSBF77();
			return null;
		}
	}

	@Override
	public void finish() {
		super.finish();
		// Set on every close path, including moving on, pressing back and a device disconnect.
		Constants.IS_NEW_TASK = true;
	}

	@Subscribe
	public void onDeviceDisconnected(Bf800DeviceDisconnected event) {
		// The subscriber may be called off the main thread, so closing the other screens and this
		// activity is posted to the UI thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				ApplicationMgmt.closeBf800UserManagement();
				ApplicationMgmt.closebf800SelectedScaleSettings();
				Constants.isConnectionLostSBF75 = true;
				finish();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mBleApi != null) {
			// Paired with the unregister call in onPause, so notifications reach this screen only
			// while it is resumed.
			mBleApi.registerForNotifications(this);
		}
		if (deviceDataHelper == null)
			deviceDataHelper = new DeviceDataHelper(this);

		// this is to checking if from SBF76 sub menu
		if (bunArgs!= null && bunArgs.containsKey("currentScaleName")) {
			registerReceiver(mGattUpdateReceiver, SBF76ScaleService.scaleIntentFilter());
			registerReceiver(mGattUpdateReceiver, SBF77ScaleService.scaleIntentFilter());
			// If the inherited disconnect flag is already set, the screen closes as soon as it
			// resumes.
			if (requireToShowBleDeviceDisconnectMessage)
				finish();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (mBleApi != null) {
			mBleApi.unRegisterForNotifications(this);
		}
		// this is to checking if from SBF76 sub menu
		if (bunArgs != null && bunArgs.containsKey("currentScaleName")) {
			// Uses the same condition as onResume, so the receiver is unregistered only when it
			// was registered; one unregister call removes both filters.
			unregisterReceiver(mGattUpdateReceiver);
		}
	}

	// receiver for scale service using SBF76/SBF77
	private BroadcastReceiver	mGattUpdateReceiver				= new BroadcastReceiver() {
																	@Override
																	public void onReceive(Context context, Intent intent) {
																		// Unprefixed actions come from the SBF76 service and
																		// "SBF77_" actions from the SBF77 service. Every
																		// value is read from the services' static fields,
																		// not from intent extras.
																		final String action = intent.getAction().toString();
																		if ("RECEIVED_ScaleSetting".equalsIgnoreCase(action)) {

																			// Closes the dialog that FetchScaleSettings opened.
																			if (progressDialog != null && progressDialog.isVisible())
																				progressDialog.dismiss();

																			// receiveScaleSetting updates the configuration
																			// first, and the limit is then read back from it to
																			// highlight the matching button.
																			receiveScaleSetting();
																			currentDetectionLimit = Constants.SBF76DeviceConfiguration.getUserDetectionLimits();
																			setAllocationLimitSBF76(currentDetectionLimit);
																		}
																		else if ("GATT_DISCONNECTED".equalsIgnoreCase(action)) {
																			// Posts a disconnected status on BleApi's
																			// notification instance, then removes the device and
																			// closes the scale screens.
																			ScaleConnectionStatus event = new ScaleConnectionStatus(false);
																			BleApi.getNotificationInstance().post(event);
																			log.debug(TAG + " ScaleAssignUserAllocationLimitActivity : GATT_DISCONNECTED called");
																			removeDeviceAndDisconnect();
																			closeActivitiesForScaleScreens(TAG);
																		}
																		else if ("RECEIVED_BatteryLevel".equalsIgnoreCase(action)) {
																			Constants.SBF76DeviceConfiguration.setBetteryLevel((SBF76ScaleService.receivedBatteryLevel));
																		}
																		else if ("RECEIVED_SoftwareRevisionString".equalsIgnoreCase(action)) {
																			String soft = SBF76ScaleService.receivedSoftwareRevisionString;
																			// The revision string is expected to be a plain
																			// decimal number. Text that is not numeric, or none,
																			// keeps the version held so far.
																			try {
																				Double d = Double.parseDouble(soft);
																				Constants.SBF76DeviceConfiguration.setScaleVersion(d.floatValue());
																			} catch (Exception e) {
																				log.error(TAG + " receivedSoftwareRevisionString:" + soft);
																			}
																		}
																		else if ("RECEIVED_HardwareRevisionString".equalsIgnoreCase(action)) {

																			// This hardware-revision action updates the firmware
																			// version from the service's firmware string; a null
																			// string is skipped, and text that doesn't parse is
																			// logged and leaves the version unchanged.
																			if (SBF76ScaleService.receivedFirmwareRevisionString != null) {
																				String firmware = SBF76ScaleService.receivedFirmwareRevisionString;
																				try {
																					Double d = Double.parseDouble(firmware);
																					Constants.SBF76DeviceConfiguration.setFirmwareVersion(d.floatValue());
																				} catch (Exception e) {
																					log.error(TAG + " receivedFirmwareRevisionString:" + firmware);
																				}
																			}
																		}
																		else if ("RECEIVED_SBF77_ScaleSetting".equalsIgnoreCase(action)) {

																			// Same flow as the SBF76 setting reply, using the
																			// SBF77 configuration and highlight method.
																			if (progressDialog != null && progressDialog.isVisible())
																				progressDialog.dismiss();

																			receiveScaleSetting();
																			currentDetectionLimit = Constants.SBF77DeviceConfiguration.getUserDetectionLimits();
																			setAllocationLimitSBF77(currentDetectionLimit);
																		}
																		else if ("GATT_SBF77_DISCONNECTED".equalsIgnoreCase(action)) {
																			// Handled the same way as the SBF76 disconnect.
																			ScaleConnectionStatus event = new ScaleConnectionStatus(false);
																			BleApi.getNotificationInstance().post(event);
																			log.debug(TAG + " ScaleAssignUserAllocationLimitActivity : GATT_DISCONNECTED called");
																			removeDeviceAndDisconnect();
																			closeActivitiesForScaleScreens(TAG);
																		}
																		else if ("RECEIVED_SBF77_BatteryLevel".equalsIgnoreCase(action)) {
																			Constants.SBF77DeviceConfiguration.setBetteryLevel((SBF77ScaleService.receivedBatteryLevel));
																		}
																		else if ("RECEIVED_SBF77_SoftwareRevisionString".equalsIgnoreCase(action)) {
																			String soft = SBF77ScaleService.receivedSoftwareRevisionString;
																			try {
																				Double d = Double.parseDouble(soft);
																				Constants.SBF77DeviceConfiguration.setScaleVersion(d.floatValue());
																			} catch (Exception e) {
																				log.error(TAG + " receivedSoftwareRevisionString:" + soft);
																			}
																		}
																		else if ("RECEIVED_SBF77_HardwareRevisionString".equalsIgnoreCase(action)) {

																			// Same as the SBF76 case: a null firmware string is
																			// skipped, and text that doesn't parse is logged and
																			// leaves the version unchanged.
																			if (SBF77ScaleService.receivedFirmwareRevisionString != null) {
																				String firmware = SBF77ScaleService.receivedFirmwareRevisionString;
																				try {
																					Double d = Double.parseDouble(firmware);
																					Constants.SBF77DeviceConfiguration.setFirmwareVersion(d.floatValue());
																				} catch (Exception e) {
																					log.error(TAG + " receivedFirmwareRevisionString:" + firmware);
																				}
																			}
																		}

																	}
																};

	/**
	 * The read result does not return through the task; it comes back as a "RECEIVED_ScaleSetting"
	 * broadcast to mGattUpdateReceiver.
	 */
	private void getData() {
		fetchScaleSettings = new FetchScaleSettings();
		fetchScaleSettings.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
	}

	/**
	 * Kept so onDestroy can pass it to destroyAsyncTask.
	 */
	private FetchScaleSettings	fetchScaleSettings;

	@Override
	protected void onDestroy() {
		// Passes the fetch task and the SBF76 write task to destroyAsyncTask before the activity
		// is torn down.
		TabbedActivity.destroyAsyncTask(fetchScaleSettings, writeUnit);
		super.onDestroy();
	}

	private class FetchScaleSettings extends AsyncTask<Void, Void, Void> {
		@Override
		protected void onPreExecute() {
			// check for previous progressDialog posibility of null
			if (progressDialog == null)
				// init of progressDialog
				progressDialog = GIFHorizontalProgressDialog.getInstance();
			// Shows the shared dialog only when neither this instance nor the static isShowing
			// flag says one is already up. It cannot be cancelled, so it stays until a
			// scale-setting broadcast dismisses it.
			if (!progressDialog.isVisible() && !GIFHorizontalProgressDialog.isShowing) {
				progressDialog.setMessage(getResources().getString(com.obbetia.connect.healthmanager.core.R.string.login_dialog_desc));
				progressDialog.setCancelable(false);
				progressDialog.show(getFragmentManager(), TAG);
			}
		}

		@Override
		protected Void doInBackground(Void... params) {
			readScaleSettings();
			return null;
		}
	}

	private void readScaleSettings() {
		// Only SBF76ScaleService is asked to read; the request is the "ReadScaleSetting" flag
		// alone.
		Intent scaleServiceIntent = new Intent(this, SBF76ScaleService.class);
		scaleServiceIntent.putExtra("ReadScaleSetting", true);
		startService(scaleServiceIntent);
	}

	private void receiveScaleSetting() {
		// The two blocks are independent, so when both configurations exist, both are filled, each
		// from its own service's static array. Index 1 is the unit, and the & 0xFF keeps a
		// negative byte as 0 to 255.
		if (Constants.SBF76DeviceConfiguration != null) {
			byte[] scaleSetting = SBF76ScaleService.receivedScaleSetting;
			log.debug(TAG + " : =>  receiveScaleSetting ");
			int unit = ((scaleSetting[1]) & 0xFF);

			Constants.SBF76DeviceConfiguration.setDeviceUnit(unit);

			// bytes 4 (LSB) and 5 (MSB) hold the weight threshold in tenths
			int weightT = (scaleSetting[4] & 0xFF);
			int weightTMSB = (scaleSetting[5] & 0xFF);

			// Little-endian tenths. For example, byte 4 = 30 and byte 5 = 0 give (0 + 30) / 10 =
			// 3.0.
			double threshold = ((float) ((weightTMSB << 8) & 0xff00) + weightT) / 10.0f;
			// intValue truncates, so 3.0 becomes limit 3 and 3.5 would too. A weight threshold of
			// 2.0 becomes 2, which setAllocationLimitSBF76 shows as sensitive, and 4.0 becomes 4,
			// shown as generous.
			Double thresValue = new Double(Double.parseDouble(String.valueOf(threshold)));
			Constants.SBF76DeviceConfiguration.setUserDetectionLimits(thresValue.intValue());

			// bytes 6 (LSB) and 7 (MSB) hold the body fat threshold in tenths
			int bfN = (scaleSetting[6] & 0xFF);
			int bfNMSB = (scaleSetting[7] & 0xFF);

			// For example, byte 6 = 220 (stored as -36 before masking) and byte 7 = 0 give 22.0.
			// The fraction is kept here, whereas the write path truncates it.
			double bodyFat = ((float) ((bfNMSB << 8) & 0xff00) + bfN) / 10.0f;
			Constants.currentSBF76User.setBf(bodyFat);
		}
		if (Constants.SBF77DeviceConfiguration != null) {
			// Same layout as the SBF76 block: unit at index 1, weight threshold in bytes 4 and 5,
			// body fat in bytes 6 and 7.
			byte[] scaleSetting = SBF77ScaleService.receivedScaleSetting;
			log.debug(TAG + " : =>  receiveScaleSetting ");
			int unit = ((scaleSetting[1]) & 0xFF);

			Constants.SBF77DeviceConfiguration.setDeviceUnit(unit);

			// bytes 4 (LSB) and 5 (MSB) hold the weight threshold in tenths
			int weightT = (scaleSetting[4] & 0xFF);
			int weightTMSB = (scaleSetting[5] & 0xFF);

			double threshold = ((float) ((weightTMSB << 8) & 0xff00) + weightT) / 10.0f;
			Double thresValue = new Double(Double.parseDouble(String.valueOf(threshold)));
			Constants.SBF77DeviceConfiguration.setUserDetectionLimits(thresValue.intValue());

			// bytes 6 (LSB) and 7 (MSB) hold the body fat threshold in tenths
			int bfN = (scaleSetting[6] & 0xFF);
			int bfNMSB = (scaleSetting[7] & 0xFF);

			double bodyFat = ((float) ((bfNMSB << 8) & 0xff00) + bfN) / 10.0f;
			Constants.currentSBF77User.setBf(bodyFat);

		}
	}

}
