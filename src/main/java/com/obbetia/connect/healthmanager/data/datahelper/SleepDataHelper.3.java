package com.obbetia.connect.healthmanager.data.datahelper;

import android.content.ContentValues;
import android.content.Context;
import android.util.Log;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.core.util.Utilities;
import com.gardedex.connect.HealthForYou.logger.Logger;
import com.gardedex.connect.HealthForYou.logger.LoggerFactory;
import com.gardedex.connect.HealthForYou.logger.dbmanager.DatabaseManager;
import com.dalnenor.bleapi.SleepDetails;
import com.dalnenor.bleapi.SleepMeasurements;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

/**
 * Writes sleep measurements to SleepMaster, their per-interval entries to SleepDetails, and queued
 * copies to SynchronizationQueue. Each public method opens the shared database and closes it in
 * its finally block, and nested helpers do the same for their own work.
 */
public class SleepDataHelper {

	private static final String TAG;
	private final Logger log = LoggerFactory.getLogger("api_log");


	private Context context;

	/**
	 * Method to insert a sleep measurement in database.
	 * 
	 * @param measurement
	 *            - sleep measurement
	 * @return inserted record id
	 */
	public int insertSleepMeasurement(SleepMeasurements measurement) {
		SQLiteDatabase mDatabase = DatabaseManager.getInstance()
				.openDatabase();
		int insertedRecordId = 0;
		try {
			// A measurement the duplicate check reports is not inserted, and 0 is returned, the
			// same as an exception.
			if (checkForDuplicateByUserId(measurement) == 0) {
				ContentValues insertValues = new ContentValues();
				// TotalSleep is deep + light + very light sleep. Awake is not included.
				int totaltime = measurement.getDeepSleep()+measurement.getLightSleep()+measurement.getVeryLightSleep();
				insertValues.put("UserId", measurement.getUserId());
				insertValues.put("Date", measurement.getDate());
				insertValues.put("DeepSleep",
						measurement.getDeepSleep());
				insertValues.put("LightSleep",
						measurement.getLightSleep());
				insertValues.put("VeryLightSleep",
						measurement.getVeryLightSleep());
				insertValues.put("Awake", measurement.getAwake());
				insertValues.put("GoalSleep",
						measurement.getGoalSleep());
				insertValues.put("Comment", measurement.getComment());
				insertValues.put("IncludeInGraph",
						measurement.isIncludeInGraph());
				insertValues.put("IsAddedManually",
						measurement.isIsAddedManually());
				insertValues.put("IsUpdatedManually",
						measurement.isIsUpdatedManually());
				insertValues.put("DeviceId", measurement.getDeviceId());
				insertValues.put("CreatedDate",
						measurement.getCreatedDate());
				insertValues.put("IsDeleted",
						measurement.isIsDeleted());
				insertValues.put("GlobalTime",
						measurement.getGlobalTime());
				insertValues.put("Source", measurement.getSource());
				insertValues.put("SleepDetails",
						measurement.getSleepDetailsJson());
				insertValues.put("VeryLightSleep",
						measurement.getVeryLightSleep());
				insertValues.put("TotalSleep",
						totaltime);
				// inserting values in sleep master
				insertedRecordId = (int) mDatabase.insert(
						"SleepMaster", null, insertValues);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, "insertSleepMeasurement() - " + e);
			log.error("insertSleepMeasurement() - " + e);
		} finally {
			if ((mDatabase != null) && (mDatabase.isOpen()))
				DatabaseManager.getInstance().closeDatabase();
		}
		// The row id is narrowed to int. It is 0 when skipped or on an exception, and -1 when
		// insert fails.
		return insertedRecordId;
	}

	/**
	 * This method inserts the measurements in database and checks for duplicate
	 * entry.
	 */
	public int insertSleepMeasurements(
			ArrayList<SleepMeasurements> transferedMeasurements) {
		SQLiteDatabase mDatabase = DatabaseManager.getInstance()
				.openDatabase();
		int totalInsertedRecord = 0;
		ArrayList<SleepMeasurements> newMeasurements;
		ArrayList<SleepDetails> insertSleepDetail = new ArrayList<SleepDetails>();
		try {
			getSleepMeasurementMaxValue();

			newMeasurements = new ArrayList<SleepMeasurements>();

			// check for duplication and prepare an array of new measurements
			log.debug("Sleep DataTransfer : Checking duplicate records.");
			// All duplicate checks run before the first insert, so they see the table as it was
			// when this method was entered.
			for (SleepMeasurements measurements : transferedMeasurements) {
				if (checkForDuplicateByUserId(measurements) == 0)
					newMeasurements.add(measurements);
			}
			log.debug("Sleep DataTransfer : Duplicate check complete.");
			log.debug("Sleep DataTransfer : Transfered measurements : "
					+ transferedMeasurements.size());
			log.debug("Sleep DataTransfer : Duplicate measurements : "
					+ (transferedMeasurements.size() - newMeasurements.size()));
			log.debug("Sleep DataTransfer : New measurements : "
					+ newMeasurements.size());

			// records to insert in database
			log.debug("Sleep DataTransfer : Storing measurements in database.");
			for (SleepMeasurements newMeasurement : newMeasurements) {

				// create insert record array and insert records in database
				ContentValues insertValues = new ContentValues();
				newMeasurement.setRevision(1);
				// Any incoming Source is replaced by app type, device id, "SLM" and a record
				// number. The max value is read again for each record.
				newMeasurement.setSource(Constants.APP_TYPE_AND_VERSION
						+ Constants.APP_DEVICE_ID + "SLM"
						+ Utilities.getRecordNumber(getSleepMeasurementMaxValue()));
				// Both stamps come from one instant. CreatedDate is device-local with a space, and
				// GlobalTime is UTC with a 'T'. On a UTC+2 device, 12:30:00 local is stored as
				// GlobalTime T10:30:00.
				Date date = new Date();
				SimpleDateFormat formatter = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss", Locale.getDefault());
				
				SimpleDateFormat formatterofSleepdata = new SimpleDateFormat(
						"yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
				formatterofSleepdata.setTimeZone(TimeZone.getTimeZone("UTC"));

				String GlobalTimeforMaster = formatterofSleepdata.format(date);
				String CreatedDate = formatter.format(date);
				
				insertValues.put("UserId", newMeasurement.getUserId());
				insertValues.put("Date", newMeasurement.getDate());
				insertValues.put("DeepSleep",
						newMeasurement.getDeepSleep());
				insertValues.put("LightSleep",
						newMeasurement.getLightSleep());
				insertValues.put("Awake", newMeasurement.getAwake());
				insertValues.put("GoalSleep",
						newMeasurement.getGoalSleep());
				insertValues.put("Comment", newMeasurement.getComment());
				insertValues.put("IncludeInGraph",
						newMeasurement.isIncludeInGraph());
				insertValues.put("IsAddedManually",
						newMeasurement.isIsAddedManually());
				insertValues.put("IsUpdatedManually",
						newMeasurement.isIsUpdatedManually());
				insertValues.put("DeviceId",
						newMeasurement.getDeviceId());
				// The received CreatedDate, IsDeleted and GlobalTime are ignored on this path. The
				// sync path keeps them.
				insertValues.put("CreatedDate", CreatedDate);
				insertValues.put("IsDeleted", false);
				insertValues.put("GlobalTime", GlobalTimeforMaster);
				insertValues.put("Source", newMeasurement.getSource());

				insertValues.put("IsPartiallyTransferData",
						newMeasurement.isIsPartiallyTransferData());
				
				insertValues.put("SleepDetails",
						newMeasurement.getSleepDetailsJson());
				insertValues.put("VeryLightSleep",
						newMeasurement.getVeryLightSleep());

				// TotalSleep is derived here and leaves out Awake. For example, 120 deep + 200
				// light + 60 very light gives 380.
				int totaltime = newMeasurement.getDeepSleep()+newMeasurement.getLightSleep()+newMeasurement.getVeryLightSleep();
				
				insertValues.put("TotalSleep",
						totaltime);

				int id = (int) mDatabase.insert("SleepMaster",
						null, insertValues);
				
				// check if records are inserted than increment the insert count
				
				if (id > 0) {
					totalInsertedRecord++;
					manageHistory(id);
					
					log.debug("Sleep DataTransfer : SleepMeasurementsDetail Data Size: "
							+ newMeasurement.getSleepDetails().size());
					for (SleepDetails item : newMeasurement.getSleepDetails()) {
						// The master id is set before insertion so each detail row points at the
						// SleepMaster row just created.
						item.setSleepMasterId(id);
						insertSleepDetail.add(item);
					}
					insertSleepDetails(insertSleepDetail);
					// The list is cleared so the next measurement's details are not inserted again
					// under the wrong master.
					insertSleepDetail.clear();
					
				}

			}
			log.debug("Sleep DataTransfer : Measurements stored into database.");
			log.debug("Sleep DataTransfer : Stored measurements : "
					+ totalInsertedRecord);
			
			log.debug("Sleep DataTransfer : Storing Sleep Details in database.");
			log.debug("Sleep DataTransfer : Sleep Details stored into database.");
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, "InsertSleepMeasurements() - " + e);
			log.error("InsertSleepMeasurements() - " + e);
		} finally {
			if ((mDatabase != null) && (mDatabase.isOpen()))
				DatabaseManager.getInstance().closeDatabase();
		}
		return totalInsertedRecord;
	}
	
	
	/**
	 * This method inserts the measurements in database and checks for duplicate
	 * entry.
	 */
	public int insertSleepMeasurementForSync(
			ArrayList<SleepMeasurements> transferedMeasurements) {
		// Sync path: values are stored as received, including TotalSleep, CreatedDate, GlobalTime
		// and Source. No revision, history or queue entry is written for the master row.
		SQLiteDatabase mDatabase = DatabaseManager.getInstance()
				.openDatabase();
		int totalInsertedRecord = 0;
		ArrayList<SleepMeasurements> newMeasurements = new ArrayList<SleepMeasurements>();
		ArrayList<SleepDetails> insertSleepDetail = new ArrayList<SleepDetails>();
		
		try {
			for (SleepMeasurements measurements : transferedMeasurements) {
				if (checkForDuplicateByUserId(measurements) == 0)
					newMeasurements.add(measurements);
			}

			for (SleepMeasurements newMeasurement : newMeasurements) {

				// create insert record array and insert records in database
				ContentValues insertValues = new ContentValues();
			
				insertValues.put("UserId", newMeasurement.getUserId());
				insertValues.put("Date", newMeasurement.getDate());
				insertValues.put("TotalSleep",
						newMeasurement.getTotalSleep());
				insertValues.put("DeepSleep",
						newMeasurement.getDeepSleep());
				insertValues.put("LightSleep",
						newMeasurement.getLightSleep());
				insertValues.put("Awake", newMeasurement.getAwake());
				insertValues.put("GoalSleep",
						newMeasurement.getGoalSleep());
				insertValues.put("Comment", newMeasurement.getComment());
				insertValues.put("IncludeInGraph",
						newMeasurement.isIncludeInGraph());
				insertValues.put("IsAddedManually",
						newMeasurement.isIsAddedManually());
				insertValues.put("IsUpdatedManually",
						newMeasurement.isIsUpdatedManually());
				insertValues.put("DeviceId",
						newMeasurement.getDeviceId());
				insertValues.put("CreatedDate", newMeasurement.getCreatedDate());
				insertValues.put("IsDeleted", newMeasurement.isIsDeleted());
				insertValues.put("GlobalTime", newMeasurement.getGlobalTime());
				insertValues.put("Source", newMeasurement.getSource());
				insertValues.put("SleepDetails",
						newMeasurement.getSleepDetailsJson());
				insertValues.put("VeryLightSleep",
						newMeasurement.getVeryLightSleep());

				int id = (int) mDatabase.insert("SleepMaster",
						null, insertValues);

				// check if records are inserted than increment the insert count
				if (id > 0) {
					totalInsertedRecord++;
					// Synced measurements may carry no details, and empty batches skip the detail
					// insert entirely.
					if(newMeasurement.getSleepDetails()!=null){
						for (SleepDetails item : newMeasurement.getSleepDetails()) {
							item.setSleepMasterId(id);
							insertSleepDetail.add(item);
						}
					}
					if(insertSleepDetail.size()>0){
						insertSleepDetailForSync(insertSleepDetail);
						insertSleepDetail.clear();
					}
						
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, "insertSleepMeasurementForSync() - " + e);
			log.error("insertSleepMeasurementForSync() - " + e);
		} finally {
			if ((mDatabase != null) && (mDatabase.isOpen()))
				DatabaseManager.getInstance().closeDatabase();
		}
		return totalInsertedRecord;
	}

	/**
	 * Method to insert sleep details in database.
	 * 
	 * @param details
	 *            - sleep details
	 * @return number of inserted details
	 */
	public int insertSleepDetails(ArrayList<SleepDetails> details) {
		
		log.debug("InsertSeepDetails() : SleepMeasurementsDetail");
		
		SQLiteDatabase mDatabase = DatabaseManager.getInstance()
				.openDatabase();
		int insertDetailCount = 0;
		getSleepDetailMaxValue();
		// Every detail written by one call shares the same CreatedDate and GlobalTime.
		Date date = new Date();

		SimpleDateFormat formatter = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss", Locale.getDefault());
		
		SimpleDateFormat formatterofSleepdata = new SimpleDateFormat(
				"yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
		formatterofSleepdata.setTimeZone(TimeZone.getTimeZone("UTC"));

		String GlobalTime = formatterofSleepdata.format(date);
		String CreatedDate = formatter.format(date);
		try {
			for (SleepDetails detail : details) {
				// Any incoming Source is replaced, using "SLD" as the detail marker.
				detail.setSource(Constants.APP_TYPE_AND_VERSION
						+ Constants.APP_DEVICE_ID + "SLD"
						+ Utilities.getRecordNumber(getSleepDetailMaxValue()));

				ContentValues insertValues = new ContentValues();
				insertValues.put("SleepMasterId",
						detail.getSleepMasterId());
				insertValues.put("UserId", detail.getUserId());
				insertValues
						.put("Datetime", detail.getDatetime());
				insertValues.put("ByteValue",
						detail.getByteValue());
				insertValues.put("SleepMode", detail.getSleepMode());
				insertValues.put("DeviceId", detail.getDeviceId());
				insertValues.put("CreatedDate", CreatedDate);
				insertValues.put("GlobalTime", GlobalTime);
				insertValues.put("Source", detail.getSource());

				int insertedRecord = (int) mDatabase.insert(
						"SleepDetails", null, insertValues);
				log.debug("InsertSeepDetails : SleepDetails Insert Data Success " + insertedRecord);
			
				// Only rows that were actually inserted are queued for synchronization and
				// counted.
				if (insertedRecord > 0) {
					insertSleepDetailMeasurementHistory(insertedRecord);
					insertDetailCount++;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, "insertSleepDetails() - " + e);
			log.error("insertSleepDetails() - " + e);
		} finally {
			if ((mDatabase != null) && (mDatabase.isOpen()))
				DatabaseManager.getInstance().closeDatabase();
		}
		return insertDetailCount;
	}
	
	/**
	 * Method to insert synchronized sleep details in database.
	 * 
	 * @param details
	 * @return number of inserted details
	 */
	public int insertSleepDetailForSync(ArrayList<SleepDetails> details) {
		SQLiteDatabase mDatabase = DatabaseManager.getInstance().openDatabase();
		int insertDetailCount = 0;
		try {
			for (SleepDetails detail : details) {
				// create insert record array and insert records in database
				ContentValues insertValues = new ContentValues();

				insertValues.put("SleepMasterId", detail.getSleepMasterId());
				insertValues.put("UserId", detail.getUserId());
				insertValues.put("Datetime", detail.getDatetime());
				insertValues.put("ByteValue", detail.getByteValue());
				insertValues.put("SleepMode", detail.getSleepMode());
				insertValues.put("DeviceId", detail.getDeviceId());
				insertValues.put("CreatedDate", detail.getCreatedDate());
				insertValues.put("GlobalTime", detail.getGlobalTime());
				insertValues.put("Source", detail.getSource());

				int insertedRecord = (int) mDatabase.insert("SleepDetails", null, insertValues);

				if (insertedRecord > 0)
					insertDetailCount++;
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, "insertSleepDetailForSync() - " + e);
			log.error("insertSleepDetailForSync() - " + e);
		} finally {
			if ((mDatabase != null) && (mDatabase.isOpen()))
				DatabaseManager.getInstance().closeDatabase();
		}
		return insertDetailCount;
	}

	/**
	 * Method to queue a sleep detail record in the SynchronizationQueue table.
	 * 
	 * @param sleepMeasurementDetailsIdentifier
	 *            - identifier
	 */
	public void insertSleepDetailMeasurementHistory(
			int sleepMeasurementDetailsIdentifier) {

		SQLiteDatabase mDatabase = DatabaseManager.getInstance().openDatabase();
		try {
			// The stored row is read back, so the queued JSON reflects the row as written rather
			// than the in-memory object.
			Cursor cursor = mDatabase.query("SleepDetails",
					null, "SleepDetailId =?",	
					new String[] { String.valueOf(sleepMeasurementDetailsIdentifier) },
					null, null, null);
			String jsonString = CommonDataHelper.getJSONString(context, cursor);
			// create the insert record array and insert data in table
			ContentValues insertValues = new ContentValues();
			// The queue entry takes the user from Constants.USER_ID, not from the detail row.
			insertValues.put("UserId", Constants.USER_ID);
			insertValues.put("TableName",
					"SleepDetails");
			insertValues.put("RecordData", jsonString);
			log.debug("InsertSeepDetails : SynchronizationQueue Insert Data Success"
					+ sleepMeasurementDetailsIdentifier);
			mDatabase.insert("SynchronizationQueue",
					null, insertValues);
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, "insertSleepDetailMeasurementHistory() - " + e);
			log.error("insertSleepDetailMeasurementHistory() - " + e);
		} finally {
			if ((mDatabase != null) && (mDatabase.isOpen()))
				DatabaseManager.getInstance().closeDatabase();
		}
	}
	
	/**
	 * Method to update sleep measurement in database.
	 * 
	 * @param measurement
	 *            - sleep measurement object
	 */
	public int updateSleepMeasurement(SleepMeasurements measurement, boolean update, int days) {
		SQLiteDatabase dataBase = DatabaseManager.getInstance()
				.openDatabase();
		int updatedRecordValue = 0;
		String valueDays;
		try {

			// The row is changed only when checkDuplicateForUpdate returns 0. Otherwise nothing is
			// written and 0 is returned.
			if (checkDuplicateForUpdate(measurement) == 0) {
				ContentValues updateValues = new ContentValues();
				
				int totaltime = measurement.getDeepSleep()+measurement.getLightSleep()+measurement.getVeryLightSleep();
				
				updateValues.put("Date", measurement.getDate());
				updateValues.put("DeepSleep",
						measurement.getDeepSleep());
				updateValues.put("LightSleep",
						measurement.getLightSleep());
				updateValues.put("Awake", measurement.getAwake());
				updateValues.put("GoalSleep",
						measurement.getGoalSleep());
				updateValues.put("Comment", measurement.getComment());
				updateValues.put("IncludeInGraph",
						measurement.isIncludeInGraph());
				updateValues.put("IsUpdatedManually",
						measurement.isIsUpdatedManually());
				updateValues.put("UpdatedDate",
						measurement.getUpdatedDate());
				updateValues.put("Revision", measurement.getRevision());
				updateValues.put("GlobalTime",
						measurement.getGlobalTime());
				updateValues.put("UpdatedSource",
						measurement.getUpdatedSource());
				updateValues.put("SleepDetails",
						measurement.getSleepDetailsJson());
				updateValues.put("VeryLightSleep",
						measurement.getVeryLightSleep());  
				updateValues.put("TotalSleep",
						totaltime);  
				// This returns the number of SleepMaster rows changed, or 0 when skipped or on an
				// exception.
				updatedRecordValue = dataBase.update(
						"SleepMaster", updateValues,
						"SleepMasterId=?", new String[] { String.valueOf(measurement.getSleepMasterId())});
				// When update is set, every detail of this master is shifted by days. SleepDetails
				// is otherwise left alone.
				if (update) {
					// Get the day value which we need to update 
					 valueDays = String.valueOf(days);
					 if(days > 0)
					 {
						 // A negative day count already carries its '-'. A positive one needs an
						 // explicit '+' for the SQLite modifier. For example, 2 gives '+2 day', -1
						 // gives '-1 day', and 0 gives '0 day', which shifts nothing but still
						 // refreshes GlobalTime and queues each row again.
						 valueDays = String.valueOf("+" + days);
					 }
					 // Update the detail record also with update value of days
					 SimpleDateFormat formatterofSleepdata = new SimpleDateFormat(
								"yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
					 	formatterofSleepdata.setTimeZone(TimeZone.getTimeZone("UTC"));

					 	 String GlobalgTime = formatterofSleepdata.format(new Date());
				
					// Only the int master id and the formatted UTC time are concatenated into this
					// statement. datetime() rewrites DateTime in SQLite's 'YYYY-MM-DD HH:MM:SS'
					// form.
					dataBase.execSQL("update SleepDetails Set DateTime = datetime(DateTime, '"+valueDays+" day'), GlobalTime = '"+ GlobalgTime+"' " +
                                  "where SleepMasterId = " +measurement.getSleepMasterId());

				
					// The rows are read back after the shift, so each queued JSON holds the moved
					// DateTime and new GlobalTime.
					ArrayList<SleepDetails> sleepDetails = selectSleepDetailsByMasterId(measurement.getSleepMasterId());
					
					for (SleepDetails item : sleepDetails) 					
						insertSleepDetailMeasurementHistory(item.getSleepDetailId());
				}				
			} 
			
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, "updateSleepMeasurement() - " + e);
			log.error("updateSleepMeasurement() - " + e);
		} finally {
			if ((dataBase != null) && (dataBase.isOpen()))
				DatabaseManager.getInstance().closeDatabase();
		}
		return updatedRecordValue;
	}
	
}
