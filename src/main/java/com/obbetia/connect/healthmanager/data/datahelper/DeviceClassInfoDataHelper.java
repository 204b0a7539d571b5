/*
 * Keeps the DeviceClassInfo table in step with a downloaded list of records, and reads back help
 * text in the app's current language. processDeviceClassInfoList asks
 * checkDeviceClassInfoAlreadyExists about each record's Id, sorts the records into an insert batch
 * and an update batch, and then writes both batches. The four getters each read the Info column of
 * the newest row that is not deleted and whose Culture matches Constants.LANGUAGE, from the
 * ScaleInfo, BPInfo, GlucoseInfo or DeviceClassInfo table. Every method gets the database from the
 * DatabaseManager singleton and calls closeDatabase in its finally block. Exceptions are logged
 * and swallowed, so callers get an empty string or an unfinished write instead of an error.
 */
package com.obbetia.connect.healthmanager.data.datahelper;

import android.content.ContentValues;
import android.content.Context;
import android.util.Log;

import com.obbetia.connect.healthmanager.core.json.DeviceClassInfo;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.gardedex.connect.HealthForYou.logger.Logger;
import com.gardedex.connect.HealthForYou.logger.LoggerFactory;
import com.gardedex.connect.HealthForYou.logger.dbmanager.DatabaseManager;

import java.util.ArrayList;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

public class DeviceClassInfoDataHelper
{
    /**
     * Tag for the android.util.Log entries written in every catch block; it holds the simple name
     * of the DeviceClassInfo class.
     */
    private static final String TAG = DeviceClassInfo.class.getSimpleName();
    private Context mContext;

    /**
     * The catch blocks write to this logger as well as to Logcat, so each error appears in both
     * places.
     */
    private final Logger log = LoggerFactory.getLogger(CommonDataHelper.class);

    public DeviceClassInfoDataHelper(Context context) {
        mContext = context;
    }

    // Add or update data based on reading from JSON response
    public void processDeviceClassInfoList(ArrayList<DeviceClassInfo> DeviceClassInfoList)
    {
        // Records are sorted into two batches before any write, so the insert and update passes
        // each open the database only once. Each existence check opens and closes it separately,
        // though.
        ArrayList<DeviceClassInfo> insertList = new ArrayList<>();
        ArrayList<DeviceClassInfo> updateList = new ArrayList<>();
        // Holds the COUNT(*) for one Id. Any value above 0 means the row exists: for example, Id 7
        // stored once gives 1, and the record goes to updateList. When the check hits an error it
        // returns 0, so that record is treated as new.
        int existedDeviceClassInfoId = 0;

        for (DeviceClassInfo result : DeviceClassInfoList)
        {
            existedDeviceClassInfoId = checkDeviceClassInfoAlreadyExists(result.getId());
            if (existedDeviceClassInfoId > 0) // Already exists
            {
                updateList.add(result);
            } else
            {
                insertList.add(result);
            }
        }

        // Every existence check finishes before either write starts. So if the input holds the
        // same new Id twice, both copies land in insertList. Whether the second insert succeeds
        // then depends on the table's own constraints.
        insertDeviceClassInfo(insertList);
        updateDeviceClassInfo(updateList);

        //Clear the lists after insert/update.
        DeviceClassInfoList.clear();
        // The clear just above has emptied the caller's list, so the caller cannot reuse it after
        // this returns. The two local batches are emptied as well.
        insertList.clear();
        updateList.clear();
    }

    /**
     * Writes each record as a new row, with every column including Id, inside one open and close
     * of the database. An exception stops the loop: rows written before it stay, and the remaining
     * records are skipped.
     */
    private void insertDeviceClassInfo(ArrayList<DeviceClassInfo> insertList)
    {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();

        try {

            for (DeviceClassInfo result : insertList) {

                ContentValues values = new ContentValues();

                values.put("Id", result.getId());
                values.put("Info", result.getInfo());

                values.put("Culture", result.getCulture());
                values.put("Type", result.getType());
                values.put("CreatedDate", result.getCreatedDate());
                values.put("CreatedBy", result.getCreatedBy());
                values.put("UpdatedDate", result.getUpdatedDate());
                values.put("UpdatedBy", result.getUpdatedBy());
                values.put("DeletedDate", result.getDeletedDate());
                values.put("DeletedBy", result.getDeletedBy());
                // The boolean is stored through ContentValues as 1 or 0. That matches the getters
                // below, which pass "0" for IsDeleted to find live rows.
                values.put("IsDeleted", result.isIsDeleted());
                values.put("Revision", result.getRevision());

                db.insert("DeviceClassInfo", null, values);

            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG,"insertDeviceClassInfo() - " + e);

            //Write the error to the log file.
            log.error("insertDeviceClassInfo() - " + e);
        } finally {
            // This closeDatabase call matches the openDatabase at the top of the method, and it
            // runs even after a caught exception.
            if (db != null && db.isOpen()) {
                DatabaseManager.getInstance().closeDatabase();
            }

        }
    }

    /**
     * Overwrites every column except Id on the row whose Id matches. A record whose Id no longer
     * exists changes nothing and raises no error.
     */
    private void updateDeviceClassInfo(ArrayList<DeviceClassInfo> updateList)
    {

        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();

        try {

            for (DeviceClassInfo result : updateList) {
                ContentValues values = new ContentValues();

                values.put("Info", result.getInfo());

                values.put("Culture", result.getCulture());
                values.put("Type", result.getType());
                values.put("CreatedDate", result.getCreatedDate());
                values.put("CreatedBy", result.getCreatedBy());
                values.put("UpdatedDate", result.getUpdatedDate());
                values.put("UpdatedBy", result.getUpdatedBy());
                values.put("DeletedDate", result.getDeletedDate());
                values.put("DeletedBy", result.getDeletedBy());
                values.put("IsDeleted", result.isIsDeleted());
                values.put("Revision", result.getRevision());

                // The Id goes in as a bound string argument, not as text joined into the WHERE
                // clause.
                db.update("DeviceClassInfo", values, "Id=?", new String[]{String.valueOf(result.getId())});

            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG,"updateDeviceClassInfo() - " + e);

            //Write the error to the log file.
            log.error("updateDeviceClassInfo() - " + e);

        } finally {
            if (db != null && db.isOpen()) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }
    }

    /**
     * Returns how many DeviceClassInfo rows carry this Id, or 0 when there are none or the query
     * fails.
     */
    private int checkDeviceClassInfoAlreadyExists(int id)
    {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();

        int result = 0;

        try {
            String[] selectionArgs4 = {String.valueOf(id)};
            // An aggregate query returns exactly one row, even when no rows match. The value is
            // read back through the column named by the expression text COUNT(*).
            String[] projection4 = {"COUNT(*)"};
            Cursor c = db.query("DeviceClassInfo", projection4, "Id=?", selectionArgs4, null, null, null);
            if (c != null && c.getCount() > 0) {
                c.moveToFirst();
                result = c.getInt(c.getColumnIndex(projection4[0]));
            }
            c.close();

        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG,"checkDeviceClassInfoAlreadyExists() - " + e);

            //Write the error to the log file.
            log.error("checkDeviceClassInfoAlreadyExists() - " + e);
        } finally {
            if (db != null && db.isOpen()) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }
        return result;
    }

    /**
     * Returns the Info text of the newest live ScaleInfo row for the current language, or "" when
     * there is no such row or the query fails.
     */
    public String getScaleInfo()
    {
        String info = "";
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();

        try {

            // Both sides are lower-cased, Culture by Lower() in SQL and the constant by
            // toLowerCase here, so a stored "DE" matches a language value of "de". The "0" selects
            // rows whose IsDeleted is 0.
            String[] selectionArgs4 = {Constants.LANGUAGE.toLowerCase(), String.valueOf(0)};
            String[] projection4 = { "Info" };
            // With a descending sort on CreatedDate and a limit of 1, only the newest matching row
            // comes back.
            String sortOrder = "CreatedDate" + " DESC";
            String limit = "1";
            Cursor c = db.query("ScaleInfo", projection4, "Lower(Culture)=? AND IsDeleted=?", selectionArgs4, null, null, sortOrder, limit);
            if (c != null && c.getCount() > 0) {
                c.moveToFirst();
                // Because of the limit of 1, this loop runs at most once, so info ends up as that
                // row's Info with nothing joined onto it.
                while (!c.isAfterLast()) {
                    info += c.getString(c.getColumnIndex("Info"));
                    c.moveToNext();
                }
            }
            c.close();

        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG,"getScaleInfo() - " + e);

            //Write the error to the log file.
            log.error("getScaleInfo() - " + e);
        } finally {
            if (db != null && db.isOpen()) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }
        return info;
    }



    /**
     * Works like getScaleInfo but reads the BPInfo table. Returns "" when nothing matches or on
     * error.
     */
    public String getBloodpressureInfo()
    {
        String info = "";
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();

        try {
            String[] selectionArgs = {Constants.LANGUAGE.toLowerCase(), String.valueOf(0)};
            String[] projection = {"Info"};
            String sortOrder = "CreatedDate" + " DESC";
            String limit = "1";
            // The arguments bind in placeholder order: first the lower-cased culture, then "0" for
            // IsDeleted.
            Cursor c = db.query("BPInfo", projection, "Lower(Culture)=? AND IsDeleted=?", selectionArgs, null, null, sortOrder, limit);
            if (c != null && c.getCount() > 0) {
                c.moveToFirst();

                while (!c.isAfterLast()) {
                    info = info + c.getString(c.getColumnIndex("Info"));
                    c.moveToNext();
                }
            }
            c.close();

        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG,"getBloodpressureInfo() - " + e);

            //Write the error to the log file.
            log.error("getBloodpressureInfo() - " + e);
        } finally {
            if (db != null && db.isOpen()) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }
        return info;
    }



    /**
     * Works like getScaleInfo but reads the GlucoseInfo table. Returns "" when nothing matches or
     * on error.
     */
    public String getGlucoseInfo()
    {
        String info = "";
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();

        try {
            String[] selectionArgs = {Constants.LANGUAGE.toLowerCase(), String.valueOf(0)};
            String[] projection = {"Info"};
            String sortOrder = "CreatedDate" + " DESC";
            String limit = "1";
            Cursor c = db.query("GlucoseInfo", projection, "Lower(Culture)=? AND IsDeleted=?", selectionArgs, null, null, sortOrder, limit);
            if (c != null && c.getCount() > 0) {
                c.moveToFirst();

                while (!c.isAfterLast()) {
                    info = info + c.getString(c.getColumnIndex("Info"));
                    c.moveToNext();
                }
            }
            c.close();
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "getGlucoseInfo() - " + e);

            //Write the error to the log file.
            log.error("getGlucoseInfo() - " + e);
        } finally {
            if (db != null && db.isOpen()) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }
        return info;
    }


    /**
     * Returns the Info of the newest live DeviceClassInfo row for the current language whose Type
     * equals deviceType, or "" when none matches or on error.
     */
    public String getDeviceClassInfo(String deviceType)
    {
        String info = "";
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();

        try {
            // The argument order must follow the placeholders in the WHERE clause: culture,
            // IsDeleted, then Type.
            String[] selectionArgs = {Constants.LANGUAGE.toLowerCase(), String.valueOf(0), deviceType};
            String[] projection = {"Info"};
            String sortOrder = "CreatedDate" + " DESC";
            String limit = "1";
            Cursor c = db.query("DeviceClassInfo", projection, "Lower(Culture)=? AND IsDeleted=? AND Type = ?", selectionArgs, null, null, sortOrder, limit);
            if (c != null && c.getCount() > 0) {
                c.moveToFirst();

                while (!c.isAfterLast()) {
                    info = info + c.getString(c.getColumnIndex("Info"));
                    c.moveToNext();
                }
            }
            c.close();
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "getActivityInfo() - " + e);

            //Write the error to the log file.
            log.error("getActivityInfo() - " + e);
        } finally {
            if (db != null && db.isOpen()) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }
        return info;
    }

}
