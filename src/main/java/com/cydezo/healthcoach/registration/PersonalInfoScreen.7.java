package com.cydezo.healthcoach.registration;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import com.obbetia.connect.healthmanager.core.controls.OnDateCancelListener;
import com.obbetia.connect.healthmanager.core.controls.OnDateSetListener;
import com.obbetia.connect.healthmanager.core.json.ActivitySensorSettings;
import com.obbetia.connect.healthmanager.core.json.DeviceClassDurationSetting;
import com.obbetia.connect.healthmanager.core.json.PostCreateNewUserDetails;
import com.obbetia.connect.healthmanager.core.json.UserProfilePicture;
import com.obbetia.connect.healthmanager.core.json.WaterSettings;
import com.obbetia.connect.healthmanager.core.json.WeightSettings;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.core.util.Utilities;
import com.obbetia.connect.healthmanager.core.webservices.ExpireAccessTokenService;
import com.obbetia.connect.healthmanager.core.webservices.PostCreateNewUserService;
import com.obbetia.connect.healthmanager.data.datahelper.CommonDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.SettingsDataHelper;
import com.google.gson.Gson;
import com.gardedex.connect.HealthForYou.logger.Logger;
import com.gardedex.connect.HealthForYou.logger.LoggerFactory;
import com.gardedex.connect.HealthForYou.logger.dbmanager.DatabaseManager;
import com.dalnenor.bleapi.BleUtilities;
import com.cydezo.TabbedActivity;
import com.cydezo.WelcomeScreenNew;
import com.cydezo.healthcoach.application.ApplicationMgmt;
import com.cydezo.healthcoach.overview.ConfirmationActivity;
import com.cydezo.healthcoach.settings.Synchronization;
import com.cydezo.util.BaseActivity;
import com.cydezo.util.BaseFragmentActivity;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import net.sqlcipher.database.SQLiteDatabase;

import org.json.JSONObject;

/**
 * This screen shows the personal details for a user
 */

public class PersonalInfoScreen extends BaseActivity implements View.OnClickListener, OnDateSetListener, OnDateCancelListener, View.OnFocusChangeListener
{

    private static final String TAG;
    private final Logger log = LoggerFactory.getLogger(PersonalInfoScreen.class);

    private Calendar dobCalendar;
    private EditText etBirthDate;
    private EditText etHeight;
    private Intent allInfo;

    private CommonDataHelper commonDataHelper = null;
    private SettingsDataHelper settingsDataHelper = null;

    private String webResponse;


    private PostCreateNewUserDetails newUserDetails;
    private SharedPreferences sharedPreferences;

    private EditText etFirstName = null;
    private EditText etSurName = null;
    private boolean isProfileTrue = false;
    String imgeinbase64 = null;


    @Override
    protected void onSaveInstanceState(Bundle outState) {

        // The IsProfile flag is saved so it survives activity recreation. onRestoreInstanceState
        // reads it back only if the key exists.
        outState.putBoolean("IsProfile",isProfileTrue);
        super.onSaveInstanceState(outState);

    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        if(savedInstanceState != null && savedInstanceState.containsKey("IsProfile"))
            isProfileTrue = savedInstanceState.getBoolean("IsProfile");
        super.onRestoreInstanceState(savedInstanceState);

    }

    @Override
    protected void onResume() {
        super.onResume();

        // The helpers are created lazily on resume. updateGuestUserDatabase uses
        // settingsDataHelper and commonDataHelper, so it relies on onResume having run first.
        if (commonDataHelper == null)
            commonDataHelper = new CommonDataHelper(this);

        if (settingsDataHelper == null)
            settingsDataHelper = new SettingsDataHelper(this);

    }


    public void nextScreen() {

        // Registered users go through synchronization. Guests skip it and go straight to the tabs.
        if (!Constants.IS_GUEST) {
            new startSynchronization().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            ApplicationMgmt.closeProfilePhotoActivity();
            WelcomeScreenNew.instance.finish();
            Intent i = new Intent(getApplicationContext(), TabbedActivity.class);
            ApplicationMgmt.closeWelcomeScreenNew();
            TabbedActivity.isFromOtherActivity = true;
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
            // finishAffinity removes the remaining registration activities, so Back cannot return
            // to them.
            finishAffinity();

        }
    }



    private void callLogoutApi()
    {
            // Only the token obtained in uploadImageSync is expired. It stays empty when no token
            // could be fetched.
            if (!TextUtils.isEmpty(currentAccessTokenForNewUserDetailsFromRegisterAPIResponse)) {
                if (haveInternet())
                {
                    try {
                        String logoutjsonResponse = ExpireAccessTokenService.callWebErvice(com.cydezo.util.Utilities.getAccessTokenJsonData(false,currentAccessTokenForNewUserDetailsFromRegisterAPIResponse));
                        BleUtilities.writeDetailLogs(PersonalInfoScreen.this, TAG, " Expired Access Token Response:" + logoutjsonResponse, 1, true);
                    } catch (Exception e) {
                        log.error(TAG +" callLogoutApi - ExpireAccessTokenService - error:" + Log.getStackTraceString(e));
                    }
                } else {
                    log.info(TAG +" callLogoutApi - ExpireAccessTokenService: Internet is disable");
                }

            } else {
                log.info(TAG +" callLogoutApi - currentAccessTokenForNewUserDetailsFromRegisterAPIResponse is null or empty");
            }

    }
    private void logOutUser() {
        SQLiteDatabase writableDb = null;
        try {
            writableDb = DatabaseManager.getInstance().openDatabase();

            ContentValues contentValues = new ContentValues();
            contentValues.put("IsLastActive", false);
            long rowsUpdated = writableDb.update("User", contentValues, "UserId=" + Constants.USER_ID, null);
            log.info(TAG +" updateActiveUser make current user as User IsLast Active:" + rowsUpdated + ", for UserId=" + Constants.USER_ID);

        } catch (Exception e) {
            log.error(TAG +" updateActiveUser isLastActive - error:" + e.getMessage(), e);
        } finally {
            // closeDatabase is called only when openDatabase returned an open handle, keeping the
            // DatabaseManager open and close calls paired.
            if (writableDb != null && writableDb.isOpen()) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }

        try {
            if (sharedPreferences == null)
                sharedPreferences = this.getSharedPreferences("ConnectionPreferences", Context.MODE_PRIVATE);
            // These keys embed Constants.USER_ID, so they must be removed while it still holds
            // this user's id.
            sharedPreferences.edit().remove("needToShowCallTextPermissionForUser_" + Constants.USER_ID).apply();
            sharedPreferences.edit().remove("needToShowLocationPermissionForUser_" + Constants.USER_ID).apply();

        } catch (Exception e) {
            log.error(TAG +" updateActiveUser sharedPreferences - error:" + e.getMessage(), e);
        }

        BaseFragmentActivity.clearConstantForCurrentUser(Constants.activityContext);

    }

    private void updateGuestUserDatabase() {
        try {
            Gson gson = new Gson();
            SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
            String APP_TYPE_AND_DEVICE_ID = "";
            String Final_DeviceId = "";
            Constants.APP_DEVICE_ID = newUserDetails.getDeviceId();

            String[] ListOfEntitiesHavingSourceColumnForGuestUser = {"User",
                    "Settings",
                    "GlucoseSettings",
                    "ASSettings",
                    "DeviceClassDurationSettings",
                    "Measurements",
                    "ScaleMeasurements",
                    "GlucoseMeasurements",
                    "Medication",
                    "UserDevices",
                    "MeasurementMedicationRef",
                    "DeviceClientRelationship",
                    "ASMeasurementDetails",
                    "ASMeasurements",
                    "SleepMaster",
                    "WeightSettings",
                    "WaterSettings","WaterSettings",
                    "TemperatureMeasurements",
                    "WaterMeasurements",
                    "UserProfilePicture",
                    "ASDeviceSettings"
            };

            // Extract APP_TYPE and DEVICE_ID from User Table and replace with Current one.
            APP_TYPE_AND_DEVICE_ID = Constants.APP_TYPE_AND_VERSION + Constants.APP_DEVICE_ID;
            // Constants.APP_DEVICE_ID is set above before APP_TYPE_AND_DEVICE_ID is built, so the
            // replacement prefix uses the id returned by registration.
            Cursor c = db.query("User", new String[]{"Source"}, "UserId=" + Constants.USER_ID, null, null, null, null);

            if (c != null && c.getCount() > 0) {
                c.moveToFirst();
                // The first 11 characters of this user's Source are taken as the old prefix to
                // replace. A Source shorter than 11 characters throws here, and the outer catch
                // then skips every later update.
                Final_DeviceId = c.getString(0).substring(0, 11);
                for (int i = 0; i < ListOfEntitiesHavingSourceColumnForGuestUser.length; i++) {
                    // LIKE 'prefix%%' matches rows whose Source or UpdatedSource starts with the
                    // old prefix. replace() then swaps every occurrence of that prefix inside
                    // those columns.
                    db.execSQL("Update " + ListOfEntitiesHavingSourceColumnForGuestUser[i] + " Set Source = replace(Source, " + "'" + Final_DeviceId + "'" + ", " + "'" + APP_TYPE_AND_DEVICE_ID + "'" + "), UpdatedSource = replace(UpdatedSource, " + "'" + Final_DeviceId + "'" + ", " + "'" + APP_TYPE_AND_DEVICE_ID + "'" + ") where UserId = " + Constants.USER_ID + " And (Source like " + "'" + Final_DeviceId + "%%' OR UpdatedSource like " + "'" + Final_DeviceId + "%%')");
                }
                // DeviceClientDetails has no UserId filter, so every row starting with the old
                // prefix is rewritten, whichever user owns it.
                db.execSQL("Update DeviceClientDetails Set Source = replace(Source, " + "'" + Final_DeviceId + "'" + ", " + "'" + APP_TYPE_AND_DEVICE_ID + "'" + "), UpdatedSource = replace(UpdatedSource, " + "'" + Final_DeviceId + "'" + ", " + "'" + APP_TYPE_AND_DEVICE_ID + "'" + ") where (Source like " + "'" + Final_DeviceId + "%%' OR UpdatedSource like " + "'" + Final_DeviceId + "%%')");
                // Only Source is rewritten in SleepDetails.
                db.execSQL("Update SleepDetails  Set Source = replace(Source, " + "'" + Final_DeviceId + "'" + ", " + "'" + APP_TYPE_AND_DEVICE_ID + "'" + ") where UserId = " + Constants.USER_ID + " And (Source like " + "'" + Final_DeviceId + "%%')");
                // RecordData is rewritten wherever the old prefix occurs in the text, not only at
                // the start, for every queued record of this user.
                db.execSQL("Update SynchronizationQueue Set RecordData = replace(RecordData, " + "'" + Final_DeviceId + "'" + ", " + "'" + APP_TYPE_AND_DEVICE_ID + "'" + ") where UserId = " + Constants.USER_ID);
                c.close();

            }

            // Server-side values overwrite local rows only when the registration response carried
            // a FinalIdentifier. Each block below runs only when its own part of the response is
            // present.
            if (newUserDetails != null && newUserDetails.getFinalIdentifier() != null) {
            db.update("User", getUserCV(), "UserId=" + Constants.USER_ID, null);

            if (newUserDetails.getSettings() != null)
                db.update("Settings", getSystemSettingsCV(),
                    "UserId=" + Constants.USER_ID, null);

            if (newUserDetails.getActivitySensorSettings() != null) {
                ActivitySensorSettings activitySensorSettings = getCurrentActivitySensorSettings(newUserDetails.getActivitySensorSettings());
                settingsDataHelper.updateASSettingsForHC(activitySensorSettings);
            }

            if (newUserDetails.getWeightSettings() != null) {
                WeightSettings weightSettings = getCurrentWeightSettings(newUserDetails.getWeightSettings());
                settingsDataHelper.updateWeightSettingsForHC(weightSettings);
            }

            if (newUserDetails.getWaterSettings() != null) {
                WaterSettings waterSettings = getCurrentWaterSettings(newUserDetails.getWaterSettings());
                settingsDataHelper.updateWaterSettingsForHFY(waterSettings);
            }

            if (newUserDetails.getGlucoseSettings() != null)
                db.update("GlucoseSettings", getGlucoseSettingsCV(), "UserId=" + Constants.USER_ID, null);

            if (newUserDetails.getUserProfilePicture() != null) {
                UserProfilePicture userProfilePicture = getCurrentUserProfilePicture(newUserDetails.getUserProfilePicture());
                commonDataHelper.updateUserProfilePictureForHC(userProfilePicture);
            }

            if (newUserDetails.getDeviceClassDurationSetting() != null && newUserDetails.getDeviceClassDurationSetting().size() != 0) {
                for (int i = 0; i < newUserDetails.getDeviceClassDurationSetting().size(); i++) {
                    // Rows are matched on UserId and Duration. Entry i of the response list
                    // supplies the values for getDeviceSettingsCV(i).
                    db.update("DeviceClassDurationSettings", getDeviceSettingsCV(i), "UserId=? and Duration=?", new String[]{Constants.USER_ID + "", ((DeviceClassDurationSetting) newUserDetails.getDeviceClassDurationSetting().get(i)).getDuration()});
                }
            }

        }
            DatabaseManager.getInstance().closeDatabase();

        // These two run only if every step above succeeded, because any exception jumps straight
        // to the catch.
        insertSyncRecordHistory();
        insertUserSyncSettings();


        } catch (Exception e) {
            log.debug("_updateGuestUserDatabase : " + e.getMessage());
        }
    }


    /**
     * The from value is used only in the log message.
     */
    private void checkUploadProfilePic( final String from, final Gson gson, final PostCreateNewUserDetails newUserDetailsToUpdate) {
        if (haveInternet() && newUserDetailsToUpdate != null) {
            uploadImageSync(gson, newUserDetailsToUpdate);
        } else {
            log.debug(TAG +" from-"+from+", NewUserRegistrationTask Internet is disable");
        }
    }

    private String currentAccessTokenForNewUserDetailsFromRegisterAPIResponse = "";
    private void uploadImageSync(Gson gson, PostCreateNewUserDetails newUserDetailsToUpdate) {
        try {
            // The registration result is copied into the global Constants first. The record Source
            // and the request body below read APP_DEVICE_ID and FINAL_IDENTIFIER from there.
            Constants.EMAIL_ID = newUserDetails.getEmail();
            Constants.encryptedPassword = newUserDetails.getEncryptedPassword();
            Constants.FINAL_IDENTIFIER = newUserDetails.getFinalIdentifier();
            Constants.APP_DEVICE_ID = newUserDetails.getDeviceId();


            Synchronization synchronization = new Synchronization(PersonalInfoScreen.this);
            // The token is reset before each attempt, so the callLogoutApi in finally never
            // expires a token left over from an earlier run.
            currentAccessTokenForNewUserDetailsFromRegisterAPIResponse = "";

            if (haveInternet()) {
                currentAccessTokenForNewUserDetailsFromRegisterAPIResponse = synchronization.getCurrentAccessToken(newUserDetailsToUpdate.getUserAccessToken());
            } else {
                log.info(TAG +" uploadImageSync - getCurrentAccessToken:  Internet is disable");
            }

            if (!TextUtils.isEmpty(currentAccessTokenForNewUserDetailsFromRegisterAPIResponse)) {

                UserProfilePicture userProfilePictureRecord = new UserProfilePicture();
                userProfilePictureRecord.setImageData(imgeinbase64);
                userProfilePictureRecord.setUserProfilePictureId(1);
                userProfilePictureRecord.setUserId(Constants.USER_ID);
                userProfilePictureRecord.setDeleted(false);
                userProfilePictureRecord.setSource(Constants.APP_TYPE_AND_VERSION + Constants.APP_DEVICE_ID + "UPP" + Utilities.getRecordNumber(0));
                Date date = new Date();
                // Both strings describe the same instant. CreatedDate is in device-local time and
                // GlobalTime is in UTC. For example, 14:30 local at UTC+2 gives "…T12:30:00".
                String currentDateTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(date);
                SimpleDateFormat globalTimeFormat_UTC = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
                globalTimeFormat_UTC.setTimeZone(TimeZone.getTimeZone("UTC"));
                String globalTime = globalTimeFormat_UTC.format(date);

                userProfilePictureRecord.setCreatedDate(currentDateTime);
                userProfilePictureRecord.setGlobalTime(globalTime);

                JSONObject jsonImageData = new JSONObject(gson.toJson(userProfilePictureRecord));
                // ImageBlob is removed so that only the base64 ImageData is sent.
                jsonImageData.remove("ImageBlob");
                JSONObject recordDetails = new JSONObject();
                recordDetails.put("TableName", "UserProfilePicture");
                recordDetails.put("UserId", Constants.USER_ID);
                // RecordData is a JSON string nested inside the record, not a nested object.
                recordDetails.put("RecordData", jsonImageData.toString());

                // The request body is concatenated by hand. The key names, including
                // "SourcePlateform" and "DestinationPlateform", are sent exactly as written here.
                String jsonImageDataRequest = "{\"jsonDataRecordsList\":[" + recordDetails.toString() + "]";

                jsonImageDataRequest = jsonImageDataRequest + ",\"FinalIdentifier\":\"" + Constants.FINAL_IDENTIFIER + "\"";
                jsonImageDataRequest = jsonImageDataRequest + ",\"SourcePlateform\":\"Android\"";
                jsonImageDataRequest = jsonImageDataRequest + ",\"DestinationPlateform\":\"Cloud\"}";

                if (haveInternet()) {
                    // There is exactly one retry, and only when the first response is null or
                    // empty. A non-empty response, even an error, is not retried.
                    String responseImageUpload = synchronization.sendSynchronizationRequestWithData(jsonImageDataRequest, currentAccessTokenForNewUserDetailsFromRegisterAPIResponse, 0);
                    if (TextUtils.isEmpty(responseImageUpload)) {
                        log.debug(TAG +" uploadImageSync - sendSynchronizationRequestWithData: attempt because response of first attempt is null or empty");
                        if (haveInternet()) {
                            responseImageUpload = synchronization.sendSynchronizationRequestWithData(jsonImageDataRequest, currentAccessTokenForNewUserDetailsFromRegisterAPIResponse, 0);
                        } else {
                            log.info(TAG +" uploadImageSync - sendSynchronizationRequestWithData: in 2nd attempt Internet is disable");
                        }
                    }
                    if (!TextUtils.isEmpty(responseImageUpload) && responseImageUpload.length() > 0) {

                        BleUtilities.writeDetailLogs(PersonalInfoScreen.this, TAG + " uploadImageSync - ", "sendSynchronizationRequestWithData responseImageUpload:" + responseImageUpload, 1, true);

                    }

                } else {
                    log.info(TAG +" uploadImageSync - sendSynchronizationRequestWithData: in 1st attempt Internet is disable");
                }
            } else {
                log.info(TAG +" uploadImageSync - getCurrentAccessToken:  currentAccessTokenForNewUserDetailsFromRegisterAPIResponse is null or empty");
            }

        } catch(StackOverflowError soe){
            log.error(TAG +" uploadImageSync - StackOverflowError:" + Log.getStackTraceString(soe));
        } catch (Exception e) {
            log.error(TAG +" uploadImageSync - error:" + Log.getStackTraceString(e));
        } finally {
            // The token is always expired, whether the upload succeeded, failed or was skipped.
            callLogoutApi();

        }

    }
    private void startTabbedActivity() {
        Intent in = new Intent(PersonalInfoScreen.this, TabbedActivity.class);
        startActivity(in);
        ApplicationMgmt.closeWelcomeScreenNew();
        finishAffinity();
    }


    private void startConfirmationActivity() {
        Intent intent = new Intent(PersonalInfoScreen.this, ConfirmationActivity.class);
        // The FromReg value is passed on unchanged, defaulting to 0 when there is no intent or no
        // extra.
        intent.putExtra("FromReg", allInfo != null ? allInfo.getIntExtra("FromReg", 0) : 0);
        startActivity(intent);
        // Registration is marked done only after the confirmation screen has been started.
        Constants.IS_REGISTRATION_PROCESS_DONE = true;

        ApplicationMgmt.closePersonalInfoScreen();

    }

    @Override
    public void onDateSet(int year, int monthOfYear, int dayOfMonth) {
        // monthOfYear goes straight into Calendar.MONTH, which is zero-based (January = 0).
        dobCalendar.set(Calendar.YEAR, year);
        dobCalendar.set(Calendar.MONTH, monthOfYear);
        dobCalendar.set(Calendar.DATE, dayOfMonth);
        etBirthDate.setText(new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault()).format(dobCalendar.getTime()));
        // Focus moves on to the height field once a date is picked.
        etHeight.requestFocus();
    }
    @Override
    public boolean haveInternet() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when no network is active, and that counts as offline.
        return (networkInfo != null && networkInfo.isConnected());
    }

    private void updateUser() {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        try {
            Cursor c = db.rawQuery("Select * from User where UserId=" + Constants.USER_ID, null);
            // IsLastActive is cleared only when a User row exists for the current id.
            if (c != null && c.getCount() > 0 && c.moveToFirst()) {
                db.execSQL("Update User set IsLastActive=0 where UserId =" + Constants.USER_ID);
            }

            if (c != null) {
                c.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {

            if (db != null && db.isOpen())
                DatabaseManager.getInstance().closeDatabase();
        }
    }

    private String callNewUserWebService() throws IOException {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        Cursor cursor = db.query("User", null, "UserId=" + Constants.USER_ID, null, null, null, null);
        if (cursor.getCount() != 0) {
            if (cursor.moveToFirst() && !cursor.isAfterLast()) {
                // DOB is stored as epoch milliseconds.
                long epoch_time = cursor.getLong(cursor.getColumnIndex("DOB"));
                Calendar c = Calendar.getInstance();

                c.setTime(new Date(epoch_time));
                // Calendar.HOUR is the 12-hour field. A morning time becomes 00:00:00.000, while
                // an afternoon time keeps PM and becomes 12:00:00.000.
                c.set(Calendar.HOUR, 0);
                c.set(Calendar.MINUTE, 0);
                c.set(Calendar.SECOND, 0);
                c.set(Calendar.MILLISECOND, 0);


                Date date = new Date(c.getTimeInMillis());

                // This is formatted in device-local time, for example "1990-05-17T00:00:00.000".
                Constants.DOB = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.getDefault()).format(date);
                Constants.HeightCM = cursor.getInt(cursor.getColumnIndex("HeightCM"));
                Constants.HeightFeet = cursor.getInt(cursor.getColumnIndex("HeightInch"));
                Constants.HeightFeet = cursor.getInt(cursor.getColumnIndex("HeightFeet"));
                Constants.Gender = cursor.getInt(cursor.getColumnIndex("Gender"));

            }
        }
        cursor.close();
        // The database is closed before the network call, so it is not held open during the
        // request.
        DatabaseManager.getInstance().closeDatabase();

        PostCreateNewUserService newUserService = new PostCreateNewUserService();
        Constants.FIRST_NAME = etFirstName.getText().toString();
        Constants.LAST_NAME = etSurName.getText().toString();
        Map<Object, Object> pairs = getUserInfoMap();

        // This is a blocking request. The raw response is both stored in webResponse and returned.
        webResponse = newUserService.callWebErvice("https://webapi.example/BHMCWebAPI/User/PostCreateNewUser/", pairs);

        return webResponse;
    }

}
