/*
 * Runs the profile screen of the tabbed activity. It loads the current user row from the encrypted
 * database into the shared Constants fields, shows them in editable fields and pickers, and writes
 * edits back to the User table when the screen is left or the unit screen is opened. Each saved
 * change is queued as JSON in SynchronizationQueue and pushed to the stored scale client records,
 * and a connected scale service is sent the new values. The class also handles the code-lock PIN
 * switch, choosing, capturing and deleting the profile picture through a nested dialog, logout
 * with a switch to another stored user, and two background registration flows that call a web
 * service, store the returned rows and start synchronization. Much state is shared through static
 * Constants and static view fields, so onCreateView must bind the views and load the user before
 * setInitialData runs in onResume.
 */
package com.cydezo.healthcoach.navigation;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.obbetia.connect.healthmanager.core.controls.DatePickerFragment;
import com.obbetia.connect.healthmanager.core.controls.OnDateCancelListener;
import com.obbetia.connect.healthmanager.core.controls.OnDateSetListener;
import com.obbetia.connect.healthmanager.core.json.ActivitySensorSettings;
import com.obbetia.connect.healthmanager.core.json.DeviceClientDetails;
import com.obbetia.connect.healthmanager.core.json.DeviceClientRelationship;
import com.obbetia.connect.healthmanager.core.json.PostCreateNewUserDetails;
import com.obbetia.connect.healthmanager.core.json.PostUpdateRegistrationDetails;
import com.obbetia.connect.healthmanager.core.json.UserDetails;
import com.obbetia.connect.healthmanager.core.json.UserProfilePicture;
import com.obbetia.connect.healthmanager.core.json.WaterSettings;
import com.obbetia.connect.healthmanager.core.json.WeightSettings;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.core.util.Enumeration;
import com.obbetia.connect.healthmanager.core.webservices.CheckSyncVersionService;
import com.obbetia.connect.healthmanager.core.webservices.PostCreateNewUserService;
import com.obbetia.connect.healthmanager.core.webservices.PostUpdateRegistrationService;
import com.obbetia.connect.healthmanager.data.datahelper.CommonDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.DeviceDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.SettingsDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.UserDataHelper;
import com.google.gson.Gson;
import com.gardedex.connect.HealthForYou.R;
import com.gardedex.connect.HealthForYou.logger.Logger;
import com.gardedex.connect.HealthForYou.logger.LoggerFactory;
import com.gardedex.connect.HealthForYou.logger.dbmanager.DatabaseManager;
import com.dalnenor.bleapi.SBF76ScaleService;
import com.dalnenor.bleapi.SBF77ScaleService;
import com.cydezo.TabbedActivity;
import com.cydezo.WelcomeScreenNew;
import com.cydezo.healthcoach.application.ApplicationMgmt;
import com.cydezo.healthcoach.controls.PinDialog;
import com.cydezo.healthcoach.overview.ProfilePhotoActivity;
import com.cydezo.healthcoach.settings.SettingsListViewFragment;
import com.cydezo.healthcoach.settings.Synchronization;
import com.cydezo.healthcoach.settings.UpdatePasswordScreen;
import com.cydezo.util.BaseActivity;
import com.cydezo.util.BaseFragment;
import com.cydezo.util.BleApi;
import com.cydezo.util.GIFHorizontalProgressDialog;
import com.cydezo.util.HFYAppCompatActivity;
import com.cydezo.util.HFYSecurePreferences;
import com.cydezo.util.Utilities;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

/**
 * A simple {@link Fragment} subclass.
 */
public class ProfileFragment extends BaseFragment implements View.OnClickListener, OnDateSetListener, OnDateCancelListener {
    /**
     * Screen id passed to ApplicationMgmt.setTrackerScreenName in onCreateView; it is defined as
     * one more than the disclaimer screen's id, so the two values stay adjacent.
     */
    public static final int TAG_ID = DisclaimerFragment.TAG_ID + 1;

    private final Logger log = LoggerFactory.getLogger(SettingsListViewFragment.class);

    private String TAG = ProfileFragment.class.getSimpleName();

    /**
     * Root view inflated in onCreateView; initializeOverviewVariables looks up every child view
     * through it, so it must be assigned before that call.
     */
    private View profileFragment = null;
    private TextView start = null;
    private SettingsDataHelper settingsDataHelper = null;
    private String userGender = "";
    private Dialog alertDialog;
    private NumberPicker mCmFeetPicker = null, mInchPicker = null;
    /**
     * Inch wheel listener for feet-and-inches mode. It keeps the combined height inside
     * START_CM..END_CM: at 1 ft the inches may not drop below 4 (1 ft 3 in is 15 in, about 38 cm,
     * under 40), and at 7 ft they may not rise above 3 (7 ft 4 in is 88 in, about 224 cm, over
     * 220). When a value is clamped, both calculatedInch and the wheel are reset to the limit.
     */
    private final NumberPicker.OnValueChangeListener valueInchChange = new NumberPicker.OnValueChangeListener() {
        @Override
        public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
            if (calculatedFeet == 1 && newVal < 4) {
                calculatedInch = 4;
                mInchPicker.setValue(4);
            } else if (calculatedFeet == 7 && newVal > 3) {
                calculatedInch = 3;
                mInchPicker.setValue(3);
            } else {
                calculatedInch = newVal;
            }
        }
    };
    private NumberPicker mCmInchPicker = null;
    /**
     * 1 while the height picker shows centimetres, 2 while it shows feet and inches. The Set
     * handler, callWebService and callUpdateSiteWebService pick their conversion by this value,
     * and setInitialData and showHeightDialog reset it from the displayed height text.
     */
    private int heightPickerStatus = 1;
    /**
     * The calculated* fields follow the wheels while the height dialog is open and carry the
     * height across a unit switch; the selected* fields hold the height that the registration
     * requests use.
     */
    private int selectedCM = 0, selectedFeet = 0, selectedInch = 0, calculatedCM = 0, calculatedFeet = 0;
    private int calculatedInch = 0;
    /**
     * Listener on the first wheel, whose meaning depends on heightPickerStatus: in centimetre mode
     * it records centimetres, in feet mode it records feet. A feet change re-applies the same 1 ft
     * and 7 ft inch limits as valueInchChange, because moving the feet wheel onto 1 or 7 can leave
     * the chosen inches outside the centimetre range; for example 5 ft 2 in turned down to 1 ft
     * becomes 1 ft 4 in.
     */
    private final NumberPicker.OnValueChangeListener valueCMChange = new NumberPicker.OnValueChangeListener() {
        @Override
        public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
            if (heightPickerStatus == 1) {
                calculatedCM = newVal;
            } else if (heightPickerStatus == 2) {
                calculatedFeet = newVal;
                if (calculatedFeet == 1 && calculatedInch < 4) {
                    calculatedInch = 4;
                    mInchPicker.setValue(4);
                } else if (calculatedFeet == 7 && calculatedInch > 3) {
                    calculatedInch = 3;
                    mInchPicker.setValue(3);
                }
            }
        }
    };

    /**
     * Centimetre bounds of the height wheel; the feet and inch clamps in the listeners are chosen
     * so that every converted value stays within them (40 cm converts to 1 ft 4 in, 220 cm to 7 ft
     * 3 in).
     */
    private static final int START_CM = 40;
    private static final int END_CM = 220;
    /**
     * mCmFeet holds the two unit labels for the unit wheel (index 0 centimetres, 1 feet) and
     * mGender the two gender labels (index 0 male, 1 female); both are filled from string
     * resources in onCreateView.
     */
    private String[] mCM, mCmFeet, mGender;

    private final NumberPicker.OnValueChangeListener genderChange = new NumberPicker.OnValueChangeListener() {
        @Override
        public void onValueChange(NumberPicker picker, int oldVal, int newVal) {

            // Index 0 maps to Gender 1 and index 1 to Gender 2. Constants.Gender is written while
            // the wheel turns, before Set is pressed, and Cancel restores the earlier
            // value.
            if (newVal == 0) {
                Constants.Gender = 1;

            } else if (newVal == 1) {
                Constants.Gender = 2;
            }
        }
    };

    /**
     * Listener on the unit wheel. Switching to value 0 turns the first wheel into a centimetre
     * wheel and hides the inch wheel; switching to value 1 turns it into a 1 to 7 feet wheel and
     * shows the inch wheel. In both directions the current height is converted so the new wheels
     * show the same height in the other unit.
     */
    private final NumberPicker.OnValueChangeListener valueChange = new NumberPicker.OnValueChangeListener() {
        @Override
        public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
            if (newVal == 0 && picker.getId() == mCmInchPicker.getId()) {
                heightPickerStatus = 1;
                mInchPicker.setVisibility(View.GONE);
                mCmFeetPicker.setMinValue(START_CM);
                mCmFeetPicker.setMaxValue(END_CM);
                mCmFeetPicker.setWrapSelectorWheel(false);
                mCmFeetPicker.setOnValueChangedListener(valueCMChange);
                NumberPicker centimeterPicker = (NumberPicker) alertDialog.findViewById(R.id.number_picker1);

                // 7 ft 3 in is 87 in, which rounds to 221 cm and would exceed END_CM, so it is
                // pinned to 220 cm; every other combination the clamps allow converts inside the
                // range.
                if (calculatedFeet == 7 && calculatedInch == 3) {
                    calculatedCM = END_CM;
                } else {
                    // Total inches times 2.54, rounded to whole centimetres: 5 ft 7 in is 67 in,
                    // 170.18 cm, stored as 170.
                    double cm = 12 * calculatedFeet + calculatedInch;
                    float value = (float) Math.round(cm * 2.54);
                    calculatedCM = (int) value;
                }

                mCmFeetPicker.setValue(calculatedCM);
                // In centimetre mode only two wheels are visible, so both get weight 1.5 and
                // 8-pixel margins; the same LayoutParams object is shared by both views.
                LinearLayout.LayoutParams flagLettersLayoutParams =  new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT,TableLayout.LayoutParams.WRAP_CONTENT,1.5F);
                flagLettersLayoutParams.setMargins(8,8,8,8);
                mCmFeetPicker.setLayoutParams(flagLettersLayoutParams);
                mCmInchPicker.setLayoutParams(flagLettersLayoutParams);
            } else if (newVal == 1 && picker.getId() == mCmInchPicker.getId()) {
                heightPickerStatus = 2;

                mInchPicker.setVisibility(View.VISIBLE);
                mInchPicker.setOnValueChangedListener(valueInchChange);

                mCmFeetPicker.setMinValue(1);
                mCmFeetPicker.setMaxValue(7);
                mCmFeetPicker.setWrapSelectorWheel(false);
                mCmFeetPicker.setOnValueChangedListener(valueCMChange);
                // Feet are the whole part of cm / 30.48 and inches the rounded remainder of the
                // total inches: 170 cm gives 5 ft and 66.93 in in total, a remainder of 6.93, so 5
                // ft 7 in.
                calculatedFeet = (int) (calculatedCM / 30.48);

                inchVal = (float) (calculatedCM * 0.3937008);

                calculatedInch = (int) Math.round(((inchVal / 12) - calculatedFeet) * 12);
                // Rounding can produce 12 inches, which is carried into the feet: 182 cm gives 5
                // ft with a remainder of 11.65 in, rounded to 12, and is shown as 6 ft 0 in.
                if (calculatedInch == 12) {
                    calculatedFeet++;
                    calculatedInch = 0;
                }

                // NumberPicker.setValue does not call the change listener, so the clamps in
                // valueCMChange are not run here and the calculated* values set above are what the
                // wheels show.
                mInchPicker.setValue(calculatedInch);
                mCmFeetPicker.setValue(calculatedFeet);

                // Three wheels are visible in feet mode, so each gets weight 1 and the same
                // margins.
                LinearLayout.LayoutParams flagLettersLayoutParams = new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT, 1F);
                flagLettersLayoutParams.setMargins(8, 8, 8, 8);
                mCmFeetPicker.setLayoutParams(flagLettersLayoutParams);
                mInchPicker.setLayoutParams(flagLettersLayoutParams);
                mCmInchPicker.setLayoutParams(flagLettersLayoutParams);
            }
        }
    };
    /**
     * userHeight is the height text copied when the dialog opens. mCm, mFeet and mInch keep the
     * last height confirmed with Set as text; mCm starts at "170" so callWebService has a
     * centimetre value before any choice is made.
     */
    private String userHeight = "";
    private String mCm = "170", mFeet = "", mInch = "";
    private TextView registration = null;
    /**
     * Set when a guest starts cloud registration; CheckSyncVersion reads it to choose between the
     * sign-up dialog and the password screen.
     */
    private boolean isSignUpToCloud = false;
    private Dialog custom;
    private TextView logout = null;
    private TextView codelock = null;
    /**
     * Mirrors whether the current user has a stored code-lock PIN; the switch listener opens the
     * PIN dialog only when the switch state differs from this flag.
     */
    private boolean isSafeLoginActivated = false;
    private String pinNo = null;
    private float inchVal;

    /**
     * Static copies of the activity and of the picture views let the static helpers and the nested
     * ProfilePictureUpload dialog reach this screen; they are reassigned on every onCreateView and
     * initializeOverviewVariables call.
     */
    private static Activity activity;
    private static final String IMAGE_DIRECTORY = "/demonuts";
    private static ImageView ivProfilePic;
    private static TextView tvinitials;
    /**
     * The open picture dialog; its own click handler and the gallery branch of onActivityResult
     * dismiss it through this reference.
     */
    public static DialogFragment dialogaddcatagory;
    /**
     * True when the current user has a stored profile picture; it decides between picture and
     * initials in checkuserProfileUploadornot and whether the picture dialog offers deletion.
     */
    public static boolean isProfileTrue;
    private static ImageView ibProfile;
    private static TextView addProfile;
    private static TextView change_delete;
    /**
     * Static so the static ProfilePictureUpload dialog can use them; onCreateView creates new
     * instances each time the view is built.
     */
    public static CommonDataHelper commonDataHelper;
    public static UserDataHelper userDataHelper;
    private static LinearLayout ll_profilepic, ll_initials;
    private static TextView initials;
    /**
     * The activity toolbar, kept statically so the picture dialog can update its initials and
     * image after a deletion.
     */
    private static Toolbar toolbar;
    private static Fragment frgProfile;
    private static TextView tvInitials;
    private static ImageView ivInfo;
    private NewsLetterFragment newsLetterFragment;
    private MyGoalsFragment myGoalsFragment;
    private FragmentTransaction supportFragmentManager;
    private UnitFragment unitFragment;
    private LinearLayout linearlayoutNewsletter;
    String fname;
    DeviceDataHelper deviceDataHelper;
    String imgToolbar;

    /**
     * True only between a storage permission request and its handled result;
     * onRequestPermissionsResult opens the gallery when it is set and the permission was granted,
     * then clears it. onCreateView resets it.
     */
    public static boolean isExternalStoragePermissionAsked = false;
    int dcount;
    private int GALLERY = 1;
    private int CAMERA = 2;


    /**
     * Builds the screen. The data helpers are created before initializeOverviewVariables because
     * it queries the user and the picture through them; setUserDetails then reloads the user row
     * into Constants, and displayToolbar reads the picture state that initializeOverviewVariables
     * set. The field values themselves are filled later by setInitialData in onResume.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ApplicationMgmt.setTrackerScreenName(TAG_ID);
        profileFragment = inflater.inflate(R.layout.fragment_profile, container, false);
        frgProfile = this;
        isExternalStoragePermissionAsked = false;
        commonDataHelper = new CommonDataHelper(getActivity());
        userDataHelper = new UserDataHelper();
        activity = getActivity();
        settingsDataHelper = new SettingsDataHelper(getActivity());
        // One slot per centimetre from START_CM to END_CM inclusive: 220 - 40 + 1 = 181 entries.
        mCM = new String[END_CM - START_CM + 1];
        mCmFeet = new String[]{getString(R.string.PersonalInfo_CentimeterUnit),
                getString(R.string.PersonalInfo_FeetUnit)};
        mGender = new String[]{getString(R.string.PersonalInfo_Segment_Male),
                getString(R.string.PersonalInfo_Segment_Female)};
        int index = 0;
        String cm = "";
        // Writes centimetre labels into mCM starting with "40" at index 0; the float counter is
        // cast back to int for each label.
        for (float i = START_CM; i < mCM.length; i++, index++) {
            try {
                cm = String.valueOf((int) i);
            } catch (Exception e) {
                cm = "";
            }
            mCM[index] = cm;
        }
        initializeOverviewVariables();
        setUserDetails();
        displayToolbar();

        return profileFragment;
    }

    /**
     * Fills the visible fields from Constants. An empty or null DOB shows today's day and month 25
     * years back as a default; otherwise DOB must be in the millisecond timestamp pattern that
     * setUserDetails and updateUserDetails write. Gender 2 shows female and any other value male,
     * and the height is shown in feet and inches when METRIC_FORMAT is "Imperial" and in
     * centimetres otherwise.
     */
    private void setInitialData() {

        Log.d(TAG, "DateFormat :: " + Constants.DATE_FORMAT);
        Calendar calender = Calendar.getInstance();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault());
        calender.set(Calendar.YEAR, calender.get(Calendar.YEAR) - 25);

        if (Constants.DOB == null || Constants.DOB.equals("")) {
            birthday.setText(simpleDateFormat.format(calender.getTime()));
        } else {
            SimpleDateFormat simpleDateFormat2 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.getDefault());
            Date date = null;
            try {
                date = simpleDateFormat2.parse(Constants.DOB);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            SimpleDateFormat simpleDateFormat1 = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault());
            birthday.setText(simpleDateFormat1.format(date));
        }
        if (Constants.Gender == 2) {
            gender.setText(getResources().getString(R.string.PersonalInfo_Segment_Female));
        } else {
            gender.setText(getResources().getString(R.string.PersonalInfo_Segment_Male));
        }
        // Names are only written when set, so an empty Constants value leaves whatever text the
        // field already holds.
        if (Constants.FIRST_NAME != null && !Constants.FIRST_NAME.equals(""))
            firstname.setText(Constants.FIRST_NAME);

        if (Constants.LAST_NAME != null && !Constants.LAST_NAME.equals(""))
            lastName.setText(Constants.LAST_NAME);

        if (Constants.METRIC_FORMAT.equals("Imperial"))
            size.setText(Constants.HeightFeet + getString(R.string.PersonalInfo_FeetDisplayUnit) + " " + (Constants.HeightInch) + getString(R.string.PersonalInfo_InchesDisplayUnit));
        else
            size.setText(Constants.HeightCM + " " + getString(R.string.PersonalInfo_CentimeterDisplayUnit));
        // The picker mode is derived from the literal text "cm" in the shown height rather than
        // from METRIC_FORMAT; showHeightDialog checks the same text against the centimetre unit
        // resource instead.
        if (size.getText().toString().contains("cm"))
            heightPickerStatus = 1;
        else
            heightPickerStatus = 2;
    }

    /**
     * Restyles the activity toolbar for this screen: white background, profile title, hidden info
     * icon, hidden toolbar initials and image, a back arrow that calls the activity's
     * onBackPressed, and on API 21 and later a status bar coloured from settings_background. It
     * then refreshes the picture or initials block inside the screen.
     */
    private void displayToolbar() {
        toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
        toolbar.setBackgroundColor(getResources().getColor(R.color.white));
        ((TabbedActivity) getActivity()).setSupportActionBar(toolbar);
        ImageView ivInfo = (ImageView) toolbar.findViewById(R.id.ivInfo);
        ivInfo.setVisibility(View.GONE);
        final TextView textView = (TextView) toolbar.findViewById(R.id.toolbar_title);
        textView.setTextColor(getResources().getColor(R.color.toolbar_title_color));
        textView.setText(getResources().getString(R.string.lbl_profile));
        userDataHelper.getCurrentUserDetails(Constants.USER_ID);
        commonDataHelper.getUserProfilePicbyUserId(Constants.USER_ID);
        tvInitials = (TextView) toolbar.findViewById(R.id.initials);
        ibProfile = (ImageView) toolbar.findViewById(R.id.ibProfile);
        tvInitials.setVisibility(View.GONE);
        ibProfile.setVisibility(View.GONE);
        checkuserProfileUploadornot();

        ActionBar supportActionBar = ((TabbedActivity) getActivity()).getSupportActionBar();
        // requireNonNull fails fast if the activity has no support action bar after
        // setSupportActionBar.
        Objects.requireNonNull(supportActionBar).setHomeAsUpIndicator(R.drawable.ic_keyboard_arrow_left_black);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getActivity() != null) getActivity().onBackPressed();
            }
        });

        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getActivity().getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(getActivity().getResources().getColor(R.color.settings_background));
        }

        setStatusBarWhite(8192);
    }

    /**
     * Switches the screen between the picture block and the initials block according to
     * isProfileTrue, and shows either the change/delete link or the add link. It is static so the
     * nested dialog can call it after deleting a picture, and it relies on the static views bound
     * by initializeOverviewVariables.
     */
    private static void checkuserProfileUploadornot() {
        if (isProfileTrue) {
            ll_profilepic.setVisibility(View.VISIBLE);
            ivProfilePic.setVisibility(View.VISIBLE);
            tvinitials.setVisibility(View.GONE);
            ll_initials.setVisibility(View.GONE);
            addProfile.setVisibility(View.GONE);
            change_delete.setVisibility(View.VISIBLE);
        } else {
            uploadInitials();
            ivProfilePic.setVisibility(View.GONE);
            tvinitials.setVisibility(View.VISIBLE);
            addProfile.setVisibility(View.VISIBLE);
            change_delete.setVisibility(View.GONE);
            ll_profilepic.setVisibility(View.GONE);

            ll_initials.setVisibility(View.VISIBLE);
            uploadInitials();

        }
        Log.d("initials", "initials => " + tvinitials.getVisibility());
    }


    /**
     * Validation of first name and last name.
     *
     * @return true if both names are filled in
     */
    private boolean isProfileFirstLastNameValid() {
        boolean isProfileFirstLastNameValid;
        // err collects the label of every empty name field, one per line, so a single dialog lists
        // both when both are missing. Only length 0 counts as empty: a field holding only spaces
        // passes here, and updateUserDetails then saves it trimmed.
        String err = "";
        if (firstname.getText().toString().length() == 0)
            err = getString(R.string.GeneralInfo_Lbl_FirstName) + "\n";
        if (lastName.getText().toString().length() == 0)
            err = err + getString(R.string.GeneralInfo_Lbl_LastName) + "\n";

        if (!TextUtils.isEmpty(err)) {
            showError(getString(R.string.Validations_RequireFieldMessage) + "\n"
                    + err);
        }
        isProfileFirstLastNameValid = TextUtils.isEmpty(err);
        return isProfileFirstLastNameValid;
    }

    /**
     * EditText of first name, last name, gender, DOB and height.
     */
    private EditText firstname, lastName, gender, birthday, size;
    /**
     * Clickable rows of the profile screen.
     */
    private TextView tvMyGoal, tvUnit, tvnewsletter;
    private Switch codelockswitch;
    private TextView initials_profile;
    private LinearLayout mOverviewLayout;
    /**
     * updateDetails and newUserDetails hold the parsed responses of the two registration tasks;
     * the ContentValues builders and the setDetails and setDOB methods read from them, so they
     * must be assigned before those helpers run.
     */
    private PostUpdateRegistrationDetails updateDetails;
    private PostCreateNewUserDetails newUserDetails;
    private String userBirthDate;
    private GIFHorizontalProgressDialog progressDialog;
    /**
     * Created in the birthday branch of onClick and updated by onDateSet, which relies on that
     * click having run first.
     */
    private Calendar dobCalendar;
    private String webResponse;
    private Intent allInfo;
    private int insertedId;
    private Locale localeForDatePicker;

    /**
     * Single click handler for the whole screen; each branch compares the clicked view's id.
     * Birthday, gender and height open pickers; registration sends a guest to cloud sign-up when
     * online or opens the registered-user profile; logout is delegated to the activity; both
     * picture links open the picture dialog; goal, unit and newsletter rows push their screens.
     */
    @Override
    public void onClick(View v) {

        if (v.getId() == birthday.getId()) {
            birthday.setError(null);
            // The app's date-picker locale is applied before the picker is built.
            changeLocaleDatePicker();
            // The picker starts on the date shown in the field, parsed with Constants.DATE_FORMAT;
            // an empty field starts on today.
            if (birthday.getText().toString().length() != 0) {
                try {
                    Date date = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault()).parse(birthday.getText().toString());
                    dobCalendar = Calendar.getInstance();
                    dobCalendar.setTime(date);
                } catch (Exception ex) {
                    Log.e(TAG, "showDatePickerDialog()", ex);
                    log.error("showDatePickerDialog() - ", ex);
                }
            } else {
                dobCalendar = Calendar.getInstance();

            }
            int year = dobCalendar.get(Calendar.YEAR);
            int month = dobCalendar.get(Calendar.MONTH);
            int day = dobCalendar.get(Calendar.DAY_OF_MONTH);

            Bundle arguments = new Bundle();

            arguments.putInt("Year", year);
            // Month is the zero-based Calendar.MONTH value, as onDateSet expects it back.
            arguments.putInt("Month", month);
            arguments.putInt("Day", day);


            DatePickerFragment currentDateFragment = DatePickerFragment.newInstance(birthday);
            currentDateFragment.setArguments(arguments);
            currentDateFragment.show(getActivity().getSupportFragmentManager(), "datePicker");

            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(Constants.DATE_FORMAT);

        } else if (v.getId() == gender.getId()) {
            gender.setError(null);
            this.showGenderDialog();
        }

        if (v.getId() == size.getId()) {
            size.setError(null);
            showHeightDialog();
        }
        if (v.getId() == registration.getId()) {

            // Guests need a network connection to register; without one only an alert is shown.
            // With one, the Constants flags mark the guest as registering to the cloud before the
            // welcome screen opens with sign-up extras.
            if (Constants.IS_GUEST) {
                if (!(haveInternet())) {
                    AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
                    alert.setTitle(R.string.Alert_Header);
                    alert.setMessage(R.string.Warning_NoInternet);
                    alert.setCancelable(false);
                    alert.setPositiveButton(R.string.Btn_Ok,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    dialog.cancel();
                                }
                            });
                    AlertDialog d = alert.create();
                    d.show();
                } else {
                    isSignUpToCloud = true;


                    Constants.isGuestUserWantsToRegister = true;
                    Constants.IS_CLOUD = true;
                    Intent signUp = new Intent(getActivity(), WelcomeScreenNew.class);
                    signUp.putExtra("SIGNUP_CLOUD", "SIGNUP_CLOUD");
                    signUp.putExtra("From", 1);
                    signUp.putExtra("User", 1);
                    signUp.putExtra("isGuestUserWantsToRegister", true);
                    startActivity(signUp);
                }
            } else {
                RegisteredUserProfileFragment registeredUserProfileFragment = new RegisteredUserProfileFragment();
               ( (HFYAppCompatActivity)getActivity()).pushFrg(registeredUserProfileFragment);

            }
        }

        // Logout is delegated to TabbedActivity.logoutUser, whose result picks the next screen:
        // DELETE_THAN_WELCOME restarts at the welcome screen with the task cleared and closes the
        // tabbed activity, DELETE_THAN_TABBED reloads this screen's fields, leaves it and runs the
        // activity's GDPR check. A null result does nothing further. The local logoutUser runs
        // only when no activity is attached.
        if (v.getId() == logout.getId()) {
            TabbedActivity acti=(TabbedActivity)getActivity();
            if(acti!=null) {
                TabbedActivity.DeleteUserForGDPREmail deleteUserForGDPR = acti.logoutUser(false, "",Constants.USER_ID, acti, false);
                if (deleteUserForGDPR != null) {
                    if (deleteUserForGDPR == TabbedActivity.DeleteUserForGDPREmail.DELETE_THAN_WELCOME) {
                        final Intent welcomeScreenNew = new Intent(getActivity(), WelcomeScreenNew.class);
                        welcomeScreenNew.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        welcomeScreenNew.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(welcomeScreenNew);
                        ApplicationMgmt.closeTabbedActivity();
                    } else if (deleteUserForGDPR == TabbedActivity.DeleteUserForGDPREmail.DELETE_THAN_TABBED) {
                        setInitialData();
                        getActivity().onBackPressed();
                        acti.checkGDPR();
                    }
                }
            }else {
                logoutUser();
            }
        }
        // Both picture links open the same dialog, which decides itself whether deletion is
        // offered.
        if (v.getId() == addProfile.getId()) {
            uploadImage();
        }
        if (v.getId() == change_delete.getId()) {
            uploadImage();
        }
        if (v.getId() == tvMyGoal.getId()) {
            // A fresh MyGoalsFragment is pushed only when the held one is not added, so a second
            // tap while it is shown does nothing; the argument tells it which screen opened it.
            if (myGoalsFragment == null) {
                myGoalsFragment = new MyGoalsFragment();
            }
            if (!myGoalsFragment.isAdded()) {
                myGoalsFragment = new MyGoalsFragment();
                Bundle argument = new Bundle();
                argument.putString("ProfileFragment", TAG);
                myGoalsFragment.setArguments(argument);
                ((HFYAppCompatActivity) getActivity()).pushFrg(myGoalsFragment,argument);

            }

        }

        // Same push rule as the goals row; opening the unit screen also writes the profile fields
        // to the User table after the push.
        if (v.getId() == tvUnit.getId()) {


            if (unitFragment == null) {
                unitFragment = new UnitFragment();
            }
            if (!unitFragment.isAdded()) {
                unitFragment = new UnitFragment();
                ((HFYAppCompatActivity) getActivity()).pushFrg(unitFragment);

            }
            updateUserDetails();
        }
        if (v.getId() == tvnewsletter.getId()) {
            if (newsLetterFragment == null) {
                newsLetterFragment = new NewsLetterFragment();
            }
            if (!newsLetterFragment.isAdded()) {
                newsLetterFragment = new NewsLetterFragment();
                ((HFYAppCompatActivity) getActivity()).pushFrg(newsLetterFragment);
            }
        }
    }

    /**
     * Logs out without the activity's help. checkForMultiUser deletes the current user when
     * another registered user exists and returns 1; the per-user sync token, interval and
     * permission flags are removed in both cases. With no other user, the row is marked inactive,
     * every user-related Constants field is reset and the welcome screen replaces the tabbed
     * activity. Otherwise the first remaining user becomes current, is marked active, loaded into
     * Constants and shown before the screen is left.
     */
    private void logoutUser() {
        log.error(TAG + " logoutUser()");
        if (!Constants.IS_GUEST) {
            if (TabbedActivity.timer2 != null)
                TabbedActivity.timer2.cancel();
        }
        int nextAvailableUserId = 0;

        nextAvailableUserId = checkForMultiUser();

        String spTuneUpPreferenceKey = "Synchronization";
        HFYSecurePreferences mPref = new HFYSecurePreferences(getActivity(), spTuneUpPreferenceKey, "SECURE_PREFERENCES_PASSWORD", true);
        mPref.removeValue("AccessToken_" + Constants.USER_ID);
        mPref.removeValue("SyncIntervalTime_" + Constants.USER_ID);
        SharedPreferences sharedPreferences=getActivity().getSharedPreferences("ConnectionPreferences", Context.MODE_PRIVATE);
        // commit() writes synchronously; these keys end in the user id, so they must be removed
        // while Constants.USER_ID still holds the logged-out user.
        sharedPreferences.edit().remove("needToShowCallTextPermissionForUser_" + Constants.USER_ID).commit();
        sharedPreferences.edit().remove("needToShowLocationPermissionForUser_" + Constants.USER_ID).commit();
        if (nextAvailableUserId == 0) {
        // updateActiveUser must run before USER_ID is reset to 0, because it clears IsLastActive
        // on the row of the current id.
        updateActiveUser();
            Constants.USER_ID = 0;
            Constants.PASSWORD = "";
            Constants.FIRST_NAME = "";
            Constants.LAST_NAME = "";
            Constants.DOB = "";
            Constants.HeightCM = 0;
            Constants.HeightFeet = 0;
            Constants.HeightInch = 0;
            Constants.Height = "";
            Constants.IS_CLOUD = false;
            Constants.IS_GUEST = false;
            Constants.Gender = 0;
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
            Constants.SBM69DeviceConfiguration = null;
            Constants.currentSBM69User = null;
            Constants.currentSBM67User = null;
            Constants.currentBm75User = null;
            Constants.currentSBM68User = null;
            Constants.currentSBM37User = null;
            Constants.currentSBC53User = null;
            Constants.currentBc57User = null;
            Constants.isInformationNewsLetter = 0;
            Constants.isPersonalisedNewsletter = 0;
            Constants.currentUserActivitySensorSettings = null;
            // The settings objects are replaced with fresh instances rather than left null, since
            // later code such as insertWeightSettings calls setters on them.
            Constants.currentUserActivitySensorSettings = new ActivitySensorSettings();
            Constants.currentDeviceId = 0;
            Constants.isBluetoothDevicesAdded = false;
            Constants.isNfcDevicesAdded = false;
            Constants.TargetWeight = 0.0f;
            Constants.currentUserWeightSettings = null;
            Constants.currentUserWeightSettings = new WeightSettings();
            Constants.currentUserProfilePicture = new UserProfilePicture();
            Constants.ImageBlob = null;
            Constants.ImageData = "";
            // The unit choice stored under UnitStatus is cleared together with the user.
            SharedPreferences sharedPrefs = getActivity().getSharedPreferences("UnitStatusAPP", Context.MODE_PRIVATE);
            sharedPrefs.edit().remove("UnitStatus").commit();
            Intent welcomeScreen = new Intent(getActivity(), WelcomeScreenNew.class);
            startActivity(welcomeScreen);
            ApplicationMgmt.closeTabbedActivity();
        } else {


            // getNextUser sets Constants.USER_ID to the first row of the User table; its returned
            // object is not used here. The next calls depend on that id in order: the row is
            // marked active, loaded into Constants, then copied into the fields.
            getNextUser();

            updateNextUser();
            setUserDetails();
            setInitialData();
            getActivity().onBackPressed();
        }
    }

    /**
     * Sets IsLastActive to true on the row of Constants.USER_ID, only when that row exists. The id
     * is an int and is concatenated into the SQL text.
     */
    private void updateNextUser() {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        Cursor cursor = db.rawQuery("Select * from User where UserId=" + Constants.USER_ID, null);
        if (cursor != null) {
            if (cursor.getCount() != 0) {
                if (cursor.moveToFirst()) {
                    ContentValues contentValues = new ContentValues();
                    contentValues.put("IsLastActive", true);
                    db.update("User", contentValues, "UserId=" + Constants.USER_ID, null);
                }
            }
            cursor.close();
        }
        DatabaseManager.getInstance().closeDatabase();
    }

    /**
     * Loads the row of Constants.USER_ID into the shared Constants fields. DOB is stored as epoch
     * milliseconds; it is moved to the local start of that day and formatted with the millisecond
     * pattern that setInitialData parses. With no matching row the Constants keep their values.
     */
    private void setUserDetails() {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        System.out.println("userInformationU_id" + Constants.USER_ID);
        Cursor cursor = db.rawQuery("Select * from User where UserId=" + Constants.USER_ID, null);
        if (cursor != null) {
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                long dob = cursor.getLong(cursor.getColumnIndex("DOB"));
                Calendar utcCal = Calendar.getInstance();
                Date utcDate = new Date(dob);
                utcCal.setTime(utcDate);
                // Calendar.HOUR_OF_DAY is the 24-hour field, so any time of day becomes
                // 00:00:00.000.
                utcCal.set(Calendar.HOUR_OF_DAY, 0);
                utcCal.set(Calendar.MINUTE, 0);
                utcCal.set(Calendar.SECOND, 0);
                utcCal.set(Calendar.MILLISECOND, 0);
                Date d = new Date(utcCal.getTimeInMillis());
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.getDefault());

                Constants.DOB = simpleDateFormat.format(d);
                Constants.FIRST_NAME = cursor.getString(cursor.getColumnIndex("FirstName"));
                Constants.LAST_NAME = cursor.getString(cursor.getColumnIndex("LastName"));
                Constants.Gender = cursor.getInt(cursor.getColumnIndex("Gender"));
                Constants.HeightCM = cursor.getInt(cursor.getColumnIndex("HeightCM"));
                Constants.HeightFeet = cursor.getInt(cursor.getColumnIndex("HeightFeet"));
                Constants.HeightInch = cursor.getInt(cursor.getColumnIndex("HeightInch"));
                Constants.EMAIL_ID = cursor.getString(cursor.getColumnIndex("EmailId"));
                Constants.encryptedPassword = cursor.getString(cursor.getColumnIndex("Password"));
                Constants.APP_DEVICE_ID = cursor.getString(cursor.getColumnIndex("DeviceId"));
                Constants.isPersonalisedNewsletter = cursor.getInt(cursor.getColumnIndex("PersonalisedNewsletter"));
                Constants.isInformationNewsLetter = cursor.getInt(cursor.getColumnIndex("InformationNewsLetter"));
                // IsGuestUser is read as text: "1" marks a guest and anything else a registered
                // user. When that column is null, FINAL_IDENTIFIER is copied as read and may be
                // null; otherwise a null identifier becomes an empty string.
                String guestUser = cursor.getString(cursor.getColumnIndex("IsGuestUser"));
                String finalIdentifier = cursor.getString(cursor.getColumnIndex("FinalIdentifier"));
                if (guestUser != null) {
                    if (guestUser.equals("1")) {
                        Constants.IS_GUEST = true;
                    } else {
                        Constants.IS_GUEST = false;
                    }
                    Constants.FINAL_IDENTIFIER = finalIdentifier == null ? "" : finalIdentifier;
                } else {
                    Constants.IS_GUEST = false;
                    Constants.FINAL_IDENTIFIER = cursor.getString(cursor.getColumnIndex("FinalIdentifier"));
                }

            }
        }
        DatabaseManager.getInstance().closeDatabase();
        cursor.close();
    }

    /**
     * Reads the first row returned by an unordered query on User into a UserDetails and makes it
     * the current user by setting Constants.USER_ID; the other Constants are filled later by
     * setUserDetails. With an empty table it returns null and leaves USER_ID unchanged. Integer
     * flag columns become true only for the value 1.
     */
    private UserDetails getNextUser() {
        UserDetails userDetails = null;
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        Cursor cursor = db.rawQuery("Select * from User", null);
        if (cursor != null) {
            if (cursor != null && cursor.getCount() > 0) {
                userDetails = new UserDetails();
                cursor.moveToFirst();
                userDetails.setUserId(cursor.getInt(cursor.getColumnIndex("UserId")));
                Constants.USER_ID = userDetails.getUserId();
                userDetails.setFirstName(cursor.getString(cursor.getColumnIndex("FirstName")));
                userDetails.setLastName(cursor.getString(cursor.getColumnIndex("LastName")));
                userDetails.setGender(cursor.getInt(cursor.getColumnIndex("Gender")));
                long dob = cursor.getLong(cursor.getColumnIndex("DOB"));
                Calendar utcCal = Calendar.getInstance();
                Date utcDate = new Date(dob);
                utcCal.setTime(utcDate);
                // Same start-of-day truncation as setUserDetails, with the same 24-hour
                // HOUR_OF_DAY field.
                utcCal.set(Calendar.HOUR_OF_DAY, 0);
                utcCal.set(Calendar.MINUTE, 0);
                utcCal.set(Calendar.SECOND, 0);
                utcCal.set(Calendar.MILLISECOND, 0);
                Date d = new Date(utcCal.getTimeInMillis());
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.getDefault());
                userDetails.setDOB(simpleDateFormat.format(d));
                userDetails.setHeightCm(cursor.getInt(cursor.getColumnIndex("HeightCM")));
                userDetails.setHeightFeet(cursor.getInt(cursor.getColumnIndex("HeightFeet")));
                userDetails.setHeightInch(cursor.getInt(cursor.getColumnIndex("HeightInch")));
                userDetails.setPersonalisedNewsletter(cursor.getInt(cursor.getColumnIndex("PersonalisedNewsletter")));
                userDetails.setInformationNewsLetter(cursor.getInt(cursor.getColumnIndex("InformationNewsLetter")));
                userDetails.setEmail(cursor.getString(cursor.getColumnIndex("EmailId")));
                userDetails.setPassword(cursor.getString(cursor.getColumnIndex("Password")));
                userDetails.setIsGuestUser(cursor.getInt(cursor.getColumnIndex("IsGuestUser")) == 1);
                userDetails.setSafeLogin(cursor.getInt(cursor.getColumnIndex("SafeLogin")) == 1);
                userDetails.setSafeLoginPIN(cursor.getString(cursor.getColumnIndex("SafeLoginPIN")));
                userDetails.setShowTutorial(cursor.getInt(cursor.getColumnIndex("ShowTutorial")) == 1);
                userDetails.setIsLastActive(cursor.getInt(cursor.getColumnIndex("IsLastActive")) == 1);
                userDetails.setGlobalTime(cursor.getString(cursor.getColumnIndex("GlobalTime")));
                userDetails.setFinalIdentifier(cursor.getString(cursor.getColumnIndex("FinalIdentifier")));
                userDetails.setIsNewRecord(cursor.getInt(cursor.getColumnIndex("IsNewRecord")) == 1);
                userDetails.setDeletedDate(cursor.getString(cursor.getColumnIndex("DeletedDate")));
                userDetails.setIsDeleted(cursor.getInt(cursor.getColumnIndex("IsDeleted")) == 1);
                userDetails.setSource(cursor.getString(cursor.getColumnIndex("Source")));
                userDetails.setDeviceId(cursor.getString(cursor.getColumnIndex("DeviceId")));
                userDetails.setUpdatedSource(cursor.getString(cursor.getColumnIndex("UpdatedSource")));
            }
            if (cursor != null && !cursor.isClosed())
                cursor.close();
        }
        cursor.close();
        DatabaseManager.getInstance().closeDatabase();
        return userDetails;
    }

    /**
     * Clears IsLastActive on the current user's row if that row exists.
     */
    private void updateActiveUser() {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        Cursor cursor = db.rawQuery("Select * from User where UserId=" + Constants.USER_ID, null);
        if (cursor != null) {
            if (cursor.getCount() != 0) {
                if (cursor != null && cursor.moveToFirst()) {
                    ContentValues contentValues = new ContentValues();
                    contentValues.put("IsLastActive", false);
                    db.update("User", contentValues, "UserId=" + Constants.USER_ID, null);
                }
            }
            cursor.close();
        }
        DatabaseManager.getInstance().closeDatabase();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Stores the edited profile values in the User table.
     */
    private void updateUserDetails() {

        // Names are trimmed before saving, so surrounding spaces are dropped from both Constants
        // and the database.
        Constants.FIRST_NAME = firstname.getText().toString().trim();
        Constants.LAST_NAME = lastName.getText().toString().trim();

        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS",
                Locale.getDefault());
        java.util.Date date = null;
        // The birthday text is parsed with the display pattern; if that fails, Constants.DOB keeps
        // its previous value and date stays null.
        try {
            date = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault()).parse(birthday.getText()
                    .toString());
            // Constants.DOB is written here in the millisecond pattern that setInitialData expects.
            Constants.DOB = formatter.format(date);
        } catch (Exception ex) {
        }

        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        // Only an existing row is updated. Heights, gender and newsletter flags come from
        // Constants, which the pickers and other screens keep current, not from the text fields.
        Cursor cursor = db.rawQuery("Select * from User where UserId=" + Constants.USER_ID, null);
        if (cursor != null) {
            if (cursor != null && cursor.getCount() != 0 && cursor.moveToFirst()) {
                ContentValues contentValues = new ContentValues();
                contentValues.put("FirstName", Constants.FIRST_NAME);
                contentValues.put("LastName", Constants.LAST_NAME);
                contentValues.put("HeightCM", Constants.HeightCM);
                contentValues.put("HeightFeet", Constants.HeightFeet);
                contentValues.put("HeightInch", Constants.HeightInch);
                contentValues.put("PersonalisedNewsletter", Constants.isPersonalisedNewsletter);
                contentValues.put("InformationNewsLetter", Constants.isInformationNewsLetter);
                contentValues.put("Gender", Constants.Gender);
                // DOB is stored as the epoch milliseconds of the parsed birthday, passed through a
                // Double.
                contentValues.put("DOB", Double.parseDouble(String.valueOf(date.getTime())));
                contentValues.put("UpdatedDate", Utilities.stringFromDate(new Date(), false));
                int updatedRows = db.update("User", contentValues, "UserId=" + Constants.USER_ID, null);

                cursor.close();
                DatabaseManager.getInstance().closeDatabase();
                // Follow-up work runs only when the update touched a row: first the row is queued
                // for synchronization, then the scale client profiles are refreshed with the new
                // values.
                if (updatedRows > 0) {
                    manageHistory();
                    updateDeviceInfo();
                }
            }
        }
    }


    /**
     * Copies the saved DOB, gender and height into each scale client profile the app tracks: one
     * kept in Constants is updated directly when its id is positive, the other two through
     * checkUpdateDeviceClientDetail, whose results replace their Constants entries.
     * isGewichtRecordAddedOrUpdated is set afterwards in every case.
     */
    private void updateDeviceInfo() {
        deviceDataHelper = new DeviceDataHelper(getActivity());
        if (Constants.currentBF800User != null && Constants.currentBF800User.getId() > 0) {
            Constants.currentBF800User.setDob(Constants.DOB);
            Constants.currentBF800User.setGender(Constants.Gender);
            Constants.currentBF800User.setHeight(Constants.HeightCM);
            deviceDataHelper.updateDeviceClientDetails(Constants.currentBF800User);
        }
        Constants.currentSBF76User = checkUpdateDeviceClientDetail(Enumeration.Device.SBF76, "SBF76", Constants.SBF76DeviceConfiguration, Constants.currentSBF76User, SBF76ScaleService.isConnected, SBF76ScaleService.class);
        Constants.currentSBF77User = checkUpdateDeviceClientDetail(Enumeration.Device.SBF77, "SBF77", Constants.SBF77DeviceConfiguration, Constants.currentSBF77User, SBF77ScaleService.isConnected, SBF77ScaleService.class);
        Constants.isGewichtRecordAddedOrUpdated = true;
    }

    /**
     * Shared update for one scale type. The relationship and the client record are looked up from
     * the database when the passed-in object is null or has a negative id. Nothing changes unless
     * the relationship exists and is trusted and the client record exists, is not deleted and has
     * a non-zero id. Each update raises the client's DatabaseChangeIncrement by one, and when the
     * scale service reports a connection the new values are sent to it as intent extras. The
     * client record is returned for the caller to keep.
     */
    private DeviceClientDetails checkUpdateDeviceClientDetail(Enumeration.Device deviceSBF76, String SBF76_VALUE, DeviceClientRelationship sbf76DeviceConfiguration, DeviceClientDetails currentSBF76User, boolean isConnected, Class scaleService) {
        if (sbf76DeviceConfiguration == null || sbf76DeviceConfiguration.getId() < 0) {
            sbf76DeviceConfiguration = deviceDataHelper.getDeviceClientRelationshipForUserId(Constants.USER_ID, deviceSBF76.getValue());
        }
        if (sbf76DeviceConfiguration != null && sbf76DeviceConfiguration.isTrusted()) {
            if (currentSBF76User == null || currentSBF76User.getId() < 0) {
                currentSBF76User = deviceDataHelper.getDeviceClientDetailsOnRelationshipId(sbf76DeviceConfiguration.getId());
            }
            if (currentSBF76User == null || currentSBF76User.isDeleted() || currentSBF76User.getId() == 0) {
                return currentSBF76User;
            }

            currentSBF76User.setDob(Constants.DOB);
            currentSBF76User.setGender(Constants.Gender);
            currentSBF76User.setHeight(Constants.HeightCM);
            currentSBF76User.setDatabaseChangeIncrement(currentSBF76User.getDatabaseChangeIncrement() + 1);
            deviceDataHelper.updateDeviceClientDetails(currentSBF76User);
        } else {
            return currentSBF76User;
        }
        if (isConnected && scaleService != null) {
            Class<?> classTemp = scaleService;
            Intent intent = new Intent(getActivity(), classTemp);
            intent.putExtra("updateUserProfileData", true);
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.getDefault());
            Date dob = new Date();
            try {
                dob = simpleDateFormat.parse(Constants.DOB);
            } catch (ParseException e) {
                log.error(TAG + "_updateUserProfileData " + SBF76_VALUE + "  Constants.DOB => " + Constants.DOB, e);
                log.error(TAG, "updateUserProfileData " + SBF76_VALUE + "  Constants.DOB => " + Constants.DOB, e);
            }

            // Year, month and day go out as separate text extras, e.g. a DOB in April gives Month
            // "04"; if DOB cannot be parsed they come from the current date instead.
            intent.putExtra("Year", new SimpleDateFormat("yyyy").format(dob));
            intent.putExtra("Month", new SimpleDateFormat("MM").format(dob));
            intent.putExtra("Day", new SimpleDateFormat("dd").format(dob));
            // The service gets its own gender coding: app gender 1 is sent as 0 and every other
            // value as 1.
            intent.putExtra("Gender", Constants.Gender == 1 ? 0 : 1);
            intent.putExtra("Height", Constants.HeightCM);
            intent.putExtra("DatabaseChangeIncrement", currentSBF76User.getDatabaseChangeIncrement());

            getActivity().startService(intent);
        }
        return currentSBF76User;
    }

    /**
     * Shows the PIN dialog for switching the code lock. When the lock is off, a non-empty PIN
     * turns it on and is stored in the User row; an empty one only shows a toast and leaves the
     * dialog open. When the lock is on, the entered PIN must equal the stored one to clear it; a
     * wrong PIN keeps it on. Cancel re-reads the stored PIN so the switch matches the database.
     * Every OK press queues the User row for synchronization.
     */
    private void openCodeLockDialog() {
        new PinDialog(getActivity(), new PinDialog.PinDialogListener() {
            @Override
            public void onOk(Dialog dialog, String pin) {
                if (!isSafeLoginActivated) {
                    if (pin.length() > 0) {
                        long timeStamp = new Date().getTime();
                        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
                        ContentValues values = new ContentValues();
                        values.put("SafeLogin", true);
                        values.put("SafeLoginPIN", pin);
                        values.put("UpdatedDate", Double.parseDouble(String.valueOf(timeStamp)));
                        db.update("User", values, "UserId=" + Constants.USER_ID, null);
                        Constants.isCodeLockActive = true;
                        // isSafeLoginActivated is updated before setChecked, so the switch
                        // listener sees matching values and does not reopen the dialog.
                        isSafeLoginActivated = true;
                        Constants.SAFE_LOGIN = isSafeLoginActivated;
                        codelockswitch.setChecked(Constants.SAFE_LOGIN);
                        DatabaseManager.getInstance().closeDatabase();
                        dialog.dismiss();
                    } else {
                        Toast.makeText(getActivity(), getString(R.string.SecurityPIN_Lbl_InvalidPIN), Toast.LENGTH_LONG).show();
                    }
                } else {
                    SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
                    Cursor cursor = db.rawQuery("Select SafeLoginPIN from User Where UserId=" + Constants.USER_ID, null);
                    if (cursor.getCount() > 0) {
                        cursor.moveToFirst();
                        pinNo = cursor.getString(cursor.getColumnIndex("SafeLoginPIN"));
                        if (pinNo != null) {
                            if (pinNo.length() > 0) {
                                if (pinNo.equals(pin)) {
                                    long timeStamp = new Date().getTime();
                                    final ContentValues values = new ContentValues();
                                    values.put("SafeLogin", false);
                                    values.put("SafeLoginPIN", "");
                                    values.put("UpdatedDate", Double.parseDouble(String.valueOf(timeStamp)));
                                    db.update("User", values, "UserId=" + Constants.USER_ID, null);

                                    Constants.isCodeLockActive = false;
                                    isSafeLoginActivated = false;
                                    Constants.SAFE_LOGIN = isSafeLoginActivated;
                                    codelockswitch.setChecked(Constants.SAFE_LOGIN);
                                    dialog.dismiss();
                                } else {
                                    // A wrong PIN forces the switch back on and closes the dialog;
                                    // the toast explains why.
                                    isSafeLoginActivated = true;
                                    Constants.SAFE_LOGIN = isSafeLoginActivated;
                                    codelockswitch.setChecked(Constants.SAFE_LOGIN);
                                    dialog.dismiss();
                                    Toast.makeText(getActivity(), getString(R.string.SecurityPIN_Lbl_InvalidPIN), Toast.LENGTH_LONG).show();
                                }
                            }
                        } else {
                            Constants.SAFE_LOGIN = isSafeLoginActivated;
                            codelockswitch.setChecked(Constants.SAFE_LOGIN);

                        }
                    }
                    cursor.close();
                    DatabaseManager.getInstance().closeDatabase();
                }
                manageHistory();
            }

            @Override
            public void onCancel(Dialog dialog) {
                SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
                Cursor cursor = db.rawQuery("Select SafeLoginPIN from User Where UserId=" + Constants.USER_ID, null);
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    pinNo = cursor.getString(cursor.getColumnIndex("SafeLoginPIN"));
                    if (pinNo != null) {
                        if (pinNo.length() > 0) {
                            isSafeLoginActivated = true;
                            Constants.SAFE_LOGIN = isSafeLoginActivated;
                            codelockswitch.setChecked(Constants.SAFE_LOGIN);
                        } else {
                            isSafeLoginActivated = false;
                            Constants.SAFE_LOGIN = isSafeLoginActivated;
                            codelockswitch.setChecked(Constants.SAFE_LOGIN);
                        }
                    } else {
                        Constants.SAFE_LOGIN = isSafeLoginActivated;
                        codelockswitch.setChecked(Constants.SAFE_LOGIN);

                    }
                }
                cursor.close();
                DatabaseManager.getInstance().closeDatabase();
                dialog.dismiss();
            }
        }, false, !isSafeLoginActivated).show();
    }

    /**
     * Serializes the current User row to JSON and appends it to SynchronizationQueue under the
     * current user id. Each spec is name@type@pattern and tells CommonDataHelper.getJSONString how
     * to render that column: the three date columns with the millisecond pattern and DeviceId as a
     * string.
     */
    private void manageHistory() {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        Cursor cursor = db.rawQuery("Select * from User Where UserId=" + Constants.USER_ID, null);
        String[] timeStampColumns = {
                "DOB@DATE@yyyy-MM-dd'T'HH:mm:ss.SSS",
                "CreatedDate@DATE@yyyy-MM-dd'T'HH:mm:ss.SSS",
                "UpdatedDate@DATE@yyyy-MM-dd'T'HH:mm:ss.SSS",
                "DeviceId@String@"};
        String dataTemp = CommonDataHelper.getJSONString(getActivity(), cursor, timeStampColumns);
        ContentValues values = new ContentValues();
        values.put("UserId", Constants.USER_ID);
        values.put("TableName", "User");
        values.put("RecordData", dataTemp);
        db.insert("SynchronizationQueue", null, values);
        cursor.close();
        DatabaseManager.getInstance().closeDatabase();
    }

    /**
     * True only when an active network exists and reports itself connected; no active network
     * gives false.
     */
    private boolean haveInternet() {
        NetworkInfo info = ((ConnectivityManager) getActivity()
                .getSystemService(Context.CONNECTIVITY_SERVICE))
                .getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return false;
        }
        return true;
    }

    /**
     * Shows the height picker in centimetres or in feet and inches.
     */
    private void showHeightDialog() {
        // A new Dialog is built on every open and kept in alertDialog, which the unit listener and
        // both buttons use; the gender dialog reuses the same field.
        alertDialog = new Dialog(getActivity(), com.obbetia.connect.healthmanager.data.R.style.CustomDialog);
        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alertDialog.setContentView(R.layout.three_number_picker_dialog);
        alertDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

        Button set = (Button) alertDialog.findViewById(R.id.buttonSet);
        Button cancel = (Button) alertDialog.findViewById(com.obbetia.connect.healthmanager.data.R.id.buttonCancel);

        // Wheel roles: number_picker1 shows centimetres or feet, number_picker2 inches and
        // text_picker the unit. The dialog starts in centimetre mode with the inch wheel hidden,
        // and the branches below switch it to the unit of the current text.
        mCmFeetPicker = (NumberPicker) alertDialog.findViewById(R.id.number_picker1);
        mInchPicker = (NumberPicker) alertDialog.findViewById(R.id.number_picker2);
        mCmInchPicker = (NumberPicker) alertDialog.findViewById(R.id.text_picker);
        mCmFeetPicker.setMinValue(START_CM);
        mCmFeetPicker.setMaxValue(END_CM);
        mCmFeetPicker.setWrapSelectorWheel(false);
        mCmFeetPicker.setOnValueChangedListener(valueCMChange);

        mInchPicker.setMinValue(0);
        mInchPicker.setMaxValue(11);
        mInchPicker.setWrapSelectorWheel(false);
        mInchPicker.setVisibility(View.GONE);
        mInchPicker.setOnValueChangedListener(valueInchChange);


        mCmInchPicker.setMinValue(0);
        mCmInchPicker.setMaxValue(mCmFeet.length - 1);
        mCmInchPicker.setDisplayedValues(mCmFeet);
        mCmInchPicker.setWrapSelectorWheel(false);
        mCmInchPicker.setOnValueChangedListener(valueChange);

        userHeight = "";
        userHeight = size.getText().toString();

        // For centimetres the number ends one character before the unit, matching the "value,
        // space, unit" text written by setInitialData and the Set handler; 170 followed by a space
        // and the unit gives 170.
        if (userHeight.contains(getString(R.string.PersonalInfo_CentimeterDisplayUnit))) {

            LinearLayout.LayoutParams flagLettersLayoutParams = new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT, 1.5F);
            flagLettersLayoutParams.setMargins(8, 8, 8, 8);
            mCmFeetPicker.setLayoutParams(flagLettersLayoutParams);
            mCmInchPicker.setLayoutParams(flagLettersLayoutParams);
            mCmFeetPicker.setMinValue(START_CM);
            mCmFeetPicker.setMaxValue(END_CM);
            mCmFeetPicker.setWrapSelectorWheel(false);
            mCmFeetPicker.setOnValueChangedListener(valueCMChange);

            String userSize = size.getText().toString();

            String centimeterValue = "";
            int indexOfCentimeter = userSize.indexOf(getString(R.string.PersonalInfo_CentimeterDisplayUnit));
            if (indexOfCentimeter != -1) {
                centimeterValue = userSize.substring(0, indexOfCentimeter - 1);
            }
            calculatedCM = Integer.parseInt(centimeterValue);
            mCmFeetPicker.setValue(Integer.parseInt(centimeterValue));
            mCmInchPicker.setValue(0);
            heightPickerStatus = 1;

        } else if (userHeight.contains(getString(R.string.PersonalInfo_FeetDisplayUnit))) {
            // Feet and inch text has the form feet, feet unit, space, inches, inch unit. The
            // inches are read from two characters after the start of the feet unit, which fits
            // that form when the feet unit is one character long.
            mCmFeetPicker.setMinValue(1);
            mCmFeetPicker.setMaxValue(7);
            mCmFeetPicker.setWrapSelectorWheel(false);
            mCmFeetPicker.setOnValueChangedListener(valueCMChange);

            mInchPicker.setVisibility(View.VISIBLE);
            mInchPicker.setOnValueChangedListener(valueInchChange);

            String userSize = size.getText().toString();
            String footValue = "";
            int indexOfFoot = userSize.indexOf(getString(R.string.PersonalInfo_FeetDisplayUnit));
            int indexOfInch = userSize.indexOf(getString(R.string.PersonalInfo_InchesDisplayUnit));
            if (indexOfFoot != -1) {
                footValue = userSize.substring(0, indexOfFoot);
                calculatedFeet = Integer.parseInt(footValue);
            }
            mCmFeetPicker.setValue(Integer.parseInt(footValue));
            // Without an inch unit in the text, the inch wheel falls back to the feet value.
            String inchValue = footValue;
            if (indexOfInch != -1) {
                inchValue = userSize.substring(indexOfFoot + 2, indexOfInch);
                calculatedInch = Integer.parseInt(inchValue);
            }
            mInchPicker.setValue(Integer.parseInt(inchValue));
            mCmInchPicker.setValue(1);
            heightPickerStatus = 2;
        }

        set.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Set writes the chosen height in both unit systems into Constants and the field,
                // and keeps the chosen text in mCm or in mFeet and mInch for callWebService.
                if (heightPickerStatus == 1) {
                    mCm = String.valueOf(mCmFeetPicker.getValue());
                    size.setText(mCmFeetPicker.getValue() + " " + getString(R.string.PersonalInfo_CentimeterDisplayUnit));
                    Constants.Height = mCmFeetPicker.getValue() + " " + getString(R.string.PersonalInfo_CentimeterDisplayUnit);
                    Constants.HeightCM = mCmFeetPicker.getValue();

                    // Centimetres to feet and inches: 170 cm gives 5 ft (170 / 30.48 = 5.58) and
                    // round(66.93 - 60) = 7 in; a result of 12 inches is carried into the feet.
                    Constants.HeightFeet = (int) (Constants.HeightCM / 30.48);
                    Constants.HeightInch = (int) (Math.round((Constants.HeightCM / 2.54) - (Constants.HeightFeet * 12)));
                    if (Constants.HeightInch == 12) {
                        Constants.HeightFeet++;
                        Constants.HeightInch = 0;
                    }
                } else if (heightPickerStatus == 2) {
                    mFeet = String.valueOf(mCmFeetPicker.getValue());
                    mInch = String.valueOf(mInchPicker.getValue());

                    size.setText(mCmFeetPicker.getValue() + getString(R.string.PersonalInfo_FeetDisplayUnit) + " "
                            + mInchPicker.getValue() + getString(R.string.PersonalInfo_InchesDisplayUnit));

                    Constants.Height = mCmFeetPicker.getValue() + getString(R.string.PersonalInfo_FeetDisplayUnit) + " "
                            + mInchPicker.getValue() + getString(R.string.PersonalInfo_InchesDisplayUnit);

                    Constants.HeightFeet = mCmFeetPicker.getValue();
                    Constants.HeightInch = mInchPicker.getValue();
                    // Feet and inches to centimetres, rounded: 5 ft 7 in gives 67 x 2.54 = 170.18,
                    // stored as 170.
                    Constants.HeightCM = (int) Math.round((12 * Constants.HeightFeet + Constants.HeightInch) * 2.54);
                }
                alertDialog.dismiss();
            }
        });
        // Cancel leaves Constants and the field unchanged, while the calculated* fields keep what
        // the wheels last showed.
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        alertDialog.show();
    }

    /**
     * Opens the dialog to pick, capture or delete the profile picture.
     */
    private void uploadImage() {
        // Any earlier dialog tagged "dialog" is removed in the same transaction, so only one
        // picture dialog exists. The new dialog is kept in the static dialogaddcatagory, through
        // which its own buttons and onActivityResult dismiss it, and this fragment is set as its
        // target with code 1019.
        Constants.IS_NEW_TASK = true;
        Constants.activityContext = getActivity();
        Bundle args = new Bundle();
        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        Fragment prev = getActivity().getSupportFragmentManager().findFragmentByTag("dialog");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);
        dialogaddcatagory = ProfilePictureUpload.newInstance("dialog");
        dialogaddcatagory.setArguments(args);
        dialogaddcatagory.show(ft, "dialog");
        dialogaddcatagory.setTargetFragment(this, 1019);
    }

    /**
     * Applies the locale chosen by getLocaleForDatePicker to the activity before a date picker is
     * built.
     */
    private void changeLocaleDatePicker() {
        com.obbetia.connect.healthmanager.core.util.Utilities.setLocale(getLocaleForDatePicker(), getActivity());
    }

    /**
     * Binds the views of the profile layout and sets up their listeners.
     */
    private void initializeOverviewVariables() {
        ll_profilepic = (LinearLayout) profileFragment.findViewById(R.id.ll_profilepic);
        ll_initials = (LinearLayout) profileFragment.findViewById(R.id.ll_initials);
        ivProfilePic = (ImageView) profileFragment.findViewById(R.id.ivProfilePic);
        tvinitials = (TextView) profileFragment.findViewById(R.id.tvinitials);
        addProfile = (TextView) profileFragment.findViewById(R.id.addProfile);
        change_delete = (TextView) profileFragment.findViewById(R.id.change_delete);
        firstname = (EditText) profileFragment.findViewById(R.id.firstName);
        lastName = (EditText) profileFragment.findViewById(R.id.lastName);
        gender = (EditText) profileFragment.findViewById(R.id.gender);
        birthday = (EditText) profileFragment.findViewById(R.id.birthday);
        size = (EditText) profileFragment.findViewById(R.id.size);
        registration = (TextView) profileFragment.findViewById(R.id.registration);
        logout = (TextView) profileFragment.findViewById(R.id.logout);
        tvMyGoal = (TextView) profileFragment.findViewById(R.id.tvMyGoal);
        tvUnit = (TextView) profileFragment.findViewById(R.id.tvUnit);
        tvnewsletter = (TextView) profileFragment.findViewById(R.id.newsletter);
        linearlayoutNewsletter = (LinearLayout) profileFragment.findViewById(R.id.linearlayoutNewsletter);
        codelock = (TextView) profileFragment.findViewById(R.id.txtItemTextNewWithSwitch);
        codelockswitch = (Switch) profileFragment.findViewById(R.id.switch1);
        initials_profile = (TextView) profileFragment.findViewById(R.id.initials_profile);


        // A guest that already has a final identifier does not see the registration row.
        if (Constants.IS_GUEST) {
            if (!TextUtils.isEmpty(Constants.FINAL_IDENTIFIER)) {
                registration.setVisibility(View.GONE);
            }
        }
        addProfile.setOnClickListener(this);

        gender.setOnClickListener(this);
        change_delete.setOnClickListener(this);
        birthday.setOnClickListener(this);
        size.setOnClickListener(this);
        registration.setOnClickListener(this);
        logout.setOnClickListener(this);
        tvMyGoal.setOnClickListener(this);
        tvnewsletter.setOnClickListener(this);
        tvUnit.setOnClickListener(this);

        // Set from the stored PIN before the listener is attached, so this call does not open the PIN dialog.
        isSafeLoginActivated = !TextUtils.isEmpty(userDataHelper.getCurrentUserDetails(Constants.USER_ID).getSafeLoginPIN());
        codelockswitch.setChecked(isSafeLoginActivated);
        codelockswitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked != isSafeLoginActivated) openCodeLockDialog();
            }
        });

        // TYPE_NULL keeps the soft keyboard away from the picker-backed fields; taps still reach
        // onClick, which opens the pickers.
        birthday.setInputType(InputType.TYPE_NULL);
        size.setInputType(InputType.TYPE_NULL);
        gender.setInputType(InputType.TYPE_NULL);
        birthday.requestFocus();
        if (Constants.IS_GUEST) {
            registration.setText(getResources().getString(R.string.lbl_personal_registration));
            linearlayoutNewsletter.setVisibility(View.GONE);
        } else {
            System.out.println("UInformation" + Constants.EMAIL_ID + "--userid-" + Constants.USER_ID + "--userName-" + Constants.USER_NAME + "--birthDate-" + Constants.DOB);
            registration.setText(Constants.EMAIL_ID);
            linearlayoutNewsletter.setVisibility(View.VISIBLE);
        }
        // The stored picture is a string that StringToBitMap decodes; a non-empty one is shown in
        // the picture view. Otherwise initials from the user record are shown, or "G" when either
        // name is null or empty.
        String finalProfilePic = commonDataHelper.getUserProfilePicbyUserId(Constants.USER_ID);
        imgToolbar = commonDataHelper.getUserProfilePicbyUserId(Constants.USER_ID);
        UserDetails userDetails = userDataHelper.getCurrentUserDetails(Constants.USER_ID);
        if (finalProfilePic != null && !finalProfilePic.equals("")) {
            isProfileTrue = true;
            Bitmap bitmap = com.obbetia.connect.healthmanager.core.util.Utilities.StringToBitMap(finalProfilePic);
            if (bitmap != null)
                ivProfilePic.setImageBitmap(bitmap);

        } else {
            isProfileTrue = false;
            ivProfilePic.setVisibility(View.GONE);
            ll_initials.setVisibility(View.VISIBLE);
            if (userDetails.getFirstName() != null && userDetails.getLastName() != null && !userDetails.getLastName().equals("") && !userDetails.getFirstName().equals("")) {
                ll_initials.setVisibility(View.VISIBLE);
                tvinitials.setText(userDetails.getFirstName().substring(0, 1).toUpperCase() + userDetails.getLastName().substring(0, 1).toUpperCase());
            } else {
                ll_initials.setVisibility(View.VISIBLE);
                tvinitials.setText("G");
            }
        }
        checkuserProfileUploadornot();

    }

    /**
     * Initials are the uppercased first letters of the first and last name in Constants, so names
     * starting with a and b give AB; if either name is null or empty, "G" is shown.
     */
    private static void uploadInitials() {
        if (Constants.FIRST_NAME != null && Constants.LAST_NAME != null && !Constants.LAST_NAME.equals("") && !Constants.FIRST_NAME.equals("")) {
            tvinitials.setText(Constants.FIRST_NAME.substring(0, 1).toUpperCase() + Constants.LAST_NAME.substring(0, 1).toUpperCase());
        } else {
            tvinitials.setText("G");
        }
    }

    /**
     * Builds a User row from the update-registration response. DOB is parsed with the server
     * pattern without milliseconds and falls back to the birthday field; CreatedDate comes from
     * GlobalTime; both are stored as epoch milliseconds. The encrypted password is copied into
     * Constants first. Calls inside UpdateSiteUserRegistrationTask reach the task's own method of
     * the same name instead.
     */
    private ContentValues getUpdateSiteUserContentValues() throws ParseException {
        Constants.encryptedPassword = updateDetails.getEncryptedPassword();
        ContentValues values = new ContentValues();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
        java.util.Date dob, createdDate;
        try {
            dob = simpleDateFormat.parse(updateDetails.getDOB());
        } catch (Exception ex) {
            dob = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault()).parse(birthday.getText().toString());
        }
        createdDate = simpleDateFormat.parse(updateDetails.getGlobalTime());
        values.put("FirstName", updateDetails.getFirstName());
        values.put("LastName", updateDetails.getLastName());
        values.put("Gender", updateDetails.getGender());
        values.put("DOB", Double.parseDouble(String.valueOf(dob.getTime())));
        values.put("HeightCM", updateDetails.getHeightCm());
        values.put("HeightFeet", updateDetails.getHeightFeet());
        values.put("HeightInch", updateDetails.getHeightInch());
        values.put("Male", updateDetails.getmale());
        values.put("Female", updateDetails.getfemale());
        values.put("EMailId", updateDetails.getEmail());
        values.put("Password", updateDetails.getEncryptedPassword());
        values.put("IsGuestUser", Constants.IS_GUEST);
        values.put("CreatedDate", Double.parseDouble(String.valueOf(createdDate.getTime())));
        values.put("SafeLogin", true);
        values.put("ShowTutorial", true);
        values.put("GlobalTime", updateDetails.getGlobalTime());
        values.put("FinalIdentifier", updateDetails.getFinalIdentifier());
        values.put("IsNewRecord", true);
        values.put("Source", updateDetails.getSource());
        values.put("DeviceId", updateDetails.getSourceDeviceID());
        return values;
    }

    /**
     * Fetching and setting the language specific local for date picker.
     *
     * @return currentLocale for Spinners
     */
    public Locale getLocaleForDatePicker() {
        Locale currentLocale = null;
        String deviceLocale = Constants.LANGUAGE;
        String currentDeviceLocale = deviceLocale.replace("-", "_");
        String currentLanguage = null;

        Log.d(TAG, "currentDeviceLocale : " + currentDeviceLocale);
        // A supported locale string is used whole, with hyphens turned into underscores. Otherwise
        // only the language part counts and maps to a fixed country, so an unsupported "pt-BR"
        // becomes pt_PT, and any language not listed falls back to en_GB.
        if (commonDataHelper.checkDeviceLocaleSupported(deviceLocale)) {
            currentLocale = com.obbetia.connect.healthmanager.core.util.Utilities.getLocale(currentDeviceLocale);
        } else {
            String array[] = deviceLocale.replace("-", "_").split("_");
            if (array[0].equals("en"))
                currentLanguage = "en_GB";
            else if (array[0].equals("de"))
                currentLanguage = "de_DE";
            else if (array[0].equals("es"))
                currentLanguage = "es_ES";
            else if (array[0].equals("fr"))
                currentLanguage = "fr_FR";
            else if (array[0].equals("it"))
                currentLanguage = "it_IT";
            else if (array[0].equals("nl"))
                currentLanguage = "nl_NL";
            else if (array[0].equals("sv"))
                currentLanguage = "sv_SE";
            else if (array[0].equals("bg"))
                currentLanguage = "bg_BG";
            else if (array[0].equals("cs"))
                currentLanguage = "cs_CZ";
            else if (array[0].equals("da"))
                currentLanguage = "da_DK";
            else if (array[0].equals("el"))
                currentLanguage = "el_GR";
            else if (array[0].equals("fi"))
                currentLanguage = "fi_FI";
            else if (array[0].equals("hu"))
                currentLanguage = "hu_HU";
            else if (array[0].equals("pl"))
                currentLanguage = "pl_PL";
            else if (array[0].equals("pt"))
                currentLanguage = "pt_PT";
            else if (array[0].equals("ro"))
                currentLanguage = "ro_RO";
            else if (array[0].equals("sk"))
                currentLanguage = "sk_SK";
            else if (array[0].equals("sl"))
                currentLanguage = "sl_SI";
            else if (array[0].equals("lt"))
                currentLanguage = "lt_LT";
            else
                currentLanguage = "en_GB";

            currentLocale = com.obbetia.connect.healthmanager.core.util.Utilities.getLocale(currentLanguage);

            Log.d(TAG, "currentLanguage : " + currentLanguage);
        }
        return currentLocale;
    }

    /**
     * Copies the registration response of a new user into Constants.
     */
    private void setDetails() throws ParseException {
        Constants.FIRST_NAME = newUserDetails.getFirstName();
        Constants.LAST_NAME = newUserDetails.getLastName();
        // The server DOB is parsed without milliseconds, with the birthday field as fallback, then
        // moved to local midnight and stored in Constants.DOB in the millisecond pattern that
        // setInitialData parses.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
        java.util.Date dob;
        try {
            dob = simpleDateFormat.parse(newUserDetails.getDOB());
        } catch (Exception ex) {
            dob = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault()).parse(birthday.getText().toString());
        }
        Calendar utcCal = Calendar.getInstance();
        utcCal.setTime(dob);
        utcCal.set(Calendar.HOUR_OF_DAY, 0);
        utcCal.set(Calendar.MINUTE, 0);
        utcCal.set(Calendar.SECOND, 0);
        utcCal.set(Calendar.MILLISECOND, 0);
        Date d = new Date(utcCal.getTimeInMillis());
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.getDefault());

        Constants.DOB = dateFormat.format(d);

        Constants.Gender = newUserDetails.getGender();
        Constants.EMAIL_ID = newUserDetails.getEmail();
        Constants.PASSWORD = newUserDetails.getPassword();
        Constants.FINAL_IDENTIFIER = newUserDetails.getFinalIdentifier();
        Constants.HeightCM = newUserDetails.getHeightCm();
        Constants.isInformationNewsLetter = newUserDetails.getInformationNewsLetter();
        Constants.isPersonalisedNewsletter = newUserDetails.getPersonalisedNewsletter();
        Constants.HeightFeet = newUserDetails.getHeightFeet();
        Constants.HeightInch = newUserDetails.getHeightInch();
        Constants.Male = newUserDetails.getMale();
        Constants.Female = newUserDetails.getFemale();
        Constants.TargetStartValue_mgdl = newUserDetails.getGlucoseSettings().getTargetStartValue_mgdl();
        Constants.TargetEndValue_mgdl = newUserDetails.getGlucoseSettings().getTargetEndValue_mgdl();
        Constants.TargetStartValue_mmol = newUserDetails.getGlucoseSettings().getTargetStartValue_mmol();
        Constants.TargetEndValue_mmol = newUserDetails.getGlucoseSettings().getTargetEndValue_mmol();
        Constants.APP_DEVICE_ID = newUserDetails.getDeviceId();

        // Weight, water and picture values are copied only when the response contains them.
        if (newUserDetails.getWeightSettings() != null) {
            Constants.TargetWeightKG = newUserDetails.getWeightSettings().getTargetWeightKG();
            Constants.currentUserWeightSettings.setTargetWeightKG(newUserDetails.getWeightSettings().getTargetWeightKG());
            Constants.TargetWeightLB = newUserDetails.getWeightSettings().getTargetWeightLB();
            Constants.currentUserWeightSettings.setTargetWeightLB(newUserDetails.getWeightSettings().getTargetWeightLB());
        }

        if (newUserDetails.getWaterSettings() != null) {
            Constants.TargetWater = (float) newUserDetails.getWaterSettings().getTargetWater();
            Constants.currentUserWaterSettings.setTargetWater(newUserDetails.getWaterSettings().getTargetWater());
        }

        if (newUserDetails.getUserProfilePicture() != null) {
            Constants.ImageBlob = newUserDetails.getUserProfilePicture().getImageBlob();
            Constants.ImageData = newUserDetails.getUserProfilePicture().getImageData();
        }


        // The e-mail and salt from the response are written to the "LogInUserDetails" secure
        // preferences.
        String spTuneUpPreferenceKey = "LogInUserDetails";
        HFYSecurePreferences mSecurePreferences = new HFYSecurePreferences(getActivity(), spTuneUpPreferenceKey, "SECURE_PREFERENCES_PASSWORD", true);

        mSecurePreferences.putString("E-Mail", newUserDetails.getEmail());
        mSecurePreferences.putString("Salt", newUserDetails.getSalt());
    }

    /**
     * Builds the Settings row from the update-registration response and, as a side effect,
     * switches Constants.METRIC_FORMAT to the returned format. Version is "Version " plus the
     * installed version name, or empty when the package cannot be found.
     */
    private ContentValues getUpdateSiteUserSystemSettingsContentValues() {
        ContentValues values = new ContentValues();
        values.put("UserId", Constants.USER_ID);
        values.put("DateFormat", updateDetails.getSettings().getDateFormat());
        values.put("TimeFormat", updateDetails.getSettings().getTimeFormat());
        values.put("MetricFormat", updateDetails.getSettings().getMetricFormat());
        Constants.METRIC_FORMAT = updateDetails.getSettings().getMetricFormat();
        values.put("Language", updateDetails.getSettings().getLanguage());
        PackageManager packageManager = getActivity().getPackageManager();

        String version = "";
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(getActivity().getPackageName(), 0);
            version = "Version " + packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            version = "";
        }
        values.put("Version", version);
        values.put("FirstDayOfWeek", Constants.FIRST_DAY_OF_WEEK);
        values.put("GlobalTime", updateDetails.getSettings().getGlobalTime());
        values.put("CreatedDate", updateDetails.getSettings().getCreatedDate());
        values.put("UpdatedDate", updateDetails.getSettings().getUpdatedDate());
        values.put("Revision", updateDetails.getSettings().getRevision());
        values.put("DeletedDate", updateDetails.getSettings().getDeletedDate());
        values.put("IsDeleted", updateDetails.getSettings().getIsDeleted());
        values.put("IsNewRecord", updateDetails.getSettings().getIsNewRecord());
        values.put("Source", updateDetails.getSettings().getSource());
        return values;
    }

    /**
     * Calls the PostCreateNewUser web service with the new user's details.
     *
     * @return WebResponse from the PostCreateNewUserService
     */
    private String callWebService() throws IOException {
        // The height is first derived in both systems from the text of the last Set: in feet mode
        // centimetres are rounded from total inches (5 ft 7 in gives 170); in centimetre mode feet
        // are truncated and inches rounded with a carry at 12 (182 cm gives 6 ft 0 in). Any other
        // mode value falls back to mCm. The result goes into Constants and into the selected*
        // fields that getNewUserInfoMap sends.
        if (heightPickerStatus == 2) {
            selectedFeet = Integer.parseInt(mFeet);
            selectedInch = Integer.parseInt(mInch);
            selectedCM = (int) (Math.round((12 * selectedFeet + selectedInch) * 2.54));
            Constants.HeightCM = selectedCM;
            Constants.HeightFeet = selectedFeet;
            Constants.HeightInch = selectedInch;

        } else if (heightPickerStatus == 1) {
            selectedCM = Integer.parseInt(mCm);
            selectedFeet = (int) (selectedCM / 30.48);
            selectedInch = (int) (Math.round((selectedCM / 2.54) - (selectedFeet * 12)));
            if (selectedInch == 12) {
                selectedFeet++;
                selectedInch = 0;
            }
            Constants.HeightCM = selectedCM;
            Constants.HeightFeet = selectedFeet;
            Constants.HeightInch = selectedInch;
        } else {
            Constants.HeightCM = Integer.parseInt(mCm);
            Constants.HeightFeet = (int) (Constants.HeightCM / 30.48);
            Constants.HeightInch = (int) (Math.round((Constants.HeightCM / 2.54) - (Constants.HeightFeet * 12)));
            selectedCM = Constants.HeightCM;
            selectedFeet = Constants.HeightFeet;
            selectedInch = Constants.HeightInch;
        }

        PostCreateNewUserService postCreateNewUserService = new PostCreateNewUserService();

        try {
            log.error("Call Webservice PostCreateNewUser");
            // A failed call is only printed, so webResponse keeps its earlier value, null if none,
            // and the caller's JSON parse decides the outcome.
            webResponse = postCreateNewUserService.callWebErvice("https://sync.example/BHMCWebAPI/User/PostCreateNewUser/", getNewUserInfoMap());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return webResponse;
    }

    /**
     * Builds the request parameters for the new user registration.
     *
     * @return request parameters
     */
    private Map<Object, Object> getNewUserInfoMap() {
        Map<Object, Object> eMap = new HashMap<Object, Object>();

        // userBirthDate must hold a date in Constants.DATE_FORMAT; it is resent as yyyy-MM-dd.
        // Account fields come from the allInfo intent extras, the profile values from Constants
        // and the selected* heights.
        SimpleDateFormat sdf = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault());
        java.util.Date dateObj = null;
        try {
            dateObj = sdf.parse(userBirthDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        String DOB = sdf1.format(dateObj);

        eMap.put("Email", allInfo.getStringExtra("EmailID"));
        eMap.put("PersonalisedNewsletter", Constants.isPersonalisedNewsletter);
        eMap.put("InformationNewsLetter", Constants.isInformationNewsLetter);
        eMap.put("Password", allInfo.getStringExtra("Password"));
        eMap.put("FirstName", allInfo.getStringExtra("FirstName"));
        eMap.put("LastName", allInfo.getStringExtra("LastName"));
        eMap.put("IsReceiveNewsLetters", allInfo.getBooleanExtra("isSubscribedForNewsLetters", false));
        eMap.put("Gender", Constants.Gender);
        eMap.put("DOB", DOB);
        eMap.put("HeightCm", selectedCM);
        eMap.put("HeightFeet", selectedFeet);
        eMap.put("HeightInch", selectedInch);
        eMap.put("UserLevel", "Advanced");
        eMap.put("Source", Constants.APP_TYPE_AND_VERSION);
        eMap.put("KeyIdentifier", null);
        // Settings is sent as a nested map of the format and language values from
        // getSystemSettingsMap.
        eMap.put("Settings", getSystemSettingsMap());
        eMap.put("IsCreateFromIPhone", true);
        eMap.put("culture", Constants.LANGUAGE);
        eMap.put("VersionNumber", Constants.APP_VERSION_Nr);
        eMap.put("SourcePlatform", "Android");
        return eMap;
    }

    /**
     * Builds the system settings part of the registration request.
     *
     * @return system settings parameters
     */
    private Map<String, String> getSystemSettingsMap() {
        Map<String, String> sMap = new HashMap<String, String>();
        sMap.put("TimeFormat", Constants.TIME_FORMAT);
        sMap.put("DateFormat", Constants.DATE_FORMAT);
        sMap.put("MetricFormat", Constants.METRIC_FORMAT);
        sMap.put("Language", Constants.LANGUAGE);
        return sMap;
    }

    /**
     * Builds the GlucoseSettings row from the new-user response; CreatedDate is the user's
     * GlobalTime and IsNewRecord is set.
     */
    private ContentValues getGlucoseSettingsContentValues() {
        ContentValues values = new ContentValues();
        values.put("UserId", Constants.USER_ID);
        values.put("DisplayUnit", newUserDetails.getGlucoseSettings().getDisplayUnit());
        values.put("TargetStartValue_mmol", newUserDetails.getGlucoseSettings().getTargetStartValue_mmol());
        values.put("TargetEndValue_mmol", newUserDetails.getGlucoseSettings().getTargetEndValue_mmol());
        values.put("TargetStartValue_mgdl", newUserDetails.getGlucoseSettings().getTargetStartValue_mgdl());
        values.put("TargetEndValue_mgdl", newUserDetails.getGlucoseSettings().getTargetEndValue_mgdl());
        values.put("CreatedDate", newUserDetails.getGlobalTime());
        values.put("Revision", newUserDetails.getGlucoseSettings().getRevision());
        values.put("IsDeleted", newUserDetails.getGlucoseSettings().getIsDeleted());
        values.put("IsNewRecord", true);
        values.put("GlobalTime", newUserDetails.getGlucoseSettings().getGlobalTime());
        values.put("Source", newUserDetails.getGlucoseSettings().getSource());
        return values;
    }

    /**
     * Builds one DeviceClassDurationSettings row from entry i of the response list; Revision comes
     * from the user-level response, not from the entry.
     */
    private ContentValues getDeviceClassSettingsContentValues(int i) {
        ContentValues values = new ContentValues();
        values.put("UserId", Constants.USER_ID);
        values.put("DeviceClassId", newUserDetails.getDeviceClassDurationSetting().get(i).getDeviceClassId());
        values.put("Duration", newUserDetails.getDeviceClassDurationSetting().get(i).getDuration());
        values.put("StartTime", newUserDetails.getDeviceClassDurationSetting().get(i).getStartTime());
        values.put("EndTime", newUserDetails.getDeviceClassDurationSetting().get(i).getEndTime());
        values.put("CreatedDate", newUserDetails.getGlobalTime());
        values.put("UpdatedDate", newUserDetails.getDeviceClassDurationSetting().get(i).getUpdatedDate());
        values.put("Revision", newUserDetails.getRevision());
        values.put("DeletedDate", newUserDetails.getDeviceClassDurationSetting().get(i).getDeletedDate());
        values.put("GlobalTime", newUserDetails.getDeviceClassDurationSetting().get(i).getGlobalTime());
        values.put("Source", newUserDetails.getDeviceClassDurationSetting().get(i).getSource());
        return values;
    }

    /**
     * Sets Constants.DOB from the registration response or the birthday field.
     *
     * @throws ParseException
     */
    private void setDOB() throws ParseException {
        // Unlike setDetails, a birthday that cannot be parsed either way returns quietly and
        // leaves Constants.DOB unchanged.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
        java.util.Date dob = null;
        try {
            dob = simpleDateFormat.parse(newUserDetails.getDOB());
        } catch (Exception ex) {
            try {
                dob = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault()).parse(birthday.getText().toString());
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
        }
        try {
            Calendar utcCal = Calendar.getInstance();
            utcCal.setTime(dob);
            utcCal.set(Calendar.HOUR_OF_DAY, 0);
            utcCal.set(Calendar.MINUTE, 0);
            utcCal.set(Calendar.SECOND, 0);
            utcCal.set(Calendar.MILLISECOND, 0);
            Date d = new Date(utcCal.getTimeInMillis());
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.getDefault());
            Constants.DOB = dateFormat.format(d);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Content values for the Settings table of a new user.
     *
     * @return settings row
     */
    private ContentValues getSystemSettingsContentValues() {
        ContentValues values = new ContentValues();
        values.put("UserId", Constants.USER_ID);
        values.put("DateFormat", newUserDetails.getSettings().getDateFormat());
        values.put("TimeFormat", newUserDetails.getSettings().getTimeFormat());
        values.put("MetricFormat", newUserDetails.getSettings().getMetricFormat());
        // Building the row also switches Constants.METRIC_FORMAT to the server's value, which
        // insertWeightSettings reads later in the registration task.
        Constants.METRIC_FORMAT = newUserDetails.getSettings().getMetricFormat();
        values.put("Language", newUserDetails.getSettings().getLanguage());
        PackageManager packageManager = getActivity().getPackageManager();

        String version = "";
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(getActivity().getPackageName(), 0);
            version = "Version " + packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            version = "";
        }

        values.put("Version", version);
        values.put("FirstDayOfWeek", Constants.FIRST_DAY_OF_WEEK);
        values.put("GlobalTime", newUserDetails.getSettings().getGlobalTime());
        values.put("CreatedDate", newUserDetails.getSettings().getCreatedDate());
        values.put("UpdatedDate", newUserDetails.getSettings().getUpdatedDate());
        values.put("Revision", newUserDetails.getSettings().getRevision());
        values.put("DeletedDate", newUserDetails.getSettings().getDeletedDate());
        values.put("IsDeleted", newUserDetails.getSettings().getIsDeleted());
        values.put("IsNewRecord", newUserDetails.getSettings().getIsNewRecord());
        values.put("Source", newUserDetails.getSettings().getSource());
        return values;
    }

    /**
     * Content values for the User table of a new user.
     *
     * @return user row
     * @throws ParseException
     */
    private ContentValues getUserContentValues() throws ParseException {
        // The encrypted password is copied to Constants before the row is built. Dates are parsed
        // with the server pattern without milliseconds; DOB falls back to the birthday field and
        // CreatedDate comes from GlobalTime, both stored as epoch milliseconds. SafeLogin,
        // ShowTutorial and IsNewRecord are set on every new row.
        Constants.encryptedPassword = newUserDetails.getEncryptedPassword();
        ContentValues values = new ContentValues();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
        java.util.Date dob, createdDate;
        try {
            dob = simpleDateFormat.parse(newUserDetails.getDOB());
        } catch (Exception ex) {
            dob = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault()).parse(birthday.getText().toString());
        }
        createdDate = simpleDateFormat.parse(newUserDetails.getGlobalTime());
        values.put("FirstName", newUserDetails.getFirstName());
        values.put("LastName", newUserDetails.getLastName());
        values.put("Gender", newUserDetails.getGender());
        values.put("DOB", Double.parseDouble(String.valueOf(dob.getTime())));
        values.put("HeightCM", newUserDetails.getHeightCm());
        values.put("PersonalisedNewsletter", newUserDetails.getPersonalisedNewsletter());
        values.put("InformationNewsLetter", newUserDetails.getInformationNewsLetter());
        values.put("HeightFeet", newUserDetails.getHeightFeet());
        values.put("HeightInch", newUserDetails.getHeightInch());
        values.put("EMailId", newUserDetails.getEmail());
        values.put("Password", newUserDetails.getEncryptedPassword());
        values.put("IsGuestUser", Constants.IS_GUEST);
        values.put("CreatedDate", Double.parseDouble(String.valueOf(createdDate.getTime())));
        values.put("SafeLogin", true);
        values.put("ShowTutorial", true);
        values.put("GlobalTime", newUserDetails.getGlobalTime());
        values.put("FinalIdentifier", newUserDetails.getFinalIdentifier());
        values.put("IsNewRecord", true);
        values.put("Source", newUserDetails.getSource());
        values.put("DeviceId", newUserDetails.getDeviceId());
        return values;
    }

    /**
     * Shows an error dialog.
     */
    private void showError(String error) {
        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
        alert.setTitle(getResources().getString(R.string.Alert_Header));
        alert.setMessage(error);
        alert.setNeutralButton(getResources().getString(R.string.Btn_Ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        AlertDialog alertDialog = alert.create();
        alertDialog.show();
    }

    /**
     * Copies the update-registration response into Constants the way setDetails does for a new
     * user, and also fills the shared current picture object. DOB is moved to local midnight in
     * the millisecond pattern, and e-mail and salt go to the "LogInUserDetails" secure
     * preferences.
     */
    private void setDetailsForUpdateSiteUser() throws ParseException {
        Constants.FIRST_NAME = updateDetails.getFirstName();
        Constants.LAST_NAME = updateDetails.getLastName();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
        java.util.Date dob;
        try {
            dob = simpleDateFormat.parse(updateDetails.getDOB());
        } catch (Exception ex) {
            dob = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault()).parse(birthday.getText().toString());
        }
        Calendar utcCal = Calendar.getInstance();
        utcCal.setTime(dob);
        utcCal.set(Calendar.HOUR_OF_DAY, 0);
        utcCal.set(Calendar.MINUTE, 0);
        utcCal.set(Calendar.SECOND, 0);
        utcCal.set(Calendar.MILLISECOND, 0);
        Date d = new Date(utcCal.getTimeInMillis());
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.getDefault());

        Constants.DOB = dateFormat.format(d);

        Constants.Gender = updateDetails.getGender();
        Constants.EMAIL_ID = updateDetails.getEmail();
        Constants.PASSWORD = updateDetails.getPassword();
        Constants.FINAL_IDENTIFIER = updateDetails.getFinalIdentifier();
        Constants.HeightCM = updateDetails.getHeightCm();
        Constants.HeightFeet = updateDetails.getHeightFeet();
        Constants.HeightInch = updateDetails.getHeightInch();
        Constants.Male = updateDetails.getmale();
        Constants.Female = updateDetails.getfemale();
        Constants.TargetStartValue_mgdl = updateDetails.getGlucoseSettings().getTargetStartValue_mgdl();
        Constants.TargetEndValue_mgdl = updateDetails.getGlucoseSettings().getTargetEndValue_mgdl();
        Constants.TargetStartValue_mmol = updateDetails.getGlucoseSettings().getTargetStartValue_mmol();
        Constants.TargetEndValue_mmol = updateDetails.getGlucoseSettings().getTargetEndValue_mmol();
        Constants.APP_DEVICE_ID = updateDetails.getSourceDeviceID();
        if (updateDetails.getWeightSettings() != null) {
            Constants.TargetWeightKG = updateDetails.getWeightSettings().getTargetWeightKG();
            Constants.currentUserWeightSettings.setTargetWeightKG(updateDetails.getWeightSettings().getTargetWeightKG());
            Constants.TargetWeightLB = updateDetails.getWeightSettings().getTargetWeightLB();
            Constants.currentUserWeightSettings.setTargetWeightLB(updateDetails.getWeightSettings().getTargetWeightLB());
        }
        if (updateDetails.getWaterSettings() != null) {
            Constants.TargetWater = (float) updateDetails.getWaterSettings().getTargetWater();
            Constants.currentUserWaterSettings.setTargetWater(updateDetails.getWaterSettings().getTargetWater());
        }

        if (updateDetails.getUserProfilePicture() != null) {
            Constants.ImageBlob = updateDetails.getUserProfilePicture().getImageBlob();
            Constants.ImageData = updateDetails.getUserProfilePicture().getImageData();

            Constants.currentUserProfilePicture.setImageBlob(updateDetails.getUserProfilePicture().getImageBlob());
            Constants.currentUserProfilePicture.setImageData(updateDetails.getUserProfilePicture().getImageData());

        }

        String spTuneUpPreferenceKey = "LogInUserDetails";
        HFYSecurePreferences mSecurePreferences = new HFYSecurePreferences(getActivity(), spTuneUpPreferenceKey, "SECURE_PREFERENCES_PASSWORD", true);

        mSecurePreferences.putString("E-Mail", updateDetails.getEmail());
        mSecurePreferences.putString("Salt", updateDetails.getSalt());
    }

    /**
     * Registers an update-site user, stores the server response and synchronizes.
     */
    private class UpdateSiteUserRegistrationTask extends AsyncTask<Void, String, Integer> {

        /**
         * Result codes passed from doInBackground to onPostExecute.
         */
        private static final int START_DEVICE_INFO_SCREEN = 1;
        private static final int ACCOUNT_BLOCKED = 2;
        private static final int ERROR = 3;

        @Override
        protected void onPreExecute() {

            // The progress dialog instance is shared by every task of this fragment; it is shown
            // only when it is neither visible nor showing, so tasks started one after another do
            // not open it twice.
            if (progressDialog == null)
                progressDialog = GIFHorizontalProgressDialog.getInstance();
            if (!progressDialog.isVisible()) {
                if (!progressDialog.isShowing) {
                    progressDialog.setMessage(
                            getResources().getString(R.string.login_dialog_desc));
                    progressDialog.setCancelable(false);
                    progressDialog.show(getActivity().getFragmentManager(), TAG);
                }
            }
        }

        /**
         * Same row as the outer getUpdateSiteUserContentValues, plus both newsletter columns;
         * calls inside this task use this version.
         */
        private ContentValues getUpdateSiteUserContentValues() throws ParseException {
            Constants.encryptedPassword = updateDetails.getEncryptedPassword();
            ContentValues values = new ContentValues();
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
            java.util.Date dob, createdDate;
            try {
                dob = simpleDateFormat.parse(updateDetails.getDOB());
            } catch (Exception ex) {
                dob = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault()).parse(birthday.getText().toString());
            }
            createdDate = simpleDateFormat.parse(updateDetails.getGlobalTime());
            values.put("FirstName", updateDetails.getFirstName());
            values.put("LastName", updateDetails.getLastName());
            values.put("Gender", updateDetails.getGender());
            values.put("DOB", Double.parseDouble(String.valueOf(dob.getTime())));
            values.put("HeightCM", updateDetails.getHeightCm());
            values.put("HeightFeet", updateDetails.getHeightFeet());
            values.put("HeightInch", updateDetails.getHeightInch());
            values.put("Male", updateDetails.getmale());
            values.put("Female", updateDetails.getfemale());
            values.put("EMailId", updateDetails.getEmail());
            values.put("InformationNewsLetter", updateDetails.getInformationNewsLetter());
            values.put("PersonalisedNewsletter", updateDetails.getPersonalisedNewsletter());
            values.put("Password", updateDetails.getEncryptedPassword());
            values.put("IsGuestUser", Constants.IS_GUEST);
            values.put("CreatedDate", Double.parseDouble(String.valueOf(createdDate.getTime())));
            values.put("SafeLogin", true);
            values.put("ShowTutorial", true);
            values.put("GlobalTime", updateDetails.getGlobalTime());
            values.put("FinalIdentifier", updateDetails.getFinalIdentifier());
            values.put("IsNewRecord", true);
            values.put("Source", updateDetails.getSource());
            values.put("DeviceId", updateDetails.getSourceDeviceID());
            return values;
        }

        /**
         * Runs off the UI thread. For a response with a final identifier, the User row is inserted
         * and read back by FinalIdentifier to learn its local UserId, which every later insert
         * uses. Then settings, device class durations, glucose settings, sync history and sync
         * settings are inserted, Constants are updated and synchronization runs. Only a sync
         * result of 0 counts as success; any other result or exception gives ERROR.
         */
        @Override
        protected Integer doInBackground(Void... params) {
            try {

                String webResponse = callUpdateSiteWebService();

                Gson gson = new Gson();
                updateDetails = gson.fromJson(webResponse, PostUpdateRegistrationDetails.class);

                if (updateDetails != null && updateDetails.getFinalIdentifier() != null) {

                    int idTemp = 0;

                    SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
                    try {
                        db.insert("User", null, getUpdateSiteUserContentValues());
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    // The final identifier is passed as a bound argument; the new UserId must be
                    // read before the Settings insert, which takes Constants.USER_ID.
                    Cursor cursor = db.rawQuery("Select * from User Where FinalIdentifier=?", new String[]{updateDetails.getFinalIdentifier()});
                    cursor.moveToFirst();
                    Constants.USER_ID = cursor.getInt(cursor.getColumnIndex("UserId"));
                    cursor.close();
                    db.insert("Settings", null, getUpdateSiteUserSystemSettingsContentValues());

                    setDOBForUpdateSiteUser();
                    insertActivitySensorSettings(updateDetails.getActivitySensorSettings());
                    insertWeightSettings(updateDetails.getWeightSettings());
                    insertWaterSettings(updateDetails.getWaterSettings());
                    insertUserProfilePictures(updateDetails.getUserProfilePicture());
                    for (int i = 0; i < updateDetails.getDeviceClassDurationSetting().size(); i++) {
                        db.insert("DeviceClassDurationSettings", null, getUpdateSiteUserDeviceClassSettingsContentValues(i));
                    }
                    db.insert("GlucoseSettings", null, getUpdateSiteUserGlucoseSettingsContentValues());
                    insertSyncRecordHistory();
                    insertUserSyncSettings();
                    DatabaseManager.getInstance().closeDatabase();
                    Constants.IS_CLOUD = false;
                    Constants.IS_GUEST = false;
                    setDetails();
                    try {
                        setDetailsForUpdateSiteUser();
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    publishProgress(getString(R.string.Progress_Synchronization));
                    Synchronization syncRequest = new Synchronization(getActivity());

                    idTemp = syncRequest.startSynchronization();
                    // 0: synchronization successful
                    if (idTemp == 0) {
                        publishProgress(getString(R.string.Progress_Synchronization_Completed));
                        return START_DEVICE_INFO_SCREEN;
                    }
                } else {
                    return ERROR;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                log.error("Error while perform UpdateSiteUserRegistrationTask : " + ex.getMessage());
                return ERROR;
            }
            return ERROR;
        }

        /**
         * Shows the published step text in the progress dialog on the UI thread.
         */
        @Override
        protected void onProgressUpdate(String... progress) {
            progressDialog.setMessage(progress[0]);
        }

        /**
         * Dismisses the progress dialog and shows an error dialog for ACCOUNT_BLOCKED or ERROR;
         * success opens nothing further here.
         */
        @Override
        protected void onPostExecute(Integer result) {
            if (progressDialog.isVisible())
                progressDialog.dismiss();

            if (result == START_DEVICE_INFO_SCREEN) {
                SharedPreferences preferences = getActivity().getSharedPreferences("pref", Context.MODE_PRIVATE);
                boolean isTutorialShown = preferences.getBoolean("IS_APP_TOUR_SHOWN", false);
            } else if (result == ACCOUNT_BLOCKED) {
                showError(getResources().getString(R.string.Account_Blocked));
            } else if (result == ERROR) {
                showError(getResources().getString(R.string.ServerRequest_Msg_Failed));
            }
        }

    }

    /**
     * Inserts default sync settings for the current user: auto sync on with interval 30, Wi-Fi and
     * mobile data allowed, roaming off.
     */
    private void insertUserSyncSettings() {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        ContentValues values = new ContentValues();
        values.put("UserId", Constants.USER_ID);
        values.put("IsAutoSync", true);
        values.put("SyncTimeInterval", 30);
        values.put("IsDeleted", 0);
        values.put("Wireless", true);
        values.put("MobileDataConnection", true);
        values.put("Roaming", false);
        db.insert("UserSyncSettings", null, values);
        DatabaseManager.getInstance().closeDatabase();
    }


    /**
     * Starts the matching registration task.
     */
    private class UserOperationTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {

            if (progressDialog == null)
                progressDialog = GIFHorizontalProgressDialog.getInstance();
            if (!progressDialog.isVisible()) {
                if (!progressDialog.isShowing) {
                    progressDialog.setMessage(
                            getResources().getString(R.string.login_dialog_desc));
                    progressDialog.setCancelable(false);
                    progressDialog.show(getActivity().getFragmentManager(), TAG);
                }
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Constants.IS_UPDATE_SITE_USER selects the update-registration task, otherwise the
            // new-user task; either is started on the thread pool executor, so it runs alongside
            // this task.
            if (Constants.IS_UPDATE_SITE_USER) {
                try {
                    new UpdateSiteUserRegistrationTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } catch (Exception ex) {
                    Log.e(TAG, "UserOperationTask()", ex);
                    log.error("UserOperationTask() - ", ex);
                }
            } else {
                try {
                    new NewUserRegistrationTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } catch (Exception ex) {
                    Log.e(TAG, "UserOperationTask()", ex);
                    log.error("UserOperationTask() - ", ex);
                }
            }
            return null;
        }

    }

    /**
     * Registers a new user, stores the server response and synchronizes.
     */
    private class NewUserRegistrationTask extends AsyncTask<Void, String, Integer> {

        private static final int START_DEVICE_INFO_SCREEN = 1;
        private static final int ACCOUNT_BLOCKED = 2;
        private static final int ERROR = 3;

        @Override
        protected void onPreExecute() {

            if (progressDialog == null)
                progressDialog = GIFHorizontalProgressDialog.getInstance();
            log.error("Start New User Registration");
            if (!progressDialog.isVisible()) {
                if (!progressDialog.isShowing) {
                    progressDialog.setMessage(
                            getResources().getString(R.string.login_dialog_desc));
                    progressDialog.setCancelable(false);
                    progressDialog.show(getActivity().getFragmentManager(), TAG);
                }
            }
        }

        /**
         * Same storage sequence as the update task, for PostCreateNewUserDetails. Synchronization
         * results 3, 4 and 5 are only logged and end as ERROR; 0 counts as success.
         */
        @Override
        protected Integer doInBackground(Void... params) {
            try {

                String webResponse = callWebService();
                Gson gson = new Gson();

                newUserDetails = gson.fromJson(webResponse, PostCreateNewUserDetails.class);

                if (newUserDetails != null && newUserDetails.getFinalIdentifier() != null) {
                    int idTemp = 0;
                    log.error("Start Storing Values in Database");
                    SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
                    db.insert("User", null, getUserContentValues());
                    Cursor cursor = db.rawQuery("Select * from User Where FinalIdentifier=?", new String[]{newUserDetails.getFinalIdentifier()});
                    cursor.moveToFirst();
                    Constants.USER_ID = cursor.getInt(cursor.getColumnIndex("UserId"));
                    cursor.close();
                    setDOB();
                    insertActivitySensorSettings(newUserDetails.getActivitySensorSettings());
                    insertWeightSettings(newUserDetails.getWeightSettings());
                    insertWaterSettings(newUserDetails.getWaterSettings());
                    insertUserProfilePictures(newUserDetails.getUserProfilePicture());

                    for (int i = 0; i < newUserDetails.getDeviceClassDurationSetting().size(); i++) {
                        db.insert("DeviceClassDurationSettings", null, getDeviceClassSettingsContentValues(i));
                    }
                    db.insert("GlucoseSettings", null, getGlucoseSettingsContentValues());
                    DatabaseManager.getInstance().closeDatabase();
                    insertSyncRecordHistory();
                    insertUserSyncSettings();
                    log.error("Successfully Storing Values in Database");
                    Constants.IS_CLOUD = false;
                    Constants.IS_GUEST = false;
                    setDetails();

                    publishProgress(getString(R.string.Progress_Synchronization));
                    log.error("Synchronization Start After UserRegistration");
                    Synchronization syncRequest = new Synchronization(getActivity());

                    idTemp = syncRequest.startSynchronization();
                    if (idTemp == 3)
                        log.error("Synchronization : INVALID_USER");
                    else if (idTemp == 4)
                        log.error("Synchronization : DELETED_USER");
                    else if (idTemp == 5)
                        log.error("Synchronization : USER_LOKED");
                    else if (idTemp == 0) {
                        log.error("Synchronization : SYNCHRONIZATION_SUCCESSFUL");
                        log.error("Synchronization : Registration Successful");
                        publishProgress(getString(R.string.Progress_Synchronization_Completed));
                        return START_DEVICE_INFO_SCREEN;
                    }

                } else {
                    log.error("NewUserRegistrationTask : Regstration Response or Final Identifier was null");
                    return ERROR;
                }
            } catch (Exception ex) {
                log.error("NewUserRegistrationTask : Error while registration");
                ex.printStackTrace();
                log.error("Error while registration", ex);
                return ERROR;
            }
            return ERROR;
        }

        @Override
        protected void onProgressUpdate(String... progress) {
            progressDialog.setMessage(progress[0]);
        }

        @Override
        protected void onPostExecute(Integer result) {
            if (progressDialog.isVisible())
                progressDialog.dismiss();

            // After a successful registration the profile photo screen opens.
            if (result == START_DEVICE_INFO_SCREEN) {
                SharedPreferences preferences = getActivity().getSharedPreferences("pref", Context.MODE_PRIVATE);
                boolean isTutorialShown = preferences.getBoolean("IS_APP_TOUR_SHOWN", false);

                Intent intent = new Intent(getActivity(), ProfilePhotoActivity.class);
                startActivity(intent);
            } else if (result == ACCOUNT_BLOCKED) {
                showError(getResources().getString(R.string.Account_Blocked));
            } else if (result == ERROR) {
                showError(getResources().getString(R.string.ServerRequest_Msg_Failed));
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Utilities.hideKeyboard(getActivity());
        setInitialData();

    }

    /**
     * Adds a SyncRecordHistory row for the given table.
     *
     * @param sqlTable table name
     */
    private void syncHistoryTableName(String sqlTable) {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        ContentValues values = new ContentValues();
        values.put("TableName", sqlTable);
        // Each row starts at history id 0 for the current user.
        values.put("LastsyncHistoryID", 0);
        values.put("UserId", Constants.USER_ID);
        db.insert("SyncRecordHistory", null, values);
        DatabaseManager.getInstance().closeDatabase();
    }


    /**
     * Shows the gender picker.
     */
    private void showGenderDialog() {
        alertDialog = new Dialog(getActivity(), com.obbetia.connect.healthmanager.data.R.style.CustomDialog);
        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alertDialog.setContentView(R.layout.gender_picker_dialog);
        alertDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        Button set = (Button) alertDialog.findViewById(R.id.buttonSet);
        Button cancel = (Button) alertDialog.findViewById(com.obbetia.connect.healthmanager.data.R.id.buttonCancel);

        NumberPicker genderPicker = (NumberPicker) alertDialog.findViewById(R.id.gender_picker);
        genderPicker.setMinValue(0);
        genderPicker.setMaxValue(mGender.length - 1);
        genderPicker.setDisplayedValues(mGender);
        genderPicker.setWrapSelectorWheel(false);
        genderPicker.setOnValueChangedListener(genderChange);
        userGender = gender.getText().toString();
        // The gender before opening is captured so Cancel can undo what genderChange has already
        // written into Constants.Gender while the wheel turned.
        final int previousGender = Constants.Gender;
        // The wheel starts on male when the field contains the male label, otherwise on female.
        if (userGender.contains(getResources().getString(R.string.PersonalInfo_Segment_Male))) {
            genderPicker.setValue(0);
        } else {
            genderPicker.setValue(1);
        }

        set.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Set copies Constants.Gender into the field; values other than 1 and 2 leave the
                // field unchanged.
                if (Constants.Gender == 2) {
                    gender.setText(getResources().getString(R.string.PersonalInfo_Segment_Female));
                } else if (Constants.Gender == 1) {
                    gender.setText(getResources().getString(R.string.PersonalInfo_Segment_Male));
                }
                alertDialog.dismiss();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Constants.Gender = previousGender;
                alertDialog.dismiss();
            }
        });
        alertDialog.show();
    }

    /**
     * Adds the sync history rows for all synchronized tables.
     */
    private void insertSyncRecordHistory() {
        // Each listed table gets its own start row, and each call opens and closes the database
        // once.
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
     * Update-registration counterpart of getDeviceClassSettingsContentValues, reading entry i of
     * updateDetails.
     */
    private ContentValues getUpdateSiteUserDeviceClassSettingsContentValues(int i) {
        ContentValues values = new ContentValues();
        values.put("UserId", Constants.USER_ID);
        values.put("DeviceClassId", updateDetails.getDeviceClassDurationSetting().get(i).getDeviceClassId());
        values.put("Duration", updateDetails.getDeviceClassDurationSetting().get(i).getDuration());
        values.put("StartTime", updateDetails.getDeviceClassDurationSetting().get(i).getStartTime());
        values.put("EndTime", updateDetails.getDeviceClassDurationSetting().get(i).getEndTime());
        values.put("CreatedDate", updateDetails.getGlobalTime());
        values.put("UpdatedDate", updateDetails.getDeviceClassDurationSetting().get(i).getUpdatedDate());
        values.put("Revision", updateDetails.getRevision());
        values.put("DeletedDate", updateDetails.getDeviceClassDurationSetting().get(i).getDeletedDate());
        values.put("GlobalTime", updateDetails.getDeviceClassDurationSetting().get(i).getGlobalTime());
        values.put("Source", updateDetails.getDeviceClassDurationSetting().get(i).getSource());
        return values;
    }

    /**
     * Fills the shared activity-sensor settings with defaults plus the response's dates and
     * source, then inserts them. Walking stride is 40% of the height: 170 cm gives 68 cm,
     * round(26.77) = 27 in, so 2 ft 3 in. Running stride is fixed at 75 cm or 2 ft 6 in, the sleep
     * goal at 480 and the weight at 70 kg. Any exception, including one from a null argument, is
     * only logged and nothing is inserted.
     */
    private void insertActivitySensorSettings(ActivitySensorSettings activitySensorSettingsTmp) {
        try {

            Constants.currentUserActivitySensorSettings.setUserId(Constants.USER_ID);
            Constants.currentUserActivitySensorSettings.setGoalSteps(10000);
            Constants.currentUserActivitySensorSettings.setStrideWalkCM(Math.round(Constants.HeightCM * 0.4f));
            float strideWithFTTemp = (Math.round(Constants.currentUserActivitySensorSettings.getStrideWalkCM() * 0.3937008)) / 12f;
            Constants.currentUserActivitySensorSettings.setStrideWalkFt((int) strideWithFTTemp);
            Constants.currentUserActivitySensorSettings.setStrideWalkInch(Math.round((strideWithFTTemp - Constants.currentUserActivitySensorSettings.getStrideWalkFt()) * 12));
            Constants.currentUserActivitySensorSettings.setStrideRunCM(75);
            Constants.currentUserActivitySensorSettings.setStrideRunFt(2);
            Constants.currentUserActivitySensorSettings.setStrideRunInch(6);
            Constants.currentUserActivitySensorSettings.setGoalUnit(Enumeration.GoalUnit.Steps.getValue());
            Constants.currentUserActivitySensorSettings.setGoal(0);
            Constants.currentUserActivitySensorSettings.setGoalSleep(480);
            Constants.currentUserActivitySensorSettings.setGoalWater(1.0d);
            Constants.currentUserActivitySensorSettings.setAlarmStatus(false);
            Constants.currentUserActivitySensorSettings.setAlarmHour(8);
            Constants.currentUserActivitySensorSettings.setAlarmMinute(0);
            Constants.currentUserActivitySensorSettings.setMacAddress("");
            Constants.currentUserActivitySensorSettings.setOver100PctGoal(true);
            Constants.currentUserActivitySensorSettings.setWeightKg(70.0f);
            Constants.currentUserActivitySensorSettings.setWeightPound((float) com.obbetia.connect.healthmanager.core.util.Utilities.convertKgToPound(Constants.currentUserActivitySensorSettings.getWeightKg(), true));
            // Value per step is weight times 693 minus 4500, so 44010 for the default 70 kg.
            Constants.currentUserActivitySensorSettings.setCalorieBurnedPerStep((Constants.currentUserActivitySensorSettings.getWeightKg() * 693.0f) - 4500.0f);
            int bmrTemp = 0;
            try {
                bmrTemp = com.obbetia.connect.healthmanager.core.util.Utilities.calculateBMR(Constants.currentUserActivitySensorSettings.getWeightKg());
            } catch (Exception e) {
                e.printStackTrace();
            }

            Constants.currentUserActivitySensorSettings.setCreatedDate(activitySensorSettingsTmp.getCreatedDate());
            Constants.currentUserActivitySensorSettings.setGlobalTime(activitySensorSettingsTmp.getGlobalTime());
            Constants.currentUserActivitySensorSettings.setSource(activitySensorSettingsTmp.getSource());
            Constants.currentUserActivitySensorSettings.setUpdatedSource("");
            Constants.currentUserActivitySensorSettings.setBMR(bmrTemp);
            // Calorie goal is ((value per step x goal steps) mod 100) x 100, truncated to int.
            Constants.currentUserActivitySensorSettings.setCalorieGoal((int) ((((Constants.currentUserActivitySensorSettings.getCalorieBurnedPerStep() * Constants.currentUserActivitySensorSettings.getGoalSteps()) % 100) * 100)));
            settingsDataHelper.insertASSettingsForHC(Constants.currentUserActivitySensorSettings);
        } catch (Exception ex) {
            Log.d(TAG, "insertActivitySensorSettings : " + ex);
            ex.printStackTrace();
        }
    }

    /**
     * Copies the response's target, dates and source into the shared water settings and inserts
     * them; a null argument ends in the logged exception and nothing is inserted.
     */
    private void insertWaterSettings(WaterSettings waterSettings) {
        try {

            Constants.currentUserWaterSettings.setTargetWater(waterSettings.getTargetWater());
            Constants.currentUserWaterSettings.setCreatedDate(waterSettings.getCreatedDate());
            Constants.currentUserWaterSettings.setGlobalTime(waterSettings.getGlobalTime());
            Constants.currentUserWaterSettings.setSource(waterSettings.getSource());
            Constants.currentUserWaterSettings.setUpdatedSource("");

            settingsDataHelper.insertWaterSettingsForHFY(Constants.currentUserWaterSettings);
        } catch (Exception ex) {
            Log.d(TAG, "insertWatertSettings : " + ex);
            ex.printStackTrace();
        }
    }

    /**
     * Target weight in kilograms is reset to 0 for the metric format and any unknown format and
     * kept for imperial; target weight in pounds becomes 70 for metric and 0 otherwise.
     * METRIC_FORMAT must already hold the server's value.
     */
    private void insertWeightSettings(WeightSettings weightSettingsTmp) {
        try {

            Constants.currentUserWeightSettings.setUserId(Constants.USER_ID);
            Constants.currentUserWeightSettings.setTargetWeightKG(Constants.METRIC_FORMAT.equals(Constants.METRIC)
                    ? 0f : (Constants.METRIC_FORMAT.equals(Constants.IMPERIAL)
                    ? Constants.currentUserWeightSettings.getTargetWeightKG() : 0f));
            Constants.currentUserWeightSettings.setTargetWeightLB(Constants.METRIC_FORMAT.equals(Constants.METRIC)
                    ? 70f : 0f);

            Constants.currentUserWeightSettings.setCreatedDate(weightSettingsTmp.getCreatedDate());
            Constants.currentUserWeightSettings.setGlobalTime(weightSettingsTmp.getGlobalTime());
            Constants.currentUserWeightSettings.setSource(weightSettingsTmp.getSource());
            Constants.currentUserWeightSettings.setUpdatedSource("");
            settingsDataHelper.insertWeightSettingsForHC(Constants.currentUserWeightSettings);
        } catch (Exception ex) {
            Log.d(TAG, "insertWeightSettings : " + ex);
            ex.printStackTrace();
        }
    }

    /**
     * Copies the response picture into the shared current picture and inserts it for the current
     * user; a null picture only logs.
     */
    private void insertUserProfilePictures(UserProfilePicture userProfilePicture) {
        try {

            Constants.currentUserProfilePicture.setUserId(Constants.USER_ID);
            Constants.currentUserProfilePicture.setImageBlob(userProfilePicture.getImageBlob());
            Constants.currentUserProfilePicture.setImageData(userProfilePicture.getImageData());
            Constants.currentUserProfilePicture.setCreatedDate(userProfilePicture.getCreatedDate());
            Constants.currentUserProfilePicture.setGlobalTime(userProfilePicture.getGlobalTime());
            Constants.currentUserProfilePicture.setSource(userProfilePicture.getSource());
            Constants.currentUserProfilePicture.setUpdatedSource("");
            commonDataHelper.insertUserProfilePictureForHC(Constants.currentUserProfilePicture);
        } catch (Exception ex) {
            Log.d(TAG, "insertWeightSettings : " + ex);
            ex.printStackTrace();
        }
    }

    /**
     * Update-registration twin of setDOB, reading updateDetails with the same fallback and quiet
     * return.
     */
    private void setDOBForUpdateSiteUser() throws ParseException {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
        java.util.Date dob = null;
        try {
            dob = simpleDateFormat.parse(updateDetails.getDOB());
        } catch (Exception ex) {
            try {
                dob = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault()).parse(birthday.getText().toString());
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
        }
        try {
            Calendar utcCal = Calendar.getInstance();
            utcCal.setTime(dob);
            utcCal.set(Calendar.HOUR_OF_DAY, 0);
            utcCal.set(Calendar.MINUTE, 0);
            utcCal.set(Calendar.SECOND, 0);
            utcCal.set(Calendar.MILLISECOND, 0);
            Date d = new Date(utcCal.getTimeInMillis());
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.getDefault());
            Constants.DOB = dateFormat.format(d);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Derives the selected* heights like callWebService but truncates instead of rounding and has
     * no carry: 170 cm gives 5 ft and (int) 6.93 = 6 in, and 5 ft 7 in gives (int) 170.18 = 170.
     * The request map below sends no height fields.
     */
    private String callUpdateSiteWebService() {
        if (heightPickerStatus == 2) {
            selectedFeet = Integer.parseInt(mFeet);
            selectedInch = Integer.parseInt(mInch);
            selectedCM = (int) ((12 * selectedFeet + selectedInch) * 2.54);
        } else if (heightPickerStatus == 1) {
            selectedCM = Integer.parseInt(mCm);
            selectedFeet = (int) (selectedCM / 30.48);
            selectedInch = (int) ((selectedCM / 2.54) - (selectedFeet * 12));
        }

        PostUpdateRegistrationService updateRegistrationService = new PostUpdateRegistrationService();
        try {
            webResponse = updateRegistrationService
                    .callWebErvice("https://sync.example/BHMCWebAPI/User/PostUpdateRegistrationDetails/", getUpdateSiteUserInfoMap());
        } catch (IOException e) {
            e.printStackTrace();
        }
        return webResponse;
    }

    /**
     * Request for turning an existing account into a registered user: credentials and profile from
     * Constants, DOB from userBirthDate resent as yyyy-MM-dd, and the stored key identifier.
     */
    private Map<Object, Object> getUpdateSiteUserInfoMap() {
        Map<Object, Object> eMap = new HashMap<Object, Object>();

        SimpleDateFormat sdf = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault());
        java.util.Date dateObj = null;
        try {
            dateObj = sdf.parse(userBirthDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        String DOB = sdf1.format(dateObj);

        eMap.put("Email", Constants.EMAIL_ID);
        eMap.put("Password", Constants.PASSWORD);
        eMap.put("FirstName", Constants.FIRST_NAME);
        eMap.put("LastName", Constants.LAST_NAME);
        eMap.put("Gender", Constants.Gender);
        eMap.put("DOB", DOB);
        eMap.put("UserLevel", "Advanced");
        eMap.put("IsCreateFromIPhone", true);
        eMap.put("Source", Constants.APP_TYPE_AND_VERSION);
        eMap.put("KeyIdentifier", Constants.KEY_IDENTIFIER);
        eMap.put("culture", Constants.LANGUAGE);
        return eMap;
    }

    /**
     * Builds a date format pattern from the short date pattern of the locale.
     *
     * @param locale locale in the form language-country
     * @return date format pattern
     */
    private String generateDateFormat(String locale) {
        String splitFormat = "-";
        // The locale must have a language and a country joined by a hyphen, such as "en-US",
        // because both parts are used.
        String[] localeArray = locale.split("-");
        SimpleDateFormat simpleDateFormat = (SimpleDateFormat) DateFormat.getDateInstance(SimpleDateFormat.SHORT, new Locale(localeArray[0], localeArray[1]));
        String sysDate = simpleDateFormat.toPattern().replace(" ", "");

        Log.d(TAG, "Pattern :: " + sysDate);
        boolean isDot = false, isHyphen = false;
        String splitRegex = "-";
        // The separator is '.', else '-', else '/'. Parts are taken in pattern order and named
        // year, month and date, but each is padded by its letters: a short pattern M/d/yy gives
        // "MM", "dd" and "yyyy", so the result is MM/dd/yyyy.
        if (sysDate.indexOf('.') != -1) {
            splitRegex = "\\.";
            isDot = true;
        } else if (sysDate.indexOf('-') != -1) {
            splitRegex = "-";
            isHyphen = true;
        } else {
            splitRegex = "/";
        }

        String dateFormatArr[] = sysDate.split(splitRegex);
        String year = dateFormatArr[0];
        // A y-part shorter than 2 is repeated four times and one of length 2 doubled, both giving
        // four letters; any other first part is padded to two letters.
        if (year.contains("y") || year.contains("Y")) {
            if (year.length() < 2) {
                year = year + year + year + year;
            } else if (year.length() < 3) {
                year = year + year;
            }
        } else {
            if (year.length() < 2)
                year = year + year;
        }
        String month = dateFormatArr[1];
        if (month.length() < 2) {
            month = month + month;
        }
        String date = dateFormatArr[2];
        // A d-part is padded to two letters; any other last part, such as a year, is widened to
        // four letters.
        if (date.contains("d") || date.contains("D")) {
            if (date.length() < 2) {
                date = date + date;
            }
        } else {
            if (date.length() < 2) {
                date = date + date + date + date;
            } else if (date.length() < 3) {
                date = date + date;
            }
        }

        if (isDot) {
            splitFormat = ".";
        } else if (isHyphen) {
            splitFormat = "-";
        } else {
            // For '/' the split regex is the separator itself.
            splitFormat = splitRegex;
        }
        String finalFormat = year + splitFormat + month + splitFormat + date;
        Log.d(TAG, "Result-> " + finalFormat);
        return finalFormat;
    }

    /**
     * Writes the picked date into dobCalendar, created by the birthday click, and shows it in the
     * field in Constants.DATE_FORMAT; monthOfYear is zero-based like Calendar.MONTH.
     */
    @Override
    public void onDateSet(int year, int monthOfYear, int dayOfMonth) {
        dobCalendar.set(Calendar.YEAR, year);
        dobCalendar.set(Calendar.MONTH, monthOfYear);
        dobCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault());
        birthday.setText(simpleDateFormat.format(dobCalendar.getTime()));
    }

    /**
     * Cancelling leaves the field and dobCalendar unchanged.
     */
    @Override
    public void onDateCancel() {

    }


    /**
     * Requests the external storage permission and opens the gallery once it is granted.
     */
    private static void requestForExternalStoragePermission() {
        Log.d(ProfileFragment.class.getSimpleName(), "requestForExternalStoragePermission");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Log.d(ProfileFragment.class.getSimpleName(), "device with Android-M");
            // Before API 23 the permission is granted at install, so the gallery opens directly.
            // From API 23 a missing write permission is requested with code 2, the code
            // onRequestPermissionsResult handles, and isExternalStoragePermissionAsked is set; a
            // granted one opens the gallery at once. It works on the static activity saved in
            // onCreateView.
            int result = activity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            Log.d(ProfileFragment.class.getSimpleName(), "check external storage write permission status : " + result);
            if (result != PackageManager.PERMISSION_GRANTED) {
                Log.d(ProfileFragment.class.getSimpleName(), "external storage permission not granted, request for permission");
                String permission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
                int requestCode = 2;
                Log.d(ProfileFragment.class.getSimpleName(), "permission : " + permission + " :: requestCode: " + requestCode);
                activity.requestPermissions(new String[]{permission}, requestCode);
                isExternalStoragePermissionAsked = true;
            } else {
                Log.d(ProfileFragment.class.getSimpleName(), "external storage permission already granted");
                BaseActivity.startIntentLoadImage(activity);
            }
        } else {
            Log.d(ProfileFragment.class.getSimpleName(), "device without Android-M");
            BaseActivity.startIntentLoadImage(activity);
        }
    }


    /**
     * Stores a picture picked from the gallery (1027) or taken with the camera (1028) as profile picture.
     *
     * @param requestCode request code of the image intent
     * @param resultCode
     * @param data
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            // Only the gallery code 1027 and the camera code 1028 with RESULT_OK and data are
            // stored; every result still refreshes the picture block, and any exception is only
            // logged.
            if (requestCode == 1027 ||
                    requestCode == 1028) {

                if (requestCode == 1027 &&
                        resultCode == Activity.RESULT_OK &&
                        data != null) {
                    dialogaddcatagory.dismiss();
                    Log.d("inside", "gallery");
                    ivProfilePic.setVisibility(View.VISIBLE);
                    tvinitials.setVisibility(View.GONE);
                    Uri imageUri = data.getData();

                    String filePath;

                    // The file path is read from the MediaStore DATA column, and the image is
                    // decoded from that file, or from the content URI when the file gives nothing.
                    String[] projection = {MediaStore.Images.Media.DATA};
                    // The file path is taken from the MediaStore DATA column; a URI without that
                    // column gives a null path.
                    android.database.Cursor cursor1 = activity.getContentResolver().query(imageUri, projection, null, null, null);
                    cursor1.moveToFirst();
                    int column_index1 = cursor1.getColumnIndex(projection[0]);

                     filePath = column_index1 >= 0 ? cursor1.getString(column_index1) : null;
                    cursor1.close();
                    ByteArrayOutputStream stringAddDoctors = new ByteArrayOutputStream();
                    BitmapFactory.Options opt = new BitmapFactory.Options();
                    opt.inJustDecodeBounds = false;
                    // inSampleSize 4 decodes a quarter of the width and height, one sixteenth of
                    // the pixels, which keeps the stored picture small.
                    opt.inSampleSize = 4;
                    opt.inPurgeable = true;
                    Bitmap selectedImageBitmap = BitmapFactory.decodeFile(filePath, opt);
                    // decodeFile returns null for a null or unreadable path, so the image is then
                    // decoded from the content URI stream.
                    if (selectedImageBitmap == null) {
                        InputStream inputStream = activity.getContentResolver().openInputStream(imageUri);
                        selectedImageBitmap = BitmapFactory.decodeStream(inputStream, null, opt);
                        inputStream.close();
                    }
                    // The blob is the PNG bytes of the decoded bitmap, while ImageData is the
                    // Base64 text of a JPEG from BitMapToString.
                    selectedImageBitmap.compress(Bitmap.CompressFormat.PNG, 100, stringAddDoctors);
                    byte[] byteArray = stringAddDoctors.toByteArray();
                    String encodedContent = BitMapToString(selectedImageBitmap);
                    UserProfilePicture image = new UserProfilePicture();
                    image.setImageData(encodedContent);
                    dcount++;
                    image.setUserId(Constants.USER_ID);
                    image.setImageBlob(byteArray);

                    // Source is the app type and version, the device id, "UPP" and a record number
                    // joined without separators.
                    image.setSource(Constants.APP_TYPE_AND_VERSION + Constants.APP_DEVICE_ID + "UPP" + com.obbetia.connect.healthmanager.core.util.Utilities.getRecordNumber(0));
                    insertedId = commonDataHelper.insertUserprofilepicture(image);

                    // Only a positive insert id is queued for synchronization.
                    if (insertedId > 0)
                        commonDataHelper.manageHistory(insertedId);

                    ivProfilePic.setImageBitmap(selectedImageBitmap);
                    Constants.IS_PROFILE_PHOTO_UPLOAD = true;

                    isProfileTrue = true;

                } else if (requestCode == 1028 &&
                        resultCode == Activity.RESULT_OK && data != null) {
                    Log.d("inside", "result captre");
                    ivProfilePic.setVisibility(View.VISIBLE);
                    tvinitials.setVisibility(View.GONE);
                    // The camera result is the bitmap in the "data" extra; it is encoded as JPEG
                    // Base64, and the blob is the UTF-8 bytes of that text rather than image bytes
                    // as in the gallery branch.
                    Bitmap photo = (Bitmap) data.getExtras().get("data");
                    BitmapFactory.Options opt = new BitmapFactory.Options();
                    opt.inJustDecodeBounds = false;
                    opt.inSampleSize = 4;
                    opt.inPurgeable = true;
                    Bitmap selectedImageBitmap = photo;
                    String encodedContent = encodeImage(selectedImageBitmap);
                    try {
                        byte[] byteArray = encodedContent.getBytes("UTF-8");

                        UserProfilePicture image = new UserProfilePicture();
                        image.setImageData(encodedContent);
                        image.setUserId(Constants.USER_ID);
                        image.setImageBlob(byteArray);
                        image.setSource(Constants.APP_TYPE_AND_VERSION + Constants.APP_DEVICE_ID + "UPP" + com.obbetia.connect.healthmanager.core.util.Utilities.getRecordNumber(0));
                        insertedId = commonDataHelper.insertUserprofilepicture(image);

                        if (insertedId > 0)
                            commonDataHelper.manageHistory(insertedId);
                        Constants.IS_PROFILE_PHOTO_UPLOAD = true;
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }

                    ivProfilePic.setImageBitmap(selectedImageBitmap);

                    isProfileTrue = true;


                }
            }
            checkuserProfileUploadornot();

        } catch (Exception e) {
            log.error(e.getMessage());
        }
    }

    /**
     * Encodes the bitmap as JPEG at quality 100 and returns Base64 text with line breaks
     * (Base64.DEFAULT). If encoding runs out of memory it retries at quality 50; any other
     * exception returns null.
     */
    public String BitMapToString(Bitmap userImage1) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        userImage1.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        byte[] b = baos.toByteArray();
        String temp = null;
        try {
            System.gc();
            temp = Base64.encodeToString(b, Base64.DEFAULT);
        } catch (Exception e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            baos = new ByteArrayOutputStream();
            userImage1.compress(Bitmap.CompressFormat.JPEG, 50, baos);
            b = baos.toByteArray();
            temp = Base64.encodeToString(b, Base64.DEFAULT);
            Log.e("EWN", "Out of memory error catched");
        }
        return temp;
    }

    /**
     * Same JPEG quality 100 Base64 encoding as BitMapToString, without the memory fallback.
     */
    private String encodeImage(Bitmap bm) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bm.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        byte[] b = baos.toByteArray();
        return Base64.encodeToString(b, Base64.DEFAULT);
    }

    public ContentResolver getContentResolver() {
        throw new RuntimeException("Stub!");
    }

    /**
     * Update-registration counterpart of getGlucoseSettingsContentValues, reading updateDetails.
     */
    private ContentValues getUpdateSiteUserGlucoseSettingsContentValues() {
        ContentValues values = new ContentValues();
        values.put("UserId", Constants.USER_ID);
        values.put("DisplayUnit", updateDetails.getGlucoseSettings().getDisplayUnit());
        values.put("TargetStartValue_mmol", updateDetails.getGlucoseSettings().getTargetStartValue_mmol());
        values.put("TargetEndValue_mmol", updateDetails.getGlucoseSettings().getTargetEndValue_mmol());
        values.put("TargetStartValue_mgdl", updateDetails.getGlucoseSettings().getTargetStartValue_mgdl());
        values.put("TargetEndValue_mgdl", updateDetails.getGlucoseSettings().getTargetEndValue_mgdl());
        values.put("CreatedDate", updateDetails.getGlobalTime());
        values.put("Revision", updateDetails.getGlucoseSettings().getRevision());
        values.put("IsDeleted", updateDetails.getGlucoseSettings().getIsDeleted());
        values.put("IsNewRecord", true);
        values.put("GlobalTime", updateDetails.getGlucoseSettings().getGlobalTime());
        values.put("Source", updateDetails.getGlucoseSettings().getSource());
        return values;
    }

    /**
     * Looks for another registered user that is not deleted. If one exists, the current user is
     * deleted through UserDataHelper, its sync token and interval are removed, and 1 is returned;
     * otherwise nothing changes and 0 is returned.
     */
    private int checkForMultiUser() {
        int result = 0;
        SQLiteDatabase db1 = DatabaseManager.getInstance().openDatabase();
        Cursor cursor1 = db1.rawQuery("Select * from User where IsGuestUser=0 AND IsDeleted !=1 AND UserId<> " + Constants.USER_ID, null);
        if (cursor1 != null) {
            if (cursor1.getCount() > 0) {
                if (cursor1.moveToFirst()) {
                    result = 1;
                    userDataHelper.deleteUser(Constants.USER_ID, getActivity());
                    String spTuneUpPreferenceKey = "Synchronization";
                    HFYSecurePreferences mPref = new HFYSecurePreferences(getActivity(), spTuneUpPreferenceKey, "SECURE_PREFERENCES_PASSWORD", true);
                    mPref.removeValue("AccessToken_" + Constants.USER_ID);
                    mPref.removeValue("SyncIntervalTime_" + Constants.USER_ID);
                }
            }
            cursor1.close();

        }
        DatabaseManager.getInstance().closeDatabase();


        return result;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the static fragment reference when the view is destroyed.
        frgProfile = null;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Null or empty arrays, which the platform delivers when a request is interrupted, return
        // before any handling.
        if (grantResults == null || permissions == null) {
            return;
        } else if (grantResults.length == 0 || permissions.length == 0) {
            return;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 2:
                // A grant opens the gallery only if this screen asked for it. On denial, a false
                // rationale flag shows an explanation dialog, while a true flag opens the gallery
                // anyway and clears the asked flag.
                if (isExternalStoragePermissionAsked && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    BaseActivity.startIntentLoadImage(getActivity());
                    isExternalStoragePermissionAsked = false;
                } else {
                    boolean showRationale = shouldShowRequestPermissionRationale(permissions[0]);
                    Log.d(TAG, "external storage write permission denied : showRationale : " + showRationale);
                    if (!showRationale) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                        builder.setTitle(getResources().getString(R.string.Alert_Header));
                        builder.setMessage(getResources().getString(R.string.permission_denied_message_write_external_storage));
                        builder.setPositiveButton(R.string.Btn_Ok, null);
                        builder.setCancelable(false);
                        AlertDialog alertDialog = builder.create();
                        alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                Log.d(TAG, "external storage permission enable dialog display");
                            }
                        });
                        alertDialog.show();
                    } else {
                        BaseActivity.startIntentLoadImage(getActivity());
                        isExternalStoragePermissionAsked = false;
                    }
                }
                break;
        }
    }

    @Override
    public boolean onBackPressed() {
        // Leaving the screen saves it only with both names filled in: a valid form hides the
        // keyboard, refreshes the picture block, writes the profile and returns true; otherwise
        // the validation dialog is shown and false is returned.
        if (isProfileFirstLastNameValid()) {
            Utilities.hideKeyboard(getActivity());

            checkuserProfileUploadornot();
            updateUserDetails();
            return true;
        }
        return false;
    }

    /**
     * Asks the server whether the app's sync version is accepted. A response without a "Message"
     * key is read as a boolean: "true" in any case gives 7, any other text 8. A response
     * containing Message, or an exception, gives 9. On 7 a guest who is signing up chooses a new
     * or existing account, and other users go to the password screen.
     */
    private class CheckSyncVersion extends AsyncTask<Void, Void, Integer> {

        @Override
        protected void onPreExecute() {

            if (progressDialog == null)
                progressDialog = GIFHorizontalProgressDialog.getInstance();
            if (!progressDialog.isVisible()) {
                if (!progressDialog.isShowing) {
                    progressDialog.setMessage(getResources().getString(R.string.login_dialog_desc));
                    progressDialog.setCancelable(false);
                    progressDialog.show(getActivity().getFragmentManager(), TAG);
                }
            }
        }

        @Override
        protected Integer doInBackground(Void... params) {

            try {
                String webResponse = CheckSyncVersionService.callWebErvice();
                if (!webResponse.contains("\"Message\"")) {
                    if (Boolean.valueOf(webResponse)) {
                        return 7;
                    } else if (!Boolean.valueOf(webResponse)) {
                        return 8;
                    } else {
                        return 9;
                    }
                } else {
                    return 9;
                }
            } catch (Exception ex) {
                Log.e(TAG, "CheckSyncVersion", ex);
                log.error("CheckSyncVersion - ", ex);
                return 9;
            }
        }

        @Override
        protected void onPostExecute(Integer result) {
            if (progressDialog.isVisible())
                progressDialog.dismiss();

            if (result == 8) {
                showError(getResources().getString(R.string.Synchronization_Version_NotMatched));
            } else if (result == 7) {
                if (isSignUpToCloud) {
                    custom = new Dialog(getActivity());
                    custom.setTitle(getString(R.string.Settings_lbl_SignUpToCloud));
                    custom.setContentView(R.layout.activity_clouddialog_screen);
                    // The key listener returns false for every key, so back and all other keys
                    // keep their normal handling.
                    custom.setOnKeyListener(new Dialog.OnKeyListener() {
                        @Override
                        public boolean onKey(DialogInterface dialog, int keyCode,
                                             KeyEvent event) {
                            if ((keyCode == KeyEvent.KEYCODE_BACK)) {

                                return false;
                            }
                            return false;
                        }
                    });

                    final RadioGroup rdgrp = (RadioGroup) custom.findViewById(R.id.radioGroupSignup);
                    // Either choice dismisses the dialog and opens the welcome screen for cloud
                    // sign-up; the User extra is 1 for a new account and 2 for an existing one.
                    rdgrp.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(RadioGroup group, int checkedId) {
                            RadioButton newuser = (RadioButton) rdgrp.findViewById(R.id.radioNewUser);
                            RadioButton existing = (RadioButton) rdgrp.findViewById(R.id.radioExistingUser);
                            if (newuser.isChecked()) {
                                Constants.IS_CLOUD = true;
                                custom.dismiss();
                                Intent signUp = new Intent(getActivity(), WelcomeScreenNew.class);
                                signUp.putExtra("SIGNUP_CLOUD", "SIGNUP_CLOUD");
                                signUp.putExtra("From", 1);
                                signUp.putExtra("User", 1);
                                startActivity(signUp);
                            } else if (existing.isChecked()) {
                                Constants.IS_CLOUD = true;
                                custom.dismiss();
                                Intent signUp = new Intent(getActivity(), WelcomeScreenNew.class);
                                signUp.putExtra("SIGNUP_CLOUD", "SIGNUP_CLOUD");
                                signUp.putExtra("From", 1);
                                signUp.putExtra("User", 2);
                                startActivity(signUp);
                            }
                        }
                    });
                    custom.show();
                } else {
                    Constants.activityContext = getActivity();
                    Intent intent = new Intent(getActivity(), UpdatePasswordScreen.class);
                    startActivity(intent);
                }
            } else if (result == 9) {
                showError(getResources().getString(R.string.ServerRequest_Msg_Failed));
            }
        }

    }

    /**
     * Dialog to pick, capture or delete the profile picture.
     */
    public static class ProfilePictureUpload extends DialogFragment implements View.OnClickListener {
        private ScrollView scrollView;
        private TextView tvSelectOptionGallary = null;
        private TextView tvCaptureCamera = null;
        private TextView tvDelete = null;
        private SharedPreferences deviceClassSharedPreferences;
        private FragmentTransaction fragmentTransaction;

        private BleApi mBleApi = null;

        /**
         * Creates the dialog with its title in the arguments; ProfileFragment keeps the instance
         * in the static dialogaddcatagory.
         */
        static ProfilePictureUpload newInstance(String title) {
            ProfilePictureUpload dialogaddcatagory = new ProfilePictureUpload();

            Bundle args = new Bundle();
            args.putString("title", title);
            dialogaddcatagory.setArguments(args);

            return dialogaddcatagory;
        }

        public ProfilePictureUpload() {
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return inflater.inflate(R.layout.profile_picture_upload_dailog, container);
        }

        @Override
        public void onStart() {
            super.onStart();

            Dialog dialog = getDialog();
            if (dialog != null) {
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);


            // The app language is applied to the application context before the option labels are
            // bound.
            Utilities.setLocale(Constants.LANGUAGE, getActivity().getApplicationContext());

            tvSelectOptionGallary = (TextView) view.findViewById(R.id.tvSelectOptionGallary);

            tvCaptureCamera = (TextView) view.findViewById(R.id.tvCaptureCamera);
            tvDelete = (TextView) view.findViewById(R.id.tvDelete);
            TextView tvCancel = (TextView) view.findViewById(R.id.tvCancel);
            //add Click Listener
            tvSelectOptionGallary.setOnClickListener(this);
            tvCaptureCamera.setOnClickListener(this);
            tvDelete.setOnClickListener(this);
            tvCancel.setOnClickListener(this);
            // Delete is offered only while a picture is stored for the current user.
            if (isProfileTrue) {
                tvDelete.setVisibility(View.VISIBLE);
            } else {
                tvDelete.setVisibility(View.GONE);
            }
            Bundle bundle = getArguments();

        }

        @Override
        public void onClick(View v) {

            // Each option dismisses the dialog through the static dialogaddcatagory. Gallery goes
            // through the permission check; camera starts the capture intent on the activity with
            // code 1028, the code onActivityResult handles.
            switch (v.getId()) {
                case R.id.tvCancel:
                    dialogaddcatagory.dismiss();
                    break;
                case R.id.tvSelectOptionGallary:
                    dialogaddcatagory.dismiss();
                    requestForExternalStoragePermission();
                    break;
                case R.id.tvCaptureCamera:
                    dialogaddcatagory.dismiss();
                    Intent cameraIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
                    getActivity().startActivityForResult(cameraIntent, 1028);
                    break;
                case R.id.tvDelete:
                    // Delete removes the stored picture row, queues its id for synchronization and
                    // refreshes both the toolbar badge and the screen. The toolbar shows a picture
                    // only if one is still stored after the deletion, otherwise initials or "G".
                    UserProfilePicture profileimage = commonDataHelper.geUserProfilePictureDataForUser(Constants.USER_ID);
                    int id = profileimage.getUserProfilePictureId();
                    dialogaddcatagory.dismiss();
                    commonDataHelper.deleteProfileimagebyUser(profileimage);
                    commonDataHelper.manageHistory(id);
                    isProfileTrue = false;
                    UserDetails userDetails = userDataHelper.getCurrentUserDetails(Constants.USER_ID);
                    String finalProfilePic1 = commonDataHelper.getUserProfilePicbyUserId(Constants.USER_ID);

                    tvInitials = (TextView) toolbar.findViewById(R.id.initials);

                    ibProfile = (ImageView) toolbar.findViewById(R.id.ibProfile);

                    if (finalProfilePic1 != null && !finalProfilePic1.equals("")) {
                        Bitmap bitmap = com.obbetia.connect.healthmanager.core.util.Utilities.StringToBitMap(finalProfilePic1);

                        ibProfile.setImageBitmap(bitmap);
                        ibProfile.setVisibility(View.VISIBLE);
                        tvInitials.setVisibility(View.GONE);
                    } else {
                        ibProfile.setVisibility(View.GONE);
                        tvInitials.setVisibility(View.VISIBLE);
                        if (userDetails.getFirstName() != null && userDetails.getLastName() != null && !userDetails.getLastName().equals("") && !userDetails.getFirstName().equals("")) {
                            tvInitials.setVisibility(View.VISIBLE);
                            tvInitials.setText(userDetails.getFirstName().substring(0, 1).toUpperCase() + userDetails.getLastName().substring(0, 1).toUpperCase());
                        } else {
                            tvInitials.setVisibility(View.VISIBLE);
                            tvInitials.setText("G");
                        }
                    }
                    checkuserProfileUploadornot();
                    Constants.IS_PROFILE_PHOTO_UPLOAD = false;
                    break;
                default:
                    break;
            }
        }

    }
}
