package com.cydezo.healthcoach.settings;

import android.content.ContentValues;
import android.util.Log;
import com.obbetia.connect.healthmanager.core.json.ObbetiaDevices;
import com.obbetia.connect.healthmanager.core.json.DeviceClientRelationship;
import com.obbetia.connect.healthmanager.core.json.Devices;
import com.obbetia.connect.healthmanager.core.json.Settings;
import com.obbetia.connect.healthmanager.core.json.UploadDataCounts;
import com.obbetia.connect.healthmanager.core.json.UserDetails;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.data.datahelper.UserDataHelper;
import com.gardedex.connect.HealthForYou.logger.Logger;
import com.gardedex.connect.HealthForYou.logger.LoggerFactory;
import com.gardedex.connect.HealthForYou.logger.dbmanager.DatabaseManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

/**
 * Applies data received from the server to the local encrypted database, one table group per
 * method. Each method opens the shared database through DatabaseManager and closes it again before
 * returning.
 */
public class Synchronization {
    private final Logger log= LoggerFactory.getLogger(Synchronization.class);
    private final String TAG = Synchronization.class.getSimpleName();

    private String sync_user = "User";
    private String sync_SystemSettings = "Settings";
    private String sync_Devices = "Devices";
    private String sync_SyncRecordHistory = "SyncRecordHistory"; /*Last sync ID details will be stored*/
    private String sync_SyncHistory = "SyncHistory"; /*sync end time details stored here*/
    private String sync_DeviceClientRelationship = "DeviceClientRelationship";
    private String sync_ObbetiaDevices = "AppDevices";


    private Date downloadStartTime=null;

    /**
     * Stores the last synced record ID per table for the current user. All tables share one open
     * database, which the finally block releases.
     */
    private void insertSyncRecordHistory(UploadDataCounts uploadDataCounts) {

        SQLiteDatabase db = null;
        try {
            db = DatabaseManager.getInstance().openDatabase();

            ContentValues contentvalue = new ContentValues();

            syncHistoryTableName(db, contentvalue, "ASSettings",
                    uploadDataCounts.getASSettingsLastCount());

            syncHistoryTableName(db, contentvalue, "ASDeviceSettings",
                    uploadDataCounts.getASDeviceSettingsLastCount());

            syncHistoryTableName(db, contentvalue, "DeviceClassDurationSettings",
                    uploadDataCounts.getDeviceClassDurationSettingsLastCount());

            syncHistoryTableName(db, contentvalue, "GlucoseMeasurement",
                    uploadDataCounts.getGlucoseMeasurementLastCount());

            syncHistoryTableName(db, contentvalue, "GlucoseSettings",
                    uploadDataCounts.getGlucoseSettingsLastCount());

            syncHistoryTableName(db, contentvalue, "MeasurementMedicationRef",
                    uploadDataCounts.getMeasurementMedicationRefLastCount());

            syncHistoryTableName(db, contentvalue, "Measurements",
                    uploadDataCounts.getMeasurementsLastCount());

            syncHistoryTableName(db, contentvalue, "Medication",
                    uploadDataCounts.getMedicationLastCount());

            syncHistoryTableName(db, contentvalue, "ScaleMeasurement",
                    uploadDataCounts.getScaleMeasurementLastCount());

            syncHistoryTableName(db, contentvalue, "User",
                    uploadDataCounts.getUserLastCount());

            syncHistoryTableName(db, contentvalue, "Settings",
                    uploadDataCounts.getSettingsLastCount());

            syncHistoryTableName(db, contentvalue, "UserDevices",
                    uploadDataCounts.getUserDevicesLastCount());

            syncHistoryTableName(db, contentvalue, "UserTargetWeight",
                    uploadDataCounts.getUserTargetWeightLastCount());

            syncHistoryTableName(db, contentvalue, "UserWHRManagement",
                    uploadDataCounts.getUserWHRManagementLastCount());

            syncHistoryTableName(db, contentvalue, "DeviceClientDetails",
                    uploadDataCounts.getDeviceClienDetailsLastCount());

            syncHistoryTableName(db, contentvalue, "DeviceClientRelationship",
                    uploadDataCounts.getDeviceClienRelationShipLastCount());

            syncHistoryTableName(db, contentvalue, "ASMeasurements",
                    uploadDataCounts.getASMeasurementLastCount());

            syncHistoryTableName(db, contentvalue, "ASMeasurementDetails",
                    uploadDataCounts.getASMeasurementDetailLastCount());

            syncHistoryTableName(db, contentvalue, "SleepDetails",
                    uploadDataCounts.getSleepDetailsLastCount());

            syncHistoryTableName(db, contentvalue, "SleepMaster",
                    uploadDataCounts.getSleepMasterLastCount());

            syncHistoryTableName(db, contentvalue, "POMeasurement",
                    uploadDataCounts.getPOMeasurementsLastCount());

            syncHistoryTableName(db, contentvalue, "WeightSettings",
                    uploadDataCounts.getWeightSettingsLastCount());

            syncHistoryTableName(db, contentvalue, "WaterSettings",
                    uploadDataCounts.getWaterSettingsLastCount());

            syncHistoryTableName(db, contentvalue, "TemperatureMeasurements",
                    uploadDataCounts.getTemperatureMeasurementLastCount());

            syncHistoryTableName(db, contentvalue, "WaterMeasurements",
                    uploadDataCounts.getWaterMeasurementLastCount());

            syncHistoryTableName(db, contentvalue, "UserProfilePicture",
                    uploadDataCounts.getUserProfilePicLastCount());
        } catch (Exception e) {
            log.error(TAG + " insertSyncRecordHistory - error:",e);

        }finally {
            if(db != null) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }


    }

    /**
     * Each table's count is written only when it is above zero, so a zero or negative count leaves
     * that table's stored ID as it was. The same ContentValues is reused for every table; it only
     * ever holds "LastsyncHistoryID", so each call overwrites the previous value.
     */
    private void syncHistoryTableName(SQLiteDatabase db, ContentValues contentValues,
                                      String tableName, int lastCount) {
        try {
            if (lastCount > 0) {

                contentValues.put("LastsyncHistoryID", lastCount);

                // This is an update only, never an insert: if no row exists for this user and
                // table, nothing is written.
                db.update(sync_SyncRecordHistory, contentValues,
                        "UserId=? AND TableName=?",
                        new String[]{Constants.USER_ID + "", tableName});
            }
        } catch (Exception e) {
            // Errors are caught per table, so one failing table does not stop the remaining tables
            // from being recorded.
            log.error(TAG + " syncHistoryTableName - error:",e);

        }
    }

    /**
     * Adds EndTime to the caller's ContentValues and writes it to the current sync run's row. The
     * caller's object is changed as a side effect.
     */
    private void updateSyncHistory(ContentValues contentvalue) {

        SQLiteDatabase db1;

        db1 = DatabaseManager.getInstance().openDatabase();

        String dateTimeFormat = "yyyy-MM-dd'T'HH:mm:ss.SSS";
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(dateTimeFormat, Locale.getDefault());
        // EndTime is recorded in UTC regardless of the device's time zone.
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

        contentvalue.put("EndTime", simpleDateFormat.format(new Date()));
        db1.update(sync_SyncHistory, contentvalue, "SyncHistoryId="
                + Constants.SYNC_HISTORY_ID, null);
        DatabaseManager.getInstance().closeDatabase();

    }

    /**
     * Keeps at most one SyncHistoryDetail row per sync run and table: the existing row is updated,
     * otherwise one is inserted.
     */
    private void insertSyncHistoryForDownload(String tableName, int downloadRecordCount) {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();

        Cursor cursor = db.query("SyncHistoryDetail", null, "SyncHistoryId=? AND TableName=?",
                new String[]{Constants.SYNC_HISTORY_ID+"",tableName}, null, null, null);

        ContentValues cv = new ContentValues();
        // Timestamps are formatted in UTC with milliseconds, for example
        // "2024-01-02T03:04:05.678".
        String dateTimeFormat = "yyyy-MM-dd'T'HH:mm:ss.SSS";
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(dateTimeFormat, Locale.getDefault());
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        cv.put("SyncHistoryId", Constants.SYNC_HISTORY_ID);
        cv.put("DownloadStartTime", simpleDateFormat.format(downloadStartTime));
        cv.put("DownloadEndTime", simpleDateFormat.format(new Date()));
        cv.put("DownloadStatus", 5);
        cv.put("TableName", tableName);
        cv.put("DownloadedRecords", downloadRecordCount);
        if(cursor.getCount() > 0 && cursor!= null){
            db.update("SyncHistoryDetail",cv,"SyncHistoryId=? AND TableName=?",new String[]{Constants.SYNC_HISTORY_ID+"",tableName});
        }else {
            db.insert("SyncHistoryDetail", null, cv);
        }

        if(cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        DatabaseManager.getInstance().closeDatabase();
    }

    /**
     * Overwrites the local User row with the same Source, only when the server copy is newer.
     */
    private void insertUserDetails(UserDetails user) throws ParseException {

        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();

        String[] sourceArgs = new String[]{String.valueOf(user.getSource())};
        Cursor cursor = db.rawQuery("Select * From User where Source=?", sourceArgs);

        if(cursor.getCount()>0 && cursor.moveToFirst()) {

            Date localTime = new Date();

            String updatedProfileDateStr = "yyyy-MM-dd'T'HH:mm:ss";
            SimpleDateFormat updatedProfileDat = new SimpleDateFormat(updatedProfileDateStr, Locale.getDefault());
            updatedProfileDat.setTimeZone(TimeZone.getTimeZone("UTC"));
            // parse(String) reads only as many characters as the pattern needs. A stored or
            // incoming value with fractional seconds, such as "2021-03-04T05:06:07.890", therefore
            // compares at whole-second precision.
            Date updatedProfileDate = updatedProfileDat.parse(cursor.getString(cursor.getColumnIndex("GlobalTime")));

            Date updateUserDetailsDate = updatedProfileDat.parse(user.getGlobalTime());

            // Local data wins ties: the row is updated only when the incoming GlobalTime is
            // strictly later. A missing local row is never inserted here, and a parse failure is
            // thrown to the caller.
            if(updateUserDetailsDate.getTime() > updatedProfileDate.getTime()) {

                ContentValues contentvalue = new ContentValues();

                String dateFormat = "yyyy-MM-dd'T'HH:mm:ss";
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat(dateFormat, Locale.getDefault());

                Date dob = new Date();

                try {
                    // DOB is parsed in the device's default time zone, unlike GlobalTime, which is
                    // parsed in UTC.
                    dob = simpleDateFormat.parse(user.getDOB());

                } catch (Exception e) {
                    log.error(TAG + " insertUserDetails -error:",e);
                    /*fall back to parsing the date part only*/
                    try {
                        simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                        // A DOB such as "1990-05-17 00:00:00" fails the 'T' pattern, and only
                        // "1990-05-17" is parsed here. If this also fails, dob keeps the current
                        // date.
                        dob = simpleDateFormat.parse(user.getDOB().contains("T") ? user.getDOB().split("T")[0] : user.getDOB().split(" ")[0]);
                    } catch (Exception e1) {
                        log.error(TAG + " insertUserDetails -error:",e1);
                    }

                }

                /*Setting time to 0*/
                Calendar cal = Calendar.getInstance();
                cal.setTime(dob);
                cal.set(Calendar.HOUR, 0);
                cal.set(Calendar.MINUTE, 0);
                cal.set(Calendar.SECOND, 0);
                cal.set(Calendar.MILLISECOND, 0);

                dob = new Date(cal.getTimeInMillis());

                contentvalue.put("FirstName", user.getFirstName());
                contentvalue.put("LastName", user.getLastName());
                contentvalue.put("Gender", user.getGender());
                // DOB is stored as epoch milliseconds in a double column value.
                contentvalue.put("DOB", Double.parseDouble(String.valueOf(dob.getTime())));
                contentvalue.put("HeightCM", user.getHeightCm());
                contentvalue.put("PersonalisedNewsletter", user.getPersonalisedNewsletter());
                contentvalue.put("InformationNewsLetter", user.getInformationNewsLetter());
                contentvalue.put("HeightFeet", user.getHeightFeet());
                contentvalue.put("HeightInch", user.getHeightInch());
                contentvalue.put("EMailId", user.getEmail());
                contentvalue.put("IsNewRecord", user.getIsNewRecord());
                contentvalue.put("IsGuestUser", user.getIsGuestUser());

                String dateTimeFormat = "yyyy-MM-dd'T'HH:mm:ss";
                SimpleDateFormat simpleDateFormat1 = new SimpleDateFormat(dateTimeFormat, Locale.getDefault());
                simpleDateFormat1.setTimeZone(TimeZone.getTimeZone("UTC"));

                // GlobalTime is set to this device's current UTC time, not the server's value. The
                // next comparison is made against the time of this sync.
                contentvalue.put("GlobalTime", simpleDateFormat1.format(localTime));
                contentvalue.put("UpdatedDate", localTime.getTime());
                contentvalue.put("Source", user.getSource());
                contentvalue.put("UpdatedSource", user.getUpdatedSource());

                // The in-memory profile values in Constants are kept in step with the row being
                // written, but only when the update happens.
                Constants.FIRST_NAME = user.getFirstName();
                Constants.LAST_NAME = user.getLastName();
                Constants.HeightCM = user.getHeightCm();
                Constants.isPersonalisedNewsletter = user.getPersonalisedNewsletter();
                Constants.isInformationNewsLetter = user.getInformationNewsLetter();
                Constants.HeightFeet = user.getHeightFeet();
                Constants.HeightInch = user.getHeightInch();
                Constants.Gender = user.getGender();

                contentvalue.put("IsGDPRAccepted", user.getIsGDPRAccepted());

                contentvalue.put("IsEmailVerified", user.isEmailVerified());

                contentvalue.put("GDPRAcceptedDateTime", UserDataHelper.getGDPRUTCFormatValue(user.getGDPRAcceptedDateTime()));
                contentvalue.put("GDPRAcceptedPlatform", user.getGDPRAcceptedPlatform());
                contentvalue.put("PersonalisedNewsletterGlobalTime", user.getPersonalisedNewsletterGlobalTime());
                contentvalue.put("InformationNewsLetterGlobalTime", user.getInformationNewsLetterGlobalTime());


                // Constants.DOB carries milliseconds and uses the default time zone, unlike the
                // UTC GlobalTime strings.
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.getDefault());
                Constants.DOB = formatter.format(dob);

                Log.d(TAG, "DOB : " + Constants.DOB);


                db.update(sync_user, contentvalue, "Source=?", sourceArgs);
            }

        }
        cursor.close();
        DatabaseManager.getInstance().closeDatabase();

    }


    /**
     * Updates the Settings row with a matching Source, only when the server copy is newer. No row
     * is inserted when none exists.
     */
    private void insertSettings(Settings setting) {

        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        String[] sourceArgs = new String[]{String.valueOf(setting.getSource())};
        Cursor cursor = db.rawQuery("Select * From Settings where Source=?", sourceArgs);
        if(cursor.getCount()>0 && cursor.moveToFirst()) {
            ContentValues localValues = new ContentValues();

            Date current = new Date();

            String dateTimeFormat = "yyyy-MM-dd'T'HH:mm:ss";
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(dateTimeFormat, Locale.getDefault());
            simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

            Date localSettingsDate = null;
            Date serverSettingsDate = null;

            /*Stored and incoming Settings dates*/
            try {
                // The stored value is cut to its first 19 characters, "yyyy-MM-ddTHH:mm:ss". For
                // example, "2020-01-02T03:04:05.678" becomes "2020-01-02T03:04:05". Shorter stored
                // values throw an index exception, which this catch does not handle.
                localSettingsDate = simpleDateFormat.parse(cursor.getString(cursor.getColumnIndex("GlobalTime")).substring(0, 19));
                serverSettingsDate = simpleDateFormat.parse(setting.getGlobalTime());
            } catch (ParseException e) {
                Log.e(TAG, "insertSettings()", e);
                log.error("insertSettings() - ",e);
                serverSettingsDate = null;
            }

            // If either date fails to parse, the local settings are left untouched.
            if (serverSettingsDate != null && localSettingsDate != null
                    && serverSettingsDate.getTime() > localSettingsDate.getTime()) {
                // These flags are only ever set to true here. Each is raised when the incoming
                // format differs from the one currently held in Constants.
                if (!setting.getDateFormat().equals(Constants.DATE_FORMAT)) {
                    Constants.isDateFormatChanged = true;
                }

                if (!setting.getTimeFormat().equals(Constants.TIME_FORMAT)) {
                    Constants.isTimeFormatChanged = true;
                }

                if (!setting.getMetricFormat().equals(Constants.METRIC_FORMAT)) {
                    Constants.isUnitFormatChanged = true;
                }

                localValues.put("Source", setting.getSource());

                localValues.put("GlobalTime", simpleDateFormat.format(current));
                localValues.put("UpdatedSource", setting.getUpdatedSource());
                localValues.put("CreatedDate", setting.getCreatedDate());
                localValues.put("UpdatedDate", simpleDateFormat.format(current));
                localValues.put("Revision", setting.getRevision());
                localValues.put("IsDeleted", setting.getIsDeleted());
                localValues.put("IsNewRecord", setting.getIsNewRecord());


                db.update(sync_SystemSettings, localValues, "Source=?", sourceArgs);
            }
        }

        cursor.close();
        DatabaseManager.getInstance().closeDatabase();

    }

    private void insertDevices(ArrayList<Devices> devicesList) {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss",Locale.getDefault());
        SimpleDateFormat outputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.getDefault());

        Date updatedDate;
        for (int i = 0; i < devicesList.size(); i++) {
            Devices devices = devicesList.get(i);

            updatedDate = null;
            try {
                updatedDate = inputFormat.parse(devices.getCreatedDate());
            } catch (ParseException e) {
                e.printStackTrace();
            }
            ContentValues contentvalue = new ContentValues();
            contentvalue.put("DeviceID", devices.getDeviceId());
            contentvalue.put("DeviceClassId", devices.getDeviceClassId());
            contentvalue.put("DeviceName", devices.getDeviceName());
            contentvalue.put("Unit", devices.getUnit());
            contentvalue.put("NoOfSupportedUsers", devices.getNoOfSupportedUsers());
            contentvalue.put("Sequence", devices.getSequence());
            // CreatedDate is rewritten from the 'T' form to a space-separated form, for example
            // "2020-01-02T03:04:05" becomes "2020-01-02 03:04:05".
            contentvalue.put("CreatedDate", outputFormat.format(updatedDate));
            // A device is shown only when it is both not deleted and flagged as an Android device.
            if (!devices.isIsDeleted() && devices.isIsAndroidDevice()) {
                contentvalue.put("ShowDevice", true);
            } else {
                contentvalue.put("ShowDevice", false);
            }

            // Upsert keyed on DeviceID: the device is updated when present and inserted otherwise.
            Cursor cursor = db.query(sync_Devices, null, "DeviceID=" + devices.getDeviceId(), null, null, null, null);
            if(cursor.getCount() > 0){
                db.update(sync_Devices,contentvalue,"DeviceID="+devices.getDeviceId(),null);
            }else {
                db.insert(sync_Devices, null, contentvalue);
            }
            cursor.close();
        }
        DatabaseManager.getInstance().closeDatabase();
    }

    private void insertObbetiaDevices(ArrayList<ObbetiaDevices> obbetiaDevicesArrayList) {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        for (int i = 0; i < obbetiaDevicesArrayList.size(); i++) {
            ObbetiaDevices obbetiaDevices = obbetiaDevicesArrayList.get(i);

            ContentValues contentvalue = new ContentValues();

            contentvalue.put("DeviceClass", obbetiaDevices.getDeviceClass());
            contentvalue.put("DeviceCategory", obbetiaDevices.getDeviceCategory());
            contentvalue.put("DeviceName", obbetiaDevices.getDeviceName());
            contentvalue.put("CreatedDate", obbetiaDevices.getCreatedDate());
            contentvalue.put("UpdatedDate", obbetiaDevices.getUpdatedDate());
            contentvalue.put("Revision", obbetiaDevices.getRevision());
            contentvalue.put("DeletedDate", obbetiaDevices.getDeletedDate());
            contentvalue.put("IsDeleted", obbetiaDevices.isIsDeleted());
            contentvalue.put("GlobalTime", obbetiaDevices.getGlobalTime());
            contentvalue.put("IsNewRecord", obbetiaDevices.isIsNewRecord());
            contentvalue.put("Source", obbetiaDevices.getSource());
            contentvalue.put("UpdatedSource", obbetiaDevices.getUpdatedSource());


            // Upsert keyed on ID. ID is added to the values only for inserts, so an update never
            // rewrites the key.
            Cursor cursor = db.query(sync_ObbetiaDevices, null, "ID=" + obbetiaDevices.getID(), null, null, null, null);
            if(cursor.getCount() > 0){
                db.update(sync_ObbetiaDevices,contentvalue,"ID="+obbetiaDevices.getID(),null);
            }else {
                contentvalue.put("ID", obbetiaDevices.getID());
                db.insert(sync_ObbetiaDevices, null, contentvalue);
            }
            cursor.close();
        }

        DatabaseManager.getInstance().closeDatabase();
    }

    /**
     * Merges relationships by Source. An existing row is replaced only when the server copy is
     * newer; otherwise a new row is inserted.
     */
    private void insertDeviceClientRelationship(ArrayList<DeviceClientRelationship> deviceClientRelationshipList) {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        // One exception aborts the rest of the list, because the loop runs inside this single try.
        try {
            for (int i = 0; i < deviceClientRelationshipList.size(); i++) {
                DeviceClientRelationship relationship = deviceClientRelationshipList.get(i);

                String[] sourceArgs = new String[]{String.valueOf(relationship.getSource())};
                Cursor cursor = db.rawQuery("Select * From DeviceClientRelationship where Source=?", sourceArgs);

                if(cursor.getCount()>0 && cursor.moveToFirst()) {

                    ContentValues localValues;
                    Date serverRelationshipDate = null;
                    Date localRelatioshipDate = null;
                    String dateTimeFormat = "yyyy-MM-dd'T'HH:mm:ss";
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat(dateTimeFormat, Locale.getDefault());
                    SimpleDateFormat simpleDateFormat1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                    simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                    simpleDateFormat1.setTimeZone(TimeZone.getTimeZone("UTC"));
                    String localGlobalDateStr = null;
                    String incomingGlobalDateStr = null;
                    try {

                        // Stored GlobalTime may use either a 'T' or a space separator; both forms
                        // are read as UTC after being cut to 19 characters.
                        localGlobalDateStr = cursor.getString(cursor.getColumnIndex("GlobalTime")).substring(0, 19);
                        localRelatioshipDate = localGlobalDateStr.contains("T") ? simpleDateFormat.parse(localGlobalDateStr) :
                                simpleDateFormat1.parse(localGlobalDateStr);

                        incomingGlobalDateStr =  relationship.getGlobalTime();

                        // The incoming value is not truncated; trailing fractional seconds are
                        // ignored by parse.
                        serverRelationshipDate = incomingGlobalDateStr.contains("T") ? simpleDateFormat.parse(incomingGlobalDateStr) :
                                simpleDateFormat1.parse(incomingGlobalDateStr);



                    } catch (ParseException e) {
                        Log.e(TAG, "insertDeviceClientRelationship()", e);
                        log.error("insertDeviceClientRelationship() - ",e);

                    }

                    if (serverRelationshipDate != null && localRelatioshipDate != null
                            && serverRelationshipDate.getTime() > localRelatioshipDate.getTime()) {

                        localValues = getDeviceClientRelationshipContentValues(relationship);

                        db.update(sync_DeviceClientRelationship, localValues, "Source=?", sourceArgs);
                    }
                } else {
                    /*Only relationships not marked as deleted are inserted*/
                    if(!relationship.isIsDeleted()) {
                        ContentValues localValues = getDeviceClientRelationshipContentValues(relationship);
                        db.insert(sync_DeviceClientRelationship, null, localValues);
                    }
                }
                cursor.close();
            }
        } catch (Exception e) {
            Log.e(TAG,"insertDeviceClientRelationship()",e);
            log.error("insertDeviceClientRelationship() - ",e);
        } finally {
            // The database is released only while it is still open.
            if(db != null && db.isOpen()) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }
    }

}
