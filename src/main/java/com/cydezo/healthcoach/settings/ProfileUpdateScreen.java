/*
 * Lets the user edit their profile (first and last name, birth date, gender, height) and writes
 * the changes to the local encrypted User table. Static values in Constants fill the form on
 * creation; date and height are then chosen through a date picker fragment and a NumberPicker
 * dialog that switches between centimetres and feet/inches. The counter field records which unit
 * mode is active and decides which height strings are parsed at save time. Save checks the
 * required fields, then an AsyncTask updates the User row, queues a JSON snapshot in
 * SynchronizationQueue, mirrors the values back into Constants and closes the screen, which starts
 * an upload when online.
 */
package com.cydezo.healthcoach.settings;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TableLayout;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.obbetia.connect.healthmanager.core.controls.DatePickerFragment;
import com.obbetia.connect.healthmanager.core.controls.OnDateCancelListener;
import com.obbetia.connect.healthmanager.core.controls.OnDateSetListener;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.data.datahelper.CommonDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.DeviceDataHelper;
import com.gardedex.connect.HealthForYou.R;
import com.gardedex.connect.HealthForYou.logger.Logger;
import com.gardedex.connect.HealthForYou.logger.LoggerFactory;
import com.gardedex.connect.HealthForYou.logger.dbmanager.DatabaseManager;
import com.cydezo.util.BaseActivity;
import com.cydezo.util.GIFHorizontalProgressDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

public class ProfileUpdateScreen extends BaseActivity implements View.OnClickListener, OnDateSetListener, OnDateCancelListener {

    /**
     * Lower bound of the centimetre picker; with END_CM this sets the range used whenever the
     * height dialog is in centimetre mode.
     */
    private static final int START_CM = 40;
    private static final int END_CM = 220;
    /**
     * File logger, written next to each Log.e call so errors go to both logcat and the app log.
     */
    private final Logger log = LoggerFactory.getLogger(ProfileUpdateScreen.class);
    private String TAG = ProfileUpdateScreen.class.getSimpleName();

    private EditText ed_fname, ed_lname, ed_bdate, ed_gender, ed_height;
    private RadioButton rd_male, rd_female;


    private Dialog dialog;
    private NumberPicker picker_cmfeet, picker_inch, picker_cm_inch;
    /**
     * cmfeet holds the unit labels shown by the unit picker; index 0 is centimetres and index 1 is
     * feet, which is the order valueChange relies on.
     */
    private String[] cm, cmfeet = null;

    /**
     * Last committed height values, set from Constants on load and from the dialog's Set button;
     * updateProfileSettings parses the ones matching the current counter.
     */
    private String strCm = "", strFeet = "", strInch = "";

    /**
     * Live picker values, kept up to date by the value-change listeners and used to convert
     * between units when the unit picker is turned.
     */
    private int cnt_cm = 0;
    private int cnt_feet = 0;
    private int cnt_inch = 0;
    private float inchVal;
    /**
     * Height unit mode: 1 means centimetres and 2 means feet plus inches; getUserDetails sets it
     * from Constants.METRIC_FORMAT and valueChange flips it.
     */
    private int counter = 1;

    /**
     * Date the birth-date picker opens on; onClick sets it before the picker is shown and
     * onDateSet writes the chosen fields into it.
     */
    private Calendar dateandtime;

    /**
     * Held as a field so the OK handler in showError can dismiss the dialog it belongs to.
     */
    private AlertDialog alertDialog;

    private GIFHorizontalProgressDialog mProgressDialog = null;


    final int RADIOBUTTON_ALERTDIALOG = 2;
    final CharSequence[] gender_radio = {"Female", "Male"};


    private CommonDataHelper commonDataHelper = null;
    private DeviceDataHelper deviceDataHelper = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_settings);
        final Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle("");
        actionBar.setDisplayShowHomeEnabled(false);

        // The order here fixes the unit picker's indexes: 0 selects centimetres and 1 selects
        // feet.
        cmfeet = new String[]{getString(com.obbetia.connect.healthmanager.core.R.string.PersonalInfo_CentimeterUnit), getString(com.obbetia.connect.healthmanager.core.R.string.PersonalInfo_FeetUnit)};

        deviceDataHelper = new DeviceDataHelper(this);
        commonDataHelper = new CommonDataHelper(this);

        ed_fname = (EditText) findViewById(R.id.ed_Profile_firstname);
        ed_lname = (EditText) findViewById(R.id.ed_profile_lastname);
        ed_bdate = (EditText) findViewById(R.id.ed_dob);
        ed_height = (EditText) findViewById(R.id.ed_height);
        ed_gender = (EditText) findViewById(R.id.ed_gender);

        rd_male = (RadioButton) findViewById(R.id.rd_male);
        rd_female = (RadioButton) findViewById(R.id.rd_female);
        RadioGroup rd_group = (RadioGroup) findViewById(R.id.rd_group_gender);
        rd_group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

            }
        });

        cm = new String[END_CM - START_CM + 1];

        int i = START_CM, j = 0;

        while (i < cm.length) {
            String cmString = String.valueOf(i);
            cm[j] = cmString;
            i++;
            j++;
        }

        // A DOB in Constants that does not match the expected pattern throws here; the exception
        // is logged and the rest of getUserDetails, including the height text and gender, is
        // skipped.
        try {
            getUserDetails();
        } catch (ParseException e) {
            Log.e(TAG, "onCheckedChanged()", e);
            log.error("onCheckedChanged() - ", e);
        }
        // Click listeners are attached only after the fields are filled, so the dialogs read the
        // loaded text.
        ed_bdate.setOnClickListener(this);
        ed_height.setOnClickListener(this);
        ed_gender.setOnClickListener(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.general_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Save consumes the event (returns true) whether or not validation passes; the database
        // work runs on the thread pool instead of the UI thread.
        switch (item.getItemId()) {
            case R.id.action_save:
                if (checkForValidation()) {
                    new UpdateDetailsTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
                return true;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }


    /* (non-Javadoc)
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    public void onClick(View v) {
        // Birth date, gender and height are read-only style fields that open pickers instead of
        // taking typed input.
        switch (v.getId()) {

            case R.id.ed_dob:
                // The locale is changed before the picker opens and restored in onDateSet or
                // onDateCancel, so every path out of the picker undoes this call.
                commonDataHelper.changeLocale(true);
                Bundle bundleDOB = null;
                // A non-empty field is parsed with Constants.DATE_FORMAT so the picker opens on
                // the stored date; an empty field opens on today.
                if (ed_bdate.getText().toString().length() != 0) {
                    try {
                        SimpleDateFormat sdf = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault());
                        Date dtDOB = sdf.parse(ed_bdate.getText().toString());
                        dateandtime = Calendar.getInstance();
                        dateandtime.setTime(dtDOB);
                    } catch (Exception e) {
                        Log.e(TAG, "showDatePickerDialog()", e);
                        log.error("showDatePickerDialog() - ", e);
                    }
                } else {
                    dateandtime = Calendar.getInstance();
                }
                // The Bundle ends up carrying the year, the zero-based month and the day of month
                // under the keys Year, Month and Day.
                int day = dateandtime.get(Calendar.YEAR);
                int month = dateandtime.get(Calendar.MONTH);
                int year = dateandtime.get(Calendar.DAY_OF_MONTH);
                bundleDOB = new Bundle();
                bundleDOB.putInt("Year", day);
                bundleDOB.putInt("Month", month);
                bundleDOB.putInt("Day", year);
                // The fragment is handed ed_bdate directly and reports back through onDateSet or
                // onDateCancel on this activity.
                DatePickerFragment datePickerFragment = DatePickerFragment.newInstance(ed_bdate);
                datePickerFragment.setArguments(bundleDOB);
                datePickerFragment.show(getSupportFragmentManager(), "datePicker");
                break;
            case R.id.ed_gender:
                showGendertDialog();
                break;
            case R.id.ed_height:
                showHeightDialog();
                break;

        }
    }

    /**
     * Collects a label for each empty required field and shows one alert listing them all; returns
     * true only if none are missing. First and last name are required only for non-guest users,
     * birth date and height always, and gender is never checked. Example: empty last name and
     * height give the required-field message followed by a newline, the last-name label, another
     * newline and the height label.
     */
    private boolean checkForValidation() {

        String strFirstName = "";
        String strLastName = "";
        String strHeight = "";
        String strDateOfBirth = "";
        String strGender = "";
        String validationMessage = "";
        boolean isValidData = true;
        strFirstName = ed_fname.getText().toString();
        strLastName = ed_lname.getText().toString();
        strDateOfBirth = ed_bdate.getText().toString();
        strHeight = ed_height.getText().toString();
        strGender = ed_gender.getText().toString();
        if (!Constants.IS_GUEST) {
            if (strFirstName.length() == 0) {
                isValidData = false;
                String requiredMessage = getString(com.obbetia.connect.healthmanager.core.R.string.GeneralInfo_Lbl_FirstName);
                validationMessage = validationMessage + "\n" + requiredMessage;
            }

            if (strLastName.length() == 0) {
                isValidData = false;
                String requiredMessage = getString(com.obbetia.connect.healthmanager.core.R.string.GeneralInfo_Lbl_LastName);
                validationMessage = validationMessage + "\n" + requiredMessage;
            }
        }

        if (strDateOfBirth.length() == 0) {
            isValidData = false;
            String requiredMessage = getString(com.obbetia.connect.healthmanager.core.R.string.PersonalInfo_Lbl_BirthDate);
            validationMessage = validationMessage + "\n" + requiredMessage;
        }

        if (strHeight.length() == 0) {
            isValidData = false;
            String requiredMessage = getString(com.obbetia.connect.healthmanager.core.R.string.PersonalInfo_Lbl_Height);
            validationMessage = validationMessage + "\n" + requiredMessage;
        }

        if (isValidData == false) {
            showError(getString(com.obbetia.connect.healthmanager.core.R.string.Validations_RequireFieldMessage) + validationMessage);
        }

        return isValidData;

    }

    /**
     * Show error popup for field wise validation
     *
     * @param message
     */
    private void showError(String message) {
        // Each call builds a new dialog and overwrites alertDialog, so OK always dismisses the
        // most recent one.
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle(getResources().getString(
                com.obbetia.connect.healthmanager.core.R.string.Alert_Header));
        alertDialogBuilder.setMessage(message);
        alertDialogBuilder.setNeutralButton("OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        alertDialog.dismiss();
                    }
                });
        alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }


    /**
     * Runs on the AsyncTask's background thread. It does nothing further unless
     * updateProfileSettings changed at least one row, so a failed or empty update leaves the
     * screen open. On success the birth date, gender and height are copied to the device user held
     * in Constants (when there is one) and persisted through DeviceDataHelper, and a flag is set
     * for other screens before finish() starts the upload.
     */
    private void updateUserDetails() {

        if (updateProfileSettings() > 0) {

            if (Constants.currentBF800User != null) {
                Constants.currentBF800User.setDob(Constants.DOB);
                Constants.currentBF800User.setGender(Constants.Gender);
                Constants.currentBF800User.setHeight(Constants.HeightCM);
                deviceDataHelper.updateDeviceClientDetails(Constants.currentBF800User);
            }
            Constants.isGewichtRecordAddedOrUpdated = true;
            finish();
        }
    }


    /**
     * Fills the form from the profile values cached in Constants. The stored DOB must use the
     * pattern yyyy-MM-dd'T'HH:mm:ss.SSS; it is reformatted with Constants.DATE_FORMAT for display.
     * The height text is built in the same formats the height dialog later parses back, and
     * counter is set so that a save without touching the height reuses the loaded values.
     */
    private void getUserDetails() throws ParseException {
        SimpleDateFormat sdfInput = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.getDefault());

        strCm = String.valueOf(Constants.HeightCM);
        if (ed_fname != null) {
            ed_fname.setText(Constants.FIRST_NAME);
            ed_fname.setSelection(ed_fname.getText().length());
        }
        if (ed_lname != null) {
            ed_lname.setText(Constants.LAST_NAME);
            ed_lname.setSelection(ed_lname.getText().length());
        }

        // Throws ParseException on a malformed DOB; onCreate catches it, so the height and gender
        // below are then not filled.
        Date d = sdfInput.parse(Constants.DOB);

        SimpleDateFormat formatter = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault());
        String strDOB = formatter.format(d);

        if (ed_bdate != null) {
            ed_bdate.setText(strDOB);
        }
        // Imperial display is feet plus the feet unit, a space, then inches plus the inches unit;
        // showHeightDialog depends on exactly this layout.
        if (Constants.METRIC_FORMAT.equals(Constants.IMPERIAL)) {
            ed_height.setText(Constants.HeightFeet + getString(com.obbetia.connect.healthmanager.core.R.string.PersonalInfo_FeetDisplayUnit) + " " + Constants.HeightInch + getString(com.obbetia.connect.healthmanager.core.R.string.PersonalInfo_InchesDisplayUnit));
            strFeet = String.valueOf(Constants.HeightFeet);
            strInch = String.valueOf(Constants.HeightInch);
            counter = 2;
        } else {
            ed_height.setText(Constants.HeightCM + " " + getString(com.obbetia.connect.healthmanager.core.R.string.PersonalInfo_CentimeterDisplayUnit));
            strCm = String.valueOf(Constants.HeightCM);
            counter = 1;
        }
        // Gender 1 checks male; any other value, including an unset 0, checks female.
        if (Constants.Gender == 1) {
            rd_male.setChecked(true);
        } else {
            rd_female.setChecked(true);
        }


    }

    /**
     * Builds the new User row from the form and returns the number of rows updated, or 0 if any
     * step throws, since the catch below swallows the exception. Height fields are recomputed only
     * when the committed value differs from Constants, so unchanged heights keep their stored
     * centimetre and feet/inch pair exactly.
     */
    private int updateProfileSettings() {
        int updatedRows = 0;


        SQLiteDatabase contentDatabase = DatabaseManager.getInstance().openDatabase();
        Cursor cursor = null;
        try {

            Date curDate = new Date();
            Date axaOnDate = new Date();

            // GlobalTime is written in UTC with this formatter; the birth date and DOB string
            // below use the device time zone.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.getDefault());
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
            long microTime = axaOnDate.getTime();

            final SimpleDateFormat formatter = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault());

            // The date text is parsed back with the same DATE_FORMAT used to display it, then cut
            // to the start of the day to give the millisecond value stored in the DOB column.
            Date dtDOB = formatter.parse(ed_bdate.getText().toString());
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(dtDOB);
            calendar.set(Calendar.HOUR, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            long dobLongDate = calendar.getTimeInMillis();


            // Centimetre mode: feet are cm / 30.48 truncated, inches the rounded remainder.
            // Example: 175 cm gives 5.74, so 5 ft; 175 × 0.3937008 = 68.90 in, 68.90 / 12 − 5 =
            // 0.741, × 12 = 8.9, rounded to 9 in.
            if (counter == 1) {
                if (Constants.HeightCM != Integer.parseInt(strCm)) {
                    Constants.HeightCM = Integer.parseInt(strCm);
                    Constants.HeightFeet = (int) ((Constants.HeightCM) / 30.48);
                    Constants.HeightInch = (int) Math.round((((float) (Constants.HeightCM * 0.3937008) / 12) - Constants.HeightFeet) * 12);

                    // Rounding can push the remainder to 12 inches, e.g. 182 cm gives 5 ft and
                    // 11.65 rounded to 12 in, which carries to 6 ft 0 in.
                    if (Constants.HeightInch == 12) {
                        Constants.HeightFeet++;
                        Constants.HeightInch = 0;
                    }
                }
            } else if (counter == 2) {
                // Feet/inch mode: centimetres come from total inches × 2.54, rounded. Example: 5
                // ft 9 in = 69 in × 2.54 = 175.26, stored as 175 cm.
                if (Constants.HeightFeet != Integer.parseInt(strFeet) || Constants.HeightInch != Integer.parseInt(strInch)) {
                    Constants.HeightFeet = Integer.parseInt(strFeet);
                    Constants.HeightInch = Integer.parseInt(strInch);
                    Constants.HeightCM = (int) Math.round((((Constants.HeightFeet * 12) + Constants.HeightInch)) * 2.54);
                }
            } else {
                // Recomputes from strCm when any of the three committed values differs from
                // Constants, using the same centimetre-to-feet conversion as mode 1.
                if (Constants.HeightCM != Integer.parseInt(strCm) || (Constants.HeightFeet != Integer.parseInt(strFeet) || Constants.HeightInch != Integer.parseInt(strInch))) {
                    Constants.HeightCM = Integer.parseInt(strCm);
                    Constants.HeightFeet = (int) ((Constants.HeightCM) / 30.48);
                    Constants.HeightInch = (int) Math.round((((float) (Constants.HeightCM * 0.3937008) / 12) - Constants.HeightFeet) * 12);


                    if (Constants.HeightInch == 12) {
                        Constants.HeightFeet++;
                        Constants.HeightInch = 0;
                    }
                }
            }


            // Gender is taken from whichever radio button is checked: 1 for male, 2 for female;
            // with neither checked Constants.Gender keeps its previous value.
            if (rd_male != null) {

                if (rd_male.isChecked()) {
                    Constants.Gender = 1;
                }
            }

            if (rd_female != null) {
                if (rd_female.isChecked()) {
                    Constants.Gender = 2;
                }
            }

            // The current User row is read first because its Source column is needed to build
            // UpdatedSource.
            String selectUserData = "UserId=" + Constants.USER_ID;
            cursor = contentDatabase.query("User", null, selectUserData, null, null, null, null);
            if (cursor != null && cursor.getCount() != 0 && cursor.moveToFirst()) {
                String userSource = cursor.getString(cursor.getColumnIndex("Source"));
                // UpdatedDate is the current time in epoch milliseconds, stored as a double.
                Constants.UPDATE_DATE = Double.parseDouble(String.valueOf(microTime));
                Constants.FIRST_NAME = ed_fname.getText().toString();
                Constants.LAST_NAME = ed_lname.getText().toString();
                Date dtDOB1 = formatter.parse(ed_bdate.getText().toString());
                // Constants.DOB is kept in the same pattern getUserDetails parses, so the next
                // time the screen opens it loads the new date.
                Constants.DOB = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.getDefault()).format(dtDOB1);

                // UpdatedSource is the app type/version and device id followed by the old Source
                // from its first "USE" onward; if the stored Source has no "USE", substring throws
                // and the catch leaves the result at 0.
                String updatedSource = Constants.APP_TYPE_AND_VERSION +
                        Constants.APP_DEVICE_ID +
                        userSource.substring(userSource.indexOf("USE"), userSource.length());

                ContentValues cv = new ContentValues();
                cv.put("UserId", Constants.USER_ID);
                cv.put("Password", Constants.encryptedPassword);
                cv.put("FirstName", Constants.FIRST_NAME);
                cv.put("LastName", Constants.LAST_NAME);
                cv.put("GlobalTime", sdf.format(curDate));
                cv.put("Gender", Constants.Gender);
                cv.put("DOB", Double.valueOf(dobLongDate));
                cv.put("HeightCM", Constants.HeightCM);
                cv.put("HeightFeet", Constants.HeightFeet);
                cv.put("HeightInch", Constants.HeightInch);
                cv.put("UpdatedDate", Constants.UPDATE_DATE);
                cv.put("UpdatedSource", updatedSource);

                // A snapshot for the sync queue is written only when the update actually changed a
                // row.
                updatedRows = contentDatabase.update("User", cv, "UserId=" + Constants.USER_ID, null);
                /*to add on history table*/
                if (updatedRows > 0) {
                    manageHistory();
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "updateProfileSettings()", e);
            log.error("updateProfileSettings() - ", e);
        } finally {
            // The cursor is closed and the database handle released through DatabaseManager on
            // every path, including after an exception.
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            if (contentDatabase != null) {
                if (contentDatabase != null && contentDatabase.isOpen()) {
                    DatabaseManager.getInstance().closeDatabase();
                }
            }
        }

        return updatedRows;
    }

    /**
     * Reads the freshly updated User row, turns it into a JSON string with
     * CommonDataHelper.getJSONString (each extra argument names a column, a type and an optional
     * date pattern), and inserts it into SynchronizationQueue with the user id and table name. It
     * opens and closes its own handle through DatabaseManager while updateProfileSettings still
     * holds one. Returns the new row id cast to int, which is -1 if the insert fails.
     */
    private long manageHistory() {
        long syncId = 0;

        SQLiteDatabase mySQLiteDatabase = DatabaseManager.getInstance().openDatabase();
        Cursor tableCursor = mySQLiteDatabase.rawQuery("Select * from User Where UserId=" + Constants.USER_ID, null);

        String tableData = CommonDataHelper.getJSONString(this, tableCursor,
                "DOB@DATE@yyyy-MM-dd'T'HH:mm:ss.SSS",
                "CreatedDate@DATE@yyyy-MM-dd'T'HH:mm:ss.SSS",
                "UpdatedDate@DATE@yyyy-MM-dd'T'HH:mm:ss.SSS", "DeviceId@String@");

        ContentValues syncRecordValues = new ContentValues();
        syncRecordValues.put("UserId", Constants.USER_ID);
        syncRecordValues.put("TableName", "User");
        syncRecordValues.put("RecordData", tableData);
        syncId = (int) mySQLiteDatabase.insert("SynchronizationQueue", null, syncRecordValues);

        tableCursor.close();


        DatabaseManager.getInstance().closeDatabase();
        return syncId;
    }


    /**
     * Builds the height dialog with three NumberPickers: value, inches and a unit selector. It
     * starts in centimetre layout, then switches to feet/inches if the current height text
     * contains the feet unit. counterOnOpen is captured so Cancel can undo a unit switch made
     * inside the dialog, while Set stores the picked values in the string fields for saving.
     */
    private void showHeightDialog() {
        final int counterOnOpen = counter;
        dialog = new Dialog(this, com.obbetia.connect.healthmanager.data.R.style.CustomDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.three_number_picker_dialog);
        dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);

        Button btnSet = (Button) dialog.findViewById(R.id.buttonSet);
        final Button btnCancel = (Button) dialog.findViewById(com.obbetia.connect.healthmanager.data.R.id.buttonCancel);
        picker_cmfeet = (NumberPicker) dialog.findViewById(R.id.number_picker1);
        picker_inch = (NumberPicker) dialog.findViewById(R.id.number_picker2);
        picker_cm_inch = (NumberPicker) dialog.findViewById(R.id.text_picker);

        // Centimetre defaults, used as is when the height field is empty; the inch picker starts
        // hidden.
        picker_cmfeet.setMinValue(START_CM);
        picker_cmfeet.setMaxValue(END_CM);
        picker_cmfeet.setWrapSelectorWheel(false);
        picker_cmfeet.setOnValueChangedListener(valueCMChange);


        picker_inch.setMinValue(0);
        picker_inch.setMaxValue(11);
        picker_inch.setWrapSelectorWheel(false);
        picker_inch.setVisibility(View.GONE);
        picker_inch.setOnValueChangedListener(valueInchChange);


        // The unit picker shows the cmfeet labels, so its values are 0 (centimetres) and 1 (feet).
        picker_cm_inch.setMinValue(0);
        picker_cm_inch.setMaxValue(cmfeet.length - 1);
        picker_cm_inch.setDisplayedValues(cmfeet);
        picker_cm_inch.setWrapSelectorWheel(false);
        picker_cm_inch.setOnValueChangedListener(valueChange);

        // Centimetre text is the number, a space and the unit, so the substring ends one character
        // before the unit. Example: "175", a space and the unit give index 4 and "175".
        if (ed_height.getText().toString().contains(getString(com.obbetia.connect.healthmanager.core.R.string.PersonalInfo_CentimeterDisplayUnit))) {
            TableLayout.LayoutParams lp = new TableLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT, 1.5f);
            lp.setMargins(8, 8, 8, 8);
            picker_cmfeet.setLayoutParams(lp);
            picker_cm_inch.setLayoutParams(lp);


            picker_cmfeet.setMinValue(START_CM);
            picker_cmfeet.setMaxValue(END_CM);
            picker_cmfeet.setWrapSelectorWheel(false);
            picker_cmfeet.setOnValueChangedListener(valueCMChange);
            String edtHeight = ed_height.getText().toString();
            int indexfeet = -1;
            String val = "";

            indexfeet = edtHeight.indexOf(getString(com.obbetia.connect.healthmanager.core.R.string.PersonalInfo_CentimeterDisplayUnit));
            val = indexfeet != -1 ? edtHeight.substring(0, indexfeet - 1) : "";


            // With wrapping off, NumberPicker clamps values outside 40–220 to the nearest bound.
            cnt_cm = Integer.parseInt(val);
            picker_cmfeet.setValue(Integer.parseInt(val));
            picker_cm_inch.setValue(0);
        } else if (ed_height.getText().toString().contains(getString(com.obbetia.connect.healthmanager.core.R.string.PersonalInfo_FeetDisplayUnit))) {


            // Feet mode limits the value picker to 1–7 ft; the inch listeners further restrict 1
            // ft to at least 4 in and 7 ft to at most 3 in, which is 16 in (41 cm) to 87 in (221
            // cm, clamped to 220).
            picker_cmfeet.setMinValue(1);
            picker_cmfeet.setMaxValue(7);
            picker_cmfeet.setWrapSelectorWheel(false);
            picker_cmfeet.setOnValueChangedListener(valueCMChange);


            picker_inch.setVisibility(View.VISIBLE);
            picker_inch.setOnValueChangedListener(valueInchChange);
            String edtHeight = ed_height.getText().toString();
            int indexfeet = -1;
            int indexInches = -1;
            String val = "";

            indexfeet = edtHeight.indexOf(getString(com.obbetia.connect.healthmanager.core.R.string.PersonalInfo_FeetDisplayUnit));
            indexInches = edtHeight.indexOf(getString(com.obbetia.connect.healthmanager.core.R.string.PersonalInfo_InchesDisplayUnit));

            if (indexfeet != -1) {
                val = edtHeight.substring(0, indexfeet);
                cnt_feet = Integer.parseInt(val);
            }


            picker_cmfeet.setValue(Integer.parseInt(val));

            if (indexInches != -1) {
                // indexfeet + 2 skips the feet unit and the following space, which holds when the
                // feet unit is one character, as in the format built by getUserDetails and the Set
                // button.
                val = edtHeight.substring(indexfeet + 2, indexInches);
                cnt_inch = Integer.parseInt(val);
            }

            picker_inch.setValue(Integer.parseInt(val));

            picker_cm_inch.setValue(1);
        }

        btnSet.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Only the unit active at the moment of Set is committed, and the text is written
                // in the format this dialog parses the next time it opens.
                if (counter == 1) {
                    strCm = String.valueOf(picker_cmfeet.getValue());
                    ed_height.setText(picker_cmfeet.getValue() + " " + getString(com.obbetia.connect.healthmanager.core.R.string.PersonalInfo_CentimeterDisplayUnit));
                } else if (counter == 2) {
                    strFeet = String.valueOf(picker_cmfeet.getValue());
                    strInch = String.valueOf(picker_inch.getValue());
                    ed_height.setText(picker_cmfeet.getValue() + getString(com.obbetia.connect.healthmanager.core.R.string.PersonalInfo_FeetDisplayUnit) + " " + picker_inch.getValue() + getString(com.obbetia.connect.healthmanager.core.R.string.PersonalInfo_InchesDisplayUnit));
                }
                dialog.dismiss();
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // valueChange may have flipped counter while the dialog was open; restoring it
                // keeps counter consistent with the unchanged height text.
                counter = counterOnOpen;
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Tracks the main picker's value under the current unit. In feet mode it also pulls the inches
     * into range when reaching the 1 ft or 7 ft ends, e.g. moving to 7 ft while 8 in is shown
     * resets the inches to 3.
     */
    public final NumberPicker.OnValueChangeListener valueCMChange = new NumberPicker.OnValueChangeListener() {

        public void onValueChange(NumberPicker picker, int oldVal, int newVal) {


            if (counter == 1) {
                cnt_cm = newVal;
            } else if (counter == 2) {
                cnt_feet = newVal;
                if (cnt_feet == 1 && cnt_inch < 4) {
                    cnt_inch = 4;
                    picker_inch.setValue(4);
                } else if (cnt_feet == 7 && cnt_inch > 3) {
                    cnt_inch = 3;
                    picker_inch.setValue(3);
                }

            }


        }
    };


    /**
     * Applies the same 1 ft minimum of 4 in and 7 ft maximum of 3 in as valueCMChange when the
     * inches are changed directly; inside those limits it just records the new value.
     */
    public final NumberPicker.OnValueChangeListener valueInchChange = new NumberPicker.OnValueChangeListener() {

        public void onValueChange(NumberPicker picker, int oldVal, int newVal) {


            if (cnt_feet == 1 && newVal < 4) {
                cnt_inch = 4;
                picker_inch.setValue(4);
            } else if (cnt_feet == 7 && newVal > 3) {
                cnt_inch = 3;
                picker_inch.setValue(3);
            } else {
                cnt_inch = newVal;
            }


        }
    };


    /**
     * Builds the same height dialog as showHeightDialog, line for line, so the same parsing rules,
     * limits and counter restore on Cancel apply.
     */
    private void showGendertDialog() {
        final int counterOnOpen = counter;
        dialog = new Dialog(this, com.obbetia.connect.healthmanager.data.R.style.CustomDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.three_number_picker_dialog);
        dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);

        Button btnSet = (Button) dialog.findViewById(R.id.buttonSet);
        final Button btnCancel = (Button) dialog.findViewById(com.obbetia.connect.healthmanager.data.R.id.buttonCancel);
        picker_cmfeet = (NumberPicker) dialog.findViewById(R.id.number_picker1);
        picker_inch = (NumberPicker) dialog.findViewById(R.id.number_picker2);
        picker_cm_inch = (NumberPicker) dialog.findViewById(R.id.text_picker);

        picker_cmfeet.setMinValue(START_CM);
        picker_cmfeet.setMaxValue(END_CM);
        picker_cmfeet.setWrapSelectorWheel(false);
        picker_cmfeet.setOnValueChangedListener(valueCMChange);


        picker_inch.setMinValue(0);
        picker_inch.setMaxValue(11);
        picker_inch.setWrapSelectorWheel(false);
        picker_inch.setVisibility(View.GONE);
        picker_inch.setOnValueChangedListener(valueInchChange);


        picker_cm_inch.setMinValue(0);
        picker_cm_inch.setMaxValue(cmfeet.length - 1);
        picker_cm_inch.setDisplayedValues(cmfeet);
        picker_cm_inch.setWrapSelectorWheel(false);
        picker_cm_inch.setOnValueChangedListener(valueChange);

        if (ed_height.getText().toString().contains(getString(com.obbetia.connect.healthmanager.core.R.string.PersonalInfo_CentimeterDisplayUnit))) {
            TableLayout.LayoutParams lp = new TableLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT, 1.5f);
            lp.setMargins(8, 8, 8, 8);
            picker_cmfeet.setLayoutParams(lp);
            picker_cm_inch.setLayoutParams(lp);


            picker_cmfeet.setMinValue(START_CM);
            picker_cmfeet.setMaxValue(END_CM);
            picker_cmfeet.setWrapSelectorWheel(false);
            picker_cmfeet.setOnValueChangedListener(valueCMChange);
            String edtHeight = ed_height.getText().toString();
            int indexfeet = -1;
            String val = "";

            indexfeet = edtHeight.indexOf(getString(com.obbetia.connect.healthmanager.core.R.string.PersonalInfo_CentimeterDisplayUnit));
            val = indexfeet != -1 ? edtHeight.substring(0, indexfeet - 1) : "";


            cnt_cm = Integer.parseInt(val);
            picker_cmfeet.setValue(Integer.parseInt(val));
            picker_cm_inch.setValue(0);
        } else if (ed_height.getText().toString().contains(getString(com.obbetia.connect.healthmanager.core.R.string.PersonalInfo_FeetDisplayUnit))) {


            picker_cmfeet.setMinValue(1);
            picker_cmfeet.setMaxValue(7);
            picker_cmfeet.setWrapSelectorWheel(false);
            picker_cmfeet.setOnValueChangedListener(valueCMChange);


            picker_inch.setVisibility(View.VISIBLE);
            picker_inch.setOnValueChangedListener(valueInchChange);
            String edtHeight = ed_height.getText().toString();
            int indexfeet = -1;
            int indexInches = -1;
            String val = "";

            indexfeet = edtHeight.indexOf(getString(com.obbetia.connect.healthmanager.core.R.string.PersonalInfo_FeetDisplayUnit));
            indexInches = edtHeight.indexOf(getString(com.obbetia.connect.healthmanager.core.R.string.PersonalInfo_InchesDisplayUnit));

            if (indexfeet != -1) {
                val = edtHeight.substring(0, indexfeet);
                cnt_feet = Integer.parseInt(val);
            }


            picker_cmfeet.setValue(Integer.parseInt(val));

            if (indexInches != -1) {
                val = edtHeight.substring(indexfeet + 2, indexInches);
                cnt_inch = Integer.parseInt(val);
            }

            picker_inch.setValue(Integer.parseInt(val));

            picker_cm_inch.setValue(1);
        }

        btnSet.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (counter == 1) {
                    strCm = String.valueOf(picker_cmfeet.getValue());
                    ed_height.setText(picker_cmfeet.getValue() + " " + getString(com.obbetia.connect.healthmanager.core.R.string.PersonalInfo_CentimeterDisplayUnit));
                } else if (counter == 2) {
                    strFeet = String.valueOf(picker_cmfeet.getValue());
                    strInch = String.valueOf(picker_inch.getValue());
                    ed_height.setText(picker_cmfeet.getValue() + getString(com.obbetia.connect.healthmanager.core.R.string.PersonalInfo_FeetDisplayUnit) + " " + picker_inch.getValue() + getString(com.obbetia.connect.healthmanager.core.R.string.PersonalInfo_InchesDisplayUnit));
                }
                dialog.dismiss();
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                counter = counterOnOpen;
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Reacts only to the unit picker. It converts the live height between units, changes counter
     * and the value picker's range, and adjusts the layout weights: 1.5 with two pickers in
     * centimetre mode, 1.0 with three pickers in feet mode.
     */
    public final NumberPicker.OnValueChangeListener valueChange = new NumberPicker.OnValueChangeListener() {

        public void onValueChange(NumberPicker picker, int oldVal, int newVal) {


            if (newVal == 0 && picker.getId() == picker_cm_inch.getId()) {

                counter = 1;
                picker_inch.setVisibility(View.GONE);
                // The range is changed before setValue so the converted centimetre value is not
                // clamped to the old 1–7 feet range.
                picker_cmfeet.setMinValue(START_CM);
                picker_cmfeet.setMaxValue(END_CM);
                picker_cmfeet.setWrapSelectorWheel(false);
                picker_cmfeet.setOnValueChangedListener(valueCMChange);


                NumberPicker picker_cm = (NumberPicker) dialog.findViewById(R.id.number_picker1);

                float cmval = 0;

                // Example: 5 ft 9 in gives 69 in, × 2.54 = 175.26, rounded to 175 cm.
                int total_feet = cnt_feet * 12;

                total_feet = total_feet + cnt_inch;
                cmval = Math.round((float) total_feet * 2.54);
                cnt_cm = (int) cmval;
                picker_cmfeet.setValue(cnt_cm);


                TableLayout.LayoutParams lp = new TableLayout.LayoutParams(
                        LayoutParams.MATCH_PARENT,
                        LayoutParams.WRAP_CONTENT, 1.5f);
                lp.setMargins(8, 8, 8, 8);
                picker_cmfeet.setLayoutParams(lp);
                picker_cm_inch.setLayoutParams(lp);


            } else if (newVal == 1 && picker.getId() == picker_cm_inch.getId()) {

                counter = 2;
                picker_inch.setVisibility(View.VISIBLE);
                picker_inch.setOnValueChangedListener(valueInchChange);
                picker_cmfeet.setMinValue(1);
                picker_cmfeet.setMaxValue(7);
                picker_cmfeet.setWrapSelectorWheel(false);
                picker_cmfeet.setOnValueChangedListener(valueCMChange);


                // Example: 175 cm gives 5 ft (5.74 truncated) and 68.90 in total; the remainder
                // 8.9 rounds to 9 in. A remainder that rounds to 12 carries into the feet.
                cnt_feet = (int) (cnt_cm / 30.48);
                inchVal = (float) (cnt_cm * 0.3937008);


                cnt_inch = (int) Math.round(((inchVal / 12) - cnt_feet) * 12);
                if (cnt_inch == 12) {
                    cnt_feet++;
                    cnt_inch = 0;
                }


                // Both values fall inside the 0–11 and 1–7 ranges set above; a feet value of 0 or
                // above 7 would be clamped by the picker.
                picker_inch.setValue(cnt_inch);
                picker_cmfeet.setValue(cnt_feet);

                TableLayout.LayoutParams lp = new TableLayout.LayoutParams(
                        LayoutParams.MATCH_PARENT,
                        LayoutParams.WRAP_CONTENT, 1.0f);
                lp.setMargins(8, 8, 8, 8);
                picker_cmfeet.setLayoutParams(lp);
                picker_inch.setLayoutParams(lp);
                picker_cm_inch.setLayoutParams(lp);


            }


        }
    };

    @Override
    public void finish() {
        super.finish();

        if (!Constants.IS_GUEST) {
            if (haveInternet()) {
                callSyncUploadRequest(Constants.activityContext);
            }
        }
        Constants.IS_NEW_TASK = true;
    }


    @Override
    public void onDateSet(int year, int month, int day) {
        dateandtime.set(Calendar.YEAR, year);
        dateandtime.set(Calendar.MONTH, month);
        dateandtime.set(Calendar.DAY_OF_MONTH, day);
        SimpleDateFormat formatter = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault());
        ed_bdate.setText(formatter.format(dateandtime.getTime()));
        // Restores the locale changed in onClick, then moves focus on to the height field.
        commonDataHelper.changeLocale(false);
        ed_height.requestFocus();
    }

    @Override
    public void onDateCancel() {
        commonDataHelper.changeLocale(false);
    }

    /**
     * Runs the save off the UI thread behind a non-cancelable progress dialog, which is shown only
     * if it is not already visible. On success updateUserDetails finishes the activity from the
     * background thread; onPostExecute then dismisses the dialog whether or not the save worked.
     */
    private class UpdateDetailsTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            if (mProgressDialog == null) {
                mProgressDialog = GIFHorizontalProgressDialog.getInstance();
            }
            if (!mProgressDialog.isVisible()) {
                mProgressDialog.setMessage(getString(com.obbetia.connect.healthmanager.core.R.string.login_dialog_desc));
                mProgressDialog.setCancelable(false);
                mProgressDialog.show(getFragmentManager(), TAG);
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            updateUserDetails();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            if (mProgressDialog != null && mProgressDialog.isVisible()) {
                mProgressDialog.dismiss();
            }
        }
    }
}
