package com.cydezo.healthcoach.registration;

import android.content.ContentValues;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;
import android.view.View;
import com.obbetia.connect.healthmanager.core.controls.OnDateCancelListener;
import com.obbetia.connect.healthmanager.core.controls.OnDateSetListener;
import com.obbetia.connect.healthmanager.core.json.ActivitySensorSettings;
import com.obbetia.connect.healthmanager.core.json.DeviceClassDurationSetting;
import com.obbetia.connect.healthmanager.core.json.PostCreateNewUserDetails;
import com.obbetia.connect.healthmanager.core.json.PostUpdateRegistrationDetails;
import com.obbetia.connect.healthmanager.core.json.UserProfilePicture;
import com.obbetia.connect.healthmanager.core.json.WaterSettings;
import com.obbetia.connect.healthmanager.core.json.WeightSettings;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.core.util.Enumeration;
import com.obbetia.connect.healthmanager.core.util.Utilities;
import com.obbetia.connect.healthmanager.data.datahelper.CommonDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.SettingsDataHelper;
import com.google.gson.Gson;
import com.cydezo.util.BaseActivity;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Registration screen that turns received user details into local settings rows. Every row is
 * keyed by Constants.USER_ID, so it must hold the registered user's id before any builder or
 * insert here runs.
 */
public class PersonalInfoScreen extends BaseActivity implements View.OnClickListener, OnDateSetListener,
        OnDateCancelListener, View.OnFocusChangeListener {

    private static final String TAG;
    /**
     * Read by the create builders. updateDetails is read only by the getUpdateSiteUser builders.
     */
    private PostCreateNewUserDetails newUserDetails;
    private PostUpdateRegistrationDetails updateDetails;
    private CommonDataHelper commonDataHelper = null;
    private SettingsDataHelper settingsDataHelper = null;

    /**
     * Builds the activity sensor settings row from newUserDetails. Both newUserDetails and its
     * activity sensor settings must be non-null, otherwise a NullPointerException is thrown.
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


        // CreatedDate takes the user record's global time, not a date from the activity settings.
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
     * Same columns as getAsSettingsContentValues, but read from updateDetails, which must be
     * non-null along with its activity sensor settings.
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
     * Stores the default device class list for Constants.USER_ID as one JSON string. All seven
     * classes start visible, in index order 0 to 6.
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

        // Gson writes each DeviceClass by its field names, so renaming name, showDevice or index
        // changes the keys in the stored JSON.
        String deviceClassList = new Gson().toJson(deviceClasses);
        Log.d("DeviceClassListValue", "" + deviceClassList);

        commonDataHelper.insertDeviceClassConfigration(Constants.USER_ID, deviceClassList);
    }


    /**
     * One entry of the device class configuration. index gives its position in the list.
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
     * Fills the app-wide Constants.currentUserActivitySensorSettings with registration defaults
     * and stores it. Any code that reads that object afterwards sees these values.
     */
    private void insertActivitySensorSettings(ActivitySensorSettings settingsAS) {

        int bmr = 0;
        try {
            Constants.currentUserActivitySensorSettings.setUserId(Constants.USER_ID);
            Constants.currentUserActivitySensorSettings.setGoalSteps(10000);


            // Walking stride defaults to 40% of Constants.HeightCM, rounded to whole centimetres.
            // For a height of 175 cm that gives 70 cm.
            Constants.currentUserActivitySensorSettings.setStrideWalkCM(Math.round(Constants.HeightCM * 0.4f));
            // Converts to whole inches first, then to feet. For example, 70 cm * 0.3937008 =
            // 27.56, which rounds to 28 in, and 28 / 12 = 2.333 ft.
            float strideFt = (float) (Math.round(0.3937008 * Constants.currentUserActivitySensorSettings.getStrideWalkCM()) / 12f);

            // Truncation keeps the whole feet and the remainder goes back to inches, so 2.333 ft
            // becomes 2 ft and round(0.333 * 12) = 4 in. The inch total was rounded before
            // dividing, so the inch part stays between 0 and 11.
            Constants.currentUserActivitySensorSettings.setStrideWalkFt((int) strideFt);
            Constants.currentUserActivitySensorSettings.setStrideWalkInch(Math.round((strideFt - Constants.currentUserActivitySensorSettings.getStrideWalkFt()) * 12));

            // The running stride is fixed rather than derived from height. 75 cm is about 29.5 in,
            // stored as 2 ft 6 in.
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


            // With the 70 kg default weight set above, this is 70 * 693 - 4500 = 44010. It must
            // come after the weight assignment because it reads that value back.
            float calBurnStep = Constants.currentUserActivitySensorSettings.getWeightKg() * 693f - 4500f;
            Constants.currentUserActivitySensorSettings.setCalorieBurnedPerStep(calBurnStep);

            // A BMR failure only prints the trace. bmr stays 0, and the settings are still
            // inserted with that value.
            try {
                bmr = Utilities.calculateBMR(Constants.currentUserActivitySensorSettings.getWeightKg());
            } catch (Exception e1) {
                e1.printStackTrace();
            }

            // Only the created date, global time and source come from settingsAS. Every other
            // field keeps the defaults set above, whatever settingsAS holds.
            Constants.currentUserActivitySensorSettings.setCreatedDate(settingsAS.getCreatedDate());
            Constants.currentUserActivitySensorSettings.setGlobalTime(settingsAS.getGlobalTime());
            Constants.currentUserActivitySensorSettings.setSource(settingsAS.getSource());
            Constants.currentUserActivitySensorSettings.setUpdatedSource("");
            Constants.currentUserActivitySensorSettings.setBMR(bmr);

            int calorie_Goal = (int) (Constants.currentUserActivitySensorSettings.getCalorieBurnedPerStep() * Constants.currentUserActivitySensorSettings.getGoalSteps() % 100f * 100f);
            Constants.currentUserActivitySensorSettings.setCalorieGoal(calorie_Goal);
            settingsDataHelper.insertASSettingsForHC(Constants.currentUserActivitySensorSettings);

        } catch (Exception e) {
            // Any exception skips the insert, but fields already set on the shared Constants
            // object keep their new values.
            Log.d(TAG, "insertActivitySensorSettings : " + e);
            e.printStackTrace();
        }
    }


    /**
     * Returns the helper's result, or 0 if setting up or inserting throws.
     */
    private int insertWaterSettingsDetails(WaterSettings settingsW) {

        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.getDefault());
        int watersettingsinser = 0;
        try {

            Constants.currentUserWaterSettings.setUserId(Constants.USER_ID);
            Constants.currentUserWaterSettings.setTargetWater(settingsW.getTargetWater());
            Constants.currentUserWaterSettings.setCreatedDate(settingsW.getCreatedDate());
            Constants.currentUserWaterSettings.setGlobalTime(settingsW.getGlobalTime());
            // The Source field is filled from the record identifier, not from a source field.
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


    private void insertWeightSettings(WeightSettings settingsW) {
        try {
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.getDefault());

            try {
                Constants.currentUserWeightSettings.setUserId(Constants.USER_ID);
                // Target weights start at zero. Only the timestamps and the identifier come from
                // settingsW.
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


    private void insertUserProfilePicture(UserProfilePicture settingsUP) {
        try {
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.getDefault());

            try {

                // When settingsUP is null the fields are left as they are. The insert below still
                // stores whatever Constants.currentUserProfilePicture already holds.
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
     * i must be a valid index into the device class duration list of newUserDetails, otherwise
     * get(i) throws.
     */
    private ContentValues getDeviceClassSettingsContentValues(int i) {
        ContentValues values = new ContentValues();
        values.put("UserId", Integer.valueOf(Constants.USER_ID));
        values.put("DeviceClassId", Integer.valueOf(((DeviceClassDurationSetting) newUserDetails.getDeviceClassDurationSetting().get(i)).getDeviceClassId()));
        values.put("Duration", ((DeviceClassDurationSetting) newUserDetails.getDeviceClassDurationSetting().get(i)).getDuration());
        values.put("StartTime", ((DeviceClassDurationSetting) newUserDetails.getDeviceClassDurationSetting().get(i)).getStartTime());
        values.put("EndTime", ((DeviceClassDurationSetting) newUserDetails.getDeviceClassDurationSetting().get(i)).getEndTime());
        values.put("CreatedDate", newUserDetails.getGlobalTime());
        values.put("UpdatedDate", ((DeviceClassDurationSetting) newUserDetails.getDeviceClassDurationSetting().get(i)).getUpdatedDate());
        // Revision comes from the user record, not from the duration entry, so every row built
        // from one response shares it.
        values.put("Revision", Integer.valueOf(newUserDetails.getRevision()));
        values.put("DeletedDate", ((DeviceClassDurationSetting) newUserDetails.getDeviceClassDurationSetting().get(i)).getDeletedDate());
        values.put("GlobalTime", ((DeviceClassDurationSetting) newUserDetails.getDeviceClassDurationSetting().get(i)).getGlobalTime());
        values.put("Source", ((DeviceClassDurationSetting) newUserDetails.getDeviceClassDurationSetting().get(i)).getSource());
        return values;
    }

    /**
     * Update counterpart of getDeviceClassSettingsContentValues, reading updateDetails. The same
     * index rule applies.
     */
    private ContentValues getUpdateSiteUserDeviceClassSettingsContentValues(int i) {
        ContentValues values = new ContentValues();
        values.put("UserId", Integer.valueOf(Constants.USER_ID));
        values.put("DeviceClassId", Integer.valueOf(((DeviceClassDurationSetting) updateDetails.getDeviceClassDurationSetting().get(i)).getDeviceClassId()));
        values.put("Duration", ((DeviceClassDurationSetting) updateDetails.getDeviceClassDurationSetting().get(i)).getDuration());
        values.put("StartTime", ((DeviceClassDurationSetting) updateDetails.getDeviceClassDurationSetting().get(i)).getStartTime());
        values.put("EndTime", ((DeviceClassDurationSetting) updateDetails.getDeviceClassDurationSetting().get(i)).getEndTime());
        values.put("CreatedDate", updateDetails.getGlobalTime());
        values.put("UpdatedDate", ((DeviceClassDurationSetting) updateDetails.getDeviceClassDurationSetting().get(i)).getUpdatedDate());
        values.put("Revision", Integer.valueOf(updateDetails.getRevision()));
        values.put("DeletedDate", ((DeviceClassDurationSetting) updateDetails.getDeviceClassDurationSetting().get(i)).getDeletedDate());
        values.put("GlobalTime", ((DeviceClassDurationSetting) updateDetails.getDeviceClassDurationSetting().get(i)).getGlobalTime());
        values.put("Source", ((DeviceClassDurationSetting) updateDetails.getDeviceClassDurationSetting().get(i)).getSource());
        return values;
    }

    /**
     * Only the columns below are written; this row has no UpdatedDate or DeletedDate.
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
        // IsNewRecord is always true here, whatever the glucose settings report.
        values.put("IsNewRecord", Boolean.valueOf(true));
        values.put("GlobalTime", newUserDetails.getGlucoseSettings().getGlobalTime());
        values.put("Source", newUserDetails.getGlucoseSettings().getSource());
        return values;
    }

    private ContentValues getSystemSettingsContentValues() {
        ContentValues values;

        values = new ContentValues();
        values.put("UserId", Integer.valueOf(Constants.USER_ID));
        values.put("DateFormat", newUserDetails.getSettings().getDateFormat());
        values.put("TimeFormat", newUserDetails.getSettings().getTimeFormat());
        values.put("MetricFormat",  newUserDetails.getSettings().getMetricFormat());
        // Building these values also changes the app-wide Constants.METRIC_FORMAT, even if the
        // returned row is never saved.
        Constants.METRIC_FORMAT = newUserDetails.getSettings().getMetricFormat();
        values.put("Language", newUserDetails.getSettings().getLanguage());
        // If the package lookup fails, the Version column gets an empty string instead of a
        // "Version " text.
        String strVersion = "";
        PackageManager pckManager = getPackageManager();
        PackageInfo pckInfo;
        try {
            pckInfo = pckManager.getPackageInfo(getPackageName(), 0);
            strVersion = "Version " + pckInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        values.put("Version", strVersion);
        // The first day of week comes from Constants, not from the received settings.
        values.put("FirstDayOfWeek", Integer.valueOf(Constants.FIRST_DAY_OF_WEEK));
        values.put("GlobalTime", newUserDetails.getSettings().getGlobalTime());

        // Unlike the other builders, CreatedDate here comes from the settings record itself, not
        // from the user's global time.
        values.put("CreatedDate", newUserDetails.getSettings().getCreatedDate());
        values.put("UpdatedDate", newUserDetails.getSettings().getUpdatedDate());
        values.put("Revision", Integer.valueOf(newUserDetails.getSettings().getRevision()));
        values.put("DeletedDate", newUserDetails.getSettings().getDeletedDate());
        values.put("IsDeleted", Boolean.valueOf(newUserDetails.getSettings().getIsDeleted()));
        values.put("IsNewRecord", Boolean.valueOf(newUserDetails.getSettings().getIsNewRecord()));
        values.put("Source", newUserDetails.getSettings().getSource());

        return values;
    }

    private ContentValues getUpdateSiteUserSystemSettingsContentValues() {
        ContentValues values;

        values = new ContentValues();
        values.put("UserId", Integer.valueOf(Constants.USER_ID));
        values.put("DateFormat", updateDetails.getSettings().getDateFormat());
        values.put("TimeFormat", updateDetails.getSettings().getTimeFormat());
        values.put("MetricFormat",  updateDetails.getSettings().getMetricFormat());
        // As in the create variant, building the update row also sets Constants.METRIC_FORMAT as a
        // side effect.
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

}
