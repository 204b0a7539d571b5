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

// Inserts, updates, deletes and looks up activity sensor measurements and measurement details in the database.
public class ActivitySensorDataHelper {
    private static final String TAG;

    private final Logger  log              = LoggerFactory.getLogger(ActivitySensorDataHelper.class);

    /**
     * Inserts each measurement row and returns the row id of the last insert: 0 for an empty list
     * or an error before any insert, and -1 if the last insert failed. Run this before inserting
     * details, because each master's new id is stored only on its in-memory detail objects, which
     * the detail insert then writes as ASMeasurementID.
     */
    public int insertASMeasurementListForSync(ArrayList<ASMeasurement> mActivitySensorMeasurementList) {
        int lMasterId = 0;
        try {
            SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();

            for (ASMeasurement nextMaster : mActivitySensorMeasurementList) {
                ContentValues values = new ContentValues();
                values.put("UserId", nextMaster.getUserId());
                values.put("MeasurementDate", nextMaster.getMeasurementDate());
                values.put("DailyCalConsumption", nextMaster.getDailyCalConsumption());
                values.put("FatBurntGram", nextMaster.getFatBurntGram());
                values.put("FatBurntOunce", nextMaster.getFatBurntOunce());
                values.put("SmileLevel", nextMaster.getSmileLevel());
                values.put("TotalDuration", nextMaster.getTotalDuration());
                values.put("TotalNormalDuration", nextMaster.getTotalNormalDuration());
                values.put("TotalIntensiveDuration", nextMaster.getTotalIntensiveDuration());
                values.put("TotalSteps", nextMaster.getTotalSteps());
                values.put("TotalStepsWalked", nextMaster.getTotalStepsWalked());
                values.put("TotalStepsRun", nextMaster.getTotalStepsRun());
                values.put("TotalDistanceKm", nextMaster.getTotalDistanceKm());
                values.put("TotalNormalDistanceKm", nextMaster.getTotalNormalDistanceKm());
                values.put("TotalIntensiveDistanceKm", nextMaster.getTotalIntensiveDistanceKm());
                values.put("TotalDistanceMiles", nextMaster.getTotalDistanceMiles());
                values.put("TotalNormalDistanceMiles", nextMaster.getTotalNormalDistanceMiles());
                values.put("TotalIntensiveDistanceMiles", nextMaster.getTotalIntensiveDistanceMiles());
                values.put("StrideWalkCm", nextMaster.getStrideWalkCm());
                values.put("StrideRunCm", nextMaster.getStrideRunCm());
                values.put("DeviceId", nextMaster.getDeviceId());

                // Fall back to the current user's settings when the measurement value is missing
                try {
                    // A BMR of zero or less, or a getter that throws, is replaced by the current
                    // user's setting.
                    if (nextMaster.getBMR() > 0)
                        values.put("BMR", nextMaster.getBMR());
                    else
                        values.put("BMR", Constants.currentUserActivitySensorSettings.getBMR());
                } catch (Exception e) {
                    values.put("BMR", Constants.currentUserActivitySensorSettings.getBMR());
                }

                try {
                    if (nextMaster.getGoal() > 0)
                        values.put("Goal", nextMaster.getGoal());
                    else
                        values.put("Goal", Constants.currentUserActivitySensorSettings.getGoalSteps());
                } catch (Exception e) {
                    values.put("Goal", Constants.currentUserActivitySensorSettings.getGoalSteps());
                }

                // Unlike BMR and Goal, any GoalUnit value is kept, including zero; the setting is
                // used only if the getter throws.
                try {
                    values.put("GoalUnit", nextMaster.getGoalUnit());
                } catch (Exception e) {
                    values.put("GoalUnit", Constants.currentUserActivitySensorSettings.getGoalUnit());
                }

                values.put("CreatedDate", nextMaster.getCreatedDate());
                values.put("UpdatedDate", nextMaster.getUpdatedDate());
                values.put("DeletedDate", nextMaster.getDeletedDate());
                values.put("IsDeleted", nextMaster.isIsDeleted());
                values.put("Revision", nextMaster.getRevision());
                values.put("GlobalTime", nextMaster.getGlobalTime());
                values.put("Source", nextMaster.getSource());
                values.put("UpdatedSource", nextMaster.getUpdatedSource());
                // CalorieGoal always comes from the current user's settings and never from the
                // measurement.
                values.put("CalorieGoal", Constants.currentUserActivitySensorSettings.getCalorieGoal());
                values.put("IsPartiallyTransferData", nextMaster.isIsPartiallyTransferData());
                values.put("Comment", nextMaster.getComment());

                lMasterId = (int) db.insert("ASMeasurements",
                        null,
                        values);

                // db.insert returns -1 on failure, so details keep their previous ASMeasurementId
                // unless a real row id was produced.
                if (lMasterId > 0) {
                    for (ASMeasurementDetail nextDetail : nextMaster.getASMeasurementDetails()) {
                        nextDetail.setASMeasurementId(lMasterId);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "insertASMeasurementListForSync : " + e);
            log.error(TAG + ":insertASMeasurementListForSync", e);
        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }
        return lMasterId;
    }

    /**
     * For each incoming detail, looks up a stored detail with the same user, date and time. The
     * incoming detail is inserted only when none exists or when it is strictly newer by
     * GlobalTime. Returns the id of the last inserted row, or 0 if nothing was inserted.
     */
    public int insertASMeasurementDetailListForSync(ArrayList<ASMeasurementDetail> mActivitySensorMeasurementDetailList) {
        int lDetailId = 0;
        try {
            SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();

            ArrayList<ASMeasurementDetail> lASMeasurmentDetailList = new ArrayList<>();

            for (ASMeasurementDetail nextDetail : mActivitySensorMeasurementDetailList) {
                ASMeasurementDetail asMeasurementDetail = this.checkASMeasurementDetailAlreadyExistsByUserId(nextDetail.getUserId(), nextDetail.getMeasurementDate(), nextDetail.getMeasurementTime());
                Date prevDate = null;
                Date lastDate = null;

                if (asMeasurementDetail != null) {
                    // GlobalTime values are cut to 19 characters, the yyyy-MM-dd'T'HH:mm:ss part,
                    // so milliseconds are ignored. ".900" and ".100" within the same second
                    // compare equal, and the incoming detail is then dropped. A value shorter than
                    // 19 characters throws, which aborts the whole batch through the outer catch.
                    prevDate = this.getUTCFormatedDate(asMeasurementDetail.getGlobalTime().substring(0, 19));
                    lastDate = this.getUTCFormatedDate(nextDetail.getGlobalTime().substring(0, 19));
                }

                // The stored row is soft-deleted before the newer copy is inserted. Passing false
                // skips recalculating or deleting the master, because the replacement detail
                // belongs to the same day.
                if (asMeasurementDetail != null && prevDate.getTime() < lastDate.getTime()) {
                    this.deleteASMeasurementDetail(asMeasurementDetail,false);
                }

                if (asMeasurementDetail == null || prevDate.getTime() < lastDate.getTime())
                    lASMeasurmentDetailList.add(nextDetail);
            }

            // Inserts run only after every lookup and delete, so a detail inserted from this batch
            // is never found by the lookups above.
            for (ASMeasurementDetail nextMasterDetail : lASMeasurmentDetailList) {
                ContentValues values = new ContentValues();
                values.put("UserId", nextMasterDetail.getUserId());
                values.put("ASMeasurementID", nextMasterDetail.getASMeasurementId());
                values.put("MeasurementDate", nextMasterDetail.getMeasurementDate());
                values.put("MeasurementTime", nextMasterDetail.getMeasurementTime());
                values.put("NormalDuration", nextMasterDetail.getNormalDuration());
                values.put("IntensiveDuration", nextMasterDetail.getIntensiveDuration());
                values.put("StepWalked", nextMasterDetail.getStepWalked());
                values.put("StepRun", nextMasterDetail.getStepRun());
                values.put("Comment", nextMasterDetail.getComment());
                values.put("IncludeInGraph", nextMasterDetail.isIncludeInGraph());
                values.put("IsAddedManually", nextMasterDetail.isIsAddedManually());
                values.put("IsUpdatedManually", nextMasterDetail.isIsUpdatedManually());
                values.put("DeviceId", nextMasterDetail.getDeviceId());
                values.put("CreatedDate", nextMasterDetail.getCreatedDate());
                values.put("UpdatedDate", nextMasterDetail.getUpdatedDate());
                values.put("DeletedDate", nextMasterDetail.getDeletedDate());
                values.put("IsDeleted", nextMasterDetail.isIsDeleted());
                values.put("Revision", nextMasterDetail.getRevision());
                values.put("GlobalTime", nextMasterDetail.getGlobalTime());
                values.put("Source", nextMasterDetail.getSource());
                values.put("UpdatedSource", nextMasterDetail.getUpdatedSource());

                lDetailId = (int) db.insert("ASMeasurementDetails",
                        null,
                        values);
            }

        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "insertASMeasurementDetailListForSync : " + e);
            log.error(TAG + ":insertASMeasurementDetailListForSync", e);
        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }
        return lDetailId;
    }

    /**
     * Soft-deletes one detail row and records history. When isDeleteCall is true, it then rebuilds
     * the master totals from the details returned for that master, or deletes the master if none
     * are returned. The detail's Source must contain "ASD": otherwise indexOf gives -1, substring
     * throws, and the error is only logged with no row changed.
     */
    public void deleteASMeasurementDetail(ASMeasurementDetail mActivitySensorMeasurementDetail, boolean isDeleteCall) {
        try {
            SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();

            Date currentDate = new Date();

            SimpleDateFormat localFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            String localDateTime = localFormat.format(currentDate);

            SimpleDateFormat globalFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.getDefault());
            globalFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            String globalDateTime = globalFormat.format(currentDate);
            String source = mActivitySensorMeasurementDetail.getSource();
            String modifiedSource = source.substring(source.indexOf("ASD"), source.length());
            // The new UpdatedSource is this app's type and version plus its device id, followed by
            // the part of the original source that starts at "ASD".
            String lUpdatedSource = Constants.APP_TYPE_AND_VERSION + Constants.APP_DEVICE_ID + modifiedSource;

            mActivitySensorMeasurementDetail.setUpdatedSource(lUpdatedSource);
            ContentValues values = new ContentValues();
            values.put("IsDeleted", true);
            // DeletedDate is local time without milliseconds, while GlobalTime is UTC with
            // milliseconds. Only GlobalTime feeds the newer-than check during sync.
            values.put("DeletedDate", localDateTime);
            values.put("GlobalTime", globalDateTime);
            values.put("UpdatedSource", mActivitySensorMeasurementDetail.getUpdatedSource());

            // Filters on the id alone and not on IsDeleted, so deleting a row twice refreshes its
            // timestamps and adds another history entry.
            String strFilter = "ASMeasurementDetailID=" + mActivitySensorMeasurementDetail.getASMeasurementDetailId();
            int lNumofRows = db.update("ASMeasurementDetails",
                    values,
                    strFilter,
                    null);

            if (lNumofRows > 0) {
                this.insertASMeasurementDetailHistory(mActivitySensorMeasurementDetail.getASMeasurementDetailId());
                if(isDeleteCall)
                {
                    //If all the Detail records are deleted then Delete from Master table as well
                    ArrayList<ASMeasurementDetail> lASMeasurementDetailList = this.getAllMeasurementDetailsByASMeasurementMasterId(mActivitySensorMeasurementDetail.getASMeasurementId());
                    if (lASMeasurementDetailList != null && lASMeasurementDetailList.size() > 0) {
                        //Recalculate totals and update the master records
                        ASMeasurement lASMeasurement = Utilities.getASMeasurementsToInsert(lASMeasurementDetailList, lASMeasurementDetailList.get(0).getMeasurementDate());
                        lASMeasurement.setSource(lASMeasurementDetailList.get(0).getASMeasurementSource());
                        this.updateASMeasurement(lASMeasurement);
                    } else {
                        //Delete Master Records, because no detail records exists
                        ASMeasurement lASMeasurement = new ASMeasurement();
                        lASMeasurement.setASMeasurementId(mActivitySensorMeasurementDetail.getASMeasurementId());
                        lASMeasurement.setSource(mActivitySensorMeasurementDetail.getASMeasurementSource());
                        this.deleteASMeasurement(lASMeasurement);
                    }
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

    /**
     * Updates totals on a master row that is not deleted. Returns the row id if a row changed,
     * otherwise 0. GlobalTime, UpdatedDate and UpdatedSource are also set on the passed object, so
     * the caller sees the new values. The Source must contain "ASM", or substring throws and
     * nothing is updated.
     */
    public int updateASMeasurement(ASMeasurement mActivitySensorMeasurement, boolean isTransaction) {
        int lId = 0;
        try {
            SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();

            Date currentDate = new Date();

            SimpleDateFormat localFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            String localDateTime = localFormat.format(currentDate);

            SimpleDateFormat globalFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.getDefault());
            globalFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            String globalDateTime = globalFormat.format(currentDate);

            String source = mActivitySensorMeasurement.getSource();
            String modifiedSource = source.substring(source.indexOf("ASM"), source.length());
            String lUpdatedSource = Constants.APP_TYPE_AND_VERSION + Constants.APP_DEVICE_ID + modifiedSource;

            mActivitySensorMeasurement.setGlobalTime(globalDateTime);
            mActivitySensorMeasurement.setUpdatedDate(localDateTime);
            mActivitySensorMeasurement.setUpdatedSource(lUpdatedSource);

            ContentValues values = new ContentValues();
            values.put("SmileLevel", mActivitySensorMeasurement.getSmileLevel());
            values.put("TotalDuration", mActivitySensorMeasurement.getTotalDuration());
            values.put("TotalNormalDuration", mActivitySensorMeasurement.getTotalNormalDuration());
            values.put("TotalIntensiveDuration", mActivitySensorMeasurement.getTotalIntensiveDuration());
            values.put("TotalSteps", mActivitySensorMeasurement.getTotalSteps());
            values.put("TotalStepsWalked", mActivitySensorMeasurement.getTotalStepsWalked());
            values.put("TotalStepsRun", mActivitySensorMeasurement.getTotalStepsRun());
            values.put("TotalDistanceKm", mActivitySensorMeasurement.getTotalDistanceKm());
            values.put("TotalNormalDistanceKm", mActivitySensorMeasurement.getTotalNormalDistanceKm());
            values.put("TotalIntensiveDistanceKm", mActivitySensorMeasurement.getTotalIntensiveDistanceKm());
            values.put("TotalDistanceMiles", mActivitySensorMeasurement.getTotalDistanceMiles());
            values.put("TotalNormalDistanceMiles", mActivitySensorMeasurement.getTotalNormalDistanceMiles());
            values.put("TotalIntensiveDistanceMiles", mActivitySensorMeasurement.getTotalIntensiveDistanceMiles());
            values.put("StrideWalkCm", mActivitySensorMeasurement.getStrideWalkCm());
            values.put("StrideRunCm", mActivitySensorMeasurement.getStrideRunCm());
            values.put("UpdatedDate", mActivitySensorMeasurement.getUpdatedDate());
            values.put("Revision", mActivitySensorMeasurement.getRevision());
            values.put("GlobalTime", mActivitySensorMeasurement.getGlobalTime());
            values.put("UpdatedSource", mActivitySensorMeasurement.getUpdatedSource());
            values.put("Comment", mActivitySensorMeasurement.getComment());

            // Rows marked IsDeleted are never updated, and a NULL IsDeleted counts as not deleted.
            String strFilter = "ASMeasurementID=? And ifNull(IsDeleted, 0) = 0";
            int lNumofRows = db.update("ASMeasurements",
                    values,
                    strFilter,
                    new String[]{String.valueOf(mActivitySensorMeasurement.getASMeasurementId())});

            if (lNumofRows > 0) {
                // History is written only when isTransaction is true.
                if (isTransaction)
                    this.insertASMeasurementHistory(mActivitySensorMeasurement.getASMeasurementId());

                lId = mActivitySensorMeasurement.getASMeasurementId();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "updateASMeasurement : " + e);
            log.error(TAG + ":updateASMeasurement", e);
        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }
        return lId;
    }

    /**
     * Returns the first master row that is not deleted for the user and date, with only id,
     * GlobalTime and Source filled in, or null if there is none. Every match has the same
     * MeasurementDate, so the sort order does not decide which duplicate comes first.
     */
    public ASMeasurement checkASMeasurementAlreadyExistsByUserId(int mUserId, String mEntryDate) {
        ASMeasurement mActivitySensorMeasurement = null;

        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();

        try {
            Cursor cur = db.rawQuery(String.format(Locale.getDefault(),"Select ASMeasurementID, GlobalTime, Source  From ASMeasurements where UserId = %d And MeasurementDate =? And ifNull(IsDeleted, 0) = 0 order by MeasurementDate desc", mUserId), new String[]{String.valueOf(mEntryDate)});

            if (cur != null && cur.getCount() > 0) {
                cur.moveToFirst();

                mActivitySensorMeasurement = new ASMeasurement();
                mActivitySensorMeasurement.setASMeasurementId(cur.getInt(cur.getColumnIndex("ASMeasurementID")));
                mActivitySensorMeasurement.setGlobalTime(cur.getString(cur.getColumnIndex("GlobalTime")));
                mActivitySensorMeasurement.setSource(cur.getString(cur.getColumnIndex("Source")));
            }

            cur.close();


        } catch (Exception e) {
            Log.e(TAG, "checkASMeasurementAlreadyExistsByUserId : " + e);
            log.error(TAG + ":checkASMeasurementAlreadyExistsByUserId", e);
        } finally {
            // The database is closed only if it is still open.
            if (db != null && db.isOpen())
                DatabaseManager.getInstance().closeDatabase();
        }

        return mActivitySensorMeasurement;
    }

    /**
     * Finds a master row that is not deleted by its Source. Only id and GlobalTime are filled in,
     * so Source on the result is not set.
     */
    public ASMeasurement checkASMeasurementAlreadyExistsByUserId(int mUserId, String mSource, int lFrom) {
        ASMeasurement mActivitySensorMeasurement = null;

        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();

        try {
            Cursor cur = db.rawQuery(String.format(Locale.getDefault(),"Select ASMeasurementID, GlobalTime  From ASMeasurements where UserId = %d And Source =? And ifNull(IsDeleted, 0) = 0 order by MeasurementDate desc", mUserId), new String[]{String.valueOf(mSource)});

            if (cur != null && cur.getCount() > 0) {
                cur.moveToFirst();

                mActivitySensorMeasurement = new ASMeasurement();
                mActivitySensorMeasurement.setASMeasurementId(cur.getInt(cur.getColumnIndex("ASMeasurementID")));
                mActivitySensorMeasurement.setGlobalTime(cur.getString(cur.getColumnIndex("GlobalTime")));
            }

            cur.close();

        } catch (Exception e) {
            Log.e(TAG, "checkASMeasurementAlreadyExistsByUserId : " + e);
            log.error(TAG + ":checkASMeasurementAlreadyExistsByUserId", e);
        } finally {
            if (db != null && db.isOpen())
                DatabaseManager.getInstance().closeDatabase();
        }

        return mActivitySensorMeasurement;
    }

    /**
     * Finds a detail row by Source and returns only id and GlobalTime. Rows marked IsDeleted are
     * included, since there is no IsDeleted filter.
     */
    public ASMeasurementDetail checkASMeasurementDetailAlreadyExistsByUserId(int mUserId, String mSource) {
        ASMeasurementDetail mActivitySensorMeasurementDetail = null;

        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();

        try {
            Cursor cur = db.rawQuery(String.format(Locale.getDefault(),"SELECT ASMeasurementDetailId, GlobalTime FROM ASMeasurementDetails where UserId = %d And Source =?", mUserId), new String[]{String.valueOf(mSource)});

            if (cur != null && cur.getCount() > 0) {
                cur.moveToFirst();

                mActivitySensorMeasurementDetail = new ASMeasurementDetail();
                mActivitySensorMeasurementDetail.setASMeasurementDetailId(cur.getInt(cur.getColumnIndex("ASMeasurementDetailId")));
                mActivitySensorMeasurementDetail.setGlobalTime(cur.getString(cur.getColumnIndex("GlobalTime")));
            }

            cur.close();

        } catch (Exception e) {
            Log.e(TAG, "checkASMeasurementDetailAlreadyExistsByUserId : " + e);
            log.error(TAG + ":checkASMeasurementDetailAlreadyExistsByUserId", e);
        } finally {
            if (db != null && db.isOpen())
                DatabaseManager.getInstance().closeDatabase();
        }

        return mActivitySensorMeasurementDetail;
    }
}
