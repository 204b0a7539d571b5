package com.cydezo;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import com.obbetia.connect.healthmanager.core.json.ActivitySensorSettings;
import com.obbetia.connect.healthmanager.core.json.GlucoseSettings;
import com.obbetia.connect.healthmanager.core.json.UserProfilePicture;
import com.obbetia.connect.healthmanager.core.json.WaterSettings;
import com.obbetia.connect.healthmanager.core.json.WeightSettings;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.core.webservices.PostCreateNewUserService;
import com.obbetia.connect.healthmanager.data.datahelper.UserDataHelper;
import com.gardedex.connect.HealthForYou.logger.Logger;
import com.gardedex.connect.HealthForYou.logger.LoggerFactory;
import com.gardedex.connect.HealthForYou.logger.dbmanager.DatabaseManager;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

public class WelcomeScreenNew extends AppCompatActivity implements View.OnClickListener, View.OnFocusChangeListener{



    private static final String TAG;
    private final Logger log = LoggerFactory.getLogger(WelcomeScreenNew.class);
    public static WelcomeScreenNew instance;
    private String userEmail = "";
    private String userPassword = "";
    private String webResponse;
    private boolean flag = true;

    /**
     * Inserts a default sync row for the current user. Auto sync is on, over Wi-Fi and mobile
     * data, with roaming off.
     */
    private void insertUserSyncSettings(){
        DatabaseManager dbManager = DatabaseManager.getInstance();
        SQLiteDatabase mDatabase = dbManager.openDatabase();
        ContentValues mContentValues = new ContentValues();
        mContentValues.put("UserId", Integer.valueOf(Constants.USER_ID));
        boolean isAutomaticSyncTurnedON = Boolean.valueOf(true);
        mContentValues.put("IsAutoSync", isAutomaticSyncTurnedON);  //isAutoSync .... turn on
        mContentValues.put("SyncTimeInterval", 30);
        mContentValues.put("IsDeleted", 0);
        mContentValues.put("Wireless", true);
        mContentValues.put("MobileDataConnection", true);
        mContentValues.put("Roaming", false);
        mDatabase.insert("UserSyncSettings", null, mContentValues);
        dbManager.closeDatabase();
    }

    /**
     * Loads the current user's date of birth, height and gender from the User table into
     * Constants, then posts the new-user request. The response is kept in webResponse and also
     * returned. IOException comes from the web service call.
     */
    private String callExistingUserWebService() throws IOException {

        // Reading Date of birth value from database
        String query = "UserId=" + Constants.USER_ID;
        Cursor cursor = DatabaseManager.getInstance().openDatabase().query("User", null,
                query, null, null, null, null);
        // Only the first matching row is read; the break leaves the loop after one pass. With no
        // row, the Constants fields keep whatever values they already held.
        if (cursor.getCount() != 0 && cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                long dobDateInMillis = cursor.getLong(cursor.getColumnIndex("DOB"));
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS",  Locale.getDefault());
                java.util.Date currentMonthCal = new java.util.Date(dobDateInMillis);
                Calendar calDOB = Calendar.getInstance();
                calDOB.setTime(currentMonthCal);
                // Clears the time of day so the date of birth is sent as a bare date. The DOB
                // column holds epoch milliseconds, read as local time.
                calDOB.set(Calendar.HOUR, 0);
                calDOB.set(Calendar.MINUTE, 0);
                calDOB.set(Calendar.SECOND, 0);
                calDOB.set(Calendar.MILLISECOND, 0);
                java.util.Date dobDate = new java.util.Date(calDOB.getTimeInMillis());

                // Stores the date in the full request pattern, for example
                // "1990-05-14T00:00:00.000". createUserInfoMap parses this field back, so its
                // pattern must stay the same as the one used there.
                Constants.DOB = sdf.format(dobDate);
                Constants.HeightCM = cursor.getInt(cursor.getColumnIndex("HeightCM"));
                Constants.HeightInch = cursor.getInt(cursor.getColumnIndex("HeightInch"));
                Constants.HeightFeet = cursor.getInt(cursor.getColumnIndex("HeightFeet"));
                Constants.Gender = cursor.getInt(cursor.getColumnIndex("Gender"));
                break;
            }
        }
        cursor.close();
        DatabaseManager.getInstance().closeDatabase();

        // This must run after the User row is read and the cursor closed. createUserInfoMap reads
        // Constants.DOB, Gender and the heights set above, and its helpers open the database
        // again.
        webResponse = new PostCreateNewUserService().callWebErvice(
                "https://sync.vendor-cloud.example/BHMCWebAPI/User/PostCreateNewUser/", createUserInfoMap());

        return webResponse;

    }

    /**
     * Builds the request body for PostCreateNewUser. Each settings helper first reloads its
     * Constants fields from the local table for Constants.USER_ID and then copies them into a
     * nested map. Calling this therefore overwrites those shared fields as a side effect.
     */
    private Map<Object, Object> createUserInfoMap() {
        Map<Object, Object> userInfo = new HashMap<>();
        userInfo.put("Email", userEmail);
        userInfo.put("Password", userPassword);
        userInfo.put("FirstName", Constants.FIRST_NAME);
        userInfo.put("LastName", Constants.LAST_NAME);
        userInfo.put("Gender", Constants.Gender);
        userInfo.put("UserLevel", "Advanced");
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.getDefault());
        java.util.Date dobDate = new java.util.Date();
        try {
            // If this parse fails, the fallback below retries with the date part only. If that
            // fails too, dobDate keeps its initial value, so the current time is sent as DOB.
            dobDate = sdf.parse(Constants.DOB);
        } catch (Exception e) {
            log.error(TAG + " createUserInfoMap -error:", e);
            // Fall back to parsing only the date part of the stored value
            if (Constants.DOB != null && (Constants.DOB.contains("T") || Constants.DOB.contains(" "))) {
                try {
                    dobDate = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
                            .parse(Constants.DOB.contains("T") ? Constants.DOB.split("T")[0]
                            : Constants.DOB.split(" ")[0]);
                } catch (Exception e1) {
                    log.error(TAG + " createUserInfoMap -error:", e1);
                }
            }
        }
        // Whichever parse succeeded, DOB is sent in the one full pattern. For example, the
        // fallback above gives "1990-05-14T00:00:00.000".
        userInfo.put("DOB", sdf.format(dobDate));
        userInfo.put("HeightCm", Constants.HeightCM);
        userInfo.put("HeightFeet", Constants.HeightFeet);
        userInfo.put("HeightInch", Constants.HeightInch);
        userInfo.put("Source", Constants.APP_TYPE_AND_VERSION);
        userInfo.put("IsCreateFromIPhone", true);
        userInfo.put("IsAlreadyCloudUser", true);
        // The null value still puts the key into the map, so the request carries the field with no
        // value.
        userInfo.put("KeyIdentifier", null);
        userInfo.put("GlucoseSettings", getGlucoseSettingsMap());
        userInfo.put("ActivitySensorSettings", getASSettingsMap());
        userInfo.put("DeviceClassDurationSetting", null);
        userInfo.put("PersonalisedNewsletter", Constants.isPersonalisedNewsletter);
        userInfo.put("InformationNewsLetter", Constants.isInformationNewsLetter);
        userInfo.put("culture", Constants.LANGUAGE);
        userInfo.put("WeightSettings", getWeightSettingsMap());
        userInfo.put("WaterSettings", getWaterSettingsMap());
        userInfo.put("UserProfilePicture", getUserProfilePictureMap());
        userInfo.put("IsGDPRAccepted", 1);
        // One instant is used for the GDPR time and both newsletter times, so all three refer to
        // the same moment.
        java.util.Date now = new java.util.Date();
        SimpleDateFormat utcFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.getDefault());
        // The newsletter times are formatted in UTC. DOB is formatted in the device's default
        // zone.
        utcFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        userInfo.put("GDPRAcceptedDateTime", UserDataHelper.getGDPRUTCFormatValue(now));
        userInfo.put("GDPRAcceptedPlatform", Constants.GDPR_ACCEPTED_PLATFORM);
        userInfo.put("PersonalisedNewsletterGlobalTime", utcFormat.format(now));
        userInfo.put("InformationNewsLetterGlobalTime", utcFormat.format(now));
        userInfo.put("VersionNumber", Constants.APP_VERSION_Nr);
        userInfo.put("SourcePlatform", "Android");
        return userInfo;
    }

    /**
     * Copies the glucose targets and unit into the shared Constants fields. The argument must not
     * be null.
     */
    private void setGlucoseSettings(GlucoseSettings glucoseSettings) {
        Constants.TargetStartValue_mgdl = glucoseSettings.getTargetStartValue_mgdl();
        Constants.TargetEndValue_mgdl = glucoseSettings.getTargetEndValue_mgdl();
        Constants.TargetStartValue_mmol = glucoseSettings.getTargetStartValue_mmol();
        Constants.TargetEndValue_mmol = glucoseSettings.getTargetEndValue_mmol();
        Constants.DisplayUnit = glucoseSettings.getDisplayUnit();
    }

    /**
     * Copies every field into the shared Constants.currentUserActivitySensorSettings object. The
     * argument must not be null.
     */
    private void setActivitySensorSettings(ActivitySensorSettings mActivitySensorSettings) {
        Constants.currentUserActivitySensorSettings.setUserId(mActivitySensorSettings.getUserId());
        Constants.currentUserActivitySensorSettings.setGoalSteps(mActivitySensorSettings.getGoalSteps());
        Constants.currentUserActivitySensorSettings.setWeightKg(mActivitySensorSettings.getWeightKg());
        Constants.currentUserActivitySensorSettings.setWeightPound(mActivitySensorSettings.getWeightPound());
        Constants.currentUserActivitySensorSettings.setStrideWalkCM(mActivitySensorSettings.getStrideWalkCM());
        Constants.currentUserActivitySensorSettings.setStrideWalkFt(mActivitySensorSettings.getStrideWalkFt());
        Constants.currentUserActivitySensorSettings.setStrideWalkInch(mActivitySensorSettings.getStrideWalkInch());
        Constants.currentUserActivitySensorSettings.setStrideRunCM(mActivitySensorSettings.getStrideRunCM());
        Constants.currentUserActivitySensorSettings.setStrideRunFt(mActivitySensorSettings.getStrideRunFt());
        Constants.currentUserActivitySensorSettings.setStrideRunInch(mActivitySensorSettings.getStrideRunInch());
        Constants.currentUserActivitySensorSettings.setCreatedDate(mActivitySensorSettings.getCreatedDate());
        Constants.currentUserActivitySensorSettings.setUpdatedDate(mActivitySensorSettings.getUpdatedDate());
        Constants.currentUserActivitySensorSettings.setRevision(mActivitySensorSettings.getRevision());
        Constants.currentUserActivitySensorSettings.setDeletedDate(mActivitySensorSettings.getDeletedDate());
        Constants.currentUserActivitySensorSettings.setIsDeleted(mActivitySensorSettings.getIsDeleted());
        Constants.currentUserActivitySensorSettings.setGlobalTime(mActivitySensorSettings.getGlobalTime());
        Constants.currentUserActivitySensorSettings.setIsNewRecord(mActivitySensorSettings.getIsNewRecord());
        Constants.currentUserActivitySensorSettings.setSource(mActivitySensorSettings.getSource());
        Constants.currentUserActivitySensorSettings.setUpdatedSource(mActivitySensorSettings.getUpdatedSource());
        Constants.currentUserActivitySensorSettings.setGoalUnit(mActivitySensorSettings.getGoalUnit());
        Constants.currentUserActivitySensorSettings.setGoalSleep(mActivitySensorSettings.getGoalSleep());
        Constants.currentUserActivitySensorSettings.setAlarmStatus(mActivitySensorSettings.getAlarmStatus());
        Constants.currentUserActivitySensorSettings.setAlarmHour(mActivitySensorSettings.getAlarmHour());
        Constants.currentUserActivitySensorSettings.setAlarmMinute(mActivitySensorSettings.getAlarmMinute());
        // A null or empty MAC address is stored as "", so this method never stores null there.
        if(mActivitySensorSettings.getMacAddress()!=null && mActivitySensorSettings.getMacAddress().length()>0)
            Constants.currentUserActivitySensorSettings.setMacAddress(mActivitySensorSettings.getMacAddress());
        else
            Constants.currentUserActivitySensorSettings.setMacAddress("");
        Constants.currentUserActivitySensorSettings.setOver100PctGoal(mActivitySensorSettings.getOver100PctGoal());
        Constants.currentUserActivitySensorSettings.setCalorieBurnedPerStep(mActivitySensorSettings.getCalorieBurnedPerStep());
        Constants.currentUserActivitySensorSettings.setBMR(mActivitySensorSettings.getBMR());
        Constants.currentUserActivitySensorSettings.setCalorieGoal(mActivitySensorSettings.getCalorieGoal());

        // Goal is given the same value as GoalSteps.
        Constants.currentUserActivitySensorSettings.setGoal(mActivitySensorSettings.getGoalSteps());

    }

    /**
     * Copies every field into the shared Constants.currentUserWeightSettings object. The argument
     * must not be null.
     */
    private void setWeightSettings(WeightSettings mUWeightSettings) {
        Constants.currentUserWeightSettings.setUserId(mUWeightSettings.getUserId());
        Constants.currentUserWeightSettings.setTargetWeightKG(mUWeightSettings.getTargetWeightKG());
        Constants.currentUserWeightSettings.setTargetWeightLB(mUWeightSettings.getTargetWeightLB());
        Constants.currentUserWeightSettings.setCreatedDate(mUWeightSettings.getCreatedDate());
        Constants.currentUserWeightSettings.setUpdatedDate(mUWeightSettings.getUpdatedDate());
        Constants.currentUserWeightSettings.setRevision(mUWeightSettings.getRevision());
        Constants.currentUserWeightSettings.setDeletedDate(mUWeightSettings.getDeletedDate());
        Constants.currentUserWeightSettings.setIsDeleted(mUWeightSettings.getIsDeleted());
        Constants.currentUserWeightSettings.setGlobalTime(mUWeightSettings.getGlobalTime());
        Constants.currentUserWeightSettings.setIsNewRecord(mUWeightSettings.getIsNewRecord());
        Constants.currentUserWeightSettings.setSource(mUWeightSettings.getSource());
        Constants.currentUserWeightSettings.setUpdatedSource(mUWeightSettings.getUpdatedSource());
    }
    /**
     * Copies the picture fields into the shared Constants.currentUserProfilePicture object. The
     * argument must not be null.
     */
    private void setUserProfilePictureData(UserProfilePicture mProfilePic) {

        Constants.currentUserProfilePicture.setUserId(mProfilePic.getUserId());
        Constants.currentUserProfilePicture.setImageBlob(mProfilePic.getImageBlob());
        Constants.currentUserProfilePicture.setImageData(mProfilePic.getImageData());
        Constants.currentUserProfilePicture.setDeleted(mProfilePic.isDeleted());
        Constants.currentUserProfilePicture.setDeletedDate(mProfilePic.getDeletedDate());
        Constants.currentUserProfilePicture.setCreatedDate(mProfilePic.getCreatedDate());
        Constants.currentUserProfilePicture.setUpdatedDate(mProfilePic.getUpdatedDate());
        Constants.currentUserProfilePicture.setGlobalTime(mProfilePic.getGlobalTime());
        Constants.currentUserProfilePicture.setSource(mProfilePic.getSource());
        Constants.currentUserProfilePicture.setUpdatedSource(mProfilePic.getUpdatedSource());
    }
    /**
     * Copies every field into the shared Constants.currentUserWaterSettings object. The argument
     * must not be null.
     */
    private void setWaterSettings(WaterSettings mUserWaterSettings) {
        Constants.currentUserWaterSettings.setUserId(mUserWaterSettings.getUserId());
        Constants.currentUserWaterSettings.setTargetWater(mUserWaterSettings.getTargetWater());
        Constants.currentUserWaterSettings.setCreatedDate(mUserWaterSettings.getCreatedDate());
        Constants.currentUserWaterSettings.setUpdatedDate(mUserWaterSettings.getUpdatedDate());
        Constants.currentUserWaterSettings.setRevision(mUserWaterSettings.getRevision());
        Constants.currentUserWaterSettings.setDeletedDate(mUserWaterSettings.getDeletedDate());
        Constants.currentUserWaterSettings.setGlobalTime(mUserWaterSettings.getGlobalTime());
        Constants.currentUserWaterSettings.setIsNewRecord(mUserWaterSettings.getIsNewRecord());
        Constants.currentUserWaterSettings.setSource(mUserWaterSettings.getSource());
        Constants.currentUserWaterSettings.setUpdatedSource(mUserWaterSettings.getUpdatedSource());
    }
    /**
     * Reloads the glucose targets and display unit from GlucoseSettings into Constants and returns
     * them as a map. With no row for the user, the map carries the values Constants already held.
     */
    private Map<Object, Object> getGlucoseSettingsMap() {
        Map<Object, Object> glucoseSettings = null;
        String query = "UserId=" + Constants.USER_ID;
        Cursor cursor = DatabaseManager.getInstance().openDatabase().query("GlucoseSettings", null,
                query, null, null, null, null);
        if (cursor.getCount() != 0 && cursor.moveToFirst()) {

            while (!cursor.isAfterLast()) {
                Constants.DisplayUnit = cursor.getString(cursor.getColumnIndex("DisplayUnit"));
                Constants.TargetStartValue_mmol = cursor.getFloat(cursor.getColumnIndex("TargetStartValue_mmol"));
                Constants.TargetEndValue_mmol = cursor.getFloat(cursor.getColumnIndex("TargetEndValue_mmol"));
                Constants.TargetStartValue_mgdl = cursor.getFloat(cursor.getColumnIndex("TargetStartValue_mgdl"));
                Constants.TargetEndValue_mgdl  = cursor.getFloat(cursor.getColumnIndex("TargetEndValue_mgdl"));
                // GLOBAL_TIME is shared state; this overwrites it with the glucose row's
                // GlobalTime.
                Constants.GLOBAL_TIME=cursor.getString(cursor.getColumnIndex("GlobalTime"));

                break;
            }
        }

        cursor.close();
        DatabaseManager.getInstance().closeDatabase();


        glucoseSettings = new HashMap<>();

        glucoseSettings.put("DisplayUnit", Constants.DisplayUnit);
        glucoseSettings.put("TargetStartValue_mmol", Constants.TargetStartValue_mmol);
        glucoseSettings.put("TargetEndValue_mmol", Constants.TargetEndValue_mmol);
        glucoseSettings.put("TargetStartValue_mgdl", Constants.TargetStartValue_mgdl);
        glucoseSettings.put("TargetEndValue_mgdl", Constants.TargetEndValue_mgdl);
        glucoseSettings.put("GLOBAL_TIME", Constants.GLOBAL_TIME);

        return glucoseSettings;



    }

    /**
     * Same pattern as the glucose map. It uses the first ASSettings row, or the existing Constants
     * values when no row exists.
     */
    private Map<Object, Object> getASSettingsMap() {
        Map<Object, Object> asSettings = null;
        String query = "UserId=" + Constants.USER_ID;
        Cursor cursor = DatabaseManager.getInstance().openDatabase().query("ASSettings", null,
                query, null, null, null, null);
        if (cursor.getCount() != 0 && cursor.moveToFirst()) {

            while (!cursor.isAfterLast()) {
                Constants.GoalSteps = cursor.getInt(cursor.getColumnIndex("GoalSteps"));
                Constants.StrideWalkCm = cursor.getInt(cursor.getColumnIndex("StrideWalkCm"));
                Constants.StrideWalkFt = cursor.getInt(cursor.getColumnIndex("StrideWalkFt"));
                Constants.StrideWalkInch = cursor.getInt(cursor.getColumnIndex("StrideWalkInch"));
                Constants.StrideRunCm = cursor.getInt(cursor.getColumnIndex("StrideRunCm"));
                Constants.StrideRunFt = cursor.getInt(cursor.getColumnIndex("StrideRunFt"));
                Constants.StrideRunInch = cursor.getInt(cursor.getColumnIndex("StrideRunInch"));
                break;
            }
        }

        cursor.close();
        DatabaseManager.getInstance().closeDatabase();

        asSettings = new HashMap<>();

        asSettings.put("GoalSteps", Constants.GoalSteps);
        asSettings.put("StrideWalkCm", Constants.StrideWalkCm);
        asSettings.put("StrideWalkFt", Constants.StrideWalkFt);
        asSettings.put("StrideWalkInch", Constants.StrideWalkInch);
        asSettings.put("StrideRunCm", Constants.StrideRunCm);
        asSettings.put("StrideRunFt", Constants.StrideRunFt);
        asSettings.put("StrideRunInch", Constants.StrideRunInch);


        return asSettings;



    }

    /**
     * Same pattern. Only TargetWater is read and sent.
     */
    private Map<Object, Object> getWaterSettingsMap() {

        Map<Object, Object> waterSettings = null;
        String query = "UserId=" + Constants.USER_ID;
        Cursor cursor = DatabaseManager.getInstance().openDatabase().query("WaterSettings", null,
                query, null, null, null, null);
        if (cursor.getCount() != 0 && cursor.moveToFirst()) {

            while (!cursor.isAfterLast()) {
                Constants.TargetWater= cursor.getFloat(cursor.getColumnIndex("TargetWater"));

                break;
            }
        }

        cursor.close();
        DatabaseManager.getInstance().closeDatabase();


        waterSettings = new HashMap<>();

        waterSettings.put("TargetWater", Constants.TargetWater);

        return waterSettings;



    }

    /**
     * Same pattern. The columns read are TargetWeightKg and TargetWeightLb.
     */
    private Map<Object, Object> getWeightSettingsMap() {
        Map<Object, Object> weightSettings = null;
        String query = "UserId=" + Constants.USER_ID;
        Cursor cursor = DatabaseManager.getInstance().openDatabase().query("WeightSettings", null,
                query, null, null, null, null);
        if (cursor.getCount() != 0 && cursor.moveToFirst()) {

            while (!cursor.isAfterLast()) {
                  Constants.TargetWeightKG = cursor.getFloat(cursor.getColumnIndex("TargetWeightKg"));
                  Constants.TargetWeightLB = cursor.getFloat(cursor.getColumnIndex("TargetWeightLb"));

                break;
            }
        }

        cursor.close();
        DatabaseManager.getInstance().closeDatabase();


        weightSettings = new HashMap<>();

        weightSettings.put("TargetWeightKg", Constants.TargetWeightKG);
        weightSettings.put("TargetWeightLb", Constants.TargetWeightLB);

        return weightSettings;



    }

    /**
     * Same pattern. Both the blob and the string form of the picture are sent as read, including
     * null when the columns hold null.
     */
    private Map<Object, Object> getUserProfilePictureMap() {

        Map<Object, Object> userProfilePicture = null;
        String query = "UserId=" + Constants.USER_ID;
        Cursor cursor = DatabaseManager.getInstance().openDatabase().query("UserProfilePicture", null,
                query, null, null, null, null);
        if (cursor.getCount() != 0 && cursor.moveToFirst()) {

            while (!cursor.isAfterLast()) {
                Constants.ImageBlob = cursor.getBlob(cursor.getColumnIndex("ImageBlob"));
                Constants.ImageData  = cursor.getString(cursor.getColumnIndex("ImageData"));


                break;
            }
        }

        cursor.close();
        DatabaseManager.getInstance().closeDatabase();


        userProfilePicture = new HashMap<>();

        userProfilePicture.put("ImageBlob", Constants.ImageBlob);
        userProfilePicture.put("ImageData", Constants.ImageData);
        return userProfilePicture;



    }
    /**
     * Reloads date, time and metric formats, language and first day of week from Settings into
     * Constants. It returns them as a map in the same way as the other helpers.
     */
    private Map<Object, Object> getSystemSettingsMap() {
        Map<Object, Object> systemSettings = null;
        String query = "UserId=" + Constants.USER_ID;
        Cursor cursor = DatabaseManager.getInstance().openDatabase().query("Settings", null,
                query, null, null, null, null);
        if (cursor.getCount() != 0 && cursor.moveToFirst()) {

            while (!cursor.isAfterLast()) {
                Constants.DATE_FORMAT = cursor.getString(cursor.getColumnIndex("DateFormat"));
                Constants.TIME_FORMAT =  cursor.
                        getString(cursor.getColumnIndex("TimeFormat"));
                Constants.METRIC_FORMAT = cursor.getString(cursor.getColumnIndex("MetricFormat"));
                Constants.LANGUAGE = cursor.getString(cursor.getColumnIndex("Language"));

                Constants.FIRST_DAY_OF_WEEK = cursor.getInt(cursor.getColumnIndex("FirstDayOfWeek"));
                break;
            }
        }

        cursor.close();
        DatabaseManager.getInstance().closeDatabase();


        systemSettings = new HashMap<>();

        systemSettings.put("TimeFormat", Constants.TIME_FORMAT);
        systemSettings.put("DateFormat",  Constants.DATE_FORMAT);
        systemSettings.put("MetricFormat",  Constants.METRIC_FORMAT);
        systemSettings.put("Language", Constants.LANGUAGE);
            systemSettings.put("FirstDayOfWeek", Constants.FIRST_DAY_OF_WEEK);
        return systemSettings;



    }
    /**
     * Asks whether to continue when another user already exists. The dialog cannot be cancelled,
     * so one of the two buttons always sets flag.
     */
    private void userExistDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(com.obbetia.connect.healthmanager.core.R.string.Alert_Header);
        builder.setMessage(com.obbetia.connect.healthmanager.core.R.string.Registration_AnotherUserAlreadyExists);
        builder.setCancelable(false);
        builder.setPositiveButton(com.obbetia.connect.healthmanager.core.R.string.btn_Yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
                flag = true;
                // The thread pool executor lets this task run alongside other AsyncTasks instead
                // of waiting in the serial queue.
                new UserOperationTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, true);
            }
        });
        builder.setNegativeButton(com.obbetia.connect.healthmanager.core.R.string.btn_No, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // No starts no task; it only records the choice in flag.
                flag = false;
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

}
