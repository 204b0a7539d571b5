package com.obbetia.connect.healthmanager.data.datahelper;

import android.content.ContentValues;
import android.util.Log;
import com.obbetia.connect.healthmanager.core.json.AppConfig;
import com.obbetia.connect.healthmanager.core.json.BPInfo;
import com.obbetia.connect.healthmanager.core.json.GlucoseInfo;
import com.obbetia.connect.healthmanager.core.json.LegalInformation;
import com.obbetia.connect.healthmanager.core.json.ScaleInfo;
import com.obbetia.connect.healthmanager.core.json.UploadDataCounts;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.gardedex.connect.HealthForYou.logger.Logger;
import com.gardedex.connect.HealthForYou.logger.LoggerFactory;
import com.gardedex.connect.HealthForYou.logger.dbmanager.DatabaseManager;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

/**
 * Copies server sync data into local tables and tracks sync state. Every public method opens the
 * shared database through DatabaseManager and releases it in finally. Errors are logged and
 * swallowed, never rethrown.
 */
public class SynchronizationDataHelper {

    private static final String TAG;
    private final Logger log = LoggerFactory.getLogger( DeviceDataHelper.class );
    private String sync_BPInfo = "BPInfo";
    private String sync_ScaleInfo = "ScaleInfo";
    private String sync_GlucoseInfo = "GlucoseInfo";
    private String sync_SyncHistory = "SyncHistory";
    private String sync_SyncRecordHistory = "SyncRecordHistory";
    private String sync_MedicationTaken = "MedicationTaken";

    /**
     * Upserts each BPInfo by Id. A row that already exists is updated even when the item is
     * flagged deleted, so the deletion flag reaches the local copy. An unknown Id is inserted only
     * when the item is not deleted, so deleted items never create new rows.
     */
    public void insertBPInfo(ArrayList<BPInfo> mInfo){
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        try {
            for(int index =0 ; index <mInfo.size(); index ++){
                BPInfo bpInfo = mInfo.get(index);
                ContentValues cv = new ContentValues();
                cv.put("Id", bpInfo.getId());
                cv.put("Info", bpInfo.getInfo());
                cv.put("Culture", bpInfo.getCulture());
                cv.put("CreatedDate", bpInfo.getCreatedDate());
                cv.put("UpdatedDate", bpInfo.getUpdatedDate());
                cv.put("Revision", bpInfo.getRevision());
                cv.put("DeletedDate", bpInfo.getDeletedDate());
                cv.put("IsDeleted", bpInfo.getIsDeleted());
                cv.put("CreatedBy", bpInfo.getCreatedBy());
                cv.put("UpdatedBy", bpInfo.getUpdatedBy());
                cv.put("DeletedBy", bpInfo.getDeletedBy());
                // The row count only decides between update and insert; no column of the result is
                // read.
                Cursor cursor = db.rawQuery("select * from BPInfo where Id=" + bpInfo.getId(), null);
                if (cursor.getCount()>0) {
                    db.update(sync_BPInfo, cv, "Id=" + bpInfo.getId(), null);
                }
                else{
                    if(bpInfo.getIsDeleted()==false) {
                        db.insert(sync_BPInfo, null, cv);
                    }
                }
                // The loop is not wrapped in a transaction. An exception on one item ends the
                // loop, and items written before it stay written.
                cursor.close();
            }
        } catch (Exception e) {
            Log.e(TAG, "insertBPInfo : " + e);
            log.error(TAG + ":insertBPInfo", e);
        } finally {
            if (db != null && db.isOpen()) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }

    }

    /**
     * Same upsert rule as insertBPInfo, with an extra Type column. Updates apply to deleted items;
     * inserts happen only for items that are not deleted.
     */
    public void insertGlucoseInfo(ArrayList<GlucoseInfo> mInfo){
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        try {
            for(int index =0 ; index <mInfo.size(); index ++){
                GlucoseInfo glucoseInfo = mInfo.get(index);
                ContentValues cv = new ContentValues();
                cv.put("Id", glucoseInfo.getId());
                cv.put("Info", glucoseInfo.getInfo());
                cv.put("Culture", glucoseInfo.getCulture());
                cv.put("Type", glucoseInfo.getType());
                cv.put("CreatedDate", glucoseInfo.getCreatedDate());
                cv.put("UpdatedDate", glucoseInfo.getUpdatedDate());
                cv.put("Revision", glucoseInfo.getRevision());
                cv.put("DeletedDate", glucoseInfo.getDeletedDate());
                cv.put("IsDeleted", glucoseInfo.getIsDeleted());
                cv.put("CreatedBy", glucoseInfo.getCreatedBy());
                cv.put("UpdatedBy", glucoseInfo.getUpdatedBy());
                cv.put("DeletedBy", glucoseInfo.getDeletedBy());

                Cursor cursor = db.rawQuery("select * from GlucoseInfo where Id=" + glucoseInfo.getId(), null);
                if (cursor.getCount()>0) {
                    db.update(sync_GlucoseInfo, cv, "Id=" + glucoseInfo.getId(), null);
                }
                else{
                    if(glucoseInfo.getIsDeleted()==false) {
                        db.insert(sync_GlucoseInfo, null, cv);
                    }
                }
                cursor.close();
            }
        } catch (Exception e) {
            Log.e(TAG, "insertGlucoseInfo : " + e);
            log.error(TAG + ":insertGlucoseInfo", e);
        } finally {
            if (db != null && db.isOpen()) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }

    }

    /**
     * Same upsert rule as insertBPInfo, with a Type column. An empty list opens and releases the
     * database without writing anything.
     */
    public void insertScaleInfo(ArrayList<ScaleInfo> mInfo){
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        try {
            for(int index =0 ; index <mInfo.size(); index ++){
                ScaleInfo scaleInfo = mInfo.get(index);
                ContentValues cv = new ContentValues();
                cv.put("Id", scaleInfo.getId());
                cv.put("Info", scaleInfo.getInfo());
                cv.put("Culture", scaleInfo.getCulture());
                cv.put("Type", scaleInfo.getType());
                cv.put("CreatedDate", scaleInfo.getCreatedDate());
                cv.put("UpdatedDate", scaleInfo.getUpdatedDate());
                cv.put("Revision", scaleInfo.getRevision());
                cv.put("DeletedDate", scaleInfo.getDeletedDate());
                cv.put("IsDeleted", scaleInfo.getIsDeleted());
                cv.put("CreatedBy", scaleInfo.getCreatedBy());
                cv.put("UpdatedBy", scaleInfo.getUpdatedBy());
                cv.put("DeletedBy", scaleInfo.getDeletedBy());
                Cursor cursor = db.rawQuery("select * from ScaleInfo where Id=" + scaleInfo.getId(), null);
                if (cursor.getCount()>0) {
                    db.update(sync_ScaleInfo, cv, "Id=" + scaleInfo.getId(), null);
                }
                else{
                    if(scaleInfo.getIsDeleted()==false) {
                        db.insert(sync_ScaleInfo, null, cv);
                    }
                }
                cursor.close();
            }
        } catch (Exception e) {
            Log.e(TAG, "insertScaleInfo : " + e);
            log.error(TAG + ":insertScaleInfo", e);
        } finally {
            if (db != null && db.isOpen()) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }

    }

    /**
     * Insert Legal information data from server to LegalInformation table
     *
     * @param mInfo Contains details
     */
    public void insertLegalInformationList(ArrayList<LegalInformation> mInfo) {
        // Unlike the other Info tables, this one also stores GlobalTime, and the deletion flag is
        // read through isIsDeleted.
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        try {
            for (int index = 0; index < mInfo.size(); index++) {
                LegalInformation item = mInfo.get(index);
                ContentValues cv = new ContentValues();
                cv.put("Id", item.getId());
                cv.put("Info", item.getInfo());
                cv.put("Culture", item.getCulture());
                cv.put("Type", item.getType());
                cv.put("CreatedDate", item.getCreatedDate());
                cv.put("CreatedBy", item.getCreatedBy());
                cv.put("UpdatedDate", item.getUpdatedDate());
                cv.put("UpdatedBy", item.getUpdatedBy());
                cv.put("DeletedDate", item.getDeletedDate());
                cv.put("DeletedBy", item.getDeletedBy());
                cv.put("IsDeleted", item.isIsDeleted());
                cv.put("Revision", item.getRevision());
                cv.put("GlobalTime", item.getGlobalTime());
                Cursor cursor = db.rawQuery("select * from LegalInformation where Id=" + item.getId(), null);
                if (cursor.getCount() > 0) {
                    db.update("LegalInformation", cv, "Id=" + item.getId(), null);
                } else {
                    if (item.isIsDeleted() == false) {
                        db.insert("LegalInformation", null, cv);
                    }
                }
                cursor.close();
            }
        } catch (Exception e) {
            Log.e(TAG, "insertLegalInformationList : " + e);
            log.error(TAG + ":insertLegalInformationList", e);
        } finally {
            if (db != null && db.isOpen()) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }

    }


    /**
     * Upserts AppConfig rows keyed by AppConfigID rather than Id. Existing rows are updated even
     * when deleted; new rows are inserted only when not deleted.
     */
    public void insertAppConfigSettings(ArrayList<AppConfig> mInfo) {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        try {
            for (int index = 0; index < mInfo.size(); index++) {
                AppConfig mAppConfig = mInfo.get(index);
                ContentValues cv = getAppConfigContentValues(mAppConfig);
                Cursor cursor = db.rawQuery("select * from AppConfig where AppConfigID=" + mAppConfig.getAppConfigID(), null);
                if (cursor.getCount() > 0) {
                    db.update("AppConfig", cv, "AppConfigID=" + mAppConfig.getAppConfigID(), null);
                } else {
                    if (mAppConfig.isIsDeleted() == false) {
                        db.insert("AppConfig", null, cv);
                    }
                }
                cursor.close();
            }
        } catch (Exception e) {
            Log.e(TAG, "insertAppConfigSettings : " + e);
            log.error(TAG + ":insertAppConfigSettings", e);
        } finally {
            if (db != null && db.isOpen()) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }
    }



    /**
     * Builds the column set for one AppConfig. AppConfigID is included, so an update rewrites the
     * key column with the same value.
     */
    private ContentValues getAppConfigContentValues(AppConfig mAppConfig) {
        ContentValues cv = new ContentValues();
        cv.put("AppConfigID", mAppConfig.getAppConfigID());
        cv.put("Type", mAppConfig.getType());
        cv.put("Key", mAppConfig.getKey());
        cv.put("Value", mAppConfig.getValue());
        cv.put("IsDeleted", mAppConfig.isIsDeleted());
        return cv;
    }

    /**
     * Update and store SyncHistory table details
     *
     * @param mContentValues Contains details to be store
     * @param syncHistoryId  Represent the row id
     */
    public void updateSyncHistory(ContentValues mContentValues, int syncHistoryId) {
        // Fills in EndTime on the caller's ContentValues, so the caller's object is changed by
        // this call. Columns the caller did not set are left untouched.
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        try {
            // EndTime uses UTC with milliseconds and no zone suffix, as yyyy-MM-dd'T'HH:mm:ss.SSS.
            // Locale.getDefault() only affects digit rendering; the time zone is fixed to UTC.
            SimpleDateFormat mDate = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.getDefault());
            mDate.setTimeZone(TimeZone.getTimeZone("UTC"));
            Date date = new java.util.Date();
            String currentDate = mDate.format(date);
            mContentValues.put("EndTime", currentDate);
            // If no row has this SyncHistoryId, the update matches nothing and no error is raised.
            db.update(sync_SyncHistory, mContentValues, "SyncHistoryId=" + String.valueOf(syncHistoryId), null);
        } catch (Exception e) {
            Log.e(TAG, "updateSyncHistory : " + e);
            log.error(TAG + ":updateSyncHistory", e);
        } finally {
            if (db != null && db.isOpen()) {
                DatabaseManager.getInstance().closeDatabase();
            }

        }
    }

    /**
     * Update the SyncHistory table after an unsuccessful sync with the server: sets the end time and
     * the error status 4.
     * @param syncHistoryId Represent the row id
     */
    public void updateSyncHistoryUnsuccess(int syncHistoryId) {
        // Uses the same UTC timestamp format as updateSyncHistory, so EndTime values from both
        // paths compare as equal-length strings.
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        try {
            SimpleDateFormat mDate = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.getDefault());
            mDate.setTimeZone(TimeZone.getTimeZone("UTC"));
            Date date = new java.util.Date();
            String currentDate = mDate.format(date);
            ContentValues cv = new ContentValues();

            cv.put("EndTime", currentDate);
            cv.put("Status", 4);
            db.update("SyncHistory", cv, "SyncHistoryId=" + String.valueOf(syncHistoryId), null);

        } catch (Exception e) {
            Log.e(TAG, "updateSyncHistoryUnsuccess : " + e);
            log.error(TAG + ":updateSyncHistoryUnsuccess", e);
        } finally {
            if (db != null && db.isOpen()) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }
    }

    /**
     * Insert the latest sync count details obtained from the server so that next sync will be incremental
     * @param mInfo contains details
     */
    public void insertSyncRecordHistory(UploadDataCounts mInfo) {

        // Every table is stored against Constants.USER_ID. These TableName strings must match the
        // rows already in SyncRecordHistory, or the update for that table matches nothing.
        syncHistoryTableName("ASSettings", mInfo.getASSettingsLastCount(), Constants.USER_ID);
        syncHistoryTableName("DeviceClassDurationSettings", mInfo.getDeviceClassDurationSettingsLastCount(), Constants.USER_ID);
        syncHistoryTableName("GlucoseMeasurement", mInfo.getGlucoseMeasurementLastCount(), Constants.USER_ID);
        syncHistoryTableName("GlucoseSettings", mInfo.getGlucoseSettingsLastCount(), Constants.USER_ID);
        syncHistoryTableName("MeasurementMedicationRef", mInfo.getMeasurementMedicationRefLastCount(), Constants.USER_ID);
        syncHistoryTableName("Measurements", mInfo.getMeasurementsLastCount(), Constants.USER_ID);
        syncHistoryTableName("Medication", mInfo.getMedicationLastCount(), Constants.USER_ID);
        syncHistoryTableName("ScaleMeasurement", mInfo.getScaleMeasurementLastCount(), Constants.USER_ID);
        syncHistoryTableName("User", mInfo.getUserLastCount(), Constants.USER_ID);
        syncHistoryTableName("Settings", mInfo.getSettingsLastCount(), Constants.USER_ID);
        syncHistoryTableName("UserDevices", mInfo.getUserDevicesLastCount(), Constants.USER_ID);
        syncHistoryTableName("UserTargetWeight", mInfo.getUserTargetWeightLastCount(), Constants.USER_ID);
        syncHistoryTableName("UserWHRManagement", mInfo.getUserWHRManagementLastCount(), Constants.USER_ID);
        syncHistoryTableName("DeviceClientDetails", mInfo.getDeviceClienDetailsLastCount(), Constants.USER_ID);
        syncHistoryTableName("DeviceClientRelationship", mInfo.getDeviceClienRelationShipLastCount(), Constants.USER_ID);

        // Assistant module tables
        syncHistoryTableName("ASMeasurements", mInfo.getASMeasurementLastCount(), Constants.USER_ID);
        // Each call opens and releases the database on its own, so a failure on one table does not
        // stop the tables that follow.
        syncHistoryTableName("ASMeasurementDetails", mInfo.getASMeasurementDetailLastCount(), Constants.USER_ID);
        syncHistoryTableName("SleepDetails", mInfo.getSleepDetailsLastCount(), Constants.USER_ID);
        syncHistoryTableName("SleepMaster", mInfo.getSleepMasterLastCount(), Constants.USER_ID);
        syncHistoryTableName("ASDeviceSettings", mInfo.getASDeviceSettingsLastCount(), Constants.USER_ID);

        syncHistoryTableName("WeightSettings", mInfo.getWeightSettingsLastCount(), Constants.USER_ID);
        syncHistoryTableName("WaterSettings", mInfo.getWaterSettingsLastCount(), Constants.USER_ID);
        syncHistoryTableName("POMeasurement", mInfo.getPOMeasurementsLastCount(), Constants.USER_ID);
        //ADD MEDICATION TABLE
        syncHistoryTableName(sync_MedicationTaken, mInfo.getMedicationTakenLastCount(), Constants.USER_ID);

        //ADD TEMPERATURE MODULE
        syncHistoryTableName("TemperatureMeasurements",
                mInfo.getTemperatureMeasurementLastCount(), Constants.USER_ID);

        //WATER MODULE
        syncHistoryTableName("WaterMeasurements", mInfo.getWaterMeasurementLastCount(), Constants.USER_ID);

        //USER IMAGE
        syncHistoryTableName("UserProfilePicture", mInfo.getUserProfilePicLastCount(), Constants.USER_ID);
    }

    /**
     * Updates only and never inserts. A missing (UserId, TableName) row leaves that table without
     * a stored last ID. The selection is bound through whereArgs, so table names with quotes need
     * no escaping.
     */
    private void syncHistoryTableName(String tableName, int srecordHistoryId, int userId) {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        try {
            ContentValues cv = new ContentValues();
            cv.put("LastsyncHistoryID", srecordHistoryId);

            String whereClause = "UserId=? AND TableName=?";
            String whereArgs[] = {String.valueOf(userId), tableName};
            db.update(sync_SyncRecordHistory, cv, whereClause, whereArgs);

        } catch (Exception e) {
            Log.e(TAG, "syncHistoryTableName : " + e);
            log.error(TAG + ":syncHistoryTableName", e);
        } finally {
            if (db != null && db.isOpen()) {
                DatabaseManager.getInstance().closeDatabase();
            }

        }
    }

    /**
     * If conflict occurs while sync delete the failed records from SynchronizationQueue table
     *
     * @param userId    represent the user
     * @param tableName represent the synced table
     * @param tableId   records with an ID up to this value are deleted
     * @return number of deleted rows
     */
    public int deleteFailedTableRecords(int userId, String tableName, int tableId) {
        // Returns 0 both when nothing matched and when the delete threw, so callers cannot tell
        // the two cases apart.
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        int rowCount = 0;
        try {

            // The bound is inclusive: with tableId 15, rows with ID 15 and every lower ID for this
            // user and table are removed.
            String whereClause = "UserId=? AND TableName=? AND ID<=?";
            String whereArgs[] = {String.valueOf(userId), tableName, String.valueOf(tableId)};
            rowCount = db.delete("SynchronizationQueue", whereClause, whereArgs);

        } catch (Exception e) {
            Log.e(TAG, "deleteFailedTableRecords : " + e);
            log.error(TAG + ":deleteFailedTableRecords", e);
        } finally {
            if (db != null && db.isOpen()) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }
        return rowCount;

    }


    /**
     * Returns OriginalVersion for the Android entry, or "" when there is no such row or the query
     * fails.
     */
    public String getLastReleaseVersion() {
        SQLiteDatabase database;
        Cursor cursor = null;
        String versionNumber = "";
        database = DatabaseManager.getInstance().openDatabase();
        try {
            // Sorts by ID ascending with a limit of "1", so the single row read is the one with
            // the smallest ID among the Android rows.
            cursor = database.query("ReleaseVersionMasterTable"
                            , new String[]{"OriginalVersion"}, "Application=?",
                    new String[]{"Android"}, null, null, "ID", "1");
            if (cursor != null && cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    versionNumber = cursor.getString(cursor.getColumnIndex("OriginalVersion"));
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "getLastReleaseVersion() : " + e.getMessage());
            e.printStackTrace();
        } finally {
            // The cursor is closed here rather than in try, so it is also released when getString
            // throws.
            if(cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            if (database != null && database.isOpen()) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }
        return versionNumber;
    }

}
