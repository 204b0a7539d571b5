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
import com.obbetia.connect.healthmanager.core.json.ObbetiaDevices;
import com.obbetia.connect.healthmanager.core.json.Devices;
import com.obbetia.connect.healthmanager.core.json.Settings;
import com.obbetia.connect.healthmanager.core.json.UserDetails;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import com.obbetia.connect.healthmanager.core.json.DeviceClassDurationSetting;
import com.obbetia.connect.healthmanager.core.json.DeviceClientDetails;
import com.obbetia.connect.healthmanager.core.json.DeviceClientRelationship;
import com.obbetia.connect.healthmanager.core.json.GlucoseSettings;
import com.obbetia.connect.healthmanager.core.json.BPMeasurements;
import com.obbetia.connect.healthmanager.core.json.MedicationTaken;
import com.obbetia.connect.healthmanager.core.json.ScaleMeasurement;
import com.dalnenor.bleapi.enums.POMeasurements;
import com.obbetia.connect.healthmanager.core.json.GlucoseMeasurements;
import com.obbetia.connect.healthmanager.core.json.LookUpMaster;
import com.obbetia.connect.healthmanager.core.json.MasterMedication;
import com.obbetia.connect.healthmanager.core.json.LookupDetails;
import com.obbetia.connect.healthmanager.core.json.MeasurementMedicationRef;
import com.obbetia.connect.healthmanager.core.json.ProductOverview;
import com.obbetia.connect.healthmanager.core.json.ProductOverviewDetails;
import com.obbetia.connect.healthmanager.core.json.AppConfig;
import com.obbetia.connect.healthmanager.core.json.BPInfo;
import com.obbetia.connect.healthmanager.core.json.GlucoseInfo;
import com.obbetia.connect.healthmanager.core.json.LegalInformation;
import com.obbetia.connect.healthmanager.core.json.ScaleInfo;
import com.obbetia.connect.healthmanager.core.json.UploadDataCounts;
import com.obbetia.connect.healthmanager.core.json.ASDeviceSettings;
import com.obbetia.connect.healthmanager.core.json.ActivitySensorSettings;
import com.google.gson.Gson;

/**
 * Data helper for synchronization: holds the table name constants and the methods
 * that count, read and store synchronization history and queue records.
 */
public class SynchronizationDataHelper {
    /**
     * log variable initiialisation for error
     */
	private final Logger	log					= LoggerFactory.getLogger(DeviceDataHelper.class);

	/**
	 * Read only by glucoseManageHistory, which passes it to CommonDataHelper.getJSONString when it
	 * turns a glucose row into queue data.
	 */
	private Context		 mContext			= null;
	private static final	String TAG = "SynchronizationDataHelper";
	
	/**
	 * Table names used in queries, as TableName values in SyncHistoryDetail rows and as keys in
	 * the record-count map. Queue rows, detail rows and record-history rows are matched on these
	 * exact strings, so renaming a table also means changing the string here and every literal
	 * copy of it in the methods below.
	 */
	private String sync_user="User";
	private String sync_SystemSettings = "Settings";
	private String sync_Devices = "Devices";
	
	private String sync_GlucoseSettings = "GlucoseSettings";
	private String sync_ASSettings = "ASSettings";
	private String sync_WaterSettings = "WaterSettings";
	private String sync_DeviceClassDuration = "DeviceClassDurationSettings";
	/**
	 * Target table for scale measurement inserts and updates; the table itself is named
	 * ScaleMeasurements.
	 */
	private String sync_ScaleMeasuremant = "ScaleMeasurements"; 
	/**
	 * Blood pressure rows live in the table named Measurements, and the same word is their key in
	 * the queue count map and in SyncRecordHistory.
	 */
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
	 * Pending upload rows. Each has UserId, TableName, RecordData and an increasing ID, and the
	 * upload and delete methods depend on that ID order.
	 */
	private String sync_SynchronizationQueue = "SynchronizationQueue";
	/**
	 * SyncHistory holds one row per sync run, SyncHistoryDetail one row per table within a run,
	 * keyed by SyncHistoryId and TableName, and SyncRecordHistory holds the last server count per
	 * table and user for the next download.
	 */
	private String sync_SyncHistory = "SyncHistory";
	private String sync_SyncHistoryDetail = "SyncHistoryDetail";
	private String sync_SyncRecordHistory = "SyncRecordHistory";
	private String sync_DeviceClientDetails="DeviceClientDetails";
	private String sync_DeviceClientRelationship="DeviceClientRelationship";	
	/**
	 * The table behind this field is AppDevices, which insertObbetiaDevices fills with rows keyed
	 * by the server ID.
	 */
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
		mContext=context;	
	}
	
	/**
	 * This method insert data into sync history table
	 * @param syncHistory
	 * @return the inserted row id, or 0 on failure
	 */
	public int insertSyncHistory(ContentValues syncHistory) {		 
		// Stays 0 only when insert throws. A failing insert that reports -1 without throwing
		// passes -1 through, so callers should treat any value below 1 as no row.
		long syncId =0;
		// The handle is closed in finally, after a successful or a failed insert alike.
		SQLiteDatabase userDbHandler = DatabaseManager.getInstance().openDatabase();
		try{
		
			syncId = userDbHandler.insert(sync_SyncHistory, null,syncHistory);			 		
					
		}
		catch (Exception e) {
			Log.e(TAG, "insertSyncHistory : " + e);
			log.error(TAG + ":insertSyncHistory", e);
		} finally {
			if (userDbHandler != null && (userDbHandler.isOpen())) {
				DatabaseManager.getInstance().closeDatabase();
			}
		}
		// Narrowed to int. getDefaultSyncHistoryDetailForUpload reads Constants.SYNC_HISTORY_ID
		// for every detail row, so that field must hold this id for the detail rows to belong to
		// this run.
		return (int)syncId;
	}
	
	  /**
     * Construct Hashmap with table name and records count 
     */
	public HashMap<String, Integer> getTableRecordCountMap()
	{
		// Counts the pending queue rows of the current user, grouped by TableName.
		SQLiteDatabase db= DatabaseManager.getInstance().openDatabase();
		
		// Starting from the zero map means every known key is present even when the queue is
		// empty. insertTableSyncHistoryDetail depends on this because it unboxes each get result
		// to int.
		HashMap<String, Integer>  tableNameRecordsMap=initializeRecordMap();
		Cursor cursor = null;
		try
		{
			// Example: queue rows for the user with TableName Measurements, Measurements and User
			// give the result rows (Measurements, 2) and (User, 1). The map then holds
			// Measurements=2, User=1 and 0 for every other key. A TableName that
			// initializeRecordMap does not know is added as an extra key.
			String query="select TableName,count(TableName) from SynchronizationQueue where UserId="
					+ Constants.USER_ID + " group by TableName";
			
			cursor = db.rawQuery(query,null);
		
			 // With no grouped rows the loop is skipped and the all-zero map is returned.
			 if(cursor.getCount()>0)
			 {
				 
				 while(cursor.moveToNext())
				 {
					 String tableName=cursor.getString(cursor.getColumnIndex("TableName"));
					 // The count column is read under its expression name, so the query must keep
					 // the expression exactly as count(TableName) or the column index lookup
					 // fails.
					 int records=cursor.getInt(cursor.getColumnIndex("count(TableName)"));
					 tableNameRecordsMap.put(tableName, records);							 
				 }		 
			 }
		}
		catch(Exception e)
		{
			// On a query error the map is returned as far as it was filled, so callers see zeros
			// instead of an exception.
			log.error(TAG + ":getTableRecordCountMap", e);
		}
		finally
		{
			// The cursor is closed before the database handle it reads from is released.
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
		// Keys are the TableName strings that queue rows are expected to carry. Several differ
		// from the real table names, such as ScaleMeasurement and GlucoseMeasurement in the
		// singular. glucoseManageHistory queues glucose rows under GlucoseMeasurement, which
		// matches the key here.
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
		
		// Singular keys. insertTableSyncHistoryDetail reads them under these names and writes the
		// plural table names into SyncHistoryDetail.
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
		// Every block below follows one pattern: read the count for one key, and only when it is
		// above 0 build the default upload values, set TableName and UploadedRecords, and insert
		// one SyncHistoryDetail row. The map must contain every key read here, as the one from
		// getTableRecordCountMap does. A missing key makes get return null, and unboxing it throws
		// NullPointerException before any later table is written. Example: User=1 and all others 0
		// gives a single row with TableName User and UploadedRecords 1.
		ContentValues syncHistoryDetail_User=getDefaultSyncHistoryDetailForUpload();
		syncHistoryDetail_User.put("TableName",sync_user);		
		syncHistoryDetail_User.put("UploadedRecords", userRows);
		insertSyncHistoryDetail(syncHistoryDetail_User);
		}
		
		//User Profile picture
		userRows =table_SyncMap.get("UserProfilePicture");
		// The int variable from the user block is reused for the profile picture count read just
		// above.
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
			
		// UserDevices is written as a literal here, with no field of this class standing for that
		// table.
		ContentValues syncHistoryDetail_Devices=getDefaultSyncHistoryDetailForUpload();
		syncHistoryDetail_Devices.put("TableName", "UserDevices");
		syncHistoryDetail_Devices.put("UploadedRecords", userDevicesRows);
		insertSyncHistoryDetail(syncHistoryDetail_Devices);
		}
		//Measurement
		int bpMeasurements=table_SyncMap.get("Measurements");
		
		/*if measurements table name is exists in the SynchronizationQueue table*/
		
		if(bpMeasurements > 0){
		// Blood pressure rows are counted and recorded under Measurements, the name of their
		// table.
		ContentValues syncHistoryDetail_Measurements=getDefaultSyncHistoryDetailForUpload();
		syncHistoryDetail_Measurements.put("TableName", "Measurements");
		syncHistoryDetail_Measurements.put("UploadedRecords", bpMeasurements);
		insertSyncHistoryDetail(syncHistoryDetail_Measurements);
		}
		
		//Medication
		int medicationRows = table_SyncMap.get("Medication");
		
		/*if medication table name is exists in the SynchronizationQueue table*/
		
		if(medicationRows > 0){
			
		// Each detail row gets its own UploadStartTime from getDefaultSyncHistoryDetailForUpload,
		// so rows written in one run can differ by a few milliseconds.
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
		// The map key is GlucoseMeasurement, but the detail row records the table as
		// GlucoseMeasurements.
		syncHistoryDetail_GlucoseMeasurement.put("TableName", "GlucoseMeasurements");
		syncHistoryDetail_GlucoseMeasurement.put("UploadedRecords", glucoseRows);
		insertSyncHistoryDetail(syncHistoryDetail_GlucoseMeasurement);
		}	
		//Glucose Settings
		int glucoseSettingsRows = table_SyncMap.get(sync_GlucoseSettings);
		
		/*if Glucose table name is exists in the SynchronizationQueue table*/
		if(glucoseSettingsRows > 0){	
		// Settings tables use the field value both as the map key and as the recorded table name.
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
			
		// WeightSettings and WaterSettings are read with literal keys that initializeRecordMap
		// also sets as literals.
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
		
		// Unlike the other blocks, this count has no comment line above its test. It follows the
		// same rule of writing a row only above 0.
		if(scaleMeasurementSettingsRows > 0){
			
		ContentValues syncHistoryDetail_ScaleMeasurement= getDefaultSyncHistoryDetailForUpload();
		// The ScaleMeasurement key is stored under the table name ScaleMeasurements.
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
		// Device client tables are read with literal keys that equal the field values used in
		// initializeRecordMap.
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
			// Sleep, activity and pulse oximeter blocks use the field values for both key and
			// recorded name.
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
			insertSyncHistoryDetail(syncHistoryDetail_poMeasurements);
		}
		//Medication taken
		int medicationTakenRows = table_SyncMap.get(sync_MedicationTaken);
		if (medicationTakenRows > 0) {
			// As the last block, this row id is what Constants.SYNC_HISTORY_DETAIL_ID holds
			// afterwards when the medication-taken count is above zero. Otherwise the field keeps
			// the id of the last earlier table written.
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
		// UTC with milliseconds. Example: a device clock at 10:15:30.250 in a UTC+2 zone gives a
		// value ending in T08:15:30.250.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS",Locale.getDefault());
		formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
		String uploadTime=formatter.format(new Date());
		ContentValues syncHistoryDetail=new ContentValues();
		// Read anew at each call, so Constants.SYNC_HISTORY_ID must already hold the id of the
		// current SyncHistory row before insertTableSyncHistoryDetail runs.
		syncHistoryDetail.put("SyncHistoryId", Constants.SYNC_HISTORY_ID);
		syncHistoryDetail.put("UploadStartTime", uploadTime);
		// UploadStatus 1 is the starting value. updateSyncHistoryDetail can overwrite it later by
		// SyncHistoryId and TableName.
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
			// Keeps the new row id in a shared static so other code can address the detail row
			// just written. A failed insert that returns -1 stores -1 there, and an exception
			// leaves the previous value in place.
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
			// Rows are read in ascending ID order, so the JSON array keeps queue order and the
			// last row read has the highest ID.
			cursor = db.rawQuery("select * from " + sync_SynchronizationQueue
					+ " where UserId =" + Constants.USER_ID
					+ " ORDER BY ID ASC", null);

			// Example: two queue rows give "[{...},{...}]". The loop adds a comma after each
			// object, and the last one is cut off before the closing bracket. With no rows the
			// result is "[]".
			records="[";
			if(cursor.getCount()!=0)
			{
				while (cursor.moveToNext())
				{
					// Overwritten for every row, so after the loop it holds the highest ID sent.
					// Deleting with ID <= this value later removes exactly the rows sent, and
					// keeps rows queued after this read.
					Constants.lastSyncQueueID=cursor.getInt(cursor.getColumnIndex("ID"));
					records+=getSyncDataList(cursor)+",";
				}				
				// Drops the comma added after the last object, which is only safe because at least
				// one row was read.
				records=records.substring(0, records.length()-1);
			}
			records+="]";
			
		}
		catch(Exception e)
		{
			// If the query throws before the bracket is set, the method returns the empty string
			// instead of "[]".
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
		jsonObject +="\"RecordData\":\""+cursor.getString(cursor.getColumnIndex("RecordData"))+"\"";		
		jsonObject+="}";
		return jsonObject;
	}


    /**
     * Removes the queued rows of one user and one table whose ID is not above the given queue ID,
     * the value kept in Constants.lastSyncQueueID after an upload read. Example: Measurements rows
     * with IDs 5, 8 and 12 and an ID of 8 delete 5 and 8 and keep 12. Errors are logged and
     * swallowed, and no count is returned.
     */
    public void deleteRecordsFromSynchronizationQueue(int user_id, String tableName, int synchronizationQueueID) {

        SQLiteDatabase db = DatabaseManager.getInstance()
                .openDatabase();

        try {

            // All three values are bound as arguments, so the table name text needs no quoting.
            db.delete(sync_SynchronizationQueue, "UserId=? AND TableName=? AND ID <=?", new String[]{String.valueOf(user_id), tableName, String.valueOf(synchronizationQueueID)});

        } catch (Exception e) {
            Log.e(TAG, "deleteRecordsFromSynchronizationQueue : " + e);
            log.error(TAG + ":deleteRecordsFromSynchronizationQueue", e);
        } finally {
            if (db != null && db.isOpen()) {
                DatabaseManager.getInstance()
                        .closeDatabase();
            }
        }
    }

    /**
     * Writes the given values to the detail row of one run and table. A pair that matches no row
     * updates nothing and raises no error.
     */
    public void updateSyncHistoryDetail(ContentValues values, int syncHistoryId, String tablename) {

        SQLiteDatabase db = DatabaseManager.getInstance()
                .openDatabase();

        try {

            db.update(sync_SyncHistoryDetail, values, "SyncHistoryId=? AND TableName=?", new String[]{String.valueOf(syncHistoryId), tablename});

        } catch (Exception e) {
            Log.e(TAG, "updateSyncHistoryDetail : " + e);
            log.error(TAG + ":updateSyncHistoryDetail", e);
        } finally {
            if (db != null && db.isOpen()) {
                DatabaseManager.getInstance()
                        .closeDatabase();
            }
        }
    }


    /**
     * <b>Function: </b>
     * get Download Record Counter from database
     *
     * @return string value
     */
    public String getDownloadRecordCounter() {

        SQLiteDatabase db = DatabaseManager.getInstance()
                .openDatabase();

        Cursor cursor = null;
        // Builds text of the form {"UserLastCount": 12,"SettingsLastCount": 3, for the current
        // user from SyncRecordHistory. Each entry ends in a comma and no closing brace is added
        // here, and with no rows the result is just "{".
        String counterData = "{";
        try {

            String[] colum = {"TableName", "LastsyncHistoryID"};
            cursor = db.query(sync_SyncRecordHistory, colum, "UserId=" + Constants.USER_ID, null,
                    null,
                    null, null);

            if (cursor != null && cursor.getCount() > 0) {

                while (cursor.moveToNext()) {

                    // The key is TableName with LastCount appended and the value is
                    // LastsyncHistoryID written without quotes. Example: TableName
                    // ScaleMeasurement and value 40 add "ScaleMeasurementLastCount": 40, and a
                    // NULL value appears as null.
                    counterData = counterData
                            + "\""
                            + cursor.getString(cursor.getColumnIndex(colum[0]))
                            + "LastCount" + "\": "
                            + cursor.getString(cursor.getColumnIndex(colum[1]))
                            + ",";

                }

            }

        } catch (Exception e) {

            log.error(TAG + ":getDownloadRecordCounter", e);
        } finally {
            if (cursor != null && !cursor.isClosed())
                cursor.close();
            if (db != null && db.isOpen()) {
                DatabaseManager.getInstance()
                        .closeDatabase();
            }
        }
        return counterData;
    }


    /**
     * <b>Function: </b>
     * insert downloaded by record Count
     *
     * @param tablename         Table name
     * @param downloadedRecord  downloaded Record count
     * @param downloadStartTime download start time
     * @param synccode          sync code
     */
    public void insertSyncHistoryForDownload(String tablename,
                                             int downloadedRecord, Date downloadStartTime, int synccode) {

        SQLiteDatabase db = DatabaseManager.getInstance()
                .openDatabase();
        Cursor cursor = null;
        try {
            // Looks for an existing detail row of the run passed as synccode and this table.
            cursor = db
                    .query(sync_SyncHistoryDetail,
                            null,
                            "SyncHistoryId=? AND TableName=?",
                            new String[]{String.valueOf(synccode),
                                    tablename}, null, null, null);

            ContentValues contentValues = new ContentValues();

            SimpleDateFormat date_format = new SimpleDateFormat(
                    "yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.getDefault());
            date_format.setTimeZone(TimeZone.getTimeZone("UTC"));

            // The written row and the update key use Constants.SYNC_HISTORY_ID, not synccode, so
            // the update reaches the row found above only when the caller passes the same id.
            contentValues.put("SyncHistoryId", Constants.SYNC_HISTORY_ID);
            contentValues.put("DownloadStartTime",
                    date_format.format(downloadStartTime));
            contentValues.put("DownloadEndTime",
                    date_format.format(new Date()));
            // DownloadStatus 5 is written on every call, whether the row is updated or inserted.
            contentValues.put("DownloadStatus", 5);
            contentValues.put("TableName", tablename);
            contentValues.put("DownloadedRecords", downloadedRecord);

            // Updates when a detail row already exists for the run and table, for example one
            // written by insertTableSyncHistoryDetail under the same table name. Otherwise a new
            // detail row is inserted.
            if (cursor != null && cursor.getCount() > 0) {
                db.update(sync_SyncHistoryDetail, contentValues,
                        "SyncHistoryId=? AND TableName=?", new String[]{
                                Constants.SYNC_HISTORY_ID + "", tablename});

            } else {

                db.insert(sync_SyncHistoryDetail, null, contentValues);

            }

        } catch (Exception e) {
            log.error(TAG + ":insertSyncHistoryForDownload", e);
        } finally {
            if (cursor != null && !cursor.isClosed())
                cursor.close();
            if (db != null && db.isOpen()) {
                DatabaseManager.getInstance()
                        .closeDatabase();
            }
        }
    }


    //update userdata table for getting the data from download API
    public void insertUserDetails(UserDetails userDetails) throws ParseException {

        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();

        Cursor cursor = null;
        try {
            ContentValues contentValues = null;

            // The user row is found by Source. With no matching row nothing is written and no
            // static field changes.
            cursor = db.rawQuery("Select * From User where Source=?", new String[]{String.valueOf(userDetails.getSource())});

            if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                Date currendDate = new Date();
                // Stored and server GlobalTime are both read with the second-precision UTC
                // pattern. Parsing stops after the seconds, so trailing milliseconds are ignored.
                // A parse failure is not caught inside this method and ends it through the outer
                // catch without an update.
                String userDataIndex = cursor.getString(cursor.getColumnIndex("GlobalTime"));
                Date userDate = null;
                Date modifiedDate = null;
                SimpleDateFormat simpleDate = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
                simpleDate.setTimeZone(TimeZone.getTimeZone("UTC"));


                userDate = simpleDate.parse(userDataIndex);
                modifiedDate = simpleDate.parse(userDetails.getGlobalTime());
                // Only a strictly later server time replaces the row. Equal times leave it as it
                // is.
                if (modifiedDate != null && userDate != null && modifiedDate.getTime() > userDate.getTime()) {

                    contentValues = new ContentValues();

                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
                    // Starts as now, so if every DOB parse below fails the birth date becomes
                    // today at local midnight.
                    Date DOB = new Date();
                    try {
                        // First tries the full timestamp pattern in the device zone.
                        DOB = format.parse(userDetails.getDOB());
                    } catch (Exception e) {
                        log.error(TAG + " insertUserDetails -error:", e);
                        // Fallback for a DOB that holds a date followed by T or a space. Only the
                        // part before it is parsed as yyyy-MM-dd. Example: a date followed by a
                        // space and 10:30 fails the first pattern, which expects T, and keeps only
                        // its date part here.
                        if (userDetails.getDOB() != null && (userDetails.getDOB().contains("T") || userDetails.getDOB().contains(" "))) {
                            try {
                                format = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                                DOB = format.parse(userDetails.getDOB().contains("T") ? userDetails.getDOB().split("T")[0] : userDetails.getDOB().split(" ")[0]);
                            } catch (Exception e1) {
                                log.error(TAG + " insertUserDetails - error:", e1);
                            }
                        }
                    }

                    // Moves the birth date to local midnight of its day, so only the calendar date
                    // is kept.
                    Calendar cal = Calendar.getInstance();
                    cal.setTime(DOB);
                    cal.set(Calendar.HOUR_OF_DAY, 0);
                    cal.set(Calendar.MINUTE, 0);
                    cal.set(Calendar.SECOND, 0);
                    cal.set(Calendar.MILLISECOND, 0);
                    DOB = new Date(cal.getTimeInMillis());

                    contentValues.put("FirstName", userDetails.getFirstName());
                    contentValues.put("LastName", userDetails.getLastName());
                    contentValues.put("Gender", userDetails.getGender());
                    // Stored as a double holding the epoch milliseconds of that midnight.
                    contentValues.put("DOB", Double.parseDouble(String.valueOf(DOB.getTime())));
                    contentValues.put("HeightCM", userDetails.getHeightCm());
                    contentValues.put("HeightFeet", userDetails.getHeightFeet());
                    contentValues.put("HeightInch", userDetails.getHeightInch());
                    contentValues.put("EMailId", userDetails.getEmail());
                    contentValues.put("IsNewRecord", userDetails.getIsNewRecord());
                    contentValues.put("IsGuestUser", userDetails.getIsGuestUser());
                    // GlobalTime becomes the local write time in UTC, not the server value, so the
                    // next download compares against this moment.
                    contentValues.put("GlobalTime", simpleDate.format(currendDate));
                    contentValues.put("UpdatedDate", currendDate.getTime());
                    contentValues.put("Source", userDetails.getSource());
                    contentValues.put("UpdatedSource", userDetails.getUpdatedSource());
                    contentValues.put("InformationNewsLetter", userDetails.getInformationNewsLetter());
                    contentValues.put("PersonalisedNewsletter", userDetails.getPersonalisedNewsletter());
                    contentValues.put("IsEmailVerified", userDetails.isEmailVerified());
                    contentValues.put("GDPRAcceptedDateTime", UserDataHelper.getGDPRUTCFormatValue(userDetails.getGDPRAcceptedDateTime()));
                    contentValues.put("GDPRAcceptedPlatform", userDetails.getGDPRAcceptedPlatform());
                    contentValues.put("IsGDPRAccepted", userDetails.getIsGDPRAccepted());
                    contentValues.put("PersonalisedNewsletterGlobalTime", userDetails.getPersonalisedNewsletterGlobalTime());
                    contentValues.put("InformationNewsLetterGlobalTime", userDetails.getInformationNewsLetterGlobalTime());


                    // Mirrors the new profile into static fields of Constants so code reading them
                    // sees the downloaded values. This happens before the update below, so the
                    // statics change even if that update fails.
                    Constants.FIRST_NAME = userDetails.getFirstName();
                    Constants.LAST_NAME = userDetails.getLastName();
                    Constants.HeightCM = userDetails.getHeightCm();
                    Constants.HeightFeet = userDetails.getHeightFeet();
                    Constants.HeightInch = userDetails.getHeightInch();
                    Constants.isPersonalisedNewsletter = userDetails.getPersonalisedNewsletter();
                    Constants.isInformationNewsLetter = userDetails.getInformationNewsLetter();
                    Constants.Gender = userDetails.getGender();
                    // Constants.DOB takes the midnight date with milliseconds, formatted in the
                    // device zone.
                    SimpleDateFormat mSimpleDate = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.getDefault());
                    Constants.DOB = mSimpleDate.format(DOB);

                    // Keyed by Source, so every user row with that Source receives the same
                    // values.
                    db.update(sync_user, contentValues,
                            "Source=?", new String[]{String.valueOf(userDetails.getSource())});
                }
            }
        } catch (Exception e) {
            log.error(TAG + ":insertUserDetails", e);
        } finally {
            if (cursor != null && !cursor.isClosed())
                cursor.close();
            if (db != null && db.isOpen()) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }
    }


    //Setting synchronization
    public void insertSettings(Settings settings) {
        Cursor cursor = null;

        SQLiteDatabase db = DatabaseManager.getInstance()
                .openDatabase();

        try {
            ContentValues contentValues = null;

            // Same rule as insertUserDetails: only an existing row with this Source is updated,
            // and nothing is inserted.
            cursor = db.rawQuery("Select * From Settings where Source=?", new String[]{String.valueOf(settings.getSource())});

            if (cursor.getCount() > 0 && cursor.moveToFirst()) {

                contentValues = new ContentValues();
                Date currendDate = new Date();
                Date userDate = null;
                Date modifiedDate = null;

                SimpleDateFormat simpledate = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
                simpledate.setTimeZone(TimeZone.getTimeZone("UTC"));
                try {
                    // substring(0, 19) needs a stored value of at least 19 characters. A shorter
                    // one throws StringIndexOutOfBoundsException, which skips the inner catch and
                    // is logged by the outer one without an update.
                    userDate = simpledate.parse(cursor.getString(cursor.getColumnIndex("GlobalTime")).substring(0, 19));
                    modifiedDate = simpledate.parse(settings.getGlobalTime());
                } catch (ParseException e) {
                    Log.e(TAG, "insertSettings()", e);
                    log.error("insertSettings() - ", e);
                }

                // If either parse failed, its date is still null and nothing is written.
                if (modifiedDate != null && userDate != null && modifiedDate.getTime() > userDate.getTime()) {
                    contentValues.put("Source", settings.getSource());
                    // GlobalTime and UpdatedDate get the local write time in UTC, while
                    // CreatedDate comes from the server.
                    contentValues.put("GlobalTime", simpledate.format(currendDate));
                    contentValues.put("UpdatedSource", settings.getUpdatedSource());
                    contentValues.put("CreatedDate", settings.getCreatedDate());
                    contentValues.put("UpdatedDate", simpledate.format(currendDate));
                    contentValues.put("Revision", settings.getRevision());
                    contentValues.put("IsDeleted", settings.getIsDeleted());
                    contentValues.put("IsNewRecord", settings.getIsNewRecord());
                    db.update(sync_SystemSettings, contentValues,
                            "Source=?", new String[]{String.valueOf(settings.getSource())});
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "insertSettings : " + e);
            log.error(TAG + ":insertSettings", e);
        } finally {
            if (cursor != null && !cursor.isClosed())
                cursor.close();
            if (db != null && db.isOpen()) {
                DatabaseManager.getInstance()
                        .closeDatabase();
            }
        }
    }


    //Insert or update the downloaded devices
    public void insertDevices(ArrayList<Devices> devices) {

        SQLiteDatabase db = DatabaseManager.getInstance()
                .openDatabase();

        try {

            // Server CreatedDate is parsed in the device zone and stored with a space instead of
            // T. Example: a value ending in T09:05:00 is stored ending in 09:05:00 after a space.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
            SimpleDateFormat dateSqL = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

            for (int i = 0; i < devices.size(); i++) {
                Devices des = devices.get(i);
                // AW85 devices reported as deleted are turned back into shown Android devices
                // before their row is built.
                if (des.getDeviceName().equalsIgnoreCase("AW85")) {
                    if (des.isIsDeleted()) {
                        des.setIsDeleted(false);
                        des.setIsAndroidDevice(true);
                    }
                }
                Date date = null;
                try {
                    // On ParseException the date stays null, and formatting it then throws. The
                    // outer catch takes that, so the remaining devices in the list are not stored.
                    date = simpleDateFormat.parse(des.getCreatedDate());
                } catch (ParseException e) {
                    e.printStackTrace();
                }


                ContentValues contentValues = new ContentValues();

                contentValues.put("DeviceID", des.getDeviceId());
                contentValues.put("DeviceClassId", des.getDeviceClassId());
                contentValues.put("DeviceName", des.getDeviceName());
                contentValues.put("Unit", des.getUnit());
                contentValues.put("NoOfSupportedUsers", des.getNoOfSupportedUsers());
                contentValues.put("Sequence", des.getSequence());
                contentValues.put("CreatedDate", dateSqL.format(date));
                // ShowDevice is true only for an entry that is not deleted and is marked as an
                // Android device.
                if ((des.isIsDeleted() == false) && (des.isIsAndroidDevice() == true)) {
                    contentValues.put("ShowDevice", true);
                } else {
                    contentValues.put("ShowDevice", false);
                }

                // Upsert on DeviceID with no time check. An existing row is overwritten, and
                // otherwise a new row is inserted, also for deleted entries.
                Cursor cursor = db.query(sync_Devices, null, "DeviceID=" + des.getDeviceId(), null, null, null, null);

                if (cursor.getCount() > 0) {
                    db.update(sync_Devices, contentValues, "DeviceID=" + des.getDeviceId(), null);
                } else {
                    db.insert(sync_Devices, null, contentValues);
                }
                // Closed for each device so at most one cursor is open at a time. An exception
                // thrown before this point leaves that cursor to the garbage collector, since
                // finally only closes the database.
                cursor.close();
            }

        } catch (Exception e) {
            Log.e(TAG, "insertDevices : " + e);
            log.error(TAG + ":insertDevices", e);
        } finally {
            if (db != null && db.isOpen()) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }
    }


    //store obbetia all devices
    public void insertObbetiaDevices(ArrayList<ObbetiaDevices> ObbetiaDevicesData) {

        SQLiteDatabase db = DatabaseManager.getInstance()
                .openDatabase();

        try {

            // Each entry is upserted by its server ID with no time check. Deleted entries are also
            // inserted, with IsDeleted set.
            for (int i = 0; i < ObbetiaDevicesData.size(); i++) {

                ObbetiaDevices obbetiaDeviceData = ObbetiaDevicesData.get(i);

                ContentValues contentValues = new ContentValues();

                contentValues.put("DeviceClass", obbetiaDeviceData.getDeviceClass());
                contentValues.put("DeviceCategory", obbetiaDeviceData.getDeviceCategory());
                contentValues.put("DeviceName", obbetiaDeviceData.getDeviceName());
                contentValues.put("CreatedDate", obbetiaDeviceData.getCreatedDate());
                contentValues.put("UpdatedDate", obbetiaDeviceData.getUpdatedDate());
                contentValues.put("Revision", obbetiaDeviceData.getRevision());
                contentValues.put("DeletedDate", obbetiaDeviceData.getDeletedDate());
                contentValues.put("IsDeleted", obbetiaDeviceData.isIsDeleted());
                contentValues.put("GlobalTime", obbetiaDeviceData.getGlobalTime());
                contentValues.put("IsNewRecord", obbetiaDeviceData.isIsNewRecord());
                contentValues.put("Source", obbetiaDeviceData.getSource());
                contentValues.put("UpdatedSource", obbetiaDeviceData.getUpdatedSource());

                // The ID is concatenated into the selection, so it must be numeric for the query
                // to parse.
                Cursor cursor = db.query(sync_ObbetiaDevices, null, "ID=" + obbetiaDeviceData.getID(), null, null, null, null);

                if (cursor.getCount() > 0) {

                    db.update(sync_ObbetiaDevices, contentValues, "ID=" + obbetiaDeviceData.getID(), null);
                } else {
                    // new rows keep the server's device id as their local id
                    contentValues.put("ID", obbetiaDeviceData.getID());

                    db.insert(sync_ObbetiaDevices, null, contentValues);
                }
                cursor.close();
            }
        } catch (Exception e) {
            Log.e(TAG, "insertObbetiaDevices : " + e);
            log.error(TAG + ":insertObbetiaDevices", e);
        } finally {
            if (db != null && db.isOpen()) {
                DatabaseManager.getInstance()
                        .closeDatabase();
            }
        }
    }
	
	/**
	 * Insert the DeviceClientRelationship records in the local DB
	 * when synchronization is in progress
	 * @param deviceClientRelationship
	 */
	public void insertDeviceClientRelationship(ArrayList<DeviceClientRelationship> deviceClientRelationship) {
		Cursor loCursor = null;

		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
		try {			
			for (int i = 0; i < deviceClientRelationship.size(); i++) {

				DeviceClientRelationship model = deviceClientRelationship.get(i);
				
				// Only the first row with this Source is compared.
				loCursor = db.rawQuery("Select * From DeviceClientRelationship where Source=?", new String[]{String.valueOf(model.getSource())});
				boolean loUpdate = false;
				// loExists separates a stored row, which is kept unless the server copy is newer,
				// from a missing row, which is inserted unless the server marks it deleted.
				boolean loExists = false;
				
				if (loCursor.getCount() > 0) {				
					if (loCursor.moveToFirst()) {
						loExists = true;
						
						Date date1 = null;
						Date date2 = null;							
						
						// Two patterns handle both stored styles, with T or with a space between
						// date and time, and both read the text as UTC.
						SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
						SimpleDateFormat formatter1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
						formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
						formatter1.setTimeZone(TimeZone.getTimeZone("UTC"));
						try {							
							String strDate = loCursor.getString(loCursor.getColumnIndex("GlobalTime"));							
														
							// Cuts to date and seconds. A stored value shorter than 19 characters
							// throws StringIndexOutOfBoundsException, which the inner catch does
							// not take, so the outer catch ends the loop for the rest of the list.
							strDate = strDate.substring(0, 19);							
							
							if(strDate.contains("T"))
								date1 = formatter.parse(strDate);								
							else
								date1 = formatter1.parse(strDate);									
														
							String globalTimeServer = model.getGlobalTime();
							// Server text containing T uses the first pattern, and any other text
							// uses the space pattern. A null server time throws
							// NullPointerException and ends the loop through the outer catch.
							if(globalTimeServer.contains("T"))
								date2 = formatter.parse(globalTimeServer);
							else
								date2 = formatter1.parse(globalTimeServer);									
							
						} catch (ParseException e) {
							Log.e(TAG, "insertDeviceClientRelationship()", e);
							log.error("insertDeviceClientRelationship() - ", e);
						}
												
						// If either parse failed, a date is still null here and the row is left
						// unchanged.
						// Equal times count as not newer and leave the row unchanged.
						if (date2 != null && date1 != null && date2.getTime() > date1.getTime()) {
							loUpdate = true;
						}
												
					}	
				}
				
				if(loUpdate)
				{
					// Update and insert write the same full set of columns, built by the helper.
					ContentValues cv = getDeviceClientRelationshipContentValues(model);
										
					db.update(sync_DeviceClientRelationship, cv, "Source=?", new String[]{String.valueOf(model.getSource())});
					
				}
				else if(!loExists && !model.isIsDeleted())
				{																			
					ContentValues cv = getDeviceClientRelationshipContentValues(model);
					db.insert(sync_DeviceClientRelationship, null, cv);					
				}
				// Closed for each record. finally only closes the cursor of the last record when
				// an exception left it open.
				loCursor.close();
			}			
		} catch (Exception e) {
			Log.e(TAG, "insertDeviceClientRelationship()", e);
			log.error("insertDeviceClientRelationship() - ", e);
		} finally {
			if (loCursor != null && !loCursor.isClosed()) {
				loCursor.close();
			}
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
		// UserId comes from Constants.USER_ID rather than from the server object, so the current
		// user must be set before download.
		ContentValues cv = new ContentValues();
		cv.put("UserId", Constants.USER_ID);
		cv.put("DeviceId", model.getDeviceId());
		cv.put("UDID", model.getUdid());
		cv.put("DeviceName", model.getDeviceName());
		cv.put("RSSI", model.getRssi());

		// Column and getter names differ here: ScaleFirmwareVersion takes getScaleVersion and
		// BTFirmwareVersion takes getFirmwareVersion.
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
		
		// CreatedDate is filled from getCreatedTime, the only date getter here not named after its
		// column.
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

		Cursor loCursor = null;
		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
		try {			
			for (int i = 0; i < deviceClientDetails.size(); i++) {

				DeviceClientDetails model = deviceClientDetails.get(i);
				
				// Same flow as insertDeviceClientRelationship: compare GlobalTime for an existing
				// Source, update only when the server time is strictly later, and insert only a
				// missing record that is not marked deleted.
				loCursor = db.rawQuery("Select * From DeviceClientDetails where Source=?", new String[]{String.valueOf(model.getSource())});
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
														
							// A stored value shorter than 19 characters throws here and ends the
							// loop through the outer catch.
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
												
						// A parse failure leaves a date null, so the stored row is kept unchanged.
						if (date2 != null && date1 != null && date2.getTime() > date1.getTime()) {
							loUpdate = true;
						}
												
					}	
				}
				
				if(loUpdate)
				{
					// Building the values also looks up the parent relationship row by its Source.
					// Relationships must already be stored for that ID to be found; otherwise 0 is
					// written.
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
			if (loCursor != null && !loCursor.isClosed()) {
				loCursor.close();
			}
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
		// Translates the parent's Source into the local DeviceClientRelationship ID and writes it
		// back into the model too. The value is 0 when no parent row exists yet.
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
		
		// OldUUID is set only when above 0. Otherwise an update keeps the stored value and an
		// insert leaves the column unset.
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
		// Called while insertDeviceClientDetails still holds its own open handle, so this open and
		// close pair is nested inside the caller's.
		SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
		try {
			Cursor c = database.query("DeviceClientRelationship", null,"Source=?",new String[]{source}, null, null, null);
			if (c.getCount() > 0) {
				if (c.moveToFirst()) {
					// The first matching row wins. 0 stays the result when no row matches or the
					// query throws.
					result = c.getInt(c.getColumnIndex("ID"));
				}
			}
			// Closed inside try. If the query throws there is no cursor to close.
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

		Cursor loCursor = null;
		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
		try {			
			for (int i = 0; i < glucoseSetting.size(); i++) {

				GlucoseSettings model = glucoseSetting.get(i);
				
				// Settings are only updated. A Source with no stored row is skipped rather than
				// inserted.
				loCursor = db.rawQuery("Select * From GlucoseSettings where Source=?", new String[]{String.valueOf(model.getSource())});
				boolean loUpdate = false;
				
				if (loCursor.getCount() > 0) {				
					if (loCursor.moveToFirst()) {
						
						Date date1 = null;
						Date date2 = null;							
						
						SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());						
						formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
						
						try {													
							String strDate = loCursor.getString(loCursor.getColumnIndex("GlobalTime"));														
														
							// Trimmed to 19 characters before parsing. A shorter stored value
							// throws outside the inner catch and stops the loop.
							strDate = strDate.substring(0, 19);								
							date1 = formatter.parse(strDate);									
							String globalTimeServer = model.getGlobalTime();							
							date2 = formatter.parse(globalTimeServer);									
						} catch (ParseException e) {
							Log.e(TAG, "insertGlucoseSetting()", e);
							log.error("insertGlucoseSetting() - ", e);
						}
												
						if (date2 != null && date1 != null && date2.getTime() > date1.getTime()) {
							loUpdate = true;
						}
												
					}	
				}
				
				if(loUpdate)
				{
					ContentValues cv = new ContentValues();					
					cv.put("UserId", Constants.USER_ID);
					
					cv.put("DisplayUnit", model.getDisplayUnit());	
					// Each stored value is also copied into Constants, so code reading those
					// statics sees the new unit and target ranges without querying the table
					// again.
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
					
					// Keyed by Source, so any row sharing the Source takes the new values.
					db.update(sync_GlucoseSettings, cv, "Source=?", new String[]{String.valueOf(model.getSource())});										
										
					// Set only on this update path. Nothing here resets them to false.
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
			if (loCursor != null && !loCursor.isClosed()) {
				loCursor.close();
			}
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

		Cursor loCursor = null;
		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
		try {			
			for (int i = 0; i < deviceClassDurationSetting.size(); i++) {

				DeviceClassDurationSetting model = deviceClassDurationSetting.get(i);
				
				// Rows are found by Source. There is no insert path, so a Source unknown locally
				// is skipped.
				loCursor = db.rawQuery("Select * From DeviceClassDurationSettings where Source=?", new String[]{String.valueOf(model.getSource())});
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
												
						if (date2 != null && date1 != null && date2.getTime() > date1.getTime()) {
							loUpdate = true;
						}
												
					}	
				}
				
				if(loUpdate)
				{
					ContentValues cv = new ContentValues();	
					
					// Duration is written back unchanged, since this path only runs when the
					// stored and server durations already match.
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
					
					db.update(sync_DeviceClassDuration, cv, "Source=?", new String[]{String.valueOf(model.getSource())});										
														
				}				
				loCursor.close();
			}			
		} catch (Exception e) {
			Log.e(TAG, "insertDeviceClassDuration : " + e);
			log.error(TAG + ":insertDeviceClassDuration", e);
		} finally {
			if (loCursor != null && !loCursor.isClosed()) {
				loCursor.close();
			}
			if(null != db && db.isOpen()){
				DatabaseManager.getInstance().closeDatabase();
			}
		}
	}


    public void insertScaleMeasurement(ArrayList<ScaleMeasurement> scaleMeasurementList) {
        Cursor countCursor = null;
        SQLiteDatabase _database = DatabaseManager.getInstance().openDatabase();
        ContentValues contentValues = null;
        try {
            for (int j = 0; j < scaleMeasurementList.size(); j++) {
                ScaleMeasurement scaleMeasurement = scaleMeasurementList.get(j);
                String QUERY_LOAD_MEASUREMENTS = "Select * from ScaleMeasurements where Source=?";
                // Looks up the stored scale row with the same Source to decide between update and
                // insert.
                countCursor = _database.rawQuery(QUERY_LOAD_MEASUREMENTS, new String[]{String.valueOf(scaleMeasurement.getSource())});
                if (countCursor.getCount() > 0) {
                    if (countCursor.moveToFirst()) {
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
                        String localDate = countCursor.getString(countCursor.getColumnIndex("GlobalTime"));
                        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
                        Date databaseTime = null, localTime = null;
                        try {
                            // databaseTime holds the stored value and localTime the server value.
                            // A strictly later server time updates the row.
                            databaseTime = sdf.parse(localDate.substring(0, 19));
                            localTime = sdf.parse(scaleMeasurement.getGlobalTime());
                        } catch (ParseException e) {
                            Log.e(TAG, "insertScaleMeasurement()", e);
                            log.error("insertScaleMeasurement() - " ,e);
                        }
                        if (localTime != null && databaseTime != null && localTime.getTime() > databaseTime.getTime()) {
                            contentValues = insertScaleMeasurementDetails(scaleMeasurement);
                            _database.update(sync_ScaleMeasuremant, contentValues, "Source=?", new String[]{String.valueOf(scaleMeasurement.getSource())});
                        }
                    }
                } else {
                    // A record unknown locally and marked deleted on the server is skipped, so
                    // deletions never create rows.
                    if (!scaleMeasurement.getIsDeleted()) {
                        contentValues = insertScaleMeasurementDetails(scaleMeasurement);
                        _database.insert(sync_ScaleMeasuremant, null, contentValues);
                    }
                }
                // Closed for each item so each loop pass has at most one open cursor. finally
                // closes the last one if an exception left it open.
                countCursor.close();
            }
        } catch (Exception e) {
            Log.e(TAG, "insertScaleMeasurement : " + e);
            log.error(TAG + ":insertScaleMeasurement", e);
        } finally {
            if (countCursor != null && !countCursor.isClosed()) {
                countCursor.close();
            }
            if (_database != null && _database.isOpen()) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }
    }

    private ContentValues insertScaleMeasurementDetails(ScaleMeasurement measurement) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("UserId", Constants.USER_ID);
        contentValues.put("MeasurementDate", measurement.getMeasurementDate());

        // Parsed and formatted in the device zone, so only the T is swapped for a space. Example:
        // a value ending in T07:30:00 is stored ending in 07:30:00 after a space. A parse failure
        // stores an empty MeasurementTime.
        SimpleDateFormat utcFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
        String time="";
        try {
            Date date = utcFormat.parse(measurement.getMeasurementTimeWithDate()) ;
            SimpleDateFormat dfLocal = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            time = dfLocal.format(date);

        } catch (ParseException e) {
            Log.e(TAG, "insertScaleMeasurementDetails()", e);
            log.error("insertScaleMeasurementDetails() - " ,e);
        }
        contentValues.put("MeasurementTime", time);

        contentValues.put("WeightKg", measurement.getWeightKg());
        contentValues.put("WeightPound", measurement.getWeightPound());
        // Body composition values are put only when above 0. On update a zero leaves the stored
        // column unchanged, and on insert the column stays unset.
        if (measurement.getBodyFatPct() > 0) {
            contentValues.put("BodyFatPct", measurement.getBodyFatPct());
        }
        if (measurement.getBodyFatPctUpper() > 0) {
            contentValues.put("BodyFatPctUpper", measurement.getBodyFatPctUpper());
        }
        if (measurement.getBodyFatPctLower() > 0) {
            contentValues.put("BodyFatPctLower", measurement.getBodyFatPctLower());
        }
        if (measurement.getWaterPct() > 0) {
            contentValues.put("WaterPct", measurement.getWaterPct());
        }
        if (measurement.getMusclePct() > 0) {
            contentValues.put("MusclePct", measurement.getMusclePct());
        }
        if (measurement.getMusclePctUpper() > 0) {
            contentValues.put("MusclePctUpper", measurement.getMusclePctUpper());
        }
        if (measurement.getMusclePctLower() > 0) {
            contentValues.put("MusclePctLower", measurement.getMusclePctLower());
        }
        if (measurement.getBoneMassKg() > 0) {
            contentValues.put("BoneMassKg", measurement.getBoneMassKg());
        }
        if (measurement.getBoneMassPound() > 0) {
            contentValues.put("BoneMassPound", measurement.getBoneMassPound());
        }
        // BMI, BMR, AMR and the remaining fields are put every time, zero or not.
        contentValues.put("BMI", measurement.getBMI());
        contentValues.put("BMRKCal", measurement.getBMRKCal());
        contentValues.put("AMRKCal", measurement.getAMRKCal());
        contentValues.put("ActivityGrade", measurement.getActivityGrade());
        contentValues.put("Comment", measurement.getComment());
        contentValues.put("IncludeInGraph", measurement.getIncludeInGraph());
        contentValues.put("IsAddedManually", measurement.getIsAddedManually());
        contentValues.put("IsUpdatedManually", measurement.getIsUpdatedManually());
        contentValues.put("DeviceId", measurement.getDeviceId());
        contentValues.put("CreatedDate", measurement.getCreatedDate());
        contentValues.put("UpdatedDate", measurement.getUpdatedDate());
        contentValues.put("DeletedDate", measurement.getDeletedDate());
        contentValues.put("Revision", measurement.getRevision());
        contentValues.put("IsDeleted", measurement.getIsDeleted());
        contentValues.put("Impedance", measurement.getImpedance());
        contentValues.put("Source", measurement.getSource());
        contentValues.put("GlobalTime", measurement.getGlobalTime());
        contentValues.put("UpdatedSource", measurement.getUpdatedSource());
        contentValues.put("IsNewRecord", measurement.getIsNewRecord());
        return contentValues;
    }


    /**
     * Same rule as insertScaleMeasurement: update only on a strictly later server GlobalTime, and
     * insert only records not marked deleted.
     */
    public void insertMeasurements(ArrayList<BPMeasurements> measurementList) {
        Cursor countCursor = null;
        SQLiteDatabase _database = DatabaseManager.getInstance().openDatabase();
        ContentValues contentValues = null;
        try {
            for (int j = 0; j < measurementList.size(); j++) {
                BPMeasurements record = measurementList.get(j);
                String QUERY_LOAD_MEASUREMENTS = "Select * from Measurements where Source=?";
                countCursor = _database.rawQuery(QUERY_LOAD_MEASUREMENTS, new String[]{String.valueOf(record.getSource())});
                if (countCursor.getCount() > 0) {
                    if (countCursor.moveToFirst()) {
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
                        String localDate = countCursor.getString(countCursor.getColumnIndex("GlobalTime"));
                        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
                        Date databaseTime = null, localTime = null;
                        try {
                            // The stored value is trimmed to 19 characters. A shorter one throws
                            // outside the inner catch and ends the loop.
                            databaseTime = sdf.parse(localDate.substring(0, 19));
                            localTime = sdf.parse(record.getGlobalTime());
                        } catch (ParseException e) {
                            Log.e(TAG, "insertMeasurements()", e);
                            log.error("insertMeasurements() - " ,e);
                        }
                        if (localTime != null && databaseTime != null && localTime.getTime() > databaseTime.getTime()) {
                            contentValues = insertBPMeasurementDetails(record);
                            _database.update(sync_BPMeasurements, contentValues, "Source=?", new String[]{String.valueOf(record.getSource())});
                        }
                    }
                } else {
                    if (!record.isIsDeleted()) {
                        contentValues = insertBPMeasurementDetails(record);
                        _database.insert(sync_BPMeasurements, null, contentValues);
                    }
                }
                countCursor.close();
            }
        } catch (Exception e) {
            Log.e(TAG, "insertMeasurements : " + e);
            log.error(TAG + ":insertMeasurements", e);
        } finally {
            if (countCursor != null && !countCursor.isClosed()) {
                countCursor.close();
            }
            if (_database != null && _database.isOpen()) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }
    }

    /**
     * Pulse oximeter rows follow the same update or insert rule as the other measurement lists.
     * Their GlobalTime is stored in a different text form, so the comparison reads each side with
     * its own pattern.
     */
    public void insertPOMeasurements(ArrayList<POMeasurements> poMeasurementsArrayList) {
        Cursor countCursor = null;
        SQLiteDatabase _database = DatabaseManager.getInstance().openDatabase();
        ContentValues contentValues = null;
        try {
            for (int j = 0; j < poMeasurementsArrayList.size(); j++) {
                POMeasurements poMeasurements = poMeasurementsArrayList.get(j);
                String QUERY_LOAD_MEASUREMENTS = "Select * from POMeasurements where Source=?";
                countCursor = _database.rawQuery(QUERY_LOAD_MEASUREMENTS, new String[]{String.valueOf(poMeasurements.getSource())});

                if (countCursor.getCount() > 0) {
                    if (countCursor.moveToFirst()) {
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
                        SimpleDateFormat sdff = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                        sdff.setTimeZone(TimeZone.getTimeZone("UTC"));
                        String localDate = countCursor.getString(countCursor.getColumnIndex("GlobalTime"));


                        Date databaseTime = null, localTime = null;
                        try {
                            // stored value is UTC "yyyy-MM-dd HH:mm:ss"
                            databaseTime = sdff.parse(localDate);
                            // the incoming value is read in the default zone, as insertPOMeasurementDetails reads it before storing
                            localTime = sdf.parse(poMeasurements.getGlobalTime());
                        } catch (ParseException e) {
                            Log.e(TAG, "insertMeasurements()", e);
                            log.error("insertMeasurements() - " ,e);
                        }
                        // A strictly later server time overwrites the row with freshly built
                        // values, GlobalTime included.
                        if (localTime != null && databaseTime != null && localTime.getTime() > databaseTime.getTime()) {
                            contentValues = insertPOMeasurementDetails(poMeasurements);
                            _database.update(sync_POMeasurements, contentValues, "Source=?", new String[]{String.valueOf(poMeasurements.getSource())});
                        }
                    }
                } else {
                    // Deleted records unknown locally are skipped.
                    if (!poMeasurements.isIsDeleted()) {
                        contentValues = insertPOMeasurementDetails(poMeasurements);
                        _database.insert(sync_POMeasurements, null, contentValues);
                    }
                }
                countCursor.close();

            }
        } catch (Exception e) {
            Log.e(TAG, "insertPOMeasurements : " + e);
            log.error(TAG + ":insertPOMeasurements", e);
        } finally {
            if (countCursor != null && !countCursor.isClosed()) {
                countCursor.close();
            }
            if (_database != null && _database.isOpen()) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }
    }

    private ContentValues insertPOMeasurementDetails(POMeasurements poMeasurements) {
        ContentValues contentValues = new ContentValues();
        Date dt = null;
        String StartDate = "", EndDate = "";
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());

        // Both dates parse inside one try, so if either fails neither StartDate nor EndDate is
        // put.
        try {
            dt = df.parse(poMeasurements.getStartDate()) ;
            Date endDManual = df.parse(poMeasurements.getEndDate()) ;
            // Digits are literal in this pattern, so only the date is taken and the time is fixed.
            // Example: a StartDate ending in T14:20:00 is stored with 00:00:00 after the date.
            SimpleDateFormat dfLocal = new SimpleDateFormat("yyyy-MM-dd 00:00:00", Locale.getDefault());
            StartDate = dfLocal.format(dt);
            EndDate = dfLocal.format(endDManual);

            contentValues.put("StartDate", StartDate);
            contentValues.put("EndDate", EndDate);
        } catch (ParseException e) {
            Log.e(TAG, "insertBPMeasurementDetails()", e);
            log.error("insertBPMeasurementDetails() - " , e);
        }

        df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
        try {
            // The variable names are crossed, but EndTime still gets the parsed end time and
            // StartTime the parsed start time, both as yyyy-MM-dd HH:mm:ss in the device zone.
            dt = df.parse(poMeasurements.getEndTime()) ;
            Date endTM = df.parse(poMeasurements.getStartTime()) ;
            SimpleDateFormat dfLocal = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            StartDate = dfLocal.format(dt);
            EndDate = dfLocal.format(endTM);
            contentValues.put("EndTime", StartDate);
            contentValues.put("StartTime", EndDate);
        } catch (ParseException e) {
            Log.e(TAG, "insertBPMeasurementDetails()", e);
            log.error("insertBPMeasurementDetails() - " ,e);
        }
        contentValues.put("UserId", Constants.USER_ID);
        contentValues.put("DeviceClientRelationshipID", poMeasurements.getDeviceClientRelationshipId());
        contentValues.put("PulseAvgVal", poMeasurements.getPulseAvgVal());
        contentValues.put("PulseMinVal", poMeasurements.getPulseMinVal());
        contentValues.put("PulseMaxVal", poMeasurements.getPulseMaxVal());
        contentValues.put("SPO2MinVal", poMeasurements.getSPO2MinVal());
        contentValues.put("SPO2MaxVal", poMeasurements.getSPO2MaxVal());
        contentValues.put("SPO2AvgVal", poMeasurements.getSPO2AvgVal());
        contentValues.put("DeletedDate", poMeasurements.getDeletedDate());
        SimpleDateFormat globalTime = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
        Date dateRecorded = null;
        try {
            // The server GlobalTime is read in the device zone and rewritten in UTC with a space.
            // Example: in a UTC+1 zone a value ending in T10:00:00 is stored ending in 09:00:00.
            // If it fails to parse, the server text is stored as it came.
            dateRecorded = globalTime.parse(poMeasurements.getGlobalTime());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        SimpleDateFormat Sdff = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Sdff.setTimeZone(TimeZone.getTimeZone("UTC"));
        contentValues.put("GlobalTime", dateRecorded != null ? Sdff.format(dateRecorded) : poMeasurements.getGlobalTime());

        contentValues.put("UpdatedDate", poMeasurements.getUpdatedDate());
        contentValues.put("CreatedDate", poMeasurements.getCreatedDate());
        contentValues.put("IsDeleted", poMeasurements.isIsDeleted());
        contentValues.put("Revision", poMeasurements.getRevision());
        contentValues.put("Duration", poMeasurements.getDuration());
        contentValues.put("Comment", poMeasurements.getComment());
        contentValues.put("Source", poMeasurements.getSource());
        contentValues.put("IncludeInGraph", poMeasurements.isIncludeInGraph());
        contentValues.put("IsAddedManually", poMeasurements.isIsAddedManually());
        contentValues.put("IsUpdatedManually", poMeasurements.isIsUpdatedManually());
        contentValues.put("DeviceId", poMeasurements.getDeviceId());

        contentValues.put("UpdatedSource",poMeasurements.getUpdatedSource());
        return contentValues;
    }

    /**
     * Medication-taken entries use the same rule: update on a strictly later server GlobalTime,
     * and insert only records not marked deleted.
     */
    public void insertMedicationTaken(ArrayList<MedicationTaken> medicationTakenArrayList) {
        Cursor countCursor = null;
        SQLiteDatabase _database = DatabaseManager.getInstance().openDatabase();
        ContentValues contentValues = null;
        try {
            for (int j = 0; j < medicationTakenArrayList.size(); j++) {
                MedicationTaken medicationTaken = medicationTakenArrayList.get(j);
                String QUERY_LOAD_MEASUREMENTS = "Select * from MedicationTaken where Source=?";

                countCursor = _database.rawQuery(QUERY_LOAD_MEASUREMENTS, new String[]{String.valueOf(medicationTaken.getSource())});
                if (countCursor.getCount() > 0) {
                    if (countCursor.moveToFirst()) {


                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
                        String localDate = countCursor.getString(countCursor.getColumnIndex("GlobalTime"));
                        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
                        Date localTime = null, databaseTime = null;
                        try {
                            // databaseTime holds the stored value and localTime the server value,
                            // both read as UTC.
                            databaseTime = sdf.parse(localDate.substring(0, 19));
                            localTime = sdf.parse(medicationTaken.getGlobalTime());
                        } catch (ParseException e) {
                            Log.e(TAG, "insertMedications()", e);
                            log.error("insertMedications() - " ,e);
                        }
                        if (localTime != null && databaseTime != null && localTime.getTime() > databaseTime.getTime()) {
                            contentValues = insertMedicationTakenDetails(medicationTaken);
                            _database.update(sync_MedicationTaken, contentValues, "Source=?", new String[]{String.valueOf(medicationTaken.getSource())});
                        }
                    }
                } else {
                    if (!medicationTaken.getIsDeleted()) {
                        contentValues = insertMedicationTakenDetails(medicationTaken);
                        _database.insert(sync_MedicationTaken, null, contentValues);
                    }
                }
                countCursor.close();
            }
        } catch (Exception e) {
            Log.e(TAG, "insertMedications : " + e);
            log.error(TAG + ":insertMedications", e);
        } finally {
            if (countCursor != null && !countCursor.isClosed()) {
                countCursor.close();
            }
            if (_database != null && _database.isOpen()) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }
    }

    private ContentValues insertMedicationTakenDetails(MedicationTaken medicationTaken) {
        ContentValues contentValues = new ContentValues();

        contentValues.put("UserId", Constants.USER_ID);

        contentValues.put("MedicationName", medicationTaken.getMedicationName());
        contentValues.put("Strength", medicationTaken.getStrength());
        contentValues.put("StrengthUnit", medicationTaken.getStrengthUnit());
        contentValues.put("Dose", medicationTaken.getDose());
        contentValues.put("DoseUnit", medicationTaken.getDoseUnit());
        contentValues.put("HowTaken", medicationTaken.getHowTaken());
        contentValues.put("HowOftenTaken", medicationTaken.getHowOftenTaken());
        contentValues.put("ReasonForTaking", medicationTaken.getReasonForTaking());
        contentValues.put("Note", medicationTaken.getNote());
        contentValues.put("CreatedDate", medicationTaken.getCreatedDate());
        contentValues.put("UpdatedDate", medicationTaken.getUpdatedDate());
        contentValues.put("UpdatedSource", medicationTaken.getUpdatedSource());
        contentValues.put("DeletedDate", medicationTaken.getDeletedDate());
        contentValues.put("IsDeleted", medicationTaken.getIsDeleted());
        contentValues.put("Source", medicationTaken.getSource());
        contentValues.put("GlobalTime",medicationTaken.getGlobalTime());
        contentValues.put("Revision", medicationTaken.getRevision());
        contentValues.put("MedicationSource", medicationTaken.getMedicationSource());
        Date dateFrom = null, dateTo = null;
        // Date and time are read as UTC and written in the device zone. Example: in a UTC+2 zone a
        // time ending in T08:00:00 is stored ending in 10:00:00.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
        df.setTimeZone(TimeZone.getTimeZone("UTC"));
        // Both values parse inside one try, so if either fails neither MedicationTakenDate nor
        // MedicationTakenTime is put.
        try {
            dateFrom = df.parse(medicationTaken.getMedicationDate());
            dateTo = df.parse(medicationTaken.getMedicationTime());

            SimpleDateFormat dfLocal = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            String startDate = dfLocal.format(dateFrom);
            String endDate = dfLocal.format(dateTo);

            contentValues.put("MedicationTakenDate", startDate);
            contentValues.put("MedicationTakenTime", endDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return contentValues;
    }

    /**
     * Formats a date as yyyy-MM-dd HH:mm:ss, in UTC when isUTC is true and in the device zone
     * otherwise. Only the local branch checks for null and returns "" then. A null date with isUTC
     * true reaches SimpleDateFormat.format, which throws.
     */
    public String stringFromDateFull(Date date, boolean isUTC) {
        Calendar cal = Calendar.getInstance();
        if (isUTC) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date dateRecorded = date;
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
            return sdf.format(dateRecorded);
        } else {
            if (date != null) {
                try {
                    // The Calendar round trip yields the same instant, so the result equals
                    // formatting date directly.
                    cal.setTime(date);
                    Date dateRecorded = cal.getTime();
                    SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                    return df.format(dateRecorded);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return "";
    }

    private ContentValues insertBPMeasurementDetails(BPMeasurements bpmeasurements) {
        int MAD = 0;
        ContentValues contentValues = new ContentValues();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
        String date = "";

        contentValues.put("UserId", Constants.USER_ID);

        try {
            // MeasurementDate keeps only the calendar day in the device zone. If parsing fails it
            // is stored as an empty string.
            java.util.Date utilDate = simpleDateFormat.parse(bpmeasurements.getMeasurementDate());
            SimpleDateFormat format1 = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            date = format1.format(utilDate);
        } catch (ParseException e) {
            Log.e(TAG, "insertBPMeasurementDetails()", e);
            log.error("insertBPMeasurementDetails() - ", e);
        }
        contentValues.put("MeasurementDate", date);
        String dateTime = "";

        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
        try {
            // MeasurementTime keeps the full date and time with a space instead of T.
            Date date2 = dateFormat.parse(bpmeasurements.getMeasurementTimeWithDate());
            SimpleDateFormat format_time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            dateTime = format_time.format(date2);
        } catch (ParseException e) {
            Log.e(TAG, "insertBPMeasurementDetails()", e);
            log.error("insertBPMeasurementDetails() - ", e);
        }


        int diastolic = bpmeasurements.getDiastolic();
        int systolic = bpmeasurements.getSystolic();
        // mean arterial pressure: diastolic plus a third of the pulse pressure
        double $mad = diastolic + (systolic - diastolic) * (1.0 / 3.0);
        try {
            // Example: systolic 120 and diastolic 80 give 80 + 40/3 = 93.33, which rounds to 93.
            MAD = (int) Math.round($mad);
        } catch (Exception ex) {
            Log.e(TAG, "insertBPMeasurementDetails()", ex);
            log.error("insertBPMeasurementDetails() - ", ex);
            MAD = (int) Math.round(diastolic + (systolic - diastolic + 1) * (1.0 / 3.0));
        }

        contentValues.put("MeasurementTime", dateTime);
        contentValues.put("Systolic", systolic);
        contentValues.put("Diastolic", diastolic);
        contentValues.put("Pulse", bpmeasurements.getPulse());
        contentValues.put("Comment", bpmeasurements.getComment());
        contentValues.put("IncludeInGraph", bpmeasurements.isIncludeInGraph());
        contentValues.put("IsAddedManually", bpmeasurements.isIsAddedManually());
        contentValues.put("IsUpdatedManually", bpmeasurements.isIsUpdatedManually());
        contentValues.put("DeviceId", bpmeasurements.getDeviceId());
        // The duration text is translated to the local DeviceClassDurationSettings ID for the
        // current user. The value is 0 when none matches.
        contentValues.put("DeviceClassDurationSettingId", getDeviceDurationId(bpmeasurements.getDeviceDuration()));
        contentValues.put("HeartRhythmDisorder", bpmeasurements.isHeartRhythmDisturbance());
        contentValues.put("RestingIndicator", bpmeasurements.getRestIndicator());
        contentValues.put("CreatedDate", bpmeasurements.getCreatedDate());
        contentValues.put("UpdatedDate", bpmeasurements.getUpdatedDate());
        contentValues.put("Revision", bpmeasurements.getRevision());
        contentValues.put("DeletedDate", bpmeasurements.getDeletedDate());
        contentValues.put("IsDeleted", bpmeasurements.isIsDeleted());
        contentValues.put("MAD", MAD);
        contentValues.put("Source", bpmeasurements.getSource());
        contentValues.put("GlobalTime", bpmeasurements.getGlobalTime());
        contentValues.put("UpdatedSource", bpmeasurements.getUpdatedSource());
        contentValues.put("IsNewRecord", bpmeasurements.isIsNewRecord());

        return contentValues;
    }


    /**
     * Two-phase glucose download. It first decides for each item whether it updates a row,
     * replaces a duplicate or is new, and then writes all inserts and all updates in two batches.
     * Every lookup opens and closes the database on its own.
     */
    public void insertGlucoseMeasurement1(ArrayList<GlucoseMeasurements> mArrayList) {
        ArrayList<GlucoseMeasurements> insertArraylist = new ArrayList<GlucoseMeasurements>();
        ArrayList<GlucoseMeasurements> updateArraylist = new ArrayList<GlucoseMeasurements>();
        for (GlucoseMeasurements item : mArrayList) {
            SimpleDateFormat format0 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
            format0.setTimeZone(TimeZone.getTimeZone("UTC"));
            Date date0 = null;
            // Looks up by Source despite the method name. Rows marked deleted count as missing and
            // give null.
            String date00 = checkMeasurementAlreadyExists(item.getSource());
            if (date00 != null) {
                Date storedDate = null;
                try {
                    // The stored time is parsed without trimming. Parsing reads only up to the
                    // seconds, so trailing milliseconds are ignored.
                    storedDate = format0.parse(date00);
                    date0 = format0.parse(item.getGlobalTime());
                } catch (ParseException ex) {
                    Log.e(TAG, "insertGlucoseMeasurement()", ex);
                    log.error("insertGlucoseMeasurement() - ", ex);
                }
                if (date0 != null && storedDate != null && date0.getTime() > storedDate.getTime()) {
                    updateArraylist.add(item);
                }
            } else {
                // No live row has this Source, so the next step looks for another live row of the
                // user with the same time and mmol value.
                GlucoseMeasurements glucoseMeasurements = checkDuplicateForInsertWhileSync(item);
                if (glucoseMeasurements.getGlucoseMeasurementID() > 0) {
                    // Duplicate Found

                    SimpleDateFormat format1 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
                    format1.setTimeZone(TimeZone.getTimeZone("UTC"));
                    Date date1 = null;
                    try {
                        date1 = format1.parse(glucoseMeasurements.getGlobalTime());
                        String s = item.getGlobalTime();
                        date0 = format1.parse(s);
                    } catch (ParseException ex) {
                        Log.e(TAG, "insertGlucoseMeasurement()", ex);
                        log.error("insertGlucoseMeasurement() - ", ex);
                    }
                    // replace the stored duplicate when the incoming record is newer
                    if (date0 != null && date1 != null && date0.getTime() > date1.getTime()) {
                        // The replaced row is marked deleted and queued for upload at once. The
                        // new item is only written after the loop.
                        deleteMeasurement(glucoseMeasurements);

                        insertArraylist.add(item);
                    }

                } else {
                    // Without a stored row or a duplicate, a record marked deleted is dropped.
                    if (!item.isIsDeleted()) {
                        insertArraylist.add(item);
                    }
                }
            }
        }

        // Inserts run before updates. An item never lands in both lists, since each item takes a
        // single branch.
        if (insertArraylist.size() > 0) {
            insertGlucoseMeasurementForSync(insertArraylist);
        }
        if (updateArraylist.size() > 0) {
            updateGlucoseMeasurementForSync(updateArraylist);
        }

    }


    /**
     * Single-pass glucose download with the usual rule, writing each item as it is checked. Unlike
     * insertGlucoseMeasurement1 it does no duplicate search by time and value.
     */
    public void insertGlucoseMeasurement(ArrayList<GlucoseMeasurements> mArrayList) {
        Cursor cursor = null;
        SQLiteDatabase sqLiteDatabase = DatabaseManager.getInstance().openDatabase();
        try {
            for (int i = 0; i < mArrayList.size(); i++) {

                GlucoseMeasurements glucoseMeasurements = mArrayList.get(i);
                cursor = sqLiteDatabase.rawQuery("Select * from GlucoseMeasurements where Source=?",
                        new String[]{String.valueOf(glucoseMeasurements.getSource())});
                if (cursor.getCount() > 0 && cursor.moveToFirst()) { // update

                    Date dateFromDB = null;
                    Date date1 = null;
                    SimpleDateFormat format1 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
                    format1.setTimeZone(TimeZone.getTimeZone("UTC"));
                    try {
                        String globalTimeFromDB = cursor.getString(cursor.getColumnIndex("GlobalTime"));
                        // A stored value shorter than 19 characters throws here and ends the loop
                        // through the outer catch.
                        globalTimeFromDB = globalTimeFromDB.substring(0, 19);
                        dateFromDB = format1.parse(globalTimeFromDB);


                        date1 = format1.parse(glucoseMeasurements.getGlobalTime());

                    } catch (ParseException ex) {
                        Log.e(TAG, "insertGlucoseMeasurement()", ex);
                        log.error("insertGlucoseMeasurement() - ", ex);
                    }
                    if (date1 != null && dateFromDB != null && date1.getTime() > dateFromDB.getTime()) {
                        ContentValues contentValues = insertGlucoseMeasurementDetails(glucoseMeasurements);
                        sqLiteDatabase.update(sync_GlucoseMeasurement, contentValues, "Source=?",
                                new String[]{String.valueOf(glucoseMeasurements.getSource())});
                    }

                } else {  // insert
                    if (!glucoseMeasurements.isIsDeleted()) {
                        ContentValues contentValues = insertGlucoseMeasurementDetails(glucoseMeasurements);
                        sqLiteDatabase.insert(sync_GlucoseMeasurement, null, contentValues);
                    }
                }
                cursor.close();
            }

        } catch (Exception e) {
            Log.e(TAG, "insertGlucoseMeasurement : " + e);
            log.error(TAG + ":insertGlucoseMeasurement", e);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            if (sqLiteDatabase != null && sqLiteDatabase.isOpen()) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }
    }


    private ContentValues insertGlucoseMeasurementDetails(GlucoseMeasurements glucoseMeasurements) {
        ContentValues contentValues = new ContentValues();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
        String date = "";

        contentValues.put("UserId", Constants.USER_ID);

        try {
            // MeasurementDate is stored with full date and time, the same text as MeasurementTime,
            // both in the device zone with a space instead of T.
            java.util.Date utilDate = simpleDateFormat.parse(glucoseMeasurements.getMeasurementTimeWithDate());
            SimpleDateFormat format1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            date = format1.format(utilDate);
        } catch (ParseException e) {
            Log.e(TAG, "insertGlucoseMeasurementDetails()", e);
            log.error("insertGlucoseMeasurementDetails() - ", e);
        }
        contentValues.put("MeasurementDate", date);
        String dateTime = "";

        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
        try {
            Date date2 = dateFormat.parse(glucoseMeasurements.getMeasurementTimeWithDate());
            SimpleDateFormat format_time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            dateTime = format_time.format(date2);
        } catch (ParseException e) {
            Log.e(TAG, "insertGlucoseMeasurementDetails()", e);
            log.error("insertGlucoseMeasurementDetails() - ", e);
        }

        // Rounds mmol to one decimal. Example: 5.56 becomes round(55.6) = 56, then 5.6.
        double sugarLevelMMOL = Math.round(glucoseMeasurements.getSugarLevelMMOLL() * 10.0) / 10.0;

        contentValues.put("MeasurementTime", dateTime);
        contentValues.put("SugarLevel_mgdl", glucoseMeasurements.getSugarLevelMgDL());
        contentValues.put("SugarLevel_mmol", sugarLevelMMOL);
        contentValues.put("Comment", glucoseMeasurements.getComment());
        contentValues.put("IncludeInGraph", glucoseMeasurements.isIncludeInGraph());
        contentValues.put("IsAddedManually", glucoseMeasurements.isIsAddedManually());
        contentValues.put("IsUpdatedManually", glucoseMeasurements.isIsUpdatedManually());
        contentValues.put("DeviceId", glucoseMeasurements.getDeviceId());
        contentValues.put("DeviceClassDurationSettingId", getDeviceDurationId(glucoseMeasurements.getDeviceDuration()));
        contentValues.put("Marking", glucoseMeasurements.getMarking());
        contentValues.put("CreatedDate", glucoseMeasurements.getCreatedDate());
        contentValues.put("UpdatedDate", glucoseMeasurements.getUpdatedDate());
        contentValues.put("Revision", glucoseMeasurements.getRevision());
        contentValues.put("DeletedDate", glucoseMeasurements.getDeletedDate());
        contentValues.put("IsDeleted", glucoseMeasurements.isIsDeleted());
        contentValues.put("Source", glucoseMeasurements.getSource());
        contentValues.put("GlobalTime", glucoseMeasurements.getGlobalTime());
        contentValues.put("UpdatedSource", glucoseMeasurements.getUpdatedSource());
        contentValues.put("IsNewRecord", glucoseMeasurements.isIsNewRecord());

        contentValues.put("DeviceClientRelationshipId", glucoseMeasurements.getDeviceClientRelationshipId());
        contentValues.put("SerialNumber", glucoseMeasurements.getSerialNumber());

        contentValues.put("hBA1c", glucoseMeasurements.gethBA1c());
        contentValues.put("BreadUnits", glucoseMeasurements.getBreadUnits());
        contentValues.put("Insulin", glucoseMeasurements.getInsulin());
        contentValues.put("InsulinLong", glucoseMeasurements.getInsulinLong());


        return contentValues;
    }

    /**
     * Returns the DeviceClassDurationSettingId of the first row matching this duration text for
     * the current user. The value is 0 when none matches or the query fails.
     */
    private int getDeviceDurationId(String duration) {
        SQLiteDatabase sqLiteDatabase = DatabaseManager.getInstance().openDatabase();
        int deviceDurationId = 0;

        try {
            Cursor cursor = sqLiteDatabase.query("DeviceClassDurationSettings", null, "UserId=? AND Duration=?", new String[]{Constants.USER_ID + "", duration}, null, null, null);
            if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                deviceDurationId = cursor.getInt(cursor.getColumnIndex("DeviceClassDurationSettingId"));
            }
            cursor.close();

        } catch (Exception e) {
            Log.e(TAG, "getDeviceDurationId : " + e);
            log.error(TAG + ":getDeviceDurationId", e);
        } finally {
            if (sqLiteDatabase != null && sqLiteDatabase.isOpen()) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }
        return deviceDurationId;
    }

    /**
     * Medication entries follow the same rule: update on a strictly later server GlobalTime, and
     * insert only records not marked deleted.
     */
    public void insertMedications(ArrayList<com.obbetia.connect.healthmanager.core.json.Medication> medicationObjArrayList) {
        Cursor cursor = null;
        SQLiteDatabase sqLiteDatabase = DatabaseManager.getInstance().openDatabase();
        try {
            for (int i = 0; i < medicationObjArrayList.size(); i++) {

                com.obbetia.connect.healthmanager.core.json.Medication medication = medicationObjArrayList.get(i);
                cursor = sqLiteDatabase.rawQuery("Select * from Medication where Source=?",
                        new String[]{String.valueOf(medication.getSource())});

                ContentValues contentValues;
                if (cursor.getCount() > 0 && cursor.moveToFirst()) { // update

                    Date dateFromDB = null;
                    Date date1 = null;
                    SimpleDateFormat format1 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
                    format1.setTimeZone(TimeZone.getTimeZone("UTC"));
                    try {
                        String globalTimeFromDB = cursor.getString(cursor.getColumnIndex("GlobalTime"));
                        // Trimmed to 19 characters. A shorter stored value throws outside the
                        // inner catch and ends the loop.
                        globalTimeFromDB = globalTimeFromDB.substring(0, 19);
                        dateFromDB = format1.parse(globalTimeFromDB);


                        date1 = format1.parse(medication.getGlobalTime());

                    } catch (ParseException ex) {
                        Log.e(TAG, "insertMedications()", ex);
                        log.error("insertMedications() - ", ex);
                    }
                    if (date1 != null && dateFromDB != null && date1.getTime() > dateFromDB.getTime()) {
                        contentValues = insertMedicationDetails(medication);
                        sqLiteDatabase.update(sync_Medication, contentValues, "Source=?",
                                new String[]{String.valueOf(medication.getSource())});
                    }


                } else {
                    if (!medication.getIsDeleted()) {
                        contentValues = insertMedicationDetails(medication);
                        sqLiteDatabase.insert(sync_Medication, null, contentValues);
                    }
                }
                cursor.close();
            }

        } catch (Exception e) {
            Log.e(TAG, "insertMedications : " + e);
            log.error(TAG + ":insertMedications", e);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            if (sqLiteDatabase != null && sqLiteDatabase.isOpen()) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }
    }

    private ContentValues insertMedicationDetails(com.obbetia.connect.healthmanager.core.json.Medication medication) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("UserId", Constants.USER_ID);

        contentValues.put("MedicationName", medication.getMedicationName());
        contentValues.put("Strength", medication.getStrength());
        contentValues.put("StrengthUnit", medication.getStrengthUnit());
        contentValues.put("Dose", medication.getDose());
        contentValues.put("DoseUnit", medication.getDoseUnit());
        contentValues.put("HowTaken", medication.getHowTaken());
        contentValues.put("HowOftenTaken", medication.getHowOftenTaken());
        contentValues.put("ReasonForTaking", medication.getReasonForTaking());
        contentValues.put("Note", medication.getNote());
        contentValues.put("CreatedDate", medication.getCreatedDate());
        contentValues.put("UpdatedDate", medication.getUpdatedDate());
        contentValues.put("UpdatedSource", medication.getUpdatedSource());
        contentValues.put("DeletedDate", medication.getDeletedDate());
        contentValues.put("IsDeleted", medication.getIsDeleted());
        contentValues.put("Source", medication.getSource());
        contentValues.put("GlobalTime", medication.getGlobalTime());
        contentValues.put("Revision", medication.getRevision());
        contentValues.put("IsNewRecord", medication.getIsNewRecord());

        return contentValues;
    }

    /**
     * Master medication list keyed by MasterMedicationId. An existing row is always overwritten
     * with no time check, even by a deleted entry, and a missing row is inserted only when the
     * entry is not deleted.
     */
    public void insertMasterMedication(ArrayList<MasterMedication> masterMedicationObjArrayList) {
        SQLiteDatabase sqLiteDatabase = DatabaseManager.getInstance().openDatabase();
        try {
            for (int i = 0; i < masterMedicationObjArrayList.size(); i++) {
                MasterMedication masterMedication = masterMedicationObjArrayList.get(i);

                ContentValues contentValues = new ContentValues();
                contentValues.put("MasterMedicationId", masterMedication.getMedicationId());
                contentValues.put("MedicationName", masterMedication.getMedicationName());
                contentValues.put("CreatedDate", masterMedication.getCreatedDate());
                contentValues.put("UpdatedDate", masterMedication.getUpdatedDate());
                contentValues.put("Revision", masterMedication.getRevision());
                contentValues.put("DeletedDate", masterMedication.getDeletedDate());
                contentValues.put("IsDeleted", masterMedication.getIsDeleted());

                // The ID is concatenated into the query, so it must be numeric.
                Cursor cursor = sqLiteDatabase.rawQuery("select * from MedicationMaster where MasterMedicationId=" + masterMedication.getMedicationId(), null);
                if (cursor.getCount() > 0 && cursor.moveToFirst()) { // update
                    sqLiteDatabase.update(sync_MasterMedication, contentValues, "MasterMedicationId=" + masterMedication.getMedicationId(), null);
                } else { // insert
                    if (!masterMedication.getIsDeleted()) {
                        sqLiteDatabase.insert(sync_MasterMedication, null, contentValues);
                    }
                }
                cursor.close();
            }

        } catch (Exception e) {
            Log.e(TAG, "insertMasterMedication : " + e);
            log.error(TAG + ":insertMasterMedication", e);
        } finally {
            if (sqLiteDatabase != null && sqLiteDatabase.isOpen()) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }
    }

    /**
     * Lookup masters are matched by Name rather than by ID. An existing name is overwritten, so
     * when the list holds the same name twice, the later entry is the one kept.
     */
    public void insertLookupMaster(ArrayList<LookUpMaster> lookUpMasterObjArrayList) {
        SQLiteDatabase sqLiteDatabase = DatabaseManager.getInstance().openDatabase();
        try {
            for (int i = 0; i < lookUpMasterObjArrayList.size(); i++) {
                LookUpMaster lookUpMaster = lookUpMasterObjArrayList.get(i);

                ContentValues contentValues = new ContentValues();
                contentValues.put("LookupMasterId", lookUpMaster.getLookupMasterId());
                contentValues.put("Name", lookUpMaster.getName());
                contentValues.put("Description", lookUpMaster.getDescription());
                contentValues.put("ValueFormat", lookUpMaster.getValueFormat());
                contentValues.put("CreatedDate", lookUpMaster.getCreatedDate());
                contentValues.put("UpdatedDate", lookUpMaster.getUpdatedDate());
                contentValues.put("Revision", lookUpMaster.getRevision());
                contentValues.put("DeletedDate", lookUpMaster.getDeletedDate());
                contentValues.put("IsDeleted", lookUpMaster.getIsDeleted());

                Cursor cursor = sqLiteDatabase.rawQuery("select * from LookUpMaster where Name=?",
                        new String[]{String.valueOf(lookUpMaster.getName())});
                if (cursor.getCount() > 0) { // update
                    sqLiteDatabase.update(sync_LookUpMaster, contentValues, "Name=?",
                            new String[]{String.valueOf(lookUpMaster.getName())});
                } else { // insert
                    if (!lookUpMaster.getIsDeleted()) {
                        sqLiteDatabase.insert(sync_LookUpMaster, null, contentValues);
                    }
                }
                cursor.close();
            }

        } catch (Exception e) {
            Log.e(TAG, "insertLookupMaster : " + e);
            log.error(TAG + ":insertLookupMaster", e);
        } finally {
            if (sqLiteDatabase != null && sqLiteDatabase.isOpen()) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }
    }

	/**
	 * Lookup details: the existence check uses both LookupDetailsId and LookupMasterId, while the
	 * update matches on LookupDetailsId alone. Deleted entries are inserted like any other.
	 */
	public void insertLookupDetails(ArrayList<LookupDetails> arrLookupDetails) {
		SQLiteDatabase dbCon = DatabaseManager.getInstance().openDatabase();
		try {
			ContentValues cvInsertLookupDetails = null;

			for (int i = 0; i < arrLookupDetails.size(); i++) {
				LookupDetails lookupDetails = arrLookupDetails.get(i);

				cvInsertLookupDetails = new ContentValues();
				cvInsertLookupDetails.put("LookupDetailsId", lookupDetails.getLookupDetailsId());
				cvInsertLookupDetails.put("LookupMasterId", lookupDetails.getLookupMasterId());
				cvInsertLookupDetails.put("Culture", lookupDetails.getCulture());
				cvInsertLookupDetails.put("Description", lookupDetails.getDescription());
				cvInsertLookupDetails.put("Value", lookupDetails.getValue());
				cvInsertLookupDetails.put("DisplayText", lookupDetails.getDisplayText());
				cvInsertLookupDetails.put("PrintText", lookupDetails.getPrintText());
				cvInsertLookupDetails.put("Sequence", lookupDetails.getSequence()); 
				cvInsertLookupDetails.put("IsDefault", lookupDetails.getIsDefault());
				cvInsertLookupDetails.put("CreatedDate", lookupDetails.getCreatedDate());
				cvInsertLookupDetails.put("UpdatedDate", lookupDetails.getUpdatedDate());
				cvInsertLookupDetails.put("Revision", lookupDetails.getRevision());
				cvInsertLookupDetails.put("DeletedDate", lookupDetails.getDeletedDate());
				cvInsertLookupDetails.put("IsDeleted", lookupDetails.getIsDeleted());

				Cursor c = dbCon.query(sync_LookupDetails, null, "LookupDetailsId=? AND LookupMasterId=?", new String[]{lookupDetails.getLookupDetailsId() + "", lookupDetails.getLookupMasterId() + ""}, null, null, null);

				if (c.getCount() > 0 && c.moveToFirst()) {
					// Every row sharing this LookupDetailsId is updated, whatever its
					// LookupMasterId.
					dbCon.update(sync_LookupDetails, cvInsertLookupDetails, "LookupDetailsId=" + lookupDetails.getLookupDetailsId(), null);
				} else {
					dbCon.insert(sync_LookupDetails, null, cvInsertLookupDetails);
				}

				c.close();
			}

		} catch (Exception e) {
			Log.e(TAG, "insertLookupDetails : " + e);
			log.error(TAG + ":insertLookupDetails", e);
		} finally {
			if (dbCon != null && dbCon.isOpen()) {
				DatabaseManager.getInstance().closeDatabase();
			}
		}
	}

	/**
	 * Links between medications and measurements, matched by Source with the usual update rule.
	 * Building the values resolves each linked record's Source to its local ID, so the linked
	 * tables must already hold those rows; otherwise 0 is stored.
	 */
	public void insertMeasurementMedicationRef(ArrayList<MeasurementMedicationRef> arrMeasurementMedicationRef) {

		Cursor c = null;
		SQLiteDatabase dbCon = DatabaseManager.getInstance().openDatabase();
		try {

			for (int i = 0; i < arrMeasurementMedicationRef.size(); i++) {
				MeasurementMedicationRef objMeasurementMedicationRef = arrMeasurementMedicationRef.get(i);
				c = dbCon.rawQuery("Select * from MeasurementMedicationRef where Source=?", new String[]{String.valueOf(objMeasurementMedicationRef.getSource())});

				if (c.getCount() > 0 && c.moveToFirst()) {

					Date globalTimeDateFromDB = null;
					Date globalTimeDateFromService = null;

					SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
					format.setTimeZone(TimeZone.getTimeZone("UTC"));
					try {
						String cDateString = c.getString(c.getColumnIndex("GlobalTime"));
						// The stored time is trimmed to 19 characters. A shorter value throws
						// outside the inner catch and ends the loop.
						globalTimeDateFromDB = format.parse(cDateString.substring(0, 19));
						globalTimeDateFromService = format.parse(objMeasurementMedicationRef.getGlobalTime());
					} catch (ParseException e) {
						Log.e(TAG, "insertMeasurementMedicationRef()", e);
						log.error("insertMeasurementMedicationRef() - ", e);
					}

					// Only overwrite the stored row when the server copy is newer
					if (globalTimeDateFromService != null && globalTimeDateFromDB != null && globalTimeDateFromService.getTime() > globalTimeDateFromDB.getTime()) {
						ContentValues cvInsertMeasurementMedicationRef = insertMeasurementMedicationRefDetails(objMeasurementMedicationRef);
						dbCon.update(sync_MeasurementMedicationRef, cvInsertMeasurementMedicationRef, "Source=?", new String[]{String.valueOf(objMeasurementMedicationRef.getSource())});
					}

				} else {
					// A link unknown locally and marked deleted is skipped.
					if (!objMeasurementMedicationRef.isIsDeleted()) {
						ContentValues cvInsertMeasurementMedicationRef = insertMeasurementMedicationRefDetails(objMeasurementMedicationRef);
						dbCon.insert(sync_MeasurementMedicationRef, null, cvInsertMeasurementMedicationRef);
					}
				}
				c.close();
			}
		} catch (Exception e) {
			Log.e(TAG, "insertMeasurementMedicationRef : " + e);
			log.error(TAG + ":insertMeasurementMedicationRef", e);
		} finally {
			if (c != null && !c.isClosed()) {
				c.close();
			}
			if (dbCon != null && dbCon.isOpen()) {
				DatabaseManager.getInstance().closeDatabase();
			}
		}
	}

	private ContentValues insertMeasurementMedicationRefDetails(MeasurementMedicationRef objMeasurementMedicationRef) {
		ContentValues cvInsertMeasurementMedicationRef = new ContentValues();
		// MedicationId is looked up by MedicationRecordSource only when the server MedicationId is
		// above 0. Otherwise 0 is stored.
		cvInsertMeasurementMedicationRef.put("MedicationId", objMeasurementMedicationRef.getMedicationId() > 0 ? getMedicationID(objMeasurementMedicationRef.getMedicationRecordSource()) : 0);

		// The glucose, blood pressure and scale sources are read without a null check, so they
		// must be non-null strings, empty when unused. A null throws NullPointerException, which
		// the caller's catch turns into stopping the rest of its list. The pulse oximeter,
		// activity and sleep sources may be null.
		if (objMeasurementMedicationRef.getGlucoseMeasurementRecordSource().length() > 0) {				
			cvInsertMeasurementMedicationRef.put("GlucoseMeasurementId", getGlucoseMeasurementID(objMeasurementMedicationRef.getGlucoseMeasurementRecordSource()));
		}
		if (objMeasurementMedicationRef.getPulseOximeterRecordSource() != null && objMeasurementMedicationRef.getPulseOximeterRecordSource().length() > 0) {				
			cvInsertMeasurementMedicationRef.put("POMeasurementId", getPOMeasurementID(objMeasurementMedicationRef.getPulseOximeterRecordSource()));
		}
		
		
		if (objMeasurementMedicationRef.getBPMeasurementsRecordSource().length() > 0) { 
			cvInsertMeasurementMedicationRef.put("MeasurementID", getBPMeasurementID(objMeasurementMedicationRef.getBPMeasurementsRecordSource()));
		}
		
		if (objMeasurementMedicationRef.getScaleMeasurementRecordSource().length() > 0) {  
			cvInsertMeasurementMedicationRef.put("ScaleMeasurementID", getScaleMeasurementID(objMeasurementMedicationRef.getScaleMeasurementRecordSource()));
		}  
		
		if (objMeasurementMedicationRef.getASMeasurementDetailsRecordSource() != null && objMeasurementMedicationRef.getASMeasurementDetailsRecordSource().length() > 0) {  
			cvInsertMeasurementMedicationRef.put("ASMeasurementDetailID", getASMeasurementDetailID(objMeasurementMedicationRef.getASMeasurementDetailsRecordSource()));
		}
		
		if (objMeasurementMedicationRef.getSleepMasterRecordSource() != null && objMeasurementMedicationRef.getSleepMasterRecordSource().length() > 0) {  
			cvInsertMeasurementMedicationRef.put("SleepMasterId", getSleepMeasurementID(objMeasurementMedicationRef.getSleepMasterRecordSource()));
		}
		
		// The link belongs to the current user, whatever user the server object came with.
		cvInsertMeasurementMedicationRef.put("UserId", Constants.USER_ID);
		cvInsertMeasurementMedicationRef.put("Dose", objMeasurementMedicationRef.getDose());
		cvInsertMeasurementMedicationRef.put("DoseUnit", objMeasurementMedicationRef.getDoseUnit());
		cvInsertMeasurementMedicationRef.put("HowOftenTaken", objMeasurementMedicationRef.getHowOftenTaken());
		cvInsertMeasurementMedicationRef.put("CreatedDate", objMeasurementMedicationRef.getCreatedDate());
		cvInsertMeasurementMedicationRef.put("UpdatedDate", objMeasurementMedicationRef.getUpdatedDate());
		cvInsertMeasurementMedicationRef.put("UpdatedSource", objMeasurementMedicationRef.getUpdatedSource());
		cvInsertMeasurementMedicationRef.put("DeletedDate", objMeasurementMedicationRef.getDeletedDate());
		cvInsertMeasurementMedicationRef.put("IsDeleted", objMeasurementMedicationRef.isIsDeleted());
		cvInsertMeasurementMedicationRef.put("Source", objMeasurementMedicationRef.getSource());
		cvInsertMeasurementMedicationRef.put("GlobalTime", objMeasurementMedicationRef.getGlobalTime());
		cvInsertMeasurementMedicationRef.put("Revision", objMeasurementMedicationRef.getRevision());
		cvInsertMeasurementMedicationRef.put("IsNewRecord", objMeasurementMedicationRef.isIsNewRecord());
		return cvInsertMeasurementMedicationRef;
	}

	/**
	 * Each get...ID helper below follows one pattern: query one ID column by Source, take the
	 * first row, and return 0 when no row matches or the query throws. Each opens and closes the
	 * database while insertMeasurementMedicationRef still holds its own handle.
	 */
	private int getMedicationID(String Source) {
		SQLiteDatabase dbCon = DatabaseManager.getInstance().openDatabase();
		int MedicationID = 0;
		try {

			Cursor c = dbCon.query("Medication", new String[] { "MedicationId" }, "Source=?", new String[] { Source }, null, null, null);

			if (c.getCount() > 0) {
				if (c.moveToFirst()) {
					MedicationID = c.getInt(c.getColumnIndex("MedicationId"));
				}
			}
			c.close();
		} catch (Exception e) {
			Log.e(TAG, "getMedicationID : " + e);
			log.error(TAG + ":getMedicationID", e);
		} finally {
			if (dbCon != null && dbCon.isOpen()) {
				DatabaseManager.getInstance().closeDatabase();
			}
		}
		return MedicationID;
	}

	private int getScaleMeasurementID(String Source) {
		SQLiteDatabase dbCon = DatabaseManager.getInstance().openDatabase();
		int ScaleMeasurementID = 0;
		try {

			Cursor c = dbCon.query("ScaleMeasurements", new String[] { "ScaleMeasurementID" }, "Source=?", new String[] { Source }, null, null, null);

			if (c.getCount() > 0) {
				if (c.moveToFirst()) {
					ScaleMeasurementID = c.getInt(c.getColumnIndex("ScaleMeasurementID"));
				}
			}
			c.close();
		} catch (Exception e) {
			Log.e(TAG, "getScaleMeasurementID : " + e);
			log.error(TAG + ":getScaleMeasurementID", e);
		} finally {
			if (dbCon != null && dbCon.isOpen()) {
				DatabaseManager.getInstance().closeDatabase();
			}
		}
		return ScaleMeasurementID;
	}
	
	private int getASMeasurementDetailID(String Source) {
		SQLiteDatabase dbCon = DatabaseManager.getInstance().openDatabase();
		int ASMeasurementDetailID = 0;
		try {

			Cursor c = dbCon.query("ASMeasurementDetails", new String[] { "ASMeasurementDetailId" }, "Source=?", new String[] { Source }, null, null, null);

			if (c.getCount() > 0) {
				if (c.moveToFirst()) {
					ASMeasurementDetailID = c.getInt(c.getColumnIndex("ASMeasurementDetailId"));
				}
			}
			c.close();
		} catch (Exception e) {
			Log.e(TAG, "getASMeasurementDetailID : " + e);
			log.error(TAG + ":getASMeasurementDetailID", e);
		} finally {
			if (dbCon != null && dbCon.isOpen()) {
				DatabaseManager.getInstance().closeDatabase();
			}
		}
		return ASMeasurementDetailID;
	}
	
	private int getSleepMeasurementID(String Source) {
		SQLiteDatabase dbCon = DatabaseManager.getInstance().openDatabase();
		int SleepMasterId = 0;
		try {

			// The sleep link is resolved through the SleepMaster table and its SleepMasterId
			// column.
			Cursor c = dbCon.query("SleepMaster", new String[] { "SleepMasterId" }, "Source=?", new String[] { Source }, null, null, null);

			if (c.getCount() > 0) {
				if (c.moveToFirst()) {
					SleepMasterId = c.getInt(c.getColumnIndex("SleepMasterId"));
				}
			}
			c.close();
		} catch (Exception e) {
			Log.e(TAG, "getSleepMeasurementID : " + e);
			log.error(TAG + ":getSleepMeasurementID", e);
		} finally {
			if (dbCon != null && dbCon.isOpen()) {
				DatabaseManager.getInstance().closeDatabase();
			}
		}
		return SleepMasterId;
	}

	private int getPOMeasurementID(String Source) {
		SQLiteDatabase dbCon = DatabaseManager.getInstance().openDatabase();
		int POMeasurementID = 0;
		try {

			Cursor c = dbCon.query("POMeasurements", new String[] { "POMeasurementID" }, "Source=?", new String[] { Source }, null, null, null);

			if (c.getCount() > 0) {
				if (c.moveToFirst()) {
					POMeasurementID = c.getInt(c.getColumnIndex("POMeasurementID"));
				}
			}
			c.close();
		} catch (Exception e) {
			Log.e(TAG, "getPOMeasurementID : " + e);
			log.error(TAG + ":getPOMeasurementID", e);
		} finally {
			if (dbCon != null && dbCon.isOpen()) {
				DatabaseManager.getInstance().closeDatabase();
			}
		}
		return POMeasurementID;
	}

	private int getBPMeasurementID(String Source) {
		SQLiteDatabase dbCon = DatabaseManager.getInstance().openDatabase();
		int MeasurementID = 0;
		try {

			Cursor c = dbCon.query("Measurements", new String[] { "MeasurementID" }, "Source=?", new String[] { Source }, null, null, null);

			if (c.getCount() > 0) {
				if (c.moveToFirst()) {
					MeasurementID = c.getInt(c.getColumnIndex("MeasurementID"));
				}
			}
			c.close();
		} catch (Exception e) {
			Log.e(TAG, "getBPMeasurementID : " + e);
			log.error(TAG + ":getBPMeasurementID", e);
		} finally {
			if (dbCon != null && dbCon.isOpen()) {
				DatabaseManager.getInstance().closeDatabase();
			}
		}
		return MeasurementID;
	}

	private int getGlucoseMeasurementID(String Source) {
		SQLiteDatabase dbCon = DatabaseManager.getInstance().openDatabase();
		int GlucoseMeasurementID = 0;
		try {

			Cursor c = dbCon.query("GlucoseMeasurements", new String[] { "GlucoseMeasurementID" }, "Source=?", new String[] { Source }, null, null, null);

			if (c.getCount() > 0) {
				if (c.moveToFirst()) {
					GlucoseMeasurementID = c.getInt(c.getColumnIndex("GlucoseMeasurementID"));
				}
			}
			c.close();
		} catch (Exception e) {
			Log.e(TAG, "getGlucoseMeasurementID : " + e);
			log.error(TAG + ":getGlucoseMeasurementID", e);
		} finally {
			if (dbCon != null && dbCon.isOpen()) {
				DatabaseManager.getInstance().closeDatabase();
			}
		}

		return GlucoseMeasurementID;
	}

	/**
	 * Product overview entries are upserted by ProductOverviewId with no time check. The ID column
	 * is put only on insert, so an update never changes it. Deleted entries still update existing
	 * rows but are not inserted.
	 */
	public void insertProductOverview(ArrayList<ProductOverview> arrProductOverview) {

		SQLiteDatabase dbCon = DatabaseManager.getInstance().openDatabase();
		ContentValues cvInsertProductOverview = null;
		try {
			for (int i = 0; i < arrProductOverview.size(); i++) {
				ProductOverview objProductOverview = arrProductOverview.get(i);
				cvInsertProductOverview = new ContentValues();
				cvInsertProductOverview.put("ProductOverviewValue", objProductOverview.getProductOverviewValue()); 
				cvInsertProductOverview.put("ProductCategoryName", objProductOverview.getProductCategoryName());
				cvInsertProductOverview.put("ImageName", objProductOverview.getImageName());
				cvInsertProductOverview.put("Culture", objProductOverview.getCulture());
				cvInsertProductOverview.put("CreatedDate", objProductOverview.getCreatedDate());
				cvInsertProductOverview.put("UpdatedDate", objProductOverview.getUpdatedDate());
				cvInsertProductOverview.put("Revision", objProductOverview.getRevision());
				cvInsertProductOverview.put("DeletedDate", objProductOverview.getDeletedDate());
				cvInsertProductOverview.put("IsDeleted", objProductOverview.isIsDeleted());
				cvInsertProductOverview.put("CreatedBy", objProductOverview.getCreatedBy());
				cvInsertProductOverview.put("UpdatedBy", objProductOverview.getUpdatedBy());
				cvInsertProductOverview.put("Sequence", objProductOverview.getSequence());
				Cursor c = dbCon.query(sync_ProductOverview, null, "ProductOverviewId=" + objProductOverview.getProductOverviewId(), null, null, null, null);
				
				if (c.getCount() > 0 && c.moveToFirst()) {
					dbCon.update(sync_ProductOverview, cvInsertProductOverview, "ProductOverviewId=" + objProductOverview.getProductOverviewId(), null);
				} else {
					if (!objProductOverview.isIsDeleted()) {
						cvInsertProductOverview.put("ProductOverviewId", objProductOverview.getProductOverviewId());
						dbCon.insert(sync_ProductOverview, null, cvInsertProductOverview);
					}
				}
				c.close();
			}
		} catch (Exception e) {
			Log.e(TAG, "insertProductOverview : " + e);
			log.error(TAG + ":insertProductOverview", e);
		} finally {
			if (dbCon != null && dbCon.isOpen()) {
				DatabaseManager.getInstance().closeDatabase();
			}
		}

	}

	/**
	 * Same as insertProductOverview but keyed by Id, which is put on both paths. On update it
	 * equals the key, so it does not change.
	 */
	public void insertProductOverviewDetails(ArrayList<ProductOverviewDetails> arrProductOverviewDetails) {

		SQLiteDatabase dbCon = DatabaseManager.getInstance().openDatabase();
		ContentValues cvInsertProductOverviewDetails = null;

		try {

			for (int i = 0; i < arrProductOverviewDetails.size(); i++) {
				ProductOverviewDetails objProductOverviewDetails = arrProductOverviewDetails.get(i);
				cvInsertProductOverviewDetails = new ContentValues();
				cvInsertProductOverviewDetails.put("ProductOverviewValue", objProductOverviewDetails.getProductOverviewValue());
				cvInsertProductOverviewDetails.put("ProductName", objProductOverviewDetails.getProductName());
				cvInsertProductOverviewDetails.put("ShortDescription", objProductOverviewDetails.getShortDescription());
				cvInsertProductOverviewDetails.put("DetailDescription", objProductOverviewDetails.getDetailDescription());
				cvInsertProductOverviewDetails.put("Culture", objProductOverviewDetails.getCulture());
				cvInsertProductOverviewDetails.put("IsActive", objProductOverviewDetails.isIsActive());
				cvInsertProductOverviewDetails.put("SmallImageName", objProductOverviewDetails.getSmallImageName());
				cvInsertProductOverviewDetails.put("BigImageName", objProductOverviewDetails.getBigImageName());
				cvInsertProductOverviewDetails.put("CreatedDate", objProductOverviewDetails.getCreatedDate());
				cvInsertProductOverviewDetails.put("UpdatedDate", objProductOverviewDetails.getUpdatedDate());
				cvInsertProductOverviewDetails.put("Revision", objProductOverviewDetails.getRevision());
				cvInsertProductOverviewDetails.put("DeletedDate", objProductOverviewDetails.getDeletedDate());
				cvInsertProductOverviewDetails.put("IsDeleted", objProductOverviewDetails.isIsDeleted());
				cvInsertProductOverviewDetails.put("CreatedBy", objProductOverviewDetails.getCreatedBy());
				cvInsertProductOverviewDetails.put("UpdatedBy", objProductOverviewDetails.getUpdatedBy());
				cvInsertProductOverviewDetails.put("Sequence", objProductOverviewDetails.getSequence());
				Cursor c = dbCon.query(sync_ProductOverviewDetails, null, "Id=" + objProductOverviewDetails.getId(), null, null, null, null);
				if (c.getCount() > 0 && c.moveToFirst()) {
					cvInsertProductOverviewDetails.put("Id", objProductOverviewDetails.getId());
					dbCon.update(sync_ProductOverviewDetails, cvInsertProductOverviewDetails, "Id=" + objProductOverviewDetails.getId(), null);
				} else {
					if (!objProductOverviewDetails.isIsDeleted()) {
						cvInsertProductOverviewDetails.put("Id", objProductOverviewDetails.getId());
						dbCon.insert(sync_ProductOverviewDetails, null, cvInsertProductOverviewDetails);
					}
				}
				c.close();
			}
		} catch (Exception e) {
			Log.e(TAG, "insertProductOverviewDetails : " + e);
			log.error(TAG + ":insertProductOverviewDetails", e);
		} finally {
			if (dbCon != null && dbCon.isOpen()) {
				DatabaseManager.getInstance().closeDatabase();
			}
		}

	}

    /**
     * Info texts keyed by Id. An existing row is overwritten without a time check, even by a
     * deleted entry, and a missing row is inserted only when not deleted.
     */
    public void insertBPInfo(ArrayList<BPInfo> mInfo){
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        try {
            for(int index =0 ; index <mInfo.size(); index ++){
                BPInfo bpInfo = mInfo.get(index);
                ContentValues cv = new ContentValues();
                cv.put("Id", bpInfo.getId());
                cv.put("Info", bpInfo.getInfo());
                cv.put("Culture", bpInfo.getCulture());
                cv.put("CreatedDate", bpInfo.getCreatedDate());
                cv.put("UpdatedDate", bpInfo.getUpdatedDate());
                cv.put("Revision", bpInfo.getRevision());
                cv.put("DeletedDate", bpInfo.getDeletedDate());
                cv.put("IsDeleted", bpInfo.getIsDeleted());
                cv.put("CreatedBy", bpInfo.getCreatedBy());
                cv.put("UpdatedBy", bpInfo.getUpdatedBy());
                cv.put("DeletedBy", bpInfo.getDeletedBy());
                // The Id is concatenated into the query, so it must be numeric.
                Cursor cursor = db.rawQuery("select * from BPInfo where Id=" + bpInfo.getId(), null);
                if (cursor.getCount()>0) {
                    db.update(sync_BPInfo, cv, "Id=" + bpInfo.getId(), null);
                }
                else{
                    if(bpInfo.getIsDeleted()==false) {
                        db.insert(sync_BPInfo, null, cv);
                    }
                }
                cursor.close();
            }
        } catch (Exception e) {
            Log.e(TAG, "insertBPInfo : " + e);
            log.error(TAG + ":insertBPInfo", e);
        } finally {
            if (db != null && db.isOpen()) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }

    }

    /**
     * Same pattern as insertBPInfo, with an extra Type column.
     */
    public void insertGlucoseInfo(ArrayList<GlucoseInfo> mInfo){
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        try {
            for(int index =0 ; index <mInfo.size(); index ++){
                GlucoseInfo glucoseInfo = mInfo.get(index);
                ContentValues cv = new ContentValues();
                cv.put("Id", glucoseInfo.getId());
                cv.put("Info", glucoseInfo.getInfo());
                cv.put("Culture", glucoseInfo.getCulture());
                cv.put("Type", glucoseInfo.getType());
                cv.put("CreatedDate", glucoseInfo.getCreatedDate());
                cv.put("UpdatedDate", glucoseInfo.getUpdatedDate());
                cv.put("Revision", glucoseInfo.getRevision());
                cv.put("DeletedDate", glucoseInfo.getDeletedDate());
                cv.put("IsDeleted", glucoseInfo.getIsDeleted());
                cv.put("CreatedBy", glucoseInfo.getCreatedBy());
                cv.put("UpdatedBy", glucoseInfo.getUpdatedBy());
                cv.put("DeletedBy", glucoseInfo.getDeletedBy());

                Cursor cursor = db.rawQuery("select * from GlucoseInfo where Id=" + glucoseInfo.getId(), null);
                if (cursor.getCount()>0) {
                    db.update(sync_GlucoseInfo, cv, "Id=" + glucoseInfo.getId(), null);
                }
                else{
                    if(glucoseInfo.getIsDeleted()==false) {
                        db.insert(sync_GlucoseInfo, null, cv);
                    }
                }
                cursor.close();
            }
        } catch (Exception e) {
            Log.e(TAG, "insertGlucoseInfo : " + e);
            log.error(TAG + ":insertGlucoseInfo", e);
        } finally {
            if (db != null && db.isOpen()) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }

    }

    /**
     * Same pattern as insertBPInfo, with an extra Type column.
     */
    public void insertScaleInfo(ArrayList<ScaleInfo> mInfo){
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        try {
            for(int index =0 ; index <mInfo.size(); index ++){
                ScaleInfo scaleInfo = mInfo.get(index);
                ContentValues cv = new ContentValues();
                cv.put("Id", scaleInfo.getId());
                cv.put("Info", scaleInfo.getInfo());
                cv.put("Culture", scaleInfo.getCulture());
                cv.put("Type", scaleInfo.getType());
                cv.put("CreatedDate", scaleInfo.getCreatedDate());
                cv.put("UpdatedDate", scaleInfo.getUpdatedDate());
                cv.put("Revision", scaleInfo.getRevision());
                cv.put("DeletedDate", scaleInfo.getDeletedDate());
                cv.put("IsDeleted", scaleInfo.getIsDeleted());
                cv.put("CreatedBy", scaleInfo.getCreatedBy());
                cv.put("UpdatedBy", scaleInfo.getUpdatedBy());
                cv.put("DeletedBy", scaleInfo.getDeletedBy());
                Cursor cursor = db.rawQuery("select * from ScaleInfo where Id=" + scaleInfo.getId(), null);
                if (cursor.getCount()>0) {
                    db.update(sync_ScaleInfo, cv, "Id=" + scaleInfo.getId(), null);
                }
                else{
                    if(scaleInfo.getIsDeleted()==false) {
                        db.insert(sync_ScaleInfo, null, cv);
                    }
                }
                cursor.close();
            }
        } catch (Exception e) {
            Log.e(TAG, "insertScaleInfo : " + e);
            log.error(TAG + ":insertScaleInfo", e);
        } finally {
            if (db != null && db.isOpen()) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }

    }

    /**
     * Insert Legal information data from server to LegalInformation table
     *
     * @param mInfo Contains details
     */
    public void insertLegalInformationList(ArrayList<LegalInformation> mInfo) {
        // Same upsert by Id as the info tables, also storing GlobalTime. A deleted entry still
        // overwrites an existing row.
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        try {
            for (int index = 0; index < mInfo.size(); index++) {
                LegalInformation item = mInfo.get(index);
                ContentValues cv = new ContentValues();
                cv.put("Id", item.getId());
                cv.put("Info", item.getInfo());
                cv.put("Culture", item.getCulture());
                cv.put("Type", item.getType());
                cv.put("CreatedDate", item.getCreatedDate());
                cv.put("CreatedBy", item.getCreatedBy());
                cv.put("UpdatedDate", item.getUpdatedDate());
                cv.put("UpdatedBy", item.getUpdatedBy());
                cv.put("DeletedDate", item.getDeletedDate());
                cv.put("DeletedBy", item.getDeletedBy());
                cv.put("IsDeleted", item.isIsDeleted());
                cv.put("Revision", item.getRevision());
                cv.put("GlobalTime", item.getGlobalTime());
                Cursor cursor = db.rawQuery("select * from LegalInformation where Id=" + item.getId(), null);
                if (cursor.getCount() > 0) {
                    db.update("LegalInformation", cv, "Id=" + item.getId(), null);
                } else {
                    if (item.isIsDeleted() == false) {
                        db.insert("LegalInformation", null, cv);
                    }
                }
                cursor.close();
            }
        } catch (Exception e) {
            Log.e(TAG, "insertLegalInformationList : " + e);
            log.error(TAG + ":insertLegalInformationList", e);
        } finally {
            if (db != null && db.isOpen()) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }

    }


    /**
     * AppConfig entries keyed by AppConfigID, with values built by getAppConfigContentValues.
     * There is no time check, and deleted entries only skip the insert.
     */
    public void insertAppConfigSettings(ArrayList<AppConfig> mInfo) {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        try {
            for (int index = 0; index < mInfo.size(); index++) {
                AppConfig mAppConfig = mInfo.get(index);
                ContentValues cv = getAppConfigContentValues(mAppConfig);
                Cursor cursor = db.rawQuery("select * from AppConfig where AppConfigID=" + mAppConfig.getAppConfigID(), null);
                if (cursor.getCount() > 0) {
                    db.update("AppConfig", cv, "AppConfigID=" + mAppConfig.getAppConfigID(), null);
                } else {
                    if (mAppConfig.isIsDeleted() == false) {
                        db.insert("AppConfig", null, cv);
                    }
                }
                cursor.close();
            }
        } catch (Exception e) {
            Log.e(TAG, "insertAppConfigSettings : " + e);
            log.error(TAG + ":insertAppConfigSettings", e);
        } finally {
            if (db != null && db.isOpen()) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }
    }



    /**
     * The ID is part of the values, so an insert keeps the server's AppConfigID and an update
     * writes the same ID back.
     */
    private ContentValues getAppConfigContentValues(AppConfig mAppConfig) {
        ContentValues cv = new ContentValues();
        cv.put("AppConfigID", mAppConfig.getAppConfigID());
        cv.put("Type", mAppConfig.getType());
        cv.put("Key", mAppConfig.getKey());
        cv.put("Value", mAppConfig.getValue());
        cv.put("IsDeleted", mAppConfig.isIsDeleted());
        return cv;
    }

    /**
     * Update and store SyncHistory table details
     *
     * @param mContentValues Contains details to be store
     * @param syncHistoryId  Represent the row id
     */
    public void updateSyncHistory(ContentValues mContentValues, int syncHistoryId) {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        try {
            // EndTime is the current time in UTC with milliseconds. It is added to the caller's
            // own ContentValues object, which therefore changes too.
            SimpleDateFormat mDate = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.getDefault());
            mDate.setTimeZone(TimeZone.getTimeZone("UTC"));
            Date date = new java.util.Date();
            String currentDate = mDate.format(date);
            mContentValues.put("EndTime", currentDate);
            // Matches by SyncHistoryId. An id with no row changes nothing.
            db.update(sync_SyncHistory, mContentValues, "SyncHistoryId=" + String.valueOf(syncHistoryId), null);
        } catch (Exception e) {
            Log.e(TAG, "updateSyncHistory : " + e);
            log.error(TAG + ":updateSyncHistory", e);
        } finally {
            if (db != null && db.isOpen()) {
                DatabaseManager.getInstance().closeDatabase();
            }

        }
    }

    /**
     * Update the SyncHistory table after an unsuccessful sync with the server: sets the end time and
     * the error status 4.
     * @param syncHistoryId Represent the row id
     */
    public void updateSyncHistoryUnsuccess(int syncHistoryId) {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        try {
            SimpleDateFormat mDate = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.getDefault());
            mDate.setTimeZone(TimeZone.getTimeZone("UTC"));
            Date date = new java.util.Date();
            String currentDate = mDate.format(date);
            ContentValues cv = new ContentValues();

            cv.put("EndTime", currentDate);
            cv.put("Status", 4);
            db.update("SyncHistory", cv, "SyncHistoryId=" + String.valueOf(syncHistoryId), null);

        } catch (Exception e) {
            Log.e(TAG, "updateSyncHistoryUnsuccess : " + e);
            log.error(TAG + ":updateSyncHistoryUnsuccess", e);
        } finally {
            if (db != null && db.isOpen()) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }
    }

    /**
     * Insert the latest sync count details obtained from the server so that next sync will be incremental
     * @param mInfo contains details
     */
    public void insertSyncRecordHistory(UploadDataCounts mInfo) {

        // Each call only updates an existing SyncRecordHistory row for the user and table, so a
        // table with no row yet is not stored. These names are the keys getDownloadRecordCounter
        // turns into ...LastCount entries, for example ScaleMeasurement gives
        // ScaleMeasurementLastCount, so they must equal the stored TableName values. Each call
        // opens and closes the database once.
        syncHistoryTableName("ASSettings", mInfo.getASSettingsLastCount(), Constants.USER_ID);
        syncHistoryTableName("DeviceClassDurationSettings", mInfo.getDeviceClassDurationSettingsLastCount(), Constants.USER_ID);
        syncHistoryTableName("GlucoseMeasurement", mInfo.getGlucoseMeasurementLastCount(), Constants.USER_ID);
        syncHistoryTableName("GlucoseSettings", mInfo.getGlucoseSettingsLastCount(), Constants.USER_ID);
        syncHistoryTableName("MeasurementMedicationRef", mInfo.getMeasurementMedicationRefLastCount(), Constants.USER_ID);
        syncHistoryTableName("Measurements", mInfo.getMeasurementsLastCount(), Constants.USER_ID);
        syncHistoryTableName("Medication", mInfo.getMedicationLastCount(), Constants.USER_ID);
        syncHistoryTableName("ScaleMeasurement", mInfo.getScaleMeasurementLastCount(), Constants.USER_ID);
        syncHistoryTableName("User", mInfo.getUserLastCount(), Constants.USER_ID);
        syncHistoryTableName("Settings", mInfo.getSettingsLastCount(), Constants.USER_ID);
        syncHistoryTableName("UserDevices", mInfo.getUserDevicesLastCount(), Constants.USER_ID);
        syncHistoryTableName("UserTargetWeight", mInfo.getUserTargetWeightLastCount(), Constants.USER_ID);
        syncHistoryTableName("UserWHRManagement", mInfo.getUserWHRManagementLastCount(), Constants.USER_ID);
        syncHistoryTableName("DeviceClientDetails", mInfo.getDeviceClienDetailsLastCount(), Constants.USER_ID);
        syncHistoryTableName("DeviceClientRelationship", mInfo.getDeviceClienRelationShipLastCount(), Constants.USER_ID);

        // Assistant module tables
        syncHistoryTableName("ASMeasurements", mInfo.getASMeasurementLastCount(), Constants.USER_ID);
        syncHistoryTableName("ASMeasurementDetails", mInfo.getASMeasurementDetailLastCount(), Constants.USER_ID);
        syncHistoryTableName("SleepDetails", mInfo.getSleepDetailsLastCount(), Constants.USER_ID);
        syncHistoryTableName("SleepMaster", mInfo.getSleepMasterLastCount(), Constants.USER_ID);
        syncHistoryTableName("ASDeviceSettings", mInfo.getASDeviceSettingsLastCount(), Constants.USER_ID);

        syncHistoryTableName("WeightSettings", mInfo.getWeightSettingsLastCount(), Constants.USER_ID);
        syncHistoryTableName("WaterSettings", mInfo.getWaterSettingsLastCount(), Constants.USER_ID);
        syncHistoryTableName("POMeasurement", mInfo.getPOMeasurementsLastCount(), Constants.USER_ID);
        //ADD MEDICATION TABLE
        syncHistoryTableName(sync_MedicationTaken, mInfo.getMedicationTakenLastCount(), Constants.USER_ID);

        //ADD TEMPERATURE MODULE
        syncHistoryTableName("TemperatureMeasurements",
                mInfo.getTemperatureMeasurementLastCount(), Constants.USER_ID);

        //WATER MODULE
        syncHistoryTableName("WaterMeasurements", mInfo.getWaterMeasurementLastCount(), Constants.USER_ID);

        //USER IMAGE
        syncHistoryTableName("UserProfilePicture", mInfo.getUserProfilePicLastCount(), Constants.USER_ID);
    }

    /**
     * Sets LastsyncHistoryID for one user and table. The update matches zero rows when no such row
     * exists, and no row is created.
     */
    private void syncHistoryTableName(String tableName, int srecordHistoryId, int userId) {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        try {
            ContentValues cv = new ContentValues();
            cv.put("LastsyncHistoryID", srecordHistoryId);

            String whereClause = "UserId=? AND TableName=?";
            String whereArgs[] = {String.valueOf(userId), tableName};
            db.update(sync_SyncRecordHistory, cv, whereClause, whereArgs);

        } catch (Exception e) {
            Log.e(TAG, "syncHistoryTableName : " + e);
            log.error(TAG + ":syncHistoryTableName", e);
        } finally {
            if (db != null && db.isOpen()) {
                DatabaseManager.getInstance().closeDatabase();
            }

        }
    }

    /**
     * If conflict occurs while sync delete the failed records from SynchronizationQueue table
     *
     * @param userId    represent the user
     * @param tableName represent the synced table
     * @param tableId   records with an ID up to this value are deleted
     * @return number of deleted rows
     */
    public int deleteFailedTableRecords(int userId, String tableName, int tableId) {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        int rowCount = 0;
        try {

            // Same condition as deleteRecordsFromSynchronizationQueue, but the count of deleted
            // rows is returned. The count is 0 as well when the delete throws.
            String whereClause = "UserId=? AND TableName=? AND ID<=?";
            String whereArgs[] = {String.valueOf(userId), tableName, String.valueOf(tableId)};
            rowCount = db.delete("SynchronizationQueue", whereClause, whereArgs);

        } catch (Exception e) {
            Log.e(TAG, "deleteFailedTableRecords : " + e);
            log.error(TAG + ":deleteFailedTableRecords", e);
        } finally {
            if (db != null && db.isOpen()) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }
        return rowCount;

    }


    public String getLastReleaseVersion() {
        SQLiteDatabase database;
        Cursor cursor = null;
        String versionNumber = "";
        database = DatabaseManager.getInstance().openDatabase();
        try {
            // Ordered by ID with a limit of 1, so the Android row with the lowest ID is read. The
            // result is "" when there is none or the query fails.
            cursor = database.query("ReleaseVersionMasterTable"
                            , new String[]{"OriginalVersion"}, "Application=?",
                    new String[]{"Android"}, null, null, "ID", "1");
            if (cursor != null && cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    versionNumber = cursor.getString(cursor.getColumnIndex("OriginalVersion"));
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "getLastReleaseVersion() : " + e.getMessage());
            e.printStackTrace();
        } finally {
            if(cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            if (database != null && database.isOpen()) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }
        return versionNumber;
    }

/**
 * Updates the stored activity sensor settings of this Source when the server GlobalTime is
 * strictly later. A missing Source is not inserted. Only ParseException is caught here, and the
 * cursor and database are closed after the check.
 */
private void insertActivitySensorSettings(ActivitySensorSettings activitySensorSettings) {
    SQLiteDatabase mDb = DatabaseManager.getInstance().openDatabase();
	Cursor cursor  = mDb.rawQuery("Select * From "  + sync_ASSettings + " where Source=?", new String[]{String.valueOf(activitySensorSettings.getSource())});

	if (cursor.getCount() > 0) {
		if (cursor.moveToFirst()) {
			Date date1 = null, date2 = null;
			SimpleDateFormat dateFormat;
			dateFormat  = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
			dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

			try {
				// The stored time is trimmed to 19 characters before parsing, and both sides are
				// read as UTC.
				date1 = dateFormat.parse(cursor.getString(cursor.getColumnIndex("GlobalTime")).substring(0, 19));
				date2 = dateFormat.parse(activitySensorSettings.getGlobalTime());
			} catch (ParseException e) {
				Log.e(TAG, "insertActivitySensorSettings()", e);
				log.error("insertActivitySensorSettings() - ", e);
				date2 = null;
			}

			// Only overwrite the stored settings when the incoming ones are newer
			if (date2 != null && date1 != null && date2.getTime() > date1.getTime()) {
				// UserId comes from Constants.USER_ID, and the other columns are copied from the
				// server object as they came.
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

				mDb.update(sync_ASSettings, cv, "Source=?", new String[]{String.valueOf(activitySensorSettings.getSource())});
			}

		}
	}

	cursor.close();
	DatabaseManager.getInstance().closeDatabase();
}

/**
 * Update-only for device settings, keyed by Source, with the usual rule of a strictly later
 * GlobalTime. There is no catch beyond ParseException, so other exceptions leave the method after
 * finally has closed the cursor and database.
 */
public void insertActivityDeviceSettings(ArrayList<ASDeviceSettings> arASDeviceSettings) {
    SQLiteDatabase mDb = DatabaseManager.getInstance().openDatabase();

	// One UTC formatter serves every item in the loop.
	SimpleDateFormat dateFormat;
	dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
	dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

	Gson gson = new Gson();
  Cursor cursor = null;
	try {
	for (ASDeviceSettings activityDeviceSettings : arASDeviceSettings) {
		// Declared per item, so a ParseException never leaves the dates of the previous item.
		Date date1 = null, date2 = null;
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
				if (date1 != null && date2 != null && date2.getTime() > date1.getTime()) {
					ContentValues cv = new ContentValues();

					cv.put("UserId", Constants.USER_ID);
					cv.put("TouchTone", activityDeviceSettings.isTouchTone());
					cv.put("Notification", activityDeviceSettings.isNotification());
					// Nested settings are stored as JSON text with each quote escaped. Example:
					// {"on":true} is stored as {\"on\":true}.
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
	} finally {
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
		DatabaseManager.getInstance().closeDatabase();
	}
}

	/**
	 * Takes a Source despite the parameter name. Returns the stored GlobalTime of the first live
	 * glucose row with that Source, or null when there is none, when IsDeleted is set, or when the
	 * query fails.
	 */
	public String checkMeasurementAlreadyExists(String globalTime) {
    SQLiteDatabase mDb = DatabaseManager.getInstance().openDatabase();
    String strGlobalTime = null;

		try {
			Cursor cursor = mDb.query("GlucoseMeasurements", null,
          "Source=? AND ifnull(IsDeleted,0) = 0", new String[] { globalTime }, null, null, null);

			if (cursor.getCount() > 0 && cursor.moveToFirst()) {
				strGlobalTime = cursor.getString(cursor.getColumnIndex("GlobalTime"));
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

		return strGlobalTime;
	}

	/**
	 * Finds a live glucose row of the current user with the same measurement time and mmol value
	 * and copies it into a new object. When nothing matches or the time fails to parse, the fresh
	 * object is returned as constructed, and insertGlucoseMeasurement1 reads that as no duplicate
	 * through its ID test above 0.
	 */
	public GlucoseMeasurements checkDuplicateForInsertWhileSync(GlucoseMeasurements glucoseMeasurements) {
    SQLiteDatabase mDb = DatabaseManager.getInstance().openDatabase();
    GlucoseMeasurements glucoseMeasurements1 = new GlucoseMeasurements();

		try {
			String columns[] = { "GlucoseMeasurementID", "UserId", "MeasurementDate", "MeasurementTime", "SugarLevel_mgdl",
          "SugarLevel_mmol", "Comment", "IncludeInGraph", "IsAddedManually", "IsUpdatedManually", "DeviceId",
          "DeviceClassDurationSettingId", "Marking", "CreatedDate", "UpdatedDate", "Revision", "DeletedDate", "IsDeleted",
          "GlobalTime", "IsNewRecord", "Source", "UpdatedSource", "DeviceClientRelationshipId", "SerialNumber" };

			// Stored rows hold "yyyy-MM-dd HH:mm:ss", so the incoming text is converted the same way.
			String measurementDateTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
					.format(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault()).parse(glucoseMeasurements.getMeasurementTimeWithDate()));
			// MeasurementDate and MeasurementTime are both compared with the same full text. That
			// matches rows written by getGlucoseMeasurementContentvalue, where both columns hold
			// yyyy-MM-dd HH:mm:ss. The mmol value is compared as the text of the server value,
			// while stored values are rounded to one decimal, so a server value of 5.64 does not
			// match a stored 5.6.
			Cursor cursor = mDb.query("GlucoseMeasurements", columns,
          "UserId = ? and MeasurementDate = ? AND MeasurementTime = ? and ifnull(IsDeleted,0) = 0 and SugarLevel_mmol = ?",
          new String[] { String.valueOf(Constants.USER_ID), measurementDateTime,
              measurementDateTime, String.valueOf(glucoseMeasurements.getSugarLevelMMOLL()) },
          null, null, null);

			if (cursor.getCount() > 0) {

				if (cursor.moveToFirst()) {
					glucoseMeasurements1.setGlucoseMeasurementID(cursor.getInt(cursor.getColumnIndex(columns[0])));
					glucoseMeasurements1.setUserId(cursor.getInt(cursor.getColumnIndex(columns[1])));
					glucoseMeasurements1.setMeasurementDate(cursor.getString(cursor.getColumnIndex(columns[2])));
					// The MeasurementTime column goes into the model's MeasurementTimeWithDate
					// field.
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

			// Closed inside try. If the query throws there is no cursor to close.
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
	 * Inserts each item with values from getGlucoseMeasurementContentvalue. An exception stops the
	 * remaining items, while rows already inserted stay, since no transaction wraps the loop.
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

	/**
	 * Overwrites each item's row by Source without a time check. insertGlucoseMeasurement1 has
	 * already made that check before adding the item.
	 */
	public void updateGlucoseMeasurementForSync(ArrayList<GlucoseMeasurements> arlGlucoseMeasurements) {
    SQLiteDatabase mDb = DatabaseManager.getInstance().openDatabase();

		try {
			for (GlucoseMeasurements glucoseMeasurements : arlGlucoseMeasurements) {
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

		// This pattern has no zone set, so both MeasurementDate and MeasurementTime are the
		// measurement text with T swapped for a space. Example: a value ending in T06:45:00
		// becomes one ending in 06:45:00 in both columns.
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

		cv.put("SugarLevel_mgdl", glucoseMeasurements.getSugarLevelMgDL());
		// Rounded to one decimal place
		cv.put("SugarLevel_mmol", (Math.round(glucoseMeasurements.getSugarLevelMMOLL() * 10.0)) / 10.0);
		cv.put("Comment", glucoseMeasurements.getComment());
		cv.put("IncludeInGraph", glucoseMeasurements.isIncludeInGraph());
		cv.put("IsAddedManually", glucoseMeasurements.isIsAddedManually());
		cv.put("IsUpdatedManually", glucoseMeasurements.isIsUpdatedManually());
		cv.put("DeviceId", glucoseMeasurements.getDeviceId());
		// Looked up through getDeviceDurationIdByDeviceDuration, which opens the database again
		// while the caller's insert or update loop still holds it.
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

		// SerialNumber is left out when null or empty. On update the stored number then stays.
		if (glucoseMeasurements.getSerialNumber() != null && !glucoseMeasurements.getSerialNumber().equals("")) {
			cv.put("SerialNumber", glucoseMeasurements.getSerialNumber());
		}

		return cv;
	}
	
	/**
	 * Same query as getDeviceDurationId, but without a catch: query errors reach the caller, while
	 * finally still closes the cursor and database. Returns 0 when no row matches.
	 */
	public int getDeviceDurationIdByDeviceDuration(String szDeviceDuration) {
      SQLiteDatabase mDb = DatabaseManager.getInstance().openDatabase();

      int deviceDurIds;
      int deviceDurationID = 0;
		String szTable = "DeviceClassDurationSettings";
		Cursor cursor = null;
		try {
		cursor = mDb.query(szTable, null, "UserId=? AND Duration=?", new String[]{"" + Constants.USER_ID, szDeviceDuration}, null, null, null);
		if (cursor.getCount() > 0) {
			if (cursor.moveToFirst()) {
				deviceDurIds = cursor.getInt(cursor.getColumnIndex("DeviceClassDurationSettingId"));
				deviceDurationID = deviceDurIds;
			}
		}
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
			DatabaseManager.getInstance().closeDatabase();
		}
		return deviceDurationID;
	}


	/**
	 * Soft-deletes a glucose row by its local ID. When a row changed, it queues that row for
	 * upload through glucoseManageHistory.
	 */
	public void deleteMeasurement(GlucoseMeasurements glucoseMeasurements) {
    SQLiteDatabase mDb = DatabaseManager.getInstance().openDatabase();

		try {
			String strReferenceSource = glucoseMeasurements.getSource();
			Date currentDate = new Date();
			// UpdatedDate uses local time without milliseconds, and GlobalTime uses UTC with
			// milliseconds.
			SimpleDateFormat dateFormat  = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
			String updatedDate = dateFormat.format(currentDate);
			dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.getDefault());
			dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

			String globalTime = dateFormat.format(currentDate);
			String updatedSource = Constants.APP_TYPE_AND_VERSION;
      // UpdatedSource is the app type and version, then the device id, then the part of the Source
      // from GLM to its end. A Source without GLM makes indexOf return -1 and substring throw,
      // which is logged, and the row is not marked deleted.
      updatedSource += Constants.APP_DEVICE_ID + strReferenceSource.substring(strReferenceSource.indexOf("GLM"), strReferenceSource.length());
			ContentValues cv = new ContentValues();
			cv.put("IsDeleted", 1);
			cv.put("UpdatedDate", updatedDate);
			cv.put("GlobalTime", globalTime);
			cv.put("UpdatedSource", updatedSource);
			int rowAffected = mDb.update("GlucoseMeasurements", cv, "GlucoseMeasurementID=?", new String[]{String.valueOf(glucoseMeasurements.getGlucoseMeasurementID())});
			// glucoseManageHistory opens the database again while this method still holds its
			// handle.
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
	 * Serializes the full glucose row with this ID through CommonDataHelper.getJSONString and adds
	 * it to SynchronizationQueue for the current user under TableName GlucoseMeasurement, the key
	 * that getTableRecordCountMap counts for the next upload.
	 */
	public void glucoseManageHistory(int glucoseMeasurementId) {
        SQLiteDatabase mDb = DatabaseManager.getInstance().openDatabase();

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
