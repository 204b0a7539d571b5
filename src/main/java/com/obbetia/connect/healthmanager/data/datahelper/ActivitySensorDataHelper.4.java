package com.obbetia.connect.healthmanager.data.datahelper;
import android.util.Log;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.gardedex.connect.HealthForYou.logger.Logger;
import com.gardedex.connect.HealthForYou.logger.LoggerFactory;
import com.gardedex.connect.HealthForYou.logger.dbmanager.DatabaseManager;
import com.dalnenor.bleapi.ASMeasurement;
import java.util.ArrayList;
import java.util.Locale;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

public class ActivitySensorDataHelper {
    private final Logger log = LoggerFactory.getLogger(ActivitySensorDataHelper.class);
    private static final String TAG;

    /**
     * Returns the first non-deleted row of the user whose MeasurementDate equals date exactly, as
     * a string match. It returns null when no row matches or when any exception occurs. If several
     * rows share that date they tie under the ORDER BY, so which one is returned is not fixed by
     * the query.
     */
    public ASMeasurement selectASMeasurementByUserId(int userId,String date) {
        ASMeasurement result = null;
        SQLiteDatabase objDatabase = null;
        Cursor objCursorMeasurement = null;
        try {
            // Each openDatabase call here is matched by closeDatabase in the finally block,
            // whether the query succeeds or throws.
            objDatabase = DatabaseManager.getInstance().openDatabase();
            String tableQuery = String.format(Locale.getDefault(),"Select * From ASMeasurements where UserId = %d And MeasurementDate = ? " +
                    "And ifNull(IsDeleted, 0) = 0 order by MeasurementDate desc",userId);
            // The date goes in as a bound argument while userId is formatted into the text.
            // String.valueOf turns a null date into the text "null", which matches only a row
            // storing that exact text.
            objCursorMeasurement = objDatabase.rawQuery(tableQuery,new String[]{String.valueOf(date)});
            if (objCursorMeasurement != null) {
                if (objCursorMeasurement.getCount() > 0) {
                    // Only the first row is mapped; any other rows for the same date are ignored.
                    objCursorMeasurement.moveToFirst();

                    result = new ASMeasurement();
                    result.setASMeasurementId(objCursorMeasurement.getInt(objCursorMeasurement.getColumnIndex("ASMeasurementID")));
                    result.setUserId(objCursorMeasurement.getInt(objCursorMeasurement.getColumnIndex("UserId")));
                    result.setMeasurementDate(objCursorMeasurement.getString(objCursorMeasurement.getColumnIndex("MeasurementDate")));
                    result.setDailyCalConsumption(objCursorMeasurement.getInt(objCursorMeasurement.getColumnIndex("DailyCalConsumption")));
                    result.setFatBurntGram(objCursorMeasurement.getInt(objCursorMeasurement.getColumnIndex("FatBurntGram")));
                    result.setFatBurntOunce(objCursorMeasurement.getInt(objCursorMeasurement.getColumnIndex("FatBurntOunce")));
                    result.setSmileLevel(objCursorMeasurement.getInt(objCursorMeasurement.getColumnIndex("SmileLevel")));
                    result.setTotalDuration(objCursorMeasurement.getInt(objCursorMeasurement.getColumnIndex("TotalDuration")));
                    result.setTotalNormalDuration(objCursorMeasurement.getInt(objCursorMeasurement.getColumnIndex("TotalNormalDuration")));
                    result.setTotalIntensiveDuration(objCursorMeasurement.getInt(objCursorMeasurement.getColumnIndex("TotalIntensiveDuration")));
                    result.setTotalSteps(objCursorMeasurement.getInt(objCursorMeasurement.getColumnIndex("TotalSteps")));
                    result.setTotalStepsWalked(objCursorMeasurement.getInt(objCursorMeasurement.getColumnIndex("TotalStepsWalked")));
                    result.setTotalStepsRun(objCursorMeasurement.getInt(objCursorMeasurement.getColumnIndex("TotalStepsRun")));
                    result.setTotalDistanceKm(objCursorMeasurement.getInt(objCursorMeasurement.getColumnIndex("TotalDistanceKm")));
                    result.setTotalNormalDistanceKm(objCursorMeasurement.getInt(objCursorMeasurement.getColumnIndex("TotalNormalDistanceKm")));
                    result.setTotalIntensiveDistanceKm(objCursorMeasurement.getInt(objCursorMeasurement.getColumnIndex("TotalIntensiveDistanceKm")));
                    result.setTotalDistanceMiles(objCursorMeasurement.getInt(objCursorMeasurement.getColumnIndex("TotalDistanceMiles")));
                    result.setTotalNormalDistanceMiles(objCursorMeasurement.getInt(objCursorMeasurement.getColumnIndex("TotalNormalDistanceMiles")));
                    result.setTotalIntensiveDistanceMiles(objCursorMeasurement.getInt(objCursorMeasurement.getColumnIndex("TotalIntensiveDistanceMiles")));
                    result.setStrideWalkCm(objCursorMeasurement.getInt(objCursorMeasurement.getColumnIndex("StrideWalkCm")));
                    result.setStrideRunCm(objCursorMeasurement.getInt(objCursorMeasurement.getColumnIndex("StrideRunCm")));
                    result.setDeviceId(objCursorMeasurement.getInt(objCursorMeasurement.getColumnIndex("DeviceId")));
                    result.setBMR(objCursorMeasurement.getInt(objCursorMeasurement.getColumnIndex("BMR")));
                    result.setGoal(objCursorMeasurement.getInt(objCursorMeasurement.getColumnIndex("Goal")));
                    result.setGoalUnit(objCursorMeasurement.getInt(objCursorMeasurement.getColumnIndex("GoalUnit")));
                    // Nullable text columns are copied only when not null, so a missing value
                    // leaves whatever the new ASMeasurement already holds. Source and Comment are
                    // copied even when null.
                    if (objCursorMeasurement.getString(objCursorMeasurement.getColumnIndex("CreatedDate")) != null) {
                        result.setCreatedDate(objCursorMeasurement.getString(objCursorMeasurement.getColumnIndex("CreatedDate")));
                    }
                    if (objCursorMeasurement.getString(objCursorMeasurement.getColumnIndex("UpdatedDate")) != null) {
                        result.setUpdatedDate(objCursorMeasurement.getString(objCursorMeasurement.getColumnIndex("UpdatedDate")));
                    }
                    result.setRevision(objCursorMeasurement.getInt(objCursorMeasurement.getColumnIndex("Revision")));
                    if (objCursorMeasurement.getString(objCursorMeasurement.getColumnIndex("DeletedDate")) != null) {
                        result.setDeletedDate(objCursorMeasurement.getString(objCursorMeasurement.getColumnIndex("DeletedDate")));
                    }
                    // Every row this query returns has IsDeleted 0 or NULL, so this always sets
                    // false. A NULL column reads through getInt as 0.
                    result.setIsDeleted(objCursorMeasurement.getInt(objCursorMeasurement.getColumnIndex("IsDeleted")) == 1);
                    if (objCursorMeasurement.getString(objCursorMeasurement.getColumnIndex("GlobalTime")) != null) {
                        result.setGlobalTime(objCursorMeasurement.getString(objCursorMeasurement.getColumnIndex("GlobalTime")));
                    }
                    result.setSource(objCursorMeasurement.getString(objCursorMeasurement.getColumnIndex("Source")));
                    if (objCursorMeasurement.getString(objCursorMeasurement.getColumnIndex("UpdatedSource")) != null) {
                        result.setUpdatedSource(objCursorMeasurement.getString(objCursorMeasurement.getColumnIndex("UpdatedSource")));
                    }
                    // Only a stored 1 counts as true; 0, NULL or any other number gives false.
                    result.setIsPartiallyTransferData(objCursorMeasurement.getInt(objCursorMeasurement.getColumnIndex("IsPartiallyTransferData")) == 1);
                    result.setComment(objCursorMeasurement.getString(objCursorMeasurement.getColumnIndex("Comment")));
                }
            }
            objCursorMeasurement.close();
        } catch (Exception e) {
            // The exception is written both to the Android log and to the app logger, then
            // swallowed. The caller sees only the null result.
            Log.e(TAG, "selectASMeasurementByUserId : " + e);
            log.error(TAG + " selectASMeasurementByUserId -error:" + Log.getStackTraceString(e));
        } finally {
            // Closes the cursor only if it is still open, which covers an exception thrown before
            // the close in the try block. The database is released only when openDatabase returned
            // one, keeping the open and close calls on DatabaseManager paired.
            if (objCursorMeasurement != null && !objCursorMeasurement.isClosed()) {
                objCursorMeasurement.close();
            }
            if (objDatabase != null) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }
        return result;
    }

    /**
     * This API is used to get all activity measurement data from local DB in context of given userId
     *
     * @param userId Unique user Id
     * @return dynamic list of ASMeasurement
     */
    public ArrayList<ASMeasurement> selectAllASMeasurementsByUserId(int userId){
        // Starts empty, so a user without rows, or a failure before the first row, gives an empty
        // list rather than null. Rows added before an exception in the loop stay in the list.
        ArrayList<ASMeasurement> result = new ArrayList<>();
        SQLiteDatabase objDatabase = null;
        Cursor objCursorMeasurement = null;
        try {
            objDatabase = DatabaseManager.getInstance().openDatabase();
            String tableQuery = String.format(Locale.getDefault(),
                    "Select * From ASMeasurements where UserId = %d And ifNull(IsDeleted, 0) = 0 order by MeasurementDate desc", userId);
            objCursorMeasurement = objDatabase.rawQuery(tableQuery,null);
            if (objCursorMeasurement != null) {
                if (objCursorMeasurement.getCount() > 0) {
                    // A new cursor sits before the first row, so moveToNext visits the first row
                    // on its first call and returns false after the last.
                    while (objCursorMeasurement.moveToNext()) {
                        ASMeasurement objMeasurement = new ASMeasurement();
                        objMeasurement.setASMeasurementId(objCursorMeasurement.getInt(objCursorMeasurement.getColumnIndex("ASMeasurementID")));
                        objMeasurement.setUserId(objCursorMeasurement.getInt(objCursorMeasurement.getColumnIndex("UserId")));
                        objMeasurement.setMeasurementDate(objCursorMeasurement.getString(objCursorMeasurement.getColumnIndex("MeasurementDate")));
                        objMeasurement.setDailyCalConsumption(objCursorMeasurement.getDouble(objCursorMeasurement.getColumnIndex("DailyCalConsumption")));
                        objMeasurement.setFatBurntGram(objCursorMeasurement.getInt(objCursorMeasurement.getColumnIndex("FatBurntGram")));
                        objMeasurement.setFatBurntOunce(objCursorMeasurement.getInt(objCursorMeasurement.getColumnIndex("FatBurntOunce")));
                        objMeasurement.setSmileLevel(objCursorMeasurement.getInt(objCursorMeasurement.getColumnIndex("SmileLevel")));
                        objMeasurement.setTotalDuration(objCursorMeasurement.getInt(objCursorMeasurement.getColumnIndex("TotalDuration")));
                        objMeasurement.setTotalNormalDuration(objCursorMeasurement.getInt(objCursorMeasurement.getColumnIndex("TotalNormalDuration")));
                        objMeasurement.setTotalIntensiveDuration(objCursorMeasurement.getInt(objCursorMeasurement.getColumnIndex("TotalIntensiveDuration")));
                        objMeasurement.setTotalSteps(objCursorMeasurement.getInt(objCursorMeasurement.getColumnIndex("TotalSteps")));
                        objMeasurement.setTotalStepsWalked(objCursorMeasurement.getInt(objCursorMeasurement.getColumnIndex("TotalStepsWalked")));
                        objMeasurement.setTotalStepsRun(objCursorMeasurement.getInt(objCursorMeasurement.getColumnIndex("TotalStepsRun")));
                        objMeasurement.setTotalDistanceKm(objCursorMeasurement.getDouble(objCursorMeasurement.getColumnIndex("TotalDistanceKm")));
                        objMeasurement.setTotalNormalDistanceKm(objCursorMeasurement.getInt(objCursorMeasurement.getColumnIndex("TotalNormalDistanceKm")));
                        objMeasurement.setTotalIntensiveDistanceKm(objCursorMeasurement.getInt(objCursorMeasurement.getColumnIndex("TotalIntensiveDistanceKm")));
                        objMeasurement.setTotalDistanceMiles(objCursorMeasurement.getDouble(objCursorMeasurement.getColumnIndex("TotalDistanceMiles")));
                        objMeasurement.setTotalNormalDistanceMiles(objCursorMeasurement.getInt(objCursorMeasurement.getColumnIndex("TotalNormalDistanceMiles")));
                        objMeasurement.setTotalIntensiveDistanceMiles(objCursorMeasurement.getInt(objCursorMeasurement.getColumnIndex("TotalIntensiveDistanceMiles")));
                        objMeasurement.setStrideWalkCm(objCursorMeasurement.getInt(objCursorMeasurement.getColumnIndex("StrideWalkCm")));
                        objMeasurement.setStrideRunCm(objCursorMeasurement.getInt(objCursorMeasurement.getColumnIndex("StrideRunCm")));
                        objMeasurement.setDeviceId(objCursorMeasurement.getInt(objCursorMeasurement.getColumnIndex("DeviceId")));
                        objMeasurement.setBMR(objCursorMeasurement.getInt(objCursorMeasurement.getColumnIndex("BMR")));
                        objMeasurement.setGoal(objCursorMeasurement.getInt(objCursorMeasurement.getColumnIndex("Goal")));
                        objMeasurement.setGoalUnit(objCursorMeasurement.getInt(objCursorMeasurement.getColumnIndex("GoalUnit")));
                        objMeasurement.setCalorieGoal(objCursorMeasurement.getInt(objCursorMeasurement.getColumnIndex("CalorieGoal")));
                        // As in the single-row lookup, null dates and sources are skipped so the
                        // object keeps its own default for them.
                        if (objCursorMeasurement.getString(objCursorMeasurement.getColumnIndex("CreatedDate")) != null) {
                            objMeasurement.setCreatedDate(objCursorMeasurement.getString(objCursorMeasurement.getColumnIndex("CreatedDate")));
                        }
                        if (objCursorMeasurement.getString(objCursorMeasurement.getColumnIndex("UpdatedDate")) != null) {
                            objMeasurement.setUpdatedDate(objCursorMeasurement.getString(objCursorMeasurement.getColumnIndex("UpdatedDate")));
                        }
                        objMeasurement.setRevision(objCursorMeasurement.getInt(objCursorMeasurement.getColumnIndex("Revision")));
                        if (objCursorMeasurement.getString(objCursorMeasurement.getColumnIndex("DeletedDate")) != null) {
                            objMeasurement.setDeletedDate(objCursorMeasurement.getString(objCursorMeasurement.getColumnIndex("DeletedDate")));
                        }
                        // The query has already removed rows with a nonzero IsDeleted, so this
                        // flag is false for every object in the list.
                        objMeasurement.setIsDeleted(objCursorMeasurement.getInt(objCursorMeasurement.getColumnIndex("IsDeleted")) == 1);
                        if (objCursorMeasurement.getString(objCursorMeasurement.getColumnIndex("GlobalTime")) != null) {
                            objMeasurement.setGlobalTime(objCursorMeasurement.getString(objCursorMeasurement.getColumnIndex("GlobalTime")));
                        }
                        objMeasurement.setSource(objCursorMeasurement.getString(objCursorMeasurement.getColumnIndex("Source")));
                        if (objCursorMeasurement.getString(objCursorMeasurement.getColumnIndex("UpdatedSource")) != null) {
                            objMeasurement.setUpdatedSource(objCursorMeasurement.getString(objCursorMeasurement.getColumnIndex("UpdatedSource")));
                        }
                        objMeasurement.setCalorieGoal(objCursorMeasurement.getInt(objCursorMeasurement.getColumnIndex("CalorieGoal")));
                        objMeasurement.setIsPartiallyTransferData(objCursorMeasurement.getInt(objCursorMeasurement.getColumnIndex("IsPartiallyTransferData")) == 1);
                        objMeasurement.setComment(objCursorMeasurement.getString(objCursorMeasurement.getColumnIndex("Comment")));
                        result.add(objMeasurement);
                    }

                }
            }
            objCursorMeasurement.close();
        } catch (Exception e) {
            Log.e(TAG, "selectAllASMeasurementsByUserId : " + e);
            log.error(TAG + ":selectAllASMeasurementsByUserId", e);
        } finally {
            // closeDatabase runs on every exit, matching the openDatabase call at the start of the
            // try block.
            DatabaseManager.getInstance().closeDatabase();
        }
        return result;
    }

    /**
     * Counts the non-deleted rows of the user in Constants.USER_ID, not of a passed-in user, whose
     * MeasurementDate lies between startDate and endDate with both ends included. Nothing here
     * catches exceptions, so a query failure reaches the caller.
     */
    public static int getActivityCount(String startDate, String endDate) {
        String selectQuery = "SELECT  * FROM  ASMeasurements"
                + "  WHERE UserId = " + Constants.USER_ID
                + " and  ifNull(IsDeleted, 0) = 0 "
                + " AND  MeasurementDate BETWEEN ? AND ?";

        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        // Both dates are bound as arguments; a null date becomes the text "null" through
        // String.valueOf.
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(startDate), String.valueOf(endDate)});
        // getCount makes the cursor step through every matching row to count it.
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    /**
     * Despite the dates, this returns every non-deleted row of the user, not just those in the
     * range. The dates only decide the order. Rows whose MeasurementDate lies between startDate
     * and endDate (both ends included) come first. The query leaves the order inside each of the
     * two groups unspecified. On any error the rows read so far are still returned.
     */
    public ArrayList<ASMeasurement> selectAllASMeasurementsByUserIdDate(int userId,String startDate, String endDate){

        ArrayList<ASMeasurement> ASMeasurementsList = new ArrayList<>();

        SQLiteDatabase objDatabase = null;
        Cursor objCursorMeaurement = null;
        try {
            objDatabase = DatabaseManager.getInstance().openDatabase();
            // The date range only affects the order: rows inside the range come first.
            String tableQuery = String.format(Locale.getDefault(),
                    "Select * From ASMeasurements where UserId = %d And ifNull(IsDeleted, 0) = 0 order by MeasurementDate BETWEEN ? AND ? desc ", userId);
            objCursorMeaurement = objDatabase.rawQuery(tableQuery,new String[]{String.valueOf(startDate), String.valueOf(endDate)});
            if (objCursorMeaurement != null) {
                if (objCursorMeaurement.getCount() > 0) {
                    // Each iteration builds one ASMeasurement from the current row. The list keeps
                    // the query's order, with rows inside the date range first.
                    while (objCursorMeaurement.moveToNext()) {
                        ASMeasurement objMeasurement = new ASMeasurement();
                        objMeasurement.setASMeasurementId(objCursorMeaurement.getInt(objCursorMeaurement.getColumnIndex("ASMeasurementID")));
                        objMeasurement.setUserId(objCursorMeaurement.getInt(objCursorMeaurement.getColumnIndex("UserId")));
                        objMeasurement.setMeasurementDate(objCursorMeaurement.getString(objCursorMeaurement.getColumnIndex("MeasurementDate")));
                        objMeasurement.setDailyCalConsumption(objCursorMeaurement.getDouble(objCursorMeaurement.getColumnIndex("DailyCalConsumption")));
                        objMeasurement.setFatBurntGram(objCursorMeaurement.getInt(objCursorMeaurement.getColumnIndex("FatBurntGram")));
                        objMeasurement.setFatBurntOunce(objCursorMeaurement.getInt(objCursorMeaurement.getColumnIndex("FatBurntOunce")));
                        objMeasurement.setSmileLevel(objCursorMeaurement.getInt(objCursorMeaurement.getColumnIndex("SmileLevel")));
                        objMeasurement.setTotalDuration(objCursorMeaurement.getInt(objCursorMeaurement.getColumnIndex("TotalDuration")));
                        objMeasurement.setTotalNormalDuration(objCursorMeaurement.getInt(objCursorMeaurement.getColumnIndex("TotalNormalDuration")));
                        objMeasurement.setTotalIntensiveDuration(objCursorMeaurement.getInt(objCursorMeaurement.getColumnIndex("TotalIntensiveDuration")));
                        objMeasurement.setTotalSteps(objCursorMeaurement.getInt(objCursorMeaurement.getColumnIndex("TotalSteps")));
                        objMeasurement.setTotalStepsWalked(objCursorMeaurement.getInt(objCursorMeaurement.getColumnIndex("TotalStepsWalked")));
                        objMeasurement.setTotalStepsRun(objCursorMeaurement.getInt(objCursorMeaurement.getColumnIndex("TotalStepsRun")));
                        objMeasurement.setTotalDistanceKm(objCursorMeaurement.getDouble(objCursorMeaurement.getColumnIndex("TotalDistanceKm")));
                        objMeasurement.setTotalNormalDistanceKm(objCursorMeaurement.getInt(objCursorMeaurement.getColumnIndex("TotalNormalDistanceKm")));
                        objMeasurement.setTotalIntensiveDistanceKm(objCursorMeaurement.getInt(objCursorMeaurement.getColumnIndex("TotalIntensiveDistanceKm")));
                        objMeasurement.setTotalDistanceMiles(objCursorMeaurement.getDouble(objCursorMeaurement.getColumnIndex("TotalDistanceMiles")));
                        objMeasurement.setTotalNormalDistanceMiles(objCursorMeaurement.getInt(objCursorMeaurement.getColumnIndex("TotalNormalDistanceMiles")));
                        objMeasurement.setTotalIntensiveDistanceMiles(objCursorMeaurement.getInt(objCursorMeaurement.getColumnIndex("TotalIntensiveDistanceMiles")));
                        objMeasurement.setStrideWalkCm(objCursorMeaurement.getInt(objCursorMeaurement.getColumnIndex("StrideWalkCm")));
                        objMeasurement.setStrideRunCm(objCursorMeaurement.getInt(objCursorMeaurement.getColumnIndex("StrideRunCm")));
                        objMeasurement.setDeviceId(objCursorMeaurement.getInt(objCursorMeaurement.getColumnIndex("DeviceId")));
                        objMeasurement.setBMR(objCursorMeaurement.getInt(objCursorMeaurement.getColumnIndex("BMR")));
                        objMeasurement.setGoal(objCursorMeaurement.getInt(objCursorMeaurement.getColumnIndex("Goal")));
                        objMeasurement.setGoalUnit(objCursorMeaurement.getInt(objCursorMeaurement.getColumnIndex("GoalUnit")));
                        objMeasurement.setCalorieGoal(objCursorMeaurement.getInt(objCursorMeaurement.getColumnIndex("CalorieGoal")));
                        if (objCursorMeaurement.getString(objCursorMeaurement.getColumnIndex("CreatedDate")) != null) {
                            objMeasurement.setCreatedDate(objCursorMeaurement.getString(objCursorMeaurement.getColumnIndex("CreatedDate")));
                        }
                        if (objCursorMeaurement.getString(objCursorMeaurement.getColumnIndex("UpdatedDate")) != null) {
                            objMeasurement.setUpdatedDate(objCursorMeaurement.getString(objCursorMeaurement.getColumnIndex("UpdatedDate")));
                        }
                        objMeasurement.setRevision(objCursorMeaurement.getInt(objCursorMeaurement.getColumnIndex("Revision")));
                        if (objCursorMeaurement.getString(objCursorMeaurement.getColumnIndex("DeletedDate")) != null) {
                            objMeasurement.setDeletedDate(objCursorMeaurement.getString(objCursorMeaurement.getColumnIndex("DeletedDate")));
                        }
                        objMeasurement.setIsDeleted(objCursorMeaurement.getInt(objCursorMeaurement.getColumnIndex("IsDeleted")) == 1);
                        if (objCursorMeaurement.getString(objCursorMeaurement.getColumnIndex("GlobalTime")) != null) {
                            objMeasurement.setGlobalTime(objCursorMeaurement.getString(objCursorMeaurement.getColumnIndex("GlobalTime")));
                        }
                        objMeasurement.setSource(objCursorMeaurement.getString(objCursorMeaurement.getColumnIndex("Source")));
                        if (objCursorMeaurement.getString(objCursorMeaurement.getColumnIndex("UpdatedSource")) != null) {
                            objMeasurement.setUpdatedSource(objCursorMeaurement.getString(objCursorMeaurement.getColumnIndex("UpdatedSource")));
                        }
                        objMeasurement.setCalorieGoal(objCursorMeaurement.getInt(objCursorMeaurement.getColumnIndex("CalorieGoal")));
                        objMeasurement.setIsPartiallyTransferData(objCursorMeaurement.getInt(objCursorMeaurement.getColumnIndex("IsPartiallyTransferData")) == 1);
                        objMeasurement.setComment(objCursorMeaurement.getString(objCursorMeaurement.getColumnIndex("Comment")));
                        ASMeasurementsList.add(objMeasurement);
                    }

                }
            }
            objCursorMeaurement.close();
        } catch (Exception e) {
            Log.e(TAG, "selectAllASMeasurementsByUserId : " + e);
            log.error(TAG + ":selectAllASMeasurementsByUserId", e);
        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }
        return ASMeasurementsList;
    }

}
