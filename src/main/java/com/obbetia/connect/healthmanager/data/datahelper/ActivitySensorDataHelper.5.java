package com.obbetia.connect.healthmanager.data.datahelper;

import android.content.ContentValues;
import android.util.Log;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.gardedex.connect.HealthForYou.logger.Logger;
import com.gardedex.connect.HealthForYou.logger.LoggerFactory;
import com.gardedex.connect.HealthForYou.logger.dbmanager.DatabaseManager;
import com.dalnenor.bleapi.ASMeasurement;
import com.dalnenor.bleapi.ASMeasurementDetail;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

/**
 * Reads and updates rows of the ASMeasurements and ASMeasurementDetails tables. Every method opens
 * the database through DatabaseManager and closes it in finally. Errors are logged and swallowed,
 * so callers only see null or 0, never an exception.
 */
public class ActivitySensorDataHelper {

    private final Logger log = LoggerFactory.getLogger(ActivitySensorDataHelper.class);

    private static final String TAG;

    /**
     * selects asMeasurement for overview from the start of yesterday onwards
     *
     * @param userId of user
     * @return the asMeasurements as ArrayList, or null if none were found
     */
    public ArrayList<ASMeasurement> selectLastASMeasurementsForOverviewByUserId(int userId) {

        // Stays null when no row matches or the query throws, so callers must check for null
        // rather than an empty list. If an exception hits partway through the loop, the rows read
        // so far are returned.
        ArrayList<ASMeasurement> asMeasurements = null;

        try {

            // get database instance
            SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();

            // This pattern is the text form that SQLite date() parses. The threshold is embedded
            // as a literal in the SQL, so changing the pattern breaks the comparison.
            SimpleDateFormat _24HourSDF =
                    new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

            Calendar cal = Calendar.getInstance();
            cal.setTime(new Date());

            // lenient hour -24 rolls back to the start of yesterday
            cal.set(Calendar.HOUR_OF_DAY, -24);
            cal.set(Calendar.MINUTE, 0);
            cal.set(Calendar.SECOND, 0);

            // Only the day part matters, because the query compares date(MeasurementDate) with
            // date(threshold). Zeroing minutes and seconds does not change the result. For
            // example, at 15:30 on day D the threshold becomes 00:00:00 on day D-1, so rows from
            // yesterday and today match.
            String thresholdDate = _24HourSDF.format(cal.getTime());

            // get cursor
            Cursor cursor = db.rawQuery(String.format(Locale.getDefault(),
                    "Select * From ASMeasurements where UserId = %d And ifNull(IsDeleted, 0) = 0 And date(MeasurementDate) >= date('%s') order by MeasurementDate desc",
                    userId, thresholdDate), null);

            // check if cursor is filled
            if (cursor != null && cursor.getCount() > 0) {
                // initialize array list
                asMeasurements = new ArrayList<ASMeasurement>();

                // Rows arrive newest first because of "order by MeasurementDate desc", so index 0
                // is the latest measurement.
                while (cursor.moveToNext()) {

                    // create new object
                    ASMeasurement asMeasurement = new ASMeasurement();

                    // set into the object
                    asMeasurement.setASMeasurementId(
                            cursor.getInt(cursor.getColumnIndex("ASMeasurementID")));
                    asMeasurement.setUserId(cursor.getInt(cursor.getColumnIndex("UserId")));
                    asMeasurement.setMeasurementDate(
                            cursor.getString(cursor.getColumnIndex("MeasurementDate")));
                    asMeasurement.setDailyCalConsumption(
                            cursor.getDouble(cursor.getColumnIndex("DailyCalConsumption")));
                    asMeasurement.setFatBurntGram(
                            cursor.getInt(cursor.getColumnIndex("FatBurntGram")));
                    asMeasurement.setFatBurntOunce(
                            cursor.getInt(cursor.getColumnIndex("FatBurntOunce")));
                    asMeasurement.setSmileLevel(cursor.getInt(cursor.getColumnIndex("SmileLevel")));
                    asMeasurement.setTotalDuration(
                            cursor.getInt(cursor.getColumnIndex("TotalDuration")));
                    asMeasurement.setTotalNormalDuration(
                            cursor.getInt(cursor.getColumnIndex("TotalNormalDuration")));
                    asMeasurement.setTotalIntensiveDuration(
                            cursor.getInt(cursor.getColumnIndex("TotalIntensiveDuration")));
                    asMeasurement.setTotalSteps(
                            cursor.getInt(cursor.getColumnIndex("TotalSteps")));
                    asMeasurement.setTotalStepsWalked(
                            cursor.getInt(cursor.getColumnIndex("TotalStepsWalked")));
                    asMeasurement.setTotalStepsRun(
                            cursor.getInt(cursor.getColumnIndex("TotalStepsRun")));
                    asMeasurement.setTotalDistanceKm(
                            cursor.getDouble(cursor.getColumnIndex("TotalDistanceKm")));
                    asMeasurement.setTotalNormalDistanceKm(
                            cursor.getInt(cursor.getColumnIndex("TotalNormalDistanceKm")));
                    asMeasurement.setTotalIntensiveDistanceKm(
                            cursor.getInt(cursor.getColumnIndex("TotalIntensiveDistanceKm")));
                    asMeasurement.setTotalDistanceMiles(
                            cursor.getDouble(cursor.getColumnIndex("TotalDistanceMiles")));
                    asMeasurement.setTotalNormalDistanceMiles(
                            cursor.getInt(cursor.getColumnIndex("TotalNormalDistanceMiles")));
                    asMeasurement.setTotalIntensiveDistanceMiles(
                            cursor.getInt(cursor.getColumnIndex("TotalIntensiveDistanceMiles")));
                    asMeasurement.setStrideWalkCm(
                            cursor.getInt(cursor.getColumnIndex("StrideWalkCm")));
                    asMeasurement.setStrideRunCm(
                            cursor.getInt(cursor.getColumnIndex("StrideRunCm")));
                    asMeasurement.setDeviceId(cursor.getInt(cursor.getColumnIndex("DeviceId")));
                    asMeasurement.setBMR(cursor.getInt(cursor.getColumnIndex("BMR")));
                    asMeasurement.setGoal(cursor.getInt(cursor.getColumnIndex("Goal")));
                    asMeasurement.setGoalUnit(cursor.getInt(cursor.getColumnIndex("GoalUnit")));
                    asMeasurement
                            .setCalorieGoal(cursor.getInt(cursor.getColumnIndex("CalorieGoal")));

                    // A NULL column leaves the object's own default in place instead of setting
                    // null. The same applies to UpdatedDate, DeletedDate, GlobalTime and
                    // UpdatedSource below.
                    if (cursor.getString(cursor.getColumnIndex("CreatedDate")) != null) {
                        asMeasurement.setCreatedDate(
                                cursor.getString(cursor.getColumnIndex("CreatedDate")));
                    }

                    if (cursor.getString(cursor.getColumnIndex("UpdatedDate")) != null) {
                        asMeasurement.setUpdatedDate(
                                cursor.getString(cursor.getColumnIndex("UpdatedDate")));
                    }

                    asMeasurement.setRevision(cursor.getInt(cursor.getColumnIndex("Revision")));

                    if (cursor.getString(cursor.getColumnIndex("DeletedDate")) != null) {
                        asMeasurement.setDeletedDate(
                                cursor.getString(cursor.getColumnIndex("DeletedDate")));
                    }

                    // Only the value 1 maps to true. The query already drops rows where IsDeleted
                    // is not 0 or NULL, so rows read here come out false.
                    asMeasurement.setIsDeleted(cursor.getInt(cursor.getColumnIndex("IsDeleted")) == 1);

                    if (cursor.getString(cursor.getColumnIndex("GlobalTime")) != null) {
                        asMeasurement.setGlobalTime(
                                cursor.getString(cursor.getColumnIndex("GlobalTime")));
                    }

                    // Source is copied even when NULL. updateASMeasurement later needs it to be
                    // non-null and to contain "ASM".
                    asMeasurement.setSource(cursor.getString(cursor.getColumnIndex("Source")));

                    if (cursor.getString(cursor.getColumnIndex("UpdatedSource")) != null) {
                        asMeasurement.setUpdatedSource(
                                cursor.getString(cursor.getColumnIndex("UpdatedSource")));
                    }

                    // Only the value 1 maps to true. Any other value, including NULL, gives false.
                    asMeasurement.setIsPartiallyTransferData(
                            cursor.getInt(cursor.getColumnIndex("IsPartiallyTransferData")) == 1);

                    asMeasurement.setComment(
                            cursor.getString(cursor.getColumnIndex("Comment")));

                    // add object to array list
                    asMeasurements.add(asMeasurement);
                }
            }

            // closing cursor
            cursor.close();

        } catch (Exception e) {
            Log.e(TAG, "selectLastASMeasurementsForOverviewByUserId() : " + e);
            log.error(TAG + ":selectLastASMeasurementsForOverviewByUserId()", e);
        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }

        //return array list
        return asMeasurements;
    }

    /**
     * selects asMeasurement for HC for today
     *
     * @param userId of user
     * @return at most one asMeasurement of today as ArrayList, or null if none was found
     */
    public ArrayList<ASMeasurement> selectLastASMeasurementsForOverviewByUserIdForHC(int userId) {

        // Stays null when there is no row for today or when the query throws.
        ArrayList<ASMeasurement> asMeasurements = null;

        try {

            // get database instance
            SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();

            SimpleDateFormat todaySDF =
                    new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

            Calendar cal = Calendar.getInstance();
            cal.setTime(new Date());

            // The threshold is the current moment. Only its date is compared, so this selects rows
            // whose MeasurementDate falls on today's local date.
            String thresholdDate = todaySDF.format(cal.getTime());

            // get cursor
            Cursor cursor = db.rawQuery(String.format(Locale.getDefault(),
                    "Select * From ASMeasurements where UserId = %d And ifNull(IsDeleted, 0) = 0 And date(MeasurementDate) == date('%s') limit 1",
                    userId, thresholdDate), null);

            // check if cursor is filled
            if (cursor != null && cursor.getCount() > 0) {
                // initialize array list
                asMeasurements = new ArrayList<ASMeasurement>();

                // "limit 1" means this loop runs at most once. The query has no ordering, so when
                // several rows exist for today, which one is returned is left to SQLite.
                while (cursor.moveToNext()) {

                    // create new object
                    ASMeasurement asMeasurement = new ASMeasurement();

                    // set into the object
                    asMeasurement.setASMeasurementId(
                            cursor.getInt(cursor.getColumnIndex("ASMeasurementID")));
                    asMeasurement.setUserId(cursor.getInt(cursor.getColumnIndex("UserId")));
                    asMeasurement.setMeasurementDate(
                            cursor.getString(cursor.getColumnIndex("MeasurementDate")));
                    asMeasurement.setDailyCalConsumption(
                            cursor.getDouble(cursor.getColumnIndex("DailyCalConsumption")));
                    asMeasurement.setFatBurntGram(
                            cursor.getInt(cursor.getColumnIndex("FatBurntGram")));
                    asMeasurement.setFatBurntOunce(
                            cursor.getInt(cursor.getColumnIndex("FatBurntOunce")));
                    asMeasurement.setSmileLevel(cursor.getInt(cursor.getColumnIndex("SmileLevel")));
                    asMeasurement.setTotalDuration(
                            cursor.getInt(cursor.getColumnIndex("TotalDuration")));
                    asMeasurement.setTotalNormalDuration(
                            cursor.getInt(cursor.getColumnIndex("TotalNormalDuration")));
                    asMeasurement.setTotalIntensiveDuration(
                            cursor.getInt(cursor.getColumnIndex("TotalIntensiveDuration")));
                    asMeasurement.setTotalSteps(
                            cursor.getInt(cursor.getColumnIndex("TotalSteps")));
                    asMeasurement.setTotalStepsWalked(
                            cursor.getInt(cursor.getColumnIndex("TotalStepsWalked")));
                    asMeasurement.setTotalStepsRun(
                            cursor.getInt(cursor.getColumnIndex("TotalStepsRun")));
                    asMeasurement.setTotalDistanceKm(
                            cursor.getDouble(cursor.getColumnIndex("TotalDistanceKm")));
                    asMeasurement.setTotalNormalDistanceKm(
                            cursor.getInt(cursor.getColumnIndex("TotalNormalDistanceKm")));
                    asMeasurement.setTotalIntensiveDistanceKm(
                            cursor.getInt(cursor.getColumnIndex("TotalIntensiveDistanceKm")));
                    asMeasurement.setTotalDistanceMiles(
                            cursor.getDouble(cursor.getColumnIndex("TotalDistanceMiles")));
                    asMeasurement.setTotalNormalDistanceMiles(
                            cursor.getInt(cursor.getColumnIndex("TotalNormalDistanceMiles")));
                    asMeasurement.setTotalIntensiveDistanceMiles(
                            cursor.getInt(cursor.getColumnIndex("TotalIntensiveDistanceMiles")));
                    asMeasurement.setStrideWalkCm(
                            cursor.getInt(cursor.getColumnIndex("StrideWalkCm")));
                    asMeasurement.setStrideRunCm(
                            cursor.getInt(cursor.getColumnIndex("StrideRunCm")));
                    asMeasurement.setDeviceId(cursor.getInt(cursor.getColumnIndex("DeviceId")));
                    asMeasurement.setBMR(cursor.getInt(cursor.getColumnIndex("BMR")));
                    asMeasurement.setGoal(cursor.getInt(cursor.getColumnIndex("Goal")));
                    asMeasurement.setGoalUnit(cursor.getInt(cursor.getColumnIndex("GoalUnit")));
                    asMeasurement
                            .setCalorieGoal(cursor.getInt(cursor.getColumnIndex("CalorieGoal")));

                    if (cursor.getString(cursor.getColumnIndex("CreatedDate")) != null) {
                        asMeasurement.setCreatedDate(
                                cursor.getString(cursor.getColumnIndex("CreatedDate")));
                    }

                    if (cursor.getString(cursor.getColumnIndex("UpdatedDate")) != null) {
                        asMeasurement.setUpdatedDate(
                                cursor.getString(cursor.getColumnIndex("UpdatedDate")));
                    }

                    asMeasurement.setRevision(cursor.getInt(cursor.getColumnIndex("Revision")));

                    if (cursor.getString(cursor.getColumnIndex("DeletedDate")) != null) {
                        asMeasurement.setDeletedDate(
                                cursor.getString(cursor.getColumnIndex("DeletedDate")));
                    }

                    asMeasurement.setIsDeleted(cursor.getInt(cursor.getColumnIndex("IsDeleted")) == 1);

                    if (cursor.getString(cursor.getColumnIndex("GlobalTime")) != null) {
                        asMeasurement.setGlobalTime(
                                cursor.getString(cursor.getColumnIndex("GlobalTime")));
                    }

                    asMeasurement.setSource(cursor.getString(cursor.getColumnIndex("Source")));

                    if (cursor.getString(cursor.getColumnIndex("UpdatedSource")) != null) {
                        asMeasurement.setUpdatedSource(
                                cursor.getString(cursor.getColumnIndex("UpdatedSource")));
                    }

                    asMeasurement.setIsPartiallyTransferData(
                            cursor.getInt(cursor.getColumnIndex("IsPartiallyTransferData")) == 1);

                    asMeasurement.setComment(
                            cursor.getString(cursor.getColumnIndex("Comment")));

                    // add object to array list
                    asMeasurements.add(asMeasurement);
                }
            }

            // closing cursor
            cursor.close();

        } catch (Exception e) {
            Log.e(TAG, "selectLastASMeasurementsForOverviewByUserIdForHC() : " + e);
            log.error(TAG + ":selectLastASMeasurementsForOverviewByUserIdForHC()", e);
        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }

        //return array list
        return asMeasurements;
    }

    /**
     * Check for duplicate duration for update.
     *
     * @param asMeasurementDetail instance of object ASMeasurementDetail
     * @return the int
     */
    public int checkForDuplicateASMeasurementDetailForUpdate(
            ASMeasurementDetail asMeasurementDetail) {

        // Returns 0 both when no duplicate exists and when the query throws, so a failure reads as
        // "no duplicate".
        int numberOfRecords = 0;

        try {

            // get database instance
            SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();

            // set where condition
            String mWhereClause =
                    "UserId = ? and MeasurementDate = ? AND MeasurementTime = ? and ifnull(IsDeleted,0) = 0 AND ASMeasurementDetailID <> ?";
            // A duplicate is another live detail with the same user, MeasurementDate and
            // MeasurementTime. The record's own ASMeasurementDetailID is excluded so that
            // re-saving it does not count itself.
            String[] mWhereArgs = {String.valueOf(asMeasurementDetail.getUserId()),
                    asMeasurementDetail.getMeasurementDate(),
                    asMeasurementDetail.getMeasurementTime(),
                    String.valueOf(asMeasurementDetail.getASMeasurementDetailId())};
            // The column is looked up by the literal name "count(*)" below, so this string must
            // match exactly.
            String[] mColumns = new String[] {"count(*)"};

            // create cursor
            Cursor cursor = db
                    .query("ASMeasurementDetails", mColumns, mWhereClause, mWhereArgs, null, null,
                            null);

            // check if cursor is not empty
            if (cursor != null && cursor.getCount() > 0) {
                // An aggregate count always yields exactly one row, 0 or more, even when nothing
                // matches.
                cursor.moveToFirst();
                numberOfRecords = cursor.getInt(cursor.getColumnIndex(mColumns[0]));
            }

            // closing cursor
            cursor.close();

        } catch (Exception e) {
            Log.e(TAG, "checkForDuplicateASMeasurementDetailForUpdate : " + e);
            log.error(TAG + ":checkForDuplicateASMeasurementDetailForUpdate", e);
        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }

        return numberOfRecords;
    }

    /**
     * Update as measurement.
     *
     * @param asMeasurement instant of object ASMeasurement
     * @return the int
     */
    public int updateASMeasurement(ASMeasurement asMeasurement) {

        int updated = 0;

        try {

            // A single Date feeds both strings so that UpdatedDate and GlobalTime describe the
            // same instant in two forms.
            Date date = new Date();

            // date format
            SimpleDateFormat dateFormat =
                    new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            String strDate = dateFormat.format(date);
            SimpleDateFormat globalSDF =
                    new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.getDefault());
            // GlobalTime is UTC with milliseconds, while UpdatedDate above is local device time
            // without them. For example, 12:00:00 in a UTC+2 zone gives UpdatedDate "…12:00:00"
            // and GlobalTime "…T10:00:00.000".
            globalSDF.setTimeZone(TimeZone.getTimeZone("UTC"));
            String globalDate = globalSDF.format(date);

            // Keeps Source from "ASM" onward and replaces everything before it with the app and
            // device prefix. For example, "abcASM7" becomes the prefix plus "ASM7". If Source is
            // null or lacks "ASM", this throws. The exception is caught, nothing is written, and 0
            // is returned.
            String updatedSource = asMeasurement.getSource();
            // GlobalTime, UpdatedDate and UpdatedSource are set on the caller's object before the
            // write. The object keeps these values even when the update then fails or matches no
            // row.
            updatedSource = Constants.APP_TYPE_AND_VERSION + Constants.APP_DEVICE_ID +
                    updatedSource.substring(updatedSource.indexOf("ASM"), updatedSource.length());

            // update global time
            asMeasurement.setGlobalTime(globalDate);

            // update database UpdatedDate
            asMeasurement.setUpdatedDate(strDate);

            // update the updated Source
            asMeasurement.setUpdatedSource(updatedSource);

            // get database instance
            SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();

            // create content values object
            ContentValues contentValues = new ContentValues();

            // set data into content values
            contentValues.put("SmileLevel", asMeasurement.getSmileLevel());
            // Only measurement values and sync fields are written. UserId, MeasurementDate,
            // DeviceId, Source, BMR, CalorieGoal, Goal and GoalUnit keep their stored values. Use
            // updateASMeasurementGoal to change the goal.
            contentValues.put("TotalDuration", asMeasurement.getTotalDuration());
            contentValues.put("TotalNormalDuration", asMeasurement.getTotalNormalDuration());
            contentValues.put("TotalIntensiveDuration", asMeasurement.getTotalIntensiveDuration());
            contentValues.put("TotalSteps", asMeasurement.getTotalSteps());
            contentValues.put("TotalStepsWalked", asMeasurement.getTotalStepsWalked());
            contentValues.put("TotalStepsRun", asMeasurement.getTotalStepsRun());
            contentValues.put("TotalDistanceKm", asMeasurement.getTotalDistanceKm());
            contentValues.put("TotalNormalDistanceKm", asMeasurement.getTotalNormalDistanceKm());
            contentValues.put("TotalIntensiveDistanceKm",
                    asMeasurement.getTotalIntensiveDistanceKm());
            contentValues.put("TotalDistanceMiles", asMeasurement.getTotalDistanceMiles());
            contentValues.put("TotalNormalDistanceMiles",
                    asMeasurement.getTotalNormalDistanceMiles());
            contentValues.put("TotalIntensiveDistanceMiles",
                    asMeasurement.getTotalIntensiveDistanceMiles());
            contentValues.put("StrideWalkCm", asMeasurement.getStrideWalkCm());
            contentValues.put("StrideRunCm", asMeasurement.getStrideRunCm());
            contentValues.put("UpdatedDate", asMeasurement.getUpdatedDate());
            // Revision is written exactly as the caller set it. It is not incremented here.
            contentValues.put("Revision", asMeasurement.getRevision());
            contentValues.put("GlobalTime", asMeasurement.getGlobalTime());
            contentValues.put("UpdatedSource", asMeasurement.getUpdatedSource());
            contentValues.put("DailyCalConsumption", asMeasurement.getDailyCalConsumption());

            // A null comment is written as NULL and clears any stored comment.
            contentValues.put("Comment", asMeasurement.getComment());

            Log.e("GLOBAL TIME", "Update inside updatedDate " + strDate);
            Log.e("GLOBAL TIME", "Update inside " + asMeasurement.getGlobalTime());

            // get updated
            updated = db.update("ASMeasurements", contentValues,
                    "ASMeasurementID=? And ifNull(IsDeleted, 0) = 0",
                    new String[] {String.valueOf(asMeasurement.getASMeasurementId())});

            // check if update successful
            if (updated > 0) {
                // insert asMeasurement in history
                insertASMeasurementHistory(asMeasurement.getASMeasurementId());
            }

        } catch (Exception ex) {
            ex.printStackTrace();

            Log.e(TAG, "updateASMeasurement : " + ex);
            log.error(TAG + " updateASMeasurement - error:" + Log.getStackTraceString(ex));
        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }

        // Counts rows changed. It is 0 when the id does not exist, the row is soft-deleted (the
        // where clause excludes it), or any earlier step threw. A history row is added only when
        // this is above 0.
        return updated;
    }

    /**
     * Update as measurement together with its goal and goal unit.
     *
     * @param asMeasurement instant of object ASMeasurement
     * @return the int
     */
    public int updateASMeasurementGoal(ASMeasurement asMeasurement) {

        int updated = 0;

        try {

            Date date = new Date();

            // date format
            SimpleDateFormat dateFormat =
                    new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            String strDate = dateFormat.format(date);
            SimpleDateFormat globalSDF =
                    new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.getDefault());
            // GlobalTime is in UTC, while UpdatedDate from the same Date is in local time.
            globalSDF.setTimeZone(TimeZone.getTimeZone("UTC"));
            String globalDate = globalSDF.format(date);

            // As in updateASMeasurement, Source must be non-null and contain "ASM". Otherwise the
            // exception is caught and 0 is returned without writing.
            String updatedSource = asMeasurement.getSource();
            updatedSource = Constants.APP_TYPE_AND_VERSION + Constants.APP_DEVICE_ID +
                    updatedSource.substring(updatedSource.indexOf("ASM"), updatedSource.length());

            // update global time
            asMeasurement.setGlobalTime(globalDate);

            // update database UpdatedDate
            asMeasurement.setUpdatedDate(strDate);

            // update the updated Source
            asMeasurement.setUpdatedSource(updatedSource);

            // get database instance
            SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();

            // create content values object
            ContentValues contentValues = new ContentValues();

            // set data into content values
            contentValues.put("SmileLevel", asMeasurement.getSmileLevel());
            contentValues.put("TotalDuration", asMeasurement.getTotalDuration());
            contentValues.put("TotalNormalDuration", asMeasurement.getTotalNormalDuration());
            contentValues.put("TotalIntensiveDuration", asMeasurement.getTotalIntensiveDuration());
            contentValues.put("TotalSteps", asMeasurement.getTotalSteps());
            contentValues.put("TotalStepsWalked", asMeasurement.getTotalStepsWalked());
            contentValues.put("TotalStepsRun", asMeasurement.getTotalStepsRun());
            contentValues.put("TotalDistanceKm", asMeasurement.getTotalDistanceKm());
            contentValues.put("TotalNormalDistanceKm", asMeasurement.getTotalNormalDistanceKm());
            contentValues.put("TotalIntensiveDistanceKm",
                    asMeasurement.getTotalIntensiveDistanceKm());
            contentValues.put("TotalDistanceMiles", asMeasurement.getTotalDistanceMiles());
            contentValues.put("TotalNormalDistanceMiles",
                    asMeasurement.getTotalNormalDistanceMiles());
            contentValues.put("TotalIntensiveDistanceMiles",
                    asMeasurement.getTotalIntensiveDistanceMiles());
            contentValues.put("StrideWalkCm", asMeasurement.getStrideWalkCm());
            contentValues.put("StrideRunCm", asMeasurement.getStrideRunCm());
            contentValues.put("UpdatedDate", asMeasurement.getUpdatedDate());
            contentValues.put("Revision", asMeasurement.getRevision());
            contentValues.put("GlobalTime", asMeasurement.getGlobalTime());
            contentValues.put("UpdatedSource", asMeasurement.getUpdatedSource());
            contentValues.put("DailyCalConsumption", asMeasurement.getDailyCalConsumption());

            contentValues.put("Comment", asMeasurement.getComment());
            // Goal and GoalUnit are the only columns this method writes beyond
            // updateASMeasurement. Everything else, including the Source rewrite and the history
            // insert, behaves the same.
            contentValues.put("Goal", asMeasurement.getGoal());
            contentValues.put("GoalUnit", asMeasurement.getGoalUnit());

            Log.e("GLOBAL TIME", "Update inside updatedDate " + strDate);
            Log.e("GLOBAL TIME", "Update inside " + asMeasurement.getGlobalTime());

            // get updated
            updated = db.update("ASMeasurements", contentValues,
                    "ASMeasurementID=? And ifNull(IsDeleted, 0) = 0",
                    new String[] {String.valueOf(asMeasurement.getASMeasurementId())});

            // check if update successful
            if (updated > 0) {
                // insert asMeasurement in history
                insertASMeasurementHistory(asMeasurement.getASMeasurementId());
            }

        } catch (Exception ex) {
            ex.printStackTrace();

            Log.e(TAG, "updateASMeasurement : " + ex);
            log.error(TAG + ":updateASMeasurement", ex);
        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }

        // Returns 0 when the row is missing, soft-deleted, or an exception occurred. The history
        // insert runs only when at least one row changed.
        return updated;
    }

}
