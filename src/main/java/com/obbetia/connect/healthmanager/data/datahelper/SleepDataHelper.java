package com.obbetia.connect.healthmanager.data.datahelper;

import android.content.Context;
import android.util.Log;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.gardedex.connect.HealthForYou.logger.Logger;
import com.gardedex.connect.HealthForYou.logger.LoggerFactory;
import com.gardedex.connect.HealthForYou.logger.dbmanager.DatabaseManager;
import com.dalnenor.bleapi.SleepMeasurements;
import java.util.ArrayList;
import java.util.Date;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;
import com.dalnenor.bleapi.SleepDetails;
import org.json.JSONArray;
import org.json.JSONObject;
import android.content.ContentValues;
import com.obbetia.connect.healthmanager.core.util.Utilities;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;
import net.sqlcipher.database.SQLiteStatement;
import java.text.ParseException;
import com.obbetia.connect.healthmanager.core.json.SleepAverage;
import com.obbetia.connect.healthmanager.core.util.GraphUtilities;
import java.util.Calendar;

/**
 * This class handles all the Sleep related Database transactions with the
 * current user
 * <p/>
 * Database table used: SleepMaster
 *
 * @see Constants
 */
public class SleepDataHelper {
    /**
     * Tag for logcat lines; the catch blocks pair it with the api_log logger below, so a failure
     * is usually visible in both outputs.
     */
    private static final String TAG = "SleepDataHelper";

    /**
     * Logger named api_log; besides errors it receives the step-by-step debug trace of the
     * transfer path in insertSleepMeasurements and insertSleepDetails.
     */
    private final Logger log = LoggerFactory.getLogger("api_log");
    /**
     * View codes compared with the viewType and mode arguments of the graph queries. GRAPHNONE is
     * handled like GRAPHDAY in selectSleepInitialValuesByUserId and the landscape query, and like
     * GRAPHMONTH for the Year stage of getChartGraphData.
     */
    private final int GRAPHWEEK = 1, GRAPHDAY = 0, GRAPHMONTH = 2, GRAPHYEAR = 3, GRAPHNONE = -1;
    /**
     * Range labels; getSleepGraphHeaderRanges and getChartGraphData compare their mode or stage
     * text against the same literals, including the upper-case MONTH, so a caller has to pass
     * exactly that spelling.
     */
    private final String WEEK = "Week", DAY = "Day", MONTH = "MONTH", YEAR = "Year";
    /**
     * Largest single stage value found by selectSleepInitialValuesByUserId, a whole number because
     * the query result is read with getInt.
     */
    private double maxValue;
    /**
     * Smallest stage value from the same query; stays 0 until that method finds a row or a caller
     * sets it.
     */
    private double minValue = 0;
    /**
     * Passed to CommonDataHelper.getJSONString whenever a row is serialised before it is added to
     * SynchronizationQueue.
     */
    private Context context = null;
    /**
     * Earliest date of the user's data for the chosen view, as text from the query; empty until
     * selectSleepInitialValuesByUserId finds rows, and left unchanged when it finds none.
     */
    private String referenceDate = "";

    /**
     * The context is used only when queued rows are serialised to JSON; database access goes
     * through the DatabaseManager singleton, so the helper holds no connection between calls.
     */
    public SleepDataHelper(Context context) {
        this.context = context;
    }

    /**
     * The three getter and setter pairs expose the graph values; a value set here is overwritten
     * by the next selectSleepInitialValuesByUserId call that finds a row.
     */
    public String getReferenceDate() {
        return referenceDate;
    }

    public void setReferenceDate(String referenceDate) {
        this.referenceDate = referenceDate;
    }

    public double getMaxValue() {
        return maxValue;
    }

    public void setMaxValue(double maxValue) {
        this.maxValue = maxValue;
    }

    public double getMinValue() {
        return minValue;
    }

    public void setMinValue(double minValue) {
        this.minValue = minValue;
    }

    /**
     * Returns all not deleted sleep measurements of the current user
     * (Constants.USER_ID), ordered by creation date, newest first.
     * The parameters are not used by the query.
     *
     * @param userId   int
     * @param fromDate Date
     * @param toDate   Date
     * @return list of SleepMeasurements
     * @see SleepMeasurements
     */

    public ArrayList<SleepMeasurements> selectSleepMeasurementsByUserId(int userId, Date fromDate, Date toDate) {

        // Opened before the try so the finally block can release it; closeDatabase runs when the
        // handle is non-null and still open, on the success and the error path alike.
        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
        // Stays null if the query throws before the list is created, so callers see null on that
        // failure and an empty list when the user simply has no rows.
        ArrayList<SleepMeasurements> sleepMeasurementsList = null;

        try {
            // The mapping below reads columns through positions in this array, so an added or
            // reordered name shifts every index after it.
            String[] SELECT_COLUMNS = {"SleepMasterId", "UserId", "Date", "TotalSleep", "DeepSleep", "LightSleep",
                    "Awake", "GoalSleep", "Comment", "IncludeInGraph", "IsAddedManually", "IsUpdatedManually",
                    "DeviceId", "CreatedDate", "UpdatedDate", "Revision", "DeletedDate", "IsDeleted",
                    "GlobalTime", "Source", "UpdatedSource", "SleepDetails", "VeryLightSleep"};

            // Binds Constants.USER_ID rather than the userId argument. ifnull makes a NULL
            // IsDeleted count as live, and date(CreatedDate) sorts by calendar day only, so rows
            // created on the same day come back in no defined order.
            Cursor cursor = database.query(
                    "SleepMaster",  // The table to query
                    SELECT_COLUMNS,            // The columns to return
                    "UserId=? AND ifnull(IsDeleted,0) = 0",                   // The columns for the WHERE clause
                    new String[]{String.valueOf(Constants.USER_ID)},   // The values for the WHERE clause
                    null,                   // don't group the rows
                    null,                   // don't filter by row groups
                    "date(CreatedDate) DESC"                // The sort order
            );

            // Created once the query has returned, so an empty result yields an empty list rather
            // than null.
            sleepMeasurementsList = new ArrayList<SleepMeasurements>();

            // A null cursor or zero rows skips the mapping and leaves the list empty.
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    SleepMeasurements sleepMeasurements = new SleepMeasurements();
                    // Integer columns are read with getInt, so a NULL value in any of them comes
                    // back as 0.
                    sleepMeasurements.setSleepMasterId(cursor.getInt(cursor
                            .getColumnIndex(SELECT_COLUMNS[0])));
                    sleepMeasurements.setUserId(cursor.getInt(cursor
                            .getColumnIndex(SELECT_COLUMNS[1])));
                    // Date is the night's date as text; other methods parse it with the pattern
                    // yyyy-MM-dd HH:mm:ss, and several filters compare it as plain text.
                    sleepMeasurements.setDate(cursor.getString(cursor
                            .getColumnIndex(SELECT_COLUMNS[2])));
                    sleepMeasurements.setTotalSleep(cursor.getInt(cursor
                            .getColumnIndex(SELECT_COLUMNS[3])));
                    sleepMeasurements.setDeepSleep(cursor.getInt(cursor
                            .getColumnIndex(SELECT_COLUMNS[4])));
                    sleepMeasurements.setLightSleep(cursor.getInt(cursor
                            .getColumnIndex(SELECT_COLUMNS[5])));
                    sleepMeasurements.setAwake(cursor.getInt(cursor
                            .getColumnIndex(SELECT_COLUMNS[6])));
                    sleepMeasurements.setGoalSleep(cursor.getInt(cursor
                            .getColumnIndex(SELECT_COLUMNS[7])));
                    sleepMeasurements.setComment(cursor.getString(cursor
                            .getColumnIndex(SELECT_COLUMNS[8])));
                    // Flags are stored as integers; only the exact value 1 becomes true, so NULL,
                    // 0 or any other number maps to false.
                    sleepMeasurements.setIncludeInGraph(cursor.getInt(cursor
                            .getColumnIndex(SELECT_COLUMNS[9])) == 1 ? true : false);
                    sleepMeasurements.setIsAddedManually(cursor.getInt(cursor
                            .getColumnIndex(SELECT_COLUMNS[10])) == 1 ? true : false);
                    sleepMeasurements.setIsUpdatedManually(cursor.getInt(cursor
                            .getColumnIndex(SELECT_COLUMNS[11])) == 1 ? true : false);
                    // DeviceId separates device readings from other rows: the transfer queries
                    // further down test it against 0 and against 5.
                    sleepMeasurements.setDeviceId(cursor.getInt(cursor
                            .getColumnIndex(SELECT_COLUMNS[12])));

                    // Text columns that may be NULL are copied only when present, so the
                    // SleepMeasurements default stays in place for a missing CreatedDate.
                    if (cursor.getString(cursor
                            .getColumnIndex(SELECT_COLUMNS[13])) != null) {
                        sleepMeasurements.setCreatedDate(cursor.getString(cursor
                                .getColumnIndex(SELECT_COLUMNS[13])));
                    }

                    if (cursor.getString(cursor
                            .getColumnIndex(SELECT_COLUMNS[14])) != null) {
                        sleepMeasurements.setUpdatedDate(cursor.getString(cursor
                                .getColumnIndex(SELECT_COLUMNS[14])));
                    }

                    sleepMeasurements.setRevision(cursor.getInt(cursor
                            .getColumnIndex(SELECT_COLUMNS[15])));

                    if (cursor.getString(cursor
                            .getColumnIndex(SELECT_COLUMNS[16])) != null) {
                        sleepMeasurements.setDeletedDate(cursor.getString(cursor
                                .getColumnIndex(SELECT_COLUMNS[16])));
                    }

                    sleepMeasurements.setIsDeleted(cursor.getInt(cursor
                            .getColumnIndex(SELECT_COLUMNS[17])) == 1 ? true : false);

                    // GlobalTime is the UTC stamp written on insert, update and delete, kept as
                    // text in the yyyy-MM-ddTHH:mm:ss form used by this class.
                    if (cursor.getString(cursor
                            .getColumnIndex(SELECT_COLUMNS[18])) != null) {
                        sleepMeasurements.setGlobalTime(cursor.getString(cursor
                                .getColumnIndex(SELECT_COLUMNS[18])));
                    }

                    // Source is copied without a null check, unlike its neighbours, so a NULL
                    // Source reaches the object as null.
                    sleepMeasurements.setSource(cursor.getString(cursor
                            .getColumnIndex(SELECT_COLUMNS[19])));

                    if (cursor.getString(cursor
                            .getColumnIndex(SELECT_COLUMNS[20])) != null) {
                        sleepMeasurements.setUpdatedSource(cursor.getString(cursor
                                .getColumnIndex(SELECT_COLUMNS[20])));
                    }

                    if (cursor.getString(cursor
                            .getColumnIndex(SELECT_COLUMNS[21])) != null) {
                        // SleepDetails holds the per-interval detail list as JSON text;
                        // selectSleepDetails parses the same column back into SleepDetails
                        // objects.
                        sleepMeasurements.setSleepDetailsJson(cursor.getString(cursor
                                .getColumnIndex(SELECT_COLUMNS[21])));
                    }

                    sleepMeasurements.setVeryLightSleep(cursor.getInt(cursor
                            .getColumnIndex(SELECT_COLUMNS[22])));

                    sleepMeasurementsList.add(sleepMeasurements);
                }
            }
            cursor.close();
        } catch (Exception e) {
            // Any failure while querying or mapping ends the loop; rows mapped before it stay in
            // the list that is returned.
            e.printStackTrace();
            Log.e(TAG, "selectSleepMeasurementsByUserId() - " + e);
            log.error("selectSleepMeasurementsByUserId() - " + e);
        } finally {
            if (database != null && database.isOpen()) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }

        return sleepMeasurementsList;
    }

    /**
     * Returns all not deleted sleep measurements of the current user
     * (Constants.USER_ID), ordered by date and then by id, newest first.
     * The parameter is not used by the query.
     *
     * @param userId int
     * @return list of SleepMeasurements
     * @see SleepMeasurements
     */

    public ArrayList<SleepMeasurements> selectSleepMeasurementsByUserId(int userId) {

        // Same connection handling and column mapping as the three-argument overload; only the
        // sort order of the query differs.
        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
        ArrayList<SleepMeasurements> sleepMeasurementsList = null;

        try {
            // Identical column list, so the index-based mapping below matches the other overload
            // entry for entry.
            String[] SELECT_COLUMNS = {"SleepMasterId", "UserId", "Date", "TotalSleep", "DeepSleep", "LightSleep",
                    "Awake", "GoalSleep", "Comment", "IncludeInGraph", "IsAddedManually", "IsUpdatedManually",
                    "DeviceId", "CreatedDate", "UpdatedDate", "Revision", "DeletedDate", "IsDeleted",
                    "GlobalTime", "Source", "UpdatedSource", "SleepDetails", "VeryLightSleep"};

            // Ordered by the day of Date, newest first, and by the higher SleepMasterId first on a
            // tie, so two records of one day come back in a fixed order.
            Cursor cursor = database.query(
                    "SleepMaster",  // The table to query
                    SELECT_COLUMNS,            // The columns to return
                    "UserId=? AND ifnull(IsDeleted,0) = 0",                   // The columns for the WHERE clause
                    new String[]{String.valueOf(Constants.USER_ID)},   // The values for the WHERE clause
                    null,                   // don't group the rows
                    null,                   // don't filter by row groups
                    "date(Date) DESC, SleepMasterId DESC"                // The sort order
            );

            // Created before mapping so an empty result gives an empty list rather than null.
            sleepMeasurementsList = new ArrayList<SleepMeasurements>();

            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    SleepMeasurements sleepMeasurements = new SleepMeasurements();
                    sleepMeasurements.setSleepMasterId(cursor.getInt(cursor
                            .getColumnIndex(SELECT_COLUMNS[0])));
                    sleepMeasurements.setUserId(cursor.getInt(cursor
                            .getColumnIndex(SELECT_COLUMNS[1])));
                    sleepMeasurements.setDate(cursor.getString(cursor
                            .getColumnIndex(SELECT_COLUMNS[2])));
                    sleepMeasurements.setTotalSleep(cursor.getInt(cursor
                            .getColumnIndex(SELECT_COLUMNS[3])));
                    sleepMeasurements.setDeepSleep(cursor.getInt(cursor
                            .getColumnIndex(SELECT_COLUMNS[4])));
                    sleepMeasurements.setLightSleep(cursor.getInt(cursor
                            .getColumnIndex(SELECT_COLUMNS[5])));
                    sleepMeasurements.setAwake(cursor.getInt(cursor
                            .getColumnIndex(SELECT_COLUMNS[6])));
                    sleepMeasurements.setGoalSleep(cursor.getInt(cursor
                            .getColumnIndex(SELECT_COLUMNS[7])));
                    sleepMeasurements.setComment(cursor.getString(cursor
                            .getColumnIndex(SELECT_COLUMNS[8])));
                    // IncludeInGraph decides whether the graph and average queries use the row;
                    // here it is only copied into the object.
                    sleepMeasurements.setIncludeInGraph(cursor.getInt(cursor
                            .getColumnIndex(SELECT_COLUMNS[9])) == 1 ? true : false);
                    sleepMeasurements.setIsAddedManually(cursor.getInt(cursor
                            .getColumnIndex(SELECT_COLUMNS[10])) == 1 ? true : false);
                    sleepMeasurements.setIsUpdatedManually(cursor.getInt(cursor
                            .getColumnIndex(SELECT_COLUMNS[11])) == 1 ? true : false);
                    sleepMeasurements.setDeviceId(cursor.getInt(cursor
                            .getColumnIndex(SELECT_COLUMNS[12])));

                    if (cursor.getString(cursor
                            .getColumnIndex(SELECT_COLUMNS[13])) != null) {
                        sleepMeasurements.setCreatedDate(cursor.getString(cursor
                                .getColumnIndex(SELECT_COLUMNS[13])));
                    }

                    if (cursor.getString(cursor
                            .getColumnIndex(SELECT_COLUMNS[14])) != null) {
                        sleepMeasurements.setUpdatedDate(cursor.getString(cursor
                                .getColumnIndex(SELECT_COLUMNS[14])));
                    }

                    sleepMeasurements.setRevision(cursor.getInt(cursor
                            .getColumnIndex(SELECT_COLUMNS[15])));

                    if (cursor.getString(cursor
                            .getColumnIndex(SELECT_COLUMNS[16])) != null) {
                        sleepMeasurements.setDeletedDate(cursor.getString(cursor
                                .getColumnIndex(SELECT_COLUMNS[16])));
                    }

                    // Read back even though the filter already excludes deleted rows, so this flag
                    // is false for every row returned by this query.
                    sleepMeasurements.setIsDeleted(cursor.getInt(cursor
                            .getColumnIndex(SELECT_COLUMNS[17])) == 1 ? true : false);

                    if (cursor.getString(cursor
                            .getColumnIndex(SELECT_COLUMNS[18])) != null) {
                        sleepMeasurements.setGlobalTime(cursor.getString(cursor
                                .getColumnIndex(SELECT_COLUMNS[18])));
                    }

                    sleepMeasurements.setSource(cursor.getString(cursor
                            .getColumnIndex(SELECT_COLUMNS[19])));

                    if (cursor.getString(cursor
                            .getColumnIndex(SELECT_COLUMNS[20])) != null) {
                        sleepMeasurements.setUpdatedSource(cursor.getString(cursor
                                .getColumnIndex(SELECT_COLUMNS[20])));
                    }

                    if (cursor.getString(cursor
                            .getColumnIndex(SELECT_COLUMNS[21])) != null) {
                        sleepMeasurements.setSleepDetailsJson(cursor.getString(cursor
                                .getColumnIndex(SELECT_COLUMNS[21])));
                    }

                    sleepMeasurements.setVeryLightSleep(cursor.getInt(cursor
                            .getColumnIndex(SELECT_COLUMNS[22])));

                    sleepMeasurementsList.add(sleepMeasurements);
                }
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "selectSleepMeasurementsByUserId() - " + e);
            log.error("selectSleepMeasurementsByUserId() - " + e);
        } finally {
            if (database != null && database.isOpen()) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }

        return sleepMeasurementsList;
    }

    /**
     * Returns the SleepMasterId values of the user's live rows, ordered by the day of Date
     * ascending. Unlike the list queries above it binds the userId argument, and it returns null
     * both when there are no rows and when the query fails.
     */
    public ArrayList<Integer> selectSleepMeasurementMasterIdsByUserId(int userId) {

        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
        ArrayList<Integer> masterIdList = null;
        String[] SELECT_COLUMNS = {"SleepMasterId"};

        try {
            // Only the id column is fetched; ordering by date(Date) leaves ids of the same day in
            // no defined order.
            Cursor cursor = database.query(
                    "SleepMaster",  // The table to query
                    SELECT_COLUMNS,            // The columns to return
                    "UserId = ? and ifnull(IsDeleted,0) = 0",                   // The columns for the WHERE clause
                    new String[]{String.valueOf(userId)},   // The values for the WHERE clause
                    null,                   // don't group the rows
                    null,                   // don't filter by row groups
                    "date(Date)"                // The sort order
            );

            if (cursor != null && cursor.getCount() > 0) {
                // The list is created only once a row exists, which is why an empty result yields
                // null here.
                masterIdList = new ArrayList<>();
                while (cursor.moveToNext()) {
                    int masterRowId = cursor.getInt(cursor
                            .getColumnIndex(SELECT_COLUMNS[0]));
                    masterIdList.add(masterRowId);
                }
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "selectSleepMeasurementMasterIdsByUserId() - " + e);
            log.error("selectSleepMeasurementMasterIdsByUserId() - " + e);
        } finally {
            if (database != null && database.isOpen()) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }

        return masterIdList;
    }

    /**
     * Returns the latest not deleted sleep measurement of the given user
     * that is included in the graph, or null if there is none.
     *
     * @param userId int
     * @return SleepMeasurements
     * @see SleepMeasurements
     */

    public SleepMeasurements selectLastSleepMeasurementByUserId(int userId) {

        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
        SleepMeasurements sleepMeasurements = null;

        try {
            String[] SELECT_COLUMNS = {"SleepMasterId", "UserId", "Date", "TotalSleep", "DeepSleep", "LightSleep",
                    "Awake", "GoalSleep", "Comment", "IncludeInGraph", "IsAddedManually", "IsUpdatedManually",
                    "DeviceId", "CreatedDate", "UpdatedDate", "Revision", "DeletedDate", "IsDeleted",
                    "GlobalTime", "Source", "UpdatedSource", "SleepDetails", "VeryLightSleep"};

            // Binds the userId argument and keeps graph-included live rows; ifnull folds a NULL
            // flag to 0, so a NULL IncludeInGraph excludes the row. The limit argument "1" keeps
            // only the newest day.
            Cursor cursor = database.query(
                    "SleepMaster",  // The table to query
                    SELECT_COLUMNS,            // The columns to return
                    "UserId=? AND ifNull(IncludeInGraph,0) = 1 and ifnull(IsDeleted,0) = 0",                   // The columns for the WHERE clause
                    new String[]{String.valueOf(userId)},   // The values for the WHERE clause
                    null,                   // don't group the rows
                    null,                   // don't filter by row groups
                    "date(Date) DESC",         // The sort order
                    "1"
            );
            // With the limit of 1 this loop runs at most once; sleepMeasurements stays null when
            // nothing matches.
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {

                    sleepMeasurements = new SleepMeasurements();
                    sleepMeasurements.setSleepMasterId(cursor.getInt(cursor
                            .getColumnIndex(SELECT_COLUMNS[0])));
                    sleepMeasurements.setUserId(cursor.getInt(cursor
                            .getColumnIndex(SELECT_COLUMNS[1])));
                    sleepMeasurements.setDate(cursor.getString(cursor
                            .getColumnIndex(SELECT_COLUMNS[2])));
                    sleepMeasurements.setTotalSleep(cursor.getInt(cursor
                            .getColumnIndex(SELECT_COLUMNS[3])));
                    sleepMeasurements.setDeepSleep(cursor.getInt(cursor
                            .getColumnIndex(SELECT_COLUMNS[4])));
                    sleepMeasurements.setLightSleep(cursor.getInt(cursor
                            .getColumnIndex(SELECT_COLUMNS[5])));
                    sleepMeasurements.setAwake(cursor.getInt(cursor
                            .getColumnIndex(SELECT_COLUMNS[6])));
                    sleepMeasurements.setGoalSleep(cursor.getInt(cursor
                            .getColumnIndex(SELECT_COLUMNS[7])));
                    sleepMeasurements.setComment(cursor.getString(cursor
                            .getColumnIndex(SELECT_COLUMNS[8])));
                    // IncludeInGraph is 1 for the row found here, because the filter demands it,
                    // so this flag is true.
                    sleepMeasurements.setIncludeInGraph(cursor.getInt(cursor
                            .getColumnIndex(SELECT_COLUMNS[9])) == 1 ? true : false);
                    sleepMeasurements.setIsAddedManually(cursor.getInt(cursor
                            .getColumnIndex(SELECT_COLUMNS[10])) == 1 ? true : false);
                    sleepMeasurements.setIsUpdatedManually(cursor.getInt(cursor
                            .getColumnIndex(SELECT_COLUMNS[11])) == 1 ? true : false);
                    sleepMeasurements.setDeviceId(cursor.getInt(cursor
                            .getColumnIndex(SELECT_COLUMNS[12])));

                    if (cursor.getString(cursor
                            .getColumnIndex(SELECT_COLUMNS[13])) != null) {
                        sleepMeasurements.setCreatedDate(cursor.getString(cursor
                                .getColumnIndex(SELECT_COLUMNS[13])));
                    }

                    if (cursor.getString(cursor
                            .getColumnIndex(SELECT_COLUMNS[14])) != null) {
                        sleepMeasurements.setUpdatedDate(cursor.getString(cursor
                                .getColumnIndex(SELECT_COLUMNS[14])));
                    }

                    sleepMeasurements.setRevision(cursor.getInt(cursor
                            .getColumnIndex(SELECT_COLUMNS[15])));

                    if (cursor.getString(cursor
                            .getColumnIndex(SELECT_COLUMNS[16])) != null) {
                        sleepMeasurements.setDeletedDate(cursor.getString(cursor
                                .getColumnIndex(SELECT_COLUMNS[16])));
                    }

                    sleepMeasurements.setIsDeleted(cursor.getInt(cursor
                            .getColumnIndex(SELECT_COLUMNS[17])) == 1 ? true : false);

                    if (cursor.getString(cursor
                            .getColumnIndex(SELECT_COLUMNS[18])) != null) {
                        sleepMeasurements.setGlobalTime(cursor.getString(cursor
                                .getColumnIndex(SELECT_COLUMNS[18])));
                    }

                    sleepMeasurements.setSource(cursor.getString(cursor
                            .getColumnIndex(SELECT_COLUMNS[19])));

                    if (cursor.getString(cursor
                            .getColumnIndex(SELECT_COLUMNS[20])) != null) {
                        sleepMeasurements.setUpdatedSource(cursor.getString(cursor
                                .getColumnIndex(SELECT_COLUMNS[20])));
                    }

                    if (cursor.getString(cursor
                            .getColumnIndex(SELECT_COLUMNS[21])) != null) {
                        sleepMeasurements.setSleepDetailsJson(cursor.getString(cursor
                                .getColumnIndex(SELECT_COLUMNS[21])));
                    }

                    sleepMeasurements.setVeryLightSleep(cursor.getInt(cursor
                            .getColumnIndex(SELECT_COLUMNS[22])));
                }
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "selectLastSleepMeasurementByUserId() - " + e);
            log.error("selectLastSleepMeasurementByUserId() - " + e);
        } finally {
            if (database != null && database.isOpen()) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }

        return sleepMeasurements;
    }

    /**
     * Returns the sleep measurement with the given id, or null if there is none.
     *
     * @param measurementId int
     * @return SleepMeasurements
     * @see SleepMeasurements
     */

    public SleepMeasurements selectSleepMeasurementByMeasurementId(int measurementId) {
        // Looks the row up by SleepMasterId alone: there is no user or IsDeleted condition, so a
        // soft-deleted row or another user's row is returned as well.
        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
        SleepMeasurements sleepMeasurements = null;

        try {
            String[] SELECT_COLUMNS = {"SleepMasterId", "UserId", "Date", "TotalSleep", "DeepSleep", "LightSleep",
                    "Awake", "GoalSleep", "Comment", "IncludeInGraph", "IsAddedManually", "IsUpdatedManually",
                    "DeviceId", "CreatedDate", "UpdatedDate", "Revision", "DeletedDate", "IsDeleted",
                    "GlobalTime", "Source", "UpdatedSource", "SleepDetails", "VeryLightSleep"};

            // No sort order; if several rows matched the id, the loop would keep the last one
            // read.
            Cursor cursor = database.query(
                    "SleepMaster",  // The table to query
                    SELECT_COLUMNS,            // The columns to return
                    "SleepMasterId=?",                   // The columns for the WHERE clause
                    new String[]{String.valueOf(measurementId)},   // The values for the WHERE clause
                    null,                   // don't group the rows
                    null,                   // don't filter by row groups
                    null                   // The sort order
            );
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {

                    sleepMeasurements = new SleepMeasurements();
                    sleepMeasurements.setSleepMasterId(cursor.getInt(cursor
                            .getColumnIndex(SELECT_COLUMNS[0])));
                    sleepMeasurements.setUserId(cursor.getInt(cursor
                            .getColumnIndex(SELECT_COLUMNS[1])));
                    sleepMeasurements.setDate(cursor.getString(cursor
                            .getColumnIndex(SELECT_COLUMNS[2])));
                    sleepMeasurements.setTotalSleep(cursor.getInt(cursor
                            .getColumnIndex(SELECT_COLUMNS[3])));
                    sleepMeasurements.setDeepSleep(cursor.getInt(cursor
                            .getColumnIndex(SELECT_COLUMNS[4])));
                    sleepMeasurements.setLightSleep(cursor.getInt(cursor
                            .getColumnIndex(SELECT_COLUMNS[5])));
                    sleepMeasurements.setAwake(cursor.getInt(cursor
                            .getColumnIndex(SELECT_COLUMNS[6])));
                    sleepMeasurements.setGoalSleep(cursor.getInt(cursor
                            .getColumnIndex(SELECT_COLUMNS[7])));
                    sleepMeasurements.setComment(cursor.getString(cursor
                            .getColumnIndex(SELECT_COLUMNS[8])));
                    sleepMeasurements.setIncludeInGraph(cursor.getInt(cursor
                            .getColumnIndex(SELECT_COLUMNS[9])) == 1 ? true : false);
                    sleepMeasurements.setIsAddedManually(cursor.getInt(cursor
                            .getColumnIndex(SELECT_COLUMNS[10])) == 1 ? true : false);
                    sleepMeasurements.setIsUpdatedManually(cursor.getInt(cursor
                            .getColumnIndex(SELECT_COLUMNS[11])) == 1 ? true : false);
                    sleepMeasurements.setDeviceId(cursor.getInt(cursor
                            .getColumnIndex(SELECT_COLUMNS[12])));

                    if (cursor.getString(cursor
                            .getColumnIndex(SELECT_COLUMNS[13])) != null) {
                        sleepMeasurements.setCreatedDate(cursor.getString(cursor
                                .getColumnIndex(SELECT_COLUMNS[13])));
                    }

                    if (cursor.getString(cursor
                            .getColumnIndex(SELECT_COLUMNS[14])) != null) {
                        sleepMeasurements.setUpdatedDate(cursor.getString(cursor
                                .getColumnIndex(SELECT_COLUMNS[14])));
                    }

                    sleepMeasurements.setRevision(cursor.getInt(cursor
                            .getColumnIndex(SELECT_COLUMNS[15])));

                    if (cursor.getString(cursor
                            .getColumnIndex(SELECT_COLUMNS[16])) != null) {
                        sleepMeasurements.setDeletedDate(cursor.getString(cursor
                                .getColumnIndex(SELECT_COLUMNS[16])));
                    }

                    // Because deleted rows are not filtered out, this flag can be true here, and
                    // callers that need live data have to check it.
                    sleepMeasurements.setIsDeleted(cursor.getInt(cursor
                            .getColumnIndex(SELECT_COLUMNS[17])) == 1 ? true : false);

                    if (cursor.getString(cursor
                            .getColumnIndex(SELECT_COLUMNS[18])) != null) {
                        sleepMeasurements.setGlobalTime(cursor.getString(cursor
                                .getColumnIndex(SELECT_COLUMNS[18])));
                    }

                    sleepMeasurements.setSource(cursor.getString(cursor
                            .getColumnIndex(SELECT_COLUMNS[19])));

                    if (cursor.getString(cursor
                            .getColumnIndex(SELECT_COLUMNS[20])) != null) {
                        sleepMeasurements.setUpdatedSource(cursor.getString(cursor
                                .getColumnIndex(SELECT_COLUMNS[20])));
                    }

                    if (cursor.getString(cursor
                            .getColumnIndex(SELECT_COLUMNS[21])) != null) {
                        sleepMeasurements.setSleepDetailsJson(cursor.getString(cursor
                                .getColumnIndex(SELECT_COLUMNS[21])));
                    }

                    sleepMeasurements.setVeryLightSleep(cursor.getInt(cursor
                            .getColumnIndex(SELECT_COLUMNS[22])));
                }
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "selectSleepMeasurementByMeasurementId() - " + e);
            log.error("selectSleepMeasurementByMeasurementId() - " + e);
        } finally {
            if (database != null && database.isOpen()) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }

        return sleepMeasurements;
    }

    /**
     * Method to get partially transferred sleep measurements for fetching historic data.
     *
     * @param measurementId - Value matched against the UserId column
     * @return - Return partial sleep measurement data with child details
     */
    public ArrayList<SleepMeasurements> selectPartiallySleepMeasurementByMeasurementId(int measurementId) {
        // Opened for the whole loop; selectSleepDetailsByMasterId opens and closes the database
        // again for every row while this handle and cursor are still in use.
        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
        SleepMeasurements sleepMeasurementGetObj = null;
        Cursor cursor = null;
        // Initialised so that a failed query still returns an empty list rather than null; the
        // reassignment inside the if gives another empty list.
        ArrayList<SleepMeasurements> arrayList = new ArrayList<>();
        try {
            // The argument is compared with UserId, and only live rows flagged
            // IsPartiallyTransferData = 1 qualify; the query has no ORDER BY, so the order of the
            // result is not defined.
            String where = "UserId = ? " + " AND  ifnull(IsDeleted,0) = 0 AND  ifnull(IsPartiallyTransferData,0) = 1";

            String[] whereArgs = {String.valueOf(measurementId)};

            // This column list places IsPartiallyTransferData at index 21, so SleepDetails and
            // VeryLightSleep sit at 22 and 23 here, one place later than in the other queries.
            String[] columns = {"SleepMasterId", "UserId", "Date", "TotalSleep", "DeepSleep", "LightSleep", "Awake", "GoalSleep", "Comment", "IncludeInGraph", "IsAddedManually", "IsUpdatedManually", "DeviceId", "CreatedDate", "UpdatedDate", "Revision", "DeletedDate", "IsDeleted", "GlobalTime", "Source", "UpdatedSource", "IsPartiallyTransferData", "SleepDetails", "VeryLightSleep"};

            cursor = database.query("SleepMaster", columns, where, whereArgs, null, null, null);

            if (cursor != null && cursor.getCount() > 0) {
                arrayList = new ArrayList<>();

                while (cursor.moveToNext()) {

                    sleepMeasurementGetObj = new SleepMeasurements();
                    sleepMeasurementGetObj.setSleepMasterId(cursor.getInt(cursor.getColumnIndex(columns[0])));
                    sleepMeasurementGetObj.setUserId(cursor.getInt(cursor.getColumnIndex(columns[1])));
                    sleepMeasurementGetObj.setDate(cursor.getString(cursor.getColumnIndex(columns[2])));
                    sleepMeasurementGetObj.setTotalSleep(cursor.getInt(cursor.getColumnIndex(columns[3])));
                    sleepMeasurementGetObj.setDeepSleep(cursor.getInt(cursor.getColumnIndex(columns[4])));
                    sleepMeasurementGetObj.setLightSleep(cursor.getInt(cursor.getColumnIndex(columns[5])));
                    sleepMeasurementGetObj.setAwake(cursor.getInt(cursor.getColumnIndex(columns[6])));
                    sleepMeasurementGetObj.setGoalSleep(cursor.getInt(cursor.getColumnIndex(columns[7])));
                    sleepMeasurementGetObj.setComment(cursor.getString(cursor.getColumnIndex(columns[8])));
                    sleepMeasurementGetObj.setIncludeInGraph((cursor.getInt(cursor.getColumnIndex(columns[9])) == 1));
                    sleepMeasurementGetObj.setIsAddedManually((cursor.getInt(cursor.getColumnIndex(columns[10])) == 1));
                    sleepMeasurementGetObj.setIsUpdatedManually((cursor.getInt(cursor.getColumnIndex(columns[11])) == 1));
                    sleepMeasurementGetObj.setDeviceId(cursor.getInt(cursor.getColumnIndex(columns[12])));

                    if (cursor.getString(cursor.getColumnIndex(columns[13])) != null) {
                        sleepMeasurementGetObj.setCreatedDate(cursor.getString(cursor.getColumnIndex(columns[13])));
                    }
                    if (cursor.getString(cursor.getColumnIndex(columns[14])) != null) {
                        sleepMeasurementGetObj.setUpdatedDate(cursor.getString(cursor.getColumnIndex(columns[14])));
                    }
                    sleepMeasurementGetObj.setRevision(cursor.getInt(cursor.getColumnIndex(columns[15])));
                    if (cursor.getString(cursor.getColumnIndex(columns[16])) != null) {
                        sleepMeasurementGetObj.setDeletedDate(cursor.getString(cursor.getColumnIndex(columns[16])));
                    }

                    sleepMeasurementGetObj.setIsDeleted((cursor.getInt(cursor.getColumnIndex(columns[17])) == 1));
                    if (cursor.getString(cursor.getColumnIndex(columns[18])) != null) {
                        sleepMeasurementGetObj.setGlobalTime(cursor.getString(cursor.getColumnIndex(columns[18])));
                    }
                    sleepMeasurementGetObj.setSource(cursor.getString(cursor.getColumnIndex(columns[19])));
                    if (cursor.getString(cursor.getColumnIndex(columns[20])) != null) {
                        sleepMeasurementGetObj.setUpdatedSource(cursor.getString(cursor.getColumnIndex(columns[20])));
                    }
                    // Read from index 21, the position this method's column list gives the flag.
                    sleepMeasurementGetObj.setIsPartiallyTransferData((cursor.getInt(cursor.getColumnIndex(columns[21])) == 1));
                    if (cursor.getString(cursor.getColumnIndex(columns[22])) != null) {
                        sleepMeasurementGetObj.setSleepDetailsJson(cursor.getString(cursor.getColumnIndex(columns[22])));
                    }
                    sleepMeasurementGetObj.setVeryLightSleep(cursor.getInt(cursor.getColumnIndex(columns[23])));
                    // Loads the child rows from the SleepDetails table, ordered by Datetime and
                    // including deleted ones, and appends them to the object's own list;
                    // getSleepDetails has to return a non-null list for this call to succeed.
                    sleepMeasurementGetObj.getSleepDetails().addAll(selectSleepDetailsByMasterId(sleepMeasurementGetObj.getSleepMasterId()));
                    arrayList.add(sleepMeasurementGetObj);
                }
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "SelectPartiallySleepMeasurementByMeasurementId() - " + e);
            log.error("SelectPartiallySleepMeasurementByMeasurementId() - " + e);
        } finally {
            if (database != null && database.isOpen()) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }
        // Returns the rows collected so far even when a later row or detail lookup throws.
        return arrayList;
    }


    /**
     * Method to check whether a record with the same user id and date combination exists in local database.
     *
     * @param sleepMeasurement -Sleep measurement POJO class
     * @return - Returns the number of matching records, 0 if none found
     */
    private int checkForDuplicateByUserId(SleepMeasurements sleepMeasurement) {

        // Opens its own connection even when called from insert methods that already hold one; the
        // nested open and close pair is balanced inside this method.
        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
        Cursor cursor = null;
        int result = 0;
        try {

            // Date is matched as exact text, so the same day written with a different time part is
            // not a duplicate. Example: a live row for user 5 with Date D 22:00:00 does not block
            // a new row for user 5 with Date D 23:00:00.
            String[] whereArgs = {String.valueOf(sleepMeasurement.getUserId()), sleepMeasurement.getDate()};
            // Aggregate column; getColumnIndex finds it under the literal name count(*).
            String[] columns = {"count(*)"};

            cursor = database.query("SleepMaster", columns, "UserId=? AND Date=? AND ifnull(IsDeleted,0) = 0", whereArgs, null, null, null);

            // count(*) without GROUP BY yields exactly one row, so this branch runs whenever the
            // query itself succeeds.
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                result = cursor.getInt(cursor.getColumnIndex(columns[0]));
            }

            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "checkForDuplicateByUserId() - " + e);
            log.error("checkForDuplicateByUserId() - " + e);
        } finally {
            if (database != null && database.isOpen()) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }

        // On a failed query the result stays 0, the same value the insert methods take to mean no
        // duplicate before they insert.
        return result;
    }

    /**
     * Method to check whether a record with the given Source exists in local database.
     *
     * @param newGlobalTime value matched against the Source column
     * @return - Returns the global time if the record found, otherwise returns default value as null
     */
    public String checkMeasurementAlreadyExists(String newGlobalTime) {
        // Finds a row whose Source equals the argument, deleted or not, and returns that row's
        // GlobalTime; null means either no such row or a NULL GlobalTime.
        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
        Cursor cursor = null;
        String result = null;
        try {
            String[] whereArgs = {newGlobalTime};
            String[] columns = {"GlobalTime"};
            String where = "Source = ?";
            // No ORDER BY: if several rows share the Source, which one supplies the value is not
            // defined.
            cursor = database.query("SleepMaster", columns, where, whereArgs, null, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                result = cursor.getString(cursor.getColumnIndex(columns[0]));
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "checkMeasurementAlreadyExists() - " + e);
            log.error("checkMeasurementAlreadyExists() - " + e);
        } finally {
            if (database != null && database.isOpen()) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }
        return result;
    }

    /**
     * Method to check whether it is duplicate or not by checking with date.
     *
     * @param sleepMeasurementValue - Sleep measurement with details
     * @return - Returns sleepMasterId, globalTime, source depending the date existence
     */
    public SleepMeasurements checkDuplicateForInsertWhileSync(SleepMeasurements sleepMeasurementValue) {
        // Returns a new object in every case; when no live row of the current user has the same
        // Date, only its defaults are set, so callers tell the cases apart by SleepMasterId or
        // Source keeping those defaults.
        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
        Cursor cursor = null;
        SleepMeasurements sleepMeasurementGet = new SleepMeasurements();
        try {

            // Uses Constants.USER_ID, not the incoming measurement's UserId, together with the
            // exact Date text.
            String[] whereArgs = {String.valueOf(Constants.USER_ID), sleepMeasurementValue.getDate()};
            String[] columns = {"SleepMasterId", "GlobalTime", "Source"};

            cursor = database.query("SleepMaster", columns, "UserId=? AND Date=? AND ifnull(IsDeleted,0) = 0", whereArgs, null, null, null);

            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                sleepMeasurementGet.setSleepMasterId(cursor.getInt(cursor.getColumnIndex(columns[0])));
                // Source is copied even when NULL; GlobalTime only when present. If several live
                // rows share the Date, the first one read supplies the values.
                sleepMeasurementGet.setSource(cursor.getString(cursor.getColumnIndex(columns[2])));
                if (cursor.getString(cursor.getColumnIndex(columns[1])) != null) {
                    sleepMeasurementGet.setGlobalTime(cursor.getString(cursor.getColumnIndex(columns[1])));
                }
            }

            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "checkDuplicateForInsertWhileSync() - " + e);
            log.error("checkDuplicateForInsertWhileSync() - " + e);
        } finally {
            if (database != null && database.isOpen()) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }

        return sleepMeasurementGet;
    }

    /**
     * Method to check duplicate data with a different source for the same date while syncing.
     *
     * @param sleepMeasurementValue - Class variable to access the necessity
     * @return Returns sleep POJO class
     */
    public SleepMeasurements checkDuplicateForUpdateWhileSync(SleepMeasurements sleepMeasurementValue) {
        // Looks for a live row of the current user on the same Date whose Source differs from the
        // incoming one, that is, a row on that day which the incoming record does not itself name
        // by Source.
        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
        Cursor cursor = null;
        SleepMeasurements sleepMeasurementGet = new SleepMeasurements();
        try {

            String[] whereArgs = {String.valueOf(Constants.USER_ID), sleepMeasurementValue.getDate(), sleepMeasurementValue.getSource()};
            String[] columns = {"SleepMasterId", "GlobalTime"};

            // In SQL, Source <> ? is not true when the stored Source is NULL, so rows without a
            // Source are never reported by this query.
            cursor = database.query("SleepMaster", columns, "UserId=? AND Date=? AND ifnull(IsDeleted,0) = 0 AND Source <> ?", whereArgs, null, null, null);

            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                sleepMeasurementGet.setSleepMasterId(cursor.getInt(cursor.getColumnIndex(columns[0])));
                if (cursor.getString(cursor.getColumnIndex(columns[1])) != null) {
                    sleepMeasurementGet.setGlobalTime(cursor.getString(cursor.getColumnIndex(columns[1])));
                }
            }

            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "checkDuplicateForUpdateWhileSync() - " + e);
            log.error("checkDuplicateForUpdateWhileSync() - " + e);
        } finally {
            if (database != null && database.isOpen()) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }

        return sleepMeasurementGet;
    }

    /**
     * Method to check whether another record with the same user id and date combination exists in local database.
     *
     * @param sleepMeasurement - Class variable to access the necessary data
     * @return Returns the number of matching records, 0 if none found
     */
    public int checkDuplicateForUpdate(SleepMeasurements sleepMeasurement) {

        // Counts other live rows with the same user and Date, skipping the record itself through
        // SleepMasterId <> ?. Example: editing row 7 without changing its Date counts 0 and may
        // proceed; if row 9 already holds the new Date, the count is 1 and updateSleepMeasurement
        // leaves row 7 unchanged.
        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
        Cursor cursor = null;
        int result = 0;
        try {

            String[] whereArgs = {String.valueOf(sleepMeasurement.getUserId()), sleepMeasurement.getDate(), String.valueOf(sleepMeasurement.getSleepMasterId())};
            String[] columns = {"count(*)"};

            cursor = database.query("SleepMaster", columns, "UserId=? AND Date=? AND ifnull(IsDeleted,0) = 0 AND SleepMasterId <> ?", whereArgs, null, null, null);

            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                result = cursor.getInt(cursor.getColumnIndex(columns[0]));
            }

            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "checkDuplicateForUpdate() - " + e);
            log.error("checkDuplicateForUpdate() - " + e);
        } finally {
            if (database != null && database.isOpen()) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }

        return result;
    }

    /**
     * Method to get all the details depending on master id.
     *
     * @param sleepMasterId - Id value of sleep POJO class
     * @return - Return the list of sleep details
     */
    public ArrayList<SleepDetails> selectSleepDetailsByMasterId(int sleepMasterId) {
        // Returns the detail rows linked to the master id, deleted ones included, sorted by
        // Datetime ascending; an empty list means either no rows or a failed query.
        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
        SleepDetails sleepDetailsGetObj = null;
        Cursor cursor = null;
        ArrayList<SleepDetails> sleepDetailsList = new ArrayList<SleepDetails>();

        try {

            String[] columns = {"SleepDetailId", "SleepMasterId", "UserId", "Datetime", "ByteValue", "SleepMode", "DeviceId", "CreatedDate", "GlobalTime", "Source", "IsDeleted"};
            // No IsDeleted condition, which is what lets deleteSleepDetail and deleteSleepDetail1
            // read back and queue the rows they have just flagged.
            cursor = database.query("SleepDetails", columns, "SleepMasterId=?", new String[]{String.valueOf(sleepMasterId)}, null, null, "Datetime");

            if (cursor != null && cursor.getCount() > 0) {

                while (cursor.moveToNext()) {
                    sleepDetailsGetObj = new SleepDetails();

                    sleepDetailsGetObj.setSleepDetailId(cursor.getInt(cursor.getColumnIndex(columns[0])));
                    sleepDetailsGetObj.setSleepMasterId(cursor.getInt(cursor.getColumnIndex(columns[1])));
                    sleepDetailsGetObj.setUserId(cursor.getInt(cursor.getColumnIndex(columns[2])));
                    sleepDetailsGetObj.setDatetime(cursor.getString(cursor.getColumnIndex(columns[3])));
                    sleepDetailsGetObj.setByteValue(cursor.getInt(cursor.getColumnIndex(columns[4])));
                    sleepDetailsGetObj.setSleepMode(cursor.getInt(cursor.getColumnIndex(columns[5])));
                    sleepDetailsGetObj.setDeviceId((cursor.getInt(cursor.getColumnIndex(columns[6]))));

                    if (cursor.getString(cursor.getColumnIndex(columns[7])) != null) {
                        sleepDetailsGetObj.setCreatedDate(cursor.getString(cursor.getColumnIndex(columns[7])));
                    }

                    if (cursor.getString(cursor.getColumnIndex(columns[8])) != null) {
                        sleepDetailsGetObj.setGlobalTime(cursor.getString(cursor.getColumnIndex(columns[8])));
                    }
                    if (cursor.getString(cursor.getColumnIndex(columns[9])) != null) {
                        sleepDetailsGetObj.setSource(cursor.getString(cursor.getColumnIndex(columns[9])));
                    }
                    // Any positive IsDeleted counts as deleted here, whereas the master queries
                    // test for exactly 1.
                    sleepDetailsGetObj.setIsDeleted((cursor.getInt(cursor.getColumnIndex(columns[10])) > 0));

                    sleepDetailsList.add(sleepDetailsGetObj);
                }
            }
            if (cursor != null) {
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "selectSleepDetailsByMasterId() - " + e);
            log.error("selectSleepDetailsByMasterId() - " + e);
        } finally {
            if (database != null && database.isOpen()) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }
        return sleepDetailsList;
    }


    /**
     * Method to get the sleep all the details depending on master id by converting json array into list.
     *
     * @param sleepMasterId - Id value of sleep POJO class
     * @return - Returns the all details in sleep POJO class
     */
    public ArrayList<SleepDetails> selectSleepDetails(int sleepMasterId) {
        // Rebuilds the detail list from the JSON copy kept in SleepMaster.SleepDetails instead of
        // from the SleepDetails table, copying the master row's DeviceId, CreatedDate, GlobalTime
        // and Source into every element.
        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
        Cursor cursor = null;
        ArrayList<SleepDetails> sleepDetailsList = new ArrayList<SleepDetails>();

        try {

            // UserId is written into the SQL text while the master id is bound; a deleted master
            // gives no rows and hence an empty list.
            String measurementWhere = "SleepMasterId=? AND UserId = " + Constants.USER_ID + " AND ifnull(IsDeleted,0) = 0";
            String[] columns = {"DeviceId", "CreatedDate", "GlobalTime", "Source", "IsDeleted", "SleepDetails"};

            cursor = database.query("SleepMaster", columns, measurementWhere, new String[]{String.valueOf(sleepMasterId)}, null, null, "Date");

            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    // Each array element becomes one SleepDetails. A NULL or malformed column
                    // makes the JSON parsing throw, and the catch returns whatever was collected
                    // before it.
                    JSONArray sleepDetailsJsonArr = new JSONArray(cursor.getString(cursor.getColumnIndex(columns[5])));
                    for (int jsonArrayIndex = 0; jsonArrayIndex < sleepDetailsJsonArr.length(); jsonArrayIndex++) {

                        SleepDetails sleepDetails = new SleepDetails();
                        sleepDetails.setSleepMasterId(sleepMasterId);
                        sleepDetails.setUserId(Constants.USER_ID);
                        sleepDetails.setDeviceId((cursor.getInt(cursor.getColumnIndex(columns[0]))));

                        if (cursor.getString(cursor.getColumnIndex(columns[1])) != null) {
                            sleepDetails.setCreatedDate(cursor.getString(cursor.getColumnIndex(columns[1])));
                        }

                        if (cursor.getString(cursor.getColumnIndex(columns[2])) != null) {
                            sleepDetails.setGlobalTime(cursor.getString(cursor.getColumnIndex(columns[2])));
                        }
                        if (cursor.getString(cursor.getColumnIndex(columns[3])) != null) {
                            sleepDetails.setSource(cursor.getString(cursor.getColumnIndex(columns[3])));
                        }
                        sleepDetails.setIsDeleted((cursor.getInt(cursor.getColumnIndex(columns[4])) > 0));

                        JSONObject jsonObject = sleepDetailsJsonArr.getJSONObject(jsonArrayIndex);
                        // MeasurementTime is required: getString throws when the key is missing,
                        // which ends the whole method through the catch.
                        sleepDetails.setDatetime(jsonObject.getString("MeasurementTime"));

                        // ByteValue and SleepMode are optional and a missing key leaves the
                        // SleepDetails default. Example: an array holding one object with
                        // MeasurementTime T and SleepMode 2 yields one detail with Datetime T,
                        // SleepMode 2 and the default ByteValue.
                        if (jsonObject.has("ByteValue")) {
                            sleepDetails.setByteValue(jsonObject.getInt("ByteValue"));
                        }
                        if (jsonObject.has("SleepMode")) {
                            sleepDetails.setSleepMode(jsonObject.getInt("SleepMode"));
                        }
                        sleepDetailsList.add(sleepDetails);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "selectSleepDetailsByMasterId() - " + e);
            log.error("selectSleepDetailsByMasterId() - " + e);
        } finally {
            // The cursor is closed in finally here, so it is released on the error path as well as
            // on success.
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            if (database != null && database.isOpen()) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }
        return sleepDetailsList;
    }

    /**
     * Method to get details depending on sleep detail id.
     *
     * @param sleepDetailId - Id value of sleep POJO class
     * @return - Returns the details by sleep detail id
     */
    public SleepDetails selectSleepDetailsBySleepDetailId(int sleepDetailId) {
        // Fetches one live detail row by its own id; returns null when the row is missing or
        // flagged deleted.
        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
        Cursor cursor = null;
        SleepDetails sleepDetailsGetObj = null;

        try {

            String[] columns = {"SleepDetailId", "SleepMasterId", "UserId", "Datetime", "ByteValue", "SleepMode", "DeviceId", "CreatedDate", "GlobalTime", "Source", "IsDeleted"};
            cursor = database.query("SleepDetails", columns, "SleepDetailId = ? And ifNull(IsDeleted, 0) = 0", new String[]{String.valueOf(sleepDetailId)}, null, null, null);

            if (cursor != null && cursor.getCount() > 0) {

                // Only the first row is read; if the id matched several rows, the others would be
                // ignored.
                cursor.moveToFirst();
                sleepDetailsGetObj = new SleepDetails();

                sleepDetailsGetObj.setSleepDetailId(cursor.getInt(cursor.getColumnIndex(columns[0])));
                sleepDetailsGetObj.setSleepMasterId(cursor.getInt(cursor.getColumnIndex(columns[1])));
                sleepDetailsGetObj.setUserId(cursor.getInt(cursor.getColumnIndex(columns[2])));
                sleepDetailsGetObj.setDatetime(cursor.getString(cursor.getColumnIndex(columns[3])));
                sleepDetailsGetObj.setByteValue(cursor.getInt(cursor.getColumnIndex(columns[4])));
                sleepDetailsGetObj.setSleepMode(cursor.getInt(cursor.getColumnIndex(columns[5])));
                sleepDetailsGetObj.setDeviceId((cursor.getInt(cursor.getColumnIndex(columns[6]))));

                if (cursor.getString(cursor.getColumnIndex(columns[7])) != null) {
                    sleepDetailsGetObj.setCreatedDate(cursor.getString(cursor.getColumnIndex(columns[7])));
                }

                if (cursor.getString(cursor.getColumnIndex(columns[8])) != null) {
                    sleepDetailsGetObj.setGlobalTime(cursor.getString(cursor.getColumnIndex(columns[8])));
                }
                if (cursor.getString(cursor.getColumnIndex(columns[9])) != null) {
                    sleepDetailsGetObj.setSource(cursor.getString(cursor.getColumnIndex(columns[9])));
                }
                sleepDetailsGetObj.setIsDeleted((cursor.getInt(cursor.getColumnIndex(columns[10])) > 0));
            }
            if (cursor != null) {
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "selectSleepDetailsBySleepDetailId() - " + e);
            log.error("selectSleepDetailsBySleepDetailId() - " + e);
        } finally {
            if (database != null && database.isOpen()) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }
        return sleepDetailsGetObj;
    }

	/**
	 * Method to insert a sleep measurement in database.
	 * 
	 * @param measurement
	 *            - sleep measurement
	 * @return inserted record id
	 */
	public int insertSleepMeasurement(SleepMeasurements measurement) {
		// Single insert with duplicate check; unlike insertSleepMeasurements it stamps no Source
		// or times and queues nothing in SynchronizationQueue, so those fields come from the
		// caller's object as they are.
		SQLiteDatabase mDatabase = DatabaseManager.getInstance()
				.openDatabase();
		// 0 remains the result for a duplicate or an exception; a failed insert itself yields -1
		// from SQLiteDatabase.insert, cast here to int.
		int insertedRecordId = 0;
		try {
			// checkForDuplicateByUserId opens and closes the database on its own inside this
			// method's open and close pair.
			if (checkForDuplicateByUserId(measurement) == 0) {
				ContentValues insertValues = new ContentValues();
				// TotalSleep is derived rather than taken from the object: deep plus light plus
				// very light sleep, with Awake left out. Example: 120 + 200 + 60 gives 380
				// whatever Awake holds.
				int totaltime = measurement.getDeepSleep()+measurement.getLightSleep()+measurement.getVeryLightSleep();
				insertValues.put("UserId", measurement.getUserId());
				insertValues.put("Date", measurement.getDate());
				insertValues.put("DeepSleep",
						measurement.getDeepSleep());
				insertValues.put("LightSleep",
						measurement.getLightSleep());
				insertValues.put("VeryLightSleep",
						measurement.getVeryLightSleep());
				insertValues.put("Awake", measurement.getAwake());
				insertValues.put("GoalSleep",
						measurement.getGoalSleep());
				insertValues.put("Comment", measurement.getComment());
				// The booleans go into ContentValues and are stored as integers, which the read
				// methods map back by comparing with 1.
				insertValues.put("IncludeInGraph",
						measurement.isIncludeInGraph());
				insertValues.put("IsAddedManually",
						measurement.isIsAddedManually());
				insertValues.put("IsUpdatedManually",
						measurement.isIsUpdatedManually());
				insertValues.put("DeviceId", measurement.getDeviceId());
				insertValues.put("CreatedDate",
						measurement.getCreatedDate());
				insertValues.put("IsDeleted",
						measurement.isIsDeleted());
				insertValues.put("GlobalTime",
						measurement.getGlobalTime());
				insertValues.put("Source", measurement.getSource());
				// JSON copy of the detail list, parsed back later by selectSleepDetails.
				insertValues.put("SleepDetails",
						measurement.getSleepDetailsJson());
				insertValues.put("VeryLightSleep",
						measurement.getVeryLightSleep());
				insertValues.put("TotalSleep",
						totaltime);
				// inserting values in sleep master
				insertedRecordId = (int) mDatabase.insert(
						"SleepMaster", null, insertValues);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, "insertSleepMeasurement() - " + e);
			log.error("insertSleepMeasurement() - " + e);
		} finally {
			if ((mDatabase != null) && (mDatabase.isOpen()))
				DatabaseManager.getInstance().closeDatabase();
		}
		// Callers can tell a new row (positive id), a skipped duplicate or exception (0) and a
		// failed insert (-1) apart.
		return insertedRecordId;
	}

	/**
	 * This method inserts the measurements in database and checks for duplicate
	 * entry.
	 */
	public int insertSleepMeasurements(
			ArrayList<SleepMeasurements> transferedMeasurements) {
		// Batch insert for transferred measurements: duplicates are filtered against the database
		// first, then each new row is written with a generated Source and fresh timestamps, queued
		// through manageHistory, and its details are inserted and queued through
		// insertSleepDetails.
		SQLiteDatabase mDatabase = DatabaseManager.getInstance()
				.openDatabase();
		// Counts successful master inserts only; detail rows are not included in the result.
		int totalInsertedRecord = 0;
		ArrayList<SleepMeasurements> newMeasurements;
		// Reused buffer for one measurement's details, handed to insertSleepDetails and cleared
		// after each measurement.
		ArrayList<SleepDetails> insertSleepDetail = new ArrayList<SleepDetails>();
		try {
			getSleepMeasurementMaxValue();

			newMeasurements = new ArrayList<SleepMeasurements>();

			// check for duplication and prepare an array of new measurements
			log.debug("Sleep DataTransfer : Checking duplicate records.");
			// All duplicate checks run before any insert, so two items with the same Date in one
			// batch both pass and are both inserted; only rows already stored are filtered out.
			for (SleepMeasurements measurements : transferedMeasurements) {
				if (checkForDuplicateByUserId(measurements) == 0)
					newMeasurements.add(measurements);
			}
			log.debug("Sleep DataTransfer : Duplicate check complete.");
			log.debug("Sleep DataTransfer : Transfered measurements : "
					+ transferedMeasurements.size());
			log.debug("Sleep DataTransfer : Duplicate measurements : "
					+ (transferedMeasurements.size() - newMeasurements.size()));
			log.debug("Sleep DataTransfer : New measurements : "
					+ newMeasurements.size());

			// records to insert in database
			log.debug("Sleep DataTransfer : Storing measurements in database.");
			for (SleepMeasurements newMeasurement : newMeasurements) {

				// create insert record array and insert records in database
				ContentValues insertValues = new ContentValues();
				// Revision 1 is set on the caller's object only; the values written below contain
				// no Revision entry.
				newMeasurement.setRevision(1);
				// Source is Constants.APP_TYPE_AND_VERSION, then Constants.APP_DEVICE_ID, the
				// literal SLM and a number that Utilities.getRecordNumber derives from the current
				// largest SleepMasterId. The maximum is read again for every item, so each insert
				// changes the base for the next. deleteSleepMeasurement later cuts this string at
				// SLM to build UpdatedSource.
				newMeasurement.setSource(Constants.APP_TYPE_AND_VERSION
						+ Constants.APP_DEVICE_ID + "SLM"
						+ Utilities.getRecordNumber(getSleepMeasurementMaxValue()));
				Date date = new Date();
				// CreatedDate is local time without a zone marker.
				SimpleDateFormat formatter = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss", Locale.getDefault());
				
				SimpleDateFormat formatterofSleepdata = new SimpleDateFormat(
						"yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
				// GlobalTime is the same instant in UTC with a T separator, so the two strings
				// differ by the device's offset; the item's own CreatedDate and GlobalTime are not
				// used.
				formatterofSleepdata.setTimeZone(TimeZone.getTimeZone("UTC"));

				String GlobalTimeforMaster = formatterofSleepdata.format(date);
				String CreatedDate = formatter.format(date);
				
				// UserId comes from the item, the same value the duplicate check above compared.
				insertValues.put("UserId", newMeasurement.getUserId());
				insertValues.put("Date", newMeasurement.getDate());
				insertValues.put("DeepSleep",
						newMeasurement.getDeepSleep());
				insertValues.put("LightSleep",
						newMeasurement.getLightSleep());
				// Awake is stored but plays no part in TotalSleep.
				insertValues.put("Awake", newMeasurement.getAwake());
				insertValues.put("GoalSleep",
						newMeasurement.getGoalSleep());
				insertValues.put("Comment", newMeasurement.getComment());
				insertValues.put("IncludeInGraph",
						newMeasurement.isIncludeInGraph());
				insertValues.put("IsAddedManually",
						newMeasurement.isIsAddedManually());
				insertValues.put("IsUpdatedManually",
						newMeasurement.isIsUpdatedManually());
				insertValues.put("DeviceId",
						newMeasurement.getDeviceId());
				insertValues.put("CreatedDate", CreatedDate);
				// New rows are written as live regardless of the incoming flag.
				insertValues.put("IsDeleted", false);
				insertValues.put("GlobalTime", GlobalTimeforMaster);
				insertValues.put("Source", newMeasurement.getSource());

				// selectPartiallySleepMeasurementByMeasurementId and
				// selectHCLastSleepMeasurementsFordataTransferByUserId read this flag back.
				insertValues.put("IsPartiallyTransferData",
						newMeasurement.isIsPartiallyTransferData());
				
				insertValues.put("SleepDetails",
						newMeasurement.getSleepDetailsJson());
				insertValues.put("VeryLightSleep",
						newMeasurement.getVeryLightSleep());

				// Same derived TotalSleep as insertSleepMeasurement, with Awake not part of the
				// sum.
				int totaltime = newMeasurement.getDeepSleep()+newMeasurement.getLightSleep()+newMeasurement.getVeryLightSleep();
				
				insertValues.put("TotalSleep",
						totaltime);

				// SQLiteDatabase.insert returns the new row id as a long, or -1 when the insert
				// fails.
				int id = (int) mDatabase.insert("SleepMaster",
						null, insertValues);
				
				// check if records are inserted than increment the insert count
				
				if (id > 0) {
					// Only a real row id reaches this block, so failed inserts are neither counted
					// nor queued.
					totalInsertedRecord++;
					// Queues a JSON copy of the new SleepMaster row before the details are
					// inserted, so the master entry is added to SynchronizationQueue ahead of its
					// details.
					manageHistory(id);
					
					log.debug("Sleep DataTransfer : SleepMeasurementsDetail Data Size: "
							+ newMeasurement.getSleepDetails().size());
					// Details arrive without a master id and each gets the new row id here.
					// getSleepDetails has to return a non-null list on this path;
					// insertSleepMeasurementForSync checks for null instead.
					for (SleepDetails item : newMeasurement.getSleepDetails()) {
						item.setSleepMasterId(id);
						insertSleepDetail.add(item);
					}
					// insertSleepDetails stamps its own Source, CreatedDate and GlobalTime on each
					// detail and queues every inserted detail row.
					insertSleepDetails(insertSleepDetail);
					// Cleared so the next measurement's details start from an empty buffer and are
					// not inserted twice.
					insertSleepDetail.clear();
					
				}

			}
			log.debug("Sleep DataTransfer : Measurements stored into database.");
			log.debug("Sleep DataTransfer : Stored measurements : "
					+ totalInsertedRecord);
			
			log.debug("Sleep DataTransfer : Storing Sleep Details in database.");
			log.debug("Sleep DataTransfer : Sleep Details stored into database.");
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, "InsertSleepMeasurements() - " + e);
			log.error("InsertSleepMeasurements() - " + e);
		} finally {
			if ((mDatabase != null) && (mDatabase.isOpen()))
				DatabaseManager.getInstance().closeDatabase();
		}
		// If an exception stops the loop, rows inserted before it stay in the database and are
		// included in the count.
		return totalInsertedRecord;
	}
	
	
	/**
	 * This method inserts the measurements in database and checks for duplicate
	 * entry.
	 */
	public int insertSleepMeasurementForSync(
			ArrayList<SleepMeasurements> transferedMeasurements) {
		// Sync-side insert: server values are written as received, including TotalSleep,
		// CreatedDate, GlobalTime, Source and IsDeleted, and nothing is queued in
		// SynchronizationQueue.
		SQLiteDatabase mDatabase = DatabaseManager.getInstance()
				.openDatabase();
		int totalInsertedRecord = 0;
		ArrayList<SleepMeasurements> newMeasurements = new ArrayList<SleepMeasurements>();
		ArrayList<SleepDetails> insertSleepDetail = new ArrayList<SleepDetails>();
		
		try {
			// Same pre-insert duplicate pass as insertSleepMeasurements, on user id and exact Date
			// text, run before any row is written.
			for (SleepMeasurements measurements : transferedMeasurements) {
				if (checkForDuplicateByUserId(measurements) == 0)
					newMeasurements.add(measurements);
			}

			for (SleepMeasurements newMeasurement : newMeasurements) {

				// create insert record array and insert records in database
				ContentValues insertValues = new ContentValues();
			
				insertValues.put("UserId", newMeasurement.getUserId());
				insertValues.put("Date", newMeasurement.getDate());
				// TotalSleep comes from the record as received instead of being recomputed from
				// the stage values.
				insertValues.put("TotalSleep",
						newMeasurement.getTotalSleep());
				insertValues.put("DeepSleep",
						newMeasurement.getDeepSleep());
				insertValues.put("LightSleep",
						newMeasurement.getLightSleep());
				insertValues.put("Awake", newMeasurement.getAwake());
				insertValues.put("GoalSleep",
						newMeasurement.getGoalSleep());
				insertValues.put("Comment", newMeasurement.getComment());
				insertValues.put("IncludeInGraph",
						newMeasurement.isIncludeInGraph());
				insertValues.put("IsAddedManually",
						newMeasurement.isIsAddedManually());
				insertValues.put("IsUpdatedManually",
						newMeasurement.isIsUpdatedManually());
				insertValues.put("DeviceId",
						newMeasurement.getDeviceId());
				insertValues.put("CreatedDate", newMeasurement.getCreatedDate());
				insertValues.put("IsDeleted", newMeasurement.isIsDeleted());
				insertValues.put("GlobalTime", newMeasurement.getGlobalTime());
				insertValues.put("Source", newMeasurement.getSource());
				insertValues.put("SleepDetails",
						newMeasurement.getSleepDetailsJson());
				insertValues.put("VeryLightSleep",
						newMeasurement.getVeryLightSleep());

				int id = (int) mDatabase.insert("SleepMaster",
						null, insertValues);

				// check if records are inserted than increment the insert count
				if (id > 0) {
					totalInsertedRecord++;
					// Null-safe: a record without a detail list still counts as inserted.
					if(newMeasurement.getSleepDetails()!=null){
						for (SleepDetails item : newMeasurement.getSleepDetails()) {
							item.setSleepMasterId(id);
							insertSleepDetail.add(item);
						}
					}
					// insertSleepDetailForSync is called only when the record brought at least one
					// detail.
					if(insertSleepDetail.size()>0){
						insertSleepDetailForSync(insertSleepDetail);
						insertSleepDetail.clear();
					}
						
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, "insertSleepMeasurementForSync() - " + e);
			log.error("insertSleepMeasurementForSync() - " + e);
		} finally {
			if ((mDatabase != null) && (mDatabase.isOpen()))
				DatabaseManager.getInstance().closeDatabase();
		}
		return totalInsertedRecord;
	}

	/**
	 * Method to insert sleep details in database.
	 * 
	 * @param details
	 *            - sleep details
	 * @return number of inserted details
	 */
	public int insertSleepDetails(ArrayList<SleepDetails> details) {
		
		log.debug("InsertSeepDetails() : SleepMeasurementsDetail");
		
		SQLiteDatabase mDatabase = DatabaseManager.getInstance()
				.openDatabase();
		// Counts inserted detail rows; each of them has also been handed to the sync queue.
		int insertDetailCount = 0;
		getSleepDetailMaxValue();
		// One timestamp pair serves the whole call, taken before the loop, so every detail written
		// in one call carries the same CreatedDate and GlobalTime.
		Date date = new Date();

		SimpleDateFormat formatter = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss", Locale.getDefault());
		
		SimpleDateFormat formatterofSleepdata = new SimpleDateFormat(
				"yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
		formatterofSleepdata.setTimeZone(TimeZone.getTimeZone("UTC"));

		String GlobalTime = formatterofSleepdata.format(date);
		String CreatedDate = formatter.format(date);
		try {
			for (SleepDetails detail : details) {
				// Source follows the master pattern with the literal SLD and a number from the
				// current largest SleepDetailId, read again for each detail so every insert
				// changes the base for the next. The caller's object is updated with the new
				// Source too.
				detail.setSource(Constants.APP_TYPE_AND_VERSION
						+ Constants.APP_DEVICE_ID + "SLD"
						+ Utilities.getRecordNumber(getSleepDetailMaxValue()));

				ContentValues insertValues = new ContentValues();
				insertValues.put("SleepMasterId",
						detail.getSleepMasterId());
				insertValues.put("UserId", detail.getUserId());
				insertValues
						.put("Datetime", detail.getDatetime());
				insertValues.put("ByteValue",
						detail.getByteValue());
				insertValues.put("SleepMode", detail.getSleepMode());
				insertValues.put("DeviceId", detail.getDeviceId());
				insertValues.put("CreatedDate", CreatedDate);
				insertValues.put("GlobalTime", GlobalTime);
				insertValues.put("Source", detail.getSource());

				// Cast from long; a failed insert gives -1 and is neither queued nor counted.
				int insertedRecord = (int) mDatabase.insert(
						"SleepDetails", null, insertValues);
				log.debug("InsertSeepDetails : SleepDetails Insert Data Success " + insertedRecord);
			
				if (insertedRecord > 0) {
					// Serialises the stored detail row and adds it to SynchronizationQueue; this
					// reopens the database for each detail inside the loop.
					insertSleepDetailMeasurementHistory(insertedRecord);
					insertDetailCount++;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, "insertSleepDetails() - " + e);
			log.error("insertSleepDetails() - " + e);
		} finally {
			if ((mDatabase != null) && (mDatabase.isOpen()))
				DatabaseManager.getInstance().closeDatabase();
		}
		// An exception ends the loop; details inserted before it remain and are counted.
		return insertDetailCount;
	}
	
	/**
	 * Method to insert synchronized sleep details in database.
	 * 
	 * @param details
	 * @return number of inserted details
	 */
	public int insertSleepDetailForSync(ArrayList<SleepDetails> details) {
		// Writes server-supplied detail rows as they are, Source and timestamps included; no
		// Source is generated and nothing is queued.
		SQLiteDatabase mDatabase = DatabaseManager.getInstance().openDatabase();
		int insertDetailCount = 0;
		try {
			for (SleepDetails detail : details) {
				// create insert record array and insert records in database
				ContentValues insertValues = new ContentValues();

				insertValues.put("SleepMasterId", detail.getSleepMasterId());
				insertValues.put("UserId", detail.getUserId());
				insertValues.put("Datetime", detail.getDatetime());
				insertValues.put("ByteValue", detail.getByteValue());
				insertValues.put("SleepMode", detail.getSleepMode());
				insertValues.put("DeviceId", detail.getDeviceId());
				insertValues.put("CreatedDate", detail.getCreatedDate());
				insertValues.put("GlobalTime", detail.getGlobalTime());
				insertValues.put("Source", detail.getSource());

				int insertedRecord = (int) mDatabase.insert("SleepDetails", null, insertValues);

				// Counts rows with a real id; a -1 from a failed insert is skipped and the loop
				// continues.
				if (insertedRecord > 0)
					insertDetailCount++;
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, "insertSleepDetailForSync() - " + e);
			log.error("insertSleepDetailForSync() - " + e);
		} finally {
			if ((mDatabase != null) && (mDatabase.isOpen()))
				DatabaseManager.getInstance().closeDatabase();
		}
		return insertDetailCount;
	}

	/**
	 * Method to queue a sleep detail record in the SynchronizationQueue table.
	 * 
	 * @param sleepMeasurementDetailsIdentifier
	 *            - identifier
	 */
	public void insertSleepDetailMeasurementHistory(
			int sleepMeasurementDetailsIdentifier) {

		// Queues one detail row for upload: the row is read back with every column, turned into
		// JSON by CommonDataHelper and stored under the table name SleepDetails.
		SQLiteDatabase mDatabase = DatabaseManager.getInstance().openDatabase();
		try {
			// A null column list selects every column, so the JSON carries the row as stored at
			// this moment, including changes made just before the call.
			Cursor cursor = mDatabase.query("SleepDetails",
					null, "SleepDetailId =?",	
					new String[] { String.valueOf(sleepMeasurementDetailsIdentifier) },
					null, null, null);
			String jsonString = CommonDataHelper.getJSONString(context, cursor);
			// create the insert record array and insert data in table
			ContentValues insertValues = new ContentValues();
			// The queue entry is owned by the current user, not by the detail row's UserId.
			insertValues.put("UserId", Constants.USER_ID);
			insertValues.put("TableName",
					"SleepDetails");
			insertValues.put("RecordData", jsonString);
			log.debug("InsertSeepDetails : SynchronizationQueue Insert Data Success"
					+ sleepMeasurementDetailsIdentifier);
			// The queue row is inserted whether or not the id matched a row; what getJSONString
			// returns for an empty cursor becomes the RecordData then.
			mDatabase.insert("SynchronizationQueue",
					null, insertValues);
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, "insertSleepDetailMeasurementHistory() - " + e);
			log.error("insertSleepDetailMeasurementHistory() - " + e);
		} finally {
			if ((mDatabase != null) && (mDatabase.isOpen()))
				DatabaseManager.getInstance().closeDatabase();
		}
	}
	
	/**
	 * Method to update sleep measurement in database.
	 * 
	 * @param measurement
	 *            - sleep measurement object
	 */
	public int updateSleepMeasurement(SleepMeasurements measurement, boolean update, int days) {
		// Edits one master row. The row is left unchanged and 0 is returned when another live row
		// of the same user already has the new Date; otherwise the return value is the number of
		// rows updated.
		SQLiteDatabase dataBase = DatabaseManager.getInstance()
				.openDatabase();
		int updatedRecordValue = 0;
		String valueDays;
		try {

			// checkDuplicateForUpdate excludes this record itself, so keeping the same Date passes
			// the check.
			if (checkDuplicateForUpdate(measurement) == 0) {
				ContentValues updateValues = new ContentValues();
				
				// TotalSleep is recomputed as deep plus light plus very light sleep, the same rule
				// as on insert.
				int totaltime = measurement.getDeepSleep()+measurement.getLightSleep()+measurement.getVeryLightSleep();
				
				// UserId, DeviceId, Source, CreatedDate, IsAddedManually and IsDeleted are not in
				// this set and keep their stored values.
				updateValues.put("Date", measurement.getDate());
				updateValues.put("DeepSleep",
						measurement.getDeepSleep());
				updateValues.put("LightSleep",
						measurement.getLightSleep());
				updateValues.put("Awake", measurement.getAwake());
				updateValues.put("GoalSleep",
						measurement.getGoalSleep());
				updateValues.put("Comment", measurement.getComment());
				updateValues.put("IncludeInGraph",
						measurement.isIncludeInGraph());
				updateValues.put("IsUpdatedManually",
						measurement.isIsUpdatedManually());
				updateValues.put("UpdatedDate",
						measurement.getUpdatedDate());
				// Revision is written as the object holds it; this method does not increase it.
				updateValues.put("Revision", measurement.getRevision());
				updateValues.put("GlobalTime",
						measurement.getGlobalTime());
				updateValues.put("UpdatedSource",
						measurement.getUpdatedSource());
				updateValues.put("SleepDetails",
						measurement.getSleepDetailsJson());
				updateValues.put("VeryLightSleep",
						measurement.getVeryLightSleep());  
				updateValues.put("TotalSleep",
						totaltime);  
				// Matched by SleepMasterId; Revision, GlobalTime and UpdatedSource come from the
				// object, so the caller prepares them before calling.
				updatedRecordValue = dataBase.update(
						"SleepMaster", updateValues,
						"SleepMasterId=?", new String[] { String.valueOf(measurement.getSleepMasterId())});
				// When update is true the detail rows are moved by the same number of days as the
				// master Date and queued again.
				if (update) {
					// Get the day value which we need to update 
					 valueDays = String.valueOf(days);
					 // A positive count gets a leading plus sign. Example: days 3 gives +3 day,
					 // days -2 already prints as -2 day, and days 0 gives 0 day, which leaves
					 // DateTime unchanged.
					 if(days > 0)
					 {
						 valueDays = String.valueOf("+" + days);
					 }
					 // Update the detail record also with update value of days
					 SimpleDateFormat formatterofSleepdata = new SimpleDateFormat(
								"yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
					 	// GlobalTime for the shifted details is the current UTC time in the
					 	// T-separated format used elsewhere.
					 	formatterofSleepdata.setTimeZone(TimeZone.getTimeZone("UTC"));

					 	 String GlobalgTime = formatterofSleepdata.format(new Date());
				
					// The signed day count, the GlobalTime and the master id are spliced into the
					// SQL text. DateTime names the Datetime column read elsewhere, as SQLite
					// column names are case-insensitive. Every detail of the master is shifted,
					// deleted ones included.
					dataBase.execSQL("update SleepDetails Set DateTime = datetime(DateTime, '"+valueDays+" day'), GlobalTime = '"+ GlobalgTime+"' " +
                                  "where SleepMasterId = " +measurement.getSleepMasterId());

				
					// Re-reads the shifted rows, deleted ones too, and queues each so the moved
					// times reach SynchronizationQueue.
					ArrayList<SleepDetails> sleepDetails = selectSleepDetailsByMasterId(measurement.getSleepMasterId());
					
					for (SleepDetails item : sleepDetails) 					
						insertSleepDetailMeasurementHistory(item.getSleepDetailId());
				}				
			} 
			
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, "updateSleepMeasurement() - " + e);
			log.error("updateSleepMeasurement() - " + e);
		} finally {
			if ((dataBase != null) && (dataBase.isOpen()))
				DatabaseManager.getInstance().closeDatabase();
		}
		return updatedRecordValue;
	}


    /**
     * Applies server updates to existing masters, finding each row by its Source rather than its
     * id, then updates the pooled detail rows in a single call after the loop. Nothing is queued
     * for upload.
     */
    public void updateSleepMeasurementForSync(ArrayList<SleepMeasurements> sleepMeasurementses) {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        try {
            ArrayList<SleepDetails> sleepDetailses = new ArrayList<SleepDetails>();

            ContentValues values = null;


            for (SleepMeasurements sleepMeasurements : sleepMeasurementses) {
                values = new ContentValues();
                values.put("Date", sleepMeasurements.getDate());
                // TotalSleep, DeletedDate and IsDeleted are taken from the server record as given,
                // so a server-side deletion arrives here as an ordinary update.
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

                // A Source that matches no row updates nothing and raises no error; the loop
                // carries on.
                db.update("SleepMaster", values, "Source = ?", new String[]{sleepMeasurements.getSource()});


                // Details of all records are pooled, so one updateSleepDetailsForSync call covers
                // the whole batch.
                if (sleepMeasurements.getSleepDetails() != null) {
                    sleepDetailses.addAll(sleepMeasurements.getSleepDetails());
                }
            }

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


    /**
     * Updates detail rows matched by their own Source; SleepMasterId, UserId and IsDeleted are not
     * changed here.
     */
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
                // The update count is not checked, so a detail whose Source matches no row is
                // skipped without a message.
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
     * Soft-deletes one master row by setting IsDeleted, DeletedDate, GlobalTime and UpdatedSource,
     * and queues the row when one was changed. Detail rows are left as they are.
     */
    public int deleteSleepMeasurement(SleepMeasurements sleepMeasurements) {

        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        int result = 0;

        try {

            // The stored Source has to contain SLM; UpdatedSource reuses the part from SLM
            // onwards.
            String source = sleepMeasurements.getSource();

            Date date = new Date();


            // DeletedDate is local time; GlobalTime below is the same instant in UTC.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

            String deletedDate = dateFormat.format(date);


            SimpleDateFormat wsDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss",
                    Locale.getDefault());
            wsDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

            String globalTime = wsDateFormat.format(date);

            // Swaps the prefix of Source for this device's prefix. Example: if Source is X
            // followed by SLM and N, and the two constants give P, UpdatedSource is P followed by
            // SLM and N. A Source without SLM makes indexOf return -1, substring throws, and the
            // catch returns 0.
            String updatedSource = Constants.APP_TYPE_AND_VERSION + Constants.APP_DEVICE_ID + source.substring(source.indexOf("SLM"), source.length());


            // The caller's object receives the new values even when the update below changes no
            // row.
            sleepMeasurements.setDeletedDate(deletedDate);
            sleepMeasurements.setGlobalTime(globalTime);
            sleepMeasurements.setUpdatedSource(updatedSource);


            ContentValues values = new ContentValues();
            values.put("IsDeleted", true);
            values.put("DeletedDate", sleepMeasurements.getDeletedDate());
            values.put("GlobalTime", sleepMeasurements.getGlobalTime());
            values.put("UpdatedSource", sleepMeasurements.getUpdatedSource());

            // The ifnull(IsDeleted,0) = 0 condition makes a second delete of the same row update
            // nothing and return 0.
            result = db.update("SleepMaster", values, "SleepMasterId = ? And ifnull(IsDeleted,0) = 0", new String[]{String.valueOf(sleepMeasurements.getSleepMasterId())});

            // Only an actual change is queued, so repeated deletes add no queue entries.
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
     * Sync-side delete: the master gets the same soft-delete values as in deleteSleepMeasurement,
     * but nothing is queued for the master, and the details are flagged through deleteSleepDetail.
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

            // Runs even when the master was already deleted and the update changed nothing;
            // deleteSleepDetail flags and queues the details of that id.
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
     * Flags the master's details as deleted, already deleted ones included, and stamps one UTC
     * GlobalTime on them; it returns 0 in every case.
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

            // No IsDeleted condition here, unlike deleteSleepDetail1, so rows deleted earlier get
            // a fresh GlobalTime too.
            db.update("SleepDetails", values, "SleepMasterId = ?", new String[]{String.valueOf(sleepId)});

            // selectSleepDetailsByMasterId keeps deleted rows, so each just-flagged detail is read
            // back and queued.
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
     * Variant that flags only details not yet deleted; the value returned in sleepDetailId is the
     * number of rows the update changed.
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

            // Counts only rows that were live, so a second call for the same master returns 0.
            sleepDetailId = db.update("SleepDetails", values, "SleepMasterId = ? and ifnull(IsDeleted,0) = 0",
                    new String[]{String.valueOf(sleepMeasurements.getSleepMasterId())});

            // The queue pass runs only when something changed, and then it queues the master's
            // details as read back, including ones deleted by an earlier call.
            if (sleepDetailId > 0) {
                for (SleepDetails details : selectSleepDetailsByMasterId(sleepMeasurements.getSleepMasterId())) {
                    insertSleepDetailMeasurementHistory(details.getSleepDetailId());
                }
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


    /**
     * Removes the two SleepWeeklyAverages rows whose week contains fromDate or toDate; weeks
     * strictly between them are not touched. Example: fromDate in week A and toDate in week D
     * leave the rows for weeks B and C in place.
     */
    public void deleteSleepWeeklyAverageOfUser(int userId, String fromDate, String toDate) {

        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();

        try {

            // Existence check: the delete runs only when the user has at least one weekly row.
            Cursor cursor = db.rawQuery("Select * from SleepWeeklyAverages where UserId = " + userId, null);

            if (cursor.getCount() > 0) {

                String deleteSleepWeeklyAveragesOfUserQuery = "";

                // With FIRST_DAY_OF_WEEK 0 each date maps to the following Saturday, or itself,
                // minus six days, the Sunday of its week; other values use the following Sunday
                // minus six days, the Monday. Example: a Wednesday maps to the Sunday three days
                // earlier under 0, and to the Monday two days earlier otherwise.
                if (Constants.FIRST_DAY_OF_WEEK == 0) {
                    deleteSleepWeeklyAveragesOfUserQuery = "Delete from SleepWeeklyAverages where WeekStartDate in "
                            + "(date(?, 'start of day', 'weekday 6', '-6 days')," +
                            " date(?, 'start of day', 'weekday 6', '-6 days')) and UserId = " + userId;
                } else {
                    deleteSleepWeeklyAveragesOfUserQuery = "Delete from SleepWeeklyAverages where WeekStartDate in " +
                            "(date(?, 'start of day', 'weekday 0', '-6 days')," +
                            " date(?, 'start of day', 'weekday 0', '-6 days')) and UserId = " + userId;
                }

                // Both bound dates pass through the same week-start expression that
                // insertSleepWeeklyAverageOfUser uses, so the deleted keys match the rows it
                // recreates.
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


    /**
     * Removes the monthly rows for the month of fromDate and the month of toDate; months between
     * them stay.
     */
    public void deleteSleepMonthlyAverageOfUser(int userId, String fromDate, String toDate) {

        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();

        try {

            Cursor cursor = db.rawQuery("Select * from SleepMonthlyAverages where UserId = " + userId, null);

            if (cursor.getCount() > 0) {

                // Year and Month are compared with strftime results, the same expressions
                // insertSleepMonthlyAverageOfUser writes; == is SQLite's equality operator, the
                // same as =.
                String deleteSleepMonthlyAveragesOfUserQuery = "Delete from SleepMonthlyAverages where (" +
                        "(Year = strfTime('%Y', ?) and Month =strfTime('%m', ?)) or " +
                        "(Year == strfTime('%Y', ?) " +
                        "and Month = strfTime('%m', ?)))" +
                        " and UserId = " + userId;

                // Four placeholders: year and month taken from fromDate, then year and month taken
                // from toDate.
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


    /**
     * Deletes the yearly rows for the years of fromDate and toDate; years between them stay.
     */
    public void deleteSleepYearlyAverageOfUser(int userId, String fromDate, String toDate) {

        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();

        try {

            Cursor cursor = db.rawQuery("Select * from SleepYearlyAverages where UserId=" + userId, null);

            if (cursor.getCount() > 0) {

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
     * Recomputes weekly averages for only the two weeks containing fromDate and toDate, one row
     * per week, from live rows with IncludeInGraph exactly 1; a NULL IncludeInGraph is left out
     * because this test has no ifnull.
     */
    public void insertSleepWeeklyAverageOfUser(int userId, String fromDate, String toDate) {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();

        try {

            String insertSleepWeeklyAveragesOfUserQuery = "";

            if (Constants.FIRST_DAY_OF_WEEK == 0) {


                // WeekEndDate is the Saturday closing the Sunday-started week, and avg works over
                // each week's rows. Example: three nights of one week with TotalSleep 300, 360 and
                // 420 store a TotalSleep of 360.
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

                // Monday-started weeks: the week key is the following Sunday minus six days, and
                // WeekEndDate is that Sunday.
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

            // Placeholders in order are fromDate, toDate and the user id; the userId argument is
            // used here, not Constants.USER_ID.
            SQLiteStatement sleepWeeklyAveragesStatement = db.compileStatement(insertSleepWeeklyAveragesOfUserQuery);

            sleepWeeklyAveragesStatement.bindString(1, fromDate);
            sleepWeeklyAveragesStatement.bindString(2, toDate);
            sleepWeeklyAveragesStatement.bindLong(3, userId);


            // executeInsert runs the INSERT ... SELECT once, adding one row per week group; with
            // no matching source rows nothing is added. ORDER BY only sets insertion order, by
            // week start and then average total sleep.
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
     * Recomputes averages for the month of fromDate and the month of toDate, grouped by
     * strftime('%Y-%m', Date), so each calendar month gives one row.
     */
    public void insertSleepMonthlyAverageOfUser(int userId, String fromDate, String toDate) {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();

        try {

            // Year and Month are filled from strftime of Date, the same expressions the range
            // delete compares against.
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

            // fromDate fills the first pair of placeholders and toDate the second; position 5
            // takes the user id.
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


    /**
     * measurements weekly, monthly and yearly average functions
     */

    /**
     * Function will insert the yearly average entry for the user
     */
    public void insertSleepYearlyAverageOfUser(int userId, String startDate, String endDate) {
        // Recomputes yearly averages for the years of startDate and endDate; years in between are
        // not included.
        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
        try {

            String sql = "Insert into SleepYearlyAverages(UserId, Year, TotalSleep, DeepSleep, LightSleep, Awake, GoalSleep, VeryLightSleep) " +
                    "Select UserId, strfTime('%Y', Date) AS Year, avg(TotalSleep) AS TotalSleep, " +
                    "avg(DeepSleep) AS DeepSleep, avg(LightSleep) AS LightSleep, avg(Awake) AS Awake," +
                    " avg(GoalSleep) AS GoalSleep, avg(VeryLightSleep) AS VeryLightSleep from SleepMaster " +
                    "where strfTime('%Y', Date) in (strfTime('%Y', ?),strfTime('%Y', ?)) and UserId = ? " +
                    "and IncludeInGraph = 1 and ifnull(IsDeleted,0) = 0 " +
                    "Group By strfTime('%Y', Date) Order by 2, 3";

            SQLiteStatement stmt = database.compileStatement(sql);

            // Placeholders in order: startDate, endDate, then the user id.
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
        // Deletes all weekly average rows of the user; the select first checks that there is at
        // least one.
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
        // Clears the user's SleepMonthlyAverages rows, which reCalculateAverages(int) refills
        // right after.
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
        // Clears the user's SleepYearlyAverages rows in the same way.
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
        // Rebuilds weekly averages across the user's whole history, one row per week key, from
        // live rows with IncludeInGraph = 1. Existing rows are not removed here;
        // reCalculateAverages(int) runs the delete first.
        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
        try {
            String sql;
            // Same week rule as the range version: FIRST_DAY_OF_WEEK 0 gives Sunday-started weeks,
            // any other value Monday-started weeks.
            if (Constants.FIRST_DAY_OF_WEEK == 0) {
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
        // Whole-history monthly averages, one row per calendar month of Date.
        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
        try {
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
        // Whole-history yearly averages, one row per calendar year of Date.
        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
        try {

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
        // All three average tables are cleared for the user before any insert, so each period
        // appears once. Each step opens its own connection and no transaction spans them; if an
        // insert fails after its delete has run, that table holds no rows for the user until the
        // next recalculation.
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
        // Range version: only the periods containing startDate and endDate are deleted and
        // rebuilt; periods between them keep their stored averages.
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
        // Reads the seven newest rows of the Measurements table that have Systolic, Diastolic and
        // MeasurementTime set, and returns them oldest first.
        int userId = Constants.USER_ID;
        ArrayList<GraphData> lstGraphValues = new ArrayList<>();

        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
        String[] columns = new String[]{"Systolic", "Diastolic", "MeasurementTime"};

        // IsDeleted=0 and IncludeInGraph=1 are strict tests here, so a NULL in either column
        // excludes the row.
        String whereClause = "UserId=" + userId + " AND IsDeleted=0" + " AND IncludeInGraph=1" + " AND NOT(" + columns[0] + " IS NULL OR "
                + columns[1] + " IS NULL OR " + columns[2] + " IS NULL)";

        // Sorted newest first with a limit of 7 so the query picks the latest seven.
        Cursor cursor = database.query("Measurements", columns, whereClause, null, null, null, columns[2] + " DESC", "7");

        if (cursor.getCount() > 0) {
            // Walking from the last row back to the first reverses the order. Example: rows arrive
            // as t7 down to t1; starting at the last gives t1 first, so the list ends ascending
            // from t1 to t7.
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
        // Default returned when no settings row has the given id.
        String strDeviceClassDurationTime = "00:00:00";

        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
        String[] columns = new String[]{"Duration", "StartTime"};

        // The id is written into the SQL text; only the first matching row is used.
        Cursor c = database.query("DeviceClassDurationSettings", columns, "DeviceClassDurationSettingId=" + deviceClassDurationId, null, null, null, null);
        if (c.getCount() > 0) {
            c.moveToFirst();

            // StartTime is stored as yyyy-MM-ddTHH:mm:ss and only its time of day is returned.
            // Example: a StartTime ending in T07:30:00 yields 07:30:00.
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

    /**
     * Largest SleepMasterId in the table, deleted rows included; insertSleepMeasurements feeds it
     * to Utilities.getRecordNumber for new Source strings.
     */
    public int getSleepMeasurementMaxValue() {
        int maxSleepId = 0;
        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
        try {

            // max() over an empty table returns one row holding NULL, which getInt reads as 0, so
            // an empty table gives 0.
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


    /**
     * Largest SleepDetailId, used by insertSleepDetails when it builds detail Source strings; an
     * empty table gives 0 the same way.
     */
    public int getSleepDetailMaxValue() {
        int maxSleepId = 0;
        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
        try {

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
     * Queues a JSON copy of one SleepMaster row in SynchronizationQueue under the current user;
     * insertSleepMeasurements calls it after an insert and deleteSleepMeasurement after a soft
     * delete. The whole row is read, so the JSON reflects every column at this moment.
     */
    public void manageHistory(int sleepMasterId) {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        Cursor cursor = null;

        StringBuilder strBuilder = new StringBuilder();
        strBuilder.append("Select * from SleepMaster ");
        // The id is an int, so the concatenated SQL holds only digits.
        strBuilder.append("Where SleepMasterId=" + sleepMasterId);

        cursor = db.rawQuery(strBuilder.toString(), null);

        String strJSON = CommonDataHelper.getJSONString(context, cursor);
        // The JSON is also written to logcat at debug level.
        Log.d(TAG, strJSON);

        ContentValues values = new ContentValues();
        values.put("UserId", Constants.USER_ID);
        values.put("TableName", "SleepMaster");
        values.put("RecordData", strJSON);

        db.insert("SynchronizationQueue", null, values);

        cursor.close();
        DatabaseManager.getInstance().closeDatabase();
    }

    /**
     * Reads the sleep goal from the ASSettings row of the current user; 0 when no row exists, the
     * first row read when several do.
     */
    public int getGoalSleep() {
        int goalSleep = 0;
        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
        String[] columns = new String[]{"GoalSleep"};
        String whereClause = "UserId=?";
        String[] selectionArgs = {String.valueOf(Constants.USER_ID)};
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
     * Links a medication to a sleep record in MeasurementMedicationRef; returns the new row id, -1
     * from a failed insert, or 0 when an exception is thrown.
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
        return (int) rowId;
    }

    /**
     * Soft-deletes the medication links of a sleep record and queues each changed link for upload,
     * extended with the Source of its sleep record and of its medication.
     */
    public void deleteMedicationRef(int sleepMasterId) {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        // Get MedicationRef data by SleepMasterId
        Cursor updateRefIds = db.query("MeasurementMedicationRef", new String[]{
                        "MeasurementMedicationId",
                        "Source"}, "SleepMasterId=? AND IsDeleted=0",
                new String[]{String.valueOf(sleepMasterId)}, null, null, null);
        // Nothing happens when the record has no live link.
        if (updateRefIds.getCount() > 0) {
            updateRefIds.moveToFirst();
            // The first live link's Source supplies the suffix from MMR onwards; that one
            // UpdatedSource is then written to all links of the record.
            String Source = updateRefIds.getString(updateRefIds.getColumnIndex("Source"));
            updateRefIds.close();
            Date dtm = new Date();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            String updatedDate = sdf.format(dtm);
            // GlobalTime here carries milliseconds, unlike the master and detail stamps; the value
            // is reused below to find the rows just updated.
            SimpleDateFormat sdfGlobalTime = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.getDefault());
            sdfGlobalTime.setTimeZone(TimeZone.getTimeZone("UTC"));
            String UTCTime = sdfGlobalTime.format(dtm);
            String sourceToBeUpdated = Constants.APP_TYPE_AND_VERSION + Constants.APP_DEVICE_ID
                    + Source.substring(Source.indexOf("MMR"), Source.length());
            ContentValues values = new ContentValues();
            values.put("IsDeleted", true);
            values.put("UpdatedDate", updatedDate);
            values.put("GlobalTime", UTCTime);
            values.put("UpdatedSource", sourceToBeUpdated);
            // No IsDeleted condition, so links deleted earlier are overwritten with the new stamps
            // as well.
            db.update("MeasurementMedicationRef", values, "SleepMasterId=" + sleepMasterId, null);
            // Finds the rows just changed by matching the UpdatedSource and GlobalTime this call
            // wrote.
            updateRefIds = db.query("MeasurementMedicationRef", new String[]{
                            "MeasurementMedicationId"}, "UpdatedSource=? AND IsDeleted=1 AND GlobalTime=?",
                    new String[]{sourceToBeUpdated, UTCTime}, null, null, null);
            updateRefIds.moveToFirst();
            // For each changed link, further cursors are opened in turn on the same connection to
            // collect the link row, its sleep record's Source and its medication's Source.
            while (!updateRefIds.isAfterLast()) {
                Cursor tmpRef = db.rawQuery("Select * from MeasurementMedicationRef Where MeasurementMedicationId="
                        + updateRefIds.getInt(updateRefIds.getColumnIndex("MeasurementMedicationId")), null);
                String refJson = CommonDataHelper.getJSONString(context, tmpRef);
                // Renames the MeasurementID key to BPMeasurementId in the JSON text before it is
                // queued.
                refJson = refJson.replaceAll("MeasurementID", "BPMeasurementId");
                tmpRef.moveToFirst();
                // MedicationId and SleepMasterId are read from the link row before that cursor
                // variable is reused for the next lookup.
                int medId = tmpRef.getInt(tmpRef.getColumnIndex("MedicationId"));
                String measureRefSourceQuery = "Select Source from SleepMaster Where SleepMasterId="
                        + tmpRef.getInt(tmpRef.getColumnIndex("SleepMasterId"));
                tmpRef.close();
                tmpRef = db.rawQuery(measureRefSourceQuery, null);
                tmpRef.moveToFirst();
                // Drops the last character of the JSON text and appends
                // ,\"SleepMasterRecordSource\":\"S\"} with the quotes written as backslash-quote
                // pairs, where S is the sleep record's Source.
                refJson = refJson.substring(0, (refJson.length() - 1)) + ",";
                refJson += "\\\"SleepMasterRecordSource\\\":\\\""
                        + tmpRef.getString(tmpRef.getColumnIndex("Source")) + "\\\"}";

                // Only a live medication is found here; the same strip-and-append step then adds
                // MedicationRecordSource.
                String medicationSource = "Select Source from Medication Where IsDeleted=0 AND MedicationId=" + medId;
                tmpRef.close();
                tmpRef = db.rawQuery(medicationSource, null);
                tmpRef.moveToFirst();
                refJson = refJson.substring(0, (refJson.length() - 1)) + ",";
                refJson += "\\\"MedicationRecordSource\\\":\\\""
                        + tmpRef.getString(tmpRef.getColumnIndex("Source")) + "\\\"}";
                tmpRef.close();
                ContentValues syncMedicationRefValues = new ContentValues();
                syncMedicationRefValues.put("UserId", Constants.USER_ID);
                syncMedicationRefValues.put("TableName", "MeasurementMedicationRef");
                syncMedicationRefValues.put("RecordData", refJson);
                // One queue entry per changed link, owned by the current user.
                db.insert("SynchronizationQueue", null, syncMedicationRefValues);
                updateRefIds.moveToNext();
            }
        }
        updateRefIds.close();
        DatabaseManager.getInstance().closeDatabase();
    }

    /**
     * Names of live medications linked to the sleep record through live links; only id and name
     * are filled.
     */
    public ArrayList<Medication> getMedicationName(int sleepMasterId) {
        Medication medication;
        ArrayList<Medication> medicationArrayList = new ArrayList<Medication>();
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        String selectRefQuery = "Select m.MedicationId, m.MedicationName"
                + " From MeasurementMedicationRef mref,Medication m where "
                + "m.IsDeleted=0 AND mref.IsDeleted=0 AND "
                + "m.MedicationId=mref.MedicationId and SleepMasterId=" + sleepMasterId;
        Cursor tmpRef = db.rawQuery(selectRefQuery, null);
        if (tmpRef.getCount() != 0) {
            if (tmpRef.moveToFirst()) {
                while (!tmpRef.isAfterLast()) {
                    medication = new Medication();
                    medication.setMedicationId(tmpRef.getInt(tmpRef.getColumnIndex("MedicationId")));
                    medication.setMedicationName(tmpRef.getString(tmpRef.getColumnIndex("MedicationName")));
                    medicationArrayList.add(medication);
                    tmpRef.moveToNext();
                }
            }
        }
        tmpRef.close();
        DatabaseManager.getInstance().closeDatabase();
        return medicationArrayList;
    }

    /**
     * Queues one medication link by its id, built the same way as in deleteMedicationRef, except
     * that the medication's Source is looked up without an IsDeleted condition.
     */
    public void manageMedicationRefHistory(int id) {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        Cursor tmpRef = db.rawQuery("Select * from MeasurementMedicationRef Where MeasurementMedicationId=" + id, null);
        String refJson = CommonDataHelper.getJSONString(context, tmpRef);
        refJson = refJson.replaceAll("MeasurementID", "BPMeasurementId");
        tmpRef.moveToFirst();
        int medId = tmpRef.getInt(tmpRef.getColumnIndex("MedicationId"));
        String measureRefSourceQuery = "Select Source from SleepMaster Where SleepMasterId="
                + tmpRef.getInt(tmpRef.getColumnIndex("SleepMasterId"));
        tmpRef.close();
        tmpRef = db.rawQuery(measureRefSourceQuery, null);
        tmpRef.moveToFirst();
        refJson = refJson.substring(0, (refJson.length() - 1)) + ",";
        refJson += "\\\"SleepMasterRecordSource\\\":\\\""
                + tmpRef.getString(tmpRef.getColumnIndex("Source")) + "\\\"}";

        String medicationSource = "Select Source from Medication Where MedicationId=" + medId;
        tmpRef.close();
        tmpRef = db.rawQuery(medicationSource, null);
        tmpRef.moveToFirst();
        refJson = refJson.substring(0, (refJson.length() - 1)) + ",";
        refJson += "\\\"MedicationRecordSource\\\":\\\""
                + tmpRef.getString(tmpRef.getColumnIndex("Source")) + "\\\"}";
        ContentValues syncMedicationRefValues = new ContentValues();
        syncMedicationRefValues.put("UserId", Constants.USER_ID);
        syncMedicationRefValues.put("TableName", "MeasurementMedicationRef");
        syncMedicationRefValues.put("RecordData", refJson);
        db.insert("SynchronizationQueue", null, syncMedicationRefValues);
        tmpRef.close();
        DatabaseManager.getInstance().closeDatabase();
    }

	/**
	 * Up to seven newest graph-included live rows of the current user, returned oldest first for
	 * the portrait chart; only Date and the four stage values are filled, and the userId argument
	 * is not bound.
	 */
	public ArrayList<SleepMeasurements> selectSleepMeasurementsForPortraitGraphByUserId(int userId) {
		SleepMeasurements sleepMeasures;
		ArrayList<SleepMeasurements> al = null;
		SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
		try {
			String[] columns = { "Date", "DeepSleep", "LightSleep", "VeryLightSleep", "Awake" };
			Cursor cursor = database.query("SleepMaster", columns,
					"UserId=? AND ifNull(IncludeInGraph,0) = 1 AND ifnull(IsDeleted,0) = 0", new String[] { String.valueOf(Constants.USER_ID) },
					null, null, "date(Date) DESC", "7");
			// Null is returned only when the query throws before this line; otherwise the list
			// exists, possibly empty.
			al = new ArrayList<SleepMeasurements>();
			if (cursor != null) {
				int count = cursor.getCount();
				if (count > 0) {
					// Reading from the last row backwards turns the newest-first query result into
					// ascending order.
					cursor.moveToLast();
					while (!cursor.isBeforeFirst()) {
						sleepMeasures = new SleepMeasurements();
						sleepMeasures.setDate(cursor.getString(cursor.getColumnIndex(columns[0])));
						sleepMeasures.setDeepSleep(cursor.getInt(cursor.getColumnIndex(columns[1])));
						sleepMeasures.setLightSleep(cursor.getInt(cursor.getColumnIndex(columns[2])));
						sleepMeasures.setVeryLightSleep(cursor.getInt(cursor.getColumnIndex(columns[3])));
						sleepMeasures.setAwake(cursor.getInt(cursor.getColumnIndex(columns[4])));
						al.add(sleepMeasures);
						cursor.moveToPrevious();
					}
				}
			}
			cursor.close();
		} catch (Exception e) {
			Log.e(TAG, "selectSleepMeasurementsForPortraitGraphByUserId() - " + e);
			log.error("selectSleepMeasurementsForPortraitGraphByUserId() - " + e);
		} finally {
			if (database != null && database.isOpen()) {
				DatabaseManager.getInstance().closeDatabase();
			}
		}
		return al;
	}

	/**
	 * Finds the earliest date and the largest and smallest stage value for the chosen view and
	 * stores them in referenceDate, maxValue and minValue; the fields keep their previous values
	 * when nothing is found or the query fails.
	 */
	public void selectSleepInitialValuesByUserId(int userId, int viewType, int timeFrame) {
		SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();

		// Get Sleep measurements graph data
		try {
			String table = "", datediff = "", query = "";
			// GRAPHDAY and GRAPHNONE read raw SleepMaster rows, live ones only, without an
			// IncludeInGraph test. For the other codes the table and date expression are replaced
			// below, and the average tables are read without a deletion filter.
			if (viewType == GRAPHDAY || viewType == GRAPHNONE) {
				table = "SleepMaster";
				datediff = "date(Min(Date)) AS Date";
				// HAVING Date is not null drops the single group when Min returns NULL.
				query = " where UserId = ? AND ifnull(IsDeleted,0) = 0 Group By UserId having Date is not null";
			} else
				query = " where UserId = ? Group By UserId having Date is not null";
			if (viewType == GRAPHWEEK) {
				table = "SleepWeeklyAverages";
				datediff = "Min(WeekStartDate) AS Date";
				query = " where UserId = ? Group By UserId having Date is not null";
			}
			if (viewType == GRAPHMONTH) {
				table = "SleepMonthlyAverages";
				// Rebuilds a first-of-month date from Year and Month: prefixing 00 and keeping the
				// last two characters pads the month. Example: Month 3 becomes 003, then 03,
				// giving Year-03-01.
				datediff = "Min(date(Year || '-' || substr('00' || Month, -2, 2) || '-01')) AS Date";
				query = " where UserId = ? Group By UserId having Date is not null";
			}
			if (viewType == GRAPHYEAR) {
				table = "SleepYearlyAverages";
				// For GRAPHYEAR the filter from the else branch stays in place; its text is the
				// same as in the week and month branches.
				datediff = "Min(date(YEAR || '-01-01')) AS Date";
			}
			// SQLite's max() with several arguments returns the largest of them, so MaxValue is
			// the highest of the four per-stage maxima, and MinValue likewise the lowest. A
			// viewType outside the four codes leaves the table name empty, the SQL fails and the
			// fields stay as they were.
			Cursor cursor = database
					.rawQuery(
							"Select " + datediff + ", Max(Max(DeepSleep), Max(LightSleep), Max(Awake), Max(VeryLightSleep)) MaxValue"
									+ ", Min(Min(DeepSleep), Min(LightSleep), Min(Awake), Min(VeryLightSleep)) MinValue"
									+ " From " + table + query,
							new String[] { String.valueOf(userId) });
			if (cursor != null) {
				int count = cursor.getCount();
				if (count > 0) {
					while (cursor.moveToNext()) {
						referenceDate = cursor.getString(cursor.getColumnIndex(cursor.getColumnName(0)));
						// Read with getInt, so an average such as 412.7 becomes 412.
						maxValue = (double) cursor.getInt(cursor.getColumnIndex(cursor.getColumnName(1)));
						minValue = (double) cursor.getInt(cursor.getColumnIndex(cursor.getColumnName(2)));
					}
				}
			}
			cursor.close();
		} catch (Exception e) {
			Log.e(TAG, "selectSleepInitialValuesByUserId() - " + e);
			log.error("selectSleepInitialValuesByUserId() - " + e);
		} finally {
			if (database != null && database.isOpen()) {
				DatabaseManager.getInstance().closeDatabase();
			}
		}
	}

	/**
	 * Returns graph points dated from January 1 three years before the current year, each with its
	 * offset from referenceDate in days, weeks, months or years depending on viewType; the list is
	 * null only when the query throws before it is created.
	 */
	public ArrayList<SleepAverage> selectSleepMeasurementsForLandscapeGraphByUserId(int userId, int viewType,
			int timeFrame, Date referenceDate) {
		SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
		ArrayList<SleepAverage> al = null;
		// referenceDate is formatted as yyyy-MM-dd text and spliced into the SQL.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
		// Get Sleep measurements graph data
		try {
			String datediff = "", table = "", query = "";
			if (viewType == GRAPHDAY || viewType == GRAPHNONE) {
				// Two columns in one string: the day, and the offset in whole days. strftime('%s')
				// gives Unix seconds and the integer division drops any remainder. Example: a row
				// ten days after the reference gives 864000 / 86400 = 10; one day before gives -1.
				datediff = "date(Date), (strfTime('%s',date(Date)) - strfTime('%s','"
						+ sdf.format(referenceDate)
						+ "'))/(24*60*60) Datediff";
				// Raw rows are filtered on deletion but not on IncludeInGraph. date('now', 'start
				// of year', '-3 year') is January 1 of the year three before the current one.
				query = "UserId=? AND ifnull(IsDeleted,0) = 0"
						+ " AND Date >= (SELECT date('now', 'start of year', '-3 year'))";

				table = "SleepMaster";
			}
			if (viewType == GRAPHWEEK) {
				// Offset in whole weeks, truncated toward zero. Example: a week start 14 days
				// after the reference gives 2, while 10 days gives 1.
				datediff = "date(WeekStartDate) as Date, (strfTime('%s',WeekStartDate) - strfTime('%s','"
						+ sdf.format(referenceDate) + "'))/(7*24*60*60) Datediff";

				query = "UserId=? AND WeekStartDate >= (SELECT date('now', 'start of year', '-3 year'))";
				table = "SleepWeeklyAverages";
			}
			if (viewType == GRAPHMONTH) {
				// Offset in months from year times 12 plus month on both sides. Example: month 2
				// of year Y+1 against a reference in month 11 of year Y gives (12Y + 12 + 2) −
				// (12Y + 11) = 3.
				datediff = "date(Year || '-' || substr('00' || Month, -2, 2) || '-01') AS Date"
						+ ", ((Year * 12) + Month) - (strftime( '%Y', '" + sdf.format(referenceDate) + "') "
						+ "* 12 + strftime('%m','" + sdf.format(referenceDate) + "')) DateDiff";

				query = "UserId=? AND date(Year || '-' || substr('00' || Month, -2, 2) || '-01')"
						+ " >= (SELECT date('now', 'start of year', '-3 year'))";

				table = "SleepMonthlyAverages";
			}
			if (viewType == GRAPHYEAR) {
				// Offset in whole years: the row's Year minus the reference year.
				datediff = "date(YEAR || '-01-01') as Date, Year - strfTime('%Y','" + sdf.format(referenceDate)
						+ "') Datediff";

				query = "UserId=? AND date(YEAR || '-01-01') >= (SELECT date('now', 'start of year', '-3 year'))";

				table = "SleepYearlyAverages";
			}

			// The array element holding datediff expands to two result columns, so the reads below
			// use positions 0 to 5 rather than names.
			Cursor cursor = database.query(table,
					new String[] { datediff, "DeepSleep", "LightSleep", "Awake", "VeryLightSleep" }, query,
					new String[] { String.valueOf(userId) }, null, null, "date(Date) DESC");
			// Created after the query, so a failed query returns null while an empty result
			// returns an empty list.
			al = new ArrayList<SleepAverage>();
			if (cursor != null) {
				int count = cursor.getCount();
				if (count > 0) {
					while (cursor.moveToNext()) {
						SleepAverage sa = new SleepAverage();
						sa.setDate(cursor.getString(0));
						// Position 1 is the offset; positions 2 to 5 are deep, light, awake and
						// very light sleep, read as whole numbers so averages are truncated.
						sa.setDiffFromStartDate(cursor.getInt(1));
						sa.setDeepSleep(cursor.getInt(2));
						sa.setLightSleep(cursor.getInt(3));
						sa.setAwake(cursor.getInt(4));
						sa.setVeryLightSleep(cursor.getInt(5));
						al.add(sa);
					}
				}
			}
			cursor.close();
		} catch (Exception e) {
			Log.e(TAG, "selectSleepMeasurementsForLandscapeGraphByUserId() - " + e);
			log.error("selectSleepMeasurementsForLandscapeGraphByUserId() - " + e);
		} finally {
			if (database != null && database.isOpen()) {
				DatabaseManager.getInstance().closeDatabase();
			}
		}
		return al;
	}

	/**
	 * Turns the age of the newest live, graph-included row with DeviceId above 0 that was not
	 * added manually into a count, measured against today's local midnight.
	 */
	public int selectLastSleepMeasurementsFordataTransferByUserId(int userId, int differenceDate) {
		SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
		try {
			String[] columns = { "Date" };
			Cursor cursor = database.query("SleepMaster", columns, "UserId=?"
					+ " AND ifNull(IncludeInGraph,0) = 1"
					+ " AND ifnull(IsDeleted,0) = 0"
					+ " AND DeviceId > 0"
					+ " AND ifnull(IsAddedManually,0) = 0",
					new String[] { String.valueOf(userId) }, null, null,
					"date(Date) DESC", "1");

			// Date is parsed with a time part, so a stored value without one throws ParseException
			// and the incoming differenceDate is returned unchanged.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

			Calendar calendar = Calendar.getInstance();
			calendar.setTime(new Date());

			// Today at local midnight; the milliseconds of the current time are left in place.
			calendar.set(Calendar.HOUR_OF_DAY, 0);
			calendar.set(Calendar.MINUTE, 0);
			calendar.set(Calendar.SECOND, 0);

			Date today = calendar.getTime();

			if (cursor != null) {
				int count = cursor.getCount();
				if (count > 0 && cursor.moveToFirst()) {
					SleepMeasurements sleepMeasures = new SleepMeasurements();
					sleepMeasures.setDate(cursor.getString(cursor.getColumnIndex(columns[0])));
					int diffInDays = GraphUtilities.getDaysBetweenTwoDates(sdf.parse(sleepMeasures.getDate()), today);
					// The day difference from GraphUtilities is increased by one and multiplied by
					// 144. Example: a difference of 3 gives 4 × 144 = 576; a difference of 0 gives
					// 2 × 144 = 288, the same as a difference of 1.
					if (diffInDays != 0) {
						diffInDays = diffInDays + 1;
						differenceDate = diffInDays * 144;
					} else
						differenceDate = (diffInDays + 2) * 144;
				}
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, "selectLastSleepMeasurementsFordataTransferByUserId() - " + e);
			log.error("selectLastSleepMeasurementsFordataTransferByUserId() - " + e);
		} finally {
			if (database != null && database.isOpen()) {
				DatabaseManager.getInstance().closeDatabase();
			}
		}
		// With no matching row the argument is returned as passed in.
		return differenceDate;
	}

	/**
	 * Same computation restricted to DeviceId 5, where a row qualifies if it was not added
	 * manually or is marked as partly transferred.
	 */
	public int selectHCLastSleepMeasurementsFordataTransferByUserId(int userId, int differenceDate) {
		SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
		try {
			String[] columns = { "Date" };
			Cursor cursor = database.query("SleepMaster", columns, "UserId=?"
					+ " AND ifNull(IncludeInGraph,0) = 1"
					+ " AND ifnull(IsDeleted,0) = 0"
					+ " AND DeviceId = 5"
					+ " AND (ifnull(IsAddedManually,0) = 0 OR ifnull(IsPartiallyTransferData,0) = 1)",
					new String[] { String.valueOf(userId) }, null, null,
					"date(Date) DESC", "1");

			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

			Calendar calendar = Calendar.getInstance();
			calendar.setTime(new Date());

			calendar.set(Calendar.HOUR_OF_DAY, 0);
			calendar.set(Calendar.MINUTE, 0);
			calendar.set(Calendar.SECOND, 0);

			Date today = calendar.getTime();

			if (cursor != null) {
				int count = cursor.getCount();
				if (count > 0 && cursor.moveToFirst()) {
					SleepMeasurements sleepMeasures = new SleepMeasurements();
					sleepMeasures.setDate(cursor.getString(cursor.getColumnIndex(columns[0])));
					int diffInDays = GraphUtilities.getDaysBetweenTwoDates(sdf.parse(sleepMeasures.getDate()), today);
					if (diffInDays != 0) {
						diffInDays = diffInDays + 1;
						differenceDate = diffInDays * 144;
					} else
						differenceDate = (diffInDays + 2) * 144;
				}
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, "selectHCLastSleepMeasurementsFordataTransferByUserId() - " + e);
			log.error("selectHCLastSleepMeasurementsFordataTransferByUserId() - " + e);
		} finally {
			if (database != null && database.isOpen()) {
				DatabaseManager.getInstance().closeDatabase();
			}
		}
		return differenceDate;
	}

    /**
     * Returns up to two live rows of the user dated yesterday or later, newest first, or null when
     * there are none or the query fails.
     */
    public ArrayList<SleepMeasurements> selectLastSleepMeasurementForOverviewByUserId(int userId) {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        ArrayList<SleepMeasurements> m = null;
        try {
            SimpleDateFormat outputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            Calendar cal = Calendar.getInstance();
            cal.setTime(new Date());
            // Calendar is lenient, so hour -24 rolls back to midnight of the previous day; with
            // minutes and seconds cleared the cutoff is yesterday at 00:00:00.
            cal.set(Calendar.HOUR_OF_DAY, -24);
            cal.set(Calendar.MINUTE, 0);
            cal.set(Calendar.SECOND, 0);
            // Values are formatted into the SQL text; date() reduces both sides to the day before
            // they are compared.
            String query = String.format(Locale.getDefault(),
                    "Select * From SleepMaster where UserId = %d And ifNull(IsDeleted, 0) = 0 And date(Date) >= date('%s') order by Date desc limit 2",
                    userId, outputFormat.format(cal.getTime()));
            // Names used to find columns in the SELECT * result; the array order only matters for
            // the index references below.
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
            Log.e(TAG, "selectLastSleepMeasurementForOverviewByUserId() - " + e);
            log.error("selectLastSleepMeasurementForOverviewByUserId() - " + e);
        } finally {
            if (null != db && db.isOpen()) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }
        return m;
    }

    /**
     * Returns the user's first live row dated today, or null; with LIMIT 1 and no ORDER BY, which
     * row is chosen when a day has several is not defined.
     */
    public ArrayList<SleepMeasurements> selectLastSleepMeasurementForOverviewByUserIdForHC(int userId) {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        ArrayList<SleepMeasurements> m = null;
        try {
            SimpleDateFormat outputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            Calendar cal = Calendar.getInstance();
            cal.setTime(new Date());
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
     * Returns up to measurementBeforeDateLimit live rows of the current user on or before the
     * given day, newest first, leaving out the record sleepMasterId itself.
     */
    public ArrayList<SleepMeasurements> getSleepMeasurmentListByMeasurementDate(int sleepMasterId,String measurementDate,int measurementBeforeDateLimit) {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        // The list starts empty, so a failure before the first row still returns an empty list.
        ArrayList<SleepMeasurements> m = new ArrayList<>();
        try {
            String[] columns = {"SleepMasterId", "UserId", "Date", "TotalSleep", "DeepSleep", "LightSleep", "Awake",
                    "GoalSleep", "Comment", "IncludeInGraph", "IsAddedManually", "IsUpdatedManually", "DeviceId",
                    "CreatedDate", "UpdatedDate", "Revision", "DeletedDate", "IsDeleted", "GlobalTime", "Source",
                    "UpdatedSource", "SleepDetails", "VeryLightSleep"};
            // date(Date) yields yyyy-MM-dd text compared with the argument as text. Example: a
            // measurementDate of D returns rows of day D and earlier, and a full D 08:00:00
            // argument also includes day D because D sorts before it. A limit of 0 returns no
            // rows, and SQLite treats a negative limit as no limit.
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
                    SimpleDateFormat outputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                    SleepMeasurements measurements = new SleepMeasurements();
                    measurements.setSleepMasterId(cursor.getInt(cursor.getColumnIndex(columns[0])));
                    measurements.setUserId((cursor.getInt(cursor.getColumnIndex(columns[1]))));
                    measurements.setDate(cursor.getString(cursor.getColumnIndex(columns[2])));

                    // Millisecond timestamp from Date parsed as local yyyy-MM-dd HH:mm:ss; a Date
                    // without a time part throws, and the catch returns the rows mapped before it.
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
     * Counts the current user's live rows, NULL IsDeleted counting as live; 0 when there are none
     * or the query fails.
     */
    public int getMeasurementsCount() {
        int count = 0;
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        try {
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
        // Stays empty when the user has no live rows or the query fails.
        String date = "";
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        try {
            // IsDeleted = 0 has no ifnull here, so rows with a NULL IsDeleted are left out; Date
            // is ordered as text, which is chronological for the fixed-width yyyy-MM-dd HH:mm:ss
            // form.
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
     * Returns the live row with the given id for the current user, with its Date also parsed into
     * a millisecond timestamp; null when no row matches.
     */
    public SleepMeasurements getSleepMeasurementBySleepMasterId(int sleepMasterId) {


        // Get reference to readable DB
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();

        SleepMeasurements measurementDetails = null;
        try {

            // Includes IsPartiallyTransferData at index 21, which moves SleepDetails and
            // VeryLightSleep to 22 and 23.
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

            // IsDeleted is bound as the text 0 and compared without ifnull, so a NULL IsDeleted
            // does not match.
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
                cursor.moveToFirst();
                SimpleDateFormat outputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

                measurementDetails = new SleepMeasurements();

                measurementDetails.setSleepMasterId((cursor.getInt(cursor.getColumnIndex(columns[0]))));
                measurementDetails.setUserId((cursor.getInt(cursor.getColumnIndex(columns[1]))));
                measurementDetails.setDate(cursor.getString(cursor.getColumnIndex(columns[2])));
                // If Date does not parse, the exception leaves the object filled only up to Date,
                // and that partial object is still returned.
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

	/**
	 * To get header ranges for sleep graph
	 * 
	 * @param pUserId
	 *            - User identifier
	 * @param mode
	 *            - Selected range ("Day", "Week", "MONTH" or "Year")
	 * @return ArrayList<SleepAverage> - list of header ranges
	 */
	public ArrayList<SleepAverage> getSleepGraphHeaderRanges( int pUserId, String mode ) {
		// Lists the periods the sleep graph header can show for mode Day, Week, MONTH or Year,
		// read from the matching table and limited to dates from January 1 three years before the
		// current year. Any other mode leaves the table name empty, the query fails and an empty
		// list is returned.
		SQLiteDatabase sqLiteDatabase = DatabaseManager.getInstance().openDatabase();
		ArrayList<SleepAverage> sleepAverageListQuery = new ArrayList<SleepAverage>();

		try {
			Cursor cursor = null;
			String tableName = "";
			String columns[] = null;
			String selection = "";
			String orderBy = "";

			if ( mode.equals( "Day" ) ) {
				tableName = "SleepMaster";
				columns = new String[] { "Date", "date(Date)" };
				// Day mode reads raw rows with a strict IsDeleted=0 test and sorts by the Date
				// text.
				selection = "UserId=" + pUserId + " AND IsDeleted=0" + " AND Date >= (SELECT date('now', 'start of year', '-3 year'))";
				orderBy = columns[0];
			} else if ( mode.equals( "Week" ) ) {
				tableName = "SleepWeeklyAverages";
				// Week, month and year modes add a computed column named Date holding the
				// yyyy-MM-dd start of the period.
				columns = new String[] { "WeekStartDate", "WeekEndDate", "date(WeekStartDate) as Date" };
				orderBy = columns[0];
				selection = "UserId=" + pUserId + " AND Date >= (SELECT date('now', 'start of year', '-3 year'))";
			} else if ( mode.equals( "MONTH" ) ) {
				tableName = "SleepMonthlyAverages";
				// First-of-month date built from Year and zero-padded Month, as in
				// selectSleepInitialValuesByUserId.
				columns = new String[] { "Month", "Year", "date(Year || '-'" + " || substr('00' || Month, -2, 2)" + " || '-01') AS Date" };
				selection = "UserId=" + pUserId + " AND Date >= (SELECT date('now', 'start of year', '-3 year'))";
				orderBy = "Date";
			} else if ( mode.equals( "Year" ) ) {
				tableName = "SleepYearlyAverages";
				columns = new String[] { "Year", "date(YEAR || '-01-01') as Date" };
				orderBy = columns[0];
				selection = "UserId=" + pUserId + " AND Date >= (SELECT date('now', 'start of year', '-3 year'))";
			}

			// No selection arguments: the user id is part of the SQL text.
			cursor = sqLiteDatabase.query( tableName, columns, selection, null, null, null, orderBy );

			if ( cursor.getCount() > 0 ) {
				cursor.moveToFirst(); // move the cursor to first record

				while ( cursor.isAfterLast() == false ) {
					SleepAverage timelineObject = new SleepAverage();

					if ( mode.equals( "Day" ) ) {

						// Day entries carry only the full Date text; the other modes carry the
						// period fields as well as the derived date.
						String measurementDate = cursor.getString( cursor.getColumnIndex( columns[0] ) );
						timelineObject.setDate( measurementDate );

					} else if ( mode.equals( "Week" ) ) {

						String date = cursor.getString( cursor.getColumnIndex( "Date" ) );
						timelineObject.setDate( date );

						String weekStartDate = cursor.getString( cursor.getColumnIndex( columns[0] ) );
						timelineObject.setWeekStartDate( weekStartDate );

						String weekEndDate = cursor.getString( cursor.getColumnIndex( columns[1] ) );
						timelineObject.setWeekEndDate( weekEndDate );

					} else if ( mode.equals( "MONTH" ) ) {

						String date = cursor.getString( cursor.getColumnIndex( "Date" ) );
						timelineObject.setDate( date );

						int month = cursor.getInt( cursor.getColumnIndex( columns[0] ) );
						timelineObject.setMonth( month );

						int year = cursor.getInt( cursor.getColumnIndex( columns[1] ) );
						timelineObject.setYear( year );

					} else if ( mode.equals( "Year" ) ) {

						String date = cursor.getString( cursor.getColumnIndex( "Date" ) );
						timelineObject.setDate( date );

						int year = cursor.getInt( cursor.getColumnIndex( columns[0] ) );
						timelineObject.setYear( year );
					}

					sleepAverageListQuery.add( timelineObject );
					cursor.moveToNext();
				}
			}
			cursor.close();

		} catch ( Exception e ) {
			Log.e( TAG, "getSleepGraphHeaderRanges()", e ); //$NON-NLS-1$
			log.error( "getSleepGraphHeaderRanges() - ", e ); //$NON-NLS-1$
		} finally {
			if ( sqLiteDatabase != null && sqLiteDatabase.isOpen() ) {
				DatabaseManager.getInstance().closeDatabase();
			}
		}

		return sleepAverageListQuery;
	}

	/**
	 * To get date for calendar
	 * 
	 * @param userId
	 *            - User identifier
	 * @return ArrayList<String> - list of dates
	 */
	public ArrayList<String> getSleepDates( int userId ) {
		// Returns the day part of each distinct Date of the user's rows, in ascending order.
		// DISTINCT works on the full text, so two rows of one day with different times give that
		// day twice.
		SQLiteDatabase sqLiteDatabase = DatabaseManager.getInstance().openDatabase();
		ArrayList<String> dates = new ArrayList<String>();
		try {
			String query = "Select DISTINCT Date from SleepMaster where UserId = " + userId + " and IsDeleted=0" + " order by Date";
			Cursor cursor = sqLiteDatabase.rawQuery( query, null );

			if ( cursor.getCount() > 0 ) {

				cursor.moveToFirst(); // move the cursor to first record

				while ( cursor.isAfterLast() == false ) {
					String date = cursor.getString( cursor.getColumnIndex( "Date" ) );
					// The first ten characters are the yyyy-MM-dd part; a NULL or shorter Date
					// throws, and the catch returns the days collected so far.
					dates.add( date.substring( 0, 10 ) );
					cursor.moveToNext();
				}
			}
			cursor.close();
		} catch ( Exception e ) {
			Log.e( TAG, "getSleepDates()", e ); //$NON-NLS-1$
			log.error( "getSleepDates() - ", e ); //$NON-NLS-1$
		} finally {
			if ( sqLiteDatabase != null && sqLiteDatabase.isOpen() ) {
				DatabaseManager.getInstance().closeDatabase();
			}
		}

		return dates;
	}

	/**
	 * Fetch latest sleep measurement date time stamps.
	 * 
	 * @param pUserId
	 *            - User identifier
	 * @return ArrayList<GraphData> - list of dates
	 */
	public ArrayList<GraphData> getSleepTimelineHeaderRangesByUserId( int pUserId ) {
		// Returns the id and Date of every row of the user with IsDeleted exactly 0, oldest first
		// by Date text.
		SQLiteDatabase sqLiteDatabase = DatabaseManager.getInstance().openDatabase();
		ArrayList<GraphData> graphDataListQuery = new ArrayList<GraphData>();
		try {

			String columns[] = new String[] { "SleepMasterId", "Date" };
			String where = "UserId=" + pUserId + " AND IsDeleted = 0";
			String orderBy = "Date";
			Cursor cursor = sqLiteDatabase.query( "SleepMaster", columns, where, null, null, null, orderBy );

			if ( cursor.getCount() > 0 ) {
				cursor.moveToFirst(); // move the cursor to first record

				while ( cursor.isAfterLast() == false ) {
					GraphData timelineObject = new GraphData();
					int sleepMasterId = cursor.getInt( cursor.getColumnIndex( columns[0] ) );
					timelineObject.setSleepMasterId( sleepMasterId );

					String date = cursor.getString( cursor.getColumnIndex( columns[1] ) );
					timelineObject.setDate( date );

					graphDataListQuery.add( timelineObject );
					cursor.moveToNext();
				}
			}
			cursor.close();
		} catch ( Exception e ) {
			Log.e( TAG, "getSleepTimelineHeaderRanges()", e ); //$NON-NLS-1$
			log.error( "getSleepTimelineHeaderRanges() - ", e ); //$NON-NLS-1$
		} finally {
			if ( sqLiteDatabase != null && sqLiteDatabase.isOpen() ) {
				DatabaseManager.getInstance().closeDatabase();
			}
		}

		return graphDataListQuery;
	}

	/**
	 * To get various sleep stages data for displaying graph
	 * 
	 * @param stage
	 *            (i.e. selected category)
	 * @param mode
	 *            (i.e. selected segment control)
	 * @param startDate
	 *            - Start date
	 * @param endDate
	 *            - End date
	 * @return ArrayList<SleepAverage> - list of sleep stage Details
	 */
	public ArrayList<SleepAverage> getChartGraphData( String stage, int mode, String startDate, String endDate ) {
		// Fetches points for the graph body. Stages Day, Week and MONTH read raw rows of the
		// current user between startDate and endDate, compared as text; stage Year reads
		// SleepMonthlyAverages. mode then decides which fields are copied into each SleepAverage.
		SQLiteDatabase sqLiteDatabase = DatabaseManager.getInstance().openDatabase();
		ArrayList<SleepAverage> sleepAverageList = new ArrayList<SleepAverage>();

		try {
			String tableName = "";
			String where = "";
			String columns[] = null;
			String[] selectionArgs = null;
			if ( stage.equals( "Day" ) || stage.equals( "Week" ) || stage.equals( "MONTH" ) ) {
				tableName = "SleepMaster";
				columns = new String[] { "DeepSleep", "LightSleep", "VeryLightSleep", "Awake", "Date", "date(Date)" };
				where = "UserId=" + Constants.USER_ID + " AND IsDeleted=0" + " AND Date >= ? AND Date <= ?";
				// Text bounds: if stored Date values carry a time, an endDate of yyyy-MM-dd alone
				// sorts before any of them on that day, so rows of the end day are left out unless
				// the bound has a time too.
				selectionArgs = new String[] { String.valueOf( startDate ), String.valueOf( endDate ) };
			} else if ( stage.equals( "Year" ) ) {
				tableName = "SleepMonthlyAverages";
				// Normalises both bounds to yyyy-MM-dd: parse reads the leading date and ignores
				// trailing text, and format pads the fields. Example: an input with a time part
				// loses it, and a one-digit month becomes two digits.
				SimpleDateFormat sdf = new SimpleDateFormat( "yyyy-MM-dd",Locale.ENGLISH );
				Date mDate = sdf.parse(startDate);
				startDate = sdf.format(mDate);
				mDate = sdf.parse(endDate);
				endDate = sdf.format(mDate);
				// Year and Month are read back from positions 4 and 5, and the composite
				// first-of-month date is at position 6.
				columns = new String[] { "DeepSleep", "LightSleep", "VeryLightSleep", "Awake", "Year", "Month", "date(Year || " + "'-'" + " || substr('00' || Month, -2, 2)" + " || " + "'-01') AS Date" };
				where = "UserId=" + Constants.USER_ID + " AND Date >= ? AND Date <= ?";
				selectionArgs = new String[] { startDate, endDate };
			}

			// The sort key is the fourth entry of columns, Awake in both column lists, descending;
			// the fifth entry, Date or Year, is added as a second key in month mode or for the
			// Year stage in month or none mode. An unknown stage leaves columns null, this line
			// throws and an empty list is returned.
			String orderBy = ( mode == GRAPHMONTH || ( stage.equals( "Year" ) && ( mode == GRAPHMONTH || mode == GRAPHNONE ) ) ) ? columns[3] + " DESC, " + columns[4] + " DESC" : columns[3] + " DESC";

			Cursor cursor = sqLiteDatabase.query( tableName, columns, where, selectionArgs, null, null, orderBy );

			if ( cursor.getCount() > 0 ) {
				cursor.moveToFirst(); // move the cursor to first record

				while ( cursor.isAfterLast() == false ) {
					SleepAverage sleepAverage = new SleepAverage();
					if ( stage.equals( "Day" ) || stage.equals( "Week" ) || stage.equals( "MONTH" ) ) {
						// Year mode copies columns[4] as the year, and month mode also columns[5]
						// as the month; other modes copy columns[4] as the date.
						if ( mode == GRAPHYEAR ) {
							double deepSleep = cursor.getDouble( cursor.getColumnIndex( columns[0] ) );
							sleepAverage.setDeepSleep( deepSleep );

							double lightSleep = cursor.getDouble( cursor.getColumnIndex( columns[1] ) );
							sleepAverage.setLightSleep( lightSleep );

							// Very light sleep is read as a whole number while the other stages
							// are read as doubles, so an average of 42.6 becomes 42.
							int veryLightSleep = cursor.getInt(cursor.getColumnIndex(columns[2] ) );
							sleepAverage.setVeryLightSleep(veryLightSleep);

							double awake = cursor.getDouble( cursor.getColumnIndex( columns[3] ) );
							sleepAverage.setAwake( awake );

							int year = cursor.getInt( cursor.getColumnIndex( columns[4] ) );
							sleepAverage.setYear( year );
						} else if ( mode == GRAPHMONTH ) {
							double deepSleep = cursor.getDouble( cursor.getColumnIndex( columns[0] ) );
							sleepAverage.setDeepSleep( deepSleep );

							double lightSleep = cursor.getDouble( cursor.getColumnIndex( columns[1] ) );
							sleepAverage.setLightSleep( lightSleep );

							int veryLightSleep = cursor.getInt(cursor.getColumnIndex(columns[2] ) );
							sleepAverage.setVeryLightSleep(veryLightSleep);

							double awake = cursor.getDouble( cursor.getColumnIndex( columns[3] ) );
							sleepAverage.setAwake( awake );

							int year = cursor.getInt( cursor.getColumnIndex( columns[4] ) );
							sleepAverage.setYear( year );

							int month = cursor.getInt( cursor.getColumnIndex( columns[5] ) );
							sleepAverage.setMonth( month );
						} else {
							double deepSleep = cursor.getDouble( cursor.getColumnIndex( columns[0] ) );
							sleepAverage.setDeepSleep( deepSleep );

							double lightSleep = cursor.getDouble( cursor.getColumnIndex( columns[1] ) );
							sleepAverage.setLightSleep( lightSleep );

							double veryLightSleep = cursor.getInt(cursor.getColumnIndex(columns[2] ) );
							sleepAverage.setVeryLightSleep( (int) veryLightSleep);

							double awake = cursor.getDouble( cursor.getColumnIndex( columns[3] ) );
							sleepAverage.setAwake( awake );

							String date = cursor.getString( cursor.getColumnIndex( columns[4] ) );
							sleepAverage.setDate( date );
						}
					} else if ( stage.equals( "Year" ) ) {
						// For the Year stage GRAPHNONE is handled like month mode.
						if ( mode == GRAPHYEAR ) {
							double deepSleep = cursor.getDouble( cursor.getColumnIndex( columns[0] ) );
							sleepAverage.setDeepSleep( deepSleep );

							double lightSleep = cursor.getDouble( cursor.getColumnIndex( columns[1] ) );
							sleepAverage.setLightSleep( lightSleep );

							int veryLightSleep = cursor.getInt(cursor.getColumnIndex(columns[2] ) );
							sleepAverage.setVeryLightSleep(veryLightSleep);

							double awake = cursor.getDouble( cursor.getColumnIndex( columns[3] ) );
							sleepAverage.setAwake( awake );

							int year = cursor.getInt( cursor.getColumnIndex( columns[4] ) );
							sleepAverage.setYear( year );
						} else if ( mode == GRAPHMONTH || mode == GRAPHNONE ) {
							double deepSleep = cursor.getDouble( cursor.getColumnIndex( columns[0] ) );
							sleepAverage.setDeepSleep( deepSleep );

							double lightSleep = cursor.getDouble( cursor.getColumnIndex( columns[1] ) );
							sleepAverage.setLightSleep( lightSleep );

							double veryLightSleep = cursor.getInt(cursor.getColumnIndex(columns[2] ) );
							sleepAverage.setVeryLightSleep( (int) veryLightSleep);

							double awake = cursor.getDouble( cursor.getColumnIndex( columns[3] ) );
							sleepAverage.setAwake( awake );

							int year = cursor.getInt( cursor.getColumnIndex( columns[4] ) );
							sleepAverage.setYear( year );

							int month = cursor.getInt( cursor.getColumnIndex( columns[5] ) );
							sleepAverage.setMonth( month );
						} else {
							double deepSleep = cursor.getDouble( cursor.getColumnIndex( columns[0] ) );
							sleepAverage.setDeepSleep( deepSleep );

							double lightSleep = cursor.getDouble( cursor.getColumnIndex( columns[1] ) );
							sleepAverage.setLightSleep( lightSleep );

							int veryLightSleep = cursor.getInt(cursor.getColumnIndex(columns[2] ) );
							sleepAverage.setVeryLightSleep(veryLightSleep);

							double awake = cursor.getDouble( cursor.getColumnIndex( columns[3] ) );
							sleepAverage.setAwake( awake );

							String date = cursor.getString( cursor.getColumnIndex( columns[4] ) );
							sleepAverage.setDate( date );
						}
					}

					sleepAverageList.add( sleepAverage );
					cursor.moveToNext();
				}
			}
			cursor.close();

		} catch ( Exception e ) {
			Log.e( TAG, "getChartGraphData() - " + e );
			log.error( "getChartGraphData() - " + e );
		} finally {
			if ( sqLiteDatabase != null && sqLiteDatabase.isOpen() )
				DatabaseManager.getInstance().closeDatabase();
		}

		return sleepAverageList;
	}

	/**
     * Count number of sleep measurements fetched in a date range.
     *
     * @param startDate - start date of date range
     * @param endDate - end date of date range.
     * @return number of sleep measurements
     */
    public int countSleepMeasurmentsFromStartDateToEndDate(String startDate, String endDate) {

        // Counts the current user's live rows with Date between the bounds, inclusive, compared as
        // text. Example: with a stored Date of D 23:10:00, an endDate of D excludes it and an
        // endDate of D 23:59:59 includes it.
        SQLiteDatabase sqLiteDatabase = DatabaseManager.getInstance().openDatabase();
        int items = 0;
        try {
            Cursor cursor = sqLiteDatabase.query(
                    "SleepMaster", new String[]{"COUNT(*) as count"},
                    "UserId = " + Constants.USER_ID +
                            " AND ifnull(IsDeleted,0) = 0 AND Date >= ? AND Date <= ?",
                    new String[]{String.valueOf(startDate), String.valueOf(endDate)},
                    null, null, null, null);
            if(cursor != null && cursor.getCount() > 0){
                if (cursor.moveToFirst()) {
                    items = cursor.getInt(cursor.getColumnIndex("count"));
                }
            }
            cursor.close();

        } catch (Exception e) {
            Log.e(TAG, "countSleepMeasurmentsFromStartDateToEndDate()", e);
            log.error("countSleepMeasurmentsFromStartDateToEndDate() - ", e);
        } finally {
            if (sqLiteDatabase != null && sqLiteDatabase.isOpen()) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }
        return items;
    }

    /**
     * Fetch sleep measurements in a date range, newest first.
     *
     * @param startDate - start date of date range
     * @param endDate - end date of date range
     * @param limit - maximum number of rows; no limit when zero or less
     * @return list of sleep measurements
     */
    public ArrayList<SleepMeasurements> getSleepMeasurmentListFromStartDateToEndDate(
            String startDate, String endDate, int limit) {
        // Returns the current user's live rows in the range, newest first, each with a millisecond
        // timestamp; a limit of zero or less returns all matches.
        SQLiteDatabase sqLiteDatabase = DatabaseManager.getInstance().openDatabase();
        ArrayList<SleepMeasurements> sleepMeasurements = new ArrayList<>();

        try {
            String[] sleepFields = new String[]{"SleepMasterId",
                    "Date",
                    "TotalSleep",
                    "DeepSleep",
                    "LightSleep",
                    "Awake",
                    "GoalSleep",
                    "Comment",
                    "IncludeInGraph",
                    "IsAddedManually",
                    "IsPartiallyTransferData",
                    "SleepDetails",
                    "VeryLightSleep"
            };
            String whereClause = "UserId = " + Constants.USER_ID
                    + " AND ifnull(IsDeleted,0) = 0 AND Date >= ? AND Date <= ?";
            String[] whereArgs = new String[]{String.valueOf(startDate), String.valueOf(endDate)};

            Cursor sleepCursor;
            if (limit <= 0) {
                sleepCursor = sqLiteDatabase.query(
                        "SleepMaster", sleepFields, whereClause, whereArgs,
                        null, null, "Date DESC", null);
            } else {
                sleepCursor = sqLiteDatabase.query(
                        "SleepMaster", sleepFields, whereClause, whereArgs,
                        null, null, "Date DESC", String.valueOf(limit));
            }

            if (sleepCursor != null && sleepCursor.getCount() > 0) {
                // One parser for the whole loop, applied to Date plus a trailing 00:00:00: a
                // date-only value parses as local midnight, and for a value that already has a
                // time, parsing stops after the pattern and the appended text is ignored.
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                while (sleepCursor.moveToNext()) {
                    SleepMeasurements sleepMeasurement = new SleepMeasurements();
                    String date = sleepCursor.getString(sleepCursor.getColumnIndex(sleepFields[1]));
                    sleepMeasurement.setSleepMasterId(
                            sleepCursor.getInt(sleepCursor.getColumnIndex(sleepFields[0])));
                    sleepMeasurement.setDate(date);
                    sleepMeasurement.setMeasurementTimeStamp(
                            simpleDateFormat.parse(date + " 00:00:00").getTime());
                    sleepMeasurement.setTotalSleep(
                            sleepCursor.getInt(sleepCursor.getColumnIndex(sleepFields[2])));
                    sleepMeasurement.setDeepSleep(
                            sleepCursor.getInt(sleepCursor.getColumnIndex(sleepFields[3])));
                    sleepMeasurement.setLightSleep(
                            sleepCursor.getInt(sleepCursor.getColumnIndex(sleepFields[4])));
                    sleepMeasurement.setAwake(
                            sleepCursor.getInt(sleepCursor.getColumnIndex(sleepFields[5])));
                    sleepMeasurement.setGoalSleep(
                            sleepCursor.getInt(sleepCursor.getColumnIndex(sleepFields[6])));
                    sleepMeasurement.setComment(
                            sleepCursor.getString(sleepCursor.getColumnIndex(sleepFields[7])));
                    sleepMeasurement.setIncludeInGraph(
                            sleepCursor.getInt(sleepCursor.getColumnIndex(sleepFields[8])) == 1);
                    sleepMeasurement.setIsAddedManually(
                            (sleepCursor.getInt(sleepCursor.getColumnIndex(sleepFields[9]))== 1));
                    sleepMeasurement.setIsPartiallyTransferData(
                            (sleepCursor.getInt(sleepCursor.getColumnIndex(sleepFields[10])) == 1));
                    // SleepDetails is copied here even when NULL, unlike the guarded copies in the
                    // other mappers.
                    sleepMeasurement.setSleepDetailsJson(
                            sleepCursor.getString(sleepCursor.getColumnIndex(sleepFields[11])));
                    sleepMeasurement.setVeryLightSleep(
                            sleepCursor.getInt(sleepCursor.getColumnIndex(sleepFields[12])));
                    sleepMeasurements.add(sleepMeasurement);
                }
            }
            sleepCursor.close();

        } catch (Exception e) {
            Log.e(TAG, "getSleepMeasurmentListFromStartDateToEndDate()", e);
            log.error("getSleepMeasurmentListFromStartDateToEndDate() - ", e);
        } finally {
            if (sqLiteDatabase != null && sqLiteDatabase.isOpen()) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }

        return sleepMeasurements;
    }

    /**
     * Returns list of sleep related to specified date and user
     *
     * @param mdate String containing date
     * @param uId   integer user identification
     * @return list of sleeps
     */
    public ArrayList<SleepMeasurements> SelectSleepMeasurementsByDate(String mdate, int uId) {
        // If mdate does not parse as yyyy-MM-dd HH:mm:ss, measurementdate keeps mdate exactly as
        // given, and only measurementdate is used afterwards.
        Date parsedDate = new Date();
        // Both formats use the default locale implicitly; a date-time argument is reduced to its
        // yyyy-MM-dd part for the prefix match below.
        SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        SimpleDateFormat outputFormat = new SimpleDateFormat("yyyy-MM-dd");
        String measurementdate = mdate;
        try {
            parsedDate = inputFormat.parse(mdate);
            Log.e("parsedDate", "parsedDate : " + parsedDate.toString());
            measurementdate = outputFormat.format(parsedDate);
            Log.e("parsedDate", "parsedDate : " + measurementdate);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        Log.e("SleepCurrent User", "Current User => " + uId + " MeasurementDate => " + measurementdate);


        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
        ArrayList<SleepMeasurements> sleepMeasurementsList = null;
        try {

            // LIKE with the day followed by % matches Date texts starting with that day. uId is
            // placed in the SQL text and used, unlike the current-user queries elsewhere.
            String selectQuery = "Select * From SleepMaster where UserId = " + uId + " and Date LIKE ?" + " and ifnull(IsDeleted,0) = 0 Order By date(Date) desc, SleepMasterId desc";
            String[] columns = {"SleepMasterId", "UserId", "Date", "TotalSleep",
                    "DeepSleep", "LightSleep", "Awake", "GoalSleep", "Comment",
                    "IncludeInGraph", "IsAddedManually", "IsUpdatedManually",
                    "DeviceId", "CreatedDate", "UpdatedDate", "Revision",
                    "DeletedDate", "IsDeleted", "GlobalTime", "Source", "UpdatedSource", "SleepDetails", "VeryLightSleep"};
            Cursor cursor = database.rawQuery(selectQuery, new String[]{measurementdate + "%"});
            sleepMeasurementsList = new ArrayList<SleepMeasurements>();
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    SleepMeasurements sleepMeasurements = new SleepMeasurements();

                    sleepMeasurements.setSleepMasterId(cursor.getInt(cursor.getColumnIndex(columns[0])));
                    sleepMeasurements.setUserId(cursor.getInt(cursor.getColumnIndex(columns[1])));
                    sleepMeasurements.setDate(cursor.getString(cursor.getColumnIndex(columns[2])));
                    sleepMeasurements.setTotalSleep(cursor.getInt(cursor.getColumnIndex(columns[3])));
                    sleepMeasurements.setDeepSleep(cursor.getInt(cursor.getColumnIndex(columns[4])));
                    sleepMeasurements.setLightSleep(cursor.getInt(cursor.getColumnIndex(columns[5])));
                    sleepMeasurements.setAwake(cursor.getInt(cursor.getColumnIndex(columns[6])));
                    sleepMeasurements.setGoalSleep(cursor.getInt(cursor.getColumnIndex(columns[7])));
                    sleepMeasurements.setComment(cursor.getString(cursor.getColumnIndex(columns[8])));
                    // Flag mapping written out as if and else; the result is the same as comparing
                    // with 1.
                    if (cursor.getInt(cursor.getColumnIndex(columns[9])) == 1)
                        sleepMeasurements.setIncludeInGraph(true);
                    else
                        sleepMeasurements.setIncludeInGraph(false);

                    if (cursor.getInt(cursor.getColumnIndex(columns[10])) == 1)
                        sleepMeasurements.setIsAddedManually(true);
                    else
                        sleepMeasurements.setIsAddedManually(false);

                    if (cursor.getInt(cursor.getColumnIndex(columns[11])) == 1)
                        sleepMeasurements.setIsUpdatedManually(true);
                    else
                        sleepMeasurements.setIsUpdatedManually(false);
                    sleepMeasurements.setDeviceId(cursor.getInt(cursor.getColumnIndex(columns[12])));
                    if (cursor.getString(cursor.getColumnIndex(columns[13])) != null)
                        sleepMeasurements.setCreatedDate(cursor.getString(cursor.getColumnIndex(columns[13])));
                    if (cursor.getString(cursor.getColumnIndex(columns[14])) != null)
                        sleepMeasurements.setUpdatedDate(cursor.getString(cursor.getColumnIndex(columns[14])));
                    sleepMeasurements.setRevision(cursor.getInt(cursor.getColumnIndex(columns[15])));

                    if (cursor.getString(cursor.getColumnIndex(columns[16])) != null)
                        sleepMeasurements.setDeletedDate(cursor.getString(cursor.getColumnIndex(columns[16])));
                    if (cursor.getInt(cursor.getColumnIndex(columns[17])) == 1)
                        sleepMeasurements.setIsDeleted(true);
                    else
                        sleepMeasurements.setIsDeleted(false);


                    if (cursor.getString(cursor.getColumnIndex(columns[18])) != null)
                        sleepMeasurements.setGlobalTime(cursor.getString(cursor.getColumnIndex(columns[18])));
                    sleepMeasurements.setSource(cursor.getString(cursor.getColumnIndex(columns[19])));
                    if (cursor.getString(cursor.getColumnIndex(columns[20])) != null)
                        sleepMeasurements.setUpdatedSource(cursor.getString(cursor.getColumnIndex(columns[20])));

                    if (cursor.getString(cursor.getColumnIndex(columns[21])) != null)
                        sleepMeasurements.setSleepDetailsJson(cursor.getString(cursor.getColumnIndex(columns[21])));
                    sleepMeasurements.setVeryLightSleep(cursor.getInt(cursor.getColumnIndex(columns[22])));

                    sleepMeasurementsList.add(sleepMeasurements);
                }
            }
            cursor.close();

        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "selectSleepMeasurementsByUserId() - " + e);
            log.error("selectSleepMeasurementsByUserId() - " + e);
        } finally {
            if (database != null && database.isOpen()) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }
        return sleepMeasurementsList;
    }


    /**
     * Live rows of all users whose Date lies between the two arguments. startDate is bound as the
     * lower bound and endDate as the upper, so a start later than the end returns nothing.
     */
    public ArrayList<SleepMeasurements> getSleepMeasurementData(String endDate, String startDate) {
        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
        ArrayList<SleepMeasurements> sleepMeasurementsList = null;
        try {

            // No UserId condition in this query.
            String selectQuery = "Select * From SleepMaster WHERE ifnull(IsDeleted,0) = 0 AND Date BETWEEN ? AND ?";
            String[] columns = {"SleepMasterId", "UserId", "Date", "TotalSleep",
                    "DeepSleep", "LightSleep", "Awake", "GoalSleep", "Comment",
                    "IncludeInGraph", "IsAddedManually", "IsUpdatedManually",
                    "DeviceId", "CreatedDate", "UpdatedDate", "Revision",
                    "DeletedDate", "IsDeleted", "GlobalTime", "Source", "UpdatedSource", "SleepDetails", "VeryLightSleep"};
            Cursor cursor = database.rawQuery(selectQuery, new String[]{startDate, endDate});
            sleepMeasurementsList = new ArrayList<SleepMeasurements>();
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    SleepMeasurements sleepMeasurements = new SleepMeasurements();

                    sleepMeasurements.setSleepMasterId(cursor.getInt(cursor.getColumnIndex(columns[0])));
                    sleepMeasurements.setUserId(cursor.getInt(cursor.getColumnIndex(columns[1])));
                    sleepMeasurements.setDate(cursor.getString(cursor.getColumnIndex(columns[2])));
                    sleepMeasurements.setTotalSleep(cursor.getInt(cursor.getColumnIndex(columns[3])));
                    sleepMeasurements.setDeepSleep(cursor.getInt(cursor.getColumnIndex(columns[4])));
                    sleepMeasurements.setLightSleep(cursor.getInt(cursor.getColumnIndex(columns[5])));
                    sleepMeasurements.setAwake(cursor.getInt(cursor.getColumnIndex(columns[6])));
                    sleepMeasurements.setGoalSleep(cursor.getInt(cursor.getColumnIndex(columns[7])));
                    sleepMeasurements.setComment(cursor.getString(cursor.getColumnIndex(columns[8])));
                    if (cursor.getInt(cursor.getColumnIndex(columns[9])) == 1)
                        sleepMeasurements.setIncludeInGraph(true);
                    else
                        sleepMeasurements.setIncludeInGraph(false);

                    if (cursor.getInt(cursor.getColumnIndex(columns[10])) == 1)
                        sleepMeasurements.setIsAddedManually(true);
                    else
                        sleepMeasurements.setIsAddedManually(false);

                    if (cursor.getInt(cursor.getColumnIndex(columns[11])) == 1)
                        sleepMeasurements.setIsUpdatedManually(true);
                    else
                        sleepMeasurements.setIsUpdatedManually(false);
                    sleepMeasurements.setDeviceId(cursor.getInt(cursor.getColumnIndex(columns[12])));
                    if (cursor.getString(cursor.getColumnIndex(columns[13])) != null)
                        sleepMeasurements.setCreatedDate(cursor.getString(cursor.getColumnIndex(columns[13])));
                    if (cursor.getString(cursor.getColumnIndex(columns[14])) != null)
                        sleepMeasurements.setUpdatedDate(cursor.getString(cursor.getColumnIndex(columns[14])));
                    sleepMeasurements.setRevision(cursor.getInt(cursor.getColumnIndex(columns[15])));

                    if (cursor.getString(cursor.getColumnIndex(columns[16])) != null)
                        sleepMeasurements.setDeletedDate(cursor.getString(cursor.getColumnIndex(columns[16])));
                    if (cursor.getInt(cursor.getColumnIndex(columns[17])) == 1)
                        sleepMeasurements.setIsDeleted(true);
                    else
                        sleepMeasurements.setIsDeleted(false);


                    if (cursor.getString(cursor.getColumnIndex(columns[18])) != null)
                        sleepMeasurements.setGlobalTime(cursor.getString(cursor.getColumnIndex(columns[18])));
                    sleepMeasurements.setSource(cursor.getString(cursor.getColumnIndex(columns[19])));
                    if (cursor.getString(cursor.getColumnIndex(columns[20])) != null)
                        sleepMeasurements.setUpdatedSource(cursor.getString(cursor.getColumnIndex(columns[20])));

                    if (cursor.getString(cursor.getColumnIndex(columns[21])) != null)
                        sleepMeasurements.setSleepDetailsJson(cursor.getString(cursor.getColumnIndex(columns[21])));
                    sleepMeasurements.setVeryLightSleep(cursor.getInt(cursor.getColumnIndex(columns[22])));

                    sleepMeasurementsList.add(sleepMeasurements);
                }
            }
            cursor.close();

        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "selectSleepMeasurementsByUserId() - " + e);
            log.error("selectSleepMeasurementsByUserId() - " + e);
        } finally {
            if (database != null && database.isOpen()) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }
        return sleepMeasurementsList;
    }


    /**
     * Distinct Date texts of the user's live rows, in no defined order; the user id is quoted as
     * text in the SQL.
     */
    public ArrayList<String> getSleepDatesForDiary(int selUser) {
        String selectQuery = "SELECT DISTINCT Date FROM SleepMaster where UserId = '" + selUser + "' and ifnull(IsDeleted,0) = 0";

        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
        Cursor cursor = database.rawQuery(selectQuery, null);

        ArrayList<String> dates = new ArrayList<String>();
        // moveToFirst returns false on an empty result, which skips the loop and returns an empty
        // list.
        if (cursor != null && cursor.moveToFirst()) {
            do {
                dates.add(cursor.getString(0));

            } while (cursor.moveToNext());
        }

        cursor.close();
        DatabaseManager.getInstance().closeDatabase();
        return dates;
    }

    /**
     * Full details of live medications linked to a sleep record through live links. SELECT * over
     * both tables returns some names twice, such as MedicationId and Source, and getColumnIndex
     * picks one of them.
     */
    public ArrayList<Medication> getMedicationData(int measureId) {
        ArrayList<Medication> medicationArray = new ArrayList<Medication>();
        String selectQueryAllMedication = "Select * From MeasurementMedicationRef mref,Medication m where m.IsDeleted=0 AND mref.IsDeleted=0 AND m.MedicationId=mref.MedicationId and SleepMasterId=" + measureId;
        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();

        Cursor cursor = database.rawQuery(selectQueryAllMedication, null);
        if (cursor.getCount() != 0) {
            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    Medication medication = new Medication();
                    medication.setMedicationId(cursor.getInt(
                            cursor.getColumnIndex("MedicationId")));
                    medication.setMedicationName(cursor.getString(cursor
                            .getColumnIndex("MedicationName")));
                    medication.setDoseUnit(cursor.getString(cursor
                            .getColumnIndex("DoseUnit")));
                    medication.setDoseValue(cursor.getDouble(cursor
                            .getColumnIndex("Dose")));
                    medication.setStrength(cursor.getDouble(cursor
                            .getColumnIndex("Strength")));
                    medication.setStrengthUnit(cursor.getString(cursor
                            .getColumnIndex("StrengthUnit")));
                    medication.setHowTaken(cursor.getString(cursor
                            .getColumnIndex("HowTaken")));
                    medication.setHowOftenTaken(cursor.getString(cursor
                            .getColumnIndex("HowOftenTaken")));
                    medication.setReasonForTaking(cursor.getString(cursor
                            .getColumnIndex("ReasonForTaking")));
                    medication.setNote(cursor.getString(cursor
                            .getColumnIndex("Note")));
                    medication.setSource(cursor.getString(cursor
                            .getColumnIndex("Source")));
                    medicationArray.add(medication);
                    cursor.moveToNext();
                }
            }
        }
        cursor.close();
        DatabaseManager.getInstance().closeDatabase();
        return medicationArray;
    }

    /**
     * Static count of the current user's live rows with Date between curdate and startdate
     * inclusive; curdate is bound as the lower bound, so the arguments have to be in ascending
     * order. The matching rows are loaded just to be counted.
     */
    public static int getSleepCount(String curdate, String startdate) {


        String selectQuery = "SELECT  * FROM SleepMaster WHERE UserId = " + Constants.USER_ID + " and ifnull(IsDeleted,0) = 0" + " AND Date BETWEEN ? AND ?";
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        Cursor cursor = db.rawQuery(selectQuery, new String[]{curdate, startdate});

        int count = cursor.getCount();
        cursor.close();
        DatabaseManager.getInstance().closeDatabase();

        return count;
    }

    /**
     * Range query returning a list that is empty when nothing matches and null only if the query
     * fails before the list is created.
     */
    public ArrayList<SleepMeasurements> selectSleepMeasurementsByUserIdDate(int uId, String firstDay, String lastDay) {
        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
        ArrayList<SleepMeasurements> sleepMeasurementsList = null;
        try {

            // BETWEEN is inclusive and compares text, so a bare lastDay excludes rows timed later
            // on that day.
            String selectQueryOrderByDateDesc = "UserId=? AND ifnull(IsDeleted,0) = 0" + " AND Date BETWEEN ? AND ?";
            String[] columns = {"SleepMasterId", "UserId", "Date", "TotalSleep",
                    "DeepSleep", "LightSleep", "Awake", "GoalSleep", "Comment",
                    "IncludeInGraph", "IsAddedManually", "IsUpdatedManually",
                    "DeviceId", "CreatedDate", "UpdatedDate", "Revision",
                    "DeletedDate", "IsDeleted", "GlobalTime", "Source", "UpdatedSource", "SleepDetails", "VeryLightSleep"};
            // the user filter uses the current user, not uId
            Cursor cursor = database.query("SleepMaster", columns, selectQueryOrderByDateDesc,
                    new String[]{String.valueOf(Constants.USER_ID), firstDay, lastDay}, null, null,
                    "date(Date) DESC, SleepMasterId DESC");
            sleepMeasurementsList = new ArrayList<SleepMeasurements>();
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    SleepMeasurements sleepMeasurements = new SleepMeasurements();

                    sleepMeasurements.setSleepMasterId(cursor.getInt(cursor.getColumnIndex(columns[0])));
                    sleepMeasurements.setUserId(cursor.getInt(cursor.getColumnIndex(columns[1])));
                    sleepMeasurements.setDate(cursor.getString(cursor.getColumnIndex(columns[2])));
                    sleepMeasurements.setTotalSleep(cursor.getInt(cursor.getColumnIndex(columns[3])));
                    sleepMeasurements.setDeepSleep(cursor.getInt(cursor.getColumnIndex(columns[4])));
                    sleepMeasurements.setLightSleep(cursor.getInt(cursor.getColumnIndex(columns[5])));
                    sleepMeasurements.setAwake(cursor.getInt(cursor.getColumnIndex(columns[6])));
                    sleepMeasurements.setGoalSleep(cursor.getInt(cursor.getColumnIndex(columns[7])));
                    sleepMeasurements.setComment(cursor.getString(cursor.getColumnIndex(columns[8])));
                    if (cursor.getInt(cursor.getColumnIndex(columns[9])) == 1)
                        sleepMeasurements.setIncludeInGraph(true);
                    else
                        sleepMeasurements.setIncludeInGraph(false);

                    if (cursor.getInt(cursor.getColumnIndex(columns[10])) == 1)
                        sleepMeasurements.setIsAddedManually(true);
                    else
                        sleepMeasurements.setIsAddedManually(false);

                    if (cursor.getInt(cursor.getColumnIndex(columns[11])) == 1)
                        sleepMeasurements.setIsUpdatedManually(true);
                    else
                        sleepMeasurements.setIsUpdatedManually(false);
                    sleepMeasurements.setDeviceId(cursor.getInt(cursor.getColumnIndex(columns[12])));
                    if (cursor.getString(cursor.getColumnIndex(columns[13])) != null)
                        sleepMeasurements.setCreatedDate(cursor.getString(cursor.getColumnIndex(columns[13])));
                    if (cursor.getString(cursor.getColumnIndex(columns[14])) != null)
                        sleepMeasurements.setUpdatedDate(cursor.getString(cursor.getColumnIndex(columns[14])));
                    sleepMeasurements.setRevision(cursor.getInt(cursor.getColumnIndex(columns[15])));

                    if (cursor.getString(cursor.getColumnIndex(columns[16])) != null)
                        sleepMeasurements.setDeletedDate(cursor.getString(cursor.getColumnIndex(columns[16])));
                    sleepMeasurements.setIsDeleted((cursor.getInt(cursor.getColumnIndex(columns[17])) == 1));

                    if (cursor.getString(cursor.getColumnIndex(columns[18])) != null)
                        sleepMeasurements.setGlobalTime(cursor.getString(cursor.getColumnIndex(columns[18])));
                    sleepMeasurements.setSource(cursor.getString(cursor.getColumnIndex(columns[19])));
                    if (cursor.getString(cursor.getColumnIndex(columns[20])) != null)
                        sleepMeasurements.setUpdatedSource(cursor.getString(cursor.getColumnIndex(columns[20])));

                    if (cursor.getString(cursor.getColumnIndex(columns[21])) != null)
                        sleepMeasurements.setSleepDetailsJson(cursor.getString(cursor.getColumnIndex(columns[21])));
                    sleepMeasurements.setVeryLightSleep(cursor.getInt(cursor.getColumnIndex(columns[22])));

                    sleepMeasurementsList.add(sleepMeasurements);
                }
            }
            cursor.close();

        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "selectSleepMeasurementsByUserId() - " + e);
            log.error("selectSleepMeasurementsByUserId() - " + e);
        } finally {
            if (database != null && database.isOpen()) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }
        return sleepMeasurementsList;
    }

    /**
     * Returns the first live row of the current user whose Date equals the given text exactly, the
     * highest SleepMasterId when several share it; null when none matches.
     */
    public SleepMeasurements selectSleepMeasurementsByUserIdAndDate(int uId, String date) {
        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
        SleepMeasurements sleepMeasurements = null;
        try {
            String selectQueryByDate = "UserId=? AND ifnull(IsDeleted,0) = 0" + " AND Date=?";
            String[] columns = {"SleepMasterId", "UserId", "Date", "TotalSleep",
                    "DeepSleep", "LightSleep", "Awake", "GoalSleep", "Comment",
                    "IncludeInGraph", "IsAddedManually", "IsUpdatedManually",
                    "DeviceId", "CreatedDate", "UpdatedDate", "Revision",
                    "DeletedDate", "IsDeleted", "GlobalTime", "Source", "UpdatedSource", "SleepDetails", "VeryLightSleep"};
            Cursor cursor = database.query("SleepMaster", columns, selectQueryByDate,
                    new String[]{String.valueOf(Constants.USER_ID), date}, null, null,
                    "date(Date) DESC, SleepMasterId DESC");

            if (cursor != null && cursor.getCount() > 0) {
                sleepMeasurements = new SleepMeasurements();
                cursor.moveToFirst();
                sleepMeasurements.setSleepMasterId(cursor.getInt(cursor.getColumnIndex(columns[0])));
                sleepMeasurements.setUserId(cursor.getInt(cursor.getColumnIndex(columns[1])));
                sleepMeasurements.setDate(cursor.getString(cursor.getColumnIndex(columns[2])));
                sleepMeasurements.setTotalSleep(cursor.getInt(cursor.getColumnIndex(columns[3])));
                sleepMeasurements.setDeepSleep(cursor.getInt(cursor.getColumnIndex(columns[4])));
                sleepMeasurements.setLightSleep(cursor.getInt(cursor.getColumnIndex(columns[5])));
                sleepMeasurements.setAwake(cursor.getInt(cursor.getColumnIndex(columns[6])));
                sleepMeasurements.setGoalSleep(cursor.getInt(cursor.getColumnIndex(columns[7])));
                sleepMeasurements.setComment(cursor.getString(cursor.getColumnIndex(columns[8])));
                if (cursor.getInt(cursor.getColumnIndex(columns[9])) == 1)
                    sleepMeasurements.setIncludeInGraph(true);
                else
                    sleepMeasurements.setIncludeInGraph(false);

                if (cursor.getInt(cursor.getColumnIndex(columns[10])) == 1)
                    sleepMeasurements.setIsAddedManually(true);
                else
                    sleepMeasurements.setIsAddedManually(false);

                if (cursor.getInt(cursor.getColumnIndex(columns[11])) == 1)
                    sleepMeasurements.setIsUpdatedManually(true);
                else
                    sleepMeasurements.setIsUpdatedManually(false);
                sleepMeasurements.setDeviceId(cursor.getInt(cursor.getColumnIndex(columns[12])));
                if (cursor.getString(cursor.getColumnIndex(columns[13])) != null)
                    sleepMeasurements.setCreatedDate(cursor.getString(cursor.getColumnIndex(columns[13])));
                if (cursor.getString(cursor.getColumnIndex(columns[14])) != null)
                    sleepMeasurements.setUpdatedDate(cursor.getString(cursor.getColumnIndex(columns[14])));
                sleepMeasurements.setRevision(cursor.getInt(cursor.getColumnIndex(columns[15])));

                if (cursor.getString(cursor.getColumnIndex(columns[16])) != null)
                    sleepMeasurements.setDeletedDate(cursor.getString(cursor.getColumnIndex(columns[16])));
                sleepMeasurements.setIsDeleted((cursor.getInt(cursor.getColumnIndex(columns[17])) == 1));

                if (cursor.getString(cursor.getColumnIndex(columns[18])) != null)
                    sleepMeasurements.setGlobalTime(cursor.getString(cursor.getColumnIndex(columns[18])));
                sleepMeasurements.setSource(cursor.getString(cursor.getColumnIndex(columns[19])));
                if (cursor.getString(cursor.getColumnIndex(columns[20])) != null)
                    sleepMeasurements.setUpdatedSource(cursor.getString(cursor.getColumnIndex(columns[20])));

                if (cursor.getString(cursor.getColumnIndex(columns[21])) != null)
                    sleepMeasurements.setSleepDetailsJson(cursor.getString(cursor.getColumnIndex(columns[21])));
                sleepMeasurements.setVeryLightSleep(cursor.getInt(cursor.getColumnIndex(columns[22])));
            }
            cursor.close();

        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "selectSleepMeasurementsByUserId() - " + e);
            log.error("selectSleepMeasurementsByUserId() - " + e);
        } finally {
            if (database != null && database.isOpen()) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }
        return sleepMeasurements;
    }

}
