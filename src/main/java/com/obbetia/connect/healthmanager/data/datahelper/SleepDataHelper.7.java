package com.obbetia.connect.healthmanager.data.datahelper;

import android.util.Log;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.gardedex.connect.HealthForYou.logger.Logger;
import com.gardedex.connect.HealthForYou.logger.LoggerFactory;
import com.gardedex.connect.HealthForYou.logger.dbmanager.DatabaseManager;
import com.dalnenor.bleapi.SleepMeasurements;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

/**
 * Reads sleep measurement records from the local database: overview lookups by user,
 * lists by measurement date, a row count, the latest timestamp and a single record by id.
 */
public class SleepDataHelper {
    private static final String TAG;
    private final Logger log = LoggerFactory.getLogger("api_log");

    public ArrayList<SleepMeasurements> selectLastSleepMeasurementForOverviewByUserId(int userId) {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        ArrayList<SleepMeasurements> m = null;
        try {
            SimpleDateFormat outputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            Calendar cal = Calendar.getInstance();
            cal.setTime(new Date());
            // With a lenient Calendar, an hour of -24 rolls back to midnight of the previous day.
            // Run at 15:30 on day D, the lines below give D-1 00:00:00, so the query covers
            // yesterday and today.
            cal.set(Calendar.HOUR_OF_DAY, -24);
            cal.set(Calendar.MINUTE, 0);
            cal.set(Calendar.SECOND, 0);
            // date() reduces both sides to a calendar day, so the time part of the cutoff does not
            // matter. Ordering by Date descending with limit 2 returns at most the two newest rows
            // from yesterday and today.
            String query = String.format(Locale.getDefault(),
                    "Select * From SleepMaster where UserId = %d And ifNull(IsDeleted, 0) = 0 And date(Date) >= date('%s') order by Date desc limit 2",
                    userId, outputFormat.format(cal.getTime()));
            // Columns are looked up by name and not by position in "Select *", so the table's
            // column order does not matter. Each index used below must match its name in this
            // array.
            String[] columns = {"SleepMasterId", "UserId", "Date", "TotalSleep", "DeepSleep", "LightSleep", "Awake",
                    "GoalSleep", "Comment", "IncludeInGraph", "IsAddedManually", "IsUpdatedManually", "DeviceId",
                    "CreatedDate", "UpdatedDate", "Revision", "DeletedDate", "IsDeleted", "GlobalTime", "Source",
                    "UpdatedSource", "SleepDetails", "VeryLightSleep"};
            Cursor cursor = db.rawQuery(query, null);
            // m stays null when no row matches, so callers get null rather than an empty list.
            if (cursor != null && cursor.getCount() > 0) {
                m = new ArrayList<>();
                while (cursor.moveToNext()) {
                    SleepMeasurements measurements = new SleepMeasurements();
                    measurements.setSleepMasterId(cursor.getInt(cursor.getColumnIndex(columns[0])));
                    measurements.setUserId(cursor.getInt(cursor.getColumnIndex(columns[1])));
                    measurements.setDate(cursor.getString(cursor.getColumnIndex(columns[2])));
                    measurements.setTotalSleep(cursor.getInt(cursor.getColumnIndex(columns[3])));
                    measurements.setDeepSleep(cursor.getInt(cursor.getColumnIndex(columns[4])));
                    measurements.setLightSleep(cursor.getInt(cursor.getColumnIndex(columns[5])));
                    measurements.setAwake(cursor.getInt(cursor.getColumnIndex(columns[6])));
                    measurements.setGoalSleep(cursor.getInt(cursor.getColumnIndex(columns[7])));
                    measurements.setComment(cursor.getString(cursor.getColumnIndex(columns[8])));
                    // getInt yields 0 for a NULL column, so a NULL flag reads as false.
                    measurements.setIncludeInGraph(cursor.getInt(cursor.getColumnIndex(columns[9])) == 1);
                    measurements.setIsAddedManually(cursor.getInt(cursor.getColumnIndex(columns[10])) == 1);
                    measurements.setIsUpdatedManually(cursor.getInt(cursor.getColumnIndex(columns[11])) == 1);
                    measurements.setDeviceId(cursor.getInt(cursor.getColumnIndex(columns[12])));
                    // A NULL text column leaves the setter uncalled, so the model keeps its own
                    // default for that field.
                    if (cursor.getString(cursor.getColumnIndex(columns[13])) != null) {
                        measurements.setCreatedDate(cursor.getString(cursor.getColumnIndex(columns[13])));
                    }
                    if (cursor.getString(cursor.getColumnIndex(columns[14])) != null) {
                        measurements.setUpdatedDate(cursor.getString(cursor.getColumnIndex(columns[14])));
                    }
                    measurements.setRevision(cursor.getInt(cursor.getColumnIndex(columns[15])));
                    if (cursor.getString(cursor.getColumnIndex(columns[16])) != null) {
                        measurements.setDeletedDate(cursor.getString(cursor.getColumnIndex(columns[16])));
                    }
                    measurements.setIsDeleted(cursor.getInt(cursor.getColumnIndex(columns[17])) == 1);
                    if (cursor.getString(cursor.getColumnIndex(columns[18])) != null) {
                        measurements.setGlobalTime(cursor.getString(cursor.getColumnIndex(columns[18])));
                    }
                    measurements.setSource(cursor.getString(cursor.getColumnIndex(columns[19])));
                    if (cursor.getString(cursor.getColumnIndex(columns[20])) != null) {
                        measurements.setUpdatedSource(cursor.getString(cursor.getColumnIndex(columns[20])));
                    }
                    if (cursor.getString(cursor.getColumnIndex(columns[21])) != null) {
                        measurements.setSleepDetailsJson(cursor.getString(cursor.getColumnIndex(columns[21])));
                    }
                    measurements.setVeryLightSleep(cursor.getInt(cursor.getColumnIndex(columns[22])));

                    m.add(measurements);
                }
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "selectLastSleepMeasurementForOverviewByUserId() - " + e);
            log.error("selectLastSleepMeasurementForOverviewByUserId() - " + e);
        } finally {
            // Each openDatabase call above is paired with this closeDatabase call, which runs
            // whether the query succeeded or threw.
            if (null != db && db.isOpen()) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }
        return m;
    }

    /**
     * This variant matches only rows whose Date falls on the current calendar day. It returns at
     * most one row, or null when there is none.
     */
    public ArrayList<SleepMeasurements> selectLastSleepMeasurementForOverviewByUserIdForHC(int userId) {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        ArrayList<SleepMeasurements> m = null;
        try {
            SimpleDateFormat outputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            Calendar cal = Calendar.getInstance();
            cal.setTime(new Date());
            // No ORDER BY is given, so when several rows share today's date, the one returned is
            // whichever SQLite yields first.
            String query = String.format(Locale.getDefault(),
                    "Select * From SleepMaster where UserId = %d And ifNull(IsDeleted, 0) = 0 And date(Date) == date('%s') limit 1",
                    userId, outputFormat.format(cal.getTime()));
            String[] columns = {"SleepMasterId", "UserId", "Date", "TotalSleep", "DeepSleep", "LightSleep", "Awake",
                    "GoalSleep", "Comment", "IncludeInGraph", "IsAddedManually", "IsUpdatedManually", "DeviceId",
                    "CreatedDate", "UpdatedDate", "Revision", "DeletedDate", "IsDeleted", "GlobalTime", "Source",
                    "UpdatedSource", "SleepDetails", "VeryLightSleep"};

            Cursor cursor = db.rawQuery(query, null);
            if (cursor != null && cursor.getCount() > 0) {
                m = new ArrayList<>();
                while (cursor.moveToNext()) {
                    SleepMeasurements measurements = new SleepMeasurements();
                    measurements.setSleepMasterId(cursor.getInt(cursor.getColumnIndex(columns[0])));
                    measurements.setUserId(cursor.getInt(cursor.getColumnIndex(columns[1])));
                    measurements.setDate(cursor.getString(cursor.getColumnIndex(columns[2])));
                    measurements.setTotalSleep(cursor.getInt(cursor.getColumnIndex(columns[3])));
                    measurements.setDeepSleep(cursor.getInt(cursor.getColumnIndex(columns[4])));
                    measurements.setLightSleep(cursor.getInt(cursor.getColumnIndex(columns[5])));
                    measurements.setAwake(cursor.getInt(cursor.getColumnIndex(columns[6])));
                    measurements.setGoalSleep(cursor.getInt(cursor.getColumnIndex(columns[7])));
                    measurements.setComment(cursor.getString(cursor.getColumnIndex(columns[8])));
                    measurements.setIncludeInGraph(cursor.getInt(cursor.getColumnIndex(columns[9])) == 1);
                    measurements.setIsAddedManually(cursor.getInt(cursor.getColumnIndex(columns[10])) == 1);
                    measurements.setIsUpdatedManually(cursor.getInt(cursor.getColumnIndex(columns[11])) == 1);
                    measurements.setDeviceId(cursor.getInt(cursor.getColumnIndex(columns[12])));
                    if (cursor.getString(cursor.getColumnIndex(columns[13])) != null) {
                        measurements.setCreatedDate(cursor.getString(cursor.getColumnIndex(columns[13])));
                    }
                    if (cursor.getString(cursor.getColumnIndex(columns[14])) != null) {
                        measurements.setUpdatedDate(cursor.getString(cursor.getColumnIndex(columns[14])));
                    }
                    measurements.setRevision(cursor.getInt(cursor.getColumnIndex(columns[15])));
                    if (cursor.getString(cursor.getColumnIndex(columns[16])) != null) {
                        measurements.setDeletedDate(cursor.getString(cursor.getColumnIndex(columns[16])));
                    }
                    measurements.setIsDeleted(cursor.getInt(cursor.getColumnIndex(columns[17])) == 1);
                    if (cursor.getString(cursor.getColumnIndex(columns[18])) != null) {
                        measurements.setGlobalTime(cursor.getString(cursor.getColumnIndex(columns[18])));
                    }
                    measurements.setSource(cursor.getString(cursor.getColumnIndex(columns[19])));
                    if (cursor.getString(cursor.getColumnIndex(columns[20])) != null) {
                        measurements.setUpdatedSource(cursor.getString(cursor.getColumnIndex(columns[20])));
                    }
                    if (cursor.getString(cursor.getColumnIndex(columns[21])) != null) {
                        measurements.setSleepDetailsJson(cursor.getString(cursor.getColumnIndex(columns[21])));
                    }
                    measurements.setVeryLightSleep(cursor.getInt(cursor.getColumnIndex(columns[22])));

                    m.add(measurements);
                }
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "selectLastSleepMeasurementForOverviewByUserIdForHC() - " + e);
            log.error("selectLastSleepMeasurementForOverviewByUserIdForHC() - " + e);
        } finally {
            if (null != db && db.isOpen()) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }
        return m;
    }

    /**
     * Only Constants.USER_ID is queried, not a caller-supplied user. The given sleepMasterId is
     * excluded. Unlike the overview methods, this returns an empty list rather than null when
     * nothing matches or an error occurs.
     */
    public ArrayList<SleepMeasurements> getSleepMeasurmentListByMeasurementDate(int sleepMasterId,String measurementDate,int measurementBeforeDateLimit) {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        ArrayList<SleepMeasurements> m = new ArrayList<>();
        try {
            String[] columns = {"SleepMasterId", "UserId", "Date", "TotalSleep", "DeepSleep", "LightSleep", "Awake",
                    "GoalSleep", "Comment", "IncludeInGraph", "IsAddedManually", "IsUpdatedManually", "DeviceId",
                    "CreatedDate", "UpdatedDate", "Revision", "DeletedDate", "IsDeleted", "GlobalTime", "Source",
                    "UpdatedSource", "SleepDetails", "VeryLightSleep"};
            // Date(Date) yields 'yyyy-MM-dd', and the comparison with the argument is textual.
            // measurementDate should therefore start in that form. A value that also has a time
            // part compares greater than that day's string, so the day itself is still included.
            Cursor cursor = db.query(
                    "SleepMaster",
                    columns,
                    "UserId = " + Constants.USER_ID + " AND " +
                            "SleepMasterId != " + sleepMasterId + " AND " +
                            "ifnull(IsDeleted,0) = 0 AND " +

                            "Date(Date) <= ?",
                    new String[]{String.valueOf(measurementDate)},
                    null,
                    null,
                    "Date DESC",
                    String.valueOf(measurementBeforeDateLimit));

            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    // SimpleDateFormat is not thread-safe, so a fresh instance per row keeps
                    // parsing local to this call.
                    SimpleDateFormat outputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                    SleepMeasurements measurements = new SleepMeasurements();
                    measurements.setSleepMasterId(cursor.getInt(cursor.getColumnIndex(columns[0])));
                    measurements.setUserId((cursor.getInt(cursor.getColumnIndex(columns[1]))));
                    measurements.setDate(cursor.getString(cursor.getColumnIndex(columns[2])));

                    // Date must be stored as 'yyyy-MM-dd HH:mm:ss'. It is parsed in the device's
                    // default time zone into epoch milliseconds. A row that fails to parse throws,
                    // ending the loop; the rows already added are still returned.
                    measurements.setMeasurementTimeStamp(outputFormat.parse(cursor.getString(cursor.getColumnIndex(columns[2]))).getTime());

                    measurements.setTotalSleep(cursor.getInt(cursor.getColumnIndex(columns[3])));
                    measurements.setDeepSleep(cursor.getInt(cursor.getColumnIndex(columns[4])));
                    measurements.setLightSleep(cursor.getInt(cursor.getColumnIndex(columns[5])));
                    measurements.setAwake(cursor.getInt(cursor.getColumnIndex(columns[6])));
                    measurements.setGoalSleep(cursor.getInt(cursor.getColumnIndex(columns[7])));
                    measurements.setComment(cursor.getString(cursor.getColumnIndex(columns[8])));
                    measurements.setIncludeInGraph((cursor.getInt(cursor.getColumnIndex(columns[9]))) == 1);
                    measurements.setIsAddedManually((cursor.getInt(cursor.getColumnIndex(columns[10]))) == 1);
                    measurements.setIsUpdatedManually((cursor.getInt(cursor.getColumnIndex(columns[11]))) == 1);

                    measurements.setDeviceId(cursor.getInt(cursor.getColumnIndex(columns[12])));
                    if (cursor.getString(cursor.getColumnIndex(columns[13])) != null) {
                        measurements.setCreatedDate(cursor.getString(cursor.getColumnIndex(columns[13])));
                    }
                    if (cursor.getString(cursor.getColumnIndex(columns[14])) != null) {
                        measurements.setUpdatedDate(cursor.getString(cursor.getColumnIndex(columns[14])));
                    }
                    measurements.setRevision(cursor.getInt(cursor.getColumnIndex(columns[15])));
                    if (cursor.getString(cursor.getColumnIndex(columns[16])) != null) {
                        measurements.setDeletedDate(cursor.getString(cursor.getColumnIndex(columns[16])));
                    }
                    measurements.setIsDeleted((cursor.getInt(cursor.getColumnIndex(columns[17]))) == 1);
                    if (cursor.getString(cursor.getColumnIndex(columns[18])) != null) {
                        measurements.setGlobalTime(cursor.getString(cursor.getColumnIndex(columns[18])));
                    }
                    measurements.setSource(cursor.getString(cursor.getColumnIndex(columns[19])));
                    if (cursor.getString(cursor.getColumnIndex(columns[20])) != null) {
                        measurements.setUpdatedSource(cursor.getString(cursor.getColumnIndex(columns[20])));
                    }
                    if (cursor.getString(cursor.getColumnIndex(columns[21])) != null) {
                        measurements.setSleepDetailsJson(cursor.getString(cursor.getColumnIndex(columns[21])));
                    }
                    measurements.setVeryLightSleep(cursor.getInt(cursor.getColumnIndex(columns[22])));
                    m.add(measurements);
                }
            }
            cursor.close();
        } catch (Exception e) {
            Log.e(TAG, "getSleepMeasurmentListByMeasurementDate()", e);
            log.error("getSleepMeasurmentListByMeasurementDate() - ", e);
        } finally {
            if (null != db && db.isOpen()) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }
        return m;
    }

    /**
     * Counts the non-deleted rows of the current user. COUNT(*) always yields one row, so 0 means
     * either no rows or an error.
     */
    public int getMeasurementsCount() {
        int count = 0;
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        try {
            // ifnull treats a NULL IsDeleted as not deleted. The user id is bound as an argument
            // rather than formatted into the SQL.
            String query = "SELECT COUNT(*) as count FROM SleepMaster WHERE UserId = ? AND ifnull(IsDeleted,0) = 0";
            Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(Constants.USER_ID)});
            if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                count = cursor.getInt(cursor.getColumnIndex("count"));
            }
            if (cursor != null) {
                cursor.close();
            }
        } catch (Exception e) {
            Log.e(TAG, "getMeasurementsCount()", e);
            log.error("getMeasurementsCount() - ", e);
        } finally {
            if (null != db && db.isOpen()) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }
        return count;
    }

    // This method gives the last sleep measurement stamp from the database
    public String getLastSleepMeasurementTimestamp() {
        // Stays empty when the user has no matching row or the query fails. Callers must treat ""
        // as having no measurement.
        String date = "";
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        try {
            String[] columns = {"Date"};
            // Query the database for the date of the latest
            // non-deleted sleep measurement of the current user
            Cursor cursor = db.query(
                    "SleepMaster",
                    columns,
                    "UserId= ? AND " +
                            "IsDeleted = 0",
                    new String[]{String.valueOf(Constants.USER_ID)},
                    null,
                    null,
                    "Date DESC",
                    "1");

            if (cursor != null && cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    // This may return null if the stored Date is NULL.
                    date = cursor.getString(cursor.getColumnIndex(columns[0]));
                }
            }
            if (cursor != null) {
                cursor.close();
            }
        } catch (Exception e) {
            Log.e(TAG, "getLastSleepMeasurementTimestamp()", e);
            log.error("getLastSleepMeasurementTimestamp() - ", e);
        } finally {
            if (null != db && db.isOpen()) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }
        return date;
    }

    /**
     * Returns null when no non-deleted row with this id belongs to Constants.USER_ID, or when the
     * query fails.
     */
    public SleepMeasurements getSleepMeasurementBySleepMasterId(int sleepMasterId) {


        // Get reference to readable DB
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();

        SleepMeasurements measurementDetails = null;
        try {

            // This array adds IsPartiallyTransferData at index 21. SleepDetails and VeryLightSleep
            // therefore sit at 22 and 23 here, not at 21 and 22 as in the other methods.
            String[] columns = {"SleepMasterId",
                    "UserId",
                    "Date",
                    "TotalSleep",
                    "DeepSleep",
                    "LightSleep",
                    "Awake",
                    "GoalSleep",
                    "Comment",
                    "IncludeInGraph",
                    "IsAddedManually",
                    "IsUpdatedManually",

                    "DeviceId",
                    "CreatedDate",
                    "UpdatedDate",
                    "Revision",
                    "DeletedDate",
                    "IsDeleted",
                    "GlobalTime",
                    "Source",
                    "UpdatedSource",
                    "IsPartiallyTransferData",
                    "SleepDetails",
                    "VeryLightSleep"

            };

            // Argument order must follow the placeholders in the selection: id, then user, then
            // the IsDeleted value.
            String[] whereArgs = {String.valueOf(sleepMasterId),
                    String.valueOf(Constants.USER_ID),
                    String.valueOf(0),};

            // Query the database to retrieve the table row
            // which is specified by Sleep Master Id, User Id and is not deleted
            Cursor cursor = db.query(
                    "SleepMaster",
                    columns,
                    "SleepMasterId=? AND " +
                            "UserId = ? AND " +
                            "IsDeleted = ?",
                    whereArgs,
                    null,
                    null,
                    null);

            if (cursor != null && cursor.getCount() > 0) {
                // SleepMasterId identifies one row, so only the first row of the cursor is read.
                cursor.moveToFirst();
                SimpleDateFormat outputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

                measurementDetails = new SleepMeasurements();

                measurementDetails.setSleepMasterId((cursor.getInt(cursor.getColumnIndex(columns[0]))));
                measurementDetails.setUserId((cursor.getInt(cursor.getColumnIndex(columns[1]))));
                measurementDetails.setDate(cursor.getString(cursor.getColumnIndex(columns[2])));
                // The same 'yyyy-MM-dd HH:mm:ss' parse as in the list query applies. A malformed
                // Date makes this method return null, because measurementDetails was created but
                // the exception skips the return of a filled object only in the sense that the
                // catch path still returns it partly set.
                measurementDetails.setMeasurementTimeStamp(outputFormat.parse(cursor.getString(cursor.getColumnIndex(columns[2]))).getTime());
                measurementDetails.setTotalSleep(cursor.getInt(cursor.getColumnIndex(columns[3])));
                measurementDetails.setDeepSleep(cursor.getInt(cursor.getColumnIndex(columns[4])));
                measurementDetails.setLightSleep(cursor.getInt(cursor.getColumnIndex(columns[5])));
                measurementDetails.setAwake(cursor.getInt(cursor.getColumnIndex(columns[6])));
                measurementDetails.setGoalSleep(cursor.getInt(cursor.getColumnIndex(columns[7])));
                measurementDetails.setComment(cursor.getString(cursor.getColumnIndex(columns[8])));
                measurementDetails.setIncludeInGraph((cursor.getInt(cursor.getColumnIndex(columns[9]))) == 1);
                measurementDetails.setIsAddedManually((cursor.getInt(cursor.getColumnIndex(columns[10]))) == 1);
                measurementDetails.setIsUpdatedManually((cursor.getInt(cursor.getColumnIndex(columns[11]))) == 1);

                measurementDetails.setDeviceId(cursor.getInt(cursor.getColumnIndex(columns[12])));
                if (cursor.getString(cursor.getColumnIndex(columns[13])) != null) {
                    measurementDetails.setCreatedDate(cursor.getString(cursor.getColumnIndex(columns[13])));
                }
                if (cursor.getString(cursor.getColumnIndex(columns[14])) != null) {
                    measurementDetails.setUpdatedDate(cursor.getString(cursor.getColumnIndex(columns[14])));
                }
                measurementDetails.setRevision(cursor.getInt(cursor.getColumnIndex(columns[15])));
                if (cursor.getString(cursor.getColumnIndex(columns[16])) != null) {
                    measurementDetails.setDeletedDate(cursor.getString(cursor.getColumnIndex(columns[16])));
                }
                measurementDetails.setIsDeleted((cursor.getInt(cursor.getColumnIndex(columns[17]))) == 1);

                if (cursor.getString(cursor.getColumnIndex(columns[18])) != null) {
                    measurementDetails.setGlobalTime(cursor.getString(cursor.getColumnIndex(columns[18])));
                }

                measurementDetails.setSource(cursor.getString(cursor.getColumnIndex(columns[19])));
                if (cursor.getString(cursor.getColumnIndex(columns[20])) != null) {
                    measurementDetails.setUpdatedSource(cursor.getString(cursor.getColumnIndex(columns[20])));
                }
                // A NULL IsPartiallyTransferData reads as 0 and so as false.
                measurementDetails.setIsPartiallyTransferData((cursor.getInt(cursor.getColumnIndex(columns[21]))) == 1);
                if (cursor.getString(cursor.getColumnIndex(columns[22])) != null) {
                    measurementDetails.setSleepDetailsJson(cursor.getString(cursor.getColumnIndex(columns[22])));
                }
                measurementDetails.setVeryLightSleep(cursor.getInt(cursor.getColumnIndex(columns[23])));
            }
            if (cursor != null) {
                cursor.close();
            }
        } catch (Exception e) {
            Log.e(TAG, "getSleepMeasurementBySleepMasterId()", e);
            log.error("getSleepMeasurementBySleepMasterId() - ", e);
        } finally {
            if (null != db && db.isOpen()) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }
        return measurementDetails;
    }
}
