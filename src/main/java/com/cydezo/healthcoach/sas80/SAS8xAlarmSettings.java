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

/*
 * Alarm settings screen for SAS8x devices: holds the day and alarm state flags,
 * the alarm time buttons and views, and sets up the screen from the stored
 * preferences.
 */
public class SAS8xAlarmSettings extends BaseActivity implements
		View.OnClickListener, On24HourTimeSetListener,
		TimePickerDialog.OnTimeSetListener {
	
	private Context mainContext;
	protected int startDayOfWeek = SUNDAY;
	private String TAG = SAS8xAlarmSettings.class.getSimpleName();
	/**
	 * Static fields are set before any instance exists, so startDayOfWeek above always starts at
	 * 1.
	 */
	public static int SUNDAY = 1;
	private String mHr, mMin, mMeridian;
	private int alarmSets = 1,alarmCount = 5, mHourDifference = 0;
	public static final String PREF_ALARM_SETS = "PrefAlarmSets",SHARED_PREF_ALARM_SETS = "SharedAlarmSets";
	/**
	 * One above the display settings screen's id; passed to the tracker in onCreate.
	 */
	public static final int TAG_ID = SAS8xDisplaySettings.TAG_ID + 1;
	private SharedPreferences sharedPrefAlarmSets,sharedPreferencesForAlarm = null;
	/**
	 * These flags are static, so they outlive this screen and are shared by every instance of it.
	 */
	public static boolean isAlarm1Active = false,
			isMonday1 = false, isTuesday1 = false, isWednesday1 = false,
			isThursday1 = false, isFriday1 = false, isSaturday1 = false;
	private SharedPreferences.Editor editorAlarmSets;
	private SettingsDataHelper settingsDataHelper=null;
	private GIFHorizontalProgressDialog mProgressDialog = null;
	private ImageView iv_sas80;
	TextView lbl_AlarmTime1,
	lbl_AlarmTime2, lbl_AlarmTime3, lbl_AlarmTime4,
	lbl_AlarmTime5;
	private ScrollView scrollView1;
	/**
	 * The no-argument Handler binds to the looper of the thread that builds the activity, which is
	 * the main thread.
	 */
	private Handler handler = new Handler();
	private String[] meridianFormat;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ApplicationMgmt.setTrackerScreenName(TAG_ID);
		setContentView(R.layout.sas80_alarm_settings);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// Application context, so holding it does not tie up this activity once it finishes.
		mainContext = getApplicationContext();
		sharedPrefAlarmSets = getSharedPreferences(SHARED_PREF_ALARM_SETS,
				Context.MODE_PRIVATE);
		sharedPreferencesForAlarm = getSharedPreferences(
				"isDeviceSAS80", Context.MODE_PRIVATE);
		// Replaces the field default; an unset "AlarmCount" still gives 5.
		alarmCount = sharedPrefAlarmSets.getInt("AlarmCount",5);
		// The device name is matched ignoring case; any value other than SAS80, SAS87 or SAS88
		// gets the SAS82 title.
		displayToolbar(R.id.toolbar_sas80, com.obbetia.connect.healthmanager.core.R.color.white,
				R.id.toolbar_title, R.id.ivBack, R.color.toolbar_title_color,
				com.obbetia.connect.healthmanager.core.R.color.white,
				Constants.DeviceSAS.equalsIgnoreCase("SAS80") ? R.string.Settings_Device_SAS80
						: Constants.DeviceSAS.equalsIgnoreCase("SAS87") ? R.string.Settings_Device_SAS87
								: Constants.DeviceSAS
								.equalsIgnoreCase("SAS88") ? R.string.Settings_Device_SAS88
										: R.string.Settings_Device_SAS82, true, true, false);
		initializeControls();
							
	}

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
	private ImageView iv_Alarm5, iv_Alarm2, iv_Alarm3,
	iv_Alarm4, iv_Alarm1;
	private LinearLayout lnrDays4, lnrDays5, lnrDays1, lnrDays2,
	lnrDays3;
	private Integer[] weekDays1,weekDays2,weekDays3,weekDays4,weekDays5;
	 public static boolean isAlarm3Active,
	 isAlarm4Active, isAlarm5Active,isAlarm2Active;
	
    // Closes the screen once the device confirms the alarm settings were written
    private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			Log.d(TAG, "onReceive : " + action);
			// equals is case-sensitive, so each action must match the sent string exactly,
			// including the lowercase "setalarm" for SAS88.
			if ("com.dalnenor.bleapi.ScannerService.sas80_setAlarm".equals(action)
					|| "com.dalnenor.bleapi.ScannerServiceSAS82.sas82_setAlarm".equals(action)
					|| "com.dalnenor.bleapi.ScannerServiceSAS87.sas87_setAlarm".equals(action)
					|| "com.dalnenor.bleapi.ScannerServiceSAS88.sas88_setalarm".equals(action)) {
				// The dialog may never have been created, hence the null check.
				if (mProgressDialog != null)
					mProgressDialog.dismiss();
				// Any of the four actions closes the screen, whether or not a dialog was shown.
				finish();
			}
		}
	};

}
