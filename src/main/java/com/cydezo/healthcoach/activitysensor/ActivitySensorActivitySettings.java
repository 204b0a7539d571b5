/*
 * Runs the settings screen for an activity sensor. It loads the goal (steps or calories), stride
 * length, weight, target sleep and alarm from the shared
 * Constants.currentUserActivitySensorSettings, lets the user edit each value in a picker dialog,
 * and writes them back through SettingsDataHelper. onCreate picks one of two modes from the stored
 * MAC address: paired mode offers Save and device removal, and unpaired mode saves and moves on to
 * ActivitySensorSyncSettings. The dialogs write shared fields (counter, mTargetStepValue,
 * mTargetCalorieValue, mCm, userWeight, mTargetSleepValue) and the field text, and
 * updateActivitySensorSettings later reads both. The displayed strings must therefore stay in the
 * formats that method parses.
 */
package com.cydezo.healthcoach.activitysensor;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.NumberPicker;
import android.widget.NumberPicker.OnValueChangeListener;
import android.widget.Switch;
import android.widget.TableLayout;
import android.widget.TextView;

import com.obbetia.connect.healthmanager.core.controls.On24HourTimeSetListener;
import com.obbetia.connect.healthmanager.core.controls.OnTimeSetListener;
import com.obbetia.connect.healthmanager.core.controls.TimePicker24HourFragment;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.core.util.Enumeration;
import com.obbetia.connect.healthmanager.data.datahelper.SettingsDataHelper;
import com.gardedex.connect.HealthForYou.R;
import com.gardedex.connect.HealthForYou.logger.Logger;
import com.gardedex.connect.HealthForYou.logger.LoggerFactory;
import com.dalnenor.bleapi.exceptions.BleNotEnableException;
import com.dalnenor.bleapi.exceptions.BleNotSupportedException;
import com.cydezo.healthcoach.application.ApplicationMgmt;
import com.cydezo.util.BaseActivity;
import com.cydezo.util.BleApi;
import com.cydezo.util.Utilities;

import java.text.DateFormatSymbols;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Acts as its own listener for clicks, the alarm switch and both time-set callbacks; the two
 * onTimeSet overloads come from the 24-hour and the plain time-set interfaces.
 */
public class ActivitySensorActivitySettings extends BaseActivity implements OnClickListener, On24HourTimeSetListener, OnCheckedChangeListener, OnTimeSetListener {
	
	// All Variables Declaration
	
	
	private String[] meridianFormat;
	
	/**
	 * Value of the "From" intent extra, stays 0 without extras, and is forwarded unchanged to
	 * ActivitySensorSyncSettings by addRemoveDevice.
	 */
	private int from = 0;
	private String TAG = ActivitySensorActivitySettings.class.getSimpleName();
	/**
	 * Source tags compared by openTimePicker(String) and onTimeSet(int, int, String) to decide
	 * whether the sleep or the alarm field receives a picked time.
	 */
	private final String SLEEP = "Sleep";
	private final String ALARM = "Alarm";
	
	//Height Variable
    private static final int START_CM = 20;
	/**
	 * Centimetre wheel range is 20 to 250; the imperial wheels are clamped to 0 ft 8 in up to 8 ft
	 * 2 in so both systems cover about the same span.
	 */
	private static final int END_CM = 250;
	
	/**
	 * Working height values shared by the height dialog's listeners and its metric/imperial setup;
	 * they persist between openings of the dialog.
	 */
	private int calculatedCM = 0;
	private int calculatedFeet = 0;
	private int calculatedInch = 0;
	/**
	 * 1 means the height dialog is in centimetres, 2 means feet and inches; the Set handler and
	 * valueCMChange branch on it.
	 */
	private int heightPickerStatus = 1;
	
	private String[] mCmFeet = null;
	private String userHeight = "";
	/**
	 * Pieces of the alarm time as text: split out of the field by openTimePicker() and rebuilt by
	 * onTimeSet(int, int).
	 */
	private String mHr;
	private String mMin;
	private String mMeridian;
	private int mHourDifference;
	/**
	 * Stride length in whole centimetres as text; updateActivitySensorSettings parses it with
	 * Integer.parseInt and derives feet and inches from it.
	 */
	private String mCm = "";
	private String mFeet = "";
	private String mInch = "";
	private float inchVal;
	
	/**
	 * Only the first character is used, as the decimal separator for parsing the weight text when
	 * saving, so the resource must not be empty.
	 */
	private String separator = "";

	/**
	 * update variable
	 */
	private boolean isUpdateRecord = false;

	/**
	 * Height dialog wheels: number_picker1 holds centimetres or feet, number_picker2 inches, and
	 * text_picker the unit label.
	 */
	private NumberPicker mCmFeetPicker = null;
	private NumberPicker mCmInchPicker = null; 
	private NumberPicker mInchPicker = null;
	private Dialog alertDialog = null;
	
	// UI Component
	private EditText etGoalSteps = null;
	private EditText etWalk = null;
	private EditText etWeight = null;
	private EditText etTargetSleep = null;
	private EditText etAlarmTime = null;
	private Switch swAlarm = null;
	private Button btnNext = null;
	private TextView tvUpdateSettingInfoMessage = null;
	private LinearLayout layoutGoalSleep, layoutGoalSteps;
	private LinearLayout layoutWalk;
	
	/**
	 * Pattern "0.0" keeps exactly one decimal, e.g. 72 becomes 72.0, and uses the default locale's
	 * decimal separator.
	 */
	private DecimalFormat decimalFormat = new DecimalFormat("0.0");
	
	private String centimeterDisplayUnit = "", feetDisplayUnit = "", inchesDisplayUnit = "";
	
	/**
	 * Current goals as text; steps and calories hold plain integers so their picker index can be
	 * computed from them, and Cancel in the goal dialog restores both.
	 */
	private String mTargetStepValue = "";
	private String mTargetCalorieValue = "";
	/**
	 * Sleep target text from Utilities.convertMinutesIntoTime; showTargetSleepDialog parses it
	 * with the pattern HH:mm.
	 */
	private String mTargetSleepValue = "";
	
	/**
	 * Picker label arrays built in setInitialData, where index i holds min + i * increment.
	 */
	private String[] goalStepsDisplayValues;
	private String[] targetStepsDisplayValues;
	private String[] targetCalorieDisplayValues;
	private String[] targetSleepMinuteDisplayValues;
	private String[] targetSleepHourDisplayValues;
	/**
	 * Two labels, index 0 for steps and index 1 for calories, matching counter - 1 on the unit
	 * wheel.
	 */
	private String[] stepsUnit = null;
	private SettingsDataHelper settingsDataHelper = null;
	private BleApi mBleApi = null;
	private Logger log = null;
	/**
	 * Goal dialog wheels are kept in fields because valueChangedStep, valueStepChange and
	 * valueCaloriesChange read them after showTargetStepDialog returns.
	 */
	private NumberPicker stepsNumberPicker = null;
	private NumberPicker calorieNumberPicker = null;
	private NumberPicker textNumberPicker = null;
	private Dialog dialog = null;
	/**
	 * Hour and minute wheels of the sleep dialog; sleepHourChange and sleepMinuteChange read these
	 * fields. showDialog uses its own locals with the same names.
	 */
	private NumberPicker numberPicker = null;
	private NumberPicker decimalPicker = null;
	
	//Step Variables
	private static final int GOAL_STEP_MIN_VALUE = 1000;
	/**
	 * 1000 to 20000 in steps of 1000 gives 20 labels; a value v sits at index (v - 1000) / 1000.
	 */
	private static final int GOAL_STEP_MAX_VALUE = 20000;
	private static final int GOAL_STEP_INCREEMENT_VALUE = 1000;
	
	private static final int TARGET_STEP_MIN_VALUE = 1000;
	/**
	 * Same layout as the goal steps: 8000 steps maps to index 7.
	 */
	private static final int TARGET_STEP_MAX_VALUE = 20000;
	private static final int TARGET_STEP_INCREEMENT_VALUE = 1000;
	
	private static final int TARGET_CALORIE_MIN_VALUE = 0;
	/**
	 * 0 to 9000 in steps of 100 gives 91 labels; 2500 calories maps to index 25.
	 */
	private static final int TARGET_CALORIE_MAX_VALUE = 9000;
	private static final int TARGET_CALORIE_INCREEMENT_VALUE = 100;
	
	//Sleep Variables
	private static final int TARGET_SLEEP_MINUTE_MIN_VALUE = 0;
	/**
	 * 0 to 50 in steps of 10 gives six minute labels; a minute value m maps to index m / 10, so 45
	 * lands on 40.
	 */
	private static final int TARGET_SLEEP_MINUTE_MAX_VALUE = 50;
	private static final int TARGET_SLEEP_MINUTE_INCREEMENT_VALUE = 10;
	
	private static final int TARGET_SLEEP_HOUR_MIN_VALUE = 5;
	/**
	 * 5 to 14 hours gives ten labels, so index 9 is 14 hours; an hour h maps to index h - 5.
	 */
	private static final int TARGET_SLEEP_HOUR_MAX_VALUE = 14;
	private static final int TARGET_SLEEP_HOUR_INCREEMENT_VALUE = 1;
	
	/**
	 * Goal unit as 1 (steps) or 2 (calories), loaded as the stored goal unit plus one; every goal
	 * display and save branch checks only these two values.
	 */
	private int counter = 0;
	
	/**
	 * True in paired mode; it shows the Save menu item and stops onBackPressed from saving.
	 */
	private boolean buttonVisible = false;
	
	// Weight Variables
	private float userWeight = 0;
	
	//Connection
	private SharedPreferences sharedPreferences = null;
	
    /**
     * Views are bound before the mode branch and setInitialData, and listeners are attached
     * afterwards, so the initial swAlarm.setChecked runs before this activity listens to the
     * switch.
     */
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.activity_sensor_activity_settings);
			
		getResources().getDrawable(R.drawable.navigationbar);
		log = LoggerFactory.getLogger(ActivitySensorActivitySettings.class);
		
		// Private preference file that clearPreferences edits when the device is removed.
		sharedPreferences = getSharedPreferences("ConnectionPreferences", Context.MODE_PRIVATE);
		Bundle extras = getIntent().getExtras();
	    if(extras != null) {
	    	from = extras.getInt("From");
	    }
			settingsDataHelper = new SettingsDataHelper(getApplicationContext());
	   	// Unit labels for the goal dialog's third wheel, in the order steps, calories.
	   	stepsUnit = new String[] {getResources().getString(com.obbetia.connect.healthmanager.core.R.string.TargetSettings_Picker_Steps), getResources().getString(com.obbetia.connect.healthmanager.core.R.string.ActivityDataList_Calories)};		
		meridianFormat = getResources().getStringArray(R.array.time_ampm);
		separator = getResources().getString(R.string.separator);
		
		etGoalSteps = (EditText) findViewById(R.id.etGoalSteps);
		etWalk = (EditText) findViewById(R.id.etWalk);
		etWeight = (EditText) findViewById(R.id.etWeight);
		etTargetSleep = (EditText) findViewById(R.id.etTargetSleep);
		etAlarmTime = (EditText) findViewById(R.id.etAlarmTime);
		swAlarm = (Switch) findViewById(R.id.swAlarm);
		btnNext = (Button) findViewById(R.id.btnNext);
		tvUpdateSettingInfoMessage = (TextView) findViewById(R.id.tvUpdateSettingInfoMessage);
		layoutGoalSteps = (LinearLayout) findViewById(R.id.layoutGoalSteps);
		layoutGoalSleep = (LinearLayout) findViewById(R.id.layoutGoalSleep);
		layoutWalk = (LinearLayout) findViewById(R.id.layoutWalk);

		// A paired device only allows removing it; otherwise the goals are set up before pairing
		if (!(Constants.currentUserActivitySensorSettings.getMacAddress() == null || Constants.currentUserActivitySensorSettings.getMacAddress().equals(""))) {

			layoutGoalSteps.setVisibility(View.GONE);
			layoutGoalSleep.setVisibility(View.GONE);
			tvUpdateSettingInfoMessage.setVisibility(View.VISIBLE);
			btnNext.setText(com.obbetia.connect.healthmanager.core.R.string.Settings_lbl_RemoveDevice);
			// Read by onCreateOptionsMenu and onBackPressed to tell paired from unpaired mode.
			buttonVisible =  true;
		}else {
			
			// Sets a null MAC address to an empty string, so the equals("") check in
			// addRemoveDevice always has a non-null value to test.
			Constants.currentUserActivitySensorSettings.setMacAddress("");
			layoutGoalSteps.setVisibility(View.VISIBLE);
			layoutGoalSleep.setVisibility(View.VISIBLE);
			tvUpdateSettingInfoMessage.setVisibility(View.GONE);
			layoutWalk.setVisibility(View.VISIBLE);
			btnNext.setText(com.obbetia.connect.healthmanager.core.R.string.Btn_Next);
			buttonVisible= false;
		}

		// Needs the bound views and the string resources loaded above, since it fills every field
		// and the picker label arrays.
		setInitialData();
		etGoalSteps.setOnClickListener(this);
		etWalk.setOnClickListener(this);
		etWeight.setOnClickListener(this);
		etTargetSleep.setOnClickListener(this);
		etAlarmTime.setOnClickListener(this);
		swAlarm.setOnCheckedChangeListener(this);
		btnNext.setOnClickListener(this);

		try 
		{
			// Both transfer modes are set to 1 while this screen is open; save, device removal and
			// back set the AS80 mode back to 0. If an exception is raised here, mBleApi may stay
			// null, and those later calls check for null first.
			mBleApi = BleApi.getInstance(getApplicationContext());
			mBleApi.setAS80TransferMode(1);
			mBleApi.setScaleDataTransferMode(1);	
		} 
		catch (BleNotEnableException e) 
		{
			log.error("Ble feature is not enabled.",e);
			e.printStackTrace();
		} 
		catch (BleNotSupportedException e) 
		{
			log.error("Ble feature is not supported.",e);
			e.printStackTrace();
		}	

		ApplicationMgmt.setAS80ActivitySettings(this);
	}

	/**
	 * The Save item appears only in paired mode; in unpaired mode, saving happens through the Next
	 * button or back.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.general_menu, menu);
		MenuItem item = menu.findItem(R.id.action_save);
		if(buttonVisible){
			
			item.setVisible(true);
		}else{
			item.setVisible(false);
		}
		return super.onCreateOptionsMenu(menu);	
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		int id = item.getItemId();
		switch(id){
	
		// Resets the AS80 transfer mode, writes the settings, then closes the screen.
		case R.id.action_save:

			if (null != mBleApi) {
				mBleApi.setAS80TransferMode(0);
			}

			updateActivitySensorSettings();
			finish();
			return true;

		default:
			return super.onOptionsItemSelected(item);
		}
	}
	
	/**
	 * Set Initial Values
	 * 
	 * 
	 */
	private void setInitialData(){
		
		// Builds every label array up front; for example, the sleep hours become the labels 5
		// through 14.
		goalStepsDisplayValues = getArrayWithSteps(GOAL_STEP_MAX_VALUE, GOAL_STEP_MIN_VALUE, GOAL_STEP_INCREEMENT_VALUE);
		targetStepsDisplayValues = getArrayWithSteps(TARGET_STEP_MAX_VALUE, TARGET_STEP_MIN_VALUE, TARGET_STEP_INCREEMENT_VALUE);
		targetCalorieDisplayValues = getArrayWithSteps(TARGET_CALORIE_MAX_VALUE, TARGET_CALORIE_MIN_VALUE, TARGET_CALORIE_INCREEMENT_VALUE);
		targetSleepMinuteDisplayValues = getArrayWithSteps(TARGET_SLEEP_MINUTE_MAX_VALUE, TARGET_SLEEP_MINUTE_MIN_VALUE, TARGET_SLEEP_MINUTE_INCREEMENT_VALUE);
		targetSleepHourDisplayValues = getArrayWithSteps(TARGET_SLEEP_HOUR_MAX_VALUE, TARGET_SLEEP_HOUR_MIN_VALUE, TARGET_SLEEP_HOUR_INCREEMENT_VALUE);
		
		centimeterDisplayUnit = this.getString(com.obbetia.connect.healthmanager.core.R.string.PersonalInfo_CentimeterDisplayUnit);
		feetDisplayUnit = this.getString(com.obbetia.connect.healthmanager.core.R.string.PersonalInfo_FeetDisplayUnit);
		inchesDisplayUnit = this.getString(com.obbetia.connect.healthmanager.core.R.string.PersonalInfo_InchesDisplayUnit);
		
		// The stored unit is offset by one so counter matches the switch branches; counter - 1 is
		// the unit wheel index.
		counter = Constants.currentUserActivitySensorSettings.getGoalUnit() + 1;
		
		mTargetCalorieValue = String.valueOf(Constants.currentUserActivitySensorSettings.getCalorieGoal());
		mTargetStepValue = String.valueOf(Constants.currentUserActivitySensorSettings.getGoalSteps());
		mTargetSleepValue = Utilities.convertMinutesIntoTime(Constants.currentUserActivitySensorSettings.getGoalSleep(), true);
		
		// A counter other than 1 or 2 leaves the goal field as laid out.
		if(counter == 1) 
		{
			etGoalSteps.setText(mTargetStepValue + " " + this.getString(com.obbetia.connect.healthmanager.core.R.string.TargetSettings_Picker_Steps));
		}
		else if(counter == 2)
		{
			etGoalSteps.setText(mTargetCalorieValue + " " + getString(com.obbetia.connect.healthmanager.core.R.string.ActivityDataList_Calories));
		}
		
		etTargetSleep.setText(mTargetSleepValue + " " + this.getString(com.obbetia.connect.healthmanager.core.R.string.TargetSettings_Picker_Hours));
		
		if(Constants.METRIC_FORMAT.equals(Constants.IMPERIAL)) {
			
			// Imperial stride text is "<feet><ft unit> <inches><in unit>", with no space before
			// the units; showHeightDialog locates the numbers by those unit strings.
			etWalk.setText(String.valueOf(Constants.currentUserActivitySensorSettings.getStrideWalkFt())+this.getString(com.obbetia.connect.healthmanager.core.R.string.PersonalInfo_FeetDisplayUnit)+" "+Constants.currentUserActivitySensorSettings.getStrideWalkInch()+this.getString(com.obbetia.connect.healthmanager.core.R.string.PersonalInfo_InchesDisplayUnit));
		} else {
			// Metric stride text is "<cm> <unit>", with one space that showHeightDialog strips by
			// cutting one character before the unit.
			etWalk.setText(String.valueOf(Constants.currentUserActivitySensorSettings.getStrideWalkCM())+" "+centimeterDisplayUnit);
		}
		// Weight
		if(Constants.METRIC_FORMAT.equals(Constants.IMPERIAL)){
			
			// Rounds to one decimal: 154.36 lb becomes round(1543.6) = 1544, then 154.4.
			userWeight=(float)(Math.round(Constants.currentUserActivitySensorSettings.getWeightPound()*10)/10.0);
			// "%,.1f" uses the default locale's decimal separator; updateActivitySensorSettings
			// parses this text with the resource separator, so the two need to match.
			etWeight.setText(String.format("%,.1f", userWeight)+" "+getResources().getString(com.obbetia.connect.healthmanager.core.R.string.Unit_lb));
			
		}else {
			
			userWeight=(float)(Math.round(Constants.currentUserActivitySensorSettings.getWeightKg()*10)/10.0);
			etWeight.setText(String.format("%,.1f", userWeight)+" "+getResources().getString(com.obbetia.connect.healthmanager.core.R.string.Unit_Kg));
		}
		
		// Initialize Alarm Time
		Calendar calander = Calendar.getInstance();
		calander.set(Calendar.HOUR_OF_DAY, Constants.currentUserActivitySensorSettings.getAlarmHour());
		calander.set(Calendar.MINUTE, Constants.currentUserActivitySensorSettings.getAlarmMinute());		
		
		SimpleDateFormat sdf = null;
		
		if(Constants.TIME_FORMAT.startsWith("24")) {
			
			// The 24-hour pattern ends with a space, matching the text onTimeSet(int, int) writes
			// and the pattern used to parse it when saving.
			sdf = new SimpleDateFormat( "HH:mm ", Locale.getDefault());
		} else if(Constants.TIME_FORMAT.startsWith("12")) {
			
			sdf = new SimpleDateFormat("hh:mm a", Locale.getDefault());			
		}
		
		DateFormatSymbols dateFormat = new DateFormatSymbols(Locale.getDefault());
		
		meridianFormat = this.getResources().getStringArray(R.array.time_ampm);
		// AM/PM markers come from R.array.time_ampm; index 0 is the morning marker and index 1 the
		// afternoon one, and onTimeSet and openTimePicker rely on that order.
		dateFormat.setAmPmStrings(meridianFormat);
		sdf.setDateFormatSymbols(dateFormat);
		
		etAlarmTime.setText(sdf.format(calander.getTime()));
		swAlarm.setChecked(Constants.currentUserActivitySensorSettings.getAlarmStatus());
		
		// Seeds mCm from storage so saving without opening the height dialog keeps the stored
		// stride.
		mCm = String.valueOf((Constants.currentUserActivitySensorSettings.getStrideWalkCM()));
	}

	@Override
	public void onClick(View view) 
	{	
		switch (view.getId()) 
		{
			case R.id.etGoalSteps: 
			{
				// Every goal edit goes through the three-wheel dialog that can switch between
				// steps and calories.
				showTargetStepDialog(TARGET_STEP_MIN_VALUE, TARGET_STEP_MAX_VALUE, etGoalSteps);
			}
			break;
			case R.id.etWalk: 
			{
				showHeightDialog();
			}
			break;
			case R.id.etWeight:
			{	
				showWeightDialog();
			}
			break;
			case R.id.etTargetSleep:
			{	
				showTargetSleepDialog(etTargetSleep);
			}
			break;
			case R.id.etAlarmTime:
			{	
				openTimePicker();	
			}
			break;
			case R.id.btnNext:
			{
				// Removes the device in paired mode, and otherwise saves and continues to the sync
				// settings.
				addRemoveDevice();
			}
			break;
		}
	}
	
	
	/**
	 * 
	 * showGoalStepDialog
	 * 
	 */
	private void showGoalStepDialog(int min, int max, final EditText editText) {
		
		final Dialog dialog = new Dialog(this, com.obbetia.connect.healthmanager.data.R.style.CustomDialog);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.number_picker_dialog);
		dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		final Button setButton = (Button) dialog.findViewById(R.id.buttonSet);
		Button cancelButton = (Button) dialog.findViewById(com.obbetia.connect.healthmanager.data.R.id.buttonCancel);
		final NumberPicker numberPicker = (NumberPicker) dialog.findViewById(R.id.number_picker);
		numberPicker.setMinValue(0);
		// Indexes the goal steps array, so the field text must be a bare integer: "5000" gives
		// (5000 - 1000) / 1000 = 4, labelled 5000.
		numberPicker.setMaxValue(goalStepsDisplayValues.length - 1);
		numberPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		numberPicker.setWrapSelectorWheel(false);
		numberPicker.setDisplayedValues(goalStepsDisplayValues);
		numberPicker.setValue((Integer.parseInt(editText.getText().toString()) - 1000)/1000);
		
		setButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.d(TAG, "Step Value : "+String.valueOf(goalStepsDisplayValues[numberPicker.getValue()]));
				// Writes the bare label with no unit, keeping the field parseable by the next call
				// to this dialog.
				editText.setText(String.valueOf(goalStepsDisplayValues[numberPicker.getValue()]));
				dialog.dismiss();
			}
		});
		cancelButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}
	
	/**
	 * The wheel listeners change counter, mTargetStepValue and mTargetCalorieValue while the
	 * dialog is open, so the old values are captured here for Cancel to restore.
	 */
	private void showTargetStepDialog(int min, int max, final EditText editText) {
		final int previousCounter = counter;
		final String previousStepValue = mTargetStepValue;
		final String previousCalorieValue = mTargetCalorieValue;
		
		dialog = new Dialog(this, com.obbetia.connect.healthmanager.data.R.style.CustomDialog);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.three_number_picker_dialog);
		dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		final Button setButton = (Button) dialog.findViewById(R.id.buttonSet);
		Button cancelButton = (Button) dialog.findViewById(com.obbetia.connect.healthmanager.data.R.id.buttonCancel);
		stepsNumberPicker = (NumberPicker) dialog.findViewById(R.id.number_picker1);
		stepsNumberPicker.setMinValue(0);
		stepsNumberPicker.setMaxValue(targetStepsDisplayValues.length - 1);
		stepsNumberPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		stepsNumberPicker.setWrapSelectorWheel(false);
		stepsNumberPicker.setDisplayedValues(targetStepsDisplayValues);
		stepsNumberPicker.setOnValueChangedListener(valueStepChange);
		// Positions the steps wheel from the remembered value: 8000 gives index 7.
		stepsNumberPicker.setValue((Integer.parseInt(mTargetStepValue) - 1000)/1000);
		
		calorieNumberPicker = (NumberPicker) dialog.findViewById(R.id.number_picker2);
		calorieNumberPicker.setMinValue(0);
		calorieNumberPicker.setMaxValue(targetCalorieDisplayValues.length - 1);
		calorieNumberPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		calorieNumberPicker.setWrapSelectorWheel(false);
		calorieNumberPicker.setDisplayedValues(targetCalorieDisplayValues);
		// Calories map to index value / 100, so 2500 gives 25.
		calorieNumberPicker.setValue((Integer.parseInt(mTargetCalorieValue) - 0)/100);
		calorieNumberPicker.setOnValueChangedListener(valueCaloriesChange);
		
		textNumberPicker = (NumberPicker) dialog.findViewById(R.id.text_picker);
		textNumberPicker.setMinValue(0);
		textNumberPicker.setMaxValue(stepsUnit.length - 1);
		textNumberPicker.setDisplayedValues(stepsUnit);
		textNumberPicker.setWrapSelectorWheel(false);
		// Unit wheel starts on the current unit: counter 1 gives index 0 (steps).
		textNumberPicker.setValue(counter - 1);
		textNumberPicker.setOnValueChangedListener(valueChangedStep);
		
		// Only the wheel for the active unit is shown; valueChangedStep swaps them when the unit
		// wheel moves.
		if(counter == 1) 
		{
			calorieNumberPicker.setVisibility(View.GONE);
		}
		else if(counter == 2)
		{
			stepsNumberPicker.setVisibility(View.GONE);
		}
		
		setButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// Set writes only the active unit's value to the field; the other unit keeps its
				// remembered value, and updateActivitySensorSettings saves only the unit chosen by
				// counter.
				if(counter == 1) 
				{
					mTargetStepValue = String.valueOf(targetStepsDisplayValues[stepsNumberPicker.getValue()]);
					editText.setText(mTargetStepValue + " " + getString(com.obbetia.connect.healthmanager.core.R.string.TargetSettings_Picker_Steps));
				}
				else if(counter == 2)
				{
					mTargetCalorieValue = String.valueOf(targetCalorieDisplayValues[calorieNumberPicker.getValue()]);
					editText.setText(mTargetCalorieValue + " " + getString(com.obbetia.connect.healthmanager.core.R.string.ActivityDataList_Calories));
				}

				dialog.dismiss();
			}
		});
		cancelButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Undoes the live changes the wheel listeners made, so a cancelled switch from
				// steps to calories leaves counter and both values as before.
				counter = previousCounter;
				mTargetStepValue = previousStepValue;
				mTargetCalorieValue = previousCalorieValue;
				dialog.dismiss();
			}
		});
		dialog.show();
	}
	
	/**
	 * Unit wheel listener: index 0 switches to steps and index 1 to calories. It sets counter and
	 * repositions the newly shown wheel from its remembered value, so going back and forth keeps
	 * each unit's last choice.
	 */
	public final OnValueChangeListener valueChangedStep =  new OnValueChangeListener()
	{	
        @Override
        public void onValueChange(NumberPicker picker, int oldVal, int newVal) 
        {            
        	if(newVal == 0 && picker.getId() == textNumberPicker.getId())
        	{
        		counter = 1;
        		calorieNumberPicker.setVisibility(View.GONE);
    			stepsNumberPicker.setVisibility(View.VISIBLE);
        		stepsNumberPicker.setMinValue(0);
    			stepsNumberPicker.setMaxValue(targetStepsDisplayValues.length - 1);
    			stepsNumberPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
    			stepsNumberPicker.setWrapSelectorWheel(false);
    			stepsNumberPicker.setDisplayedValues(targetStepsDisplayValues);
        		// Re-derives the index from the remembered steps text, e.g. "12000" gives 11.
        		stepsNumberPicker.setValue((Integer.parseInt(mTargetStepValue) - 1000)/1000);
        		stepsNumberPicker.setOnValueChangedListener(valueStepChange);        		
        	}        		
        	else if(newVal == 1 && picker.getId() == textNumberPicker.getId())
        	{
        		counter = 2;
        		stepsNumberPicker.setVisibility(View.GONE);
    			calorieNumberPicker.setVisibility(View.VISIBLE);
        		calorieNumberPicker.setMinValue(0);
    			calorieNumberPicker.setMaxValue(targetCalorieDisplayValues.length - 1);
    			calorieNumberPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
    			calorieNumberPicker.setWrapSelectorWheel(false);
    			calorieNumberPicker.setDisplayedValues(targetCalorieDisplayValues);
        		calorieNumberPicker.setValue((Integer.parseInt(mTargetCalorieValue) - 0)/100);
        		calorieNumberPicker.setOnValueChangedListener(valueCaloriesChange);        		
        	}
        }
	};
	
	public final OnValueChangeListener valueStepChange =  new OnValueChangeListener()
	{	
        @Override
        public void onValueChange(NumberPicker picker, int oldVal, int newVal) 
        {       	
        	// Stores the label rather than the index, so mTargetStepValue always holds a real step
        	// count such as "6000".
        	mTargetStepValue = String.valueOf(targetStepsDisplayValues[stepsNumberPicker.getValue()]);
        }
	};
	
	public final OnValueChangeListener valueCaloriesChange =  new OnValueChangeListener()
	{	
        @Override
        public void onValueChange(NumberPicker picker, int oldVal, int newVal) 
        {        	
        	// Same as for steps: keeps the calorie label, e.g. index 25 stores "2500".
        	mTargetCalorieValue = String.valueOf(targetCalorieDisplayValues[calorieNumberPicker.getValue()]);            
        }
	};
	
	/**
	 * Returns the Array with given values
	 * 
	 * @param max
	 * @param min
	 * @param steps
	 * @return
	 */
	private String[] getArrayWithSteps(int max, int min, int steps){
		
		// Counts both ends: (9000 - 0) / 100 + 1 = 91 labels. If max - min is not a multiple of
		// steps, integer division drops the remainder and the last label falls below max.
		int arrayLength = (max - min)/steps + 1;
		
		String[] stepsDisplayValues = new String[arrayLength];
		
		for (int count = 0; count < arrayLength; count++) 
		{
			// For the sleep hours (min 5, step 1), index 3 holds "8".
			stepsDisplayValues[count] = String.valueOf(count * steps + min);
		}		
		
		return stepsDisplayValues;		
	}
	
	
	// Height Methods
	
	/**
	 * showHeightDialog
	 */		
	private void showHeightDialog()
	{	
		// The pickers are first set up for the measurement system, then reset from the text
		// currently in etWalk, whose unit string decides the final mode and values.
		mCmFeet = new String[] {this.getString(com.obbetia.connect.healthmanager.core.R.string.PersonalInfo_CentimeterUnit), this.getString(com.obbetia.connect.healthmanager.core.R.string.PersonalInfo_FeetUnit)};
		
		alertDialog = new Dialog(this, com.obbetia.connect.healthmanager.data.R.style.CustomDialog);		
		alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		alertDialog.setContentView(R.layout.three_number_picker_dialog);
		alertDialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

		Button setButton = (Button) alertDialog.findViewById(R.id.buttonSet);
		Button cancelButton = (Button) alertDialog.findViewById(com.obbetia.connect.healthmanager.data.R.id.buttonCancel);

		mCmFeetPicker = (NumberPicker) alertDialog.findViewById(R.id.number_picker1);   
		mInchPicker = (NumberPicker) alertDialog.findViewById(R.id.number_picker2);
		mCmInchPicker = (NumberPicker) alertDialog.findViewById(R.id.text_picker);
		
		// Sets heightPickerStatus and seeds the wheels from calculatedCM or calculatedFeet and
		// calculatedInch, which are then overwritten from the field text below.
		if(Constants.METRIC_FORMAT.equals("Imperial")) 
		{
			showHeightPickerForImperial();
		}
		else 
		{
			showHeightPickerForMetric();
		}
		
		userHeight = etWalk.getText().toString();

		// Centimetre text such as "70 <unit>": the number ends one character before the unit, so
		// the space is cut off before parsing.
		if (userHeight.contains(this.getString(com.obbetia.connect.healthmanager.core.R.string.PersonalInfo_CentimeterDisplayUnit))) 
		{
			
			LayoutParams params = new TableLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1.5f);
			params.setMargins(8, 8, 8, 8); // left, top, right, bottom
			mCmFeetPicker.setLayoutParams(params);
			mCmInchPicker.setLayoutParams(params);
			//display height ft,cm only
			mCmFeetPicker.setMinValue(START_CM);
			mCmFeetPicker.setMaxValue(END_CM);
			mCmFeetPicker.setWrapSelectorWheel(false);
			mCmFeetPicker.setOnValueChangedListener(valueCMChange);
			
			String value = etWalk.getText().toString();
    		int firstSpaceIndex = 0;
    		
    		firstSpaceIndex = value.indexOf(this.getString(com.obbetia.connect.healthmanager.core.R.string.PersonalInfo_CentimeterDisplayUnit));
			if(firstSpaceIndex != -1)
			{
				value = value.substring(0, firstSpaceIndex - 1);
			}
			
			// Keeps calculatedCM in step with the wheel so a later imperial conversion starts from
			// this value.
			calculatedCM = Integer.parseInt(value);
			mCmFeetPicker.setValue(Integer.parseInt(value));
			mCmInchPicker.setValue(0);
		} 
		else if (userHeight.contains(this.getString(com.obbetia.connect.healthmanager.core.R.string.PersonalInfo_FeetDisplayUnit))) 
		{	
			//display height ft,inch only
			mCmFeetPicker.setMinValue(0);
			// Feet wheel spans 0 to 8; valueCMChange and valueInchChange keep the combination
			// between 0 ft 8 in and 8 ft 2 in.
			mCmFeetPicker.setMaxValue(8);
			mCmFeetPicker.setWrapSelectorWheel(false);
			mCmFeetPicker.setOnValueChangedListener(valueCMChange);
			
			mInchPicker.setVisibility(View.VISIBLE);	
			mInchPicker.setOnValueChangedListener(valueInchChange);
			
			String value = etWalk.getText().toString();
    		int firstSpaceIndex = 0;
    		int secondSpaceIndex = 0;
    		
			// The feet number ends where the feet unit starts. The inch number is read from two
			// characters past that point up to the inch unit, which matches the text
			// setInitialData and the Set handler write only when the feet unit is one character
			// long.
			firstSpaceIndex = value.indexOf(this.getString(com.obbetia.connect.healthmanager.core.R.string.PersonalInfo_FeetDisplayUnit));
			secondSpaceIndex = value.indexOf(this.getString(com.obbetia.connect.healthmanager.core.R.string.PersonalInfo_InchesDisplayUnit));
			
			if(firstSpaceIndex != -1)
			{
				value = value.substring(0, firstSpaceIndex);
				calculatedFeet = Integer.parseInt(value);
			}
			
			// If no feet unit is found, value is still the whole field text and is parsed as is.
			mCmFeetPicker.setValue(Integer.parseInt(value));
			
			if(secondSpaceIndex != -1)
			{
				value = etWalk.getText().toString().substring(firstSpaceIndex+2, secondSpaceIndex);
				calculatedInch = Integer.parseInt(value);
			}
			
			mInchPicker.setValue(Integer.parseInt(value));			
			mCmInchPicker.setValue(1);
		}
		
		setButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) 
			{
				if (heightPickerStatus == 1) 
				{	
		    		// In centimetre mode, mCm is what gets saved; mFeet truncates the centimetres,
		    		// e.g. 70 / 30.48 = 2.29 gives 2, and mFeet and mInch only go to the log.
		    		mCm = String.valueOf(mCmFeetPicker.getValue());
		    		mFeet = String.valueOf((int)(mCmFeetPicker.getValue()/30.48));
		    		
		    		float heightInch = (float)(Constants.HeightCM*0.3937008);
				    mInch = String.valueOf((int)Math.round((heightInch/12.0 - Constants.HeightFeet)*12.0));
					etWalk.setText(mCmFeetPicker.getValue() + " " + getString(com.obbetia.connect.healthmanager.core.R.string.PersonalInfo_CentimeterDisplayUnit));
					Log.d(TAG, "CM : "+mCm);
					Log.d(TAG, "Ft : "+mFeet+"  Inch : "+mInch);
				}
				else if (heightPickerStatus == 2) 
				{
					mFeet = String.valueOf(mCmFeetPicker.getValue());
					mInch = String.valueOf(mInchPicker.getValue());
					
					// Converts feet and inches to centimetres: 2 ft 4 in is 28 in, 28 × 2.54 =
					// 71.12, rounded to 71.
					int inchCal = (mCmFeetPicker.getValue() * 12) + mInchPicker.getValue();
		    		mCm = String.valueOf(Math.round(inchCal * 2.54));
					// Writes the same unit layout that the feet branch above parses when the
					// dialog reopens.
					etWalk.setText(mCmFeetPicker.getValue() + getString(com.obbetia.connect.healthmanager.core.R.string.PersonalInfo_FeetDisplayUnit) + " " + mInchPicker.getValue() + getString(com.obbetia.connect.healthmanager.core.R.string.PersonalInfo_InchesDisplayUnit));
					Log.d(TAG, "CM : "+mCm);
					Log.d(TAG, "Ft : "+mFeet+"  Inch : "+mInch);
				}

				alertDialog.dismiss();
			}
		});
		
		cancelButton.setOnClickListener(new OnClickListener() 
		{	
			@Override
			public void onClick(View v) 
			{	
				alertDialog.dismiss();
			}
		});

		alertDialog.show();
	}

	private void showHeightPickerForMetric() 
	{
		// Centimetre mode hides the inch wheel and makes the unit wheel a single fixed label.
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
		mCmInchPicker.setDisplayedValues(new String[] {this.getString(com.obbetia.connect.healthmanager.core.R.string.PersonalInfo_CentimeterUnit)});
		mCmInchPicker.setWrapSelectorWheel(false);
		
		// 8 ft 2 in is 98 in, and 98 × 2.54 = 248.92 would round to 249, so it is pinned to 250 to
		// reach END_CM.
		if(calculatedFeet == 8 && calculatedInch == 2)
		{
			calculatedCM = 250;
		}
		else
		{
			// 2 ft 4 in gives round(28 × 2.54) = 71 cm; with wrapping off, the picker clamps
			// results outside 20 to 250, e.g. 0 ft 0 in shows 20.
			calculatedCM = (int) Math.round((calculatedFeet*12 + calculatedInch) * 2.54);
		}
		
		mCmFeetPicker.setValue(calculatedCM);
		LayoutParams params = new TableLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1.5f);
		params.setMargins(8, 8, 8, 8); // left, top, right, bottom
		mCmFeetPicker.setLayoutParams(params);
		mCmInchPicker.setLayoutParams(params);
	}
	
	private void showHeightPickerForImperial()
	{
		// Imperial mode shows the inch wheel, and both value wheels feed calculatedFeet and
		// calculatedInch through their listeners.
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
		mCmInchPicker.setDisplayedValues(new String[] {this.getString(com.obbetia.connect.healthmanager.core.R.string.PersonalInfo_FeetUnit)});
		mCmInchPicker.setWrapSelectorWheel(false);

		// Example 175 cm: 175 / 30.48 = 5.74 gives 5 ft; 175 × 0.3937008 = 68.90 in, and (68.90 /
		// 12 - 5) × 12 = 8.90 rounds to 9 in, so 5 ft 9 in.
		calculatedFeet = (int)(calculatedCM/30.48);
		inchVal = (float)(calculatedCM*0.3937008);
		
    	calculatedInch = (int)Math.round(((inchVal/12.0 - calculatedFeet) * 12.0));
		
		// Rounding can reach 12 inches: 182 cm gives 5 ft and 11.65 in, which rounds to 12 and is
		// carried to 6 ft 0 in.
		if(calculatedInch == 12) {
			
			calculatedFeet = calculatedFeet + 1;
			calculatedInch = 0;
		}
		
		mInchPicker.setValue(calculatedInch);
		
		mCmFeetPicker.setValue(calculatedFeet);		
		LayoutParams params = new TableLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1.0f);
		params.setMargins(8, 8, 8, 8); // left, top, right, bottom
		mCmFeetPicker.setLayoutParams(params);
		mInchPicker.setLayoutParams(params);
		mCmInchPicker.setLayoutParams(params);
	}
	
	/**
	 * Centimetre mode only records the value. In feet mode, changing the feet value pulls the
	 * inches into range: at 0 ft inches rise to at least 8, and at 8 ft they drop to at most 2.
	 */
	private final OnValueChangeListener valueCMChange =  new OnValueChangeListener()
	{	
        @Override
        public void onValueChange(NumberPicker picker, int oldVal, int newVal) 
        {
        	if(heightPickerStatus == 1) 
			{	
				calculatedCM = newVal;	
			}
        	else if(heightPickerStatus == 2)
        	{	
        		calculatedFeet = newVal;
        		
        		if(calculatedFeet == 0 && calculatedInch < 8) 
        		{			
        			calculatedInch = 8;
        			mInchPicker.setValue(calculatedInch);
        		}
        		else if(calculatedFeet == 8 && calculatedInch > 2) 
        		{			
        			calculatedInch = 2;
        			mInchPicker.setValue(calculatedInch);
        		}
        	}
        }
	};
	
	/**
	 * Enforces the same bounds from the inch side: at 0 ft a choice below 8 snaps to 8, and at 8
	 * ft a choice above 2 snaps to 2; other choices are stored as picked.
	 */
	private final OnValueChangeListener valueInchChange =  new OnValueChangeListener()
	{	
        @Override
        public void onValueChange(NumberPicker picker, int oldVal, int newVal) 
        {
        	if(calculatedFeet == 0 && newVal < 8) 
    		{			
    			calculatedInch = 8;
    			mInchPicker.setValue(calculatedInch);
    		}
        	else if(calculatedFeet == 8 && newVal > 2) 
    		{	
	    		calculatedInch = 2;
	    		mInchPicker.setValue(calculatedInch);
    		}
        	else 
        	{
        		calculatedInch = newVal;
        	}
        }
	};
	
	/**
	 * Unit wheel listener for the height dialog: index 0 converts the current feet and inches to
	 * centimetres, and index 1 converts centimetres back, with the same rules as
	 * showHeightPickerForMetric and showHeightPickerForImperial.
	 */
	private final OnValueChangeListener valueChange =  new OnValueChangeListener()
	{	
        @Override
        public void onValueChange(NumberPicker picker, int oldVal, int newVal) 
        {          	
        	if(newVal == 0 && picker.getId() == mCmInchPicker.getId())
        	{	
        		heightPickerStatus = 1;
        		
        		mInchPicker.setVisibility(View.GONE);
                
        		mCmFeetPicker.setMinValue(START_CM);
        		mCmFeetPicker.setMaxValue(END_CM);
        		mCmFeetPicker.setWrapSelectorWheel(false);
        		mCmFeetPicker.setOnValueChangedListener(valueCMChange);
        		
        		NumberPicker cmFeetPicker = (NumberPicker) alertDialog.findViewById(R.id.number_picker1);  
        		
        		if(calculatedFeet == 8 && calculatedInch == 2)
				{
        			calculatedCM = 250;
				}
				else
				{
					// Same conversion as the metric setup: 5 ft 9 in is 69 in, 69 × 2.54 = 175.26,
					// rounded to 175.
					float value = Math.round((calculatedFeet*12 + calculatedInch) * 2.54);
					calculatedCM = (int) value;
				}
        		
                mCmFeetPicker.setValue(calculatedCM);
                
        		LayoutParams params = new TableLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1.5f);
        		params.setMargins(8, 8, 8, 8); // left, top, right, bottom
        		mCmFeetPicker.setLayoutParams(params);
        		mCmInchPicker.setLayoutParams(params);
        	}
        	else if(newVal == 1 && picker.getId() == mCmInchPicker.getId())
        	{
        		heightPickerStatus = 2;
        		
        		mInchPicker.setVisibility(View.VISIBLE);	
        		mInchPicker.setOnValueChangedListener(valueInchChange);
        		
        		mCmFeetPicker.setMinValue(0);
        		mCmFeetPicker.setMaxValue(8);
        		mCmFeetPicker.setWrapSelectorWheel(false);
        		mCmFeetPicker.setOnValueChangedListener(valueCMChange);
        		
        		calculatedFeet = (int)(calculatedCM/30.48);
        		inchVal = (float)(calculatedCM*0.3937008);
            	// Same split as the imperial setup, including the carry of 12 inches into the next
            	// foot below.
            	calculatedInch = (int)Math.round(((inchVal/12.0 - calculatedFeet) * 12.0));
            	
            	if(calculatedInch == 12)
				{
					calculatedFeet = calculatedFeet + 1;
					calculatedInch = 0;
				}
        		
        		mInchPicker.setValue(calculatedInch);
                mCmFeetPicker.setValue(calculatedFeet);        		
        		LayoutParams params = new TableLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1.0f);
        		params.setMargins(8, 8, 8, 8); // left, top, right, bottom
        		mCmFeetPicker.setLayoutParams(params);
        		mInchPicker.setLayoutParams(params);
        		mCmInchPicker.setLayoutParams(params);
        	}
        }
	};
	
	// Index 9 of the hour picker is the last entry (14 hours)
	public final OnValueChangeListener sleepMinuteChange = new OnValueChangeListener() 
	{
		@Override
		public void onValueChange(NumberPicker picker, int oldVal, int newVal) 
		{
			// A minute change while the hour wheel sits at 14 snaps back to 0, so the sleep target
			// cannot pass 14:00.
			if (numberPicker.getValue() == 9) 
			{
				decimalPicker.setValue(0);
			}
		}
	};
	
	public final OnValueChangeListener sleepHourChange = new OnValueChangeListener() {
		
		@Override
		public void onValueChange(NumberPicker picker, int oldVal, int newVal) 
		{
			// Moving the hours onto 14 clears the minutes, e.g. 13:30 becomes 14:00 rather than
			// 14:30.
			if(newVal == 9)
			{
				decimalPicker.setValue(0);
			}
		}
	};
	
	
	private void showWeightDialog() 
	{
		if(Constants.METRIC_FORMAT.equals(Constants.METRIC))
		{
			// Splits userWeight at the decimal point: 72.5f becomes "72.5", giving whole part 72
			// and decimal wheel 5; the one-decimal rounding elsewhere keeps the fraction to one
			// digit.
			String weight = String.valueOf(userWeight);
			
			if(weight.length() != 0) 
			{				
				int firstNumber = 0;
				int secondNumber = 0;
				
				if(weight.contains(".")) 
				{				
					int index = weight.indexOf(".");				
					firstNumber = Integer.parseInt(weight.substring(0, index));
					secondNumber = Integer.parseInt(weight.substring(index+1));
				}
				else if(weight.contains(",")) 
				{
					int index = weight.indexOf(",");				
					firstNumber = Integer.parseInt(weight.substring(0, index));
					secondNumber = Integer.parseInt(weight.substring(index+1));
				} 
				else 
				{			
					firstNumber = Integer.parseInt(weight);
				}
				
				// Metric range is 20 to 220 kg; showDialog forces the decimal to 0 at 220, so the
				// top value is 220.0.
				showDialog(20, 220, 0, 9, firstNumber, secondNumber, etWeight);
	        } 
			else 
	        {   
	        	showDialog(25, 75, 0, 9,0,0, etWeight);
	        }
		} 
		else 
		{
			String weight = String.valueOf(userWeight);
			
			if(weight.length() != 0) 
			{				
				int firstNumber = 0;
				int secondNumber = 0;
				
				if(weight.contains(".")) 
				{				
					int index = weight.indexOf(".");				
					firstNumber = Integer.parseInt(weight.substring(0, index));
					secondNumber = Integer.parseInt(weight.substring(index+1));
				}
				else if(weight.contains(",")) 
				{				
					int index = weight.indexOf(",");				
					firstNumber = Integer.parseInt(weight.substring(0, index));
					secondNumber = Integer.parseInt(weight.substring(index+1));
				} else 
				{				
					firstNumber = Integer.parseInt(weight);
				}

				// Imperial range is 44 to 485 lb, with the same decimal cap at 485.0.
				showDialog(44, 485, 0, 9, firstNumber, secondNumber, etWeight);
	        } 
			else 
	        {   
				showDialog(44, 485, 0, 9,0 ,0, etWeight);
	        } 
		} 
	}
	
	/**
	 * Show dialog for user input.
	 */
	public void showDialog(final int numberMin, final int numberMax, int decimalMin, final int decimalMax, int firstNumber, int secondNumber, final EditText edTxt) {

		// Two-wheel whole-and-decimal picker; Set writes userWeight and the field text.
		final Dialog dialog = new Dialog(this, com.obbetia.connect.healthmanager.data.R.style.CustomDialog);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.double_number_picker_dialog);
		dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		
		Button setButton = (Button) dialog.findViewById(R.id.buttonSet);
		Button cancelButton = (Button) dialog.findViewById(com.obbetia.connect.healthmanager.data.R.id.buttonCancel);
		final NumberPicker numberPicker = (NumberPicker) dialog.findViewById(R.id.number_picker);
		final NumberPicker decimalPicker = (NumberPicker) dialog.findViewById(R.id.decimal_picker);

		numberPicker.setMaxValue(numberMax);
		numberPicker.setMinValue(numberMin);
		numberPicker.setWrapSelectorWheel(false);
		// With wrapping off, a starting value outside the range is clamped to its nearest end.
		numberPicker.setValue(firstNumber);
		numberPicker.setOnValueChangedListener(new OnValueChangeListener() {
			
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				
							// At the top weight (485 lb or 220 kg), the decimal is reset to 0; the
							// decimal wheel's listener below applies the same cap from the other
							// side.
							if(Constants.METRIC_FORMAT.equals(Constants.IMPERIAL)){
					
								if(edTxt.getId() == R.id.etWeight && newVal == 485){
									decimalPicker.setValue(0);
								}
							}else{
								if(edTxt.getId() == R.id.etWeight && newVal == 220){
									decimalPicker.setValue(0);
								}
							}
			}
		});
		
		decimalPicker.setMaxValue(decimalMax);
		decimalPicker.setMinValue(decimalMin);
		decimalPicker.setWrapSelectorWheel(false);
		
		// When called from showWeightDialog with etWeight, the decimal wheel starts at
		// secondNumber.
		if(isUpdateRecord==false){
			if(edTxt.getId() == R.id.edupdate_gewicht_bonemass){
				if(Constants.METRIC_FORMAT.equals(Constants.IMPERIAL)){
					decimalPicker.setValue(3);
				}else{
					decimalPicker.setValue(5);
				}
		
			}else{
				decimalPicker.setValue(secondNumber);
			}
			
		}else{
			decimalPicker.setValue(secondNumber);
		}
		decimalPicker.setOnValueChangedListener(new OnValueChangeListener() {
			
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				
						if(Constants.METRIC_FORMAT.equals(Constants.IMPERIAL)){
							if(edTxt.getId() == R.id.etWeight && numberPicker.getValue() == 485){
								decimalPicker.setValue(0);
							}
						}else{
							if(edTxt.getId() == R.id.etWeight && numberPicker.getValue() == 220){
								decimalPicker.setValue(0);
							}
						}
				
			}
		});
		
		setButton.setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				// Built with "." as the separator, so Float.parseFloat reads it in any locale: 72
				// and 5 give 72.5f.
				String weight = String.valueOf(numberPicker.getValue()) + "." + String.valueOf(decimalPicker.getValue());
				userWeight = Float.parseFloat(weight); 
				
				if(Constants.METRIC_FORMAT.equals(Constants.IMPERIAL)){
					
					// decimalFormat applies the locale's separator, so the text may read "72,5";
					// updateActivitySensorSettings parses it with the resource separator.
					edTxt.setText(decimalFormat.format(userWeight)+ " " + getResources().getString(com.obbetia.connect.healthmanager.core.R.string.Unit_lb));					
				}else{
					
					edTxt.setText(decimalFormat.format(userWeight) + " " + getResources().getString(com.obbetia.connect.healthmanager.core.R.string.Unit_Kg));	
				}
			
				Log.d(TAG, "Weight : "+userWeight);
				dialog.dismiss();
			}
		});
		cancelButton.setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{	
				dialog.dismiss();
			}
		});
		dialog.show();
	}
	
	private void openTimePicker(String source) {

		// SimpleDateFormat.parse(String) reads only as much of the text as matches HH:mm from the
		// start, so trailing text after the minutes is ignored.
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.getDefault());
		Date newDate = null;
		
		if(source.equals(SLEEP) && etTargetSleep.getText().length() > 0) {
			
			try {
				
				newDate = sdf.parse(etTargetSleep.getText().toString());
			} catch (Exception e) {
				
				e.printStackTrace();
			}
		} else if(source.equals(ALARM) && etAlarmTime.getText().length() > 0) {
			
			try {
				
				newDate = sdf.parse(etAlarmTime.getText().toString());
			} catch (Exception e) {
				
				e.printStackTrace();
			}
		} else {
			
			// With an empty field or an unmatched source, the picker starts at 00:00 today.
			Calendar time = Calendar.getInstance();
			time.setTime(new Date());
			time.set(Calendar.HOUR_OF_DAY, 0);
			time.set(Calendar.MINUTE, 0);
			
			newDate = time.getTime();
		}
		
		Calendar time = Calendar.getInstance();
		time.setTime(newDate);

		// The fragment gets the hour, minute and source tag as arguments.
		Bundle bundle = new Bundle();
		bundle.putInt("Hour", time.get(Calendar.HOUR_OF_DAY));
		bundle.putInt("Minute", time.get(Calendar.MINUTE));
		bundle.putString("Source", source);		

		TimePicker24HourFragment fragment = new TimePicker24HourFragment();
		fragment.setArguments(bundle);
		fragment.show(getFragmentManager(), "timePicker");
	}
	
	/**
	 * openTimePicker
	 * 
	 */
	private void openTimePicker(){
		
		String existingTime = "";
		// Splits text such as "07:30 PM" at the first colon and the first space. The 24-hour text
		// ends in a space, so its marker comes out empty; text without a space makes substring
		// fail.
		existingTime = etAlarmTime.getText().toString();
		
		int indexOfColun = existingTime.indexOf(":");
		
		int indext = existingTime .indexOf(" ");
	
		mHr = existingTime .substring(0, indexOfColun);
		mMin = existingTime .substring(indexOfColun + 1, indext);
		mMeridian = existingTime .substring(indext + 1);
		
    	// The afternoon marker gives an offset of 12, e.g. "07:30 PM" means 19:30. A 12 with the
    	// morning marker becomes hour 0.
    	if (mMeridian.equals(meridianFormat[1])) 
    	{
    		mHourDifference = 12;
    	} else if(mHr.equals("12") && mMeridian.equals(meridianFormat[1])){
    		
    		mHourDifference = 0;
    	}else if (mHr.equals("12") && mMeridian.equals(meridianFormat[0])) {
    		
    		mHourDifference = 0;
    		mHr = "" + (Integer.parseInt(mHr) - 12);
    	}else{
    		
    		mHourDifference = 0;
    	}

		Bundle bundle = new Bundle();
		bundle.putString("Hour", mHr);
		bundle.putString("Minute", mMin);
		bundle.putInt("HourDifference", mHourDifference);

	}
	
	@Override
	public void onTimeSet(int hour, int minute, String source) {
		
		String hournew = String.valueOf(hour);
		String minutenew = String.valueOf(minute);

		// Zero-pads single digits, e.g. 7 and 5 become "07:05".
		if(hournew.length()!=2){
			
			hournew = "0" + hournew;
		}
		if(minutenew.length()!=2){
			
			minutenew = "0" + minutenew;
		}
		
		// Sleep source writes the sleep field; any other source writes the alarm field.
		if(source.equals(SLEEP)) {
			
			etTargetSleep.setText(hournew + ":" + minutenew);	
		} else {
			
			etAlarmTime.setText(hournew + ":" + minutenew);
		}
	}
	
	@Override
	public void onCheckedChanged(CompoundButton view, boolean isChecked) {

		// The switch state is read directly by updateActivitySensorSettings when saving, so
		// nothing is stored here.
		view.getId();
	}

	
	@Override
	public void finish() {
				
		// Save and device removal both come through here, so Constants.IS_NEW_TASK is set on those
		// exits.
		super.finish();
		
		Constants.IS_NEW_TASK = true;
	}

	@Override
	public void onTimeSet(int hour, int minute) {
		
		try {

				mHr = "" + hour;
				mMin="" + minute;
				
				if(mHr.length()!=2){
					
					mHr = "0" + mHr;
				}
				if(mMin.length()!=2){
					
					mMin = "0" + mMin;
				}
				
				// Exact match on "24-hours" writes "HH:mm " with a trailing space, the same layout
				// the 24-hour pattern formats and parses.
				if (Constants.TIME_FORMAT.equals("24-hours")) {	
					
					etAlarmTime.setText(mHr + ":" + mMin + " ");
					swAlarm.setChecked(true);
				} else {

					mMeridian = "";
					
					// Converts 24-hour to 12-hour: 0 becomes 12 with the morning marker, 12 keeps
					// the afternoon marker, and 13 to 23 drop by 12, e.g. 19:05 gives "07:05" with
					// meridianFormat[1].
					if (hour > 12) {
						
						hour = hour - 12;
						mMeridian = meridianFormat[1];
					} else if (hour == 0) {
						
						hour = hour + 12;
						mMeridian = meridianFormat[0];
					} else if (hour == 12) {
						
						mMeridian = meridianFormat[1];
					} else {
						
						mMeridian = meridianFormat[0];
					}
					
					mHr = "" + hour;
					mMin="" + minute;
					
					if(mHr.length()!=2){
						
						mHr = "0" + mHr;
					}
					if(mMin.length()!=2){
						
						mMin = "0" + mMin;
					}
					
					etAlarmTime.setText(mHr + ":" + mMin + " " + mMeridian);
					// Picking a time also turns the alarm switch on.
					swAlarm.setChecked(true);
				}
			
		} catch (Exception e) {

			e.printStackTrace();
		}
	}
	
	/**
	 * Copies the screen state into the shared settings object, then persists it. Goal, unit and
	 * stride come from fields; weight, sleep and alarm come from the text in their fields.
	 */
	private void updateActivitySensorSettings()
	{	
		DecimalFormatSymbols symbol = new DecimalFormatSymbols(Locale.getDefault());
		symbol.setDecimalSeparator(separator.charAt(0));
		// DecimalFormat.parse stops at the first character it cannot read, so the unit after the
		// number is ignored; "72.5 kg" gives 72.5 when the separator is ".".
		DecimalFormat formatter = new DecimalFormat("0.0", symbol);
		
		if(counter == 1) 
		{
			Constants.currentUserActivitySensorSettings.setGoalUnit(Enumeration.GoalUnit.Steps.getValue());
			// Only the active unit's goal is written; the other goal keeps its stored value.
			Constants.currentUserActivitySensorSettings.setGoalSteps(Integer.parseInt(mTargetStepValue));
		}
		else if(counter == 2)
		{
			Constants.currentUserActivitySensorSettings.setGoalUnit(Enumeration.GoalUnit.Calories.getValue());
			Constants.currentUserActivitySensorSettings.setCalorieGoal(Integer.parseInt(mTargetCalorieValue));
		}
		
		Constants.currentUserActivitySensorSettings.setStrideWalkCM(Integer.parseInt(mCm));
		// Feet and inches are derived from the saved centimetres: 71 cm is 71 × 0.3937008 = 27.95,
		// rounded to 28 in, and 28 / 12 = 2 ft, with (28 / 12.0 - 2) × 12 = 4 in.
		Constants.currentUserActivitySensorSettings.setStrideWalkFt((int)(Math.round((Constants.currentUserActivitySensorSettings.getStrideWalkCM()*0.3937008)) / 12));
		Constants.currentUserActivitySensorSettings.setStrideWalkInch( Math.round((Math.round((Constants.currentUserActivitySensorSettings.getStrideWalkCM()*0.3937008)) / 12.0f - Constants.currentUserActivitySensorSettings.getStrideWalkFt()) * 12));
		
		if(Constants.METRIC_FORMAT.equals(Constants.IMPERIAL)){
			float value = 0.0f;
			try 
			{
				// A parse failure is only printed, leaving value at 0 for the weight.
				value = formatter.parse(etWeight.getText().toString()).floatValue();
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
			}
			// Pounds to kilograms: 165 lb / 2.2046 = 74.84 kg; both units are stored.
			Constants.currentUserActivitySensorSettings.setWeightKg((float) (value / 2.2046));
			Constants.currentUserActivitySensorSettings.setWeightPound(value);
			
		}else{
			float value = 0.0f;
			try 
			{
				value = formatter.parse(etWeight.getText().toString()).floatValue();
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
			}
			Constants.currentUserActivitySensorSettings.setWeightKg(value);
			Constants.currentUserActivitySensorSettings.setWeightPound((float) Utilities.convertKgToPound(value, true));
		}	
		

		// Integer result from the weight in kilograms, e.g. 70 kg gives 693 × 70 - 4500 = 44010.
		Constants.currentUserActivitySensorSettings.setCalorieBurnedPerStep((int) (693 * Constants.currentUserActivitySensorSettings.getWeightKg() - 4500));
		
		try 
		{
			// If the BMR calculation throws, the error is printed and the previously stored BMR
			// remains.
			Constants.currentUserActivitySensorSettings.setBMR(Utilities.calculateBMR(Constants.currentUserActivitySensorSettings.getWeightKg()));
		} 
		catch (Exception e1) 
		{
			e1.printStackTrace();
		}

		// The whole sleep field text, including its hours label, goes to
		// Utilities.convertTimeIntoMinutes.
		Constants.currentUserActivitySensorSettings.setGoalSleep(Utilities.convertTimeIntoMinutes(etTargetSleep.getText().toString()));
		
		if(swAlarm.isChecked()){
			
			Constants.currentUserActivitySensorSettings.setAlarmStatus(true);
		}else{
			
			Constants.currentUserActivitySensorSettings.setAlarmStatus(false);
		}
		
		// Starts from the current time, so if the alarm text fails to parse, the saved hour and
		// minute are those of now.
		Calendar calendar = Calendar.getInstance();
	
		SimpleDateFormat dateFormat = null;
		// Uses the same patterns and AM/PM strings as setInitialData, so alarm text written by
		// this screen parses back.
		if(Constants.TIME_FORMAT.startsWith("24")) {
			
			dateFormat = new SimpleDateFormat( "HH:mm ", Locale.getDefault());
		} else if(Constants.TIME_FORMAT.startsWith("12")) {			
			
			dateFormat = new SimpleDateFormat("hh:mm a", Locale.getDefault());				
			DateFormatSymbols dFormat = new DateFormatSymbols(Locale.getDefault());
			dFormat.setAmPmStrings(meridianFormat);
			dateFormat.setDateFormatSymbols(dFormat);
		}

		try {
			
			calendar.setTime(dateFormat.parse(etAlarmTime.getText().toString()));
		} catch (ParseException e) {
			
			e.printStackTrace();
		}
		
		Constants.currentUserActivitySensorSettings.setAlarmHour(calendar.get(Calendar.HOUR_OF_DAY));
		Constants.currentUserActivitySensorSettings.setAlarmMinute(calendar.get(Calendar.MINUTE));
		
		// Sets the Constants.isActivitySensorTargetUpdate flag before the settings are persisted.
		Constants.isActivitySensorTargetUpdate = true;
				
		settingsDataHelper.updateASSettingsForHC(Constants.currentUserActivitySensorSettings);
	}
	
	/**
	 * Removes the paired device, or saves the settings and continues to the sync settings.
	 */
	private void addRemoveDevice(){
		
		// Paired mode clears the MAC address, updates the Bluetooth device list via Utilities,
		// clears the remembered device, resets the transfer mode, persists and closes the screen.
		if(!Constants.currentUserActivitySensorSettings.getMacAddress().equals("")){

			Constants.currentUserActivitySensorSettings.setMacAddress("");
			Utilities.checkAddedBluetoothDevices();
			
			clearPreferences();
			
			if(null != mBleApi){
				mBleApi.setAS80TransferMode(0);
			}

			settingsDataHelper.updateASSettingsForHC(Constants.currentUserActivitySensorSettings);
			finish();

		}else{

			// Unpaired mode saves first, then opens the sync settings without finishing, so back
			// returns to this screen.
			updateActivitySensorSettings();		
			Constants.isBluetoothDevicesAdded = true;
			Intent intent = new Intent(ActivitySensorActivitySettings.this, ActivitySensorSyncSettings.class);
			intent.putExtra("From", from);
			startActivity(intent);
		}
		
		
	}


	@Override
	protected void onResume() {
		
		super.onResume();
		
		// Recreates the data helper if it is missing, because the save paths call it
		// unconditionally.
		if(settingsDataHelper == null) {
			
			settingsDataHelper = new SettingsDataHelper(getApplicationContext());
		}
	}
	
	@Override
	public void onBackPressed() {
		
		super.onBackPressed();
		
		// Leaving with back sets the AS80 transfer mode back to 0, as Save and device removal do.
		if(null != mBleApi)
		{
			mBleApi.setAS80TransferMode(0);
		}

		// Unpaired mode saves on back; paired mode keeps its changes only through the Save menu
		// item.
		if(!buttonVisible){
			updateActivitySensorSettings();
		}	
	}
	
	private void showTargetSleepDialog(final EditText editText) {
		
		final Dialog dialog = new Dialog(this, com.obbetia.connect.healthmanager.data.R.style.CustomDialog);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.double_number_picker_dialog);
		dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		
		final SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.getDefault());
		Date newDate = null;
		
		try {
			
			// A parse failure is only printed; otherwise the hour and minute of the stored target
			// seed the wheels.
			newDate = sdf.parse(mTargetSleepValue);
		} catch (ParseException e) {
			
			e.printStackTrace();
		}
		
		Calendar time = Calendar.getInstance();
		time.setTime(newDate);
		Button setButton = (Button) dialog.findViewById(R.id.buttonSet);
		Button cancelButton = (Button) dialog.findViewById(com.obbetia.connect.healthmanager.data.R.id.buttonCancel);
		numberPicker = (NumberPicker) dialog.findViewById(R.id.number_picker);
		decimalPicker = (NumberPicker) dialog.findViewById(R.id.decimal_picker);

		numberPicker.setMinValue(0);
		numberPicker.setMaxValue(targetSleepHourDisplayValues.length - 1);
		numberPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		numberPicker.setWrapSelectorWheel(false);
		numberPicker.setDisplayedValues(targetSleepHourDisplayValues);
		// Hour index is hour - 5, e.g. 08 gives 3; an hour below 5 gives a negative index that the
		// picker clamps to 0.
		numberPicker.setValue((time.get(Calendar.HOUR_OF_DAY) - 5)/1);
		numberPicker.setOnValueChangedListener(sleepHourChange);
		
		decimalPicker.setMinValue(0);
		decimalPicker.setMaxValue(targetSleepMinuteDisplayValues.length - 1);
		decimalPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		decimalPicker.setWrapSelectorWheel(false);
		decimalPicker.setDisplayedValues(targetSleepMinuteDisplayValues);
		// Minute index is minute / 10, so 30 gives 3 and 45 rounds down to 4, shown as 40.
		decimalPicker.setValue((time.get(Calendar.MINUTE) - 0)/10);
		decimalPicker.setOnValueChangedListener(sleepMinuteChange);
		
		setButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
					
				// Turns the labels back into minutes: indices 3 and 3 give 8 × 60 + 30 = 510,
				// which is converted to text and remembered for the next opening.
				int targetSleepMinute = Integer.parseInt(targetSleepHourDisplayValues[numberPicker.getValue()])*60
						+ Integer.parseInt(targetSleepMinuteDisplayValues[decimalPicker.getValue()]);
				mTargetSleepValue = Utilities.convertMinutesIntoTime(targetSleepMinute, true);
				Log.d(TAG, "Sleep Value : "+mTargetSleepValue);
				editText.setText(mTargetSleepValue + " " + ActivitySensorActivitySettings.this.getString(com.obbetia.connect.healthmanager.core.R.string.TargetSettings_Picker_Hours));
				
				dialog.dismiss();
			}
		});
		
		cancelButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) 
			{
				dialog.dismiss();
			}
		});

		dialog.show();
	}
	
	// Forgets the last connected activity sensor
	private void clearPreferences() {
		
		if (sharedPreferences != null) {
			
			// Sets both remembered device keys to null, and commit writes the change
			// synchronously.
			SharedPreferences.Editor editor = sharedPreferences.edit();
			//AS80
			editor.putString("LastConnectedDeviceNameActivitySensor", null);
			editor.putString("LastConnectedDeviceMacActivitySensor", null);
			editor.commit();
		}
	}
}
