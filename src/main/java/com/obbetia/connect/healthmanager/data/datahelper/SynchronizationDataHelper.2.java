package com.obbetia.connect.healthmanager.data.datahelper;

import android.content.ContentValues;
import android.util.Log;
import com.obbetia.connect.healthmanager.core.json.ObbetiaDevices;
import com.obbetia.connect.healthmanager.core.json.Devices;
import com.obbetia.connect.healthmanager.core.json.Settings;
import com.obbetia.connect.healthmanager.core.json.UserDetails;
import com.obbetia.connect.healthmanager.core.util.Constants;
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
 * <b>Function: </b>
 * For storing Data related to Synchronization API's.
 *
 */


public class SynchronizationDataHelper {

    /**
     * log variable initiialisation for error
     */
    private final Logger log = LoggerFactory.getLogger(DeviceDataHelper.class);

    private String sync_user = "User";

    private String sync_SystemSettings = "Settings";
    private String sync_Devices = "Devices";
    private String sync_SynchronizationQueue = "SynchronizationQueue";
    private String sync_SyncHistoryDetail = "SyncHistoryDetail";
    private String sync_SyncRecordHistory = "SyncRecordHistory";
    private String sync_ObbetiaDevices = "AppDevices";


    private static final String TAG;


    /**
     * Removes every queued entry for this user and table whose ID is at or below the given one.
     * For example, ID 57 removes 1 through 57, and entries queued later with higher IDs stay
     * queued.
     */
    public void deleteRecordsFromSynchronizationQueue(int user_id, String tableName, int synchronizationQueueID) {

        SQLiteDatabase db = DatabaseManager.getInstance()
                .openDatabase();

        try {

            // Errors are only logged, so callers cannot tell whether rows were deleted.
            db.delete(sync_SynchronizationQueue, "UserId=? AND TableName=? AND ID <=?", new String[]{String.valueOf(user_id), tableName, String.valueOf(synchronizationQueueID)});

        } catch (Exception e) {
            Log.e(TAG, "deleteRecordsFromSynchronizationQueue : " + e);
            log.error(TAG + ":deleteRecordsFromSynchronizationQueue", e);
        } finally {
            // Each openDatabase here is paired with one closeDatabase in finally, whether or not
            // the statement failed.
            if (db != null && db.isOpen()) {
                DatabaseManager.getInstance()
                        .closeDatabase();
            }
        }
    }

    public void updateSyncHistoryDetail(ContentValues values, int syncHistoryId, String tablename) {

        SQLiteDatabase db = DatabaseManager.getInstance()
                .openDatabase();

        try {

            // Matches on both SyncHistoryId and TableName, so only that table's detail row for
            // that sync run changes.
            db.update(sync_SyncHistoryDetail, values, "SyncHistoryId=? AND TableName=?", new String[]{String.valueOf(syncHistoryId), tablename});

        } catch (Exception e) {
            Log.e(TAG, "updateSyncHistoryDetail : " + e);
            log.error(TAG + ":updateSyncHistoryDetail", e);
        } finally {
            if (db != null && db.isOpen()) {
                DatabaseManager.getInstance()
                        .closeDatabase();
            }
        }
    }


    /**
     * <b>Function: </b>
     * get Download Record Counter from database
     *
     * @return string value
     */
    public String getDownloadRecordCounter() {

        SQLiteDatabase db = DatabaseManager.getInstance()
                .openDatabase();

        Cursor cursor = null;
        // The result is built as an open JSON-like object with one "<TableName>LastCount":
        // <LastsyncHistoryID> pair per row. With rows ("Weight", 12) and ("Pulse", 3) it is
        // {"WeightLastCount": 12,"PulseLastCount": 3, and is returned without a closing brace and
        // with the trailing comma. With no rows, or on an error, it is just "{".
        String counterData = "{";
        try {

            String[] colum = {"TableName", "LastsyncHistoryID"};
            // Filters on the user ID held in Constants, not on a parameter, so the result follows
            // whichever user is currently set there.
            cursor = db.query(sync_SyncRecordHistory, colum, "UserId=" + Constants.USER_ID, null,
                    null,
                    null, null);

            if (cursor != null && cursor.getCount() > 0) {

                while (cursor.moveToNext()) {

                    counterData = counterData
                            + "\""
                            + cursor.getString(cursor.getColumnIndex(colum[0]))
                            + "LastCount" + "\": "
                            + cursor.getString(cursor.getColumnIndex(colum[1]))
                            + ",";

                }

            }

        } catch (Exception e) {

            log.error(TAG + ":getDownloadRecordCounter", e);
        } finally {
            if (cursor != null && !cursor.isClosed())
                cursor.close();
            if (db != null && db.isOpen()) {
                DatabaseManager.getInstance()
                        .closeDatabase();
            }
        }
        return counterData;
    }


    /**
     * <b>Function: </b>
     * insert downloaded by record Count
     *
     * @param tablename         Table name
     * @param downloadedRecord  downloaded Record count
     * @param downloadStartTime download start time
     * @param synccode          sync code
     */
    public void insertSyncHistoryForDownload(String tablename,
                                             int downloadedRecord, Date downloadStartTime, int synccode) {

        SQLiteDatabase db = DatabaseManager.getInstance()
                .openDatabase();
        Cursor cursor = null;
        try {
            // This looks for an existing detail row so the method updates that row instead of
            // adding a second one.
            cursor = db
                    .query(sync_SyncHistoryDetail,
                            null,
                            "SyncHistoryId=? AND TableName=?",
                            new String[]{String.valueOf(synccode),
                                    tablename}, null, null, null);

            ContentValues contentValues = new ContentValues();

            // Start and end times are written in UTC with milliseconds. The end time is taken when
            // this method runs, not when the download finished.
            SimpleDateFormat date_format = new SimpleDateFormat(
                    "yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.getDefault());
            date_format.setTimeZone(TimeZone.getTimeZone("UTC"));

            contentValues.put("SyncHistoryId", Constants.SYNC_HISTORY_ID);
            contentValues.put("DownloadStartTime",
                    date_format.format(downloadStartTime));
            contentValues.put("DownloadEndTime",
                    date_format.format(new Date()));
            contentValues.put("DownloadStatus", 5);
            contentValues.put("TableName", tablename);
            contentValues.put("DownloadedRecords", downloadedRecord);

            // Upsert: update when a matching row was found, otherwise insert a new one.
            if (cursor != null && cursor.getCount() > 0) {
                db.update(sync_SyncHistoryDetail, contentValues,
                        "SyncHistoryId=? AND TableName=?", new String[]{
                                Constants.SYNC_HISTORY_ID + "", tablename});

            } else {

                db.insert(sync_SyncHistoryDetail, null, contentValues);

            }

        } catch (Exception e) {
            log.error(TAG + ":insertSyncHistoryForDownload", e);
        } finally {
            if (cursor != null && !cursor.isClosed())
                cursor.close();
            if (db != null && db.isOpen()) {
                DatabaseManager.getInstance()
                        .closeDatabase();
            }
        }
    }


    //update userdata table for getting the data from download API
    public void insertUserDetails(UserDetails userDetails) throws ParseException {

        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();

        Cursor cursor = null;
        try {
            ContentValues contentValues = null;

            // Only a user row already stored with the same Source is updated. If no row matches,
            // nothing is inserted.
            cursor = db.rawQuery("Select * From User where Source=?", new String[]{String.valueOf(userDetails.getSource())});

            if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                Date currendDate = new Date();
                String userDataIndex = cursor.getString(cursor.getColumnIndex("GlobalTime"));
                Date userDate = null;
                Date modifiedDate = null;
                SimpleDateFormat simpleDate = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
                simpleDate.setTimeZone(TimeZone.getTimeZone("UTC"));


                // Both times are read as UTC without milliseconds. Parsing stops after the
                // seconds, so any trailing ".SSS" in the stored value is ignored. A parse failure
                // goes to the outer catch and the row is left unchanged.
                userDate = simpleDate.parse(userDataIndex);
                modifiedDate = simpleDate.parse(userDetails.getGlobalTime());
                // The server copy wins only when it is strictly newer. Equal timestamps leave the
                // local row untouched.
                if (modifiedDate.getTime() > userDate.getTime()) {

                    contentValues = new ContentValues();

                    // DOB is parsed in the default time zone. If the full date-time parse fails
                    // and the text contains "T" or a space, only the part before that separator is
                    // parsed as yyyy-MM-dd. If both parses fail, DOB stays at the current date.
                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
                    Date DOB = new Date();
                    try {
                        DOB = format.parse(userDetails.getDOB());
                    } catch (Exception e) {
                        log.error(TAG + " insertUserDetails -error:", e);
                        if (userDetails.getDOB() != null && (userDetails.getDOB().contains("T") || userDetails.getDOB().contains(" "))) {
                            try {
                                format = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                                DOB = format.parse(userDetails.getDOB().contains("T") ? userDetails.getDOB().split("T")[0] : userDetails.getDOB().split(" ")[0]);
                            } catch (Exception e1) {
                                log.error(TAG + " insertUserDetails - error:", e1);
                            }
                        }
                    }

                    Calendar cal = Calendar.getInstance();
                    cal.setTime(DOB);
                    cal.set(Calendar.HOUR, 0);
                    cal.set(Calendar.MINUTE, 0);
                    cal.set(Calendar.SECOND, 0);
                    cal.set(Calendar.MILLISECOND, 0);
                    DOB = new Date(cal.getTimeInMillis());

                    contentValues.put("FirstName", userDetails.getFirstName());
                    contentValues.put("LastName", userDetails.getLastName());
                    contentValues.put("Gender", userDetails.getGender());
                    // DOB is stored as epoch milliseconds converted to a double.
                    contentValues.put("DOB", Double.parseDouble(String.valueOf(DOB.getTime())));
                    contentValues.put("HeightCM", userDetails.getHeightCm());
                    contentValues.put("HeightFeet", userDetails.getHeightFeet());
                    contentValues.put("HeightInch", userDetails.getHeightInch());
                    contentValues.put("EMailId", userDetails.getEmail());
                    contentValues.put("IsNewRecord", userDetails.getIsNewRecord());
                    contentValues.put("IsGuestUser", userDetails.getIsGuestUser());
                    // GlobalTime is set to the local current time in UTC, not to the server's
                    // value. A later download is applied only if its GlobalTime is after this
                    // moment.
                    contentValues.put("GlobalTime", simpleDate.format(currendDate));
                    contentValues.put("UpdatedDate", currendDate.getTime());
                    contentValues.put("Source", userDetails.getSource());
                    contentValues.put("UpdatedSource", userDetails.getUpdatedSource());
                    contentValues.put("InformationNewsLetter", userDetails.getInformationNewsLetter());
                    contentValues.put("PersonalisedNewsletter", userDetails.getPersonalisedNewsletter());
                    contentValues.put("IsEmailVerified", userDetails.isEmailVerified());
                    contentValues.put("GDPRAcceptedDateTime", UserDataHelper.getGDPRUTCFormatValue(userDetails.getGDPRAcceptedDateTime()));
                    contentValues.put("GDPRAcceptedPlatform", userDetails.getGDPRAcceptedPlatform());
                    contentValues.put("IsGDPRAccepted", userDetails.getIsGDPRAccepted());
                    contentValues.put("PersonalisedNewsletterGlobalTime", userDetails.getPersonalisedNewsletterGlobalTime());
                    contentValues.put("InformationNewsLetterGlobalTime", userDetails.getInformationNewsLetterGlobalTime());


                    // The static Constants fields change only together with the row, so they stay
                    // unchanged when the download is older than the stored data.
                    Constants.FIRST_NAME = userDetails.getFirstName();
                    Constants.LAST_NAME = userDetails.getLastName();
                    Constants.HeightCM = userDetails.getHeightCm();
                    Constants.HeightFeet = userDetails.getHeightFeet();
                    Constants.HeightInch = userDetails.getHeightInch();
                    Constants.isPersonalisedNewsletter = userDetails.getPersonalisedNewsletter();
                    Constants.isInformationNewsLetter = userDetails.getInformationNewsLetter();
                    Constants.Gender = userDetails.getGender();
                    SimpleDateFormat mSimpleDate = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.getDefault());
                    // Unlike the stored GlobalTime, this string uses the default time zone and
                    // includes milliseconds.
                    Constants.DOB = mSimpleDate.format(DOB);

                    db.update(sync_user, contentValues,
                            "Source=?", new String[]{String.valueOf(userDetails.getSource())});
                }
            }
        } catch (Exception e) {
            log.error(TAG + ":insertUserDetails", e);
        } finally {
            if (cursor != null && !cursor.isClosed())
                cursor.close();
            if (db != null && db.isOpen()) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }
    }


    //Setting synchronization
    public void insertSettings(Settings settings) {

        SQLiteDatabase db = DatabaseManager.getInstance()
                .openDatabase();

        try {
            ContentValues contentValues = null;

            // As with the user row, settings are only updated for an existing Source and never
            // inserted.
            Cursor cursor = db.rawQuery("Select * From Settings where Source=?", new String[]{String.valueOf(settings.getSource())});

            if (cursor.getCount() > 0 && cursor.moveToFirst()) {

                contentValues = new ContentValues();
                Date currendDate = new Date();
                Date userDate = null;
                Date modifiedDate = null;

                SimpleDateFormat simpledate = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
                simpledate.setTimeZone(TimeZone.getTimeZone("UTC"));
                try {
                    // The stored GlobalTime is cut to its first 19 characters, the length of
                    // yyyy-MM-ddTHH:mm:ss, before parsing. A shorter value throws, and the outer
                    // catch skips the update.
                    userDate = simpledate.parse(cursor.getString(cursor.getColumnIndex("GlobalTime")).substring(0, 19));
                    modifiedDate = simpledate.parse(settings.getGlobalTime());
                } catch (ParseException e) {
                    Log.e(TAG, "insertSettings()", e);
                    log.error("insertSettings() - ", e);
                }

                // If either parse failed, its date is still null. The comparison then throws, the
                // outer catch logs it, and nothing is written.
                if (modifiedDate.getTime() > userDate.getTime()) {
                    contentValues.put("Source", settings.getSource());
                    contentValues.put("GlobalTime", simpledate.format(currendDate));
                    contentValues.put("UpdatedSource", settings.getUpdatedSource());
                    contentValues.put("CreatedDate", settings.getCreatedDate());
                    contentValues.put("UpdatedDate", simpledate.format(currendDate));
                    contentValues.put("Revision", settings.getRevision());
                    contentValues.put("IsDeleted", settings.getIsDeleted());
                    contentValues.put("IsNewRecord", settings.getIsNewRecord());
                    db.update(sync_SystemSettings, contentValues,
                            "Source=?", new String[]{String.valueOf(settings.getSource())});
                }
            }
            cursor.close();
        } catch (Exception e) {
            Log.e(TAG, "insertSettings : " + e);
            log.error(TAG + ":insertSettings", e);
        } finally {
            if (db != null && db.isOpen()) {
                DatabaseManager.getInstance()
                        .closeDatabase();
            }
        }
    }


    //Insert or update the downloaded devices
    public void insertDevices(ArrayList<Devices> devices) {

        SQLiteDatabase db = DatabaseManager.getInstance()
                .openDatabase();

        try {

            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
            SimpleDateFormat dateSqL = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

            for (int i = 0; i < devices.size(); i++) {
                Devices des = devices.get(i);
                // AW85 entries that arrive marked as deleted are stored as not deleted and as an
                // Android device, so they get ShowDevice true.
                if (des.getDeviceName().equalsIgnoreCase("AW85")) {
                    if (des.isIsDeleted()) {
                        des.setIsDeleted(false);
                        des.setIsAndroidDevice(true);
                    }
                }
                Date date = null;
                try {
                    // CreatedDate arrives with a "T" separator and is stored with a space. If
                    // parsing fails, date stays null and the format call below throws. That ends
                    // the loop, and devices already written stay written.
                    date = simpleDateFormat.parse(des.getCreatedDate());
                } catch (ParseException e) {
                    e.printStackTrace();
                }


                ContentValues contentValues = new ContentValues();

                contentValues.put("DeviceID", des.getDeviceId());
                contentValues.put("DeviceClassId", des.getDeviceClassId());
                contentValues.put("DeviceName", des.getDeviceName());
                contentValues.put("Unit", des.getUnit());
                contentValues.put("NoOfSupportedUsers", des.getNoOfSupportedUsers());
                contentValues.put("Sequence", des.getSequence());
                contentValues.put("CreatedDate", dateSqL.format(date));
                // ShowDevice is true only for devices that are not deleted and are Android
                // devices.
                if ((des.isIsDeleted() == false) && (des.isIsAndroidDevice() == true)) {
                    contentValues.put("ShowDevice", true);
                } else {
                    contentValues.put("ShowDevice", false);
                }

                // Upsert keyed on DeviceID. There is no transaction, so an error partway leaves
                // earlier devices saved.
                Cursor cursor = db.query(sync_Devices, null, "DeviceID=" + des.getDeviceId(), null, null, null, null);

                if (cursor.getCount() > 0) {
                    db.update(sync_Devices, contentValues, "DeviceID=" + des.getDeviceId(), null);
                } else {
                    db.insert(sync_Devices, null, contentValues);
                }
                cursor.close();
            }

        } catch (Exception e) {
            Log.e(TAG, "insertDevices : " + e);
            log.error(TAG + ":insertDevices", e);
        } finally {
            if (db != null && db.isOpen()) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }
    }


    //store obbetia all devices
    public void insertObbetiaDevices(ArrayList<ObbetiaDevices> ObbetiaDevicesData) {

        SQLiteDatabase db = DatabaseManager.getInstance()
                .openDatabase();

        try {

            for (int i = 0; i < ObbetiaDevicesData.size(); i++) {

                ObbetiaDevices obbetiaDeviceData = ObbetiaDevicesData.get(i);

                ContentValues contentValues = new ContentValues();

                contentValues.put("DeviceClass", obbetiaDeviceData.getDeviceClass());
                contentValues.put("DeviceCategory", obbetiaDeviceData.getDeviceCategory());
                contentValues.put("DeviceName", obbetiaDeviceData.getDeviceName());
                contentValues.put("CreatedDate", obbetiaDeviceData.getCreatedDate());
                contentValues.put("UpdatedDate", obbetiaDeviceData.getUpdatedDate());
                contentValues.put("Revision", obbetiaDeviceData.getRevision());
                contentValues.put("DeletedDate", obbetiaDeviceData.getDeletedDate());
                contentValues.put("IsDeleted", obbetiaDeviceData.isIsDeleted());
                contentValues.put("GlobalTime", obbetiaDeviceData.getGlobalTime());
                contentValues.put("IsNewRecord", obbetiaDeviceData.isIsNewRecord());
                contentValues.put("Source", obbetiaDeviceData.getSource());
                contentValues.put("UpdatedSource", obbetiaDeviceData.getUpdatedSource());

                // Upsert keyed on the device ID from the server. An update keeps the existing
                // local ID.
                Cursor cursor = db.query(sync_ObbetiaDevices, null, "ID=" + obbetiaDeviceData.getID(), null, null, null, null);

                if (cursor.getCount() > 0) {

                    db.update(sync_ObbetiaDevices, contentValues, "ID=" + obbetiaDeviceData.getID(), null);
                } else {
                    // new rows keep the server's device id as their local id
                    contentValues.put("ID", obbetiaDeviceData.getID());

                    db.insert(sync_ObbetiaDevices, null, contentValues);
                }
                cursor.close();
            }
        } catch (Exception e) {
            Log.e(TAG, "insertObbetiaDevices : " + e);
            log.error(TAG + ":insertObbetiaDevices", e);
        } finally {
            if (db != null && db.isOpen()) {
                DatabaseManager.getInstance()
                        .closeDatabase();
            }
        }
    }


}
