package com.obbetia.connect.healthmanager.data.datahelper;

import android.content.ContentValues;
import android.util.Log;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.gardedex.connect.HealthForYou.logger.Logger;
import com.gardedex.connect.HealthForYou.logger.LoggerFactory;
import com.gardedex.connect.HealthForYou.logger.dbmanager.DatabaseManager;
import com.dalnenor.bleapi.SleepDetails;
import com.dalnenor.bleapi.SleepMeasurements;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteStatement;

/**
 * Reads and writes sleep rows in the SleepMaster and SleepDetails tables and rebuilds the per-user
 * weekly, monthly and yearly averages. Every method takes its own handle from DatabaseManager and
 * hands it back in finally. Errors are logged and swallowed, so no method throws.
 */
public class SleepDataHelper {

    private static final String TAG;

    private final Logger log = LoggerFactory.getLogger("api_log");


    /**
     * Copies synced values onto existing SleepMaster rows matched by Source. A measurement with no
     * matching row is skipped, not inserted. No transaction is used, so an exception partway
     * through keeps the rows already updated and skips all detail updates.
     */
    public void updateSleepMeasurementForSync(ArrayList<SleepMeasurements> sleepMeasurementses) {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        try {
            ArrayList<SleepDetails> sleepDetailses = new ArrayList<SleepDetails>();

            ContentValues values = null;


            for (SleepMeasurements sleepMeasurements : sleepMeasurementses) {
                values = new ContentValues();
                values.put("Date", sleepMeasurements.getDate());
                values.put("TotalSleep", sleepMeasurements.getTotalSleep());
                values.put("DeepSleep", sleepMeasurements.getDeepSleep());
                values.put("LightSleep", sleepMeasurements.getLightSleep());
                values.put("Awake", sleepMeasurements.getAwake());
                values.put("GoalSleep", sleepMeasurements.getGoalSleep());
                values.put("Comment", sleepMeasurements.getComment());
                values.put("IncludeInGraph", sleepMeasurements.isIncludeInGraph());
                values.put("IsUpdatedManually", sleepMeasurements.isIsUpdatedManually());
                values.put("UpdatedDate", sleepMeasurements.getUpdatedDate());
                values.put("Revision", sleepMeasurements.getRevision());
                values.put("GlobalTime", sleepMeasurements.getGlobalTime());
                values.put("DeletedDate", sleepMeasurements.getDeletedDate());
                values.put("IsDeleted", sleepMeasurements.isIsDeleted());
                values.put("UpdatedSource", sleepMeasurements.getUpdatedSource());
                values.put("SleepDetails", sleepMeasurements.getSleepDetailsJson());
                values.put("VeryLightSleep", sleepMeasurements.getVeryLightSleep());

                db.update("SleepMaster", values, "Source = ?", new String[]{sleepMeasurements.getSource()});


                // Details from every measurement are gathered first and written in one call after
                // all master rows.
                if (sleepMeasurements.getSleepDetails() != null) {
                    sleepDetailses.addAll(sleepMeasurements.getSleepDetails());
                }
            }

            // Skips the detail pass when no measurement carried details.
            if (sleepDetailses.size() > 0) {
                updateSleepDetailsForSync(sleepDetailses);
                sleepDetailses.clear();
            }

        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "updateSleepMeasurementForSync() - " + e);
            log.error("updateSleepMeasurementForSync() - " + e);
        } finally {
            if (db != null && db.isOpen()) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }
    }


    public void updateSleepDetailsForSync(ArrayList<SleepDetails> sleepDetailses) {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        try {

            ContentValues values = null;


            for (SleepDetails sleepDetails : sleepDetailses) {
                values = new ContentValues();
                values.put("DateTime", sleepDetails.getDatetime());
                values.put("ByteValue", sleepDetails.getByteValue());
                values.put("SleepMode", sleepDetails.getSleepMode());
                values.put("DeviceId", sleepDetails.getDeviceId());
                values.put("CreatedDate", sleepDetails.getCreatedDate());
                values.put("GlobalTime", sleepDetails.getGlobalTime());
                // Details are matched by their own Source, not by their master row.
                db.update("SleepDetails", values, "Source = ?", new String[]{sleepDetails.getSource()});
            }

        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "updateSleepDetailsForSync() - " + e);
            log.error("updateSleepDetailsForSync() - " + e);
        } finally {
            if (db != null && db.isOpen()) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }
    }


    /**
     * Soft delete: the row is only flagged and stamped, never removed. Returns the number of rows
     * changed. This is 0 if the row was already deleted, the id did not match, or an exception
     * occurred.
     */
    public int deleteSleepMeasurement(SleepMeasurements sleepMeasurements) {

        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        int result = 0;

        try {

            String source = sleepMeasurements.getSource();

            Date date = new Date();


            // DeletedDate is local time, while GlobalTime below is the same instant in UTC. At
            // 14:30:00 in a UTC+2 zone, DeletedDate ends in "14:30:00" and GlobalTime ends in
            // "T12:30:00".
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

            String deletedDate = dateFormat.format(date);


            SimpleDateFormat wsDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss",
                    Locale.getDefault());
            wsDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

            String globalTime = wsDateFormat.format(date);

            // Keeps the part of Source from "SLM" onward and prefixes this app and device. If
            // Source has no "SLM", indexOf gives -1 and substring throws, so nothing is updated
            // and 0 is returned.
            String updatedSource = Constants.APP_TYPE_AND_VERSION + Constants.APP_DEVICE_ID + source.substring(source.indexOf("SLM"), source.length());


            // The passed object is changed even if the update below then matches no row.
            sleepMeasurements.setDeletedDate(deletedDate);
            sleepMeasurements.setGlobalTime(globalTime);
            sleepMeasurements.setUpdatedSource(updatedSource);


            ContentValues values = new ContentValues();
            values.put("IsDeleted", true);
            values.put("DeletedDate", sleepMeasurements.getDeletedDate());
            values.put("GlobalTime", sleepMeasurements.getGlobalTime());
            values.put("UpdatedSource", sleepMeasurements.getUpdatedSource());

            // The IsDeleted guard makes a repeat delete a no-op, so history is written only once.
            result = db.update("SleepMaster", values, "SleepMasterId = ? And ifnull(IsDeleted,0) = 0", new String[]{String.valueOf(sleepMeasurements.getSleepMasterId())});

            if (result > 0) {
                manageHistory(sleepMeasurements.getSleepMasterId());
            }

        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "deleteSleepMeasurement() - " + e);
            log.error("deleteSleepMeasurement() - " + e);
        } finally {
            if (db != null && db.isOpen()) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }

        return result;
    }


    /**
     * Same soft delete as deleteSleepMeasurement, but it also flags the details instead of calling
     * manageHistory.
     */
    public int deleteSleepMeasurementForSync(SleepMeasurements sleepMeasurements) {

        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        int result = 0;

        try {

            String source = sleepMeasurements.getSource();

            Date date = new Date();


            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

            String deletedDate = dateFormat.format(date);


            SimpleDateFormat wsDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss",
                    Locale.getDefault());
            wsDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

            String globalTime = wsDateFormat.format(date);

            String updatedSource = Constants.APP_TYPE_AND_VERSION + Constants.APP_DEVICE_ID + source.substring(source.indexOf("SLM"), source.length());


            sleepMeasurements.setDeletedDate(deletedDate);
            sleepMeasurements.setGlobalTime(globalTime);
            sleepMeasurements.setUpdatedSource(updatedSource);


            ContentValues values = new ContentValues();
            values.put("IsDeleted", true);
            values.put("DeletedDate", sleepMeasurements.getDeletedDate());
            values.put("GlobalTime", sleepMeasurements.getGlobalTime());
            values.put("UpdatedSource", sleepMeasurements.getUpdatedSource());

            result = db.update("SleepMaster", values, "SleepMasterId = ? And ifnull(IsDeleted,0) = 0", new String[]{String.valueOf(sleepMeasurements.getSleepMasterId())});

            // Runs whatever the update returned, and opens its own database handle.
            deleteSleepDetail(sleepMeasurements.getSleepMasterId());


        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "deleteSleepMeasurement() - " + e);
            log.error("deleteSleepMeasurement() - " + e);
        } finally {
            if (db != null && db.isOpen()) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }

        return result;
    }


    /**
     * Flags every detail of the master row, including ones already deleted, which get a fresh
     * GlobalTime. Always returns 0.
     */
    public int deleteSleepDetail(int sleepId) {

        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();

        try {

            SimpleDateFormat wsDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
            wsDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

            String globalTime = wsDateFormat.format(new Date());

            ContentValues values = new ContentValues();
            values.put("IsDeleted", true);
            values.put("GlobalTime", globalTime);

            db.update("SleepDetails", values, "SleepMasterId = ?", new String[]{String.valueOf(sleepId)});

            for (SleepDetails details : selectSleepDetailsByMasterId(sleepId)) {
                insertSleepDetailMeasurementHistory(details.getSleepDetailId());
            }

        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "deleteSleepDetail() - " + e);
            log.error("deleteSleepDetail() - " + e);

        } finally {
            if (db != null && db.isOpen()) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }

        return 0;
    }


    /**
     * The returned value is the count of detail rows flagged, not an id.
     */
    public int deleteSleepDetail1(SleepMeasurements sleepMeasurements) {

        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        int sleepDetailId = 0;

        try {

            SimpleDateFormat wsDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss",
                    Locale.getDefault());
            wsDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

            String globalTime = wsDateFormat.format(new Date());


            ContentValues values = new ContentValues();
            values.put("IsDeleted", true);
            values.put("GlobalTime", globalTime);

            sleepDetailId = db.update("SleepDetails", values, "SleepMasterId = ? and ifnull(IsDeleted,0) = 0",
                    new String[]{String.valueOf(sleepMeasurements.getSleepMasterId())});

            if (sleepDetailId > 0) {
                insertSleepDetailMeasurementHistory(sleepMeasurements.getSleepMasterId());
            }

        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "deleteSleepDetail() - " + e);
            log.error("deleteSleepDetail() - " + e);
        } finally {
            if (db != null && db.isOpen()) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }

        return sleepDetailId;
    }


    public void deleteSleepWeeklyAverageOfUser(int userId, String fromDate, String toDate) {

        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();

        try {

            // This query only checks that the user has any rows; if there are none, the delete is
            // skipped.
            Cursor cursor = db.rawQuery("Select * from SleepWeeklyAverages where UserId = " + userId, null);

            if (cursor.getCount() > 0) {

                String deleteSleepWeeklyAveragesOfUserQuery = "";

                // With FIRST_DAY_OF_WEEK == 0, weeks run Sunday to Saturday: 'weekday 6' moves
                // forward to Saturday, or stays if the day is already Saturday, and '-6 days'
                // gives the Sunday. Otherwise 'weekday 0' gives Sunday, and the week starts on
                // Monday. A Wednesday maps to the Sunday three days before in the first case, and
                // to the Monday two days before in the second.
                if (Constants.FIRST_DAY_OF_WEEK == 0) {
                    deleteSleepWeeklyAveragesOfUserQuery = "Delete from SleepWeeklyAverages where WeekStartDate in "
                            + "(date(?, 'start of day', 'weekday 6', '-6 days')," +
                            " date(?, 'start of day', 'weekday 6', '-6 days')) and UserId = " + userId;
                } else {
                    deleteSleepWeeklyAveragesOfUserQuery = "Delete from SleepWeeklyAverages where WeekStartDate in " +
                            "(date(?, 'start of day', 'weekday 0', '-6 days')," +
                            " date(?, 'start of day', 'weekday 0', '-6 days')) and UserId = " + userId;
                }

                // Only the week holding fromDate and the week holding toDate are removed, not the
                // weeks between them. The week arithmetic must stay identical to
                // insertSleepWeeklyAverageOfUser.
                db.execSQL(deleteSleepWeeklyAveragesOfUserQuery, new Object[]{fromDate, toDate});

            }

            cursor.close();

        } catch (Exception e) {
            Log.e(TAG, "deleteSleepWeeklyAverageOfUser() - " + e);
            log.error("deleteSleepWeeklyAverageOfUser() - " + e);

        } finally {
            if (db != null && db.isOpen()) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }
    }


    public void deleteSleepMonthlyAverageOfUser(int userId, String fromDate, String toDate) {

        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();

        try {

            Cursor cursor = db.rawQuery("Select * from SleepMonthlyAverages where UserId = " + userId, null);

            if (cursor.getCount() > 0) {

                // Only the month of fromDate and the month of toDate are removed. Each date is
                // bound twice, once for its year and once for its month.
                String deleteSleepMonthlyAveragesOfUserQuery = "Delete from SleepMonthlyAverages where (" +
                        "(Year = strfTime('%Y', ?) and Month =strfTime('%m', ?)) or " +
                        "(Year == strfTime('%Y', ?) " +
                        "and Month = strfTime('%m', ?)))" +
                        " and UserId = " + userId;

                db.execSQL(deleteSleepMonthlyAveragesOfUserQuery, new Object[]{fromDate, fromDate, toDate, toDate});

            }

            cursor.close();

        } catch (Exception e) {
            Log.e(TAG, "deleteSleepMonthlyAverageOfUser() - " + e);
            log.error("deleteSleepMonthlyAverageOfUser() - " + e);

        } finally {
            if (db != null && db.isOpen()) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }
    }


    public void deleteSleepYearlyAverageOfUser(int userId, String fromDate, String toDate) {

        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();

        try {

            Cursor cursor = db.rawQuery("Select * from SleepYearlyAverages where UserId=" + userId, null);

            if (cursor.getCount() > 0) {

                // Only the years of fromDate and toDate are removed.
                String deleteSleepYearlyAveragesOfUserQuery = "Delete from SleepYearlyAverages where" +
                        " Year in (strfTime('%Y', ?),strfTime('%Y', ?))" +
                        " and UserId = " + userId;

                db.execSQL(deleteSleepYearlyAveragesOfUserQuery, new Object[]{fromDate, toDate});

            }

            cursor.close();

        } catch (Exception e) {
            Log.e(TAG, "deleteSleepYearlyAverageOfUser() - " + e);
            log.error("deleteSleepYearlyAverageOfUser() - " + e);
        } finally {
            if (db != null && db.isOpen()) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }
    }


    /**
     * Inserts one row per week for at most the two weeks holding fromDate and toDate. It removes
     * nothing, so existing rows for those weeks are left in place. Only rows with IncludeInGraph =
     * 1 that are not deleted are averaged. A week with no such rows gets no row at all.
     */
    public void insertSleepWeeklyAverageOfUser(int userId, String fromDate, String toDate) {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();

        try {

            String insertSleepWeeklyAveragesOfUserQuery = "";

            if (Constants.FIRST_DAY_OF_WEEK == 0) {


                insertSleepWeeklyAveragesOfUserQuery =
                        "Insert into SleepWeeklyAverages(UserId, WeekStartDate, WeekEndDate, TotalSleep, DeepSleep, LightSleep, Awake, GoalSleep, VeryLightSleep) " +
                                "Select UserId, date(Date, 'start of day', 'weekday 6', '-6 days') AS WeekStartDate, " +
                                "date(Date, 'start of day', 'weekday 6') AS WeekEndDate,  " +
                                "avg(TotalSleep) AS TotalSleep, avg(DeepSleep) AS DeepSleep, avg(LightSleep) AS LightSleep, " +
                                "avg(Awake) AS Awake ,avg(GoalSleep) AS GoalSleep, avg(VeryLightSleep) AS VeryLightSleep " +
                                "from SleepMaster " +
                                "where date(Date, 'start of day', 'weekday 6', '-6 days') in " +
                                "(date(?, 'start of day', 'weekday 6', '-6 days')," +
                                "date(?, 'start of day', 'weekday 6', '-6 days')) " +
                                " and UserId = ? " +
                                " and IncludeInGraph = 1 and ifnull(IsDeleted,0) = 0 Group By date(Date, 'start of day', 'weekday 6', '-6 days') Order by 2,4";

            } else {

                insertSleepWeeklyAveragesOfUserQuery =
                        "Insert into SleepWeeklyAverages(UserId, WeekStartDate, WeekEndDate, TotalSleep, DeepSleep, LightSleep, Awake, GoalSleep, VeryLightSleep) " +
                                " Select UserId, date(Date, 'start of day', 'weekday 0', '-6 days') AS WeekStartDate, " +
                                "date(Date, 'start of day', 'weekday 0') AS WeekEndDate,  " +
                                "avg(TotalSleep) AS TotalSleep, avg(DeepSleep) AS DeepSleep, avg(LightSleep) AS LightSleep, " +
                                "avg(Awake) AS Awake ,avg(GoalSleep) AS GoalSleep, avg(VeryLightSleep) AS VeryLightSleep " +
                                "from SleepMaster where date(Date, 'start of day', 'weekday 0', '-6 days') " +
                                "in (date(?, 'start of day', 'weekday 0', '-6 days'),date(?, 'start of day', 'weekday 0', '-6 days'))" +
                                " and UserId = ? " +
                                " and IncludeInGraph = 1 and ifnull(IsDeleted,0) = 0 Group By date(Date, 'start of day', 'weekday 0', '-6 days') Order by 2,4";
            }

            SQLiteStatement sleepWeeklyAveragesStatement = db.compileStatement(insertSleepWeeklyAveragesOfUserQuery);

            // Bind order follows the placeholders: the two dates inside the IN list, then UserId.
            sleepWeeklyAveragesStatement.bindString(1, fromDate);
            sleepWeeklyAveragesStatement.bindString(2, toDate);
            sleepWeeklyAveragesStatement.bindLong(3, userId);


            // A single call inserts every grouped row; the returned row id is not used.
            sleepWeeklyAveragesStatement.executeInsert();

            sleepWeeklyAveragesStatement.close();

        } catch (Exception e) {
            Log.e(TAG, "insertSleepWeeklyAverageOfUser() - " + e);
            log.error("insertSleepWeeklyAverageOfUser() - " + e);
        } finally {
            if (db != null && db.isOpen()) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }
    }


    /**
     * Inserts one row per month for at most the months of fromDate and toDate, using the same
     * filters as the weekly insert. Grouping is by year and month together, so the same month in
     * different years stays apart.
     */
    public void insertSleepMonthlyAverageOfUser(int userId, String fromDate, String toDate) {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();

        try {

            String insertSleepMonthlyAveragesOfUserQuery = "Insert into SleepMonthlyAverages(" +
                    "UserId, Year, Month, TotalSleep, DeepSleep, LightSleep, Awake, GoalSleep, VeryLightSleep) " +
                    " Select UserId, strfTime('%Y', Date) AS Year, strfTime('%m', Date) AS Month, " +
                    "avg(TotalSleep) AS TotalSleep, avg(DeepSleep) AS DeepSleep, avg(LightSleep) AS LightSleep, " +
                    "avg(Awake) AS Awake, avg(GoalSleep) AS GoalSleep, avg(VeryLightSleep) AS VeryLightSleep " +
                    "from SleepMaster where ((strfTime('%Y',Date) = strfTime('%Y', ?) and strfTime('%m', Date) =" +
                    "strfTime('%m', ?)) or (strfTime('%Y', Date) == strfTime('%Y', ?) and strfTime('%m', Date) = " +
                    "strfTime('%m', ?))) and UserId = ? and IncludeInGraph = 1 and ifnull(IsDeleted,0) = 0 Group By " +
                    "strfTime('%Y-%m', Date) Order by 2, 3, 4";

            SQLiteStatement sleepMonthlyAveragesStatement = db.compileStatement(insertSleepMonthlyAveragesOfUserQuery);

            // Each date fills a year placeholder and then a month placeholder, in that order,
            // before UserId.
            sleepMonthlyAveragesStatement.bindString(1, fromDate);
            sleepMonthlyAveragesStatement.bindString(2, fromDate);
            sleepMonthlyAveragesStatement.bindString(3, toDate);
            sleepMonthlyAveragesStatement.bindString(4, toDate);

            sleepMonthlyAveragesStatement.bindLong(5, userId);

            sleepMonthlyAveragesStatement.executeInsert();

            sleepMonthlyAveragesStatement.close();

        } catch (Exception e) {
            Log.e(TAG, "insertSleepMonthlyAverageOfUser() - " + e);
            log.error("insertSleepMonthlyAverageOfUser() - " + e);
        } finally {
            if (db != null && db.isOpen()) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }
    }

}
