package com.obbetia.connect.healthmanager.data.datahelper;
import android.util.Log;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.core.util.Enumeration;
import com.obbetia.connect.healthmanager.core.util.GraphUtilities;
import com.gardedex.connect.HealthForYou.logger.Logger;
import com.gardedex.connect.HealthForYou.logger.LoggerFactory;
import com.gardedex.connect.HealthForYou.logger.dbmanager.DatabaseManager;
import com.dalnenor.bleapi.ASMeasurement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

/**
 * Reads activity sensor rows from the ASMeasurements tables. Every method opens the shared
 * database through DatabaseManager and hands it back with closeDatabase, so opens and closes must
 * stay paired on every path.
 */
public class ActivitySensorDataHelper {
    private static final String TAG;
    private final Logger log = LoggerFactory.getLogger(ActivitySensorDataHelper.class);

    public ArrayList<ASMeasurement> SelectPartiallyTransferASMeasurementsByUserIdForAW85(int UserId) {
        ArrayList<ASMeasurement> objList = new ArrayList();
        SQLiteDatabase SQ_db = null;
        Cursor mCursor = null;
        try {
            SQ_db = DatabaseManager.getInstance().openDatabase();
            // UserId is an int written in with %d. Rows count as not deleted when IsDeleted is
            // NULL or 0, and only rows with IsPartiallyTransferData = 1 are returned, newest
            // MeasurementDate first.
            mCursor = SQ_db.rawQuery(String.format("Select * From ASMeasurements where UserId = %d And ifNull(IsDeleted, 0) = 0 and ifNull(IsPartiallyTransferData, 0) = 1  order by MeasurementDate desc", new Object[]{Integer.valueOf(UserId)}), null);
            if (mCursor != null && mCursor.getCount() > 0) {
                while (mCursor.moveToNext()) {
                    ASMeasurement obj = new ASMeasurement();
                    obj.setASMeasurementId(mCursor.getInt(mCursor.getColumnIndex("ASMeasurementID")));
                    obj.setUserId(mCursor.getInt(mCursor.getColumnIndex("UserId")));
                    obj.setMeasurementDate(mCursor.getString(mCursor.getColumnIndex("MeasurementDate")));
                    obj.setDailyCalConsumption(mCursor.getInt(mCursor.getColumnIndex("DailyCalConsumption")));
                    obj.setFatBurntGram(mCursor.getInt(mCursor.getColumnIndex("FatBurntGram")));
                    obj.setFatBurntOunce(mCursor.getInt(mCursor.getColumnIndex("FatBurntOunce")));
                    obj.setSmileLevel(mCursor.getInt(mCursor.getColumnIndex("SmileLevel")));
                    obj.setTotalDuration(mCursor.getInt(mCursor.getColumnIndex("TotalDuration")));
                    obj.setTotalNormalDuration(mCursor.getInt(mCursor.getColumnIndex("TotalNormalDuration")));
                    obj.setTotalIntensiveDuration(mCursor.getInt(mCursor.getColumnIndex("TotalIntensiveDuration")));
                    obj.setTotalSteps(mCursor.getInt(mCursor.getColumnIndex("TotalSteps")));
                    obj.setTotalStepsWalked(mCursor.getInt(mCursor.getColumnIndex("TotalStepsWalked")));
                    obj.setTotalStepsRun(mCursor.getInt(mCursor.getColumnIndex("TotalStepsRun")));
                    obj.setTotalDistanceKm(mCursor.getInt(mCursor.getColumnIndex("TotalDistanceKm")));
                    obj.setTotalNormalDistanceKm(mCursor.getInt(mCursor.getColumnIndex("TotalNormalDistanceKm")));
                    obj.setTotalIntensiveDistanceKm(mCursor.getInt(mCursor.getColumnIndex("TotalIntensiveDistanceKm")));
                    obj.setTotalDistanceMiles(mCursor.getInt(mCursor.getColumnIndex("TotalDistanceMiles")));
                    obj.setTotalNormalDistanceMiles(mCursor.getInt(mCursor.getColumnIndex("TotalNormalDistanceMiles")));
                    obj.setTotalIntensiveDistanceMiles(mCursor.getInt(mCursor.getColumnIndex("TotalIntensiveDistanceMiles")));
                    obj.setStrideWalkCm(mCursor.getInt(mCursor.getColumnIndex("StrideWalkCm")));
                    obj.setStrideRunCm(mCursor.getInt(mCursor.getColumnIndex("StrideRunCm")));
                    obj.setDeviceId(mCursor.getInt(mCursor.getColumnIndex("DeviceId")));
                    obj.setBMR(mCursor.getInt(mCursor.getColumnIndex("BMR")));
                    obj.setGoal(mCursor.getInt(mCursor.getColumnIndex("Goal")));
                    obj.setGoalUnit(mCursor.getInt(mCursor.getColumnIndex("GoalUnit")));
                    obj.setCalorieGoal(mCursor.getInt(mCursor.getColumnIndex("CalorieGoal")));
                    // Only a stored value of exactly 1 counts as true. NULL, 0 and any other
                    // number read as false.
                    boolean isPartiallyTransferData = mCursor.getInt(mCursor.getColumnIndex("IsPartiallyTransferData")) == 1;
                    obj.setIsPartiallyTransferData(isPartiallyTransferData);
                    // Nullable text columns are copied only when present, so a NULL leaves the
                    // object's own default in place.
                    if (mCursor.getString(mCursor.getColumnIndex("CreatedDate")) != null) {
                        obj.setCreatedDate(mCursor.getString(mCursor.getColumnIndex("CreatedDate")));
                    }
                    if (mCursor.getString(mCursor.getColumnIndex("UpdatedDate")) != null) {
                        obj.setUpdatedDate(mCursor.getString(mCursor.getColumnIndex("UpdatedDate")));
                    }
                    obj.setRevision(mCursor.getInt(mCursor.getColumnIndex("Revision")));
                    if (mCursor.getString(mCursor.getColumnIndex("DeletedDate")) != null) {
                        obj.setDeletedDate(mCursor.getString(mCursor.getColumnIndex("DeletedDate")));
                    }
                    obj.setIsDeleted(mCursor.getInt(mCursor.getColumnIndex("IsDeleted")) == 1);
                    if (mCursor.getString(mCursor.getColumnIndex("GlobalTime")) != null) {
                        obj.setGlobalTime(mCursor.getString(mCursor.getColumnIndex("GlobalTime")));
                    }
                    obj.setSource(mCursor.getString(mCursor.getColumnIndex("Source")));
                    if (mCursor.getString(mCursor.getColumnIndex("UpdatedSource")) != null) {
                        obj.setUpdatedSource(mCursor.getString(mCursor.getColumnIndex("UpdatedSource")));
                    }
                    obj.setComment(mCursor.getString(mCursor.getColumnIndex("Comment")));
                    objList.add(obj);
                }
            }
            // Cleanup is repeated in each exit path instead of a finally block. The isClosed check
            // keeps a cursor from being closed twice.
            if (!(mCursor == null || mCursor.isClosed())) {
                mCursor.close();
            }
            // closeDatabase runs only when openDatabase returned, so a failed open is not balanced
            // by a close.
            if (SQ_db != null) {
                DatabaseManager.getInstance().closeDatabase();
            }
        } catch (Exception e) {
            // Errors are logged and not rethrown. The caller gets whatever rows were read before
            // the failure, which may be an empty list.
            Log.e(TAG, "SelectPartiallyTransferASMeasurementsByUserId : " + e);
            this.log.error(TAG + ":SelectPartiallyTransferASMeasurementsByUserId", e);
            if (!(mCursor == null || mCursor.isClosed())) {
                mCursor.close();
            }
            if (SQ_db != null) {
                DatabaseManager.getInstance().closeDatabase();
            }
        } catch (Throwable throwable) {
            if (!(mCursor == null || mCursor.isClosed())) {
                mCursor.close();
            }
            if (SQ_db != null) {
                DatabaseManager.getInstance().closeDatabase();
            }
            throw rethrow$(throwable);
        }
        return objList;
    }

    public ASMeasurement selectLatestASMeasurementsByUserId(int userId) {
        Cursor mCursor = null;
        ASMeasurement objASMeasurements = null;
        SQLiteDatabase SQ_db = null;
        try {
            SQ_db = DatabaseManager.getInstance().openDatabase();
            // The user id is passed as a bound argument. Only detail rows with IncludeInGraph = 1
            // whose parent measurement is not deleted take part. LIMIT 1 keeps just the newest
            // parent by MeasurementDate.
            mCursor = SQ_db.rawQuery("Select ASD.UserId, ASM.Goal, ASM.GoalUnit, ASM.CalorieGoal  From ASMeasurementDetails ASD, ASMeasurements ASM where ASD.ASMeasurementID = ASM.ASMeasurementID And ASD.UserId = ? And ifNull(ASD.IsDeleted, 0) = 0 And ifNull(ASM.IsDeleted, 0) = 0  And ifNull(ASD.IncludeInGraph,0) = 1 Order By ASM.MeasurementDate desc limit 1", new String[]{String.valueOf(userId)});
            // With no matching row the caller gets an empty ASMeasurement, not null. Null comes
            // back only when the open or the query throws first.
            objASMeasurements = new ASMeasurement();
            if (mCursor != null && mCursor.getCount() > 0) {
                // Columns are read by position from the select list: 1 Goal, 2 GoalUnit, 3
                // CalorieGoal. Column 0, UserId, is not used. The LIMIT means this loop runs at
                // most once.
                while (mCursor.moveToNext()) {
                    objASMeasurements.setGoal(mCursor.getInt(1));
                    objASMeasurements.setGoalUnit(mCursor.getInt(2));
                    objASMeasurements.setCalorieGoal(mCursor.getInt(3));
                }
                // The cursor may be closed here already. The isClosed test below skips a second
                // close.
                if (mCursor != null) {
                    mCursor.close();
                }
            }
            if (!(mCursor == null || mCursor.isClosed())) {
                mCursor.close();
            }
            if (SQ_db != null) {
                DatabaseManager.getInstance().closeDatabase();
            }
        } catch (Exception e) {
            Log.e(TAG, "selectLatestASMeasurementsByUserId()" + e);
            this.log.error(TAG, "selectLatestASMeasurementsByUserId()", e);
            if (!(mCursor == null || mCursor.isClosed())) {
                mCursor.close();
            }
            if (SQ_db != null) {
                DatabaseManager.getInstance().closeDatabase();
            }
        } catch (Throwable throwable) {
            if (!(mCursor == null || mCursor.isClosed())) {
                mCursor.close();
            }
            if (SQ_db != null) {
                DatabaseManager.getInstance().closeDatabase();
            }
            throw rethrow$(throwable);
        }
        return objASMeasurements;
    }

    /**
     * Returns how many days of data to ask for, based on the newest non-deleted row with DeviceId
     * > 0. With no such row, or on any error, day_count comes back unchanged.
     */
    public int selectLastASMeasurementsFordataTransferByUserId(int UserId, int day_count) {
        int days = day_count;
        SQLiteDatabase SQ_db = null;
        Cursor mCursor = null;
        try {
            SQ_db = DatabaseManager.getInstance().openDatabase();
            // This pattern must match the stored MeasurementDate text. A parse failure lands in
            // the catch and yields day_count.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(new Date());
            // Fields 11, 12 and 13 are Calendar.HOUR_OF_DAY, MINUTE and SECOND, so this is the
            // start of today in the default time zone. Milliseconds are left as they are.
            calendar.set(11, 0);
            calendar.set(12, 0);
            calendar.set(13, 0);
            Date date = calendar.getTime();
            mCursor = SQ_db.rawQuery(String.format(Locale.getDefault(), "Select * From ASMeasurements where UserId = %d AND ifNull(IsDeleted, 0) = 0  AND DeviceId > 0 order by MeasurementDate desc", new Object[]{Integer.valueOf(UserId)}), null);
            if (mCursor != null && mCursor.getCount() > 0) {
                int daysBetween;
                if (mCursor.moveToFirst()) {
                    ASMeasurement objASMeasurements = new ASMeasurement();
                    objASMeasurements.setMeasurementDate(mCursor.getString(mCursor.getColumnIndex("MeasurementDate")));
                    daysBetween = GraphUtilities.getDaysBetweenTwoDates(simpleDateFormat.parse(objASMeasurements.getMeasurementDate()), date);
                    // Only the newest row is used. If getDaysBetweenTwoDates gives 1, the result
                    // is 1. Any other value gets one added, so 3 gives 4 and 0 gives 1.
                    if (daysBetween == 1) {
                        days = daysBetween;
                    } else {
                        days = daysBetween + 1;
                    }
                }
            }
            mCursor.close();
        } catch (Exception e) {
            Log.e(TAG, "selectLastASMeasurementsFordataTransferByUserId : " + e);
            this.log.error(TAG + ":selectLastASMeasurementsFordataTransferByUserId", e);
        } finally {
            // The database is released in finally, so it is closed on both the success and the
            // error path.
            DatabaseManager.getInstance().closeDatabase();
        }
        return days;
    }

    /**
     * Same calculation as above, but only rows from the AS80 or AS81 devices count.
     */
    public int selectLastASMeasurementsFordataTransferByUserId_New(int UserId, int day_count) {
        int days = day_count;
        SQLiteDatabase SQ_db = null;
        Cursor mCursor = null;
        try {
            SQ_db = DatabaseManager.getInstance().openDatabase();
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(new Date());
            calendar.set(11, 0);
            calendar.set(12, 0);
            calendar.set(13, 0);
            Date date = calendar.getTime();
            // Both device ids come from Enumeration.Device, so the query follows any change to
            // those values.
            mCursor = SQ_db.rawQuery(String.format(Locale.getDefault(), "Select * From ASMeasurements where UserId = %d AND ifNull(IsDeleted, 0) = 0 AND (DeviceId = %d OR DeviceId = %d) order by MeasurementDate desc", new Object[]{Integer.valueOf(UserId), Integer.valueOf(Enumeration.Device.AS80.getValue()), Integer.valueOf(Enumeration.Device.AS81.getValue())}), null);
            if (mCursor != null && mCursor.getCount() > 0) {
                int daysBetween;
                if (mCursor.moveToFirst()) {
                    ASMeasurement objASMeasurements = new ASMeasurement();
                    objASMeasurements.setMeasurementDate(mCursor.getString(mCursor.getColumnIndex("MeasurementDate")));
                    daysBetween = GraphUtilities.getDaysBetweenTwoDates(simpleDateFormat.parse(objASMeasurements.getMeasurementDate()), date);
                    if (daysBetween == 1) {
                        days = daysBetween;
                    } else {
                        days = daysBetween + 1;
                    }
                }
            }
            mCursor.close();
        } catch (Exception e) {
            Log.e(TAG, "selectLastASMeasurementsFordataTransferByUserId : " + e);
            this.log.error(TAG + ":selectLastASMeasurementsFordataTransferByUserId", e);
        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }
        return days;
    }

    /**
     * Same calculation, limited to rows whose DeviceId is 5.
     */
    public int selectHCLastASMeasurementsFordataTransferByUserId(int UserId, int day_count) {
        int days = day_count;
        SQLiteDatabase SQ_db = null;
        Cursor mCursor = null;
        try {
            SQ_db = DatabaseManager.getInstance().openDatabase();
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(new Date());
            calendar.set(11, 0);
            calendar.set(12, 0);
            calendar.set(13, 0);
            Date date = calendar.getTime();
            mCursor = SQ_db.rawQuery(String.format(Locale.getDefault(), "Select * From ASMeasurements where UserId = %d AND ifNull(IsDeleted, 0) = 0  AND DeviceId = 5 order by MeasurementDate desc", new Object[]{Integer.valueOf(UserId)}), null);
            if (mCursor != null && mCursor.getCount() > 0) {
                int daysBetween;
                if (mCursor.moveToFirst()) {
                    ASMeasurement objASMeasurements = new ASMeasurement();
                    objASMeasurements.setMeasurementDate(mCursor.getString(mCursor.getColumnIndex("MeasurementDate")));
                    daysBetween = GraphUtilities.getDaysBetweenTwoDates(simpleDateFormat.parse(objASMeasurements.getMeasurementDate()), date);
                    if (daysBetween == 1) {
                        days = daysBetween;
                    } else {
                        days = daysBetween + 1;
                    }
                }
            }
            mCursor.close();
        } catch (Exception e) {
            Log.e(TAG, "selectHCLastASMeasurementsFordataTransferByUserId : " + e);
            this.log.error(TAG + ":selectHCLastASMeasurementsFordataTransferByUserId", e);
        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }
        return days;
    }

    /**
     * Returns up to count measurements for Constants.USER_ID, not for a caller-supplied user. The
     * row currentMeasurementxId is left out, and rows run from measurementDate backwards, newest
     * first.
     */
    public ArrayList<ASMeasurement> getActivityMeasurmentListByMeasurementDate(int currentMeasurementxId, String measurementDate, int count) {
        // The database is opened outside the try. The finally block closes it only if it is still
        // open.
        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
        Cursor cursor = null;
        ArrayList<ASMeasurement> masurements = new ArrayList();
        try {
            // The reads below use columns[n] by position. Inserting or reordering a name here
            // shifts every later read onto the wrong column.
            String[] columns = new String[]{
                    "ASMeasurementID",
                    "UserId",
                    "MeasurementDate",
                    "DailyCalConsumption",
                    "FatBurntGram",
                    "FatBurntOunce",
                    "SmileLevel",
                    "TotalDuration",
                    "TotalNormalDuration",
                    "TotalIntensiveDuration",
                    "TotalSteps",
                    "TotalStepsWalked",
                    "TotalStepsRun",
                    "TotalDistanceKm",
                    "TotalNormalDistanceKm",
                    "TotalIntensiveDistanceKm",
                    "TotalDistanceMiles",
                    "TotalNormalDistanceMiles",
                    "TotalIntensiveDistanceMiles",
                    "StrideWalkCm",
                    "StrideRunCm",
                    "DeviceId",
                    "BMR",
                    "Goal",
                    "GoalUnit",
                    "CreatedDate",
                    "UpdatedDate",
                    "Revision",
                    "DeletedDate",
                    "IsDeleted",
                    "GlobalTime",
                    "Source",
                    "UpdatedSource",
                    "CalorieGoal",
                    "IsPartiallyTransferData",
                    "Comment"};
            // MeasurementDate is compared as text. This is chronological only because "yyyy-MM-dd
            // HH:mm:ss" sorts the same way as the time it stands for. "<=" also includes rows
            // stamped exactly at measurementDate. count becomes the LIMIT.
            cursor = database.query("ASMeasurements", columns, "UserId = " + Constants.USER_ID + " AND " + "ASMeasurementID" + " != " + currentMeasurementxId + " AND " + "ifnull(" + "IsDeleted" + ",0) = 0 AND " + "MeasurementDate" + " <= ?", new String[]{String.valueOf(measurementDate)}, null, null, "MeasurementDate" + " DESC", String.valueOf(count));
            if (cursor != null && cursor.getCount() > 0) {
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                while (cursor.moveToNext()) {
                    ASMeasurement masaurmentData = new ASMeasurement();
                    masaurmentData.setASMeasurementId(cursor.getInt(cursor.getColumnIndex(columns[0])));
                    masaurmentData.setUserId(cursor.getInt(cursor.getColumnIndex(columns[1])));
                    masaurmentData.setMeasurementDate(cursor.getString(cursor.getColumnIndex(columns[2])));
                    // The timestamp is parsed with the default time zone. An unparsable date stops
                    // the loop and returns the rows collected so far.
                    masaurmentData.setMeasurementTimeStamp(simpleDateFormat.parse(cursor.getString(cursor.getColumnIndex(columns[2]))).getTime());
                    // DailyCalConsumption, TotalDistanceKm and TotalDistanceMiles are read as
                    // double here, so fractional values are kept.
                    masaurmentData.setDailyCalConsumption(cursor.getDouble(cursor.getColumnIndex(columns[3])));
                    masaurmentData.setFatBurntGram(cursor.getInt(cursor.getColumnIndex(columns[4])));
                    masaurmentData.setFatBurntOunce(cursor.getInt(cursor.getColumnIndex(columns[5])));
                    masaurmentData.setSmileLevel(cursor.getInt(cursor.getColumnIndex(columns[6])));
                    masaurmentData.setTotalDuration(cursor.getInt(cursor.getColumnIndex(columns[7])));
                    masaurmentData.setTotalNormalDuration(cursor.getInt(cursor.getColumnIndex(columns[8])));
                    masaurmentData.setTotalIntensiveDuration(cursor.getInt(cursor.getColumnIndex(columns[9])));
                    masaurmentData.setTotalSteps(cursor.getInt(cursor.getColumnIndex(columns[10])));
                    masaurmentData.setTotalStepsWalked(cursor.getInt(cursor.getColumnIndex(columns[11])));
                    masaurmentData.setTotalStepsRun(cursor.getInt(cursor.getColumnIndex(columns[12])));
                    masaurmentData.setTotalDistanceKm(cursor.getDouble(cursor.getColumnIndex(columns[13])));
                    masaurmentData.setTotalNormalDistanceKm(cursor.getInt(cursor.getColumnIndex(columns[14])));
                    masaurmentData.setTotalIntensiveDistanceKm(cursor.getInt(cursor.getColumnIndex(columns[15])));
                    masaurmentData.setTotalDistanceMiles(cursor.getDouble(cursor.getColumnIndex(columns[16])));
                    masaurmentData.setTotalNormalDistanceMiles(cursor.getInt(cursor.getColumnIndex(columns[17])));
                    masaurmentData.setTotalIntensiveDistanceMiles(cursor.getInt(cursor.getColumnIndex(columns[18])));
                    masaurmentData.setStrideWalkCm(cursor.getInt(cursor.getColumnIndex(columns[19])));
                    masaurmentData.setStrideRunCm(cursor.getInt(cursor.getColumnIndex(columns[20])));
                    masaurmentData.setDeviceId(cursor.getInt(cursor.getColumnIndex(columns[21])));
                    masaurmentData.setBMR(cursor.getInt(cursor.getColumnIndex(columns[22])));
                    masaurmentData.setGoal(cursor.getInt(cursor.getColumnIndex(columns[23])));
                    masaurmentData.setGoalUnit(cursor.getInt(cursor.getColumnIndex(columns[24])));
                    if (cursor.getString(cursor.getColumnIndex(columns[25])) != null) {
                        masaurmentData.setCreatedDate(cursor.getString(cursor.getColumnIndex(columns[25])));
                    }
                    if (cursor.getString(cursor.getColumnIndex(columns[26])) != null) {
                        masaurmentData.setUpdatedDate(cursor.getString(cursor.getColumnIndex(columns[26])));
                    }
                    masaurmentData.setRevision(cursor.getInt(cursor.getColumnIndex(columns[27])));
                    if (cursor.getString(cursor.getColumnIndex(columns[28])) != null) {
                        masaurmentData.setDeletedDate(cursor.getString(cursor.getColumnIndex(columns[28])));
                    }
                    masaurmentData.setIsDeleted(cursor.getInt(cursor.getColumnIndex(columns[29])) == 1);
                    if (cursor.getString(cursor.getColumnIndex(columns[30])) != null) {
                        masaurmentData.setGlobalTime(cursor.getString(cursor.getColumnIndex(columns[30])));
                    }
                    masaurmentData.setSource(cursor.getString(cursor.getColumnIndex(columns[31])));
                    if (cursor.getString(cursor.getColumnIndex(columns[32])) != null) {
                        masaurmentData.setUpdatedSource(cursor.getString(cursor.getColumnIndex(columns[32])));
                    }
                    masaurmentData.setCalorieGoal(cursor.getInt(cursor.getColumnIndex(columns[33])));
                    boolean isPartiallyTransferData = cursor.getInt(cursor.getColumnIndex(columns[34])) == 1;
                    masaurmentData.setIsPartiallyTransferData(isPartiallyTransferData);
                    masaurmentData.setComment(cursor.getString(cursor.getColumnIndex(columns[35])));
                    masurements.add(masaurmentData);
                }
            }
            cursor.close();
        } catch (Exception e) {
            Log.e(TAG, "getActivityMeasurmentListByMeasurementDate()", e);
            this.log.error("getActivityMeasurmentListByMeasurementDate() - ", e);
            // Returning from the catch still runs the finally block, so the database is released
            // before the partial list goes back.
            return masurements;
        } finally {
            if (database != null && database.isOpen()) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }
        return masurements;
    }
}
