package com.obbetia.connect.healthmanager.data.datahelper;

import android.content.ContentValues;
import android.content.Context;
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
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

/**
 * Reads and writes activity sensor measurements and their detail rows in the sqlcipher database.
 * It also places copies of inserted detail rows in SynchronizationQueue.
 */
public class ActivitySensorDataHelper {
    private static final String TAG;
    private final Logger log = LoggerFactory.getLogger(ActivitySensorDataHelper.class);

    private Context context;

    /**
     * Inserts the given details, skipping those the duplicate check reports as already stored.
     * Each inserted row is stamped with creation time, global time and source, and a sync history
     * record is queued for it. Any exception stops the loop, but rows already inserted stay.
     */
    public int insertASMeasurementDetailList(ArrayList<ASMeasurementDetail> asMeasurementDetailList) {
        getASMeasurementDetailsMaxCount();
        int insertedRecordId = 0;

        try {
            SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();

            ArrayList<ASMeasurementDetail> filteredASMeasurementDetailList = new ArrayList<>();

            for (ASMeasurementDetail asMeasurementDetail : asMeasurementDetailList) {
                // Entries are checked against stored rows only, and all checks run before any
                // insert. Two entries in the same list with the same user, date and time therefore
                // both pass. Only entries for which the check returns 0 are kept.
                if (checkForDuplicateASMeasurementDetailByUserId(asMeasurementDetail.getUserId(), asMeasurementDetail.getMeasurementDate(), asMeasurementDetail.getMeasurementTime()) == 0) {
                    filteredASMeasurementDetailList.add(asMeasurementDetail);
                }
            }

            for (ASMeasurementDetail asMeasurementDetail : filteredASMeasurementDetailList) {
                Date currentDate = new Date();
                // CreatedDate uses the device time zone without milliseconds. GlobalTime records
                // the same instant in UTC with milliseconds and a 'T' separator. For example,
                // 14:30:00 local at UTC+2 becomes 12:30:00.000 in GlobalTime.
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                String createdDate = simpleDateFormat.format(currentDate);
                SimpleDateFormat globalFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.getDefault());
                globalFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                String globalTime = globalFormat.format(currentDate);
                // The count is read again for every row, after the previous row's insert and
                // history step. Each row's source is built from the app type and version, the
                // device id, the marker "ASD" and a record number derived from that count.
                String source = Constants.APP_TYPE_AND_VERSION + Constants.APP_DEVICE_ID + "ASD" + Utilities.getRecordNumber(getASMeasurementDetailsMaxCount());

                asMeasurementDetail.setGlobalTime(globalTime);
                asMeasurementDetail.setCreatedDate(createdDate);
                asMeasurementDetail.setSource(source);

                ContentValues contentValues = new ContentValues();
                contentValues.put("UserId", asMeasurementDetail.getUserId());
                contentValues.put("ASMeasurementID", asMeasurementDetail.getASMeasurementId());
                contentValues.put("MeasurementDate", asMeasurementDetail.getMeasurementDate());
                contentValues.put("MeasurementTime", asMeasurementDetail.getMeasurementTime());
                contentValues.put("NormalDuration", asMeasurementDetail.getNormalDuration());
                // Zero and negative values are stored as 0, so -5 intensive minutes is written as
                // 0. The same rule applies to walked and run steps below.
                if (asMeasurementDetail.getIntensiveDuration() > 0) {
                    contentValues.put("IntensiveDuration", asMeasurementDetail.getIntensiveDuration());
                } else {
                    contentValues.put("IntensiveDuration", 0);
                }
                if (asMeasurementDetail.getStepWalked() > 0) {
                    contentValues.put("StepWalked", asMeasurementDetail.getStepWalked());
                } else {
                    contentValues.put("StepWalked", 0);

                }
                if (asMeasurementDetail.getStepRun() > 0) {
                    contentValues.put("StepRun", asMeasurementDetail.getStepRun());
                } else {
                    contentValues.put("StepRun", 0);
                }
                contentValues.put("Comment", asMeasurementDetail.getComment());
                contentValues.put("IncludeInGraph", asMeasurementDetail.isIncludeInGraph());
                contentValues.put("IsAddedManually", asMeasurementDetail.isIsAddedManually());
                contentValues.put("IsUpdatedManually", asMeasurementDetail.isIsUpdatedManually());
                contentValues.put("DeviceId", asMeasurementDetail.getDeviceId());
                contentValues.put("CreatedDate", asMeasurementDetail.getCreatedDate());
                // A newly inserted detail always starts at revision 0.
                contentValues.put("Revision", 0);
                contentValues.put("GlobalTime", asMeasurementDetail.getGlobalTime());
                contentValues.put("Source", asMeasurementDetail.getSource());

                // insert returns -1 on failure, and that value survives the cast. Only a positive
                // row id queues a history record. The method returns the result of the last
                // attempted insert. It returns 0 when every entry was filtered out or an exception
                // came before the first insert.
                insertedRecordId = (int) database.insert("ASMeasurementDetails", null, contentValues);
                if (insertedRecordId > 0) {
                    insertASMeasurementDetailHistory(insertedRecordId);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "insertASMeasurementDetailList : " + e);
            log.error(TAG + ":insertASMeasurementDetailList", e);
        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }

        return insertedRecordId;
    }

    /**
     * Returns an empty ASMeasurement rather than null when no row matches or the query fails. Only
     * the first matching row is read.
     */
    public ASMeasurement selectASMeasurementByMeasurementId(int measurementId) {
        ASMeasurement asMeasurement = new ASMeasurement();

        Cursor cursor = null;
        SQLiteDatabase database = null;

        try {
            database = DatabaseManager.getInstance().openDatabase();

            cursor = database.rawQuery(String.format(Locale.getDefault(), "Select * From ASMeasurements where ASMeasurementID = %d", measurementId), null);

            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();

                asMeasurement.setASMeasurementId(cursor.getInt(cursor.getColumnIndex("ASMeasurementID")));
                asMeasurement.setUserId(cursor.getInt(cursor.getColumnIndex("UserId")));
                asMeasurement.setMeasurementDate(cursor.getString(cursor.getColumnIndex("MeasurementDate")));
                asMeasurement.setDailyCalConsumption(cursor.getInt(cursor.getColumnIndex("DailyCalConsumption")));
                asMeasurement.setFatBurntGram(cursor.getInt(cursor.getColumnIndex("FatBurntGram")));
                asMeasurement.setFatBurntOunce(cursor.getInt(cursor.getColumnIndex("FatBurntOunce")));
                asMeasurement.setSmileLevel(cursor.getInt(cursor.getColumnIndex("SmileLevel")));
                asMeasurement.setTotalDuration(cursor.getInt(cursor.getColumnIndex("TotalDuration")));
                asMeasurement.setTotalNormalDuration(cursor.getInt(cursor.getColumnIndex("TotalNormalDuration")));
                asMeasurement.setTotalIntensiveDuration(cursor.getInt(cursor.getColumnIndex("TotalIntensiveDuration")));
                asMeasurement.setTotalSteps(cursor.getInt(cursor.getColumnIndex("TotalSteps")));
                asMeasurement.setTotalStepsWalked(cursor.getInt(cursor.getColumnIndex("TotalStepsWalked")));
                asMeasurement.setTotalStepsRun(cursor.getInt(cursor.getColumnIndex("TotalStepsRun")));
                asMeasurement.setTotalDistanceKm(cursor.getInt(cursor.getColumnIndex("TotalDistanceKm")));
                asMeasurement.setTotalNormalDistanceKm(cursor.getInt(cursor.getColumnIndex("TotalNormalDistanceKm")));
                asMeasurement.setTotalIntensiveDistanceKm(cursor.getInt(cursor.getColumnIndex("TotalIntensiveDistanceKm")));
                asMeasurement.setTotalDistanceMiles(cursor.getInt(cursor.getColumnIndex("TotalDistanceMiles")));
                asMeasurement.setTotalNormalDistanceMiles(cursor.getInt(cursor.getColumnIndex("TotalNormalDistanceMiles")));
                asMeasurement.setTotalIntensiveDistanceMiles(cursor.getInt(cursor.getColumnIndex("TotalIntensiveDistanceMiles")));
                asMeasurement.setStrideWalkCm(cursor.getInt(cursor.getColumnIndex("StrideWalkCm")));
                asMeasurement.setStrideRunCm(cursor.getInt(cursor.getColumnIndex("StrideRunCm")));
                asMeasurement.setDeviceId(cursor.getInt(cursor.getColumnIndex("DeviceId")));
                asMeasurement.setBMR(cursor.getInt(cursor.getColumnIndex("BMR")));
                asMeasurement.setGoal(cursor.getInt(cursor.getColumnIndex("Goal")));
                asMeasurement.setGoalUnit(cursor.getInt(cursor.getColumnIndex("GoalUnit")));
                asMeasurement.setCalorieGoal(cursor.getInt(cursor.getColumnIndex("CalorieGoal")));
                // When a text column is null, the object's own default for that field is kept.
                if (cursor.getString(cursor.getColumnIndex("CreatedDate")) != null) {
                    asMeasurement.setCreatedDate(cursor.getString(cursor.getColumnIndex("CreatedDate")));
                }
                if (cursor.getString(cursor.getColumnIndex("UpdatedDate")) != null) {
                    asMeasurement.setUpdatedDate(cursor.getString(cursor.getColumnIndex("UpdatedDate")));
                }
                asMeasurement.setRevision(cursor.getInt(cursor.getColumnIndex("Revision")));
                if (cursor.getString(cursor.getColumnIndex("DeletedDate")) != null) {
                    asMeasurement.setDeletedDate(cursor.getString(cursor.getColumnIndex("DeletedDate")));
                }
                // Only the stored value 1 counts as true.
                asMeasurement.setIsDeleted(cursor.getInt(cursor.getColumnIndex("IsDeleted")) == 1);
                if (cursor.getString(cursor.getColumnIndex("GlobalTime")) != null) {
                    asMeasurement.setGlobalTime(cursor.getString(cursor.getColumnIndex("GlobalTime")));
                }
                asMeasurement.setSource(cursor.getString(cursor.getColumnIndex("Source")));
                if (cursor.getString(cursor.getColumnIndex("UpdatedSource")) != null) {
                    asMeasurement.setUpdatedSource(cursor.getString(cursor.getColumnIndex("UpdatedSource")));
                }
                asMeasurement.setIsPartiallyTransferData(cursor.getInt(cursor.getColumnIndex("IsPartiallyTransferData")) == 1);
                asMeasurement.setComment(cursor.getString(cursor.getColumnIndex("Comment")));
            }
        } catch (Exception ex) {
            log.error(TAG + ":selectASMeasurementByMeasurementId", ex);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }

            // The database is closed only if it was opened and is still open.
            if (database != null && database.isOpen()) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }

        return asMeasurement;
    }

    /**
     * Returns the non-deleted details of one user between two days, each carrying its parent
     * measurement's source. The list is empty when nothing matches or an error occurs. Both dates
     * must parse as yyyy-MM-dd HH:mm:ss, or the error is logged and the list comes back empty.
     */
    public ArrayList<ASMeasurementDetail> selectASMeasurementDetailsByUserId(int userId, String fromDate, String toDate) {
        ArrayList<ASMeasurementDetail> asMeasurementDetailList = new ArrayList<>();

        Cursor cursor = null;
        SQLiteDatabase database = null;

        try {
            SimpleDateFormat systemDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            Date fromSystemDate = systemDateFormat.parse(fromDate);
            Calendar cal = Calendar.getInstance();
            cal.setTime(fromSystemDate);
            cal.set(Calendar.HOUR_OF_DAY, 0);
            cal.set(Calendar.MINUTE, 0);
            cal.set(Calendar.SECOND, 0);
            String fromConvertedDate = systemDateFormat.format(fromSystemDate);
            Date toSystemDate = systemDateFormat.parse(toDate);
            cal.setTime(toSystemDate);
            cal.set(Calendar.HOUR_OF_DAY, 0);
            cal.set(Calendar.MINUTE, 0);
            cal.set(Calendar.SECOND, 0);
            String toConvertedDate = systemDateFormat.format(toSystemDate);

            database = DatabaseManager.getInstance().openDatabase();

            // The inner join leaves out details whose parent measurement row is absent. A null
            // IsDeleted in either table counts as not deleted. date() compares calendar days only,
            // so both bounds are inclusive whole days whatever time the inputs carry. Rows come
            // back ordered by date, then time.
            cursor = database.rawQuery(String.format("Select ASD.*, ASM.Source as ASMeasurementSource From ASMeasurementDetails ASD, ASMeasurements ASM where ASD.ASMeasurementID = ASM.ASMeasurementID And ASD.UserId = %d And date(ASD.MeasurementDate) >= date('%s') And date(ASD.MeasurementDate) <= date('%s') And ifNull(ASM.IsDeleted, 0) = 0 And ifNull(ASD.IsDeleted, 0) = 0 Order By ASD.MeasurementDate, ASD.MeasurementTime", userId, fromConvertedDate, toConvertedDate), null);

            if (cursor != null && cursor.getCount() > 0) {
                // The cursor starts before the first row, so moveToNext visits every row,
                // including the first.
                while (cursor.moveToNext()) {
                    ASMeasurementDetail asMeasurementDetail = new ASMeasurementDetail();

                    asMeasurementDetail.setASMeasurementDetailId(cursor.getInt(cursor.getColumnIndex("ASMeasurementDetailId")));
                    asMeasurementDetail.setASMeasurementId(cursor.getInt(cursor.getColumnIndex("ASMeasurementID")));
                    asMeasurementDetail.setUserId(cursor.getInt(cursor.getColumnIndex("UserId")));
                    asMeasurementDetail.setMeasurementDate(cursor.getString(cursor.getColumnIndex("MeasurementDate")));
                    if (cursor.getString(cursor.getColumnIndex("MeasurementTime")) != null) {
                        asMeasurementDetail.setMeasurementTime(cursor.getString(cursor.getColumnIndex("MeasurementTime")));
                    }
                    asMeasurementDetail.setNormalDuration(cursor.getInt(cursor.getColumnIndex("NormalDuration")));
                    asMeasurementDetail.setIntensiveDuration(cursor.getInt(cursor.getColumnIndex("IntensiveDuration")));
                    asMeasurementDetail.setStepWalked(cursor.getInt(cursor.getColumnIndex("StepWalked")));
                    asMeasurementDetail.setStepRun(cursor.getInt(cursor.getColumnIndex("StepRun")));
                    asMeasurementDetail.setDeviceId(cursor.getInt(cursor.getColumnIndex("DeviceId")));
                    asMeasurementDetail.setComment(cursor.getString(cursor.getColumnIndex("Comment")));
                    asMeasurementDetail.setIncludeInGraph(cursor.getInt(cursor.getColumnIndex("IncludeInGraph")) == 1);
                    asMeasurementDetail.setIsAddedManually(cursor.getInt(cursor.getColumnIndex("IsAddedManually")) == 1);
                    asMeasurementDetail.setIsUpdatedManually(cursor.getInt(cursor.getColumnIndex("IsUpdatedManually")) == 1);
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
                    asMeasurementDetail.setIsDeleted(cursor.getInt(cursor.getColumnIndex("IsDeleted")) == 1);
                    if (cursor.getString(cursor.getColumnIndex("GlobalTime")) != null) {
                        asMeasurementDetail.setGlobalTime(cursor.getString(cursor.getColumnIndex("GlobalTime")));
                    }
                    asMeasurementDetail.setSource(cursor.getString(cursor.getColumnIndex("Source")));
                    if (cursor.getString(cursor.getColumnIndex("UpdatedSource")) != null) {
                        asMeasurementDetail.setUpdatedSource(cursor.getString(cursor.getColumnIndex("UpdatedSource")));
                    }
                    // This alias comes from the joined ASMeasurements row, not from the detail
                    // itself.
                    asMeasurementDetail.setASMeasurementSource(cursor.getString(cursor.getColumnIndex("ASMeasurementSource")));
                    asMeasurementDetail.setComment(cursor.getString(cursor.getColumnIndex("Comment")));

                    asMeasurementDetailList.add(asMeasurementDetail);
                }
            }
        } catch (Exception ex) {
            log.error(TAG + ":selectASMeasurementDetailsByUserId", ex);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }

            if (database != null && database.isOpen()) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }

        return asMeasurementDetailList;
    }

    /**
     * Queues a snapshot of one measurement row in SynchronizationQueue under the current user id.
     * There is no try block here, so failures reach the caller. The return value is always 0.
     */
    public int insertASMeasurementHistory(int measurementId) {
        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();

        Cursor cursor = database.rawQuery(String.format(Locale.getDefault(), "Select * From ASMeasurements where ASMeasurementID = %d", measurementId), null);
        String recordData = CommonDataHelper.getJSONString(context, cursor);

        ContentValues contentValues = new ContentValues();
        contentValues.put("UserId", Constants.USER_ID);
        contentValues.put("TableName", "ASMeasurements");
        contentValues.put("RecordData", recordData);

        // The cursor is closed only after the insert, because the snapshot above was built from
        // it.
        database.insert("SynchronizationQueue", null, contentValues);

        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }

        if (database != null && database.isOpen()) {
            DatabaseManager.getInstance().closeDatabase();
        }

        return 0;
    }

    /**
     * Queues a snapshot of one detail row, extended with its parent measurement's source. Errors
     * are logged and not thrown. The return value is always 0.
     */
    public int insertASMeasurementDetailHistory(int asMeasurementDetailId) {
        Cursor cursor = null;
        SQLiteDatabase database = null;

        try {
            String rawQuery = String.format(Locale.getDefault(), "Select * From ASMeasurementDetails where ASMeasurementDetailID = %d", asMeasurementDetailId);
            database = DatabaseManager.getInstance().openDatabase();
            cursor = database.rawQuery(rawQuery, null);
            // The result of moveToFirst is not checked. For an id with no row, the following
            // getInt throws, the exception is logged and nothing is queued.
            cursor.moveToFirst();

            int measurementId = cursor.getInt(cursor.getColumnIndex("ASMeasurementID"));

            // This lookup opens and closes the database on its own, inside this method's open and
            // close.
            ASMeasurement asMeasurement = selectASMeasurementByMeasurementId(measurementId);

            // Append the parent measurement's source to the serialized record before its closing brace
            String recordData = CommonDataHelper.getJSONString(context, cursor);
            // The serialized row is assumed to end with its closing brace. That brace is cut off,
            // and the parent's source is added as one more field before a new brace. The quotes
            // are written with a literal backslash before each, so a source S ends the text as
            // ,\"ASMeasurementSource\":\"S\"}. An empty string makes substring throw; the
            // exception is logged and no queue row is written.
            recordData = recordData.substring(0, recordData.length() - 1);
            recordData += ",";
            recordData += "\\\"ASMeasurementSource\\\":\\\"" + asMeasurement.getSource() + "\\\"}";

            ContentValues contentValues = new ContentValues();
            contentValues.put("UserId", Constants.USER_ID);
            contentValues.put("TableName", "ASMeasurementDetails");
            contentValues.put("RecordData", recordData);

            database.insert("SynchronizationQueue", null, contentValues);
        } catch (Exception ex) {
            log.error(TAG + ":insertASMeasurementDetailHistory", ex);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }

            if (database != null && database.isOpen()) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }

        return 0;
    }

}
