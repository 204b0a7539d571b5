/*
 * Stores pulse oximeter readings in the encrypted SQLite database reached through DatabaseManager,
 * and keeps five average tables (hourly through yearly) in step with them for the graphs. Reads go
 * through queryMeasurements and readMeasurement, and counts go through the static count. Every
 * database step opens and closes its own connection, so nothing is held between calls. Writes set
 * the shared flag Constants.isPulsetGraphNeedToUpdate. Device imports also queue each new row in
 * SynchronizationQueue and then rebuild all averages. Methods working on the current user read the
 * global Constants.USER_ID, while the others take a user id argument.
 */
package com.obbetia.connect.healthmanager.data.datahelper;

import android.content.ContentValues;
import android.content.Context;
import android.util.Log;

import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.core.util.Enumeration;
import com.obbetia.connect.healthmanager.core.util.Utilities;
import com.gardedex.connect.HealthForYou.logger.Logger;
import com.gardedex.connect.HealthForYou.logger.LoggerFactory;
import com.gardedex.connect.HealthForYou.logger.dbmanager.DatabaseManager;
import com.dalnenor.bleapi.enums.POMeasurements;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

/**
 * Reads and writes pulse oximeter measurements (POMeasurements rows: SpO2 and pulse minimum,
 * maximum and average of one recording from StartTime to EndTime) and the hourly, daily, weekly,
 * monthly and yearly averages of SpO2 and pulse built from them. StartDate holds the day as
 * "yyyy-MM-dd 00:00:00", StartTime and EndTime "yyyy-MM-dd HH:mm:ss". Rows are soft-deleted
 * through IsDeleted; each public method pairs its own openDatabase with closeDatabase.
 */
public class PulseDataHelper {

    /**
     * Log tag used by both instance and static methods; count, being static, logs only through
     * this tag and not through the instance logger.
     */
    private static final String TAG = "PulseDataHelper";
    private final Logger log = LoggerFactory.getLogger(PulseDataHelper.class);

    /**
     * Measurement table read by every query, count and average rebuild in this class.
     */
    private static final String TABLE_PO = "POMeasurements";

    /**
     * Range names compared with equals in the graph methods, so callers must pass exactly these
     * strings, case included; MONTH is all upper case and the others are not.
     */
    private final String WEEK = "Week";
    private final String DAY = "Day";
    private final String MONTH = "MONTH";
    private final String YEAR = "Year";

    /**
     * Graph mode codes taken by getPOChartGraphData; GRAPHNONE (-1) lets each range pick its
     * default table.
     */
    private final int GRAPHDAY = 0;
    private final int GRAPHWEEK = 1;
    private final int GRAPHMONTH = 2;
    private final int GRAPHYEAR = 3;
    private final int GRAPHNONE = -1;

    /**
     * Columns fetched by queryMeasurements. readMeasurement looks each one up by name, so a name
     * missing here makes getColumnIndex return -1. The read then throws, and queryMeasurements
     * returns only the rows collected so far.
     */
    private static final String PO_COLUMNS[] = { "POMeasurementID", "UserId", "StartDate", "StartTime", "EndDate",
            "EndTime", "Duration", "SPO2MinVal", "SPO2MaxVal", "SPO2AvgVal", "PulseMinVal", "PulseMaxVal",
            "PulseAvgVal", "Comment", "IncludeInGraph", "IsAddedManually", "IsUpdatedManually", "DeviceId",
            "DeviceClientRelationshipID", "Revision", "CreatedDate", "UpdatedDate", "DeletedDate", "IsDeleted",
            "GlobalTime", "Source", "UpdatedSource" };

    private Context context = null;

    public PulseDataHelper(Context context) {
        this.context = context;
    }

    // ------------------------- reading -------------------------------------

    private POMeasurements readMeasurement(Cursor cursor) {
        // Maps the cursor's current row to a measurement. Flag columns count as true only when
        // they hold 1, so 0 or any other value reads as false.
        POMeasurements po = new POMeasurements();
        po.setPOMeasurementId(cursor.getInt(cursor.getColumnIndex("POMeasurementID")));
        po.setUserId(cursor.getInt(cursor.getColumnIndex("UserId")));
        po.setStartDate(cursor.getString(cursor.getColumnIndex("StartDate")));
        po.setStartTime(cursor.getString(cursor.getColumnIndex("StartTime")));
        po.setEndDate(cursor.getString(cursor.getColumnIndex("EndDate")));
        po.setEndTime(cursor.getString(cursor.getColumnIndex("EndTime")));
        po.setDuration(cursor.getInt(cursor.getColumnIndex("Duration")));
        po.setSPO2MinVal(cursor.getInt(cursor.getColumnIndex("SPO2MinVal")));
        po.setSPO2MaxVal(cursor.getInt(cursor.getColumnIndex("SPO2MaxVal")));
        po.setSPO2AvgVal(cursor.getInt(cursor.getColumnIndex("SPO2AvgVal")));
        po.setPulseMinVal(cursor.getInt(cursor.getColumnIndex("PulseMinVal")));
        po.setPulseMaxVal(cursor.getInt(cursor.getColumnIndex("PulseMaxVal")));
        po.setPulseAvgVal(cursor.getInt(cursor.getColumnIndex("PulseAvgVal")));
        po.setComment(cursor.getString(cursor.getColumnIndex("Comment")));
        po.setIncludeInGraph(cursor.getInt(cursor.getColumnIndex("IncludeInGraph")) == 1);
        po.setIsAddedManually(cursor.getInt(cursor.getColumnIndex("IsAddedManually")) == 1);
        po.setIsUpdatedManually(cursor.getInt(cursor.getColumnIndex("IsUpdatedManually")) == 1);
        po.setDeviceId(cursor.getInt(cursor.getColumnIndex("DeviceId")));
        po.setDeviceClientRelationshipId(cursor.getInt(cursor.getColumnIndex("DeviceClientRelationshipID")));
        po.setRevision(cursor.getInt(cursor.getColumnIndex("Revision")));
        po.setCreatedDate(cursor.getString(cursor.getColumnIndex("CreatedDate")));
        po.setUpdatedDate(cursor.getString(cursor.getColumnIndex("UpdatedDate")));
        po.setDeletedDate(cursor.getString(cursor.getColumnIndex("DeletedDate")));
        po.setIsDeleted(cursor.getInt(cursor.getColumnIndex("IsDeleted")) == 1);
        po.setGlobalTime(cursor.getString(cursor.getColumnIndex("GlobalTime")));
        po.setSource(cursor.getString(cursor.getColumnIndex("Source")));
        po.setUpdatedSource(cursor.getString(cursor.getColumnIndex("UpdatedSource")));
        return po;
    }

    private ArrayList<POMeasurements> queryMeasurements(String selection, String[] args, String limit) {
        ArrayList<POMeasurements> list = new ArrayList<POMeasurements>();
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        Cursor cursor = null;
        try {
            // Newest first by StartTime, and among equal StartTimes the higher id comes first, so
            // a limit of 1 picks one definite row. StartTime is text in one fixed-width format, so
            // string order is time order.
            cursor = db.query(TABLE_PO, PO_COLUMNS, selection, args, null, null,
                    "StartTime DESC, POMeasurementID DESC", limit);
            while (cursor.moveToNext()) {
                list.add(readMeasurement(cursor));
            }
        } catch (Exception e) {
            // A failed query is logged and the rows read before it are returned, so callers get an
            // empty or short list rather than an exception.
            Log.e(TAG, "queryMeasurements()", e);
            log.error("queryMeasurements() - ", e);
        } finally {
            if (cursor != null)
                cursor.close();
            // The close sits in finally so every open is matched, even when the query throws.
            DatabaseManager.getInstance().closeDatabase();
        }
        return list;
    }

    /**
     * The measurement with this id that is not deleted; an empty object when there is none.
     */
    public POMeasurements getPOMeasurementById(int poMeasurementId) {
        // A miss yields a fresh POMeasurements rather than null, unlike
        // getLastPOMeasurementByUserId.
        ArrayList<POMeasurements> list = queryMeasurements("POMeasurementID = ? AND ifnull(IsDeleted,0) = 0",
                new String[] { String.valueOf(poMeasurementId) }, "1");
        return list.size() > 0 ? list.get(0) : new POMeasurements();
    }

    /**
     * The user's latest measurement, null when there is none.
     */
    public POMeasurements getLastPOMeasurementByUserId(int userId) {
        ArrayList<POMeasurements> list = queryMeasurements("UserId = ? AND ifnull(IsDeleted,0) = 0",
                new String[] { String.valueOf(userId) }, "1");
        return list.size() > 0 ? list.get(0) : null;
    }

    /**
     * All measurements of the user, newest first.
     */
    public ArrayList<POMeasurements> SelectPOMeasurementsByUserId(int userId) {
        return queryMeasurements("UserId = ? AND ifnull(IsDeleted,0) = 0", new String[] { String.valueOf(userId) }, null);
    }

    /**
     * Measurements of the user whose day (StartDate) lies between the bounds
     * ("yyyy-MM-dd HH:mm:ss"), both included, newest first.
     */
    public ArrayList<POMeasurements> SelectPOMeasurementsByUserIdDate(int userId, String startDate, String endDate) {
        // Compared as text. StartDate holds the day at 00:00:00, so an endDate of that day at
        // 00:00:00 still includes it, while a startDate with a later time on the same day leaves
        // that day out.
        return queryMeasurements("UserId = ? AND ifnull(IsDeleted,0) = 0 AND StartDate >= ? AND StartDate <= ?",
                new String[] { String.valueOf(userId), startDate, endDate }, null);
    }

    /**
     * Up to limit measurements starting at or before measurementTime, newest first, leaving out
     * the one with the given id.
     */
    public ArrayList<POMeasurements> getPOMeasurmentListByMeasurementTime(int poMeasurementId, String measurementTime,
            int limit) {
        // The user comes from Constants.USER_ID, not from a parameter. With a limit of 5 and a
        // row's own StartTime, this gives up to five rows at or before that time, newest first,
        // with the row itself excluded by id.
        return queryMeasurements("UserId = ? AND POMeasurementID != ? AND ifnull(IsDeleted,0) = 0 AND StartTime <= ?",
                new String[] { String.valueOf(Constants.USER_ID), String.valueOf(poMeasurementId), measurementTime },
                String.valueOf(limit));
    }

    /**
     * Measurements with StartTime between the bounds (both included), newest first; a limit of 0
     * or less means all.
     */
    public ArrayList<POMeasurements> getPulseOxiMeasurmentListFromStartDateToEndDate(String fromDate, String toDate,
            int limit) {
        // A limit of 0 or less becomes null, which the query treats as no limit.
        return queryMeasurements("UserId = ? AND ifnull(IsDeleted,0) = 0 AND StartTime >= ? AND StartTime <= ?",
                new String[] { String.valueOf(Constants.USER_ID), fromDate, toDate },
                limit > 0 ? String.valueOf(limit) : null);
    }

    /**
     * Returns [StartDate, StartTime] of the user's latest measurement, both "" when there is none.
     */
    public String[] getUserDateTime() {
        String[] dateTime = { "", "" };
        POMeasurements last = getLastPOMeasurementByUserId(Constants.USER_ID);
        if (last != null) {
            dateTime[0] = last.getStartDate();
            dateTime[1] = last.getStartTime();
        }
        return dateTime;
    }

    /**
     * StartTime of the user's latest measurement that is not in the future, "" when there is none.
     */
    public String getLastPOMeasurementTimestamp() {
        // The current local time is formatted like StartTime, so the text comparison below acts as
        // a time comparison and readings dated after now are skipped.
        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date());
        ArrayList<POMeasurements> list = queryMeasurements("UserId = ? AND ifnull(IsDeleted,0) = 0 AND StartTime <= ?",
                new String[] { String.valueOf(Constants.USER_ID), now }, "1");
        return list.size() > 0 ? list.get(0).getStartTime() : "";
    }

    public int getMeasurementsCount() {
        // Counts every non-deleted row of the current user, whether or not IncludeInGraph is set.
        return count("SELECT COUNT(*) FROM " + TABLE_PO + " WHERE UserId = ? AND ifnull(IsDeleted,0) = 0",
                new String[] { String.valueOf(Constants.USER_ID) });
    }

    /**
     * Number of the user's measurements with StartTime between the bounds, both included.
     */
    public int countPulseMeasurmentsFromStartDateToEndDate(String startDate, String endDate) {
        // Delegates to the static getPulseCount, which also takes the user from Constants.USER_ID.
        return getPulseCount(startDate, endDate);
    }

    /**
     * Number of the current user's measurements with StartTime between the bounds
     * ("yyyy-MM-dd HH:mm:ss"), both included.
     */
    public static int getPulseCount(String startDate, String endDate) {
        return count("SELECT COUNT(*) FROM " + TABLE_PO + " WHERE UserId = ? AND ifnull(IsDeleted,0) = 0"
                + " AND StartTime >= ? AND StartTime <= ?",
                new String[] { String.valueOf(Constants.USER_ID), startDate, endDate });
    }

    private static int count(String query, String[] args) {
        // COUNT(*) returns one row; the starting 0 is what a failed query returns, since the
        // failure is only logged.
        int count = 0;
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(query, args);
            if (cursor.moveToFirst()) {
                count = cursor.getInt(0);
            }
        } catch (Exception e) {
            Log.e(TAG, "count()", e);
        } finally {
            if (cursor != null)
                cursor.close();
            DatabaseManager.getInstance().closeDatabase();
        }
        return count;
    }

    /**
     * The distinct days ("yyyy-MM-dd") with measurements of the user, oldest first.
     */
    public ArrayList<String> getPulseDates(int userId) {
        ArrayList<String> dates = new ArrayList<String>();
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        Cursor cursor = null;
        try {
            // date() strips the time from StartDate, DISTINCT merges several readings on one day
            // into one entry, and order by 1 sorts on that first result column.
            cursor = db.rawQuery("Select DISTINCT date(StartDate) from " + TABLE_PO
                    + " where UserId = ? and ifnull(IsDeleted,0) = 0 order by 1", new String[] { String.valueOf(userId) });
            while (cursor.moveToNext()) {
                dates.add(cursor.getString(0));
            }
        } catch (Exception e) {
            Log.e(TAG, "getPulseDates()", e);
            log.error("getPulseDates() - ", e);
        } finally {
            if (cursor != null)
                cursor.close();
            DatabaseManager.getInstance().closeDatabase();
        }
        return dates;
    }

    /**
     * The days with pulse oximeter measurements, as getPulseDates.
     */
    public ArrayList<String> getPulseOxiDates(int userId) {
        return getPulseDates(userId);
    }

    // ------------------------- writing -------------------------------------

    /**
     * Highest POMeasurementID so far (deleted rows included), 0 for an empty table.
     */
    private int getMeasurementMaxValue() {
        int max = 0;
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        Cursor cursor = null;
        try {
            // Not filtered by IsDeleted or UserId, so record numbers built from this value are not
            // reused after soft deletes.
            cursor = db.rawQuery("select max(POMeasurementID) from " + TABLE_PO, null);
            if (cursor.moveToFirst()) {
                max = cursor.getInt(0);
            }
        } finally {
            if (cursor != null)
                cursor.close();
            DatabaseManager.getInstance().closeDatabase();
        }
        return max;
    }

    /**
     * True when the user has a measurement that is not deleted with the same start time and the
     * same SpO2 and pulse averages.
     */
    private boolean isDuplicate(POMeasurements po) {
        // Matches on Constants.USER_ID rather than on the reading's own UserId, and on the exact
        // text of StartTime.
        return count("SELECT COUNT(*) FROM " + TABLE_PO + " WHERE UserId = ? AND StartTime = ? AND SPO2AvgVal = ?"
                + " AND PulseAvgVal = ? AND ifnull(IsDeleted,0) = 0",
                new String[] { String.valueOf(Constants.USER_ID), po.getStartTime(), String.valueOf(po.getSPO2AvgVal()),
                        String.valueOf(po.getPulseAvgVal()) }) > 0;
    }

    /**
     * Values of a new row: the measurement for the current user, with a new Source ("POM" + record
     * number).
     */
    private ContentValues getInsertValues(POMeasurements po, boolean isAddedManually, int deviceId) {
        // Starts from the editable columns of getValues, then adds the columns that are set only
        // on insert.
        ContentValues values = getValues(po);
        values.put("UserId", Constants.USER_ID);
        values.put("IncludeInGraph", 1);
        values.put("IsAddedManually", isAddedManually ? 1 : 0);
        values.put("IsUpdatedManually", 0);
        values.put("DeviceId", deviceId);
        values.put("CreatedDate", po.getCreatedDate());
        values.put("Revision", po.getRevision());
        values.put("IsDeleted", 0);
        // Source is built before the row exists, from the highest id so far passed through
        // Utilities.getRecordNumber. This costs one more open and close of the database per
        // insert.
        values.put("Source", Constants.APP_TYPE_AND_VERSION + Constants.APP_DEVICE_ID + "POM"
                + Utilities.getRecordNumber(getMeasurementMaxValue()));
        values.put("UpdatedSource", po.getUpdatedSource());
        return values;
    }

    /**
     * Holds only the columns an edit may change. UserId, Source, CreatedDate, Revision, IsDeleted,
     * IncludeInGraph and IsAddedManually are absent, so updatePOMeasurement leaves them as stored.
     */
    private ContentValues getValues(POMeasurements po) {
        ContentValues values = new ContentValues();
        values.put("StartDate", po.getStartDate());
        values.put("StartTime", po.getStartTime());
        values.put("EndDate", po.getEndDate());
        values.put("EndTime", po.getEndTime());
        values.put("Duration", po.getDuration());
        values.put("SPO2MinVal", po.getSPO2MinVal());
        values.put("SPO2MaxVal", po.getSPO2MaxVal());
        values.put("SPO2AvgVal", po.getSPO2AvgVal());
        values.put("PulseMinVal", po.getPulseMinVal());
        values.put("PulseMaxVal", po.getPulseMaxVal());
        values.put("PulseAvgVal", po.getPulseAvgVal());
        // A null comment is stored as an empty string, so this method never writes NULL to
        // Comment.
        values.put("Comment", po.getComment() != null ? po.getComment() : "");
        values.put("UpdatedDate", po.getUpdatedDate());
        values.put("GlobalTime", po.getGlobalTime());
        values.put("DeviceClientRelationshipID", po.getDeviceClientRelationshipId());
        return values;
    }

    /**
     * Inserts a measurement entered by hand; returns the new row id, or -1 for a duplicate or a
     * failed insert.
     */
    public int insertPOMeasurement(POMeasurements po) {
        // The duplicate check runs before any values are built, so a rejected reading costs no
        // record-number lookup.
        if (isDuplicate(po)) {
            return -1;
        }
        // Manual entries carry device id 0 and IsAddedManually 1, which makes IsManualRecord 1 for
        // their periods in the averages.
        ContentValues values = getInsertValues(po, true, 0);
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        int rowId = -1;
        try {
            // insert returns -1 on failure instead of throwing, and the graph flag is set once it
            // returns. Unlike the device import, this method neither queues the row for sync nor
            // rebuilds the averages.
            rowId = (int) db.insert(TABLE_PO, null, values);
            Constants.isPulsetGraphNeedToUpdate = true;
        } catch (Exception e) {
            Log.e(TAG, "insertPOMeasurement()", e);
            log.error("insertPOMeasurement() - ", e);
        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }
        return rowId;
    }

    /**
     * Writes the edited measurement as updated by hand, with the UpdatedSource of this app and device
     * for its record number (the part of Source from "POM"); returns the number of changed rows.
     */
    public int updatePOMeasurement(POMeasurements po, int poMeasurementId) {
        ContentValues values = getValues(po);
        // Marks the row as edited by hand; IsAddedManually keeps the value set at insert.
        values.put("IsUpdatedManually", 1);
        String source = po.getSource();
        // The record number is the tail of Source from its first "POM", so an edit keeps the
        // number and swaps in this app and device prefix. For example, a Source of some prefix
        // plus "POM" plus n gives the current prefix plus "POM" plus n. Without a Source, or
        // without "POM" in it, UpdatedSource keeps its old value.
        if (source != null && source.contains("POM")) {
            values.put("UpdatedSource", Constants.APP_TYPE_AND_VERSION + Constants.APP_DEVICE_ID
                    + source.substring(source.indexOf("POM")));
        }
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        int rows = 0;
        try {
            // Filtered by id only, so a row marked deleted is changed too; rows is 0 when no row
            // has that id.
            rows = db.update(TABLE_PO, values, "POMeasurementID = ?", new String[] { String.valueOf(poMeasurementId) });
            Constants.isPulsetGraphNeedToUpdate = true;
        } catch (Exception e) {
            Log.e(TAG, "updatePOMeasurement()", e);
            log.error("updatePOMeasurement() - ", e);
        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }
        return rows;
    }

    /**
     * Marks the measurement deleted with a local UpdatedDate and DeletedDate, a UTC GlobalTime and
     * the UpdatedSource of this app and device.
     */
    public void deleteMeasurement(int poMeasurementId) {
        // The lookup skips deleted rows, yet the update below filters only by id; Source is taken
        // from this lookup.
        POMeasurements po = getPOMeasurementById(poMeasurementId);
        Date now = new Date();
        // UpdatedDate and DeletedDate share one local timestamp in the StartTime format.
        // GlobalTime is the same instant in UTC, with milliseconds and a 'T' separator.
        String localTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(now);
        SimpleDateFormat utcFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.getDefault());
        utcFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        ContentValues values = new ContentValues();
        values.put("IsDeleted", 1);
        values.put("UpdatedDate", localTime);
        values.put("DeletedDate", localTime);
        values.put("GlobalTime", utcFormat.format(now));
        String source = po.getSource();
        if (source != null && source.contains("POM")) {
            values.put("UpdatedSource", Constants.APP_TYPE_AND_VERSION + Constants.APP_DEVICE_ID
                    + source.substring(source.indexOf("POM")));
        }
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        try {
            // A soft delete: the row stays, and the IsDeleted filters hide it from every query and
            // average here. This method does not rebuild the averages.
            db.update(TABLE_PO, values, "POMeasurementID = ?", new String[] { String.valueOf(poMeasurementId) });
            Constants.isPulsetGraphNeedToUpdate = true;
        } catch (Exception e) {
            Log.e(TAG, "deleteMeasurement()", e);
            log.error("deleteMeasurement() - ", e);
        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }
    }

    /**
     * Stores the measurements read from the pulse oximeter: each gets a local CreatedDate and a UTC
     * GlobalTime, duplicates are skipped, each new row is queued for sync, and the averages are
     * rebuilt once at the end.
     */
    public void insertPOMeasurementsFromSlaveDevice(ArrayList<POMeasurements> measurements, Context applicationContext) {
        try {
            // One instant is used for the whole batch, so every reading in it gets the same
            // CreatedDate and GlobalTime.
            Date now = new Date();
            SimpleDateFormat utcFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.getDefault());
            utcFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            for (POMeasurements po : measurements) {
                // Each insert is visible to the next check, so a reading repeated within the same
                // batch is stored once.
                if (isDuplicate(po)) {
                    continue;
                }
                po.setCreatedDate(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(now));
                po.setGlobalTime(utcFormat.format(now));
                // The configured device's id replaces the relationship id the reading carried;
                // without a configuration the reading's own value is kept.
                if (Constants.SPO55DeviceConfiguration != null) {
                    po.setDeviceClientRelationshipId(Constants.SPO55DeviceConfiguration.getId());
                }
                // Device readings are not manual, so IsAddedManually is 0 and DeviceId is the
                // SPO55 enumeration value.
                ContentValues values = getInsertValues(po, false, Enumeration.HealthForYouDeviceId.SPO55.getValue());
                SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
                long rowId;
                try {
                    rowId = db.insert(TABLE_PO, null, values);
                } finally {
                    DatabaseManager.getInstance().closeDatabase();
                }
                // A failed insert returns -1 and is not queued.
                if (rowId > 0) {
                    insertIntoSyncQ((int) rowId, applicationContext);
                }
            }
            // The full rebuild runs once after the loop rather than per reading. An exception
            // earlier in the loop jumps to the catch, which skips both this rebuild and the flag.
            reCalculateAverages(Constants.USER_ID);
            Constants.isPulsetGraphNeedToUpdate = true;
        } catch (Exception e) {
            Log.e(TAG, "insertPOMeasurementsFromSlaveDevice()", e);
            log.error("insertPOMeasurementsFromSlaveDevice() - ", e);
        }
    }

    /**
     * Queues the whole measurement row for sync under the table name "POMeasurements".
     */
    public void insertIntoSyncQ(int poMeasurementId, Context applicationContext) {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        Cursor cursor = null;
        try {
            // Reads every column so getJSONString receives the whole stored row, Source and
            // CreatedDate included.
            cursor = db.rawQuery("Select * from " + TABLE_PO + " Where POMeasurementID = ?",
                    new String[] { String.valueOf(poMeasurementId) });
            // When no row has the id, nothing is queued.
            if (cursor.getCount() > 0) {
                ContentValues values = new ContentValues();
                values.put("UserId", Constants.USER_ID);
                values.put("TableName", TABLE_PO);
                values.put("RecordData", CommonDataHelper.getJSONString(applicationContext, cursor));
                db.insert("SynchronizationQueue", null, values);
            }
        } catch (Exception e) {
            Log.e(TAG, "insertIntoSyncQ()", e);
            log.error("insertIntoSyncQ() - ", e);
        } finally {
            if (cursor != null)
                cursor.close();
            DatabaseManager.getInstance().closeDatabase();
        }
    }

    // ------------------------- averages ------------------------------------

    private String weekEndModifier() {
        // SQLite's 'weekday N' moves a date forward to the next day with weekday N (0 is Sunday),
        // or keeps it if it already is that day. Weeks therefore end on Saturday when
        // FIRST_DAY_OF_WEEK is 0, and on Sunday otherwise.
        return Constants.FIRST_DAY_OF_WEEK == 0 ? "'weekday 6'" : "'weekday 0'";
    }

    private String weekStart(String date) {
        // Week start is that end minus six days. With weeks ending on Saturday, a Wednesday goes
        // forward to Saturday and back to the Sunday before, so every day of a week maps to the
        // same start. The argument is spliced in as SQL text, either a column name or a '?'.
        return "date(" + date + ", 'start of day', " + weekEndModifier() + ", '-6 days')";
    }

    /**
     * Rebuilds all average tables of the user from the measurements in the graph that are not
     * deleted.
     */
    public void reCalculateAverages(int userId) {
        String[] tables = { "POHourlyAverages", "PODailyAverages", "POWeeklyAverages", "POMonthlyAverages",
                "POYearlyAverages" };
        for (String table : tables) {
            // A failing delete is only logged by execute, and the rebuild still runs.
            execute("Delete from " + table + " where UserId = ?", new Object[] { userId });
        }
        // Null dates turn off the period filter in insertAverage, so every period of the user is
        // rebuilt.
        insertAverages(userId, null, null);
    }

    /**
     * Rebuilds only the periods that hold date1 or date2 ("yyyy-MM-dd").
     */
    public void reCalculateAverages(int userId, String date1, String date2) {
        // The deletes must run before insertAverages, which only inserts. Each delete matches the
        // periods holding date1 or date2, in the same terms as insertAverage's filter for that
        // table.
        execute("Delete from POHourlyAverages where UserId = ? and Date in (date(?), date(?))",
                new Object[] { userId, date1, date2 });
        execute("Delete from PODailyAverages where UserId = ? and Date in (date(?), date(?))",
                new Object[] { userId, date1, date2 });
        // Each '?' inside weekStart takes one date, giving the two week starts to delete.
        execute("Delete from POWeeklyAverages where UserId = ? and WeekStartDate in (" + weekStart("?") + ", "
                + weekStart("?") + ")", new Object[] { userId, date1, date2 });
        // Year and month are matched as pairs, so two dates in different years delete only their
        // own months; hence each date is bound twice.
        execute("Delete from POMonthlyAverages where UserId = ? and ((Year = strfTime('%Y', ?) and Month = strfTime('%m', ?))"
                + " or (Year = strfTime('%Y', ?) and Month = strfTime('%m', ?)))",
                new Object[] { userId, date1, date1, date2, date2 });
        execute("Delete from POYearlyAverages where UserId = ? and Year in (strfTime('%Y', ?), strfTime('%Y', ?))",
                new Object[] { userId, date1, date2 });
        insertAverages(userId, date1, date2);
    }

    private void insertAverages(int userId, String date1, String date2) {
        // SQL fragments over StartDate, spliced into the insert statements. Every period key comes
        // from StartDate except the hour, which comes from StartTime.
        String day = "strfTime('%Y-%m-%d', StartDate)";
        String year = "strfTime('%Y', StartDate)";
        String month = "strfTime('%m', StartDate)";
        String weekEnd = "date(StartDate, 'start of day', " + weekEndModifier() + ")";
        // The last argument is the period expression for the date filter. For hours it is the day,
        // so a partial rebuild recomputes all hours of the affected days.
        insertAverage("POHourlyAverages", "Date, Hour", day + ", strfTime('%H', StartTime)",
                day + ", strfTime('%H', StartTime)", userId, date1, date2, day);
        insertAverage("PODailyAverages", "Date", day, day, userId, date1, date2, day);
        // Rows are grouped by week start only. The week end is computed from the same StartDate,
        // so all rows in one group give the same WeekEndDate.
        insertAverage("POWeeklyAverages", "WeekStartDate, WeekEndDate", weekStart("StartDate") + ", " + weekEnd,
                weekStart("StartDate"), userId, date1, date2, weekStart("StartDate"));
        // Months are filtered by 'YYYY-MM', so the same month in two different years is never
        // confused.
        insertAverage("POMonthlyAverages", "Year, Month", year + ", " + month, year + ", " + month, userId, date1,
                date2, "strfTime('%Y-%m', StartDate)");
        insertAverage("POYearlyAverages", "Year", year, year, userId, date1, date2, year);
    }

    private void insertAverage(String table, String keyColumns, String keyValues, String groupBy, int userId,
            String date1, String date2, String periodOf) {
        // With no dates the filter stays empty and only the user id is bound.
        String dateFilter = "";
        Object[] args = new Object[] { userId };
        if (date1 != null) {
            // Replacing StartDate with '?' applies the same period expression to each bound date.
            // For the daily table this gives strfTime('%Y-%m-%d', StartDate) in
            // (strfTime('%Y-%m-%d', ?), strfTime('%Y-%m-%d', ?)), with date1 and date2 bound after
            // the user id. Every periodOf holds StartDate once, so exactly two placeholders
            // appear.
            dateFilter = " and " + periodOf + " in (" + periodOf.replace("StartDate", "?") + ", "
                    + periodOf.replace("StartDate", "?") + ")";
            args = new Object[] { userId, date1, date2 };
        }
        // Only readings in the graph and not deleted count. AvgSPO2 and AvgPulse are plain means
        // of each reading's own averages, not weighted by Duration, so readings with SPO2AvgVal 96
        // and 98 in one period give 97. IsManualRecord is 1 when any reading in the period was
        // added by hand.
        execute("Insert into " + table + "(UserId, " + keyColumns + ", AvgSPO2, AvgPulse, IsManualRecord)"
                + " Select UserId, " + keyValues + ", avg(SPO2AvgVal), avg(PulseAvgVal), max(ifnull(IsAddedManually,0))"
                + " from " + TABLE_PO + " where UserId = ? and IncludeInGraph = 1 and ifnull(IsDeleted,0) = 0"
                + dateFilter + " Group By " + groupBy, args);
    }

    private void execute(String sql, Object[] args) {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        try {
            // Errors are logged together with the statement and swallowed, so later steps of a
            // rebuild still run after one fails.
            db.execSQL(sql, args);
        } catch (Exception e) {
            Log.e(TAG, "execute() " + sql, e);
            log.error("execute() - " + sql, e);
        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }
    }

    // ------------------------- graph data ----------------------------------

    /**
     * The periods that have averages, for the graph header: days (hours for the Day range with
     * graph mode Day), weeks, months or years of the last three calendar years, oldest first.
     */
    public ArrayList<PulseOxiGraphData> getPulseOxiGraphHeaderRanges(int userId, String range, String graphMode) {
        ArrayList<PulseOxiGraphData> ranges = new ArrayList<PulseOxiGraphData>();
        String table;
        String[] columns;
        String orderBy;
        // For the Day range the graph mode string picks hours or days. Any range other than the
        // four names returns an empty list without touching the database.
        if (range.equals(DAY)) {
            table = DAY.equals(graphMode) ? "POHourlyAverages" : "PODailyAverages";
            columns = DAY.equals(graphMode) ? new String[] { "Date", "Hour" } : new String[] { "Date" };
            orderBy = DAY.equals(graphMode) ? "Date, Hour" : "Date";
        } else if (range.equals(WEEK)) {
            table = "POWeeklyAverages";
            // Weekly, monthly and yearly tables have no Date column, so one is computed and
            // aliased. The filter, and for months the order, use that alias.
            columns = new String[] { "WeekStartDate", "WeekEndDate", "date(WeekStartDate) AS Date" };
            orderBy = "WeekStartDate";
        } else if (range.equals(MONTH)) {
            table = "POMonthlyAverages";
            // substr('00' || Month, -2, 2) pads the month to two digits: Month 3 becomes '003' and
            // then '03', so Year Y gives Y-03-01.
            columns = new String[] { "Month", "Year", "date(Year || '-' || substr('00' || Month, -2, 2) || '-01') AS Date" };
            orderBy = "Date";
        } else if (range.equals(YEAR)) {
            table = "POYearlyAverages";
            columns = new String[] { "Year", "date(Year || '-01-01') AS Date" };
            orderBy = "Year";
        } else {
            return ranges;
        }
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        Cursor cursor = null;
        try {
            // The bound is 1 January of the year three before the current one, taken in UTC
            // because SQLite's 'now' is UTC. In year N it is N-3-01-01, so rows from N-3 up to now
            // pass.
            cursor = db.query(table, columns, "UserId = ? AND Date >= (SELECT date('now', 'start of year', '-3 year'))",
                    new String[] { String.valueOf(userId) }, null, null, orderBy);
            while (cursor.moveToNext()) {
                PulseOxiGraphData data = new PulseOxiGraphData();
                data.setDate(cursor.getString(cursor.getColumnIndex("Date")));
                // Hour is read only when the query has that column, which is the case only for the
                // hourly table.
                if (cursor.getColumnIndex("Hour") >= 0) {
                    data.setHour(cursor.getInt(cursor.getColumnIndex("Hour")));
                }
                if (range.equals(WEEK)) {
                    data.setWeekStartDate(cursor.getString(cursor.getColumnIndex("WeekStartDate")));
                    data.setWeekEndDate(cursor.getString(cursor.getColumnIndex("WeekEndDate")));
                } else if (range.equals(MONTH)) {
                    data.setMonth(cursor.getInt(cursor.getColumnIndex("Month")));
                    data.setYear(cursor.getInt(cursor.getColumnIndex("Year")));
                } else if (range.equals(YEAR)) {
                    data.setYear(cursor.getInt(cursor.getColumnIndex("Year")));
                }
                ranges.add(data);
            }
        } catch (Exception e) {
            Log.e(TAG, "getPulseOxiGraphHeaderRanges()", e);
            log.error("getPulseOxiGraphHeaderRanges() - ", e);
        } finally {
            if (cursor != null)
                cursor.close();
            DatabaseManager.getInstance().closeDatabase();
        }
        return ranges;
    }

    /**
     * Averages for the graph of the given range (Day, Week, MONTH, Year) and graph mode (0 day,
     * 1 week, 2 month, 3 year, -1 default) with Date between the bounds, newest first. The Day range
     * in day mode reads the hourly averages.
     */
    public ArrayList<PulseOxiGraphData> getPOChartGraphData(String range, int graphMode, String startDate,
            String endDate) {
        ArrayList<PulseOxiGraphData> graphData = new ArrayList<PulseOxiGraphData>();
        // Unknown range names return an empty list before any database work.
        if (!(range.equals(DAY) || range.equals(WEEK) || range.equals(MONTH) || range.equals(YEAR))) {
            return graphData;
        }
        // The monthly flag selects the monthly table below. It is set for the Year range when the
        // mode is default or month, and for other ranges when the mode is month or year. So the
        // Day range in year mode shows months, and only the Year range in year mode reaches the
        // yearly table.
        boolean monthly = range.equals(YEAR) ? (graphMode == GRAPHNONE || graphMode == GRAPHMONTH)
                : (graphMode == GRAPHMONTH || graphMode == GRAPHYEAR);
        String table;
        String[] columns;
        // Branch order matters: hourly first, then week mode for any range, then monthly, then
        // yearly. Everything left, for example the Week range with mode -1 or the Month range with
        // mode 0, reads the daily averages.
        if (range.equals(DAY) && (graphMode == GRAPHNONE || graphMode == GRAPHDAY)) {
            table = "POHourlyAverages";
            columns = new String[] { "AvgSPO2", "AvgPulse", "Date", "Hour" };
        } else if (graphMode == GRAPHWEEK) {
            table = "POWeeklyAverages";
            columns = new String[] { "AvgSPO2", "AvgPulse", "WeekStartDate", "date(WeekStartDate) AS Date" };
        } else if (monthly) {
            table = "POMonthlyAverages";
            columns = new String[] { "AvgSPO2", "AvgPulse", "Year", "Month",
                    "date(Year || '-' || substr('00' || Month, -2, 2) || '-01') AS Date" };
        } else if (graphMode == GRAPHYEAR) {
            table = "POYearlyAverages";
            columns = new String[] { "AvgSPO2", "AvgPulse", "Year", "date(Year || '-01-01') AS Date" };
        } else {
            table = "PODailyAverages";
            columns = new String[] { "AvgSPO2", "AvgPulse", "Date" };
        }
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        Cursor cursor = null;
        try {
            // Every columns array starts with AvgSPO2 and AvgPulse, which the loop reads by
            // positions 0 and 1, so keep that order when adding columns. Date is compared as text
            // with the bounds, and rows with a NULL AvgSPO2 are left out.
            cursor = db.query(table, columns, "UserId = ? AND AvgSPO2 IS NOT NULL AND Date >= ? AND Date <= ?",
                    new String[] { String.valueOf(Constants.USER_ID), startDate, endDate }, null, null,
                    "Date DESC" + (table.equals("POHourlyAverages") ? ", Hour DESC" : ""));
            while (cursor.moveToNext()) {
                PulseOxiGraphData data = new PulseOxiGraphData();
                data.setSpo2(cursor.getDouble(0));
                data.setPulse(cursor.getDouble(1));
                data.setDate(cursor.getString(cursor.getColumnIndex("Date")));
                // Optional columns are read only when the chosen table's query includes them.
                if (cursor.getColumnIndex("Hour") >= 0) {
                    data.setHour(cursor.getInt(cursor.getColumnIndex("Hour")));
                }
                if (cursor.getColumnIndex("Year") >= 0) {
                    data.setYear(cursor.getInt(cursor.getColumnIndex("Year")));
                }
                if (cursor.getColumnIndex("Month") >= 0) {
                    data.setMonth(cursor.getInt(cursor.getColumnIndex("Month")));
                }
                graphData.add(data);
            }
        } catch (Exception e) {
            Log.e(TAG, "getPOChartGraphData()", e);
            log.error("getPOChartGraphData() - ", e);
        } finally {
            if (cursor != null)
                cursor.close();
            DatabaseManager.getInstance().closeDatabase();
        }
        return graphData;
    }

    /**
     * Returns the "HH:mm:ss" start of the measurement period, "00:00:00" when there is no such
     * period (the pulse oximeter averages all have period 0).
     */
    public String getDayDurationTime(int durationId) {
        // This value is returned when no setting matches or its StartTime cannot be parsed.
        String time = "00:00:00";
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        Cursor cursor = null;
        try {
            cursor = db.query("DeviceClassDurationSettings", new String[] { "StartTime" },
                    "DeviceClassDurationSettingId = ? AND ifnull(IsDeleted,0) = 0",
                    new String[] { String.valueOf(durationId) }, null, null, null);
            if (cursor.moveToFirst()) {
                // StartTime must begin in yyyy-MM-dd'T'HH:mm:ss form; anything else throws
                // ParseException, which is caught and leaves the default. Parse and format both
                // use the default time zone, so the time of day comes back unshifted.
                Date start = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault()).parse(cursor.getString(0));
                time = new SimpleDateFormat("HH:mm:ss", Locale.getDefault()).format(start);
            }
        } catch (Exception e) {
            Log.e(TAG, "getDayDurationTime()", e);
            log.error("getDayDurationTime() - ", e);
        } finally {
            if (cursor != null)
                cursor.close();
            DatabaseManager.getInstance().closeDatabase();
        }
        return time;
    }
}
