package com.obbetia.connect.healthmanager.data.datahelper;

import android.content.ContentValues;
import android.content.Context;
import android.util.Log;

import com.obbetia.connect.healthmanager.core.json.ScaleMeasurement;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.core.util.Enumeration;
import com.obbetia.connect.healthmanager.core.util.Utilities;
import com.gardedex.connect.HealthForYou.logger.Logger;
import com.gardedex.connect.HealthForYou.logger.LoggerFactory;
import com.gardedex.connect.HealthForYou.logger.dbmanager.DatabaseManager;
import com.dalnenor.bleapi.BleUtilities;
import com.dalnenor.bleapi.ReceivedMeasurementPackage;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.TimeZone;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteStatement;

/**
 * Class GewichtDataHelper - This class represents a database helper for Gewicht
 * (weight) data.
 */
public class GewichtDataHelper {

    private static final String TAG = "GewichtDataHelper";

    /**
     * Named logger obtained under the name api_log; the batch inserts write their total, duplicate
     * and inserted counts to it at debug level, and most caught failures are written here as well
     * as to the Android Log under TAG.
     */
    private final Logger log = LoggerFactory.getLogger("api_log");

    /**
     * Data-type keys compared with equals by getUserData, getGewichtChartGraphData and
     * getChartGraphData, so callers must pass these exact strings with the same case. getUserData
     * maps BODY_FAT, BMI, WATER and MUSCLE to columns, while the weight value is read through
     * getUserWeight or the chart methods.
     */
    public static final String WEIGHT = "Weight";

    public static final String BODY_FAT = "Bodyfat";

    public static final String BMI = "BMI";

    public static final String WATER = "Water";

    public static final String MUSCLE = "Muscle";

    /**
     * Static, so one value is shared by every instance; the list form of
     * insertScaleMeasurementRecord resets it to false at the start of each batch, and this class
     * assigns it no other value.
     */
    public static boolean isRequireToShowKeepWeightWarningDialog = false;

    /**
     * Android context passed on to CommonDataHelper.getJSONString, SettingsDataHelper and
     * BleUtilities.writeDetailLogs; the constructor sets it once.
     */
    private Context context = null;

    public GewichtDataHelper(Context context) {
        this.context = context;
    }

    // Get the user data(date and time) as weight,bodyfat,muscle,etc from
    // database.
    public String[] getUserDateTime() {
        // Slot 0 receives the stored MeasurementDate and slot 1 the MeasurementTime of the current
        // user's newest live row; with no rows both slots are empty strings. The loop reads the
        // first row and breaks at once, so its body runs at most one time.
        String[] hashString = new String[2];
        int currentUser = Constants.USER_ID;
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        // The user ID is concatenated into the selection instead of bound; it is an int, so the
        // text is a plain number.
        String selection = "UserId=" + currentUser + " AND IsDeleted=0";
        String[] cols = new String[] { "MeasurementDate", "MeasurementTime" };
        // Sorting by MeasurementTime alone finds the newest reading because
        // getScaleMeasurementRecord writes times as yyyy-MM-dd HH:mm:ss, a form whose text order
        // matches time order; the limit of "1" keeps a single row.
        Cursor cursor = db.query("ScaleMeasurements", cols, selection, null,
                null, null, "MeasurementTime DESC", "1");
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                hashString[0] = cursor.getString(cursor
                        .getColumnIndex(cols[0]));
                hashString[1] = cursor.getString(cursor
                        .getColumnIndex(cols[1]));
                break;
            }
        } else {
            hashString[0] = "";
            hashString[1] = "";
        }
        cursor.close();
        DatabaseManager.getInstance().closeDatabase();
        return hashString;
    }

    // Get the user data as weight,bodyfat,muscle,etc from database.
    public double getUserData(String dataType) {
        // Returns the chosen column of the current user's newest live row, ordered by
        // MeasurementTime, or 0.0 when the user has no rows. Only BODY_FAT, BMI, WATER and MUSCLE
        // map to a column here; cols stays null for any other key, and the weight comes from
        // getUserWeight instead.
        double data = 0.0;
        int currentUser = Constants.USER_ID;
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        String selection = "UserId=" + currentUser + " AND IsDeleted=0";
        String[] cols = null;
        // Select the column based on the data type.
        if (dataType.equals(GewichtDataHelper.BODY_FAT)) {
            cols = new String[] { "BodyFatPct" };
        } else if (dataType.equals(GewichtDataHelper.BMI)) {
            cols = new String[] { "BMI" };
        } else if (dataType.equals(GewichtDataHelper.WATER)) {
            cols = new String[] { "WaterPct" };
        } else if (dataType.equals(GewichtDataHelper.MUSCLE)) {
            cols = new String[] { "MusclePct" };
        }

        // No limit is given, so every live row of the user is fetched, yet only the first one, the
        // newest, is read before the loop breaks.
        Cursor cursor = db.query("ScaleMeasurements", cols, selection, null,
                null, null, "MeasurementTime DESC");
        // Move to the first record.
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            // If the cursor is not at the last position we get the data.
            while (!cursor.isAfterLast()) {
                data = cursor.getDouble(cursor.getColumnIndex(cols[0]));
                break;
            }
        } else {
            data = 0.0;
        }
        cursor.close();
        DatabaseManager.getInstance().closeDatabase();
        return data;
    }

    // Get the user data weight from database.
    public double getUserWeight() {
        // Reads WeightKg when Constants.METRIC_FORMAT equals Constants.METRIC and WeightPound when
        // it equals Constants.IMPERIAL, from the newest live row, or 0.0 with no rows. Both
        // columns are stored at insert time by getScaleMeasurementRecord, so no conversion happens
        // here.
        double weight = 0.0;
        int currentUser = Constants.USER_ID;
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        String selection = "UserId=" + currentUser + " AND IsDeleted=0";
        String[] cols = null;
        if (Constants.METRIC_FORMAT.equals(Constants.METRIC)) {
            cols = new String[] { "WeightKg" };
        } else if (Constants.METRIC_FORMAT.equals(Constants.IMPERIAL)) {
            cols = new String[] { "WeightPound" };
        }

        Cursor cursor = db.query("ScaleMeasurements", cols, selection, null,
                null, null, "MeasurementTime DESC");
        // Move to the first record.
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            // If the cursor is not at the last position we get the data.
            while (!cursor.isAfterLast()) {
                weight = cursor.getDouble(cursor.getColumnIndex(cols[0]));
                break;
            }
        } else {
            weight = 0.0;
        }
        cursor.close();
        DatabaseManager.getInstance().closeDatabase();
        return weight;
    }

    // Count the number of medication records in the Medication table.
    public int countMedicationRecords() {
        // Counts the current user's Medication rows whose IsDeleted is 0, with both values bound
        // as strings; the count is the cursor size, so every matching row is fetched to obtain it.
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        Cursor cursor = db.query("Medication", new String[] { "MedicationId" },
                "UserId=? AND IsDeleted=?", new String[] { Constants.USER_ID
                        + "", "0" }, null, null, null);
        int count = cursor.getCount();
        cursor.close();
        DatabaseManager.getInstance().closeDatabase();
        return count;
    }

    // Insert a new weight record into the database, but only if it does not
    // already exist.
    public int insertScaleMeasurementRecord(ContentValues record) {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        // Stays 0 when a row with the same user, date and time already exists. The duplicate test
        // below unboxes UserId, WeightKg and WeightPound, so a record lacking any of them throws
        // before anything is inserted, and this method catches nothing. Unlike the batch form it
        // sets no Source, queues no history and rebuilds no averages.
        int recordId = 0;
        // Check for duplicate records based on weight measurement data.
        int identifySameRecord = checkForDuplicateByUserId(
                record.getAsInteger("UserId"),
                record.getAsString("MeasurementDate"),
                record.getAsString("MeasurementTime"),
                record.getAsFloat("WeightKg"),
                record.getAsFloat("WeightPound"));

        // If a similar record doesn't exist, insert the new record.
        if (identifySameRecord == 0) {
            // db.insert returns the new row ID as a long, cast here to int;
            // checkForDuplicateByUserId has already opened and closed the database on its own
            // while this method held its handle.
            recordId = (int) db.insert("ScaleMeasurements", null, record);
        }
        DatabaseManager.getInstance().closeDatabase();
        return recordId;
    }

    // Insert a new weight target record into the database, but only if it does
    // not already exist.
    public int insertScaleTargetRecord(ContentValues record) {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        // The duplicate test runs against ScaleMeasurements, the only table
        // checkForDuplicateByUserId queries, so a target is skipped whenever a live weight reading
        // of the same user, date and time exists; TargetWeight fills both weight arguments.
        int recordId = 0;
        int identifySameRecord = checkForDuplicateByUserId(
                record.getAsInteger("UserId"),
                record.getAsString("MeasurementDate"),
                record.getAsString("MeasurementTime"),
                record.getAsFloat("TargetWeight"),
                record.getAsFloat("TargetWeight"));
        if (identifySameRecord == 0) {
            // Target rows go into WeightSettings, and the returned ID is that table's row ID, or 0
            // for a skipped record.
            recordId = (int) db.insert("WeightSettings", null, record);
        }
        DatabaseManager.getInstance().closeDatabase();
        return recordId;
    }

    // Tell whether the list already holds a record with the same user, date and time.
    private boolean containsSameRecord(ArrayList<ContentValues> records,
            ContentValues values) {
        // Linear scan comparing UserId, MeasurementDate and MeasurementTime through
        // String.valueOf, so an Integer 7 and a String "7" match, and two records lacking the same
        // key match because both sides become "null". Weights and all other fields are ignored.
        // The batch insert calls it once per incoming record against the kept list, so n distinct
        // records cost up to n*(n-1)/2 comparisons.
        for (ContentValues other : records) {
            if (String.valueOf(other.get("UserId")).equals(String.valueOf(values.get("UserId")))
                    && String.valueOf(other.get("MeasurementDate")).equals(String.valueOf(values.get("MeasurementDate")))
                    && String.valueOf(other.get("MeasurementTime")).equals(String.valueOf(values.get("MeasurementTime")))) {
                return true;
            }
        }
        return false;
    }

    // Insert a new weight measurement records into the database, but only if
    // they do not already exist.
    public int insertScaleMeasurementRecord(ArrayList<ContentValues> record) {
        // Opened before the loop and held across all inserts; every helper called below (duplicate
        // check, max ID, manageHistory, average rebuild) opens and closes the database again on
        // its own.
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        // Number of rows actually inserted, except that a non-empty batch made only of duplicates
        // returns 1 (see below); an empty list returns 0.
        int recordCount = 0;
        // Records that passed both duplicate tests, in input order; all filtering finishes before
        // the first insert, so a failure while filtering inserts nothing.
        ArrayList<ContentValues> recordsToInsert = new ArrayList<ContentValues>();
        try {
            // Reset for every batch, whatever the outcome of the inserts below.
            isRequireToShowKeepWeightWarningDialog = false;
            // Loop through each record and check for duplicates before
            // inserting.
            for (ContentValues values : record) {
                // All incoming records are checked before anything is inserted. A record with the
                // same user, date and time as an earlier one in the same batch is kept only once.
                // UserId, WeightKg and WeightPound must be present: the getters return
                // null for a missing key, unboxing that null throws, and the catch below then ends
                // the whole batch.
                int identifySameRecord = checkForDuplicateByUserId(
                        values.getAsInteger("UserId"),
                        values.getAsString("MeasurementDate"),
                        values.getAsString("MeasurementTime"),
                        values.getAsFloat("WeightKg"),
                        values.getAsFloat("WeightPound"));
                // A record is kept only when the database holds no live row with its user, date
                // and time and no record kept earlier in this batch has them. Example: for a batch
                // A, B, A2 where A2 repeats A's user, date and time and the database holds none of
                // them, A and B are kept; if the database already holds B, only A is kept.
                if (identifySameRecord == 0
                        && !containsSameRecord(recordsToInsert, values)) {
                    recordsToInsert.add(values);
                }
            }
            // The shared ID list is emptied before numbering, so getScaleMeasurementIds afterwards
            // lists only rows inserted by this call, until another batch method clears it again.
            scaleMeasurementIds.clear();
            // Source numbering starts from the highest ScaleMeasurementID in the table and
            // advances only after a successful insert. Example: with a highest ID of 41 and three
            // new records that all insert, their Sources end in getRecordNumber(41),
            // getRecordNumber(42) and getRecordNumber(43).
            int nextValue = getScaleMeasurementMaxValue();
            for (ContentValues valueToInsert : recordsToInsert) {
                // Overwrites any Source already present in the record, including the one
                // getScaleMeasurementRecord put there, so this batch numbering is what gets
                // stored.
                valueToInsert
                        .put("Source", Constants.APP_TYPE_AND_VERSION
                                + Constants.APP_DEVICE_ID + "SCM"
                                + Utilities.getRecordNumber(nextValue));
                // A result of 0 or less counts as a failed insert: its ID is not recorded,
                // numbering does not advance, and no history or average work runs for that record.
                int resultId = (int) db.insert("ScaleMeasurements", null,
                        valueToInsert);
                if (resultId > 0) {
                    scaleMeasurementIds.add(resultId);
                    nextValue++;
                    recordCount++;
                    // Queues the new row as JSON in SynchronizationQueue; it has to follow the
                    // insert because it reads the stored row back by ID. After it, the averages
                    // are rebuilt with the record's MeasurementDate passed as both dates, which
                    // deletes and reinserts only the hour, day, week, month and year buckets that
                    // contain that date.
                    manageHistory(resultId);
                    // Recalculate averages for the inserted data.
                    reCalculateAverages(valueToInsert.getAsInteger("UserId"),
                            valueToInsert.getAsString("MeasurementDate"),
                            valueToInsert.getAsString("MeasurementDate"));
                }
            }
            // If all records were duplicates, mark the new record condition.
            if (record.size() > 0 && recordsToInsert.size() == 0
                    && recordCount == 0) {
                // Reached only when the input held records and every one was a duplicate; the
                // method then returns 1 instead of 0. Example: sending the same two new records
                // twice returns 2 the first time and 1 the second, while a batch whose kept
                // records all failed to insert returns 0.
                log.debug("insertScaleMeasurementRecord : "
                        + "New Delete Measurement Condition");
                recordCount = 1;
            }
            log.debug("insertScaleMeasurementRecord : "
                    + "Total Transfered Records : " + record.size());
            // Duplicates are counted as input size minus kept records, so repeats inside the batch
            // and matches in the database are added together.
            log.debug("insertScaleMeasurementRecord : "
                    + "Duplicate Records : "
                    + (record.size() - recordsToInsert.size()));
            log.debug("insertScaleMeasurementRecord : " + "Inserted Records : "
                    + recordCount);
        } catch (Exception e) {
            // Any exception ends the batch; rows inserted before it stay in the table, since no
            // transaction wraps the loop, and the count reached so far is returned.
            e.printStackTrace();
            Log.e(TAG, "insertScaleMeasurementRecord() - " + e);
            log.error("insertScaleMeasurementRecord() - " + e);
        } finally {
            // Closes only while the handle is still open; the helpers called above have each
            // already closed their own use.
            if (db != null && db.isOpen()) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }
        return recordCount;
    }

    // Insert a new target weight measurement records into the database, but
    // only if they do not already exist.
    public int insertScaleTargetRecord(ArrayList<ContentValues> record) {
        // Same flow as the measurement batch but writing to WeightSettings; duplicates are judged
        // against ScaleMeasurements by user, date and time only, and there is no check inside the
        // batch, so two equal targets in one list are both inserted.
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        int recordCount = 0;
        ArrayList<ContentValues> recordsToInsert = new ArrayList<ContentValues>();
        try {
            for (ContentValues values : record) {
                int identifySameRecord = checkForDuplicateByUserId(
                        values.getAsInteger("UserId"),
                        values.getAsString("MeasurementDate"),
                        values.getAsString("MeasurementTime"),
                        values.getAsFloat("TargetWeight"),
                        values.getAsFloat("TargetWeight"));
                if (identifySameRecord == 0) {
                    recordsToInsert.add(values);
                }
            }
            // Clears the same ID list the measurement batch fills and numbers Sources from the
            // highest ScaleMeasurementID, not from WeightSettings; the Source text carries "SCM",
            // the marker deleteScaleTargetRecord later searches for.
            scaleMeasurementIds.clear();
            int nextValue = getScaleMeasurementMaxValue();
            for (ContentValues valueToInsert : recordsToInsert) {
                valueToInsert
                        .put("Source", Constants.APP_TYPE_AND_VERSION
                                + Constants.APP_DEVICE_ID + "SCM"
                                + Utilities.getRecordNumber(nextValue));
                int resultId = (int) db.insert("WeightSettings", null,
                        valueToInsert);
                if (resultId > 0) {
                    scaleMeasurementIds.add(resultId);
                    nextValue++;
                    recordCount++;
                    // After each stored target, the weight-settings history for that user is
                    // written through SettingsDataHelper and the averages for the record's date
                    // are rebuilt, as in the measurement batch; manageHistory is not called here.
                    new SettingsDataHelper(context).insertWeightSettingsHistory(valueToInsert.getAsInteger("UserId"));
                    reCalculateAverages(valueToInsert.getAsInteger("UserId"),
                            valueToInsert.getAsString("MeasurementDate"),
                            valueToInsert.getAsString("MeasurementDate"));
                }
            }
            // Returns 1 for a non-empty list made only of duplicates, matching the measurement
            // batch.
            if (record.size() > 0 && recordsToInsert.size() == 0
                    && recordCount == 0) {
                log.debug("insertScaleTargetRecord : "
                        + "New Delete Measurement Condition");
                recordCount = 1;
            }
            log.debug("insertScaleTargetRecord : "
                    + "Total Transfered Records : " + record.size());
            log.debug("insertScaleTargetRecord : "
                    + "Duplicate Records : "
                    + (record.size() - recordsToInsert.size()));
            log.debug("insertScaleTargetRecord : " + "Inserted Records : "
                    + recordCount);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "insertScaleTargetRecord() - " + e);
            log.error("insertScaleTargetRecord() - " + e);
        } finally {
            if (db != null && db.isOpen()) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }
        return recordCount;
    }

    // Maintain a list of IDs for weight measurement records.
    private ArrayList<Integer> scaleMeasurementIds = new ArrayList<Integer>();

    // Get the list of IDs for weight measurement records.
    public ArrayList<Integer> getScaleMeasurementIds() {
        // Returns the field itself, so a later batch insert clears and refills the list the caller
        // is holding.
        return scaleMeasurementIds;
    }

    // Update an existing weight measurement record in the database.
    public int updateScaleMeasurementRecord(ContentValues record, int recordID) {
        // Returns the number of rows changed, 0 when no row has that ID. The ContentValues may
        // hold any subset of columns, IsDeleted is not checked, and neither the averages nor the
        // synchronization queue are touched.
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        int success = db.update("ScaleMeasurements", record,
                "ScaleMeasurementID=" + recordID, null);
        DatabaseManager.getInstance().closeDatabase();
        return success;
    }

    // Update an existing target weight record in the database.
    public int updateScaleTargetRecord(ContentValues record, int recordID) {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        // Same as updateScaleMeasurementRecord for WeightSettings, keyed on WeightSettingsID.
        int success = db.update("WeightSettings", record,
                "WeightSettingsID=" + recordID, null);
        DatabaseManager.getInstance().closeDatabase();
        return success;
    }

    // Get the maximum value of ScaleMeasurementID from the database.
    public int getScaleMeasurementMaxValue() {
        int max = 0;
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        // MAX runs over the whole table with no user or IsDeleted filter, so deleted rows and
        // other users' rows count too; an aggregate query without GROUP BY yields exactly one row,
        // which moveToFirst lands on.
        Cursor c = db.rawQuery(
                "select max(ScaleMeasurementID) from ScaleMeasurements", null);
        if (c != null) {
            c.moveToFirst();
            max = c.getInt(0);
        }
        c.close();
        DatabaseManager.getInstance().closeDatabase();
        return max;
    }

    // Get the maximum value of MeasurementMedicationId from the database.
    public int getMedicationRefMaxValue() {
        int max = 0;
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        // Same single-row aggregate over MeasurementMedicationRef, again with no user or IsDeleted
        // filter.
        Cursor c = db.rawQuery(
                "select max(MeasurementMedicationId) from MeasurementMedicationRef",
                null);
        if (c != null) {
            c.moveToFirst();
            max = c.getInt(0);
        }
        c.close();
        DatabaseManager.getInstance().closeDatabase();
        return max;
    }

    // Save scale measurement data to sync database
    public void manageHistory(int ID) {
        // Reads the full row back with SELECT * and turns the cursor into JSON through
        // CommonDataHelper.getJSONString, then queues it with TableName "ScaleMeasurement" and
        // UserId taken from Constants.USER_ID. The ID is an int, so the concatenated WHERE holds
        // only digits.
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        String query = "Select * from ScaleMeasurements Where ScaleMeasurementID="
                + ID;
        Cursor cursor = db.rawQuery(query, null);

        String jsonString = CommonDataHelper.getJSONString(context, cursor);
        ContentValues values = new ContentValues();
        values.put("UserId", Constants.USER_ID);
        values.put("TableName", "ScaleMeasurement");
        values.put("RecordData", jsonString);
        db.insert("SynchronizationQueue", null, values);
        cursor.close();
        DatabaseManager.getInstance().closeDatabase();
    }

    // Save medication reference data to synchronization database.
    public void manageMedicationRefHistory(int ID) {
        // Builds the sync entry for one medication reference: the row's JSON plus the Source of
        // its scale measurement and the Source of its medication. The steps run in this order
        // because each lookup needs an ID read from the previous cursor before that cursor is
        // closed and the variable reused.
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        String query = "Select * from MeasurementMedicationRef Where MeasurementMedicationId="
                + ID;
        Cursor cursor = db.rawQuery(query, null);
        String jsonString = CommonDataHelper.getJSONString(context, cursor);
        // replaceAll treats its first argument as a regular expression and replaces every
        // occurrence, also inside longer names: the text ScaleMeasurementID becomes
        // ScaleBPMeasurementId.
        jsonString = jsonString.replaceAll("MeasurementID", "BPMeasurementId");

        // Rewinds the cursor after getJSONString has read it, so MedicationId and
        // ScaleMeasurementID come from the first row; an ID with no matching row leaves the cursor
        // empty and these reads fail.
        cursor.moveToFirst();

        int medicationId = cursor.getInt(cursor.getColumnIndex("MedicationId"));
        String query1 = "Select Source from ScaleMeasurements Where ScaleMeasurementID="
                + cursor.getInt(cursor.getColumnIndex("ScaleMeasurementID"));
        cursor.close();

        cursor = db.rawQuery(query1, null);
        cursor.moveToFirst();
        // Removes the last character, expected to be the closing brace, and appends a comma so one
        // more pair can follow. Example: text ending in 1} becomes 1, and then gains the
        // ScaleMeasurementRecordSource pair plus a new closing brace; the pair is written with
        // backslash-escaped quotes, so it fits only a string escaped the same way.
        jsonString = jsonString.substring(0, jsonString.length() - ("}")
                .length())
                + ",";
        jsonString = jsonString
                + "\\\""
                + "ScaleMeasurementRecordSource"
                + "\\\":\\\""
                + cursor.getString(cursor.getColumnIndex("Source"))
                + "\\\"}";
        String query2 = "Select Source from Medication Where MedicationId="
                + medicationId;
        cursor.close();
        cursor = db.rawQuery(query2, null);
        cursor.moveToFirst();

        // Repeats the same splice for MedicationRecordSource, so the final text ends with both
        // added pairs, the scale source first.
        jsonString = jsonString.substring(0, jsonString.length() - ("}")
                .length())
                + ",";
        jsonString = jsonString
                + "\\\"MedicationRecordSource\\\":\\\""
                + cursor.getString(cursor.getColumnIndex("Source"))
                + "\\\"}";

        ContentValues values = new ContentValues();
        values.put("UserId", Constants.USER_ID);
        values.put("TableName", "MeasurementMedicationRef");
        values.put("RecordData", jsonString);
        // Queued with TableName MeasurementMedicationRef and Constants.USER_ID, the same row shape
        // manageHistory writes.
        db.insert("SynchronizationQueue", null, values);
        cursor.close();
        DatabaseManager.getInstance().closeDatabase();
    }

    // Insert a new medication reference record into the database.
    public int insertMedicationRefRecord(ContentValues record) {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        // Inserts the record as given, with no duplicate test and no history; the sync entry for
        // it comes from manageMedicationRefHistory with the returned ID.
        int recordID = (int) db.insert("MeasurementMedicationRef", null, record);
        DatabaseManager.getInstance().closeDatabase();
        return recordID;
    }

    // Check if a scale measurement record exists in the database based on the
    // record ID.
    public int checkScaleMeasurementRecord(int recordId) {
        int identifySameRecord = 0;
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        // Returns how many live rows carry this ID, so 0 means the row is missing or soft-deleted
        // and a positive value means it is present and live.
        String query = "Select * From ScaleMeasurements where IsDeleted=0 AND ScaleMeasurementID="
                + recordId;
        Cursor cursor = db.rawQuery(query, null);
        identifySameRecord = cursor.getCount();
        cursor.close();
        DatabaseManager.getInstance().closeDatabase();
        return identifySameRecord;
    }

    // Get a list of medication names associated with a specific scale
    // measurement record.
    public ArrayList<Medication> getMedicationName(int scaleMeasurementID) {
        ArrayList<Medication> medications = new ArrayList<Medication>();
        Medication medication;

        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        // Joins live references to live medications of one scale measurement and returns only ID
        // and name; with no DISTINCT, a medication linked twice appears twice. getMedicationData
        // returns the fuller record.
        String query = "Select m.MedicationId, m.MedicationName From MeasurementMedicationRef mref,Medication m where m.IsDeleted=0 "
                + "AND mref.IsDeleted=0 AND m.MedicationId=mref.MedicationId and ScaleMeasurementID="
                + scaleMeasurementID;

        Cursor cursor = db.rawQuery(query, null);
        if (cursor.getCount() != 0) {
            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    medication = new Medication();
                    medication.setMedicationId(cursor.getInt(cursor
                            .getColumnIndex("MedicationId")));
                    medication.setMedicationName(cursor.getString(cursor
                            .getColumnIndex("MedicationName")));
                    medications.add(medication);
                    cursor.moveToNext();
                }
            }
        }
        cursor.close();
        DatabaseManager.getInstance().closeDatabase();
        return medications;
    }

    // Get the old date (in daily format) from the database based on the given
    // date.
    public String getDailyOldDate(String newDate) {
        // Returns the stored MeasurementDate of a graph-included live row of the current user on
        // the same calendar day as newDate or, when there is none, newDate rewritten as
        // yyyy-MM-dd. recalculateScaleAverages passes the result as the old date, so either way
        // both dates given to the daily helpers name the same day.
        String oldDate = null;
        SimpleDateFormat formatter = new SimpleDateFormat(Constants.DATE_FORMAT,
                Locale.getDefault());
        Date date = null;
        try {
            // newDate has to parse with Constants.DATE_FORMAT; the following format call needs the
            // resulting Date to build the yyyy-MM-dd text for the query.
            date = formatter.parse(newDate);
        } catch (ParseException pe) {
            Log.e(TAG, "getDailyOldDate()", pe);
            log.error("getDailyOldDate() - ", pe);
        }
        formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        String dateString = formatter.format(date);
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        // strfTime('%Y-%m-%d', ...) cuts both sides to the calendar day, so a stored value with or
        // without a time part matches; the IN list holds one value and acts as equality.
        String query = "Select * from ScaleMeasurements  Where IsDeleted=0 AND strfTime('%Y-%m-%d', MeasurementDate) in "
                + "(strfTime('%Y-%m-%d','"
                + dateString
                + "')) and UserId = "
                + Constants.USER_ID
                + " and IncludeInGraph = 1 and ifnull(IsDeleted,0) = 0";
        Cursor cursor = db.rawQuery(query, null);
        // Only the first row's date is read; every row found lies on the same day.
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            oldDate = cursor.getString(cursor
                    .getColumnIndex("MeasurementDate"));
        } else {
            // The fallback reparses newDate as MM/dd/yyyy, a pattern separate from
            // Constants.DATE_FORMAT, and returns it as yyyy-MM-dd; if this parse fails, date keeps
            // the value from the first parse.
            SimpleDateFormat formatter1 = new SimpleDateFormat("MM/dd/yyyy",
                    Locale.getDefault());
            try {
                date = formatter1.parse(newDate);

            } catch (Exception e) {
                Log.e(TAG, "getDailyOldDate()", e);
                log.error("getDailyOldDate() - ", e);
            }
            formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            oldDate = formatter.format(date);
        }
        cursor.close();
        DatabaseManager.getInstance().closeDatabase();
        return oldDate;
    }

    // Get the old date (in weekly format) from the database based on the given
    // date.
    public String getWeeklyOldDate(String newDate) {
        // Same lookup as getDailyOldDate for the week containing newDate. The week is keyed here
        // with 'weekday 6', the Sunday-start form insertScaleWeeklyAverageOfUser uses when
        // FIRST_DAY_OF_WEEK is 0.
        String oldDate = null;
        SimpleDateFormat formatter = new SimpleDateFormat(Constants.DATE_FORMAT,
                Locale.getDefault());
        Date date = null;
        try {
            date = formatter.parse(newDate);
        } catch (ParseException pe) {
            Log.e(TAG, "getWeeklyOldDate()", pe);
            log.error("getWeeklyOldDate() - ", pe);
        }
        formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        String dateString = formatter.format(date);
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        // date(x, 'start of day', 'weekday 6', '-6 days') moves x forward to the next Saturday, or
        // keeps it if it is one, then goes back six days, giving the Sunday that starts its week.
        // A Wednesday maps to the Sunday three days before, a Saturday to the Sunday six days
        // before, and a Sunday to itself.
        String query = "Select * from ScaleMeasurements  Where IsDeleted=0 AND date(MeasurementDate, 'start of day', "
                + "'weekday 6', '-6 days') in (date('"
                + dateString
                + "', 'start of day', 'weekday 6', '-6 days')) and UserId = "
                + Constants.USER_ID
                + " and IncludeInGraph = 1 and ifnull(IsDeleted,0) = 0";
        Cursor cursor = db.rawQuery(query, null);
        // When a row of that week exists, its own MeasurementDate is returned, which can be a
        // different day from newDate within the same week.
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            oldDate = cursor.getString(cursor
                    .getColumnIndex("MeasurementDate"));
        } else {
            SimpleDateFormat formatter1 = new SimpleDateFormat("MM/dd/yyyy",
                    Locale.getDefault());
            try {
                date = formatter1.parse(newDate);

            } catch (Exception e) {
                Log.e(TAG, "getWeeklyOldDate()", e);
                log.error("getWeeklyOldDate() - ", e);
            }
            formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            oldDate = formatter.format(date);
        }
        cursor.close();
        DatabaseManager.getInstance().closeDatabase();
        return oldDate;
    }

    // Get the old date (in monthly format) from the database based on the given
    // date.
    public String getMonthlyOldDate(String newDate) {
        // Same pattern for the calendar month: year and month are compared separately with
        // strfTime on both sides, and the first match's MeasurementDate, possibly any day of that
        // month, is returned.
        String oldDate = null;
        SimpleDateFormat formatter = new SimpleDateFormat(Constants.DATE_FORMAT,
                Locale.getDefault());
        Date date = null;
        try {
            date = formatter.parse(newDate);
        } catch (ParseException pe) {
            Log.e(TAG, "getMonthlyOldDate()", pe);
            log.error("getMonthlyOldDate() - ", pe);
        }
        formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        String dateString = formatter.format(date);
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        String query = "Select * from ScaleMeasurements  where IsDeleted=0 AND (strfTime('%Y', MeasurementDate) = strfTime('%Y','"
                + dateString
                + "') and strfTime('%m', MeasurementDate) =strfTime('%m','"
                + dateString
                + "')) and UserId = "
                + Constants.USER_ID
                + " and IncludeInGraph = 1 and ifnull(IsDeleted,0) = 0";
        Cursor cursor = db.rawQuery(query, null);
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            oldDate = cursor.getString(cursor
                    .getColumnIndex("MeasurementDate"));
        } else {
            SimpleDateFormat formatter1 = new SimpleDateFormat("MM/dd/yyyy",
                    Locale.getDefault());
            try {
                date = formatter1.parse(newDate);

            } catch (Exception e) {
                Log.e(TAG, "getMonthlyOldDate()", e);
                log.error("getMonthlyOldDate() - ", e);
            }
            formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            oldDate = formatter.format(date);
        }
        cursor.close();
        DatabaseManager.getInstance().closeDatabase();
        return oldDate;
    }

    // Get the old date (in yearly format) from the database based on the given
    // date.
    public String getYearlyOldDate(String newDate) {
        // Same pattern for the calendar year; the returned date can be any day of the year
        // containing newDate.
        String oldDate = null;
        SimpleDateFormat formatter = new SimpleDateFormat(Constants.DATE_FORMAT,
                Locale.getDefault());
        Date date = null;
        try {
            date = formatter.parse(newDate);
        } catch (ParseException pe) {
            Log.e(TAG, "getYearlyOldDate()", pe);
            log.error("getYearlyOldDate() - ", pe);
        }
        formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        String dateString = formatter.format(date);
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        String query = "Select * from ScaleMeasurements  where IsDeleted=0 AND strfTime('%Y', "
                + "MeasurementDate) in (strfTime('%Y', '"
                + dateString
                + "')) and UserId = "
                + Constants.USER_ID
                + " and IncludeInGraph = 1 and ifnull(IsDeleted,0) = 0";
        Cursor cursor = db.rawQuery(query, null);
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            oldDate = cursor.getString(cursor
                    .getColumnIndex("MeasurementDate"));
        } else {
            SimpleDateFormat formatter1 = new SimpleDateFormat("MM/dd/yyyy",
                    Locale.getDefault());
            try {
                date = formatter1.parse(newDate);

            } catch (Exception e) {
                Log.e(TAG, "getYearlyOldDate()", e);
                log.error("getYearlyOldDate() - ", e);
            }
            formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            oldDate = formatter.format(date);
        }
        cursor.close();
        DatabaseManager.getInstance().closeDatabase();
        return oldDate;
    }

    // Delete daily scale average data for a specific user within a date range.
    public void deleteScaleDailyAverageOfUser(int userId, String oldDate,
            String currentDate) {
        // Removes the daily averages of the two days named by oldDate and currentDate, not the
        // days between them; the preliminary SELECT only skips the delete when the user has no
        // daily rows at all. Both dates are bound and normalized with strfTime, which accepts
        // yyyy-MM-dd with or without a time part, while text SQLite cannot read as a date, such as
        // MM/dd/yyyy, becomes NULL and matches nothing.
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        String query = "Select * from ScaleDailyAverages where UserId="
                + userId;
        Cursor cursor = db.rawQuery(query, null);
        if (cursor.getCount() > 0) {
            String query1 = "Delete from ScaleDailyAverages where Date in "
                    + "(strfTime('%Y-%m-%d', ?) ,strfTime('%Y-%m-%d', ?))"
                    + " and UserId = " + userId;
            db.execSQL(query1, new Object[] { oldDate, currentDate });
        }
        cursor.close();
        DatabaseManager.getInstance().closeDatabase();
    }

    // Insert daily scale average data for a specific user within a date range.
    public void insertScaleDailyAverageOfUser(int userId, String oldDate,
            String currentDate) {

        // Rebuilds one row per day for the one or two days named, averaging every graph-included
        // live measurement of the user on that day; avg skips NULLs, so a day where only some
        // readings carry BodyFatPct averages just those. Example: weights 70.0 and 72.0 on one day
        // store AvgWeightKg 71.0. IsManualRecord is a bare column beside the aggregates, so SQLite
        // takes it from one row of each group. Running the matching delete first keeps each day to
        // a single row.
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        String insertstatement = "Insert into ScaleDailyAverages"
                + "(UserId, Date, AvgWeightKg, AvgWeightPound, AvgBodyFatPct,"
                + " AvgBodyFatPctUpper, AvgBodyFatPctLower, AvgWaterPct,"
                + " AvgMusclePct, AvgMusclePctUpper, AvgMusclePctLower, IsManualRecord)"
                + " Select UserId, strfTime('%Y-%m-%d', MeasurementDate) AS Date,"
                + " avg(WeightKg) AS AvgWeightKg, avg(WeightPound) AS AvgWeightPound,"
                + " avg(BodyFatPct) AS AvgBodyFatPct, avg(BodyFatPctUpper) AS AvgBodyFatPctUpper,"
                + " avg(BodyFatPctLower) AS AvgBodyFatPctLower, avg(WaterPct) AS AvgWaterPct,"
                + " avg(MusclePct) AS AvgMusclePct, avg(MusclePctUpper) AS AvgMusclePctUpper,"
                + " avg(MusclePctLower) AS AvgMusclePctLower, IsAddedManually"
                + " AS IsManualRecord"
                + " from ScaleMeasurements Where strfTime('%Y-%m-%d', MeasurementDate)"
                + " in (strfTime('%Y-%m-%d', ?), strfTime('%Y-%m-%d', ?))"
                + " and UserId = ? and IncludeInGraph = 1 and ifnull(IsDeleted,0) = 0"
                + " Group By strfTime('%Y-%m-%d', MeasurementDate) Order by 2, 3";
        SQLiteStatement statementInsert = db.compileStatement(insertstatement);
        statementInsert.bindString(1, oldDate);
        statementInsert.bindString(2, currentDate);
        statementInsert.bindLong(3, userId);
        // executeInsert runs the INSERT ... SELECT once and stores every grouped row; when no
        // measurement matches, nothing is inserted.
        statementInsert.executeInsert();
        statementInsert.close();
        DatabaseManager.getInstance().closeDatabase();
    }

    // Delete hourly scale average data for a specific user within a date range.
    public void deleteScaleHourlyAverageOfUser(int userId, String oldDate,
            String currentDate) {
        // Deletes every hourly row of the two named days, whatever their hour, keyed by Date in
        // yyyy-MM-dd form.
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        String query = "Select * from ScaleHourlyAverages where UserId="
                + userId;
        Cursor cursor = db.rawQuery(query, null);
        if (cursor.getCount() > 0) {
            String query1 = "Delete from ScaleHourlyAverages where Date in "
                    + "(strfTime('%Y-%m-%d', ?) ,strfTime('%Y-%m-%d', ?))"
                    + " and UserId = " + userId;
            db.execSQL(query1, new Object[] { oldDate, currentDate });
        }
        cursor.close();
        DatabaseManager.getInstance().closeDatabase();
    }

    // Insert hourly scale average data for a specific user within a date range.
    public void insertScaleHourlyAverageOfUser(int userId, String oldDate,
            String currentDate) {
        // Groups by day and by the two-digit hour of MeasurementTime, so readings at 07:35 and
        // 07:50 share the row with Hour "07" while one at 08:05 gets its own. MeasurementTime must
        // be a full date-time text for strftime('%H') to read the hour.
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        String insertstatement = "Insert into ScaleHourlyAverages"
                + "(UserId, Date, Hour, AvgWeightKg, AvgWeightPound, AvgBodyFatPct,"
                + " AvgBodyFatPctUpper, AvgBodyFatPctLower, AvgWaterPct,"
                + " AvgMusclePct, AvgMusclePctUpper, AvgMusclePctLower, IsManualRecord)"
                + " Select UserId, strfTime('%Y-%m-%d', MeasurementDate) AS Date , strftime('%H',MeasurementTime) as Hour,"
                + " avg(WeightKg) AS AvgWeightKg, avg(WeightPound) AS AvgWeightPound,"
                + " avg(BodyFatPct) AS AvgBodyFatPct, avg(BodyFatPctUpper) AS AvgBodyFatPctUpper,"
                + " avg(BodyFatPctLower) AS AvgBodyFatPctLower, avg(WaterPct) AS AvgWaterPct,"
                + " avg(MusclePct) AS AvgMusclePct, avg(MusclePctUpper) AS AvgMusclePctUpper,"
                + " avg(MusclePctLower) AS AvgMusclePctLower, IsAddedManually"
                + " AS IsManualRecord"
                + " from ScaleMeasurements Where strfTime('%Y-%m-%d', MeasurementDate)"
                + " in (strfTime('%Y-%m-%d', ?), strfTime('%Y-%m-%d', ?))"
                + " and UserId = ? and IncludeInGraph = 1 and ifnull(IsDeleted,0) = 0"
                + " Group By strfTime('%Y-%m-%d', MeasurementDate), strftime('%H',MeasurementTime) Order by 2, 3";
        SQLiteStatement statementInsert = db.compileStatement(insertstatement);
        statementInsert.bindString(1, oldDate);
        statementInsert.bindString(2, currentDate);
        statementInsert.bindLong(3, userId);
        statementInsert.executeInsert();
        statementInsert.close();
        DatabaseManager.getInstance().closeDatabase();
    }

    // Fetch daily scale average data by time based on a specific measurement
    // date.
    public ArrayList<String> fetchScaleDailyAvgByTime(String MeasurementDate) {
        // Returns the distinct HH:mm times of the current user's graph-included live readings
        // whose MeasurementDate equals the argument exactly, so the argument must be written the
        // same way as the stored value.
        ArrayList<String> hourWithMinutes = new ArrayList<String>();
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        String query = "Select * from ScaleMeasurements  where IsDeleted=0 AND MeasurementDate=?"
                + " and UserId = "
                + Constants.USER_ID
                + " and IncludeInGraph = 1 and ifnull(IsDeleted,0) = 0";
        Cursor cursor = db.rawQuery(query,
                new String[] { String.valueOf(MeasurementDate) });
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                String timeString = cursor.getString(cursor
                        .getColumnIndex("MeasurementTime"));
                // A new parser is built for every row in the default time zone; times are expected
                // in yyyy-MM-dd HH:mm:ss, the form getScaleMeasurementRecord writes.
                SimpleDateFormat sdf = new SimpleDateFormat(
                        "yyyy-MM-dd HH:mm:ss");
                Date d = null;
                try {
                    d = sdf.parse(timeString);
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                // "HH:mm" prints hour and minutes: a time of 07:35 gives "07:35".
                SimpleDateFormat sdf1 = new SimpleDateFormat("HH:mm");
                hourWithMinutes.add(sdf1.format(d));
                cursor.moveToNext();
            }
        }

        // The round trip through a HashSet removes repeats, such as two readings in the same
        // minute, but leaves the list in no defined order, so callers that need time order have to
        // sort it.
        HashSet<String> hs = new HashSet<String>();
        hs.addAll(hourWithMinutes);
        hourWithMinutes.clear();
        hourWithMinutes.addAll(hs);

        cursor.close();
        DatabaseManager.getInstance().closeDatabase();
        return hourWithMinutes;
    }

    // Delete weekly scale average data for a specific user within a date range.
    public void deleteScaleWeeklyAverageOfUser(int userId, String oldDate,
            String currentDate) {
        // Removes at most two weeks of averages for the user: the week containing oldDate and the
        // week containing currentDate, which coincide when recalculateScaleAverages passes the
        // weekly old date.
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        String query = "Select * from ScaleWeeklyAverages where UserId="
                + userId;
        Cursor cursor = db.rawQuery(query, null);
        if (cursor.getCount() > 0) {
            // The keys follow insertScaleWeeklyAverageOfUser: Sunday-based when FIRST_DAY_OF_WEEK is 0.
            String weekEnd = Constants.FIRST_DAY_OF_WEEK == 0 ? "'weekday 6'" : "'weekday 0'";
            String query1 = "Delete from ScaleWeeklyAverages where WeekStartDate in "
                    + "(date(?, 'start of day', " + weekEnd + ", '-6 days'), "
                    + "date(?, 'start of day', " + weekEnd + ", '-6 days')) "
                    + "and UserId = " + userId;
            db.execSQL(query1, new Object[] { oldDate, currentDate });
        }
        cursor.close();
        DatabaseManager.getInstance().closeDatabase();
    }

    // Insert weekly scale average data for a specific user within a date range.
    public void insertScaleWeeklyAverageOfUser(int userId, String oldDate,
            String currentDate) {
        // Averages the graph-included live readings of the user that fall in the one or two weeks
        // containing oldDate and currentDate, storing each week's start and end. A
        // FIRST_DAY_OF_WEEK of 0 gives Sunday-to-Saturday weeks; any other value gives
        // Monday-to-Sunday weeks.
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        String insertstatement = "";
        if (Constants.FIRST_DAY_OF_WEEK == 0) {
            // WeekEndDate is the Saturday reached by 'weekday 6' alone, six days after
            // WeekStartDate; ORDER BY 2,4 sorts by WeekStartDate and then by AvgWeightKg, which
            // affects only insertion order.
            insertstatement = "Insert into ScaleWeeklyAverages(UserId, WeekStartDate, WeekEndDate, "
                    + "AvgWeightKg, AvgWeightPound, AvgBodyFatPct, AvgBodyFatPctUpper, AvgBodyFatPctLower,"
                    + " AvgWaterPct, AvgMusclePct, AvgMusclePctUpper, AvgMusclePctLower, IsManualRecord) "
                    + " Select UserId, date(MeasurementDate, 'start of day', 'weekday 6', '-6 days') AS WeekStartDate,"
                    + " date(MeasurementDate, 'start of day', 'weekday 6') AS WeekEndDate, "
                    + " avg(WeightKg) AS AvgWeightKg, avg(WeightPound) AS AvgWeightPound, avg(BodyFatPct) AS AvgBodyFatPct,"
                    + " avg(BodyFatPctUpper) AS AvgBodyFatPctUpper, avg(BodyFatPctLower) AS AvgBodyFatPctLower,"
                    + " avg(WaterPct) AS AvgWaterPct, avg(MusclePct) AS AvgMusclePct, avg(MusclePctUpper) AS AvgMusclePctUpper,"
                    + " avg(MusclePctLower) AS AvgMusclePctLower, IsAddedManually AS IsManualRecord"
                    + " from ScaleMeasurements where date(MeasurementDate, 'start of day', 'weekday 6', '-6 days') in"
                    + " (date(?, 'start of day', 'weekday 6', '-6 days'),"
                    + "date(?, 'start of day', 'weekday 6', '-6 days')) "
                    + " and UserId = ?  and IncludeInGraph = 1 and ifnull(IsDeleted,0) = 0"
                    + " Group By date(MeasurementDate, 'start of day', 'weekday 6', '-6 days') Order by 2,4";
        } else {
            // 'weekday 0' moves forward to the next Sunday, or keeps a Sunday, and '-6 days' goes
            // back to that week's Monday: a Wednesday maps to the Monday two days before, a Sunday
            // to the Monday six days before, and WeekEndDate falls on that Sunday.
            insertstatement = "Insert into ScaleWeeklyAverages(UserId, WeekStartDate, WeekEndDate, "
                    + "AvgWeightKg, AvgWeightPound, AvgBodyFatPct, AvgBodyFatPctUpper, AvgBodyFatPctLower,"
                    + " AvgWaterPct, AvgMusclePct, AvgMusclePctUpper, AvgMusclePctLower, IsManualRecord) "
                    + " Select UserId, date(MeasurementDate, 'start of day', 'weekday 0', '-6 days') AS WeekStartDate,"
                    + " date(MeasurementDate, 'start of day', 'weekday 0') AS WeekEndDate, "
                    + " avg(WeightKg) AS AvgWeightKg, avg(WeightPound) AS AvgWeightPound, avg(BodyFatPct) AS AvgBodyFatPct,"
                    + " avg(BodyFatPctUpper) AS AvgBodyFatPctUpper, avg(BodyFatPctLower) AS AvgBodyFatPctLower,"
                    + " avg(WaterPct) AS AvgWaterPct, avg(MusclePct) AS AvgMusclePct, avg(MusclePctUpper) AS AvgMusclePctUpper,"
                    + " avg(MusclePctLower) AS AvgMusclePctLower, IsAddedManually AS IsManualRecord"
                    + " from ScaleMeasurements where date(MeasurementDate, 'start of day', 'weekday 0', '-6 days') in"
                    + " (date(?, 'start of day', 'weekday 0', '-6 days'),"
                    + "date(?, 'start of day', 'weekday 0', '-6 days')) "
                    + " and UserId = ?  and IncludeInGraph = 1 and ifnull(IsDeleted,0) = 0"
                    + " Group By date(MeasurementDate, 'start of day', 'weekday 0', '-6 days') Order by 2,4";
        }
        SQLiteStatement statementInsert = db.compileStatement(insertstatement);
        statementInsert.bindString(1, oldDate);
        statementInsert.bindString(2, currentDate);
        statementInsert.bindLong(3, userId);
        statementInsert.executeInsert();
        statementInsert.close();
        DatabaseManager.getInstance().closeDatabase();
    }

    // Delete monthly scale average data for a specific user within a date range.
    public void deleteScaleMonthlyAverageOfUser(int userId, String oldDate,
            String currentDate) {
        // Deletes the month rows whose Year and Month equal those of oldDate or of currentDate;
        // strfTime yields a four-digit year and a two-digit month, the same text the monthly
        // insert stores, so the comparison lines up.
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        String query = "Select * from ScaleMonthlyAverages where UserId="
                + userId;
        Cursor cursor = db.rawQuery(query, null);
        if (cursor.getCount() > 0) {
            String querydelete = "Delete from ScaleMonthlyAverages where "
                    + "((Year = strfTime('%Y', ?) and Month =strfTime('%m', ?)) "
                    + "or (Year == strfTime('%Y', ?) and Month = strfTime('%m', ?)))"
                    + " and UserId = " + userId;
            db.execSQL(querydelete, new Object[] { oldDate, oldDate,
                    currentDate, currentDate });
        }
        cursor.close();
        DatabaseManager.getInstance().closeDatabase(); 
    }

    // Insert monthly scale average data for a specific user within a date range.
    public void insertScaleMonthlyAverageOfUser(int userId, String oldDate,
            String currentDate) {
        // Groups by strfTime('%Y-%m') and stores Year and Month as the text strftime returns,
        // which the chart queries turn back into a first-of-month date. Each date is bound twice
        // because both the year test and the month test need it.
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        String insertstatement = "Insert into ScaleMonthlyAverages"
                + "(UserId, Year, Month, AvgWeightKg, AvgWeightPound, AvgBodyFatPct,"
                + " AvgBodyFatPctUpper, AvgBodyFatPctLower, AvgWaterPct, AvgMusclePct,"
                + " AvgMusclePctUpper, AvgMusclePctLower, IsManualRecord) "
                + " Select UserId, strfTime('%Y', MeasurementDate) AS Year,"
                + " strfTime('%m', MeasurementDate) AS Month, avg(WeightKg) AS AvgWeightKg,"
                + " avg(WeightPound) AS AvgWeightPound, avg(BodyFatPct) AS AvgBodyFatPct,"
                + " avg(BodyFatPctUpper) AS AvgBodyFatPctUpper, avg(BodyFatPctLower) AS AvgBodyFatPctLower,"
                + " avg(WaterPct) AS AvgWaterPct, avg(MusclePct) AS AvgMusclePct,"
                + " avg(MusclePctUpper) AS AvgMusclePctUpper, avg(MusclePctLower) AS AvgMusclePctLower,"
                + " IsAddedManually AS IsManualRecord"
                + " from ScaleMeasurements where ((strfTime('%Y', MeasurementDate) = strfTime('%Y', ?) and"
                + " strfTime('%m', MeasurementDate) =strfTime('%m', ?)) "
                + " or (strfTime('%Y', MeasurementDate) == strfTime('%Y', ?) and"
                + " strfTime('%m', MeasurementDate) = strfTime('%m', ?))) and UserId = ?"
                + " and IncludeInGraph = 1 and ifnull(IsDeleted,0) = 0 Group By strfTime('%Y-%m', MeasurementDate)"
                + " Order by 2, 3, 4";
        // Parameters 1 and 2 are oldDate for its year and month tests, 3 and 4 currentDate, 5 the
        // user; any change to the SQL's placeholder order must be mirrored in these indexes.
        SQLiteStatement statementInsert = db.compileStatement(insertstatement);
        statementInsert.bindString(1, oldDate);
        statementInsert.bindString(2, oldDate);
        statementInsert.bindString(3, currentDate);
        statementInsert.bindString(4, currentDate);
        statementInsert.bindLong(5, userId);
        statementInsert.executeInsert();
        statementInsert.close();
        DatabaseManager.getInstance().closeDatabase();
    }

    // Delete yearly scale average data for a specific user within a date range.
    public void deleteScaleYearlyAverageOfUser(int userId, String oldDate,
            String currentDate) {
        // Deletes up to two Year rows, those of oldDate and of currentDate.
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        String query = "Select * from ScaleYearlyAverages where UserId="
                + userId;
        Cursor cursor = db.rawQuery(query, null);
        if (cursor.getCount() > 0) {
            String query1 = "Delete from ScaleYearlyAverages where Year in "
                    + "(strfTime('%Y', ?),strfTime('%Y', ?)) and UserId = "
                    + userId;
            db.execSQL(query1, new Object[] { oldDate, currentDate });
        }
        cursor.close();
        DatabaseManager.getInstance().closeDatabase();
    }

    // Insert yearly scale average data for a specific user within a date range.
    public void insertScaleYearlyAverageOfUser(int userId, String oldDate,
            String currentDate) {
        // Writes one row per calendar year containing oldDate or currentDate, averaging every
        // graph-included live reading of that year; Year is the four-digit strftime text.
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        String insertstatement = "Insert into ScaleYearlyAverages"
                + "(UserId, Year, AvgWeightKg, AvgWeightPound, AvgBodyFatPct,"
                + " AvgBodyFatPctUpper, AvgBodyFatPctLower, AvgWaterPct,"
                + " AvgMusclePct, AvgMusclePctUpper, AvgMusclePctLower, IsManualRecord) "
                + "Select UserId, strfTime('%Y', MeasurementDate) AS Year, avg(WeightKg) AS "
                + "AvgWeightKg, avg(WeightPound) AS AvgWeightPound, avg(BodyFatPct) AS "
                + "AvgBodyFatPct, avg(BodyFatPctUpper) AS AvgBodyFatPctUpper, avg(BodyFatPctLower) "
                + "AS AvgBodyFatPctLower, avg(WaterPct) AS AvgWaterPct, avg(MusclePct) "
                + "AS AvgMusclePct, avg(MusclePctUpper) AS AvgMusclePctUpper, avg(MusclePctLower) "
                + "AS AvgMusclePctLower, IsAddedManually AS IsManualRecord"
                + " from ScaleMeasurements where strfTime('%Y', MeasurementDate) in"
                + " (strfTime('%Y', ?),strfTime('%Y', ?)) and UserId = ? and "
                + "IncludeInGraph = 1 and ifnull(IsDeleted,0) = 0 Group By strfTime('%Y', MeasurementDate)"
                + " Order by 2, 3";
        SQLiteStatement statementInsert = db.compileStatement(insertstatement);
        statementInsert.bindString(1, oldDate);
        statementInsert.bindString(2, currentDate);
        statementInsert.bindLong(3, userId);
        statementInsert.executeInsert();
        statementInsert.close();
        DatabaseManager.getInstance().closeDatabase();
    }

    // Get scale measurement details based on the specific scale measurement ID.
    public ArrayList<ScaleMeasurement> getSelectedMeasurement(
            int scaleMeasurementID) {
        // Returns a list holding the row with this ID, or an empty list; IsDeleted is not part of
        // the filter, so a soft-deleted row is returned too. Only the listed columns are copied,
        // and IsAddedManually becomes true only when it is stored as 1.
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        String[] columns = new String[] { "MeasurementDate", "MeasurementTime",
                "WeightKg", "WeightPound", "BoneMassKg", "BoneMassPound",
                "BodyFatPct", "WaterPct", "MusclePct", "BMRKCal", "AMRKCal",
                "Comment", "Source", "IsAddedManually" };

        Cursor cursor = db.query("ScaleMeasurements", columns,
                "ScaleMeasurementID=?", new String[] { "" + scaleMeasurementID },
                null, null, null);
        ArrayList<ScaleMeasurement> measurements = new ArrayList<ScaleMeasurement>();
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            ScaleMeasurement measurement = new ScaleMeasurement();
            measurement.setMeasurementDate(cursor.getString(cursor
                    .getColumnIndex(columns[0])));
            measurement.setMeasurementTime(cursor.getString(cursor
                    .getColumnIndex(columns[1])));
            measurement.setWeightKg(cursor.getFloat(cursor
                    .getColumnIndex(columns[2])));
            measurement.setWeightPound(cursor.getFloat(cursor
                    .getColumnIndex(columns[3])));
            measurement.setBoneMassKg(cursor.getFloat(cursor
                    .getColumnIndex(columns[4])));
            measurement.setBoneMassPound(cursor.getFloat(cursor
                    .getColumnIndex(columns[5])));
            measurement.setBodyFatPct(cursor.getFloat(cursor
                    .getColumnIndex(columns[6])));
            measurement.setWaterPct(cursor.getFloat(cursor
                    .getColumnIndex(columns[7])));
            measurement.setMusclePct(cursor.getFloat(cursor
                    .getColumnIndex(columns[8])));
            measurement.setBMRKCal(cursor.getInt(cursor
                    .getColumnIndex(columns[9])));
            measurement.setAMRKCal(cursor.getInt(cursor
                    .getColumnIndex(columns[10])));
            measurement.setComment(cursor.getString(cursor
                    .getColumnIndex(columns[11])));
            measurement.setSource(cursor.getString(cursor
                    .getColumnIndex(columns[12])));
            boolean isAddedManually = false;
            int addedManually = cursor.getInt(cursor
                    .getColumnIndex(columns[13]));
            if (addedManually == 1) {
                isAddedManually = true;
            }
            measurement.setIsAddedManually(isAddedManually);
            measurements.add(measurement);
        }
        cursor.close();
        DatabaseManager.getInstance().closeDatabase();
        return measurements;
    }

    // Delete medication reference record for a given scale measurement ID.
    public void deleteMedicationRef(int scaleMeasurementID) {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        // Soft-deletes every reference of one scale measurement and queues each changed row for
        // synchronization. The first live reference supplies a Source whose text from "MMR"
        // onward, prefixed with Constants.APP_TYPE_AND_VERSION and Constants.APP_DEVICE_ID,
        // becomes the UpdatedSource of all of them.
        Cursor cursor = db.query("MeasurementMedicationRef", new String[] {
                "MeasurementMedicationId", "Source" },
                "ScaleMeasurementID=? AND IsDeleted=0",
                new String[] { String.valueOf(scaleMeasurementID) }, null,
                null, null);
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            String source = cursor.getString(cursor.getColumnIndex("Source"));
            // Closed here because the variable is reused for the second query; the close after the
            // if then covers whichever cursor is current, including this first one when nothing
            // matched.
            cursor.close();

            // One Date instance feeds both stamps, so UpdatedDate, local time to the second, and
            // GlobalTime, UTC to the millisecond, describe the same moment.
            Date date = new Date();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
                    Locale.getDefault());
            String updatedDate = sdf.format(date);

            sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS",
                    Locale.getDefault());
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
            String globalTime = sdf.format(date);

            // indexOf("MMR") has to find the marker; the substring keeps the marker and everything
            // after it. Example: a stored Source of some prefix plus "MMR" plus a number becomes
            // APP_TYPE_AND_VERSION + APP_DEVICE_ID + "MMR" + that number.
            String updatedSource = Constants.APP_TYPE_AND_VERSION
                    + Constants.APP_DEVICE_ID
                    + source.substring(source.indexOf("MMR"), source.length());

            ContentValues values = new ContentValues();
            values.put("IsDeleted", 1);
            values.put("UpdatedDate", updatedDate);
            values.put("GlobalTime", globalTime);
            values.put("UpdatedSource", updatedSource);
            // The update matches on ScaleMeasurementID alone, so references that were already
            // soft-deleted are stamped again too.
            db.update("MeasurementMedicationRef", values,
                    "ScaleMeasurementID=" + scaleMeasurementID, null);
            // Finds the rows just updated through their shared UpdatedSource and GlobalTime;
            // GlobalTime carries milliseconds, so rows from an earlier call match only if both
            // values coincide exactly.
            cursor = db.query("MeasurementMedicationRef",
                    new String[] { "MeasurementMedicationId" },
                    "UpdatedSource=? AND IsDeleted=1 AND GlobalTime=?",
                    new String[] { updatedSource, globalTime }, null, null,
                    null);
            cursor.moveToFirst();

            // For each updated reference the JSON is built as in manageMedicationRefHistory,
            // except that the medication Source is read only from a live Medication row.
            while (!cursor.isAfterLast()) {
                String query = "Select * from MeasurementMedicationRef Where MeasurementMedicationId="
                        + cursor.getInt(cursor
                                .getColumnIndex("MeasurementMedicationId"));
                Cursor c = db.rawQuery(query, null);
                // A separate cursor c serves the per-row lookups so the outer cursor keeps its
                // position; c is closed and reopened for each of the three queries.
                String jsonString = CommonDataHelper.getJSONString(context, c);
                jsonString = jsonString.replaceAll("MeasurementID",
                        "BPMeasurementId");

                c.moveToFirst();

                int medicationId = c.getInt(c.getColumnIndex("MedicationId"));
                String query1 = "Select Source from ScaleMeasurements Where ScaleMeasurementID="
                        + c.getInt(c.getColumnIndex("ScaleMeasurementID"));
                c.close();

                c = db.rawQuery(query1, null);
                c.moveToFirst();
                jsonString = jsonString.substring(0,
                        jsonString.length() - ("}").length())
                        + ",";
                jsonString = jsonString
                        + "\\\""
                        + "ScaleMeasurementRecordSource"
                        + "\\\":\\\""
                        + c.getString(c.getColumnIndex("Source"))
                        + "\\\"}";
                String query2 = "Select Source from Medication Where IsDeleted=0 AND MedicationId="
                        + medicationId;
                c.close();
                c = db.rawQuery(query2, null);
                c.moveToFirst();

                jsonString = jsonString.substring(0,
                        jsonString.length() - ("}").length())
                        + ",";
                jsonString = jsonString
                        + "\\\"MedicationRecordSource\\\":\\\""
                        + c.getString(c.getColumnIndex("Source"))
                        + "\\\"}";
                ContentValues values1 = new ContentValues();
                values1.put("UserId", Constants.USER_ID);
                values1.put("TableName", "MeasurementMedicationRef");
                values1.put("RecordData", jsonString);
                db.insert("SynchronizationQueue", null, values1);
                c.close();
                cursor.moveToNext();
            }
        }
        cursor.close();
        DatabaseManager.getInstance().closeDatabase();
    }

    // Delete scale measurement record by updating the IsDeleted field to true
    // and recording the update time and source.
    public void deleteScaleMeasurementRecord(int scaleMeasurementID) {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        // Soft-deletes one live measurement, keeping the row, and stamps it the same way
        // deleteMedicationRef does. No average rebuild and no synchronization entry happen here;
        // recalculateScaleAverages and deleteScaleMeasurementAverageRecords handle the averages.
        Cursor cursor = db.query("ScaleMeasurements", new String[] {
                "ScaleMeasurementID", "Source" },
                "ScaleMeasurementID=? AND IsDeleted=0",
                new String[] { String.valueOf(scaleMeasurementID) }, null,
                null, null);
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            String source = cursor.getString(cursor.getColumnIndex("Source"));
            Date date = new Date();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
                    Locale.getDefault());
            String updatedDate = sdf.format(date);

            sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS",
                    Locale.getDefault());
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
            String globalTime = sdf.format(date);

            // The Source has to contain "SCM", as the Sources written by the insert methods do;
            // the result keeps "SCM" and the number after it under the current app and device
            // prefix.
            String updatedSource = Constants.APP_TYPE_AND_VERSION
                    + Constants.APP_DEVICE_ID
                    + source.substring(source.indexOf("SCM"), source.length());

            ContentValues values = new ContentValues();
            values.put("IsDeleted", 1);
            values.put("UpdatedDate", updatedDate);
            values.put("GlobalTime", globalTime);
            values.put("UpdatedSource", updatedSource);
            db.update("ScaleMeasurements", values, "ScaleMeasurementID="
                    + scaleMeasurementID, null);
        }
        cursor.close();
        DatabaseManager.getInstance().closeDatabase();
    }

    // Delete scale target record by updating the IsDeleted field to true and
    // recording the update time and source.
    public void deleteScaleTargetRecord(int targetId) {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        // Same soft delete for a WeightSettings row; its Source is also cut at "SCM", the marker
        // the target batch insert writes into it.
        Cursor cursor = db.query("WeightSettings", new String[] {
                "WeightSettingsID", "Source" },
                "WeightSettingsID=? AND IsDeleted=0",
                new String[] { String.valueOf(targetId) }, null, null, null);
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            String source = cursor.getString(cursor.getColumnIndex("Source"));
            Date date = new Date();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
                    Locale.getDefault());
            String updatedDate = sdf.format(date);

            sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS",
                    Locale.getDefault());
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
            String globalTime = sdf.format(date);

            String updatedSource = Constants.APP_TYPE_AND_VERSION
                    + Constants.APP_DEVICE_ID
                    + source.substring(source.indexOf("SCM"), source.length());

            ContentValues values = new ContentValues();
            values.put("IsDeleted", 1);
            values.put("UpdatedDate", updatedDate);
            values.put("GlobalTime", globalTime);
            values.put("UpdatedSource", updatedSource);
            db.update("WeightSettings", values, "WeightSettingsID=" + targetId,
                    null);
        }
        cursor.close();
        DatabaseManager.getInstance().closeDatabase();
    }

    // Delete scale measurement average records for a specific measurement date.
    public void deleteScaleMeasurementAverageRecords(String measurementdate) {
        // Flags, rather than removes, the current user's daily, monthly, weekly and yearly average
        // rows that contain measurementdate, setting only IsDeleted; chart and header queries
        // filter IsDeleted=0, so those buckets drop out of the graphs. The hourly table is not
        // touched, and a later rebuild of the same period deletes the flagged rows along with the
        // rest, since the delete helpers ignore IsDeleted.
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        ContentValues values = new ContentValues();
        values.put("IsDeleted", 1);
        SimpleDateFormat formatter = new SimpleDateFormat("MM/dd/yyyy",
                Locale.getDefault());
        String dateString = "";
        Date date = null;
        try {
            // measurementdate must be MM/dd/yyyy; it is turned into yyyy-MM-dd for the daily and
            // weekly keys and into a four-digit year and two-digit month for the others.
            date = formatter.parse(measurementdate);
            formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            dateString = formatter.format(date);
        } catch (ParseException pe) {
            Log.e(TAG, "deleteScaleMeasurementAverageRecords()", pe);
            log.error("deleteScaleMeasurementAverageRecords() - ", pe);
        }
        // The daily key is compared as text, so it has to equal the stored Date exactly, which
        // insertScaleDailyAverageOfUser writes as yyyy-MM-dd.
        db.update("ScaleDailyAverages", values,
                "UserId=? and Date=?",
                new String[] { "" + Constants.USER_ID, dateString });
        formatter = new SimpleDateFormat("MM/dd/yyyy", Locale.getDefault());
        String year = "", month = "";
        try {
            date = formatter.parse(measurementdate);
            formatter = new SimpleDateFormat("yyyy", Locale.getDefault());
            year = formatter.format(date);
            formatter = new SimpleDateFormat("MM", Locale.getDefault());
            month = formatter.format(date);
        } catch (ParseException pe) {
            Log.e(TAG, "deleteScaleMeasurementAverageRecords()", pe);
            log.error("deleteScaleMeasurementAverageRecords() - ", pe);
        }
        // Month comes from the "MM" pattern, giving two digits like the text strfTime('%m')
        // stored, so a single-digit month still matches.
        db.update("ScaleMonthlyAverages", values,
                "UserId=? and Year=? and Month=?", new String[] {
                        "" + Constants.USER_ID, year, month });
        // The week containing this date is flagged, using the same week keys as
        // insertScaleWeeklyAverageOfUser.
        String weekEnd = Constants.FIRST_DAY_OF_WEEK == 0 ? "'weekday 6'" : "'weekday 0'";
        db.update("ScaleWeeklyAverages", values,
                "UserId=? and WeekStartDate=date(?, 'start of day', " + weekEnd + ", '-6 days')",
                new String[] { "" + Constants.USER_ID, dateString });
        // Year comes from the same parse as the month; ScaleHourlyAverages is left as it is.
        db.update("ScaleYearlyAverages", values,
                "UserId=? and Year=?",
                new String[] { "" + Constants.USER_ID, year });
        DatabaseManager.getInstance().closeDatabase();
    }

    // Fill in the dose details of the given medications from the local
    // database.
    public ArrayList<Medication> setMedicationData(
            ArrayList<Medication> medications) {
        // Fills Dose, DoseUnit and HowOftenTaken on each given Medication from its live row,
        // changing the passed objects in place and returning the same list; a medication with no
        // live row stays unchanged. One query runs per medication while a single database handle
        // stays open.
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        for (Medication medication : medications) {
            String query = "Select * from Medication where IsDeleted=0 AND MedicationId="
                    + medication.getMedicationId();
            Cursor cursor = db.rawQuery(query, null);

            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                // Dose is read with getDouble here, so any fraction is kept.
                medication
                        .setDoseValue(cursor.getDouble(cursor.getColumnIndex("Dose")));
                medication.setDoseUnit(cursor.getString(cursor
                        .getColumnIndex("DoseUnit")));
                medication.setHowOftenTaken(cursor.getString(cursor
                        .getColumnIndex("HowOftenTaken")));
                cursor.moveToNext();
            }
            cursor.close();
        }
        DatabaseManager.getInstance().closeDatabase();
        return medications;
    }

    // Retrieve all Gewicht (weight) data for the current user from the local
    // database.
    public ArrayList<ScaleMeasurement> getGewichtData() {
        // Returns every live reading of Constants.USER_ID, newest day first, then newest time,
        // then highest ID, so rows with equal date and time keep a fixed order. IncludeInGraph is
        // not filtered, so readings hidden from charts are listed too.
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        String[] columns = new String[] { "ScaleMeasurementID",
                "MeasurementDate", "MeasurementTime", "WeightKg",
                "WeightPound", "BMI", "BodyFatPct", "WaterPct", "MusclePct",
                "BoneMassKg", "ActivityGrade", "Comment", "IncludeInGraph",
                "IsAddedManually", "BoneMassPound" };
        int currentUser = Constants.USER_ID;
        Cursor cursor = db.rawQuery("Select * From ScaleMeasurements where "
                + " UserId " + " = " + Constants.USER_ID
                + " and ifnull(IsDeleted,0) = 0 "
                + "Order By date(MeasurementDate) desc, "
                + "MeasurementTime desc, ScaleMeasurementID desc", null);
        ArrayList<ScaleMeasurement> measurements = new ArrayList<ScaleMeasurement>();
        // moveToNext from the start position before the first row visits each row once and needs
        // no separate count check.
        while (cursor.moveToNext()) {
            ScaleMeasurement measurement = new ScaleMeasurement();
            measurement.setScaleMeasurementID(cursor.getInt(cursor
                    .getColumnIndex(columns[0])));
            measurement.setMeasurementDate(cursor.getString(cursor
                    .getColumnIndex(columns[1])));
            measurement.setMeasurementTime(cursor.getString(cursor
                    .getColumnIndex(columns[2])));
            measurement.setWeightKg(cursor.getFloat(cursor
                    .getColumnIndex(columns[3])));
            measurement.setWeightPound(cursor.getFloat(cursor
                    .getColumnIndex(columns[4])));
            measurement.setBMI(cursor.getFloat(cursor
                    .getColumnIndex(columns[5])));
            measurement.setBodyFatPct(cursor.getFloat(cursor
                    .getColumnIndex(columns[6])));
            measurement.setWaterPct(cursor.getFloat(cursor
                    .getColumnIndex(columns[7])));
            measurement.setMusclePct(cursor.getFloat(cursor
                    .getColumnIndex(columns[8])));
            measurement.setBoneMassKg(cursor.getFloat(cursor
                    .getColumnIndex(columns[9])));
            // Only indices 0 to 9, 13 and 14 of columns are copied into the object;
            // IsAddedManually goes in as its raw text through setAddedManually.
            measurement.setAddedManually(cursor.getString(cursor
                    .getColumnIndex(columns[13])));
            measurement.setBoneMassPound(cursor.getFloat(cursor
                    .getColumnIndex(columns[14])));

            measurements.add(measurement);

        }
        cursor.close();
        DatabaseManager.getInstance().closeDatabase();
        return measurements;

    }

    // Retrieve the last seven graph values of the given data type (Bodyfat,
    // Water, Muscle or Weight), oldest first.
    public ArrayList<GraphData> getGewichtChartGraphData(String dateType) {
        // The value column follows the data type, with WEIGHT choosing pounds or kilograms from
        // METRIC_FORMAT; MeasurementTime is the second column and becomes each point's date.
        ArrayList<GraphData> gewichtGraphData = new ArrayList<GraphData>();
        int currentUser = Constants.USER_ID;
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        // We initialise the columns.
        String[] cols = null;
        if (dateType.equals(GewichtDataHelper.BODY_FAT)) {
            cols = new String[] { "BodyFatPct", "MeasurementTime" };
        } else if (dateType.equals(GewichtDataHelper.WATER)) {
            cols = new String[] { "WaterPct", "MeasurementTime" };
        } else if (dateType.equals(GewichtDataHelper.MUSCLE)) {
            cols = new String[] { "MusclePct", "MeasurementTime" };
        } else if (dateType.equals(GewichtDataHelper.WEIGHT)) {
            if (Constants.METRIC_FORMAT.equals(Constants.IMPERIAL)) {
                cols = new String[] { "WeightPound", "MeasurementTime" };
            } else if (Constants.METRIC_FORMAT.equals(Constants.METRIC)) {
                cols = new String[] { "WeightKg", "MeasurementTime" };
            }

        }
        // Only graph-included, live, positive, non-NULL values count, ordered newest first and cut
        // to seven rows; the loop then walks from the last row back, so the result runs oldest to
        // newest. Example: with nine qualifying readings t1 to t9, the query keeps t9 down to t3
        // and the list comes out t3, t4, and so on up to t9.
        Cursor cursor = db.query("ScaleMeasurements", cols, "UserId="
                + currentUser + " AND IncludeInGraph=1 AND " + cols[0]
                + " IS NOT NULL AND IsDeleted=0 AND " + cols[0] + " > 0", null,
                null, null, cols[1] + " DESC", "7");
        if (cursor.getCount() > 0) {
            cursor.moveToLast();
            while (!cursor.isBeforeFirst()) {
                GraphData data = new GraphData();
                data.setValue(cursor.getDouble(cursor
                        .getColumnIndex(cols[0])));
                data.setDate(cursor.getString(cursor.getColumnIndex(cols[1])));
                gewichtGraphData.add(data);
                cursor.moveToPrevious();
            }
        }
        cursor.close();
        DatabaseManager.getInstance().closeDatabase();
        return gewichtGraphData;
    }

    /**
     * Period names compared with equals in the chart and header methods; MONTH is the upper-case
     * text "MONTH", unlike the others, so callers must pass exactly that spelling.
     */
    private final String WEEK = "Week";

    private final String DAY = "Day";

    private final String MONTH = "MONTH";

    private final String YEAR = "Year";

    /**
     * Graph-type codes; GRAPHNONE, -1, is treated like the default bucket of each period: daily
     * for Day, Week and Month, monthly for Year.
     */
    private final int GRAPHWEEK = 1;

    private final int GRAPHDAY = 0;

    private final int GRAPHMONTH = 2;

    private final int GRAPHYEAR = 3;

    private final int GRAPHNONE = -1;

    // Retrieve scale chart data based on the date type
    // (Day, Week, Month, Year) and graph type.
    public ArrayList<GraphData> getWeightChartGraphData(String dateType,
            int graphType) {
        // For Day, Week and Month, NONE and DAY read the daily table, WEEK the weekly one, and
        // MONTH and YEAR the monthly one; for Year, NONE and MONTH read monthly, WEEK weekly, DAY
        // daily and YEAR yearly. The value column follows METRIC_FORMAT; cols[0] is the value,
        // cols[1] the date or year, and cols[2] the month or a derived date.
        ArrayList<GraphData> scaleGraphData = new ArrayList<GraphData>();
        int currentUser = Constants.USER_ID;
        String table = "";
        String[] cols = null;
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        if (dateType.equals(DAY) || dateType.equals(WEEK)
                || dateType.equals(MONTH)) {
            if (graphType == GRAPHNONE || graphType == GRAPHDAY) {
                table = "ScaleDailyAverages";
                if (Constants.METRIC_FORMAT.equals(Constants.IMPERIAL)) {
                    cols = new String[] { "AvgWeightPound", "Date",
                            "date(Date)" };
                } else if (Constants.METRIC_FORMAT.equals(Constants.METRIC)) {
                    cols = new String[] { "AvgWeightKg", "Date", "date(Date)" };
                }
            } else if (graphType == GRAPHWEEK) {
                table = "ScaleWeeklyAverages";
                if (Constants.METRIC_FORMAT.equals(Constants.IMPERIAL)) {
                    cols = new String[] { "AvgWeightPound", "WeekStartDate",
                            "date(WeekStartDate) as Date" };
                } else if (Constants.METRIC_FORMAT.equals(Constants.METRIC)) {
                    cols = new String[] { "AvgWeightKg", "WeekStartDate",
                            "date(WeekStartDate) as Date" };
                }
            } else if (graphType == GRAPHMONTH || graphType == GRAPHYEAR) {
                table = "ScaleMonthlyAverages";
                if (Constants.METRIC_FORMAT.equals(Constants.IMPERIAL)) {
                    // The Date alias rebuilds a first-of-month date: Month 3 gives '003', whose
                    // last two characters '03' make Year-03-01, and Month '03' gives '0003' with
                    // the same result, so one- and two-digit months both work.
                    cols = new String[] {
                            "AvgWeightPound",
                            "Year",
                            "Month",
                            "date(Year || '-' || substr('00' || Month, -2, 2) || '-01') AS Date" };
                } else if (Constants.METRIC_FORMAT.equals(Constants.METRIC)) {
                    cols = new String[] {
                            "AvgWeightKg",
                            "Year",
                            "Month",
                            "date(Year || '-' || substr('00' || Month, -2, 2) || '-01') AS Date" };
                }
            }
        } else if (dateType.equals(YEAR)) {
            if (graphType == GRAPHNONE || graphType == GRAPHMONTH) {
                table = "ScaleMonthlyAverages";
                if (Constants.METRIC_FORMAT.equals(Constants.IMPERIAL)) {
                    cols = new String[] {
                            "AvgWeightPound",
                            "Year",
                            "Month",
                            "date(Year || '-' || substr('00' || Month, -2, 2) || '-01') AS Date" };
                } else if (Constants.METRIC_FORMAT.equals(Constants.METRIC)) {
                    cols = new String[] {
                            "AvgWeightKg",
                            "Year",
                            "Month",
                            "date(Year || '-' || substr('00' || Month, -2, 2) || '-01') AS Date" };
                }
            } else if (graphType == GRAPHWEEK) {
                table = "ScaleWeeklyAverages";
                if (Constants.METRIC_FORMAT.equals(Constants.IMPERIAL)) {
                    cols = new String[] { "AvgWeightPound", "WeekStartDate",
                            "date(WeekStartDate) as Date" };
                } else if (Constants.METRIC_FORMAT.equals(Constants.METRIC)) {
                    cols = new String[] { "AvgWeightKg", "WeekStartDate",
                            "date(WeekStartDate) as Date" };
                }
            } else if (graphType == GRAPHDAY) {
                table = "ScaleDailyAverages";
                if (Constants.METRIC_FORMAT.equals(Constants.IMPERIAL)) {
                    cols = new String[] { "AvgWeightPound", "Date",
                            "date(Date)" };
                } else if (Constants.METRIC_FORMAT.equals(Constants.METRIC)) {
                    cols = new String[] { "AvgWeightKg", "Date", "date(Date)" };
                }
            } else if (graphType == GRAPHYEAR) {
                table = "ScaleYearlyAverages";
                if (Constants.METRIC_FORMAT.equals(Constants.IMPERIAL)) {
                    // Yearly rows get a Date alias on 1 January of that year, which the three-year
                    // filter compares against.
                    cols = new String[] { "AvgWeightPound", "Year",
                            "date(YEAR || '-01-01') as Date" };
                } else if (Constants.METRIC_FORMAT.equals(Constants.METRIC)) {
                    cols = new String[] { "AvgWeightKg", "Year",
                            "date(YEAR || '-01-01') as Date" };
                }
            }
        }

        // Keeps positive, non-NULL values of live rows whose Date falls on or after 1 January
        // three years before the current year; in the monthly and yearly choices Date is the alias
        // built in cols. Within any current year Y the oldest bucket returned therefore starts in
        // year Y-3. Month graphs, and Year with NONE or MONTH, sort by Year and Month descending;
        // the rest sort by cols[1] descending.
        Cursor cursor = db.query(table, cols, "UserId=" + currentUser + " AND "
                + cols[0] + " IS NOT NULL AND IsDeleted=0 AND " + cols[0]
                + " > 0" + " AND Date >= (SELECT date('now', 'start of year', '-3 year'))", null,
                null, null,
                (graphType == GRAPHMONTH
                        || (dateType.equals(YEAR) && (graphType == GRAPHMONTH || graphType == GRAPHNONE)) ? cols[1]
                        + " DESC, " + cols[2] + " DESC" : cols[1] + " DESC"));

        // Points come out newest first, in query order. For Day, Week and Month a YEAR graph reads
        // the monthly table but sets only value and year, so it yields one point per month; a
        // MONTH graph sets year and month; the others set value and date from cols[1].
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                GraphData data = new GraphData();
                if (dateType.equals(DAY) || dateType.equals(WEEK)
                        || dateType.equals(MONTH)) {
                    if (graphType == GRAPHYEAR) {
                        data.setValue(cursor.getDouble(cursor
                                .getColumnIndex(cols[0])));
                        data.setYear(cursor.getInt(cursor.getColumnIndex(cols[1])));
                    } else if (graphType == GRAPHMONTH) {
                        data.setValue(cursor.getDouble(cursor
                                .getColumnIndex(cols[0])));
                        data.setYear(cursor.getInt(cursor.getColumnIndex(cols[1])));
                        data.setMonth(cursor.getInt(cursor.getColumnIndex(cols[2])));
                    } else {
                        data.setValue(cursor.getDouble(cursor
                                .getColumnIndex(cols[0])));
                        data.setDate(cursor.getString(cursor.getColumnIndex(cols[1])));
                    }
                } else if (dateType.equals(YEAR)) {
                    if (graphType == GRAPHYEAR) {
                        data.setValue(cursor.getDouble(cursor
                                .getColumnIndex(cols[0])));
                        data.setYear(cursor.getInt(cursor.getColumnIndex(cols[1])));
                    } else if (graphType == GRAPHMONTH || graphType == GRAPHNONE) {
                        data.setValue(cursor.getDouble(cursor
                                .getColumnIndex(cols[0])));

                        data.setYear(cursor.getInt(cursor.getColumnIndex(cols[1])));
                        data.setMonth(cursor.getInt(cursor.getColumnIndex(cols[2])));
                    } else {
                        data.setValue(cursor.getDouble(cursor
                                .getColumnIndex(cols[0])));
                        data.setDate(cursor.getString(cursor.getColumnIndex(cols[1])));
                    }
                }
                scaleGraphData.add(data);
                cursor.moveToNext();
            }
        }
        cursor.close();
        DatabaseManager.getInstance().closeDatabase();
        return scaleGraphData;
    }

    // Retrieve body fat chart data based on the date type
    // (Day, Week, Month, Year) and graph type.
    public ArrayList<GraphData> getBodyFatChartGraphData(String dateType,
            int graphType) {
        // Same table choice, filter, sort and reading as getWeightChartGraphData, with
        // AvgBodyFatPct as the value whatever the unit setting.
        ArrayList<GraphData> bodyFatGraphData = new ArrayList<GraphData>();
        int currentUser = Constants.USER_ID;
        String table = "";
        String[] cols = null;
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        if (dateType.equals(DAY) || dateType.equals(WEEK)
                || dateType.equals(MONTH)) {
            if (graphType == GRAPHNONE || graphType == GRAPHDAY) {
                table = "ScaleDailyAverages";
                cols = new String[] { "AvgBodyFatPct", "Date", "date(Date)" };
            } else if (graphType == GRAPHWEEK) {
                table = "ScaleWeeklyAverages";
                cols = new String[] { "AvgBodyFatPct", "WeekStartDate",
                        "date(WeekStartDate) as Date" };
            } else if (graphType == GRAPHMONTH || graphType == GRAPHYEAR) {
                table = "ScaleMonthlyAverages";
                cols = new String[] {
                        "AvgBodyFatPct",
                        "Year",
                        "Month",
                        "date(Year || '-' || substr('00' || Month, -2, 2) || '-01') AS Date" };
            }
        } else if (dateType.equals(YEAR)) {
            if (graphType == GRAPHNONE || graphType == GRAPHMONTH) {
                table = "ScaleMonthlyAverages";
                cols = new String[] {
                        "AvgBodyFatPct",
                        "Year",
                        "Month",
                        "date(Year || '-' || substr('00' || Month, -2, 2) || '-01') AS Date" };
            } else if (graphType == GRAPHWEEK) {
                table = "ScaleWeeklyAverages";
                cols = new String[] { "AvgBodyFatPct", "WeekStartDate",
                        "date(WeekStartDate) as Date" };
            } else if (graphType == GRAPHDAY) {
                table = "ScaleDailyAverages";
                cols = new String[] { "AvgBodyFatPct", "Date", "date(Date)" };
            } else if (graphType == GRAPHYEAR) {
                table = "ScaleYearlyAverages";
                cols = new String[] { "AvgBodyFatPct", "Year",
                        "date(YEAR || '-01-01') as Date" };
            }
        }
        Cursor cursor = db.query(table, cols, "UserId=" + currentUser + " AND "
                + cols[0] + " IS NOT NULL AND IsDeleted=0 AND " + cols[0]
                + " > 0" + " AND Date >= (SELECT date('now', 'start of year', '-3 year'))", null,
                null, null,
                (graphType == GRAPHMONTH
                        || (dateType.equals(YEAR) && (graphType == GRAPHMONTH || graphType == GRAPHNONE)) ? cols[1]
                        + " DESC, " + cols[2] + " DESC" : cols[1] + " DESC"));
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                GraphData data = new GraphData();
                if (dateType.equals(DAY) || dateType.equals(WEEK)
                        || dateType.equals(MONTH)) {
                    if (graphType == GRAPHYEAR) {
                        data.setValue(cursor.getDouble(cursor
                                .getColumnIndex(cols[0])));
                        data.setYear(cursor.getInt(cursor.getColumnIndex(cols[1])));
                    } else if (graphType == GRAPHMONTH) {
                        data.setValue(cursor.getDouble(cursor
                                .getColumnIndex(cols[0])));
                        data.setYear(cursor.getInt(cursor.getColumnIndex(cols[1])));
                        data.setMonth(cursor.getInt(cursor.getColumnIndex(cols[2])));
                    } else {
                        data.setValue(cursor.getDouble(cursor
                                .getColumnIndex(cols[0])));
                        data.setDate(cursor.getString(cursor.getColumnIndex(cols[1])));
                    }
                } else if (dateType.equals(YEAR)) {
                    if (graphType == GRAPHYEAR) {
                        data.setValue(cursor.getDouble(cursor
                                .getColumnIndex(cols[0])));
                        data.setYear(cursor.getInt(cursor.getColumnIndex(cols[1])));
                    } else if (graphType == GRAPHMONTH || graphType == GRAPHNONE) {
                        data.setValue(cursor.getDouble(cursor
                                .getColumnIndex(cols[0])));

                        data.setYear(cursor.getInt(cursor.getColumnIndex(cols[1])));
                        data.setMonth(cursor.getInt(cursor.getColumnIndex(cols[2])));
                    } else {
                        data.setValue(cursor.getDouble(cursor
                                .getColumnIndex(cols[0])));
                        data.setDate(cursor.getString(cursor.getColumnIndex(cols[1])));
                    }
                }
                bodyFatGraphData.add(data);
                cursor.moveToNext();
            }
        }
        cursor.close();
        DatabaseManager.getInstance().closeDatabase();
        return bodyFatGraphData;
    }

    // Retrieve water chart graph data based on the date type (Day, Week, Month,
    // Year) and
    // graph type. The data is fetched from different tables based on the date
    // type and
    // graph type.
    public ArrayList<GraphData> getWaterChartGraphData(String dateType,
            int graphType) {
        // Same scheme with AvgWaterPct; a bucket whose readings carried no water value has a NULL
        // average and is left out by the IS NOT NULL test.
        ArrayList<GraphData> waterGraphData = new ArrayList<GraphData>();
        int currentUser = Constants.USER_ID;
        String table = "";
        String[] cols = null;
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        if (dateType.equals(DAY) || dateType.equals(WEEK)
                || dateType.equals(MONTH)) {
            if (graphType == GRAPHNONE || graphType == GRAPHDAY) {
                table = "ScaleDailyAverages";
                cols = new String[] { "AvgWaterPct", "Date", "date(Date)" };
            } else if (graphType == GRAPHWEEK) {
                table = "ScaleWeeklyAverages";
                cols = new String[] { "AvgWaterPct", "WeekStartDate",
                        "date(WeekStartDate) as Date" };
            } else if (graphType == GRAPHMONTH || graphType == GRAPHYEAR) {
                table = "ScaleMonthlyAverages";
                cols = new String[] {
                        "AvgWaterPct",
                        "Year",
                        "Month",
                        "date(Year || '-' || substr('00' || Month, -2, 2) || '-01') AS Date" };
            }
        } else if (dateType.equals(YEAR)) {
            if (graphType == GRAPHNONE || graphType == GRAPHMONTH) {
                table = "ScaleMonthlyAverages";
                cols = new String[] {
                        "AvgWaterPct",
                        "Year",
                        "Month",
                        "date(Year || '-' || substr('00' || Month, -2, 2) || '-01') AS Date" };
            } else if (graphType == GRAPHWEEK) {
                table = "ScaleWeeklyAverages";
                cols = new String[] { "AvgWaterPct", "WeekStartDate",
                        "date(WeekStartDate) as Date" };
            } else if (graphType == GRAPHDAY) {
                table = "ScaleDailyAverages";
                cols = new String[] { "AvgWaterPct", "Date", "date(Date)" };
            } else if (graphType == GRAPHYEAR) {
                table = "ScaleYearlyAverages";
                cols = new String[] { "AvgWaterPct", "Year",
                        "date(YEAR || '-01-01') as Date" };
            }
        }

        Cursor cursor = db.query(table, cols, "UserId=" + currentUser + " AND "
                + cols[0] + " IS NOT NULL AND IsDeleted=0 AND " + cols[0]
                + " > 0" + " AND Date >= (SELECT date('now', 'start of year', '-3 year'))", null,
                null, null,
                (graphType == GRAPHMONTH
                        || (dateType.equals(YEAR) && (graphType == GRAPHMONTH || graphType == GRAPHNONE)) ? cols[1]
                        + " DESC, " + cols[2] + " DESC" : cols[1] + " DESC"));

        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                GraphData data = new GraphData();
                if (dateType.equals(DAY) || dateType.equals(WEEK)
                        || dateType.equals(MONTH)) {
                    if (graphType == GRAPHYEAR) {
                        data.setValue(cursor.getDouble(cursor
                                .getColumnIndex(cols[0])));
                        data.setYear(cursor.getInt(cursor.getColumnIndex(cols[1])));
                    } else if (graphType == GRAPHMONTH) {
                        data.setValue(cursor.getDouble(cursor
                                .getColumnIndex(cols[0])));
                        data.setYear(cursor.getInt(cursor.getColumnIndex(cols[1])));
                        data.setMonth(cursor.getInt(cursor.getColumnIndex(cols[2])));
                    } else {
                        data.setValue(cursor.getDouble(cursor
                                .getColumnIndex(cols[0])));
                        data.setDate(cursor.getString(cursor.getColumnIndex(cols[1])));
                    }
                } else if (dateType.equals(YEAR)) {
                    if (graphType == GRAPHYEAR) {
                        data.setValue(cursor.getDouble(cursor
                                .getColumnIndex(cols[0])));
                        data.setYear(cursor.getInt(cursor.getColumnIndex(cols[1])));
                    } else if (graphType == GRAPHMONTH || graphType == GRAPHNONE) {
                        data.setValue(cursor.getDouble(cursor
                                .getColumnIndex(cols[0])));

                        data.setYear(cursor.getInt(cursor.getColumnIndex(cols[1])));
                        data.setMonth(cursor.getInt(cursor.getColumnIndex(cols[2])));
                    } else {
                        data.setValue(cursor.getDouble(cursor
                                .getColumnIndex(cols[0])));
                        data.setDate(cursor.getString(cursor.getColumnIndex(cols[1])));
                    }
                }
                waterGraphData.add(data);
                cursor.moveToNext();
            }
        }
        cursor.close();
        DatabaseManager.getInstance().closeDatabase();
        return waterGraphData;
    }

    // Retrieve muscle chart graph data based on the date type (Day, Week, Month,
    // Year) and
    // graph type. The data is fetched from different tables based on the date
    // type and
    // graph type.
    public ArrayList<GraphData> getMuscleChartGraphData(String dateType,
            int graphType) {
        // Same scheme with AvgMusclePct; averages of 0 are dropped by the > 0 test, so a period
        // whose readings all reported zero muscle yields no point.
        ArrayList<GraphData> muscleGraphData = new ArrayList<GraphData>();
        int currentUser = Constants.USER_ID;

        String table = "";
        String[] cols = null;
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        if (dateType.equals(DAY) || dateType.equals(WEEK)
                || dateType.equals(MONTH)) {
            if (graphType == GRAPHNONE || graphType == GRAPHDAY) {
                table = "ScaleDailyAverages";
                cols = new String[] { "AvgMusclePct", "Date", "date(Date)" };
            } else if (graphType == GRAPHWEEK) {
                table = "ScaleWeeklyAverages";
                cols = new String[] { "AvgMusclePct", "WeekStartDate",
                        "date(WeekStartDate) as Date" };
            } else if (graphType == GRAPHMONTH || graphType == GRAPHYEAR) {
                table = "ScaleMonthlyAverages";
                cols = new String[] {
                        "AvgMusclePct",
                        "Year",
                        "Month",
                        "date(Year || '-' || substr('00' || Month, -2, 2) || '-01') AS Date" };
            }
        } else if (dateType.equals(YEAR)) {
            if (graphType == GRAPHNONE || graphType == GRAPHMONTH) {
                table = "ScaleMonthlyAverages";
                cols = new String[] {
                        "AvgMusclePct",
                        "Year",
                        "Month",
                        "date(Year || '-' || substr('00' || Month, -2, 2) || '-01') AS Date" };
            } else if (graphType == GRAPHWEEK) {
                table = "ScaleWeeklyAverages";
                cols = new String[] { "AvgMusclePct", "WeekStartDate",
                        "date(WeekStartDate) as Date" };
            } else if (graphType == GRAPHDAY) {
                table = "ScaleDailyAverages";
                cols = new String[] { "AvgMusclePct", "Date", "date(Date)" };
            } else if (graphType == GRAPHYEAR) {
                table = "ScaleYearlyAverages";
                cols = new String[] { "AvgMusclePct", "Year",
                        "date(YEAR || '-01-01') as Date" };
            }
        }
        Cursor cursor = db.query(table, cols, "UserId=" + currentUser + " AND "
                + cols[0] + " IS NOT NULL AND IsDeleted=0 AND " + cols[0]
                + " > 0" + " AND Date >= (SELECT date('now', 'start of year', '-3 year'))", null,
                null, null,
                (graphType == GRAPHMONTH
                        || (dateType.equals(YEAR) && (graphType == GRAPHMONTH || graphType == GRAPHNONE)) ? cols[1]
                        + " DESC, " + cols[2] + " DESC" : cols[1] + " DESC"));

        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                GraphData data = new GraphData();
                if (dateType.equals(DAY) || dateType.equals(WEEK)
                        || dateType.equals(MONTH)) {
                    if (graphType == GRAPHYEAR) {
                        data.setValue(cursor.getDouble(cursor
                                .getColumnIndex(cols[0])));
                        data.setYear(cursor.getInt(cursor.getColumnIndex(cols[1])));
                    } else if (graphType == GRAPHMONTH) {
                        data.setValue(cursor.getDouble(cursor
                                .getColumnIndex(cols[0])));
                        data.setYear(cursor.getInt(cursor.getColumnIndex(cols[1])));
                        data.setMonth(cursor.getInt(cursor.getColumnIndex(cols[2])));
                    } else {
                        data.setValue(cursor.getDouble(cursor
                                .getColumnIndex(cols[0])));
                        data.setDate(cursor.getString(cursor.getColumnIndex(cols[1])));
                    }
                } else if (dateType.equals(YEAR)) {
                    if (graphType == GRAPHYEAR) {
                        data.setValue(cursor.getDouble(cursor
                                .getColumnIndex(cols[0])));
                        data.setYear(cursor.getInt(cursor.getColumnIndex(cols[1])));
                    } else if (graphType == GRAPHMONTH || graphType == GRAPHNONE) {
                        data.setValue(cursor.getDouble(cursor
                                .getColumnIndex(cols[0])));

                        data.setYear(cursor.getInt(cursor.getColumnIndex(cols[1])));
                        data.setMonth(cursor.getInt(cursor.getColumnIndex(cols[2])));
                    } else {
                        data.setValue(cursor.getDouble(cursor
                                .getColumnIndex(cols[0])));
                        data.setDate(cursor.getString(cursor.getColumnIndex(cols[1])));
                    }
                }
                muscleGraphData.add(data);
                cursor.moveToNext();
            }
        }
        cursor.close();
        DatabaseManager.getInstance().closeDatabase();
        return muscleGraphData;
    }

    // Recalculate the scale averages for a given user and date. This includes
    // recalculating averages for daily, weekly, monthly, yearly, and hourly data.
    public void recalculateScaleAverages(int currentUser, String measurementDate){
        // Rebuilds all five average tables for the periods containing measurementDate: each
        // old-date helper finds a stored date in the same day, week, month or year, which is then
        // paired with measurementDate in yyyy-MM-dd form. measurementDate must parse with
        // Constants.DATE_FORMAT inside the helpers and as MM/dd/yyyy here. Any exception is logged
        // and swallowed, which can leave some tables deleted but not yet refilled.
        try {
            String oldDailyDate = getDailyOldDate(measurementDate);
            String oldWeeklyDate = getWeeklyOldDate(measurementDate);
            String oldMonthlyDate = getMonthlyOldDate(measurementDate);
            String oldYearlyDate = getYearlyOldDate(measurementDate);
            SimpleDateFormat formatter = new SimpleDateFormat(
                    "MM/dd/yyyy", Locale.getDefault());
            Date date = formatter
                    .parse(measurementDate);
            formatter = new SimpleDateFormat(
                    "yyyy-MM-dd", Locale.getDefault());
            String dateString = formatter.format(date);
            // Every delete runs before any insert, and the hourly table reuses the daily pair;
            // deleting first keeps each bucket to one row, while inserting before deleting would
            // remove the averages just written.
            deleteScaleDailyAverageOfUser(currentUser, oldDailyDate,
                    dateString);
            deleteScaleWeeklyAverageOfUser(currentUser, oldWeeklyDate,
                    dateString);
            deleteScaleMonthlyAverageOfUser(currentUser, oldMonthlyDate,
                    dateString);
            deleteScaleYearlyAverageOfUser(currentUser, oldYearlyDate,
                    dateString);
            deleteScaleHourlyAverageOfUser(currentUser, oldDailyDate,
                    dateString);
            insertScaleDailyAverageOfUser(currentUser, oldDailyDate,
                    dateString);
            insertScaleWeeklyAverageOfUser(currentUser, oldWeeklyDate,
                    dateString);
            insertScaleMonthlyAverageOfUser(currentUser, oldMonthlyDate,
                    dateString);
            insertScaleYearlyAverageOfUser(currentUser, oldYearlyDate,
                    dateString);
            insertScaleHourlyAverageOfUser(currentUser, oldDailyDate,
                    dateString);
        } catch (Exception ex) {
            log.error(
                    "Error in recalculateScaleAverages method",
                    ex);
        }
    }

    // Check for duplicate scale measurement entries for a given user based on the
    // provided date and time; the weights are not used for the check.
    public int checkForDuplicateByUserId(int userId,
            String measurementDate, String measurementTime, double weightKg,
            double weightPound) {

        // Counts live rows whose UserId, MeasurementDate and MeasurementTime equal the bound text
        // exactly; callers treat any positive count as a duplicate. Because the match is textual,
        // the same moment written in another format is not detected.
        int count = 0;
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        Cursor cursor = db.query("ScaleMeasurements", null,
                "UserId=? AND MeasurementDate=? AND MeasurementTime=? AND ifnull(IsDeleted,0) = 0",
                new String[] { String.valueOf(userId), measurementDate,
                        measurementTime }, null, null, null);

        if (cursor.getCount() > 0) {
            count = cursor.getCount();
        }
        cursor.close();
        DatabaseManager.getInstance().closeDatabase();
        return count;

    }

    // Delete weekly scale averages for a given user if records exist for that user.
    public void deleteScaleWeeklyAverageOfUser(int userId) {
        // Whole-user form: removes every weekly row of the user ahead of the full rebuild in the
        // one-argument reCalculateAverages; the SELECT only decides whether the delete runs.
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        String query = "Select * from ScaleWeeklyAverages where UserId="
                + userId;
        Cursor cursor = db.rawQuery(query, null);
        if (cursor.getCount() > 0 && cursor != null) {
            db.delete("ScaleWeeklyAverages", "UserId=?", new String[] { userId
                    + "" });
        }
        cursor.close();
        DatabaseManager.getInstance().closeDatabase();
    }

    // Insert weekly scale averages for a given user into the 'ScaleWeeklyAverages' table
    // based on the first day of the week
    public void insertScaleWeeklyAverageOfUser(int userId) {
        // Whole-user weekly rebuild with the same week keys as the two-date version, over every
        // graph-included live reading of the user, giving one row per week that has data.
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        String insertstatement = "";
        if (Constants.FIRST_DAY_OF_WEEK == 0) {
            insertstatement = "Insert into ScaleWeeklyAverages(UserId, WeekStartDate, WeekEndDate, "
                    + "AvgWeightKg, AvgWeightPound, AvgBodyFatPct, AvgBodyFatPctUpper, AvgBodyFatPctLower,"
                    + " AvgWaterPct, AvgMusclePct, AvgMusclePctUpper, AvgMusclePctLower, IsManualRecord) "
                    + " Select UserId, date(MeasurementDate, 'start of day', 'weekday 6', '-6 days') AS WeekStartDate,"
                    + " date(MeasurementDate, 'start of day', 'weekday 6') AS WeekEndDate, "
                    + " avg(WeightKg) AS AvgWeightKg, avg(WeightPound) AS AvgWeightPound, avg(BodyFatPct) AS AvgBodyFatPct,"
                    + " avg(BodyFatPctUpper) AS AvgBodyFatPctUpper, avg(BodyFatPctLower) AS AvgBodyFatPctLower,"
                    + " avg(WaterPct) AS AvgWaterPct, avg(MusclePct) AS AvgMusclePct, avg(MusclePctUpper) AS AvgMusclePctUpper,"
                    + " avg(MusclePctLower) AS AvgMusclePctLower, IsAddedManually AS IsManualRecord"
                    + " from ScaleMeasurements where  UserId = ? "
                    + "and IncludeInGraph = 1 and ifnull(IsDeleted,0) = 0"
                    + " Group By date(MeasurementDate, 'start of day', 'weekday 6', '-6 days') Order by 2,4";
        } else {
            insertstatement = "Insert into ScaleWeeklyAverages(UserId, WeekStartDate, WeekEndDate, "
                    + "AvgWeightKg, AvgWeightPound, AvgBodyFatPct, AvgBodyFatPctUpper, AvgBodyFatPctLower,"
                    + " AvgWaterPct, AvgMusclePct, AvgMusclePctUpper, AvgMusclePctLower, IsManualRecord) "
                    + " Select UserId, date(MeasurementDate, 'start of day', 'weekday 0', '-6 days') AS WeekStartDate,"
                    + " date(MeasurementDate, 'start of day', 'weekday 0') AS WeekEndDate, "
                    + " avg(WeightKg) AS AvgWeightKg, avg(WeightPound) AS AvgWeightPound, avg(BodyFatPct) AS AvgBodyFatPct,"
                    + " avg(BodyFatPctUpper) AS AvgBodyFatPctUpper, avg(BodyFatPctLower) AS AvgBodyFatPctLower,"
                    + " avg(WaterPct) AS AvgWaterPct, avg(MusclePct) AS AvgMusclePct, avg(MusclePctUpper) AS AvgMusclePctUpper,"
                    + " avg(MusclePctLower) AS AvgMusclePctLower, IsAddedManually AS IsManualRecord"
                    + " from ScaleMeasurements where  UserId = ? "
                    + "and IncludeInGraph = 1 and ifnull(IsDeleted,0) = 0"
                    + " Group By date(MeasurementDate, 'start of day', 'weekday 0', '-6 days') Order by 2,4";
        }

        SQLiteStatement statementInsert = db.compileStatement(insertstatement);
        statementInsert.bindLong(1, userId);
        statementInsert.executeInsert();
        statementInsert.close();
        DatabaseManager.getInstance().closeDatabase();
    }

    // Delete daily scale averages for a given user if records exist for that user.
    public void deleteScaleDailyAverageOfUser(int userId) {
        // Whole-user form for the daily table, paired with insertScaleDailyAverageOfUser(int) in
        // the full rebuild.
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        String query = "Select * from ScaleDailyAverages where UserId="
                + userId;
        Cursor cursor = db.rawQuery(query, null);
        if (cursor.getCount() > 0 && cursor != null) {
            db.delete("ScaleDailyAverages", "UserId=?", new String[] { userId
                    + "" });
        }
        cursor.close();
        DatabaseManager.getInstance().closeDatabase();
    }

    // Delete monthly scale averages for a given user if records exist for that user.
    public void deleteScaleMonthlyAverageOfUser(int userId) {
        // Whole-user form for the monthly table.
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        String query = "Select * from ScaleMonthlyAverages where UserId="
                + userId;
        Cursor cursor = db.rawQuery(query, null);
        if (cursor.getCount() > 0 && cursor != null) {
            db.delete("ScaleMonthlyAverages", "UserId=?",
                    new String[] { userId + "" });
        }
        cursor.close();
        DatabaseManager.getInstance().closeDatabase();
    }

    // Delete yearly scale averages for a given user if records exist for that user.
    public void deleteScaleYearlyAverageOfUser(int userId) {
        // Whole-user form for the yearly table.
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        String query = "Select * from ScaleYearlyAverages where UserId="
                + userId;
        Cursor cursor = db.rawQuery(query, null);
        if (cursor.getCount() > 0 && cursor != null) {
            db.delete("ScaleYearlyAverages", "UserId=?",
                    new String[] { userId + "" });
        }
        cursor.close();
        DatabaseManager.getInstance().closeDatabase();
    }

    // Delete hourly scale averages for a given user if records exist for that user.
    public void deleteScaleHourlyAverageOfUser(int userId) {
        // Whole-user form for the hourly table.
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        String query = "Select * from ScaleHourlyAverages where UserId="
                + userId;
        Cursor cursor = db.rawQuery(query, null);
        if (cursor.getCount() > 0 && cursor != null) {
            db.delete(
                    "ScaleHourlyAverages",
                    "UserId=?",
                    new String[] { userId + "" });
        }
        cursor.close();
        DatabaseManager.getInstance().closeDatabase();
    }

    // Insert daily scale averages for a given user into the 'ScaleDailyAverages' table
    public void insertScaleDailyAverageOfUser(int userId) {
        // One row per day over every graph-included live reading of the user, grouped by the
        // yyyy-MM-dd part of MeasurementDate.
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        String insertstatement = "Insert into ScaleDailyAverages"
                + "(UserId, Date, AvgWeightKg, AvgWeightPound, AvgBodyFatPct,"
                + " AvgBodyFatPctUpper, AvgBodyFatPctLower, AvgWaterPct,"
                + " AvgMusclePct, AvgMusclePctUpper, AvgMusclePctLower, IsManualRecord)"
                + " Select UserId, strfTime('%Y-%m-%d', MeasurementDate) AS Date,"
                + " avg(WeightKg) AS AvgWeightKg, avg(WeightPound) AS AvgWeightPound,"
                + " avg(BodyFatPct) AS AvgBodyFatPct, avg(BodyFatPctUpper) AS AvgBodyFatPctUpper,"
                + " avg(BodyFatPctLower) AS AvgBodyFatPctLower, avg(WaterPct) AS AvgWaterPct,"
                + " avg(MusclePct) AS AvgMusclePct, avg(MusclePctUpper) AS AvgMusclePctUpper,"
                + " avg(MusclePctLower) AS AvgMusclePctLower, IsAddedManually"
                + " AS IsManualRecord"
                + " from ScaleMeasurements Where UserId = ?"
                + " and IncludeInGraph = 1 and ifnull(IsDeleted,0) = 0"
                + " Group By strfTime('%Y-%m-%d', MeasurementDate) Order by 2, 3";
        SQLiteStatement statementInsert = db.compileStatement(insertstatement);
        statementInsert.bindLong(1, userId);
        statementInsert.executeInsert();
        statementInsert.close();
        DatabaseManager.getInstance().closeDatabase();
    }

    // Insert monthly scale averages for a given user into the 'ScaleMonthlyAverages' table
    public void insertScaleMonthlyAverageOfUser(int userId) {
        // One row per year and month over all of the user's graph-included live readings, with
        // Year and Month stored as strftime text.
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        String insertstatement = "Insert into ScaleMonthlyAverages"
                + "(UserId, Year, Month, AvgWeightKg, AvgWeightPound, AvgBodyFatPct,"
                + " AvgBodyFatPctUpper, AvgBodyFatPctLower, AvgWaterPct, AvgMusclePct,"
                + " AvgMusclePctUpper, AvgMusclePctLower, IsManualRecord) "
                + " Select UserId, strfTime('%Y', MeasurementDate) AS Year,"
                + " strfTime('%m', MeasurementDate) AS Month, avg(WeightKg) AS AvgWeightKg,"
                + " avg(WeightPound) AS AvgWeightPound, avg(BodyFatPct) AS AvgBodyFatPct,"
                + " avg(BodyFatPctUpper) AS AvgBodyFatPctUpper, avg(BodyFatPctLower) AS AvgBodyFatPctLower,"
                + " avg(WaterPct) AS AvgWaterPct, avg(MusclePct) AS AvgMusclePct,"
                + " avg(MusclePctUpper) AS AvgMusclePctUpper, avg(MusclePctLower) AS AvgMusclePctLower,"
                + " IsAddedManually AS IsManualRecord"
                + " from ScaleMeasurements where UserId = ?"
                + " and IncludeInGraph = 1 and ifnull(IsDeleted,0) = 0 Group By strfTime('%Y-%m', MeasurementDate)"
                + " Order by 2, 3, 4";
        SQLiteStatement statementInsert = db.compileStatement(insertstatement);
        statementInsert.bindLong(1, userId);
        statementInsert.executeInsert();
        statementInsert.close();
        DatabaseManager.getInstance().closeDatabase();
    }

    // Insert yearly scale averages for a given user into the 'ScaleYearlyAverages' table
    public void insertScaleYearlyAverageOfUser(int userId) {
        // One row per calendar year over all of the user's graph-included live readings.
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        String insertstatement = "Insert into ScaleYearlyAverages(UserId, Year, AvgWeightKg, AvgWeightPound,"
                + " AvgBodyFatPct, AvgBodyFatPctUpper, AvgBodyFatPctLower, AvgWaterPct,"
                + " AvgMusclePct, AvgMusclePctUpper, AvgMusclePctLower, IsManualRecord) "
                + "Select UserId, strfTime('%Y', MeasurementDate) AS Year, avg(WeightKg) AS "
                + "AvgWeightKg, avg(WeightPound) AS AvgWeightPound, avg(BodyFatPct) AS "
                + "AvgBodyFatPct, avg(BodyFatPctUpper) AS AvgBodyFatPctUpper, avg(BodyFatPctLower) "
                + "AS AvgBodyFatPctLower, avg(WaterPct) AS AvgWaterPct, avg(MusclePct) "
                + "AS AvgMusclePct, avg(MusclePctUpper) AS AvgMusclePctUpper, avg(MusclePctLower) "
                + "AS AvgMusclePctLower, IsAddedManually AS IsManualRecord"
                + " from ScaleMeasurements where UserId = ?"
                + " and IncludeInGraph = 1 and ifnull(IsDeleted,0) = 0 Group By strfTime('%Y', MeasurementDate)"
                + " Order by 2, 3";
        SQLiteStatement statementInsert = db.compileStatement(insertstatement);
        statementInsert.bindLong(1, userId);
        statementInsert.executeInsert();
        statementInsert.close();
        DatabaseManager.getInstance().closeDatabase();
    }

    // Insert hourly scale averages for a given user into the 'ScaleHourlyAverages' table
    public void insertScaleHourlyAverageOfUser(int userId) {
        // One row per day and hour over all of the user's graph-included live readings, with Hour
        // as two-digit text.
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        String insertstatement = "Insert into ScaleHourlyAverages"
                + "(UserId, Date, Hour, AvgWeightKg, AvgWeightPound, AvgBodyFatPct,"
                + " AvgBodyFatPctUpper, AvgBodyFatPctLower, AvgWaterPct,"
                + " AvgMusclePct, AvgMusclePctUpper, AvgMusclePctLower, IsManualRecord)"
                + " Select UserId, strfTime('%Y-%m-%d', MeasurementDate) AS Date , strftime('%H',MeasurementTime) as Hour,"
                + " avg(WeightKg) AS AvgWeightKg, avg(WeightPound) AS AvgWeightPound,"
                + " avg(BodyFatPct) AS AvgBodyFatPct, avg(BodyFatPctUpper) AS AvgBodyFatPctUpper,"
                + " avg(BodyFatPctLower) AS AvgBodyFatPctLower, avg(WaterPct) AS AvgWaterPct,"
                + " avg(MusclePct) AS AvgMusclePct, avg(MusclePctUpper) AS AvgMusclePctUpper,"
                + " avg(MusclePctLower) AS AvgMusclePctLower, IsAddedManually"
                + " AS IsManualRecord"
                + " from ScaleMeasurements Where UserId = ?"
                + " and IncludeInGraph = 1 and ifnull(IsDeleted,0) = 0"
                + " Group By strfTime('%Y-%m-%d', MeasurementDate), strftime('%H',MeasurementTime) Order by 2, 3";
        SQLiteStatement statementInsert = db.compileStatement(insertstatement);
        statementInsert.bindLong(1, userId);
        statementInsert.executeInsert();
        statementInsert.close();
        DatabaseManager.getInstance().closeDatabase();
    }

    // Re-calculate the averages for all user-related data
    public void reCalculateAverages(int currentUser) {
        // Full rebuild for one user: all five tables are emptied and then refilled from
        // ScaleMeasurements; each step opens and closes the database on its own, with no
        // transaction around the sequence.
        deleteScaleDailyAverageOfUser(currentUser);
        deleteScaleWeeklyAverageOfUser(currentUser);
        deleteScaleMonthlyAverageOfUser(currentUser);
        deleteScaleYearlyAverageOfUser(currentUser);
        deleteScaleHourlyAverageOfUser(currentUser);
        insertScaleDailyAverageOfUser(currentUser);
        insertScaleWeeklyAverageOfUser(currentUser);
        insertScaleMonthlyAverageOfUser(currentUser);
        insertScaleYearlyAverageOfUser(currentUser);
        insertScaleHourlyAverageOfUser(currentUser);
    }

    // Re-calculate the averages for a specific user within a date range
    public void reCalculateAverages(int currentUser, String oldDate,
            String currentDate) {
        // Rebuild used by the batch inserts with the measurement date given twice: only the
        // buckets containing oldDate or currentDate are deleted and reinserted, in the same
        // delete-then-insert order.
        deleteScaleDailyAverageOfUser(currentUser, oldDate, currentDate);
        deleteScaleWeeklyAverageOfUser(currentUser, oldDate, currentDate);
        deleteScaleMonthlyAverageOfUser(currentUser, oldDate, currentDate);
        deleteScaleYearlyAverageOfUser(currentUser, oldDate, currentDate);
        deleteScaleHourlyAverageOfUser(currentUser, oldDate, currentDate);
        insertScaleDailyAverageOfUser(currentUser, oldDate, currentDate);
        insertScaleWeeklyAverageOfUser(currentUser, oldDate, currentDate);
        insertScaleMonthlyAverageOfUser(currentUser, oldDate, currentDate);
        insertScaleYearlyAverageOfUser(currentUser, oldDate, currentDate);
        insertScaleHourlyAverageOfUser(currentUser, oldDate, currentDate);
    }

    // Retrieve the last scale measurement's impedance value from the database
    public ScaleMeasurement getLastScaleMeasurementImpedence() {
        // Returns a ScaleMeasurement holding only Impedance, taken from the current user's newest
        // live reading that was not added by hand, ordered by MeasurementTime; it is null when no
        // such reading exists or the query fails.
        SQLiteDatabase database = null;
        ScaleMeasurement scaleMeasurement = null;

        database = DatabaseManager.getInstance().openDatabase();

        try {
            String[] columns = { "Impedance" };
            String whereClause = "UserId= ? AND IsAddedManually = 0 AND IsDeleted = 0 ";
            Cursor cursor = database.query("ScaleMeasurements", columns,
                    whereClause, new String[] { String
                            .valueOf(Constants.USER_ID) }, null, null,
                    "MeasurementTime DESC", "1");

            if (cursor != null && cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    scaleMeasurement = new ScaleMeasurement();
                    int impedence = cursor.getInt(cursor
                            .getColumnIndex("Impedance"));
                    scaleMeasurement.setImpedance(impedence);
                }
            }
            if (cursor != null) {
                cursor.close();
            }
        } catch (Exception e) {
            Log.e(TAG, "getLastScaleMeasurementImpedence()", e);
            log.error("getLastScaleMeasurementImpedence() - ", e);
        } finally {
            if (database != null && database.isOpen()) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }
        return scaleMeasurement;
    }

    // Retrieve weekly average data based on the given date type (Day, Week,
    // Month, Year)
    public ArrayList<GraphData> selectScaleWeeklyAveragesByUserId(
            int currentUser, String dateType) {
        // Chooses a table and key columns from the period name; Year reads ScaleMonthlyAverages,
        // so it yields one entry per stored month. The returned list holds one GraphData per live
        // row of the chosen table.
        ArrayList<GraphData> scaleGraphData = new ArrayList<GraphData>();
        String[] cols = null;
        String table = "";
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        if (dateType.equals(DAY)) {
            cols = new String[] { "Date" };
            table = "ScaleDailyAverages";
        } else if (dateType.equals(WEEK)) {
            cols = new String[] { "WeekStartDate", "WeekEndDate" };
            table = "ScaleWeeklyAverages";

        } else if (dateType.equals(MONTH)) {
            cols = new String[] { "Year", "Month" };
            table = "ScaleMonthlyAverages";
        } else if (dateType.equals(YEAR)) {
            cols = new String[] { "Year" };
            table = "ScaleMonthlyAverages";
        }
        Cursor cursor = db.query(table, cols, "UserId=" + currentUser
                + " AND  IsDeleted=0", null, null, null, null);
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                GraphData data = new GraphData();
                if (dateType.equals(DAY) || dateType.equals(WEEK)
                        || dateType.equals(MONTH)) {

                } else if (dateType.equals(YEAR)) {

                }
                scaleGraphData.add(data);
                cursor.moveToNext();
            }
        }
        cursor.close();
        DatabaseManager.getInstance().closeDatabase();
        return scaleGraphData;
    }

    /*
     * Public method to get last Scale Measurement's Timestamp value.
     */
    public String getLastScaleMeasurementTimestamp() {
        // Returns the MeasurementTime text of the current user's newest live reading, sorted by
        // date and then time, or an empty string when there is none or the query fails.
        String lastTimestamp = "";
        SQLiteDatabase database = null;
        database = DatabaseManager.getInstance().openDatabase();
        try {
            String[] columns = { "MeasurementTime" };
            String whereClause = "UserId= ? AND IsDeleted = 0";
            Cursor cursor = database.query("ScaleMeasurements", columns,
                    whereClause, new String[] { String
                            .valueOf(Constants.USER_ID) }, null, null,
                    "MeasurementDate DESC, MeasurementTime DESC", "1");

            if (cursor != null && cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    lastTimestamp = cursor.getString(cursor
                            .getColumnIndex("MeasurementTime"));
                }
            }
            if (cursor != null) {
                cursor.close();
            }
        } catch (Exception e) {
            Log.e(TAG, "getLastScaleMeasurementTimestamp()", e);
            log.error("getLastScaleMeasurementTimestamp() - ", e);
        } finally {
            if (database != null && database.isOpen()) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }
        return lastTimestamp;
    }

    /**
     * Public method to get lastScaleMeasurment list based on ScaleMeasurementID
     * and Measurement Time instead of Timestamp.
     * 
     * @param scaleMeasurementID Scale measurement ID
     * @param measurementTime Measurement time
     * @param resultCount Limit of records to be returned
     * @return ArrayList of ScaleMeasurements
     */
    public ArrayList<ScaleMeasurement> getScaleMeasurmentListByMeasurementTime(
            int scaleMeasurementID, String measurementTime, int resultCount) {
        // Returns up to resultCount live readings of the current user other than
        // scaleMeasurementID, taken at or before measurementTime, newest first. The <= test
        // compares text, so measurementTime must use yyyy-MM-dd HH:mm:ss like the stored values. A
        // resultCount of 0 returns nothing, and SQLite reads a negative limit as no limit.
        SQLiteDatabase database = null;
        ArrayList<ScaleMeasurement> measurements = new ArrayList<ScaleMeasurement>();

        database = DatabaseManager.getInstance().openDatabase();
        try {
            String[] columns = new String[] { "ScaleMeasurementID",
                    "MeasurementDate", "MeasurementTime", "WeightKg",
                    "WeightPound", "BMI", "BodyFatPct", "WaterPct",
                    "MusclePct", "BoneMassKg", "ActivityGrade", "Comment",
                    "IncludeInGraph", "IsAddedManually", "BoneMassPound" };
            String whereClause = "UserId = " + Constants.USER_ID
                    + " AND ScaleMeasurementID != " + scaleMeasurementID
                    + " AND ifnull(IsDeleted,0) = 0"
                    + " AND MeasurementTime <= ?";
            Cursor cursor = database.query("ScaleMeasurements", columns,
                    whereClause, new String[] { String.valueOf(measurementTime) },
                    null, null, "MeasurementTime DESC",
                    String.valueOf(resultCount));

            if (cursor != null && cursor.getCount() > 0) {
                SimpleDateFormat sdfDbWithTimestamp = new SimpleDateFormat(
                        "yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                ScaleMeasurement sm;
                while (cursor.moveToNext()) {
                    sm = new ScaleMeasurement();
                    sm.setScaleMeasurementID(cursor.getInt(cursor
                            .getColumnIndex(columns[0])));
                    sm.setMeasurementDate(cursor.getString(cursor
                            .getColumnIndex(columns[1])));
                    sm.setMeasurementTime(cursor.getString(cursor
                            .getColumnIndex(columns[2])));
                    // Each MeasurementTime is parsed to epoch milliseconds in the default time
                    // zone; a parse failure jumps to the catch, and the readings collected so far
                    // are returned.
                    long timestamp = sdfDbWithTimestamp.parse(
                            cursor.getString(cursor.getColumnIndex(columns[2])))
                            .getTime();
                    sm.setMeasurementTimeStamp(timestamp);
                    sm.setWeightKg(cursor.getFloat(cursor
                            .getColumnIndex(columns[3])));
                    sm.setWeightPound(cursor.getFloat(cursor
                            .getColumnIndex(columns[4])));
                    sm.setBMI(cursor.getFloat(cursor.getColumnIndex(columns[5])));
                    sm.setBodyFatPct(cursor.getFloat(cursor
                            .getColumnIndex(columns[6])));
                    sm.setWaterPct(cursor.getFloat(cursor
                            .getColumnIndex(columns[7])));
                    sm.setMusclePct(cursor.getFloat(cursor
                            .getColumnIndex(columns[8])));
                    sm.setBoneMassKg(cursor.getFloat(cursor
                            .getColumnIndex(columns[9])));
                    sm.setAddedManually(cursor.getString(cursor
                            .getColumnIndex(columns[13])));
                    sm.setBoneMassPound(cursor.getFloat(cursor
                            .getColumnIndex(columns[14])));
                    measurements.add(sm);
                }
            }
            cursor.close();
        } catch (Exception e) {
            Log.e(TAG, "getScaleMeasurmentListByMeasurementTime()", e);
            log.error("getScaleMeasurmentListByMeasurementTime() - ", e);
        } finally {
            if (database != null && database.isOpen()) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }
        return measurements;
    }

    // Get the total count of scale measurements from the database.
    public int getMeasurementsCount() {
        // COUNT(*) yields exactly one row, so count stays 0 only when the user has no live
        // readings or the query fails.
        int count = 0;
        SQLiteDatabase database = null;
        database = DatabaseManager.getInstance().openDatabase();
        try {
            String rawQuery = "SELECT COUNT(*) as count FROM ScaleMeasurements"
                    + " WHERE UserId = ? AND ifnull(IsDeleted,0) = 0";
            Cursor cursor = database.rawQuery(rawQuery, new String[] { String
                    .valueOf(Constants.USER_ID) });
            if (cursor != null && cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    count = cursor.getInt(cursor.getColumnIndex("count"));
                }
            }
            if (cursor != null) {
                cursor.close();
            }
        } catch (Exception e) {
            Log.e(TAG, "getMeasurementsCount()", e);
            log.error("getMeasurementsCount() - ", e);
        } finally {
            if (database != null && database.isOpen()) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }
        return count;
    }

    // Get a list of available date ranges for the graph based on the selected `selectedRange` and
    // `graphMode`. The available date ranges can be daily, weekly, monthly, or yearly.
    public ArrayList<GraphData> getScaleGraphHeaderRanges(int currentUser,
            String selectedRange, String graphMode) {
        // Lists, oldest first, the periods that hold live averages within the same three-year
        // window as the charts. Day ranges come from the hourly table when graphMode is Day, which
        // holds one row per hour, so a date repeats once per hour with data; otherwise there is
        // one row per day. Week ranges carry start, end and a Date equal to the week's end; Month
        // ranges carry month, year and a first-of-month Date; Year ranges a 1 January Date.
        ArrayList<GraphData> availableRanges = new ArrayList<GraphData>();
        String table = "", orderBy = "";
        String[] cols = null;
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        try {
            if (selectedRange.equals(DAY)) {
                if (graphMode.equals(DAY)) {
                    cols = new String[] { "Date", "date(Date)" };
                    table = "ScaleHourlyAverages";
                } else {
                    cols = new String[] { "Date", "date(Date)" };
                    table = "ScaleDailyAverages";
                }
                orderBy = cols[0];
            } else if (selectedRange.equals(WEEK)) {
                cols = new String[] { "WeekStartDate", "WeekEndDate",
                        "date(WeekEndDate) as Date" };
                table = "ScaleWeeklyAverages";
                orderBy = cols[0];
            } else if (selectedRange.equals(MONTH)) {
                cols = new String[] { "Month", "Year",
                        "date(Year || '-' || substr('00' || Month, -2, 2) || '-01') AS Date" };
                table = "ScaleMonthlyAverages";
                // Months are ordered by the derived Date alias, so they sort in calendar order
                // across years.
                orderBy = "Date";
            } else if (selectedRange.equals(YEAR)) {
                cols = new String[] { "Year", "date(YEAR || '-01-01') as Date" };
                table = "ScaleYearlyAverages";
                orderBy = cols[0];
            }
            Cursor cursor = db.query(table, cols, "UserId=" + currentUser
                    + " AND IsDeleted=0" + " AND Date >= (SELECT date('now', 'start of year', '-3 year'))", null,
                    null, null, orderBy);
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    GraphData data = new GraphData();
                    if (selectedRange.equals(DAY)) {
                        data.setDate(cursor.getString(cursor
                                .getColumnIndex(cols[0])));
                    } else if (selectedRange.equals(WEEK)) {
                        data.setDate(cursor.getString(cursor
                                .getColumnIndex("Date")));
                        data.setWeekStartDate(cursor.getString(cursor
                                .getColumnIndex(cols[0])));
                        data.setWeekEndDate(cursor.getString(cursor
                                .getColumnIndex(cols[1])));
                    } else if (selectedRange.equals(MONTH)) {
                        data.setDate(cursor.getString(cursor
                                .getColumnIndex("Date")));
                        data.setMonth(cursor.getInt(cursor
                                .getColumnIndex(cols[0])));
                        data.setYear(cursor.getInt(cursor
                                .getColumnIndex(cols[1])));
                    } else if (selectedRange.equals(YEAR)) {
                        data.setDate(cursor.getString(cursor
                                .getColumnIndex("Date")));
                        data.setYear(cursor.getInt(cursor
                                .getColumnIndex(cols[0])));
                    }
                    availableRanges.add(data);
                    cursor.moveToNext();
                }
            }
            cursor.close();
        } catch (Exception e) {
            Log.e(TAG, "getScaleGraphHeaderRanges()", e);
            log.error("getScaleGraphHeaderRanges() - ", e);
        } finally {

            if (db != null && db.isOpen()) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }
        return availableRanges;
    }

    // Retrieve the scale measurement for a specific `scaleMeasurementID`.
    // The measurement represents the user's measurement details recorded on a specific date and time
    public ScaleMeasurement getScaleMeasurementByMeasurementId(
            int scaleMeasurementID) {
        // Returns the full live row with this ID as a ScaleMeasurement, or null when the row is
        // missing or soft-deleted; integer flags become true only when they equal 1.
        ScaleMeasurement scaleMeasurement = null;
        SQLiteDatabase database = DatabaseManager.getInstance()
                .openDatabase();
        Cursor cursor = null;
        try {

            String[] columns = new String[] { "ScaleMeasurementID", "UserId",
                    "MeasurementDate", "MeasurementTime", "WeightKg",
                    "WeightPound", "BodyFatPct", "BodyFatPctUpper",
                    "BodyFatPctLower", "WaterPct", "MusclePct",
                    "MusclePctUpper", "MusclePctLower", "BoneMassKg",
                    "BoneMassPound", "BMI", "BMRKCal", "AMRKCal",
                    "ActivityGrade", "Comment", "IncludeInGraph",
                    "IsAddedManually", "IsUpdatedManually", "DeviceId",
                    "CreatedDate", "UpdatedDate", "DeletedDate", "Revision",
                    "IsDeleted", "GlobalTime", "IsNewRecord", "Impedance",
                    "Source", "UpdatedSource", "DeviceClientRelationshipId" };
            cursor = database.query("ScaleMeasurements", columns,
                    "ScaleMeasurementID=? AND IsDeleted = ?", new String[] {
                            String.valueOf(scaleMeasurementID),
                            String.valueOf(0) }, null, null, null);

            if (cursor.getCount() > 0) {
                SimpleDateFormat sdfDbWithTimestamp = new SimpleDateFormat(
                        "yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                cursor.moveToFirst();

                scaleMeasurement = new ScaleMeasurement();

                scaleMeasurement.setScaleMeasurementID(cursor.getInt(cursor
                        .getColumnIndex(columns[0])));
                scaleMeasurement.setUserId(cursor.getInt(cursor
                        .getColumnIndex(columns[1])));
                scaleMeasurement
                        .setMeasurementDate(cursor.getString(cursor
                                .getColumnIndex(columns[2])));
                scaleMeasurement
                        .setMeasurementTime(cursor.getString(cursor
                                .getColumnIndex(columns[3])));
                // The object already exists when MeasurementTime is parsed; if the parse fails,
                // the catch logs it and the method returns that object with only ID, user, date
                // and time filled.
                long timestamp1 = sdfDbWithTimestamp.parse(
                        cursor.getString(cursor.getColumnIndex(columns[3])))
                        .getTime();
                scaleMeasurement.setMeasurementTimeStamp(timestamp1);
                scaleMeasurement.setWeightKg(cursor.getFloat(cursor
                        .getColumnIndex(columns[4])));
                scaleMeasurement.setWeightPound(cursor.getFloat(cursor
                        .getColumnIndex(columns[5])));
                scaleMeasurement.setBodyFatPct(cursor.getFloat(cursor
                        .getColumnIndex(columns[6])));
                scaleMeasurement.setBodyFatPctUpper(cursor.getFloat(cursor
                        .getColumnIndex(columns[7])));
                scaleMeasurement.setBodyFatPctLower(cursor.getFloat(cursor
                        .getColumnIndex(columns[8])));
                scaleMeasurement.setWaterPct(cursor.getFloat(cursor
                        .getColumnIndex(columns[9])));
                scaleMeasurement.setMusclePct(cursor.getFloat(cursor
                        .getColumnIndex(columns[10])));
                scaleMeasurement.setMusclePctUpper(cursor.getFloat(cursor
                        .getColumnIndex(columns[11])));
                scaleMeasurement.setMusclePctLower(cursor.getFloat(cursor
                        .getColumnIndex(columns[12])));
                scaleMeasurement.setBoneMassKg(cursor.getFloat(cursor
                        .getColumnIndex(columns[13])));
                scaleMeasurement.setBoneMassPound(cursor.getFloat(cursor
                        .getColumnIndex(columns[14])));
                scaleMeasurement.setBMI(cursor.getFloat(cursor
                        .getColumnIndex(columns[15])));
                scaleMeasurement.setBMRKCal(cursor.getInt(cursor
                        .getColumnIndex(columns[16])));
                scaleMeasurement.setAMRKCal(cursor.getInt(cursor
                        .getColumnIndex(columns[17])));
                scaleMeasurement.setActivityGrade(cursor.getInt(cursor
                        .getColumnIndex(columns[18])));
                scaleMeasurement.setComment(cursor.getString(cursor
                        .getColumnIndex(columns[19])));
                boolean includeInGraph = false;
                int graph = cursor.getInt(cursor.getColumnIndex(columns[20]));
                if (graph == 1) {
                    includeInGraph = true;
                }
                scaleMeasurement.setIncludeInGraph(includeInGraph);
                boolean isAddedManually = false;
                int addedManually = cursor.getInt(cursor
                        .getColumnIndex(columns[21]));
                if (addedManually == 1) {
                    isAddedManually = true;
                }
                scaleMeasurement.setIsAddedManually(isAddedManually);
                boolean isUpdatedManually = false;
                int updateManually = cursor.getInt(cursor
                        .getColumnIndex(columns[22]));
                if (updateManually == 1) {
                    isUpdatedManually = true;
                }
                scaleMeasurement.setIsUpdatedManually(isUpdatedManually);
                scaleMeasurement.setDeviceId(cursor.getInt(cursor
                        .getColumnIndex(columns[23])));
                scaleMeasurement.setCreatedDate(cursor.getString(cursor
                        .getColumnIndex(columns[24])));
                scaleMeasurement.setUpdatedDate(cursor.getString(cursor
                        .getColumnIndex(columns[25])));
                scaleMeasurement.setDeletedDate(cursor.getString(cursor
                        .getColumnIndex(columns[26])));
                scaleMeasurement.setRevision(cursor.getInt(cursor
                        .getColumnIndex(columns[27])));
                boolean isDeleted = false;
                int deleted = cursor.getInt(cursor.getColumnIndex(columns[28]));
                if (deleted == 1) {
                    isDeleted = true;
                }

                scaleMeasurement.setIsDeleted(isDeleted);
                scaleMeasurement.setGlobalTime(cursor.getString(cursor
                        .getColumnIndex(columns[29])));
                boolean isNewRecord = false;
                int newRecord = cursor.getInt(cursor
                        .getColumnIndex(columns[30]));
                if (newRecord == 1) {
                    isNewRecord = true;
                }
                scaleMeasurement.setIsNewRecord(isNewRecord);
                scaleMeasurement.setImpedance(cursor.getInt(cursor
                        .getColumnIndex(columns[31])));
                scaleMeasurement.setSource(cursor.getString(cursor
                        .getColumnIndex(columns[32])));
                scaleMeasurement.setUpdatedSource(cursor.getString(cursor
                        .getColumnIndex(columns[33])));
                scaleMeasurement.setDeviceClientRelationshipId(cursor
                        .getInt(cursor.getColumnIndex(columns[34])));

            }

        } catch (Exception e) {
            Log.e(TAG, "getScaleMeasurementByMeasurementId()", e);
            log.error("getScaleMeasurementByMeasurementId() - ", e);
        } finally {
            // The database handle is released first and the cursor closed after it; both run on
            // every path, failure included.
            if (database != null && database.isOpen()) {
                DatabaseManager.getInstance().closeDatabase();
            }
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return scaleMeasurement;
    }

    /**
     * Public method to get scale measurement list between provided measurement
     * date range.
     * 
     * @param startDate StartDate
     * @param endDate EndDate
     * @param limit Limit
     * @return ArrayList<ScaleMeasurement>
     */
    public ArrayList<ScaleMeasurement> getScaleMeasurmentListFromStartDateToEndDate(
            String startDate, String
            endDate, int limit) {
        // Returns live readings of the current user whose MeasurementTime text lies between
        // startDate and endDate inclusive, newest first; a limit of 0 or less means no limit. The
        // bounds compare as text, so an endDate of plain yyyy-MM-dd sorts below every reading
        // later that day, because a longer string sharing its prefix sorts after it; yyyy-MM-dd
        // 23:59:59 takes in the whole day.
        SQLiteDatabase database = null;
        ArrayList<ScaleMeasurement> measurements = new ArrayList<ScaleMeasurement>();
        database = DatabaseManager.getInstance().openDatabase();
        try {
            String[] columns = new String[] { "ScaleMeasurementID",
                    "MeasurementDate", "MeasurementTime", "WeightKg",
                    "WeightPound", "BMI", "BodyFatPct", "WaterPct",
                    "MusclePct", "BoneMassKg", "ActivityGrade", "Comment",
                    "IncludeInGraph", "IsAddedManually", "BoneMassPound" };
            String whereClause = "UserId = " + Constants.USER_ID
                    + " AND ifnull(IsDeleted,0) = 0" + " AND MeasurementTime >="
                    + " ? AND MeasurementTime <= ?";
            String[] whereArgs = new String[] { String.valueOf(startDate),
                    String.valueOf(endDate) };
            Cursor cursor;
            if (limit <= 0) {
                cursor = database.query("ScaleMeasurements", columns,
                        whereClause, whereArgs, null, null, "MeasurementTime DESC",
                        null);
            } else {
                cursor = database.query("ScaleMeasurements", columns,
                        whereClause, whereArgs, null, null, "MeasurementTime DESC",
                        String.valueOf(limit));
            }

            if (cursor != null && cursor.getCount() > 0) {
                SimpleDateFormat sdfDbWithTimestamp = new SimpleDateFormat(
                        "yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                ScaleMeasurement sm;
                while (cursor.moveToNext()) {
                    sm = new ScaleMeasurement();
                    sm.setScaleMeasurementID(cursor.getInt(cursor
                            .getColumnIndex(columns[0])));
                    sm.setMeasurementDate(cursor.getString(cursor
                            .getColumnIndex(columns[1])));
                    sm.setMeasurementTime(cursor.getString(cursor
                            .getColumnIndex(columns[2])));
                    long timestamp = sdfDbWithTimestamp.parse(
                            cursor.getString(cursor.getColumnIndex(columns[2])))
                            .getTime();
                    sm.setMeasurementTimeStamp(timestamp);
                    sm.setWeightKg(cursor.getFloat(cursor
                            .getColumnIndex(columns[3])));
                    sm.setWeightPound(cursor.getFloat(cursor
                            .getColumnIndex(columns[4])));
                    sm.setBMI(cursor.getFloat(cursor.getColumnIndex(columns[5])));
                    sm.setBodyFatPct(cursor.getFloat(cursor
                            .getColumnIndex(columns[6])));
                    sm.setWaterPct(cursor.getFloat(cursor
                            .getColumnIndex(columns[7])));
                    sm.setMusclePct(cursor.getFloat(cursor
                            .getColumnIndex(columns[8])));
                    sm.setBoneMassKg(cursor.getFloat(cursor
                            .getColumnIndex(columns[9])));
                    sm.setAddedManually(cursor.getString(cursor
                            .getColumnIndex(columns[13])));
                    sm.setBoneMassPound(cursor.getFloat(cursor
                            .getColumnIndex(columns[14])));
                    measurements.add(sm);
                }
            }
            cursor.close();
        } catch (Exception e) {
            Log.e(TAG, "getScaleMeasurmentListFromStartDateToEndDate()", e);
            log.error(
                    "getScaleMeasurmentListFromStartDateToEndDate() - ", e);
        } finally {
            if (database != null && database.isOpen()) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }
        return measurements;
    }

    /**
     * Public method to get chart graph data based on provided period (Day, Week,
     * Month OR year), graphType (HourlyAverages, DailyAverages, WeeklyAverages,
     * MonthlyAverages, YearlyAverages) and a date range.
     * 
     * @param dateType DateType
     * @param graphType Graph Type
     * @param columnName Column Name
     * @param tDate Lower bound of the date range
     * @param fDate Upper bound of the date range
     * @return ArrayList<GraphData>
     */
    public ArrayList<GraphData> getChartGraphData(String dateType, int graphType,
            String columnName, String tDate, String fDate) {
        // Maps the data-type key to an average column, WEIGHT by METRIC_FORMAT, then picks tables
        // as getWeightChartGraphData does, except that the Day period with NONE or DAY reads
        // ScaleHourlyAverages and adds the Hour column. In place of the three-year window it keeps
        // rows whose Date lies from tDate to fDate inclusive, compared as text.
        ArrayList<GraphData> scaleGraphData = new ArrayList<GraphData>();
        int currentUser = Constants.USER_ID;
        String table = "";
        String[] cols = null;
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        if (columnName.equals(WEIGHT)) {
            if (Constants.METRIC_FORMAT.equals(Constants.IMPERIAL)) {
                columnName = "AvgWeightPound";
            } else if (Constants.METRIC_FORMAT.equals(Constants.METRIC)) {
                columnName = "AvgWeightKg";
            } else {
                columnName = "";
            }
        } else if (columnName.equals(BODY_FAT)) {
            columnName = "AvgBodyFatPct";
        } else if (columnName.equals(WATER)) {
            columnName = "AvgWaterPct";
        } else if (columnName.equals(MUSCLE)) {
            columnName = "AvgMusclePct";
        } else {
            columnName = "";
        }
        if (dateType.equals(DAY) || dateType.equals(WEEK)
                || dateType.equals(MONTH)) {
            if (graphType == GRAPHNONE || graphType == GRAPHDAY) {
                if (dateType.equals(DAY)) {
                    table = "ScaleHourlyAverages";
                    cols = new String[] { columnName, "Date", "date(Date)",
                            "Hour" };
                } else {
                    table = "ScaleDailyAverages";
                    cols = new String[] { columnName, "Date", "date(Date)" };
                }
            } else if (graphType == GRAPHWEEK) {
                table = "ScaleWeeklyAverages";
                cols = new String[] { columnName, "WeekStartDate",
                        "date(WeekStartDate) as Date" };
            } else if (graphType == GRAPHMONTH || graphType == GRAPHYEAR) {
                table = "ScaleMonthlyAverages";
                cols = new String[] {
                        columnName,
                        "Year",
                        "Month",
                        "date(Year || '-' || substr('00' || Month, -2, 2) || '-01') AS Date" };
            }
        } else if (dateType.equals(YEAR)) {
            if (graphType == GRAPHNONE || graphType == GRAPHMONTH) {
                table = "ScaleMonthlyAverages";
                cols = new String[] {
                        columnName,
                        "Year",
                        "Month",
                        "date(Year || '-' || substr('00' || Month, -2, 2) || '-01') AS Date" };
            } else if (graphType == GRAPHWEEK) {
                table = "ScaleWeeklyAverages";
                cols = new String[] { columnName, "WeekStartDate",
                        "date(WeekStartDate) as Date" };
            } else if (graphType == GRAPHDAY) {
                table = "ScaleDailyAverages";
                cols = new String[] { columnName, "Date", "date(Date)" };
            } else if (graphType == GRAPHYEAR) {
                table = "ScaleYearlyAverages";
                cols = new String[] { columnName, "Year",
                        "date(YEAR || '-01-01') as Date" };
            }
        }

        Cursor cursor = db.query(table, cols, "UserId=" + currentUser + " AND "
                + cols[0] + " IS NOT NULL AND IsDeleted=0 AND " + cols[0]
                + " > 0 AND Date >= ? AND Date <= ?",
                new String[] { String.valueOf(tDate), String.valueOf(fDate) },
                null, null,
                (graphType == GRAPHMONTH
                        || (dateType.equals(YEAR) && (graphType == GRAPHMONTH || graphType == GRAPHNONE)) ? cols[1]
                        + " DESC, " + cols[2] + " DESC"
                        : cols[1] + " DESC"));

        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                GraphData data = new GraphData();
                if (dateType.equals(DAY) || dateType.equals(WEEK)
                        || dateType.equals(MONTH)) {
                    if (graphType == GRAPHYEAR) {
                        data.setValue(cursor.getDouble(cursor
                                .getColumnIndex(cols[0])));
                        data.setYear(cursor.getInt(cursor
                                .getColumnIndex(cols[1])));
                    } else if (graphType == GRAPHMONTH) {
                        data.setValue(cursor.getDouble(cursor
                                .getColumnIndex(cols[0])));
                        data.setYear(cursor.getInt(cursor
                                .getColumnIndex(cols[1])));
                        data.setMonth(cursor.getInt(cursor
                                .getColumnIndex(cols[2])));
                    } else if (dateType.equals(DAY)) {
                        data.setValue(cursor.getDouble(cursor
                                .getColumnIndex(cols[0])));
                        data.setDate(cursor.getString(cursor.getColumnIndex(cols[1])));
                        // Hour is stored as two-digit text and read as an int, so "07" becomes 7.
                        data.setHour(cursor.getInt(cursor
                                .getColumnIndex(cols[3])));
                    } else {
                        data.setValue(cursor.getDouble(cursor
                                .getColumnIndex(cols[0])));
                        data.setDate(cursor.getString(cursor.getColumnIndex(cols[1])));
                    }
                } else if (dateType.equals(YEAR)) {
                    if (graphType == GRAPHYEAR) {
                        data.setValue(cursor.getDouble(cursor
                                .getColumnIndex(cols[0])));
                        data.setYear(cursor.getInt(cursor.getColumnIndex(cols[1])));
                    } else if (graphType == GRAPHMONTH || graphType == GRAPHNONE) {
                        data.setValue(cursor.getDouble(cursor
                                .getColumnIndex(cols[0])));
                        data.setYear(cursor.getInt(cursor.getColumnIndex(cols[1])));
                        data.setMonth(cursor.getInt(cursor.getColumnIndex(cols[2])));
                    } else {
                        data.setValue(cursor.getDouble(cursor
                                .getColumnIndex(cols[0])));
                        data.setDate(cursor.getString(cursor.getColumnIndex(cols[1])));
                    }
                }
                scaleGraphData.add(data);
                cursor.moveToNext();
            }
        }
        cursor.close();
        DatabaseManager.getInstance().closeDatabase();
        return scaleGraphData;
    }

    /**
     * Public method to count number of scale measurements between provided
     * measurement date range.
     * 
     * @param startDate StartDate
     * @param endDate EndDate
     * @return int counts
     */
    public int countScaleMeasurmentsFromStartDateToEndDate(String startDate,
            String endDate) {
        // Counts with the same inclusive text bounds as
        // getScaleMeasurmentListFromStartDateToEndDate, so the two agree for equal arguments when
        // that list has no limit.
        SQLiteDatabase database = null;
        int scaleMeasurmentsCount = 0;
        database = DatabaseManager.getInstance().openDatabase();
        try {
            String[] columns = new String[] { "COUNT(*) as count" };
            String whereClause = "UserId = " + Constants.USER_ID
                    + " AND ifnull(IsDeleted,0) = 0" + " AND MeasurementTime >="
                    + " ? AND MeasurementTime <= ?";

            Cursor cursor = database.query("ScaleMeasurements", columns,
                    whereClause, new String[] { String.valueOf(startDate),
                            String.valueOf(endDate) }, null, null, null, null);

            if (cursor != null && cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    scaleMeasurmentsCount = cursor.getInt(cursor
                            .getColumnIndex("count"));
                }
            }
            cursor.close();
        } catch (Exception e) {
            Log.e(TAG, "countScaleMeasurmentsFromStartDateToEndDate()", e);
            log.error(
                    "countScaleMeasurmentsFromStartDateToEndDate() - ", e);
        } finally {
            if (database != null && database.isOpen()) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }
        return scaleMeasurmentsCount;
    }

    /**
     * Public method to get all unique scale measurement dates.
     * 
     * @param UserID UserID
     * @return ArrayList<String>
     */
    public ArrayList<String> getWeightDates(int UserID) {
        // DISTINCT runs on the full stored value, and each value is then cut to its first ten
        // characters, the yyyy-MM-dd part, so two stored values sharing those characters both
        // appear. A value shorter than ten characters makes substring throw, and the catch returns
        // the dates gathered so far.
        ArrayList<String> unique = new ArrayList<String>();
        SQLiteDatabase database = null;
        database = DatabaseManager.getInstance().openDatabase();
        try {
            String selectUniqueWeightDates = "Select DISTINCT MeasurementDate from ScaleMeasurements "
                    + "where UserId = " + UserID + " and IsDeleted=0 order by " +
                    "MeasurementDate";
            Cursor cursor = database.rawQuery(selectUniqueWeightDates, null);
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                String date;
                while (!cursor.isAfterLast()) {
                    date = cursor
                            .getString(cursor.getColumnIndex("MeasurementDate"))
                            .substring(0, 10);
                    unique.add(date);
                    cursor.moveToNext();
                }
            }
            cursor.close();
        } catch (Exception e) {
            Log.e(TAG, "getWeightDates()", e);
            log.error("getWeightDates() - ", e);
        } finally {
            if (database != null && database.isOpen()) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }
        return unique;
    }

    /**
     * Returns the given user's live readings on the day of measurementDate, newest first. The
     * input is expected as yyyy-MM-dd HH:mm:ss and cut to yyyy-MM-dd; if it does not parse, the
     * whole string is used unchanged as the prefix. Rows match when MeasurementDate starts with
     * that prefix, so stored dates with or without a time part are found.
     */
    public ArrayList<ScaleMeasurement> SelectScaleMeasurementsByDate(
            String measurementDate, int currentUser) {
        Log.e("WeiCurrent User", "Current User => " + currentUser
                + " MeasurementDate => " + measurementDate);
        ArrayList<ScaleMeasurement> listMeasurementDateAndTime = new ArrayList<ScaleMeasurement>();
        Date today = new Date();

        SimpleDateFormat inFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        SimpleDateFormat outFormat = new SimpleDateFormat("yyyy-MM-dd");
        Date parsedDate = null;
        try {
            parsedDate = inFormat.parse(measurementDate);
            measurementDate = outFormat.format(parsedDate);
            Log.e("parsedDate", "parsedDate : " + measurementDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        String[] cols = new String[] { "ScaleMeasurementID", "UserId",
                "MeasurementDate", "MeasurementTime", "WeightKg",
                "WeightPound", "BodyFatPct", "BodyFatPctUpper",
                "BodyFatPctLower", "WaterPct", "MusclePct", "MusclePctUpper",
                "MusclePctLower", "BoneMassKg", "BoneMassPound", "BMI",
                "BMRKCal", "AMRKCal", "ActivityGrade", "Comment",
                "IncludeInGraph", "IsAddedManually", "IsUpdatedManually",
                "DeviceId", "CreatedDate", "UpdatedDate", "DeletedDate",
                "Revision", "IsDeleted", "GlobalTime", "IsNewRecord",
                "Impedance", "Source", "UpdatedSource",
                "DeviceClientRelationshipId" };

        // Fetch the user's non-deleted measurements of that day, newest first.
        Cursor cursor = db
                .rawQuery(
                        "Select * From ScaleMeasurements where UserId = "
                                + currentUser + " and MeasurementDate LIKE ? "
                                + "and ifnull(IsDeleted,0) = 0 "
                                + "Order By date(MeasurementDate) desc, "
                                + "MeasurementTime desc",
                        new String[] { measurementDate + "%" });
        // Columns 0 to 30 of cols are copied; the nullable text fields are set only when not NULL,
        // so the object keeps its own values for those otherwise.
        if (cursor.getCount() > 0 && cursor.moveToFirst()) {
            do {
                ScaleMeasurement sWeiMeasurement = new ScaleMeasurement();

                sWeiMeasurement.setScaleMeasurementID(cursor.getInt(cursor
                        .getColumnIndex(cols[0])));
                sWeiMeasurement.setUserId(cursor
                        .getInt(cursor.getColumnIndex(cols[1])));
                sWeiMeasurement
                        .setMeasurementDate(cursor.getString(cursor
                                .getColumnIndex(cols[2])));
                sWeiMeasurement
                        .setMeasurementTime(cursor.getString(cursor
                                .getColumnIndex(cols[3])));
                sWeiMeasurement.setWeightKg(cursor.getFloat(cursor
                        .getColumnIndex(cols[4])));
                sWeiMeasurement.setWeightPound(cursor.getFloat(cursor
                        .getColumnIndex(cols[5])));
                sWeiMeasurement.setBodyFatPct(cursor.getFloat(cursor
                        .getColumnIndex(cols[6])));
                sWeiMeasurement.setBodyFatPctUpper(cursor.getFloat(cursor
                        .getColumnIndex(cols[7])));
                sWeiMeasurement.setBodyFatPctLower(cursor.getFloat(cursor
                        .getColumnIndex(cols[8])));
                sWeiMeasurement.setWaterPct(cursor.getFloat(cursor
                        .getColumnIndex(cols[9])));
                sWeiMeasurement.setMusclePct(cursor.getFloat(cursor
                        .getColumnIndex(cols[10])));
                sWeiMeasurement.setMusclePctUpper(cursor.getFloat(cursor
                        .getColumnIndex(cols[11])));
                sWeiMeasurement.setMusclePctLower(cursor.getFloat(cursor
                        .getColumnIndex(cols[12])));
                sWeiMeasurement.setBoneMassKg(cursor.getFloat(cursor
                        .getColumnIndex(cols[13])));
                sWeiMeasurement.setBoneMassPound(cursor.getFloat(cursor
                        .getColumnIndex(cols[14])));
                sWeiMeasurement.setBMI(cursor.getFloat(cursor
                        .getColumnIndex(cols[15])));
                sWeiMeasurement.setBMRKCal(cursor.getInt(cursor
                        .getColumnIndex(cols[16])));
                sWeiMeasurement.setAMRKCal(cursor.getInt(cursor
                        .getColumnIndex(cols[17])));
                sWeiMeasurement.setActivityGrade(cursor.getInt(cursor
                        .getColumnIndex(cols[18])));
                sWeiMeasurement.setComment(cursor.getString(cursor
                        .getColumnIndex(cols[19])));
                boolean includeInGraph = false;
                int graph = cursor.getInt(cursor.getColumnIndex(cols[20]));
                if (graph == 1) {
                    includeInGraph = true;
                }
                sWeiMeasurement.setIncludeInGraph(includeInGraph);
                boolean isAddedManually = false;
                int addedManually = cursor.getInt(cursor
                        .getColumnIndex(cols[21]));
                if (addedManually == 1) {
                    isAddedManually = true;
                }
                sWeiMeasurement.setIsAddedManually(isAddedManually);
                boolean isUpdatedManually = false;
                int updateManually = cursor.getInt(cursor
                        .getColumnIndex(cols[22]));
                if (updateManually == 1) {
                    isUpdatedManually = true;
                }
                sWeiMeasurement.setIsUpdatedManually(isUpdatedManually);
                sWeiMeasurement.setDeviceId(cursor.getInt(cursor
                        .getColumnIndex(cols[23])));
                if (cursor.getString(cursor.getColumnIndex(cols[24])) != null) {
                    sWeiMeasurement.setCreatedDate(cursor.getString(cursor
                            .getColumnIndex(cols[24])));
                }
                if (cursor.getString(cursor.getColumnIndex(cols[25])) != null) {

                    sWeiMeasurement.setUpdatedDate(cursor.getString(cursor
                            .getColumnIndex(cols[25])));
                }
                sWeiMeasurement.setRevision(cursor.getInt(cursor
                        .getColumnIndex(cols[27])));
                if (cursor.getString(cursor.getColumnIndex(cols[26])) != null) {
                    sWeiMeasurement.setDeletedDate(cursor.getString(cursor
                            .getColumnIndex(cols[26])));
                }
                boolean isDeleted = false;
                int deleted = cursor.getInt(cursor.getColumnIndex(cols[28]));
                if (deleted == 1) {
                    isDeleted = true;
                }

                sWeiMeasurement.setIsDeleted(isDeleted);

                if (cursor.getString(cursor.getColumnIndex(cols[29])) != null) {
                    sWeiMeasurement.setGlobalTime(cursor.getString(cursor
                            .getColumnIndex(cols[29])));
                }

                boolean isNewRecord = false;
                int newRecord = cursor.getInt(cursor.getColumnIndex(cols[30]));
                if (newRecord == 1) {
                    isNewRecord = true;
                }
                sWeiMeasurement.setIsNewRecord(isNewRecord);

                listMeasurementDateAndTime.add(sWeiMeasurement);

            } while (cursor.moveToNext());

        }

        cursor.close();
        DatabaseManager.getInstance().closeDatabase();
        return listMeasurementDateAndTime;
    }

    /**
     * Public method to get scale measurement data between provided start date
     * and end date.
     * 
     * @param endDate End Date
     * @param startDate Start Date
     * @return ArrayList<ScaleMeasurement>
     */
    public ArrayList<ScaleMeasurement> getScaleMeasurementData(String endDate,
            String startDate) {
        // Copies the same columns as SelectScaleMeasurementsByDate. No ORDER BY is given, so rows
        // come back in whatever order SQLite scans them.
        ArrayList<ScaleMeasurement> listMeasurementDate = new ArrayList<ScaleMeasurement>();
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        String[] cols = new String[] { "ScaleMeasurementID", "UserId",
                "MeasurementDate", "MeasurementTime", "WeightKg",
                "WeightPound", "BodyFatPct", "BodyFatPctUpper",
                "BodyFatPctLower", "WaterPct", "MusclePct", "MusclePctUpper",
                "MusclePctLower", "BoneMassKg", "BoneMassPound", "BMI",
                "BMRKCal", "AMRKCal", "ActivityGrade", "Comment",
                "IncludeInGraph", "IsAddedManually", "IsUpdatedManually",
                "DeviceId", "CreatedDate", "UpdatedDate", "DeletedDate",
                "Revision", "IsDeleted", "GlobalTime", "IsNewRecord",
                "Impedance", "Source", "UpdatedSource",
                "DeviceClientRelationshipId" };

        // The first parameter is the upper bound: BETWEEN binds startDate and then endDate,
        // inclusive at both ends. Only the current user's rows are returned.
        Cursor cursor = db.rawQuery(
                "Select * From ScaleMeasurements WHERE UserId = ? AND ifnull(IsDeleted,0) = 0 AND MeasurementDate BETWEEN ? AND ?",
                new String[] { String.valueOf(Constants.USER_ID), String.valueOf(startDate), String.valueOf(endDate) });
        if (cursor.getCount() > 0 && cursor.moveToFirst()) {
            do {
                ScaleMeasurement sWeiMeasurement = new ScaleMeasurement();

                sWeiMeasurement.setScaleMeasurementID(cursor.getInt(cursor
                        .getColumnIndex(cols[0])));
                sWeiMeasurement.setUserId(cursor
                        .getInt(cursor.getColumnIndex(cols[1])));
                sWeiMeasurement
                        .setMeasurementDate(cursor.getString(cursor
                                .getColumnIndex(cols[2])));
                Log.d(TAG, "measurementDate => " + sWeiMeasurement.getMeasurementDate());
                sWeiMeasurement
                        .setMeasurementTime(cursor.getString(cursor
                                .getColumnIndex(cols[3])));
                sWeiMeasurement.setWeightKg(cursor.getFloat(cursor
                        .getColumnIndex(cols[4])));
                sWeiMeasurement.setWeightPound(cursor.getFloat(cursor
                        .getColumnIndex(cols[5])));
                sWeiMeasurement.setBodyFatPct(cursor.getFloat(cursor
                        .getColumnIndex(cols[6])));
                sWeiMeasurement.setBodyFatPctUpper(cursor.getFloat(cursor
                        .getColumnIndex(cols[7])));
                sWeiMeasurement.setBodyFatPctLower(cursor.getFloat(cursor
                        .getColumnIndex(cols[8])));
                sWeiMeasurement.setWaterPct(cursor.getFloat(cursor
                        .getColumnIndex(cols[9])));
                sWeiMeasurement.setMusclePct(cursor.getFloat(cursor
                        .getColumnIndex(cols[10])));
                sWeiMeasurement.setMusclePctUpper(cursor.getFloat(cursor
                        .getColumnIndex(cols[11])));
                sWeiMeasurement.setMusclePctLower(cursor.getFloat(cursor
                        .getColumnIndex(cols[12])));
                sWeiMeasurement.setBoneMassKg(cursor.getFloat(cursor
                        .getColumnIndex(cols[13])));
                sWeiMeasurement.setBoneMassPound(cursor.getFloat(cursor
                        .getColumnIndex(cols[14])));
                sWeiMeasurement.setBMI(cursor.getFloat(cursor
                        .getColumnIndex(cols[15])));
                sWeiMeasurement.setBMRKCal(cursor.getInt(cursor
                        .getColumnIndex(cols[16])));
                sWeiMeasurement.setAMRKCal(cursor.getInt(cursor
                        .getColumnIndex(cols[17])));
                sWeiMeasurement.setActivityGrade(cursor.getInt(cursor
                        .getColumnIndex(cols[18])));
                sWeiMeasurement.setComment(cursor.getString(cursor
                        .getColumnIndex(cols[19])));
                boolean includeInGraph = false;
                int graph = cursor.getInt(cursor.getColumnIndex(cols[20]));
                if (graph == 1) {
                    includeInGraph = true;
                }
                sWeiMeasurement.setIncludeInGraph(includeInGraph);
                boolean isAddedManually = false;
                int addedManually = cursor.getInt(cursor.getColumnIndex(cols[21]));
                if (addedManually == 1) {
                    isAddedManually = true;
                }
                sWeiMeasurement.setIsAddedManually(isAddedManually);
                boolean isUpdatedManually = false;
                int updateManually = cursor.getInt(cursor
                        .getColumnIndex(cols[22]));
                if (updateManually == 1) {
                    isUpdatedManually = true;
                }
                sWeiMeasurement.setIsUpdatedManually(isUpdatedManually);
                sWeiMeasurement.setDeviceId(cursor.getInt(cursor.getColumnIndex(cols[23])));
                if (cursor.getString(cursor.getColumnIndex(cols[24])) != null) {
                    sWeiMeasurement.setCreatedDate(cursor.getString(cursor
                            .getColumnIndex(cols[24])));
                }
                if (cursor.getString(cursor.getColumnIndex(cols[25])) != null) {

                    sWeiMeasurement.setUpdatedDate(cursor.getString(cursor
                            .getColumnIndex(cols[25])));
                }
                sWeiMeasurement.setRevision(cursor.getInt(cursor
                        .getColumnIndex(cols[27])));
                if (cursor.getString(cursor.getColumnIndex(cols[26])) != null) {
                    sWeiMeasurement.setDeletedDate(cursor.getString(cursor
                            .getColumnIndex(cols[26])));
                }
                boolean isDeleted = false;
                int deleted = cursor.getInt(cursor.getColumnIndex(cols[28]));
                if (deleted == 1) {
                    isDeleted = true;
                }

                sWeiMeasurement.setIsDeleted(isDeleted);

                if (cursor.getString(cursor.getColumnIndex(cols[29])) != null) {
                    sWeiMeasurement.setGlobalTime(cursor.getString(cursor
                            .getColumnIndex(cols[29])));
                }

                boolean isNewRecord = false;
                int newRecord = cursor.getInt(cursor.getColumnIndex(cols[30]));
                if (newRecord == 1) {
                    isNewRecord = true;
                }
                sWeiMeasurement.setIsNewRecord(isNewRecord);

                listMeasurementDate.add(sWeiMeasurement);

            } while (cursor.moveToNext());

        }

        cursor.close();
        DatabaseManager.getInstance().closeDatabase();
        return listMeasurementDate;
    }

    /**
     * Public method to get scale dates for diary.
     * 
     * @param currentUser CurrentUser
     * @return ArrayList<String>
     */
    public ArrayList<String> getScaleDatesForDiary(int currentUser) {
        // Returns each distinct stored MeasurementDate of the user, as stored and in no set order,
        // without cutting any time part; the user ID is written into the SQL as a quoted literal.
        String SELECT_BY_MONTH_YEAR = "SELECT DISTINCT MeasurementDate FROM ScaleMeasurements where "
                +
                "UserId = '" + currentUser + "' and ifnull(IsDeleted,0) = 0";

        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        Cursor cursor = db.rawQuery(SELECT_BY_MONTH_YEAR, null);

        ArrayList<String> listUniqueDatesBPvalues = new ArrayList<String>();
        if (cursor != null && cursor.moveToFirst()) {
            do {
                String uniqueDates = cursor.getString(0);
                listUniqueDatesBPvalues.add(uniqueDates);
            } while (cursor.moveToNext());
        }
        cursor.close();

        DatabaseManager.getInstance().closeDatabase();
        return listUniqueDatesBPvalues;
    }

    /**
     * Public method to select medication details from medication table by
     * referring to MeasurementMedicationRef table based on scaleMeasurementID.
     * <p>
     * SELECT * FROM MeasurementMedicationRef mref, Medication m WHERE
     * m.IsDeleted=0 AND mref.IsDeleted=0 AND m.MedicationId=mref.MedicationId
     * and ScaleMeasurementID=?
     * 
     * @param scaleMeasurementID ScaleMeasurementID
     * @return ArrayList<Medication>
     */
    public ArrayList<Medication> getMedicationData(int scaleMeasurementID) {
        // Each joined row becomes one Medication with name, dose, strength, usage, reason, note
        // and Source; the list is empty when the measurement has no live links to live
        // medications.
        ArrayList<Medication> medications = new ArrayList<Medication>();
        Medication medication;

        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        String query = "Select * From MeasurementMedicationRef mref,Medication m where m.IsDeleted=0 "
                + "AND mref.IsDeleted=0 AND m.MedicationId=mref.MedicationId and ScaleMeasurementID="
                + scaleMeasurementID;
        Cursor cursor = db.rawQuery(query, null);
        if (cursor.getCount() != 0) {
            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    medication = new Medication();
                    medication.setMedicationId(cursor.getInt(cursor
                            .getColumnIndex("MedicationId")));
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
                    medications.add(medication);
                    cursor.moveToNext();
                }
            }
        }
        cursor.close();
        DatabaseManager.getInstance().closeDatabase();
        return medications;
    }

    /**
     * Public method to insert measurement received by scale in ScaleMeasurement
     * table.
     * 
     * @param: activity level
     * @param: ReceivedMeasurementData
     * @param: device id
     * @return: -1 if the measurement belongs to another scale user, otherwise
     *          the result of insertScaleMeasurementRecord (number of inserted
     *          records)
     */
    public int insertMeasurementReceivedByScale(int activityLevel,
                                                ReceivedMeasurementPackage oData, int deviceId) {
        // For the two listed scale models, a packet whose user-slot byte at index 10 differs from
        // the slot of the selected device user is refused with -1 before any decoding or database
        // work; when no user is selected for that model the check is skipped.
        if (deviceId == Enumeration.HealthForYouDeviceId.SBF77.getValue()
                && Constants.currentSBF77User != null
                && Constants.currentSBF77User.getUserIndex() != (oData.weightMeasurementData[10]
                & 0xFF))
            return -1;

        if (deviceId == Enumeration.HealthForYouDeviceId.SBF76.getValue()
                && Constants.currentSBF76User != null
                && Constants.currentSBF76User.getUserIndex() != (oData.weightMeasurementData[10]
                & 0xFF))
            return -1;

        log.debug(TAG + " insertMeasurementReceivedByScale => ActivityLevel : "
                + activityLevel);

        // The batch insert takes a list, so the single decoded reading is wrapped in one.
        ArrayList<ContentValues> listDataFromScale = new ArrayList<ContentValues>();

        Log.d(TAG, "BodyComposition => " + oData.bodyCompositionData);
        Log.d(TAG, "weightMeasurementData => " + oData.weightMeasurementData);

        // The packet arrays are stored in instance fields, and the decoded values below overwrite
        // those of the previous call, so one instance cannot decode two packets at the same time.
        this.weightScaleData = oData.weightMeasurementData;
        this.bodyCompositionData = oData.bodyCompositionData;

        Calendar mCalendar = Calendar.getInstance();

        this.flagsWeightMeasurement = new byte[1];
        this.flagsWeightMeasurement[0] = this.weightScaleData[0];
        // Weight is a little-endian unsigned 16-bit value from bytes 1 and 2 scaled by 5/1000: raw
        // 14000 gives 14000 / 1000 * 5 * 1000 / 1000 = 70.0. Masking the shifted high byte with
        // 0xFF00 and the low byte with 0xFF stops a negative signed byte from spreading its sign.
        this.weightKg = ((weightScaleData[2] << 8 & 0xFF00)
                + (weightScaleData[1] & 0xFF)) / 1000.0D * 5.0D * 1000.0D / 1000.0D;
        // The same raw value is decoded a second time into positionWeightPound, which feeds only
        // the bone-mass estimate below.
        double positionWeightPound = ((weightScaleData[2] << 8 & 0xFF00)
                + (weightScaleData[1] & 0xFF))
                / 1000.0D * 5.0D * 1000.0D / 1000.0D;

        // YEAR is read as a little-endian unsigned 16-bit value from bytes 3 and 4.
        mCalendar.set(Calendar.YEAR, (weightScaleData[4] << 8 & 0xFF00)
                + (weightScaleData[3] & 0xFF));
        // Calendar counts MONTH from 0, hence the minus one: a scale month of 1 becomes January.
        mCalendar.set(Calendar.MONTH, (weightScaleData[5] & 0xFF) - 1);
        // DAY_OF_MONTH, HOUR_OF_DAY, MINUTE and SECOND are one unsigned byte each, from bytes 6
        // to 9.
        mCalendar.set(Calendar.DAY_OF_MONTH, weightScaleData[6] & 0xFF);
        mCalendar.set(Calendar.HOUR_OF_DAY, weightScaleData[7] & 0xFF);
        mCalendar.set(Calendar.MINUTE, weightScaleData[8] & 0xFF);
        mCalendar.set(Calendar.SECOND, weightScaleData[9] & 0xFF);
        // Calendar.getInstance starts from the current time and only year to second are set, so
        // the milliseconds of the decoding moment remain; the stored strings end at seconds, which
        // hides them.
        this.timeStampMeasurement = mCalendar.getTimeInMillis();
        this.userIndexOnScale = (weightScaleData[10] & 0xFF);
        // BMI and height are 16-bit values in tenths: raw 225 gives 22.5.
        this.bmi = ((weightScaleData[12] << 8 & 0xFF00)
                + (weightScaleData[11] & 0xFF)) / 10.0D;
        this.height = ((weightScaleData[14] << 8 & 0xFF00)
                + (weightScaleData[13] & 0xFF)) / 10.0D;

        this.flagsBodyComposition = new byte[2];
        this.flagsBodyComposition[0] = this.bodyCompositionData[0];
        this.flagsBodyComposition[1] = this.bodyCompositionData[1];
        // Body fat and muscle percentages are in tenths, so raw 254 gives 25.4, while the bytes 4
        // and 5 value is kept unscaled.
        this.bodyFatPercentage = ((this.bodyCompositionData[3] << 8 & 0xFF00)
                + (this.bodyCompositionData[2] & 0xFF)) / 10.0D;
        this.bmrJoule = ((this.bodyCompositionData[5] << 8 & 0xFF00)
                + (this.bodyCompositionData[4] & 0xFF));
        this.musclePercentage = ((this.bodyCompositionData[7] << 8 & 0xFF00) +
                (this.bodyCompositionData[6] & 0xFF)) / 10.0D;
        // Soft lean mass uses the same 5/1000 scale, rounded to three decimals as Math.round(raw *
        // 5) / 1000: raw 10001 gives 50.005; b below is the same value without rounding.
        this.softLeanMass = (Math.round(((this.bodyCompositionData[9] << 8
                & 0xFF00) + (this.bodyCompositionData[8] & 0xFF))
                / 1000.0D * 5.0D * 1000.0D) / 1000.0D);

        double b = ((this.bodyCompositionData[9] << 8 & 0xFF00)
                + (this.bodyCompositionData[8] & 0xFF))
                / 1000.0D * 5.0D * 1000.0D / 1000.0D;

        // Body water mass is decoded the same way from bytes 10 and 11 and later divided by the
        // weight to give the water percentage passed on: 35.0 of 70.0 gives 50.0.
        this.bodyWaterMass = (Math.round(((this.bodyCompositionData[11] << 8
                & 0xFF00) + (this.bodyCompositionData[10] & 0xFF))
                / 1000.0D * 5.0D * 1000.0D) / 1000.0D);

        // Impedance is in tenths here and cast to int when passed on, which drops the fraction:
        // raw 5005 gives 500.5, stored as 500.
        this.impedance = ((this.bodyCompositionData[13] << 8 & 0xFF00) + (this.bodyCompositionData[12] & 0xFF)) / 10.0D;

        // Example: a value of 8374 divided by 4.1868 is about 2000.1 and rounds to 2000.
        int rmrKCal = (int) Math.round(this.bmrJoule / 4.1868D);

        // Bone mass = weight - fat mass - soft lean mass.
        double boneMassKg = 0.0D;
        // The estimate runs only for a positive body-fat value: weight 70.0, fat 25.4 and lean
        // mass 50.0 give 70.0 - 17.78 - 50.0 = 2.22. With no fat reading it stays 0.0, which
        // getScaleMeasurementRecord then leaves out of the row.
        if (this.bodyFatPercentage > 0.0D) {
            boneMassKg = positionWeightPound - positionWeightPound
                    * this.bodyFatPercentage / 100.0D - b;
        }

        // The upper and lower bounds, visceral and segment fields are passed as they stand; this
        // class assigns them nothing after their initial 0.
        ContentValues record = getScaleMeasurementRecord(
                this.timeStampMeasurement,
                this.weightKg,
                (int) this.impedance,
                this.bmi,
                this.bodyFatPercentage,
                this.bodyWaterMass / this.weightKg * 100,
                this.musclePercentage,
                boneMassKg,
                rmrKCal,
                activityLevel, Constants.USER_ID, deviceId,
                this.bodyFatUpperPercentage,
                this.bodyFatLowerPercentage,
                this.muscleUpperPercentage,
                this.muscleLowerPercentage,
                this.visceralPercentage,
                this.bodyFatLeftArmPercentage,
                this.bodyFatRightArmPercentage,
                this.bodyfatTorsoPercentage,
                this.bodyfatLeftLegPercentage,
                this.bodyfatRightLegPercentage,
                this.muscleLeftArmPercentage,
                this.muscleRightArmPercentage,
                this.muscleTorsoPercentage,
                this.muscleLeftLegPercentage,
                this.muscleRightLegPercentage);

        listDataFromScale.add(record);

        // The single record goes through the batch insert, which rejects a duplicate of user, date
        // and time, renumbers Source, queues history and rebuilds averages; its result, 1 for a
        // new or repeated reading and 0 when the insert failed, is returned.
        int insertedScaleMeasurementId = insertScaleMeasurementRecord(listDataFromScale);

        log.debug(TAG,
                "insertScaleMeasurement of SBF76 from insertMeasurementReceivedByScale_ :"
                        + insertedScaleMeasurementId);

        return insertedScaleMeasurementId;
    }

    /**
     * Decoded weight of the latest packet after the 5/1000 scaling; it is also the divisor for the
     * water percentage.
     */
    private double weightKg;

    /**
     * Raw weight packet of the latest call; the byte offsets read in
     * insertMeasurementReceivedByScale index into it.
     */
    private byte[] weightScaleData;

    private byte[] flagsBodyComposition;

    /**
     * Epoch milliseconds built from the packet's date and time bytes; getScaleMeasurementRecord
     * uses the current time in its place when its year is before 2000.
     */
    private long timeStampMeasurement;

    private byte[] bodyCompositionData;

    private byte[] flagsWeightMeasurement;

    @SuppressWarnings("unused")
    private int userIndexOnScale;

    private double bmi;

    private double height;

    private double bodyFatPercentage;

    @SuppressWarnings("unused")
    private int bmrJoule;

    private double softLeanMass;

    private double bodyWaterMass;

    private double impedance;

    /**
     * Written by getScaleMeasurementRecord from the activity level and the computed BMR, and
     * stored as AMRKCal.
     */
    private int amrKCal;

    private double musclePercentage;

    /**
     * These bounds, the visceral value and the segment values start at 0 and are forwarded
     * unchanged by insertMeasurementReceivedByScale.
     */
    private double bodyFatUpperPercentage = 0;

    private double bodyFatLowerPercentage = 0;

    private double muscleUpperPercentage = 0;

    private double muscleLowerPercentage = 0;

    private double visceralPercentage = 0;

    private double bodyFatLeftArmPercentage = 0;

    private double bodyFatRightArmPercentage = 0;

    private double bodyfatTorsoPercentage = 0;

    private double bodyfatLeftLegPercentage = 0;

    private double bodyfatRightLegPercentage = 0;

    private double muscleLeftArmPercentage = 0;

    private double muscleRightArmPercentage = 0;

    private double muscleTorsoPercentage = 0;

    private double muscleLeftLegPercentage = 0;

    private double muscleRightLegPercentage = 0;

    /*
     * Private method returns the ContentValues which shall be stored in
     * ScaleMeasurement table. The segment and visceral percentages are
     * accepted but not stored.
     */
    private ContentValues getScaleMeasurementRecord(long measurementDate,
                                                    double weight, int impedence, double bmi, double bodyFatPct,
                                                    double waterPct, double musclePct, double boneMassKg,
                                                    int rmr, int activity, int currentUserID, int deviceCategoryId,
                                                    double bodyFatUpperPercentage, double bodyFatLowerPercentage,
                                                    double muscleUpperPercentage, double muscleLowerPercentage,
                                                    double visceralPercentage, double bodyFatLeftArmPercentage,
                                                    double bodyFatRightArmPercentage, double bodyfatTorsoPercentage,
                                                    double bodyfatLeftLegPercentage, double bodyfatRightLegPercentage,
                                                    double muscleLeftArmPercentage, double muscleRightArmPercentage,
                                                    double muscleTorsoPercentage, double muscleLeftLegPercentage,
                                                    double muscleRightLegPercentage) {

        // MeasurementDate in yyyy-MM-dd and MeasurementTime in yyyy-MM-dd HH:mm:ss are both
        // formatted from the same instant in the default time zone, which keeps the duplicate
        // check, the text range queries and the average grouping consistent with each other.
        SimpleDateFormat dateFormat = new SimpleDateFormat(
                "yyyy-MM-dd", Locale.getDefault());
        Date dateObject1 = new Date(measurementDate);

        Calendar cal = Calendar.getInstance();
        cal.setTime(dateObject1);

        // Fall back to the current time if the scale sent an invalid date.
        if (cal.get(Calendar.YEAR) < 2000) {
            dateObject1 = new Date();
        }

        // Both strings come from the chosen instant, so after the fallback they both show the
        // moment of insertion.
        String measurementDateString = dateFormat.format(dateObject1);

        SimpleDateFormat measurimentTime1 = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        String measurementTimeString = measurimentTime1.format(dateObject1);

        String updatedDateString = measurimentTime1.format(new Date());

        // This Source uses the highest ID without adding one, and the batch insert replaces it
        // with its own numbering, so the stored value comes from insertScaleMeasurementRecord.
        int scaleMeasurementMaxValue = getScaleMeasurementMaxValue();
        String source = Constants.APP_TYPE_AND_VERSION
                + Constants.APP_DEVICE_ID + "SCM"
                + Utilities.getRecordNumber(scaleMeasurementMaxValue);

        SimpleDateFormat sdfCreatedDate = new SimpleDateFormat(
                "yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.getDefault());
        // CreatedDate is local time with milliseconds and GlobalTime uses the same pattern in UTC;
        // each formats its own new Date.
        String createdDateString = sdfCreatedDate.format(new Date());
        SimpleDateFormat sdfGlobalTime = new SimpleDateFormat(
                "yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.getDefault());
        sdfGlobalTime.setTimeZone(TimeZone.getTimeZone("UTC"));
        String globalTimeString = sdfGlobalTime.format(new Date());

        ContentValues record = new ContentValues();
        record.put("UserId", currentUserID);
        record.put("MeasurementDate", measurementDateString);
        record.put("MeasurementTime", measurementTimeString);
        record.put("UpdatedDate", updatedDateString);
        record.put("WeightKg", weight);
        // Pounds are derived from the kilogram weight through Utilities.convertKgToPound, so both
        // unit columns describe one reading and the metric switch in the readers only chooses
        // which one to show.
        record.put("WeightPound", Utilities
                .convertKgToPound(weight, true));

        // Composition values of 0 or less are left out of the row instead of being written as 0;
        // the chart queries also drop values that are not above 0.
        if (bodyFatPct > 0) {
            record.put("BodyFatPct", bodyFatPct);
        }
        if (waterPct > 0) {
            record.put("WaterPct", waterPct);
        }
        if (musclePct > 0) {
            record.put("MusclePct", musclePct);

        }
        if (boneMassKg > 0) {
            record.put("BoneMassKg", boneMassKg);
            record.put("BoneMassPound", Utilities.convertKgToPound(
                    boneMassKg, false));
        }

        // BMRKCal is computed from the weight by Utilities.calculateMifflinBMRWithWeightKG instead
        // of coming from the rmr argument, and AMRKCal is then derived from it and the activity
        // level.
        int bmrKCal = Utilities.calculateMifflinBMRWithWeightKG(
                weight, false);

        // Bone mass in both units is written to the detailed BLE log before the row is returned.
        BleUtilities.writeDetailLogs(context,"Detailed Logs : BoneMassKg", boneMassKg + "", 0, true);
        BleUtilities.writeDetailLogs(context,"Detailed Logs : BoneMassPound", Utilities.convertKgToPound(
                boneMassKg, false) + "", 0, true);

        record.put("BMI", bmi);
        record.put("BMRKCal", bmrKCal);
        amrKCal = Utilities.calculateAMRPalWithActivityLevel(activity,
                bmrKCal);

        record.put("AMRKCal", amrKCal);
        record.put("CreatedDate", createdDateString);
        record.put("GlobalTime", globalTimeString);
        record.put("ActivityGrade", activity);
        // New scale readings are graph-included and marked as neither entered nor edited by hand;
        // the average and chart queries rely on IncludeInGraph = 1 and the impedance lookup on
        // IsAddedManually = 0.
        record.put("IncludeInGraph", true);
        record.put("IsAddedManually", false);
        record.put("IsUpdatedManually", false);
        record.put("Impedance", impedence);
        record.put("Source", source);
        record.put("DeviceId", deviceCategoryId);
        // DeviceClientRelationshipId is set only for the two listed models and only when their
        // configuration object exists; for other devices the key is absent from the row.
        if (deviceCategoryId == Enumeration.HealthForYouDeviceId.SBF76.getValue()) {
            if (Constants.SBF76DeviceConfiguration != null) {
                record.put("DeviceClientRelationshipId", Constants.SBF76DeviceConfiguration.getId());
            }
        }
        if (deviceCategoryId == Enumeration.HealthForYouDeviceId.SBF77.getValue()) {
            if (Constants.SBF77DeviceConfiguration != null) {
                record.put("DeviceClientRelationshipId", Constants.SBF77DeviceConfiguration.getId());
            }
        }

        return record;
    }

}
