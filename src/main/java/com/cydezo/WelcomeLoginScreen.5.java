package com.cydezo;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import com.obbetia.connect.healthmanager.core.json.ActivitySensorSettings;
import com.obbetia.connect.healthmanager.core.json.GetValidateUserDetails;
import com.obbetia.connect.healthmanager.core.json.GlucoseSettings;
import com.obbetia.connect.healthmanager.core.json.UserProfilePicture;
import com.obbetia.connect.healthmanager.core.json.WaterSettings;
import com.obbetia.connect.healthmanager.core.json.WeightSettings;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.google.gson.Gson;
import com.gardedex.connect.HealthForYou.R;
import com.gardedex.connect.HealthForYou.logger.Logger;
import com.gardedex.connect.HealthForYou.logger.LoggerFactory;
import com.gardedex.connect.HealthForYou.logger.dbmanager.DatabaseManager;
import com.cydezo.healthcoach.application.ApplicationMgmt;
import com.cydezo.util.HFYSecurePreferences;
import java.util.HashMap;
import java.util.Map;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

/**
 * Login screen. It validates credentials against the server reply, falls back to the local
 * database when needed, and copies per-user settings into the global Constants fields.
 */
public class WelcomeLoginScreen extends AppCompatActivity implements View.OnClickListener, View.OnFocusChangeListener
{
    private static final String TAG;
    private final Logger log = LoggerFactory.getLogger(WelcomeLoginScreen.class);
    private EditText etLogInEmail = null;
    private EditText etLogInPassword = null;
    private String webResponse;
    private UserOperationTask userOperationTask;
    private GetValidateUserDetails validateUser;
    private boolean flag = true;
    private Button btnLogin;

    /**
     * Builds the weight-target map for the current USER_ID, so USER_ID must be set first. Only the
     * first matching row is read; the loop always breaks after one pass. With no row, the map
     * carries whatever Constants already held.
     */
    private Map<Object, Object> getWeightSettingsMap(){
        Map<Object, Object> settingsMap = new HashMap<>();
        SQLiteDatabase db =DatabaseManager.getInstance().openDatabase();
        Cursor cursor = db.query("WeightSettings", null, "UserId=" + Constants.USER_ID,
                null, null, null, null);
        //Get weight settings from the local DB
        if(cursor.getCount() != 0) {
            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    // Side effect: the global Constants targets are overwritten, not just the
                    // returned map.
                    Constants.TargetWeightKG = cursor.getFloat(cursor.getColumnIndex("TargetWeightKg"));
                    Constants.TargetWeightLB = cursor.getFloat(cursor.getColumnIndex("TargetWeightLb"));
                    break;
                }
            }
        }
        cursor.close();
        // Each open is balanced by a close, also when no row was found.
        DatabaseManager.getInstance().closeDatabase();

        settingsMap.put("TargetWeightKg", Constants.TargetWeightKG);
        settingsMap.put("TargetWeightLb", Constants.TargetWeightLB);
        return settingsMap;
    }

    /**
     * Same pattern as the weight map. Blob and text image data come from the first row for
     * USER_ID. With no row, earlier Constants values are returned.
     */
    private Map<Object, Object> getUserProfilePictureMap() {
        Map<Object, Object> autoSyncSettingsMap = new HashMap<>();
        SQLiteDatabase db =DatabaseManager.getInstance().openDatabase();
        Cursor cursor = db.query("UserProfilePicture", null, "UserId=" + Constants.USER_ID,
                null, null, null, null);
        //Get profile picture details from the local DB
        if(cursor.getCount() != 0) {
            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    Constants.ImageBlob = cursor.getBlob(cursor.getColumnIndex("ImageBlob"));
                    Constants.ImageData = cursor.getString(cursor.getColumnIndex("ImageData"));
                    break;
                }
            }
        }
        cursor.close();
        DatabaseManager.getInstance().closeDatabase();

        autoSyncSettingsMap.put("ImageBlob", Constants.ImageBlob);
        autoSyncSettingsMap.put("ImageData", Constants.ImageData);

        return autoSyncSettingsMap;
    }

    /**
     * Reads date, time, metric, language and first-day-of-week settings for USER_ID into
     * Constants. It then returns them keyed by their column names. With no row, the previous
     * Constants values are kept.
     */
    private Map<Object, Object> getSystemSettingsMap() {
        Map<Object, Object> systemSettingsMap = new HashMap<>();
        SQLiteDatabase db =DatabaseManager.getInstance().openDatabase();
        Cursor cursor = db.query("Settings", null, "UserId=" + Constants.USER_ID,
                null, null, null, null);
        //Get System Settings from the local DB
        if(cursor.getCount() != 0) {
            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    Constants.DATE_FORMAT = cursor.getString(cursor.getColumnIndex("DateFormat"));
                    Constants.TIME_FORMAT = cursor.getString(cursor.getColumnIndex("TimeFormat"));
                    Constants.METRIC_FORMAT = cursor.getString(cursor.getColumnIndex("MetricFormat"));
                    Constants.LANGUAGE = cursor.getString(cursor.getColumnIndex("Language"));
                    Constants.FIRST_DAY_OF_WEEK = cursor.getInt(cursor.getColumnIndex("FirstDayOfWeek"));
                    break;
                }
            }
        }
        cursor.close();
        DatabaseManager.getInstance().closeDatabase();

        //Fill up system settings details.
        systemSettingsMap.put("TimeFormat", Constants.TIME_FORMAT);
        systemSettingsMap.put("DateFormat", Constants.DATE_FORMAT);
        systemSettingsMap.put("MetricFormat", Constants.METRIC_FORMAT);
        systemSettingsMap.put("Language",Constants.LANGUAGE);
        systemSettingsMap.put("FirstDayOfWeek", Constants.FIRST_DAY_OF_WEEK);

        return systemSettingsMap;
    }

    /**
     * Both the mg/dL and mmol ranges are copied as received; neither is derived from the other
     * here.
     */
    private void setGlucoseSettings(GlucoseSettings _glucoseSettings) {
        Constants.TargetStartValue_mgdl = Float.valueOf(_glucoseSettings.getTargetStartValue_mgdl());
        Constants.TargetEndValue_mgdl = Float.valueOf(_glucoseSettings.getTargetEndValue_mgdl());
        Constants.TargetStartValue_mmol = Float.valueOf(_glucoseSettings.getTargetStartValue_mmol());
        Constants.TargetEndValue_mmol = Float.valueOf(_glucoseSettings.getTargetEndValue_mmol());
        Constants.DisplayUnit = _glucoseSettings.getDisplayUnit();
    }

    /**
     * Fields are copied into the existing shared settings object rather than replacing it. Other
     * holders of Constants.currentUserActivitySensorSettings therefore see the new values.
     */
    private void setActivitySensorSettings(ActivitySensorSettings _activitySensorSettings) {
        Constants.currentUserActivitySensorSettings.setUserId(_activitySensorSettings.getUserId());
        Constants.currentUserActivitySensorSettings.setGoalSteps(_activitySensorSettings.getGoalSteps());
        Constants.currentUserActivitySensorSettings.setWeightKg(_activitySensorSettings.getWeightKg());
        Constants.currentUserActivitySensorSettings.setWeightPound(_activitySensorSettings.getWeightPound());
        Constants.currentUserActivitySensorSettings.setStrideWalkCM(_activitySensorSettings.getStrideWalkCM());
        Constants.currentUserActivitySensorSettings.setStrideWalkFt(_activitySensorSettings.getStrideWalkFt());
        Constants.currentUserActivitySensorSettings.setStrideWalkInch(_activitySensorSettings.getStrideWalkInch());
        Constants.currentUserActivitySensorSettings.setStrideRunCM(_activitySensorSettings.getStrideRunCM());
        Constants.currentUserActivitySensorSettings.setStrideRunFt(_activitySensorSettings.getStrideRunFt());
        Constants.currentUserActivitySensorSettings.setStrideRunInch(_activitySensorSettings.getStrideRunInch());
        Constants.currentUserActivitySensorSettings.setCreatedDate(_activitySensorSettings.getCreatedDate());
        Constants.currentUserActivitySensorSettings.setUpdatedDate(_activitySensorSettings.getUpdatedDate());
        Constants.currentUserActivitySensorSettings.setRevision(_activitySensorSettings.getRevision());
        Constants.currentUserActivitySensorSettings.setDeletedDate(_activitySensorSettings.getDeletedDate());
        Constants.currentUserActivitySensorSettings.setIsDeleted(_activitySensorSettings.getIsDeleted());
        Constants.currentUserActivitySensorSettings.setGlobalTime(_activitySensorSettings.getGlobalTime());
        Constants.currentUserActivitySensorSettings.setIsNewRecord(_activitySensorSettings.getIsNewRecord());
        Constants.currentUserActivitySensorSettings.setSource(_activitySensorSettings.getSource());
        Constants.currentUserActivitySensorSettings.setUpdatedSource(_activitySensorSettings.getUpdatedSource());
        Constants.currentUserActivitySensorSettings.setGoalUnit(_activitySensorSettings.getGoalUnit());
        Constants.currentUserActivitySensorSettings.setGoalSleep(_activitySensorSettings.getGoalSleep());
        Constants.currentUserActivitySensorSettings.setAlarmStatus(_activitySensorSettings.getAlarmStatus());
        Constants.currentUserActivitySensorSettings.setAlarmHour(_activitySensorSettings.getAlarmHour());
        Constants.currentUserActivitySensorSettings.setAlarmMinute(_activitySensorSettings.getAlarmMinute());
        // A null or empty MAC address is stored as "" so later readers always get a non-null
        // string.
        if(_activitySensorSettings.getMacAddress()!= null && _activitySensorSettings.getMacAddress().length()>0){
            Constants.currentUserActivitySensorSettings.setMacAddress(_activitySensorSettings.getMacAddress());
        }
        else{
            Constants.currentUserActivitySensorSettings.setMacAddress("");
        }
        Constants.currentUserActivitySensorSettings.setOver100PctGoal(_activitySensorSettings.getOver100PctGoal());
        Constants.currentUserActivitySensorSettings.setCalorieBurnedPerStep(_activitySensorSettings.getCalorieBurnedPerStep());
        Constants.currentUserActivitySensorSettings.setBMR(_activitySensorSettings.getBMR());
        Constants.currentUserActivitySensorSettings.setCalorieGoal(_activitySensorSettings.getCalorieGoal());
        // Goal is filled from GoalSteps, the same value as setGoalSteps above.
        Constants.currentUserActivitySensorSettings.setGoal(_activitySensorSettings.getGoalSteps());

    }

    /**
     * Copies into the shared Constants.currentUserWeightSettings instance. Its identity is kept,
     * so existing references stay valid.
     */
    private void setWeightSettings(WeightSettings _weightSettings) {
        Constants.currentUserWeightSettings.setUserId(_weightSettings.getUserId());
        Constants.currentUserWeightSettings.setTargetWeightKG(_weightSettings.getTargetWeightKG());
        Constants.currentUserWeightSettings.setTargetWeightLB(_weightSettings.getTargetWeightLB());
        Constants.currentUserWeightSettings.setCreatedDate(_weightSettings.getCreatedDate());
        Constants.currentUserWeightSettings.setUpdatedDate(_weightSettings.getUpdatedDate());
        Constants.currentUserWeightSettings.setRevision(_weightSettings.getRevision());
        Constants.currentUserWeightSettings.setDeletedDate(_weightSettings.getDeletedDate());
        Constants.currentUserWeightSettings.setIsDeleted(_weightSettings.getIsDeleted());
        Constants.currentUserWeightSettings.setGlobalTime(_weightSettings.getGlobalTime());
        Constants.currentUserWeightSettings.setIsNewRecord(_weightSettings.getIsNewRecord());
        Constants.currentUserWeightSettings.setSource(_weightSettings.getSource());
        Constants.currentUserWeightSettings.setUpdatedSource(_weightSettings.getUpdatedSource());

    }

    /**
     * Copies the profile picture fields into the shared Constants instance; the object itself is
     * not replaced.
     */
    private void setUserProfilePictureData(UserProfilePicture _userProfilePicture) {
        Constants.currentUserProfilePicture.setUserId(_userProfilePicture.getUserId());
        Constants.currentUserProfilePicture.setImageBlob(_userProfilePicture.getImageBlob());
        Constants.currentUserProfilePicture.setImageData(_userProfilePicture.getImageData());
        Constants.currentUserProfilePicture.setDeleted(_userProfilePicture.isDeleted());
        Constants.currentUserProfilePicture.setDeletedDate(_userProfilePicture.getDeletedDate());
        Constants.currentUserProfilePicture.setCreatedDate(_userProfilePicture.getCreatedDate());
        Constants.currentUserProfilePicture.setUpdatedDate(_userProfilePicture.getUpdatedDate());
        Constants.currentUserProfilePicture.setGlobalTime(_userProfilePicture.getGlobalTime());
        Constants.currentUserProfilePicture.setSource(_userProfilePicture.getSource());
        Constants.currentUserProfilePicture.setUpdatedSource(_userProfilePicture.getUpdatedSource());

    }

    /**
     * Copies the water target and sync metadata into the shared Constants.currentUserWaterSettings
     * instance.
     */
    private void setWaterSettings(WaterSettings _waterSettings) {
        Constants.currentUserWaterSettings.setUserId(_waterSettings.getUserId());
        Constants.currentUserWaterSettings.setTargetWater(_waterSettings.getTargetWater());
        Constants.currentUserWaterSettings.setCreatedDate(_waterSettings.getCreatedDate());
        Constants.currentUserWaterSettings.setUpdatedDate(_waterSettings.getUpdatedDate());
        Constants.currentUserWaterSettings.setRevision(_waterSettings.getRevision());
        Constants.currentUserWaterSettings.setDeletedDate(_waterSettings.getDeletedDate());
        Constants.currentUserWaterSettings.setGlobalTime(_waterSettings.getGlobalTime());
        Constants.currentUserWaterSettings.setIsNewRecord(_waterSettings.getIsNewRecord());
        Constants.currentUserWaterSettings.setSource(_waterSettings.getSource());
        Constants.currentUserWaterSettings.setUpdatedSource(_waterSettings.getUpdatedSource());
    }

    /**
     * Decides the login outcome. Possible results are local login, e-mail not verified, account
     * blocked, or one of several background user syncs, depending on the server reply and local
     * User rows.
     */
    private void userOperations() {
        log.info(TAG + " userOperations - isCloudUserWantsToRegister:"+Constants.isCloudUserWantsToRegister);
        Log.i(TAG, " userOperations - isCloudUserWantsToRegister:" + Constants.isCloudUserWantsToRegister);
        // Set when this login is part of a cloud registration. It changes both the USER_ID lookup
        // and the flag passed to the background task.
        Boolean isRegister = false;
        if (Constants.isCloudUserWantsToRegister) {
            updateUser();
            isRegister = true;
        }
        // The reply stored in webResponse is parsed only after updateUser() has run. Gson returns
        // null for a null or empty string, so a missing reply goes to the local login check below.
        validateUser = new Gson().fromJson(webResponse, GetValidateUserDetails.class);
        log.info(TAG + " userOperations - validateUser:"+validateUser);
        Log.i(TAG, " userOperations - validateUser:" + validateUser);
        if (validateUser == null) {
            // With no server answer, login is checked against the local database. The entered
            // password is hashed with the salt kept in the "LogInUserDetails" secure preferences.
            HFYSecurePreferences secureSettings = new HFYSecurePreferences(WelcomeLoginScreen.this, "LogInUserDetails", "SECURE_PREFERENCES_KEY_PLACEHOLDER", true);
            String salt = secureSettings.getString("Salt");
            int response = checkForLoginUser(etLogInEmail.getText().toString().trim(), getEncryptedPassword(etLogInPassword.getText().toString().trim(), salt));
            // checkForLoginUser returns 1 for a match. Any other value is treated as invalid
            // credentials.
            if (response == 1) {
                insetDeviceClassDefault();
                Intent intent = new Intent(WelcomeLoginScreen.this, TabbedActivity.class);
                // The progress dialog is dismissed before the welcome screen is closed and this
                // activity finishes, so it is never left attached to a finished window.
                dismissProgressDialog();
                //close the activity after successful login
                ApplicationMgmt.closeWelcomeScreenNew();
                startActivity(intent);
                // Finishing here keeps Back from returning to the login form after a successful
                // login.
                finish();
            } else {
                dismissProgressDialog();
                flag = false;
                log.info(TAG + " userOperations : InvalidCredentials");
                Log.i(TAG, " userOperations : InvalidCredentials");
                showError(getResources().getString(com.obbetia.connect.healthmanager.core.R.string.Validations_InvalidCredentials));
            }
        } else {
            // The status is compared case-insensitively. An empty or null status falls through to
            // the normal validity checks.
            if (!TextUtils.isEmpty(validateUser.getUserStatus()) && validateUser.getUserStatus().equalsIgnoreCase("NotVerified")) {
                dismissProgressDialog();
                showEmailVerifyDialog();
                btnLogin.setEnabled(true);
                // This path returns early, so the "finished" log lines below are not written. The
                // login button is re-enabled so the user can try again after verifying.
                return;
            } else {
                boolean isUserVerified = Boolean.valueOf(validateUser.getIsValidUser());
                log.info(TAG + " Check Response :: IsValidUser : " + isUserVerified + ", validateUser.getsendMaxFailedPasswordAttemptEmail:"+validateUser.getsendMaxFailedPasswordAttemptEmail());
                Log.i(TAG, " Check Response :: IsValidUser : " + isUserVerified + ", validateUser.getsendMaxFailedPasswordAttemptEmail:" + validateUser.getsendMaxFailedPasswordAttemptEmail());
                // A blocked account is checked before validity, so it shows Account_Blocked even
                // when the credentials are valid.
                if (!validateUser.getsendMaxFailedPasswordAttemptEmail()) {
                    // Check Response
                    if (isUserVerified) {

                        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
                        // Only guest rows (IsGuestUser = 1) are read here; the first match is
                        // used.
                        Cursor cursor = db.query("User", new String[]{"UserId", "EmailId"}, "IsGuestUser=?", new String[]{String.valueOf(1)}, null, null, null);
                        try {
                            if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                                // The guest row counts as the same person only when its stored
                                // e-mail equals the server e-mail, ignoring case and surrounding
                                // spaces.
                                if (cursor.getColumnIndex("EmailId") != -1 && cursor.getString(cursor.getColumnIndex("EmailId")) != null
                                        && validateUser.getEmail().trim().equalsIgnoreCase(cursor.getString(cursor.getColumnIndex("EmailId")).trim())) {
                                    //guest user present in system update guest user details with cloud user in backgruond
                                    flag = false;
                                    // The cursor is closed before starting background work so the
                                    // task does not run while this query still holds it.
                                    if (cursor != null && !cursor.isClosed()) {
                                        cursor.close();
                                    }
                                    updateCurrentUser();
                                    destroyAsync(userOperationTask);
                                    userOperationTask = new UserOperationTask();
                                    // false is passed because the existing guest row is updated
                                    // rather than a new user inserted.
                                    userOperationTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, false);

                                } else {
                                    // guest user with different or no emailid present in system
                                    dismissProgressDialog();
                                    // USER_ID points at the guest row so the user-exists dialog
                                    // acts on that account.
                                    Constants.USER_ID = cursor.getInt(cursor.getColumnIndex("UserId"));
                                    if (cursor != null && !cursor.isClosed()) {
                                        cursor.close();
                                    }
                                    userExistDialog();
                                }
                            } else {
                                String[] columnName = {"UserId"};
                                String[] selectionArgs = {validateUser.getEmail().trim()};
                                if (cursor != null && !cursor.isClosed()) {
                                    cursor.close();
                                }
                                // No guest row matched, so look for any local user with the server
                                // e-mail.
                                cursor = db.query("User", columnName, "EmailId=?", selectionArgs, null, null, null);
                                if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                                    //email id present in system update guest user details with cloud user in backgruond
                                    Constants.USER_ID = cursor.getColumnIndex("UserId") != -1 ? cursor.getInt(cursor.getColumnIndex("UserId")) : 0;
                                    destroyAsync(userOperationTask);
                                    userOperationTask = new UserOperationTask();
                                    userOperationTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, false);
                                } else {
                                    //emailid not in system insert cloud user in backgruond
                                    if (cursor != null && !cursor.isClosed()) {
                                        cursor.close();
                                    }
                                    // Cleared so the finally block does not touch a closed cursor
                                    // when the query below is skipped.
                                    cursor = null;
                                    // On a plain login (not registration), USER_ID is set to the
                                    // first local user whose e-mail differs from the server
                                    // e-mail. It is left unchanged if there is none.
                                    if (!isRegister) {
                                        cursor = db.query("User", new String[]{"UserId"}, "EmailId<>?", new String[]{validateUser.getEmail().trim()}, null, null, null);
                                        if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst() && cursor.getColumnIndex("UserId") != -1) {
                                            Constants.USER_ID = cursor.getInt(cursor.getColumnIndex("UserId"));
                                        }
                                    }
                                    destroyAsync(userOperationTask);
                                    userOperationTask = new UserOperationTask();
                                    // true only for a plain login. During registration, false is
                                    // passed.
                                    userOperationTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, !isRegister);
                                }
                            }

                        } catch (Exception e) {
                            Log.e(TAG, "userOperations()", e);
                            log.error(TAG + " userOperations() - error:", e);
                            try {
                                btnLogin.setEnabled(true);
                            } catch (Exception ex) {
                                log.error(TAG + " userOperations() - error:", ex);
                                Log.e(TAG, " userOperations() - error:", ex);
                            }
                        } finally {
                            if (cursor != null && !cursor.isClosed()) {
                                cursor.close();
                            }
                            // Every openDatabase() in this method is paired with this
                            // closeDatabase(), whichever branch ran.
                            DatabaseManager.getInstance().closeDatabase();
                        }
                    } else {
                        // login in offline
                        int response = checkForLoginUser(etLogInEmail.getText().toString().trim(), getEncryptedPassword(etLogInPassword.getText().toString().trim()));
                        if (response == 1) {
                            insetDeviceClassDefault();
                            Intent intent = new Intent(WelcomeLoginScreen.this, TabbedActivity.class);
                            dismissProgressDialog();
                            //close the activity after successful login
                            ApplicationMgmt.closeWelcomeScreenNew();
                            startActivity(intent);
                            finish();
                        } else {
                            dismissProgressDialog();
                            flag = false;
                            log.error("userOperations : InvalidCredentials");
                            showError(getResources().getString(com.obbetia.connect.healthmanager.core.R.string.Validations_InvalidCredentials));
                        }

                    }
                } else {
                    log.error("userOperations : Account_Blocked");
                    dismissProgressDialog();
                    flag = false;
                    showError(getResources().getString(com.obbetia.connect.healthmanager.core.R.string.Account_Blocked));
                }
            }
        }
        log.info(TAG + " userOperations - finished");
        Log.i(TAG, " userOperations - finished");
    }

    private void showEmailVerifyDialog()
    {
        try{
            // The dialog is not cancelable, so it closes only through one of its two buttons. Both
            // buttons just dismiss it.
            final Dialog dialog = new Dialog(this);
            dialog.setContentView(R.layout.login_email_not_verify);
            // The transparent window background lets the layout's own shape show without the
            // default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setCancelable(false);

            final TextView mTvCancel = (TextView) dialog.findViewById(R.id.tvCancel);
            TextView mTvOk = (TextView) dialog.findViewById(R.id.tvOk);
            mTvOk.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(final View v)
                {
                    dialog.dismiss();
                }
            });
            mTvCancel.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(final View v)
                {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
        catch (Exception e){
            // Failures while building the dialog are only logged; the login screen stays as it is.
            log.error(TAG + " showEmailVerifyDialog - error:"+ Log.getStackTraceString(e));
        }
    }
}
