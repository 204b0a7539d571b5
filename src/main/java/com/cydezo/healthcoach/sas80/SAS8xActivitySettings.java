/*
 * Lets the user review and change the daily goal (steps or calories), the sleep goal, the walking
 * stride and the body weight of a paired activity sensor, each through a number-picker dialog.
 * onCreate loads the stored settings into the shared Constants.currentUserActivitySensorSettings
 * object through setInitialData and fills the four fields. Each dialog's Set button updates the
 * fields and the activity's working values, and most of them raise isValueChange. Pressing Next or
 * Back calls updateSettingsAndWriteOnDevice, which copies the working values into the shared
 * settings and persists them only when that flag is set. Back also clears the connection
 * preferences for the device named in Constants.DeviceSAS and asks the matching scanner service to
 * disconnect. A receiver, registered in onResume and unregistered in onPause, stores the software
 * version that the SAS88 service reports after the request sent from onCreate.
 */
package com.cydezo.healthcoach.sas80;

import android.Manifest;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.obbetia.connect.healthmanager.core.json.Device;
import com.obbetia.connect.healthmanager.core.json.DeviceInformation;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.core.util.Enumeration;
import com.obbetia.connect.healthmanager.core.util.Utilities;
import com.obbetia.connect.healthmanager.data.datahelper.SettingsDataHelper;
import com.gardedex.connect.HealthForYou.R;
import com.gardedex.connect.HealthForYou.logger.Logger;
import com.gardedex.connect.HealthForYou.logger.LoggerFactory;
import com.dalnenor.bleapi.ScannerService;
import com.dalnenor.bleapi.ScannerServiceSAS82;
import com.dalnenor.bleapi.ScannerServiceSAS87;
import com.dalnenor.bleapi.ScannerServiceSAS88;
import com.cydezo.healthcoach.application.ApplicationMgmt;
import com.cydezo.util.BaseActivity;

import java.text.DateFormatSymbols;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.joda.time.DateTime;
import org.joda.time.Years;

/**
 * One onClick handles every field and row; each field and its enclosing row share a case, so
 * tapping either one opens the same dialog.
 */
public class SAS8xActivitySettings extends BaseActivity implements View.OnClickListener {

	/**
	 * Name of the preference file that setInitialData writes the per-device call, message and
	 * text-message flags into, under keys such as "SAS80Calls".
	 */
	public static final String SHARED_PREF_NOTIFICATION_SETS = "SharedNotificationSets";
	private final Logger log = LoggerFactory.getLogger("api_log");
	/**
	 * Used as the Log.d tag and as the prefix of the caller tag that saveDeviceInfo passes along.
	 */
	private String TAG = SAS8xActivitySettings.class.getSimpleName();
	private EditText etGoalSteps = null, etWalk = null, etWeight = null,
			etTargetSleep = null;
	/**
	 * One above the pairing screen's id; onCreate reports it as the tracker screen name, and
	 * onRestart sets it as ApplicationMgmt.currentActivityFrgTagId.
	 */
	public static final int TAG_ID = SAS8xPairingActivity.TAG_ID + 1;

	private TextView btnNext;
	private ImageView layoutActivityImage;
	/**
	 * Clickable rows around the four fields; each one opens the same dialog as its field.
	 */
	LinearLayout layoutGoalSteps, layoutGoalSleep, layoutWalk, layoutWeight;

	/**
	 * mCmFeet is rebuilt each time showHeightDialog runs; meridianFormat is loaded from
	 * R.array.time_ampm in updateActivitySensorSettings.
	 */
	private String[] mCmFeet = null, meridianFormat;

	/**
	 * Step picker range: getArrayWithSteps turns 1000..20000 by 1000 into (20000-1000)/1000+1 = 20
	 * labels, so the valid picker indices are 0..19, which matches the setMaxValue(19) calls.
	 */
	private static final int TARGET_STEP_MIN_VALUE = 1000;
	private static final int TARGET_STEP_MAX_VALUE = 20000;
	private static final int TARGET_STEP_INCREEMENT_VALUE = 1000;

	/**
	 * This goal range yields the same 20 labels, 1000..20000, as the target range above.
	 */
	private static final int GOAL_STEP_MIN_VALUE = 1000;
	private static final int GOAL_STEP_MAX_VALUE = 20000;
	private static final int GOAL_STEP_INCREEMENT_VALUE = 1000;

	/**
	 * Not final: setInitialData raises it to the user's BMR rounded up to a hundred, for example
	 * BMR 1650 gives (1650+99)/100*100 = 1700. Because it is static, the raised floor persists for
	 * later instances in the same process, and the calorie labels then run from 1700 to 9000,
	 * which is (9000-1700)/100+1 = 74 entries.
	 */
	private static int TARGET_CALORIE_MIN_VALUE = 0;
	private static final int TARGET_CALORIE_MAX_VALUE = 9000;
	private static final int TARGET_CALORIE_INCREEMENT_VALUE = 100;

	/**
	 * Sleep hours 5..14 give 10 labels, indices 0..9, which matches setMaxValue(9) in
	 * showTargetSleepDialog.
	 */
	private static final int TARGET_SLEEP_HOUR_MIN_VALUE = 5;
	private static final int TARGET_SLEEP_HOUR_MAX_VALUE = 14;
	private static final int TARGET_SLEEP_HOUR_INCREEMENT_VALUE = 1;

	/**
	 * Sleep minutes 0..50 in steps of 10 give 6 labels, indices 0..5, which matches setMaxValue(5)
	 * in showTargetSleepDialog.
	 */
	private static final int TARGET_SLEEP_MINUTE_MIN_VALUE = 0;
	private static final int TARGET_SLEEP_MINUTE_MAX_VALUE = 50;
	private static final int TARGET_SLEEP_MINUTE_INCREEMENT_VALUE = 10;

	/**
	 * Stride picker limits in centimetres. They equal the feet-mode clamps: 0 ft 8 in is 20.32 cm,
	 * which rounds to 20, and 8 ft 2 in is mapped to 250 in showHeightPickerForMetric.
	 */
	private static final int START_CM = 20, END_CM = 250;
	private String centimeterDisplayUnit = "", feetDisplayUnit = "",
			inchesDisplayUnit = "";
	/**
	 * Weight in the user's unit, rounded to one decimal in setInitialData and replaced by a whole
	 * number after the weight dialog; the field shows it rounded to a whole number.
	 */
	private float userWeight = 0;
	private Device device;
	private Dialog dialog = null;
	private NumberPicker stepsNumberPicker = null;
	private NumberPicker calorieNumberPicker = null;
	private NumberPicker textNumberPicker = null;
	private String[] stepsUnit = null;
	/**
	 * Raised by the Set buttons of the sleep, weight and goal dialogs;
	 * updateSettingsAndWriteOnDevice persists only while it is true and then clears it.
	 */
	private boolean isValueChange = false;
	private Dialog alertDialog = null;
	private NumberPicker mCmFeetPicker = null, mCmInchPicker = null,
			mInchPicker = null;
	/**
	 * heightPickerStatus 1 means centimetre mode and 2 means feet-and-inches mode. The calculated
	 * values follow the stride pickers through valueCMChange and valueInchChange, and they are
	 * carried between modes by the two showHeightPicker methods.
	 */
	private int heightPickerStatus = 1, calculatedCM = 0, calculatedFeet = 0,
			calculatedInch = 0;
	private String[] targetStepsDisplayValues, targetCalorieDisplayValues,
			targetSleepHourDisplayValues, targetSleepMinuteDisplayValues,
			goalStepsDisplayValues;
	private float inchVal;
	/**
	 * Working values of the goal dialogs. mCm holds the stride in centimetres as text, and it is
	 * the only stride value that updateActivitySensorSettings reads.
	 */
	private String userHeight = "", mTargetStepValue, mTargetCalorieValue,
			mTargetSleepValue, mCm = "", mFeet = "", mInch = "",
			separator = "";
	int unitValue, timeformat;
	/**
	 * Read by showDialog when it picks the starting value of the decimal picker.
	 */
	private boolean isUpdateRecord = false;
	/**
	 * Pattern "0.0", used by showDialog; DecimalFormat follows the default locale, so the decimal
	 * separator may be a comma.
	 */
	private DecimalFormat decimalFormat = new DecimalFormat("0.0");
	// Sleep hour and sleep minute variables
    private NumberPicker numberPicker= null, decimalPicker = null;
    /**
     * Set when the sleep dialog is confirmed; SAS80_setUserSettings sends them to the device.
     */
    private int sleepGoalHour, sleepGoalMinutes;
    /**
     * Goal unit: 1 selects steps and 2 selects calories. It starts as the stored goal unit plus
     * one, the unit picker's index is counter - 1, and it decides which picker is shown and which
     * value is saved.
     */
    private int counter = 0;
    /**
     * "ConnectionPreferences", whose device name, MAC and added flags the clearPreferences
     * variants reset on Back.
     */
    private SharedPreferences sharedPreferences = null;
    private SharedPreferences sharedPreferencesForAlarm = null;
    private SettingsDataHelper settingsDataHelper = null;
    SharedPreferences sharedPrefNotificationSets;
    /**
     * Per-device notification flags. They default to 1, and setInitialData sets the three flags of
     * the current device to 1 again and stores them.
     */
    int sas80_notification_calls = 1;
    int sas80_notification_messages = 1;
    int sas80_notification_textmessages = 1;
    int sas82_notification_calls = 1;
    int sas82_notification_messages = 1;
    int sas82_notification_textmessages = 1;
    int sas87_notification_calls = 1;
    int sas87_notification_messages = 1;
    int sas87_notification_textmessages = 1;
    int sas88_notification_calls = 1;
    int sas88_notification_messages = 1;
    int sas88_notification_textmessages = 1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Hands this instance to ApplicationMgmt before and after the layout is inflated.
		ApplicationMgmt.setSAS80ActivitySettings(this);
		ApplicationMgmt.setTrackerScreenName(TAG_ID);
		setContentView(R.layout.sas80_activity_setting);
		ApplicationMgmt.setAS80ActivitySettings(this);
		
		sharedPreferences = getSharedPreferences("ConnectionPreferences", Context.MODE_PRIVATE);
		settingsDataHelper = new SettingsDataHelper(getApplicationContext());
		sharedPrefNotificationSets = getSharedPreferences(SHARED_PREF_NOTIFICATION_SETS, Context.MODE_PRIVATE);
		
		// "From" and "device" are forwarded unchanged to SAS8xDisplaySettings when Next is
		// pressed; without extras, from keeps its default of 2.
		Bundle bundleData = getIntent().getExtras();
		if (bundleData != null) {
			from = bundleData.getInt("From");
			device = (Device) bundleData.getSerializable("device");
		}
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);		
		// Must be found before displayToolbar, which sets this view's image.
		layoutActivityImage = (ImageView) findViewById(R.id.layoutActivityImage);
		displayToolbar();
		
		// Index 0 is the steps label and index 1 the calories label, matching counter - 1 in the
		// unit picker.
		stepsUnit = new String[] {
				getResources().getString(
						com.obbetia.connect.healthmanager.core.R.string.TargetSettings_Picker_Steps),
				getResources()
						.getString(
								com.obbetia.connect.healthmanager.core.R.string.ActivityDataList_Calories) };

		etGoalSteps = (EditText) findViewById(R.id.etGoalSteps);
		etWalk = (EditText) findViewById(R.id.etWalk);
		etWeight = (EditText) findViewById(R.id.etWeight);
		etTargetSleep = (EditText) findViewById(R.id.etTargetSleep);
		btnNext = (TextView) findViewById(R.id.btnNext);
		layoutGoalSteps = (LinearLayout) findViewById(R.id.layoutGoalSteps);
		layoutGoalSleep = (LinearLayout) findViewById(R.id.layoutGoalSleep);
		layoutWalk = (LinearLayout) findViewById(R.id.layoutWalk);
		layoutWeight = (LinearLayout) findViewById(R.id.layoutWeight);
		settingsDataHelper = new SettingsDataHelper(this);
		etGoalSteps.setOnClickListener(this);
		etTargetSleep.setOnClickListener(this);
		etWalk.setOnClickListener(this);
		etWeight.setOnClickListener(this);
		btnNext.setOnClickListener(this);
		layoutGoalSteps.setOnClickListener(this);
		layoutGoalSleep.setOnClickListener(this);
		layoutWalk.setOnClickListener(this);
		layoutWeight.setOnClickListener(this);
		// Runs after every field is found, because it writes their text and reads the string
		// resources.
		setInitialData();
		// Asks the SAS88 scanner service for its software version on the thread pool; the answer
		// comes back as a broadcast to mGattUpdateReceiver.
		new SAS88_GetSoftwareVersion().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	//Set toolbar function
	private void displayToolbar() {		
		int toolbarId = R.id.toolbar_sas80;
		int toolbarColorId = com.obbetia.connect.healthmanager.core.R.color.white;
		int toolbarTitleId = R.id.toolbar_title;
		int backButtonId = R.id.ivBack;
		int iconColorId = R.color.toolbar_title_color;
		int toolbarTitleColorId = com.obbetia.connect.healthmanager.core.R.color.white;
		// An empty device name falls back to "SAS80" as the back-button title.
		String backButtonTitle = TextUtils.isEmpty(Constants.DeviceSAS) ? "SAS80" : Constants.DeviceSAS;
		boolean isBackButtonVisible = true;
		boolean isProcessCompleted = true;
		boolean isSyncEnabled = false;
		displayToolbar(toolbarId, toolbarColorId, toolbarTitleId,
				backButtonId, iconColorId, toolbarTitleColorId,
				backButtonTitle, isBackButtonVisible, isProcessCompleted,
				isSyncEnabled);
		// The frame image is chosen by a case-insensitive device-name match; SAS87 and any
		// unmatched name share the same frame.
		if(Constants.DeviceSAS.equalsIgnoreCase("SAS80"))
			layoutActivityImage.setImageResource(R.drawable.hfy_device_frame_sas80); 
		else if(Constants.DeviceSAS.equalsIgnoreCase("SAS87"))
			layoutActivityImage.setImageResource(R.drawable.hfy_device_frame_sas82);
		else if(Constants.DeviceSAS.equalsIgnoreCase("SAS88"))
			layoutActivityImage.setImageResource(R.drawable.devicesas88_framed);
		else layoutActivityImage.setImageResource(R.drawable.hfy_device_frame_sas82);
	}
	//Set initial data to display
	private void setInitialData() {
		// Loads the current user's settings into the shared Constants field; the dialogs and the
		// save path later change this object in place.
		Constants.currentUserActivitySensorSettings = settingsDataHelper.getActivitySensorSettingsForUser(Constants.USER_ID);
		// A zero BMR leaves the calorie floor where it was.
		if(Constants.currentUserActivitySensorSettings!=null && Constants.currentUserActivitySensorSettings.getBMR()!=0)
			TARGET_CALORIE_MIN_VALUE = (((Constants.currentUserActivitySensorSettings.getBMR()+99)/100)*100);
		
		// Built after the calorie floor is adjusted, so that the calorie labels begin at that
		// floor.
		goalStepsDisplayValues = getArrayWithSteps(GOAL_STEP_MAX_VALUE,GOAL_STEP_MIN_VALUE, GOAL_STEP_INCREEMENT_VALUE);
     	targetStepsDisplayValues = getArrayWithSteps(TARGET_STEP_MAX_VALUE,TARGET_STEP_MIN_VALUE, TARGET_STEP_INCREEMENT_VALUE);
     	targetCalorieDisplayValues = getArrayWithSteps(TARGET_CALORIE_MAX_VALUE, TARGET_CALORIE_MIN_VALUE, TARGET_CALORIE_INCREEMENT_VALUE);
     	targetSleepMinuteDisplayValues = getArrayWithSteps(TARGET_SLEEP_MINUTE_MAX_VALUE, TARGET_SLEEP_MINUTE_MIN_VALUE,TARGET_SLEEP_MINUTE_INCREEMENT_VALUE);
     	targetSleepHourDisplayValues = getArrayWithSteps(TARGET_SLEEP_HOUR_MAX_VALUE, TARGET_SLEEP_HOUR_MIN_VALUE,TARGET_SLEEP_HOUR_INCREEMENT_VALUE);
     	
		centimeterDisplayUnit = getString(com.obbetia.connect.healthmanager.core.R.string.PersonalInfo_CentimeterDisplayUnit);
		feetDisplayUnit = getString(com.obbetia.connect.healthmanager.core.R.string.PersonalInfo_FeetDisplayUnit);
		inchesDisplayUnit = getString(com.obbetia.connect.healthmanager.core.R.string.PersonalInfo_InchesDisplayUnit);
		// Adds one to the stored goal unit to get counter, which is 1 for steps and 2 for
		// calories.
		counter = (Constants.currentUserActivitySensorSettings.getGoalUnit()) + 1;
		// Keeps the stored calorie goal only if it is non-zero and not below the floor; otherwise
		// the floor is written back, so with a floor of 1700 a stored 1500 becomes 1700.
		if(TARGET_CALORIE_MIN_VALUE <= Constants.currentUserActivitySensorSettings.getCalorieGoal() && Constants.currentUserActivitySensorSettings.getCalorieGoal()!=0)
			mTargetCalorieValue = String.valueOf(Constants.currentUserActivitySensorSettings.getCalorieGoal());
		else {
			mTargetCalorieValue = String.valueOf(TARGET_CALORIE_MIN_VALUE);
			Constants.currentUserActivitySensorSettings.setCalorieGoal(Integer.parseInt(mTargetCalorieValue));
		}
		mTargetStepValue = String.valueOf(Constants.currentUserActivitySensorSettings.getGoalSteps());
		// showTargetSleepDialog later parses this string with the pattern "HH:mm" to preselect its
		// pickers.
		mTargetSleepValue = Utilities.convertMinutesIntoTime(Constants.currentUserActivitySensorSettings.getGoalSleep(), true);
		
		// Fields show "<number> <unit>"; SAS80_setUserSettings recovers the number by splitting
		// the text at the first space.
		if(counter == 1)
		    etGoalSteps.setText(mTargetStepValue + " "+getString(com.obbetia.connect.healthmanager.core.R.string.TargetSettings_Picker_Steps));
		else if(counter == 2)
			etGoalSteps.setText(mTargetCalorieValue + " "+getString(com.obbetia.connect.healthmanager.core.R.string.ActivityDataList_Calories));
		etTargetSleep.setText(mTargetSleepValue + " "+getString(com.obbetia.connect.healthmanager.core.R.string.TargetSettings_Picker_Hours));
		// In imperial the field shows feet and inches, while userWalkCM keeps a second form ending
		// in the inch display unit; showHeightDialog searches userWalkCM for the unit strings to
		// choose its mode and parse positions.
		if(Constants.METRIC_FORMAT.equals(Constants.IMPERIAL)) {
			etWalk.setText(String.valueOf(Constants.currentUserActivitySensorSettings.getStrideWalkFt())+getString(com.obbetia.connect.healthmanager.core.R.string.PersonalInfo_FeetDisplayUnit)+ " " + Constants.currentUserActivitySensorSettings.getStrideWalkInch() +" "+getString(com.obbetia.connect.healthmanager.core.R.string.PersonalInfo_FeetUnit));
			userWalkCM = String.valueOf(Constants.currentUserActivitySensorSettings.getStrideWalkFt())+getString(com.obbetia.connect.healthmanager.core.R.string.PersonalInfo_FeetDisplayUnit)+ " " + Constants.currentUserActivitySensorSettings.getStrideWalkInch() +getString(com.obbetia.connect.healthmanager.core.R.string.PersonalInfo_InchesDisplayUnit);
		} else {
			userWalkCM = String.valueOf(Constants.currentUserActivitySensorSettings.getStrideWalkCM()) + " "+centimeterDisplayUnit;
			etWalk.setText(String.valueOf(Constants.currentUserActivitySensorSettings.getStrideWalkCM())+" "+getString(com.obbetia.connect.healthmanager.core.R.string.PersonalInfo_CentimeterDisplayUnit));
		}
		if(Constants.METRIC_FORMAT.equals(Constants.IMPERIAL)) {
			// Rounds to one decimal: 154.37 lb gives Math.round(1543.7) = 1544, then 154.4, and
			// the field shows 154.
			userWeight = (float) (Math.round(Constants.currentUserActivitySensorSettings.getWeightPound()*10f)/10.d);
			etWeight.setText(Math.round(userWeight) + " "+getResources().getString(com.obbetia.connect.healthmanager.core.R.string.Unit_lb));
		} else {
			userWeight = (float) (Math.round(Constants.currentUserActivitySensorSettings.getWeightKg()*10f)/10.d);
			etWeight.setText(Math.round(userWeight)+" "+getResources().getString(com.obbetia.connect.healthmanager.core.R.string.Unit_Kg));
		}
		// Seeds mCm with the stored stride, so that saving without opening the stride dialog
		// writes back the same centimetres.
		mCm = String.valueOf(Constants.currentUserActivitySensorSettings.getStrideWalkCM());
		//Notification Settings
		if(Constants.DeviceSAS.equalsIgnoreCase("SAS80")) {
			sas80_notification_calls 		= 1;
			sas80_notification_messages 	= 1;
			sas80_notification_textmessages = 1;
			sharedPrefNotificationSets.edit().putInt("SAS80Calls", sas80_notification_calls).commit();
			sharedPrefNotificationSets.edit().putInt("SAS80Messages", sas80_notification_messages).commit();
			sharedPrefNotificationSets.edit().putInt("SAS80TextMessage", sas80_notification_textmessages).commit();
		}
		else if(Constants.DeviceSAS.equalsIgnoreCase("SAS87")){
			sas87_notification_calls 		= 1;
			sas87_notification_messages 	= 1;
			sas87_notification_textmessages = 1;
			sharedPrefNotificationSets.edit().putInt("SAS87Calls", sas87_notification_calls).commit();
			sharedPrefNotificationSets.edit().putInt("SAS87Messages", sas87_notification_messages).commit();
			sharedPrefNotificationSets.edit().putInt("SAS87TextMessage", sas87_notification_textmessages).commit();
		} else if(Constants.DeviceSAS.equalsIgnoreCase("SAS88")){
			sas88_notification_calls 		= 1;
			sas88_notification_messages 	= 1;
			sas88_notification_textmessages = 1;
			sharedPrefNotificationSets.edit().putInt("SAS88Calls", sas88_notification_calls).commit();
			sharedPrefNotificationSets.edit().putInt("SAS88Messages", sas88_notification_messages).commit();
			sharedPrefNotificationSets.edit().putInt("SAS88TextMessage", sas88_notification_textmessages).commit();
		}
		else {
			sas82_notification_calls 		= 1;
			sas82_notification_messages 	= 1;
			sas82_notification_textmessages = 1;
			sharedPrefNotificationSets.edit().putInt("SAS82Calls", sas82_notification_calls).commit();
			sharedPrefNotificationSets.edit().putInt("SAS82Messages", sas82_notification_messages).commit();
			sharedPrefNotificationSets.edit().putInt("SAS82TextMessage", sas82_notification_textmessages).commit();
		}
	}
	
	/**
	 * Builds ((max - min) / step) + 1 labels of the form min + step * i. For example, sleep
	 * minutes give (50-0)/10+1 = 6 labels, "0" through "50". When the range is not a multiple of
	 * the step, integer division leaves the last label below max.
	 */
	private String[] getArrayWithSteps(int maxValue, int minValue, int increeMentValue) {
		int size = ((maxValue - minValue) / increeMentValue) + 1;
		String[] targetStepsDisplayValues = new String[size];
		int increement = 0;
		for (int i = 0; i < size; i++) {
			increement = minValue + (increeMentValue * i);
			targetStepsDisplayValues[i] = String.valueOf(increement);
		}
		return targetStepsDisplayValues;
	}
	//Set onclick events from buttons
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		case R.id.btnNext:
			// Persists any changes before the display-settings screen opens.
			updateSettingsAndWriteOnDevice();
			Intent intentDisplaySettings = new Intent(this, SAS8xDisplaySettings.class);
			intentDisplaySettings.putExtra("device", device);
			intentDisplaySettings.putExtra("From", from);
			startActivity(intentDisplaySettings);
			break;
		
		case R.id.etGoalSteps:
		case R.id.layoutGoalSteps:
			showTargetStepDialog(GOAL_STEP_MIN_VALUE, GOAL_STEP_MAX_VALUE,
					etGoalSteps);
			break;
		case R.id.etTargetSleep:
		case R.id.layoutGoalSleep:
			showTargetSleepDialog(etTargetSleep);		
			break;
		case R.id.etWalk:	
		case R.id.layoutWalk:	
			showHeightDialog();
			break;
		case R.id.etWeight:
		case R.id.layoutWeight:
			showWeightDialog();
			break;

		default:			
			break;
		}
	}
	/**
	 * Method for display daily targer hour and minute dialog.
	 */
	private void showTargetSleepDialog(final EditText editText) {
	    // Uses a local dialog, not the dialog field, so the goal dialog's reference is left alone.
	    final Dialog dialog = new Dialog(SAS8xActivitySettings.this,
	                    com.obbetia.connect.healthmanager.data.R.style.CustomDialog);
	   dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
	  
	   dialog.setContentView(R.layout.double_number_picker_dialog);
	   dialog.getWindow().setLayout(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);
	   // The current sleep value, such as "07:30", is parsed so that the pickers can start at the
	   // same hour and minute.
	   SimpleDateFormat sdfTemp = new SimpleDateFormat("HH:mm",Locale.getDefault());
	   Date time=null;
	     
	   try {
			time = sdfTemp.parse(mTargetSleepValue);
		} catch (ParseException e) {
			e.printStackTrace();
		}
	   Calendar c = Calendar.getInstance();
	   c.setTime(time);
	  
	   Button buttonSet = (Button) dialog.findViewById(R.id.buttonSet);
	   Button buttonCancel = (Button) dialog.findViewById(com.obbetia.connect.healthmanager.data.R.id.buttonCancel);

	   numberPicker = (NumberPicker) dialog.findViewById(R.id.number_picker);
	   decimalPicker = (NumberPicker) dialog.findViewById(R.id.decimal_picker);

	   numberPicker.setMinValue(0);
	   numberPicker.setMaxValue(9);
	   numberPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);       
	   numberPicker.setWrapSelectorWheel(false);

	   numberPicker.setDisplayedValues(targetSleepHourDisplayValues);
	   // The hour label index is hour minus 5, the first label; for 07:30 the index is 2 ("7") and
	   // the minute index is 30/10 = 3 ("30").
	   int val = (c.get(Calendar.HOUR_OF_DAY)-5)/1;
	   numberPicker.setValue(val);
	   // These listeners force minutes to 0 whenever the hour index is 9 (14 hours), which caps
	   // the goal at 14:00.
	   numberPicker.setOnValueChangedListener(sleepHourChange);
	   decimalPicker.setMinValue(0);
	   decimalPicker.setMaxValue(5);
	   decimalPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
	   decimalPicker.setWrapSelectorWheel(false);

	   decimalPicker.setDisplayedValues(targetSleepMinuteDisplayValues);
	   int val1 = (c.get(Calendar.MINUTE)-0)/10;
	   decimalPicker.setValue(val1);
	   decimalPicker.setOnValueChangedListener(sleepMinuteChange);

	  
	   buttonSet.setOnClickListener(new View.OnClickListener() {
	                   @Override
	                   public void onClick(View v) {
	                    isValueChange = true;
	                           int value1,value2;
	                           
	                           // Reads the labels at the chosen indices and converts them to
	                           // minutes; 7 and 30 give 7*60+30 = 450.
	                           value1 = Integer.parseInt(targetSleepHourDisplayValues[numberPicker.getValue()]);
	                          
	                    
	                           value2 =  Integer.parseInt(targetSleepMinuteDisplayValues[decimalPicker.getValue()]);
	                           sleepGoalHour = value1;
	                           sleepGoalMinutes = value2;
	                          mTargetSleepValue=Utilities.convertMinutesIntoTime(((value1*60)+value2), true);
	                          // updateActivitySensorSettings later turns this field text back into
	                          // minutes with convertTimeIntoMinutes.
	                          editText.setText(mTargetSleepValue+" "+getString(com.obbetia.connect.healthmanager.core.R.string.TargetSettings_Picker_Hours));
	             dialog.dismiss();
	                   }
	   });

	   buttonCancel.setOnClickListener(new View.OnClickListener() {
	                   @Override
	                   public void onClick(View v) {
	                           dialog.dismiss();
	                   }
	   });
	   dialog.show();
	}
	//Show user weight input dialog
	private void showWeightDialog() {		
		// The picker starts at the rounded weight, so 72.6 kg opens at 73. The metric picker spans
		// 20–220 kg and the imperial one 44–485 lb.
		if(Constants.METRIC_FORMAT.equals(Constants.METRIC)) {
			String kg = String.valueOf(Math.round(userWeight));
			if (kg.length() != 0) {
				int start = 0;
				if (kg.contains(".")) {
					start = Integer.parseInt(kg.substring(0, kg.indexOf(".")));
				} else if (kg.contains(",")) {
					start = Integer.parseInt(kg.substring(0, kg.indexOf(",")));
				} else {
					start = Integer.parseInt(kg);
				}
				showDialogForWeight(20, 220, start, etWeight);
			} else {
				showDialogForWeight(25, 75, 0, etWeight);
			}
		} else {
			String lb = String.valueOf(Math.round(userWeight));				
			if (lb.length() != 0) {
				int start = 0;
				if (lb.contains(".")) {
					start = Integer.parseInt(lb.substring(0, lb.indexOf(".")));
				} else if (lb.contains(",")) {
					start = Integer.parseInt(lb.substring(0, lb.indexOf(",")));
				} else {
					start = Integer.parseInt(lb);
				}
				showDialogForWeight(44, 485, start, etWeight);
			} else {
				showDialogForWeight(44, 485, 0, etWeight);
			}
		}
	}
	//Show user weight dialog
	public void showDialogForWeight(int startKg, int endKg, int defaultKg, final EditText edTxt) {		
		// Single-picker dialog; its Set button replaces the weight with the picked whole number
		// and derives the dependent values.
		final Dialog dialog = new Dialog(SAS8xActivitySettings.this, com.obbetia.connect.healthmanager.data.R.style.CustomDialog);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.number_picker_dialog);
		dialog.getWindow().setLayout(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);

		Button buttonSet = (Button) dialog.findViewById(R.id.buttonSet);
		Button buttonCancel = (Button) dialog
				.findViewById(com.obbetia.connect.healthmanager.data.R.id.buttonCancel);
		final NumberPicker numberPicker = (NumberPicker) dialog.findViewById(R.id.number_picker);
		numberPicker.setMaxValue(endKg);
		numberPicker.setMinValue(startKg);
		numberPicker.setWrapSelectorWheel(false);
		
		numberPicker.setValue(defaultKg);
		numberPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {			
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				if(Constants.METRIC_FORMAT.equals(Constants.IMPERIAL)) {
					switch(edTxt.getId()) {
						
					}
				}
				else {
					switch(edTxt.getId()) {
						
					}
				}
			}
		});
		buttonSet.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isValueChange = true;
				// The picker yields whole numbers only, so any stored tenth is replaced here.
				String weight = String.valueOf(numberPicker.getValue());
				userWeight = Integer.parseInt(weight);
				if(Constants.METRIC_FORMAT.equals(Constants.IMPERIAL)) {
					// Imperial input is converted to kilograms with 2.2046; 160 lb gives about
					// 72.6 kg, and the BMR is computed from that kilogram value.
					Constants.currentUserActivitySensorSettings.setWeightKg((float) (userWeight / 2.2046));
					Constants.currentUserActivitySensorSettings.setWeightPound(userWeight);
					edTxt.setText(Math.round(userWeight) + " "+getResources().getString(com.obbetia.connect.healthmanager.core.R.string.Unit_lb));
					try {
						Constants.currentUserActivitySensorSettings.setBMR(Utilities.calculateBMR((float)(userWeight/2.2046)));
					} catch (ParseException e) {
						e.printStackTrace();
					}
				} else {
					Constants.currentUserActivitySensorSettings.setWeightKg(userWeight);
					Constants.currentUserActivitySensorSettings.setWeightPound((float)Utilities.convertKgToPound(userWeight, true));
					edTxt.setText(Math.round(userWeight) + " "+getResources().getString(com.obbetia.connect.healthmanager.core.R.string.Unit_Kg));
					try {
						Constants.currentUserActivitySensorSettings.setBMR(Utilities.calculateBMR(userWeight));
					} catch (ParseException e) {
						e.printStackTrace();
					}
				}
				// Recomputes the per-step calorie figure as kg*693 - 4500, truncated to int; 70 kg
				// gives 48510 - 4500 = 44010.
				Constants.currentUserActivitySensorSettings.setCalorieBurnedPerStep((int) ((Constants.currentUserActivitySensorSettings.getWeightKg()*693) - 4500));
				// In calorie mode a new weight can raise the minimum: with a BMR of 1733 rounded
				// up to 1800 and a goal of 1700, the goal and the field become 1800. A goal that
				// is already higher is kept.
				if(counter==2 )
				{   int calbmr=0;
				calbmr=Constants.currentUserActivitySensorSettings.getBMR();
				calbmr=((calbmr+99)/100)*100;
				if(calbmr>Constants.currentUserActivitySensorSettings.getCalorieGoal())
				{
					Constants.currentUserActivitySensorSettings.setCalorieGoal(calbmr);	
					etGoalSteps.setText(calbmr + " "+getString(com.obbetia.connect.healthmanager.core.R.string.ActivityDataList_Calories));
				}
					}
				dialog.dismiss();
			}
		});

		buttonCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}
	/**
	 * Two-picker dialog for a value with one decimal digit, with limits that depend on which
	 * field's id is passed.
	 */
	public void showDialog(int startKg, int endKg, int startGms, int endGms,
			int defaultKg, int defaultGrm, final EditText edTxt) {
		final Dialog dialog = new Dialog(SAS8xActivitySettings.this, com.obbetia.connect.healthmanager.data.R.style.CustomDialog);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		dialog.setContentView(R.layout.double_number_picker_dialog);
		dialog.getWindow().setLayout(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);

		Button buttonSet = (Button) dialog.findViewById(R.id.buttonSet);
		Button buttonCancel = (Button) dialog
				.findViewById(com.obbetia.connect.healthmanager.data.R.id.buttonCancel);

		final NumberPicker numberPicker = (NumberPicker) dialog
				.findViewById(R.id.number_picker);
		final NumberPicker decimalPicker = (NumberPicker) dialog
				.findViewById(R.id.decimal_picker);

		numberPicker.setMaxValue(endKg);
		numberPicker.setMinValue(startKg);
		numberPicker.setWrapSelectorWheel(false);
		numberPicker.setValue(defaultKg);
		numberPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				if(Constants.METRIC_FORMAT.equals(Constants.IMPERIAL)) {
					switch (edTxt.getId()) {
					// Imperial bone mass is held between 3.3 and 46.5 by snapping the decimal
					// picker when the whole part reaches either end.
					case R.id.edupdate_gewicht_bonemass:
						if (decimalPicker.getValue() < 3 && newVal == 3) {
							decimalPicker.setValue(3);
						} else if (decimalPicker.getValue() > 5 && newVal == 46) {
							decimalPicker.setValue(5);
						}
						break;
					case R.id.edupdate_gewicht_weight:
						if (newVal == 441) {
							decimalPicker.setValue(0);
						}
						break;
					}
				} else {
					switch (edTxt.getId()) {
					// Metric bone mass is held between 1.5 and 21.1, and metric weight at 200
					// forces .0, so 200.0 is the maximum.
					case R.id.edupdate_gewicht_bonemass:
						if (decimalPicker.getValue() < 5 && newVal == 1) {
							decimalPicker.setValue(5);
						} else if (decimalPicker.getValue() > 1 && newVal == 21) {
							decimalPicker.setValue(1);
						}
						break;
					case R.id.edupdate_gewicht_weight:
						if (newVal == 200) {
							decimalPicker.setValue(0);
						}
						break;
					}
				}
				// Body fat and muscle top out at 80.0 and water at 75.0, whatever the unit.
				switch (edTxt.getId()) {
				
				case R.id.edupdate_gewicht_bodyfat:
					if (newVal == 80) {
						decimalPicker.setValue(0);
					}
					break;
				case R.id.edupdate_gewicht_water:
					if (newVal == 75) {
						decimalPicker.setValue(0);
					}
					break;
				case R.id.edupdate_gewicht_muscler:
					if (newVal == 80) {
						decimalPicker.setValue(0);
					}
					break;
				}
			}
		});
		decimalPicker.setMaxValue(endGms);
		decimalPicker.setMinValue(startGms);
		decimalPicker.setWrapSelectorWheel(false);
		// For a new record, bone mass starts at .3 (imperial) or .5 (metric), which is the
		// lower-bound decimal; every other case starts at defaultGrm.
		if (!isUpdateRecord) {
			switch (edTxt.getId()) {
			case R.id.edupdate_gewicht_bonemass:
				if(Constants.METRIC_FORMAT.equals(Constants.IMPERIAL))
					decimalPicker.setValue(3);
				else
					decimalPicker.setValue(5);
				break;

			default:
				decimalPicker.setValue(defaultGrm);
				break;
			}
		} else {
			decimalPicker.setValue(defaultGrm);
		}
		// Repeats the same end-of-range clamps when only the decimal picker moves, so neither
		// picker can step past a limit.
		decimalPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				switch (edTxt.getId()) {
				case R.id.edupdate_gewicht_bodyfat:
					if (numberPicker.getValue() == 80) {
						decimalPicker.setValue(0);
					}
					break;
				case R.id.edupdate_gewicht_water:
					if (numberPicker.getValue() == 75) {
						decimalPicker.setValue(0);
					}
					break;
				case R.id.edupdate_gewicht_muscler:
					if (numberPicker.getValue() == 80) {
						decimalPicker.setValue(0);
					}
					break;
				}
				if(Constants.METRIC_FORMAT.equals(Constants.IMPERIAL)) {
					switch (edTxt.getId()) {
					case R.id.edupdate_gewicht_bonemass:
						if (numberPicker.getValue() == 3) {
							if (newVal < 3) {
								decimalPicker.setValue(3);
							}
						} else if (numberPicker.getValue() == 46) {
							if (newVal > 5) {
								decimalPicker.setValue(5);
							}
						}
						break;
					case R.id.edupdate_gewicht_weight:
						if (numberPicker.getValue() == 441) {
							decimalPicker.setValue(0);
						}
						break;
					}
				} else {
					switch (edTxt.getId()) {
					case R.id.edupdate_gewicht_bonemass:
						if (numberPicker.getValue() == 1) {
							if (newVal < 5) {
								decimalPicker.setValue(5);
							}
						} else if (numberPicker.getValue() == 21) {
							if (newVal > 1) {
								decimalPicker.setValue(1);
							}
						}
						break;
					case R.id.edupdate_gewicht_weight:
						if (numberPicker.getValue() == 200) {
							decimalPicker.setValue(0);
						}
						break;
					}
				}
			}
		});
		buttonSet.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Joins the whole and decimal parts into text; 72 and 5 give "72.5", which is
				// formatted with the locale's separator.
				String kg = String.valueOf(numberPicker.getValue()) + "."
						+ String.valueOf(decimalPicker.getValue());
				String value = decimalFormat.format(Double.parseDouble(kg));
				edTxt.setText(value);
				try {
					int bmr = getBMRKCal();
					// The activity-level step runs only when a current BF800 user with a positive
					// uuid exists, because getAMRCal reads that user's activity level.
					if(Constants.currentBF800User!=null && Constants.currentBF800User.getUuid()>0)
							getAMRCal(bmr);
				} catch (ParseException e) {
					e.printStackTrace();
				}
				dialog.dismiss();
			}
		});

		buttonCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}
	/**
	 * Multiplies the BMR by a factor chosen by gender and activity level. With Gender 1, level 2
	 * and a BMR of 1600 the result is 1600*1.4 = 2240; with the other gender, level 4 gives
	 * 1600*1.7 = 2720. A level outside 1..5 returns 0.
	 */
	private double getAMRCal(int bmr) {
		float amrVal=0f;
		if (Constants.Gender == 1) {
			int level = Constants.currentBF800User.getActivityLevel();

			switch (level) {
			case 1:
				amrVal = bmr * (1.15f);
				break;
			case 2:
				amrVal = bmr * (1.4f);
				break;
			case 3:
				amrVal = bmr * (1.5f);
				break;
			case 4:
				amrVal = bmr * (1.85f);
				break;
			case 5:
				amrVal = bmr * (2.1f);
				break;
			default:
				break;
			}

		} else {
			int level = Constants.currentBF800User.getActivityLevel();
			switch (level) {
			case 1:
				amrVal = bmr * (1.15f);
				break;
			case 2:
				amrVal = bmr * (1.35f);
				break;
			case 3:
				amrVal = bmr * (1.45f);
				break;
			case 4:
				amrVal = bmr * (1.7f);
				break;
			case 5:
				amrVal = bmr * (2.0f);
				break;
			default:
				break;
			}
		}
		return amrVal;
	}
	//Show user height input dialog
	private void showHeightDialog() {
		// Stride dialog. number_picker1 holds centimetres or feet, number_picker2 holds inches,
		// and text_picker shows a single fixed unit label.
		mCmFeet = new String[] {getString(com.obbetia.connect.healthmanager.core.R.string.PersonalInfo_CentimeterUnit), getString(com.obbetia.connect.healthmanager.core.R.string.PersonalInfo_FeetUnit) };

		alertDialog = new Dialog(SAS8xActivitySettings.this,
				com.obbetia.connect.healthmanager.data.R.style.CustomDialog);
		alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		alertDialog.setContentView(R.layout.three_number_picker_dialog);
		alertDialog.getWindow().setLayout(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);
		
		Button buttonSet = (Button) alertDialog.findViewById(R.id.buttonSet);
		Button buttonCancel = (Button) alertDialog.findViewById(com.obbetia.connect.healthmanager.data.R.id.buttonCancel);
		mCmFeetPicker = (NumberPicker)alertDialog.findViewById(R.id.number_picker1);
		mInchPicker = (NumberPicker)alertDialog.findViewById(R.id.number_picker2);
		mCmInchPicker = (NumberPicker)alertDialog.findViewById(R.id.text_picker);
		// The mode setup runs first; the userHeight branch below then overrides the picker values
		// with numbers parsed from the field text.
		if(Constants.METRIC_FORMAT.equals("Imperial"))
				showHeightPickerForImperial();
		else showHeightPickerForMetric();
		userHeight = userWalkCM;
		// Centimetre text: the number ends one character before the unit, which is the separating
		// space, so "75 <unit>" with the unit at index 3 yields "75".
		if (userHeight.contains(getString(com.obbetia.connect.healthmanager.core.R.string.PersonalInfo_CentimeterDisplayUnit))) {
			TableLayout.LayoutParams param = new TableLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT, 1.5f);
			param.setMargins(8, 8, 8, 8);
			mCmFeetPicker.setLayoutParams(param);
			mCmInchPicker.setLayoutParams(param);
			mCmFeetPicker.setMinValue(START_CM);
			mCmFeetPicker.setMaxValue(END_CM);
			mCmFeetPicker.setWrapSelectorWheel(false);
			mCmFeetPicker.setOnValueChangedListener(valueCMChange);
			
			int indexCm = userHeight.indexOf(getString(com.obbetia.connect.healthmanager.core.R.string.PersonalInfo_CentimeterDisplayUnit));
			String cm = "";
			if (indexCm != -1) {
				cm = etWalk.getText().toString().substring(0, indexCm - 1);
			}
			calculatedCM = Integer.parseInt(cm);
			mCmFeetPicker.setValue(Integer.parseInt(cm));		
			mCmInchPicker.setValue(0);			
		} else if (userHeight.contains(getString(com.obbetia.connect.healthmanager.core.R.string.PersonalInfo_FeetDisplayUnit))) {
			mCmFeetPicker.setMinValue(0);
			mCmFeetPicker.setMaxValue(8);
			mCmFeetPicker.setWrapSelectorWheel(false);
			mCmFeetPicker.setOnValueChangedListener(valueCMChange);
			mInchPicker.setVisibility(View.VISIBLE);
			mInchPicker.setOnValueChangedListener(valueInchChange);
			String ft_txt = userWalkCM;
			int indexFt = ft_txt.indexOf(getString(com.obbetia.connect.healthmanager.core.R.string.PersonalInfo_FeetDisplayUnit));
			int indexInch = ft_txt.indexOf(getString(com.obbetia.connect.healthmanager.core.R.string.PersonalInfo_InchesDisplayUnit));
			String ft = "";
			if (indexFt != -1) {
				ft = etWalk.getText().toString().substring(0, indexFt);
				calculatedFeet = Integer.parseInt(ft);
			}
			mCmFeetPicker.setValue(Integer.parseInt(ft));
			if (indexInch != -1) {
				ft = etWalk.getText().toString().substring(indexFt + 2, indexInch);
				calculatedInch = Integer.parseInt(ft);
			}
			mInchPicker.setValue(Integer.parseInt(ft));
			mCmInchPicker.setValue(1);
		} 
		buttonSet.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// In centimetre mode the picked value goes into mCm, and the field and userWalkCM
				// get the centimetre form; mFeet and mInch are only logged.
				if (heightPickerStatus == 1) {
					mCm = String.valueOf(mCmFeetPicker.getValue());
					mFeet = String.valueOf((int) (mCmFeetPicker.getValue() / 30.48));
					float inch = (float) ((Constants.HeightCM) * 0.3937008);
					mInch = String.valueOf((int) (Math.round((((inch / 12.0) - Constants.HeightFeet) * 12.0))));
					etWalk.setText(mCmFeetPicker.getValue() + " " + getString(com.obbetia.connect.healthmanager.core.R.string.PersonalInfo_CentimeterDisplayUnit));
					userWalkCM = mCmFeetPicker.getValue() + " " + centimeterDisplayUnit;
					Log.d(TAG, "CM : "+ mCm);
					Log.d(TAG, "Ft : "+  mFeet + "  Inch : "+mInch);
				} else if (heightPickerStatus == 2) {
					mFeet = String.valueOf(mCmFeetPicker.getValue());
					mInch = String.valueOf(mInchPicker.getValue());
					// Feet mode converts through total inches: 2 ft 6 in is 30 in, and 30*2.54 =
					// 76.2 rounds to mCm "76".
					int pickedInches = mCmFeetPicker.getValue() * 12 + mInchPicker.getValue();
					mCm = String.valueOf(Math.round(pickedInches * 2.54));
					etWalk.setText(mCmFeetPicker.getValue() + getString(com.obbetia.connect.healthmanager.core.R.string.PersonalInfo_FeetDisplayUnit) + " "+ + mInchPicker.getValue()+ " " + getString(com.obbetia.connect.healthmanager.core.R.string.PersonalInfo_FeetUnit));
					userWalkCM = mCmFeetPicker.getValue() + feetDisplayUnit + " " + mInchPicker.getValue() + inchesDisplayUnit;
					Log.d(TAG, "CM : "+ mCm);
					Log.d(TAG, "Ft : "+  mFeet + "  Inch : "+mInch);
				}
				alertDialog.dismiss();
			}
		});

		buttonCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
			}
		});
		alertDialog.show();
	}
	
	@SuppressWarnings("deprecation")
	private void showHeightPickerForMetric() {
		// Hides the inch picker and shows a single centimetre unit label.
		heightPickerStatus = 1;
		mInchPicker.setMinValue(0);
		mInchPicker.setMaxValue(11);
		mInchPicker.setWrapSelectorWheel(false);
		mInchPicker.setVisibility(View.GONE);
		mCmFeetPicker.setMinValue(START_CM);
		mCmFeetPicker.setMaxValue(END_CM);
		mCmFeetPicker.setWrapSelectorWheel(false);
		mCmFeetPicker.setOnValueChangedListener(valueCMChange);
		mCmInchPicker.setMinValue(0);
		mCmInchPicker.setMaxValue(0);
		mCmInchPicker.setDisplayedValues(new String[] {getString(com.obbetia.connect.healthmanager.core.R.string.PersonalInfo_CentimeterUnit) });
		mCmInchPicker.setWrapSelectorWheel(false);
		// Converts the last feet and inches to centimetres. 8 ft 2 in, the top of the feet range,
		// maps to END_CM 250 rather than the rounded 249; 2 ft 6 in gives 76.
		if(calculatedFeet == 8 && calculatedInch == 2)
			calculatedCM = 250;
		else calculatedCM= (int) Math.round((calculatedFeet*12 + calculatedInch) * 2.54);
		mCmFeetPicker.setValue(calculatedCM);				
		TableLayout.LayoutParams param = new TableLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT, 1.5f);
		param.setMargins(8, 8, 8, 8);
		mCmFeetPicker.setLayoutParams(param);
		mCmInchPicker.setLayoutParams(param);
	}
	//Set height input to display
	@SuppressWarnings("deprecation")
	private void showHeightPickerForImperial() {
		// Shows the inch picker and a single feet unit label.
		heightPickerStatus = 2;
		mInchPicker.setMinValue(0);
		mInchPicker.setMaxValue(11);
		mInchPicker.setWrapSelectorWheel(false);
		mInchPicker.setVisibility(View.VISIBLE);
		mInchPicker.setOnValueChangedListener(valueInchChange);
		mCmFeetPicker.setMinValue(0);
		mCmFeetPicker.setMaxValue(8);
		mCmFeetPicker.setWrapSelectorWheel(false);
		mCmFeetPicker.setOnValueChangedListener(valueCMChange);
		mCmInchPicker.setMinValue(0);
		mCmInchPicker.setMaxValue(0);
		mCmInchPicker.setDisplayedValues(new String[] {getString(com.obbetia.connect.healthmanager.core.R.string.PersonalInfo_FeetUnit) });
		mCmInchPicker.setWrapSelectorWheel(false);
		// Feet are truncated centimetres/30.48 and inches are the rounded remainder: 76 cm gives 2
		// ft and 5.92, which rounds to 6 in. A remainder that rounds to 12 carries into the feet,
		// so 91 cm gives 2 ft 12 in, which becomes 3 ft 0 in.
		calculatedFeet = (int) (calculatedCM / 30.48);		
		inchVal = (float) ((calculatedCM) * 0.3937008);
		calculatedInch = (int) (Math.round((((inchVal / 12.0) - calculatedFeet) * 12.0)));
		if (calculatedInch == 12) {
			calculatedFeet++;
			calculatedInch = 0;
		}
		mInchPicker.setValue(calculatedInch);
		mCmFeetPicker.setValue(calculatedFeet);
		TableLayout.LayoutParams param = new TableLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT, 1f);
		param.setMargins(8, 8, 8, 8);
		mCmFeetPicker.setLayoutParams(param);
		mInchPicker.setLayoutParams(param);
		mCmInchPicker.setLayoutParams(param);
	}
	/**
	 * Stride text kept with the inch display unit in imperial; showHeightDialog searches it for
	 * unit strings to find the parse positions.
	 */
	private String userWalkCM = "";
	private int from = 2;
	/**
	 * Method for display goal steps and target steps dialog.
	 */
	private void showTargetStepDialog(int min, int max, final EditText editText) {
		// Stored in the dialog field because the valueChange listener and the Set handler work
		// with the pickers of this dialog.
		dialog = new Dialog(SAS8xActivitySettings.this, com.obbetia.connect.healthmanager.data.R.style.CustomDialog);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.three_number_picker_dialog);
		dialog.getWindow().setLayout(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);

		Button buttonSet = (Button) dialog.findViewById(R.id.buttonSet);
		Button buttonCancel = (Button) dialog.findViewById(com.obbetia.connect.healthmanager.data.R.id.buttonCancel);

		stepsNumberPicker = (NumberPicker) dialog.findViewById(R.id.number_picker1);
		stepsNumberPicker.setMinValue(0);
		stepsNumberPicker.setMaxValue(19);
		stepsNumberPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		stepsNumberPicker.setWrapSelectorWheel(false);
		stepsNumberPicker.setDisplayedValues(targetStepsDisplayValues);
		stepsNumberPicker.setOnValueChangedListener(valueStepChange);
		// Step index is (value - 1000)/1000, so 8000 selects index 7.
		stepsNumberPicker.setValue((Integer.parseInt(mTargetStepValue) - TARGET_STEP_MIN_VALUE) / TARGET_STEP_INCREEMENT_VALUE);

		calorieNumberPicker = (NumberPicker) dialog.findViewById(R.id.number_picker2);
		calorieNumberPicker.setMinValue(0);
		// The calorie range depends on the current floor; a goal of 2000 with a floor of 1700
		// selects index (2000-1700)/100 = 3.
		calorieNumberPicker.setMaxValue((TARGET_CALORIE_MAX_VALUE - TARGET_CALORIE_MIN_VALUE) / TARGET_CALORIE_INCREEMENT_VALUE);
		calorieNumberPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		calorieNumberPicker.setWrapSelectorWheel(false);
		calorieNumberPicker.setDisplayedValues(targetCalorieDisplayValues);
		calorieNumberPicker.setValue((Integer.parseInt(mTargetCalorieValue) - TARGET_CALORIE_MIN_VALUE) / TARGET_CALORIE_INCREEMENT_VALUE);
		calorieNumberPicker.setOnValueChangedListener(valueCaloriesChange);

		textNumberPicker = (NumberPicker) dialog.findViewById(R.id.text_picker);
		textNumberPicker.setMinValue(0);
		textNumberPicker.setMaxValue(stepsUnit.length - 1);
		textNumberPicker.setDisplayedValues(stepsUnit);
		textNumberPicker.setWrapSelectorWheel(false);
		textNumberPicker.setValue(counter - 1);
		textNumberPicker.setOnValueChangedListener(valueChange);
		// The picker listeners write mTargetStepValue, mTargetCalorieValue and counter while the
		// dialog is open, so these copies let Cancel restore them.
		final String prevStepValue = mTargetStepValue, prevCalorieValue = mTargetCalorieValue;
		final int prevCounter = counter;
		

		// Only the picker that matches the current unit is visible; valueChange swaps them when
		// the unit picker moves.
		if (counter == 1)
			calorieNumberPicker.setVisibility(View.GONE);
		else if (counter == 2)
			stepsNumberPicker.setVisibility(View.GONE);
		
		buttonSet.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isValueChange = true;
				Log.d(TAG , "Counter : "+ counter +"  Step Value : "+mTargetStepValue +" : "+ mTargetCalorieValue);
				// Set writes the label of the visible picker to the field; the value of the hidden
				// unit stays in its working string.
				if (counter == 1) {
					mTargetStepValue = String.valueOf(targetStepsDisplayValues[stepsNumberPicker.getValue()]);
					editText.setText(mTargetStepValue + " "+ getString(com.obbetia.connect.healthmanager.core.R.string.TargetSettings_Picker_Steps));
				} else if (counter == 2) {
					mTargetCalorieValue = String.valueOf(targetCalorieDisplayValues[calorieNumberPicker.getValue()]);
					editText.setText(mTargetCalorieValue + " "+ getString(com.obbetia.connect.healthmanager.core.R.string.ActivityDataList_Calories));
				}
				dialog.dismiss();
			}
		});

		buttonCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mTargetStepValue = prevStepValue;
				mTargetCalorieValue = prevCalorieValue;
				counter = prevCounter;
				dialog.dismiss();
			}
		});
		dialog.show();
	}	
	/**
	 * Computes an integer BMR from weight, Constants.HeightCM, age and gender. Gender values other
	 * than 1 or 2 leave the result at 0.
	 */
	private int getBMRKCal() throws ParseException {
		String kiloCal = etGoalSteps.getText().toString();
		if(kiloCal.contains(","))
			kiloCal = etGoalSteps.getText().toString().replace(",",".");
		int bmrCal = 0;
		double kg = 0;
		if (Constants.METRIC_FORMAT.equals(Constants.METRIC)) {
			kg = Double.parseDouble(kiloCal);
		} else {
			kg = Double.parseDouble(kiloCal) / 2.2046;
		}
		// Age is the number of whole years from Constants.DOB to now, counted by Joda-Time from
		// the birth date's midnight.
		DateTime date = new DateTime(Constants.DOB);
		DateTime currentDate = new DateTime();
		Years ageYr = Years.yearsBetween(date.toDateMidnight(),currentDate);
		int age = ageYr.getYears();

		if (Constants.METRIC_FORMAT.equals(Constants.METRIC)) {
			if (Constants.Gender == 1) {
				// Metric example for Gender 1 with 70 kg, 175 cm and age 30: 66.473 + 962.57 +
				// 875.58 - 202.65 = 1701.97, which truncates to 1701.
				bmrCal = (int) (66.473 + (13.751 * kg) + (5.0033 * Constants.HeightCM) - (6.755 * age));
			} else if (Constants.Gender == 2) {
				bmrCal = (int) (655.0955 + (9.463 * kg) + (1.8496 * Constants.HeightCM) - (4.6756 * age));
			}
		} else {
			if (Constants.Gender == 1) {
				// The imperial branch turns the kilograms back into pounds with 2.205 and the
				// height into inches before applying the pound-and-inch coefficients.
				kg = 2.205 * kg;
				double inch = Constants.HeightCM / 2.54;
				bmrCal = (int) (66.473 + (6.23 * kg) + (12.7 * inch) - (6.755 * age));
			} else if (Constants.Gender == 2) {
				kg = 2.205 * kg;
				double inch = Constants.HeightCM / 2.54;
				bmrCal = (int) (655.0955 + 4.35 * kg + (4.7 * inch) - (4.6756 * age));
			}
		}
		return bmrCal;
	}
	//Setting on selected step values from number picker
	public final NumberPicker.OnValueChangeListener valueStepChange = new NumberPicker.OnValueChangeListener() {

		@Override
		public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				mTargetStepValue = String.valueOf(targetStepsDisplayValues[stepsNumberPicker.getValue()]);
		}
	};
	//Setting on selected calorie values from number picker
	public final NumberPicker.OnValueChangeListener valueCaloriesChange = new NumberPicker.OnValueChangeListener() {

		@Override
		public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
			mTargetCalorieValue = String.valueOf(targetCalorieDisplayValues[calorieNumberPicker.getValue()]);
		}
	};
	/**
	 * While the hour index is 9 (14 hours), any minute change snaps back to 0.
	 */
	public final NumberPicker.OnValueChangeListener sleepMinuteChange = new NumberPicker.OnValueChangeListener() 
	{
		@Override
		public void onValueChange(NumberPicker picker, int oldVal, int newVal) 
		{ 
			if(numberPicker.getValue()==9){
				decimalPicker.setValue(0);
			}

		}
	};
	/**
	 * Moving to hour index 9 (14 hours) resets minutes to 0, so 14:00 is the longest goal.
	 */
	public final NumberPicker.OnValueChangeListener sleepHourChange = new NumberPicker.OnValueChangeListener() 
	{
		@Override
		public void onValueChange(NumberPicker picker, int oldVal, int newVal) 
		{ 
			if(newVal==9){
				decimalPicker.setValue(0);
			}

		}
	};
	//Setting on selected step/calorie values from number picker	
	public final NumberPicker.OnValueChangeListener valueChange = new NumberPicker.OnValueChangeListener() {

		@Override
		public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
			if (newVal == 0 && picker.getId() == textNumberPicker.getId()) {
				counter = 1;
				calorieNumberPicker.setVisibility(View.GONE);
				stepsNumberPicker.setVisibility(View.VISIBLE);
				stepsNumberPicker.setMinValue(0);
				stepsNumberPicker.setMaxValue(19);
				stepsNumberPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
				stepsNumberPicker.setWrapSelectorWheel(false);
				stepsNumberPicker.setDisplayedValues(targetStepsDisplayValues);
				stepsNumberPicker.setValue((Integer.parseInt(mTargetStepValue) - TARGET_STEP_MIN_VALUE)/ TARGET_STEP_INCREEMENT_VALUE);
				stepsNumberPicker.setOnValueChangedListener(valueStepChange);
			} else if (newVal == 1 && picker.getId() == textNumberPicker.getId()) {
				counter = 2;
				stepsNumberPicker.setVisibility(View.GONE);
				calorieNumberPicker.setVisibility(View.VISIBLE);
				calorieNumberPicker.setMinValue(0);
				calorieNumberPicker.setMaxValue((TARGET_CALORIE_MAX_VALUE - TARGET_CALORIE_MIN_VALUE)/ TARGET_CALORIE_INCREEMENT_VALUE);
				calorieNumberPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
				calorieNumberPicker.setWrapSelectorWheel(false);
				calorieNumberPicker.setDisplayedValues(targetCalorieDisplayValues);
				calorieNumberPicker.setValue((Integer.parseInt(mTargetCalorieValue) - TARGET_CALORIE_MIN_VALUE)/ TARGET_CALORIE_INCREEMENT_VALUE);
				calorieNumberPicker.setOnValueChangedListener(valueCaloriesChange);
			}
		}
	};
	//Setting on selected cm values from number picker	
	private final NumberPicker.OnValueChangeListener valueCMChange = new NumberPicker.OnValueChangeListener() {
		@Override
		public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
			if (heightPickerStatus == 1) {
				calculatedCM = newVal;
			} else if (heightPickerStatus == 2) {
				calculatedFeet = newVal;
				if (calculatedFeet == 0 && calculatedInch < 8) {
					calculatedInch = 8;
					mInchPicker.setValue(8);
				} else if (calculatedFeet == 8 && calculatedInch > 2) {
					calculatedInch = 2;
					mInchPicker.setValue(2);
				}
			}
		}
	};
	//Setting on selected inch values from number picker	
	private final NumberPicker.OnValueChangeListener valueInchChange = new NumberPicker.OnValueChangeListener() {
		
		@Override
		public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
			if (calculatedFeet == 0 && newVal < 8) {
				calculatedInch = 8;
				mInchPicker.setValue(8);
			} else if (calculatedFeet == 8 && newVal > 2) {
				calculatedInch = 2;
				mInchPicker.setValue(2);
			} else
				calculatedInch = newVal;
		}
	};
	//Display back button functionality
	public void onBackPressed() {
		updateSettingsAndWriteOnDevice();
		if(Constants.DeviceSAS.equalsIgnoreCase("SAS80")) {
			clearPreferences();
			disconnetDevice();
		}
		else if(Constants.DeviceSAS.equalsIgnoreCase("SAS87")){
			clearPreferences87();
			disconnetDeviceSAS87();
		} else if(Constants.DeviceSAS.equalsIgnoreCase("SAS88")){
			clearPreferences88();
			disconnetDeviceSAS88();
		}
		else {
			clearPreferences82();
			disconnetDeviceSAS82();
		}
		super.onBackPressed();
	}
	//Save changed settings in local db and preferences
	private void updateSettingsAndWriteOnDevice() {
		// The flag is cleared before the write, so repeated Next or Back presses persist a batch
		// of changes only once.
		if (isValueChange) {
			isValueChange = false;
			updateActivitySensorSettings();
			com.cydezo.util.Utilities.setPersonnelSettingInPreferences(this);
		}
	}
	//update user activity sensor settings(personal details, setting details) in local db
	private void updateActivitySensorSettings() {		
		// Derives feet and inches from centimetres: 76 cm is 29.92 in, rounded to 30, which is 2.5
		// ft, giving 2 ft and round(0.5*12) = 6 in.
		Constants.currentUserActivitySensorSettings.setStrideWalkCM(Integer.parseInt(mCm));
		float ft = Math.round(Constants.currentUserActivitySensorSettings.getStrideWalkCM() * 0.3937008) / 12f;
		Constants.currentUserActivitySensorSettings.setStrideWalkFt((int) ft);
		Constants.currentUserActivitySensorSettings.setStrideWalkInch(Math.round((ft - Constants.currentUserActivitySensorSettings.getStrideWalkFt()) * 12f));		
		// Uses userWeight, which keeps the tenth that the whole-number field text drops.
		float weight1 = userWeight;
		if(Constants.METRIC_FORMAT.equals(Constants.IMPERIAL)) {
			Constants.currentUserActivitySensorSettings.setWeightKg((float) (weight1 / 2.2046));
			Constants.currentUserActivitySensorSettings.setWeightPound(weight1);
		} else {
			Constants.currentUserActivitySensorSettings.setWeightKg(weight1);
			Constants.currentUserActivitySensorSettings.setWeightPound((float)Utilities.convertKgToPound(weight1, true));
		}
		// Weight-derived values are recomputed from the kilogram figure set just above; any BMR
		// failure is printed and the old BMR is kept.
		Constants.currentUserActivitySensorSettings.setCalorieBurnedPerStep((int) ((Constants.currentUserActivitySensorSettings.getWeightKg()*693) - 4500));
		try {
			Constants.currentUserActivitySensorSettings.setBMR(Utilities.calculateBMR(Constants.currentUserActivitySensorSettings.getWeightKg()));
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The sleep goal is read back from the field text that the sleep dialog wrote.
		String goalSleep = etTargetSleep.getText().toString();
		int sleepGoal = Utilities.convertTimeIntoMinutes(goalSleep);
		Constants.currentUserActivitySensorSettings.setGoalSleep(sleepGoal);

		// In steps mode the calorie goal is reset to the BMR rounded up to a hundred, so 1650
		// gives 1700; in calorie mode the picked calorie value is stored.
		if (counter == 1) {
			Constants.currentUserActivitySensorSettings.setGoalUnit(Enumeration.GoalUnit.Steps.getValue());
			Constants.currentUserActivitySensorSettings.setGoalSteps(Integer.parseInt(mTargetStepValue));
			int calbmr=0;
			calbmr=Constants.currentUserActivitySensorSettings.getBMR();	
			calbmr=((calbmr+99)/100)*100;
			Constants.currentUserActivitySensorSettings.setCalorieGoal(calbmr);	
		} else if (counter == 2) {
			Constants.currentUserActivitySensorSettings.setGoalUnit(Enumeration.GoalUnit.Calories.getValue());
			Constants.currentUserActivitySensorSettings.setCalorieGoal(Integer.parseInt(mTargetCalorieValue));
		}
		SimpleDateFormat sdf = null;
		Calendar.getInstance();
		if (Constants.TIME_FORMAT.startsWith("24")) {
			sdf = new SimpleDateFormat("HH:mm ", Locale.getDefault());
		} else if (Constants.TIME_FORMAT.startsWith("12")) {
			sdf = new SimpleDateFormat("hh:mm a", Locale.getDefault());
			DateFormatSymbols dfs=new DateFormatSymbols(Locale.getDefault());
			meridianFormat = getResources().getStringArray(R.array.time_ampm);
			dfs.setAmPmStrings(meridianFormat);				
			sdf.setDateFormatSymbols(dfs);
		}
		Constants.isActivitySensorTargetUpdate = true;
		// The global time is the current instant in UTC with milliseconds, in the pattern
		// yyyy-MM-dd'T'HH:mm:ss.SSS.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS",Locale.getDefault());
		formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
		String currentTimeStamp = formatter.format(new Date());
		Constants.currentUserActivitySensorSettings.setGlobalTime(currentTimeStamp); 
		Constants.currentUserActivitySensorSettings.setUpdatedDate(com.cydezo.util.Utilities.stringFromDate(new Date(), false));
		// Keeps the tail of the existing source from its first "ASS" onward, so the existing
		// source is expected to contain that marker.
		Constants.currentUserActivitySensorSettings.setUpdatedSource(Constants.APP_TYPE_AND_VERSION + Constants.APP_DEVICE_ID +Constants.currentUserActivitySensorSettings.getSource().substring(Constants.currentUserActivitySensorSettings.getSource().indexOf("ASS")));
		// Hands the updated shared settings object to the data helper to store.
		settingsDataHelper.updateASSettingsForHC(Constants.currentUserActivitySensorSettings);
		
	}
	//Clear stored sas80 connection preferences
	private void clearPreferences() {
		// Resets the last connected name and MAC, this device's MAC and its added flags, then
		// commits synchronously. The SAS80 variant uses the unsuffixed "isDisconnectedButAdded"
		// key, while the others append the model number.
		if (sharedPreferences != null) {
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putString("LastConnectedDeviceNameActivitySensor",null);
			editor.putString(
					"LastConnectedDeviceMacActivitySensor",
					null);
			editor.putString("sas80_MACAdress", null);
			editor.putBoolean("isDisconnectedButAdded",
					false);
			editor.putBoolean("sas80Added", false);
			editor.commit();
		}
	}
	private void clearPreferences82() {
		if (sharedPreferences != null) {
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putString("LastConnectedDeviceNameActivitySensor", null);
			editor.putString("LastConnectedDeviceMacActivitySensor",null);
			editor.putString("sas82_MACAdress", null);
			editor.putBoolean("isDisconnectedButAdded82",false);
			editor.putBoolean("sas82Added", false);
			editor.commit();
		}
	}
	private void clearPreferences87() {
		if (sharedPreferences != null) {
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putString("LastConnectedDeviceNameActivitySensor", null);
			editor.putString("LastConnectedDeviceMacActivitySensor",null);
			editor.putString("sas87_MACAdress", null);
			editor.putBoolean("isDisconnectedButAdded87",false);
			editor.putBoolean("sas87Added", false);
			editor.commit();
		}
	}
	private void clearPreferences88() {
		if (sharedPreferences != null) {
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putString("LastConnectedDeviceNameActivitySensor", null);
			editor.putString("LastConnectedDeviceMacActivitySensor",null);
			editor.putString("sas88_MACAdress", null);
			editor.putBoolean("isDisconnectedButAdded88",false);
			editor.putBoolean("sas88Added", false);
			editor.commit();
		}
	}
	//Disconnect paired sas82 device
	private void disconnetDeviceSAS82() {
		// From API 18 on, starts the SAS82 scanner service with a "disconnectService" extra; on
		// older versions it only logs.
		if(Build.VERSION.SDK_INT  >= 18) {
			Intent serviceIntent = new Intent(getApplicationContext(), ScannerServiceSAS82.class);
			serviceIntent.putExtra("disconnectService", true);
			startService(serviceIntent);
		} else {
			Log.d(TAG, "Your android version is below JELLY_BEAN_MR2 : Api 18");
			log.debug("Your android version is below JELLY_BEAN_MR2 : Api 18");
		}
	}
	//Disconnect paired sas87 device
	private void disconnetDeviceSAS87() {
		if(Build.VERSION.SDK_INT  >= 18) {
			Intent serviceIntent = new Intent(getApplicationContext(), ScannerServiceSAS87.class);
			serviceIntent.putExtra("disconnectService", true);
			startService(serviceIntent);
		} else {
			Log.d(TAG, "Your android version is below JELLY_BEAN_MR2 : Api 18");
			log.debug("Your android version is below JELLY_BEAN_MR2 : Api 18");
		}
	}
	//Disconnect paired sas88 device
	private void disconnetDeviceSAS88() {
		if(Build.VERSION.SDK_INT  >= 18) {
			Intent serviceIntent = new Intent(getApplicationContext(), ScannerServiceSAS88.class);
			serviceIntent.putExtra("disconnectService", true);
			startService(serviceIntent);
		} else {
			Log.d(TAG, "Your android version is below JELLY_BEAN_MR2 : Api 18");
			log.debug("Your android version is below JELLY_BEAN_MR2 : Api 18");
		}
	}
	/**
	 * The SAS80 variant targets the base ScannerService with the same "disconnectService" extra.
	 */
	private void disconnetDevice() {
		if(Build.VERSION.SDK_INT  >= 18) {
			Intent serviceIntent = new Intent(getApplicationContext(), ScannerService.class);
			serviceIntent.putExtra("disconnectService", true);
			startService(serviceIntent);
		} else {
			Log.d(TAG, "Your android version is below JELLY_BEAN_MR2 : Api 18");
			log.debug("Your android version is below JELLY_BEAN_MR2 : Api 18");
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Registration here pairs with the unregister call in onPause. If the inherited disconnect
		// flag is set, the screen closes as soon as it resumes.
		BroadcastRegister();
		if (requireToShowBleDeviceDisconnectMessage) {
			finish();
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		ApplicationMgmt.currentActivityFrgTagId = TAG_ID;
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		unregisterReceiver(mGattUpdateReceiver);
	}
	
	/**
	 * The same receiver is registered with the intent filter of each scanner service.
	 */
	private void BroadcastRegister() {
		registerReceiver(mGattUpdateReceiver, ScannerService.makeGattUpdateIntentFilter());
		registerReceiver(mGattUpdateReceiver, ScannerServiceSAS82.makeGattUpdateIntentFilter());
		registerReceiver(mGattUpdateReceiver, ScannerServiceSAS87.makeGattUpdateIntentFilter());
		registerReceiver(mGattUpdateReceiver, ScannerServiceSAS88.makeGattUpdateIntentFilter());
	}
	
	private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			Log.d(TAG, "onReceive : " + action);
			// Only the SAS88 software-version action is handled, and only when its
			// "softwareVersion" extra is present.
			if ("com.dalnenor.bleapi.ScannerServiceSAS88.sas88_getsoftwareversion".equals(action)) {
				if(intent.getStringExtra("softwareVersion")!=null){
					String softwareVersion = intent.getStringExtra("softwareVersion");
					saveDeviceInfo(softwareVersion);
				}
			}
		}
	};
	
	public void saveDeviceInfo(String softwareVersion) {
		String callerTag = TAG + " saveDeviceInfo";
		Context context = this;
		String deviceName = Constants.DeviceSAS;
		int userId = Constants.USER_ID;
		Logger logger = this.log;
		String emptyValue = "";
		// Passes an empty string for the other stored value together with the reported software
		// version.
		DeviceInformation.setInSharedPref(callerTag, context, deviceName, userId, logger, emptyValue, softwareVersion);
	}
	//checked the result value and asked permission
	@Override
	public void onRequestPermissionsResult(int requestCode , String[] permissions, int[] grantResults) {
		   // An empty or null result means the request was interrupted, so nothing is done.
		   if (grantResults == null || permissions == null || grantResults.length == 0 || permissions.length == 0) {
			      return;
			   }
			   switch (requestCode) {
			      case 5:
			         for (int i = 0; i < permissions.length; i++) {
			            if (i < grantResults.length && ! TextUtils.isEmpty(permissions[i])) {
			               if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
			                  Log.d("Permissions", "Permission Granted: " + permissions[i]);
			               } else if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
			                  Log.d("Permissions", "Permission Denied: " + permissions[i]);
							   // A denial without a rationale to show leads to an explanation
							   // dialog for phone state, SMS, contacts or call log; other denied
							   // permissions are only logged.
							   if (!shouldShowRequestPermissionRationale(permissions[i])) {
								   if (permissions[i].equals(Manifest.permission.READ_PHONE_STATE)) {
									   AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(SAS8xActivitySettings.this);
									   dialogBuilder.setTitle(getResources().getString(com.obbetia.connect.healthmanager.core.R.string.Alert_Header));
									   dialogBuilder.setMessage(getResources().getString(R.string.permission_denied_message_read_phone_state));
									   dialogBuilder.setPositiveButton(com.obbetia.connect.healthmanager.core.R.string.Btn_Ok, null);
									   dialogBuilder.setCancelable(false);
									   AlertDialog alert = dialogBuilder.create();
									   alert.setOnDismissListener(new DialogInterface.OnDismissListener() {
										   @Override
										   public void onDismiss(DialogInterface dialog) {
											   Log.d(TAG, "read phone state permission enable dialog display");
										   }
									   });
									   alert.show();
								   } else if (permissions[i].equals(Manifest.permission.RECEIVE_SMS)) {
									   AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(SAS8xActivitySettings.this);
									   dialogBuilder.setTitle(getResources().getString(com.obbetia.connect.healthmanager.core.R.string.Alert_Header));
									   dialogBuilder.setMessage(getResources().getString(R.string.permission_denied_message_receive_sms));
									   dialogBuilder.setPositiveButton(com.obbetia.connect.healthmanager.core.R.string.Btn_Ok, null);
									   dialogBuilder.setCancelable(false);
									   AlertDialog alert = dialogBuilder.create();
									   alert.setOnDismissListener(new DialogInterface.OnDismissListener() {
										   @Override
										   public void onDismiss(DialogInterface dialog) {
											   Log.d(TAG, "receive sms permission enable dialog display");
										   }
									   });
									   alert.show();
								   } else if (permissions[i].equals(Manifest.permission.READ_CONTACTS)) {
									   AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(SAS8xActivitySettings.this);
									   dialogBuilder.setTitle(getResources().getString(com.obbetia.connect.healthmanager.core.R.string.Alert_Header));
									   dialogBuilder.setMessage(getResources().getString(R.string.permission_request_read_contacts));
									   dialogBuilder.setPositiveButton(com.obbetia.connect.healthmanager.core.R.string.Btn_Ok, null);
									   dialogBuilder.setCancelable(false);
									   AlertDialog alert = dialogBuilder.create();
									   alert.setOnDismissListener(new DialogInterface.OnDismissListener() {
										   @Override
										   public void onDismiss(DialogInterface dialog) {
											   Log.d(TAG, "read contacts permission enable dialog display");
										   }
									   });
									   alert.show();
								   } else if (permissions[i].equals(Manifest.permission.READ_CALL_LOG)) {
									   AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(SAS8xActivitySettings.this);
									   dialogBuilder.setTitle(getResources().getString(com.obbetia.connect.healthmanager.core.R.string.Alert_Header));
									   dialogBuilder.setMessage(getResources().getString(R.string.permission_request_read_call_log));
									   dialogBuilder.setPositiveButton(com.obbetia.connect.healthmanager.core.R.string.Btn_Ok, null);
									   dialogBuilder.setCancelable(false);
									   AlertDialog alert = dialogBuilder.create();
									   alert.setOnDismissListener(new DialogInterface.OnDismissListener() {
										   @Override
										   public void onDismiss(DialogInterface dialog) {
											   Log.d(TAG, "read call logs permission enable dialog display");
										   }
									   });
									   alert.show();
								   }
							   }
			               }
			            }
			         }
			         break;
			      // Request codes other than 5 go to the superclass.
			      default:
			         super.onRequestPermissionsResult(requestCode, permissions, grantResults);
			   }
			}

	
	//Sync device user settings(user details, setting details) with the paired sas80 device
	private class SAS80_setUserSettings extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Sends the user settings to the base scanner service on the main thread after an
			// empty background step.
			Intent WatchService = new Intent(getApplicationContext(), ScannerService.class);
			WatchService.putExtra("SAS80_SetUserSettings", true);
			
			String goal = etGoalSteps.getText().toString();
			// Stride and weight are rounded and multiplied by 100 before sending, so 75 cm becomes
			// 7500 and 72.6 kg becomes 73, then 7300.
			int strideWalk = Math.round(Constants.currentUserActivitySensorSettings.getStrideWalkCM()) * 100;
			
			int weight = Math.round(Constants.currentUserActivitySensorSettings.getWeightKg()) * 100;						
			Log.d(" => ", "weight=> "+weight);
			Log.d(" => ", "Goal => "+goal);
			Log.d(" => ", "Goal Hour => "+sleepGoalHour);
			Log.d(" => ", "Goal Minutes=> "+sleepGoalMinutes);
			Log.d(" => ", "stepDistance=> "+strideWalk);
			
			// The goal number is the field text before its first space; the field always starts
			// with the number.
			int GoalValue = Integer.parseInt(goal.split(" ")[0]);
			WatchService.putExtra("SAS80_weight", weight);
			WatchService.putExtra("SAS80_GoalValue", GoalValue);
			WatchService.putExtra("SAS80_StepDistance", strideWalk);
			WatchService.putExtra("SAS80_SleepGoalHour", sleepGoalHour);
			WatchService.putExtra("SAS80_SleepGoalMinutes", sleepGoalMinutes);
			startService(WatchService);
		}
	}
	//Request the time from the paired sas80 device
	private class SAS80_getTimeFormat extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			// Asks the base scanner service for the device time.
			Intent WatchService = new Intent(SAS8xActivitySettings.this, ScannerService.class);
			WatchService.putExtra("SAS80_getTime", true);
			startService(WatchService);
			return null;
		}
	}
	//Sync device set time format 24 or 12 hours
	private class SAS80_setTimeFormat extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			Intent WatchService = new Intent(getApplicationContext(), ScannerService.class);
			WatchService.putExtra("SAS80_setTimeFormat", true);
			// The time format is 0 for "24-hours" and 1 for everything else; the unit is 0 for
			// metric and 1 for imperial, and any other format leaves the previous unitValue, which
			// starts at 0.
			if (Constants.TIME_FORMAT.startsWith("24-hours")) {
				timeformat = 0;
			} else if (Constants.TIME_FORMAT.startsWith("12-hours")) {
				timeformat = 1;
			} else timeformat = 1;
			if (Constants.METRIC_FORMAT.equals(Constants.METRIC)) {
				unitValue = 0;
			} else if (Constants.METRIC_FORMAT.equals(Constants.IMPERIAL)) {
				unitValue = 1;
			}
			WatchService.putExtra("SAS80_UnitValue", unitValue);
			WatchService.putExtra("SAS80_TimeFormat", timeformat);
			startService(WatchService);
			return null;
		}
	}
	//Sync the current timezone to the paired sas80 device
	private class SAS80_setCurrentTimezone extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			// Asks the base scanner service to push the current time zone to the device.
			Intent WatchService = new Intent(getApplicationContext(), ScannerService.class);
			WatchService.putExtra("SAS80_setCurrentTimezone", true);
			startService(WatchService);
			return null;
		}
	}
	
	private class SAS88_GetSoftwareVersion extends AsyncTask<Void, Void, Void> {
		Intent WatchService = null;
		@Override
		protected void onPreExecute() {
			WatchService = null;
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Asks the SAS88 scanner service for its software version; the answer arrives at
			// mGattUpdateReceiver as a broadcast.
			WatchService = new Intent(getApplicationContext(), ScannerServiceSAS88.class);
			WatchService.putExtra("SAS88_getSoftwareVersion", true);
			startService(WatchService);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {}
	}
}
