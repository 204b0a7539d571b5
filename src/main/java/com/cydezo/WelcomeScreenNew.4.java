package com.cydezo;
import android.content.ContentValues;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;

import androidx.appcompat.app.AppCompatActivity;
import com.obbetia.connect.healthmanager.core.json.AccessToken;
import com.obbetia.connect.healthmanager.core.json.ActivitySensorSettings;
import com.obbetia.connect.healthmanager.core.json.PostCreateNewUserDetails;
import com.obbetia.connect.healthmanager.core.json.UserDetails;
import com.obbetia.connect.healthmanager.core.json.UserProfilePicture;
import com.obbetia.connect.healthmanager.core.json.WaterSettings;
import com.obbetia.connect.healthmanager.core.json.WeightSettings;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.core.webservices.ExpireAccessTokenService;
import com.obbetia.connect.healthmanager.core.webservices.GetAccessTokenService;
import com.obbetia.connect.healthmanager.core.webservices.GetDeviceIdService;
import com.google.gson.Gson;
import com.gardedex.connect.HealthForYou.logger.Logger;
import com.gardedex.connect.HealthForYou.logger.LoggerFactory;
import com.gardedex.connect.HealthForYou.logger.dbmanager.DatabaseManager;
import com.cydezo.healthcoach.registration.PersonalInfoScreen;
import com.cydezo.util.GIFHorizontalProgressDialog;
import com.cydezo.util.HFYSecurePreferences;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

/**
 * Activity that handles clicks and focus changes. It copies user, settings and registration data
 * between the static Constants fields, the encrypted local database and secure preferences.
 */
public class WelcomeScreenNew extends AppCompatActivity implements View.OnClickListener, View.OnFocusChangeListener {

    private static final String TAG;
    private final Logger log = LoggerFactory.getLogger(WelcomeScreenNew.class);
    private PostCreateNewUserDetails newUserDetails;
    private String currentAccessToken;
    private GIFHorizontalProgressDialog progressDialog = null;
    private String userEmail = "";
    private String userPassword = "";
    private CheckBox welcome1personalizedNewsLetter;
    private CheckBox welcomeInformationNewsletter;
    private HFYSecurePreferences securePreferences = null;

    /**
     * Start {@link PersonalInfoScreen}, or the data privacy screen
     *
     * @param isPrivacyScreen decide privacy data screen should be launched or not
     */
    private void startPersonalInfoScreen(boolean isPrivacyScreen) {
        Intent intent;
        if (isPrivacyScreen) {
            intent = new Intent(this, DataPrivacyActivity.class);
            intent.putExtra("isGuest", Constants.IS_GUEST);
            intent.putExtra("From", WelcomeScreenNew.class.getSimpleName());
        } else {
            intent = new Intent(this, PersonalInfoScreen.class);
        }
        getSharedPreferences("LogInUserDetails", 0);
        intent.putExtra("EmailID", userEmail);

        // The checkbox state is written to the shared Constants before it goes into the extras.
        // The next screen and any reader of Constants then see the same 1 or 0.
        if (welcome1personalizedNewsLetter.isChecked())
            Constants.isPersonalisedNewsletter = 1;
        else
            Constants.isPersonalisedNewsletter = 0;

        if (welcomeInformationNewsletter.isChecked())
            Constants.isInformationNewsLetter = 1;
        else
            Constants.isInformationNewsLetter = 0;

        intent.putExtra("PersonalisedNewsletter", Constants.isPersonalisedNewsletter);
        intent.putExtra("InformationNewsLetter", Constants.isInformationNewsLetter);
        intent.putExtra("Password", userPassword);
        intent.putExtra("FirstName", Constants.FIRST_NAME);
        intent.putExtra("LastName", Constants.LAST_NAME);
        intent.putExtra("FromReg", 1);
        startActivity(intent);
        // Only the privacy path closes this screen. On the personal info path, this activity stays
        // on the back stack.
        if (isPrivacyScreen)
            finish();
    }

    /**
     * IS_GUEST is cleared before the new instance of this same activity starts, so that instance
     * sees a non-guest state.
     */
    private void startLogInScreenNew() {
        Constants.IS_GUEST = false;
        Intent intent = new Intent(this,
                WelcomeScreenNew.class);
        startActivity(intent);
        this.finish();
    }

    @Override
    public void finish() {
        super.finish();
        // Set after every finish, including the ones in startLogInScreenNew and on the privacy
        // path.
        Constants.IS_NEW_TASK = true;
    }

    /**
     * Dismiss the progress dialog when it is being displayed
     */
    private void dismissProgressDialog() {
        // Dismisses only a dialog that is attached or showing. A dialog that was never shown, or
        // is already gone, is left alone.
        if (progressDialog != null
                && (progressDialog.isAdded() || progressDialog.isVisible())) {
            progressDialog.dismiss();
        }
    }

    /**
     * Validate entered email address
     */
    private boolean validateEmail() {
        boolean result = false;

        Matcher matcher = Pattern.compile("^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$").matcher(userEmail);
        if (matcher.matches()) {
            result = matcher.matches();
        }
        return result;
    }

    /**
     * Set current User details
     *
     * @param user
     * @throws ParseException
     */
    private void setUserDetails(UserDetails user) throws ParseException {
        Constants.USER_ID = user.getUserId();
        Constants.APP_DEVICE_ID = user.getDeviceId();
        Constants.FIRST_NAME = user.getFirstName();
        Constants.LAST_NAME = user.getLastName();
        // Parsed and re-formatted with the device default locale and time zone. Example:
        // "1990-05-17T08:30:15" is stored as "1990-05-17T00:00:00.000".
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
        java.util.Date date = sdf.parse(user.getDOB());
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.set(Calendar.HOUR, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        java.util.Date dateWithoutTime = new java.util.Date(cal.getTimeInMillis());
        // The output pattern adds milliseconds, which the input pattern does not have.
        Constants.DOB = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.getDefault()).format(dateWithoutTime);
        Constants.Gender = user.getGender();
        Constants.HeightCM = user.getHeightCm();
        Constants.HeightFeet = user.getHeightFeet();
        Constants.HeightInch = user.getHeightInch();
        Constants.EMAIL_ID = user.getEmail();
        Constants.isPersonalisedNewsletter = user.getPersonalisedNewsletter();
        Constants.isInformationNewsLetter = user.getInformationNewsLetter();
        Constants.PASSWORD = "";
        Constants.encryptedPassword = user.getPassword();
        Constants.FINAL_IDENTIFIER = user.getFinalIdentifier();
        Constants.Gender = user.getGender();
    }

    /**
     * The ASSettings row is only checked for existence; none of its columns are read. When a row
     * exists for Constants.USER_ID, every field of the argument is copied into the shared
     * Constants object. Otherwise that object is returned unchanged. Exceptions are logged and
     * swallowed, and the database is always released in finally.
     */
    private ActivitySensorSettings getCurrentActivitySensorSettings(ActivitySensorSettings activitySensorSettings) {

        String s = "Select * From " + "ASSettings"
                + " where " + "UserId" + "=" + Constants.USER_ID;
        Cursor c = DatabaseManager.getInstance().openDatabase().rawQuery(s, null);
        try {
            if (c.getCount() != 0) {
                if (c.moveToFirst()) {

                    // The user id comes from Constants, not from the argument, so the cached
                    // settings always belong to the current user.
                    Constants.currentUserActivitySensorSettings.setUserId(Constants.USER_ID);
                    Constants.currentUserActivitySensorSettings.setGoalSteps(activitySensorSettings.getGoalSteps());
                    Constants.currentUserActivitySensorSettings.setGoalUnit(activitySensorSettings.getGoalUnit());
                    Constants.currentUserActivitySensorSettings.setGoalSleep(activitySensorSettings.getGoalSleep());
                    Constants.currentUserActivitySensorSettings.setWeightKg(activitySensorSettings.getWeightKg());
                    Constants.currentUserActivitySensorSettings.setWeightPound(activitySensorSettings.getWeightPound());
                    Constants.currentUserActivitySensorSettings.setStrideWalkCM(activitySensorSettings.getStrideWalkCM());
                    Constants.currentUserActivitySensorSettings.setStrideWalkFt(activitySensorSettings.getStrideWalkFt());
                    Constants.currentUserActivitySensorSettings.setStrideWalkInch(activitySensorSettings.getStrideWalkInch());
                    Constants.currentUserActivitySensorSettings.setStrideRunCM(activitySensorSettings.getStrideRunCM());
                    Constants.currentUserActivitySensorSettings.setStrideRunFt(activitySensorSettings.getStrideRunFt());
                    Constants.currentUserActivitySensorSettings.setStrideRunInch(activitySensorSettings.getStrideRunInch());
                    Constants.currentUserActivitySensorSettings.setCreatedDate(activitySensorSettings.getCreatedDate());
                    Constants.currentUserActivitySensorSettings.setRevision(activitySensorSettings.getRevision());
                    Constants.currentUserActivitySensorSettings.setDeletedDate(activitySensorSettings.getDeletedDate());
                    Constants.currentUserActivitySensorSettings.setIsDeleted(activitySensorSettings.getIsDeleted());
                    Constants.currentUserActivitySensorSettings.setIsNewRecord(activitySensorSettings.getIsNewRecord());
                    Constants.currentUserActivitySensorSettings.setSource(activitySensorSettings.getSource());
                    Constants.currentUserActivitySensorSettings.setUpdatedSource(activitySensorSettings.getUpdatedSource());
                    Constants.currentUserActivitySensorSettings.setAlarmStatus(activitySensorSettings.getAlarmStatus());
                    Constants.currentUserActivitySensorSettings.setAlarmHour(activitySensorSettings.getAlarmHour());
                    Constants.currentUserActivitySensorSettings.setAlarmMinute(activitySensorSettings.getAlarmMinute());
                    Constants.currentUserActivitySensorSettings.setMacAddress(activitySensorSettings.getMacAddress());
                    Constants.currentUserActivitySensorSettings.setOver100PctGoal(activitySensorSettings.getOver100PctGoal());
                    Constants.currentUserActivitySensorSettings.setActiveMode(activitySensorSettings.getActiveMode());
                    Constants.currentUserActivitySensorSettings.setCalorieBurnedPerStep(activitySensorSettings.getCalorieBurnedPerStep());
                }
            }
            c.close();
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(TAG, "getCurrentActivitySensorSettings : " + e);
        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }
        return Constants.currentUserActivitySensorSettings;
    }

    /**
     * Same pattern as the activity sensor settings. Argument fields are copied into
     * Constants.currentUserWeightSettings only when a WeightSettings row exists for the current
     * user.
     */
    private WeightSettings getCurrentWeightSettings(WeightSettings weightSettings) {
        String s = "Select * From " + "WeightSettings"
                + " where " + "UserId" + "=" + Constants.USER_ID;
        Cursor c = DatabaseManager.getInstance().openDatabase().rawQuery(s, null);
        try {
            if (c.getCount() != 0) {
                if (c.moveToFirst()) {

                    Constants.currentUserWeightSettings.setUserId(Constants.USER_ID);
                    Constants.currentUserWeightSettings.setTargetWeightKG(weightSettings.getTargetWeightKG());
                    Constants.currentUserWeightSettings.setTargetWeightLB(weightSettings.getTargetWeightLB());
                    Constants.currentUserWeightSettings.setCreatedDate(weightSettings.getCreatedDate());
                    Constants.currentUserWeightSettings.setRevision(weightSettings.getRevision());
                    Constants.currentUserWeightSettings.setDeletedDate(weightSettings.getDeletedDate());
                    Constants.currentUserWeightSettings.setIsDeleted(weightSettings.getIsDeleted());
                    Constants.currentUserWeightSettings.setIsNewRecord(weightSettings.getIsNewRecord());
                    Constants.currentUserWeightSettings.setSource(weightSettings.getSource());
                    Constants.currentUserWeightSettings.setUpdatedSource(weightSettings.getUpdatedSource());

                }
            }
            c.close();
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(TAG, "getCurrentWeightSettings : " + e);
        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }
        return Constants.currentUserWeightSettings;
    }


    /**
     * Same pattern for water settings. The cached object is returned whether or not a row was
     * found.
     */
    private WaterSettings getCurrentWaterSettings(WaterSettings waterSettings) {
        String s = "Select * From " + "WaterSettings"
                + " where " + "UserId" + "=" + Constants.USER_ID;
        Cursor c = DatabaseManager.getInstance().openDatabase().rawQuery(s, null);
        try {
            if (c.getCount() != 0) {
                if (c.moveToFirst()) {

                    Constants.currentUserWaterSettings.setUserId(Constants.USER_ID);
                    // The settings id is taken from Constants.WaterSettingsID, not from the
                    // argument.
                    Constants.currentUserWaterSettings.setWaterSettingsID(Constants.WaterSettingsID);
                    Constants.currentUserWaterSettings.setTargetWater(waterSettings.getTargetWater());
                    Constants.currentUserWaterSettings.setCreatedDate(waterSettings.getCreatedDate());
                    Constants.currentUserWaterSettings.setRevision(waterSettings.getRevision());
                    Constants.currentUserWaterSettings.setDeletedDate(waterSettings.getDeletedDate());
                    Constants.currentUserWaterSettings.setIsDeleted(waterSettings.getIsDeleted());
                    Constants.currentUserWaterSettings.setIsNewRecord(waterSettings.getIsNewRecord());
                    Constants.currentUserWaterSettings.setSource(waterSettings.getSource());
                    Constants.currentUserWaterSettings.setUpdatedSource(waterSettings.getUpdatedSource());

                }
            }
            c.close();
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(TAG, "getCurrentWaterSettings : " + e);
        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }
        return Constants.currentUserWaterSettings;
    }

    /**
     * Same pattern for the profile picture. Image blob and image data are copied from the argument
     * only when a row exists.
     */
    private UserProfilePicture getCurrentUserProfilePictureData(UserProfilePicture userProfilePicture) {
        String s = "Select * From " + "UserProfilePicture"
                + " where " + "UserId" + "=" + Constants.USER_ID;
        Cursor c = DatabaseManager.getInstance().openDatabase().rawQuery(s, null);
        try {
            if (c.getCount() != 0) {
                if (c.moveToFirst()) {

                    Constants.currentUserProfilePicture.setUserId(Constants.USER_ID);
                    Constants.currentUserProfilePicture.setImageBlob(userProfilePicture.getImageBlob());
                    Constants.currentUserProfilePicture.setImageData(userProfilePicture.getImageData());
                    Constants.currentUserProfilePicture.setDeleted(userProfilePicture.isDeleted());
                    Constants.currentUserProfilePicture.setDeletedDate(userProfilePicture.getDeletedDate());
                    Constants.currentUserProfilePicture.setCreatedDate(userProfilePicture.getCreatedDate());
                    Constants.currentUserProfilePicture.setSource(userProfilePicture.getSource());
                    Constants.currentUserProfilePicture.setUpdatedSource(userProfilePicture.getUpdatedSource());

                }
            }
            c.close();
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(TAG, "getCurrentUserProfilePictureData : " + e);
        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }
        return Constants.currentUserProfilePicture;
    }

    /**
     * Get updated user details content values
     *
     * @throws android.net.ParseException
     */
    private ContentValues getUpdateduserCV() throws android.net.ParseException {
        String strSQL = "Select * From " + "User" + " where "
                + "UserId" + "=" + Constants.USER_ID;
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        Cursor cursor = db.rawQuery(strSQL, null);
        ContentValues cv = new ContentValues();

        // Must stay before the cv.put("IsGuestUser") below, so the updated row is marked as a
        // non-guest user.
        Constants.IS_GUEST = false;
        Constants.FIRST_NAME = newUserDetails.getFirstName();
        Constants.LAST_NAME = newUserDetails.getLastName();
        Constants.FINAL_IDENTIFIER = newUserDetails.getFinalIdentifier();
        Constants.encryptedPassword = newUserDetails.getEncryptedPassword();
        // store the email address and salt in the secure preferences
        HFYSecurePreferences preferences = new HFYSecurePreferences(WelcomeScreenNew.this, "LogInUserDetails"
                , "<SECURE_PREFERENCES_KEY>", true);
        // Email and salt go into the same "LogInUserDetails" preference file that other code in
        // this class reads by name.
        preferences.putString("E-Mail", newUserDetails.getEmail());
        preferences.putString("Salt", newUserDetails.getSalt());
        if (cursor.getCount() != 0) {
            if (cursor.moveToFirst()) {
                cv.put("UserId", Constants.USER_ID);

                cv.put("FirstName", newUserDetails.getFirstName());
                cv.put("LastName", newUserDetails.getLastName());
                cv.put("Gender", newUserDetails.getGender());
                cv.put("HeightCM", newUserDetails.getHeightCm());
                cv.put("HeightFeet", newUserDetails.getHeightFeet());
                cv.put("HeightInch", newUserDetails.getHeightInch());
                cv.put("InformationNewsLetter",
                        newUserDetails.getInformationNewsLetter());
                cv.put("PersonalisedNewsletter",
                        newUserDetails.getPersonalisedNewsletter());
                cv.put("EMailId", newUserDetails.getEmail());
                cv.put("Password", newUserDetails.getEncryptedPassword());
                cv.put("IsGuestUser", Constants.IS_GUEST);
                // Every updated user row is set to show the tutorial again.
                cv.put("ShowTutorial", true);

                cv.put("GlobalTime", newUserDetails.getGlobalTime());
                cv.put("FinalIdentifier", newUserDetails.getFinalIdentifier());
                cv.put("DeviceId", Constants.APP_DEVICE_ID);
                cv.put("Source", newUserDetails.getSource());
            }
        }
        cursor.close();
        DatabaseManager.getInstance().closeDatabase();
        return cv;
    }

    /**
     * update deviceclass duration setting table
     *
     * @param id index of the device class duration setting
     */
    private ContentValues getUpdatedDevicesettingsCV(int id) {
        ContentValues values = new ContentValues();
        values.put("UserId", Constants.USER_ID);
        values.put("DeviceClassId", newUserDetails.getDeviceClassDurationSetting().get(id).getDeviceClassId());
        values.put("Duration", newUserDetails.getDeviceClassDurationSetting().get(id).getDuration());
        values.put("StartTime", newUserDetails.getDeviceClassDurationSetting().get(id).getStartTime());
        values.put("EndTime", newUserDetails.getDeviceClassDurationSetting().get(id).getEndTime());
        values.put("CreatedDate", newUserDetails.getDeviceClassDurationSetting().get(id).getCreatedDate());
        values.put("UpdatedDate", newUserDetails.getDeviceClassDurationSetting().get(id).getUpdatedDate());
        values.put("Revision", newUserDetails.getRevision());
        values.put("DeletedDate", newUserDetails.getDeviceClassDurationSetting().get(id).getDeletedDate());
        values.put("GlobalTime", newUserDetails.getDeviceClassDurationSetting().get(id).getGlobalTime());
        values.put("Source", newUserDetails.getDeviceClassDurationSetting().get(id).getSource());
        return values;
    }

    /**
     * Runs three server calls in a fixed order: refresh the access token, request the device id
     * with that token, then expire the token. Any exception, including a null parse result from an
     * empty response, is logged and turns into "". A user status other than "Valid" also returns
     * "".
     */
    private String getDeviceIdForDevice(String udid, String deviceImageURL,
                                        String deviceGivenName) {
        String strResponse = "";
        try {
            currentAccessToken = securePreferences.getString("AccessToken_" + Constants.USER_ID);
            String accessTokenResponse = com.cydezo.util.Utilities.getAccessTokenJsonData(true,
                    currentAccessToken, udid);
            strResponse = GetAccessTokenService.callWebErvice(accessTokenResponse);
            Log.i(TAG, "Get Access Token Response received");

            AccessToken accessToken = new Gson().fromJson(strResponse,
                    AccessToken.class);

            if (accessToken.getUserStatus().equals("Valid")) {
                // The stored token is rewritten only when the server returned a different one. The
                // device id and expiry calls below use currentAccessToken, so they always see the
                // newest token.
                if (!currentAccessToken.equals(accessToken.getAccessToken())) {
                    securePreferences.putString("AccessToken_" + Constants.USER_ID
                            , accessToken.getAccessToken());
                    currentAccessToken = accessToken.getAccessToken();
                }
                // The sync interval is stored for every valid response, even when the token did
                // not change.
                securePreferences.putInt("SyncIntervalTime_" + Constants.USER_ID
                        , accessToken.getSyncIntervalTime());
                String deviceId = GetDeviceIdService.getDeviceIdForDevice(udid,
                        deviceImageURL, deviceGivenName,
                        currentAccessToken);

                // The expiry response is only logged. The device id is returned whether or not
                // expiring succeeded.
                String expiredTokenResponse = com.cydezo.util.Utilities
                        .getAccessTokenJsonData(false,
                                currentAccessToken, udid);
                strResponse = ExpireAccessTokenService
                        .callWebErvice(expiredTokenResponse);
                Log.i(TAG, "Expired Access Token Response : " + strResponse);

                return deviceId;
            }
        } catch (Exception e) {
            Log.e(TAG, "getDeviceIdForDevice()", e);
            log.error("getDeviceIdForDevice() - ", e);
        }
        return "";
    }

    /**
     * Get updated Glucose settings CV
     */
    private ContentValues getUpdatedGlucoseSettingsCV() {
        // Returns an empty ContentValues when the current user has no GlucoseSettings row.
        String query = "Select * From " + "GlucoseSettings" + " where "
                + "UserId" + "=" + Constants.USER_ID;

        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
        Cursor cursor = database.rawQuery(query, null);
        ContentValues values = new ContentValues();
        if (cursor.getCount() != 0) {
            if (cursor.moveToFirst()) {
                values.put("UserId", Constants.USER_ID);
                values.put("DisplayUnit", newUserDetails.getGlucoseSettings().getDisplayUnit());
                values.put("TargetStartValue_mmol", newUserDetails.getGlucoseSettings().getTargetStartValue_mmol());
                values.put("TargetEndValue_mmol", newUserDetails.getGlucoseSettings().getTargetEndValue_mmol());
                values.put("TargetStartValue_mgdl", newUserDetails.getGlucoseSettings().getTargetStartValue_mgdl());
                values.put("TargetEndValue_mgdl", newUserDetails.getGlucoseSettings().getTargetEndValue_mgdl());
                values.put("Revision", newUserDetails.getGlucoseSettings().getRevision());
                values.put("IsDeleted", newUserDetails.getGlucoseSettings().getIsDeleted());
                // Always flagged as a new record, regardless of the server values copied beside
                // it.
                values.put("IsNewRecord", true);
                values.put("GlobalTime", newUserDetails.getGlucoseSettings().getGlobalTime());
                values.put("Source", newUserDetails.getGlucoseSettings().getSource());
            }
        }
        cursor.close();
        DatabaseManager.getInstance().closeDatabase();
        return values;
    }

    /**
     * Adds one SyncRecordHistory row per listed table for Constants.USER_ID, each starting at
     * history id 0. Adding a synced table means adding a line here.
     */
    private void insert_SyncRecordHistory() {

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

    private void syncHistoryTableName(String tableName) {
        // Each row opens and releases the database on its own, so this runs 24 open/close pairs.
        // The insert result is not checked.
        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
        ContentValues values = new ContentValues();
        values.put("TableName", tableName);
        values.put("LastsyncHistoryID", 0);
        values.put("UserId", Constants.USER_ID);
        database.insert("SyncRecordHistory", null, values);
        DatabaseManager.getInstance().closeDatabase();
    }

}
