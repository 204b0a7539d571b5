/*
 * Reads and writes the user's Medication rows, reads the spinner choice lists from string-array
 * resources, and gives the highest ids used to number new records. Each method opens the database
 * through DatabaseManager and closes it in finally. On error it logs, then returns a neutral
 * result: an empty list, 0 rows or 0 as max, or -1 from an insert. None of the write methods
 * queues itself for sync. A caller that changes a medication has to call manageHistory with its id
 * afterwards, once the row holds its new state. A rename also updates the medication name kept in
 * MeasurementMedicationRef links.
 */
package com.obbetia.connect.healthmanager.data.datahelper;

import android.content.ContentValues;
import android.content.Context;
import android.util.Log;

import com.obbetia.connect.healthmanager.core.R;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.gardedex.connect.HealthForYou.logger.Logger;
import com.gardedex.connect.HealthForYou.logger.LoggerFactory;
import com.gardedex.connect.HealthForYou.logger.dbmanager.DatabaseManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

/**
 * Reads and writes the user's medications (Medication table) and the choice lists of the
 * medication screen. The unit lists come in pairs: the labels shown in the spinners and the values
 * stored in the table, in the same order. Rows are soft-deleted through IsDeleted, and every
 * change is queued for sync by manageHistory.
 */
public class MedicationDataHelper {

    private static final String TAG = "MedicationDataHelper";
    private final Logger log = LoggerFactory.getLogger(MedicationDataHelper.class);

    private static final String TABLE_MEDICATION = "Medication";

    /**
     * Needed both for the resource arrays and for the JSON conversion in manageHistory.
     */
    private Context context = null;

    public MedicationDataHelper(Context context) {
        this.context = context;
    }

    // ------------------------- choice lists --------------------------------

    public String[] getStrengthUnit() {
        // Each labels array goes with the matching values array below it, index by index. The two
        // resources must keep the same order, or getSelectedMedicationData(String) returns the
        // wrong label.
        return context.getResources().getStringArray(R.array.medication_strength_unit_labels);
    }

    public String[] getStrengthValue() {
        return context.getResources().getStringArray(R.array.medication_strength_unit_values);
    }

    public String[] getDoseUnit() {
        return context.getResources().getStringArray(R.array.medication_dose_unit_labels);
    }

    public String[] getDoseValue() {
        return context.getResources().getStringArray(R.array.medication_dose_unit_values);
    }

    public String[] getHowTakenUnit() {
        return context.getResources().getStringArray(R.array.medication_how_taken_labels);
    }

    public String[] getHowTakenValue() {
        return context.getResources().getStringArray(R.array.medication_how_taken_values);
    }

    /**
     * Returns the label shown for a stored unit or intake value (strength unit, dose unit or how
     * taken), or "" when the value is empty or unknown.
     */
    public String getSelectedMedicationData(String storedValue) {
        // Returns before any resources are loaded.
        if (storedValue == null || storedValue.length() == 0) {
            return "";
        }
        // Values sit at even indices and their labels at the next odd index, so p += 2 walks one
        // list per pass. The first match wins in the order strength, dose, how taken. If the same
        // value appears in both the strength and the dose lists, the strength label is returned.
        String[][] pairs = { getStrengthValue(), getStrengthUnit(), getDoseValue(), getDoseUnit(),
                getHowTakenValue(), getHowTakenUnit() };
        for (int p = 0; p < pairs.length; p += 2) {
            String[] values = pairs[p];
            String[] labels = pairs[p + 1];
            // Stops at the shorter array, so values without a matching label are ignored instead
            // of causing an index error.
            for (int i = 0; i < values.length && i < labels.length; i++) {
                // The match is exact and case-sensitive.
                if (values[i].equals(storedValue)) {
                    return labels[i];
                }
            }
        }
        return "";
    }

    // ------------------------- reading -------------------------------------

    /**
     * Returns the medication with this id (deleted or not) as a one-element list, or an empty list
     * when there is none.
     */
    public ArrayList<Medication> getSelectedMedicationData(int medicationId) {
        // Deleted rows are not filtered out, so a soft-deleted medication can still be opened by
        // id.
        ArrayList<Medication> medications = new ArrayList<Medication>();
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("Select * from " + TABLE_MEDICATION + " where MedicationId=?",
                    new String[] { String.valueOf(medicationId) });
            // Only the first matching row is read.
            if (cursor.moveToFirst()) {
                medications.add(readMedication(cursor));
            }
        } catch (Exception e) {
            Log.e(TAG, "getSelectedMedicationData()", e);
            log.error("getSelectedMedicationData() - ", e);
        } finally {
            if (cursor != null)
                cursor.close();
            DatabaseManager.getInstance().closeDatabase();
        }
        return medications;
    }

    /**
     * Returns the current user's medications that are not deleted, by name.
     */
    public ArrayList<Medication> getMedicationData() {
        ArrayList<Medication> medications = new ArrayList<Medication>();
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        Cursor cursor = null;
        try {
            // COLLATE NOCASE sorts "aspirin" next to "Aspirin". Rows whose IsDeleted is NULL count
            // as active.
            cursor = db.rawQuery("Select * from " + TABLE_MEDICATION
                    + " where UserId=? and ifnull(IsDeleted,0)=0 order by MedicationName COLLATE NOCASE",
                    new String[] { String.valueOf(Constants.USER_ID) });
            while (cursor.moveToNext()) {
                medications.add(readMedication(cursor));
            }
        } catch (Exception e) {
            Log.e(TAG, "getMedicationData()", e);
            log.error("getMedicationData() - ", e);
        } finally {
            if (cursor != null)
                cursor.close();
            DatabaseManager.getInstance().closeDatabase();
        }
        return medications;
    }

    /**
     * The cursor must already be positioned on a row. Columns are found by name, so the column
     * order of "Select *" does not matter. The Dose column fills the dose value.
     */
    private Medication readMedication(Cursor cursor) {
        Medication medication = new Medication();
        medication.setMedicationId(cursor.getInt(cursor.getColumnIndex("MedicationId")));
        medication.setUserId(cursor.getInt(cursor.getColumnIndex("UserId")));
        medication.setMedicationName(cursor.getString(cursor.getColumnIndex("MedicationName")));
        medication.setStrength(cursor.getDouble(cursor.getColumnIndex("Strength")));
        medication.setStrengthUnit(cursor.getString(cursor.getColumnIndex("StrengthUnit")));
        medication.setDoseValue(cursor.getDouble(cursor.getColumnIndex("Dose")));
        medication.setDoseUnit(cursor.getString(cursor.getColumnIndex("DoseUnit")));
        medication.setHowTaken(cursor.getString(cursor.getColumnIndex("HowTaken")));
        medication.setHowOftenTaken(cursor.getString(cursor.getColumnIndex("HowOftenTaken")));
        medication.setReasonForTaking(cursor.getString(cursor.getColumnIndex("ReasonForTaking")));
        medication.setNote(cursor.getString(cursor.getColumnIndex("Note")));
        medication.setSource(cursor.getString(cursor.getColumnIndex("Source")));
        medication.setCreatedDate(cursor.getString(cursor.getColumnIndex("CreatedDate")));
        medication.setGlobalTime(cursor.getString(cursor.getColumnIndex("GlobalTime")));
        medication.setRevision(cursor.getInt(cursor.getColumnIndex("Revision")));
        return medication;
    }

    /**
     * Fills name, strength, dose and intake of the given medications from their stored rows and
     * returns the same list. Entries without an active row keep their values.
     */
    public ArrayList<Medication> setMedicationData(ArrayList<Medication> medications) {
        // One open covers the whole loop, and each entry gets its own cursor, closed right after
        // use. The list is changed in place, so entries handled before an error keep their new
        // values.
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        try {
            for (Medication medication : medications) {
                // Unlike the read by id, this query skips deleted rows, so those entries stay as
                // they were.
                Cursor cursor = db.rawQuery("Select * from " + TABLE_MEDICATION
                        + " where MedicationId=? and ifnull(IsDeleted,0)=0",
                        new String[] { String.valueOf(medication.getMedicationId()) });
                if (cursor.moveToFirst()) {
                    medication.setMedicationName(cursor.getString(cursor.getColumnIndex("MedicationName")));
                    medication.setStrength(cursor.getDouble(cursor.getColumnIndex("Strength")));
                    medication.setStrengthUnit(cursor.getString(cursor.getColumnIndex("StrengthUnit")));
                    medication.setDoseValue(cursor.getDouble(cursor.getColumnIndex("Dose")));
                    medication.setDoseUnit(cursor.getString(cursor.getColumnIndex("DoseUnit")));
                    medication.setHowTaken(cursor.getString(cursor.getColumnIndex("HowTaken")));
                    medication.setHowOftenTaken(cursor.getString(cursor.getColumnIndex("HowOftenTaken")));
                }
                cursor.close();
            }
        } catch (Exception e) {
            Log.e(TAG, "setMedicationData()", e);
            log.error("setMedicationData() - ", e);
        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }
        return medications;
    }

    /**
     * Highest MedicationId so far (deleted rows included), 0 for an empty table; it numbers the
     * Source of the next record.
     */
    public int getMedicationMaxValue() {
        return getMaxValue("select max(MedicationId) from " + TABLE_MEDICATION);
    }

    /**
     * Highest MeasurementMedicationId so far, 0 for an empty table.
     */
    public int getMedicationRefMaxValue() {
        return getMaxValue("select max(MeasurementMedicationId) from MeasurementMedicationRef");
    }

    /**
     * The query must return one integer column in its first row. On error the result stays 0.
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

    // ------------------------- writing -------------------------------------

    /**
     * Inserts the row and returns its id, -1 when the insert fails.
     */
    public int insertMedicationRecord(ContentValues values) {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        // db.insert also returns -1 when the insert fails. Its long row id is cast to int.
        int rowId = -1;
        try {
            rowId = (int) db.insert(TABLE_MEDICATION, null, values);
        } catch (Exception e) {
            Log.e(TAG, "insertMedicationRecord()", e);
            log.error("insertMedicationRecord() - ", e);
        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }
        return rowId;
    }

    /**
     * Updates the medication and returns the number of changed rows. When the name changed, the
     * name kept in the links of this medication to measurements follows.
     */
    public int updateMedicationRecord(int medicationId, ContentValues values, String oldName) {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        int rows = 0;
        try {
            // rows stays 0 when no row has this id or the update throws. In either case no link is
            // renamed.
            rows = db.update(TABLE_MEDICATION, values, "MedicationId=?",
                    new String[] { String.valueOf(medicationId) });
            // If values carries no MedicationName, newName is null and the links are left alone.
            String newName = values.getAsString("MedicationName");
            // Only links that still hold the old name are renamed. For example, renaming "A" to
            // "B" changes each link of this id named "A" and leaves links with any other name as
            // they are.
            if (rows > 0 && newName != null && oldName != null && !newName.equals(oldName)) {
                ContentValues nameValues = new ContentValues();
                nameValues.put("MedicationName", newName);
                // Runs on the same open as the first update but outside a transaction. A failure
                // here still leaves the medication row updated.
                db.update("MeasurementMedicationRef", nameValues, "MedicationId=? and MedicationName=?",
                        new String[] { String.valueOf(medicationId), oldName });
            }
        } catch (Exception e) {
            Log.e(TAG, "updateMedicationRecord()", e);
            log.error("updateMedicationRecord() - ", e);
        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }
        return rows;
    }

    /**
     * Marks the medication deleted, with a local UpdatedDate and DeletedDate, a UTC GlobalTime and
     * an UpdatedSource of this app and device for its record number (the part of Source from "MED").
     */
    public void deleteMedicationRecord(int medicationId) {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("Select Source from " + TABLE_MEDICATION + " where MedicationId=?",
                    new String[] { String.valueOf(medicationId) });
            // An unknown id changes nothing.
            if (cursor.moveToFirst()) {
                String source = cursor.getString(cursor.getColumnIndex("Source"));
                Date now = new Date();
                // UpdatedDate and DeletedDate use the device's time zone without a 'T'. GlobalTime
                // is the same instant in UTC, with a 'T' and milliseconds.
                String localTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(now);
                SimpleDateFormat utcFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.getDefault());
                utcFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

                ContentValues values = new ContentValues();
                values.put("IsDeleted", 1);
                values.put("UpdatedDate", localTime);
                values.put("DeletedDate", localTime);
                values.put("GlobalTime", utcFormat.format(now));
                // Everything from the first "MED" onward is kept. For example, a Source of
                // "xyzMED7" gives a suffix of "MED7" after the app type, version and device id.
                // Without "MED", UpdatedSource is left as it was.
                if (source != null && source.contains("MED")) {
                    values.put("UpdatedSource", Constants.APP_TYPE_AND_VERSION + Constants.APP_DEVICE_ID
                            + source.substring(source.indexOf("MED")));
                }
                // The row itself stays, so it still counts in getMedicationMaxValue and can be
                // read by id. Only the list queries that filter on IsDeleted hide it.
                db.update(TABLE_MEDICATION, values, "MedicationId=?", new String[] { String.valueOf(medicationId) });
            }
        } catch (Exception e) {
            Log.e(TAG, "deleteMedicationRecord()", e);
            log.error("deleteMedicationRecord() - ", e);
        } finally {
            if (cursor != null)
                cursor.close();
            DatabaseManager.getInstance().closeDatabase();
        }
    }

    /**
     * Queues the whole medication row for sync under the table name "Medication".
     */
    public void manageHistory(int medicationId) {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("Select * from " + TABLE_MEDICATION + " where MedicationId=?",
                    new String[] { String.valueOf(medicationId) });
            // Deleted rows are queued too, which lets a deletion reach the sync queue. The cursor
            // is handed over still before its first row.
            if (cursor.getCount() > 0) {
                ContentValues values = new ContentValues();
                values.put("UserId", Constants.USER_ID);
                values.put("TableName", TABLE_MEDICATION);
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
}
