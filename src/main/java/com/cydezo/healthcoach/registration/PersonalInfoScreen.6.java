package com.cydezo.healthcoach.registration;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import com.obbetia.connect.healthmanager.core.controls.OnDateCancelListener;
import com.obbetia.connect.healthmanager.core.controls.OnDateSetListener;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.core.util.Enumeration;
import com.obbetia.connect.healthmanager.core.util.Utilities;
import com.obbetia.connect.healthmanager.data.datahelper.SettingsDataHelper;
import com.gardedex.connect.HealthForYou.R;
import com.gardedex.connect.HealthForYou.logger.Logger;
import com.gardedex.connect.HealthForYou.logger.LoggerFactory;
import com.gardedex.connect.HealthForYou.logger.dbmanager.DatabaseManager;
import com.cydezo.WelcomeScreenNew;
import com.cydezo.healthcoach.application.ApplicationMgmt;
import com.cydezo.util.BaseActivity;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * Personal-info step of registration. It also writes the default settings rows for a new user and
 * shows the terms-of-use dialog before registration goes on.
 */
public class PersonalInfoScreen extends BaseActivity implements View.OnClickListener, OnDateSetListener,
        OnDateCancelListener, View.OnFocusChangeListener {

    private final Logger log = LoggerFactory.getLogger(PersonalInfoScreen.class);

    private static final String TAG;

    private EditText etBirthDate, etHeight;

    // DeviceClassDurationSettings data
    private int BloodPressureClass = 1, BloodGlucoseClass = 2;

    private Intent allInfo;

    private Button btnnothanks = null, btnsignup = null;
    private AlertDialog alertBtnDialog = null;
    private boolean isTermsOfUserClicked = false;
    // to insert and fetch data from DB
    private SettingsDataHelper settingsDataHelper = null;
    private EditText etFirstName = null;
    private EditText etSurName = null;
    private TextView text_button = null;
    private View terms_connditions_view;
    private Button termsconditions;
    private View dataprivacypolicy_view;
    private Button dataprivacypolicy;

    /**
     * Inserts the user's general Settings row and returns its row id, or -1 if the insert failed.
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
        // The glucose and device-class-duration rows also store Constants.GLOBAL_TIME, so this
        // method must run before them for all rows to carry the same time.
        Constants.GLOBAL_TIME = DateformatUTC.format(currentDate);
        int maxId = 0;
        String source = "";
        // On an empty table max() returns one NULL row, which getInt reads as 0, so the first
        // record number is built from 0.
        Cursor cursor = db.rawQuery("select max(SettingId) from Settings", null);
        if (cursor != null) {
            cursor.moveToFirst();
            maxId = cursor.getInt(0);
        }
        cursor.close();
        // The Source tag is app type and version, device id, "SET", then a record number built
        // from the current highest SettingId.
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
            // If the package cannot be found, Version is stored as an empty string.
            version = "Version " + info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        cv.put("Version", version);
        // CreatedDate uses the formatter with no time zone set, so it is in the device's default
        // zone, while GlobalTime above is in UTC.
        cv.put("CreatedDate", SQLitedateFormatUTC.format(currentDate));
        int i = (int) db.insert("Settings", null, cv);
        DatabaseManager.getInstance().closeDatabase();
        return i;
    }

    /**
     * Fills the shared Constants.currentUserActivitySensorSettings with guest defaults and saves
     * it.
     */
    private int insertActivitySensorSettingsForGuest() {
        SimpleDateFormat SQLitedateFormatUTC = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.getDefault());
        int i = 0;
        try {
            // ActivitySensor - Settings
            Constants.currentUserActivitySensorSettings.setUserId(Constants.USER_ID);
            Constants.currentUserActivitySensorSettings.setGoalSteps(10000);
            // Walking stride is 40% of height, then split into feet and inches. Example: HeightCM
            // 175 gives 70 cm; 70 × 0.3937008 = 27.56, rounded to 28 in; 28 / 12 = 2.33 ft, so 2
            // ft and round(0.33 × 12) = 4 in.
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
            // With the default 70 kg this is 693 × 70 − 4500 = 44010.
            Constants.currentUserActivitySensorSettings.setCalorieBurnedPerStep((float) 693 * Constants.currentUserActivitySensorSettings.getWeightKg() - 4500);
            int bmrValue = 0;
            try {
                // If the BMR calculation throws, BMR is stored as 0.
                bmrValue = Utilities.calculateBMR(Constants.currentUserActivitySensorSettings.getWeightKg());
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            Constants.currentUserActivitySensorSettings.setCreatedDate(SQLitedateFormatUTC.format(new Date()));
            Constants.currentUserActivitySensorSettings.setBMR(bmrValue);
            // Takes (per-step value × goal steps) modulo 100, times 100. With the defaults, 44010
            // × 10000 = 440100000, remainder 0, so the calorie goal is 0.
            Constants.currentUserActivitySensorSettings.setCalorieGoal((int)((Constants.currentUserActivitySensorSettings.getCalorieBurnedPerStep() * Constants.currentUserActivitySensorSettings.getGoalSteps() % 100) * 100));
            // Returns 0 if any step above throws; otherwise whatever the helper returns.
            i = settingsDataHelper.insertASSettingsForHC(Constants.currentUserActivitySensorSettings);
        } catch (Exception e) {
            Log.d(TAG, "insertActivitySensorSettings : " + e);
            e.printStackTrace();
        }
        return i;
    }

    /*WATER*/
    private int insertWaterSettingsForGuest() {
        SimpleDateFormat SQLitedateFormatUTC = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.getDefault());
        int i = 0;
        try {
            // UserWaterSettings
            Constants.currentUserWaterSettings.setUserId(Constants.USER_ID);
            // Water target defaults to 10 for a new user.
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
        SimpleDateFormat SQLitedateFormatUTC = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.getDefault());
        int i = 0;
        try {
            // UserWeightSettings
            Constants.currentUserWeightSettings.setUserId(Constants.USER_ID);
            // A weight target of 0 in both units means no target is set yet.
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
        SimpleDateFormat DateformatUTC = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS",
                Locale.getDefault());
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        ContentValues cv = new ContentValues();
        // These defaults are written into shared Constants as well as into the row, so code that
        // reads Constants afterwards sees mg_dL with 110–160 mg/dL and 6.0–8.8 mmol.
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
        // Each time below is set on today's date in the device's time zone, since this formatter
        // has no zone and no milliseconds; only the time of day is changed between rows.
        SimpleDateFormat DateformatUTC = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss",
                Locale.getDefault());
        Calendar c = Calendar.getInstance();
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        int maxId = 0;
        // getDeviceClassDurationSettingsForGuest reads DEVICE_CLASS_ID, DURATION, START_TIME and
        // END_TIME from Constants, so all four must be set before each insert call.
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
        // Two blood pressure windows (Morning, Evening) and four glucose windows (Breakfast,
        // Lunch, Dinner, Bedtime) are inserted in this order.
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
        // From here on the record number comes from the previous insert's row id in i rather than
        // from a new max() query; a failed insert leaves i at -1.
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
        // End is set on the same date as start, so EndTime 03:59:59 is earlier than StartTime
        // 22:00:00; this window runs past midnight.
        c.set(Calendar.HOUR_OF_DAY, 3);
        c.set(Calendar.MINUTE, 59);
        c.set(Calendar.SECOND, 59);
        Constants.END_TIME = DateformatUTC.format(c.getTime());
        source = Constants.APP_TYPE_AND_VERSION + Constants.APP_DEVICE_ID + "DDS"
                + Utilities.getRecordNumber(i);
        i = (int) db.insert("DeviceClassDurationSettings", null,
                getDeviceClassDurationSettingsForGuest(source));
        DatabaseManager.getInstance().closeDatabase();
        // Only the row id of the last (Bedtime) insert is returned, or -1 if that insert failed.
        return i;
    }

    /**
     * Builds one DeviceClassDurationSettings row from the values currently held in Constants; the
     * caller sets those values first. CreatedDate is in the device's default time zone.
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
        super.onBackPressed();
        Intent back = new Intent(PersonalInfoScreen.this, WelcomeScreenNew.class);
        // A guest's typed values are kept in Constants, so they are still available after the
        // welcome screen is shown again.
        if (Constants.IS_GUEST) {
            Constants.FIRST_NAME = etFirstName.getText().toString();
            Constants.LAST_NAME = etSurName.getText().toString();
            Constants.Height = etHeight.getText().toString();
            try {
                // The field shows the date in Constants.DATE_FORMAT; it is stored in DOB as
                // yyyy-MM-dd'T'HH:mm:ss.SSS. If parsing fails, the error is logged and DOB keeps
                // its old value.
                Date date = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault()).parse(etBirthDate.getText().toString());
                Constants.DOB = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS").format(date);
            } catch (Exception e) {
                log.error(TAG + " onBackPressed - error:" + e.getMessage() + ", " + e.getCause());
            }
        } else {
            // A registering user's details are passed on as extras, which needs allInfo to be set
            // on this path. The newsletter flags default to 0 when missing.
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

    @Override
    public void finish() {
        super.finish();
        // This runs on every finish, including the back path, so IS_NEW_TASK is true whenever this
        // screen closes.
        Constants.IS_NEW_TASK = true;
    }

    private void showTermsofUseDialog() {
        new AlertDialog.Builder(PersonalInfoScreen.this).setTitle(
                com.dalnenor.bleapi.R.string.app_name);
        insetDeviceClassDefault();
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(PersonalInfoScreen.this);
        alertBuilder.setTitle(com.dalnenor.bleapi.R.string.app_name);
        LayoutInflater inflater = getLayoutInflater();
        View layout = inflater.inflate(R.layout.button_layout,
                (ViewGroup) findViewById(R.id.rootButton));
        text_button = (TextView) layout.findViewById(R.id.text_button);
        text_button.setText(getResources().getString(com.obbetia.connect.healthmanager.core.R.string.TermsofUse_Alert_Message));
        btnnothanks = (Button) layout.findViewById(R.id.btnTermsConditions);
        // In this layout btnTermsConditions acts as Cancel and btnDataPrivacyPolicies acts as
        // Register; the separate termsconditions and dataprivacypolicy buttons open the two web
        // pages.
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
                // Cloud users go through UpdateGuestUserTask; all others go through
                // CheckSyncVersion.
                if (Constants.IS_CLOUD) {
                    // Runs on the thread pool executor, so the task is not queued behind other
                    // AsyncTasks on the default serial executor.
                    new UpdateGuestUserTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else {
                    new CheckSyncVersion().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            }
        });
        alertBuilder.setView(layout);
        alertBtnDialog = alertBuilder.show();
        // Every button closes the dialog, and this listener then clears isTermsOfUserClicked.
        alertBtnDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface arg0) {
                isTermsOfUserClicked = false;
            }
        });
    }

}
