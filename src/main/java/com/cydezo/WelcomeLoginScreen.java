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

public class WelcomeLoginScreen extends AppCompatActivity implements View.OnClickListener,View.OnFocusChangeListener {

    private final Logger log = LoggerFactory.getLogger(WelcomeLoginScreen.class);


    private Intent mIntent = null;

    /**
     * This keeps the tracker screen id one above the splash screen's.
     */
    public static final int TAG_ID = SplashScreen.TAG_ID + 1;
    private static final String TAG = "WelcomeLoginScreen";
    private static final int INTERNET_NOT_WORKING = 0;
    private static final int USER_EXISTS = 1;
    private static final int ANOTHER_USER_EXISTS = 2;
    private static final int ERROR = 3;
    public static final int FROM_SPLASH_SCREEN = 1;
    public static WelcomeLoginScreen instance;

    private static final String USER_DOES_NOT_EXIST = "UserDoesNotExist";
    private static final String ERROR_IN_MAIL_SENDING = "ErrorInMailSending";

    private CheckUserExistsTask checkUserExistsTask;
    private String currentAccessToken;

    private GetValidateUserDetails validateUser;
    private PostCreateNewUserDetails newUserDetails;

    private String webResponse;

    private WebServiceTask webTask;

    private CommonDataHelper commonDataHelper = null;

    private GIFHorizontalProgressDialog progressDialog = null;
    private CheckSyncVersion checkSyncVersion;
    private ArrayList<String> deviceClassNames = null;

    private String defaultLocale = "";

    private SharedPreferences deviceClassSharedPreferences = null;

    private UserDataHelper userDataHelper = null;

    private EditText etLogInEmail = null;
    private EditText etLogInPassword = null;

    private Button btnLogin;
    private Animation animHide;

    private AlertDialog alertDialog;

    private SharedPreferences sharedPreferences = null;

    private Animation animShow;
    private boolean flag = true;
    private UserOperationTask userOperationTask;

    public static int DATA_PRIVACY_REQUEST = 101;
    public static int DATA_PRIVACY_RESULT_ACCEPT = 1;
    public static int DATA_PRIVACY_RESULT_CANCEL = 2;

    private int isGDPRAcceptedByUser = 0;

    public static final String LOGIN_USER_DETAILS = "LogInUserDetails";
    public static final String IS_OFFLINE_LOGIN = "IsOfflineLogin";
    public static final String IS_FRESH_LOGIN = "IsFreshLogin";
    public static final String LOGIN_USER_EMAIL = "E-Mail";
    public static final String LOGIN_USER_SALT = "Salt";
    private String userEmail = "";
    private String userPassword = "";
    private int userPersonalisedLetter = 0;
    private int userInformationNewsLetter = 0;
    private SettingsDataHelper settingsDataHelper;
    private HFYSecurePreferences securePreferences = null;
    private Typeface robotoCondensedRegular;
    TextInputLayout ed_login_email;
    private ArrayList<DeviceClass> DeviceClassListInsertDefault = new ArrayList<>();
    private TextView lblForgotYourPassword = null;
    private SharedPreferences sharedPreferencesForAlarm = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The static field always points to the most recently created instance of this screen.
        instance = this;
        ApplicationMgmt.setTrackerScreenName(TAG_ID);
        ApplicationMgmt.setLoginScreenNew(this);
        setContentView(R.layout.welcome_login_screen_for_hfy_login);

        // Pan mode keeps the layout size and shifts the window so the focused field stays above
        // the keyboard.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        robotoCondensedRegular = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Regular.ttf");
        // The database manager is set up only once per process. The application context is
        // preferred so the helper does not hold this activity.
        if (DatabaseManager.mDatabaseHelper == null)
            DatabaseManager.initializeInstance(DatabaseHelper.getInstance(
                    ApplicationMgmt.app != null ? ApplicationMgmt.app.getApplicationContext() : getApplicationContext()));

        // Toolbar
        displayToolbar(R.id.toolbar_agreement, com.obbetia.connect.healthmanager.core.R.color.white, R.id.toolbar_title, R.id.ivBack, R.color.toolbar_title_color, com.obbetia.connect.healthmanager.core.R.color.white, getResources().getString(R.string.SignIn_lbl_login), true, true);

        commonDataHelper = new CommonDataHelper(this);
        settingsDataHelper = new SettingsDataHelper(this);
        securePreferences = new HFYSecurePreferences(this, "Synchronization", "<SECURE_PREFERENCES_KEY>", true);
        btnLogin = (Button) findViewById(R.id.btn_name_info_next);
        btnLogin.setOnClickListener(this);
        // Mode 0 is MODE_PRIVATE.
        deviceClassSharedPreferences = getSharedPreferences("DevicePreference", 0);
        userDataHelper = new UserDataHelper();
        etLogInEmail = (EditText) findViewById(R.id.ed_login_email);
        etLogInPassword = (EditText) findViewById(R.id.ed_login_password);
        setBGTint();
        etLogInEmail.setOnFocusChangeListener(this);
        etLogInPassword.setOnFocusChangeListener(this);

        lblForgotYourPassword = (TextView) findViewById(R.id.lblForgotYourPassword);

        lblForgotYourPassword.setOnClickListener(this);

        sharedPreferences = getSharedPreferences("ConnectionPreferences", 0);
        sharedPreferencesForAlarm = getSharedPreferences("isDeviceSAS80", 0);

        getDefaultLocale();
        initializeanimation();
        setInitialData();
    }

    @Override
    public void onFocusChange(View view, boolean b) {
        setBGTint();
    }
    /**
     * Only the focused field gets the accent tint. Null restores the default tint. This runs on
     * every focus change of either field, so both are always in step.
     */
    private void setBGTint(){
        etLogInEmail.setBackgroundTintList(etLogInEmail.isFocused()?getResources().getColorStateList(R.color.accent):null);
        etLogInPassword.setBackgroundTintList(etLogInPassword.isFocused()?getResources().getColorStateList(R.color.accent):null);
    }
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
        // The title is shown in the toolbar's own TextView, so the action bar title is cleared to
        // avoid showing it twice.
        getSupportActionBar().setTitle("");
        return toolbar;
    }

    private void setInitialData() {
        mIntent = getIntent();
        getIntent().getExtras();
    }

    private void initializeanimation() {
        animShow = AnimationUtils.loadAnimation(this, R.anim.view_show);
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_name_info_next) {
            // Disabling the button stops repeated taps from starting overlapping login tasks while
            // one is in progress.
            btnLogin.setEnabled(false);
            try {
                if( validation()){
                    // With a connection, login goes through the sync version check. Without one,
                    // it falls back to the local user-exists check.
                    if(haveInternet()){
                        Constants.IS_GUEST=false;
                        log.info("Login Start");
                        // Only a task that is still RUNNING is cancelled. A PENDING or FINISHED
                        // instance is dropped without cancel.
                        destroyAsync(checkSyncVersion);
                        checkSyncVersion = new CheckSyncVersion();
                        checkSyncVersion.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }else{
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
            String error = isEmailValid(true);
            if (!TextUtils.isEmpty(error)) {
                showError(error);
            } else {
                if (haveInternet()) {
                    try {
                        // The e-mail is trimmed so surrounding spaces are not sent with the reset
                        // request.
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
        // A null array and null entries are skipped. cancel(true) may interrupt the worker thread,
        // so doInBackground must tolerate interruption.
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
                // Only the first matching row is used. Constants.USER_ID is set here as a side
                // effect, and the PIN check and the default device class insert later read it.
                Constants.USER_ID = cursor.getInt(cursor.getColumnIndex(userCheck));
                final int isSafeLogin = cursor.getInt(cursor.getColumnIndex("SafeLogin"));
                final String safePIN = cursor.getString(cursor.getColumnIndex("SafeLoginPIN"));
                final int IsGuestUser=cursor.getInt(cursor.getColumnIndex("IsGuestUser"));
                // A local guest account with this e-mail is removed only after the user confirms.
                // "No" just closes the dialog and leaves the local data in place.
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
                                    // The PIN is asked for only when the row is a guest with safe
                                    // login on and a non-empty PIN. Otherwise local data is
                                    // deleted at once and the sync version is checked again.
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
                    if (IsGuestUser == 1 && isSafeLogin == 1 && safePIN != null && safePIN.length() > 0) {
                        showCodeLockAlertDialog(false, ERROR);
                    } else {
                        showAlertForSAS80Removal(ERROR, true);
                        deleteUserDetails();
                        new CheckSyncVersion().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                }
            } else {
                // No local row for this e-mail. The flag passed is true only if Constants.USER_ID
                // was already non-zero from an earlier lookup.
                deleteUserDetails(Constants.USER_ID == 0 ? false : true);
                new CheckSyncVersion().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
            if (cursor != null) {
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Pairs with openDatabase above, and runs even when the query or a dialog step throws.
            if (userDatabase != null && userDatabase.isOpen()) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }
    }
    @Override
    public void onBackPressed() {
        // The shared database instance is closed on back unless this screen was opened from
        // TabbedActivity. A missing "fromActivity" extra counts as not coming from TabbedActivity.
        if (mIntent != null && mIntent.getStringExtra("fromActivity") != null) {
            if (!(mIntent.getStringExtra("fromActivity").equalsIgnoreCase(TabbedActivity.class.getSimpleName()))) {
                DatabaseManager.getInstance().closeDatabaseInstance(true);
            }
        } else {
            DatabaseManager.getInstance().closeDatabaseInstance(true);
        }
        if (mIntent != null) {
            // When opened from the splash flow, back clears the task and restarts the welcome
            // screen instead of returning to the previous activity.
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
        if (Constants.IS_CLOUD) {
            // mIntent is set in onCreate before this runs. In cloud mode the saved language is
            // reapplied only when launched from the splash screen.
            if (mIntent.getIntExtra("From", 0) == FROM_SPLASH_SCREEN) {
                Utilities.setLocale(Constants.LANGUAGE, this);
            }
        } else {
            // Locale.toString uses "_" and getDefaultLocale uses "-", so "en_US" becomes "en-US"
            // before the comparison.
            changeDeviceLocale(Locale.getDefault().toString().replace("_", "-"), getDefaultLocale());
        }
    }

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
     * setDetails and updateUser run off the UI thread. Writing the device class defaults and
     * switching to TabbedActivity happen on the UI thread afterwards.
     */
    private class UpdateUserTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            setDetails();
            updateUser();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

            insetDeviceClassDefault();

            SharedPreferences isfreshLogin = getSharedPreferences("pref", 0); // 0 - for private mode
            boolean isFreshLogin = isfreshLogin.getBoolean("IS_APP_UPGRADE",false);
            Intent intent = new Intent(WelcomeLoginScreen.this, TabbedActivity.class);
            // The welcome screen is closed before TabbedActivity starts, and finish() removes this
            // screen, so back from the tabs does not return to login.
            ApplicationMgmt.closeWelcomeScreenNew();
            startActivity(intent);
            finish();
        }
    }

    /**
     * Seven device classes are written, all visible, with index 0 to 6 as their order. The list is
     * serialized with Gson, starting with {"name":"BloodPressure","showDevice":true,"index":0}. It
     * is stored under Constants.USER_ID, which must already be set.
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

    private String getDefaultLocale() {
        String localeData = "";

        try {
            // The system configuration is read, not this app's resources, so a locale set through
            // Utilities.setLocale does not change this value. "en-US" is an example. Any exception
            // yields "".
            Locale EnLocale = Resources.getSystem().getConfiguration().locale;
            localeData = EnLocale.getLanguage() + "-" + EnLocale.getCountry();
        } catch (Exception e) {
            e.printStackTrace();
            localeData = "";
        }

        return localeData;
    }

    private void changeDeviceLocale(String newLocale, String currentLocale) {
        // The only effect is to make sure commonDataHelper exists when the two locale strings
        // differ.
        if (!currentLocale.equalsIgnoreCase(newLocale)) {
            if (commonDataHelper == null) {

                commonDataHelper = new CommonDataHelper(this);
            }
        }
    }

    /**
     * flag and type choose what runs after a correct PIN. For USER_EXISTS, true updates the user
     * and false deletes the existing one. For ANOTHER_USER_EXISTS, only true runs the deletion.
     * For ERROR, true deletes the existing user and false starts the login screen.
     */
    private void showCodeLockAlertDialog(final boolean flag, final int type) {

        PinDialog pinDialog = new PinDialog(this, new PinDialog.PinDialogListener() {
            @Override
            public void onOk(Dialog dialog, String pin) {
                SQLiteDatabase userDatabase = DatabaseManager.getInstance().openDatabase();
                try {
                    // The PIN is read again for the current Constants.USER_ID. The value seen when
                    // the dialog opened is not reused.
                    Cursor cursor = userDatabase.rawQuery("Select SafeLoginPIN from User where UserId=" + Constants.USER_ID, null);
                    if (cursor.getCount() > 0) {
                        cursor.moveToFirst();
                        String safePIN = cursor.getString(cursor.getColumnIndex("SafeLoginPIN"));
                        if (safePIN != null && safePIN.length() > 0) {
                            // The match is exact and case-sensitive. A wrong PIN leaves the dialog
                            // open and shows a toast. An empty stored PIN does nothing, and the
                            // dialog stays up.
                            if (safePIN.equals(pin)) {
                                dialog.dismiss();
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
                // Cancel restores the stored locale only when it is non-empty, then closes the
                // dialog.
                if (defaultLocale != null && defaultLocale.length() > 0)
                    Utilities.setLocale(defaultLocale, WelcomeLoginScreen.this);
                dialog.dismiss();
            }
        }, true, true);

        pinDialog.show();
    }
}
