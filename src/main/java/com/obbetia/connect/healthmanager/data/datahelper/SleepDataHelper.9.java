package com.obbetia.connect.healthmanager.data.datahelper;
import android.util.Log;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.gardedex.connect.HealthForYou.logger.Logger;
import com.gardedex.connect.HealthForYou.logger.LoggerFactory;
import com.gardedex.connect.HealthForYou.logger.dbmanager.DatabaseManager;
import com.dalnenor.bleapi.SleepMeasurements;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

/**
 * The Class SleepDataHelper perform database queries related to sleep.
 *
 */
public class SleepDataHelper {

    private static final String TAG;

    /**
     * Logger
     */
    private final Logger log = LoggerFactory.getLogger("api_log");

    /**
     * Returns list of sleep related to specified date and user
     *
     * @param mdate String containing date
     * @param uId   integer user identification
     * @return list of sleeps
     */
    public ArrayList<SleepMeasurements> SelectSleepMeasurementsByDate(String mdate, int uId) {
        Date parsedDate = new Date();
        SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        SimpleDateFormat outputFormat = new SimpleDateFormat("yyyy-MM-dd");
        // If parsing fails, the raw mdate is kept. The LIKE pattern then becomes mdate plus "%",
        // so an input without a time part still works as a prefix match.
        String measurementdate = mdate;
        try {
            // A successful parse cuts the value down to its yyyy-MM-dd part. Every row whose Date
            // text starts with that day then matches, whatever its time part.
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

            // uId is an int and is concatenated directly, while the date pattern is bound. Rows
            // are ordered newest day first, and within a day by descending SleepMasterId.
            String selectQuery = "Select * From SleepMaster where UserId = " + uId + " and Date LIKE ?" + " and ifnull(IsDeleted,0) = 0 Order By date(Date) desc, SleepMasterId desc";
            // The order of these names is the contract for the reads below: columns[i] must stay
            // the column read at index i. Adding a column means appending it, not inserting it.
            String[] columns = {"SleepMasterId", "UserId", "Date", "TotalSleep",
                    "DeepSleep", "LightSleep", "Awake", "GoalSleep", "Comment",
                    "IncludeInGraph", "IsAddedManually", "IsUpdatedManually",
                    "DeviceId", "CreatedDate", "UpdatedDate", "Revision",
                    "DeletedDate", "IsDeleted", "GlobalTime", "Source", "UpdatedSource", "SleepDetails", "VeryLightSleep"};
            // The trailing "%" makes this a prefix match on the Date text, not an equality test.
            Cursor cursor = database.rawQuery(selectQuery, new String[]{measurementdate + "%"});
            // The list is created only after the query returns. If rawQuery throws, the method
            // returns null; if no row matches, it returns an empty list.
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
                    // Only a stored value of exactly 1 counts as true; any other value yields
                    // false. The same rule applies to the other flag columns.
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
                    // A NULL column leaves the model's own default in place instead of setting
                    // null. Comment and Source have no such check and may be set to null.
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
                    // Source is copied without a null check, unlike UpdatedSource below.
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
            // This pairs the openDatabase call at the top of the method with a closeDatabase call.
            // The finally block makes it run on the failure path too.
            if (database != null && database.isOpen()) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }
        return sleepMeasurementsList;
    }


    /**
     * Returns the sleep measurements of all users whose Date lies between startDate and endDate
     * inclusive, skipping rows flagged deleted. Returns null if the query fails.
     */
    public ArrayList<SleepMeasurements> getSleepMeasurementData(String endDate, String startDate) {
        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
        ArrayList<SleepMeasurements> sleepMeasurementsList = null;
        try {

            // This query has no UserId filter, so rows of every user are returned.
            String selectQuery = "Select * From SleepMaster WHERE ifnull(IsDeleted,0) = 0 AND Date BETWEEN ? AND ?";
            String[] columns = {"SleepMasterId", "UserId", "Date", "TotalSleep",
                    "DeepSleep", "LightSleep", "Awake", "GoalSleep", "Comment",
                    "IncludeInGraph", "IsAddedManually", "IsUpdatedManually",
                    "DeviceId", "CreatedDate", "UpdatedDate", "Revision",
                    "DeletedDate", "IsDeleted", "GlobalTime", "Source", "UpdatedSource", "SleepDetails", "VeryLightSleep"};
            // The bind order is startDate then endDate, the reverse of the parameter order, so
            // startDate is the lower bound. BETWEEN is inclusive at both ends and compares the
            // Date text, so both bounds must use the same text format as the stored Date.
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
     * Returns each distinct Date text of the given user's non-deleted sleep rows, for the diary
     * view.
     */
    public ArrayList<String> getSleepDatesForDiary(int selUser) {
        // DISTINCT works on the full Date text, so two rows of the same day with different Date
        // text both appear. There is no ORDER BY, so the order of the returned dates is not fixed.
        String selectQuery = "SELECT DISTINCT Date FROM SleepMaster where UserId = '" + selUser + "' and ifnull(IsDeleted,0) = 0";

        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
        Cursor cursor = database.rawQuery(selectQuery, null);

        ArrayList<String> dates = new ArrayList<String>();
        // moveToFirst returns false on an empty result, so the loop body never runs for a user
        // without entries.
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
     * Returns the non-deleted medications linked to the sleep entry measureId through
     * MeasurementMedicationRef. Returns an empty list when there are none.
     */
    public ArrayList<Medication> getMedicationData(int measureId) {
        ArrayList<Medication> medicationArray = new ArrayList<Medication>();
        // IsDeleted is compared with "= 0" without ifnull, so rows whose IsDeleted is NULL in
        // either table are left out. The sleep queries in this class keep such rows.
        String selectQueryAllMedication = "Select * From MeasurementMedicationRef mref,Medication m where m.IsDeleted=0 AND mref.IsDeleted=0 AND m.MedicationId=mref.MedicationId and SleepMasterId=" + measureId;
        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();

        Cursor cursor = database.rawQuery(selectQueryAllMedication, null);
        // The loop walks the cursor with moveToFirst and isAfterLast. moveToNext at the end of the
        // body is what advances it, so removing that call would loop forever.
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
     * Counts the current user's non-deleted sleep rows in the inclusive Date range, using
     * Constants.USER_ID as the user.
     */
    public static int getSleepCount(String curdate, String startdate) {


        String selectQuery = "SELECT  * FROM SleepMaster WHERE UserId = " + Constants.USER_ID + " and ifnull(IsDeleted,0) = 0" + " AND Date BETWEEN ? AND ?";
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        // curdate is bound as the lower bound and startdate as the upper. If curdate sorts after
        // startdate, BETWEEN matches nothing and the count is 0.
        Cursor cursor = db.rawQuery(selectQuery, new String[]{curdate, startdate});

        int count = cursor.getCount();
        cursor.close();

        return count;
    }

    /**
     * Returns the sleep rows in the inclusive range firstDay to lastDay, newest day first. Returns
     * null if the query fails and an empty list when nothing matches.
     */
    public ArrayList<SleepMeasurements> selectSleepMeasurementsByUserIdDate(int uId, String firstDay, String lastDay) {
        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
        ArrayList<SleepMeasurements> bloodPressureMeasurementsList = null;
        try {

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
            // As in the other list queries, the list exists only if the query succeeded, so
            // callers must expect null.
            bloodPressureMeasurementsList = new ArrayList<SleepMeasurements>();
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
                    // The comparison yields true only for a stored 1, the same rule as the if/else
                    // flag reads.
                    sleepMeasurements.setIsDeleted((cursor.getInt(cursor.getColumnIndex(columns[17])) == 1));

                    if (cursor.getString(cursor.getColumnIndex(columns[18])) != null)
                        sleepMeasurements.setGlobalTime(cursor.getString(cursor.getColumnIndex(columns[18])));
                    sleepMeasurements.setSource(cursor.getString(cursor.getColumnIndex(columns[19])));
                    if (cursor.getString(cursor.getColumnIndex(columns[20])) != null)
                        sleepMeasurements.setUpdatedSource(cursor.getString(cursor.getColumnIndex(columns[20])));

                    if (cursor.getString(cursor.getColumnIndex(columns[21])) != null)
                        sleepMeasurements.setSleepDetailsJson(cursor.getString(cursor.getColumnIndex(columns[21])));
                    sleepMeasurements.setVeryLightSleep(cursor.getInt(cursor.getColumnIndex(columns[22])));

                    bloodPressureMeasurementsList.add(sleepMeasurements);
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
        return bloodPressureMeasurementsList;
    }

    /**
     * Returns a single sleep measurement for the given Date text, or null when no row matches or
     * the query fails.
     */
    public SleepMeasurements selectSleepMeasurementsByUserIdAndDate(int uId, String date) {
        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
        SleepMeasurements sleepMeasurements = null;
        try {
            // This is an exact equality on the Date text, so a stored value with a different time
            // part or format does not match.
            String selectQueryByDate = "UserId=? AND ifnull(IsDeleted,0) = 0" + " AND Date=?";
            String[] columns = {"SleepMasterId", "UserId", "Date", "TotalSleep",
                    "DeepSleep", "LightSleep", "Awake", "GoalSleep", "Comment",
                    "IncludeInGraph", "IsAddedManually", "IsUpdatedManually",
                    "DeviceId", "CreatedDate", "UpdatedDate", "Revision",
                    "DeletedDate", "IsDeleted", "GlobalTime", "Source", "UpdatedSource", "SleepDetails", "VeryLightSleep"};
            // The user filter binds Constants.USER_ID and never reads uId.
            Cursor cursor = database.query("SleepMaster", columns, selectQueryByDate,
                    new String[]{String.valueOf(Constants.USER_ID), date}, null, null,
                    "date(Date) DESC, SleepMasterId DESC");

            if (cursor != null && cursor.getCount() > 0) {
                sleepMeasurements = new SleepMeasurements();
                // Only the first row is read: the matching row with the highest SleepMasterId. Any
                // other rows for the same Date are ignored.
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
