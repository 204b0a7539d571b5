package com.obbetia.connect.healthmanager.data.datahelper;

import android.content.ContentValues;
import android.util.Log;
import com.obbetia.connect.healthmanager.core.json.BPMeasurements;
import com.obbetia.connect.healthmanager.core.json.MedicationTaken;
import com.obbetia.connect.healthmanager.core.json.ScaleMeasurement;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.gardedex.connect.HealthForYou.logger.Logger;
import com.gardedex.connect.HealthForYou.logger.LoggerFactory;
import com.gardedex.connect.HealthForYou.logger.dbmanager.DatabaseManager;
import com.dalnenor.bleapi.enums.POMeasurements;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

/**
 * Copies records received from sync into the local tables, matching each record to a stored row by
 * its Source value.
 */
public class SynchronizationDataHelper {
    private static final String TAG;
    private final Logger log = LoggerFactory.getLogger(DeviceDataHelper.class);

    private String sync_ScaleMeasuremant = "ScaleMeasurements";
    private String sync_BPMeasurements = "Measurements";
    private String sync_POMeasurements = "POMeasurements";
    private String sync_MedicationTaken = "MedicationTaken";


    /**
     * For each record, a stored row with the same Source is overwritten only when the incoming
     * GlobalTime is strictly later. With no stored row, the record is inserted unless it is
     * flagged deleted. Equal timestamps leave the stored row as it is.
     */
    public void insertScaleMeasurement(ArrayList<ScaleMeasurement> scaleMeasurementList) {
        SQLiteDatabase _database = DatabaseManager.getInstance().openDatabase();
        ContentValues contentValues = null;
        try {
            for (int j = 0; j < scaleMeasurementList.size(); j++) {
                ScaleMeasurement scaleMeasurement = scaleMeasurementList.get(j);
                String QUERY_LOAD_MEASUREMENTS = "Select * from ScaleMeasurements where Source=?";
                Cursor countCursor = _database.rawQuery(QUERY_LOAD_MEASUREMENTS, new String[]{String.valueOf(scaleMeasurement.getSource())});
                // Only the first matching row's GlobalTime is compared, but the update below
                // rewrites every row with that Source.
                if (countCursor.getCount() > 0) {
                    if (countCursor.moveToFirst()) {
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
                        String localDate = countCursor.getString(countCursor.getColumnIndex("GlobalTime"));
                        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
                        Date databaseTime = null, localTime = null;
                        try {
                            // The stored GlobalTime may carry a suffix after the seconds. The
                            // first 19 characters (10 for the date, 1 for 'T', 8 for the time) are
                            // what this pattern can parse.
                            databaseTime = sdf.parse(localDate.substring(0, 19));
                            localTime = sdf.parse(scaleMeasurement.getGlobalTime());
                        } catch (ParseException e) {
                            Log.e(TAG, "insertScaleMeasurement()", e);
                            log.error("insertScaleMeasurement() - " ,e);
                        }
                        // Strictly later wins. A record re-sent with the same GlobalTime does not
                        // overwrite local edits.
                        if (localTime.getTime() > databaseTime.getTime()) {
                            contentValues = insertScaleMeasurementDetails(scaleMeasurement);
                            _database.update(sync_ScaleMeasuremant, contentValues, "Source=?", new String[]{String.valueOf(scaleMeasurement.getSource())});
                        }
                    }
                } else {
                    // A deleted record that was never stored locally is skipped. One that is
                    // already stored still goes through the update path above, so its IsDeleted
                    // flag reaches the row.
                    if (!scaleMeasurement.getIsDeleted()) {
                        contentValues = insertScaleMeasurementDetails(scaleMeasurement);
                        _database.insert(sync_ScaleMeasuremant, null, contentValues);
                    }
                }
                countCursor.close();
            }
        } catch (Exception e) {
            Log.e(TAG, "insertScaleMeasurement : " + e);
            log.error(TAG + ":insertScaleMeasurement", e);
        } finally {
            if (_database != null && _database.isOpen()) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }
    }

    /**
     * Builds the column values shared by insert and update. Columns that are not put here keep
     * their old value on update.
     */
    private ContentValues insertScaleMeasurementDetails(ScaleMeasurement measurement) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("UserId", Constants.USER_ID);
        contentValues.put("MeasurementDate", measurement.getMeasurementDate());

        SimpleDateFormat utcFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
        String time="";
        try {
            // Both formats use the default zone, so only the 'T' separator changes and the
            // wall-clock time stays the same. If parsing fails, MeasurementTime is stored as an
            // empty string.
            Date date = utcFormat.parse(measurement.getMeasurementTimeWithDate()) ;
            SimpleDateFormat dfLocal = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            time = dfLocal.format(date);

        } catch (ParseException e) {
            Log.e(TAG, "insertScaleMeasurementDetails()", e);
            log.error("insertScaleMeasurementDetails() - " ,e);
        }
        contentValues.put("MeasurementTime", time);

        contentValues.put("WeightKg", measurement.getWeightKg());
        contentValues.put("WeightPound", measurement.getWeightPound());
        // Body-composition values of zero or below are left out. On update this keeps the
        // previously stored value instead of overwriting it with zero.
        if (measurement.getBodyFatPct() > 0) {
            contentValues.put("BodyFatPct", measurement.getBodyFatPct());
        }
        if (measurement.getBodyFatPctUpper() > 0) {
            contentValues.put("BodyFatPctUpper", measurement.getBodyFatPctUpper());
        }
        if (measurement.getBodyFatPctLower() > 0) {
            contentValues.put("BodyFatPctLower", measurement.getBodyFatPctLower());
        }
        if (measurement.getWaterPct() > 0) {
            contentValues.put("WaterPct", measurement.getWaterPct());
        }
        if (measurement.getMusclePct() > 0) {
            contentValues.put("MusclePct", measurement.getMusclePct());
        }
        if (measurement.getMusclePctUpper() > 0) {
            contentValues.put("MusclePctUpper", measurement.getMusclePctUpper());
        }
        if (measurement.getMusclePctLower() > 0) {
            contentValues.put("MusclePctLower", measurement.getMusclePctLower());
        }
        if (measurement.getBoneMassKg() > 0) {
            contentValues.put("BoneMassKg", measurement.getBoneMassKg());
        }
        if (measurement.getBoneMassPound() > 0) {
            contentValues.put("BoneMassPound", measurement.getBoneMassPound());
        }
        contentValues.put("BMI", measurement.getBMI());
        contentValues.put("BMRKCal", measurement.getBMRKCal());
        contentValues.put("AMRKCal", measurement.getAMRKCal());
        contentValues.put("ActivityGrade", measurement.getActivityGrade());
        contentValues.put("Comment", measurement.getComment());
        contentValues.put("IncludeInGraph", measurement.getIncludeInGraph());
        contentValues.put("IsAddedManually", measurement.getIsAddedManually());
        contentValues.put("IsUpdatedManually", measurement.getIsUpdatedManually());
        contentValues.put("DeviceId", measurement.getDeviceId());
        contentValues.put("CreatedDate", measurement.getCreatedDate());
        contentValues.put("UpdatedDate", measurement.getUpdatedDate());
        contentValues.put("DeletedDate", measurement.getDeletedDate());
        contentValues.put("Revision", measurement.getRevision());
        contentValues.put("IsDeleted", measurement.getIsDeleted());
        contentValues.put("Impedance", measurement.getImpedance());
        contentValues.put("Source", measurement.getSource());
        contentValues.put("GlobalTime", measurement.getGlobalTime());
        contentValues.put("UpdatedSource", measurement.getUpdatedSource());
        contentValues.put("IsNewRecord", measurement.getIsNewRecord());
        return contentValues;
    }


    /**
     * Same sync rule as insertScaleMeasurement, applied to the Measurements table. The deleted
     * flag is read through isIsDeleted.
     */
    public void insertMeasurements(ArrayList<BPMeasurements> measurementList) {
        SQLiteDatabase _database = DatabaseManager.getInstance().openDatabase();
        ContentValues contentValues = null;
        try {
            for (int j = 0; j < measurementList.size(); j++) {
                BPMeasurements record = measurementList.get(j);
                String QUERY_LOAD_MEASUREMENTS = "Select * from Measurements where Source=?";
                Cursor countCursor = _database.rawQuery(QUERY_LOAD_MEASUREMENTS, new String[]{String.valueOf(record.getSource())});
                if (countCursor.getCount() > 0) {
                    if (countCursor.moveToFirst()) {
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
                        String localDate = countCursor.getString(countCursor.getColumnIndex("GlobalTime"));
                        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
                        Date databaseTime = null, localTime = null;
                        try {
                            databaseTime = sdf.parse(localDate.substring(0, 19));
                            localTime = sdf.parse(record.getGlobalTime());
                        } catch (ParseException e) {
                            Log.e(TAG, "insertMeasurements()", e);
                            log.error("insertMeasurements() - " ,e);
                        }
                        if (localTime.getTime() > databaseTime.getTime()) {
                            contentValues = insertBPMeasurementDetails(record);
                            _database.update(sync_BPMeasurements, contentValues, "Source=?", new String[]{String.valueOf(record.getSource())});
                        }
                    }
                } else {
                    if (!record.isIsDeleted()) {
                        contentValues = insertBPMeasurementDetails(record);
                        _database.insert(sync_BPMeasurements, null, contentValues);
                    }
                }
                countCursor.close();
            }
        } catch (Exception e) {
            Log.e(TAG, "insertMeasurements : " + e);
            log.error(TAG + ":insertMeasurements", e);
        } finally {
            if (_database != null && _database.isOpen()) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }
    }

    /**
     * Same sync rule as the other tables. POMeasurements stores GlobalTime differently, so the
     * stored value is read with the space-separated pattern rather than by truncating to 19
     * characters.
     */
    public void insertPOMeasurements(ArrayList<POMeasurements> poMeasurementsArrayList) {
        SQLiteDatabase _database = DatabaseManager.getInstance().openDatabase();
        ContentValues contentValues = null;
        try {
            for (int j = 0; j < poMeasurementsArrayList.size(); j++) {
                POMeasurements poMeasurements = poMeasurementsArrayList.get(j);
                String QUERY_LOAD_MEASUREMENTS = "Select * from POMeasurements where Source=?";
                Cursor countCursor = _database.rawQuery(QUERY_LOAD_MEASUREMENTS, new String[]{String.valueOf(poMeasurements.getSource())});

                if (countCursor.getCount() > 0) {
                    if (countCursor.moveToFirst()) {
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
                        SimpleDateFormat sdff = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                        String localDate = countCursor.getString(countCursor.getColumnIndex("GlobalTime"));


                        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
                        Date databaseTime = null, localTime = null;
                        try {
                            // stored value is local "yyyy-MM-dd HH:mm:ss"; re-read it through the UTC format
                            databaseTime = sdff.parse(localDate);
                            String dbtime=sdf.format(databaseTime);
                            databaseTime = sdf.parse(dbtime);
                            localTime = sdf.parse(poMeasurements.getGlobalTime());
                        } catch (ParseException e) {
                            Log.e(TAG, "insertMeasurements()", e);
                            log.error("insertMeasurements() - " ,e);
                        }
                        // Strictly later wins, as in the other tables.
                        if (localTime.getTime() > databaseTime.getTime()) {
                            contentValues = insertPOMeasurementDetails(poMeasurements);
                            _database.update(sync_POMeasurements, contentValues, "Source=?", new String[]{String.valueOf(poMeasurements.getSource())});
                        }
                    }
                } else {
                    if (!poMeasurements.isIsDeleted()) {
                        contentValues = insertPOMeasurementDetails(poMeasurements);
                        _database.insert(sync_POMeasurements, null, contentValues);
                    }
                }
                countCursor.close();

            }
        } catch (Exception e) {
            Log.e(TAG, "insertPOMeasurements : " + e);
            log.error(TAG + ":insertPOMeasurements", e);
        } finally {
            if (_database != null && _database.isOpen()) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }
    }

    /**
     * Builds POMeasurements columns. Start and end dates are reduced to whole days, and times are
     * rewritten with a space separator.
     */
    private ContentValues insertPOMeasurementDetails(POMeasurements poMeasurements) {
        ContentValues contentValues = new ContentValues();
        Date dt = null;
        String StartDate = "", EndDate = "";
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());

        try {
            dt = df.parse(poMeasurements.getStartDate()) ;
            Date endDManual = df.parse(poMeasurements.getEndDate()) ;
            // The digits and colons are not pattern letters, so they are printed literally. The
            // time of day is dropped, so "yyyy-MM-ddT14:30:00" becomes "yyyy-MM-dd 00:00:00".
            SimpleDateFormat dfLocal = new SimpleDateFormat("yyyy-MM-dd 00:00:00", Locale.getDefault());
            StartDate = dfLocal.format(dt);
            EndDate = dfLocal.format(endDManual);

            // These puts sit inside the try. If either date fails to parse, neither StartDate nor
            // EndDate is set.
            contentValues.put("StartDate", StartDate);
            contentValues.put("EndDate", EndDate);
        } catch (ParseException e) {
            Log.e(TAG, "insertBPMeasurementDetails()", e);
            log.error("insertBPMeasurementDetails() - " , e);
        }

        // StartDate and EndDate are reused as scratch strings here. The EndTime column still
        // receives getEndTime and StartTime receives getStartTime. As above, one parse failure
        // leaves both columns unset.
        df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
        try {
            dt = df.parse(poMeasurements.getEndTime()) ;
            Date endTM = df.parse(poMeasurements.getStartTime()) ;
            SimpleDateFormat dfLocal = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            StartDate = dfLocal.format(dt);
            EndDate = dfLocal.format(endTM);
            contentValues.put("EndTime", StartDate);
            contentValues.put("StartTime", EndDate);
        } catch (ParseException e) {
            Log.e(TAG, "insertBPMeasurementDetails()", e);
            log.error("insertBPMeasurementDetails() - " ,e);
        }
        contentValues.put("UserId", Constants.USER_ID);
        contentValues.put("DeviceClientRelationshipID", poMeasurements.getDeviceClientRelationshipId());
        contentValues.put("PulseAvgVal", poMeasurements.getPulseAvgVal());
        contentValues.put("PulseMinVal", poMeasurements.getPulseMinVal());
        contentValues.put("PulseMaxVal", poMeasurements.getPulseMaxVal());
        contentValues.put("SPO2MinVal", poMeasurements.getSPO2MinVal());
        contentValues.put("SPO2MaxVal", poMeasurements.getSPO2MaxVal());
        contentValues.put("SPO2AvgVal", poMeasurements.getSPO2AvgVal());
        contentValues.put("DeletedDate", poMeasurements.getDeletedDate());
        // GlobalTime is parsed in the default zone and written out in UTC with a space instead of
        // 'T'. insertPOMeasurements reads this format back through sdff.
        SimpleDateFormat globalTime = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
        Date dateRecorded = null;
        try {
            dateRecorded = globalTime.parse(poMeasurements.getGlobalTime());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        SimpleDateFormat Sdff = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Sdff.setTimeZone(TimeZone.getTimeZone("UTC"));
        // For example, at UTC+2 an incoming "...T10:00:00" is stored as "... 08:00:00".
        contentValues.put("GlobalTime", Sdff.format(dateRecorded));

        contentValues.put("UpdatedDate", poMeasurements.getUpdatedDate());
        contentValues.put("CreatedDate", poMeasurements.getCreatedDate());
        contentValues.put("IsDeleted", poMeasurements.isIsDeleted());
        contentValues.put("Revision", poMeasurements.getRevision());
        contentValues.put("Duration", poMeasurements.getDuration());
        contentValues.put("Comment", poMeasurements.getComment());
        contentValues.put("Source", poMeasurements.getSource());
        contentValues.put("IncludeInGraph", poMeasurements.isIncludeInGraph());
        contentValues.put("IsAddedManually", poMeasurements.isIsAddedManually());
        contentValues.put("IsUpdatedManually", poMeasurements.isIsUpdatedManually());
        contentValues.put("DeviceId", poMeasurements.getDeviceId());

        contentValues.put("UpdatedSource",poMeasurements.getUpdatedSource());
        return contentValues;
    }

    /**
     * Same sync rule as the other tables, applied to MedicationTaken and keyed by Source.
     */
    public void insertMedicationTaken(ArrayList<MedicationTaken> medicationTakenArrayList) {
        SQLiteDatabase _database = DatabaseManager.getInstance().openDatabase();
        ContentValues contentValues = null;
        try {
            for (int j = 0; j < medicationTakenArrayList.size(); j++) {
                MedicationTaken medicationTaken = medicationTakenArrayList.get(j);
                String QUERY_LOAD_MEASUREMENTS = "Select * from MedicationTaken where Source=?";

                Cursor countCursor = _database.rawQuery(QUERY_LOAD_MEASUREMENTS, new String[]{String.valueOf(medicationTaken.getSource())});
                if (countCursor.getCount() > 0) {
                    if (countCursor.moveToFirst()) {


                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
                        String localDate = countCursor.getString(countCursor.getColumnIndex("GlobalTime"));
                        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
                        Date localTime = null, databaseTime = null;
                        try {
                            databaseTime = sdf.parse(localDate.substring(0, 19));
                            localTime = sdf.parse(medicationTaken.getGlobalTime());
                        } catch (ParseException e) {
                            Log.e(TAG, "insertMedications()", e);
                            log.error("insertMedications() - " ,e);
                        }
                        // Strictly later wins. An equal GlobalTime leaves the stored row
                        // untouched.
                        if (localTime.getTime() > databaseTime.getTime()) {
                            contentValues = insertMedicationTakenDetails(medicationTaken);
                            _database.update(sync_MedicationTaken, contentValues, "Source=?", new String[]{String.valueOf(medicationTaken.getSource())});
                        }
                    }
                } else {
                    if (!medicationTaken.getIsDeleted()) {
                        contentValues = insertMedicationTakenDetails(medicationTaken);
                        _database.insert(sync_MedicationTaken, null, contentValues);
                    }
                }
                countCursor.close();
            }
        } catch (Exception e) {
            Log.e(TAG, "insertMedications : " + e);
            log.error(TAG + ":insertMedications", e);
        } finally {
            if (_database != null && _database.isOpen()) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }
    }

    /**
     * Builds MedicationTaken columns. GlobalTime is stored exactly as received, which is why
     * insertMedicationTaken trims it to 19 characters before parsing.
     */
    private ContentValues insertMedicationTakenDetails(MedicationTaken medicationTaken) {
        ContentValues contentValues = new ContentValues();

        contentValues.put("UserId", Constants.USER_ID);

        contentValues.put("MedicationName", medicationTaken.getMedicationName());
        contentValues.put("Strength", medicationTaken.getStrength());
        contentValues.put("StrengthUnit", medicationTaken.getStrengthUnit());
        contentValues.put("Dose", medicationTaken.getDose());
        contentValues.put("DoseUnit", medicationTaken.getDoseUnit());
        contentValues.put("HowTaken", medicationTaken.getHowTaken());
        contentValues.put("HowOftenTaken", medicationTaken.getHowOftenTaken());
        contentValues.put("ReasonForTaking", medicationTaken.getReasonForTaking());
        contentValues.put("Note", medicationTaken.getNote());
        contentValues.put("CreatedDate", medicationTaken.getCreatedDate());
        contentValues.put("UpdatedDate", medicationTaken.getUpdatedDate());
        contentValues.put("UpdatedSource", medicationTaken.getUpdatedSource());
        contentValues.put("DeletedDate", medicationTaken.getDeletedDate());
        contentValues.put("IsDeleted", medicationTaken.getIsDeleted());
        contentValues.put("Source", medicationTaken.getSource());
        contentValues.put("GlobalTime",medicationTaken.getGlobalTime());
        contentValues.put("Revision", medicationTaken.getRevision());
        contentValues.put("MedicationSource", medicationTaken.getMedicationSource());
        Date dateFrom = null, dateTo = null;
        // Unlike the other helpers, the incoming date and time are read as UTC and written in the
        // default zone. At UTC+2, "...T10:00:00" is stored as "... 12:00:00".
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
        df.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            dateFrom = df.parse(medicationTaken.getMedicationDate());
            dateTo = df.parse(medicationTaken.getMedicationTime());

            SimpleDateFormat dfLocal = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            String startDate = dfLocal.format(dateFrom);
            String endDate = dfLocal.format(dateTo);

            // Both puts come after both parses. A failure in either leaves both
            // MedicationTakenDate and MedicationTakenTime unset.
            contentValues.put("MedicationTakenDate", startDate);
            contentValues.put("MedicationTakenTime", endDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return contentValues;
    }

    /**
     * Formats a date as "yyyy-MM-dd HH:mm:ss", in UTC when isUTC is true and in the device's
     * default zone otherwise.
     */
    public String stringFromDateFull(Date date, boolean isUTC) {
        Calendar cal = Calendar.getInstance();
        if (isUTC) {
            // No locale is given here, so the default locale applies, the same as the other
            // branch.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date dateRecorded = date;
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
            String utcTime = sdf.format(dateRecorded);
            return utcTime;
        } else {
            // When isUTC is false, a null date yields an empty string, and so does a formatting
            // exception. The Calendar round trip keeps the same instant.
            if (date != null) {
                try {
                    cal.setTime(date);
                    Date dateRecorded = cal.getTime();
                    SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                    String currenttime = df.format(dateRecorded);
                    return currenttime;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return "";
    }
    

}
