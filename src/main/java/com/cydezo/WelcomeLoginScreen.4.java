package com.cydezo;
import android.content.ContentValues;
import android.util.Log;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import com.obbetia.connect.healthmanager.core.json.AccessToken;
import com.obbetia.connect.healthmanager.core.json.PostCreateNewUserDetails;
import com.obbetia.connect.healthmanager.core.json.Settings;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.core.webservices.ExpireAccessTokenService;
import com.obbetia.connect.healthmanager.core.webservices.GetAccessTokenService;
import com.obbetia.connect.healthmanager.core.webservices.GetDeviceIdService;
import com.obbetia.connect.healthmanager.core.webservices.PostCreateNewUserService;
import com.obbetia.connect.healthmanager.data.datahelper.UserDataHelper;
import com.google.gson.Gson;
import com.gardedex.connect.HealthForYou.logger.Logger;
import com.gardedex.connect.HealthForYou.logger.LoggerFactory;
import com.gardedex.connect.HealthForYou.logger.dbmanager.DatabaseManager;
import com.cydezo.util.HFYSecurePreferences;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

public class WelcomeLoginScreen extends AppCompatActivity implements View.OnClickListener, View.OnFocusChangeListener
{
    private static final String TAG;
    public static WelcomeLoginScreen instance;
    private final Logger log = LoggerFactory.getLogger(WelcomeLoginScreen.class);

    private String userEmail = "";
    private String userPassword = "";

    private HFYSecurePreferences securePreferences = null;

    private String currentAccessToken;

    private PostCreateNewUserDetails newUserDetails;

    private String webResponse;


    /**
     * Builds one DeviceClassDurationSettings row from the entry at index in the response list.
     * Throws if index is outside that list or the list is null.
     */
    private ContentValues getUpdatedDevicesettingsCV(int index)
    {
        ContentValues newValues;

        newValues = new ContentValues();

        newValues.put("UserId", Constants.USER_ID);
        newValues.put("DeviceClassId", newUserDetails.getDeviceClassDurationSetting().get(index).getDeviceClassId());
        newValues.put("Duration", newUserDetails.getDeviceClassDurationSetting().get(index).getDuration());
        newValues.put("StartTime", newUserDetails.getDeviceClassDurationSetting().get(index).getStartTime());
        newValues.put("EndTime", newUserDetails.getDeviceClassDurationSetting().get(index).getEndTime());
        newValues.put("CreatedDate", newUserDetails.getDeviceClassDurationSetting().get(index).getCreatedDate());
        newValues.put("UpdatedDate", newUserDetails.getDeviceClassDurationSetting().get(index).getUpdatedDate());
        // Revision is the response's top-level revision, not a per-entry value.
        newValues.put("Revision", newUserDetails.getRevision());
        newValues.put("DeletedDate", newUserDetails.getDeviceClassDurationSetting().get(index).getDeletedDate());
        newValues.put("GlobalTime", newUserDetails.getDeviceClassDurationSetting().get(index).getGlobalTime());
        newValues.put("Source", newUserDetails.getDeviceClassDurationSetting().get(index).getSource());

        return newValues;
    }

    /**
     * Exchanges the stored token for a fresh one, requests the device id with it, then expires
     * that token. Returns "" when the user status is not "Valid" or when any step throws, so
     * callers must treat an empty result as failure.
     */
    private String getDeviceIdForDevice(String deviceName,String bluetoothDeviceId,String deviceFrendlyName)
    {
        String response;

        try
        {
            String accessToken = securePreferences.getString("AccessToken_" + Constants.USER_ID);
            currentAccessToken = accessToken;
           response =  GetAccessTokenService.callWebErvice(com.cydezo.util.Utilities.getAccessTokenJsonData(true,currentAccessToken,deviceName));

            Log.i(TAG,"Get Access Token Response received");

            AccessToken responseJson = new Gson().fromJson(response, AccessToken.class);

            if (responseJson.getUserStatus().equals("Valid"))
            {
                // Writes the preference only when the server handed out a different token. An
                // unchanged token causes no write.
                if (!currentAccessToken.equals(responseJson.getAccessToken()))
                {
                    securePreferences.putString("AccessToken_" + Constants.USER_ID, responseJson.getAccessToken());
                    currentAccessToken = responseJson.getAccessToken();
                }

                securePreferences.putInt("SyncIntervalTime_" + Constants.USER_ID, responseJson.getSyncIntervalTime());

               // Must run after the token refresh above, because it sends currentAccessToken and
               // that may just have been replaced.
               String deviceId = GetDeviceIdService.getDeviceIdForDevice(deviceName,bluetoothDeviceId,deviceFrendlyName,currentAccessToken);
               // The expire request carries the same token used for the device id call. The expire
               // response is only logged, so the device id is returned whatever it says.
               response = ExpireAccessTokenService.callWebErvice(com.cydezo.util.Utilities.getAccessTokenJsonData(false,currentAccessToken,deviceName));
                Log.i(TAG,"Expired Access Token Response : " + response);
                return deviceId;
            }
        }
        catch (Exception exception)
        {
            Log.e(TAG, "getDeviceIdForDevice()", exception);
            log.error("getDeviceIdForDevice() - ", exception);
        }

        return "";
    }

    /**
     * The local row is only checked for existence. All values come from the server response in
     * newUserDetails. With no local row, this returns an empty ContentValues.
     */
    private ContentValues getUpdatedGlucoseSettingsCV()
    {
        Cursor c = DatabaseManager.getInstance().openDatabase()
                .rawQuery("Select * From GlucoseSettings where UserId=" + Constants.USER_ID, null);
        ContentValues newValues = new ContentValues();

        if (c.getCount() != 0 && c.moveToFirst())
        {
            newValues.put("UserId", Constants.USER_ID);
            newValues.put("DisplayUnit", newUserDetails.getGlucoseSettings().getDisplayUnit());
            newValues.put("TargetStartValue_mmol", newUserDetails.getGlucoseSettings().getTargetStartValue_mmol());
            newValues.put("TargetEndValue_mmol", newUserDetails.getGlucoseSettings().getTargetEndValue_mmol());
            newValues.put("TargetStartValue_mgdl", newUserDetails.getGlucoseSettings().getTargetStartValue_mgdl());
            newValues.put("TargetEndValue_mgdl", newUserDetails.getGlucoseSettings().getTargetEndValue_mgdl());
            newValues.put("Revision", newUserDetails.getGlucoseSettings().getRevision());
            newValues.put("IsDeleted", newUserDetails.getGlucoseSettings().getIsDeleted());
            // Always flagged as a new record here, unlike the system settings, which take
            // IsNewRecord from the response.
            newValues.put("IsNewRecord", true);
            newValues.put("GlobalTime", newUserDetails.getGlucoseSettings().getGlobalTime());
            newValues.put("Source", newUserDetails.getGlucoseSettings().getSource());
        }

        c.close();
        DatabaseManager.getInstance().closeDatabase();

        return newValues;
    }

    /**
     * Same existence check as the glucose settings. Besides building the row, this sets
     * Constants.LANGUAGE as a side effect, and only when a local Settings row exists.
     */
    private ContentValues getUpdatedSystemSettingsCV()
    {
        Cursor c = DatabaseManager.getInstance().openDatabase()
                .rawQuery("Select * From Settings where UserId=" + Constants.USER_ID, null);
        ContentValues newValues = new ContentValues();

        if (c.getCount() != 0 && c.moveToFirst())
        {
            newValues.put("UserId", Constants.USER_ID);
            newValues.put("DateFormat", newUserDetails.getSettings().getDateFormat());
            newValues.put("TimeFormat", newUserDetails.getSettings().getTimeFormat());
            newValues.put("MetricFormat", newUserDetails.getSettings().getMetricFormat());
            newValues.put("Language", newUserDetails.getSettings().getLanguage());
            newValues.put("Version", newUserDetails.getSettings().getVersion());
            // The first day of the week comes from Constants, not from the server response.
            newValues.put("FirstDayOfWeek", Constants.FIRST_DAY_OF_WEEK);
            newValues.put("GlobalTime", newUserDetails.getSettings().getGlobalTime());
            newValues.put("CreatedDate", newUserDetails.getSettings().getCreatedDate());
            newValues.put("UpdatedDate", newUserDetails.getSettings().getUpdatedDate());
            newValues.put("Revision", newUserDetails.getSettings().getRevision());
            newValues.put("DeletedDate", newUserDetails.getSettings().getDeletedDate());
            newValues.put("IsDeleted", newUserDetails.getSettings().getIsDeleted());
            newValues.put("IsNewRecord", newUserDetails.getSettings().getIsNewRecord());
            newValues.put("Source", newUserDetails.getSettings().getSource());
            Constants.LANGUAGE = newUserDetails.getSettings().getLanguage();
        }

        c.close();
        DatabaseManager.getInstance().closeDatabase();

        return newValues;
    }

    // Creates a sync history entry for every synchronized table
    private void insert_SyncRecordHistory()
    {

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
     * Opens and closes the database for each insert, so each of the 24 tables listed above costs
     * one open/close pair.
     */
    private void syncHistoryTableName(String tableName)
    {
        SQLiteDatabase dbWriter = DatabaseManager.getInstance().openDatabase();

        ContentValues values = new ContentValues();
        values.put("TableName", tableName);
        // A LastsyncHistoryID of 0 marks the table as never synchronized for this user.
        values.put("LastsyncHistoryID", 0);
        values.put("UserId", Constants.USER_ID);

        dbWriter.insert("SyncRecordHistory", null, values);


        DatabaseManager.getInstance().closeDatabase();
    }

    /**
     * Default sync preferences for a newly set up user: auto-sync on, interval 30, Wi-Fi and
     * mobile data allowed, roaming off.
     */
    private void insertUserSyncSettings()
    {
        SQLiteDatabase dbWriter = DatabaseManager.getInstance().openDatabase();
        ContentValues values = new ContentValues();

        values.put("UserId", Constants.USER_ID);
        values.put("IsAutoSync", true);
        values.put("SyncTimeInterval", 30);
        values.put("IsDeleted", 0);
        values.put("Wireless", true);
        values.put("MobileDataConnection", true);
        values.put("Roaming", false);

        dbWriter.insert("UserSyncSettings", null, values);

        DatabaseManager.getInstance().closeDatabase();
    }


    /**
     * Fills Constants from the local User row before building the request, because
     * createUserInfoMap reads DOB, height and gender from Constants.
     */
    private String callExistingUserWebService() throws IOException{
        SQLiteDatabase dbReader = DatabaseManager.getInstance().openDatabase();
        Cursor c = dbReader.query("User", null,
                "UserId=" + Constants.USER_ID, null, null, null, null);

        // When the user has no row, the Constants fields keep whatever values they already held,
        // and those are posted.
        if (c.getCount() != 0) {
            if (c.moveToFirst() && !c.isAfterLast()) {
                long dobDB = c.getLong(c.getColumnIndex("DOB"));

                java.util.Date date = new java.util.Date(dobDB);
                Calendar cal = Calendar.getInstance();
                cal.setTime(date);
                cal.set(Calendar.HOUR, 0);
                cal.set(Calendar.MINUTE, 0);
                cal.set(Calendar.SECOND, 0);
                cal.set(Calendar.MILLISECOND, 0);
                java.util.Date date1 = new java.util.Date(cal.getTimeInMillis());
                // This pattern and default locale must match the parser in createUserInfoMap,
                // which reads Constants.DOB back with the same pattern before falling back.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.getDefault());
                String output = sdf.format(date1);

                Constants.DOB = output;
                Constants.HeightCM = c.getInt(c.getColumnIndex("HeightCM"));
                Constants.HeightInch = c.getInt(c.getColumnIndex("HeightInch"));
                Constants.HeightFeet = c.getInt(c.getColumnIndex("HeightFeet"));
                Constants.Gender = c.getInt(c.getColumnIndex("Gender"));
            }
        }

        c.close();
        DatabaseManager.getInstance().closeDatabase();

        PostCreateNewUserService postCreateNewUserService = new PostCreateNewUserService();
        webResponse = postCreateNewUserService.callWebErvice("https://sync.example/BHMCWebAPI/User/PostCreateNewUser/", createUserInfoMap());
        return webResponse;
    }


    /**
     * Copies the server's display preferences into the shared Constants fields.
     */
    private void setUserSettings(Settings model)
    {
        Constants.LANGUAGE = model.getLanguage();
        Constants.METRIC_FORMAT = model.getMetricFormat();
        Constants.DATE_FORMAT = model.getDateFormat();
        Constants.TIME_FORMAT = model.getTimeFormat();
    }

    /**
     * Builds the token request body by string concatenation. The false branch adds
     * CurrentAccessToken, which names the token to be expired. The true branch yields e.g.
     * {"UserName":"u@x","Password":"p","FinalIdentifier":"d","LoginPlatform":"Android"}.
     */
    private String getAccessTokenJsonData(boolean isForGetAccessToken,String deviceName)
    {
        String jsonData = "";

        if (isForGetAccessToken)
        {
            jsonData += "{\"UserName\":" + "\"" + Constants.EMAIL_ID + "\",";
            jsonData += "\"Password\":" + "\"" + Constants.encryptedPassword + "\",";
            jsonData += "\"FinalIdentifier\":" + "\"" + deviceName + "\",";
            jsonData += "\"LoginPlatform\":" + "\"" + "Android" + "\"";
        }
        else
        {
            jsonData += "{\"UserName\":" + "\"" + Constants.EMAIL_ID + "\",";
            jsonData += "\"Password\":" + "\"" + Constants.encryptedPassword + "\",";
            jsonData += "\"FinalIdentifier\":" + "\"" + deviceName + "\",";
            jsonData += "\"LoginPlatform\":" + "\"" + "Android" + "\",";
            jsonData += "\"CurrentAccessToken\":" + "\"" + currentAccessToken + "\"";
        }

        jsonData += "}";

        return jsonData;
    }


    /**
     * Collects the user, settings and consent fields posted to create the cloud user. Several
     * entries are read from Constants that earlier database reads have filled.
     */
    private Map<Object, Object> createUserInfoMap()
    {
        Map<Object, Object> returnmap = new HashMap<>();


        returnmap.put("Email",userEmail);
        returnmap.put("Password",userPassword);
        returnmap.put("FirstName",Constants.FIRST_NAME);
        returnmap.put("LastName",Constants.LAST_NAME);
        returnmap.put("Gender",Constants.Gender);
        returnmap.put("UserLevel","Advanced");
        //DOB conversion
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.getDefault());
        // Starts as the current time. If both parse attempts below fail, including when
        // Constants.DOB is null, the current date and time are sent as the DOB.
        java.util.Date date = new java.util.Date();
        try{
            date = sdf.parse(Constants.DOB);
        }catch (Exception e){
            log.error(TAG + " createUserInfoMap -error:",e);
            try{
                // Fallback for DOB strings that don't match the full pattern. Only the part before
                // the first "T" or space is kept and read as a plain date, so "1990-05-17 08:30"
                // becomes "1990-05-17", then midnight in the default time zone.
                if(Constants.DOB != null && (Constants.DOB.contains("T") || Constants.DOB.contains(" "))){
                    String dateSplitString = Constants.DOB.contains("T") ? "T" :" ";
                    SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                    date = sdf2.parse(Constants.DOB.split(dateSplitString)[0]);
                }
            }
            catch (Exception e1)
            {
                log.error(TAG + " createUserInfoMap -error:", e1);
            }

        }
        String formattedDoB = sdf.format(date);
        returnmap.put("DOB",formattedDoB);

        returnmap.put("HeightCm",Constants.HeightCM);
        returnmap.put("HeightFeet",Constants.HeightFeet);
        returnmap.put("HeightInch",Constants.HeightInch);

        returnmap.put("Source",Constants.APP_TYPE_AND_VERSION);
        returnmap.put("IsCreateFromIPhone",true);
        returnmap.put("IsAlreadyCloudUser",true);

        returnmap.put("KeyIdentifier",null);

        returnmap.put("GlucoseSettings",getGlucoseSettingsMap());
        returnmap.put("ActivitySensorSettings",getASSettingsMap());
        returnmap.put("DeviceClassDurationSetting",null);

        returnmap.put("PersonalisedNewsletter",Constants.isPersonalisedNewsletter);
        returnmap.put("InformationNewsLetter",Constants.isInformationNewsLetter);

        //Culture:
        returnmap.put("culture",Constants.LANGUAGE);

        returnmap.put("WeightSettings", getWeightSettingsMap());
        returnmap.put("WaterSettings", getWaterSettingsMap());
        returnmap.put("UserProfilePicture", getUserProfilePictureMap());


        // Consent Management
        returnmap.put("IsGDPRAccepted", 1);
        java.util.Date gdprAcceptedDate = new java.util.Date();
        SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.getDefault());
        // The newsletter global times are formatted in UTC. DOB uses the device's default time
        // zone.
        sdf2.setTimeZone(TimeZone.getTimeZone("UTC"));

        returnmap.put("GDPRAcceptedDateTime", UserDataHelper.getGDPRUTCFormatValue(gdprAcceptedDate));
        returnmap.put("GDPRAcceptedPlatform", Constants.GDPR_ACCEPTED_PLATFORM);

        returnmap.put("PersonalisedNewsletterGlobalTime", sdf2.format(gdprAcceptedDate));
        returnmap.put("InformationNewsLetterGlobalTime", sdf2.format(gdprAcceptedDate));

        //pass current app version and source platform
        returnmap.put("VersionNumber", Constants.APP_VERSION_Nr);
        returnmap.put("SourcePlatform", "Android");

        return returnmap;
    }

    private Map<Object, Object> getGlucoseSettingsMap()
    {
        Map<Object, Object> glucoseSettingmap = new HashMap<>();
        SQLiteDatabase dbReader = DatabaseManager.getInstance().openDatabase();
        // Loads the stored glucose targets into Constants and then sends the Constants values.
        // With no row for the user, the previous Constants values, or their defaults, are sent
        // instead.
        Cursor glucoseSettings = dbReader.query("GlucoseSettings", null,
                "UserId=" + Constants.USER_ID, null, null, null, null);

        if (glucoseSettings.getCount() != 0)
        {
            if (glucoseSettings.moveToFirst() && !glucoseSettings.isAfterLast())
            {
                Constants.DisplayUnit = glucoseSettings.getString(glucoseSettings.getColumnIndex("DisplayUnit"));
                Constants.TargetStartValue_mmol = glucoseSettings.getFloat(glucoseSettings.getColumnIndex("TargetStartValue_mmol"));
                Constants.TargetEndValue_mmol = glucoseSettings.getFloat(glucoseSettings.getColumnIndex("TargetEndValue_mmol"));
                Constants.TargetStartValue_mgdl = glucoseSettings.getFloat(glucoseSettings.getColumnIndex("TargetStartValue_mgdl"));
                Constants.TargetEndValue_mgdl = glucoseSettings.getFloat(glucoseSettings.getColumnIndex("TargetEndValue_mgdl"));
                Constants.GLOBAL_TIME = glucoseSettings.getString(glucoseSettings.getColumnIndex("GlobalTime"));
            }
        }
        glucoseSettings.close();
        DatabaseManager.getInstance().closeDatabase();

        glucoseSettingmap.put("DisplayUnit", Constants.DisplayUnit);
        glucoseSettingmap.put("TargetStartValue_mmol", Constants.TargetStartValue_mmol);
        glucoseSettingmap.put("TargetEndValue_mmol", Constants.TargetEndValue_mmol);
        glucoseSettingmap.put("TargetStartValue_mgdl", Constants.TargetStartValue_mgdl);
        glucoseSettingmap.put("TargetEndValue_mgdl", Constants.TargetEndValue_mgdl);
        glucoseSettingmap.put("GLOBAL_TIME", Constants.GLOBAL_TIME);
        return glucoseSettingmap;
    }

    private Map<Object, Object> getASSettingsMap()
    {
        Map<Object, Object> aSSettingsMap = new HashMap<>();

        SQLiteDatabase dbReader = DatabaseManager.getInstance().openDatabase();
        // Same pattern as the glucose settings: a matching row overwrites the Constants stride and
        // step fields, and the map is always built from Constants.
        Cursor c = dbReader.query("ASSettings", null,
                "UserId=" + Constants.USER_ID, null, null, null, null);

        if (c.getCount() != 0)
        {
            if (c.moveToFirst() && !c.isAfterLast())
            {
                Constants.GoalSteps = c.getInt(c.getColumnIndex("GoalSteps"));
                Constants.StrideWalkCm =c.getInt(c.getColumnIndex("StrideWalkCm"));
                Constants.StrideWalkFt =c.getInt(c.getColumnIndex("StrideWalkFt"));
                Constants.StrideWalkInch =c.getInt(c.getColumnIndex("StrideWalkInch"));
                Constants.StrideRunCm =c.getInt(c.getColumnIndex("StrideRunCm"));
                Constants.StrideRunFt =c.getInt(c.getColumnIndex("StrideRunFt"));
                Constants.StrideRunInch =c.getInt(c.getColumnIndex("StrideRunInch"));
            }
        }

        c.close();
        DatabaseManager.getInstance().closeDatabase();

        aSSettingsMap.put("GoalSteps", Constants.GoalSteps);
        aSSettingsMap.put("StrideWalkCm", Constants.StrideWalkCm);
        aSSettingsMap.put("StrideWalkFt", Constants.StrideWalkFt);
        aSSettingsMap.put("StrideWalkInch", Constants.StrideWalkInch);
        aSSettingsMap.put("StrideRunCm", Constants.StrideRunCm);
        aSSettingsMap.put("StrideRunFt", Constants.StrideRunFt);
        aSSettingsMap.put("StrideRunInch", Constants.StrideRunInch);

        return aSSettingsMap;
    }

    private Map<Object, Object> getWaterSettingsMap()
    {
        Map<Object, Object> waterSettingsMap = new HashMap<>();

        SQLiteDatabase dbReader = DatabaseManager.getInstance().openDatabase();
        // With no WaterSettings row, the map carries the current Constants.TargetWater unchanged.
        Cursor c = dbReader.query("WaterSettings", null,
                "UserId=" + Constants.USER_ID, null, null, null, null);

        if (c.getCount() != 0)
        {
            if (c.moveToFirst() && !c.isAfterLast())
            {
                Constants.TargetWater = c.getFloat(c.getColumnIndex("TargetWater"));
            }
        }

        c.close();
        DatabaseManager.getInstance().closeDatabase();

        waterSettingsMap.put("TargetWater", Constants.TargetWater);
        return waterSettingsMap;
    }

}
