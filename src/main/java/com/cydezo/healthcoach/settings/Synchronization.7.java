package com.cydezo.healthcoach.settings;

import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import com.obbetia.connect.healthmanager.core.json.BPMeasurements;
import com.obbetia.connect.healthmanager.core.json.DeviceClassDurationSetting;
import com.obbetia.connect.healthmanager.core.json.NotificationInfo;
import com.obbetia.connect.healthmanager.core.json.ScaleMeasurement;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.gardedex.connect.HealthForYou.logger.Logger;
import com.gardedex.connect.HealthForYou.logger.LoggerFactory;
import com.gardedex.connect.HealthForYou.logger.dbmanager.DatabaseManager;
import com.dalnenor.bleapi.BleUtilities;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

/**
 * Merges records fetched from the server into local tables, matching rows by Source. An existing
 * row is replaced only when the incoming GlobalTime is strictly later than the stored one. Rows
 * that are missing locally are inserted unless they are flagged deleted.
 */
public class Synchronization {
    private final Logger log = LoggerFactory.getLogger(Synchronization.class);
    private final String TAG = Synchronization.class.getSimpleName();
    private String sync_DeviceClassDuration = "DeviceClassDurationSettings";
    private String sync_ScaleMeasuremant = "ScaleMeasurements";
    private String sync_BPMeasurements = "Measurements";
    private String sync_PopupOnAppStart = "PopupOnAppStart";
    /**
     * Reset at the start of each insertNotificationInfo run. It is set true once any
     * PopupOnAppStart row is inserted or updated in that run.
     */
    public static boolean IsNewPopupOnAppStartRecordFound = false;
    private Context context = null;

    /**
     * Never inserts, it only refreshes rows whose Source already exists. An incoming setting with
     * an unknown Source is dropped.
     */
    private void insertDeviceClassDuration(ArrayList<DeviceClassDurationSetting> deviceClassDurationList) {
        DeviceClassDurationSetting deviceClassDurationSetting = null;
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        int durationListSize = deviceClassDurationList.size();
        for(int durationListLoopIndex=0;durationListLoopIndex<durationListSize;durationListLoopIndex++) {
            deviceClassDurationSetting=deviceClassDurationList.get(durationListLoopIndex);
            String query = "Select * From DeviceClassDurationSettings where Source=?";
            Cursor cur = db.rawQuery(query, new String[]{String.valueOf(deviceClassDurationSetting.getSource())});
            if (cur.getCount()>0) {
                if (cur.moveToFirst()) {
                    String oldDuration = cur.getString(cur.getColumnIndex("Duration"));
                    // The row is replaced only when the incoming Duration equals the stored one.
                    // If the Duration differs, the stored row stays as it is whatever the
                    // timestamps say.
                    if (oldDuration.equals(deviceClassDurationSetting.getDuration())) {
                        Date currentDate = null,oldRecordDate = null;
                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
                        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                        try {
                            // Only the first 19 characters, the length of the pattern, are
                            // compared. For example "2020-01-01T10:00:00.123" becomes
                            // "2020-01-01T10:00:00", so fractions of a second are ignored.
                            String alreadyInsertedDate = cur.getString(cur.getColumnIndex("GlobalTime")).substring(0, 19);
                            oldRecordDate = simpleDateFormat.parse(alreadyInsertedDate);
                            currentDate = simpleDateFormat.parse(deviceClassDurationSetting.getGlobalTime());
                        }catch(ParseException e) {
                            Log.e(TAG, "insertDeviceClassDuration()",e);
                            log.error("insertDeviceClassDuration() - ", e);
                        }
                        // Both dates stay null after a parse failure, so an unparseable timestamp
                        // never overwrites the row. Equal timestamps keep the local row.
                        if(currentDate!=null && oldRecordDate!=null && currentDate.getTime()>oldRecordDate.getTime()) {
                            ContentValues cv = new ContentValues();
                            cv.put("UserId", Constants.USER_ID);
                            cv.put("DeviceClassId", deviceClassDurationSetting.getDeviceClassId());
                            cv.put("Duration", deviceClassDurationSetting.getDuration());
                            cv.put("StartTime", deviceClassDurationSetting.getStartTime());
                            cv.put("EndTime", deviceClassDurationSetting.getEndTime());
                            cv.put("CreatedDate", deviceClassDurationSetting.getCreatedDate());
                            cv.put("UpdatedDate", deviceClassDurationSetting.getUpdatedDate());
                            cv.put("Revision", deviceClassDurationSetting.getRevision());
                            cv.put("DeletedDate", deviceClassDurationSetting.getDeletedDate());
                            cv.put("IsDeleted", deviceClassDurationSetting.getIsDeleted());
                            cv.put("Source", deviceClassDurationSetting.getSource());
                            cv.put("GlobalTime", deviceClassDurationSetting.getGlobalTime());
                            cv.put("UpdatedSource", deviceClassDurationSetting.getUpdatedSource());
                            db.update(sync_DeviceClassDuration, cv, "Source=?", new String[]{String.valueOf(deviceClassDurationSetting.getSource())});
                        }
                    }
                }
            }
            cur.close();
        }
        DatabaseManager.getInstance().closeDatabase();
    }

    /**
     * Upserts popup notifications. A local row wins unless the server GlobalTime is strictly
     * newer. A deleted record is inserted only if it has no local row yet, and then it is not
     * inserted at all.
     */
    private void insertNotificationInfo(ArrayList<NotificationInfo> notificationInfoList) {
        SQLiteDatabase db = null; Cursor cur = null;
        try{
            long recordName =-1;
            // Cleared before the database is opened, so a failed run reports no new popup.
            IsNewPopupOnAppStartRecordFound=false;
            // get database instance
            db = DatabaseManager.getInstance().openDatabase();
            for(NotificationInfo notificationIndo:notificationInfoList) {
                cur = db.rawQuery("Select GlobalTime from PopupOnAppStart where Source=?", new String[]{String.valueOf(notificationIndo.getSource())});
                int cursorCount = cur.getCount();
                // Any matching row takes the update path, including one the server marks deleted.
                // The IsDeleted value is then written into the existing row.
                if (cursorCount>0 && cur.moveToFirst()) {
                    // Updation
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
                    simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                    try {
                        String sourceTime = cur.getString(cur.getColumnIndex("GlobalTime"));
                        sourceTime = sourceTime.substring(0, 19);
                        Date date = simpleDateFormat.parse(sourceTime);
                        Date apiDate = simpleDateFormat.parse(notificationIndo.getGlobalTime());
                        // Equal times fall to the else branch and the API record is discarded.
                        if(apiDate.getTime()>date.getTime()) {
                            ContentValues contentValues = getNotificationDetails(notificationIndo,false);
                            int updatedRecords =  db.update(sync_PopupOnAppStart, contentValues, "Source=?", new String[]{String.valueOf(notificationIndo.getSource())});
                            BleUtilities.writeDetailLogs(context, " insertPopupOnAppStart", "Record updated:" +  updatedRecords, 1, true);
                            IsNewPopupOnAppStartRecordFound=true;
                        } else {
                            String logMessage =   " record already there as updated, so discard API record for source:"+notificationIndo.getSource();
                            BleUtilities.writeDetailLogs(context, " insertPopupOnAppStart", logMessage, 1, true);
                        }
                    } catch(ParseException parseException) {
                        String logMessage = TAG +" insertPopupOnAppStart - ParseException:"+parseException.getMessage();
                        log.error(logMessage, parseException);
                    }
                } else if(notificationIndo.getIsDeleted()==0) {
                    // Insertion
                    ContentValues contentValues =  getNotificationDetails(notificationIndo,true);
                    recordName = db.insert(sync_PopupOnAppStart, null, contentValues);
                    BleUtilities.writeDetailLogs(context, " insertPopupOnAppStart", "Record inserted:" +  recordName, 1, true);
                    IsNewPopupOnAppStartRecordFound=true;
                } else {
                    String logMessage =  " record already deleted, so discard API record for source:"+notificationIndo.getSource();
                    BleUtilities.writeDetailLogs(context, " insertPopupOnAppStart", logMessage, 1, true);
                }
                // The cursor is nulled after closing so the finally block does not close it a
                // second time. A cursor is left open only when an exception leaves the loop early.
                if (cur != null && cur.isClosed()==false) {
                    cur.close();cur=null;
                }
            }
        } catch(Exception ex) {
            // Any exception ends the whole run. Records already written stay written, and the flag
            // keeps whatever they set.
            log.error(TAG +" insertPopupOnAppStart - error:"+ex.getMessage(), ex);
        } finally {
            if (cur != null && cur.isClosed()==false) {
                cur.close(); cur = null;
            }
            // closeDatabase is called only when openDatabase returned, so a failed open is not
            // paired with a close.
            if (db != null) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }
    }

    /**
     * Same rules as the popup sync, applied to ScaleMeasurements. Deleted records with no local
     * row are skipped. A local row is overwritten only by a strictly newer GlobalTime.
     */
    private void insertScaleMeasurement(ArrayList<ScaleMeasurement> scaleMeasurementList) {
        ScaleMeasurement scaleMeasurement = null;
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        int scaleMeasurementListCount = scaleMeasurementList.size();
        for(int loopIndex=0;loopIndex<scaleMeasurementListCount;loopIndex++) {
            scaleMeasurement=scaleMeasurementList.get(loopIndex);
            String query = "Select * from ScaleMeasurements where Source=?";
            Cursor cur = db.rawQuery(query, new String[]{String.valueOf(scaleMeasurement.getSource())});
            if (cur.getCount()>0 && cur.moveToFirst()) {
                // Updation
                Date date  = null; Date apiDate = null;
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
                simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                try {
                    String sourceTime = cur.getString(cur.getColumnIndex("GlobalTime")).substring(0, 19);
                    date = simpleDateFormat.parse(sourceTime);
                    apiDate = simpleDateFormat.parse(scaleMeasurement.getGlobalTime());
                }catch(ParseException parseException) {
                    Log.e(TAG, "insertScaleMeasurement()",parseException); log.error("insertScaleMeasurement() - ",parseException);
                }
                if(apiDate!=null && date!=null && apiDate.getTime()>date.getTime()) {
                    ContentValues cv = insertScaleMeasurementDetails(scaleMeasurement);
                    db.update(sync_ScaleMeasuremant, cv, "Source=?", new String[]{String.valueOf(scaleMeasurement.getSource())});
                }
            } else if(!scaleMeasurement.getIsDeleted()) {
                // Insertion
                ContentValues cv = insertScaleMeasurementDetails(scaleMeasurement);
                db.insert(sync_ScaleMeasuremant, null, cv);
            }
            cur.close();
        }
        DatabaseManager.getInstance().closeDatabase();
    }

    /**
     * With insert false the result omits PopupShownCount. An update therefore keeps the locally
     * counted number of times a popup was shown.
     */
    private ContentValues getNotificationDetails(NotificationInfo notificationIndo,boolean insert) {
        ContentValues contentValues = new ContentValues();
        SimpleDateFormat incomingSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
        incomingSimpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        SimpleDateFormat savingSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

        // One try covers both dates. If StartDateTime fails to parse, EndDateTime is skipped too,
        // and neither column is put.
        try {
            if(!TextUtils.isEmpty(notificationIndo.getStartDateTime())) {
                // Values shorter than 10 characters, the length of "2020-01-01", are not stored at
                // all.
                if(notificationIndo.getStartDateTime().length()>9) { //2020-01-01
                    // A "T" value is read as UTC and written in the device time zone. On a UTC+1
                    // device, "2020-01-01T10:00:00" is saved as "2020-01-01 11:00:00".
                    if (notificationIndo.getStartDateTime().contains("T")) {
                        contentValues.put("StartDateTime", savingSimpleDateFormat.format(incomingSimpleDateFormat.parse(notificationIndo.getStartDateTime())));
                    } else {
                        // A value without "T" must already be in "yyyy-MM-dd HH:mm:ss" form. It is
                        // reparsed and written back in that same form, with no zone shift.
                        contentValues.put("StartDateTime", savingSimpleDateFormat.format(savingSimpleDateFormat.parse(notificationIndo.getStartDateTime())));
                    }
                }
            }
            if(!TextUtils.isEmpty(notificationIndo.getEndDateTime())) {
                if(notificationIndo.getEndDateTime().length()>9) {
                    if (notificationIndo.getEndDateTime().contains("T")) {
                        contentValues.put("EndDateTime", savingSimpleDateFormat.format(incomingSimpleDateFormat.parse(notificationIndo.getEndDateTime())));
                    } else {
                        contentValues.put("EndDateTime", savingSimpleDateFormat.format(savingSimpleDateFormat.parse(notificationIndo.getEndDateTime())));
                    }
                }
            }
        } catch(Exception ex) {
            String logMessage = TAG +" getNotificationDetails - unable to parse StartDateTime or EndDateTime - error:"+ex.getMessage();
            log.error(logMessage, ex);
        }
        contentValues.put("VersionNr", notificationIndo.getVersionNr());
        contentValues.put("VersionNrType", notificationIndo.getVersionNrType());
        contentValues.put("PopupType", notificationIndo.getPopupType());
        contentValues.put("PopupRequireCount", notificationIndo.getPopupRequireCount());
        if(insert) {
            contentValues.put("PopupShownCount", notificationIndo.getPopupShownCount());
        }
        contentValues.put("Language", notificationIndo.getLanguage());
        contentValues.put("Title", notificationIndo.getTitle());
        contentValues.put("Message", notificationIndo.getMessage());
        contentValues.put("CreatedBy", notificationIndo.getCreatedBy());
        contentValues.put("CreatedDate", notificationIndo.getCreatedDate());
        contentValues.put("UpdatedBy", notificationIndo.getUpdatedBy());
        contentValues.put("UpdatedDate", notificationIndo.getUpdatedDate());
        contentValues.put("DeletedDate", notificationIndo.getDeletedDate());
        contentValues.put("IsDeleted", notificationIndo.getIsDeleted());

        contentValues.put("GlobalTime", notificationIndo.getGlobalTime());
        contentValues.put("Source", notificationIndo.getSource());
        contentValues.put("UpdatedSource", notificationIndo.getUpdatedSource());
        return contentValues;
    }

    /**
     * Builds the full column set for a ScaleMeasurements insert or update. UserId always comes
     * from Constants.USER_ID, not from the record.
     */
    private ContentValues insertScaleMeasurementDetails(ScaleMeasurement scaleMeasurement) {
        ContentValues cv = new ContentValues();
        cv.put("UserId", Constants.USER_ID);
        // Neither format sets a time zone. Both use the device zone, so the conversion changes
        // only the separator, as in "2020-01-01T10:00:00" becoming "2020-01-01 10:00:00".
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
        SimpleDateFormat simpleDateFormat1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        try {
            // If parsing fails, the raw server string is stored unchanged.
            cv.put("MeasurementDate", simpleDateFormat1.format(simpleDateFormat.parse(scaleMeasurement.getMeasurementDate())));
        } catch(Exception ex) {
            log.error("insertScaleMeasurementDetails() - MeasurementDate: ", ex);
            cv.put("MeasurementDate", scaleMeasurement.getMeasurementDate());
        }
        try {
            cv.put("MeasurementTime",simpleDateFormat1.format(simpleDateFormat.parse(scaleMeasurement.getMeasurementTimeWithDate())));
        } catch(ParseException ex) {
            log.error("insertScaleMeasurementDetails() - MeasurementTime: ", ex);
            cv.put("MeasurementTime",scaleMeasurement.getMeasurementTimeWithDate());
        }
        cv.put("WeightKg", scaleMeasurement.getWeightKg());
        cv.put("WeightPound", scaleMeasurement.getWeightPound());
        // Values of zero or below are left out. An insert leaves these columns at their defaults,
        // and an update keeps the values already stored.
        if(scaleMeasurement.getBodyFatPct()>0) {
            cv.put("BodyFatPct", scaleMeasurement.getBodyFatPct());
        }
        if(scaleMeasurement.getBodyFatPctUpper()>0) {
            cv.put("BodyFatPctUpper", scaleMeasurement.getBodyFatPctUpper());
        }
        if(scaleMeasurement.getBodyFatPctLower()>0) {
            cv.put("BodyFatPctLower", scaleMeasurement.getBodyFatPctLower());
        }
        if(scaleMeasurement.getWaterPct()>0) {
            cv.put("WaterPct", scaleMeasurement.getWaterPct());
        }
        if(scaleMeasurement.getMusclePct()>0) {
            cv.put("MusclePct", scaleMeasurement.getMusclePct());
        }
        if(scaleMeasurement.getMusclePctUpper()>0) {
            cv.put("MusclePctUpper", scaleMeasurement.getMusclePctUpper());
        }
        if(scaleMeasurement.getMusclePctLower()>0) {
            cv.put("MusclePctLower", scaleMeasurement.getMusclePctLower());
        }
        if(scaleMeasurement.getBoneMassKg()>0) {
            cv.put("BoneMassKg", scaleMeasurement.getBoneMassKg());
        }
        if(scaleMeasurement.getBoneMassPound()>0) {
            cv.put("BoneMassPound", scaleMeasurement.getBoneMassPound());
        }
        cv.put("BMI", scaleMeasurement.getBMI());
        cv.put("BMRKCal", scaleMeasurement.getBMRKCal());
        cv.put("AMRKCal", scaleMeasurement.getAMRKCal());
        cv.put("ActivityGrade", scaleMeasurement.getActivityGrade());
        cv.put("Comment", scaleMeasurement.getComment());
        cv.put("IncludeInGraph", scaleMeasurement.getIncludeInGraph());
        cv.put("IsAddedManually", scaleMeasurement.getIsAddedManually());
        cv.put("IsUpdatedManually", scaleMeasurement.getIsUpdatedManually());
        cv.put("DeviceId", scaleMeasurement.getDeviceId());
        cv.put("CreatedDate", scaleMeasurement.getCreatedDate());
        cv.put("UpdatedDate", scaleMeasurement.getUpdatedDate());
        cv.put("DeletedDate", scaleMeasurement.getDeletedDate());
        cv.put("Revision", scaleMeasurement.getRevision());
        cv.put("IsDeleted", scaleMeasurement.getIsDeleted());
        cv.put("Impedance", scaleMeasurement.getImpedance());
        cv.put("Source", scaleMeasurement.getSource());
        cv.put("GlobalTime", scaleMeasurement.getGlobalTime());
        cv.put("UpdatedSource", scaleMeasurement.getUpdatedSource());
        cv.put("IsNewRecord", scaleMeasurement.getIsNewRecord());
        return cv;
    }

    /**
     * Same rules as insertScaleMeasurement, applied to the blood pressure table Measurements.
     */
    private void insertMeasurements(ArrayList<BPMeasurements> list) {
        BPMeasurements bpMeasurements = null;
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        int listCount = list.size();
        for(int loopIndex=0;loopIndex<listCount;loopIndex++) {
            bpMeasurements=list.get(loopIndex);
            String query = "Select * from Measurements where Source=?";
            Cursor cur = db.rawQuery(query, new String[]{String.valueOf(bpMeasurements.getSource())});
            if (cur.getCount()>0 && cur.moveToFirst()) {
                // Updation
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
                simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                Date date  = null; Date apiDate = null;
                try {
                    String alreadyInsertedDate = cur.getString(cur.getColumnIndex("GlobalTime")).substring(0, 19);
                    date = simpleDateFormat.parse(alreadyInsertedDate);
                    apiDate = simpleDateFormat.parse(bpMeasurements.getGlobalTime());
                }catch(ParseException e) {
                    Log.e(TAG, "insertMeasurements()",e);
                    log.error("insertMeasurements() - ", e);
                }

                // Nothing is updated when either time failed to parse or the times are equal.
                if(apiDate!=null && date!=null && apiDate.getTime()>date.getTime()) {
                    ContentValues cv = insertBPMeasurementDetails(bpMeasurements);
                    db.update(sync_BPMeasurements, cv, "Source=?", new String[]{String.valueOf(bpMeasurements.getSource())});
                }
            } else if(!bpMeasurements.isIsDeleted()) {
                // Insertion
                ContentValues cv = insertBPMeasurementDetails(bpMeasurements);
                db.insert(sync_BPMeasurements, null, cv);
            }
            cur.close();
        }
        DatabaseManager.getInstance().closeDatabase();
    }

}
