/*
 * Reads, writes and soft-deletes rows of the UserDeviceLoginHistory table in the SQLCipher
 * database that DatabaseManager opens. getClientInformation lists the newest active logins of
 * Constants.USER_ID, and getClientInformationCV turns a login object into column values for
 * storage. delete prunes the user's rows by Source. deleteUserDeviceLoginHistoryByUser walks a
 * user's active rows and hands each to deleteRecord, which marks it deleted, stamps it, and calls
 * manageHistory to queue a JSON copy of the updated row in SynchronizationQueue. Errors are logged
 * rather than thrown, so callers see an empty list or false instead.
 */
package com.obbetia.connect.healthmanager.data.datahelper;

import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;

import com.obbetia.connect.healthmanager.core.json.UserDeviceLoginHistory;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.gardedex.connect.HealthForYou.logger.Logger;
import com.gardedex.connect.HealthForYou.logger.LoggerFactory;
import com.gardedex.connect.HealthForYou.logger.dbmanager.DatabaseManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

/**
 * Column names are held as fields so that queries, cursor lookups and ContentValues all use the
 * same spelling.
 */
public class UserDeviceLoginHistoryDataHelper {
    private final Logger log = LoggerFactory.getLogger(UserDeviceLoginHistoryDataHelper.class);

    /**
     * UserDeviceLoginHistory table columns
     */
    public static final String TABLE_NAME = "UserDeviceLoginHistory";
    private final String FIELD_ID = "ID";
    public static final String FIELD_UserId = "UserId";
    private final String FIELD_LoginDateTime = "LoginDateTime";
    private final String FIELD_Platform = "Platform";
    private final String FIELD_UserAgent = "UserAgent";
    private final String FIELD_IsTrusted = "IsTrusted";
    private final String FIELD_TrustedDateTime = "TrustedDateTime";
    private final String FIELD_DeviceId = "DeviceId";
    private final String FIELD_PhoneModel = "PhoneModel";
    private final String FIELD_Browser = "Browser";
    public static final String FIELD_Source = "Source";
    public static final String FIELD_GlobalTime = "GlobalTime";
    private final String FIELD_CreatedDate = "CreatedDate";
    private final String FIELD_IsDeleted = "IsDeleted";
    private final String FIELD_UserAgreement_IP = "UserAgreement_IP";
    private final String FIELD_UserAgreement_UserAgent = "UserAgreement_UserAgent";
    private final String FIELD_UserAgreement_FingerPrint = "UserAgreement_FingerPrint";
    private final String FIELD_UpdatedSource = "UpdatedSource";
    private final String FIELD_DeletedDate = "DeletedDate";
    private final String FIELD_IsAddedManually = "IsAddedManually";
    private final String FIELD_IncludeInGraph = "IncludeInGraph";
    private final String FIELD_IsUpdatedManually = "IsUpdatedManually";
    private final String FIELD_UpdatedDate = "UpdatedDate";
    private final String FIELD_IsNewRecord = "IsNewRecord";
    private final String FIELD_Revision = "Revision";

    /**
     * One limit serves both display and pruning, so the five rows shown by
     * getClientInformationForDisplay are the same rows whose Source values survive
     * deleteUserDeviceLoginHistoryForApiSync.
     */
    private final int limitClientInformation = 5;
    /**
     * Marker looked for inside Source by deleteRecord; only the text from its first occurrence
     * onward is kept when building UpdatedSource.
     */
    public static final String TABLE_PREFIX = "ULH";
    private static final String TAG = UserDeviceLoginHistoryDataHelper.class.getSimpleName();

    /**
     * Maps each platform to the text form returned by getPlatformValue, e.g. Ios gives "IPhone",
     * not its constant name.
     */
    public enum Platform {
        Android("Android"), Ios("IPhone"), Web("Web");
        String value;
        Platform(String value) {
            this.value = value;
        }

        public String getPlatformValue() {
            return this.value;
        }
    }

    public ArrayList<UserDeviceLoginHistory> getClientInformationForDisplay() {
        return getClientInformation(limitClientInformation);
    }

    /**
     * Only Platform, Browser, LoginDateTime, PhoneModel, Source and ID are read, so the other
     * fields of each returned object keep the values set by its constructor.
     */
    public ArrayList<UserDeviceLoginHistory> getClientInformation(int resultCount) {
        ArrayList<UserDeviceLoginHistory> userDeviceLoginHistoryArrayList = new ArrayList<>();
        Cursor cursor = null;

        try {
            SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
            String[] fields = {FIELD_Platform, FIELD_Browser, FIELD_LoginDateTime, FIELD_PhoneModel, FIELD_Source, FIELD_ID};

            // Filters on the global Constants.USER_ID rather than a parameter, excludes
            // soft-deleted rows, sorts newest LoginDateTime first and passes resultCount as the
            // LIMIT text, so 5 yields at most five rows.
            cursor = database.query(TABLE_NAME, fields, FIELD_UserId + "= ? AND " + FIELD_IsDeleted + " = 0",
                    new String[]{String.valueOf(Constants.USER_ID)}, null, null, FIELD_LoginDateTime + " DESC", String.valueOf(resultCount));

            // With no matching rows the loop is skipped and an empty list is returned, never null.
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    UserDeviceLoginHistory userDeviceLoginHistory = new UserDeviceLoginHistory();
                    userDeviceLoginHistory.setPlatform(cursor.getString(cursor.getColumnIndex(fields[0])));
                    userDeviceLoginHistory.setBrowser(cursor.getString(cursor.getColumnIndex(fields[1])));
                    userDeviceLoginHistory.setLoginDateTime(cursor.getString(cursor.getColumnIndex(fields[2])));
                    userDeviceLoginHistory.setPhoneModel(cursor.getString(cursor.getColumnIndex(fields[3])));
                    userDeviceLoginHistory.setSource(cursor.getString(cursor.getColumnIndex(fields[4])));
                    userDeviceLoginHistory.setID(cursor.getString(cursor.getColumnIndex(fields[5])));
                    userDeviceLoginHistoryArrayList.add(userDeviceLoginHistory);
                }
                // The finally block checks isClosed so this early close is not repeated, while a
                // cursor left open by an exception still gets closed.
                cursor.close();
            }
        } catch (Exception e) {
            log.error(TAG + "getClientInformation() " + e.getMessage() + ", " + e.getCause());
        } finally {
            try {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            } catch (Exception e) {
                log.error(TAG + " Finally : getClientInformation() - error:" + e.getMessage() + ", " + e.getCause());
            }
        }

        return userDeviceLoginHistoryArrayList;
    }

    /**
     * UserId always comes from Constants.USER_ID, whatever the object holds, and ID is not
     * included, so the row's ID is not taken from the object.
     */
    public ContentValues getClientInformationCV(UserDeviceLoginHistory userDeviceLoginHistory) {
        ContentValues cvLogin = new ContentValues();
        cvLogin.put(FIELD_LoginDateTime, userDeviceLoginHistory.getLoginDateTime());
        cvLogin.put(FIELD_Platform, userDeviceLoginHistory.getPlatform());
        cvLogin.put(FIELD_UserAgent, userDeviceLoginHistory.getUserAgent());
        cvLogin.put(FIELD_IsTrusted, userDeviceLoginHistory.isTrusted());
        cvLogin.put(FIELD_TrustedDateTime, userDeviceLoginHistory.getTrustedDateTime());
        cvLogin.put(FIELD_DeviceId, userDeviceLoginHistory.getDeviceId());
        cvLogin.put(FIELD_PhoneModel, userDeviceLoginHistory.getPhoneModel());
        cvLogin.put(FIELD_Browser, userDeviceLoginHistory.getBrowser());
        cvLogin.put(FIELD_Source, userDeviceLoginHistory.getSource());
        cvLogin.put(FIELD_GlobalTime, userDeviceLoginHistory.getGlobalTime());
        cvLogin.put(FIELD_CreatedDate, userDeviceLoginHistory.getCreatedDate());
        cvLogin.put(FIELD_IsDeleted, userDeviceLoginHistory.isDeleted());
        cvLogin.put(FIELD_UserAgreement_IP, userDeviceLoginHistory.getUserAgreement_IP());
        cvLogin.put(FIELD_UserAgreement_UserAgent, userDeviceLoginHistory.getUserAgreement_UserAgent());
        cvLogin.put(FIELD_UserAgreement_FingerPrint, userDeviceLoginHistory.getUserAgreement_FingerPrint());
        cvLogin.put(FIELD_UserId, Constants.USER_ID);
        cvLogin.put(FIELD_UpdatedSource, userDeviceLoginHistory.getUpdatedSource());
        cvLogin.put(FIELD_DeletedDate, userDeviceLoginHistory.getDeletedDate());
        cvLogin.put(FIELD_IsAddedManually, userDeviceLoginHistory.isAddedManually());
        cvLogin.put(FIELD_IncludeInGraph, userDeviceLoginHistory.isIncludeInGraph());
        cvLogin.put(FIELD_IsUpdatedManually, userDeviceLoginHistory.isUpdatedManually());
        cvLogin.put(FIELD_UpdatedDate, userDeviceLoginHistory.getUpdatedDate());
        cvLogin.put(FIELD_IsNewRecord, userDeviceLoginHistory.isNewRecord());
        cvLogin.put(FIELD_Revision, userDeviceLoginHistory.getRevision());

        return cvLogin;
    }

    /**
     * Uses the same limit as the display query, so the sources of the displayed logins are kept.
     */
    public boolean deleteUserDeviceLoginHistoryForApiSync() {
        return delete(limitClientInformation);
    }

    /**
     * This is a hard delete: the outer statement ignores IsDeleted, so soft-deleted rows are
     * removed too unless their Source matches one of the newest active rows. Rows sharing a kept
     * Source all stay. For example, if the five newest active sources are A, B, C, D, A, then rows
     * with Source E go and every A row stays, so more than resultCount rows can remain. Under SQL
     * NOT IN rules, a row whose Source is NULL is never matched.
     */
    public boolean delete(int resultCount) {
        try {
            SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
            // Removes the user's entries whose Source is not among the latest resultCount active logins
            database.execSQL("delete from UserDeviceLoginHistory where UserId = " + Constants.USER_ID + " AND Source not in (select Source from UserDeviceLoginHistory where UserId = " + Constants.USER_ID + " AND " + FIELD_IsDeleted + " = 0 order by " + FIELD_LoginDateTime + " desc limit " + resultCount + ")");
            // True only means the statement ran without an exception; it says nothing about how
            // many rows were removed.
            return true;
        } catch (Exception e) {
            log.error(TAG + "delete error:" + e.getMessage() + ", " + e.getCause());
            return false;
        }
    }

    /**
     * Uses the userId parameter, not Constants.USER_ID. It returns true once the loop ends,
     * whatever each deleteRecord returned, and false only if an exception reaches the catch.
     */
    public boolean deleteUserDeviceLoginHistoryByUser(Context mContext, int userId, List<UserDeviceLoginHistory> userDeviceLoginHistories) {
        //get all records from the DB and loop and delete
        Cursor c = null;
        try {
            SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();

            // Both formatters are built once and shared by every row. The first has no zone set
            // and so uses the device's default zone, while the second is pinned to UTC with a
            // literal Z, so one instant gets both a local and a UTC form.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
            SimpleDateFormat gmtFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
            gmtFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

            c = database.rawQuery("select ID, Source from " + TABLE_NAME + " where " + FIELD_UserId + " = " + userId + " AND " + FIELD_IsDeleted + " = 0 ", null);
            if (c != null && c.getCount() > 0) {
                while (c.moveToNext()) {
                    String id = c.getString(c.getColumnIndex("ID"));
                    String source = c.getString(c.getColumnIndex(FIELD_Source));
                    deleteRecord(mContext, database, id, userId, source, dateFormat, gmtFormat);
                }
                c.close();
            }
        } catch (Exception e) {
            log.error(TAG + "deleteUserDeviceLoginHistoryByUser Error: " + e.getMessage() + ", " + e.getCause());
            return false;
        } finally {
            if (c != null && !c.isClosed()) {
                c.close();
            }
        }
        return true;
    }

    /**
     * Marks the row deleted with IsDeleted 1, a local DeletedDate and a UTC GlobalTime, all taken
     * from one Date so the two stamps match. It then builds UpdatedSource from the app constants
     * plus the trimmed source.
     */
    private boolean deleteRecord(Context mContext, SQLiteDatabase database, String id, int userId, String source, SimpleDateFormat dateFormat, SimpleDateFormat gmtFormat) {
        Date date = new Date();
        ContentValues cvDelete = new ContentValues();
        cvDelete.put(FIELD_IsDeleted, 1);
        cvDelete.put(FIELD_DeletedDate, dateFormat.format(date));
        cvDelete.put(FIELD_GlobalTime, gmtFormat.format(date));
        // Trims everything before the marker: "abcULH42" becomes "ULH42", while a source without
        // ULH, or an empty one, is used as is.
        if (!TextUtils.isEmpty(source) && source.contains(TABLE_PREFIX)) {
            source = source.substring(source.indexOf(TABLE_PREFIX));
        }
        cvDelete.put(FIELD_UpdatedSource, Constants.APP_TYPE_AND_VERSION + Constants.APP_DEVICE_ID + source);

        // The sync copy is queued only when the update changed at least one row, so an ID that
        // matches nothing returns false and adds no queue entry.
        int i = database.update(TABLE_NAME, cvDelete, "ID=?", new String[]{id});

        if (i > 0) {
            return manageHistory(mContext, database, id, userId);
        }

        return false;
    }

    /**
     * This method, is to copy deleted columns to sych queue
     *
     * @param mContext
     * @param database
     * @param id
     * @param userId
     */
    public boolean manageHistory(Context mContext, SQLiteDatabase database, String id, int userId) {

        Cursor c = null;
        try {
            // Reads the row back after the update, so the queued JSON holds IsDeleted 1 and the
            // new timestamps, not the earlier values.
            c = database.rawQuery("Select * from " + TABLE_NAME + " Where " + FIELD_ID + " = ? ", new String[]{id});
            String updatedData = CommonDataHelper.getJSONString(mContext, c);

            ContentValues contentValues = new ContentValues();
            contentValues.put("UserId", userId);
            contentValues.put("TableName", TABLE_NAME);
            contentValues.put("RecordData", updatedData);

            // The return value of insert is not checked; this method reports true whenever no
            // exception is thrown.
            database.insert("SynchronizationQueue", null, contentValues);

            c.close();
            return true;
        } catch (Exception ex) {
            log.error(TAG + "manageHistory Error: " + ex.getMessage() + ", " + ex.getCause());
            return false;
        } finally {
            if (c != null && !c.isClosed()) {
                c.close();
            }
        }
    }
}
