package com.obbetia.connect.healthmanager.data.datahelper;

import android.content.ContentValues;
import android.content.Context;
import android.util.Log;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.gardedex.connect.HealthForYou.logger.Logger;
import com.gardedex.connect.HealthForYou.logger.LoggerFactory;
import com.gardedex.connect.HealthForYou.logger.dbmanager.DatabaseManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteStatement;

/**
 * Sleep averages and a few lookups on the shared database. Every method opens its own handle
 * through DatabaseManager and closes it before returning, and most of them log failures instead of
 * throwing, so callers cannot tell an empty result from a failed one.
 */
public class SleepDataHelper {
    private final Logger log = LoggerFactory.getLogger("api_log");
    private static final String TAG = "SleepDataHelper";
    private Context context;


    /**
     * measurements weekly, monthly and yearly average functions
     */

    /**
     * Function will insert the yearly average entry for the user
     */
    public void insertSleepYearlyAverageOfUser(int userId, String startDate, String endDate) {
        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
        try {

            // Only the years of startDate and endDate are rebuilt, not the years between them. For
            // example, a range from November of one year to February two years later re-averages
            // only those two years. Both strings must be in a format SQLite date functions can
            // parse; otherwise strfTime gives NULL and no rows match.
            String sql = "Insert into SleepYearlyAverages(UserId, Year, TotalSleep, DeepSleep, LightSleep, Awake, GoalSleep, VeryLightSleep) " +
                    "Select UserId, strfTime('%Y', Date) AS Year, avg(TotalSleep) AS TotalSleep, " +
                    "avg(DeepSleep) AS DeepSleep, avg(LightSleep) AS LightSleep, avg(Awake) AS Awake," +
                    " avg(GoalSleep) AS GoalSleep, avg(VeryLightSleep) AS VeryLightSleep from SleepMaster " +
                    "where strfTime('%Y', Date) in (strfTime('%Y', ?),strfTime('%Y', ?)) and UserId = ? " +
                    "and IncludeInGraph = 1 and ifnull(IsDeleted,0) = 0 " +
                    "Group By strfTime('%Y', Date) Order by 2, 3";

            SQLiteStatement stmt = database.compileStatement(sql);

            stmt.bindString(1, startDate);
            stmt.bindString(2, endDate);
            stmt.bindLong(3, userId);

            stmt.executeInsert();
            stmt.close();

        } catch (Exception e) {
            Log.e(TAG, "insertSleepYearlyAverageOfUser() - " + e);
            log.error("insertSleepYearlyAverageOfUser() - " + e);
        } finally {
            if (database != null && database.isOpen())
                DatabaseManager.getInstance().closeDatabase();
        }
    }


    /**
     * Function will delete the weekly average entry for the user
     *
     * @param userId
     */

    public void deleteSleepWeeklyAverageOfUser(int userId) {
        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
        try {
            String strSQL = "Select * from SleepWeeklyAverages where UserId = " + userId;
            Cursor c = database.rawQuery(strSQL, null);
            if (c.getCount() > 0)
                database.execSQL("Delete from SleepWeeklyAverages where UserId =  " + userId);
            c.close();
        } catch (Exception e) {
            Log.e(TAG, "deleteSleepWeeklyAverageOfUser() - " + e);
            log.error("deleteSleepWeeklyAverageOfUser() - " + e);
        } finally {
            if (database != null && database.isOpen())
                DatabaseManager.getInstance().closeDatabase();
        }
    }

    /**
     * Function will delete the monthly average entry for the user
     *
     * @param userId
     */

    public void deleteSleepMonthlyAverageOfUser(int userId) {
        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
        try {
            Cursor c = database.rawQuery("Delete from SleepMonthlyAverages where UserId = " + userId, null);
            if (c.getCount() > 0 && c != null)
                database.delete("SleepMonthlyAverages", "UserId=?", new String[]{String.valueOf(userId)});
            c.close();
        } catch (Exception e) {
            Log.e(TAG, "deleteSleepMonthlyAverageOfUser() - " + e);
            log.error("deleteSleepMonthlyAverageOfUser() - " + e);
        } finally {
            if (database != null && database.isOpen())
                DatabaseManager.getInstance().closeDatabase();
        }
    }


    /**
     * Function will delete the yearly average entry for the user
     *
     * @param userId
     */

    public void deleteSleepYearlyAverageOfUser(int userId) {
        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
        try {
            Cursor c = database.rawQuery("Delete from SleepYearlyAverages where UserId = " + userId, null);
            if (c.getCount() > 0 && c != null)
                database.delete("SleepYearlyAverages", "UserId=?", new String[]{String.valueOf(userId)});
            c.close();
        } catch (Exception e) {
            Log.e(TAG, "deleteSleepYearlyAverageOfUser() - " + e);
            log.error("deleteSleepYearlyAverageOfUser() - " + e);
        } finally {
            if (database != null && database.isOpen())
                DatabaseManager.getInstance().closeDatabase();
        }
    }

    /**
     * Function will insert the weekly average entry for the user
     */
    public void insertSleepWeeklyAverageOfUser(int userId) {
        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
        try {
            String sql;
            // With FIRST_DAY_OF_WEEK 0, 'weekday 6' moves a date forward to Saturday, or keeps it
            // if it is already Saturday, and '-6 days' gives the Sunday before. A Wednesday night
            // therefore falls in the Sunday–Saturday week. The other branch uses 'weekday 0' the
            // same way to give Monday–Sunday weeks.
            if (Constants.FIRST_DAY_OF_WEEK == 0) {
                // Only rows with IncludeInGraph = 1 count, and a NULL IsDeleted is treated as not
                // deleted. Each distinct week start produces one inserted row.
                sql = "Insert into SleepWeeklyAverages(UserId, WeekStartDate, WeekEndDate, TotalSleep, DeepSleep, LightSleep, Awake, GoalSleep, VeryLightSleep) " +
                        "Select UserId, date(Date, 'start of day', 'weekday 6', '-6 days') AS WeekStartDate, date(Date, 'start of day', 'weekday 6') AS WeekEndDate, " +
                        " avg(TotalSleep) AS TotalSleep, avg(DeepSleep) AS DeepSleep, avg(LightSleep) AS LightSleep, avg(Awake) AS Awake ,avg(GoalSleep) AS GoalSleep, avg(VeryLightSleep) AS VeryLightSleep from SleepMaster " +
                        "where UserId = ?  and IncludeInGraph = 1 and ifnull(IsDeleted,0) = 0 " +
                        "Group By date(Date, 'start of day', 'weekday 6', '-6 days') Order by 2,4";
            } else {
                sql = "Insert into SleepWeeklyAverages(UserId, WeekStartDate, WeekEndDate, TotalSleep, DeepSleep, LightSleep, Awake, GoalSleep, VeryLightSleep) " +
                        " Select UserId, date(Date, 'start of day', 'weekday 0', '-6 days') AS WeekStartDate, date(Date, 'start of day', 'weekday 0') AS WeekEndDate, " +
                        " avg(TotalSleep) AS TotalSleep, avg(DeepSleep) AS DeepSleep, avg(LightSleep) AS LightSleep, avg(Awake) AS Awake, avg(GoalSleep) AS GoalSleep, avg(VeryLightSleep) AS VeryLightSleep from SleepMaster " +
                        "where UserId = ?  and IncludeInGraph = 1 and ifnull(IsDeleted,0) = 0 " +
                        "Group By date(Date, 'start of day', 'weekday 0', '-6 days') Order by 2,4";
            }
            SQLiteStatement stmt = database.compileStatement(sql);
            stmt.bindLong(1, userId);
            stmt.executeInsert();
            stmt.close();
        } catch (Exception e) {
            Log.e(TAG, "insertSleepWeeklyAverageOfUser() - " + e);
            log.error("insertSleepWeeklyAverageOfUser() - " + e);
        } finally {
            if (database != null && database.isOpen())
                DatabaseManager.getInstance().closeDatabase();
        }
    }

    /**
     * Function will insert the monthly average entry for the user
     */
    public void insertSleepMonthlyAverageOfUser(int userId) {
        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
        try {
            // The grouping is on '%Y-%m' so that the same month in different years stays apart,
            // even though Year and Month are stored separately.
            String sql = "Insert into SleepMonthlyAverages(UserId, Year, Month, TotalSleep, DeepSleep, LightSleep, Awake, GoalSleep, VeryLightSleep) " +
                    " Select UserId, strfTime('%Y', Date) AS Year, strfTime('%m', Date) AS Month, avg(TotalSleep) AS TotalSleep," +
                    " avg(DeepSleep) AS DeepSleep, avg(LightSleep) AS LightSleep, avg(Awake) AS Awake, avg(GoalSleep) AS GoalSleep, avg(VeryLightSleep) AS VeryLightSleep from SleepMaster " +
                    "where UserId = ? and IncludeInGraph = 1 and ifnull(IsDeleted,0) = 0 " +
                    "Group By strfTime('%Y-%m', Date) Order by 2, 3, 4";
            SQLiteStatement stmt = database.compileStatement(sql);
            stmt.bindLong(1, userId);
            stmt.executeInsert();
            stmt.close();
        } catch (Exception e) {
            Log.e(TAG, "insertSleepMonthlyAverageOfUser() - " + e);
            log.error("insertSleepMonthlyAverageOfUser() - " + e);
        } finally {
            if (database != null && database.isOpen())
                DatabaseManager.getInstance().closeDatabase();
        }
    }


    /**
     * Function will insert the yearly average entry for the user
     */
    public void insertSleepYearlyAverageOfUser(int userId) {
        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
        try {

            // This is the same aggregation as the ranged overload but over all of the user's
            // history, one row per calendar year.
            String sql = "Insert into SleepYearlyAverages(UserId, Year, TotalSleep, DeepSleep, LightSleep, Awake, GoalSleep, VeryLightSleep) " +
                    "Select UserId, strfTime('%Y', Date) AS Year, avg(TotalSleep) AS TotalSleep, " +
                    "avg(DeepSleep) AS DeepSleep, avg(LightSleep) AS LightSleep, avg(Awake) AS Awake," +
                    " avg(GoalSleep) AS GoalSleep, avg(VeryLightSleep) AS VeryLightSleep from SleepMaster " +
                    "where UserId = ? and IncludeInGraph = 1 and ifnull(IsDeleted,0) = 0 " +
                    "Group By strfTime('%Y', Date) Order by 2, 3";

            SQLiteStatement stmt = database.compileStatement(sql);

            stmt.bindLong(1, userId);

            stmt.executeInsert();
            stmt.close();

        } catch (Exception e) {
            Log.e(TAG, "insertSleepYearlyAverageOfUser() - " + e);
            log.error("insertSleepYearlyAverageOfUser() - " + e);
        } finally {
            if (database != null && database.isOpen())
                DatabaseManager.getInstance().closeDatabase();
        }
    }

    /**
     * Recalculate all weekly, monthly and yearly averages
     *
     * @param userId
     */
    public void reCalculateAverages(int userId) {
        // The deletes run before the inserts, so the new averages are built from an empty set for
        // this user. Changing the order would leave the old rows next to the new ones.
        deleteSleepWeeklyAverageOfUser(userId);
        deleteSleepMonthlyAverageOfUser(userId);
        deleteSleepYearlyAverageOfUser(userId);
        insertSleepWeeklyAverageOfUser(userId);
        insertSleepMonthlyAverageOfUser(userId);
        insertSleepYearlyAverageOfUser(userId);
    }

    /**
     * Re-Calculate weekly, monthly and yearly averages for given range of dates
     *
     * @param userId
     * @param startDate
     * @param endDate
     */
    public void reCalculateAverages(int userId, String startDate, String endDate) {
        // This follows the same delete-then-insert order as the full recalculation, applied to the
        // given date range.
        deleteSleepWeeklyAverageOfUser(userId, startDate, endDate);
        deleteSleepMonthlyAverageOfUser(userId, startDate, endDate);
        deleteSleepYearlyAverageOfUser(userId, startDate, endDate);
        insertSleepWeeklyAverageOfUser(userId, startDate, endDate);
        insertSleepMonthlyAverageOfUser(userId, startDate, endDate);
        insertSleepYearlyAverageOfUser(userId, startDate, endDate);


    }

    /*
     * Function to get Latest 7 Measurements/values in ASC order
     * */
    public ArrayList<GraphData> getSleepData(String strReportTable) {
        int userId = Constants.USER_ID;
        ArrayList<GraphData> lstGraphValues = new ArrayList<>();

        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
        String[] columns = new String[]{"Systolic", "Diastolic", "MeasurementTime"};

        // Rows missing any of the three columns are skipped, so every returned point has a value,
        // a second value and a time.
        String whereClause = "UserId=" + userId + " AND IsDeleted=0" + " AND IncludeInGraph=1" + " AND NOT(" + columns[0] + " IS NULL OR "
                + columns[1] + " IS NULL OR " + columns[2] + " IS NULL)";

        // Sorting descending with limit "7" selects the seven latest rows, and the loop below then
        // reads them in reverse. The list comes back oldest first and is empty when nothing
        // matches.
        Cursor cursor = database.query("Measurements", columns, whereClause, null, null, null, columns[2] + " DESC", "7");

        if (cursor.getCount() > 0) {
            cursor.moveToLast();

            while (!cursor.isBeforeFirst()) {
                GraphData data = new GraphData();

                data.setSystolic(cursor.getDouble(cursor.getColumnIndex(columns[0])));
                data.setDiastolic(cursor.getDouble(cursor.getColumnIndex(columns[1])));
                data.setDate(cursor.getString(cursor.getColumnIndex(columns[2])));

                lstGraphValues.add(data);

                cursor.moveToPrevious();
            }
        }

        cursor.close();

        DatabaseManager.getInstance().closeDatabase();

        return lstGraphValues;
    }

    /*
     * Function to get Device Class Duration time details
     * */
    public String getDayDurationTime(int deviceClassDurationId) {
        // This default is returned unchanged when no settings row has the given id.
        String strDeviceClassDurationTime = "00:00:00";

        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
        String[] columns = new String[]{"Duration", "StartTime"};

        Cursor c = database.query("DeviceClassDurationSettings", columns, "DeviceClassDurationSettingId=" + deviceClassDurationId, null, null, null, null);
        if (c.getCount() > 0) {
            c.moveToFirst();

            // Only the first matching row is used. Only the time of day is kept; a StartTime
            // ending in "T22:30:00" yields "22:30:00".
            String strStartTime = c.getString(c.getColumnIndex(columns[1]));
            SimpleDateFormat fromDate = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
            Date date = null;
            try {
                date = fromDate.parse(strStartTime);
            } catch (ParseException e) {
                Log.e(TAG, "getDayDurationTime()", e);
                log.error("getDayDurationTime() - ", e);
            }
            SimpleDateFormat toDate = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
            strDeviceClassDurationTime = toDate.format(date);
        }

        c.close();
        DatabaseManager.getInstance().closeDatabase();

        return strDeviceClassDurationTime;
    }

    public int getSleepMeasurementMaxValue() {
        int maxSleepId = 0;
        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
        try {

            // max() over the whole table, for all users, always returns one row. On an empty table
            // that value is NULL and getInt reads it as 0. An exception also leaves the result at
            // 0.
            String strSQL = "select max(SleepMasterId) from SleepMaster";
            Cursor c = database.rawQuery(strSQL, null);

            if (c != null) {
                c.moveToFirst();
                maxSleepId = c.getInt(0);
            }

            c.close();

        } catch (Exception e) {
            e.printStackTrace();

            log.error("SleepDataHelper -- getSleepMeasurementMaxValue --> " + e.getMessage());

        } finally {
            if (database != null && database.isOpen())
                DatabaseManager.getInstance().closeDatabase();
        }
        return maxSleepId;
    }


    public int getSleepDetailMaxValue() {
        int maxSleepId = 0;
        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
        try {

            // This works the same way as getSleepMeasurementMaxValue but over SleepDetails. An
            // empty table or a failure returns 0.
            String strSQL = "select max(SleepDetailId) from SleepDetails";
            Cursor c = database.rawQuery(strSQL, null);

            if (c != null) {
                c.moveToFirst();
                maxSleepId = c.getInt(0);
            }

            c.close();

        } catch (Exception e) {
            e.printStackTrace();

            log.error("SleepDataHelper -- getSleepDetailMaxValue --> " + e.getMessage());

        } finally {
            if (database != null && database.isOpen())
                DatabaseManager.getInstance().closeDatabase();
        }
        return maxSleepId;
    }

    /**
     * The whole SleepMaster row is serialised to JSON and appended to SynchronizationQueue under
     * the current Constants.USER_ID, whatever UserId the row itself holds. Exceptions are not
     * caught here.
     */
    public void manageHistory(int sleepMasterId) {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        Cursor cursor = null;

        StringBuilder strBuilder = new StringBuilder();
        strBuilder.append("Select * from SleepMaster ");
        strBuilder.append("Where SleepMasterId=" + sleepMasterId);

        cursor = db.rawQuery(strBuilder.toString(), null);

        String strJSON = CommonDataHelper.getJSONString(context, cursor);
        Log.d(TAG, strJSON);

        ContentValues values = new ContentValues();
        values.put("UserId", Constants.USER_ID);
        values.put("TableName", "SleepMaster");
        values.put("RecordData", strJSON);

        // This appends a new queue entry on every call, so calling twice queues the row twice.
        db.insert("SynchronizationQueue", null, values);

        cursor.close();
        DatabaseManager.getInstance().closeDatabase();
    }

    public int getGoalSleep() {
        int goalSleep = 0;
        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
        String[] columns = new String[]{"GoalSleep"};
        String whereClause = "UserId=?";
        String[] selectionArgs = {String.valueOf(Constants.USER_ID)};
        // Settings are looked up for the global current user, not for a parameter. Missing
        // settings give 0, and if there are several rows only the first is read.
        Cursor cursor = database.query("ASSettings", columns, whereClause, selectionArgs, null, null, null);

        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            goalSleep = cursor.getInt(cursor.getColumnIndex(columns[0]));
        }
        cursor.close();
        DatabaseManager.getInstance().closeDatabase();
        return goalSleep;
    }

    /**
     * This returns the new row id narrowed to int. It returns 0 when an exception is thrown before
     * the insert finishes. A failed insert that does not throw returns whatever database.insert
     * gives for failure.
     */
    public int insertMedicationRefRecord(com.obbetia.connect.healthmanager.core.json.Medication objClass) {
        long rowId = 0l;
        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();

        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put("UserId", objClass.getUserId());
            contentValues.put("Dose", objClass.getDose());
            contentValues.put("DoseUnit", objClass.getDoseUnit());
            contentValues.put("HowOftenTaken", objClass.getHowOftenTaken());
            contentValues.put("CreatedDate", objClass.getCreatedDate());
            contentValues.put("GlobalTime", objClass.getGlobalTime());
            contentValues.put("Revision", objClass.getRevision());
            contentValues.put("Source", objClass.getSource());
            contentValues.put("SleepMasterId", objClass.getSleepMasterId());
            contentValues.put("MedicationId", objClass.getMedicationId());

            rowId = database.insert("MeasurementMedicationRef", null, contentValues);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "insertMedicationRefRecord() - " + e);
            log.error("insertMedicationRefRecord() - " + e);

        } finally {
            if (database != null && database.isOpen())
                DatabaseManager.getInstance().closeDatabase();
        }
        // The cast keeps only the low 32 bits of the long row id.
        return (int) rowId;
    }


}
