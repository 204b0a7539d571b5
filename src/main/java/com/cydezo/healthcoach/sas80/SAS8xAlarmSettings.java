/*
 * Edits five weekly alarms for the watch type in Constants.DeviceSAS and sends them to the watch.
 * initializeControls takes the alarms from the current user's device settings in Constants, or
 * builds five blank ones. It writes each into the "isDeviceSAS80" preferences, then rebuilds the
 * widgets and the static day and active flags by reading those keys back. Clicks flip the flags,
 * and time pickers rewrite the time labels. On back press with the device connected, setAlarms
 * turns labels and flags into five alarm objects, saves them to Constants and the database, and
 * starts an AsyncTask. That task mirrors the alarms into the preferences and hands them to the
 * scanner service, and a set-alarm broadcast then closes the screen.
 */
package com.cydezo.healthcoach.sas80;

import android.app.TimePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.obbetia.connect.healthmanager.core.controls.On24HourTimeSetListener;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.data.datahelper.SettingsDataHelper;
import com.gardedex.connect.HealthForYou.R;
import com.cydezo.healthcoach.application.ApplicationMgmt;
import com.cydezo.util.BaseActivity;
import com.cydezo.util.GIFHorizontalProgressDialog;
import com.obbetia.connect.healthmanager.core.json.ASAlarmForSAS80;
import com.obbetia.connect.healthmanager.core.json.ASAlarmTimeForSAS80;
import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;
import androidx.core.content.ContextCompat;
import com.dalnenor.bleapi.ScannerService;
import com.dalnenor.bleapi.ScannerServiceSAS82;
import com.dalnenor.bleapi.ScannerServiceSAS87;
import com.dalnenor.bleapi.ScannerServiceSAS88;
import java.util.Date;
import android.os.AsyncTask;
import android.text.TextUtils;
import com.obbetia.connect.healthmanager.core.controls.OnTimeSetListener;
import com.obbetia.connect.healthmanager.core.controls.TimePickerFormatCurrentTime;
import com.obbetia.connect.healthmanager.core.json.ASDeviceSettings;
import com.obbetia.connect.healthmanager.core.util.Enumeration;
import java.text.ParseException;
import java.util.Calendar;
import android.widget.TimePicker;
import android.os.Build;
import com.obbetia.connect.healthmanager.core.controls.calender.CalendarHelper;
import hirondelle.date4j.DateTime;

/*
 * Alarm settings screen for SAS8x devices: holds the day and alarm state flags,
 * the alarm time buttons and views, and sets up the screen from the stored
 * preferences.
 */
public class SAS8xAlarmSettings extends BaseActivity implements
		View.OnClickListener, On24HourTimeSetListener,
		TimePickerDialog.OnTimeSetListener {
	
	/**
	 * Application context kept for setDisabledAlarm, which resolves the day buttons' text colours
	 * through it. onCreate assigns it before initializeControls runs, so the first styling pass
	 * during loading already has it.
	 */
	private Context mainContext;
	/**
	 * First weekday shown on the day buttons. getDaysOfWeek shifts its Sunday anchor by
	 * startDayOfWeek - SUNDAY days. With the default this is 1 - 1 = 0, so index 0 of the day list
	 * is Sunday and lands on the sunday buttons.
	 */
	protected int startDayOfWeek = SUNDAY;
	/**
	 * Used as the log tag and also as the fragment tag under which the progress dialog is shown.
	 */
	private String TAG = SAS8xAlarmSettings.class.getSimpleName();
	/**
	 * Zero point of the day shift in getDaysOfWeek. Being static, it is set when the class is
	 * initialized, before any instance field, so startDayOfWeek above already reads 1 although it
	 * is declared first.
	 */
	public static int SUNDAY = 1;
	/**
	 * Scratch hour, minute and meridian text shared by every time picker. openTimePickerN fills
	 * them from a label before its dialog opens, and the dialog callbacks overwrite them while
	 * building the new label text. Only the values of the last picker used are held at any time.
	 */
	private String mHr, mMin, mMeridian;
	/**
	 * mHourDifference is 12 for an afternoon hour other than 12 and 0 in every other case. Each
	 * openTimePickerN sets it just before passing it to its picker under the key "HourDifference".
	 */
	private int alarmSets = 1,alarmCount = 5, mHourDifference = 0;
	/**
	 * SHARED_PREF_ALARM_SETS names the preferences file that onCreate reads for "AlarmCount".
	 * initializeControls reads the key "PrefAlarmSets" from the same file, which is the same text
	 * as PREF_ALARM_SETS.
	 */
	public static final String PREF_ALARM_SETS = "PrefAlarmSets",SHARED_PREF_ALARM_SETS = "SharedAlarmSets";
	/**
	 * Screen id one above the display settings screen. onCreate reports it to the tracker, and
	 * onRestart stores it as the current activity tag.
	 */
	public static final int TAG_ID = SAS8xDisplaySettings.TAG_ID + 1;
	/**
	 * sharedPreferencesForAlarm is the "isDeviceSAS80" file, holding SAS80_AlarmN_name, _status,
	 * _time and _week_day1 to _week_day7 for N = 1 to 5. The same SAS80 keys are used whichever
	 * device type is active.
	 */
	private SharedPreferences sharedPrefAlarmSets,sharedPreferencesForAlarm = null;
	/**
	 * The per-alarm day and active flags are static, so they outlive this activity instance and
	 * are shared by every instance in the process. initializeControls overwrites them from the
	 * preferences for each loaded alarm, onClick flips them, and setAlarms reads them to build the
	 * alarm objects. They must be used in that order to reflect the screen.
	 */
	public static boolean isAlarm1Active = false,
			isMonday1 = false, isTuesday1 = false, isWednesday1 = false,
			isThursday1 = false, isFriday1 = false, isSaturday1 = false;
	private SharedPreferences.Editor editorAlarmSets;
	private SettingsDataHelper settingsDataHelper=null;
	/**
	 * Progress dialog shown by the setAlarm tasks while the alarms are sent. The receiver and
	 * onPause dismiss it. It stays null until some task's onPreExecute fetches it.
	 */
	private GIFHorizontalProgressDialog mProgressDialog = null;
	private ImageView iv_sas80;
	/**
	 * Each label holds its alarm time as display text. In 24-hour mode this is "HH:mm " with a
	 * trailing space; otherwise it is "hh:mm", a space and an AM/PM string. setAlarms parses this
	 * text back, and the openTimePickerN methods split it at the first colon and first space.
	 */
	TextView lbl_AlarmTime1,
	lbl_AlarmTime2, lbl_AlarmTime3, lbl_AlarmTime4,
	lbl_AlarmTime5;
	private ScrollView scrollView1;
	/**
	 * Handler built when the activity object is created on the main thread. HandleScrollView posts
	 * its delayed scrolls through it, so they run on the UI thread.
	 */
	private Handler handler = new Handler();
	/**
	 * AM/PM strings from R.array.time_ampm. Every picker callback uses index 0 for morning hours
	 * and index 1 for afternoon hours. The array is assigned inside the initialization loop, and
	 * again in setAlarms in 12-hour mode, so the pickers expect at least one alarm to have been
	 * loaded first.
	 */
	private String[] meridianFormat;
	
	/**
	 * Sets the layout before initializeControls, because every findViewById there needs it. Both
	 * preference files are opened before that call, since initializeControls writes to and reads
	 * from sharedPreferencesForAlarm. The toolbar title is picked case-insensitively from
	 * Constants.DeviceSAS: "SAS80", "SAS87" and "SAS88" get their own strings, and any other value
	 * gets the SAS82 string.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ApplicationMgmt.setTrackerScreenName(TAG_ID);
		setContentView(R.layout.sas80_alarm_settings);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		mainContext = getApplicationContext();
		sharedPrefAlarmSets = getSharedPreferences(SHARED_PREF_ALARM_SETS,
				Context.MODE_PRIVATE);
		sharedPreferencesForAlarm = getSharedPreferences(
				"isDeviceSAS80", Context.MODE_PRIVATE);
		// Reads the alarm count from the "AlarmCount" key; it is 5 when the key is missing.
		alarmCount = sharedPrefAlarmSets.getInt("AlarmCount",5);
		displayToolbar(R.id.toolbar_sas80, com.obbetia.connect.healthmanager.core.R.color.white,
				R.id.toolbar_title, R.id.ivBack, R.color.toolbar_title_color,
				com.obbetia.connect.healthmanager.core.R.color.white,
				Constants.DeviceSAS.equalsIgnoreCase("SAS80") ? R.string.Settings_Device_SAS80
						: Constants.DeviceSAS.equalsIgnoreCase("SAS87") ? R.string.Settings_Device_SAS87
								: Constants.DeviceSAS
								.equalsIgnoreCase("SAS88") ? R.string.Settings_Device_SAS88
										: R.string.Settings_Device_SAS82, true, true, false);
		// Must come last: it needs the layout's views, mainContext for the button colours and both
		// preference objects opened above.
		initializeControls();
							
	}

	 /**
	  * One day flag per alarm and weekday, where true means the day is chosen. With the Monday to
	  * Saturday fields they form 35 flags, 7 per alarm. setAlarms writes them out as 1 or 0 in
	  * Sunday-to-Saturday order.
	  */
	 public static boolean isSunday1, isSunday2, isSunday3,
	 isSunday4, isSunday5;
	public static boolean isMonday2, isMonday3,
			isMonday4, isMonday5;
	public static boolean isTuesday2, isTuesday3, isTuesday4,
			isTuesday5;
	 public static boolean isWednesday2,
	 isWednesday3, isWednesday4, isWednesday5;
	 public static boolean isThursday2,
	 isThursday3, isThursday4, isThursday5;
	public static boolean isFriday2, isFriday3, isFriday4,
			isFriday5;
	public static boolean isSaturday2,
			isSaturday3, isSaturday4, isSaturday5;
	/**
	 * Day buttons, seven per alarm. Each shows a localized short day name from getDaysOfWeek, and
	 * setDisabledAlarm styles it from its day flag.
	 */
	private Button btn_monday_alarmtime1,
			btn_monday_alarmtime2, btn_monday_alarmtime3,
			btn_monday_alarmtime4, btn_monday_alarmtime5;
	private Button btn_tuesday_alarmtime1,
			btn_tuesday_alarmtime2, btn_tuesday_alarmtime3,
			btn_tuesday_alarmtime4, btn_tuesday_alarmtime5;
	private Button btn_wednesday_alarmtime1,
			btn_wednesday_alarmtime2, btn_wednesday_alarmtime3,
			btn_wednesday_alarmtime4, btn_wednesday_alarmtime5;
	private Button btn_thursday_alarmtime1,
			btn_thursday_alarmtime2, btn_thursday_alarmtime3,
			btn_thursday_alarmtime4, btn_thursday_alarmtime5;
	private Button btn_friday_alarmtime1,
			btn_friday_alarmtime2, btn_friday_alarmtime3,
			btn_friday_alarmtime4, btn_friday_alarmtime5;
	private Button btn_saturday_alarmtime1,
			btn_saturday_alarmtime2, btn_saturday_alarmtime3,
			btn_saturday_alarmtime4, btn_saturday_alarmtime5;
	private Button btn_sunday_alarmtime1,
			btn_sunday_alarmtime2, btn_sunday_alarmtime3,
			btn_sunday_alarmtime4, btn_sunday_alarmtime5;
	/**
	 * Tapping one of these icons switches its alarm on or off. Its image is the active or inactive
	 * drawable for that alarm number.
	 */
	private ImageView iv_Alarm5, iv_Alarm2, iv_Alarm3,
	iv_Alarm4, iv_Alarm1;
	/**
	 * Rows holding each alarm's day buttons. Their visibility is the on/off state that onClick
	 * reads: VISIBLE for an active alarm and GONE for an inactive one.
	 */
	private LinearLayout lnrDays4, lnrDays5, lnrDays1, lnrDays2,
	lnrDays3;
	/**
	 * Seven-slot arrays, one per alarm, zeroed in initializeControls. A day-button click replaces
	 * its alarm's array with one holding a single 1 at that day's position, with Sunday at index
	 * 0.
	 */
	private Integer[] weekDays1,weekDays2,weekDays3,weekDays4,weekDays5;
	 /**
	  * Active state of each alarm. It is set from the "_status" key at load time and from the day
	  * row's visibility on each icon click. setAlarms saves it as the alarm's status.
	  */
	 public static boolean isAlarm3Active,
	 isAlarm4Active, isAlarm5Active,isAlarm2Active;
	
    // Closes the screen once the device confirms the alarm settings were written
    private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
		// Matches the four set-alarm action strings, one per scanner service type. Any other
		// action delivered through the registered filters is only logged.
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			Log.d(TAG, "onReceive : " + action);
			if ("com.dalnenor.bleapi.ScannerService.sas80_setAlarm".equals(action)
					|| "com.dalnenor.bleapi.ScannerServiceSAS82.sas82_setAlarm".equals(action)
					|| "com.dalnenor.bleapi.ScannerServiceSAS87.sas87_setAlarm".equals(action)
					|| "com.dalnenor.bleapi.ScannerServiceSAS88.sas88_setalarm".equals(action)) {
				// The null check covers the case where no send task has run yet, so no dialog was
				// ever fetched.
				if (mProgressDialog != null)
					mProgressDialog.dismiss();
				// Finishing here closes the screen once the write is reported. onPause then
				// unregisters this receiver.
				finish();
			}
		}
	};
	
	// Private method to initialize all controls
	private void initializeControls() {
	
		
		// ImageButtons
		
		iv_Alarm1 = (ImageView) findViewById(R.id.iv_activeAlarm1);
		// Views are looked up by id in the sas80_alarm_settings layout set in onCreate. Each id
		// used below must exist there: findViewById would return null, and the setOnClickListener
		// and setText calls that follow would throw.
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
		
		// Device picture above the alarm list; its drawable is picked by device type further down.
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
		
		// A label click opens that alarm's time picker through onClick. A label receives clicks
		// only while it is enabled, and its enabled state follows whether the alarm is active.
		lbl_AlarmTime1.setOnClickListener(this);
		lbl_AlarmTime2.setOnClickListener(this);
		lbl_AlarmTime3.setOnClickListener(this);
		lbl_AlarmTime4.setOnClickListener(this);
		lbl_AlarmTime5.setOnClickListener(this);

		// getDaysOfWeek returns seven short day names starting at startDayOfWeek. With the default
		// Sunday start, index 0 is Sunday and index 6 is Saturday, matching the button names used
		// below. The empty list created here is replaced at once by the returned one.
		ArrayList<String> days = new ArrayList<String>();
		days = getDaysOfWeek();
		// Every alarm row gets the same seven names. In an English default locale this gives "SUN"
		// through "SAT", because getDaysOfWeek upper-cases them.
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
		
		// The icons also route to onClick, where they toggle their alarm's on/off state.
		iv_Alarm1.setOnClickListener(this);
		iv_Alarm2.setOnClickListener(this);
		iv_Alarm3.setOnClickListener(this);
		iv_Alarm4.setOnClickListener(this);
		iv_Alarm5.setOnClickListener(this);
		
		 // "SAS80" and "SAS88" get their own pictures. Every other device type, including "SAS82"
		 // and "SAS87", shows the sas82 picture.
		 if(Constants.DeviceSAS.equalsIgnoreCase("SAS80")){
	        	iv_sas80.setImageResource(R.drawable.sas80_alarmsetting);
	        } else {
	        if(Constants.DeviceSAS.equalsIgnoreCase("SAS88")){
	        	iv_sas80.setImageResource(R.drawable.devicesas88_framed);
	        }else{
	        	iv_sas80.setImageResource(R.drawable.sas82_alarmsetting);
	            }	        	
	        }
		
		editorAlarmSets = sharedPrefAlarmSets.edit();
		// Count read from the alarm-sets file; it is 0 when the key is absent.
		alarmSets = sharedPrefAlarmSets.getInt("PrefAlarmSets", 0);
		
		// Each weekDays array starts as seven zeros, one slot per weekday from Sunday.
		weekDays1 = new Integer[] { 0, 0, 0, 0, 0, 0, 0 };
		weekDays2 = new Integer[] { 0, 0, 0, 0, 0, 0, 0 };
		weekDays3 = new Integer[] { 0, 0, 0, 0, 0, 0, 0 };
		weekDays4 = new Integer[] { 0, 0, 0, 0, 0, 0, 0 };
		weekDays5 = new Integer[] { 0, 0, 0, 0, 0, 0, 0 };
		// Database helper that setAlarms later uses to load and update the stored device settings.
		// onResume recreates it if it is still null.
		settingsDataHelper = new SettingsDataHelper(getApplicationContext());
		// The alarms come from the Constants settings object that matches Constants.DeviceSAS.
		// "SAS80", "SAS82" and "SAS88" each have their own object, and any other value falls to
		// the SAS87 one. A null settings object leaves alarmForSas80 null, which leads to the
		// blank defaults below.
		ASAlarmForSAS80 alarmForSas80 = null;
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
				
		// With no stored alarms, five blank ones are built so the screen always has rows to show.
		// Each is off, set to "00:00", named by its lbl_alarmN string and given seven zero
		// weekdays. When stored alarms exist, their list is used as it is, whatever its size.
		ArrayList<ASAlarmTimeForSAS80> setAlarms = new ArrayList<ASAlarmTimeForSAS80>();
		if (alarmForSas80 != null) {
			setAlarms = alarmForSas80.getAlarms();
		} else {
			// Setting initial values for 5 alarms.
			ASAlarmTimeForSAS80 alarm1 = new ASAlarmTimeForSAS80();
			// setASAlarmDetail sets status, time and name; setWeekDays then gives each alarm a
			// fresh list, so no two alarms share one weekday list.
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
		// Indices 0 to 4 map to alarms 1 to 5, and any later index matches no branch. If the list
		// holds fewer than five alarms, the later alarms' widgets and static flags keep whatever
		// they held before this call.
		for (int i = 0; i < setAlarms.size(); i++) {
			ASAlarmTimeForSAS80 tmpAlarm = setAlarms.get(i);
			String strFormat = "hh:mm a";
			// Same pattern choice as getDate and setSharedPreferencesForAlarm: "HH:mm " with a
			// trailing space when TIME_FORMAT is "24-hours", and "hh:mm a" for any other value.
			if (Constants.TIME_FORMAT.equals("24-hours")) {
				strFormat = "HH:mm ";
			}
			SimpleDateFormat outputFormat = new SimpleDateFormat(strFormat,
					Locale.getDefault());
			// Form date symbols instance.
			DateFormatSymbols dfs = new DateFormatSymbols(Locale.getDefault());
			// set am/pm string from resource
			meridianFormat = getResources().getStringArray(R.array.time_ampm);
			// meridianFormat is reloaded from resources on every pass. This is what later gives
			// the picker callbacks the AM/PM strings they compare against and append.
			dfs.setAmPmStrings(meridianFormat);
			// set date symbols
			outputFormat.setDateFormatSymbols(dfs);
			// Each branch first stores the alarm in the preferences, then reads the keys back to
			// build the widgets. The screen therefore shows what was stored, not the alarm object
			// directly.
			if (i == 0) {
				getDate(tmpAlarm.getTime());
				// getDate turns the alarm's "HH:mm" time into a Date. For "19:05" in 12-hour mode,
				// the stored label text becomes "07:05 " followed by meridianFormat[1]. If getDate
				// returns null, the formatting throws inside setSharedPreferencesForAlarm, so the
				// time and weekday keys keep their earlier values.
				setSharedPreferencesForAlarm("1", tmpAlarm, setAlarms.get(i)
						.getWeekday(), getDate(tmpAlarm.getTime()));
				// The label is empty when the time key was never written.
				lbl_AlarmTime1.setText(sharedPreferencesForAlarm.getString("SAS80_Alarm1_time", ""));
				// Any non-zero stored value counts as a chosen day. A missing key reads as 0, so
				// that day's button shows grey.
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
								
				// The stored status drives five things: the icon, the day row's visibility, the
				// label colour, the static active flag and whether the label is clickable. All
				// five agree after loading, which matters because onClick later infers the status
				// from the row's visibility alone.
				iv_Alarm1.setImageResource(sharedPreferencesForAlarm.getBoolean("SAS80_Alarm1_status", false) ? R.drawable.active_alarm1 : R.drawable.inactive_alarm1);
				lnrDays1.setVisibility(sharedPreferencesForAlarm.getBoolean("SAS80_Alarm1_status", false) ? View.VISIBLE : View.GONE);
				lbl_AlarmTime1.setTextColor((sharedPreferencesForAlarm.getBoolean("SAS80_Alarm1_status", false)) ? getResources().getColor(R.color.blue_light) :getResources().getColor(R.color.grey_light));
				
				isAlarm1Active = sharedPreferencesForAlarm.getBoolean("SAS80_Alarm1_status", false);
				lbl_AlarmTime1.setEnabled(sharedPreferencesForAlarm.getBoolean("SAS80_Alarm1_status", false));

			} else if (i == 1) {
				setSharedPreferencesForAlarm("2", tmpAlarm, setAlarms.get(i)
						.getWeekday(), getDate(tmpAlarm.getTime()));
				lbl_AlarmTime2.setText(sharedPreferencesForAlarm.getString("SAS80_Alarm2_time", ""));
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
		
				iv_Alarm2.setImageResource(sharedPreferencesForAlarm.getBoolean("SAS80_Alarm2_status", false) ? R.drawable.active_alarm2 : R.drawable.inactive_alarm2);
				lnrDays2.setVisibility(sharedPreferencesForAlarm.getBoolean("SAS80_Alarm2_status", false) ? View.VISIBLE : View.GONE);
				lbl_AlarmTime2.setTextColor((sharedPreferencesForAlarm.getBoolean("SAS80_Alarm2_status", false)) ? getResources().getColor(R.color.blue_light) :getResources().getColor(R.color.grey_light));
				
				isAlarm2Active = sharedPreferencesForAlarm.getBoolean("SAS80_Alarm2_status", false);
				lbl_AlarmTime2.setEnabled(sharedPreferencesForAlarm.getBoolean("SAS80_Alarm2_status", false));

			} else if (i == 2) {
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

				iv_Alarm3.setImageResource(sharedPreferencesForAlarm.getBoolean("SAS80_Alarm3_status", false) ? R.drawable.active_alarm3 : R.drawable.inactive_alarm3);
				lnrDays3.setVisibility(sharedPreferencesForAlarm.getBoolean("SAS80_Alarm3_status", false) ? View.VISIBLE : View.GONE);
				lbl_AlarmTime3.setTextColor((sharedPreferencesForAlarm.getBoolean("SAS80_Alarm3_status", false)) ? getResources().getColor(R.color.blue_light) :getResources().getColor(R.color.grey_light));
				
				isAlarm3Active = sharedPreferencesForAlarm.getBoolean("SAS80_Alarm3_status", false);
				lbl_AlarmTime3.setEnabled(sharedPreferencesForAlarm.getBoolean("SAS80_Alarm3_status", false));
				
				// For alarms 3 to 5 that are on, the view scrolls toward its end after a short
				// delay, so the lower rows come into view.
				if(sharedPreferencesForAlarm.getBoolean("SAS80_Alarm3_status", false)){
					HandleScrollView(scrollView1.getScrollX(), scrollView1.getBottom());
				}
				
			} else if (i == 3) {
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

				iv_Alarm4.setImageResource(sharedPreferencesForAlarm.getBoolean("SAS80_Alarm4_status", false) ? R.drawable.active_alarm4 : R.drawable.inactive_alarm4);
				lnrDays4.setVisibility(sharedPreferencesForAlarm.getBoolean("SAS80_Alarm4_status", false) ? View.VISIBLE : View.GONE);
				lbl_AlarmTime4.setTextColor((sharedPreferencesForAlarm.getBoolean("SAS80_Alarm4_status", false)) ? getResources().getColor(R.color.blue_light) :getResources().getColor(R.color.grey_light));
				
				isAlarm4Active = sharedPreferencesForAlarm.getBoolean("SAS80_Alarm4_status", false);
				lbl_AlarmTime4.setEnabled(sharedPreferencesForAlarm.getBoolean("SAS80_Alarm4_status", false));
				
				if(sharedPreferencesForAlarm.getBoolean("SAS80_Alarm4_status", false)){					
				HandleScrollView(scrollView1.getScrollX(), scrollView1.getBottom());				
				}
				
				} else if (i == 4) {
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

				iv_Alarm5.setImageResource(sharedPreferencesForAlarm.getBoolean("SAS80_Alarm5_status", false) ? R.drawable.active_alarm5 : R.drawable.inactive_alarm5);
				lnrDays5.setVisibility(sharedPreferencesForAlarm.getBoolean("SAS80_Alarm5_status", false) ? View.VISIBLE : View.GONE);
				lbl_AlarmTime5.setTextColor((sharedPreferencesForAlarm.getBoolean("SAS80_Alarm5_status", false)) ? getResources().getColor(R.color.blue_light) :getResources().getColor(R.color.grey_light));
				isAlarm5Active = sharedPreferencesForAlarm.getBoolean("SAS80_Alarm5_status", false);
				lbl_AlarmTime5.setEnabled(sharedPreferencesForAlarm.getBoolean("SAS80_Alarm5_status", false));
				
				// Alarm 5 scrolls with x fixed at 0, while alarms 3 and 4 keep the current
				// horizontal offset.
				if(sharedPreferencesForAlarm.getBoolean("SAS80_Alarm5_status", false)){					 
					HandleScrollView(0, scrollView1.getBottom());				
					}
				}

		}
	}

    /**
     * Writes one alarm under keys "SAS80_Alarm" + alarmNumber + "_name", "_status", "_time" and
     * "_week_day1" to "_week_day7", with week_day1 taking index 0 of the weekday list. The time
     * key holds display text, for example "19:05 " in 24-hour mode for 19:05. Any exception is
     * printed and stops the remaining writes, but keys already written stay, because every put is
     * committed on its own.
     */
    private void setSharedPreferencesForAlarm(final String alarmNumber, ASAlarmTimeForSAS80 alarm, ArrayList<Integer> newAlarmsArray, Date date) {
        try {
            SimpleDateFormat simpleDateFormat;
            // The 12-hour formatter gets the resource AM/PM strings. The stored text then uses the
            // same meridian strings that the pickers compare against when they split a label.
            if (Constants.TIME_FORMAT.equals("24-hours")) {
                simpleDateFormat = new SimpleDateFormat("HH:mm ", Locale.getDefault());
            } else {
                simpleDateFormat = new SimpleDateFormat("hh:mm a", Locale.getDefault());
                DateFormatSymbols dfs = new DateFormatSymbols(Locale.getDefault());
                dfs.setAmPmStrings(getResources().getStringArray(R.array.time_ampm));
                simpleDateFormat.setDateFormatSymbols(dfs);
            }
            // Each edit().put().commit() is a separate synchronous write to the file, made here on
            // the main thread.
            sharedPreferencesForAlarm.edit().putString("SAS80_Alarm" + alarmNumber + "_name", alarm.getAlarmName()).commit();
            sharedPreferencesForAlarm.edit().putBoolean("SAS80_Alarm" + alarmNumber + "_status", alarm.isStatus()).commit();
            sharedPreferencesForAlarm.edit().putString("SAS80_Alarm" + alarmNumber + "_time", simpleDateFormat.format(date)).commit();
            // The weekday list needs at least seven entries. A shorter list throws
            // IndexOutOfBoundsException here, and the catch prints it after the earlier days were
            // saved.
            sharedPreferencesForAlarm.edit().putInt("SAS80_Alarm" + alarmNumber + "_week_day1", newAlarmsArray.get(0)).commit();
            sharedPreferencesForAlarm.edit().putInt("SAS80_Alarm" + alarmNumber + "_week_day2", newAlarmsArray.get(1)).commit();
            sharedPreferencesForAlarm.edit().putInt("SAS80_Alarm" + alarmNumber + "_week_day3", newAlarmsArray.get(2)).commit();
            sharedPreferencesForAlarm.edit().putInt("SAS80_Alarm" + alarmNumber + "_week_day4", newAlarmsArray.get(3)).commit();
            sharedPreferencesForAlarm.edit().putInt("SAS80_Alarm" + alarmNumber + "_week_day5", newAlarmsArray.get(4)).commit();
            sharedPreferencesForAlarm.edit().putInt("SAS80_Alarm" + alarmNumber + "_week_day6", newAlarmsArray.get(5)).commit();
            sharedPreferencesForAlarm.edit().putInt("SAS80_Alarm" + alarmNumber + "_week_day7", newAlarmsArray.get(6)).commit();
        } catch (Exception ex) {
            // Exceptions are only printed, so the caller goes on to read back whatever the keys
            // held before.
            ex.printStackTrace();
        }
    }

    /**
     * Puts a blank alarm into the default state used when nothing is stored: switched off, at
     * "00:00" and with the given name.
     */
    private void setASAlarmDetail(ASAlarmTimeForSAS80 alarm,String alarmName) {
        alarm.setStatus(false);
        alarm.setTime("00:00");
        alarm.setAlarmName(alarmName);
    }

    /**
     * Returns a new list of seven zeros, one per weekday from Sunday, so each blank alarm gets its
     * own list with no day chosen.
     */
    private ArrayList<Integer> setWeekDays(){
        ArrayList<Integer>newAlarmsArray1 = new ArrayList<>();
        newAlarmsArray1.add(0);
        newAlarmsArray1.add(0);
        newAlarmsArray1.add(0);
        newAlarmsArray1.add(0);
        newAlarmsArray1.add(0);
        newAlarmsArray1.add(0);
        newAlarmsArray1.add(0);
        return  newAlarmsArray1;
    }

    /**
     * Styles a day button from its flag. false gives the grey background with black text; true
     * gives the blue background with white text. Callers flip or load the flag first and then call
     * this, so the look always follows the current flag.
     */
    private void setDisabledAlarm(Button AlarmButton1, boolean check) {
        AlarmButton1.setBackgroundResource(check == false ? R.drawable.rounded_button_grey : R.drawable.rounded_button_blue);
        AlarmButton1.setTextColor(ContextCompat.getColor(mainContext,check == false ? R.color.black : com.obbetia.connect.healthmanager.core.R.color.white));
    }

    /**
     * The && pairs bind tighter than ||, so alarms are sent only when the scanner service for the
     * current device type reports a connected watch. Without that, nothing is saved or sent, and
     * the screen simply closes.
     */
    @Override
    public void onBackPressed() {
        if (ScannerService.AnalogWatchConnected && Constants.DeviceSAS.equalsIgnoreCase("SAS80") ||
                ScannerServiceSAS82.AnalogWatchConnected && Constants.DeviceSAS.equalsIgnoreCase("SAS82") ||
                ScannerServiceSAS87.AnalogWatchConnected && Constants.DeviceSAS.equalsIgnoreCase("SAS87") ||
                ScannerServiceSAS88.AnalogWatchConnected && Constants.DeviceSAS.equalsIgnoreCase("SAS88")) {
            // setAlarms runs before super.onBackPressed. executeOnExecutor calls onPreExecute on
            // this thread, so the progress dialog is shown before the activity starts finishing.
            setAlarms();
        }
        super.onBackPressed();
    }

    // Scrolls the scroll view to the given position after a short delay
    private void HandleScrollView(final int scrollX, final int scrollY) {
        // The scroll target values are read when HandleScrollView is called, not when the Runnable
        // runs. ScrollView.smoothScrollTo clamps them to the scrollable range, so passing
        // getBottom() as y scrolls as far down as the content allows.
        handler.postDelayed(new Runnable() {
            public void run() {
                scrollView1.smoothScrollTo(scrollX, scrollY);
            }
        }, 10);
    }


    // Toggles alarms and weekdays, shows or hides the day rows and opens the time pickers.
    @Override
    public void onClick(View v) {

        // Distinguishes the clicked view by id. Each case handles one icon, day button or time
        // label, and the ids of other views fall to the empty default.
        switch (v.getId()) {
        // The icon image is chosen from the row's old visibility before the row is flipped. The
        // colour, active flag and enabled state are chosen from the new visibility, so the order
        // of these statements matters. Example: a visible row gets the inactive image, becomes
        // GONE, turns the label grey, sets isAlarm1Active false and disables the label.
        case R.id.iv_activeAlarm1:
            iv_Alarm1
                    .setImageResource((lnrDays1.getVisibility() == View.VISIBLE) ? R.drawable.inactive_alarm1
                            : R.drawable.active_alarm1);
            lnrDays1.setVisibility((lnrDays1.getVisibility() == View.VISIBLE) ? View.GONE
                    : View.VISIBLE);
            lbl_AlarmTime1
                    .setTextColor((lnrDays1.getVisibility() == View.VISIBLE) ? getResources()
                            .getColor(R.color.blue_light) : getResources()
                            .getColor(R.color.grey_light));
            // The active flag is derived from visibility rather than toggled on its own, so it
            // cannot drift from what the screen shows.
            isAlarm1Active = (lnrDays1.getVisibility() == View.VISIBLE);
            // A disabled view does not deliver clicks, so the time picker for this alarm opens
            // only while the alarm is on.
            lbl_AlarmTime1.setEnabled((lnrDays1.getVisibility() == View.VISIBLE) ? true
                    : false);
            break;
        case R.id.iv_activeAlarm2:
            iv_Alarm2
                    .setImageResource((lnrDays2.getVisibility() == View.VISIBLE) ? R.drawable.inactive_alarm2
                            : R.drawable.active_alarm2);
            lnrDays2.setVisibility((lnrDays2.getVisibility() == View.VISIBLE) ? View.GONE
                    : View.VISIBLE);
            lbl_AlarmTime2
                    .setTextColor((lnrDays2.getVisibility() == View.VISIBLE) ? getResources()
                            .getColor(R.color.blue_light) : getResources()
                            .getColor(R.color.grey_light));
            isAlarm2Active = (lnrDays2.getVisibility() == View.VISIBLE);
            lbl_AlarmTime2.setEnabled((lnrDays2.getVisibility() == View.VISIBLE) ? true
                    : false);
            break;
        case R.id.iv_activeAlarm3:
            iv_Alarm3
                    .setImageResource((lnrDays3.getVisibility() == View.VISIBLE) ? R.drawable.inactive_alarm3
                            : R.drawable.active_alarm3);
            lnrDays3.setVisibility((lnrDays3.getVisibility() == View.VISIBLE) ? View.GONE
                    : View.VISIBLE);
            lbl_AlarmTime3
                    .setTextColor((lnrDays3.getVisibility() == View.VISIBLE) ? getResources()
                            .getColor(R.color.blue_light) : getResources()
                            .getColor(R.color.grey_light));
            isAlarm3Active = (lnrDays3.getVisibility() == View.VISIBLE);
            lbl_AlarmTime3.setEnabled((lnrDays3.getVisibility() == View.VISIBLE) ? true
                    : false);
            // The list scrolls down only when alarm 3 has just been switched on, bringing its
            // newly shown day row into view.
            if (lnrDays3.getVisibility() == View.VISIBLE) {
                HandleScrollView(scrollView1.getScrollX(),
                        scrollView1.getBottom());
            }
            break;
        case R.id.iv_activeAlarm4:
            iv_Alarm4
                    .setImageResource((lnrDays4.getVisibility() == View.VISIBLE) ? R.drawable.inactive_alarm4
                            : R.drawable.active_alarm4);
            lnrDays4.setVisibility((lnrDays4.getVisibility() == View.VISIBLE) ? View.GONE
                    : View.VISIBLE);
            lbl_AlarmTime4
                    .setTextColor((lnrDays4.getVisibility() == View.VISIBLE) ? getResources()
                            .getColor(R.color.blue_light) : getResources()
                            .getColor(R.color.grey_light));
            isAlarm4Active = (lnrDays4.getVisibility() == View.VISIBLE);
            lbl_AlarmTime4.setEnabled((lnrDays4.getVisibility() == View.VISIBLE) ? true
                    : false);
            if (lnrDays4.getVisibility() == View.VISIBLE) {
                HandleScrollView(scrollView1.getScrollX(),
                        scrollView1.getBottom());
            }
            break;
        case R.id.iv_activeAlarm5:
            iv_Alarm5
                    .setImageResource((lnrDays5.getVisibility() == View.VISIBLE) ? R.drawable.inactive_alarm5
                            : R.drawable.active_alarm5);
            lnrDays5.setVisibility((lnrDays5.getVisibility() == View.VISIBLE) ? View.GONE
                    : View.VISIBLE);
            lbl_AlarmTime5
                    .setTextColor((lnrDays5.getVisibility() == View.VISIBLE) ? getResources()
                            .getColor(R.color.blue_light) : getResources()
                            .getColor(R.color.grey_light));
            isAlarm5Active = (lnrDays5.getVisibility() == View.VISIBLE);
            lbl_AlarmTime5.setEnabled((lnrDays5.getVisibility() == View.VISIBLE) ? true
                    : false);
            // For alarm 5 the horizontal target is 0 rather than the current scroll offset.
            if (lnrDays5.getVisibility() == View.VISIBLE) {
                HandleScrollView(0, scrollView1.getBottom());
            }
            break;
        // Each day case flips that alarm's day flag, restyles the button from the new value, and
        // replaces the alarm's weekDays array with a single 1 at that day's index. For example,
        // Monday of alarm 1 gives {0, 1, 0, 0, 0, 0, 0}.
        case R.id.btn_monday_alarmtime1:
            isMonday1=!isMonday1;
            setDisabledAlarm(btn_monday_alarmtime1, isMonday1);
            // The replacement array marks only the day clicked last, whether that click turned the
            // day on or off.
            weekDays1 = new Integer[]{0, 1, 0, 0, 0, 0, 0};
            break;
        case R.id.btn_monday_alarmtime2:
            isMonday2=!isMonday2;
            setDisabledAlarm(btn_monday_alarmtime2, isMonday2);
            weekDays2 = new Integer[]{0, 1, 0, 0, 0, 0, 0};
            break;
        case R.id.btn_monday_alarmtime3:
            isMonday3=!isMonday3;
            setDisabledAlarm(btn_monday_alarmtime3, isMonday3);
            weekDays3 = new Integer[]{0, 1, 0, 0, 0, 0, 0};
            break;
        case R.id.btn_monday_alarmtime4:
            isMonday4=!isMonday4;
            setDisabledAlarm(btn_monday_alarmtime4, isMonday4);
            weekDays4 = new Integer[]{0, 1, 0, 0, 0, 0, 0};
            break;
        case R.id.btn_monday_alarmtime5:
            isMonday5=!isMonday5;
            setDisabledAlarm(btn_monday_alarmtime5, isMonday5);
            weekDays5 = new Integer[]{0, 1, 0, 0, 0, 0, 0};
            break;
        case R.id.btn_tuesday_alarmtime1:
            isTuesday1=!isTuesday1;
            setDisabledAlarm(btn_tuesday_alarmtime1, isTuesday1);
            weekDays1 = new Integer[]{0, 0, 1, 0, 0, 0, 0};
            break;
        case R.id.btn_tuesday_alarmtime2:
            isTuesday2=!isTuesday2;
            setDisabledAlarm(btn_tuesday_alarmtime2, isTuesday2);
            weekDays2 = new Integer[]{0, 0, 1, 0, 0, 0, 0};
            break;
        case R.id.btn_tuesday_alarmtime3:
            isTuesday3=!isTuesday3;
            setDisabledAlarm(btn_tuesday_alarmtime3, isTuesday3);
            weekDays3 = new Integer[]{0, 0, 1, 0, 0, 0, 0};
            break;
        case R.id.btn_tuesday_alarmtime4:
            isTuesday4=!isTuesday4;
            setDisabledAlarm(btn_tuesday_alarmtime4, isTuesday4);
            weekDays4 = new Integer[]{0, 0, 1, 0, 0, 0, 0};
            break;
        case R.id.btn_tuesday_alarmtime5:
            isTuesday5=!isTuesday5;
            setDisabledAlarm(btn_tuesday_alarmtime5, isTuesday5);
            weekDays5 = new Integer[]{0, 0, 1, 0, 0, 0, 0};
            break;

        case R.id.btn_wednesday_alarmtime1:
            isWednesday1=!isWednesday1;
            setDisabledAlarm(btn_wednesday_alarmtime1, isWednesday1);
            weekDays1 = new Integer[]{0, 0, 0, 1, 0, 0, 0};
            break;
        case R.id.btn_wednesday_alarmtime2:
            isWednesday2=!isWednesday2;
            setDisabledAlarm(btn_wednesday_alarmtime2, isWednesday2);
            weekDays2 = new Integer[]{0, 0, 0, 1, 0, 0, 0};
            break;
        case R.id.btn_wednesday_alarmtime3:
            isWednesday3=!isWednesday3;
            setDisabledAlarm(btn_wednesday_alarmtime3, isWednesday3);
            weekDays3 = new Integer[]{0, 0, 0, 1, 0, 0, 0};
            break;
        case R.id.btn_wednesday_alarmtime4:
            isWednesday4=!isWednesday4;
            setDisabledAlarm(btn_wednesday_alarmtime4, isWednesday4);
            weekDays4 = new Integer[]{0, 0, 0, 1, 0, 0, 0};
            break;
        case R.id.btn_wednesday_alarmtime5:
            isWednesday5=!isWednesday5;
            setDisabledAlarm(btn_wednesday_alarmtime5, isWednesday5);
            weekDays5 = new Integer[]{0, 0, 0, 1, 0, 0, 0};
            break;
        case R.id.btn_thursday_alarmtime1:
            isThursday1=!isThursday1;
            setDisabledAlarm(btn_thursday_alarmtime1, isThursday1);
            weekDays1 = new Integer[]{0, 0, 0, 0, 1, 0, 0};
            break;
        case R.id.btn_thursday_alarmtime2:
            isThursday2=!isThursday2;
            setDisabledAlarm(btn_thursday_alarmtime2, isThursday2);
            weekDays2 = new Integer[]{0, 0, 0, 0, 1, 0, 0};
            break;
        case R.id.btn_thursday_alarmtime3:
            isThursday3=!isThursday3;
            setDisabledAlarm(btn_thursday_alarmtime3, isThursday3);
            weekDays3 = new Integer[]{0, 0, 0, 0, 1, 0, 0};
            break;
        case R.id.btn_thursday_alarmtime4:
            isThursday4=!isThursday4;
            setDisabledAlarm(btn_thursday_alarmtime4, isThursday4);
            weekDays4 = new Integer[]{0, 0, 0, 0, 1, 0, 0};
            break;
        case R.id.btn_thursday_alarmtime5:
            isThursday5=!isThursday5;
            setDisabledAlarm(btn_thursday_alarmtime5, isThursday5);
            weekDays5 = new Integer[]{0, 0, 0, 0, 1, 0, 0};
            break;
        case R.id.btn_friday_alarmtime1:
            isFriday1=!isFriday1;
            setDisabledAlarm(btn_friday_alarmtime1, isFriday1);
            weekDays1 = new Integer[]{0, 0, 0, 0, 0, 1, 0};
            break;
        case R.id.btn_friday_alarmtime2:
            isFriday2=!isFriday2;
            setDisabledAlarm(btn_friday_alarmtime2, isFriday2);
            weekDays2 = new Integer[]{0, 0, 0, 0, 0, 1, 0};
            break;
        case R.id.btn_friday_alarmtime3:
            isFriday3=!isFriday3;
            setDisabledAlarm(btn_friday_alarmtime3, isFriday3);
            weekDays3 = new Integer[]{0, 0, 0, 0, 0, 1, 0};
            break;
        case R.id.btn_friday_alarmtime4:
            isFriday4=!isFriday4;
            setDisabledAlarm(btn_friday_alarmtime4, isFriday4);
            weekDays4 = new Integer[]{0, 0, 0, 0, 0, 1, 0};
            break;
        case R.id.btn_friday_alarmtime5:
            isFriday5=!isFriday5;
            setDisabledAlarm(btn_friday_alarmtime5, isFriday5);
            weekDays5 = new Integer[]{0, 0, 0, 0, 0, 1, 0};
            break;
        case R.id.btn_saturday_alarmtime1:
            isSaturday1=!isSaturday1;
            setDisabledAlarm(btn_saturday_alarmtime1, isSaturday1);
            weekDays1 = new Integer[]{0, 0, 0, 0, 0, 0, 1};
            break;
        case R.id.btn_saturday_alarmtime2:
            isSaturday2=!isSaturday2;
            setDisabledAlarm(btn_saturday_alarmtime2, isSaturday2);
            weekDays2 = new Integer[]{0, 0, 0, 0, 0, 0, 1};
            break;
        case R.id.btn_saturday_alarmtime3:
            isSaturday3=!isSaturday3;
            setDisabledAlarm(btn_saturday_alarmtime3, isSaturday3);
            weekDays3 = new Integer[]{0, 0, 0, 0, 0, 0, 1};
            break;
        case R.id.btn_saturday_alarmtime4:
            isSaturday4=!isSaturday4;
            setDisabledAlarm(btn_saturday_alarmtime4, isSaturday4);
            weekDays4 = new Integer[]{0, 0, 0, 0, 0, 0, 1};
            break;
        case R.id.btn_saturday_alarmtime5:
            isSaturday5=!isSaturday5;
            setDisabledAlarm(btn_saturday_alarmtime5, isSaturday5);
            weekDays5 = new Integer[]{0, 0, 0, 0, 0, 0, 1};
            break;
        // The Sunday cases are listed last but use index 0, the same position setAlarms gives
        // Sunday in the saved weekday list.
        case R.id.btn_sunday_alarmtime1:
            isSunday1=!isSunday1;
            setDisabledAlarm(btn_sunday_alarmtime1, isSunday1);
            weekDays1 = new Integer[]{1, 0, 0, 0, 0, 0, 0};
            break;
        case R.id.btn_sunday_alarmtime2:
            isSunday2=!isSunday2;
            setDisabledAlarm(btn_sunday_alarmtime2, isSunday2);
            weekDays2 = new Integer[]{1, 0, 0, 0, 0, 0, 0};
            break;
        case R.id.btn_sunday_alarmtime3:
            isSunday3=!isSunday3;
            setDisabledAlarm(btn_sunday_alarmtime3, isSunday3);
            weekDays3 = new Integer[]{1, 0, 0, 0, 0, 0, 0};
            break;
        case R.id.btn_sunday_alarmtime4:
            isSunday4=!isSunday4;
            setDisabledAlarm(btn_sunday_alarmtime4, isSunday4);
            weekDays4 = new Integer[]{1, 0, 0, 0, 0, 0, 0};
            break;
        case R.id.btn_sunday_alarmtime5:
            isSunday5=!isSunday5;
            setDisabledAlarm(btn_sunday_alarmtime5, isSunday5);
            weekDays5 = new Integer[]{1, 0, 0, 0, 0, 0, 0};
            break;
        // A time label click opens the picker for that alarm, and each picker writes its result
        // back into the same label.
        case R.id.lbl_AlarmTime1:
            openTimePicker1();
            break;
        case R.id.lbl_AlarmTime2:
            openTimePicker2();
            break;
        case R.id.lbl_AlarmTime3:
            openTimePicker3();
            break;
        case R.id.lbl_AlarmTime4:
            openTimePicker4();
            break;
        case R.id.lbl_AlarmTime5:
            openTimePicker5();
            break;
        default:
            break;
        }
    }

    /**
     * Builds five alarm objects from the time labels and static flags, and stores them in the
     * Constants settings object for the current device type. It then updates the saved device
     * settings and starts that device's send task. Each time is parsed from the label with the
     * display pattern and rewritten as 24-hour "HH:mm", so "07:05 PM" becomes "19:05". It runs on
     * the main thread, called from onBackPressed.
     */
    public void setAlarms() {
        Calendar cal = Calendar.getInstance();
        SimpleDateFormat sdf = null;
        // The pattern is picked by the prefix of Constants.TIME_FORMAT. "24…" gives "HH:mm ";
        // "12…" gives "hh:mm a" with the resource AM/PM strings, which also refreshes
        // meridianFormat. The labels were written under the same TIME_FORMAT, so their text fits
        // the pattern picked here.
        if (Constants.TIME_FORMAT.startsWith("24")) {
            sdf = new SimpleDateFormat("HH:mm ", Locale.getDefault());
        } else if (Constants.TIME_FORMAT.startsWith("12")) {
            sdf = new SimpleDateFormat("hh:mm a", Locale.getDefault());
            DateFormatSymbols dfs = new DateFormatSymbols(Locale.getDefault());
            String[] amPm = getResources().getStringArray(R.array.time_ampm);
            meridianFormat = amPm;
            dfs.setAmPmStrings(amPm);
            sdf.setDateFormatSymbols(dfs);
        }
        // Alarms are appended in the order 1 to 5, which the send tasks rely on when they read
        // indices 0 to 4.
        ASAlarmForSAS80 alarmForSAS80 = new ASAlarmForSAS80();
        ASAlarmTimeForSAS80 alarm1 = new ASAlarmTimeForSAS80();
        alarm1.setAlarmName(getResources().getString(R.string.lbl_alarm1));
        // The status comes from the static flag, which onClick keeps equal to the day row's
        // visibility.
        alarm1.setStatus(isAlarm1Active);
        try {
            // cal is shared by all five alarms. When a parse fails, the exception is printed and
            // cal keeps its previous value: the current time for alarm 1, or the prior alarm's
            // time after that.
            cal.setTime(sdf.parse(lbl_AlarmTime1.getText().toString()));
        } catch (ParseException e1) {
            e1.printStackTrace();
        }
        // Hour and minute are zero-padded by hand, so hour 7 and minute 5 give "07:05", and hour
        // 19 and minute 30 give "19:30".
        alarm1.setTime((cal.get(Calendar.HOUR_OF_DAY) < 10 ? "0" + cal.get(Calendar.HOUR_OF_DAY) : "" + cal.get(Calendar.HOUR_OF_DAY)) + ":" + (cal.get(Calendar.MINUTE) < 10 ? "0" + cal.get(Calendar.MINUTE) : "" + cal.get(Calendar.MINUTE)));
        ArrayList<Integer> weekdayFormat1 = new ArrayList<Integer>();
        // Weekdays are stored as 1 or 0 in Sunday-to-Saturday order, matching the week_day1 to
        // week_day7 keys that the send tasks write.
        weekdayFormat1.add(isSunday1 ? 1 : 0);
        weekdayFormat1.add(isMonday1 ? 1 : 0);
        weekdayFormat1.add(isTuesday1 ? 1 : 0);
        weekdayFormat1.add(isWednesday1 ? 1 : 0);
        weekdayFormat1.add(isThursday1 ? 1 : 0);
        weekdayFormat1.add(isFriday1 ? 1 : 0);
        weekdayFormat1.add(isSaturday1 ? 1 : 0);
        alarm1.setWeekday(weekdayFormat1);
        // The list starts with alarm 1 here; alarms 2 to 5 are appended after all five are built.
        ArrayList<ASAlarmTimeForSAS80> alarmTimesFormat = new ArrayList<ASAlarmTimeForSAS80>();
        alarmTimesFormat.add(alarm1);
        ASAlarmTimeForSAS80 alarm2 = new ASAlarmTimeForSAS80();
        alarm2.setAlarmName(getResources().getString(R.string.lbl_alarm2));
        ArrayList<Integer> weekdayFormat2 = new ArrayList<Integer>();
        weekdayFormat2.add(isSunday2 ? 1 : 0);
        weekdayFormat2.add(isMonday2 ? 1 : 0);
        weekdayFormat2.add(isTuesday2 ? 1 : 0);
        weekdayFormat2.add(isWednesday2 ? 1 : 0);
        weekdayFormat2.add(isThursday2 ? 1 : 0);
        weekdayFormat2.add(isFriday2 ? 1 : 0);
        weekdayFormat2.add(isSaturday2 ? 1 : 0);
        alarm2.setWeekday(weekdayFormat2);
        alarm2.setStatus(isAlarm2Active);
        try {
            // Label text equal to "00:00 " is handled separately. In 24-hour mode that text itself
            // is parsed; otherwise the fixed text "12:00 AM" is parsed in its place, and any other
            // label is parsed as it stands.
            if (lbl_AlarmTime2.getText().toString().equals("00:00 ")) {
                if (Constants.TIME_FORMAT.startsWith("24")) {
                    cal.setTime(sdf.parse("00:00 "));
                } else {
                    cal.setTime(sdf.parse("12:00 AM"));
                }
            } else {
                cal.setTime(sdf.parse(lbl_AlarmTime2.getText().toString()));
            }
        } catch (ParseException e1) {
            e1.printStackTrace();
        }
        alarm2.setTime((cal.get(Calendar.HOUR_OF_DAY) < 10 ? "0" + cal.get(Calendar.HOUR_OF_DAY) : "" + cal.get(Calendar.HOUR_OF_DAY)) + ":" + (cal.get(Calendar.MINUTE) < 10 ? "0" + cal.get(Calendar.MINUTE) : "" + cal.get(Calendar.MINUTE)));
        ASAlarmTimeForSAS80 alarm3 = new ASAlarmTimeForSAS80();
        alarm3.setAlarmName(getResources().getString(R.string.lbl_alarm3));
        ArrayList<Integer> weekdayFormat3 = new ArrayList<Integer>();
        weekdayFormat3.add(isSunday3 ? 1 : 0);
        weekdayFormat3.add(isMonday3 ? 1 : 0);
        weekdayFormat3.add(isTuesday3 ? 1 : 0);
        weekdayFormat3.add(isWednesday3 ? 1 : 0);
        weekdayFormat3.add(isThursday3 ? 1 : 0);
        weekdayFormat3.add(isFriday3 ? 1 : 0);
        weekdayFormat3.add(isSaturday3 ? 1 : 0);
        alarm3.setWeekday(weekdayFormat3);
        alarm3.setStatus(isAlarm3Active);
        try {
            if (lbl_AlarmTime3.getText().toString().equals("00:00 ")) {
                if (Constants.TIME_FORMAT.startsWith("24")) {
                    cal.setTime(sdf.parse("00:00 "));
                } else {
                    cal.setTime(sdf.parse("12:00 AM"));
                }
            } else {
                cal.setTime(sdf.parse(lbl_AlarmTime3.getText().toString()));
            }
        } catch (ParseException e1) {
            e1.printStackTrace();
        }
        alarm3.setTime((cal.get(Calendar.HOUR_OF_DAY) < 10 ? "0" + cal.get(Calendar.HOUR_OF_DAY) : "" + cal.get(Calendar.HOUR_OF_DAY)) + ":" + (cal.get(Calendar.MINUTE) < 10 ? "0" + cal.get(Calendar.MINUTE) : "" + cal.get(Calendar.MINUTE)));
        // Alarm 4 receives its weekdays before its name and status. The order of these setters has
        // no effect on the finished object.
        ASAlarmTimeForSAS80 alarm4 = new ASAlarmTimeForSAS80();
        ArrayList<Integer> weekdayFormat4 = new ArrayList<Integer>();
        weekdayFormat4.add(isSunday4 ? 1 : 0);
        weekdayFormat4.add(isMonday4 ? 1 : 0);
        weekdayFormat4.add(isTuesday4 ? 1 : 0);
        weekdayFormat4.add(isWednesday4 ? 1 : 0);
        weekdayFormat4.add(isThursday4 ? 1 : 0);
        weekdayFormat4.add(isFriday4 ? 1 : 0);
        weekdayFormat4.add(isSaturday4 ? 1 : 0);
        alarm4.setWeekday(weekdayFormat4);
        alarm4.setAlarmName(getResources().getString(R.string.lbl_alarm4));
        alarm4.setStatus(isAlarm4Active);
        try {
            if (lbl_AlarmTime4.getText().toString().equals("00:00 ")) {
                if (Constants.TIME_FORMAT.startsWith("24")) {
                    cal.setTime(sdf.parse("00:00 "));
                } else {
                    cal.setTime(sdf.parse("12:00 AM"));
                }
            } else {
                cal.setTime(sdf.parse(lbl_AlarmTime4.getText().toString()));
            }
        } catch (ParseException e1) {
            e1.printStackTrace();
        }
        alarm4.setTime((cal.get(Calendar.HOUR_OF_DAY) < 10 ? "0" + cal.get(Calendar.HOUR_OF_DAY) : "" + cal.get(Calendar.HOUR_OF_DAY)) + ":" + (cal.get(Calendar.MINUTE) < 10 ? "0" + cal.get(Calendar.MINUTE) : "" + cal.get(Calendar.MINUTE)));
        ASAlarmTimeForSAS80 alarm5 = new ASAlarmTimeForSAS80();
        alarm5.setAlarmName(getResources().getString(R.string.lbl_alarm5));
        ArrayList<Integer> weekdayFormat5 = new ArrayList<Integer>();
        weekdayFormat5.add(isSunday5 ? 1 : 0);
        weekdayFormat5.add(isMonday5 ? 1 : 0);
        weekdayFormat5.add(isTuesday5 ? 1 : 0);
        weekdayFormat5.add(isWednesday5 ? 1 : 0);
        weekdayFormat5.add(isThursday5 ? 1 : 0);
        weekdayFormat5.add(isFriday5 ? 1 : 0);
        weekdayFormat5.add(isSaturday5 ? 1 : 0);
        alarm5.setWeekday(weekdayFormat5);
        alarm5.setStatus(isAlarm5Active);
        try {
            if (lbl_AlarmTime5.getText().toString().equals("00:00 ")) {
                if (Constants.TIME_FORMAT.startsWith("24")) {
                    cal.setTime(sdf.parse("00:00 "));
                } else {
                    cal.setTime(sdf.parse("12:00 AM"));
                }
            } else {
                cal.setTime(sdf.parse(lbl_AlarmTime5.getText().toString()));
            }
        } catch (ParseException e1) {
            e1.printStackTrace();
        }
        alarm5.setTime((cal.get(Calendar.HOUR_OF_DAY) < 10 ? "0" + cal.get(Calendar.HOUR_OF_DAY) : "" + cal.get(Calendar.HOUR_OF_DAY)) + ":" + (cal.get(Calendar.MINUTE) < 10 ? "0" + cal.get(Calendar.MINUTE) : "" + cal.get(Calendar.MINUTE)));
        // Alarms 2 to 5 are appended only now, after alarm 1, which gives the list its fixed
        // order.
        alarmTimesFormat.add(alarm2);
        alarmTimesFormat.add(alarm3);
        alarmTimesFormat.add(alarm4);
        alarmTimesFormat.add(alarm5);
        alarmForSAS80.setAlarms(alarmTimesFormat);
        // The device branches match Constants.DeviceSAS case-insensitively. "SAS80", "SAS87" and
        // "SAS88" each have one, and any other value is treated as "SAS82". The Constants settings
        // object for the chosen type must be non-null, because setAlarmForSAS80 is called on it
        // directly.
        if (Constants.DeviceSAS.equalsIgnoreCase("SAS80")) {
            Constants.currentUserAsDeviceSettingsForSAS80.setAlarmForSAS80(alarmForSAS80);
            // Loads the stored settings for this user and device id. They are written back only
            // when the loaded id matches and the MAC address is not empty; otherwise only the
            // Constants object changes.
            ASDeviceSettings bpmDevice = settingsDataHelper.getASDeviceSettingsByUserIdAndDeviceId(Constants.USER_ID, Enumeration.HealthForYouDeviceId.SAS80.getValue());
            if (bpmDevice.getDeviceId() == Enumeration.HealthForYouDeviceId.SAS80.getValue() && !TextUtils.isEmpty(bpmDevice.getMACAddress())) {
                if (Constants.currentUserAsDeviceSettingsForSAS80.getAlarmForSAS80() != null)
                    bpmDevice.setAlarmForSAS80(Constants.currentUserAsDeviceSettingsForSAS80.getAlarmForSAS80());
                // The alarm holder just placed in Constants is copied into the loaded settings
                // before they are written back through the helper.
                settingsDataHelper.updateASDeviceSettings(bpmDevice, true);
            }
        } else if (Constants.DeviceSAS.equalsIgnoreCase("SAS87")) {
            Constants.currentUserAsDeviceSettingsForSAS87.setAlarmForSAS80(alarmForSAS80);
            ASDeviceSettings bpmDevice = settingsDataHelper.getASDeviceSettingsByUserIdAndDeviceId(Constants.USER_ID, Enumeration.HealthForYouDeviceId.SAS87.getValue());
            if (bpmDevice.getDeviceId() == Enumeration.HealthForYouDeviceId.SAS87.getValue() && !TextUtils.isEmpty(bpmDevice.getMACAddress())) {
                if (Constants.currentUserAsDeviceSettingsForSAS87.getAlarmForSAS80() != null)
                    bpmDevice.setAlarmForSAS80(Constants.currentUserAsDeviceSettingsForSAS87.getAlarmForSAS80());
                settingsDataHelper.updateASDeviceSettings(bpmDevice, true);
            }
        } else if (Constants.DeviceSAS.equalsIgnoreCase("SAS88")) {
            Constants.currentUserAsDeviceSettingsForSAS88.setAlarmForSAS80(alarmForSAS80);
            ASDeviceSettings bpmDevice = settingsDataHelper.getASDeviceSettingsByUserIdAndDeviceId(Constants.USER_ID, Enumeration.HealthForYouDeviceId.SAS88.getValue());
            if (bpmDevice.getDeviceId() == Enumeration.HealthForYouDeviceId.SAS88.getValue() && !TextUtils.isEmpty(bpmDevice.getMACAddress())) {
                if (Constants.currentUserAsDeviceSettingsForSAS88.getAlarmForSAS80() != null)
                    bpmDevice.setAlarmForSAS80(Constants.currentUserAsDeviceSettingsForSAS88.getAlarmForSAS80());
                settingsDataHelper.updateASDeviceSettings(bpmDevice, true);
            }
        } else {
            Constants.currentUserAsDeviceSettingsForSAS82.setAlarmForSAS80(alarmForSAS80);
            ASDeviceSettings bpmDevice = settingsDataHelper.getASDeviceSettingsByUserIdAndDeviceId(Constants.USER_ID, Enumeration.HealthForYouDeviceId.SAS82.getValue());
            if (bpmDevice.getDeviceId() == Enumeration.HealthForYouDeviceId.SAS82.getValue() && !TextUtils.isEmpty(bpmDevice.getMACAddress())) {
                if (Constants.currentUserAsDeviceSettingsForSAS82.getAlarmForSAS80() != null)
                    bpmDevice.setAlarmForSAS80(Constants.currentUserAsDeviceSettingsForSAS82.getAlarmForSAS80());
                settingsDataHelper.updateASDeviceSettings(bpmDevice, true);
            }
        }
        // The Constants flag is raised before the send task starts.
        Constants.isActivitySensorTargetUpdate = true;
        // THREAD_POOL_EXECUTOR runs the task alongside other AsyncTasks instead of queueing it on
        // the serial default executor. onPreExecute runs at once on this thread, and
        // doInBackground follows on a pool thread.
        if (Constants.DeviceSAS.equalsIgnoreCase("SAS80"))
            new SAS80_setAlarm().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        else if (Constants.DeviceSAS.equalsIgnoreCase("SAS87"))
            new SAS87_setAlarm().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        else if (Constants.DeviceSAS.equalsIgnoreCase("SAS88"))
            new SAS88_setAlarm().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        else
            new SAS82_setAlarm().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Splits alarm 1's label into hour, minute and meridian and passes them to the picker. In
     * 24-hour mode, "19:05 " gives "19", "05" and an empty meridian, so HourDifference is 0. The
     * label must hold a colon before a space, because both indexes feed substring and a missing
     * one makes it throw StringIndexOutOfBoundsException.
     */
    private void openTimePicker1() {
        String time = lbl_AlarmTime1.getText().toString();
        // indexOf finds the first space, which sits right after the minutes in both label formats.
        int index = time.indexOf(":");
        int index2 = time.indexOf(" ");
        mHr = time.substring(0, index);
        mMin = time.substring(index + 1, index2);
        mMeridian = time.substring(index2 + 1);
        // Any after-noon time other than 12 passes its 12-hour hour with HourDifference 12. "03:45" with
        // meridianFormat[1] gives Hour "03", Minute "45", HourDifference 12.
        if (mMeridian.equals(meridianFormat[1]) && !mHr.equals("12")) {
            mHourDifference = 12;
        } else if (mHr.equals("12") && mMeridian.equals(meridianFormat[1])) {
            mHourDifference = 0;
        } else if (mHr.equals("12") && mMeridian.equals(meridianFormat[0])) {
            mHourDifference = 0;
            int temp = Integer.parseInt(mHr) - 12;
            mHr = "" + temp;
        } else {
            mHourDifference = 0;
        }
        // Hour and Minute are passed as text and HourDifference as an int, under these three keys.
        Bundle bundle24Hour = new Bundle();
        bundle24Hour.putString("Hour", mHr);
        bundle24Hour.putString("Minute", mMin);
        bundle24Hour.putInt("HourDifference", mHourDifference);
        // The picker gets its listener and arguments before show(). Its callback runs once the
        // user confirms a time.
        TimePickerFormatCurrentTime currentTimePicker = new TimePickerFormatCurrentTime();
        currentTimePicker.setOnTimeSetListener(new OnTimeSetListener() {
            @Override
            public void onTimeSet(int hour, int minute) {
                try {
                    // The hour arrives on a 24-hour scale. Both parts are zero-padded, so hour 7
                    // and minute 5 give "07" and "05".
                    mHr = "" + hour;
                    mMin = "" + minute;
                    if (mHr.length() != 2)
                        mHr = "0" + mHr;
                    if (mMin.length() != 2)
                        mMin = "0" + mMin;
                    // 24-hour mode keeps the padded values and adds a trailing space, for example
                    // "07:05 ". This is the form the "HH:mm " pattern in setAlarms parses.
                    if (Constants.TIME_FORMAT.equals("24-hours")) {
                        lbl_AlarmTime1.setText(mHr + ":" + mMin + " ");
                    } else {
                        mMeridian = "";
                        // Converts to 12-hour text: 19 becomes 7 with meridianFormat[1], 0 becomes
                        // 12 with meridianFormat[0], 12 stays 12 with meridianFormat[1], and 1 to
                        // 11 keep their value with meridianFormat[0]. Hour and minute are padded
                        // again because the hour may have changed, so 19:05 ends as "07:05 " plus
                        // meridianFormat[1].
                        if(hour >12){
                            hour = hour - 12;
                            mMeridian = meridianFormat[1];
                        } else if(hour == 0){
                            hour = hour + 12;
                            mMeridian = meridianFormat[0];
                        }else if(hour ==12){
                            mMeridian = meridianFormat[1];
                        }else{
                            mMeridian = meridianFormat[0];
                        }
                        mHr = "" + hour;
                        mMin = "" + minute;
                        if (mHr.length() != 2)
                            mHr = "0" + mHr;
                        if (mMin.length() != 2)
                            mMin = "0" + mMin;
                        lbl_AlarmTime1.setText(mHr + ":" + mMin + " " + mMeridian);
                        // Only the icon and label colour are set here. The day row, the label's
                        // enabled state and isAlarm1Active stay as they were.
                        iv_Alarm1.setImageResource(R.drawable.active_alarm1);
                        lbl_AlarmTime1.setTextColor(getResources().getColor(R.color.blue_light));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        currentTimePicker.setArguments(bundle24Hour);
        // Shown through the platform fragment manager under the tag "timePicker".
        currentTimePicker.show(getFragmentManager(), "timePicker");
    }

	/**
	 * Same parsing and callback as openTimePicker1, applied to alarm 2's label. For "12:30 " plus
	 * the AM string, the hour becomes "0" with HourDifference 0. For "03:45 " plus the PM string,
	 * it stays "03" with HourDifference 12.
	 */
	private void openTimePicker2()
	{
		String strTime = lbl_AlarmTime2.getText().toString();
		int indexColon = strTime.indexOf(":");
		int indexSpace = strTime.indexOf(" ");
		mHr = strTime.substring(0, indexColon);
		mMin = strTime.substring(indexColon + 1, indexSpace);
		mMeridian = strTime.substring(indexSpace + 1);
		if (mMeridian.equals(meridianFormat[1]) && !mHr.equals("12")) {// PM
			mHourDifference = 12;
		} else if (mHr.equals("12") && mMeridian.equals(meridianFormat[1])) {
			mHourDifference = 0;
		} else if (mHr.equals("12") && mMeridian.equals(meridianFormat[0])) {
			mHourDifference = 0;
			// The hour is rebuilt from arithmetic, so "12" becomes "0", a single digit without
			// padding.
			mHr = (Integer.parseInt(mHr) - 12) + "";
		} else {
			mHourDifference = 0;
		}
		Bundle args  = new Bundle();
		args.putString("Hour",mHr);
		args.putString("Minute",mMin);
		args.putInt("HourDifference",mHourDifference);
		TimePickerFormatCurrentTime timePickerFormatCurrentTime = new TimePickerFormatCurrentTime();
		timePickerFormatCurrentTime.setOnTimeSetListener(new OnTimeSetListener() {

			@Override
			public void onTimeSet(int hourOfDay, int minute) {
				try {
					mHr = hourOfDay + "";
					mMin = minute + "";

					if (mHr.length() != 2) {
						mHr = "0" + mHr;
					}
					if (mMin.length() != 2) {
						mMin = "0" + mMin;
					}
					if (Constants.TIME_FORMAT
							.equals("24-hours")) {
						// In 24-hour mode this callback writes the label text and also marks the
						// icon active and the label blue.
						lbl_AlarmTime2.setText(mHr + ":" + mMin + " ");
						iv_Alarm2.setImageResource(R.drawable.active_alarm2);
						lbl_AlarmTime2.setTextColor(getResources().getColor(R.color.blue_light));

					} else {
						mMeridian = "";

						// Same 12-hour mapping as in openTimePicker1: 13 to 23 lose 12 and take
						// meridianFormat[1], and 0 becomes 12 with meridianFormat[0].
						if (hourOfDay > 12) {
							hourOfDay = hourOfDay - 12;
							mMeridian = meridianFormat[1];// PM
						} else if (hourOfDay == 0) {
							hourOfDay = hourOfDay + 12;
							mMeridian = meridianFormat[0];// AM
						} else if (hourOfDay == 12) {
							mMeridian = meridianFormat[1];// PM
						} else {
							mMeridian = meridianFormat[0];// AM
						}
						mHr = hourOfDay + "";
						mMin = minute + "";
						if (mHr.length() != 2) {
							mHr = "0" + mHr;
						}
						if (mMin.length() != 2) {
							mMin = "0" + mMin;
						}
						lbl_AlarmTime2.setText(mHr + ":" + mMin + " "
								+ mMeridian);
						iv_Alarm2.setImageResource(R.drawable.active_alarm2);
						lbl_AlarmTime2.setTextColor(getResources().getColor(R.color.blue_light));
					}

				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});
		timePickerFormatCurrentTime.setArguments(args);
		timePickerFormatCurrentTime.show(getFragmentManager(), "timePicker");
	}
	/**
	 * Picker for alarm 3, following openTimePicker2 on lbl_AlarmTime3 and iv_Alarm3. The callback
	 * writes "HH:mm " in 24-hour mode and "hh:mm" plus a meridian string otherwise, for example
	 * 13:20 becomes "01:20 " plus meridianFormat[1].
	 */
	private void openTimePicker3()
	{
		String strTime = lbl_AlarmTime3.getText().toString();
		int indexColon = strTime.indexOf(":");
		int indexSpace = strTime.indexOf(" ");
		mHr = strTime.substring(0, indexColon);
		mMin = strTime.substring(indexColon + 1, indexSpace);
		mMeridian = strTime.substring(indexSpace + 1);
		if (mMeridian.equals(meridianFormat[1]) && !mHr.equals("12")) {// PM
			mHourDifference = 12;
		} else if (mHr.equals("12") && mMeridian.equals(meridianFormat[1])) {
			mHourDifference = 0;
		} else if (mHr.equals("12") && mMeridian.equals(meridianFormat[0])) {
			mHourDifference = 0;
			mHr = (Integer.parseInt(mHr) - 12) + "";
		} else {
			mHourDifference = 0;
		}
		Bundle args  = new Bundle();
		args.putString("Hour",mHr);
		args.putString("Minute",mMin);
		args.putInt("HourDifference",mHourDifference);
		TimePickerFormatCurrentTime timePickerFormatCurrentTime = new TimePickerFormatCurrentTime();
		timePickerFormatCurrentTime.setOnTimeSetListener(new OnTimeSetListener() {

			@Override
			public void onTimeSet(int hourOfDay, int minute) {
				try {
					mHr = hourOfDay + "";
					mMin = minute + "";

					if (mHr.length() != 2) {
						mHr = "0" + mHr;
					}
					if (mMin.length() != 2) {
						mMin = "0" + mMin;
					}
					if (Constants.TIME_FORMAT
							.equals("24-hours")) {
						lbl_AlarmTime3.setText(mHr + ":" + mMin + " ");
						iv_Alarm3.setImageResource(R.drawable.active_alarm3);
						lbl_AlarmTime3.setTextColor(getResources().getColor(R.color.blue_light));

					} else {
						mMeridian = "";

						if (hourOfDay > 12) {
							hourOfDay = hourOfDay - 12;
							mMeridian = meridianFormat[1];// PM
						} else if (hourOfDay == 0) {
							hourOfDay = hourOfDay + 12;
							mMeridian = meridianFormat[0];// AM
						} else if (hourOfDay == 12) {
							mMeridian = meridianFormat[1];// PM
						} else {
							mMeridian = meridianFormat[0];// AM
						}
						mHr = hourOfDay + "";
						mMin = minute + "";
						if (mHr.length() != 2) {
							mHr = "0" + mHr;
						}
						if (mMin.length() != 2) {
							mMin = "0" + mMin;
						}
						lbl_AlarmTime3.setText(mHr + ":" + mMin + " "
								+ mMeridian);
						iv_Alarm3.setImageResource(R.drawable.active_alarm3);
						lbl_AlarmTime3.setTextColor(getResources().getColor(R.color.blue_light));
					}

				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});
		timePickerFormatCurrentTime.setArguments(args);
		timePickerFormatCurrentTime.show(getFragmentManager(), "timePicker");
	}
	/**
	 * Picker for alarm 4, the same flow on lbl_AlarmTime4 and iv_Alarm4. Since mHr, mMin and
	 * mMeridian are shared fields, opening this picker replaces whatever another picker left in
	 * them.
	 */
	private void openTimePicker4()
	{
		String strTime = lbl_AlarmTime4.getText().toString();
		int indexColon = strTime.indexOf(":");
		int indexSpace = strTime.indexOf(" ");
		mHr = strTime.substring(0, indexColon);
		mMin = strTime.substring(indexColon + 1, indexSpace);
		mMeridian = strTime.substring(indexSpace + 1);
		if (mMeridian.equals(meridianFormat[1]) && !mHr.equals("12")) {// PM
			mHourDifference = 12;
		} else if (mHr.equals("12") && mMeridian.equals(meridianFormat[1])) {
			mHourDifference = 0;
		} else if (mHr.equals("12") && mMeridian.equals(meridianFormat[0])) {
			mHourDifference = 0;
			mHr = (Integer.parseInt(mHr) - 12) + "";
		} else {
			mHourDifference = 0;
		}
		Bundle args  = new Bundle();
		args.putString("Hour",mHr);
		args.putString("Minute",mMin);
		args.putInt("HourDifference",mHourDifference);
		TimePickerFormatCurrentTime timePickerFormatCurrentTime = new TimePickerFormatCurrentTime();
		timePickerFormatCurrentTime.setOnTimeSetListener(new OnTimeSetListener() {

			@Override
			public void onTimeSet(int hourOfDay, int minute) {
				try {
					mHr = hourOfDay + "";
					mMin = minute + "";

					if (mHr.length() != 2) {
						mHr = "0" + mHr;
					}
					if (mMin.length() != 2) {
						mMin = "0" + mMin;
					}
					if (Constants.TIME_FORMAT
							.equals("24-hours")) {
						lbl_AlarmTime4.setText(mHr + ":" + mMin + " ");
						iv_Alarm4.setImageResource(R.drawable.active_alarm4);
						lbl_AlarmTime4.setTextColor(getResources().getColor(R.color.blue_light));

					} else {
						mMeridian = "";

						if (hourOfDay > 12) {
							hourOfDay = hourOfDay - 12;
							mMeridian = meridianFormat[1];// PM
						} else if (hourOfDay == 0) {
							hourOfDay = hourOfDay + 12;
							mMeridian = meridianFormat[0];// AM
						} else if (hourOfDay == 12) {
							mMeridian = meridianFormat[1];// PM
						} else {
							mMeridian = meridianFormat[0];// AM
						}
						mHr = hourOfDay + "";
						mMin = minute + "";
						if (mHr.length() != 2) {
							mHr = "0" + mHr;
						}
						if (mMin.length() != 2) {
							mMin = "0" + mMin;
						}
						lbl_AlarmTime4.setText(mHr + ":" + mMin + " "
								+ mMeridian);
						iv_Alarm4.setImageResource(R.drawable.active_alarm4);
						lbl_AlarmTime4.setTextColor(getResources().getColor(R.color.blue_light));
					}

				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});
		timePickerFormatCurrentTime.setArguments(args);
		timePickerFormatCurrentTime.show(getFragmentManager(), "timePicker");
	}
	/**
	 * Picker for alarm 5, the same flow on lbl_AlarmTime5 and iv_Alarm5. Midnight picked in
	 * 12-hour mode shows as "12:00 " plus meridianFormat[0].
	 */
	private void openTimePicker5()
	{
		String strTime = lbl_AlarmTime5.getText().toString();
		int indexColon = strTime.indexOf(":");
		int indexSpace = strTime.indexOf(" ");
		mHr = strTime.substring(0, indexColon);
		mMin = strTime.substring(indexColon + 1, indexSpace);
		mMeridian = strTime.substring(indexSpace + 1);
		if (mMeridian.equals(meridianFormat[1]) && !mHr.equals("12")) {// PM
			mHourDifference = 12;
		} else if (mHr.equals("12") && mMeridian.equals(meridianFormat[1])) {
			mHourDifference = 0;
		} else if (mHr.equals("12") && mMeridian.equals(meridianFormat[0])) {
			mHourDifference = 0;
			mHr = (Integer.parseInt(mHr) - 12) + "";
		} else {
			mHourDifference = 0;
		}
		Bundle args  = new Bundle();
		args.putString("Hour",mHr);
		args.putString("Minute",mMin);
		args.putInt("HourDifference",mHourDifference);
		TimePickerFormatCurrentTime timePickerFormatCurrentTime = new TimePickerFormatCurrentTime();
		timePickerFormatCurrentTime.setOnTimeSetListener(new OnTimeSetListener() {

			@Override
			public void onTimeSet(int hourOfDay, int minute) {
				try {
					mHr = hourOfDay + "";
					mMin = minute + "";

					if (mHr.length() != 2) {
						mHr = "0" + mHr;
					}
					if (mMin.length() != 2) {
						mMin = "0" + mMin;
					}
					if (Constants.TIME_FORMAT
							.equals("24-hours")) {
						lbl_AlarmTime5.setText(mHr + ":" + mMin + " ");
						iv_Alarm5.setImageResource(R.drawable.active_alarm5);
						lbl_AlarmTime5.setTextColor(getResources().getColor(R.color.blue_light));

					} else {
						mMeridian = "";

						if (hourOfDay > 12) {
							hourOfDay = hourOfDay - 12;
							mMeridian = meridianFormat[1];// PM
						} else if (hourOfDay == 0) {
							hourOfDay = hourOfDay + 12;
							mMeridian = meridianFormat[0];// AM
						} else if (hourOfDay == 12) {
							mMeridian = meridianFormat[1];// PM
						} else {
							mMeridian = meridianFormat[0];// AM
						}
						mHr = hourOfDay + "";
						mMin = minute + "";
						if (mHr.length() != 2) {
							mHr = "0" + mHr;
						}
						if (mMin.length() != 2) {
							mMin = "0" + mMin;
						}
						lbl_AlarmTime5.setText(mHr + ":" + mMin + " "
								+ mMeridian);
						iv_Alarm5.setImageResource(R.drawable.active_alarm5);
						lbl_AlarmTime5.setTextColor(getResources().getColor(R.color.blue_light));
					}

				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});
		timePickerFormatCurrentTime.setArguments(args);
		timePickerFormatCurrentTime.show(getFragmentManager(), "timePicker");
	}

	/**
	 * Registers the receiver on every resume, because onPause always unregisters it, and
	 * unregisterReceiver throws IllegalArgumentException for a receiver that is not registered.
	 */
	@Override
	protected void onResume()
	{
		super.onResume();
		// settingsDataHelper is normally created by initializeControls; this recreates it when it
		// is null.
		if(settingsDataHelper == null)
		{
			settingsDataHelper = new SettingsDataHelper(getApplicationContext());
		}

		// Registration comes before the possible finish below, so the unregister in the following
		// onPause still finds a registered receiver.
		BroadcastRegister();

		// When BaseActivity asks for the device-disconnect message, the screen closes right after
		// resuming.
		if (BaseActivity.requireToShowBleDeviceDisconnectMessage) 
		{
			finish();
		}
	}
	/**
	 * Marks this screen as the current one again when it returns from being stopped. onCreate
	 * reports TAG_ID through setTrackerScreenName instead.
	 */
	@Override
	protected void onRestart()
	{
		super.onRestart();
		ApplicationMgmt.currentActivityFrgTagId = TAG_ID;
	}
	/**
	 * Undoes the registration made in onResume and takes down the progress dialog if it is
	 * showing.
	 */
	@Override
	protected void onPause()
	{
		super.onPause();
		// One call removes the receiver registered with all four filters in BroadcastRegister,
		// since they were attached to the same receiver object.
		unregisterReceiver(mGattUpdateReceiver);
		if (this.mProgressDialog != null && this.mProgressDialog.isVisible()) {
    		this.mProgressDialog.dismiss();
    	}
	}
	/**
	 * Attaches the same receiver to the intent filters of all four scanner service types, so a
	 * set-alarm broadcast from whichever service is in use reaches onReceive.
	 */
	private void BroadcastRegister()
	{
		registerReceiver(mGattUpdateReceiver, ScannerService.makeGattUpdateIntentFilter());
		registerReceiver(mGattUpdateReceiver, ScannerServiceSAS82.makeGattUpdateIntentFilter());
		registerReceiver(mGattUpdateReceiver, ScannerServiceSAS87.makeGattUpdateIntentFilter());
		registerReceiver(mGattUpdateReceiver, ScannerServiceSAS88.makeGattUpdateIntentFilter());
	}

	/**
	 * TimePickerDialog callback. It formats the picked time like the openTimePickerN callbacks,
	 * but always into alarm 1's label, and in both modes marks icon 1 active and its label blue.
	 */
	@Override
	public void onTimeSet(TimePicker picker, int hourOfDay, int minute) 
	{
		try {
			mHr = hourOfDay + "";
			mMin = minute + "";

			if (mHr.length() != 2) {
				mHr = "0" + mHr;
			}
			if (mMin.length() != 2) {
				mMin = "0" + mMin;
			}
			if (Constants.TIME_FORMAT
					.equals("24-hours")) {
				lbl_AlarmTime1.setText(mHr + ":" + mMin + " ");
				iv_Alarm1.setImageResource(R.drawable.active_alarm1);
				lbl_AlarmTime1.setTextColor(getResources().getColor(R.color.blue_light));
			}
			else {
				mMeridian = "";

				// Same mapping as the other callbacks: 15 gives "03" with meridianFormat[1], and 0
				// gives "12" with meridianFormat[0].
				if (hourOfDay > 12) {
					hourOfDay = hourOfDay - 12;
					mMeridian = meridianFormat[1];// PM
				} else if (hourOfDay == 0) {
					hourOfDay = hourOfDay + 12;
					mMeridian = meridianFormat[0];// AM
				} else if (hourOfDay == 12) {
					mMeridian = meridianFormat[1];// PM
				} else {
					mMeridian = meridianFormat[0];// AM
				}
				mHr = hourOfDay + "";
				mMin = minute + "";
				if (mHr.length() != 2) {
					mHr = "0" + mHr;
				}
				if (mMin.length() != 2) {
					mMin = "0" + mMin;
				}
				lbl_AlarmTime1.setText(mHr + ":" + mMin + " "
						+ mMeridian);
				iv_Alarm1.setImageResource(R.drawable.active_alarm1);
				lbl_AlarmTime1.setTextColor(getResources().getColor(R.color.blue_light));
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	/**
	 * On24HourTimeSetListener callback. It pads hour and minute and writes them to alarm 1's label
	 * as "HH:mm", with no trailing space and no meridian. The format argument is not read.
	 */
	@Override
	public void onTimeSet(int hourOfDay, int minute, String format) 
	{
		String hour = String.valueOf(hourOfDay);
		String min = String.valueOf(minute);
		
		if(hour.length()!=2)
			hour = "0"+hour;
		if(min.length()!=2)
			min = "0"+min;
		
		// Hour 7 and minute 5 give "07:05".
		lbl_AlarmTime1.setText(hour + ":" + min);
	}

    /**
     * Returns seven upper-case short day names in the default locale, starting from
     * startDayOfWeek.
     */
    protected ArrayList<String> getDaysOfWeek() {
        ArrayList<String> daysOfWeek = new ArrayList<>();

        SimpleDateFormat getLocalFormat = new SimpleDateFormat("EEE",
                Locale.getDefault());

        // 17 Feb 2013 is a Sunday; shift it to the configured first day of the week
        DateTime shiftedDate = new DateTime(2013, 2, 17, 0, 0, 0, 0)
                .plusDays(startDayOfWeek - SUNDAY);
        // Each pass converts the date through CalendarHelper, formats it as "EEE", upper-cases it
        // and moves one day ahead. With startDayOfWeek 2, the shift is one day, so the list would
        // start with Monday's name, which then lands on the sunday buttons.
        for (int i = 0; i < 7; i++) {
            daysOfWeek
                    .add(getLocalFormat.format(
                            CalendarHelper.convertDateTimeToDate(shiftedDate))
                            .toUpperCase());
            shiftedDate = shiftedDate.plusDays(1);
        }

        return daysOfWeek;
    }

    /**
     * Turns a 24-hour "HH:mm" string into a Date by parsing it, formatting it with the display
     * pattern and parsing that text back. In an English locale, "19:05" becomes "07:05 PM" in
     * 12-hour mode and "19:05 " in 24-hour mode. Both parse back to 19:05 on 1 January 1970 in the
     * default time zone.
     */
    public Date getDate(String alarmTime) {
        Date date24 = null;

        SimpleDateFormat dfTime24hour = new SimpleDateFormat("HH:mm", Locale.getDefault());
        SimpleDateFormat dfTimeActuallFormat;

        if ((Constants.TIME_FORMAT).equals("24-hours")) {
            dfTimeActuallFormat = new SimpleDateFormat("HH:mm ", Locale.getDefault());
        } else {
            dfTimeActuallFormat = new SimpleDateFormat("hh:mm a", Locale.getDefault());
        }

        try {
            // Only hour and minute survive the round trip, and the date part stays at the epoch
            // because the patterns have no date fields.
            date24 = dfTime24hour.parse(alarmTime);
            String isoDate = dfTimeActuallFormat.format(date24);
            date24 = dfTimeActuallFormat.parse(isoDate);
        } catch (ParseException e) {
            e.printStackTrace();
            // Unparseable input, such as "7.05" with no colon, prints the error and yields null,
            // which callers must handle.
            date24 = null;
        }
        return date24;
    }

    /**
     * Sends the alarms stored in Constants for an SAS80 watch. onPreExecute shows the progress
     * dialog on the UI thread; doInBackground mirrors the five alarms into the preferences and
     * starts ScannerService with them as extras. setAlarms stores exactly five alarms before
     * starting this task, which the fixed indices 0 to 4 require. A shorter list would throw
     * IndexOutOfBoundsException on the worker thread.
     */
    private class SAS80_setAlarm extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            // The dialog is fetched from GIFHorizontalProgressDialog.getInstance() only when none
            // is held yet.
            if (mProgressDialog == null) {
                mProgressDialog = GIFHorizontalProgressDialog.getInstance();
            }
            // It is shown only when it is not already visible and while the activity is neither
            // finishing nor destroyed, so a dialog already on screen is not shown a second time.
            if (mProgressDialog != null
                    && (!mProgressDialog.isVisible())
                    && (!isFinishing())
                    && (!isDestroyed())) {
                mProgressDialog.setMessage(getResources().getString(
                        R.string.SAS80_syncronizing));
                mProgressDialog.setCancelable(false);
                mProgressDialog.show(getFragmentManager(), TAG);
            }
            Log.d("SetAlarm", "SetAlarm");
        }

        /**
         * Runs on a pool thread. It needs the SAS80 settings object, its alarm holder and that
         * holder's list to be non-null; when any is null the task does nothing and returns null.
         */
        @Override
        protected Void doInBackground(Void... params) {
            if (Constants.currentUserAsDeviceSettingsForSAS80 != null) {
                // JELLY_BEAN_MR2 is API level 18. On older systems only a log line is written.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    ASAlarmForSAS80 settings = Constants.currentUserAsDeviceSettingsForSAS80
                            .getAlarmForSAS80();

                    if (settings != null) {
                        if (settings.getAlarms() != null) {
                            // Explicit intent for ScannerService, carrying the "SAS80_setAlarm"
                            // extra set to true.
                            Intent aSAlarmSettings_Intent = new Intent(
                                    getApplicationContext(),
                                    ScannerService.class);
                            aSAlarmSettings_Intent.putExtra("SAS80_setAlarm",
                                    true);
                            // For each alarm n from 1 to 5, the intent carries three extras:
                            // sas80_setAlarm_AlarmTimen with the time text, sas80_setAlarm_Statusn
                            // with the on/off flag, and sas80_setAlarm_weekdaysn with the seven 1
                            // or 0 values. The weekday list goes through putExtra's Serializable
                            // overload.
                            aSAlarmSettings_Intent.putExtra(
                                    "sas80_setAlarm_AlarmTime1", settings
                                            .getAlarms().get(0).getTime());
                            aSAlarmSettings_Intent.putExtra(
                                    "sas80_setAlarm_Status1", settings
                                            .getAlarms().get(0).isStatus());
                            aSAlarmSettings_Intent.putExtra(
                                    "sas80_setAlarm_weekdays1", settings
                                            .getAlarms().get(0).getWeekday());
                            aSAlarmSettings_Intent.putExtra(
                                    "sas80_setAlarm_AlarmTime2", settings
                                            .getAlarms().get(1).getTime());
                            aSAlarmSettings_Intent.putExtra(
                                    "sas80_setAlarm_Status2", settings
                                            .getAlarms().get(1).isStatus());
                            aSAlarmSettings_Intent.putExtra(
                                    "sas80_setAlarm_weekdays2", settings
                                            .getAlarms().get(1).getWeekday());
                            aSAlarmSettings_Intent.putExtra(
                                    "sas80_setAlarm_AlarmTime3", settings
                                            .getAlarms().get(2).getTime());
                            aSAlarmSettings_Intent.putExtra(
                                    "sas80_setAlarm_Status3", settings
                                            .getAlarms().get(2).isStatus());
                            aSAlarmSettings_Intent.putExtra(
                                    "sas80_setAlarm_weekdays3", settings
                                            .getAlarms().get(2).getWeekday());
                            aSAlarmSettings_Intent.putExtra(
                                    "sas80_setAlarm_AlarmTime4", settings
                                            .getAlarms().get(3).getTime());
                            aSAlarmSettings_Intent.putExtra(
                                    "sas80_setAlarm_Status4", settings
                                            .getAlarms().get(3).isStatus());
                            aSAlarmSettings_Intent.putExtra(
                                    "sas80_setAlarm_weekdays4", settings
                                            .getAlarms().get(3).getWeekday());
                            aSAlarmSettings_Intent.putExtra(
                                    "sas80_setAlarm_AlarmTime5", settings
                                            .getAlarms().get(4).getTime());
                            aSAlarmSettings_Intent.putExtra(
                                    "sas80_setAlarm_Status5", settings
                                            .getAlarms().get(4).isStatus());
                            aSAlarmSettings_Intent.putExtra(
                                    "sas80_setAlarm_weekdays5", settings
                                            .getAlarms().get(4).getWeekday());

                            // This flag is written before the alarm keys, in the same
                            // "isDeviceSAS80" file, with each put committed synchronously on this
                            // worker thread.
                            sharedPreferencesForAlarm.edit().putBoolean("SAS80_isFrom_ASSettings", true).commit();

                            sharedPreferencesForAlarm.edit().putString("SAS80_Alarm1_name", settings.getAlarms().get(0).getAlarmName()).commit();
                            sharedPreferencesForAlarm.edit().putBoolean("SAS80_Alarm1_status", settings.getAlarms().get(0).isStatus()).commit();
                            // Here the time key gets the model's 24-hour text, such as "19:05",
                            // while setSharedPreferencesForAlarm stores display text under the
                            // same key. initializeControls rewrites it on the next load.
                            sharedPreferencesForAlarm.edit().putString("SAS80_Alarm1_time", settings.getAlarms().get(0).getTime()).commit();

                            sharedPreferencesForAlarm.edit().putInt("SAS80_Alarm1_week_day1", settings.getAlarms().get(0).getWeekday().get(0)).commit();
                            sharedPreferencesForAlarm.edit().putInt("SAS80_Alarm1_week_day2", settings.getAlarms().get(0).getWeekday().get(1)).commit();
                            sharedPreferencesForAlarm.edit().putInt("SAS80_Alarm1_week_day3", settings.getAlarms().get(0).getWeekday().get(2)).commit();
                            sharedPreferencesForAlarm.edit().putInt("SAS80_Alarm1_week_day4", settings.getAlarms().get(0).getWeekday().get(3)).commit();
                            sharedPreferencesForAlarm.edit().putInt("SAS80_Alarm1_week_day5", settings.getAlarms().get(0).getWeekday().get(4)).commit();
                            sharedPreferencesForAlarm.edit().putInt("SAS80_Alarm1_week_day6", settings.getAlarms().get(0).getWeekday().get(5)).commit();
                            sharedPreferencesForAlarm.edit().putInt("SAS80_Alarm1_week_day7", settings.getAlarms().get(0).getWeekday().get(6)).commit();

                            sharedPreferencesForAlarm.edit().putString("SAS80_Alarm2_name", settings.getAlarms().get(1).getAlarmName()).commit();
                            sharedPreferencesForAlarm.edit().putBoolean("SAS80_Alarm2_status", settings.getAlarms().get(1).isStatus()).commit();
                            sharedPreferencesForAlarm.edit().putString("SAS80_Alarm2_time", settings.getAlarms().get(1).getTime()).commit();

                            sharedPreferencesForAlarm.edit().putInt("SAS80_Alarm2_week_day1", settings.getAlarms().get(1).getWeekday().get(0)).commit();
                            sharedPreferencesForAlarm.edit().putInt("SAS80_Alarm2_week_day2", settings.getAlarms().get(1).getWeekday().get(1)).commit();
                            sharedPreferencesForAlarm.edit().putInt("SAS80_Alarm2_week_day3", settings.getAlarms().get(1).getWeekday().get(2)).commit();
                            sharedPreferencesForAlarm.edit().putInt("SAS80_Alarm2_week_day4", settings.getAlarms().get(1).getWeekday().get(3)).commit();
                            sharedPreferencesForAlarm.edit().putInt("SAS80_Alarm2_week_day5", settings.getAlarms().get(1).getWeekday().get(4)).commit();
                            sharedPreferencesForAlarm.edit().putInt("SAS80_Alarm2_week_day6", settings.getAlarms().get(1).getWeekday().get(5)).commit();
                            sharedPreferencesForAlarm.edit().putInt("SAS80_Alarm2_week_day7", settings.getAlarms().get(1).getWeekday().get(6)).commit();

                            sharedPreferencesForAlarm.edit().putString("SAS80_Alarm3_name", settings.getAlarms().get(2).getAlarmName()).commit();
                            sharedPreferencesForAlarm.edit().putBoolean("SAS80_Alarm3_status", settings.getAlarms().get(2).isStatus()).commit();
                            sharedPreferencesForAlarm.edit().putString("SAS80_Alarm3_time", settings.getAlarms().get(2).getTime()).commit();

                            sharedPreferencesForAlarm.edit().putInt("SAS80_Alarm3_week_day1", settings.getAlarms().get(2).getWeekday().get(0)).commit();
                            sharedPreferencesForAlarm.edit().putInt("SAS80_Alarm3_week_day2", settings.getAlarms().get(2).getWeekday().get(1)).commit();
                            sharedPreferencesForAlarm.edit().putInt("SAS80_Alarm3_week_day3", settings.getAlarms().get(2).getWeekday().get(2)).commit();
                            sharedPreferencesForAlarm.edit().putInt("SAS80_Alarm3_week_day4", settings.getAlarms().get(2).getWeekday().get(3)).commit();
                            sharedPreferencesForAlarm.edit().putInt("SAS80_Alarm3_week_day5", settings.getAlarms().get(2).getWeekday().get(4)).commit();
                            sharedPreferencesForAlarm.edit().putInt("SAS80_Alarm3_week_day6", settings.getAlarms().get(2).getWeekday().get(5)).commit();
                            sharedPreferencesForAlarm.edit().putInt("SAS80_Alarm3_week_day7", settings.getAlarms().get(2).getWeekday().get(6)).commit();

                            sharedPreferencesForAlarm.edit().putString("SAS80_Alarm4_name", settings.getAlarms().get(3).getAlarmName()).commit();
                            sharedPreferencesForAlarm.edit().putBoolean("SAS80_Alarm4_status", settings.getAlarms().get(3).isStatus()).commit();
                            sharedPreferencesForAlarm.edit().putString("SAS80_Alarm4_time", settings.getAlarms().get(3).getTime()).commit();

                            sharedPreferencesForAlarm.edit().putInt("SAS80_Alarm4_week_day1", settings.getAlarms().get(3).getWeekday().get(0)).commit();
                            sharedPreferencesForAlarm.edit().putInt("SAS80_Alarm4_week_day2", settings.getAlarms().get(3).getWeekday().get(1)).commit();
                            sharedPreferencesForAlarm.edit().putInt("SAS80_Alarm4_week_day3", settings.getAlarms().get(3).getWeekday().get(2)).commit();
                            sharedPreferencesForAlarm.edit().putInt("SAS80_Alarm4_week_day4", settings.getAlarms().get(3).getWeekday().get(3)).commit();
                            sharedPreferencesForAlarm.edit().putInt("SAS80_Alarm4_week_day5", settings.getAlarms().get(3).getWeekday().get(4)).commit();
                            sharedPreferencesForAlarm.edit().putInt("SAS80_Alarm4_week_day6", settings.getAlarms().get(3).getWeekday().get(5)).commit();
                            sharedPreferencesForAlarm.edit().putInt("SAS80_Alarm4_week_day7", settings.getAlarms().get(3).getWeekday().get(6)).commit();

                            sharedPreferencesForAlarm.edit().putString("SAS80_Alarm5_name", settings.getAlarms().get(4).getAlarmName()).commit();
                            // Alarm 5 writes its time before its status. Each is a separate
                            // commit, so the order does not change what ends up stored.
                            sharedPreferencesForAlarm.edit().putString("SAS80_Alarm5_time", settings.getAlarms().get(4).getTime()).commit();
                            sharedPreferencesForAlarm.edit().putBoolean("SAS80_Alarm5_status", settings.getAlarms().get(4).isStatus()).commit();

                            sharedPreferencesForAlarm.edit().putInt("SAS80_Alarm5_week_day1", settings.getAlarms().get(4).getWeekday().get(0)).commit();
                            sharedPreferencesForAlarm.edit().putInt("SAS80_Alarm5_week_day2", settings.getAlarms().get(4).getWeekday().get(1)).commit();
                            sharedPreferencesForAlarm.edit().putInt("SAS80_Alarm5_week_day3", settings.getAlarms().get(4).getWeekday().get(2)).commit();
                            sharedPreferencesForAlarm.edit().putInt("SAS80_Alarm5_week_day4", settings.getAlarms().get(4).getWeekday().get(3)).commit();
                            sharedPreferencesForAlarm.edit().putInt("SAS80_Alarm5_week_day5", settings.getAlarms().get(4).getWeekday().get(4)).commit();
                            sharedPreferencesForAlarm.edit().putInt("SAS80_Alarm5_week_day6", settings.getAlarms().get(4).getWeekday().get(5)).commit();
                            sharedPreferencesForAlarm.edit().putInt("SAS80_Alarm5_week_day7", settings.getAlarms().get(4).getWeekday().get(6)).commit();


                            // The service is started only after every key is committed, so the
                            // preferences already hold the alarms by the time the intent is
                            // delivered.
                            startService(aSAlarmSettings_Intent);
                        }
                    }
                } else {
                    Log.d(TAG, "Your android version is below JELLY_BEAN_MR2 : Api 18");
                }
            }
            return null;
        }
    }

    /**
     * Same steps as SAS80_setAlarm for an SAS87 watch. It reads
     * Constants.currentUserAsDeviceSettingsForSAS87, starts ScannerServiceSAS87 and uses extras
     * prefixed "sas87_setAlarm_". It relies on the same five-alarm list that setAlarms builds.
     */
    private class SAS87_setAlarm extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            if (mProgressDialog == null) {
                mProgressDialog = GIFHorizontalProgressDialog.getInstance();
            }

            // All four conditions sit in one test; the message is the SAS87 synchronizing string.
            if (mProgressDialog != null && !mProgressDialog.isVisible() && !isFinishing() && !isDestroyed()) {
                mProgressDialog.setMessage(getResources().getString(R.string.SAS87_syncronizing));
                mProgressDialog.setCancelable(false);
                mProgressDialog.show(getFragmentManager(), TAG);
            }


            Log.d("SetAlarm", "SetAlarm");
        }
        @Override
        protected Void doInBackground(Void... voids) {
            if (Constants.currentUserAsDeviceSettingsForSAS87 != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    // A null alarm holder or a null list ends the task without sending or storing
                    // anything.
                    ASAlarmForSAS80 alarmForSAS80 = Constants.currentUserAsDeviceSettingsForSAS87.getAlarmForSAS80();
                    if (alarmForSAS80 != null) {
                        if (alarmForSAS80.getAlarms() != null) {
                            // The service class decides which scanner service receives the intent;
                            // the "SAS87_setAlarm" extra is set to true.
                            Intent service = new Intent(getApplicationContext(), ScannerServiceSAS87.class);
                            service.putExtra("SAS87_setAlarm", true);

                            service.putExtra("sas87_setAlarm_AlarmTime1", alarmForSAS80.getAlarms().get(0).getTime());
                            service.putExtra("sas87_setAlarm_Status1", alarmForSAS80.getAlarms().get(0).isStatus());
                            service.putExtra("sas87_setAlarm_weekdays1", alarmForSAS80.getAlarms().get(0).getWeekday());

                            service.putExtra("sas87_setAlarm_AlarmTime2", alarmForSAS80.getAlarms().get(1).getTime());
                            service.putExtra("sas87_setAlarm_Status2", alarmForSAS80.getAlarms().get(1).isStatus());
                            service.putExtra("sas87_setAlarm_weekdays2", alarmForSAS80.getAlarms().get(1).getWeekday());

                            service.putExtra("sas87_setAlarm_AlarmTime3", alarmForSAS80.getAlarms().get(2).getTime());
                            service.putExtra("sas87_setAlarm_Status3", alarmForSAS80.getAlarms().get(2).isStatus());
                            service.putExtra("sas87_setAlarm_weekdays3", alarmForSAS80.getAlarms().get(2).getWeekday());

                            service.putExtra("sas87_setAlarm_AlarmTime4", alarmForSAS80.getAlarms().get(3).getTime());
                            service.putExtra("sas87_setAlarm_Status4", alarmForSAS80.getAlarms().get(3).isStatus());
                            service.putExtra("sas87_setAlarm_weekdays4", alarmForSAS80.getAlarms().get(3).getWeekday());

                            service.putExtra("sas87_setAlarm_AlarmTime5", alarmForSAS80.getAlarms().get(4).getTime());
                            service.putExtra("sas87_setAlarm_Status5", alarmForSAS80.getAlarms().get(4).isStatus());
                            service.putExtra("sas87_setAlarm_weekdays5", alarmForSAS80.getAlarms().get(4).getWeekday());

                            // The mirrored preference keys keep the "SAS80_" prefix even for this
                            // device, so initializeControls reads them in the same way.
                            sharedPreferencesForAlarm.edit().putBoolean("SAS80_isFrom_ASSettings", true).commit();

                            sharedPreferencesForAlarm.edit().putString("SAS80_Alarm1_name", alarmForSAS80.getAlarms().get(0).getAlarmName()).commit();
                            sharedPreferencesForAlarm.edit().putBoolean("SAS80_Alarm1_status", alarmForSAS80.getAlarms().get(0).isStatus()).commit();
                            sharedPreferencesForAlarm.edit().putString("SAS80_Alarm1_time", alarmForSAS80.getAlarms().get(0).getTime()).commit();

                            // Each weekday list must hold at least seven entries, and each must be
                            // a non-null Integer: other types throw ClassCastException, and unboxing a
                            // null throws NullPointerException.
                            sharedPreferencesForAlarm.edit().putInt("SAS80_Alarm1_week_day1", alarmForSAS80.getAlarms().get(0).getWeekday().get(0)).commit();
                            sharedPreferencesForAlarm.edit().putInt("SAS80_Alarm1_week_day2", alarmForSAS80.getAlarms().get(0).getWeekday().get(1)).commit();
                            sharedPreferencesForAlarm.edit().putInt("SAS80_Alarm1_week_day3", alarmForSAS80.getAlarms().get(0).getWeekday().get(2)).commit();
                            sharedPreferencesForAlarm.edit().putInt("SAS80_Alarm1_week_day4", alarmForSAS80.getAlarms().get(0).getWeekday().get(3)).commit();
                            sharedPreferencesForAlarm.edit().putInt("SAS80_Alarm1_week_day5", alarmForSAS80.getAlarms().get(0).getWeekday().get(4)).commit();
                            sharedPreferencesForAlarm.edit().putInt("SAS80_Alarm1_week_day6", alarmForSAS80.getAlarms().get(0).getWeekday().get(5)).commit();
                            sharedPreferencesForAlarm.edit().putInt("SAS80_Alarm1_week_day7", alarmForSAS80.getAlarms().get(0).getWeekday().get(6)).commit();

                            sharedPreferencesForAlarm.edit().putString("SAS80_Alarm2_name", alarmForSAS80.getAlarms().get(1).getAlarmName()).commit();
                            sharedPreferencesForAlarm.edit().putBoolean("SAS80_Alarm2_status", alarmForSAS80.getAlarms().get(1).isStatus()).commit();
                            sharedPreferencesForAlarm.edit().putString("SAS80_Alarm2_time", alarmForSAS80.getAlarms().get(1).getTime()).commit();

                            sharedPreferencesForAlarm.edit().putInt("SAS80_Alarm2_week_day1", alarmForSAS80.getAlarms().get(1).getWeekday().get(0)).commit();
                            sharedPreferencesForAlarm.edit().putInt("SAS80_Alarm2_week_day2", alarmForSAS80.getAlarms().get(1).getWeekday().get(1)).commit();
                            sharedPreferencesForAlarm.edit().putInt("SAS80_Alarm2_week_day3", alarmForSAS80.getAlarms().get(1).getWeekday().get(2)).commit();
                            sharedPreferencesForAlarm.edit().putInt("SAS80_Alarm2_week_day4", alarmForSAS80.getAlarms().get(1).getWeekday().get(3)).commit();
                            sharedPreferencesForAlarm.edit().putInt("SAS80_Alarm2_week_day5", alarmForSAS80.getAlarms().get(1).getWeekday().get(4)).commit();
                            sharedPreferencesForAlarm.edit().putInt("SAS80_Alarm2_week_day6", alarmForSAS80.getAlarms().get(1).getWeekday().get(5)).commit();
                            sharedPreferencesForAlarm.edit().putInt("SAS80_Alarm2_week_day7", alarmForSAS80.getAlarms().get(1).getWeekday().get(6)).commit();

                            sharedPreferencesForAlarm.edit().putString("SAS80_Alarm3_name", alarmForSAS80.getAlarms().get(2).getAlarmName()).commit();
                            sharedPreferencesForAlarm.edit().putBoolean("SAS80_Alarm3_status", alarmForSAS80.getAlarms().get(2).isStatus()).commit();
                            sharedPreferencesForAlarm.edit().putString("SAS80_Alarm3_time", alarmForSAS80.getAlarms().get(2).getTime()).commit();

                            sharedPreferencesForAlarm.edit().putInt("SAS80_Alarm3_week_day1", alarmForSAS80.getAlarms().get(2).getWeekday().get(0)).commit();
                            sharedPreferencesForAlarm.edit().putInt("SAS80_Alarm3_week_day2", alarmForSAS80.getAlarms().get(2).getWeekday().get(1)).commit();
                            sharedPreferencesForAlarm.edit().putInt("SAS80_Alarm3_week_day3", alarmForSAS80.getAlarms().get(2).getWeekday().get(2)).commit();
                            sharedPreferencesForAlarm.edit().putInt("SAS80_Alarm3_week_day4", alarmForSAS80.getAlarms().get(2).getWeekday().get(3)).commit();
                            sharedPreferencesForAlarm.edit().putInt("SAS80_Alarm3_week_day5", alarmForSAS80.getAlarms().get(2).getWeekday().get(4)).commit();
                            sharedPreferencesForAlarm.edit().putInt("SAS80_Alarm3_week_day6", alarmForSAS80.getAlarms().get(2).getWeekday().get(5)).commit();
                            sharedPreferencesForAlarm.edit().putInt("SAS80_Alarm3_week_day7", alarmForSAS80.getAlarms().get(2).getWeekday().get(6)).commit();

                            sharedPreferencesForAlarm.edit().putString("SAS80_Alarm4_name", alarmForSAS80.getAlarms().get(3).getAlarmName()).commit();
                            sharedPreferencesForAlarm.edit().putBoolean("SAS80_Alarm4_status", alarmForSAS80.getAlarms().get(3).isStatus()).commit();
                            sharedPreferencesForAlarm.edit().putString("SAS80_Alarm4_time", alarmForSAS80.getAlarms().get(3).getTime()).commit();

                            sharedPreferencesForAlarm.edit().putInt("SAS80_Alarm4_week_day1", alarmForSAS80.getAlarms().get(3).getWeekday().get(0)).commit();
                            sharedPreferencesForAlarm.edit().putInt("SAS80_Alarm4_week_day2", alarmForSAS80.getAlarms().get(3).getWeekday().get(1)).commit();
                            sharedPreferencesForAlarm.edit().putInt("SAS80_Alarm4_week_day3", alarmForSAS80.getAlarms().get(3).getWeekday().get(2)).commit();
                            sharedPreferencesForAlarm.edit().putInt("SAS80_Alarm4_week_day4", alarmForSAS80.getAlarms().get(3).getWeekday().get(3)).commit();
                            sharedPreferencesForAlarm.edit().putInt("SAS80_Alarm4_week_day5", alarmForSAS80.getAlarms().get(3).getWeekday().get(4)).commit();
                            sharedPreferencesForAlarm.edit().putInt("SAS80_Alarm4_week_day6", alarmForSAS80.getAlarms().get(3).getWeekday().get(5)).commit();
                            sharedPreferencesForAlarm.edit().putInt("SAS80_Alarm4_week_day7", alarmForSAS80.getAlarms().get(3).getWeekday().get(6)).commit();

                            sharedPreferencesForAlarm.edit().putString("SAS80_Alarm5_name", alarmForSAS80.getAlarms().get(4).getAlarmName()).commit();
                            sharedPreferencesForAlarm.edit().putString("SAS80_Alarm5_time", alarmForSAS80.getAlarms().get(4).getTime()).commit();
                            sharedPreferencesForAlarm.edit().putBoolean("SAS80_Alarm5_status", alarmForSAS80.getAlarms().get(4).isStatus()).commit();

                            sharedPreferencesForAlarm.edit().putInt("SAS80_Alarm5_week_day1", alarmForSAS80.getAlarms().get(4).getWeekday().get(0)).commit();
                            sharedPreferencesForAlarm.edit().putInt("SAS80_Alarm5_week_day2", alarmForSAS80.getAlarms().get(4).getWeekday().get(1)).commit();
                            sharedPreferencesForAlarm.edit().putInt("SAS80_Alarm5_week_day3", alarmForSAS80.getAlarms().get(4).getWeekday().get(2)).commit();
                            sharedPreferencesForAlarm.edit().putInt("SAS80_Alarm5_week_day4", alarmForSAS80.getAlarms().get(4).getWeekday().get(3)).commit();
                            sharedPreferencesForAlarm.edit().putInt("SAS80_Alarm5_week_day5", alarmForSAS80.getAlarms().get(4).getWeekday().get(4)).commit();
                            sharedPreferencesForAlarm.edit().putInt("SAS80_Alarm5_week_day6", alarmForSAS80.getAlarms().get(4).getWeekday().get(5)).commit();
                            sharedPreferencesForAlarm.edit().putInt("SAS80_Alarm5_week_day7", alarmForSAS80.getAlarms().get(4).getWeekday().get(6)).commit();


                            // Started last, after all alarm keys are committed.
                            startService(service);
                        }

                    }
                }else {
                    Log.d(TAG, "Your android version is below JELLY_BEAN_MR2 : Api 18");

                }
            }
            return null;
        }


    }

    /**
     * Saves the five configured alarms to shared preferences and starts the
     * scanner service that writes them to the device.
     */
    private class SAS88_setAlarm extends AsyncTask<Void, Void, Void> {

        /**
         * Uses the SAS88 message. The outer-instance isFinishing and isDestroyed calls are the
         * same checks the other tasks make without the qualifier.
         */
        @Override
        protected void onPreExecute() {
            if (mProgressDialog == null)
                mProgressDialog = GIFHorizontalProgressDialog.getInstance();
            if (mProgressDialog != null && !mProgressDialog.isVisible() && !SAS8xAlarmSettings.this.isFinishing() && !SAS8xAlarmSettings.this.isDestroyed()) {
                mProgressDialog.setMessage(getResources().getString(R.string.SAS88_syncronizing));
                mProgressDialog.setCancelable(false);
                mProgressDialog.show(getFragmentManager(), TAG);
            }
            Log.d("SetAlarm", "SetAlarm");
        }

        @Override
        protected Void doInBackground(Void... arg0) {

            if (Constants.currentUserAsDeviceSettingsForSAS88 != null) {
                // 18 is the numeric value of JELLY_BEAN_MR2, the same threshold the other tasks
                // use.
                if (Build.VERSION.SDK_INT >= 18) {

                    ASAlarmForSAS80 currentASAlarm = Constants.currentUserAsDeviceSettingsForSAS88.getAlarmForSAS80();

                    // Both null checks are in one condition; if either value is null, nothing is
                    // sent or stored.
                    if (currentASAlarm != null && currentASAlarm.getAlarms() != null) {

                        // Targets ScannerServiceSAS88 and uses the "sas88_setAlarm_" extra prefix,
                        // with the same three extras per alarm as the other tasks.
                        Intent sendAlarmIntent = new Intent(SAS8xAlarmSettings.this.getApplicationContext(), ScannerServiceSAS88.class);
                        sendAlarmIntent.putExtra("SAS88_setAlarm", true);

                        sendAlarmIntent.putExtra("sas88_setAlarm_AlarmTime1", currentASAlarm.getAlarms().get(0).getTime());
                        sendAlarmIntent.putExtra("sas88_setAlarm_Status1", currentASAlarm.getAlarms().get(0).isStatus());
                        sendAlarmIntent.putExtra("sas88_setAlarm_weekdays1", currentASAlarm.getAlarms().get(0).getWeekday());

                        sendAlarmIntent.putExtra("sas88_setAlarm_AlarmTime2", currentASAlarm.getAlarms().get(1).getTime());
                        sendAlarmIntent.putExtra("sas88_setAlarm_Status2", currentASAlarm.getAlarms().get(1).isStatus());
                        sendAlarmIntent.putExtra("sas88_setAlarm_weekdays2", currentASAlarm.getAlarms().get(1).getWeekday());

                        sendAlarmIntent.putExtra("sas88_setAlarm_AlarmTime3", currentASAlarm.getAlarms().get(2).getTime());
                        sendAlarmIntent.putExtra("sas88_setAlarm_Status3", currentASAlarm.getAlarms().get(2).isStatus());
                        sendAlarmIntent.putExtra("sas88_setAlarm_weekdays3", currentASAlarm.getAlarms().get(2).getWeekday());

                        sendAlarmIntent.putExtra("sas88_setAlarm_AlarmTime4", currentASAlarm.getAlarms().get(3).getTime());
                        sendAlarmIntent.putExtra("sas88_setAlarm_Status4", currentASAlarm.getAlarms().get(3).isStatus());
                        sendAlarmIntent.putExtra("sas88_setAlarm_weekdays4", currentASAlarm.getAlarms().get(3).getWeekday());

                        sendAlarmIntent.putExtra("sas88_setAlarm_AlarmTime5", currentASAlarm.getAlarms().get(4).getTime());
                        sendAlarmIntent.putExtra("sas88_setAlarm_Status5", currentASAlarm.getAlarms().get(4).isStatus());
                        sendAlarmIntent.putExtra("sas88_setAlarm_weekdays5", currentASAlarm.getAlarms().get(4).getWeekday());

                        // Preferences are written under the shared "SAS80_" keys, the ones
                        // initializeControls reads for every device type.
                        sharedPreferencesForAlarm.edit().putBoolean("SAS80_isFrom_ASSettings",true).commit();
                        sharedPreferencesForAlarm.edit().putString("SAS80_Alarm1_name",currentASAlarm.getAlarms().get(0).getAlarmName()).commit();
                        sharedPreferencesForAlarm.edit().putBoolean("SAS80_Alarm1_status",currentASAlarm.getAlarms().get(0).isStatus()).commit();
                        sharedPreferencesForAlarm.edit().putString("SAS80_Alarm1_time",currentASAlarm.getAlarms().get(0).getTime()).commit();
                        // Each weekday list must hold at least seven entries, and each entry must
                        // be an Integer, or reading it throws ClassCastException. Keys week_day1 to
                        // week_day7 take indices 0 to 6.
                        sharedPreferencesForAlarm.edit().putInt("SAS80_Alarm1_week_day1",currentASAlarm.getAlarms().get(0).getWeekday().get(0)).commit();
                        sharedPreferencesForAlarm.edit().putInt("SAS80_Alarm1_week_day2",currentASAlarm.getAlarms().get(0).getWeekday().get(1)).commit();
                        sharedPreferencesForAlarm.edit().putInt("SAS80_Alarm1_week_day3",currentASAlarm.getAlarms().get(0).getWeekday().get(2)).commit();
                        sharedPreferencesForAlarm.edit().putInt("SAS80_Alarm1_week_day4",currentASAlarm.getAlarms().get(0).getWeekday().get(3)).commit();
                        sharedPreferencesForAlarm.edit().putInt("SAS80_Alarm1_week_day5",currentASAlarm.getAlarms().get(0).getWeekday().get(4)).commit();
                        sharedPreferencesForAlarm.edit().putInt("SAS80_Alarm1_week_day6",currentASAlarm.getAlarms().get(0).getWeekday().get(5)).commit();
                        sharedPreferencesForAlarm.edit().putInt("SAS80_Alarm1_week_day7",currentASAlarm.getAlarms().get(0).getWeekday().get(6)).commit();

                        sharedPreferencesForAlarm.edit().putString("SAS80_Alarm2_name",currentASAlarm.getAlarms().get(1).getAlarmName()).commit();
                        sharedPreferencesForAlarm.edit().putBoolean("SAS80_Alarm2_status",currentASAlarm.getAlarms().get(1).isStatus()).commit();
                        sharedPreferencesForAlarm.edit().putString("SAS80_Alarm2_time",currentASAlarm.getAlarms().get(1).getTime()).commit();
                        sharedPreferencesForAlarm.edit().putInt("SAS80_Alarm2_week_day1",currentASAlarm.getAlarms().get(1).getWeekday().get(0)).commit();
                        sharedPreferencesForAlarm.edit().putInt("SAS80_Alarm2_week_day2",currentASAlarm.getAlarms().get(1).getWeekday().get(1)).commit();
                        sharedPreferencesForAlarm.edit().putInt("SAS80_Alarm2_week_day3",currentASAlarm.getAlarms().get(1).getWeekday().get(2)).commit();
                        sharedPreferencesForAlarm.edit().putInt("SAS80_Alarm2_week_day4",currentASAlarm.getAlarms().get(1).getWeekday().get(3)).commit();
                        sharedPreferencesForAlarm.edit().putInt("SAS80_Alarm2_week_day5",currentASAlarm.getAlarms().get(1).getWeekday().get(4)).commit();
                        sharedPreferencesForAlarm.edit().putInt("SAS80_Alarm2_week_day6",currentASAlarm.getAlarms().get(1).getWeekday().get(5)).commit();
                        sharedPreferencesForAlarm.edit().putInt("SAS80_Alarm2_week_day7",currentASAlarm.getAlarms().get(1).getWeekday().get(6)).commit();

                        sharedPreferencesForAlarm.edit().putString("SAS80_Alarm3_name",currentASAlarm.getAlarms().get(2).getAlarmName()).commit();
                        sharedPreferencesForAlarm.edit().putBoolean("SAS80_Alarm3_status",currentASAlarm.getAlarms().get(2).isStatus()).commit();
                        sharedPreferencesForAlarm.edit().putString("SAS80_Alarm3_time",currentASAlarm.getAlarms().get(2).getTime()).commit();
                        sharedPreferencesForAlarm.edit().putInt("SAS80_Alarm3_week_day1",currentASAlarm.getAlarms().get(2).getWeekday().get(0)).commit();
                        sharedPreferencesForAlarm.edit().putInt("SAS80_Alarm3_week_day2",currentASAlarm.getAlarms().get(2).getWeekday().get(1)).commit();
                        sharedPreferencesForAlarm.edit().putInt("SAS80_Alarm3_week_day3",currentASAlarm.getAlarms().get(2).getWeekday().get(2)).commit();
                        sharedPreferencesForAlarm.edit().putInt("SAS80_Alarm3_week_day4",currentASAlarm.getAlarms().get(2).getWeekday().get(3)).commit();
                        sharedPreferencesForAlarm.edit().putInt("SAS80_Alarm3_week_day5",currentASAlarm.getAlarms().get(2).getWeekday().get(4)).commit();
                        sharedPreferencesForAlarm.edit().putInt("SAS80_Alarm3_week_day6",currentASAlarm.getAlarms().get(2).getWeekday().get(5)).commit();
                        sharedPreferencesForAlarm.edit().putInt("SAS80_Alarm3_week_day7",currentASAlarm.getAlarms().get(2).getWeekday().get(6)).commit();

                        sharedPreferencesForAlarm.edit().putString("SAS80_Alarm4_name",currentASAlarm.getAlarms().get(3).getAlarmName()).commit();
                        sharedPreferencesForAlarm.edit().putBoolean("SAS80_Alarm4_status",currentASAlarm.getAlarms().get(3).isStatus()).commit();
                        sharedPreferencesForAlarm.edit().putString("SAS80_Alarm4_time",currentASAlarm.getAlarms().get(3).getTime()).commit();
                        sharedPreferencesForAlarm.edit().putInt("SAS80_Alarm4_week_day1",currentASAlarm.getAlarms().get(3).getWeekday().get(0)).commit();
                        sharedPreferencesForAlarm.edit().putInt("SAS80_Alarm4_week_day2",currentASAlarm.getAlarms().get(3).getWeekday().get(1)).commit();
                        sharedPreferencesForAlarm.edit().putInt("SAS80_Alarm4_week_day3",currentASAlarm.getAlarms().get(3).getWeekday().get(2)).commit();
                        sharedPreferencesForAlarm.edit().putInt("SAS80_Alarm4_week_day4",currentASAlarm.getAlarms().get(3).getWeekday().get(3)).commit();
                        sharedPreferencesForAlarm.edit().putInt("SAS80_Alarm4_week_day5",currentASAlarm.getAlarms().get(3).getWeekday().get(4)).commit();
                        sharedPreferencesForAlarm.edit().putInt("SAS80_Alarm4_week_day6",currentASAlarm.getAlarms().get(3).getWeekday().get(5)).commit();
                        sharedPreferencesForAlarm.edit().putInt("SAS80_Alarm4_week_day7",currentASAlarm.getAlarms().get(3).getWeekday().get(6)).commit();

                        sharedPreferencesForAlarm.edit().putString("SAS80_Alarm5_name",currentASAlarm.getAlarms().get(4).getAlarmName()).commit();
                        sharedPreferencesForAlarm.edit().putString("SAS80_Alarm5_time",currentASAlarm.getAlarms().get(4).getTime()).commit();
                        sharedPreferencesForAlarm.edit().putBoolean("SAS80_Alarm5_status",currentASAlarm.getAlarms().get(4).isStatus()).commit();
                        sharedPreferencesForAlarm.edit().putInt("SAS80_Alarm5_week_day1",currentASAlarm.getAlarms().get(4).getWeekday().get(0)).commit();
                        sharedPreferencesForAlarm.edit().putInt("SAS80_Alarm5_week_day2",currentASAlarm.getAlarms().get(4).getWeekday().get(1)).commit();
                        sharedPreferencesForAlarm.edit().putInt("SAS80_Alarm5_week_day3",currentASAlarm.getAlarms().get(4).getWeekday().get(2)).commit();
                        sharedPreferencesForAlarm.edit().putInt("SAS80_Alarm5_week_day4",currentASAlarm.getAlarms().get(4).getWeekday().get(3)).commit();
                        sharedPreferencesForAlarm.edit().putInt("SAS80_Alarm5_week_day5",currentASAlarm.getAlarms().get(4).getWeekday().get(4)).commit();
                        sharedPreferencesForAlarm.edit().putInt("SAS80_Alarm5_week_day6",currentASAlarm.getAlarms().get(4).getWeekday().get(5)).commit();
                        sharedPreferencesForAlarm.edit().putInt("SAS80_Alarm5_week_day7",currentASAlarm.getAlarms().get(4).getWeekday().get(6)).commit();

                        // Started after the preferences are updated, as in the other tasks.
                        startService(sendAlarmIntent);

                    }

                } else {

                    Log.d(TAG, "Your android version is below JELLY_BEAN_MR2 : Api 18");
                }
            }

            return null;
        }

    }

    // Sends the five alarms of the current user's SAS82 settings to the scanner service
    // and mirrors them in the alarm preferences.
    private class SAS82_setAlarm extends AsyncTask<Void, Void, Void> {
        protected void onPreExecute () {


                if (mProgressDialog == null)
                    mProgressDialog = GIFHorizontalProgressDialog.getInstance();

                if (mProgressDialog != null && !mProgressDialog.isVisible()) {
                    if (!isFinishing() && !isDestroyed()) {
                        mProgressDialog.setMessage(getResources().getString(R.string.SAS82_syncronizing));
                        mProgressDialog.setCancelable(false);
                        mProgressDialog.show(getFragmentManager(), TAG);
                    }
                }

            Log.d("SetAlarm", "SetAlarm");
        }

            /**
             * Also overrides doInBackground without the annotation, and follows the same steps as
             * the other tasks with ScannerServiceSAS82 and the "sas82_setAlarm_" prefix.
             */
            protected Void doInBackground (Void...params){
                ASAlarmForSAS80 alarmToWrite;

                // Returns early when the SAS82 settings object is null, before the API level
                // check.
                if (Constants.currentUserAsDeviceSettingsForSAS82 == null)
                    return null;

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    alarmToWrite = Constants.currentUserAsDeviceSettingsForSAS82.getAlarmForSAS80();

                    // The holder and its list must both be non-null, and setAlarms supplies five
                    // alarms for the fixed indices 0 to 4 below.
                    if(alarmToWrite != null && alarmToWrite.getAlarms() != null) {
                        Intent ScannerIntent = new Intent(getApplicationContext(), ScannerServiceSAS82.class);
                        ScannerIntent.putExtra("SAS82_setAlarm", true);
                        ScannerIntent.putExtra("sas82_setAlarm_AlarmTime1", alarmToWrite.getAlarms().get(0).getTime());
                        ScannerIntent.putExtra("sas82_setAlarm_Status1", alarmToWrite.getAlarms().get(0).isStatus());
                        ScannerIntent.putExtra("sas82_setAlarm_weekdays1", alarmToWrite.getAlarms().get(0).getWeekday());
                        ScannerIntent.putExtra("sas82_setAlarm_AlarmTime2", alarmToWrite.getAlarms().get(1).getTime());
                        ScannerIntent.putExtra("sas82_setAlarm_Status2", alarmToWrite.getAlarms().get(1).isStatus());
                        ScannerIntent.putExtra("sas82_setAlarm_weekdays2", alarmToWrite.getAlarms().get(1).getWeekday());
                        ScannerIntent.putExtra("sas82_setAlarm_AlarmTime3", alarmToWrite.getAlarms().get(2).getTime());
                        ScannerIntent.putExtra("sas82_setAlarm_Status3", alarmToWrite.getAlarms().get(2).isStatus());
                        ScannerIntent.putExtra("sas82_setAlarm_weekdays3", alarmToWrite.getAlarms().get(2).getWeekday());
                        ScannerIntent.putExtra("sas82_setAlarm_AlarmTime4", alarmToWrite.getAlarms().get(3).getTime());
                        ScannerIntent.putExtra("sas82_setAlarm_Status4", alarmToWrite.getAlarms().get(3).isStatus());
                        ScannerIntent.putExtra("sas82_setAlarm_weekdays4", alarmToWrite.getAlarms().get(3).getWeekday());
                        ScannerIntent.putExtra("sas82_setAlarm_AlarmTime5", alarmToWrite.getAlarms().get(4).getTime());
                        ScannerIntent.putExtra("sas82_setAlarm_Status5", alarmToWrite.getAlarms().get(4).isStatus());
                        ScannerIntent.putExtra("sas82_setAlarm_weekdays5", alarmToWrite.getAlarms().get(4).getWeekday());

                        // Written first, then each alarm's name, status, time and seven weekday
                        // keys, in alarm order.
                        sharedPreferencesForAlarm.edit().putBoolean("SAS80_isFrom_ASSettings",true).commit();

                        sharedPreferencesForAlarm.edit().putString("SAS80_Alarm1_name",alarmToWrite.getAlarms().get(0).getAlarmName()).commit();
                        sharedPreferencesForAlarm.edit().putBoolean("SAS80_Alarm1_status",alarmToWrite.getAlarms().get(0).isStatus()).commit();
                        // The time key receives the model's "HH:mm" text rather than the display
                        // form.
                        sharedPreferencesForAlarm.edit().putString("SAS80_Alarm1_time", alarmToWrite.getAlarms().get(0).getTime()).commit();
                        sharedPreferencesForAlarm.edit().putInt("SAS80_Alarm1_week_day1",alarmToWrite.getAlarms().get(0).getWeekday().get(0)).commit();
                        sharedPreferencesForAlarm.edit().putInt("SAS80_Alarm1_week_day2",alarmToWrite.getAlarms().get(0).getWeekday().get(1)).commit();
                        sharedPreferencesForAlarm.edit().putInt("SAS80_Alarm1_week_day3",alarmToWrite.getAlarms().get(0).getWeekday().get(2)).commit();
                        sharedPreferencesForAlarm.edit().putInt("SAS80_Alarm1_week_day4",alarmToWrite.getAlarms().get(0).getWeekday().get(3)).commit();
                        sharedPreferencesForAlarm.edit().putInt("SAS80_Alarm1_week_day5",alarmToWrite.getAlarms().get(0).getWeekday().get(4)).commit();
                        sharedPreferencesForAlarm.edit().putInt("SAS80_Alarm1_week_day6",alarmToWrite.getAlarms().get(0).getWeekday().get(5)).commit();
                        sharedPreferencesForAlarm.edit().putInt("SAS80_Alarm1_week_day7",alarmToWrite.getAlarms().get(0).getWeekday().get(6)).commit();

                        sharedPreferencesForAlarm.edit().putString("SAS80_Alarm2_name",alarmToWrite.getAlarms().get(1).getAlarmName()).commit();
                        sharedPreferencesForAlarm.edit().putBoolean("SAS80_Alarm2_status",alarmToWrite.getAlarms().get(1).isStatus()).commit();
                        sharedPreferencesForAlarm.edit().putString("SAS80_Alarm2_time", alarmToWrite.getAlarms().get(1).getTime()).commit();
                        sharedPreferencesForAlarm.edit().putInt("SAS80_Alarm2_week_day1",alarmToWrite.getAlarms().get(1).getWeekday().get(0)).commit();
                        sharedPreferencesForAlarm.edit().putInt("SAS80_Alarm2_week_day2",alarmToWrite.getAlarms().get(1).getWeekday().get(1)).commit();
                        sharedPreferencesForAlarm.edit().putInt("SAS80_Alarm2_week_day3",alarmToWrite.getAlarms().get(1).getWeekday().get(2)).commit();
                        sharedPreferencesForAlarm.edit().putInt("SAS80_Alarm2_week_day4",alarmToWrite.getAlarms().get(1).getWeekday().get(3)).commit();
                        sharedPreferencesForAlarm.edit().putInt("SAS80_Alarm2_week_day5",alarmToWrite.getAlarms().get(1).getWeekday().get(4)).commit();
                        sharedPreferencesForAlarm.edit().putInt("SAS80_Alarm2_week_day6",alarmToWrite.getAlarms().get(1).getWeekday().get(5)).commit();
                        sharedPreferencesForAlarm.edit().putInt("SAS80_Alarm2_week_day7",alarmToWrite.getAlarms().get(1).getWeekday().get(6)).commit();

                        sharedPreferencesForAlarm.edit().putString("SAS80_Alarm3_name",alarmToWrite.getAlarms().get(2).getAlarmName()).commit();
                        sharedPreferencesForAlarm.edit().putBoolean("SAS80_Alarm3_status",alarmToWrite.getAlarms().get(2).isStatus()).commit();
                        sharedPreferencesForAlarm.edit().putString("SAS80_Alarm3_time", alarmToWrite.getAlarms().get(2).getTime()).commit();
                        sharedPreferencesForAlarm.edit().putInt("SAS80_Alarm3_week_day1",alarmToWrite.getAlarms().get(2).getWeekday().get(0)).commit();
                        sharedPreferencesForAlarm.edit().putInt("SAS80_Alarm3_week_day2",alarmToWrite.getAlarms().get(2).getWeekday().get(1)).commit();
                        sharedPreferencesForAlarm.edit().putInt("SAS80_Alarm3_week_day3",alarmToWrite.getAlarms().get(2).getWeekday().get(2)).commit();
                        sharedPreferencesForAlarm.edit().putInt("SAS80_Alarm3_week_day4",alarmToWrite.getAlarms().get(2).getWeekday().get(3)).commit();
                        sharedPreferencesForAlarm.edit().putInt("SAS80_Alarm3_week_day5",alarmToWrite.getAlarms().get(2).getWeekday().get(4)).commit();
                        sharedPreferencesForAlarm.edit().putInt("SAS80_Alarm3_week_day6",alarmToWrite.getAlarms().get(2).getWeekday().get(5)).commit();
                        sharedPreferencesForAlarm.edit().putInt("SAS80_Alarm3_week_day7",alarmToWrite.getAlarms().get(2).getWeekday().get(6)).commit();

                        sharedPreferencesForAlarm.edit().putString("SAS80_Alarm4_name",alarmToWrite.getAlarms().get(3).getAlarmName()).commit();
                        sharedPreferencesForAlarm.edit().putBoolean("SAS80_Alarm4_status",alarmToWrite.getAlarms().get(3).isStatus()).commit();
                        sharedPreferencesForAlarm.edit().putString("SAS80_Alarm4_time", alarmToWrite.getAlarms().get(3).getTime()).commit();
                        sharedPreferencesForAlarm.edit().putInt("SAS80_Alarm4_week_day1",alarmToWrite.getAlarms().get(3).getWeekday().get(0)).commit();
                        sharedPreferencesForAlarm.edit().putInt("SAS80_Alarm4_week_day2",alarmToWrite.getAlarms().get(3).getWeekday().get(1)).commit();
                        sharedPreferencesForAlarm.edit().putInt("SAS80_Alarm4_week_day3",alarmToWrite.getAlarms().get(3).getWeekday().get(2)).commit();
                        sharedPreferencesForAlarm.edit().putInt("SAS80_Alarm4_week_day4",alarmToWrite.getAlarms().get(3).getWeekday().get(3)).commit();
                        sharedPreferencesForAlarm.edit().putInt("SAS80_Alarm4_week_day5",alarmToWrite.getAlarms().get(3).getWeekday().get(4)).commit();
                        sharedPreferencesForAlarm.edit().putInt("SAS80_Alarm4_week_day6",alarmToWrite.getAlarms().get(3).getWeekday().get(5)).commit();
                        sharedPreferencesForAlarm.edit().putInt("SAS80_Alarm4_week_day7",alarmToWrite.getAlarms().get(3).getWeekday().get(6)).commit();

                        sharedPreferencesForAlarm.edit().putString("SAS80_Alarm5_name",alarmToWrite.getAlarms().get(4).getAlarmName()).commit();
                        sharedPreferencesForAlarm.edit().putString("SAS80_Alarm5_time", alarmToWrite.getAlarms().get(4).getTime()).commit();
                        sharedPreferencesForAlarm.edit().putBoolean("SAS80_Alarm5_status",alarmToWrite.getAlarms().get(4).isStatus()).commit();
                        sharedPreferencesForAlarm.edit().putInt("SAS80_Alarm5_week_day1",alarmToWrite.getAlarms().get(4).getWeekday().get(0)).commit();
                        sharedPreferencesForAlarm.edit().putInt("SAS80_Alarm5_week_day2",alarmToWrite.getAlarms().get(4).getWeekday().get(1)).commit();
                        sharedPreferencesForAlarm.edit().putInt("SAS80_Alarm5_week_day3",alarmToWrite.getAlarms().get(4).getWeekday().get(2)).commit();
                        sharedPreferencesForAlarm.edit().putInt("SAS80_Alarm5_week_day4",alarmToWrite.getAlarms().get(4).getWeekday().get(3)).commit();
                        sharedPreferencesForAlarm.edit().putInt("SAS80_Alarm5_week_day5",alarmToWrite.getAlarms().get(4).getWeekday().get(4)).commit();
                        sharedPreferencesForAlarm.edit().putInt("SAS80_Alarm5_week_day6",alarmToWrite.getAlarms().get(4).getWeekday().get(5)).commit();
                        sharedPreferencesForAlarm.edit().putInt("SAS80_Alarm5_week_day7",alarmToWrite.getAlarms().get(4).getWeekday().get(6)).commit();

                        // The intent goes to ScannerServiceSAS82 once every preference write has
                        // been committed.
                        startService(ScannerIntent);
                    }
                } else {
                    Log.d(TAG, "Your android version is below JELLY_BEAN_MR2 : Api 18");
                }

                return null;
            }
    }

}
