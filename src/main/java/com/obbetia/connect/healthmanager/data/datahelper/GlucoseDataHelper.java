/*
 * Keeps the per-user glucose summary tables in step with the GlucoseMeasurements table, and feeds
 * the sync queue and record numbering for new measurements. reCalculateAverages is the main entry:
 * it empties the daily, weekly, monthly and yearly tables for one user, then refills each with a
 * single INSERT … SELECT that groups that user's rows. Every step opens the database through
 * DatabaseManager and closes it in finally, so the steps run one after another on separate opens,
 * with no transaction around them. Errors are logged to logcat and to the app logger and then
 * swallowed.
 */
package com.obbetia.connect.healthmanager.data.datahelper;

import android.content.ContentValues;
import android.content.Context;
import android.util.Log;

import com.obbetia.connect.healthmanager.core.util.Constants;
import com.gardedex.connect.HealthForYou.logger.Logger;
import com.gardedex.connect.HealthForYou.logger.LoggerFactory;
import com.gardedex.connect.HealthForYou.logger.dbmanager.DatabaseManager;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteStatement;

/**
 * Glucose measurements: record numbering, the sync queue and the daily, weekly, monthly and yearly
 * averages (mg/dl and mmol/l) built from the measurements that are in the graph and not deleted.
 */
public class GlucoseDataHelper {

    private static final String TAG = "GlucoseDataHelper";
    private final Logger log = LoggerFactory.getLogger(GlucoseDataHelper.class);

    /**
     * Only manageHistory uses the context, to turn the cursor row into JSON.
     */
    private Context context = null;

    public GlucoseDataHelper(Context context) {
        this.context = context;
    }

    /**
     * Highest GlucoseMeasurementID so far (deleted rows included), 0 for an empty table; it numbers
     * the Source of the next record.
     */
    public int getGlucoseMeasurementMaxValue() {
        int max = 0;
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("select max(GlucoseMeasurementID) from GlucoseMeasurements", null);
            if (cursor.moveToFirst()) {
                max = cursor.getInt(0);
            }
        } catch (Exception e) {
            Log.e(TAG, "getGlucoseMeasurementMaxValue()", e);
            log.error("getGlucoseMeasurementMaxValue() - ", e);
        } finally {
            if (cursor != null)
                cursor.close();
            // Runs even when the query throws, so each openDatabase is matched by one
            // closeDatabase.
            DatabaseManager.getInstance().closeDatabase();
        }
        return max;
    }

    /**
     * Queues the whole measurement row for sync under the table name "GlucoseMeasurement".
     */
    public void manageHistory(int glucoseMeasurementId) {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("Select * from GlucoseMeasurements where GlucoseMeasurementID=?",
                    new String[] { String.valueOf(glucoseMeasurementId) });
            // A missing id queues nothing. The cursor is handed over still before its first row,
            // and the whole selected row becomes RecordData.
            if (cursor.getCount() > 0) {
                ContentValues values = new ContentValues();
                values.put("UserId", Constants.USER_ID);
                values.put("TableName", "GlucoseMeasurement");
                values.put("RecordData", CommonDataHelper.getJSONString(context, cursor));
                db.insert("SynchronizationQueue", null, values);
            }
        } catch (Exception e) {
            Log.e(TAG, "manageHistory()", e);
            log.error("manageHistory() - ", e);
        } finally {
            if (cursor != null)
                cursor.close();
            DatabaseManager.getInstance().closeDatabase();
        }
    }

    /**
     * Rebuilds all average tables of the user: every table is emptied first, then filled again.
     */
    public void reCalculateAverages(int userId) {
        // Emptying first lets the method be rerun without duplicating rows. Because each delete
        // and insert stands alone, a failed insert leaves that table empty for the user until the
        // next rebuild.
        deleteAverages("GlucoseDailyAverages", userId);
        deleteGlucoseWeeklyAverageOfUser(userId);
        deleteAverages("GlucoseMonthlyAverages", userId);
        deleteAverages("GlucoseYearlyAverages", userId);

        // Rows are grouped by the calendar day in the MeasurementDate text. For example, readings
        // of 90 and 110 mg/dl on the same day give one row with 100. IsManualRecord becomes 1 if
        // any reading of the group was added manually, and a NULL flag counts as 0.
        executeForUser("Insert into GlucoseDailyAverages(UserId, Date, AvgSugarLevel_mgdl, AvgSugarLevel_mmol,"
                + " IsManualRecord) Select UserId, strfTime('%Y-%m-%d', MeasurementDate) AS Date,"
                + " avg(SugarLevel_mgdl), avg(SugarLevel_mmol), max(ifnull(IsAddedManually,0))"
                + " from GlucoseMeasurements where UserId = ? and IncludeInGraph = 1 and ifnull(IsDeleted,0) = 0"
                + " Group By strfTime('%Y-%m-%d', MeasurementDate) Order by 2", userId);
        insertGlucoseWeeklyAverageOfUser(userId);
        // Grouped by year and month. Year and Month are stored as strftime text, so a month has
        // two digits with a leading zero, such as "03".
        executeForUser("Insert into GlucoseMonthlyAverages(UserId, Year, Month, AvgSugarLevel_mgdl,"
                + " AvgSugarLevel_mmol, IsManualRecord) Select UserId, strfTime('%Y', MeasurementDate) AS Year,"
                + " strfTime('%m', MeasurementDate) AS Month, avg(SugarLevel_mgdl), avg(SugarLevel_mmol),"
                + " max(ifnull(IsAddedManually,0)) from GlucoseMeasurements where UserId = ? and IncludeInGraph = 1"
                + " and ifnull(IsDeleted,0) = 0 Group By strfTime('%Y-%m', MeasurementDate) Order by 2, 3", userId);
        executeForUser("Insert into GlucoseYearlyAverages(UserId, Year, AvgSugarLevel_mgdl, AvgSugarLevel_mmol,"
                + " IsManualRecord) Select UserId, strfTime('%Y', MeasurementDate) AS Year, avg(SugarLevel_mgdl),"
                + " avg(SugarLevel_mmol), max(ifnull(IsAddedManually,0)) from GlucoseMeasurements where UserId = ?"
                + " and IncludeInGraph = 1 and ifnull(IsDeleted,0) = 0 Group By strfTime('%Y', MeasurementDate)"
                + " Order by 2", userId);
    }

    public void deleteGlucoseWeeklyAverageOfUser(int userId) {
        deleteAverages("GlucoseWeeklyAverages", userId);
    }

    /**
     * Fills the weekly averages; weeks start on Sunday when Constants.FIRST_DAY_OF_WEEK is 0, else on
     * Monday.
     */
    public void insertGlucoseWeeklyAverageOfUser(int userId) {
        // SQLite's 'weekday N' modifier moves a date forward to the next day with weekday N (0 is
        // Sunday), or leaves it as is if it already is that day. Taking 6 days off that end gives
        // the start. With the Sunday setting, a Wednesday moves forward 3 days to Saturday, and
        // the week starts on the Sunday before.
        String weekEnd = Constants.FIRST_DAY_OF_WEEK == 0 ? "'weekday 6'" : "'weekday 0'";
        // Only one of the two fixed modifier literals is pasted into the SQL. The user id remains
        // the single bound parameter.
        executeForUser("Insert into GlucoseWeeklyAverages(UserId, WeekStartDate, WeekEndDate, AvgSugarLevel_mgdl,"
                + " AvgSugarLevel_mmol, IsManualRecord) Select UserId,"
                + " date(MeasurementDate, 'start of day', " + weekEnd + ", '-6 days') AS WeekStartDate,"
                + " date(MeasurementDate, 'start of day', " + weekEnd + ") AS WeekEndDate,"
                + " avg(SugarLevel_mgdl), avg(SugarLevel_mmol), max(ifnull(IsAddedManually,0))"
                + " from GlucoseMeasurements where UserId = ? and IncludeInGraph = 1 and ifnull(IsDeleted,0) = 0"
                + " Group By date(MeasurementDate, 'start of day', " + weekEnd + ", '-6 days') Order by 2", userId);
    }

    private void deleteAverages(String table, int userId) {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        try {
            db.delete(table, "UserId=?", new String[] { String.valueOf(userId) });
        } catch (Exception e) {
            Log.e(TAG, "deleteAverages() " + table, e);
            log.error("deleteAverages() " + table + " - ", e);
        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }
    }

    /**
     * The statement must have exactly one placeholder, and userId is bound to it. executeInsert
     * runs the whole INSERT … SELECT, so every grouped row is inserted; the row id it returns is
     * ignored.
     */
    private void executeForUser(String insertStatement, int userId) {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        try {
            SQLiteStatement statement = db.compileStatement(insertStatement);
            statement.bindLong(1, userId);
            statement.executeInsert();
            statement.close();
        } catch (Exception e) {
            Log.e(TAG, "executeForUser()", e);
            log.error("executeForUser() - ", e);
        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }
    }
}
