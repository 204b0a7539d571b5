package com.cydezo.healthcoach.registration;

import android.content.ContentValues;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import com.obbetia.connect.healthmanager.core.controls.OnDateCancelListener;
import com.obbetia.connect.healthmanager.core.controls.OnDateSetListener;
import com.obbetia.connect.healthmanager.core.json.ActivitySensorSettings;
import com.obbetia.connect.healthmanager.core.json.PostCreateNewUserDetails;
import com.obbetia.connect.healthmanager.core.json.UserProfilePicture;
import com.obbetia.connect.healthmanager.core.json.WaterSettings;
import com.obbetia.connect.healthmanager.core.json.WeightSettings;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.google.gson.Gson;
import com.gardedex.connect.HealthForYou.logger.Logger;
import com.gardedex.connect.HealthForYou.logger.LoggerFactory;
import com.gardedex.connect.HealthForYou.logger.dbmanager.DatabaseManager;
import com.cydezo.util.BaseActivity;
import com.cydezo.util.GIFHorizontalProgressDialog;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class PersonalInfoScreen extends BaseActivity implements View.OnClickListener, OnDateSetListener, OnDateCancelListener, View.OnFocusChangeListener {

    private static final String TAG;

    private GIFHorizontalProgressDialog progressDialog;
    private PostCreateNewUserDetails newUserDetails;
    private final Logger log = LoggerFactory.getLogger(PersonalInfoScreen.class);

    /**
     * Builds the Settings row from the server response. The local Settings row is only checked for
     * existence; none of its columns are read. The result is empty when the response has no
     * settings or no local row exists for Constants.USER_ID. newUserDetails must already be
     * assigned, because it is dereferenced without a null check.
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
                    // The version label is taken from the installed package, not from the server.
                    // If the package lookup fails, the Version column is left empty instead of
                    // aborting the whole row.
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
        // The cursor and the shared database handle are released on every path, including the
        // empty-result path. Each openDatabase call here is paired with one closeDatabase.
        cc.close();
        DatabaseManager.getInstance().closeDatabase();
        return cvFinalSettings;
    }

    /**
     * Mirrors getSystemSettingsCV for GlucoseSettings. It fills the values only when both the
     * response section and a local row exist, and otherwise returns an empty ContentValues.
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
                    // IsNewRecord is forced to true here rather than copied from the response,
                    // unlike the other settings builders.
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
     * Loads the first UserProfilePicture row into the static Constants fields and returns them as
     * a map. When no row exists, the map carries whatever those static fields already held, so
     * stale values from an earlier user can appear.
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
        // The map is filled from Constants after the cursor is closed, so the keys are always
        // present even when the query returned nothing.
        mapProfilePic.put("ImageBlob", Constants.ImageBlob);
        mapProfilePic.put("ImageData", Constants.ImageData);
        mapProfilePic.put("Source", Constants.Source);
        mapProfilePic.put("IsDeleted", Constants.IsDeleted);
        mapProfilePic.put("GlobalTime", Constants.GlobalTime);
        mapProfilePic.put("CreatedDate", Constants.CreatedDate);
        return mapProfilePic;
    }

    /**
     * Builds the ASSettings row from the response. It writes only the weight, stride and
     * bookkeeping columns. Goal, alarm and BMR values are handled by
     * getCurrentActivitySensorSettings instead.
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
     * Copies every field of cSensorSettings into the shared
     * Constants.currentUserActivitySensorSettings, but only when an ASSettings row exists locally.
     * Otherwise the shared object is returned unchanged. Callers get the shared instance, not a
     * new object.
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
            // Closing the cursor inside the try means it is skipped if a setter throws. The
            // database handle is still released in finally.
            cu.close();
        } catch (Exception ex) {
            ex.printStackTrace();
            Log.d(TAG, "getCurrentActivitySensorSettings : " + ex);
        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }
        // This is the same object other screens read through Constants, so the changes made above
        // are visible app-wide.
        return Constants.currentUserActivitySensorSettings;
    }

    /**
     * Same pattern as getCurrentActivitySensorSettings, for WeightSettings. Values come from the
     * argument, and the local row only gates whether they are applied.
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
     * Same pattern for WaterSettings. Without a local row, the shared
     * Constants.currentUserWaterSettings is returned as it was.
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
     * Same pattern for UserProfilePicture. Only the listed fields are copied, so any other fields
     * of the shared object keep their previous values.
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
     * Cancelling the date picker intentionally leaves all fields unchanged.
     */
    @Override
    public void onDateCancel(){

    }

    /**
     * A plain holder for a device entry. As a non-static inner class, each instance keeps a
     * reference to this activity.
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
     * Shows the progress dialog, then starts the site user update or the new user registration task.
     */
    private class UserOperationTask extends AsyncTask<Void, Void, Void> {

        /**
         * The dialog is a shared instance, and GIFHorizontalProgressDialog.isShowing is a static
         * flag. Checking both keeps a second show call from being made while another task already
         * displays it.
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
         * All the work of this task happens here on the UI thread. doInBackground is empty, so
         * this task only serves to show the dialog before branching.
         */
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            // Constants.IS_UPDATE_SITE_USER selects between updating an existing site user and
            // registering a new one. Exactly one of the two tasks is started.
            if (Constants.IS_UPDATE_SITE_USER) {
                try {
                    // THREAD_POOL_EXECUTOR lets the follow-up task run without queuing behind
                    // other AsyncTasks on the default serial executor. A failure to start it is
                    // only logged, so the dialog stays up.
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

        /**
         * Intentionally does nothing. Returning null still triggers onPostExecute.
         */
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
         * The result code read by onPostExecute: 1 means success and 0 means a network or IO
         * failure. It starts at 1, so only an IOException changes it.
         */
        int intentValue = 1;

        /**
         * Uses the same double check as UserOperationTask so that an already visible shared dialog
         * is reused rather than shown twice.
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
         * Replaces the dialog text with the first published string. Extra strings are ignored.
         */
        @Override
        protected void onProgressUpdate(String... message) {
            super.onProgressUpdate(message);
            progressDialog.setMessage(message[0]);
        }

        @Override
        protected Integer doInBackground(Void... params) {
            // The flag is consumed at the start, so it stays cleared even if registration then
            // fails.
            if (Constants.isGuestUserWantsToRegister) {
                Constants.isGuestUserWantsToRegister = false;
            }
            try {
                String registrationResponse = callNewUserWebService();
                Gson gson = new Gson();
                // newUserDetails must be assigned before the following steps, because this class's
                // settings builders dereference it without a null check. If the response parses to
                // null, those builders would throw.
                newUserDetails = gson.fromJson(registrationResponse, PostCreateNewUserDetails.class);
                // The order matters: the local guest data is updated before the profile picture
                // upload and the logout that follows it.
                storeImageTakeImage();
                updateGuestUserDatabase();
                checkUploadProfilePic("UpdateGuestUserTask",gson,newUserDetails);
                // Logout comes last, after the database and picture steps have used the current
                // user's data.
                logOutUser();
            } catch (IOException e) {
                e.printStackTrace();
                intentValue = 0;
                log.error(TAG +" UpdateGuestUserTask, error:", Log.getStackTraceString(e));
            }
            return intentValue;
        }

        @Override
        protected void onPostExecute(Integer result) {
            // The dialog is dismissed only if it is visible. This avoids touching a dialog that
            // another path has already closed.
            if (progressDialog.isVisible()) {
                progressDialog.dismiss();
            }

            // A result of 1 moves on to confirmation. Any other value shows the generic server
            // failure message, and the user stays on this screen.
            if (result == 1) {
                startConfirmationActivity();
            } else {
                showError(getResources().getString(com.obbetia.connect.healthmanager.core.R.string.ServerRequest_Msg_Failed));
            }

        }
    }


}
