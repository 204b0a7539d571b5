package com.cydezo.healthcoach.registration;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import com.obbetia.connect.healthmanager.core.controls.OnDateCancelListener;
import com.obbetia.connect.healthmanager.core.controls.OnDateSetListener;
import com.obbetia.connect.healthmanager.core.json.PostCreateNewUserDetails;
import com.obbetia.connect.healthmanager.core.json.PostUpdateRegistrationDetails;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.data.datahelper.CommonDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.SettingsDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.UserDataHelper;
import com.gardedex.connect.HealthForYou.R;
import com.gardedex.connect.HealthForYou.logger.Logger;
import com.gardedex.connect.HealthForYou.logger.LoggerFactory;
import com.cydezo.WelcomeScreenNew;
import com.cydezo.healthcoach.application.ApplicationMgmt;
import com.cydezo.healthcoach.widget.cs_textview.HFTextviewRobotoRegular;
import com.cydezo.util.BaseActivity;
import com.cydezo.util.GIFHorizontalProgressDialog;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class PersonalInfoScreen extends BaseActivity implements View.OnClickListener, OnDateSetListener, OnDateCancelListener
        , View.OnFocusChangeListener {

    private static final String TAG = PersonalInfoScreen.class.getSimpleName();
    /**
     * The analytics screen id is one past the welcome screen's id.
     */
    public static final int TAG_ID = WelcomeScreenNew.TAG_ID + 1;


    private EditText etHeight, etBirthDate,etgender;

    /**
     * This field is static and is replaced with a new helper on every onCreate.
     */
    public static UserDataHelper userDataHelper = null;
    private HFTextviewRobotoRegular tvAddImgProfile;

    private int BloodPressureClass = 1;
    private int BloodGlucoseClass = 2;
    private Calendar dobCalendar;

    private final Logger log = LoggerFactory.getLogger(PersonalInfoScreen.class);
    private Intent allInfo;
    private GIFHorizontalProgressDialog progressDialog;
    private final static int START_TABBED_ACTIVITY = 1;
    private final static int ACCOUNT_BLOCKED = 2;
    private final static int ERROR = 3;
    private Button btnSignUp;
    private Button btnPrev, btnNext;
    private LinearLayout llIconImage;

    private int insertedId;
    private String webResponse;
    private SharedPreferences sharedPreferences;
    private ImageView ivProfilePic;
    private Button termsconditions;
    private View terms_connditions_view;
    private Button dataprivacypolicy;
    private View dataprivacypolicy_view;

    private int GenderPickerStatus = 1;
    private int heightPickerStatus = 1;

    private int selectedCM = 0;
    private int selectedFeet = 0, selectedInch = 0, calculatedCM = 0, calculatedFeet = 0, calculatedInch = 0;
    private float inchVal;
    private static final int START_CM = 40;
    private static final int END_CM = 220;

    private PostCreateNewUserDetails newUserDetails;
    private Dialog alertDialog;
    private PostUpdateRegistrationDetails updateDetails;

    private final NumberPicker.OnValueChangeListener valueInchChange = new NumberPicker.OnValueChangeListener() {
        public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
            // The imperial range is kept between 1 ft 4 in (about 41 cm) and 7 ft 3 in, the ends
            // nearest to START_CM..END_CM. Out-of-range inches are pushed back to the limit.
            if (calculatedFeet == 1 && newVal < 4) {
                calculatedInch = 4;
                mInchPicker.setValue(calculatedInch);
            } else if (calculatedFeet == 7 && newVal > 3) {
                calculatedInch = 3;
                mInchPicker.setValue(calculatedInch);
            } else
                calculatedInch = newVal;
        }
    };

    private final NumberPicker.OnValueChangeListener genderChange = new NumberPicker.OnValueChangeListener() {
        public void onValueChange(NumberPicker picker, int oldVal, int newVal) {

            // Picker index 0 (the Male label in mGender) is stored as Gender 1 and index 1
            // (Female) as Gender 2.
            if (newVal == 0) {
                Constants.Gender = 1;
            } else if (newVal == 1) {
                Constants.Gender = 2;
            }
        }

    };

    private final NumberPicker.OnValueChangeListener valueCMChange = new NumberPicker.OnValueChangeListener() {
        public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
            // heightPickerStatus 1 means the shared picker holds centimetres and 2 means it holds
            // feet. The value is set by the unit switch in valueChange.
            if (heightPickerStatus == 1) {
                calculatedCM = newVal;
            } else if (heightPickerStatus == 2) {
                calculatedFeet = newVal;
                // The inch listener clamps only when inches change. Moving the feet to 1 or 7 must
                // clamp the current inches again here.
                if (calculatedFeet == 1 && calculatedInch < 4) {
                    calculatedInch = 4;
                    mInchPicker.setValue(calculatedInch);
                } else if (calculatedFeet == 7 && calculatedInch > 3) {
                    calculatedInch = 3;
                    mInchPicker.setValue(calculatedInch);
                }
            }

        }
    };

    private Button btnnothanks = null;
    private Button btnsignup = null;
    private Button btnCancel = null;
    private Typeface mRobotoCondensedBoldTypeFace = null;
    private Typeface mRobotoCondensedRegularTypeFace = null;
    private String[] mCmFeet = null;
    private String[] mCM = null;
    private String[] mGender = null;
    private String mCm = "170";
    private String mFeet = "";
    private String mInch = "";
    private String male = "";
    private String female = "";
    private String deviceLocale = "";
    private String userBirthDate = "";
    private String userHeight = "";
    private String userGender = "";
    private String userFirstName = "";
    private String userLastName = "";

    private NumberPicker mCmFeetPicker = null;
    private NumberPicker mCmInchPicker = null;
    private NumberPicker mInchPicker = null;
    private AlertDialog alertBtnDialog = null;

    private final NumberPicker.OnValueChangeListener valueChange = new NumberPicker.OnValueChangeListener() {
        public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
            // This listener is shared, so it acts only on the unit picker. Index 0 is the
            // centimetre label and 1 is the feet label, the order of mCmFeet.
            if (newVal == 0 && picker.getId() == mCmInchPicker.getId()) {
                heightPickerStatus = 1;
                mInchPicker.setVisibility(View.GONE);
                // Min and max are set before setValue. With wrapping off, NumberPicker clamps a
                // value outside the old range.
                mCmFeetPicker.setMinValue(START_CM);
                mCmFeetPicker.setMaxValue(END_CM);
                mCmFeetPicker.setWrapSelectorWheel(false);
                mCmFeetPicker.setOnValueChangedListener(valueCMChange);
                NumberPicker picker1 = (NumberPicker) alertDialog.findViewById(R.id.number_picker1);

                // 7 ft 3 in is 87 in * 2.54 = 220.98, which rounds to 221 and lies past END_CM. It
                // is pinned to 220 so the value stays inside the picker range.
                if (calculatedFeet == 7 && calculatedInch == 3) {
                    calculatedCM = 220;
                } else {
                    // Feet and inches are turned back into centimetres. For 5 ft 7 in: 67 in *
                    // 2.54 = 170.18, which rounds to 170.
                    float conversion = Math.round(((calculatedFeet * 12) + calculatedInch) * 2.54);
                    calculatedCM = (int) conversion;
                }
                mCmFeetPicker.setValue(calculatedCM);
                // The weight is 1.5 while the inch picker is hidden and 1.0 when all three pickers
                // share the row.
                LinearLayout.LayoutParams layoutParam = new TableLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1.5f);
                layoutParam.setMargins(8, 8, 8, 8);
                mCmFeetPicker.setLayoutParams(layoutParam);
                mCmInchPicker.setLayoutParams(layoutParam);
            } else if (newVal == 1 && picker.getId() == mCmInchPicker.getId()) {
                heightPickerStatus = 2;
                mInchPicker.setVisibility(View.VISIBLE);
                mInchPicker.setOnValueChangedListener(valueInchChange);
                mCmFeetPicker.setMinValue(1);
                mCmFeetPicker.setMaxValue(7);
                mCmFeetPicker.setWrapSelectorWheel(false);
                mCmFeetPicker.setOnValueChangedListener(valueCMChange);

                // Converts centimetres to feet and inches. For 170 cm: 170 / 30.48 = 5.58, so 5
                // ft; 170 * 0.3937 = 66.93 in, and (66.93 / 12 - 5) * 12 = 6.93, which rounds to
                // 7, giving 5 ft 7 in.
                calculatedFeet = (int) (calculatedCM / 30.48);
                inchVal = (float) ((calculatedCM) * 0.3937008);
                calculatedInch = (int) Math.round((inchVal / 12.0 - calculatedFeet) * 12.0);
                // Rounding can reach a whole foot. For 182 cm: 5 ft, then 11.65 in rounds to 12,
                // which is carried into 6 ft 0 in so the inch picker never gets 12.
                if (calculatedInch == 12) {
                    calculatedFeet++;

                    calculatedInch = 0;
                }
                mInchPicker.setValue(calculatedInch);// to set the numberpicker current value
                mCmFeetPicker.setValue(calculatedFeet);
                LinearLayout.LayoutParams layoutParam = new TableLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
                layoutParam.setMargins(8, 8, 8, 8);
                mCmFeetPicker.setLayoutParams(layoutParam);
                mInchPicker.setLayoutParams(layoutParam);
                mCmInchPicker.setLayoutParams(layoutParam);
            }
        }

    };

    private boolean isTermsOfUserClicked = false;

    private CommonDataHelper commonDataHelper = null;
    private SettingsDataHelper settingsDataHelper = null;


    private String from = "";

    private EditText etFirstName = null;
    private EditText etSurName = null;
    private Button btn_guest_user = null;
    private TextView text_button = null;
    private SharedPreferences sharedPreferencesForAlarm = null;

    private boolean isProfileTrue = false;
    private boolean isExternalStoragePermissionAsked = false;
    String imgeinbase64 = null;
    private String currentAccessTokenForNewUserDetailsFromRegisterAPIResponse = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ApplicationMgmt.setTrackerScreenName(TAG_ID); //set analytics screen name
        setContentView(R.layout.activity_profile_settings);

        isExternalStoragePermissionAsked = false;

        displayToolbar(R.id.toolbar_agreement, com.obbetia.connect.healthmanager.core.R.color.white, R.id.toolbar_title, R.id.ivBack,R.color.toolbar_title_color,com.obbetia.connect.healthmanager.core.R.color.white , getResources().getString(R.string.lbl_profile),true,false);


        mRobotoCondensedBoldTypeFace = Typeface.createFromAsset(getApplicationContext().getAssets(), "fonts/Roboto-Bold.ttf");
        mRobotoCondensedRegularTypeFace = Typeface.createFromAsset(getApplicationContext().getAssets(), "fonts/Roboto-Regular.ttf");
        mCmFeet = new String[]{getString(com.obbetia.connect.healthmanager.core.R.string.PersonalInfo_CentimeterUnit),
                getString(com.obbetia.connect.healthmanager.core.R.string.PersonalInfo_FeetUnit)};

        mGender = new String[]{getString(com.obbetia.connect.healthmanager.core.R.string.PersonalInfo_Segment_Male),
                getString(com.obbetia.connect.healthmanager.core.R.string.PersonalInfo_Segment_Female)};

        // Gender 2 is the default and matches index 1 of mGender.
        Constants.Gender = 2;
        allInfo = getIntent();
        from = allInfo.getStringExtra("From");
        etFirstName = (EditText) findViewById(R.id.ed_Profile_firstname);
        tvAddImgProfile = (HFTextviewRobotoRegular) findViewById(R.id.tvAddImgProfile);
        etSurName = (EditText) findViewById(R.id.ed_profile_lastname);
        ivProfilePic = (ImageView) findViewById(R.id.ivProfilePic);
        etBirthDate = (EditText) findViewById(R.id.ed_dob);
        etHeight = (EditText) findViewById(R.id.ed_height);
        etgender = (EditText) findViewById(R.id.ed_gender);
        btn_guest_user = (Button) findViewById(R.id.btn_guest_user);
        btn_guest_user.setOnClickListener(this);

        deviceLocale = Constants.LANGUAGE;

        commonDataHelper = new CommonDataHelper(PersonalInfoScreen.this);
        settingsDataHelper = new SettingsDataHelper(PersonalInfoScreen.this);
        userDataHelper = new UserDataHelper();

        // END_CM - START_CM + 1 = 181 slots.
        mCM = new String[END_CM - START_CM + 1];

        for (int index = START_CM, index1 = 0; index < mCM.length; index++, index1++)
            mCM[index1] = String.valueOf(index);

        btnPrev = (Button) findViewById(R.id.btnPerPrev);
        btnNext = (Button) findViewById(R.id.btnPerNext);
        llIconImage = (LinearLayout) findViewById(R.id.llIconImage);
        btnPrev.setOnClickListener(this);
        btnNext.setOnClickListener(this);
        llIconImage.setOnClickListener(this);
        etBirthDate.setOnClickListener(this);
        etHeight.setOnClickListener(this);
        etgender.setOnClickListener(this);
        // TYPE_NULL keeps the soft keyboard closed. These fields respond to the click listeners
        // set above.
        etgender.setInputType(InputType.TYPE_NULL);
        etBirthDate.setInputType(InputType.TYPE_NULL);
        etHeight.setInputType(InputType.TYPE_NULL);
        // Focus is requested before setBGTint so the first tint matches the focused field.
        etBirthDate.requestFocus();
        sharedPreferencesForAlarm = getSharedPreferences("isDeviceSAS80", 0);
        setInitialData();
        setFocusListener();
        setBGTint();
        // Registers this instance with ApplicationMgmt after the views and initial data are ready.
        ApplicationMgmt.setPersonalInfoScreen(this);
    }

    private void setFocusListener() {
        etFirstName.setOnFocusChangeListener(this);
        etSurName.setOnFocusChangeListener(this);
        etBirthDate.setOnFocusChangeListener(this);
        etgender.setOnFocusChangeListener(this);
        etHeight.setOnFocusChangeListener(this);
    }

    public void onFocusChange(View v, boolean hasFocus) {
        setBGTint();
    }

    /**
     * Only the focused field gets the accent tint. A null tint restores the default background.
     */
    private void setBGTint(){
        etFirstName.setBackgroundTintList(etFirstName.isFocused()?getResources().getColorStateList(R.color.accent):null);
        etSurName.setBackgroundTintList(etSurName.isFocused()?getResources().getColorStateList(R.color.accent):null);
        etBirthDate.setBackgroundTintList(etBirthDate.isFocused()?getResources().getColorStateList(R.color.accent):null);
        etgender.setBackgroundTintList(etgender.isFocused()?getResources().getColorStateList(R.color.accent):null);
        etHeight.setBackgroundTintList(etHeight.isFocused()?getResources().getColorStateList(R.color.accent):null);
    }

    /**
     * The title is shown in the toolbar's own TextView. The action bar title is set to "" so it
     * does not appear twice.
     */
    public Toolbar displayToolbar(int res, int bgColor, int titletextId, int backButtonId, int textColor,int backColor, String title, boolean isTextViewTitle, boolean isEnableBack) {

        final Toolbar toolbar = (Toolbar) findViewById(res);
        toolbar.setBackgroundColor(getResources().getColor(bgColor));
        setSupportActionBar(toolbar);
        TextView toolbarTextView=(TextView)toolbar.findViewById(titletextId);
        toolbarTextView.setTextColor(getResources().getColor(textColor));
        toolbarTextView.setText(title);
        toolbarTextView.setVisibility(isTextViewTitle?View.VISIBLE:View.GONE);
        ImageView btnBack = (ImageView) toolbar.findViewById(backButtonId);
        btnBack.setVisibility(isEnableBack?View.VISIBLE:View.GONE);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        getSupportActionBar().setTitle("");
        return toolbar;
    }

    private String generateDateFormat() {
        String resultDateFormat = "";

        // deviceLocale must have the form "ll-CC". With no dash, arr[1] throws
        // ArrayIndexOutOfBoundsException.
        String[] arr = deviceLocale.split("-");
        SimpleDateFormat dateFormat = (SimpleDateFormat) DateFormat.getDateInstance(DateFormat.SHORT, new Locale(arr[0], arr[1]));

        String patternDateFormat = dateFormat.toPattern();

        // Spaces are removed so the split parts carry no padding.
        patternDateFormat = patternDateFormat.replace(" ", "");

        Log.d(TAG, "Pattern :: " + patternDateFormat);

        char separator = '-';
        boolean isCommaAsSeparator = false, isDotAsSeparator = false, isDashAsSeparator = false;
        String[] tempDateFormat = null;

        // The separator is detected in this order: dot, then dash, otherwise slash. A pattern with
        // fewer than three parts throws on tempDateFormat[2].
        if (patternDateFormat.indexOf('.') != -1) {
            tempDateFormat = patternDateFormat.split("\\.");

            isDotAsSeparator = true;
        } else if (patternDateFormat.indexOf('-') != -1) {
            tempDateFormat = patternDateFormat.split("-");
            isDashAsSeparator = true;
        } else {
            tempDateFormat = patternDateFormat.split("/");
        }

        // The slots are named year, month and day but are taken by position, whatever letters they
        // hold. For the US short pattern "M/d/yy", the year slot "M" becomes "MM", month "d"
        // becomes "dd" and day "yy" becomes "yyyy", giving "MM/dd/yyyy". German "dd.MM.yy" becomes
        // "dd.MM.yyyy".
        String year = tempDateFormat[0];
        // A slot holding y or Y is widened to four letters (y becomes yyyy, yy becomes yyyy). Any
        // other single letter is doubled.
        year = year.contains("y") || year.contains("Y") ? year.length() < 2 ? year + year + year + year : year.length() < 3 ? year + year : year : year.length() < 2 ? year + year : year;
        String month = tempDateFormat[1];
        month = month.length() < 2 ? month + month : month;
        String day = tempDateFormat[2];
        // A slot holding d or D is doubled if single. Otherwise it is taken as a year and widened
        // to four letters.
        day = day.contains("d") || day.contains("D") ? day.length() < 2 ? day + day : day : day.length() < 2 ? day + day + day + day : day.length() < 3 ? day + day : day;

        // The result is rebuilt with the separator it was split on.
        separator = isCommaAsSeparator ? ',' : isDotAsSeparator ? '.' : isDashAsSeparator ? '-' : '/';

        resultDateFormat = year + separator + month + separator + day;

        Log.d(TAG, "Result-> " + resultDateFormat);

        return resultDateFormat;
    }

    private void setInitialData() {
        Bundle bundle = this.getIntent().getExtras();
        Log.d("IsGuest => ", "IsGuest => " + Constants.IS_GUEST);
        if (bundle != null) {
            Log.d("IsGuest => ", "IsGuest => " + bundle.getBoolean("isGuest"));
            if (bundle.getBoolean("isGuest")) {
                btnPrev.setVisibility(View.VISIBLE);
                btn_guest_user.setVisibility(View.GONE);
            } else {
                btnPrev.setVisibility(View.GONE);
                btn_guest_user.setVisibility(View.VISIBLE);
            }
        }

        Log.d(TAG, "DeviceLocale :: " + deviceLocale);
        // These two locales get fixed formats and skip generateDateFormat.
        if (deviceLocale.equals("hu-HU")) {
            Constants.DATE_FORMAT = "yyyy-MM-dd";
        } else if (deviceLocale.equals("bg-BG")) {
            Constants.DATE_FORMAT = "dd.MM.yyyy";
        } else {
            Constants.DATE_FORMAT = generateDateFormat();
        }

        // Unless a guest is going on to register, the shared profile fields in Constants are
        // cleared and Gender goes back to 2. When the flag is set, they are kept.
        if (!Constants.isGuestUserWantsToRegister) {
            Constants.FIRST_NAME = "";
            Constants.LAST_NAME = "";
            Constants.Height = "";
            Constants.DOB = "";
            Constants.Gender = 2;
        }

        Log.d(TAG, "DateFormat :: " + Constants.DATE_FORMAT);
    }


    private void showError(String actualMsg) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle(getResources().getString(com.obbetia.connect.healthmanager.core.R.string.Alert_Header));
        alertDialogBuilder.setMessage(actualMsg);
        alertDialogBuilder.setNeutralButton(getResources().getString(com.obbetia.connect.healthmanager.core.R.string.Btn_Ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * Every empty field is collected into one message instead of stopping at the first. Only a
     * length of zero counts as empty, so whitespace passes. It returns true only when all five
     * fields have text.
     */
    private boolean validation() {
        userBirthDate = etBirthDate.getText().toString();
        userHeight = etHeight.getText().toString();
        userGender = etgender.getText().toString();
        userFirstName = etFirstName.getText().toString();
        userLastName = etSurName.getText().toString();

        String errorMsg = "";
        if (userBirthDate.length() == 0) {
            errorMsg += getString(com.obbetia.connect.healthmanager.core.R.string.PersonalInfo_Lbl_BirthDate) + "\n";
        }
        if (userHeight.length() == 0) {
            errorMsg += getString(com.obbetia.connect.healthmanager.core.R.string.PersonalInfo_Lbl_Height) + "\n";
        }

        if (userGender.length() == 0) {
            errorMsg += getString(com.obbetia.connect.healthmanager.core.R.string.PersonalInfo_Lbl_Gender) + "\n";
        }

        if (userFirstName.length() == 0) {
            errorMsg += getString(com.obbetia.connect.healthmanager.core.R.string.GeneralInfo_Lbl_FirstName) + "\n";
        }

        if (userLastName.length() == 0) {
            errorMsg += getString(com.obbetia.connect.healthmanager.core.R.string.GeneralInfo_Lbl_LastName) + "\n";
        }
        if (!TextUtils.isEmpty(errorMsg))
            showError(getString(com.obbetia.connect.healthmanager.core.R.string.Validations_RequireFieldMessage) + "\n" + errorMsg);

        return TextUtils.isEmpty(errorMsg);
    }

    private void uploadImage() {
        requestForExternalStoragePermission();
    }
}
