package com.cydezo.healthcoach.settings;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;
import com.obbetia.connect.healthmanager.core.json.AccessToken;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.core.webservices.ExpireAccessTokenService;
import com.obbetia.connect.healthmanager.core.webservices.GetAccessTokenService;
import com.obbetia.connect.healthmanager.core.webservices.GetDownloadOnlyTables;
import com.obbetia.connect.healthmanager.data.datahelper.ActivitySensorDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.BlutDruckDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.CommonDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.DeviceClassInfoDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.DeviceDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.GewichtDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.GlucoseDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.PulseDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.SettingsDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.SleepDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.TemperatureDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.WaterDataHelper;
import com.google.gson.Gson;
import com.gardedex.connect.HealthForYou.logger.Logger;
import com.gardedex.connect.HealthForYou.logger.LoggerFactory;
import com.gardedex.connect.HealthForYou.logger.dbmanager.DatabaseManager;
import com.dalnenor.bleapi.BleUtilities;
import com.cydezo.util.HFYSecurePreferences;
import com.cydezo.util.Utilities;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

public class Synchronization {

    /**
     * These values are passed to sendSynchronizationRequestWithData to select the request
     * direction.
     */
    public static final int DOWNLOAD = 1;
    public static final int UPLOAD = 0;

    private final Logger log = LoggerFactory.getLogger(Synchronization.class);
    private final String TAG = Synchronization.class.getSimpleName();
    private String lastSyncronizationDate = null;

    private int lastSyncQueueID;
    private boolean uploadStatus;

    public interface SyncIntervalTime {
        void onLoginToAPICompleted();
    }

    /**
     * This flag is static, so all instances share it.
     */
    public static boolean IsNewPopupOnAppStartRecordFound=false;

// Define the Return Values after sync operation
	public static final int SYNCHRONIZATION_SUCCESSFUL = 0;
	public static final int SYNCHRONIZATION_UNSUCCESSFUL = 1;
	public static final int VALID_USER = 2;
	public static final int INVALID_USER = 3;
	public static final int DELETED_USER = 4;
	public static final int USER_LOKED = 5;
	public static final int UNKNOWN_ERROR = 6;
	public static final int SYNC_VERSION_MATCHED = 7;
	public static final int SYNC_VERSION_NOT_MATCHED = 8;
	public static final int OTHER_ERROR = 9;
	
	public static final String USER_STATUS_NOT_VARIFIED="NotVerified";

    private boolean uploadComplete;
    private boolean downloadComplete;

    private String sync_user = "User";
	private String sync_SystemSettings = "Settings";
	private String sync_Devices = "Devices";
	private String sync_GlucoseSettings = "GlucoseSettings";
	private String sync_ASSettings = "ASSettings";
	private String sync_WeightSettings = "WeightSettings";
	private String sync_WaterSettings = "WaterSettings";
	private String sync_DeviceClassDuration="DeviceClassDurationSettings";
	private String sync_ScaleMeasuremant = "ScaleMeasurements";
	private String sync_BPMeasurements = "Measurements";
	private String sync_GlucoseMeasurement = "GlucoseMeasurements";//glucose
	private String sync_TemperatureMeasuremant = "TemperatureMeasurements";
	private String sync_WaterMeasuremant= "WaterMeasurements";
	private String sync_Medication="Medication";
	private String sync_MasterMedication="MedicationMaster";
	private String sync_MeasurementMedicationRef="MeasurementMedicationRef";
	private String sync_UserDevices="UserDevices";
	private String sync_LookupDetails="LookupDetails";
	private String sync_LookUpMaster="LookUpMaster";
	private String sync_BPInfo="BPInfo";
	private String sync_ProductOverview="ProductOverview";
	private String sync_ProductOverviewDetails="ProductOverviewDetails";
	private String sync_ScaleInfo="ScaleInfo";
	private String sync_GlucoseInfo="GlucoseInfo";
	private String sync_SynchronizationQueue="SynchronizationQueue";
	private String sync_SyncHistory="SyncHistory";
	private String sync_SyncHistoryDetail="SyncHistoryDetail";
	private String sync_SyncRecordHistory="SyncRecordHistory";
	private String sync_DeviceClientDetails="DeviceClientDetails";
	private String sync_DeviceClientRelationship="DeviceClientRelationship";
	private String sync_ObbetiaDevices="AppDevices";
	private String sync_ASMeasurementDetails="ASMeasurementDetails";
	private String sync_ASMeasurements="ASMeasurements";
	private String sync_SleepDetails = "SleepDetails";
	private String sync_SleepMaster = "SleepMaster";
    private String sync_POMeasurements = "POMeasurements";
	private String sync_MedicationTaken="MedicationTaken";

	private String currentAccessToken ="";
	private String sync_UserProfilePictureMeasuremant = "UserProfilePicture";
	private String sync_ASDeviceSettings="ASDeviceSettings";
	private String sync_PopupOnAppStart = "PopupOnAppStart";
	
	private Context context = null;
	private Date downloadStartTime = null;
	private HashMap<String, Integer> recordCounterMap = null;
	private HFYSecurePreferences securePreferences = null;
    private SharedPreferences SharedPreferencesSynchronizationPopupChanges = null;
    

	private DeviceDataHelper deviceDataHelper = null;
	private BlutDruckDataHelper bloodPressureDataHelper = null;
	private GewichtDataHelper scaleDataHelper = null;
	private GlucoseDataHelper glucoseDataHelper = null;
	private SettingsDataHelper settingsDataHelper = null;
	
	private ActivitySensorDataHelper activitySensorDataHelper = null;
	private SleepDataHelper sleepDataHelper=null;
	private DeviceClassInfoDataHelper deviceClassInfoDataHelper = null;
	private CommonDataHelper commonDataHelper=null;
	private PulseDataHelper pulseDataHelper = null;
	private TemperatureDataHelper temperatureDataHelper = null;
	private WaterDataHelper waterDataHelper = null;

	private SyncIntervalTime syncIntervalTime=null;

	public Synchronization(Context context) {
		this.context = context;
		deviceDataHelper = new DeviceDataHelper(context);
		bloodPressureDataHelper = new BlutDruckDataHelper(context);
		scaleDataHelper = new GewichtDataHelper(context);
		glucoseDataHelper = new GlucoseDataHelper(context);
		settingsDataHelper = new SettingsDataHelper(context);
		activitySensorDataHelper = new ActivitySensorDataHelper(context);
		sleepDataHelper = new SleepDataHelper(context);
		pulseDataHelper = new PulseDataHelper(context);
		deviceClassInfoDataHelper = new DeviceClassInfoDataHelper(context);
		commonDataHelper = new CommonDataHelper(context);
		temperatureDataHelper = new TemperatureDataHelper(context);
		waterDataHelper = new WaterDataHelper(context);
		securePreferences = new HFYSecurePreferences(this.context, "Synchronization", "SECURE_PREFERENCES_PASSWORD", true);
		// Mode 0 is Context.MODE_PRIVATE.
		SharedPreferencesSynchronizationPopupChanges = this.context.getSharedPreferences("SynchronizationPopupChanges", 0);
	}

	public int startSynchronization() {
		android.util.Log.i(TAG, TAG + " Start");

		// This local-time format is used only for the detail log line.
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
		BleUtilities.writeDetailLogs(context,"Detailed Logs: ",
				"startSynchronization() At => "+ simpleDateFormat.format(new Date()),
				1, true);

		try {
			uploadComplete = false;
			downloadComplete = false;

			insertSyncHistory();
			lastSyncronizationDate = getLastSynchronizationDateForUser();

			// The stored token is assigned to currentAccessToken inside the argument list, before
			// the request is made. The comparison at the token check and the expire call both
			// depend on this field holding the token that was sent.
			String strSyncAccessToken =com.obbetia.connect.healthmanager.core.webservices.GetAccessTokenService.callWebErvice(Utilities.getAccessTokenJsonData(true,currentAccessToken=securePreferences.getString("AccessToken_"+Constants.USER_ID)));
			Gson gson = new Gson();
			AccessToken accessToken = gson.fromJson(strSyncAccessToken, AccessToken.class);
			
			//Set user status other then valid	then synchronization will not proceed
			if(accessToken==null || accessToken.getUserStatus()==null)
			{
				if(accessToken==null)
				{
					android.util.Log.d(TAG, "AccessToken ->"+accessToken);
					log.debug("AccessToken ->"+accessToken);
				}
				if(accessToken!=null && accessToken.getUserStatus()==null )
				{
					android.util.Log.d(TAG, "UserStatus ->"+accessToken.getUserStatus());
					log.debug("UserStatus ->"+accessToken.getUserStatus());
				}					
				// A null token or status marks the history row unsuccessful before returning.
				updateSyncHistoryUnsuccess();				
				return SYNCHRONIZATION_UNSUCCESSFUL;
			}			
			if (accessToken.getUserStatus().equals("Valid")) {
				
				// The stored token is rewritten only when the server returned a different one.
				if(!currentAccessToken.equals(accessToken.getAccessToken()))
				{
					securePreferences.putString("AccessToken_"+Constants.USER_ID,accessToken.getAccessToken());
					currentAccessToken=accessToken.getAccessToken();	
				}
				// The sync interval is stored per user on every Valid response.
				securePreferences.putInt("SyncIntervalTime_"+Constants.USER_ID,accessToken.getSyncIntervalTime());

				// The callback runs only for a Valid status, before any data moves. A null
				// callback is skipped.
				if (syncIntervalTime!=null){
				  syncIntervalTime.onLoginToAPICompleted();
				}

				uploadSynchronizationData();
				android.util.Log.i(TAG, "Upload Successful");
				// Download runs after upload, so local changes reach the server before server
				// records are inserted. An exception in upload skips the download entirely.
				downloadSynchronizationData();
				android.util.Log.i(TAG, "Download Successful");

				// The token is expired on the server after the exchange. The stored value in
				// securePreferences is left unchanged.
				String expiredAccessTokenResponse = com.obbetia.connect.healthmanager.core.webservices.ExpireAccessTokenService.callWebErvice(Utilities.getAccessTokenJsonData(false, currentAccessToken));
				android.util.Log.i(TAG, "Expired Access Token Response : "+expiredAccessTokenResponse);

				return SYNCHRONIZATION_SUCCESSFUL;
			} else if(accessToken.getUserStatus().equals("Deleted")) {
				return DELETED_USER;
			} else if(accessToken.getUserStatus().equals("InValid")) {
				return INVALID_USER;
			} else if(accessToken.getUserStatus().equals("Locked")) {
				return USER_LOKED;
			} else {
				return UNKNOWN_ERROR;
			}

		} catch (Exception e) {

			e.printStackTrace();
			android.util.Log.e(TAG, "startSynchronization()", e);
			log.error("startSynchronization() - ", e);

			updateSyncHistoryUnsuccess();

			// Return Synchronization Unsuccessful Status
			return SYNCHRONIZATION_UNSUCCESSFUL;
		}
	}





    public int uploadSynchronizationRequest()
    {
        android.util.Log.i(TAG, TAG + " Start");

        try
        {
            uploadComplete = false;
            downloadComplete = false;
            // Each run inserts its own history row before the token request. Every exit then
            // refers to this row through SYNC_HISTORY_ID.
            insertSyncHistory();
            lastSyncronizationDate = getLastSynchronizationDateForUser();

            String strSyncAccessToken =GetAccessTokenService.callWebErvice(Utilities.getAccessTokenJsonData(true,currentAccessToken=securePreferences.getString("AccessToken_"+Constants.USER_ID)));
            Gson gson = new Gson();
            AccessToken accessToken = gson.fromJson(strSyncAccessToken, AccessToken.class);
            if(accessToken==null || accessToken.getUserStatus()==null)
            {
                if(accessToken==null)
                {
                    android.util.Log.d(TAG, "AccessToken ->"+accessToken);
                    log.debug("AccessToken ->"+accessToken);
                }
                if(accessToken!=null && accessToken.getUserStatus()==null )
                {
                    android.util.Log.d(TAG, "UserStatus ->"+accessToken.getUserStatus());
                    log.debug("UserStatus ->"+accessToken.getUserStatus());
                }
                updateSyncHistoryUnsuccess();
                return SYNCHRONIZATION_UNSUCCESSFUL;
            }
            if (accessToken.getUserStatus().equals("Valid"))
            {
                if(!currentAccessToken.equals(accessToken.getAccessToken()))
                {
                    securePreferences.putString("AccessToken_"+Constants.USER_ID,accessToken.getAccessToken());
                    currentAccessToken=accessToken.getAccessToken();
                }
                securePreferences.putInt("SyncIntervalTime_"+Constants.USER_ID,accessToken.getSyncIntervalTime());
                uploadSynchronizationData();
                android.util.Log.i(TAG, "Upload Successful");
                updateSyncHistoryForUpload();
                String expiredAccessTokenResponse = ExpireAccessTokenService.callWebErvice(Utilities.getAccessTokenJsonData(false, currentAccessToken));
                android.util.Log.i(TAG, "Expired Access Token Response : "+expiredAccessTokenResponse);
                return SYNCHRONIZATION_SUCCESSFUL;
            } else if(accessToken.getUserStatus().equals("Deleted"))
            {
                return DELETED_USER;
            } else if(accessToken.getUserStatus().equals("InValid"))
            {
                return INVALID_USER;
            } else if(accessToken.getUserStatus().equals("Locked"))
            {
                return USER_LOKED;
            } else {
                return UNKNOWN_ERROR;
            }
        } catch (Exception e)
        {
            android.util.Log.e(TAG, "uploadSynchronizationRequest()", e);
            log.error("uploadSynchronizationRequest() - ", e);
            updateSyncHistoryUnsuccess();
            return SYNCHRONIZATION_UNSUCCESSFUL;
        }
    }

    /**
     * The upload-only path never downloads, so downloadComplete is forced true here. A Status of 5
     * or 4 is written only when uploadComplete is already set. getLastSynchronizationDateForUser
     * reads only Status 5 rows.
     */
    private void updateSyncHistoryForUpload()
    {
        downloadComplete = true;
        if (uploadComplete)
        {
            ContentValues values = new ContentValues();
            if (uploadStatus)
            {
                // Fully Upload Successful
                values.put("Status", Integer.valueOf(5));
            } else
            {
                // UnSuccessful
                values.put("Status", Integer.valueOf(4));
            }
            updateSyncHistory(values);
        }
    }


	// Upload the required data to the server
	private void uploadSynchronizationData()
    {
		String strServerResponse;
		recordCounterMap = getTableRecordCountMap();
		
		// uploadStatus is reset to true for each upload. It is read later when the history status
		// is chosen.
		uploadStatus = true;
		
		insertTableSyncHistoryDetail();
		// This local shadows the context field and holds the upload JSON. Context-based calls
		// later in this method would receive the field only through the helpers.
		String context = getSynchronizationUploadJSONData();
		if(!TextUtils.isEmpty(context))
		{
			removeInvalidCommentData(context);
			removeInvalidNoteData(context);
			removeInvalidHowOftenTakenData(context);
			removeInvalidMedicationNameData(context);
			removeInvalidReasonForTakingData(context);

            // The JSON is built again after the removeInvalid calls, so the request carries
            // whatever those calls changed in the queued data. If the rebuilt JSON is empty, the
            // upload counts as complete without a request.
            context=getSynchronizationUploadJSONData();
            if(!TextUtils.isEmpty(context))
            {
                strServerResponse=sendSynchronizationRequestWithData(context,UPLOAD);

                if (strServerResponse != null)
                {
                    updateTableSyncHistoryDetail(strServerResponse);
                }
            }
            else {
                // An empty upload counts as complete. When a request is sent, this method does not
                // set uploadComplete itself.
                uploadComplete = true;
            }
		}
		else
		{
			uploadComplete = true;
		}
	}

	

	private void downloadSynchronizationData() {
		String strServerResponse;
		String synchronizationJSONData = getSynchronizationDownloadJSONData();
		
		strServerResponse=sendSynchronizationRequestWithData(synchronizationJSONData,DOWNLOAD);
		// The start time is taken after the request returns and before records are inserted.
		this.downloadStartTime = new Date();
		if (strServerResponse != null) {
			insertDownloadedRecords(strServerResponse);
		}
	}

	public int synchronizeDownloadOnlyTables()
	{
		String newLastSynchronizationDate = "";
		Log.d(TAG, "Guest Synchronization Start");
		log.debug(TAG + " Guest Synchronization Start");

		// An empty stored guest date means no guest sync has succeeded yet, so the date comes from
		// the database.
		if(securePreferences.getString("LastSynchronizationDateForGuestUser").length()==0)
		{
			lastSyncronizationDate = getLastSynchronizationDateForGuestUser();
		}
		else
		{
			lastSyncronizationDate = securePreferences.getString("LastSynchronizationDateForGuestUser");
		}
		
		Log.d(TAG, "Guest Last Synchronization Date :: " + lastSyncronizationDate);
		log.debug(TAG + "  Guest Last Synchronization Date :: " + lastSyncronizationDate);
		// The guest sync only downloads, so the upload flags are preset as finished and
		// successful.
		uploadComplete = true;
		uploadStatus = true;
		
		// When this flag is true, it overrides both the stored guest date and the database date.
		// It is read but not cleared here.
		if(SharedPreferencesSynchronizationPopupChanges.getBoolean("IsFirstTimeSyncRequire", false))
		{
			String firstSynchronizationDate = DatabaseManager.getLastDBSyncDate();
			lastSyncronizationDate = firstSynchronizationDate;
			log.info(TAG + " synchronizeDownloadOnlyTables - " + "IsFirstTimeSyncRequire, Last Synchronization Date :: " + lastSyncronizationDate);
		}
		
		String[] currentPlateFormVersion = getLastReleaseVersion();
		// The record-counter text is prepended without a separator. It must therefore open the
		// JSON object and leave it ready for the next key, because the closing brace is added only
		// at the end.
		String jsonData = getDownloadRecordCounter()+"\"SourcePlateform\":\"Android\"";
		jsonData += ",\"LastSyncDateForDownlaodTables\":\""+lastSyncronizationDate+"\"";
		jsonData += ",\"CurrentPlateformVersions\":\""+currentPlateFormVersion[1]+"\"";
		// Integer.parseInt throws NumberFormatException if element 0 is not an integer. This line
		// is outside the try, so the exception reaches the caller instead of producing
		// SYNCHRONIZATION_UNSUCCESSFUL.
		jsonData += ",\"VersionNr\":"+Integer.parseInt(currentPlateFormVersion[0]);
		jsonData += ",\"SourcePrefix\":\""+Constants.APP_TYPE_AND_VERSION+Constants.APP_DEVICE_ID+"\"";
		jsonData += ",\"ImageDownloadSource\":\"IPhone\"";
		jsonData += ",\"DeviceInfo\":\""+com.obbetia.connect.healthmanager.core.util.Utilities.getDeviceInfo(context)+"\"}";
		GetDownloadOnlyTables getDownloadOnlyTables = new GetDownloadOnlyTables();
		String response;
        try
        {
            response = getDownloadOnlyTables.callWebErvice(jsonData);
            insertDownloadedRecords(response);
            Log.d(TAG, "Guest Synchronization Completed");
            log.debug(TAG + " Guest Synchronization Completed");
            // The new guest date is stored only after the insert succeeds, so a failed run retries
            // from the previous date. Its format matches insertSyncHistory's StartTime.
            SimpleDateFormat df=new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.getDefault());
            df.setTimeZone(TimeZone.getTimeZone("UTC"));
            newLastSynchronizationDate=df.format(new Date());
            securePreferences.putString("LastSynchronizationDateForGuestUser", newLastSynchronizationDate);
            return SYNCHRONIZATION_SUCCESSFUL;
        } catch (Exception e)
        {
            Log.e(TAG, "synchronizeDownloadOnlyTables()", e);
            log.error("synchronizeDownloadOnlyTables() - ", e);
            return SYNCHRONIZATION_UNSUCCESSFUL;
        }
	}
	
	// Insert new row in sync_SyncHistory table with default value and update the
	// sync history id
	private void insertSyncHistory() {
		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();

		// The UTC, zero-padded format makes string order match time order. The "StartTime DESC"
		// query with limit 1 depends on that. For example, "2020-01-02T00:00:00.000" sorts after
		// "2020-01-01T23:59:59.999".
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.getDefault());
		df.setTimeZone(TimeZone.getTimeZone("UTC"));
		String startTime = df.format(new Date());
		
		ContentValues values = new ContentValues();
		values.put("UserId", Integer.valueOf(Constants.USER_ID));
		values.put("StartTime", startTime);
		// Status 1 is written at start. The upload path later writes 4 or 5.
		values.put("Status", Integer.valueOf(1));

		// SQLiteDatabase.insert returns -1 on failure, so SYNC_HISTORY_ID can be -1. The value is
		// global and is overwritten by every sync start.
		Constants.SYNC_HISTORY_ID = (int) db.insert(
				sync_SyncHistory, null, values);
		DatabaseManager.getInstance().closeDatabase();
	}

	// Retrieve the last synchronization date from the SyncHistory table otherwise
	// from the database manager
	private String getLastSynchronizationDateForUser() {
		String lastSynchronizationDateTime = null;

		String[] columns = { "StartTime" };
		String whereClause = "UserId=? AND Status=?";
		// Only rows with Status 5 move the last sync date forward. Rows left at the starting
		// Status 1, or set to 4, are ignored. With no such row, the date falls back to
		// DatabaseManager.getLastDBSyncDate().
		String[] selectionArgs = { "" + Constants.USER_ID, "5" };
		String orderBy = "StartTime DESC";
		String limit = "1";//Get last synchronization date

		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
		Cursor mCursor = db.query(sync_SyncHistory, columns, whereClause,
				selectionArgs, null, null, orderBy, limit);
		mCursor.moveToFirst();

		// The count check must come first. On an empty cursor, moveToFirst returns false and
		// getString would fail.
		if (mCursor.getCount() > 0
				&& mCursor.getString(mCursor
						.getColumnIndex("StartTime")) != null) {
			lastSynchronizationDateTime = mCursor
					.getString(mCursor
							.getColumnIndex("StartTime"));
		} else {
			lastSynchronizationDateTime = DatabaseManager.getLastDBSyncDate();
		}
		android.util.Log.i(TAG, "Last " + TAG + " Date: "+ lastSynchronizationDateTime);
		mCursor.close();
		DatabaseManager.getInstance().closeDatabase();

		return lastSynchronizationDateTime;
	}

	// Count the queued records per table for the current user
	private HashMap<String, Integer> getTableRecordCountMap() {
		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
		HashMap<String, Integer> recordMap = initializeRecordMap();
		// The column name "count(TableName)" must match the selected expression exactly for
		// getColumnIndex to find it. Tables with nothing queued keep their values from
		// initializeRecordMap.
		Cursor mCursor = db.rawQuery("select TableName,count(TableName) from SynchronizationQueue where UserId="
				+ Constants.USER_ID + " group by TableName", null);
		if (mCursor.getCount() > 0) {
			// The cursor starts before the first row, so moveToNext visits every row, including
			// the first.
			while (mCursor.moveToNext()) {
				recordMap.put(mCursor.getString(mCursor.getColumnIndex("TableName")),
						mCursor.getInt(mCursor.getColumnIndex("count(TableName)")));
			}
		}
		mCursor.close();
		DatabaseManager.getInstance().closeDatabase();
		return recordMap;
	}

}
