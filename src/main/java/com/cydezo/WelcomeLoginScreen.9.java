package com.cydezo;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import com.obbetia.connect.healthmanager.core.json.DeviceClassDurationSetting;
import com.obbetia.connect.healthmanager.core.json.GetValidateUserDetails;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.core.util.Utilities;
import com.obbetia.connect.healthmanager.core.webservices.GetValidateUserService;
import com.google.gson.Gson;
import com.gardedex.connect.HealthForYou.logger.Logger;
import com.gardedex.connect.HealthForYou.logger.LoggerFactory;
import com.gardedex.connect.HealthForYou.logger.dbmanager.DatabaseManager;
import com.cydezo.healthcoach.application.ApplicationMgmt;
import com.cydezo.healthcoach.registration.DeviceInfoListScreen;
import com.cydezo.util.GIFHorizontalProgressDialog;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

/**
 * Login screen that validates credentials with the web service and then applies the result to the
 * local encrypted database.
 */
public class WelcomeLoginScreen extends AppCompatActivity
        implements View.OnClickListener, View.OnFocusChangeListener {

    private final Logger log = LoggerFactory.getLogger(WelcomeLoginScreen.class);
    private static final String TAG;

    /**
     * Request code for the privacy screen started after login. It is public and mutable.
     */
    public static int DATA_PRIVACY_REQUEST = 101;

    private GIFHorizontalProgressDialog progressDialog = null;

    private GetValidateUserDetails validateUser;

    private SharedPreferences sharedPreferences = null;

    private Button btnLogin;

    /**
     * This is written by WebServiceTask on its background thread and read by UserOperationTask.
     */
    private String webResponse;

    /**
     * Empty strings rather than null are sent if the fields were never filled.
     */
    private String userEmail = "", userPassword = "";
    /**
     * Background task for user operations
     */
    public class UserOperationTask extends AsyncTask<Boolean, String, Integer> {

        /**
         * Tabbed activity will start
         */
        public static final int START_TABBED_ACTIVITY = 0;

        /**
         * Device screen will be start
         */
        public static final int START_DEVICE_SCREEN = 1;

        /**
         * Its update site user.
         */
        public static final int UPDATE_SITE_USER = 2;

        /**
         * User details invalid so error will show to the user
         */
        public static final int INVALID_USER_DETAILS = 3;

        /**
         * When error occurred
         */
        public static final int ERROR = 4;

        /**
         * Returned when the user has no local row and has not accepted GDPR.
         */
        public static final int START_DATA_PRIVACY_SCREEN = 5;

        @Override
        protected void onPreExecute() {

            // The button and dialog steps are in separate try blocks so a failure disabling the
            // button still lets the dialog show.
            try {
                btnLogin.setEnabled(false);
            } catch (Exception ex) {
                log.error(TAG + " UserOperationTask - onPreExecute - ", ex);
                Log.e(TAG, " UserOperationTask - onPreExecute - ", ex);
            }

            try {

                // The shared dialog instance is created lazily on first use.
                if (progressDialog == null) {
                    progressDialog = GIFHorizontalProgressDialog.getInstance();
                }
                // The dialog instance is shared. The static isShowing flag stops a second task
                // from showing it again while it is already up.
                if (!progressDialog.isVisible() && !GIFHorizontalProgressDialog.isShowing) {
                    progressDialog.setMessage(getResources().getString(com.obbetia.connect.healthmanager.core.R.string.login_dialog_desc));
                    progressDialog.setCancelable(false);
                    progressDialog.show(getFragmentManager(), TAG);
                }
            } catch (Exception ex) {
                log.error(TAG + " UserOperationTask - onPreExecute - ", ex);
                Log.e(TAG, " UserOperationTask - onPreExecute - ", ex);
            }

        }

        @Override
        protected void onProgressUpdate(String... values) {
            // This relies on onPreExecute having set progressDialog. Only the first message is
            // shown.
            progressDialog.setMessage(values[0]);
        }

        @Override
        protected Integer doInBackground(Boolean... flag) {

            log.info(TAG + " UserOperationTask - doInBackground - flag[0]:" + flag[0]);
            Log.i(TAG, " UserOperationTask - doInBackground - flag[0]:" + flag[0]);

            // Callers must pass exactly one non-null Boolean. This runs before the try block, so
            // anything thrown here is not turned into ERROR. When true, the stored user details
            // are cleared before the response is applied.
            if (flag[0]) {
                deleteUserDetails();
            }

            try {
                Gson gson = new Gson();
                // A null or empty webResponse makes Gson return null, so the next call throws and
                // the task ends in ERROR rather than INVALID_USER_DETAILS.
                validateUser = gson.fromJson(webResponse, GetValidateUserDetails.class);

                boolean validUser = Boolean.valueOf(validateUser.getIsValidUser());
                boolean updateSiteUser = Boolean.valueOf(validateUser.getIsUpdateSiteUser());
                String APP_DEVICE_ID = validateUser.getDeviceId();

                log.info(TAG + " UserOperationTask - doInBackground - validUser:" + validUser);
                Log.i(TAG, " UserOperationTask - doInBackground - validUser:" + validUser);

                if (validateUser == null || !validUser) {
                    log.error("UserOperationTask : INVALID_USER_DETAILS");
                    return INVALID_USER_DETAILS;
                } else if (!updateSiteUser) {
                    setUserDetails();

                    SQLiteDatabase sqliteDb = DatabaseManager.getInstance().openDatabase();

                    int userId = 0;
                    Cursor userCursor = sqliteDb.rawQuery("Select * from User Where FinalIdentifier=?",
                            new String[]{validateUser.getFinalIdentifier()});
                    userCursor.moveToFirst();

                    // The device id is chosen in this order: the server's value, then a non-empty
                    // DeviceId on the matching local row, then a newly generated id for this final
                    // identifier.
                    if (APP_DEVICE_ID == null) {
                        // An empty stored DeviceId counts as missing.
                        if (userCursor.getCount() > 0 && userCursor.getString(userCursor.getColumnIndex("DeviceId")).length() > 0) {
                            APP_DEVICE_ID = userCursor.getString(userCursor.getColumnIndex("DeviceId"));
                        } else {
                            APP_DEVICE_ID = getDeviceIdForDevice(validateUser.getFinalIdentifier(), "AN", Utilities.getVersionNumber(1));
                        }
                    }

                    // This is set before the branch so that both the new-user and existing-user
                    // paths see the same id.
                    Constants.APP_DEVICE_ID = APP_DEVICE_ID;

                    // With no local row for this FinalIdentifier, the row is inserted only when
                    // GDPR acceptance equals 1. Otherwise nothing is written and the privacy
                    // screen decides. Both returns skip the IsLastActive and IsFreshLogin steps
                    // below.
                    if (userCursor.getCount() == 0) {
                        userCursor.close();
                        if (validateUser.getIsGDPRAccepted() == 1) {
                            insertLoginRespInDatabase(sqliteDb);
                            return START_TABBED_ACTIVITY;
                        } else {
                            return START_DATA_PRIVACY_SCREEN;
                        }
                    } else {
                        // The existing row's id becomes Constants.USER_ID, which keys the
                        // IsLastActive updates after this block.
                        userId = userCursor.getInt(userCursor.getColumnIndex("UserId"));
                        Constants.USER_ID = userId;
                        if (userCursor.moveToFirst()) {
                            // Only a positive id from the stored row triggers the refresh.
                            if (userId > 0) {
                                log.error("Insert values in Database Start");
                                ContentValues values = new ContentValues();
                                values.put("UserId", userId);
                                values.put("DeviceId", Constants.APP_DEVICE_ID);
                                values.put("Password", validateUser.getEncryptedPassword());
                                // A null GlobalTime in the response throws here and the whole task
                                // returns ERROR.
                                values.put("GlobalTime", validateUser.getGlobalTime().toString());
                                values.put("IsDeleted", 0);
                                //Update the values to Table.
                                sqliteDb.update("User", values, "UserId=" + userId, null);
                                userCursor.close();

                                //Setting the details for Glucose Settings table.
                                Cursor glucoseCurser = sqliteDb.rawQuery("Select * from GlucoseSettings Where UserId=" + userId, null);

                                String glucoseGlobalTime = "";

                                if (glucoseCurser != null && glucoseCurser.moveToFirst()) {

                                    int glucoseUserId = glucoseCurser.getInt(glucoseCurser.getColumnIndex("UserId"));
                                    glucoseGlobalTime = glucoseCurser.getString(glucoseCurser.getColumnIndex("GlobalTime"));

                                    // The row is touched only when its stored GlobalTime differs
                                    // from the server's and it has a positive UserId. The update
                                    // writes UserId alone, with its current value.
                                    if (!glucoseGlobalTime.equals(validateUser.getGlucoseSettings().getGlobalTime()) && (glucoseUserId > 0)) {
                                        ContentValues glucoseValues = new ContentValues();
                                        glucoseValues.put("UserId", userId);
                                        //Update the values to existing Table.
                                        sqliteDb.update("GlucoseSettings", glucoseValues, "UserId=" + userId, null);
                                    }
                                    glucoseCurser.close();
                                }

                                //Setting the details for AS Settings table.
                                Cursor ASCurser = sqliteDb.rawQuery("Select * from ASSettings Where UserId=" + userId, null);

                                String ASGlobalTime = "";

                                if (ASCurser != null && ASCurser.moveToFirst()) {

                                    int ASUserId = ASCurser.getInt(ASCurser.getColumnIndex("UserId"));
                                    ASGlobalTime = ASCurser.getString(ASCurser.getColumnIndex("GlobalTime"));

                                    // This compares against the glucose settings GlobalTime from
                                    // the response, the same value used for the glucose row above.
                                    if (!ASGlobalTime.equals(validateUser.getGlucoseSettings().getGlobalTime()) && (ASUserId > 0)) {
                                        ContentValues ASValues = new ContentValues();
                                        ASValues.put("UserId", userId);
                                        //Update the values to existing Table.
                                        sqliteDb.update("ASSettings", ASValues, "UserId=" + userId, null);
                                    }
                                    ASCurser.close();
                                }

                                setAsSettingsDetails();

                                setASDeviceSettingsDetails();

                                //Setting the details for weight Settings table.
                                Cursor weightSettingsCurser = sqliteDb.rawQuery("Select * from WeightSettings Where UserId=" + userId, null);

                                String weightGlobalTime = "";

                                if (weightSettingsCurser != null && weightSettingsCurser.moveToFirst()) {

                                    int weightUserId = weightSettingsCurser.getInt(weightSettingsCurser.getColumnIndex("UserId"));
                                    weightGlobalTime = weightSettingsCurser.getString(weightSettingsCurser.getColumnIndex("GlobalTime"));

                                    // Weight rows with a null or empty stored GlobalTime are
                                    // skipped. The comparison again uses the glucose settings
                                    // GlobalTime.
                                    if (weightGlobalTime != null && !weightGlobalTime.equals("") && !weightGlobalTime.equals(validateUser.getGlucoseSettings().getGlobalTime()) && (weightUserId > 0)) {
                                        ContentValues weightValues = new ContentValues();
                                        weightValues.put("UserId", userId);
                                        //Update the values to existing Table.
                                        sqliteDb.update("WeightSettings", weightValues, "UserId=" + userId, null);
                                    }
                                    weightSettingsCurser.close();
                                }

                                setWeightSettingsDetails();

                                //Setting the details for water Settings table.
                                Cursor waterSettingsCurser = sqliteDb.rawQuery("Select * from WaterSettings Where UserId=" + userId, null);

                                String waterGlobalTime = "";

                                if (waterSettingsCurser != null && waterSettingsCurser.moveToFirst()) {

                                    int waterUserId = waterSettingsCurser.getInt(waterSettingsCurser.getColumnIndex("UserId"));
                                    waterGlobalTime = waterSettingsCurser.getString(waterSettingsCurser.getColumnIndex("GlobalTime"));

                                    // Same rule as for weight: a null or empty stored time skips
                                    // the update, and the comparison uses the glucose settings
                                    // GlobalTime.
                                    if (waterGlobalTime != null && !waterGlobalTime.equals("") && !waterGlobalTime.equals(validateUser.getGlucoseSettings().getGlobalTime()) && (waterUserId > 0)) {
                                        ContentValues waterValues = new ContentValues();
                                        waterValues.put("UserId", userId);
                                        //Update the values to existing Table.
                                        sqliteDb.update("WaterSettings", waterValues, "UserId=" + userId, null);
                                    }
                                    waterSettingsCurser.close();
                                }

                                setWaterSettingsDetails();

                                //Setting the details for UserProfilePicture table.
                                Cursor profilePictureCursor = sqliteDb.rawQuery("Select * from UserProfilePicture Where UserId=" + userId, null);

                                String profilePictureGlobalTime = "";
                                // This is checked only when the response carries a profile picture
                                // and a stored row exists. A null response picture leaves the
                                // table untouched.
                                if (validateUser.getUserProfilePicture() != null
                                        && profilePictureCursor != null && profilePictureCursor.getCount() > 0 && profilePictureCursor.moveToFirst()) {

                                    int profilePictureUserId = profilePictureCursor.getInt(profilePictureCursor.getColumnIndex("UserId"));
                                    profilePictureGlobalTime = profilePictureCursor.getString(profilePictureCursor.getColumnIndex("GlobalTime"));

                                    if (profilePictureGlobalTime != null && !profilePictureGlobalTime.equals("")) {
                                        if (!profilePictureGlobalTime.equals(validateUser.getUserProfilePicture().getGlobalTime()) && (profilePictureUserId > 0)) {
                                            ContentValues pictureValues = new ContentValues();
                                            pictureValues.put("UserId", userId);
                                            //Update the values to existing Table.
                                            sqliteDb.update("UserProfilePicture", pictureValues, "UserId=" + userId, null);
                                        }
                                        profilePictureCursor.close();
                                    }
                                }

                                // The cursor is closed inside the block only when the stored time
                                // is non-empty. This covers every other path.
                                if (profilePictureCursor != null && !profilePictureCursor.isClosed()) {
                                    profilePictureCursor.close();
                                }

                                setUserProfilePictureDetails();

                                Cursor deviceDurationCursor = sqliteDb.rawQuery("Select * from DeviceClassDurationSettings Where UserId=" + userId, null);
                                if (deviceDurationCursor != null && deviceDurationCursor.getCount() > 0 && deviceDurationCursor.moveToFirst()) {

                                    int userId1 = deviceDurationCursor.getInt(deviceDurationCursor.getColumnIndex("UserId"));
                                    String globalTime1 = deviceDurationCursor.getString(deviceDurationCursor.getColumnIndex("GlobalTime"));

                                    // Only the first element of the duration list is compared. An
                                    // empty list throws and the task returns ERROR.
                                    if (validateUser.getDeviceClassDurationSetting() != null && !globalTime1.equals(((DeviceClassDurationSetting) validateUser.getDeviceClassDurationSetting().get(0)).getGlobalTime()) && (userId1 > 0)) {
                                        ContentValues durationValues = new ContentValues();
                                        durationValues.put("UserId", userId);
                                        //Update the values to existing Table.
                                        sqliteDb.update("DeviceClassDurationSettings", durationValues, "UserId=" + userId, null);
                                    }

                                    deviceDurationCursor.close();
                                }

                                if (deviceDurationCursor != null && !deviceDurationCursor.isClosed()) {
                                    deviceDurationCursor.close();
                                }
                            }
                        }

                    }

                    //Update the is last active user to true
                    Cursor isLastActiveUserCursor = sqliteDb.rawQuery("Select * from User where UserId=" + Constants.USER_ID, null);
                    if (isLastActiveUserCursor != null && isLastActiveUserCursor.getCount() > 0 && isLastActiveUserCursor.moveToFirst()) {
                        ContentValues values = new ContentValues();
                        values.put("IsLastActive", true);
                        sqliteDb.update("User", values, "UserId=" + Constants.USER_ID, null);
                    }
                    isLastActiveUserCursor.close();

                    // The current user is marked first and then every other user is cleared,
                    // leaving exactly this UserId with IsLastActive set.
                    sqliteDb.execSQL("Update User set IsLastActive=0 where UserId <>" + Constants.USER_ID);

                    // The database is closed only after all reads and writes on this path are
                    // done.
                    DatabaseManager.getInstance().closeDatabase();

                    log.error("Insert values in Database Finish");

                    ApplicationMgmt.closeTabbedActivity();

                    // IsFreshLogin is cleared only on the existing-user path, and only when
                    // preferences were loaded.
                    if (null != sharedPreferences) {
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        editor.putBoolean("IsFreshLogin", false);
                        editor.apply();
                    }

                    log.error("Login Finish");
                    return START_TABBED_ACTIVITY;

                } else {
                    // Update-site users get no local database work here. The privacy screen is
                    // opened in onPostExecute.
                    setUpdatesiteUserDetails();
                    return UPDATE_SITE_USER;
                }

            } catch (Exception e) {
                log.error("UserOperationTask : ERROR");
                Log.e(TAG, "UserOperationTask", e);
                log.error("UserOperationTask - ", e);
            }

            // This is reached only through the catch block, since every branch of the try returns.
            return ERROR;
        }

        @Override
        protected void onPostExecute(Integer result) {

            dismissProgressDialog();

            log.info(TAG + " UserOperationTask - onPostExecute - result:" + result);
            Log.i(TAG, " UserOperationTask - onPostExecute - result:" + result);

            // Opening TabbedActivity closes the welcome screen first and then finishes this one.
            if (result == START_TABBED_ACTIVITY) {

                //Get app tour shown or not
                getSharedPreferences("pref", 0).getBoolean("IS_APP_TOUR_SHOWN", false);

                insetDeviceClassDefault();

                Constants.isCloudUserWantsToRegister = false;
                Intent intent = new Intent(WelcomeLoginScreen.this, TabbedActivity.class);
                ApplicationMgmt.closeWelcomeScreenNew();
                startActivity(intent);
                finish();
            } else if (result == START_DATA_PRIVACY_SCREEN) {
                try {
                    Intent gdprIntent = new Intent(WelcomeLoginScreen.this, DataPrivacyActivity.class);
                    // The FromLogin extra and DATA_PRIVACY_REQUEST identify this launch when its
                    // result returns to this activity.
                    gdprIntent.putExtra("FromLogin", 1);
                    setUserDetails();
                    startActivityForResult(gdprIntent, DATA_PRIVACY_REQUEST);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } else if (result == START_DEVICE_SCREEN) {
                Intent intent = new Intent(WelcomeLoginScreen.this, DeviceInfoListScreen.class);
                startActivity(intent);
                finish();
            } else if (result == UPDATE_SITE_USER) {
                // Device class defaults are inserted before the privacy screen opens. The tabbed
                // activity is closed only after this screen finishes.
                insetDeviceClassDefault();
                Intent intent = new Intent(WelcomeLoginScreen.this, DataPrivacyActivity.class);
                Constants.IS_UPDATE_SITE_USER = true;
                startActivity(intent);
                finish();
                ApplicationMgmt.closeTabbedActivity();
            } else if (result == INVALID_USER_DETAILS) {
                // The error is not shown once the activity is finishing.
                if (!isFinishing())
                    showError(getString(com.obbetia.connect.healthmanager.core.R.string.Validations_InvalidCredentials));
            } else if (result == ERROR) {
                if (!isFinishing())
                    showError(getString(com.obbetia.connect.healthmanager.core.R.string.ServerRequest_Msg_Failed));
            }
            // The button is re-enabled for every result, including paths that have already called
            // finish().
            btnLogin.setEnabled(true);
        }

    }

    private class WebServiceTask extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
            btnLogin.setEnabled(false);
            if (progressDialog == null)
                progressDialog = GIFHorizontalProgressDialog.getInstance();
            try {
                if (!progressDialog.isVisible() && !GIFHorizontalProgressDialog.isShowing) {
                    progressDialog.setMessage(getResources().getString(com.obbetia.connect.healthmanager.core.R.string.login_dialog_desc));
                    progressDialog.setCancelable(false);
                    progressDialog.show(getFragmentManager(), TAG);
                }
            } catch (Exception e) {
                log.error("WebServiceTask - onPreExecute - ", e);
            }
        }

        @Override
        protected String doInBackground(Void... params) {
            try {
                log.info(TAG + " Calling Webservice GetValidateUserService");
                Log.i(TAG, " Calling Webservice GetValidateUserService");
                // The response is kept in a field so UserOperationTask can parse it later. The
                // returned value is used only for the success check.
                webResponse = GetValidateUserService.callWebErvice(userEmail, userPassword);
                log.info(TAG + " get response Webservice GetValidateUserService");
                Log.i(TAG, " get response Webservice GetValidateUserService");
            } catch (Exception e) {
                Log.e(TAG, "WebServiceTask", e);
                log.error(TAG + " WebServiceTask - error:", e);
                // This sentinel string is what onPostExecute checks for.
                return "error";
            }
            return webResponse;
        }

        @Override
        protected void onPostExecute(String response) {
            try {
                // doInBackground returns the literal "error" on any exception. Because of
                // equalsIgnoreCase, a body reading "ERROR" in any case also counts as failure, as
                // do null and empty responses.
                if (!TextUtils.isEmpty(response) && !response.equalsIgnoreCase("error")) {
                    log.info("Getting Response from Webservice ");
                    // On success the progress dialog is left open. It is dismissed here only on
                    // failure.
                    userOperations();
                } else {
                    dismissProgressDialog();
                    if (!isFinishing())
                        showError(getResources().getString(com.obbetia.connect.healthmanager.core.R.string.ServerRequest_Msg_Failed));
                }
            } catch (Exception e) {
                Log.e(TAG, "WebServiceTask", e);
                log.error(TAG + " WebServiceTask - ", e);
                dismissProgressDialog();
                if (!isFinishing())
                    showError(getResources().getString(com.obbetia.connect.healthmanager.core.R.string.ServerRequest_Msg_Failed));
            }
            // This runs on every path, success included.
            btnLogin.setEnabled(true);
        }

    }
}
