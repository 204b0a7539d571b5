package com.obbetia.connect.healthmanager.data.datahelper;

import android.content.ContentValues;
import android.util.Log;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.core.util.Utilities;
import com.gardedex.connect.HealthForYou.logger.Logger;
import com.gardedex.connect.HealthForYou.logger.LoggerFactory;
import com.gardedex.connect.HealthForYou.logger.dbmanager.DatabaseManager;
import com.dalnenor.bleapi.ASMeasurement;
import com.dalnenor.bleapi.ASMeasurementDetail;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteStatement;

/**
 * Database helper for activity sensor measurements, their details and the average tables.
 */
public class ActivitySensorDataHelper {
    private static final String TAG;
    private final Logger log = LoggerFactory
            .getLogger(ActivitySensorDataHelper.class);

    /**
     * Method update the AS measurement details
     *
     * @param msd detail to update
     * @return number of updated rows
     */
    public int updateASMeasurementDetail(ASMeasurementDetail msd) {
        System.out.println("upMessuermentDetailsRect" + msd.getStepWalked());
        int retType = 0;
        try {

            String updatedSource = "";
            Date todayDate = new Date();
            // Both stamps come from one Date. UpdatedDate uses local time without millis, while
            // GlobalTime uses UTC with millis. For example, 14:30:00 local at UTC+2 gives
            // "…14:30:00" and "…T12:30:00.000".
            SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            String currentTime = sdf1.format(todayDate);
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.getDefault());
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
            String globalTimeStamp = sdf.format(todayDate);
            int revision = msd.getRevision();
            // Updated source is app type/version + device ID + the tail of the source starting at
            // "ASD". If the source is null, it stays empty. If the source lacks "ASD", indexOf
            // returns -1 and substring throws, so the catch returns 0 and no row is updated.
            if (msd.getSource() != null)
                updatedSource = Constants.APP_TYPE_AND_VERSION + Constants.APP_DEVICE_ID + (msd
                        .getSource().substring(msd.getSource().indexOf("ASD"), msd.getSource().length()));
            msd.setGlobalTime(globalTimeStamp);
            msd.setUpdatedDate(currentTime);
            msd.setUpdatedSource(updatedSource);
            SQLiteDatabase sqliteDb = DatabaseManager.getInstance().openDatabase();
            ContentValues values = new ContentValues();
            values.put("ASMeasurementID",
                    msd.getASMeasurementId());

            values.put("MeasurementDate",
                    msd.getMeasurementDate());
            values.put("MeasurementTime",
                    msd.getMeasurementTime());
            values.put("NormalDuration",
                    msd.getNormalDuration());
            // A zero or negative value leaves the stored IntensiveDuration unchanged instead of
            // overwriting it.
            if (msd.getIntensiveDuration() > 0)
                values.put("IntensiveDuration",
                        msd.getIntensiveDuration());
            values.put("StepWalked",
                    msd.getStepWalked());
            // The same applies here: StepRun is written only when it is positive.
            if (msd.getStepRun() > 0)
                values.put("StepRun",
                        msd.getStepRun());
            values.put("Comment",
                    msd.getComment());
            values.put("IncludeInGraph",
                    msd.isIncludeInGraph());
            values.put("IsUpdatedManually",
                    true);
            values.put("UpdatedDate",
                    msd.getUpdatedDate());
            values.put("Revision", revision);
            values.put("GlobalTime",
                    msd.getGlobalTime());
            values.put("UpdatedSource",
                    msd.getUpdatedSource());
            // where
            retType = sqliteDb.update(
                    "ASMeasurementDetails",
                    values,
                    "ASMeasurementDetailID"
                            + "=?" + " And " + "ifNull(IsDeleted, 0)" + " = 0", new String[]{String.valueOf(msd
                            .getASMeasurementDetailId())});
            // Soft-deleted rows are excluded by the where clause, so updating a deleted detail
            // returns 0 and writes no history.
            if (retType > 0) {
                insertASMeasurementDetailHistory(msd.getASMeasurementDetailId());
            }
        } catch (Exception e) {
            Log.e(TAG, "updateASMeasurementDetail : " + e);
            log.error(TAG + ":updateASMeasurementDetail", e);
        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }

        // The result is the number of updated rows, or 0 when no non-deleted row matched or an
        // exception occurred.
        return retType;
    }

    /**
     * Method to update given ASMeasurementDetail manually
     *
     * @param mDetail          detail to update
     * @param isNewMeasurement :- If true then the detail is moved to the measurement
     *                         of its user and date (a new one is created when none
     *                         exists) and the measurement it belonged to before is
     *                         recalculated or deleted.
     * @return result of the last measurement update, or the id of a newly inserted
     * measurement, or 1 when the old measurement no longer exists
     */
    public int updateASMeasurementDetailManually(ASMeasurementDetail mDetail,
                                                 boolean isNewMeasurement) {
        int resultSuccess = 0;
        try {
            ASMeasurement mMaster = null;
            ASMeasurementDetail tempMSBean;
            // The old ID is kept here because the new-measurement branch overwrites mDetail's
            // measurement ID before the old measurement is recalculated.
            int oldMeasurementId = mDetail.getASMeasurementId();
            // All work is done only when the duplicate check returns 0. Otherwise nothing changes
            // and the method returns 0.
            if (checkForDuplicateASMeasurementDetailForUpdate(mDetail) == 0) {
                if (!isNewMeasurement) {
                    // Update ASMeasurementDetail
                    updateASMeasurementDetail(mDetail);

                    // The measurement is rebuilt from all of its details after the detail update,
                    // so the edited values are included in its totals.
                    mMaster = new ASMeasurement();
                    ArrayList<ASMeasurementDetail> tempMDlist = new ArrayList<>();
                    tempMDlist = getAllMeasurementDetailsByASMeasurementMasterId(mDetail.getASMeasurementId());

                    mMaster = Utilities.getASMeasurementsToInsert(tempMDlist,
                            mDetail.getMeasurementDate());
                    mMaster.setASMeasurementId(mDetail.getASMeasurementId());

                    // An empty detail list makes get(0) throw. The catch block then returns 0 and
                    // leaves the detail update already committed.
                    tempMSBean = tempMDlist.get(0);
                    String master_source = tempMSBean
                            .getASMeasurementSource();

                    String updatedSource = Constants.APP_TYPE_AND_VERSION + Constants.APP_DEVICE_ID + master_source.substring(master_source
                            .indexOf("ASM"), master_source.length());
                    mMaster.setSource(master_source);
                    mDetail.setUpdatedSource(updatedSource);
                    resultSuccess = updateASMeasurement(mMaster);

                } else {

                    ASMeasurement bMeasurement = selectASMeasurementByUserId(
                            mDetail.getUserId(), mDetail.getMeasurementDate());

                    int _id = 0;
                    if (bMeasurement != null
                            && bMeasurement.getASMeasurementId() > 0) {
                        // Master measurement found
                        // Update ASMeasurementDetail
                        mDetail.setASMeasurementId(bMeasurement.getASMeasurementId());
                        // The measurement ID is switched before the update, so the ASMeasurementID
                        // column moves the detail to the found measurement.
                        updateASMeasurementDetail(mDetail);

                        mMaster = new ASMeasurement();
                        ArrayList<ASMeasurementDetail> tempMDlist = new ArrayList<>();
                        tempMDlist = getAllMeasurementDetailsByASMeasurementMasterId(mDetail.getASMeasurementId());
                        mMaster = Utilities.getASMeasurementsToInsert(tempMDlist, mDetail.getMeasurementDate());
                        mMaster.setASMeasurementId(mDetail.getASMeasurementId());
                        tempMSBean = tempMDlist.get(0);
                        mMaster.setSource(tempMSBean.getASMeasurementSource());
                        // This update result is discarded; resultSuccess is set only by the
                        // recalculation of the old measurement below.
                        updateASMeasurement(mMaster);
                    } else {
                        // Insert Master
                        ArrayList<ASMeasurementDetail> temp = new ArrayList<>();
                        temp.add(mDetail);
                        mMaster = new ASMeasurement();
                        // A new measurement is built from this single detail. The detail is then
                        // pointed at the returned ID before its own update.
                        mMaster = Utilities.getASMeasurementsToInsert(temp, mDetail.getMeasurementDate());
                        _id = insertASMeasurement(mMaster);
                        mDetail.setASMeasurementId(_id);

                        // Update ASMeasurementDetail
                        updateASMeasurementDetail(mDetail);

                    }

                    // Recalculate the measurement the detail belonged to before
                    ArrayList<ASMeasurementDetail> measurementDetails = new ArrayList<>();
                    // This is re-read after the detail has been moved, so it holds only the
                    // details that still belong to the old measurement.
                    measurementDetails
                            .addAll(getAllMeasurementDetailsByASMeasurementMasterId(oldMeasurementId));

                    // The old measurement is loaded before the branch so that deleteASMeasurement
                    // receives its source when no details remain.
                    mMaster = selectASMeasurementByMeasurementId(oldMeasurementId);
                    // Totals are recalculated with the date of the first remaining detail.
                    if (measurementDetails.size() > 0) {
                        //updating start here
                        ASMeasurement mst = Utilities.getASMeasurementsToInsert(measurementDetails, measurementDetails.get(0).getMeasurementDate());
                        mst.setASMeasurementId(oldMeasurementId);
                        mst.setSource(measurementDetails.get(0).getASMeasurementSource());
                        resultSuccess = updateASMeasurement(mst);
                        //updating ends here
                    } else {
                        // No details are left. The old measurement is soft-deleted and the result
                        // is _id: the inserted measurement ID, or 0 when the detail joined an
                        // existing measurement. If the old measurement no longer exists, the
                        // result is 1.
                        if (mMaster != null) {
                            deleteASMeasurement(mMaster);
                            resultSuccess = _id;
                        } else {
                            resultSuccess = 1;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "updateASMeasurementDetailManually : " + e);
            log.error(TAG + ":updateASMeasurementDetailManually", e);
        }
        return resultSuccess;
    }

    /**
     * Method to mark the given ASMeasurement as deleted
     */
    public void deleteASMeasurement(ASMeasurement bMeasurement) {
        try {
            SQLiteDatabase sqliteDb = DatabaseManager.getInstance().openDatabase();
            Date todayDate = new Date();
            SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            String currentTime = sdf1.format(todayDate);
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.getDefault());
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
            String globalTimeStamp = sdf.format(todayDate);
            // A null source, or one without "ASM", throws here. The catch then leaves the
            // measurement unmarked.
            String source = bMeasurement.getSource();
            String updatedSource = Constants.APP_TYPE_AND_VERSION + Constants.APP_DEVICE_ID + (source
                    .substring(source.indexOf("ASM"), source.length()));
            // An updated source that is already set on the measurement is kept; one is derived
            // only when it is null.
            if (bMeasurement.getUpdatedSource() == null) {
                bMeasurement.setUpdatedSource(updatedSource);
            }
            ContentValues values = new ContentValues();
            // This is a soft delete: the row stays in place with IsDeleted set and is stamped with
            // local and UTC times.
            values.put("IsDeleted", true);
            values.put("DeletedDate", currentTime);
            values.put("GlobalTime", globalTimeStamp);
            values.put("UpdatedSource", bMeasurement.getUpdatedSource());

            Log.e("GLOBAL TIME", "Delete inside deletedDate " + currentTime);
            Log.e("GLOBAL TIME", "Delete inside " + globalTimeStamp);

            // There is no IsDeleted filter, so a measurement that is already deleted is stamped
            // again and gets another history row.
            if (sqliteDb.update("ASMeasurements", values, "ASMeasurementID"
                    + "=" + bMeasurement.getASMeasurementId(), null) > 0) {
                insertASMeasurementHistory(bMeasurement.getASMeasurementId());
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "deleteASMeasurement : " + e);
            log.error(TAG + ":deleteASMeasurement", e);
        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }
    }

    /**
     * Method to mark the given ASMeasurement as deleted without adding a history entry
     */
    public void deleteASMeasurementAfterSync(ASMeasurement bMeasurement) {
        try {
            SQLiteDatabase sqliteDb = DatabaseManager.getInstance().openDatabase();
            Date todayDate = new Date();
            SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            String currentTime = sdf1.format(todayDate);
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.getDefault());
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
            String globalTimeStamp = sdf.format(todayDate);
            String source = bMeasurement.getSource();
            String updatedSource = Constants.APP_TYPE_AND_VERSION + Constants.APP_DEVICE_ID + (source
                    .substring(source.indexOf("ASM"), source.length()));
            if (bMeasurement.getUpdatedSource() == null) {
                bMeasurement.setUpdatedSource(updatedSource);
            }
            ContentValues values = new ContentValues();
            values.put("IsDeleted", true);
            values.put("DeletedDate", currentTime);
            values.put("GlobalTime", globalTimeStamp);
            values.put("UpdatedSource", bMeasurement.getUpdatedSource());

            // Same marking as deleteASMeasurement, but the update count is ignored and no history
            // row is written.
            sqliteDb.update("ASMeasurements", values, "ASMeasurementID"
                    + "=" + bMeasurement.getASMeasurementId(), null);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "deleteASMeasurementAfterSync : " + e);
            log.error(TAG + ":deleteASMeasurementAfterSync", e);
        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }
    }

    /**
     * Method to delete ASMeasurementDetail and every time associated
     * ASMeasurement for given detail is updated accordingly
     */
    public void deleteASMeasurementDetail(ASMeasurementDetail mDetail) {
        try {
            SQLiteDatabase sqliteDb = DatabaseManager.getInstance().openDatabase();

            Date todayDate = new Date();
            SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            String currentTime = sdf1.format(todayDate);
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.getDefault());
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
            String globalTimeStamp = sdf.format(todayDate);
            String updatedSource = "";

            String source = mDetail.getSource();
            updatedSource = Constants.APP_TYPE_AND_VERSION + Constants.APP_DEVICE_ID + (source.substring(source.indexOf("ASD"), source.length()));
            mDetail.setUpdatedSource(updatedSource);

            ContentValues values = new ContentValues();
            values.put("IsDeleted", true);
            values.put("DeletedDate", currentTime);
            values.put("GlobalTime", globalTimeStamp);
            values.put("UpdatedSource", mDetail.getUpdatedSource());

            Log.e("GLOBAL TIME", "Update OutSide deletedDate" + currentTime);
            Log.e("GLOBAL TIME", "Update OutSide" + globalTimeStamp);

            // The filter is on ASMeasurementID, not the detail ID, so every detail row of this
            // measurement is marked as deleted, including rows already deleted. The history entry
            // is written only for the given detail ID.
            if (sqliteDb.update("ASMeasurementDetails", values, "ASMeasurementID"
                    + "=" + mDetail.getASMeasurementId(), null) > 0) {
                insertASMeasurementDetailHistory(mDetail.getASMeasurementDetailId());

                ArrayList<ASMeasurementDetail> tempMDlist = new ArrayList<>();
                tempMDlist = getAllMeasurementDetailsByASMeasurementMasterId(mDetail.getASMeasurementId());
                // If details remain, the measurement totals are recalculated from them. Otherwise
                // the measurement itself is soft-deleted.
                if (tempMDlist != null && tempMDlist.size() > 0) {
                    ASMeasurement bMeasurement = Utilities.getASMeasurementsToInsert(tempMDlist, tempMDlist.get(0).getMeasurementDate());
                    bMeasurement.setASMeasurementId(mDetail.getASMeasurementId());
                    bMeasurement.setSource(tempMDlist.get(0).getASMeasurementSource());
                    updateASMeasurement(bMeasurement);
                } else {
                    ASMeasurement bMeasurement = new ASMeasurement();
                    bMeasurement.setASMeasurementId(mDetail.getASMeasurementId());
                    // deleteASMeasurement derives its updated source from this value, so it must
                    // contain "ASM".
                    bMeasurement.setSource(mDetail.getASMeasurementSource());
                    deleteASMeasurement(bMeasurement);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "deleteASMeasurementDetail : " + e);
            log.error(TAG + ":deleteASMeasurementDetail", e);
        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }
    }

    /*Method to delete ASMeasurementDetail received from device*/
    public void deleteASMeasurementDetailReceivedFromDevice(ASMeasurementDetail mDetail) {
        try {
            SQLiteDatabase sqliteDb = DatabaseManager.getInstance().openDatabase();

            Date todayDate = new Date();
            SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            String currentTime = sdf1.format(todayDate);
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.getDefault());
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
            String globalTimeStamp = sdf.format(todayDate);
            String updatedSource = "";

            String source = mDetail.getSource();
            updatedSource = Constants.APP_TYPE_AND_VERSION + Constants.APP_DEVICE_ID + (source.substring(source.indexOf("ASD"), source.length()));
            mDetail.setUpdatedSource(updatedSource);

            ContentValues values = new ContentValues();
            values.put("IsDeleted", true);
            values.put("DeletedDate", currentTime);
            values.put("GlobalTime", globalTimeStamp);
            values.put("UpdatedSource", mDetail.getUpdatedSource());

            Log.e("GLOBAL TIME", "Update OutSide deletedDate" + currentTime);
            Log.e("GLOBAL TIME", "Update OutSide" + globalTimeStamp);

            // Same marking as deleteASMeasurementDetail, but the measurement totals are not
            // recalculated and the measurement is never deleted.
            if (sqliteDb.update("ASMeasurementDetails", values, "ASMeasurementID"
                    + "=" + mDetail.getASMeasurementId(), null) > 0) {
                insertASMeasurementDetailHistory(mDetail.getASMeasurementDetailId());
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "deleteASMeasurementDetail : " + e);
            log.error(TAG + ":deleteASMeasurementDetail", e);
        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }
    }

    private void deleteASDailyAverageOfUser(int userId, String dateLess, String dateGreater) {
        SQLiteDatabase sqliteDB = DatabaseManager.getInstance().openDatabase();
        Cursor cur = sqliteDB.rawQuery("Select * from " + "ASDailyAverages" + " where " + "UserId" + " = " + userId, null);
        // The delete runs only when the user has at least one row in this table; otherwise this is
        // a no-op.
        if (cur.getCount() > 0) {
            // Only the days of the two given dates are removed, not the range between them.
            // strfTime reduces each value to its date part.
            String query = "Delete from " + "ASDailyAverages" + " where " + "MeasurementDate"
                    + " in (strfTime('%Y-%m-%d', ?),strfTime('%Y-%m-%d', ?))" + " and " + "UserId" + " = " + userId;
            sqliteDB.execSQL(query, new Object[]{dateLess, dateGreater});
        }
        cur.close();
        DatabaseManager.getInstance().closeDatabase();
    }

    private void deleteASWeeklyAverageOfUser(int userId, String dateLess, String dateGreater) {
        SQLiteDatabase sqliteDB = DatabaseManager.getInstance().openDatabase();
        Cursor cur = sqliteDB.rawQuery("Select * from " + "ASWeeklyAverages" + " where " + "UserId" + " = " + userId, null);
        if (cur.getCount() > 0) {

            String query;

            // Value 0 gives Sunday-based weeks: 'weekday 6' moves forward to the next Saturday (or
            // stays on a Saturday), then '-6 days' lands on that week's Sunday. Otherwise 'weekday
            // 0' then '-6 days' lands on Monday. For example, a Wednesday maps to the preceding
            // Sunday in the first case and the preceding Monday in the second.
            if (Constants.FIRST_DAY_OF_WEEK == 0) {
                query = "Delete from " + "ASWeeklyAverages" + " where " + "WeekStartDate"
                        + " in (date(?,'start of day', 'weekday 6', '-6 days')," + " date(?,'start of day', 'weekday 6', '-6 days')) "
                        + "and " + "UserId" + " =" + userId;
            } else {
                query = "Delete from " + "ASWeeklyAverages" + " where " + "WeekStartDate"
                        + " in (date(?,'start of day', 'weekday 0', '-6 days')," + " date(?,'start of day', 'weekday 0', '-6 days')) "
                        + "and " + "UserId" + " =" + userId;
            }
            sqliteDB.execSQL(query, new Object[]{dateLess, dateGreater});
        }
        cur.close();
        DatabaseManager.getInstance().closeDatabase();
    }

    private void deleteASMonthlyAverageOfUser(int userId, String dateLess, String dateGreater) {
        SQLiteDatabase sqliteDB = DatabaseManager.getInstance().openDatabase();
        Cursor cur = sqliteDB.rawQuery("Select * from " + "ASMonthlyAverages" + " where " + "UserId" + " = " + userId, null);
        if (cur.getCount() > 0) {
            String query = "Delete from " + "ASMonthlyAverages" + " where ((" + "Year" + " = strfTime('%Y', ?)"
                    + " and " + "Month" + " =strfTime('%m',?)) or" + " (" + "Year" + " == "
                    + "strfTime('%Y',?)" + " and " + "Month" + " = " + "strfTime('%m',?))) and "
                    + "UserId" + " = " + userId;
            // Each date is bound twice because it is used once for the year and once for the
            // month.
            sqliteDB.execSQL(query, new Object[]{dateLess, dateLess, dateGreater, dateGreater});
        }
        cur.close();
        DatabaseManager.getInstance().closeDatabase();
    }

    private void deleteASYearlyAverageOfUser(int userId, String dateLess, String dateGreater) {
        SQLiteDatabase sqliteDB = DatabaseManager.getInstance().openDatabase();
        Cursor cur = sqliteDB.rawQuery("Select * from " + "ASYearlyAverages" + " where " + "UserId" + "=" + userId, null);
        if (cur.getCount() > 0) {
            // Rows for the years of both dates are removed; if both dates fall in the same year,
            // only one year is affected.
            String query = "Delete from " + "ASYearlyAverages" + " where " + "Year" + " in (strfTime('%Y',?),strfTime('%Y',?))"
                    + " and " + "UserId" + " =" + userId;
            sqliteDB.execSQL(query, new Object[]{dateLess, dateGreater});
        }
        cur.close();
        DatabaseManager.getInstance().closeDatabase();
    }

    /**
     * Method to fill ASDailyAverage table for the two given dates
     */
    private void insertASDailyAverageOfUser(int userId, String dateLess, String dateGreater) {
        SQLiteDatabase sqliteDB = DatabaseManager.getInstance().openDatabase();
        SQLiteStatement insertStmt = null;
        // Distance is steps × average stride in cm / 100000. For example, 10000 steps × 75 cm =
        // 750000 cm, which is 7.5 km, and × 0.621371192 ≈ 4.66 miles. avg() returns a
        // floating-point value, so the division is not truncated. Only details that are not
        // deleted and are flagged IncludeInGraph, from measurements that are not deleted, are
        // counted.
        String dailyAverageInsertQuery =
                "Insert into ASDailyAverages (" +
                        "UserId, " +
                        "MeasurementDate, " +
                        "NormalDuration, " +
                        "IntensiveDuration, " +
                        "StepsWalked, " +
                        "StepsRun, " +
                        "NormalDistanceKm, " +
                        "IntensiveDistanceKm, " +
                        "NormalDistanceMiles, " +
                        "IntensiveDistanceMiles, " +
                        "CalConsumption) " +
                        "Select ASD.UserId, " +
                        "strfTime('%Y-%m-%d', ASD.MeasurementDate) AS MeasurementDate, " +
                        "SUM(ASD.NormalDuration) AS NormalDuration, " +
                        "SUM(ASD.IntensiveDuration) AS IntensiveDuration, " +
                        "SUM(ASD.StepWalked) AS " + "StepsWalked, " +
                        "SUM(ASD.StepRun) AS " + "StepsRun, " +
                        "(SUM(ASD.StepWalked) * avg(ASM.StrideWalkCm) / 100000) AS NormalDistanceKm, " +
                        "(SUM(ASD.StepRun) * avg(ASM.StrideRunCm) / 100000) AS IntensiveDistanceKm, " +
                        "(SUM(ASD.StepWalked) * avg(ASM.StrideWalkCm) / 100000)  * 0.621371192 AS NormalDistanceMiles, " +
                        "(SUM(ASD.StepRun) * avg(ASM.StrideRunCm) / 100000) * 0.621371192 AS IntensiveDistanceMiles, " +
                        "avg(ASM.DailyCalConsumption) AS CalConsumption " +
                        "from ASMeasurementDetails ASD, ASMeasurements ASM " +
                        "Where strfTime('%Y-%m-%d', ASD.MeasurementDate) in (strfTime('%Y-%m-%d', ?), strfTime('%Y-%m-%d', ?)) " +
                        "AND ASD.UserId = ? " +
                        "And ifnull(ASM.IsDeleted,0) = 0 " +
                        "And ifnull(ASD.IsDeleted,0) = 0 " +
                        " And ifnull(ASD.IncludeInGraph,0) = 1 " +
                        "And ASD.ASMeasurementID = ASM.ASMeasurementID " +
                        "Group By ASD.MeasurementDate Order by 2, 3";  // ordered by date, then normal duration

        // Parameters 1 and 2 are the two dates and parameter 3 is the user ID, in the order of the
        // placeholders.
        insertStmt = sqliteDB.compileStatement(dailyAverageInsertQuery);
        insertStmt.bindString(1, dateLess);
        insertStmt.bindString(2, dateGreater);
        insertStmt.bindLong(3, userId);
        // INSERT…SELECT adds one row per group. When no detail matches, nothing is inserted.
        insertStmt.executeInsert();
        insertStmt.close();

        DatabaseManager.getInstance().closeDatabase();
    }

}
