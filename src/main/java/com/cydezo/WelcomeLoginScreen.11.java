package com.cydezo;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.obbetia.connect.healthmanager.core.json.ASDeviceSettings;
import com.obbetia.connect.healthmanager.core.json.ActivitySensorSettings;
import com.obbetia.connect.healthmanager.core.json.DeviceClientDetails;
import com.obbetia.connect.healthmanager.core.json.DeviceClientRelationship;
import com.obbetia.connect.healthmanager.core.json.UserProfilePicture;
import com.obbetia.connect.healthmanager.core.json.WeightSettings;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.data.datahelper.CommonDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.UserDataHelper;
import com.cydezo.healthcoach.application.ApplicationMgmt;
import com.cydezo.util.GIFHorizontalProgressDialog;
import com.cydezo.util.HFYSecurePreferences;
import java.util.ArrayList;

public class WelcomeLoginScreen extends AppCompatActivity implements View.OnClickListener, View.OnFocusChangeListener {
    /**
     * Used as the fragment tag when the progress dialog is shown.
     */
    private static final String TAG;
    /**
     * Instance of the {@link com.obbetia.connect.healthmanager.data.datahelper.CommonDataHelper} class.
     */
    private CommonDataHelper commonDataHelper = null;

    private GIFHorizontalProgressDialog progressDialog = null;

    private ArrayList<String> deviceClassNames = null;

    private SharedPreferences deviceClassSharedPreferences = null;

    private UserDataHelper userDataHelper = null;

    private SharedPreferences sharedPreferences = null;

    private HFYSecurePreferences securePreferences = null;

    private class DeletionTask extends AsyncTask<Integer, Void, Integer> {

        @Override
        protected void onPreExecute() {
            // The dialog is shown only when neither this instance nor the shared static flag
            // reports it showing. This avoids stacking a second progress dialog when one is
            // already up.
            if (progressDialog == null) {
                progressDialog = GIFHorizontalProgressDialog.getInstance();
            }
            if (!progressDialog.isVisible()) {
                if (!GIFHorizontalProgressDialog.isShowing) {
                    progressDialog.setMessage(getResources().getString(com.obbetia.connect.healthmanager.core.R.string.login_dialog_desc));
                    progressDialog.show(getFragmentManager(), TAG);
                }
            }
        }

        @Override
        protected Integer doInBackground(Integer... params) {
            userDataHelper.deleteUser(Constants.USER_ID, WelcomeLoginScreen.this);
            // The per-user keys are built from Constants.USER_ID, so they must be removed before
            // USER_ID is reset to 0 below. Otherwise the keys ending in "_0" would be targeted and
            // the real user's entries would remain.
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
            Constants.SBM37DeviceConfiguration = null;
            Constants.SBC53DeviceConfiguration = null;
            Constants.GL50DeviceConfiguration = null;
            Constants.BF800DeviceConfiguration = null;
            Constants.SPO55DeviceConfiguration = null;
            Constants.SFT76DeviceConfiguration = null;
            Constants.SFT81DeviceConfiguration = null;
            // The null assignment above is overridden here, so BF800DeviceConfiguration ends up as
            // an empty object rather than null after logout.
            Constants.BF800DeviceConfiguration = new DeviceClientRelationship();
            Constants.currentBm75User = null;
            Constants.currentSBM68User = null;
            Constants.currentSBM37User = null;
            Constants.currentSBC53User = null;
            Constants.currentBF800User = null;
            // As with the BF800 configuration, currentBF800User is left as an empty
            // DeviceClientDetails, never null.
            Constants.currentBF800User = new DeviceClientDetails();
            Constants.currentUserActivitySensorSettings = null;
            // The settings holders are replaced with fresh empty objects instead of being left
            // null.
            Constants.currentUserActivitySensorSettings = new ActivitySensorSettings();
            Constants.currentUserWeightSettings = null;
            Constants.currentUserWeightSettings = new WeightSettings();
            Constants.currentUserProfilePicture = new UserProfilePicture();
            Constants.ImageBlob = null;
            Constants.ImageData = "";
            Constants.currentUserAsDeviceSettingsForSAS80 = new ASDeviceSettings();
            Constants.currentUserAsDeviceSettingsForSAS82 = new ASDeviceSettings();
            Constants.currentUserAsDeviceSettingsForSAS87 = new ASDeviceSettings();
            Constants.currentUserAsDeviceSettingsForSAS88 = new ASDeviceSettings();
            //Reset Device class list, marking every class as enabled.
            deviceClassNames = commonDataHelper.getDeviceClasses();
            SharedPreferences.Editor editor = deviceClassSharedPreferences.edit();
            for (String deviceClassName : deviceClassNames) {
                editor.putBoolean(deviceClassName, true);
            }

            //Default values
            editor.putInt("0", 1);
            editor.putInt("1", 2);
            editor.putInt("2", 3);
            editor.putInt("3", 4);
            editor.putInt("4", 5);
            editor.putInt("5", 6);
            // commit() writes synchronously, which is acceptable here because this runs off the UI
            // thread.
            editor.commit();
            // Callers must pass at least one Integer to execute(); the first one is returned
            // unchanged as the result code.
            return params[0];
        }

        @Override
        protected void onPostExecute(Integer resultCode) {
            dismissProgressDialog();
            startLogInScreenNew();
        }
    }

    private class DeleteExistingUserTask extends AsyncTask<Integer, Void, Integer> {
        @Override
        protected Integer doInBackground(Integer... params) {
            // deleting all settings and values of existing user
            userDataHelper.deleteUser(Constants.USER_ID, WelcomeLoginScreen.this);
            // These removals must run while Constants.USER_ID still holds the deleted user's id,
            // because it is set to 0 a few lines further down.
            securePreferences.removeValue("AccessToken_" + Constants.USER_ID);
            securePreferences.removeValue("SyncIntervalTime_" + Constants.USER_ID);
            sharedPreferences.edit().remove("needToShowCallTextPermissionForUser_" + Constants.USER_ID).commit();
            sharedPreferences.edit().remove("needToShowLocationPermissionForUser_" + Constants.USER_ID).commit();
            // Unlike DeletionTask, this task leaves IS_GUEST, the BF800 configuration and user,
            // and the device class preferences unchanged.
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
            Constants.SBM37DeviceConfiguration = null;
            Constants.SBC53DeviceConfiguration = null;
            Constants.GL50DeviceConfiguration = null;
            Constants.SPO55DeviceConfiguration = null;
            Constants.SFT76DeviceConfiguration = null;
            Constants.SFT81DeviceConfiguration = null;
            Constants.currentBm75User = null;
            Constants.currentSBM68User = null;
            Constants.currentSBM37User = null;
            Constants.currentSBC53User = null;
            Constants.currentUserActivitySensorSettings = null;
            Constants.currentUserActivitySensorSettings = new ActivitySensorSettings();
            Constants.currentUserWeightSettings = null;
            Constants.currentUserWeightSettings = new WeightSettings();
            Constants.currentUserProfilePicture = new UserProfilePicture();
            Constants.ImageBlob = null;
            Constants.ImageData = "";
            Constants.currentUserAsDeviceSettingsForSAS80 = new ASDeviceSettings();
            Constants.currentUserAsDeviceSettingsForSAS82 = new ASDeviceSettings();
            Constants.currentUserAsDeviceSettingsForSAS87 = new ASDeviceSettings();
            Constants.currentUserAsDeviceSettingsForSAS88 = new ASDeviceSettings();
            return params[0];
        }

        @Override
        protected void onPostExecute(Integer resultCode) {
            // opening the login screen once deletion process is completed
            if (resultCode == 3) {
                startLogInScreenNew();
            }
        }
    }

    /**
     * A task that updates the user from the stored details and then opens the main screen.
     */
    private class UpdateUserTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            // setDetails() runs before updateUser(), and both run off the UI thread.
            setDetails();
            updateUser();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // The device class defaults are inserted on the UI thread before the tabbed screen is
            // started.
            insetDeviceClassDefault();

            getSharedPreferences("pref", Context.MODE_PRIVATE).getBoolean("IS_APP_UPGRADE", false);

            Intent intent = new Intent(WelcomeLoginScreen.this, TabbedActivity.class);

            ApplicationMgmt.closeWelcomeScreenNew();

            startActivity(intent);
            // finish() removes this screen from the back stack, so pressing back from
            // TabbedActivity does not return here.
            finish();

        }
    }
}
