package com.obbetia.connect.healthmanager.data.datahelper;
import android.annotation.SuppressLint;
import android.util.Log;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.gardedex.connect.HealthForYou.logger.Logger;
import com.gardedex.connect.HealthForYou.logger.LoggerFactory;
import com.gardedex.connect.HealthForYou.logger.dbmanager.DatabaseManager;
import com.dalnenor.bleapi.ASMeasurement;
import com.dalnenor.bleapi.ASMeasurementDetail;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

/**
 * Reads activity sensor rows from the SQLCipher database. Each query opens the database through
 * DatabaseManager.getInstance(), and most of them release it again with closeDatabase().
 */
public class ActivitySensorDataHelper {

    private static final String TAG;
    private final Logger log = LoggerFactory.getLogger(ActivitySensorDataHelper.class);

    @SuppressLint("SimpleDateFormat")
    public ArrayList<ASMeasurement> SelectAllASMeasurementDetailByDate(String strMeasurementDate, int nCurUserId) {
        Date parsed;
        Date curDate = new Date();
        SimpleDateFormat sdfInput = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        SimpleDateFormat sdfOutput2 = new SimpleDateFormat("yyyy-MM-dd");

        // Cuts a full timestamp down to its day so the LIKE prefix matches every time on that day,
        // e.g. "2020-03-05 14:30:00" becomes "2020-03-05". A day-only input such as "2020-03-05"
        // fails to parse and is used unchanged, which gives the same prefix.
        try {
            parsed = sdfInput.parse(strMeasurementDate);
            strMeasurementDate = sdfOutput2.format(parsed);
            Log.e("parsedDate", "parsedDate : " + strMeasurementDate);
        } catch (ParseException e1) {
            e1.printStackTrace();
        }
        Log.e("ASCurrent User", "Current User => " + nCurUserId + " MeasurementDate => " + strMeasurementDate);
        ArrayList<ASMeasurement> ASMeasurements = new ArrayList<>();
        ASMeasurement ASEntry;
        // The user id is an int and goes straight into the text. The day is bound with a trailing
        // "%". Rows whose IsDeleted is null count as not deleted.
        String query = "Select * From ASMeasurements where "
                + "UserId = " + nCurUserId + " and MeasurementDate LIKE ? And ifNull(IsDeleted, 0) = 0 Order by MeasurementDate desc";
        try
        {
            SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
            Cursor cursor = db.rawQuery(query, new String[]{strMeasurementDate + "%"});

            // With zero rows the loop is skipped and the list stays empty.
            if (cursor != null && (cursor.getCount() > 0))
            {
                while (cursor.moveToNext())
                {
                    ASEntry = new ASMeasurement();
                    ASEntry.setASMeasurementId(cursor.getInt(cursor.getColumnIndex("ASMeasurementID")));
                    ASEntry.setUserId(cursor.getInt(cursor.getColumnIndex("UserId")));

                    ASEntry.setMeasurementDate(cursor.getString(cursor.getColumnIndex("MeasurementDate")));
                    ASEntry.setDailyCalConsumption(cursor.getDouble(cursor.getColumnIndex("DailyCalConsumption")));
                    ASEntry.setFatBurntGram(cursor.getInt(cursor.getColumnIndex("FatBurntGram")));
                    ASEntry.setFatBurntOunce(cursor.getInt(cursor.getColumnIndex("FatBurntOunce")));
                    ASEntry.setSmileLevel(cursor.getInt(cursor.getColumnIndex("SmileLevel")));

                    ASEntry.setTotalDuration(cursor.getInt(cursor.getColumnIndex("TotalDuration")));
                    ASEntry.setTotalNormalDuration(cursor.getInt(cursor.getColumnIndex("TotalNormalDuration")));
                    ASEntry.setTotalIntensiveDuration(cursor.getInt(cursor.getColumnIndex("TotalIntensiveDuration")));
                    ASEntry.setTotalSteps(cursor.getInt(cursor.getColumnIndex("TotalSteps")));
                    ASEntry.setTotalStepsWalked(cursor.getInt(cursor.getColumnIndex("TotalStepsWalked")));
                    ASEntry.setTotalStepsRun(cursor.getInt(cursor.getColumnIndex("TotalStepsRun")));

                    // The total distances keep fractions through getDouble. The normal and
                    // intensive parts below are read with getInt, which drops any fraction.
                    ASEntry.setTotalDistanceKm(cursor.getDouble(cursor.getColumnIndex("TotalDistanceKm")));
                    ASEntry.setTotalNormalDistanceKm(cursor.getInt(cursor.getColumnIndex("TotalNormalDistanceKm")));
                    ASEntry.setTotalIntensiveDistanceKm(cursor.getInt(cursor.getColumnIndex("TotalIntensiveDistanceKm")));

                    ASEntry.setTotalDistanceMiles(cursor.getDouble(cursor.getColumnIndex("TotalDistanceMiles")));
                    ASEntry.setTotalNormalDistanceMiles(cursor.getInt(cursor.getColumnIndex("TotalNormalDistanceMiles")));
                    ASEntry.setTotalIntensiveDistanceMiles(cursor.getInt(cursor.getColumnIndex("TotalIntensiveDistanceMiles")));

                    ASEntry.setStrideWalkCm(cursor.getInt(cursor.getColumnIndex("StrideWalkCm")));
                    ASEntry.setStrideRunCm(cursor.getInt(cursor.getColumnIndex("StrideRunCm")));
                    ASEntry.setDeviceId(cursor.getInt(cursor.getColumnIndex("DeviceId")));

                    ASEntry.setBMR(cursor.getInt(cursor.getColumnIndex("BMR")));
                    ASEntry.setGoal(cursor.getInt(cursor.getColumnIndex("Goal")));
                    ASEntry.setGoalUnit(cursor.getInt(cursor.getColumnIndex("GoalUnit")));
                    ASEntry.setCalorieGoal(cursor.getInt(cursor.getColumnIndex("CalorieGoal")));

                    // Nullable text columns are only copied when present, so a null leaves the
                    // entry's own default in place.
                    if (cursor.getString(cursor.getColumnIndex("CreatedDate")) != null) {
                        ASEntry.setCreatedDate(cursor.getString(cursor.getColumnIndex("CreatedDate")));
                    }
                    if (cursor.getString(cursor.getColumnIndex("UpdatedDate")) != null) {
                        ASEntry.setUpdatedDate(cursor.getString(cursor.getColumnIndex("UpdatedDate")));
                    }
                    ASEntry.setRevision(cursor.getInt(cursor.getColumnIndex("Revision")));
                    if (cursor.getString(cursor.getColumnIndex("DeletedDate")) != null) {
                        ASEntry.setDeletedDate(cursor.getString(cursor.getColumnIndex("DeletedDate")));
                    }
                    // Only the value 1 maps to true. A null column reads as 0 and maps to false.
                    ASEntry.setIsDeleted(cursor.getInt(cursor.getColumnIndex("IsDeleted")) == 1 ? true : false);
                    if (cursor.getString(cursor.getColumnIndex("GlobalTime")) != null) {
                        ASEntry.setGlobalTime(cursor.getString(cursor.getColumnIndex("GlobalTime")));
                    }
                    ASEntry.setSource(cursor.getString(cursor.getColumnIndex("Source")));
                    if (cursor.getString(cursor.getColumnIndex("UpdatedSource")) != null) {
                        ASEntry.setUpdatedSource(cursor.getString(cursor.getColumnIndex("UpdatedSource")));
                    }
                    ASEntry.setCalorieGoal(cursor.getInt(cursor.getColumnIndex("CalorieGoal")));
                    ASEntry.setIsPartiallyTransferData(cursor.getInt(cursor.getColumnIndex("IsPartiallyTransferData")) == 1);
                    ASEntry.setComment(cursor.getString(cursor.getColumnIndex("Comment")));
                    ASMeasurements.add(ASEntry);
                }
            }
            cursor.close();
        } catch(Exception ex) {
            Log.e(TAG, "selectASMeasurementDetailsByUserDate : " + ex);
            log.error(TAG + ":selectASMeasurementDetailsByUserDate", ex);
        } finally {
            // Runs on success and on failure, so the handle opened above is always given back.
            DatabaseManager.getInstance().closeDatabase();
        }

        return ASMeasurements;
    }

    /**
     * Returns non-deleted rows of every user whose MeasurementDate lies in the range. No UserId
     * filter is applied. BETWEEN includes both bounds.
     */
    public ArrayList<ASMeasurement> getASMeasurementData(String fromDateRange, String toDateRange)
    {
        ASMeasurement asMeasurement;
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        ArrayList<ASMeasurement> mASMeasurementList = new ArrayList<>();
        // Rows with a null IsDeleted are treated as not deleted.
        Cursor c = db.rawQuery("Select * From ASMeasurements WHERE ifnull(IsDeleted,0) = 0 AND MeasurementDate BETWEEN ? AND ?", new String[]{toDateRange, fromDateRange});

        if (c != null && (c.getCount() > 0))
        {
            while (c.moveToNext())
            {
                asMeasurement = new ASMeasurement();
                asMeasurement.setASMeasurementId(c.getInt(c.getColumnIndex("ASMeasurementID")));
                asMeasurement.setUserId(c.getInt(c.getColumnIndex("UserId")));
                asMeasurement.setMeasurementDate(c.getString(c.getColumnIndex("MeasurementDate")));
                asMeasurement.setDailyCalConsumption(c.getInt(c.getColumnIndex("DailyCalConsumption")));
                asMeasurement.setFatBurntGram(c.getInt(c.getColumnIndex("FatBurntGram")));
                asMeasurement.setFatBurntOunce(c.getInt(c.getColumnIndex("FatBurntOunce")));
                asMeasurement.setSmileLevel(c.getInt(c.getColumnIndex("SmileLevel")));
                asMeasurement.setTotalDuration(c.getInt(c.getColumnIndex("TotalDuration")));
                asMeasurement.setTotalNormalDuration(c.getInt(c.getColumnIndex("TotalNormalDuration")));
                asMeasurement.setTotalIntensiveDuration(c.getInt(c.getColumnIndex("TotalIntensiveDuration")));
                asMeasurement.setTotalSteps(c.getInt(c.getColumnIndex("TotalSteps")));
                asMeasurement.setTotalStepsWalked(c.getInt(c.getColumnIndex("TotalStepsWalked")));
                asMeasurement.setTotalStepsRun(c.getInt(c.getColumnIndex("TotalStepsRun")));
                asMeasurement.setTotalDistanceKm(c.getInt(c.getColumnIndex("TotalDistanceKm")));
                asMeasurement.setTotalNormalDistanceKm(c.getInt(c.getColumnIndex("TotalNormalDistanceKm")));
                asMeasurement.setTotalIntensiveDistanceKm(c.getInt(c.getColumnIndex("TotalIntensiveDistanceKm")));
                asMeasurement.setTotalDistanceMiles(c.getInt(c.getColumnIndex("TotalDistanceMiles")));
                asMeasurement.setTotalNormalDistanceMiles(c.getInt(c.getColumnIndex("TotalNormalDistanceMiles")));
                asMeasurement.setTotalIntensiveDistanceMiles(c.getInt(c.getColumnIndex("TotalIntensiveDistanceMiles")));
                asMeasurement.setStrideWalkCm(c.getInt(c.getColumnIndex("StrideWalkCm")));
                asMeasurement.setStrideRunCm(c.getInt(c.getColumnIndex("StrideRunCm")));
                asMeasurement.setDeviceId(c.getInt(c.getColumnIndex("DeviceId")));
                asMeasurement.setBMR(c.getInt(c.getColumnIndex("BMR")));
                asMeasurement.setGoal(c.getInt(c.getColumnIndex("Goal")));
                asMeasurement.setGoalUnit(c.getInt(c.getColumnIndex("GoalUnit")));
                asMeasurement.setCalorieGoal(c.getInt(c.getColumnIndex("CalorieGoal")));

                if (c.getString(c.getColumnIndex("CreatedDate")) != null) {
                    asMeasurement.setCreatedDate(c.getString(c.getColumnIndex("CreatedDate")));
                }
                if (c.getString(c.getColumnIndex("UpdatedDate")) != null) {
                    asMeasurement.setUpdatedDate(c.getString(c.getColumnIndex("UpdatedDate")));
                }
                asMeasurement.setRevision(c.getInt(c.getColumnIndex("Revision")));
                if (c.getString(c.getColumnIndex("DeletedDate")) != null) {
                    asMeasurement.setDeletedDate(c.getString(c.getColumnIndex("DeletedDate")));
                }
                asMeasurement.setIsDeleted(c.getInt(c.getColumnIndex("IsDeleted")) == 1 ? true : false);
                if (c.getString(c.getColumnIndex("GlobalTime")) != null) {
                    asMeasurement.setGlobalTime(c.getString(c.getColumnIndex("GlobalTime")));
                }
                asMeasurement.setSource(c.getString(c.getColumnIndex("Source")));
                if (c.getString(c.getColumnIndex("UpdatedSource")) != null) {
                    asMeasurement.setUpdatedSource(c.getString(c.getColumnIndex("UpdatedSource")));
                }
                asMeasurement.setIsPartiallyTransferData(c.getInt(c.getColumnIndex("IsPartiallyTransferData")) == 1);
                asMeasurement.setComment(c.getString(c.getColumnIndex("Comment")));
                mASMeasurementList.add(asMeasurement);
            }
        }
        c.close();
        return mASMeasurementList;
    }

    /**
     * Returns each distinct MeasurementDate the user has among non-deleted rows, in no set order.
     * The result is empty when the user has none.
     */
    public ArrayList<String> getActivitySensorDatesForDiary(int nCurUserId)
    {
        SQLiteDatabase sqLiteDatabase = DatabaseManager.getInstance().openDatabase();
        // The id is wrapped in quotes here, so UserId is compared with a text literal.
        Cursor cursor = sqLiteDatabase.rawQuery("SELECT DISTINCT MeasurementDate FROM ASMeasurements where UserId = '" + nCurUserId + "' and ifnull(IsDeleted,0) = 0" , null);
        ArrayList<String> measurementDateList = new ArrayList<>();
        if (cursor != null && cursor.moveToFirst()) {
            do {
                // Column 0 is the only selected column, MeasurementDate.
                measurementDateList.add(cursor.getString(0));
            } while (cursor.moveToNext());
        }
        cursor.close();
        DatabaseManager.getInstance().closeDatabase();
        return measurementDateList;
    }

    /**
     * Returns the medications linked to one ASMeasurementDetail through MeasurementMedicationRef.
     * Both the link row and the medication row must have IsDeleted equal to 0. A null IsDeleted
     * fails this test, unlike the ifNull checks in the other queries.
     */
    public ArrayList<Medication> getMedicationData(int nASMeasurementDetailId)
    {
        ArrayList<Medication> list = new ArrayList<>();
        Medication med;
        String query = "Select * From MeasurementMedicationRef mref,Medication m where m.IsDeleted=0 AND mref.IsDeleted=0 AND " +
                "m.MedicationId=mref.MedicationId and ASMeasurementDetailID=" + nASMeasurementDetailId;
        Cursor cursor = DatabaseManager.getInstance().openDatabase().rawQuery(query, null);
        // With no rows the list comes back empty and the cursor is still closed below.
        if (cursor.getCount() != 0)
        {
            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    med = new Medication();
                    med.setMedicationId(cursor.getInt(cursor.getColumnIndex("MedicationId")));
                    med.setMedicationName(cursor.getString(cursor.getColumnIndex("MedicationName")));
                    med.setDoseUnit(cursor.getString(cursor.getColumnIndex("DoseUnit")));
                    // The column is named Dose but is stored through setDoseValue.
                    med.setDoseValue(cursor.getDouble(cursor.getColumnIndex("Dose")));
                    med.setStrength(cursor.getDouble(cursor.getColumnIndex("Strength")));
                    med.setStrengthUnit(cursor.getString(cursor.getColumnIndex("StrengthUnit")));
                    med.setHowTaken(cursor.getString(cursor.getColumnIndex("HowTaken")));
                    med.setHowOftenTaken(cursor.getString(cursor.getColumnIndex("HowOftenTaken")));
                    med.setReasonForTaking(cursor.getString(cursor.getColumnIndex("ReasonForTaking")));
                    med.setNote(cursor.getString(cursor.getColumnIndex("Note")));
                    med.setSource(cursor.getString(cursor.getColumnIndex("Source")));
                    list.add(med);
                    // Advancing at the end of the body is what ends the loop once isAfterLast()
                    // turns true.
                    cursor.moveToNext();
                }
            }
        }
        cursor.close();
        DatabaseManager.getInstance().closeDatabase();
        return list;
    }


    /**
     * Returns the newest non-deleted detail row of Constants.USER_ID by MeasurementTime. When no
     * row exists or the query throws, the caller gets a fresh, unfilled ASMeasurementDetail, never
     * null.
     */
    public ASMeasurementDetail getLastAsMeasurementDetail()
    {
        ASMeasurementDetail asMeasurementDetail = new ASMeasurementDetail();
        // MeasurementTime is ordered as stored, so "newest" follows the sort order of that
        // column's values.
        String query = "Select * from ASMeasurementDetails where UserId = " + Constants.USER_ID + " AND ifNull(IsDeleted, 0) = 0 Order by MeasurementTime DESC limit 1";
        try
        {
            SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
            Cursor cursor = db.rawQuery(query, null);

            if (cursor != null && (cursor.getCount() > 0))
            {
                // LIMIT 1 means this body runs at most once.
                while (cursor.moveToNext())
                {
                    asMeasurementDetail.setASMeasurementDetailId(cursor.getInt(cursor.getColumnIndex("ASMeasurementDetailId")));
                    asMeasurementDetail.setASMeasurementId(cursor.getInt(cursor.getColumnIndex("ASMeasurementID")));
                    asMeasurementDetail.setUserId(cursor.getInt(cursor.getColumnIndex("UserId")));

                    asMeasurementDetail.setMeasurementDate(cursor.getString(cursor.getColumnIndex("MeasurementDate")));
                    // MeasurementTime is only copied when present, so a null keeps the object's
                    // default.
                    if (cursor.getString(cursor.getColumnIndex("MeasurementTime")) != null) {
                        asMeasurementDetail.setMeasurementTime(cursor.getString(cursor.getColumnIndex("MeasurementTime")));
                    }
                    asMeasurementDetail.setNormalDuration(cursor.getInt(cursor.getColumnIndex("NormalDuration")));
                    asMeasurementDetail.setIntensiveDuration(cursor.getInt(cursor.getColumnIndex("IntensiveDuration")));

                    asMeasurementDetail.setStepWalked(cursor.getInt(cursor.getColumnIndex("StepWalked")));
                    asMeasurementDetail.setStepRun(cursor.getInt(cursor.getColumnIndex("StepRun")));
                    asMeasurementDetail.setDeviceId(cursor.getInt(cursor.getColumnIndex("DeviceId")));
                    asMeasurementDetail.setComment(cursor.getString(cursor.getColumnIndex("Comment")));
                    // Only the value 1 maps to true for these flags. A null reads as 0 and maps to
                    // false.
                    asMeasurementDetail.setIncludeInGraph(cursor.getInt(cursor.getColumnIndex("IncludeInGraph")) == 1 ? true : false);

                    asMeasurementDetail.setIsAddedManually(cursor.getInt(cursor.getColumnIndex("IsAddedManually")) == 1 ? true : false);
                    asMeasurementDetail.setIsUpdatedManually(cursor.getInt(cursor.getColumnIndex("IsUpdatedManually")) == 1 ? true : false);


                    if (cursor.getString(cursor.getColumnIndex("CreatedDate")) != null) {
                        asMeasurementDetail.setCreatedDate(cursor.getString(cursor.getColumnIndex("CreatedDate")));
                    }
                    if (cursor.getString(cursor.getColumnIndex("UpdatedDate")) != null) {
                        asMeasurementDetail.setUpdatedDate(cursor.getString(cursor.getColumnIndex("UpdatedDate")));
                    }
                    asMeasurementDetail.setRevision(cursor.getInt(cursor.getColumnIndex("Revision")));
                    if (cursor.getString(cursor.getColumnIndex("DeletedDate")) != null) {
                        asMeasurementDetail.setDeletedDate(cursor.getString(cursor.getColumnIndex("DeletedDate")));
                    }
                    asMeasurementDetail.setIsDeleted(cursor.getInt(cursor.getColumnIndex("IsDeleted")) == 1 ? true : false);
                    if (cursor.getString(cursor.getColumnIndex("GlobalTime")) != null) {
                        asMeasurementDetail.setGlobalTime(cursor.getString(cursor.getColumnIndex("GlobalTime")));
                    }
                    asMeasurementDetail.setSource(cursor.getString(cursor.getColumnIndex("Source")));
                    if (cursor.getString(cursor.getColumnIndex("UpdatedSource")) != null) {
                        asMeasurementDetail.setUpdatedSource(cursor.getString(cursor.getColumnIndex("UpdatedSource")));
                    }

                    asMeasurementDetail.setComment(cursor.getString(cursor.getColumnIndex("Comment")));
                }
            }
            cursor.close();
        } catch(Exception ex) {
            Log.e(TAG, "selectASMeasurementDetailsByUserId : " + ex);
            log.error(TAG + ":selectASMeasurementDetailsByUserId", ex);
        } finally {
            // Releases the handle whether or not the row could be read.
            DatabaseManager.getInstance().closeDatabase();
        }
        return asMeasurementDetail;
    }

    /**
     * Formats a date as "yyyy-MM-dd HH:mm:ss" in the default time zone. With bAdjustTime the time
     * part becomes midnight, e.g. 2020-03-05 14:30:12 gives "2020-03-05 00:00:00". Returns "" if
     * formatting throws, for example on a null date.
     */
    public String stringFromDate(Date date, boolean bAdjustTime) {
        String convDate = "";
        try {
            // Calendar holding the given date
            Calendar cal = Calendar.getInstance();
            cal.setTime(date);
            if(bAdjustTime) {
                // HOUR_OF_DAY is used, not HOUR, so the result is midnight and not noon for
                // afternoon times.
                cal.set(Calendar.HOUR_OF_DAY,0);  //set hours to zero
                cal.set(Calendar.MINUTE, 0); // set minutes to zero
                cal.set(Calendar.SECOND, 0); //set seconds to zero
            }

            // Milliseconds are left as they were, but the pattern does not print them, so they
            // cannot change the output.
            Date now = cal.getTime();
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            convDate = dateFormat.format(now);

        } catch (Exception e) { e.printStackTrace(); }
        return convDate;
    }

    public void SelectGraphInitialValuesByUserId () {
    }

    // Rethrows any throwable without declaring it
    private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
