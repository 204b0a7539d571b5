package com.cydezo.healthcoach.sas80;

import android.app.TimePickerDialog;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.obbetia.connect.healthmanager.core.controls.On24HourTimeSetListener;
import com.obbetia.connect.healthmanager.core.json.ASAlarmForSAS80;
import com.obbetia.connect.healthmanager.core.json.ASAlarmTimeForSAS80;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.data.datahelper.SettingsDataHelper;
import com.gardedex.connect.HealthForYou.R;
import com.cydezo.util.BaseActivity;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Settings screen for five device alarms. Each alarm has a time label, an on/off icon and seven
 * day buttons, and is filled from the current user's device settings or from five defaults.
 */
public class SAS8xAlarmSettings extends BaseActivity implements View.OnClickListener, On24HourTimeSetListener,
		TimePickerDialog.OnTimeSetListener {

	
	/**
	 * These flags are static, so they outlive the activity and are shared by every instance and by
	 * any class reading them. initializeControls overwrites the days of each alarm it loads, from
	 * the "SAS80_AlarmN_week_dayM" preferences. The digit in each name is the alarm number 1–5.
	 */
	public static boolean isSunday1 = false, isMonday1 = false,
			isTuesday1 = false, isWednesday1 = false, isThursday1 = false,
			isFriday1 = false, isSaturday1 = false;
	public static boolean isSunday2 = false, isMonday2 = false,
			isTuesday2 = false, isWednesday2 = false, isThursday2 = false,
			isFriday2 = false, isSaturday2 = false;
	public static boolean isSunday3 = false, isMonday3 = false,
			isTuesday3 = false, isWednesday3 = false, isThursday3 = false,
			isFriday3 = false, isSaturday3 = false;
	public static boolean isSunday4 = false, isMonday4 = false,
			isTuesday4 = false, isWednesday4 = false, isThursday4 = false,
			isFriday4 = false, isSaturday4 = false;
	public static boolean isSunday5 = false, isMonday5 = false,
			isTuesday5 = false, isWednesday5 = false, isThursday5 = false,
			isFriday5 = false, isSaturday5 = false;
	/**
	 * Each flag mirrors the preference "SAS80_AlarmN_status" as read in initializeControls, and is
	 * false when that key is missing.
	 */
	public static boolean isAlarm1Active = false, isAlarm2Active = false, isAlarm3Active = false, isAlarm4Active = false, isAlarm5Active = false;
	
	// imageViews
	private ImageView iv_Alarm1, iv_Alarm2, iv_Alarm3, iv_Alarm4, iv_Alarm5, iv_sas80;
	// Linear Layout
	private LinearLayout lnrDays1, lnrDays2, lnrDays3, lnrDays4, lnrDays5;
	// Alarm time labels
	TextView lbl_AlarmTime1, lbl_AlarmTime2, lbl_AlarmTime3, lbl_AlarmTime4, lbl_AlarmTime5;
	// Button alarm time
	private Button btn_sunday_alarmtime1, btn_monday_alarmtime1,
			btn_tuesday_alarmtime1, btn_wednesday_alarmtime1,
			btn_thursday_alarmtime1, btn_friday_alarmtime1,
			btn_saturday_alarmtime1;
	private Button btn_sunday_alarmtime2, btn_monday_alarmtime2,
			btn_tuesday_alarmtime2, btn_wednesday_alarmtime2,
			btn_thursday_alarmtime2, btn_friday_alarmtime2,
			btn_saturday_alarmtime2;
	private Button btn_sunday_alarmtime3, btn_monday_alarmtime3,
			btn_tuesday_alarmtime3, btn_wednesday_alarmtime3,
			btn_thursday_alarmtime3, btn_friday_alarmtime3,
			btn_saturday_alarmtime3;
	private Button btn_sunday_alarmtime4, btn_monday_alarmtime4,
			btn_tuesday_alarmtime4, btn_wednesday_alarmtime4,
			btn_thursday_alarmtime4, btn_friday_alarmtime4,
			btn_saturday_alarmtime4;
	private Button btn_sunday_alarmtime5, btn_monday_alarmtime5,
			btn_tuesday_alarmtime5, btn_wednesday_alarmtime5,
			btn_thursday_alarmtime5, btn_friday_alarmtime5,
			btn_saturday_alarmtime5;	
	// Members
	private SharedPreferences sharedPrefAlarmSets, sharedPreferencesForAlarm = null;
	private SettingsDataHelper settingsDataHelper = null;
	private SharedPreferences.Editor editorAlarmSets;
	/**
	 * This starting value of 1 never reaches the screen, because initializeControls replaces it
	 * with the stored "PrefAlarmSets", or 0 when that key is absent.
	 */
	private int alarmSets = 1;
	private ScrollView scrollView1;

	/**
	 * AM/PM strings from R.array.time_ampm, reloaded on every pass of the alarm loop.
	 */
	private String[] meridianFormat;
		
	/**
	 * Seven slots per alarm, one per weekday. initializeControls resets all of them to 0 each time
	 * it runs.
	 */
	private Integer[] weekDays1, weekDays2, weekDays3, weekDays4, weekDays5;
	
	// Private method to initialize all controls
	private void initializeControls() {
	
		
		// ImageButtons
		
		iv_Alarm1 = (ImageView) findViewById(R.id.iv_activeAlarm1);
		iv_Alarm2 = (ImageView) findViewById(R.id.iv_activeAlarm2);
		iv_Alarm3 = (ImageView) findViewById(R.id.iv_activeAlarm3);
		iv_Alarm4 = (ImageView) findViewById(R.id.iv_activeAlarm4);
		iv_Alarm5 = (ImageView) findViewById(R.id.iv_activeAlarm5);
		
		// Linear Layouts
		
		lnrDays1 = (LinearLayout) findViewById(R.id.lnrDays1);
		lnrDays2 = (LinearLayout) findViewById(R.id.lnrDays2);
		lnrDays3 = (LinearLayout) findViewById(R.id.lnrDays3);
		lnrDays4 = (LinearLayout) findViewById(R.id.lnrDays4);
		lnrDays5 = (LinearLayout) findViewById(R.id.lnrDays5);
		
		// Buttons
		
		// Alarm 1
		btn_sunday_alarmtime1 = (Button) findViewById(R.id.btn_sunday_alarmtime1);
		btn_monday_alarmtime1 = (Button) findViewById(R.id.btn_monday_alarmtime1);
		btn_tuesday_alarmtime1 = (Button) findViewById(R.id.btn_tuesday_alarmtime1);
		btn_wednesday_alarmtime1 = (Button) findViewById(R.id.btn_wednesday_alarmtime1);
		btn_thursday_alarmtime1 = (Button) findViewById(R.id.btn_thursday_alarmtime1);
		btn_friday_alarmtime1 = (Button) findViewById(R.id.btn_friday_alarmtime1);
		btn_saturday_alarmtime1 = (Button) findViewById(R.id.btn_saturday_alarmtime1);
		
		// Alarm 2
		btn_sunday_alarmtime2 = (Button) findViewById(R.id.btn_sunday_alarmtime2);
		btn_monday_alarmtime2 = (Button) findViewById(R.id.btn_monday_alarmtime2);
		btn_tuesday_alarmtime2 = (Button) findViewById(R.id.btn_tuesday_alarmtime2);
		btn_wednesday_alarmtime2 = (Button) findViewById(R.id.btn_wednesday_alarmtime2);
		btn_thursday_alarmtime2 = (Button) findViewById(R.id.btn_thursday_alarmtime2);
		btn_friday_alarmtime2 = (Button) findViewById(R.id.btn_friday_alarmtime2);
		btn_saturday_alarmtime2 = (Button) findViewById(R.id.btn_saturday_alarmtime2);
		
		// Alarm 3
		btn_sunday_alarmtime3 = (Button) findViewById(R.id.btn_sunday_alarmtime3);
		btn_monday_alarmtime3 = (Button) findViewById(R.id.btn_monday_alarmtime3);
		btn_tuesday_alarmtime3 = (Button) findViewById(R.id.btn_tuesday_alarmtime3);
		btn_wednesday_alarmtime3 = (Button) findViewById(R.id.btn_wednesday_alarmtime3);
		btn_thursday_alarmtime3 = (Button) findViewById(R.id.btn_thursday_alarmtime3);
		btn_friday_alarmtime3 = (Button) findViewById(R.id.btn_friday_alarmtime3);
		btn_saturday_alarmtime3 = (Button) findViewById(R.id.btn_saturday_alarmtime3);
		
		// Alarm 4
		btn_sunday_alarmtime4 = (Button) findViewById(R.id.btn_sunday_alarmtime4);
		btn_monday_alarmtime4 = (Button) findViewById(R.id.btn_monday_alarmtime4);
		btn_tuesday_alarmtime4 = (Button) findViewById(R.id.btn_tuesday_alarmtime4);
		btn_wednesday_alarmtime4 = (Button) findViewById(R.id.btn_wednesday_alarmtime4);
		btn_thursday_alarmtime4 = (Button) findViewById(R.id.btn_thursday_alarmtime4);
		btn_friday_alarmtime4 = (Button) findViewById(R.id.btn_friday_alarmtime4);
		btn_saturday_alarmtime4 = (Button) findViewById(R.id.btn_saturday_alarmtime4);
		
		// Alarm 5
		btn_sunday_alarmtime5 = (Button) findViewById(R.id.btn_sunday_alarmtime5);
		btn_monday_alarmtime5 = (Button) findViewById(R.id.btn_monday_alarmtime5);
		btn_tuesday_alarmtime5 = (Button) findViewById(R.id.btn_tuesday_alarmtime5);
		btn_wednesday_alarmtime5 = (Button) findViewById(R.id.btn_wednesday_alarmtime5);
		btn_thursday_alarmtime5 = (Button) findViewById(R.id.btn_thursday_alarmtime5);
		btn_friday_alarmtime5 = (Button) findViewById(R.id.btn_friday_alarmtime5);
		btn_saturday_alarmtime5 = (Button) findViewById(R.id.btn_saturday_alarmtime5);
		
		// Labels
		lbl_AlarmTime1 = (TextView) findViewById(R.id.lbl_AlarmTime1);
		lbl_AlarmTime2 = (TextView) findViewById(R.id.lbl_AlarmTime2);
		lbl_AlarmTime3 = (TextView) findViewById(R.id.lbl_AlarmTime3);
		lbl_AlarmTime4 = (TextView) findViewById(R.id.lbl_AlarmTime4);
		lbl_AlarmTime5 = (TextView) findViewById(R.id.lbl_AlarmTime5);
				
		// ScrollView
		scrollView1 = (ScrollView) findViewById(R.id.scrollView1);
		
		iv_sas80 = (ImageView) findViewById(R.id.iv_sas80);
				
		// Linking click functionality to all controls
		// Buttons of alarm1
		btn_sunday_alarmtime1.setOnClickListener(this);
		btn_monday_alarmtime1.setOnClickListener(this);
		btn_tuesday_alarmtime1.setOnClickListener(this);
		btn_wednesday_alarmtime1.setOnClickListener(this);
		btn_thursday_alarmtime1.setOnClickListener(this);
		btn_friday_alarmtime1.setOnClickListener(this);
		btn_saturday_alarmtime1.setOnClickListener(this);
		
		// Buttons of alarm2
		btn_sunday_alarmtime2.setOnClickListener(this);
		btn_monday_alarmtime2.setOnClickListener(this);
		btn_tuesday_alarmtime2.setOnClickListener(this);
		btn_wednesday_alarmtime2.setOnClickListener(this);
		btn_thursday_alarmtime2.setOnClickListener(this);
		btn_friday_alarmtime2.setOnClickListener(this);
		btn_saturday_alarmtime2.setOnClickListener(this);
		
		// Buttons of alarm3
		btn_sunday_alarmtime3.setOnClickListener(this);
		btn_monday_alarmtime3.setOnClickListener(this);
		btn_tuesday_alarmtime3.setOnClickListener(this);
		btn_wednesday_alarmtime3.setOnClickListener(this);
		btn_thursday_alarmtime3.setOnClickListener(this);
		btn_friday_alarmtime3.setOnClickListener(this);
		btn_saturday_alarmtime3.setOnClickListener(this);
		
		// Buttons of alarm4
		btn_sunday_alarmtime4.setOnClickListener(this);
		btn_monday_alarmtime4.setOnClickListener(this);
		btn_tuesday_alarmtime4.setOnClickListener(this);
		btn_wednesday_alarmtime4.setOnClickListener(this);
		btn_thursday_alarmtime4.setOnClickListener(this);
		btn_friday_alarmtime4.setOnClickListener(this);
		btn_saturday_alarmtime4.setOnClickListener(this);
		
		// Buttons of alarm5
		btn_sunday_alarmtime5.setOnClickListener(this);
		btn_monday_alarmtime5.setOnClickListener(this);
		btn_tuesday_alarmtime5.setOnClickListener(this);
		btn_wednesday_alarmtime5.setOnClickListener(this);
		btn_thursday_alarmtime5.setOnClickListener(this);
		btn_friday_alarmtime5.setOnClickListener(this);
		btn_saturday_alarmtime5.setOnClickListener(this);
		
		// Tapping a time label is routed to onClick. A label stays clickable only while its alarm
		// is active, because a disabled view does not deliver clicks.
		lbl_AlarmTime1.setOnClickListener(this);
		lbl_AlarmTime2.setOnClickListener(this);
		lbl_AlarmTime3.setOnClickListener(this);
		lbl_AlarmTime4.setOnClickListener(this);
		lbl_AlarmTime5.setOnClickListener(this);

		// The list built here is replaced at once by getDaysOfWeek(). The result needs at least
		// seven entries, with index 0 = Sunday through 6 = Saturday. A shorter list throws
		// IndexOutOfBoundsException below.
		ArrayList<String> days = new ArrayList<String>();
		days = getDaysOfWeek();
		btn_sunday_alarmtime1.setText(days.get(0).toString());
		btn_monday_alarmtime1.setText(days.get(1).toString());
		btn_tuesday_alarmtime1.setText(days.get(2).toString());
		btn_wednesday_alarmtime1.setText(days.get(3).toString());
		btn_thursday_alarmtime1.setText(days.get(4).toString());
		btn_friday_alarmtime1.setText(days.get(5).toString());
		btn_saturday_alarmtime1.setText(days.get(6).toString());
		
		btn_sunday_alarmtime2.setText(days.get(0).toString());
		btn_monday_alarmtime2.setText(days.get(1).toString());
		btn_tuesday_alarmtime2.setText(days.get(2).toString());
		btn_wednesday_alarmtime2.setText(days.get(3).toString());
		btn_thursday_alarmtime2.setText(days.get(4).toString());
		btn_friday_alarmtime2.setText(days.get(5).toString());
		btn_saturday_alarmtime2.setText(days.get(6).toString());
		
		btn_sunday_alarmtime3.setText(days.get(0).toString());
		btn_monday_alarmtime3.setText(days.get(1).toString());
		btn_tuesday_alarmtime3.setText(days.get(2).toString());
		btn_wednesday_alarmtime3.setText(days.get(3).toString());
		btn_thursday_alarmtime3.setText(days.get(4).toString());
		btn_friday_alarmtime3.setText(days.get(5).toString());
		btn_saturday_alarmtime3.setText(days.get(6).toString());
		
		btn_sunday_alarmtime4.setText(days.get(0).toString());
		btn_monday_alarmtime4.setText(days.get(1).toString());
		btn_tuesday_alarmtime4.setText(days.get(2).toString());
		btn_wednesday_alarmtime4.setText(days.get(3).toString());
		btn_thursday_alarmtime4.setText(days.get(4).toString());
		btn_friday_alarmtime4.setText(days.get(5).toString());
		btn_saturday_alarmtime4.setText(days.get(6).toString());
		
		btn_sunday_alarmtime5.setText(days.get(0).toString());
		btn_monday_alarmtime5.setText(days.get(1).toString());
		btn_tuesday_alarmtime5.setText(days.get(2).toString());
		btn_wednesday_alarmtime5.setText(days.get(3).toString());
		btn_thursday_alarmtime5.setText(days.get(4).toString());
		btn_friday_alarmtime5.setText(days.get(5).toString());
		btn_saturday_alarmtime5.setText(days.get(6).toString());		
		
		// The alarm icons are click targets too, separate from the labels and day buttons.
		iv_Alarm1.setOnClickListener(this);
		iv_Alarm2.setOnClickListener(this);
		iv_Alarm3.setOnClickListener(this);
		iv_Alarm4.setOnClickListener(this);
		iv_Alarm5.setOnClickListener(this);
		
		 // Any device name other than SAS80 or SAS88 shows the SAS82 image, including SAS87. The
		 // comparison ignores case.
		 if(Constants.DeviceSAS.equalsIgnoreCase("SAS80")){
	        	iv_sas80.setImageResource(R.drawable.sas80_alarmsetting);
	        } else {
	        if(Constants.DeviceSAS.equalsIgnoreCase("SAS88")){
	        	iv_sas80.setImageResource(R.drawable.devicesas88_framed);
	        }else{
	        	iv_sas80.setImageResource(R.drawable.sas82_alarmsetting);
	            }	        	
	        }
		
		// sharedPrefAlarmSets must already be assigned before this method runs, or this line
		// throws NullPointerException.
		editorAlarmSets = sharedPrefAlarmSets.edit();
		// Defaults to 0 when nothing was stored, not to the field's starting value of 1.
		alarmSets = sharedPrefAlarmSets.getInt("PrefAlarmSets", 0);
		
		weekDays1 = new Integer[] { 0, 0, 0, 0, 0, 0, 0 };
		weekDays2 = new Integer[] { 0, 0, 0, 0, 0, 0, 0 };
		weekDays3 = new Integer[] { 0, 0, 0, 0, 0, 0, 0 };
		weekDays4 = new Integer[] { 0, 0, 0, 0, 0, 0, 0 };
		weekDays5 = new Integer[] { 0, 0, 0, 0, 0, 0, 0 };
		settingsDataHelper = new SettingsDataHelper(getApplicationContext());
		ASAlarmForSAS80 alarmForSas80 = null;
		// The settings source depends on the device name, and every branch reads
		// getAlarmForSAS80(). Any name that is not SAS80, SAS82 or SAS88 falls through to the
		// SAS87 settings. If the chosen settings object is null, alarmForSas80 stays null and the
		// defaults below are used.
		if (Constants.DeviceSAS.equalsIgnoreCase("SAS80")) {
			if (Constants.currentUserAsDeviceSettingsForSAS80 != null) {
				alarmForSas80 = Constants.currentUserAsDeviceSettingsForSAS80
						.getAlarmForSAS80();
			}
		} else if (Constants.DeviceSAS.equalsIgnoreCase("SAS82")) {
			if (Constants.currentUserAsDeviceSettingsForSAS82 != null) {
				alarmForSas80 = Constants.currentUserAsDeviceSettingsForSAS82
						.getAlarmForSAS80();
			}
		} else if(Constants.DeviceSAS.equalsIgnoreCase("SAS88")){
			if(Constants.currentUserAsDeviceSettingsForSAS88 != null) {
				alarmForSas80  = Constants.currentUserAsDeviceSettingsForSAS88.getAlarmForSAS80();	
			}
		}else {
			if (Constants.currentUserAsDeviceSettingsForSAS87 != null) {
				alarmForSas80 = Constants.currentUserAsDeviceSettingsForSAS87
						.getAlarmForSAS80();
			}
		}		
				
		// When device settings exist, their alarm list is used exactly as returned, whatever its
		// length. Only when there are none are five default alarms built.
		ArrayList<ASAlarmTimeForSAS80> setAlarms = new ArrayList<ASAlarmTimeForSAS80>();
		if (alarmForSas80 != null) {
			setAlarms = alarmForSas80.getAlarms();
		} else {
			// Setting initial values for 5 alarms.
			ASAlarmTimeForSAS80 alarm1 = new ASAlarmTimeForSAS80();
			// Each default alarm gets its detail from a separate lbl_alarmN string and its own
			// setWeekDays() result. The five alarms are added in order 1–5, which the loop relies
			// on for index-to-alarm mapping.
			setASAlarmDetail(alarm1,
					getResources().getString(R.string.lbl_alarm1));
			alarm1.setWeekday(setWeekDays());
			ASAlarmTimeForSAS80 alarm2 = new ASAlarmTimeForSAS80();
			setASAlarmDetail(alarm2,
					getResources().getString(R.string.lbl_alarm2));
			alarm2.setWeekday(setWeekDays());
			ASAlarmTimeForSAS80 alarm3 = new ASAlarmTimeForSAS80();
			setASAlarmDetail(alarm3,
					getResources().getString(R.string.lbl_alarm3));
			alarm3.setWeekday(setWeekDays());
			ASAlarmTimeForSAS80 alarm4 = new ASAlarmTimeForSAS80();
			setASAlarmDetail(alarm4,
					getResources().getString(R.string.lbl_alarm4));
			alarm4.setWeekday(setWeekDays());
			ASAlarmTimeForSAS80 alarm5 = new ASAlarmTimeForSAS80();
			setASAlarmDetail(alarm5,
					getResources().getString(R.string.lbl_alarm5));
			alarm5.setWeekday(setWeekDays());
			setAlarms.add(alarm1);
			setAlarms.add(alarm2);
			setAlarms.add(alarm3);
			setAlarms.add(alarm4);
			setAlarms.add(alarm5);
		}

		SimpleDateFormat inputFormat = new SimpleDateFormat("HH:mm",
				Locale.getDefault());
		// Loop index i drives alarm number i + 1. Entries past index 4 match no branch and are
		// skipped. With fewer than five entries, the remaining rows keep their layout state and
		// their static flags keep earlier values.
		for (int i = 0; i < setAlarms.size(); i++) {
			ASAlarmTimeForSAS80 tmpAlarm = setAlarms.get(i);
			String strFormat = "hh:mm a";
			if (Constants.TIME_FORMAT.equals("24-hours")) {
				strFormat = "HH:mm ";
			}
			SimpleDateFormat outputFormat = new SimpleDateFormat(strFormat,
					Locale.getDefault());
			// Form date symbols instance.
			DateFormatSymbols dfs = new DateFormatSymbols(Locale.getDefault());
			// set am/pm string from resource
			meridianFormat = getResources().getStringArray(R.array.time_ampm);
			dfs.setAmPmStrings(meridianFormat);
			// set date symbols
			outputFormat.setDateFormatSymbols(dfs);
			if (i == 0) {
				getDate(tmpAlarm.getTime());
				// This must run before the reads below. Those reads take the label text, day flags
				// and status from preferences under "SAS80_Alarm1_" keys, not from tmpAlarm.
				setSharedPreferencesForAlarm("1", tmpAlarm, setAlarms.get(i)
						.getWeekday(), getDate(tmpAlarm.getTime()));
				lbl_AlarmTime1.setText(sharedPreferencesForAlarm.getString("SAS80_Alarm1_time", ""));
				// Any stored non-zero value counts as selected, and a missing key reads as 0. Keys
				// week_day1..week_day7 pair with the Sunday..Saturday buttons in that order.
				isSunday1 = sharedPreferencesForAlarm.getInt("SAS80_Alarm1_week_day1", 0) == 0 ? false:true;
				setDisabledAlarm(btn_sunday_alarmtime1, isSunday1);
				isMonday1 = sharedPreferencesForAlarm.getInt("SAS80_Alarm1_week_day2", 0) == 0 ? false:true;
				setDisabledAlarm(btn_monday_alarmtime1, isMonday1);
				isTuesday1 = sharedPreferencesForAlarm.getInt("SAS80_Alarm1_week_day3", 0) == 0 ? false:true;
				setDisabledAlarm(btn_tuesday_alarmtime1, isTuesday1);
				isWednesday1 = sharedPreferencesForAlarm.getInt("SAS80_Alarm1_week_day4", 0) == 0 ? false:true;
				setDisabledAlarm(btn_wednesday_alarmtime1, isWednesday1);
				isThursday1 = sharedPreferencesForAlarm.getInt("SAS80_Alarm1_week_day5", 0) == 0 ? false:true;
				setDisabledAlarm(btn_thursday_alarmtime1, isThursday1);
				isFriday1 = sharedPreferencesForAlarm.getInt("SAS80_Alarm1_week_day6", 0) == 0 ? false:true;
				setDisabledAlarm(btn_friday_alarmtime1, isFriday1);
				isSaturday1 = sharedPreferencesForAlarm.getInt("SAS80_Alarm1_week_day7", 0) == 0 ? false:true;
				setDisabledAlarm(btn_saturday_alarmtime1, isSaturday1);
								
				// The one status value drives the icon, the day row's visibility, the label
				// colour, isAlarm1Active and whether the label is enabled. A missing key leaves
				// all of them in the inactive state.
				iv_Alarm1.setImageResource(sharedPreferencesForAlarm.getBoolean("SAS80_Alarm1_status", false) ? R.drawable.active_alarm1 : R.drawable.inactive_alarm1);
				lnrDays1.setVisibility(sharedPreferencesForAlarm.getBoolean("SAS80_Alarm1_status", false) ? View.VISIBLE : View.GONE);
				lbl_AlarmTime1.setTextColor((sharedPreferencesForAlarm.getBoolean("SAS80_Alarm1_status", false)) ? getResources().getColor(R.color.blue_light) :getResources().getColor(R.color.grey_light));
				
				isAlarm1Active = sharedPreferencesForAlarm.getBoolean("SAS80_Alarm1_status", false);
				// While the alarm is inactive the label is disabled, so its time cannot be tapped
				// for editing.
				lbl_AlarmTime1.setEnabled(sharedPreferencesForAlarm.getBoolean("SAS80_Alarm1_status", false));

			} else if (i == 1) {
				// Same sequence as alarm 1: store first, then read back under the "SAS80_Alarm2_"
				// keys.
				setSharedPreferencesForAlarm("2", tmpAlarm, setAlarms.get(i)
						.getWeekday(), getDate(tmpAlarm.getTime()));
				lbl_AlarmTime2.setText(sharedPreferencesForAlarm.getString("SAS80_Alarm2_time", ""));
				// Non-zero counts as selected. day1..day7 map Sunday..Saturday.
				isSunday2 = sharedPreferencesForAlarm.getInt("SAS80_Alarm2_week_day1", 0) == 0 ? false:true;
				setDisabledAlarm(btn_sunday_alarmtime2, isSunday2);
				isMonday2 = sharedPreferencesForAlarm.getInt("SAS80_Alarm2_week_day2", 0) == 0 ? false:true;
				setDisabledAlarm(btn_monday_alarmtime2, isMonday2);
				isTuesday2 = sharedPreferencesForAlarm.getInt("SAS80_Alarm2_week_day3", 0) == 0 ? false:true;
				setDisabledAlarm(btn_tuesday_alarmtime2, isTuesday2);
				isWednesday2 = sharedPreferencesForAlarm.getInt("SAS80_Alarm2_week_day4", 0) == 0 ? false:true;
				setDisabledAlarm(btn_wednesday_alarmtime2, isWednesday2);
				isThursday2 = sharedPreferencesForAlarm.getInt("SAS80_Alarm2_week_day5", 0) == 0 ? false:true;
				setDisabledAlarm(btn_thursday_alarmtime2, isThursday2);
				isFriday2 = sharedPreferencesForAlarm.getInt("SAS80_Alarm2_week_day6", 0) == 0 ? false:true;
				setDisabledAlarm(btn_friday_alarmtime2, isFriday2);
				isSaturday2 = sharedPreferencesForAlarm.getInt("SAS80_Alarm2_week_day7", 0) == 0 ? false:true;
				setDisabledAlarm(btn_saturday_alarmtime2, isSaturday2);
		
				// Status drives icon, day row, colour, flag and label enabling together. A missing
				// key means inactive.
				iv_Alarm2.setImageResource(sharedPreferencesForAlarm.getBoolean("SAS80_Alarm2_status", false) ? R.drawable.active_alarm2 : R.drawable.inactive_alarm2);
				lnrDays2.setVisibility(sharedPreferencesForAlarm.getBoolean("SAS80_Alarm2_status", false) ? View.VISIBLE : View.GONE);
				lbl_AlarmTime2.setTextColor((sharedPreferencesForAlarm.getBoolean("SAS80_Alarm2_status", false)) ? getResources().getColor(R.color.blue_light) :getResources().getColor(R.color.grey_light));
				
				isAlarm2Active = sharedPreferencesForAlarm.getBoolean("SAS80_Alarm2_status", false);
				lbl_AlarmTime2.setEnabled(sharedPreferencesForAlarm.getBoolean("SAS80_Alarm2_status", false));

			} else if (i == 2) {
				// Same order as the earlier alarms, with keys suffixed "3".
				setSharedPreferencesForAlarm("3", tmpAlarm, setAlarms.get(i)
						.getWeekday(), getDate(tmpAlarm.getTime()));
				lbl_AlarmTime3.setText(sharedPreferencesForAlarm.getString("SAS80_Alarm3_time", ""));
				isSunday3 = sharedPreferencesForAlarm.getInt("SAS80_Alarm3_week_day1", 0) == 0 ? false:true;
				setDisabledAlarm(btn_sunday_alarmtime3, isSunday3);
				isMonday3 = sharedPreferencesForAlarm.getInt("SAS80_Alarm3_week_day2", 0) == 0 ? false:true;
				setDisabledAlarm(btn_monday_alarmtime3, isMonday3);
				isTuesday3 = sharedPreferencesForAlarm.getInt("SAS80_Alarm3_week_day3", 0) == 0 ? false:true;
				setDisabledAlarm(btn_tuesday_alarmtime3, isTuesday3);
				isWednesday3 = sharedPreferencesForAlarm.getInt("SAS80_Alarm3_week_day4", 0) == 0 ? false:true;
				setDisabledAlarm(btn_wednesday_alarmtime3, isWednesday3);
				isThursday3 = sharedPreferencesForAlarm.getInt("SAS80_Alarm3_week_day5", 0) == 0 ? false:true;
				setDisabledAlarm(btn_thursday_alarmtime3, isThursday3);
				isFriday3 = sharedPreferencesForAlarm.getInt("SAS80_Alarm3_week_day6", 0) == 0 ? false:true;
				setDisabledAlarm(btn_friday_alarmtime3, isFriday3);
				isSaturday3 = sharedPreferencesForAlarm.getInt("SAS80_Alarm3_week_day7", 0) == 0 ? false:true;
				setDisabledAlarm(btn_saturday_alarmtime3, isSaturday3);

				// Status drives icon, day row, colour, flag and label enabling together. A missing
				// key means inactive.
				iv_Alarm3.setImageResource(sharedPreferencesForAlarm.getBoolean("SAS80_Alarm3_status", false) ? R.drawable.active_alarm3 : R.drawable.inactive_alarm3);
				lnrDays3.setVisibility(sharedPreferencesForAlarm.getBoolean("SAS80_Alarm3_status", false) ? View.VISIBLE : View.GONE);
				lbl_AlarmTime3.setTextColor((sharedPreferencesForAlarm.getBoolean("SAS80_Alarm3_status", false)) ? getResources().getColor(R.color.blue_light) :getResources().getColor(R.color.grey_light));
				
				isAlarm3Active = sharedPreferencesForAlarm.getBoolean("SAS80_Alarm3_status", false);
				lbl_AlarmTime3.setEnabled(sharedPreferencesForAlarm.getBoolean("SAS80_Alarm3_status", false));
				
				// Only alarms 3, 4 and 5 call HandleScrollView when active, and alarms 1 and 2
				// never do. If several are active, each call runs in turn and alarm 5's comes
				// last.
				if(sharedPreferencesForAlarm.getBoolean("SAS80_Alarm3_status", false)){
					HandleScrollView(scrollView1.getScrollX(), scrollView1.getBottom());
				}
				
			} else if (i == 3) {
				// Same order as the earlier alarms, with keys suffixed "4".
				setSharedPreferencesForAlarm("4", tmpAlarm, setAlarms.get(i)
						.getWeekday(), getDate(tmpAlarm.getTime()));
				lbl_AlarmTime4.setText(sharedPreferencesForAlarm.getString("SAS80_Alarm4_time", ""));
				isSunday4 = sharedPreferencesForAlarm.getInt("SAS80_Alarm4_week_day1", 0) == 0 ? false:true;
				setDisabledAlarm(btn_sunday_alarmtime4, isSunday4);
				isMonday4 = sharedPreferencesForAlarm.getInt("SAS80_Alarm4_week_day2", 0) == 0 ? false:true;
				setDisabledAlarm(btn_monday_alarmtime4, isMonday4);
				isTuesday4 = sharedPreferencesForAlarm.getInt("SAS80_Alarm4_week_day3", 0) == 0 ? false:true;
				setDisabledAlarm(btn_tuesday_alarmtime4, isTuesday4);
				isWednesday4 = sharedPreferencesForAlarm.getInt("SAS80_Alarm4_week_day4", 0) == 0 ? false:true;
				setDisabledAlarm(btn_wednesday_alarmtime4, isWednesday4);
				isThursday4 = sharedPreferencesForAlarm.getInt("SAS80_Alarm4_week_day5", 0) == 0 ? false:true;
				setDisabledAlarm(btn_thursday_alarmtime4, isThursday4);
				isFriday4 = sharedPreferencesForAlarm.getInt("SAS80_Alarm4_week_day6", 0) == 0 ? false:true;
				setDisabledAlarm(btn_friday_alarmtime4, isFriday4);
				isSaturday4 = sharedPreferencesForAlarm.getInt("SAS80_Alarm4_week_day7", 0) == 0 ? false:true;
				setDisabledAlarm(btn_saturday_alarmtime4, isSaturday4);

				// Status drives icon, day row, colour, flag and label enabling together. A missing
				// key means inactive.
				iv_Alarm4.setImageResource(sharedPreferencesForAlarm.getBoolean("SAS80_Alarm4_status", false) ? R.drawable.active_alarm4 : R.drawable.inactive_alarm4);
				lnrDays4.setVisibility(sharedPreferencesForAlarm.getBoolean("SAS80_Alarm4_status", false) ? View.VISIBLE : View.GONE);
				lbl_AlarmTime4.setTextColor((sharedPreferencesForAlarm.getBoolean("SAS80_Alarm4_status", false)) ? getResources().getColor(R.color.blue_light) :getResources().getColor(R.color.grey_light));
				
				isAlarm4Active = sharedPreferencesForAlarm.getBoolean("SAS80_Alarm4_status", false);
				lbl_AlarmTime4.setEnabled(sharedPreferencesForAlarm.getBoolean("SAS80_Alarm4_status", false));
				
				// This passes the current horizontal scroll, like alarm 3.
				if(sharedPreferencesForAlarm.getBoolean("SAS80_Alarm4_status", false)){					
				HandleScrollView(scrollView1.getScrollX(), scrollView1.getBottom());				
				}
				
				} else if (i == 4) {
				// Same order as the earlier alarms, with keys suffixed "5".
				setSharedPreferencesForAlarm("5", tmpAlarm, setAlarms.get(i)
						.getWeekday(), getDate(tmpAlarm.getTime()));
				lbl_AlarmTime5.setText(sharedPreferencesForAlarm.getString("SAS80_Alarm5_time", ""));
				isSunday5 = sharedPreferencesForAlarm.getInt("SAS80_Alarm5_week_day1", 0) == 0 ? false:true;
				setDisabledAlarm(btn_sunday_alarmtime5, isSunday5);
				isMonday5 = sharedPreferencesForAlarm.getInt("SAS80_Alarm5_week_day2", 0) == 0 ? false:true;
				setDisabledAlarm(btn_monday_alarmtime5, isMonday5);
				isTuesday5 = sharedPreferencesForAlarm.getInt("SAS80_Alarm5_week_day3", 0) == 0 ? false:true;
				setDisabledAlarm(btn_tuesday_alarmtime5, isTuesday5);
				isWednesday5 = sharedPreferencesForAlarm.getInt("SAS80_Alarm5_week_day4", 0) == 0 ? false:true;
				setDisabledAlarm(btn_wednesday_alarmtime5, isWednesday5);
				isThursday5 = sharedPreferencesForAlarm.getInt("SAS80_Alarm5_week_day5", 0) == 0 ? false:true;
				setDisabledAlarm(btn_thursday_alarmtime5, isThursday5);
				isFriday5 = sharedPreferencesForAlarm.getInt("SAS80_Alarm5_week_day6", 0) == 0 ? false:true;
				setDisabledAlarm(btn_friday_alarmtime5, isFriday5);
				isSaturday5 = sharedPreferencesForAlarm.getInt("SAS80_Alarm5_week_day7", 0) == 0 ? false:true;
				setDisabledAlarm(btn_saturday_alarmtime5, isSaturday5);

				// Status drives icon, day row, colour, flag and label enabling together. A missing
				// key means inactive.
				iv_Alarm5.setImageResource(sharedPreferencesForAlarm.getBoolean("SAS80_Alarm5_status", false) ? R.drawable.active_alarm5 : R.drawable.inactive_alarm5);
				lnrDays5.setVisibility(sharedPreferencesForAlarm.getBoolean("SAS80_Alarm5_status", false) ? View.VISIBLE : View.GONE);
				lbl_AlarmTime5.setTextColor((sharedPreferencesForAlarm.getBoolean("SAS80_Alarm5_status", false)) ? getResources().getColor(R.color.blue_light) :getResources().getColor(R.color.grey_light));
				isAlarm5Active = sharedPreferencesForAlarm.getBoolean("SAS80_Alarm5_status", false);
				lbl_AlarmTime5.setEnabled(sharedPreferencesForAlarm.getBoolean("SAS80_Alarm5_status", false));
				
				// Unlike alarms 3 and 4, the x argument here is a fixed 0 instead of
				// scrollView1.getScrollX().
				if(sharedPreferencesForAlarm.getBoolean("SAS80_Alarm5_status", false)){					 
					HandleScrollView(0, scrollView1.getBottom());				
					}
				}

		}
	}	
	
	
}
