/*
 * Signs a user in. It checks the typed e-mail and password. With a network it checks the sync
 * version, validates the credentials on the server, merges the returned account into the local
 * encrypted database and then opens TabbedActivity. Without a network, or when the version check
 * fails for another reason, it compares a bcrypt-derived hash of the typed password with the User
 * table. The online path runs onClick, CheckSyncVersion, WebServiceTask, userOperations and
 * UserOperationTask, with a DataPrivacyActivity round trip when consent is missing. The steps
 * share the webResponse and validateUser fields and static Constants members, above all
 * Constants.USER_ID.
 */
package com.cydezo;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import com.obbetia.connect.healthmanager.core.json.GetValidateUserDetails;
import com.obbetia.connect.healthmanager.core.json.PostCreateNewUserDetails;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.core.util.Utilities;
import com.obbetia.connect.healthmanager.data.datahelper.CommonDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.SettingsDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.UserDataHelper;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;
import com.gardedex.connect.HealthForYou.R;
import com.gardedex.connect.HealthForYou.logger.Logger;
import com.gardedex.connect.HealthForYou.logger.LoggerFactory;
import com.gardedex.connect.HealthForYou.logger.dbmanager.DatabaseHelper;
import com.gardedex.connect.HealthForYou.logger.dbmanager.DatabaseManager;
import com.cydezo.healthcoach.application.ApplicationMgmt;
import com.cydezo.healthcoach.controls.PinDialog;
import com.cydezo.util.GIFHorizontalProgressDialog;
import com.cydezo.util.HFYSecurePreferences;
import java.util.ArrayList;
import java.util.Locale;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;
import android.content.ContentValues;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import com.obbetia.connect.healthmanager.core.json.ActivitySensorSettings;
import com.obbetia.connect.healthmanager.core.json.UserDetails;
import com.obbetia.connect.healthmanager.core.json.UserProfilePicture;
import com.obbetia.connect.healthmanager.core.json.WaterSettings;
import com.obbetia.connect.healthmanager.core.json.WeightSettings;
import org.mindrot.jbcrypt.BCrypt;
import java.text.ParseException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import com.obbetia.connect.healthmanager.core.json.AccessToken;
import com.obbetia.connect.healthmanager.core.json.Settings;
import com.obbetia.connect.healthmanager.core.webservices.ExpireAccessTokenService;
import com.obbetia.connect.healthmanager.core.webservices.GetAccessTokenService;
import com.obbetia.connect.healthmanager.core.webservices.GetDeviceIdService;
import com.obbetia.connect.healthmanager.core.webservices.PostCreateNewUserService;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import com.obbetia.connect.healthmanager.core.json.GlucoseSettings;
import com.obbetia.connect.healthmanager.core.json.DeviceClientDetails;
import com.obbetia.connect.healthmanager.core.json.DeviceClientRelationship;
import com.obbetia.connect.healthmanager.core.util.Enumeration;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import com.obbetia.connect.healthmanager.core.json.ASDeviceSettings;
import android.os.Build;
import com.obbetia.connect.healthmanager.core.webservices.CheckSyncVersionService;
import com.dalnenor.bleapi.ScannerService;
import com.dalnenor.bleapi.ScannerServiceSAS88;
import java.util.Date;
import com.obbetia.connect.healthmanager.core.webservices.GetValidateUserService;
import com.cydezo.healthcoach.registration.DeviceInfoListScreen;
import com.obbetia.connect.healthmanager.core.webservices.GetSendUserForgotPasswordService;
import com.cydezo.healthcoach.settings.Synchronization;

/**
 * The class is the click listener for both the login button and the forgot-password label, so
 * onClick branches on the id of the view that fired. It is also the focus listener for the two
 * input fields, and any focus change there recolours both field underlines.
 */
public class WelcomeLoginScreen extends AppCompatActivity implements View.OnClickListener,View.OnFocusChangeListener {

    /**
     * Writes to the app's own logger. Most failure paths write to both this logger and
     * android.util.Log, so one failure appears in both places.
     */
    private final Logger log = LoggerFactory.getLogger(WelcomeLoginScreen.class);


    /**
     * Holds the launching intent, captured by setInitialData during onCreate. onBackPressed and
     * onResume read its "fromActivity", "FromReg" and "From" extras. onResume dereferences it
     * without a null check, so it must be set before onResume first runs.
     */
    private Intent mIntent = null;

    /**
     * Screen id one above SplashScreen.TAG_ID, passed to ApplicationMgmt.setTrackerScreenName when
     * the activity is created.
     */
    public static final int TAG_ID = SplashScreen.TAG_ID + 1;
    private static final String TAG = "WelcomeLoginScreen";
    /**
     * Type codes passed to showCodeLockAlertDialog; after a correct PIN its onOk branches on
     * USER_EXISTS, ANOTHER_USER_EXISTS and ERROR to choose the follow-up task. UserOperationTask
     * and UpdateGuestUser declare their own ERROR constants, 4 and 3, which hide this one inside
     * those nested classes.
     */
    private static final int INTERNET_NOT_WORKING = 0;
    private static final int USER_EXISTS = 1;
    private static final int ANOTHER_USER_EXISTS = 2;
    private static final int ERROR = 3;
    /**
     * Compared with the "FromReg" extra in onBackPressed and with the "From" extra in onResume. A
     * value of 1 selects the special navigation or locale handling in those methods.
     */
    public static final int FROM_SPLASH_SCREEN = 1;
    /**
     * Static handle to the most recently created instance, assigned first thing in onCreate and
     * replaced by every newer instance.
     */
    public static WelcomeLoginScreen instance;

    /**
     * Server answers that ForgotPasswordTask.onPostExecute tests for, comparing against the same
     * text. ERROR_IN_MAIL_SENDING is also the value doInBackground substitutes when the reset
     * request throws IOException.
     */
    private static final String USER_DOES_NOT_EXIST = "UserDoesNotExist";
    private static final String ERROR_IN_MAIL_SENDING = "ErrorInMailSending";

    /**
     * Kept so destroyAsync can cancel a still-running local credential check before onClick or
     * CheckSyncVersion starts a new one.
     */
    private CheckUserExistsTask checkUserExistsTask;
    /**
     * Token used by getDeviceIdForDevice. It is loaded from the per-user "AccessToken_<id>" secure
     * preference, replaced when the server issues a different one, and embedded by
     * getAccessTokenJsonData when a token is being expired.
     */
    private String currentAccessToken;

    /**
     * Parsed from webResponse twice: once in userOperations on the UI thread and again in
     * UserOperationTask.doInBackground. insertLoginRespInDatabase and the ContentValues builders
     * that follow it read every server-side field from this object.
     */
    private GetValidateUserDetails validateUser;
    /**
     * Parsed create-user response from UpdateGuestUser. getUpdateduserCV,
     * getUpdatedGlucoseSettingsCV, getUpdatedDevicesettingsCV and getUpdatedSystemSettingsCV read
     * from it, so they only hold meaningful values after that task has filled it.
     */
    private PostCreateNewUserDetails newUserDetails;

    /**
     * Raw JSON from GetValidateUserService, written in WebServiceTask, or from the create-user
     * service, written in callExistingUserWebService. It is written on a background thread and
     * parsed later, so the call that finished last decides what validateUser becomes.
     */
    private String webResponse;

    /**
     * Validate-user task started by CheckSyncVersion when the versions match. It is kept so
     * destroyAsync can cancel an earlier one that is still running.
     */
    private WebServiceTask webTask;

    private CommonDataHelper commonDataHelper = null;

    /**
     * One progress dialog shared by all background tasks here. Each onPreExecute creates it lazily
     * through GIFHorizontalProgressDialog.getInstance. It is shown only when it is not visible and
     * the static isShowing flag is false, so a task started by another task keeps the dialog
     * already on screen instead of showing a second one.
     */
    private GIFHorizontalProgressDialog progressDialog = null;
    /**
     * Version-check task started by onClick. Keeping it in a field lets a second tap cancel the
     * running check through destroyAsync before a new one begins.
     */
    private CheckSyncVersion checkSyncVersion;
    /**
     * Filled by DeletionTask from commonDataHelper.getDeviceClasses. Each name becomes a boolean
     * key in the device-class preferences.
     */
    private ArrayList<String> deviceClassNames = null;

    private String defaultLocale = "";

    /**
     * The "DevicePreference" file. DeletionTask marks every device class in it as enabled and
     * rewrites its numbered default entries.
     */
    private SharedPreferences deviceClassSharedPreferences = null;

    /**
     * Helper for user rows. It deletes a user with all related data and loads a stored user's
     * details for the local login path.
     */
    private UserDataHelper userDataHelper = null;

    private EditText etLogInEmail = null;
    private EditText etLogInPassword = null;

    private Button btnLogin;
    private Animation animHide;

    private AlertDialog alertDialog;

    /**
     * The "ConnectionPreferences" file. It holds IsOfflineLogin, IsFreshLogin, the per-user
     * permission-prompt flags and the last-connected activity-sensor entries that clearPreferences
     * resets.
     */
    private SharedPreferences sharedPreferences = null;

    private Animation animShow;
    /**
     * Cleared on every refused login and when the user declines the other-user dialog, and set
     * again when the user accepts it. performTask starts UpdateGuestUser only while it is true.
     */
    private boolean flag = true;
    private UserOperationTask userOperationTask;

    /**
     * Request code for DataPrivacyActivity, and the result codes that activity can return.
     * onActivityResult continues the login only for request 101 with result 1; result 2 is not
     * acted on here.
     */
    public static int DATA_PRIVACY_REQUEST = 101;
    public static int DATA_PRIVACY_RESULT_ACCEPT = 1;
    public static int DATA_PRIVACY_RESULT_CANCEL = 2;

    /**
     * Stays 0 until onActivityResult receives acceptance, then becomes 1. With 1,
     * getUserContentValues writes fresh local consent values instead of the server's, and
     * insertLoginRespInDatabase also queues the user row through manageHistory.
     */
    private int isGDPRAcceptedByUser = 0;

    /**
     * Names shared with other screens: the secure-preference file holding the last signed-in
     * account with its "E-Mail" and "Salt" keys, plus the keys for offline and fresh logins. Code
     * in this class writes the same literal strings directly, so both must change together.
     */
    public static final String LOGIN_USER_DETAILS = "LogInUserDetails";
    public static final String IS_OFFLINE_LOGIN = "IsOfflineLogin";
    public static final String IS_FRESH_LOGIN = "IsFreshLogin";
    public static final String LOGIN_USER_EMAIL = "E-Mail";
    public static final String LOGIN_USER_SALT = "Salt";
    /**
     * The last e-mail and password read from the fields by validation and isEmailValid.
     * WebServiceTask sends these values and createUserInfoMap copies them into the create-user
     * request, so they reflect the last validated input, not the fields' current text.
     */
    private String userEmail = "";
    private String userPassword = "";
    private int userPersonalisedLetter = 0;
    private int userInformationNewsLetter = 0;
    /**
     * Helper for the per-user settings tables: glucose, activity, weight, water and
     * activity-device settings. It reads and writes rows keyed by the user id.
     */
    private SettingsDataHelper settingsDataHelper;
    /**
     * The "Synchronization" secure store, holding the per-user "AccessToken_<id>" and
     * "SyncIntervalTime_<id>" entries. Every deletion path removes both entries for the user being
     * removed.
     */
    private HFYSecurePreferences securePreferences = null;
    private Typeface robotoCondensedRegular;
    TextInputLayout ed_login_email;
    private ArrayList<DeviceClass> DeviceClassListInsertDefault = new ArrayList<>();
    private TextView lblForgotYourPassword = null;
    private SharedPreferences sharedPreferencesForAlarm = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Published before the layout and helpers are set up, so the static handle already points
        // at this instance during the rest of onCreate.
        instance = this;
        ApplicationMgmt.setTrackerScreenName(TAG_ID);
        ApplicationMgmt.setLoginScreenNew(this);
        setContentView(R.layout.welcome_login_screen_for_hfy_login);

        // The window pans instead of resizing when the soft keyboard opens, which keeps the
        // focused field above the keyboard.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        robotoCondensedRegular = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Regular.ttf");
        // The shared database manager is initialised only once per process. The application
        // context from ApplicationMgmt is preferred; this activity's application context is used
        // when ApplicationMgmt.app is null.
        if (DatabaseManager.mDatabaseHelper == null)
            DatabaseManager.initializeInstance(DatabaseHelper.getInstance(
                    ApplicationMgmt.app != null ? ApplicationMgmt.app.getApplicationContext() : getApplicationContext()));

        // Toolbar
        displayToolbar(R.id.toolbar_agreement, com.obbetia.connect.healthmanager.core.R.color.white, R.id.toolbar_title, R.id.ivBack, R.color.toolbar_title_color, com.obbetia.connect.healthmanager.core.R.color.white, getResources().getString(R.string.SignIn_lbl_login), true, true);

        // Helpers are created here, before any click can start a task, because every task's
        // database work goes through them or through DatabaseManager.
        commonDataHelper = new CommonDataHelper(this);
        settingsDataHelper = new SettingsDataHelper(this);
        securePreferences = new HFYSecurePreferences(this, "Synchronization", "SECURE_PREFERENCES_PASSWORD", true);
        // btn_name_info_next is the login button; onClick recognises the login by this id.
        btnLogin = (Button) findViewById(R.id.btn_name_info_next);
        btnLogin.setOnClickListener(this);
        deviceClassSharedPreferences = getSharedPreferences("DevicePreference", Context.MODE_PRIVATE);
        userDataHelper = new UserDataHelper();
        etLogInEmail = (EditText) findViewById(R.id.ed_login_email);
        etLogInPassword = (EditText) findViewById(R.id.ed_login_password);
        // Runs once before the focus listeners are attached, so the initial underline colours
        // already match which field has focus.
        setBGTint();
        etLogInEmail.setOnFocusChangeListener(this);
        etLogInPassword.setOnFocusChangeListener(this);

        // Tapping this label starts the password-reset request in onClick.
        lblForgotYourPassword = (TextView) findViewById(R.id.lblForgotYourPassword);

        lblForgotYourPassword.setOnClickListener(this);

        sharedPreferences = getSharedPreferences("ConnectionPreferences", Context.MODE_PRIVATE);
        sharedPreferencesForAlarm = getSharedPreferences("isDeviceSAS80", Context.MODE_PRIVATE);

        getDefaultLocale();
        initializeanimation();
        // Stores the launching intent. onResume reads mIntent without a null check, so this call
        // has to stay in onCreate.
        setInitialData();
    }

    /**
     * Any focus change on either field recomputes both tints. Moving focus from e-mail to password
     * clears the first highlight and sets the second in one pass.
     */
    @Override
    public void onFocusChange(View view, boolean b) {
        setBGTint();
    }
    /**
     * A focused field gets the accent colour list as its background tint. Passing null for an
     * unfocused field removes the tint, so its default drawable colour shows.
     */
    private void setBGTint(){
        etLogInEmail.setBackgroundTintList(etLogInEmail.isFocused()?getResources().getColorStateList(R.color.accent):null);
        etLogInPassword.setBackgroundTintList(etLogInPassword.isFocused()?getResources().getColorStateList(R.color.accent):null);
    }
    /**
     * Styles the toolbar from resource ids, installs it as the support action bar, and clears that
     * bar's own title so only the custom title TextView shows text. The icon calls onBackPressed,
     * so tapping it follows the same database-closing and navigation rules as the system back key.
     * A false isVisible or isIcon hides the title or icon with GONE.
     */
    public Toolbar displayToolbar(int toolbarId, int colorId, int titleId, int iconId, int titleColorId, int navColorId, String title, boolean isVisible, boolean isIcon) {

        Toolbar toolbar = (Toolbar) findViewById(toolbarId);
        toolbar.setBackgroundColor(getResources().getColor(colorId));
        setSupportActionBar(toolbar);
        TextView toolbarTitle = (TextView) toolbar.findViewById(titleId);
        toolbarTitle.setTextColor(getResources().getColor(titleColorId));
        toolbarTitle.setText(title);
        toolbarTitle.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        ImageView iv = (ImageView) toolbar.findViewById(iconId);
        iv.setVisibility(isIcon ? View.VISIBLE : View.GONE);
        iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        getSupportActionBar().setTitle("");
        return toolbar;
    }

    /**
     * Keeps the launching intent for onBackPressed and onResume; the extras bundle itself is not
     * stored.
     */
    private void setInitialData() {
        mIntent = getIntent();
        getIntent().getExtras();
    }

    private void initializeanimation() {
        animShow = AnimationUtils.loadAnimation(this, R.anim.view_show);
    }


    /**
     * The login button is disabled first so repeated taps cannot start overlapping logins.
     * validation, haveInternet, showError and each task's onPostExecute re-enable it on their
     * paths. With a connected network the login goes through the version check. Without one it
     * goes straight to the local credential check in CheckUserExistsTask.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_name_info_next) {
            btnLogin.setEnabled(false);
            try {
                if( validation()){
                    if(haveInternet()){
                        // A login from this screen is never a guest session, so the shared guest
                        // flag is cleared before the online sequence starts.
                        Constants.IS_GUEST=false;
                        log.info("Login Start");
                        // Cancels a version check still running from an earlier tap before
                        // starting a new one.
                        destroyAsync(checkSyncVersion);
                        checkSyncVersion = new CheckSyncVersion();
                        checkSyncVersion.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }else{
                        // Offline path: the local check uses the salt saved by the last online
                        // login to hash the typed password.
                        destroyAsync(checkUserExistsTask);
                        checkUserExistsTask = new CheckUserExistsTask();
                        checkUserExistsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, "onClick()", e);
                log.error(TAG + " onClick() - ", e);
            }
        } else if (id == R.id.lblForgotYourPassword) {
            // The password-reset path needs a non-empty e-mail that also matches the pattern. Any
            // message returned here is shown, and no request is sent.
            String error = isEmailValid(true);
            if (!TextUtils.isEmpty(error)) {
                showError(error);
            } else {
                if (haveInternet()) {
                    try {
                        // The trimmed e-mail is passed as the task argument, although
                        // doInBackground reads the field again itself.
                        new ForgotPasswordTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, etLogInEmail.getText().toString().trim());
                    } catch (Exception e) {
                        Log.e(TAG, "Error in ForgotPasswordTask : " + e);
                        log.error(TAG, "Error in ForgotPasswordTask : " + e);
                    }

                } else {
                    showError(getString(com.obbetia.connect.healthmanager.core.R.string.Warning_NoInternet));
                }
            }
        }
    }

    /**
     * @param async Pass as many AsyncTask as needed...
     */
    public void destroyAsync(AsyncTask... async) {
        try {
            if (async != null) {
                for (AsyncTask task : async) {
                    if (task != null && task.getStatus() == AsyncTask.Status.RUNNING) {
                        task.cancel(true);
                    }
                }
            }
        } catch (Exception e) {
            log.error(TAG, "destroyAsync", e);
        }
    }


    /**
     * Looks up the local user with the given e-mail and removes its local data before syncing again.
     *
     * @param mUserEmailId e-mail of the user to check
     */
    private void checkForInActiveUser(String mUserEmailId) {
        SQLiteDatabase userDatabase = DatabaseManager.getInstance().openDatabase();
        try {
            String userCheck = "UserId";
            Cursor cursor = userDatabase.query("User",
                    null, "UPPER(EmailId)=?",
                    new String[]{mUserEmailId.toUpperCase()
                    }, null, null, null);
            Log.i(TAG, "User Count : " + cursor.getCount());

            if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                // The found user's id becomes the current one, so the PIN check and
                // deleteUserDetails below act on this row.
                Constants.USER_ID = cursor.getInt(cursor.getColumnIndex(userCheck));
                final int isSafeLogin = cursor.getInt(cursor.getColumnIndex("SafeLogin"));
                final String safePIN = cursor.getString(cursor.getColumnIndex("SafeLoginPIN"));
                final int IsGuestUser=cursor.getInt(cursor.getColumnIndex("IsGuestUser"));
                // A guest row first shows a confirmation dialog, and only Yes continues. A guest
                // with a non-empty safe-login PIN gets the PIN dialog with type ERROR and flag
                // true, whose success path runs DeleteExistingUserTask. Otherwise sensor
                // preferences are cleared, devices are disconnected, the user is deleted and the
                // version check starts again.
                if (cursor.getInt(cursor.getColumnIndex("IsGuestUser")) == 1) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(WelcomeLoginScreen.this);
                    builder.setTitle(com.obbetia.connect.healthmanager.core.R.string.Alert_Header);
                    builder.setMessage(com.obbetia.connect.healthmanager.core.R.string.Registration_GuestUserAlreadyExists)
                            .setNegativeButton(com.obbetia.connect.healthmanager.core.R.string.btn_No, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                }
                            });
                    builder.setCancelable(false)
                            .setPositiveButton(com.obbetia.connect.healthmanager.core.R.string.btn_Yes, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    if (IsGuestUser == 1 && isSafeLogin == 1 && safePIN != null && safePIN.length() > 0) {
                                        showCodeLockAlertDialog(true, ERROR);
                                    } else {
                                        showAlertForSAS80Removal(ERROR, true);
                                        deleteUserDetails();
                                        new CheckSyncVersion().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                    }
                                }
                            });
                    AlertDialog alertDialog = builder.create();
                    alertDialog.show();
                } else {
                    // For any other found row the same PIN-or-delete choice is made at once,
                    // without the confirmation dialog.
                    if (IsGuestUser == 1 && isSafeLogin == 1 && safePIN != null && safePIN.length() > 0) {
                        showCodeLockAlertDialog(false, ERROR);
                    } else {
                        showAlertForSAS80Removal(ERROR, true);
                        deleteUserDetails();
                        new CheckSyncVersion().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                }
            } else {
                // No local row matched. The user record is deleted only when a current user id is
                // set, but preferences and Constants are reset either way before the version check
                // runs again.
                deleteUserDetails(Constants.USER_ID == 0 ? false : true);
                new CheckSyncVersion().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
            if (cursor != null) {
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The database handle is released even when the query or a dialog step throws; the
            // cursor itself is closed only on the normal path.
            if (userDatabase != null && userDatabase.isOpen()) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }
    }
    @Override
    public void onBackPressed() {
        // The database instance is closed unless the "fromActivity" extra names TabbedActivity; it
        // is also closed when that extra is missing.
        if (mIntent != null && mIntent.getStringExtra("fromActivity") != null) {
            if (!(mIntent.getStringExtra("fromActivity").equalsIgnoreCase(TabbedActivity.class.getSimpleName()))) {
                DatabaseManager.getInstance().closeDatabaseInstance(true);
            }
        } else {
            DatabaseManager.getInstance().closeDatabaseInstance(true);
        }
        if (mIntent != null) {
            // A "FromReg" extra of 1 sends the user to WelcomeScreenNew with the task stack
            // cleared and asks ApplicationMgmt to close this login screen. Every other case uses
            // the default back behaviour.
            if (mIntent.getIntExtra("FromReg", 0) == FROM_SPLASH_SCREEN) {
                Intent intent = new Intent(this, WelcomeScreenNew.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                ApplicationMgmt.closeLoginScreenNew();
            } else {
                super.onBackPressed();
            }
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Cloud users launched with a "From" extra of 1 get the stored language applied again.
        // Otherwise the default locale in hyphen form is compared with the system locale:
        // Locale.getDefault() "en_US" becomes "en-US", and getDefaultLocale gives "en-US" for the
        // same system setting, so nothing changes.
        if (Constants.IS_CLOUD) {
            if (mIntent.getIntExtra("From", 0) == FROM_SPLASH_SCREEN) {
                Utilities.setLocale(Constants.LANGUAGE, this);
            }
        } else {
            changeDeviceLocale(Locale.getDefault().toString().replace("_", "-"), getDefaultLocale());
        }
    }

    /**
     * One entry of the per-user device-class list: class name, whether it is shown, and its
     * position. Gson serialises its three fields, so each element becomes an object such as
     * {"name":"Scale","showDevice":true,"index":3}.
     */
    private class DeviceClass {
        private String name;
        private boolean showDevice;
        private int index;

        public DeviceClass(String name, boolean showDevice, int index) {
            this.name = name;
            this.showDevice = showDevice;
            this.index = index;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public boolean isShowDevice() {
            return showDevice;
        }

        public void setShowDevice(boolean showDevice) {
            this.showDevice = showDevice;
        }

        public int getIndex() {
            return index;
        }

        public void setIndex(int index) {
            this.index = index;
        }
    }

    /**
     * Runs after a correct PIN for an existing user. doInBackground loads that user's row and
     * settings into Constants and marks the user last active. onPostExecute then writes the
     * default device-class list, opens TabbedActivity and finishes this screen. Constants.USER_ID
     * must already name the user, as showCodeLockAlertDialog leaves it.
     */
    private class UpdateUserTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            // setDetails has to finish before updateUser, so the Constants are complete when the
            // last-active flag moves to this user.
            setDetails();
            updateUser();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

            insetDeviceClassDefault();

            SharedPreferences isfreshLogin = getSharedPreferences("pref", Context.MODE_PRIVATE);
            boolean isFreshLogin = isfreshLogin.getBoolean("IS_APP_UPGRADE",false);
            Intent intent = new Intent(WelcomeLoginScreen.this, TabbedActivity.class);
            // The welcome screen is closed before the home screen starts, so back from
            // TabbedActivity does not return to it.
            ApplicationMgmt.closeWelcomeScreenNew();
            startActivity(intent);
            finish();
        }
    }

    /**
     * Builds the same seven visible device classes every time, indexed 0 to 6 from BloodPressure
     * to Sleep, serialises them to a JSON array and stores it for Constants.USER_ID. Every
     * successful login path calls it only after the user id is final; calling it earlier would
     * store the list under the previous id.
     */
    public void insetDeviceClassDefault() {
        ArrayList<DeviceClass> DeviceClassListInsertDefault = new ArrayList<DeviceClass>();

        Log.d("LOGInsert", "InsertDeviceDetails");
        DeviceClassListInsertDefault.add(new DeviceClass("BloodPressure", true, 0));
        DeviceClassListInsertDefault.add(new DeviceClass("PulseOximeter", true, 1));
        DeviceClassListInsertDefault.add(new DeviceClass("Temperature", true, 2));
        DeviceClassListInsertDefault.add(new DeviceClass("Scale", true, 3));
        DeviceClassListInsertDefault.add(new DeviceClass("Activity", true, 4));
        DeviceClassListInsertDefault.add(new DeviceClass("Water", true, 5));
        DeviceClassListInsertDefault.add(new DeviceClass("Sleep", true, 6));
        Log.d("DeviceClassListValue", "" + DeviceClassListInsertDefault.toString());
        Gson gson = new Gson();
        String json = gson.toJson(DeviceClassListInsertDefault);
        Log.d("DeviceClassListValue", "" + json);
        commonDataHelper.insertDeviceClassConfigration(Constants.USER_ID, json);
    }

    /**
     * Reads the system-wide locale from Resources.getSystem, which ignores any locale applied to
     * the app, and formats it as language-country: "de" and "DE" give "de-DE". A locale without a
     * country yields "de-", and any exception yields an empty string.
     */
    private String getDefaultLocale() {
        String localeData = "";

        try {
            Locale EnLocale = Resources.getSystem().getConfiguration().locale;
            localeData = EnLocale.getLanguage() + "-" + EnLocale.getCountry();
        } catch (Exception e) {
            e.printStackTrace();
            localeData = "";
        }

        return localeData;
    }

    /**
     * Compares ignoring case, so "en-us" and "en-US" count as equal. When they differ it only
     * makes sure commonDataHelper exists; no locale is applied here.
     */
    private void changeDeviceLocale(String newLocale, String currentLocale) {
        if (!currentLocale.equalsIgnoreCase(newLocale)) {
            if (commonDataHelper == null) {

                commonDataHelper = new CommonDataHelper(this);
            }
        }
    }

    /**
     * Shows a PIN prompt for the current user. On OK the stored SafeLoginPIN for Constants.USER_ID
     * is compared exactly with the entered text. A match dismisses the prompt and picks the
     * follow-up from type and flag; a mismatch shows a toast and leaves the prompt open; with no
     * stored PIN nothing happens. Cancel reapplies defaultLocale when it is non-empty.
     */
    private void showCodeLockAlertDialog(final boolean flag, final int type) {

        PinDialog pinDialog = new PinDialog(this, new PinDialog.PinDialogListener() {
            @Override
            public void onOk(Dialog dialog, String pin) {
                SQLiteDatabase userDatabase = DatabaseManager.getInstance().openDatabase();
                try {
                    Cursor cursor = userDatabase.rawQuery("Select SafeLoginPIN from User where UserId=" + Constants.USER_ID, null);
                    if (cursor.getCount() > 0) {
                        cursor.moveToFirst();
                        String safePIN = cursor.getString(cursor.getColumnIndex("SafeLoginPIN"));
                        if (safePIN != null && safePIN.length() > 0) {
                            if (safePIN.equals(pin)) {
                                dialog.dismiss();
                                // Follow-ups by type and flag: USER_EXISTS with flag opens the app
                                // for this user, without it deletes the user. ANOTHER_USER_EXISTS
                                // with flag runs DeletionTask. ERROR with flag deletes through
                                // DeleteExistingUserTask, whose result 3 reopens the login screen;
                                // ERROR without flag restarts the login screen directly.
                                if (type == USER_EXISTS) {
                                    if (flag) {
                                        new UpdateUserTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                    } else {
                                        new DeleteExistingUserTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, type);
                                    }
                                } else if (type == ANOTHER_USER_EXISTS) {
                                    if (flag) {
                                        new DeletionTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, type);
                                    }
                                } else if (type == ERROR) {
                                    if (flag) {
                                        new DeleteExistingUserTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, type);
                                    } else {
                                        startLogInScreenNew();
                                    }
                                }
                            } else {
                                Toast.makeText(WelcomeLoginScreen.this, getString(com.obbetia.connect.healthmanager.core.R.string.SecurityPIN_Lbl_InvalidPIN), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                    if (cursor != null) {
                        cursor.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (userDatabase != null && userDatabase.isOpen()) {
                        DatabaseManager.getInstance().closeDatabase();
                    }
                }
            }

            @Override
            public void onCancel(Dialog dialog) {
                if (defaultLocale != null && defaultLocale.length() > 0)
                    Utilities.setLocale(defaultLocale, WelcomeLoginScreen.this);
                dialog.dismiss();
            }
        }, true, true);

        pinDialog.show();
    }


    /**
     * Loads the current user's row plus the glucose, activity, weight, water and profile-picture
     * rows into Constants, skipping any table that has no row. The user and glucose cursors are
     * closed unconditionally, the others after a null check. Any exception is logged, and the
     * handle is still released in finally.
     */
    private void setDetails() {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        try {
            Cursor curser = db.rawQuery("Select * from User where UserId=" + Constants.USER_ID, null);
            if (curser != null && curser.getCount() > 0) {
                curser.moveToFirst();

                // DOB is stored as epoch milliseconds. It is moved to local midnight and then
                // formatted, so a stored value for 1990-05-04 15:30:10 becomes
                // "1990-05-04T00:00:00.000".
                long Dob = curser.getLong(curser.getColumnIndex("DOB"));
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(new java.sql.Date(Dob));

// Reset the hour (24-hour field), minute, second and millisecond fields to 0
                calendar.set(Calendar.HOUR_OF_DAY, 0);
                calendar.set(Calendar.MINUTE, 0);
                calendar.set(Calendar.SECOND, 0);
                calendar.set(Calendar.MILLISECOND, 0);

// Get the long that represents the reset timestamp
                final long timestampInMillis = calendar.getTimeInMillis();

// Create a new Date object from the timestamp
                java.sql.Date date = new java.sql.Date(timestampInMillis);
                Constants.DOB = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.getDefault()).format(date);
                Constants.FIRST_NAME = curser.getString(curser.getColumnIndex("FirstName"));
                Constants.LAST_NAME = curser.getString(curser.getColumnIndex("LastName"));
                Constants.Gender = curser.getInt(curser.getColumnIndex("Gender"));
                Constants.HeightCM = curser.getInt(curser.getColumnIndex("HeightCM"));
                Constants.HeightFeet = curser.getInt(curser.getColumnIndex("HeightFeet"));
                Constants.HeightInch = curser.getInt(curser.getColumnIndex("HeightInch"));
                Constants.isPersonalisedNewsletter = curser.getInt(curser.getColumnIndex("PersonalisedNewsletter"));
                Constants.isInformationNewsLetter = curser.getInt(curser.getColumnIndex("InformationNewsLetter"));
                Constants.EMAIL_ID = curser.getString(curser.getColumnIndex("EmailId"));
                Constants.PASSWORD = curser.getString(curser.getColumnIndex("Password"));
                Constants.APP_DEVICE_ID = curser.getString(curser.getColumnIndex("DeviceId"));
            }
            curser.close();

            Cursor gsCursor = db.rawQuery("Select * from GlucoseSettings where UserId=" + Constants.USER_ID, null);
            if (gsCursor != null && gsCursor.getCount() > 0) {
                gsCursor.moveToFirst();
                // Slashes in the display unit become underscores, so "mmol/L" is kept as "mmol_L".
                Constants.DisplayUnit = gsCursor.getString(gsCursor.getColumnIndex("DisplayUnit")).replaceAll("/", "_");
                Constants.TargetStartValue_mmol = gsCursor.getInt(gsCursor.getColumnIndex("TargetStartValue_mmol"));
                Constants.TargetStartValue_mgdl = gsCursor.getInt(gsCursor.getColumnIndex("TargetStartValue_mgdl"));
                Constants.TargetEndValue_mmol = gsCursor.getInt(gsCursor.getColumnIndex("TargetEndValue_mmol"));
                Constants.TargetEndValue_mgdl = gsCursor.getInt(gsCursor.getColumnIndex("TargetEndValue_mgdl"));
            }
            gsCursor.close();

            Cursor ASCursor = db.rawQuery("Select * from ASSettings where UserId=" + Constants.USER_ID, null);
            if (ASCursor != null && ASCursor.getCount() > 0) {
                ASCursor.moveToFirst();
                // Stride and step-goal values go both into the separate Constants fields and into
                // the shared activity settings object that later screens read.
                Constants.GoalSteps = ASCursor.getInt(ASCursor.getColumnIndex("GoalSteps"));
                Constants.StrideWalkFt = ASCursor.getInt(ASCursor.getColumnIndex("StrideWalkFt"));
                Constants.StrideWalkCm = ASCursor.getInt(ASCursor.getColumnIndex("StrideWalkCm"));
                Constants.StrideWalkInch = ASCursor.getInt(ASCursor.getColumnIndex("StrideWalkInch"));
                Constants.StrideRunCm = ASCursor.getInt(ASCursor.getColumnIndex("StrideRunCm"));
                Constants.StrideRunFt = ASCursor.getInt(ASCursor.getColumnIndex("StrideRunFt"));
                Constants.StrideRunInch = ASCursor.getInt(ASCursor.getColumnIndex("StrideRunInch"));

                Constants.currentUserActivitySensorSettings.setUserId(Constants.USER_ID);
                Constants.currentUserActivitySensorSettings.setGoalSteps(ASCursor.getInt(ASCursor.getColumnIndex("GoalSteps")));
                Constants.currentUserActivitySensorSettings.setWeightKg(ASCursor.getInt(ASCursor.getColumnIndex("WeightKg")));
                Constants.currentUserActivitySensorSettings.setWeightPound(ASCursor.getInt(ASCursor.getColumnIndex("WeightPound")));
                Constants.currentUserActivitySensorSettings.setStrideWalkCM(ASCursor.getInt(ASCursor.getColumnIndex("StrideWalkCm")));
                Constants.currentUserActivitySensorSettings.setStrideWalkFt(ASCursor.getInt(ASCursor.getColumnIndex("StrideWalkFt")));
                Constants.currentUserActivitySensorSettings.setStrideWalkInch(ASCursor.getInt(ASCursor.getColumnIndex("StrideWalkInch")));
                Constants.currentUserActivitySensorSettings.setStrideRunCM(ASCursor.getInt(ASCursor.getColumnIndex("StrideRunCm")));
                Constants.currentUserActivitySensorSettings.setStrideRunFt(ASCursor.getInt(ASCursor.getColumnIndex("StrideRunFt")));
                Constants.currentUserActivitySensorSettings.setStrideRunInch(ASCursor.getInt(ASCursor.getColumnIndex("StrideRunInch")));
                Constants.currentUserActivitySensorSettings.setCreatedDate(ASCursor.getString(ASCursor.getColumnIndex("CreatedDate")));
                Constants.currentUserActivitySensorSettings.setUpdatedDate(ASCursor.getString(ASCursor.getColumnIndex("UpdatedDate")));
                Constants.currentUserActivitySensorSettings.setRevision(ASCursor.getInt(ASCursor.getColumnIndex("Revision")));
                Constants.currentUserActivitySensorSettings.setDeletedDate(ASCursor.getString(ASCursor.getColumnIndex("DeletedDate")));
                Constants.currentUserActivitySensorSettings.setIsDeleted(ASCursor.getInt(ASCursor.getColumnIndex("IsDeleted")) > 0);
                Constants.currentUserActivitySensorSettings.setGlobalTime(ASCursor.getString(ASCursor.getColumnIndex("GlobalTime")));
                Constants.currentUserActivitySensorSettings.setIsNewRecord(ASCursor.getInt(ASCursor.getColumnIndex("IsNewRecord")) > 0);
                Constants.currentUserActivitySensorSettings.setSource(ASCursor.getString(ASCursor.getColumnIndex("Source")));
                Constants.currentUserActivitySensorSettings.setUpdatedSource(ASCursor.getString(ASCursor.getColumnIndex("UpdatedSource")));
                Constants.currentUserActivitySensorSettings.setGoalUnit(ASCursor.getInt(ASCursor.getColumnIndex("GoalUnit")));
                Constants.currentUserActivitySensorSettings.setGoalSleep(ASCursor.getInt(ASCursor.getColumnIndex("GoalSleep")));
                Constants.currentUserActivitySensorSettings.setAlarmStatus(ASCursor.getInt(ASCursor.getColumnIndex("AlarmStatus")) > 0);
                Constants.currentUserActivitySensorSettings.setAlarmHour(ASCursor.getInt(ASCursor.getColumnIndex("AlarmHour")));
                Constants.currentUserActivitySensorSettings.setAlarmMinute(ASCursor.getInt(ASCursor.getColumnIndex("AlarmMinute")));
                // A null or empty stored MAC address becomes an empty string, so later checks only
                // need to test for emptiness.
                if (ASCursor.getString(ASCursor.getColumnIndex("MACAddress")) != null && ASCursor.getString(ASCursor.getColumnIndex("MACAddress")).length() > 0) {
                    Constants.currentUserActivitySensorSettings.setMacAddress(ASCursor.getString(ASCursor.getColumnIndex("MACAddress")));
                } else {
                    Constants.currentUserActivitySensorSettings.setMacAddress("");
                }
                Constants.currentUserActivitySensorSettings.setOver100PctGoal(ASCursor.getInt(ASCursor.getColumnIndex("Over100PctGoal")) > 0);
                Constants.currentUserActivitySensorSettings.setCalorieBurnedPerStep(ASCursor.getInt(ASCursor.getColumnIndex("CalorieBurnedPerStep")));
                Constants.currentUserActivitySensorSettings.setBMR(ASCursor.getInt(ASCursor.getColumnIndex("BMR")));
                Constants.currentUserActivitySensorSettings.setCalorieGoal(ASCursor.getInt(ASCursor.getColumnIndex("CalorieGoal")));
                Constants.currentUserActivitySensorSettings.setGoal(ASCursor.getInt(ASCursor.getColumnIndex("GoalSteps")));

            }
            if (null != ASCursor) {
                ASCursor.close();
            }
            // The weight target is kept both as plain Constants fields in kilograms and pounds and
            // on the shared weight settings object.
            Cursor WSCursor = db.rawQuery("Select * from WeightSettings where UserId=" + Constants.USER_ID, null);
            if (WSCursor != null && WSCursor.getCount() > 0) {
                WSCursor.moveToFirst();
                Constants.TargetWeightKG = WSCursor.getFloat(WSCursor.getColumnIndex("TargetWeightKg"));
                Constants.TargetWeightLB = WSCursor.getFloat(WSCursor.getColumnIndex("TargetWeightLb"));

                Constants.currentUserWeightSettings.setUserId(Constants.USER_ID);
                Constants.currentUserWeightSettings.setTargetWeightKG(WSCursor.getFloat(WSCursor.getColumnIndex("TargetWeightKg")));
                Constants.currentUserWeightSettings.setTargetWeightLB(WSCursor.getFloat(WSCursor.getColumnIndex("TargetWeightLb")));
                Constants.currentUserWeightSettings.setCreatedDate(WSCursor.getString(WSCursor.getColumnIndex("CreatedDate")));
                Constants.currentUserWeightSettings.setUpdatedDate(WSCursor.getString(WSCursor.getColumnIndex("UpdatedDate")));
                Constants.currentUserWeightSettings.setRevision(WSCursor.getInt(WSCursor.getColumnIndex("Revision")));
                Constants.currentUserWeightSettings.setDeletedDate(WSCursor.getString(WSCursor.getColumnIndex("DeletedDate")));
                Constants.currentUserWeightSettings.setIsDeleted(WSCursor.getInt(WSCursor.getColumnIndex("IsDeleted")) > 0);
                Constants.currentUserWeightSettings.setGlobalTime(WSCursor.getString(WSCursor.getColumnIndex("GlobalTime")));
                Constants.currentUserWeightSettings.setIsNewRecord(WSCursor.getInt(WSCursor.getColumnIndex("IsNewRecord")) > 0);
                Constants.currentUserWeightSettings.setSource(WSCursor.getString(WSCursor.getColumnIndex("Source")));
                Constants.currentUserWeightSettings.setUpdatedSource(WSCursor.getString(WSCursor.getColumnIndex("UpdatedSource")));
            }
            if (null != WSCursor) {
                WSCursor.close();
            }
            Cursor WSetCursor = db.rawQuery("Select * from WaterSettings where UserId=" + Constants.USER_ID, null);
            if (WSetCursor != null && WSetCursor.getCount() > 0) {
                WSetCursor.moveToFirst();
                // The water target is read as a float for Constants and as an integer for the
                // shared settings object.
                Constants.TargetWater = WSetCursor.getFloat(WSetCursor.getColumnIndex("TargetWater"));

                Constants.currentUserWaterSettings.setUserId(Constants.USER_ID);
                Constants.currentUserWaterSettings.setWaterSettingsID(Constants.WaterSettingsID);
                Constants.currentUserWaterSettings.setWaterUnit(Constants.WaterUnit);
                Constants.currentUserWaterSettings.setTargetWater(WSetCursor.getInt(WSetCursor.getColumnIndex("TargetWater")));
                Constants.currentUserWaterSettings.setCreatedDate(WSetCursor.getString(WSetCursor.getColumnIndex("CreatedDate")));
                Constants.currentUserWaterSettings.setUpdatedDate(WSetCursor.getString(WSetCursor.getColumnIndex("UpdatedDate")));
                Constants.currentUserWaterSettings.setRevision(WSetCursor.getInt(WSetCursor.getColumnIndex("Revision")));
                Constants.currentUserWaterSettings.setDeletedDate(WSetCursor.getString(WSetCursor.getColumnIndex("DeletedDate")));
                Constants.currentUserWaterSettings.setIsDeleted(WSetCursor.getInt(WSetCursor.getColumnIndex("IsDeleted")) > 0);
                Constants.currentUserWaterSettings.setGlobalTime(WSetCursor.getString(WSetCursor.getColumnIndex("GlobalTime")));
                Constants.currentUserWaterSettings.setIsNewRecord(WSetCursor.getInt(WSetCursor.getColumnIndex("IsNewRecord")) > 0);
                Constants.currentUserWaterSettings.setSource(WSetCursor.getString(WSetCursor.getColumnIndex("Source")));
                Constants.currentUserWaterSettings.setUpdatedSource(WSetCursor.getString(WSetCursor.getColumnIndex("UpdatedSource")));
            }
            if (null != WSetCursor) {
                WSetCursor.close();
            }
            // The picture blob and its text form are copied both to Constants and to the shared
            // profile-picture object.
            Cursor userImg = db.rawQuery("Select * from UserProfilePicture where UserId=" + Constants.USER_ID, null);
            if (userImg != null && userImg.getCount() > 0) {
                userImg.moveToFirst();
                Constants.ImageBlob = userImg.getBlob(userImg.getColumnIndex("ImageBlob"));
                Constants.ImageData = userImg.getString(userImg.getColumnIndex("ImageData"));

                Constants.currentUserProfilePicture.setUserId(Constants.USER_ID);
                Constants.currentUserProfilePicture.setImageBlob(userImg.getBlob(userImg.getColumnIndex("ImageBlob")));
                Constants.currentUserProfilePicture.setImageData(userImg.getString(userImg.getColumnIndex("ImageData")));
                Constants.currentUserProfilePicture.setDeleted(userImg.getInt(userImg.getColumnIndex("IsDeleted")) > 0);
                Constants.currentUserProfilePicture.setDeletedDate(userImg.getString(userImg.getColumnIndex("DeletedDate")));
                Constants.currentUserProfilePicture.setCreatedDate(userImg.getString(userImg.getColumnIndex("CreatedDate")));
                Constants.currentUserProfilePicture.setUpdatedDate(userImg.getString(userImg.getColumnIndex("UpdatedDate")));
                Constants.currentUserProfilePicture.setGlobalTime(userImg.getString(userImg.getColumnIndex("GlobalTime")));
                Constants.currentUserProfilePicture.setSource(userImg.getString(userImg.getColumnIndex("Source")));
                Constants.currentUserProfilePicture.setUpdatedSource(userImg.getString(userImg.getColumnIndex("UpdatedSource")));
            }
            if (null != userImg) {
                userImg.close();
            }
        } catch (Exception e) {
            log.error(TAG + " setDetails - error:", e);
            Log.e(TAG, "setDetails", e);
        } finally {
            if (null != db && db.isOpen()) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }
    }

    /**
     * Marks the current user as last active, then clears the flag on every other row. If the
     * current id has no row, the first update is skipped and the second still clears all rows,
     * leaving no user flagged.
     */
    private void updateUser() {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        try {
            Cursor curser = db.rawQuery("Select * from User where UserId=" + Constants.USER_ID, null);
            // Mark the current user as the last active one
            if (curser != null && curser.getCount() > 0) {
                if (curser.moveToFirst()) {
                    ContentValues cv = new ContentValues();
                    cv.put("IsLastActive", true);
                    db.update("User", cv, "UserId=" + Constants.USER_ID, null);
                    Log.i("User IsLast Active", "true");
                }
            }
            db.execSQL("Update User set IsLastActive=0 where UserId <>" + Constants.USER_ID);
            if (null != curser) {
                curser.close();
            }
        } catch (Exception e) {
            log.error(TAG + " updateUser - error:", e);
            Log.e(TAG, "updateUser", e);
        } finally {
            if (null != db && db.isOpen()) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }
    }

    /**
     * Reports only whether the active network is connected; it does not test whether the server
     * can be reached. On a false result the login button is re-enabled through runOnUiThread, so
     * the method can be called from doInBackground, as CheckUserExistsTask and UpdateGuestUser do.
     */
    private boolean haveInternet() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        if (networkInfo == null || !networkInfo.isConnected()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (btnLogin != null)
                        btnLogin.setEnabled(true);
                }
            });
            return false;
        }
        return true;
    }

    /**
     * Shows the message under the default alert title.
     */
    public void showError(final String message) {
        WelcomeLoginScreen.this.showError(message, null);
    }

    /**
     * The given header is the title unless it is null or empty. The OK button dismisses the dialog
     * held in alertDialog, which each call replaces with the one it shows. Every call also
     * re-enables the login button, so any error path that ends here leaves the button usable.
     */
    public void showError(final String message, String header) {
        AlertDialog.Builder builder = new AlertDialog.Builder(WelcomeLoginScreen.this);
        builder.setTitle(TextUtils.isEmpty(header) ? getResources().getString(com.obbetia.connect.healthmanager.core.R.string.Alert_Header) : header);
        builder.setMessage(message);
        builder.setNeutralButton("OK", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                alertDialog.dismiss();
            }
        });
        alertDialog = builder.create();
        alertDialog.show();
        btnLogin.setEnabled(true);
    }

    /**
     * Starts a fresh instance of this screen and finishes the current one, with the guest flag
     * cleared. The deletion and PIN paths use it so the user signs in again from an empty form.
     */
    private void startLogInScreenNew() {
        Constants.IS_GUEST = false;
        Intent intent = new Intent(this, WelcomeLoginScreen.class);
        startActivity(intent);
        finish();
    }

    /**
     * Every finish, whether after a login or a restart of this screen, sets IS_NEW_TASK.
     */
    @Override
    public void finish() {
        super.finish();
        Constants.IS_NEW_TASK = true;
    }

    /**
     * Dismisses only when the dialog fragment is added or visible; any exception while dismissing
     * is logged instead of thrown.
     */
    private void dismissProgressDialog() {
        try {
            if (null != progressDialog && (progressDialog.isAdded() || progressDialog.isVisible())) {
                progressDialog.dismiss();
            }
        } catch (Exception e) {
            log.error(TAG + " dismissProgressDialog - error:", e);
            Log.e(TAG, " dismissProgressDialog - error:", e);
        }
    }


	/**
	 * @brief checks whether user is valid user or not
	 * @param eMail
	 *            : email entered by the user
	 * @param password
	 *            : encrypted password to compare
	 * @return <br>
	 *         <b>1</b> any user is login successfully <br>
	 *         <b>2</b> login type is email and password but it is not matched
	 *         <br>
	 *         <b>3</b> login type is email and email is not register, or an
	 *         exception occurred <br>
	 *         <b>0</b> email is not registered and there is no internet
	 *
	 * **/
	private int checkForLoginUser(String eMail, String password) {
		// Starts at 3, so an exception, or an unknown e-mail while online, falls through to the
		// generic failure code.
		int returnValue = 3;

		Cursor cursor = null;
		SQLiteDatabase sqLiteDatabase = DatabaseManager.getInstance().openDatabase();

		try {
			cursor = sqLiteDatabase.query("User", null, "UPPER(EmailId)=?",
											new String[]{eMail.toUpperCase()}, null, null, null);

			// The first query only asks whether the e-mail is known locally, and the second adds
			// the password hash. Together they separate an unknown e-mail (0 or 3) from a wrong
			// password (2).
			if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {

				cursor.close();
				cursor = sqLiteDatabase.query("User", null, "UPPER(EmailId)=? AND Password=?",
												new String[]{eMail.toUpperCase(), password},null,null,null);
				if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {

					int userId = cursor.getInt(cursor.getColumnIndex("UserId"));

					// On a match the user's details and settings are loaded into Constants.
					// setUserDetails also sets Constants.USER_ID, which the IsLastActive update
					// below uses as its filter.
					UserDetails userDetails = userDataHelper.getCurrentUserDetails(userId);
					setUserDetails(userDetails);

					UserProfilePicture userProfilePicture = commonDataHelper.geUserProfilePictureDataForUser(userId);
					setUserProfilePictureData(userProfilePicture);
					insetDeviceClassDefault();
					setGlucoseSettings(settingsDataHelper.getGlucoseSettingsForUser());
					ActivitySensorSettings activitySensorSettings = settingsDataHelper.getActivitySensorSettingsForUser(userId);
					setActivitySensorSettings(activitySensorSettings);
					WeightSettings weightSettings = settingsDataHelper.getWeightSettingsForUser(userId);
					setWeightSettings(weightSettings);
					WaterSettings waterSettings = settingsDataHelper.getWaterSettingsForUser(userId);
					setWaterSettings(waterSettings);

					cursor.close();
					cursor = sqLiteDatabase.query("User", null, "UserId=?",
													new String[]{String.valueOf(userId)}, null, null,	null);

					if (cursor!=null && cursor.getCount()>0 && cursor.moveToFirst()) {

						ContentValues cv = new ContentValues();
						cv.put("IsLastActive", true);
						// The flag is set only on this user; IsLastActive on other rows is left as
						// it is.
						sqLiteDatabase.update("User", cv,	"UserId=" + Constants.USER_ID,null);
					}
					cursor.close();
					// A successful login without a connected network is recorded in
					// IsOfflineLogin.
					if (!haveInternet() && sharedPreferences != null) {
						SharedPreferences.Editor editor = sharedPreferences.edit();
						editor.putBoolean("IsOfflineLogin", true);
						editor.apply();
					}
					returnValue = 1;
				} else {
					returnValue = 2;
				}
			} else {
				// Unknown e-mail gives 0 when offline; otherwise the initial 3 is kept.
				if (!haveInternet()){
					returnValue = 0;
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "checkForLoginUser : " + e);
			log.error(TAG+" : checkForLoginUser", e);
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}

			if (sqLiteDatabase != null && sqLiteDatabase.isOpen()) {
				DatabaseManager.getInstance().closeDatabase();
			}
		}

		return returnValue;
	}


	/**
	 * @brief check the validation for user input detail
	 *
	 * **/
	private boolean validation() {
		// Builds one message from the e-mail and password checks. Both empty gives Required, Email
		// and Password on separate lines. A filled e-mail with no password gives a leading line
		// break, then Required and Password. The e-mail pattern is checked only when both are
		// filled. The password is taken untrimmed; any message is shown and the button re-enabled.
		boolean isValid;

		userEmail = etLogInEmail.getText().toString().trim();
		userPassword = etLogInPassword.getText().toString();
		String strMessage = "";

		strMessage = isEmailValid(false);
		if (userPassword.length() == 0) {
			if (TextUtils.isEmpty(strMessage)) {
				strMessage = strMessage
						+ "\n"
						+ getString(com.obbetia.connect.healthmanager.core.R.string.Validations_RequireFieldMessage);
			}
			strMessage = strMessage
					+ "\n"
					+ getString(com.obbetia.connect.healthmanager.core.R.string.CredentialInfo_Lbl_Password)
							.toString();
		} else if (TextUtils.isEmpty(strMessage)) {
			strMessage = isEmailValid(true);
		}
		isValid = TextUtils.isEmpty(strMessage);

		if (!isValid) {
			showError(strMessage);
			btnLogin.setEnabled(true);
		}
		return isValid;
	}

	/**
	 * @brief check email is valid or not
	 * @param isFullCheck
	 *            : to perform whether we want to check only for remain text is
	 *            empty or not or we want to perform for both cases <br>
	 *            <b>true</b> : check both case<br>
	 *            <b>false</b>: check only length
	 *
	 * **/
	private String isEmailValid(boolean isFullCheck) {
		// Refreshes userEmail from the trimmed field before testing; validateEmail reads that
		// field, so the refresh must come first. Returns an empty string when acceptable. With
		// isFullCheck false only emptiness is tested.
		String strMessage = "";

		userEmail = etLogInEmail.getText().toString().trim();
		if (userEmail.length() == 0) {
			strMessage = getString(com.obbetia.connect.healthmanager.core.R.string.Validations_RequireFieldMessage)
					+ "\n"
					+ getString(com.obbetia.connect.healthmanager.core.R.string.CredentialInfo_Lbl_Email).toString();
		} else if (isFullCheck && !validateEmail()) {
			strMessage = getString(com.obbetia.connect.healthmanager.core.R.string.Validations_EmailValidationMessage);
		}
		return strMessage;

	}


	/**
	 * @brief check email format is valid or not
	 * @return <br>
	 *         <b>true</b>: email format is valid <br>
	 *         <b>false</b> : email format is not valid
	 *
	 * **/
	private boolean validateEmail() {
		boolean isValid;
		Pattern pattern;
		Matcher matcher;
		String EMAIL_PATTERN = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*(\\.[A-Za-z]{2,})$";

		pattern = Pattern.compile(EMAIL_PATTERN);
		matcher = pattern.matcher(userEmail);

		isValid = matcher.matches();
		return isValid;

	}

	/**
	 * @brief set user details in constant
	 * @param userDetails
	 *            : user detail model to be save in constant
	 *
	 * **/
	private void setUserDetails(UserDetails userDetails) throws ParseException {
		// Copies a local user record into Constants. The DOB is parsed with a pattern ending at
		// seconds, and parse ignores trailing text, so "1990-05-04T15:30:10.123" is accepted.
		// Non-matching text throws ParseException to the caller. The date is cut to local midnight
		// and reformatted with milliseconds. PASSWORD gets the typed text and encryptedPassword
		// the stored value.
		Constants.USER_ID = userDetails.getUserId();
		Constants.APP_DEVICE_ID = userDetails.getDeviceId();
		Constants.FIRST_NAME = userDetails.getFirstName();
		Constants.LAST_NAME = userDetails.getLastName();

		SimpleDateFormat simpleDateFormatParse = new SimpleDateFormat(
				"yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
		java.util.Date dateOfBirth = simpleDateFormatParse.parse(userDetails.getDOB());
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(dateOfBirth);

		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);

		java.util.Date date = new java.util.Date(calendar.getTimeInMillis());
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
								"yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.getDefault());
		Constants.DOB = simpleDateFormat.format(date);
		Constants.Gender = userDetails.getGender();
		Constants.HeightCM = userDetails.getHeightCm();
		Constants.HeightFeet = userDetails.getHeightFeet();
		Constants.HeightInch = userDetails.getHeightInch();
		Constants.EMAIL_ID = userDetails.getEmail();
		Constants.isPersonalisedNewsletter = userDetails.getPersonalisedNewsletter();
		Constants.isInformationNewsLetter = userDetails.getInformationNewsLetter();
		Constants.PASSWORD = etLogInPassword.getText().toString();
		Constants.encryptedPassword = userDetails.getPassword();
		Constants.FINAL_IDENTIFIER=userDetails.getFinalIdentifier();
		Constants.Gender = userDetails.getGender();
	}

	/**
	 * Return encrypted password
	 * @param password: password to encrypted password
	 * @param salt: salt required to encrypting password
	 * @return Encrypted password
	 */
	private String getEncryptedPassword(final String password, final String salt) {
		// BCrypt.hashpw returns 60 characters: "$2a$", a two-digit cost, "$", the 22-character
		// salt and a 31-character hash. Cutting at 29 removes that prefix and leaves only the
		// 31-character hash, which checkForLoginUser compares with the Password column. Any
		// exception, such as a malformed salt, is logged and an empty string is returned.
		String encryptedPassword="";
		try {
			encryptedPassword = BCrypt.hashpw(password, salt).substring(29);
		} catch (Exception e) {
			log.error(TAG + " getEncryptedPassword ", e);
		}
		return encryptedPassword;
	}

	/**
	 * @brief starts the UpdateGuestUser task when the flag is set
	 */
	private void performTask() {
		// Starts UpdateGuestUser only while flag is true.
		if (flag) {
			new UpdateGuestUser().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}

	//return activityTracker settings
	private ActivitySensorSettings getCurrentActivitySensorSettings(ActivitySensorSettings activitySensorSettings){
		// Copies the server's activity settings onto the shared
		// Constants.currentUserActivitySensorSettings, but only when the current user already has
		// an ASSettings row; otherwise the object is returned untouched. The return value is that
		// same shared object, so the caller and Constants see one instance. The handle is released
		// in finally, and the cursor is closed only on the normal path.
		SQLiteDatabase sqliteoDb;
		sqliteoDb = DatabaseManager.getInstance().openDatabase();
		String selectCurrentUser = "Select * From ASSettings where UserId=" + Constants.USER_ID;
		Cursor cursorCurrenyUser = sqliteoDb.rawQuery(selectCurrentUser, null);
		try {
			if (cursorCurrenyUser.getCount() != 0) {
				if (cursorCurrenyUser.moveToFirst()) {
					Constants.currentUserActivitySensorSettings.setUserId(Constants.USER_ID);
					Constants.currentUserActivitySensorSettings.setGoalSteps(activitySensorSettings.getGoalSteps());
					Constants.currentUserActivitySensorSettings.setGoalUnit(activitySensorSettings.getGoalUnit());
					Constants.currentUserActivitySensorSettings.setGoalSleep(activitySensorSettings.getGoalSleep());
					Constants.currentUserActivitySensorSettings.setWeightKg(activitySensorSettings.getWeightKg());
					Constants.currentUserActivitySensorSettings.setWeightPound(activitySensorSettings.getWeightPound());
					Constants.currentUserActivitySensorSettings.setStrideWalkCM(activitySensorSettings.getStrideWalkCM());
					Constants.currentUserActivitySensorSettings.setStrideWalkFt(activitySensorSettings.getStrideWalkFt());
					Constants.currentUserActivitySensorSettings.setStrideWalkInch(activitySensorSettings.getStrideWalkInch());
					Constants.currentUserActivitySensorSettings.setStrideRunCM(activitySensorSettings.getStrideRunCM());
					Constants.currentUserActivitySensorSettings.setStrideRunFt(activitySensorSettings.getStrideRunFt());
					Constants.currentUserActivitySensorSettings.setStrideRunInch(activitySensorSettings.getStrideRunInch());
					Constants.currentUserActivitySensorSettings.setCreatedDate(activitySensorSettings.getCreatedDate());
					Constants.currentUserActivitySensorSettings.setRevision(activitySensorSettings.getRevision());
					Constants.currentUserActivitySensorSettings.setDeletedDate(activitySensorSettings.getDeletedDate());
					Constants.currentUserActivitySensorSettings.setIsDeleted(activitySensorSettings.getIsDeleted());
					Constants.currentUserActivitySensorSettings.setIsNewRecord(activitySensorSettings.getIsNewRecord());
					Constants.currentUserActivitySensorSettings.setSource(activitySensorSettings.getSource());
					Constants.currentUserActivitySensorSettings.setUpdatedSource(activitySensorSettings.getUpdatedSource());
					Constants.currentUserActivitySensorSettings.setAlarmStatus(activitySensorSettings.getAlarmStatus());
					Constants.currentUserActivitySensorSettings.setAlarmHour(activitySensorSettings.getAlarmHour());
					Constants.currentUserActivitySensorSettings.setAlarmMinute(activitySensorSettings.getAlarmMinute());
					Constants.currentUserActivitySensorSettings.setMacAddress(activitySensorSettings.getMacAddress());
					Constants.currentUserActivitySensorSettings.setOver100PctGoal(activitySensorSettings.getOver100PctGoal());
					Constants.currentUserActivitySensorSettings.setActiveMode(activitySensorSettings.getActiveMode());
					Constants.currentUserActivitySensorSettings.setCalorieBurnedPerStep(activitySensorSettings.getCalorieBurnedPerStep());
				}
			}
			cursorCurrenyUser.close();
		} catch (Exception e) {
			e.printStackTrace();
			Log.d(TAG, "getCurrentActivitySensorSettings : " + e);
		} finally {
			DatabaseManager.getInstance().closeDatabase();
		}
		return Constants.currentUserActivitySensorSettings;
	}
	//get weight settings
	private WeightSettings getCurrentWeightSettings(WeightSettings weightSettings) {
		// Same pattern for weight settings: the argument's fields are applied to
		// Constants.currentUserWeightSettings only when a local WeightSettings row exists, and the
		// shared object is returned.
		SQLiteDatabase sqliteoDb;
		sqliteoDb = DatabaseManager.getInstance().openDatabase();
		String selectCurrentUser = "Select * From WeightSettings where UserId=" + Constants.USER_ID;
		Cursor cursorCurrenyUser = sqliteoDb.rawQuery(selectCurrentUser, null);
		try {
			if (cursorCurrenyUser.getCount() != 0) {
				if (cursorCurrenyUser.moveToFirst()) {
					Constants.currentUserWeightSettings.setUserId(Constants.USER_ID);
					Constants.currentUserWeightSettings.setTargetWeightKG(weightSettings.getTargetWeightKG());
					Constants.currentUserWeightSettings.setTargetWeightLB(weightSettings.getTargetWeightLB());
					Constants.currentUserWeightSettings.setCreatedDate(weightSettings.getCreatedDate());
					Constants.currentUserWeightSettings.setRevision(weightSettings.getRevision());
					Constants.currentUserWeightSettings.setDeletedDate(weightSettings.getDeletedDate());
					Constants.currentUserWeightSettings.setIsDeleted(weightSettings.getIsDeleted());
					Constants.currentUserWeightSettings.setIsNewRecord(weightSettings.getIsNewRecord());
					Constants.currentUserWeightSettings.setSource(weightSettings.getSource());
					Constants.currentUserWeightSettings.setUpdatedSource(weightSettings.getUpdatedSource());
				}
			}
			cursorCurrenyUser.close();
		} catch (Exception e) {
			e.printStackTrace();
			Log.d(TAG, "getCurrentWeightSettings : " + e);
		} finally {
			DatabaseManager.getInstance().closeDatabase();
		}
		return Constants.currentUserWeightSettings;
	}
	//get user water details
	private WaterSettings getCurrentWaterSettings(WaterSettings waterSettings) {
		// Same pattern for water settings; the settings id comes from Constants.WaterSettingsID,
		// not from the argument.
		SQLiteDatabase sqliteoDb;
		sqliteoDb = DatabaseManager.getInstance().openDatabase();
		String selectCurrentUser = "Select * From WaterSettings where UserId=" + Constants.USER_ID;
		Cursor cursorCurrenyUser = sqliteoDb.rawQuery(selectCurrentUser, null);
		try {
			if (cursorCurrenyUser.getCount() != 0) {
				if (cursorCurrenyUser.moveToFirst()) {

					Constants.currentUserWaterSettings.setUserId(Constants.USER_ID);
					Constants.currentUserWaterSettings.setWaterSettingsID(Constants.WaterSettingsID);
					Constants.currentUserWaterSettings.setTargetWater(waterSettings.getTargetWater());
					Constants.currentUserWaterSettings.setCreatedDate(waterSettings.getCreatedDate());
					Constants.currentUserWaterSettings.setRevision(waterSettings.getRevision());
					Constants.currentUserWaterSettings.setDeletedDate(waterSettings.getDeletedDate());
					Constants.currentUserWaterSettings.setIsDeleted(waterSettings.getIsDeleted());
					Constants.currentUserWaterSettings.setIsNewRecord(waterSettings.getIsNewRecord());
					Constants.currentUserWaterSettings.setSource(waterSettings.getSource());
					Constants.currentUserWaterSettings.setUpdatedSource(waterSettings.getUpdatedSource());
				}
			}
			cursorCurrenyUser.close();
		} catch (Exception e) {
			e.printStackTrace();
			Log.d(TAG, "getCurrentWaterSettings : " + e);
		} finally {
			DatabaseManager.getInstance().closeDatabase();
		}
		return Constants.currentUserWaterSettings;
	}


	//get user profile picture
	private UserProfilePicture getCurrentUserProfilePictureData(UserProfilePicture userProfilePicture) {
		// Same pattern for the profile picture, applied only when a local UserProfilePicture row
		// exists.
		SQLiteDatabase sqliteoDb;
		sqliteoDb = DatabaseManager.getInstance().openDatabase();
		String selectCurrentUser = "Select * From UserProfilePicture where UserId=" + Constants.USER_ID;
		Cursor cursorCurrenyUser = sqliteoDb.rawQuery(selectCurrentUser, null);
		try {
			if (cursorCurrenyUser.getCount() != 0) {
				if (cursorCurrenyUser.moveToFirst()) {

					Constants.currentUserProfilePicture.setUserId(Constants.USER_ID);
					Constants.currentUserProfilePicture.setImageBlob(userProfilePicture.getImageBlob());
					Constants.currentUserProfilePicture.setImageData(userProfilePicture.getImageData());
					Constants.currentUserProfilePicture.setDeleted(userProfilePicture.isDeleted());
					Constants.currentUserProfilePicture.setDeletedDate(userProfilePicture.getDeletedDate());
					Constants.currentUserProfilePicture.setCreatedDate(userProfilePicture.getCreatedDate());
					Constants.currentUserProfilePicture.setSource(userProfilePicture.getSource());
					Constants.currentUserProfilePicture.setUpdatedSource(userProfilePicture.getUpdatedSource());
				}
			}
			cursorCurrenyUser.close();
		} catch (Exception e) {
			e.printStackTrace();
			Log.d(TAG, "getCurrentUserProfilePictureData : " + e);
		} finally {
			DatabaseManager.getInstance().closeDatabase();
		}
		return Constants.currentUserProfilePicture;
	}

	/**
	 * @brief updates the login constants and secure preferences from the new
	 *        user details and returns them as user content values
	 *
	 * **/
	private ContentValues getUpdateduserCV() throws android.net.ParseException {
		// Used when a guest becomes a cloud account. Before building values it clears the guest
		// flag, copies names, identifier and hash into Constants, and stores the server e-mail and
		// salt in the "LogInUserDetails" secure store that offline login later reads. Values are
		// filled only when the current user has a row; otherwise an empty set is returned after
		// these side effects.
		SQLiteDatabase sqliteoDb;
		sqliteoDb = DatabaseManager.getInstance().openDatabase();
		String selectCurrentUser = "Select * From User where UserId=" + Constants.USER_ID;
		Cursor cursorCurrenyUser = sqliteoDb.rawQuery(selectCurrentUser, null);
		ContentValues userCV = new ContentValues();
		Constants.IS_GUEST = false;
		Constants.FIRST_NAME = newUserDetails.getFirstName();
		Constants.LAST_NAME = newUserDetails.getLastName();
		Constants.FINAL_IDENTIFIER=newUserDetails.getFinalIdentifier();
		Constants.encryptedPassword=newUserDetails.getEncryptedPassword();
		HFYSecurePreferences preferences = new HFYSecurePreferences(
				WelcomeLoginScreen.this, "LogInUserDetails",
				"SECURE_PREFERENCES_PASSWORD", true);
		preferences.putString("E-Mail", newUserDetails.getEmail());
		preferences.putString("Salt", newUserDetails.getSalt());
		if (cursorCurrenyUser.getCount() != 0) {
			if (cursorCurrenyUser.moveToFirst()) {
				userCV.put("UserId",
						Constants.USER_ID);
				userCV.put("FirstName",
						newUserDetails.getFirstName());
				userCV.put("LastName",
						newUserDetails.getLastName());
				userCV.put("Gender",newUserDetails.getGender());
				userCV.put("HeightCM",newUserDetails.getHeightCm());
				userCV.put("HeightFeet",newUserDetails.getHeightFeet());
				userCV.put("HeightInch",newUserDetails.getHeightInch());
				userCV.put("InformationNewsLetter",newUserDetails.getInformationNewsLetter());
				userCV.put("PersonalisedNewsletter",newUserDetails.getPersonalisedNewsletter());
				userCV.put("EMailId",newUserDetails.getEmail());
				userCV.put("Password",newUserDetails.getEncryptedPassword());
				// IS_GUEST was cleared above, so the row is written as a non-guest.
				userCV.put("IsGuestUser",Constants.IS_GUEST);
				userCV.put("ShowTutorial",true);
				userCV.put("GlobalTime",newUserDetails.getGlobalTime());
				userCV.put("FinalIdentifier",newUserDetails.getFinalIdentifier());
				userCV.put("DeviceId",Constants.APP_DEVICE_ID);
				userCV.put("Source",newUserDetails.getSource());

			}
		}
		cursorCurrenyUser.close();
		// Closes the handle opened at the start of this method, keeping opens and closes paired.
		DatabaseManager.getInstance().closeDatabase();
		return userCV;
	}


    /**
     * Builds the update for one entry of the server's duration-setting list; Revision comes from
     * the top-level response, not from the entry. UpdateGuestUser applies it to the row with the
     * same UserId and Duration.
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
        newValues.put("Revision", newUserDetails.getRevision());
        newValues.put("DeletedDate", newUserDetails.getDeviceClassDurationSetting().get(index).getDeletedDate());
        newValues.put("GlobalTime", newUserDetails.getDeviceClassDurationSetting().get(index).getGlobalTime());
        newValues.put("Source", newUserDetails.getDeviceClassDurationSetting().get(index).getSource());

        return newValues;
    }

    private String getDeviceIdForDevice(String deviceName,String bluetoothDeviceId,String deviceFrendlyName)
    {
        // Makes three calls in order: requests an access token using the stored token, asks for a
        // device id with that token, then expires the token. The token is saved under
        // "AccessToken_<id>" only when it differs from the stored one; the sync interval is always
        // saved. A user status other than "Valid", or any exception, returns an empty string.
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
                if (!currentAccessToken.equals(responseJson.getAccessToken()))
                {
                    securePreferences.putString("AccessToken_" + Constants.USER_ID, responseJson.getAccessToken());
                    currentAccessToken = responseJson.getAccessToken();
                }

                securePreferences.putInt("SyncIntervalTime_" + Constants.USER_ID, responseJson.getSyncIntervalTime());

               String deviceId = GetDeviceIdService.getDeviceIdForDevice(deviceName,bluetoothDeviceId,deviceFrendlyName,currentAccessToken);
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

    private ContentValues getUpdatedGlucoseSettingsCV()
    {
        // Opens its own database handle and closes it before returning. When the current user has
        // a GlucoseSettings row the values come from the server's glucose settings, with
        // IsNewRecord forced to true. Without a row an empty set is returned.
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
            newValues.put("IsNewRecord", true);
            newValues.put("GlobalTime", newUserDetails.getGlucoseSettings().getGlobalTime());
            newValues.put("Source", newUserDetails.getGlucoseSettings().getSource());
        }

        c.close();
        DatabaseManager.getInstance().closeDatabase();

        return newValues;
    }

    private ContentValues getUpdatedSystemSettingsCV()
    {
        // Same approach for the Settings table. The first day of week keeps the local constant,
        // and Constants.LANGUAGE takes the server's language as a side effect.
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

        // Adds one SyncRecordHistory row with LastsyncHistoryID 0 for the current user for each of
        // the 24 listed tables. Each insert opens and closes the database separately.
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

    private void syncHistoryTableName(String tableName)
    {
        // The user id is read from Constants at call time, so callers run this only after the id
        // is final.
        SQLiteDatabase dbWriter = DatabaseManager.getInstance().openDatabase();

        ContentValues values = new ContentValues();
        values.put("TableName", tableName);
        values.put("LastsyncHistoryID", 0);
        values.put("UserId", Constants.USER_ID);

        dbWriter.insert("SyncRecordHistory", null, values);


        DatabaseManager.getInstance().closeDatabase();
    }

    private void insertUserSyncSettings()
    {
        // Default sync settings for the account: automatic sync on, interval 30, wireless and
        // mobile data allowed, roaming off, not deleted.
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


    private String callExistingUserWebService() throws IOException{
        // Refreshes DOB, height and gender in Constants from the current user's row, then sends
        // the create-user request built by createUserInfoMap. The response is both stored in
        // webResponse and returned. An IOException from the service propagates to UpdateGuestUser,
        // which catches it and leaves its result at ERROR.
        SQLiteDatabase dbReader = DatabaseManager.getInstance().openDatabase();
        Cursor c = dbReader.query("User", null,
                "UserId=" + Constants.USER_ID, null, null, null, null);

        if (c.getCount() != 0) {
            if (c.moveToFirst() && !c.isAfterLast()) {
                // Stored DOB milliseconds are cut to local midnight before formatting, giving the
                // text form that createUserInfoMap parses next.
                long dobDB = c.getLong(c.getColumnIndex("DOB"));

                java.util.Date date = new java.util.Date(dobDB);
                Calendar cal = Calendar.getInstance();
                cal.setTime(date);
                cal.set(Calendar.HOUR_OF_DAY, 0);
                cal.set(Calendar.MINUTE, 0);
                cal.set(Calendar.SECOND, 0);
                cal.set(Calendar.MILLISECOND, 0);
                java.util.Date date1 = new java.util.Date(cal.getTimeInMillis());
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

        // The endpoint address is fixed here; the request body is the map from createUserInfoMap.
        PostCreateNewUserService postCreateNewUserService = new PostCreateNewUserService();
        webResponse = postCreateNewUserService.callWebErvice("https://sync.example/BHMCWebAPI/User/PostCreateNewUser/", createUserInfoMap());
        return webResponse;
    }


    private void setUserSettings(Settings model)
    {
        // Copies the server's language, metric, date and time formats into Constants for the rest
        // of the session.
        Constants.LANGUAGE = model.getLanguage();
        Constants.METRIC_FORMAT = model.getMetricFormat();
        Constants.DATE_FORMAT = model.getDateFormat();
        Constants.TIME_FORMAT = model.getTimeFormat();
    }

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


    private Map<Object, Object> createUserInfoMap()
    {
        // Collects the create-user request from the typed credentials, Constants and the local
        // settings tables. The helper maps called below reread their tables and overwrite the
        // matching Constants first, so stored values are sent when rows exist. Consent is always
        // sent as accepted, with UTC timestamps taken when the map is built.
        Map<Object, Object> returnmap = new HashMap<>();


        returnmap.put("Email",userEmail);
        returnmap.put("Password",userPassword);
        returnmap.put("FirstName",Constants.FIRST_NAME);
        returnmap.put("LastName",Constants.LAST_NAME);
        returnmap.put("Gender",Constants.Gender);
        returnmap.put("UserLevel","Advanced");
        //DOB conversion
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.getDefault());
        java.util.Date date = new java.util.Date();
        try{
            date = sdf.parse(Constants.DOB);
        }catch (Exception e){
            log.error(TAG + " createUserInfoMap -error:",e);
            try{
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
        // Only the newsletter timestamps use this UTC formatter; the consent time itself is
        // formatted by UserDataHelper.getGDPRUTCFormatValue.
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
        // When the user has a GlucoseSettings row, its values and GlobalTime overwrite Constants;
        // otherwise the existing Constants are sent unchanged. The time goes under the key
        // "GLOBAL_TIME".
        Map<Object, Object> glucoseSettingmap = new HashMap<>();
        SQLiteDatabase dbReader = DatabaseManager.getInstance().openDatabase();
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
        // Same refresh-then-send pattern for the step goal and stride fields of ASSettings.
        Map<Object, Object> aSSettingsMap = new HashMap<>();

        SQLiteDatabase dbReader = DatabaseManager.getInstance().openDatabase();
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
        // Same pattern for the water target alone.
        Map<Object, Object> waterSettingsMap = new HashMap<>();

        SQLiteDatabase dbReader = DatabaseManager.getInstance().openDatabase();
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

    private Map<Object, Object> getWeightSettingsMap(){
        // The loop body ends with break, so only the first WeightSettings row is read.
        Map<Object, Object> settingsMap = new HashMap<>();
        SQLiteDatabase db =DatabaseManager.getInstance().openDatabase();
        Cursor cursor = db.query("WeightSettings", null, "UserId=" + Constants.USER_ID,
                null, null, null, null);
        //Get weight settings from the local DB
        if(cursor.getCount() != 0) {
            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    Constants.TargetWeightKG = cursor.getFloat(cursor.getColumnIndex("TargetWeightKg"));
                    Constants.TargetWeightLB = cursor.getFloat(cursor.getColumnIndex("TargetWeightLb"));
                    break;
                }
            }
        }
        cursor.close();
        DatabaseManager.getInstance().closeDatabase();

        settingsMap.put("TargetWeightKg", Constants.TargetWeightKG);
        settingsMap.put("TargetWeightLb", Constants.TargetWeightLB);
        return settingsMap;
    }

    private Map<Object, Object> getUserProfilePictureMap() {
        // Reads the first profile-picture row into Constants and sends both the blob and the text
        // form of the image.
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

    private Map<Object, Object> getSystemSettingsMap() {
        // Reads the first Settings row into Constants, including FirstDayOfWeek, before building
        // the map.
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

    private void setGlucoseSettings(GlucoseSettings _glucoseSettings) {
        // Copies the four glucose target bounds as floats, and the display unit, into Constants.
        Constants.TargetStartValue_mgdl = Float.valueOf(_glucoseSettings.getTargetStartValue_mgdl());
        Constants.TargetEndValue_mgdl = Float.valueOf(_glucoseSettings.getTargetEndValue_mgdl());
        Constants.TargetStartValue_mmol = Float.valueOf(_glucoseSettings.getTargetStartValue_mmol());
        Constants.TargetEndValue_mmol = Float.valueOf(_glucoseSettings.getTargetEndValue_mmol());
        Constants.DisplayUnit = _glucoseSettings.getDisplayUnit();
    }

    private void setActivitySensorSettings(ActivitySensorSettings _activitySensorSettings) {
        // Copies every activity field onto the shared settings object. Goal is set from GoalSteps,
        // and a null or empty MAC address becomes an empty string.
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
        Constants.currentUserActivitySensorSettings.setGoal(_activitySensorSettings.getGoalSteps());

    }

    private void setWeightSettings(WeightSettings _weightSettings) {
        // Copies every weight field onto the shared weight settings object.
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

    private void setUserProfilePictureData(UserProfilePicture _userProfilePicture) {
        // Copies every picture field onto the shared profile-picture object.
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

    private void setWaterSettings(WaterSettings _waterSettings) {
        // Copies the water fields onto the shared object; the deleted flag is not copied here.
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

    private void userOperations() {
        // Decides what a validate-user response means; it runs on the UI thread from
        // WebServiceTask.onPostExecute. An unparsable response falls back to the local check. An
        // unverified e-mail, a blocked account or a rejected password each show a dialog. For an
        // accepted user it picks the local row the account maps to, sets Constants.USER_ID, and
        // starts UserOperationTask, whose Boolean says whether that user is deleted first.
        log.info(TAG + " userOperations - isCloudUserWantsToRegister:"+Constants.isCloudUserWantsToRegister);
        Log.i(TAG, " userOperations - isCloudUserWantsToRegister:" + Constants.isCloudUserWantsToRegister);
        Boolean isRegister = false;
        // A cloud user who chose to register has the current user marked last active first, and
        // isRegister keeps the task below from deleting any existing user.
        if (Constants.isCloudUserWantsToRegister) {
            updateUser();
            isRegister = true;
        }
        validateUser = new Gson().fromJson(webResponse, GetValidateUserDetails.class);
        log.info(TAG + " userOperations - validateUser:"+validateUser);
        Log.i(TAG, " userOperations - validateUser:" + validateUser);
        // A response that parses to null means the typed credentials are checked against the local
        // table instead, hashed with the salt saved by the last online login.
        if (validateUser == null) {
            HFYSecurePreferences secureSettings = new HFYSecurePreferences(WelcomeLoginScreen.this, "LogInUserDetails", "SECURE_PREFERENCES_PASSWORD", true);
            String salt = secureSettings.getString("Salt");
            int response = checkForLoginUser(etLogInEmail.getText().toString().trim(), getEncryptedPassword(etLogInPassword.getText().toString().trim(), salt));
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
                log.info(TAG + " userOperations : InvalidCredentials");
                Log.i(TAG, " userOperations : InvalidCredentials");
                showError(getResources().getString(com.obbetia.connect.healthmanager.core.R.string.Validations_InvalidCredentials));
            }
        } else {
            if (!TextUtils.isEmpty(validateUser.getUserStatus()) && validateUser.getUserStatus().equalsIgnoreCase("NotVerified")) {
                dismissProgressDialog();
                showEmailVerifyDialog();
                btnLogin.setEnabled(true);
                return;
            } else {
                // IsValidUser is converted with Boolean.valueOf, so only a true value counts as
                // valid.
                boolean isUserVerified = Boolean.valueOf(validateUser.getIsValidUser());
                log.info(TAG + " Check Response :: IsValidUser : " + isUserVerified + ", validateUser.getsendMaxFailedPasswordAttemptEmail:"+validateUser.getsendMaxFailedPasswordAttemptEmail());
                Log.i(TAG, " Check Response :: IsValidUser : " + isUserVerified + ", validateUser.getsendMaxFailedPasswordAttemptEmail:" + validateUser.getsendMaxFailedPasswordAttemptEmail());
                if (!validateUser.getsendMaxFailedPasswordAttemptEmail()) {
                    // Check Response
                    if (isUserVerified) {

                        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
                        // Looks for guest rows first; only the first guest found is considered.
                        Cursor cursor = db.query("User", new String[]{"UserId", "EmailId"}, "IsGuestUser=?", new String[]{String.valueOf(1)}, null, null, null);
                        try {
                            if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                                // The guest's e-mail matches the account, compared trimmed and
                                // ignoring case. The guest row is kept, its last-active flag is
                                // cleared, and the merge runs without deletion.
                                if (cursor.getColumnIndex("EmailId") != -1 && cursor.getString(cursor.getColumnIndex("EmailId")) != null
                                        && validateUser.getEmail().trim().equalsIgnoreCase(cursor.getString(cursor.getColumnIndex("EmailId")).trim())) {
                                    //guest user present in system update guest user details with cloud user in backgruond
                                    flag = false;
                                    if (cursor != null && !cursor.isClosed()) {
                                        cursor.close();
                                    }
                                    updateCurrentUser();
                                    destroyAsync(userOperationTask);
                                    userOperationTask = new UserOperationTask();
                                    userOperationTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, false);

                                } else {
                                    // guest user with different or no emailid present in system
                                    dismissProgressDialog();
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
                                // No guest: look for a row with exactly this e-mail. This
                                // comparison is case-sensitive, unlike the guest check. A found
                                // row becomes current and is merged without deletion.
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
                                    cursor = null;
                                    // No row for this account. Unless registering, the first user
                                    // with a different e-mail becomes current and the task deletes
                                    // it before inserting the new account. When registering,
                                    // nothing is deleted.
                                    if (!isRegister) {
                                        cursor = db.query("User", new String[]{"UserId"}, "EmailId<>?", new String[]{validateUser.getEmail().trim()}, null, null, null);
                                        if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst() && cursor.getColumnIndex("UserId") != -1) {
                                            Constants.USER_ID = cursor.getInt(cursor.getColumnIndex("UserId"));
                                        }
                                    }
                                    destroyAsync(userOperationTask);
                                    userOperationTask = new UserOperationTask();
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
                            // Closes the cursor and the handle opened for these lookups on every
                            // path, including after an exception.
                            if (cursor != null && !cursor.isClosed()) {
                                cursor.close();
                            }
                            DatabaseManager.getInstance().closeDatabase();
                        }
                    } else {
                        // The server answered and did not accept the credentials, so the login is
                        // refused: no local password match may override the server's answer.
                        dismissProgressDialog();
                        flag = false;
                        log.error("userOperations : InvalidCredentials");
                        showError(getResources().getString(com.obbetia.connect.healthmanager.core.R.string.Validations_InvalidCredentials));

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
        // Non-cancellable dialog telling the user the e-mail is not verified; both buttons only
        // dismiss it. The window background is set transparent, so only the layout's own content
        // is drawn.
        try{
            final Dialog dialog = new Dialog(this);
            dialog.setContentView(R.layout.login_email_not_verify);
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
            log.error(TAG + " showEmailVerifyDialog - error:"+ Log.getStackTraceString(e));
        }
    }

	/**
	 * Description: Tells the user that another user already exists and asks
	 * whether to go on; on yes the user operation task is started again
	 */
	private void userExistDialog() {

		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		alertDialogBuilder.setTitle(com.obbetia.connect.healthmanager.core.R.string.Alert_Header);
		alertDialogBuilder.setMessage(com.obbetia.connect.healthmanager.core.R.string.Registration_AnotherUserAlreadyExists);
		alertDialogBuilder.setCancelable(false);
		alertDialogBuilder.setPositiveButton(
				com.obbetia.connect.healthmanager.core.R.string.btn_Yes,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {

						dialog.dismiss();
						// Yes: the task runs with true, so the guest whose id userOperations made
						// current is deleted before the account is stored.
						flag = true;
						destroyAsync(userOperationTask);
						userOperationTask = new UserOperationTask();
						userOperationTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
								true);
					}
				});

		alertDialogBuilder.setNegativeButton(
				com.obbetia.connect.healthmanager.core.R.string.btn_No,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int id) {

						// No: nothing is changed and the login button becomes usable again.
						flag = false;
						btnLogin.setEnabled(true);
						dialog.dismiss();

					}
				});

		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();
	}


	/**
	 * Description :	insert login response in database and set all constant for sync history
	 * @param db - Instance of SQLiteDatabase
	 * @throws Exception
	 */
	private void insertLoginRespInDatabase(SQLiteDatabase db) throws Exception
	{
		log.info("Insert values in Database Start");

		// The new row's id is not taken from insert but reread by FinalIdentifier, so that
		// identifier must be unique among local rows for the lookup to pick the right user.
		db.insert("User", null, getUserContentValues());

		Cursor cursor = db.rawQuery("Select UserId from User Where FinalIdentifier=?",
				new String[]{String.valueOf(validateUser.getFinalIdentifier())});

		cursor.moveToFirst();
		Constants.USER_ID = cursor.getInt(cursor
				.getColumnIndex("UserId"));
		cursor.close();

		if (isGDPRAcceptedByUser == 1) {
			// manage history for GDPR accepted
			manageHistory();
		}

		// Runs after the id is known and before the activity insert. It replaces
		// Constants.currentUserActivitySensorSettings with a fresh object, which
		// insertActivitySensorSettings then fills.
		clearConstants();

		insertActivitySensorSettings(validateUser.getActivitySensorSettings());
		insertWeightSettings(validateUser.getWeightSettings());
		insertWaterSettings(validateUser.getWaterSetting());
		insertUserProfilePicture(validateUser.getUserProfilePicture());

		// One DeviceClassDurationSettings row per entry in the server list.
		for (int i = 0; i < validateUser.getDeviceClassDurationSetting().size(); i++) {
			db.insert("DeviceClassDurationSettings", null,
					getDeviceClassSettingContentValues(i));
		}

		db.insert("GlucoseSettings", null, getGlucoseSettingsContentValues());
		db.insert("Settings", null, getSystemSettingContentValues());
		// The server's display settings are applied to Constants after the Settings row is stored.
		setUserSettings(validateUser.getSettings());

		Cursor cursorIsLastActiveUser = db.rawQuery("Select * from User where UserId="+Constants.USER_ID, null);

		if(cursorIsLastActiveUser!=null && cursorIsLastActiveUser.getCount()>0)
		if(cursorIsLastActiveUser.moveToFirst())
		{
			// set the last active user
			ContentValues contentValues=new ContentValues();
			contentValues.put("IsLastActive", true);
			db.update("User", contentValues, "UserId="+Constants.USER_ID, null);
		}
		cursorIsLastActiveUser.close();
		// Leaves only the new user flagged as last active.
		db.execSQL("Update User set IsLastActive=0 where UserId <>"+Constants.USER_ID);

		// Closes the handle the caller passed in. The history and sync-setting inserts after it
		// open their own handles.
		DatabaseManager.getInstance().closeDatabase();
		insert_SyncRecordHistory();
		insertUserSyncSettings();

		// Any existing home screen is closed, so the one opened next starts with the new user.
		ApplicationMgmt.closeTabbedActivity();

		// IsFreshLogin is committed synchronously as true for a newly inserted user;
		// UserOperationTask writes false for an existing one.
		if(sharedPreferences!=null)
		{
			SharedPreferences.Editor editor=sharedPreferences.edit();
			editor.putBoolean("IsFreshLogin", true);
			editor.commit();
		}
	}


	private void clearConstants() {

		// Drops every cached device configuration and device user. BF800's configuration and user,
		// and the activity settings, get fresh empty objects instead of staying null. Weight,
		// water and picture objects are not touched here.
		Constants.BM75DeviceConfiguration=null;
		Constants.SBM68DeviceConfiguration=null;
		Constants.SBM37DeviceConfiguration=null;
		Constants.BC57DeviceConfiguration=null;
		Constants.SBC53DeviceConfiguration=null;
		Constants.GL50DeviceConfiguration=null;
		Constants.BF800DeviceConfiguration=null;
		Constants.SPO55DeviceConfiguration=null;
		Constants.SFT76DeviceConfiguration=null;
		Constants.SFT81DeviceConfiguration=null;
		Constants.SBM67DeviceConfiguration=null;
		Constants.SBM69DeviceConfiguration=null;

		Constants.currentSBM69User=null;
		Constants.currentSBM67User=null;
		Constants.BF800DeviceConfiguration = new DeviceClientRelationship();
		Constants.currentBm75User = null;
		Constants.currentSBM68User = null;
		Constants.currentSBM37User = null;
		Constants.currentSBC53User = null;
		Constants.currentBF800User = null;
		Constants.currentBc57User = null;

		Constants.currentBF800User = new DeviceClientDetails();
		Constants.currentUserActivitySensorSettings=null;

		Constants.currentUserActivitySensorSettings = new ActivitySensorSettings();
	}


	/*
	 * Queues the current user record in the synchronization queue
	 */
	private void manageHistory() {

		// Serialises the current user row with CommonDataHelper.getJSONString, passing format
		// descriptors for DOB, CreatedDate, UpdatedDate and DeviceId. The JSON is queued in
		// SynchronizationQueue under the table name User. insertLoginRespInDatabase calls it only
		// when consent was given on this device.
		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
		Cursor history_cursor = db.rawQuery("Select * from User Where UserId="
				+ Constants.USER_ID, null);
		String JsonRespString = CommonDataHelper.getJSONString(this,
				history_cursor, "DOB@DATE@yyyy-MM-dd'T'HH:mm:ss.SSS",
				"CreatedDate@DATE@yyyy-MM-dd'T'HH:mm:ss.SSS",
				"UpdatedDate@DATE@yyyy-MM-dd'T'HH:mm:ss.SSS",
				"DeviceId@String@");

		ContentValues SyncContentValue = new ContentValues();
		SyncContentValue.put("UserId", Constants.USER_ID);
		SyncContentValue.put("TableName", "User");
		SyncContentValue.put("RecordData", JsonRespString);
		db.insert("SynchronizationQueue", null, SyncContentValue);
		history_cursor.close();
		DatabaseManager.getInstance().closeDatabase();

	}

	private void setUpdatesiteUserDetails()
	{
		// Used for an update-site user: only name, e-mail, typed password and key identifier are
		// kept in Constants before DataPrivacyActivity opens.
		Constants.FIRST_NAME=validateUser.getFirstName();
		Constants.LAST_NAME=validateUser.getLastName();
		Constants.EMAIL_ID=validateUser.getEmail();
		Constants.PASSWORD = etLogInPassword.getText().toString();
		Constants.KEY_IDENTIFIER = validateUser.getKeyIdentifier();
	}

	private void setAsSettingsDetails()
	{
		// Reloads the current user's ASSettings row into the step and stride constants and the
		// shared activity object. Flags stored as integers count as true when greater than 0.
		SQLiteDatabase db=DatabaseManager.getInstance().openDatabase();
		Cursor cursorAsSettings=db.rawQuery("Select * from ASSettings where UserId="+Constants.USER_ID, null);
		if(cursorAsSettings!=null && cursorAsSettings.getCount()>0)
		{
			cursorAsSettings.moveToFirst();
			Constants.GoalSteps = cursorAsSettings.getInt(cursorAsSettings
					.getColumnIndex("GoalSteps"));
			Constants.StrideWalkFt = cursorAsSettings.getInt(cursorAsSettings
					.getColumnIndex("StrideWalkFt"));
			Constants.StrideWalkCm = cursorAsSettings.getInt(cursorAsSettings
					.getColumnIndex("StrideWalkCm"));
			Constants.StrideWalkInch = cursorAsSettings.getInt(cursorAsSettings
					.getColumnIndex("StrideWalkInch"));
			Constants.StrideRunCm = cursorAsSettings.getInt(cursorAsSettings
					.getColumnIndex("StrideRunCm"));
			Constants.StrideRunFt = cursorAsSettings.getInt(cursorAsSettings
					.getColumnIndex("StrideRunFt"));
			Constants.StrideRunInch = cursorAsSettings.getInt(cursorAsSettings
					.getColumnIndex("StrideRunInch"));


			Constants.currentUserActivitySensorSettings
					.setUserId(Constants.USER_ID);
			Constants.currentUserActivitySensorSettings
					.setGoalSteps(cursorAsSettings
							.getInt(cursorAsSettings
									.getColumnIndex("GoalSteps")));
			Constants.currentUserActivitySensorSettings
					.setWeightKg(cursorAsSettings
							.getInt(cursorAsSettings
									.getColumnIndex("WeightKg")));
			Constants.currentUserActivitySensorSettings
					.setWeightPound(cursorAsSettings
							.getInt(cursorAsSettings
									.getColumnIndex("WeightPound")));
			Constants.currentUserActivitySensorSettings
					.setStrideWalkCM(cursorAsSettings
							.getInt(cursorAsSettings
									.getColumnIndex("StrideWalkCm")));
			Constants.currentUserActivitySensorSettings
					.setStrideWalkFt(cursorAsSettings
							.getInt(cursorAsSettings
									.getColumnIndex("StrideWalkFt")));
			Constants.currentUserActivitySensorSettings
					.setStrideWalkInch(cursorAsSettings
							.getInt(cursorAsSettings
									.getColumnIndex("StrideWalkInch")));
			Constants.currentUserActivitySensorSettings
					.setStrideRunCM(cursorAsSettings
							.getInt(cursorAsSettings
									.getColumnIndex("StrideRunCm")));
			Constants.currentUserActivitySensorSettings
					.setStrideRunFt(cursorAsSettings
							.getInt(cursorAsSettings
									.getColumnIndex("StrideRunFt")));
			Constants.currentUserActivitySensorSettings
					.setStrideRunInch(cursorAsSettings
							.getInt(cursorAsSettings
									.getColumnIndex("StrideRunInch")));
			Constants.currentUserActivitySensorSettings
					.setCreatedDate(cursorAsSettings
							.getString(cursorAsSettings
									.getColumnIndex("CreatedDate")));
			Constants.currentUserActivitySensorSettings
					.setUpdatedDate(cursorAsSettings
							.getString(cursorAsSettings
									.getColumnIndex("UpdatedDate")));
			Constants.currentUserActivitySensorSettings
					.setRevision(cursorAsSettings
							.getInt(cursorAsSettings
									.getColumnIndex("Revision")));
			Constants.currentUserActivitySensorSettings
					.setDeletedDate(cursorAsSettings
							.getString(cursorAsSettings
									.getColumnIndex("DeletedDate")));
			Constants.currentUserActivitySensorSettings
					.setIsDeleted(cursorAsSettings.getInt(cursorAsSettings
							.getColumnIndex("IsDeleted")) > 0 ? true
							: false);
			Constants.currentUserActivitySensorSettings
					.setGlobalTime(cursorAsSettings
							.getString(cursorAsSettings
									.getColumnIndex("GlobalTime")));
			Constants.currentUserActivitySensorSettings
					.setIsNewRecord(cursorAsSettings.getInt(cursorAsSettings
							.getColumnIndex("IsNewRecord")) > 0 ? true
							: false);
			Constants.currentUserActivitySensorSettings
					.setSource(cursorAsSettings
							.getString(cursorAsSettings
									.getColumnIndex("Source")));
			Constants.currentUserActivitySensorSettings
					.setUpdatedSource(cursorAsSettings
							.getString(cursorAsSettings
									.getColumnIndex("UpdatedSource")));
			Constants.currentUserActivitySensorSettings
					.setGoalUnit(cursorAsSettings.getInt(cursorAsSettings
							.getColumnIndex("GoalUnit")));
			Constants.currentUserActivitySensorSettings
					.setGoalSleep(cursorAsSettings.getInt(cursorAsSettings
							.getColumnIndex("GoalSleep")));
			Constants.currentUserActivitySensorSettings
					.setAlarmStatus(cursorAsSettings.getInt(cursorAsSettings
							.getColumnIndex("AlarmStatus")) > 0 ? true
							: false);
			Constants.currentUserActivitySensorSettings
					.setAlarmHour(cursorAsSettings.getInt(cursorAsSettings
							.getColumnIndex("AlarmHour")));
			Constants.currentUserActivitySensorSettings
					.setAlarmMinute(cursorAsSettings.getInt(cursorAsSettings
							.getColumnIndex("AlarmMinute")));
			Constants.currentUserActivitySensorSettings
					.setMacAddress(cursorAsSettings.getString(cursorAsSettings
							.getColumnIndex("MACAddress")));
			Constants.currentUserActivitySensorSettings
					.setOver100PctGoal(cursorAsSettings.getInt(cursorAsSettings
							.getColumnIndex("Over100PctGoal")) > 0 ? true
							: false);
			Constants.currentUserActivitySensorSettings
					.setCalorieBurnedPerStep(cursorAsSettings.getInt(cursorAsSettings
							.getColumnIndex("CalorieBurnedPerStep")));
			Constants.currentUserActivitySensorSettings
			.setBMR(cursorAsSettings
					.getInt(cursorAsSettings
							.getColumnIndex("BMR")));

			Constants.currentUserActivitySensorSettings
			.setCalorieGoal(cursorAsSettings
					.getInt(cursorAsSettings
							.getColumnIndex("CalorieGoal")));
			Constants.currentUserActivitySensorSettings
			.setGoal(cursorAsSettings
					.getInt(cursorAsSettings
							.getColumnIndex("GoalSteps")));

		}

		cursorAsSettings.close();
		DatabaseManager.getInstance().closeDatabase();
	}

	private void setASDeviceSettingsDetails()
	{
		// Loads the stored settings for the four activity devices. deleteUserDetails later checks
		// their MAC addresses to decide which devices to disconnect. Nothing is loaded when
		// settingsDataHelper is null.
		if(settingsDataHelper!=null)
		{
		    Constants.currentUserAsDeviceSettingsForSAS80 =settingsDataHelper.getASDeviceSettingsByUserIdAndDeviceId(Constants.USER_ID, Enumeration.HealthForYouDeviceId.SAS80.getValue());
		    Constants.currentUserAsDeviceSettingsForSAS82 =settingsDataHelper.getASDeviceSettingsByUserIdAndDeviceId(Constants.USER_ID, Enumeration.HealthForYouDeviceId.SAS82.getValue());
		    Constants.currentUserAsDeviceSettingsForSAS87 =settingsDataHelper.getASDeviceSettingsByUserIdAndDeviceId(Constants.USER_ID, Enumeration.HealthForYouDeviceId.SAS87.getValue());
		    Constants.currentUserAsDeviceSettingsForSAS88 =settingsDataHelper.getASDeviceSettingsByUserIdAndDeviceId(Constants.USER_ID, Enumeration.HealthForYouDeviceId.SAS88.getValue());
		}
	}
	private void setWaterSettingsDetails()
	{
		// Reloads the water row. TargetWater is read as a float for Constants and as an integer
		// for the shared object.
		SQLiteDatabase db=DatabaseManager.getInstance().openDatabase();
		Cursor cursorWaterSettings=db.rawQuery("Select * from WaterSettings where UserId="+Constants.USER_ID, null);
		if(cursorWaterSettings!=null && cursorWaterSettings.getCount()>0)
		{
			cursorWaterSettings.moveToFirst();
			Constants.TargetWater=cursorWaterSettings.getFloat(cursorWaterSettings.getColumnIndex("TargetWater"));
			Constants.currentUserWaterSettings.setUserId(Constants.USER_ID);
            Constants.currentUserWaterSettings.setWaterSettingsID(Constants.WaterSettingsID);
            Constants.currentUserWaterSettings.setTargetWater(cursorWaterSettings.getInt(cursorWaterSettings.getColumnIndex("TargetWater")));
            Constants.currentUserWaterSettings.setCreatedDate(cursorWaterSettings.getString(cursorWaterSettings.getColumnIndex("CreatedDate")));
            Constants.currentUserWaterSettings.setUpdatedDate(cursorWaterSettings.getString(cursorWaterSettings.getColumnIndex("UpdatedDate")));
            Constants.currentUserWaterSettings.setRevision(cursorWaterSettings.getInt(cursorWaterSettings.getColumnIndex("Revision")));
            Constants.currentUserWaterSettings.setDeletedDate(cursorWaterSettings.getString(cursorWaterSettings.getColumnIndex("DeletedDate")));
            Constants.currentUserWaterSettings.setIsDeleted(cursorWaterSettings.getInt(cursorWaterSettings.getColumnIndex("IsDeleted"))>0?true:false);
            Constants.currentUserWaterSettings.setGlobalTime(cursorWaterSettings.getString(cursorWaterSettings.getColumnIndex("GlobalTime")));
            Constants.currentUserWaterSettings.setIsNewRecord(cursorWaterSettings.getInt(cursorWaterSettings.getColumnIndex("IsNewRecord"))>0?true:false);
            Constants.currentUserWaterSettings.setSource(cursorWaterSettings.getString(cursorWaterSettings.getColumnIndex("Source")));
            Constants.currentUserWaterSettings.setUpdatedSource(cursorWaterSettings.getString(cursorWaterSettings.getColumnIndex("UpdatedSource")));
		}
		cursorWaterSettings.close();
		DatabaseManager.getInstance().closeDatabase();
	}

	private void setWeightSettingsDetails()
	{
		// Reloads the weight row into Constants and the shared weight object.
		SQLiteDatabase db=DatabaseManager.getInstance().openDatabase();
		Cursor cursorWeightSettings=db.rawQuery("Select * from WeightSettings where UserId="+Constants.USER_ID, null);
		if(cursorWeightSettings!=null && cursorWeightSettings.getCount()>0)
		{
			cursorWeightSettings.moveToFirst();

			Constants.TargetWeightKG=cursorWeightSettings.getFloat(cursorWeightSettings.getColumnIndex("TargetWeightKg"));
			Constants.TargetWeightLB=cursorWeightSettings.getFloat(cursorWeightSettings.getColumnIndex("TargetWeightLb"));
			Constants.currentUserWeightSettings.setUserId(Constants.USER_ID);
            Constants.currentUserWeightSettings.setTargetWeightKG(cursorWeightSettings.getFloat(cursorWeightSettings.getColumnIndex("TargetWeightKg")));
            Constants.currentUserWeightSettings.setTargetWeightLB(cursorWeightSettings.getFloat(cursorWeightSettings.getColumnIndex("TargetWeightLb")));
            Constants.currentUserWeightSettings.setCreatedDate(cursorWeightSettings.getString(cursorWeightSettings.getColumnIndex("CreatedDate")));
            Constants.currentUserWeightSettings.setUpdatedDate(cursorWeightSettings.getString(cursorWeightSettings.getColumnIndex("UpdatedDate")));
            Constants.currentUserWeightSettings.setRevision(cursorWeightSettings.getInt(cursorWeightSettings.getColumnIndex("Revision")));
            Constants.currentUserWeightSettings.setDeletedDate(cursorWeightSettings.getString(cursorWeightSettings.getColumnIndex("DeletedDate")));
            Constants.currentUserWeightSettings.setIsDeleted(cursorWeightSettings.getInt(cursorWeightSettings.getColumnIndex("IsDeleted"))>0?true:false);
            Constants.currentUserWeightSettings.setGlobalTime(cursorWeightSettings.getString(cursorWeightSettings.getColumnIndex("GlobalTime")));
            Constants.currentUserWeightSettings.setIsNewRecord(cursorWeightSettings.getInt(cursorWeightSettings.getColumnIndex("IsNewRecord"))>0?true:false);
            Constants.currentUserWeightSettings.setSource(cursorWeightSettings.getString(cursorWeightSettings.getColumnIndex("Source")));
            Constants.currentUserWeightSettings.setUpdatedSource(cursorWeightSettings.getString(cursorWeightSettings.getColumnIndex("UpdatedSource")));
		}
		cursorWeightSettings.close();
		DatabaseManager.getInstance().closeDatabase();
	}


	private void setUserProfilePictureDetails()
	{
		// Reloads the profile-picture row into Constants and the shared picture object.
		SQLiteDatabase db=DatabaseManager.getInstance().openDatabase();
		Cursor cursorUserProfilePicture=db.rawQuery("Select * from UserProfilePicture where UserId="+Constants.USER_ID, null);
		if(cursorUserProfilePicture!=null && cursorUserProfilePicture.getCount()>0)
		{
			cursorUserProfilePicture.moveToFirst();

			Constants.ImageBlob=cursorUserProfilePicture.getBlob(cursorUserProfilePicture.getColumnIndex("ImageBlob"));
			Constants.ImageData=cursorUserProfilePicture.getString(cursorUserProfilePicture.getColumnIndex("ImageData"));
			Constants.currentUserProfilePicture.setUserId(Constants.USER_ID);
            Constants.currentUserProfilePicture.setImageBlob(cursorUserProfilePicture.getBlob(cursorUserProfilePicture.getColumnIndex("ImageBlob")));
            Constants.currentUserProfilePicture.setImageData(cursorUserProfilePicture.getString(cursorUserProfilePicture.getColumnIndex("ImageData")));
            Constants.currentUserProfilePicture.setDeleted(cursorUserProfilePicture.getInt(cursorUserProfilePicture.getColumnIndex("IsDeleted"))>0?true:false);
            Constants.currentUserProfilePicture.setDeletedDate(cursorUserProfilePicture.getString(cursorUserProfilePicture.getColumnIndex("DeletedDate")));
            Constants.currentUserProfilePicture.setCreatedDate(cursorUserProfilePicture.getString(cursorUserProfilePicture.getColumnIndex("CreatedDate")));
            Constants.currentUserProfilePicture.setUpdatedDate(cursorUserProfilePicture.getString(cursorUserProfilePicture.getColumnIndex("UpdatedDate")));
            Constants.currentUserProfilePicture.setGlobalTime(cursorUserProfilePicture.getString(cursorUserProfilePicture.getColumnIndex("GlobalTime")));
            Constants.currentUserProfilePicture.setSource(cursorUserProfilePicture.getString(cursorUserProfilePicture.getColumnIndex("Source")));
            Constants.currentUserProfilePicture.setUpdatedSource(cursorUserProfilePicture.getString(cursorUserProfilePicture.getColumnIndex("UpdatedSource")));
		}
		cursorUserProfilePicture.close();
		DatabaseManager.getInstance().closeDatabase();
	}

	private void changeLocale() {
		// Applies the language stored in the current user's Settings row, if there is one.
		SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
		Cursor cursor = database.rawQuery("Select * From Settings where UserId=" + Constants.USER_ID, null);
		if (cursor.getCount() != 0) {
			if (cursor.moveToFirst()) {
				Constants.LANGUAGE = cursor
						.getString(cursor
								.getColumnIndex("Language"));
				Utilities.setLocale(Constants.LANGUAGE, this);
			}
		}
		cursor.close();
		DatabaseManager.getInstance().closeDatabase();
	}

	private void deleteUserDetails(){
		// Shorthand that also deletes the user record itself.
		deleteUserDetails(true);
	}

	private void closeCursors(Cursor... cursors) {
		// Closes each cursor that is non-null and still open, and skips nulls and closed cursors.
		// Callers can therefore pass every cursor variable regardless of how far their method got.
		for (Cursor cursor : cursors) {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
	}
	private void deleteUserDetails(boolean isUserUpdated) {

		// Removes a user's local traces. The record itself is deleted only with isUserUpdated, and
		// devices with a stored MAC address get a disconnect request. The per-user keys are built
		// from the current id, so they are removed before the id is reset: with USER_ID 5,
		// "AccessToken_5" and "SyncIntervalTime_5" go.
		if(isUserUpdated)
			userDataHelper.deleteUser(Constants.USER_ID, this);

		if(Constants.currentUserAsDeviceSettingsForSAS80 != null && !TextUtils.isEmpty(Constants.currentUserAsDeviceSettingsForSAS80.getMACAddress())) {
			disconnetDevice();
		}

		if(Constants.currentUserAsDeviceSettingsForSAS82 != null && !TextUtils.isEmpty(Constants.currentUserAsDeviceSettingsForSAS82.getMACAddress())) {
			disconnetDeviceSAS82();
		}

		if(Constants.currentUserAsDeviceSettingsForSAS87 != null && !TextUtils.isEmpty(Constants.currentUserAsDeviceSettingsForSAS87.getMACAddress())) {
			disconnetDeviceSAS87();
		}

		if(Constants.currentUserAsDeviceSettingsForSAS88 != null && !TextUtils.isEmpty(Constants.currentUserAsDeviceSettingsForSAS88.getMACAddress())) {
			disconnetDeviceSAS88();
		}

		securePreferences.removeValue("AccessToken_" + Constants.USER_ID);
		securePreferences.removeValue("SyncIntervalTime_" + Constants.USER_ID);

		sharedPreferences.edit().remove("needToShowCallTextPermissionForUser_" + Constants.USER_ID).commit();
		sharedPreferences.edit().remove("needToShowLocationPermissionForUser_" + Constants.USER_ID).commit();

		// After the keys are removed, identity, body data, device caches and the settings objects
		// in Constants return to empty or zero values.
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
		Constants.BM75DeviceConfiguration = null;
		Constants.SBM68DeviceConfiguration = null;
		Constants.SBM67DeviceConfiguration = null;
		Constants.SBM69DeviceConfiguration = null;
		Constants.BC57DeviceConfiguration = null;
		Constants.SBM37DeviceConfiguration = null;
		Constants.SBC53DeviceConfiguration = null;
		Constants.GL50DeviceConfiguration = null;
		Constants.SPO55DeviceConfiguration = null;
		Constants.SFT76DeviceConfiguration = null;
		Constants.SFT81DeviceConfiguration = null;

		Constants.currentBm75User = null;
		Constants.currentSBM68User = null;
		Constants.currentSBM67User = null;
		Constants.currentSBM69User = null;
		Constants.currentSBM37User = null;
		Constants.currentSBC53User = null;
		Constants.currentBc57User = null;

		Constants.currentUserActivitySensorSettings = null;
		Constants.currentUserActivitySensorSettings = new ActivitySensorSettings();

		Constants.TargetWeight = 0;
		Constants.currentUserWeightSettings = null;
		Constants.currentUserWeightSettings = new WeightSettings();

		Constants.isInformationNewsLetter = 0;
		Constants.isPersonalisedNewsletter = 0;

		Constants.currentUserWaterSettings = new WaterSettings();
		Constants.currentUserAsDeviceSettingsForSAS80 = new ASDeviceSettings();
		Constants.currentUserAsDeviceSettingsForSAS82 = new ASDeviceSettings();
		Constants.currentUserAsDeviceSettingsForSAS87 = new ASDeviceSettings();
		Constants.currentUserAsDeviceSettingsForSAS88 = new ASDeviceSettings();

		Constants.ImageBlob = null;
		Constants.ImageData = "";


	}

	private ContentValues getDeviceClassSettingContentValues(int i){
		// Builds one duration-setting row from entry i of the server list. CreatedDate and
		// Revision come from the response as a whole.
		ContentValues values = new ContentValues();

		values.put("UserId", Constants.USER_ID);
		values.put("DeviceClassId", validateUser.getDeviceClassDurationSetting().get(i).getDeviceClassId());
		values.put("Duration", validateUser.getDeviceClassDurationSetting().get(i).getDuration());
		values.put("StartTime", validateUser.getDeviceClassDurationSetting().get(i).getStartTime());
		values.put("EndTime", validateUser.getDeviceClassDurationSetting().get(i).getEndTime());
		values.put("CreatedDate", validateUser.getGlobalTime());
		values.put("UpdatedDate", validateUser.getDeviceClassDurationSetting().get(i).getUpdatedDate());
		values.put("Revision", validateUser.getRevision());
		values.put("DeletedDate",  validateUser.getDeviceClassDurationSetting().get(i).getDeletedDate());

		values.put("GlobalTime", validateUser.getDeviceClassDurationSetting().get(i).getGlobalTime());
		values.put("Source", validateUser.getDeviceClassDurationSetting().get(i).getSource());

		return values;
	}


	private ContentValues getGlucoseSettingsContentValues(){
		// Builds the glucose row from the server settings. IsNewRecord is put twice and
		// ContentValues keeps the last value, so the row is stored with true. CreatedDate and
		// GlobalTime use the response's global time.
		ContentValues values = new ContentValues();

		values.put("UserId", Constants.USER_ID);
		values.put("DisplayUnit", validateUser.getGlucoseSettings().getDisplayUnit());
		values.put("TargetStartValue_mmol", validateUser.getGlucoseSettings().getTargetStartValue_mmol());
		values.put("TargetEndValue_mmol", validateUser.getGlucoseSettings().getTargetEndValue_mmol());
		values.put("TargetStartValue_mgdl", validateUser.getGlucoseSettings().getTargetStartValue_mgdl());
		values.put("TargetEndValue_mgdl", validateUser.getGlucoseSettings().getTargetEndValue_mgdl());

		values.put("CreatedDate", validateUser.getGlobalTime());
		values.put("Revision", validateUser.getGlucoseSettings().getRevision());
		values.put("IsDeleted", validateUser.getGlucoseSettings().getIsDeleted());

		values.put("IsNewRecord", validateUser.getGlucoseSettings().getIsNewRecord());
		values.put("GlobalTime", validateUser.getGlobalTime());
		values.put("IsNewRecord", true);
		values.put("Source", validateUser.getGlucoseSettings().getSource());


		return values;
	}

	private ContentValues getUserContentValues() throws Exception{

		// Builds the User row from the validate-user response. DOB parsing falls back as in
		// createUserInfoMap and keeps the current time when both attempts fail. The DOB is stored
		// as milliseconds in a double. The GlobalTime parse is not guarded, so bad text there
		// throws and aborts the insert.
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.getDefault());
		java.util.Date nowGlobalTime = new java.util.Date();

		simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

		Constants.encryptedPassword = validateUser.getEncryptedPassword();
		ContentValues values = new ContentValues();
		SimpleDateFormat dateformat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
		java.util.Date dob = new java.util.Date();
		try {
			dob = dateformat.parse(validateUser.getDOB());

		} catch (Exception ex) {
			log.error(TAG+" getUserContentValues -error:", ex);
			// Fall back to the date part only when the value carries a time separator
			if ((validateUser.getDOB() != null) && (validateUser.getDOB().contains("T") || validateUser.getDOB().contains(" "))) {
				try {
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd",Locale.getDefault());
					dob = sdf.parse(validateUser.getDOB().contains("T") ? validateUser.getDOB().split("T")[0] : validateUser.getDOB().split(" ")[0]);
				} catch (Exception e) {
					log.error(TAG+" getUserContentValues -error:", e);
				}
			}
		}


		java.util.Date globalTime = dateformat.parse(validateUser.getGlobalTime());

		values.put("FirstName", validateUser.getFirstName());
		values.put("LastName", validateUser.getLastName());
		values.put("Gender", validateUser.getGender());
		values.put("DOB", Double.parseDouble(String.valueOf(dob.getTime())));
		values.put("HeightCM", validateUser.getHeightCm());
		values.put("HeightFeet", validateUser.getHeightFeet());
		values.put("HeightInch", validateUser.getHeightInch());
		values.put("EMailId", validateUser.getEmail());
        values.put("PersonalisedNewsletter", validateUser.getPersonalisedNewsletter());
        values.put("InformationNewsLetter", validateUser.getInformationNewsLetter());

		values.put("Password", validateUser.getEncryptedPassword());
		values.put("CreatedDate", Double.valueOf(globalTime.getTime()));
		values.put("ShowTutorial", true);
		values.put("IsNewRecord", true);

		// The guest flag is copied only when set and false is written otherwise, so the stored
		// value matches Constants.IS_GUEST.
		if(Constants.IS_GUEST)
			values.put("IsGuestUser", Constants.IS_GUEST);
		else
			values.put("IsGuestUser", false);

		values.put("IsEmailVerified", validateUser.isEmailVerified());
		values.put("isDoubleOptInNewsletter", validateUser.isDoubleOptInNewsletter());

		// Consent just accepted on this device stores a new UTC timestamp, the platform "ANDROID"
		// and the same time for both newsletters. Otherwise the server's consent data and times
		// are copied.
		if(isGDPRAcceptedByUser == 1){

			values.put("GDPRAcceptedDateTime", UserDataHelper.getGDPRUTCFormatValue(nowGlobalTime));
			values.put("GDPRAcceptedPlatform", "ANDROID");
			values.put("IsGDPRAccepted", isGDPRAcceptedByUser);
			values.put("GlobalTime", simpleDateFormat.format(nowGlobalTime));
            values.put("PersonalisedNewsletterGlobalTime", simpleDateFormat.format(nowGlobalTime));
            values.put("InformationNewsLetterGlobalTime", simpleDateFormat.format(nowGlobalTime));
		}
		else{
			values.put("IsGDPRAccepted", validateUser.getIsGDPRAccepted());
			values.put("GDPRAcceptedDateTime", UserDataHelper.getGDPRUTCFormatValue(validateUser.getGDPRAcceptedDateTime()));
			values.put("GDPRAcceptedPlatform", validateUser.getGDPRAcceptedPlatform());
			values.put("GlobalTime", validateUser.getGlobalTime().toString());
            values.put("PersonalisedNewsletterGlobalTime", validateUser.getPersonalisedNewsletterGlobalTime());
            values.put("InformationNewsLetterGlobalTime", validateUser.getInformationNewsLetterGlobalTime());
		}

		values.put("FinalIdentifier", validateUser.getFinalIdentifier());
		values.put("DeviceId", Constants.APP_DEVICE_ID);
		values.put("Source", validateUser.getSource());

		System.out.println("User CV : " + values.keySet());
		return values;
	}

	private ContentValues getSystemSettingContentValues(){
		// Builds the Settings row from the server. Version is put twice; the second put replaces
		// the server value with "Version " plus this package's versionName, or with an empty
		// string when the package lookup fails.
		ContentValues values = new ContentValues();
		values.put("UserId", Constants.USER_ID);
		values.put("DateFormat", validateUser.getSettings().getDateFormat());
		values.put("TimeFormat", validateUser.getSettings().getTimeFormat());
		values.put("MetricFormat", validateUser.getSettings().getMetricFormat());
		values.put("Language", validateUser.getSettings().getLanguage());
		values.put("Version", validateUser.getSettings().getVersion());
		values.put("FirstDayOfWeek", Constants.FIRST_DAY_OF_WEEK);
		values.put("GlobalTime", validateUser.getSettings().getGlobalTime());
		values.put("CreatedDate", validateUser.getGlobalTime());
		values.put("UpdatedDate", validateUser.getSettings().getUpdatedDate());
		values.put("Revision", validateUser.getSettings().getRevision());
		values.put("DeletedDate", validateUser.getSettings().getDeletedDate());
		values.put("IsDeleted", validateUser.getSettings().getIsDeleted());
		values.put("IsNewRecord", validateUser.getSettings().getIsNewRecord());
		values.put("Source", validateUser.getSettings().getSource());

		// The stored version is replaced by this app's own version name
		String appVersion = "";
		PackageManager manager = getPackageManager();
		try {
			PackageInfo info = manager.getPackageInfo(getPackageName(), 0);

			appVersion = "Version " + info.versionName;

		} catch (PackageManager.NameNotFoundException exception) {
		}
		values.put("Version", appVersion);

		return values;
	}

	private void insertActivitySensorSettings(ActivitySensorSettings activitySensorSettings) {
		// Fills the shared activity settings from the server and inserts them. Calories per step
		// are weightKg × 693 − 4500, so 70 kg gives 48510 − 4500 = 44010. BMR comes from
		// Utilities.calculateBMR and stays 0 if that throws. UpdatedDate takes the created date,
		// Goal starts at 0, and any exception is logged without stopping the login.
		try {
			Constants.currentUserActivitySensorSettings.setUserId(Constants.USER_ID);
			Constants.currentUserActivitySensorSettings.setGoalSteps(activitySensorSettings.getGoalSteps());
			Constants.currentUserActivitySensorSettings.setStrideWalkCM(activitySensorSettings.getStrideWalkCM());
			Constants.currentUserActivitySensorSettings.setStrideWalkFt(activitySensorSettings.getStrideWalkFt());
			Constants.currentUserActivitySensorSettings.setStrideWalkInch(activitySensorSettings.getStrideWalkInch());
			Constants.currentUserActivitySensorSettings.setStrideRunCM(activitySensorSettings.getStrideRunCM());
			Constants.currentUserActivitySensorSettings.setStrideRunFt(activitySensorSettings.getStrideRunFt());
			Constants.currentUserActivitySensorSettings.setStrideRunInch(activitySensorSettings.getStrideRunInch());
			Constants.currentUserActivitySensorSettings.setGoalUnit(activitySensorSettings.getGoalUnit());
			Constants.currentUserActivitySensorSettings.setGoal(0);
			Constants.currentUserActivitySensorSettings.setGoalSleep(activitySensorSettings.getGoalSleep());
			Constants.currentUserActivitySensorSettings.setAlarmStatus(activitySensorSettings.getAlarmStatus());
			Constants.currentUserActivitySensorSettings.setAlarmHour(activitySensorSettings.getAlarmHour());
			Constants.currentUserActivitySensorSettings.setAlarmMinute(activitySensorSettings.getAlarmMinute());
			Constants.currentUserActivitySensorSettings.setMacAddress(activitySensorSettings.getMacAddress());
			Constants.currentUserActivitySensorSettings.setOver100PctGoal(activitySensorSettings.getOver100PctGoal());
			Constants.currentUserActivitySensorSettings.setWeightKg(activitySensorSettings.getWeightKg());
			Constants.currentUserActivitySensorSettings.setWeightPound(activitySensorSettings.getWeightPound());

			float calorieBurnedPerSteps = (Constants.currentUserActivitySensorSettings.getWeightKg() * 693) - 4500;
			Constants.currentUserActivitySensorSettings.setCalorieBurnedPerStep(calorieBurnedPerSteps);

			int bmr = 0;
			try {
				bmr = Utilities.calculateBMR(Constants.currentUserActivitySensorSettings.getWeightKg());
			} catch (Exception e) {
				e.printStackTrace();
			}

			Constants.currentUserActivitySensorSettings.setCreatedDate(activitySensorSettings.getCreatedDate());
			Constants.currentUserActivitySensorSettings.setUpdatedDate(activitySensorSettings.getCreatedDate());
			Constants.currentUserActivitySensorSettings.setGlobalTime(activitySensorSettings.getGlobalTime());
			Constants.currentUserActivitySensorSettings.setSource(activitySensorSettings.getSource());
			Constants.currentUserActivitySensorSettings.setUpdatedSource(activitySensorSettings.getUpdatedSource());
			Constants.currentUserActivitySensorSettings.setBMR(bmr);

			Constants.currentUserActivitySensorSettings.setCalorieGoal(activitySensorSettings.getCalorieGoal());

			settingsDataHelper.insertASSettingsForHC(Constants.currentUserActivitySensorSettings);

		} catch (Exception e) {

			Log.d(TAG, "insertActivitySensorSettings : " + e);
			e.printStackTrace();

		}
	}

	private void insertWeightSettings(WeightSettings weightSettings) {

		// Skipped when the server sent no weight settings. Otherwise targets, dates and source are
		// copied onto the shared object, with UpdatedSource empty and IsDeleted false, before
		// insertion.
		if (weightSettings != null){

			try {
				Constants.currentUserWeightSettings.setUserId(Constants.USER_ID);

				float currentTargetLB = Constants.currentUserWeightSettings.getTargetWeightLB();
				float currentTargetKG = Constants.currentUserWeightSettings.getTargetWeightKG();

				Constants.currentUserWeightSettings.setTargetWeightLB(currentTargetLB);
				Constants.currentUserWeightSettings.setTargetWeightKG(currentTargetKG);

				Constants.currentUserWeightSettings.setTargetWeightKG(weightSettings.getTargetWeightKG());
				Constants.currentUserWeightSettings.setTargetWeightLB(weightSettings.getTargetWeightLB());

				Constants.currentUserWeightSettings.setCreatedDate(weightSettings.getCreatedDate());
				Constants.currentUserWeightSettings.setGlobalTime(weightSettings.getGlobalTime());
				Constants.currentUserWeightSettings.setSource(weightSettings.getSource());
				Constants.currentUserWeightSettings.setUpdatedSource("");
				Constants.currentUserWeightSettings.setIsDeleted(false);

				settingsDataHelper.insertWeightSettingsForHC(Constants.currentUserWeightSettings);

			} catch (Exception e) {

				Log.d(TAG, "insertWeightSettings : " + e);
				e.printStackTrace();
			}
		}
	}

	private void insertWaterSettings(WaterSettings waterSettings) {

		// Same for water settings; the settings id comes from Constants.WaterSettingsID.
		if (waterSettings != null){

			try {

				Constants.currentUserWaterSettings.setUserId(Constants.USER_ID);
				Constants.currentUserWaterSettings.setWaterSettingsID(Constants.WaterSettingsID);
				Constants.currentUserWaterSettings.setTargetWater(waterSettings.getTargetWater());
				Constants.currentUserWaterSettings.setCreatedDate(waterSettings.getCreatedDate());
				Constants.currentUserWaterSettings.setGlobalTime(waterSettings.getGlobalTime());
				Constants.currentUserWaterSettings.setSource(waterSettings.getSource());
				Constants.currentUserWaterSettings.setUpdatedSource("");
				Constants.currentUserWaterSettings.setIsDeleted(false);

				settingsDataHelper.insertWaterSettingsForHFY(Constants.currentUserWaterSettings);

			} catch (Exception e) {

				Log.d(TAG, "insertWaterSettingsForHFY : " + e);
				e.printStackTrace();
			}
		}
	}

    private void insertUserProfilePicture(UserProfilePicture userProfilePicture) {

		// Same for the profile picture; errors are logged and the login continues.
		if (userProfilePicture != null){
			try {

				Constants.currentUserProfilePicture.setUserId(Constants.USER_ID);
				Constants.currentUserProfilePicture.setImageBlob(userProfilePicture.getImageBlob());
				Constants.currentUserProfilePicture.setImageData(userProfilePicture.getImageData());
				Constants.currentUserProfilePicture.setCreatedDate(userProfilePicture.getCreatedDate());
				Constants.currentUserProfilePicture.setGlobalTime(userProfilePicture.getGlobalTime());
				Constants.currentUserProfilePicture.setSource(userProfilePicture.getSource());
				Constants.currentUserProfilePicture.setUpdatedSource("");
				Constants.currentUserProfilePicture.setDeleted(false);

				commonDataHelper.insertUserProfilePictureForHC(Constants.currentUserProfilePicture);

			} catch (Exception exception) {

				log.error(TAG+ " insertUserProfilePicture - error:", exception);
				Log.e(TAG, " insertUserProfilePicture - error:", exception);
			}
		}
	}

    private void setUserDetails() throws android.net.ParseException, ParseException {
        // Loads the validate-user response into Constants before a user is stored. If the response
        // has no Settings object, its glucose, activity, weight, water and picture settings are
        // replaced with those stored locally for Constants.USER_ID. Glucose and activity values
        // are then read unconditionally; weight, water and picture only when present.
        Constants.FIRST_NAME = validateUser.getFirstName();
        Constants.LAST_NAME = validateUser.getLastName();

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
                "yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
        Date parsed = simpleDateFormat.parse(validateUser.getDOB());
        Calendar c = Calendar.getInstance();
        c.setTime(parsed);
        // Calendar.HOUR_OF_DAY is the 24-hour field, so 1990-05-04T15:30:10 becomes
        // 1990-05-04T00:00:00.000.
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        long date = c.getTimeInMillis();
        Date dateValue = new Date(date);
        SimpleDateFormat simpleDateFormatOne = new SimpleDateFormat(
                "yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.getDefault());
        String actualValue = simpleDateFormatOne.format(dateValue);

        Constants.DOB = actualValue;
        Constants.Gender = validateUser.getGender();
        Constants.HeightCM = validateUser.getHeightCm();
        Constants.HeightFeet = validateUser.getHeightFeet();
        Constants.HeightInch = validateUser.getHeightInch();
        Constants.EMAIL_ID = validateUser.getEmail();
        Constants.isInformationNewsLetter = validateUser.getInformationNewsLetter();
        Constants.isPersonalisedNewsletter = validateUser.getPersonalisedNewsletter();
        Constants.PASSWORD = etLogInPassword.getText().toString();
        Constants.encryptedPassword = validateUser.getEncryptedPassword();
        Constants.FINAL_IDENTIFIER = validateUser.getFinalIdentifier();
        Constants.Gender = validateUser.getGender();

        if (validateUser.getSettings() == null) {
            validateUser.GlucoseSettings = settingsDataHelper
                    .getGlucoseSettingsForUser();
            setGlucoseSettings(validateUser.GlucoseSettings);
            validateUser.ActivitySensorSettings = settingsDataHelper
                    .getActivitySensorSettingsForUser(Constants.USER_ID);
            setActivitySensorSettings(validateUser.ActivitySensorSettings);
            validateUser.WeightSettings = settingsDataHelper
                    .getWeightSettingsForUser(Constants.USER_ID);
            validateUser.WaterSettings = settingsDataHelper
                    .getWaterSettingsForUser(Constants.USER_ID);

            validateUser.UserProfilePicture = commonDataHelper
                    .geUserProfilePictureDataForUser(Constants.USER_ID);
            setWeightSettings(validateUser.WeightSettings);
            setWaterSettings(validateUser.WaterSettings);
            setUserProfilePictureData(validateUser.UserProfilePicture);

        }

        Constants.TargetStartValue_mgdl = Float.valueOf(validateUser
                .getGlucoseSettings().getTargetStartValue_mgdl());
        Constants.TargetEndValue_mgdl = Float.valueOf(validateUser
                .getGlucoseSettings().getTargetEndValue_mgdl());
        Constants.TargetStartValue_mmol = Float.valueOf(validateUser
                .getGlucoseSettings().getTargetStartValue_mmol());
        Constants.TargetEndValue_mmol = Float.valueOf(validateUser
                .getGlucoseSettings().getTargetEndValue_mmol());
        Constants.DisplayUnit = validateUser.getGlucoseSettings()
                .getDisplayUnit();
        Constants.currentUserActivitySensorSettings.setGoalSteps(validateUser
                .getActivitySensorSettings().getGoalSteps());
        Constants.currentUserActivitySensorSettings.setGoalSleep(validateUser
                .getActivitySensorSettings().getGoalSleep());
        Constants.currentUserActivitySensorSettings.setGoal(validateUser
                .getActivitySensorSettings().getGoal());
        if(validateUser.getWeightSettings() != null){
            Constants.TargetWeightKG = Float.valueOf(validateUser
                    .getWeightSettings().getTargetWeightKG());
            Constants.currentUserWeightSettings.setTargetWeightKG(validateUser
                    .getWeightSettings().getTargetWeightKG());
            Constants.TargetWeightLB = Float.valueOf(validateUser
                    .getWeightSettings().getTargetWeightLB());
            Constants.currentUserWeightSettings.setTargetWeightLB(validateUser
                    .getWeightSettings().getTargetWeightLB());

        }
        if(validateUser.getWaterSetting() != null){
            Constants.TargetWater = Float.valueOf(validateUser
                    .getWaterSetting().getTargetWater());
            Constants.currentUserWaterSettings.setTargetWater(validateUser
                    .getWaterSetting().getTargetWater());

        }
        if (validateUser.getUserProfilePicture() != null) {
            Constants.ImageBlob = validateUser.getUserProfilePicture()
                    .getImageBlob();
            Constants.ImageData = validateUser.getUserProfilePicture()
                    .getImageData();
        }

        // The e-mail and salt saved here are what CheckUserExistsTask and the null-response branch
        // of userOperations read for the next offline login.
        HFYSecurePreferences pref = new HFYSecurePreferences(
                WelcomeLoginScreen.this,
                "LogInUserDetails",
                "SECURE_PREFERENCES_PASSWORD", true);
        pref.putString("E-Mail",
                validateUser.getEmail());
        pref.putString("Salt",
                validateUser.getSalt());

    }

    private void updateCurrentUser() {
        // Clears IsLastActive on the current user's row only. userOperations calls it when a guest
        // with the account's e-mail is about to be merged.
        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
        try {
            Cursor cursor = database.rawQuery("Select * from User where UserId="
                    + Constants.USER_ID, null);
            if (cursor != null && cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    database.execSQL("Update User set IsLastActive=0 where UserId ="
                            + Constants.USER_ID);
                }
            }
            if (cursor != null)
                cursor.close();
        } catch (Exception e) {
            log.error(TAG + " updateCurrentUser - error:", e);
            Log.e(TAG, " updateCurrentUser - error:", e);
        } finally {
            if (database != null && database.isOpen()) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }

    }

    private void showAlertForSAS80Removal(int id, boolean val) {
        // Both arguments are ignored: sensor preferences are cleared and a disconnect request is
        // sent every time.
        clearPreferences();
        disconnetDevice();
    }

    private void removeSAS80Device() {
        // Acts only when SAS80 has a non-empty MAC. The MAC is blanked and saved, the settings are
        // reloaded from the database, then preferences are cleared and the disconnect request is
        // sent.
        if (Constants.currentUserAsDeviceSettingsForSAS80 != null && Constants.currentUserAsDeviceSettingsForSAS80.getMACAddress() != null && !Constants.currentUserAsDeviceSettingsForSAS80.getMACAddress().equals("")) {
            Constants.currentUserAsDeviceSettingsForSAS80.setMACAddress("");
            settingsDataHelper.updateASDeviceSettings(
                    Constants.currentUserAsDeviceSettingsForSAS80, true);
            Constants.currentUserAsDeviceSettingsForSAS80 = settingsDataHelper
                    .getASDeviceSettingsByUserIdAndDeviceId(Constants.USER_ID, Enumeration.HealthForYouDeviceId.SAS80.getValue());
            clearPreferences();
            disconnetDevice();
        }
    }

    private void clearPreferences() {
        // Clears the last-connected activity-sensor name and MAC and the SAS80 flags, writing
        // synchronously with commit.
        if (sharedPreferences != null) {
            SharedPreferences.Editor myprefEdt = sharedPreferences.edit();
            myprefEdt.putString("LastConnectedDeviceNameActivitySensor", null);
            myprefEdt.putString("LastConnectedDeviceMacActivitySensor", null);
            myprefEdt.putString("sas80_MACAdress", null);
            myprefEdt.putBoolean("isDisconnectedButAdded", false);
            myprefEdt.putBoolean("sas80Added", false);
            myprefEdt.commit();
        }
    }

    private void disconnetDevice() {
        // On API 18 and above, ScannerService is started with the "disconnectService" extra; older
        // versions only log.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            Intent intentDisconnectService = new Intent(
                    getApplicationContext(), ScannerService.class);
            intentDisconnectService.putExtra("disconnectService", true);
            startService(intentDisconnectService);
        } else {
            Log.d(TAG,
                    "Your android version is below JELLY_BEAN_MR2 : Api 18");
            log.debug("Your android version is below JELLY_BEAN_MR2 : Api 18");
        }
    }

    private void disconnetDeviceSAS82() {
        // Same request as disconnetDevice; SAS82 also goes through ScannerService.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            Intent intentDisconnectService = new Intent(
                    getApplicationContext(), ScannerService.class);
            intentDisconnectService.putExtra("disconnectService", true);
            startService(intentDisconnectService);
        } else {
            Log.d(TAG,
                    "Your android version is below JELLY_BEAN_MR2 : Api 18");
            log.debug("Your android version is below JELLY_BEAN_MR2 : Api 18");
        }
    }

    private void disconnetDeviceSAS87() {
        // Same request again; SAS87 also goes through ScannerService.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            Intent intentDisconnectService = new Intent(
                    getApplicationContext(), ScannerService.class);
            intentDisconnectService.putExtra("disconnectService", true);
            startService(intentDisconnectService);
        } else {
            Log.d(TAG,
                    "Your android version is below JELLY_BEAN_MR2 : Api 18");
            log.debug("Your android version is below JELLY_BEAN_MR2 : Api 18");
        }
    }
    private void disconnetDeviceSAS88() {
        // SAS88 is sent to ScannerServiceSAS88 instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            Intent intentDisconnectService = new Intent(
                    getApplicationContext(), ScannerServiceSAS88.class);
            intentDisconnectService.putExtra("disconnectService", true);
            startService(intentDisconnectService);
        } else {
            Log.d(TAG,
                    "Your android version is below JELLY_BEAN_MR2 : Api 18");
            log.debug("Your android version is below JELLY_BEAN_MR2 : Api 18");
        }
    }

    /**
     * Checks the synchronization version: 7 = match, 8 = no match, 9 = other error.
     */
    private class CheckSyncVersion extends
            AsyncTask<Void, Void, Integer> {

        @Override
        protected void onPreExecute() {
            // Disables the button and shows the shared progress dialog unless some task already
            // shows it.
            btnLogin.setEnabled(false);
            if (progressDialog == null) {
                progressDialog = GIFHorizontalProgressDialog.getInstance();
            }
            try {
                if (!progressDialog.isVisible() && !GIFHorizontalProgressDialog.isShowing) {
                    progressDialog.setMessage(getResources().getString(
                            com.obbetia.connect.healthmanager.core.R.string.login_dialog_desc));
                    progressDialog.setCancelable(false);
                    progressDialog.show(getFragmentManager(), TAG);
                }
            } catch (Exception e) {
                log.error(TAG + " CheckSyncVersion - onPreExecute - ", e);
                Log.e(TAG, " CheckSyncVersion - onPreExecute - ", e);
            }
        }

        @Override
        protected Integer doInBackground(Void... params) {
            try {
                String result = CheckSyncVersionService.callWebErvice();
                log.info(TAG + " Synchronization Version Response : "
                        + result);
                Log.i(TAG, " Synchronization Version Response : "
                        + result);
                // A body containing a "Message" key is an error answer and gives 9. Otherwise
                // Boolean.valueOf gives 7 for "true" in any letter case and 8 for any other text.
                // An exception, including one from a null result, gives 9.
                if (result.contains("\"Message\"")) {
                    log.error("Response contain message : Other Error");
                    return 9;
                } else {
                    if (Boolean.valueOf(result)) {
                        log.error("Synchronization Version Match");
                        return 7;
                    } else if (!Boolean.valueOf(result)) {
                        log.error("Synchronization Version Not Match");
                        return 8;
                    } else {
                        log.error("Getting Other Error");
                        return 9;

                    }
                }

            } catch (Exception e) {
                Log.e(TAG, "CheckSyncVersion - error:"
                        + e.getMessage() + ", " + e.getCause(), e);
                log.error(TAG + " CheckSyncVersion - error:"
                        + e.getMessage() + ", " + e.getCause());
                return 9;
            }
        }

        @Override
        protected void onPostExecute(Integer result) {
            log.info(TAG + " Synchronization Version Response's result:"
                    + result);
            Log.i(TAG, " Synchronization Version Response's result:"
                    + result);
            // 8 stops with a version-mismatch error. 7 continues to the online credential check. 9
            // falls back to the local check in CheckUserExistsTask, so a server failure still lets
            // a known user sign in locally.
            if (result == 8) {
                dismissProgressDialog();
                if (!isFinishing()) {
                    showError(getResources().getString(
                            com.obbetia.connect.healthmanager.core.R.string.Synchronization_Version_NotMatched));
                }
                btnLogin.setEnabled(true);
            } else if (result == 7) {
                destroyAsync(webTask);
                webTask = new WebServiceTask();
                webTask.executeOnExecutor(
                        AsyncTask.THREAD_POOL_EXECUTOR);
            } else if (result == 9) {
                destroyAsync(checkUserExistsTask);
                checkUserExistsTask = new CheckUserExistsTask();
                checkUserExistsTask.executeOnExecutor(
                        AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                btnLogin.setEnabled(true);
                dismissProgressDialog();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Every pause dismisses the shared progress dialog. A task finishing later calls
        // dismissProgressDialog again, which does nothing when the dialog is neither added nor
        // visible.
        dismissProgressDialog();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        try {
            // Continues a login paused for consent, handling acceptance only. The stored response
            // is inserted with consent 1 through a freshly opened handle, which
            // insertLoginRespInDatabase closes, and the app opens. Any exception shows the
            // request-failed message; a cancel leaves the screen as it is.
            if (requestCode == DATA_PRIVACY_REQUEST
                    && resultCode == DATA_PRIVACY_RESULT_ACCEPT) {
                isGDPRAcceptedByUser = 1;
                insertLoginRespInDatabase(DatabaseManager
                        .getInstance().openDatabase());
                getSharedPreferences("pref", MODE_PRIVATE).getBoolean(
                        "IS_APP_TOUR_SHOWN", false);
                insetDeviceClassDefault();

                Intent homeIntent = new Intent(WelcomeLoginScreen.this,
                        TabbedActivity.class);
                ApplicationMgmt.closeWelcomeScreenNew();
                startActivity(homeIntent);

                finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (!isFinishing())
                showError(getString(com.obbetia.connect.healthmanager.core.R.string.ServerRequest_Msg_Failed));
        }

    }

    @Override
    protected void onStop() {
        // Clears and unfocuses both fields on every stop, so returning to this screen shows an
        // empty form.
        etLogInEmail.setText("");
        etLogInPassword.setText("");
        etLogInEmail.clearFocus();
        etLogInPassword.clearFocus();
        super.onStop();
    }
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
         * Returned when the account is new on this device and the server has no consent on record;
         * onPostExecute then opens DataPrivacyActivity for a result.
         */
        public static final int START_DATA_PRIVACY_SCREEN = 5;

        @Override
        protected void onPreExecute() {

            // Button and dialog steps are guarded separately, so a failure in the first still lets
            // the dialog appear.
            try {
                btnLogin.setEnabled(false);
            } catch (Exception ex) {
                log.error(TAG + " UserOperationTask - onPreExecute - ", ex);
                Log.e(TAG, " UserOperationTask - onPreExecute - ", ex);
            }

            try {

                if (progressDialog == null) {
                    progressDialog = GIFHorizontalProgressDialog.getInstance();
                }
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
            progressDialog.setMessage(values[0]);
        }

        @Override
        protected Integer doInBackground(Boolean... flag) {

            log.info(TAG + " UserOperationTask - doInBackground - flag[0]:" + flag[0]);
            Log.i(TAG, " UserOperationTask - doInBackground - flag[0]:" + flag[0]);

            // With true, the current user and its local traces are removed before the merge, using
            // the id that userOperations chose.
            if (flag[0]) {
                deleteUserDetails();
            }
            // True only while this method owns an open handle that the catch block must close. It
            // is cleared before the handle is passed to insertLoginRespInDatabase, which closes it
            // itself.
            boolean closeDbOnError = false;
            Cursor userCursor = null, glucoseCurser = null, ASCurser = null, weightSettingsCurser = null, waterSettingsCurser = null,
                    profilePictureCursor = null, deviceDurationCursor = null, isLastActiveUserCursor = null;

            try {
                Gson gson = new Gson();
                validateUser = gson.fromJson(webResponse, GetValidateUserDetails.class);

                boolean validUser = Boolean.valueOf(validateUser.getIsValidUser());
                // An update-site user skips all local storage; only a few fields are kept in
                // Constants.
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
                    closeDbOnError = true;

                    int userId = 0;
                    // The account is located locally by FinalIdentifier, not by e-mail.
                    userCursor = sqliteDb.rawQuery("Select * from User Where FinalIdentifier=?",
                            new String[]{validateUser.getFinalIdentifier()});
                    userCursor.moveToFirst();

                    // Device id precedence: the server's value, then a non-empty DeviceId on the
                    // local row, then a new id requested through getDeviceIdForDevice.
                    if (APP_DEVICE_ID == null) {
                        if (userCursor.getCount() > 0 && userCursor.getString(userCursor.getColumnIndex("DeviceId")).length() > 0) {
                            APP_DEVICE_ID = userCursor.getString(userCursor.getColumnIndex("DeviceId"));
                        } else {
                            APP_DEVICE_ID = getDeviceIdForDevice(validateUser.getFinalIdentifier(), "AN", Utilities.getVersionNumber(1));
                        }
                    }

                    Constants.APP_DEVICE_ID = APP_DEVICE_ID;

                    // New on this device: with consent recorded on the server the response is
                    // inserted at once. Otherwise the handle is released and consent is requested
                    // first.
                    if (userCursor.getCount() == 0) {
                        userCursor.close();
                        closeDbOnError = false;
                        if (validateUser.getIsGDPRAccepted() == 1) {
                            insertLoginRespInDatabase(sqliteDb);
                            return START_TABBED_ACTIVITY;
                        } else {
                            DatabaseManager.getInstance().closeDatabase();
                            return START_DATA_PRIVACY_SCREEN;
                        }
                    } else {
                        // Existing user: the row gets the device id, the server's password hash
                        // and global time, and is marked not deleted. The settings tables are then
                        // checked one by one and reloaded into Constants.
                        userId = userCursor.getInt(userCursor.getColumnIndex("UserId"));
                        Constants.USER_ID = userId;
                        if (userCursor.moveToFirst()) {
                            if (userId > 0) {
                                log.error("Insert values in Database Start");
                                ContentValues values = new ContentValues();
                                values.put("UserId", userId);
                                values.put("DeviceId", Constants.APP_DEVICE_ID);
                                values.put("Password", validateUser.getEncryptedPassword());
                                values.put("GlobalTime", validateUser.getGlobalTime().toString());
                                values.put("IsDeleted", 0);
                                //Update the values to Table.
                                sqliteDb.update("User", values, "UserId=" + userId, null);
                                userCursor.close();

                                //Setting the details for Glucose Settings table.
                                glucoseCurser = sqliteDb.rawQuery("Select * from GlucoseSettings Where UserId=" + userId, null);

                                String glucoseGlobalTime = "";

                                if (glucoseCurser != null && glucoseCurser.moveToFirst()) {

                                    int glucoseUserId = glucoseCurser.getInt(glucoseCurser.getColumnIndex("UserId"));
                                    glucoseGlobalTime = glucoseCurser.getString(glucoseCurser.getColumnIndex("GlobalTime"));

                                    if (!glucoseGlobalTime.equals(validateUser.getGlucoseSettings().getGlobalTime()) && (glucoseUserId > 0)) {
                                        ContentValues glucoseValues = new ContentValues();
                                        glucoseValues.put("UserId", userId);
                                        //Update the values to existing Table.
                                        sqliteDb.update("GlucoseSettings", glucoseValues, "UserId=" + userId, null);
                                    }
                                }
                                closeCursors(glucoseCurser);

                                //Setting the details for AS Settings table.
                                ASCurser = sqliteDb.rawQuery("Select * from ASSettings Where UserId=" + userId, null);

                                String ASGlobalTime = "";

                                if (ASCurser != null && ASCurser.moveToFirst()) {

                                    int ASUserId = ASCurser.getInt(ASCurser.getColumnIndex("UserId"));
                                    ASGlobalTime = ASCurser.getString(ASCurser.getColumnIndex("GlobalTime"));

                                    if (!ASGlobalTime.equals(validateUser.getGlucoseSettings().getGlobalTime()) && (ASUserId > 0)) {
                                        ContentValues ASValues = new ContentValues();
                                        ASValues.put("UserId", userId);
                                        //Update the values to existing Table.
                                        sqliteDb.update("ASSettings", ASValues, "UserId=" + userId, null);
                                    }
                                }
                                closeCursors(ASCurser);

                                // The reload helpers after each table refresh Constants from the
                                // stored rows, so the session uses the locally stored settings for
                                // an existing user.
                                setAsSettingsDetails();

                                setASDeviceSettingsDetails();

                                //Setting the details for weight Settings table.
                                weightSettingsCurser = sqliteDb.rawQuery("Select * from WeightSettings Where UserId=" + userId, null);

                                String weightGlobalTime = "";

                                if (weightSettingsCurser != null && weightSettingsCurser.moveToFirst()) {

                                    int weightUserId = weightSettingsCurser.getInt(weightSettingsCurser.getColumnIndex("UserId"));
                                    weightGlobalTime = weightSettingsCurser.getString(weightSettingsCurser.getColumnIndex("GlobalTime"));

                                    if (weightGlobalTime != null && !weightGlobalTime.equals("") && !weightGlobalTime.equals(validateUser.getGlucoseSettings().getGlobalTime()) && (weightUserId > 0)) {
                                        ContentValues weightValues = new ContentValues();
                                        weightValues.put("UserId", userId);
                                        //Update the values to existing Table.
                                        sqliteDb.update("WeightSettings", weightValues, "UserId=" + userId, null);
                                    }
                                }
                                closeCursors(weightSettingsCurser);

                                setWeightSettingsDetails();

                                //Setting the details for water Settings table.
                                waterSettingsCurser = sqliteDb.rawQuery("Select * from WaterSettings Where UserId=" + userId, null);

                                String waterGlobalTime = "";

                                if (waterSettingsCurser != null && waterSettingsCurser.moveToFirst()) {

                                    int waterUserId = waterSettingsCurser.getInt(waterSettingsCurser.getColumnIndex("UserId"));
                                    waterGlobalTime = waterSettingsCurser.getString(waterSettingsCurser.getColumnIndex("GlobalTime"));

                                    if (waterGlobalTime != null && !waterGlobalTime.equals("") && !waterGlobalTime.equals(validateUser.getGlucoseSettings().getGlobalTime()) && (waterUserId > 0)) {
                                        ContentValues waterValues = new ContentValues();
                                        waterValues.put("UserId", userId);
                                        //Update the values to existing Table.
                                        sqliteDb.update("WaterSettings", waterValues, "UserId=" + userId, null);
                                    }
                                }
                                closeCursors(waterSettingsCurser);

                                setWaterSettingsDetails();

                                //Setting the details for UserProfilePicture table.
                                profilePictureCursor = sqliteDb.rawQuery("Select * from UserProfilePicture Where UserId=" + userId, null);

                                String profilePictureGlobalTime = "";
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

                                if (profilePictureCursor != null && !profilePictureCursor.isClosed()) {
                                    profilePictureCursor.close();
                                }

                                setUserProfilePictureDetails();

                                deviceDurationCursor = sqliteDb.rawQuery("Select * from DeviceClassDurationSettings Where UserId=" + userId, null);
                                if (deviceDurationCursor != null && deviceDurationCursor.getCount() > 0 && deviceDurationCursor.moveToFirst()) {

                                    int userId1 = deviceDurationCursor.getInt(deviceDurationCursor.getColumnIndex("UserId"));
                                    String globalTime1 = deviceDurationCursor.getString(deviceDurationCursor.getColumnIndex("GlobalTime"));

                                    if (validateUser.getDeviceClassDurationSetting() != null && !globalTime1.equals(validateUser.getDeviceClassDurationSetting().get(0).getGlobalTime()) && (userId1 > 0)) {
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
                    isLastActiveUserCursor = sqliteDb.rawQuery("Select * from User where UserId=" + Constants.USER_ID, null);
                    if (isLastActiveUserCursor != null && isLastActiveUserCursor.getCount() > 0 && isLastActiveUserCursor.moveToFirst()) {
                        ContentValues values = new ContentValues();
                        values.put("IsLastActive", true);
                        sqliteDb.update("User", values, "UserId=" + Constants.USER_ID, null);
                    }
                    isLastActiveUserCursor.close();

                    sqliteDb.execSQL("Update User set IsLastActive=0 where UserId <>" + Constants.USER_ID);

                    DatabaseManager.getInstance().closeDatabase();
                    closeDbOnError = false;

                    log.error("Insert values in Database Finish");

                    // The existing home screen is closed, so the one opened next starts with this
                    // user.
                    ApplicationMgmt.closeTabbedActivity();

                    // IsFreshLogin is false for an existing user, the opposite of what
                    // insertLoginRespInDatabase writes.
                    if (null != sharedPreferences) {
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        editor.putBoolean("IsFreshLogin", false);
                        editor.apply();
                    }

                    log.error("Login Finish");
                    return START_TABBED_ACTIVITY;

                } else {
                    setUpdatesiteUserDetails();
                    return UPDATE_SITE_USER;
                }

            } catch (Exception e) {
                log.error("UserOperationTask : ERROR");
                Log.e(TAG, "UserOperationTask", e);
                log.error("UserOperationTask - ", e);
                // Any failure closes whatever cursors were opened and, if still owned, the handle,
                // then falls through to return ERROR.
                closeCursors(userCursor, glucoseCurser, ASCurser, weightSettingsCurser, waterSettingsCurser,
                        profilePictureCursor, deviceDurationCursor, isLastActiveUserCursor);
                if (closeDbOnError) {
                    DatabaseManager.getInstance().closeDatabase();
                }
            }

            return ERROR;
        }

        @Override
        protected void onPostExecute(Integer result) {

            // Maps the result to navigation. Invalid details and errors only show a message while
            // the activity is not finishing, and the button is re-enabled on every path.
            dismissProgressDialog();

            log.info(TAG + " UserOperationTask - onPostExecute - result:" + result);
            Log.i(TAG, " UserOperationTask - onPostExecute - result:" + result);

            if (result == START_TABBED_ACTIVITY) {

                //Get app tour shown or not
                getSharedPreferences("pref", Context.MODE_PRIVATE).getBoolean("IS_APP_TOUR_SHOWN", false);

                insetDeviceClassDefault();

                // The register request is consumed once the user is stored, so a later login does
                // not take the register branch in userOperations.
                Constants.isCloudUserWantsToRegister = false;
                Intent intent = new Intent(WelcomeLoginScreen.this, TabbedActivity.class);
                ApplicationMgmt.closeWelcomeScreenNew();
                startActivity(intent);
                finish();
            } else if (result == START_DATA_PRIVACY_SCREEN) {
                try {
                    Intent gdprIntent = new Intent(WelcomeLoginScreen.this, DataPrivacyActivity.class);
                    gdprIntent.putExtra("FromLogin", 1);
                    // Response details go into Constants before consent is asked, so
                    // onActivityResult can insert them after acceptance.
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
                insetDeviceClassDefault();
                Intent intent = new Intent(WelcomeLoginScreen.this, DataPrivacyActivity.class);
                // An update-site user opens DataPrivacyActivity without waiting for a result; this
                // screen and the tabbed activity are both closed.
                Constants.IS_UPDATE_SITE_USER = true;
                startActivity(intent);
                finish();
                ApplicationMgmt.closeTabbedActivity();
            } else if (result == INVALID_USER_DETAILS) {
                if (!isFinishing())
                    showError(getString(com.obbetia.connect.healthmanager.core.R.string.Validations_InvalidCredentials));
            } else if (result == ERROR) {
                if (!isFinishing())
                    showError(getString(com.obbetia.connect.healthmanager.core.R.string.ServerRequest_Msg_Failed));
            }
            btnLogin.setEnabled(true);
        }

    }

    /**
     * Sends the validated e-mail and password to the validate-user service, storing the answer in
     * webResponse. A thrown exception returns "error". Any other non-empty response goes to
     * userOperations, which picks the next step; empty text or "error" shows the request-failed
     * message.
     */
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
                webResponse = GetValidateUserService.callWebErvice(userEmail, userPassword);
                log.info(TAG + " get response Webservice GetValidateUserService");
                Log.i(TAG, " get response Webservice GetValidateUserService");
            } catch (Exception e) {
                Log.e(TAG, "WebServiceTask", e);
                log.error(TAG + " WebServiceTask - error:", e);
                return "error";
            }
            return webResponse;
        }

        @Override
        protected void onPostExecute(String response) {
            try {
                if (!TextUtils.isEmpty(response) && !response.equalsIgnoreCase("error")) {
                    log.info("Getting Response from Webservice ");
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
            btnLogin.setEnabled(true);
        }

    }

    
    /**
     * Local login against the User table, run offline or after a failed version check. It reports
     * the codes of checkForLoginUser: 1 opens the app, 0 means no internet, 2 wrong offline
     * credentials, 3 request failed.
     */
    private class CheckUserExistsTask extends AsyncTask<Void, Void, Integer> {

        @Override
        protected void onPreExecute() {
            try {
                btnLogin.setEnabled(false);
                if (progressDialog == null) {
                    progressDialog = GIFHorizontalProgressDialog.getInstance();
                }
                if (!progressDialog.isVisible() && !GIFHorizontalProgressDialog.isShowing) {
                    progressDialog.setMessage(getResources().getString(
                            com.obbetia.connect.healthmanager.core.R.string.login_dialog_desc));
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
                HFYSecurePreferences preferences = new HFYSecurePreferences( WelcomeLoginScreen.this, "LogInUserDetails", "SECURE_PREFERENCES_PASSWORD", true);
                // E-mail and salt come from the last online login. The salt hashes the typed
                // password, while the typed e-mail, not the stored one, selects the row.
                String email = preferences.getString("E-Mail");
                String encryptedPassword = preferences.getString("Salt");
                if(!TextUtils.isEmpty(email) && !TextUtils.isEmpty(encryptedPassword)){
                    return checkForLoginUser(etLogInEmail.getText().toString().trim(), getEncryptedPassword(etLogInPassword.getText().toString().trim(), encryptedPassword));
                }
                // Reached when no e-mail and salt are stored: the result is 3 with a
                // connection and 0 without one.
                return haveInternet() ? 3 : 0;
            } catch (Exception e) {
                log.error(TAG + " CheckUserExistsTask - doInBackground - ",e);
                Log.e(TAG, "CheckUserExistsTask - doInBackground - ", e);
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
                showError(getResources().getString(com.obbetia.connect.healthmanager.core.R.string.Warning_NoInternet));
            } else if (result == 2) {
                showError(getResources().getString(com.obbetia.connect.healthmanager.core.R.string.offline_login_invalid_credentials_message));
            } else if (result == 3) {
                if(!isFinishing()) {
                    showError(getString(com.obbetia.connect.healthmanager.core.R.string.ServerRequest_Msg_Failed));
                }
            }
            btnLogin.setEnabled(true);
        }
    }


    /**
     * Turns the current guest into a cloud account on the server and rewrites its local data to
     * the new identity. Its result codes are local to this class. ERROR (3) is also the result
     * without a network or when the user is not a cloud user, since no other branch assigns the
     * result then.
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
                        com.obbetia.connect.healthmanager.core.R.string.login_dialog_desc));
                progressDialog.setCancelable(false);
                progressDialog.show(getFragmentManager(),TAG);
            }
        }

        protected Integer doInBackground(Void... inputData) {
            int result = ERROR;
            boolean isInternetAvailable = haveInternet();
            try {

                if (isInternetAvailable) {
                    if (Constants.IS_CLOUD) {
                        final String responseData = callExistingUserWebService();
                        final Gson gson = new Gson();
                        newUserDetails = gson.fromJson(responseData, PostCreateNewUserDetails.class);
                        // A null response or a blocked-account flag gives ACCOUNT_BLOCKED; a
                        // response without FinalIdentifier gives INVALID_USER_DETAILS.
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
                            // Device id: the server's value if present. Otherwise the stored
                            // DeviceId, unless it is missing or equals the literal compared below,
                            // in which case a new id is requested.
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
                            // Rewrites source stamps. The first 11 characters of the user's
                            // current Source are the old prefix, and they are replaced with
                            // APP_TYPE_AND_VERSION plus the device id in Source and UpdatedSource
                            // of the user's rows in each listed table. The LIKE pattern ends in
                            // "%%", which matches like one "%". A Source shorter than 11
                            // characters throws, and the result stays ERROR.
                            String oldSource = "";
                            String newSource = Constants.APP_TYPE_AND_VERSION + Constants.APP_DEVICE_ID;
                            Cursor cursor = db.query("User", new String[] {"Source"}, "UserId=" + Constants.USER_ID, null, null, null, null);
                            if (cursor != null && cursor.getCount() > 0) {
                                cursor.moveToFirst();
                                oldSource = cursor.getString(0);
                                oldSource = oldSource.substring(0, 11);
                                String sourcePattern = oldSource + "%%";
                                for (int i = 0; i < tableNames.length; i++) {
                                    String queryScript =  "Update " + tableNames[i] + " Set Source = replace(Source, ?, ?), UpdatedSource = replace(UpdatedSource, ?, ?)" +
                                            " where UserId = " + Constants.USER_ID + " And (Source like ? OR UpdatedSource like ?)";
                                    db.execSQL(queryScript, new Object[]{oldSource, newSource, oldSource, newSource, sourcePattern, sourcePattern});
                                }
                                // DeviceClientDetails has no user filter, so every row whose
                                // Source or UpdatedSource starts with the old prefix is rewritten.
                                // The user's queued sync records get the same text replacement.
                                db.execSQL("Update DeviceClientDetails Set Source = replace(Source, ?, ?), UpdatedSource = replace(UpdatedSource, ?, ?)" +
                                        " where (Source like ? OR UpdatedSource like ?)",
                                        new Object[]{oldSource, newSource, oldSource, newSource, sourcePattern, sourcePattern});
                                db.execSQL("Update SleepDetails Set Source = replace(Source, ?, ?)" +
                                        " where UserId = " + Constants.USER_ID + " And (Source like ?)",
                                        new Object[]{oldSource, newSource, sourcePattern});
                                db.execSQL("Update SynchronizationQueue Set RecordData = replace(RecordData, ?, ?) where UserId = " + Constants.USER_ID,
                                        new Object[]{oldSource, newSource});

                                cursor.close();
                            }

                            // With a user row present, the User row, settings, glucose settings
                            // and duration settings are overwritten from the server. The user is
                            // made last active, history and sync defaults are added, and
                            // synchronization starts. Without a row the result is
                            // INVALID_USER_DETAILS.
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
                                        // Each server duration entry updates the local row with
                                        // the same user and Duration.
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
                                // The merge handle is released before the flags are cleared and
                                // synchronization starts from this background thread.
                                DatabaseManager.getInstance().closeDatabase();
                                Constants.IS_CLOUD = false;
                                Constants.IS_GUEST = false;
                                // Changes the progress message before synchronization starts.
                                publishProgress(getString(com.obbetia.connect.healthmanager.core.R.string.Progress_Synchronization));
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
             // Dismisses the dialog and maps this class's own codes. Only success opens the app,
             // with IS_LANGUAGE set and the default device classes written.
             dismissProgressDialog();
            if (result == START_TABBED_ACTIVITY) {
                Constants.IS_LANGUAGE = true;
                insetDeviceClassDefault();
                Intent intent = new Intent(WelcomeLoginScreen.this,
                        TabbedActivity.class);
                ApplicationMgmt.closeWelcomeScreenNew();
                startActivity(intent);
                finish();
            } else if (result == INVALID_USER_DETAILS) {
                if(!isFinishing()) {
                    showError(getResources().getString(com.obbetia.connect.healthmanager.core.R.string.Validations_InvalidCredentials));
                }
            } else if (result == ACCOUNT_BLOCKED) {
                if(!isFinishing()) {
                    showError(getResources().getString(com.obbetia.connect.healthmanager.core.R.string.Account_Blocked));
                }
            } else if (result == UpdateGuestUser.ERROR) {
                if(!isFinishing()){
                    showError(getResources().getString(com.obbetia.connect.healthmanager.core.R.string.ServerRequest_Msg_Failed));
                }
            }

            btnLogin.setEnabled(true);
        }
    }

    /**
     * Asks the server to send a password-reset mail for the trimmed e-mail field.
     * "UserDoesNotExist" shows the e-mail validation message, "ErrorInMailSending" the
     * sending-failed message, and any other text the mail-sent message.
     */
    private class ForgotPasswordTask extends AsyncTask<String, Void, String> {


        protected void onPreExecute() {

            if (progressDialog == null) {
                progressDialog = GIFHorizontalProgressDialog.getInstance();
            }
            if (!progressDialog.isVisible() && !GIFHorizontalProgressDialog.isShowing) {
                progressDialog.setMessage(getResources().getString(
                        com.obbetia.connect.healthmanager.core.R.string.login_dialog_desc));
                progressDialog.setCancelable(false);
                progressDialog.show(getFragmentManager(),TAG);
            }

        }

        protected String doInBackground(String... inputData) {
            String userForgotPasswordMail = "";
            try {
                // The address is read from the field again rather than from the execute argument;
                // started from onClick, both hold the same trimmed text.
                userForgotPasswordMail = GetSendUserForgotPasswordService
                        .getUserForgotPasswordMail(etLogInEmail.getText()
                                .toString().trim());
            } catch (IOException e) {
                log.error(TAG + " ForgotPasswordTask - error:"+ e.getMessage() + ", " + e.getCause());
                // An IOException is turned into the mail-sending error, so onPostExecute always gets
                // a non-null string and reports the failure.
                userForgotPasswordMail = ERROR_IN_MAIL_SENDING;
            }

            Log.d(TAG, "ForgotPassword Response : " + userForgotPasswordMail);

            return userForgotPasswordMail;
        }


        protected void onPostExecute(String result) {

            dismissProgressDialog();
            String dialogMessage = null;
            if (result.equals("UserDoesNotExist")) {
                dialogMessage = getString(com.obbetia.connect.healthmanager.core.R.string.Validations_EmailValidationMessage);
            } else if (result.equals("ErrorInMailSending")) {
                dialogMessage = getString(com.obbetia.connect.healthmanager.core.R.string.ForgotPassword_MailSendingFailed);
            } else {
                dialogMessage = getString(com.obbetia.connect.healthmanager.core.R.string.ForgotPassword_MailSent);
            }
            if(!isFinishing()) {
                showError(dialogMessage);
            }
        }
    }

    /**
     * Runs after a correct PIN when another user exists. It deletes the current user, removes its
     * per-user keys, resets Constants and the device-class preferences, then restarts the login
     * screen whatever code it returns.
     */
    private class DeletionTask extends AsyncTask<Integer, Void, Integer> {

        @Override
        protected void onPreExecute() {
            if (progressDialog == null) {
                progressDialog = GIFHorizontalProgressDialog.getInstance();
            }
            if (!progressDialog.isVisible()) {
                if (!GIFHorizontalProgressDialog.isShowing) {
                    progressDialog.setMessage(getResources().getString(com.obbetia.connect.healthmanager.core.R.string.login_dialog_desc));
                    progressDialog.show(getFragmentManager(), TAG);
                }
            }
        }

        @Override
        protected Integer doInBackground(Integer... params) {
            userDataHelper.deleteUser(Constants.USER_ID, WelcomeLoginScreen.this);
            securePreferences.removeValue("AccessToken_" + Constants.USER_ID);
            securePreferences.removeValue("SyncIntervalTime_" + Constants.USER_ID);
            sharedPreferences.edit().remove("needToShowCallTextPermissionForUser_" + Constants.USER_ID).commit();
            sharedPreferences.edit().remove("needToShowLocationPermissionForUser_" + Constants.USER_ID).commit();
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
            Constants.BM75DeviceConfiguration = null;
            Constants.SBM68DeviceConfiguration = null;
            Constants.SBM67DeviceConfiguration = null;
            Constants.SBM69DeviceConfiguration = null;
            Constants.SBM37DeviceConfiguration = null;
            Constants.SBC53DeviceConfiguration = null;
            Constants.GL50DeviceConfiguration = null;
            Constants.BF800DeviceConfiguration = null;
            Constants.SPO55DeviceConfiguration = null;
            Constants.SFT76DeviceConfiguration = null;
            Constants.SFT81DeviceConfiguration = null;
            Constants.BF800DeviceConfiguration = new DeviceClientRelationship();
            Constants.currentBm75User = null;
            Constants.currentSBM68User = null;
            Constants.currentSBM67User = null;
            Constants.currentSBM69User = null;
            Constants.currentSBM37User = null;
            Constants.currentSBC53User = null;
            Constants.currentBF800User = null;
            Constants.currentBF800User = new DeviceClientDetails();
            Constants.currentUserActivitySensorSettings = null;
            Constants.currentUserActivitySensorSettings = new ActivitySensorSettings();
            Constants.currentUserWeightSettings = null;
            Constants.currentUserWeightSettings = new WeightSettings();
            Constants.currentUserProfilePicture = new UserProfilePicture();
            Constants.ImageBlob = null;
            Constants.ImageData = "";
            Constants.currentUserAsDeviceSettingsForSAS80 = new ASDeviceSettings();
            Constants.currentUserAsDeviceSettingsForSAS82 = new ASDeviceSettings();
            Constants.currentUserAsDeviceSettingsForSAS87 = new ASDeviceSettings();
            Constants.currentUserAsDeviceSettingsForSAS88 = new ASDeviceSettings();
            //Reset Device class list, marking every class as enabled.
            deviceClassNames = commonDataHelper.getDeviceClasses();
            SharedPreferences.Editor editor = deviceClassSharedPreferences.edit();
            for (String deviceClassName : deviceClassNames) {
                editor.putBoolean(deviceClassName, true);
            }

            //Default values
            editor.putInt("0", 1);
            editor.putInt("1", 2);
            editor.putInt("2", 3);
            editor.putInt("3", 4);
            editor.putInt("4", 5);
            editor.putInt("5", 6);
            editor.commit();
            return params[0];
        }

        @Override
        protected void onPostExecute(Integer resultCode) {
            dismissProgressDialog();
            startLogInScreenNew();
        }
    }

    /**
     * Same deletion and reset as DeletionTask, without touching the device-class preferences or
     * the guest flag.
     */
    private class DeleteExistingUserTask extends AsyncTask<Integer, Void, Integer> {
        @Override
        protected Integer doInBackground(Integer... params) {
            // deleting all settings and values of existing user
            userDataHelper.deleteUser(Constants.USER_ID, WelcomeLoginScreen.this);
            securePreferences.removeValue("AccessToken_" + Constants.USER_ID);
            securePreferences.removeValue("SyncIntervalTime_" + Constants.USER_ID);
            sharedPreferences.edit().remove("needToShowCallTextPermissionForUser_" + Constants.USER_ID).commit();
            sharedPreferences.edit().remove("needToShowLocationPermissionForUser_" + Constants.USER_ID).commit();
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
            Constants.SBM67DeviceConfiguration = null;
            Constants.SBM69DeviceConfiguration = null;
            Constants.SBM37DeviceConfiguration = null;
            Constants.SBC53DeviceConfiguration = null;
            Constants.GL50DeviceConfiguration = null;
            Constants.SPO55DeviceConfiguration = null;
            Constants.SFT76DeviceConfiguration = null;
            Constants.SFT81DeviceConfiguration = null;
            Constants.currentBm75User = null;
            Constants.currentSBM68User = null;
            Constants.currentSBM67User = null;
            Constants.currentSBM69User = null;
            Constants.currentSBM37User = null;
            Constants.currentSBC53User = null;
            Constants.currentUserActivitySensorSettings = null;
            Constants.currentUserActivitySensorSettings = new ActivitySensorSettings();
            Constants.currentUserWeightSettings = null;
            Constants.currentUserWeightSettings = new WeightSettings();
            Constants.currentUserProfilePicture = new UserProfilePicture();
            Constants.ImageBlob = null;
            Constants.ImageData = "";
            Constants.currentUserAsDeviceSettingsForSAS80 = new ASDeviceSettings();
            Constants.currentUserAsDeviceSettingsForSAS82 = new ASDeviceSettings();
            Constants.currentUserAsDeviceSettingsForSAS87 = new ASDeviceSettings();
            Constants.currentUserAsDeviceSettingsForSAS88 = new ASDeviceSettings();
            return params[0];
        }

        @Override
        protected void onPostExecute(Integer resultCode) {
            // opening the login screen once deletion process is completed
            if (resultCode == 3) {
                startLogInScreenNew();
            }
        }
    }
}
