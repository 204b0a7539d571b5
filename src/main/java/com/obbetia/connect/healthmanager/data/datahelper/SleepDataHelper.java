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
     * Every query method follows the same pattern: open through DatabaseManager, build new objects
     * from the cursor rows, and close in finally.
     */
    private static final String TAG = "SleepDataHelper";

    /**
     * Errors go to this named logger in addition to Logcat.
     */
    private final Logger log = LoggerFactory.getLogger("api_log");
    private final int GRAPHWEEK = 1, GRAPHDAY = 0, GRAPHMONTH = 2, GRAPHYEAR = 3, GRAPHNONE = -1;
    private final String WEEK = "Week", DAY = "Day", MONTH = "MONTH", YEAR = "Year";
    /**
     * maxValue starts at 0.0 by Java default, matching the explicit start value of minValue. Both
     * hold whatever callers set; no query in this class changes them.
     */
    private double maxValue;
    private double minValue = 0;
    private Context context = null;
    private String referenceDate = "";

    public SleepDataHelper(Context context) {
        this.context = context;
    }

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

        // The database is opened outside the try. If opening fails, the exception goes to the
        // caller and the finally block never runs, so there is nothing to hand back.
        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
        ArrayList<SleepMeasurements> sleepMeasurementsList = null;

        try {
            // The mapping below addresses columns as SELECT_COLUMNS[n], so the position of each
            // name in this array decides which setter receives it. Reordering or inserting names
            // shifts every later index.
            String[] SELECT_COLUMNS = {"SleepMasterId", "UserId", "Date", "TotalSleep", "DeepSleep", "LightSleep",
                    "Awake", "GoalSleep", "Comment", "IncludeInGraph", "IsAddedManually", "IsUpdatedManually",
                    "DeviceId", "CreatedDate", "UpdatedDate", "Revision", "DeletedDate", "IsDeleted",
                    "GlobalTime", "Source", "UpdatedSource", "SleepDetails", "VeryLightSleep"};

            // ifnull treats a NULL IsDeleted as not deleted, so rows that never had the flag
            // written are still listed. date() cuts CreatedDate down to its day, so rows created
            // on the same day come back in no defined order among themselves.
            Cursor cursor = database.query(
                    "SleepMaster",  // The table to query
                    SELECT_COLUMNS,            // The columns to return
                    "UserId=? AND ifnull(IsDeleted,0) = 0",                   // The columns for the WHERE clause
                    new String[]{String.valueOf(Constants.USER_ID)},   // The values for the WHERE clause
                    null,                   // don't group the rows
                    null,                   // don't filter by row groups
                    "date(CreatedDate) DESC"                // The sort order
            );

            // The list is created right after the query, so a query that finds nothing returns an
            // empty list. An exception thrown before this point returns null, and one thrown while
            // reading rows returns the rows read so far.
            sleepMeasurementsList = new ArrayList<SleepMeasurements>();

            // The count check only skips the loop for an empty result; moveToNext would return
            // false on its own.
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
                    // Only a stored 1 gives true; 0, NULL or any other number gives false.
                    sleepMeasurements.setIncludeInGraph(cursor.getInt(cursor
                            .getColumnIndex(SELECT_COLUMNS[9])) == 1 ? true : false);
                    sleepMeasurements.setIsAddedManually(cursor.getInt(cursor
                            .getColumnIndex(SELECT_COLUMNS[10])) == 1 ? true : false);
                    sleepMeasurements.setIsUpdatedManually(cursor.getInt(cursor
                            .getColumnIndex(SELECT_COLUMNS[11])) == 1 ? true : false);
                    sleepMeasurements.setDeviceId(cursor.getInt(cursor
                            .getColumnIndex(SELECT_COLUMNS[12])));

                    // Nullable text columns are copied only when present, so a NULL leaves the
                    // object's own value in place instead of overwriting it with null.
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

                    // Source, like Date and Comment, is copied without a null check, so its setter
                    // may receive null.
                    sleepMeasurements.setSource(cursor.getString(cursor
                            .getColumnIndex(SELECT_COLUMNS[19])));

                    if (cursor.getString(cursor
                            .getColumnIndex(SELECT_COLUMNS[20])) != null) {
                        sleepMeasurements.setUpdatedSource(cursor.getString(cursor
                                .getColumnIndex(SELECT_COLUMNS[20])));
                    }

                    // The SleepDetails text is passed on as it is stored; it is not parsed here.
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
            // Errors are logged to Logcat and to the api_log logger and then swallowed; callers
            // only see the return value.
            e.printStackTrace();
            Log.e(TAG, "selectSleepMeasurementsByUserId() - " + e);
            log.error("selectSleepMeasurementsByUserId() - " + e);
        } finally {
            // The database opened at the top is handed back here on every path, including after an
            // exception. The isOpen check skips the close when the handle is no longer open.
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

        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
        ArrayList<SleepMeasurements> sleepMeasurementsList = null;

        try {
            String[] SELECT_COLUMNS = {"SleepMasterId", "UserId", "Date", "TotalSleep", "DeepSleep", "LightSleep",
                    "Awake", "GoalSleep", "Comment", "IncludeInGraph", "IsAddedManually", "IsUpdatedManually",
                    "DeviceId", "CreatedDate", "UpdatedDate", "Revision", "DeletedDate", "IsDeleted",
                    "GlobalTime", "Source", "UpdatedSource", "SleepDetails", "VeryLightSleep"};

            // Sorting by day alone would leave same-day rows unordered; the SleepMasterId tiebreak
            // puts the higher id first within a day and gives a repeatable order.
            Cursor cursor = database.query(
                    "SleepMaster",  // The table to query
                    SELECT_COLUMNS,            // The columns to return
                    "UserId=? AND ifnull(IsDeleted,0) = 0",                   // The columns for the WHERE clause
                    new String[]{String.valueOf(Constants.USER_ID)},   // The values for the WHERE clause
                    null,                   // don't group the rows
                    null,                   // don't filter by row groups
                    "date(Date) DESC, SleepMasterId DESC"                // The sort order
            );

            // Same rule as in the overload above: no rows gives an empty list, while a failed
            // query gives null.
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
     * Unlike the list methods above, this returns null rather than an empty list when the user has
     * no rows or the query fails, so callers must check for null. This query binds the given
     * userId and orders the ids oldest day first.
     */
    public ArrayList<Integer> selectSleepMeasurementMasterIdsByUserId(int userId) {

        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
        ArrayList<Integer> masterIdList = null;
        String[] SELECT_COLUMNS = {"SleepMasterId"};

        try {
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
                // The list is only created once rows exist; that is what makes the no-rows case
                // come back as null.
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

            // The limit "1" together with the descending day order yields the newest row that is
            // included in the graph. A NULL IncludeInGraph counts as excluded. When several rows
            // share the newest day, the query does not fix which one is returned.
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
            if (cursor != null && cursor.getCount() > 0) {
                // Because of the limit, this loop runs at most once.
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
        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
        SleepMeasurements sleepMeasurements = null;

        try {
            String[] SELECT_COLUMNS = {"SleepMasterId", "UserId", "Date", "TotalSleep", "DeepSleep", "LightSleep",
                    "Awake", "GoalSleep", "Comment", "IncludeInGraph", "IsAddedManually", "IsUpdatedManually",
                    "DeviceId", "CreatedDate", "UpdatedDate", "Revision", "DeletedDate", "IsDeleted",
                    "GlobalTime", "Source", "UpdatedSource", "SleepDetails", "VeryLightSleep"};

            // Only the id is filtered here, so a soft-deleted row is returned as well; callers can
            // tell by its IsDeleted flag, which is read into the object.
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
                // The loop does not stop after the first row: if several rows matched the id, the
                // object built from the last row read is the one returned.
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

}
