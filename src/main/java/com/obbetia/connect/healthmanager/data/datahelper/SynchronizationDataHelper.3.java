package com.obbetia.connect.healthmanager.data.datahelper;

import android.content.ContentValues;
import android.util.Log;
import com.obbetia.connect.healthmanager.core.json.DeviceClassDurationSetting;
import com.obbetia.connect.healthmanager.core.json.DeviceClientDetails;
import com.obbetia.connect.healthmanager.core.json.DeviceClientRelationship;
import com.obbetia.connect.healthmanager.core.json.GlucoseSettings;
import com.obbetia.connect.healthmanager.core.util.Constants;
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
 * Merges server records into the local tables during synchronization. Local rows are matched by
 * Source, and an existing row is overwritten only when the server GlobalTime is strictly later.
 */
public class SynchronizationDataHelper {

	private static final String TAG;
	private final Logger log = LoggerFactory.getLogger(DeviceDataHelper.class);
	
	/**
	 * Names of the local tables, used as the targets of insert and update.
	 */
	private String sync_GlucoseSettings = "GlucoseSettings";	
	private String sync_DeviceClassDuration = "DeviceClassDurationSettings";
	private String sync_DeviceClientDetails = "DeviceClientDetails";
	private String sync_DeviceClientRelationship = "DeviceClientRelationship";
	
	/**
	 * Insert the DeviceClientRelationship records in the local DB
	 * when synchronization is in progress
	 * @param deviceClientRelationship
	 */
	public void insertDeviceClientRelationship(ArrayList<DeviceClientRelationship> deviceClientRelationship) {

		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
		try {			
			for (int i = 0; i < deviceClientRelationship.size(); i++) {

				DeviceClientRelationship model = deviceClientRelationship.get(i);
				
				Cursor loCursor = db.rawQuery("Select * From DeviceClientRelationship where Source=?", new String[]{String.valueOf(model.getSource())});
				boolean loUpdate = false;
				boolean loExists = false;
				
				if (loCursor.getCount() > 0) {				
					if (loCursor.moveToFirst()) {
						loExists = true;
						
						Date date1 = null;
						Date date2 = null;							
						
						SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
						SimpleDateFormat formatter1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
						// Both patterns are read as UTC, so stored and server times compare on the
						// same clock whatever the device zone is.
						formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
						formatter1.setTimeZone(TimeZone.getTimeZone("UTC"));
						try {							
							String strDate = loCursor.getString(loCursor.getColumnIndex("GlobalTime"));							
														
							// Keeps the first 19 characters, exactly the length of "yyyy-MM-dd
							// HH:mm:ss", so fractional seconds or a zone suffix are dropped. A
							// stored value shorter than 19 characters throws, and the outer catch
							// then stops the rest of the batch.
							strDate = strDate.substring(0, 19);							
							
							// The stored GlobalTime may use either a 'T' or a space between date
							// and time, so the matching formatter is picked.
							if(strDate.contains("T"))
								date1 = formatter.parse(strDate);								
							else
								date1 = formatter1.parse(strDate);									
														
							// The server value is not cut to 19 characters; parse(String) reads
							// from the start and ignores trailing text, so extra characters after
							// the seconds do not fail the parse.
							String globalTimeServer = model.getGlobalTime();
							if(globalTimeServer.contains("T"))
								date2 = formatter.parse(globalTimeServer);
							else
								date2 = formatter1.parse(globalTimeServer);									
							
						} catch (ParseException e) {
							Log.e(TAG, "insertDeviceClientRelationship()", e);
							log.error("insertDeviceClientRelationship() - ", e);
						}
												
						// If either parse failed, a date is still null here; the comparison then
						// throws and the outer catch ends processing of all remaining records.
						// Equal times count as not newer and leave the row unchanged.
						if (date2.getTime() > date1.getTime()) {
							loUpdate = true;
						}
												
					}	
				}
				
				// A server record marked deleted still updates an existing row, which carries
				// IsDeleted across. It never creates a new row.
				if(loUpdate)
				{
					ContentValues cv = getDeviceClientRelationshipContentValues(model);
										
					// Only the first matching row was compared, but every row with this Source is
					// overwritten.
					db.update(sync_DeviceClientRelationship, cv, "Source=?", new String[]{String.valueOf(model.getSource())});
					
				}
				else if(!loExists && !model.isIsDeleted())
				{																			
					ContentValues cv = getDeviceClientRelationshipContentValues(model);
					db.insert(sync_DeviceClientRelationship, null, cv);					
				}
				loCursor.close();
			}			
		} catch (Exception e) {
			Log.e(TAG, "insertDeviceClientRelationship()", e);
			log.error("insertDeviceClientRelationship() - ", e);
		} finally {
			// Releases the database only when it is still open, so a handle closed elsewhere is
			// not closed again.
			if(null != db && db.isOpen()){
				DatabaseManager.getInstance().closeDatabase();
			}
		}
	}
	
	/**
	 * Get the Content values
	 * @param model
	 * @return the content values of the relationship
	 */
	private ContentValues getDeviceClientRelationshipContentValues(DeviceClientRelationship model) {
		ContentValues cv = new ContentValues();
		// The owner is the current Constants.USER_ID, not a value from the server record.
		cv.put("UserId", Constants.USER_ID);
		cv.put("DeviceId", model.getDeviceId());
		cv.put("UDID", model.getUdid());
		cv.put("DeviceName", model.getDeviceName());
		cv.put("RSSI", model.getRssi());

		cv.put("ScaleFirmwareVersion", model.getScaleVersion());
		cv.put("BTFirmwareVersion", model.getFirmwareVersion());
		cv.put("BetteryLevel", model.getBetteryLevel());
		cv.put("Unit", model.getDeviceUnit());
		cv.put("NoOfCreatedUsers", model.getNoOfUsers());
		cv.put("AdvPackagesTimeInterval", model.getAdvPackagesTimeInterval());
		cv.put("TXPower", model.getTxPower());
		cv.put("UserDetectionLimit", model.getUserDetectionLimits());
		cv.put("Time", model.getTime());
		cv.put("IsTrusted", model.isTrusted());
		
		cv.put("CreatedDate", model.getCreatedTime());
		cv.put("UpdatedDate", model.getUpdatedDate());
		cv.put("Revision", model.getRevision());
		cv.put("DeletedDate",model.getDeletedDate() );
		cv.put("IsDeleted", model.isIsDeleted());
		cv.put("GlobalTime", model.getGlobalTime());		
		cv.put("IsNewRecord", model.isIsNewRecord());
		cv.put("Source", model.getSource());
		cv.put("UpdatedSource", model.getUpdatedSource());
		
		cv.put("OptionalDeviceName", model.getOptionalDeviceName());		
		
		return cv;
	}

	/**
	 * Insert the DeviceClientDetails records in the local DB
	 * when synchronization is in progress
	 * @param deviceClientDetails
	 */
	public void insertDeviceClientDetails(ArrayList<DeviceClientDetails> deviceClientDetails) {

		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
		try {			
			for (int i = 0; i < deviceClientDetails.size(); i++) {

				DeviceClientDetails model = deviceClientDetails.get(i);
				
				Cursor loCursor = db.rawQuery("Select * From DeviceClientDetails where Source=?", new String[]{String.valueOf(model.getSource())});
				boolean loUpdate = false;
				boolean loExists = false;
				
				if (loCursor.getCount() > 0) {				
					if (loCursor.moveToFirst()) {
						loExists = true;
						
						Date date1 = null;
						Date date2 = null;							
						
						SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
						SimpleDateFormat formatter1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
						formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
						formatter1.setTimeZone(TimeZone.getTimeZone("UTC"));
						try {							
							
							String strDate = loCursor.getString(loCursor.getColumnIndex("GlobalTime"));							
														
							strDate = strDate.substring(0, 19);							
							
							if(strDate.contains("T"))
								date1 = formatter.parse(strDate);								
							else
								date1 = formatter1.parse(strDate);								
									
														
							String globalTimeServer = model.getGlobalTime();
							if(globalTimeServer.contains("T"))
								date2 = formatter.parse(globalTimeServer);
							else
								date2 = formatter1.parse(globalTimeServer);									
						} catch (ParseException e) {
							Log.e(TAG, "insertDeviceClientDetails()", e);
							log.error("insertDeviceClientDetails() - ", e);
						}
												
						if (date2.getTime() > date1.getTime()) {
							loUpdate = true;
						}
												
					}	
				}
				
				if(loUpdate)
				{
					ContentValues cv = getDeviceClientDetailsContentValues(model);
										
					db.update(sync_DeviceClientDetails, cv, "Source=?", new String[]{String.valueOf(model.getSource())});
					
				}
				else if(!loExists && !model.isDeleted())
				{																			
					ContentValues cv = getDeviceClientDetailsContentValues(model);
					db.insert(sync_DeviceClientDetails, null, cv);					
				}
				loCursor.close();
			}			
		} catch (Exception e) {
			Log.e(TAG, "insertDeviceClientDetails()", e);
			log.error("insertDeviceClientDetails() - ", e);
		} finally {
			if(null != db && db.isOpen()){
				DatabaseManager.getInstance().closeDatabase();
			}
		}
	}

	/**
	 * Get the Content values
	 * @param model
	 * @return the content values of the client details
	 */
	private ContentValues getDeviceClientDetailsContentValues(DeviceClientDetails model) {
		
		ContentValues cv = new ContentValues();
		// Resolves the local ID of the parent relationship through its Source and stores it on the
		// model. Relationships must be merged before details, or the ID stays 0. This also opens
		// and closes the database through DatabaseManager while the caller holds it open.
		model.setDeviceClientRelationshipId(getDeviceClientRelationshipId(model.getDeviceClientRelationshipSource()));
		cv.put("DeviceClientRelationshipID", model.getDeviceClientRelationshipId());
		cv.put("UUID", model.getUuid());
		cv.put("Initial", model.getInitial());
		cv.put("DOB", model.getDob());
		cv.put("Height", model.getHeight());

		cv.put("Gender", model.getGender());
		cv.put("ActivityLevel", model.getActivityLevel());
		cv.put("Status", model.getStatus());
		cv.put("Weight", model.getWeight());
		cv.put("BF", model.getBf());
		cv.put("LastWeightBFTime", model.getLastWeightBfTime());
		
		cv.put("CreatedDate", model.getCreatedDate());
		cv.put("UpdatedDate", model.getUpdatedDate());
		cv.put("Revision", model.getRevision());
		cv.put("DeletedDate",model.getDeletedDate() );
		cv.put("IsDeleted", model.isDeleted());
		cv.put("GlobalTime", model.getGlobalTime());		
		cv.put("IsNewRecord", model.isNewRecord());
		cv.put("Source", model.getSource());
		cv.put("UpdatedSource", model.getUpdatedSource());
		
		// OldUUID is written only when positive, so on update a zero or negative value keeps the
		// stored one.
		if(model.getOldUuid()>0){
			cv.put("OldUUID", model.getOldUuid());
		}
		cv.put("OfflineUser", model.isOfflineUser());
		cv.put("UserIndex", model.getUserIndex());
		cv.put("ConsentCode", model.getConsentCode());
		cv.put("DatabaseChangeIncrement", model.getDatabaseChangeIncrement());
		
		
		return cv;
	}

	/**
	 * Get the device client relationship ID of the given source,
	 * used when inserting the device client details
	 * @param source
	 */
	private int getDeviceClientRelationshipId(String source) {
		int result = 0;
		SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
		try {
			// The first matching row gives the ID. With no match, or on an error, 0 is returned.
			Cursor c = database.query("DeviceClientRelationship", null,"Source=?",new String[]{source}, null, null, null);
			if (c.getCount() > 0) {
				if (c.moveToFirst()) {
					result = c.getInt(c.getColumnIndex("ID"));
				}
			}
			c.close();			
		} catch (Exception e) {
			Log.e(TAG, "getDeviceClientRelationshipId : " + e);
			log.error(TAG + ":getDeviceClientRelationshipId", e);
		} finally {
			if(null != database && database.isOpen()){
				DatabaseManager.getInstance().closeDatabase();
			}
		}
		return result;
	}

	/**
	 * Insert GlucoseSettings in the local DB when synchronize
	 * is in progress
	 * @param glucoseSetting
	 */
	public void insertGlucoseSetting(ArrayList<GlucoseSettings> glucoseSetting) {

		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
		try {			
			for (int i = 0; i < glucoseSetting.size(); i++) {

				GlucoseSettings model = glucoseSetting.get(i);
				
				// Glucose settings are only updated, never inserted, so a Source with no local row
				// is skipped.
				Cursor loCursor = db.rawQuery("Select * From GlucoseSettings where Source=?", new String[]{String.valueOf(model.getSource())});
				boolean loUpdate = false;
				
				if (loCursor.getCount() > 0) {				
					if (loCursor.moveToFirst()) {
						
						Date date1 = null;
						Date date2 = null;							
						
						// Only the 'T' pattern is accepted here. A stored value using a space
						// fails to parse.
						SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());						
						formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
						
						try {													
							String strDate = loCursor.getString(loCursor.getColumnIndex("GlobalTime"));														
														
							strDate = strDate.substring(0, 19);								
							date1 = formatter.parse(strDate);									
							String globalTimeServer = model.getGlobalTime();							
							date2 = formatter.parse(globalTimeServer);									
						} catch (ParseException e) {
							Log.e(TAG, "insertGlucoseSetting()", e);
							log.error("insertGlucoseSetting() - ", e);
						}
												
						if (date2.getTime() > date1.getTime()) {
							loUpdate = true;
						}
												
					}	
				}
				
				if(loUpdate)
				{
					ContentValues cv = new ContentValues();					
					cv.put("UserId", Constants.USER_ID);
					
					cv.put("DisplayUnit", model.getDisplayUnit());	
					// The in-memory display unit and target ranges in Constants are changed
					// together with the row. They are set before db.update runs, so they change
					// even if the update fails.
					Constants.DisplayUnit=model.getDisplayUnit();
					cv.put("TargetStartValue_mmol", model.getTargetStartValue_mmol());
					Constants.TargetStartValue_mmol=model.getTargetStartValue_mmol();
					cv.put("TargetEndValue_mmol", model.getTargetEndValue_mmol());
					Constants.TargetEndValue_mmol=model.getTargetEndValue_mmol();
					cv.put("TargetStartValue_mgdl", model.getTargetStartValue_mgdl());
					Constants.TargetStartValue_mgdl=model.getTargetStartValue_mgdl();
					cv.put("TargetEndValue_mgdl", model.getTargetEndValue_mgdl());
					Constants.TargetEndValue_mgdl=model.getTargetEndValue_mgdl();
					
					cv.put("CreatedDate", model.getCreatedDate());
					cv.put("UpdatedDate", model.getUpdatedDate());
					cv.put("Revision", model.getRevision());
					cv.put("DeletedDate", model.getDeletedDate());
					cv.put("IsDeleted", model.getIsDeleted());
					cv.put("Source", model.getSource());
					cv.put("GlobalTime", model.getGlobalTime());
					cv.put("UpdatedSource", model.getUpdatedSource());
					cv.put("IsNewRecord",model.getIsNewRecord());
					
					db.update(sync_GlucoseSettings, cv, "Source=?", new String[]{String.valueOf(model.getSource())});										
										
					// Signals the glucose graph and gauge to refresh after new settings are
					// stored.
					Constants.isGlucoseGraphNeedToUpdate = true;
					Constants.isGlucoseRecordAddedOrUpdated = true;
					Constants.UPDATE_GLUCOSE_GUAGE = true;					
				}				
				loCursor.close();
			}			
		} catch (Exception e) {
			Log.e(TAG, "insertGlucoseSetting : " + e);
			log.error(TAG + ":insertGlucoseSetting", e);
		} finally {
			if(null != db && db.isOpen()){
				DatabaseManager.getInstance().closeDatabase();
			}
		}
	}

	/**
	 * Insert DeviceClassDuration table to local DB
	 * when synchronize is in progress
	 * @param deviceClassDurationSetting
	 */
	public void insertDeviceClassDuration(ArrayList<DeviceClassDurationSetting> deviceClassDurationSetting) {

		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
		try {			
			for (int i = 0; i < deviceClassDurationSetting.size(); i++) {

				DeviceClassDurationSetting model = deviceClassDurationSetting.get(i);
				
				Cursor loCursor = db.rawQuery("Select * From DeviceClassDurationSettings where Source=?", new String[]{String.valueOf(model.getSource())});
				boolean loUpdate = false;
				
				if (loCursor.getCount() > 0) {				
					// only a stored row with the same duration is compared and updated
					if (loCursor.moveToFirst() && loCursor.getString(loCursor.getColumnIndex("Duration")).equals(model.getDuration())) {
						
						Date date1 = null;
						Date date2 = null;							
						
						SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());						
						formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
						
						try {													
							String strDate = loCursor.getString(loCursor.getColumnIndex("GlobalTime"));														
														
							strDate = strDate.substring(0, 19);								
							date1 = formatter.parse(strDate);									
							String globalTimeServer = model.getGlobalTime();							
							date2 = formatter.parse(globalTimeServer);									
						} catch (ParseException e) {
							Log.e(TAG, "insertDeviceClassDuration()", e);
							log.error("insertDeviceClassDuration() - ", e);
						}
												
						if (date2.getTime() > date1.getTime()) {
							loUpdate = true;
						}
												
					}	
				}
				
				if(loUpdate)
				{
					ContentValues cv = new ContentValues();	
					
					cv.put("UserId", Constants.USER_ID);
					cv.put("DeviceClassId", model.getDeviceClassId());
					cv.put("Duration", model.getDuration());
					
					cv.put("StartTime", model.getStartTime());
					cv.put("EndTime", model.getEndTime());
					
					
					cv.put("CreatedDate", model.getCreatedDate());
					cv.put("UpdatedDate", model.getUpdatedDate());
					cv.put("Revision", model.getRevision());
					cv.put("DeletedDate", model.getDeletedDate());
					cv.put("IsDeleted", model.getIsDeleted());
					cv.put("Source", model.getSource());
					cv.put("GlobalTime", model.getGlobalTime());
					cv.put("UpdatedSource", model.getUpdatedSource());
					
					// The update matches on Source only, not on Duration.
					db.update(sync_DeviceClassDuration, cv, "Source=?", new String[]{String.valueOf(model.getSource())});										
														
				}				
				loCursor.close();
			}			
		} catch (Exception e) {
			Log.e(TAG, "insertDeviceClassDuration : " + e);
			log.error(TAG + ":insertDeviceClassDuration", e);
		} finally {
			if(null != db && db.isOpen()){
				DatabaseManager.getInstance().closeDatabase();
			}
		}
	}

}
