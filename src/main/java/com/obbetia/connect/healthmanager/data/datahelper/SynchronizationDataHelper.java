package com.obbetia.connect.healthmanager.data.datahelper;

import android.content.ContentValues;
import android.content.Context;
import android.util.Log;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.gardedex.connect.HealthForYou.logger.Logger;
import com.gardedex.connect.HealthForYou.logger.LoggerFactory;
import com.gardedex.connect.HealthForYou.logger.dbmanager.DatabaseManager;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

/**
 * Data helper for synchronization: holds the table name constants and the methods
 * that count, read and store synchronization history and queue records.
 */
public class SynchronizationDataHelper {
	private final Logger	log					= LoggerFactory.getLogger(DeviceDataHelper.class);

	private Context		 mContext			= null;
	private static final	String TAG = "SynchronizationDataHelper";
	
	private String sync_user="User";
	private String sync_SystemSettings = "Settings";
	private String sync_Devices = "Devices";
	private String sync_GlucoseSettings = "GlucoseSettings";
	private String sync_ASSettings = "ASSettings";
	private String sync_WaterSettings = "WaterSettings";
	private String sync_DeviceClassDuration = "DeviceClassDurationSettings";
	private String sync_ScaleMeasuremant = "ScaleMeasurements"; 
	private String sync_BPMeasurements = "Measurements";	
	private String sync_GlucoseMeasurement = "GlucoseMeasurements";
	private String sync_Medication = "Medication";
	private String sync_MasterMedication = "MedicationMaster";
	private String sync_MeasurementMedicationRef = "MeasurementMedicationRef";
	private String sync_LookupDetails = "LookupDetails";
	private String sync_LookUpMaster = "LookUpMaster";
	private String sync_BPInfo = "BPInfo";
	private String sync_ProductOverview = "ProductOverview";
	private String sync_ProductOverviewDetails = "ProductOverviewDetails";
	private String sync_ScaleInfo = "ScaleInfo";
	private String sync_GlucoseInfo = "GlucoseInfo";	 
	/**
	 * These names are used as table names in queries and inserts. Some of the same names appear
	 * again as string literals in the count map and detail rows, so a rename must change both
	 * places.
	 */
	private String sync_SynchronizationQueue = "SynchronizationQueue";
	private String sync_SyncHistory = "SyncHistory";
	private String sync_SyncHistoryDetail = "SyncHistoryDetail";
	private String sync_SyncRecordHistory = "SyncRecordHistory";
	private String sync_DeviceClientDetails="DeviceClientDetails";
	private String sync_DeviceClientRelationship="DeviceClientRelationship";	
	private String sync_ObbetiaDevices="AppDevices";
	
	//AS table
	private String sync_ASMeasurementDetails = "ASMeasurementDetails";
	private String sync_ASMeasurements = "ASMeasurements";
	private String sync_SleepDetails = "SleepDetails";
	private String sync_SleepMaster = "SleepMaster";
	private String sync_ASDeviceSettings = "ASDeviceSettings";
	private String sync_POMeasurements="POMeasurements";
	private String sync_MedicationTaken="MedicationTaken";
	
	 /**
     * Constructor
     * 
     * @param context
     *            - The context
     */
	public SynchronizationDataHelper(Context context)
	{
		// Only stored here; the database itself comes from DatabaseManager, not from this context.
		mContext=context;	
	}
	
	/**
	 * This method insert data into sync history table
	 * @param syncHistory
	 * @return the inserted row id, or 0 on failure
	 */
	public int insertSyncHistory(ContentValues syncHistory) {		 
		long syncId =0;
		SQLiteDatabase userDbHandler = DatabaseManager.getInstance().openDatabase();
		try{
		
			// sync_SyncHistory names the target table. The returned id is the new row's rowid, or
			// -1 when SQLite rejects the row.
			syncId = userDbHandler.insert(sync_SyncHistory, null,syncHistory);			 		
					
		}
		catch (Exception e) {
			Log.e(TAG, "insertSyncHistory : " + e);
			log.error(TAG + ":insertSyncHistory", e);
		} finally {
			// Releases the handle through the manager only while it is still open, so each
			// openDatabase is matched by at most one closeDatabase.
			if (userDbHandler != null && (userDbHandler.isOpen())) {
				DatabaseManager.getInstance().closeDatabase();
			}
		}
		// insert reports a failed row as -1, while an exception leaves 0, so callers can see
		// either value on failure. The long row id is narrowed to int here.
		return (int)syncId;
	}
	
	  /**
     * Construct Hashmap with table name and records count 
     */
	public HashMap<String, Integer> getTableRecordCountMap()
	{
		SQLiteDatabase db= DatabaseManager.getInstance().openDatabase();
		
		// Starts from every expected key at zero, so tables absent from the queue still report 0.
		// On a query failure the zeros are returned, together with any counts already read.
		HashMap<String, Integer>  tableNameRecordsMap=initializeRecordMap();
		Cursor cursor = null;
		try
		{
			// Counts queue rows per table for the current user only. Table names not listed in
			// initializeRecordMap are added to the map as extra keys.
			String query="select TableName,count(TableName) from SynchronizationQueue where UserId="
					+ Constants.USER_ID + " group by TableName";
			
			cursor = db.rawQuery(query,null);
		
			 // The count check only skips the loop; moveToNext on an empty cursor returns false
			 // anyway.
			 if(cursor.getCount()>0)
			 {
				 
				 while(cursor.moveToNext())
				 {
					 String tableName=cursor.getString(cursor.getColumnIndex("TableName"));
					 // The column is looked up by the exact text of the count expression in the
					 // query. Renaming that expression or adding an alias means changing this name
					 // too.
					 int records=cursor.getInt(cursor.getColumnIndex("count(TableName)"));
					 tableNameRecordsMap.put(tableName, records);							 
				 }		 
			 }
		}
		catch(Exception e)
		{
			log.error(TAG + ":getTableRecordCountMap", e);
		}
		finally
		{
			// The cursor is closed before the database is released, so it never outlives its
			// handle.
			if(cursor != null && (!cursor.isClosed())) {
				cursor.close();
			}
			if (db != null && (db.isOpen())) {
				DatabaseManager.getInstance().closeDatabase();
			}	
		}
		return tableNameRecordsMap;
	}
	
	/**
	 * Initialize the map with 0 count.
	 * @return map of table name to record count
	 */
	private HashMap<String, Integer> initializeRecordMap() {
		// insertTableSyncHistoryDetail unboxes get() for each of these keys, so a key missing here
		// throws NullPointerException there. Every key read there must also be put here.
		HashMap<String, Integer> recordQueueMap=new HashMap<String, Integer>();
				
		recordQueueMap.put(sync_user, 0);		
		recordQueueMap.put("UserDevices", 0);		
		
		recordQueueMap.put(sync_SystemSettings, 0);
		//AS
		recordQueueMap.put(sync_ASSettings, 0);
		recordQueueMap.put(sync_ASDeviceSettings, 0);
		//GLUCOSE
		recordQueueMap.put(sync_GlucoseSettings, 0);
		recordQueueMap.put(sync_DeviceClassDuration,0);
		//DeviceClientRelationship and Details
		recordQueueMap.put(sync_DeviceClientRelationship, 0);
		recordQueueMap.put(sync_DeviceClientDetails, 0);
		
		// These keys use singular names, while their detail rows are written as
		// "ScaleMeasurements" and "GlucoseMeasurements". A nonzero count only arrives if the queue
		// stores the singular name.
		recordQueueMap.put("ScaleMeasurement", 0);
		recordQueueMap.put("GlucoseMeasurement", 0);		
		recordQueueMap.put("Measurements", 0);
		
		recordQueueMap.put("Medication",0);
		recordQueueMap.put("MeasurementMedicationRef",0);
		//AS
		recordQueueMap.put(sync_ASMeasurementDetails,0);
		recordQueueMap.put(sync_ASMeasurements,0);
		recordQueueMap.put(sync_SleepDetails,0);
		recordQueueMap.put(sync_SleepMaster,0);
		//PO
		recordQueueMap.put(sync_POMeasurements,0);
		//medication taken
		recordQueueMap.put(sync_MedicationTaken,0);
		
		recordQueueMap.put("WeightSettings",0);
		recordQueueMap.put("WaterSettings",0);
		
		//TemperatureMeasurements
		recordQueueMap.put("TemperatureMeasurements", 0);
		recordQueueMap.put("WaterMeasurements", 0);
		recordQueueMap.put("UserProfilePicture", 0);
		return recordQueueMap;
	}
		
	/**
	 * This method inserts into SyncHistoryDetail.
	 * @param table_SyncMap
	 */
	public void insertTableSyncHistoryDetail(HashMap<String, Integer> table_SyncMap)
	{
		
		//USER		
		int userRows =table_SyncMap.get(sync_user);
		
		/*if user table exists in the SynchronizationQueue table*/
		
		if(userRows > 0)
		{
		// One detail row is written for each table with a positive count, and tables with 0 get no
		// row. Each insert opens and closes the database on its own, so the rows are not written
		// in one transaction.
		ContentValues syncHistoryDetail_User=getDefaultSyncHistoryDetailForUpload();
		syncHistoryDetail_User.put("TableName",sync_user);		
		syncHistoryDetail_User.put("UploadedRecords", userRows);
		insertSyncHistoryDetail(syncHistoryDetail_User);
		}
		
		//User Profile picture
		userRows =table_SyncMap.get("UserProfilePicture");
		if(userRows > 0)
		{
		ContentValues syncHistoryDetail_User=getDefaultSyncHistoryDetailForUpload();
		syncHistoryDetail_User.put("TableName","UserProfilePicture");		
		syncHistoryDetail_User.put("UploadedRecords", userRows);
		insertSyncHistoryDetail(syncHistoryDetail_User);
		}

		//UserDevices		
		int userDevicesRows = table_SyncMap.get("UserDevices");
		/*if userdevices table name is exists in the SynchronizationQueue table*/
		if(userDevicesRows > 0){
			
		ContentValues syncHistoryDetail_Devices=getDefaultSyncHistoryDetailForUpload();
		syncHistoryDetail_Devices.put("TableName", "UserDevices");
		syncHistoryDetail_Devices.put("UploadedRecords", userDevicesRows);
		insertSyncHistoryDetail(syncHistoryDetail_Devices);
		}
		//Measurement
		int bpMeasurements=table_SyncMap.get("Measurements");
		
		/*if measurements table name is exists in the SynchronizationQueue table*/
		
		if(bpMeasurements > 0){
		ContentValues syncHistoryDetail_Measurements=getDefaultSyncHistoryDetailForUpload();
		syncHistoryDetail_Measurements.put("TableName", "Measurements");
		syncHistoryDetail_Measurements.put("UploadedRecords", bpMeasurements);
		insertSyncHistoryDetail(syncHistoryDetail_Measurements);
		}
		
		//Medication
		int medicationRows = table_SyncMap.get("Medication");
		
		/*if medication table name is exists in the SynchronizationQueue table*/
		
		if(medicationRows > 0){
			
		ContentValues syncHistoryDetail_Medication = getDefaultSyncHistoryDetailForUpload();
		syncHistoryDetail_Medication.put("TableName", "Medication");
		syncHistoryDetail_Medication.put("UploadedRecords", medicationRows);
		insertSyncHistoryDetail(syncHistoryDetail_Medication);
		}
		
		
		//MeasurementMedicationRef
		int measurementMedicationRef_Rows = table_SyncMap.get("MeasurementMedicationRef");
		
		/*if MeasurementMedicationRef table name is exists in the SynchronizationQueue table*/
		
		if(measurementMedicationRef_Rows > 0){
			
		ContentValues syncHistoryDetail_MeasurementMedicationRef = getDefaultSyncHistoryDetailForUpload();
		syncHistoryDetail_MeasurementMedicationRef.put("TableName", "MeasurementMedicationRef");
		syncHistoryDetail_MeasurementMedicationRef.put("UploadedRecords", measurementMedicationRef_Rows);
		insertSyncHistoryDetail(syncHistoryDetail_MeasurementMedicationRef);
		}
			
		
		//GlucoseMeasurement
		int glucoseRows = table_SyncMap.get("GlucoseMeasurement");
		
		/*if GlucoseMeasurement table name is exists in the SynchronizationQueue table*/
		if(glucoseRows > 0){	
		ContentValues syncHistoryDetail_GlucoseMeasurement= getDefaultSyncHistoryDetailForUpload();
		// The count is read under "GlucoseMeasurement", but the detail row records the table as
		// "GlucoseMeasurements".
		syncHistoryDetail_GlucoseMeasurement.put("TableName", "GlucoseMeasurements");
		syncHistoryDetail_GlucoseMeasurement.put("UploadedRecords", glucoseRows);
		insertSyncHistoryDetail(syncHistoryDetail_GlucoseMeasurement);
		}	
		//Glucose Settings
		int glucoseSettingsRows = table_SyncMap.get(sync_GlucoseSettings);
		
		/*if Glucose table name is exists in the SynchronizationQueue table*/
		if(glucoseSettingsRows > 0){	
		ContentValues syncHistoryDetail_GlucoseSettings= getDefaultSyncHistoryDetailForUpload();
		syncHistoryDetail_GlucoseSettings.put("TableName", sync_GlucoseSettings);
		syncHistoryDetail_GlucoseSettings.put("UploadedRecords", glucoseSettingsRows);
		insertSyncHistoryDetail(syncHistoryDetail_GlucoseSettings);
		}	
		//AS Settings
		int ASSettingsRows = table_SyncMap.get(sync_ASSettings);

		/*if ASSettings table name is exists in the SynchronizationQueue table*/
		if (ASSettingsRows > 0) {
			ContentValues syncHistoryDetail_ASSettings = getDefaultSyncHistoryDetailForUpload();
			syncHistoryDetail_ASSettings.put("TableName", sync_ASSettings);
			syncHistoryDetail_ASSettings.put("UploadedRecords", ASSettingsRows);
			insertSyncHistoryDetail(syncHistoryDetail_ASSettings);
		}
		// Weight Settings		
		int weightSettingsRows = table_SyncMap.get("WeightSettings");
		
		/*if WeightSettings table name is exists in the SynchronizationQueue table*/
		if(weightSettingsRows > 0){
			
		ContentValues syncHistoryDetail_WeightSettings = getDefaultSyncHistoryDetailForUpload();
		syncHistoryDetail_WeightSettings.put("TableName", "WeightSettings");
		syncHistoryDetail_WeightSettings.put("UploadedRecords", weightSettingsRows);
		insertSyncHistoryDetail(syncHistoryDetail_WeightSettings);
		}	

		//water settings
		int waterSettingsRows = table_SyncMap.get("WaterSettings");
	
		/*if waterSettings table name is exists in the SynchronizationQueue table*/
		if(waterSettingsRows > 0){
		
		ContentValues syncHistoryDetail_WaterSettings = getDefaultSyncHistoryDetailForUpload();
		syncHistoryDetail_WaterSettings.put("TableName", "WaterSettings");
		syncHistoryDetail_WaterSettings.put("UploadedRecords", waterSettingsRows);
		insertSyncHistoryDetail(syncHistoryDetail_WaterSettings);
		}

		// Devices Class Duration Settings
		int deviceClassDurationSettingsRows = table_SyncMap.get(sync_DeviceClassDuration);

		/*if DCDurationSettings table name is exists in the SynchronizationQueue table*/
		if (deviceClassDurationSettingsRows > 0) {

			ContentValues syncHistoryDetail_DCDurationSettings = getDefaultSyncHistoryDetailForUpload();
			syncHistoryDetail_DCDurationSettings.put("TableName", sync_DeviceClassDuration);
			syncHistoryDetail_DCDurationSettings.put("UploadedRecords",deviceClassDurationSettingsRows);
			insertSyncHistoryDetail(syncHistoryDetail_DCDurationSettings);
		}
		
		// SystemSettings settings
		int sysSettingsRows = table_SyncMap.get(sync_SystemSettings);
		/*if sysSettings table name is exists in the SynchronizationQueue table*/
		if (sysSettingsRows > 0) {
			ContentValues syncHistoryDetail_SysLogs = getDefaultSyncHistoryDetailForUpload();
			syncHistoryDetail_SysLogs.put("TableName", sync_SystemSettings);
			syncHistoryDetail_SysLogs.put("UploadedRecords",sysSettingsRows);
			insertSyncHistoryDetail(syncHistoryDetail_SysLogs);
		}

		//ScaleMeasurement

		int scaleMeasurementSettingsRows = table_SyncMap.get("ScaleMeasurement");
		
		if(scaleMeasurementSettingsRows > 0){
			
		ContentValues syncHistoryDetail_ScaleMeasurement= getDefaultSyncHistoryDetailForUpload();
		// The count is read under "ScaleMeasurement", but the detail row records the table as
		// "ScaleMeasurements".
		syncHistoryDetail_ScaleMeasurement.put("TableName", "ScaleMeasurements");
		syncHistoryDetail_ScaleMeasurement.put("UploadedRecords", scaleMeasurementSettingsRows);
		insertSyncHistoryDetail(syncHistoryDetail_ScaleMeasurement);
		}	
		

		//TemperatureMeasurements
		int temperatureMeasurementsRows = table_SyncMap.get("TemperatureMeasurements");
		

		if(temperatureMeasurementsRows > 0){
		
		ContentValues syncHistoryDetail_TemperatureMeasurements= getDefaultSyncHistoryDetailForUpload();
		syncHistoryDetail_TemperatureMeasurements.put("TableName", "TemperatureMeasurements");
		syncHistoryDetail_TemperatureMeasurements.put("UploadedRecords", temperatureMeasurementsRows);
		insertSyncHistoryDetail(syncHistoryDetail_TemperatureMeasurements);
		}

		//WaterMeasurements
		int waterMeasurementsRows = table_SyncMap.get("WaterMeasurements");
		if(waterMeasurementsRows > 0){
		ContentValues syncHistoryDetail_WaterMeasurements= getDefaultSyncHistoryDetailForUpload();
		syncHistoryDetail_WaterMeasurements.put("TableName", "WaterMeasurements");
		syncHistoryDetail_WaterMeasurements.put("UploadedRecords", waterMeasurementsRows);
		insertSyncHistoryDetail(syncHistoryDetail_WaterMeasurements);
		}
		
		//DeviceClientDetails
		int deviceClientDetailsRows = table_SyncMap.get("DeviceClientDetails");
		if(deviceClientDetailsRows > 0){
		ContentValues syncHistoryDetail_DeviceClientDetails = getDefaultSyncHistoryDetailForUpload();
		syncHistoryDetail_DeviceClientDetails.put("TableName", "DeviceClientDetails");
		syncHistoryDetail_DeviceClientDetails.put("UploadedRecords", deviceClientDetailsRows);
		insertSyncHistoryDetail(syncHistoryDetail_DeviceClientDetails);
		}		
		
		//DeviceClientRelationship
		int deviceClientRelationshipRows = table_SyncMap.get("DeviceClientRelationship");
		if(deviceClientRelationshipRows > 0){			
		ContentValues syncHistoryDetail_DeviceClientRelationship = getDefaultSyncHistoryDetailForUpload();
		syncHistoryDetail_DeviceClientRelationship.put("TableName", "DeviceClientRelationship");
		syncHistoryDetail_DeviceClientRelationship.put("UploadedRecords", deviceClientRelationshipRows);
		insertSyncHistoryDetail(syncHistoryDetail_DeviceClientRelationship);
		}
		
		// SleepMaster	
		int sleepMasterRows = table_SyncMap.get(sync_SleepMaster);
		if(sleepMasterRows > 0) {
			ContentValues syncHistoryDetail_SleepMaster = getDefaultSyncHistoryDetailForUpload();
			syncHistoryDetail_SleepMaster.put("TableName",
					sync_SleepMaster);
			syncHistoryDetail_SleepMaster.put("UploadedRecords", sleepMasterRows);
			insertSyncHistoryDetail(syncHistoryDetail_SleepMaster);
		}
		
		// SleepDetails		
		int sleepDetailsRows = table_SyncMap.get(sync_SleepDetails);
		if (sleepDetailsRows > 0) {
			ContentValues syncHistoryDetail_SleepDetails = getDefaultSyncHistoryDetailForUpload();
			syncHistoryDetail_SleepDetails.put("TableName", sync_SleepDetails);
			syncHistoryDetail_SleepDetails.put("UploadedRecords", sleepDetailsRows);
			insertSyncHistoryDetail(syncHistoryDetail_SleepDetails);
		}
		
		// ASMeasurements		
		int asMeasurementsRows = table_SyncMap.get(sync_ASMeasurements);
		
		if (asMeasurementsRows > 0) {
			ContentValues syncHistoryDetail_ASMeasurements = getDefaultSyncHistoryDetailForUpload();
			syncHistoryDetail_ASMeasurements.put("TableName", sync_ASMeasurements);
			syncHistoryDetail_ASMeasurements.put("UploadedRecords", asMeasurementsRows);
			insertSyncHistoryDetail(syncHistoryDetail_ASMeasurements);
		}

		// ASMeasurementDetails		
		int asMeasurementDetailsRows = table_SyncMap.get(sync_ASMeasurementDetails);
		
		if (asMeasurementDetailsRows > 0) {
			ContentValues syncHistoryDetail_ASMeasurementDetails = getDefaultSyncHistoryDetailForUpload();
			syncHistoryDetail_ASMeasurementDetails.put("TableName", sync_ASMeasurementDetails);
			syncHistoryDetail_ASMeasurementDetails.put("UploadedRecords", asMeasurementDetailsRows);
			insertSyncHistoryDetail(syncHistoryDetail_ASMeasurementDetails);
		}
		
		// ASDeviceSettings
		int asDeviceSettingsRows = table_SyncMap.get(sync_ASDeviceSettings);
		
		if (asDeviceSettingsRows > 0) {
			ContentValues syncHistoryDetail_asDeviceSettings = getDefaultSyncHistoryDetailForUpload();
			syncHistoryDetail_asDeviceSettings.put("TableName", sync_ASDeviceSettings);
			syncHistoryDetail_asDeviceSettings.put("UploadedRecords", asDeviceSettingsRows);
			insertSyncHistoryDetail(syncHistoryDetail_asDeviceSettings);
		}
		
		//PO Measurements
		int pomMeasurementRows = table_SyncMap.get(sync_POMeasurements);
		if (pomMeasurementRows > 0) {
			ContentValues syncHistoryDetail_poMeasurements = getDefaultSyncHistoryDetailForUpload();
			syncHistoryDetail_poMeasurements.put("TableName", sync_POMeasurements);
			syncHistoryDetail_poMeasurements.put("UploadedRecords", pomMeasurementRows);
		}
		//Medication taken
		int medicationTakenRows = table_SyncMap.get(sync_MedicationTaken);
		if (medicationTakenRows > 0) {
			ContentValues syncHistoryDetail_medicationTaken = getDefaultSyncHistoryDetailForUpload();
			syncHistoryDetail_medicationTaken.put("TableName", sync_MedicationTaken);
			syncHistoryDetail_medicationTaken.put("UploadedRecords", medicationTakenRows);
			insertSyncHistoryDetail(syncHistoryDetail_medicationTaken);
		}		
	}
	
	/**
	 * This method returns default content values
	 * @return default SyncHistoryDetail values for an upload in progress
	 */
	private ContentValues getDefaultSyncHistoryDetailForUpload()
	{
		// The formatter is built on each call. The timestamp is UTC with millisecond precision and
		// no zone suffix, so readers of the column must assume UTC. Each detail row calls this
		// separately, so rows written together can differ by a few milliseconds.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS",Locale.getDefault());
		formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
		String uploadTime=formatter.format(new Date());
		ContentValues syncHistoryDetail=new ContentValues();
		// Detail rows are tied to whatever Constants.SYNC_HISTORY_ID holds at this moment, so it
		// must point at the current sync history before insertTableSyncHistoryDetail runs.
		syncHistoryDetail.put("SyncHistoryId", Constants.SYNC_HISTORY_ID);
		syncHistoryDetail.put("UploadStartTime", uploadTime);
		syncHistoryDetail.put("UploadStatus", 1);
		return syncHistoryDetail;		
	}
	
	
	/**
	 * This method inserts data into SyncHistoryDetail
	 * @param syncHistoryDetail
	 */
	private void insertSyncHistoryDetail(ContentValues syncHistoryDetail) {
		
		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
		try{
			// Each call overwrites Constants.SYNC_HISTORY_DETAIL_ID, so after
			// insertTableSyncHistoryDetail it holds the id of the last detail row written. A
			// failed insert stores -1 there, and an exception leaves the previous value.
			Constants.SYNC_HISTORY_DETAIL_ID   = (int) db.insert(sync_SyncHistoryDetail, null, syncHistoryDetail);
		}
		catch (Exception e) {
			Log.e(TAG, "insertSyncHistoryDetail : " + e);
			log.error(TAG + ":insertSyncHistoryDetail", e);
		} finally {
			if (db != null && (db.isOpen())) {
				DatabaseManager.getInstance().closeDatabase();
			}
		}

	}
	
	/**
	 * This method returns the SynchronizationQueue table data for upload
	 * 
	 * @return JSON
	 */
	public String getUploadRecordsFromSynchronizationQueue() {
		SQLiteDatabase db= DatabaseManager.getInstance().openDatabase();
		Cursor cursor=null;		
		String records="";
		try
		{
			// Ascending ID order keeps the upload in the order the records were queued, and it
			// also determines which ID ends up in lastSyncQueueID.
			cursor = db.rawQuery("select * from " + sync_SynchronizationQueue
					+ " where UserId =" + Constants.USER_ID
					+ " ORDER BY ID ASC", null);

			// With no rows the result is "[]". If the query throws before this line, the method
			// returns "" instead. A failure inside the loop returns the text built so far, without
			// the closing bracket.
			records="[";
			if(cursor.getCount()!=0)
			{
				while (cursor.moveToNext())
				{
					// Rows come in ascending ID order, so after the loop Constants.lastSyncQueueID
					// holds the highest queue ID in the returned text. With no rows it keeps its
					// previous value.
					Constants.lastSyncQueueID=cursor.getInt(cursor.getColumnIndex("ID"));
					records+=getSyncDataList(cursor)+",";
				}				
				// Drops the comma after the last object, which is valid only because at least one
				// row was appended. For example "[{a},{b}," becomes "[{a},{b}" before the closing
				// bracket is added.
				records=records.substring(0, records.length()-1);
			}
			records+="]";
			
		}
		catch(Exception e)
		{
			log.error(TAG + ":getUploadRecordsFromSynchronizationQueue", e);
		}
		finally {
			if (cursor != null && (!cursor.isClosed())) {
				cursor.close();
			}
			if (db != null && (db.isOpen())) {
				DatabaseManager.getInstance().closeDatabase();
			}
		}
	  
		return records;	
	}
	
	/**
	 * This method returns upload data as string separated by comma
	 * which in turn constructed later as JSON 
	 * @param cursor
	 * @return JSON object text for the current queue row
	 */
	private String getSyncDataList(Cursor cursor)		{		
		
		String jsonObject="";
		//Table Name
		jsonObject="{\"TableName\":\""+cursor.getString(cursor.getColumnIndex("TableName"))+"\",";
		// RecordData is placed between quotes exactly as stored, with no escaping, so the stored
		// text must already be valid inside a JSON string.
		jsonObject +="\"RecordData\":\""+cursor.getString(cursor.getColumnIndex("RecordData"))+"\"";		
		jsonObject+="}";
		return jsonObject;
	}
	
}
