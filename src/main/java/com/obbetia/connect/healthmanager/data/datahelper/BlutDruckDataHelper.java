/*
 * Reads and writes the user's blood pressure measurements, links them to medications, queues
 * changed rows for sync and keeps the average tables behind the graphs. A typical edit runs an
 * insert, update or delete, then manageHistory to queue the row, then reCalculateAverages for the
 * old and new date. Apart from getBlutDruckChartGraphData, the graph readers read only the average
 * tables, so they show a change only after that rebuild. Most queries take the user from
 * Constants.USER_ID; getBloodPressureDates, getBloodpressureGraphHeaderRanges and the average
 * rebuilds take a userId argument instead. Each method that opens the database logs and catches
 * failures, then returns its default: 0, "", null or the list built so far.
 */
package com.obbetia.connect.healthmanager.data.datahelper;

import android.content.ContentValues;
import android.content.Context;
import android.util.Log;

import com.obbetia.connect.healthmanager.core.R;
import com.obbetia.connect.healthmanager.core.json.BPMeasurements;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.core.util.Enumeration;
import com.gardedex.connect.HealthForYou.logger.Logger;
import com.gardedex.connect.HealthForYou.logger.LoggerFactory;
import com.gardedex.connect.HealthForYou.logger.dbmanager.DatabaseManager;

import java.text.DateFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteStatement;

/**
 * Class BlutDruckDataHelper - database helper for blood pressure (Blutdruck) data: the
 * Measurements rows, their medication references, the sync queue and the hourly, daily, weekly,
 * monthly and yearly averages. Each average table holds one row per period for the whole day
 * (DayDuration 0) and, for the daily and longer periods, one row per measurement period of the day
 * (DayDuration = DeviceClassDurationSettingId, e.g. morning and evening). Rows are soft-deleted
 * through IsDeleted; each public method pairs its own openDatabase with closeDatabase.
 */
public class BlutDruckDataHelper {

    private static final String TAG = "BlutDruckDataHelper";

    /**
     * Most failures are written both to Log under TAG and to this logger.
     */
    private final Logger log = LoggerFactory.getLogger(BlutDruckDataHelper.class);

    private static final String TABLE_MEASUREMENTS = "Measurements";

    private final String WEEK = "Week";
    private final String DAY = "Day";
    /**
     * Ranges are compared with equals, so callers pass "MONTH" in capitals and "Day", "Week",
     * "Year" for the others.
     */
    private final String MONTH = "MONTH";
    private final String YEAR = "Year";

    /**
     * Graph mode numbers, compared with the int graphMode argument of getChartGraphData.
     */
    private final int GRAPHDAY = 0;
    private final int GRAPHWEEK = 1;
    private final int GRAPHMONTH = 2;
    private final int GRAPHYEAR = 3;
    /**
     * Graph mode of the measurement periods: the daily rows of every period of the day.
     */
    private final int GRAPHDURATION = 4;
    /**
     * Default mode. getChartGraphData treats it like GRAPHDAY for the Day range and like
     * GRAPHMONTH for the Year range, and reads daily rows for Week and MONTH.
     */
    private final int GRAPHNONE = -1;

    /**
     * readMeasurement looks each column up by name, so the order here is free, but every column it
     * reads must stay in this list.
     */
    private static final String MEASUREMENT_COLUMNS[] = { "MeasurementID", "UserId", "MeasurementDate",
            "MeasurementTime", "Systolic", "Diastolic", "Pulse", "MAD", "Comment", "IncludeInGraph",
            "IsAddedManually", "IsUpdatedManually", "DeviceId", "DeviceClassDurationSettingId", "HeartRhythmDisorder",
            "RestingIndicator", "CreatedDate", "UpdatedDate", "Revision", "DeletedDate", "IsDeleted", "GlobalTime",
            "IsNewRecord", "Source", "UpdatedSource" };

    /**
     * Supplies the AM/PM resource strings, the JSON built for the sync queue and the medication
     * helper.
     */
    private Context context = null;

    public BlutDruckDataHelper(Context context) {
        this.context = context;
    }

    // ------------------------- latest measurement --------------------------

    /**
     * Returns [MeasurementDate, MeasurementTime] of the user's latest measurement, both "" when
     * there is none.
     */
    public String[] getUserDateTime() {
        // Preset so a user without measurements gets two empty strings, never null.
        String[] dateTime = { "", "" };
        // Each public reader opens the shared database and closes it in finally, so the close also
        // runs after an exception.
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        Cursor cursor = null;
        try {
            // Text order of MeasurementTime matches time order only while all rows share one
            // fixed-width form such as yyyy-MM-dd HH:mm:ss.
            cursor = db.query(TABLE_MEASUREMENTS, new String[] { "MeasurementDate", "MeasurementTime" },
                    "UserId=? AND ifnull(IsDeleted,0)=0", new String[] { String.valueOf(Constants.USER_ID) },
                    null, null, "MeasurementTime DESC", "1");
            if (cursor.moveToFirst()) {
                dateTime[0] = cursor.getString(cursor.getColumnIndex("MeasurementDate"));
                dateTime[1] = cursor.getString(cursor.getColumnIndex("MeasurementTime"));
            }
        } catch (Exception e) {
            Log.e(TAG, "getUserDateTime()", e);
            log.error("getUserDateTime() - ", e);
        } finally {
            if (cursor != null)
                cursor.close();
            DatabaseManager.getInstance().closeDatabase();
        }
        return dateTime;
    }

    /**
     * Returns systolic ("sys"), diastolic ("dia") or pulse ("puls") of the user's latest
     * measurement, 0 when there is none or the type is unknown.
     */
    public int getUserData(String dataType) {
        // The column is one of these three fixed names; any other type returns 0 before the
        // database is opened.
        String column;
        if ("sys".equals(dataType)) {
            column = "Systolic";
        } else if ("dia".equals(dataType)) {
            column = "Diastolic";
        } else if ("puls".equals(dataType)) {
            column = "Pulse";
        } else {
            return 0;
        }
        int value = 0;
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        Cursor cursor = null;
        try {
            cursor = db.query(TABLE_MEASUREMENTS, new String[] { column }, "UserId=? AND ifnull(IsDeleted,0)=0",
                    new String[] { String.valueOf(Constants.USER_ID) }, null, null, "MeasurementTime DESC", "1");
            if (cursor.moveToFirst()) {
                // Index 0 is the only column selected.
                value = cursor.getInt(0);
            }
        } catch (Exception e) {
            Log.e(TAG, "getUserData()", e);
            log.error("getUserData() - ", e);
        } finally {
            if (cursor != null)
                cursor.close();
            DatabaseManager.getInstance().closeDatabase();
        }
        return value;
    }

    /**
     * Gives the time of the user's latest measurement that is not in the future ("" when there is
     * none).
     */
    public String getLastBPMeasurementTimestamp() {
        // Stays "" when no row matches or the query fails.
        String timestamp = "";
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        Cursor cursor = null;
        try {
            // The current time is formatted as local time in the stored text form, so the text
            // comparison below drops measurements dated later than now.
            String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date());
            // Sorting by MeasurementDate first, then MeasurementTime, picks the latest day and
            // then its latest time.
            cursor = db.query(TABLE_MEASUREMENTS, new String[] { "MeasurementTime" },
                    "UserId=? AND ifnull(IsDeleted,0)=0 AND MeasurementTime <= ?",
                    new String[] { String.valueOf(Constants.USER_ID), now }, null, null,
                    "MeasurementDate DESC, MeasurementTime DESC", "1");
            if (cursor.moveToFirst()) {
                timestamp = cursor.getString(0);
            }
        } catch (Exception e) {
            Log.e(TAG, "getLastBPMeasurementTimestamp()", e);
            log.error("getLastBPMeasurementTimestamp() - ", e);
        } finally {
            if (cursor != null)
                cursor.close();
            DatabaseManager.getInstance().closeDatabase();
        }
        return timestamp;
    }

    public int getMeasurementsCount() {
        // Counts only the current user's rows that are not deleted.
        return count("SELECT COUNT(*) FROM " + TABLE_MEASUREMENTS + " WHERE UserId = ? AND ifnull(IsDeleted,0) = 0",
                new String[] { String.valueOf(Constants.USER_ID) });
    }

    /**
     * Number of the user's measurements with MeasurementTime between the bounds, both included.
     */
    public int countBloodPressureMeasurmentsFromStartDateToEndDate(String startDate, String endDate) {
        // The bounds are compared as text, so they must use the stored form. An end bound of only
        // yyyy-MM-dd sorts before every time on that day, which leaves that day out.
        return count("SELECT COUNT(*) FROM " + TABLE_MEASUREMENTS + " WHERE UserId = ? AND ifnull(IsDeleted,0) = 0"
                + " AND MeasurementTime >= ? AND MeasurementTime <= ?",
                new String[] { String.valueOf(Constants.USER_ID), startDate, endDate });
    }

    /**
     * Returns 0 when the query fails or yields no row; it opens and closes the database itself.
     */
    private int count(String query, String[] args) {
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
            log.error("count() - ", e);
        } finally {
            if (cursor != null)
                cursor.close();
            DatabaseManager.getInstance().closeDatabase();
        }
        return count;
    }

    // ------------------------- measurement lists ---------------------------

    /**
     * Reads one Measurements row (all MEASUREMENT_COLUMNS selected) into a BPMeasurements.
     */
    private BPMeasurements readMeasurement(Cursor cursor) {
        // Each flag counts as set only when it is stored as exactly 1.
        BPMeasurements bp = new BPMeasurements();
        bp.setMeasurementID(cursor.getInt(cursor.getColumnIndex("MeasurementID")));
        bp.setUserId(cursor.getInt(cursor.getColumnIndex("UserId")));
        bp.setMeasurementDate(cursor.getString(cursor.getColumnIndex("MeasurementDate")));
        bp.setMeasurementTime(cursor.getString(cursor.getColumnIndex("MeasurementTime")));
        // The same MeasurementTime text fills both the time and the time-with-date property.
        bp.setMeasurementTimeWithDate(cursor.getString(cursor.getColumnIndex("MeasurementTime")));
        bp.setSystolic(cursor.getInt(cursor.getColumnIndex("Systolic")));
        bp.setDiastolic(cursor.getInt(cursor.getColumnIndex("Diastolic")));
        bp.setPulse(cursor.getInt(cursor.getColumnIndex("Pulse")));
        bp.setMAD(cursor.getInt(cursor.getColumnIndex("MAD")));
        bp.setComment(cursor.getString(cursor.getColumnIndex("Comment")));
        bp.setIncludeInGraph(cursor.getInt(cursor.getColumnIndex("IncludeInGraph")) == 1);
        bp.setIsAddedManually(cursor.getInt(cursor.getColumnIndex("IsAddedManually")) == 1);
        bp.setIsUpdatedManually(cursor.getInt(cursor.getColumnIndex("IsUpdatedManually")) == 1);
        bp.setDeviceId(cursor.getInt(cursor.getColumnIndex("DeviceId")));
        bp.setDeviceClassDurationSettingId(cursor.getInt(cursor.getColumnIndex("DeviceClassDurationSettingId")));
        bp.setHeartRhythm(cursor.getString(cursor.getColumnIndex("HeartRhythmDisorder")));
        bp.setRestingIndicator(cursor.getInt(cursor.getColumnIndex("RestingIndicator")) == 1);
        bp.setCreatedDate(cursor.getString(cursor.getColumnIndex("CreatedDate")));
        bp.setIsDeleted(cursor.getInt(cursor.getColumnIndex("IsDeleted")) == 1);
        bp.setGlobalTime(cursor.getString(cursor.getColumnIndex("GlobalTime")));
        bp.setIsNewRecord(cursor.getInt(cursor.getColumnIndex("IsNewRecord")) == 1);
        bp.setSource(cursor.getString(cursor.getColumnIndex("Source")));
        return bp;
    }

    /**
     * A null limit adds no LIMIT clause. MeasurementID DESC breaks ties, so rows with equal times
     * come back highest id first. If reading fails midway, the rows read so far are returned.
     */
    private ArrayList<BPMeasurements> queryMeasurements(String selection, String[] args, String limit) {
        ArrayList<BPMeasurements> list = new ArrayList<BPMeasurements>();
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        Cursor cursor = null;
        try {
            cursor = db.query(TABLE_MEASUREMENTS, MEASUREMENT_COLUMNS, selection, args, null, null,
                    "MeasurementTime DESC, MeasurementID DESC", limit);
            while (cursor.moveToNext()) {
                list.add(readMeasurement(cursor));
            }
        } catch (Exception e) {
            Log.e(TAG, "queryMeasurements()", e);
            log.error("queryMeasurements() - ", e);
        } finally {
            if (cursor != null)
                cursor.close();
            DatabaseManager.getInstance().closeDatabase();
        }
        return list;
    }

    /**
     * The measurement with this id, not deleted; null when there is none.
     */
    public BPMeasurements getBPMeasurementByMeasurementId(int measurementId) {
        // A deleted row gives null here, while getSelectedMeasurement still returns it.
        ArrayList<BPMeasurements> list = queryMeasurements("MeasurementID = ? AND ifnull(IsDeleted,0) = 0",
                new String[] { String.valueOf(measurementId) }, "1");
        return list.size() > 0 ? list.get(0) : null;
    }

    /**
     * The measurement with this id (also when deleted) as a list of at most one element.
     */
    public ArrayList<BPMeasurements> getSelectedMeasurement(int measurementId) {
        // Neither the user nor the deleted flag is checked.
        return queryMeasurements("MeasurementID = ?", new String[] { String.valueOf(measurementId) }, "1");
    }

    /**
     * All of the user's measurements, newest first.
     */
    public ArrayList<BPMeasurements> getBlutDruckData() {
        // No limit, so the whole history is read into one list.
        return queryMeasurements("UserId = ? AND ifnull(IsDeleted,0) = 0",
                new String[] { String.valueOf(Constants.USER_ID) }, null);
    }

    /**
     * Up to limit measurements at or before measurementTime, newest first, leaving out the one
     * with the given id.
     */
    public ArrayList<BPMeasurements> getBPMeasurmentListByMeasurementTime(int measurementId, String measurementTime,
            int limit) {
        // The limit is passed unchanged, so 0 gives LIMIT 0 and an empty list, unlike the
        // date-range variant, where 0 means all.
        return queryMeasurements("UserId = ? AND MeasurementID != ? AND ifnull(IsDeleted,0) = 0 AND MeasurementTime <= ?",
                new String[] { String.valueOf(Constants.USER_ID), String.valueOf(measurementId), measurementTime },
                String.valueOf(limit));
    }

    /**
     * Measurements with MeasurementTime between the bounds (both included), newest first; a limit
     * of 0 or less means all.
     */
    public ArrayList<BPMeasurements> getBloodPressureMeasurmentListFromStartDateToEndDate(String fromDate,
            String toDate, int limit) {
        return queryMeasurements("UserId = ? AND ifnull(IsDeleted,0) = 0 AND MeasurementTime >= ? AND MeasurementTime <= ?",
                new String[] { String.valueOf(Constants.USER_ID), fromDate, toDate },
                limit > 0 ? String.valueOf(limit) : null);
    }

    /**
     * The distinct days ("yyyy-MM-dd") with measurements of the user, oldest first.
     */
    public ArrayList<String> getBloodPressureDates(int userId) {
        // date() cuts any time part, so several measurements on one day give one entry. order by 1
        // sorts on that yyyy-MM-dd text, which is date order.
        ArrayList<String> dates = new ArrayList<String>();
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("Select DISTINCT date(MeasurementDate) AS Date from " + TABLE_MEASUREMENTS
                    + " where UserId = ? and ifnull(IsDeleted,0) = 0 order by 1", new String[] { String.valueOf(userId) });
            while (cursor.moveToNext()) {
                dates.add(cursor.getString(0));
            }
        } catch (Exception e) {
            Log.e(TAG, "getBloodPressureDates()", e);
            log.error("getBloodPressureDates() - ", e);
        } finally {
            if (cursor != null)
                cursor.close();
            DatabaseManager.getInstance().closeDatabase();
        }
        return dates;
    }

    // ------------------------- writing -------------------------------------

    /**
     * Highest MeasurementID so far (deleted rows included), 0 for an empty table; it numbers the
     * Source ("MEA" + number) of the next record.
     */
    public int getBlutDruckMeasurementMaxValue() {
        return getMaxValue("select max(MeasurementID) from " + TABLE_MEASUREMENTS);
    }

    /**
     * Highest MeasurementMedicationId in MeasurementMedicationRef, deleted rows included.
     */
    public int getMedicationRefMaxValue() {
        return getMaxValue("select max(MeasurementMedicationId) from MeasurementMedicationRef");
    }

    /**
     * Runs an aggregate query without arguments and reads its single value; returns 0 when the
     * query fails.
     */
    private int getMaxValue(String query) {
        int max = 0;
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(query, null);
            if (cursor.moveToFirst()) {
                max = cursor.getInt(0);
            }
        } catch (Exception e) {
            Log.e(TAG, "getMaxValue()", e);
            log.error("getMaxValue() - ", e);
        } finally {
            if (cursor != null)
                cursor.close();
            DatabaseManager.getInstance().closeDatabase();
        }
        return max;
    }

    /**
     * Inserts the measurement unless the user already has one at the same time with the same
     * values; returns the new row id, 0 for such a duplicate, -1 when the insert fails.
     */
    public int insertBlutDruckMeasurementRecord(ContentValues values) {
        // values must hold UserId, MeasurementTime, Systolic, Diastolic and Pulse, because the
        // duplicate check binds them as text.
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        int rowId = 0;
        Cursor cursor = null;
        try {
            // Only rows that are not deleted count, so re-entering a reading that was deleted
            // inserts a new row.
            cursor = db.query(TABLE_MEASUREMENTS, new String[] { "MeasurementID" },
                    "UserId = ? AND MeasurementTime = ? AND Systolic = ? AND Diastolic = ? AND Pulse = ? AND ifnull(IsDeleted,0) = 0",
                    new String[] { values.getAsString("UserId"), values.getAsString("MeasurementTime"),
                            values.getAsString("Systolic"), values.getAsString("Diastolic"), values.getAsString("Pulse") },
                    null, null, null);
            if (cursor.getCount() == 0) {
                // The insert runs on the same open database as the check before it.
                rowId = (int) db.insert(TABLE_MEASUREMENTS, null, values);
            }
        } catch (Exception e) {
            Log.e(TAG, "insertBlutDruckMeasurementRecord()", e);
            log.error("insertBlutDruckMeasurementRecord() - ", e);
        } finally {
            if (cursor != null)
                cursor.close();
            DatabaseManager.getInstance().closeDatabase();
        }
        return rowId;
    }

    /**
     * Updates the measurement and returns the number of changed rows.
     */
    public int updateBlutDruckMeasurementRecord(ContentValues values, int measurementId) {
        // Only the columns present in values are written, and the row is matched by id alone,
        // whatever its user or deleted flag.
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        int rows = 0;
        try {
            rows = db.update(TABLE_MEASUREMENTS, values, "MeasurementID = ?", new String[] { String.valueOf(measurementId) });
        } catch (Exception e) {
            Log.e(TAG, "updateBlutDruckMeasurementRecord()", e);
            log.error("updateBlutDruckMeasurementRecord() - ", e);
        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }
        return rows;
    }

    /**
     * Marks the measurement deleted with a local UpdatedDate and DeletedDate, a UTC GlobalTime and
     * the UpdatedSource of this app and device for its record number (the part of Source from
     * "MEA").
     */
    public void deleteBlutDruckMeasurementRecord(int measurementId) {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        Cursor cursor = null;
        try {
            // Only a row not yet deleted is updated, so deleting twice keeps the first
            // DeletedDate.
            cursor = db.query(TABLE_MEASUREMENTS, new String[] { "Source" }, "MeasurementID = ? AND ifnull(IsDeleted,0) = 0",
                    new String[] { String.valueOf(measurementId) }, null, null, null);
            if (cursor.moveToFirst()) {
                ContentValues values = getDeleteValues(cursor.getString(0), "MEA");
                db.update(TABLE_MEASUREMENTS, values, "MeasurementID = ?", new String[] { String.valueOf(measurementId) });
            }
        } catch (Exception e) {
            Log.e(TAG, "deleteBlutDruckMeasurementRecord()", e);
            log.error("deleteBlutDruckMeasurementRecord() - ", e);
        } finally {
            if (cursor != null)
                cursor.close();
            DatabaseManager.getInstance().closeDatabase();
        }
    }

    /**
     * Values of a soft delete done now; UpdatedSource keeps the record number from the marker on.
     */
    private ContentValues getDeleteValues(String source, String marker) {
        // One Date feeds all three stamps, so UpdatedDate, DeletedDate and GlobalTime name the
        // same instant. The first two are local text; GlobalTime is UTC with milliseconds.
        Date now = new Date();
        String localTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(now);
        SimpleDateFormat utcFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.getDefault());
        utcFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        ContentValues values = new ContentValues();
        values.put("IsDeleted", 1);
        values.put("UpdatedDate", localTime);
        values.put("DeletedDate", localTime);
        values.put("GlobalTime", utcFormat.format(now));
        // Example: a Source ending in MEA17 gives APP_TYPE_AND_VERSION + APP_DEVICE_ID + "MEA17".
        // A Source without the marker leaves UpdatedSource out of the values, so the update keeps
        // the old value.
        if (source != null && source.contains(marker)) {
            values.put("UpdatedSource", Constants.APP_TYPE_AND_VERSION + Constants.APP_DEVICE_ID
                    + source.substring(source.indexOf(marker)));
        }
        return values;
    }

    /**
     * Queues the whole measurement row for sync under the table name "Measurements".
     */
    public void manageHistory(int measurementId) {
        // Reads the row whatever its deleted flag, so calling this after an insert, update or
        // delete queues the state just written. The queue entry's UserId is Constants.USER_ID, not
        // the row's own.
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("Select * from " + TABLE_MEASUREMENTS + " Where MeasurementID = ?",
                    new String[] { String.valueOf(measurementId) });
            // An id with no row queues nothing.
            if (cursor.getCount() > 0) {
                ContentValues values = new ContentValues();
                values.put("UserId", Constants.USER_ID);
                values.put("TableName", TABLE_MEASUREMENTS);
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

    // ------------------------- medication references -----------------------

    /**
     * Inserts a MeasurementMedicationRef row and returns its id (-1 on failure).
     */
    public int insertMedicationRefRecord(ContentValues values) {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        // Stays -1 when the insert throws, matching the -1 db.insert returns when it fails.
        int rowId = -1;
        try {
            rowId = (int) db.insert("MeasurementMedicationRef", null, values);
        } catch (Exception e) {
            Log.e(TAG, "insertMedicationRefRecord()", e);
            log.error("insertMedicationRefRecord() - ", e);
        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }
        return rowId;
    }

    /**
     * Queues the medication reference for sync. As for the other measurement kinds, the row's
     * MeasurementID key is sent as BPMeasurementId, and the Sources of the measurement
     * (BPMeasurementsRecordSource) and of the medication (MedicationRecordSource) are added, so the
     * link survives on other devices whose row ids differ.
     */
    public void manageMedicationRefHistory(int measurementMedicationId) {
        // queueMedicationRef works on an already open database, so deleteMedicationRef can also
        // call it inside its own loop; this wrapper supplies the open and close.
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        try {
            queueMedicationRef(db, measurementMedicationId);
        } catch (Exception e) {
            Log.e(TAG, "manageMedicationRefHistory()", e);
            log.error("manageMedicationRefHistory() - ", e);
        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }
    }

    /**
     * Has no catch of its own, so an exception goes to the caller, which logs it.
     */
    private void queueMedicationRef(SQLiteDatabase db, int measurementMedicationId) {
        Cursor cursor = db.rawQuery("Select * from MeasurementMedicationRef Where MeasurementMedicationId = ?",
                new String[] { String.valueOf(measurementMedicationId) });
        if (!cursor.moveToFirst()) {
            cursor.close();
            return;
        }
        // Both ids are read before the cursor is closed below, because the Source lookups need
        // them.
        int medicationId = cursor.getInt(cursor.getColumnIndex("MedicationId"));
        int measurementId = cursor.getInt(cursor.getColumnIndex("MeasurementID"));
        // replaceAll renames every occurrence of the text MeasurementID in the JSON, not only the
        // key.
        String record = CommonDataHelper.getJSONString(context, cursor).replaceAll("MeasurementID", "BPMeasurementId");
        cursor.close();

        // A measurement with no row or a NULL Source adds an empty string.
        record = appendSource(record, "BPMeasurementsRecordSource",
                getSource(db, "Select Source from " + TABLE_MEASUREMENTS + " Where MeasurementID = ?", measurementId));
        record = appendSource(record, "MedicationRecordSource",
                getSource(db, "Select Source from Medication Where MedicationId = ?", medicationId));

        ContentValues values = new ContentValues();
        values.put("UserId", Constants.USER_ID);
        values.put("TableName", "MeasurementMedicationRef");
        values.put("RecordData", record);
        db.insert("SynchronizationQueue", null, values);
    }

    /**
     * Returns "" when no row matches or the value is NULL.
     */
    private String getSource(SQLiteDatabase db, String query, int id) {
        String source = "";
        Cursor cursor = db.rawQuery(query, new String[] { String.valueOf(id) });
        if (cursor.moveToFirst() && cursor.getString(0) != null) {
            source = cursor.getString(0);
        }
        cursor.close();
        return source;
    }

    /**
     * Adds one more escaped key/value pair before the closing brace of a queued record.
     */
    private String appendSource(String record, String key, String source) {
        // Drops the record's last character, which must be the closing brace, and writes the pair
        // with backslash-escaped quotes. Example: a record ending \"Revision\":1} with key K and
        // source S becomes one ending \"Revision\":1,\"K\":\"S\"}.
        return record.substring(0, record.length() - 1) + ",\\\"" + key + "\\\":\\\"" + source + "\\\"}";
    }

    /**
     * Marks all medication references of the measurement deleted and queues each of them.
     */
    public void deleteMedicationRef(int measurementId) {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        Cursor cursor = null;
        try {
            cursor = db.query("MeasurementMedicationRef", new String[] { "MeasurementMedicationId", "Source" },
                    "MeasurementID = ? AND ifnull(IsDeleted,0) = 0", new String[] { String.valueOf(measurementId) },
                    null, null, null);
            // Ids and Sources are collected and the cursor closed before any update, so no update
            // runs while the result set is still being read.
            ArrayList<Integer> ids = new ArrayList<Integer>();
            ArrayList<String> sources = new ArrayList<String>();
            while (cursor.moveToNext()) {
                ids.add(cursor.getInt(0));
                sources.add(cursor.getString(1));
            }
            cursor.close();
            // Set to null so the finally block does not close it a second time.
            cursor = null;
            for (int i = 0; i < ids.size(); i++) {
                // Each reference is marked deleted before it is queued, so the queued record
                // carries IsDeleted 1. Its UpdatedSource keeps the MMR part of its Source.
                db.update("MeasurementMedicationRef", getDeleteValues(sources.get(i), "MMR"),
                        "MeasurementMedicationId = ?", new String[] { String.valueOf(ids.get(i)) });
                queueMedicationRef(db, ids.get(i));
            }
        } catch (Exception e) {
            Log.e(TAG, "deleteMedicationRef()", e);
            log.error("deleteMedicationRef() - ", e);
        } finally {
            if (cursor != null)
                cursor.close();
            DatabaseManager.getInstance().closeDatabase();
        }
    }

    /**
     * Fills name, dose, dose unit and how often taken of the given medications from their stored
     * rows and returns the same list.
     */
    public ArrayList<Medication> setMedicationData(ArrayList<Medication> medications) {
        // Builds a new MedicationDataHelper on each call; this helper opens no database here.
        return new MedicationDataHelper(context).setMedicationData(medications);
    }

    // ------------------------- measurement periods --------------------------

    /**
     * Returns the id of the user's blood pressure measurement period (DeviceClassDurationSettings of
     * the blood pressure class) whose StartTime..EndTime holds the given time of day, 0 when none
     * does. The time is the text of the time field: "HH:mm" for the 24-hour format, else "hh:mm"
     * with the AM/PM strings of R.array.time_ampm.
     */
    public int getDeviceClassDurationId(String timeText) {
        // Stays 0 on a parse failure or when no period holds the time.
        int id = 0;
        Date time;
        try {
            SimpleDateFormat format;
            // Any TIME_FORMAT other than exactly 24-hours is parsed as 12-hour text.
            if (Constants.TIME_FORMAT.equals("24-hours")) {
                format = new SimpleDateFormat("HH:mm", Locale.getDefault());
            } else {
                format = new SimpleDateFormat("hh:mm a", Locale.getDefault());
                DateFormatSymbols symbols = new DateFormatSymbols(Locale.getDefault());
                // The AM/PM markers come from the app resources, so text shown with those markers
                // parses back.
                symbols.setAmPmStrings(context.getResources().getStringArray(R.array.time_ampm));
                format.setDateFormatSymbols(symbols);
            }
            time = format.parse(timeText.trim());
        } catch (ParseException e) {
            Log.e(TAG, "getDeviceClassDurationId()", e);
            log.error("getDeviceClassDurationId() - ", e);
            // Returns before the database is opened.
            return id;
        }
        // Only hour and minute count: 07:30 gives 7 * 60 + 30 = 450, and 07:30 PM gives 19 * 60 +
        // 30 = 1170.
        int minuteOfDay = minuteOfDay(time);

        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        Cursor cursor = null;
        try {
            cursor = db.query("DeviceClassDurationSettings", new String[] { "DeviceClassDurationSettingId", "StartTime",
                    "EndTime" }, "UserId = ? AND DeviceClassId = ? AND ifnull(IsDeleted,0) = 0",
                    new String[] { String.valueOf(Constants.USER_ID),
                            String.valueOf(Enumeration.DeviceClasses.BloodPressureClass.getValue()) }, null, null,
                    "DeviceClassDurationSettingId");
            // Stored StartTime and EndTime carry a date as well, but only their time of day is
            // compared.
            SimpleDateFormat settingFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
            while (cursor.moveToNext()) {
                try {
                    int start = minuteOfDay(settingFormat.parse(cursor.getString(1)));
                    int end = minuteOfDay(settingFormat.parse(cursor.getString(2)));
                    // Both ends are included. Rows are sorted by id, so where periods overlap the
                    // first matching one wins.
                    if (minuteOfDay >= start && minuteOfDay <= end) {
                        id = cursor.getInt(0);
                        break;
                    }
                } catch (ParseException e) {
                    // An unparsable row is logged only to Log and skipped, and the search goes on.
                    Log.e(TAG, "getDeviceClassDurationId()", e);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "getDeviceClassDurationId()", e);
            log.error("getDeviceClassDurationId() - ", e);
        } finally {
            if (cursor != null)
                cursor.close();
            DatabaseManager.getInstance().closeDatabase();
        }
        return id;
    }

    /**
     * Uses the default time zone, the one SimpleDateFormat parsed in, so the parsed hour and
     * minute come back unchanged.
     */
    private static int minuteOfDay(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE);
    }

    /**
     * Returns the "HH:mm:ss" start of the measurement period, "00:00:00" when there is no such
     * period.
     */
    public String getDayDurationTime(int durationId) {
        // Not filtered by user. Any parse error is caught below and leaves 00:00:00.
        String time = "00:00:00";
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        Cursor cursor = null;
        try {
            cursor = db.query("DeviceClassDurationSettings", new String[] { "StartTime" },
                    "DeviceClassDurationSettingId = ? AND ifnull(IsDeleted,0) = 0",
                    new String[] { String.valueOf(durationId) }, null, null, null);
            if (cursor.moveToFirst()) {
                // The stored start is parsed with its date and reformatted as time only, so a
                // value ending T07:30:00 gives 07:30:00.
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

    // ------------------------- graph data ----------------------------------

    /**
     * Systolic, diastolic and pulse of the user's last seven measurements shown in the graph,
     * oldest first; Date is the measurement time. graphName names the chart only.
     */
    public ArrayList<GraphData> getBlutDruckChartGraphData(String graphName) {
        ArrayList<GraphData> graphData = new ArrayList<GraphData>();
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        Cursor cursor = null;
        try {
            // Sorting DESC with limit 7 picks the seven newest rows.
            cursor = db.query(TABLE_MEASUREMENTS, new String[] { "Systolic", "Diastolic", "Pulse", "MeasurementTime" },
                    "UserId = ? AND IncludeInGraph = 1 AND ifnull(IsDeleted,0) = 0",
                    new String[] { String.valueOf(Constants.USER_ID) }, null, null, "MeasurementTime DESC", "7");
            // Walking from the last row back to the first puts them oldest first; an empty result
            // adds nothing.
            if (cursor.moveToLast()) {
                do {
                    GraphData data = new GraphData();
                    data.setSystolic(cursor.getDouble(0));
                    data.setDiastolic(cursor.getDouble(1));
                    data.setPulse(cursor.getDouble(2));
                    data.setDate(cursor.getString(3));
                    graphData.add(data);
                } while (cursor.moveToPrevious());
            }
        } catch (Exception e) {
            Log.e(TAG, "getBlutDruckChartGraphData() " + graphName, e);
            log.error("getBlutDruckChartGraphData() - ", e);
        } finally {
            if (cursor != null)
                cursor.close();
            DatabaseManager.getInstance().closeDatabase();
        }
        return graphData;
    }

    /**
     * The periods that have averages, for the graph header: days, weeks, months or years of the last
     * three calendar years, oldest first. For the Day range with graph mode Day the hourly averages
     * are read, so a day is listed once per hour with data.
     */
    public ArrayList<GraphData> getBloodpressureGraphHeaderRanges(int userId, String range, String graphMode) {
        ArrayList<GraphData> ranges = new ArrayList<GraphData>();
        String table;
        String[] columns;
        String orderBy;
        // graphMode is text here and is compared with DAY, unlike the int modes of
        // getChartGraphData.
        if (range.equals(DAY)) {
            table = DAY.equals(graphMode) ? "BPHourlyAverages" : "BPDailyAverages";
            columns = new String[] { "Date" };
            orderBy = "Date";
        } else if (range.equals(WEEK)) {
            table = "BPWeeklyAverages";
            columns = new String[] { "WeekStartDate", "WeekEndDate", "date(WeekStartDate) AS Date" };
            orderBy = "WeekStartDate";
        } else if (range.equals(MONTH)) {
            table = "BPMonthlyAverages";
            // substr('00' || Month, -2, 2) pads the month to two digits: Month 3 gives '003', then
            // '03', so the date reads Year-03-01.
            columns = new String[] { "Month", "Year", "date(Year || '-' || substr('00' || Month, -2, 2) || '-01') AS Date" };
            orderBy = "Date";
        } else if (range.equals(YEAR)) {
            table = "BPYearlyAverages";
            columns = new String[] { "Year", "date(Year || '-01-01') AS Date" };
            orderBy = "Year";
        } else {
            // An unknown range returns an empty list before the database is opened.
            return ranges;
        }
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        Cursor cursor = null;
        try {
            // DayDuration 0 keeps only the whole-day rows, one per period. date('now', ...) works
            // in UTC and goes back to the first of January three years before the current year.
            cursor = db.query(table, columns, "UserId = ? AND DayDuration = 0"
                    + " AND Date >= (SELECT date('now', 'start of year', '-3 year'))",
                    new String[] { String.valueOf(userId) }, null, null, orderBy);
            while (cursor.moveToNext()) {
                GraphData data = new GraphData();
                data.setDate(cursor.getString(cursor.getColumnIndex("Date")));
                // Each range fills only the fields its columns provide; the rest of GraphData
                // stays at its defaults.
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
            Log.e(TAG, "getBloodpressureGraphHeaderRanges()", e);
            log.error("getBloodpressureGraphHeaderRanges() - ", e);
        } finally {
            if (cursor != null)
                cursor.close();
            DatabaseManager.getInstance().closeDatabase();
        }
        return ranges;
    }

    /**
     * Averages for the graph of the given range (Day, Week, MONTH, Year) and graph mode (0 day,
     * 1 week, 2 month, 3 year, 4 measurement periods, -1 default) with Date between the bounds,
     * newest first. The Day range in day mode reads hourly averages; the other day-based modes the
     * daily ones (mode 4 with the rows of each measurement period).
     */
    public ArrayList<GraphData> getChartGraphData(String range, int graphMode, String startDate, String endDate) {
        ArrayList<GraphData> graphData = new ArrayList<GraphData>();
        String table = null;
        String key = null;
        String[] columns = null;
        // For the Year range, the default mode and month mode both read monthly rows; for the
        // other ranges only month mode does.
        boolean byPeriod = range.equals(YEAR) ? (graphMode == GRAPHNONE || graphMode == GRAPHMONTH)
                : (graphMode == GRAPHMONTH);
        if (range.equals(DAY) || range.equals(WEEK) || range.equals(MONTH) || range.equals(YEAR)) {
            // Examples: range Year with mode -1 reads monthly rows. Range Week with mode 3 also
            // reads monthly rows, because yearly rows are read only for the Year range. Range
            // MONTH with mode 0 reaches the final else and reads daily rows.
            if (range.equals(DAY) && (graphMode == GRAPHNONE || graphMode == GRAPHDAY)) {
                table = "BPHourlyAverages";
                columns = new String[] { "Date", "Hour" };
            } else if (graphMode == GRAPHWEEK) {
                table = "BPWeeklyAverages";
                columns = new String[] { "WeekStartDate", "date(WeekStartDate) AS Date" };
            } else if (byPeriod || (graphMode == GRAPHYEAR && !range.equals(YEAR))) {
                table = "BPMonthlyAverages";
                columns = new String[] { "Year", "Month", "date(Year || '-' || substr('00' || Month, -2, 2) || '-01') AS Date" };
            } else if (graphMode == GRAPHYEAR) {
                table = "BPYearlyAverages";
                columns = new String[] { "Year", "date(Year || '-01-01') AS Date" };
            } else {
                table = "BPDailyAverages";
                columns = new String[] { "Date" };
            }
        }
        // Also reached for an unknown range, before the database is opened.
        if (table == null) {
            return graphData;
        }
        // The four value columns come first, so their indexes stay 0 to 3 whatever period columns
        // follow.
        String[] all = new String[columns.length + 4];
        all[0] = "AvgSystolic";
        all[1] = "AvgDiastolic";
        all[2] = "AvgPulse";
        all[3] = "DayDuration";
        System.arraycopy(columns, 0, all, 4, columns.length);
        // Second sort key: Hour for hourly rows, else the first period column, which for daily
        // rows is Date again.
        key = "BPHourlyAverages".equals(table) ? "Hour" : columns[0];

        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        Cursor cursor = null;
        try {
            // Mode 4 keeps the per-period rows too, and ordering by DayDuration puts each period's
            // whole-day row (0) first. Rows whose AvgSystolic is NULL are skipped.
            cursor = db.query(table, all, "UserId = ? AND AvgSystolic IS NOT NULL"
                    + (graphMode == GRAPHDURATION ? "" : " AND DayDuration = 0") + " AND Date >= ? AND Date <= ?",
                    new String[] { String.valueOf(Constants.USER_ID), startDate, endDate }, null, null,
                    "Date DESC, " + key + " DESC, DayDuration");
            // Read as doubles because the averages are fractional.
            while (cursor.moveToNext()) {
                GraphData data = new GraphData();
                data.setSystolic(cursor.getDouble(0));
                data.setDiastolic(cursor.getDouble(1));
                data.setPulse(cursor.getDouble(2));
                data.setDayDuration(cursor.getInt(3));
                data.setDate(cursor.getString(cursor.getColumnIndex("Date")));
                // getColumnIndex gives -1 for a column not selected, so only the period fields the
                // chosen table supplies are set.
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
            Log.e(TAG, "getChartGraphData()", e);
            log.error("getChartGraphData() - ", e);
        } finally {
            if (cursor != null)
                cursor.close();
            DatabaseManager.getInstance().closeDatabase();
        }
        return graphData;
    }

    // ------------------------- averages ------------------------------------

    /**
     * Rebuilds all average tables of the user: each is emptied, then filled from the measurements
     * that are in the graph and not deleted.
     */
    public void reCalculateAverages(int userId) {
        // Each delete and insert runs as its own execute, with its own open and close.
        String[] tables = { "BPHourlyAverages", "BPDailyAverages", "BPWeeklyAverages", "BPMonthlyAverages",
                "BPYearlyAverages" };
        for (String table : tables) {
            // Emptying first leaves no stale average, including those of measurements since
            // deleted or taken out of the graph.
            execute("Delete from " + table + " where UserId = ?", new Object[] { userId });
        }
        insertAverages(userId, null, null);
    }

    /**
     * Rebuilds only the periods (hour, day, week, month, year) that hold date1 or date2
     * ("yyyy-MM-dd"), e.g. a measurement's old and new date after an edit.
     */
    public void reCalculateAverages(int userId, String date1, String date2) {
        // date(?) cuts any time part, so full timestamps also match. Passing the same date twice
        // rebuilds one set of periods.
        execute("Delete from BPHourlyAverages where UserId = ? and Date in (date(?), date(?))",
                new Object[] { userId, date1, date2 });
        execute("Delete from BPDailyAverages where UserId = ? and Date in (date(?), date(?))",
                new Object[] { userId, date1, date2 });
        // Week keys come from the same weekStart expression insertAverages uses, so the deleted
        // and rebuilt weeks line up.
        execute("Delete from BPWeeklyAverages where UserId = ? and WeekStartDate in (" + weekStart("?") + ", "
                + weekStart("?") + ")", new Object[] { userId, date1, date2 });
        // Year and month are taken with the same strfTime expressions insertAverages uses to fill
        // those columns.
        execute("Delete from BPMonthlyAverages where UserId = ? and ((Year = strfTime('%Y', ?) and Month = strfTime('%m', ?))"
                + " or (Year = strfTime('%Y', ?) and Month = strfTime('%m', ?)))",
                new Object[] { userId, date1, date1, date2, date2 });
        execute("Delete from BPYearlyAverages where UserId = ? and Year in (strfTime('%Y', ?), strfTime('%Y', ?))",
                new Object[] { userId, date1, date2 });
        // Gets the same two dates, so only the periods just deleted are refilled.
        insertAverages(userId, date1, date2);
    }

    public void deleteBPWeeklyAverageOfUser(int userId) {
        execute("Delete from BPWeeklyAverages where UserId = ?", new Object[] { userId });
    }

    /**
     * Fills the weekly averages of the user; weeks start on Sunday when
     * Constants.FIRST_DAY_OF_WEEK is 0, else on Monday.
     */
    public void insertBPWeeklyAverageOfUser(int userId) {
        // Adds rows without deleting any; deleteBPWeeklyAverageOfUser is what empties the user's
        // weekly rows.
        insertAverage("BPWeeklyAverages", "WeekStartDate, WeekEndDate",
                weekStart("MeasurementDate") + ", " + weekEnd("MeasurementDate"), weekStart("MeasurementDate"),
                userId, null, null, weekStart("MeasurementDate"));
    }

    private String weekEndModifier() {
        // 'weekday N' moves forward to the next day with weekday N, or stays if the date already
        // has it. So the week ends on Saturday (6) for a Sunday start, else on Sunday (0).
        return Constants.FIRST_DAY_OF_WEEK == 0 ? "'weekday 6'" : "'weekday 0'";
    }

    private String weekStart(String date) {
        // The start is six days before the week's end. Example with a Sunday start: a Wednesday
        // moves to the following Saturday, then back to the Sunday before it. With a Monday start,
        // a Sunday stays put, then goes back to the Monday before it.
        return "date(" + date + ", 'start of day', " + weekEndModifier() + ", '-6 days')";
    }

    private String weekEnd(String date) {
        return "date(" + date + ", 'start of day', " + weekEndModifier() + ")";
    }

    private void insertAverages(int userId, String date1, String date2) {
        // Day, year and month keys come from MeasurementDate; the hour comes from MeasurementTime.
        String day = "strfTime('%Y-%m-%d', MeasurementDate)";
        String year = "strfTime('%Y', MeasurementDate)";
        String month = "strfTime('%m', MeasurementDate)";
        // Each table is filled straight from Measurements, so the order of these calls does not
        // matter.
        insertAverage("BPHourlyAverages", "Date, Hour", day + ", strfTime('%H', MeasurementTime)",
                day + ", strfTime('%H', MeasurementTime)", userId, date1, date2, day);
        insertAverage("BPDailyAverages", "Date", day, day, userId, date1, date2, day);
        insertAverage("BPWeeklyAverages", "WeekStartDate, WeekEndDate",
                weekStart("MeasurementDate") + ", " + weekEnd("MeasurementDate"), weekStart("MeasurementDate"),
                userId, date1, date2, weekStart("MeasurementDate"));
        // The month filter key is year-month text, so a date in one month does not also rebuild
        // the same month of other years.
        insertAverage("BPMonthlyAverages", "Year, Month", year + ", " + month, year + ", " + month, userId, date1,
                date2, "strfTime('%Y-%m', MeasurementDate)");
        insertAverage("BPYearlyAverages", "Year", year, year, userId, date1, date2, year);
    }

    /**
     * Inserts the averages of one table: the whole-day rows (DayDuration 0) and, except for hours,
     * one row per measurement period. With dates, only the periods whose key (periodOf applied to
     * the measurement date) equals the key of date1 or date2 are built.
     */
    private void insertAverage(String table, String keyColumns, String keyValues, String groupBy, int userId,
            String date1, String date2, String periodOf) {
        String dateFilter = "";
        Object[] args;
        // Replacing MeasurementDate with ? in periodOf gives the key of a bound date. Example for
        // years: strfTime('%Y', MeasurementDate) in (strfTime('%Y', ?), strfTime('%Y', ?)). It is
        // bound after UserId as date1, date2, matching the placeholder order in the query.
        if (date1 != null) {
            dateFilter = " and " + periodOf + " in (" + periodOf.replace("MeasurementDate", "?") + ", "
                    + periodOf.replace("MeasurementDate", "?") + ")";
            args = new Object[] { userId, date1, date2 };
        } else {
            args = new Object[] { userId };
        }
        String insert = "Insert into " + table + "(UserId, " + keyColumns
                + ", AvgSystolic, AvgDiastolic, AvgPulse, DayDuration, IsManualRecord)";
        // Whole-day rows: DayDuration is the literal 0, grouped by the period key only.
        execute(insert + averageSelect(keyValues, "0", dateFilter, "", groupBy), args);
        if (!table.equals("BPHourlyAverages")) {
            // Per-period rows add DeviceClassDurationSettingId to the grouping. Measurements with
            // no period (NULL or 0) appear only in the whole-day rows.
            execute(insert + averageSelect(keyValues, "DeviceClassDurationSettingId", dateFilter
                    + " and ifnull(DeviceClassDurationSettingId,0) != 0", ", DeviceClassDurationSettingId", groupBy), args);
        }
    }

    private String averageSelect(String keyValues, String dayDuration, String filter, String extraGroupBy,
            String groupBy) {
        // Averages only measurements that are in the graph and not deleted; avg skips NULL values
        // within a group.
        return " Select UserId, " + keyValues + ", avg(Systolic), avg(Diastolic), avg(Pulse), " + dayDuration
                + ", max(ifnull(IsAddedManually,0)) from " + TABLE_MEASUREMENTS
                + " where UserId = ? and IncludeInGraph = 1 and ifnull(IsDeleted,0) = 0" + filter + " Group By "
                + groupBy + extraGroupBy;
    }

    private void execute(String sql, Object[] args) {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        try {
            db.execSQL(sql, args);
        } catch (Exception e) {
            // Logs the failing SQL and swallows the error, so one failed step does not stop the
            // later steps of a rebuild.
            Log.e(TAG, "execute() " + sql, e);
            log.error("execute() - " + sql, e);
        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }
    }
}
