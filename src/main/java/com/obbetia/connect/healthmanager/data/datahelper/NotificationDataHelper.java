/*
 * Stores and reads the pop-up notifications kept in the PopupOnAppStart table. insertPopupData
 * writes one NotificationInfo as a row, and getAllNotificationData turns the live rows for a
 * language back into NotificationInfo objects. updateShowCounter rewrites PopupShownCount for the
 * rows of one Source. getNotificationDetails parses a JSON array into NotificationDetails with
 * Gson, without touching the database. The table and column name fields are shared by all the SQL
 * here, and every database method closes the DatabaseManager connection in its finally block.
 */
package com.obbetia.connect.healthmanager.data.datahelper;

import android.content.ContentValues;
import android.content.Context;

import com.obbetia.connect.healthmanager.core.json.NotificationDetails;
import com.obbetia.connect.healthmanager.core.json.NotificationInfo;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.gardedex.connect.HealthForYou.logger.Logger;
import com.gardedex.connect.HealthForYou.logger.LoggerFactory;
import com.gardedex.connect.HealthForYou.logger.dbmanager.DatabaseManager;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

public class NotificationDataHelper
{
    /**
     * Prefix put in front of the messages this class sends to the logger.
     */
    private static final String TAG = WaterDataHelper.class.getSimpleName();

    Context context = null;
    /**
     * These table and column names feed the SQL text, the cursor lookups and the ContentValues
     * keys in every method. Renaming one changes all of them at once. COL_Messagee maps to the
     * column "Message".
     */
    String TABL_PopupOnAppStart = "PopupOnAppStart";
    String COL_VersionNr = "VersionNr";
    String COL_VersionNrType = "VersionNrType";
    String COL_PopupType = "PopupType";
    String COL_PopupRequireCount = "PopupRequireCount";
    String COL_PopupShownCount = "PopupShownCount";
    String COL_Language = "Language";
    String COL_Title = "Title";
    String COL_Messagee = "Message";
    String COL_CreatedBy = "CreatedBy";
    String COL_CreatedDate  = "CreatedDate";
    String COL_UpdatedBy = "UpdatedBy";
    String COL_UpdatedDate = "UpdatedDate";
    String COL_DeletedDate= "DeletedDate";
    String COL_IsDeleted = "IsDeleted";
    String COL_GlobalTime = "GlobalTime";
    String COL_Source = "Source";
    String COL_UpdatedSource = "UpdatedSource";
    String COL_StartDateTime = "StartDateTime";
    String COL_EndDateTime = "EndDateTime";

    private final Logger log = LoggerFactory.getLogger(WaterDataHelper.class);

    public NotificationDataHelper(Context mContext)
    {
        context = mContext;
    }

    /**
     * Returns the rows whose Language matches under SQL LIKE. A "%" or "_" in language acts as a
     * wildcard, and without them the match is an equality that ignores ASCII case. ifnull treats a
     * NULL IsDeleted as not deleted. The result is an empty list when nothing matches.
     */
    public ArrayList<NotificationInfo> getAllNotificationData(String language)
    {

        SQLiteDatabase mDatabase = DatabaseManager.getInstance().openDatabase();
        ArrayList<NotificationInfo> notificationDetails = new ArrayList<>();

        Cursor cur = null;
        try {
            // Only the constant names are joined into the SQL text. The language value is passed
            // as a bound argument.
            cur = mDatabase.rawQuery(
                    "Select * from " + TABL_PopupOnAppStart + " Where " + COL_Language + " like ? AND ifnull(IsDeleted,0) = 0",
                    new String[]{String.valueOf(language)});
            if (cur != null && (cur.getCount() > 0))
            {
                // A new cursor starts before the first row, so moveToNext visits every row exactly
                // once.
                while (cur.moveToNext())
                {
                    NotificationInfo notiInfo = new NotificationInfo();
                    notiInfo.setVersionNr(cur.getInt(cur.getColumnIndex(COL_VersionNr)));
                    notiInfo.setVersionNrType(cur.getInt(cur.getColumnIndex(COL_VersionNrType)));
                    notiInfo.setPopupType(cur.getString(cur.getColumnIndex(COL_PopupType)));
                    notiInfo.setPopupRequireCount(cur.getInt(cur.getColumnIndex(COL_PopupRequireCount)));
                    notiInfo.setPopupShownCount(cur.getInt(cur.getColumnIndex(COL_PopupShownCount)));
                    notiInfo.setLanguage(cur.getString(cur.getColumnIndex(COL_Language)));
                    notiInfo.setTitle(cur.getString(cur.getColumnIndex(COL_Title)));
                    notiInfo.setMessage(cur.getString(cur.getColumnIndex(COL_Messagee)));
                    notiInfo.setCreatedBy(cur.getInt(cur.getColumnIndex(COL_CreatedBy)));
                    notiInfo.setCreatedDate(cur.getString(cur.getColumnIndex(COL_CreatedDate)));
                    notiInfo.setUpdatedBy(cur.getInt(cur.getColumnIndex(COL_UpdatedBy)));
                    notiInfo.setUpdatedDate(cur.getString(cur.getColumnIndex(COL_UpdatedDate)));
                    notiInfo.setDeletedDate(cur.getString(cur.getColumnIndex(COL_DeletedDate)));
                    notiInfo.setIsDeleted(cur.getInt(cur.getColumnIndex(COL_IsDeleted)));
                    notiInfo.setGlobalTime(cur.getString(cur.getColumnIndex(COL_GlobalTime)));
                    notiInfo.setSource(cur.getString(cur.getColumnIndex(COL_Source)));
                    notiInfo.setUpdatedSource(cur.getString(cur.getColumnIndex(COL_UpdatedSource)));
                    notiInfo.setStartDateTime(cur.getString(cur.getColumnIndex(COL_StartDateTime)));
                    notiInfo.setEndDateTime(cur.getString(cur.getColumnIndex(COL_EndDateTime)));
                    notificationDetails.add(notiInfo);
                }
            }

        }catch (Exception e)
        {
            // On an error the list keeps the rows read before the failure and is returned as it
            // is.
            log.error(TAG + ":selectVersionNrType", e);
        }
        finally {
            if (cur != null && !cur.isClosed()) {
                cur.close();
            }
            // The database is closed unconditionally, after the cursor.
            DatabaseManager.getInstance().closeDatabase();
        }
        return notificationDetails;
    }

    /**
     * The anonymous TypeToken subclass captures the generic type List<NotificationDetails>, which
     * a plain Class object cannot express. Gson returns null for null or empty input. Malformed
     * JSON throws JsonSyntaxException, which is not caught here.
     */
    public List<NotificationDetails> getNotificationDetails(String languageResponse)
    {
        Type type = new TypeToken<List<NotificationDetails>>()
        {
        }.getType();
        Gson gson = new Gson();
        return gson.fromJson(languageResponse, type);
    }

    /**
     * Returns the new row id, or 0 when an exception is caught.
     */
    public int insertPopupData(NotificationInfo notificationInfo)
    {
        long rowID = 0;

        try {
            // Opening happens inside the try, so a failure to open the database also ends in the
            // catch and returns 0.
            SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
            ContentValues cv = new ContentValues();
            cv.put(COL_VersionNr, notificationInfo.getVersionNr());
            cv.put(COL_VersionNrType, notificationInfo.getVersionNrType());
            cv.put(COL_PopupType, notificationInfo.getPopupType());
            cv.put(COL_PopupRequireCount, notificationInfo.getPopupRequireCount());
            cv.put(COL_PopupShownCount, notificationInfo.getPopupShownCount());
            cv.put(COL_Language, notificationInfo.getLanguage());
            cv.put(COL_Title, notificationInfo.getTitle());
            cv.put(COL_Messagee, notificationInfo.getMessage());
            cv.put(COL_CreatedBy, notificationInfo.getCreatedBy());
            cv.put(COL_CreatedDate, notificationInfo.getCreatedDate());
            cv.put(COL_UpdatedBy, notificationInfo.getUpdatedBy());
            cv.put(COL_UpdatedDate, notificationInfo.getUpdatedDate());
            cv.put(COL_DeletedDate, notificationInfo.getDeletedDate());
            cv.put(COL_IsDeleted, notificationInfo.getIsDeleted());
            cv.put(COL_GlobalTime, notificationInfo.getGlobalTime());
            cv.put(COL_Source, notificationInfo.getSource());
            cv.put(COL_UpdatedSource, notificationInfo.getUpdatedSource());
            cv.put(COL_StartDateTime, notificationInfo.getStartDateTime());
            cv.put(COL_EndDateTime, notificationInfo.getEndDateTime());
            rowID = db.insert(TABL_PopupOnAppStart, null, cv);
        } catch (Exception e) {
            e.printStackTrace();
            log.error(TAG + ":insertASDeviceSettings", e);
            // The finally block still closes the database before this 0 reaches the caller.
            return 0;
        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }
        // The long row id is cast to int. Ids above Integer.MAX_VALUE wrap: for example,
        // 2147483648 becomes -2147483648.
        return (int)rowID;
    }

    /**
     * Sets PopupShownCount to showCount on every row whose Source matches, and returns how many
     * rows changed. For example, two rows with that Source both get the new count, and 2 is
     * returned. No match or an error returns 0.
     */
    public int updateShowCounter(String source,int showCount)
    {
        long rowid = 0;
        SQLiteDatabase db = null;
        Cursor cursor = null;

        try {
            db = DatabaseManager.getInstance().openDatabase();

            // This select only tests whether a matching row exists before the update runs.
            String query = "Select " + COL_Source + " from " + TABL_PopupOnAppStart + " where " + COL_Source + " =?";

            cursor = db.rawQuery(query, new String[]{String.valueOf(source)});

            if (cursor != null && cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    ContentValues cv = new ContentValues();
                    cv.put(COL_PopupShownCount, showCount);
                    rowid = db.update(TABL_PopupOnAppStart, cv, COL_Source + "=?", new String[]{String.valueOf(source)});
                }
            }
        } catch (Exception e) {
            log.error(TAG + " updateShowCounter - error:" + e.getMessage(), e);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }

            // closeDatabase is called only when openDatabase succeeded and assigned db.
            if (db != null) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }

        return (int) rowid;
    }
}
