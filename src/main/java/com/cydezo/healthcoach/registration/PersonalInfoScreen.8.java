package com.cydezo.healthcoach.registration;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.util.Log;
import android.view.View;

import com.obbetia.connect.healthmanager.core.controls.OnDateCancelListener;
import com.obbetia.connect.healthmanager.core.controls.OnDateSetListener;
import com.obbetia.connect.healthmanager.core.json.DeviceClassDurationSetting;
import com.obbetia.connect.healthmanager.core.json.PostCreateNewUserDetails;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.data.datahelper.UserDataHelper;
import com.gardedex.connect.HealthForYou.logger.Logger;
import com.gardedex.connect.HealthForYou.logger.LoggerFactory;
import com.gardedex.connect.HealthForYou.logger.dbmanager.DatabaseManager;
import com.cydezo.util.BaseActivity;
import com.cydezo.util.HFYSecurePreferences;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * Registration step that collects personal details and builds the payload and local rows for
 * turning a guest into a registered user.
 */
public class PersonalInfoScreen extends BaseActivity implements View.OnClickListener, OnDateSetListener,OnDateCancelListener, View.OnFocusChangeListener{
	private static final String TAG;
	private final Logger log = LoggerFactory.getLogger(PersonalInfoScreen.class);

    private Intent allInfo;
	private PostCreateNewUserDetails newUserDetails;

    /**
     * Builds the registration request body from the intent extras, Constants and the local User
     * and settings tables. Every value is boxed into an Object so the whole map can be serialised
     * as one payload.
     */
    private Map<Object, Object> getUserInfoMap()
	{
		Map<Object, Object> pairs = new HashMap<Object, Object>();
		SimpleDateFormat sd = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS",Locale.getDefault());
		Date date = new Date();
		try {
			// Tries the full timestamp form first. If parsing fails and the stored value is not
			// null, the fallback below keeps only the date part. If both attempts fail, or DOB is
			// null, date stays at the current moment, so today's date is what gets sent as DOB.
			date = sd.parse(Constants.DOB);
		} catch (Exception e) {
			log.error(TAG+" getUserInfoMap -error:",e);
			// Fall back to parsing only the date part of the stored birth date
			if(Constants.DOB!=null && (Constants.DOB.contains("T") || Constants.DOB.contains(" ")))
			{
				try {
					sd = new SimpleDateFormat("yyyy-MM-dd",Locale.getDefault());
					// For example, "1980-05-17T00:00:00" has no milliseconds, so the full pattern
					// rejects it; splitting on "T" leaves "1980-05-17", which this pattern
					// accepts. A value containing both "T" and a space is split on "T".
					date = sd.parse((Constants.DOB.contains("T")) ? Constants.DOB.split("T")[0]: Constants.DOB.split(" ")[0]);
				} catch (Exception e1) {
					log.error(TAG+" getUserInfoMap -error:",e1);
				}

			}

		}
		String query="Select * from User Where UserId="+ Constants.USER_ID;
		Cursor cursor=DatabaseManager.getInstance().openDatabase().rawQuery(query, null);
		cursor.moveToFirst();
		// DOB is sent as date only, in the device's default time zone and locale.
		sd = new SimpleDateFormat("yyyy-MM-dd",Locale.getDefault());
		String  dateString = sd.format(date);
		pairs.put("Email", allInfo.getStringExtra("EmailID"));
		pairs.put("PersonalisedNewsletter", Constants.isPersonalisedNewsletter);
		pairs.put("InformationNewsLetter", Constants.isInformationNewsLetter);
		pairs.put("Password", allInfo.getStringExtra("Password"));
		// Defaults to false when the previous screen did not pass the extra.
		pairs.put("IsReceiveNewsLetters", allInfo.getBooleanExtra("isSubscribedForNewsLetters", false));
		pairs.put("FirstName", Constants.FIRST_NAME);
		pairs.put("LastName", Constants.LAST_NAME);
		pairs.put("Gender", Constants.Gender);
		pairs.put("UserLevel", "Advanced");
		pairs.put("DOB", dateString);
		pairs.put("HeightCm", Constants.HeightCM);
		pairs.put("HeightFeet", Constants.HeightFeet);
		pairs.put("HeightInch", Constants.HeightInch);
		pairs.put("Source", Constants.APP_TYPE_AND_VERSION);
		pairs.put("IsCreateFromIPhone",true);
		pairs.put("IsAlreadyCloudUser",false);
		pairs.put("KeyIdentifier", null);
		// Each settings helper copies its table's first row into shared Constants fields before
		// building its map, so this call order matters. getSystemSettings refreshes
		// Constants.LANGUAGE before "culture" reads it below.
		pairs.put("Settings",getSystemSettings());
		pairs.put("GlucoseSettings", getGlucoseSettings());
		pairs.put("ActivitySensorSettings", getASInfoSettings());
		pairs.put("culture", Constants.LANGUAGE);
		// The weight, water and activity-sensor helpers share Constants.Source, IsDeleted,
		// GlobalTime and CreatedDate. When a table has no row for the user, its map carries
		// whatever the previously called helper left in those fields.
		pairs.put("WeightSettings",getWeightInfoSettings());
        pairs.put("WaterSettings", getWaterInfoSettings());
		pairs.put("UserProfilePicture", getUserProfilePictureInfo());
		pairs.put("IsGDPRAccepted",1);
		Date date1=new Date();
		// Both newsletter timestamps format the same instant, date1, in UTC. They always match
		// each other and come from the same moment as GDPRAcceptedDateTime.
		SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS",Locale.getDefault());
		sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
		// This replaces the IsGDPRAccepted value put above, because a map keeps one value per key.
		// It relies on moveToFirst above having positioned the cursor on the user's row. The
		// constant 1 is used only when the cursor is null.
		pairs.put("IsGDPRAccepted",(cursor!=null) ?  cursor.getInt(cursor.getColumnIndex("IsGDPRAccepted")):1);
		pairs.put("GDPRAcceptedDateTime",UserDataHelper.getGDPRUTCFormatValue(date1));
		pairs.put("GDPRAcceptedPlatform",Constants.GDPR_ACCEPTED_PLATFORM);
		pairs.put("isDoubleOptInNewsletter", 1);
		pairs.put("PersonalisedNewsletterGlobalTime",sdf.format(date1));
		pairs.put("InformationNewsLetterGlobalTime",sdf.format(date1));
		pairs.put("VersionNumber",Constants.APP_VERSION_Nr);
		pairs.put("SourcePlatform","Android");

		return pairs;
	}

	/**
	 * Sets the e-mail only on this user's row, and only while that row is still a guest row; for
	 * other users nothing changes. The row is also flagged as not last active.
	 */
	public void updateUserEmailId(String email_id){
		try
		{
			SQLiteDatabase database=DatabaseManager.getInstance().openDatabase();
			ContentValues values=new ContentValues();
			values.put("EmailId", email_id);
			values.put("IsLastActive", false);
			database.update("User", values, "UserId=" +Constants.USER_ID + " And IsGuestUser = 1", null);
		}
		catch(Exception e)
		{
			Log.e(TAG,"updateASMeasurementDetailId : "+e);
			log.error(TAG+":updateASMeasurementDetailId",e);
		}
		finally
		{
			// This runs on success and on failure, so every openDatabase here is matched by a
			// close.
			DatabaseManager.getInstance().closeDatabase();
		}
	}

	/**
	 * Applies the server's reply to the new user. It first updates the session Constants and
	 * stores the e-mail and salt in secure preferences, and does this even when no row exists. It
	 * then returns column values for the existing User row, or an empty ContentValues when UserId
	 * matches nothing.
	 */
	private ContentValues getUserCV() throws ParseException
	{
		String query="Select * From User where UserId="+ Constants.USER_ID;
		Cursor userCsr = DatabaseManager.getInstance().openDatabase().rawQuery(query, null);
		ContentValues userCV=new ContentValues();
		// This must be set before the IsGuestUser column is filled below, so the stored row is
		// marked as a registered user.
		Constants.IS_GUEST=false;
		Constants.APP_DEVICE_ID = newUserDetails.getDeviceId();
		Constants.FINAL_IDENTIFIER = newUserDetails.getFinalIdentifier();
		Constants.EMAIL_ID = newUserDetails.getEmail();
		Constants.encryptedPassword= newUserDetails.getEncryptedPassword();
		HFYSecurePreferences userPreferences = new HFYSecurePreferences(this, "LogInUserDetails", "<SECURE_PREFERENCES_PASSWORD>", true);
		userPreferences.putString("E-Mail", newUserDetails.getEmail());
		userPreferences.putString("Salt",newUserDetails.getSalt());
		if(userCsr.getCount()!=0)
		{
			if(userCsr.moveToFirst())
			{
				userCV.put("UserId", Constants.USER_ID);
				userCV.put("FirstName",newUserDetails.getFirstName());
				userCV.put("LastName", newUserDetails.getLastName());
				userCV.put("Gender", newUserDetails.getGender());
				userCV.put("HeightCM", newUserDetails.getHeightCm());
				userCV.put("HeightFeet", newUserDetails.getHeightFeet());
				userCV.put("HeightInch", newUserDetails.getHeightInch());
				userCV.put("EMailId", newUserDetails.getEmail());
				userCV.put("Password", newUserDetails.getEncryptedPassword());
				userCV.put("IsGuestUser", Constants.IS_GUEST);
				userCV.put("ShowTutorial", true);
				userCV.put("GlobalTime", newUserDetails.getGlobalTime());
				userCV.put("FinalIdentifier", newUserDetails.getFinalIdentifier());
				userCV.put("Source", newUserDetails.getSource());
				userCV.put("DeviceId", newUserDetails.getDeviceId());
				userCV.put("InformationNewsLetter", newUserDetails.getInformationNewsLetter());
				userCV.put("PersonalisedNewsletter", newUserDetails.getPersonalisedNewsletter());
				userCV.put("IsEmailVerified",newUserDetails.isEmailVerified());
				userCV.put("GDPRAcceptedDateTime",UserDataHelper.getGDPRUTCFormatValue(newUserDetails.getGDPRAcceptedDateTime()));
				userCV.put("GDPRAcceptedPlatform",newUserDetails.getGDPRAcceptedPlatform());
				userCV.put("IsGDPRAccepted",newUserDetails.getIsGDPRAccepted());
				userCV.put("PersonalisedNewsletterGlobalTime",newUserDetails.getPersonalisedNewsletter());
				userCV.put("InformationNewsLetterGlobalTime", newUserDetails.getInformationNewsLetterGlobalTime());
				userCV.put("isDoubleOptInNewsletter", newUserDetails.getIsDoubleOptInNewsletter());
			}
		}
		userCsr.close();
		DatabaseManager.getInstance().closeDatabase();
		return userCV;
	}
	/**
	 * The index i must be valid for the server's DeviceClassDurationSetting list. Revision comes
	 * from the top-level user details, not from the list entry, so every row built here shares one
	 * revision.
	 */
	private ContentValues getDeviceSettingsCV(int i)
	{
		ContentValues dsCV=new ContentValues();
		dsCV.put("UserId", Constants.USER_ID);
		dsCV.put("DeviceClassId", ((DeviceClassDurationSetting) newUserDetails.getDeviceClassDurationSetting().get(i)).getDeviceClassId());
		dsCV.put("Duration", ((DeviceClassDurationSetting) newUserDetails.getDeviceClassDurationSetting().get(i)).getDuration());
		dsCV.put("StartTime", ((DeviceClassDurationSetting) newUserDetails.getDeviceClassDurationSetting().get(i)).getStartTime());
		dsCV.put("EndTime", ((DeviceClassDurationSetting) newUserDetails.getDeviceClassDurationSetting().get(i)).getEndTime());
		dsCV.put("CreatedDate", ((DeviceClassDurationSetting) newUserDetails.getDeviceClassDurationSetting().get(i)).getCreatedDate());
		dsCV.put("UpdatedDate", ((DeviceClassDurationSetting) newUserDetails.getDeviceClassDurationSetting().get(i)).getUpdatedDate());
		dsCV.put("Revision", newUserDetails.getRevision());
		dsCV.put("DeletedDate", ((DeviceClassDurationSetting) newUserDetails.getDeviceClassDurationSetting().get(i)).getDeletedDate());
		dsCV.put("GlobalTime", ((DeviceClassDurationSetting) newUserDetails.getDeviceClassDurationSetting().get(i)).getGlobalTime());
		dsCV.put("Source", ((DeviceClassDurationSetting) newUserDetails.getDeviceClassDurationSetting().get(i)).getSource());

		return dsCV;
	}
	
	/**
	 * Reads only the first Settings row for the user. With no row, the map carries the Constants
	 * values already in memory.
	 */
	private Map<Object, Object> getSystemSettings()
	{
		Map<Object, Object> systemMap=new HashMap<Object, Object>();
		Cursor settingCsr = DatabaseManager.getInstance().openDatabase().query("Settings", null, "UserId=" + Constants.USER_ID, null, null ,null ,null) ;
		if(settingCsr.getCount()!=0)
		{
			// moveToFirst already fails on an empty cursor, so the getCount and isAfterLast checks
			// add no further case.
			if(settingCsr.moveToFirst() && !settingCsr.isAfterLast())
			{
				Constants.DATE_FORMAT=settingCsr.getString(settingCsr.getColumnIndex("DateFormat"));
				Constants.TIME_FORMAT=settingCsr.getString(settingCsr.getColumnIndex("TimeFormat"));
				Constants.METRIC_FORMAT=settingCsr.getString(settingCsr.getColumnIndex("MetricFormat"));
				Constants.LANGUAGE=settingCsr.getString(settingCsr.getColumnIndex("Language"));
				Constants.FIRST_DAY_OF_WEEK=settingCsr.getInt(settingCsr.getColumnIndex("FirstDayOfWeek"));
			}  
		}
		settingCsr.close();
		DatabaseManager.getInstance().closeDatabase();
		systemMap.put("TimeFormat", Constants.TIME_FORMAT);
		systemMap.put("DateFormat", Constants.DATE_FORMAT);
		systemMap.put("MetricFormat", Constants.METRIC_FORMAT);
		systemMap.put("Language", Constants.LANGUAGE);
		systemMap.put("FirstDayOfWeek", Constants.FIRST_DAY_OF_WEEK);

		return systemMap;
	}
	private Map<Object, Object> getGlucoseSettings()
	{
		Map<Object, Object> glucoseMap=new HashMap<Object, Object>();
		Cursor glucoseSettingCsr = DatabaseManager.getInstance().openDatabase().query("GlucoseSettings", null, "UserId=" + Constants.USER_ID, null, null ,null ,null) ;
		if(glucoseSettingCsr.getCount()!=0)
		{
			if(glucoseSettingCsr.moveToFirst() && !glucoseSettingCsr.isAfterLast())
			{
				// Slashes in the unit become underscores before storing, for example "mg/dL"
				// becomes "mg_dL".
				Constants.DisplayUnit=glucoseSettingCsr.getString(glucoseSettingCsr.getColumnIndex("DisplayUnit")).replaceAll("/", "_");
				Constants.TargetStartValue_mmol=glucoseSettingCsr.getFloat(glucoseSettingCsr.getColumnIndex("TargetStartValue_mmol"));
				Constants.TargetEndValue_mmol=glucoseSettingCsr.getFloat(glucoseSettingCsr.getColumnIndex("TargetEndValue_mmol"));
				Constants.TargetStartValue_mgdl=glucoseSettingCsr.getFloat(glucoseSettingCsr.getColumnIndex("TargetStartValue_mgdl"));
				Constants.TargetEndValue_mgdl=glucoseSettingCsr.getFloat(glucoseSettingCsr.getColumnIndex("TargetEndValue_mgdl"));
				Constants.GLOBAL_TIME=glucoseSettingCsr.getString(glucoseSettingCsr.getColumnIndex("GlobalTime"));
			} 
		}
		glucoseSettingCsr.close();
		DatabaseManager.getInstance().closeDatabase();
		glucoseMap.put("DisplayUnit", Constants.DisplayUnit);
		glucoseMap.put("TargetStartValue_mmol", Constants.TargetStartValue_mmol);
		glucoseMap.put("TargetEndValue_mmol", Constants.TargetEndValue_mmol);
		glucoseMap.put("TargetStartValue_mgdl", Constants.TargetStartValue_mgdl);
		glucoseMap.put("TargetEndValue_mgdl", Constants.TargetEndValue_mgdl);
		glucoseMap.put("GLOBAL_TIME", Constants.GLOBAL_TIME);
		return glucoseMap;
	}
	private Map<Object, Object> getASInfoSettings()
	{
		Map<Object, Object> ASInfoMap=new HashMap<Object, Object>();
		Cursor asSettingCsr = DatabaseManager.getInstance().openDatabase().query("ASSettings", null, "UserId=" + Constants.USER_ID, null, null ,null ,null) ;
		if(asSettingCsr.getCount()!=0)
		{
			if(asSettingCsr.moveToFirst() && !asSettingCsr.isAfterLast())
			{
				Constants.GoalSteps=asSettingCsr.getInt(asSettingCsr.getColumnIndex("GoalSteps"));
				Constants.StrideWalkCm=asSettingCsr.getInt(asSettingCsr.getColumnIndex("StrideWalkCm"));
				Constants.StrideWalkFt=asSettingCsr.getInt(asSettingCsr.getColumnIndex("StrideWalkFt"));
				Constants.StrideWalkInch=asSettingCsr.getInt(asSettingCsr.getColumnIndex("StrideWalkInch"));
				Constants.StrideRunCm=asSettingCsr.getInt(asSettingCsr.getColumnIndex("StrideRunCm"));
				Constants.StrideRunFt=asSettingCsr.getInt(asSettingCsr.getColumnIndex("StrideRunFt"));
				Constants.StrideRunInch=asSettingCsr.getInt(asSettingCsr.getColumnIndex("StrideRunInch"));
				Constants.MACAddress=asSettingCsr.getString(asSettingCsr.getColumnIndex("MACAddress"));
				Constants.WeightKg=asSettingCsr.getFloat(asSettingCsr.getColumnIndex("WeightKg"));
				Constants.WeightPound=asSettingCsr.getFloat(asSettingCsr.getColumnIndex("WeightPound"));
				Constants.AlarmHour=asSettingCsr.getInt(asSettingCsr.getColumnIndex("AlarmHour"));
				Constants.AlarmMinute=asSettingCsr.getInt(asSettingCsr.getColumnIndex("AlarmMinute"));
				Constants.BMR=asSettingCsr.getInt(asSettingCsr.getColumnIndex("BMR"));
				Constants.CalorieBurnedPerStep=asSettingCsr.getFloat(asSettingCsr.getColumnIndex("CalorieBurnedPerStep"));
				Constants.CalorieGoal=asSettingCsr.getInt(asSettingCsr.getColumnIndex("CalorieGoal"));
				Constants.GoalSleep=asSettingCsr.getInt(asSettingCsr.getColumnIndex("GoalSleep"));
				Constants.GoalUnit=asSettingCsr.getInt(asSettingCsr.getColumnIndex("GoalUnit"));
				Constants.Source=asSettingCsr.getString(asSettingCsr.getColumnIndex("Source"));
				Constants.UDID=asSettingCsr.getString(asSettingCsr.getColumnIndex("UDID"));
				Constants.AlarmStatus=(asSettingCsr.getInt(asSettingCsr.getColumnIndex("AlarmStatus"))>0);
				Constants.IsDeleted=(asSettingCsr.getInt(asSettingCsr.getColumnIndex("IsDeleted"))>0);
				Constants.Over100PctGoal=(asSettingCsr.getInt(asSettingCsr.getColumnIndex("Over100PctGoal"))>0);
				Constants.GlobalTime=asSettingCsr.getString(asSettingCsr.getColumnIndex("GlobalTime"));
				Constants.CreatedDate=asSettingCsr.getString(asSettingCsr.getColumnIndex("CreatedDate"));
			} 
		}
		asSettingCsr.close();
		DatabaseManager.getInstance().closeDatabase();
		ASInfoMap.put("GoalSteps", Constants.GoalSteps);
		ASInfoMap.put("StrideWalkCm", Constants.StrideWalkCm);
		ASInfoMap.put("StrideWalkFt", Constants.StrideWalkFt);
		ASInfoMap.put("StrideWalkInch", Constants.StrideWalkInch);
		ASInfoMap.put("StrideRunCm", Constants.StrideRunCm);
		ASInfoMap.put("StrideRunFt", Constants.StrideRunFt);
		ASInfoMap.put("StrideRunInch", Constants.StrideRunInch);
		ASInfoMap.put("MACAddress", Constants.MACAddress);
		ASInfoMap.put("WeightKg", Constants.WeightKg);
		ASInfoMap.put("WeightPound", Constants.WeightPound);
		ASInfoMap.put("AlarmHour", Constants.AlarmHour);
		ASInfoMap.put("AlarmMinute", Constants.AlarmMinute);
		ASInfoMap.put("BMR", Constants.BMR);
		ASInfoMap.put("CalorieBurnedPerStep", Constants.CalorieBurnedPerStep);
		ASInfoMap.put("CalorieGoal", Constants.CalorieGoal);
		ASInfoMap.put("GoalSleep", Constants.GoalSleep);
		ASInfoMap.put("GoalUnit", Constants.GoalUnit);
		ASInfoMap.put("Source", Constants.Source);
		ASInfoMap.put("UDID", Constants.UDID);
		ASInfoMap.put("AlarmStatus", Constants.AlarmStatus);
		ASInfoMap.put("IsDeleted", Constants.IsDeleted);
		ASInfoMap.put("Over100PctGoal", Constants.Over100PctGoal);
		ASInfoMap.put("GlobalTime", Constants.GlobalTime);
		ASInfoMap.put("CreatedDate", Constants.CreatedDate);
		return ASInfoMap;
	}
	private Map<Object, Object> getWaterInfoSettings()
	{
		Map<Object, Object> WaterInfoMap=new HashMap<Object, Object>();
		Cursor waterSettingCsr = DatabaseManager.getInstance().openDatabase().query("WaterSettings", null, "UserId=" + Constants.USER_ID, null, null ,null ,null) ;
		if(waterSettingCsr.getCount()!=0)
		{
			if(waterSettingCsr.moveToFirst() && !waterSettingCsr.isAfterLast())
			{
				Constants.TargetWater=waterSettingCsr.getFloat(waterSettingCsr.getColumnIndex("TargetWater"));
				Constants.Source=waterSettingCsr.getString(waterSettingCsr.getColumnIndex("Source"));
				Constants.IsDeleted=(waterSettingCsr.getInt(waterSettingCsr.getColumnIndex("IsDeleted"))>0);
				Constants.GlobalTime=waterSettingCsr.getString(waterSettingCsr.getColumnIndex("GlobalTime"));
				Constants.CreatedDate=waterSettingCsr.getString(waterSettingCsr.getColumnIndex("CreatedDate"));
			}  
		}
		waterSettingCsr.close();
		DatabaseManager.getInstance().closeDatabase();
		WaterInfoMap.put("TargetWater", Constants.TargetWater);
		WaterInfoMap.put("Source", Constants.Source);
		WaterInfoMap.put("IsDeleted", Constants.IsDeleted);
		WaterInfoMap.put("GlobalTime", Constants.GlobalTime);
		WaterInfoMap.put("CreatedDate", Constants.CreatedDate);
		
		return WaterInfoMap;
	}
	private Map<Object, Object> getWeightInfoSettings()
	{
		Map<Object, Object> WeightInfoMap=new HashMap<Object, Object>();
		Cursor weightSettingCsr = DatabaseManager.getInstance().openDatabase().query("WeightSettings", null, "UserId=" + Constants.USER_ID, null, null ,null ,null) ;
		if(weightSettingCsr.getCount()!=0)
		{
			if(weightSettingCsr.moveToFirst() && !weightSettingCsr.isAfterLast())
			{
				Constants.TargetWeightKG=weightSettingCsr.getFloat(weightSettingCsr.getColumnIndex("TargetWeightKg"));
				Constants.TargetWeightLB=weightSettingCsr.getFloat(weightSettingCsr.getColumnIndex("TargetWeightLb"));
				Constants.Source=weightSettingCsr.getString(weightSettingCsr.getColumnIndex("Source"));
				Constants.IsDeleted=(weightSettingCsr.getInt(weightSettingCsr.getColumnIndex("IsDeleted"))>0);
				Constants.GlobalTime=weightSettingCsr.getString(weightSettingCsr.getColumnIndex("GlobalTime"));
				Constants.CreatedDate=weightSettingCsr.getString(weightSettingCsr.getColumnIndex("CreatedDate"));
			} 
		}
		weightSettingCsr.close();
		DatabaseManager.getInstance().closeDatabase();
		WeightInfoMap.put("TargetWeight", Constants.TargetWeight);
		WeightInfoMap.put("Source", Constants.Source);
		WeightInfoMap.put("IsDeleted", Constants.IsDeleted);
		WeightInfoMap.put("GlobalTime", Constants.GlobalTime);
		WeightInfoMap.put("CreatedDate", Constants.CreatedDate);
		
		return WeightInfoMap;
	}

}
