package com.obbetia.connect.healthmanager.data.datahelper;

import android.content.ContentValues;
import android.util.Log;
import com.obbetia.connect.healthmanager.core.json.BPMeasurements;
import com.obbetia.connect.healthmanager.core.json.GlucoseMeasurements;
import com.obbetia.connect.healthmanager.core.json.LookUpMaster;
import com.obbetia.connect.healthmanager.core.json.MasterMedication;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.gardedex.connect.HealthForYou.logger.Logger;
import com.gardedex.connect.HealthForYou.logger.LoggerFactory;
import com.gardedex.connect.HealthForYou.logger.dbmanager.DatabaseManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

/**
 * Writes records received during sync into the local SQLCipher database. Each record type is
 * matched on its own key: Source for measurements and medications, MasterMedicationId for master
 * medications, Name for lookups. For measurements and medications, a stored row is replaced only
 * when the incoming GlobalTime is newer.
 */
public class SynchronizationDataHelper {
    private final Logger log = LoggerFactory.getLogger(DeviceDataHelper.class);
    private static final String TAG;

    /**
     * These names are used only for insert and update. The raw selects spell the same table names
     * inline, so a rename has to change both places.
     */
    private String sync_GlucoseMeasurement = "GlucoseMeasurements";
    private String sync_Medication = "Medication";
    private String sync_MasterMedication = "MedicationMaster";
    private String sync_LookUpMaster = "LookUpMaster";

    /**
     * Builds the row for one blood-pressure record. The date parts are reformatted, and the MAD
     * value is derived from systolic and diastolic.
     */
    private ContentValues insertBPMeasurementDetails(BPMeasurements bpmeasurements) {
        int MAD = 0;
        ContentValues contentValues = new ContentValues();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
        String date = "";

        contentValues.put("UserId", Constants.USER_ID);

        try {
            // MeasurementDate keeps only the date part, so "2021-03-04T08:15:00" becomes
            // "2021-03-04". If parsing fails, an empty string is stored.
            java.util.Date utilDate = simpleDateFormat.parse(bpmeasurements.getMeasurementDate());
            SimpleDateFormat format1 = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            date = format1.format(utilDate);
        } catch (ParseException e) {
            Log.e(TAG, "insertBPMeasurementDetails()", e);
            log.error("insertBPMeasurementDetails() - ", e);
        }
        contentValues.put("MeasurementDate", date);
        String dateTime = "";

        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
        try {
            // MeasurementTime is stored with a space instead of the 'T', for example "2021-03-04
            // 08:15:00".
            Date date2 = dateFormat.parse(bpmeasurements.getMeasurementTimeWithDate());
            SimpleDateFormat format_time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            dateTime = format_time.format(date2);
        } catch (ParseException e) {
            Log.e(TAG, "insertBPMeasurementDetails()", e);
            log.error("insertBPMeasurementDetails() - ", e);
        }


        int diastolic = bpmeasurements.getDiastolic();
        int systolic = bpmeasurements.getSystolic();
        // mean arterial pressure: diastolic plus a third of the pulse pressure
        double $mad = diastolic + (systolic - diastolic) * (1.0 / 3.0);
        try {
            // For example, 120/80 gives 80 + 40/3 = 93.33, which is stored as 93.
            MAD = (int) Math.round($mad);
        } catch (Exception ex) {
            Log.e(TAG, "insertBPMeasurementDetails()", ex);
            log.error("insertBPMeasurementDetails() - ", ex);
            MAD = (int) Math.round(diastolic + (systolic - diastolic + 1) * (1.0 / 3.0));
        }

        contentValues.put("MeasurementTime", dateTime);
        contentValues.put("Systolic", systolic);
        contentValues.put("Diastolic", diastolic);
        contentValues.put("Pulse", bpmeasurements.getPulse());
        contentValues.put("Comment", bpmeasurements.getComment());
        contentValues.put("IncludeInGraph", bpmeasurements.isIncludeInGraph());
        contentValues.put("IsAddedManually", bpmeasurements.isIsAddedManually());
        contentValues.put("IsUpdatedManually", bpmeasurements.isIsUpdatedManually());
        contentValues.put("DeviceId", bpmeasurements.getDeviceId());
        // The duration text is turned into a settings ID for the current user. It becomes 0 when
        // no setting matches.
        contentValues.put("DeviceClassDurationSettingId", getDeviceDurationId(bpmeasurements.getDeviceDuration()));
        contentValues.put("HeartRhythmDisorder", bpmeasurements.isHeartRhythmDisturbance());
        contentValues.put("RestingIndicator", bpmeasurements.getRestIndicator());
        contentValues.put("CreatedDate", bpmeasurements.getCreatedDate());
        contentValues.put("UpdatedDate", bpmeasurements.getUpdatedDate());
        contentValues.put("Revision", bpmeasurements.getRevision());
        contentValues.put("DeletedDate", bpmeasurements.getDeletedDate());
        contentValues.put("IsDeleted", bpmeasurements.isIsDeleted());
        contentValues.put("MAD", MAD);
        contentValues.put("Source", bpmeasurements.getSource());
        contentValues.put("GlobalTime", bpmeasurements.getGlobalTime());
        contentValues.put("UpdatedSource", bpmeasurements.getUpdatedSource());
        contentValues.put("IsNewRecord", bpmeasurements.isIsNewRecord());

        return contentValues;
    }


    /**
     * Sorts incoming glucose records into inserts and updates first, then writes each group in one
     * call.
     */
    public void insertGlucoseMeasurement1(ArrayList<GlucoseMeasurements> mArrayList) {
        ArrayList<GlucoseMeasurements> insertArraylist = new ArrayList<GlucoseMeasurements>();
        ArrayList<GlucoseMeasurements> updateArraylist = new ArrayList<GlucoseMeasurements>();
        for (GlucoseMeasurements item : mArrayList) {
            // Both timestamps are parsed as UTC, so the newer-than check compares them on the same
            // clock.
            SimpleDateFormat format0 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
            format0.setTimeZone(TimeZone.getTimeZone("UTC"));
            Date date0 = null;
            // A non-null result is treated as the stored GlobalTime of a row with the same Source.
            // Null sends the item to the duplicate check.
            String date00 = checkMeasurementAlreadyExists(item.getSource());
            if (date00 != null) {
                Date storedDate = null;
                try {
                    storedDate = format0.parse(date00);
                    date0 = format0.parse(item.getGlobalTime());
                } catch (ParseException ex) {
                    Log.e(TAG, "insertGlucoseMeasurement()", ex);
                    log.error("insertGlucoseMeasurement() - ", ex);
                }
                long storedTime = storedDate.getTime();
                long incomingTime = date0.getTime();
                // Only a strictly newer incoming record is queued for update. Older or equal ones
                // are dropped.
                if (incomingTime > storedTime) {
                    updateArraylist.add(item);
                }
            } else {
                GlucoseMeasurements glucoseMeasurements = checkDuplicateForInsertWhileSync(item);
                // An ID above zero is treated as a local duplicate of the incoming record.
                if (glucoseMeasurements.getGlucoseMeasurementID() > 0) {
                    // Duplicate Found

                    SimpleDateFormat format1 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
                    format1.setTimeZone(TimeZone.getTimeZone("UTC"));
                    Date date1 = null;
                    try {
                        date1 = format1.parse(glucoseMeasurements.getGlobalTime());
                        String s = item.getGlobalTime();
                        date0 = format1.parse(s);
                    } catch (ParseException ex) {
                        Log.e(TAG, "insertGlucoseMeasurement()", ex);
                        log.error("insertGlucoseMeasurement() - ", ex);
                    }
                    // replace the stored duplicate when the incoming record is newer
                    if (date0.getTime() > date1.getTime()) {
                        // The older local duplicate is removed first and the incoming record takes
                        // its place. This branch adds the item even when it is flagged deleted.
                        deleteMeasurement(glucoseMeasurements);

                        insertArraylist.add(item);
                    }

                } else {
                    // A record that is new to this device and already flagged deleted is never
                    // inserted.
                    if (!item.isIsDeleted()) {
                        insertArraylist.add(item);
                    }
                }
            }
        }

        // Inserts are written before updates, and an empty list skips its call.
        if (insertArraylist.size() > 0) {
            insertGlucoseMeasurementForSync(insertArraylist);
        }
        if (updateArraylist.size() > 0) {
            updateGlucoseMeasurementForSync(updateArraylist);
        }

    }


    /**
     * Upserts glucose records by Source one at a time on a single open database.
     */
    public void insertGlucoseMeasurement(ArrayList<GlucoseMeasurements> mArrayList) {
        SQLiteDatabase sqLiteDatabase = DatabaseManager.getInstance().openDatabase();
        try {
            for (int i = 0; i < mArrayList.size(); i++) {

                GlucoseMeasurements glucoseMeasurements = mArrayList.get(i);
                // Source is the key that links a local row to the synced record.
                Cursor cursor = sqLiteDatabase.rawQuery("Select * from GlucoseMeasurements where Source=?",
                        new String[]{String.valueOf(glucoseMeasurements.getSource())});
                if (cursor.getCount() > 0 && cursor.moveToFirst()) { // update

                    Date dateFromDB = null;
                    Date date1 = null;
                    SimpleDateFormat format1 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
                    format1.setTimeZone(TimeZone.getTimeZone("UTC"));
                    try {
                        String globalTimeFromDB = cursor.getString(cursor.getColumnIndex("GlobalTime"));
                        // Only the first 19 characters of the stored GlobalTime are kept so that
                        // they fit the yyyy-MM-dd'T'HH:mm:ss pattern. For example,
                        // "2021-03-04T08:15:00.123Z" becomes "2021-03-04T08:15:00". The stored
                        // value must be at least 19 characters long.
                        globalTimeFromDB = globalTimeFromDB.substring(0, 19);
                        dateFromDB = format1.parse(globalTimeFromDB);


                        date1 = format1.parse(glucoseMeasurements.getGlobalTime());

                    } catch (ParseException ex) {
                        Log.e(TAG, "insertGlucoseMeasurement()", ex);
                        log.error("insertGlucoseMeasurement() - ", ex);
                    }
                    long incomingTime = date1.getTime();
                    long storedTime = dateFromDB.getTime();
                    // Only a strictly newer GlobalTime overwrites the stored row. An equal
                    // timestamp keeps what is already stored.
                    if (incomingTime > storedTime) {
                        ContentValues contentValues = insertGlucoseMeasurementDetails(glucoseMeasurements);
                        sqLiteDatabase.update(sync_GlucoseMeasurement, contentValues, "Source=?",
                                new String[]{String.valueOf(glucoseMeasurements.getSource())});
                    }

                } else {  // insert
                    // Records that are absent locally and flagged deleted are not inserted.
                    if (!glucoseMeasurements.isIsDeleted()) {
                        ContentValues contentValues = insertGlucoseMeasurementDetails(glucoseMeasurements);
                        sqLiteDatabase.insert(sync_GlucoseMeasurement, null, contentValues);
                    }
                }
                cursor.close();
            }

        } catch (Exception e) {
            Log.e(TAG, "insertGlucoseMeasurement : " + e);
            log.error(TAG + ":insertGlucoseMeasurement", e);
        } finally {
            // Each openDatabase call here is matched by one closeDatabase in finally.
            if (sqLiteDatabase != null && sqLiteDatabase.isOpen()) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }
    }


    /**
     * Builds the row for one glucose record. Both MeasurementDate and MeasurementTime are written
     * as "yyyy-MM-dd HH:mm:ss" taken from MeasurementTimeWithDate.
     */
    private ContentValues insertGlucoseMeasurementDetails(GlucoseMeasurements glucoseMeasurements) {
        ContentValues contentValues = new ContentValues();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
        String date = "";

        contentValues.put("UserId", Constants.USER_ID);

        try {
            java.util.Date utilDate = simpleDateFormat.parse(glucoseMeasurements.getMeasurementTimeWithDate());
            SimpleDateFormat format1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            date = format1.format(utilDate);
        } catch (ParseException e) {
            Log.e(TAG, "insertGlucoseMeasurementDetails()", e);
            log.error("insertGlucoseMeasurementDetails() - ", e);
        }
        contentValues.put("MeasurementDate", date);
        String dateTime = "";

        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
        try {
            Date date2 = dateFormat.parse(glucoseMeasurements.getMeasurementTimeWithDate());
            SimpleDateFormat format_time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            dateTime = format_time.format(date2);
        } catch (ParseException e) {
            Log.e(TAG, "insertGlucoseMeasurementDetails()", e);
            log.error("insertGlucoseMeasurementDetails() - ", e);
        }

        // The mmol/L value is rounded to one decimal. For example, 5.56 becomes Math.round(55.6) /
        // 10 = 5.6.
        double sugarLevelMMOL = Math.round(glucoseMeasurements.getSugarLevelMMOLL() * 10.0) / 10.0;

        contentValues.put("MeasurementTime", dateTime);
        contentValues.put("SugarLevel_mgdl", glucoseMeasurements.getSugarLevelMgDL());
        contentValues.put("SugarLevel_mmol", sugarLevelMMOL);
        contentValues.put("Comment", glucoseMeasurements.getComment());
        contentValues.put("IncludeInGraph", glucoseMeasurements.isIncludeInGraph());
        contentValues.put("IsAddedManually", glucoseMeasurements.isIsAddedManually());
        contentValues.put("IsUpdatedManually", glucoseMeasurements.isIsUpdatedManually());
        contentValues.put("DeviceId", glucoseMeasurements.getDeviceId());
        contentValues.put("DeviceClassDurationSettingId", getDeviceDurationId(glucoseMeasurements.getDeviceDuration()));
        contentValues.put("Marking", glucoseMeasurements.getMarking());
        contentValues.put("CreatedDate", glucoseMeasurements.getCreatedDate());
        contentValues.put("UpdatedDate", glucoseMeasurements.getUpdatedDate());
        contentValues.put("Revision", glucoseMeasurements.getRevision());
        contentValues.put("DeletedDate", glucoseMeasurements.getDeletedDate());
        contentValues.put("IsDeleted", glucoseMeasurements.isIsDeleted());
        contentValues.put("Source", glucoseMeasurements.getSource());
        contentValues.put("GlobalTime", glucoseMeasurements.getGlobalTime());
        contentValues.put("UpdatedSource", glucoseMeasurements.getUpdatedSource());
        contentValues.put("IsNewRecord", glucoseMeasurements.isIsNewRecord());

        contentValues.put("DeviceClientRelationshipId", glucoseMeasurements.getDeviceClientRelationshipId());
        contentValues.put("SerialNumber", glucoseMeasurements.getSerialNumber());

        contentValues.put("hBA1c", glucoseMeasurements.gethBA1c());
        contentValues.put("BreadUnits", glucoseMeasurements.getBreadUnits());
        contentValues.put("Insulin", glucoseMeasurements.getInsulin());
        contentValues.put("InsulinLong", glucoseMeasurements.getInsulinLong());


        return contentValues;
    }

    /**
     * Looks up the settings row for this user and duration. Returns 0 when no row matches or the
     * query fails.
     */
    private int getDeviceDurationId(String duration) {
        SQLiteDatabase sqLiteDatabase = DatabaseManager.getInstance().openDatabase();
        int deviceDurationId = 0;

        try {
            // The user ID is turned into a string by concatenation because selection arguments
            // must be strings.
            Cursor cursor = sqLiteDatabase.query("DeviceClassDurationSettings", null, "UserId=? AND Duration=?", new String[]{Constants.USER_ID + "", duration}, null, null, null);
            if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                deviceDurationId = cursor.getInt(cursor.getColumnIndex("DeviceClassDurationSettingId"));
            }
            cursor.close();

        } catch (Exception e) {
            Log.e(TAG, "getDeviceDurationId : " + e);
            log.error(TAG + ":getDeviceDurationId", e);
        } finally {
            if (sqLiteDatabase != null && sqLiteDatabase.isOpen()) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }
        return deviceDurationId;
    }

    /**
     * Upserts medication records by Source, using the same newer-GlobalTime rule as the glucose
     * records.
     */
    public void insertMedications(ArrayList<com.obbetia.connect.healthmanager.core.json.Medication> medicationObjArrayList) {
        SQLiteDatabase sqLiteDatabase = DatabaseManager.getInstance().openDatabase();
        try {
            for (int i = 0; i < medicationObjArrayList.size(); i++) {

                com.obbetia.connect.healthmanager.core.json.Medication medication = medicationObjArrayList.get(i);
                Cursor cursor = sqLiteDatabase.rawQuery("Select * from Medication where Source=?",
                        new String[]{String.valueOf(medication.getSource())});

                ContentValues contentValues;
                if (cursor.getCount() > 0 && cursor.moveToFirst()) { // update

                    Date dateFromDB = null;
                    Date date1 = null;
                    SimpleDateFormat format1 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
                    format1.setTimeZone(TimeZone.getTimeZone("UTC"));
                    try {
                        String globalTimeFromDB = cursor.getString(cursor.getColumnIndex("GlobalTime"));
                        // The stored GlobalTime is cut to its first 19 characters, as for glucose
                        // rows, so any fraction or zone suffix is dropped before parsing.
                        globalTimeFromDB = globalTimeFromDB.substring(0, 19);
                        dateFromDB = format1.parse(globalTimeFromDB);


                        date1 = format1.parse(medication.getGlobalTime());

                    } catch (ParseException ex) {
                        Log.e(TAG, "insertMedications()", ex);
                        log.error("insertMedications() - ", ex);
                    }
                    long incomingTime = date1.getTime();
                    long storedTime = dateFromDB.getTime();
                    // A stored medication is overwritten only when the incoming GlobalTime is
                    // strictly later.
                    if (incomingTime > storedTime) {
                        contentValues = insertMedicationDetails(medication);
                        sqLiteDatabase.update(sync_Medication, contentValues, "Source=?",
                                new String[]{String.valueOf(medication.getSource())});
                    }


                } else {
                    // Deleted medications that were never stored locally are skipped.
                    if (!medication.getIsDeleted()) {
                        contentValues = insertMedicationDetails(medication);
                        sqLiteDatabase.insert(sync_Medication, null, contentValues);
                    }
                }
                cursor.close();
            }

        } catch (Exception e) {
            Log.e(TAG, "insertMedications : " + e);
            log.error(TAG + ":insertMedications", e);
        } finally {
            if (sqLiteDatabase != null && sqLiteDatabase.isOpen()) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }
    }

    /**
     * Maps one synced medication onto the Medication columns, tagged with the current user.
     */
    private ContentValues insertMedicationDetails(com.obbetia.connect.healthmanager.core.json.Medication medication) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("UserId", Constants.USER_ID);

        contentValues.put("MedicationName", medication.getMedicationName());
        contentValues.put("Strength", medication.getStrength());
        contentValues.put("StrengthUnit", medication.getStrengthUnit());
        contentValues.put("Dose", medication.getDose());
        contentValues.put("DoseUnit", medication.getDoseUnit());
        contentValues.put("HowTaken", medication.getHowTaken());
        contentValues.put("HowOftenTaken", medication.getHowOftenTaken());
        contentValues.put("ReasonForTaking", medication.getReasonForTaking());
        contentValues.put("Note", medication.getNote());
        contentValues.put("CreatedDate", medication.getCreatedDate());
        contentValues.put("UpdatedDate", medication.getUpdatedDate());
        contentValues.put("UpdatedSource", medication.getUpdatedSource());
        contentValues.put("DeletedDate", medication.getDeletedDate());
        contentValues.put("IsDeleted", medication.getIsDeleted());
        contentValues.put("Source", medication.getSource());
        contentValues.put("GlobalTime", medication.getGlobalTime());
        contentValues.put("Revision", medication.getRevision());
        contentValues.put("IsNewRecord", medication.getIsNewRecord());

        return contentValues;
    }

    /**
     * Upserts master medications keyed by MasterMedicationId. No timestamp check is made, so the
     * incoming record always wins.
     */
    public void insertMasterMedication(ArrayList<MasterMedication> masterMedicationObjArrayList) {
        SQLiteDatabase sqLiteDatabase = DatabaseManager.getInstance().openDatabase();
        try {
            for (int i = 0; i < masterMedicationObjArrayList.size(); i++) {
                MasterMedication masterMedication = masterMedicationObjArrayList.get(i);

                ContentValues contentValues = new ContentValues();
                // The record's medication ID is stored as MasterMedicationId and is also the match
                // key below.
                contentValues.put("MasterMedicationId", masterMedication.getMedicationId());
                contentValues.put("MedicationName", masterMedication.getMedicationName());
                contentValues.put("CreatedDate", masterMedication.getCreatedDate());
                contentValues.put("UpdatedDate", masterMedication.getUpdatedDate());
                contentValues.put("Revision", masterMedication.getRevision());
                contentValues.put("DeletedDate", masterMedication.getDeletedDate());
                contentValues.put("IsDeleted", masterMedication.getIsDeleted());

                Cursor cursor = sqLiteDatabase.rawQuery("select * from MedicationMaster where MasterMedicationId=" + masterMedication.getMedicationId(), null);
                if (cursor.getCount() > 0 && cursor.moveToFirst()) { // update
                    // An existing row is updated even when the record is deleted, so the IsDeleted
                    // flag reaches the local copy.
                    sqLiteDatabase.update(sync_MasterMedication, contentValues, "MasterMedicationId=" + masterMedication.getMedicationId(), null);
                } else { // insert
                    // A deleted master medication with no local row is not inserted.
                    if (!masterMedication.getIsDeleted()) {
                        sqLiteDatabase.insert(sync_MasterMedication, null, contentValues);
                    }
                }
                cursor.close();
            }

        } catch (Exception e) {
            Log.e(TAG, "insertMasterMedication : " + e);
            log.error(TAG + ":insertMasterMedication", e);
        } finally {
            if (sqLiteDatabase != null && sqLiteDatabase.isOpen()) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }
    }

    /**
     * Upserts lookup entries keyed by Name. Every row with that name is updated, without a
     * timestamp check.
     */
    public void insertLookupMaster(ArrayList<LookUpMaster> lookUpMasterObjArrayList) {
        SQLiteDatabase sqLiteDatabase = DatabaseManager.getInstance().openDatabase();
        try {
            for (int i = 0; i < lookUpMasterObjArrayList.size(); i++) {
                LookUpMaster lookUpMaster = lookUpMasterObjArrayList.get(i);

                ContentValues contentValues = new ContentValues();
                contentValues.put("LookupMasterId", lookUpMaster.getLookupMasterId());
                contentValues.put("Name", lookUpMaster.getName());
                contentValues.put("Description", lookUpMaster.getDescription());
                contentValues.put("ValueFormat", lookUpMaster.getValueFormat());
                contentValues.put("CreatedDate", lookUpMaster.getCreatedDate());
                contentValues.put("UpdatedDate", lookUpMaster.getUpdatedDate());
                contentValues.put("Revision", lookUpMaster.getRevision());
                contentValues.put("DeletedDate", lookUpMaster.getDeletedDate());
                contentValues.put("IsDeleted", lookUpMaster.getIsDeleted());

                Cursor cursor = sqLiteDatabase.rawQuery("select * from LookUpMaster where Name=?",
                        new String[]{String.valueOf(lookUpMaster.getName())});
                // Only the count matters here. No column is read, so the cursor is not moved.
                if (cursor.getCount() > 0) { // update
                    sqLiteDatabase.update(sync_LookUpMaster, contentValues, "Name=?",
                            new String[]{String.valueOf(lookUpMaster.getName())});
                } else { // insert
                    // A deleted lookup entry with no local row is not inserted.
                    if (!lookUpMaster.getIsDeleted()) {
                        sqLiteDatabase.insert(sync_LookUpMaster, null, contentValues);
                    }
                }
                cursor.close();
            }

        } catch (Exception e) {
            Log.e(TAG, "insertLookupMaster : " + e);
            log.error(TAG + ":insertLookupMaster", e);
        } finally {
            if (sqLiteDatabase != null && sqLiteDatabase.isOpen()) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }
    }


}
