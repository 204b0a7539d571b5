package com.obbetia.connect.healthmanager.data.datahelper;
import android.util.Log;

import com.obbetia.connect.healthmanager.core.json.ActivitySensorAverage;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.gardedex.connect.HealthForYou.logger.Logger;
import com.gardedex.connect.HealthForYou.logger.LoggerFactory;
import com.gardedex.connect.HealthForYou.logger.dbmanager.DatabaseManager;
import com.dalnenor.bleapi.ASMeasurement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

public class ActivitySensorDataHelper {

    private static final String TAG;
    private final Logger log = LoggerFactory.getLogger(ActivitySensorDataHelper.class);

    public int getMeasurementsCount() {
        int count = 0;
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        Cursor cursor = null;
        try {
            // ifnull makes a NULL IsDeleted count as not deleted, so such rows are counted. The
            // result stays 0 when nothing matches or the query throws.
            cursor = db.rawQuery("SELECT COUNT(*) as count FROM ASMeasurements WHERE UserId = ? AND ifnull(IsDeleted,0) = 0",
                    new String[]{String.valueOf(Constants.USER_ID)});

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
            // The openDatabase at the top is matched by this closeDatabase in finally, so it also
            // runs after an exception.
            if (db != null && db.isOpen()) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }
        return count;
    }

    public String getLastActivityMeasurementTimestamp() {
        String timestamp = "";
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        Cursor cursor = null;
        try {
            String[] args = {"MeasurementDate"};

            // Sorts newest first and limits the result to one row. "IsDeleted = 0" skips rows
            // whose IsDeleted is NULL, unlike the count above. The result stays "" when nothing
            // matches or the query throws.
            cursor = db.query("ASMeasurements", args,
                    "UserId= ? AND IsDeleted = 0", new String[]{String.valueOf(Constants.USER_ID)}, null, null,
                    "MeasurementDate DESC", "1");
            if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                timestamp = cursor.getString(cursor.getColumnIndex(args[0]));
            }
            if (cursor != null) {
                cursor.close();
            }
        } catch (Exception e) {
            Log.e(TAG, "getLastActivityMeasurementTimestamp()", e);
            log.error("getLastActivityMeasurementTimestamp() - ", e);
        } finally {
            if (db != null && db.isOpen()) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }
        return timestamp;
    }

    public ArrayList<GraphData> getActivityGraphHeaderRanges(int userId, String mode) {
        ArrayList<GraphData> graphDataList = new ArrayList<GraphData>();
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        Cursor cursor = null;
        try {
            String tableName = "";
            String[] args = null;
            String orderBy = "";
            // Mode strings are matched exactly and case-sensitively, with "MONTH" in capitals
            // unlike the others. Any other mode leaves the table name empty, so the query throws
            // and an empty list is returned.
            if (mode.equals("Day")) {
                tableName = "ASDailyAverages";
                args = new String[]{"MeasurementDate", "date(MeasurementDate) as Date"};
                orderBy = args[0];

            } else if (mode.equals("Week")) {
                tableName = "ASWeeklyAverages";
                args = new String[]{"WeekStartDate", "WeekEndDate", "date(WeekStartDate) as Date"};
                orderBy = args[0];

            } else if (mode.equals("MONTH")) {
                tableName = "ASMonthlyAverages";
                // Builds the first of the month from Year and Month. Prefixing '00' and keeping
                // the last two characters pads the month, so Month 3 gives '003' then '03', and
                // Month 11 gives '0011' then '11'.
                args = new String[]{"Month", "Year", "date(Year || '-' || substr('00' || Month, -2, 2) || '-01') AS Date"};
                orderBy = args[0] + ", " + args[1];

            } else if (mode.equals("Year")) {

                tableName = "ASYearlyAverages";
                args = new String[]{"Year", "date(YEAR || '-01-01') as Date"};
                orderBy = args[0];
            }
            // Every mode's column list supplies a column named Date, which this filter relies on,
            // so a new mode must add one. The bound is January 1 three years before the current
            // year, which keeps the current year and the three before it.
            String whereClause = "UserId=" + userId + " AND Date >= (SELECT date('now', 'start of year', '-3 year'))";

            cursor = db.query(tableName, args, whereClause, null, null, null, orderBy);
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    GraphData graphData = new GraphData();
                    // Day rows take the raw MeasurementDate, while the other modes take the
                    // computed Date column.
                    if (mode.equals("Day")) {
                        graphData.setDate(cursor.getString(cursor.getColumnIndex(args[0])));
                    } else if (mode.equals("Week")) {
                        graphData.setDate(cursor.getString(cursor.getColumnIndex("Date")));
                        graphData.setWeekStartDate(cursor.getString(cursor.getColumnIndex(args[0])));
                        graphData.setWeekEndDate(cursor.getString(cursor.getColumnIndex(args[1])));
                    } else if (mode.equals("MONTH")) {
                        graphData.setDate(cursor.getString(cursor.getColumnIndex("Date")));
                        graphData.setMonth(cursor.getInt(cursor.getColumnIndex(args[0])));
                        graphData.setYear(cursor.getInt(cursor.getColumnIndex(args[1])));
                    } else if (mode.equals("Year")) {
                        graphData.setDate(cursor.getString(cursor.getColumnIndex("Date")));
                        graphData.setYear(cursor.getInt(cursor.getColumnIndex(args[0])));
                    }
                    graphDataList.add(graphData);
                    cursor.moveToNext();
                }
            }
            cursor.close();
        } catch (Exception e) {
            Log.e(TAG, "getActivityGraphHeaderRanges()", e);
            log.error("getActivityGraphHeaderRanges() - ", e);

        } finally {
            if (db != null && db.isOpen()) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }
        return graphDataList;
    }

    //getting the last measurementdate
    //formatted as yy-MM-dd
    public String selectLastASMeasurementsFordataTransferByUserIdDeviceId(int userId, int DeviceId) {
        // Stays "" when this user and device have no undeleted measurement. If the stored date
        // cannot be parsed as yyyy-MM-dd HH:mm:ss, the exception leaves the raw stored string
        // here, and that string is returned.
        String lastMeasurementDate = "";
        try {
            SQLiteDatabase sqLiteDatabase = DatabaseManager.getInstance().openDatabase();

            Cursor cursor;
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            String Query = String.format(Locale.getDefault(), "Select * From ASMeasurements where UserId = %d AND ifNull(IsDeleted, 0) = 0  AND DeviceId = %d order by MeasurementDate desc", userId, DeviceId);
            cursor = sqLiteDatabase.rawQuery(Query, null);
            // The query reads every matching row, but only the newest one is used.
            if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                lastMeasurementDate = cursor.getString(cursor.getColumnIndex("MeasurementDate"));
                Date date = format.parse(lastMeasurementDate);
                // Drops the century and the time of day from the stored value.
                format = new SimpleDateFormat("yy-MM-dd", Locale.getDefault());
                lastMeasurementDate = format.format(date);
            }
            cursor.close();
        } catch (Exception e) {
            Log.e(TAG, "selectLastASMeasurementsFordataTransferByUserIdDeviceId : " + e);
            log.error(TAG + ":selectLastASMeasurementsFordataTransferByUserIdDeviceId", e);
        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }
        return lastMeasurementDate;
    }

    public ASMeasurement getActivityMeasurementByASMeasurementID(int ASMeasurementID) {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        Cursor cursor = null;
        ASMeasurement asMeasurement = null;
        try {
            // The setters below read these names by position (args[2] and so on, as numbered in
            // the trailing comments), so inserting or reordering a name here shifts every later
            // field.
            String[] args = {"ASMeasurementID", "UserId",
                    "MeasurementDate", //2
                    "DailyCalConsumption", //3
                    "FatBurntGram",//4
                    "FatBurntOunce",//5
                    "SmileLevel",//6
                    "TotalDuration", //7
                    "TotalNormalDuration", //8
                    "TotalIntensiveDuration", //9
                    "TotalSteps", //10
                    "TotalStepsWalked", //11
                    "TotalStepsRun", //12
                    "TotalDistanceKm", //13
                    "TotalNormalDistanceKm", //14
                    "TotalIntensiveDistanceKm", //15
                    "TotalDistanceMiles", //16
                    "TotalNormalDistanceMiles", //17
                    "TotalIntensiveDistanceMiles", //18
                    "StrideWalkCm", //19
                    "StrideRunCm",//20
                    "DeviceId",//21
                    "BMR",//22
                    "Goal",//23
                    "GoalUnit",//24
                    "CreatedDate",//25
                    "UpdatedDate",//26
                    "Revision",//27
                    "DeletedDate",//28
                    "IsDeleted",//29
                    "GlobalTime",//30
                    "Source",//31
                    "UpdatedSource",//32
                    "CalorieGoal",//33
                    "IsPartiallyTransferData",//34
                    "Comment",//35
            };

            // IsDeleted is bound as "0", so unlike the count query, rows whose IsDeleted is NULL
            // do not match.
            String whereClause = "ASMeasurementID=? AND UserId = ? AND IsDeleted = ?";
            String[] whereArgs = {String.valueOf(ASMeasurementID), String.valueOf(Constants.USER_ID), String.valueOf(0)};

            cursor = db.query("ASMeasurements", args, whereClause, whereArgs, null, null, null);
            // Only the first row is mapped. The result stays null when no undeleted row of the
            // current user has this ID, or when the query throws.
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                asMeasurement = new ASMeasurement();
                asMeasurement.setASMeasurementId(cursor.getInt(cursor.getColumnIndex(args[0])));
                asMeasurement.setUserId(cursor.getInt(cursor.getColumnIndex(args[1])));
                asMeasurement.setMeasurementDate(cursor.getString(cursor.getColumnIndex(args[2])));
                String dateString = cursor.getString(cursor.getColumnIndex(args[2]));
                // The stored MeasurementDate is expected as yyyy-MM-dd HH:mm:ss in the default
                // time zone. Its epoch milliseconds become the measurement timestamp.
                Date date = format.parse(dateString);
                asMeasurement.setMeasurementTimeStamp(date.getTime());
                asMeasurement.setDailyCalConsumption(cursor.getDouble(cursor.getColumnIndex(args[3])));
                asMeasurement.setFatBurntGram(cursor.getInt(cursor.getColumnIndex(args[4])));
                asMeasurement.setFatBurntOunce(cursor.getInt(cursor.getColumnIndex(args[5])));
                asMeasurement.setSmileLevel(cursor.getInt(cursor.getColumnIndex(args[6])));
                asMeasurement.setTotalDuration(cursor.getInt(cursor.getColumnIndex(args[7])));
                asMeasurement.setTotalNormalDuration(cursor.getInt(cursor.getColumnIndex(args[8])));
                asMeasurement.setTotalIntensiveDuration(cursor.getInt(cursor.getColumnIndex(args[9])));
                asMeasurement.setTotalSteps(cursor.getInt(cursor.getColumnIndex(args[10])));
                asMeasurement.setTotalStepsWalked(cursor.getInt(cursor.getColumnIndex(args[11])));
                asMeasurement.setTotalStepsRun(cursor.getInt(cursor.getColumnIndex(args[12])));
                asMeasurement.setTotalDistanceKm(cursor.getDouble(cursor.getColumnIndex(args[13])));
                asMeasurement.setTotalNormalDistanceKm(cursor.getInt(cursor.getColumnIndex(args[14])));
                asMeasurement.setTotalIntensiveDistanceKm(cursor.getInt(cursor.getColumnIndex(args[15])));
                asMeasurement.setTotalDistanceMiles(cursor.getDouble(cursor.getColumnIndex(args[16])));
                asMeasurement.setTotalNormalDistanceMiles(cursor.getInt(cursor.getColumnIndex(args[17])));
                asMeasurement.setTotalIntensiveDistanceMiles(cursor.getInt(cursor.getColumnIndex(args[18])));
                asMeasurement.setStrideWalkCm(cursor.getInt(cursor.getColumnIndex(args[19])));
                asMeasurement.setStrideRunCm(cursor.getInt(cursor.getColumnIndex(args[20])));
                asMeasurement.setDeviceId(cursor.getInt(cursor.getColumnIndex(args[21])));
                asMeasurement.setBMR(cursor.getInt(cursor.getColumnIndex(args[22])));
                asMeasurement.setGoal(cursor.getInt(cursor.getColumnIndex(args[23])));
                asMeasurement.setGoalUnit(cursor.getInt(cursor.getColumnIndex(args[24])));
                // These date columns are copied only when not NULL, so a NULL leaves whatever the
                // new ASMeasurement already holds.
                if (cursor.getString(cursor.getColumnIndex(args[25])) != null)
                    asMeasurement.setCreatedDate(cursor.getString(cursor.getColumnIndex(args[25])));
                if (cursor.getString(cursor.getColumnIndex(args[26])) != null)
                    asMeasurement.setUpdatedDate(cursor.getString(cursor.getColumnIndex(args[26])));
                asMeasurement.setRevision((cursor.getInt(cursor.getColumnIndex(args[27]))));

                if (cursor.getString(cursor.getColumnIndex(args[28])) != null)
                    asMeasurement.setDeletedDate(cursor.getString(cursor.getColumnIndex(args[28])));
                // Only a stored 1 counts as true, and every other value gives false.
                asMeasurement.setIsDeleted(cursor.getInt(cursor.getColumnIndex(args[29])) == 1 ? true : false);

                if (cursor.getString(cursor.getColumnIndex(args[30])) != null)
                    asMeasurement.setGlobalTime(cursor.getString(cursor.getColumnIndex(args[30])));

                asMeasurement.setSource(cursor.getString(cursor.getColumnIndex(args[31])));
                if (cursor.getString(cursor.getColumnIndex(args[32])) != null)
                    asMeasurement.setUpdatedSource(cursor.getString(cursor.getColumnIndex(args[32])));
                asMeasurement.setCalorieGoal(cursor.getInt(cursor.getColumnIndex(args[33])));
                asMeasurement.setIsPartiallyTransferData(cursor.getInt(cursor.getColumnIndex(args[34])) == 1 ? true : false);
                asMeasurement.setComment(cursor.getString(cursor.getColumnIndex(args[35])));
            }
            if (cursor != null) {
                cursor.close();
            }
        } catch (Exception e) {
            Log.e(TAG, "getActivityMeasurementByASMeasurementID()", e);
            log.error("getActivityMeasurementByASMeasurementID() - ", e);
        } finally {
            if (db != null && db.isOpen()) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }
        return asMeasurement;
    }

    /**
     * Day, Week and MONTH modes read daily averages, and Year mode reads monthly averages. Returns
     * null when the query throws, and an empty list when no rows fall in range.
     */
    public ArrayList<ActivitySensorAverage> getChartGraphData(String mode, String reportOf, String startDate, String endDate) {

        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        String[] args = null;
        String tableName = "";
        Cursor cursor = null;
        String measurementDate = null;
        if (mode.equals("Day") || mode.equals("Week") || mode.equals("MONTH")) {
            measurementDate = "MeasurementDate";
        } else if (mode.equals("Year")) {
            // In Year mode each monthly row is dated to the first of its month and aliased
            // MeasurementDate, so every mode yields a date column under that name.
            measurementDate = "date(Year || '-' || substr('00' || Month, -2, 2) || '-01') AS MeasurementDate";
        }
        // reportOf selects the value columns, and each branch here must name the same columns that
        // its setters read below.
        if (reportOf.equals("Steps")) {
            args = new String[]{measurementDate, "StepsWalked", "StepsRun"};
        } else if (reportOf.equals("Duration")) {
            args = new String[]{measurementDate, "NormalDuration", "IntensiveDuration"};
        } else if (reportOf.equals("Distance")) {
            args = new String[]{measurementDate, "NormalDistanceKm",
                    "IntensiveDistanceKm", "NormalDistanceMiles", "IntensiveDistanceMiles"};
        } else if (reportOf.equals("Calorie")) {
            args = new String[]{measurementDate, "CalConsumption"};
        }
        if (mode.equals("Day") || mode.equals("Week") || mode.equals("MONTH")) {
            tableName = "ASDailyAverages";
        } else if (mode.equals("Year")) {
            tableName = "ASMonthlyAverages";
        }
        // the date bounds are bound as arguments instead of being written into the SQL
        String whereClause = "UserId = " + Constants.USER_ID + " AND MeasurementDate >= ? AND MeasurementDate <= ?";
        // Both bounds are inclusive and are compared with MeasurementDate as text, so they must
        // use the stored column's date format.
        String[] whereArgs = {String.valueOf(startDate), String.valueOf(endDate)};
        ArrayList<ActivitySensorAverage> ASAvergaferArrayList = null;
        try {
            cursor = db.query(tableName, args, whereClause, whereArgs, null, null, "MeasurementDate DESC");
            ASAvergaferArrayList = new ArrayList<>();
            if (cursor != null && cursor.getCount() > 0) {
                // The cursor starts before the first row, so moveToNext reaches that row on the
                // first pass.
                while (cursor.moveToNext()) {
                    ActivitySensorAverage asAvg = new ActivitySensorAverage();
                    // Column 0 is the date because measurementDate is always first in args.
                    asAvg.setDate(cursor.getString(0));
                    if (reportOf.equals("Steps")) {
                        asAvg.setStepsWalked(cursor.getInt(cursor.getColumnIndex("StepsWalked")));
                        asAvg.setStepsRun(cursor.getInt(cursor.getColumnIndex("StepsRun")));
                    } else if (reportOf.equals("Duration")) {
                        asAvg.setNormalDuration(cursor.getDouble(cursor.getColumnIndex("NormalDuration")));
                        asAvg.setIntensiveDuration(cursor.getDouble(cursor.getColumnIndex("IntensiveDuration")));
                    } else if (reportOf.equals("Distance")) {
                        asAvg.setNormalDistanceKm(cursor.getDouble(cursor.getColumnIndex("NormalDistanceKm")));
                        asAvg.setNormalDistanceMiles(cursor.getDouble(cursor.getColumnIndex("NormalDistanceMiles")));
                        asAvg.setIntensiveDistanceKm(cursor.getDouble(cursor.getColumnIndex("IntensiveDistanceKm")));
                        asAvg.setIntensiveDistanceMiles(cursor.getDouble(cursor.getColumnIndex("IntensiveDistanceMiles")));
                    } else if (reportOf.equals("Calorie")) {
                        asAvg.setCalConsumption(cursor.getDouble(cursor.getColumnIndex("CalConsumption")));
                    }
                    ASAvergaferArrayList.add(asAvg);
                }
                cursor.close();
            }
        } catch (Exception e) {
            Log.e(TAG, "getChartGraphData()", e);
            log.error("getChartGraphData() - ", e);
        } finally {
            if (db != null && db.isOpen()) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }

        return ASAvergaferArrayList;
    }

    /**
     * Returns one entry per graph-included detail row of the given day, in time order. The list is
     * empty when the day has no rows, and null when the query throws, because it is only created
     * after rawQuery returns.
     */
    public ArrayList<ActivitySensorAverage> getChartGraphDataForDayMode(String reportOf, String startDate) {

        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();

        // the day is bound as an argument instead of being written into the SQL
        String queryString =

                "Select date(ASD.MeasurementDate) AS MeasurementDate, "
                        + "((strftime('%H',ASD.MeasurementTime)*60) + strftime('%M',ASD.MeasurementTime)) As TotalMinutes, "
                        + "ASD.StepWalked AS StepsWalked, "
                        + "ASD.NormalDuration AS NormalDuration, "
                        + "(ASD.StepWalked * ASM.StrideWalkCm / 100000) AS NormalDistanceKm, "
                        + "(ASD.StepWalked * ASM.StrideWalkCm / 100000)  * 0.621371192 AS NormalDistanceMiles, "
                        + "ASM.DailyCalConsumption AS CalConsumption, "
                        + "ASD.StepRun AS StepsRun, "
                        + "ASD.IntensiveDuration AS IntensiveDuration, "
                        + "(ASD.StepRun * ASM.StrideRunCm / 100000) AS IntensiveDistanceKm, "
                        + "(ASD.StepRun * ASM.StrideRunCm / 100000) * 0.621371192 AS IntensiveDistanceMiles"

                        + " from ASMeasurementDetails ASD, ASMeasurements ASM where "
                        + "ASD.UserId = " + Constants.USER_ID
                        + " And ifnull(ASM.IsDeleted,0) = 0"
                        + " And ifnull(ASD.IsDeleted,0) = 0"
                        + " And ifnull(ASD.IncludeInGraph,0) = 1"
                        + " And ASD.ASMeasurementID = ASM.ASMeasurementID"
                        + " And strfTime('%Y-%m-%d',ASD.MeasurementDate) == ?"
                        + " Order by 2, 3";

        Cursor cursor = null;

        ArrayList<ActivitySensorAverage> ASAvergaferArrayList = null;
        try {
            // Detail rows are joined to their parent measurement. A NULL IsDeleted counts as not
            // deleted, but a NULL IncludeInGraph leaves the row out. The bound day must be
            // yyyy-MM-dd text, because it is compared with strftime('%Y-%m-%d') of the detail
            // date.
            cursor = db.rawQuery(queryString, new String[]{String.valueOf(startDate)});

            ASAvergaferArrayList = new ArrayList<>();
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    ActivitySensorAverage asAvg = new ActivitySensorAverage();
                    asAvg.setDate(cursor.getString(0));
                    // Columns 0 and 1 are read by position, so the query must keep the date and
                    // TotalMinutes as its first two columns.
                    asAvg.setTotalMinutes(cursor.getInt(1));
                    if (reportOf.equals("Steps")) {
                        asAvg.setStepsWalked(cursor.getInt(cursor.getColumnIndex("StepsWalked")));
                        asAvg.setStepsRun(cursor.getInt(cursor.getColumnIndex("StepsRun")));
                    } else if (reportOf.equals("Duration")) {
                        asAvg.setNormalDuration(cursor.getDouble(cursor.getColumnIndex("NormalDuration")));
                        asAvg.setIntensiveDuration(cursor.getDouble(cursor.getColumnIndex("IntensiveDuration")));
                    } else if (reportOf.equals("Distance")) {
                        asAvg.setNormalDistanceKm(cursor.getDouble(cursor.getColumnIndex("NormalDistanceKm")));
                        asAvg.setNormalDistanceMiles(cursor.getDouble(cursor.getColumnIndex("NormalDistanceMiles")));
                        asAvg.setIntensiveDistanceKm(cursor.getDouble(cursor.getColumnIndex("IntensiveDistanceKm")));
                        asAvg.setIntensiveDistanceMiles(cursor.getDouble(cursor.getColumnIndex("IntensiveDistanceMiles")));
                    } else if (reportOf.equals("Calorie")) {
                        asAvg.setCalConsumption(cursor.getDouble(cursor.getColumnIndex("CalConsumption")));
                    }
                    ASAvergaferArrayList.add(asAvg);
                }
                cursor.close();
            }
        } catch (Exception e) {
            Log.e(TAG, "getChartGraphData()", e);
            log.error("getChartGraphData() - ", e);
        } finally {
            if (db != null && db.isOpen()) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }

        return ASAvergaferArrayList;
    }
}
