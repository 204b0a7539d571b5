package com.cydezo;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import com.obbetia.connect.healthmanager.core.json.GetValidateUserDetails;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.core.util.Utilities;
import com.google.gson.Gson;
import com.gardedex.connect.HealthForYou.logger.Logger;
import com.gardedex.connect.HealthForYou.logger.LoggerFactory;
import com.gardedex.connect.HealthForYou.logger.dbmanager.DatabaseManager;
import com.cydezo.healthcoach.application.ApplicationMgmt;
import com.cydezo.healthcoach.registration.DeviceInfoListScreen;
import com.cydezo.util.GIFHorizontalProgressDialog;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

public class WelcomeScreenNew extends AppCompatActivity implements View.OnClickListener, View.OnFocusChangeListener {

    private static final String TAG = WelcomeScreenNew.class.getSimpleName();
    /**
     * Request code under which the data privacy screen returns its result to this activity.
     */
    public static int DATA_PRIVACY_REQUEST = 101;
    // Instance of logger.
    private final Logger log = LoggerFactory.getLogger(WelcomeScreenNew.class);

    /**
     * Parsed Validate response. It is written on the worker thread and then read by the
     * set...Details helpers.
     */
    private GetValidateUserDetails validateUser;

    // Reference to progress dialog.
    private GIFHorizontalProgressDialog progressDialog = null;
    // Instance of shared preferences.
    private SharedPreferences sharedPreferences = null;

    /**
     * Web response contains the result of Validate API call.
     */
    private String webResponse;

    /**
     * Parses the login response and stores or updates the user data in the
     * database in a background process.
     */
    public class UserOperationTask extends AsyncTask<Boolean, String, Integer> {
        public static final int ERROR = 4;

        /**
         * Result codes returned by doInBackground and dispatched in onPostExecute.
         * START_TABBED_ACTIVITY is the default result.
         */
        public static final int START_DEVICE_SCREEN = 1;

        public static final int UPDATE_SITE_USER = 2;

        public static final int INVALID_USER_DETAILS = 3;

        public static final int START_DATA_PRIVACY_SCREEN = 5;

        public static final int START_TABBED_ACTIVITY = 0;

        /**
         * The progress dialog is a shared instance. It is shown only when neither this fragment
         * nor the static isShowing flag reports it on screen, which avoids a second show on the
         * fragment manager.
         */
        @Override
        protected void onPreExecute() {
            if (progressDialog == null) {
                progressDialog = GIFHorizontalProgressDialog.getInstance();
            }

            if (!progressDialog.isVisible()) {
                if (!GIFHorizontalProgressDialog.isShowing) {
                    progressDialog.setMessage(getResources().getString(com.obbetia.connect.healthmanager.core.R.string.login_dialog_desc));
                    // Not cancelable, so the user cannot dismiss it while the database work is
                    // still running.
                    progressDialog.setCancelable(false);
                    progressDialog.show(getFragmentManager(), TAG);
                }
            }


        }

        /**
         * Precondition: params holds one Boolean, and webResponse already holds the Validate
         * response. When params[0] is true, stored user details are deleted before parsing, so
         * that lookup starts from a cleared state.
         */
        @Override
        protected Integer doInBackground(Boolean... params) {

            int result = START_TABBED_ACTIVITY;

            if (params[0]) {
                deleteUserDetails();
            }

            try {
                validateUser = new Gson().fromJson(webResponse, GetValidateUserDetails.class);
                Boolean isValiduser = Boolean.valueOf(validateUser.getIsValidUser());
                Boolean isUpdateSite = Boolean.valueOf(validateUser.getIsUpdateSiteUser());
                String finalDeviceId = validateUser.getDeviceId();
                if (validateUser != null) {
                    if (isValiduser) {
                        if (!isUpdateSite) {
                            setUserDetails();
                            SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
                            Cursor cursor11 = db.rawQuery("Select * from User Where FinalIdentifier=?", new String[]{String.valueOf(validateUser.getFinalIdentifier())});
                            cursor11.moveToFirst();

                            // Device id order: the one from the response, then the stored DeviceId
                            // if it is non-empty, then a freshly derived one.
                            if (finalDeviceId == null) {
                                if (cursor11.getCount() > 0 && cursor11.getString(cursor11.getColumnIndex("DeviceId")).length() > 0)
                                    finalDeviceId = cursor11.getString(cursor11.getColumnIndex("DeviceId"));
                                else
                                    finalDeviceId = getDeviceIdForDevice(validateUser.getFinalIdentifier(), "AN", Utilities.getVersionNumber(1));
                            }
                            // Set before branching so the insert path and the update below both
                            // write the same device id.
                            Constants.APP_DEVICE_ID = finalDeviceId;
                            // No local row for this identifier. Both exits return early, so the
                            // tabbed-activity close and the IsFreshLogin reset further down run
                            // only for an existing user. With GDPR not accepted (anything other
                            // than 1), nothing is inserted and the privacy screen is shown.
                            if (cursor11.getCount() == 0) {
                                cursor11.close();
                                if (validateUser.getIsGDPRAccepted() == 1) {
                                    insertLoginRespInDatabase(db);
                                    return result;
                                } else
                                    return START_DATA_PRIVACY_SCREEN;
                            } else {
                                // USER_ID comes from the matched local row. The IsLastActive
                                // update further down relies on it, and it stays set even when
                                // userID is not positive.
                                Constants.USER_ID = cursor11.getInt(cursor11.getColumnIndex("UserId"));
                                int userID = Constants.USER_ID;
                                if (cursor11.moveToFirst() && userID > 0) {
                                    log.error("Insert values in Database Start");
                                    ContentValues contentValues = new ContentValues();
                                    contentValues.put("UserId",
                                            userID);
                                    contentValues.put("DeviceId", Constants.APP_DEVICE_ID);
                                    contentValues.put("Password",
                                            validateUser.getEncryptedPassword());
                                    contentValues.put("GlobalTime",
                                            validateUser.getGlobalTime().toString());
                                    db.update("User", contentValues,
                                            "UserId=" + userID, null);
                                    cursor11.close();
                                    Cursor cursor6 = db.rawQuery("Select * from GlucoseSettings Where UserId=" + userID, null);
                                    if (cursor6 != null && cursor6.moveToFirst()) {
                                        int userId1 = cursor6.getInt(cursor6.getColumnIndex("UserId"));

                                        if (!cursor6.getString(cursor6.getColumnIndex("GlobalTime")).equals(validateUser.getGlucoseSettings().getGlobalTime())) {
                                            if (userId1 > 0) {
                                                contentValues = new ContentValues();
                                                contentValues.put("UserId",
                                                        userID);
                                                db.update("GlucoseSettings", contentValues,
                                                        "UserId=" + userID, null);
                                            }
                                        }
                                        cursor6.close();
                                    }
                                    Cursor asSettingsCursor;
                                    asSettingsCursor = db.rawQuery("Select * from ASSettings Where UserId=" + userID, null);
                                    if (asSettingsCursor != null && asSettingsCursor.moveToFirst()) {
                                        int userId = asSettingsCursor.getInt(asSettingsCursor.getColumnIndex("UserId"));

                                        if (!asSettingsCursor.getString(asSettingsCursor.getColumnIndex("GlobalTime")).equals(validateUser.getGlucoseSettings().getGlobalTime())) {
                                            if (userId > 0) {
                                                contentValues = new ContentValues();
                                                contentValues.put("UserId",
                                                        userID);
                                                db.update("ASSettings", contentValues,
                                                        "UserId=" + userID, null);
                                            }
                                        }
                                        asSettingsCursor.close();
                                    }
                                    //Implementation of ASSettings handling
                                    setAsSettingsDetails();
                                    //Implementation of ASDeviceSettings handling
                                    setASDeviceSettingsDetails();
                                    Cursor weightSettingsCursor;
                                    weightSettingsCursor = db.rawQuery("Select * from WeightSettings Where UserId=" + userID, null);
                                    if (weightSettingsCursor != null && weightSettingsCursor.moveToFirst()) {
                                        int userId = weightSettingsCursor.getInt(weightSettingsCursor.getColumnIndex("UserId"));
                                        String timeStamp = weightSettingsCursor.getString(weightSettingsCursor.getColumnIndex("GlobalTime"));
                                        // A null or empty stored GlobalTime skips the update, but
                                        // the settings refresh below still runs.
                                        if (timeStamp != null && !timeStamp.equals("") && !timeStamp.equals(validateUser.getGlucoseSettings().getGlobalTime())) {
                                            if (userId > 0) {
                                                contentValues = new ContentValues();
                                                contentValues.put("UserId",
                                                        userID);
                                                db.update("WeightSettings", contentValues,
                                                        "UserId=" + userID, null);
                                            }
                                        }
                                        weightSettingsCursor.close();
                                    }

                                    setWeightSettingsDetails();

                                    Cursor waterSettingsCursor;
                                    waterSettingsCursor = db.rawQuery("Select * from WaterSettings Where UserId=" + userID, null);
                                    if (waterSettingsCursor != null && waterSettingsCursor.moveToFirst()) {
                                        int userId = waterSettingsCursor.getInt(waterSettingsCursor.getColumnIndex("UserId"));
                                        String timeStamp = waterSettingsCursor.getString(waterSettingsCursor.getColumnIndex("GlobalTime"));
                                        if (timeStamp != null && !timeStamp.equals("") && !timeStamp.equals(validateUser.getGlucoseSettings().getGlobalTime())) {
                                            if (userId > 0) {
                                                contentValues = new ContentValues();
                                                contentValues.put("UserId",
                                                        userID);
                                                db.update("WaterSettings", contentValues,
                                                        "UserId=" + userID, null);
                                            }
                                        }
                                        waterSettingsCursor.close();
                                    }
                                    setWaterSettingsDetails();
                                    Cursor userProfileCursor;
                                    userProfileCursor = db.rawQuery("Select * from UserProfilePicture Where UserId=" + userID, null);
                                    if (userProfileCursor != null && userProfileCursor.moveToFirst()) {
                                        int userId = userProfileCursor.getInt(userProfileCursor.getColumnIndex("UserId"));
                                        String timeStamp = userProfileCursor.getString(userProfileCursor.getColumnIndex("GlobalTime"));
                                        if (timeStamp != null && !timeStamp.equals("") && !timeStamp.equals(validateUser.getUserProfilePicture().getGlobalTime())) {
                                            if (userId > 0) {
                                                contentValues = new ContentValues();
                                                contentValues.put("UserId",
                                                        userID);
                                                db.update("UserProfilePicture", contentValues,
                                                        "UserId=" + userID, null);
                                            }
                                        }
                                        userProfileCursor.close();
                                    }
                                    setUserProfilePictureDetails();
                                    Cursor deviceClassCursor;
                                    deviceClassCursor = db.rawQuery("Select * from DeviceClassDurationSettings Where UserId=" + userID, null);
                                    if (deviceClassCursor != null && deviceClassCursor.moveToFirst()) {
                                        int userId = deviceClassCursor.getInt(deviceClassCursor.getColumnIndex("UserId"));
                                        String timeStamp = deviceClassCursor.getString(deviceClassCursor.getColumnIndex("GlobalTime"));
                                        // Only the first element's GlobalTime is compared. A null
                                        // list skips the comparison. An empty list throws, which
                                        // ends the task with ERROR.
                                        if (validateUser.getDeviceClassDurationSetting() != null)
                                            if (!timeStamp.equals(validateUser.getDeviceClassDurationSetting().get(0).getGlobalTime())) {
                                                if (userId > 0) {
                                                    contentValues = new ContentValues();
                                                    contentValues.put("UserId",
                                                            userID);
                                                    db.update("DeviceClassDurationSettings", contentValues,
                                                            "UserId=" + userID, null);
                                                }
                                            }
                                        deviceClassCursor.close();
                                    }
                                }
                                // Re-queried by USER_ID, so this also runs when the update block
                                // above was skipped.
                                cursor11 = db.rawQuery("Select * from User where UserId=" + Constants.USER_ID, null);

                                if (cursor11 != null && cursor11.getCount() > 0) {
                                    if (cursor11.moveToFirst()) {
                                        ContentValues contentValues = new ContentValues();
                                        contentValues.put("IsLastActive", true);
                                        db.update("User", contentValues, "UserId=" + Constants.USER_ID, null);
                                    }
                                }
                                cursor11.close();
                                // Runs after this user is flagged, so exactly this UserId is left
                                // with IsLastActive set.
                                db.execSQL("Update User set IsLastActive=0 where UserId <>" + Constants.USER_ID);
                                // Pairs with the openDatabase call above on the existing-user
                                // path.
                                DatabaseManager.getInstance().closeDatabase();

                                log.error("Insert values in Database Finish");
                            }

                        } else {
                            setUpdatesiteUserDetails();
                            return UPDATE_SITE_USER;
                        }
                    } else {
                        log.error("UserOperationTask : INVALID_USER_DETAILS");

                        return INVALID_USER_DETAILS;
                    }
                }

            } catch (Exception ex) {
                log.error("UserOperationTask : ERROR");
                Log.e(TAG, "UserOperationTask", ex);
                log.error("UserOperationTask - ", ex);

                return ERROR;
            }
            // Any tabbed activity already open is closed before onPostExecute starts a new one.
            ApplicationMgmt.closeTabbedActivity();
            if (sharedPreferences != null) {
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putBoolean("IsFreshLogin", false);
                // commit writes synchronously, so the flag is stored before the screen changes.
                editor.commit();
            }
            log.error("Login Finish");
            return result;
        }

        @Override
        protected void onProgressUpdate(String... values) {
            // Relies on onPreExecute having set progressDialog; only the first value is shown.
            progressDialog.setMessage(values[0]);
        }

        @Override
        protected void onPostExecute(Integer result) {
            // Dismissed first so that no outcome leaves the dialog on screen.
            dismissProgressDialog();
            if (result == START_TABBED_ACTIVITY) {
                SharedPreferences prefs = getSharedPreferences("pref", Context.MODE_PRIVATE);
                prefs.getBoolean("IS_APP_TOUR_SHOWN", false);
                insetDeviceClassDefault();
                Intent intent = new Intent(WelcomeScreenNew.this, TabbedActivity.class);
                WelcomeScreenNew.this.startActivity(intent);
                WelcomeScreenNew.this.finish();
            } else if (result == START_DATA_PRIVACY_SCREEN) {
                // This activity is kept open so the privacy screen's result comes back under
                // DATA_PRIVACY_REQUEST. setUserDetails runs again on the main thread before
                // launch.
                try {
                    Intent intent = new Intent(WelcomeScreenNew.this, DataPrivacyActivity.class);
                    intent.putExtra("FromLogin", 1);
                    setUserDetails();
                    startActivityForResult(intent, DATA_PRIVACY_REQUEST);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else if (result == START_DEVICE_SCREEN) {
                Intent intent = new Intent(WelcomeScreenNew.this, DeviceInfoListScreen.class);
                WelcomeScreenNew.this.startActivity(intent);
                WelcomeScreenNew.this.finish();
            } else if (result == UPDATE_SITE_USER) {
                insetDeviceClassDefault();
                Intent intent = new Intent(WelcomeScreenNew.this, DataPrivacyActivity.class);
                // Set in the same main-thread pass as startActivity, so the flag is already in
                // place when DataPrivacyActivity is created.
                com.obbetia.connect.healthmanager.core.util.Constants.IS_UPDATE_SITE_USER = true;
                WelcomeScreenNew.this.startActivity(intent);
                WelcomeScreenNew.this.finish();
                ApplicationMgmt.closeTabbedActivity();
            } else if (result == INVALID_USER_DETAILS) {
                // Errors are shown only while the activity is not finishing, so a closing screen
                // does not try to display them.
                if (!WelcomeScreenNew.this.isFinishing()) {
                    showError(getString(com.obbetia.connect.healthmanager.core.R.string.Validations_InvalidCredentials));
                }
            } else if (result == ERROR) {
                if (!WelcomeScreenNew.this.isFinishing()) {
                    showError(getString(com.obbetia.connect.healthmanager.core.R.string.ServerRequest_Msg_Failed));
                }
            }
        }
    }
}
