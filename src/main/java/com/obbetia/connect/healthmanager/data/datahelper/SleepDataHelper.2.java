package com.obbetia.connect.healthmanager.data.datahelper;
import android.util.Log;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.gardedex.connect.HealthForYou.logger.Logger;
import com.gardedex.connect.HealthForYou.logger.LoggerFactory;
import com.gardedex.connect.HealthForYou.logger.dbmanager.DatabaseManager;
import com.dalnenor.bleapi.SleepDetails;
import com.dalnenor.bleapi.SleepMeasurements;
import java.util.ArrayList;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reads sleep records from the SleepMaster table and their details from the SleepDetails table.
 * Each method opens its own database handle and closes it in finally. Exceptions are logged and
 * swallowed, so callers get a default value (an empty list, 0, null or an empty object) instead of
 * an error.
 */
public class SleepDataHelper {

    /**
     * Log tag
     */
    private static final String TAG;

    /**
     * Logger for the API log
     */
    private final Logger log = LoggerFactory.getLogger("api_log");

    /**
     * Method to get partially transferred sleep measurements for fetching historic data.
     *
     * @param measurementId - Value matched against the UserId column
     * @return - Return partial sleep measurement data with child details
     */
    public ArrayList<SleepMeasurements> selectPartiallySleepMeasurementByMeasurementId(int measurementId) {
        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
        SleepMeasurements sleepMeasurementGetObj = null;
        Cursor cursor = null;
        ArrayList<SleepMeasurements> arrayList = new ArrayList<>();
        try {
            // ifnull makes a NULL IsDeleted count as not deleted. A NULL IsPartiallyTransferData
            // counts as not partial, so those rows are left out.
            String where = "UserId = ? " + " AND  ifnull(IsDeleted,0) = 0 AND  ifnull(IsPartiallyTransferData,0) = 1";

            String[] whereArgs = {String.valueOf(measurementId)};

            // The setters below read these names by array position. Inserting or reordering an
            // entry shifts every mapping after it.
            String[] columns = {"SleepMasterId", "UserId", "Date", "TotalSleep", "DeepSleep", "LightSleep", "Awake", "GoalSleep", "Comment", "IncludeInGraph", "IsAddedManually", "IsUpdatedManually", "DeviceId", "CreatedDate", "UpdatedDate", "Revision", "DeletedDate", "IsDeleted", "GlobalTime", "Source", "UpdatedSource", "IsPartiallyTransferData", "SleepDetails", "VeryLightSleep"};

            cursor = database.query("SleepMaster", columns, where, whereArgs, null, null, null);

            if (cursor != null && cursor.getCount() > 0) {
                // When no row matches, the empty list is returned, never null.
                arrayList = new ArrayList<>();

                while (cursor.moveToNext()) {

                    sleepMeasurementGetObj = new SleepMeasurements();
                    sleepMeasurementGetObj.setSleepMasterId(cursor.getInt(cursor.getColumnIndex(columns[0])));
                    sleepMeasurementGetObj.setUserId(cursor.getInt(cursor.getColumnIndex(columns[1])));
                    sleepMeasurementGetObj.setDate(cursor.getString(cursor.getColumnIndex(columns[2])));
                    sleepMeasurementGetObj.setTotalSleep(cursor.getInt(cursor.getColumnIndex(columns[3])));
                    sleepMeasurementGetObj.setDeepSleep(cursor.getInt(cursor.getColumnIndex(columns[4])));
                    sleepMeasurementGetObj.setLightSleep(cursor.getInt(cursor.getColumnIndex(columns[5])));
                    sleepMeasurementGetObj.setAwake(cursor.getInt(cursor.getColumnIndex(columns[6])));
                    sleepMeasurementGetObj.setGoalSleep(cursor.getInt(cursor.getColumnIndex(columns[7])));
                    sleepMeasurementGetObj.setComment(cursor.getString(cursor.getColumnIndex(columns[8])));
                    // Only a stored 1 gives true, so any other non-zero value reads as false. The
                    // SleepDetails readers use "> 0" instead.
                    sleepMeasurementGetObj.setIncludeInGraph((cursor.getInt(cursor.getColumnIndex(columns[9])) == 1));
                    sleepMeasurementGetObj.setIsAddedManually((cursor.getInt(cursor.getColumnIndex(columns[10])) == 1));
                    sleepMeasurementGetObj.setIsUpdatedManually((cursor.getInt(cursor.getColumnIndex(columns[11])) == 1));
                    sleepMeasurementGetObj.setDeviceId(cursor.getInt(cursor.getColumnIndex(columns[12])));

                    // A NULL column leaves the object's default in place instead of passing null
                    // to the setter.
                    if (cursor.getString(cursor.getColumnIndex(columns[13])) != null) {
                        sleepMeasurementGetObj.setCreatedDate(cursor.getString(cursor.getColumnIndex(columns[13])));
                    }
                    if (cursor.getString(cursor.getColumnIndex(columns[14])) != null) {
                        sleepMeasurementGetObj.setUpdatedDate(cursor.getString(cursor.getColumnIndex(columns[14])));
                    }
                    sleepMeasurementGetObj.setRevision(cursor.getInt(cursor.getColumnIndex(columns[15])));
                    if (cursor.getString(cursor.getColumnIndex(columns[16])) != null) {
                        sleepMeasurementGetObj.setDeletedDate(cursor.getString(cursor.getColumnIndex(columns[16])));
                    }

                    sleepMeasurementGetObj.setIsDeleted((cursor.getInt(cursor.getColumnIndex(columns[17])) == 1));
                    if (cursor.getString(cursor.getColumnIndex(columns[18])) != null) {
                        sleepMeasurementGetObj.setGlobalTime(cursor.getString(cursor.getColumnIndex(columns[18])));
                    }
                    // Unlike the guarded fields, Source is set directly, so a NULL column becomes
                    // a null Source.
                    sleepMeasurementGetObj.setSource(cursor.getString(cursor.getColumnIndex(columns[19])));
                    if (cursor.getString(cursor.getColumnIndex(columns[20])) != null) {
                        sleepMeasurementGetObj.setUpdatedSource(cursor.getString(cursor.getColumnIndex(columns[20])));
                    }
                    sleepMeasurementGetObj.setIsPartiallyTransferData((cursor.getInt(cursor.getColumnIndex(columns[21])) == 1));
                    if (cursor.getString(cursor.getColumnIndex(columns[22])) != null) {
                        sleepMeasurementGetObj.setSleepDetailsJson(cursor.getString(cursor.getColumnIndex(columns[22])));
                    }
                    sleepMeasurementGetObj.setVeryLightSleep(cursor.getInt(cursor.getColumnIndex(columns[23])));
                    // Each master row costs one extra query on the SleepDetails table. The details
                    // are appended to the list returned by getSleepDetails(), so this object is
                    // changed in place. That query does not filter on IsDeleted, so detail rows
                    // flagged as deleted are included.
                    sleepMeasurementGetObj.getSleepDetails().addAll(selectSleepDetailsByMasterId(sleepMeasurementGetObj.getSleepMasterId()));
                    arrayList.add(sleepMeasurementGetObj);
                }
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "SelectPartiallySleepMeasurementByMeasurementId() - " + e);
            log.error("SelectPartiallySleepMeasurementByMeasurementId() - " + e);
        } finally {
            // The handle is released only while it is still open, matching the openDatabase() call
            // at the top of the method.
            if (database != null && database.isOpen()) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }
        return arrayList;
    }


    /**
     * Method to check whether a record with the same user id and date combination exists in local database.
     *
     * @param sleepMeasurement -Sleep measurement POJO class
     * @return - Returns the number of matching records, 0 if none found
     */
    private int checkForDuplicateByUserId(SleepMeasurements sleepMeasurement) {

        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
        Cursor cursor = null;
        int result = 0;
        try {

            String[] whereArgs = {String.valueOf(sleepMeasurement.getUserId()), sleepMeasurement.getDate()};
            // SQLite names an unaliased expression column by its text. This lets getColumnIndex
            // find "count(*)"; adding an alias in the query would need the same name here.
            String[] columns = {"count(*)"};

            cursor = database.query("SleepMaster", columns, "UserId=? AND Date=? AND ifnull(IsDeleted,0) = 0", whereArgs, null, null, null);

            // An aggregate query always yields exactly one row, so with no matches this reads 0.
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                result = cursor.getInt(cursor.getColumnIndex(columns[0]));
            }

            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "checkForDuplicateByUserId() - " + e);
            log.error("checkForDuplicateByUserId() - " + e);
        } finally {
            if (database != null && database.isOpen()) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }

        return result;
    }

    /**
     * Method to check whether a record with the given Source exists in local database.
     *
     * @param newGlobalTime value matched against the Source column
     * @return - Returns the global time if the record found, otherwise returns default value as null
     */
    public String checkMeasurementAlreadyExists(String newGlobalTime) {
        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
        Cursor cursor = null;
        String result = null;
        try {
            String[] whereArgs = {newGlobalTime};
            String[] columns = {"GlobalTime"};
            String where = "Source = ?";
            cursor = database.query("SleepMaster", columns, where, whereArgs, null, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                result = cursor.getString(cursor.getColumnIndex(columns[0]));
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "checkMeasurementAlreadyExists() - " + e);
            log.error("checkMeasurementAlreadyExists() - " + e);
        } finally {
            if (database != null && database.isOpen()) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }
        return result;
    }

    /**
     * Method to check whether it is duplicate or not by checking with date.
     *
     * @param sleepMeasurementValue - Sleep measurement with details
     * @return - Returns sleepMasterId, globalTime, source depending the date existence
     */
    public SleepMeasurements checkDuplicateForInsertWhileSync(SleepMeasurements sleepMeasurementValue) {
        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
        Cursor cursor = null;
        SleepMeasurements sleepMeasurementGet = new SleepMeasurements();
        try {

            // The current Constants.USER_ID is used here, not the measurement's own user id.
            String[] whereArgs = {String.valueOf(Constants.USER_ID), sleepMeasurementValue.getDate()};
            String[] columns = {"SleepMasterId", "GlobalTime", "Source"};

            cursor = database.query("SleepMaster", columns, "UserId=? AND Date=? AND ifnull(IsDeleted,0) = 0", whereArgs, null, null, null);

            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                sleepMeasurementGet.setSleepMasterId(cursor.getInt(cursor.getColumnIndex(columns[0])));
                sleepMeasurementGet.setSource(cursor.getString(cursor.getColumnIndex(columns[2])));
                if (cursor.getString(cursor.getColumnIndex(columns[1])) != null) {
                    sleepMeasurementGet.setGlobalTime(cursor.getString(cursor.getColumnIndex(columns[1])));
                }
            }

            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "checkDuplicateForInsertWhileSync() - " + e);
            log.error("checkDuplicateForInsertWhileSync() - " + e);
        } finally {
            if (database != null && database.isOpen()) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }

        return sleepMeasurementGet;
    }

    /**
     * Method to check duplicate data with a different source for the same date while syncing.
     *
     * @param sleepMeasurementValue - Class variable to access the necessity
     * @return Returns sleep POJO class
     */
    public SleepMeasurements checkDuplicateForUpdateWhileSync(SleepMeasurements sleepMeasurementValue) {
        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
        Cursor cursor = null;
        SleepMeasurements sleepMeasurementGet = new SleepMeasurements();
        try {

            String[] whereArgs = {String.valueOf(Constants.USER_ID), sleepMeasurementValue.getDate(), sleepMeasurementValue.getSource()};
            String[] columns = {"SleepMasterId", "GlobalTime"};

            // Only rows from a different Source qualify. A row whose Source is NULL never
            // satisfies "<>", so it is skipped.
            cursor = database.query("SleepMaster", columns, "UserId=? AND Date=? AND ifnull(IsDeleted,0) = 0 AND Source <> ?", whereArgs, null, null, null);

            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                sleepMeasurementGet.setSleepMasterId(cursor.getInt(cursor.getColumnIndex(columns[0])));
                if (cursor.getString(cursor.getColumnIndex(columns[1])) != null) {
                    sleepMeasurementGet.setGlobalTime(cursor.getString(cursor.getColumnIndex(columns[1])));
                }
            }

            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "checkDuplicateForUpdateWhileSync() - " + e);
            log.error("checkDuplicateForUpdateWhileSync() - " + e);
        } finally {
            if (database != null && database.isOpen()) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }

        return sleepMeasurementGet;
    }

    /**
     * Method to check whether another record with the same user id and date combination exists in local database.
     *
     * @param sleepMeasurement - Class variable to access the necessary data
     * @return Returns the number of matching records, 0 if none found
     */
    public int checkDuplicateForUpdate(SleepMeasurements sleepMeasurement) {

        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
        Cursor cursor = null;
        int result = 0;
        try {

            String[] whereArgs = {String.valueOf(sleepMeasurement.getUserId()), sleepMeasurement.getDate(), String.valueOf(sleepMeasurement.getSleepMasterId())};
            String[] columns = {"count(*)"};

            // The record being edited is excluded by its own SleepMasterId, so it never counts as
            // its own duplicate. Example: two live rows share a user and date, and one of them is
            // being updated; the result is 1.
            cursor = database.query("SleepMaster", columns, "UserId=? AND Date=? AND ifnull(IsDeleted,0) = 0 AND SleepMasterId <> ?", whereArgs, null, null, null);

            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                result = cursor.getInt(cursor.getColumnIndex(columns[0]));
            }

            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "checkDuplicateForUpdate() - " + e);
            log.error("checkDuplicateForUpdate() - " + e);
        } finally {
            if (database != null && database.isOpen()) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }

        return result;
    }

    /**
     * Method to get all the details depending on master id.
     *
     * @param sleepMasterId - Id value of sleep POJO class
     * @return - Return the list of sleep details
     */
    public ArrayList<SleepDetails> selectSleepDetailsByMasterId(int sleepMasterId) {
        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
        SleepDetails sleepDetailsGetObj = null;
        Cursor cursor = null;
        ArrayList<SleepDetails> sleepDetailsList = new ArrayList<SleepDetails>();

        try {

            String[] columns = {"SleepDetailId", "SleepMasterId", "UserId", "Datetime", "ByteValue", "SleepMode", "DeviceId", "CreatedDate", "GlobalTime", "Source", "IsDeleted"};
            // Rows come back in Datetime order, compared as stored values. For date strings, that
            // ordering is lexicographic.
            cursor = database.query("SleepDetails", columns, "SleepMasterId=?", new String[]{String.valueOf(sleepMasterId)}, null, null, "Datetime");

            if (cursor != null && cursor.getCount() > 0) {

                while (cursor.moveToNext()) {
                    sleepDetailsGetObj = new SleepDetails();

                    sleepDetailsGetObj.setSleepDetailId(cursor.getInt(cursor.getColumnIndex(columns[0])));
                    sleepDetailsGetObj.setSleepMasterId(cursor.getInt(cursor.getColumnIndex(columns[1])));
                    sleepDetailsGetObj.setUserId(cursor.getInt(cursor.getColumnIndex(columns[2])));
                    sleepDetailsGetObj.setDatetime(cursor.getString(cursor.getColumnIndex(columns[3])));
                    sleepDetailsGetObj.setByteValue(cursor.getInt(cursor.getColumnIndex(columns[4])));
                    sleepDetailsGetObj.setSleepMode(cursor.getInt(cursor.getColumnIndex(columns[5])));
                    sleepDetailsGetObj.setDeviceId((cursor.getInt(cursor.getColumnIndex(columns[6]))));

                    if (cursor.getString(cursor.getColumnIndex(columns[7])) != null) {
                        sleepDetailsGetObj.setCreatedDate(cursor.getString(cursor.getColumnIndex(columns[7])));
                    }

                    if (cursor.getString(cursor.getColumnIndex(columns[8])) != null) {
                        sleepDetailsGetObj.setGlobalTime(cursor.getString(cursor.getColumnIndex(columns[8])));
                    }
                    if (cursor.getString(cursor.getColumnIndex(columns[9])) != null) {
                        sleepDetailsGetObj.setSource(cursor.getString(cursor.getColumnIndex(columns[9])));
                    }
                    // Any positive value counts as deleted here. The master-row readers accept
                    // only 1.
                    sleepDetailsGetObj.setIsDeleted((cursor.getInt(cursor.getColumnIndex(columns[10])) > 0));

                    sleepDetailsList.add(sleepDetailsGetObj);
                }
            }
            if (cursor != null) {
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "selectSleepDetailsByMasterId() - " + e);
            log.error("selectSleepDetailsByMasterId() - " + e);
        } finally {
            if (database != null && database.isOpen()) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }
        return sleepDetailsList;
    }


    /**
     * Method to get the sleep all the details depending on master id by converting json array into list.
     *
     * @param sleepMasterId - Id value of sleep POJO class
     * @return - Returns the all details in sleep POJO class
     */
    public ArrayList<SleepDetails> selectSleepDetails(int sleepMasterId) {
        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
        Cursor cursor = null;
        ArrayList<SleepDetails> sleepDetailsList = new ArrayList<SleepDetails>();

        try {

            // The user id is taken from Constants.USER_ID, not from the argument. Only the master
            // id is bound as a parameter.
            String measurementWhere = "SleepMasterId=? AND UserId = " + Constants.USER_ID + " AND ifnull(IsDeleted,0) = 0";
            String[] columns = {"DeviceId", "CreatedDate", "GlobalTime", "Source", "IsDeleted", "SleepDetails"};

            cursor = database.query("SleepMaster", columns, measurementWhere, new String[]{String.valueOf(sleepMasterId)}, null, null, "Date");

            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    // Text in this column that is not a JSON array throws and ends the read.
                    // Entries already added stay in the returned list.
                    JSONArray sleepDetailsJsonArr = new JSONArray(cursor.getString(cursor.getColumnIndex(columns[5])));
                    for (int jsonArrayIndex = 0; jsonArrayIndex < sleepDetailsJsonArr.length(); jsonArrayIndex++) {

                        SleepDetails sleepDetails = new SleepDetails();
                        // The user id is set from Constants.USER_ID, which matches the user filter
                        // in the query above.
                        sleepDetails.setSleepMasterId(sleepMasterId);
                        sleepDetails.setUserId(Constants.USER_ID);
                        sleepDetails.setDeviceId((cursor.getInt(cursor.getColumnIndex(columns[0]))));

                        if (cursor.getString(cursor.getColumnIndex(columns[1])) != null) {
                            sleepDetails.setCreatedDate(cursor.getString(cursor.getColumnIndex(columns[1])));
                        }

                        if (cursor.getString(cursor.getColumnIndex(columns[2])) != null) {
                            sleepDetails.setGlobalTime(cursor.getString(cursor.getColumnIndex(columns[2])));
                        }
                        if (cursor.getString(cursor.getColumnIndex(columns[3])) != null) {
                            sleepDetails.setSource(cursor.getString(cursor.getColumnIndex(columns[3])));
                        }
                        sleepDetails.setIsDeleted((cursor.getInt(cursor.getColumnIndex(columns[4])) > 0));

                        JSONObject jsonObject = sleepDetailsJsonArr.getJSONObject(jsonArrayIndex);
                        // MeasurementTime is required, because getString throws if the key is
                        // absent. ByteValue and SleepMode below are optional and keep the object's
                        // defaults when missing.
                        sleepDetails.setDatetime(jsonObject.getString("MeasurementTime"));

                        if (jsonObject.has("ByteValue")) {
                            sleepDetails.setByteValue(jsonObject.getInt("ByteValue"));
                        }
                        if (jsonObject.has("SleepMode")) {
                            sleepDetails.setSleepMode(jsonObject.getInt("SleepMode"));
                        }
                        sleepDetailsList.add(sleepDetails);
                    }
                }
            }
            if (cursor != null) {
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "selectSleepDetailsByMasterId() - " + e);
            log.error("selectSleepDetailsByMasterId() - " + e);
        } finally {
            if (database != null && database.isOpen()) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }
        return sleepDetailsList;
    }

    /**
     * Method to get details depending on sleep detail id.
     *
     * @param sleepDetailId - Id value of sleep POJO class
     * @return - Returns the details by sleep detail id
     */
    public SleepDetails selectSleepDetailsBySleepDetailId(int sleepDetailId) {
        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
        Cursor cursor = null;
        SleepDetails sleepDetailsGetObj = null;

        try {

            String[] columns = {"SleepDetailId", "SleepMasterId", "UserId", "Datetime", "ByteValue", "SleepMode", "DeviceId", "CreatedDate", "GlobalTime", "Source", "IsDeleted"};
            cursor = database.query("SleepDetails", columns, "SleepDetailId = ? And ifNull(IsDeleted, 0) = 0", new String[]{String.valueOf(sleepDetailId)}, null, null, null);

            if (cursor != null && cursor.getCount() > 0) {

                cursor.moveToFirst();
                sleepDetailsGetObj = new SleepDetails();

                sleepDetailsGetObj.setSleepDetailId(cursor.getInt(cursor.getColumnIndex(columns[0])));
                sleepDetailsGetObj.setSleepMasterId(cursor.getInt(cursor.getColumnIndex(columns[1])));
                sleepDetailsGetObj.setUserId(cursor.getInt(cursor.getColumnIndex(columns[2])));
                sleepDetailsGetObj.setDatetime(cursor.getString(cursor.getColumnIndex(columns[3])));
                sleepDetailsGetObj.setByteValue(cursor.getInt(cursor.getColumnIndex(columns[4])));
                sleepDetailsGetObj.setSleepMode(cursor.getInt(cursor.getColumnIndex(columns[5])));
                sleepDetailsGetObj.setDeviceId((cursor.getInt(cursor.getColumnIndex(columns[6]))));

                if (cursor.getString(cursor.getColumnIndex(columns[7])) != null) {
                    sleepDetailsGetObj.setCreatedDate(cursor.getString(cursor.getColumnIndex(columns[7])));
                }

                if (cursor.getString(cursor.getColumnIndex(columns[8])) != null) {
                    sleepDetailsGetObj.setGlobalTime(cursor.getString(cursor.getColumnIndex(columns[8])));
                }
                if (cursor.getString(cursor.getColumnIndex(columns[9])) != null) {
                    sleepDetailsGetObj.setSource(cursor.getString(cursor.getColumnIndex(columns[9])));
                }
                // The where clause only admits rows whose IsDeleted is NULL or 0, and getInt reads
                // NULL as 0. So this flag is always false for a returned object.
                sleepDetailsGetObj.setIsDeleted((cursor.getInt(cursor.getColumnIndex(columns[10])) > 0));
            }
            if (cursor != null) {
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "selectSleepDetailsBySleepDetailId() - " + e);
            log.error("selectSleepDetailsBySleepDetailId() - " + e);
        } finally {
            if (database != null && database.isOpen()) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }
        return sleepDetailsGetObj;
    }

}
