package com.obbetia.connect.healthmanager.data.datahelper;

import com.obbetia.connect.healthmanager.core.util.Constants;
import com.gardedex.connect.HealthForYou.logger.Logger;
import com.gardedex.connect.HealthForYou.logger.LoggerFactory;
import com.gardedex.connect.HealthForYou.logger.dbmanager.DatabaseManager;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteStatement;

/**
 * Rebuilds a user's rows in ASDailyAverages, ASWeeklyAverages, ASMonthlyAverages and
 * ASYearlyAverages from ASMeasurements and ASMeasurementDetails. Each method opens the database
 * through DatabaseManager and calls closeDatabase before returning normally.
 */
public class ActivitySensorDataHelper {

    private static final String TAG;

    private final Logger log = LoggerFactory.getLogger(ActivitySensorDataHelper.class);

    private void insertASWeeklyAverageOfUser(int pUserId, String pStartDate,
                                             String pEndDate) {
        SQLiteDatabase _database = DatabaseManager.getInstance().openDatabase();
        StringBuilder _query = new StringBuilder("Insert into ASWeeklyAverages(UserId, WeekStartDate, WeekEndDate, NormalDuration, IntensiveDuration, StepsWalked, StepsRun, NormalDistanceKm, IntensiveDistanceKm, NormalDistanceMiles, IntensiveDistanceMiles, CalConsumption) ");
        // weeks end on Saturday when FIRST_DAY_OF_WEEK is 0, otherwise on Sunday
        String _weekEnd;
        if (Constants.FIRST_DAY_OF_WEEK == 0)
            _weekEnd = "weekday 6";
        else
            _weekEnd = "weekday 0";

        // 'weekday N' moves forward to the next day with that weekday, or stays if the date
        // already is one. With 'weekday 6', a Wednesday maps to the following Saturday as
        // WeekEndDate, and minus 6 days gives the Sunday before as WeekStartDate.
        _query.append("Select ASD.UserId, date(ASD.MeasurementDate, 'start of day', '" + _weekEnd + "', '-6 days') AS WeekStartDate, ");
        _query.append("date(ASD.MeasurementDate, 'start of day', '" + _weekEnd + "') AS WeekEndDate, ");
        // Each total is divided by the number of distinct MeasurementDate values, giving a per-day
        // mean. If the summed column holds integers, SQLite divides as integers, so 7 over 2 dates
        // gives 3.
        _query.append("SUM(ASD.NormalDuration) / Count(Distinct ASD.MeasurementDate) AS NormalDuration, ");
        _query
                .append("SUM(ASD.IntensiveDuration) / Count(Distinct ASD.MeasurementDate) AS IntensiveDuration, ");
        _query
                .append("SUM(ASD.StepWalked) / Count(Distinct ASD.MeasurementDate) AS StepsWalked, ");
        _query
                .append("SUM(ASD.StepRun) / Count(Distinct ASD.MeasurementDate) AS StepsRun, ");
        // Stride is in centimetres and 100000 cm make one km. For example, 10000 steps at an
        // average stride of 70 cm over 2 distinct dates gives 10000 * 70 / 100000 / 2 = 3.5 km.
        _query
                .append("(SUM(ASD.StepWalked) * avg(ASM.StrideWalkCm) / 100000) / Count(Distinct ASD.MeasurementDate) AS NormalDistanceKm, ");
        _query
                .append("(SUM(ASD.StepRun) * avg(ASM.StrideRunCm) / 100000) / Count(Distinct ASD.MeasurementDate) AS IntensiveDistanceKm, ");
        _query.append("(SUM(ASD.StepWalked) * avg(ASM.StrideWalkCm) / 100000) / Count(Distinct ASD.MeasurementDate) ");
        // 0.621371192 converts km to miles, so 3.5 km becomes about 2.17 miles.
        _query.append("* 0.621371192 AS NormalDistanceMiles, ");
        _query.append("(SUM(ASD.StepRun) * avg(ASM.StrideRunCm) / 100000) / Count(Distinct ASD.MeasurementDate) ");
        _query.append("* 0.621371192 AS IntensiveDistanceMiles, ");
        _query.append("avg(ASM.DailyCalConsumption) AS CalConsumption ");
        _query.append("from ASMeasurementDetails ASD, ASMeasurements ASM ");
        // This filter always computes the week with 'weekday 6', whatever _weekEnd holds. It keeps
        // only the two weeks containing pStartDate and pEndDate, not the weeks between them. Equal
        // dates select a single week.
        _query.append("Where date(ASD.MeasurementDate, 'start of day', 'weekday 6', '-6 days') in (date(?, 'start of day', 'weekday 6', '-6 days'),date(?, 'start of day', 'weekday 6', '-6 days')) AND ASD.UserId = ? ");
        // A NULL IsDeleted counts as not deleted, while a NULL IncludeInGraph counts as excluded.
        _query.append("And ifnull(ASM.IsDeleted,0) = 0 ");
        _query.append("And ifnull(ASD.IsDeleted,0) = 0  ");
        _query.append("And ifnull(ASD.IncludeInGraph,0) = 1 ");
        // The comma join with this equality is an inner join. Detail rows without a matching
        // ASMeasurements row are dropped. avg() over ASM columns weights each measurement by how
        // many detail rows it has.
        _query.append("And ASD.ASMeasurementID = ASM.ASMeasurementID ");
        _query.append("Group By date(ASD.MeasurementDate, 'start of day', '" + _weekEnd + "', '-6 days') ");

        // These are ordinal positions: 2 is WeekStartDate and 4 is NormalDuration. Reordering the
        // SELECT columns changes the sort.
        _query.append("Order by 2,4");

        SQLiteStatement _statement = _database.compileStatement(_query.toString());
        _statement.bindString(1, pStartDate);
        _statement.bindString(2, pEndDate);
        _statement.bindLong(3, pUserId);

        _statement.executeInsert();

        _statement.close();

        DatabaseManager.getInstance().closeDatabase();
    }

    private void insertASMonthlyAverageOfUser(int pUserId, String pStartDate,
                                              String pEndDate) {
        SQLiteDatabase _database = DatabaseManager.getInstance().openDatabase();

        StringBuilder _query = new StringBuilder("Insert into ASMonthlyAverages(UserId, Year, Month, NormalDuration, IntensiveDuration, StepsWalked, StepsRun, NormalDistanceKm, IntensiveDistanceKm, NormalDistanceMiles, IntensiveDistanceMiles, CalConsumption) ");
        // strfTime returns text, so Month is zero-padded such as '03'.
        _query.append("Select ASD.UserId, strfTime('%Y', ASD.MeasurementDate) AS Year, strfTime('%m', ASD.MeasurementDate) AS Month, ");
        _query.append("SUM(ASD.NormalDuration) / Count(Distinct ASD.MeasurementDate) AS NormalDuration, ");
        _query.append("SUM(ASD.IntensiveDuration) / Count(Distinct ASD.MeasurementDate) AS IntensiveDuration, ");
        _query.append("SUM(ASD.StepWalked) / Count(Distinct ASD.MeasurementDate) AS StepsWalked, ");
        _query.append("SUM(ASD.StepRun) / Count(Distinct ASD.MeasurementDate) AS StepsRun, ");
        _query.append("(SUM(ASD.StepWalked) * avg(ASM.StrideWalkCm) / 100000) / Count(Distinct ASD.MeasurementDate) AS NormalDistanceKm, ");
        _query.append("(SUM(ASD.StepRun) * avg(ASM.StrideRunCm) / 100000) / Count(Distinct ASD.MeasurementDate) AS IntensiveDistanceKm, ");
        _query.append("(SUM(ASD.StepWalked) * avg(ASM.StrideWalkCm) / 100000) / Count(Distinct ASD.MeasurementDate) ");
        _query.append("* 0.621371192 AS NormalDistanceMiles, ");
        _query.append("(SUM(ASD.StepRun) * avg(ASM.StrideRunCm) / 100000) / Count(Distinct ASD.MeasurementDate) ");
        _query.append("* 0.621371192 AS IntensiveDistanceMiles, ");
        _query.append("avg(ASM.DailyCalConsumption) AS CalConsumption ");
        _query.append("from ASMeasurementDetails ASD, ASMeasurements ASM ");
        // Only the two calendar months holding pStartDate and pEndDate are selected, not the
        // months between them.
        _query.append("Where ((strfTime('%Y',ASD.MeasurementDate) = strfTime('%Y', ?) and strfTime('%m', ASD.MeasurementDate) =strfTime('%m', ?)) or ");
        _query.append("(strfTime('%Y', ASD.MeasurementDate) == strfTime('%Y', ?) and strfTime('%m', ASD.MeasurementDate) = strfTime('%m', ?))) AND ASD.UserId = ? ");
        _query.append("And ifnull(ASM.IsDeleted,0) = 0 ");
        _query.append("And ifnull(ASD.IsDeleted,0) = 0  ");
        _query.append("And ifnull(ASD.IncludeInGraph,0) = 1 ");
        _query.append("And ASD.ASMeasurementID = ASM.ASMeasurementID ");
        // Grouping by '%Y-%m' yields one row per year and month, matching the Year and Month
        // columns.
        _query.append("Group By strfTime('%Y-%m', ASD.MeasurementDate) ");
        // Ordinals 2, 3 and 4 are Year, Month and NormalDuration.
        _query.append("Order by 2, 3, 4");

        SQLiteStatement _statement = _database.compileStatement(_query
                .toString());
        // Placeholders 1 and 2 take year and month from the start date, and 3 and 4 from the end
        // date. Each date is therefore bound twice.
        _statement.bindString(1, pStartDate);
        _statement.bindString(2, pStartDate);

        _statement.bindString(3, pEndDate);
        _statement.bindString(4, pEndDate);

        _statement.bindLong(5, pUserId);

        _statement.executeInsert();

        _statement.close();

        DatabaseManager.getInstance().closeDatabase();
    }

    private void insertASYearlyAverageOfUser(int pUserId, String pStartYear,
                                             String pEndYear) {
        SQLiteDatabase _database = DatabaseManager.getInstance().openDatabase();

        StringBuilder _query = new StringBuilder("Insert into ASYearlyAverages(UserId, Year, NormalDuration, IntensiveDuration, StepsWalked, StepsRun, NormalDistanceKm, IntensiveDistanceKm, NormalDistanceMiles, IntensiveDistanceMiles, CalConsumption) ");
        _query.append("Select ASD.UserId, strfTime('%Y', ASD.MeasurementDate) AS Year, ");
        _query.append("SUM(ASD.NormalDuration) / Count(Distinct ASD.MeasurementDate) AS NormalDuration, ");
        _query.append("SUM(ASD.IntensiveDuration) / Count(Distinct ASD.MeasurementDate) AS IntensiveDuration, ");
        _query.append("SUM(ASD.StepWalked) / Count(Distinct ASD.MeasurementDate) AS StepsWalked, ");
        _query.append("SUM(ASD.StepRun) / Count(Distinct ASD.MeasurementDate) AS StepsRun, ");
        _query.append("(SUM(ASD.StepWalked) * avg(ASM.StrideWalkCm) / 100000) / Count(Distinct ASD.MeasurementDate) AS NormalDistanceKm, ");
        _query.append("(SUM(ASD.StepRun) * avg(ASM.StrideRunCm) / 100000) / Count(Distinct ASD.MeasurementDate) AS IntensiveDistanceKm, ");
        _query.append("(SUM(ASD.StepWalked) * avg(ASM.StrideWalkCm) / 100000) / Count(Distinct ASD.MeasurementDate) ");
        _query.append("* 0.621371192 AS NormalDistanceMiles, ");
        _query.append("(SUM(ASD.StepRun) * avg(ASM.StrideRunCm) / 100000) / Count(Distinct ASD.MeasurementDate) ");
        _query.append("* 0.621371192 AS IntensiveDistanceMiles, ");
        _query.append("avg(ASM.DailyCalConsumption) AS CalConsumption ");
        _query.append("from ASMeasurementDetails ASD, ASMeasurements ASM ");
        // Both parameters go through strfTime, so they must be date strings SQLite can parse, such
        // as 'YYYY-MM-DD'. A bare numeric string is read as a Julian day number, not a year. Only
        // those two years are selected.
        _query.append("Where strfTime('%Y', ASD.MeasurementDate) in (strfTime('%Y', ?),strfTime('%Y', ?)) AND ASD.UserId = ? ");
        _query.append("And ifnull(ASM.IsDeleted,0) = 0 ");
        _query.append("And ifnull(ASD.IsDeleted,0) = 0  ");
        _query.append("And ifnull(ASD.IncludeInGraph,0) = 1 ");
        _query.append("And ASD.ASMeasurementID = ASM.ASMeasurementID ");
        _query.append("Group By strfTime('%Y', ASD.MeasurementDate) ");
        // Ordinals 2 and 3 are Year and NormalDuration.
        _query.append("Order by 2, 3");

        SQLiteStatement _statement = _database.compileStatement(_query
                .toString());
        _statement.bindString(1, pStartYear);
        _statement.bindString(2, pEndYear);
        _statement.bindLong(3, pUserId);

        _statement.executeInsert();

        _statement.close();

        DatabaseManager.getInstance().closeDatabase();
    }

    private void deleteASDailyAverageOfUser(int pUserId) {
        SQLiteDatabase _db = null;
        Cursor _cursor = null;

        try {
            _db = DatabaseManager.getInstance().openDatabase();
            // UserId is an int, so concatenating it yields only digits. The delete runs only when
            // at least one row exists for the user.
            _cursor = _db.rawQuery("Select * from ASDailyAverages where UserId = " + pUserId, null);

            if (_cursor != null && _cursor.getCount() > 0) {
                _db.execSQL("Delete from ASDailyAverages where UserId = " + pUserId);
            }

        } catch (Exception pEx) {
            // Errors are logged and swallowed, so the caller proceeds as if the delete succeeded.
            log.error(TAG + " deleteASDailyAverageOfUser - error:" + pEx.getMessage() + ", " + pEx.getCause());
        } finally {
            if (_cursor != null && !_cursor.isClosed())
                _cursor.close();

            // closeDatabase runs only when openDatabase returned, keeping DatabaseManager's open
            // and close calls paired even after an error.
            if (_db != null) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }
    }

    private void deleteASWeeklyAverageOfUser(int pUserId) {
        SQLiteDatabase _db = null;
        Cursor _cursor = null;

        try {
            _db = DatabaseManager.getInstance().openDatabase();
            _cursor = _db.rawQuery("Select * from ASWeeklyAverages where UserId = " + pUserId, null);

            if (_cursor != null && _cursor.getCount() > 0) {
                _db.execSQL("Delete from ASWeeklyAverages where UserId = " + pUserId);
            }
        } catch (Exception pEx) {
            log.error(TAG + " deleteASWeeklyAverageOfUser - error:" + pEx.getMessage() + ", " + pEx.getCause());
        } finally {
            if (_cursor != null && !_cursor.isClosed())
                _cursor.close();

            if (_db != null) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }
    }

    private void deleteASMonthlyAverageOfUser(int pUserId) {
        SQLiteDatabase _db = DatabaseManager.getInstance().openDatabase();
        Cursor _cursor = _db.rawQuery("Select * from ASMonthlyAverages where UserId=" + pUserId, null);

        if (_cursor.getCount() > 0 && (_cursor != null))
            _db.delete("ASMonthlyAverages", "UserId=?", new String[]
                    {"" + pUserId});

        _cursor.close();

        DatabaseManager.getInstance().closeDatabase();
    }

    private void deleteASYearlyAverageOfUser(int pUserId) {
        SQLiteDatabase _db = DatabaseManager.getInstance().openDatabase();
        Cursor _cursor = _db.rawQuery("Select * from ASYearlyAverages where UserId=" + pUserId, null);

        if (_cursor.getCount() > 0 && (_cursor != null))
            _db.delete("ASYearlyAverages", "UserId=?", new String[]
                    {"" + pUserId});

        _cursor.close();

        DatabaseManager.getInstance().closeDatabase();
    }

    /**
     * Copies one row per non-deleted ASMeasurements record with no grouping. Here IncludeInGraph
     * is not consulted, since that column is read only from ASMeasurementDetails.
     */
    private void insertASDailyAverageOfUser(int pUserId) {
        SQLiteDatabase _database = DatabaseManager.getInstance().openDatabase();
        StringBuilder _query = new StringBuilder("Insert into ASDailyAverages (UserId, MeasurementDate, NormalDuration, IntensiveDuration, StepsWalked, StepsRun, ");
        _query.append("NormalDistanceKm, IntensiveDistanceKm, NormalDistanceMiles, IntensiveDistanceMiles, CalConsumption) ");
        // The '%Y-%m-%d' format drops any time part of MeasurementDate.
        _query.append("Select UserId, strfTime('%Y-%m-%d', MeasurementDate) AS MeasurementDate,");
        _query.append("TotalNormalDuration AS NormalDuration, ");
        _query.append("TotalIntensiveDuration AS IntensiveDuration, ");
        _query.append("TotalStepsWalked AS StepsWalked, ");
        _query.append("TotalStepsRun AS StepsRun, ");
        _query.append("TotalNormalDistanceKm AS NormalDistanceKm, ");
        _query.append("TotalIntensiveDistanceKm AS IntensiveDistanceKm, ");
        _query.append("TotalDistanceMiles AS NormalDistanceMiles, ");
        _query.append("TotalIntensiveDistanceMiles AS IntensiveDistanceMiles, ");
        _query.append("DailyCalConsumption AS CalConsumption ");
        _query.append("from ASMeasurements ");
        _query.append("Where UserId = ? ");
        _query.append("And ifnull(IsDeleted,0) = 0 ");
        // Ordinals 2 and 3 are MeasurementDate and NormalDuration. For an INSERT ... SELECT this
        // affects only insertion order.
        _query.append("Order by 2, 3");

        SQLiteStatement _statement = _database.compileStatement(_query.toString());
        _statement.bindLong(1, pUserId);

        // executeInsert runs the whole INSERT ... SELECT, inserting every selected row. Zero
        // selected rows inserts nothing.
        _statement.executeInsert();
        _statement.close();

        DatabaseManager.getInstance().closeDatabase();
    }

    /**
     * Unlike the dated overload, this covers every week in which the user has included detail
     * rows.
     */
    private void insertASWeeklyAverageOfUser(int pUserId) {
        SQLiteDatabase _database = DatabaseManager.getInstance().openDatabase();
        StringBuilder _query = new StringBuilder("Insert into ASWeeklyAverages(UserId, WeekStartDate, WeekEndDate, NormalDuration, IntensiveDuration, StepsWalked, StepsRun, NormalDistanceKm, IntensiveDistanceKm, NormalDistanceMiles, IntensiveDistanceMiles, CalConsumption) ");
        // weeks end on Saturday when FIRST_DAY_OF_WEEK is 0, otherwise on Sunday
        String _weekEnd;
        if (Constants.FIRST_DAY_OF_WEEK == 0)
            _weekEnd = "weekday 6";
        else
            _weekEnd = "weekday 0";

        _query.append("Select ASD.UserId, date(ASD.MeasurementDate, 'start of day', '" + _weekEnd + "', '-6 days') AS WeekStartDate, ");
        _query.append("date(ASD.MeasurementDate, 'start of day', '" + _weekEnd + "') AS WeekEndDate, ");
        _query.append("SUM(ASD.NormalDuration) / Count(Distinct ASD.MeasurementDate) AS NormalDuration, ");
        _query
                .append("SUM(ASD.IntensiveDuration) / Count(Distinct ASD.MeasurementDate) AS IntensiveDuration, ");
        _query
                .append("SUM(ASD.StepWalked) / Count(Distinct ASD.MeasurementDate) AS StepsWalked, ");
        _query
                .append("SUM(ASD.StepRun) / Count(Distinct ASD.MeasurementDate) AS StepsRun, ");
        _query
                .append("(SUM(ASD.StepWalked) * avg(ASM.StrideWalkCm) / 100000) / Count(Distinct ASD.MeasurementDate) AS NormalDistanceKm, ");
        _query
                .append("(SUM(ASD.StepRun) * avg(ASM.StrideRunCm) / 100000) / Count(Distinct ASD.MeasurementDate) AS IntensiveDistanceKm, ");
        _query.append("(SUM(ASD.StepWalked) * avg(ASM.StrideWalkCm) / 100000) / Count(Distinct ASD.MeasurementDate) ");
        _query.append("* 0.621371192 AS NormalDistanceMiles, ");
        _query.append("(SUM(ASD.StepRun) * avg(ASM.StrideRunCm) / 100000) / Count(Distinct ASD.MeasurementDate) ");
        _query.append("* 0.621371192 AS IntensiveDistanceMiles, ");
        _query.append("avg(ASM.DailyCalConsumption) AS CalConsumption ");
        _query.append("from ASMeasurementDetails ASD, ASMeasurements ASM ");
        _query.append("Where ASD.UserId = ? ");
        _query.append("And ifnull(ASM.IsDeleted,0) = 0 ");
        _query.append("And ifnull(ASD.IsDeleted,0) = 0  ");
        _query.append("And ifnull(ASD.IncludeInGraph,0) = 1 ");
        _query.append("And ASD.ASMeasurementID = ASM.ASMeasurementID ");
        // Grouping uses the same expression as WeekStartDate, so each inserted row is one week.
        _query.append("Group By date(ASD.MeasurementDate, 'start of day', '" + _weekEnd + "', '-6 days') ");

        _query.append("Order by 2,4");

        SQLiteStatement _statement = _database.compileStatement(_query.toString());
        _statement.bindLong(1, pUserId);

        _statement.executeInsert();
        _statement.close();

        DatabaseManager.getInstance().closeDatabase();
    }

    /**
     * This copies one row per non-deleted measurement without grouping. Year and Month therefore
     * repeat for each measurement in the same month.
     */
    private void insertASMonthlyAverageOfUser(int pUserId) {
        SQLiteDatabase _database = DatabaseManager.getInstance().openDatabase();
        StringBuilder _query = new StringBuilder
                ("Insert into ASMonthlyAverages(UserId, Year, Month, NormalDuration, IntensiveDuration, StepsWalked, StepsRun, NormalDistanceKm, IntensiveDistanceKm, NormalDistanceMiles, IntensiveDistanceMiles, CalConsumption) ");
        _query.append("Select UserId, strfTime('%Y', MeasurementDate) AS Year, strfTime('%m', MeasurementDate) AS Month, ");
        _query.append("TotalNormalDuration AS NormalDuration, ");
        _query.append("TotalIntensiveDuration AS IntensiveDuration, ");
        _query.append("TotalStepsWalked AS StepsWalked, ");
        _query.append("TotalStepsRun AS StepsRun,  ");
        _query.append("TotalNormalDistanceKm AS NormalDistanceKm, ");
        _query.append("TotalIntensiveDistanceKm AS IntensiveDistanceKm, ");
        _query.append("TotalDistanceMiles AS NormalDistanceMiles, ");
        _query.append("TotalIntensiveDistanceMiles AS IntensiveDistanceMiles, ");
        _query.append("DailyCalConsumption AS CalConsumption ");
        _query.append("from ASMeasurements ");
        _query.append("Where UserId = ? ");
        _query.append("And ifnull(IsDeleted,0) = 0 ");
        // Ordinals 2, 3 and 4 are Year, Month and NormalDuration.
        _query.append("Order by 2, 3, 4");

        SQLiteStatement _statement = _database.compileStatement(_query.toString());
        _statement.bindLong(1, pUserId);

        _statement.executeInsert();
        _statement.close();

        DatabaseManager.getInstance().closeDatabase();
    }

}
