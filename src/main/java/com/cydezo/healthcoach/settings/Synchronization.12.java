package com.cydezo.healthcoach.settings;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;
import com.obbetia.connect.healthmanager.core.json.ASDeviceSettingsForSync;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.gardedex.connect.HealthForYou.logger.Logger;
import com.gardedex.connect.HealthForYou.logger.LoggerFactory;
import com.gardedex.connect.HealthForYou.logger.dbmanager.DatabaseManager;
import com.dalnenor.bleapi.ScannerService;
import com.dalnenor.bleapi.ScannerServiceSAS82;
import com.dalnenor.bleapi.ScannerServiceSAS87;
import com.dalnenor.bleapi.ScannerServiceSAS88;
import com.dalnenor.bleapi.SleepDetails;
import com.dalnenor.bleapi.SleepMeasurements;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

public class Synchronization {

    private final Logger                            log                             = LoggerFactory
            .getLogger(Synchronization.class);

    private final String TAG = Synchronization.class.getSimpleName();

    private Context context = null;

    private SyncIntervalTime syncIntervalTime = null;

    /**
     * Starts the scanner service in connection-status mode for the given address. Android BLE
     * needs API 18, so older versions only log.
     */
    public void checkConnectionStatus_SAS80(String deviceAddress) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            Intent intent = new Intent(context, ScannerService.class);
            // The extra keys differ per model in prefix and in casing. Keep each one exactly as
            // written.
            intent.putExtra("sas80_Watch_Scanning", true);
            intent.putExtra("sas80_Device_Address", deviceAddress);
            intent.putExtra("SAS80_Watch_Connection_Status", true);
            context.startService(intent);
        } else
        {
            Log.d(TAG, "Your android version is below JELLY_BEAN_MR2 : Api 18");
            log.debug("Your android version is below JELLY_BEAN_MR2 : Api 18");
        }
    }

    /**
     * Same as checkConnectionStatus_SAS80, but for ScannerServiceSAS82 with sas82 and SAS82 keys.
     */
    public void checkConnectionStatus_SAS82(String deviceAddress) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            Intent intent = new Intent(context, ScannerServiceSAS82.class);
            intent.putExtra("sas82_Watch_Scanning", true);
            intent.putExtra("sas82_Device_Address", deviceAddress);
            intent.putExtra("SAS82_Watch_Connection_Status", true);
            context.startService(intent);
        } else
        {
            Log.d(TAG, "Your android version is below JELLY_BEAN_MR2 : Api 18");
            log.debug("Your android version is below JELLY_BEAN_MR2 : Api 18");
        }
    }

    /**
     * Same as checkConnectionStatus_SAS80, but for ScannerServiceSAS87 with sas87 and SAS87 keys.
     */
    public void checkConnectionStatus_SAS87(String deviceAddress) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            Intent intent = new Intent(context, ScannerServiceSAS87.class);
            intent.putExtra("sas87_Watch_Scanning", true);
            intent.putExtra("sas87_Device_Address", deviceAddress);
            intent.putExtra("SAS87_Watch_Connection_Status", true);
            context.startService(intent);
        } else
        {
            Log.d(TAG, "Your android version is below JELLY_BEAN_MR2 : Api 18");
            log.debug("Your android version is below JELLY_BEAN_MR2 : Api 18");
        }
    }

    /**
     * Same as checkConnectionStatus_SAS80, but for ScannerServiceSAS88 with sas88 and SAS88 keys.
     */
    public void checkConnectionStatus_SAS88(String deviceAddress) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            Intent intent = new Intent(context, ScannerServiceSAS88.class);
            intent.putExtra("sas88_Watch_Scanning", true);
            intent.putExtra("sas88_Device_Address", deviceAddress);
            intent.putExtra("SAS88_Watch_Connection_Status", true);
            context.startService(intent);
        } else
        {
            Log.d(TAG, "Your android version is below JELLY_BEAN_MR2 : Api 18");
            log.debug("Your android version is below JELLY_BEAN_MR2 : Api 18");
        }
    }
    /**
     * Parse the sleep measurements json data and prepare data
     * @param listSleepMeasurements
     * @return ArrayList<SleepMeasurements>
     */
    private ArrayList<SleepMeasurements> parseSleepMeasurementsFromJSONData(
            ArrayList<SleepMeasurements> listSleepMeasurements) {
        ArrayList<SleepMeasurements> sleepMeasurements = new ArrayList<SleepMeasurements>();
        // The received date uses a T between date and time, and the stored date uses a space. Both
        // patterns use only numbers, so the default locale does not change the digits layout.
        SimpleDateFormat createdDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
        SimpleDateFormat createdDatabaseDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        for (SleepMeasurements sleepMeasurement : listSleepMeasurements) {
            SleepMeasurements SleepMeasure = new SleepMeasurements();
            SleepMeasure.setSleepMasterId(sleepMeasurement.getSleepMasterId());
            SleepMeasure.setUserId(Constants.USER_ID);
            Date dateTemp = null;
            try {
                // A date in the T layout yyyy-MM-dd'T'HH:mm:ss is written back as yyyy-MM-dd
                // HH:mm:ss.
                dateTemp = createdDateFormat.parse(sleepMeasurement.getDate());
            } catch (ParseException e) {
                e.printStackTrace();
            }
            SleepMeasure.setDate(createdDatabaseDateFormat.format(dateTemp));
            SleepMeasure.setDeepSleep(sleepMeasurement.getDeepSleep());
            SleepMeasure.setTotalSleep(sleepMeasurement.getTotalSleep());
            SleepMeasure.setLightSleep(sleepMeasurement.getLightSleep());
            SleepMeasure.setAwake(sleepMeasurement.getAwake());
            SleepMeasure.setGoalSleep(sleepMeasurement.getGoalSleep());
            // A null comment is stored as an empty string. Other nullable fields keep the new
            // object's defaults when null.
            if (sleepMeasurement.getComment() != null)
                SleepMeasure.setComment(sleepMeasurement.getComment());
            else
                SleepMeasure.setComment("");
            SleepMeasure.setIncludeInGraph(sleepMeasurement.isIncludeInGraph());
            SleepMeasure.setIsAddedManually(sleepMeasurement.isIsAddedManually());
            SleepMeasure.setIsUpdatedManually(sleepMeasurement.isIsUpdatedManually());
            SleepMeasure.setDeviceId(sleepMeasurement.getDeviceId());
            SleepMeasure.setRevision(sleepMeasurement.getRevision());
            if (sleepMeasurement.getCreatedDate() != null)
                SleepMeasure.setCreatedDate(sleepMeasurement.getCreatedDate());
            if (sleepMeasurement.getUpdatedDate() != null)
                SleepMeasure.setUpdatedDate(sleepMeasurement.getUpdatedDate());
            if (sleepMeasurement.getDeletedDate() != null)
                SleepMeasure.setDeletedDate(sleepMeasurement.getDeletedDate());
            SleepMeasure.setIsDeleted(sleepMeasurement.isIsDeleted());
            if (sleepMeasurement.getGlobalTime() != null) {
                // 19 is the length of yyyy-MM-ddTHH:mm:ss. Anything after that is cut off, so the
                // received global time must be at least 19 characters long.
                String strTrimedGlobalDate = sleepMeasurement.getGlobalTime().substring(0, 19);
                SleepMeasure.setGlobalTime(strTrimedGlobalDate);
            }
            if (sleepMeasurement.getSource() != null)
                SleepMeasure.setSource(sleepMeasurement.getSource());

            if (sleepMeasurement.getUpdatedSource() != null)
                SleepMeasure.setUpdatedSource(sleepMeasurement.getUpdatedSource());
            if (sleepMeasurement.getSleepDetailsJson() != null)
                SleepMeasure.setSleepDetailsJson(sleepMeasurement.getSleepDetailsJson());
            if (sleepMeasurement.getSleepDetails() != null)
                SleepMeasure.setSleepDetails(sleepMeasurement.getSleepDetails());
            SleepMeasure.setVeryLightSleep(sleepMeasurement.getVeryLightSleep());

            sleepMeasurements.add(SleepMeasure);
        }
        return sleepMeasurements;
    }

    /**
     * Parse the sleep detail measurements and prepare data
     * @param listSleepDetailMeasurements
     * @return ArrayList<SleepDetails>
     */
    private ArrayList<SleepDetails> parseSleepDetailMeasurementsFromJSONData(
            ArrayList<SleepDetails> listSleepDetailMeasurements) {
        ArrayList<SleepDetails> sleepDetailMeasurements = new ArrayList<SleepDetails>();
        SimpleDateFormat createdDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
        SimpleDateFormat createdDatabaseDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        for (SleepDetails sleepDetailMeasurement : listSleepDetailMeasurements) {
            SleepDetails SleepDetailMeasure = new SleepDetails();
            SleepDetailMeasure.setUserId(Constants.USER_ID);
            SleepDetailMeasure.setSleepDetailId(sleepDetailMeasurement.getSleepDetailId());
            SleepDetailMeasure.setSleepMasterId(sleepDetailMeasurement.getSleepMasterId());
            if (sleepDetailMeasurement.getDatetime() != null) {
                Date dateTemp1 = null;
                {
                    try {
                        // Datetime may arrive in either layout. A value without a T is read with
                        // the space pattern, otherwise with the T pattern, and it is always
                        // written with the space pattern.
                        if (sleepDetailMeasurement.getDatetime().indexOf('T') == -1)
                            dateTemp1 = createdDatabaseDateFormat.parse(sleepDetailMeasurement.getDatetime());
                        else
                            dateTemp1 = createdDateFormat.parse(sleepDetailMeasurement.getDatetime());
                    } catch (Exception e) {
                        Log.e(TAG, "parseSleepDetailMeasurementsFromJSONData : getDatetime : " + sleepDetailMeasurement.getDatetime());
                        e.printStackTrace();
                    }
                }
                SleepDetailMeasure.setDatetime(createdDatabaseDateFormat.format(dateTemp1));
            }
            SleepDetailMeasure.setByteValue(sleepDetailMeasurement.getByteValue());
            SleepDetailMeasure.setSleepMode(sleepDetailMeasurement.getSleepMode());
            SleepDetailMeasure.setDeviceId(sleepDetailMeasurement.getDeviceId());

            if (sleepDetailMeasurement.getCreatedDate() != null) {
                Date dateTemp = null;
                {
                    try {
                        // Created dates accept the same two layouts as Datetime above.
                        if (sleepDetailMeasurement.getCreatedDate().indexOf('T') == -1)
                            dateTemp = createdDatabaseDateFormat.parse(sleepDetailMeasurement.getCreatedDate());
                        else
                            dateTemp = createdDateFormat.parse(sleepDetailMeasurement.getCreatedDate());
                    } catch (Exception e) {
                        Log.e(TAG, "parseSleepDetailMeasurementsFromJSONData : getCreatedDate : " + sleepDetailMeasurement.getCreatedDate());
                        e.printStackTrace();
                    }
                }
                SleepDetailMeasure.setCreatedDate(createdDatabaseDateFormat.format(dateTemp));
            }
            if (sleepDetailMeasurement.getGlobalTime() != null) {
                // Keeps the first 19 characters, the length of yyyy-MM-ddTHH:mm:ss, so the value
                // must be at least that long.
                String strTrimedGlobalDate = sleepDetailMeasurement.getGlobalTime().substring(0, 19);
                SleepDetailMeasure.setGlobalTime(strTrimedGlobalDate);
            }
            if (sleepDetailMeasurement.getSource() != null)
                SleepDetailMeasure.setSource(sleepDetailMeasurement.getSource());

            sleepDetailMeasurements.add(SleepDetailMeasure);
        }
        return sleepDetailMeasurements;
    }

    /**
     * Compare the global times
     * @param strFirstGlobalTime
     * @param strSecondGlobalTime
     * @return true if the second global time is later than the first
     */
    private boolean compareGlobalTime(String strFirstGlobalTime, String strSecondGlobalTime)
    {
        SimpleDateFormat firstGlobalDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
        Date globalTime = null;
        Date globalTime1 = null;
        try {
            globalTime = firstGlobalDateFormat.parse(strFirstGlobalTime);
            globalTime1 = firstGlobalDateFormat.parse(strSecondGlobalTime);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if(globalTime1.getTime() >  globalTime.getTime())
            return true;
        else
            return false;
    }

    /**
     * Wrap unquoted Comment values of queued sync records in escaped quotes.
     * @param RecordData
     */
    private void removeInvalidCommentData(String RecordData) {

        // Get access to database
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();

        // Fetch the queued records whose Comment value is neither null nor quoted
        String selectQuery = "SELECT * FROM SynchronizationQueue where RecordData" +
                " like '%Comment%' AND RecordData not like '%" + (char) 92 + (char) 34 + "Comment" + (char) 92 + (char) 34 + ":null%' AND " +
                "RecordData not like '%" + (char) 92 + (char) 34 + "Comment" + (char) 92 + (char) 34 + ":" + (char)92 + (char)34 + "%'";

        Cursor cursor = db.rawQuery(selectQuery, null);

        if(cursor.getCount() > 0) {
            // Rows are visited from the last one back to the first. Each row is updated by its ID
            // while the cursor is still open.
            cursor.moveToLast();
            while (!cursor.isBeforeFirst()) {
                Log.d("Invalid Records : ", "" + cursor.getCount());
                // Get the record data
                String localRecordData = cursor.getString(cursor.getColumnIndex("RecordData"));
                int ID = cursor.getInt(cursor.getColumnIndex("ID"));

                Log.d("RecordData : ", localRecordData + " ID : " + ID);

                // Find the last occurrence of the escaped Comment key
                int IndexOfEle = -1;
                int IndexPosition = 0;
                String recordData = "";
                do {
                    // Keeps the start of the last escaped \"Comment\": key in the record.
                    // IndexPosition stays 0 if the escaped key never occurs.
                    IndexOfEle = localRecordData.indexOf((char) 92 + "" + "\"Comment" + (char) 92 + "\":", IndexOfEle + 1);
                    if (IndexOfEle == -1)
                        break;
                    System.out.println(IndexOfEle);
                    IndexPosition = IndexOfEle;
                }while (true);
                Log.d("Index of Comment", "" + IndexPosition);
                recordData = localRecordData;
                // 12 is the length of \"Comment\": (backslash, quote, 7 letters, backslash, quote,
                // colon), so the substring starts at the value.
                recordData = recordData.substring(IndexPosition + 12);
                Log.d("UpdatedRecord", recordData);
                // The value is taken to run up to the next comma, so the record must have a comma
                // after it.
                String incorrectString = recordData.substring(0, recordData.indexOf(","));
                Log.d("incorrectString", incorrectString);
                String correctString = incorrectString;
                // String.replace rewrites every occurrence of key plus that exact value, not only
                // the last one found above.
                String FinalString = localRecordData.replace((char)92 + "" + "\"Comment" + (char)92 + "\":" + incorrectString ,(char)92 + "" + "\"Comment" + (char)92
                        + "\":" + (char)92 + "" + "\"" + "" + correctString + "" +
                        (char) 92 + "" + "\"");
                Log.d("FinalString",FinalString);

                // Update the correct record data
                ContentValues contentValues = new ContentValues();
                contentValues.put("RecordData", FinalString);
                db.update("SynchronizationQueue", contentValues, "ID = ?",
                        new String[]{String.valueOf(ID)});
                cursor.moveToPrevious();
            }
        }
    }


    /**
     * Wrap unquoted Note values of queued sync records in escaped quotes.
     * @param RecordData
     */
    private void removeInvalidNoteData(String RecordData) {

        // Get access to database
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();

        // Fetch the queued records whose Note value is neither null nor quoted
        String selectQuery = "SELECT * FROM SynchronizationQueue where RecordData" +
                " like '%Note%' AND RecordData not like '%" + (char) 92 + (char) 34 + "Note" + (char) 92 + (char) 34 + ":null%' AND " +
                "RecordData not like '%" + (char) 92 + (char) 34 + "Note" + (char) 92 + (char) 34 + ":" + (char)92 + (char)34 + "%'";

        Cursor cursor = db.rawQuery(selectQuery, null);

        if(cursor.getCount() > 0) {
            cursor.moveToLast();
            while (!cursor.isBeforeFirst()) {
                Log.d("Invalid Records : ", "" + cursor.getCount());
                // Get the record data
                String localRecordData = cursor.getString(cursor.getColumnIndex("RecordData"));
                int ID = cursor.getInt(cursor.getColumnIndex("ID"));

                Log.d("RecordData : ", localRecordData + " ID : " + ID);

                // Find the last occurrence of the escaped Note key
                int IndexOfEle = -1;
                int IndexPosition = 0;
                String recordData = "";
                do {
                    IndexOfEle = localRecordData.indexOf((char) 92 + "" + "\"Note" + (char) 92 + "\":", IndexOfEle + 1);
                    if (IndexOfEle == -1)
                        break;
                    System.out.println(IndexOfEle);
                    IndexPosition = IndexOfEle;
                }while (true);
                Log.d("Index of Note", "" + IndexPosition);
                recordData = localRecordData;
                // 9 is the length of \"Note\": (backslash, quote, 4 letters, backslash, quote,
                // colon).
                recordData = recordData.substring(IndexPosition + 9);
                Log.d("UpdatedRecord", recordData);
                // The Note value ends at the next comma, so one must follow it.
                String incorrectString = recordData.substring(0, recordData.indexOf(","));
                Log.d("incorrectString", incorrectString);
                String correctString = incorrectString;
                String FinalString = localRecordData.replace((char)92 + "" + "\"Note" + (char)92 + "\":" + incorrectString ,(char)92 + "" + "\"Note" + (char)92
                        + "\":" + (char)92 + "" + "\"" + "" + correctString + "" +
                        (char) 92 + "" + "\"");
                Log.d("FinalString",FinalString);

                // Update the correct record data
                ContentValues contentValues = new ContentValues();
                contentValues.put("RecordData", FinalString);
                db.update("SynchronizationQueue", contentValues, "ID = ?",
                        new String[]{String.valueOf(ID)});
                cursor.moveToPrevious();
            }
        }
    }

    /**
     * Wrap unquoted ReasonForTaking values of queued sync records in escaped quotes.
     * @param RecordData
     */
    private void removeInvalidReasonForTakingData(String RecordData) {

        // Get access to database
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();

        // Fetch the queued records whose ReasonForTaking value is neither null nor quoted
        String selectQuery = "SELECT * FROM SynchronizationQueue where RecordData" +
                " like '%ReasonForTaking%' AND RecordData not like '%" + (char) 92 + (char) 34 + "ReasonForTaking" + (char) 92 + (char) 34 + ":null%' AND " +
                "RecordData not like '%" + (char) 92 + (char) 34 + "ReasonForTaking" + (char) 92 + (char) 34 + ":" + (char)92 + (char)34 + "%'";

        Cursor cursor = db.rawQuery(selectQuery, null);

        if(cursor.getCount() > 0) {
            cursor.moveToLast();
            while (!cursor.isBeforeFirst()) {
                Log.d("Invalid Records : ", "" + cursor.getCount());
                // Get the record data
                String localRecordData = cursor.getString(cursor.getColumnIndex("RecordData"));
                int ID = cursor.getInt(cursor.getColumnIndex("ID"));

                Log.d("RecordData : ", localRecordData + " ID : " + ID);
                // Find the last occurrence of the escaped ReasonForTaking key
                int IndexOfEle = -1;
                int IndexPosition = 0;
                String recordData = "";
                do {
                    IndexOfEle = localRecordData.indexOf((char) 92 + "" + "\"ReasonForTaking" + (char) 92 + "\":", IndexOfEle + 1);
                    if (IndexOfEle == -1)
                        break;
                    System.out.println(IndexOfEle);
                    IndexPosition = IndexOfEle;
                }while (true);
                Log.d("ReasonForTaking", "" + IndexPosition);
                recordData = localRecordData;
                // 20 is the length of \"ReasonForTaking\": (15 letters plus backslash, quote,
                // backslash, quote, colon).
                recordData = recordData.substring(IndexPosition + 20);
                Log.d("UpdatedRecord", recordData);
                // The value ends at the next comma, so one must follow it.
                String incorrectString = recordData.substring(0, recordData.indexOf(","));
                Log.d("incorrectString", incorrectString);
                String correctString = incorrectString;
                String FinalString = localRecordData.replace((char)92 + "" + "\"ReasonForTaking" + (char)92 + "\":" + incorrectString ,(char)92 + "" + "\"ReasonForTaking" + (char)92
                        + "\":" + (char)92 + "" + "\"" + "" + correctString + "" +
                        (char) 92 + "" + "\"");
                Log.d("FinalString",FinalString);

                // Update the correct record data
                ContentValues contentValues = new ContentValues();
                contentValues.put("RecordData", FinalString);
                db.update("SynchronizationQueue", contentValues, "ID = ?",
                        new String[]{String.valueOf(ID)});
                cursor.moveToPrevious();
            }
        }
    }

    /**
     * Wrap unquoted MedicationName values of queued sync records in escaped quotes.
     * @param RecordData
     */
    private void removeInvalidMedicationNameData(String RecordData) {

        // Get access to database
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();

        // Fetch the queued records whose MedicationName value is neither null nor quoted
        String selectQuery = "SELECT * FROM SynchronizationQueue where RecordData" +
                " like '%MedicationName%' AND RecordData not like '%" + (char) 92 + (char) 34 + "MedicationName" + (char) 92 + (char) 34 + ":null%' AND " +
                "RecordData not like '%" + (char) 92 + (char) 34 + "MedicationName" + (char) 92 + (char) 34 + ":" + (char)92 + (char)34 + "%'";

        Cursor cursor = db.rawQuery(selectQuery, null);

        if(cursor.getCount() > 0) {
            cursor.moveToLast();
            while (!cursor.isBeforeFirst()) {
                Log.d("Invalid Records : ", "" + cursor.getCount());
                // Get the record data
                String localRecordData = cursor.getString(cursor.getColumnIndex("RecordData"));
                int ID = cursor.getInt(cursor.getColumnIndex("ID"));

                Log.d("RecordData : ", localRecordData + " ID : " + ID);

                // Find the last occurrence of the escaped MedicationName key
                int IndexOfEle = -1;
                int IndexPosition = 0;
                String recordData = "";
                do {
                    IndexOfEle = localRecordData.indexOf((char) 92 + "" + "\"MedicationName" + (char) 92 + "\":", IndexOfEle + 1);
                    if (IndexOfEle == -1)
                        break;
                    System.out.println(IndexOfEle);
                    IndexPosition = IndexOfEle;
                }while (true);
                Log.d("Index of MedicationName", "" + IndexPosition);
                recordData = localRecordData;
                // 19 is the length of \"MedicationName\": (14 letters plus the five escape and
                // colon characters).
                recordData = recordData.substring(IndexPosition + 19);
                Log.d("UpdatedRecord", recordData);
                // The value ends at the next comma, so one must follow it.
                String incorrectString = recordData.substring(0, recordData.indexOf(","));
                Log.d("incorrectString", incorrectString);
                String correctString = incorrectString;
                String FinalString = localRecordData.replace((char)92 + "" + "\"MedicationName" + (char)92 + "\":" + incorrectString ,(char)92 + "" + "\"MedicationName" + (char)92
                        + "\":" + (char)92 + "" + "\"" + "" + correctString + "" +
                        (char) 92 + "" + "\"");
                Log.d("FinalString",FinalString);

                // Update the correct record data
                ContentValues contentValues = new ContentValues();
                contentValues.put("RecordData", FinalString);
                db.update("SynchronizationQueue", contentValues, "ID = ?",
                        new String[]{String.valueOf(ID)});
                cursor.moveToPrevious();
            }
        }
    }

    /**
     * Wrap unquoted HowOftenTaken values of queued sync records in escaped quotes.
     * @param RecordData
     */
    private void removeInvalidHowOftenTakenData(String RecordData) {

        // Get access to database
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();

        // Fetch the queued records whose HowOftenTaken value is neither null nor quoted
        String selectQuery = "SELECT * FROM SynchronizationQueue where RecordData" +
                " like '%HowOftenTaken%' AND RecordData not like '%" + (char) 92 + (char) 34 + "HowOftenTaken" + (char) 92 + (char) 34 + ":null%' AND " +
                "RecordData not like '%" + (char) 92 + (char) 34 + "HowOftenTaken" + (char) 92 + (char) 34 + ":" + (char)92 + (char)34 + "%'";

        Cursor cursor = db.rawQuery(selectQuery, null);

        if(cursor.getCount() > 0) {
            cursor.moveToLast();
            while (!cursor.isBeforeFirst()) {
                Log.d("Invalid Records : ", "" + cursor.getCount());
                // Get the record data
                String localRecordData = cursor.getString(cursor.getColumnIndex("RecordData"));
                int ID = cursor.getInt(cursor.getColumnIndex("ID"));

                Log.d("RecordData : ", localRecordData + " ID : " + ID);

                // Find the last occurrence of the escaped HowOftenTaken key
                int IndexOfEle = -1;
                int IndexPosition = 0;
                String recordData = "";
                do {
                    IndexOfEle = localRecordData.indexOf((char) 92 + "" + "\"HowOftenTaken" + (char) 92 + "\":", IndexOfEle + 1);
                    if (IndexOfEle == -1)
                        break;
                    System.out.println(IndexOfEle);
                    IndexPosition = IndexOfEle;
                }while (true);
                Log.d("Index of HowOftenTaken", "" + IndexPosition);
                recordData = localRecordData;
                // 18 is the length of \"HowOftenTaken\": (13 letters plus the five escape and
                // colon characters).
                recordData = recordData.substring(IndexPosition + 18);
                Log.d("UpdatedRecord", recordData);
                // The value ends at the next comma, so one must follow it.
                String incorrectString = recordData.substring(0, recordData.indexOf(","));
                Log.d("incorrectString", incorrectString);
                String correctString = incorrectString;
                String FinalString = localRecordData.replace((char)92 + "" + "\"HowOftenTaken" + (char)92 + "\":" + incorrectString ,(char)92 + "" + "\"HowOftenTaken" + (char)92
                        + "\":" + (char)92 + "" + "\"" + "" + correctString + "" +
                        (char) 92 + "" + "\"");
                Log.d("FinalString",FinalString);

                // Update the correct record data
                ContentValues contentValues = new ContentValues();
                contentValues.put("RecordData", FinalString);
                db.update("SynchronizationQueue", contentValues, "ID = ?",
                        new String[]{String.valueOf(ID)});
                cursor.moveToPrevious();
            }
        }
    }

    /**
     * Parse the device settings json data and prepare data
     * @param listASDeviceSettings
     * @return ArrayList<ASDeviceSettingsForSync>
     */
    private ArrayList<ASDeviceSettingsForSync> parseASDeviceSettingsForJsonData(
            ArrayList<ASDeviceSettingsForSync> listASDeviceSettings) {

        ArrayList<ASDeviceSettingsForSync> asDeviceSettings = new ArrayList<ASDeviceSettingsForSync>();
        SimpleDateFormat createdDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
        SimpleDateFormat createdDatabaseDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());


        for (ASDeviceSettingsForSync asDeviceSetting : listASDeviceSettings) {
            // If createdDate is not null, format the date
            if (asDeviceSetting.getCreatedDate() != null) {
                try {
                    // Only the first 19 characters, yyyy-MM-ddTHH:mm:ss, are parsed. Shorter
                    // strings are passed whole so substring is never asked for more than exists.
                    Date dateCreated = createdDateFormat.parse(asDeviceSetting.getCreatedDate().length() <= 19 ?
                            asDeviceSetting.getCreatedDate()
                            : asDeviceSetting.getCreatedDate().substring(0, 19));
                    asDeviceSetting.setCreatedDate(createdDatabaseDateFormat.format(dateCreated));
                } catch (ParseException e) {
                    e.printStackTrace();
                    // On a parse failure the created date keeps the value it arrived with.
                    asDeviceSetting.setCreatedDate(asDeviceSetting.getCreatedDate());
                }
            }
            // If updatedDate is not null, format the date
            if (asDeviceSetting.getUpdatedDate() != null) {
                try {
                    Date dateUpdated = createdDateFormat.parse(asDeviceSetting.getUpdatedDate().length() <= 19 ?
                            asDeviceSetting.getUpdatedDate() : asDeviceSetting.getUpdatedDate().substring(0, 19));
                    asDeviceSetting.setUpdatedDate(createdDatabaseDateFormat.format(dateUpdated));
                } catch (ParseException e) {
                    e.printStackTrace();
                    // On a parse failure the updated date keeps the value it arrived with.
                    asDeviceSetting.setUpdatedDate(asDeviceSetting.getUpdatedDate());
                }
            }
            // If globalTime is not null, format the date
            if (asDeviceSetting.getGlobalTime() != null) {
                try {
                    // Global time stays in the T layout. Parsing and formatting again keeps only
                    // the yyyy-MM-ddTHH:mm:ss part, because parse reads from the start and stops
                    // after the pattern.
                    Date timeGlobal = createdDateFormat.parse(asDeviceSetting.getGlobalTime());
                    asDeviceSetting.setGlobalTime(createdDateFormat.format(timeGlobal));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
            asDeviceSettings.add(asDeviceSetting);
        }
        
        return asDeviceSettings;
    }


    /**
     * Callback notified when the login to the API has completed
     */

    public interface SyncIntervalTime
    {
        public void onLoginToAPICompleted();

    }

    /**
     * Holds a single listener. A later call replaces the earlier one, and null clears it.
     */
    public void setSyncIntervalTimeListener(SyncIntervalTime syncIntervalTime)
    {
        this.syncIntervalTime = syncIntervalTime;
    }
}
