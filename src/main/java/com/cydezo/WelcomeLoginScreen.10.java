package com.cydezo;
import android.content.ContentValues;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import com.obbetia.connect.healthmanager.core.R;
import com.obbetia.connect.healthmanager.core.json.PostCreateNewUserDetails;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.core.util.Utilities;
import com.obbetia.connect.healthmanager.core.webservices.GetSendUserForgotPasswordService;
import com.obbetia.connect.healthmanager.data.datahelper.CommonDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.SettingsDataHelper;
import com.google.gson.Gson;
import com.gardedex.connect.HealthForYou.logger.Logger;
import com.gardedex.connect.HealthForYou.logger.LoggerFactory;
import com.gardedex.connect.HealthForYou.logger.dbmanager.DatabaseManager;
import com.cydezo.healthcoach.application.ApplicationMgmt;
import com.cydezo.healthcoach.settings.Synchronization;
import com.cydezo.util.GIFHorizontalProgressDialog;
import com.cydezo.util.HFYSecurePreferences;

import java.io.IOException;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

/**
 * Login screen. Its background tasks share one progress dialog and the login button. Each task
 * disables the button or shows the dialog before its work and restores them in onPostExecute.
 */
public class WelcomeLoginScreen extends AppCompatActivity implements View.OnClickListener, View.OnFocusChangeListener {

    private Button btnLogin;
    private CommonDataHelper commonDataHelper = null;
    private PostCreateNewUserDetails newUserDetails;
    private SettingsDataHelper settingsDataHelper;
    private GIFHorizontalProgressDialog progressDialog = null;
    private EditText etLogInEmail = null;
    private EditText etLogInPassword = null;

    private static final String TAG;
    private final Logger log = LoggerFactory.getLogger(WelcomeLoginScreen.class);

    
    /**
     * Offline login check. onPostExecute maps the result: 1 opens the main tabs, 0 shows no
     * internet, 2 shows invalid offline credentials, 3 shows a server failure.
     */
    private class CheckUserExistsTask extends AsyncTask<Void, Void, Integer> {

        @Override
        protected void onPreExecute() {
            try {
                // Stops a second tap from starting another task while this one runs. onPostExecute
                // turns it back on whatever the result.
                btnLogin.setEnabled(false);
                if (progressDialog == null) {
                    progressDialog = GIFHorizontalProgressDialog.getInstance();
                }
                // The dialog is a shared instance, and isShowing is a static flag. Checking both
                // keeps a dialog that another task already opened from being shown a second time.
                if (!progressDialog.isVisible() && !GIFHorizontalProgressDialog.isShowing) {
                    progressDialog.setMessage(getResources().getString(
                            R.string.login_dialog_desc));
                    progressDialog.setCancelable(false);
                    progressDialog.show(getFragmentManager(),TAG);
                }
            } catch (Exception e) {
                log.error("CheckUserExistsTask - onPreExecute - ",e);
                Log.e(TAG, "CheckUserExistsTask", e);
            }
        }

        @Override
        protected Integer doInBackground(Void... inputData) {
            try {
                log.info("CheckUserExistsTask - doInBackground");
                Log.i(TAG, "CheckUserExistsTask - doInBackground");
                HFYSecurePreferences preferences = new HFYSecurePreferences( WelcomeLoginScreen.this, "LogInUserDetails", "PREFERENCES_KEY_PLACEHOLDER", true);
                String email = preferences.getString("E-Mail");
                String encryptedPassword = preferences.getString("Salt");
                if(TextUtils.isEmpty(email) && TextUtils.isEmpty(encryptedPassword)){
                    return checkForLoginUser(etLogInEmail.getText().toString().trim(), getEncryptedPassword(etLogInPassword.getText().toString().trim(), encryptedPassword));
                }
                // Reached when a stored e-mail or password exists: the result is 3 with a
                // connection and 0 without one.
                return haveInternet() ? 3 : 0;
            } catch (Exception e) {
                log.error(TAG + " CheckUserExistsTask - doInBackground - ",e);
                Log.e(TAG, "CheckUserExistsTask - doInBackground - ", e);
                // Any exception shows the same message as a failed server request.
                return 3;
            }
        }

        @Override
        protected void onPostExecute(Integer result) {
            dismissProgressDialog();
            log.info("CheckUserExistsTask - onPostExecute - result:" + result);
            Log.i(TAG, "CheckUserExistsTask - onPostExecute - result:" + result);
            if (result == 1) {
                insetDeviceClassDefault();
                Intent intent = new Intent(WelcomeLoginScreen.this,
                        TabbedActivity.class);
                ApplicationMgmt.closeWelcomeScreenNew();
                startActivity(intent);
                finish();
            } else if (result == 0) {
                showError(getResources().getString(R.string.Warning_NoInternet));
            } else if (result == 2) {
                showError(getResources().getString(R.string.offline_login_invalid_credentials_message));
            } else if (result == 3) {
                // Showing a dialog on an activity that is already finishing is skipped.
                if(!isFinishing()) {
                    showError(getString(R.string.ServerRequest_Msg_Failed));
                }
            }
            btnLogin.setEnabled(true);
        }
    }


    /**
     * Turns a guest account into the cloud account the server returns. It rewrites local Source
     * tags to the new device, copies server settings into the local tables, then starts a sync.
     */
    private class UpdateGuestUser extends AsyncTask<Void, String, Integer> {
        public static final int START_TABBED_ACTIVITY = 0;
        public static final int INVALID_USER_DETAILS = 1;
        public static final int ACCOUNT_BLOCKED = 2;
        public static final int ERROR = 3;

        protected void onPreExecute() {
            if (progressDialog == null) {
                progressDialog = GIFHorizontalProgressDialog.getInstance();
            }
            if (!progressDialog.isVisible() && !GIFHorizontalProgressDialog.isShowing) {
                progressDialog.setMessage(getResources().getString(
                        R.string.login_dialog_desc));
                progressDialog.setCancelable(false);
                progressDialog.show(getFragmentManager(),TAG);
            }
        }

        protected Integer doInBackground(Void... inputData) {
            // Stays ERROR when there is no connection, when IS_CLOUD is false, or when anything
            // below throws. Each of these shows the server failure message.
            int result = ERROR;
            boolean isInternetAvailable = haveInternet();
            try {

                if (isInternetAvailable) {
                    if (Constants.IS_CLOUD) {
                        final String responseData = callExistingUserWebService();
                        final Gson gson = new Gson();
                        newUserDetails = gson.fromJson(responseData, PostCreateNewUserDetails.class);
                        // A response that parses to null is handled the same way as the
                        // max-failed-attempts flag.
                        if (newUserDetails == null || newUserDetails.getsendMaxFailedPasswordAttemptEmail()) {
                            result = ACCOUNT_BLOCKED;
                        } else if (newUserDetails.getFinalIdentifier() != null) {
                            SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
                            String uniqueId = newUserDetails.getDeviceId();
                            Constants.encryptedPassword = newUserDetails.getEncryptedPassword();
                            Constants.EMAIL_ID = newUserDetails.getEmail();
                            String userQuery = "Select * from User Where UserId="
                                    + Constants.USER_ID;
                            Cursor preCursor = db.rawQuery(userQuery, null);
                            preCursor.moveToFirst();
                            // A device ID from the server wins. Otherwise the stored DeviceId is
                            // reused, unless it is missing or equals "******"; then a new ID is
                            // built from the final identifier.
                            if (uniqueId == null) {
                                if (preCursor.getCount() > 0 && preCursor.getString(preCursor.getColumnIndex("DeviceId")) != null) {
                                    if(preCursor.getString(preCursor.getColumnIndex("DeviceId")).equals("******")) {
                                        Constants.APP_DEVICE_ID = getDeviceIdForDevice(newUserDetails.getFinalIdentifier(), "AN", Utilities.getVersionNumber(1));
                                    } else {
                                        Constants.APP_DEVICE_ID = preCursor.getString(preCursor.getColumnIndex("DeviceId"));
                                    }
                                } else {
                                    Constants.APP_DEVICE_ID = getDeviceIdForDevice(newUserDetails.getFinalIdentifier(), "AN", Utilities.getVersionNumber(1));
                                }
                            } else {
                                Constants.APP_DEVICE_ID = uniqueId;
                            }
                            final String[] tableNames = new String[]{"User",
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
                                    "WaterSettings",
                                    "TemperatureMeasurements",
                                    "WaterMeasurements",
                                    "UserProfilePicture",
                                    "ASDeviceSettings"};
                            // Stays empty when the User row has no Source, and then no rewrite
                            // runs.
                            String oldSource = "";
                            String newSource = Constants.APP_TYPE_AND_VERSION + Constants.APP_DEVICE_ID;
                            Cursor cursor = db.query("User", new String[] {"Source"}, "UserId=" + Constants.USER_ID, null, null, null, null);
                            if (cursor != null && cursor.getCount() > 0) {
                                cursor.moveToFirst();
                                oldSource = cursor.getString(0);
                                // Only the first 11 characters of the old Source are swapped. For
                                // example, the stored "ABCDEFGHIJK-rest" gives "ABCDEFGHIJK", and
                                // the pattern "ABCDEFGHIJK%%" matches any value that starts with
                                // it. A Source shorter than 11 characters throws, and the task
                                // ends as ERROR.
                                oldSource = oldSource.substring(0, 11);
                                String sourcePattern = oldSource + "%%";
                                // The same prefix swap runs on every user-owned table, on both
                                // Source and UpdatedSource, so these records point to the new
                                // device.
                                for (int i = 0; i < tableNames.length; i++) {
                                    String queryScript =  "Update " + tableNames[i] + " Set Source = replace(Source, ?, ?), UpdatedSource = replace(UpdatedSource, ?, ?)" +
                                            " where UserId = " + Constants.USER_ID + " And (Source like ? OR UpdatedSource like ?)";
                                    db.execSQL(queryScript, new Object[]{oldSource, newSource, oldSource, newSource, sourcePattern, sourcePattern});
                                }
                                // This table has no UserId filter, so matching rows of every user
                                // are rewritten.
                                db.execSQL("Update DeviceClientDetails Set Source = replace(Source, ?, ?), UpdatedSource = replace(UpdatedSource, ?, ?)" +
                                        " where (Source like ? OR UpdatedSource like ?)",
                                        new Object[]{oldSource, newSource, oldSource, newSource, sourcePattern, sourcePattern});
                                db.execSQL("Update SleepDetails Set Source = replace(Source, ?, ?)" +
                                        " where UserId = " + Constants.USER_ID + " And (Source like ?)",
                                        new Object[]{oldSource, newSource, sourcePattern});
                                // There is no LIKE filter here, because replace leaves rows
                                // without the prefix unchanged. Queued records are rewritten so
                                // that later syncs send the new Source.
                                db.execSQL("Update SynchronizationQueue Set RecordData = replace(RecordData, ?, ?) where UserId = " + Constants.USER_ID,
                                        new Object[]{oldSource, newSource});

                                cursor.close();
                            }

                            // The settings copy needs an existing local User row. Without one the
                            // login counts as invalid.
                            if (preCursor.getCount() > 0) {
                                db.update("User", getUpdateduserCV(), "UserId="
                                        + Constants.USER_ID, null);
                                settingsDataHelper.updateASSettingsForHC(getCurrentActivitySensorSettings(newUserDetails.getActivitySensorSettings()));

                                settingsDataHelper.updateWeightSettingsForHC(getCurrentWeightSettings(newUserDetails.getWeightSettings()));

                                settingsDataHelper.updateWaterSettingsForHFY(getCurrentWaterSettings(newUserDetails.getWaterSettings()));

                                commonDataHelper.updateUserProfilePictureForHC(getCurrentUserProfilePictureData(newUserDetails.getUserProfilePicture()));
                                db.update("GlucoseSettings",
                                        getUpdatedGlucoseSettingsCV(),
                                        "UserId=" + Constants.USER_ID,
                                        null);
                                if (newUserDetails.getDeviceClassDurationSetting().size() != 0) {
                                    for (int i = 0; i < newUserDetails.getDeviceClassDurationSetting()
                                            .size(); i++) {
                                        // Only existing rows for each duration are updated. A
                                        // duration from the server with no local row is not
                                        // inserted.
                                        db.update("DeviceClassDurationSettings",
                                                getUpdatedDevicesettingsCV(i),
                                                "UserId=? and Duration=?",
                                                new String[]{Constants.USER_ID + "",
                                                        newUserDetails
                                                                .getDeviceClassDurationSetting().get(i)
                                                                .getDuration()});

                                    }
                                }
                                Cursor checkUpdate = db.rawQuery(
                                        "Select * from User where UserId="
                                                + Constants.USER_ID, null);
                                // This marks the current user as last active. The next statement
                                // clears the flag on every other user, so exactly one row keeps
                                // it.
                                if (checkUpdate != null) {
                                    if (checkUpdate.getCount() > 0) {
                                        if (checkUpdate.moveToFirst()) {
                                            final ContentValues cv = new ContentValues();
                                            cv.put("IsLastActive", true);
                                            db.update("User", cv, "UserId="
                                                    + Constants.USER_ID, null);
                                        }
                                    }
                                }
                                checkUpdate.close();
                                db.execSQL("Update User set IsLastActive=0 where UserId <>" + Constants.USER_ID);
                                insert_SyncRecordHistory();
                                insertUserSyncSettings();
                                DatabaseManager.getInstance().closeDatabase();
                                // Both flags are cleared before the sync, so a later run of this
                                // task skips the cloud branch.
                                Constants.IS_CLOUD = false;
                                Constants.IS_GUEST = false;
                                // This replaces the dialog text while the sync starts.
                                // onProgressUpdate relies on the dialog created in onPreExecute.
                                publishProgress(getString(R.string.Progress_Synchronization));
                                // The old tab screen is closed before the sync starts and
                                // onPostExecute opens a fresh one.
                                ApplicationMgmt.closeTabbedActivity();
                                new Synchronization(WelcomeLoginScreen.this).startSynchronization();

                                result = START_TABBED_ACTIVITY;

                            } else {
                                result = INVALID_USER_DETAILS;
                            }

                        } else {
                            result = INVALID_USER_DETAILS;
                        }
                    }
                }

            } catch (Exception e) {
                Log.e(TAG, "performTask()", e);
                log.error("performTask() - ",e);
            }
            return result;
        }


        protected void onProgressUpdate(String... progress) {
            progressDialog.setMessage(progress[0]);
        }

        protected void onPostExecute(Integer result) {
             dismissProgressDialog();
            if (result == START_TABBED_ACTIVITY) {
                // The language flag is set only on this path, not after the offline login.
                Constants.IS_LANGUAGE = true;
                insetDeviceClassDefault();
                Intent intent = new Intent(WelcomeLoginScreen.this,
                        TabbedActivity.class);
                ApplicationMgmt.closeWelcomeScreenNew();
                startActivity(intent);
                finish();
            } else if (result == INVALID_USER_DETAILS) {
                if(!isFinishing()) {
                    showError(getResources().getString(R.string.Validations_InvalidCredentials));
                }
            } else if (result == ACCOUNT_BLOCKED) {
                if(!isFinishing()) {
                    showError(getResources().getString(R.string.Account_Blocked));
                }
            } else if (result == UpdateGuestUser.ERROR) {
                if(!isFinishing()){
                    showError(getResources().getString(R.string.ServerRequest_Msg_Failed));
                }
            }

            btnLogin.setEnabled(true);
        }
    }

    /**
     * Asks the server to send a password reset mail for the address typed in the e-mail field.
     */
    private class ForgotPasswordTask extends AsyncTask<String, Void, String> {


        protected void onPreExecute() {

            if (progressDialog == null) {
                progressDialog = GIFHorizontalProgressDialog.getInstance();
            }
            if (!progressDialog.isVisible() && !GIFHorizontalProgressDialog.isShowing) {
                progressDialog.setMessage(getResources().getString(
                        R.string.login_dialog_desc));
                progressDialog.setCancelable(false);
                progressDialog.show(getFragmentManager(),TAG);
            }

        }

        protected String doInBackground(String... inputData) {
            String userForgotPasswordMail = "";
            try {
                userForgotPasswordMail = GetSendUserForgotPasswordService
                        .getUserForgotPasswordMail(etLogInEmail.getText()
                                .toString().trim());
            } catch (IOException e) {
                log.error(TAG + " ForgotPasswordTask - error:"+ e.getMessage() + ", " + e.getCause());
                // An IOException is turned into an empty response, so onPostExecute always gets a
                // non-null string.
                userForgotPasswordMail = "";
            }

            Log.d(TAG, "ForgotPassword Response : " + userForgotPasswordMail);

            return userForgotPasswordMail;
        }


        protected void onPostExecute(String result) {

            dismissProgressDialog();
            String dialogMessage = null;
            // Only these two exact markers count as failures. Every other response text shows the
            // mail-sent confirmation.
            if (result.equals("UserDoesNotExist")) {
                dialogMessage = getString(R.string.Validations_EmailValidationMessage);
            } else if (result.equals("ErrorInMailSending")) {
                dialogMessage = getString(R.string.ForgotPassword_MailSendingFailed);
            } else {
                dialogMessage = getString(R.string.ForgotPassword_MailSent);
            }
            if(!isFinishing()) {
                showError(dialogMessage);
            }
        }
    }
    
}
