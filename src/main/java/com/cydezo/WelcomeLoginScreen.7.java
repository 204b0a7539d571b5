package com.cydezo;
import android.content.ContentValues;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.obbetia.connect.healthmanager.core.json.ASDeviceSettings;
import com.obbetia.connect.healthmanager.core.json.ActivitySensorSettings;
import com.obbetia.connect.healthmanager.core.json.GetValidateUserDetails;
import com.obbetia.connect.healthmanager.core.json.UserProfilePicture;
import com.obbetia.connect.healthmanager.core.json.WaterSettings;
import com.obbetia.connect.healthmanager.core.json.WeightSettings;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.core.util.Utilities;
import com.obbetia.connect.healthmanager.data.datahelper.CommonDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.SettingsDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.UserDataHelper;
import com.gardedex.connect.HealthForYou.logger.Logger;
import com.gardedex.connect.HealthForYou.logger.LoggerFactory;
import com.cydezo.util.HFYSecurePreferences;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

/**
 * The helpers here copy the server's user data in validateUser into ContentValues and into the
 * shared per-user objects on Constants, and clear that state again.
 */
public class WelcomeLoginScreen extends AppCompatActivity implements View.OnClickListener, View.OnFocusChangeListener {

    private static final String TAG;
    private SettingsDataHelper settingsDataHelper;
    private GetValidateUserDetails validateUser = null;
    private final Logger log = LoggerFactory.getLogger(WelcomeLoginScreen.class);

    private CommonDataHelper commonDataHelper = null;
    private UserDataHelper userDataHelper = null;

    private SharedPreferences sharedPreferences = null;

    /**
     * Compared only against 1 in getUserContentValues.
     */
    private int isGDPRAcceptedByUser = 0;

    /**
     * Values here are stored per user under keys that end in the user id.
     */
    private HFYSecurePreferences securePreferences = null;
	/**
	 * Clears all per-user state held in Constants and preferences. The database row is only
	 * deleted when isUserUpdated is true.
	 */
	private void deleteUserDetails(boolean isUserUpdated) {

		if(isUserUpdated)
			userDataHelper.deleteUser(Constants.USER_ID, this);

		// This check must run before the settings objects are replaced further down. After that,
		// the old device's MAC address can no longer be reached from here, so nothing would be
		// disconnected.
		if(Constants.currentUserAsDeviceSettingsForSAS80 != null && !TextUtils.isEmpty(Constants.currentUserAsDeviceSettingsForSAS80.getMACAddress())) {
			disconnetDevice();
		}

		if(Constants.currentUserAsDeviceSettingsForSAS82 != null && !TextUtils.isEmpty(Constants.currentUserAsDeviceSettingsForSAS82.getMACAddress())) {
			disconnetDeviceSAS82();
		}

		if(Constants.currentUserAsDeviceSettingsForSAS87 != null && !TextUtils.isEmpty(Constants.currentUserAsDeviceSettingsForSAS87.getMACAddress())) {
			disconnetDeviceSAS87();
		}

		if(Constants.currentUserAsDeviceSettingsForSAS88 != null && !TextUtils.isEmpty(Constants.currentUserAsDeviceSettingsForSAS88.getMACAddress())) {
			disconnetDeviceSAS88();
		}

		// These keys end in the current user id, so they must be removed before USER_ID is reset
		// to 0. Otherwise the keys for user 0 would be targeted instead.
		securePreferences.removeValue("AccessToken_" + Constants.USER_ID);
		securePreferences.removeValue("SyncIntervalTime_" + Constants.USER_ID);

		sharedPreferences.edit().remove("needToShowCallTextPermissionForUser_" + Constants.USER_ID).commit();
		sharedPreferences.edit().remove("needToShowLocationPermissionForUser_" + Constants.USER_ID).commit();

		// From here on, no key built with USER_ID refers to the signed-out user.
		Constants.USER_ID = 0;
		Constants.PASSWORD = "";
		Constants.FIRST_NAME = "";
		Constants.LAST_NAME = "";
		Constants.DOB = "";
		Constants.HeightCM = 0;
		Constants.HeightFeet = 0;
		Constants.HeightInch = 0;
		Constants.IS_CLOUD = false;
		Constants.IS_GUEST = false;
		Constants.Gender = 0;
		Constants.FINAL_IDENTIFIER = "";
		Constants.APP_DEVICE_ID = null;
		Constants.BM75DeviceConfiguration = null;
		Constants.SBM68DeviceConfiguration = null;
		Constants.BC57DeviceConfiguration = null;
		Constants.SBM37DeviceConfiguration = null;
		Constants.SBC53DeviceConfiguration = null;
		Constants.GL50DeviceConfiguration = null;
		Constants.SPO55DeviceConfiguration = null;
		Constants.SFT76DeviceConfiguration = null;
		Constants.SFT81DeviceConfiguration = null;

		Constants.currentBm75User = null;
		Constants.currentSBM68User = null;
		Constants.currentSBM37User = null;
		Constants.currentSBC53User = null;
		Constants.currentBc57User = null;

		Constants.currentUserActivitySensorSettings = null;
		// A fresh object is assigned rather than leaving null, because the insert methods below
		// call setters on these shared objects without a null check.
		Constants.currentUserActivitySensorSettings = new ActivitySensorSettings();

		Constants.TargetWeight = 0;
		Constants.currentUserWeightSettings = null;
		Constants.currentUserWeightSettings = new WeightSettings();

		Constants.isInformationNewsLetter = 0;
		Constants.isPersonalisedNewsletter = 0;

		Constants.currentUserWaterSettings = new WaterSettings();
		// The device settings are replaced only after the disconnect checks above have used the
		// old MAC addresses.
		Constants.currentUserAsDeviceSettingsForSAS80 = new ASDeviceSettings();
		Constants.currentUserAsDeviceSettingsForSAS82 = new ASDeviceSettings();
		Constants.currentUserAsDeviceSettingsForSAS87 = new ASDeviceSettings();
		Constants.currentUserAsDeviceSettingsForSAS88 = new ASDeviceSettings();

		Constants.ImageBlob = null;
		Constants.ImageData = "";


	}

	/**
	 * i must be a valid index into the server's device class duration list. CreatedDate and
	 * Revision come from the top-level response, while the other dates come from the list entry.
	 */
	private ContentValues getDeviceClassSettingContentValues(int i){
		ContentValues values = new ContentValues();

		values.put("UserId", Constants.USER_ID);
		values.put("DeviceClassId", validateUser.getDeviceClassDurationSetting().get(i).getDeviceClassId());
		values.put("Duration", validateUser.getDeviceClassDurationSetting().get(i).getDuration());
		values.put("StartTime", validateUser.getDeviceClassDurationSetting().get(i).getStartTime());
		values.put("EndTime", validateUser.getDeviceClassDurationSetting().get(i).getEndTime());
		values.put("CreatedDate", validateUser.getGlobalTime());
		values.put("UpdatedDate", validateUser.getDeviceClassDurationSetting().get(i).getUpdatedDate());
		values.put("Revision", validateUser.getRevision());
		values.put("DeletedDate",  validateUser.getDeviceClassDurationSetting().get(i).getDeletedDate());

		values.put("GlobalTime", validateUser.getDeviceClassDurationSetting().get(i).getGlobalTime());
		values.put("Source", validateUser.getDeviceClassDurationSetting().get(i).getSource());

		return values;
	}


	/**
	 * Reads everything from validateUser, so that must be set before this is called.
	 */
	private ContentValues getGlucoseSettingsContentValues(){
		ContentValues values = new ContentValues();

		values.put("UserId", Constants.USER_ID);
		values.put("DisplayUnit", validateUser.getGlucoseSettings().getDisplayUnit());
		values.put("TargetStartValue_mmol", validateUser.getGlucoseSettings().getTargetStartValue_mmol());
		values.put("TargetEndValue_mmol", validateUser.getGlucoseSettings().getTargetEndValue_mmol());
		values.put("TargetStartValue_mgdl", validateUser.getGlucoseSettings().getTargetStartValue_mgdl());
		values.put("TargetEndValue_mgdl", validateUser.getGlucoseSettings().getTargetEndValue_mgdl());

		values.put("CreatedDate", validateUser.getGlobalTime());
		values.put("Revision", validateUser.getGlucoseSettings().getRevision());
		values.put("IsDeleted", validateUser.getGlucoseSettings().getIsDeleted());

		values.put("IsNewRecord", validateUser.getGlucoseSettings().getIsNewRecord());
		values.put("GlobalTime", validateUser.getGlobalTime());
		// ContentValues keeps one value per key, so this put replaces the one above. IsNewRecord
		// is always stored as true.
		values.put("IsNewRecord", true);
		values.put("Source", validateUser.getGlucoseSettings().getSource());


		return values;
	}

	/**
	 * Also sets Constants.encryptedPassword as a side effect, before any parsing can fail.
	 */
	private ContentValues getUserContentValues() throws Exception{

		// Milliseconds and UTC are used for the timestamps written when GDPR is accepted on this
		// device.
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.getDefault());
		java.util.Date nowGlobalTime = new java.util.Date();

		simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

		Constants.encryptedPassword = validateUser.getEncryptedPassword();
		ContentValues values = new ContentValues();
		// This format has no time zone set, so DOB and CreatedDate are read in the device's
		// default zone. The GDPR timestamps use the UTC formatter instead.
		SimpleDateFormat dateformat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
		java.util.Date dob = new java.util.Date();
		try {
			// The parse only needs a matching prefix, so a value such as 1980-05-17T10:00:00.000
			// parses and the trailing milliseconds are ignored.
			dob = dateformat.parse(validateUser.getDOB());

		} catch (Exception ex) {
			log.error(TAG+" getUserContentValues -error:", ex);
			// Fall back to the date part only when the value carries a time separator
			if ((validateUser.getDOB() != null) && (validateUser.getDOB().contains("T") || validateUser.getDOB().contains(" "))) {
				try {
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd",Locale.getDefault());
					dob = sdf.parse(validateUser.getDOB().contains("T") ? validateUser.getDOB().split("T")[0] : validateUser.getDOB().split(" ")[0]);
				} catch (Exception e) {
					log.error(TAG+" getUserContentValues -error:", e);
				}
			}
		}


		// Unlike DOB, there is no fallback here. A GlobalTime that does not match
		// yyyy-MM-dd'T'HH:mm:ss makes the whole method throw.
		java.util.Date globalTime = dateformat.parse(validateUser.getGlobalTime());

		values.put("FirstName", validateUser.getFirstName());
		values.put("LastName", validateUser.getLastName());
		values.put("Gender", validateUser.getGender());
		// This stores epoch milliseconds as a double. It is the same number dob.getTime() returns,
		// just as a floating-point value.
		values.put("DOB", Double.parseDouble(String.valueOf(dob.getTime())));
		values.put("HeightCM", validateUser.getHeightCm());
		values.put("HeightFeet", validateUser.getHeightFeet());
		values.put("HeightInch", validateUser.getHeightInch());
		values.put("EMailId", validateUser.getEmail());
        values.put("PersonalisedNewsletter", validateUser.getPersonalisedNewsletter());
        values.put("InformationNewsLetter", validateUser.getInformationNewsLetter());

		values.put("Password", validateUser.getEncryptedPassword());
		values.put("CreatedDate", Double.valueOf(globalTime.getTime()));
		values.put("ShowTutorial", true);
		values.put("IsNewRecord", true);

		// This stores the same value as putting Constants.IS_GUEST directly.
		if(Constants.IS_GUEST)
			values.put("IsGuestUser", Constants.IS_GUEST);
		else
			values.put("IsGuestUser", false);

		values.put("IsEmailVerified", validateUser.isEmailVerified());
		values.put("isDoubleOptInNewsletter", validateUser.isDoubleOptInNewsletter());

		// Only the value 1 stamps GDPR acceptance and all three global times with the current UTC
		// time. Any other value copies the server's own values.
		if(isGDPRAcceptedByUser == 1){

			values.put("GDPRAcceptedDateTime", UserDataHelper.getGDPRUTCFormatValue(nowGlobalTime));
			values.put("GDPRAcceptedPlatform", "ANDROID");
			values.put("IsGDPRAccepted", isGDPRAcceptedByUser);
			values.put("GlobalTime", simpleDateFormat.format(nowGlobalTime));
            values.put("PersonalisedNewsletterGlobalTime", simpleDateFormat.format(nowGlobalTime));
            values.put("InformationNewsLetterGlobalTime", simpleDateFormat.format(nowGlobalTime));
		}
		else{
			values.put("IsGDPRAccepted", validateUser.getIsGDPRAccepted());
			values.put("GDPRAcceptedDateTime", UserDataHelper.getGDPRUTCFormatValue(validateUser.getGDPRAcceptedDateTime()));
			values.put("GDPRAcceptedPlatform", validateUser.getGDPRAcceptedPlatform());
			values.put("GlobalTime", validateUser.getGlobalTime().toString());
            values.put("PersonalisedNewsletterGlobalTime", validateUser.getPersonalisedNewsletterGlobalTime());
            values.put("InformationNewsLetterGlobalTime", validateUser.getInformationNewsLetterGlobalTime());
		}

		values.put("FinalIdentifier", validateUser.getFinalIdentifier());
		values.put("DeviceId", Constants.APP_DEVICE_ID);
		values.put("Source", validateUser.getSource());

		System.out.println("User CV : " + values.keySet());
		return values;
	}

	/**
	 * FirstDayOfWeek comes from the app's Constants, not from the server settings.
	 */
	private ContentValues getSystemSettingContentValues(){
		ContentValues values = new ContentValues();
		values.put("UserId", Constants.USER_ID);
		values.put("DateFormat", validateUser.getSettings().getDateFormat());
		values.put("TimeFormat", validateUser.getSettings().getTimeFormat());
		values.put("MetricFormat", validateUser.getSettings().getMetricFormat());
		values.put("Language", validateUser.getSettings().getLanguage());
		values.put("Version", validateUser.getSettings().getVersion());
		values.put("FirstDayOfWeek", Constants.FIRST_DAY_OF_WEEK);
		values.put("GlobalTime", validateUser.getSettings().getGlobalTime());
		values.put("CreatedDate", validateUser.getGlobalTime());
		values.put("UpdatedDate", validateUser.getSettings().getUpdatedDate());
		values.put("Revision", validateUser.getSettings().getRevision());
		values.put("DeletedDate", validateUser.getSettings().getDeletedDate());
		values.put("IsDeleted", validateUser.getSettings().getIsDeleted());
		values.put("IsNewRecord", validateUser.getSettings().getIsNewRecord());
		values.put("Source", validateUser.getSettings().getSource());

		// The stored version is replaced by this app's own version name
		String appVersion = "";
		PackageManager manager = getPackageManager();
		try {
			PackageInfo info = manager.getPackageInfo(getPackageName(), 0);

			appVersion = "Version " + info.versionName;

		} catch (PackageManager.NameNotFoundException exception) {
		}
		// This replaces the Version put from the server settings. If the package lookup fails, an
		// empty string is stored instead of the server value.
		values.put("Version", appVersion);

		return values;
	}

	/**
	 * This copies the incoming values into the shared Constants object and inserts that object,
	 * not the argument. A null argument or any other failure is logged, and then nothing is
	 * inserted.
	 */
	private void insertActivitySensorSettings(ActivitySensorSettings activitySensorSettings) {
		try {
			Constants.currentUserActivitySensorSettings.setUserId(Constants.USER_ID);
			Constants.currentUserActivitySensorSettings.setGoalSteps(activitySensorSettings.getGoalSteps());
			Constants.currentUserActivitySensorSettings.setStrideWalkCM(activitySensorSettings.getStrideWalkCM());
			Constants.currentUserActivitySensorSettings.setStrideWalkFt(activitySensorSettings.getStrideWalkFt());
			Constants.currentUserActivitySensorSettings.setStrideWalkInch(activitySensorSettings.getStrideWalkInch());
			Constants.currentUserActivitySensorSettings.setStrideRunCM(activitySensorSettings.getStrideRunCM());
			Constants.currentUserActivitySensorSettings.setStrideRunFt(activitySensorSettings.getStrideRunFt());
			Constants.currentUserActivitySensorSettings.setStrideRunInch(activitySensorSettings.getStrideRunInch());
			Constants.currentUserActivitySensorSettings.setGoalUnit(activitySensorSettings.getGoalUnit());
			// Goal is always stored as 0, whatever the incoming settings hold.
			Constants.currentUserActivitySensorSettings.setGoal(0);
			Constants.currentUserActivitySensorSettings.setGoalSleep(activitySensorSettings.getGoalSleep());
			Constants.currentUserActivitySensorSettings.setAlarmStatus(activitySensorSettings.getAlarmStatus());
			Constants.currentUserActivitySensorSettings.setAlarmHour(activitySensorSettings.getAlarmHour());
			Constants.currentUserActivitySensorSettings.setAlarmMinute(activitySensorSettings.getAlarmMinute());
			Constants.currentUserActivitySensorSettings.setMacAddress(activitySensorSettings.getMacAddress());
			Constants.currentUserActivitySensorSettings.setOver100PctGoal(activitySensorSettings.getOver100PctGoal());
			Constants.currentUserActivitySensorSettings.setWeightKg(activitySensorSettings.getWeightKg());
			Constants.currentUserActivitySensorSettings.setWeightPound(activitySensorSettings.getWeightPound());

			// This is linear in weight. For example, 70 kg gives 70 * 693 - 4500 = 44010.
			float calorieBurnedPerSteps = (float) ((Constants.currentUserActivitySensorSettings.getWeightKg() * 693) - 4500);
			Constants.currentUserActivitySensorSettings.setCalorieBurnedPerStep(calorieBurnedPerSteps);

			// BMR stays 0 if the calculation throws, and the insert still goes ahead with that
			// value.
			int bmr = 0;
			try {
				bmr = Utilities.calculateBMR(Constants.currentUserActivitySensorSettings.getWeightKg());
			} catch (Exception e) {
				e.printStackTrace();
			}

			Constants.currentUserActivitySensorSettings.setCreatedDate(activitySensorSettings.getCreatedDate());
			// UpdatedDate is deliberately taken from the incoming CreatedDate, not from an updated
			// date.
			Constants.currentUserActivitySensorSettings.setUpdatedDate(activitySensorSettings.getCreatedDate());
			Constants.currentUserActivitySensorSettings.setGlobalTime(activitySensorSettings.getGlobalTime());
			Constants.currentUserActivitySensorSettings.setSource(activitySensorSettings.getSource());
			Constants.currentUserActivitySensorSettings.setUpdatedSource(activitySensorSettings.getUpdatedSource());
			Constants.currentUserActivitySensorSettings.setBMR(bmr);

			Constants.currentUserActivitySensorSettings.setCalorieGoal(activitySensorSettings.getCalorieGoal());

			settingsDataHelper.insertASSettingsForHC(Constants.currentUserActivitySensorSettings);

		} catch (Exception e) {

			Log.d(TAG, "insertActivitySensorSettings : " + e);
			e.printStackTrace();

		}
	}

	/**
	 * A null argument does nothing. Exceptions are logged and swallowed, so the caller cannot tell
	 * whether the insert happened.
	 */
	private void insertWeightSettings(WeightSettings weightSettings) {

		if (weightSettings != null){

			try {
				Constants.currentUserWeightSettings.setUserId(Constants.USER_ID);

				float currentTargetLB = Constants.currentUserWeightSettings.getTargetWeightLB();
				float currentTargetKG = Constants.currentUserWeightSettings.getTargetWeightKG();

				// Writing the current targets back leaves them unchanged. Only the server values
				// set right after this end up stored.
				Constants.currentUserWeightSettings.setTargetWeightLB(currentTargetLB);
				Constants.currentUserWeightSettings.setTargetWeightKG(currentTargetKG);

				Constants.currentUserWeightSettings.setTargetWeightKG(weightSettings.getTargetWeightKG());
				Constants.currentUserWeightSettings.setTargetWeightLB(weightSettings.getTargetWeightLB());

				Constants.currentUserWeightSettings.setCreatedDate(weightSettings.getCreatedDate());
				Constants.currentUserWeightSettings.setGlobalTime(weightSettings.getGlobalTime());
				Constants.currentUserWeightSettings.setSource(weightSettings.getSource());
				Constants.currentUserWeightSettings.setUpdatedSource("");
				Constants.currentUserWeightSettings.setIsDeleted(false);

				settingsDataHelper.insertWeightSettingsForHC(Constants.currentUserWeightSettings);

			} catch (Exception e) {

				Log.d(TAG, "insertWeightSettings : " + e);
				e.printStackTrace();
			}
		}
	}

	/**
	 * A null argument does nothing. Errors are logged and swallowed.
	 */
	private void insertWaterSettings(WaterSettings waterSettings) {

		if (waterSettings != null){

			try {

				Constants.currentUserWaterSettings.setUserId(Constants.USER_ID);
				// The id comes from Constants, not from the incoming settings.
				Constants.currentUserWaterSettings.setWaterSettingsID(Constants.WaterSettingsID);
				Constants.currentUserWaterSettings.setTargetWater(waterSettings.getTargetWater());
				Constants.currentUserWaterSettings.setCreatedDate(waterSettings.getCreatedDate());
				Constants.currentUserWaterSettings.setGlobalTime(waterSettings.getGlobalTime());
				Constants.currentUserWaterSettings.setSource(waterSettings.getSource());
				Constants.currentUserWaterSettings.setUpdatedSource("");
				Constants.currentUserWaterSettings.setIsDeleted(false);

				settingsDataHelper.insertWaterSettingsForHFY(Constants.currentUserWaterSettings);

			} catch (Exception e) {

				Log.d(TAG, "insertWaterSettingsForHFY : " + e);
				e.printStackTrace();
			}
		}
	}

    /**
     * This fills the shared Constants.currentUserProfilePicture and inserts it. A null argument
     * does nothing, and errors go to both logs without being rethrown.
     */
    private void insertUserProfilePicture(UserProfilePicture userProfilePicture) {

		if (userProfilePicture != null){
			try {

				Constants.currentUserProfilePicture.setUserId(Constants.USER_ID);
				Constants.currentUserProfilePicture.setImageBlob(userProfilePicture.getImageBlob());
				Constants.currentUserProfilePicture.setImageData(userProfilePicture.getImageData());
				Constants.currentUserProfilePicture.setCreatedDate(userProfilePicture.getCreatedDate());
				Constants.currentUserProfilePicture.setGlobalTime(userProfilePicture.getGlobalTime());
				Constants.currentUserProfilePicture.setSource(userProfilePicture.getSource());
				Constants.currentUserProfilePicture.setUpdatedSource("");
				Constants.currentUserProfilePicture.setDeleted(false);

				commonDataHelper.insertUserProfilePictureForHC(Constants.currentUserProfilePicture);

			} catch (Exception exception) {

				log.error(TAG+ " insertUserProfilePicture - error:", exception);
				Log.e(TAG, " insertUserProfilePicture - error:", exception);
			}
		}
	}
}
