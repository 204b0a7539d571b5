package com.obbetia.connect.healthmanager.data.datahelper;

import android.util.Log;

import com.gardedex.connect.HealthForYou.logger.Logger;
import com.gardedex.connect.HealthForYou.logger.LoggerFactory;
import com.gardedex.connect.HealthForYou.logger.dbmanager.DatabaseManager;
import com.dalnenor.bleapi.ASMeasurementDetail;

import java.util.ArrayList;
import java.util.Locale;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

/**
 * Reads activity-sensor rows from two tables: ASMeasurements holds master rows and
 * ASMeasurementDetails holds detail rows, which point to their master through ASMeasurementID.
 * Each method opens the database through DatabaseManager and calls closeDatabase in its finally
 * block. Exceptions are logged and not rethrown, so callers get the default value (0, an empty
 * object or a possibly partial list) instead of an error.
 */
public class ActivitySensorDataHelper {
    private static final String TAG;
    private final Logger log = LoggerFactory.getLogger(ActivitySensorDataHelper.class);

    /**
     * Counts live detail rows for one user at an exact date and time. A result above 0 means a
     * matching detail row already exists. An exception also yields 0.
     */
    public int checkForDuplicateASMeasurementDetailByUserId(int userId, String measurementDate, String measurementTime) {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        Cursor cursor = null;
        int duplicateRecordCount = 0;
        try {
            String[] selectionArgs = {String.valueOf(userId), measurementDate, measurementTime};
            String[] columns = {"count(*)"};
            // ifnull treats a NULL IsDeleted as 0, so rows never marked either way still count as
            // live. Only soft-deleted rows are left out.
            String selection = "UserId=? AND MeasurementDate=? AND MeasurementTime = ? AND ifnull(IsDeleted,0) = 0";
            cursor = db.query("ASMeasurementDetails", columns, selection, selectionArgs, null, null, null);

            // count(*) always returns exactly one row, so this guard passes whenever the query
            // itself succeeds.
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                duplicateRecordCount = cursor.getInt(cursor.getColumnIndex(columns[0]));
            }
        } catch (Exception exception) {
            Log.e(TAG, "checkForDuplicateASMeasurementDetailByUserId() - " + exception);
            log.error("checkForDuplicateASMeasurementDetailByUserId() - " + exception);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            if (db != null && db.isOpen()) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }

        return duplicateRecordCount;
    }

    /**
     * Counts live master rows for one user on a date. Unlike the detail check, the time is not
     * part of the match, so any master row on that date counts.
     */
    public int checkForDuplicateASMeasurementByUserId(int userId, String measurementDate) {
        SQLiteDatabase db = null;
        Cursor cursor = null;
        int duplicateRecordCount = 0;
        try {
            db = DatabaseManager.getInstance().openDatabase();
            String[] selectionArgs = {String.valueOf(userId), measurementDate};
            String[] columns = {"count(*)"};
            String selection = "UserId=? AND MeasurementDate=? AND ifnull(IsDeleted,0) = 0";
            cursor = db.query("ASMeasurements", columns, selection, selectionArgs, null, null, null);

            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                duplicateRecordCount = cursor.getInt(cursor.getColumnIndex(columns[0]));
            }
        } catch (Exception exception) {
            Log.e(TAG, "checkForDuplicateASMeasurementByUserId() - " + exception);
            log.error("checkForDuplicateASMeasurementByUserId() - " + exception);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            if (db != null && db.isOpen()) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }

        return duplicateRecordCount;
    }

    // To get Max Id of ASMeasurements
    public int getASMeasurementsMaxCount() {
        int aSMeasurementID = 0;
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = DatabaseManager.getInstance().openDatabase();
            // max() returns one row even on an empty table, and that row holds NULL.
            cursor = db.rawQuery("select max(ASMeasurementID) from ASMeasurements", null);

            if (cursor != null) {
                cursor.moveToFirst();
                aSMeasurementID = cursor.getInt(0);
            }
        } catch (Exception e) {
            Log.e(TAG, "getASMeasurementsMaxCount : " + e);
            log.error(TAG + ":getASMeasurementsMaxCount", e);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }

            if (db != null && db.isOpen()) {
                DatabaseManager.getInstance().closeDatabase();
            }

        }
        return aSMeasurementID;
    }

    // To get Max Id of ASMeasurementDetails
    public int getASMeasurementDetailsMaxCount() {
        int aSMeasurementID = 0;
        try {
            SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
            Cursor cursor = db.rawQuery("select max(ASMeasurementDetailId) from ASMeasurementDetails", null);

            if (cursor != null) {
                cursor.moveToFirst();
                aSMeasurementID = cursor.getInt(0);
            }

            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        } catch (Exception e) {
            Log.e(TAG, "getASMeasurementDetailsMaxCount : " + e);
            log.error(TAG + ":getASMeasurementDetailsMaxCount", e);
        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }
        return aSMeasurementID;
    }

    /**
     * The argument is matched against ASMeasurementDetailId, not ASMeasurementID. The method never
     * returns null: with no match or on error it returns a new ASMeasurementDetail with no fields
     * set from the database.
     */
    public ASMeasurementDetail selectASMeasurementDetailByMeasurementId(int measurementId) {
        ASMeasurementDetail aSMeasurementDetail = new ASMeasurementDetail();
        try {
            SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
            // Both the detail row and its master must be live. A detail row whose master is
            // soft-deleted is treated as not found. The master's Source is aliased to ASMSource
            // because ASD.* already brings a Source column from the detail table.
            Cursor cursor = db.rawQuery(String.format(Locale.getDefault(), "Select ASD.*, ASM.Source AS ASMSource From ASMeasurementDetails ASD, ASMeasurements ASM where ASD.ASMeasurementID = ASM.ASMeasurementID And ifNull(ASD.IsDeleted, 0) = 0 And ifNull(ASM.IsDeleted, 0) = 0 And ASMeasurementDetailId = %d", measurementId), null);

            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                aSMeasurementDetail.setASMeasurementDetailId(cursor.getInt(cursor.getColumnIndex("ASMeasurementDetailId")));
                aSMeasurementDetail.setASMeasurementId(cursor.getInt(cursor.getColumnIndex("ASMeasurementID")));
                aSMeasurementDetail.setUserId(cursor.getInt(cursor.getColumnIndex("UserId")));
                aSMeasurementDetail.setMeasurementDate(cursor.getString(cursor.getColumnIndex("MeasurementDate")));
                // The nullable text columns are copied only when present, so a NULL leaves the
                // setter's default in place instead of writing null.
                if (cursor.getString(cursor.getColumnIndex("MeasurementTime")) != null) {
                    aSMeasurementDetail.setMeasurementTime(cursor.getString(cursor.getColumnIndex("MeasurementTime")));
                }
                aSMeasurementDetail.setNormalDuration(cursor.getInt(cursor.getColumnIndex("NormalDuration")));
                aSMeasurementDetail.setIntensiveDuration(cursor.getInt(cursor.getColumnIndex("IntensiveDuration")));
                aSMeasurementDetail.setStepWalked(cursor.getInt(cursor.getColumnIndex("StepWalked")));
                aSMeasurementDetail.setStepRun(cursor.getInt(cursor.getColumnIndex("StepRun")));
                aSMeasurementDetail.setDeviceId(cursor.getInt(cursor.getColumnIndex("DeviceId")));
                aSMeasurementDetail.setComment(cursor.getString(cursor.getColumnIndex("Comment")));
                // Only a stored value of exactly 1 maps to true; every other value maps to false.
                aSMeasurementDetail.setIncludeInGraph(cursor.getInt(cursor.getColumnIndex("IncludeInGraph")) == 1);
                aSMeasurementDetail.setIsAddedManually(cursor.getInt(cursor.getColumnIndex("IsAddedManually")) == 1);
                aSMeasurementDetail.setIsUpdatedManually(cursor.getInt(cursor.getColumnIndex("IsUpdatedManually")) == 1);

                if (cursor.getString(cursor.getColumnIndex("CreatedDate")) != null) {
                    aSMeasurementDetail.setCreatedDate(cursor.getString(cursor.getColumnIndex("CreatedDate")));
                }

                if (cursor.getString(cursor.getColumnIndex("UpdatedDate")) != null) {
                    aSMeasurementDetail.setUpdatedDate(cursor.getString(cursor.getColumnIndex("UpdatedDate")));
                }

                aSMeasurementDetail.setRevision(cursor.getInt(cursor.getColumnIndex("Revision")));
                if (cursor.getString(cursor.getColumnIndex("DeletedDate")) != null) {
                    aSMeasurementDetail.setDeletedDate(cursor.getString(cursor.getColumnIndex("DeletedDate")));
                }

                // The WHERE clause admits only rows whose IsDeleted is 0 or NULL, so this always
                // sets false here.
                aSMeasurementDetail.setIsDeleted(cursor.getInt(cursor.getColumnIndex("IsDeleted")) == 1);
                if (cursor.getString(cursor.getColumnIndex("GlobalTime")) != null) {
                    aSMeasurementDetail.setGlobalTime(cursor.getString(cursor.getColumnIndex("GlobalTime")));
                }

                // Source comes from the detail row. The master's value is read separately as
                // ASMSource below.
                aSMeasurementDetail.setSource(cursor.getString(cursor.getColumnIndex("Source")));
                if (cursor.getString(cursor.getColumnIndex("UpdatedSource")) != null) {
                    aSMeasurementDetail.setUpdatedSource(cursor.getString(cursor.getColumnIndex("UpdatedSource")));
                }

                aSMeasurementDetail.setASMeasurementSource(cursor.getString(cursor.getColumnIndex("ASMSource")));
                aSMeasurementDetail.setComment(cursor.getString(cursor.getColumnIndex("Comment")));
            }

            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        } catch (Exception e) {
            Log.e(TAG, "selectASMeasurementDetailByMeasurementId : " + e);
            log.error(TAG + ":selectASMeasurementDetailByMeasurementId", e);
        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }

        return aSMeasurementDetail;
    }

    /**
     * Returns every live detail row for the user whose master row is also live. Rows are ordered
     * by MeasurementDate, then MeasurementTime, both ascending.
     */
    public ArrayList<ASMeasurementDetail> selectAllASMeasurementDetailByUserId(int userId) {
        ASMeasurementDetail aSMeasurementDetail;
        ArrayList<ASMeasurementDetail> aSMeasurementList = new ArrayList<>();
        try {
            SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
            // Here the master's Source is aliased ASMeasurementSource, not ASMSource as in the
            // single-row lookup. The column name read below must match this alias.
            Cursor cursor = db.rawQuery(String.format(Locale.getDefault(), "Select ASD.*, ASM.Source as ASMeasurementSource From ASMeasurementDetails ASD, ASMeasurements ASM where ASD.ASMeasurementID = ASM.ASMeasurementID And ASD.UserId = %d And ifNull(ASD.IsDeleted, 0) = 0 And ifNull(ASM.IsDeleted, 0) = 0 Order By ASD.MeasurementDate, ASD.MeasurementTime", userId), null);

            // A new cursor sits before the first row, so moveToNext reads every row starting with
            // the first.
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    aSMeasurementDetail = new ASMeasurementDetail();
                    aSMeasurementDetail.setASMeasurementDetailId(cursor.getInt(cursor.getColumnIndex("ASMeasurementDetailId")));
                    aSMeasurementDetail.setASMeasurementId(cursor.getInt(cursor.getColumnIndex("ASMeasurementID")));
                    aSMeasurementDetail.setUserId(cursor.getInt(cursor.getColumnIndex("UserId")));
                    aSMeasurementDetail.setMeasurementDate(cursor.getString(cursor.getColumnIndex("MeasurementDate")));
                    if (cursor.getString(cursor.getColumnIndex("MeasurementTime")) != null) {
                        aSMeasurementDetail.setMeasurementTime(cursor.getString(cursor.getColumnIndex("MeasurementTime")));
                    }
                    aSMeasurementDetail.setNormalDuration(cursor.getInt(cursor.getColumnIndex("NormalDuration")));
                    aSMeasurementDetail.setIntensiveDuration(cursor.getInt(cursor.getColumnIndex("IntensiveDuration")));
                    aSMeasurementDetail.setStepWalked(cursor.getInt(cursor.getColumnIndex("StepWalked")));
                    aSMeasurementDetail.setStepRun(cursor.getInt(cursor.getColumnIndex("StepRun")));
                    aSMeasurementDetail.setDeviceId(cursor.getInt(cursor.getColumnIndex("DeviceId")));
                    aSMeasurementDetail.setComment(cursor.getString(cursor.getColumnIndex("Comment")));
                    aSMeasurementDetail.setIncludeInGraph(cursor.getInt(cursor.getColumnIndex("IncludeInGraph")) == 1);
                    aSMeasurementDetail.setIsAddedManually(cursor.getInt(cursor.getColumnIndex("IsAddedManually")) == 1);
                    aSMeasurementDetail.setIsUpdatedManually(cursor.getInt(cursor.getColumnIndex("IsUpdatedManually")) == 1);
                    if (cursor.getString(cursor.getColumnIndex("CreatedDate")) != null) {
                        aSMeasurementDetail.setCreatedDate(cursor.getString(cursor.getColumnIndex("CreatedDate")));
                    }
                    if (cursor.getString(cursor.getColumnIndex("UpdatedDate")) != null) {
                        aSMeasurementDetail.setUpdatedDate(cursor.getString(cursor.getColumnIndex("UpdatedDate")));
                    }
                    aSMeasurementDetail.setRevision(cursor.getInt(cursor.getColumnIndex("Revision")));
                    if (cursor.getString(cursor.getColumnIndex("DeletedDate")) != null) {
                        aSMeasurementDetail.setDeletedDate(cursor.getString(cursor.getColumnIndex("DeletedDate")));
                    }
                    aSMeasurementDetail.setIsDeleted(cursor.getInt(cursor.getColumnIndex("IsDeleted")) == 1);
                    if (cursor.getString(cursor.getColumnIndex("GlobalTime")) != null) {
                        aSMeasurementDetail.setGlobalTime(cursor.getString(cursor.getColumnIndex("GlobalTime")));
                    }
                    aSMeasurementDetail.setSource(cursor.getString(cursor.getColumnIndex("Source")));
                    if (cursor.getString(cursor.getColumnIndex("UpdatedSource")) != null) {
                        aSMeasurementDetail.setUpdatedSource(cursor.getString(cursor.getColumnIndex("UpdatedSource")));
                    }
                    aSMeasurementDetail.setASMeasurementSource(cursor.getString(cursor.getColumnIndex("ASMeasurementSource")));
                    aSMeasurementDetail.setComment(cursor.getString(cursor.getColumnIndex("Comment")));
                    // Rows are added one at a time, so an exception partway through the loop
                    // returns the rows read so far.
                    aSMeasurementList.add(aSMeasurementDetail);
                }
            }
            cursor.close();
        } catch (Exception e) {
            Log.e(TAG, "selectAllASMeasurementDetailByUserId : " + e);
            log.error(TAG + ":selectAllASMeasurementDetailByUserId", e);
        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }
        return aSMeasurementList;
    }

    /**
     * Returns the live detail rows belonging to one master row. An empty list means either the
     * master is soft-deleted or it has no live details.
     */
    public ArrayList<ASMeasurementDetail> getAllMeasurementDetailsByASMeasurementMasterId(int aSMeasurementId) {
        ArrayList<ASMeasurementDetail> aSMeasurementDetailList = new ArrayList<>();
        try {
            SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
            // desc applies only to MeasurementTime. Dates ascend, and within one date the times
            // run from latest to earliest.
            Cursor cursor = database.rawQuery(String.format(Locale.getDefault(), "Select ASD.*, ASM.Source as ASMeasurementSource From ASMeasurementDetails ASD, ASMeasurements ASM where ASD.ASMeasurementID = %d And ASD.ASMeasurementID = ASM.ASMeasurementID And ifNull(ASM.IsDeleted, 0) = 0 And ifNull(ASD.IsDeleted, 0) = 0 Order By ASD.MeasurementDate, ASD.MeasurementTime desc", aSMeasurementId), null);

            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    ASMeasurementDetail aSMeasurementDetail = new ASMeasurementDetail();
                    aSMeasurementDetail.setASMeasurementDetailId(cursor.getInt(cursor.getColumnIndex("ASMeasurementDetailId")));
                    aSMeasurementDetail.setASMeasurementId(cursor.getInt(cursor.getColumnIndex("ASMeasurementID")));
                    aSMeasurementDetail.setUserId(cursor.getInt(cursor.getColumnIndex("UserId")));
                    aSMeasurementDetail.setMeasurementDate(cursor.getString(cursor.getColumnIndex("MeasurementDate")));
                    if (cursor.getString(cursor.getColumnIndex("MeasurementTime")) != null) {
                        aSMeasurementDetail.setMeasurementTime(cursor.getString(cursor.getColumnIndex("MeasurementTime")));
                    }
                    aSMeasurementDetail.setNormalDuration(cursor.getInt(cursor.getColumnIndex("NormalDuration")));
                    aSMeasurementDetail.setIntensiveDuration(cursor.getInt(cursor.getColumnIndex("IntensiveDuration")));
                    aSMeasurementDetail.setStepWalked(cursor.getInt(cursor.getColumnIndex("StepWalked")));
                    aSMeasurementDetail.setStepRun(cursor.getInt(cursor.getColumnIndex("StepRun")));
                    aSMeasurementDetail.setDeviceId(cursor.getInt(cursor.getColumnIndex("DeviceId")));
                    aSMeasurementDetail.setComment(cursor.getString(cursor.getColumnIndex("Comment")));
                    aSMeasurementDetail.setIncludeInGraph(cursor.getInt(cursor.getColumnIndex("IncludeInGraph")) == 1);
                    aSMeasurementDetail.setIsAddedManually(cursor.getInt(cursor.getColumnIndex("IsAddedManually")) == 1);
                    aSMeasurementDetail.setIsUpdatedManually(cursor.getInt(cursor.getColumnIndex("IsUpdatedManually")) == 1);
                    if (cursor.getString(cursor.getColumnIndex("CreatedDate")) != null) {
                        aSMeasurementDetail.setCreatedDate(cursor.getString(cursor.getColumnIndex("CreatedDate")));
                    }
                    if (cursor.getString(cursor.getColumnIndex("UpdatedDate")) != null) {
                        aSMeasurementDetail.setUpdatedDate(cursor.getString(cursor.getColumnIndex("UpdatedDate")));
                    }
                    aSMeasurementDetail.setRevision(cursor.getInt(cursor.getColumnIndex("Revision")));
                    if (cursor.getString(cursor.getColumnIndex("DeletedDate")) != null) {
                        aSMeasurementDetail.setDeletedDate(cursor.getString(cursor.getColumnIndex("DeletedDate")));
                    }
                    aSMeasurementDetail.setIsDeleted(cursor.getInt(cursor.getColumnIndex("IsDeleted")) == 1);
                    if (cursor.getString(cursor.getColumnIndex("GlobalTime")) != null) {
                        aSMeasurementDetail.setGlobalTime(cursor.getString(cursor.getColumnIndex("GlobalTime")));
                    }
                    aSMeasurementDetail.setSource(cursor.getString(cursor.getColumnIndex("Source")));
                    if (cursor.getString(cursor.getColumnIndex("UpdatedSource")) != null) {
                        aSMeasurementDetail.setUpdatedSource(cursor.getString(cursor.getColumnIndex("UpdatedSource")));
                    }
                    // The alias matches the one in this query, ASMeasurementSource.
                    aSMeasurementDetail.setASMeasurementSource(cursor.getString(cursor.getColumnIndex("ASMeasurementSource")));
                    aSMeasurementDetail.setComment(cursor.getString(cursor.getColumnIndex("Comment")));
                    aSMeasurementDetailList.add(aSMeasurementDetail);
                }
            }
            cursor.close();
        } catch (Exception e) {
            Log.e(TAG, "getAllMeasurementDetailsByASMeasurementMasterId : " + e);
            log.error(TAG + ":getAllMeasurementDetailsByASMeasurementMasterId", e);
        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }
        return aSMeasurementDetailList;
    }

}
