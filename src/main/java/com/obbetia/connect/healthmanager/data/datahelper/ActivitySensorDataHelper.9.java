package com.obbetia.connect.healthmanager.data.datahelper;
import android.util.Log;

import com.obbetia.connect.healthmanager.core.json.ActivitySensorAverage;
import com.obbetia.connect.healthmanager.core.util.Utilities;
import com.gardedex.connect.HealthForYou.logger.Logger;
import com.gardedex.connect.HealthForYou.logger.LoggerFactory;
import com.gardedex.connect.HealthForYou.logger.dbmanager.DatabaseManager;
import com.dalnenor.bleapi.ASMeasurement;
import com.dalnenor.bleapi.ASMeasurementDetail;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

/**
 * Reads and writes activity sensor data through DatabaseManager. Each method that opens the
 * database closes it again in a finally block.
 */
public class ActivitySensorDataHelper {

    /** Tag for log messages. */
    private static final String TAG;
    /** Logger instance. */
    private final Logger log = LoggerFactory.getLogger(ActivitySensorDataHelper.class);

    /**
     * Activity Measurements from current user, for LandScape graph
     *
     * @param aUserId user whose averages are read
     * @param aGraphSelected 0 or -1 daily, 1 weekly, 2 monthly, 3 yearly
     * @param aCurrentDate date the date differences are computed against
     * @return the averages, or null if the query could not be run
     */
    public ArrayList<ActivitySensorAverage> selectActivityMeasurementsForLandscapeGraphByUserId
    (int aUserId, int aGraphSelected, Date aCurrentDate)
    {
        DatabaseManager databaseManager;
        SQLiteDatabase database;
        Cursor cursor = null;
        ArrayList<ActivitySensorAverage> asValues = null;
        // Daily table is used unless another graph type selects a different one
        String tableName = "ASDailyAverages";
        String[] columns = null;
        String whereClause = "";
        String[] values;
        String orderBy = "";
        boolean lbDaily = false;
        // Only the day part of aCurrentDate goes into the SQL text, so its time of day is ignored.
        SimpleDateFormat sdfDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

        databaseManager = DatabaseManager.getInstance();
        // The database is opened before the try, and the finally block closes it on both success
        // and failure.
        database = databaseManager.openDatabase();

        try
        {
            // Both 0 and -1 select the daily table. Values outside -1 to 3 match no branch.
            if (aGraphSelected == 0 || aGraphSelected == -1)
            {
                lbDaily = true;
                tableName = "ASDailyAverages";

                columns = new String[]{
                        "date(MeasurementDate), " +
                                "(strfTime('%%s', date(MeasurementDate)) - " +
                                "strfTime('%%s', '" + sdfDateFormat.format(aCurrentDate) + "'))/(24*60*60) Datediff",
                        "StepsWalked",
                        "StepsRun",
                        "NormalDuration",
                        "IntensiveDuration",
                        "NormalDistanceKm",
                        "IntensiveDistanceKm",
                        "NormalDistanceMiles",
                        "IntensiveDistanceMiles",
                        "CalConsumption"};
                // The window starts on the first day of the year three years before the current
                // year. For example, in year Y rows from the start of Y-3 onward are kept. SQLite
                // evaluates 'now' itself, so the window does not follow aCurrentDate.
                whereClause = "UserId= ? AND MeasurementDate >= (SELECT date('now', 'start of year', '-3 year'))";
                orderBy = "MeasurementDate DESC";
            }

            if (aGraphSelected == 1)
            {
                lbDaily = false;
                tableName = "ASWeeklyAverages";

                columns = new String[]{"date(WeekStartDate) as Date, (strfTime('%%s',WeekStartDate) - " +
                        "strfTime('%%s','" + sdfDateFormat.format(aCurrentDate) + "'))/(7*24*60*60) Datediff",
                        " StepsWalked",
                        "StepsRun",
                        "NormalDuration",
                        "IntensiveDuration",
                        "NormalDistanceKm",
                        "IntensiveDistanceKm",
                        "NormalDistanceMiles",
                        "IntensiveDistanceMiles",
                        "CalConsumption"};
                whereClause = "UserId= ? AND WeekStartDate >= (SELECT date('now', 'start of year', '-3 year'))";
                // Ordering uses the alias given to the week start date in the first column.
                orderBy = "Date DESC";
            }

            if (aGraphSelected == 2)
            {
                lbDaily = false;
                tableName = "ASMonthlyAverages";

                // The month is padded to two digits: month 3 becomes '03' and month 11 stays '11',
                // giving the first day of that month.
                columns = new String[]{
                        "date(Year || '-' || substr('00' || Month, -2, 2) || '-01') AS Date, " +
                                "((Year * 12) + Month) - " +
                                "(strftime( '%%Y', '" + sdfDateFormat.format(aCurrentDate) + "') * 12 " +
                                "+ strftime('%%m','" + sdfDateFormat.format(aCurrentDate) + "')) DateDiff",
                        " StepsWalked",
                        "StepsRun",
                        "NormalDuration",
                        "IntensiveDuration",
                        "NormalDistanceKm",
                        "IntensiveDistanceKm",
                        "NormalDistanceMiles",
                        "IntensiveDistanceMiles",
                        "CalConsumption"};
                // The monthly table has no date column, so the same first-of-month date is rebuilt
                // for the filter.
                whereClause = "UserId= ? AND date(Year || '-' || substr('00' || Month, -2, 2) || '-01')" +
                        " >= (SELECT date('now', 'start of year', '-3 year'))";
                orderBy = "Date DESC";
            }

            if (aGraphSelected == 3)
            {
                lbDaily = false;
                tableName = "ASYearlyAverages";

                columns = new String[]{
                        "date(YEAR || '-01-01') as Date, Year - strfTime('%%Y','" + sdfDateFormat.format(aCurrentDate) + "') Datediff",
                        " StepsWalked",
                        "StepsRun",
                        "NormalDuration",
                        "IntensiveDuration",
                        "NormalDistanceKm",
                        "IntensiveDistanceKm",
                        "NormalDistanceMiles",
                        "IntensiveDistanceMiles",
                        "CalConsumption"};
                whereClause = "UserId= ? AND date(YEAR || '-01-01') " +
                        ">= (SELECT date('now', 'start of year', '-3 year'))";
                orderBy = "Date DESC";
            }

            // Every where clause has exactly one placeholder, bound to the user id.
            values = new String[]{String.valueOf(aUserId)};
            cursor = database.query(tableName, columns, whereClause, values, null, null, orderBy);

            // The list is created only after the query returns. A null result therefore means an
            // exception came first, and an empty list means no rows matched.
            asValues = new ArrayList<ActivitySensorAverage>();
            if (cursor != null)
            {
                if (cursor.getCount() > 0)
                {
                    while (cursor.moveToNext())
                    {
                        ActivitySensorAverage asAverage = new ActivitySensorAverage();

                        // The first entry of each columns array holds two comma-separated
                        // expressions, so index 0 is the date and index 1 is the difference. The
                        // remaining values are read by name.
                        asAverage.setDate(cursor.getString(0));
                        asAverage.setDiffFromStartDate(cursor.getInt(1));

                        if (!lbDaily)
                        {
                            // Leading spaces in some column names do not change the result name,
                            // so lookup by name still finds them.
                            asAverage.setStepsWalked(cursor.getInt(cursor.getColumnIndex("StepsWalked")));
                            asAverage.setStepsRun(cursor.getInt(cursor.getColumnIndex("StepsRun")));
                            asAverage.setNormalDuration(cursor.getDouble(cursor.getColumnIndex("NormalDuration")));
                            asAverage.setIntensiveDuration(cursor.getDouble(cursor.getColumnIndex("IntensiveDuration")));
                            asAverage.setNormalDistanceKm(cursor.getDouble(cursor.getColumnIndex("NormalDistanceKm")));
                            asAverage.setNormalDistanceMiles(cursor.getDouble(cursor.getColumnIndex("NormalDistanceMiles")));
                            asAverage.setIntensiveDistanceKm(cursor.getDouble(cursor.getColumnIndex("IntensiveDistanceKm")));
                            asAverage.setIntensiveDistanceMiles(cursor.getDouble(cursor.getColumnIndex("IntensiveDistanceMiles")));
                            asAverage.setCalConsumption(cursor.getDouble(cursor.getColumnIndex("CalConsumption")));
                        }
                        else
                        {
                            asAverage.setStepsWalked(cursor.getInt(cursor.getColumnIndex("StepsWalked")));
                            asAverage.setStepsRun(cursor.getInt(cursor.getColumnIndex("StepsRun")));
                            asAverage.setNormalDuration(cursor.getDouble(cursor.getColumnIndex("NormalDuration")));
                            asAverage.setIntensiveDuration(cursor.getDouble(cursor.getColumnIndex("IntensiveDuration")));
                            asAverage.setNormalDistanceKm(cursor.getDouble(cursor.getColumnIndex("NormalDistanceKm")));
                            asAverage.setNormalDistanceMiles(cursor.getDouble(cursor.getColumnIndex("NormalDistanceMiles")));
                            asAverage.setIntensiveDistanceKm(cursor.getDouble(cursor.getColumnIndex("IntensiveDistanceKm")));
                            asAverage.setIntensiveDistanceMiles(cursor.getDouble(cursor.getColumnIndex("IntensiveDistanceMiles")));
                            asAverage.setCalConsumption(cursor.getDouble(cursor.getColumnIndex("CalConsumption")));
                        }

                        if (asAverage.getStepsWalked() == 0)
                            asAverage.setStepsWalked(0);
                        if (asAverage.getStepsRun() == 0)
                            asAverage.setStepsRun(0);
                        if (asAverage.getNormalDuration() == 0)
                            asAverage.setNormalDuration(0);
                        if (asAverage.getIntensiveDuration() == 0)
                            asAverage.setIntensiveDuration(0);
                        if (asAverage.getNormalDistanceKm() == 0)
                            asAverage.setNormalDistanceKm(0);
                        if (asAverage.getNormalDistanceMiles() == 0)
                            asAverage.setNormalDistanceMiles(0);
                        if (asAverage.getIntensiveDistanceKm() == 0)
                            asAverage.setIntensiveDistanceKm(0);
                        if (asAverage.getIntensiveDistanceMiles() == 0)
                            asAverage.setIntensiveDistanceMiles(0);

                        asValues.add(asAverage);
                    }
                }
            }
            cursor.close();
        }
        catch (Exception e)
        {
            Log.e(TAG, "selectActivityMeasurementsForLandscapeGraphByUserId() - " + e);
            log.error("selectActivityMeasurementsForLandscapeGraphByUserId() - " + e);
        }
        finally
        {
            // The close is done only while the database is still open.
            if (database != null && database.isOpen())
            {
                DatabaseManager.getInstance().closeDatabase();
            }
        }

        return asValues;
    }

    /**
     * Inserts or updates the AS measurements received during synchronisation.
     *
     * @param aASMeasurements measurements to store
     */

    public void processASMeasurementsForSync(ArrayList<ASMeasurement> aASMeasurements)
    {
        // Measurements already written stay written when a later step throws, because the
        // exception is logged here and not rethrown.
        try
        {
            // A null list does nothing.
            if (aASMeasurements != null)
            {

                ArrayList<ASMeasurement> asmInsertMeasurements = new ArrayList<ASMeasurement>();
                ArrayList<ASMeasurement> asmUpdateMeasurements = new ArrayList<ASMeasurement>();
                ArrayList<ASMeasurementDetail> asmdUpdateMeasurements = new ArrayList<ASMeasurementDetail>();

                for (ASMeasurement asMeasurement : aASMeasurements)
                {
                    // The lookup by user and source runs first. A match goes to the update path.
                    // Otherwise the measurement is matched by user and measurement date.
                    ASMeasurement asmAlready = checkASMeasurementAlreadyExistsByUserId(asMeasurement.getUserId(),
                            asMeasurement.getSource(),0);
                   if (asmAlready == null)
                   {
                        ASMeasurement asmExists = checkASMeasurementAlreadyExistsByUserId(asMeasurement.getUserId(),
                                asMeasurement.getMeasurementDate());

                        Date asmAlreadyTime = null;
                        Date asmIncomingTime = null;

                        // Only the first 19 characters of each global time are parsed, so any
                        // fractional seconds or zone suffix is dropped. Both sides are parsed in
                        // the device's default zone, which keeps the comparison between them
                        // consistent.
                        SimpleDateFormat utcDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());

                        if (asmExists != null)
                        {
                            try
                            {
                                asmAlreadyTime = utcDateFormat.parse(asmExists.getGlobalTime().substring(0, 19));
                                asmIncomingTime = utcDateFormat.parse(asMeasurement.getGlobalTime().substring(0, 19));
                            }
                            catch (Exception e)
                            {
                                e.printStackTrace();
                            }
                            }

                        if (asmExists != null)
                        {
                            if (asmExists != null)
                            {
                                // A stored row for the same date is removed only when the incoming
                                // global time is later. With an equal or earlier time the incoming
                                // measurement is neither deleted nor inserted.
                                if(asmIncomingTime.getTime() > asmAlreadyTime.getTime())
                                {
                                    // Incoming measurement is newer: remove the stored one
                                    deleteASMeasurementAfterSync(asmExists);
                                }
                            }
                        }

                        if (asmExists == null)
                        {
                            asmInsertMeasurements.add(asMeasurement);
                        }
                        else if (asmIncomingTime.getTime() > asmAlreadyTime.getTime())
                        {
                            asmInsertMeasurements.add(asMeasurement);
                        }

                    }
                    else
                    {
                        SimpleDateFormat utcDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
                        Date asmAlreadyTime = null;
                        Date asmIncomingTime = null;

                        try
                        {
                            asmAlreadyTime = utcDateFormat.parse(asmAlready.getGlobalTime().substring(0, 19));
                            asmIncomingTime = utcDateFormat.parse(asMeasurement.getGlobalTime().substring(0, 19));
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }

                        // Any difference in global time, earlier or later, sends the measurement
                        // to the update path. The stored id is reused, and every detail is pointed
                        // at that master id.
                        if (asmIncomingTime.getTime() != asmAlreadyTime.getTime())
                        {
                            asMeasurement.setASMeasurementId(asmAlready.getASMeasurementId());
                            asmUpdateMeasurements.add(asMeasurement);

                            for (ASMeasurementDetail asmDetail : asMeasurement.getASMeasurementDetails())
                            {
                                asmDetail.setASMeasurementId(asMeasurement.getASMeasurementId());
                                asmdUpdateMeasurements.add(asmDetail);
                            }
                        }
                    }
                }

                // Masters are inserted before their details, and each master is then refreshed
                // from the details it now owns.
                if (asmInsertMeasurements.size() > 0)
                {
                    insertASMeasurementListForSync(asmInsertMeasurements);
                }

                for (ASMeasurement asMeasurement : asmInsertMeasurements)
                {
                    if (asMeasurement.getASMeasurementDetails().size() > 0)
                    {
                        // Details are inserted before the master lookup below, which reads them
                        // back by the master id they carry.
                        insertASMeasurementDetailListForSync(asMeasurement.getASMeasurementDetails());

                        ASMeasurement asMasterRecord = new ASMeasurement();
                        ArrayList<ASMeasurementDetail> asMeasurementDetails = new ArrayList<ASMeasurementDetail>();

                        // After the details are written, the master totals are rebuilt from the
                        // stored details of the first detail's master id.
                        asMeasurementDetails = getAllMeasurementDetailsByASMeasurementMasterId(
                                asMeasurement.getASMeasurementDetails().get(0).getASMeasurementId());

                        if (asMeasurementDetails != null)
                        {
                            if (asMeasurementDetails.size() > 0)
                            {
                                asMasterRecord = Utilities.getASMeasurementsToInsert(asMeasurementDetails,
                                        asMeasurement.getASMeasurementDetails().get(0).getMeasurementDate());
                                // Distance and duration totals from the incoming measurement
                                // replace the values rebuilt from the details. The source is taken
                                // from the first stored detail.
                                asMasterRecord.setTotalDistanceKm(asMeasurement.getTotalDistanceKm());
                                asMasterRecord.setTotalNormalDistanceKm(asMeasurement.getTotalNormalDistanceKm());
                                asMasterRecord.setTotalIntensiveDistanceKm(asMeasurement.getTotalIntensiveDistanceKm());
                                asMasterRecord.setTotalDistanceMiles(asMeasurement.getTotalDistanceMiles());
                                asMasterRecord.setTotalNormalDistanceMiles(asMeasurement.getTotalNormalDistanceMiles());
                                asMasterRecord.setTotalIntensiveDistanceMiles(asMeasurement.getTotalIntensiveDistanceMiles());
                                asMasterRecord.setTotalDuration(asMeasurement.getTotalDuration());
                                asMasterRecord.setTotalNormalDuration(asMeasurement.getTotalNormalDuration());
                                asMasterRecord.setTotalIntensiveDuration(asMeasurement.getTotalIntensiveDuration());
                                asMasterRecord.setASMeasurementId(asMeasurement.getASMeasurementDetails().get(0).getASMeasurementId());
                                asMasterRecord.setSource(asMeasurementDetails.get(0).getASMeasurementSource());
                                updateASMeasurement(asMasterRecord, false);
                            }
                        }
                    }
                }

                if (asmUpdateMeasurements.size() > 0)
                {
                    updateASMeasurementListForSync(asmUpdateMeasurements);
                }

                if (asmdUpdateMeasurements.size() > 0)
                {
                    // These lists are reused for every detail and are empty at the start of each
                    // pass.
                    ArrayList<ASMeasurementDetail> asmdInsertMeasurements = new ArrayList<ASMeasurementDetail>();
                    ArrayList<ASMeasurementDetail> asmdUpdateMeasurementsLocal = new ArrayList<ASMeasurementDetail>();

                    for (ASMeasurementDetail asMeasurementDetail : asmdUpdateMeasurements)
                    {
                        // Each detail is matched by user and source. A missing detail is inserted.
                        // An existing one is replaced only when the incoming global time is later.
                        ASMeasurementDetail asmdAlready = checkASMeasurementDetailAlreadyExistsByUserId(asMeasurementDetail.getUserId(),
                                asMeasurementDetail.getSource());
                        if (asmdAlready == null)
                        {
                            asmdInsertMeasurements.add(asMeasurementDetail);
                        }
                        else
                        {
                            Date alreadyDate = getUTCFormatedDate(asmdAlready.getGlobalTime().substring(0, 19));
                            Date currentDate = getUTCFormatedDate(asMeasurementDetail.getGlobalTime().substring(0, 19));

                            if (currentDate.getTime() > alreadyDate.getTime())
                            {
                                asMeasurementDetail.setASMeasurementDetailId(asmdAlready.getASMeasurementDetailId());
                                asmdUpdateMeasurementsLocal.add(asMeasurementDetail);
                            }
                        }

                        // Both lists are written and cleared on every pass, so each write carries
                        // at most one detail.
                        insertASMeasurementDetailListForSync(asmdInsertMeasurements);
                        updateASMeasurementDetailListForSync(asmdUpdateMeasurementsLocal);
                        asmdInsertMeasurements.clear();
                        asmdUpdateMeasurementsLocal.clear();
                    }
                }


                // This runs after the details are written, so each updated master is rebuilt from
                // its current details. A master with no stored details left is deleted.
                for (ASMeasurement asMeasurement : asmUpdateMeasurements)
                {
                    ASMeasurement asMasterRecord = new ASMeasurement();
                    ArrayList<ASMeasurementDetail> asMeasurementDetails = new ArrayList<ASMeasurementDetail>();

                    asMeasurementDetails = getAllMeasurementDetailsByASMeasurementMasterId(
                            asMeasurement.getASMeasurementId());
                    if(asMeasurementDetails != null)
                    {
                        if (asMeasurementDetails.size() > 0)
                        {
                            asMasterRecord = Utilities.getASMeasurementsToInsert(asMeasurementDetails,
                                    asMeasurement.getMeasurementDate());
                            // Unlike the insert path, every total here comes from the stored
                            // details.
                            asMasterRecord.setASMeasurementId(asMeasurement.getASMeasurementId());
                            asMasterRecord.setSource(asMeasurementDetails.get(0).getASMeasurementSource());
                            updateASMeasurement(asMasterRecord, false);
                        }
                        else
                        {
                            deleteASMeasurementAfterSync(asMeasurement);
                        }
                    }
                    else
                    {
                        deleteASMeasurementAfterSync(asMeasurement);
                    }
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            Log.e(TAG, "processASMeasurementsForSync() - " + e);
            log.error("processASMeasurementsForSync() - " + e);
        }
    }

}
