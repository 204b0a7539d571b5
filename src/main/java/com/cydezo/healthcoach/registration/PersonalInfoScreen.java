/*
 * Collects a new user's name, birth date, height, gender and optional profile photo, then either
 * stores the user locally as a guest or registers the user with the server and copies the server's
 * reply into the local SQLCipher database. Clicks run validation() and then one of several
 * AsyncTasks: GuestUserTask writes default guest rows, UpdateGuestUserTask turns an existing guest
 * into a cloud user, and CheckSyncVersion leads through UserOperationTask to
 * NewUserRegistrationTask or UpdateSiteUserRegistrationTask. Most state travels through static
 * fields of Constants, such as USER_ID, DATE_FORMAT, GLOBAL_TIME, Gender and the height values, so
 * several helpers must run in a fixed order, for example the user row before its settings rows.
 * Height is kept either in centimetres or in feet and inches according to heightPickerStatus, and
 * the picker listeners convert between the two units.
 */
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
import android.Manifest;
import android.content.ContentValues;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.MediaStore;
import android.util.Base64;
import com.obbetia.connect.healthmanager.core.controls.DatePickerFragment;
import com.obbetia.connect.healthmanager.core.json.UserProfilePicture;
import com.obbetia.connect.healthmanager.core.util.Utilities;
import com.obbetia.connect.healthmanager.core.webservices.PostUpdateRegistrationService;
import com.gardedex.connect.HealthForYou.logger.dbmanager.DatabaseManager;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import net.sqlcipher.database.SQLiteDatabase;
import com.obbetia.connect.healthmanager.core.json.ActivitySensorSettings;
import com.obbetia.connect.healthmanager.core.json.DeviceClientDetails;
import com.obbetia.connect.healthmanager.core.json.DeviceClientRelationship;
import com.obbetia.connect.healthmanager.core.webservices.PostCreateNewUserService;
import com.cydezo.util.HFYSecurePreferences;
import java.util.TimeZone;
import android.content.pm.PackageInfo;
import com.obbetia.connect.healthmanager.core.json.WaterSettings;
import com.obbetia.connect.healthmanager.core.json.WeightSettings;
import com.obbetia.connect.healthmanager.core.util.Enumeration;
import com.google.gson.Gson;
import java.util.List;
import android.view.Window;
import android.view.WindowManager;
import android.view.LayoutInflater;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import com.obbetia.connect.healthmanager.core.webservices.ExpireAccessTokenService;
import com.dalnenor.bleapi.BleUtilities;
import com.cydezo.TabbedActivity;
import com.cydezo.healthcoach.overview.ConfirmationActivity;
import com.cydezo.healthcoach.settings.Synchronization;
import com.cydezo.util.BaseFragmentActivity;
import org.json.JSONObject;
import com.obbetia.connect.healthmanager.core.webservices.CheckSyncVersionService;

public class PersonalInfoScreen extends BaseActivity implements View.OnClickListener, OnDateSetListener, OnDateCancelListener
        , View.OnFocusChangeListener {

    private static final String TAG = PersonalInfoScreen.class.getSimpleName();
    /**
     * Analytics screen id, one above the welcome screen's id; onCreate passes it to
     * ApplicationMgmt.setTrackerScreenName so this screen is reported separately.
     */
    public static final int TAG_ID = WelcomeScreenNew.TAG_ID + 1;


    /**
     * The birth date, height and gender fields are filled only through dialogs: onCreate gives
     * them TYPE_NULL input so no keyboard edits them, and onClick opens the matching picker for
     * each.
     */
    private EditText etHeight, etBirthDate,etgender;

    /**
     * Static, so it is shared by every instance of this screen; onCreate replaces it each time the
     * activity is built.
     */
    public static UserDataHelper userDataHelper = null;
    private HFTextviewRobotoRegular tvAddImgProfile;

    /**
     * Device class ids written into the guest user's duration rows by
     * insertDeviceClassDurationSettingsDetails: 1 for the blood pressure windows and 2 for the
     * glucose windows.
     */
    private int BloodPressureClass = 1;
    private int BloodGlucoseClass = 2;
    /**
     * Date preselected in the date picker. Each click on the birth-date field sets it, and
     * onDateSet later writes the chosen day into it, so onDateSet relies on that click having
     * happened first.
     */
    private Calendar dobCalendar;

    private final Logger log = LoggerFactory.getLogger(PersonalInfoScreen.class);
    /**
     * The launching intent, read later for the EmailID, Password, FirstName, LastName, EmailExist,
     * FromReg and newsletter extras.
     */
    private Intent allInfo;
    /**
     * Shared by every AsyncTask below: the first onPreExecute fetches the instance and later tasks
     * reuse it, which lets chained tasks keep one dialog on screen.
     */
    private GIFHorizontalProgressDialog progressDialog;
    private final static int START_TABBED_ACTIVITY = 1;
    private final static int ACCOUNT_BLOCKED = 2;
    private final static int ERROR = 3;
    private Button btnSignUp;
    private Button btnPrev, btnNext;
    private LinearLayout llIconImage;

    /**
     * Row id returned when storeImageTakeImage inserts the profile picture; only a value above 0
     * leads to the history entry.
     */
    private int insertedId;
    /**
     * Raw JSON text of the last create or update web call; callWebService sets it to null when its
     * call throws.
     */
    private String webResponse;
    private SharedPreferences sharedPreferences;
    private ImageView ivProfilePic;
    private Button termsconditions;
    private View terms_connditions_view;
    private Button dataprivacypolicy;
    private View dataprivacypolicy_view;

    private int GenderPickerStatus = 1;
    /**
     * Unit shown in the height dialog: 1 means centimetres, 2 means feet and inches. The wheel
     * listeners, the Set button and every height conversion in this class branch on it.
     */
    private int heightPickerStatus = 1;

    private int selectedCM = 0;
    /**
     * The selected values are the height sent to the server, computed from mCm or from mFeet and
     * mInch; the calculated values follow the wheels while the height dialog is open and are used
     * to convert when the unit is switched.
     */
    private int selectedFeet = 0, selectedInch = 0, calculatedCM = 0, calculatedFeet = 0, calculatedInch = 0;
    /**
     * Height in inches as a float, used only by the centimetre-to-feet conversion in valueChange.
     */
    private float inchVal;
    /**
     * Bounds of the centimetre wheel, 40 to 220. The feet wheel's range of 1 to 7 and the inch
     * limits in the listeners keep feet and inches inside the same span.
     */
    private static final int START_CM = 40;
    private static final int END_CM = 220;

    /**
     * Parsed reply of the create-user call, set by UpdateGuestUserTask or NewUserRegistrationTask
     * and read by the many ContentValues builders that take their values from it.
     */
    private PostCreateNewUserDetails newUserDetails;
    /**
     * Picker dialog currently built, height or gender. valueChange also looks views up in it, so
     * it must be the height dialog while the height wheels are shown.
     */
    private Dialog alertDialog;
    /**
     * Parsed reply of the update-registration call, set in UpdateSiteUserRegistrationTask before
     * the update builders read it.
     */
    private PostUpdateRegistrationDetails updateDetails;

    /**
     * Inch wheel listener that keeps feet and inches inside 40 to 220 cm: at 1 ft the inches
     * cannot go below 4 (16 in, about 40.6 cm) and at 7 ft they cannot go above 3 (87 in, about
     * 221 cm, which valueChange pins to 220). A turn past a limit snaps the wheel back to the
     * limit.
     */
    private final NumberPicker.OnValueChangeListener valueInchChange = new NumberPicker.OnValueChangeListener() {
        public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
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

    /**
     * Writes the gender code straight into Constants.Gender while the wheel turns: index 0, the
     * male label, gives 1 and index 1, the female label, gives 2. The Set button in
     * showGenderDialog only turns this code back into label text.
     */
    private final NumberPicker.OnValueChangeListener genderChange = new NumberPicker.OnValueChangeListener() {
        public void onValueChange(NumberPicker picker, int oldVal, int newVal) {

            if (newVal == 0) {
                Constants.Gender = 1;
            } else if (newVal == 1) {
                Constants.Gender = 2;
            }
        }

    };

    /**
     * Listener of the first height wheel, read according to heightPickerStatus. In centimetres it
     * stores the value; in feet it stores the feet and reapplies the inch limits, because moving
     * from 2 ft to 1 ft with 2 in selected would otherwise show 1 ft 2 in, which is about 35.6 cm
     * and below the 40 cm minimum.
     */
    private final NumberPicker.OnValueChangeListener valueCMChange = new NumberPicker.OnValueChangeListener() {
        public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
            if (heightPickerStatus == 1) {
                calculatedCM = newVal;
            } else if (heightPickerStatus == 2) {
                calculatedFeet = newVal;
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
    /**
     * Centimetre height last confirmed with the dialog's Set button, as text; the conversions
     * parse it when heightPickerStatus is 1. It starts as 170.
     */
    private String mCm = "170";
    /**
     * Feet and inches last confirmed with the Set button, as text; the conversions parse them when
     * heightPickerStatus is 2, so they stay empty until the user confirms a feet value.
     */
    private String mFeet = "";
    private String mInch = "";
    private String male = "";
    private String female = "";
    private String deviceLocale = "";
    /**
     * Snapshots of the form fields taken by validation(); the request maps and insertUserDetails
     * read these copies rather than the views.
     */
    private String userBirthDate = "";
    private String userHeight = "";
    private String userGender = "";
    private String userFirstName = "";
    private String userLastName = "";

    /**
     * Wheels of the height dialog, recreated by each showHeightDialog call: number_picker1 shows
     * centimetres or feet, number_picker2 the inches, and text_picker the unit.
     */
    private NumberPicker mCmFeetPicker = null;
    private NumberPicker mCmInchPicker = null;
    private NumberPicker mInchPicker = null;
    private AlertDialog alertBtnDialog = null;

    /**
     * Unit wheel listener. Switching to centimetres hides the inch wheel, resets the first wheel
     * to 40–220 and converts the current feet and inches; switching to feet shows the inch wheel,
     * sets 1–7 and converts the current centimetres. Both branches also reset the layout weights
     * so the visible wheels share the row.
     */
    private final NumberPicker.OnValueChangeListener valueChange = new NumberPicker.OnValueChangeListener() {
        public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
            if (newVal == 0 && picker.getId() == mCmInchPicker.getId()) {
                heightPickerStatus = 1;
                mInchPicker.setVisibility(View.GONE);
                mCmFeetPicker.setMinValue(START_CM);
                mCmFeetPicker.setMaxValue(END_CM);
                mCmFeetPicker.setWrapSelectorWheel(false);
                mCmFeetPicker.setOnValueChangedListener(valueCMChange);
                NumberPicker picker1 = (NumberPicker) alertDialog.findViewById(R.id.number_picker1);

                // 7 ft 3 in is 87 in, or 220.98 cm, which would round to 221 and pass END_CM, so
                // this case is pinned to 220.
                if (calculatedFeet == 7 && calculatedInch == 3) {
                    calculatedCM = 220;
                } else {
                    // Example: 5 ft 7 in is 67 in × 2.54 = 170.18 cm, rounded to 170.
                    float conversion = Math.round(((calculatedFeet * 12) + calculatedInch) * 2.54);
                    calculatedCM = (int) conversion;
                }
                mCmFeetPicker.setValue(calculatedCM);
                // Both visible wheels get weight 1.5, so the two columns split the row equally.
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

                // Example: 170 cm gives 170 / 30.48 = 5.58, truncated to 5 ft; 170 × 0.3937008 =
                // 66.93 in; (66.93 / 12 − 5) × 12 = 6.93, rounded to 7 in.
                calculatedFeet = (int) (calculatedCM / 30.48);
                inchVal = (float) ((calculatedCM) * 0.3937008);
                calculatedInch = (int) Math.round((inchVal / 12.0 - calculatedFeet) * 12.0);
                // Rounding can reach 12 inches, for example 182 cm is 5 ft and 11.65 in, which
                // rounds to 12, so it is carried into 6 ft 0 in.
                if (calculatedInch == 12) {
                    calculatedFeet++;

                    calculatedInch = 0;
                }
                mInchPicker.setValue(calculatedInch);// to set the numberpicker current value
                mCmFeetPicker.setValue(calculatedFeet);
                // Three visible wheels get equal weight 1.0, so the feet, inch and unit columns
                // share the row.
                LinearLayout.LayoutParams layoutParam = new TableLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
                layoutParam.setMargins(8, 8, 8, 8);
                mCmFeetPicker.setLayoutParams(layoutParam);
                mInchPicker.setLayoutParams(layoutParam);
                mCmInchPicker.setLayoutParams(layoutParam);
            }
        }

    };

    /**
     * Set when a terms or privacy link or the register button of the terms dialog is used, and
     * sent as IsReceiveNewsLetters by getNewUserInfoMap; the dialog's dismiss listener sets it
     * back to false.
     */
    private boolean isTermsOfUserClicked = false;

    private CommonDataHelper commonDataHelper = null;
    private SettingsDataHelper settingsDataHelper = null;


    /**
     * Simple class name of the screen that opened this one, from the From extra; the Previous
     * button uses it to choose between going back and rebuilding NameInfoScreen.
     */
    private String from = "";

    private EditText etFirstName = null;
    private EditText etSurName = null;
    private Button btn_guest_user = null;
    private TextView text_button = null;
    private SharedPreferences sharedPreferencesForAlarm = null;

    /**
     * True once a profile picture is chosen. It decides whether the photo dialog offers delete
     * and, together with imgeinbase64, whether NewUserRegistrationTask uploads the picture. It is
     * saved and restored across recreation.
     */
    private boolean isProfileTrue = false;
    /**
     * Set when the storage permission request is sent, so onRequestPermissionsResult opens the
     * gallery only for a request made from this screen.
     */
    private boolean isExternalStoragePermissionAsked = false;
    /**
     * Base64 JPEG text of the chosen picture, or null when none is chosen or it was deleted;
     * storeImageTakeImage and uploadImageSync read it.
     */
    String imgeinbase64 = null;
    /**
     * Access token obtained in uploadImageSync for the new account; callLogoutApi expires it
     * whenever it is not empty.
     */
    private String currentAccessTokenForNewUserDetailsFromRegisterAPIResponse = "";

    /**
     * Builds the form: loads the fonts and the unit and gender labels, finds the views, makes the
     * three picker fields click-only, picks the date format and resets the profile constants in
     * setInitialData, and registers the activity with ApplicationMgmt so other code can close it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ApplicationMgmt.setTrackerScreenName(TAG_ID); //set analytics screen name
        setContentView(R.layout.activity_profile_settings);

        isExternalStoragePermissionAsked = false;

        // Toolbar with the profile title and without a back arrow, since the last argument hides
        // the back button.
        displayToolbar(R.id.toolbar_agreement, com.obbetia.connect.healthmanager.core.R.color.white, R.id.toolbar_title, R.id.ivBack,R.color.toolbar_title_color,com.obbetia.connect.healthmanager.core.R.color.white , getResources().getString(R.string.lbl_profile),true,false);


        mRobotoCondensedBoldTypeFace = Typeface.createFromAsset(getApplicationContext().getAssets(), "fonts/Roboto-Bold.ttf");
        mRobotoCondensedRegularTypeFace = Typeface.createFromAsset(getApplicationContext().getAssets(), "fonts/Roboto-Regular.ttf");
        mCmFeet = new String[]{getString(com.obbetia.connect.healthmanager.core.R.string.PersonalInfo_CentimeterUnit),
                getString(com.obbetia.connect.healthmanager.core.R.string.PersonalInfo_FeetUnit)};

        mGender = new String[]{getString(com.obbetia.connect.healthmanager.core.R.string.PersonalInfo_Segment_Male),
                getString(com.obbetia.connect.healthmanager.core.R.string.PersonalInfo_Segment_Female)};

        // Default gender code 2, which the Set button of the gender dialog shows as the female
        // label.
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

        // Must be set before setInitialData, because generateDateFormat and getLocaleForDatePicker
        // both split this language tag.
        deviceLocale = Constants.LANGUAGE;

        commonDataHelper = new CommonDataHelper(PersonalInfoScreen.this);
        settingsDataHelper = new SettingsDataHelper(PersonalInfoScreen.this);
        userDataHelper = new UserDataHelper();

        // 181 slots, one for each value from 40 to 220 inclusive.
        mCM = new String[END_CM - START_CM + 1];

        // The loop stops when index reaches mCM.length, 181, so slots 0 to 140 receive the texts
        // 40 to 180; slot 130 holds 170, which showHeightDialog uses as its default.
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
        // TYPE_NULL keeps the soft keyboard away from these three fields; a tap reaches onClick
        // and opens the matching dialog instead.
        etgender.setInputType(InputType.TYPE_NULL);
        etBirthDate.setInputType(InputType.TYPE_NULL);
        etHeight.setInputType(InputType.TYPE_NULL);
        etBirthDate.requestFocus();
        sharedPreferencesForAlarm = getSharedPreferences("isDeviceSAS80", Context.MODE_PRIVATE);
        // Runs after the views are found because it shows or hides btnPrev and the guest button.
        setInitialData();
        setFocusListener();
        // Applies the tint once for the field that just took focus, before any focus change has
        // fired.
        setBGTint();
        ApplicationMgmt.setPersonalInfoScreen(this);
    }

    /**
     * This activity becomes the focus listener of all five fields, so any focus change recolours
     * every field through setBGTint.
     */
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
     * Gives only the focused field the accent underline tint; passing null clears the tint of
     * every other field.
     */
    private void setBGTint(){
        etFirstName.setBackgroundTintList(etFirstName.isFocused()?getResources().getColorStateList(R.color.accent):null);
        etSurName.setBackgroundTintList(etSurName.isFocused()?getResources().getColorStateList(R.color.accent):null);
        etBirthDate.setBackgroundTintList(etBirthDate.isFocused()?getResources().getColorStateList(R.color.accent):null);
        etgender.setBackgroundTintList(etgender.isFocused()?getResources().getColorStateList(R.color.accent):null);
        etHeight.setBackgroundTintList(etHeight.isFocused()?getResources().getColorStateList(R.color.accent):null);
    }

    /**
     * Configures the custom toolbar: background colour, title colour, text and visibility, and the
     * back arrow's visibility. A click on the back arrow calls onBackPressed, so it follows the
     * same path as the system back key.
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
        // Clears the action bar's own title so only the custom TextView shows a title.
        getSupportActionBar().setTitle("");
        return toolbar;
    }

    /**
     * Derives a three-part date pattern from the SHORT date format of the locale in deviceLocale,
     * which must contain a dash, as in xx-YY, or arr[1] throws. The pattern is split on dot, dash
     * or slash, single letters are doubled and short year parts widened to four letters. Example:
     * d.M.yy gives dd.MM.yyyy and y-MM-dd gives yyyy-MM-dd.
     */
    private String generateDateFormat() {
        String resultDateFormat = "";

        String[] arr = deviceLocale.split("-");
        SimpleDateFormat dateFormat = (SimpleDateFormat) DateFormat.getDateInstance(DateFormat.SHORT, new Locale(arr[0], arr[1]));

        String patternDateFormat = dateFormat.toPattern();

        // Spaces are removed so a pattern such as d. M. yy still splits into clean parts.
        patternDateFormat = patternDateFormat.replace(" ", "");

        Log.d(TAG, "Pattern :: " + patternDateFormat);

        char separator = '-';
        boolean isCommaAsSeparator = false, isDotAsSeparator = false, isDashAsSeparator = false;
        String[] tempDateFormat = null;

        // A dot is looked for first, then a dash; any other pattern is split on slash.
        if (patternDateFormat.indexOf('.') != -1) {
            tempDateFormat = patternDateFormat.split("\\.");

            isDotAsSeparator = true;
        } else if (patternDateFormat.indexOf('-') != -1) {
            tempDateFormat = patternDateFormat.split("-");
            isDashAsSeparator = true;
        } else {
            tempDateFormat = patternDateFormat.split("/");
        }

        String year = tempDateFormat[0];
        // If the first part contains y, one letter becomes four and two letters become four;
        // without y it is taken as a day or month, so a single letter such as d is doubled.
        year = year.contains("y") || year.contains("Y") ? year.length() < 2 ? year + year + year + year : year.length() < 3 ? year + year : year : year.length() < 2 ? year + year : year;
        String month = tempDateFormat[1];
        // The middle part is only doubled when it is one letter, so M becomes MM.
        month = month.length() < 2 ? month + month : month;
        String day = tempDateFormat[2];
        // The third part mirrors the first: with d it is doubled to two letters, otherwise it is
        // taken as a year, so y and yy both become yyyy.
        day = day.contains("d") || day.contains("D") ? day.length() < 2 ? day + day : day : day.length() < 2 ? day + day + day + day : day.length() < 3 ? day + day : day;

        // The separator found during splitting is reused; slash is chosen when neither a dot nor a
        // dash was present.
        separator = isCommaAsSeparator ? ',' : isDotAsSeparator ? '.' : isDashAsSeparator ? '-' : '/';

        resultDateFormat = year + separator + month + separator + day;

        Log.d(TAG, "Result-> " + resultDateFormat);

        return resultDateFormat;
    }

    /**
     * Shows btnPrev for a guest and the guest button otherwise, chooses Constants.DATE_FORMAT, and
     * clears the saved profile constants unless a guest has come here to register, in which case
     * the values that guest entered earlier stay in Constants.
     */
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
        // Hungarian and Bulgarian get fixed patterns instead of the generated one.
        if (deviceLocale.equals("hu-HU")) {
            Constants.DATE_FORMAT = "yyyy-MM-dd";
        } else if (deviceLocale.equals("bg-BG")) {
            Constants.DATE_FORMAT = "dd.MM.yyyy";
        } else {
            Constants.DATE_FORMAT = generateDateFormat();
        }

        if (!Constants.isGuestUserWantsToRegister) {
            Constants.FIRST_NAME = "";
            Constants.LAST_NAME = "";
            Constants.Height = "";
            Constants.DOB = "";
            Constants.Gender = 2;
        }

        Log.d(TAG, "DateFormat :: " + Constants.DATE_FORMAT);
    }


    /**
     * Shows a modal alert with the given text and one OK button that only dismisses it.
     */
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
     * Copies the five field texts into the user fields, then appends the label of every empty
     * field, each on its own line, under one required-field message. Example: an empty height and
     * last name give the message followed by the height label and the last-name label. Returns
     * true only when no field is empty.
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

    /**
     * Gallery entry of the photo dialog; the permission check decides whether the picker opens now
     * or after the user answers.
     */
    private void uploadImage() {
        requestForExternalStoragePermission();
    }
	
	/**
	 * On Android 6.0 and later it asks for write access to external storage with request code 2
	 * when not yet granted, and opens the image picker when it already is; older versions grant
	 * the permission at install time, so the picker opens at once.
	 */
	private void requestForExternalStoragePermission() {

		Log.d(TAG, "requestForExternalStoragePermission");
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
		
			Log.d(TAG, "device with Android-M");

			int externalStorageWritePermissionCheckStatus = checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
			
			Log.d(TAG, "check external storage write permission status : " + externalStorageWritePermissionCheckStatus);
			
	        if(externalStorageWritePermissionCheckStatus != PackageManager.PERMISSION_GRANTED) {
	        	
	        	Log.d(TAG, "external storage permission not granted, request for permission");

	            String permission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
	            String permissions[] = {permission};

	            // Request code 2 is the value onRequestPermissionsResult switches on.
	            int requestCode = 2;

				Log.d(TAG, "permission : " + permission + " :: requestCode: " + requestCode);
	            
	            requestPermissions(permissions, requestCode);
	            
	            isExternalStoragePermissionAsked = true;
	        }
	        else {
	        	
	        	Log.d(TAG, "external storage permission already granted");
	        	
				BaseActivity.startIntentLoadImage(this);
	        }
		}
        else {
        	
        	Log.d(TAG, "device without Android-M");
        	
    		BaseActivity.startIntentLoadImage(this);
        }
	}

	@SuppressWarnings("UnusedParameters")
	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		
		// Empty arrays, which the platform delivers when the request is interrupted, end the
		// method before any index is read.
		if(grantResults == null || permissions == null || grantResults.length == 0 || permissions.length == 0) {
			
			return;
		}

		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		switch(requestCode) {
		
		case 2: {

			// Opens the picker only for a request this screen sent and only when the first result
			// is granted, then clears the flag so a later result cannot reopen it.
			if(isExternalStoragePermissionAsked && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

				BaseActivity.startIntentLoadImage(this);
				
				isExternalStoragePermissionAsked = false;
			}
			else {

				// shouldShowRequestPermissionRationale returns false after the user asked not to
				// be asked again, so only then is the explanation dialog shown; otherwise the
				// denial passes without a message and the user can try again from the photo
				// dialog.
				boolean shouldShowRequestPermissionRationaleStatus = shouldShowRequestPermissionRationale(permissions[0]);

				Log.d(TAG, "external storage write permission denied : showRationale : " + shouldShowRequestPermissionRationaleStatus);

				if(!shouldShowRequestPermissionRationaleStatus) {

	                AlertDialog.Builder builder = new AlertDialog.Builder(this);
	                builder.setTitle(getResources().getString(com.obbetia.connect.healthmanager.core.R.string.Alert_Header));
	                builder.setMessage(getResources().getString(R.string.permission_denied_message_write_external_storage));
	                builder.setPositiveButton(com.obbetia.connect.healthmanager.core.R.string.Btn_Ok, null);
	                builder.setCancelable(false);
	                final AlertDialog dialog = builder.create();
	                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

	                	@Override
	                	public void onDismiss(DialogInterface dialog) {

	                		Log.d(TAG, "external storage permission enable dialog display");
	                	}
	                });
	                dialog.show();
	            }
			}
		}
		break;
		}
	}

	/**
	 * Shows the picture view once a picture has been chosen.
	 */
	private void checkuserProfileUploadornot() {
		if (isProfileTrue)
			ivProfilePic.setVisibility(View.VISIBLE);
	}

	/**
	 * Turns a picked or captured image into a bitmap, shows it, and keeps its Base64 JPEG text in
	 * imgeinbase64. Exceptions are logged and leave the earlier picture and text in place.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 1027: image picked from the gallery, 1028: picture taken with the camera
		if (requestCode == 1027) {
			try {
				// The inner check adds RESULT_OK, so a cancelled pick changes nothing.
				if (requestCode == 1027
						&& resultCode == RESULT_OK) {
					if (data != null) {
						Uri selectedImageUri = data.getData();
						// Resolves the content URI to a file path through the MediaStore DATA
						// column, then decodes that file.
						String[] filePath = { MediaStore.Images.Media.DATA };
						Cursor c = getContentResolver().query(selectedImageUri,
								filePath, null, null, null);
						String picturePath;
						try {
							// The cursor is closed in finally even when reading the first row
							// fails.
							c.moveToFirst();
							int columnIndex = c.getColumnIndex(filePath[0]);
							picturePath = c.getString(columnIndex);
						} finally {
							if (c != null)
								c.close();
						}
						Bitmap thumbnail = null;
						ByteArrayOutputStream stream = new ByteArrayOutputStream();
						BitmapFactory.Options options = new BitmapFactory.Options();
						options.inJustDecodeBounds = false;
						// inSampleSize 4 decodes a quarter of the width and height, one sixteenth
						// of the pixels, which keeps a large photo small in memory.
						options.inSampleSize = 4;
						options.inPurgeable = true;
						thumbnail = BitmapFactory.decodeFile(picturePath,
								options);
						thumbnail.compress(Bitmap.CompressFormat.PNG, 100,
								stream);
						byte[] byteArray = stream.toByteArray();
						imgeinbase64 = BitMapToString(thumbnail);
						ivProfilePic.setImageBitmap(thumbnail);
						// Marks the picture for upload in Constants and switches the label to the
						// edit-picture text.
						Constants.IS_PROFILE_PHOTO_UPLOAD = true;
						isProfileTrue = true;
						tvAddImgProfile
								.setText(getResources().getString(
										R.string.edit_profile_picture));
						return;
					}
				}
			} catch (Exception e) {
				log.error(e.getMessage());
			}
		} else {
			try {
				if (requestCode == 1028
						&& resultCode == RESULT_OK) {
					if (data != null) {
						// The camera returns a small bitmap in the data extra, so no file is
						// decoded; it is encoded as JPEG at quality 100.
						Bitmap thumbnail = (Bitmap) data.getExtras().get("data");
						BitmapFactory.Options options = new BitmapFactory.Options();
						options.inJustDecodeBounds = false;
						options.inSampleSize = 4;
						options.inPurgeable = true;
						imgeinbase64 = encodeImage(thumbnail);
						ivProfilePic.setImageBitmap(thumbnail);
						tvAddImgProfile
								.setText(getResources().getString(
										R.string.edit_profile_picture));
						isProfileTrue = true;
					}
				}
			} catch (Exception e) {
				log.error(e.getMessage());
			}
		}
	}

	/**
	 * Saves the chosen picture for Constants.USER_ID through CommonDataHelper, keeping the Base64
	 * text both as text and as its UTF-8 bytes, with a Source built from the app prefix, UPP and
	 * record number 0. Returns at once when no picture is chosen, and must run after the user id
	 * is known.
	 */
	public void storeImageTakeImage() {
		if (imgeinbase64 == null)
			return;
		byte buffer[] = null;
		try {
			buffer = imgeinbase64.getBytes("UTF-8");
			UserProfilePicture userProfilePicture = new UserProfilePicture();
			userProfilePicture.setImageData(imgeinbase64);
			userProfilePicture.setUserId(Constants.USER_ID);
			userProfilePicture.setImageBlob(buffer);
			userProfilePicture.setSource(Constants.APP_TYPE_AND_VERSION
					+ Constants.APP_DEVICE_ID + "UPP"
					+ Utilities.getRecordNumber(0));
			insertedId = commonDataHelper
					.insertUserprofilepicture(userProfilePicture);

			
			// A positive row id means the insert worked, and only then is a history entry written
			// for it.
			if (insertedId > 0) {
				commonDataHelper.manageHistory(insertedId);
			}
			Constants.IS_PROFILE_PHOTO_UPLOAD=true;

		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}

	}

	/**
	 * Encodes the bitmap as JPEG at quality 100 and returns it as Base64 with line breaks
	 * (Base64.DEFAULT). If encoding runs out of memory it compresses again at quality 50 and
	 * encodes that; any other exception is printed and null is returned.
	 */
	public String BitMapToString(Bitmap bitmap) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		byte[] arr = baos.toByteArray();
		String result = null;
		try {
			// avoid out of memory error
			System.gc();
			// Force garbage collection
			result = Base64.encodeToString(arr, Base64.DEFAULT);
		} catch (Exception e) {
			e.printStackTrace();
		} catch (OutOfMemoryError e) {
			baos = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.JPEG, 50, baos);
			arr = baos.toByteArray();
			result = Base64.encodeToString(arr, Base64.DEFAULT);
			Log.e("EWN", "Out of memory error catched");
		}
		return result;
	}

	/**
	 * Same JPEG quality 100 and Base64.DEFAULT encoding as BitMapToString, without the memory
	 * fallback; used for the small camera bitmap.
	 */
	private String encodeImage(Bitmap bm) {

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bm.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		byte[] b = baos.toByteArray();
		String encImage = Base64.encodeToString(b, Base64.DEFAULT);

		return encImage;

	}

	/**
	 * Request code 1028 sends the result to the camera branch of onActivityResult.
	 */
	public void takeProfileImage() {
		Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		startActivityForResult(cameraIntent, 1028);
	}

	/**
	 * Shows the photo choice dialog with gallery, camera, delete and cancel entries. isDeleteShow
	 * 0 hides the delete entry and its divider, any other value shows them. Delete restores the
	 * placeholder image and clears imgeinbase64 and isProfileTrue, so nothing is stored or
	 * uploaded later.
	 */
	public void uploadNewImage(int isDeleteShow) {

		final Dialog diagPM = new Dialog(this);

		diagPM.setContentView(R.layout.profile_picture_upload_dailog);
		// A transparent background lets the shape of the dialog layout show.
		diagPM.getWindow().setBackgroundDrawable(new ColorDrawable(0));

		TextView tvSelectGallery = (TextView) diagPM
				.findViewById(R.id.tvSelectOptionGallary);
		TextView tvcaptureCamera = (TextView) diagPM
				.findViewById(R.id.tvCaptureCamera);
		TextView tvdelete = (TextView) diagPM.findViewById(R.id.tvDelete);
		TextView tvCancel = (TextView) diagPM.findViewById(R.id.tvCancel);
		View view = diagPM.findViewById(R.id.view2);
		if (isDeleteShow == 0) {
			view.setVisibility(View.GONE);
			tvdelete.setVisibility(View.GONE);
		} else {
			view.setVisibility(View.VISIBLE);
			tvdelete.setVisibility(View.VISIBLE);
		}
		tvSelectGallery.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				uploadImage();
				diagPM.dismiss();
			}
		});

		tvcaptureCamera.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				takeProfileImage();
				diagPM.dismiss();
			}
		});

		tvdelete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ivProfilePic.setImageResource(R.drawable.personal);
				isProfileTrue = false;
				imgeinbase64 = null;
				tvAddImgProfile.setText(getResources().getString(R.string.add_profile_picture));
				diagPM.dismiss();
			}
		});

		tvCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				diagPM.dismiss();
			}
		});
		diagPM.show();
	}

	/**
	 * Central click handler. The birth-date branch is a separate if, so after its picker opens the
	 * following else-if chain still runs and finds no match for that view. The chain handles
	 * height, gender, the photo area, Next, Previous and the guest button.
	 */
	@Override
	public void onClick(View view) {
		if (view.getId() == etBirthDate.getId()) {

			// Clears the error shown on the birth date field
			etBirthDate.setError(null);
			// Applies the locale chosen by getLocaleForDatePicker before the date picker is
			// created.
			changeLocaleDatePicker();
			// An existing date is parsed with the current DATE_FORMAT to preselect it; a parse
			// failure is only logged and keeps the earlier calendar.
			if (etBirthDate.getText().toString().length() != 0) {
				try {
					SimpleDateFormat dateFormat = new SimpleDateFormat(
							Constants.DATE_FORMAT, Locale.getDefault());
					Date date = dateFormat.parse(etBirthDate.getText()
							.toString());
					dobCalendar = Calendar.getInstance();
					dobCalendar.setTime(date);
				} catch (Exception ex) {
					Log.e(TAG, "showDatePickerDialog()", ex);
					log.error("showDatePickerDialog() - ", ex);
					
				}
			} else {
				// An empty field starts the picker at 1 January 1980; month 0 is January in
				// Calendar.
				dobCalendar = Calendar.getInstance();
				dobCalendar.set(Calendar.YEAR, 1980);
				dobCalendar.set(Calendar.MONTH, 00);
				dobCalendar.set(Calendar.DAY_OF_MONTH, 01);
				
			}
			int Year = dobCalendar.get(Calendar.YEAR);
			int Month = dobCalendar.get(Calendar.MONTH);
			int Day = dobCalendar.get(Calendar.DAY_OF_MONTH);

			// Passes the starting date to the picker fragment as Year, Month (0-based) and Day.
			Bundle bundle = new Bundle();
			bundle.putInt("Year", Year);
			bundle.putInt("Month", Month);
			bundle.putInt("Day", Day);
			DatePickerFragment df = DatePickerFragment.newInstance(etBirthDate);
			df.setArguments(bundle);
			df.show(getSupportFragmentManager(), "datePicker");
		}

		if (view.getId() == etHeight.getId()) {
			etHeight.setError(null);
			showHeightDialog();
		} else if (view.getId() == etgender.getId()) {
			etgender.setError(null);
			showGenderDialog();
		} else if (view.getId() == llIconImage.getId()) {
			if (isProfileTrue) {
				uploadNewImage(1);
			} else {
				uploadNewImage(0);
			}

		} else if (view.getId() == btnNext.getId()) {

			// Next: after validation, an EmailExist extra skips registration and opens the
			// confirmation screen. Guests are stored locally by GuestUserTask. Otherwise, with a
			// connection, an IS_CLOUD user goes through UpdateGuestUserTask and any other user
			// through CheckSyncVersion, which leads to the registration tasks; without one the
			// no-internet message is shown.
			if (validation()) {
				if (allInfo.getBooleanExtra("EmailExist", false)) {
					log.debug(TAG + " email already exist");
					startConfirmationActivity();
					return;
				}
				if (Constants.IS_GUEST) {
					// The typed values go into Constants before the task starts, because the
					// background inserts read them from there.
					Constants.LAST_NAME = etSurName.getText().toString();
					Constants.FIRST_NAME = etFirstName.getText().toString();
					Constants.Height = etHeight.getText().toString();
					new GuestUserTask().executeOnExecutor(
							AsyncTask.THREAD_POOL_EXECUTOR);

				} else if (haveInternet()) {
					log.info("Register As Cloud User - USER_ID: "
							+ Constants.USER_ID);
					Constants.LAST_NAME = etSurName.getText().toString();
					Constants.FIRST_NAME = etFirstName.getText().toString();
					Constants.Height = etHeight.getText().toString();
					if (Constants.IS_CLOUD) {
						new UpdateGuestUserTask()
								.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					} else {
						new CheckSyncVersion()
								.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					}
				} else {
					showError(getResources()
							.getString(com.obbetia.connect.healthmanager.core.R.string.Warning_NoInternet));
				}
			}
		} else if (view.getId() == btnPrev.getId()) {
			// Previous for a guest saves the typed values, with the birth date reformatted as
			// yyyy-MM-dd'T'HH:mm:ss.SSS, into Constants and reopens the welcome screen, closing
			// both the old welcome screen and this one. For other users it either goes back or
			// rebuilds NameInfoScreen with the email, password and names from the launching
			// intent.
			if (Constants.IS_GUEST) {
				Constants.LAST_NAME = etSurName.getText().toString();
				Constants.FIRST_NAME = etFirstName.getText().toString();
				Constants.Height = etHeight.getText().toString();
				try {
					SimpleDateFormat formatDateddMMyyyy = new SimpleDateFormat(
							Constants.DATE_FORMAT, Locale.getDefault());
					Date date = formatDateddMMyyyy.parse(etBirthDate.getText().toString());
					Constants.DOB = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.getDefault()).format(date);
				}catch (Exception e) {
					log.error(TAG + " onClick btnPrev - error:" + e.getMessage() + ", " + e.getCause());
				}
				Intent next = new Intent(PersonalInfoScreen.this, WelcomeScreenNew.class);
				ApplicationMgmt.closeWelcomeScreenNew();
				startActivity(next);
				ApplicationMgmt.closePersonalInfoScreen();
			} else {
				// A null From extra goes back the same way as when the welcome screen opened this
				// one.
				if (from != null) {
					if (from.equals(WelcomeScreenNew.class.getSimpleName())) {
						super.onBackPressed();
					} else {
						Intent intent = new Intent(PersonalInfoScreen.this,
								NameInfoScreen.class);
						intent.putExtra("EmailID",
								allInfo.getStringExtra("EmailID"));
						intent.putExtra("Password",
								allInfo.getStringExtra("Password"));
						intent.putExtra("FirstName",
								allInfo.getStringExtra("FirstName"));
						intent.putExtra("LastName",
								allInfo.getStringExtra("LastName"));
						// NEW_TASK with CLEAR_TASK starts the name screen as the root of a fresh
						// task, so the screens before it are dropped.
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
								| Intent.FLAG_ACTIVITY_CLEAR_TOP
								| Intent.FLAG_ACTIVITY_CLEAR_TASK);
						startActivity(intent);
						this.finish();
					}
				} else {
					super.onBackPressed();
				}
			}
		} else if (view.getId() == btn_guest_user.getId()) {
			// Guest button: saves the typed values into Constants the same way as a guest's
			// Previous, then returns to the welcome screen and finishes this one.
			Constants.FIRST_NAME = etFirstName.getText().toString();
			Constants.LAST_NAME = etSurName.getText().toString();
			Constants.Height = etHeight.getText().toString();
			try {
				SimpleDateFormat formatDateddMMyyyy = new SimpleDateFormat(
						Constants.DATE_FORMAT, Locale.getDefault());
				Date date = formatDateddMMyyyy.parse(etBirthDate.getText().toString());
				Constants.DOB = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.getDefault()).format(date);
			}catch (Exception e) {
				log.error(TAG + " onClick btn_guest_user - error:" + e.getMessage() + ", " + e.getCause());
			}
			Intent next = new Intent(PersonalInfoScreen.this, WelcomeScreenNew.class);
			ApplicationMgmt.closeWelcomeScreenNew();
			startActivity(next);
			this.finish();
		}
	}

	/**
	 * @Decription This method applies the locale used by the date picker.
	 */
	private void changeLocaleDatePicker() {
		Locale locale = getLocaleForDatePicker();
		Utilities.setLocale(locale, this);
	}

	/**
	 * @Description This method inserts all local data of a guest user.
	 * @return true if every insertion succeeded
	 */
	private boolean insertGuestUserData() {
		// The user row goes first because it sets Constants.USER_ID, and the settings row second
		// because it sets Constants.GLOBAL_TIME, which the glucose and duration rows then read.
		log.error("Guest User Details Insertion Start");
		int userDetailsReturn = insertUserDetails();
		int systemSettingsReturn = insertSystemSettingDetails();
		int glucoseSettingsReturn = insertGlucoseSettingsDetails();
		int activitySensorSettingsReturn = insertActivitySensorSettingsForGuest();
		int weightSettingsReturn = insertWeightSettingsForGuest();
		int waterSettingsReturn = insertWaterSettingsForGuest();
		int deviceClassDurationSettingsReturn = insertDeviceClassDurationSettingsDetails();
		// The device class list and the picture are written as well, but their outcomes are not
		// counted in the returned value.
		insetDeviceClassDefault();
		storeImageTakeImage();
		log.error("Guest User Details Insertion Finish");
		// SQLiteDatabase.insert returns -1 on failure, so any -1 among the counted results makes
		// the guest setup report false.
		return userDetailsReturn != -1 && systemSettingsReturn != -1
				&& glucoseSettingsReturn != -1
				&& activitySensorSettingsReturn != -1
				&& deviceClassDurationSettingsReturn != -1
				&& weightSettingsReturn != -1 && waterSettingsReturn != -1;
	}

	/**
	 * Queues the user's Settings rows for synchronization: it reads them, turns the cursor into
	 * JSON with the utility getJSONString, and inserts one SynchronizationQueue row that names the
	 * Settings table and carries that JSON.
	 */
	private void languageManageHistory() {
		net.sqlcipher.Cursor cur_Languge_update;
		SQLiteDatabase mDb = DatabaseManager.getInstance().openDatabase();
		cur_Languge_update = mDb
				.rawQuery("Select * from Settings Where UserId="
						+ Constants.USER_ID, null);

		String returnJSONCategories = com.cydezo.util.Utilities
				.getJSONString(this, cur_Languge_update);
		ContentValues languageAuto = new ContentValues();
		languageAuto.put("UserId", Constants.USER_ID);
		languageAuto.put("TableName", "Settings");
		languageAuto.put("RecordData", returnJSONCategories);
		mDb.insert("SynchronizationQueue", null, languageAuto);
		cur_Languge_update.close();
		DatabaseManager.getInstance().closeDatabase();

	}

	/**
	 * @Description This method is for getting the language value.
	 */
	private ArrayList<String> getLanguageValue() {

		Cursor cursorLanguage;
		ArrayList<String> languageList = new ArrayList<String>();
		// The configuration locale, such as de_DE, becomes de-DE to match the Culture column,
		// which the query compares case-insensitively.
		String languageCulture = getResources().getConfiguration().locale
				.toString().replace("_", "-");
		// Reads the Value column of lookup rows for master 9 that are not deleted, in Sequence
		// order; an empty list comes back when no row matches the culture.
		cursorLanguage = DatabaseManager.getInstance().openDatabase()
				.query("LookupDetails", new String[] { "Value" },
						"LookupMasterId=9 AND IsDeleted=0 AND UPPER(Culture)=UPPER('"
								+ languageCulture + "')"
						, null, null, null, "Sequence ASC");

		if (cursorLanguage.getCount() > 0) {
			cursorLanguage.moveToFirst();
			while (!cursorLanguage.isAfterLast()) {
				String lanugageValue = cursorLanguage
						.getString(cursorLanguage.getColumnIndex(("Value")));
				languageList.add(lanugageValue);
				cursorLanguage.moveToNext();
			}
		}
		cursorLanguage.close();
		DatabaseManager.getInstance().closeDatabase();
		return languageList;
	}

	/**
	 * @Decription This method is for updating the personal settings on the
	 *             server.
	 */
	private String callUpdateSiteWebService() {

		// Fills selectedCM, selectedFeet and selectedInch from the confirmed picker text. This
		// path truncates: 5 ft 7 in gives (int)(67 × 2.54) = 170 cm, and 170 cm gives 5 ft and
		// (int)(66.93 − 60) = 6 in.
		if (heightPickerStatus == 2) {
			selectedFeet = Integer.parseInt(mFeet);
			selectedInch = Integer.parseInt(mInch);
			selectedCM = (int) ((selectedFeet * 12 + selectedInch) * 2.54);
		} else if (heightPickerStatus == 1) {
			selectedCM = Integer.parseInt(mCm);
			selectedFeet = (int) (selectedCM / 30.48);
			selectedInch = (int) ((selectedCM / 2.54) - selectedFeet * 12);
		}

		StringBuilder uri = new StringBuilder();
		uri.append("https://sync.registration.example/BHMCWebAPI/User/PostUpdateRegistrationDetails/");
		PostUpdateRegistrationService postUpdateRegistrationService = new PostUpdateRegistrationService();
		try {
			// An IOException is printed and webResponse keeps the value it already had, which the
			// caller then parses.
			webResponse = postUpdateRegistrationService.callWebErvice(
					uri.toString(), getUpdateSiteUserInfoMap());
		} catch (IOException e) {
			e.printStackTrace();
		}
		return webResponse;

	}

	/**
	 * @Description This method is for getting the value of the map required for
	 *              the web service call.
	 */
	private Map<Object, Object> getUpdateSiteUserInfoMap() {
		// Request body for the update call. The birth date typed with DATE_FORMAT is resent as
		// yyyy-MM-dd, so 15.03.1980 under dd.MM.yyyy becomes 1980-03-15. Email and password come
		// from Constants and heights from the selected fields, so callUpdateSiteWebService fills
		// those first.
		Map<Object, Object> updateSiteUserInfoMap = new HashMap<Object, Object>();
		SimpleDateFormat formatDateddMMyyyy = new SimpleDateFormat(
				Constants.DATE_FORMAT, Locale.getDefault());
		Date date = null;
		try {
			date = formatDateddMMyyyy.parse(userBirthDate);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		String dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
				.format(date);
		updateSiteUserInfoMap.put("Email", Constants.EMAIL_ID);
		updateSiteUserInfoMap.put("Password", Constants.PASSWORD);
		updateSiteUserInfoMap.put("FirstName", userFirstName);
		updateSiteUserInfoMap.put("LastName", userLastName);
		updateSiteUserInfoMap.put("Gender", Constants.Gender);
		updateSiteUserInfoMap.put("DOB", dateFormat);
		updateSiteUserInfoMap.put("HeightCm", selectedCM);
		updateSiteUserInfoMap.put("HeightFeet", selectedFeet);
		updateSiteUserInfoMap.put("HeightInch", selectedInch);
		updateSiteUserInfoMap.put("UserLevel", "Advanced");
		updateSiteUserInfoMap.put("IsCreateFromIPhone", true);
		updateSiteUserInfoMap.put("Source", Constants.APP_TYPE_AND_VERSION);
		updateSiteUserInfoMap.put("KeyIdentifier", Constants.KEY_IDENTIFIER);
		updateSiteUserInfoMap.put("Settings", getSystemSettingsMap());
		updateSiteUserInfoMap.put("culture", Constants.LANGUAGE);
		return updateSiteUserInfoMap;

	}

	/**
	 * Current time, date, metric and language formats from Constants, nested under Settings in
	 * both request maps.
	 */
	private Map<String, String> getSystemSettingsMap(){

		Map<String,String> settingsMap = new HashMap<String,String>();

		settingsMap.put("TimeFormat", Constants.TIME_FORMAT);
		settingsMap.put("DateFormat", Constants.DATE_FORMAT);
		settingsMap.put("MetricFormat", Constants.METRIC_FORMAT);
		settingsMap.put("Language", Constants.LANGUAGE);

		return settingsMap;
	}
	//	<!-- Web Service Call -->
	private String callWebService() throws IOException
	{
		// Height picker selected in FEET/INCH
		if(heightPickerStatus==2){
			//get text from Feet;		 
			selectedFeet= Integer.parseInt(mFeet);
			//get text from Inch;		 
			selectedInch=Integer.parseInt(mInch);
			// Feet-and-inches path, rounding: 5 ft 7 in gives round(170.18) = 170 cm. All three
			// values are also left in Constants for later screens.
			selectedCM=(int) Math.round((selectedFeet*12+selectedInch)*2.54);
			Constants.HeightCM=selectedCM;
			Constants.HeightFeet=selectedFeet;
			Constants.HeightInch=selectedInch;

		}
		// Height picker selected in CM
		else  if(heightPickerStatus==1)
		{
			//get text from CM
			selectedCM=Integer.parseInt(mCm);
			// get text from Feet and Inch

			selectedFeet=(int) (selectedCM/30.48);
			// Centimetre path: 170 cm gives 5 ft and round(66.93 − 60) = 7 in.
			selectedInch=(int) Math.round((selectedCM/2.54)-selectedFeet*12);
			Constants.HeightCM=selectedCM;
			Constants.HeightFeet=selectedFeet;
			Constants.HeightInch=selectedInch;

		}else{
			//get text from CM
			Constants.HeightCM=Integer.parseInt(mCm);
			Constants.HeightFeet=(int) (Constants.HeightCM/30.48);
			Constants.HeightInch=(int)Math.round((Constants.HeightCM/2.54)-Constants.HeightFeet*12);
			selectedCM=Constants.HeightCM;
			selectedFeet=Constants.HeightFeet;
			selectedInch=Constants.HeightInch;
		}


		PostCreateNewUserService service=new PostCreateNewUserService();

		// Any exception is logged and swallowed. The method then returns null, so the caller
		// sees that the call did not succeed.
		try{
			final String serviceURL = "https://sync.registration-service.example/BHMCWebAPI/User/PostCreateNewUser/";
			log.info("Call Webservice PostCreateNewUser");
			// Posts the map from getNewUserInfoMap and returns the reply text unchanged.
			webResponse=service.callWebErvice(serviceURL, getNewUserInfoMap());
		}catch(Exception ex){
			ex.printStackTrace();
			webResponse = null;
		}


		return webResponse;

	}
	/**
	 * Request body for creating a cloud user from this form. DOB is the typed date reformatted as
	 * yyyy-MM-dd and becomes today's date when parsing fails. Newsletter flags come from
	 * Constants, credentials from the launching intent, names straight from the fields, and the
	 * GDPR fields record acceptance at the current moment. Heights come from the selected fields,
	 * so callWebService fills them first.
	 */
	private Map<Object, Object> getNewUserInfoMap(){
		Map<Object, Object> postjsonContent = new HashMap<Object, Object>();
		SimpleDateFormat dateFormat = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault());
		Date date = new Date();
		try{
			date = dateFormat.parse(userBirthDate);
		}catch(Exception ex){
			log.error(TAG+" getNewUserInfoMap -error:", ex);
		}
		dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
		String dob = dateFormat.format(date);



		postjsonContent.put("Email", allInfo.getStringExtra("EmailID"));
		postjsonContent.put("InformationNewsLetter", Constants.isInformationNewsLetter);
		postjsonContent.put("PersonalisedNewsletter", Constants.isPersonalisedNewsletter);
		postjsonContent.put("Password", allInfo.getStringExtra("Password"));
		postjsonContent.put("FirstName",etFirstName.getText().toString());
		postjsonContent.put("LastName",etSurName.getText().toString());

		postjsonContent.put("IsReceiveNewsLetters", isTermsOfUserClicked);
		postjsonContent.put("Gender", Constants.Gender);
		postjsonContent.put("DOB", dob);
		postjsonContent.put("HeightCm",selectedCM);
		postjsonContent.put("HeightFeet", selectedFeet);
		postjsonContent.put("HeightInch", selectedInch );
		postjsonContent.put("UserLevel", "Advanced");
		postjsonContent.put("Source", Constants.APP_TYPE_AND_VERSION);
		postjsonContent.put("KeyIdentifier", null);
		postjsonContent.put("Settings", getSystemSettingsMap());
		postjsonContent.put("IsCreateFromIPhone", true);
		postjsonContent.put("culture", Constants.LANGUAGE);
		// Action : Send GDPR details
		// Send an additional field get GDPR accepted or not, GDPR accepted date time (UTC format) & GDPR accepted platform
		Date curDate  = new Date();
		//Date format -2014-08-20T12:20:20.000
		SimpleDateFormat dateFormat2 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.getDefault());
		// UTC, so both newsletter timestamps do not depend on the device time zone.
		dateFormat2.setTimeZone(TimeZone.getTimeZone("UTC"));
		postjsonContent.put("IsGDPRAccepted", 1 );
		postjsonContent.put("GDPRAcceptedDateTime", UserDataHelper.getGDPRUTCFormatValue(curDate));
		postjsonContent.put("GDPRAcceptedPlatform", Constants.GDPR_ACCEPTED_PLATFORM);

		postjsonContent.put("PersonalisedNewsletterGlobalTime", dateFormat2.format(curDate));
		postjsonContent.put("InformationNewsLetterGlobalTime", dateFormat2.format(curDate));

		postjsonContent.put("isDoubleOptInNewsletter", 1);
		postjsonContent.put("VersionNumber", Constants.APP_VERSION_Nr);
		postjsonContent.put("SourcePlatform", "Android");

		return postjsonContent;
	}

	/**
	 * Copies a create-user reply into Constants. The birth date is read from the reply as
	 * yyyy-MM-dd'T'HH:mm:ss, else from the field with DATE_FORMAT, else today, and is kept at
	 * midnight as yyyy-MM-dd'T'HH:mm:ss.SSS, so 1980-03-15T10:00:00 becomes
	 * 1980-03-15T00:00:00.000. The e-mail and salt go to the secure preferences, and the
	 * per-device configurations and current device users are reset.
	 */
	private void setDetails() throws ParseException{
		Constants.FIRST_NAME=newUserDetails.getFirstName();
		Constants.LAST_NAME=newUserDetails.getLastName();
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
		Date date = null;
		try{
			date=dateFormat.parse(newUserDetails.getDOB());
		}catch(Exception ex){
			log.error(TAG+" setDetails from newUserDetails - error:"+ex.getMessage()+", "+ex.getCause());
			try{
				dateFormat = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault());
				date=dateFormat.parse(etBirthDate.getText().toString());
			}catch(Exception ex2){
				log.error(TAG+" setDetails from etBirthDate - error:"+ex2.getMessage()+", "+ex2.getCause());
			}
		}
		if(date==null) {
			date=new Date();
		}
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		date = new Date(calendar.getTimeInMillis());
		dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.getDefault());
		Constants.DOB=dateFormat.format(date);
		Constants.Gender=newUserDetails.getGender();
		Constants.EMAIL_ID=newUserDetails.getEmail();
		Constants.PASSWORD=newUserDetails.getPassword();
		Constants.FINAL_IDENTIFIER=newUserDetails.getFinalIdentifier();
		Constants.HeightCM=newUserDetails.getHeightCm();
		Constants.HeightFeet=newUserDetails.getHeightFeet();
		Constants.HeightInch=newUserDetails.getHeightInch();
		Constants.Male=newUserDetails.getMale();
		Constants.isInformationNewsLetter=newUserDetails.getInformationNewsLetter();
		Constants.isPersonalisedNewsletter=newUserDetails.getPersonalisedNewsletter();
		Constants.Female=newUserDetails.getFemale();

		// The glucose targets are converted with Float.valueOf, so the reply must include glucose
		// settings.
		Constants.TargetStartValue_mgdl =Float.valueOf (newUserDetails.getGlucoseSettings().getTargetStartValue_mgdl());
		Constants.TargetEndValue_mgdl =Float.valueOf(newUserDetails.getGlucoseSettings().getTargetEndValue_mgdl());
		Constants.TargetStartValue_mmol = Float.valueOf(newUserDetails.getGlucoseSettings().getTargetStartValue_mmol());
		Constants.TargetEndValue_mmol =Float.valueOf(newUserDetails.getGlucoseSettings().getTargetEndValue_mmol());

		Constants.APP_DEVICE_ID=newUserDetails.getDeviceId();
		// The LogInUserDetails secure preferences keep the e-mail and salt from the reply.
		HFYSecurePreferences hfyPreferences = new HFYSecurePreferences(this,"LogInUserDetails" , "SECURE_PREFERENCES_PASSWORD", true);
		hfyPreferences.putString("E-Mail", newUserDetails.getEmail());
		hfyPreferences.putString("Salt", newUserDetails.getSalt());

		// Reset device configurations and current device users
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
		// Three entries end as fresh empty objects instead of null: one device configuration, its
		// current user and the activity sensor settings, so code reading them later finds an
		// object.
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
	 * Same copying as setDetails for the update reply, with the same birth-date fallbacks and
	 * midnight truncation; the device id comes from SourceDeviceID and the device configurations
	 * are left as they are.
	 */
	private void setDetailsForUpdateSiteUser() throws ParseException{
		Constants.FIRST_NAME=updateDetails.getFirstName();
		Constants.LAST_NAME=updateDetails.getLastName();
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
		Date date = null;
		try{
			date=dateFormat.parse(updateDetails.getDOB());    		
		}catch(Exception ex){
			log.error(TAG+" setDetailsForUpdateSiteUser from updateDetails error:"+ex.getMessage()+", "+ex.getCause());
			try{
				dateFormat = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault());
				date=dateFormat.parse(etBirthDate.getText().toString());
			}catch(Exception ex2){
				log.error(TAG+" setDetailsForUpdateSiteUser from etBirthDate error:"+ex2.getMessage()+", "+ex2.getCause());
			}
		}
		if(date==null) {
			date=new Date();
		}
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		date = new Date(calendar.getTimeInMillis());
		dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS",Locale.getDefault());
		Constants.DOB=dateFormat.format(date);
		Constants.Gender=updateDetails.getGender();
		Constants.EMAIL_ID=updateDetails.getEmail();
		Constants.PASSWORD=updateDetails.getPassword();
		Constants.FINAL_IDENTIFIER=updateDetails.getFinalIdentifier();
		Constants.HeightCM=updateDetails.getHeightCm();
		Constants.HeightFeet=updateDetails.getHeightFeet();
		Constants.HeightInch=updateDetails.getHeightInch();
		Constants.Male=updateDetails.getmale();
		Constants.Female=updateDetails.getfemale();
		Constants.TargetStartValue_mgdl=Float.valueOf (updateDetails.getGlucoseSettings().getTargetStartValue_mgdl());
		Constants.TargetEndValue_mgdl=Float.valueOf(updateDetails.getGlucoseSettings().getTargetEndValue_mgdl());
		Constants.TargetStartValue_mmol=Float.valueOf(updateDetails.getGlucoseSettings().getTargetStartValue_mmol());
		Constants.TargetEndValue_mmol=Float.valueOf(updateDetails.getGlucoseSettings().getTargetEndValue_mmol());

		Constants.APP_DEVICE_ID=updateDetails.getSourceDeviceID();
		HFYSecurePreferences hfyPreferences = new HFYSecurePreferences(this,"LogInUserDetails" , "SECURE_PREFERENCES_PASSWORD", true);
		hfyPreferences.putString("E-Mail", updateDetails.getEmail());
		hfyPreferences.putString("Salt", updateDetails.getSalt());
	}
	/**
	 * Only the birth-date part of setDetails: the reply's DOB, then the field, then today,
	 * truncated to midnight and written to Constants.DOB.
	 */
	private void setDOB() throws ParseException{
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
		Date date = null;
		try{
			date=dateFormat.parse(newUserDetails.getDOB());
		}catch(Exception ex){
			log.error(TAG+" setDOB from newUserDetails error:"+ex.getMessage()+", "+ex.getCause());
			try{
				dateFormat = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault());
				date=dateFormat.parse(etBirthDate.getText().toString());
			}catch(Exception ex2){
				log.error(TAG+" setDOB from etBirthDate error:"+ex2.getMessage()+", "+ex2.getCause());
			}
		}
		try{
			if(date==null) {
				date=new Date();
			}
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(date);
			calendar.set(Calendar.HOUR_OF_DAY, 0);
			calendar.set(Calendar.MINUTE, 0);
			calendar.set(Calendar.SECOND, 0);
			calendar.set(Calendar.MILLISECOND, 0);
			date = new Date(calendar.getTimeInMillis());
			dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.getDefault());
			Constants.DOB=dateFormat.format(date);
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}
	/**
	 * Birth-date step of setDetailsForUpdateSiteUser, reading the update reply instead of the
	 * create reply.
	 */
	private void setDOBForUpdateSiteUser() throws ParseException{
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
		Date date = null;
		try{
			date=dateFormat.parse(updateDetails.getDOB());
		}catch(Exception ex){
			log.error(TAG+" setDOBForUpdateSiteUser from updateDetails error:"+ex.getMessage()+", "+ex.getCause());
			try{
				dateFormat = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault());
				date=dateFormat.parse(etBirthDate.getText().toString());
			}catch(Exception ex2){
				log.error(TAG+" setDOBForUpdateSiteUser from etBirthDate error:"+ex2.getMessage()+", "+ex2.getCause());
			}
		}
		try{
			if(date==null) {
				date=new Date();
			}
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(date);
			calendar.set(Calendar.HOUR_OF_DAY, 0);
			calendar.set(Calendar.MINUTE, 0);
			calendar.set(Calendar.SECOND, 0);
			calendar.set(Calendar.MILLISECOND, 0);
			date = new Date(calendar.getTimeInMillis());
			dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.getDefault());
			Constants.DOB=dateFormat.format(date);
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}
	/**
	 * User row built from the create reply. DOB and CreatedDate are stored as milliseconds in
	 * doubles; the birth date is parsed in the device time zone, and only afterwards is the format
	 * switched to UTC to parse GlobalTime as the creation time. If the reply's DOB does not parse,
	 * the field is parsed instead and a failure there is thrown as ParseException.
	 */
	private ContentValues getUserContentValues() throws ParseException {
		ContentValues cv = new ContentValues();
		Constants.encryptedPassword=newUserDetails.getEncryptedPassword();
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
		Date dateDOB = new Date();
		try{
			dateDOB = dateFormat.parse(newUserDetails.getDOB());
		}catch(Exception ex){
			log.error(TAG+" getUserContentValues -error:", ex);
			dateDOB = new SimpleDateFormat(Constants.DATE_FORMAT , Locale.getDefault()).parse(etBirthDate.getText().toString());
		}
		dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
		Date dateCreatedDate = new Date();
		dateCreatedDate=dateFormat.parse(newUserDetails.getGlobalTime());
		cv.put("FirstName", newUserDetails.getFirstName());
		cv.put("LastName", newUserDetails.getLastName());
		cv.put("Gender", newUserDetails.getGender());
		cv.put("DOB", Double.valueOf(dateDOB.getTime()));
		cv.put("HeightCM", newUserDetails.getHeightCm());
		cv.put("HeightFeet", newUserDetails.getHeightFeet());
		cv.put("HeightInch", newUserDetails.getHeightInch());
		cv.put("EMailId", newUserDetails.getEmail());
		cv.put("Password", newUserDetails.getEncryptedPassword());
		cv.put("IsGuestUser", Constants.IS_GUEST);
		cv.put("CreatedDate", Double.valueOf(dateCreatedDate.getTime()));
		cv.put("SafeLogin", true);
		cv.put("ShowTutorial", true);
		cv.put("GlobalTime", newUserDetails.getGlobalTime());
		cv.put("FinalIdentifier", newUserDetails.getFinalIdentifier());
		cv.put("IsNewRecord", true);
		cv.put("Source", newUserDetails.getSource());
		cv.put("DeviceId", newUserDetails.getDeviceId());
		cv.put("InformationNewsLetter", newUserDetails.getInformationNewsLetter());
		cv.put("PersonalisedNewsletter", newUserDetails.getPersonalisedNewsletter());
		cv.put("IsGDPRAccepted", newUserDetails.getIsGDPRAccepted());
		cv.put("IsEmailVerified", newUserDetails.isEmailVerified());
		cv.put("GDPRAcceptedDateTime", UserDataHelper.getGDPRUTCFormatValue(newUserDetails.getGDPRAcceptedDateTime()));
		cv.put("GDPRAcceptedPlatform", newUserDetails.getGDPRAcceptedPlatform());

		cv.put("PersonalisedNewsletterGlobalTime", newUserDetails.getPersonalisedNewsletterGlobalTime());
		cv.put("InformationNewsLetterGlobalTime", newUserDetails.getInformationNewsLetterGlobalTime());
		cv.put("isDoubleOptInNewsletter", newUserDetails.getIsDoubleOptInNewsletter());

		return cv;

	}

	/**
	 * User row from the update reply, like getUserContentValues but with the male and female
	 * values and SourceDeviceID; here GlobalTime is parsed in the device time zone.
	 */
	private ContentValues getUpdateSiteUserContentValues() throws ParseException{
		ContentValues cv = new ContentValues();
		Constants.encryptedPassword=updateDetails.getEncryptedPassword();
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
		Date dateDOB = new Date();
		try{
			dateDOB = dateFormat.parse(updateDetails.getDOB());
		}catch(Exception ex){
			dateDOB = new SimpleDateFormat(Constants.DATE_FORMAT , Locale.getDefault()).parse(etBirthDate.getText().toString());
		}
		Date dateCreatedDate = new Date();
		dateCreatedDate=dateFormat.parse(updateDetails.getGlobalTime());
		cv.put("FirstName", updateDetails.getFirstName());
		cv.put("LastName", updateDetails.getLastName());
		cv.put("Gender", updateDetails.getGender());
		cv.put("DOB", Double.valueOf(dateDOB.getTime()));
		cv.put("HeightCM", updateDetails.getHeightCm());
		cv.put("HeightFeet", updateDetails.getHeightFeet());
		cv.put("HeightInch", updateDetails.getHeightInch());
		cv.put("Male", updateDetails.getmale());
		cv.put("Female", updateDetails.getfemale());
		cv.put("EMailId", updateDetails.getEmail());
		cv.put("PersonalisedNewsletter", updateDetails.getPersonalisedNewsletter());
		cv.put("InformationNewsLetter", updateDetails.getInformationNewsLetter());
		cv.put("Password", updateDetails.getEncryptedPassword());
		cv.put("IsGuestUser", Constants.IS_GUEST);
		cv.put("CreatedDate", Double.valueOf(dateCreatedDate.getTime()));
		cv.put("SafeLogin", true);
		cv.put("ShowTutorial", true);
		cv.put("GlobalTime", updateDetails.getGlobalTime());
		cv.put("FinalIdentifier", updateDetails.getFinalIdentifier());
		cv.put("IsNewRecord", true);
		cv.put("Source", updateDetails.getSource());
		cv.put("DeviceId", updateDetails.getSourceDeviceID());
		return cv;   	


	}

    /**
     * ASSettings row from the create reply's activity sensor settings, with CreatedDate taken from
     * the reply's top-level GlobalTime and each number boxed for ContentValues.
     */
    private ContentValues getAsSettingsContentValues() {
        ContentValues values;

        values = new ContentValues();
        values.put("UserId", Integer.valueOf(Constants.USER_ID));
        values.put("GoalSteps", Integer.valueOf(newUserDetails.getActivitySensorSettings().getGoalSteps()));
        values.put("WeightPound", Float.valueOf(newUserDetails.getActivitySensorSettings().getWeightPound()));
        values.put("WeightKg", Float.valueOf(newUserDetails.getActivitySensorSettings().getWeightKg()));
        values.put("StrideWalkCM", Integer.valueOf(newUserDetails.getActivitySensorSettings().getStrideWalkCM()));
        values.put("StrideWalkFt", Integer.valueOf(newUserDetails.getActivitySensorSettings().getStrideWalkFt()));
        values.put("StrideWalkInch", Integer.valueOf(newUserDetails.getActivitySensorSettings().getStrideWalkInch()));
        values.put("StrideRunCM", Integer.valueOf(newUserDetails.getActivitySensorSettings().getStrideRunCM()));
        values.put("StrideRunFt", Integer.valueOf(newUserDetails.getActivitySensorSettings().getStrideRunFt()));
        values.put("StrideRunInch", Integer.valueOf(newUserDetails.getActivitySensorSettings().getStrideRunInch()));


        values.put("CreatedDate", newUserDetails.getGlobalTime());
        values.put("UpdatedDate", newUserDetails.getActivitySensorSettings().getUpdatedDate());
        values.put("Revision", Integer.valueOf(newUserDetails.getActivitySensorSettings().getRevision()));
        values.put("DeletedDate", newUserDetails.getActivitySensorSettings().getDeletedDate());
        values.put("IsDeleted", Boolean.valueOf(newUserDetails.getActivitySensorSettings().getIsDeleted()));
        values.put("IsNewRecord", Boolean.valueOf(newUserDetails.getActivitySensorSettings().getIsNewRecord()));
        values.put("GlobalTime", newUserDetails.getActivitySensorSettings().getGlobalTime());
        values.put("Source", newUserDetails.getActivitySensorSettings().getSource());

        return values;
    }

    /**
     * Same ASSettings row as getAsSettingsContentValues, read from the update reply.
     */
    private ContentValues getUpdateSiteUserAsSettingsContentValues() {
        ContentValues values;

        values = new ContentValues();
        values.put("UserId", Integer.valueOf(Constants.USER_ID));
        values.put("GoalSteps", Integer.valueOf(updateDetails.getActivitySensorSettings().getGoalSteps()));
        values.put("WeightPound", Float.valueOf(updateDetails.getActivitySensorSettings().getWeightPound()));
        values.put("WeightKg", Float.valueOf(updateDetails.getActivitySensorSettings().getWeightKg()));
        values.put("StrideWalkCM", Integer.valueOf(updateDetails.getActivitySensorSettings().getStrideWalkCM()));
        values.put("StrideWalkFt", Integer.valueOf(updateDetails.getActivitySensorSettings().getStrideWalkFt()));
        values.put("StrideWalkInch", Integer.valueOf(updateDetails.getActivitySensorSettings().getStrideWalkInch()));
        values.put("StrideRunCM", Integer.valueOf(updateDetails.getActivitySensorSettings().getStrideRunCM()));
        values.put("StrideRunFt", Integer.valueOf(updateDetails.getActivitySensorSettings().getStrideRunFt()));
        values.put("StrideRunInch", Integer.valueOf(updateDetails.getActivitySensorSettings().getStrideRunInch()));


        values.put("CreatedDate", updateDetails.getGlobalTime());
        values.put("UpdatedDate", updateDetails.getActivitySensorSettings().getUpdatedDate());
        values.put("Revision", Integer.valueOf(updateDetails.getActivitySensorSettings().getRevision()));
        values.put("DeletedDate", updateDetails.getActivitySensorSettings().getDeletedDate());
        values.put("IsDeleted", Boolean.valueOf(updateDetails.getActivitySensorSettings().getIsDeleted()));
        values.put("IsNewRecord", Boolean.valueOf(updateDetails.getActivitySensorSettings().getIsNewRecord()));
        values.put("GlobalTime", updateDetails.getActivitySensorSettings().getGlobalTime());
        values.put("Source", updateDetails.getActivitySensorSettings().getSource());

        return values;
    }


    /**
     * Stores the default device class list for Constants.USER_ID: seven classes, all shown,
     * indexed 0 to 6 in display order. Gson turns the list into a JSON array of objects with name,
     * showDevice and index, for example name BloodPressure, showDevice true, index 0, and
     * CommonDataHelper saves that text.
     */
    public void insetDeviceClassDefault() {
        Log.d("LOGInsert", "InsertDeviceDetails");
        List<DeviceClass> deviceClasses = new ArrayList<>();
        DeviceClass bp = new DeviceClass("BloodPressure", true, 0);
        DeviceClass po = new DeviceClass("PulseOximeter", true, 1);
        DeviceClass temp = new DeviceClass("Temperature", true, 2);
        DeviceClass sc = new DeviceClass("Scale", true, 3);
        DeviceClass act = new DeviceClass("Activity", true, 4);
        DeviceClass water = new DeviceClass("Water", true, 5);
        DeviceClass sleep = new DeviceClass("Sleep", true, 6);
        deviceClasses.add(bp);
        deviceClasses.add(po);
        deviceClasses.add(temp);
        deviceClasses.add(sc);
        deviceClasses.add(act);
        deviceClasses.add(water);
        deviceClasses.add(sleep);

        Log.d("DeviceClassListValue", "" + deviceClasses.toString());

        String deviceClassList = new Gson().toJson(deviceClasses);
        Log.d("DeviceClassListValue", "" + deviceClassList);

        commonDataHelper.insertDeviceClassConfigration(Constants.USER_ID, deviceClassList);
    }


    /**
     * One entry of the serialized device class list: the class name, whether it is shown, and its
     * position.
     */
    public class DeviceClass {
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
     * Fills the shared activity sensor settings with defaults for Constants.USER_ID and stores
     * them: 10000 steps, a walking stride of 40% of the height, a running stride of 75 cm (2 ft 6
     * in), 480 minutes of sleep, 70 kg, and the dates and source from the server object.
     * Exceptions are logged and nothing is returned.
     */
    private void insertActivitySensorSettings(ActivitySensorSettings settingsAS) {

        int bmr = 0;
        try {
            Constants.currentUserActivitySensorSettings.setUserId(Constants.USER_ID);
            Constants.currentUserActivitySensorSettings.setGoalSteps(10000);


            // Example with 170 cm: stride 68 cm; 68 × 0.3937 = 26.77, rounded to 27 in, divided by
            // 12 gives 2.25, so 2 ft and round(0.25 × 12) = 3 in.
            Constants.currentUserActivitySensorSettings.setStrideWalkCM(Math.round(Constants.HeightCM * 0.4f));
            float strideFt = Math.round(0.3937008 * Constants.currentUserActivitySensorSettings.getStrideWalkCM()) / 12f;

            Constants.currentUserActivitySensorSettings.setStrideWalkFt((int) strideFt);
            Constants.currentUserActivitySensorSettings.setStrideWalkInch(Math.round((strideFt - Constants.currentUserActivitySensorSettings.getStrideWalkFt()) * 12));

            Constants.currentUserActivitySensorSettings.setStrideRunCM(75);
            Constants.currentUserActivitySensorSettings.setStrideRunFt(2);
            Constants.currentUserActivitySensorSettings.setStrideRunInch(6);

            Constants.currentUserActivitySensorSettings.setGoalUnit(Enumeration.GoalUnit.Steps.getValue());
            Constants.currentUserActivitySensorSettings.setGoal(0);

            Constants.currentUserActivitySensorSettings.setGoalSleep(480);
            Constants.currentUserActivitySensorSettings.setGoalWater(1.0); //WATER GOAL
            Constants.currentUserActivitySensorSettings.setAlarmStatus(false);
            Constants.currentUserActivitySensorSettings.setAlarmHour(8);
            Constants.currentUserActivitySensorSettings.setAlarmMinute(0);
            Constants.currentUserActivitySensorSettings.setMacAddress("");
            Constants.currentUserActivitySensorSettings.setOver100PctGoal(true);

            Constants.currentUserActivitySensorSettings.setWeightKg(70f); // KG
            Constants.currentUserActivitySensorSettings.setWeightPound((float) Utilities.convertKgToPound(Constants.currentUserActivitySensorSettings.getWeightKg(), true)); // LB


            // 70 kg × 693 − 4500 gives 44010 as the per-step calorie value.
            float calBurnStep = Constants.currentUserActivitySensorSettings.getWeightKg() * 693f - 4500f;
            Constants.currentUserActivitySensorSettings.setCalorieBurnedPerStep(calBurnStep);

            // A failed BMR calculation leaves bmr at 0 and the insert still goes ahead.
            try {
                bmr = Utilities.calculateBMR(Constants.currentUserActivitySensorSettings.getWeightKg());
            } catch (Exception e1) {
                e1.printStackTrace();
            }

            Constants.currentUserActivitySensorSettings.setCreatedDate(settingsAS.getCreatedDate());
            Constants.currentUserActivitySensorSettings.setGlobalTime(settingsAS.getGlobalTime());
            Constants.currentUserActivitySensorSettings.setSource(settingsAS.getSource());
            Constants.currentUserActivitySensorSettings.setUpdatedSource("");
            Constants.currentUserActivitySensorSettings.setBMR(bmr);

            // Evaluated left to right as ((per-step value × goal steps) % 100) × 100 in float,
            // then truncated to int.
            int calorie_Goal = (int) (Constants.currentUserActivitySensorSettings.getCalorieBurnedPerStep() * Constants.currentUserActivitySensorSettings.getGoalSteps() % 100f * 100f);
            Constants.currentUserActivitySensorSettings.setCalorieGoal(calorie_Goal);
            settingsDataHelper.insertASSettingsForHC(Constants.currentUserActivitySensorSettings);

        } catch (Exception e) {
            Log.d(TAG, "insertActivitySensorSettings : " + e);
            e.printStackTrace();
        }
    }


    /**
     * Copies the server's water target, dates and record identifier, used as Source, onto the
     * shared water settings for the current user and inserts them; returns the helper's result, or
     * 0 when an exception is logged.
     */
    private int insertWaterSettingsDetails(WaterSettings settingsW) {

        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.getDefault());
        int watersettingsinser = 0;
        try {

            Constants.currentUserWaterSettings.setUserId(Constants.USER_ID);
            Constants.currentUserWaterSettings.setTargetWater(settingsW.getTargetWater());
            Constants.currentUserWaterSettings.setCreatedDate(settingsW.getCreatedDate());
            Constants.currentUserWaterSettings.setGlobalTime(settingsW.getGlobalTime());
            Constants.currentUserWaterSettings.setSource(settingsW.getRecordIdentifier());
            Constants.currentUserWaterSettings.setUpdatedSource("");
            Constants.currentUserWaterSettings.setIsDeleted(false);
            watersettingsinser = settingsDataHelper.insertWaterSettingsForHFY(Constants.currentUserWaterSettings);
        } catch (Exception e) {
            Log.d(TAG, "insertWaterSettings : " + e);
            e.printStackTrace();
        }

        return watersettingsinser;
    }


    /**
     * Stores the shared weight settings with targets of 0 kg and 0 lb and the server's dates and
     * record identifier; failures are logged.
     */
    private void insertWeightSettings(WeightSettings settingsW) {
        try {
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.getDefault());

            try {
                Constants.currentUserWeightSettings.setUserId(Constants.USER_ID);
                Constants.currentUserWeightSettings.setTargetWeightKG(0f);
                Constants.currentUserWeightSettings.setTargetWeightLB(0f);
                Constants.currentUserWeightSettings.setCreatedDate(settingsW.getCreatedDate());
                Constants.currentUserWeightSettings.setGlobalTime(settingsW.getGlobalTime());
                Constants.currentUserWeightSettings.setSource(settingsW.getRecordIdentifier());
                Constants.currentUserWeightSettings.setUpdatedSource("");
                Constants.currentUserWeightSettings.setIsDeleted(false);

                settingsDataHelper.insertWeightSettingsForHC(Constants.currentUserWeightSettings);
            } catch (Exception e) {
                Log.d(TAG, "insertWeightSettings : " + e);
                e.printStackTrace();
            }
        } catch (Exception e) {
            Log.d(TAG, "insertWeightSettings : " + e);
            e.printStackTrace();
        }
    }


    /**
     * Copies the server picture onto the shared picture object when one is given, then inserts the
     * shared object either way, so a null argument stores whatever that object already held.
     */
    private void insertUserProfilePicture(UserProfilePicture settingsUP) {
        try {
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.getDefault());

            try {

                if (settingsUP != null) {
                    Constants.currentUserProfilePicture.setUserId(Constants.USER_ID);
                    Constants.currentUserProfilePicture.setImageData(settingsUP.getImageData());
                    Constants.currentUserProfilePicture.setCreatedDate(settingsUP.getCreatedDate());
                    Constants.currentUserProfilePicture.setGlobalTime(settingsUP.getGlobalTime());
                    Constants.currentUserProfilePicture.setSource(settingsUP.getRecordIdentifier());
                    Constants.currentUserProfilePicture.setUpdatedSource("");
                    Constants.currentUserProfilePicture.setDeleted(false);
                }
                commonDataHelper.insertUserProfilePictureForHC(Constants.currentUserProfilePicture);
            } catch (Exception e) {
                Log.d(TAG, "insertWeightSettings : " + e);
                e.printStackTrace();
            }
        } catch (Exception e) {
            Log.d(TAG, "insertWeightSettings : " + e);
            e.printStackTrace();
        }
    }


    /**
     * DeviceClassDurationSettings row for entry i of the create reply's list, so i must be below
     * its size. Revision comes from the reply's top level, not from the entry.
     */
    private ContentValues getDeviceClassSettingsContentValues(int i) {
        ContentValues values = new ContentValues();
        values.put("UserId", Integer.valueOf(Constants.USER_ID));
        values.put("DeviceClassId", Integer.valueOf(newUserDetails.getDeviceClassDurationSetting().get(i).getDeviceClassId()));
        values.put("Duration", newUserDetails.getDeviceClassDurationSetting().get(i).getDuration());
        values.put("StartTime", newUserDetails.getDeviceClassDurationSetting().get(i).getStartTime());
        values.put("EndTime", newUserDetails.getDeviceClassDurationSetting().get(i).getEndTime());
        values.put("CreatedDate", newUserDetails.getGlobalTime());
        values.put("UpdatedDate", newUserDetails.getDeviceClassDurationSetting().get(i).getUpdatedDate());
        values.put("Revision", Integer.valueOf(newUserDetails.getRevision()));
        values.put("DeletedDate", newUserDetails.getDeviceClassDurationSetting().get(i).getDeletedDate());
        values.put("GlobalTime", newUserDetails.getDeviceClassDurationSetting().get(i).getGlobalTime());
        values.put("Source", newUserDetails.getDeviceClassDurationSetting().get(i).getSource());
        return values;
    }

    /**
     * Same duration row as getDeviceClassSettingsContentValues, read from the update reply.
     */
    private ContentValues getUpdateSiteUserDeviceClassSettingsContentValues(int i) {
        ContentValues values = new ContentValues();
        values.put("UserId", Integer.valueOf(Constants.USER_ID));
        values.put("DeviceClassId", Integer.valueOf(updateDetails.getDeviceClassDurationSetting().get(i).getDeviceClassId()));
        values.put("Duration", updateDetails.getDeviceClassDurationSetting().get(i).getDuration());
        values.put("StartTime", updateDetails.getDeviceClassDurationSetting().get(i).getStartTime());
        values.put("EndTime", updateDetails.getDeviceClassDurationSetting().get(i).getEndTime());
        values.put("CreatedDate", updateDetails.getGlobalTime());
        values.put("UpdatedDate", updateDetails.getDeviceClassDurationSetting().get(i).getUpdatedDate());
        values.put("Revision", Integer.valueOf(updateDetails.getRevision()));
        values.put("DeletedDate", updateDetails.getDeviceClassDurationSetting().get(i).getDeletedDate());
        values.put("GlobalTime", updateDetails.getDeviceClassDurationSetting().get(i).getGlobalTime());
        values.put("Source", updateDetails.getDeviceClassDurationSetting().get(i).getSource());
        return values;
    }

    /**
     * GlucoseSettings row from the create reply, with CreatedDate from the reply's top-level
     * GlobalTime and IsNewRecord set to true whatever the reply says.
     */
    private ContentValues getGlucoseSettingsContentValues() {
        ContentValues values = new ContentValues();
        values.put("UserId", Integer.valueOf(Constants.USER_ID));
        values.put("DisplayUnit", newUserDetails.getGlucoseSettings().getDisplayUnit());
        values.put("TargetStartValue_mmol", Double.valueOf(newUserDetails.getGlucoseSettings().getTargetStartValue_mmol()));
        values.put("TargetEndValue_mmol", Double.valueOf(newUserDetails.getGlucoseSettings().getTargetEndValue_mmol()));
        values.put("TargetStartValue_mgdl", Double.valueOf(newUserDetails.getGlucoseSettings().getTargetStartValue_mgdl()));
        values.put("TargetEndValue_mgdl", Double.valueOf(newUserDetails.getGlucoseSettings().getTargetEndValue_mgdl()));
        values.put("CreatedDate", newUserDetails.getGlobalTime());
        values.put("Revision", Integer.valueOf(newUserDetails.getGlucoseSettings().getRevision()));
        values.put("IsDeleted", Boolean.valueOf(newUserDetails.getGlucoseSettings().getIsDeleted()));
        values.put("IsNewRecord", Boolean.valueOf(true));
        values.put("GlobalTime", newUserDetails.getGlucoseSettings().getGlobalTime());
        values.put("Source", newUserDetails.getGlucoseSettings().getSource());
        return values;
    }

    /**
     * Settings row from the create reply. Besides building values it sets Constants.METRIC_FORMAT.
     * Version is the word Version plus the installed versionName, or empty when the package lookup
     * fails, and FirstDayOfWeek comes from Constants.
     */
    private ContentValues getSystemSettingsContentValues() {
        ContentValues values;

        values = new ContentValues();
        values.put("UserId", Integer.valueOf(Constants.USER_ID));
        values.put("DateFormat", newUserDetails.getSettings().getDateFormat());
        values.put("TimeFormat", newUserDetails.getSettings().getTimeFormat());
        values.put("MetricFormat",  newUserDetails.getSettings().getMetricFormat());
        Constants.METRIC_FORMAT = newUserDetails.getSettings().getMetricFormat();
        values.put("Language", newUserDetails.getSettings().getLanguage());
        String strVersion = "";
        PackageManager pckManager = getPackageManager();
        PackageInfo pckInfo;
        try {
            pckInfo = pckManager.getPackageInfo(getPackageName(), 0);
            strVersion = "Version " + pckInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        values.put("Version", strVersion);
        values.put("FirstDayOfWeek", Integer.valueOf(Constants.FIRST_DAY_OF_WEEK));
        values.put("GlobalTime", newUserDetails.getSettings().getGlobalTime());

        values.put("CreatedDate", newUserDetails.getSettings().getCreatedDate());
        values.put("UpdatedDate", newUserDetails.getSettings().getUpdatedDate());
        values.put("Revision", Integer.valueOf(newUserDetails.getSettings().getRevision()));
        values.put("DeletedDate", newUserDetails.getSettings().getDeletedDate());
        values.put("IsDeleted", Boolean.valueOf(newUserDetails.getSettings().getIsDeleted()));
        values.put("IsNewRecord", Boolean.valueOf(newUserDetails.getSettings().getIsNewRecord()));
        values.put("Source", newUserDetails.getSettings().getSource());

        return values;
    }

    /**
     * Same Settings row as getSystemSettingsContentValues, read from the update reply, including
     * the METRIC_FORMAT side effect.
     */
    private ContentValues getUpdateSiteUserSystemSettingsContentValues() {
        ContentValues values;

        values = new ContentValues();
        values.put("UserId", Integer.valueOf(Constants.USER_ID));
        values.put("DateFormat", updateDetails.getSettings().getDateFormat());
        values.put("TimeFormat", updateDetails.getSettings().getTimeFormat());
        values.put("MetricFormat",  updateDetails.getSettings().getMetricFormat());
        Constants.METRIC_FORMAT = updateDetails.getSettings().getMetricFormat();
        values.put("Language", updateDetails.getSettings().getLanguage());
        String strVersion = "";
        PackageManager pckManager = getPackageManager();
        PackageInfo pckInfo;
        try {
            pckInfo = pckManager.getPackageInfo(getPackageName(), 0);
            strVersion = "Version " + pckInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        values.put("Version", strVersion);
        values.put("FirstDayOfWeek", Integer.valueOf(Constants.FIRST_DAY_OF_WEEK));
        values.put("GlobalTime", updateDetails.getSettings().getGlobalTime());

        values.put("CreatedDate", updateDetails.getSettings().getCreatedDate());
        values.put("UpdatedDate", updateDetails.getSettings().getUpdatedDate());
        values.put("Revision", Integer.valueOf(updateDetails.getSettings().getRevision()));
        values.put("DeletedDate", updateDetails.getSettings().getDeletedDate());
        values.put("IsDeleted", Boolean.valueOf(updateDetails.getSettings().getIsDeleted()));
        values.put("IsNewRecord", Boolean.valueOf(updateDetails.getSettings().getIsNewRecord()));
        values.put("Source", updateDetails.getSettings().getSource());

        return values;
    }

    /**
     * GlucoseSettings row from the update reply, with CreatedDate from its top-level GlobalTime
     * and IsNewRecord true.
     */
    private ContentValues getUpdateSiteUserGlucoseSettingsContentValues() {
        ContentValues contentValues = new ContentValues();
        contentValues.put("UserId", Constants.USER_ID);
        contentValues.put("DisplayUnit", updateDetails.getGlucoseSettings().getDisplayUnit());
        contentValues.put("TargetStartValue_mmol", updateDetails.getGlucoseSettings().getTargetStartValue_mmol());
        contentValues.put("TargetEndValue_mmol", updateDetails.getGlucoseSettings().getTargetEndValue_mmol());
        contentValues.put("TargetStartValue_mgdl", updateDetails.getGlucoseSettings().getTargetStartValue_mgdl());
        contentValues.put("TargetEndValue_mgdl", updateDetails.getGlucoseSettings().getTargetEndValue_mgdl());
        contentValues.put("CreatedDate", updateDetails.getGlobalTime());
        contentValues.put("Revision", updateDetails.getGlucoseSettings().getRevision());
        contentValues.put("IsDeleted", updateDetails.getGlucoseSettings().getIsDeleted());
        contentValues.put("IsNewRecord", true);
        contentValues.put("GlobalTime", updateDetails.getGlucoseSettings().getGlobalTime());
        contentValues.put("Source", updateDetails.getGlucoseSettings().getSource());
        return contentValues;
    }

    /**
     * Creates one SyncRecordHistory row for each of 23 synchronized tables for the current user,
     * each starting at history id 0.
     */
    private void insertSyncRecordHistory() {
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
        syncHistoryTableName("WeightSettings");
        syncHistoryTableName("WaterSettings");
        syncHistoryTableName("TemperatureMeasurements");
        syncHistoryTableName("WaterMeasurements");
        syncHistoryTableName("UserProfilePicture");

    }


    /**
     * Opens the database for one insert and closes it again, so each table name costs its own open
     * and close.
     */
    private void syncHistoryTableName(String tableName) {
        SQLiteDatabase sqLiteDatabase = DatabaseManager.getInstance().openDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("TableName", tableName);
        contentValues.put("LastsyncHistoryID", 0);
        contentValues.put("UserId", Constants.USER_ID);
        sqLiteDatabase.insert("SyncRecordHistory", null, contentValues);
        DatabaseManager.getInstance().closeDatabase();
    }

    /**
     * Default sync preferences for the new user: automatic sync on, interval value 30, Wi-Fi and
     * mobile data allowed, roaming not allowed, row not deleted.
     */
    private void insertUserSyncSettings() {
        SQLiteDatabase sqLiteDatabase = DatabaseManager.getInstance().openDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("UserId", Constants.USER_ID);
        contentValues.put("IsAutoSync", true);
        contentValues.put("SyncTimeInterval", 30);
        contentValues.put("IsDeleted", 0);
        contentValues.put("Wireless", true);
        contentValues.put("MobileDataConnection", true);
        contentValues.put("Roaming", false);
        sqLiteDatabase.insert("UserSyncSettings", null, contentValues);
        DatabaseManager.getInstance().closeDatabase();
    }

    /**
     * Chooses the date picker locale. When CommonDataHelper reports the device tag as supported,
     * the full tag in underscore form, such as de_DE, is used; otherwise the language alone picks
     * a fixed country, so de-AT becomes de_DE and an unlisted language becomes en_GB.
     */
    private Locale getLocaleForDatePicker() {
        String currentLanguage;
        Locale selDateLocale;

        String currentDeviceLocale = deviceLocale.replace("-", "_");
        Log.d(TAG, "currentDeviceLocale : " + currentDeviceLocale);

        if (commonDataHelper.checkDeviceLocaleSupported(deviceLocale)) {
            selDateLocale = Utilities.getLocale(currentDeviceLocale);
        } else {
            // Only the language part before the first underscore is kept.
            currentLanguage = deviceLocale.replace("-", "_").split("_")[0];

            // Unknown languages fall back to British English
            if (currentLanguage.equals("en")) {
                currentLanguage = "en_GB";
            } else if (currentLanguage.equals("de")) {
                currentLanguage = "de_DE";
            } else if (currentLanguage.equals("es")) {
                currentLanguage = "es_ES";
            } else if (currentLanguage.equals("fr")) {
                currentLanguage = "fr_FR";
            } else if (currentLanguage.equals("it")) {
                currentLanguage = "it_IT";
            } else if (currentLanguage.equals("nl")) {
                currentLanguage = "nl_NL";
            } else if (currentLanguage.equals("sv")) {
                currentLanguage = "sv_SE";
            } else if (currentLanguage.equals("bg")) {
                currentLanguage = "bg_BG";
            } else if (currentLanguage.equals("cs")) {
                currentLanguage = "cs_CZ";
            } else if (currentLanguage.equals("da")) {
                currentLanguage = "da_DK";
            } else if (currentLanguage.equals("el")) {
                currentLanguage = "el_GR";
            } else if (currentLanguage.equals("fi")) {
                currentLanguage = "fi_FI";
            } else if (currentLanguage.equals("hu")) {
                currentLanguage = "hu_HU";
            } else if (currentLanguage.equals("pl")) {
                currentLanguage = "pl_PL";
            } else if (currentLanguage.equals("pt")) {
                currentLanguage = "pt_PT";
            } else if (currentLanguage.equals("ro")) {
                currentLanguage = "ro_RO";
            } else if (currentLanguage.equals("sk")) {
                currentLanguage = "sk_SK";
            } else if (currentLanguage.equals("sl")) {
                currentLanguage = "sl_SI";
            } else if (currentLanguage.equals("lt")) {
                currentLanguage = "lt_LT";
            } else {
                currentLanguage = "en_GB";
            }

            selDateLocale = Utilities.getLocale(currentLanguage);
            Log.d(TAG, "currentLanguage : " + currentLanguage);
        }

        return selDateLocale;
    }

    /**
     * Builds the height dialog from three wheels and presets it from the field text: empty text
     * means 170 cm, text with the centimetre unit selects the centimetre layout, text with the
     * feet unit the feet-and-inch layout. Set writes the choice back to the field and to mCm or to
     * mFeet and mInch. Cancel restores the unit recorded when the dialog opened.
     */
    private void showHeightDialog() {
        alertDialog = new Dialog(PersonalInfoScreen.this, com.obbetia.connect.healthmanager.data.R.style.CustomDialog);
        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alertDialog.setContentView(R.layout.three_number_picker_dialog);
        alertDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

        Button btnSet = (Button) alertDialog.findViewById(R.id.buttonSet);
        Button btnCancel = (Button) alertDialog.findViewById(com.obbetia.connect.healthmanager.data.R.id.buttonCancel);

        mCmFeetPicker = (NumberPicker) alertDialog.findViewById(R.id.number_picker1);
        mInchPicker = (NumberPicker) alertDialog.findViewById(R.id.number_picker2);
        mCmInchPicker = (NumberPicker) alertDialog.findViewById(R.id.text_picker);

        // The dialog first opens on the centimetre range 40 to 220 with the inch wheel hidden; the
        // branches below switch to feet when the field says so.
        mCmFeetPicker.setMinValue(40);
        mCmFeetPicker.setMaxValue(220);
        mCmFeetPicker.setWrapSelectorWheel(false);
        mCmFeetPicker.setOnValueChangedListener(valueCMChange);

        mInchPicker.setMinValue(0);
        mInchPicker.setMaxValue(11);
        mInchPicker.setWrapSelectorWheel(false);
        mInchPicker.setVisibility(View.GONE);
        mInchPicker.setOnValueChangedListener(valueInchChange);

        mCmInchPicker.setMinValue(0);
        // The unit wheel shows the two labels from mCmFeet: index 0 is centimetres and index 1 is
        // feet.
        mCmInchPicker.setMaxValue(mCmFeet.length - 1);
        mCmInchPicker.setDisplayedValues(mCmFeet);
        mCmInchPicker.setWrapSelectorWheel(false);

        mCmInchPicker.setOnValueChangedListener(valueChange);


        userHeight = etHeight.getText().toString();
        if (TextUtils.isEmpty(userHeight)) {
            // mCM[130] is 170, so an empty field starts at 170 followed by a space and the
            // centimetre unit.
            userHeight = mCM[130] + " " + getString(com.obbetia.connect.healthmanager.core.R.string.PersonalInfo_CentimeterDisplayUnit);

        }

        if (userHeight.contains(getString(com.obbetia.connect.healthmanager.core.R.string.PersonalInfo_CentimeterDisplayUnit))) {
            TableLayout.LayoutParams lp = new TableLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1.5f);
            lp.setMargins(8, 8, 8, 8);
            mCmFeetPicker.setLayoutParams(lp);
            mCmInchPicker.setLayoutParams(lp);

            mCmFeetPicker.setMinValue(40);
            mCmFeetPicker.setMaxValue(220);
            mCmFeetPicker.setWrapSelectorWheel(false);
            mCmFeetPicker.setOnValueChangedListener(valueCMChange);

            String cmVal = "";
            int cmIndex = userHeight.indexOf(getString(com.obbetia.connect.healthmanager.core.R.string.PersonalInfo_CentimeterDisplayUnit));
            if (cmIndex != -1) {
                // The number ends one character before the unit, dropping the space that the Set
                // button writes, so 170, a space and the unit give 170.
                cmVal = userHeight.substring(0, cmIndex - 1);
            }

            calculatedCM = Integer.parseInt(cmVal);


            mCmFeetPicker.setValue(Integer.parseInt(cmVal));
            mCmInchPicker.setValue(0);


        } else if (userHeight.contains(getString(com.obbetia.connect.healthmanager.core.R.string.PersonalInfo_FeetDisplayUnit))) {
            mCmFeetPicker.setMinValue(1);
            mCmFeetPicker.setMaxValue(7);
            mCmFeetPicker.setWrapSelectorWheel(false);
            mCmFeetPicker.setOnValueChangedListener(valueCMChange);

            mInchPicker.setVisibility(View.VISIBLE);
            mInchPicker.setOnValueChangedListener(valueInchChange);

            String feetVal = "";

            int feetIndex = userHeight.indexOf(getString(com.obbetia.connect.healthmanager.core.R.string.PersonalInfo_FeetDisplayUnit));
            int inchesIndex = userHeight.indexOf(getString(com.obbetia.connect.healthmanager.core.R.string.PersonalInfo_InchesDisplayUnit));

            if (feetIndex != -1) {
                // The feet are the text before the feet unit, for example 5 in the text 5, unit,
                // space, 7, unit.
                feetVal = userHeight.substring(0, feetIndex);
                calculatedFeet = Integer.parseInt(feetVal);

            }
            mCmFeetPicker.setValue(Integer.parseInt(feetVal));

            // Without an inches part the feet value is reused
            String inchsVal = feetVal;
            if (inchesIndex != -1) {
                // The inches start two characters after the feet unit begins, which fits a
                // one-character feet unit followed by the space from the Set button.
                inchsVal = userHeight.substring(feetIndex + 2, inchesIndex);
                calculatedInch = Integer.parseInt(inchsVal);
            }

            mInchPicker.setValue(Integer.parseInt(inchsVal));
            mCmInchPicker.setValue(1);

        }


        btnSet.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Reads the wheels by the unit shown: centimetres give the value, a space and the
                // unit; feet give feet, unit, a space, inches and the inch unit, the same shapes
                // the parsing above expects.
                if (heightPickerStatus == 1) {
                    mCm = String.valueOf(mCmFeetPicker.getValue());
                    etHeight.setText(mCmFeetPicker.getValue() + " " +
                            getString(com.obbetia.connect.healthmanager.core.R.string.PersonalInfo_CentimeterDisplayUnit));
                } else if (heightPickerStatus == 2) {

                    mFeet = String.valueOf(mCmFeetPicker.getValue());
                    mInch = String.valueOf(mInchPicker.getValue());

                    etHeight.setText(mCmFeetPicker.getValue() +
                            getString(com.obbetia.connect.healthmanager.core.R.string.PersonalInfo_FeetDisplayUnit) + " " +
                            mInchPicker.getValue() + getString(com.obbetia.connect.healthmanager.core.R.string.PersonalInfo_InchesDisplayUnit));

                }
                alertDialog.dismiss();
            }
        });

        // Unit at the moment the dialog opens; the unit wheel may change heightPickerStatus while
        // the dialog is up.
        final int shownStatus = heightPickerStatus;
        alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // A cancelled dialog keeps the unit of the text already in the field.
                heightPickerStatus = shownStatus;
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // cancel() rather than dismiss(), so the cancel listener restores the unit.
                alertDialog.cancel();
            }
        });
        alertDialog.show();

    }

    /**
     * Gender wheel with the male label at index 0 and the female label at 1, preset from the field
     * text; any text without the male label, including an empty field, starts on female. Set shows
     * the label for Constants.Gender, which genderChange keeps current while the wheel turns.
     */
    private void showGenderDialog() {
        alertDialog = new Dialog(PersonalInfoScreen.this, com.obbetia.connect.healthmanager.data.R.style.CustomDialog);
        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alertDialog.setContentView(R.layout.gender_picker_dialog);
        alertDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

        Button btnSet = (Button) alertDialog.findViewById(R.id.buttonSet);
        Button btnCancel = (Button) alertDialog.findViewById(com.obbetia.connect.healthmanager.data.R.id.buttonCancel);

        NumberPicker holderMinus = (NumberPicker) alertDialog.findViewById(R.id.gender_picker);
        holderMinus.setMinValue(0);
        holderMinus.setMaxValue(mGender.length - 1);
        holderMinus.setDisplayedValues(mGender);
        holderMinus.setWrapSelectorWheel(false);
        holderMinus.setOnValueChangedListener(genderChange);

        userGender = etgender.getText().toString();

        if (userGender.contains(getResources().getString(com.obbetia.connect.healthmanager.core.R.string.PersonalInfo_Segment_Male))) {
            holderMinus.setValue(0);

        } else {

            holderMinus.setValue(1);
        }

        btnSet.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Code 2 shows the female label and code 1 the male label, the reverse mapping of
                // genderChange.
                if (Constants.Gender == 2) {
                    etgender.setText(getResources().getString(com.obbetia.connect.healthmanager.core.R.string.PersonalInfo_Segment_Female));
                } else if (Constants.Gender == 1) {
                    etgender.setText(getResources().getString(com.obbetia.connect.healthmanager.core.R.string.PersonalInfo_Segment_Male));
                }
                alertDialog.dismiss();
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        alertDialog.show();
    }

    /**
     * Inserts the guest User row from the values validation() captured and returns its row id. It
     * keeps the birth date in Constants.DOB, derives the height in both units, builds a Source
     * ending in USE plus a number from the current highest UserId, and sets Constants.USER_ID to
     * the highest UserId after the insert. On any exception it logs and returns whatever userID
     * held, 0 or the earlier maximum.
     */
    private int insertUserDetails() {

        ContentValues contentValues = new ContentValues();
        int userID = 0;

        try {

            SQLiteDatabase sqLiteDatabase = DatabaseManager.getInstance().openDatabase();
            SimpleDateFormat dateFormat = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault());

            Date selectedDate = dateFormat.parse(userBirthDate);

            Calendar cal = Calendar.getInstance();
            cal.setTime(selectedDate);

            // clear the time of day of the birth date
            cal.set(Calendar.HOUR, 0);
            cal.set(Calendar.MINUTE, 0);
            cal.set(Calendar.SECOND, 0);
            cal.set(Calendar.MILLISECOND, 0);

            Date today = new Date(cal.getTimeInMillis());

            SimpleDateFormat dobFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.getDefault());
            Constants.DOB = dobFormat.format(today);

            // Same unit conversions as callWebService: feet and inches round to centimetres, and
            // centimetres split into truncated feet and rounded inches.
            if (heightPickerStatus == 2) {
                Constants.HeightFeet = Integer.parseInt(mFeet);
                Constants.HeightInch = Integer.parseInt(mInch);
                int totalInch = ((Constants.HeightFeet * 12) + Constants.HeightInch);
                double cmTemp = totalInch * 2.54;

                Constants.HeightCM = (int) Math.round(cmTemp);

            } else if (heightPickerStatus == 1) {
                Constants.HeightCM = Integer.parseInt(mCm);

                Constants.HeightFeet = (int) (Constants.HeightCM / 30.48);

                double cmTemp = Constants.HeightCM / 2.54;

                Constants.HeightInch = (int) Math.round(cmTemp - (Constants.HeightFeet * 12));


            } else {
                Constants.HeightCM = Integer.parseInt(mCm);

                Constants.HeightFeet = (int) (Constants.HeightCM / 30.48);

                double cmTemp = Constants.HeightCM / 2.54;

                Constants.HeightInch = (int) Math.round(cmTemp - (Constants.HeightFeet * 12));
            }

            // Setting a flag for Guest User registration.
            Constants.IS_GUEST = true;

            Cursor cursor = sqLiteDatabase.rawQuery("select max(UserId) from User", null);
            if (cursor != null) {
                cursor.moveToFirst();

                userID = cursor.getInt(0);
            }
            cursor.close();

            // Source field value for the personal data recorded for the first time
            // (Gender, First Name, Last Name, Birth Date, Height, is Guest User)
            String source = Constants.APP_TYPE_AND_VERSION + Constants.APP_DEVICE_ID + "USE" +
                    Utilities.getRecordNumber(userID);
            contentValues.put("Gender", Constants.Gender);
            contentValues.put("FirstName", Constants.FIRST_NAME);
            contentValues.put("LastName", Constants.LAST_NAME);
            // DOB is the selected date in milliseconds since the epoch, stored as a double;
            // callNewUserWebService reads it back with getLong.
            contentValues.put("DOB", Double.parseDouble(String.valueOf(selectedDate.getTime())));
            contentValues.put("HeightCM", Constants.HeightCM);
            contentValues.put("HeightFeet", Constants.HeightFeet);
            contentValues.put("HeightInch", Constants.HeightInch);
            contentValues.put("isGuestUser", Constants.IS_GUEST);
            contentValues.put("Source", source);
            contentValues.put("DeviceId", Constants.APP_DEVICE_ID);
            contentValues.put("CreatedDate", Double.parseDouble(String.valueOf(new Date().getTime())));

            // GDPR acceptance
            Date gdprDate = new Date();
            dobFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            contentValues.put("IsGDPRAccepted", 1);
            contentValues.put("GDPRAcceptedDateTime", UserDataHelper.getGDPRUTCFormatValue(gdprDate));
            contentValues.put("GDPRAcceptedPlatform", Constants.GDPR_ACCEPTED_PLATFORM);
            System.out.println("PersonalisedNewsletter , InformationNewsLetter" + Constants.isPersonalisedNewsletter + Constants.isInformationNewsLetter);

            // The insert's row id becomes the return value; -1 means the insert failed.
            userID = (int) sqLiteDatabase.insert("User", null, contentValues);


            // Reads back the highest UserId into Constants.USER_ID, which every later guest insert
            // uses.
            Cursor cursor3 = sqLiteDatabase.rawQuery("Select * From User Where UserId=(Select MAX(UserId) from User)", null);

            String userId = "";

            if (cursor3.moveToFirst()) {
                while (cursor3.isAfterLast() == false) {
                    userId = cursor3.getString(cursor3.getColumnIndex("UserId"));
                    cursor3.moveToNext();
                }
            }
            cursor3.close();
            Constants.USER_ID = Integer.parseInt(userId);
            DatabaseManager.getInstance().closeDatabase();

        } catch (Exception e) {
            Log.e(TAG, "insertUserDetails()", e);
            log.error("insertUserDetails() - ", e);
            DatabaseManager.getInstance().closeDatabase();
        }
        return userID;
    }

    /**
     * Inserts the guest's Settings row from the current format and language constants. It first
     * stamps Constants.GLOBAL_TIME with the current UTC time as yyyy-MM-dd'T'HH:mm:ss.SSS, which
     * the glucose and duration rows reuse, and builds Source from SET and the highest SettingId.
     * CreatedDate uses the device time zone. Returns the row id or -1.
     */
    private int insertSystemSettingDetails() {
        ContentValues cv = new ContentValues();
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        Date currentDate = new Date();
        SimpleDateFormat DateformatUTC = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS",
                Locale.getDefault());
        SimpleDateFormat SQLitedateFormatUTC = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS",
                Locale.getDefault());
        DateformatUTC.setTimeZone(TimeZone.getTimeZone("UTC"));
        Constants.GLOBAL_TIME = DateformatUTC.format(currentDate);
        int maxId = 0;
        String source = "";
        Cursor cursor = db.rawQuery("select max(SettingId) from Settings", null);
        if (cursor != null) {
            cursor.moveToFirst();
            maxId = cursor.getInt(0);
        }
        cursor.close();
        source = Constants.APP_TYPE_AND_VERSION + Constants.APP_DEVICE_ID + "SET"
                + Utilities.getRecordNumber(maxId);

        cv.put("UserId", Constants.USER_ID);
        cv.put("DateFormat", Constants.DATE_FORMAT);
        cv.put("TimeFormat", Constants.TIME_FORMAT);
        cv.put("MetricFormat", Constants.METRIC_FORMAT);
        cv.put("Language", Constants.LANGUAGE);
        cv.put("FirstDayOfWeek", Constants.FIRST_DAY_OF_WEEK);
        cv.put("GlobalTime", Constants.GLOBAL_TIME);
        cv.put("Source", source);

        PackageManager manager = getPackageManager();
        String version = "";
        try {
            PackageInfo info = manager.getPackageInfo(getPackageName(), 0);
            version = "Version " + info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        cv.put("Version", version);
        cv.put("CreatedDate", SQLitedateFormatUTC.format(currentDate));
        int i = (int) db.insert("Settings", null, cv);
        DatabaseManager.getInstance().closeDatabase();
        return i;
    }

    /**
     * Same defaults as insertActivitySensorSettings, but CreatedDate is the current time in the
     * device time zone and no server values are copied; returns the helper's result, or 0 after a
     * logged exception.
     */
    private int insertActivitySensorSettingsForGuest() {
        SimpleDateFormat SQLitedateFormatUTC = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.getDefault());
        int i = 0;
        try {
            // ActivitySensor - Settings
            Constants.currentUserActivitySensorSettings.setUserId(Constants.USER_ID);
            Constants.currentUserActivitySensorSettings.setGoalSteps(10000);
            Constants.currentUserActivitySensorSettings.setStrideWalkCM(Math.round(0.4f * Constants.HeightCM));
            float strideWalkInFt = Math.round((Constants.currentUserActivitySensorSettings.getStrideWalkCM()) * 0.3937008) / 12.0f;
            Constants.currentUserActivitySensorSettings.setStrideWalkFt((int) strideWalkInFt);
            Constants.currentUserActivitySensorSettings.setStrideWalkInch(Math.round((strideWalkInFt - Constants.currentUserActivitySensorSettings.getStrideWalkFt()) * 12));
            Constants.currentUserActivitySensorSettings.setStrideRunCM(75);
            Constants.currentUserActivitySensorSettings.setStrideRunFt(2);
            Constants.currentUserActivitySensorSettings.setStrideRunInch(6);
            Constants.currentUserActivitySensorSettings.setGoalUnit(Enumeration.GoalUnit.Steps.getValue());
            Constants.currentUserActivitySensorSettings.setGoal(0);
            Constants.currentUserActivitySensorSettings.setGoalSleep(480);// 8 hours
            Constants.currentUserActivitySensorSettings.setGoalWater(1.0d);
            Constants.currentUserActivitySensorSettings.setAlarmStatus(false);
            Constants.currentUserActivitySensorSettings.setAlarmHour(8);
            Constants.currentUserActivitySensorSettings.setAlarmMinute(0);
            Constants.currentUserActivitySensorSettings.setMacAddress("");
            Constants.currentUserActivitySensorSettings.setOver100PctGoal(true);
            Constants.currentUserActivitySensorSettings.setWeightKg(70.0f);
            Constants.currentUserActivitySensorSettings.setWeightPound((float) Utilities.convertKgToPound(Constants.currentUserActivitySensorSettings.getWeightKg(), true));
            Constants.currentUserActivitySensorSettings.setCalorieBurnedPerStep((float) 693 * Constants.currentUserActivitySensorSettings.getWeightKg() - 4500);
            int bmrValue = 0;
            try {
                bmrValue = Utilities.calculateBMR(Constants.currentUserActivitySensorSettings.getWeightKg());
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            Constants.currentUserActivitySensorSettings.setCreatedDate(SQLitedateFormatUTC.format(new Date()));
            Constants.currentUserActivitySensorSettings.setBMR(bmrValue);
            Constants.currentUserActivitySensorSettings.setCalorieGoal((int)((Constants.currentUserActivitySensorSettings.getCalorieBurnedPerStep() * Constants.currentUserActivitySensorSettings.getGoalSteps() % 100) * 100));
            i = settingsDataHelper.insertASSettingsForHC(Constants.currentUserActivitySensorSettings);
        } catch (Exception e) {
            Log.d(TAG, "insertActivitySensorSettings : " + e);
            e.printStackTrace();
        }
        return i;
    }

    /*WATER*/
    private int insertWaterSettingsForGuest() {
        // Sets a water target of 10 and the creation time for the current user and inserts the
        // shared water settings; returns the helper's result, or 0 after a logged exception.
        SimpleDateFormat SQLitedateFormatUTC = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.getDefault());
        int i = 0;
        try {
            // UserWaterSettings
            Constants.currentUserWaterSettings.setUserId(Constants.USER_ID);
            Constants.currentUserWaterSettings.setTargetWater(10);
            Constants.currentUserWaterSettings.setCreatedDate(SQLitedateFormatUTC.format(new Date()));
            Constants.currentUserWaterSettings.setIsDeleted(false);
            i = settingsDataHelper.insertWaterSettingsForHFY(Constants.currentUserWaterSettings);
        } catch (Exception e) {
            Log.d(TAG, "insertWaterSettings : " + e);
            e.printStackTrace();
        }
        return i;
    }

    /*WEIGHT SCALE*/

    private int insertWeightSettingsForGuest() {
        // Guest weight targets start at 0 kg and 0 lb; returns the helper's result, or 0 after a
        // logged exception.
        SimpleDateFormat SQLitedateFormatUTC = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.getDefault());
        int i = 0;
        try {
            // UserWeightSettings
            Constants.currentUserWeightSettings.setUserId(Constants.USER_ID);
            Constants.currentUserWeightSettings.setTargetWeightKG(0.0f);
            Constants.currentUserWeightSettings.setTargetWeightLB(0.0f);
            Constants.currentUserWeightSettings.setCreatedDate(SQLitedateFormatUTC.format(new Date()));
            Constants.currentUserWeightSettings.setIsDeleted(false);
            i = settingsDataHelper.insertWeightSettingsForHC(Constants.currentUserWeightSettings);
        } catch (Exception e) {
            Log.d(TAG, "insertWeightSettings : " + e);
            e.printStackTrace();
        }
        return i;
    }

    /*GLUCOSE*/

    private int insertGlucoseSettingsDetails() {
        // Guest glucose defaults: display unit mg_dL, targets 6.0 to 8.8 mmol and 110 to 160
        // mg/dL, also written to Constants. Source is GLS plus a number from the highest
        // GlucoseSettingId, and GlobalTime is the value insertSystemSettingDetails set, so that
        // method must run first.
        SimpleDateFormat DateformatUTC = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS",
                Locale.getDefault());
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        ContentValues cv = new ContentValues();
        Constants.DisplayUnit = "mg_dL";
        Constants.TargetStartValue_mmol = 6.0f;
        Constants.TargetEndValue_mmol = 8.8f;
        Constants.TargetStartValue_mgdl = 110.0f;
        Constants.TargetEndValue_mgdl = 160.0f;
        String source = "";
        Cursor cursor = db.rawQuery("select max(GlucoseSettingId) from GlucoseSettings", null);
        int maxId = 0;
        if (cursor != null) {
            cursor.moveToFirst();
            maxId = cursor.getInt(0);
        }
        cursor.close();
        source = Constants.APP_TYPE_AND_VERSION + Constants.APP_DEVICE_ID + "GLS"
                + Utilities.getRecordNumber(maxId);
        cv.put("UserId", Constants.USER_ID);
        cv.put("DisplayUnit", Constants.DisplayUnit);
        cv.put("TargetStartValue_mmol", Constants.TargetStartValue_mmol);
        cv.put("TargetEndValue_mmol", Constants.TargetEndValue_mmol);
        cv.put("TargetStartValue_mgdl", Constants.TargetStartValue_mgdl);
        cv.put("TargetEndValue_mgdl", Constants.TargetEndValue_mgdl);
        cv.put("isDeleted", false);
        cv.put("GlobalTime", Constants.GLOBAL_TIME);
        cv.put("Source", source);
        cv.put("CreatedDate", DateformatUTC.format(new Date()));
        int i = (int) db.insert("GlucoseSettings", null, cv);
        DatabaseManager.getInstance().closeDatabase();
        return i;
    }

    /*BLOOD PRESSURE AND GLUCOSE DURATIONS*/

    private int insertDeviceClassDurationSettingsDetails() {
        // Inserts six default time windows for the guest, passing each through Constants
        // (DEVICE_CLASS_ID, DURATION, START_TIME, END_TIME) to
        // getDeviceClassDurationSettingsForGuest. Blood pressure: Morning 05:00 to 08:59:59 and
        // Evening 17:32 to 20:12:59. Glucose: Breakfast 04:00 to 09:59:59, Lunch 10:00 to
        // 15:59:59, Dinner 16:00 to 21:59:59 and Bedtime 22:00 to 03:59:59. Times carry today's
        // date in the device time zone. Returns the last row id.
        SimpleDateFormat DateformatUTC = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss",
                Locale.getDefault());
        Calendar c = Calendar.getInstance();
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        int maxId = 0;
        Constants.DEVICE_CLASS_ID = BloodPressureClass;
        Constants.DURATION = "Morning";
        c.set(Calendar.HOUR_OF_DAY, 5);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        Constants.START_TIME = DateformatUTC.format(c.getTime());
        c.set(Calendar.HOUR_OF_DAY, 8);
        c.set(Calendar.MINUTE, 59);
        c.set(Calendar.SECOND, 59);
        Constants.END_TIME = DateformatUTC.format(c.getTime());
        Cursor cursor = db.rawQuery(
                "select max(DeviceClassDurationSettingId) from DeviceClassDurationSettings", null);
        if (cursor != null) {
            cursor.moveToFirst();
            maxId = cursor.getInt(0);
        }
        cursor.close();
        String source = Constants.APP_TYPE_AND_VERSION + Constants.APP_DEVICE_ID + "DDS"
                + Utilities.getRecordNumber(maxId);
        int i = (int) db.insert("DeviceClassDurationSettings", null,
                getDeviceClassDurationSettingsForGuest(source));
        Constants.DEVICE_CLASS_ID = BloodPressureClass;
        Constants.DURATION = "Evening";
        c.set(Calendar.HOUR_OF_DAY, 17);
        c.set(Calendar.MINUTE, 32);
        c.set(Calendar.SECOND, 0);
        Constants.START_TIME = DateformatUTC.format(c.getTime());
        c.set(Calendar.HOUR_OF_DAY, 20);
        c.set(Calendar.MINUTE, 12);
        c.set(Calendar.SECOND, 59);
        Constants.END_TIME = DateformatUTC.format(c.getTime());
        // From the second window on, the Source number comes from the previous insert's row id
        // instead of the table maximum.
        source = Constants.APP_TYPE_AND_VERSION + Constants.APP_DEVICE_ID + "DDS"
                + Utilities.getRecordNumber(i);
        i = (int) db.insert("DeviceClassDurationSettings", null,
                getDeviceClassDurationSettingsForGuest(source));
        Constants.DEVICE_CLASS_ID = BloodGlucoseClass;
        Constants.DURATION = "Breakfast";
        c.set(Calendar.HOUR_OF_DAY, 4);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        Constants.START_TIME = DateformatUTC.format(c.getTime());
        c.set(Calendar.HOUR_OF_DAY, 9);
        c.set(Calendar.MINUTE, 59);
        c.set(Calendar.SECOND, 59);
        Constants.END_TIME = DateformatUTC.format(c.getTime());
        source = Constants.APP_TYPE_AND_VERSION + Constants.APP_DEVICE_ID + "DDS"
                + Utilities.getRecordNumber(i);
        i = (int) db.insert("DeviceClassDurationSettings", null,
                getDeviceClassDurationSettingsForGuest(source));
        Constants.DEVICE_CLASS_ID = BloodGlucoseClass;
        Constants.DURATION = "Lunch";
        c.set(Calendar.HOUR_OF_DAY, 10);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        Constants.START_TIME = DateformatUTC.format(c.getTime());
        c.set(Calendar.HOUR_OF_DAY, 15);
        c.set(Calendar.MINUTE, 59);
        c.set(Calendar.SECOND, 59);
        Constants.END_TIME = DateformatUTC.format(c.getTime());
        source = Constants.APP_TYPE_AND_VERSION + Constants.APP_DEVICE_ID + "DDS"
                + Utilities.getRecordNumber(i);
        i = (int) db.insert("DeviceClassDurationSettings", null,
                getDeviceClassDurationSettingsForGuest(source));
        Constants.DEVICE_CLASS_ID = BloodGlucoseClass;
        Constants.DURATION = "Dinner";
        c.set(Calendar.HOUR_OF_DAY, 16);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        Constants.START_TIME = DateformatUTC.format(c.getTime());
        c.set(Calendar.HOUR_OF_DAY, 21);
        c.set(Calendar.MINUTE, 59);
        c.set(Calendar.SECOND, 59);
        Constants.END_TIME = DateformatUTC.format(c.getTime());
        source = Constants.APP_TYPE_AND_VERSION + Constants.APP_DEVICE_ID + "DDS"
                + Utilities.getRecordNumber(i);
        i = (int) db.insert("DeviceClassDurationSettings", null,
                getDeviceClassDurationSettingsForGuest(source));
        Constants.DEVICE_CLASS_ID = BloodGlucoseClass;
        Constants.DURATION = "Bedtime";
        c.set(Calendar.HOUR_OF_DAY, 22);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        Constants.START_TIME = DateformatUTC.format(c.getTime());
        c.set(Calendar.HOUR_OF_DAY, 3);
        c.set(Calendar.MINUTE, 59);
        c.set(Calendar.SECOND, 59);
        Constants.END_TIME = DateformatUTC.format(c.getTime());
        source = Constants.APP_TYPE_AND_VERSION + Constants.APP_DEVICE_ID + "DDS"
                + Utilities.getRecordNumber(i);
        i = (int) db.insert("DeviceClassDurationSettings", null,
                getDeviceClassDurationSettingsForGuest(source));
        DatabaseManager.getInstance().closeDatabase();
        return i;
    }

    /**
     * Builds one duration row from the values the caller has just placed in Constants, plus
     * GLOBAL_TIME and the given Source, with CreatedDate set to now.
     */
    private ContentValues getDeviceClassDurationSettingsForGuest(String source) {
        SimpleDateFormat DateformatUTC = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS",
                Locale.getDefault());
        ContentValues cv = new ContentValues();
        cv.put("UserId", Constants.USER_ID);
        cv.put("DeviceClassId", Constants.DEVICE_CLASS_ID);
        cv.put("Duration", Constants.DURATION);
        cv.put("StartTime", Constants.START_TIME);
        cv.put("EndTime", Constants.END_TIME);
        cv.put("isDeleted", false);
        cv.put("GlobalTime", Constants.GLOBAL_TIME);
        cv.put("Source", source);
        cv.put("CreatedDate", DateformatUTC.format(new Date()));
        return cv;
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed runs first, and the welcome screen is started afterwards regardless.
        // Guests have their typed values saved into Constants, with the birth date as
        // yyyy-MM-dd'T'HH:mm:ss.SSS; other users get the email, password, names and newsletter
        // flags passed back as extras.
        super.onBackPressed();
        Intent back = new Intent(PersonalInfoScreen.this, WelcomeScreenNew.class);
        if (Constants.IS_GUEST) {
            Constants.FIRST_NAME = etFirstName.getText().toString();
            Constants.LAST_NAME = etSurName.getText().toString();
            Constants.Height = etHeight.getText().toString();
            try {
                Date date = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault()).parse(etBirthDate.getText().toString());
                Constants.DOB = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS").format(date);
            } catch (Exception e) {
                log.error(TAG + " onBackPressed - error:" + e.getMessage() + ", " + e.getCause());
            }
        } else {
            back.putExtra("EmailID", allInfo.getStringExtra("EmailID"));
            back.putExtra("Password", allInfo.getStringExtra("Password"));
            back.putExtra("FirstName", allInfo.getStringExtra("FirstName"));
            back.putExtra("LastName", allInfo.getStringExtra("LastName"));
            back.putExtra("isPersonalisedNewsletter",allInfo.getIntExtra("isPersonalisedNewsletter", 0));
            back.putExtra("isInformationNewsLetter", allInfo.getIntExtra("isInformationNewsLetter", 0));
        }
        ApplicationMgmt.closeWelcomeScreenNew();
        startActivity(back);
        ApplicationMgmt.closePersonalInfoScreen();
    }

    /**
     * Every finish of this screen also sets IS_NEW_TASK in Constants.
     */
    @Override
    public void finish() {
        super.finish();
        Constants.IS_NEW_TASK = true;
    }

    /**
     * Shows the terms dialog with links to the terms and privacy pages, a cancel button and a
     * register button; it first stores the default device class list. Register dismisses the
     * dialog and starts UpdateGuestUserTask for a cloud user or CheckSyncVersion otherwise.
     */
    private void showTermsofUseDialog() {
        new AlertDialog.Builder(PersonalInfoScreen.this).setTitle(
                com.dalnenor.bleapi.R.string.app_name);
        insetDeviceClassDefault();
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(PersonalInfoScreen.this);
        alertBuilder.setTitle(com.dalnenor.bleapi.R.string.app_name);
        LayoutInflater inflater = getLayoutInflater();
        // The button layout is inflated against rootButton as parent and then set as the dialog's
        // view.
        View layout = inflater.inflate(R.layout.button_layout,
                (ViewGroup) findViewById(R.id.rootButton));
        text_button = (TextView) layout.findViewById(R.id.text_button);
        text_button.setText(getResources().getString(com.obbetia.connect.healthmanager.core.R.string.TermsofUse_Alert_Message));
        btnnothanks = (Button) layout.findViewById(R.id.btnTermsConditions);
        btnsignup = (Button) layout.findViewById(R.id.btnDataPrivacyPolicies);
        terms_connditions_view = layout.findViewById(R.id.terms_connditions_view);
        termsconditions = (Button) layout.findViewById(R.id.termsconditions);
        dataprivacypolicy_view = layout.findViewById(R.id.dataprivacypolicy_view);
        dataprivacypolicy = (Button) layout.findViewById(R.id.dataprivacypolicy);
        btnnothanks.setText(getResources().getString(com.obbetia.connect.healthmanager.data.R.string.Btn_Cancel));
        btnsignup.setText(getResources().getString(com.obbetia.connect.healthmanager.core.R.string.TermsofUse_Button_Register));
        terms_connditions_view.setVisibility(View.VISIBLE);
        termsconditions.setVisibility(View.VISIBLE);
        dataprivacypolicy_view.setVisibility(View.VISIBLE);
        dataprivacypolicy.setVisibility(View.VISIBLE);
        termsconditions.setText(getResources().getString(R.string.terms_conditions));
        dataprivacypolicy.setText(getResources().getString(R.string.data_policy_privacy));
        /* For data privacy policy*/
        dataprivacypolicy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isTermsOfUserClicked = true;
                // Opens the privacy page in a browser through a VIEW intent, then closes the
                // dialog.
                Intent browserIntent = new Intent("android.intent.action.VIEW",
                        Uri.parse(getResources().getString(com.obbetia.connect.healthmanager.core.R.string.Privacy_Policies_url)));
                startActivity(browserIntent);
                alertBtnDialog.dismiss();
            }
        });
        /* For termsconditions*/
        termsconditions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isTermsOfUserClicked = true;
                // Opens the terms page in a browser through a VIEW intent, then closes the dialog.
                Intent browserIntent = new Intent("android.intent.action.VIEW",
                        Uri.parse(getResources().getString(com.obbetia.connect.healthmanager.core.R.string.TermsofUse_url)));
                startActivity(browserIntent);
                alertBtnDialog.dismiss();
            }
        });

        /* For cancel*/
        btnnothanks.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertBtnDialog.dismiss();
            }
        });
        /* For register*/
        btnsignup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertBtnDialog.dismiss();
                isTermsOfUserClicked = true;
                if (Constants.IS_CLOUD) {
                    new UpdateGuestUserTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else {
                    new CheckSyncVersion().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            }
        });
        alertBuilder.setView(layout);
        alertBtnDialog = alertBuilder.show();
        alertBtnDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface arg0) {
                isTermsOfUserClicked = false;
            }
        });
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {

        // Saves whether a picture was chosen, so a recreated screen still offers the delete entry.
        outState.putBoolean("IsProfile",isProfileTrue);
        super.onSaveInstanceState(outState);

    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Restores the picture flag before the base class restores the view state.
        if(savedInstanceState != null && savedInstanceState.containsKey("IsProfile"))
            isProfileTrue = savedInstanceState.getBoolean("IsProfile");
        super.onRestoreInstanceState(savedInstanceState);

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Recreates the data helpers if they are missing when the screen resumes.
        if (commonDataHelper == null)
            commonDataHelper = new CommonDataHelper(this);

        if (settingsDataHelper == null)
            settingsDataHelper = new SettingsDataHelper(this);

    }


    /**
     * For a guest just stored, closes the photo and welcome screens and opens the tabbed home
     * screen in a cleared task; for a registered user it starts startSynchronization, which opens
     * the home screen itself on success.
     */
    public void nextScreen() {

        if (!Constants.IS_GUEST) {
            new startSynchronization().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            ApplicationMgmt.closeProfilePhotoActivity();
            WelcomeScreenNew.instance.finish();
            Intent i = new Intent(getApplicationContext(), TabbedActivity.class);
            ApplicationMgmt.closeWelcomeScreenNew();
            TabbedActivity.isFromOtherActivity = true;
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
            finishAffinity();

        }
    }



    /**
     * Expires the access token saved by uploadImageSync when one exists and a connection is up;
     * the response and any error are only logged.
     */
    private void callLogoutApi()
    {
            if (!TextUtils.isEmpty(currentAccessTokenForNewUserDetailsFromRegisterAPIResponse)) {
                if (haveInternet())
                {
                    try {
                        String logoutjsonResponse = ExpireAccessTokenService.callWebErvice(com.cydezo.util.Utilities.getAccessTokenJsonData(false,currentAccessTokenForNewUserDetailsFromRegisterAPIResponse));
                        BleUtilities.writeDetailLogs(PersonalInfoScreen.this, TAG, " Expired Access Token Response:" + logoutjsonResponse, 1, true);
                    } catch (Exception e) {
                        log.error(TAG +" callLogoutApi - ExpireAccessTokenService - error:" + Log.getStackTraceString(e));
                    }
                } else {
                    log.info(TAG +" callLogoutApi - ExpireAccessTokenService: Internet is disable");
                }

            } else {
                log.info(TAG +" callLogoutApi - currentAccessTokenForNewUserDetailsFromRegisterAPIResponse is null or empty");
            }

    }
    /**
     * Marks the current user inactive in the User table, removes the two per-user permission
     * prompts from ConnectionPreferences, and clears the current-user constants through
     * BaseFragmentActivity. Each step logs its own failure and the next one still runs.
     */
    private void logOutUser() {
        SQLiteDatabase writableDb = null;
        try {
            writableDb = DatabaseManager.getInstance().openDatabase();

            ContentValues contentValues = new ContentValues();
            contentValues.put("IsLastActive", false);
            long rowsUpdated = writableDb.update("User", contentValues, "UserId=" + Constants.USER_ID, null);
            log.info(TAG +" updateActiveUser make current user as User IsLast Active:" + rowsUpdated + ", for UserId=" + Constants.USER_ID);

        } catch (Exception e) {
            log.error(TAG +" updateActiveUser isLastActive - error:" + e.getMessage(), e);
        } finally {
            // The database is closed in finally only when it was opened.
            if (writableDb != null && writableDb.isOpen()) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }

        try {
            if (sharedPreferences == null)
                sharedPreferences = this.getSharedPreferences("ConnectionPreferences", Context.MODE_PRIVATE);
            sharedPreferences.edit().remove("needToShowCallTextPermissionForUser_" + Constants.USER_ID).apply();
            sharedPreferences.edit().remove("needToShowLocationPermissionForUser_" + Constants.USER_ID).apply();

        } catch (Exception e) {
            log.error(TAG +" updateActiveUser sharedPreferences - error:" + e.getMessage(), e);
        }

        BaseFragmentActivity.clearConstantForCurrentUser(Constants.activityContext);

    }

    /**
     * Turns the local guest into the registered user from the create reply. First it replaces the
     * old Source prefix in the listed tables with the new app and device prefix, then it
     * overwrites the user and settings rows with the reply's values, and finally it adds the sync
     * history and sync settings rows. Any failure closes what is open and is rethrown, which makes
     * UpdateGuestUserTask report failure.
     */
    private void updateGuestUserDatabase() {
        SQLiteDatabase db = null;
        Cursor c = null;
        try {
            Gson gson = new Gson();
            db = DatabaseManager.getInstance().openDatabase();
            String APP_TYPE_AND_DEVICE_ID = "";
            String Final_DeviceId = "";
            // The new device id is taken before APP_TYPE_AND_DEVICE_ID is built from it below.
            Constants.APP_DEVICE_ID = newUserDetails.getDeviceId();

            String[] ListOfEntitiesHavingSourceColumnForGuestUser = {"User",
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
                    "WaterSettings","WaterSettings",
                    "TemperatureMeasurements",
                    "WaterMeasurements",
                    "UserProfilePicture",
                    "ASDeviceSettings"
            };

            // Extract APP_TYPE and DEVICE_ID from User Table and replace with Current one.
            APP_TYPE_AND_DEVICE_ID = Constants.APP_TYPE_AND_VERSION + Constants.APP_DEVICE_ID;
            c = db.query("User", new String[]{"Source"}, "UserId=" + Constants.USER_ID, null, null, null, null);

            if (c != null && c.getCount() > 0) {
                c.moveToFirst();
                // The first 11 characters of the user's stored Source are taken as the old prefix
                // to replace.
                Final_DeviceId = c.getString(0).substring(0, 11);
                for (int i = 0; i < ListOfEntitiesHavingSourceColumnForGuestUser.length; i++) {
                    // For each table, replaces the old prefix in Source and UpdatedSource of this
                    // user's rows that start with it; a doubled %% in LIKE matches the same as a
                    // single %.
                    db.execSQL("Update " + ListOfEntitiesHavingSourceColumnForGuestUser[i] + " Set Source = replace(Source, " + "'" + Final_DeviceId + "'" + ", " + "'" + APP_TYPE_AND_DEVICE_ID + "'" + "), UpdatedSource = replace(UpdatedSource, " + "'" + Final_DeviceId + "'" + ", " + "'" + APP_TYPE_AND_DEVICE_ID + "'" + ") where UserId = " + Constants.USER_ID + " And (Source like " + "'" + Final_DeviceId + "%%' OR UpdatedSource like " + "'" + Final_DeviceId + "%%')");
                }
                // DeviceClientDetails rows are matched by prefix alone, with no user filter.
                db.execSQL("Update DeviceClientDetails Set Source = replace(Source, " + "'" + Final_DeviceId + "'" + ", " + "'" + APP_TYPE_AND_DEVICE_ID + "'" + "), UpdatedSource = replace(UpdatedSource, " + "'" + Final_DeviceId + "'" + ", " + "'" + APP_TYPE_AND_DEVICE_ID + "'" + ") where (Source like " + "'" + Final_DeviceId + "%%' OR UpdatedSource like " + "'" + Final_DeviceId + "%%')");
                // SleepDetails is handled on its own, rewriting only Source.
                db.execSQL("Update SleepDetails  Set Source = replace(Source, " + "'" + Final_DeviceId + "'" + ", " + "'" + APP_TYPE_AND_DEVICE_ID + "'" + ") where UserId = " + Constants.USER_ID + " And (Source like " + "'" + Final_DeviceId + "%%')");
                // Queued synchronization records carry the old prefix inside their JSON text, so
                // it is replaced there too.
                db.execSQL("Update SynchronizationQueue Set RecordData = replace(RecordData, " + "'" + Final_DeviceId + "'" + ", " + "'" + APP_TYPE_AND_DEVICE_ID + "'" + ") where UserId = " + Constants.USER_ID);
                c.close();

            }

            // The reply's values are applied only when it carries a FinalIdentifier.
            if (newUserDetails != null && newUserDetails.getFinalIdentifier() != null) {
            db.update("User", getUserCV(), "UserId=" + Constants.USER_ID, null);

            if (newUserDetails.getSettings() != null)
                db.update("Settings", getSystemSettingsCV(),
                    "UserId=" + Constants.USER_ID, null);

            if (newUserDetails.getActivitySensorSettings() != null) {
                ActivitySensorSettings activitySensorSettings = getCurrentActivitySensorSettings(newUserDetails.getActivitySensorSettings());
                settingsDataHelper.updateASSettingsForHC(activitySensorSettings);
            }

            if (newUserDetails.getWeightSettings() != null) {
                WeightSettings weightSettings = getCurrentWeightSettings(newUserDetails.getWeightSettings());
                settingsDataHelper.updateWeightSettingsForHC(weightSettings);
            }

            if (newUserDetails.getWaterSettings() != null) {
                WaterSettings waterSettings = getCurrentWaterSettings(newUserDetails.getWaterSettings());
                settingsDataHelper.updateWaterSettingsForHFY(waterSettings);
            }

            if (newUserDetails.getGlucoseSettings() != null)
                db.update("GlucoseSettings", getGlucoseSettingsCV(), "UserId=" + Constants.USER_ID, null);

            if (newUserDetails.getUserProfilePicture() != null) {
                UserProfilePicture userProfilePicture = getCurrentUserProfilePicture(newUserDetails.getUserProfilePicture());
                commonDataHelper.updateUserProfilePictureForHC(userProfilePicture);
            }

            if (newUserDetails.getDeviceClassDurationSetting() != null && newUserDetails.getDeviceClassDurationSetting().size() != 0) {
                for (int i = 0; i < newUserDetails.getDeviceClassDurationSetting().size(); i++) {
                    // Each reply entry updates this user's local row with the same Duration, such
                    // as Morning or Lunch.
                    db.update("DeviceClassDurationSettings", getDeviceSettingsCV(i), "UserId=? and Duration=?", new String[]{Constants.USER_ID + "", newUserDetails.getDeviceClassDurationSetting().get(i).getDuration()});
                }
            }

        }
            // The handle is closed and cleared before the next two calls, each of which opens the
            // database itself.
            DatabaseManager.getInstance().closeDatabase();
            db = null;

        insertSyncRecordHistory();
        insertUserSyncSettings();


        } catch (Exception e) {
            log.debug("_updateGuestUserDatabase : " + e.getMessage());
            if (c != null && !c.isClosed())
                c.close();
            if (db != null)
                DatabaseManager.getInstance().closeDatabase();
            throw new RuntimeException(e);
        }
    }


    /**
     * Uploads the picture only when online and a parsed reply exists; the from text only labels
     * the log line.
     */
    private void checkUploadProfilePic( final String from, final Gson gson, final PostCreateNewUserDetails newUserDetailsToUpdate) {
        if (haveInternet() && newUserDetailsToUpdate != null) {
            uploadImageSync(gson, newUserDetailsToUpdate);
        } else {
            log.debug(TAG +" from-"+from+", NewUserRegistrationTask Internet is disable");
        }
    }
    /**
     * Fetches an access token for the new account, wraps the picture as one UserProfilePicture
     * record in a synchronization request, sends it, and tries once more when the first answer is
     * empty. The token is expired in finally however the method ends. Identity values come from
     * newUserDetails; the parameter supplies only the token.
     */
    private void uploadImageSync(Gson gson, PostCreateNewUserDetails newUserDetailsToUpdate) {
        try {
            Constants.EMAIL_ID = newUserDetails.getEmail();
            Constants.encryptedPassword = newUserDetails.getEncryptedPassword();
            Constants.FINAL_IDENTIFIER = newUserDetails.getFinalIdentifier();
            Constants.APP_DEVICE_ID = newUserDetails.getDeviceId();


            Synchronization synchronization = new Synchronization(PersonalInfoScreen.this);
            currentAccessTokenForNewUserDetailsFromRegisterAPIResponse = "";

            if (haveInternet()) {
                currentAccessTokenForNewUserDetailsFromRegisterAPIResponse = synchronization.getCurrentAccessToken(newUserDetailsToUpdate.getUserAccessToken());
            } else {
                log.info(TAG +" uploadImageSync - getCurrentAccessToken:  Internet is disable");
            }

            if (!TextUtils.isEmpty(currentAccessTokenForNewUserDetailsFromRegisterAPIResponse)) {

                UserProfilePicture userProfilePictureRecord = new UserProfilePicture();
                userProfilePictureRecord.setImageData(imgeinbase64);
                // The record gets id 1 and a Source ending in UPP and record number 0, the same
                // shape storeImageTakeImage uses locally.
                userProfilePictureRecord.setUserProfilePictureId(1);
                userProfilePictureRecord.setUserId(Constants.USER_ID);
                userProfilePictureRecord.setDeleted(false);
                userProfilePictureRecord.setSource(Constants.APP_TYPE_AND_VERSION + Constants.APP_DEVICE_ID + "UPP" + Utilities.getRecordNumber(0));
                Date date = new Date();
                // CreatedDate is local time with a space; GlobalTime is UTC with a T.
                String currentDateTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(date);
                SimpleDateFormat globalTimeFormat_UTC = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
                globalTimeFormat_UTC.setTimeZone(TimeZone.getTimeZone("UTC"));
                String globalTime = globalTimeFormat_UTC.format(date);

                userProfilePictureRecord.setCreatedDate(currentDateTime);
                userProfilePictureRecord.setGlobalTime(globalTime);

                JSONObject jsonImageData = new JSONObject(gson.toJson(userProfilePictureRecord));
                // The blob field is dropped so only the Base64 text is sent.
                jsonImageData.remove("ImageBlob");
                JSONObject recordDetails = new JSONObject();
                recordDetails.put("TableName", "UserProfilePicture");
                recordDetails.put("UserId", Constants.USER_ID);
                recordDetails.put("RecordData", jsonImageData.toString());

                // The request is assembled as text: an object with jsonDataRecordsList holding the
                // one record, then FinalIdentifier, SourcePlateform Android and
                // DestinationPlateform Cloud.
                String jsonImageDataRequest = "{\"jsonDataRecordsList\":[" + recordDetails.toString() + "]";

                jsonImageDataRequest = jsonImageDataRequest + ",\"FinalIdentifier\":\"" + Constants.FINAL_IDENTIFIER + "\"";
                jsonImageDataRequest = jsonImageDataRequest + ",\"SourcePlateform\":\"Android\"";
                jsonImageDataRequest = jsonImageDataRequest + ",\"DestinationPlateform\":\"Cloud\"}";

                if (haveInternet()) {
                    String responseImageUpload = synchronization.sendSynchronizationRequestWithData(jsonImageDataRequest, currentAccessTokenForNewUserDetailsFromRegisterAPIResponse, 0);
                    if (TextUtils.isEmpty(responseImageUpload)) {
                        log.debug(TAG +" uploadImageSync - sendSynchronizationRequestWithData: attempt because response of first attempt is null or empty");
                        if (haveInternet()) {
                            responseImageUpload = synchronization.sendSynchronizationRequestWithData(jsonImageDataRequest, currentAccessTokenForNewUserDetailsFromRegisterAPIResponse, 0);
                        } else {
                            log.info(TAG +" uploadImageSync - sendSynchronizationRequestWithData: in 2nd attempt Internet is disable");
                        }
                    }
                    if (!TextUtils.isEmpty(responseImageUpload) && responseImageUpload.length() > 0) {

                        BleUtilities.writeDetailLogs(PersonalInfoScreen.this, TAG + " uploadImageSync - ", "sendSynchronizationRequestWithData responseImageUpload:" + responseImageUpload, 1, true);

                    }

                } else {
                    log.info(TAG +" uploadImageSync - sendSynchronizationRequestWithData: in 1st attempt Internet is disable");
                }
            } else {
                log.info(TAG +" uploadImageSync - getCurrentAccessToken:  currentAccessTokenForNewUserDetailsFromRegisterAPIResponse is null or empty");
            }

        } catch(StackOverflowError soe){
            log.error(TAG +" uploadImageSync - StackOverflowError:" + Log.getStackTraceString(soe));
        } catch (Exception e) {
            log.error(TAG +" uploadImageSync - error:" + Log.getStackTraceString(e));
        } finally {
            callLogoutApi();

        }

    }
    /**
     * Opens the home screen, closes the welcome screen, and finishes every activity of this task.
     */
    private void startTabbedActivity() {
        Intent in = new Intent(PersonalInfoScreen.this, TabbedActivity.class);
        startActivity(in);
        ApplicationMgmt.closeWelcomeScreenNew();
        finishAffinity();
    }


    /**
     * Opens the confirmation screen, forwarding FromReg or 0 when absent, marks registration as
     * done, and closes this screen through ApplicationMgmt.
     */
    private void startConfirmationActivity() {
        Intent intent = new Intent(PersonalInfoScreen.this, ConfirmationActivity.class);
        intent.putExtra("FromReg", allInfo != null ? allInfo.getIntExtra("FromReg", 0) : 0);
        startActivity(intent);
        Constants.IS_REGISTRATION_PROCESS_DONE = true;

        ApplicationMgmt.closePersonalInfoScreen();

    }

    /**
     * Called by the date picker: writes the chosen day into dobCalendar, which the birth-date
     * click prepared, shows it with DATE_FORMAT and moves focus to the height field. The month
     * arrives 0-based, as Calendar expects.
     */
    @Override
    public void onDateSet(int year, int monthOfYear, int dayOfMonth) {
        dobCalendar.set(Calendar.YEAR, year);
        dobCalendar.set(Calendar.MONTH, monthOfYear);
        dobCalendar.set(Calendar.DATE, dayOfMonth);
        etBirthDate.setText(new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault()).format(dobCalendar.getTime()));
        etHeight.requestFocus();
    }
    /**
     * True only when an active network exists and reports itself connected.
     */
    @Override
    public boolean haveInternet() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return (networkInfo != null && networkInfo.isConnected());
    }

    /**
     * Sets IsLastActive to 0 for Constants.USER_ID when that row exists; errors are printed and
     * the database is closed in finally.
     */
    private void updateUser() {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        try {
            Cursor c = db.rawQuery("Select * from User where UserId=" + Constants.USER_ID, null);
            if (c != null && c.getCount() > 0 && c.moveToFirst()) {
                db.execSQL("Update User set IsLastActive=0 where UserId =" + Constants.USER_ID);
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
     * Registers an existing local user: loads the stored birth date, heights and gender into
     * Constants, takes the names from the fields, and posts getUserInfoMap to the create endpoint.
     * An IOException reaches the caller.
     */
    private String callNewUserWebService() throws IOException {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        Cursor cursor = db.query("User", null, "UserId=" + Constants.USER_ID, null, null, null, null);
        if (cursor.getCount() != 0) {
            if (cursor.moveToFirst() && !cursor.isAfterLast()) {
                // DOB is stored as milliseconds since the epoch, as insertUserDetails writes it.
                long epoch_time = cursor.getLong(cursor.getColumnIndex("DOB"));
                Calendar c = Calendar.getInstance();

                c.setTime(new Date(epoch_time));
                // Calendar.HOUR_OF_DAY is the 24-hour field, so any time of day becomes
                // 00:00:00.000.
                c.set(Calendar.HOUR_OF_DAY, 0);
                c.set(Calendar.MINUTE, 0);
                c.set(Calendar.SECOND, 0);
                c.set(Calendar.MILLISECOND, 0);


                Date date = new Date(c.getTimeInMillis());

                Constants.DOB = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.getDefault()).format(date);
                Constants.HeightCM = cursor.getInt(cursor.getColumnIndex("HeightCM"));
                Constants.HeightInch = cursor.getInt(cursor.getColumnIndex("HeightInch"));
                Constants.HeightFeet = cursor.getInt(cursor.getColumnIndex("HeightFeet"));
                Constants.Gender = cursor.getInt(cursor.getColumnIndex("Gender"));

            }
        }
        cursor.close();
        DatabaseManager.getInstance().closeDatabase();

        PostCreateNewUserService newUserService = new PostCreateNewUserService();
        Constants.FIRST_NAME = etFirstName.getText().toString();
        Constants.LAST_NAME = etSurName.getText().toString();
        Map<Object, Object> pairs = getUserInfoMap();

        webResponse = newUserService.callWebErvice("https://webapi.example/BHMCWebAPI/User/PostCreateNewUser/", pairs);

        return webResponse;
    }

    /**
     * Request body for registering a local guest: profile values from Constants, credentials and
     * the newsletter choice from the launching intent, and nested maps for settings, glucose,
     * activity, weight, water and picture read from the local tables. Constants.DOB is parsed with
     * milliseconds, then by its date part, else today, and is sent as yyyy-MM-dd.
     */
    private Map<Object, Object> getUserInfoMap()
	{
		Map<Object, Object> pairs = new HashMap<Object, Object>();
		SimpleDateFormat sd = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS",Locale.getDefault());
		Date date = new Date();
		try {
			date = sd.parse(Constants.DOB);
		} catch (Exception e) {
			log.error(TAG+" getUserInfoMap -error:",e);
			// Fall back to parsing only the date part of the stored birth date
			if(Constants.DOB!=null && (Constants.DOB.contains("T") || Constants.DOB.contains(" ")))
			{
				try {
					sd = new SimpleDateFormat("yyyy-MM-dd",Locale.getDefault());
					// Example: 1980-03-15T00:00:00 has no milliseconds, so the first pattern fails
					// and 1980-03-15 is parsed here.
					date = sd.parse((Constants.DOB.contains("T")) ? Constants.DOB.split("T")[0]: Constants.DOB.split(" ")[0]);
				} catch (Exception e1) {
					log.error(TAG+" getUserInfoMap -error:",e1);
				}

			}

		}
		String query="Select * from User Where UserId="+ Constants.USER_ID;
		Cursor cursor=DatabaseManager.getInstance().openDatabase().rawQuery(query, null);
		int isGDPRAccepted = 1;
		try {
			// A missing user row leaves isGDPRAccepted at 1.
			if (cursor != null && cursor.moveToFirst())
				isGDPRAccepted = cursor.getInt(cursor.getColumnIndex("IsGDPRAccepted"));
		} finally {
			if (cursor != null)
				cursor.close();
			DatabaseManager.getInstance().closeDatabase();
		}
		sd = new SimpleDateFormat("yyyy-MM-dd",Locale.getDefault());
		String  dateString = sd.format(date);
		pairs.put("Email", allInfo.getStringExtra("EmailID"));
		pairs.put("PersonalisedNewsletter", Constants.isPersonalisedNewsletter);
		pairs.put("InformationNewsLetter", Constants.isInformationNewsLetter);
		pairs.put("Password", allInfo.getStringExtra("Password"));
		pairs.put("IsReceiveNewsLetters", allInfo.getBooleanExtra("isSubscribedForNewsLetters", false));
		pairs.put("FirstName", Constants.FIRST_NAME);
		pairs.put("LastName", Constants.LAST_NAME);
		pairs.put("Gender", Constants.Gender);
		pairs.put("UserLevel", "Advanced");
		pairs.put("DOB", dateString);
		pairs.put("HeightCm", Constants.HeightCM);
		pairs.put("HeightFeet", Constants.HeightFeet);
		pairs.put("HeightInch", Constants.HeightInch);
		pairs.put("Source", Constants.APP_TYPE_AND_VERSION);
		pairs.put("IsCreateFromIPhone",true);
		pairs.put("IsAlreadyCloudUser",false);
		pairs.put("KeyIdentifier", null);
		pairs.put("Settings",getSystemSettings());
		pairs.put("GlucoseSettings", getGlucoseSettings());
		pairs.put("ActivitySensorSettings", getASInfoSettings());
		pairs.put("culture", Constants.LANGUAGE);
		pairs.put("WeightSettings",getWeightInfoSettings());
        pairs.put("WaterSettings", getWaterInfoSettings());
		pairs.put("UserProfilePicture", getUserProfilePictureInfo());
		pairs.put("IsGDPRAccepted",1);
		Date date1=new Date();
		SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS",Locale.getDefault());
		sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
		// This replaces the IsGDPRAccepted value put above, because a map keeps one value per key.
		// It carries the value read from the user's row above. The constant 1 is used only when
		// no row was found.
		pairs.put("IsGDPRAccepted",isGDPRAccepted);
		pairs.put("GDPRAcceptedDateTime",UserDataHelper.getGDPRUTCFormatValue(date1));
		pairs.put("GDPRAcceptedPlatform",Constants.GDPR_ACCEPTED_PLATFORM);
		pairs.put("isDoubleOptInNewsletter", 1);
		pairs.put("PersonalisedNewsletterGlobalTime",sdf.format(date1));
		pairs.put("InformationNewsLetterGlobalTime",sdf.format(date1));
		pairs.put("VersionNumber",Constants.APP_VERSION_Nr);
		pairs.put("SourcePlatform","Android");

		return pairs;
	}

	/**
	 * Sets the e-mail and clears IsLastActive, but only on a guest row for Constants.USER_ID; a
	 * registered row is left unchanged.
	 */
	public void updateUserEmailId(String email_id){
		try
		{
			SQLiteDatabase database=DatabaseManager.getInstance().openDatabase();
			ContentValues values=new ContentValues();
			values.put("EmailId", email_id);
			values.put("IsLastActive", false);
			database.update("User", values, "UserId=" +Constants.USER_ID + " And IsGuestUser = 1", null);
		}
		catch(Exception e)
		{
			Log.e(TAG,"updateASMeasurementDetailId : "+e);
			log.error(TAG+":updateASMeasurementDetailId",e);
		}
		finally
		{
			DatabaseManager.getInstance().closeDatabase();
		}
	}

	/**
	 * Builds the User update from the create reply and, as side effects, marks the session as not
	 * a guest, copies the device id, identifier, e-mail and encrypted password into Constants, and
	 * stores the e-mail and salt in the secure preferences. Returns empty values when no local row
	 * exists.
	 */
	private ContentValues getUserCV() throws ParseException
	{
		String query="Select * From User where UserId="+ Constants.USER_ID;
		Cursor userCsr = DatabaseManager.getInstance().openDatabase().rawQuery(query, null);
		ContentValues userCV=new ContentValues();
		Constants.IS_GUEST=false;
		Constants.APP_DEVICE_ID = newUserDetails.getDeviceId();
		Constants.FINAL_IDENTIFIER = newUserDetails.getFinalIdentifier();
		Constants.EMAIL_ID = newUserDetails.getEmail();
		Constants.encryptedPassword= newUserDetails.getEncryptedPassword();
		HFYSecurePreferences userPreferences = new HFYSecurePreferences(this, "LogInUserDetails", "SECURE_PREFERENCES_PASSWORD", true);
		userPreferences.putString("E-Mail", newUserDetails.getEmail());
		userPreferences.putString("Salt",newUserDetails.getSalt());
		if(userCsr.getCount()!=0)
		{
			if(userCsr.moveToFirst())
			{
				userCV.put("UserId", Constants.USER_ID);
				userCV.put("FirstName",newUserDetails.getFirstName());
				userCV.put("LastName", newUserDetails.getLastName());
				userCV.put("Gender", newUserDetails.getGender());
				userCV.put("HeightCM", newUserDetails.getHeightCm());
				userCV.put("HeightFeet", newUserDetails.getHeightFeet());
				userCV.put("HeightInch", newUserDetails.getHeightInch());
				userCV.put("EMailId", newUserDetails.getEmail());
				userCV.put("Password", newUserDetails.getEncryptedPassword());
				userCV.put("IsGuestUser", Constants.IS_GUEST);
				userCV.put("ShowTutorial", true);
				userCV.put("GlobalTime", newUserDetails.getGlobalTime());
				userCV.put("FinalIdentifier", newUserDetails.getFinalIdentifier());
				userCV.put("Source", newUserDetails.getSource());
				userCV.put("DeviceId", newUserDetails.getDeviceId());
				userCV.put("InformationNewsLetter", newUserDetails.getInformationNewsLetter());
				userCV.put("PersonalisedNewsletter", newUserDetails.getPersonalisedNewsletter());
				userCV.put("IsEmailVerified",newUserDetails.isEmailVerified());
				userCV.put("GDPRAcceptedDateTime",UserDataHelper.getGDPRUTCFormatValue(newUserDetails.getGDPRAcceptedDateTime()));
				userCV.put("GDPRAcceptedPlatform",newUserDetails.getGDPRAcceptedPlatform());
				userCV.put("IsGDPRAccepted",newUserDetails.getIsGDPRAccepted());
				userCV.put("PersonalisedNewsletterGlobalTime",newUserDetails.getPersonalisedNewsletterGlobalTime());
				userCV.put("InformationNewsLetterGlobalTime", newUserDetails.getInformationNewsLetterGlobalTime());
				userCV.put("isDoubleOptInNewsletter", newUserDetails.getIsDoubleOptInNewsletter());
			}
		}
		userCsr.close();
		DatabaseManager.getInstance().closeDatabase();
		return userCV;
	}
	/**
	 * Update values for duration entry i of the create reply, with Revision from the reply's top
	 * level.
	 */
	private ContentValues getDeviceSettingsCV(int i)
	{
		ContentValues dsCV=new ContentValues();
		dsCV.put("UserId", Constants.USER_ID);
		dsCV.put("DeviceClassId", newUserDetails.getDeviceClassDurationSetting().get(i).getDeviceClassId());
		dsCV.put("Duration", newUserDetails.getDeviceClassDurationSetting().get(i).getDuration());
		dsCV.put("StartTime", newUserDetails.getDeviceClassDurationSetting().get(i).getStartTime());
		dsCV.put("EndTime", newUserDetails.getDeviceClassDurationSetting().get(i).getEndTime());
		dsCV.put("CreatedDate", newUserDetails.getDeviceClassDurationSetting().get(i).getCreatedDate());
		dsCV.put("UpdatedDate", newUserDetails.getDeviceClassDurationSetting().get(i).getUpdatedDate());
		dsCV.put("Revision", newUserDetails.getRevision());
		dsCV.put("DeletedDate", newUserDetails.getDeviceClassDurationSetting().get(i).getDeletedDate());
		dsCV.put("GlobalTime", newUserDetails.getDeviceClassDurationSetting().get(i).getGlobalTime());
		dsCV.put("Source", newUserDetails.getDeviceClassDurationSetting().get(i).getSource());

		return dsCV;
	}
	
	/**
	 * Loads the user's first Settings row into the format, language and first-day constants, then
	 * returns those constants as a map; without a row the map carries whatever the constants
	 * already held.
	 */
	private Map<Object, Object> getSystemSettings()
	{
		Map<Object, Object> systemMap=new HashMap<Object, Object>();
		Cursor settingCsr = DatabaseManager.getInstance().openDatabase().query("Settings", null, "UserId=" + Constants.USER_ID, null, null ,null ,null) ;
		if(settingCsr.getCount()!=0)
		{
			if(settingCsr.moveToFirst() && !settingCsr.isAfterLast())
			{
				Constants.DATE_FORMAT=settingCsr.getString(settingCsr.getColumnIndex("DateFormat"));
				Constants.TIME_FORMAT=settingCsr.getString(settingCsr.getColumnIndex("TimeFormat"));
				Constants.METRIC_FORMAT=settingCsr.getString(settingCsr.getColumnIndex("MetricFormat"));
				Constants.LANGUAGE=settingCsr.getString(settingCsr.getColumnIndex("Language"));
				Constants.FIRST_DAY_OF_WEEK=settingCsr.getInt(settingCsr.getColumnIndex("FirstDayOfWeek"));
			}  
		}
		settingCsr.close();
		DatabaseManager.getInstance().closeDatabase();
		systemMap.put("TimeFormat", Constants.TIME_FORMAT);
		systemMap.put("DateFormat", Constants.DATE_FORMAT);
		systemMap.put("MetricFormat", Constants.METRIC_FORMAT);
		systemMap.put("Language", Constants.LANGUAGE);
		systemMap.put("FirstDayOfWeek", Constants.FIRST_DAY_OF_WEEK);

		return systemMap;
	}
	/**
	 * Same pattern for GlucoseSettings. DisplayUnit has its slashes replaced, so mg/dL becomes
	 * mg_dL, and GlobalTime is put under the key GLOBAL_TIME.
	 */
	private Map<Object, Object> getGlucoseSettings()
	{
		Map<Object, Object> glucoseMap=new HashMap<Object, Object>();
		Cursor glucoseSettingCsr = DatabaseManager.getInstance().openDatabase().query("GlucoseSettings", null, "UserId=" + Constants.USER_ID, null, null ,null ,null) ;
		if(glucoseSettingCsr.getCount()!=0)
		{
			if(glucoseSettingCsr.moveToFirst() && !glucoseSettingCsr.isAfterLast())
			{
				Constants.DisplayUnit=glucoseSettingCsr.getString(glucoseSettingCsr.getColumnIndex("DisplayUnit")).replaceAll("/", "_");
				Constants.TargetStartValue_mmol=glucoseSettingCsr.getFloat(glucoseSettingCsr.getColumnIndex("TargetStartValue_mmol"));
				Constants.TargetEndValue_mmol=glucoseSettingCsr.getFloat(glucoseSettingCsr.getColumnIndex("TargetEndValue_mmol"));
				Constants.TargetStartValue_mgdl=glucoseSettingCsr.getFloat(glucoseSettingCsr.getColumnIndex("TargetStartValue_mgdl"));
				Constants.TargetEndValue_mgdl=glucoseSettingCsr.getFloat(glucoseSettingCsr.getColumnIndex("TargetEndValue_mgdl"));
				Constants.GLOBAL_TIME=glucoseSettingCsr.getString(glucoseSettingCsr.getColumnIndex("GlobalTime"));
			} 
		}
		glucoseSettingCsr.close();
		DatabaseManager.getInstance().closeDatabase();
		glucoseMap.put("DisplayUnit", Constants.DisplayUnit);
		glucoseMap.put("TargetStartValue_mmol", Constants.TargetStartValue_mmol);
		glucoseMap.put("TargetEndValue_mmol", Constants.TargetEndValue_mmol);
		glucoseMap.put("TargetStartValue_mgdl", Constants.TargetStartValue_mgdl);
		glucoseMap.put("TargetEndValue_mgdl", Constants.TargetEndValue_mgdl);
		glucoseMap.put("GLOBAL_TIME", Constants.GLOBAL_TIME);
		return glucoseMap;
	}
	/**
	 * Same pattern for ASSettings, copying every activity column into Constants before the map is
	 * built from them.
	 */
	private Map<Object, Object> getASInfoSettings()
	{
		Map<Object, Object> ASInfoMap=new HashMap<Object, Object>();
		Cursor asSettingCsr = DatabaseManager.getInstance().openDatabase().query("ASSettings", null, "UserId=" + Constants.USER_ID, null, null ,null ,null) ;
		if(asSettingCsr.getCount()!=0)
		{
			if(asSettingCsr.moveToFirst() && !asSettingCsr.isAfterLast())
			{
				Constants.GoalSteps=asSettingCsr.getInt(asSettingCsr.getColumnIndex("GoalSteps"));
				Constants.StrideWalkCm=asSettingCsr.getInt(asSettingCsr.getColumnIndex("StrideWalkCm"));
				Constants.StrideWalkFt=asSettingCsr.getInt(asSettingCsr.getColumnIndex("StrideWalkFt"));
				Constants.StrideWalkInch=asSettingCsr.getInt(asSettingCsr.getColumnIndex("StrideWalkInch"));
				Constants.StrideRunCm=asSettingCsr.getInt(asSettingCsr.getColumnIndex("StrideRunCm"));
				Constants.StrideRunFt=asSettingCsr.getInt(asSettingCsr.getColumnIndex("StrideRunFt"));
				Constants.StrideRunInch=asSettingCsr.getInt(asSettingCsr.getColumnIndex("StrideRunInch"));
				Constants.MACAddress=asSettingCsr.getString(asSettingCsr.getColumnIndex("MACAddress"));
				Constants.WeightKg=asSettingCsr.getFloat(asSettingCsr.getColumnIndex("WeightKg"));
				Constants.WeightPound=asSettingCsr.getFloat(asSettingCsr.getColumnIndex("WeightPound"));
				Constants.AlarmHour=asSettingCsr.getInt(asSettingCsr.getColumnIndex("AlarmHour"));
				Constants.AlarmMinute=asSettingCsr.getInt(asSettingCsr.getColumnIndex("AlarmMinute"));
				Constants.BMR=asSettingCsr.getInt(asSettingCsr.getColumnIndex("BMR"));
				Constants.CalorieBurnedPerStep=asSettingCsr.getFloat(asSettingCsr.getColumnIndex("CalorieBurnedPerStep"));
				Constants.CalorieGoal=asSettingCsr.getInt(asSettingCsr.getColumnIndex("CalorieGoal"));
				Constants.GoalSleep=asSettingCsr.getInt(asSettingCsr.getColumnIndex("GoalSleep"));
				Constants.GoalUnit=asSettingCsr.getInt(asSettingCsr.getColumnIndex("GoalUnit"));
				Constants.Source=asSettingCsr.getString(asSettingCsr.getColumnIndex("Source"));
				Constants.UDID=asSettingCsr.getString(asSettingCsr.getColumnIndex("UDID"));
				Constants.AlarmStatus=(asSettingCsr.getInt(asSettingCsr.getColumnIndex("AlarmStatus"))>0);
				Constants.IsDeleted=(asSettingCsr.getInt(asSettingCsr.getColumnIndex("IsDeleted"))>0);
				Constants.Over100PctGoal=(asSettingCsr.getInt(asSettingCsr.getColumnIndex("Over100PctGoal"))>0);
				Constants.GlobalTime=asSettingCsr.getString(asSettingCsr.getColumnIndex("GlobalTime"));
				Constants.CreatedDate=asSettingCsr.getString(asSettingCsr.getColumnIndex("CreatedDate"));
			} 
		}
		asSettingCsr.close();
		DatabaseManager.getInstance().closeDatabase();
		ASInfoMap.put("GoalSteps", Constants.GoalSteps);
		ASInfoMap.put("StrideWalkCm", Constants.StrideWalkCm);
		ASInfoMap.put("StrideWalkFt", Constants.StrideWalkFt);
		ASInfoMap.put("StrideWalkInch", Constants.StrideWalkInch);
		ASInfoMap.put("StrideRunCm", Constants.StrideRunCm);
		ASInfoMap.put("StrideRunFt", Constants.StrideRunFt);
		ASInfoMap.put("StrideRunInch", Constants.StrideRunInch);
		ASInfoMap.put("MACAddress", Constants.MACAddress);
		ASInfoMap.put("WeightKg", Constants.WeightKg);
		ASInfoMap.put("WeightPound", Constants.WeightPound);
		ASInfoMap.put("AlarmHour", Constants.AlarmHour);
		ASInfoMap.put("AlarmMinute", Constants.AlarmMinute);
		ASInfoMap.put("BMR", Constants.BMR);
		ASInfoMap.put("CalorieBurnedPerStep", Constants.CalorieBurnedPerStep);
		ASInfoMap.put("CalorieGoal", Constants.CalorieGoal);
		ASInfoMap.put("GoalSleep", Constants.GoalSleep);
		ASInfoMap.put("GoalUnit", Constants.GoalUnit);
		ASInfoMap.put("Source", Constants.Source);
		ASInfoMap.put("UDID", Constants.UDID);
		ASInfoMap.put("AlarmStatus", Constants.AlarmStatus);
		ASInfoMap.put("IsDeleted", Constants.IsDeleted);
		ASInfoMap.put("Over100PctGoal", Constants.Over100PctGoal);
		ASInfoMap.put("GlobalTime", Constants.GlobalTime);
		ASInfoMap.put("CreatedDate", Constants.CreatedDate);
		return ASInfoMap;
	}
	/**
	 * Source, IsDeleted, GlobalTime and CreatedDate share Constants fields with the other table
	 * reads, so each map is built right after its own read.
	 */
	private Map<Object, Object> getWaterInfoSettings()
	{
		Map<Object, Object> WaterInfoMap=new HashMap<Object, Object>();
		Cursor waterSettingCsr = DatabaseManager.getInstance().openDatabase().query("WaterSettings", null, "UserId=" + Constants.USER_ID, null, null ,null ,null) ;
		if(waterSettingCsr.getCount()!=0)
		{
			if(waterSettingCsr.moveToFirst() && !waterSettingCsr.isAfterLast())
			{
				Constants.TargetWater=waterSettingCsr.getFloat(waterSettingCsr.getColumnIndex("TargetWater"));
				Constants.Source=waterSettingCsr.getString(waterSettingCsr.getColumnIndex("Source"));
				Constants.IsDeleted=(waterSettingCsr.getInt(waterSettingCsr.getColumnIndex("IsDeleted"))>0);
				Constants.GlobalTime=waterSettingCsr.getString(waterSettingCsr.getColumnIndex("GlobalTime"));
				Constants.CreatedDate=waterSettingCsr.getString(waterSettingCsr.getColumnIndex("CreatedDate"));
			}  
		}
		waterSettingCsr.close();
		DatabaseManager.getInstance().closeDatabase();
		WaterInfoMap.put("TargetWater", Constants.TargetWater);
		WaterInfoMap.put("Source", Constants.Source);
		WaterInfoMap.put("IsDeleted", Constants.IsDeleted);
		WaterInfoMap.put("GlobalTime", Constants.GlobalTime);
		WaterInfoMap.put("CreatedDate", Constants.CreatedDate);
		
		return WaterInfoMap;
	}
	/**
	 * Same pattern for WeightSettings; only the kilogram target is sent, under TargetWeight.
	 */
	private Map<Object, Object> getWeightInfoSettings()
	{
		Map<Object, Object> WeightInfoMap=new HashMap<Object, Object>();
		Cursor weightSettingCsr = DatabaseManager.getInstance().openDatabase().query("WeightSettings", null, "UserId=" + Constants.USER_ID, null, null ,null ,null) ;
		if(weightSettingCsr.getCount()!=0)
		{
			if(weightSettingCsr.moveToFirst() && !weightSettingCsr.isAfterLast())
			{
				Constants.TargetWeightKG=weightSettingCsr.getFloat(weightSettingCsr.getColumnIndex("TargetWeightKg"));
				Constants.TargetWeightLB=weightSettingCsr.getFloat(weightSettingCsr.getColumnIndex("TargetWeightLb"));
				Constants.Source=weightSettingCsr.getString(weightSettingCsr.getColumnIndex("Source"));
				Constants.IsDeleted=(weightSettingCsr.getInt(weightSettingCsr.getColumnIndex("IsDeleted"))>0);
				Constants.GlobalTime=weightSettingCsr.getString(weightSettingCsr.getColumnIndex("GlobalTime"));
				Constants.CreatedDate=weightSettingCsr.getString(weightSettingCsr.getColumnIndex("CreatedDate"));
			} 
		}
		weightSettingCsr.close();
		DatabaseManager.getInstance().closeDatabase();
		WeightInfoMap.put("TargetWeight", Constants.TargetWeightKG);
		WeightInfoMap.put("Source", Constants.Source);
		WeightInfoMap.put("IsDeleted", Constants.IsDeleted);
		WeightInfoMap.put("GlobalTime", Constants.GlobalTime);
		WeightInfoMap.put("CreatedDate", Constants.CreatedDate);
		
		return WeightInfoMap;
	}

    /**
     * Values to overwrite the local Settings row with the create reply; empty when the reply has
     * no settings or no local row exists.
     */
    private ContentValues getSystemSettingsCV() {
        String cquery = "Select * From Settings where UserId=" + Constants.USER_ID;
        net.sqlcipher.Cursor cc = DatabaseManager.getInstance().openDatabase().rawQuery(cquery, null);
        ContentValues cvFinalSettings = new ContentValues();
        if (newUserDetails.getSettings() != null) {
            if (cc.getCount() != 0) {
                if (cc.moveToFirst()) {
                    String verName = "";
                    cvFinalSettings.put("UserId", Constants.USER_ID);
                    cvFinalSettings.put("DateFormat", newUserDetails.getSettings().getDateFormat());
                    cvFinalSettings.put("TimeFormat", newUserDetails.getSettings().getTimeFormat());
                    cvFinalSettings.put("MetricFormat", newUserDetails.getSettings().getMetricFormat());
                    cvFinalSettings.put("Language", newUserDetails.getSettings().getLanguage());
                    PackageManager manager = this.getPackageManager();
                    try {
                        PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
                        verName = "Version " + info.versionName;
                    } catch (PackageManager.NameNotFoundException e) {
                    }
                    cvFinalSettings.put("Version", verName);
                    cvFinalSettings.put("FirstDayOfWeek", Constants.FIRST_DAY_OF_WEEK);
                    cvFinalSettings.put("GlobalTime", newUserDetails.getSettings().getGlobalTime());
                    cvFinalSettings.put("CreatedDate", newUserDetails.getSettings().getCreatedDate());
                    cvFinalSettings.put("UpdatedDate", newUserDetails.getSettings().getUpdatedDate());
                    cvFinalSettings.put("Revision", newUserDetails.getSettings().getRevision());
                    cvFinalSettings.put("DeletedDate", newUserDetails.getSettings().getDeletedDate());
                    cvFinalSettings.put("IsDeleted", newUserDetails.getSettings().getIsDeleted());
                    cvFinalSettings.put("IsNewRecord", newUserDetails.getSettings().getIsNewRecord());
                    cvFinalSettings.put("Source", newUserDetails.getSettings().getSource());
                }
            }
        }
        cc.close();
        DatabaseManager.getInstance().closeDatabase();
        return cvFinalSettings;
    }

    /**
     * Values to overwrite the local GlucoseSettings row with the create reply; empty when either
     * side has none.
     */
    private ContentValues getGlucoseSettingsCV() {
        String gquery = "Select * From GlucoseSettings where UserId=" + Constants.USER_ID;
        net.sqlcipher.Cursor gc = DatabaseManager.getInstance().openDatabase().rawQuery(gquery, null);
        ContentValues cvFinalGlucoseSettings = new ContentValues();
        if (newUserDetails.getGlucoseSettings() != null) {
            if (gc.getCount() != 0) {
                if (gc.moveToFirst()) {
                    cvFinalGlucoseSettings.put("UserId", Constants.USER_ID);
                    cvFinalGlucoseSettings.put("DisplayUnit", newUserDetails.getGlucoseSettings().getDisplayUnit());
                    cvFinalGlucoseSettings.put("TargetStartValue_mmol", newUserDetails.getGlucoseSettings().getTargetStartValue_mmol());
                    cvFinalGlucoseSettings.put("TargetEndValue_mmol", newUserDetails.getGlucoseSettings().getTargetEndValue_mmol());
                    cvFinalGlucoseSettings.put("TargetStartValue_mgdl", newUserDetails.getGlucoseSettings().getTargetStartValue_mgdl());
                    cvFinalGlucoseSettings.put("TargetEndValue_mgdl", newUserDetails.getGlucoseSettings().getTargetEndValue_mgdl());
                    cvFinalGlucoseSettings.put("Revision", newUserDetails.getGlucoseSettings().getRevision());
                    cvFinalGlucoseSettings.put("IsDeleted", newUserDetails.getGlucoseSettings().getIsDeleted());
                    cvFinalGlucoseSettings.put("IsNewRecord", true);
                    cvFinalGlucoseSettings.put("GlobalTime", newUserDetails.getGlucoseSettings().getGlobalTime());
                    cvFinalGlucoseSettings.put("Source", newUserDetails.getGlucoseSettings().getSource());
                }
            }
        }
        gc.close();
        DatabaseManager.getInstance().closeDatabase();
        return cvFinalGlucoseSettings;
    }

    /**
     * Loads the picture row into Constants and returns blob, Base64 text, source, deleted flag and
     * times as a map; without a row the map holds the earlier constant values.
     */
    private Map<Object, Object> getUserProfilePictureInfo() {
        Map<Object, Object> mapProfilePic = new HashMap<Object, Object>();
        net.sqlcipher.Cursor cursor = DatabaseManager.getInstance().openDatabase().query("UserProfilePicture", null, "UserId" + "=" + Constants.USER_ID, null, null, null, null);
        if (cursor.getCount() != 0) {
            if (cursor.moveToFirst()) {
                // Only the first row is read
                while (cursor.isAfterLast() == false) {
                    Constants.ImageBlob = cursor.getBlob(cursor.getColumnIndex("ImageBlob"));
                    Constants.ImageData = cursor.getString(cursor.getColumnIndex("ImageData"));
                    Constants.Source = cursor.getString(cursor.getColumnIndex("Source"));
                    Constants.IsDeleted = cursor.getInt(cursor.getColumnIndex("IsDeleted")) > 0;
                    Constants.GlobalTime = cursor.getString(cursor.getColumnIndex("GlobalTime"));
                    Constants.CreatedDate = cursor.getString(cursor.getColumnIndex("CreatedDate"));
                    break;
                }
            }
        }
        cursor.close();
        DatabaseManager.getInstance().closeDatabase();
        mapProfilePic.put("ImageBlob", Constants.ImageBlob);
        mapProfilePic.put("ImageData", Constants.ImageData);
        mapProfilePic.put("Source", Constants.Source);
        mapProfilePic.put("IsDeleted", Constants.IsDeleted);
        mapProfilePic.put("GlobalTime", Constants.GlobalTime);
        mapProfilePic.put("CreatedDate", Constants.CreatedDate);
        return mapProfilePic;
    }

    /**
     * ASSettings update values from the create reply, built only when a local row exists; goal and
     * alarm fields are not part of them.
     */
    private ContentValues getASSettingCV() {
        String cquery = "Select * From ASSettings where UserId=" + Constants.USER_ID;
        net.sqlcipher.Cursor cc = DatabaseManager.getInstance().openDatabase().rawQuery(cquery, null);
        ContentValues cvFinalSettings = new ContentValues();
        if (newUserDetails.getActivitySensorSettings() != null) {
            if (cc.getCount() != 0) {
                if (cc.moveToFirst()) {
                    cvFinalSettings.put("UserId", Constants.USER_ID);
                    cvFinalSettings.put("WeightPound", newUserDetails.getActivitySensorSettings().getWeightPound());
                    cvFinalSettings.put("WeightKg", newUserDetails.getActivitySensorSettings().getWeightKg());
                    cvFinalSettings.put("StrideWalkCM", newUserDetails.getActivitySensorSettings().getStrideWalkCM());
                    cvFinalSettings.put("StrideWalkFt", newUserDetails.getActivitySensorSettings().getStrideWalkFt());
                    cvFinalSettings.put("StrideWalkInch", newUserDetails.getActivitySensorSettings().getStrideWalkInch());
                    cvFinalSettings.put("StrideRunCM", newUserDetails.getActivitySensorSettings().getStrideRunCM());
                    cvFinalSettings.put("StrideRunFt", newUserDetails.getActivitySensorSettings().getStrideRunFt());
                    cvFinalSettings.put("StrideRunInch", newUserDetails.getActivitySensorSettings().getStrideRunInch());
                    cvFinalSettings.put("CreatedDate", newUserDetails.getActivitySensorSettings().getCreatedDate());
                    cvFinalSettings.put("UpdatedDate", newUserDetails.getActivitySensorSettings().getUpdatedDate());
                    cvFinalSettings.put("Revision", newUserDetails.getActivitySensorSettings().getRevision());
                    cvFinalSettings.put("DeletedDate", newUserDetails.getActivitySensorSettings().getDeletedDate());
                    cvFinalSettings.put("IsDeleted", newUserDetails.getActivitySensorSettings().getIsDeleted());
                    cvFinalSettings.put("IsNewRecord", newUserDetails.getActivitySensorSettings().getIsNewRecord());
                    cvFinalSettings.put("GlobalTime", newUserDetails.getActivitySensorSettings().getGlobalTime());
                    cvFinalSettings.put("Source", newUserDetails.getActivitySensorSettings().getSource());
                }
            }
        }
        cc.close();
        DatabaseManager.getInstance().closeDatabase();
        return cvFinalSettings;
    }

    /**
     * Copies the reply's activity settings onto the shared settings object, but only when the user
     * already has a local row; the shared object is returned either way, and the database is
     * closed in finally.
     */
    private ActivitySensorSettings getCurrentActivitySensorSettings(ActivitySensorSettings cSensorSettings) {
        String sqlQuery = "Select * From ASSettings where UserId=" + Constants.USER_ID;
        net.sqlcipher.Cursor cu = DatabaseManager.getInstance().openDatabase().rawQuery(sqlQuery, null);
        try {
            if (cu.getCount() != 0) {
                if (cu.moveToFirst()) {
                    Constants.currentUserActivitySensorSettings.setUserId(Constants.USER_ID);
                    Constants.currentUserActivitySensorSettings.setGoalSteps(cSensorSettings.getGoalSteps());
                    Constants.currentUserActivitySensorSettings.setGoalUnit(cSensorSettings.getGoalUnit());
                    Constants.currentUserActivitySensorSettings.setGoalSleep(cSensorSettings.getGoalSleep());
                    Constants.currentUserActivitySensorSettings.setWeightKg(cSensorSettings.getWeightKg());
                    Constants.currentUserActivitySensorSettings.setWeightPound(cSensorSettings.getWeightPound());
                    Constants.currentUserActivitySensorSettings.setStrideWalkCM(cSensorSettings.getStrideWalkCM());
                    Constants.currentUserActivitySensorSettings.setStrideWalkFt(cSensorSettings.getStrideWalkFt());
                    Constants.currentUserActivitySensorSettings.setStrideWalkInch(cSensorSettings.getStrideWalkInch());
                    Constants.currentUserActivitySensorSettings.setStrideRunCM(cSensorSettings.getStrideRunCM());
                    Constants.currentUserActivitySensorSettings.setStrideRunFt(cSensorSettings.getStrideRunFt());
                    Constants.currentUserActivitySensorSettings.setStrideRunInch(cSensorSettings.getStrideRunInch());
                    Constants.currentUserActivitySensorSettings.setCreatedDate(cSensorSettings.getCreatedDate());
                    Constants.currentUserActivitySensorSettings.setRevision(cSensorSettings.getRevision());
                    Constants.currentUserActivitySensorSettings.setDeletedDate(cSensorSettings.getDeletedDate());
                    Constants.currentUserActivitySensorSettings.setIsDeleted(cSensorSettings.getIsDeleted());
                    Constants.currentUserActivitySensorSettings.setIsNewRecord(cSensorSettings.getIsNewRecord());
                    Constants.currentUserActivitySensorSettings.setSource(cSensorSettings.getSource());
                    Constants.currentUserActivitySensorSettings.setUpdatedSource(cSensorSettings.getUpdatedSource());
                    Constants.currentUserActivitySensorSettings.setAlarmStatus(cSensorSettings.getAlarmStatus());
                    Constants.currentUserActivitySensorSettings.setAlarmHour(cSensorSettings.getAlarmHour());
                    Constants.currentUserActivitySensorSettings.setAlarmMinute(cSensorSettings.getAlarmMinute());
                    Constants.currentUserActivitySensorSettings.setMacAddress(cSensorSettings.getMacAddress());
                    Constants.currentUserActivitySensorSettings.setOver100PctGoal(cSensorSettings.getOver100PctGoal());
                    Constants.currentUserActivitySensorSettings.setActiveMode(cSensorSettings.getActiveMode());
                    Constants.currentUserActivitySensorSettings.setCalorieBurnedPerStep(cSensorSettings.getCalorieBurnedPerStep());
                    Constants.currentUserActivitySensorSettings.setBMR(cSensorSettings.getBMR());
                }
            }
            cu.close();
        } catch (Exception ex) {
            ex.printStackTrace();
            Log.d(TAG, "getCurrentActivitySensorSettings : " + ex);
        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }
        return Constants.currentUserActivitySensorSettings;
    }

    /**
     * Copies the reply's weight settings onto the shared object when a local row exists and
     * returns the shared object either way.
     */
    private WeightSettings getCurrentWeightSettings(WeightSettings cWeightSettings) {
        String sqlQuery = "Select * From WeightSettings where UserId=" + Constants.USER_ID;
        net.sqlcipher.Cursor cu = DatabaseManager.getInstance().openDatabase().rawQuery(sqlQuery, null);
        try {
            if (cu.getCount() != 0) {
                if (cu.moveToFirst()) {
                    Constants.currentUserWeightSettings.setUserId(Constants.USER_ID);
                    Constants.currentUserWeightSettings.setTargetWeightKG(cWeightSettings.getTargetWeightKG());
                    Constants.currentUserWeightSettings.setTargetWeightLB(cWeightSettings.getTargetWeightLB());
                    Constants.currentUserWeightSettings.setCreatedDate(cWeightSettings.getCreatedDate());
                    Constants.currentUserWeightSettings.setRevision(cWeightSettings.getRevision());
                    Constants.currentUserWeightSettings.setDeletedDate(cWeightSettings.getDeletedDate());
                    Constants.currentUserWeightSettings.setIsDeleted(cWeightSettings.getIsDeleted());
                    Constants.currentUserWeightSettings.setIsNewRecord(cWeightSettings.getIsNewRecord());
                    Constants.currentUserWeightSettings.setSource(cWeightSettings.getSource());
                    Constants.currentUserWeightSettings.setUpdatedSource(cWeightSettings.getUpdatedSource());
                }
            }
            cu.close();
        } catch (Exception ex) {
            ex.printStackTrace();
            Log.d(TAG, "getCurrentActivitySensorSettings : " + ex);
        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }
        return Constants.currentUserWeightSettings;
    }

    /**
     * Copies the reply's water settings onto the shared object when a local row exists and returns
     * the shared object either way.
     */
    private WaterSettings getCurrentWaterSettings(WaterSettings cWaterSettings) {
        String sqlQuery = "Select * From WaterSettings where UserId=" + Constants.USER_ID;
        net.sqlcipher.Cursor cu = DatabaseManager.getInstance().openDatabase().rawQuery(sqlQuery, null);
        try {
            if (cu.getCount() != 0) {
                if (cu.moveToFirst()) {
                    Constants.currentUserWaterSettings.setUserId(Constants.USER_ID);
                    Constants.currentUserWaterSettings.setTargetWater(cWaterSettings.getTargetWater());
                    Constants.currentUserWaterSettings.setCreatedDate(cWaterSettings.getCreatedDate());
                    Constants.currentUserWaterSettings.setRevision(cWaterSettings.getRevision());
                    Constants.currentUserWaterSettings.setDeletedDate(cWaterSettings.getDeletedDate());
                    Constants.currentUserWaterSettings.setIsDeleted(cWaterSettings.getIsDeleted());
                    Constants.currentUserWaterSettings.setIsNewRecord(cWaterSettings.getIsNewRecord());
                    Constants.currentUserWaterSettings.setSource(cWaterSettings.getSource());
                    Constants.currentUserWaterSettings.setUpdatedSource(cWaterSettings.getUpdatedSource());
                }
            }
            cu.close();
        } catch (Exception ex) {
            ex.printStackTrace();
            Log.d(TAG, "getcurrentUserWaterSettings : " + ex);
        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }
        return Constants.currentUserWaterSettings;
    }

    /**
     * Copies the reply's picture, blob included, onto the shared picture object when a local row
     * exists and returns the shared object either way.
     */
    private UserProfilePicture getCurrentUserProfilePicture(UserProfilePicture cUserProfilePicture) {
        String sqlQuery = "Select * From UserProfilePicture where UserId=" + Constants.USER_ID;
        net.sqlcipher.Cursor cu = DatabaseManager.getInstance().openDatabase().rawQuery(sqlQuery, null);
        try {
            if (cu.getCount() != 0) {
                if (cu.moveToFirst()) {
                    Constants.currentUserProfilePicture.setUserId(Constants.USER_ID);
                    Constants.currentUserProfilePicture.setImageBlob(cUserProfilePicture.getImageBlob());
                    Constants.currentUserProfilePicture.setImageData(cUserProfilePicture.getImageData());
                    Constants.currentUserProfilePicture.setCreatedDate(cUserProfilePicture.getCreatedDate());
                    Constants.currentUserProfilePicture.setDeletedDate(cUserProfilePicture.getDeletedDate());
                    Constants.currentUserProfilePicture.setDeleted(cUserProfilePicture.isDeleted());
                    Constants.currentUserProfilePicture.setSource(cUserProfilePicture.getSource());
                    Constants.currentUserProfilePicture.setUpdatedSource(cUserProfilePicture.getUpdatedSource());
                }
            }
            cu.close();
        } catch (Exception ex) {
            ex.printStackTrace();
            Log.d(TAG, "getCurrentUserProfilePicture : " + ex);
        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }
        return Constants.currentUserProfilePicture;
    }

    /**
     * Cancelling the date picker leaves the field and dobCalendar as they were.
     */
    @Override
    public void onDateCancel(){

    }

    /**
     * Shows the progress dialog, then starts the site user update or the new user registration task.
     */
    private class UserOperationTask extends AsyncTask<Void, Void, Void> {

        /**
         * Shows the shared progress dialog unless it is already up, so chained tasks never open it
         * twice.
         */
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

        /**
         * The background step does nothing; the real work is the task chosen here on the main
         * thread, with IS_UPDATE_SITE_USER selecting the update path.
         */
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            if (Constants.IS_UPDATE_SITE_USER) {
                try {
                    new UpdateSiteUserRegistrationTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } catch (Exception e) {
                    Log.e(TAG, "UserOperationTask()", e);
                    log.error("UserOperationTask() - ", e);
                }
            } else {
                try {
                    new NewUserRegistrationTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } catch (Exception e) {
                    Log.e(TAG, "UserOperationTask()", e);
                    log.error("UserOperationTask() - ", e);
                }
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            return null;
        }
    }


    /**
     * Async task to get new user registration and activate user details from server and update db with guest user details
     */

    private class UpdateGuestUserTask extends AsyncTask<Void, String, Integer> {
        /**
         * The result code read by onPostExecute: 1 means success and 0 means a network, IO or
         * local update failure. It starts at 1, so only an exception changes it.
         */
        int intentValue = 1;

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

        /**
         * Replaces the dialog text with the published message.
         */
        @Override
        protected void onProgressUpdate(String... message) {
            super.onProgressUpdate(message);
            progressDialog.setMessage(message[0]);
        }

        /**
         * Order matters: the web call reads the local guest row, the reply must be parsed before
         * the picture is stored and the local rows are rewritten, and the upload and log-out use
         * that rewritten state. Any exception sets intentValue to 0.
         */
        @Override
        protected Integer doInBackground(Void... params) {
            if (Constants.isGuestUserWantsToRegister) {
                Constants.isGuestUserWantsToRegister = false;
            }
            try {
                String registrationResponse = callNewUserWebService();
                Gson gson = new Gson();
                newUserDetails = gson.fromJson(registrationResponse, PostCreateNewUserDetails.class);
                storeImageTakeImage();
                updateGuestUserDatabase();
                checkUploadProfilePic("UpdateGuestUserTask",gson,newUserDetails);
                logOutUser();
            } catch (Exception e) {
                e.printStackTrace();
                intentValue = 0;
                log.error(TAG +" UpdateGuestUserTask, error:", Log.getStackTraceString(e));
            }
            return intentValue;
        }

        /**
         * Closes the dialog, then opens the confirmation screen on success or shows the server
         * error.
         */
        @Override
        protected void onPostExecute(Integer result) {
            if (progressDialog.isVisible()) {
                progressDialog.dismiss();
            }

            if (result == 1) {
                startConfirmationActivity();
            } else {
                showError(getResources().getString(com.obbetia.connect.healthmanager.core.R.string.ServerRequest_Msg_Failed));
            }

        }
    }

	/**
	 * Registers a new cloud user from the form, uploads the picture when one was chosen, and logs
	 * the session out before the confirmation screen opens.
	 */
	private class NewUserRegistrationTask extends AsyncTask<Void, String, Integer> {
		private static final int START_DEVICE_INFO_SCREEN 	= 1;
		private static final int ACCOUNT_BLOCKED			= 2;
		private static final int ERROR 						= 3;

		@Override
		protected void onPreExecute() {
			if (progressDialog == null) {
				progressDialog = GIFHorizontalProgressDialog.getInstance();
			}
			log.error("Start New User Registration");
			if (!progressDialog.isVisible() && !GIFHorizontalProgressDialog.isShowing) {
				progressDialog.setMessage(getResources().getString(com.obbetia.connect.healthmanager.core.R.string.login_dialog_desc));
				progressDialog.setCancelable(false);
				progressDialog.show(getFragmentManager(), TAG);
			}
		}

		@Override
		protected Integer doInBackground(Void... params) {
			try {
				// When a guest or cloud user is registering, that earlier user is first marked
				// inactive.
				if(Constants.isGuestUserWantsToRegister || Constants.isCloudUserWantsToRegister){
					Constants.isGuestUserWantsToRegister = false;
					updateUser();
				}
				final String response = callWebService();
				if (response != null) {
					// The reply is parsed only when a picture needs uploading.
					if (isProfileTrue && !TextUtils.isEmpty(imgeinbase64)) {
						Gson gson = new Gson();
						newUserDetails = gson.fromJson(response, PostCreateNewUserDetails.class);
						checkUploadProfilePic("NewUserRegistrationTask", gson, newUserDetails);
					}
				}
				// logOutUser runs even when the web call returned null; only a non-null response
				// counts as success.
				logOutUser();
				if (response != null)
					return START_DEVICE_INFO_SCREEN;
			} catch (Exception e) {
				log.error("NewUserRegistrationTask : Error while registration");
				e.printStackTrace();
				log.error("Error while registration", e);
				return ERROR;
			}
			return ERROR;
		}

		@Override
		protected void onProgressUpdate(String... messages) {
			progressDialog.setMessage(messages[0]);
		}

		@Override
		protected void onPostExecute(Integer result) {
			if (progressDialog.isVisible()) {
				progressDialog.dismiss();
			}
			// The confirmation screen opens only when the registration call returned a response.
			if (result == START_DEVICE_INFO_SCREEN) {
				startConfirmationActivity();
			} else {
				showError(getResources().getString(com.obbetia.connect.healthmanager.core.R.string.ServerRequest_Msg_Failed));
			}
		}
	}

	/**
	 * Stores the form as a local guest user on a worker thread and moves on to the home screen
	 * when every counted insert succeeded; on false the progress dialog closes and the screen
	 * stays as it is.
	 */
	private class GuestUserTask extends AsyncTask<Void, Void, Boolean> {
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
		protected Boolean doInBackground(Void... params) {
			// Fixes the device id constant before any Source prefix is built by the inserts.
			Constants.APP_DEVICE_ID = "******";
			return insertGuestUserData();
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (progressDialog.isVisible()) {
				progressDialog.dismiss();
			}
			if (result) {
				log.error("Log in AS Guest User");
				SharedPreferences preferences = getSharedPreferences("pref", MODE_PRIVATE);
				preferences.getBoolean("IS_APP_TOUR_SHOWN", false);
				nextScreen();
			}
		}
	}

	/**
	 * Sends the update call, then rebuilds the user locally from the reply: User row, USER_ID
	 * looked up by FinalIdentifier, settings, birth date, activity, weight, water, picture, device
	 * classes, durations, glucose and the sync tables, before copying the reply into Constants and
	 * synchronizing. Only a successful synchronization returns START_DEVICE_INFO_SCREEN.
	 */
	private class UpdateSiteUserRegistrationTask extends AsyncTask<Void, String, Integer> {
		private static final int START_DEVICE_INFO_SCREEN 	= 1;
		private static final int ACCOUNT_BLOCKED			= 2;
		private static final int ERROR 						= 3;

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
			try {
				final String response = callUpdateSiteWebService();
				Gson gson = new Gson();
				updateDetails = gson.fromJson(response, PostUpdateRegistrationDetails.class);
				if (updateDetails != null && updateDetails.getFinalIdentifier() != null) {
					SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
					try {
						database.insert("User", null, getUpdateSiteUserContentValues());
					} catch (ParseException exception) {
						exception.printStackTrace();
					}
					// USER_ID must be read here, before the settings rows, because every following
					// builder uses it.
					Cursor cursor = database.rawQuery("Select * from User Where FinalIdentifier=?",
							new String[]{String.valueOf(updateDetails.getFinalIdentifier())});
					cursor.moveToFirst();
					Constants.USER_ID = cursor.getInt(cursor.getColumnIndex("UserId"));
					cursor.close();
					database.insert("Settings", null, getUpdateSiteUserSystemSettingsContentValues());
					setDOBForUpdateSiteUser();
					insertActivitySensorSettings(updateDetails.getActivitySensorSettings());
					insertWeightSettings(updateDetails.getWeightSettings());
					insertWaterSettingsDetails(updateDetails.getWaterSettings());
					insertUserProfilePicture(updateDetails.getUserProfilePicture());
					insetDeviceClassDefault();
					ContentValues values;
					for (int i = 0; i < updateDetails.getDeviceClassDurationSetting().size(); i++) {
						values = getUpdateSiteUserDeviceClassSettingsContentValues(i);
						database.insert("DeviceClassDurationSettings", null, values);
					}
					database.insert("GlucoseSettings", null, getUpdateSiteUserGlucoseSettingsContentValues());
					insertSyncRecordHistory();
					insertUserSyncSettings();
					DatabaseManager.getInstance().closeDatabase();
					// The session becomes a regular registered user before synchronization starts.
					Constants.IS_CLOUD = false;
					Constants.IS_GUEST = false;
					try {
						setDetailsForUpdateSiteUser();
					} catch (ParseException exception) {
						exception.printStackTrace();
					}
					publishProgress(getString(com.obbetia.connect.healthmanager.core.R.string.Progress_Synchronization));
					Synchronization synchronization = new Synchronization(PersonalInfoScreen.this);
					int result = synchronization.startSynchronization();
					// 3: invalid user, 4: deleted user, 5: user locked, 0: synchronization successful
					if (result == 3 || result == 4 || result == 5) {

					} else if (result == 0){
						publishProgress(getString(com.obbetia.connect.healthmanager.core.R.string.Progress_Synchronization_Completed));
						return START_DEVICE_INFO_SCREEN;
					}
				} else {
					return ERROR;
				}
			} catch (Exception e) {
				e.printStackTrace();
				log.error(("Error while perform UpdateSiteUserRegistrationTask : " + e.getMessage()));
				return ERROR;
			}
			return ERROR;
		}

		@Override
		protected void onProgressUpdate(String... messages) {
			progressDialog.setMessage(messages[0]);
		}

		@Override
		protected void onPostExecute(Integer result) {
			if (progressDialog.isVisible()) {
				progressDialog.dismiss();
			}
			// The tabbed screen opens once the user is stored and synchronized; otherwise the
			// error message is shown here.
			if (result == START_DEVICE_INFO_SCREEN) {
				startTabbedActivity();
			} else if (result == ACCOUNT_BLOCKED) {
				showError(getResources().getString(com.obbetia.connect.healthmanager.core.R.string.Account_Blocked));
			} else if (result == ERROR) {
				showError(getResources().getString(com.obbetia.connect.healthmanager.core.R.string.ServerRequest_Msg_Failed));
			}
		}
	}

	/**
	 * Synchronizes the freshly registered user and opens the home screen on success; codes 3, 4
	 * and 5 are logged, and any result other than 0 ends as 3, which shows the server error.
	 */
	private class startSynchronization extends AsyncTask<Void, String, Integer> {

		@Override
		protected void onPreExecute() {
			if (progressDialog == null) {
				progressDialog = GIFHorizontalProgressDialog.getInstance();
			}
			log.error("Start New User Registration");
			if (!progressDialog.isVisible() && !GIFHorizontalProgressDialog.isShowing) {
				progressDialog.setMessage(getResources().getString(com.obbetia.connect.healthmanager.core.R.string.login_dialog_desc));
				progressDialog.setCancelable(false);
				progressDialog.show(getFragmentManager(), TAG);
			}
		}

		@Override
		protected void onProgressUpdate(String... messages) {
			progressDialog.setMessage(messages[0]);
		}

		@Override
		protected Integer doInBackground(Void... params) {
			publishProgress(getString(com.obbetia.connect.healthmanager.core.R.string.Progress_Synchronization));
			log.error("Synchronization Start After UserRegistration");
			Synchronization synchronization = new Synchronization(PersonalInfoScreen.this);
			int result = synchronization.startSynchronization();
			if (result == 3) {
				log.error("Synchronization : INVALID_USER");
			} else if (result == 4) {
				log.error("Synchronization : DELETED_USER");
			} else if (result == 5) {
				log.error("Synchronization : USER_LOKED");
			} else if (result == 0) {
				log.error("Synchronization : SYNCHRONIZATION_SUCCESSFUL");
				log.error("Synchronization : Registration Successful");
				publishProgress(getString(com.obbetia.connect.healthmanager.core.R.string.Progress_Synchronization_Completed));
				return 1;
			}
			else{
				log.error("NewUserRegistrationTask : Regstration Response or Final Identifier was null");
				return 3;
			}
			return 3;
		}

		@Override
		protected void onPostExecute(Integer result) {
			if (progressDialog.isVisible()) {
				progressDialog.dismiss();
			}
			// On success the welcome screen is finished and the home screen opens while every
			// activity of this task is finished.
			if (result == 1) {
				WelcomeScreenNew.instance.finish();
				Intent intent = new Intent(getApplicationContext(), TabbedActivity.class);
				ApplicationMgmt.closeWelcomeScreenNew();
				TabbedActivity.isFromOtherActivity = true;
				startActivity(intent);
				finishAffinity();
			} else if (result == 2) {
				showError(getResources().getString(com.obbetia.connect.healthmanager.core.R.string.Account_Blocked));
			} else if (result == 3) {
				showError(getResources().getString(com.obbetia.connect.healthmanager.core.R.string.ServerRequest_Msg_Failed));
			}
		}
	}

	/**
	 * Asks the server whether its synchronization version matches this app before any registration
	 * work; a match hands over to UserOperationTask with the progress dialog still showing.
	 */
	private class CheckSyncVersion extends AsyncTask<Void, Void, Integer> {

		@Override
		protected void onPreExecute() {
			if (progressDialog == null) {
				progressDialog = GIFHorizontalProgressDialog.getInstance();
			}
			log.info("Check Sync Version");
			if (!progressDialog.isVisible() && !GIFHorizontalProgressDialog.isShowing) {
				progressDialog.setMessage(getResources().getString(com.obbetia.connect.healthmanager.core.R.string.login_dialog_desc));
				progressDialog.setCancelable(false);
				progressDialog.show(getFragmentManager(), TAG);
			}
		}

		// 7: version match, 8: version not match, 9: other error
		@Override
		protected Integer doInBackground(Void... params) {
			try {
				String response = CheckSyncVersionService.callWebErvice();
				log.error("Synchronization Version Response : "+ response);
				// A reply containing a Message key counts as an error; otherwise Boolean.valueOf
				// gives true only for the text true, ignoring case, so any other text counts as a
				// mismatch. A null reply throws and ends as 9.
				if(!response.contains("\"Message\"")) {
					boolean flag = Boolean.valueOf(response);
					if(flag) {
						log.error("Synchronization Version Match");
						return 7;
					}
					else if(!flag) {
						log.error("Synchronization Version Not Match");
						return 8;
					}else {
						log.error("Getting Other Error");
						return 9;
					}
				}
				else{
					log.error("Response contain message : Other Error");
					return 9;
				}
			} catch (Exception exception) {
				Log.e(TAG, "CheckSyncVersion", exception);
				log.error("CheckSyncVersion - ", exception);
				return 9;
			}
		}

		@Override
		protected void onPostExecute(Integer result) {
			if(result == 8){
				if (progressDialog != null && progressDialog.isVisible()) {
					progressDialog.dismiss();
				}
				showError(getResources().getString(com.obbetia.connect.healthmanager.core.R.string.Synchronization_Version_NotMatched));
			}else if(result == 7){
				// The dialog stays up because UserOperationTask and the task after it reuse it.
				new UserOperationTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}else if(result == 9){
				if (progressDialog != null && progressDialog.isVisible()) {
					progressDialog.dismiss();
				}
				showError(getResources().getString(com.obbetia.connect.healthmanager.core.R.string.ServerRequest_Msg_Failed));
			}
		}
	}
}
