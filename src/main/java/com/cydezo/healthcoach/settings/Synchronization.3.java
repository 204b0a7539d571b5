package com.cydezo.healthcoach.settings;

import android.content.ContentValues;
import android.util.Log;
import com.obbetia.connect.healthmanager.core.json.CloudUUID;
import com.obbetia.connect.healthmanager.core.json.UploadDataCounts;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.data.datahelper.DeviceDataHelper;
import com.google.gson.Gson;
import com.gardedex.connect.HealthForYou.logger.dbmanager.DatabaseManager;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;
import net.sqlcipher.database.SQLiteDatabase;

/**
 * Holds the table names used by the upload check and the state it leaves behind. Each table name
 * serves as a key into recordCounterMap, a TableName in SynchronizationQueue and a TableName in
 * SyncHistoryDetail.
 */
public class Synchronization {

    private final String TAG = Synchronization.class.getSimpleName();
    /**
     * Renaming one of these strings changes three things together: the counter lookup, the queue
     * rows deleted, and, where a block uses the field for the history row, the history row
     * updated.
     */
    private String sync_user = "User";
    private String sync_SystemSettings = "Settings";
    private String sync_GlucoseSettings = "GlucoseSettings";
    private String sync_ASSettings = "ASSettings";
    private String sync_WeightSettings = "WeightSettings";
    private String sync_WaterSettings = "WaterSettings";
    private String sync_DeviceClassDuration = "DeviceClassDurationSettings";
    private String sync_WaterMeasuremant = "WaterMeasurements";
    private String sync_Medication = "Medication";
    private String sync_MeasurementMedicationRef = "MeasurementMedicationRef";
    private String sync_UserDevices = "UserDevices";
    private String sync_SynchronizationQueue = "SynchronizationQueue";
    private String sync_SyncHistoryDetail = "SyncHistoryDetail";
    private String sync_DeviceClientDetails = "DeviceClientDetails";
    private String sync_DeviceClientRelationship = "DeviceClientRelationship";
    private String sync_ASMeasurementDetails = "ASMeasurementDetails";
    private String sync_ASMeasurements = "ASMeasurements";
    private String sync_SleepDetails = "SleepDetails";
    private String sync_SleepMaster = "SleepMaster";
    private String sync_UserProfilePictureMeasuremant = "UserProfilePicture";
    private String sync_ASDeviceSettings = "ASDeviceSettings";
    /**
     * Must hold a count for every table whose server count is positive. The comparisons read it
     * with get and no default, so a table with a positive server count needs an entry under
     * exactly the key used in its block.
     */
    private HashMap<String, Integer> recordCounterMap = null;
    private DeviceDataHelper deviceDataHelper = null;
    /**
     * Each table block overwrites this flag. After updateTableSyncHistoryDetail it reflects only
     * the last block that ran, not whether every table matched. For example, if Settings fails and
     * the POMeasurements block later matches, the flag ends up true.
     */
    private boolean uploadStatus;
    /**
     * Becomes true only when updateTableSyncHistoryDetail reaches its end. An exception in any
     * block or in the UUID step leaves it as it was.
     */
    private boolean uploadComplete;
    /**
     * Upper bound for the queue rows removed on a match. Queue rows with an ID above this value
     * stay in SynchronizationQueue, even for a table whose counts matched.
     */
    private int lastSyncQueueID;

    /**
     * Compares the server's uploaded record counts with the local counts per table. A matching
     * table gets upload status 5 in the sync history and its queue entries are removed; a
     * mismatching table gets status 4.
     */
    private void updateTableSyncHistoryDetail(String upSynchStringFilefile) {
        // One timestamp is taken for the whole call, so every history row updated here gets the
        // same UploadEndTime, whatever the order of the blocks.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.getDefault());
        // The pattern has no zone suffix, so the stored UploadEndTime is UTC only because of this
        // line. Readers of the column have to assume UTC.
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        String currentDateTime = sdf.format(new Date());
        // Holds the history spelling of each mismatching table, for example ScaleMeasurements
        // rather than the counter key ScaleMeasurement.
        ArrayList<String> failedArray = new ArrayList<>();
        // The database is opened here and closed only at the end of the method. An exception in
        // any step between the two skips closeDatabase.
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        // A null argument throws a NullPointerException here, before any parsing or database
        // change.
        System.out.println("upSynchStringFilefile" + upSynchStringFilefile.toString());
        Gson gson = new Gson();
        // A table the response leaves out keeps the default value of its field in
        // UploadDataCounts. With a zero default, that table's block below is skipped.
        UploadDataCounts jsonUploadDataCounts = gson.fromJson(upSynchStringFilefile, UploadDataCounts.class);


        // Only a positive server count touches the database. With zero, this table's history row
        // and queue rows are left exactly as they were. Worked example: the server reports 12 and
        // the local counter holds 12, so the history row gets status 5 and the User queue rows up
        // to lastSyncQueueID are deleted. If the local counter holds 11, the row gets status 4 and
        // the queue rows stay.
        if (jsonUploadDataCounts.getUserLastCount() > 0) {
            ContentValues values_SyncHistoryDetail_user = null;
            // The local count comes from recordCounterMap under the key "User". This must be the
            // number of rows that were sent for this table, or a correct upload is recorded as
            // status 4.
            if (jsonUploadDataCounts.getUserLastCount() == recordCounterMap.get(sync_user)) {
                values_SyncHistoryDetail_user = new ContentValues();
                values_SyncHistoryDetail_user.put("TableName",
                        "User");
                values_SyncHistoryDetail_user.put("UploadStatus",
                        5);
                values_SyncHistoryDetail_user.put("UploadEndTime",
                        currentDateTime);
                // Deletion is limited three ways: the current user, this table name, and queue IDs
                // up to lastSyncQueueID. Other users' rows, other tables' rows and later queue
                // rows are untouched.
                db.delete(
                        sync_SynchronizationQueue,
                        "UserId=? AND TableName=? AND ID <=?",
                        new String[]{"" + Constants.USER_ID, sync_user, "" + lastSyncQueueID});
                uploadStatus = true;
            } else {
                // The mismatch branch builds the same values as the match branch except for status
                // 4. It deletes nothing, so this table's queue rows survive into the next run.
                values_SyncHistoryDetail_user = new ContentValues();
                values_SyncHistoryDetail_user.put("TableName",
                        "User");
                values_SyncHistoryDetail_user.put("UploadStatus",
                        4);
                values_SyncHistoryDetail_user.put("UploadEndTime",
                        currentDateTime);
                failedArray.add("User");
                uploadStatus = false;
            }

            // This update runs after either branch. It matches on the current SYNC_HISTORY_ID and
            // the table name, so only this run's history row changes. If no such row exists,
            // nothing is updated and nothing is inserted.
            db.update(
                    sync_SyncHistoryDetail, values_SyncHistoryDetail_user,
                    "SyncHistoryId=? AND TableName=?",
                    new String[]{"" + Constants.SYNC_HISTORY_ID, "User"});

        }
        // Same rule as the User block. The counter key, the queue TableName and the history
        // TableName are all "UserDevices".
        if (jsonUploadDataCounts.getUserDevicesLastCount() > 0) {
            ContentValues values_syn_UserDevices = null;
            if (jsonUploadDataCounts.getUserDevicesLastCount() == recordCounterMap
                    .get(sync_UserDevices)) {

                values_syn_UserDevices = new ContentValues();

                values_syn_UserDevices
                        .put("TableName",
                                "UserDevices");
                values_syn_UserDevices.put(
                        "UploadStatus",
                        5);
                values_syn_UserDevices.put(
                        "UploadEndTime",
                        currentDateTime);
                // The table name comes from the field while the history update below uses the
                // literal, so the field must keep the value "UserDevices" for the two to stay
                // aligned.
                db.delete(
                        sync_SynchronizationQueue,
                        "UserId=? AND TableName=? AND ID <=?",
                        new String[]{"" + Constants.USER_ID, sync_UserDevices,
                                "" + lastSyncQueueID});
                uploadStatus = true;
            } else {
                values_syn_UserDevices = new ContentValues();
                values_syn_UserDevices
                        .put("TableName",
                                "UserDevices");
                values_syn_UserDevices.put(
                        "UploadStatus",
                        4);
                values_syn_UserDevices.put(
                        "UploadEndTime",
                        currentDateTime);
                failedArray.add("UserDevices");

                uploadStatus = false;
            }

            db.update(
                    sync_SyncHistoryDetail, values_syn_UserDevices,
                    "SyncHistoryId=? AND TableName=?", new String[]{"" + Constants.SYNC_HISTORY_ID,
                            "UserDevices"});

        }
        // The counter key and queue TableName come from sync_SystemSettings ("Settings"), which
        // matches the history literal "Settings".
        if (jsonUploadDataCounts.getSettingsLastCount() > 0) {


            ContentValues values_syn_settings = null;
            if (jsonUploadDataCounts.getSettingsLastCount() == recordCounterMap
                    .get(sync_SystemSettings)) {
                values_syn_settings = new ContentValues();
                values_syn_settings
                        .put("TableName",
                                "Settings");
                values_syn_settings.put(
                        "UploadStatus",
                        5);
                values_syn_settings.put(
                        "UploadEndTime",
                        currentDateTime);
                db.delete(
                        sync_SynchronizationQueue,
                        "UserId=? AND TableName=? AND ID <=?",
                        new String[]{"" + Constants.USER_ID, sync_SystemSettings,
                                "" + lastSyncQueueID});
                uploadStatus = true;
            } else {
                values_syn_settings = new ContentValues();
                values_syn_settings
                        .put("TableName",
                                "Settings");
                values_syn_settings.put(
                        "UploadStatus",
                        4);
                values_syn_settings.put(
                        "UploadEndTime",
                        currentDateTime);
                failedArray.add("Settings");

                uploadStatus = false;
            }

            db.update(
                    sync_SyncHistoryDetail, values_syn_settings,
                    "SyncHistoryId=? AND TableName=?", new String[]{"" + Constants.SYNC_HISTORY_ID,
                            "Settings"});

        }
        // Same match and mismatch handling, for ASSettings.
        if (jsonUploadDataCounts.getASSettingsLastCount() > 0) {
            ContentValues values_syn_ASSettings = null;
            if (jsonUploadDataCounts.getASSettingsLastCount() == recordCounterMap
                    .get(sync_ASSettings)) {
                values_syn_ASSettings = new ContentValues();
                values_syn_ASSettings
                        .put("TableName",
                                "ASSettings");
                values_syn_ASSettings.put(
                        "UploadStatus",
                        5);
                values_syn_ASSettings.put(
                        "UploadEndTime",
                        currentDateTime);
                db.delete(
                        sync_SynchronizationQueue,
                        "UserId=? AND TableName=? AND ID <=?",
                        new String[]{"" + Constants.USER_ID, sync_ASSettings,
                                "" + lastSyncQueueID});
                uploadStatus = true;
            } else {
                values_syn_ASSettings = new ContentValues();
                values_syn_ASSettings
                        .put("TableName",
                                "ASSettings");
                values_syn_ASSettings.put(
                        "UploadStatus",
                        4);
                values_syn_ASSettings.put(
                        "UploadEndTime",
                        currentDateTime);
                failedArray.add("ASSettings");

                uploadStatus = false;
            }

            db.update(
                    sync_SyncHistoryDetail, values_syn_ASSettings,
                    "SyncHistoryId=? AND TableName=?", new String[]{"" + Constants.SYNC_HISTORY_ID,
                            "ASSettings"});

        }
        // ASDeviceSettings follows the same pattern. Its field is declared last among the names
        // but is checked here, before the water settings.
        if (jsonUploadDataCounts.getASDeviceSettingsLastCount() > 0) {
            ContentValues values_syn_ASDeviceSettings = null;
            if (jsonUploadDataCounts.getASDeviceSettingsLastCount() == recordCounterMap
                    .get(sync_ASDeviceSettings)) {
                values_syn_ASDeviceSettings = new ContentValues();
                values_syn_ASDeviceSettings
                        .put("TableName",
                                "ASDeviceSettings");
                values_syn_ASDeviceSettings.put(
                        "UploadStatus",
                        5);
                values_syn_ASDeviceSettings.put(
                        "UploadEndTime",
                        currentDateTime);
                db.delete(
                        sync_SynchronizationQueue,
                        "UserId=? AND TableName=? AND ID <=?",
                        new String[]{"" + Constants.USER_ID, sync_ASDeviceSettings,
                                "" + lastSyncQueueID});
                uploadStatus = true;
            } else {
                values_syn_ASDeviceSettings = new ContentValues();
                values_syn_ASDeviceSettings
                        .put("TableName",
                                "ASDeviceSettings");
                values_syn_ASDeviceSettings.put(
                        "UploadStatus",
                        4);
                values_syn_ASDeviceSettings.put(
                        "UploadEndTime",
                        currentDateTime);
                failedArray.add("ASDeviceSettings");

                uploadStatus = false;
            }

            db.update(
                    sync_SyncHistoryDetail, values_syn_ASDeviceSettings,
                    "SyncHistoryId=? AND TableName=?", new String[]{"" + Constants.SYNC_HISTORY_ID,
                            "ASDeviceSettings"});

        }
        // Same pattern for WaterSettings. This is separate from the WaterMeasurements blocks
        // further down.
        if (jsonUploadDataCounts.getWaterSettingsLastCount() > 0) {
            ContentValues values_syn_WaterSettings = null;
            if (jsonUploadDataCounts.getWaterSettingsLastCount() == recordCounterMap
                    .get(sync_WaterSettings)) {
                values_syn_WaterSettings = new ContentValues();
                values_syn_WaterSettings
                        .put("TableName",
                                "WaterSettings");
                values_syn_WaterSettings.put(
                        "UploadStatus",
                        5);
                values_syn_WaterSettings.put(
                        "UploadEndTime",
                        currentDateTime);
                db.delete(
                        sync_SynchronizationQueue,
                        "UserId=? AND TableName=? AND ID <=?",
                        new String[]{"" + Constants.USER_ID, sync_WaterSettings,
                                "" + lastSyncQueueID});
                uploadStatus = true;
            } else {
                values_syn_WaterSettings = new ContentValues();
                values_syn_WaterSettings
                        .put("TableName",
                                "WaterSettings");
                values_syn_WaterSettings.put(
                        "UploadStatus",
                        4);
                values_syn_WaterSettings.put(
                        "UploadEndTime",
                        currentDateTime);
                failedArray.add("WaterSettings");

                uploadStatus = false;
            }

            db.update(
                    sync_SyncHistoryDetail, values_syn_WaterSettings,
                    "SyncHistoryId=? AND TableName=?", new String[]{"" + Constants.SYNC_HISTORY_ID,
                            "WaterSettings"});

        }

        // Same pattern for WeightSettings.
        if (jsonUploadDataCounts.getWeightSettingsLastCount() > 0) {
            ContentValues values_syn_WeightSettings = null;
            if (jsonUploadDataCounts.getWeightSettingsLastCount() == recordCounterMap
                    .get(sync_WeightSettings)) {
                values_syn_WeightSettings = new ContentValues();
                values_syn_WeightSettings
                        .put("TableName",
                                "WeightSettings");
                values_syn_WeightSettings.put(
                        "UploadStatus",
                        5);
                values_syn_WeightSettings.put(
                        "UploadEndTime",
                        currentDateTime);
                db.delete(
                        sync_SynchronizationQueue,
                        "UserId=? AND TableName=? AND ID <=?",
                        new String[]{"" + Constants.USER_ID, sync_WeightSettings,
                                "" + lastSyncQueueID});
                uploadStatus = true;
            } else {
                values_syn_WeightSettings = new ContentValues();
                values_syn_WeightSettings
                        .put("TableName",
                                "WeightSettings");
                values_syn_WeightSettings.put(
                        "UploadStatus",
                        4);
                values_syn_WeightSettings.put(
                        "UploadEndTime",
                        currentDateTime);
                failedArray.add("WeightSettings");

                uploadStatus = false;
            }

            db.update(
                    sync_SyncHistoryDetail, values_syn_WeightSettings,
                    "SyncHistoryId=? AND TableName=?", new String[]{"" + Constants.SYNC_HISTORY_ID,
                            "WeightSettings"});

        }

        // Same pattern for GlucoseSettings. The measurement counts for glucose are checked
        // separately under the key "GlucoseMeasurement".
        if (jsonUploadDataCounts.getGlucoseSettingsLastCount() > 0) {
            ContentValues values_syn_GlucoseSettings = null;
            if (jsonUploadDataCounts.getGlucoseSettingsLastCount() == recordCounterMap
                    .get(sync_GlucoseSettings)) {
                values_syn_GlucoseSettings = new ContentValues();
                values_syn_GlucoseSettings
                        .put("TableName",
                                "GlucoseSettings");
                values_syn_GlucoseSettings.put(
                        "UploadStatus",
                        5);
                values_syn_GlucoseSettings.put(
                        "UploadEndTime",
                        currentDateTime);
                db.delete(
                        sync_SynchronizationQueue,
                        "UserId=? AND TableName=? AND ID <=?",
                        new String[]{"" + Constants.USER_ID, sync_GlucoseSettings,
                                "" + lastSyncQueueID});

                uploadStatus = true;
            } else {
                values_syn_GlucoseSettings = new ContentValues();
                values_syn_GlucoseSettings
                        .put("TableName",
                                "GlucoseSettings");
                values_syn_GlucoseSettings.put(
                        "UploadStatus",
                        4);
                values_syn_GlucoseSettings.put(
                        "UploadEndTime",
                        currentDateTime);
                failedArray.add("GlucoseSettings");
                uploadStatus = false;
            }

            db.update(
                    sync_SyncHistoryDetail, values_syn_GlucoseSettings,
                    "SyncHistoryId=? AND TableName=?", new String[]{"" + Constants.SYNC_HISTORY_ID,
                            "GlucoseSettings"});

        }
        // The server count is getUserProfilePicLastCount, but the counter key, the queue TableName
        // and the history TableName are all "UserProfilePicture".
        if (jsonUploadDataCounts.getUserProfilePicLastCount() > 0) {
            ContentValues values_syn_UserProfilePictureMeasurements = null;
            if (jsonUploadDataCounts.getUserProfilePicLastCount() == recordCounterMap
                    .get(sync_UserProfilePictureMeasuremant)) {

                values_syn_UserProfilePictureMeasurements = new ContentValues();

                values_syn_UserProfilePictureMeasurements
                        .put("TableName",
                                "UserProfilePicture");
                values_syn_UserProfilePictureMeasurements
                        .put("UploadStatus",
                                5);
                values_syn_UserProfilePictureMeasurements
                        .put("UploadEndTime",
                                currentDateTime);
                db.delete(
                        sync_SynchronizationQueue,
                        "UserId=? AND TableName=? AND ID <=?",
                        new String[]{"" + Constants.USER_ID,
                                sync_UserProfilePictureMeasuremant,
                                "" + lastSyncQueueID});
                uploadStatus = true;
            } else {
                values_syn_UserProfilePictureMeasurements = new ContentValues();
                values_syn_UserProfilePictureMeasurements
                        .put("TableName",
                                "UserProfilePicture");
                values_syn_UserProfilePictureMeasurements
                        .put("UploadStatus",
                                4);
                values_syn_UserProfilePictureMeasurements
                        .put("UploadEndTime",
                                currentDateTime);
                failedArray.add("UserProfilePicture");

                uploadStatus = false;
            }

            db.update(
                    sync_SyncHistoryDetail, values_syn_UserProfilePictureMeasurements,
                    "SyncHistoryId=? AND TableName=?", new String[]{"" + Constants.SYNC_HISTORY_ID,
                            "UserProfilePicture"});

        }
        // The counter key, the queue TableName and the history TableName here are all
        // "DeviceClassDurationSettings", not the shorter field name.
        if (jsonUploadDataCounts.getDeviceClassDurationSettingsLastCount() > 0) {
            ContentValues values_syn_DeviceClassDuration = null;
            if (jsonUploadDataCounts.getDeviceClassDurationSettingsLastCount() == recordCounterMap
                    .get(sync_DeviceClassDuration)) {

                values_syn_DeviceClassDuration = new ContentValues();
                values_syn_DeviceClassDuration
                        .put("TableName",
                                "DeviceClassDurationSettings");
                values_syn_DeviceClassDuration
                        .put("UploadStatus",
                                5);
                values_syn_DeviceClassDuration
                        .put("UploadEndTime",
                                currentDateTime);
                db.delete(
                        sync_SynchronizationQueue,
                        "UserId=? AND TableName=? AND ID <=?",
                        new String[]{"" + Constants.USER_ID, sync_DeviceClassDuration,
                                "" + lastSyncQueueID});
                uploadStatus = true;
            } else {
                values_syn_DeviceClassDuration = new ContentValues();
                values_syn_DeviceClassDuration
                        .put("TableName",
                                "DeviceClassDurationSettings");
                values_syn_DeviceClassDuration
                        .put("UploadStatus",
                                4);
                values_syn_DeviceClassDuration
                        .put("UploadEndTime",
                                currentDateTime);
                failedArray.add("DeviceClassDurationSettings");

                uploadStatus = false;
            }

            db.update(
                    sync_SyncHistoryDetail, values_syn_DeviceClassDuration,
                    "SyncHistoryId=? AND TableName=?", new String[]{"" + Constants.SYNC_HISTORY_ID,
                            "DeviceClassDurationSettings"});

        }


        // Two spellings are in play here. The counter key and the queue TableName are
        // "ScaleMeasurement", while the history row and failedArray use "ScaleMeasurements". Each
        // spelling has to match the table it is used against.
        if (jsonUploadDataCounts.getScaleMeasurementLastCount() > 0) {
            ContentValues values_syn_ScaleMeasurements = null;
            if (jsonUploadDataCounts.getScaleMeasurementLastCount() == recordCounterMap
                    .get("ScaleMeasurement")) {

                values_syn_ScaleMeasurements = new ContentValues();
                values_syn_ScaleMeasurements
                        .put("TableName",
                                "ScaleMeasurements");
                values_syn_ScaleMeasurements
                        .put("UploadStatus",
                                5);
                values_syn_ScaleMeasurements
                        .put("UploadEndTime",
                                currentDateTime);
                // Uses the singular "ScaleMeasurement", matching the key read from
                // recordCounterMap above, not the history TableName.
                db.delete(
                        sync_SynchronizationQueue,
                        "UserId=? AND TableName=? AND ID <=?",
                        new String[]{"" + Constants.USER_ID, "ScaleMeasurement",
                                "" + lastSyncQueueID});
                uploadStatus = true;
            } else {
                values_syn_ScaleMeasurements = new ContentValues();
                values_syn_ScaleMeasurements
                        .put("TableName",
                                "ScaleMeasurements");
                values_syn_ScaleMeasurements
                        .put("UploadStatus",
                                4);
                values_syn_ScaleMeasurements
                        .put("UploadEndTime",
                                currentDateTime);
                failedArray.add("ScaleMeasurements");
                uploadStatus = false;
            }

            // Uses the plural "ScaleMeasurements" to find the row in SyncHistoryDetail.
            db.update(
                    sync_SyncHistoryDetail, values_syn_ScaleMeasurements,
                    "SyncHistoryId=? AND TableName=?", new String[]{"" + Constants.SYNC_HISTORY_ID,
                            "ScaleMeasurements"});

        }
        // As with scale data, the counter key and the queue TableName are "GlucoseMeasurement",
        // while the history row uses "GlucoseMeasurements".
        if (jsonUploadDataCounts.getGlucoseMeasurementLastCount() > 0) {
            ContentValues values_syn_GlucoseMeasurements = null;
            if (jsonUploadDataCounts.getGlucoseMeasurementLastCount() == recordCounterMap
                    .get("GlucoseMeasurement")) {

                values_syn_GlucoseMeasurements = new ContentValues();
                values_syn_GlucoseMeasurements
                        .put("TableName",
                                "GlucoseMeasurements");
                values_syn_GlucoseMeasurements
                        .put("UploadStatus",
                                5);
                values_syn_GlucoseMeasurements
                        .put("UploadEndTime",
                                currentDateTime);
                // Uses the singular spelling, matching the counter key.
                db.delete(
                        sync_SynchronizationQueue,
                        "UserId=? AND TableName=? AND ID <=?",
                        new String[]{"" + Constants.USER_ID, "GlucoseMeasurement",
                                "" + lastSyncQueueID});
                uploadStatus = true;
            } else {
                values_syn_GlucoseMeasurements = new ContentValues();
                values_syn_GlucoseMeasurements
                        .put("TableName",
                                "GlucoseMeasurements");
                values_syn_GlucoseMeasurements
                        .put("UploadStatus",
                                4);
                values_syn_GlucoseMeasurements
                        .put("UploadEndTime",
                                currentDateTime);
                failedArray.add("GlucoseMeasurements");

                uploadStatus = false;
            }

            // Uses the plural spelling, matching the history row.
            db.update(
                    sync_SyncHistoryDetail, values_syn_GlucoseMeasurements,
                    "SyncHistoryId=? AND TableName=?", new String[]{"" + Constants.SYNC_HISTORY_ID,
                            "GlucoseMeasurements"});

        }
        // The literal "Measurements" is used for the counter key, the queue and the history row
        // alike, with no field holding it.
        if (jsonUploadDataCounts.getMeasurementsLastCount() > 0) {
            ContentValues values_syn_Measurements = null;
            if (jsonUploadDataCounts.getMeasurementsLastCount() == recordCounterMap
                    .get("Measurements")) {

                values_syn_Measurements = new ContentValues();
                values_syn_Measurements
                        .put("TableName",
                                "Measurements");
                values_syn_Measurements
                        .put("UploadStatus",
                                5);
                values_syn_Measurements
                        .put("UploadEndTime",
                                currentDateTime);
                db.delete(
                        sync_SynchronizationQueue,
                        "UserId=? AND TableName=? AND ID <=?",
                        new String[]{"" + Constants.USER_ID, "Measurements",
                                "" + lastSyncQueueID});
                uploadStatus = true;
            } else {
                values_syn_Measurements = new ContentValues();
                values_syn_Measurements
                        .put("TableName",
                                "Measurements");
                values_syn_Measurements
                        .put("UploadStatus",
                                4);
                values_syn_Measurements
                        .put("UploadEndTime",
                                currentDateTime);
                failedArray.add("Measurements");

                uploadStatus = false;
            }


            db.update(
                    sync_SyncHistoryDetail, values_syn_Measurements,
                    "SyncHistoryId=? AND TableName=?", new String[]{"" + Constants.SYNC_HISTORY_ID,
                            "Measurements"});

        }
        // Literal "TemperatureMeasurements" for all three uses. The counter map must hold this
        // plural key.
        if (jsonUploadDataCounts.getTemperatureMeasurementLastCount() > 0) {
            ContentValues values_syn_TemperatureMeasurements = null;
            if (jsonUploadDataCounts.getTemperatureMeasurementLastCount() == recordCounterMap
                    .get("TemperatureMeasurements")) {

                values_syn_TemperatureMeasurements = new ContentValues();
                values_syn_TemperatureMeasurements
                        .put("TableName",
                                "TemperatureMeasurements");
                values_syn_TemperatureMeasurements
                        .put("UploadStatus",
                                5);
                values_syn_TemperatureMeasurements
                        .put("UploadEndTime",
                                currentDateTime);
                db.delete(
                        sync_SynchronizationQueue,
                        "UserId=? AND TableName=? AND ID <=?",
                        new String[]{"" + Constants.USER_ID, "TemperatureMeasurements",
                                "" + lastSyncQueueID});
                uploadStatus = true;
            } else {

                values_syn_TemperatureMeasurements = new ContentValues();
                values_syn_TemperatureMeasurements
                        .put("TableName",
                                "TemperatureMeasurements");
                values_syn_TemperatureMeasurements
                        .put("UploadStatus",
                                4);
                values_syn_TemperatureMeasurements
                        .put("UploadEndTime",
                                currentDateTime);
                failedArray.add("TemperatureMeasurements");

                uploadStatus = false;
            }

            db.update(
                    sync_SyncHistoryDetail, values_syn_TemperatureMeasurements,
                    "SyncHistoryId=? AND TableName=?", new String[]{"" + Constants.SYNC_HISTORY_ID,
                            "TemperatureMeasurements"});

        }
        // Uses the literal "WaterMeasurements", which equals sync_WaterMeasuremant, so this block
        // and the later one at the sync_WaterMeasuremant check act on the same counter, queue rows
        // and history row.
        if (jsonUploadDataCounts.getWaterMeasurementLastCount() > 0) {
            ContentValues values_syn_waterMeasurements = null;
            if (jsonUploadDataCounts.getWaterMeasurementLastCount() == recordCounterMap
                    .get("WaterMeasurements")) {

                values_syn_waterMeasurements = new ContentValues();
                values_syn_waterMeasurements
                        .put("TableName",
                                "WaterMeasurements");
                values_syn_waterMeasurements
                        .put("UploadStatus",
                                5);
                values_syn_waterMeasurements
                        .put("UploadEndTime",
                                currentDateTime);
                // On a match, this removes the WaterMeasurements queue rows up to lastSyncQueueID.
                // The later block with the same key then finds none of them left to delete.
                db.delete(
                        sync_SynchronizationQueue,
                        "UserId=? AND TableName=? AND ID <=?",
                        new String[]{"" + Constants.USER_ID, "WaterMeasurements",
                                "" + lastSyncQueueID});
                uploadStatus = true;
            } else {
                values_syn_waterMeasurements = new ContentValues();
                values_syn_waterMeasurements
                        .put("TableName",
                                "WaterMeasurements");
                values_syn_waterMeasurements
                        .put("UploadStatus",
                                4);
                values_syn_waterMeasurements
                        .put("UploadEndTime",
                                currentDateTime);
                failedArray.add("WaterMeasurements");

                uploadStatus = false;
            }

            db.update(
                    sync_SyncHistoryDetail, values_syn_waterMeasurements,
                    "SyncHistoryId=? AND TableName=?", new String[]{"" + Constants.SYNC_HISTORY_ID,
                            "WaterMeasurements"});

        }

        // Same pattern for Medication, with the field and the literal both "Medication".
        if (jsonUploadDataCounts.getMedicationLastCount() > 0) {
            ContentValues values_syn_Medication = null;
            if (jsonUploadDataCounts.getMedicationLastCount() == recordCounterMap
                    .get(sync_Medication)) {

                values_syn_Medication = new ContentValues();
                values_syn_Medication
                        .put("TableName",
                                "Medication");
                values_syn_Medication.put(
                        "UploadStatus",
                        5);
                values_syn_Medication.put(
                        "UploadEndTime",
                        currentDateTime);
                db.delete(
                        sync_SynchronizationQueue,
                        "UserId=? AND TableName=? AND ID <=?",
                        new String[]{"" + Constants.USER_ID, sync_Medication,
                                "" + lastSyncQueueID});
                uploadStatus = true;
            } else {
                values_syn_Medication = new ContentValues();
                values_syn_Medication
                        .put("TableName",
                                "Medication");
                values_syn_Medication.put(
                        "UploadStatus",
                        4);
                values_syn_Medication.put(
                        "UploadEndTime",
                        currentDateTime);
                failedArray.add("Medication");

                uploadStatus = false;
            }

            db.update(
                    sync_SyncHistoryDetail, values_syn_Medication,
                    "SyncHistoryId=? AND TableName=?", new String[]{"" + Constants.SYNC_HISTORY_ID,
                            "Medication"});

        }
        // MeasurementMedicationRef uses the field for the counter and the queue, and the identical
        // literal for the history row.
        if (jsonUploadDataCounts.getMeasurementMedicationRefLastCount() > 0) {
            ContentValues values_syn_MeasurementMedicationRef = null;
            if (jsonUploadDataCounts
                    .getMeasurementMedicationRefLastCount() == recordCounterMap
                    .get(sync_MeasurementMedicationRef)) {

                values_syn_MeasurementMedicationRef = new ContentValues();
                values_syn_MeasurementMedicationRef
                        .put("TableName",
                                "MeasurementMedicationRef");
                values_syn_MeasurementMedicationRef
                        .put("UploadStatus",
                                5);
                values_syn_MeasurementMedicationRef
                        .put("UploadEndTime",
                                currentDateTime);
                db.delete(
                        sync_SynchronizationQueue,
                        "UserId=? AND TableName=? AND ID <=?",
                        new String[]{"" + Constants.USER_ID,
                                sync_MeasurementMedicationRef,
                                "" + lastSyncQueueID});
                uploadStatus = true;
            } else {
                values_syn_MeasurementMedicationRef = new ContentValues();
                values_syn_MeasurementMedicationRef
                        .put("TableName",
                                "MeasurementMedicationRef");
                values_syn_MeasurementMedicationRef
                        .put("UploadStatus",
                                4);
                values_syn_MeasurementMedicationRef
                        .put("UploadEndTime",
                                currentDateTime);
                failedArray.add("MeasurementMedicationRef");

                uploadStatus = false;
            }

            db.update(
                    sync_SyncHistoryDetail, values_syn_MeasurementMedicationRef,
                    "SyncHistoryId=? AND TableName=?", new String[]{"" + Constants.SYNC_HISTORY_ID,
                            "MeasurementMedicationRef"});

        }
        // The getter is spelled getDeviceClienDetailsLastCount. The key in all three places is
        // "DeviceClientDetails".
        if (jsonUploadDataCounts.getDeviceClienDetailsLastCount() > 0) {
            ContentValues values_syn_DeviceClientDetails = null;
            if (jsonUploadDataCounts.getDeviceClienDetailsLastCount() == recordCounterMap
                    .get(sync_DeviceClientDetails)) {

                values_syn_DeviceClientDetails = new ContentValues();
                values_syn_DeviceClientDetails
                        .put("TableName",
                                "DeviceClientDetails");
                values_syn_DeviceClientDetails
                        .put("UploadStatus",
                                5);
                values_syn_DeviceClientDetails
                        .put("UploadEndTime",
                                currentDateTime);
                db.delete(
                        sync_SynchronizationQueue,
                        "UserId=? AND TableName=? AND ID <=?",
                        new String[]{"" + Constants.USER_ID, sync_DeviceClientDetails,
                                "" + lastSyncQueueID});
                uploadStatus = true;
            } else {
                values_syn_DeviceClientDetails = new ContentValues();
                values_syn_DeviceClientDetails
                        .put("TableName",
                                "DeviceClientDetails");
                values_syn_DeviceClientDetails
                        .put("UploadStatus",
                                4);
                values_syn_DeviceClientDetails
                        .put("UploadEndTime",
                                currentDateTime);
                failedArray.add("DeviceClientDetails");

                uploadStatus = false;
            }


            db.update(
                    sync_SyncHistoryDetail, values_syn_DeviceClientDetails,
                    "SyncHistoryId=? AND TableName=?", new String[]{"" + Constants.SYNC_HISTORY_ID,
                            "DeviceClientDetails"});

        }
        // The getter is spelled getDeviceClienRelationShipLastCount. The key in all three places
        // is "DeviceClientRelationship".
        if (jsonUploadDataCounts.getDeviceClienRelationShipLastCount() > 0) {
            ContentValues values_syn_DeviceClientRelationship = null;
            if (jsonUploadDataCounts.getDeviceClienRelationShipLastCount() == recordCounterMap
                    .get(sync_DeviceClientRelationship)) {

                values_syn_DeviceClientRelationship = new ContentValues();
                values_syn_DeviceClientRelationship
                        .put("TableName",
                                "DeviceClientRelationship");
                values_syn_DeviceClientRelationship
                        .put("UploadStatus",
                                5);
                values_syn_DeviceClientRelationship
                        .put("UploadEndTime",
                                currentDateTime);
                db.delete(
                        sync_SynchronizationQueue,
                        "UserId=? AND TableName=? AND ID <=?",
                        new String[]{"" + Constants.USER_ID, sync_DeviceClientRelationship,
                                "" + lastSyncQueueID});
                uploadStatus = true;
            } else {
                values_syn_DeviceClientRelationship = new ContentValues();
                values_syn_DeviceClientRelationship
                        .put("TableName",
                                "DeviceClientRelationship");
                values_syn_DeviceClientRelationship
                        .put("UploadStatus",
                                4);
                values_syn_DeviceClientRelationship
                        .put("UploadEndTime",
                                currentDateTime);
                failedArray.add("DeviceClientRelationship");

                uploadStatus = false;
            }

            // The WHERE arguments use the literal "DeviceClientRelationship", which must equal
            // sync_DeviceClientRelationship used for the queue.
            db.update(
                    sync_SyncHistoryDetail,
                    values_syn_DeviceClientRelationship,
                    "SyncHistoryId=? AND TableName=?", new String[]{"" + Constants.SYNC_HISTORY_ID,
                            "DeviceClientRelationship"});

        }


        // From here on the blocks use the field for the history TableName too, so one string
        // drives the counter key, the queue, the history row and failedArray.
        if (jsonUploadDataCounts.getASMeasurementDetailLastCount() > 0) {
            ContentValues values_syn_ASMeasurementDetails = null;
            if (jsonUploadDataCounts.getASMeasurementDetailLastCount() == recordCounterMap
                    .get(sync_ASMeasurementDetails)) {

                values_syn_ASMeasurementDetails = new ContentValues();
                values_syn_ASMeasurementDetails
                        .put("TableName",
                                sync_ASMeasurementDetails);
                values_syn_ASMeasurementDetails
                        .put("UploadStatus",
                                5);
                values_syn_ASMeasurementDetails
                        .put("UploadEndTime",
                                currentDateTime);
                db.delete(
                        sync_SynchronizationQueue,
                        "UserId=? AND TableName=? AND ID <=?",
                        new String[]{"" + Constants.USER_ID,
                                sync_ASMeasurementDetails, "" + lastSyncQueueID});
                uploadStatus = true;

            } else {
                values_syn_ASMeasurementDetails = new ContentValues();
                values_syn_ASMeasurementDetails
                        .put("TableName",
                                sync_ASMeasurementDetails);
                values_syn_ASMeasurementDetails
                        .put("UploadStatus",
                                4);
                values_syn_ASMeasurementDetails
                        .put("UploadEndTime",
                                currentDateTime);
                failedArray.add(sync_ASMeasurementDetails);

                uploadStatus = false;
            }

            db.update(
                    sync_SyncHistoryDetail, values_syn_ASMeasurementDetails,
                    "SyncHistoryId=? AND TableName=?", new String[]{"" + Constants.SYNC_HISTORY_ID,
                            sync_ASMeasurementDetails});

        }
        // Same pattern for ASMeasurements. This is a separate table from ASMeasurementDetails,
        // with its own counter key.
        if (jsonUploadDataCounts.getASMeasurementLastCount() > 0) {
            ContentValues values_syn_ASMeasurements = null;
            if (jsonUploadDataCounts.getASMeasurementLastCount() == recordCounterMap
                    .get(sync_ASMeasurements)) {

                values_syn_ASMeasurements = new ContentValues();
                values_syn_ASMeasurements
                        .put("TableName",
                                sync_ASMeasurements);
                values_syn_ASMeasurements
                        .put("UploadStatus",
                                5);
                values_syn_ASMeasurements
                        .put("UploadEndTime",
                                currentDateTime);
                db.delete(
                        sync_SynchronizationQueue,
                        "UserId=? AND TableName=? AND ID <=?",
                        new String[]{"" + Constants.USER_ID, sync_ASMeasurements,
                                "" + lastSyncQueueID});
                uploadStatus = true;
            } else {
                values_syn_ASMeasurements = new ContentValues();
                values_syn_ASMeasurements
                        .put("TableName",
                                sync_ASMeasurements);
                values_syn_ASMeasurements
                        .put("UploadStatus",
                                4);
                values_syn_ASMeasurements
                        .put("UploadEndTime",
                                currentDateTime);
                failedArray.add(sync_ASMeasurements);

                uploadStatus = false;
            }

            db.update(
                    sync_SyncHistoryDetail, values_syn_ASMeasurements,
                    "SyncHistoryId=? AND TableName=?", new String[]{"" + Constants.SYNC_HISTORY_ID,
                            sync_ASMeasurements});

        }

        // Repeats the WaterMeasurements check with the same server count and the same key. The
        // history update writes the same status again, with the same timestamp. The queue delete
        // finds nothing left if the first pass matched. uploadStatus is set again here.
        if (jsonUploadDataCounts.getWaterMeasurementLastCount() > 0) {
            ContentValues values_syn_WaterMeasurements = null;
            if (jsonUploadDataCounts.getWaterMeasurementLastCount() == recordCounterMap
                    .get(sync_WaterMeasuremant)) {

                values_syn_WaterMeasurements = new ContentValues();
                values_syn_WaterMeasurements
                        .put("TableName",
                                sync_WaterMeasuremant);
                values_syn_WaterMeasurements
                        .put("UploadStatus",
                                5);
                values_syn_WaterMeasurements
                        .put("UploadEndTime",
                                currentDateTime);
                // After a match in the earlier WaterMeasurements block, this delete affects zero
                // rows.
                db.delete(
                        sync_SynchronizationQueue,
                        "UserId=? AND TableName=? AND ID <=?",
                        new String[]{"" + Constants.USER_ID, sync_WaterMeasuremant,
                                "" + lastSyncQueueID});
                uploadStatus = true;
            } else {
                values_syn_WaterMeasurements = new ContentValues();
                values_syn_WaterMeasurements
                        .put("TableName",
                                sync_WaterMeasuremant);
                values_syn_WaterMeasurements
                        .put("UploadStatus",
                                4);
                values_syn_WaterMeasurements
                        .put("UploadEndTime",
                                currentDateTime);
                failedArray.add(sync_WaterMeasuremant);

                uploadStatus = false;
            }

            db.update(
                    sync_SyncHistoryDetail, values_syn_WaterMeasurements,
                    "SyncHistoryId=? AND TableName=?", new String[]{"" + Constants.SYNC_HISTORY_ID,
                            sync_WaterMeasuremant});

        }
        // Same pattern for SleepDetails.
        if (jsonUploadDataCounts.getSleepDetailsLastCount() > 0) {
            ContentValues values_syn_SleepDetails = null;
            if (jsonUploadDataCounts.getSleepDetailsLastCount() == recordCounterMap
                    .get(sync_SleepDetails)) {

                values_syn_SleepDetails = new ContentValues();
                values_syn_SleepDetails
                        .put("TableName",
                                sync_SleepDetails);
                values_syn_SleepDetails
                        .put("UploadStatus",
                                5);
                values_syn_SleepDetails
                        .put("UploadEndTime",
                                currentDateTime);
                db.delete(
                        sync_SynchronizationQueue,
                        "UserId=? AND TableName=? AND ID <=?",
                        new String[]{"" + Constants.USER_ID, sync_SleepDetails,
                                "" + lastSyncQueueID});
                uploadStatus = true;
            } else {
                values_syn_SleepDetails = new ContentValues();
                values_syn_SleepDetails
                        .put("TableName",
                                sync_SleepDetails);
                values_syn_SleepDetails
                        .put("UploadStatus",
                                4);
                values_syn_SleepDetails
                        .put("UploadEndTime",
                                currentDateTime);
                failedArray.add(sync_SleepDetails);

                uploadStatus = false;
            }

            db.update(
                    sync_SyncHistoryDetail, values_syn_SleepDetails,
                    "SyncHistoryId=? AND TableName=?", new String[]{"" + Constants.SYNC_HISTORY_ID,
                            sync_SleepDetails});

        }


        // Same pattern for SleepMaster.
        if (jsonUploadDataCounts.getSleepMasterLastCount() > 0) {
            ContentValues values_syn_SleepMaster = null;
            if (jsonUploadDataCounts.getSleepMasterLastCount() == recordCounterMap
                    .get(sync_SleepMaster)) {

                values_syn_SleepMaster = new ContentValues();
                values_syn_SleepMaster
                        .put("TableName",
                                sync_SleepMaster);
                values_syn_SleepMaster
                        .put("UploadStatus",
                                5);
                values_syn_SleepMaster
                        .put("UploadEndTime",
                                currentDateTime);
                db.delete(
                        sync_SynchronizationQueue,
                        "UserId=? AND TableName=? AND ID <=?",
                        new String[]{"" + Constants.USER_ID, sync_SleepMaster,
                                "" + lastSyncQueueID});
                uploadStatus = true;
            } else {
                values_syn_SleepMaster = new ContentValues();
                values_syn_SleepMaster
                        .put("TableName",
                                sync_SleepMaster);
                values_syn_SleepMaster
                        .put("UploadStatus",
                                4);
                values_syn_SleepMaster
                        .put("UploadEndTime",
                                currentDateTime);
                failedArray.add(sync_SleepMaster);

                uploadStatus = false;
            }

            db.update(
                    sync_SyncHistoryDetail, values_syn_SleepMaster,
                    "SyncHistoryId=? AND TableName=?", new String[]{"" + Constants.SYNC_HISTORY_ID,
                            sync_SleepMaster});

        }


        // Repeats the SleepMaster check with identical inputs, so the result equals the block
        // above. The history row is rewritten with the same values, the delete removes nothing new
        // after a match, and uploadStatus is set again.
        if (jsonUploadDataCounts.getSleepMasterLastCount() > 0) {
            ContentValues values_syn_SleepMaster = null;
            if (jsonUploadDataCounts.getSleepMasterLastCount() == recordCounterMap
                    .get(sync_SleepMaster)) {

                values_syn_SleepMaster = new ContentValues();
                values_syn_SleepMaster
                        .put("TableName",
                                sync_SleepMaster);
                values_syn_SleepMaster
                        .put("UploadStatus",
                                5);
                values_syn_SleepMaster
                        .put("UploadEndTime",
                                currentDateTime);
                db.delete(
                        sync_SynchronizationQueue,
                        "UserId=? AND TableName=? AND ID <=?",
                        new String[]{"" + Constants.USER_ID, sync_SleepMaster,
                                "" + lastSyncQueueID});
                uploadStatus = true;
            } else {
                values_syn_SleepMaster = new ContentValues();
                values_syn_SleepMaster
                        .put("TableName",
                                sync_SleepMaster);
                values_syn_SleepMaster
                        .put("UploadStatus",
                                4);
                values_syn_SleepMaster
                        .put("UploadEndTime",
                                currentDateTime);
                failedArray.add(sync_SleepMaster);

                uploadStatus = false;
            }

            db.update(
                    sync_SyncHistoryDetail, values_syn_SleepMaster,
                    "SyncHistoryId=? AND TableName=?", new String[]{"" + Constants.SYNC_HISTORY_ID,
                            sync_SleepMaster});

        }
        // Literal "POMeasurements" for all three uses. This block runs last among the table
        // blocks, so its outcome is what uploadStatus holds afterwards whenever its count is
        // positive.
        if (jsonUploadDataCounts.getPOMeasurementsLastCount() > 0) {
            ContentValues values_syn_POMeasurements = null;
            if (jsonUploadDataCounts.getPOMeasurementsLastCount() == recordCounterMap
                    .get("POMeasurements")) {

                values_syn_POMeasurements = new ContentValues();
                values_syn_POMeasurements
                        .put("TableName",
                                "POMeasurements");
                values_syn_POMeasurements
                        .put("UploadStatus",
                                5);
                values_syn_POMeasurements
                        .put("UploadEndTime",
                                currentDateTime);
                db.delete(
                        sync_SynchronizationQueue,
                        "UserId=? AND TableName=? AND ID <=?",
                        new String[]{"" + Constants.USER_ID, "POMeasurements",
                                "" + lastSyncQueueID});
                uploadStatus = true;
            } else {
                values_syn_POMeasurements = new ContentValues();
                values_syn_POMeasurements
                        .put("TableName",
                                "POMeasurements");
                values_syn_POMeasurements
                        .put("UploadStatus",
                                4);
                values_syn_POMeasurements
                        .put("UploadEndTime",
                                currentDateTime);
                failedArray.add("POMeasurements");

                uploadStatus = false;
            }

            db.update(
                    sync_SyncHistoryDetail, values_syn_POMeasurements,
                    "SyncHistoryId=? AND TableName=?", new String[]{"" + Constants.SYNC_HISTORY_ID,
                            "POMeasurements"});

        }

        // Both a null list and an empty list skip the UUID step entirely.
        if (jsonUploadDataCounts.getCloudUUIDList() != null && jsonUploadDataCounts.getCloudUUIDList().size() > 0) {
            Log.d(TAG, "CloudUUIDList found :: " + jsonUploadDataCounts.getCloudUUIDList().size());
            // deviceDataHelper must be set before this point; the field starts as null.
            deviceDataHelper.updateDeviceClientDetailsForUUID(jsonUploadDataCounts.getCloudUUIDList());
            // Without a current BF800 user, only the device client details are updated from the
            // list.
            if (Constants.currentBF800User != null) {
                // Every pair overwrites the previous one, so after the loop the user holds the new
                // and old UUID of the last entry in the list. With a single entry, that is simply
                // its pair.
                for (CloudUUID cloudUUID : jsonUploadDataCounts.getCloudUUIDList()) {
                    Constants.currentBF800User.setUuid(cloudUUID.getNewUUID());
                    Constants.currentBF800User.setOldUuid(cloudUUID.getOldUUID());
                }
            }
        }
        // Reached only if every step above ran without an exception. A true value says the check
        // finished, not that every table matched.
        uploadComplete = true;
        // Pairs with the openDatabase call at the start. An exception thrown earlier skips this
        // call.
        DatabaseManager.getInstance().closeDatabase();
    }

}
