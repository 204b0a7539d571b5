package com.cydezo;

import android.content.ContentValues;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.obbetia.connect.healthmanager.core.json.ASDeviceSettings;
import com.obbetia.connect.healthmanager.core.json.ActivitySensorSettings;
import com.obbetia.connect.healthmanager.core.json.DeviceClassDurationSetting;
import com.obbetia.connect.healthmanager.core.json.GetValidateUserDetails;
import com.obbetia.connect.healthmanager.core.json.UserProfilePicture;
import com.obbetia.connect.healthmanager.core.json.WaterSettings;
import com.obbetia.connect.healthmanager.core.json.WeightSettings;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.core.util.Utilities;
import com.obbetia.connect.healthmanager.data.datahelper.CommonDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.SettingsDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.UserDataHelper;
import com.gardedex.connect.HealthForYou.R;
import com.gardedex.connect.HealthForYou.logger.Logger;
import com.gardedex.connect.HealthForYou.logger.LoggerFactory;
import com.cydezo.util.HFYSecurePreferences;

/**
 * Welcome and registration screen. It validates the entered credentials and turns the server's
 * user details into rows for the local database and the global state in Constants.
 */
public class WelcomeScreenNew extends AppCompatActivity implements View.OnClickListener,
        View.OnFocusChangeListener{
    private final Logger log = LoggerFactory.getLogger(WelcomeScreenNew.class);

    private CommonDataHelper commonDataHelper = null;
    private UserDataHelper userDataHelper = null;
    private SharedPreferences sharedPreferences = null;
    /**
     * Only the value 1 counts as accepted in getUserContentValues.
     */
    private int isGDPRAcceptedByUser = 0;
    private String userEmail = "";
    private String userPassword = "";

	private HFYSecurePreferences securePreferences = null;
    private EditText etEmail = null;
    private EditText ed_emailaddRepeat = null;
    private EditText etPassword = null;
    private EditText etConfirmPassword = null;
    private SettingsDataHelper settingsDataHelper;
    /**
     * Server response read by every get...ContentValues method. It must be set before any of them
     * runs.
     */
    private GetValidateUserDetails validateUser;
    private static final String TAG;

    /**
     * Signs the current user out of the global state, deleting the stored user row only when
     * isDeleteUserDetails is true. The order matters. The per-user preference keys are built from
     * Constants.USER_ID, so they are removed before USER_ID is reset to 0. The saved-device checks
     * read the old ASDeviceSettings objects, so they run before those objects are replaced below.
     */
    private void deleteUserDetails(boolean isDeleteUserDetails) {
        if (isDeleteUserDetails)
            userDataHelper.deleteUser(Constants.USER_ID, WelcomeScreenNew.this);

        if (Constants.currentUserAsDeviceSettingsForSAS80 != null && !TextUtils.isEmpty(Constants.currentUserAsDeviceSettingsForSAS80.getMACAddress())) {
            //a device is saved for this user, so disconnect it
            disconnetDevice();
        }

        if (Constants.currentUserAsDeviceSettingsForSAS82 != null && !TextUtils.isEmpty(Constants.currentUserAsDeviceSettingsForSAS82.getMACAddress())) {
            //a device is saved for this user, so disconnect it
            disconnetDeviceSAS82();
        }

        if (Constants.currentUserAsDeviceSettingsForSAS87 != null && !TextUtils.isEmpty(Constants.currentUserAsDeviceSettingsForSAS87.getMACAddress())) {
            //a device is saved for this user, so disconnect it
            disconnetDeviceSAS87();
        }

        if (Constants.currentUserAsDeviceSettingsForSAS88 != null && !TextUtils.isEmpty(Constants.currentUserAsDeviceSettingsForSAS88.getMACAddress())) {
            //a device is saved for this user, so disconnect it
            disconnetDeviceSAS88();
        }

        // Keys carry the user id as a suffix, so user 42 has "AccessToken_42". After USER_ID is
        // reset, these keys can no longer be rebuilt.
        securePreferences.removeValue("AccessToken_" + Constants.USER_ID);
        securePreferences.removeValue("SyncIntervalTime_" + Constants.USER_ID);
        // commit() writes synchronously, and each key is removed in its own edit.
        sharedPreferences.edit().remove("needToShowCallTextPermissionForUser_" + Constants.USER_ID).commit();
        sharedPreferences.edit().remove("needToShowLocationPermissionForUser_" + Constants.USER_ID).commit();

        // From here on, any code reading the global user state sees an empty user with id 0.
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
        // A fresh instance is set rather than null because insertActivitySensorSettings calls
        // setters on this object directly. A null would throw into its catch, and nothing would be
        // inserted.
        Constants.currentUserActivitySensorSettings = new ActivitySensorSettings();
        Constants.TargetWeight = 0.0f;
        Constants.currentUserWeightSettings = null;
        Constants.currentUserWeightSettings = new WeightSettings();
        Constants.isInformationNewsLetter = 0;
        Constants.isPersonalisedNewsletter = 0;
        Constants.currentUserWaterSettings = new WaterSettings();
        // These replacements must stay after the disconnect checks above, which decide from the
        // previous objects whether a device is saved.
        Constants.currentUserAsDeviceSettingsForSAS80 = new ASDeviceSettings();
        Constants.currentUserAsDeviceSettingsForSAS82 = new ASDeviceSettings();
        Constants.currentUserAsDeviceSettingsForSAS87 = new ASDeviceSettings();
        Constants.currentUserAsDeviceSettingsForSAS88 = new ASDeviceSettings();
        Constants.ImageBlob = null;
        Constants.ImageData = "";
    }

    /**
     * Builds one row for entry i of the response's device class duration list; i must be a valid
     * index, or get throws. CreatedDate and Revision come from the response as a whole, and the
     * other fields come from entry i.
     */
    private ContentValues getDeviceClassSettingContentValues(int i) {
        ContentValues localContentValues = new ContentValues();
        localContentValues.put("UserId", Integer.valueOf(Constants.USER_ID));
        localContentValues.put("DeviceClassId", Integer.valueOf(((DeviceClassDurationSetting)
                this.validateUser.getDeviceClassDurationSetting().get(i)).getDeviceClassId()));
        localContentValues.put("Duration", ((DeviceClassDurationSetting)
                this.validateUser.getDeviceClassDurationSetting().get(i)).getDuration());
        localContentValues.put("StartTime",
                ((DeviceClassDurationSetting)this.validateUser.getDeviceClassDurationSetting().
                        get(i)).getStartTime());
        localContentValues.put("EndTime",
                ((DeviceClassDurationSetting)this.validateUser.getDeviceClassDurationSetting().
                        get(i)).getEndTime());
        localContentValues.put("CreatedDate", this.validateUser.getGlobalTime());
        localContentValues.put("UpdatedDate", ((DeviceClassDurationSetting)
                this.validateUser.getDeviceClassDurationSetting().get(i)).getUpdatedDate());
        localContentValues.put("Revision", Integer.valueOf(this.validateUser.getRevision()));
        localContentValues.put("DeletedDate", ((DeviceClassDurationSetting)
                this.validateUser.getDeviceClassDurationSetting().get(i)).getDeletedDate());
        localContentValues.put("GlobalTime", ((DeviceClassDurationSetting)
                this.validateUser.getDeviceClassDurationSetting().get(i)).getGlobalTime());
        localContentValues.put("Source", ((DeviceClassDurationSetting)
                this.validateUser.getDeviceClassDurationSetting().get(i)).getSource());
        return localContentValues;
    }

    /**
     * Builds the glucose settings row from the server response. IsNewRecord is always stored as
     * true, because the later put replaces the value copied from the response.
     */
    private ContentValues getGlucoseSettingsContentValues() {
        ContentValues localContentValues = new ContentValues();
        localContentValues.put("UserId", Integer.valueOf(Constants.USER_ID));
        localContentValues.put("DisplayUnit", this.validateUser.getGlucoseSettings().getDisplayUnit());
        localContentValues.put("TargetStartValue_mmol", Double.valueOf(
                this.validateUser.getGlucoseSettings().getTargetStartValue_mmol()));
        localContentValues.put("TargetEndValue_mmol", Double.valueOf(
                this.validateUser.getGlucoseSettings().getTargetEndValue_mmol()));
        localContentValues.put("TargetStartValue_mgdl", Double.valueOf(
                this.validateUser.getGlucoseSettings().getTargetStartValue_mgdl()));
        localContentValues.put("TargetEndValue_mgdl", Double.valueOf(
                this.validateUser.getGlucoseSettings().getTargetEndValue_mgdl()));
        localContentValues.put("CreatedDate", this.validateUser.getGlobalTime());
        localContentValues.put("Revision", Integer.valueOf(
                this.validateUser.getGlucoseSettings().getRevision()));
        localContentValues.put("IsDeleted", Boolean.valueOf(
                this.validateUser.getGlucoseSettings().getIsDeleted()));
        localContentValues.put("IsNewRecord", Boolean.valueOf(
                this.validateUser.getGlucoseSettings().getIsNewRecord()));
        localContentValues.put("GlobalTime", this.validateUser.getGlobalTime());
        localContentValues.put("IsNewRecord", Boolean.valueOf(true));
        localContentValues.put("Source", this.validateUser.getGlucoseSettings().getSource());
        return localContentValues;
    }

    /**
     * Builds the user row from the server response. DOB is parsed with the full pattern first. If
     * that fails, only the part before "T" or a space is parsed as yyyy-MM-dd, so
     * "1985-04-12T10:00" (no seconds) falls back to "1985-04-12". If DOB is null or both parses
     * fail, DOB stays the current time. GlobalTime has no fallback: a parse failure there
     * propagates as an exception to the caller.
     */
    private ContentValues getUserContentValues() throws Exception {
        // This formatter writes UTC with milliseconds. localSimpleDateFormat below has no zone
        // set, so DOB and CreatedDate are read in the device's default zone.
        java.text.SimpleDateFormat outputFormat = new java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", java.util.Locale.getDefault());
        java.util.Date now = new java.util.Date();
        outputFormat.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
        // This global is set before any parse, so it is updated even when this method later
        // throws.
        Constants.encryptedPassword = this.validateUser.getEncryptedPassword();

        ContentValues localContentValues = new ContentValues();

        java.text.SimpleDateFormat localSimpleDateFormat = new java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss",
                java.util.Locale.getDefault());
        java.util.Date localDate2;
        java.util.Date localDate1 = new java.util.Date();
        try {
            localDate1 = localSimpleDateFormat.parse(this.validateUser.getDOB());
        } catch (Exception e) {
            log.error(TAG + " getUserContentValues -error:", e);
            if (this.validateUser.getDOB() != null) {
                if ((this.validateUser.getDOB().contains("T")) || (this.validateUser.getDOB().contains(" "))) {
                    String output = "";
                    if (this.validateUser.getDOB().contains("T"))
                        output = this.validateUser.getDOB().split("T")[0];
                    else if (this.validateUser.getDOB().contains(" "))
                        output = this.validateUser.getDOB().split(" ")[0];
                    java.text.SimpleDateFormat format = new java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.getDefault());
                    try {
                        localDate1 = format.parse(output);
                    } catch (Exception ex) {
                        log.error(TAG + " getUserContentValues -error:", ex);
                    }
                }
            }
        }
        localDate2 = localSimpleDateFormat.parse(this.validateUser.getGlobalTime());
        localContentValues.put("FirstName", this.validateUser.getFirstName());
        localContentValues.put("LastName", this.validateUser.getLastName());
        localContentValues.put("Gender", Integer.valueOf(this.validateUser.getGender()));
        // Stored as epoch milliseconds in a double. The String round trip keeps the value, so 1000
        // ms becomes 1000.0.
        localContentValues.put("DOB", Double.valueOf(
                Double.parseDouble(String.valueOf(
                        localDate1.getTime()))));

        localContentValues.put("HeightCM", Integer.valueOf(
                this.validateUser.getHeightCm()));
        localContentValues.put("HeightFeet", Integer.valueOf(
                this.validateUser.getHeightFeet()));
        localContentValues.put("HeightInch", Integer.valueOf(
				this.validateUser.getHeightInch()));
        localContentValues.put("EMailId", this.validateUser.getEmail());

        localContentValues.put("PersonalisedNewsletter",
                Integer.valueOf(this.validateUser.getPersonalisedNewsletter()));

        localContentValues.put("InformationNewsLetter",
                Integer.valueOf(this.validateUser.getInformationNewsLetter()));

        localContentValues.put("Password", this.validateUser.getEncryptedPassword());
        localContentValues.put("CreatedDate", Double.valueOf(
                Long.valueOf(localDate2.getTime()).doubleValue()));
        localContentValues.put("ShowTutorial", Boolean.valueOf(true));
        localContentValues.put("IsNewRecord", Boolean.valueOf(true));
        localContentValues.put("IsGuestUser", Boolean.valueOf(Constants.IS_GUEST));
        localContentValues.put("IsEmailVerified", Boolean.valueOf(
                this.validateUser.isEmailVerified()));
        localContentValues.put("isDoubleOptInNewsletter", Integer.valueOf(
                this.validateUser.isDoubleOptInNewsletter()));
        // A value of 1 means GDPR was accepted on this screen. Acceptance time, platform and all
        // three global times then come from the same "now" in UTC. Otherwise every GDPR field is
        // copied from the server response.
        if (this.isGDPRAcceptedByUser == 1) {
            localContentValues.put("GDPRAcceptedDateTime", UserDataHelper.getGDPRUTCFormatValue(now));
            localContentValues.put("GDPRAcceptedPlatform", "ANDROID");
            localContentValues.put("IsGDPRAccepted", Integer.valueOf(this.isGDPRAcceptedByUser));
            localContentValues.put("GlobalTime", outputFormat.format(now));
            localContentValues.put("PersonalisedNewsletterGlobalTime", outputFormat.format(now));
            localContentValues.put("InformationNewsLetterGlobalTime", outputFormat.format(now));
        } else {
            localContentValues.put("IsGDPRAccepted", Integer.valueOf(this.validateUser.getIsGDPRAccepted()));
            localContentValues.put("GDPRAcceptedDateTime",
                    UserDataHelper.getGDPRUTCFormatValue(this.validateUser.getGDPRAcceptedDateTime()));
            localContentValues.put("GDPRAcceptedPlatform", this.validateUser.getGDPRAcceptedPlatform());
            localContentValues.put("GlobalTime", this.validateUser.getGlobalTime().toString());
            localContentValues.put("PersonalisedNewsletterGlobalTime", this.validateUser.getPersonalisedNewsletterGlobalTime());
            localContentValues.put("InformationNewsLetterGlobalTime", this.validateUser.getInformationNewsLetterGlobalTime());
        }

        localContentValues.put("FinalIdentifier", this.validateUser.getFinalIdentifier());


        localContentValues.put("DeviceId", Constants.APP_DEVICE_ID);
        localContentValues.put("Source", this.validateUser.getSource());

        // only the keys are printed, the values hold the password and personal data
        System.out.println("User CV : " + localContentValues.keySet());
        return localContentValues;
    }

    /**
     * Builds the system settings row from the server response. FirstDayOfWeek comes from the
     * global constant, not from the response.
     */
    private ContentValues getSystemSettingContentValues() {
        ContentValues localContentValues = new ContentValues();
        localContentValues.put("UserId", Integer.valueOf(Constants.USER_ID));
        localContentValues.put("DateFormat", this.validateUser.getSettings().getDateFormat());
        localContentValues.put("TimeFormat", this.validateUser.getSettings().getTimeFormat());
        localContentValues.put("MetricFormat", this.validateUser.getSettings().getMetricFormat());
        localContentValues.put("Language", this.validateUser.getSettings().getLanguage());
        localContentValues.put("Version", this.validateUser.getSettings().getVersion());
        localContentValues.put("FirstDayOfWeek", Integer.valueOf(Constants.FIRST_DAY_OF_WEEK));
        localContentValues.put("GlobalTime", this.validateUser.getSettings().getGlobalTime());
        localContentValues.put("CreatedDate", this.validateUser.getGlobalTime());
        localContentValues.put("UpdatedDate", this.validateUser.getSettings().getUpdatedDate());
        localContentValues.put("Revision", Integer.valueOf(this.validateUser.getSettings().getRevision()));
        localContentValues.put("DeletedDate", this.validateUser.getSettings().getDeletedDate());
        localContentValues.put("IsDeleted", Boolean.valueOf(this.validateUser.getSettings().getIsDeleted()));
        localContentValues.put("IsNewRecord", Boolean.valueOf(this.validateUser.getSettings().getIsNewRecord()));
        localContentValues.put("Source", this.validateUser.getSettings().getSource());

        String versionCode = "";
        PackageManager packageManager = getPackageManager();
        PackageInfo packageInfo = null;
        try {
            packageInfo = packageManager.getPackageInfo(getPackageName(), 0);
            versionCode = "Version " + packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e1) {
        }
        // This replaces the Version put above. The stored value is "Version " plus the installed
        // versionName, or "" if the package lookup fails.
        localContentValues.put("Version", versionCode);
        return localContentValues;
    }

    /**
     * Copies the server's activity settings into the global object and inserts it. Any exception
     * is logged and swallowed; if it happens before the insert, no row is written. Goal is always
     * reset to 0, and UpdatedDate takes the created date.
     */
    private void insertActivitySensorSettings(ActivitySensorSettings paramActivitySensorSettings) {
        try {
            Constants.currentUserActivitySensorSettings.setUserId(Constants.USER_ID);
            Constants.currentUserActivitySensorSettings.setGoalSteps(paramActivitySensorSettings.getGoalSteps());
            Constants.currentUserActivitySensorSettings.setStrideWalkCM(paramActivitySensorSettings.getStrideWalkCM());
            Constants.currentUserActivitySensorSettings.setStrideWalkFt(paramActivitySensorSettings.getStrideWalkFt());
            Constants.currentUserActivitySensorSettings.setStrideWalkInch(paramActivitySensorSettings.getStrideWalkInch());
            Constants.currentUserActivitySensorSettings.setStrideRunCM(paramActivitySensorSettings.getStrideRunCM());
            Constants.currentUserActivitySensorSettings.setStrideRunFt(paramActivitySensorSettings.getStrideRunFt());
            Constants.currentUserActivitySensorSettings.setStrideRunInch(paramActivitySensorSettings.getStrideRunInch());
            Constants.currentUserActivitySensorSettings.setGoalUnit(paramActivitySensorSettings.getGoalUnit());
            Constants.currentUserActivitySensorSettings.setGoal(0);
            Constants.currentUserActivitySensorSettings.setGoalSleep(paramActivitySensorSettings.getGoalSleep());
            Constants.currentUserActivitySensorSettings.setAlarmStatus(paramActivitySensorSettings.getAlarmStatus());
            Constants.currentUserActivitySensorSettings.setAlarmHour(paramActivitySensorSettings.getAlarmHour());
            Constants.currentUserActivitySensorSettings.setAlarmMinute(paramActivitySensorSettings.getAlarmMinute());
            Constants.currentUserActivitySensorSettings.setMacAddress(paramActivitySensorSettings.getMacAddress());
            Constants.currentUserActivitySensorSettings.setOver100PctGoal(paramActivitySensorSettings.getOver100PctGoal());
            Constants.currentUserActivitySensorSettings.setWeightKg(paramActivitySensorSettings.getWeightKg());
            Constants.currentUserActivitySensorSettings.setWeightPound(paramActivitySensorSettings.getWeightPound());
            // Depends on the weight set just above, so it must stay after setWeightKg. For
            // example, 70 kg gives 693 × 70 − 4500 = 44010.
            Constants.currentUserActivitySensorSettings.setCalorieBurnedPerStep(693.0F * Constants.currentUserActivitySensorSettings.getWeightKg() - 4500.0F);
            int i = 0;
            try {
                // BMR stays 0 if the calculation throws.
                i = Utilities.calculateBMR(Constants.currentUserActivitySensorSettings.getWeightKg());
            } catch (Exception localException) {
                localException.printStackTrace();
            }
            Constants.currentUserActivitySensorSettings.setCreatedDate(paramActivitySensorSettings.getCreatedDate());
            Constants.currentUserActivitySensorSettings.setUpdatedDate(paramActivitySensorSettings.getCreatedDate());
            Constants.currentUserActivitySensorSettings.setGlobalTime(paramActivitySensorSettings.getGlobalTime());
            Constants.currentUserActivitySensorSettings.setSource(paramActivitySensorSettings.getSource());
            Constants.currentUserActivitySensorSettings.setUpdatedSource(paramActivitySensorSettings.getUpdatedSource());
            Constants.currentUserActivitySensorSettings.setBMR(i);
            Constants.currentUserActivitySensorSettings.setCalorieGoal(paramActivitySensorSettings.getCalorieGoal());

            this.settingsDataHelper.insertASSettingsForHC(Constants.currentUserActivitySensorSettings);
        } catch (Exception localException) {
            Log.d(TAG, "insertActivitySensorSettings : " + localException);
            localException.printStackTrace();
        }
    }

    /**
     * Copies the server's weight settings into the global object and inserts it. Null input is
     * skipped. Target weights end up as the values from paramWeightSettings. UpdatedSource is
     * cleared and IsDeleted forced to false. Exceptions are logged and swallowed.
     */
    private void insertWeightSettings(WeightSettings paramWeightSettings) {
        if (paramWeightSettings != null) {
            try {
                Constants.currentUserWeightSettings.setUserId(Constants.USER_ID);
                float targetWeightLB = Constants.currentUserWeightSettings.getTargetWeightLB();
                float targetWeightKG = Constants.currentUserWeightSettings.getTargetWeightKG();
                Constants.currentUserWeightSettings.setTargetWeightLB(targetWeightLB);
                Constants.currentUserWeightSettings.setTargetWeightKG(targetWeightKG);
                Constants.currentUserWeightSettings.setTargetWeightKG(paramWeightSettings.getTargetWeightKG());
                Constants.currentUserWeightSettings.setTargetWeightLB(paramWeightSettings.getTargetWeightLB());
                Constants.currentUserWeightSettings.setCreatedDate(paramWeightSettings.getCreatedDate());
                Constants.currentUserWeightSettings.setGlobalTime(paramWeightSettings.getGlobalTime());
                Constants.currentUserWeightSettings.setSource(paramWeightSettings.getSource());
                Constants.currentUserWeightSettings.setUpdatedSource("");
                Constants.currentUserWeightSettings.setIsDeleted(false);

                this.settingsDataHelper.insertWeightSettingsForHC(Constants.currentUserWeightSettings);

            } catch (Exception localException) {
                Log.d(TAG, "insertWeightSettings : " + localException);
                localException.printStackTrace();
            }
        }
    }

    /**
     * Copies the server's water settings into the global object and inserts it. Null input is
     * skipped. The settings id comes from Constants.WaterSettingsID, not from the parameter.
     */
    private void insertWaterSettings(WaterSettings paramWaterSettings) {
        if (paramWaterSettings != null) {
            try {
                Constants.currentUserWaterSettings.setUserId(Constants.USER_ID);
                Constants.currentUserWaterSettings.setWaterSettingsID(Constants.WaterSettingsID);
                Constants.currentUserWaterSettings.setTargetWater(paramWaterSettings.getTargetWater());
                Constants.currentUserWaterSettings.setCreatedDate(paramWaterSettings.getCreatedDate());
                Constants.currentUserWaterSettings.setGlobalTime(paramWaterSettings.getGlobalTime());
                Constants.currentUserWaterSettings.setSource(paramWaterSettings.getSource());
                Constants.currentUserWaterSettings.setUpdatedSource("");
                Constants.currentUserWaterSettings.setIsDeleted(false);

                this.settingsDataHelper.insertWaterSettingsForHFY(Constants.currentUserWaterSettings);

            } catch (Exception localException) {
                Log.d(TAG, "insertWaterSettingsForHFY : " + localException);
                localException.printStackTrace();
            }
        }
    }

    /**
     * Copies the server's profile picture into the global object and inserts it.
     * Constants.currentUserProfilePicture must already be non-null. A null there throws into the
     * catch, and nothing is inserted.
     */
    private void insertUserProfilePicture(UserProfilePicture param) {
        if (param != null) {
            try {
                Constants.currentUserProfilePicture.setUserId(Constants.USER_ID);
                Constants.currentUserProfilePicture.setImageBlob(param.getImageBlob());
                Constants.currentUserProfilePicture.setImageData(param.getImageData());
                Constants.currentUserProfilePicture.setCreatedDate(param.getCreatedDate());
                Constants.currentUserProfilePicture.setGlobalTime(param.getGlobalTime());
                Constants.currentUserProfilePicture.setSource(param.getSource());
                Constants.currentUserProfilePicture.setUpdatedSource("");
                Constants.currentUserProfilePicture.setDeleted(false);

                this.commonDataHelper.insertUserProfilePictureForHC(Constants.currentUserProfilePicture);

            } catch (Exception localException) {
                Log.d(TAG, "insertWeightSettings : " + localException);
                localException.printStackTrace();
            }
        }
    }

    /**
     * Runs on the thread pool executor, so this task need not wait behind other AsyncTasks on the
     * default serial executor.
     */
    private void callWebServiceForCheckUserEmailExistance() {
        CheckForUserTask userTask = new CheckForUserTask();
        userTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Email fields are trimmed; password fields are not, so spaces count. Every blank field is
     * collected before returning, so one message lists them all. With email and password blank, it
     * shows the required-field text, then "\n" and the Email label, then "\n" and the Password
     * label. Email format and password checks run only when no field is blank.
     */
    private boolean validationForRegistraion() {
        this.userEmail = this.etEmail.getText().toString().trim();
        this.userPassword = this.etPassword.getText().toString();
        String confirmPassword = this.etConfirmPassword.getText().toString();
        String repeatEmail = this.ed_emailaddRepeat.getText().toString().trim();
        String blankErrorMsg = getString(com.obbetia.connect.healthmanager.core.R.string.Validations_RequireFieldMessage);
        boolean isEmptyField = false;

        if (this.userEmail.length() == 0) {
            isEmptyField = true;
            blankErrorMsg = blankErrorMsg + "\n" + getString(com.obbetia.connect.healthmanager.core.R.string.CredentialInfo_Lbl_Email);
        }
        if (repeatEmail.length() == 0) {
            isEmptyField = true;
            blankErrorMsg = blankErrorMsg + "\n" + getResources().getString(com.gardedex.connect.HealthForYou.R.string.CredentialInfo_Lbl_EmailRepeat);
        }
        if (this.userPassword.length() == 0) {
            isEmptyField = true;
            blankErrorMsg = blankErrorMsg + "\n" + getResources().
                    getString(com.obbetia.connect.healthmanager.core.R.string.CredentialInfo_Lbl_Password);
        }
        if (confirmPassword.length() == 0) {
            isEmptyField = true;
            blankErrorMsg = blankErrorMsg + "\n" + getResources().
                    getString(com.obbetia.connect.healthmanager.core.R.string.CredentialInfo_Lbl_ConfirmPassword);
        }
        if (isEmptyField) {
            showError(blankErrorMsg);
            return false;
        } else {
            if (!validateEmail()) {
                showError(getResources().getString(com.obbetia.connect.healthmanager.core.R.
                        string.Validations_EmailValidationMessage));
                return false;
            }
            if (!validatePassword(confirmPassword, repeatEmail))
                return false;
        }
        return true;
    }
}
