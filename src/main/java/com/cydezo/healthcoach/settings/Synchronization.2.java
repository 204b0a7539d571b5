package com.cydezo.healthcoach.settings;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;
import com.obbetia.connect.healthmanager.core.json.AccessToken;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.core.webservices.GetAccessTokenService;
import com.obbetia.connect.healthmanager.core.webservices.PostProcessSyncService;
import com.google.gson.Gson;
import com.gardedex.connect.HealthForYou.logger.Logger;
import com.gardedex.connect.HealthForYou.logger.LoggerFactory;
import com.gardedex.connect.HealthForYou.logger.dbmanager.DatabaseManager;
import com.dalnenor.bleapi.BleUtilities;
import com.cydezo.util.Utilities;
import java.util.HashMap;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

public class Synchronization
{
	private final Logger log = LoggerFactory.getLogger(Synchronization.class);
	private final String TAG = Synchronization.class.getSimpleName();

	private String lastSyncronizationDate = null;
	private String sync_SyncHistoryDetail = "SyncHistoryDetail";
	private String sync_SyncRecordHistory = "SyncRecordHistory";
	private String sync_ASMeasurementDetails = "ASMeasurementDetails";
	private String sync_ASMeasurements = "ASMeasurements";
	private String sync_SleepDetails = "SleepDetails";
	private String sync_SleepMaster = "SleepMaster";
	private String currentAccessToken = "";
	private Context context = null;

	private HashMap<String, Integer> recordCounterMap = null;


	private HashMap<String, Integer> initializeRecordMap(){

		// Every key read in insertTableSyncHistoryDetail must be put here. A missing key makes get
		// return null, and the unboxing in the "> 0" check then throws a NullPointerException.
		HashMap<String, Integer> recordCounterMap = new HashMap<String, Integer>();
		recordCounterMap.put("User", 0);
		recordCounterMap.put("UserDevices", 0);
		recordCounterMap.put("Settings", 0);
		recordCounterMap.put("ASSettings", 0);
		recordCounterMap.put("ASDeviceSettings", 0);
		recordCounterMap.put("GlucoseSettings", 0);
		recordCounterMap.put("DeviceClassDurationSettings", 0);
		recordCounterMap.put("DeviceClientRelationship", 0);
		recordCounterMap.put("DeviceClientDetails", 0);

		recordCounterMap.put("ScaleMeasurement", 0);
		recordCounterMap.put("GlucoseMeasurement", 0);
		recordCounterMap.put("Measurements", 0);
		recordCounterMap.put("Medication", 0);
		recordCounterMap.put("MeasurementMedicationRef", 0);
		recordCounterMap.put("ASMeasurementDetails", 0);
		recordCounterMap.put("ASMeasurements", 0);
		recordCounterMap.put("SleepDetails", 0);
		recordCounterMap.put("SleepMaster", 0);
		recordCounterMap.put("POMeasurementLastCount", 0);
		recordCounterMap.put("WeightSettings", 0);
		recordCounterMap.put("WaterSettings", 0);
		recordCounterMap.put("TemperatureMeasurements", 0);
		recordCounterMap.put("WaterMeasurements", 0);
		recordCounterMap.put("UserProfilePicture", 0);

		return recordCounterMap;
	}


	private SharedPreferences SharedPreferencesSynchronizationPopupChanges = null;


	/**
	 * Uses the stored currentAccessToken field. Callers that hold a fresh token should use the
	 * three-argument overload.
	 */
	public String sendSynchronizationRequestWithData(String jsonData,int autoSync)
	{
		return  sendSynchronizationRequestWithData(jsonData, currentAccessToken, autoSync);
	}

	/**
	 * Upload data to server along with access token
	 * @param jsonData data to upload; nothing is sent when empty
	 * @param accessToken
	 * @param autoSync
	 * @return server response, or null when nothing was sent or the request failed
	 */
	public String sendSynchronizationRequestWithData(String jsonData, String accessToken,int autoSync)
	{
		String jsonResult = null;

		try{
			//Send the data synchronization request
			if( ! TextUtils.isEmpty(jsonData)){
				PostProcessSyncService processSyncService = new PostProcessSyncService();
				jsonResult = processSyncService.callWebErvice(jsonData, accessToken, autoSync);
			}

		}catch(Exception ex){
			log.error(TAG+" sendSynchronizationRequestWithData - error:"+Log.getStackTraceString(ex));

		}


		return jsonResult;

	}


	/**
	 * Used to get the current session access token
	 * 
	 * @return access token, or an empty string when none could be obtained
	 */
	public String getCurrentAccessToken(String firstLoginName) 
	{
		String accessToken = "";
		try
		{
			String getAccessTokenService_response = GetAccessTokenService.callWebErvice(Utilities.getAccessTokenJsonData(true,firstLoginName,Constants.FINAL_IDENTIFIER));

			// A response of two characters or fewer, such as "{}" or an empty reply, is not
			// parsed. It is only written to the detail log.
			if(getAccessTokenService_response != null && getAccessTokenService_response.length() > 2){

				Gson gson = new Gson();
				AccessToken accessTokenObject = gson.fromJson(getAccessTokenService_response, AccessToken.class);

				// A token is taken only when UserStatus is exactly "Valid". Any other status
				// leaves the returned token as "".
				if((accessTokenObject != null) && (accessTokenObject.getUserStatus() != null) && (accessTokenObject.getUserStatus().equals("Valid")) ){
					accessToken = accessTokenObject.getAccessToken();

				}else{
					BleUtilities.writeDetailLogs(context,TAG+" getCurrentAccessToken - ", "Login API response:"+getAccessTokenService_response,1,true);

				}

			}else{
				BleUtilities.writeDetailLogs(context,TAG+" getCurrentAccessToken - ", "Login API response:"+getAccessTokenService_response,1,true);

			}


		}catch(Exception ex){
			// A network or parse failure is logged and not thrown. Callers then receive "", the
			// same as for an invalid user.
			log.error(TAG+" getCurrentAccessToken - error:"+Log.getStackTraceString(ex));
		}

		return accessToken;
	}


	/**
	 * Builds the JSON request used to download data from the server.
	 * 
	 * @return JSON data
	 */
	private String getSynchronizationDownloadJSONData()
	{
		String jsonData = "";
		String[] releaseVersions = getLastReleaseVersion();

		// SharedPreferencesSynchronizationPopupChanges must be assigned before this runs, or this
		// call throws a NullPointerException.
		boolean isFirstTimeSync = SharedPreferencesSynchronizationPopupChanges.getBoolean("IsFirstTimeSyncRequire", false);

		if(isFirstTimeSync){
			// The date is only reloaded when the first-time flag is set. Otherwise the field keeps
			// whatever value it already holds, and string concatenation writes the text null if it
			// was never set.
			lastSyncronizationDate = DatabaseManager.getLastDBSyncDate();

			log.info(TAG+" getSynchronizationDownloadJSONData - IsFirstTimeSyncRequire, Last Synchronization Date :: "+lastSyncronizationDate);
		}


		int backgroundSync = 0;
		// IsAutomaticSync is 1 only when Constants.BACKGROUND_SYNC is set.
		if(Constants.BACKGROUND_SYNC){
			backgroundSync = 1;
		}


		// The counter prefix already opens the object with "{" and ends with a trailing comma, so
		// SourcePlateform must follow it directly to keep the JSON valid. Example:
		// {"MeasurementsLastCount": 42,"SourcePlateform":"Android" ... }.
		jsonData = getDownloadRecordCounter() + "\"SourcePlateform\":\"Android\"";

		jsonData = jsonData + ",\"FinalIdentifier\":\""+Constants.FINAL_IDENTIFIER+"\"";

		//SourcePrefix: app type and version followed by the app device id
		jsonData = jsonData + ",\"SourcePrefix\":\""+Constants.APP_TYPE_AND_VERSION + Constants.APP_DEVICE_ID+"\"";

		// The date is written inside quotes as a string.
		jsonData = jsonData + ",\"LastSyncDateForDownlaodTables\":\""+lastSyncronizationDate+"\"";

		//CurrentPlateformVersions (Same reference for Server to know the App Version)
		jsonData = jsonData + ",\"CurrentPlateformVersions\":\""+releaseVersions[1]+"\"";

		// releaseVersions[0] must be numeric. Otherwise parseInt throws a NumberFormatException,
		// which is not caught in this method.
		jsonData = jsonData + ",\"VersionNr\":"+Integer.parseInt(releaseVersions[0]);

		//IsAutomaticSync (1 for background sync, otherwise 0)
		jsonData = jsonData + ",\"IsAutomaticSync\":"+backgroundSync;

		//ClientDateTime (Current DateTime)
		jsonData = jsonData + ",\"ClientDateTime\":\""+getClientDateTime()+"\"";

		//ImageDownloadSource
		jsonData = jsonData + ",\"ImageDownloadSource\":\"IPhone\"";

		//exception_log - to log the crash and the exceptions.
		jsonData = jsonData + ",\"exception_log\":\""+com.obbetia.connect.healthmanager.core.util.Utilities.getUncaughtExceptionLog()+"\"";

		//DeviceInfo - information about the device
		jsonData = jsonData + ",\"DeviceInfo\":\""+com.obbetia.connect.healthmanager.core.util.Utilities.getDeviceInfo(context)+"\"";

		jsonData = jsonData + "}";

		return jsonData;


	}


	/**
	 * Builds the opening of the download request: "{" followed by one "<TableName>LastCount":
	 * <LastsyncHistoryID>, entry per SyncRecordHistory row of the current user. Every entry,
	 * including the last, ends with a comma. With no rows, only "{" is returned.
	 */
	private String getDownloadRecordCounter(){
		String recordCounterValues = "{";

		// Database OPEN
		SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();

		String[] counterEntries={"TableName","LastsyncHistoryID"};
		// Only rows of the current Constants.USER_ID are read. Each one becomes one counter entry.
		Cursor counterCursor = database.query(sync_SyncRecordHistory, counterEntries, "UserId="+Constants.USER_ID, null, null, null, null);


		if(counterCursor != null && counterCursor.getCount() > 0)
		{	

			while (counterCursor.moveToNext())
			{	

				if(counterCursor.getString(counterCursor.getColumnIndex(counterEntries[0])).equals("UserProfilePicture")){
					// UserProfilePicture is the one table whose key is not "<TableName>LastCount".
					// It is sent as UserProfilePicLastCount.
					recordCounterValues = recordCounterValues+"\"UserProfilePicLastCount\": " + counterCursor.getString(counterCursor.getColumnIndex(counterEntries[1])) + ",";

				}else{

					// The value is written without quotes, so the server receives it as a JSON
					// number.
					recordCounterValues = recordCounterValues+"\"" + counterCursor.getString(counterCursor.getColumnIndex(counterEntries[0])) + "LastCount\": " 
							+ counterCursor.getString(counterCursor.getColumnIndex(counterEntries[1])) +",";
				}

			}

		}

		counterCursor.close();

		// Database closed
		DatabaseManager.getInstance().closeDatabase();

		return recordCounterValues;
	}

	private int lastSyncQueueID;
	/**
	 * create json data object for upload
	 * @return JSON data, or an empty string when the queue is empty
	 */
	private String getSynchronizationUploadJSONData()
	{
		String jsonData = "";

		String sql = "select * from SynchronizationQueue where UserId ="+Constants.USER_ID+" ORDER BY ID ASC";

		// Database OPEN
		SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
		Cursor cursor           = database.rawQuery(sql, null);

		jsonData  = "[";

		int count = cursor.getCount();

		if(count != 0)
		{		
			while (cursor.moveToNext()) 
			{
				// Get the latest synchronization id exist in synch queue table
				lastSyncQueueID  = cursor.getInt(cursor.getColumnIndex("ID"));

				// Get the synch data from cursor
				jsonData = jsonData+ getSyncDataList(cursor)+",";

			}

			// Removes the comma left after the last record. This only runs when at least one row
			// exists, so "[" is never cut.
			jsonData = jsonData.substring(0, jsonData.length() -1);

		} 

		// Add close brace string ']' character to jsonData string  
		jsonData = jsonData + "]";

		// An empty queue gives "[]", and the method then returns "" instead of a request.
		// sendSynchronizationRequestWithData sends nothing for "".
		if(jsonData.equals("[]"))
		{
			jsonData = "";
		}

		else
		{ 
			// Add jsonDataRecordsList details to jsonRecordDetail string
			jsonData = "{\"jsonDataRecordsList\":"+ jsonData;

			// Add FinalIdentifier details to FinalIdentifier string
			jsonData = jsonData + ",\"FinalIdentifier\":\""+Constants.FINAL_IDENTIFIER+"\"";

			//SourcePlateform
			jsonData = jsonData+",\"SourcePlateform\":\"Android\"";

			//DestinationPlateform
			jsonData = jsonData+",\"DestinationPlateform\":\"Cloud\"}";
		}

		cursor.close();

		// Database closed
		DatabaseManager.getInstance().closeDatabase();


		return jsonData;
	}

	/**
	 * create synch list data 
	 * @param cursor
	 * @return
	 */

	private String getSyncDataList(Cursor cursor){

		String syncDataList = "";

		syncDataList = "{\"TableName\":\""+ cursor.getString(cursor.getColumnIndex("TableName"))+"\",";

		// RecordData is placed between quotes exactly as stored, so the server receives it as a
		// JSON string value.
		syncDataList = syncDataList + "\"RecordData\":\""+ cursor.getString(cursor.getColumnIndex("RecordData"))+"\"";

		syncDataList = syncDataList + "}";

		return syncDataList;
	}

	/**
	 * Inserts a sync history detail entry for every table with uploaded records.
	 */
	private void insertTableSyncHistoryDetail() {


		// recordCounterMap must already hold the map from initializeRecordMap. Tables with a zero
		// count get no history entry.
		if (recordCounterMap.get("User") > 0) {

			ContentValues syncHistoryDetailValues = getSyncContentValue();

			syncHistoryDetailValues.put("TableName", "User");
			syncHistoryDetailValues.put("UploadedRecords", recordCounterMap.get("User"));

			insertSyncHistoryDetail(syncHistoryDetailValues, sync_SyncHistoryDetail);

		}

		if (recordCounterMap.get("UserDevices") > 0) {

			ContentValues syncHistoryDetailValues = getSyncContentValue();

			syncHistoryDetailValues.put("TableName", "UserDevices");
			syncHistoryDetailValues.put("UploadedRecords", recordCounterMap.get("UserDevices"));

			insertSyncHistoryDetail(syncHistoryDetailValues, sync_SyncHistoryDetail);

		}

		if (recordCounterMap.get("Measurements") > 0) {

			ContentValues syncHistoryDetailValues = getSyncContentValue();

			syncHistoryDetailValues.put("TableName", "Measurements");
			syncHistoryDetailValues.put("UploadedRecords", recordCounterMap.get("Measurements"));

			insertSyncHistoryDetail(syncHistoryDetailValues, sync_SyncHistoryDetail);

		}

		if (recordCounterMap.get("Medication") > 0) {

			ContentValues syncHistoryDetailValues = getSyncContentValue();

			syncHistoryDetailValues.put("TableName", "Medication");
			syncHistoryDetailValues.put("UploadedRecords", recordCounterMap.get("Medication"));

			insertSyncHistoryDetail(syncHistoryDetailValues, sync_SyncHistoryDetail);

		}

		if (recordCounterMap.get("MeasurementMedicationRef") > 0) {

			ContentValues syncHistoryDetailValues = getSyncContentValue();

			syncHistoryDetailValues.put("TableName", "MeasurementMedicationRef");
			syncHistoryDetailValues.put("UploadedRecords", recordCounterMap.get("MeasurementMedicationRef"));

			insertSyncHistoryDetail(syncHistoryDetailValues, sync_SyncHistoryDetail);

		}

		if (recordCounterMap.get("GlucoseMeasurement") > 0) {

			ContentValues syncHistoryDetailValues = getSyncContentValue();

			// The history entry uses the plural name GlucoseMeasurements, while the counter key is
			// GlucoseMeasurement.
			syncHistoryDetailValues.put("TableName", "GlucoseMeasurements");
			syncHistoryDetailValues.put("UploadedRecords", recordCounterMap.get("GlucoseMeasurement"));

			insertSyncHistoryDetail(syncHistoryDetailValues, sync_SyncHistoryDetail);

		}

		if (recordCounterMap.get("GlucoseSettings") > 0) {

			ContentValues syncHistoryDetailValues = getSyncContentValue();

			syncHistoryDetailValues.put("TableName", "GlucoseSettings");
			syncHistoryDetailValues.put("UploadedRecords", recordCounterMap.get("GlucoseSettings"));

			insertSyncHistoryDetail(syncHistoryDetailValues, sync_SyncHistoryDetail);

		}

		if (recordCounterMap.get("ASSettings") > 0) {

			ContentValues syncHistoryDetailValues = getSyncContentValue();

			syncHistoryDetailValues.put("TableName", "ASSettings");
			syncHistoryDetailValues.put("UploadedRecords", recordCounterMap.get("ASSettings"));

			insertSyncHistoryDetail(syncHistoryDetailValues, sync_SyncHistoryDetail);

		}

		if (recordCounterMap.get("ASDeviceSettings") > 0) {

			ContentValues syncHistoryDetailValues = getSyncContentValue();

			syncHistoryDetailValues.put("TableName", "ASDeviceSettings");
			syncHistoryDetailValues.put("UploadedRecords", recordCounterMap.get("ASDeviceSettings"));

			insertSyncHistoryDetail(syncHistoryDetailValues, sync_SyncHistoryDetail);

		}

		if (recordCounterMap.get("DeviceClassDurationSettings") > 0) {

			ContentValues syncHistoryDetailValues = getSyncContentValue();

			syncHistoryDetailValues.put("TableName", "DeviceClassDurationSettings");
			syncHistoryDetailValues.put("UploadedRecords", recordCounterMap.get("DeviceClassDurationSettings"));

			insertSyncHistoryDetail(syncHistoryDetailValues, sync_SyncHistoryDetail);

		}

		if (recordCounterMap.get("Settings") > 0) {

			ContentValues syncHistoryDetailValues = getSyncContentValue();

			syncHistoryDetailValues.put("TableName", "Settings");
			syncHistoryDetailValues.put("UploadedRecords", recordCounterMap.get("Settings"));

			insertSyncHistoryDetail(syncHistoryDetailValues, sync_SyncHistoryDetail);

		}

		if (recordCounterMap.get("ScaleMeasurement") > 0) {

			ContentValues syncHistoryDetailValues = getSyncContentValue();

			// As with glucose, the history name ScaleMeasurements differs from the counter key
			// ScaleMeasurement.
			syncHistoryDetailValues.put("TableName", "ScaleMeasurements");
			syncHistoryDetailValues.put("UploadedRecords", recordCounterMap.get("ScaleMeasurement"));

			insertSyncHistoryDetail(syncHistoryDetailValues, sync_SyncHistoryDetail);

		}

		if (recordCounterMap.get("WeightSettings") > 0) {

			ContentValues syncHistoryDetailValues = getSyncContentValue();

			syncHistoryDetailValues.put("TableName", "WeightSettings");
			syncHistoryDetailValues.put("UploadedRecords", recordCounterMap.get("WeightSettings"));

			insertSyncHistoryDetail(syncHistoryDetailValues, sync_SyncHistoryDetail);

		}

		if (recordCounterMap.get("WaterSettings") > 0) {

			ContentValues syncHistoryDetailValues = getSyncContentValue();

			syncHistoryDetailValues.put("TableName", "WaterSettings");
			syncHistoryDetailValues.put("UploadedRecords", recordCounterMap.get("WaterSettings"));

			insertSyncHistoryDetail(syncHistoryDetailValues, sync_SyncHistoryDetail);

		}

		if (recordCounterMap.get("TemperatureMeasurements") > 0) {

			ContentValues syncHistoryDetailValues = getSyncContentValue();

			syncHistoryDetailValues.put("TableName", "TemperatureMeasurements");
			syncHistoryDetailValues.put("UploadedRecords", recordCounterMap.get("TemperatureMeasurements"));

			insertSyncHistoryDetail(syncHistoryDetailValues, sync_SyncHistoryDetail);

		}

		if (recordCounterMap.get("WaterMeasurements") > 0) {

			ContentValues syncHistoryDetailValues = getSyncContentValue();

			syncHistoryDetailValues.put("TableName", "WaterMeasurements");
			syncHistoryDetailValues.put("UploadedRecords", recordCounterMap.get("WaterMeasurements"));

			insertSyncHistoryDetail(syncHistoryDetailValues, sync_SyncHistoryDetail);

		}

		if (recordCounterMap.get("UserProfilePicture") > 0) {

			ContentValues syncHistoryDetailValues = getSyncContentValue();

			syncHistoryDetailValues.put("TableName", "UserProfilePicture");
			syncHistoryDetailValues.put("UploadedRecords", recordCounterMap.get("UserProfilePicture"));

			insertSyncHistoryDetail(syncHistoryDetailValues, sync_SyncHistoryDetail);

		}
		if (recordCounterMap.get("DeviceClientDetails") > 0) {

			ContentValues syncHistoryDetailValues = getSyncContentValue();
			
			syncHistoryDetailValues.put("TableName", "DeviceClientDetails");
			syncHistoryDetailValues.put("UploadedRecords", recordCounterMap.get("DeviceClientDetails"));
			
			insertSyncHistoryDetail(syncHistoryDetailValues, sync_SyncHistoryDetail);
			
		}
		if (recordCounterMap.get("DeviceClientRelationship") > 0) {

			ContentValues syncHistoryDetailValues = getSyncContentValue();
			
			syncHistoryDetailValues.put("TableName", "DeviceClientRelationship");
			syncHistoryDetailValues.put("UploadedRecords", recordCounterMap.get("DeviceClientRelationship"));
			
			insertSyncHistoryDetail(syncHistoryDetailValues, sync_SyncHistoryDetail);
			
		}

		// From here on, the second argument to insertSyncHistoryDetail is the table's own name,
		// not sync_SyncHistoryDetail as in the entries above.
		if (recordCounterMap.get(sync_SleepMaster) > 0) {

			ContentValues syncHistoryDetailValues = getSyncContentValue();

			syncHistoryDetailValues.put("TableName", sync_SleepMaster);
			syncHistoryDetailValues.put("UploadedRecords", recordCounterMap.get(sync_SleepMaster));

			insertSyncHistoryDetail(syncHistoryDetailValues, sync_SleepMaster);
		}

		if (recordCounterMap.get(sync_SleepDetails) > 0) {

			ContentValues syncHistoryDetailValues = getSyncContentValue();

			syncHistoryDetailValues.put("TableName", sync_SleepDetails);
			syncHistoryDetailValues.put("UploadedRecords", recordCounterMap.get(sync_SleepDetails));

			insertSyncHistoryDetail(syncHistoryDetailValues, sync_SleepDetails);
		}

		if (recordCounterMap.get(sync_ASMeasurements) > 0) {

			ContentValues syncHistoryDetailValues = getSyncContentValue();

			syncHistoryDetailValues.put("TableName", sync_ASMeasurements);
			syncHistoryDetailValues.put("UploadedRecords", recordCounterMap.get(sync_ASMeasurements));

			insertSyncHistoryDetail(syncHistoryDetailValues, sync_ASMeasurements);

		}

		if (recordCounterMap.get(sync_ASMeasurementDetails) > 0) {

			ContentValues syncHistoryDetailValues = getSyncContentValue();

			syncHistoryDetailValues.put("TableName", sync_ASMeasurementDetails);
			syncHistoryDetailValues.put("UploadedRecords", recordCounterMap.get(sync_ASMeasurementDetails));

			insertSyncHistoryDetail(syncHistoryDetailValues, sync_ASMeasurementDetails);

		}
	}

}
