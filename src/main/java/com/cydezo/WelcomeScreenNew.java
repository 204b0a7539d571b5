/*
 * Registration screen that collects an email address twice, a password twice and two newsletter
 * opt-ins, validates them, asks the server whether the address is taken and then opens the
 * personal-info or data-privacy screen. A guest button instead inspects the local User table and,
 * through alert and PIN dialogs, reactivates the stored guest, deletes the stored account, or
 * starts a fresh registration. AsyncTask subclasses do the database and network work and return
 * result codes that their onPostExecute turns into navigation. State is shared mostly through
 * static Constants fields, the plain and secure preference stores, and DatabaseManager, where each
 * openDatabase here is paired with a closeDatabase.
 */
package com.cydezo;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import com.obbetia.connect.healthmanager.core.json.GetValidateUserDetails;
import com.obbetia.connect.healthmanager.core.json.PostCreateNewUserDetails;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.data.datahelper.CommonDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.SettingsDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.UserDataHelper;
import com.gardedex.connect.HealthForYou.R;
import com.gardedex.connect.HealthForYou.logger.Logger;
import com.gardedex.connect.HealthForYou.logger.LoggerFactory;
import com.gardedex.connect.HealthForYou.logger.dbmanager.DatabaseHelper;
import com.gardedex.connect.HealthForYou.logger.dbmanager.DatabaseManager;
import com.cydezo.healthcoach.application.ApplicationMgmt;
import com.cydezo.healthcoach.widget.cs_textview.HFTextviewRobotoRegular;
import com.cydezo.util.GIFHorizontalProgressDialog;
import com.cydezo.util.HFYSecurePreferences;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.widget.Toast;
import com.obbetia.connect.healthmanager.core.util.Utilities;
import com.google.gson.Gson;
import com.cydezo.healthcoach.controls.PinDialog;
import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;
import android.content.ContentValues;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import com.cydezo.healthcoach.registration.EmailInfoScreenNew;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import com.obbetia.connect.healthmanager.core.json.AccessToken;
import com.obbetia.connect.healthmanager.core.json.ActivitySensorSettings;
import com.obbetia.connect.healthmanager.core.json.UserDetails;
import com.obbetia.connect.healthmanager.core.json.UserProfilePicture;
import com.obbetia.connect.healthmanager.core.json.WaterSettings;
import com.obbetia.connect.healthmanager.core.json.WeightSettings;
import com.obbetia.connect.healthmanager.core.webservices.ExpireAccessTokenService;
import com.obbetia.connect.healthmanager.core.webservices.GetAccessTokenService;
import com.obbetia.connect.healthmanager.core.webservices.GetDeviceIdService;
import com.cydezo.healthcoach.registration.PersonalInfoScreen;
import java.text.ParseException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import com.obbetia.connect.healthmanager.core.json.GlucoseSettings;
import com.obbetia.connect.healthmanager.core.webservices.PostCreateNewUserService;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;
import com.obbetia.connect.healthmanager.core.json.DeviceClientDetails;
import com.obbetia.connect.healthmanager.core.json.DeviceClientRelationship;
import com.obbetia.connect.healthmanager.core.util.Enumeration;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import com.obbetia.connect.healthmanager.core.json.ASDeviceSettings;
import android.os.Build;
import com.obbetia.connect.healthmanager.core.webservices.UserAlreadyExistsService;
import com.dalnenor.bleapi.ScannerService;
import com.dalnenor.bleapi.ScannerServiceSAS88;
import java.util.Date;
import com.cydezo.healthcoach.registration.DeviceInfoListScreen;
import com.cydezo.healthcoach.settings.Synchronization;

public class WelcomeScreenNew extends AppCompatActivity implements View.OnClickListener, View.OnFocusChangeListener {

    /**
     * Entry of the default device-class list. insetDeviceClassDefault builds seven of these and
     * Gson serializes their name, showDevice and index fields into the JSON stored per user, so
     * renaming one of these fields changes the keys written to that stored JSON.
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
     * Application logger used for error and debug records next to android.util.Log, which writes
     * under TAG; both are used in the network and task code below.
     */
    private final Logger log = LoggerFactory.getLogger(WelcomeScreenNew.class);

    private static final String TAG = WelcomeScreenNew.class.getSimpleName();

    /**
     * Set to the most recently created instance in onCreate; nothing in this class clears it, so
     * it keeps referring to this screen after it finishes.
     */
    public static WelcomeScreenNew instance;
    /**
     * Screen id handed to ApplicationMgmt.setTrackerScreenName in onCreate; it is defined as one
     * above SplashScreen.TAG_ID.
     */
    public static final int TAG_ID = SplashScreen.TAG_ID + 1;

    /**
     * Public key names. This class writes the same literals ("IsFreshLogin", "LogInUserDetails",
     * "Salt", "E-Mail") directly rather than through these constants, so changing a value here
     * does not change what this class stores.
     */
    public static final String IS_FRESH_LOGIN = "IsFreshLogin";

    public static final String LOGIN_USER_DETAILS = "LogInUserDetails";
    public static final String LOGIN_USER_SALT = "Salt";
    public static final String LOGIN_USER_EMAIL = "E-Mail";

    public static final int FROM_SPLASH_SCREEN = 1;
    public static final String IS_OFFLINE_LOGIN = "IsOfflineLogin";

    private TextView btn_guest_user = null, btn_cancel = null;

    private Intent mIntent = null;

    private static final int INTERNET_NOT_WORKING = 0;
    private static final int USER_EXISTS = 1;
    private static final int ANOTHER_USER_EXISTS = 2;

    private static final int ERROR = 3;

    /**
     * Access token last read or refreshed by getDeviceIdForDevice; the stored copy lives in
     * securePreferences under "AccessToken_" followed by the user id.
     */
    private String currentAccessToken;

    private CommonDataHelper commonDataHelper = null;
    private SettingsDataHelper settingsDataHelper;

    /**
     * One progress dialog shared by every task: each onPreExecute takes it lazily from
     * GIFHorizontalProgressDialog.getInstance and each onPostExecute hides it through
     * dismissProgressDialog.
     */
    private GIFHorizontalProgressDialog progressDialog = null;

    /**
     * Raw JSON reply of the create-user call; callExistingUserWebService stores it and
     * UserOperationTask parses it into validateUser, so that call must happen before the task
     * runs.
     */
    private String webResponse;
    /**
     * Create-user reply parsed in UpdateGuestUser. getUpdateduserCV, getUpdatedGlucoseSettingsCV
     * and getUpdatedDevicesettingsCV all read it, so they may only run after that parse.
     */
    private PostCreateNewUserDetails newUserDetails;
    /**
     * Parsed login reply set in UserOperationTask. insertLoginRespInDatabase, setUserDetails() and
     * every get...ContentValues builder read it, so those must run after the task has parsed
     * webResponse.
     */
    private GetValidateUserDetails validateUser;

    private static final String USER_DOES_NOT_EXIST = "UserDoesNotExist";
    private static final String ERROR_IN_MAIL_SENDING = "ErrorInMailSending";
    /**
     * Device class names loaded in DeletionTask; each is written as true into the DevicePreference
     * store.
     */
    private ArrayList<String> deviceClassNames = null;

    /**
     * Locale tag restored when the PIN dialog is cancelled; the restore only happens when this
     * holds a non-empty value.
     */
    private String defaultLocale = "";
    /**
     * DevicePreference store; DeletionTask resets every device-class flag and slot number in it.
     */
    private SharedPreferences deviceClassSharedPreferences = null;
    private UserDataHelper userDataHelper = null;
    /**
     * Text of the guest button captured when it is tapped; DeletionTask compares it with the
     * button text to restore IS_GUEST after resetting it.
     */
    private String clickedOn = null;
    /**
     * ConnectionPreferences store holding the IsFreshLogin flag, last-connected device keys and
     * per-user permission flags whose keys end with the user id.
     */
    private SharedPreferences sharedPreferences = null;

    public static final int INDEX_NOT_FOUND = -1;

    /**
     * Holds the answer given in userExistDialog: true after Yes, false after No.
     */
    private boolean flag = true;

    /**
     * Becomes 1 once the data privacy screen returns DATA_PRIVACY_RESULT_ACCEPT.
     * getUserContentValues then writes GDPR and newsletter timestamps with the current time, and
     * insertLoginRespInDatabase queues the new user row for synchronization.
     */
    private int isGDPRAcceptedByUser = 0;
    /**
     * Trimmed email from the form, set in validationForRegistraion and then sent as an intent
     * extra and in the create-user request map.
     */
    private String userEmail = "";
    /**
     * Password exactly as typed, with no trimming, so spaces reach validatePassword and are
     * rejected there; afterwards it is sent as an extra and in the request map.
     */
    private String userPassword = "";
    private int userPersonalisedLetter = 0;
    private int userInformationNewsLetter = 0;
    /**
     * Secure store named Synchronization holding the per-user keys AccessToken_<id> and
     * SyncIntervalTime_<id>; the deletion paths remove both for the current id.
     */
    private HFYSecurePreferences securePreferences = null;

    /**
     * Dialog created by showError; its OK button dismisses through this field.
     */
    private AlertDialog alertDialog;
    /**
     * Request code for the data privacy screen started by startActivityForResult in
     * UserOperationTask; onActivityResult acts only when the result equals
     * DATA_PRIVACY_RESULT_ACCEPT.
     */
    public static int DATA_PRIVACY_REQUEST = 101;
    public static int DATA_PRIVACY_RESULT_ACCEPT = 1;
    public static int DATA_PRIVACY_RESULT_CANCEL = 2;

    private Typeface robotoCondensedRegular;
    private Animation animShow;
    private Animation animHide;

    private Button btnRegistration;
    private RelativeLayout rvPersonalizedNewsLetter;
    private RelativeLayout rvInformationNewsLetter;
    private CheckBox informationNewsLetter, personalizedNewsLetter;
    private CheckBox welcome1personalizedNewsLetter, welcomeInformationNewsletter;
    private ScrollView svWelcomeScreen;
    private HFTextviewRobotoRegular tvInformationNewsLetter, tvpersonalizedNewsLetter, tvHans, tvGotoLidl;
    private ImageView ivInformationNewsLetter, ivPersonalizedNewsLetter;
    private HFTextviewRobotoRegular loginlayout;

    private EditText etEmail = null;
    private EditText ed_emailaddRepeat = null;
    private EditText etPassword = null;
    private EditText etConfirmPassword = null;

    private ArrayList<DeviceClass> DeviceClassListInsertDefault = new ArrayList<DeviceClass>();

    private SharedPreferences sharedPreferencesForAlarm = null;


    /**
     * Whether the detail text under each newsletter checkbox is expanded: One belongs to the
     * information newsletter, Two to the personalized one. onClick reads and flips them.
     */
    private boolean isCheckBoxOneExpanded = false, isCheckBoxTwoExpanded = false;
    /**
     * Set in onStop so the next onResume empties the whole form and unchecks both newsletter boxes
     * when the user comes back to this screen.
     */
    private boolean isNeedToClearForm = false;


    /**
     * Builds the form: registers this screen with ApplicationMgmt, opens the local database when
     * needed, binds views and listeners, shows the personalized newsletter only for matching
     * locales, then runs the setup helpers in a fixed order.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The static handle and the ApplicationMgmt registration let other code reach this screen;
        // onBackPressed later calls ApplicationMgmt.closeWelcomeScreenNew.
        instance = this;
        ApplicationMgmt.setTrackerScreenName(TAG_ID);
        ApplicationMgmt.setWelcomeScreenNew(this);
        setContentView(R.layout.welcome_login_screen_for_hfy);


        // Reset on every creation; the cancel button and onBackPressed only call finishAffinity
        // after something sets this back to true.
        Constants.IS_REGISTRATION_PROCESS_DONE = false;

        // Resize mode shrinks the window above the soft keyboard, so the scroll view can still
        // reach the lower fields and the confirm button while typing.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        // Loaded once here and applied to both newsletter checkboxes below.
        robotoCondensedRegular = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Regular.ttf");

        // To connect to the local database
        if (DatabaseManager.mDatabaseHelper == null) {
            // Initialises the DatabaseManager singleton only when no helper exists yet, preferring
            // the ApplicationMgmt application context and falling back to this activity's
            // application context; every later openDatabase call depends on this.
            DatabaseManager.initializeInstance(DatabaseHelper.getInstance(ApplicationMgmt.app != null
                    ? ApplicationMgmt.app
                    .getApplicationContext() : getApplicationContext()));
        }

        // Toolbar with the registration title shown and the back arrow hidden, because the last
        // argument is false.
        displayToolbar(R.id.toolbar_agreement, com.obbetia.connect.healthmanager.core.R.color.white,
                R.id.toolbar_title, R.id.ivBack, R.color.toolbar_title_color,
                com.obbetia.connect.healthmanager.core.R.color.white,
                getResources().getString(R.string.lbl_registration), true, false);

        commonDataHelper = new CommonDataHelper(this);
        settingsDataHelper = new SettingsDataHelper(this);
        loginlayout = (HFTextviewRobotoRegular) findViewById(R.id.loginlayout);
        rvPersonalizedNewsLetter = (RelativeLayout) findViewById(R.id.rvPersonalizedNewsLetter);
        rvInformationNewsLetter = (RelativeLayout) findViewById(R.id.rvInformationNewsLetter);

        tvInformationNewsLetter = (HFTextviewRobotoRegular) findViewById(R.id.tvInformationNewsLetter);
        tvpersonalizedNewsLetter = (HFTextviewRobotoRegular) findViewById(R.id.tvpersonalizedNewsLetter);

        ivInformationNewsLetter = (ImageView) findViewById(R.id.ivInformationNewsLetter);
        ivPersonalizedNewsLetter = (ImageView) findViewById(R.id.ivPersonalizedNewsLetter);

        informationNewsLetter = (CheckBox) findViewById(R.id.informationNewsLetter);
        personalizedNewsLetter = (CheckBox) findViewById(R.id.personalizedNewsLetter);

        tvHans = (HFTextviewRobotoRegular) findViewById(R.id.tvHans);
        tvGotoLidl = (HFTextviewRobotoRegular) findViewById(R.id.tvGotoLidl);

        svWelcomeScreen = (ScrollView) findViewById(R.id.svWelcomeScreen);

        btn_guest_user = (TextView) findViewById(R.id.btn_guest_user);
        btn_cancel = (TextView) findViewById(R.id.btn_cancel);


        // Opens the secure store named Synchronization that holds per-user access tokens and sync
        // intervals.
        securePreferences = new HFYSecurePreferences(this, "Synchronization", "SECURE_PREFERENCES_PASSWORD", true);

        ivInformationNewsLetter.setOnClickListener(this);
        ivPersonalizedNewsLetter.setOnClickListener(this);

        btn_guest_user.setOnClickListener(this);
        btn_cancel.setOnClickListener(this);

        btnRegistration = (Button) findViewById(R.id.btn_registration_confirm);
        // These look up the same ids as personalizedNewsLetter and informationNewsLetter above, so
        // both field pairs refer to the same two CheckBox views and the listeners registered below
        // all end up on those two views.
        welcome1personalizedNewsLetter = (CheckBox) findViewById(R.id.personalizedNewsLetter);
        welcomeInformationNewsletter = (CheckBox) findViewById(R.id.informationNewsLetter);


        btnRegistration.setOnClickListener(this);
        welcome1personalizedNewsLetter.setOnClickListener(this);
        welcomeInformationNewsletter.setOnClickListener(this);
        welcomeInformationNewsletter.setTypeface(robotoCondensedRegular);


        informationNewsLetter.setOnClickListener(this);
        personalizedNewsLetter.setOnClickListener(this);
        // The personalized newsletter is shown only when the lower-cased default locale string
        // contains "de": "de_DE" becomes "de_de" and shows the row and checkbox, while "en_US"
        // hides both.
        if (Locale.getDefault().toString().toLowerCase(Locale.getDefault()).contains("de")) {
            rvPersonalizedNewsLetter.setVisibility(View.VISIBLE);
            welcome1personalizedNewsLetter.setVisibility(View.VISIBLE);
            // HTML label given LinkMovementMethod so the anchors inside the text react to taps.
            tvpersonalizedNewsLetter.setText(Html.fromHtml(getString(R.string.lbl_PersonalizedNewsLetter)));
            tvpersonalizedNewsLetter.setMovementMethod(LinkMovementMethod.getInstance());
            welcome1personalizedNewsLetter.setMovementMethod(LinkMovementMethod.getInstance());
            welcome1personalizedNewsLetter.setTypeface(robotoCondensedRegular);
        } else {
            welcome1personalizedNewsLetter.setVisibility(View.GONE);
            rvPersonalizedNewsLetter.setVisibility(View.GONE);
        }

        // Keeps Constants.isPersonalisedNewsletter at 1 or 0. CompoundButton toggles itself and
        // fires this listener before it calls the click listener, so onClick already sees the new
        // value when it decides whether to expand or collapse the details.
        welcome1personalizedNewsLetter.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    Constants.isPersonalisedNewsletter = 1;
                } else {
                    Constants.isPersonalisedNewsletter = 0;
                }
            }
        });

        // Same 1/0 mirroring for Constants.isInformationNewsLetter, which onClick reads for the
        // information newsletter details.
        welcomeInformationNewsletter.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    Constants.isInformationNewsLetter = 1;
                } else {
                    Constants.isInformationNewsLetter = 0;
                }
            }
        });

        // Two further HTML labels with links, made tappable with LinkMovementMethod.
        tvHans.setText(Html
                .fromHtml(getString(R.string.lbl_HansPersonalizedNewsLetterCheck_clickhere)));
        tvHans.setMovementMethod(LinkMovementMethod.getInstance());
        tvGotoLidl.setText(Html
                .fromHtml(getString(R.string.lbl_Lidl_PersonalizedNewsLetterCheck_clickhere)));
        tvGotoLidl.setMovementMethod(LinkMovementMethod.getInstance());
        // DevicePreference store used by DeletionTask to reset device-class flags.
        deviceClassSharedPreferences = getSharedPreferences("DevicePreference", Context.MODE_PRIVATE);

        userDataHelper = new UserDataHelper();
        // Form fields read by validationForRegistraion and emptied in onResume after the screen
        // was stopped.
        etEmail = findViewById(R.id.ed_emailadd);
        ed_emailaddRepeat = findViewById(R.id.ed_emailaddRepeat);
        etPassword = findViewById(R.id.ed_password);
        etConfirmPassword = findViewById(R.id.ed_confirmpwd);

        // ConnectionPreferences holds login and device keys; the isDeviceSAS80 store is kept in
        // sharedPreferencesForAlarm.
        sharedPreferences = getSharedPreferences("ConnectionPreferences", Context.MODE_PRIVATE);

        sharedPreferencesForAlarm = getSharedPreferences("isDeviceSAS80", Context.MODE_PRIVATE);


        // The guest button starts visible; setInitialData may hide it again from intent extras, so
        // that call has to come after this line.
        btn_guest_user.setVisibility(View.VISIBLE);
        getDefaultLocale();

        // Order matters: setLoginLayout needs loginlayout bound above, setFocusListener needs the
        // four fields, and setBGTint gives the initially focused field its tint.
        initializeanimation();
        setInitialData();
        setLoginLayout();
        setFocusListener();
        setBGTint();

    }


    /**
     * All four fields share one listener, so any focus change re-evaluates the tint of every field
     * through setBGTint.
     */
    private void setFocusListener() {
        etEmail.setOnFocusChangeListener(this);
        ed_emailaddRepeat.setOnFocusChangeListener(this);
        etPassword.setOnFocusChangeListener(this);
        etConfirmPassword.setOnFocusChangeListener(this);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        setBGTint();
    }

    /**
     * Only the focused field gets the accent tint list; the other three get null, which falls back
     * to the default background tint.
     */
    private void setBGTint() {
        etEmail.setBackgroundTintList(etEmail.isFocused() ? getResources().getColorStateList(R.color.accent) : null);
        ed_emailaddRepeat.setBackgroundTintList(ed_emailaddRepeat.isFocused() ? getResources().getColorStateList(R.color.accent) : null);
        etPassword.setBackgroundTintList(etPassword.isFocused() ? getResources().getColorStateList(R.color.accent) : null);
        etConfirmPassword.setBackgroundTintList(etConfirmPassword.isFocused() ? getResources().getColorStateList(R.color.accent) : null);

    }

    /**
     * Turns a resource string with a %...% placeholder into text whose placeholder is replaced by
     * the login label, made clickable and coloured. Example: markedText "Ab %Go%" has markers at 3
     * and 6, displayText is "Ab Go", and the span runs from 3 to 6-1=5, covering "Go", because
     * dropping the first marker shifts the second left by one. The string must contain two '%'
     * markers, otherwise indexes.get throws.
     */
    private void setLoginLayout() {
        String fText = getResources().getString(R.string.CredentialInfo_Lbl_AlreadyRegistered);
        List<Integer> indexes = new ArrayList<Integer>();
        // Text between the first two '%' markers, replaced next by the login label so the
        // clickable wording always comes from SignIn_lbl_login.
        String backString = substringBetween(fText, "%", "%");
        String firstreplace = getResources().getString(R.string.SignIn_lbl_login);
        String markedText = replace(fText, "%" + backString + "%", "%" + firstreplace + "%", -1);
        String linkText = substringBetween(markedText, "%", "%");
        // Same text with both markers removed; this is what is displayed and what the spans index
        // into.
        String displayText = replace(markedText, "%" + linkText + "%", linkText, -1);
        // Positions of the '%' markers around the login link text
        int index = -1;
        // Collects the '%' positions in markedText; after each hit the search resumes two
        // characters later. Only the first two positions are used for the spans.
        while ((index = markedText.indexOf("%", index + 1)) != -1) {
            indexes.add(index);
            index += 1;
        }
        SpannableString spanTxt = new SpannableString(displayText);


        spanTxt.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View view) {

                // While a guest is registering the link does nothing and is drawn grey; otherwise
                // it opens WelcomeLoginScreen without finishing this screen.
                if (!Constants.isGuestUserWantsToRegister) {

                    Intent intent = new Intent(WelcomeScreenNew.this, WelcomeLoginScreen.class);
                    startActivity(intent);

                }


            }
        }, indexes.get(0), indexes.get(1) - 1, 0);

        int color = Constants.isGuestUserWantsToRegister ? getResources().getColor(R.color.grey_lighter) : getResources().getColor(R.color.hfy_login_button);
        spanTxt.setSpan(new ForegroundColorSpan(color),
                indexes.get(0), indexes.get(1) - 1, 0);


        // LinkMovementMethod is needed for taps on the ClickableSpan to reach its onClick.
        loginlayout.setMovementMethod(LinkMovementMethod.getInstance());
        loginlayout.setText(spanTxt, TextView.BufferType.SPANNABLE);
        loginlayout.setSelected(true);

    }

    /**
     * Returns the text between the first open marker and the next close marker after it, or null
     * if any argument is null or a marker is missing. Example: ("x%ab%y", "%", "%") gives "ab";
     * ("x%ab", "%", "%") gives null.
     */
    public static String substringBetween(String str, String open, String close) {
        if (str != null && open != null && close != null) {
            int start = str.indexOf(open);
            if (start != -1) {
                int end = str.indexOf(close, start + open.length());
                if (end != -1) {
                    return str.substring(start + open.length(), end);
                }
            }
        }
        return null;
    }

    /**
     * Replaces up to max occurrences of searchString, or all of them when max is negative. Empty
     * text or search string, a null replacement or max 0 return text unchanged. Example:
     * replace("a%b%c%b%", "%b%", "%L%", -1) gives "a%L%c%L%".
     */
    public static String replace(String text, String searchString, String replacement, int max) {
        if (!TextUtils.isEmpty(text) && !TextUtils.isEmpty(searchString) && replacement != null && max != 0) {
            int start = 0;
            int end = text.indexOf(searchString, start);
            if (end == -1) {
                return text;
            }
            int replLength = searchString.length();
            // Growth per replacement; a replacement shorter than the search string needs no extra
            // room, so negative growth becomes 0.
            int increase = replacement.length() - replLength;
            if (increase < 0) {
                increase = 0;
            }
            // Capacity estimate: 16 extra replacements for unlimited, at most 64 otherwise
            int multiplier = 64;
            if (max < 0) {
                multiplier = 16;
            } else if (max <= 64) {
                multiplier = max;
            }
            // Only sets the initial buffer size. Example: search length 3, replacement length 7
            // and max -1 give 4 × 16 = 64 spare characters on top of the text length.
            increase *= multiplier;
            StringBuilder buf = new StringBuilder(text.length() + increase);
            while (end != -1) {
                buf.append(text.substring(start, end));
                buf.append(replacement);
                start = end + replLength;
                // The pre-decrement counts this replacement; a negative max never reaches 0, so
                // every match is replaced.
                if (--max == 0) {
                    break;
                }
                end = text.indexOf(searchString, start);
            }
            // Appends whatever follows the last replaced match, or the rest of the text after the
            // limit was hit.
            buf.append(text.substring(start));
            return buf.toString();
        }
        return text;
    }


    /**
     * Configures a custom toolbar and returns it: sets it as the support action bar, colours and
     * fills the custom title view, shows or hides the title and back arrow, and blanks the default
     * action-bar title so only the custom title is drawn.
     */
    public Toolbar displayToolbar(int toolbarId, int backgroundColor,
                                  int titleId, int backBtnId, int titleTextColor,
                                  int backBtnColor, String screenTitle, boolean isVisible,
                                  boolean isBackNeeded) {
        Toolbar toolbar = findViewById(toolbarId);
        toolbar.setBackgroundColor(getResources().getColor(backgroundColor));
        setSupportActionBar(toolbar);

        TextView tvTitle = toolbar.findViewById(titleId);
        tvTitle.setTextColor(getResources().getColor(titleTextColor));

        tvTitle.setText(screenTitle);

        tvTitle.setVisibility(isVisible ? View.VISIBLE : View.GONE);

        ImageView ivBack = toolbar.findViewById(backBtnId);

        ivBack.setVisibility(isBackNeeded ? View.VISIBLE : View.GONE);
        // The back arrow goes through onBackPressed so it follows the same flag checks as the
        // system back key.
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WelcomeScreenNew.this.onBackPressed();
            }
        });

        getSupportActionBar().setTitle("");
        return toolbar;
    }

    /**
     * Adjusts buttons from intent extras; a missing key reads as false. Login or
     * isGuestUserWantsToRegister shows cancel, hides guest and calls setClickable(false) on the
     * login text; a cloud registration, from the extra or the static flag, shows cancel and hides
     * guest; anything else shows guest and hides cancel. Without extras the visibilities from
     * onCreate and the layout stay.
     */
    private void setInitialData() {
        // Kept for onBackPressed and onResume, which read the fromActivity and From extras from
        // it.
        mIntent = getIntent();
        Bundle extras = getIntent().getExtras();
        Log.d("IsGuest => ", "IsGuest => " + Constants.IS_GUEST);

        if (extras != null) {
            Log.d("IsGuest => ", "IsGuest => " + extras.getBoolean("Login"));
            if (extras.getBoolean("Login")) {

                btn_cancel.setVisibility(View.VISIBLE);
                btn_guest_user.setVisibility(View.GONE);
                loginlayout.setClickable(false);
            } else if (extras.getBoolean("isGuestUserWantsToRegister")) {
                btn_cancel.setVisibility(View.VISIBLE);
                btn_guest_user.setVisibility(View.GONE);
                loginlayout.setClickable(false);
            }
            else if(extras.getBoolean("isCloudUserWantsToRegister") || Constants.isCloudUserWantsToRegister) {
                btn_cancel.setVisibility(View.VISIBLE);
                btn_guest_user.setVisibility(View.GONE);
            }
            else {
                btn_cancel.setVisibility(View.GONE);
                btn_guest_user.setVisibility(View.VISIBLE);
            }
            
        }
    }

    /**
     * Loads the show animation into animShow.
     */
    private void initializeanimation() {
        animShow = AnimationUtils.loadAnimation(this, R.anim.view_show);

    }


    /**
     * Routes every click registered on this screen by view id.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_guest_user:
                // Stored so DeletionTask can tell a start from the guest button apart and restore
                // IS_GUEST after its own reset.
                clickedOn = btn_guest_user.getText().toString();
                Constants.IS_GUEST= true;
                checkGuestUser();
            break;

            case R.id.btn_cancel:
                // After a finished registration the whole task is closed; otherwise the
                // guest-registration flag is cleared and RESULT_OK with FromWelcome=true goes back
                // to the caller before finishing.
                if (Constants.IS_REGISTRATION_PROCESS_DONE) {
                    finishAffinity();
                } else {
                    Constants.isGuestUserWantsToRegister = false;
                    Intent intent = new Intent();
                    intent.putExtra("FromWelcome",true);
                    setResult(RESULT_OK,intent);
                    finish();
                }
            break;

            case R.id.btn_registration_confirm:
                // Validation shows its own error dialog and returns false at the first failing
                // rule; only a valid form with a connection clears IS_GUEST and starts the server
                // check of the email address.
                if (validationForRegistraion()) {
                    if (haveInternet()) {
                        Constants.IS_GUEST= false;
                        callWebServiceForCheckUserEmailExistance();
                    } else {
                        showError(getResources().getString(com.obbetia.connect.healthmanager.core.R.string.Warning_NoInternet));
                    }
                }
            break;

            // The checked-change listener has already updated the constant: a newly checked box
            // expands the details and scrolls down, a newly unchecked box collapses them, and
            // checking an already expanded box or unchecking a collapsed one changes nothing.
            case R.id.personalizedNewsLetter:
                if(isCheckBoxTwoExpanded){
                    if(Constants.isPersonalisedNewsletter == 0){
                        isCheckBoxTwoExpanded = false;
                        tvpersonalizedNewsLetter.setVisibility(View.GONE);
                        ivPersonalizedNewsLetter.animate().rotation(359f).setDuration(700);
                    }
                }else if(Constants.isPersonalisedNewsletter == 1){
                    isCheckBoxTwoExpanded = true;
                    tvpersonalizedNewsLetter.setVisibility(View.VISIBLE);
                    // Posted so the scroll runs after the newly visible text has been laid out;
                    // scrolling at once would stop short of it.
                    svWelcomeScreen.post(new Runnable() {
                        @Override
                        public void run() { svWelcomeScreen.fullScroll(ScrollView.FOCUS_DOWN); }
                    });
                    // The arrow turns to 180° when expanded and back to 359° when collapsed, both
                    // over 700 ms.
                    ivPersonalizedNewsLetter.animate().rotation(180f).setDuration(700);
                }
            break;

            // Tapping the arrow toggles the details regardless of whether the checkbox is checked.
            case R.id.ivPersonalizedNewsLetter:
                if(isCheckBoxTwoExpanded){
                    isCheckBoxTwoExpanded = false;
                    tvpersonalizedNewsLetter.setVisibility(View.GONE);
                    ivPersonalizedNewsLetter.animate().rotation(359f).setDuration(700);
                }else{
                    isCheckBoxTwoExpanded = true;
                    tvpersonalizedNewsLetter.setVisibility(View.VISIBLE);
                    svWelcomeScreen.post(new Runnable() {
                        @Override
                        public void run() { svWelcomeScreen.fullScroll(ScrollView.FOCUS_DOWN); }
                    });
                    ivPersonalizedNewsLetter.animate().rotation(180f).setDuration(700);
                }
            break;

            // Same expand and collapse rules as the personalized newsletter, driven by
            // Constants.isInformationNewsLetter.
            case R.id.informationNewsLetter:
                if (isCheckBoxOneExpanded){
                    if (Constants.isInformationNewsLetter == 0){
                        isCheckBoxOneExpanded = false;
                        tvInformationNewsLetter.setVisibility(View.GONE);
                        ivInformationNewsLetter.animate().rotation(359f).setDuration(700);
                    }
                }else if (Constants.isInformationNewsLetter == 1){
                    isCheckBoxOneExpanded = true;
                    tvInformationNewsLetter.setVisibility(View.VISIBLE);
                    svWelcomeScreen.post(new Runnable() {
                        @Override
                        public void run() { svWelcomeScreen.fullScroll(ScrollView.FOCUS_DOWN); }
                    });
                    ivInformationNewsLetter.animate().rotation(180f).setDuration(700);
                }
            break;

            case R.id.ivInformationNewsLetter:
                if (isCheckBoxOneExpanded){
                    isCheckBoxOneExpanded = false;
                    tvInformationNewsLetter.setVisibility(View.GONE);
                    ivInformationNewsLetter.animate().rotation(359f).setDuration(700);
                }else{
                    isCheckBoxOneExpanded = true;
                    tvInformationNewsLetter.setVisibility(View.VISIBLE);
                    svWelcomeScreen.post(new Runnable() {
                        @Override
                        public void run() { svWelcomeScreen.fullScroll(ScrollView.FOCUS_DOWN); }
                    });
                    ivInformationNewsLetter.animate().rotation(180f).setDuration(700);
                }
            break;
        }
    }

    /**
     * Looks for a guest row or a row with IsLastActive 0 and reads only the first match. A match
     * leads to loginAsGuest with that row's guest flag, SafeLogin flag and PIN; no match opens the
     * data privacy screen. The database is closed in finally whether or not the query worked.
     */
    private void checkGuestUser() {

        SQLiteDatabase sqliteDatabase = DatabaseManager.getInstance().openDatabase();

        try {

            // Two conditions joined by OR with bound arguments: IsGuestUser = 1 or IsLastActive =
            // 0.
            Cursor rs = sqliteDatabase.query("User", null, "IsGuestUser = ?"
                            + " OR IsLastActive = ?",
                    new String[]{String.valueOf(1), String.valueOf(0)}, null, null, null);
            Log.i(TAG, "IsGuestUser : " + rs.getCount());
            int cRet = 0;
            int isGuestUser = 0;
            int SafeLogin = 0;
            String safeLoginPin = null;
            String userLanguage = null;

            if (rs != null && rs.getCount() != 0 && rs.moveToFirst()) {
                cRet = rs.getCount();

                // The break ends the loop after one pass, so Constants.USER_ID is left pointing at
                // the first matching row for the later deletion or reactivation.
                while (!rs.isAfterLast()) {
                    Constants.USER_ID = rs.getInt(rs.getColumnIndex("UserId"));
                    // isGuestUser is 1 for a guest row and 0 for another user. loginAsGuest
                    // branches on it.
                    isGuestUser = rs.getInt(rs.getColumnIndex("IsGuestUser"));
                    SafeLogin = rs.getInt(rs.getColumnIndex("SafeLogin"));
                    safeLoginPin =  rs.getString(rs.getColumnIndex("SafeLoginPIN"));
                    break;
                }
            }

            if (rs != null) {
                rs.close();
                rs = null;
            }

            // userLanguage is still null here, so loginAsGuest skips its locale change on this
            // path. With no match, either value of the app-tour flag opens the data privacy
            // screen.
            if (cRet > 0) {
                loginAsGuest(isGuestUser, SafeLogin, safeLoginPin, userLanguage);
            } else {
                SharedPreferences mPrefs = getSharedPreferences("pref", Context.MODE_PRIVATE);
                if (!mPrefs.getBoolean("IS_APP_TOUR_GUEST_USER_INTRODUCTION_SHOWN", false)) {
                    startPersonalInfoScreen(true);
                } else {
                    startPersonalInfoScreen(true);
                }
            }

            if (rs != null) {
                rs.close();
                rs = null;
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {

            // Closes only while the database is still open; exceptions above are printed and not
            // passed on.
            if (sqliteDatabase != null && sqliteDatabase.isOpen()) {
                DatabaseManager.getInstance().closeDatabase();
            }

        }
    }

    /**
     * Dialog offering to replace the stored account. For a non-guest row No just closes. For a
     * guest row No keeps and reactivates the guest: PIN dialog first when SafeLogin has a PIN,
     * otherwise device cleanup and UpdateUserTask. Yes deletes: PIN dialog for a guest with
     * SafeLogin and a PIN, otherwise device cleanup and DeletionTask with 2; afterwards IS_GUEST
     * becomes true.
     */
    private void loginAsGuest(final int isGuestUser, final int SafeLogin, final String safeLoginPin, final String userLanguage) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(com.obbetia.connect.healthmanager.core.R.string.Alert_Header);
        if (isGuestUser == 0) {
            builder.setMessage(com.obbetia.connect.healthmanager.core.R.string.Registration_AnotherUserAlreadyExists).setNegativeButton(com.obbetia.connect.healthmanager.core.R.string.btn_No, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                }
            });
        } else {
            builder.setMessage(com.obbetia.connect.healthmanager.core.R.string.Registration_GuestUserAlreadyExists).setNegativeButton(com.obbetia.connect.healthmanager.core.R.string.btn_No, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {

                    if (isGuestUser == 1 && SafeLogin == 1 && null != safeLoginPin && safeLoginPin.length() > 0) {

                        if(null != userLanguage  && userLanguage.length() > 0){
                            Utilities.setLocale(userLanguage, WelcomeScreenNew.this);
                        }
                        // isCreateNewAccount true with flag 1 makes a correct PIN run
                        // UpdateUserTask, which reactivates the stored guest.
                        showCodeLockAlertDialog(true, 1);

                    } else {
                        showAlertForSAS80Removal(1,true);
                        new UpdateUserTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
                    }
                }
            });
        }
        // Not cancelable, so the user has to choose Yes or No.
        builder.setCancelable(false)
                .setPositiveButton(com.obbetia.connect.healthmanager.core.R.string.btn_Yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        if (isGuestUser == 1 && SafeLogin == 1) {

                            if (null != safeLoginPin && safeLoginPin.length() > 0) {
                                // isCreateNewAccount false with flag 1 makes a correct PIN run
                                // DeleteExistingUserTask with 1, which then opens the data privacy
                                // screen.
                                showCodeLockAlertDialog(false, 1);
                            } else {
                                showAlertForSAS80Removal(1,true);
                                new DeletionTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 2);
                            }
                        } else {
                            showAlertForSAS80Removal(1,true);
                            new DeletionTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 2);
                        }
                        Constants.IS_GUEST= true;

                    }
                });
        AlertDialog alert11 = builder.create();
        alert11.show();
    }

    /**
     * Shows PinDialog and checks the entered PIN against SafeLoginPIN of Constants.USER_ID. On a
     * match the dialog closes and the pair (flag, isCreateNewAccount) picks the next step:
     * (1,true) UpdateUserTask, (1,false) DeleteExistingUserTask with 1, (2,true) DeletionTask with
     * 2, (3,true) DeleteExistingUserTask with 3, (3,false) startLogInScreenNew; (2,false) does
     * nothing. A wrong PIN shows a toast and keeps the dialog open.
     */
    private void showCodeLockAlertDialog(final boolean isCreateNewAccount, final int flag) {
        PinDialog pinDialog = new PinDialog(this, new PinDialog.PinDialogListener() {

            @Override
            public void onOk(Dialog dialog, String newPin) {

                SQLiteDatabase sqliteDatabase = DatabaseManager.getInstance().openDatabase();

                try {
                    String qry = "Select SafeLoginPIN  from   User where UserId="
                            + Constants.USER_ID;
                    Cursor rs = sqliteDatabase.rawQuery(qry, null);

                    if (rs.getCount() > 0) {
                        rs.moveToFirst();
                        String pin = rs.getString(rs.getColumnIndex("SafeLoginPIN"));

                        // An empty or missing stored PIN leaves the dialog open without any
                        // message.
                        if (null != pin && pin.length() > 0) {

                            if (pin.equals(newPin)) {

                                dialog.dismiss();
                                if (flag == 1) {
                                    if (isCreateNewAccount) {
                                        new UpdateUserTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,new Void[0]);
                                    } else {
                                        new DeleteExistingUserTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, flag);
                                    }
                                } else if (flag == 2) {
                                    if (isCreateNewAccount) {
                                        new DeletionTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, flag);
                                    }
                                } else if (flag == 3) {
                                    if (isCreateNewAccount) {
                                        new DeleteExistingUserTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, flag);
                                    } else {
                                        startLogInScreenNew();
                                    }
                                }

                            } else {
                                Toast.makeText(WelcomeScreenNew.this, getString(com.obbetia.connect.healthmanager.core.R.string.SecurityPIN_Lbl_InvalidPIN), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }

                    if (rs != null) {
                        rs.close();
                        rs = null;
                    }

                } catch (Exception ex) {
                    ex.printStackTrace();
                } finally {

                    if (sqliteDatabase != null && sqliteDatabase.isOpen()) {
                        DatabaseManager.getInstance().closeDatabase();
                    }
                }

            }

            @Override
            public void onCancel(Dialog dialog) {
                // Cancel restores the default locale when one was recorded, undoing a locale
                // applied before the dialog opened.
                if (null != defaultLocale && defaultLocale.length() > 0) {

                    Utilities.setLocale(defaultLocale,
                            WelcomeScreenNew.this);
                }
                dialog.dismiss();
            }
        }, true, true);
        pinDialog.show();
    }

    /**
     * Clears the cloud-registration flag on every back press. After a finished registration the
     * task closes; otherwise the database instance is closed unless this screen was opened from
     * TabbedActivity, and super.onBackPressed runs only when no fromActivity extra was given.
     */
    @Override
    public void onBackPressed() {
        Constants.isCloudUserWantsToRegister = false;
        if (Constants.IS_REGISTRATION_PROCESS_DONE) {
            finishAffinity();
        } else {
            if (null != mIntent && null != mIntent.getStringExtra("fromActivity")) {
                if (!mIntent.getStringExtra("fromActivity").equalsIgnoreCase(TabbedActivity.class.getSimpleName())) {
                    DatabaseManager.getInstance().closeDatabaseInstance(true);
                }
            } else {
                DatabaseManager.getInstance().closeDatabaseInstance(true);
                super.onBackPressed();
            }
            ApplicationMgmt.closeWelcomeScreenNew();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Cloud path re-applies Constants.LANGUAGE when the intent had From=1. Otherwise the
        // default locale, e.g. "de_DE" rewritten as "de-DE", is compared with the system locale
        // from getDefaultLocale.
        if (Constants.IS_CLOUD) {
            if (mIntent.getIntExtra("From", 0) == 1) {
                Utilities.setLocale(Constants.LANGUAGE, this);
            }
        } else {
            changeDeviceLocale(Locale.getDefault().toString().replace("_", "-"), getDefaultLocale());
        }
        // After onStop the fields are emptied and unfocused and both newsletters unchecked;
        // unchecking also fires the checked-change listeners, which reset both newsletter
        // constants to 0.
        if (isNeedToClearForm  ){
            etEmail.setText("");
            etPassword.setText("");
            etConfirmPassword.setText("");
            ed_emailaddRepeat.setText("");
            etEmail.clearFocus();
            etPassword.clearFocus();
            etConfirmPassword.clearFocus();
            ed_emailaddRepeat.clearFocus();
            informationNewsLetter.setChecked(false);
            personalizedNewsLetter.setChecked(false);
        }
    }

    /**
     * Stores the default device-class visibility list for Constants.USER_ID, which must already
     * hold the id of the user being set up. The JSON has seven entries, index 0 to 6, all visible,
     * with an entry like {"name":"BloodPressure","showDevice":true,"index":0}.
     */
    public void insetDeviceClassDefault() {

        Log.d("LOGInsert", "InsertDeviceDetails");

        ArrayList<DeviceClass> deviceClasses = new ArrayList<>();
        DeviceClass deviceClass = new DeviceClass("BloodPressure", true, 0);
        deviceClasses.add(deviceClass);
        deviceClass = new DeviceClass("PulseOximeter", true, 1);
        deviceClasses.add(deviceClass);
        deviceClass = new DeviceClass("Temperature", true, 2);
        deviceClasses.add(deviceClass);
        deviceClass = new DeviceClass("Scale", true, 3);
        deviceClasses.add(deviceClass);
        deviceClass = new DeviceClass("Activity", true, 4);
        deviceClasses.add(deviceClass);
        deviceClass = new DeviceClass("Water", true, 5);
        deviceClasses.add(deviceClass);
        deviceClass = new DeviceClass("Sleep", true, 6);
        deviceClasses.add(deviceClass);


        Log.d("DeviceClassListValue", "" + deviceClasses.toString());

        Gson gson = new Gson();

        String listString = gson.toJson(
                deviceClasses);
        Log.d("DeviceClassListValue", "" + listString);
        commonDataHelper.insertDeviceClassConfigration(Constants.USER_ID, listString);

    }

    /**
     * Reactivates the chosen local user: loads its data into Constants and marks it last active
     * off the main thread, then on the main thread stores device-class defaults, opens
     * TabbedActivity and finishes this screen.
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
            // Device-class defaults go to Constants.USER_ID, which checkGuestUser set before this
            // task started.
            insetDeviceClassDefault();
            SharedPreferences mPrefs = getSharedPreferences("pref", Context.MODE_PRIVATE);
            mPrefs.getBoolean("IS_APP_UPGRADE", false);
            Intent intent = new Intent(WelcomeScreenNew.this, TabbedActivity.class);
            startActivity(intent);
            finish();
        }
    }

    /**
     * Returns language and country of the system configuration rather than the app's resources,
     * e.g. "de-DE"; an empty country gives "de-", and any exception gives "".
     */
    private String getDefaultLocale() {
        String defaultLang = "";
        try {
            Locale config = Resources.getSystem().getConfiguration().locale;
            defaultLang = config.getLanguage() + "-" + config.getCountry();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return defaultLang;
    }

    /**
     * When the two tags differ, ignoring case, it makes sure commonDataHelper exists and reloads
     * the guest button label from resources so the label follows the current locale.
     */
    private void changeDeviceLocale(String deviceLocale, String appLocale) {

        if (!appLocale.equalsIgnoreCase(deviceLocale)) {

            if (null == commonDataHelper) {

                commonDataHelper = new CommonDataHelper(WelcomeScreenNew.this);
            }
            if (null != btn_guest_user) {

                btn_guest_user.setText(getString(com.obbetia.connect.healthmanager.core.R.string.Welcome_Btn_GuestUser));

            }
        }

    }
	

	
	//Get User From Database
		private void setDetails() 
		{
			// Loads the row of Constants.USER_ID and its glucose, activity, weight, water and
			// picture rows into Constants, each from the first matching row. A missing row leaves
			// those Constants unchanged. An exception stops loading at that point; finally closes
			// the database.
			SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
			try
			{
				Cursor c = db.rawQuery("Select * from User where UserId="+Constants.USER_ID,null);
				if(c!=null && c.getCount()>0)
				{
					c.moveToFirst();
					
					long DOB = c.getLong(c.getColumnIndex("DOB"));
					Calendar cal = Calendar.getInstance();
					
					// DOB is stored in milliseconds; the time of day is zeroed in the local zone
					// and formatted with milliseconds, e.g. 2000-05-17T00:00:00.000.
					cal.setTime(new java.sql.Date(DOB));
					cal.set(Calendar.HOUR_OF_DAY, 0);
					cal.set(Calendar.MINUTE,0);
					cal.set(Calendar.SECOND, 0);
					cal.set(Calendar.MILLISECOND,0);
					
					java.sql.Date df = new java.sql.Date(cal.getTimeInMillis());
					
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS",Locale.getDefault());
					Constants.DOB = sdf.format(df);
					
					Constants.FIRST_NAME = c.getString(c.getColumnIndex("FirstName"));
					Constants.LAST_NAME = c.getString(c.getColumnIndex("LastName"));
					
					Constants.Gender = c.getInt(c.getColumnIndex("Gender"));
					Constants.HeightCM = c.getInt(c.getColumnIndex("HeightCM"));
					Constants.HeightFeet = c.getInt(c.getColumnIndex("HeightFeet"));
					Constants.HeightInch = c.getInt(c.getColumnIndex("HeightInch"));
					
					Constants.isPersonalisedNewsletter = c.getInt(c.getColumnIndex("PersonalisedNewsletter"));
					Constants.isInformationNewsLetter =  c.getInt(c.getColumnIndex("InformationNewsLetter"));
					Constants.EMAIL_ID = c.getString(c.getColumnIndex("EmailId"));
					Constants.PASSWORD = c.getString(c.getColumnIndex("Password"));
					Constants.APP_DEVICE_ID = c.getString(c.getColumnIndex("DeviceId"));
				}
				c.close();
				
				c = db.rawQuery("Select * from GlucoseSettings where UserId="+Constants.USER_ID,null);
				if(c!=null && c.getCount()>0)
				{
					c.moveToFirst();
					
					// Slashes in the stored unit become underscores, e.g. "a/b" becomes "a_b".
					Constants.DisplayUnit = c.getString(c.getColumnIndex("DisplayUnit")).replaceAll("/", "_");
					Constants.TargetStartValue_mmol = c.getInt(c.getColumnIndex("TargetStartValue_mmol"));
					Constants.TargetStartValue_mgdl = c.getInt(c.getColumnIndex("TargetStartValue_mgdl"));
					Constants.TargetEndValue_mmol = c.getInt(c.getColumnIndex("TargetEndValue_mmol"));
					Constants.TargetEndValue_mgdl = c.getInt(c.getColumnIndex("TargetEndValue_mgdl"));
				}
				c.close();
				
				
				c = db.rawQuery("Select * from ASSettings where UserId="+Constants.USER_ID,null);
				if(c!=null && c.getCount()>0)
				{
					c.moveToFirst();
					
					Constants.GoalSteps = c.getInt(c.getColumnIndex("GoalSteps"));
					Constants.StrideWalkFt = c.getInt(c.getColumnIndex("StrideWalkFt"));
					Constants.StrideWalkCm = c.getInt(c.getColumnIndex("StrideWalkCm"));
					Constants.StrideWalkInch = c.getInt(c.getColumnIndex("StrideWalkInch"));
					
					Constants.StrideRunCm = c.getInt(c.getColumnIndex("StrideRunCm"));
					Constants.StrideRunFt = c.getInt(c.getColumnIndex("StrideRunFt"));
					Constants.StrideRunInch = c.getInt(c.getColumnIndex("StrideRunInch"));
					
					// Activity settings fill both the loose Constants fields and the shared
					// currentUserActivitySensorSettings object; its goal is also set from
					// GoalSteps.
					Constants.currentUserActivitySensorSettings.setUserId(Constants.USER_ID);
					Constants.currentUserActivitySensorSettings.setGoalSteps(c.getInt(c.getColumnIndex("GoalSteps")));
					Constants.currentUserActivitySensorSettings.setWeightKg(c.getInt(c.getColumnIndex("WeightKg")));
					Constants.currentUserActivitySensorSettings.setWeightPound(c.getInt(c.getColumnIndex("WeightPound")));
					Constants.currentUserActivitySensorSettings.setStrideWalkCM(c.getInt(c.getColumnIndex("StrideWalkCm")));
					Constants.currentUserActivitySensorSettings.setStrideWalkFt(c.getInt(c.getColumnIndex("StrideWalkFt")));
					Constants.currentUserActivitySensorSettings.setStrideWalkInch(c.getInt(c.getColumnIndex("StrideWalkInch")));
					Constants.currentUserActivitySensorSettings.setStrideRunCM(c.getInt(c.getColumnIndex("StrideRunCm")));
					Constants.currentUserActivitySensorSettings.setStrideRunFt(c.getInt(c.getColumnIndex("StrideRunFt")));
					Constants.currentUserActivitySensorSettings.setStrideRunInch(c.getInt(c.getColumnIndex("StrideRunInch")));
					Constants.currentUserActivitySensorSettings.setCreatedDate(c.getString(c.getColumnIndex("CreatedDate")));
					Constants.currentUserActivitySensorSettings.setUpdatedDate(c.getString(c.getColumnIndex("UpdatedDate")));
					Constants.currentUserActivitySensorSettings.setRevision(c.getInt(c.getColumnIndex("Revision")));
					Constants.currentUserActivitySensorSettings.setDeletedDate(c.getString(c.getColumnIndex("DeletedDate")));
					Constants.currentUserActivitySensorSettings.setIsDeleted(c.getInt(c.getColumnIndex("IsDeleted"))>0?true:false);
					Constants.currentUserActivitySensorSettings.setGlobalTime(c.getString(c.getColumnIndex("GlobalTime")));
					Constants.currentUserActivitySensorSettings.setIsNewRecord(c.getInt(c.getColumnIndex("IsNewRecord"))>0?true:false);
					Constants.currentUserActivitySensorSettings.setSource(c.getString(c.getColumnIndex("Source")));
					Constants.currentUserActivitySensorSettings.setUpdatedSource(c.getString(c.getColumnIndex("UpdatedSource")));
					Constants.currentUserActivitySensorSettings.setGoalUnit(c.getInt(c.getColumnIndex("GoalUnit")));
					Constants.currentUserActivitySensorSettings.setGoalSleep(c.getInt(c.getColumnIndex("GoalSleep")));
					Constants.currentUserActivitySensorSettings.setAlarmStatus(c.getInt(c.getColumnIndex("AlarmStatus"))>0?true:false);
					Constants.currentUserActivitySensorSettings.setAlarmHour(c.getInt(c.getColumnIndex("AlarmHour")));
					Constants.currentUserActivitySensorSettings.setAlarmMinute(c.getInt(c.getColumnIndex("AlarmMinute")));
					
					// A null or empty MACAddress becomes "" so later isEmpty checks treat it as no
					// paired device.
					if(c.getString(c.getColumnIndex("MACAddress"))!=null && c.getString(c.getColumnIndex("MACAddress")).length()>0)
						Constants.currentUserActivitySensorSettings.setMacAddress(c.getString(c.getColumnIndex("MACAddress")));
					else
						Constants.currentUserActivitySensorSettings.setMacAddress("");
					
					Constants.currentUserActivitySensorSettings.setOver100PctGoal(c.getInt(c.getColumnIndex("Over100PctGoal"))>0?true:false);
					Constants.currentUserActivitySensorSettings.setCalorieBurnedPerStep(c.getInt(c.getColumnIndex("CalorieBurnedPerStep")));
					Constants.currentUserActivitySensorSettings.setBMR(c.getInt(c.getColumnIndex("BMR")));
					Constants.currentUserActivitySensorSettings.setCalorieGoal(c.getInt(c.getColumnIndex("CalorieGoal")));
					Constants.currentUserActivitySensorSettings.setGoal(c.getInt(c.getColumnIndex("GoalSteps")));
				}
				
				if(c!=null)
				c.close();
				
				c = db.rawQuery("Select * from WeightSettings where UserId="+Constants.USER_ID,null);
				
				if(c!=null && c.getCount()>0)
				{
					c.moveToFirst();
					
					Constants.TargetWeightKG = c.getFloat(c.getColumnIndex("TargetWeightKg"));
					Constants.TargetWeightLB = c.getFloat(c.getColumnIndex("TargetWeightLb"));
					
					Constants.currentUserWeightSettings.setUserId(Constants.USER_ID);
					Constants.currentUserWeightSettings.setTargetWeightKG(c.getFloat(c.getColumnIndex("TargetWeightKg")));
					Constants.currentUserWeightSettings.setTargetWeightLB(c.getFloat(c.getColumnIndex("TargetWeightLb")));
					Constants.currentUserWeightSettings.setCreatedDate(c.getString(c.getColumnIndex("CreatedDate")));
					Constants.currentUserWeightSettings.setUpdatedDate(c.getString(c.getColumnIndex("UpdatedDate")));
					Constants.currentUserWeightSettings.setRevision(c.getInt(c.getColumnIndex("Revision")));
					Constants.currentUserWeightSettings.setDeletedDate(c.getString(c.getColumnIndex("DeletedDate")));
					Constants.currentUserWeightSettings.setIsDeleted(c.getInt(c.getColumnIndex("IsDeleted"))>0?true:false);
					Constants.currentUserWeightSettings.setGlobalTime(c.getString(c.getColumnIndex("GlobalTime")));
					Constants.currentUserWeightSettings.setIsNewRecord(c.getInt(c.getColumnIndex("IsNewRecord"))>0?true:false);
					Constants.currentUserWeightSettings.setSource(c.getString(c.getColumnIndex("Source")));
					Constants.currentUserWeightSettings.setUpdatedSource(c.getString(c.getColumnIndex("UpdatedSource")));
				}
				if(c!=null)
				c.close();
				
				
				c = db.rawQuery("Select * from WaterSettings where UserId="+Constants.USER_ID,null);
				
				if(c!=null && c.getCount()>0)
				{
					c.moveToFirst();
					
					Constants.TargetWater = c.getFloat(c.getColumnIndex("TargetWater"));
					
					Constants.currentUserWaterSettings.setUserId(Constants.USER_ID);
					// Settings id and unit come from Constants, not from this row.
					Constants.currentUserWaterSettings.setWaterSettingsID(Constants.WaterSettingsID);
					Constants.currentUserWaterSettings.setWaterUnit(Constants.WaterUnit);
					Constants.currentUserWaterSettings.setTargetWater(c.getInt(c.getColumnIndex("TargetWater")));
					Constants.currentUserWaterSettings.setCreatedDate(c.getString(c.getColumnIndex("CreatedDate")));
					Constants.currentUserWaterSettings.setUpdatedDate(c.getString(c.getColumnIndex("UpdatedDate")));
					Constants.currentUserWaterSettings.setRevision(c.getInt(c.getColumnIndex("Revision")));
					Constants.currentUserWaterSettings.setDeletedDate(c.getString(c.getColumnIndex("DeletedDate")));
					Constants.currentUserWaterSettings.setIsDeleted(c.getInt(c.getColumnIndex("IsDeleted"))>0?true:false);
					Constants.currentUserWaterSettings.setGlobalTime(c.getString(c.getColumnIndex("GlobalTime")));
					Constants.currentUserWaterSettings.setIsNewRecord(c.getInt(c.getColumnIndex("IsNewRecord"))>0?true:false);
					Constants.currentUserWaterSettings.setSource(c.getString(c.getColumnIndex("Source")));
					Constants.currentUserWaterSettings.setUpdatedSource(c.getString(c.getColumnIndex("UpdatedSource")));
				}
				if(c!=null)
				c.close();
				
				c = db.rawQuery("Select * from UserProfilePicture where UserId="+Constants.USER_ID,null);
				
				if(c!=null && c.getCount()>0)
				{
					c.moveToFirst();
					
					Constants.ImageBlob = (c.getBlob(c.getColumnIndex("ImageBlob")));
					Constants.ImageData = c.getString(c.getColumnIndex("ImageData"));
					
					Constants.currentUserProfilePicture.setUserId(Constants.USER_ID);
					Constants.currentUserProfilePicture.setImageBlob(c.getBlob(c.getColumnIndex("ImageBlob")));
					Constants.currentUserProfilePicture.setImageData(c.getString(c.getColumnIndex("ImageData")));
					Constants.currentUserProfilePicture.setDeleted(c.getInt(c.getColumnIndex("IsDeleted"))>0?true:false);
					Constants.currentUserProfilePicture.setDeletedDate(c.getString(c.getColumnIndex("DeletedDate")));
					Constants.currentUserProfilePicture.setCreatedDate(c.getString(c.getColumnIndex("CreatedDate")));
					Constants.currentUserProfilePicture.setUpdatedDate(c.getString(c.getColumnIndex("UpdatedDate")));
					Constants.currentUserProfilePicture.setGlobalTime(c.getString(c.getColumnIndex("GlobalTime")));
					Constants.currentUserProfilePicture.setSource(c.getString(c.getColumnIndex("Source")));
					Constants.currentUserProfilePicture.setUpdatedSource(c.getString(c.getColumnIndex("UpdatedSource")));
				}
				if(c!=null)
				c.close();
				
			}catch(Exception e)
			{
				e.printStackTrace();
			}
			finally
			{
				// db is nulled and DatabaseManager closes the connection it handed out above.
				if(db!=null && db.isOpen())
				{
					db=null;
					(DatabaseManager.getInstance()).closeDatabase();
				}
			}
		}
		
		
		/**
		 * Marks Constants.USER_ID as the last active user and sets IsLastActive 0 on every other
		 * row, so at most one row remains active.
		 */
		private void updateUser() 
		{
			SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
			
			try
			{
				Cursor c = db.rawQuery("Select * from User where UserId="+Constants.USER_ID,null);
				if(c!=null && c.getCount()>0)
				{
					if(c.moveToFirst())
					{
						
						ContentValues values = new ContentValues();
						
						values.put("IsLastActive", true);
						
						db.update("User", values, "UserId="+Constants.USER_ID, null);
						
						Log.i("User IsLast Active", "true");
					}
				}
				
				// Runs even when the user row was missing, in which case no row is left active.
				db.execSQL("Update User set IsLastActive=0 where UserId <>"+Constants.USER_ID);
				if(c!=null)
				c.close();
			}catch(Exception e)
			{
				e.printStackTrace();
			}
			finally
			{
				if(db!=null && db.isOpen())
				{
					db=null;
					(DatabaseManager.getInstance()).closeDatabase();
				}
			}
		}
	
	//Check User Exists or Not In DB
	
	private void checkUser() 
	{
		// Reads the first User row of any kind. If there is one, its id becomes Constants.USER_ID
		// and a dialog asks whether to replace it: Yes uses the PIN dialog with flag 2 for a guest
		// with SafeLogin and a PIN, otherwise clears device data and runs DeletionTask with 1; No
		// closes. An empty table opens the data privacy screen.
		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
		
		try
		{
			Cursor cursor = db.query("User", null, null, null, null, null, null);
			System.out.println("User : "+cursor);
			if(cursor!=null && cursor.getCount()>0 && cursor.moveToFirst())
			{
					Constants.USER_ID = cursor.getInt(cursor.getColumnIndex("UserId"));
					// Captured as finals because the dialog callbacks run after the cursor has
					// been closed below.
					final int isSafeLogin = cursor.getInt(cursor.getColumnIndex("SafeLogin"));
					final String safeLoginPIN = cursor.getString(cursor.getColumnIndex("SafeLoginPIN"));
					final int isGuestUser = cursor.getInt(cursor.getColumnIndex("IsGuestUser"));
					
					String msg = (isGuestUser==1)  ?getString(com.obbetia.connect.healthmanager.core.R.string.Registration_GuestUserAlreadyExists)
							:getString(com.obbetia.connect.healthmanager.core.R.string.Registration_AnotherUserAlreadyExists);
					
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setTitle(com.obbetia.connect.healthmanager.core.R.string.Alert_Header);
					builder.setMessage(msg);
					builder.setCancelable(false)
					.setPositiveButton(com.obbetia.connect.healthmanager.core.R.string.btn_Yes, new DialogInterface.OnClickListener() 
					{
				           public void onClick(DialogInterface dialog, int id) 
				           {
				        	   	
				        	   dialog.cancel();
				        	   if(isGuestUser==1 && isSafeLogin==1 && safeLoginPIN !=null && safeLoginPIN.length()>0) {
				        		   showCodeLockAlertDialog(true,2);
								}else {
									showAlertForSAS80Removal(2, true);

									DeletionTask	task = new DeletionTask();
									task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 1);
								}

				           }
				       })
				.setNegativeButton(com.obbetia.connect.healthmanager.core.R.string.btn_No, new DialogInterface.OnClickListener() 
				{
			           public void onClick(DialogInterface dialog, int id) 
			           {
			        	   dialog.cancel();
			           }
				});
				
				AlertDialog dialog = builder.create();
				dialog.show();
			}
			else
			{
				startPersonalInfoScreen(true);
			}
			
			if(cursor!=null)
			cursor.close();
		}catch(Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			if(db!=null && db.isOpen())
			{
				db=null;
				(DatabaseManager.getInstance()).closeDatabase();
			}
		}
	}
	
	/**
	 * True only when an active network exists and reports connected; it does not test whether the
	 * server answers.
	 */
	private boolean haveInternet() 
	{
	    NetworkInfo info = ((ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
	    if (info == null || !info.isConnected()) {
	        return false;
	    }
	    return true;
	}
	
	/**
	 * Shows a titled alert with one OK button; the created dialog is kept in alertDialog so the
	 * button can dismiss it.
	 */
	private void showError(String msg) 
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(com.obbetia.connect.healthmanager.core.R.string.Alert_Header);
		builder.setMessage(msg);
		builder.setNeutralButton("OK", new DialogInterface.OnClickListener() 
		{
			
			@Override
			public void onClick(DialogInterface dialog, int which) 
			{
				alertDialog.dismiss();
			}
		});
		
		alertDialog = builder.create();
		alertDialog.show();
	}

	/**
	 * Clears IS_GUEST, opens EmailInfoScreenNew and finishes this screen.
	 */
	private void startEmailInfoScreenNew() 
	{
		Constants.IS_GUEST = false;
		startActivity(new Intent(this,EmailInfoScreenNew.class));
		finish();
	}

    /**
     * Start {@link PersonalInfoScreen}, or the data privacy screen
     *
     * @param isPrivacyScreen decide privacy data screen should be launched or not
     */
    private void startPersonalInfoScreen(boolean isPrivacyScreen) {
        Intent intent;
        // The privacy path carries isGuest and From so that screen knows its caller; this screen
        // finishes only on that path.
        if (isPrivacyScreen) {
            intent = new Intent(this, DataPrivacyActivity.class);
            intent.putExtra("isGuest", Constants.IS_GUEST);
            intent.putExtra("From", WelcomeScreenNew.class.getSimpleName());
        } else {
            intent = new Intent(this, PersonalInfoScreen.class);
        }
        getSharedPreferences("LogInUserDetails", Context.MODE_PRIVATE);
        intent.putExtra("EmailID", userEmail);

        // Newsletter constants are recomputed from the checkboxes here rather than taken from
        // earlier listener values, then sent as extras.
        if (welcome1personalizedNewsLetter.isChecked())
            Constants.isPersonalisedNewsletter = 1;
        else
            Constants.isPersonalisedNewsletter = 0;

        if (welcomeInformationNewsletter.isChecked())
            Constants.isInformationNewsLetter = 1;
        else
            Constants.isInformationNewsLetter = 0;

        intent.putExtra("PersonalisedNewsletter", Constants.isPersonalisedNewsletter);
        intent.putExtra("InformationNewsLetter", Constants.isInformationNewsLetter);
        intent.putExtra("Password", userPassword);
        intent.putExtra("FirstName", Constants.FIRST_NAME);
        intent.putExtra("LastName", Constants.LAST_NAME);
        intent.putExtra("FromReg", 1);
        startActivity(intent);
        if (isPrivacyScreen)
            finish();
    }

    /**
     * Starts a new instance of this same screen with IS_GUEST cleared and finishes the current
     * one.
     */
    private void startLogInScreenNew() {
        Constants.IS_GUEST = false;
        Intent intent = new Intent(this,
                WelcomeScreenNew.class);
        startActivity(intent);
        this.finish();
    }

    /**
     * Every finish, including those triggered by the tasks, also sets Constants.IS_NEW_TASK.
     */
    @Override
    public void finish() {
        super.finish();
        Constants.IS_NEW_TASK = true;
    }

    /**
     * Dismiss the progress dialog when it is being displayed
     */
    private void dismissProgressDialog() {
        // Only dismisses a dialog that is attached or visible, so calling this when nothing was
        // shown does nothing.
        if (progressDialog != null
                && (progressDialog.isAdded() || progressDialog.isVisible())) {
            progressDialog.dismiss();
        }
    }

    /**
     * Validate entered email address
     */
    private boolean validateEmail() {
        boolean result = false;

        Matcher matcher = Pattern.compile("^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*(\\.[A-Za-z]{2,})$").matcher(userEmail);
        if (matcher.matches()) {
            result = matcher.matches();
        }
        return result;
    }

    /**
     * Set current User details
     *
     * @param user
     * @throws ParseException
     */
    private void setUserDetails(UserDetails user) throws ParseException {
        // Copies a server UserDetails into Constants. DOB must match yyyy-MM-dd'T'HH:mm:ss or a
        // ParseException is thrown; the time is zeroed and milliseconds added, e.g.
        // "1990-04-12T08:30:00" becomes "1990-04-12T00:00:00.000". The plain password is cleared
        // and only the encrypted one is kept.
        Constants.USER_ID = user.getUserId();
        Constants.APP_DEVICE_ID = user.getDeviceId();
        Constants.FIRST_NAME = user.getFirstName();
        Constants.LAST_NAME = user.getLastName();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
        java.util.Date date = sdf.parse(user.getDOB());
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        java.util.Date dateWithoutTime = new java.util.Date(cal.getTimeInMillis());
        Constants.DOB = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.getDefault()).format(dateWithoutTime);
        Constants.Gender = user.getGender();
        Constants.HeightCM = user.getHeightCm();
        Constants.HeightFeet = user.getHeightFeet();
        Constants.HeightInch = user.getHeightInch();
        Constants.EMAIL_ID = user.getEmail();
        Constants.isPersonalisedNewsletter = user.getPersonalisedNewsletter();
        Constants.isInformationNewsLetter = user.getInformationNewsLetter();
        Constants.PASSWORD = "";
        Constants.encryptedPassword = user.getPassword();
        Constants.FINAL_IDENTIFIER = user.getFinalIdentifier();
        Constants.Gender = user.getGender();
    }

    /**
     * Copies the given server settings onto the shared Constants object, but only when the user
     * already has an ASSettings row; that shared object is returned either way. The user id is set
     * to the local id and the database is closed in finally.
     */
    private ActivitySensorSettings getCurrentActivitySensorSettings(ActivitySensorSettings activitySensorSettings) {

        String s = "Select * From " + "ASSettings"
                + " where " + "UserId" + "=" + Constants.USER_ID;
        Cursor c = DatabaseManager.getInstance().openDatabase().rawQuery(s, null);
        try {
            if (c.getCount() != 0) {
                if (c.moveToFirst()) {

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
            c.close();
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(TAG, "getCurrentActivitySensorSettings : " + e);
        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }
        return Constants.currentUserActivitySensorSettings;
    }

    /**
     * Same rule for weight settings: copied only when a WeightSettings row exists, shared object
     * returned regardless.
     */
    private WeightSettings getCurrentWeightSettings(WeightSettings weightSettings) {
        String s = "Select * From " + "WeightSettings"
                + " where " + "UserId" + "=" + Constants.USER_ID;
        Cursor c = DatabaseManager.getInstance().openDatabase().rawQuery(s, null);
        try {
            if (c.getCount() != 0) {
                if (c.moveToFirst()) {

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
            c.close();
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(TAG, "getCurrentWeightSettings : " + e);
        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }
        return Constants.currentUserWeightSettings;
    }


    /**
     * Same rule for water settings; WaterSettingsID comes from Constants rather than from the
     * argument.
     */
    private WaterSettings getCurrentWaterSettings(WaterSettings waterSettings) {
        String s = "Select * From " + "WaterSettings"
                + " where " + "UserId" + "=" + Constants.USER_ID;
        Cursor c = DatabaseManager.getInstance().openDatabase().rawQuery(s, null);
        try {
            if (c.getCount() != 0) {
                if (c.moveToFirst()) {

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
            c.close();
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(TAG, "getCurrentWaterSettings : " + e);
        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }
        return Constants.currentUserWaterSettings;
    }

    /**
     * Same rule for the profile picture; blob and data string are taken from the argument.
     */
    private UserProfilePicture getCurrentUserProfilePictureData(UserProfilePicture userProfilePicture) {
        String s = "Select * From " + "UserProfilePicture"
                + " where " + "UserId" + "=" + Constants.USER_ID;
        Cursor c = DatabaseManager.getInstance().openDatabase().rawQuery(s, null);
        try {
            if (c.getCount() != 0) {
                if (c.moveToFirst()) {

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
            c.close();
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(TAG, "getCurrentUserProfilePictureData : " + e);
        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }
        return Constants.currentUserProfilePicture;
    }

    /**
     * Get updated user details content values
     *
     * @throws android.net.ParseException
     */
    private ContentValues getUpdateduserCV() throws android.net.ParseException {
        // Builds the User-row update that turns the guest into the registered user. IS_GUEST is
        // cleared before IsGuestUser is written, so the row is stored as non-guest. Email and salt
        // go to the LogInUserDetails secure store even when no row exists, in which case the
        // returned values are empty.
        String strSQL = "Select * From " + "User" + " where "
                + "UserId" + "=" + Constants.USER_ID;
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        Cursor cursor = db.rawQuery(strSQL, null);
        ContentValues cv = new ContentValues();

        Constants.IS_GUEST = false;
        Constants.FIRST_NAME = newUserDetails.getFirstName();
        Constants.LAST_NAME = newUserDetails.getLastName();
        Constants.FINAL_IDENTIFIER = newUserDetails.getFinalIdentifier();
        Constants.encryptedPassword = newUserDetails.getEncryptedPassword();
        // store the email address and salt in the secure preferences
        HFYSecurePreferences preferences = new HFYSecurePreferences(WelcomeScreenNew.this, "LogInUserDetails"
                , "SECURE_PREFERENCES_PASSWORD", true);
        preferences.putString("E-Mail", newUserDetails.getEmail());
        preferences.putString("Salt", newUserDetails.getSalt());
        if (cursor.getCount() != 0) {
            if (cursor.moveToFirst()) {
                cv.put("UserId", Constants.USER_ID);

                cv.put("FirstName", newUserDetails.getFirstName());
                cv.put("LastName", newUserDetails.getLastName());
                cv.put("Gender", newUserDetails.getGender());
                cv.put("HeightCM", newUserDetails.getHeightCm());
                cv.put("HeightFeet", newUserDetails.getHeightFeet());
                cv.put("HeightInch", newUserDetails.getHeightInch());
                cv.put("InformationNewsLetter",
                        newUserDetails.getInformationNewsLetter());
                cv.put("PersonalisedNewsletter",
                        newUserDetails.getPersonalisedNewsletter());
                cv.put("EMailId", newUserDetails.getEmail());
                cv.put("Password", newUserDetails.getEncryptedPassword());
                // Reads the IS_GUEST flag cleared above, so this always writes false.
                cv.put("IsGuestUser", Constants.IS_GUEST);
                cv.put("ShowTutorial", true);

                cv.put("GlobalTime", newUserDetails.getGlobalTime());
                cv.put("FinalIdentifier", newUserDetails.getFinalIdentifier());
                cv.put("DeviceId", Constants.APP_DEVICE_ID);
                cv.put("Source", newUserDetails.getSource());
            }
        }
        cursor.close();
        DatabaseManager.getInstance().closeDatabase();
        return cv;
    }

    /**
     * update deviceclass duration setting table
     *
     * @param id index of the device class duration setting
     */
    private ContentValues getUpdatedDevicesettingsCV(int id) {
        // Builds one DeviceClassDurationSettings update from entry id of the server list; id must
        // lie within that list, and Revision comes from the top level of the reply.
        ContentValues values = new ContentValues();
        values.put("UserId", Constants.USER_ID);
        values.put("DeviceClassId", newUserDetails.getDeviceClassDurationSetting().get(id).getDeviceClassId());
        values.put("Duration", newUserDetails.getDeviceClassDurationSetting().get(id).getDuration());
        values.put("StartTime", newUserDetails.getDeviceClassDurationSetting().get(id).getStartTime());
        values.put("EndTime", newUserDetails.getDeviceClassDurationSetting().get(id).getEndTime());
        values.put("CreatedDate", newUserDetails.getDeviceClassDurationSetting().get(id).getCreatedDate());
        values.put("UpdatedDate", newUserDetails.getDeviceClassDurationSetting().get(id).getUpdatedDate());
        values.put("Revision", newUserDetails.getRevision());
        values.put("DeletedDate", newUserDetails.getDeviceClassDurationSetting().get(id).getDeletedDate());
        values.put("GlobalTime", newUserDetails.getDeviceClassDurationSetting().get(id).getGlobalTime());
        values.put("Source", newUserDetails.getDeviceClassDurationSetting().get(id).getSource());
        return values;
    }

    /**
     * Gets a device id within one token session: reads the user's stored token, requests a token,
     * and if the reply's UserStatus is "Valid" stores a changed token and the sync interval, asks
     * for the device id, sends the expire-token request and returns the id. Any other status or
     * any exception returns "".
     */
    private String getDeviceIdForDevice(String udid, String deviceImageURL,
                                        String deviceGivenName) {
        String strResponse = "";
        try {
            currentAccessToken = securePreferences.getString("AccessToken_" + Constants.USER_ID);
            // true builds the request-token body; the later call with false builds the
            // expire-token body.
            String accessTokenResponse = com.cydezo.util.Utilities.getAccessTokenJsonData(true,
                    currentAccessToken, udid);
            strResponse = GetAccessTokenService.callWebErvice(accessTokenResponse);
            Log.i(TAG, "Get Access Token Response received");

            AccessToken accessToken = new Gson().fromJson(strResponse,
                    AccessToken.class);

            if (accessToken.getUserStatus().equals("Valid")) {
                if (!currentAccessToken.equals(accessToken.getAccessToken())) {
                    securePreferences.putString("AccessToken_" + Constants.USER_ID
                            , accessToken.getAccessToken());
                    currentAccessToken = accessToken.getAccessToken();
                }
                securePreferences.putInt("SyncIntervalTime_" + Constants.USER_ID
                        , accessToken.getSyncIntervalTime());
                String deviceId = GetDeviceIdService.getDeviceIdForDevice(udid,
                        deviceImageURL, deviceGivenName,
                        currentAccessToken);

                String expiredTokenResponse = com.cydezo.util.Utilities
                        .getAccessTokenJsonData(false,
                                currentAccessToken, udid);
                strResponse = ExpireAccessTokenService
                        .callWebErvice(expiredTokenResponse);
                Log.i(TAG, "Expired Access Token Response : " + strResponse);

                return deviceId;
            }
        } catch (Exception e) {
            Log.e(TAG, "getDeviceIdForDevice()", e);
            log.error("getDeviceIdForDevice() - ", e);
        }
        return "";
    }

    /**
     * Get updated Glucose settings CV
     */
    private ContentValues getUpdatedGlucoseSettingsCV() {
        // Builds the GlucoseSettings update from the create-user reply when the user has a row;
        // IsNewRecord is set true. With no row the result is empty.
        String query = "Select * From " + "GlucoseSettings" + " where "
                + "UserId" + "=" + Constants.USER_ID;

        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
        Cursor cursor = database.rawQuery(query, null);
        ContentValues values = new ContentValues();
        if (cursor.getCount() != 0) {
            if (cursor.moveToFirst()) {
                values.put("UserId", Constants.USER_ID);
                values.put("DisplayUnit", newUserDetails.getGlucoseSettings().getDisplayUnit());
                values.put("TargetStartValue_mmol", newUserDetails.getGlucoseSettings().getTargetStartValue_mmol());
                values.put("TargetEndValue_mmol", newUserDetails.getGlucoseSettings().getTargetEndValue_mmol());
                values.put("TargetStartValue_mgdl", newUserDetails.getGlucoseSettings().getTargetStartValue_mgdl());
                values.put("TargetEndValue_mgdl", newUserDetails.getGlucoseSettings().getTargetEndValue_mgdl());
                values.put("Revision", newUserDetails.getGlucoseSettings().getRevision());
                values.put("IsDeleted", newUserDetails.getGlucoseSettings().getIsDeleted());
                values.put("IsNewRecord", true);
                values.put("GlobalTime", newUserDetails.getGlucoseSettings().getGlobalTime());
                values.put("Source", newUserDetails.getGlucoseSettings().getSource());
            }
        }
        cursor.close();
        DatabaseManager.getInstance().closeDatabase();
        return values;
    }

    /**
     * Seeds SyncRecordHistory with one row per synchronized table, 24 in all, each starting at
     * LastsyncHistoryID 0 for Constants.USER_ID.
     */
    private void insert_SyncRecordHistory() {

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

    /**
     * Opens and closes the database for each row, so it can be called after the caller has closed
     * its own handle.
     */
    private void syncHistoryTableName(String tableName) {
        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
        ContentValues values = new ContentValues();
        values.put("TableName", tableName);
        values.put("LastsyncHistoryID", 0);
        values.put("UserId", Constants.USER_ID);
        database.insert("SyncRecordHistory", null, values);
        DatabaseManager.getInstance().closeDatabase();
    }

    /**
     * Default sync settings for the user: automatic sync on with interval 30, Wi-Fi and mobile
     * data allowed, roaming off, not deleted.
     */
    private void insertUserSyncSettings(){
        DatabaseManager dbManager = DatabaseManager.getInstance();
        SQLiteDatabase mDatabase = dbManager.openDatabase();
        ContentValues mContentValues = new ContentValues();
        mContentValues.put("UserId", Integer.valueOf(Constants.USER_ID));
        boolean isAutomaticSyncTurnedON = Boolean.valueOf(true);
        mContentValues.put("IsAutoSync", isAutomaticSyncTurnedON);  //isAutoSync .... turn on
        mContentValues.put("SyncTimeInterval", 30);
        mContentValues.put("IsDeleted", 0);
        mContentValues.put("Wireless", true);
        mContentValues.put("MobileDataConnection", true);
        mContentValues.put("Roaming", false);
        mDatabase.insert("UserSyncSettings", null, mContentValues);
        dbManager.closeDatabase();
    }

    /**
     * Loads DOB, height and gender of Constants.USER_ID into Constants, because createUserInfoMap
     * reads them from there, then posts the create-user request and keeps the reply in
     * webResponse. This is blocking network I/O, so it is called from a background task.
     */
    private String callExistingUserWebService() throws IOException {

        // Reading Date of birth value from database
        String query = "UserId=" + Constants.USER_ID;
        Cursor cursor = DatabaseManager.getInstance().openDatabase().query("User", null,
                query, null, null, null, null);
        if (cursor.getCount() != 0 && cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                // Only the first row is used; DOB in milliseconds is cut to local midnight and
                // formatted with milliseconds.
                long dobDateInMillis = cursor.getLong(cursor.getColumnIndex("DOB"));
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS",  Locale.getDefault());
                java.util.Date currentMonthCal = new java.util.Date(dobDateInMillis);
                Calendar calDOB = Calendar.getInstance();
                calDOB.setTime(currentMonthCal);
                calDOB.set(Calendar.HOUR_OF_DAY, 0);
                calDOB.set(Calendar.MINUTE, 0);
                calDOB.set(Calendar.SECOND, 0);
                calDOB.set(Calendar.MILLISECOND, 0);
                java.util.Date dobDate = new java.util.Date(calDOB.getTimeInMillis());

                Constants.DOB = sdf.format(dobDate);
                Constants.HeightCM = cursor.getInt(cursor.getColumnIndex("HeightCM"));
                Constants.HeightInch = cursor.getInt(cursor.getColumnIndex("HeightInch"));
                Constants.HeightFeet = cursor.getInt(cursor.getColumnIndex("HeightFeet"));
                Constants.Gender = cursor.getInt(cursor.getColumnIndex("Gender"));
                break;
            }
        }
        cursor.close();
        DatabaseManager.getInstance().closeDatabase();

        webResponse = new PostCreateNewUserService().callWebErvice(
                "https://sync.vendor-cloud.example/BHMCWebAPI/User/PostCreateNewUser/", createUserInfoMap());

        return webResponse;

    }

    /**
     * Builds the create-user request body from the form, Constants and the settings helpers, which
     * re-read the database and refresh Constants themselves. GDPR acceptance is always sent as 1
     * with the current time, and both newsletter timestamps use that same instant formatted in
     * UTC.
     */
    private Map<Object, Object> createUserInfoMap() {
        Map<Object, Object> userInfo = new HashMap<>();
        userInfo.put("Email", userEmail);
        userInfo.put("Password", userPassword);
        userInfo.put("FirstName", Constants.FIRST_NAME);
        userInfo.put("LastName", Constants.LAST_NAME);
        userInfo.put("Gender", Constants.Gender);
        userInfo.put("UserLevel", "Advanced");
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.getDefault());
        java.util.Date dobDate = new java.util.Date();
        // A DOB in the stored form yyyy-MM-dd'T'HH:mm:ss.SSS parses directly; otherwise the date
        // part before 'T' or a space is used, e.g. "1990-04-12T00:00:00" gives 1990-04-12. If both
        // fail, the current date is sent.
        try {
            dobDate = sdf.parse(Constants.DOB);
        } catch (Exception e) {
            log.error(TAG + " createUserInfoMap -error:", e);
            // Fall back to parsing only the date part of the stored value
            if (Constants.DOB != null && (Constants.DOB.contains("T") || Constants.DOB.contains(" "))) {
                try {
                    dobDate = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
                            .parse(Constants.DOB.contains("T") ? Constants.DOB.split("T")[0]
                            : Constants.DOB.split(" ")[0]);
                } catch (Exception e1) {
                    log.error(TAG + " createUserInfoMap -error:", e1);
                }
            }
        }
        userInfo.put("DOB", sdf.format(dobDate));
        userInfo.put("HeightCm", Constants.HeightCM);
        userInfo.put("HeightFeet", Constants.HeightFeet);
        userInfo.put("HeightInch", Constants.HeightInch);
        userInfo.put("Source", Constants.APP_TYPE_AND_VERSION);
        userInfo.put("IsCreateFromIPhone", true);
        userInfo.put("IsAlreadyCloudUser", true);
        userInfo.put("KeyIdentifier", null);
        userInfo.put("GlucoseSettings", getGlucoseSettingsMap());
        userInfo.put("ActivitySensorSettings", getASSettingsMap());
        userInfo.put("DeviceClassDurationSetting", null);
        userInfo.put("PersonalisedNewsletter", Constants.isPersonalisedNewsletter);
        userInfo.put("InformationNewsLetter", Constants.isInformationNewsLetter);
        userInfo.put("culture", Constants.LANGUAGE);
        userInfo.put("WeightSettings", getWeightSettingsMap());
        userInfo.put("WaterSettings", getWaterSettingsMap());
        userInfo.put("UserProfilePicture", getUserProfilePictureMap());
        userInfo.put("IsGDPRAccepted", 1);
        java.util.Date now = new java.util.Date();
        SimpleDateFormat utcFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.getDefault());
        utcFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        userInfo.put("GDPRAcceptedDateTime", UserDataHelper.getGDPRUTCFormatValue(now));
        userInfo.put("GDPRAcceptedPlatform", Constants.GDPR_ACCEPTED_PLATFORM);
        userInfo.put("PersonalisedNewsletterGlobalTime", utcFormat.format(now));
        userInfo.put("InformationNewsLetterGlobalTime", utcFormat.format(now));
        userInfo.put("VersionNumber", Constants.APP_VERSION_Nr);
        userInfo.put("SourcePlatform", "Android");
        return userInfo;
    }

    /**
     * Copies glucose targets and display unit from server settings into Constants.
     */
    private void setGlucoseSettings(GlucoseSettings glucoseSettings) {
        Constants.TargetStartValue_mgdl = glucoseSettings.getTargetStartValue_mgdl();
        Constants.TargetEndValue_mgdl = glucoseSettings.getTargetEndValue_mgdl();
        Constants.TargetStartValue_mmol = glucoseSettings.getTargetStartValue_mmol();
        Constants.TargetEndValue_mmol = glucoseSettings.getTargetEndValue_mmol();
        Constants.DisplayUnit = glucoseSettings.getDisplayUnit();
    }

    /**
     * Copies every activity field into the shared Constants object; a null or empty MAC becomes ""
     * and the goal mirrors GoalSteps.
     */
    private void setActivitySensorSettings(ActivitySensorSettings mActivitySensorSettings) {
        Constants.currentUserActivitySensorSettings.setUserId(mActivitySensorSettings.getUserId());
        Constants.currentUserActivitySensorSettings.setGoalSteps(mActivitySensorSettings.getGoalSteps());
        Constants.currentUserActivitySensorSettings.setWeightKg(mActivitySensorSettings.getWeightKg());
        Constants.currentUserActivitySensorSettings.setWeightPound(mActivitySensorSettings.getWeightPound());
        Constants.currentUserActivitySensorSettings.setStrideWalkCM(mActivitySensorSettings.getStrideWalkCM());
        Constants.currentUserActivitySensorSettings.setStrideWalkFt(mActivitySensorSettings.getStrideWalkFt());
        Constants.currentUserActivitySensorSettings.setStrideWalkInch(mActivitySensorSettings.getStrideWalkInch());
        Constants.currentUserActivitySensorSettings.setStrideRunCM(mActivitySensorSettings.getStrideRunCM());
        Constants.currentUserActivitySensorSettings.setStrideRunFt(mActivitySensorSettings.getStrideRunFt());
        Constants.currentUserActivitySensorSettings.setStrideRunInch(mActivitySensorSettings.getStrideRunInch());
        Constants.currentUserActivitySensorSettings.setCreatedDate(mActivitySensorSettings.getCreatedDate());
        Constants.currentUserActivitySensorSettings.setUpdatedDate(mActivitySensorSettings.getUpdatedDate());
        Constants.currentUserActivitySensorSettings.setRevision(mActivitySensorSettings.getRevision());
        Constants.currentUserActivitySensorSettings.setDeletedDate(mActivitySensorSettings.getDeletedDate());
        Constants.currentUserActivitySensorSettings.setIsDeleted(mActivitySensorSettings.getIsDeleted());
        Constants.currentUserActivitySensorSettings.setGlobalTime(mActivitySensorSettings.getGlobalTime());
        Constants.currentUserActivitySensorSettings.setIsNewRecord(mActivitySensorSettings.getIsNewRecord());
        Constants.currentUserActivitySensorSettings.setSource(mActivitySensorSettings.getSource());
        Constants.currentUserActivitySensorSettings.setUpdatedSource(mActivitySensorSettings.getUpdatedSource());
        Constants.currentUserActivitySensorSettings.setGoalUnit(mActivitySensorSettings.getGoalUnit());
        Constants.currentUserActivitySensorSettings.setGoalSleep(mActivitySensorSettings.getGoalSleep());
        Constants.currentUserActivitySensorSettings.setAlarmStatus(mActivitySensorSettings.getAlarmStatus());
        Constants.currentUserActivitySensorSettings.setAlarmHour(mActivitySensorSettings.getAlarmHour());
        Constants.currentUserActivitySensorSettings.setAlarmMinute(mActivitySensorSettings.getAlarmMinute());
        if(mActivitySensorSettings.getMacAddress()!=null && mActivitySensorSettings.getMacAddress().length()>0)
            Constants.currentUserActivitySensorSettings.setMacAddress(mActivitySensorSettings.getMacAddress());
        else
            Constants.currentUserActivitySensorSettings.setMacAddress("");
        Constants.currentUserActivitySensorSettings.setOver100PctGoal(mActivitySensorSettings.getOver100PctGoal());
        Constants.currentUserActivitySensorSettings.setCalorieBurnedPerStep(mActivitySensorSettings.getCalorieBurnedPerStep());
        Constants.currentUserActivitySensorSettings.setBMR(mActivitySensorSettings.getBMR());
        Constants.currentUserActivitySensorSettings.setCalorieGoal(mActivitySensorSettings.getCalorieGoal());

        Constants.currentUserActivitySensorSettings.setGoal(mActivitySensorSettings.getGoalSteps());

    }

    /**
     * Copies all weight settings fields into the shared Constants object.
     */
    private void setWeightSettings(WeightSettings mUWeightSettings) {
        Constants.currentUserWeightSettings.setUserId(mUWeightSettings.getUserId());
        Constants.currentUserWeightSettings.setTargetWeightKG(mUWeightSettings.getTargetWeightKG());
        Constants.currentUserWeightSettings.setTargetWeightLB(mUWeightSettings.getTargetWeightLB());
        Constants.currentUserWeightSettings.setCreatedDate(mUWeightSettings.getCreatedDate());
        Constants.currentUserWeightSettings.setUpdatedDate(mUWeightSettings.getUpdatedDate());
        Constants.currentUserWeightSettings.setRevision(mUWeightSettings.getRevision());
        Constants.currentUserWeightSettings.setDeletedDate(mUWeightSettings.getDeletedDate());
        Constants.currentUserWeightSettings.setIsDeleted(mUWeightSettings.getIsDeleted());
        Constants.currentUserWeightSettings.setGlobalTime(mUWeightSettings.getGlobalTime());
        Constants.currentUserWeightSettings.setIsNewRecord(mUWeightSettings.getIsNewRecord());
        Constants.currentUserWeightSettings.setSource(mUWeightSettings.getSource());
        Constants.currentUserWeightSettings.setUpdatedSource(mUWeightSettings.getUpdatedSource());
    }
    private void setUserProfilePictureData(UserProfilePicture mProfilePic) {

        Constants.currentUserProfilePicture.setUserId(mProfilePic.getUserId());
        Constants.currentUserProfilePicture.setImageBlob(mProfilePic.getImageBlob());
        Constants.currentUserProfilePicture.setImageData(mProfilePic.getImageData());
        Constants.currentUserProfilePicture.setDeleted(mProfilePic.isDeleted());
        Constants.currentUserProfilePicture.setDeletedDate(mProfilePic.getDeletedDate());
        Constants.currentUserProfilePicture.setCreatedDate(mProfilePic.getCreatedDate());
        Constants.currentUserProfilePicture.setUpdatedDate(mProfilePic.getUpdatedDate());
        Constants.currentUserProfilePicture.setGlobalTime(mProfilePic.getGlobalTime());
        Constants.currentUserProfilePicture.setSource(mProfilePic.getSource());
        Constants.currentUserProfilePicture.setUpdatedSource(mProfilePic.getUpdatedSource());
    }
    /**
     * Copies water settings into the shared object; no deleted flag is copied.
     */
    private void setWaterSettings(WaterSettings mUserWaterSettings) {
        Constants.currentUserWaterSettings.setUserId(mUserWaterSettings.getUserId());
        Constants.currentUserWaterSettings.setTargetWater(mUserWaterSettings.getTargetWater());
        Constants.currentUserWaterSettings.setCreatedDate(mUserWaterSettings.getCreatedDate());
        Constants.currentUserWaterSettings.setUpdatedDate(mUserWaterSettings.getUpdatedDate());
        Constants.currentUserWaterSettings.setRevision(mUserWaterSettings.getRevision());
        Constants.currentUserWaterSettings.setDeletedDate(mUserWaterSettings.getDeletedDate());
        Constants.currentUserWaterSettings.setGlobalTime(mUserWaterSettings.getGlobalTime());
        Constants.currentUserWaterSettings.setIsNewRecord(mUserWaterSettings.getIsNewRecord());
        Constants.currentUserWaterSettings.setSource(mUserWaterSettings.getSource());
        Constants.currentUserWaterSettings.setUpdatedSource(mUserWaterSettings.getUpdatedSource());
    }
    /**
     * Refreshes glucose Constants from the first GlucoseSettings row and returns them as a map.
     * With no row, the map carries whatever Constants already held. The value under GLOBAL_TIME
     * comes from the GlobalTime column.
     */
    private Map<Object, Object> getGlucoseSettingsMap() {
        Map<Object, Object> glucoseSettings = null;
        String query = "UserId=" + Constants.USER_ID;
        Cursor cursor = DatabaseManager.getInstance().openDatabase().query("GlucoseSettings", null,
                query, null, null, null, null);
        if (cursor.getCount() != 0 && cursor.moveToFirst()) {

            while (!cursor.isAfterLast()) {
                Constants.DisplayUnit = cursor.getString(cursor.getColumnIndex("DisplayUnit"));
                Constants.TargetStartValue_mmol = cursor.getFloat(cursor.getColumnIndex("TargetStartValue_mmol"));
                Constants.TargetEndValue_mmol = cursor.getFloat(cursor.getColumnIndex("TargetEndValue_mmol"));
                Constants.TargetStartValue_mgdl = cursor.getFloat(cursor.getColumnIndex("TargetStartValue_mgdl"));
                Constants.TargetEndValue_mgdl  = cursor.getFloat(cursor.getColumnIndex("TargetEndValue_mgdl"));
                Constants.GLOBAL_TIME=cursor.getString(cursor.getColumnIndex("GlobalTime"));

                break;
            }
        }

        cursor.close();
        DatabaseManager.getInstance().closeDatabase();


        glucoseSettings = new HashMap<>();

        glucoseSettings.put("DisplayUnit", Constants.DisplayUnit);
        glucoseSettings.put("TargetStartValue_mmol", Constants.TargetStartValue_mmol);
        glucoseSettings.put("TargetEndValue_mmol", Constants.TargetEndValue_mmol);
        glucoseSettings.put("TargetStartValue_mgdl", Constants.TargetStartValue_mgdl);
        glucoseSettings.put("TargetEndValue_mgdl", Constants.TargetEndValue_mgdl);
        glucoseSettings.put("GLOBAL_TIME", Constants.GLOBAL_TIME);

        return glucoseSettings;



    }

    /**
     * Same pattern for ASSettings: step goal and walking and running stride lengths in all three
     * units.
     */
    private Map<Object, Object> getASSettingsMap() {
        Map<Object, Object> asSettings = null;
        String query = "UserId=" + Constants.USER_ID;
        Cursor cursor = DatabaseManager.getInstance().openDatabase().query("ASSettings", null,
                query, null, null, null, null);
        if (cursor.getCount() != 0 && cursor.moveToFirst()) {

            while (!cursor.isAfterLast()) {
                Constants.GoalSteps = cursor.getInt(cursor.getColumnIndex("GoalSteps"));
                Constants.StrideWalkCm = cursor.getInt(cursor.getColumnIndex("StrideWalkCm"));
                Constants.StrideWalkFt = cursor.getInt(cursor.getColumnIndex("StrideWalkFt"));
                Constants.StrideWalkInch = cursor.getInt(cursor.getColumnIndex("StrideWalkInch"));
                Constants.StrideRunCm = cursor.getInt(cursor.getColumnIndex("StrideRunCm"));
                Constants.StrideRunFt = cursor.getInt(cursor.getColumnIndex("StrideRunFt"));
                Constants.StrideRunInch = cursor.getInt(cursor.getColumnIndex("StrideRunInch"));
                break;
            }
        }

        cursor.close();
        DatabaseManager.getInstance().closeDatabase();

        asSettings = new HashMap<>();

        asSettings.put("GoalSteps", Constants.GoalSteps);
        asSettings.put("StrideWalkCm", Constants.StrideWalkCm);
        asSettings.put("StrideWalkFt", Constants.StrideWalkFt);
        asSettings.put("StrideWalkInch", Constants.StrideWalkInch);
        asSettings.put("StrideRunCm", Constants.StrideRunCm);
        asSettings.put("StrideRunFt", Constants.StrideRunFt);
        asSettings.put("StrideRunInch", Constants.StrideRunInch);


        return asSettings;



    }

    /**
     * Same pattern for WaterSettings, returning only TargetWater.
     */
    private Map<Object, Object> getWaterSettingsMap() {

        Map<Object, Object> waterSettings = null;
        String query = "UserId=" + Constants.USER_ID;
        Cursor cursor = DatabaseManager.getInstance().openDatabase().query("WaterSettings", null,
                query, null, null, null, null);
        if (cursor.getCount() != 0 && cursor.moveToFirst()) {

            while (!cursor.isAfterLast()) {
                Constants.TargetWater= cursor.getFloat(cursor.getColumnIndex("TargetWater"));

                break;
            }
        }

        cursor.close();
        DatabaseManager.getInstance().closeDatabase();


        waterSettings = new HashMap<>();

        waterSettings.put("TargetWater", Constants.TargetWater);

        return waterSettings;



    }

    /**
     * Same pattern for WeightSettings, returning the kg and lb targets.
     */
    private Map<Object, Object> getWeightSettingsMap() {
        Map<Object, Object> weightSettings = null;
        String query = "UserId=" + Constants.USER_ID;
        Cursor cursor = DatabaseManager.getInstance().openDatabase().query("WeightSettings", null,
                query, null, null, null, null);
        if (cursor.getCount() != 0 && cursor.moveToFirst()) {

            while (!cursor.isAfterLast()) {
                  Constants.TargetWeightKG = cursor.getFloat(cursor.getColumnIndex("TargetWeightKg"));
                  Constants.TargetWeightLB = cursor.getFloat(cursor.getColumnIndex("TargetWeightLb"));

                break;
            }
        }

        cursor.close();
        DatabaseManager.getInstance().closeDatabase();


        weightSettings = new HashMap<>();

        weightSettings.put("TargetWeightKg", Constants.TargetWeightKG);
        weightSettings.put("TargetWeightLb", Constants.TargetWeightLB);

        return weightSettings;



    }

    /**
     * Same pattern for the profile picture, returning blob and data string.
     */
    private Map<Object, Object> getUserProfilePictureMap() {

        Map<Object, Object> userProfilePicture = null;
        String query = "UserId=" + Constants.USER_ID;
        Cursor cursor = DatabaseManager.getInstance().openDatabase().query("UserProfilePicture", null,
                query, null, null, null, null);
        if (cursor.getCount() != 0 && cursor.moveToFirst()) {

            while (!cursor.isAfterLast()) {
                Constants.ImageBlob = cursor.getBlob(cursor.getColumnIndex("ImageBlob"));
                Constants.ImageData  = cursor.getString(cursor.getColumnIndex("ImageData"));


                break;
            }
        }

        cursor.close();
        DatabaseManager.getInstance().closeDatabase();


        userProfilePicture = new HashMap<>();

        userProfilePicture.put("ImageBlob", Constants.ImageBlob);
        userProfilePicture.put("ImageData", Constants.ImageData);
        return userProfilePicture;



    }
    /**
     * Same pattern for Settings: date, time and metric formats, language and first day of the
     * week.
     */
    private Map<Object, Object> getSystemSettingsMap() {
        Map<Object, Object> systemSettings = null;
        String query = "UserId=" + Constants.USER_ID;
        Cursor cursor = DatabaseManager.getInstance().openDatabase().query("Settings", null,
                query, null, null, null, null);
        if (cursor.getCount() != 0 && cursor.moveToFirst()) {

            while (!cursor.isAfterLast()) {
                Constants.DATE_FORMAT = cursor.getString(cursor.getColumnIndex("DateFormat"));
                Constants.TIME_FORMAT =  cursor.
                        getString(cursor.getColumnIndex("TimeFormat"));
                Constants.METRIC_FORMAT = cursor.getString(cursor.getColumnIndex("MetricFormat"));
                Constants.LANGUAGE = cursor.getString(cursor.getColumnIndex("Language"));

                Constants.FIRST_DAY_OF_WEEK = cursor.getInt(cursor.getColumnIndex("FirstDayOfWeek"));
                break;
            }
        }

        cursor.close();
        DatabaseManager.getInstance().closeDatabase();


        systemSettings = new HashMap<>();

        systemSettings.put("TimeFormat", Constants.TIME_FORMAT);
        systemSettings.put("DateFormat",  Constants.DATE_FORMAT);
        systemSettings.put("MetricFormat",  Constants.METRIC_FORMAT);
        systemSettings.put("Language", Constants.LANGUAGE);
            systemSettings.put("FirstDayOfWeek", Constants.FIRST_DAY_OF_WEEK);
        return systemSettings;



    }
    /**
     * Confirmation before replacing an existing account: Yes runs UserOperationTask with true,
     * which deletes local user data before storing the login reply; No only closes. flag records
     * the answer.
     */
    private void userExistDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(com.obbetia.connect.healthmanager.core.R.string.Alert_Header);
        builder.setMessage(com.obbetia.connect.healthmanager.core.R.string.Registration_AnotherUserAlreadyExists);
        builder.setCancelable(false);
        builder.setPositiveButton(com.obbetia.connect.healthmanager.core.R.string.btn_Yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
                flag = true;
                new UserOperationTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, true);
            }
        });
        builder.setNegativeButton(com.obbetia.connect.healthmanager.core.R.string.btn_No, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                flag = false;
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

	/**
	 * Method to insert login response in database
	 *
	 * @param dbObj database to write the login response to
	 */
	private void insertLoginRespInDatabase(SQLiteDatabase dbObj) throws Exception{
		// Stores a validated login reply as a new local user. The User row is inserted first and
		// its new UserId read back by FinalIdentifier, and everything afterwards depends on
		// Constants.USER_ID. It then queues the row when GDPR was accepted here, resets device
		// constants, inserts settings and marks the user last active. The caller's handle is
		// closed before the sync helpers open their own; failures reach the caller.
		String strQuery;
		Cursor cursor = null, userCursor = null;
		log.error("Insert values in Database Start");
		dbObj.insert("User", null, getUserContentValues());
		strQuery = "Select * from User Where FinalIdentifier=?";
		// Bound parameter; the first row with this identifier supplies the new id.
		cursor = dbObj.rawQuery(strQuery, new String[] { validateUser.getFinalIdentifier() });
		cursor.moveToFirst();
		Constants.USER_ID = cursor.getInt(cursor.getColumnIndex("UserId"));
		cursor.close();

		if(isGDPRAcceptedByUser == 1) {
			manageHistory();
		}

		// The reset has to come before insertActivitySensorSettings, which fills the fresh
		// ActivitySensorSettings object created there.
		clearConstants();

		insertActivitySensorSettings(validateUser.getActivitySensorSettings());
		insertWeightSettings(validateUser.getWeightSettings());
		insertWaterSettings(validateUser.getWaterSetting());
		insertUserProfilePicture(validateUser.getUserProfilePicture());
		// One DeviceClassDurationSettings row per entry of the reply's list; the list must not be
		// null.
		for (int i = 0; i < validateUser.getDeviceClassDurationSetting().size(); i++) {
			dbObj.insert("DeviceClassDurationSettings", null, getDeviceClassSettingContentValues(i));
		}
		dbObj.insert("GlucoseSettings", null,getGlucoseSettingsContentValues());

		String query = "Select * from User where UserId="+ Constants.USER_ID;
		userCursor = dbObj.rawQuery(query, null);

		if (userCursor != null && userCursor.getCount() > 0 && userCursor.moveToFirst()) {
			ContentValues values = new ContentValues();
			values.put("IsLastActive", true);
			dbObj.update("User", values, "UserId="+Constants.USER_ID, null);
		}
		userCursor.close();
		// Every other user gets IsLastActive 0, so only the new user stays active.
		dbObj.execSQL("Update User set IsLastActive=0 where UserId <>"+ Constants.USER_ID);

		DatabaseManager.getInstance().closeDatabase();

		// Both sync helpers open their own handle, after the caller's handle was closed above.
		insert_SyncRecordHistory();

		insertUserSyncSettings();
		//Finish TabbedView
		ApplicationMgmt.closeTabbedActivity();

		// IsFreshLogin true marks a first login of this user; the existing-user path in
		// UserOperationTask writes false instead.
		if(sharedPreferences != null) {
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putBoolean("IsFreshLogin", true);
			editor.commit();
		}
	}

	/**
	 * Resets device configurations and per-device users to null; the BF800 configuration and user
	 * and the activity settings get fresh empty objects instead.
	 */
	private void clearConstants() {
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
		Constants.currentUserActivitySensorSettings = null;
		Constants.currentUserActivitySensorSettings = new ActivitySensorSettings();
	}

	/**
	 * Queues the user's current row for upload: CommonDataHelper.getJSONString serializes it using
	 * column specs of the form name@type@pattern, here dates with milliseconds and DeviceId as
	 * text, and the JSON goes into SynchronizationQueue under table User.
	 */
	private void manageHistory() {
		ContentValues cv = new ContentValues();
		SQLiteDatabase dbObj = DatabaseManager.getInstance().openDatabase();
		String queryUser = "Select * from User Where UserId=" + Constants.USER_ID;
		Cursor cursor = dbObj.rawQuery(queryUser, null);

		String data = CommonDataHelper.getJSONString(this, cursor, "DOB@DATE@yyyy-MM-dd'T'HH:mm:ss.SSS", "CreatedDate@DATE@yyyy-MM-dd'T'HH:mm:ss.SSS","UpdatedDate@DATE@yyyy-MM-dd'T'HH:mm:ss.SSS", "DeviceId@String@");

		cv.put("UserId", Constants.USER_ID);
		cv.put("TableName", "User");
		cv.put("RecordData", data);
		dbObj.insert("SynchronizationQueue", null, cv);
		cursor.close();
		DatabaseManager.getInstance().closeDatabase();
	}

	/**
	 * Method to set user details of Update site
	 */
	private void setUpdatesiteUserDetails() {
		// Update-site users only get names, email and key identifier; the stored password is
		// cleared.
		Constants.FIRST_NAME = validateUser.getFirstName();
		Constants.LAST_NAME = validateUser.getLastName();
		Constants.EMAIL_ID = validateUser.getEmail();
		Constants.PASSWORD = "";
		Constants.KEY_IDENTIFIER = validateUser.getKeyIdentifier();
	}

	/**
	 * Method to set Activity details
	 */
	private void setAsSettingsDetails() {
		// Loads the user's ASSettings row into the loose Constants fields and the shared settings
		// object; without a row they stay unchanged. It opens and closes its own database handle.
		Cursor cursor = null;
		SQLiteDatabase dbObj = null;
		String query = "Select * from ASSettings where UserId="
				+ Constants.USER_ID;
		dbObj = DatabaseManager.getInstance().openDatabase();
		cursor = dbObj.rawQuery(query, null);
		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();
			Constants.GoalSteps = cursor.getInt(cursor
					.getColumnIndex("GoalSteps"));
			Constants.StrideWalkFt = cursor.getInt(cursor
					.getColumnIndex("StrideWalkFt"));
			Constants.StrideWalkCm = cursor.getInt(cursor
					.getColumnIndex("StrideWalkCm"));
			Constants.StrideWalkInch = cursor.getInt(cursor
					.getColumnIndex("StrideWalkInch"));
			Constants.StrideRunCm = cursor.getInt(cursor
					.getColumnIndex("StrideRunCm"));
			Constants.StrideRunFt = cursor.getInt(cursor
					.getColumnIndex("StrideRunFt"));
			Constants.StrideRunInch = cursor.getInt(cursor
					.getColumnIndex("StrideRunInch"));

			Constants.currentUserActivitySensorSettings.setUserId(Constants.USER_ID);
			Constants.currentUserActivitySensorSettings.setGoalSteps(cursor.getInt(cursor
					.getColumnIndex("GoalSteps")));
			Constants.currentUserActivitySensorSettings.setWeightKg(cursor.getInt(cursor
					.getColumnIndex("WeightKg")));
			Constants.currentUserActivitySensorSettings.setWeightPound(cursor.getInt(cursor.getColumnIndex("WeightPound")));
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
			Constants.currentUserActivitySensorSettings.setMacAddress(cursor.getString(cursor.getColumnIndex("MACAddress")));
			Constants.currentUserActivitySensorSettings.setOver100PctGoal(cursor.getInt(cursor.getColumnIndex("Over100PctGoal")) > 0 ? true : false);
			Constants.currentUserActivitySensorSettings.setCalorieBurnedPerStep(cursor.getInt(cursor.getColumnIndex("CalorieBurnedPerStep")));
			Constants.currentUserActivitySensorSettings.setBMR(cursor.getInt(cursor.getColumnIndex("BMR")));
			Constants.currentUserActivitySensorSettings.setCalorieGoal(cursor.getInt(cursor.getColumnIndex("CalorieGoal")));
			Constants.currentUserActivitySensorSettings.setGoal(cursor.getInt(cursor.getColumnIndex("GoalSteps")));
		}
		cursor.close();
		DatabaseManager.getInstance().closeDatabase();
	}

	/**
	 * Method to load the AS device settings of the SAS80, SAS82, SAS87 and SAS88
	 */
	private void setASDeviceSettingsDetails() {
		// Loads stored device settings for each of the four activity-sensor device ids; skipped
		// when settingsDataHelper is null.
		if (settingsDataHelper != null) {
			Constants.currentUserAsDeviceSettingsForSAS80 = settingsDataHelper.getASDeviceSettingsByUserIdAndDeviceId(Constants.USER_ID, Enumeration.HealthForYouDeviceId.SAS80.getValue());
			Constants.currentUserAsDeviceSettingsForSAS82 = settingsDataHelper.getASDeviceSettingsByUserIdAndDeviceId(Constants.USER_ID, Enumeration.HealthForYouDeviceId.SAS82.getValue());
			Constants.currentUserAsDeviceSettingsForSAS87 = settingsDataHelper.getASDeviceSettingsByUserIdAndDeviceId(Constants.USER_ID, Enumeration.HealthForYouDeviceId.SAS87.getValue());
			Constants.currentUserAsDeviceSettingsForSAS88 = settingsDataHelper.getASDeviceSettingsByUserIdAndDeviceId(Constants.USER_ID, Enumeration.HealthForYouDeviceId.SAS88.getValue());
		}
	}

	/**
	 * Method to set Water setting details
	 */
	private void setWaterSettingsDetails() {
		// Loads WaterSettings into Constants; WaterSettingsID comes from Constants and TargetWater
		// is read as a float for Constants and as an int for the object.
		String query;
		Cursor cursor;
		SQLiteDatabase dbObj;

		query = "Select * from WaterSettings where UserId="
				+ Constants.USER_ID;
		dbObj = DatabaseManager.getInstance().openDatabase();
		cursor = dbObj.rawQuery(query, null);
		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();
			Constants.TargetWater = cursor.getFloat(cursor
					.getColumnIndex("TargetWater"));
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
		cursor.close();
		DatabaseManager.getInstance().closeDatabase();
	}

	/**
	 * Method to set Weight setting details
	 */
	private void setWeightSettingsDetails() {
		// Loads WeightSettings targets and metadata into Constants and the shared settings object.
		String query;
		Cursor cursor;
		SQLiteDatabase dbObj;

		query = "Select * from WeightSettings where UserId="
				+ Constants.USER_ID;
		dbObj = DatabaseManager.getInstance().openDatabase();
		cursor = dbObj.rawQuery(query, null);
		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();
			Constants.TargetWeightKG = cursor.getFloat(cursor
					.getColumnIndex("TargetWeightKg"));
			Constants.TargetWeightLB = cursor.getFloat(cursor
					.getColumnIndex("TargetWeightLb"));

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
		cursor.close();
		DatabaseManager.getInstance().closeDatabase();
	}

	/**
	 * Method to set user profile picture details
	 */
	private void setUserProfilePictureDetails() {
		// Loads the profile picture blob, data string and metadata into Constants.
		String query;
		Cursor cursor;
		SQLiteDatabase dbObj;

		query = "Select * from UserProfilePicture where UserId="
				+ Constants.USER_ID;
		dbObj = DatabaseManager.getInstance().openDatabase();
		cursor = dbObj.rawQuery(query, null);
		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();
			Constants.ImageBlob = cursor.getBlob(cursor.getColumnIndex("ImageBlob"));
			Constants.ImageData = cursor.getString(cursor.getColumnIndex("ImageData"));

			Constants.currentUserProfilePicture.setUserId(Constants.USER_ID);
			Constants.currentUserProfilePicture.setImageBlob(cursor.getBlob(cursor.getColumnIndex("ImageBlob")));
			Constants.currentUserProfilePicture.setImageData(cursor.getString(cursor.getColumnIndex("ImageData")));
			Constants.currentUserProfilePicture.setDeleted(cursor.getInt(cursor.getColumnIndex("IsDeleted")) > 0 ? true : false);
			Constants.currentUserProfilePicture.setDeletedDate(cursor.getString(cursor.getColumnIndex("DeletedDate")));
			Constants.currentUserProfilePicture.setCreatedDate(cursor.getString(cursor.getColumnIndex("CreatedDate")));
			Constants.currentUserProfilePicture.setUpdatedDate(cursor.getString(cursor.getColumnIndex("UpdatedDate")));
			Constants.currentUserProfilePicture.setGlobalTime(cursor.getString(cursor.getColumnIndex("GlobalTime")));
			Constants.currentUserProfilePicture.setSource(cursor.getString(cursor.getColumnIndex("Source")));
			Constants.currentUserProfilePicture.setUpdatedSource(cursor.getString(cursor.getColumnIndex("UpdatedSource")));
		}
		cursor.close();
		DatabaseManager.getInstance().closeDatabase();
	}

	/**
	 * Reads the user's Language from Settings and applies it with Utilities.setLocale; without a
	 * row the locale is left as it is.
	 */
	private void changeLocale() {
		SQLiteDatabase dbObj = DatabaseManager.getInstance().openDatabase();
		Cursor cursor = dbObj.rawQuery("Select * From Settings where UserId=" + Constants.USER_ID, null);

		if (cursor.getCount() != 0) {
			if (cursor.moveToFirst()) {
				Constants.LANGUAGE = cursor.getString(cursor.getColumnIndex("Language"));
				Utilities.setLocale(Constants.LANGUAGE,this);
			}
		}
		cursor.close();

		DatabaseManager.getInstance().closeDatabase();
	}

	/**
	 * Method to delete all user details
	 */
	private void deleteUserDetails() {
		// Full reset including the user's database rows.
		deleteUserDetails(true);
	}

    /**
     * Resets the current user. With true the database rows are deleted first. Scanner services are
     * told to disconnect for each device whose stored MAC is non-empty. Token and permission keys
     * are removed while Constants.USER_ID still holds the id they are named after; then all user
     * Constants are reset and device settings replaced with empty objects.
     */
    private void deleteUserDetails(boolean isDeleteUserDetails) {
        if (isDeleteUserDetails)
            userDataHelper.deleteUser(Constants.USER_ID, WelcomeScreenNew.this);

        if (Constants.currentUserAsDeviceSettingsForSAS80 != null && !TextUtils.isEmpty(Constants.currentUserAsDeviceSettingsForSAS80.getMACAddress())) {
            //a device is saved for this user, so disconnect it
            disconnetDevice();
        }

        if (Constants.currentUserAsDeviceSettingsForSAS82 != null && !TextUtils.isEmpty(Constants.currentUserAsDeviceSettingsForSAS82.getMACAddress())) {
            //a device is saved for this user, so disconnect it
            disconnetDeviceSAS82();
        }

        if (Constants.currentUserAsDeviceSettingsForSAS87 != null && !TextUtils.isEmpty(Constants.currentUserAsDeviceSettingsForSAS87.getMACAddress())) {
            //a device is saved for this user, so disconnect it
            disconnetDeviceSAS87();
        }

        if (Constants.currentUserAsDeviceSettingsForSAS88 != null && !TextUtils.isEmpty(Constants.currentUserAsDeviceSettingsForSAS88.getMACAddress())) {
            //a device is saved for this user, so disconnect it
            disconnetDeviceSAS88();
        }

        // Must run before USER_ID is reset below, or the keys of user 0 would be removed instead.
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
        Constants.TargetWeight = 0.0f;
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

    /**
     * Builds one duration-setting row from entry i of the login reply; CreatedDate and Revision
     * come from the reply's top level.
     */
    private ContentValues getDeviceClassSettingContentValues(int i) {
        ContentValues localContentValues = new ContentValues();
        localContentValues.put("UserId", Integer.valueOf(Constants.USER_ID));
        localContentValues.put("DeviceClassId", Integer.valueOf(
                this.validateUser.getDeviceClassDurationSetting().get(i).getDeviceClassId()));
        localContentValues.put("Duration",
                this.validateUser.getDeviceClassDurationSetting().get(i).getDuration());
        localContentValues.put("StartTime",
                this.validateUser.getDeviceClassDurationSetting().
                        get(i).getStartTime());
        localContentValues.put("EndTime",
                this.validateUser.getDeviceClassDurationSetting().
                        get(i).getEndTime());
        localContentValues.put("CreatedDate", this.validateUser.getGlobalTime());
        localContentValues.put("UpdatedDate",
                this.validateUser.getDeviceClassDurationSetting().get(i).getUpdatedDate());
        localContentValues.put("Revision", Integer.valueOf(this.validateUser.getRevision()));
        localContentValues.put("DeletedDate",
                this.validateUser.getDeviceClassDurationSetting().get(i).getDeletedDate());
        localContentValues.put("GlobalTime",
                this.validateUser.getDeviceClassDurationSetting().get(i).getGlobalTime());
        localContentValues.put("Source",
                this.validateUser.getDeviceClassDurationSetting().get(i).getSource());
        return localContentValues;
    }

    /**
     * Glucose row from the login reply; the second IsNewRecord put replaces the first, so true is
     * always stored.
     */
    private ContentValues getGlucoseSettingsContentValues() {
        ContentValues localContentValues = new ContentValues();
        localContentValues.put("UserId", Integer.valueOf(Constants.USER_ID));
        localContentValues.put("DisplayUnit", this.validateUser.getGlucoseSettings().getDisplayUnit());
        localContentValues.put("TargetStartValue_mmol", Double.valueOf(
                this.validateUser.getGlucoseSettings().getTargetStartValue_mmol()));
        localContentValues.put("TargetEndValue_mmol", Double.valueOf(
                this.validateUser.getGlucoseSettings().getTargetEndValue_mmol()));
        localContentValues.put("TargetStartValue_mgdl", Double.valueOf(
                this.validateUser.getGlucoseSettings().getTargetStartValue_mgdl()));
        localContentValues.put("TargetEndValue_mgdl", Double.valueOf(
                this.validateUser.getGlucoseSettings().getTargetEndValue_mgdl()));
        localContentValues.put("CreatedDate", this.validateUser.getGlobalTime());
        localContentValues.put("Revision", Integer.valueOf(
                this.validateUser.getGlucoseSettings().getRevision()));
        localContentValues.put("IsDeleted", Boolean.valueOf(
                this.validateUser.getGlucoseSettings().getIsDeleted()));
        localContentValues.put("IsNewRecord", Boolean.valueOf(
                this.validateUser.getGlucoseSettings().getIsNewRecord()));
        localContentValues.put("GlobalTime", this.validateUser.getGlobalTime());
        localContentValues.put("IsNewRecord", Boolean.valueOf(true));
        localContentValues.put("Source", this.validateUser.getGlucoseSettings().getSource());
        return localContentValues;
    }

    /**
     * Builds the new User row from the login reply. DOB falls back to its date part, and to now if
     * that fails too; GlobalTime must parse as yyyy-MM-dd'T'HH:mm:ss or the exception leaves this
     * method. When GDPR was accepted on this device, GDPR and newsletter timestamps use the
     * current UTC time and platform ANDROID; otherwise the server's values are stored.
     */
    private ContentValues getUserContentValues() throws Exception {
        java.text.SimpleDateFormat outputFormat = new java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", java.util.Locale.getDefault());
        java.util.Date now = new java.util.Date();
        outputFormat.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
        Constants.encryptedPassword = this.validateUser.getEncryptedPassword();

        ContentValues localContentValues = new ContentValues();

        java.text.SimpleDateFormat localSimpleDateFormat = new java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss",
                java.util.Locale.getDefault());
        java.util.Date localDate2;
        java.util.Date localDate1 = new java.util.Date();
        try {
            localDate1 = localSimpleDateFormat.parse(this.validateUser.getDOB());
        } catch (Exception e) {
            log.error(TAG + " getUserContentValues -error:", e);
            if (this.validateUser.getDOB() != null) {
                if ((this.validateUser.getDOB().contains("T")) || (this.validateUser.getDOB().contains(" "))) {
                    String output = "";
                    if (this.validateUser.getDOB().contains("T"))
                        output = this.validateUser.getDOB().split("T")[0];
                    else if (this.validateUser.getDOB().contains(" "))
                        output = this.validateUser.getDOB().split(" ")[0];
                    java.text.SimpleDateFormat format = new java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.getDefault());
                    try {
                        localDate1 = format.parse(output);
                    } catch (Exception ex) {
                        log.error(TAG + " getUserContentValues -error:", ex);
                    }
                }
            }
        }
        localDate2 = localSimpleDateFormat.parse(this.validateUser.getGlobalTime());
        localContentValues.put("FirstName", this.validateUser.getFirstName());
        localContentValues.put("LastName", this.validateUser.getLastName());
        localContentValues.put("Gender", Integer.valueOf(this.validateUser.getGender()));
        // DOB and CreatedDate are stored as milliseconds held in a double.
        localContentValues.put("DOB", Double.valueOf(
                Double.parseDouble(String.valueOf(
                        localDate1.getTime()))));

        localContentValues.put("HeightCM", Integer.valueOf(
                this.validateUser.getHeightCm()));
        localContentValues.put("HeightFeet", Integer.valueOf(
                this.validateUser.getHeightFeet()));
        localContentValues.put("HeightInch", Integer.valueOf(
				this.validateUser.getHeightInch()));
        localContentValues.put("EMailId", this.validateUser.getEmail());

        localContentValues.put("PersonalisedNewsletter",
                Integer.valueOf(this.validateUser.getPersonalisedNewsletter()));

        localContentValues.put("InformationNewsLetter",
                Integer.valueOf(this.validateUser.getInformationNewsLetter()));

        localContentValues.put("Password", this.validateUser.getEncryptedPassword());
        localContentValues.put("CreatedDate", Double.valueOf(
                Long.valueOf(localDate2.getTime()).doubleValue()));
        localContentValues.put("ShowTutorial", Boolean.valueOf(true));
        localContentValues.put("IsNewRecord", Boolean.valueOf(true));
        localContentValues.put("IsGuestUser", Boolean.valueOf(Constants.IS_GUEST));
        localContentValues.put("IsEmailVerified", Boolean.valueOf(
                this.validateUser.isEmailVerified()));
        localContentValues.put("isDoubleOptInNewsletter", Integer.valueOf(
                this.validateUser.isDoubleOptInNewsletter()));
        // isGDPRAcceptedByUser is 1 only after onActivityResult saw the privacy screen accept.
        if (this.isGDPRAcceptedByUser == 1) {
            localContentValues.put("GDPRAcceptedDateTime", UserDataHelper.getGDPRUTCFormatValue(now));
            localContentValues.put("GDPRAcceptedPlatform", "ANDROID");
            localContentValues.put("IsGDPRAccepted", Integer.valueOf(this.isGDPRAcceptedByUser));
            localContentValues.put("GlobalTime", outputFormat.format(now));
            localContentValues.put("PersonalisedNewsletterGlobalTime", outputFormat.format(now));
            localContentValues.put("InformationNewsLetterGlobalTime", outputFormat.format(now));
        } else {
            localContentValues.put("IsGDPRAccepted", Integer.valueOf(this.validateUser.getIsGDPRAccepted()));
            localContentValues.put("GDPRAcceptedDateTime",
                    UserDataHelper.getGDPRUTCFormatValue(this.validateUser.getGDPRAcceptedDateTime()));
            localContentValues.put("GDPRAcceptedPlatform", this.validateUser.getGDPRAcceptedPlatform());
            localContentValues.put("GlobalTime", this.validateUser.getGlobalTime().toString());
            localContentValues.put("PersonalisedNewsletterGlobalTime", this.validateUser.getPersonalisedNewsletterGlobalTime());
            localContentValues.put("InformationNewsLetterGlobalTime", this.validateUser.getInformationNewsLetterGlobalTime());
        }

        localContentValues.put("FinalIdentifier", this.validateUser.getFinalIdentifier());


        localContentValues.put("DeviceId", Constants.APP_DEVICE_ID);
        localContentValues.put("Source", this.validateUser.getSource());

        // only the keys are printed, the values hold the password and personal data
        System.out.println("User CV : " + localContentValues.keySet());
        return localContentValues;
    }

    /**
     * Settings row from the login reply. Version is put twice: the later value, built as "Version
     * " plus the installed versionName, replaces the server's, and becomes "" if the package is
     * not found.
     */
    private ContentValues getSystemSettingContentValues() {
        ContentValues localContentValues = new ContentValues();
        localContentValues.put("UserId", Integer.valueOf(Constants.USER_ID));
        localContentValues.put("DateFormat", this.validateUser.getSettings().getDateFormat());
        localContentValues.put("TimeFormat", this.validateUser.getSettings().getTimeFormat());
        localContentValues.put("MetricFormat", this.validateUser.getSettings().getMetricFormat());
        localContentValues.put("Language", this.validateUser.getSettings().getLanguage());
        localContentValues.put("Version", this.validateUser.getSettings().getVersion());
        localContentValues.put("FirstDayOfWeek", Integer.valueOf(Constants.FIRST_DAY_OF_WEEK));
        localContentValues.put("GlobalTime", this.validateUser.getSettings().getGlobalTime());
        localContentValues.put("CreatedDate", this.validateUser.getGlobalTime());
        localContentValues.put("UpdatedDate", this.validateUser.getSettings().getUpdatedDate());
        localContentValues.put("Revision", Integer.valueOf(this.validateUser.getSettings().getRevision()));
        localContentValues.put("DeletedDate", this.validateUser.getSettings().getDeletedDate());
        localContentValues.put("IsDeleted", Boolean.valueOf(this.validateUser.getSettings().getIsDeleted()));
        localContentValues.put("IsNewRecord", Boolean.valueOf(this.validateUser.getSettings().getIsNewRecord()));
        localContentValues.put("Source", this.validateUser.getSettings().getSource());

        String versionCode = "";
        PackageManager packageManager = getPackageManager();
        PackageInfo packageInfo = null;
        try {
            packageInfo = packageManager.getPackageInfo(getPackageName(), 0);
            versionCode = "Version " + packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e1) {
        }
        localContentValues.put("Version", versionCode);
        return localContentValues;
    }

    /**
     * Fills the shared activity object from the reply and inserts it. Goal is 0, UpdatedDate
     * copies CreatedDate, calories per step are 693 × WeightKg − 4500 (70 kg gives 44010), and BMR
     * comes from Utilities.calculateBMR or stays 0 if that throws. Any exception is logged and the
     * method returns.
     */
    private void insertActivitySensorSettings(ActivitySensorSettings paramActivitySensorSettings) {
        try {
            Constants.currentUserActivitySensorSettings.setUserId(Constants.USER_ID);
            Constants.currentUserActivitySensorSettings.setGoalSteps(paramActivitySensorSettings.getGoalSteps());
            Constants.currentUserActivitySensorSettings.setStrideWalkCM(paramActivitySensorSettings.getStrideWalkCM());
            Constants.currentUserActivitySensorSettings.setStrideWalkFt(paramActivitySensorSettings.getStrideWalkFt());
            Constants.currentUserActivitySensorSettings.setStrideWalkInch(paramActivitySensorSettings.getStrideWalkInch());
            Constants.currentUserActivitySensorSettings.setStrideRunCM(paramActivitySensorSettings.getStrideRunCM());
            Constants.currentUserActivitySensorSettings.setStrideRunFt(paramActivitySensorSettings.getStrideRunFt());
            Constants.currentUserActivitySensorSettings.setStrideRunInch(paramActivitySensorSettings.getStrideRunInch());
            Constants.currentUserActivitySensorSettings.setGoalUnit(paramActivitySensorSettings.getGoalUnit());
            Constants.currentUserActivitySensorSettings.setGoal(0);
            Constants.currentUserActivitySensorSettings.setGoalSleep(paramActivitySensorSettings.getGoalSleep());
            Constants.currentUserActivitySensorSettings.setAlarmStatus(paramActivitySensorSettings.getAlarmStatus());
            Constants.currentUserActivitySensorSettings.setAlarmHour(paramActivitySensorSettings.getAlarmHour());
            Constants.currentUserActivitySensorSettings.setAlarmMinute(paramActivitySensorSettings.getAlarmMinute());
            Constants.currentUserActivitySensorSettings.setMacAddress(paramActivitySensorSettings.getMacAddress());
            Constants.currentUserActivitySensorSettings.setOver100PctGoal(paramActivitySensorSettings.getOver100PctGoal());
            Constants.currentUserActivitySensorSettings.setWeightKg(paramActivitySensorSettings.getWeightKg());
            Constants.currentUserActivitySensorSettings.setWeightPound(paramActivitySensorSettings.getWeightPound());
            Constants.currentUserActivitySensorSettings.setCalorieBurnedPerStep(693.0F * Constants.currentUserActivitySensorSettings.getWeightKg() - 4500.0F);
            int i = 0;
            try {
                i = Utilities.calculateBMR(Constants.currentUserActivitySensorSettings.getWeightKg());
            } catch (Exception localException) {
                localException.printStackTrace();
            }
            Constants.currentUserActivitySensorSettings.setCreatedDate(paramActivitySensorSettings.getCreatedDate());
            Constants.currentUserActivitySensorSettings.setUpdatedDate(paramActivitySensorSettings.getCreatedDate());
            Constants.currentUserActivitySensorSettings.setGlobalTime(paramActivitySensorSettings.getGlobalTime());
            Constants.currentUserActivitySensorSettings.setSource(paramActivitySensorSettings.getSource());
            Constants.currentUserActivitySensorSettings.setUpdatedSource(paramActivitySensorSettings.getUpdatedSource());
            Constants.currentUserActivitySensorSettings.setBMR(i);
            Constants.currentUserActivitySensorSettings.setCalorieGoal(paramActivitySensorSettings.getCalorieGoal());

            this.settingsDataHelper.insertASSettingsForHC(Constants.currentUserActivitySensorSettings);
        } catch (Exception localException) {
            Log.d(TAG, "insertActivitySensorSettings : " + localException);
            localException.printStackTrace();
        }
    }

    /**
     * Skipped for a null argument; otherwise targets and metadata from the reply go into the
     * shared weight object, marked not deleted with an empty UpdatedSource, and are inserted.
     */
    private void insertWeightSettings(WeightSettings paramWeightSettings) {
        if (paramWeightSettings != null) {
            try {
                Constants.currentUserWeightSettings.setUserId(Constants.USER_ID);
                float targetWeightLB = Constants.currentUserWeightSettings.getTargetWeightLB();
                float targetWeightKG = Constants.currentUserWeightSettings.getTargetWeightKG();
                Constants.currentUserWeightSettings.setTargetWeightLB(targetWeightLB);
                Constants.currentUserWeightSettings.setTargetWeightKG(targetWeightKG);
                Constants.currentUserWeightSettings.setTargetWeightKG(paramWeightSettings.getTargetWeightKG());
                Constants.currentUserWeightSettings.setTargetWeightLB(paramWeightSettings.getTargetWeightLB());
                Constants.currentUserWeightSettings.setCreatedDate(paramWeightSettings.getCreatedDate());
                Constants.currentUserWeightSettings.setGlobalTime(paramWeightSettings.getGlobalTime());
                Constants.currentUserWeightSettings.setSource(paramWeightSettings.getSource());
                Constants.currentUserWeightSettings.setUpdatedSource("");
                Constants.currentUserWeightSettings.setIsDeleted(false);

                this.settingsDataHelper.insertWeightSettingsForHC(Constants.currentUserWeightSettings);

            } catch (Exception localException) {
                Log.d(TAG, "insertWeightSettings : " + localException);
                localException.printStackTrace();
            }
        }
    }

    /**
     * Same as the weight insert for water settings, with WaterSettingsID taken from Constants.
     */
    private void insertWaterSettings(WaterSettings paramWaterSettings) {
        if (paramWaterSettings != null) {
            try {
                Constants.currentUserWaterSettings.setUserId(Constants.USER_ID);
                Constants.currentUserWaterSettings.setWaterSettingsID(Constants.WaterSettingsID);
                Constants.currentUserWaterSettings.setTargetWater(paramWaterSettings.getTargetWater());
                Constants.currentUserWaterSettings.setCreatedDate(paramWaterSettings.getCreatedDate());
                Constants.currentUserWaterSettings.setGlobalTime(paramWaterSettings.getGlobalTime());
                Constants.currentUserWaterSettings.setSource(paramWaterSettings.getSource());
                Constants.currentUserWaterSettings.setUpdatedSource("");
                Constants.currentUserWaterSettings.setIsDeleted(false);

                this.settingsDataHelper.insertWaterSettingsForHFY(Constants.currentUserWaterSettings);

            } catch (Exception localException) {
                Log.d(TAG, "insertWaterSettingsForHFY : " + localException);
                localException.printStackTrace();
            }
        }
    }

    /**
     * Same as the weight insert for the profile picture, inserted through commonDataHelper.
     */
    private void insertUserProfilePicture(UserProfilePicture param) {
        if (param != null) {
            try {
                Constants.currentUserProfilePicture.setUserId(Constants.USER_ID);
                Constants.currentUserProfilePicture.setImageBlob(param.getImageBlob());
                Constants.currentUserProfilePicture.setImageData(param.getImageData());
                Constants.currentUserProfilePicture.setCreatedDate(param.getCreatedDate());
                Constants.currentUserProfilePicture.setGlobalTime(param.getGlobalTime());
                Constants.currentUserProfilePicture.setSource(param.getSource());
                Constants.currentUserProfilePicture.setUpdatedSource("");
                Constants.currentUserProfilePicture.setDeleted(false);

                this.commonDataHelper.insertUserProfilePictureForHC(Constants.currentUserProfilePicture);

            } catch (Exception localException) {
                Log.d(TAG, "insertWeightSettings : " + localException);
                localException.printStackTrace();
            }
        }
    }

    /**
     * Starts the email check on the thread pool executor rather than the default serial one.
     */
    private void callWebServiceForCheckUserEmailExistance() {
        CheckForUserTask userTask = new CheckForUserTask();
        userTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Collects every empty field into one message first, e.g. empty email and password give the
     * required-field text plus "\n<email label>\n<password label>". Only a complete form goes on
     * to the email pattern and then the password rules, stopping at the first failure.
     */
    private boolean validationForRegistraion() {
        this.userEmail = this.etEmail.getText().toString().trim();
        this.userPassword = this.etPassword.getText().toString();
        String confirmPassword = this.etConfirmPassword.getText().toString();
        String repeatEmail = this.ed_emailaddRepeat.getText().toString().trim();
        String blankErrorMsg = getString(com.obbetia.connect.healthmanager.core.R.string.Validations_RequireFieldMessage);
        boolean isEmptyField = false;

        if (this.userEmail.length() == 0) {
            isEmptyField = true;
            blankErrorMsg = blankErrorMsg + "\n" + getString(com.obbetia.connect.healthmanager.core.R.string.CredentialInfo_Lbl_Email);
        }
        if (repeatEmail.length() == 0) {
            isEmptyField = true;
            blankErrorMsg = blankErrorMsg + "\n" + getResources().getString(com.gardedex.connect.HealthForYou.R.string.CredentialInfo_Lbl_EmailRepeat);
        }
        if (this.userPassword.length() == 0) {
            isEmptyField = true;
            blankErrorMsg = blankErrorMsg + "\n" + getResources().
                    getString(com.obbetia.connect.healthmanager.core.R.string.CredentialInfo_Lbl_Password);
        }
        if (confirmPassword.length() == 0) {
            isEmptyField = true;
            blankErrorMsg = blankErrorMsg + "\n" + getResources().
                    getString(com.obbetia.connect.healthmanager.core.R.string.CredentialInfo_Lbl_ConfirmPassword);
        }
        if (isEmptyField) {
            showError(blankErrorMsg);
            return false;
        } else {
            if (!validateEmail()) {
                showError(getResources().getString(com.obbetia.connect.healthmanager.core.R.
                        string.Validations_EmailValidationMessage));
                return false;
            }
            if (!validatePassword(confirmPassword, repeatEmail))
                return false;
        }
        return true;
    }

	private boolean validatePassword(String confirmPassword,String confirmemail) {

		String[] parts = userEmail.split("@");
		String localEmail = parts[0];

		if(userPassword.contains(" ")){
			showError(getString(com.obbetia.connect.healthmanager.core.R.string.Validations_PasswordContainsWhiteSpace));
			return false;
		}
		else if(userPassword.contains(localEmail)){
			showError(getString(com.obbetia.connect.healthmanager.core.R.string.Validations_PasswordContainsUsername));
			return false;
		}
		else if(!isPasswordPatternvalid()){
			showError(getString(com.obbetia.connect.healthmanager.core.R.string.Validations_RequireFieldMessagePassword)+"\n"+getString(com.obbetia.connect.healthmanager.core.R.string.Validations_PasswordFormatValidationMessage_New));
			return false;
		}
		else if(!userPassword.equals(confirmPassword)){
			showError(getString(com.obbetia.connect.healthmanager.core.R.string.Validations_PasswordDoesNotMatch));
			return false;
		}else if(!userEmail.equals(confirmemail)){
			showError(getString(R.string.Validations_MailDoesNotMatch));
			return false;
		}
		else {
			return true;
		}
	}

	/**
	 * Whole-string match against Constants.PASSWORD_PATTERN_HC; a match on only part of the
	 * password is not enough.
	 */
	private boolean isPasswordPatternvalid(){
		Pattern pattern = Pattern.compile(Constants.PASSWORD_PATTERN_HC);
	
		Matcher matcher = pattern.matcher(userPassword );

		return	matcher.matches();
	}

	private void startNameInfoScreen(){
		startNameInfoScreen(false);
	}
	/**
	 * Opens the next step without finishing this screen: the data privacy screen when a cloud user
	 * registers, otherwise PersonalInfoScreen. Credentials, both newsletter values read from the
	 * checkboxes and whether the email already exists go along as extras.
	 */
	private void startNameInfoScreen(boolean isEmailExit){
		Intent i = null;
		if(Constants.isCloudUserWantsToRegister){
			i = new Intent(this, DataPrivacyActivity.class);
			i.putExtra("From",WelcomeScreenNew.class.getSimpleName());
			i.putExtra("FromReg",1);
		}else{
			i = new Intent(this, PersonalInfoScreen.class);
		}
		i.putExtra("EmailID", userEmail);
		i.putExtra("Password", userPassword);
		if (welcome1personalizedNewsLetter.isChecked()) {
			Constants.isPersonalisedNewsletter = 1;
		} else {
			Constants.isPersonalisedNewsletter = 0;
		}
		
		if(welcomeInformationNewsletter.isChecked()) {
			Constants.isInformationNewsLetter = 1;
		} else {
			Constants.isInformationNewsLetter = 0;
		}
		i.putExtra("PersonalisedNewsletter", Constants.isPersonalisedNewsletter);
		i.putExtra("InformationNewsLetter", Constants.isInformationNewsLetter);
		
		i.putExtra("EmailExist", isEmailExit);
		startActivity(i);
	}

	/**
	 * Copies the login reply into Constants. When the reply has no Settings, the local settings of
	 * Constants.USER_ID are loaded into the reply's glucose, activity, weight, water and picture
	 * fields and into Constants before the copies below. Email and salt are saved in the
	 * LogInUserDetails secure store at the end.
	 */
	private void setUserDetails() throws android.net.ParseException, ParseException {
		Constants.FIRST_NAME = validateUser.getFirstName();
		Constants.LAST_NAME = validateUser.getLastName();
		SimpleDateFormat sdf = new
				SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
		// DOB must match yyyy-MM-dd'T'HH:mm:ss, or a ParseException leaves the method before the
		// remaining fields are copied.
		Date dob = sdf.parse(validateUser.getDOB());
		Calendar c= Calendar.getInstance();
		c.setTime(dob);
		c.set(Calendar.HOUR_OF_DAY,0);
		c.set(Calendar.MINUTE,0);
		c.set(Calendar.SECOND,0);
		c.set(Calendar.MILLISECOND,0);

		Date dobDate = new Date(c.getTimeInMillis());
		Constants.DOB = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.getDefault()).format(dobDate);
		Constants.Gender = validateUser.getGender();
		Constants.HeightCM = validateUser.getHeightCm();
		Constants.HeightFeet = validateUser.getHeightFeet();
		Constants.HeightInch = validateUser.getHeightInch();
		Constants.EMAIL_ID = validateUser.getEmail();
		Constants.isInformationNewsLetter = validateUser.getInformationNewsLetter();
		Constants.isPersonalisedNewsletter = validateUser.getPersonalisedNewsletter();
		Constants.PASSWORD = "";
		Constants.encryptedPassword = validateUser.getEncryptedPassword();
		Constants.FINAL_IDENTIFIER = validateUser.getFinalIdentifier();
		Constants.Gender = validateUser.getGender();

		if (validateUser.getSettings()== null ){
			validateUser.GlucoseSettings = settingsDataHelper.getGlucoseSettingsForUser();
			setGlucoseSettings(validateUser.GlucoseSettings);
			validateUser.ActivitySensorSettings = settingsDataHelper.getActivitySensorSettingsForUser(Constants.USER_ID);
			setActivitySensorSettings(validateUser.ActivitySensorSettings);
			validateUser.WeightSettings = settingsDataHelper.getWeightSettingsForUser(Constants.USER_ID);
			validateUser.WaterSettings = settingsDataHelper.getWaterSettingsForUser(Constants.USER_ID);
			validateUser.UserProfilePicture = commonDataHelper.geUserProfilePictureDataForUser(Constants.USER_ID);
			setWeightSettings(validateUser.WeightSettings);
			setWaterSettings(validateUser.WaterSettings);
			setUserProfilePictureData(validateUser.UserProfilePicture);
		}

		Constants.TargetStartValue_mgdl = Float.valueOf(validateUser.getGlucoseSettings().getTargetStartValue_mgdl());
		Constants.TargetEndValue_mgdl = Float.valueOf(validateUser.getGlucoseSettings().getTargetEndValue_mgdl());
		Constants.TargetStartValue_mmol = Float.valueOf(validateUser.getGlucoseSettings().getTargetStartValue_mmol());
		Constants.TargetEndValue_mmol = Float.valueOf(validateUser.getGlucoseSettings().getTargetEndValue_mmol());
		Constants.DisplayUnit = validateUser.getGlucoseSettings().getDisplayUnit();


		Constants.currentUserActivitySensorSettings.setGoalSteps(validateUser.getActivitySensorSettings().getGoalSteps());
		Constants.currentUserActivitySensorSettings.setGoalSleep(validateUser.getActivitySensorSettings().getGoalSleep());
		Constants.currentUserActivitySensorSettings.setGoal(validateUser.getActivitySensorSettings().getGoal());

		if (validateUser.getWeightSettings() != null) {
			Constants.TargetWeightKG = Float.valueOf(validateUser.getWeightSettings().getTargetWeightKG());
			Constants.currentUserWeightSettings.setTargetWeightKG(validateUser.getWeightSettings().getTargetWeightKG());
			Constants.TargetWeightLB = Float.valueOf(validateUser.getWeightSettings().getTargetWeightLB());
			Constants.currentUserWeightSettings.setTargetWeightLB(validateUser.getWeightSettings().getTargetWeightLB());
		}

		if (validateUser.getWaterSetting() != null) {
			Constants.TargetWater =Float.valueOf(validateUser.getWaterSetting().getTargetWater());
			Constants.currentUserWaterSettings.setTargetWater(validateUser.getWaterSetting().getTargetWater());
		}
		if (validateUser.getUserProfilePicture() != null) {
			Constants.ImageBlob = validateUser.getUserProfilePicture().getImageBlob();
			Constants.ImageData = validateUser.getUserProfilePicture().getImageData();
		}
		HFYSecurePreferences hfySecurePreferences =new HFYSecurePreferences(this, "LogInUserDetails", "SECURE_PREFERENCES_PASSWORD", true);
		hfySecurePreferences.putString("E-Mail",validateUser.getEmail());
		hfySecurePreferences.putString("Salt", validateUser.getSalt());
	}


	/**
	 * Clears IsLastActive for the current user only, and only when that row exists.
	 */
	private void updateCurrentUser() {
		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
		try {
			Cursor c = db.rawQuery("Select * from User where UserId=" + Constants.USER_ID, null);
			if(c != null && c.getCount()>0) {
				if(c.moveToFirst())
				{
						db.execSQL("Update User set IsLastActive=0 where UserId ="+Constants.USER_ID);
				}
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
	/**
	 * Clears the stored device connection keys and asks the scanner service to disconnect.
	 */
	private void showAlertForSAS80Removal(int removeCount, boolean isfromAdd){
		clearPreferences();
		disconnetDevice();
	}
	
	/**
	 * Acts only when a SAS80 MAC is stored: blanks it, saves the settings, reloads them from the
	 * database, then clears preferences and disconnects.
	 */
	private void removeSAS80Device(){
		//Remove From DB
		if (Constants.currentUserAsDeviceSettingsForSAS80 != null && Constants.currentUserAsDeviceSettingsForSAS80.getMACAddress() != null && !Constants.currentUserAsDeviceSettingsForSAS80.getMACAddress().equals("")){
			Constants.currentUserAsDeviceSettingsForSAS80.setMACAddress("");
			settingsDataHelper.updateASDeviceSettings(Constants.currentUserAsDeviceSettingsForSAS80, true);
			Constants.currentUserAsDeviceSettingsForSAS80 = settingsDataHelper.getASDeviceSettingsByUserIdAndDeviceId(Constants.USER_ID, Enumeration.HealthForYouDeviceId.SAS80.getValue());
			//Remove From Shared Preferences
			clearPreferences();
			disconnetDevice();
		}
	}
	
	/**
	 * Removes the last-connected device name and MAC and resets the sas80 flags; commit writes
	 * them synchronously.
	 */
	private void clearPreferences(){
		if(sharedPreferences != null){
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putString("LastConnectedDeviceNameActivitySensor", null);
			editor.putString("LastConnectedDeviceMacActivitySensor", null);
			editor.putString("sas80_MACAdress", null);
			editor.putBoolean("isDisconnectedButAdded", false);
			editor.putBoolean("sas80Added", false);
			editor.commit();
		}
	}
	/**
	 * Starts ScannerService with disconnectService=true on API 18 and later, where the Bluetooth
	 * LE APIs exist; older versions only log.
	 */
	private void disconnetDevice() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			Intent intent = new Intent(this.getApplicationContext(), ScannerService.class);
			intent.putExtra("disconnectService", true);
			startService(intent);
		} else {
			Log.d(TAG, "Your android version is below JELLY_BEAN_MR2 : Api 18");
			log.debug("Your android version is below JELLY_BEAN_MR2 : Api 18");
		}
	}

	private void disconnetDeviceSAS82() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			Intent intent = new Intent(this.getApplicationContext(), ScannerService.class);
			intent.putExtra("disconnectService", true);
			startService(intent);
		} else {
			Log.d(TAG, "Your android version is below JELLY_BEAN_MR2 : Api 18");
			log.debug("Your android version is below JELLY_BEAN_MR2 : Api 18");
		}
	}

	private void disconnetDeviceSAS87() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			Intent intent = new Intent(this.getApplicationContext(), ScannerService.class);
			intent.putExtra("disconnectService", true);
			startService(intent);
		} else {
			Log.d(TAG, "Your android version is below JELLY_BEAN_MR2 : Api 18");
			log.debug("Your android version is below JELLY_BEAN_MR2 : Api 18");
		}
	}
	/**
	 * Same as disconnetDevice but sends the request to ScannerServiceSAS88.
	 */
	private void disconnetDeviceSAS88() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			Intent intent = new Intent(this.getApplicationContext(), ScannerServiceSAS88.class);
			intent.putExtra("disconnectService", true);
			startService(intent);
		} else {
			Log.d(TAG, "Your android version is below JELLY_BEAN_MR2 : Api 18");
			log.debug("Your android version is below JELLY_BEAN_MR2 : Api 18");
		}
	}
	
	
	/**
	 * Check User from Healthforyou Server.
	 */
	private class CheckForUserTask extends AsyncTask<Void, Void, String> {
		/**
		 * Shows the shared progress dialog unless one is already visible or flagged as showing.
		 */
		@Override
		protected void onPreExecute() {
			if (progressDialog == null) {
				progressDialog = GIFHorizontalProgressDialog.getInstance();
			}

			if (!progressDialog.isVisible() && !GIFHorizontalProgressDialog.isShowing) {
				progressDialog.setMessage(getString(com.obbetia.connect.healthmanager.core.R.string.login_dialog_desc));
				progressDialog.setCancelable(false);
				progressDialog.show(getFragmentManager(), TAG);
			}
		}

		/**
		 * Asks the server whether userEmail is registered; a failed call returns null so
		 * onPostExecute can report the failure.
		 */
		@Override
		protected String doInBackground(Void... params) {
			new UserAlreadyExistsService();
			String strResult = null;
			try {
				strResult = UserAlreadyExistsService.callWebErvice(userEmail);
			} catch (Exception e) {
				Log.e(TAG, "CheckForUserTask()", e);
			}
			return strResult;
		}

		/**
		 * Boolean.valueOf yields true only for "true" in any letter case; any other reply counts
		 * as a free address. A free address leads to a check for a local guest, a taken one opens
		 * the next screen with EmailExist true, and null shows the failure message.
		 */
		@Override
		protected void onPostExecute(String result) {
			dismissProgressDialog();
			
			// Check request status
			if(result != null) {
				// Success
				if(!Boolean.valueOf(result)) {
                    // Runs on the main thread; only the first guest row is read.
                    SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
					Cursor cursor = db.query(
							"User",
							new String[] { "UserId", "PersonalisedNewsletter", "InformationNewsLetter", "FirstName", "LastName", "DOB", "Gender", "HeightCM", "HeightFeet", "HeightInch" },
							"IsGuestUser = ?",
							new String[] { String.valueOf(1) },
							null, null, null);
                    if (cursor != null && cursor.getCount() > 0) {
                        cursor.moveToFirst();
                        Constants.USER_ID = cursor.getInt(cursor.getColumnIndex("UserId"));
                        Constants.FIRST_NAME = cursor.getString(cursor.getColumnIndex("FirstName"));
                        Constants.LAST_NAME = cursor.getString(cursor.getColumnIndex("LastName"));
                        // DOB is copied as the stored string, unlike setDetails, which formats it
                        // from milliseconds.
                        Constants.DOB = cursor.getString(cursor.getColumnIndex("DOB"));
                        Constants.Gender = cursor.getInt(cursor.getColumnIndex("Gender"));
                        Constants.HeightCM = cursor.getInt(cursor.getColumnIndex("HeightCM"));
                        Constants.HeightFeet = cursor.getInt(cursor.getColumnIndex("HeightFeet"));
                        Constants.HeightInch = cursor.getInt(cursor.getColumnIndex("HeightInch"));

                        // A guest already registering continues directly; otherwise the dialog
                        // offers to delete the guest and register a new account (Yes) or keep the
                        // guest data and make it a cloud user (negative button).
                        if (Constants.isGuestUserWantsToRegister) {
                            startNameInfoScreen();
                        } else {
                            AlertDialog.Builder alert = new AlertDialog.Builder(WelcomeScreenNew.this);
                            alert.setTitle(com.obbetia.connect.healthmanager.core.R.string.Alert_Header);

                            alert.setMessage(com.obbetia.connect.healthmanager.core.R.string.Registration_AnotherUserAlreadyExists);

                            alert.setCancelable(false);

                            alert.setPositiveButton(com.obbetia.connect.healthmanager.core.R.string.btn_Yes, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    dialog.dismiss();
                                    deleteUserDetails();
                                    // Deletion resets Constants first; the flag set next sends
                                    // startNameInfoScreen to the data privacy screen.
                                    Constants.isCloudUserWantsToRegister = true;
                                    startNameInfoScreen();
                                }
                            });

                            alert.setNegativeButton(R.string.lbl_personal_registration, new DialogInterface.OnClickListener() {

                                public void onClick(DialogInterface dialog, int whichButton) {
                                    dialog.dismiss();
                                    // Making the user a cloud user.
                                    Constants.IS_CLOUD = true;
                                    startNameInfoScreen();
                                }
                            });

                            alert.create().show();
                        }
                    }else{
                        // No guest row: an ongoing cloud or guest registration continues;
                        // otherwise checkUser looks for any other stored user.
                        if (Constants.IS_CLOUD) {
                            startNameInfoScreen();
                        } else if (Constants.isGuestUserWantsToRegister) {
                            startNameInfoScreen();
                        } else if (Constants.isCloudUserWantsToRegister) {
                            startNameInfoScreen();
                        } else {
                            checkUser();
                        }
                    }
                    if (cursor != null) {
                        cursor.close();
                    }
                    DatabaseManager.getInstance().closeDatabase();
				}
				// User already exists
				else {
					log.debug(TAG+ " email already exist");
					// A taken address still continues, with EmailExist true for the next screen to
					// handle.
					startNameInfoScreen(true);
				}
			}
			// Failed
			else {
				showError(getString(com.obbetia.connect.healthmanager.core.R.string.ServerRequest_Msg_Failed));
			}
		}
	}
	

	/**
	 * Hides the shared progress dialog whenever this screen pauses.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		dismissProgressDialog();
	}

	/**
	 * Only an accepted privacy result is handled: it marks GDPR accepted here, stores the login
	 * reply as a new user, stores device-class defaults and opens TabbedActivity.
	 * insertLoginRespInDatabase closes the handle opened here. Exceptions are printed and the
	 * screen stays.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		try{
			if (requestCode == DATA_PRIVACY_REQUEST) {
				if (resultCode == DATA_PRIVACY_RESULT_ACCEPT) {
					isGDPRAcceptedByUser = 1;
					insertLoginRespInDatabase(DatabaseManager.getInstance().openDatabase());
					getSharedPreferences("pref", MODE_PRIVATE).getBoolean("IS_APP_TOUR_SHOWN", false);
					insetDeviceClassDefault();
					startActivity(new Intent(this, TabbedActivity.class));
					finish();
				}
			}

		}catch (Exception e){
			e.printStackTrace();
		}
	}
	/**
	 * Marks the form for clearing on the next onResume.
	 */
	@Override
	protected void onStop(){
		isNeedToClearForm = true;
		super.onStop();
	}

    /**
     * Parses the login response and stores or updates the user data in the
     * database in a background process.
     */
    public class UserOperationTask extends AsyncTask<Boolean, String, Integer> {
        /**
         * Result codes from doInBackground that onPostExecute maps to screens or error dialogs;
         * this ERROR is 4, separate from the outer class's ERROR of 3.
         */
        public static final int ERROR = 4;

        public static final int START_DEVICE_SCREEN = 1;

        public static final int UPDATE_SITE_USER = 2;

        public static final int INVALID_USER_DETAILS = 3;

        public static final int START_DATA_PRIVACY_SCREEN = 5;

        public static final int START_TABBED_ACTIVITY = 0;

        @Override
        protected void onPreExecute() {
            if (progressDialog == null) {
                progressDialog = GIFHorizontalProgressDialog.getInstance();
            }

            if (!progressDialog.isVisible()) {
                if (!GIFHorizontalProgressDialog.isShowing) {
                    progressDialog.setMessage(getResources().getString(com.obbetia.connect.healthmanager.core.R.string.login_dialog_desc));
                    progressDialog.setCancelable(false);
                    progressDialog.show(getFragmentManager(), TAG);
                }
            }


        }

        /**
         * With params[0] true the local user is deleted first. A valid, non-update-site reply is
         * stored as a new user or merged into the row with the same FinalIdentifier. Update-site
         * and invalid replies return their codes; any exception returns ERROR.
         */
        @Override
        protected Integer doInBackground(Boolean... params) {

            int result = START_TABBED_ACTIVITY;

            if (params[0]) {
                deleteUserDetails();
            }

            try {
                // webResponse must already hold the reply JSON.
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

                            // Device id: the reply's, else the stored row's non-empty DeviceId,
                            // else a new one from getDeviceIdForDevice.
                            if (finalDeviceId == null) {
                                if (cursor11.getCount() > 0 && cursor11.getString(cursor11.getColumnIndex("DeviceId")).length() > 0)
                                    finalDeviceId = cursor11.getString(cursor11.getColumnIndex("DeviceId"));
                                else
                                    finalDeviceId = getDeviceIdForDevice(validateUser.getFinalIdentifier(), "AN", Utilities.getVersionNumber(1));
                            }
                            Constants.APP_DEVICE_ID = finalDeviceId;
                            // New on this device: with GDPR already accepted the reply is inserted
                            // now and START_TABBED_ACTIVITY returned before the fresh-login flag
                            // at the end; otherwise the privacy screen must accept first and
                            // onActivityResult performs the insert.
                            if (cursor11.getCount() == 0) {
                                cursor11.close();
                                if (validateUser.getIsGDPRAccepted() == 1) {
                                    insertLoginRespInDatabase(db);
                                    return result;
                                } else {
                                    DatabaseManager.getInstance().closeDatabase();
                                    return START_DATA_PRIVACY_SCREEN;
                                }
                            } else {
                                Constants.USER_ID = cursor11.getInt(cursor11.getColumnIndex("UserId"));
                                int userID = Constants.USER_ID;
                                // Existing row: device id, encrypted password and GlobalTime are
                                // written, then each settings table is checked against timestamps
                                // from the reply and reloaded into Constants.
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

                                        // Compares the stored GlucoseSettings GlobalTime with the
                                        // reply's glucose GlobalTime.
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

                                        // The stored ASSettings GlobalTime is compared with the
                                        // reply's glucose GlobalTime.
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
                                        // Skipped when the stored timestamp is null or empty.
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
                                        // The profile picture timestamp is compared with the
                                        // reply's picture GlobalTime.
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
                                        // Compared with the first duration entry of the reply,
                                        // when the reply has a list.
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
                                // Marks this user last active and clears the flag on all others
                                // before closing the database.
                                cursor11 = db.rawQuery("Select * from User where UserId=" + Constants.USER_ID, null);

                                if (cursor11 != null && cursor11.getCount() > 0) {
                                    if (cursor11.moveToFirst()) {
                                        ContentValues contentValues = new ContentValues();
                                        contentValues.put("IsLastActive", true);
                                        db.update("User", contentValues, "UserId=" + Constants.USER_ID, null);
                                    }
                                }
                                cursor11.close();
                                db.execSQL("Update User set IsLastActive=0 where UserId <>" + Constants.USER_ID);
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
            // Reached only on the existing-user path; the fresh-login flag is written as false
            // here.
            ApplicationMgmt.closeTabbedActivity();
            if (sharedPreferences != null) {
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putBoolean("IsFreshLogin", false);
                editor.commit();
            }
            log.error("Login Finish");
            return result;
        }

        @Override
        protected void onProgressUpdate(String... values) {
            progressDialog.setMessage(values[0]);
        }

        /**
         * Maps result codes to screens; error dialogs are only shown while the screen is not
         * finishing.
         */
        @Override
        protected void onPostExecute(Integer result) {
            dismissProgressDialog();
            if (result == START_TABBED_ACTIVITY) {
                SharedPreferences prefs = getSharedPreferences("pref", Context.MODE_PRIVATE);
                prefs.getBoolean("IS_APP_TOUR_SHOWN", false);
                insetDeviceClassDefault();
                Intent intent = new Intent(WelcomeScreenNew.this, TabbedActivity.class);
                WelcomeScreenNew.this.startActivity(intent);
                WelcomeScreenNew.this.finish();
            } else if (result == START_DATA_PRIVACY_SCREEN) {
                try {
                    Intent intent = new Intent(WelcomeScreenNew.this, DataPrivacyActivity.class);
                    intent.putExtra("FromLogin", 1);
                    // Copies the reply into Constants again on the main thread before the privacy
                    // screen opens; its result comes back to onActivityResult.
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
                // Update-site users get device-class defaults and go to the privacy screen with
                // IS_UPDATE_SITE_USER set.
                insetDeviceClassDefault();
                Intent intent = new Intent(WelcomeScreenNew.this, DataPrivacyActivity.class);
                com.obbetia.connect.healthmanager.core.util.Constants.IS_UPDATE_SITE_USER = true;
                WelcomeScreenNew.this.startActivity(intent);
                WelcomeScreenNew.this.finish();
                ApplicationMgmt.closeTabbedActivity();
            } else if (result == INVALID_USER_DETAILS) {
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

	/**
	 * Deletes the current user's data and resets user Constants in the background, then returns
	 * the flag it was started with: 1 opens the data privacy screen, 3 restarts this screen, other
	 * values do nothing.
	 */
	private class DeleteExistingUserTask extends AsyncTask<Integer, Void, Integer> {

		@Override
		protected Integer doInBackground(Integer... params) {
			// Preference keys include the id, so they are removed before USER_ID is reset below.
			userDataHelper.deleteUser(Constants.USER_ID, WelcomeScreenNew.this);
			// Remove AccessToken and SyncIntervalTime from secure preferences
			securePreferences.removeValue("AccessToken_" + Constants.USER_ID);
			securePreferences.removeValue("SyncIntervalTime_" + Constants.USER_ID);
			sharedPreferences.edit().remove("needToShowCallTextPermissionForUser_"
					+ Constants.USER_ID).commit();
			sharedPreferences.edit().remove("needToShowLocationPermissionForUser_"
					+ Constants.USER_ID).commit();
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

			Constants.currentUserActivitySensorSettings=null;
			Constants.currentUserActivitySensorSettings=new ActivitySensorSettings();
			Constants.currentUserWeightSettings=null;
			Constants.currentUserWeightSettings=new WeightSettings();
			Constants.currentUserProfilePicture=new UserProfilePicture();
			Constants.ImageBlob=null;
			Constants.ImageData="";
			Constants.currentUserAsDeviceSettingsForSAS80=new ASDeviceSettings();
			Constants.currentUserAsDeviceSettingsForSAS82=new ASDeviceSettings();
			Constants.currentUserAsDeviceSettingsForSAS87=new ASDeviceSettings();
			Constants.currentUserAsDeviceSettingsForSAS88=new ASDeviceSettings();

			return params[0];
		}

		@Override
		protected void onPostExecute(Integer result) {

			if (result == 1) {
				startPersonalInfoScreen(true);
			} else if (result == 3) {
				startLogInScreenNew();
			}
		}

	}

	/**
	 * Deletion used when a new account replaces the stored one: besides user data and Constants it
	 * resets the DevicePreference store, then opens the data privacy screen whatever argument it
	 * was given.
	 */
	private class DeletionTask extends AsyncTask<Integer, Void, Integer> {

		@Override
		protected void onPreExecute() {
			if (null == progressDialog) {
				progressDialog = GIFHorizontalProgressDialog.getInstance();
			}
			if (!progressDialog.isVisible() && !GIFHorizontalProgressDialog.isShowing) {
				progressDialog.setMessage(getResources().getString(com.obbetia.connect.healthmanager.core.R.string.login_dialog_desc));
				progressDialog.show(getFragmentManager(), TAG);
			}
		}

		@Override
		protected Integer doInBackground(Integer... params) {
			userDataHelper.deleteUser(Constants.USER_ID, WelcomeScreenNew.this);
			securePreferences.removeValue("AccessToken_" + Constants.USER_ID);
			securePreferences.removeValue("SyncIntervalTime_" + Constants.USER_ID);
			sharedPreferences.edit().remove("needToShowCallTextPermissionForUser_"
					+ Constants.USER_ID).commit();
			sharedPreferences.edit().remove("needToShowLocationPermissionForUser_"
					+ Constants.USER_ID).commit();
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

			Constants.BF800DeviceConfiguration =
					new DeviceClientRelationship();
			Constants.currentBm75User = null;
			Constants.currentSBM68User = null;
			Constants.currentSBM67User = null;
			Constants.currentSBM69User = null;
			Constants.currentSBM37User = null;
			Constants.currentSBC53User = null;
			Constants.currentBF800User = null;
			Constants.currentBF800User = new DeviceClientDetails();

			Constants.currentUserActivitySensorSettings=null;
			Constants.currentUserActivitySensorSettings=new ActivitySensorSettings();
			Constants.currentUserWeightSettings=null;
			Constants.currentUserWeightSettings=new WeightSettings();
			Constants.currentUserProfilePicture=new UserProfilePicture();
			Constants.ImageBlob=null;
			Constants.ImageData="";
			Constants.currentUserAsDeviceSettingsForSAS80=new ASDeviceSettings();
			Constants.currentUserAsDeviceSettingsForSAS82=new ASDeviceSettings();
			Constants.currentUserAsDeviceSettingsForSAS87=new ASDeviceSettings();
			Constants.currentUserAsDeviceSettingsForSAS88=new ASDeviceSettings();
			// Every device class name is set visible, and slot keys "0" to "5" are mapped to 1 to
			// 6.
			deviceClassNames = commonDataHelper.getDeviceClasses();
			SharedPreferences.Editor editor = deviceClassSharedPreferences.edit();
			for (String name : deviceClassNames) {
				editor.putBoolean(name, true);
			}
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
		protected void onPostExecute(Integer result) {
			dismissProgressDialog();
			// doInBackground set IS_GUEST false; a start from the guest button sets it back to
			// true before the privacy screen opens.
			if (!TextUtils.isEmpty(clickedOn) && clickedOn.equals(btn_guest_user.getText().toString())) {
				Constants.IS_GUEST = true;
			}
			startPersonalInfoScreen(true);
		}
	}


	/**
	 * Turns a stored local user into a cloud account. It only does work with a connection and
	 * Constants.IS_CLOUD, otherwise it returns ERROR. The create-user reply supplies the final
	 * identifier and device id, the user's Source prefixes are rewritten across 21 tables, and the
	 * User row and settings are updated from the reply before synchronization starts.
	 */
	private class UpdateGuestUser extends AsyncTask<Void, String, Integer> {

		public static final int START_TABBED_ACTIVITY = 0;
		public static final int INVALID_USER_DETAILS = 1;
		public static final int ACCOUNT_BLOCKED = 2;
		public static final int ERROR = 3;

		@Override
		protected void onPreExecute() {
			if (progressDialog == null) {
				progressDialog = GIFHorizontalProgressDialog.getInstance();
			}
			if (!progressDialog.isVisible() && !GIFHorizontalProgressDialog.isShowing) {
				progressDialog.setMessage(getResources().getString(com.obbetia.connect.healthmanager.core.R.string.login_dialog_desc));
				progressDialog.setCancelable(false);
				progressDialog.show(getFragmentManager(), TAG);
			}
		}

		@Override
		protected Integer doInBackground(Void... params) {
			// Send request for existing user
			if (haveInternet()) {
				try {
					if (Constants.IS_CLOUD) {
						String strExistingUser = callExistingUserWebService();
						Gson gson = new Gson();
						newUserDetails = gson.fromJson(strExistingUser, PostCreateNewUserDetails.class);
						// A null reply, or one whose getsendMaxFailedPasswordAttemptEmail is true,
						// returns ACCOUNT_BLOCKED; a reply without a final identifier returns
						// INVALID_USER_DETAILS.
						if (newUserDetails != null && !newUserDetails.getsendMaxFailedPasswordAttemptEmail()) {
							if (newUserDetails.getFinalIdentifier() != null) {
								SQLiteDatabase sqLiteDatabase =
										DatabaseManager.getInstance().openDatabase();
								String tempDeviceId = newUserDetails.getDeviceId();
								Constants.encryptedPassword = newUserDetails.getEncryptedPassword();
								Constants.EMAIL_ID = newUserDetails.getEmail();
								// Checking the device ID is updated for the user
								Cursor cursor = sqLiteDatabase.rawQuery("Select * from User Where UserId=" + Constants.USER_ID, null);
								cursor.moveToFirst();
								// Device id: the reply's if present; otherwise the stored one,
								// unless it is missing or equals the fixed literal below, in which
								// case getDeviceIdForDevice requests a new id.
								if (tempDeviceId == null) {
									if (cursor.getCount() > 0 && cursor.getString(cursor.getColumnIndex("DeviceId")) != null) {

										if (cursor.getString(cursor.getColumnIndex("DeviceId")).equals("******")) {
											Constants.APP_DEVICE_ID = getDeviceIdForDevice(newUserDetails.getFinalIdentifier(),
													"AN", Utilities.getVersionNumber(1));
										} else {
											Constants.APP_DEVICE_ID = cursor.getString(cursor.getColumnIndex("DeviceId"));
										}
									} else {
										Constants.APP_DEVICE_ID = getDeviceIdForDevice(newUserDetails.getFinalIdentifier(),
												"AN", Utilities.getVersionNumber(1));
									}
								} else {
									Constants.APP_DEVICE_ID = tempDeviceId;
								}

								// Replace the old source prefix of the user's records with the cloud app type and device ID
								//Table name array
								String tableName[] = {"User", "Settings", "GlucoseSettings", "ASSettings",
										"DeviceClassDurationSettings", "Measurements", "ScaleMeasurements", "GlucoseMeasurements", "Medication",
										"UserDevices", "MeasurementMedicationRef", "DeviceClientRelationship", "ASMeasurementDetails", "ASMeasurements", "SleepMaster",
										"WeightSettings", "WaterSettings" ,"TemperatureMeasurements" ,"WaterMeasurements", "UserProfilePicture", "ASDeviceSettings"};


								// New Source prefix: app type and version followed by the device
								// id.
								String strcloudAppTypeANDDeviceID = Constants.APP_TYPE_AND_VERSION + Constants.APP_DEVICE_ID;
								Cursor cursSource = sqLiteDatabase.query("User", new String[]{"Source"}, "UserId=" + Constants.USER_ID, null,
										null, null, null);
								if (cursSource != null && cursSource.getCount() > 0) {
									cursSource.moveToFirst();
									// The first 11 characters of the user's Source form the old
									// prefix; Source must be at least 11 characters long, or
									// substring throws and the task returns ERROR.
									String oldSource = cursSource.getString(0).substring(0, 11); // get only first 11 characters
									for (int i = 0; i < tableName.length; i++) {

										// Replaces every occurrence of the old prefix in Source
										// and UpdatedSource of this user's rows that start with
										// it. Example: with old prefix P and new prefix N, "Pxyz"
										// becomes "Nxyz"; the doubled % in the bound LIKE pattern
										// is two wildcards and matches like one.
										sqLiteDatabase.execSQL("Update " + tableName[i] + " Set Source = replace(Source, ?, ?)" +
												", UpdatedSource = replace(UpdatedSource, ?, ?) " +
												"where UserId = " + Constants.USER_ID + " And (Source like ? OR UpdatedSource like ?)",
												new Object[]{oldSource, strcloudAppTypeANDDeviceID, oldSource, strcloudAppTypeANDDeviceID,
														oldSource + "%%", oldSource + "%%"});
									}
									// DeviceClientDetails is updated without a UserId filter, so
									// every row starting with the old prefix changes.
									sqLiteDatabase.execSQL("Update DeviceClientDetails Set Source = replace(Source, ?, ?)" +
											", UpdatedSource = replace(UpdatedSource, ?, ?) " +
											"where (Source like ? OR UpdatedSource like ?)",
											new Object[]{oldSource, strcloudAppTypeANDDeviceID, oldSource, strcloudAppTypeANDDeviceID,
													oldSource + "%%", oldSource + "%%"});
									// SleepDetails has only its Source rewritten.
									sqLiteDatabase.execSQL("Update SleepDetails Set Source = replace(Source, ?, ?) " +
											"where UserId = " + Constants.USER_ID + " And (Source like ?)",
											new Object[]{oldSource, strcloudAppTypeANDDeviceID, oldSource + "%%"});
									// Queued sync records have the old prefix replaced inside
									// their JSON text.
									sqLiteDatabase.execSQL("Update SynchronizationQueue Set RecordData = replace(RecordData, ?, ?) " +
											"where UserId = " + Constants.USER_ID,
											new Object[]{oldSource, strcloudAppTypeANDDeviceID});
									cursSource.close();
								}

								// With the user row present, the user, activity, weight, water,
								// picture, glucose and duration settings are updated from the
								// reply in that order.
								if (cursor.getCount() > 0) {
									// updating user details to user table
									sqLiteDatabase.update("User", getUpdateduserCV(),
											"UserId=" + Constants.USER_ID, null);
									// updating PA settings to ASSettings table

									ActivitySensorSettings activitySensorSettings = getCurrentActivitySensorSettings(newUserDetails.getActivitySensorSettings());
									settingsDataHelper.updateASSettingsForHC(activitySensorSettings);


									WeightSettings weightSettings=null;
									weightSettings=getCurrentWeightSettings(newUserDetails.getWeightSettings());
									settingsDataHelper.updateWeightSettingsForHC(weightSettings);

									WaterSettings waterSettings=null;
									waterSettings=getCurrentWaterSettings(newUserDetails.getWaterSettings());
									settingsDataHelper.updateWaterSettingsForHFY(waterSettings);

									UserProfilePicture userProfilePicture=null;
									userProfilePicture=getCurrentUserProfilePictureData(newUserDetails.getUserProfilePicture());
									commonDataHelper.updateUserProfilePictureForHC(userProfilePicture);

									// updating BG settings  to GlucoseSettings  table
									sqLiteDatabase.update("GlucoseSettings", getUpdatedGlucoseSettingsCV(),
											"UserId=" + Constants.USER_ID, null);
									// Updating duration settings according to device class
									if (newUserDetails.getDeviceClassDurationSetting().size() != 0) {
										// Duration rows are matched by user id and the entry's
										// Duration value.
										for (int i = 0; i < newUserDetails.getDeviceClassDurationSetting().size(); i++) {
											sqLiteDatabase.update("DeviceClassDurationSettings", getUpdatedDevicesettingsCV(i),
													"UserId=? and Duration=?", new String[]
															{Constants.USER_ID + "",  newUserDetails.getDeviceClassDurationSetting()
																	.get(i).getDuration()});

										}
									}
									Cursor cursorLastActiveUser = sqLiteDatabase.rawQuery("Select * from User where UserId=" + Constants.USER_ID, null);
									if (null != cursorLastActiveUser && cursorLastActiveUser.getCount() > 0) {
										if (cursorLastActiveUser.moveToFirst()) {
											ContentValues contentValues = new ContentValues();
											contentValues.put("IsLastActive", true);
											sqLiteDatabase.update("User", contentValues,
													"UserId=" + Constants.USER_ID, null);
										}
									}
									cursorLastActiveUser.close();
									sqLiteDatabase.execSQL("Update User set IsLastActive=0 where UserId <>" + Constants.USER_ID);
									//now insert SyncRecordhistory
									WelcomeScreenNew.this.insert_SyncRecordHistory();
									WelcomeScreenNew.this.insertUserSyncSettings();
									DatabaseManager.getInstance().closeDatabase();
									// Flags cleared before synchronization starts so later screens
									// treat the user as a registered one.
									Constants.IS_CLOUD = false;
									Constants.IS_GUEST = false;
									// Progress text is delivered to the dialog through
									// onProgressUpdate on the main thread.
									publishProgress(getString(com.obbetia.connect.healthmanager.core.R.string.Progress_Synchronization));
									ApplicationMgmt.closeTabbedActivity();
									Synchronization synchronization = new Synchronization(WelcomeScreenNew.this);
									synchronization.startSynchronization();
									return START_TABBED_ACTIVITY;
								} else {
									return INVALID_USER_DETAILS;
								}
							} else {
								return INVALID_USER_DETAILS;
							}
						} else {
							return ACCOUNT_BLOCKED;
						}
					}
				} catch (Exception e) {
					Log.e(TAG, "performTask()", e);
					log.error("performTask() - ", e);
					return ERROR;
				}
			}
			return ERROR;
		}

		@Override
		protected void onProgressUpdate(String... message) {
			progressDialog.setMessage(message[0]);
		}

		@Override
		protected void onPostExecute(Integer result) {
			dismissProgressDialog();
			// Success sets IS_LANGUAGE, stores device-class defaults and opens TabbedActivity;
			// error codes only show a dialog while the screen is not finishing.
			if (result == START_TABBED_ACTIVITY) {
				Constants.IS_LANGUAGE = true;
				WelcomeScreenNew.this.insetDeviceClassDefault();
				Intent intent = new Intent(WelcomeScreenNew.this, TabbedActivity.class);
				startActivity(intent);
				finish();
			} else if (result == INVALID_USER_DETAILS) {
				if (!isFinishing())
					showError(getResources().getString(com.obbetia.connect.healthmanager.core.R.string.Validations_InvalidCredentials));
			} else if (result == ACCOUNT_BLOCKED) {
				if (!isFinishing())
					showError(getResources().getString(com.obbetia.connect.healthmanager.core.R.string.Account_Blocked));
			} else if (result == ERROR) {
				if (!isFinishing())
					showError(getResources().getString(com.obbetia.connect.healthmanager.core.R.string.ServerRequest_Msg_Failed));
			}
		}
	}
}
