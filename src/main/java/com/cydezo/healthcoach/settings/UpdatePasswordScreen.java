/*
 * Changes the signed-in user's password from a three-field form, checking the input locally before
 * any network work. Saving runs a chain of steps. The form is validated, connectivity is checked,
 * a sync-version check runs on a background task, and only a compatible result starts a second
 * task. That task refreshes the access token, calls the update-password service, rewrites the
 * local User row, queues that row in SynchronizationQueue and then expires the token. The two
 * tasks share the progress dialog field, and the background work talks to the UI thread through
 * the static flag Constants.isPasswordUpdated. A confirmation dialog appears only when that flag
 * is set, and dismissing it finishes the activity, which can trigger a sync upload.
 */
package com.cydezo.healthcoach.settings;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.EditText;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.obbetia.connect.healthmanager.core.json.AccessToken;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.core.webservices.CheckSyncVersionService;
import com.obbetia.connect.healthmanager.core.webservices.ExpireAccessTokenService;
import com.obbetia.connect.healthmanager.core.webservices.GetAccessTokenService;
import com.obbetia.connect.healthmanager.core.webservices.GetUpdatePasswordService;
import com.obbetia.connect.healthmanager.data.datahelper.CommonDataHelper;
import com.google.gson.Gson;
import com.gardedex.connect.HealthForYou.R;
import com.gardedex.connect.HealthForYou.logger.Logger;
import com.gardedex.connect.HealthForYou.logger.LoggerFactory;
import com.gardedex.connect.HealthForYou.logger.dbmanager.DatabaseManager;
import com.cydezo.util.BaseActivity;
import com.cydezo.util.GIFHorizontalProgressDialog;
import com.cydezo.util.HFYSecurePreferences;
import com.cydezo.util.Utilities;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

public class UpdatePasswordScreen extends BaseActivity {
    private String TAG = UpdatePasswordResponse.class.getName();
    private final Logger log = LoggerFactory.getLogger(UpdatePasswordScreen.class);
    /**
     * Opened in onCreate on the "Synchronization" store, where userOperations reads and writes the
     * per-user keys AccessToken_<USER_ID> and SyncIntervalTime_<USER_ID>.
     */
    private HFYSecurePreferences securePreferences = null;
    private EditText ed_new_password = null;
    private EditText ed_repeat_new_password = null;
    private EditText ed_prev_password = null;
    /**
     * Created lazily in CheckSyncVersion.onPreExecute from a shared instance. It is dismissed by
     * CheckSyncVersion on failure, or by UserOperationTask when the chain reaches it, so it stays
     * on screen across both tasks.
     */
    private GIFHorizontalProgressDialog progressDialog = null;
    /**
     * Holds the token for one save attempt: loaded from preferences, replaced if the server
     * returns a new one, and finally sent to the expire call.
     */
    private String currentAccessToken = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_settings);

        // Set a Toolbar to replace the ActionBar.
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Sets the title in the toolbar.
        ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle("");
        actionBar.setDisplayShowHomeEnabled(false);

        ed_prev_password = (EditText) findViewById(R.id.ed_prev_Pass);
        ed_new_password = (EditText) findViewById(R.id.ed_password);
        ed_repeat_new_password = (EditText) findViewById(R.id.ed_confirmpwd);

        // Must run before any save, because userOperations dereferences this field on the
        // background thread.
        securePreferences = new HFYSecurePreferences(this,
                "Synchronization",
                "SECURE_PREFERENCES_PASSWORD", true);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.general_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Take care of the selection of the menu item in the action bar.
        switch (item.getItemId()) {
        // Returns true whether or not the save starts. Validation failures and the offline case
        // each show their own alert instead.
        case R.id.action_save:
            if (validation()) {
                // Nothing reaches the server offline. Online, the version check must report
                // compatibility before the password task is started.
                if (haveInternet())
                    new CheckSyncVersion().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                else {
                    // Alert for no internet.
                    AlertDialog.Builder alertDlg = new AlertDialog.Builder(UpdatePasswordScreen.this);
                    alertDlg.setTitle(com.obbetia.connect.healthmanager.core.R.string.Alert_Header);
                    alertDlg.setMessage(com.obbetia.connect.healthmanager.core.R.string.Warning_NoInternet);
                    alertDlg.setCancelable(false);
                    alertDlg.setPositiveButton(com.obbetia.connect.healthmanager.core.R.string.Btn_Ok,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                }
                            });

                    AlertDialog alert = alertDlg.create();
                    alert.show();
                }
            }
            return true;
        default:
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Runs on the UserOperationTask worker thread, so every error message is posted back with
     * runOnUiThread. A local User row is needed only to supply its Source column for the
     * UpdatedSource value. Success is reported through Constants.isPasswordUpdated rather than a
     * return value.
     */
    private void userOperations() {

        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        Cursor userCursor = null;
        try {

            // Produces "UserId=?" so the user id is bound as a selection argument.
            String whereClause = new StringBuilder("UserId").append("=?").toString();

            // Step 1 To Get USer Details from Where USerId=UserId
            userCursor = db.query("User", null, // columns
                    whereClause, new String[] { String.valueOf(Constants.USER_ID) }, null, null,
                    null);

            // If no local User row exists for USER_ID, the same "current password does not match"
            // message is shown and no server call is made.
            if (userCursor != null && userCursor.moveToFirst()) {
                // Common Header information get from the user table row which
                // is stored at the time of login
                String userCommonInfo = userCursor
                        .getString(userCursor.getColumnIndex("Source"));

                // Covers the network and parsing steps. An empty service response makes Gson
                // return null, the following getUserStatus call throws, and this block's catch
                // shows the generic failure message.
                try {
                    currentAccessToken = securePreferences
                            .getString("AccessToken_" + Constants.USER_ID);

                    // #########################################################
                    // ## 1. Access Token Check. ##
                    // #########################################################
                    String accessTokenJsonData = Utilities.getAccessTokenJsonData(true,
                            currentAccessToken);

                    // The token-check request is built by the same helper as the expire request
                    // further down, with true here and false there.
                    String resultfromAccessTokenServices = GetAccessTokenService
                            .callWebErvice(accessTokenJsonData);
                    Gson gson = new Gson();
                    AccessToken accessTokenObject = gson.fromJson(resultfromAccessTokenServices,
                            AccessToken.class);

                    // Only the "Valid" status continues. Deleted, InValid and Locked do nothing,
                    // so the user sees no message and the progress dialog simply closes in
                    // onPostExecute.
                    if (accessTokenObject.getUserStatus().equals("Valid")) {

                        // If the current token and the response token is same
                        // then nothing to do.
                        if (!currentAccessToken.equals(accessTokenObject.getAccessToken())) {
                            // The stored token is rewritten only when the server issued a
                            // different one, so the password call and the expire call both use the
                            // newest token.
                            securePreferences.putString(
                                    "AccessToken_" + Constants.USER_ID,
                                    accessTokenObject.getAccessToken());
                            currentAccessToken = accessTokenObject.getAccessToken();
                        }

                        // The sync interval is stored on every valid check, even when the token is
                        // unchanged.
                        securePreferences.putInt(
                                "SyncIntervalTime_" + Constants.USER_ID,
                                accessTokenObject.getSyncIntervalTime());

                        // The confirm field is sent as the new password. validatePassword has
                        // already required it to equal the new-password field.
                        String resultFromUpdatePasswordService = GetUpdatePasswordService.callWebErvice(
                                Constants.FINAL_IDENTIFIER, ed_prev_password.getText().toString(),
                                ed_repeat_new_password.getText().toString(), currentAccessToken);

                        gson = new Gson();
                        UpdatePasswordResponse updatePasswordResponse = gson.fromJson(
                                resultFromUpdatePasswordService, UpdatePasswordResponse.class);

                        // update in sqlite
                        if (updatePasswordResponse.Message == null) {
                            // A null Message means the server handled the request. Status 1 means
                            // the change succeeded, and any other status is reported as a wrong
                            // current password.
                            if (updatePasswordResponse.changePasswordStatus == 1) {
                                // The server's encrypted password and salt are kept in memory and
                                // in the "LogInUserDetails" store so later logins use the new
                                // values.
                                Constants.encryptedPassword = updatePasswordResponse.EncryptedPassword;

                                HFYSecurePreferences securePreferencesLogin = new HFYSecurePreferences(this,
                                        "LogInUserDetails",
                                        "SECURE_PREFERENCES_PASSWORD", true);
                                securePreferencesLogin.putString("E-Mail", Constants.EMAIL_ID);
                                securePreferencesLogin.putString("Salt",
                                        updatePasswordResponse.salt);

                                // Success is flagged only if the local row was actually rewritten.
                                // A return of 0, from no matching row or from an exception inside
                                // the update, skips both the history entry and the success dialog.
                                int update = updateAccountSettings(userCommonInfo,
                                        updatePasswordResponse);

                                if (update > 0) {
                                    manageHistory();
                                    Constants.isPasswordUpdated = true;
                                }
                            } else {
                                // The error dialog is posted to the UI thread because this code
                                // runs on the task's worker thread.
                                runOnUiThread(new Runnable() {

                                    @Override
                                    public void run() {
                                        showError(getString (com.obbetia.connect.healthmanager.core.R.string.Validations_CurrentPasswordNotMatch));
                                    }
                                });

                            }
                        } else {
                            // A non-null Message in the response is treated as a server failure,
                            // whatever changePasswordStatus holds.
                            runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    showError(getString (com.obbetia.connect.healthmanager.core.R.string.ServerRequest_Msg_Failed));
                                }
                            });
                        }

                        // #########################################################
                        // ## 1. Expire Access Token Call. ##
                        // #########################################################
                        accessTokenJsonData = Utilities.getAccessTokenJsonData(false,
                                currentAccessToken);

                        // The expire call runs after the success, mismatch and server-failure
                        // branches alike, but only when the token check returned "Valid".
                        ExpireAccessTokenService.callWebErvice(accessTokenJsonData);

                    } else if (accessTokenObject.getUserStatus()
                            .equals("Deleted")) {
                        // No action for a deleted user.
                    } else if (accessTokenObject.getUserStatus()
                            .equals("InValid")) {
                        // No action for an invalid user.
                    } else if (accessTokenObject.getUserStatus()
                            .equals("Locked")) {
                        // No action for a locked user.
                    }

                } catch (Exception e) {
                    // The failure is logged to both logcat and the app logger, then shown to the
                    // user.
                    Log.e(TAG, "userOperations()", e);
                    log.error("userOperations() - ", e);
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            showError(getString(com.obbetia.connect.healthmanager.core.R.string.ServerRequest_Msg_Failed));
                        }
                    });
                }

            } else {
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        showError(getString (com.obbetia.connect.healthmanager.core.R.string.Validations_CurrentPasswordNotMatch));
                    }
                });
            }

        } catch (Exception e) {
            // Failures here, such as in the User query itself, are only logged and no dialog is
            // shown. The progress dialog is still closed by onPostExecute.
            Log.e(TAG, "error occur in update password : " + e);
            log.error("error occur in update password : " + e);

        } finally {

            // The cursor is closed before the database is released, and both happen on every path,
            // including after exceptions.
            if (null != userCursor)
                userCursor.close();
            if (db != null && db.isOpen())
                DatabaseManager.getInstance().closeDatabase();
        }
    }

    /**
     * Started only from CheckSyncVersion.onPostExecute on status 7, so it inherits the progress
     * dialog that task put on screen.
     */
    private class UserOperationTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            try {
                userOperations();
            } catch (Exception e) {
                Log.e(TAG, "UserOperationTask", e);
                log.error("UserOperationTask - ", e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // This is the normal place where the progress dialog shown for the version check is
            // dismissed.
            if (progressDialog.isVisible()) {
                progressDialog.dismiss();
            }

            // The flag was set on the worker thread by userOperations. It is read here on the UI
            // thread after doInBackground has returned.
            if (Constants.isPasswordUpdated) {
                showChangePasswordDialog();
            }
        }
    }

    /**
     * Builds the success alert, with the message's newlines replaced by spaces so it reads as one
     * line.
     */
    private void showChangePasswordDialog() {
        // Alert for password updation.
        AlertDialog.Builder alertDlg = new AlertDialog.Builder(UpdatePasswordScreen.this);
        alertDlg.setTitle(getResources().getString(com.obbetia.connect.healthmanager.core.R.string.Alert_Header));
        alertDlg.setMessage(getString(com.obbetia.connect.healthmanager.core.R.string.Validations_PasswordUpdatedSuccessfully).replace("\n", " "));
        alertDlg.setNeutralButton(getString(com.obbetia.connect.healthmanager.core.R.string.Btn_Ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // The static flag is cleared before finish(), so a later attempt starts unflagged.
                Constants.isPasswordUpdated = false;
                finish();

            }
        });
        AlertDialog alert = alertDlg.create();
        alert.show();
    }

    /**
     * Rewrites the signed-in user's User row with the server's encrypted password and fresh
     * timestamps. It returns the number of rows updated, or 0 if anything throws.
     */
    private int updateAccountSettings(String userCommonInfo,
                                      UpdatePasswordResponse updatePasswordResponse) {

        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        int userCountUpdated = 0;

        try {

            Date currentLocalTime = new Date();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS",
                    Locale.US);

            // GlobalTime is formatted in UTC to millisecond precision with the US locale, whatever
            // the device time zone.
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));

            // Epoch milliseconds are stored as a double. For example, 1500 ms becomes 1500.0.
            Constants.UPDATE_DATE = Double.parseDouble(String.valueOf(new Date().getTime()));

            // The plain new password is kept in Constants, taken from the confirm field like the
            // value sent to the server.
            Constants.PASSWORD = ed_repeat_new_password.getText().toString();

            Constants.GLOBAL_TIME = sdf.format(currentLocalTime);

            // The app type and version plus the device id replace everything in Source before its
            // first "USE". For example, a Source of "xyzUSEabc" keeps only "USEabc". If Source has
            // no "USE", indexOf returns -1, substring throws, and the method returns 0.
            String updatedSource = Constants.APP_TYPE_AND_VERSION + Constants.APP_DEVICE_ID + userCommonInfo
                    .substring(userCommonInfo.indexOf("USE"),
                            userCommonInfo.length());

            ContentValues updateValues = new ContentValues();
            updateValues.put("UserId", Constants.USER_ID);
            updateValues.put("Password",
                    updatePasswordResponse.EncryptedPassword);
            updateValues.put("GlobalTime", Constants.GLOBAL_TIME);
            updateValues.put("UpdatedDate", Constants.UPDATE_DATE);
            updateValues.put("UpdatedSource", updatedSource);

            // The user id is written directly into the WHERE clause, and the update returns the
            // number of rows changed.
            userCountUpdated = db.update("User", updateValues,
                    "UserId=" + Constants.USER_ID, null);

        } catch (Exception e) {
            Log.e(TAG, "error occur in updateAccountSettings : " + e);
            log.error("error occur in updateAccountSettings : " + e);
        } finally {
            if (db != null && db.isOpen())
                DatabaseManager.getInstance().closeDatabase();
        }

        return userCountUpdated;

    }

    /**
     * Takes a JSON snapshot of the freshly updated User row, with date and string column formats
     * passed to CommonDataHelper, and inserts it into SynchronizationQueue tagged with TableName
     * "User". It must run after updateAccountSettings, or the snapshot would hold the old
     * password.
     */
    private void manageHistory() {

        // ********************* MANAGE HISTORY ********************//
        // **** UPDATE USER DETAILS IN SYNCHRONIZATION QUEUE TABLE **** //
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        Cursor userCursor = null;
        try {

            // **** FETCH ALL COLUMNS FROM USER TABLE FOR ** //
            // **** CORRESPONDING USER TO JSON OBJECT **** //
            userCursor = db.rawQuery(
                    "Select * from User Where UserId=" + Constants.USER_ID, null);

            // **** CONVERT THE CURSOR INTO JSONSTRING **** //
            String jsonDatafromCursor = CommonDataHelper.getJSONString(
                    UpdatePasswordScreen.this, userCursor,
                    "DOB@DATE@yyyy-MM-dd'T'HH:mm:ss.SSS",
                    "CreatedDate@DATE@yyyy-MM-dd'T'HH:mm:ss.SSS",
                    "UpdatedDate@DATE@yyyy-MM-dd'T'HH:mm:ss.SSS",
                    "DeviceId@String@");

            ContentValues syncqValues = new ContentValues();
            syncqValues.put("UserId", Constants.USER_ID);
            syncqValues.put("TableName", "User");
            syncqValues.put("RecordData", jsonDatafromCursor);

            db.insert("SynchronizationQueue", null, syncqValues);
        } catch (Exception e) {
            // A failed snapshot or insert is only printed. The password change still counts as
            // done, because the caller sets the flag regardless.
            e.printStackTrace();
        } finally {
            if (null != userCursor)
                userCursor.close();
            if (db != null && db.isOpen())
                DatabaseManager.getInstance().closeDatabase();
        }
    }

    /**
     * Validate new password.
     *
     * @return true, if successful
     */
    private boolean validatePassword() {
        // Get all the values from the screen before validation.
        String prevPassword = ed_prev_password.getText().toString();
        String newPassword = ed_new_password.getText().toString();
        String confirmPassword = ed_repeat_new_password.getText().toString();

        String errorMessage = "";
        boolean isMandatory = false;

        // Collect the names of the empty required fields.
        errorMessage = getString(com.obbetia.connect.healthmanager.core.R.string.Validations_RequireFieldMessage);
        // A missing field appends its label on a new line after the required-field header. The
        // header is dropped entirely when every field is filled.
        if (prevPassword.length() == 0) {
            isMandatory = true;
            errorMessage += "\n" + getString(com.obbetia.connect.healthmanager.core.R.string.CredentialInfo_lbl_PreviousPassword);
        }

        if (newPassword.length() == 0) {
            isMandatory = true;
            errorMessage += "\n" + getString(com.obbetia.connect.healthmanager.core.R.string.CredentialInfo_Lbl_NewPassword);
        }

        if (confirmPassword.length() == 0) {
            isMandatory = true;
            errorMessage += "\n" + getString(com.obbetia.connect.healthmanager.core.R.string.CredentialInfo_Lbl_ConfirmPassword);
        }

        if (isMandatory) {
            errorMessage += "\n";
        } else {
            errorMessage = "";
        }
        // split of text as per user name from email id
        String userName = Constants.EMAIL_ID.split("@")[0];

        // Validation for username & as per business logic.
        if (newPassword.contains(" ")) {
            // Only the first failing rule in this chain is appended, in this order: whitespace,
            // user name, pattern, mismatch. For an email whose local part is "abc", the
            // case-sensitive contains check rejects "xabc1" but accepts "xABC1".
            errorMessage += getString(com.obbetia.connect.healthmanager.core.R.string.Validations_PasswordContainsWhiteSpace);
        } else if (newPassword.contains(userName)) {
            errorMessage += getString(com.obbetia.connect.healthmanager.core.R.string.Validations_PasswordContainsUsername);
        } else if (!isPasswordPatternvalid()) {
            errorMessage += getString(com.obbetia.connect.healthmanager.core.R.string.Validations_RequireFieldMessagePassword)
                    + "\n" + getString(com.obbetia.connect.healthmanager.core.R.string.Validations_PasswordFormatValidationMessage_New);
        } else if (!newPassword.equals(confirmPassword)) {
            // Validation for password and confirm password
            errorMessage += getString(com.obbetia.connect.healthmanager.core.R.string.Validations_PasswordDoesNotMatch);
        }
        // Any text means failure. For example, an empty previous password plus a new password
        // containing a space shows the header, the field label, then the whitespace message.
        if (errorMessage.length() > 0) {
            // Show the error.
            showError(errorMessage.trim());
            return false;
        }

        return true;
    }

    /**
     * Builds a plain alert whose OK button only dismisses it. It must be called on the UI thread,
     * which is why the background code wraps it in runOnUiThread.
     */
    private void showError(String message) {
        // Alert with the given message.
        AlertDialog.Builder alertDlg = new AlertDialog.Builder(UpdatePasswordScreen.this);
        alertDlg.setTitle(getResources().getString(
                com.obbetia.connect.healthmanager.core.R.string.Alert_Header));
        alertDlg.setMessage(message);
        alertDlg.setNeutralButton(getString(com.obbetia.connect.healthmanager.core.R.string.Btn_Ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog alert = alertDlg.create();
        alert.show();
    }

    /**
     * This method perform the validation of screen
     */
    public boolean validation() {
        // This is the single entry point used by the save action. It currently delegates only to
        // validatePassword.
        if (!validatePassword()) {
            return false;
        }
        return true;
    }

    /**
     * Gson fills these fields by their exact names from the update-password response. A missing
     * int stays at 0, which counts as a failed change.
     */
    private class UpdatePasswordResponse {
        String EncryptedPassword;
        String Message;
        int changePasswordStatus;
        String salt;
    }

    @Override
    public void finish() {
        super.finish();
        // The upload request runs only for non-guest users with connectivity. IS_NEW_TASK is set
        // in every case.
        if (!Constants.IS_GUEST) {
            if (haveInternet()) {
                callSyncUploadRequest(Constants.activityContext);
            }
        }
        Constants.IS_NEW_TASK = true;
    }
    /**
     * This method checks the password pattern
     *
     * @return true if pattern is valid, false otherwise
     */
    private boolean isPasswordPatternvalid() {
        // The whole new-password text must match Constants.PASSWORD_PATTERN_HC, because matches()
        // is anchored at both ends and not a substring search.
        Pattern mPattern = Pattern.compile(Constants.PASSWORD_PATTERN_HC);
        boolean isPasswordValid = false;
        Matcher matcher = mPattern.matcher(ed_new_password.getText().toString());
        if (matcher.matches()) {
            isPasswordValid = matcher.matches();
        }
        return isPasswordValid;
    }

    private class CheckSyncVersion extends AsyncTask<Void, Void, Integer> {
        @Override
        protected void onPreExecute() {
            // The dialog instance is fetched once and reused on later saves. It is shown only if
            // neither the instance nor the shared isShowing flag says it is already up.
            if (progressDialog == null) {
                progressDialog = GIFHorizontalProgressDialog.getInstance();
            }

            if (!progressDialog.isVisible() && !GIFHorizontalProgressDialog.isShowing) {
                progressDialog.setMessage(getString(com.obbetia.connect.healthmanager.core.R.string.login_dialog_desc));
                progressDialog.show(getFragmentManager(), TAG);
            }
        }

        // 7: compatible, 8: not compatible, 9: server error
        @Override
        protected Integer doInBackground(Void... param) {
            try {
                // A body containing a "Message" key counts as a server error (9). Otherwise a body
                // equal to "true", ignoring case, gives 7, and any other text gives 8 because
                // Boolean.valueOf returns false for it. A null body throws inside the try and
                // yields 9.
                String isCompatible = CheckSyncVersionService.callWebErvice();

                if (isCompatible.contains("\"Message\"")) {
                    return 9;
                } else {
                    if (Boolean.valueOf(isCompatible))
                        return 7;
                    else if (!Boolean.valueOf(isCompatible))
                        return 8;
                }
                return 9;
            } catch (Exception e) {
                Log.e(TAG, "CheckSyncVersion", e);
                log.error("CheckSyncVersion - ", e);
                return 9;
            }
        }

        @Override
        protected void onPostExecute(Integer status) {
            // Statuses 8 and 9 close the dialog and show an error. Status 7 leaves it open on
            // purpose for UserOperationTask to dismiss.
            if (status == 8) {
                if (progressDialog != null && progressDialog.isVisible()) {
                    progressDialog.dismiss();
                }
                // Not compatible.
                showError(getResources().getString(
                        com.obbetia.connect.healthmanager.core.R.string.Synchronization_Version_NotMatched));
            } else if (status == 7) {
                new UserOperationTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else if (status == 9) {
                if (progressDialog != null && progressDialog.isVisible()) {
                    progressDialog.dismiss();
                }
                // Server Error.
                showError(getResources().getString(
                                com.obbetia.connect.healthmanager.core.R.string.ServerRequest_Msg_Failed));
            }
        }
    }
}
