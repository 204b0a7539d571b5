package com.cydezo;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.core.util.Utilities;
import com.obbetia.connect.healthmanager.data.datahelper.CommonDataHelper;
import com.google.gson.Gson;
import com.gardedex.connect.HealthForYou.R;
import com.gardedex.connect.HealthForYou.logger.dbmanager.DatabaseManager;
import com.cydezo.healthcoach.application.ApplicationMgmt;
import com.cydezo.healthcoach.controls.PinDialog;
import com.cydezo.healthcoach.widget.cs_textview.HFTextviewRobotoRegular;
import java.util.ArrayList;
import java.util.Locale;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

public class WelcomeScreenNew  extends AppCompatActivity implements View.OnClickListener, View.OnFocusChangeListener {
    private static final String TAG;
    private TextView btn_guest_user = null;
    private TextView btn_cancel = null;
    private Intent mIntent = null;
    private CommonDataHelper commonDataHelper = null;
    private String  defaultLocale = "";
    private String clickedOn = null;
    private EditText etEmail = null;
    private EditText ed_emailaddRepeat = null;
    private EditText etPassword = null;
    private EditText etConfirmPassword = null;
    private ScrollView svWelcomeScreen ;
    private HFTextviewRobotoRegular tvInformationNewsLetter,tvpersonalizedNewsLetter;
    private CheckBox informationNewsLetter, personalizedNewsLetter;
    private ImageView ivInformationNewsLetter, ivPersonalizedNewsLetter;


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_guest_user:
                clickedOn = btn_guest_user.getText().toString();
                // Guest mode is flagged before the existing guest is looked up.
                Constants.IS_GUEST= true;
                checkGuestUser();
            break;

            case R.id.btn_cancel:
                // After registration, cancel closes the whole task. Otherwise the caller gets
                // RESULT_OK with FromWelcome = true.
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
                if (validationForRegistraion()) {
                    if (haveInternet()) {
                        // Guest mode is cleared only after local validation passes and a
                        // connection is available, just before the e-mail existence check.
                        Constants.IS_GUEST= false;
                        callWebServiceForCheckUserEmailExistance();
                    } else {
                        showError(getResources().getString(com.obbetia.connect.healthmanager.core.R.string.Warning_NoInternet));
                    }
                }
            break;

            // Tapping the checkbox only expands the explanation when the flag is 1 and only
            // collapses it when the flag is 0; any other combination leaves the panel as it is.
            // The arrow icon below toggles regardless of the flag.
            case R.id.personalizedNewsLetter:
                if(isCheckBoxTwoExpanded){
                    if(Constants.isPersonalisedNewsletter == 0){
                        isCheckBoxTwoExpanded = false;
                        tvpersonalizedNewsLetter.setVisibility(View.GONE);
                        // Rotating to 359 rather than 0 continues in the same direction as the 0
                        // to 180 turn and ends at about the starting position.
                        ivPersonalizedNewsLetter.animate().rotation(359f).setDuration(700);
                    }
                }else if(Constants.isPersonalisedNewsletter == 1){
                    isCheckBoxTwoExpanded = true;
                    tvpersonalizedNewsLetter.setVisibility(View.VISIBLE);
                    // Posted so the scroll runs after the newly visible text has been laid out;
                    // scrolling at once would use the old, shorter content height.
                    svWelcomeScreen.post(new Runnable() {
                        @Override
                        public void run() { svWelcomeScreen.fullScroll(ScrollView.FOCUS_DOWN); }
                    });
                    ivPersonalizedNewsLetter.animate().rotation(180f).setDuration(700);
                }
            break;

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

    private void checkGuestUser() {

        SQLiteDatabase sqliteDatabase = DatabaseManager.getInstance().openDatabase();

        try {

            // Matches guest rows (IsGuestUser = 1) or rows with IsLastActive = 0. Only the first
            // matching row is read.
            Cursor rs = sqliteDatabase.query("User", null, "IsGuestUser = ?"
                            + " OR IsLastActive = ?",
                    new String[]{String.valueOf(1), String.valueOf(0)}, null, null, null);
            Log.i(TAG, "IsGuestUser : " + rs.getCount());
            int cRet = 0;
            int userID = 0;
            int SafeLogin = 0;
            String safeLoginPin = null;
            String userLanguage = null;

            if (rs != null && rs.getCount() != 0 && rs.moveToFirst()) {
                cRet = rs.getCount();

                while (!rs.isAfterLast()) {
                    // Constants.USER_ID is set from the first row before the dialog is shown. The
                    // PIN check and the update or deletion tasks later act on this id.
                    Constants.USER_ID = rs.getInt(rs.getColumnIndex("UserId"));
                    // userID holds the IsGuestUser flag, not the user id: 1 means a guest row, 0
                    // means another user. loginAsGuest branches on it.
                    userID = rs.getInt(rs.getColumnIndex("IsGuestUser"));
                    SafeLogin = rs.getInt(rs.getColumnIndex("SafeLogin"));
                    safeLoginPin =  rs.getString(rs.getColumnIndex("SafeLoginPIN"));
                    break;
                }
            }

            if (rs != null) {
                rs.close();
                rs = null;
            }

            // userLanguage is never assigned in this method, so it reaches loginAsGuest as null
            // and the locale switch there is skipped.
            if (cRet > 0) {
                loginAsGuest(userID, SafeLogin, safeLoginPin, userLanguage);
            } else {
                // No matching row: go straight to the personal info screen.
                SharedPreferences mPrefs = getSharedPreferences("pref", 0);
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

            // Closed through DatabaseManager, which also opened it, and only when still open.
            if (sqliteDatabase != null && sqliteDatabase.isOpen()) {
                DatabaseManager.getInstance().closeDatabase();
            }

        }
    }

    private void loginAsGuest(final int userID, final int SafeLogin, final String safeLoginPin, final String userLanguage) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(com.obbetia.connect.healthmanager.core.R.string.Alert_Header);
        // For another user (0) the No button only dismisses. For a guest (1) it keeps the existing
        // guest and behind a PIN prompt when one is stored.
        if (userID == 0) {
            builder.setMessage(com.obbetia.connect.healthmanager.core.R.string.Registration_AnotherUserAlreadyExists).setNegativeButton(com.obbetia.connect.healthmanager.core.R.string.btn_No, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                }
            });
        } else {
            builder.setMessage(com.obbetia.connect.healthmanager.core.R.string.Registration_GuestUserAlreadyExists).setNegativeButton(com.obbetia.connect.healthmanager.core.R.string.btn_No, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {

                    // A PIN is required only when SafeLogin is 1 and a non-empty PIN is stored.
                    // Otherwise the existing guest is updated without a prompt.
                    if (userID == 1 && SafeLogin == 1 && null != safeLoginPin && safeLoginPin.length() > 0) {

                        if(null != userLanguage  && userLanguage.length() > 0){
                            Utilities.setLocale(userLanguage, WelcomeScreenNew.this);
                        }
                        showCodeLockAlertDialog(true, 1);

                    } else {
                        showAlertForSAS80Removal(1,true);
                        new UpdateUserTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
                    }
                }
            });
        }
        // Not cancelable, so the user must choose Yes or No.
        builder.setCancelable(false)
                .setPositiveButton(com.obbetia.connect.healthmanager.core.R.string.btn_Yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        // Yes removes the existing data. With a stored PIN, the user must first
                        // enter it, and deletion then runs as DeleteExistingUserTask with flag 1.
                        // Without a PIN, DeletionTask runs at once with flag 2.
                        if (userID == 1 && SafeLogin == 1) {

                            if (null != safeLoginPin && safeLoginPin.length() > 0) {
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
     * Dispatch after a correct PIN: (1, true) update the guest; (1, false)
     * DeleteExistingUserTask(1); (2, true) DeletionTask(2); (3, true) DeleteExistingUserTask(3);
     * (3, false) login screen. For (2, false) the dialog is only dismissed.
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

                    // When no row exists or the stored PIN is empty, nothing happens and the
                    // dialog stays open.
                    if (rs.getCount() > 0) {
                        rs.moveToFirst();
                        String pin = rs.getString(rs.getColumnIndex("SafeLoginPIN"));

                        if (null != pin && pin.length() > 0) {

                            // Exact, case-sensitive match. On a mismatch a toast is shown and the
                            // dialog stays open for another try.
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
                // Restores the locale only when defaultLocale holds a non-empty value, undoing a
                // switch made before the prompt.
                if (null != defaultLocale && defaultLocale.length() > 0) {

                    Utilities.setLocale(defaultLocale,
                            WelcomeScreenNew.this);
                }
                dialog.dismiss();
            }
        }, true, true);
        pinDialog.show();
    }

    @Override
    public void onBackPressed() {
        Constants.isCloudUserWantsToRegister = false;
        // finishAffinity closes this activity together with all below it in the task.
        if (Constants.IS_REGISTRATION_PROCESS_DONE) {
            finishAffinity();
        } else {
            // When opened with a fromActivity extra, the default back handling is not called. The
            // database instance is closed unless the caller was TabbedActivity.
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
        if (Constants.IS_CLOUD) {
            // mIntent must be non-null here when IS_CLOUD is set, since getIntExtra is called on
            // it directly.
            if (mIntent.getIntExtra("From", 0) == 1) {
                Utilities.setLocale(Constants.LANGUAGE, this);
            }
        } else {
            // Both sides use language-country with a hyphen, for example "de_DE" becomes "de-DE"
            // to compare with the system's "de-DE". The comparison ignores case.
            changeDeviceLocale(Locale.getDefault().toString().replace("_", "-"), getDefaultLocale());
        }
        // When set, every resume empties the form and unticks both newsletter boxes.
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

    private boolean isCheckBoxOneExpanded =false, isCheckBoxTwoExpanded =false;

    private boolean isNeedToClearForm = false;

    /**
     * Stores seven device classes, all shown, with indices 0 to 6 in list order, as one JSON
     * string for Constants.USER_ID. The first element serializes as
     * {"name":"BloodPressure","showDevice":true,"index":0}.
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
        // Runs on the UI thread from onPostExecute, after the background update has finished.
        commonDataHelper.insertDeviceClassConfigration(Constants.USER_ID, listString);

    }

    /**
     * setDetails runs before updateUser. The default device classes are stored before
     * TabbedActivity starts, and this screen is then finished.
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
            SharedPreferences mPrefs = getSharedPreferences("pref", 0);
            mPrefs.getBoolean("IS_APP_UPGRADE", false);
            Intent intent = new Intent(WelcomeScreenNew.this, TabbedActivity.class);
            startActivity(intent);
            finish();
        }
    }

    /**
     * Serialized by Gson, so the field names become the JSON keys; renaming a field changes the
     * stored configuration format.
     */
    private class DeviceClass {

        private String name;
        private boolean showDevice;
        private int index;

        public DeviceClass(String name, boolean showDevice,int index) {
            this.name = name;
            this.showDevice=showDevice;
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
     * Reads the system locale, not the app's possibly overridden one. Returns "" when it cannot be
     * read.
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
     * When the two locales differ, the guest button text is reloaded from resources so it follows
     * the current locale. commonDataHelper is created here if still null.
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

}
