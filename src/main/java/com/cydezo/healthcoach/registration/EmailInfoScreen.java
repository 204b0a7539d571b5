/*
 * Runs the credential step of registration: it collects email, password, confirmation and a
 * newsletter choice, checks them locally, then asks a web service whether the email is already
 * taken before moving on to NameInfoScreen. When the app is not in cloud mode and a row already
 * exists in the local User table, it asks whether to replace that user, optionally behind a PIN
 * dialog. A separate guest path reads the same table and either resumes the stored guest, through
 * UpdateUserTask, or deletes the stored user and starts a fresh guest profile on
 * PersonalInfoScreen. The paths share state through static Constants fields, above all USER_ID,
 * which checkUser or checkGuestUser set before any task reads it. userEmail and userPassword are
 * only valid after validation() has run.
 */
package com.cydezo.healthcoach.registration;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.obbetia.connect.healthmanager.core.json.ActivitySensorSettings;
import com.obbetia.connect.healthmanager.core.json.DeviceClientDetails;
import com.obbetia.connect.healthmanager.core.json.DeviceClientRelationship;
import com.obbetia.connect.healthmanager.core.json.UserProfilePicture;
import com.obbetia.connect.healthmanager.core.json.WeightSettings;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.core.util.Utilities;
import com.obbetia.connect.healthmanager.core.webservices.UserAlreadyExistsService;
import com.obbetia.connect.healthmanager.data.datahelper.CommonDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.UserDataHelper;
import com.gardedex.connect.HealthForYou.R;
import com.gardedex.connect.HealthForYou.logger.dbmanager.DatabaseManager;
import com.cydezo.TabbedActivity;
import com.cydezo.WelcomeScreen;
import com.cydezo.healthcoach.controls.PinDialog;
import com.cydezo.healthcoach.login.LogInScreen;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

/**
 * The fragment is its own click listener. Every screen change it makes starts another activity,
 * and most of them finish the host activity as well.
 */
public class EmailInfoScreen extends Fragment implements View.OnClickListener {

    private static final String TAG = "EmailInfoScreen";

    /**
     * Root view inflated in onCreateView. Every widget below is looked up inside it.
     */
    private View emailInfoScreenFragment = null;
    private UserDataHelper userDataHelper = null;
    /**
     * Shared by DeletionTask and CheckForUserTask. It is created on first use and reused after
     * that, so both tasks show and dismiss the same instance.
     */
    private ProgressDialog progressDialog = null;

    private EditText etEmail = null;
    private EditText etPassword = null;
    private EditText etConfirmPassword = null;
    private TextView tvEmailAddress = null;
    private TextView tvPassword = null;
    private TextView tvConfirmPassword = null;
    private TextView tvSignUpAsGuest = null;
    private Button btnSignup = null;

    /**
     * Both fields are filled only by validation(). CheckForUserTask and startNameInfoScreen read
     * them later, so the sign-up path must validate before anything else.
     */
    private String userEmail = "";
    private String userPassword = "";
    /**
     * Captured in onResume in hyphen form. It is applied again when the PIN dialog is cancelled,
     * which undoes the language switch that loginAsGuest may make before showing that dialog.
     */
    private String defaultLocale = "";

    private LinearLayout layoutNewsLetters = null;
    private CheckBox chkNewsLetters = null;
    private TextView txtNewsLetters = null;

    /**
     * Preferences file "DevicePreference", which DeletionTask resets after it deletes a user.
     */
    private SharedPreferences deviceClassSharedPreferences = null;
    private CommonDataHelper commonDataHelper = null;
    /**
     * Filled from CommonDataHelper inside DeletionTask and used only to write one preference flag
     * per device class name.
     */
    private ArrayList<String> deviceClassNames = null;
    /**
     * Holds the most recent dialog built by showError. Its OK button dismisses whatever this field
     * holds at click time.
     */
    private AlertDialog alertDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        emailInfoScreenFragment = inflater.inflate(R.layout.fragment_email_info_screen, container, false);
        etEmail = (EditText) emailInfoScreenFragment.findViewById(R.id.ed_emailadd);
        etPassword = (EditText) emailInfoScreenFragment.findViewById(R.id.ed_password);
        etConfirmPassword = (EditText) emailInfoScreenFragment.findViewById(R.id.ed_confirmpwd);
        tvEmailAddress = (TextView) emailInfoScreenFragment.findViewById(R.id.tvEmailAddress);
        tvPassword = (TextView) emailInfoScreenFragment.findViewById(R.id.tvEmailPassword);
        tvConfirmPassword = (TextView) emailInfoScreenFragment.findViewById(R.id.tvEmailConfirmPassword);
        tvSignUpAsGuest = (TextView) emailInfoScreenFragment.findViewById(R.id.tvSignupAsGuest);
        btnSignup = (Button) emailInfoScreenFragment.findViewById(R.id.btn_sign_up);
        chkNewsLetters = (CheckBox) emailInfoScreenFragment.findViewById(R.id.chkNewsLetters);
        txtNewsLetters = (TextView) emailInfoScreenFragment.findViewById(R.id.txtNewsLetters);
        layoutNewsLetters = (LinearLayout) emailInfoScreenFragment.findViewById(R.id.layoutNewsLetters);
        tvSignUpAsGuest.setOnClickListener(this);
        layoutNewsLetters.setOnClickListener(this);
        btnSignup.setOnClickListener(this);
        userDataHelper = new UserDataHelper();
        commonDataHelper = new CommonDataHelper(getActivity());
        // MODE_PRIVATE keeps the file readable only by this app.
        deviceClassSharedPreferences = getActivity().getSharedPreferences("DevicePreference", Context.MODE_PRIVATE);
        setBundleData(getArguments());

        return emailInfoScreenFragment;
    }

    /**
     * Pre-fills the form from the fragment arguments. A null bundle leaves the empty layout
     * defaults, and missing keys fall back to "", false or 0. The single "Password" value fills
     * both password fields, so pre-filled credentials pass the confirmation match in
     * validatePassword.
     */
    private void setBundleData(Bundle bundle) {
        if (bundle != null) {
            etEmail.setText(bundle.getString("EmailID", ""));
            etPassword.setText(bundle.getString("Password", ""));
            etConfirmPassword.setText(bundle.getString("Password", ""));
            chkNewsLetters.setChecked(bundle.getBoolean("isSubscribedForNewsLetters", false));
            // An int "User" of 1 hides the guest link but keeps its space in the layout, because
            // INVISIBLE keeps the view's size. Any other value, or a missing key, leaves the link
            // visible.
            int isSocial = bundle.getInt("User", 0);
            if (isSocial == 1) {
                tvSignUpAsGuest.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Dispatches by view ID. For sign-up, every check must pass in turn: field validation,
        // then connectivity, then the remote email check. validation() shows its own error, so a
        // false result needs no further handling here.
        int id = view.getId();
        if (id == R.id.btn_sign_up) {
            if (validation()) {
                if (haveInternet()) {
                    callWebServiceForCheckUserEmailExistance();
                } else {
                    String msg = this.getResources().getString(com.obbetia.connect.healthmanager.core.R.string.Warning_NoInternet);
                    showError(msg);
                }
            }
        } else if (id == R.id.tvSignupAsGuest) {
            // The guest flag is set before the local database is inspected. The tasks reached from
            // checkGuestUser rely on it or reset it.
            Constants.IS_GUEST = true;
            checkGuestUser();
        } else if (id == R.id.layoutNewsLetters) {
            // Tapping anywhere in the newsletter row flips the checkbox, so the label area works
            // as a toggle too.
            chkNewsLetters.setChecked(!chkNewsLetters.isChecked());
        }
    }

    /**
     * Builds a one-button alert that uses the shared header title. The OK button closes the dialog
     * through the alertDialog field rather than its own DialogInterface argument.
     */
    private void showError(String msg) {
        AlertDialog.Builder alertbox = new AlertDialog.Builder(getActivity());
        alertbox.setTitle(com.obbetia.connect.healthmanager.core.R.string.Alert_Header);
        alertbox.setMessage(msg);
        alertbox.setNeutralButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface arg0, int arg1) {
                alertDialog.dismiss();
            }
        });
        alertDialog = alertbox.create();
        alertDialog.show();
    }

    /**
     * Reports only whether the active network is present and connected. It returns false when
     * there is no active network at all, and it says nothing about whether the server can be
     * reached.
     */
    private boolean haveInternet() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo == null || !networkInfo.isConnected()) {
            return false;
        }
        return true;
    }

    /**
     * Runs after the web service reports the email as free and cloud mode is off. An empty User
     * table goes straight to NameInfoScreen. Otherwise USER_ID is taken from the first row and the
     * user is asked whether to replace the existing account. Yes leads to DeletionTask with 1,
     * directly or after a PIN, which ends on NameInfoScreen. No only closes the dialog.
     */
    private void checkUser() {
        Cursor cursor = null;
        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
        try {
            // The query selects every row and column, but only the first row is read.
            cursor = database.query("User", null, null, null, null, null, null);

            if (cursor != null && cursor.moveToFirst()) {
                Constants.USER_ID = cursor.getInt(cursor.getColumnIndex("UserId"));
                // These are declared final so the anonymous button listener below can capture them
                // after this method returns.
                final int isSafeLogin = cursor.getInt(cursor.getColumnIndex("SafeLogin"));
                final String safeLoginPIN = cursor.getString(cursor.getColumnIndex("SafeLoginPIN"));
                final int isGuestUser = cursor.getInt(cursor.getColumnIndex("IsGuestUser"));

                String message = "";
                // The message depends only on IsGuestUser: 1 selects the guest-exists text, and
                // any other value selects the other-user text.
                if (isGuestUser == 1) {
                    message = getString(com.obbetia.connect.healthmanager.core.R.string.Registration_GuestUserAlreadyExists);
                } else {
                    message = getString(com.obbetia.connect.healthmanager.core.R.string.Registration_AnotherUserAlreadyExists);
                }

                Dialog dialog;
                AlertDialog.Builder alertbox = new AlertDialog.Builder(getActivity());
                alertbox.setTitle(com.obbetia.connect.healthmanager.core.R.string.Alert_Header);
                alertbox.setMessage(message);
                // The dialog cannot be cancelled, so only Yes or No can close it. Both buttons run
                // after the finally block below has already closed the cursor and database.
                alertbox.setCancelable(false).setPositiveButton(com.obbetia.connect.healthmanager.core.R.string.btn_Yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        // A PIN is demanded only for a guest row with SafeLogin 1 and a non-empty
                        // PIN. A registered user, or a guest whose PIN is null or "", is deleted
                        // right away with DeletionTask(1).
                        if (isGuestUser == 1 && isSafeLogin == 1 && safeLoginPIN != null && safeLoginPIN.length() > 0) {
                            showCodeLockAlertDialog(true, 2);
                        } else {
                            new DeletionTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 1);
                        }
                    }
                }).setNegativeButton(com.obbetia.connect.healthmanager.core.R.string.btn_No, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                dialog = alertbox.create();
                dialog.show();
            } else {
                // An empty User table needs no confirmation, so the stored credentials are passed
                // on unchanged.
                startNameInfoScreen();
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        } finally {
            // Closing happens here whatever the outcome, including an exception in the dialog
            // setup.
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            if (database != null && database.isOpen()) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }
    }

    /**
     * Deletes the user whose ID is in Constants.USER_ID, clears the in-memory session and resets
     * the device preferences. The Integer argument chooses where to go afterwards: 1 goes to
     * NameInfoScreen with the entered credentials, and 2 goes to PersonalInfoScreen as a new
     * guest.
     */
    private class DeletionTask extends AsyncTask<Integer, Void, Integer> {
        @Override
        protected void onPreExecute() {
            // Reuses the shared dialog when CheckForUserTask has already created it, and sets the
            // loading message again each time.
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(getActivity());
            }
            progressDialog.setMessage(getResources().getString(com.obbetia.connect.healthmanager.core.R.string.login_dialog_desc));
            progressDialog.show();
        }

        @Override
        protected Integer doInBackground(Integer... params) {
            // This must run before USER_ID is cleared on the next line, because the delete is
            // keyed by that ID.
            userDataHelper.deleteUser(Constants.USER_ID, getActivity());

            // Resets the session values in Constants to empty defaults. IS_GUEST is cleared here
            // as well, so the guest branch in onPostExecute sets it again.
            Constants.USER_ID = 0;
            Constants.PASSWORD = "";
            Constants.FIRST_NAME = "";
            Constants.LAST_NAME = "";
            Constants.DOB = "";
            Constants.HeightCM = 0;
            Constants.HeightFeet = 0;
            Constants.HeightInch = 0;
            Constants.IS_CLOUD = false;
            Constants.IS_GUEST = false;
            Constants.Gender = 0;
            Constants.FINAL_IDENTIFIER = "";
            Constants.APP_DEVICE_ID = null;

            // The per-device configuration and current-user entries are cleared. The BF800
            // configuration and BF800 user end up as new empty objects rather than null.
            Constants.BM75DeviceConfiguration = null;
            Constants.SBM68DeviceConfiguration = null;
            Constants.SBM37DeviceConfiguration = null;
            Constants.BC57DeviceConfiguration = null;
            Constants.SBC53DeviceConfiguration = null;
            Constants.GL50DeviceConfiguration = null;
            Constants.BF800DeviceConfiguration = null;
            Constants.SPO55DeviceConfiguration = null;
            Constants.SFT76DeviceConfiguration = null;
            Constants.SFT81DeviceConfiguration = null;
            Constants.SBM67DeviceConfiguration = null;
            Constants.SBM69DeviceConfiguration = null;
            Constants.currentSBM69User = null;
            Constants.currentSBM67User = null;
            Constants.BF800DeviceConfiguration = new DeviceClientRelationship();
            Constants.currentBm75User = null;
            Constants.currentSBM68User = null;
            Constants.currentSBM37User = null;
            Constants.currentSBC53User = null;
            Constants.currentBF800User = null;
            Constants.currentBc57User = null;
            Constants.currentBF800User = new DeviceClientDetails();

            // The activity-sensor, weight and profile-picture settings are replaced with new empty
            // objects, not left null. setDetails writes into these objects later through their
            // setters.
            Constants.currentUserActivitySensorSettings = null;
            Constants.currentUserActivitySensorSettings = new ActivitySensorSettings();
            Constants.TargetWeight = 0f;
            Constants.currentUserWeightSettings = null;
            Constants.currentUserWeightSettings = new WeightSettings();
            Constants.ImageData = "";
            Constants.ImageBlob = null;
            Constants.currentUserProfilePicture = new UserProfilePicture();

            // Each device class name is stored as a boolean true. Then the keys "0" through "5"
            // are set to the ints 1 through 6. commit() writes synchronously, which is acceptable
            // here because this runs on a background thread.
            deviceClassNames = commonDataHelper.getDeviceClasses();
            SharedPreferences.Editor spEdit = deviceClassSharedPreferences.edit();
            for (String className : deviceClassNames) {
                spEdit.putBoolean(className, true);
            }
            spEdit.putInt("0", 1);
            spEdit.putInt("1", 2);
            spEdit.putInt("2", 3);
            spEdit.putInt("3", 4);
            spEdit.putInt("4", 5);
            spEdit.putInt("5", 6);
            spEdit.commit();

            // Hands the execute argument to onPostExecute unchanged, so the caller's choice of 1
            // or 2 decides the next screen.
            return params[0];
        }

        @Override
        protected void onPostExecute(Integer param) {
            // Runs on the UI thread. The shared dialog is closed first, so it does not outlive the
            // activity being finished below. Any argument other than 1 or 2 only closes the
            // dialog.
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            if (param == 1) {
                startNameInfoScreen();
            } else if (param == 2) {
                // The flag has to be restored because doInBackground cleared it.
                Constants.IS_GUEST = true;
                Intent intent = new Intent(getActivity(), PersonalInfoScreen.class);
                startActivity(intent);
                getActivity().finish();
            }
        }
    }

    /**
     * Asks the web service whether the entered email is already registered. The dialog cannot be
     * cancelled, so the user waits for the answer. The result string decides the next step in
     * onPostExecute.
     */
    private class CheckForUserTask extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(getActivity());
            }
            progressDialog.setMessage(getString(com.obbetia.connect.healthmanager.core.R.string.login_dialog_desc));
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected String doInBackground(Void... params) {
            new UserAlreadyExistsService();
            String result = null;
            try {
                // Any exception is logged and leaves result null, which onPostExecute reports as a
                // failed server request.
                result = UserAlreadyExistsService.callWebErvice(userEmail);
            } catch (Exception ex) {
                Log.e(TAG, "CheckForUserTask()", ex);
            }
            return result;
        }

        @Override
        protected void onPostExecute(String param) {
            // The shared dialog is dismissed before any branch, so an error alert or a new screen
            // never appears under it.
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            if (param != null) {
                // Boolean.valueOf returns true only for "true", ignoring case. So "true" or "TRUE"
                // means the email exists and shows the error, while "false", "" or any other text
                // is treated as free. In cloud mode no local User check is made.
                if (!Boolean.valueOf(param)) {
                    if (Constants.IS_CLOUD) {
                        startNameInfoScreen();
                    } else {
                        checkUser();
                    }
                } else {
                    showError(getString(com.obbetia.connect.healthmanager.core.R.string.Validations_UserWithEmailExists));
                }
            } else {
                // A null result, from an exception or a null return, is the only case that shows
                // the server-failure message.
                showError(getString(com.obbetia.connect.healthmanager.core.R.string.ServerRequest_Msg_Failed));
            }
        }
    }

    private void callWebServiceForCheckUserEmailExistance() {
        // The thread-pool executor lets this task run alongside the others instead of queuing
        // behind them on the serial executor.
        new CheckForUserTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Stores the email and password fields into userEmail and userPassword, which later steps
     * depend on. All empty fields are reported together under one header. For example, an empty
     * email and an empty confirmation produce the header, then the email label, then the
     * confirmation label, each on its own line. Only when nothing is empty do the email and
     * password checks run, each stopping at its first failure.
     */
    private boolean validation() {
        boolean hasEmptyField = false;
        userEmail = etEmail.getText().toString();
        userPassword = etPassword.getText().toString();
        String confirmPassword = etConfirmPassword.getText().toString();
        String errorMessage = getString(com.obbetia.connect.healthmanager.core.R.string.Validations_RequireFieldMessage);
        if (userEmail.length() == 0) {
            errorMessage = errorMessage + "\n" + getString(com.obbetia.connect.healthmanager.core.R.string.CredentialInfo_Lbl_Email);
            hasEmptyField = true;
        }
        if (userPassword.length() == 0) {
            errorMessage = errorMessage + "\n" + getString(com.obbetia.connect.healthmanager.core.R.string.CredentialInfo_Lbl_Password);
            hasEmptyField = true;
        }
        if (confirmPassword.length() == 0) {
            errorMessage = errorMessage + "\n" + getString(com.obbetia.connect.healthmanager.core.R.string.CredentialInfo_Lbl_ConfirmPassword);
            hasEmptyField = true;
        }

        // Format checks are skipped while any field is empty, so at most one alert appears per
        // tap.
        if (hasEmptyField) {
            showError(errorMessage);
            return false;
        } else {
            if (!validateEmail()) {
                return false;
            }
            if (!validatePassword())
                return false;
            return true;
        }
    }

    private boolean validateEmail() {
        Pattern pattern = Pattern.compile("^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*(\\.[A-Za-z]{2,})$");
        Matcher matcher = pattern.matcher(userEmail);
        // matches() must cover the whole string, so trailing spaces also fail.
        if (matcher.matches()) {
            return matcher.matches();
        } else {
            String errorMessage = getString(com.obbetia.connect.healthmanager.core.R.string.Validations_EmailValidationMessage);
            showError(errorMessage);
            return false;
        }
    }

    private boolean validatePassword() {
        String[] stringValues = userEmail.split("@");
        String userName = stringValues[0];
        if (userPassword.contains(" ")) {
            showError(getString(com.obbetia.connect.healthmanager.core.R.string.Validations_PasswordContainsWhiteSpace));
            return false;
        } else if (userPassword.contains(userName)) {
            showError(getString(com.obbetia.connect.healthmanager.core.R.string.Validations_PasswordContainsUsername));
            return false;
        } else {
            if (!isPasswordPatternvalid()) {
                showError(getString(com.obbetia.connect.healthmanager.core.R.string.Validations_RequireFieldMessagePassword) + "\n" + getString(com.obbetia.connect.healthmanager.core.R.string.Validations_PasswordFormatValidationMessage_New));
                return false;
            } else if (!userPassword.equals(etConfirmPassword.getText().toString())) {
                showError(getString(com.obbetia.connect.healthmanager.core.R.string.Validations_PasswordDoesNotMatch));
                return false;
            } else
                return true;
        }
    }

    /**
     * Reads the password field again instead of using userPassword, and tests the whole text
     * against Constants.PASSWORD_PATTERN_HC. matches() requires the entire string to fit the
     * pattern, not just a substring.
     */
    private boolean isPasswordPatternvalid() {
        Pattern pattern = Pattern.compile(Constants.PASSWORD_PATTERN_HC);
        Matcher matcher = pattern.matcher(etPassword.getText().toString());
        if (matcher.matches()) {
            return matcher.matches();
        }
        return false;
    }

    /**
     * Called by checkGuestUser when the User table has a row. If guestAvailable is 0, another
     * registered user exists: No dismisses, and Yes runs DeletionTask(2), which deletes that user
     * and starts a new guest. If it is 1, No continues as the stored guest, after a PIN when one
     * is set, through UpdateUserTask. Yes deletes the guest, through DeleteExistingUserTask after
     * a PIN when one is set, or through DeletionTask(2) when none is set.
     */
    private void loginAsGuest(final int guestAvailable, final int isSafeLogin, final String safeLoginPin, final String userLanguage) {
        Dialog dialog;
        AlertDialog.Builder alertbox = new AlertDialog.Builder(getActivity());
        alertbox.setTitle(com.obbetia.connect.healthmanager.core.R.string.Alert_Header);
        if (guestAvailable == 0) {
            alertbox.setMessage(com.obbetia.connect.healthmanager.core.R.string.Registration_AnotherUserAlreadyExists).setNegativeButton(com.obbetia.connect.healthmanager.core.R.string.btn_No, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
        } else {
            alertbox.setMessage(com.obbetia.connect.healthmanager.core.R.string.Registration_GuestUserAlreadyExists).setNegativeButton(com.obbetia.connect.healthmanager.core.R.string.btn_No, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (guestAvailable == 1 && isSafeLogin == 1 && safeLoginPin != null && safeLoginPin.length() > 0) {
                        // Before the PIN dialog, the app switches to the stored guest's language.
                        // If the dialog is cancelled, onCancel switches back to defaultLocale. The
                        // Yes path below makes no locale switch.
                        if (userLanguage != null && userLanguage.length() > 0) {
                            Utilities.setLocale(userLanguage, getActivity());
                        }
                        showCodeLockAlertDialog(true, 1);
                    } else {
                        new UpdateUserTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                }
            });
        }

        // The dialog cannot be cancelled, so one of the two buttons must decide. The PIN test is
        // the same as on the No path, but flag false sends a correct PIN to deletion rather than
        // to login.
        alertbox.setCancelable(false).setPositiveButton(com.obbetia.connect.healthmanager.core.R.string.btn_Yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                if (guestAvailable == 1 && isSafeLogin == 1 && safeLoginPin != null && safeLoginPin.length() > 0) {
                    showCodeLockAlertDialog(false, 1);
                } else {
                    // With guestAvailable 0 this is always the branch taken, because the PIN
                    // condition requires guestAvailable 1.
                    new DeletionTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 2);
                }
            }
        });
        dialog = alertbox.create();
        dialog.show();
    }

    /**
     * Reads the first User row to learn whether a user exists, whether it is a guest, and whether
     * it is PIN-protected. It then reads that user's stored language from Settings. With at least
     * one row it hands these to loginAsGuest. With an empty table it starts PersonalInfoScreen
     * directly. Errors are only printed, and the screen stays as it was.
     */
    private void checkGuestUser() {
        Cursor cursor = null;
        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
        String userLanguage = null;
        try {
            cursor = database.query("User", null, null, null, null, null, null);

            int guestAvailable = 0;
            int isSafeLogin = 0;
            String safeLoginPIN = null;
            int checkUser = 0;
            try {
                Log.i(TAG, "IsGuestUser : " + cursor.getCount());
                if (cursor != null && cursor.getCount() != 0) {
                    if (cursor.moveToFirst()) {
                        checkUser = cursor.getCount();
                        if (!cursor.isAfterLast()) {
                            Constants.USER_ID = cursor.getInt(cursor.getColumnIndex("UserId"));
                            guestAvailable = cursor.getInt(cursor.getColumnIndex("IsGuestUser"));
                            isSafeLogin = cursor.getInt(cursor.getColumnIndex("SafeLogin"));
                            safeLoginPIN = cursor.getString(cursor.getColumnIndex("SafeLoginPIN"));
                        }
                    }
                }
                // The first cursor is closed here because the variable is reused for the Settings
                // query. The finally block closes only the second cursor.
                cursor.close();

                // When the User table is empty, USER_ID keeps its earlier value here. That is
                // harmless, because the language is used only when a row was found.
                cursor = database.query("Settings", null, "UserId = ?", new String[]{String.valueOf(Constants.USER_ID)}, null, null, null);
                if (cursor != null && cursor.getCount() != 0) {
                    if (cursor.moveToFirst()) {
                        userLanguage = cursor.getString(cursor.getColumnIndex("Language"));
                    }
                }

                // checkUser holds the User row count, so any positive count leads to the
                // existing-user prompt.
                if (checkUser > 0) {
                    loginAsGuest(guestAvailable, isSafeLogin, safeLoginPIN, userLanguage);
                } else {
                    // No local user exists, so the guest profile entry screen opens and this
                    // activity is closed.
                    Intent intent = new Intent(getActivity(), PersonalInfoScreen.class);
                    startActivity(intent);
                    getActivity().finish();
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            if (database != null && database.isOpen()) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }
    }

    /**
     * user tells which caller is waiting, and flag which of its branches to take. On a correct PIN
     * the dialog closes and the following runs: for 1, true runs UpdateUserTask and false runs
     * DeleteExistingUserTask(1). For 2, true runs DeletionTask(1) and false does nothing. For 3,
     * true runs DeleteExistingUserTask(3) and false opens WelcomeScreen for login. A wrong PIN
     * shows a toast and leaves the dialog open.
     */
    private void showCodeLockAlertDialog(final boolean flag, final int user) {
        Dialog dialog = new PinDialog(getActivity(), new PinDialog.PinDialogListener() {
            @Override
            public void onOk(final Dialog dialog, String pin) {
                Cursor cursor = null;
                SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
                try {
                    // The PIN is read again from the database at OK time for the USER_ID set
                    // earlier by checkUser or checkGuestUser. It is not taken from the caller's
                    // copy.
                    cursor = database.rawQuery("Select SafeLoginPIN from User where UserId=" + Constants.USER_ID, null);
                    if (cursor.getCount() > 0) {
                        cursor.moveToFirst();
                        String safeLoginPIN = cursor.getString(cursor.getColumnIndex("SafeLoginPIN"));
                        // When no row is found or the stored PIN is null or empty, OK does nothing
                        // and the dialog stays open.
                        if (safeLoginPIN != null && safeLoginPIN.length() > 0) {
                            // An exact string match is required, so leading zeros and length both
                            // count.
                            if (safeLoginPIN.equals(pin)) {
                                dialog.dismiss();
                                if (user == 1) {
                                    if (flag) {
                                        new UpdateUserTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                    } else {
                                        new DeleteExistingUserTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, user);
                                    }
                                } else if (user == 2) {
                                    if (flag) {
                                        new DeletionTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 1);
                                    }
                                } else if (user == 3) {
                                    if (flag) {
                                        new DeleteExistingUserTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, user);
                                    } else {
                                        Intent i = new Intent(getActivity(), WelcomeScreen.class);
                                        // The extra carries the simple class name of LogInScreen
                                        // under "Class". What WelcomeScreen does with it is
                                        // decided by that class.
                                        i.putExtra("Class", LogInScreen.class.getSimpleName());
                                        startActivity(i);
                                        getActivity().finish();
                                    }
                                }
                            } else {
                                Toast.makeText(getActivity().getApplicationContext(), getString(com.obbetia.connect.healthmanager.core.R.string.SecurityPIN_Lbl_InvalidPIN), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                } catch (Exception exception) {
                    exception.printStackTrace();
                } finally {
                    if (cursor != null && !cursor.isClosed()) {
                        cursor.close();
                    }
                    if (database != null && database.isOpen()) {
                        DatabaseManager.getInstance().closeDatabase();
                    }
                }
            }


            @Override
            public void onCancel(Dialog dialog) {
                if (defaultLocale != null && defaultLocale.length() > 0) {
                    Utilities.setLocale(defaultLocale, getActivity());
                }
                dialog.dismiss();
            }
        }, true, true);
        dialog.show();
    }

    /**
     * Deletes the current user and clears the session like DeletionTask, with four differences: no
     * progress dialog, no preference reset, IS_GUEST left unchanged and the BF800 entries left
     * untouched. Because IS_GUEST is not cleared, the guest flag set in onClick is still true when
     * PersonalInfoScreen opens.
     */
    private class DeleteExistingUserTask extends AsyncTask<Integer, Void, Integer> {

        @Override
        protected Integer doInBackground(Integer... params) {
            // The delete comes first, while USER_ID still names the user to remove.
            userDataHelper.deleteUser(Constants.USER_ID, getActivity());

            Constants.USER_ID = 0;
            Constants.PASSWORD = "";
            Constants.FIRST_NAME = "";
            Constants.LAST_NAME = "";
            Constants.DOB = "";
            Constants.HeightCM = 0;
            Constants.HeightFeet = 0;
            Constants.HeightInch = 0;
            Constants.IS_CLOUD = false;
            Constants.Gender = 0;
            Constants.FINAL_IDENTIFIER = "";
            Constants.APP_DEVICE_ID = null;

            Constants.BM75DeviceConfiguration = null;
            Constants.SBM68DeviceConfiguration = null;
            Constants.BC57DeviceConfiguration = null;
            Constants.SBM37DeviceConfiguration = null;

            Constants.SBC53DeviceConfiguration = null;
            Constants.GL50DeviceConfiguration = null;
            Constants.SPO55DeviceConfiguration = null;
            Constants.SFT76DeviceConfiguration = null;
            Constants.SFT81DeviceConfiguration = null;
            Constants.SBM67DeviceConfiguration = null;
            Constants.currentSBM67User=null;
            Constants.SBM69DeviceConfiguration = null;
            Constants.currentSBM69User= null;

            Constants.currentBm75User = null;
            Constants.currentSBM68User = null;
            Constants.currentSBM37User = null;
            Constants.currentSBC53User = null;
            Constants.currentBc57User = null;

            Constants.currentUserActivitySensorSettings = null;
            Constants.currentUserActivitySensorSettings = new ActivitySensorSettings();
            Constants.TargetWeight = 0f;
            Constants.currentUserWeightSettings = null;
            Constants.currentUserWeightSettings = new WeightSettings();
            Constants.ImageData = "";
            Constants.ImageBlob = null;
            Constants.currentUserProfilePicture = new UserProfilePicture();
            return params[0];
        }

        @Override
        protected void onPostExecute(Integer param) {
            // Only argument 1 opens the next screen. Any other value ends after the deletion with
            // no navigation.
            if (param == 1) {
                Intent intent = new Intent(getActivity(), PersonalInfoScreen.class);
                startActivity(intent);
                getActivity().finish();
            }
        }
    }

    /**
     * Loads the stored user's profile and settings into Constants, marks that user as the active
     * one, and then opens TabbedActivity. Both database steps run off the UI thread. Unlike the
     * other paths, the host activity is not finished here.
     */
    private class UpdateUserTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            setDetails();
            updateUser();
            return null;
        }

        @Override
        protected void onPostExecute(Void v) {
            Intent i = new Intent(getActivity(), TabbedActivity.class);
            startActivity(i);
        }
    }

    /**
     * Copies the first row, if any, of the User, Settings, GlucoseSettings, ASSettings,
     * WeightSettings, WaterSettings and UserProfilePicture tables for USER_ID into Constants and
     * the current settings objects. A table with no row leaves the matching Constants as they
     * were. An exception stops the remaining tables and is only printed.
     */
    private void setDetails() {
        Cursor cursor = null;
        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
        try {
            cursor = database.rawQuery("Select * from User where UserId=" + Constants.USER_ID, null);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();

                // DOB is stored as epoch milliseconds. It is cut to local midnight and then
                // formatted, so a birth moment of 17 May 1990 at 14:30 local time becomes
                // "1990-05-17T00:00:00.000".
                long dateOfBirth = cursor.getLong(cursor.getColumnIndex("DOB"));

                Calendar calendar = Calendar.getInstance();
                calendar.setTime(new java.sql.Date(dateOfBirth));
                calendar.set(Calendar.HOUR_OF_DAY, 0);
                calendar.set(Calendar.MINUTE, 0);
                calendar.set(Calendar.SECOND, 0);
                calendar.set(Calendar.MILLISECOND, 0);
                // Date here is the imported java.sql.Date, a subclass of java.util.Date. Only its
                // millisecond value matters to the formatter.
                java.util.Date date = new Date(calendar.getTimeInMillis());

                Constants.DOB = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.getDefault()).format(date);
                Constants.FIRST_NAME = cursor.getString(cursor.getColumnIndex("FirstName"));
                Constants.LAST_NAME = cursor.getString(cursor.getColumnIndex("LastName"));
                Constants.Gender = cursor.getInt(cursor.getColumnIndex("Gender"));
                Constants.HeightCM = cursor.getInt(cursor.getColumnIndex("HeightCM"));
                Constants.HeightFeet = cursor.getInt(cursor.getColumnIndex("HeightFeet"));
                Constants.HeightInch = cursor.getInt(cursor.getColumnIndex("HeightInch"));
                Constants.EMAIL_ID = cursor.getString(cursor.getColumnIndex("EmailId"));
                Constants.isPersonalisedNewsletter = cursor.getInt(cursor.getColumnIndex("PersonalisedNewsletter"));
                Constants.isInformationNewsLetter = cursor.getInt(cursor.getColumnIndex("InformationNewsLetter"));

                Constants.PASSWORD = cursor.getString(cursor.getColumnIndex("Password"));
                Constants.APP_DEVICE_ID = cursor.getString(cursor.getColumnIndex("DeviceId"));
            }
            // The cursor is closed after each table because the variable is reused for the next
            // query.
            cursor.close();

            cursor = database.rawQuery("Select * from Settings where UserId=" + Constants.USER_ID, null);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                Constants.DATE_FORMAT = cursor.getString(cursor.getColumnIndex("DateFormat"));
                Constants.TIME_FORMAT = cursor.getString(cursor.getColumnIndex("TimeFormat"));
                Constants.METRIC_FORMAT = cursor.getString(cursor.getColumnIndex("MetricFormat"));
                Constants.LANGUAGE = cursor.getString(cursor.getColumnIndex("Language"));
                Constants.FIRST_DAY_OF_WEEK = cursor.getInt(cursor.getColumnIndex("FirstDayOfWeek"));
            }
            cursor.close();

            cursor = database.rawQuery("Select * from GlucoseSettings where UserId=" + Constants.USER_ID, null);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                // Slashes in the stored unit become underscores, so "mmol/L" turns into "mmol_L".
                Constants.DisplayUnit = cursor.getString(cursor.getColumnIndex("DisplayUnit")).replaceAll("/", "_");
                Constants.TargetStartValue_mmol = cursor.getFloat(cursor.getColumnIndex("TargetStartValue_mmol"));
                Constants.TargetStartValue_mgdl = cursor.getFloat(cursor.getColumnIndex("TargetStartValue_mgdl"));
                Constants.TargetEndValue_mmol = cursor.getFloat(cursor.getColumnIndex("TargetEndValue_mmol"));
                Constants.TargetEndValue_mgdl = cursor.getFloat(cursor.getColumnIndex("TargetEndValue_mgdl"));
            }
            cursor.close();

            cursor = database.rawQuery("Select * from ASSettings where UserId=" + Constants.USER_ID, null);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                Constants.GoalSteps = cursor.getInt(cursor.getColumnIndex("GoalSteps"));
                Constants.StrideWalkFt = cursor.getInt(cursor.getColumnIndex("StrideWalkFt"));
                Constants.StrideWalkCm = cursor.getInt(cursor.getColumnIndex("StrideWalkCm"));
                Constants.StrideWalkInch = cursor.getInt(cursor.getColumnIndex("StrideWalkInch"));
                Constants.StrideRunCm = cursor.getInt(cursor.getColumnIndex("StrideRunCm"));
                Constants.StrideRunFt = cursor.getInt(cursor.getColumnIndex("StrideRunFt"));
                Constants.StrideRunInch = cursor.getInt(cursor.getColumnIndex("StrideRunInch"));

                // The same ASSettings row also fills the settings object through its setters.
                // Integer flag columns become booleans when greater than 0, and GoalSteps is
                // written both as the step goal and as the general goal.
                Constants.currentUserActivitySensorSettings.setUserId(Constants.USER_ID);
                Constants.currentUserActivitySensorSettings.setGoalSteps(cursor.getInt(cursor.getColumnIndex("GoalSteps")));
                Constants.currentUserActivitySensorSettings.setWeightKg(cursor.getFloat(cursor.getColumnIndex("WeightKg")));
                Constants.currentUserActivitySensorSettings.setWeightPound(cursor.getFloat(cursor.getColumnIndex("WeightPound")));
                Constants.currentUserActivitySensorSettings.setStrideWalkCM(cursor.getInt(cursor.getColumnIndex("StrideWalkCm")));
                Constants.currentUserActivitySensorSettings.setStrideWalkFt(cursor.getInt(cursor.getColumnIndex("StrideWalkFt")));
                Constants.currentUserActivitySensorSettings.setStrideWalkInch(cursor.getInt(cursor.getColumnIndex("StrideWalkInch")));
                Constants.currentUserActivitySensorSettings.setStrideRunCM(cursor.getInt(cursor.getColumnIndex("StrideRunCm")));
                Constants.currentUserActivitySensorSettings.setStrideRunFt(cursor.getInt(cursor.getColumnIndex("StrideRunFt")));
                Constants.currentUserActivitySensorSettings.setStrideRunInch(cursor.getInt(cursor.getColumnIndex("StrideRunInch")));
                Constants.currentUserActivitySensorSettings.setCreatedDate(cursor.getString(cursor.getColumnIndex("CreatedDate")));
                Constants.currentUserActivitySensorSettings.setUpdatedDate(cursor.getString(cursor.getColumnIndex("UpdatedDate")));
                Constants.currentUserActivitySensorSettings.setRevision(cursor.getInt(cursor.getColumnIndex("Revision")));
                Constants.currentUserActivitySensorSettings.setDeletedDate(cursor.getString(cursor.getColumnIndex("DeletedDate")));
                Constants.currentUserActivitySensorSettings.setIsDeleted(cursor.getInt(cursor.getColumnIndex("IsDeleted")) > 0 ? true : false);
                Constants.currentUserActivitySensorSettings.setGlobalTime(cursor.getString(cursor.getColumnIndex("GlobalTime")));
                Constants.currentUserActivitySensorSettings.setIsNewRecord(cursor.getInt(cursor.getColumnIndex("IsNewRecord")) > 0 ? true : false);
                Constants.currentUserActivitySensorSettings.setSource(cursor.getString(cursor.getColumnIndex("Source")));
                Constants.currentUserActivitySensorSettings.setUpdatedSource(cursor.getString(cursor.getColumnIndex("UpdatedSource")));
                Constants.currentUserActivitySensorSettings.setGoalUnit(cursor.getInt(cursor.getColumnIndex("GoalUnit")));
                Constants.currentUserActivitySensorSettings.setGoalSleep(cursor.getInt(cursor.getColumnIndex("GoalSleep")));
                Constants.currentUserActivitySensorSettings.setAlarmStatus(cursor.getInt(cursor.getColumnIndex("AlarmStatus")) > 0 ? true : false);
                Constants.currentUserActivitySensorSettings.setAlarmHour(cursor.getInt(cursor.getColumnIndex("AlarmHour")));
                Constants.currentUserActivitySensorSettings.setAlarmMinute(cursor.getInt(cursor.getColumnIndex("AlarmMinute")));

                // A null or empty MAC address is stored as "", so later readers of the settings
                // object get an empty string rather than null.
                if (cursor.getString(cursor.getColumnIndex("MACAddress")) != null && cursor.getString(cursor.getColumnIndex("MACAddress")).length() > 0) {
                    Constants.currentUserActivitySensorSettings.setMacAddress(cursor.getString(cursor.getColumnIndex("MACAddress")));
                } else {
                    Constants.currentUserActivitySensorSettings.setMacAddress("");
                }

                Constants.currentUserActivitySensorSettings.setOver100PctGoal(cursor.getInt(cursor.getColumnIndex("Over100PctGoal")) > 0 ? true : false);
                Constants.currentUserActivitySensorSettings.setCalorieBurnedPerStep(cursor.getInt(cursor.getColumnIndex("CalorieBurnedPerStep")));
                Constants.currentUserActivitySensorSettings.setBMR(cursor.getInt(cursor.getColumnIndex("BMR")));
                Constants.currentUserActivitySensorSettings.setCalorieGoal(cursor.getInt(cursor.getColumnIndex("CalorieGoal")));
                Constants.currentUserActivitySensorSettings.setGoal(cursor.getInt(cursor.getColumnIndex("GoalSteps")));
            }
            if (cursor != null) {
                cursor.close();
            }
            // Target weights go both to plain Constants fields and to the weight settings object,
            // which DeletionTask or DeleteExistingUserTask may have replaced with a new empty one.
            cursor = database.rawQuery("Select * from WeightSettings where UserId=" + Constants.USER_ID, null);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                Constants.TargetWeightKG = cursor.getFloat(cursor.getColumnIndex("TargetWeightKg"));
                Constants.TargetWeightLB = cursor.getFloat(cursor.getColumnIndex("TargetWeightLb"));

                Constants.currentUserWeightSettings.setUserId(Constants.USER_ID);
                Constants.currentUserWeightSettings.setTargetWeightKG(cursor.getFloat(cursor.getColumnIndex("TargetWeightKg")));
                Constants.currentUserWeightSettings.setTargetWeightLB(cursor.getFloat(cursor.getColumnIndex("TargetWeightLb")));
                Constants.currentUserWeightSettings.setCreatedDate(cursor.getString(cursor.getColumnIndex("CreatedDate")));
                Constants.currentUserWeightSettings.setUpdatedDate(cursor.getString(cursor.getColumnIndex("UpdatedDate")));
                Constants.currentUserWeightSettings.setRevision(cursor.getInt(cursor.getColumnIndex("Revision")));
                Constants.currentUserWeightSettings.setDeletedDate(cursor.getString(cursor.getColumnIndex("DeletedDate")));
                Constants.currentUserWeightSettings.setIsDeleted(cursor.getInt(cursor.getColumnIndex("IsDeleted")) > 0 ? true : false);
                Constants.currentUserWeightSettings.setGlobalTime(cursor.getString(cursor.getColumnIndex("GlobalTime")));
                Constants.currentUserWeightSettings.setIsNewRecord(cursor.getInt(cursor.getColumnIndex("IsNewRecord")) > 0 ? true : false);
                Constants.currentUserWeightSettings.setSource(cursor.getString(cursor.getColumnIndex("Source")));
                Constants.currentUserWeightSettings.setUpdatedSource(cursor.getString(cursor.getColumnIndex("UpdatedSource")));

            }
            if (cursor != null) {
                cursor.close();
            }
            cursor = database.rawQuery("Select * from WaterSettings where UserId=" + Constants.USER_ID, null);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                Constants.TargetWater = cursor.getFloat(cursor.getColumnIndex("TargetWater"));
                // The settings ID comes from Constants.WaterSettingsID rather than from a column
                // of this row.
                Constants.currentUserWaterSettings.setUserId(Constants.USER_ID);
                Constants.currentUserWaterSettings.setWaterSettingsID(Constants.WaterSettingsID);
                Constants.currentUserWaterSettings.setTargetWater(cursor.getInt(cursor.getColumnIndex("TargetWater")));
                Constants.currentUserWaterSettings.setCreatedDate(cursor.getString(cursor.getColumnIndex("CreatedDate")));
                Constants.currentUserWaterSettings.setUpdatedDate(cursor.getString(cursor.getColumnIndex("UpdatedDate")));
                Constants.currentUserWaterSettings.setRevision(cursor.getInt(cursor.getColumnIndex("Revision")));
                Constants.currentUserWaterSettings.setDeletedDate(cursor.getString(cursor.getColumnIndex("DeletedDate")));
                Constants.currentUserWaterSettings.setIsDeleted(cursor.getInt(cursor.getColumnIndex("IsDeleted")) > 0 ? true : false);
                Constants.currentUserWaterSettings.setGlobalTime(cursor.getString(cursor.getColumnIndex("GlobalTime")));
                Constants.currentUserWaterSettings.setIsNewRecord(cursor.getInt(cursor.getColumnIndex("IsNewRecord")) > 0 ? true : false);
                Constants.currentUserWaterSettings.setSource(cursor.getString(cursor.getColumnIndex("Source")));
                Constants.currentUserWaterSettings.setUpdatedSource(cursor.getString(cursor.getColumnIndex("UpdatedSource")));
            }
            if (cursor != null) {
                cursor.close();
            }
            cursor = database.rawQuery("Select * from UserProfilePicture where UserId=" + Constants.USER_ID, null);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                // The picture is kept in two places, the plain Constants fields and the profile
                // picture object, and both are read from the same columns.
                Constants.ImageBlob = cursor.getBlob(cursor.getColumnIndex("ImageBlob"));
                Constants.ImageData = cursor.getString(cursor.getColumnIndex("ImageData"));
                Constants.currentUserProfilePicture.setUserId(Constants.USER_ID);
                Constants.currentUserProfilePicture.setImageBlob(cursor.getBlob(cursor.getColumnIndex("ImageBlob")));
                Constants.currentUserProfilePicture.setImageData(cursor.getString(cursor.getColumnIndex("ImageData")));
                Constants.currentUserProfilePicture.setCreatedDate(cursor.getString(cursor.getColumnIndex("CreatedDate")));
                Constants.currentUserProfilePicture.setUpdatedDate(cursor.getString(cursor.getColumnIndex("UpdatedDate")));
                Constants.currentUserProfilePicture.setDeletedDate(cursor.getString(cursor.getColumnIndex("DeletedDate")));
                Constants.currentUserProfilePicture.setDeleted(cursor.getInt(cursor.getColumnIndex("IsDeleted")) > 0);
                Constants.currentUserProfilePicture.setGlobalTime(cursor.getString(cursor.getColumnIndex("GlobalTime")));
                Constants.currentUserProfilePicture.setSource(cursor.getString(cursor.getColumnIndex("Source")));
                Constants.currentUserProfilePicture.setUpdatedSource(cursor.getString(cursor.getColumnIndex("UpdatedSource")));
            }
            if (cursor != null) {
                cursor.close();
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        } finally {
            // Only the database is closed here. Each cursor is closed in-line after its table is
            // read.
            if (database != null && database.isOpen()) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }
    }

    /**
     * Sets IsLastActive on the current user's row when that row exists. Then it clears the flag on
     * every other row, so afterwards at most one row carries it.
     */
    private void updateUser() {
        Cursor cursor = null;
        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
        try {
            cursor = database.rawQuery("Select * from User where UserId=" + Constants.USER_ID, null);
            if (cursor != null && cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    ContentValues contentValues = new ContentValues();
                    // ContentValues stores the boolean true as 1.
                    contentValues.put("IsLastActive", true);
                    database.update("User", contentValues, "UserId=" + Constants.USER_ID, null);
                    Log.i("User IsLast Active", "true");
                }
            }
            // This runs even when no row matched above, in which case every user ends up inactive.
            String sql = "Update User set IsLastActive=0 where UserId <>" + Constants.USER_ID;
            database.execSQL(sql);

            if (cursor != null) {
                cursor.close();
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        } finally {
            if (database != null && database.isOpen()) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }
    }

    /**
     * Records the current locale for onCancel, turning "de_DE" into "de-DE"; a language-only
     * locale such as "fr" is left as it is. The labels are reloaded from resources on every
     * resume, so they follow the current locale. The null checks skip views that were never bound.
     */
    @Override
    public void onResume() {
        super.onResume();
        defaultLocale = Locale.getDefault().toString().replace('_', '-');
        if (tvEmailAddress != null)
            tvEmailAddress.setText(getResources().getString(com.obbetia.connect.healthmanager.core.R.string.CredentialInfo_Lbl_Email));
        if (tvPassword != null)
            tvPassword.setText(getResources().getString(com.obbetia.connect.healthmanager.core.R.string.CredentialInfo_Lbl_Password));
        if (tvConfirmPassword != null)
            tvConfirmPassword.setText(getResources().getString(com.obbetia.connect.healthmanager.core.R.string.CredentialInfo_Lbl_ConfirmPassword));
        if (tvSignUpAsGuest != null)
            tvSignUpAsGuest.setText(getResources().getString(com.obbetia.connect.healthmanager.core.R.string.Welcome_Btn_GuestUser));
        if (btnSignup != null)
            btnSignup.setText(getResources().getString(com.obbetia.connect.healthmanager.core.R.string.Welcome_Btn_Registration));
        if (txtNewsLetters != null)
            txtNewsLetters.setText(getResources().getString(com.obbetia.connect.healthmanager.core.R.string.Registration_Chk_RecieveNewsLetters));
    }

    /**
     * Passes the credentials and the newsletter choice under the same keys that setBundleData
     * reads. The host activity is finished, so this form is not on the back stack.
     */
    private void startNameInfoScreen() {
        Intent intent = new Intent(getActivity(), NameInfoScreen.class);
        intent.putExtra("EmailID", userEmail);
        intent.putExtra("Password", userPassword);
        intent.putExtra("isSubscribedForNewsLetters", chkNewsLetters.isChecked());
        startActivity(intent);
        getActivity().finish();
    }
}
