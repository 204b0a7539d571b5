package com.cydezo;
import android.content.ContentValues;
import android.content.SharedPreferences;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import com.obbetia.connect.healthmanager.core.json.ActivitySensorSettings;
import com.obbetia.connect.healthmanager.core.json.DeviceClientDetails;
import com.obbetia.connect.healthmanager.core.json.DeviceClientRelationship;
import com.obbetia.connect.healthmanager.core.json.GetValidateUserDetails;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.core.util.Enumeration;
import com.obbetia.connect.healthmanager.core.util.Utilities;
import com.obbetia.connect.healthmanager.data.datahelper.CommonDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.SettingsDataHelper;
import com.gardedex.connect.HealthForYou.logger.Logger;
import com.gardedex.connect.HealthForYou.logger.LoggerFactory;
import com.gardedex.connect.HealthForYou.logger.dbmanager.DatabaseManager;
import com.cydezo.healthcoach.application.ApplicationMgmt;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

/**
 * Login welcome screen. It stores the validated user's login response locally and loads that
 * user's settings into the shared Constants fields.
 */
public class WelcomeScreenNew extends AppCompatActivity implements View.OnClickListener, View.OnFocusChangeListener {

	/** Logger */
	private final Logger log = LoggerFactory.getLogger(WelcomeScreenNew.class);

	/** Object to user validation response */
	private GetValidateUserDetails validateUser;

	/** Object of settings data helper*/
	private SettingsDataHelper settingsDataHelper;

	private SharedPreferences sharedPreferences = null;

	/** Variable to check If GDPR Accepted By User */
	private int isGDPRAcceptedByUser = 0;

	/**
	 * Method to insert login response in database
	 *
	 * @param dbObj database to write the login response to
	 */
	private void insertLoginRespInDatabase(SQLiteDatabase dbObj) throws Exception{
		// Writes the whole login response for one user and makes that user the active one.
		// Exceptions from the database calls propagate to the caller.
		String strQuery;
		Cursor cursor = null, userCursor = null;
		log.error("Insert values in Database Start");
		dbObj.insert("User", null, getUserContentValues());
		strQuery = "Select * from User Where FinalIdentifier=?";
		// Reads back the row just inserted to learn its generated UserId, so every later step in
		// this method, keyed on Constants.USER_ID, must stay after this lookup. It relies on that
		// row being found by FinalIdentifier.
		cursor = dbObj.rawQuery(strQuery, new String[] { validateUser.getFinalIdentifier() });
		cursor.moveToFirst();
		Constants.USER_ID = cursor.getInt(cursor.getColumnIndex("UserId"));
		cursor.close();

		// The User snapshot is queued for synchronization only when the flag is exactly 1. The
		// default of 0 skips it.
		if(isGDPRAcceptedByUser == 1) {
			// Opens and closes its own database handle through DatabaseManager rather than using
			// dbObj.
			manageHistory();
		}

		// Runs after USER_ID is known and before the settings are stored, so no device
		// configuration or current-user object from an earlier login is left over for the new
		// user.
		clearConstants();

		insertActivitySensorSettings(validateUser.getActivitySensorSettings());
		insertWeightSettings(validateUser.getWeightSettings());
		insertWaterSettings(validateUser.getWaterSetting());
		insertUserProfilePicture(validateUser.getUserProfilePicture());
		// One DeviceClassDurationSettings row per entry in the response. An empty list inserts
		// none.
		for (int i = 0; i < validateUser.getDeviceClassDurationSetting().size(); i++) {
			dbObj.insert("DeviceClassDurationSettings", null, getDeviceClassSettingContentValues(i));
		}
		dbObj.insert("GlucoseSettings", null,getGlucoseSettingsContentValues());

		String query = "Select * from User where UserId="+ Constants.USER_ID;
		userCursor = dbObj.rawQuery(query, null);

		// The IsLastActive flag is set only when the user's row is found.
		if (userCursor != null && userCursor.getCount() > 0 && userCursor.moveToFirst()) {
			ContentValues values = new ContentValues();
			values.put("IsLastActive", true);
			dbObj.update("User", values, "UserId="+Constants.USER_ID, null);
		}
		userCursor.close();
		// Runs even if the row check above failed. Together with the update it leaves at most one
		// user marked IsLastActive. For example, with users 3, 7 and 9 and USER_ID 7, only 7 keeps
		// the flag.
		dbObj.execSQL("Update User set IsLastActive=0 where UserId <>"+ Constants.USER_ID);

		// dbObj is not used again in this method after this call.
		DatabaseManager.getInstance().closeDatabase();

		insert_SyncRecordHistory();

		insertUserSyncSettings();
		//Finish TabbedView
		ApplicationMgmt.closeTabbedActivity();

		// Nothing is recorded when no preferences object has been assigned; the default is null.
		if(sharedPreferences != null) {
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putBoolean("IsFreshLogin", true);
			// commit writes synchronously, so the flag is stored before this method returns.
			editor.commit();
		}
	}

	/**
	 * Resets per-user device state held in static Constants fields.
	 */
	private void clearConstants() {
		Constants.BM75DeviceConfiguration = null;
		Constants.SBM68DeviceConfiguration = null;
		Constants.SBM37DeviceConfiguration = null;
		Constants.BC57DeviceConfiguration = null;
		Constants.SBC53DeviceConfiguration = null;
		Constants.GL50DeviceConfiguration = null;
		Constants.BF800DeviceConfiguration = null;
		Constants.SPO55DeviceConfiguration = null;
		Constants.SFT76DeviceConfiguration = null;
		Constants.SFT81DeviceConfiguration = null;
		Constants.SBM67DeviceConfiguration = null;
		Constants.SBM69DeviceConfiguration = null;

		Constants.currentSBM69User = null;
		Constants.currentSBM67User = null;

		// BF800 configuration and user, and the activity sensor settings, are reset to fresh empty
		// objects rather than left null. Later code such as setAsSettingsDetails calls setters on
		// currentUserActivitySensorSettings without a null check.
		Constants.BF800DeviceConfiguration = new DeviceClientRelationship();

		Constants.currentBm75User = null;
		Constants.currentSBM68User = null;
		Constants.currentSBM37User = null;
		Constants.currentSBC53User = null;
		Constants.currentBF800User = null;
		Constants.currentBc57User = null;

		Constants.currentBF800User = new DeviceClientDetails();
		Constants.currentUserActivitySensorSettings = null;
		Constants.currentUserActivitySensorSettings = new ActivitySensorSettings();
	}

	/**
	 * Queues the current User row as JSON in SynchronizationQueue.
	 */
	private void manageHistory() {
		ContentValues cv = new ContentValues();
		SQLiteDatabase dbObj = DatabaseManager.getInstance().openDatabase();
		String queryUser = "Select * from User Where UserId=" + Constants.USER_ID;
		Cursor cursor = dbObj.rawQuery(queryUser, null);

		// Each extra argument names a column with a type and, for dates, the format to write it
		// in. For example, DOB is written as yyyy-MM-dd'T'HH:mm:ss.SSS.
		String data = CommonDataHelper.getJSONString(this, cursor, "DOB@DATE@yyyy-MM-dd'T'HH:mm:ss.SSS", "CreatedDate@DATE@yyyy-MM-dd'T'HH:mm:ss.SSS","UpdatedDate@DATE@yyyy-MM-dd'T'HH:mm:ss.SSS", "DeviceId@String@");

		cv.put("UserId", Constants.USER_ID);
		cv.put("TableName", "User");
		cv.put("RecordData", data);
		dbObj.insert("SynchronizationQueue", null, cv);
		cursor.close();
		DatabaseManager.getInstance().closeDatabase();
	}

	/**
	 * Method to set user details of Update site
	 */
	private void setUpdatesiteUserDetails() {
		Constants.FIRST_NAME = validateUser.getFirstName();
		Constants.LAST_NAME = validateUser.getLastName();
		Constants.EMAIL_ID = validateUser.getEmail();
		// The password is cleared rather than copied from the response.
		Constants.PASSWORD = "";
		Constants.KEY_IDENTIFIER = validateUser.getKeyIdentifier();
	}

	/**
	 * Method to set Activity details
	 */
	private void setAsSettingsDetails() {
		// Copies the current user's ASSettings row into Constants and into
		// currentUserActivitySensorSettings.
		Cursor cursor = null;
		SQLiteDatabase dbObj = null;
		String query = "Select * from ASSettings where UserId="
				+ Constants.USER_ID;
		dbObj = DatabaseManager.getInstance().openDatabase();
		cursor = dbObj.rawQuery(query, null);
		// Only the first matching row is read. With no row, the Constants fields keep their
		// earlier values.
		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();
			Constants.GoalSteps = cursor.getInt(cursor
					.getColumnIndex("GoalSteps"));
			Constants.StrideWalkFt = cursor.getInt(cursor
					.getColumnIndex("StrideWalkFt"));
			Constants.StrideWalkCm = cursor.getInt(cursor
					.getColumnIndex("StrideWalkCm"));
			Constants.StrideRunInch = cursor.getInt(cursor
					.getColumnIndex("StrideRunInch"));
			Constants.StrideRunCm = cursor.getInt(cursor
					.getColumnIndex("StrideRunCm"));
			Constants.StrideRunFt = cursor.getInt(cursor
					.getColumnIndex("StrideRunFt"));
			Constants.StrideRunInch = cursor.getInt(cursor
					.getColumnIndex("StrideRunInch"));

			// Requires currentUserActivitySensorSettings to be non-null. clearConstants ensures
			// this during login.
			Constants.currentUserActivitySensorSettings.setUserId(Constants.USER_ID);
			Constants.currentUserActivitySensorSettings.setGoalSteps(cursor.getInt(cursor
					.getColumnIndex("GoalSteps")));
			Constants.currentUserActivitySensorSettings.setWeightKg(cursor.getInt(cursor
					.getColumnIndex("WeightKg")));
			Constants.currentUserActivitySensorSettings.setWeightPound(cursor.getInt(cursor.getColumnIndex("WeightPound")));
			Constants.currentUserActivitySensorSettings.setStrideWalkCM(cursor.getInt(cursor.getColumnIndex("StrideWalkCm")));
			Constants.currentUserActivitySensorSettings.setStrideWalkFt(cursor.getInt(cursor.getColumnIndex("StrideWalkFt")));
			Constants.currentUserActivitySensorSettings.setStrideWalkInch(cursor.getInt(cursor.getColumnIndex("StrideWalkInch")));
			Constants.currentUserActivitySensorSettings.setStrideRunCM(cursor.getInt(cursor.getColumnIndex("StrideRunCm")));
			Constants.currentUserActivitySensorSettings.setStrideRunFt(cursor.getInt(cursor.getColumnIndex("StrideRunFt")));
			Constants.currentUserActivitySensorSettings.setStrideRunInch(cursor.getInt(cursor.getColumnIndex("StrideRunInch")));
			Constants.currentUserActivitySensorSettings.setCreatedDate(cursor.getString(cursor.getColumnIndex("CreatedDate")));
			Constants.currentUserActivitySensorSettings.setUpdatedDate(cursor.getString(cursor.getColumnIndex("UpdatedDate")));
			Constants.currentUserActivitySensorSettings.setRevision(cursor.getInt(cursor.getColumnIndex("Revision")));
			Constants.currentUserActivitySensorSettings.setDeletedDate(cursor.getString(cursor.getColumnIndex("DeletedDate")));
			// Boolean columns are stored as integers; any value above 0 counts as true.
			Constants.currentUserActivitySensorSettings.setIsDeleted(cursor.getInt(cursor.getColumnIndex("IsDeleted")) > 0 ? true : false);
			Constants.currentUserActivitySensorSettings.setGlobalTime(cursor.getString(cursor.getColumnIndex("GlobalTime")));
			Constants.currentUserActivitySensorSettings.setIsNewRecord(cursor.getInt(cursor.getColumnIndex("IsNewRecord")) > 0 ? true : false);
			Constants.currentUserActivitySensorSettings.setSource(cursor.getString(cursor.getColumnIndex("Source")));
			Constants.currentUserActivitySensorSettings.setUpdatedSource(cursor.getString(cursor.getColumnIndex("UpdatedSource")));
			Constants.currentUserActivitySensorSettings.setGoalUnit(cursor.getInt(cursor.getColumnIndex("GoalUnit")));
			Constants.currentUserActivitySensorSettings.setGoalSleep(cursor.getInt(cursor.getColumnIndex("GoalSleep")));
			Constants.currentUserActivitySensorSettings.setAlarmStatus(cursor.getInt(cursor.getColumnIndex("AlarmStatus")) > 0 ? true : false);
			Constants.currentUserActivitySensorSettings.setAlarmHour(cursor.getInt(cursor.getColumnIndex("AlarmHour")));
			Constants.currentUserActivitySensorSettings.setAlarmMinute(cursor.getInt(cursor.getColumnIndex("AlarmMinute")));
			Constants.currentUserActivitySensorSettings.setMacAddress(cursor.getString(cursor.getColumnIndex("MACAddress")));
			Constants.currentUserActivitySensorSettings.setOver100PctGoal(cursor.getInt(cursor.getColumnIndex("Over100PctGoal")) > 0 ? true : false);
			Constants.currentUserActivitySensorSettings.setCalorieBurnedPerStep(cursor.getInt(cursor.getColumnIndex("CalorieBurnedPerStep")));
			Constants.currentUserActivitySensorSettings.setBMR(cursor.getInt(cursor.getColumnIndex("BMR")));
			Constants.currentUserActivitySensorSettings.setCalorieGoal(cursor.getInt(cursor.getColumnIndex("CalorieGoal")));
			// Goal is filled from the same GoalSteps column as the goal steps.
			Constants.currentUserActivitySensorSettings.setGoal(cursor.getInt(cursor.getColumnIndex("GoalSteps")));
		}
		cursor.close();
		DatabaseManager.getInstance().closeDatabase();
	}

	/**
	 * Method to load the AS device settings of the SAS80, SAS82, SAS87 and SAS88
	 */
	private void setASDeviceSettingsDetails() {
		// With no helper, the four SAS settings fields keep whatever they held before.
		if (settingsDataHelper != null) {
			Constants.currentUserAsDeviceSettingsForSAS80 = settingsDataHelper.getASDeviceSettingsByUserIdAndDeviceId(Constants.USER_ID, Enumeration.HealthForYouDeviceId.SAS80.getValue());
			Constants.currentUserAsDeviceSettingsForSAS82 = settingsDataHelper.getASDeviceSettingsByUserIdAndDeviceId(Constants.USER_ID, Enumeration.HealthForYouDeviceId.SAS82.getValue());
			Constants.currentUserAsDeviceSettingsForSAS87 = settingsDataHelper.getASDeviceSettingsByUserIdAndDeviceId(Constants.USER_ID, Enumeration.HealthForYouDeviceId.SAS87.getValue());
			Constants.currentUserAsDeviceSettingsForSAS88 = settingsDataHelper.getASDeviceSettingsByUserIdAndDeviceId(Constants.USER_ID, Enumeration.HealthForYouDeviceId.SAS88.getValue());
		}
	}

	/**
	 * Method to set Water setting details
	 */
	private void setWaterSettingsDetails() {
		String query;
		Cursor cursor;
		SQLiteDatabase dbObj;

		query = "Select * from WaterSettings where UserId="
				+ Constants.USER_ID;
		dbObj = DatabaseManager.getInstance().openDatabase();
		cursor = dbObj.rawQuery(query, null);
		// As with the other settings loaders, only the first row is used. An empty result leaves
		// the Constants fields unchanged.
		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();
			Constants.TargetWater = cursor.getFloat(cursor
					.getColumnIndex("TargetWater"));
			// Assumes currentUserWaterSettings is already non-null. The settings ID comes from
			// Constants, not from the row.
			Constants.currentUserWaterSettings.setUserId(Constants.USER_ID);
			Constants.currentUserWaterSettings.setWaterSettingsID(Constants.WaterSettingsID);
			Constants.currentUserWaterSettings.setTargetWater(cursor.getInt(cursor.getColumnIndex("TargetWater")));
			Constants.currentUserWaterSettings.setCreatedDate(cursor.getString(cursor.getColumnIndex("CreatedDate")));
			Constants.currentUserWaterSettings.setUpdatedDate(cursor.getString(cursor.getColumnIndex("UpdatedDate")));
			Constants.currentUserWaterSettings.setRevision(cursor.getInt(cursor.getColumnIndex("Revision")));
			Constants.currentUserWaterSettings.setDeletedDate(cursor.getString(cursor.getColumnIndex("DeletedDate")));
			Constants.currentUserWaterSettings.setIsDeleted(cursor.getInt(cursor.getColumnIndex("IsDeleted")) > 0 ? true : false);
			Constants.currentUserWaterSettings.setGlobalTime(cursor.getString(cursor.getColumnIndex("GlobalTime")));
			Constants.currentUserWaterSettings.setIsNewRecord(cursor.getInt(cursor.getColumnIndex("IsNewRecord")) > 0 ? true : false);
			Constants.currentUserWaterSettings.setSource(cursor.getString(cursor.getColumnIndex("Source")));
			Constants.currentUserWaterSettings.setUpdatedSource(cursor.getString(cursor.getColumnIndex("UpdatedSource")));
		}
		cursor.close();
		DatabaseManager.getInstance().closeDatabase();
	}

	/**
	 * Method to set Weight setting details
	 */
	private void setWeightSettingsDetails() {
		String query;
		Cursor cursor;
		SQLiteDatabase dbObj;

		query = "Select * from WeightSettings where UserId="
				+ Constants.USER_ID;
		dbObj = DatabaseManager.getInstance().openDatabase();
		cursor = dbObj.rawQuery(query, null);
		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();
			// Kilogram and pound targets are read as separate columns, not converted from one
			// another.
			Constants.TargetWeightKG = cursor.getFloat(cursor
					.getColumnIndex("TargetWeightKg"));
			Constants.TargetWeightLB = cursor.getFloat(cursor
					.getColumnIndex("TargetWeightLb"));

			// Assumes currentUserWeightSettings is already non-null.
			Constants.currentUserWeightSettings.setUserId(Constants.USER_ID);
			Constants.currentUserWeightSettings.setTargetWeightKG(cursor.getFloat(cursor.getColumnIndex("TargetWeightKg")));
			Constants.currentUserWeightSettings.setTargetWeightLB(cursor.getFloat(cursor.getColumnIndex("TargetWeightLb")));
			Constants.currentUserWeightSettings.setCreatedDate(cursor.getString(cursor.getColumnIndex("CreatedDate")));
			Constants.currentUserWeightSettings.setUpdatedDate(cursor.getString(cursor.getColumnIndex("UpdatedDate")));
			Constants.currentUserWeightSettings.setRevision(cursor.getInt(cursor.getColumnIndex("Revision")));
			Constants.currentUserWeightSettings.setDeletedDate(cursor.getString(cursor.getColumnIndex("DeletedDate")));
			Constants.currentUserWeightSettings.setIsDeleted(cursor.getInt(cursor.getColumnIndex("IsDeleted")) > 0 ? true : false);
			Constants.currentUserWeightSettings.setGlobalTime(cursor.getString(cursor.getColumnIndex("GlobalTime")));
			Constants.currentUserWeightSettings.setIsNewRecord(cursor.getInt(cursor.getColumnIndex("IsNewRecord")) > 0 ? true : false);
			Constants.currentUserWeightSettings.setSource(cursor.getString(cursor.getColumnIndex("Source")));
			Constants.currentUserWeightSettings.setUpdatedSource(cursor.getString(cursor.getColumnIndex("UpdatedSource")));
		}
		cursor.close();
		DatabaseManager.getInstance().closeDatabase();
	}

	/**
	 * Method to set user profile picture details
	 */
	private void setUserProfilePictureDetails() {
		String query;
		Cursor cursor;
		SQLiteDatabase dbObj;

		query = "Select * from UserProfilePicture where UserId="
				+ Constants.USER_ID;
		dbObj = DatabaseManager.getInstance().openDatabase();
		cursor = dbObj.rawQuery(query, null);
		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();
			// The image is copied both as a blob and as string data. Either column may be null in
			// the row.
			Constants.ImageBlob = cursor.getBlob(cursor.getColumnIndex("ImageBlob"));
			Constants.ImageData = cursor.getString(cursor.getColumnIndex("ImageData"));

			// Assumes currentUserProfilePicture is already non-null.
			Constants.currentUserProfilePicture.setUserId(Constants.USER_ID);
			Constants.currentUserProfilePicture.setImageBlob(cursor.getBlob(cursor.getColumnIndex("ImageBlob")));
			Constants.currentUserProfilePicture.setImageData(cursor.getString(cursor.getColumnIndex("ImageData")));
			Constants.currentUserProfilePicture.setDeleted(cursor.getInt(cursor.getColumnIndex("IsDeleted")) > 0 ? true : false);
			Constants.currentUserProfilePicture.setDeletedDate(cursor.getString(cursor.getColumnIndex("DeletedDate")));
			Constants.currentUserProfilePicture.setCreatedDate(cursor.getString(cursor.getColumnIndex("CreatedDate")));
			Constants.currentUserProfilePicture.setUpdatedDate(cursor.getString(cursor.getColumnIndex("UpdatedDate")));
			Constants.currentUserProfilePicture.setGlobalTime(cursor.getString(cursor.getColumnIndex("GlobalTime")));
			Constants.currentUserProfilePicture.setSource(cursor.getString(cursor.getColumnIndex("Source")));
			Constants.currentUserProfilePicture.setUpdatedSource(cursor.getString(cursor.getColumnIndex("UpdatedSource")));
		}
		cursor.close();
		DatabaseManager.getInstance().closeDatabase();
	}

	private void changeLocale() {
		SQLiteDatabase dbObj = DatabaseManager.getInstance().openDatabase();
		Cursor cursor = dbObj.rawQuery("Select * From Settings where UserId=" + Constants.USER_ID, null);

		// The language and app locale change only when the user has a Settings row. Otherwise the
		// current locale stays.
		if (cursor.getCount() != 0) {
			if (cursor.moveToFirst()) {
				Constants.LANGUAGE = cursor.getString(cursor.getColumnIndex("Language"));
				// Applies the stored language to this activity's context.
				Utilities.setLocale(Constants.LANGUAGE,this);
			}
		}
		cursor.close();

		DatabaseManager.getInstance().closeDatabase();
	}

	/**
	 * Method to delete all user details
	 */
	private void deleteUserDetails() {
		// Delegates to the overload with true.
		deleteUserDetails(true);
	}

}
