package com.cydezo.healthcoach.registration;
import android.app.Dialog;
import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TableLayout;
import com.obbetia.connect.healthmanager.core.controls.OnDateCancelListener;
import com.obbetia.connect.healthmanager.core.controls.OnDateSetListener;
import com.obbetia.connect.healthmanager.core.json.PostUpdateRegistrationDetails;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.core.util.Utilities;
import com.obbetia.connect.healthmanager.data.datahelper.CommonDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.UserDataHelper;
import com.gardedex.connect.HealthForYou.R;
import com.gardedex.connect.HealthForYou.logger.Logger;
import com.gardedex.connect.HealthForYou.logger.LoggerFactory;
import com.gardedex.connect.HealthForYou.logger.dbmanager.DatabaseManager;
import com.cydezo.util.BaseActivity;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * Screen that collects gender, height and birth date, then stores them as a new local User row.
 * Constants.Gender, Constants.USER_ID and the Height* fields are shared static state written here.
 */
public class PersonalInfoScreen extends BaseActivity implements View.OnClickListener,
        OnDateSetListener, OnDateCancelListener, View.OnFocusChangeListener {

    private static final String TAG;

    private final Logger log = LoggerFactory.getLogger(PersonalInfoScreen.class);

    private final NumberPicker.OnValueChangeListener genderChange = new NumberPicker.OnValueChangeListener() {

        @Override
        public void onValueChange(NumberPicker picker, int oldVal, int newVal) {

            // Maps the wheel index to the stored gender code: index 0 becomes 1 and index 1
            // becomes 2. showGenderDialog and its Set button rely on this same pairing.
            // NumberPicker does not call this listener for setValue(), so Constants.Gender changes
            // only when the user scrolls.
            if (newVal == 0) {
                Constants.Gender = 1;
            } else if (newVal == 1) {
                Constants.Gender = 2;
            }


        }
    };


    /**
     * 1 means the height is held in centimetres (mCm), 2 means feet and inches (mFeet, mInch).
     * insertUserDetails treats any other value like 1.
     */
    private int heightPickerStatus = 1;

    private int calculatedCM = 0;

    private int calculatedFeet = 0;
    private int calculatedInch = 0;

    private String[] mCM;
    private String[] mCmFeet = null;
    private String[] mGender = null;

    private String mCm = "170";
    private String mFeet = "";
    private String mInch = "";
    private String deviceLocale = "";

    private EditText etHeight;
    private EditText etgender;

    private String userBirthDate = "";
    private String userHeight = "";
    private String userGender = "";

    private NumberPicker mCmFeetPicker = null;
    private NumberPicker mCmInchPicker = null;
    private NumberPicker mInchPicker = null;


    private CommonDataHelper commonDataHelper = null;

    private PostUpdateRegistrationDetails updateDetails;
    private Dialog alertDialog;

    /**
     * Needs updateDetails and its glucose settings to be set. CreatedDate is taken from the outer
     * global time, while GlobalTime comes from the settings object itself.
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
     * Writes one history row per table with LastsyncHistoryID 0, so Constants.USER_ID must already
     * hold the new user's id. Each table opens and closes the database separately.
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
     * Only inserts and never checks for an existing row, so calling it twice for the same user and
     * table stores two rows.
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
     * Default sync preferences for Constants.USER_ID, which must be set first.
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

    private Locale getLocaleForDatePicker() {
        String currentLanguage;
        Locale selDateLocale;

        // Support is checked on the raw deviceLocale, while lookups use the underscore form. For
        // example "de-AT" becomes "de_AT".
        String currentDeviceLocale = deviceLocale.replace("-", "_");
        Log.d(TAG, "currentDeviceLocale : " + currentDeviceLocale);

        if (commonDataHelper.checkDeviceLocaleSupported(deviceLocale)) {
            selDateLocale = Utilities.getLocale(currentDeviceLocale);
        } else {
            // Keeps only the language part. For example "pt-BR" gives "pt", which then maps to
            // "pt_PT".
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
     * Rebuilds the picker dialog on each call and replaces alertDialog, which the Set and Cancel
     * handlers dismiss. The current field text chooses the unit. The first picker shows 40 to 220
     * for centimetres or 1 to 7 for feet. The third picker's index is set to 0 for centimetres and
     * 1 for feet. The inch picker is shown only for feet.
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
        mCmInchPicker.setMaxValue(mCmFeet.length - 1);
        mCmInchPicker.setDisplayedValues(mCmFeet);
        mCmInchPicker.setWrapSelectorWheel(false);

        mCmInchPicker.setOnValueChangedListener(valueChange);


        userHeight = etHeight.getText().toString();
        if (TextUtils.isEmpty(userHeight)) {
            // An empty field starts from mCM entry 130 plus the centimetre unit, so it takes the
            // centimetre branch below.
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
                // Drops the unit and the single space that the Set button writes before it. For
                // example "170 " followed by the unit gives an index of 4, and substring(0, 3) is
                // "170".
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
                // The text has the form written by the Set button: feet, feet unit, space, inches,
                // inches unit. Everything before the feet unit is the feet number.
                feetVal = userHeight.substring(0, feetIndex);
                calculatedFeet = Integer.parseInt(feetVal);

            }
            mCmFeetPicker.setValue(Integer.parseInt(feetVal));

            // Without an inches part the feet value is reused
            String inchsVal = feetVal;
            if (inchesIndex != -1) {
                // Skips exactly two characters after the feet number, the feet unit and the space.
                // This matches the Set button's text only while the feet unit is one character
                // long.
                inchsVal = userHeight.substring(feetIndex + 2, inchesIndex);
                calculatedInch = Integer.parseInt(inchsVal);
            }

            mInchPicker.setValue(Integer.parseInt(inchsVal));
            mCmInchPicker.setValue(1);

        }


        btnSet.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Stores the chosen values and writes the field text in the same formats that the
                // parsing above reads back. It does not change heightPickerStatus.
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

        btnCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        alertDialog.show();

    }

    private void showGenderDialog() {
        alertDialog = new Dialog(PersonalInfoScreen.this, com.obbetia.connect.healthmanager.data.R.style.CustomDialog);
        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alertDialog.setContentView(R.layout.gender_picker_dialog);
        alertDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

        Button btnSet = (Button) alertDialog.findViewById(R.id.buttonSet);
        Button btnCancel = (Button) alertDialog.findViewById(com.obbetia.connect.healthmanager.data.R.id.buttonCancel);

        // Index 0 shows the male label and index 1 the female label, matching genderChange.
        NumberPicker holderMinus = (NumberPicker) alertDialog.findViewById(R.id.gender_picker);
        holderMinus.setMinValue(0);
        holderMinus.setMaxValue(mGender.length - 1);
        holderMinus.setDisplayedValues(mGender);
        holderMinus.setWrapSelectorWheel(false);
        holderMinus.setOnValueChangedListener(genderChange);

        userGender = etgender.getText().toString();

        // Any text without the male label selects index 1, including an empty field.
        if (userGender.contains(getResources().getString(com.obbetia.connect.healthmanager.core.R.string.PersonalInfo_Segment_Male))) {
            holderMinus.setValue(0);

        } else {

            holderMinus.setValue(1);
        }

        btnSet.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Uses the stored code rather than the wheel position, so the field shows the last
                // gender the user scrolled to.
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
     * Inserts the User row, sets Constants.DOB, the Height* fields, IS_GUEST and USER_ID, and
     * returns the insert's row id. If anything throws, it returns the max UserId read before the
     * insert, or 0 if the failure came before that read. userBirthDate must match
     * Constants.DATE_FORMAT, or the parse throws and nothing is stored.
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

            if (heightPickerStatus == 2) {
                Constants.HeightFeet = Integer.parseInt(mFeet);
                Constants.HeightInch = Integer.parseInt(mInch);
                // Feet and inches to centimetres. For example 5 ft 9 in is 69 in, times 2.54 is
                // 175.26, which rounds to 175.
                int totalInch = ((Constants.HeightFeet * 12) + Constants.HeightInch);
                double cmTemp = totalInch * 2.54;

                Constants.HeightCM = (int) Math.round(cmTemp);

            } else if (heightPickerStatus == 1) {
                Constants.HeightCM = Integer.parseInt(mCm);

                // Centimetres to feet and inches. For example 175 cm divided by 30.48 is 5.74,
                // truncated to 5 ft. 175 divided by 2.54 is 68.90, and 68.90 minus 60 rounds to 9
                // in.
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

            // Reads the highest existing id before the insert. It feeds the Source record number,
            // so the new row is tagged with the previous maximum. On an empty table max() yields
            // NULL.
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
            // Stores the parsed birth date in epoch milliseconds as a real number. This is the
            // parsed value, not the time-cleared calendar value used for Constants.DOB.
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

            // SQLite's insert returns the new row id, or -1 if the insert fails.
            userID = (int) sqLiteDatabase.insert("User", null, contentValues);


            // Reads back the row with the highest UserId, taken to be the one just inserted. The
            // loop keeps the last row seen.
            Cursor cursor3 = sqLiteDatabase.rawQuery("Select * From User Where UserId=(Select MAX(UserId) from User)", null);

            String userId = "";

            if (cursor3.moveToFirst()) {
                while (cursor3.isAfterLast() == false) {
                    userId = cursor3.getString(cursor3.getColumnIndex("UserId"));
                    cursor3.moveToNext();
                }
            }
            cursor3.close();
            // An empty userId makes parseInt throw, which the catch below handles. In that case
            // Constants.USER_ID keeps its old value.
            Constants.USER_ID = Integer.parseInt(userId);
            DatabaseManager.getInstance().closeDatabase();

        } catch (Exception e) {
            Log.e(TAG, "insertUserDetails()", e);
            log.error("insertUserDetails() - ", e);
            // Pairs with the openDatabase above so the database is also closed on the failure
            // path.
            DatabaseManager.getInstance().closeDatabase();
        }
        return userID;
    }


}
