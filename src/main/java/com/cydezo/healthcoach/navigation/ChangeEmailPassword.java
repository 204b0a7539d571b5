/*
 * A password-change screen that checks the entered passwords, confirms with the server that the
 * app's sync version matches, then sends the change and records it in the local encrypted
 * database. The path is: the toolbar's Save action calls saveInformation, which runs
 * validatePassword, then checks connectivity, then starts CheckSyncVersion. On a match,
 * CheckSyncVersion starts UserOperationTask, whose userOperations runs in the background and makes
 * the web calls and database writes. Success is passed back through the static flag
 * Constants.isPasswordUpdated, which onPostExecute reads to show the success dialog; that dialog's
 * OK clears the flag and hands off to the hosting TabbedActivity. Progress and error dialogs are
 * shared by every step through showProgressDialog, cancelProgressDialog and showError.
 */
package com.cydezo.healthcoach.navigation;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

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
import com.cydezo.TabbedActivity;
import com.cydezo.healthcoach.application.ApplicationMgmt;
import com.cydezo.util.BaseFragment;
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

/**
 * Must be hosted by a TabbedActivity, because displayToolbar casts getActivity() to it during
 * onCreateView and any other host throws ClassCastException there.
 */
public class ChangeEmailPassword extends BaseFragment {

    /**
     * Root view inflated in onCreateView and returned to the framework; the password fields are
     * looked up from it.
     */
    private View changeEmailPassword;
    private final Logger log = LoggerFactory.getLogger(ChangeEmailPassword.class);
    private String TAG = ChangeEmailPassword.class.getName();
    /**
     * ed_prev_password is sent as the current password. The text of ed_repeat_new_password is what
     * gets sent and stored as the new password. ed_new_password drives the whitespace, username
     * and pattern checks, and validatePassword requires the two new-password fields to be equal.
     */
    private EditText  ed_new_password = null, ed_repeat_new_password = null,ed_prev_password=null;
    /**
     * Fetched lazily from GIFHorizontalProgressDialog.getInstance on first show; it stays up from
     * CheckSyncVersion.onPreExecute until a result or error dialog dismisses it.
     */
    private GIFHorizontalProgressDialog progressDialog = null;
    /**
     * Loaded from secure preferences at the start of userOperations and replaced when the server
     * returns a different token; the same value is then used for the password call and the expiry
     * call.
     */
    private String currentAccessToken = "";
    private SharedPreferences sharedPreferences = null;
    /**
     * Store named "Synchronization" holding the access token and sync interval, each keyed with
     * the current USER_ID suffix.
     */
    private HFYSecurePreferences securePreferences;
    /**
     * Save action in the activity's toolbar, assigned in displayToolbar; onDestroyView and the
     * success dialog dereference it, so it must be set before either runs.
     */
    TextView tvSave = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        changeEmailPassword = inflater.inflate(R.layout.activity_account_settings, container, false);
        ed_prev_password = (EditText) changeEmailPassword.findViewById(R.id.ed_prev_Pass);
        ed_new_password = (EditText) changeEmailPassword.findViewById(R.id.ed_password);
        ed_repeat_new_password = (EditText) changeEmailPassword.findViewById(R.id.ed_confirmpwd);
        // Locks the host activity to portrait while this screen is shown.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        sharedPreferences = getActivity().getSharedPreferences("ConnectionPreferences", Context.MODE_PRIVATE);
        securePreferences = new HFYSecurePreferences(getActivity(), "Synchronization", "SECURE_PREFERENCES_PASSWORD", true);
        // Must run after inflation, since it configures the activity toolbar and wires Save to
        // saveInformation.
        displayToolbar();
        return changeEmailPassword;
    }

    /**
     * Started only by CheckSyncVersion when the sync version matches. Exceptions from
     * userOperations are logged here, so onPostExecute still runs and always dismisses the
     * progress dialog.
     */
    private class UserOperationTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            try {
                userOperations();
            } catch (Exception e) {
                log.error(TAG + " UserOperationTask - error:" + e.getMessage(), e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            cancelProgressDialog();
            // The flag is set true only inside userOperations, after the local User row update
            // reports at least one changed row; all other outcomes leave it false and rely on
            // their own error dialogs.
            if (Constants.isPasswordUpdated) {
                showChangePasswordDialog();
            }
        }
    }


    /**
     * Gson fills these fields by exact name, capitalisation included, from the update-password
     * response. A key absent from the JSON leaves changePasswordStatus at 0 and the strings null.
     */
    private class UpdatePasswordResponse {
        int changePasswordStatus;
        String Message;
        String EncryptedPassword;
        String salt;

    }


    /**
     * Runs on a worker thread, so every error dialog is posted through runOnUiThread. Order: read
     * the local User row, refresh the access token, call the password service, store the returned
     * encrypted password and salt, update the User row, queue a sync record, then expire the
     * token.
     */
    private void userOperations() {
        Utilities.hideKeyboard(getActivity());
        Cursor cursor = null;
        String selectQry = "";
        SQLiteDatabase db = null;
        try {
            try {
                db = DatabaseManager.getInstance().openDatabase();
                    selectQry = "UserId=?";
                    String currentUDID = "";
                    // Looks up the current user's row only to read its Source column, which
                    // updateAccountSettings later uses to build UpdatedSource.
                    cursor = db.query("User", null, selectQry, new String[] {
                            String.valueOf(Constants.USER_ID)
                    }, null, null, null);
                    if (cursor != null && cursor.moveToFirst()) {
                        currentUDID = cursor.getString(cursor.getColumnIndex("Source"));
                        try {
                            // The assignment inside the argument both stores the saved token in
                            // currentAccessToken and passes it to build the request JSON. The same
                            // helper is called with false for the expiry request further down.
                            String userData = Utilities.getAccessTokenJsonData(true,  currentAccessToken = securePreferences.getString("AccessToken_"+Constants.USER_ID));
                            String activeUser = GetAccessTokenService.callWebErvice(userData);
                            Gson g = new Gson();
                            AccessToken has = g.fromJson(activeUser, AccessToken.class);
                            // Only a "Valid" status proceeds; any other status is just logged, so
                            // the user sees the progress dialog close with no message. A null
                            // status throws and ends in the generic failure dialog from the inner
                            // catch.
                            if (has.getUserStatus().equals("Valid")) {
                                // The server may hand back a new token; saving it keeps later
                                // requests on the latest one.
                                if (!currentAccessToken.equals(has.getAccessToken())) {
                                    securePreferences.putString("AccessToken_"+Constants.USER_ID, has.getAccessToken());
                                    currentAccessToken = has.getAccessToken();
                                }
                                // Stores the sync interval the token service returned, under the
                                // same user-keyed naming as the token.
                                securePreferences.putInt("SyncIntervalTime_"+Constants.USER_ID,has.getSyncIntervalTime());
                                String result = GetUpdatePasswordService.callWebErvice(Constants.FINAL_IDENTIFIER,
                                        ed_prev_password.getText().toString(),
                                        ed_repeat_new_password.getText().toString(),
                                        currentAccessToken);
                                UpdatePasswordResponse recordDetailJsonResponse = g.fromJson(result, UpdatePasswordResponse.class);
                                // A non-null Message is treated as a server failure. With no
                                // Message, status 1 means success and any other value, including a
                                // missing one read as 0, is reported as a current-password
                                // mismatch.
                                if (recordDetailJsonResponse.Message == null) {

                                    if (recordDetailJsonResponse.changePasswordStatus == 1) {
                                        Constants.encryptedPassword = recordDetailJsonResponse.EncryptedPassword;
                                        // This local variable opens a separate "LogInUserDetails"
                                        // store and hides the field of the same name; the field
                                        // still points to the "Synchronization" store.
                                        HFYSecurePreferences securePreferences = new HFYSecurePreferences(getActivity(), "LogInUserDetails", "SECURE_PREFERENCES_PASSWORD", true);
                                        securePreferences.putString("E-Mail", Constants.EMAIL_ID);
                                        securePreferences.putString("Salt", recordDetailJsonResponse.salt);
                                        // manageHistory and the success flag depend on the return
                                        // value being greater than 0. update returns the row count, and
                                        // the catch returns 0.
                                        int userStatus = updateAccountSettings(currentUDID, recordDetailJsonResponse);
                                        if (userStatus > 0) {
                                            manageHistory();
                                            Constants.isPasswordUpdated = true;
                                        }
                                    } else {
                                        getActivity().runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                showError(getString(com.obbetia.connect.healthmanager.core.R.string.Validations_CurrentPasswordNotMatch));
                                            }
                                        });
                                    }
                                } else {
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            showError(getString(com.obbetia.connect.healthmanager.core.R.string.ServerRequest_Msg_Failed));

                                        }
                                    });
                                }
                                // Reached after both the success and the error branch of a Valid
                                // token, but skipped when an exception jumps to the catch below.
                                ExpireAccessTokenService.callWebErvice(Utilities.getAccessTokenJsonData(false, currentAccessToken));
                            } else {
                                log.info(TAG + " userOperations token not valid:" + has.getUserStatus());
                                if (has.getUserStatus().equals("Deleted") || has.getUserStatus().equals("InValid")) {
                                } else if (has.getUserStatus().equals("Locked")) {
                                }
                            }

                        } catch (Exception e) {
                            // Covers failed web calls, unparsable or null JSON and null fields;
                            // the user always gets the generic server-failure message.
                            log.error(TAG + " userOperations() - error:" + e.getMessage(), e);
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    showError(getString(com.obbetia.connect.healthmanager.core.R.string.ServerRequest_Msg_Failed));
                                }
                            });
                        }
                    } else {
                        // Shown when no local User row exists for USER_ID.
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showError(getString(com.obbetia.connect.healthmanager.core.R.string.Validations_CurrentPasswordNotMatch));

                            }
                        });
                    }
            } catch (Exception e) {
                // Failures to open the database or run the query are only logged; no dialog is
                // shown for them.
                log.error(TAG + " userOperations - error occur in update password : error:" + e.getMessage(), e);
            }
        } finally {
            // Each openDatabase in this file is paired with a closeDatabase in a finally block.
            // The nested helpers open and close their own handle while this one is still open.
            if (cursor != null && !cursor.isClosed())
                cursor.close();
            if (db != null)
                DatabaseManager.getInstance().closeDatabase();
        }
    }

    /**
     * Prefers the current activity and falls back to ApplicationMgmt.tabbedActivity when the
     * fragment is detached and getActivity() returns null. The sync timer is stopped before
     * updateActiveUser is called; any exception, a failed cast included, is logged rather than
     * thrown.
     */
    public void updateActiveUser() {
        try {

            TabbedActivity tabbedActivity = (TabbedActivity) getActivity();
            if (tabbedActivity == null && ApplicationMgmt.tabbedActivity != null) {
                tabbedActivity = (TabbedActivity) ApplicationMgmt.tabbedActivity;
            }
            if (tabbedActivity != null) {
                tabbedActivity.stopSyncTimer();
                tabbedActivity.updateActiveUser();
            } else {
                log.info(TAG + " updateActiveUser TabbedActivity not found");
            }
        } catch (Exception ex) {
            log.error(TAG + " updateActiveUser unable to stop sync timer - error:" + ex.getMessage(), ex);
        }
    }

    /**
     * The dialog is not cancelable, so OK is the only way out. OK clears the shared success flag,
     * so a later UserOperationTask cannot show a stale success, hides Save and hands control to
     * updateActiveUser.
     */
    private void showChangePasswordDialog() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        alertDialogBuilder.setTitle(getResources().getString(com.obbetia.connect.healthmanager.core.R.string.Alert_Header));
        // Newlines in the resource text are flattened so the message reads as one line.
        alertDialogBuilder.setMessage(getString(com.obbetia.connect.healthmanager.core.R.string.Validations_PasswordUpdatedSuccessfully).replace("\n", " "));
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setNeutralButton(getString(com.obbetia.connect.healthmanager.core.R.string.Btn_Ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
                Constants.isPasswordUpdated = false;
                tvSave.setVisibility(View.GONE);
                updateActiveUser();
            }
        });
        final AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * Writes the server's encrypted password and fresh timestamps into the User row and returns
     * the number of rows updated. Any exception returns 0.
     */
    private int updateAccountSettings(String currentUDID, UpdatePasswordResponse recordDetailJsonResponse) {
        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
        try {
            Date currentDate = new Date();
            // The pattern gives UTC text down to milliseconds, such as 2000-01-02T03:04:05.006,
            // with no zone suffix.
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.US);
            df.setTimeZone(TimeZone.getTimeZone("UTC"));
            // Epoch milliseconds stored as a double by parsing the decimal text of getTime(); for
            // example, 1500 becomes 1500.0.
            Constants.UPDATE_DATE = Double.parseDouble(String.valueOf(new Date().getTime()));
            // Keeps the plain new-password text in shared static state.
            Constants.PASSWORD = ed_repeat_new_password.getText().toString();
            Constants.GLOBAL_TIME = df.format(currentDate);
            // Takes the part of Source from the first "USE" to the end: Source "abcUSE42"
            // contributes "USE42". If "USE" is absent, indexOf returns -1 and substring throws; if
            // Source is null, this line throws a NullPointerException. Either exception is caught
            // below and the method returns 0.
            String currentSource = Constants.APP_TYPE_AND_VERSION + Constants.APP_DEVICE_ID + currentUDID.substring(currentUDID.indexOf("USE"),currentUDID.length());
            ContentValues cValues = new ContentValues();
            cValues.put("UserId", Constants.USER_ID);
            cValues.put("Password", recordDetailJsonResponse.EncryptedPassword);
            cValues.put("GlobalTime", Constants.GLOBAL_TIME);
            cValues.put("UpdatedDate", Constants.UPDATE_DATE);
            cValues.put("UpdatedSource", currentSource);
            // USER_ID is concatenated straight into the where clause; the return value is the
            // count of matched rows, which the caller tests for being greater than 0.
            return database.update("User", cValues, "UserId" + "=" + Constants.USER_ID, null);
        } catch (Exception ex) {
            Log.e(TAG, "error occur in updateAccountSettings : " + ex);
            log.error("error occur in updateAccountSettings : " + ex);
            return 0;
        } finally {
            if (database != null && database.isOpen())
                DatabaseManager.getInstance().closeDatabase();
        }
    }

    /**
     * Runs after updateAccountSettings, so the row it reads already holds the new password and
     * UpdatedDate. CommonDataHelper turns the row into JSON, and the JSON is inserted into
     * SynchronizationQueue tagged with the user id and the table name "User".
     */
    private void manageHistory() {
        Cursor cursor = null;
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        try {
            String userQry = "Select * from User Where UserId=" + Constants.USER_ID;
            cursor = db.rawQuery(userQry, null);
            // Entries use the form column@type@format; the date columns carry the same pattern
            // that updateAccountSettings uses for GlobalTime.
            String[] userSelectedColumns = new String[]
                    {"DOB@DATE@yyyy-MM-dd'T'HH:mm:ss.SSS", "CreatedDate@DATE@yyyy-MM-dd'T'HH:mm:ss.SSS", "UpdatedDate@DATE@yyyy-MM-dd'T'HH:mm:ss.SSS", "DeviceId@String@"};
            String recordData = CommonDataHelper.getJSONString(getActivity(), cursor, userSelectedColumns);
            ContentValues info = new ContentValues();
            info.put("UserId", Constants.USER_ID);
            info.put("TableName", "User");
            info.put("RecordData", recordData);
            db.insert("SynchronizationQueue", null, info);
        } catch (Exception ex) {
            log.error("manageHistory() - ", ex);
        } finally {
            if (cursor != null && !cursor.isClosed())
                cursor.close();
            if (db != null && db.isOpen())
                DatabaseManager.getInstance().closeDatabase();
        }
    }



    /**
     * Builds one message. Lines for empty fields are added first, then at most one rule check
     * runs: whitespace, username, pattern, then mismatch, and only the first failing rule is
     * reported. A pattern failure replaces the whole message, dropping any empty-field lines. For
     * example, an empty previous password and a new password of "a b" report the previous-password
     * field plus the whitespace rule.
     */
    private boolean validatePassword() {
        String prevPassword = ed_prev_password.getText().toString();
        String password = ed_new_password.getText().toString();
        String repeatnewPassword = ed_repeat_new_password.getText().toString();
        boolean isFormContainsNullValue = false;
        String requiredFieldMessage = getString(com.obbetia.connect.healthmanager.core.R.string.Validations_RequireFieldMessage);

        String errorMessage = "";
        if (prevPassword.length() == 0) {
            isFormContainsNullValue = true;
            requiredFieldMessage = requiredFieldMessage + "\n" + getString(com.obbetia.connect.healthmanager.core.R.string.CredentialInfo_lbl_PreviousPassword);
        }
        if (password.length() == 0) {
            isFormContainsNullValue = true;
            requiredFieldMessage = requiredFieldMessage + "\n" + getString(com.obbetia.connect.healthmanager.core.R.string.CredentialInfo_Lbl_NewPassword);
        }
        if (repeatnewPassword.length() == 0) {
            isFormContainsNullValue = true;
            requiredFieldMessage = requiredFieldMessage + "\n" + getString(com.obbetia.connect.healthmanager.core.R.string.CredentialInfo_Lbl_ConfirmPassword);
        }
        if (isFormContainsNullValue) {
            errorMessage = requiredFieldMessage + "\n";
        }
        // The part of the stored email before the first "@"; an email with no "@" uses the whole
        // string.
        final String EMAIL_USER_NAME = Constants.EMAIL_ID.split("@")[0];
        if (password.contains(" ")) {

            errorMessage = errorMessage + getString(com.obbetia.connect.healthmanager.core.R.string.Validations_PasswordContainsWhiteSpace);

        } else if (password.contains(EMAIL_USER_NAME)) {
            errorMessage = errorMessage + getString(com.obbetia.connect.healthmanager.core.R.string.Validations_PasswordContainsUsername);

        } else if (!isPasswordPatternvalid()) {
            errorMessage = getString(com.obbetia.connect.healthmanager.core.R.string.Validations_RequireFieldMessagePassword) + "\n" + getString(com.obbetia.connect.healthmanager.core.R.string.Validations_PasswordFormatValidationMessage_New);

        } else if (!password.equals(repeatnewPassword)) {
            errorMessage = errorMessage + getString(com.obbetia.connect.healthmanager.core.R.string.Validations_PasswordDoesNotMatch);

        }

        // trim removes the trailing newline left after the empty-field list.
        if (errorMessage.length() > 0) {
            showError(errorMessage.trim());
            return false;
        }
        return true;
    }

    /**
     * Dismisses any progress dialog first, so an error never appears beneath it. It builds
     * dialogs, so it must run on the main thread.
     */
    private void showError(String errorMessage) {
        cancelProgressDialog();
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getResources().getString(com.obbetia.connect.healthmanager.core.R.string.Alert_Header));
        builder.setMessage(errorMessage);
        builder.setNeutralButton(getString(com.obbetia.connect.healthmanager.core.R.string.Btn_Ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Public entry for the form check used by saveInformation; it returns whatever
     * validatePassword returns.
     */
    public boolean validation() {

        if (!validatePassword()) {
            return false;
        }
        return true;
    }

    private void cancelProgressDialog() {
        try {
            // Dismisses only when the dialog is showing; exceptions from dismissing are logged.
            if (progressDialog != null && progressDialog.isVisible()) {
                progressDialog.dismiss();
            }
        } catch (Exception exception) {
            log.error(TAG + " cancelProgressDialog- error:" + exception.getMessage(), exception);
        }
    }

    private void showProgressDialog() {
        try {
            if (progressDialog == null) {
                progressDialog = GIFHorizontalProgressDialog.getInstance();
            }
            progressDialog.setMessage(getString(com.obbetia.connect.healthmanager.core.R.string.login_dialog_desc));
            progressDialog.setCancelable(false);

            Activity activity = getActivity();
            // Shows only when the activity is alive and the dialog is not already visible, so
            // repeated calls do not add it twice.
            if (progressDialog != null && activity != null && !(activity.isFinishing()) && !(activity.isDestroyed()) && !progressDialog.isVisible()) {
                progressDialog.show(activity.getFragmentManager(), TAG);
            }
        } catch (Exception exception) {
            log.error(TAG + " showProgressDialog- error:" + exception.getMessage(), exception);
        }
    }

    // Result codes: 7 = sync version matches, 8 = version mismatch, 9 = request failed
    private class CheckSyncVersion extends AsyncTask<Void, Void, Integer> {
        @Override
        protected void onPreExecute() {
            showProgressDialog();
        }

        @Override
        protected Integer doInBackground(Void... params) {
            try {
                String signUpResponse = CheckSyncVersionService.callWebErvice();
                // A body containing a "Message" key is treated as an error (9). Otherwise
                // Boolean.valueOf accepts "true" in any letter case, giving 7; any other text,
                // such as "yes", counts as false and gives 8.
                if (!signUpResponse.contains("\"Message\"")) {
                    boolean flag = Boolean.valueOf(signUpResponse);
                    if (flag) {
                        return 7;
                    } else if (!flag) {
                        return 8;
                    } else {
                        return 9;
                    }
                }
                return 9;
            } catch (Exception e) {
                log.error(TAG + " CheckSyncVersion - " + e.getMessage(), e);
                return 9;
            }
        }

        @Override
        protected void onPostExecute(Integer status) {
            // Status 7 leaves the progress dialog open; UserOperationTask's onPostExecute closes
            // it.
            if (status == 8) {
                cancelProgressDialog();
                showError(getResources().getString(com.obbetia.connect.healthmanager.core.R.string.Synchronization_Version_NotMatched));
            } else if (status == 7) {
                new UserOperationTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else if (status == 9) {
                cancelProgressDialog();
                showError(getResources().getString(com.obbetia.connect.healthmanager.core.R.string.ServerRequest_Msg_Failed));
            }
        }
    }


    /**
     * Compiles Constants.PASSWORD_PATTERN_HC on each call and requires the whole new-password text
     * to match, not just a part of it.
     */
    private boolean isPasswordPatternvalid() {
        Matcher matcher;
        java.util.regex.Pattern pattern;
        pattern = Pattern.compile(Constants.PASSWORD_PATTERN_HC);
        matcher = pattern.matcher(ed_new_password.getText().toString());
        return matcher.matches() ? matcher.matches() : false;
    }

    /**
     * Reconfigures the activity's shared toolbar for this screen: white background,
     * account-settings title, info, profile and initials views hidden, and Save shown and wired to
     * saveInformation.
     */
    private void displayToolbar() {
        Toolbar toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
        toolbar.setBackgroundColor(getResources().getColor(com.obbetia.connect.healthmanager.core.R.color.white));
        ((TabbedActivity) getActivity()).setSupportActionBar(toolbar);
        ImageView ivInfo = toolbar.findViewById(R.id.ivInfo);
        ivInfo.setVisibility(View.GONE);
        tvSave = toolbar.findViewById(R.id.tvSave);
        TextView title = (TextView) toolbar.findViewById(R.id.toolbar_title);
        title.setText(getResources().getString(com.obbetia.connect.healthmanager.core.R.string.Settings_lbl_AccountSettings));
        title.setTextColor(getResources().getColor(R.color.toolbar_title_color));

        TextView textView = (TextView) toolbar.findViewById(R.id.initials);
        ImageView appCompatImageView = (ImageView) toolbar.findViewById(R.id.ibProfile);
        appCompatImageView.setVisibility(View.GONE);
        textView.setVisibility(View.GONE);
        tvSave.setVisibility(View.VISIBLE);
        tvSave.setTextColor(getResources().getColor(R.color.black));
        // A Toolbar keeps one navigation listener, so the listener set later in this method
        // replaces this one and is the handler that runs.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tvSave.setVisibility(View.GONE);
                if (getActivity() != null)
                    getActivity().onBackPressed();
            }
        });
        tvSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               saveInformation();
            }
        });

        ((TabbedActivity) getActivity()).getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_keyboard_arrow_left_black);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getActivity() != null)
                    getActivity().onBackPressed();
            }
        });
        // Passes the light-status-bar flag, which asks for dark status-bar icons over the white
        // toolbar.
        setStatusBarWhite(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }

    /**
     * Runs in a fixed order: local validation, then the connectivity check, then the server
     * sync-version check. Without connectivity only the warning dialog is shown and no task
     * starts.
     */
    public void saveInformation() {
        if (validation()) {
            if (haveInternet()) {
                new CheckSyncVersion().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
                alertDialogBuilder.setTitle(com.obbetia.connect.healthmanager.core.R.string.Alert_Header);
                alertDialogBuilder.setMessage(com.obbetia.connect.healthmanager.core.R.string.Warning_NoInternet);
                alertDialogBuilder.setCancelable(false);
                alertDialogBuilder.setPositiveButton(com.obbetia.connect.healthmanager.core.R.string.Btn_Ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.cancel();
                    }
                });
                AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.show();
            }
        }
    }

    /**
     * Delegates to Utilities.isInternetTobeUsed with the host activity.
     */
    public boolean haveInternet() {
        return Utilities.isInternetTobeUsed(getActivity());
    }

    /**
     * The toolbar belongs to the activity and outlives this view, so Save is hidden here, and any
     * progress dialog is dismissed before the view goes away.
     */
    @Override
    public void onDestroyView() {
        tvSave.setVisibility(View.GONE);
        cancelProgressDialog();
        super.onDestroyView();

    }

}
