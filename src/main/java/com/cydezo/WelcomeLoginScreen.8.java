package com.cydezo;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import com.obbetia.connect.healthmanager.core.json.GetValidateUserDetails;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.core.util.Enumeration;
import com.obbetia.connect.healthmanager.core.webservices.CheckSyncVersionService;
import com.obbetia.connect.healthmanager.data.datahelper.CommonDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.SettingsDataHelper;
import com.gardedex.connect.HealthForYou.logger.Logger;
import com.gardedex.connect.HealthForYou.logger.LoggerFactory;
import com.gardedex.connect.HealthForYou.logger.dbmanager.DatabaseManager;
import com.dalnenor.bleapi.ScannerService;
import com.dalnenor.bleapi.ScannerServiceSAS88;
import com.cydezo.healthcoach.application.ApplicationMgmt;
import com.cydezo.util.GIFHorizontalProgressDialog;
import com.cydezo.util.HFYSecurePreferences;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

public class WelcomeLoginScreen extends AppCompatActivity implements
        View.OnClickListener, View.OnFocusChangeListener {

    /**
     * Request and result codes for the data privacy screen. They are static but not final.
     */
    public static int DATA_PRIVACY_REQUEST = 101;
    public static int DATA_PRIVACY_RESULT_ACCEPT = 1;
    private static final String TAG;
    private final Logger log = LoggerFactory.getLogger(WelcomeLoginScreen.class);
    private CommonDataHelper commonDataHelper = null;

    private GIFHorizontalProgressDialog progressDialog = null;

    private EditText etLogInEmail = null;
    private EditText etLogInPassword = null;
    private Button btnLogin = null;

    private WebServiceTask webTask = null;
    private CheckUserExistsTask checkUserExistsTask = null;

    private GetValidateUserDetails validateUser = null;

    private SettingsDataHelper settingsDataHelper = null;

    private SharedPreferences sharedPreferences = null;

    /**
     * GDPR storing condition
     */
    private int isGDPRAcceptedByUser = 0;

    private void setUserDetails() throws android.net.ParseException, ParseException {
        Constants.FIRST_NAME = validateUser.getFirstName();
        Constants.LAST_NAME = validateUser.getLastName();

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
                "yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
        // Throws ParseException if the DOB does not match this pattern, so none of the later
        // fields are set.
        Date parsed = simpleDateFormat.parse(validateUser.getDOB());
        Calendar c = Calendar.getInstance();
        c.setTime(parsed);
        // Calendar.HOUR is the 12-hour field, so the AM/PM half is kept. For example,
        // 1990-05-04T15:30:10 becomes 1990-05-04T12:00:00.000, while 09:30:10 becomes
        // 00:00:00.000.
        c.set(Calendar.HOUR, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        long date = c.getTimeInMillis();
        Date dateValue = new Date(date);
        // The output pattern adds milliseconds, so the stored DOB always ends in ".000".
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
        // Read from the field before onStop clears it.
        Constants.PASSWORD = etLogInPassword.getText().toString();
        Constants.encryptedPassword = validateUser.getEncryptedPassword();
        Constants.FINAL_IDENTIFIER = validateUser.getFinalIdentifier();
        Constants.Gender = validateUser.getGender();

        // If the server sent no settings, this fills them from the local database first, because
        // the glucose and activity settings are dereferenced below without a null check.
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
        // Weight, water and the profile picture may still be null after the fallback, so each one
        // is guarded.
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

        // Email and salt are kept in secure preferences under "LogInUserDetails".
        HFYSecurePreferences pref = new HFYSecurePreferences(
                WelcomeLoginScreen.this,
                "LogInUserDetails",
                "SECURE_PREFERENCES_KEY_PLACEHOLDER", true);
        pref.putString("E-Mail",
                validateUser.getEmail());
        pref.putString("Salt",
                validateUser.getSalt());

    }

    private void updateCurrentUser() {
        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
        try {
            Cursor cursor = database.rawQuery("Select * from User where UserId="
                    + Constants.USER_ID, null);
            // IsLastActive is cleared only when a User row exists for the current USER_ID.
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

    /**
     * Both parameters are ignored. This always clears the stored device preferences and stops the
     * scanner service.
     */
    private void showAlertForSAS80Removal(int id, boolean val) {
        clearPreferences();
        disconnetDevice();
    }

    private void removeSAS80Device() {
        // Acts only when an SAS80 device is stored with a non-empty MAC address.
        if (Constants.currentUserAsDeviceSettingsForSAS80 != null && Constants.currentUserAsDeviceSettingsForSAS80.getMACAddress() != null && !Constants.currentUserAsDeviceSettingsForSAS80.getMACAddress().equals("")) {
            Constants.currentUserAsDeviceSettingsForSAS80.setMACAddress("");
            settingsDataHelper.updateASDeviceSettings(
                    Constants.currentUserAsDeviceSettingsForSAS80, true);
            // Reloads the settings after the update so Constants holds what the database now
            // stores.
            Constants.currentUserAsDeviceSettingsForSAS80 = settingsDataHelper
                    .getASDeviceSettingsByUserIdAndDeviceId(Constants.USER_ID, Enumeration.HealthForYouDeviceId.SAS80.getValue());
            clearPreferences();
            disconnetDevice();
        }
    }

    private void clearPreferences() {
        // With no preferences object, nothing is cleared.
        if (sharedPreferences != null) {
            SharedPreferences.Editor myprefEdt = sharedPreferences.edit();
            myprefEdt.putString("LastConnectedDeviceNameActivitySensor", null);
            myprefEdt.putString("LastConnectedDeviceMacActivitySensor", null);
            myprefEdt.putString("sas80_MACAdress", null);
            myprefEdt.putBoolean("isDisconnectedButAdded", false);
            myprefEdt.putBoolean("sas80Added", false);
            // commit() writes synchronously, so the cleared values are in place before the
            // disconnect intent below is sent.
            myprefEdt.commit();
        }
    }

    private void disconnetDevice() {
        // The scanner service needs API 18 or later. Below that, only a log entry is written.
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

    /**
     * Sends the same disconnect intent to ScannerService as disconnetDevice.
     */
    private void disconnetDeviceSAS82() {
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
    /**
     * Unlike the other variants, this one targets ScannerServiceSAS88.
     */
    private void disconnetDeviceSAS88() {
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
            // Disabled here and enabled again only on paths that end the login attempt.
            btnLogin.setEnabled(false);
            if (progressDialog == null) {
                progressDialog = GIFHorizontalProgressDialog.getInstance();
            }
            try {
                // Checks the dialog instance and the static flag so a second dialog is not shown
                // while one is already on screen.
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
                // A null response throws at contains() and ends in the catch below as 9.
                String result = CheckSyncVersionService.callWebErvice();
                log.info(TAG + " Synchronization Version Response : "
                        + result);
                Log.i(TAG, " Synchronization Version Response : "
                        + result);
                // An error body with a "Message" key is checked first, because that text would
                // otherwise be read as a boolean.
                if (result.contains("\"Message\"")) {
                    log.error("Response contain message : Other Error");
                    return 9;
                } else {
                    // Boolean.valueOf is true only for "true", ignoring case, so any other body
                    // gives 8.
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
            // 7 means the versions match, 8 means they differ, and 9 means any other error.
            if (result == 8) {
                dismissProgressDialog();
                if (!isFinishing()) {
                    showError(getResources().getString(
                            com.obbetia.connect.healthmanager.core.R.string.Synchronization_Version_NotMatched));
                }
                btnLogin.setEnabled(true);
            } else if (result == 7) {
                // Any earlier task is torn down before its field is replaced, so only one instance
                // of each task runs.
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

    private class DeviceClass {
        private String name;
        private boolean showDevice;
        private int index;

        public DeviceClass(String name, boolean showDevice, int index) {
            super();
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

    @Override
    protected void onPause() {
        super.onPause();
        // Dismissed here so the dialog does not outlive the visible activity.
        dismissProgressDialog();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        try {
            // Only the accept result continues the login. Any other result leaves the user on this
            // screen.
            if (requestCode == DATA_PRIVACY_REQUEST
                    && resultCode == DATA_PRIVACY_RESULT_ACCEPT) {
                // Set before the login response is inserted, so the insert runs with consent
                // recorded as 1.
                isGDPRAcceptedByUser = 1;
                insertLoginRespInDatabase(DatabaseManager
                        .getInstance().openDatabase());
                getSharedPreferences("pref", MODE_PRIVATE).getBoolean(
                        "IS_APP_TOUR_SHOWN", false);
                insetDeviceClassDefault();

                Intent homeIntent = new Intent(WelcomeLoginScreen.this,
                        TabbedActivity.class);
                // The welcome screen is closed before home starts, and finish() removes this
                // screen, so Back does not return to the login.
                ApplicationMgmt.closeWelcomeScreenNew();
                startActivity(homeIntent);

                finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onStop() {
        // Entered credentials are cleared whenever the screen is no longer visible.
        etLogInEmail.setText("");
        etLogInPassword.setText("");
        etLogInEmail.clearFocus();
        etLogInPassword.clearFocus();
        super.onStop();
    }
}
