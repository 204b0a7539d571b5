/*
 * Collects a registering user's first and last name, then either passes them to the
 * personal-details screen or, when Constants.IS_CLOUD is set, creates the account on a web service
 * and rewrites the local database with the reply. In cloud mode onClick opens a terms dialog whose
 * sign-up button runs UpdateGuestUserTask. Its background step builds the request from local
 * tables through the table readers, which also copy each row into static Constants fields. The
 * reply is parsed into newUserDetails, which the *CV and getCurrent* builders read, so they work
 * only after parsing. Each database helper pairs its own openDatabase with closeDatabase.
 */
package com.cydezo.healthcoach.registration;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.obbetia.connect.healthmanager.core.json.ActivitySensorSettings;
import com.obbetia.connect.healthmanager.core.json.PostCreateNewUserDetails;
import com.obbetia.connect.healthmanager.core.json.UserProfilePicture;
import com.obbetia.connect.healthmanager.core.json.WaterSettings;
import com.obbetia.connect.healthmanager.core.json.WeightSettings;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.core.webservices.PostCreateNewUserService;
import com.obbetia.connect.healthmanager.data.datahelper.CommonDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.SettingsDataHelper;
import com.google.gson.Gson;
import com.gardedex.connect.HealthForYou.R;
import com.gardedex.connect.HealthForYou.logger.Logger;
import com.gardedex.connect.HealthForYou.logger.LoggerFactory;
import com.gardedex.connect.HealthForYou.logger.dbmanager.DatabaseManager;
import com.cydezo.TabbedActivity;
import com.cydezo.healthcoach.application.ApplicationMgmt;
import com.cydezo.healthcoach.settings.Synchronization;
import com.cydezo.util.BaseActivity;
import com.cydezo.util.GIFHorizontalProgressDialog;
import com.cydezo.util.HFYSecurePreferences;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

/**
 * Implements View.OnClickListener itself, so one onClick handles both the next and previous
 * buttons registered in onCreate. The dialog buttons use their own anonymous listeners instead.
 */
public class NameInfoScreen extends BaseActivity implements View.OnClickListener {
	/**
	 * Used both as the log tag and as the fragment tag when the progress dialog is shown.
	 */
	private static final String TAG = "NameInfoScreen";
	private final Logger log = LoggerFactory.getLogger(NameInfoScreen.class);

	/**
	 * Intent that started this screen. Its EmailID, Password and isSubscribedForNewsLetters extras
	 * are forwarded to whichever screen comes next and also go into the sign-up request. Its
	 * FirstName and LastName extras prefill the fields.
	 */
	private Intent userInfoIntent;
	/**
	 * alertDialog holds the latest error dialog so its OK listener can dismiss it. alertBtnDialog
	 * holds the terms-of-use dialog so its buttons and dismiss listener can close or reshow it.
	 */
	private AlertDialog alertDialog, alertBtnDialog;
	/**
	 * Set by callNewUserWebService to the raw reply text. The background task keeps its own local
	 * variable of the same name and parses that one.
	 */
	private String webResponse;
	/**
	 * Server reply parsed by Gson in the background task and null until then. The *CV and
	 * getCurrent* builders dereference it, so they may only run after the parse.
	 */
	private PostCreateNewUserDetails newUserDetails;
	/**
	 * Set when the user opens the terms or privacy page from the dialog, so that the dismiss
	 * listener shows the dialog once more; it is cleared right after.
	 */
	private boolean isTermsOfUserClicked = false;
	private EditText etFirstName = null, etLastName = null;
	private Button btnNameInfoNext = null, btnNameInfoPrev = null,
			btnTermsConditions = null, btnDataPrivacyPolicies = null,
			btnCancel = null, btnSignUp = null;
	/**
	 * Created in onCreate. The background task uses commonDataHelper to save the profile picture
	 * and settingsDataHelper to save the activity, weight and water settings.
	 */
	private CommonDataHelper commonDataHelper;
	/**
	 * Fetched lazily from the GIFHorizontalProgressDialog singleton in onPreExecute and reused if
	 * the task runs again.
	 */
	private GIFHorizontalProgressDialog progressDialog = null;
	private SettingsDataHelper settingsDataHelper = null;

	/**
	 * Binds the two name fields and the next/previous buttons, creates the data helpers the
	 * background task needs, and copies any names carried in the launching intent into the fields.
	 * The dialog buttons are not bound here because they live in a layout that is inflated only
	 * when the terms dialog opens.
	 */
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_name_info_screen);

		userInfoIntent = getIntent();

		etFirstName = (EditText) findViewById(R.id.edFirstName);
		etLastName = (EditText) findViewById(R.id.edLastName);
		btnNameInfoNext = (Button) findViewById(R.id.btn_name_info_next);
		btnNameInfoPrev = (Button) findViewById(R.id.btn_name_info_prev);
		btnNameInfoNext.setOnClickListener(this);
		btnNameInfoPrev.setOnClickListener(this);

		settingsDataHelper = new SettingsDataHelper(this);

		/** Create DataHelper Instance */
		commonDataHelper = new CommonDataHelper(this);
		checkForDetails();

	}

	/**
	 * Reads the user's Settings row into the static format, language and week fields of Constants
	 * and returns those fields as a map for the sign-up request. The map is filled from Constants,
	 * not from the cursor, so when the user has no row it carries whatever those fields already
	 * held.
	 */
	private Map<Object, Object> getSystemSettings() {
		Map<Object, Object> systemSettingsMap = new HashMap<>();
		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
		Cursor cursor = db.query("Settings", null,
				"UserId=" + Constants.USER_ID,
				null, null, null, null);
		// With a nonzero count, moveToFirst lands on the first row, so only that row is read and
		// any further rows for the same UserId are ignored.
		if (cursor.getCount() != 0) {
			cursor.moveToFirst();
			if (!cursor.isAfterLast()) {
				Constants.DATE_FORMAT = cursor
						.getString(cursor
								.getColumnIndex("DateFormat"));
				Constants.TIME_FORMAT = cursor
						.getString(cursor
								.getColumnIndex("TimeFormat"));
				Constants.METRIC_FORMAT = cursor
						.getString(cursor
								.getColumnIndex("MetricFormat"));
				Constants.LANGUAGE = cursor
						.getString(cursor
								.getColumnIndex("Language"));
				Constants.FIRST_DAY_OF_WEEK = cursor
						.getInt(cursor
								.getColumnIndex("FirstDayOfWeek"));
			}
		}
		// The cursor and database are released before the map is built, because the map needs only
		// the Constants fields set above.
		cursor.close();
		DatabaseManager.getInstance().closeDatabase();

		systemSettingsMap.put("TimeFormat",
				Constants.TIME_FORMAT);
		systemSettingsMap.put("DateFormat",
				Constants.DATE_FORMAT);
		systemSettingsMap.put("MetricFormat",
				Constants.METRIC_FORMAT);
		systemSettingsMap.put("Language",
				Constants.LANGUAGE);
		systemSettingsMap.put("FirstDayOfWeek",
				Constants.FIRST_DAY_OF_WEEK);

		return systemSettingsMap;
	}

	/**
	 * Uses the same read-then-map pattern as getSystemSettings for the GlucoseSettings row,
	 * covering the display unit, both target ranges in mmol and mg/dL, and the global time. The
	 * last value is stored under the map key GLOBAL_TIME, while its column is GlobalTime.
	 */
	private Map<Object, Object> getGlucoseSettings() {
		Map<Object, Object> glucoseSettingsMap = new HashMap<>();

		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
		Cursor cursor = db.query("GlucoseSettings", null,
				"UserId="
						+ Constants.USER_ID, null, null, null, null);
		if (cursor.getCount() != 0) {
			cursor.moveToFirst();
			if (!cursor.isAfterLast()) {
				// Every slash in the stored display unit becomes an underscore before it is kept,
				// so a unit stored as mg/dL is sent as mg_dL.
				Constants.DisplayUnit = cursor
						.getString(
								cursor.getColumnIndex("DisplayUnit"))
						.replaceAll("/", "_");
				Constants.TargetStartValue_mmol = cursor
						.getFloat(cursor
								.getColumnIndex("TargetStartValue_mmol"));
				Constants.TargetEndValue_mmol = cursor
						.getFloat(cursor
								.getColumnIndex("TargetEndValue_mmol"));
				Constants.TargetStartValue_mgdl = cursor
						.getFloat(cursor
								.getColumnIndex("TargetStartValue_mgdl"));
				Constants.TargetEndValue_mgdl = cursor
						.getFloat(cursor
								.getColumnIndex("TargetEndValue_mgdl"));
				Constants.GLOBAL_TIME = cursor
						.getString(cursor
								.getColumnIndex("GlobalTime"));

			}
		}
		cursor.close();
		DatabaseManager.getInstance().closeDatabase();

		glucoseSettingsMap
				.put("DisplayUnit",
						Constants.DisplayUnit);
		glucoseSettingsMap.put(
				"TargetStartValue_mmol",
				Constants.TargetStartValue_mmol);
		glucoseSettingsMap.put(
				"TargetEndValue_mmol",
				Constants.TargetEndValue_mmol);
		glucoseSettingsMap.put(
				"TargetStartValue_mgdl",
				Constants.TargetStartValue_mgdl);
		glucoseSettingsMap.put(
				"TargetEndValue_mgdl",
				Constants.TargetEndValue_mgdl);
		glucoseSettingsMap.put("GLOBAL_TIME",
				Constants.GLOBAL_TIME);

		return glucoseSettingsMap;
	}

	/**
	 * Reads the ASSettings row into 24 Constants fields and returns them as the activity-sensor
	 * part of the request. The fields cover step and sleep goals, walk and run strides in three
	 * units, weights, alarm time and status, calorie figures, device address, source and dates.
	 * Source, IsDeleted, GlobalTime and CreatedDate are shared Constants fields that the water,
	 * weight and picture readers also overwrite.
	 */
	private Map<Object, Object> getASInfoSettings() {
		Map<Object, Object> asInfoMap = new HashMap<>();

		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
		Cursor cursor = db.query("ASSettings", null,
				"UserId=" + Constants.USER_ID,
				null, null, null, null);
		if (cursor.getCount() != 0) {
			cursor.moveToFirst();
			if (!cursor.isAfterLast()) {
				Constants.GoalSteps = cursor
						.getInt(cursor
								.getColumnIndex("GoalSteps"));
				Constants.StrideWalkCm = cursor
						.getInt(cursor
								.getColumnIndex("StrideWalkCm"));
				Constants.StrideWalkFt = cursor
						.getInt(cursor
								.getColumnIndex("StrideWalkFt"));
				Constants.StrideWalkInch = cursor
						.getInt(cursor
								.getColumnIndex("StrideWalkInch"));
				Constants.StrideRunCm = cursor
						.getInt(cursor
								.getColumnIndex("StrideRunCm"));
				Constants.StrideRunFt = cursor
						.getInt(cursor
								.getColumnIndex("StrideRunFt"));
				Constants.StrideRunInch = cursor
						.getInt(cursor
								.getColumnIndex("StrideRunInch"));
				Constants.MACAddress = cursor
						.getString(cursor
								.getColumnIndex("MACAddress"));
				Constants.WeightKg = cursor
						.getFloat(cursor
								.getColumnIndex("WeightKg"));
				Constants.WeightPound = cursor
						.getFloat(cursor
								.getColumnIndex("WeightPound"));
				Constants.AlarmHour = cursor
						.getInt(cursor
								.getColumnIndex("AlarmHour"));
				Constants.AlarmMinute = cursor
						.getInt(cursor
								.getColumnIndex("AlarmMinute"));
				Constants.BMR = cursor
						.getInt(cursor
								.getColumnIndex("BMR"));
				Constants.CalorieBurnedPerStep = cursor
						.getFloat(cursor
								.getColumnIndex("CalorieBurnedPerStep"));
				Constants.CalorieGoal = cursor
						.getInt(cursor
								.getColumnIndex("CalorieGoal"));
				Constants.GoalSleep = cursor
						.getInt(cursor
								.getColumnIndex("GoalSleep"));
				Constants.GoalUnit = cursor
						.getInt(cursor
								.getColumnIndex("GoalUnit"));
				Constants.Source = cursor
						.getString(cursor
								.getColumnIndex("Source"));
				Constants.UDID = cursor.getString(cursor
						.getColumnIndex("UDID"));
				// Integer flag columns become booleans by testing for a value above zero, so 1
				// gives true and 0 gives false.
				Constants.AlarmStatus = cursor
						.getInt(cursor
								.getColumnIndex("AlarmStatus")) > 0 ? true
						: false;
				Constants.IsDeleted = cursor
						.getInt(cursor
								.getColumnIndex("IsDeleted")) > 0 ? true
						: false;
				Constants.Over100PctGoal = cursor
						.getInt(cursor
								.getColumnIndex("Over100PctGoal")) > 0 ? true
						: false;
				Constants.GlobalTime = cursor
						.getString(cursor
								.getColumnIndex("GlobalTime"));
				Constants.CreatedDate = cursor
						.getString(cursor
								.getColumnIndex("CreatedDate"));
			}
		}
		cursor.close();
		DatabaseManager.getInstance().closeDatabase();

		asInfoMap.put("GoalSteps",
				Constants.GoalSteps);
		asInfoMap.put("StrideWalkCm",
				Constants.StrideWalkCm);
		asInfoMap.put("StrideWalkFt",
				Constants.StrideWalkFt);
		asInfoMap.put("StrideWalkInch",
				Constants.StrideWalkInch);
		asInfoMap.put("StrideRunCm",
				Constants.StrideRunCm);
		asInfoMap.put("StrideRunFt",
				Constants.StrideRunFt);
		asInfoMap.put("StrideRunInch",
				Constants.StrideRunInch);
		asInfoMap.put("MACAddress",
				Constants.MACAddress);
		asInfoMap.put("WeightKg", Constants.WeightKg);
		asInfoMap.put("WeightPound",
				Constants.WeightPound);
		asInfoMap.put("AlarmHour",
				Constants.AlarmHour);
		asInfoMap.put("AlarmMinute",
				Constants.AlarmMinute);
		asInfoMap.put("BMR", Constants.BMR);
		asInfoMap.put("CalorieBurnedPerStep",
				Constants.CalorieBurnedPerStep);
		asInfoMap.put("CalorieGoal",
				Constants.CalorieGoal);
		asInfoMap.put("GoalSleep", Constants.GoalSleep);
		asInfoMap.put("GoalUnit", Constants.GoalUnit);
		asInfoMap.put("Source", Constants.Source);
		asInfoMap.put("UDID", Constants.UDID);
		asInfoMap.put("AlarmStatus",
				Constants.AlarmStatus);
		asInfoMap.put("IsDeleted", Constants.IsDeleted);
		asInfoMap.put("Over100PctGoal",
				Constants.Over100PctGoal);
		asInfoMap.put("GlobalTime",
				Constants.GlobalTime);
		asInfoMap.put("CreatedDate",
				Constants.CreatedDate);

		return asInfoMap;
	}

	/**
	 * Reads the water target plus the shared source, deletion flag and date fields from the
	 * WaterSettings row. A user with no water row gets those shared fields from whichever reader
	 * ran before. In getUserInfoMap that is the weight reader.
	 */
	private Map<Object, Object> getWaterInfoSettings() {
		Map<Object, Object> waterInfoMap = new HashMap<>();

		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
		Cursor cursor = db
				.query("WaterSettings", null,
						"UserId="
								+ Constants.USER_ID, null, null, null, null);
		if (cursor.getCount() != 0) {
			cursor.moveToFirst();
			if (!cursor.isAfterLast()) {
				Constants.TargetWater = cursor
						.getFloat(cursor
								.getColumnIndex("TargetWater"));
				Constants.Source = cursor
						.getString(cursor
								.getColumnIndex("Source"));
				Constants.IsDeleted = cursor
						.getInt(cursor
								.getColumnIndex("IsDeleted")) > 0 ? true
						: false;
				Constants.GlobalTime = cursor
						.getString(cursor
								.getColumnIndex("GlobalTime"));
				Constants.CreatedDate = cursor
						.getString(cursor
								.getColumnIndex("CreatedDate"));
			}
		}
		cursor.close();
		DatabaseManager.getInstance().closeDatabase();

		waterInfoMap.put("TargetWater",
				Constants.TargetWater);
		waterInfoMap.put("Source",
				Constants.Source);
		waterInfoMap.put("IsDeleted",
				Constants.IsDeleted);
		waterInfoMap.put("GlobalTime",
				Constants.GlobalTime);
		waterInfoMap.put("CreatedDate",
				Constants.CreatedDate);

		return waterInfoMap;
	}

	/**
	 * Reads both target weights from the WeightSettings row, but only the kilogram value goes into
	 * the map, under the key TargetWeight; the pound value stays in Constants.TargetWeightLB. With
	 * no row, the shared fields keep what the activity-sensor reader stored just before in
	 * getUserInfoMap.
	 */
	private Map<Object, Object> getWeightInfoSettings() {
		Map<Object, Object> weightInfoMap = new HashMap<>();

		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
		Cursor cursor = db.query("WeightSettings", null,
				"UserId=" + Constants.USER_ID,
				null, null, null, null);
		if (cursor.getCount() != 0) {
			cursor.moveToFirst();
			if (!cursor.isAfterLast()) {

				Constants.TargetWeightKG = cursor
						.getFloat(cursor
								.getColumnIndex("TargetWeightKg"));
				Constants.TargetWeightLB = cursor
						.getFloat(cursor
								.getColumnIndex("TargetWeightLb"));
				Constants.Source = cursor
						.getString(cursor
								.getColumnIndex("Source"));
				Constants.IsDeleted = cursor
						.getInt(cursor
								.getColumnIndex("IsDeleted")) > 0 ? true
						: false;
				Constants.GlobalTime = cursor
						.getString(cursor
								.getColumnIndex("GlobalTime"));
				Constants.CreatedDate = cursor
						.getString(cursor
								.getColumnIndex("CreatedDate"));
			}
		}
		cursor.close();
		DatabaseManager.getInstance().closeDatabase();

		weightInfoMap.put("TargetWeight",
				Constants.TargetWeightKG);
		weightInfoMap.put("Source",
				Constants.Source);
		weightInfoMap.put("IsDeleted",
				Constants.IsDeleted);
		weightInfoMap.put("GlobalTime",
				Constants.GlobalTime);
		weightInfoMap.put("CreatedDate",
				Constants.CreatedDate);

		return weightInfoMap;
	}

	/**
	 * Reads the picture row, both the raw blob and the ImageData string, into Constants and
	 * returns them with the shared source, deletion and date fields. It runs last in
	 * getUserInfoMap, so with no picture row those shared fields hold the water reader's values.
	 */
	private Map<Object, Object> getUserProfilePictureInfo() {
		Map<Object, Object> userProfilePictureMap = new HashMap<>();

		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
		Cursor cursor = db.query("UserProfilePicture", null,
				"UserId=" + Constants.USER_ID, null,
				null, null, null);
		if (cursor.getCount() != 0) {
			cursor.moveToFirst();
			if (!cursor.isAfterLast()) {

				Constants.ImageBlob = cursor
						.getBlob(cursor
								.getColumnIndex("ImageBlob"));
				Constants.ImageData = cursor
						.getString(cursor
								.getColumnIndex("ImageData"));
				Constants.Source = cursor
						.getString(cursor
								.getColumnIndex("Source"));
				Constants.IsDeleted = cursor
						.getInt(cursor
								.getColumnIndex("IsDeleted")) > 0 ? true
						: false;
				Constants.GlobalTime = cursor
						.getString(cursor
								.getColumnIndex("GlobalTime"));
				Constants.CreatedDate = cursor
						.getString(cursor
								.getColumnIndex("CreatedDate"));
			}
		}
		cursor.close();
		DatabaseManager.getInstance().closeDatabase();

		userProfilePictureMap.put("ImageBlob",
				Constants.ImageBlob);
		userProfilePictureMap.put("ImageData",
				Constants.ImageData);
		userProfilePictureMap.put("Source",
				Constants.Source);
		userProfilePictureMap.put("IsDeleted",
				Constants.IsDeleted);
		userProfilePictureMap.put("GlobalTime",
				Constants.GlobalTime);
		userProfilePictureMap.put("CreatedDate",
				Constants.CreatedDate);

		return userProfilePictureMap;
	}

	/**
	 * Loads birth date, heights and gender from the User row into Constants and takes the names
	 * from the two fields. It then posts the map from getUserInfoMap and returns the reply text
	 * unparsed. An IOException from the post propagates to the background task, which prints it
	 * and goes on with an empty reply.
	 */
	private String callNewUserWebService() throws IOException {

		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
		Cursor cursor = db.query("User", null,
				"UserId=" + Constants.USER_ID, null, null,
				null, null);
		if (cursor.getCount() != 0) {
			cursor.moveToFirst();
			if (!cursor.isAfterLast()) {

				// DOB is stored as epoch milliseconds. The calendar, in the default time zone, is
				// cut back to the start of that day, so a stored time of 14:30 becomes
				// 00:00:00.000 of the same local date.
				long dob = cursor.getLong(cursor
						.getColumnIndex("DOB"));
				Calendar dbCalendar = Calendar.getInstance();
				dbCalendar.setTime(new Date(dob));

				dbCalendar.set(Calendar.HOUR_OF_DAY, 0);
				dbCalendar.set(Calendar.MINUTE, 0);
				dbCalendar.set(Calendar.SECOND, 0);
				dbCalendar.set(Calendar.MILLISECOND, 0);
				Date utcDate = new Date(dbCalendar.getTimeInMillis());

				// getUserInfoMap later parses this string back with the same pattern. If the User
				// row is missing, Constants.DOB keeps any earlier value.
				Constants.DOB = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.getDefault()).format(utcDate);
				Constants.HeightCM = cursor.getInt(cursor
						.getColumnIndex("HeightCM"));
				Constants.HeightInch = cursor.getInt(cursor
						.getColumnIndex("HeightInch"));
				Constants.HeightFeet = cursor.getInt(cursor
						.getColumnIndex("HeightFeet"));
				Constants.Gender = cursor.getInt(cursor
						.getColumnIndex("Gender"));
			}
		}
		cursor.close();
		DatabaseManager.getInstance().closeDatabase();

		/***
		 * Set the first and last name from edit box if user stay on create
		 * Account screen
		 ***/
		Constants.FIRST_NAME = etFirstName.getText().toString();
		Constants.LAST_NAME = etLastName.getText().toString();

		// The request map is built only now, after the User row and the names have been copied
		// into Constants, because getUserInfoMap reads them from there.
		PostCreateNewUserService postCreateNewUserService = new PostCreateNewUserService();
		webResponse = postCreateNewUserService
				.callWebErvice("https://sync.example/BHMCWebAPI/User/PostCreateNewUser/",
						getUserInfoMap());
		return webResponse;
	}

	/**
	 * Assembles the sign-up request. Email, password and the newsletter choice come from the
	 * launching intent; the choice defaults to false when the extra is absent. Names, gender,
	 * heights and birth date come from Constants as set by callNewUserWebService. The nested maps
	 * come from the table readers, called in the order written, which matters because they share
	 * Constants fields. UserLevel, IsCreateFromIPhone, IsAlreadyCloudUser, KeyIdentifier and
	 * SourcePlatform are fixed values.
	 */
	private Map<Object, Object> getUserInfoMap() {
		Map<Object, Object> newUserInfoMap = new HashMap<>();

		/*** Parsing the date format **/
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.getDefault());
		Date date = null;
		try {
			// Constants.DOB is parsed with the same pattern callNewUserWebService used to write
			// it. On a ParseException only the stack trace is printed.
			date = sdf.parse(Constants.DOB);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// Only the date part is sent, so 00:00:00.000 on a given day becomes just that day's
		// yyyy-MM-dd string.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
		String dob = format.format(date);

		newUserInfoMap.put("Email",
				userInfoIntent.getStringExtra("EmailID"));
		newUserInfoMap.put("Password",
				userInfoIntent.getStringExtra("Password"));
		newUserInfoMap
				.put("IsReceiveNewsLetters",
						userInfoIntent
								.getBooleanExtra(
										"isSubscribedForNewsLetters",
										false));
		newUserInfoMap.put("FirstName", Constants.FIRST_NAME);
		newUserInfoMap.put("LastName", Constants.LAST_NAME);
		newUserInfoMap.put("Gender", Constants.Gender);
		newUserInfoMap.put("UserLevel", "Advanced");
		newUserInfoMap.put("DOB", dob);
		newUserInfoMap.put("HeightCm", Constants.HeightCM);
		newUserInfoMap.put("HeightFeet", Constants.HeightFeet);
		newUserInfoMap.put("HeightInch", Constants.HeightInch);
		newUserInfoMap.put("Source", Constants.APP_TYPE_AND_VERSION);
		newUserInfoMap.put("IsCreateFromIPhone", true);
		newUserInfoMap.put("IsAlreadyCloudUser", false);
		newUserInfoMap.put("KeyIdentifier", null);
		newUserInfoMap.put("Settings", getSystemSettings());
		newUserInfoMap.put("GlucoseSettings", getGlucoseSettings());
		newUserInfoMap.put("ActivitySensorSettings", getASInfoSettings());
		// Relies on getSystemSettings, called two entries earlier, having just refreshed
		// Constants.LANGUAGE from the Settings row.
		newUserInfoMap.put("culture", Constants.LANGUAGE);
		newUserInfoMap.put("WeightSettings", getWeightInfoSettings());
		newUserInfoMap.put("WaterSettings", getWaterInfoSettings());
		newUserInfoMap.put("UserProfilePicture", getUserProfilePictureInfo());
		newUserInfoMap.put("VersionNumber", Constants.APP_VERSION_Nr);
		newUserInfoMap.put("SourcePlatform", "Android");

		return newUserInfoMap;
	}

	/**
	 * Builds the Settings row update from the server's settings in newUserDetails. It does so only
	 * when those settings exist and the user already has a local Settings row; otherwise it
	 * returns an empty ContentValues. The app version comes from the package manager, and the
	 * first day of week comes from the local Constants value rather than the server.
	 */
	private ContentValues getSystemSettingsCV() {
		String query = "Select * From Settings where UserId=" + Constants.USER_ID;
		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
		Cursor cursor = db.rawQuery(query, null);

		ContentValues cV = new ContentValues();

		if ((newUserDetails.getSettings() != null)
				&& (cursor.getCount() != 0 && cursor.moveToFirst())) {
			cV.put("UserId", Constants.USER_ID);
			cV.put("DateFormat", newUserDetails
					.getSettings().getDateFormat());
			cV.put("TimeFormat", newUserDetails
					.getSettings().getTimeFormat());
			cV.put("MetricFormat", newUserDetails
					.getSettings().getMetricFormat());
			cV.put("Language", newUserDetails
					.getSettings().getLanguage());

			// Version is written as the word Version followed by the installed versionName. If the
			// package cannot be found, an empty string is stored instead.
			PackageManager packageManager = NameInfoScreen.this
					.getPackageManager();
			PackageInfo info;
			String version = "";
			try {
				info = packageManager.getPackageInfo(
						NameInfoScreen.this.getPackageName(), 0);
				version = "Version " + info.versionName;
			} catch (PackageManager.NameNotFoundException e) {
				version = "";
			}
			cV.put("Version", version);

			cV.put("FirstDayOfWeek",
					Constants.FIRST_DAY_OF_WEEK);
			cV.put("GlobalTime", newUserDetails
					.getSettings().getGlobalTime());
			cV.put("CreatedDate", newUserDetails
					.getSettings().getCreatedDate());
			cV.put("UpdatedDate", newUserDetails
					.getSettings().getUpdatedDate());
			cV.put("Revision", newUserDetails
					.getSettings().getRevision());
			cV.put("DeletedDate", newUserDetails
					.getSettings().getDeletedDate());
			cV.put("IsDeleted", newUserDetails
					.getSettings().getIsDeleted());
			cV.put("IsNewRecord", newUserDetails
					.getSettings().getIsNewRecord());
			cV.put("Source", newUserDetails
					.getSettings().getSource());

		}
		cursor.close();
		DatabaseManager.getInstance().closeDatabase();
		return cV;
	}

	/**
	 * Maps the server's glucose settings onto the local GlucoseSettings columns under the same two
	 * conditions as getSystemSettingsCV, returning an empty ContentValues when either fails.
	 * IsNewRecord is written as true whatever the server sent.
	 */
	private ContentValues getGlucoseSettingsCV() {
		String query = "Select * From GlucoseSettings"
				+ " where UserId="
				+ Constants.USER_ID;
		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
		Cursor cursor = db.rawQuery(query, null);

		ContentValues cV = new ContentValues();

		if ((newUserDetails.getGlucoseSettings() != null)
				&& (cursor.getCount() != 0 && cursor.moveToFirst())) {
			cV.put("UserId", Constants.USER_ID);
			cV.put("DisplayUnit", newUserDetails
					.getGlucoseSettings().getDisplayUnit());
			cV.put("TargetStartValue_mmol",
					newUserDetails.getGlucoseSettings()
							.getTargetStartValue_mmol());
			cV.put("TargetEndValue_mmol",
					newUserDetails.getGlucoseSettings()
							.getTargetEndValue_mmol());
			cV.put("TargetStartValue_mgdl",
					newUserDetails.getGlucoseSettings()
							.getTargetStartValue_mgdl());
			cV.put("TargetEndValue_mgdl",
					newUserDetails.getGlucoseSettings().getTargetEndValue_mgdl());
			cV.put("Revision", newUserDetails
					.getGlucoseSettings().getRevision());
			cV.put("IsDeleted", newUserDetails
					.getGlucoseSettings().getIsDeleted());
			cV.put("IsNewRecord", true);
			cV.put("GlobalTime", newUserDetails
					.getGlucoseSettings().getGlobalTime());
			cV.put("Source", newUserDetails
					.getGlucoseSettings().getSource());
		}
		cursor.close();
		DatabaseManager.getInstance().closeDatabase();
		return cV;
	}

	/**
	 * Maps the server's activity-sensor weights, strides, dates and flags onto ASSettings columns,
	 * but only when both the server section and a local row exist; otherwise it returns an empty
	 * ContentValues.
	 */
	private ContentValues getASSettingCV() {
		String query = "Select * From ASSettings"
				+ " where UserId="
				+ Constants.USER_ID;
		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
		Cursor cursor = db.rawQuery(query, null);

		ContentValues cV = new ContentValues();

		if ((newUserDetails.getActivitySensorSettings() != null)
				&& (cursor.getCount() != 0 && cursor.moveToFirst())) {
			cV.put("UserId", Constants.USER_ID);
			cV.put("WeightPound", newUserDetails
					.getActivitySensorSettings().getWeightPound());
			cV.put("WeightKg", newUserDetails
					.getActivitySensorSettings().getWeightKg());
			cV.put("StrideWalkCM", newUserDetails
					.getActivitySensorSettings().getStrideWalkCM());
			cV.put("StrideWalkFt", newUserDetails
					.getActivitySensorSettings().getStrideWalkFt());
			cV.put("StrideWalkInch", newUserDetails
					.getActivitySensorSettings().getStrideWalkInch());
			cV.put("StrideRunCM", newUserDetails
					.getActivitySensorSettings().getStrideRunCM());
			cV.put("StrideRunFt", newUserDetails
					.getActivitySensorSettings().getStrideRunFt());
			cV.put("StrideRunInch", newUserDetails
					.getActivitySensorSettings().getStrideRunInch());
			cV.put("CreatedDate", newUserDetails
					.getActivitySensorSettings().getCreatedDate());
			cV.put("UpdatedDate", newUserDetails
					.getActivitySensorSettings().getUpdatedDate());
			cV.put("Revision", newUserDetails
					.getActivitySensorSettings().getRevision());
			cV.put("DeletedDate", newUserDetails
					.getActivitySensorSettings().getDeletedDate());
			cV.put("IsDeleted", newUserDetails
					.getActivitySensorSettings().getIsDeleted());
			cV.put("IsNewRecord", newUserDetails
					.getActivitySensorSettings().getIsNewRecord());
			cV.put("GlobalTime", newUserDetails
					.getActivitySensorSettings().getGlobalTime());
			cV.put("Source", newUserDetails
					.getActivitySensorSettings().getSource());
		}
		cursor.close();
		DatabaseManager.getInstance().closeDatabase();
		return cV;
	}

	/**
	 * Copies the server's activity-sensor values field by field into the shared
	 * Constants.currentUserActivitySensorSettings object and returns that object for the settings
	 * helper to save. The copy happens only when the user has an ASSettings row; otherwise the
	 * shared object is returned with whatever it held before. Exceptions are logged, and the
	 * database is closed in the finally block either way.
	 */
	private ActivitySensorSettings getCurrentActivitySensorSettings(
			ActivitySensorSettings currentUserActivitySensorSettings) {
		String query = "Select * From ASSettings"
				+ " where UserId="
				+ Constants.USER_ID;
		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
		Cursor cursor = db.rawQuery(query, null);

		try {
			if (cursor.getCount() != 0 && cursor.moveToFirst()) {
				// UserId comes from the local user, not from the server object, so the saved row
				// stays keyed to this device's user.
				Constants.currentUserActivitySensorSettings
						.setUserId(Constants.USER_ID);
				Constants.currentUserActivitySensorSettings
						.setGoalSteps(currentUserActivitySensorSettings
								.getGoalSteps());
				Constants.currentUserActivitySensorSettings
						.setGoalUnit(currentUserActivitySensorSettings
								.getGoalUnit());
				Constants.currentUserActivitySensorSettings
						.setGoalSleep(currentUserActivitySensorSettings
								.getGoalSleep());
				Constants.currentUserActivitySensorSettings
						.setWeightKg(currentUserActivitySensorSettings
								.getWeightKg());

				Constants.currentUserActivitySensorSettings
						.setWeightPound(currentUserActivitySensorSettings
								.getWeightPound());
				Constants.currentUserActivitySensorSettings
						.setStrideWalkCM(currentUserActivitySensorSettings
								.getStrideWalkCM());
				Constants.currentUserActivitySensorSettings
						.setStrideWalkFt(currentUserActivitySensorSettings
								.getStrideWalkFt());
				Constants.currentUserActivitySensorSettings
						.setStrideWalkInch(currentUserActivitySensorSettings
								.getStrideWalkInch());
				Constants.currentUserActivitySensorSettings
						.setStrideRunCM(currentUserActivitySensorSettings
								.getStrideRunCM());
				Constants.currentUserActivitySensorSettings
						.setStrideRunFt(currentUserActivitySensorSettings
								.getStrideRunFt());
				Constants.currentUserActivitySensorSettings
						.setStrideRunInch(currentUserActivitySensorSettings
								.getStrideRunInch());
				Constants.currentUserActivitySensorSettings
						.setCreatedDate(currentUserActivitySensorSettings
								.getCreatedDate());
				Constants.currentUserActivitySensorSettings
						.setRevision(currentUserActivitySensorSettings
								.getRevision());
				Constants.currentUserActivitySensorSettings
						.setDeletedDate(currentUserActivitySensorSettings
								.getDeletedDate());
				Constants.currentUserActivitySensorSettings
						.setIsDeleted(currentUserActivitySensorSettings
								.getIsDeleted());
				Constants.currentUserActivitySensorSettings
						.setIsNewRecord(currentUserActivitySensorSettings
								.getIsNewRecord());
				Constants.currentUserActivitySensorSettings
						.setSource(currentUserActivitySensorSettings.getSource());
				Constants.currentUserActivitySensorSettings
						.setUpdatedSource(currentUserActivitySensorSettings
								.getUpdatedSource());
				Constants.currentUserActivitySensorSettings
						.setAlarmStatus(currentUserActivitySensorSettings
								.getAlarmStatus());
				Constants.currentUserActivitySensorSettings
						.setAlarmHour(currentUserActivitySensorSettings
								.getAlarmHour());
				Constants.currentUserActivitySensorSettings
						.setAlarmMinute(currentUserActivitySensorSettings
								.getAlarmMinute());
				Constants.currentUserActivitySensorSettings
						.setMacAddress(currentUserActivitySensorSettings
								.getMacAddress());
				Constants.currentUserActivitySensorSettings
						.setOver100PctGoal(currentUserActivitySensorSettings
								.getOver100PctGoal());
				Constants.currentUserActivitySensorSettings
						.setActiveMode(currentUserActivitySensorSettings
								.getActiveMode());
				Constants.currentUserActivitySensorSettings
						.setCalorieBurnedPerStep(currentUserActivitySensorSettings
								.getCalorieBurnedPerStep());
				Constants.currentUserActivitySensorSettings
						.setBMR(currentUserActivitySensorSettings.getBMR());

			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
			Log.d(TAG, "getCurrentActivitySensorSettings : " + e);
		} finally {
			DatabaseManager.getInstance().closeDatabase();
		}
		return Constants.currentUserActivitySensorSettings;
	}

	/**
	 * Follows the copy-into-shared-object pattern of getCurrentActivitySensorSettings for the
	 * target weights, revision, deletion data and sources. It uses
	 * Constants.currentUserWeightSettings and needs a local WeightSettings row before copying.
	 */
	private WeightSettings getCurrentWeightSettings(
			WeightSettings currentUserWeightSettings) {
		String query = "Select * From WeightSettings"
				+ " where UserId="
				+ Constants.USER_ID;
		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
		Cursor cursor = db.rawQuery(query, null);

		try {
			if (cursor.getCount() != 0 && cursor.moveToFirst()) {
				Constants.currentUserWeightSettings
						.setUserId(Constants.USER_ID);

				Constants.currentUserWeightSettings
						.setTargetWeightKG(currentUserWeightSettings
								.getTargetWeightKG());
				Constants.currentUserWeightSettings
						.setTargetWeightLB(currentUserWeightSettings
								.getTargetWeightLB());
				Constants.currentUserWeightSettings
						.setCreatedDate(currentUserWeightSettings
								.getCreatedDate());
				Constants.currentUserWeightSettings
						.setRevision(currentUserWeightSettings.getRevision());
				Constants.currentUserWeightSettings
						.setDeletedDate(currentUserWeightSettings
								.getDeletedDate());
				Constants.currentUserWeightSettings
						.setIsDeleted(currentUserWeightSettings.getIsDeleted());
				Constants.currentUserWeightSettings
						.setIsNewRecord(currentUserWeightSettings
								.getIsNewRecord());
				Constants.currentUserWeightSettings
						.setSource(currentUserWeightSettings.getSource());
				Constants.currentUserWeightSettings
						.setUpdatedSource(currentUserWeightSettings
								.getUpdatedSource());

			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
			Log.d(TAG, "getCurrentActivitySensorSettings : " + e);
		} finally {
			DatabaseManager.getInstance().closeDatabase();
		}
		return Constants.currentUserWeightSettings;
	}

	/**
	 * Copies the blob, image string, dates, deletion flag and sources from the server object into
	 * Constants.currentUserProfilePicture when a local UserProfilePicture row exists. It returns
	 * that shared object either way.
	 */
	private UserProfilePicture getCurrentUserProfilePictures(
			UserProfilePicture currentUserProfilePicture) {
		String query = "Select * From UserProfilePicture"
				+ " where UserId="
				+ Constants.USER_ID;
		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
		Cursor cursor = db.rawQuery(query, null);

		try {
			if (cursor.getCount() != 0 && cursor.moveToFirst()) {
				Constants.currentUserProfilePicture
						.setUserId(Constants.USER_ID);

				Constants.currentUserProfilePicture
						.setImageBlob(currentUserProfilePicture
								.getImageBlob());
				Constants.currentUserProfilePicture
						.setImageData(currentUserProfilePicture
								.getImageData());
				Constants.currentUserProfilePicture
						.setCreatedDate(currentUserProfilePicture
								.getCreatedDate());
				Constants.currentUserProfilePicture
						.setDeletedDate(currentUserProfilePicture
								.getDeletedDate());
				Constants.currentUserProfilePicture
						.setDeleted(currentUserProfilePicture.isDeleted());
				Constants.currentUserProfilePicture
						.setSource(currentUserProfilePicture.getSource());
				Constants.currentUserProfilePicture
						.setUpdatedSource(currentUserProfilePicture
								.getUpdatedSource());

			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
			Log.d(TAG, "getCurrentActivitySensorSettings : " + e);
		} finally {
			DatabaseManager.getInstance().closeDatabase();
		}
		return Constants.currentUserProfilePicture;
	}

	/**
	 * Follows the same pattern for the water target, copying into
	 * Constants.currentUserWaterSettings when a local WaterSettings row exists and returning it
	 * either way.
	 */
	private WaterSettings getCurrentWaterSettings(WaterSettings currentUserWaterSettings){
		String query = "Select * From WaterSettings"
				+ " where UserId="
				+ Constants.USER_ID;
		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
		Cursor cursor = db.rawQuery(query, null);

		try{
			if (cursor.getCount() != 0 && cursor.moveToFirst()) {
				Constants.currentUserWaterSettings
						.setUserId(Constants.USER_ID);

				Constants.currentUserWaterSettings
						.setTargetWater(currentUserWaterSettings
								.getTargetWater());
				Constants.currentUserWaterSettings
						.setCreatedDate(currentUserWaterSettings
								.getCreatedDate());
				Constants.currentUserWaterSettings
						.setRevision(currentUserWaterSettings.getRevision());
				Constants.currentUserWaterSettings
						.setDeletedDate(currentUserWaterSettings
								.getDeletedDate());
				Constants.currentUserWaterSettings
						.setIsDeleted(currentUserWaterSettings.getIsDeleted());
				Constants.currentUserWaterSettings
						.setIsNewRecord(currentUserWaterSettings
								.getIsNewRecord());
				Constants.currentUserWaterSettings
						.setSource(currentUserWaterSettings.getSource());
				Constants.currentUserWaterSettings
						.setUpdatedSource(currentUserWaterSettings
								.getUpdatedSource());

			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
			Log.d(TAG, "getcurrentUserWaterSettings : "+ e);
		}finally {
			DatabaseManager.getInstance().closeDatabase();
		}
		return Constants.currentUserWaterSettings;

	}

	/**
	 * Before looking at the row, records the server's identity data globally. The user stops being
	 * a guest; the device id, final identifier, email and encrypted password go into Constants;
	 * email and salt go into the LogInUserDetails secure preferences. These side effects happen
	 * even when no User row is found. Only the returned ContentValues depends on the row, and it
	 * is empty in that case.
	 */
	private ContentValues getUserCV() throws ParseException {
		String query = "Select * From User where UserId=" + Constants.USER_ID;
		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
		Cursor cursor = db.rawQuery(query, null);

		ContentValues cV = new ContentValues();

		Constants.IS_GUEST = false;
		Constants.APP_DEVICE_ID = newUserDetails.getDeviceId();
		Constants.FINAL_IDENTIFIER = newUserDetails.getFinalIdentifier();
		Constants.EMAIL_ID = newUserDetails.getEmail();
		Constants.encryptedPassword = newUserDetails.getEncryptedPassword();

		HFYSecurePreferences loginData = new HFYSecurePreferences(
				NameInfoScreen.this, "LogInUserDetails",
				"SECURE_PREFERENCES_PASSWORD", true);
		loginData.putString("E-Mail",
				newUserDetails.getEmail());
		loginData.putString("Salt", newUserDetails.getSalt());

		// The row values mirror the server reply, except that IsGuestUser comes from the flag
		// cleared above and ShowTutorial is forced on.
		if ((cursor.getCount() != 0 && cursor.moveToFirst())) {
			cV.put("UserId", Constants.USER_ID);
			cV.put("FirstName",
					newUserDetails.getFirstName());
			cV.put("LastName", newUserDetails.getLastName());
			cV.put("Gender", newUserDetails.getGender());
			cV.put("HeightCM", newUserDetails.getHeightCm());
			cV.put("HeightFeet",
					newUserDetails.getHeightFeet());
			cV.put("HeightInch",
					newUserDetails.getHeightInch());
			cV.put("EMailId", newUserDetails.getEmail());
			cV.put("Password",
					newUserDetails.getEncryptedPassword());
			cV.put("InformationNewsLetter",
					newUserDetails.getInformationNewsLetter());
			cV.put("PersonalisedNewsletter",
					newUserDetails.getPersonalisedNewsletter());
			cV.put("IsGuestUser", Constants.IS_GUEST);
			cV.put("ShowTutorial", true);
			cV.put("GlobalTime",
					newUserDetails.getGlobalTime());
			cV.put("FinalIdentifier",
					newUserDetails.getFinalIdentifier());
			cV.put("Source", newUserDetails.getSource());
			cV.put("DeviceId", newUserDetails.getDeviceId());

		}
		cursor.close();
		DatabaseManager.getInstance().closeDatabase();
		return cV;
	}

	/**
	 * Builds one DeviceClassDurationSettings update from entry i of the server's list, so callers
	 * must pass an index below the list size. Revision is taken from the top-level reply; every
	 * other value comes from the entry.
	 */
	private ContentValues getDeviceSettingsCV(int i) {
		ContentValues cV = new ContentValues();

		cV.put("UserId",
				Constants.USER_ID);
		cV.put("DeviceClassId",
				newUserDetails.getDeviceClassDurationSetting().get(i)
						.getDeviceClassId());
		cV.put("Duration",
				newUserDetails.getDeviceClassDurationSetting().get(i)
						.getDuration());
		cV.put("StartTime",
				newUserDetails.getDeviceClassDurationSetting().get(i)
						.getStartTime());
		cV.put("EndTime",
				newUserDetails.getDeviceClassDurationSetting().get(i)
						.getEndTime());
		cV.put("CreatedDate",
				newUserDetails.getDeviceClassDurationSetting().get(i)
						.getCreatedDate());
		cV.put("UpdatedDate",
				newUserDetails.getDeviceClassDurationSetting().get(i)
						.getUpdatedDate());
		cV.put("Revision",
				newUserDetails.getRevision());
		cV.put("DeletedDate",
				newUserDetails.getDeviceClassDurationSetting().get(i)
						.getDeletedDate());
		cV.put("GlobalTime",
				newUserDetails.getDeviceClassDurationSetting().get(i)
						.getGlobalTime());
		cV.put("Source",
				newUserDetails.getDeviceClassDurationSetting().get(i)
						.getSource());

		return cV;
	}

	/**
	 * Prefills the name fields from the launching intent's FirstName and LastName extras. A
	 * missing extra yields null from getStringExtra.
	 */
	private void checkForDetails() {
		if (userInfoIntent != null) {
			etFirstName.setText(userInfoIntent
					.getStringExtra("FirstName"));
			etLastName.setText(userInfoIntent
					.getStringExtra("LastName"));
		}
	}

	/**
	 * Local path, used when Constants.IS_CLOUD is off. After validation it forwards the typed
	 * names, plus the email, password and newsletter choice from the launching intent, to
	 * PersonalInfoScreen, and tags the intent with this class name under From. It then finishes
	 * this screen, which also sets Constants.IS_NEW_TASK through the finish override. Nothing is
	 * written to the database here.
	 */
	private void openPersonalInfoScreen() {
		/**
		 * Name is validating and Success it is going to PersonalInfoScreen
		 */
		if (validateName()) {

			log.error("Insert Firstname and Lastname Successfully");
			log.error("Start PersonalDetail Fillup Screen");

			Intent personalInfoIntent = new Intent(NameInfoScreen.this,
					PersonalInfoScreen.class);
			personalInfoIntent.putExtra("FirstName",
					etFirstName.getText().toString());
			personalInfoIntent.putExtra("LastName", etLastName
					.getText().toString());

			personalInfoIntent.putExtra(
					"EmailID",
					userInfoIntent
							.getStringExtra("EmailID"));
			personalInfoIntent.putExtra(
					"Password",
					userInfoIntent
							.getStringExtra("Password"));
			personalInfoIntent
					.putExtra(
							"isSubscribedForNewsLetters",
							userInfoIntent.getBooleanExtra(
									"isSubscribedForNewsLetters",
									false));
			personalInfoIntent.putExtra("From",
					NameInfoScreen.class.getName());
			startActivity(personalInfoIntent);
			finish();
		}

	}

	/**
	 * Shows a one-button alert with the given text. The OK listener dismisses whatever alertDialog
	 * holds at tap time, which is this dialog unless another error has been shown since.
	 */
	private void showError(String msg) {
		AlertDialog.Builder errorMsg = new AlertDialog.Builder(NameInfoScreen.this);
		errorMsg.setTitle(getResources().getString(com.obbetia.connect.healthmanager.core.R.string.Alert_Header));
		errorMsg.setMessage(msg);
		errorMsg.setNeutralButton(getResources().getString(com.obbetia.connect.healthmanager.core.R.string.Btn_Ok),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						alertDialog.dismiss();
					}
				});
		alertDialog = errorMsg.create();
		alertDialog.show();

	}

	/**
	 * Checks only that each field is non-empty, so a name made of a single space passes. With both
	 * fields empty, the message is the required-field heading, the first-name label and the
	 * last-name label, each on its own line. With only the last name empty, it is the heading and
	 * the last-name label. The error is shown here, so callers need only the returned flag.
	 */
	private boolean validateName() {
		boolean isValidated = true;
		String errorMsg = "";
		if (etFirstName.getText().toString().length() == 0) {
			errorMsg = getString(com.obbetia.connect.healthmanager.core.R.string.GeneralInfo_Lbl_FirstName) + "\n";
			isValidated = false;
		}

		if (etLastName.getText().toString().length() == 0) {
			errorMsg = errorMsg + getString(com.obbetia.connect.healthmanager.core.R.string.GeneralInfo_Lbl_LastName);
			isValidated = false;
		}

		if (!isValidated) {
			errorMsg = getString(com.obbetia.connect.healthmanager.core.R.string.Validations_RequireFieldMessage)
					+ "\n" + errorMsg;
			showError(errorMsg);
		}

		return isValidated;
	}

	/**
	 * In cloud mode, Next needs valid names and a connected network before the terms dialog
	 * appears, and shows the no-internet warning otherwise. Outside cloud mode it goes straight to
	 * the local path. Previous returns to EmailInfoScreenNew with the same credentials and
	 * newsletter choice, naming that screen under Class, and finishes this one.
	 */
	@Override
	public void onClick(View view) {
		if (view.getId() == btnNameInfoNext.getId()) {
			if (Constants.IS_CLOUD) {
				if (validateName()) {
					if (haveInternet()) {
						showTermsofUseDialog();
					} else {
						showError(getResources().getString(
								com.obbetia.connect.healthmanager.core.R.string.Warning_NoInternet));
					}
				}
			} else {
				openPersonalInfoScreen();
			}

		} else if (view.getId() == btnNameInfoPrev.getId()) {
			Intent intent = new Intent(NameInfoScreen.this,
					EmailInfoScreenNew.class);
			intent.putExtra("EmailID",
					userInfoIntent.getStringExtra("EmailID"));
			intent.putExtra(
					"Password",
					userInfoIntent
							.getStringExtra("Password"));
			intent.putExtra(
					"isSubscribedForNewsLetters",
					userInfoIntent.getBooleanExtra(
							"isSubscribedForNewsLetters", false));
			intent.putExtra("Class", EmailInfoScreenNew.class.getSimpleName());
			startActivity(intent);
			finish();
		}

	}

	/**
	 * Builds the terms-of-use dialog from an inflated button layout and wires its four buttons.
	 * The terms and privacy buttons open their pages in a browser and dismiss the dialog with the
	 * reopen flag set. Cancel just dismisses. Sign-up dismisses and starts UpdateGuestUserTask on
	 * the thread-pool executor, so the account request runs off the main thread.
	 */
	private void showTermsofUseDialog() {

		final AlertDialog.Builder alertdialogBuilder = new AlertDialog.Builder(NameInfoScreen.this);
		alertdialogBuilder.setTitle(com.dalnenor.bleapi.R.string.app_name);
		alertdialogBuilder .setMessage(com.obbetia.connect.healthmanager.core.R.string.TermsofUse_Alert_Message);
		LayoutInflater inflater = getLayoutInflater();
		View view = inflater.inflate(R.layout.button_layout,
				(ViewGroup) findViewById(R.id.rootButton));
		btnTermsConditions = (Button) view
				.findViewById(R.id.btnTermsConditions);
		btnDataPrivacyPolicies = (Button) view
				.findViewById(R.id.btnDataPrivacyPolicies);
		btnCancel = (Button) view.findViewById(R.id.btnCancel);
		btnSignUp = (Button) view.findViewById(R.id.btnSignUp);
		// Cancel and sign-up are switched to visible here rather than relying on the visibility
		// stored in the inflated layout.
		btnCancel.setVisibility(View.VISIBLE);
		btnSignUp.setVisibility(View.VISIBLE);

		btnTermsConditions.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Set before dismissing, so the dismiss listener shows the dialog again and it is
				// waiting when the user comes back from the page.
				isTermsOfUserClicked = true;
				Intent intent = new Intent(Intent.ACTION_VIEW,
						Uri.parse(getResources().
								getString(com.obbetia.connect.healthmanager.core.R.string.TermsofUse_url)));
				startActivity(intent);
				alertBtnDialog.dismiss();
			}
		});

		btnDataPrivacyPolicies.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				isTermsOfUserClicked = true;
				Intent intent = new Intent(Intent.ACTION_VIEW,
						Uri.parse(getResources().
								getString(com.obbetia.connect.healthmanager.core.R.string.Privacy_Policies_url)));
				startActivity(intent);
				alertBtnDialog.dismiss();
			}
		});

		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				alertBtnDialog.dismiss();
			}
		});

		btnSignUp.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				alertBtnDialog.dismiss();
				// The flag is clear on this path, so dismissing here does not reopen the dialog
				// before the progress dialog appears.
				new UpdateGuestUserTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
		});
		alertdialogBuilder.setView(view);
		// The listener below is attached to the instance returned by show, so the dialog must be
		// shown first.
		alertBtnDialog = alertdialogBuilder.show();

		// Reopen the dialog after the user has viewed the terms or the privacy policy
		alertBtnDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				// The flag is cleared after reshowing, so a later cancel or sign-up dismissal does
				// not bring the dialog back.
				if (isTermsOfUserClicked) {
					alertBtnDialog.show();
					isTermsOfUserClicked = false;
				}
			}
		});
	}

	/**
	 * Every finish of this screen, whether from either button, the local path or a successful
	 * sign-up, also sets Constants.IS_NEW_TASK.
	 */
	@Override
	public void finish() {
		super.finish();
		Constants.IS_NEW_TASK = true;
	}

	/**
	 * Back behaves like the previous button, reopening EmailInfoScreenNew with the credentials and
	 * newsletter choice. The differences are that the base back handling runs first and finish is
	 * not called here.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		Intent intent = new Intent(NameInfoScreen.this,
				EmailInfoScreenNew.class);
		intent.putExtra("EmailID",
				userInfoIntent.getStringExtra("EmailID"));
		intent.putExtra("Password",
				userInfoIntent.getStringExtra("Password"));
		intent.putExtra(
				"isSubscribedForNewsLetters",
				userInfoIntent.getBooleanExtra(
						"isSubscribedForNewsLetters", false));
		intent.putExtra("Class", EmailInfoScreenNew.class.getSimpleName());
		startActivity(intent);
	}

	/**
	 * Runs the cloud sign-up. It shows a progress dialog on the main thread, does the web call and
	 * all local rewrites in the background, then navigates or shows an error. The background step
	 * returns 0 when an exception escapes and 1 otherwise.
	 */
	private class UpdateGuestUserTask extends AsyncTask<Void, String, Integer> {

		final int intentValue = 1;

		@Override
		protected void onPreExecute() {
			// The singleton is shown only when it is not already visible and its static isShowing
			// flag is clear, so a dialog already on screen is not shown twice. It cannot be
			// cancelled while the task runs.
			if (progressDialog == null)
				progressDialog = GIFHorizontalProgressDialog.getInstance();
			if (!progressDialog.isVisible() && !GIFHorizontalProgressDialog.isShowing){
				progressDialog.setMessage(getResources().getString(
						com.obbetia.connect.healthmanager.core.R.string.login_dialog_desc));
				progressDialog.setCancelable(false);
				progressDialog.show(getFragmentManager(), TAG);
			}
		}

		/**
		 * publishProgress from the background step arrives here on the main thread and replaces
		 * the dialog text with the new message.
		 */
		@Override
		protected void onProgressUpdate(String... values) {
			super.onProgressUpdate(values);
			progressDialog.setMessage(values[0]);
		}

		/**
		 * The eight counters hold the row counts of the User, Settings, activity-sensor, glucose,
		 * device-duration, picture, weight and water updates. Synchronization starts only when all
		 * eight are nonzero, so a section missing from the reply leaves its counter at 0 and skips
		 * synchronization.
		 */
		@Override
		protected Integer doInBackground(Void... params) {
			long res1 = 0, res2 = 0, res3 = 0, res4 = 0, res5 = 0, res6 = 0;
			long res7 = 0,res8=0;

			String webResponse = "";
			try {
				// If an IOException occurs, webResponse stays empty. Gson then yields null for
				// newUserDetails, the device-id read below throws, and the catch returns 0.
				webResponse = callNewUserWebService();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			SQLiteDatabase db = null;
			Cursor cursor = null;
			try {

				Gson gson = new Gson();
				newUserDetails = gson.fromJson(webResponse,
						PostCreateNewUserDetails.class);

				db = DatabaseManager.getInstance()
						.openDatabase();
				/** Get Updated Device Id from server response **/
				Constants.APP_DEVICE_ID = newUserDetails.getDeviceId();

				// Tables in which Source and UpdatedSource are rewritten by the loop below.
				// DeviceClientDetails, SleepDetails and SynchronizationQueue need different
				// statements and follow the loop.
				String[] totalTableNames = {"User", "Settings", "GlucoseSettings", "ASSettings",
						"DeviceClassDurationSettings", "Measurements", "ScaleMeasurements",
						"GlucoseMeasurements", "Medication", "UserDevices", "MeasurementMedicationRef",
						"DeviceClientRelationship", "ASMeasurementDetails", "ASMeasurements", "SleepMaster",
						"WeightSettings", "WaterSettings", "WaterSettings", "TemperatureMeasurements",
						"WaterMeasurements", "UserProfilePicture", "ASDeviceSettings"};

				// The new prefix is the app type and version followed by the device id the server
				// just assigned.
				String newSource = Constants.APP_TYPE_AND_VERSION
						+ Constants.APP_DEVICE_ID;
				cursor = db.query("User",
						new String[] { "Source" },
						"UserId=" + Constants.USER_ID,
						null, null, null, null);
				if (cursor != null && cursor.getCount() > 0) {
					cursor.moveToFirst();
					// The first 11 characters of the user's stored Source become the old prefix.
					// Each replace() swaps every occurrence of it. The LIKE patterns, where the
					// doubled % still matches any trailing text, limit the update to rows whose
					// Source or UpdatedSource starts with that prefix.
					String oldSource = cursor.getString(0).substring(0, 11);
					// Replace the old source prefix with the new one in every user table
					for (int i = 0; i < totalTableNames.length; i++) {
						db.execSQL("Update " + totalTableNames[i]
								+ " Set Source = replace(Source, ?, ?)"
								+ ", UpdatedSource = replace(UpdatedSource, ?, ?)"
								+ " where UserId = " + Constants.USER_ID
								+ " And (Source like ? OR UpdatedSource like ?)",
								new Object[] { oldSource, newSource, oldSource, newSource,
										oldSource + "%%", oldSource + "%%" });
					}
					/**
					 * Update Device Client Details table source
					 **/
					db.execSQL("Update DeviceClientDetails"
							+ " Set Source = replace(Source, ?, ?)"
							+ ", UpdatedSource = replace(UpdatedSource, ?, ?)"
							+ " where (Source like ? OR UpdatedSource like ?)",
							new Object[] { oldSource, newSource, oldSource, newSource,
									oldSource + "%%", oldSource + "%%" });

					/**
					 * Update Sleep Details table source
					 **/
					db.execSQL("Update SleepDetails "
							+ " Set Source = replace(Source, ?, ?)"
							+ " where UserId = " + Constants.USER_ID
							+ " And (Source like ?)",
							new Object[] { oldSource, newSource, oldSource + "%%" });

					// Update SynchronizationQueue table source
					db.execSQL("Update SynchronizationQueue"
							+ " Set RecordData = replace(RecordData, ?, ?)"
							+ " where UserId = " + Constants.USER_ID,
							new Object[] { oldSource, newSource });

					// The same prefix swap has been applied to DeviceClientDetails with no UserId
					// condition, to SleepDetails on Source only, and to the RecordData text of
					// this user's SynchronizationQueue rows with no prefix filter.
					cursor.close();
				}
				// Local rows are rewritten only when the reply parsed and carries a final
				// identifier. Otherwise all counters stay 0, synchronization is skipped, and the
				// task still returns 1.
				if ((newUserDetails != null)
						&& (newUserDetails.getFinalIdentifier() != null)) {
					// getUserCV runs first, so the identity data in Constants and the secure
					// preferences are stored before any settings table is touched.
					res1 = db.update("User", getUserCV(),
							"UserId=" + Constants.USER_ID, null);

					if (newUserDetails.getSettings() != null) {
						res2 = db.update("Settings",
								getSystemSettingsCV(),
								"UserId=" + Constants.USER_ID, null);
					}

					if (newUserDetails.getActivitySensorSettings() != null) {

						// The activity, weight, water and picture sections go through shared
						// Constants objects and the data helpers. Settings, glucose and device
						// durations are updated directly with ContentValues.
						ActivitySensorSettings currentUserActivitySensorSettings = getCurrentActivitySensorSettings(newUserDetails.getActivitySensorSettings());
						res3 = settingsDataHelper.updateASSettingsForHC(currentUserActivitySensorSettings);
					}
					if (newUserDetails.getWeightSettings() != null) {
						WeightSettings currentUserWeightSettings=getCurrentWeightSettings(newUserDetails.getWeightSettings());
						res7 = settingsDataHelper.updateWeightSettingsForHC(currentUserWeightSettings);
					}
					if (newUserDetails.getWaterSettings() != null) {
						WaterSettings currentUserWaterSettings=getCurrentWaterSettings(newUserDetails.getWaterSettings());
						res8 = settingsDataHelper.updateWaterSettingsForHFY(currentUserWaterSettings);
					}
					if (newUserDetails.getUserProfilePicture() != null) {
						UserProfilePicture currentUserProfilePicture=getCurrentUserProfilePictures(newUserDetails.getUserProfilePicture());
						res6 = commonDataHelper.updateUserProfilePictureForHC(currentUserProfilePicture);
					}

					if (newUserDetails.getGlucoseSettings() != null) {
						res4 = db.update("GlucoseSettings",
								getGlucoseSettingsCV(),
								"UserId=" + Constants.USER_ID, null);
					}
					// Each entry updates the local rows that match this user and the entry's
					// Duration. res5 keeps only the count from the last entry, so with three
					// entries it reflects the third alone.
					if ((newUserDetails.getDeviceClassDurationSetting() != null)
							&& (!(newUserDetails
							.getDeviceClassDurationSetting().size() == 0))) {

						for (int i = 0; i < newUserDetails
								.getDeviceClassDurationSetting().size(); i++) {

							res5 = db.update(
									"DeviceClassDurationSettings",
									getDeviceSettingsCV(i),
									"UserId=? and Duration=?",
									new String[] {
											"" + Constants.USER_ID,
											newUserDetails
													.getDeviceClassDurationSetting()
													.get(i).getDuration() });
						}

					}

					// This user is marked as the last active one. The statement after this block
					// clears the flag for every other user, and it runs even when the reply had no
					// final identifier.
					cursor = db.rawQuery("Select * from User where UserId="
							+ Constants.USER_ID, null);
					if (cursor != null && cursor.getCount() > 0) {
						cursor.moveToFirst();
						ContentValues cv = new ContentValues();
						cv.put("IsLastActive",true);
						db.update("User", cv, "UserId="+Constants.USER_ID, null);
					}
					cursor.close();
				}

				db.execSQL("Update User set IsLastActive=0 where UserId <>" + Constants.USER_ID);

				// The database is closed before the sync bookkeeping inserts because each of those
				// helpers opens and closes it itself. Setting db to null keeps the catch block
				// from closing it a second time.
				DatabaseManager.getInstance().closeDatabase();
				db = null;
				// These inserts run whether or not the updates hit any rows: one SyncRecordHistory
				// row per listed table, then one UserSyncSettings row.
				insertSyncRecordHistory();
				insertUserSyncSettings();
				// Only when every section updated at least one row does the code close the tabbed
				// activity, change the progress text and start synchronization from this
				// background thread.
				if (res1 != 0 && res2 != 0 && res3 != 0 && res4 != 0
						&& res5 != 0 && res6 != 0 && res7 != 0 && res8 != 0) {
					/**
					 * Start the Synchronization Task
					 **/

					ApplicationMgmt.closeTabbedActivity();
					publishProgress(getResources().getString(
							com.obbetia.connect.healthmanager.core.R.string.Progress_Synchronization));
					Synchronization synchronization = new Synchronization(NameInfoScreen.this);
					synchronization.startSynchronization();

				}
			} catch (Exception e) {
				// On any failure the cursor and database are released if still open, and the
				// returned 0 makes onPostExecute show the server-request error.
				e.printStackTrace();
				if (cursor != null && !cursor.isClosed()) {
					cursor.close();
				}
				if (db != null) {
					DatabaseManager.getInstance().closeDatabase();
				}
				return 0;
			}

			return 1;
		}

		/**
		 * The progress dialog is dismissed if visible. On 1 the screen finishes, cloud mode is
		 * switched off and TabbedActivity opens. On 0 an error is shown and this screen stays
		 * open, so Next can be tapped again.
		 */
		@Override
		protected void onPostExecute(Integer integer) {

			if (progressDialog.isVisible())
				progressDialog.dismiss();

			if (integer == 1) {
				/**
				 * Open the TabbedActivity
				 **/
				finish();
				Constants.IS_CLOUD = false;
				Intent intent = new Intent(NameInfoScreen.this,
						TabbedActivity.class);
				startActivity(intent);

			} else {
				showError(getResources().getString(
						com.obbetia.connect.healthmanager.core.R.string.ServerRequest_Msg_Failed));
			}

		}
	}

	/**
	 * Adds 24 SyncRecordHistory rows for the current user, one per named table. Each call opens
	 * and closes the database on its own, so no connection is held across the inserts.
	 */
	private void insertSyncRecordHistory() {
		syncHistoryTableName("ASSettings");
		syncHistoryTableName("ASDeviceSettings");
		syncHistoryTableName("DeviceClassDurationSettings");
		syncHistoryTableName("GlucoseMeasurement");
		syncHistoryTableName("GlucoseSettings");
		syncHistoryTableName("MeasurementMedicationRef");
		syncHistoryTableName("Measurements");
		syncHistoryTableName("Medication");
		syncHistoryTableName("ScaleMeasurement");
		syncHistoryTableName("User");
		syncHistoryTableName("Settings");
		syncHistoryTableName("UserDevices");
		syncHistoryTableName("UserTargetWeight");
		syncHistoryTableName("UserWHRManagement");
		syncHistoryTableName("ASMeasurements");
		syncHistoryTableName("ASMeasurementDetails");
		syncHistoryTableName("SleepDetails");
		syncHistoryTableName("SleepMaster");
		syncHistoryTableName("POMeasurement");
		syncHistoryTableName("WeightSettings");
		syncHistoryTableName("WaterSettings");
		syncHistoryTableName("TemperatureMeasurements");
		syncHistoryTableName("WaterMeasurements");
		syncHistoryTableName("UserProfilePicture");
	}

	/**
	 * Writes one history row with the given table name, LastsyncHistoryID set to 0 and the current
	 * USER_ID.
	 */
	private void syncHistoryTableName(String tableName) {
		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
		ContentValues cv = new ContentValues();
		cv.put("TableName", tableName);
		cv.put("LastsyncHistoryID", 0);
		cv.put("UserId", Constants.USER_ID);
		db.insert("SyncRecordHistory", null, cv);
		DatabaseManager.getInstance().closeDatabase();
	}

	/**
	 * Seeds the user's sync preferences with automatic sync on, a SyncTimeInterval of 30, wireless
	 * on, mobile data and roaming off, and IsDeleted 0.
	 */
	private void insertUserSyncSettings() {
		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
		ContentValues cv = new ContentValues();
		cv.put("UserId", Constants.USER_ID);
		cv.put("IsAutoSync", true);
		cv.put("SyncTimeInterval", 30);
		cv.put("IsDeleted", 0);
		cv.put("Wireless", true);
		cv.put("MobileDataConnection", false);
		cv.put("Roaming", false);

		db.insert("UserSyncSettings", null, cv);
		DatabaseManager.getInstance().closeDatabase();
	}

	/**
	 * Recreates the settings helper if it is missing, because the background task needs it for the
	 * activity, weight and water updates.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if(settingsDataHelper==null){
			settingsDataHelper = new SettingsDataHelper(this);
		}
	}

	/**
	 * Returns true only when an active network exists and reports itself connected. It checks the
	 * device's connectivity, not whether the sign-up server can be reached.
	 */
	@Override
	public boolean haveInternet() {
		ConnectivityManager connectivityManager = (ConnectivityManager)getSystemService(CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		if (networkInfo == null || !networkInfo.isConnected()) {
			return false;
		}
		return true;
	}
}
