package com.obbetia.connect.healthmanager.data.datahelper;

import android.content.ContentValues;
import android.content.Context;
import android.util.Log;

import com.obbetia.connect.healthmanager.core.json.ASDeviceSettings;
import com.obbetia.connect.healthmanager.core.json.ActivitySensorSettings;
import com.obbetia.connect.healthmanager.core.json.GlucoseMeasurements;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.google.gson.Gson;
import com.gardedex.connect.HealthForYou.logger.Logger;
import com.gardedex.connect.HealthForYou.logger.LoggerFactory;
import com.gardedex.connect.HealthForYou.logger.dbmanager.DatabaseManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

/**
 * Reads and writes the local sync tables. Every public method opens the database through
 * DatabaseManager and closes it again before returning.
 */
public class SynchronizationDataHelper {

	private final Logger log = LoggerFactory.getLogger(DeviceDataHelper.class);

	private String sync_ASSettings = "ASSettings";
	private String sync_ASDeviceSettings = "ASDeviceSettings";

	private static final String TAG;

	private Context mContext = null;

/**
 * Only updates the existing row for this Source when the incoming GlobalTime is later. When no row
 * has this Source, nothing is inserted.
 */
private void insertActivitySensorSettings(ActivitySensorSettings activitySensorSettings) {
    SQLiteDatabase mDb = DatabaseManager.getInstance().openDatabase();
	Cursor cursor  = mDb.rawQuery("Select * From "  + sync_ASSettings + " where Source=?", new String[]{String.valueOf(activitySensorSettings.getSource())});

	if (cursor.getCount() > 0) {
		if (cursor.moveToFirst()) {
			Date date1 = null, date2 = null;
			SimpleDateFormat dateFormat;
			dateFormat  = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
			// Both timestamps are parsed as UTC, so the comparison does not depend on the device
			// zone.
			dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

			try {
				// Only the first 19 characters, the length of yyyy-MM-dd'T'HH:mm:ss, are parsed,
				// so a stored value with a suffix such as the .SSS milliseconds written by
				// deleteMeasurement still parses. A stored value shorter than 19 characters throws
				// from substring, not ParseException.
				date1 = dateFormat.parse(cursor.getString(cursor.getColumnIndex("GlobalTime")).substring(0, 19));
				date2 = dateFormat.parse(activitySensorSettings.getGlobalTime());
			} catch (ParseException e) {
				Log.e(TAG, "insertActivitySensorSettings()", e);
				log.error("insertActivitySensorSettings() - ", e);
				date2 = null;
			}

			// Only overwrite the stored settings when the incoming ones are newer
			if (date2.getTime() > date1.getTime()) {
				ContentValues cv = new ContentValues();

				cv.put("UserId", Constants.USER_ID);
				cv.put("GoalSteps", activitySensorSettings.getGoalSteps());
				cv.put("WeightPound", activitySensorSettings.getWeightPound());
				cv.put("WeightKg", activitySensorSettings.getWeightKg());
				cv.put("StrideWalkCM", activitySensorSettings.getStrideWalkCM());
				cv.put("StrideWalkFt", activitySensorSettings.getStrideWalkFt());
				cv.put("StrideWalkInch", activitySensorSettings.getStrideWalkInch());
				cv.put("StrideRunCM", activitySensorSettings.getStrideRunCM());
				cv.put("StrideRunFt", activitySensorSettings.getStrideRunFt());
				cv.put("StrideRunInch", activitySensorSettings.getStrideRunInch());
				cv.put("CreatedDate", activitySensorSettings.getCreatedDate());
				cv.put("UpdatedDate", activitySensorSettings.getUpdatedDate());
				cv.put("Revision", activitySensorSettings.getRevision());
				cv.put("DeletedDate", activitySensorSettings.getDeletedDate());
				cv.put("IsDeleted", activitySensorSettings.getIsDeleted());
				cv.put("Source", activitySensorSettings.getSource());
				cv.put("GlobalTime", activitySensorSettings.getGlobalTime());
				cv.put("UpdatedSource", activitySensorSettings.getUpdatedSource());
				cv.put("IsNewRecord", activitySensorSettings.getIsNewRecord());

				// Every row with this Source is overwritten, including UserId.
				mDb.update(sync_ASSettings, cv, "Source=?", new String[]{String.valueOf(activitySensorSettings.getSource())});
			}

		}
	}

	cursor.close();
	DatabaseManager.getInstance().closeDatabase();
}

/**
 * Same rule as for the sensor settings: each item updates existing rows for its Source only when
 * its GlobalTime is later, and never inserts.
 */
public void insertActivityDeviceSettings(ArrayList<ASDeviceSettings> arASDeviceSettings) {
    SQLiteDatabase mDb = DatabaseManager.getInstance().openDatabase();

	SimpleDateFormat dateFormat;
	dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
	dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

	Gson gson = new Gson();
  Cursor cursor = null;
	// Declared outside the loop, so after a ParseException the dates from the previous item are
	// still in these variables.
	Date date1 = null, date2 = null;
	for (ASDeviceSettings activityDeviceSettings : arASDeviceSettings) {
		cursor = mDb.rawQuery("Select * From "  + sync_ASDeviceSettings + " where Source=?", new String[]{String.valueOf(activityDeviceSettings.getSource())});

		if (cursor.getCount() > 0) {
			if (cursor.moveToFirst()) {

				try {
					date1 = dateFormat.parse(cursor.getString(cursor.getColumnIndex("GlobalTime")).substring(0, 19));
					date2 = dateFormat.parse(activityDeviceSettings.getGlobalTime());
				} catch (ParseException e) {
					Log.e(TAG, "insertActivityDeviceSettings()", e);
					log.error("insertActivityDeviceSettings() - ", e);
				}

				// Only overwrite the stored settings when the incoming ones are newer
				if (date2.getTime() > date1.getTime()) {
					ContentValues cv = new ContentValues();

					cv.put("UserId", Constants.USER_ID);
					cv.put("TouchTone", activityDeviceSettings.isTouchTone());
					cv.put("Notification", activityDeviceSettings.isNotification());
					// Each double quote in the Gson output is prefixed with a backslash, so
					// {"a":1} is stored as {\"a\":1}. Readers of these columns get that escaped
					// form.
					cv.put("UnreadMessages", gson.toJson(activityDeviceSettings.getUnreadMessages()).replace("\"", "\\\""));
					cv.put("UnreadEmail", gson.toJson(activityDeviceSettings.getUnreadEmail()).replace("\"", "\\\""));
					cv.put("IncommingCall", gson.toJson(activityDeviceSettings.getIncommingCall()).replace("\"", "\\\""));
					cv.put("LinkLoss", gson.toJson(activityDeviceSettings.getLinkLoss()).replace("\"", "\\\""));
					cv.put("PagingWatch", gson.toJson(activityDeviceSettings.getPagingWatch()).replace("\"", "\\\""));
					cv.put("MoveAlarm", gson.toJson(activityDeviceSettings.getMoveAlarm()).replace("\"", "\\\""));
					cv.put("DisplaySettings", gson.toJson(activityDeviceSettings.getDeviceDisplaySetting()).replace("\"", "\\\""));
					cv.put("UDID", activityDeviceSettings.getUDID());
					cv.put("MACAddress", activityDeviceSettings.getMACAddress());
					cv.put("CreatedDate", activityDeviceSettings.getCreatedDate());
					cv.put("UpdatedDate", activityDeviceSettings.getUpdatedDate());
					cv.put("Revision", activityDeviceSettings.getRevision());
					cv.put("DeletedDate", activityDeviceSettings.getDeletedDate());
					cv.put("IsDeleted", activityDeviceSettings.isIsDeleted());
					cv.put("IsNewRecord", activityDeviceSettings.isIsNewRecord());
					cv.put("Source", activityDeviceSettings.getSource());
					cv.put("GlobalTime", activityDeviceSettings.getGlobalTime());
					cv.put("UpdatedSource", activityDeviceSettings.getUpdatedSource());
					cv.put("DeviceId", activityDeviceSettings.getDeviceId());

					mDb.update(sync_ASDeviceSettings, cv, "Source=?", new String[]{String.valueOf(activityDeviceSettings.getSource())});
				}
			}
		}

		cursor.close();
	}

	DatabaseManager.getInstance().closeDatabase();
}

	public String checkMeasurementAlreadyExists(String globalTime) {
    SQLiteDatabase mDb = DatabaseManager.getInstance().openDatabase();
    String strGlobalTime = null;

		try {
			Cursor cursor = mDb.query("GlucoseMeasurements", null,
          "Source=? AND ifnull(IsDeleted,0) = 0", new String[] { "GlobalTime" }, null, null, null);

			if (cursor.getCount() > 0) {
				strGlobalTime = cursor.getString(cursor.getColumnIndex(globalTime));
			}

			cursor.close();
		} catch (Exception e) {
			Log.e(TAG, "checkMeasurementAlreadyExists - ", e);
			log.error("checkMeasurementAlreadyExists - ", e);
		} finally {

			if (mDb != null && mDb.isOpen()) {
				DatabaseManager.getInstance().closeDatabase();
			}
		}

		// Null when no row matches or the query throws.
		return strGlobalTime;
	}

	/**
	 * Never returns null. When no live row matches user, date, time and mmol value, the result
	 * keeps its default field values.
	 */
	public GlucoseMeasurements checkDuplicateForInsertWhileSync(GlucoseMeasurements glucoseMeasurements) {
    SQLiteDatabase mDb = DatabaseManager.getInstance().openDatabase();
    GlucoseMeasurements glucoseMeasurements1 = new GlucoseMeasurements();

		try {
			String columns[] = { "GlucoseMeasurementID", "UserId", "MeasurementDate", "MeasurementTime", "SugarLevel_mgdl",
          "SugarLevel_mmol", "Comment", "IncludeInGraph", "IsAddedManually", "IsUpdatedManually", "DeviceId",
          "DeviceClassDurationSettingId", "Marking", "CreatedDate", "UpdatedDate", "Revision", "DeletedDate", "IsDeleted",
          "GlobalTime", "IsNewRecord", "Source", "UpdatedSource", "DeviceClientRelationshipId", "SerialNumber" };

			Cursor cursor = mDb.query("GlucoseMeasurements", columns,
          "UserId = ? and MeasurementDate = ? AND MeasurementTime = ? and ifnull(IsDeleted,0) = 0 and SugarLevel_mmol = ?",
          new String[] { String.valueOf(Constants.USER_ID), glucoseMeasurements.getMeasurementTimeWithDate(),
              glucoseMeasurements.getMeasurementTimeWithDate(), String.valueOf(glucoseMeasurements.getSugarLevelMMOLL()) },
          null, null, null);

			if (cursor.getCount() > 0) {

				// Only the first matching row is copied.
				if (cursor.moveToFirst()) {
					glucoseMeasurements1.setGlucoseMeasurementID(cursor.getInt(cursor.getColumnIndex(columns[0])));
					glucoseMeasurements1.setUserId(cursor.getInt(cursor.getColumnIndex(columns[1])));
					glucoseMeasurements1.setMeasurementDate(cursor.getString(cursor.getColumnIndex(columns[2])));
					glucoseMeasurements1.setMeasurementTimeWithDate(cursor.getString(cursor.getColumnIndex(columns[3])));
					glucoseMeasurements1.setSugarLevelMgDL(cursor.getFloat(cursor.getColumnIndex(columns[4])));
					glucoseMeasurements1.setSugarLevelMMOLL(cursor.getFloat(cursor.getColumnIndex(columns[5])));
					glucoseMeasurements1.setComment(cursor.getString(cursor.getColumnIndex(columns[6])));
					glucoseMeasurements1.setIncludeInGraph(cursor.getInt(cursor.getColumnIndex(columns[7])) > 0);
					glucoseMeasurements1.setIsAddedManually(cursor.getInt(cursor.getColumnIndex(columns[8])) > 0);
					glucoseMeasurements1.setIsUpdatedManually(cursor.getInt(cursor.getColumnIndex(columns[9])) > 0);
					glucoseMeasurements1.setDeviceId(cursor.getInt(cursor.getColumnIndex(columns[10])));
					glucoseMeasurements1.setDeviceClassDurationSettingId(cursor.getInt(cursor.getColumnIndex(columns[11])));
					glucoseMeasurements1.setMarking(cursor.getInt(cursor.getColumnIndex(columns[12])));
					glucoseMeasurements1.setCreatedDate(cursor.getString(cursor.getColumnIndex(columns[13])));
					glucoseMeasurements1.setUpdatedDate(cursor.getString(cursor.getColumnIndex(columns[14])));
					glucoseMeasurements1.setRevisionCount(cursor.getInt(cursor.getColumnIndex(columns[15])));
					glucoseMeasurements1.setDeletedDate(cursor.getString(cursor.getColumnIndex(columns[16])));
					glucoseMeasurements1.setIsDeleted(cursor.getInt(cursor.getColumnIndex(columns[17])) > 0);
					glucoseMeasurements1.setGlobalTime(cursor.getString(cursor.getColumnIndex(columns[18])));
					glucoseMeasurements1.setIsNewRecord(cursor.getInt(cursor.getColumnIndex(columns[19])) > 0 ? true : false);
					glucoseMeasurements1.setSource(cursor.getString(cursor.getColumnIndex(columns[20])));
					glucoseMeasurements1.setUpdatedSource(cursor.getString(cursor.getColumnIndex(columns[21])));
					glucoseMeasurements1.setDeviceClientRelationshipId(cursor.getInt(cursor.getColumnIndex(columns[22])));

				}
			}

			cursor.close();
		} catch (Exception e) {
			Log.e(TAG, "checkDuplicateForInsertWhileSync - ", e);
			log.error("checkDuplicateForInsertWhileSync - ", e);
		} finally {
			if (mDb != null && mDb.isOpen()) {
				DatabaseManager.getInstance().closeDatabase();
			}
		}

		return glucoseMeasurements1;
	}

	/**
	 * No transaction wraps the loop. An exception stops it, and rows inserted before it stay.
	 */
	public void insertGlucoseMeasurementForSync(ArrayList<GlucoseMeasurements> arlGlucoseMeasurements) {
    SQLiteDatabase mDb = DatabaseManager.getInstance().openDatabase();

		try {
			for (GlucoseMeasurements glucoseMeasurements : arlGlucoseMeasurements) {
				mDb.insert("GlucoseMeasurements", null, getGlucoseMeasurementContentvalue(glucoseMeasurements));
			}
		} catch (Exception e) {
			Log.e(TAG, "insertGlucoseMeasurementForSync - ", e);
			log.error("insertGlucoseMeasurementForSync - ", e);
		} finally {
			if (mDb != null && mDb.isOpen()) {
				DatabaseManager.getInstance().closeDatabase();
			}
		}
	}

	public void updateGlucoseMeasurementForSync(ArrayList<GlucoseMeasurements> arlGlucoseMeasurements) {
    SQLiteDatabase mDb = DatabaseManager.getInstance().openDatabase();

		try {
			for (GlucoseMeasurements glucoseMeasurements : arlGlucoseMeasurements) {
				// Matches by Source, so every row sharing that Source gets the full set of values.
				mDb.update("GlucoseMeasurements", getGlucoseMeasurementContentvalue(glucoseMeasurements), "Source=?", new String[]{String.valueOf(glucoseMeasurements.getSource())});
			}
		} catch (Exception e) {
			Log.e(TAG, "updateGlucoseMeasurementForSync - ", e);
			log.error("updateGlucoseMeasurementForSync - ", e);
		} finally {
			if (mDb != null && mDb.isOpen()) {
				DatabaseManager.getInstance().closeDatabase();
			}
		}
	}

	private ContentValues getGlucoseMeasurementContentvalue(GlucoseMeasurements glucoseMeasurements) {

		ContentValues cv = new ContentValues();

		// No time zone is set, so parsing and formatting both use the device zone and the
		// wall-clock text is kept. Only the 'T' becomes a space: ...T08:30:00 is stored as ...
		// 08:30:00.
		SimpleDateFormat sdfGMT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());

		cv.put("UserId", Constants.USER_ID);

		Date messDate;
		String formattedDateTime = "";
		try {
		  messDate = sdfGMT.parse(glucoseMeasurements.getMeasurementTimeWithDate());
		  formattedDateTime = (new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",  Locale.getDefault())).format(messDate);
		} catch (ParseException e) {
			Log.e(TAG, "insertGlucoseMeasurementDetails()", e);
			log.error("insertGlucoseMeasurementDetails() - ", e);
		}

		// MeasurementDate and MeasurementTime are built from the same input with the same
		// patterns, so both columns hold the same "yyyy-MM-dd HH:mm:ss" string. A parse failure
		// stores an empty string.
		cv.put("MeasurementDate", formattedDateTime);
		SimpleDateFormat localDt = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
		Date currentTime;
		formattedDateTime = "";
		try {
			currentTime = localDt.parse(glucoseMeasurements.getMeasurementTimeWithDate());
			formattedDateTime = (new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",  Locale.getDefault())).format(currentTime);
		} catch (ParseException e) {
			Log.e(TAG, "insertGlucoseMeasurementDetails()", e);
			log.error("insertGlucoseMeasurementDetails() - ", e);
		}
		cv.put("MeasurementTime", formattedDateTime);

		// mg/dL is stored as given, while mmol below is rounded. For example, 5.56 becomes 55.6,
		// rounds to 56 and is stored as 5.6; 6.04 is stored as 6.0.
		cv.put("SugarLevel_mgdl", glucoseMeasurements.getSugarLevelMgDL());
		// Rounded to one decimal place
		cv.put("SugarLevel_mmol", (Math.round(glucoseMeasurements.getSugarLevelMMOLL() * 10.0)) / 10.0);
		cv.put("Comment", glucoseMeasurements.getComment());
		cv.put("IncludeInGraph", glucoseMeasurements.isIncludeInGraph());
		cv.put("IsAddedManually", glucoseMeasurements.isIsAddedManually());
		cv.put("IsUpdatedManually", glucoseMeasurements.isIsUpdatedManually());
		cv.put("DeviceId", glucoseMeasurements.getDeviceId());
		// This opens and closes the database again inside the caller's own open/close pair. It
		// gives 0 when no duration row matches.
		cv.put("DeviceClassDurationSettingId", getDeviceDurationIdByDeviceDuration(glucoseMeasurements.getDeviceDuration()));
		cv.put("Marking", glucoseMeasurements.getMarking());
		cv.put("CreatedDate", glucoseMeasurements.getCreatedDate());
		cv.put("UpdatedDate", glucoseMeasurements.getUpdatedDate());
		cv.put("Revision", glucoseMeasurements.getRevision());
		cv.put("DeletedDate", glucoseMeasurements.getDeletedDate());
		cv.put("IsDeleted", glucoseMeasurements.isIsDeleted());
		cv.put("Source", glucoseMeasurements.getSource());
		cv.put("GlobalTime", glucoseMeasurements.getGlobalTime());
		cv.put("UpdatedSource", glucoseMeasurements.getUpdatedSource());
		cv.put("IsNewRecord", glucoseMeasurements.isIsNewRecord());
		cv.put("DeviceClientRelationshipId", glucoseMeasurements.getDeviceClientRelationshipId());

		// With no SerialNumber key, an insert leaves the column at its default and an update
		// leaves the stored serial number unchanged.
		if (glucoseMeasurements.getSerialNumber() != null && !glucoseMeasurements.getSerialNumber().equals("")) {
			cv.put("SerialNumber", glucoseMeasurements.getSerialNumber());
		}

		return cv;
	}
	
	/**
	 * Returns 0 when no setting matches this user and duration, and the first row's id when
	 * several match.
	 */
	public int getDeviceDurationIdByDeviceDuration(String szDeviceDuration) {
      SQLiteDatabase mDb = DatabaseManager.getInstance().openDatabase();

      int deviceDurIds;
      int deviceDurationID = 0;
		String szTable = "DeviceClassDurationSettings";
		Cursor cursor = mDb.query(szTable, null, "UserId=? AND Duration=?", new String[]{"" + Constants.USER_ID, szDeviceDuration}, null, null, null);
		if (cursor.getCount() > 0) {
			if (cursor.moveToFirst()) {
				deviceDurIds = cursor.getInt(cursor.getColumnIndex("DeviceClassDurationSettingId"));
				deviceDurationID = deviceDurIds;
			}
		}
		cursor.close();
		DatabaseManager.getInstance().closeDatabase();
		return deviceDurationID;
	}


	/**
	 * Soft delete: the row stays and IsDeleted is set to 1, so queries filtering on
	 * ifnull(IsDeleted,0) = 0 no longer see it. The row is matched by GlucoseMeasurementID, not
	 * Source.
	 */
	public void deleteMeasurement(GlucoseMeasurements glucoseMeasurements) {
    SQLiteDatabase mDb = DatabaseManager.getInstance().openDatabase();

		try {
			String strReferenceSource = glucoseMeasurements.getSource();
			Date currentDate = new Date();
			// UpdatedDate is local time without milliseconds, while GlobalTime below is UTC with
			// milliseconds.
			SimpleDateFormat dateFormat  = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
			String updatedDate = dateFormat.format(currentDate);
			dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.getDefault());
			dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

			String globalTime = dateFormat.format(currentDate);
			String updatedSource = Constants.APP_TYPE_AND_VERSION;
      // Source must contain "GLM"; otherwise indexOf returns -1, substring throws, the catch below
      // logs it and nothing is updated. For a Source of "abcGLM7", "GLM7" is appended after
      // APP_TYPE_AND_VERSION and APP_DEVICE_ID.
      updatedSource += Constants.APP_DEVICE_ID + strReferenceSource.substring(strReferenceSource.indexOf("GLM"), strReferenceSource.length());
			ContentValues cv = new ContentValues();
			cv.put("IsDeleted", 1);
			cv.put("UpdatedDate", updatedDate);
			cv.put("GlobalTime", globalTime);
			cv.put("UpdatedSource", updatedSource);
			int rowAffected = mDb.update("GlucoseMeasurements", cv, "GlucoseMeasurementID=?", new String[]{String.valueOf(glucoseMeasurements.getGlucoseMeasurementID())});
			// History is queued only when a row was actually changed.
			if (rowAffected > 0) { glucoseManageHistory(glucoseMeasurements.getGlucoseMeasurementID()); }
		} catch (Exception e) {
			Log.e(TAG, "updateGlucoseMeasurementForSync - ", e);
			log.error("updateGlucoseMeasurementForSync - ", e);
		} finally {
			if (mDb != null && mDb.isOpen()) {
				DatabaseManager.getInstance().closeDatabase();
			}
		}
	}
	
	/**
	 * Queues a JSON snapshot of the row as it is now, after any update, in SynchronizationQueue.
	 * The TableName written is "GlucoseMeasurement", singular, not the table's name.
	 */
	public void glucoseManageHistory(int glucoseMeasurementId) {
        SQLiteDatabase mDb = DatabaseManager.getInstance().openDatabase();

		// The id is an int, so only digits are concatenated into the SQL.
		Cursor cursor = mDb.rawQuery("Select * from GlucoseMeasurements Where GlucoseMeasurementID=" + glucoseMeasurementId, null);
		String strGlucose = CommonDataHelper.getJSONString(mContext, cursor);
		ContentValues cv = new ContentValues();
		cv.put("UserId", Constants.USER_ID);
		cv.put("TableName", "GlucoseMeasurement");
		cv.put("RecordData", strGlucose);
		mDb.insert("SynchronizationQueue", null, cv);
		cursor.close();
		DatabaseManager.getInstance().closeDatabase();
	}

}
