package com.obbetia.connect.healthmanager.data.datahelper;

import android.content.ContentValues;
import android.util.Log;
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

public class ActivitySensorDataHelper {

    private static final String TAG;
    private final Logger log = LoggerFactory.getLogger(ActivitySensorDataHelper.class);

    public ASMeasurementDetail checkASMeasurementDetailAlreadyExistsByUserId(int userId, String strMeasurementDate, String strMeasurementtime) {
        SQLiteDatabase pdb = DatabaseManager.getInstance().openDatabase();
        ASMeasurementDetail objMeasurementDetail = null;

        try {

            // look up the detail row of this user for the given measurement date and time
            String strQuery = String.format(Locale.getDefault(), "SELECT ASMeasurementID, GlobalTime, Source FROM ASMeasurementDetails where UserId = %d And MeasurementDate = ? And MeasurementTime = ? And ifNull(IsDeleted, 0) = 0 order by MeasurementDate desc", userId);
            Cursor cursor = pdb.rawQuery(strQuery, new String[]{String.valueOf(strMeasurementDate), String.valueOf(strMeasurementtime)});
            // If several rows match, only the first is read. The result is null when nothing
            // matches or the query throws.
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();

                // Only the id, GlobalTime and Source are filled. Callers get a partial detail that
                // is meant for an existence check and for sync fields, not for display.
                objMeasurementDetail = new ASMeasurementDetail();
                objMeasurementDetail.setASMeasurementDetailId(cursor.getInt(cursor.getColumnIndex("ASMeasurementID")));
                objMeasurementDetail.setGlobalTime(cursor.getString(cursor.getColumnIndex("GlobalTime")));
                objMeasurementDetail.setSource(cursor.getString(cursor.getColumnIndex("Source")));
            }
            cursor.close();
        } catch (Exception e) {
            Log.e(TAG, "checkASMeasurementDetailAlreadyExistsByUserId : " + e);
            log.error(TAG + ":checkASMeasurementDetailAlreadyExistsByUserId", e);
        } finally {
            // Each openDatabase in this class is paired with one closeDatabase in finally. Here
            // the close is skipped when the handle is already null or closed.
            if (pdb != null && pdb.isOpen()) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }
        return objMeasurementDetail;
    }

    public void updateASMeasurementDetailId(int intASMeasurementId, int intUserId, String strMeasurementDate) {
        SQLiteDatabase pdb = DatabaseManager.getInstance().openDatabase();
        try {

            // update the row's data of measurement detail table according to Measurement date and user id
            ContentValues cvMeasurementValues = new ContentValues();
            cvMeasurementValues.put("ASMeasurementID", intASMeasurementId);

            // MeasurementTime is not part of the match, so every live detail row of that user on
            // that date is re-pointed to the given measurement id.
            String strWhere = "UserId=? AND MeasurementDate = ?  And ifNull(IsDeleted, 0) = 0";
            pdb.update("ASMeasurementDetails", cvMeasurementValues, strWhere, new String[]{String.valueOf(intUserId), strMeasurementDate});

        } catch (Exception e) {

            Log.e(TAG, "updateASMeasurementDetailId : " + e);
            log.error(TAG + ":updateASMeasurementDetailId", e);
        } finally {

            if (pdb != null && pdb.isOpen()) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }
    }

    public Date getUTCFormatedDate(String dateString) {
        // The text is read as UTC, with no offset in the pattern. Parsing stops at the end of the
        // pattern, so trailing text such as fractional seconds or a zone suffix is ignored.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
        formatter.setTimeZone(TimeZone.getTimeZone("UTC"));

        Date date = null;
        try {
            date = formatter.parse(dateString);
        } catch (Exception e) {
            e.printStackTrace();

            Log.e(TAG, "getUTCFormatedDate : " + e);
            log.error(TAG + ":getUTCFormatedDate", e);
        }
        return date;
    }

    public int updateASMeasurementListForSync(ArrayList<ASMeasurement> asMeasurementArrayList) {
        int rowsAffected = 0;
        try {
            SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();

            // There is no transaction. If one item throws, the remaining items are skipped, but
            // the updates already made stay in place. A null list ends in the catch and returns 0,
            // and an empty list returns 0.
            for (ASMeasurement objASMeasurement : asMeasurementArrayList) {

                // update the row's data of measurement table according to its source
                ContentValues cvMeasurementValues = new ContentValues();
                cvMeasurementValues.put("MeasurementDate", objASMeasurement.getMeasurementDate());
                cvMeasurementValues.put("SmileLevel", objASMeasurement.getSmileLevel());
                cvMeasurementValues.put("TotalDuration", objASMeasurement.getTotalDuration());
                cvMeasurementValues.put("TotalNormalDuration", objASMeasurement.getTotalNormalDuration());
                cvMeasurementValues.put("TotalIntensiveDuration", objASMeasurement.getTotalIntensiveDuration());
                cvMeasurementValues.put("TotalSteps", objASMeasurement.getTotalSteps());
                cvMeasurementValues.put("TotalStepsWalked", objASMeasurement.getTotalStepsWalked());
                cvMeasurementValues.put("TotalStepsRun", objASMeasurement.getTotalStepsRun());
                cvMeasurementValues.put("TotalDistanceKm", objASMeasurement.getTotalDistanceKm());
                cvMeasurementValues.put("TotalNormalDistanceKm", objASMeasurement.getTotalNormalDistanceKm());
                cvMeasurementValues.put("TotalIntensiveDistanceKm", objASMeasurement.getTotalIntensiveDistanceKm());
                cvMeasurementValues.put("TotalDistanceMiles", objASMeasurement.getTotalDistanceMiles());
                cvMeasurementValues.put("TotalNormalDistanceMiles", objASMeasurement.getTotalNormalDistanceMiles());
                cvMeasurementValues.put("TotalIntensiveDistanceMiles", objASMeasurement.getTotalIntensiveDistanceMiles());
                cvMeasurementValues.put("StrideWalkCm", objASMeasurement.getStrideWalkCm());
                cvMeasurementValues.put("StrideRunCm", objASMeasurement.getStrideRunCm());
                cvMeasurementValues.put("DeviceId", objASMeasurement.getDeviceId());
                cvMeasurementValues.put("FatBurntOunce", objASMeasurement.getFatBurntOunce());
                cvMeasurementValues.put("FatBurntGram", objASMeasurement.getFatBurntGram());
                cvMeasurementValues.put("DailyCalConsumption", objASMeasurement.getDailyCalConsumption());
                cvMeasurementValues.put("UpdatedDate", objASMeasurement.getUpdatedDate());
                cvMeasurementValues.put("DeletedDate", objASMeasurement.getDeletedDate());
                cvMeasurementValues.put("Revision", objASMeasurement.getRevision());
                cvMeasurementValues.put("IsDeleted", objASMeasurement.isIsDeleted());
                cvMeasurementValues.put("GlobalTime", objASMeasurement.getGlobalTime());
                cvMeasurementValues.put("UpdatedSource", objASMeasurement.getUpdatedSource());
                cvMeasurementValues.put("Comment", objASMeasurement.getComment());

                String whereClause = "Source=?";
                // Rows are matched by Source alone, not by user, so every ASMeasurements row with
                // that Source is overwritten. String.valueOf turns a null source into the text
                // "null". rowsAffected is replaced on each pass, so the method returns the count
                // of the last item only.
                rowsAffected = database.update("ASMeasurements", cvMeasurementValues, whereClause, new String[]{String.valueOf(objASMeasurement.getSource())});
            }


        } catch (Exception e) {

            Log.e(TAG, "updateASMeasurementDetailId : " + e);
            log.error(TAG + ":updateASMeasurementDetailId", e);
        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }

        return rowsAffected;
    }

    public int updateASMs(ASMeasurementDetail asMeasurementArrayList) {
        int rowsAffected = 0;
        try {
            SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();

            // update steps and comment of every row of the measurement detail table
            ContentValues cvMeasurementValues = new ContentValues();
            // This has no where clause, so StepWalked, StepRun and Comment get the same values on
            // every row of ASMeasurementDetails, whatever the user or date. A null argument ends
            // in the catch and returns 0.
            cvMeasurementValues.put("StepWalked", asMeasurementArrayList.getStepWalked());
            cvMeasurementValues.put("StepRun", asMeasurementArrayList.getStepRun());
            cvMeasurementValues.put("Comment", asMeasurementArrayList.getComment());

            // Returning inside try still runs the finally, so the database is closed on this path
            // too.
            return database.update("ASMeasurementDetails", cvMeasurementValues, null, null);

        } catch (Exception e) {

            Log.e(TAG, "updateASMeasurementDetailListForSync : " + e);
            log.error(TAG + ":updateASMeasurementDetailListForSync", e);
        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }

        return rowsAffected;
    }

    public int updateASMeasurementDetailListForSync(ArrayList<ASMeasurementDetail> asMeasurementDetailArrayList) {
        int rowsAffected = 0;
        try {
            SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();

            // Each row takes the ASMeasurementID carried by its item, so the parent measurement
            // must already have its final id before this runs.
            for (ASMeasurementDetail objASMeasurementDetail : asMeasurementDetailArrayList) {

                // update the row's data of measurement detail table according to its source
                ContentValues cvMeasurementValues = new ContentValues();
                cvMeasurementValues.put("ASMeasurementID", objASMeasurementDetail.getASMeasurementId());
                cvMeasurementValues.put("MeasurementDate", objASMeasurementDetail.getMeasurementDate());
                cvMeasurementValues.put("MeasurementTime", objASMeasurementDetail.getMeasurementTime());
                cvMeasurementValues.put("NormalDuration", objASMeasurementDetail.getNormalDuration());
                cvMeasurementValues.put("IntensiveDuration", objASMeasurementDetail.getIntensiveDuration());
                cvMeasurementValues.put("StepWalked", objASMeasurementDetail.getStepWalked());
                cvMeasurementValues.put("StepRun", objASMeasurementDetail.getStepRun());
                cvMeasurementValues.put("Comment", objASMeasurementDetail.getComment());
                cvMeasurementValues.put("IncludeInGraph", objASMeasurementDetail.isIncludeInGraph());
                cvMeasurementValues.put("IsAddedManually", objASMeasurementDetail.isIsAddedManually());
                cvMeasurementValues.put("IsUpdatedManually", objASMeasurementDetail.isIsUpdatedManually());
                cvMeasurementValues.put("DeviceId", objASMeasurementDetail.getDeviceId());
                cvMeasurementValues.put("UpdatedDate", objASMeasurementDetail.getUpdatedDate());
                cvMeasurementValues.put("DeletedDate", objASMeasurementDetail.getDeletedDate());
                cvMeasurementValues.put("Revision", objASMeasurementDetail.getRevision());
                cvMeasurementValues.put("IsDeleted", objASMeasurementDetail.isIsDeleted());
                cvMeasurementValues.put("GlobalTime", objASMeasurementDetail.getGlobalTime());
                cvMeasurementValues.put("UpdatedSource", objASMeasurementDetail.getUpdatedSource());

                String whereClause = "Source=?";
                // Same matching rule as for ASMeasurements: Source alone decides which detail rows
                // change, and only the last item's row count is kept.
                rowsAffected = database.update("ASMeasurementDetails", cvMeasurementValues, whereClause, new String[]{objASMeasurementDetail.getSource()});
            }


        } catch (Exception e) {

            Log.e(TAG, "updateASMeasurementDetailListForSync : " + e);
            log.error(TAG + ":updateASMeasurementDetailListForSync", e);
        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }

        return rowsAffected;
    }

    public ArrayList<ASMeasurement> SelectPartiallyTransferASMeasurementsByUserId(int intUserId) {
        ArrayList<ASMeasurement> partialTransfer_ASMeasurementArrayList = new ArrayList<>();
        try {
            SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();

            // Calendar.getInstance uses the device's default time zone. "Yesterday" therefore
            // follows local midnight, while getUTCFormatedDate works in UTC.
            Calendar now = Calendar.getInstance();
            now.set(Calendar.HOUR_OF_DAY, 0);
            now.set(Calendar.MINUTE, 0);
            now.set(Calendar.MILLISECOND, 0);
            // Calendar is lenient by default, so on the first day of a month day 0 rolls back to
            // the last day of the previous month. Seconds are left as they are, but the query
            // compares with date(), so only the day part counts.
            now.set(Calendar.DAY_OF_MONTH, now.get(Calendar.DAY_OF_MONTH) - 1);

            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

            // select the partially transferred measurements of this user since yesterday
            String strQuery = String.format("Select * From ASMeasurements where UserId = %d And ifNull(IsDeleted, 0) = 0 And date(MeasurementDate) >= date('%s') and ifNull(IsPartiallyTransferData, 0) = 1 " +
                    " order by MeasurementDate desc", intUserId, sdf.format(now.getTime()));

            Cursor cursor = database.rawQuery(strQuery, null);
            if (cursor != null && cursor.getCount() > 0) {

                // The cursor starts before the first row, so moveToNext alone walks every row. The
                // count check only skips the loop for an empty result.
                while (cursor.moveToNext()) {
                    ASMeasurement asMeasurement = new ASMeasurement();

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

                    asMeasurement.setIsPartiallyTransferData(cursor.getInt(cursor.getColumnIndex("IsPartiallyTransferData")) == 1);

                    // Nullable text columns are copied only when present, so a NULL keeps whatever
                    // default the new ASMeasurement holds. Comment and Source are copied as they
                    // are, NULL included.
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
                    asMeasurement.setIsDeleted(cursor.getInt(cursor.getColumnIndex("IsDeleted")) == 1);
                    if (cursor.getString(cursor.getColumnIndex("GlobalTime")) != null) {
                        asMeasurement.setGlobalTime(cursor.getString(cursor.getColumnIndex("GlobalTime")));
                    }
                    asMeasurement.setSource(cursor.getString(cursor.getColumnIndex("Source")));
                    if (cursor.getString(cursor.getColumnIndex("UpdatedSource")) != null) {
                        asMeasurement.setUpdatedSource(cursor.getString(cursor.getColumnIndex("UpdatedSource")));
                    }
                    asMeasurement.setComment(cursor.getString(cursor.getColumnIndex("Comment")));


                    // add to ASMeasurement objects array list
                    partialTransfer_ASMeasurementArrayList.add(asMeasurement);
                }
            }
            if (cursor != null) {
                cursor.close();
            }
        } catch (Exception e) {
            Log.e(TAG, "SelectPartiallyTransferASMeasurementsByUserId : " + e);
            log.error(TAG + ":SelectPartiallyTransferASMeasurementsByUserId", e);
        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }

        // Never null. It is empty when nothing matches or the query throws.
        return partialTransfer_ASMeasurementArrayList;
    }
}
