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

public class WelcomeScreenNew extends AppCompatActivity implements View.OnClickListener, View.OnFocusChangeListener {

    /**
     * Describes one device class: its name, whether it is shown, and its position.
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

    private final Logger log = LoggerFactory.getLogger(WelcomeScreenNew.class);

    private static final String TAG = WelcomeScreenNew.class.getSimpleName();

    public static WelcomeScreenNew instance;
    /**
     * Screen id sent to the tracker, numbered one after the splash screen.
     */
    public static final int TAG_ID = SplashScreen.TAG_ID + 1;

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

    private String currentAccessToken;

    private CommonDataHelper commonDataHelper = null;
    private SettingsDataHelper settingsDataHelper;

    private GIFHorizontalProgressDialog progressDialog = null;

    private String webResponse;
    private PostCreateNewUserDetails newUserDetails;
    private GetValidateUserDetails validateUser;

    private static final String USER_DOES_NOT_EXIST = "UserDoesNotExist";
    private static final String ERROR_IN_MAIL_SENDING = "ErrorInMailSending";
    private ArrayList<String> deviceClassNames = null;

    private String defaultLocale = "";
    private SharedPreferences deviceClassSharedPreferences = null;
    private UserDataHelper userDataHelper = null;
    private String clickedOn = null;
    private SharedPreferences sharedPreferences = null;

    /**
     * Same value that String.indexOf returns when nothing is found.
     */
    public static final int INDEX_NOT_FOUND = -1;

    private boolean flag = true;

    private int isGDPRAcceptedByUser = 0;
    private String userEmail = "";
    private String userPassword = "";
    private int userPersonalisedLetter = 0;
    private int userInformationNewsLetter = 0;
    private HFYSecurePreferences securePreferences = null;

    private AlertDialog alertDialog;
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


    private boolean isCheckBoxOneExpanded = false, isCheckBoxTwoExpanded = false;
    private boolean isNeedToClearForm = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept in a static field so other screens can reach the running welcome screen.
        instance = this;
        ApplicationMgmt.setTrackerScreenName(TAG_ID);
        ApplicationMgmt.setWelcomeScreenNew(this);
        setContentView(R.layout.welcome_login_screen_for_hfy);


        // Each visit to this screen starts with the registration marked as not done.
        Constants.IS_REGISTRATION_PROCESS_DONE = false;

        // Resizing keeps the registration fields and buttons reachable above the soft keyboard.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        robotoCondensedRegular = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Regular.ttf");

        // To connect to the local database
        if (DatabaseManager.mDatabaseHelper == null) {
            // Initialised only once per process. The application context is preferred so the
            // shared helper does not hold on to this activity.
            DatabaseManager.initializeInstance(DatabaseHelper.getInstance(ApplicationMgmt.app != null
                    ? ApplicationMgmt.app
                    .getApplicationContext() : getApplicationContext()));
        }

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


        securePreferences = new HFYSecurePreferences(this, "Synchronization", "YOUR_SECURE_PREFERENCES_KEY", true);

        ivInformationNewsLetter.setOnClickListener(this);
        ivPersonalizedNewsLetter.setOnClickListener(this);

        btn_guest_user.setOnClickListener(this);
        btn_cancel.setOnClickListener(this);

        btnRegistration = (Button) findViewById(R.id.btn_registration_confirm);
        // These look up the same ids as informationNewsLetter and personalizedNewsLetter, so both
        // names refer to the same two checkboxes.
        welcome1personalizedNewsLetter = (CheckBox) findViewById(R.id.personalizedNewsLetter);
        welcomeInformationNewsletter = (CheckBox) findViewById(R.id.informationNewsLetter);


        btnRegistration.setOnClickListener(this);
        welcome1personalizedNewsLetter.setOnClickListener(this);
        welcomeInformationNewsletter.setOnClickListener(this);
        welcomeInformationNewsletter.setTypeface(robotoCondensedRegular);


        informationNewsLetter.setOnClickListener(this);
        personalizedNewsLetter.setOnClickListener(this);
        // Matches any default locale whose lowercased string contains "de", such as "de_DE" or
        // "de_AT". Only those users are offered the personalised newsletter.
        if (Locale.getDefault().toString().toLowerCase(Locale.getDefault()).contains("de")) {
            rvPersonalizedNewsLetter.setVisibility(View.VISIBLE);
            welcome1personalizedNewsLetter.setVisibility(View.VISIBLE);
            tvpersonalizedNewsLetter.setText(Html.fromHtml(getString(R.string.lbl_PersonalizedNewsLetter)));
            tvpersonalizedNewsLetter.setMovementMethod(LinkMovementMethod.getInstance());
            welcome1personalizedNewsLetter.setMovementMethod(LinkMovementMethod.getInstance());
            welcome1personalizedNewsLetter.setTypeface(robotoCondensedRegular);
        } else {
            welcome1personalizedNewsLetter.setVisibility(View.GONE);
            rvPersonalizedNewsLetter.setVisibility(View.GONE);
        }

        // The choice is stored as 1 or 0 in a static flag rather than in this activity, so later
        // steps can read it after the screen is gone.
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

        // Same 1/0 convention as the personalised newsletter flag.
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

        tvHans.setText(Html
                .fromHtml(getString(R.string.lbl_HansPersonalizedNewsLetterCheck_clickhere)));
        tvHans.setMovementMethod(LinkMovementMethod.getInstance());
        tvGotoLidl.setText(Html
                .fromHtml(getString(R.string.lbl_Lidl_PersonalizedNewsLetterCheck_clickhere)));
        tvGotoLidl.setMovementMethod(LinkMovementMethod.getInstance());
        deviceClassSharedPreferences = getSharedPreferences("DevicePreference", Context.MODE_PRIVATE);

        userDataHelper = new UserDataHelper();
        etEmail = findViewById(R.id.ed_emailadd);
        ed_emailaddRepeat = findViewById(R.id.ed_emailaddRepeat);
        etPassword = findViewById(R.id.ed_password);
        etConfirmPassword = findViewById(R.id.ed_confirmpwd);

        sharedPreferences = getSharedPreferences("ConnectionPreferences", Context.MODE_PRIVATE);

        sharedPreferencesForAlarm = getSharedPreferences("isDeviceSAS80", Context.MODE_PRIVATE);


        // Shown by default. setInitialData may hide it again depending on the launch extras.
        btn_guest_user.setVisibility(View.VISIBLE);
        getDefaultLocale();

        // setLoginLayout reads Constants.isGuestUserWantsToRegister, and setBGTint runs last so
        // the first tint matches whichever field already has focus.
        initializeanimation();
        setInitialData();
        setLoginLayout();
        setFocusListener();
        setBGTint();

    }


    private void setFocusListener() {
        etEmail.setOnFocusChangeListener(this);
        ed_emailaddRepeat.setOnFocusChangeListener(this);
        etPassword.setOnFocusChangeListener(this);
        etConfirmPassword.setOnFocusChangeListener(this);
    }

    /**
     * All four fields are retinted because a focus change on one field also means another field
     * lost focus.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        setBGTint();
    }

    /**
     * The focused field gets the accent tint. A null tint list restores the default background
     * tint on the others.
     */
    private void setBGTint() {
        etEmail.setBackgroundTintList(etEmail.isFocused() ? getResources().getColorStateList(R.color.accent) : null);
        ed_emailaddRepeat.setBackgroundTintList(ed_emailaddRepeat.isFocused() ? getResources().getColorStateList(R.color.accent) : null);
        etPassword.setBackgroundTintList(etPassword.isFocused() ? getResources().getColorStateList(R.color.accent) : null);
        etConfirmPassword.setBackgroundTintList(etConfirmPassword.isFocused() ? getResources().getColorStateList(R.color.accent) : null);

    }

    private void setLoginLayout() {
        // The resource text must hold a pair of '%' markers around the login word, or
        // indexes.get(1) below throws. The text between them is swapped for the login label, and
        // the markers are then removed for display.
        String fText = getResources().getString(R.string.CredentialInfo_Lbl_AlreadyRegistered);
        List<Integer> indexes = new ArrayList<Integer>();
        String backString = substringBetween(fText, "%", "%");
        String firstreplace = getResources().getString(R.string.SignIn_lbl_login);
        String markedText = replace(fText, "%" + backString + "%", "%" + firstreplace + "%", -1);
        String linkText = substringBetween(markedText, "%", "%");
        String displayText = replace(markedText, "%" + linkText + "%", linkText, -1);
        // Positions of the '%' markers around the login link text
        int index = -1;
        while ((index = markedText.indexOf("%", index + 1)) != -1) {
            indexes.add(index);
            index += 1;
        }
        SpannableString spanTxt = new SpannableString(displayText);


        // The span bounds come from markedText but are applied to displayText, which lacks the
        // first '%'. So the end is the second marker's index minus one. For "Already %Login%?" the
        // markers sit at 8 and 14, and the span [8, 13) covers exactly "Login" in "Already
        // Login?".
        spanTxt.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View view) {

                // This flag is read at click time, while the link colour below is fixed when the
                // text is built. A guest who wants to register sees a grey link that does nothing.
                if (!Constants.isGuestUserWantsToRegister) {

                    Intent intent = new Intent(WelcomeScreenNew.this, WelcomeLoginScreen.class);
                    startActivity(intent);

                }


            }
        }, indexes.get(0), indexes.get(1) - 1, 0);

        int color = Constants.isGuestUserWantsToRegister ? getResources().getColor(R.color.grey_lighter) : getResources().getColor(R.color.hfy_login_button);
        spanTxt.setSpan(new ForegroundColorSpan(color),
                indexes.get(0), indexes.get(1) - 1, 0);


        loginlayout.setMovementMethod(LinkMovementMethod.getInstance());
        loginlayout.setText(spanTxt, TextView.BufferType.SPANNABLE);
        loginlayout.setSelected(true);

    }

    /**
     * Returns the text between the first open marker and the next close marker after it. For
     * "a%b%c" with "%" and "%" that is "b", and for "%%" it is an empty string. Returns null if
     * any argument is null or either marker is missing.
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
     * A negative max replaces every match and a positive max replaces at most that many. A max of
     * 0, an empty text or search string, or a null replacement returns the text unchanged.
     */
    public static String replace(String text, String searchString, String replacement, int max) {
        if (!TextUtils.isEmpty(text) && !TextUtils.isEmpty(searchString) && replacement != null && max != 0) {
            int start = 0;
            int end = text.indexOf(searchString, start);
            if (end == -1) {
                return text;
            }
            int replLength = searchString.length();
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
            // For example, replacing "%x%" (3 chars) with "%Login%" (7 chars) and max -1 gives
            // increase 4 * 16 = 64. The builder then starts at text.length() + 64 and grows
            // further if needed.
            increase *= multiplier;
            StringBuilder buf = new StringBuilder(text.length() + increase);
            while (end != -1) {
                buf.append(text.substring(start, end));
                buf.append(replacement);
                start = end + replLength;
                // With a negative max this countdown never reaches zero in practice, so the loop
                // runs until no match is left.
                if (--max == 0) {
                    break;
                }
                end = text.indexOf(searchString, start);
            }
            buf.append(text.substring(start));
            return buf.toString();
        }
        return text;
    }


    public Toolbar displayToolbar(int toolbarId, int backgroundColor,
                                  int titleId, int backBtnId, int titleTextColor,
                                  int backBtnColor, String screenTitle, boolean isVisible,
                                  boolean isBackNeeded) {
        // The toolbar id must exist in the current layout, so this is only called after
        // setContentView.
        Toolbar toolbar = findViewById(toolbarId);
        toolbar.setBackgroundColor(getResources().getColor(backgroundColor));
        setSupportActionBar(toolbar);

        TextView tvTitle = toolbar.findViewById(titleId);
        tvTitle.setTextColor(getResources().getColor(titleTextColor));

        tvTitle.setText(screenTitle);

        tvTitle.setVisibility(isVisible ? View.VISIBLE : View.GONE);

        ImageView ivBack = toolbar.findViewById(backBtnId);

        ivBack.setVisibility(isBackNeeded ? View.VISIBLE : View.GONE);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back icon follows the same path as the system back key.
                WelcomeScreenNew.this.onBackPressed();
            }
        });

        // Cleared so the action bar's default title does not appear next to the custom title view.
        getSupportActionBar().setTitle("");
        return toolbar;
    }

    /**
     * With no extras nothing changes here: the guest button stays visible from onCreate and the
     * cancel button keeps its layout default.
     */
    private void setInitialData() {
        mIntent = getIntent();
        Bundle extras = getIntent().getExtras();
        Log.d("IsGuest => ", "IsGuest => " + Constants.IS_GUEST);

        if (extras != null) {
            Log.d("IsGuest => ", "IsGuest => " + extras.getBoolean("Login"));
            // Arriving from login or as a guest who wants to register offers cancel instead of
            // guest access, and the login line stops being clickable.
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

    private void initializeanimation() {
        animShow = AnimationUtils.loadAnimation(this, R.anim.view_show);

    }
}
