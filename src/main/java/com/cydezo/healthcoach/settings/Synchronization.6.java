package com.cydezo.healthcoach.settings;

import android.content.ContentValues;
import android.util.Log;
import com.obbetia.connect.healthmanager.core.json.ActivitySensorSettings;
import com.obbetia.connect.healthmanager.core.json.DeviceClientDetails;
import com.obbetia.connect.healthmanager.core.json.DeviceClientRelationship;
import com.obbetia.connect.healthmanager.core.json.GlucoseSettings;
import com.obbetia.connect.healthmanager.core.json.WaterSettings;
import com.obbetia.connect.healthmanager.core.json.WeightSettings;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.gardedex.connect.HealthForYou.logger.Logger;
import com.gardedex.connect.HealthForYou.logger.LoggerFactory;
import com.gardedex.connect.HealthForYou.logger.dbmanager.DatabaseManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

/**
 * The Class Synchronization.
 * <p/>
 * Synchronized data are stored in the local database.
 */
public class Synchronization {

    private final Logger log = LoggerFactory.getLogger(Synchronization.class);

    private final String TAG = Synchronization.class.getSimpleName();

    /**
     * Synchronizing variable for Glucose Settings Table
     **/
    private String sync_GlucoseSettings = "GlucoseSettings";

    /**
     * Synchronizing variable for Activity Settings Table
     **/
    private String sync_ASSettings = "ASSettings";

    /**
     * Synchronizing variable for WeightSettings Table
     **/
    private String sync_WeightSettings = "WeightSettings";

    /**
     * Synchronizing variable for WaterSettings Table
     **/
    private String sync_WaterSettings = "WaterSettings";

    /**
     * Synchronizing variable for DeviceClientDetails Table
     **/
    private String sync_DeviceClientDetails = "DeviceClientDetails";


    /**
     * Builds the column values for one DeviceClientRelationship row. UserId is taken from
     * Constants.USER_ID, not from the object.
     */
    private ContentValues getDeviceClientRelationshipContentValues(DeviceClientRelationship deviceClientRelationship) {
        ContentValues values = new ContentValues();

        values.put("UserId", Constants.USER_ID);
        values.put("DeviceId", deviceClientRelationship.getDeviceId());
        values.put("UDID", deviceClientRelationship.getUdid());
        values.put("DeviceName", deviceClientRelationship.getDeviceName());
        values.put("RSSI", deviceClientRelationship.getRssi());
        values.put("ScaleFirmwareVersion", deviceClientRelationship.getScaleVersion());
        values.put("BTFirmwareVersion", deviceClientRelationship.getFirmwareVersion());
        values.put("BetteryLevel", deviceClientRelationship.getBetteryLevel());
        values.put("Unit", deviceClientRelationship.getDeviceUnit());
        values.put("NoOfCreatedUsers", deviceClientRelationship.getNoOfUsers());
        values.put("AdvPackagesTimeInterval", deviceClientRelationship.getAdvPackagesTimeInterval());
        values.put("TXPower", deviceClientRelationship.getTxPower());
        values.put("UserDetectionLimit", deviceClientRelationship.getUserDetectionLimits());
        values.put("Time", deviceClientRelationship.getTime());
        values.put("IsTrusted", deviceClientRelationship.isTrusted());
        values.put("CreatedDate", deviceClientRelationship.getCreatedTime());
        values.put("UpdatedDate", deviceClientRelationship.getUpdatedDate());
        values.put("Revision", deviceClientRelationship.getRevision());
        values.put("DeletedDate", deviceClientRelationship.getDeletedDate());
        values.put("IsDeleted", deviceClientRelationship.isIsDeleted());
        values.put("GlobalTime", deviceClientRelationship.getGlobalTime());
        values.put("IsNewRecord", deviceClientRelationship.isIsNewRecord());
        values.put("Source", deviceClientRelationship.getSource());
        values.put("UpdatedSource", deviceClientRelationship.getUpdatedSource());
        values.put("OptionalDeviceName", deviceClientRelationship.getOptionalDeviceName());

        return values;
    }

    private void insertDeviceClientDetails(ArrayList<DeviceClientDetails> deviceClientDetails) {
        SQLiteDatabase dataBase = DatabaseManager.getInstance().openDatabase();
        try {
            // An empty list writes nothing, but the database is still opened and then closed.
            if (deviceClientDetails.size() > 0) {
                for (int i = 0; i < deviceClientDetails.size(); i++) {
                    DeviceClientDetails deviceClientDetailsItem = deviceClientDetails.get(i);
                    Cursor getClient = dataBase.rawQuery("Select * From DeviceClientDetails where Source=?", new String[]{String.valueOf(deviceClientDetailsItem.getSource())});

                    // Rows are matched by Source, and only the first matching row is read for the
                    // timestamp. The update below still applies to every row with that Source.
                    if (getClient.getCount() > 0 && getClient.moveToFirst()) {
                        // The formatters are created for each row and are never shared, so no
                        // SimpleDateFormat instance is used from more than one thread.
                        SimpleDateFormat formatter2 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
                        SimpleDateFormat formatter3 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                        // Both formatters parse in UTC, so the stored and server strings are read
                        // as UTC instants whatever the device time zone is, and comparing
                        // getTime() compares real instants.
                        formatter2.setTimeZone(TimeZone.getTimeZone("UTC"));
                        formatter3.setTimeZone(TimeZone.getTimeZone("UTC"));
                        Date date1 = null;
                        Date date2 = null;
                        try {
                            // Only the first 19 characters of the stored GlobalTime are parsed,
                            // which is exactly the length of "yyyy-MM-dd'T'HH:mm:ss" (10 date
                            // characters, 1 separator, 8 time characters), so fractional seconds
                            // or a zone suffix after that are dropped. A stored value shorter than
                            // 19 characters throws StringIndexOutOfBoundsException instead of
                            // ParseException; the outer catch handles it, and the remaining items
                            // in the list are not processed.
                            String dataBaseDateTime = getClient.getString(getClient.getColumnIndex("GlobalTime")).substring(0, 19);
                            // The separator decides which formatter is used, so both "T" and space
                            // separated timestamps are accepted. The server value is checked the
                            // same way below.
                            if (dataBaseDateTime.contains("T")) {
                                date1 = formatter2.parse(dataBaseDateTime);
                            } else {
                                date1 = formatter3.parse(dataBaseDateTime);
                            }

                            String serverDateTime = deviceClientDetailsItem.getGlobalTime();
                            if (serverDateTime.contains("T")) {
                                date2 = formatter2.parse(serverDateTime);
                            } else {
                                date2 = formatter3.parse(serverDateTime);
                            }
                        } catch (ParseException e) {
                            Log.e(TAG, "insertDeviceClientDetails()", e);
                            log.error("insertDeviceClientDetails() - ",e);
                        }
                        // Update the local record only if the server record is newer.
                        if (date1 != null && date2 != null && date2.getTime() > date1.getTime()) {

                            ContentValues values = getDeviceClientDetailsContentValues(deviceClientDetailsItem);

                            dataBase.update(sync_DeviceClientDetails, values, "Source=?", new String[]{String.valueOf(deviceClientDetailsItem.getSource())});
                        }
                    } else {
                        // When no local row has this Source, the server record is inserted only if
                        // it is not marked deleted. An existing local row is still updated when
                        // the newer server copy is deleted, so IsDeleted is carried over.
                        if (!deviceClientDetailsItem.isDeleted()) {
                            ContentValues values = getDeviceClientDetailsContentValues(deviceClientDetailsItem);

                            dataBase.insert(sync_DeviceClientDetails, null, values);
                        }
                    }
                    // The cursor is closed on every pass, whether the row was inserted, updated or
                    // skipped.
                    getClient.close();
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "insertDeviceClientDetails()", e);
            log.error("insertDeviceClientDetails() - ",e);
        }
        finally {
            // The database is closed only if it is still open. The settings methods below call
            // closeDatabase unconditionally, once for each openDatabase.
            if (dataBase != null && dataBase.isOpen()) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }
    }

    /**
     * Builds the column values for one DeviceClientDetails row. The same values are used for both
     * insert and update.
     */
    private ContentValues getDeviceClientDetailsContentValues(DeviceClientDetails deviceClientDetailsItem) {
        ContentValues values = new ContentValues();
        // This resolves the relationship id from the item's relationship source and writes it back
        // onto the item before it is read. The passed object is therefore changed as a side
        // effect, on both insert and update.
        deviceClientDetailsItem.setDeviceClientRelationshipId(getDeviceClientRelationshipId(deviceClientDetailsItem.getDeviceClientRelationshipSource()));
        values.put("DeviceClientRelationshipID", deviceClientDetailsItem.getDeviceClientRelationshipId());
        values.put("UUID", deviceClientDetailsItem.getUuid());
        values.put("Initial", deviceClientDetailsItem.getInitial());
        values.put("DOB", deviceClientDetailsItem.getDob());
        values.put("Height", deviceClientDetailsItem.getHeight());
        values.put("Gender", deviceClientDetailsItem.getGender());
        values.put("ActivityLevel", deviceClientDetailsItem.getActivityLevel());
        values.put("Status", deviceClientDetailsItem.getStatus());
        values.put("Weight", deviceClientDetailsItem.getWeight());
        values.put("BF", deviceClientDetailsItem.getBf());
        values.put("LastWeightBFTime", deviceClientDetailsItem.getLastWeightBfTime());
        values.put("CreatedDate", deviceClientDetailsItem.getCreatedDate());
        values.put("UpdatedDate", deviceClientDetailsItem.getUpdatedDate());
        values.put("Revision", deviceClientDetailsItem.getRevision());
        values.put("DeletedDate", deviceClientDetailsItem.getDeletedDate());
        values.put("IsDeleted", deviceClientDetailsItem.isDeleted());
        values.put("GlobalTime", deviceClientDetailsItem.getGlobalTime());
        values.put("IsNewRecord", deviceClientDetailsItem.isNewRecord());
        values.put("Source", deviceClientDetailsItem.getSource());
        values.put("UpdatedSource", deviceClientDetailsItem.getUpdatedSource());
        // OldUUID is written only when it is positive. On update, a zero or negative value leaves
        // the existing column as it is. On insert, the column keeps its table default.
        if (deviceClientDetailsItem.getOldUuid() > 0){
            values.put("OldUUID", deviceClientDetailsItem.getOldUuid());
        }

        values.put("OfflineUser", deviceClientDetailsItem.isOfflineUser());
        values.put("UserIndex", deviceClientDetailsItem.getUserIndex());
        values.put("ConsentCode", deviceClientDetailsItem.getConsentCode());
        values.put("DatabaseChangeIncrement", deviceClientDetailsItem.getDatabaseChangeIncrement());

        return values;
    }

    /**
     * Updating Glucose Settings in the
     * GlucoseSettings table when the server record is newer
     *
     * @param glucoseSettings the Glucose Settings
     */
    private void insertGlucoseSetting(ArrayList<GlucoseSettings> glucoseSettings) {
        SQLiteDatabase dataBase = DatabaseManager.getInstance().openDatabase();
        for (int i = 0; i < glucoseSettings.size(); i++) {
            GlucoseSettings glucoseSettingsItem = glucoseSettings.get(i);

            // When no local row has this Source, nothing is inserted. Only existing settings rows
            // are refreshed.
            Cursor getGlucoseSetting = dataBase.rawQuery("Select * From GlucoseSettings where Source=?", new String[]{String.valueOf(glucoseSettingsItem.getSource())});
            if (getGlucoseSetting.getCount() > 0 && getGlucoseSetting.moveToFirst()) {
                SimpleDateFormat formatter2 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
                formatter2.setTimeZone(TimeZone.getTimeZone("UTC"));
                Date date1 = null;
                Date date2 = null;
                try {
                    // Only the first 19 characters, "yyyy-MM-dd'T'HH:mm:ss", are parsed from the
                    // stored value. A shorter or null value throws an exception that this method
                    // does not catch.
                    String dataBaseDateTime = getGlucoseSetting.getString(getGlucoseSetting.getColumnIndex("GlobalTime")).substring(0, 19);
                    // Unlike DeviceClientDetails, only the "T" separated format is accepted here.
                    // A space separated server or stored value fails to parse, and the row is
                    // skipped.
                    date1 = formatter2.parse(dataBaseDateTime);
                    String serverDateTime = glucoseSettingsItem.getGlobalTime();

                    date2 = formatter2.parse(serverDateTime);
                } catch (ParseException e) {
                    Log.e(TAG, "insertGlucoseSetting()", e);
                    log.error("insertGlucoseSetting() - ",e);
                }
                // Update the local record only if the server record is newer.
                if (date1 != null && date2 != null && date2.getTime() > date1.getTime()) {

                    ContentValues values = new ContentValues();
                    values.put("UserId", Constants.USER_ID);
                    values.put("DisplayUnit", glucoseSettingsItem.getDisplayUnit());
                    // The in-memory settings in Constants are changed together with the row, and
                    // only when the server copy is newer, so the running app and the database hold
                    // the same values.
                    Constants.DisplayUnit = glucoseSettingsItem.getDisplayUnit();
                    values.put("TargetStartValue_mmol", glucoseSettingsItem.getTargetStartValue_mmol());
                    Constants.TargetStartValue_mmol = glucoseSettingsItem.getTargetStartValue_mmol();
                    values.put("TargetEndValue_mmol", glucoseSettingsItem.getTargetEndValue_mmol());
                    Constants.TargetEndValue_mmol = glucoseSettingsItem.getTargetEndValue_mmol();
                    values.put("TargetStartValue_mgdl", glucoseSettingsItem.getTargetStartValue_mgdl());
                    Constants.TargetStartValue_mgdl = glucoseSettingsItem.getTargetStartValue_mgdl();
                    values.put("TargetEndValue_mgdl", glucoseSettingsItem.getTargetEndValue_mgdl());
                    Constants.TargetEndValue_mgdl = glucoseSettingsItem.getTargetEndValue_mgdl();
                    values.put("CreatedDate", glucoseSettingsItem.getCreatedDate());
                    values.put("UpdatedDate", glucoseSettingsItem.getUpdatedDate());
                    values.put("Revision", glucoseSettingsItem.getRevision());
                    values.put("DeletedDate", glucoseSettingsItem.getDeletedDate());
                    values.put("IsDeleted", glucoseSettingsItem.getIsDeleted());
                    values.put("Source", glucoseSettingsItem.getSource());
                    values.put("GlobalTime", glucoseSettingsItem.getGlobalTime());
                    values.put("UpdatedSource", glucoseSettingsItem.getUpdatedSource());
                    values.put("IsNewRecord", glucoseSettingsItem.getIsNewRecord());

                    // The update writes the server's GlobalTime, so a later sync compares against
                    // the newest accepted timestamp.
                    dataBase.update(sync_GlucoseSettings, values, "Source=?", new String[]{String.valueOf(glucoseSettingsItem.getSource())});

                    // These flags are raised after the update call whatever number of rows it
                    // reports changed.
                    Constants.isGlucoseGraphNeedToUpdate = true;

                    Constants.isGlucoseRecordAddedOrUpdated = true;
                    Constants.UPDATE_GLUCOSE_GUAGE = true;
                }
            }
            getGlucoseSetting.close();
        }
        DatabaseManager.getInstance().closeDatabase();
    }

    /**
     * Updating Weight Settings in the
     * WeightSettings table when the server record is newer
     *
     * @param weightSettings the Weight Settings
     */
    private void insertWeightSetting(ArrayList<WeightSettings> weightSettings) {
        SQLiteDatabase dataBase = DatabaseManager.getInstance().openDatabase();
        for (int i = 0; i < weightSettings.size(); i++) {
            WeightSettings weightSettingsItem = weightSettings.get(i);

            Cursor getWeightSetting = dataBase.rawQuery("Select * From WeightSettings where Source=?", new String[]{String.valueOf(weightSettingsItem.getSource())});
            if (getWeightSetting.getCount() > 0 && getWeightSetting.moveToFirst()) {
                SimpleDateFormat formatter2 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
                formatter2.setTimeZone(TimeZone.getTimeZone("UTC"));
                Date date1 = null;
                Date date2 = null;
                try {
                    String dataBaseDateTime = getWeightSetting.getString(getWeightSetting.getColumnIndex("GlobalTime")).substring(0, 19);
                    date1 = formatter2.parse(dataBaseDateTime);
                    String serverDateTime = weightSettingsItem.getGlobalTime();

                    date2 = formatter2.parse(serverDateTime);
                } catch (ParseException e) {
                    Log.e(TAG, "insertWeightSettings()", e);
                    log.error("insertWeightSettings() - ",e);
                }
                // Update the local record only if the server record is newer.
                if (date1 != null && date2 != null && date2.getTime() > date1.getTime()) {

                    ContentValues values = new ContentValues();
                    values.put("UserId", Constants.USER_ID);
                    values.put("TargetWeightKg", weightSettingsItem.getTargetWeightKG());
                    Constants.TargetWeightKG = weightSettingsItem.getTargetWeightKG();
                    values.put("TargetWeightLb", weightSettingsItem.getTargetWeightLB());
                    Constants.TargetWeightLB = weightSettingsItem.getTargetWeightLB();
                    values.put("CreatedDate", weightSettingsItem.getCreatedDate());
                    values.put("UpdatedDate", weightSettingsItem.getUpdatedDate());
                    values.put("Revision", weightSettingsItem.getRevision());
                    values.put("DeletedDate", weightSettingsItem.getDeletedDate());
                    values.put("IsDeleted", weightSettingsItem.getIsDeleted());
                    values.put("Source", weightSettingsItem.getSource());
                    values.put("GlobalTime", weightSettingsItem.getGlobalTime());
                    values.put("UpdatedSource", weightSettingsItem.getUpdatedSource());
                    values.put("IsNewRecord", weightSettingsItem.getIsNewRecord());

                    dataBase.update(sync_WeightSettings, values, "Source=?", new String[]{String.valueOf(weightSettingsItem.getSource())});

                    // These flags are set only after a newer weight target has been written. The
                    // Constants targets above are changed in the same step.
                    Constants.isGewichtGraphNeedToUpdate = true;

                    Constants.isGewichtRecordAddedOrUpdated = true;
                    Constants.UPDATE_GEWICHT_GUAGE = true;
                }
            }
            getWeightSetting.close();
        }
        DatabaseManager.getInstance().closeDatabase();
    }

    /**
     * Updating Water Settings in the
     * WaterSettings table when the server record is newer
     *
     * @param waterSettings the Water Settings
     */
    private void insertWaterSetting(ArrayList<WaterSettings> waterSettings) {
        SQLiteDatabase dataBase = DatabaseManager.getInstance().openDatabase();
        for (int i = 0; i < waterSettings.size(); i++) {
            WaterSettings waterSettingsItem = waterSettings.get(i);

            Cursor getWaterSetting = dataBase.rawQuery("Select * From WaterSettings where Source=?", new String[]{String.valueOf(waterSettingsItem.getSource())});
            if (getWaterSetting.getCount() > 0 && getWaterSetting.moveToFirst()) {
                SimpleDateFormat formatter2 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
                formatter2.setTimeZone(TimeZone.getTimeZone("UTC"));
                Date date1 = null;
                Date date2 = null;
                try {
                    String dataBaseDateTime = getWaterSetting.getString(getWaterSetting.getColumnIndex("GlobalTime")).substring(0, 19);
                    date1 = formatter2.parse(dataBaseDateTime);
                    String serverDateTime = waterSettingsItem.getGlobalTime();

                    date2 = formatter2.parse(serverDateTime);
                } catch (ParseException e) {
                    Log.e(TAG, "insertwaterSettings()", e);
                    log.error("insertwaterSettings() - ",e);
                }
                // Update the local record only if the server record is newer.
                if (date1 != null && date2 != null && date2.getTime() > date1.getTime()) {

                    ContentValues values = new ContentValues();
                    values.put("UserId", Constants.USER_ID);
                    values.put("TargetWater", waterSettingsItem.getTargetWater());
                    // Constants.currentUserWaterSettings must be non-null whenever a newer water
                    // settings record arrives. The target is copied into it so it matches the row,
                    // but WaterUnit is written only to the row.
                    Constants.currentUserWaterSettings.setTargetWater(waterSettingsItem.getTargetWater());
                    values.put("WaterUnit", waterSettingsItem.getWaterUnit());
                    values.put("CreatedDate", waterSettingsItem.getCreatedDate());
                    values.put("UpdatedDate", waterSettingsItem.getUpdatedDate());
                    values.put("Revision", waterSettingsItem.getRevision());
                    values.put("DeletedDate", waterSettingsItem.getDeletedDate());
                    values.put("IsDeleted", waterSettingsItem.getIsDeleted());
                    values.put("Source", waterSettingsItem.getSource());
                    values.put("GlobalTime", waterSettingsItem.getGlobalTime());
                    values.put("UpdatedSource", waterSettingsItem.getUpdatedSource());
                    values.put("IsNewRecord", waterSettingsItem.getIsNewRecord());

                    dataBase.update(sync_WaterSettings, values, "Source=?", new String[]{String.valueOf(waterSettingsItem.getSource())});

                    // These flags are set only after a newer water target has been written.
                    Constants.isWaterGraphNeedToUpdate = true;
                    Constants.isWaterRecordAddedOrUpdated = true;
                    Constants.UPDATE_WATER_GUAGE = true;
                }
            }
            getWaterSetting.close();
        }
        DatabaseManager.getInstance().closeDatabase();
    }

    /**
     * Updating ActivitySensorSettings in the
     * ASSettings table when the server record is newer
     *
     * @param activitySensorSettings the ActivitySensorSettings
     */
    private void insertActivitySensorSettings(ActivitySensorSettings activitySensorSettings) {
        SQLiteDatabase dataBase = DatabaseManager.getInstance().openDatabase();
        // This cursor reads ASSettings despite its name. It is matched by Source, like the other
        // settings tables.
        Cursor getWaterSetting = dataBase.rawQuery("Select * From ASSettings where Source=?", new String[]{String.valueOf(activitySensorSettings.getSource())});

        if (getWaterSetting.getCount() > 0 && getWaterSetting.moveToFirst()) {
            SimpleDateFormat formatter2 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
            formatter2.setTimeZone(TimeZone.getTimeZone("UTC"));
            Date date1 = null;
            Date date2 = null;
            try {
                String dataBaseDateTime = getWaterSetting.getString(getWaterSetting.getColumnIndex("GlobalTime")).substring(0, 19);
                date1 = formatter2.parse(dataBaseDateTime);
                String serverDateTime = activitySensorSettings.getGlobalTime();

                date2 = formatter2.parse(serverDateTime);
            } catch (ParseException e) {
                Log.e(TAG, "insertActivitySensorSettings()", e);
                log.error("insertActivitySensorSettings() - ",e);
            }
            // Update the local record only if the server record is newer.
            if (date1 != null && date2 != null && date2.getTime() > date1.getTime()) {

                ContentValues values = new ContentValues();
                values.put("UserId", Constants.USER_ID);
                values.put("GoalSteps", activitySensorSettings.getGoalSteps());
                values.put("WeightPound", activitySensorSettings.getWeightPound());
                values.put("WeightKg", activitySensorSettings.getWeightKg());
                values.put("StrideWalkCM", activitySensorSettings.getStrideWalkCM());
                values.put("StrideWalkFt", activitySensorSettings.getStrideWalkFt());
                values.put("StrideWalkInch", activitySensorSettings.getStrideWalkInch());
                values.put("StrideRunCM", activitySensorSettings.getStrideRunCM());
                values.put("StrideRunFt", activitySensorSettings.getStrideRunFt());
                values.put("StrideRunInch", activitySensorSettings.getStrideRunInch());
                values.put("CreatedDate", activitySensorSettings.getCreatedDate());
                values.put("UpdatedDate", activitySensorSettings.getUpdatedDate());
                values.put("Revision", activitySensorSettings.getRevision());
                values.put("DeletedDate", activitySensorSettings.getDeletedDate());
                values.put("IsDeleted", activitySensorSettings.getIsDeleted());
                values.put("Source", activitySensorSettings.getSource());
                values.put("GlobalTime", activitySensorSettings.getGlobalTime());
                values.put("UpdatedSource", activitySensorSettings.getUpdatedSource());
                values.put("IsNewRecord", activitySensorSettings.getIsNewRecord());

                // A newer server copy replaces every activity column, including both metric and
                // imperial stride and weight values.
                dataBase.update(sync_ASSettings, values, "Source=?", new String[]{String.valueOf(activitySensorSettings.getSource())});

            }
        }
        getWaterSetting.close();
        DatabaseManager.getInstance().closeDatabase();
    }
}
