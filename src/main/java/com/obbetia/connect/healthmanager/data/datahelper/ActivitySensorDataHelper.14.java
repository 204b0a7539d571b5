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

/**
 * Reads and writes activity sensor rows in ASMeasurements and ASMeasurementDetails. Every method
 * opens and closes its own handle through DatabaseManager. The three fields hold per-call state of
 * insertAW85ASMeasurementList, and each call overwrites them.
 */
public class ActivitySensorDataHelper {
    ArrayList<ASMeasurement> newASMeasurements;

    ArrayList<ASMeasurement> updateASMeasurements;

    int measurementId;

    private final Logger log = LoggerFactory.getLogger(ActivitySensorDataHelper.class);
    private static final String TAG;

    /**
     * Returns the current user's live measurements whose MeasurementDate lies between the two
     * bounds inclusive, newest first. A maxRecords of zero or less means no limit. The bounds are
     * compared as text, so they must use the stored "yyyy-MM-dd HH:mm:ss" form. On any error, the
     * rows read so far are returned.
     */
    public ArrayList<ASMeasurement> getActivityMeasurmentListFromStartDateToEndDate(String startDate, String endDate, int maxRecords) {
        ArrayList<ASMeasurement> asList = new ArrayList<ASMeasurement>();
        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();

        try {
            String[] columns = {"ASMeasurementID","UserId","MeasurementDate","DailyCalConsumption",
                    "FatBurntGram","FatBurntOunce","SmileLevel","TotalDuration",
                    "TotalNormalDuration","TotalIntensiveDuration","TotalSteps","TotalStepsWalked",
                    "TotalStepsRun","TotalDistanceKm","TotalNormalDistanceKm","TotalIntensiveDistanceKm",
                    "TotalDistanceMiles","TotalNormalDistanceMiles","TotalIntensiveDistanceMiles","StrideWalkCm",
                    "StrideRunCm","DeviceId","BMR","Goal","GoalUnit","CreatedDate",
                    "UpdatedDate","Revision","DeletedDate","IsDeleted","GlobalTime",
                    "Source","UpdatedSource","CalorieGoal","IsPartiallyTransferData", "Comment"};

            Cursor c = null;
            // The user id is inlined from Constants.USER_ID; only the date bounds are passed as
            // arguments.
            String where = "UserId = " + Constants.USER_ID + " AND ifnull(IsDeleted,0) = 0" + " AND MeasurementDate >= ?" + " AND MeasurementDate <= ?";
            String[] whereArgs = {startDate, endDate};

            if (maxRecords <= 0) {
                c = database.query("ASMeasurements", columns, where, whereArgs, null, null, "MeasurementDate DESC", null);
            }
            else {
                c = database.query("ASMeasurements", columns, where, whereArgs, null, null, "MeasurementDate DESC", String.valueOf(maxRecords));
            }

            if (c != null && c.getCount() > 0) {
                // A stored MeasurementDate that does not fit this pattern throws on parse, and
                // reading stops at that row. Values are parsed in the device's default time zone.
                SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                while (c.moveToNext()) {
                    ASMeasurement measurement = new ASMeasurement();

                    // Every read uses a position in columns, so reordering that array changes
                    // which column feeds each setter.
                    measurement.setASMeasurementId(c.getInt(c.getColumnIndex(columns[0])));
                    measurement.setUserId(c.getInt(c.getColumnIndex(columns[1])));
                    measurement.setMeasurementDate(c.getString(c.getColumnIndex(columns[2])));
                    Date date = df.parse(c.getString(c.getColumnIndex(columns[2])));
                    measurement.setMeasurementTimeStamp(date.getTime());
                    measurement.setDailyCalConsumption(c.getDouble(c.getColumnIndex(columns[3])));
                    measurement.setFatBurntGram(c.getInt(c.getColumnIndex(columns[4])));
                    measurement.setFatBurntOunce(c.getInt(c.getColumnIndex(columns[5])));
                    measurement.setSmileLevel(c.getInt(c.getColumnIndex(columns[6])));
                    measurement.setTotalDuration(c.getInt(c.getColumnIndex(columns[7])));
                    measurement.setTotalNormalDuration(c.getInt(c.getColumnIndex(columns[8])));
                    measurement.setTotalIntensiveDuration(c.getInt(c.getColumnIndex(columns[9])));
                    measurement.setTotalSteps(c.getInt(c.getColumnIndex(columns[10])));
                    measurement.setTotalStepsWalked(c.getInt(c.getColumnIndex(columns[11])));
                    measurement.setTotalStepsRun(c.getInt(c.getColumnIndex(columns[12])));
                    measurement.setTotalDistanceKm(c.getDouble(c.getColumnIndex(columns[13])));
                    measurement.setTotalNormalDistanceKm(c.getInt(c.getColumnIndex(columns[14])));
                    measurement.setTotalIntensiveDistanceKm(c.getInt(c.getColumnIndex(columns[15])));
                    measurement.setTotalDistanceMiles(c.getDouble(c.getColumnIndex(columns[16])));
                    measurement.setTotalNormalDistanceMiles(c.getInt(c.getColumnIndex(columns[17])));
                    measurement.setTotalIntensiveDistanceMiles(c.getInt(c.getColumnIndex(columns[18])));
                    measurement.setStrideWalkCm(c.getInt(c.getColumnIndex(columns[19])));
                    measurement.setStrideRunCm(c.getInt(c.getColumnIndex(columns[20])));
                    measurement.setDeviceId(c.getInt(c.getColumnIndex(columns[21])));
                    measurement.setBMR(c.getInt(c.getColumnIndex(columns[22])));
                    measurement.setGoal(c.getInt(c.getColumnIndex(columns[23])));
                    measurement.setGoalUnit(c.getInt(c.getColumnIndex(columns[24])));

                    // Columns checked for null keep the measurement's own value when the stored
                    // value is NULL.
                    if(c.getString(c.getColumnIndex(columns[25])) != null) {
                        measurement.setCreatedDate(c.getString(c.getColumnIndex(columns[25])));
                    }

                    if(c.getString(c.getColumnIndex(columns[26])) != null)
                        measurement.setUpdatedDate(c.getString(c.getColumnIndex(columns[26])));

                    measurement.setRevision(c.getInt(c.getColumnIndex(columns[27])));

                    if(c.getString(c.getColumnIndex(columns[28])) != null)
                        measurement.setDeletedDate(c.getString(c.getColumnIndex(columns[28])));

                    // Only a stored 1 counts as deleted.
                    measurement.setIsDeleted(c.getInt(c.getColumnIndex(columns[29])) == 1);

                    if(c.getString(c.getColumnIndex(columns[30])) != null)
                        measurement.setGlobalTime(c.getString(c.getColumnIndex(columns[30])));

                    measurement.setSource(c.getString(c.getColumnIndex(columns[31])));

                    if(c.getString(c.getColumnIndex(columns[32])) != null)
                        measurement.setUpdatedSource(c.getString(c.getColumnIndex(columns[32])));

                    measurement.setCalorieGoal(c.getInt(c.getColumnIndex(columns[33])));
                    measurement.setIsPartiallyTransferData(c.getInt(c.getColumnIndex(columns[34])) == 1 ? true : false);
                    measurement.setComment(c.getString(c.getColumnIndex(columns[35])));

                    asList.add(measurement);
                }
            }

            c.close();
        } catch (Exception e) {
            Log.e(TAG, "getActivityMeasurmentListFromStartDateToEndDate()", e);
            log.error("getActivityMeasurmentListFromStartDateToEndDate() - ", e);
        } finally {
            if (database != null && database.isOpen())
                DatabaseManager.getInstance().closeDatabase();
        }

        return asList;
    }

    /**
     * Inserts ArrayList<ASMeasurement> in local DB
     */
    public int insertAW85ASMeasurementList(ArrayList<ASMeasurement> list) {
        // Reset on every call; stays 0 when nothing new was inserted.
        measurementId = 0;
        // Read once before the loop, so updates made during this call do not move the reference
        // detail.
        ASMeasurementDetail lastAsMeasurementDetail = getLastAsMeasurementDetail();

        try {
            newASMeasurements = new ArrayList<ASMeasurement>();
            updateASMeasurements = new ArrayList<ASMeasurement>();

            for (ASMeasurement measurement : list) {
                // A non-zero count means a live row already exists for this user and date. A
                // failed query also yields 0 and sends the entry down the insert path.
                if(checkForDuplicateSAS80ASMeasurementByDeviceId(measurement) != 0) {
                    ASMeasurement asMeasurementFromLocalDB = checkASMeasurementAlreadyExistsByUserId(measurement.getUserId(),measurement.getMeasurementDate());
                    ArrayList<ASMeasurementDetail> asMeasurementDetail = new ArrayList<>();

                    if(asMeasurementFromLocalDB != null) {
                        for (ASMeasurementDetail asDetail : measurement.getASMeasurementDetails()) {
                            // Only details with no live row for the same user, date and time are
                            // queued for insert. An existing detail is rewritten only when both
                            // its date and time match the last stored detail. Any other existing
                            // detail is dropped.
                            if(checkASMeasurementDetailAlreadyExistsByMeasurementTime(asDetail) == 0) {
                                asMeasurementDetail.add(asDetail);
                            } else if (lastAsMeasurementDetail != null) {
                                // Same date and time as the last stored detail: update that detail and its measurement
                                if(lastAsMeasurementDetail.getMeasurementDate().equals(asDetail.getMeasurementDate())) {
                                    if(lastAsMeasurementDetail.getMeasurementTime().equals(asDetail.getMeasurementTime())) {
                                        // The stored source must contain "ASD". Otherwise indexOf
                                        // returns -1, substring throws, and the outer catch stops
                                        // processing the whole remaining list.
                                        int idx = lastAsMeasurementDetail.getSource().indexOf("ASD");
                                        // Keeps the stored source from "ASD" onward and prefixes
                                        // this app's type, version and device id. A stored
                                        // "XYZASD0007" becomes APP_TYPE_AND_VERSION +
                                        // APP_DEVICE_ID + "ASD0007".
                                        String source = Constants.APP_TYPE_AND_VERSION + Constants.APP_DEVICE_ID + lastAsMeasurementDetail.getSource().substring(idx, lastAsMeasurementDetail.getSource().length());

                                        asDetail.setASMeasurementId(lastAsMeasurementDetail.getASMeasurementId());
                                        asDetail.setSource(lastAsMeasurementDetail.getSource());
                                        asDetail.setASMeasurementDetailId(lastAsMeasurementDetail.getASMeasurementDetailId());
                                        asDetail.setUpdatedDate(stringFromDate(new Date(), false));
                                        asDetail.setUpdatedSource(source);
                                        updateASMeasurementDetail(asDetail);

                                        measurement.setASMeasurementId(asMeasurementFromLocalDB.getASMeasurementId());
                                        measurement.setSource(asMeasurementFromLocalDB.getSource());

                                        // Totals of an existing measurement are written at once,
                                        // once per matching detail. New details for that same
                                        // measurement are inserted only after the loop.
                                        updateASMeasurement(measurement);
                                    }
                                }
                            }
                        }

                        if(asMeasurementDetail.size() > 0) {
                            measurement.setASMeasurementId(asMeasurementFromLocalDB.getASMeasurementId());
                            measurement.setSource(asMeasurementFromLocalDB.getSource());
                            measurement.setASMeasurementDetails(asMeasurementDetail);
                            updateASMeasurements.add(measurement);
                        }
                    }
                } else {
                    // New measurements are inserted only after this loop, so two list entries with
                    // the same user and date both pass this check and are both inserted.
                    if(checkForDuplicateAW85ASMeasurementByUserId(measurement) == 0) {
                        newASMeasurements.add(measurement);
                    }
                }
            }

            // New measurements and their details are stored before the added details of existing
            // measurements.
            if (newASMeasurements.size() > 0) {
                measurementId = insertAW85Records(newASMeasurements);
            }

            if (updateASMeasurements.size() > 0) {
                for (ASMeasurement measurement : updateASMeasurements) {
                    for (ASMeasurementDetail asDetail : measurement.getASMeasurementDetails()) {
                        insertASMeasurementDetailManually(asDetail, true);
                    }
                }
            }

        } catch (Exception e) {
            Log.e(TAG, "insertASMeasurementList : " + e);
            log.error(TAG + ":insertASMeasurementList", e);
        }
        return measurementId;
    }

    /**
     * Inserts each measurement and hands its new row id to its details, then writes history and
     * details per measurement. Returns the id of the last insert attempt: 0 for an empty list, -1
     * if that last insert failed.
     */
    private int insertAW85Records(ArrayList<ASMeasurement> newASMeasurements) {
        int asMeasurementId = 0;
        ArrayList<Integer> asMeasurementIdList = new ArrayList<Integer>();

        try {
            SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();

            for (ASMeasurement measurement : newASMeasurements) {
                // Both timestamps come from the same instant: CreatedDate in device local time,
                // GlobalTime in UTC with milliseconds. At 14:00 local in UTC+2, CreatedDate ends
                // in "14:00:00" and GlobalTime ends in "T12:00:00.000".
                Date date = new Date();
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                String createdDate = sdf.format(date);

                SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.getDefault());
                sdf1.setTimeZone(TimeZone.getTimeZone("UTC"));
                String globalTime = sdf1.format(date);

                // The record number is computed before this row is inserted, so each row sees a
                // count that includes rows inserted earlier in this loop.
                measurement.setSource(Constants.APP_TYPE_AND_VERSION + Constants.APP_DEVICE_ID + "ASM" + Utilities.getRecordNumber(getASMeasurementsMaxCount()));
                measurement.setCreatedDate(createdDate);
                measurement.setGlobalTime(globalTime);

                Log.e("GLOBAL TIME", "Insert createdDate " + createdDate);
                Log.e("GLOBAL TIME", "Insert " + globalTime);

                ContentValues values = new ContentValues();
                values.put("UserId", measurement.getUserId());
                values.put("MeasurementDate", measurement.getMeasurementDate());
                values.put("TotalDuration", measurement.getTotalDuration());
                values.put("TotalNormalDuration", measurement.getTotalNormalDuration());
                values.put("TotalIntensiveDuration", measurement.getTotalIntensiveDuration());
                values.put("TotalSteps", measurement.getTotalSteps());
                values.put("TotalStepsWalked", measurement.getTotalStepsWalked());
                values.put("TotalStepsRun", measurement.getTotalStepsRun());
                values.put("TotalDistanceKm", measurement.getTotalDistanceKm());
                values.put("TotalNormalDistanceKm", measurement.getTotalNormalDistanceKm());
                values.put("TotalIntensiveDistanceKm", measurement.getTotalIntensiveDistanceKm());
                values.put("TotalDistanceMiles", measurement.getTotalDistanceMiles());
                values.put("TotalNormalDistanceMiles", measurement.getTotalNormalDistanceMiles());
                values.put("TotalIntensiveDistanceMiles", measurement.getTotalIntensiveDistanceMiles());
                values.put("StrideWalkCm", measurement.getStrideWalkCm());
                values.put("StrideRunCm", measurement.getStrideRunCm());
                values.put("SmileLevel", measurement.getSmileLevel());
                values.put("DeviceId", measurement.getDeviceId());
                values.put("BMR", measurement.getBMR());
                values.put("Goal", measurement.getGoal());
                values.put("GoalUnit", measurement.getGoalUnit());
                // Zero or negative consumption is not written, which leaves the column at its
                // default instead of storing 0.
                if(measurement.getDailyCalConsumption() > 0) {
                    values.put("DailyCalConsumption", measurement.getDailyCalConsumption());
                }
                values.put("FatBurntGram", measurement.getFatBurntGram());
                values.put("FatBurntOunce", measurement.getFatBurntOunce());
                values.put("CreatedDate", measurement.getCreatedDate());
                // New rows always start at revision 0.
                values.put("Revision", 0);
                values.put("GlobalTime", measurement.getGlobalTime());
                values.put("Source", measurement.getSource());
                values.put("CalorieGoal", measurement.getCalorieGoal());
                values.put("IsPartiallyTransferData", measurement.isIsPartiallyTransferData());
                values.put("Comment", measurement.getComment());

                asMeasurementId = (int) database.insert("ASMeasurements", null, values);

                // If a row's insert failed, its details keep whatever measurement id they carried
                // before.
                if (asMeasurementId > 0) {
                    asMeasurementIdList.add(asMeasurementId);

                    for (ASMeasurementDetail detail : measurement.getASMeasurementDetails()) {
                        detail.setASMeasurementId(asMeasurementId);
                    }
                }
            }

            int counter = 0;

            for (ASMeasurement measurement : newASMeasurements) {
                // asMeasurementIdList lines up with newASMeasurements by position only while every
                // insert succeeded. A failed insert shortens the list, so later ids shift, or get
                // throws past its end and the catch below ends the loop.
                insertASMeasurementHistory(asMeasurementIdList.get(counter));
                insertASMeasurementDetailList(measurement.getASMeasurementDetails());
                counter++;
            }
        } catch (Exception e) {
        	Log.e(TAG, "insertASMeasurementList : " + e);
            log.error(TAG + ":insertASMeasurementList", e);
        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }

        return asMeasurementId;
    }

    /**
     * It is the same query as checkForDuplicateAW85ASMeasurementByUserId.
     */
    private int checkForDuplicateSAS80ASMeasurementByDeviceId(ASMeasurement measurement) {
        int count = 0;
        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();

        try {
            // Rows flagged as deleted are ignored, so a deleted day's data counts as absent.
            String selectQuery = "UserId=? AND MeasurementDate=?" + " AND ifnull(IsDeleted,0) = 0";
            String[] args = {String.valueOf(measurement.getUserId()), measurement.getMeasurementDate()};
            String[] columns = {"count(*)"};

            Cursor cursor = database.query("ASMeasurements", columns, selectQuery, args, null, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                count = cursor.getInt(cursor.getColumnIndex(columns[0]));
            }

            cursor.close();
        } catch (Exception e) {
            Log.e(TAG, "checkForDuplicateAW85ASMeasurementByUserId() - " + e);
            log.error("checkForDuplicateAW85ASMeasurementByUserId() - " + e);
        } finally {
            if (database != null && database.isOpen())
                DatabaseManager.getInstance().closeDatabase();
        }

        return count;
    }

    private int checkForDuplicateAW85ASMeasurementByUserId(ASMeasurement measurement) {
        int count = 0;
        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();

        try {
            String selectQuery = "UserId=? AND MeasurementDate=?" + " AND ifnull(IsDeleted,0) = 0";
            String[] args = {String.valueOf(measurement.getUserId()), measurement.getMeasurementDate()};
            String[] columns = {"count(*)"};

            Cursor cursor = database.query("ASMeasurements", columns, selectQuery, args, null, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                count = cursor.getInt(cursor.getColumnIndex(columns[0]));
            }

            cursor.close();
        } catch (Exception e) {
            Log.e(TAG, "checkForDuplicateAW85ASMeasurementByUserId() - " + e);
            log.error("checkForDuplicateAW85ASMeasurementByUserId() - " + e);
        } finally {
            if (database != null && database.isOpen())
                DatabaseManager.getInstance().closeDatabase();
        }
        return count;
    }

    /**
     * Returns the number of live details with the same user, date and time. The result is 0 on
     * error, which the caller reads as a new detail.
     */
    private int checkASMeasurementDetailAlreadyExistsByMeasurementTime(ASMeasurementDetail measurement) {
        int count = 0;
        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();

        try {
            String selectQuery = "UserId=?" + " AND MeasurementDate=?" + " AND MeasurementTime=?" + " AND ifnull(IsDeleted,0) = 0";
            String[] args = {String.valueOf(measurement.getUserId()), measurement.getMeasurementDate(), measurement.getMeasurementTime()};
            String[] columns = {"count(*)"};

            Cursor cursor = database.query("ASMeasurementDetails", columns, selectQuery, args, null, null, null);

            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                count = cursor.getInt(cursor.getColumnIndex(columns[0]));
            }

            cursor.close();
        } catch (Exception e) {
            Log.e(TAG, "checkASMeasurementDetailAlreadyExistsByMeasurementTime : " + e);
            log.error(TAG + ":checkASMeasurementDetailAlreadyExistsByMeasurementTime", e);
        } finally {
            if (database != null && database.isOpen())
                DatabaseManager.getInstance().closeDatabase();
        }

        return count;
    }

    /**
     * Returns the user's distinct detail dates in ascending order, cut to their first 10
     * characters. DISTINCT is applied before the cut, so values that differ only after the tenth
     * character give the same day twice. IsDeleted=0 leaves out rows where IsDeleted is NULL,
     * unlike the ifnull checks elsewhere.
     */
    public ArrayList<String> getActivitySensorDates(int iUserId) {
        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
        ArrayList<String> dates = new ArrayList<String>();

        try {

            Cursor cursor = database.rawQuery("Select DISTINCT MeasurementDate from ASMeasurementDetails where UserId = " + iUserId + " and IsDeleted=0 order by MeasurementDate", null);

            if (cursor.getCount() > 0) {
                cursor.moveToFirst();

                while (!cursor.isAfterLast()) {
                    // A NULL value, or one shorter than 10 characters, throws here and ends the
                    // list at the dates read so far.
                    String localDate = cursor.getString(cursor.getColumnIndex("MeasurementDate")).substring(0, 10);
                    dates.add(localDate);
                    cursor.moveToNext();
                }
            }

            cursor.close();
        } catch (Exception e) {
            Log.e(TAG, "getActivitySensorDates()", e);
            log.error("getActivitySensorDates() - ", e);
        } finally {
            if (database != null && database.isOpen())
                DatabaseManager.getInstance().closeDatabase();
        }

        return dates;
    }
}
