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
import com.obbetia.connect.healthmanager.core.webservices.PostProcessSyncService;
import com.obbetia.connect.healthmanager.core.json.CloudUUID;
import com.obbetia.connect.healthmanager.core.json.UploadDataCounts;
import java.util.ArrayList;
import com.obbetia.connect.healthmanager.core.events.UpdateActivitySensorDataLandscapeTableEvent;
import com.obbetia.connect.healthmanager.core.events.UpdateActivitySensorLandscapeGraphEvent;
import com.obbetia.connect.healthmanager.core.events.UpdateBloodPressureDataLandscapeTableEvent;
import com.obbetia.connect.healthmanager.core.events.UpdateBloodPressureLandscapeGraphEvent;
import com.obbetia.connect.healthmanager.core.events.UpdateGlucoseDataLandscapeTableEvent;
import com.obbetia.connect.healthmanager.core.events.UpdateGlucoseLandscapeGraphEvent;
import com.obbetia.connect.healthmanager.core.events.UpdateMedicationDataLandscapeTableEvent;
import com.obbetia.connect.healthmanager.core.events.UpdateMedicationDataTableEvent;
import com.obbetia.connect.healthmanager.core.events.UpdateOtherScreenEvent;
import com.obbetia.connect.healthmanager.core.events.UpdateScaleDataLandscapeTableEvent;
import com.obbetia.connect.healthmanager.core.events.UpdateScaleLandscapeGraphEvent;
import com.obbetia.connect.healthmanager.core.events.UpdateSleepDataLandscapeTableEvent;
import com.obbetia.connect.healthmanager.core.events.UpdateSleepLandscapeGraphEvent;
import com.obbetia.connect.healthmanager.core.json.ASDeviceSettings;
import com.obbetia.connect.healthmanager.core.json.ASDeviceSettingsForSync;
import com.obbetia.connect.healthmanager.core.json.DeviceClientRelationship;
import com.obbetia.connect.healthmanager.core.json.SynchronizationResponse;
import com.obbetia.connect.healthmanager.core.util.Enumeration;
import com.dalnenor.bleapi.ASMeasurement;
import com.dalnenor.bleapi.ASMeasurementDetail;
import com.dalnenor.bleapi.ScannerService;
import com.dalnenor.bleapi.ScannerServiceSAS82;
import com.dalnenor.bleapi.ScannerServiceSAS87;
import com.dalnenor.bleapi.ScannerServiceSAS88;
import com.dalnenor.bleapi.SleepDetails;
import com.dalnenor.bleapi.SleepMeasurements;
import com.cydezo.healthcoach.events.OverviewDataUpdateEvent;
import com.cydezo.util.BleApi;
import java.text.ParseException;
import com.obbetia.connect.healthmanager.core.json.ObbetiaDevices;
import com.obbetia.connect.healthmanager.core.json.Devices;
import com.obbetia.connect.healthmanager.core.json.Settings;
import com.obbetia.connect.healthmanager.core.json.UserDetails;
import com.obbetia.connect.healthmanager.data.datahelper.UserDataHelper;
import java.util.Calendar;
import com.obbetia.connect.healthmanager.core.json.ActivitySensorSettings;
import com.obbetia.connect.healthmanager.core.json.DeviceClientDetails;
import com.obbetia.connect.healthmanager.core.json.GlucoseSettings;
import com.obbetia.connect.healthmanager.core.json.WaterSettings;
import com.obbetia.connect.healthmanager.core.json.WeightSettings;
import com.obbetia.connect.healthmanager.core.json.BPMeasurements;
import com.obbetia.connect.healthmanager.core.json.DeviceClassDurationSetting;
import com.obbetia.connect.healthmanager.core.json.NotificationInfo;
import com.obbetia.connect.healthmanager.core.json.ScaleMeasurement;
import com.obbetia.connect.healthmanager.core.json.GlucoseMeasurements;
import com.obbetia.connect.healthmanager.core.json.TemperatureMeasurements;
import com.dalnenor.bleapi.enums.POMeasurements;
import com.obbetia.connect.healthmanager.core.json.LookUpMaster;
import com.obbetia.connect.healthmanager.core.json.LookupDetails;
import com.obbetia.connect.healthmanager.core.json.MasterMedication;
import com.obbetia.connect.healthmanager.core.json.MeasurementMedicationRef;
import com.obbetia.connect.healthmanager.core.json.Medication;
import com.obbetia.connect.healthmanager.core.json.UserProfilePicture;
import com.obbetia.connect.healthmanager.core.json.WaterMeasurements;
import android.graphics.Bitmap;
import com.obbetia.connect.healthmanager.core.json.AppConfig;
import com.obbetia.connect.healthmanager.core.json.BPInfo;
import com.obbetia.connect.healthmanager.core.json.GlucoseInfo;
import com.obbetia.connect.healthmanager.core.json.LegalInformation;
import com.obbetia.connect.healthmanager.core.json.ProductOverview;
import com.obbetia.connect.healthmanager.core.json.ProductOverviewDetails;
import com.obbetia.connect.healthmanager.core.json.ProductOverviewImages;
import com.obbetia.connect.healthmanager.core.json.ScaleInfo;
import android.content.Intent;
import android.os.Build;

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
		SharedPreferencesSynchronizationPopupChanges = this.context.getSharedPreferences("SynchronizationPopupChanges", Context.MODE_PRIVATE);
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

				// A request that failed returned no response, so its flag stayed false: no data moved.
				if (!uploadComplete || !downloadComplete) {
					updateSyncHistoryUnsuccess();
					return SYNCHRONIZATION_UNSUCCESSFUL;
				}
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
                // A failed upload request returned no response, so uploadComplete stayed false.
                if (!uploadComplete)
                {
                    updateSyncHistoryUnsuccess();
                    return SYNCHRONIZATION_UNSUCCESSFUL;
                }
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

    /**
     * Compares the server's uploaded record counts with the local counts per table. A matching
     * table gets upload status 5 in the sync history and its queue entries are removed; a
     * mismatching table gets status 4.
     */
    private void updateTableSyncHistoryDetail(String upSynchStringFilefile) {
        // One timestamp is taken for the whole call, so every history row updated here gets the
        // same UploadEndTime, whatever the order of the blocks.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.getDefault());
        // The pattern has no zone suffix, so the stored UploadEndTime is UTC only because of this
        // line. Readers of the column have to assume UTC.
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        String currentDateTime = sdf.format(new Date());
        // Holds the history spelling of each mismatching table, for example ScaleMeasurements
        // rather than the counter key ScaleMeasurement.
        ArrayList<String> failedArray = new ArrayList<>();
        // The database is opened here and closed only at the end of the method. An exception in
        // any step between the two skips closeDatabase.
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        // A null argument throws a NullPointerException here, before any parsing or database
        // change.
        System.out.println("upSynchStringFilefile" + upSynchStringFilefile.toString());
        Gson gson = new Gson();
        // A table the response leaves out keeps the default value of its field in
        // UploadDataCounts. With a zero default, that table's block below is skipped.
        UploadDataCounts jsonUploadDataCounts = gson.fromJson(upSynchStringFilefile, UploadDataCounts.class);


        // Only a positive server count touches the database. With zero, this table's history row
        // and queue rows are left exactly as they were. Worked example: the server reports 12 and
        // the local counter holds 12, so the history row gets status 5 and the User queue rows up
        // to lastSyncQueueID are deleted. If the local counter holds 11, the row gets status 4 and
        // the queue rows stay.
        if (jsonUploadDataCounts.getUserLastCount() > 0) {
            ContentValues values_SyncHistoryDetail_user = null;
            // The local count comes from recordCounterMap under the key "User". This must be the
            // number of rows that were sent for this table, or a correct upload is recorded as
            // status 4.
            if (jsonUploadDataCounts.getUserLastCount() == recordCounterMap.get(sync_user)) {
                values_SyncHistoryDetail_user = new ContentValues();
                values_SyncHistoryDetail_user.put("TableName",
                        "User");
                values_SyncHistoryDetail_user.put("UploadStatus",
                        5);
                values_SyncHistoryDetail_user.put("UploadEndTime",
                        currentDateTime);
                // Deletion is limited three ways: the current user, this table name, and queue IDs
                // up to lastSyncQueueID. Other users' rows, other tables' rows and later queue
                // rows are untouched.
                db.delete(
                        sync_SynchronizationQueue,
                        "UserId=? AND TableName=? AND ID <=?",
                        new String[]{"" + Constants.USER_ID, sync_user, "" + lastSyncQueueID});
            } else {
                // The mismatch branch builds the same values as the match branch except for status
                // 4. It deletes nothing, so this table's queue rows survive into the next run.
                values_SyncHistoryDetail_user = new ContentValues();
                values_SyncHistoryDetail_user.put("TableName",
                        "User");
                values_SyncHistoryDetail_user.put("UploadStatus",
                        4);
                values_SyncHistoryDetail_user.put("UploadEndTime",
                        currentDateTime);
                failedArray.add("User");
            }

            // This update runs after either branch. It matches on the current SYNC_HISTORY_ID and
            // the table name, so only this run's history row changes. If no such row exists,
            // nothing is updated and nothing is inserted.
            db.update(
                    sync_SyncHistoryDetail, values_SyncHistoryDetail_user,
                    "SyncHistoryId=? AND TableName=?",
                    new String[]{"" + Constants.SYNC_HISTORY_ID, "User"});

        }
        // Same rule as the User block. The counter key, the queue TableName and the history
        // TableName are all "UserDevices".
        if (jsonUploadDataCounts.getUserDevicesLastCount() > 0) {
            ContentValues values_syn_UserDevices = null;
            if (jsonUploadDataCounts.getUserDevicesLastCount() == recordCounterMap
                    .get(sync_UserDevices)) {

                values_syn_UserDevices = new ContentValues();

                values_syn_UserDevices
                        .put("TableName",
                                "UserDevices");
                values_syn_UserDevices.put(
                        "UploadStatus",
                        5);
                values_syn_UserDevices.put(
                        "UploadEndTime",
                        currentDateTime);
                // The table name comes from the field while the history update below uses the
                // literal, so the field must keep the value "UserDevices" for the two to stay
                // aligned.
                db.delete(
                        sync_SynchronizationQueue,
                        "UserId=? AND TableName=? AND ID <=?",
                        new String[]{"" + Constants.USER_ID, sync_UserDevices,
                                "" + lastSyncQueueID});
            } else {
                values_syn_UserDevices = new ContentValues();
                values_syn_UserDevices
                        .put("TableName",
                                "UserDevices");
                values_syn_UserDevices.put(
                        "UploadStatus",
                        4);
                values_syn_UserDevices.put(
                        "UploadEndTime",
                        currentDateTime);
                failedArray.add("UserDevices");
            }

            db.update(
                    sync_SyncHistoryDetail, values_syn_UserDevices,
                    "SyncHistoryId=? AND TableName=?", new String[]{"" + Constants.SYNC_HISTORY_ID,
                            "UserDevices"});

        }
        // The counter key and queue TableName come from sync_SystemSettings ("Settings"), which
        // matches the history literal "Settings".
        if (jsonUploadDataCounts.getSettingsLastCount() > 0) {


            ContentValues values_syn_settings = null;
            if (jsonUploadDataCounts.getSettingsLastCount() == recordCounterMap
                    .get(sync_SystemSettings)) {
                values_syn_settings = new ContentValues();
                values_syn_settings
                        .put("TableName",
                                "Settings");
                values_syn_settings.put(
                        "UploadStatus",
                        5);
                values_syn_settings.put(
                        "UploadEndTime",
                        currentDateTime);
                db.delete(
                        sync_SynchronizationQueue,
                        "UserId=? AND TableName=? AND ID <=?",
                        new String[]{"" + Constants.USER_ID, sync_SystemSettings,
                                "" + lastSyncQueueID});
            } else {
                values_syn_settings = new ContentValues();
                values_syn_settings
                        .put("TableName",
                                "Settings");
                values_syn_settings.put(
                        "UploadStatus",
                        4);
                values_syn_settings.put(
                        "UploadEndTime",
                        currentDateTime);
                failedArray.add("Settings");
            }

            db.update(
                    sync_SyncHistoryDetail, values_syn_settings,
                    "SyncHistoryId=? AND TableName=?", new String[]{"" + Constants.SYNC_HISTORY_ID,
                            "Settings"});

        }
        // Same match and mismatch handling, for ASSettings.
        if (jsonUploadDataCounts.getASSettingsLastCount() > 0) {
            ContentValues values_syn_ASSettings = null;
            if (jsonUploadDataCounts.getASSettingsLastCount() == recordCounterMap
                    .get(sync_ASSettings)) {
                values_syn_ASSettings = new ContentValues();
                values_syn_ASSettings
                        .put("TableName",
                                "ASSettings");
                values_syn_ASSettings.put(
                        "UploadStatus",
                        5);
                values_syn_ASSettings.put(
                        "UploadEndTime",
                        currentDateTime);
                db.delete(
                        sync_SynchronizationQueue,
                        "UserId=? AND TableName=? AND ID <=?",
                        new String[]{"" + Constants.USER_ID, sync_ASSettings,
                                "" + lastSyncQueueID});
            } else {
                values_syn_ASSettings = new ContentValues();
                values_syn_ASSettings
                        .put("TableName",
                                "ASSettings");
                values_syn_ASSettings.put(
                        "UploadStatus",
                        4);
                values_syn_ASSettings.put(
                        "UploadEndTime",
                        currentDateTime);
                failedArray.add("ASSettings");
            }

            db.update(
                    sync_SyncHistoryDetail, values_syn_ASSettings,
                    "SyncHistoryId=? AND TableName=?", new String[]{"" + Constants.SYNC_HISTORY_ID,
                            "ASSettings"});

        }
        // ASDeviceSettings follows the same pattern. Its field is declared last among the names
        // but is checked here, before the water settings.
        if (jsonUploadDataCounts.getASDeviceSettingsLastCount() > 0) {
            ContentValues values_syn_ASDeviceSettings = null;
            if (jsonUploadDataCounts.getASDeviceSettingsLastCount() == recordCounterMap
                    .get(sync_ASDeviceSettings)) {
                values_syn_ASDeviceSettings = new ContentValues();
                values_syn_ASDeviceSettings
                        .put("TableName",
                                "ASDeviceSettings");
                values_syn_ASDeviceSettings.put(
                        "UploadStatus",
                        5);
                values_syn_ASDeviceSettings.put(
                        "UploadEndTime",
                        currentDateTime);
                db.delete(
                        sync_SynchronizationQueue,
                        "UserId=? AND TableName=? AND ID <=?",
                        new String[]{"" + Constants.USER_ID, sync_ASDeviceSettings,
                                "" + lastSyncQueueID});
            } else {
                values_syn_ASDeviceSettings = new ContentValues();
                values_syn_ASDeviceSettings
                        .put("TableName",
                                "ASDeviceSettings");
                values_syn_ASDeviceSettings.put(
                        "UploadStatus",
                        4);
                values_syn_ASDeviceSettings.put(
                        "UploadEndTime",
                        currentDateTime);
                failedArray.add("ASDeviceSettings");
            }

            db.update(
                    sync_SyncHistoryDetail, values_syn_ASDeviceSettings,
                    "SyncHistoryId=? AND TableName=?", new String[]{"" + Constants.SYNC_HISTORY_ID,
                            "ASDeviceSettings"});

        }
        // Same pattern for WaterSettings. This is separate from the WaterMeasurements blocks
        // further down.
        if (jsonUploadDataCounts.getWaterSettingsLastCount() > 0) {
            ContentValues values_syn_WaterSettings = null;
            if (jsonUploadDataCounts.getWaterSettingsLastCount() == recordCounterMap
                    .get(sync_WaterSettings)) {
                values_syn_WaterSettings = new ContentValues();
                values_syn_WaterSettings
                        .put("TableName",
                                "WaterSettings");
                values_syn_WaterSettings.put(
                        "UploadStatus",
                        5);
                values_syn_WaterSettings.put(
                        "UploadEndTime",
                        currentDateTime);
                db.delete(
                        sync_SynchronizationQueue,
                        "UserId=? AND TableName=? AND ID <=?",
                        new String[]{"" + Constants.USER_ID, sync_WaterSettings,
                                "" + lastSyncQueueID});
            } else {
                values_syn_WaterSettings = new ContentValues();
                values_syn_WaterSettings
                        .put("TableName",
                                "WaterSettings");
                values_syn_WaterSettings.put(
                        "UploadStatus",
                        4);
                values_syn_WaterSettings.put(
                        "UploadEndTime",
                        currentDateTime);
                failedArray.add("WaterSettings");
            }

            db.update(
                    sync_SyncHistoryDetail, values_syn_WaterSettings,
                    "SyncHistoryId=? AND TableName=?", new String[]{"" + Constants.SYNC_HISTORY_ID,
                            "WaterSettings"});

        }

        // Same pattern for WeightSettings.
        if (jsonUploadDataCounts.getWeightSettingsLastCount() > 0) {
            ContentValues values_syn_WeightSettings = null;
            if (jsonUploadDataCounts.getWeightSettingsLastCount() == recordCounterMap
                    .get(sync_WeightSettings)) {
                values_syn_WeightSettings = new ContentValues();
                values_syn_WeightSettings
                        .put("TableName",
                                "WeightSettings");
                values_syn_WeightSettings.put(
                        "UploadStatus",
                        5);
                values_syn_WeightSettings.put(
                        "UploadEndTime",
                        currentDateTime);
                db.delete(
                        sync_SynchronizationQueue,
                        "UserId=? AND TableName=? AND ID <=?",
                        new String[]{"" + Constants.USER_ID, sync_WeightSettings,
                                "" + lastSyncQueueID});
            } else {
                values_syn_WeightSettings = new ContentValues();
                values_syn_WeightSettings
                        .put("TableName",
                                "WeightSettings");
                values_syn_WeightSettings.put(
                        "UploadStatus",
                        4);
                values_syn_WeightSettings.put(
                        "UploadEndTime",
                        currentDateTime);
                failedArray.add("WeightSettings");
            }

            db.update(
                    sync_SyncHistoryDetail, values_syn_WeightSettings,
                    "SyncHistoryId=? AND TableName=?", new String[]{"" + Constants.SYNC_HISTORY_ID,
                            "WeightSettings"});

        }

        // Same pattern for GlucoseSettings. The measurement counts for glucose are checked
        // separately under the key "GlucoseMeasurement".
        if (jsonUploadDataCounts.getGlucoseSettingsLastCount() > 0) {
            ContentValues values_syn_GlucoseSettings = null;
            if (jsonUploadDataCounts.getGlucoseSettingsLastCount() == recordCounterMap
                    .get(sync_GlucoseSettings)) {
                values_syn_GlucoseSettings = new ContentValues();
                values_syn_GlucoseSettings
                        .put("TableName",
                                "GlucoseSettings");
                values_syn_GlucoseSettings.put(
                        "UploadStatus",
                        5);
                values_syn_GlucoseSettings.put(
                        "UploadEndTime",
                        currentDateTime);
                db.delete(
                        sync_SynchronizationQueue,
                        "UserId=? AND TableName=? AND ID <=?",
                        new String[]{"" + Constants.USER_ID, sync_GlucoseSettings,
                                "" + lastSyncQueueID});

            } else {
                values_syn_GlucoseSettings = new ContentValues();
                values_syn_GlucoseSettings
                        .put("TableName",
                                "GlucoseSettings");
                values_syn_GlucoseSettings.put(
                        "UploadStatus",
                        4);
                values_syn_GlucoseSettings.put(
                        "UploadEndTime",
                        currentDateTime);
                failedArray.add("GlucoseSettings");
            }

            db.update(
                    sync_SyncHistoryDetail, values_syn_GlucoseSettings,
                    "SyncHistoryId=? AND TableName=?", new String[]{"" + Constants.SYNC_HISTORY_ID,
                            "GlucoseSettings"});

        }
        // The server count is getUserProfilePicLastCount, but the counter key, the queue TableName
        // and the history TableName are all "UserProfilePicture".
        if (jsonUploadDataCounts.getUserProfilePicLastCount() > 0) {
            ContentValues values_syn_UserProfilePictureMeasurements = null;
            if (jsonUploadDataCounts.getUserProfilePicLastCount() == recordCounterMap
                    .get(sync_UserProfilePictureMeasuremant)) {

                values_syn_UserProfilePictureMeasurements = new ContentValues();

                values_syn_UserProfilePictureMeasurements
                        .put("TableName",
                                "UserProfilePicture");
                values_syn_UserProfilePictureMeasurements
                        .put("UploadStatus",
                                5);
                values_syn_UserProfilePictureMeasurements
                        .put("UploadEndTime",
                                currentDateTime);
                db.delete(
                        sync_SynchronizationQueue,
                        "UserId=? AND TableName=? AND ID <=?",
                        new String[]{"" + Constants.USER_ID,
                                sync_UserProfilePictureMeasuremant,
                                "" + lastSyncQueueID});
            } else {
                values_syn_UserProfilePictureMeasurements = new ContentValues();
                values_syn_UserProfilePictureMeasurements
                        .put("TableName",
                                "UserProfilePicture");
                values_syn_UserProfilePictureMeasurements
                        .put("UploadStatus",
                                4);
                values_syn_UserProfilePictureMeasurements
                        .put("UploadEndTime",
                                currentDateTime);
                failedArray.add("UserProfilePicture");
            }

            db.update(
                    sync_SyncHistoryDetail, values_syn_UserProfilePictureMeasurements,
                    "SyncHistoryId=? AND TableName=?", new String[]{"" + Constants.SYNC_HISTORY_ID,
                            "UserProfilePicture"});

        }
        // The counter key, the queue TableName and the history TableName here are all
        // "DeviceClassDurationSettings", not the shorter field name.
        if (jsonUploadDataCounts.getDeviceClassDurationSettingsLastCount() > 0) {
            ContentValues values_syn_DeviceClassDuration = null;
            if (jsonUploadDataCounts.getDeviceClassDurationSettingsLastCount() == recordCounterMap
                    .get(sync_DeviceClassDuration)) {

                values_syn_DeviceClassDuration = new ContentValues();
                values_syn_DeviceClassDuration
                        .put("TableName",
                                "DeviceClassDurationSettings");
                values_syn_DeviceClassDuration
                        .put("UploadStatus",
                                5);
                values_syn_DeviceClassDuration
                        .put("UploadEndTime",
                                currentDateTime);
                db.delete(
                        sync_SynchronizationQueue,
                        "UserId=? AND TableName=? AND ID <=?",
                        new String[]{"" + Constants.USER_ID, sync_DeviceClassDuration,
                                "" + lastSyncQueueID});
            } else {
                values_syn_DeviceClassDuration = new ContentValues();
                values_syn_DeviceClassDuration
                        .put("TableName",
                                "DeviceClassDurationSettings");
                values_syn_DeviceClassDuration
                        .put("UploadStatus",
                                4);
                values_syn_DeviceClassDuration
                        .put("UploadEndTime",
                                currentDateTime);
                failedArray.add("DeviceClassDurationSettings");
            }

            db.update(
                    sync_SyncHistoryDetail, values_syn_DeviceClassDuration,
                    "SyncHistoryId=? AND TableName=?", new String[]{"" + Constants.SYNC_HISTORY_ID,
                            "DeviceClassDurationSettings"});

        }


        // Two spellings are in play here. The counter key and the queue TableName are
        // "ScaleMeasurement", while the history row and failedArray use "ScaleMeasurements". Each
        // spelling has to match the table it is used against.
        if (jsonUploadDataCounts.getScaleMeasurementLastCount() > 0) {
            ContentValues values_syn_ScaleMeasurements = null;
            if (jsonUploadDataCounts.getScaleMeasurementLastCount() == recordCounterMap
                    .get("ScaleMeasurement")) {

                values_syn_ScaleMeasurements = new ContentValues();
                values_syn_ScaleMeasurements
                        .put("TableName",
                                "ScaleMeasurements");
                values_syn_ScaleMeasurements
                        .put("UploadStatus",
                                5);
                values_syn_ScaleMeasurements
                        .put("UploadEndTime",
                                currentDateTime);
                // Uses the singular "ScaleMeasurement", matching the key read from
                // recordCounterMap above, not the history TableName.
                db.delete(
                        sync_SynchronizationQueue,
                        "UserId=? AND TableName=? AND ID <=?",
                        new String[]{"" + Constants.USER_ID, "ScaleMeasurement",
                                "" + lastSyncQueueID});
            } else {
                values_syn_ScaleMeasurements = new ContentValues();
                values_syn_ScaleMeasurements
                        .put("TableName",
                                "ScaleMeasurements");
                values_syn_ScaleMeasurements
                        .put("UploadStatus",
                                4);
                values_syn_ScaleMeasurements
                        .put("UploadEndTime",
                                currentDateTime);
                failedArray.add("ScaleMeasurements");
            }

            // Uses the plural "ScaleMeasurements" to find the row in SyncHistoryDetail.
            db.update(
                    sync_SyncHistoryDetail, values_syn_ScaleMeasurements,
                    "SyncHistoryId=? AND TableName=?", new String[]{"" + Constants.SYNC_HISTORY_ID,
                            "ScaleMeasurements"});

        }
        // As with scale data, the counter key and the queue TableName are "GlucoseMeasurement",
        // while the history row uses "GlucoseMeasurements".
        if (jsonUploadDataCounts.getGlucoseMeasurementLastCount() > 0) {
            ContentValues values_syn_GlucoseMeasurements = null;
            if (jsonUploadDataCounts.getGlucoseMeasurementLastCount() == recordCounterMap
                    .get("GlucoseMeasurement")) {

                values_syn_GlucoseMeasurements = new ContentValues();
                values_syn_GlucoseMeasurements
                        .put("TableName",
                                "GlucoseMeasurements");
                values_syn_GlucoseMeasurements
                        .put("UploadStatus",
                                5);
                values_syn_GlucoseMeasurements
                        .put("UploadEndTime",
                                currentDateTime);
                // Uses the singular spelling, matching the counter key.
                db.delete(
                        sync_SynchronizationQueue,
                        "UserId=? AND TableName=? AND ID <=?",
                        new String[]{"" + Constants.USER_ID, "GlucoseMeasurement",
                                "" + lastSyncQueueID});
            } else {
                values_syn_GlucoseMeasurements = new ContentValues();
                values_syn_GlucoseMeasurements
                        .put("TableName",
                                "GlucoseMeasurements");
                values_syn_GlucoseMeasurements
                        .put("UploadStatus",
                                4);
                values_syn_GlucoseMeasurements
                        .put("UploadEndTime",
                                currentDateTime);
                failedArray.add("GlucoseMeasurements");
            }

            // Uses the plural spelling, matching the history row.
            db.update(
                    sync_SyncHistoryDetail, values_syn_GlucoseMeasurements,
                    "SyncHistoryId=? AND TableName=?", new String[]{"" + Constants.SYNC_HISTORY_ID,
                            "GlucoseMeasurements"});

        }
        // The literal "Measurements" is used for the counter key, the queue and the history row
        // alike, with no field holding it.
        if (jsonUploadDataCounts.getMeasurementsLastCount() > 0) {
            ContentValues values_syn_Measurements = null;
            if (jsonUploadDataCounts.getMeasurementsLastCount() == recordCounterMap
                    .get("Measurements")) {

                values_syn_Measurements = new ContentValues();
                values_syn_Measurements
                        .put("TableName",
                                "Measurements");
                values_syn_Measurements
                        .put("UploadStatus",
                                5);
                values_syn_Measurements
                        .put("UploadEndTime",
                                currentDateTime);
                db.delete(
                        sync_SynchronizationQueue,
                        "UserId=? AND TableName=? AND ID <=?",
                        new String[]{"" + Constants.USER_ID, "Measurements",
                                "" + lastSyncQueueID});
            } else {
                values_syn_Measurements = new ContentValues();
                values_syn_Measurements
                        .put("TableName",
                                "Measurements");
                values_syn_Measurements
                        .put("UploadStatus",
                                4);
                values_syn_Measurements
                        .put("UploadEndTime",
                                currentDateTime);
                failedArray.add("Measurements");
            }


            db.update(
                    sync_SyncHistoryDetail, values_syn_Measurements,
                    "SyncHistoryId=? AND TableName=?", new String[]{"" + Constants.SYNC_HISTORY_ID,
                            "Measurements"});

        }
        // Literal "TemperatureMeasurements" for all three uses. The counter map must hold this
        // plural key.
        if (jsonUploadDataCounts.getTemperatureMeasurementLastCount() > 0) {
            ContentValues values_syn_TemperatureMeasurements = null;
            if (jsonUploadDataCounts.getTemperatureMeasurementLastCount() == recordCounterMap
                    .get("TemperatureMeasurements")) {

                values_syn_TemperatureMeasurements = new ContentValues();
                values_syn_TemperatureMeasurements
                        .put("TableName",
                                "TemperatureMeasurements");
                values_syn_TemperatureMeasurements
                        .put("UploadStatus",
                                5);
                values_syn_TemperatureMeasurements
                        .put("UploadEndTime",
                                currentDateTime);
                db.delete(
                        sync_SynchronizationQueue,
                        "UserId=? AND TableName=? AND ID <=?",
                        new String[]{"" + Constants.USER_ID, "TemperatureMeasurements",
                                "" + lastSyncQueueID});
            } else {

                values_syn_TemperatureMeasurements = new ContentValues();
                values_syn_TemperatureMeasurements
                        .put("TableName",
                                "TemperatureMeasurements");
                values_syn_TemperatureMeasurements
                        .put("UploadStatus",
                                4);
                values_syn_TemperatureMeasurements
                        .put("UploadEndTime",
                                currentDateTime);
                failedArray.add("TemperatureMeasurements");
            }

            db.update(
                    sync_SyncHistoryDetail, values_syn_TemperatureMeasurements,
                    "SyncHistoryId=? AND TableName=?", new String[]{"" + Constants.SYNC_HISTORY_ID,
                            "TemperatureMeasurements"});

        }
        // Uses the literal "WaterMeasurements", which equals sync_WaterMeasuremant, so this block
        // and the later one at the sync_WaterMeasuremant check act on the same counter, queue rows
        // and history row.
        if (jsonUploadDataCounts.getWaterMeasurementLastCount() > 0) {
            ContentValues values_syn_waterMeasurements = null;
            if (jsonUploadDataCounts.getWaterMeasurementLastCount() == recordCounterMap
                    .get("WaterMeasurements")) {

                values_syn_waterMeasurements = new ContentValues();
                values_syn_waterMeasurements
                        .put("TableName",
                                "WaterMeasurements");
                values_syn_waterMeasurements
                        .put("UploadStatus",
                                5);
                values_syn_waterMeasurements
                        .put("UploadEndTime",
                                currentDateTime);
                // On a match, this removes the WaterMeasurements queue rows up to lastSyncQueueID.
                // The later block with the same key then finds none of them left to delete.
                db.delete(
                        sync_SynchronizationQueue,
                        "UserId=? AND TableName=? AND ID <=?",
                        new String[]{"" + Constants.USER_ID, "WaterMeasurements",
                                "" + lastSyncQueueID});
            } else {
                values_syn_waterMeasurements = new ContentValues();
                values_syn_waterMeasurements
                        .put("TableName",
                                "WaterMeasurements");
                values_syn_waterMeasurements
                        .put("UploadStatus",
                                4);
                values_syn_waterMeasurements
                        .put("UploadEndTime",
                                currentDateTime);
                failedArray.add("WaterMeasurements");
            }

            db.update(
                    sync_SyncHistoryDetail, values_syn_waterMeasurements,
                    "SyncHistoryId=? AND TableName=?", new String[]{"" + Constants.SYNC_HISTORY_ID,
                            "WaterMeasurements"});

        }

        // Same pattern for Medication, with the field and the literal both "Medication".
        if (jsonUploadDataCounts.getMedicationLastCount() > 0) {
            ContentValues values_syn_Medication = null;
            if (jsonUploadDataCounts.getMedicationLastCount() == recordCounterMap
                    .get(sync_Medication)) {

                values_syn_Medication = new ContentValues();
                values_syn_Medication
                        .put("TableName",
                                "Medication");
                values_syn_Medication.put(
                        "UploadStatus",
                        5);
                values_syn_Medication.put(
                        "UploadEndTime",
                        currentDateTime);
                db.delete(
                        sync_SynchronizationQueue,
                        "UserId=? AND TableName=? AND ID <=?",
                        new String[]{"" + Constants.USER_ID, sync_Medication,
                                "" + lastSyncQueueID});
            } else {
                values_syn_Medication = new ContentValues();
                values_syn_Medication
                        .put("TableName",
                                "Medication");
                values_syn_Medication.put(
                        "UploadStatus",
                        4);
                values_syn_Medication.put(
                        "UploadEndTime",
                        currentDateTime);
                failedArray.add("Medication");
            }

            db.update(
                    sync_SyncHistoryDetail, values_syn_Medication,
                    "SyncHistoryId=? AND TableName=?", new String[]{"" + Constants.SYNC_HISTORY_ID,
                            "Medication"});

        }
        // MeasurementMedicationRef uses the field for the counter and the queue, and the identical
        // literal for the history row.
        if (jsonUploadDataCounts.getMeasurementMedicationRefLastCount() > 0) {
            ContentValues values_syn_MeasurementMedicationRef = null;
            if (jsonUploadDataCounts
                    .getMeasurementMedicationRefLastCount() == recordCounterMap
                    .get(sync_MeasurementMedicationRef)) {

                values_syn_MeasurementMedicationRef = new ContentValues();
                values_syn_MeasurementMedicationRef
                        .put("TableName",
                                "MeasurementMedicationRef");
                values_syn_MeasurementMedicationRef
                        .put("UploadStatus",
                                5);
                values_syn_MeasurementMedicationRef
                        .put("UploadEndTime",
                                currentDateTime);
                db.delete(
                        sync_SynchronizationQueue,
                        "UserId=? AND TableName=? AND ID <=?",
                        new String[]{"" + Constants.USER_ID,
                                sync_MeasurementMedicationRef,
                                "" + lastSyncQueueID});
            } else {
                values_syn_MeasurementMedicationRef = new ContentValues();
                values_syn_MeasurementMedicationRef
                        .put("TableName",
                                "MeasurementMedicationRef");
                values_syn_MeasurementMedicationRef
                        .put("UploadStatus",
                                4);
                values_syn_MeasurementMedicationRef
                        .put("UploadEndTime",
                                currentDateTime);
                failedArray.add("MeasurementMedicationRef");
            }

            db.update(
                    sync_SyncHistoryDetail, values_syn_MeasurementMedicationRef,
                    "SyncHistoryId=? AND TableName=?", new String[]{"" + Constants.SYNC_HISTORY_ID,
                            "MeasurementMedicationRef"});

        }
        // The getter is spelled getDeviceClienDetailsLastCount. The key in all three places is
        // "DeviceClientDetails".
        if (jsonUploadDataCounts.getDeviceClienDetailsLastCount() > 0) {
            ContentValues values_syn_DeviceClientDetails = null;
            if (jsonUploadDataCounts.getDeviceClienDetailsLastCount() == recordCounterMap
                    .get(sync_DeviceClientDetails)) {

                values_syn_DeviceClientDetails = new ContentValues();
                values_syn_DeviceClientDetails
                        .put("TableName",
                                "DeviceClientDetails");
                values_syn_DeviceClientDetails
                        .put("UploadStatus",
                                5);
                values_syn_DeviceClientDetails
                        .put("UploadEndTime",
                                currentDateTime);
                db.delete(
                        sync_SynchronizationQueue,
                        "UserId=? AND TableName=? AND ID <=?",
                        new String[]{"" + Constants.USER_ID, sync_DeviceClientDetails,
                                "" + lastSyncQueueID});
            } else {
                values_syn_DeviceClientDetails = new ContentValues();
                values_syn_DeviceClientDetails
                        .put("TableName",
                                "DeviceClientDetails");
                values_syn_DeviceClientDetails
                        .put("UploadStatus",
                                4);
                values_syn_DeviceClientDetails
                        .put("UploadEndTime",
                                currentDateTime);
                failedArray.add("DeviceClientDetails");
            }


            db.update(
                    sync_SyncHistoryDetail, values_syn_DeviceClientDetails,
                    "SyncHistoryId=? AND TableName=?", new String[]{"" + Constants.SYNC_HISTORY_ID,
                            "DeviceClientDetails"});

        }
        // The getter is spelled getDeviceClienRelationShipLastCount. The key in all three places
        // is "DeviceClientRelationship".
        if (jsonUploadDataCounts.getDeviceClienRelationShipLastCount() > 0) {
            ContentValues values_syn_DeviceClientRelationship = null;
            if (jsonUploadDataCounts.getDeviceClienRelationShipLastCount() == recordCounterMap
                    .get(sync_DeviceClientRelationship)) {

                values_syn_DeviceClientRelationship = new ContentValues();
                values_syn_DeviceClientRelationship
                        .put("TableName",
                                "DeviceClientRelationship");
                values_syn_DeviceClientRelationship
                        .put("UploadStatus",
                                5);
                values_syn_DeviceClientRelationship
                        .put("UploadEndTime",
                                currentDateTime);
                db.delete(
                        sync_SynchronizationQueue,
                        "UserId=? AND TableName=? AND ID <=?",
                        new String[]{"" + Constants.USER_ID, sync_DeviceClientRelationship,
                                "" + lastSyncQueueID});
            } else {
                values_syn_DeviceClientRelationship = new ContentValues();
                values_syn_DeviceClientRelationship
                        .put("TableName",
                                "DeviceClientRelationship");
                values_syn_DeviceClientRelationship
                        .put("UploadStatus",
                                4);
                values_syn_DeviceClientRelationship
                        .put("UploadEndTime",
                                currentDateTime);
                failedArray.add("DeviceClientRelationship");
            }

            // The WHERE arguments use the literal "DeviceClientRelationship", which must equal
            // sync_DeviceClientRelationship used for the queue.
            db.update(
                    sync_SyncHistoryDetail,
                    values_syn_DeviceClientRelationship,
                    "SyncHistoryId=? AND TableName=?", new String[]{"" + Constants.SYNC_HISTORY_ID,
                            "DeviceClientRelationship"});

        }


        // From here on the blocks use the field for the history TableName too, so one string
        // drives the counter key, the queue, the history row and failedArray.
        if (jsonUploadDataCounts.getASMeasurementDetailLastCount() > 0) {
            ContentValues values_syn_ASMeasurementDetails = null;
            if (jsonUploadDataCounts.getASMeasurementDetailLastCount() == recordCounterMap
                    .get(sync_ASMeasurementDetails)) {

                values_syn_ASMeasurementDetails = new ContentValues();
                values_syn_ASMeasurementDetails
                        .put("TableName",
                                sync_ASMeasurementDetails);
                values_syn_ASMeasurementDetails
                        .put("UploadStatus",
                                5);
                values_syn_ASMeasurementDetails
                        .put("UploadEndTime",
                                currentDateTime);
                db.delete(
                        sync_SynchronizationQueue,
                        "UserId=? AND TableName=? AND ID <=?",
                        new String[]{"" + Constants.USER_ID,
                                sync_ASMeasurementDetails, "" + lastSyncQueueID});

            } else {
                values_syn_ASMeasurementDetails = new ContentValues();
                values_syn_ASMeasurementDetails
                        .put("TableName",
                                sync_ASMeasurementDetails);
                values_syn_ASMeasurementDetails
                        .put("UploadStatus",
                                4);
                values_syn_ASMeasurementDetails
                        .put("UploadEndTime",
                                currentDateTime);
                failedArray.add(sync_ASMeasurementDetails);
            }

            db.update(
                    sync_SyncHistoryDetail, values_syn_ASMeasurementDetails,
                    "SyncHistoryId=? AND TableName=?", new String[]{"" + Constants.SYNC_HISTORY_ID,
                            sync_ASMeasurementDetails});

        }
        // Same pattern for ASMeasurements. This is a separate table from ASMeasurementDetails,
        // with its own counter key.
        if (jsonUploadDataCounts.getASMeasurementLastCount() > 0) {
            ContentValues values_syn_ASMeasurements = null;
            if (jsonUploadDataCounts.getASMeasurementLastCount() == recordCounterMap
                    .get(sync_ASMeasurements)) {

                values_syn_ASMeasurements = new ContentValues();
                values_syn_ASMeasurements
                        .put("TableName",
                                sync_ASMeasurements);
                values_syn_ASMeasurements
                        .put("UploadStatus",
                                5);
                values_syn_ASMeasurements
                        .put("UploadEndTime",
                                currentDateTime);
                db.delete(
                        sync_SynchronizationQueue,
                        "UserId=? AND TableName=? AND ID <=?",
                        new String[]{"" + Constants.USER_ID, sync_ASMeasurements,
                                "" + lastSyncQueueID});
            } else {
                values_syn_ASMeasurements = new ContentValues();
                values_syn_ASMeasurements
                        .put("TableName",
                                sync_ASMeasurements);
                values_syn_ASMeasurements
                        .put("UploadStatus",
                                4);
                values_syn_ASMeasurements
                        .put("UploadEndTime",
                                currentDateTime);
                failedArray.add(sync_ASMeasurements);
            }

            db.update(
                    sync_SyncHistoryDetail, values_syn_ASMeasurements,
                    "SyncHistoryId=? AND TableName=?", new String[]{"" + Constants.SYNC_HISTORY_ID,
                            sync_ASMeasurements});

        }

        // Repeats the WaterMeasurements check with the same server count and the same key. The
        // history update writes the same status again, with the same timestamp. The queue delete
        // finds nothing left if the first pass matched.
        if (jsonUploadDataCounts.getWaterMeasurementLastCount() > 0) {
            ContentValues values_syn_WaterMeasurements = null;
            if (jsonUploadDataCounts.getWaterMeasurementLastCount() == recordCounterMap
                    .get(sync_WaterMeasuremant)) {

                values_syn_WaterMeasurements = new ContentValues();
                values_syn_WaterMeasurements
                        .put("TableName",
                                sync_WaterMeasuremant);
                values_syn_WaterMeasurements
                        .put("UploadStatus",
                                5);
                values_syn_WaterMeasurements
                        .put("UploadEndTime",
                                currentDateTime);
                // After a match in the earlier WaterMeasurements block, this delete affects zero
                // rows.
                db.delete(
                        sync_SynchronizationQueue,
                        "UserId=? AND TableName=? AND ID <=?",
                        new String[]{"" + Constants.USER_ID, sync_WaterMeasuremant,
                                "" + lastSyncQueueID});
            } else {
                values_syn_WaterMeasurements = new ContentValues();
                values_syn_WaterMeasurements
                        .put("TableName",
                                sync_WaterMeasuremant);
                values_syn_WaterMeasurements
                        .put("UploadStatus",
                                4);
                values_syn_WaterMeasurements
                        .put("UploadEndTime",
                                currentDateTime);
                failedArray.add(sync_WaterMeasuremant);
            }

            db.update(
                    sync_SyncHistoryDetail, values_syn_WaterMeasurements,
                    "SyncHistoryId=? AND TableName=?", new String[]{"" + Constants.SYNC_HISTORY_ID,
                            sync_WaterMeasuremant});

        }
        // Same pattern for SleepDetails.
        if (jsonUploadDataCounts.getSleepDetailsLastCount() > 0) {
            ContentValues values_syn_SleepDetails = null;
            if (jsonUploadDataCounts.getSleepDetailsLastCount() == recordCounterMap
                    .get(sync_SleepDetails)) {

                values_syn_SleepDetails = new ContentValues();
                values_syn_SleepDetails
                        .put("TableName",
                                sync_SleepDetails);
                values_syn_SleepDetails
                        .put("UploadStatus",
                                5);
                values_syn_SleepDetails
                        .put("UploadEndTime",
                                currentDateTime);
                db.delete(
                        sync_SynchronizationQueue,
                        "UserId=? AND TableName=? AND ID <=?",
                        new String[]{"" + Constants.USER_ID, sync_SleepDetails,
                                "" + lastSyncQueueID});
            } else {
                values_syn_SleepDetails = new ContentValues();
                values_syn_SleepDetails
                        .put("TableName",
                                sync_SleepDetails);
                values_syn_SleepDetails
                        .put("UploadStatus",
                                4);
                values_syn_SleepDetails
                        .put("UploadEndTime",
                                currentDateTime);
                failedArray.add(sync_SleepDetails);
            }

            db.update(
                    sync_SyncHistoryDetail, values_syn_SleepDetails,
                    "SyncHistoryId=? AND TableName=?", new String[]{"" + Constants.SYNC_HISTORY_ID,
                            sync_SleepDetails});

        }


        // Same pattern for SleepMaster.
        if (jsonUploadDataCounts.getSleepMasterLastCount() > 0) {
            ContentValues values_syn_SleepMaster = null;
            if (jsonUploadDataCounts.getSleepMasterLastCount() == recordCounterMap
                    .get(sync_SleepMaster)) {

                values_syn_SleepMaster = new ContentValues();
                values_syn_SleepMaster
                        .put("TableName",
                                sync_SleepMaster);
                values_syn_SleepMaster
                        .put("UploadStatus",
                                5);
                values_syn_SleepMaster
                        .put("UploadEndTime",
                                currentDateTime);
                db.delete(
                        sync_SynchronizationQueue,
                        "UserId=? AND TableName=? AND ID <=?",
                        new String[]{"" + Constants.USER_ID, sync_SleepMaster,
                                "" + lastSyncQueueID});
            } else {
                values_syn_SleepMaster = new ContentValues();
                values_syn_SleepMaster
                        .put("TableName",
                                sync_SleepMaster);
                values_syn_SleepMaster
                        .put("UploadStatus",
                                4);
                values_syn_SleepMaster
                        .put("UploadEndTime",
                                currentDateTime);
                failedArray.add(sync_SleepMaster);
            }

            db.update(
                    sync_SyncHistoryDetail, values_syn_SleepMaster,
                    "SyncHistoryId=? AND TableName=?", new String[]{"" + Constants.SYNC_HISTORY_ID,
                            sync_SleepMaster});

        }


        // Repeats the SleepMaster check with identical inputs, so the result equals the block
        // above. The history row is rewritten with the same values, and the delete removes nothing
        // new after a match.
        if (jsonUploadDataCounts.getSleepMasterLastCount() > 0) {
            ContentValues values_syn_SleepMaster = null;
            if (jsonUploadDataCounts.getSleepMasterLastCount() == recordCounterMap
                    .get(sync_SleepMaster)) {

                values_syn_SleepMaster = new ContentValues();
                values_syn_SleepMaster
                        .put("TableName",
                                sync_SleepMaster);
                values_syn_SleepMaster
                        .put("UploadStatus",
                                5);
                values_syn_SleepMaster
                        .put("UploadEndTime",
                                currentDateTime);
                db.delete(
                        sync_SynchronizationQueue,
                        "UserId=? AND TableName=? AND ID <=?",
                        new String[]{"" + Constants.USER_ID, sync_SleepMaster,
                                "" + lastSyncQueueID});
            } else {
                values_syn_SleepMaster = new ContentValues();
                values_syn_SleepMaster
                        .put("TableName",
                                sync_SleepMaster);
                values_syn_SleepMaster
                        .put("UploadStatus",
                                4);
                values_syn_SleepMaster
                        .put("UploadEndTime",
                                currentDateTime);
                failedArray.add(sync_SleepMaster);
            }

            db.update(
                    sync_SyncHistoryDetail, values_syn_SleepMaster,
                    "SyncHistoryId=? AND TableName=?", new String[]{"" + Constants.SYNC_HISTORY_ID,
                            sync_SleepMaster});

        }
        // Literal "POMeasurements" for all three uses. This block runs last among the table
        // blocks.
        if (jsonUploadDataCounts.getPOMeasurementsLastCount() > 0) {
            ContentValues values_syn_POMeasurements = null;
            if (jsonUploadDataCounts.getPOMeasurementsLastCount() == recordCounterMap
                    .get("POMeasurements")) {

                values_syn_POMeasurements = new ContentValues();
                values_syn_POMeasurements
                        .put("TableName",
                                "POMeasurements");
                values_syn_POMeasurements
                        .put("UploadStatus",
                                5);
                values_syn_POMeasurements
                        .put("UploadEndTime",
                                currentDateTime);
                db.delete(
                        sync_SynchronizationQueue,
                        "UserId=? AND TableName=? AND ID <=?",
                        new String[]{"" + Constants.USER_ID, "POMeasurements",
                                "" + lastSyncQueueID});
            } else {
                values_syn_POMeasurements = new ContentValues();
                values_syn_POMeasurements
                        .put("TableName",
                                "POMeasurements");
                values_syn_POMeasurements
                        .put("UploadStatus",
                                4);
                values_syn_POMeasurements
                        .put("UploadEndTime",
                                currentDateTime);
                failedArray.add("POMeasurements");
            }

            db.update(
                    sync_SyncHistoryDetail, values_syn_POMeasurements,
                    "SyncHistoryId=? AND TableName=?", new String[]{"" + Constants.SYNC_HISTORY_ID,
                            "POMeasurements"});

        }

        // Both a null list and an empty list skip the UUID step entirely.
        if (jsonUploadDataCounts.getCloudUUIDList() != null && jsonUploadDataCounts.getCloudUUIDList().size() > 0) {
            Log.d(TAG, "CloudUUIDList found :: " + jsonUploadDataCounts.getCloudUUIDList().size());
            // deviceDataHelper must be set before this point; the field starts as null.
            deviceDataHelper.updateDeviceClientDetailsForUUID(jsonUploadDataCounts.getCloudUUIDList());
            // Without a current BF800 user, only the device client details are updated from the
            // list.
            if (Constants.currentBF800User != null) {
                // Every pair overwrites the previous one, so after the loop the user holds the new
                // and old UUID of the last entry in the list. With a single entry, that is simply
                // its pair.
                for (CloudUUID cloudUUID : jsonUploadDataCounts.getCloudUUIDList()) {
                    Constants.currentBF800User.setUuid(cloudUUID.getNewUUID());
                    Constants.currentBF800User.setOldUuid(cloudUUID.getOldUUID());
                }
            }
        }
        uploadStatus = failedArray.isEmpty();
        // Reached only if every step above ran without an exception. A true value says the check
        // finished, not that every table matched.
        uploadComplete = true;
        // Pairs with the openDatabase call at the start. An exception thrown earlier skips this
        // call.
        DatabaseManager.getInstance().closeDatabase();
    }

    /**
     * insert download details record to db
     */
    private void insertDownloadedRecords(String downloadData) {
        // The per-type update flags set while the sections are applied are gathered in this event.
        // It is posted only at the end, and only if the upload has already completed.
        OverviewDataUpdateEvent overviewData = new OverviewDataUpdateEvent();

        // Gson returns null for a null or empty string, which the check below catches. Malformed
        // JSON throws and is not caught in this method.
        SynchronizationResponse syncRecords = new Gson().fromJson(downloadData,
                SynchronizationResponse.class);
        if (syncRecords == null) {
            log.error(TAG + " insertDownloadedRecords - downloadData is null");
            return;
        }
        if (syncRecords.getUserDetails() != null) {
            try {
                // The list must hold at least one entry. Only the first is applied, while the
                // history records the full list size.
                insertUserDetails(syncRecords.getUserDetails().get(0));
                // Sync history is written only for signed-in users; guests get the data without
                // history rows.
                if (!Constants.IS_GUEST) {
                    insertSyncHistoryForDownload("User", syncRecords.getUserDetails().size());
                }
            } catch (ParseException pe) {
                Log.e(TAG, "insertDownloadedRecords()", pe);
                log.error("insertDownloadedRecords() - ", pe);
            }
        }
        if (syncRecords.getSettings() != null) {
            // Only the first settings entry is applied. Unlike the other sections, this one posts
            // its screen event immediately rather than at the end.
            insertSettings(syncRecords.getSettings().get(0));
            if (!Constants.IS_GUEST) {
                insertSyncHistoryForDownload("Settings", syncRecords.getSettings().size());
            }
            overviewData.setSettingsUpdated(true);
            BleApi.getNotificationInstance().post(new UpdateOtherScreenEvent());
        }
        // Each section runs only when its list is present and non-empty, so absent data writes
        // neither rows nor history.
        if (syncRecords.getDevices() != null && syncRecords.getDevices().size() > 0) {
            insertDevices(syncRecords.getDevices());
            if (!Constants.IS_GUEST) {
                insertSyncHistoryForDownload("Devices", syncRecords.getDevices().size());
            }
        }
        if (syncRecords.getObbetiaDevices() != null && syncRecords.getObbetiaDevices().size() > 0) {
            insertObbetiaDevices(syncRecords.getObbetiaDevices());
            if (!Constants.IS_GUEST) {
                insertSyncHistoryForDownload(sync_ObbetiaDevices, syncRecords.getObbetiaDevices().size());
            }
        }
        if (syncRecords.getDeviceClientRelationship() != null && syncRecords
                .getDeviceClientRelationship().size() > 0) {
            insertDeviceClientRelationship(syncRecords.getDeviceClientRelationship());
            if (!Constants.IS_GUEST) {
                insertSyncHistoryForDownload(sync_DeviceClientRelationship, syncRecords
                        .getDeviceClientRelationship().size());
            }
        }
        // With no popup entries the shared flag is cleared here. Otherwise it is left as it was
        // before calling insertNotificationInfo.
        if (syncRecords.getPopupOnAppStart() != null
                && syncRecords.getPopupOnAppStart().size() > 0) {
            insertNotificationInfo(syncRecords.getPopupOnAppStart());
        } else {
            IsNewPopupOnAppStartRecordFound = false;
        }
        if (syncRecords.getDeviceClientDetails() != null && syncRecords
                .getDeviceClientDetails().size() > 0) {
            insertDeviceClientDetails(syncRecords.getDeviceClientDetails());
            if (!Constants.IS_GUEST) {
                insertSyncHistoryForDownload(sync_DeviceClientDetails, syncRecords
                        .getDeviceClientDetails().size());
            }
        }
        if (syncRecords.getGlucoseSettings() != null
                && syncRecords.getGlucoseSettings().size() > 0) {
            insertGlucoseSetting(syncRecords.getGlucoseSettings());
            if (!Constants.IS_GUEST) {
                insertSyncHistoryForDownload("GlucoseSettings", syncRecords.getGlucoseSettings()
                        .size());
            }
            overviewData.setGlucoseSettingsUpdated(true);
        }
        if (syncRecords.getWeightSettings() != null
                && syncRecords.getWeightSettings().size() > 0) {
            insertWeightSetting(syncRecords.getWeightSettings());
            if (!Constants.IS_GUEST) {
                insertSyncHistoryForDownload("WeightSettings", syncRecords.getWeightSettings()
                        .size());
            }
        }
        if (syncRecords.getWaterSettings() != null
                && syncRecords.getWaterSettings().size() > 0) {
            insertWaterSetting(syncRecords.getWaterSettings());
            if (!Constants.IS_GUEST) {
                insertSyncHistoryForDownload("WaterSettings", syncRecords.getWaterSettings()
                        .size());
            }
        }
        // Only the first activity sensor settings entry is parsed and applied, while the history
        // counts all of them.
        if (syncRecords.getAsSettings() != null
                && syncRecords.getAsSettings().size() > 0) {
            updateActivitySensorSettingsFromJSONData(parseActivitySensorSettingsFromJSONData
                    (syncRecords.getAsSettings().get(0)));
            if (!Constants.IS_GUEST) {
                insertSyncHistoryForDownload("ASSettings", syncRecords.getAsSettings
                        ().size());
            }
        }
        if (syncRecords.getDeviceClassDurationSettings() != null
                && syncRecords.getDeviceClassDurationSettings().size() > 0) {
            insertDeviceClassDuration(syncRecords.getDeviceClassDurationSettings());
            if (!Constants.IS_GUEST) {
                insertSyncHistoryForDownload("DeviceClassDurationSettings", syncRecords
                        .getDeviceClassDurationSettings().size());
            }
        }
        if (syncRecords.getScaleMeasurement() != null
                && syncRecords.getScaleMeasurement().size() > 0) {
            insertScaleMeasurement(syncRecords.getScaleMeasurement());
            if (!Constants.IS_GUEST) {
                insertSyncHistoryForDownload("ScaleMeasurement", syncRecords.getScaleMeasurement()
                        .size());
            }
            // Averages are recalculated after the insert so they include the downloaded rows. The
            // static flags then mark the scale views for redraw.
            scaleDataHelper.reCalculateAverages(Constants.USER_ID);
            Constants.isGewichtGraphNeedToUpdate = true;
            Constants.isGewichtRecordAddedOrUpdated = true;
            Constants.isScaleLandscapeGraphNeedToUpdate = true;
            Constants.UPDATE_GEWICHT_GUAGE = true;
            overviewData.setScaleDataUpdated(true);
        }
        if (syncRecords.getBpMeasurement() != null
                && syncRecords.getBpMeasurement().size() > 0) {
            insertMeasurements(syncRecords.getBpMeasurement());
            if (!Constants.IS_GUEST) {
                insertSyncHistoryForDownload("Measurements", syncRecords.getBpMeasurement()
                        .size());
            }
            bloodPressureDataHelper.reCalculateAverages(Constants.USER_ID);
            Constants.isBlutDruckGraphNeedToUpdate = true;
            Constants.isBlutDruckRecordAddedOrUpdated = true;
            Constants.isBPLandscapeGraphNeedToUpdate = true;
            Constants.UPDATE_BLUTDRUCK_GUAGE = true;
            overviewData.setBloodPressureDataUpdated(true);
        }
        if (syncRecords.getPoMeasurements() != null
                && syncRecords.getPoMeasurements().size() > 0) {
            insertPOMeasurements(syncRecords.getPoMeasurements());
            if (!Constants.IS_GUEST) {
                insertSyncHistoryForDownload("POMeasurement", syncRecords.getPoMeasurements()
                        .size());
            }
            pulseDataHelper.reCalculateAverages(Constants.USER_ID);
            Constants.isPulsetGraphNeedToUpdate = true;
            Constants.isPulseRecordAddedOrUpdated = true;
            Constants.isPulseDataFragmentUpdate = true;
            Constants.UPDATE_PULSE_GUAGE = true;
            overviewData.setPulseOxiDataUpdated(true);
        }
        if (syncRecords.getGlucoseMeasurement() != null
                && syncRecords.getGlucoseMeasurement().size() > 0) {
            insertGlucoseMeasurement(syncRecords.getGlucoseMeasurement());
            if (!Constants.IS_GUEST) {
                insertSyncHistoryForDownload("GlucoseMeasurement", syncRecords.getGlucoseMeasurement()
                        .size());
            }
            glucoseDataHelper.reCalculateAverages(Constants.USER_ID);
            Constants.isGlucoseGraphNeedToUpdate = true;
            Constants.isGlucoseRecordAddedOrUpdated = true;
            Constants.isGlucoseLandscapeGraphNeedToUpdate = true;
            Constants.UPDATE_GLUCOSE_GUAGE = true;
            overviewData.setGlucoseDataUpdated(true);
        }
        if (syncRecords.getTemperatureMeasurements() != null
                && syncRecords.getTemperatureMeasurements().size() > 0) {
            insertTemperatureMeasurement(syncRecords.getTemperatureMeasurements());
            if (!Constants.IS_GUEST) {
                insertSyncHistoryForDownload("TemperatureMeasurements",
                        syncRecords.getTemperatureMeasurements().size());
            }
            temperatureDataHelper.reCalculateAverages(Constants.USER_ID);
            Constants.isTemperatureGraphNeedToUpdate = true;
            Constants.isTemepratureRecordAddedOrUpdated = true;
            Constants.UPDATE_TEMPERATURE_GUAGE = true;
            overviewData.setTemperatureDataUpdated(true);
        }
        if (syncRecords.getWaterMeasurement() != null
                && syncRecords.getWaterMeasurement().size() > 0) {
            insertWaterMeasurement(syncRecords.getWaterMeasurement());
            if (!Constants.IS_GUEST) {
                insertSyncHistoryForDownload("WaterMeasurements",
                        syncRecords.getWaterMeasurement().size());
            }
            waterDataHelper.reCalculateAverages(Constants.USER_ID);
            Constants.isWaterGraphNeedToUpdate = true;
            Constants.isWaterRecordAddedOrUpdated = true;
            Constants.UPDATE_WATER_GUAGE = true;
            overviewData.setWaterDataUpdated(true);
        }
        // There is no emptiness check here, and any exception is caught, so a failing picture does
        // not stop the sections after it.
        if (syncRecords.getUserProfilePicture() != null) {
            try {
                insertUserProfilePicture(syncRecords.getUserProfilePicture());
                if (!Constants.IS_GUEST) {
                    insertSyncHistoryForDownload("UserProfilePicture",
                            syncRecords.getUserProfilePicture().size());
                }
            } catch (Exception e) {
                Log.e(TAG, "insertDownloadedRecords()", e);
                log.error("insertDownloadedRecords() - " + e.getMessage(), e);
            }
        }
        if (syncRecords.getMedication() != null
                && syncRecords.getMedication().size() > 0) {
            insertMedications(syncRecords.getMedication());
            if (!Constants.IS_GUEST) {
                insertSyncHistoryForDownload("Medication", syncRecords.getMedication().size());
            }
            Constants.isMedicationRecordAddedOrUpdated = true;
        }
        // Medication master and lookup master rows are stored without a sync-history entry.
        if (syncRecords.getMedicationsMaster() != null
                && syncRecords.getMedicationsMaster().size() > 0) {
            insertMasterMedication(syncRecords.getMedicationsMaster());
        }
        if (syncRecords.getLookupMaster() != null
                && syncRecords.getLookupMaster().size() > 0) {
            insertLookupMaster(syncRecords.getLookupMaster());
        }
        // Lookup details from the response are not inserted here. Their presence only triggers a
        // language refresh of the stored lookup details, and failures are only logged.
        if (syncRecords.getLookupDetails() != null
                && syncRecords.getLookupDetails().size() > 0) {
            try {
                commonDataHelper.updateLookUpDetailsForHCLanguages();
            } catch (Exception e) {
                log.error(TAG + " unable to update LookUpDetailsForLanguages - " + e.getMessage(), e);
            }
        }
        if (syncRecords.getProductOverview() != null
                && syncRecords.getProductOverview().size() > 0) {
            insertProductOverview(syncRecords.getProductOverview());
            if (!Constants.IS_GUEST) {
                insertSyncHistoryForDownload("ProductOverview", syncRecords.getProductOverview
                        ().size());
            }
        }
        if (syncRecords.getProductOverviewDetails() != null
                && syncRecords.getProductOverviewDetails().size() > 0) {
            insertProductOverviewDetails(syncRecords.getProductOverviewDetails());
            if (!Constants.IS_GUEST) {
                insertSyncHistoryForDownload("ProductOverviewDetails", syncRecords
                        .getProductOverviewDetails().size());
            }
        }
        if (syncRecords.getBpInfo() != null && syncRecords.getBpInfo().size() > 0) {
            insertBPInfo(syncRecords.getBpInfo());
            if (!Constants.IS_GUEST) {
                insertSyncHistoryForDownload("BPInfo", syncRecords.getBpInfo().size());
            }
        }
        if (syncRecords.getGlucoseInfo() != null && syncRecords.getGlucoseInfo().size() > 0) {
            insertGlucoseInfo(syncRecords.getGlucoseInfo());
            if (!Constants.IS_GUEST) {
                insertSyncHistoryForDownload("GlucoseInfo", syncRecords.getGlucoseInfo()
                        .size());
            }
        }
        if (syncRecords.getScaleInfo() != null && syncRecords.getScaleInfo().size() > 0) {
            insertScaleInfo(syncRecords.getScaleInfo());
            if (!Constants.IS_GUEST) {
                insertSyncHistoryForDownload("ScaleInfo", syncRecords.getScaleInfo().size());
            }
        }
        if (syncRecords.getLegalInformation() != null && syncRecords
                .getLegalInformation().size() > 0) {
            insertLegalInformationList(syncRecords.getLegalInformation());
            if (!Constants.IS_GUEST) {
                insertSyncHistoryForDownload("LegalInformation", syncRecords.getLegalInformation()
                        .size());
            }
        }
        if (syncRecords.getAppConfig() != null && syncRecords.getAppConfig().size() > 0) {
            insertAppConfigSettings(syncRecords.getAppConfig());
            if (!Constants.IS_GUEST) {
                insertSyncHistoryForDownload("AppConfig", syncRecords.getAppConfig().size());
            }
        }
        /* ACTIVITY SENSOR STARTS */
        if (syncRecords.getAsMeasurement() != null
                && syncRecords.getAsMeasurement().size() > 0
                && syncRecords.getAsMeasurementDetails() != null
                && syncRecords.getAsMeasurementDetails().size() > 0) {
            try {
                ArrayList<ASMeasurement> asMeasurementArrayList = parseASMeasurement(syncRecords.getAsMeasurement());
                ArrayList<ASMeasurementDetail> asMeasurementDetailArrayList = parseASMeasurementDetails(syncRecords.getAsMeasurementDetails());
                // Details are attached to their parent by ID with a nested scan, costing
                // measurements × details comparisons. For example, 30 × 900 gives 27,000 checks. A
                // detail with no matching parent is dropped.
                for (ASMeasurement asMeasurement : asMeasurementArrayList) {
                    for (ASMeasurementDetail asMeasurementDetail : asMeasurementDetailArrayList) {
                        if (asMeasurementDetail.getASMeasurementID() == asMeasurement.getASMeasurementId()) {
                            asMeasurement.getASMeasurementDetails().add(asMeasurementDetail);
                        }
                    }
                }
                // Any exception from parsing through recalculation is only logged. The refresh
                // flags and history entries after the failing step are then not set.
                activitySensorDataHelper.processASMeasurementsForSync(asMeasurementArrayList);
                activitySensorDataHelper.reCalculateAverages(Constants.USER_ID);
                Constants.isActivityGraphNeedToUpdate = true;
                Constants.isActivityRecordAddedOrUpdated = true;
                Constants.isActivityLandscapeGraphNeedToUpdate = true;
                Constants.UPDATE_ACTIVITY_GUAGE = true;
                overviewData.setActivityDataUpdated(true);
                if (!Constants.IS_GUEST) {
                    insertSyncHistoryForDownload("ASMeasurements", syncRecords.getAsMeasurement().size());
                    insertSyncHistoryForDownload("ASMeasurementDetails", syncRecords.getAsMeasurementDetails().size());
                }
            } catch (Exception e) {
                log.error(TAG + " insertDownloadedRecords - unable to update AsMeasurement - " + e.getMessage(), e);
            }
        }
        /* ACTIVITY SENSOR ENDS */
        /* SLEEP MONITOR STARTS */
        if (syncRecords.getSleepMaster() != null
                && syncRecords.getSleepMaster().size() > 0) {
            ArrayList<SleepMeasurements> sleepMeasurementsArrayList = parseSleepMeasurementsFromJSONData(syncRecords.getSleepMaster());
            ArrayList<SleepDetails> sleepDetailsArrayList = new ArrayList<>();
            if (syncRecords.getSleepDetails() != null &&
                    syncRecords.getSleepDetails().size() > 0) {
                sleepDetailsArrayList = parseSleepDetailMeasurementsFromJSONData(parseSleepDetailMeasurementsFromJSONData(syncRecords.getSleepDetails()));
            }
            ArrayList<SleepMeasurements> insertMeasurementList = new ArrayList<>();
            ArrayList<SleepMeasurements> updateMeasurementList = new ArrayList<>();
            for (SleepMeasurements sleepMeasurements : sleepMeasurementsArrayList) {
                for (SleepDetails sleepDetails : sleepDetailsArrayList) {
                    // Each parsed detail is added to the sleep master whose ID it carries, so each
                    // master carries only its own details when the helpers below write it.
                    if (sleepDetails.getSleepMasterId() == sleepMeasurements.getSleepMasterId()) {
                        sleepMeasurements.getSleepDetails().add(sleepDetails);
                    }
                }
                // A non-null result means a row for this source already exists. Only then is the
                // incoming record checked with compareGlobalTime against the stored time. Records
                // that fail that check are neither inserted nor updated.
                String dbGlobalTime = sleepDataHelper.checkMeasurementAlreadyExists(sleepMeasurements.getSource());
                if (dbGlobalTime != null) {
                    if (compareGlobalTime(dbGlobalTime, sleepMeasurements.getGlobalTime())) {
                        // An existing row found by the update-duplicate check is replaced: the old
                        // row is deleted now and the incoming record is queued for insert. When no
                        // such row exists, the record is queued for an in-place update instead.
                        SleepMeasurements sleepBean = sleepDataHelper.checkDuplicateForUpdateWhileSync(sleepMeasurements);
                        if (sleepBean != null && sleepBean.getSleepMasterId() > 0) {
                            if (compareGlobalTime(sleepBean.getGlobalTime(), sleepMeasurements.getGlobalTime())) {
                                sleepDataHelper.deleteSleepMeasurementForSync(sleepBean);
                                insertMeasurementList.add(sleepMeasurements);
                            }
                        } else {
                            updateMeasurementList.add(sleepMeasurements);
                        }
                    }
                } else {
                    // With no row for this source, a matching row from the insert-duplicate check
                    // is replaced only when it has a global time that passes compareGlobalTime.
                    // Otherwise the incoming record is inserted only if it is not flagged as
                    // deleted, so server-side deletions with no local copy never create rows.
                    SleepMeasurements sleepBean = sleepDataHelper.checkDuplicateForInsertWhileSync(sleepMeasurements);
                    if (sleepBean.getSleepMasterId() > 0) {
                        if (sleepBean.getGlobalTime() != null && compareGlobalTime(sleepBean.getGlobalTime(), sleepMeasurements.getGlobalTime())) {
                            sleepDataHelper.deleteSleepMeasurementForSync(sleepBean);
                            insertMeasurementList.add(sleepMeasurements);
                        }
                    } else if (!(sleepMeasurements.isIsDeleted())) {
                        insertMeasurementList.add(sleepMeasurements);
                    }
                }
            }
            // Deletes happen inside the loop, but inserts and updates are batched after it.
            // Inserts are written before updates, and both are skipped when their list is empty.
            if (insertMeasurementList.size() > 0) {
                sleepDataHelper.insertSleepMeasurementForSync(insertMeasurementList);
            }
            if (updateMeasurementList.size() > 0) {
                sleepDataHelper.updateSleepMeasurementForSync(updateMeasurementList);
            }
            // Averages are recalculated after both batches so they include the replaced and
            // updated rows. The refresh flags are set even when both lists stayed empty.
            sleepDataHelper.reCalculateAverages(Constants.USER_ID);
            Constants.isSleepGraphNeedToUpdate = true;
            Constants.isSleepRecordAddedOrUpdated = true;
            Constants.isSleepLandscapeGraphNeedToUpdate = true;
            Constants.UPDATE_SLEEP_GUAGE = true;
            Constants.isSleepTimelineGraphNeedToUpdate = true;
            overviewData.setSleepDataUpdated(true);
            if (!Constants.IS_GUEST) {
                if (syncRecords.getSleepMaster() != null)
                    insertSyncHistoryForDownload("SleepMaster", syncRecords.getSleepMaster().size
                            ());
                // The detail count is recorded whenever the list is present, including a size of
                // zero.
                if (syncRecords.getSleepDetails() != null)
                    insertSyncHistoryForDownload("SleepDetails", syncRecords.getSleepDetails
                            ().size());
            }
        }
        /* SLEEP MONITOR ENDS */
        if (syncRecords.getAsDeviceSettings() != null
                && syncRecords.getAsDeviceSettings().size() > 0) {
            ArrayList<ASDeviceSettingsForSync> asDeviceSettingsForSyncArrayList = parseASDeviceSettingsForJsonData(syncRecords.getAsDeviceSettings());
            // The pattern has no zone, so both the incoming and the stored global times are parsed
            // in the default time zone. That keeps the comparison below consistent. Each call
            // builds its own formatter instance.
            SimpleDateFormat dbDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
            try {
                SharedPreferences sharedPreferencesConnection = context.getSharedPreferences("ConnectionPreferences", Context.MODE_PRIVATE);
                for (ASDeviceSettingsForSync asDeviceSettingsForSync : asDeviceSettingsForSyncArrayList) {
                    if (asDeviceSettingsForSync.getDeviceId() == Enumeration.HealthForYouDeviceId.SAS80.getValue()) {
                        Constants.currentUserAsDeviceSettingsForSAS80 = settingsDataHelper.getASDeviceSettingsByUserIdAndDeviceId(Constants.USER_ID, Enumeration.HealthForYouDeviceId.SAS80.getValue());
                        // No stored settings, or a stored row with a null or empty global time,
                        // counts as absent. In that case the incoming entry is inserted
                        // unconditionally. After this branch the cached settings are never null,
                        // which the MAC check further down relies on.
                        if (Constants.currentUserAsDeviceSettingsForSAS80 == null || Constants.currentUserAsDeviceSettingsForSAS80.getGlobalTime() == null || Constants.currentUserAsDeviceSettingsForSAS80.getGlobalTime().equals("")) {
                            settingsDataHelper.insertASDeviceSettings(asDeviceSettingsForSync, false);
                            // Each key is written with its own synchronous commit(). Both "added"
                            // flags are true only when the incoming MAC address is non-empty.
                            sharedPreferencesConnection.edit().putString("sas80_MACAdress", asDeviceSettingsForSync.getMACAddress()).commit();
                            sharedPreferencesConnection.edit().putBoolean("isDisconnectedButAdded", !TextUtils.isEmpty(asDeviceSettingsForSync.getMACAddress())).commit();
                            sharedPreferencesConnection.edit().putBoolean("sas80Added", !TextUtils.isEmpty(asDeviceSettingsForSync.getMACAddress())).commit();
                            // The cache is replaced from the incoming entry so later readers see
                            // the new settings without another database read.
                            Constants.currentUserAsDeviceSettingsForSAS80 = new ASDeviceSettings().convertFromSync(asDeviceSettingsForSync);
                        } else {
                            // The entry is updated only when its time is strictly newer than the
                            // stored one; equal times leave everything unchanged. A null or
                            // unparsable time throws here. The catch below then ends the whole
                            // loop, so devices later in the list are not processed.
                            if (dbDateFormat.parse(asDeviceSettingsForSync.getGlobalTime()).getTime() > (dbDateFormat.parse(Constants.currentUserAsDeviceSettingsForSAS80.getGlobalTime())).getTime()) {
                                settingsDataHelper.updateASDeviceSettings(asDeviceSettingsForSync, false);
                                sharedPreferencesConnection.edit().putString("sas80_MACAdress", asDeviceSettingsForSync.getMACAddress()).commit();
                                sharedPreferencesConnection.edit().putBoolean("isDisconnectedButAdded", !TextUtils.isEmpty(asDeviceSettingsForSync.getMACAddress())).commit();
                                sharedPreferencesConnection.edit().putBoolean("sas80Added", !TextUtils.isEmpty(asDeviceSettingsForSync.getMACAddress())).commit();
                                Constants.currentUserAsDeviceSettingsForSAS80 = new ASDeviceSettings().convertFromSync(asDeviceSettingsForSync);
                            }
                        }
                        // A connection check starts only when a MAC address is known and this
                        // model's scanner reports no connected watch. It is passed the incoming
                        // MAC, even when the stored settings were kept.
                        if (!TextUtils.isEmpty(Constants.currentUserAsDeviceSettingsForSAS80.getMACAddress()) && !ScannerService.AnalogWatchConnected) {
                            checkConnectionStatus_SAS80(asDeviceSettingsForSync.getMACAddress());
                        }
                    }
                    // This block, and the SAS87 and SAS88 blocks below, repeat the SAS80 steps
                    // with their own preference keys, cache field and scanner flag.
                    if (asDeviceSettingsForSync.getDeviceId() == Enumeration.HealthForYouDeviceId.SAS82.getValue()) {
                        Constants.currentUserAsDeviceSettingsForSAS82 = settingsDataHelper.getASDeviceSettingsByUserIdAndDeviceId(Constants.USER_ID, Enumeration.HealthForYouDeviceId.SAS82.getValue());
                        if (Constants.currentUserAsDeviceSettingsForSAS82 == null || Constants.currentUserAsDeviceSettingsForSAS82.getGlobalTime() == null || Constants.currentUserAsDeviceSettingsForSAS82.getGlobalTime().equals("")) {
                            settingsDataHelper.insertASDeviceSettings(asDeviceSettingsForSync, false);
                            sharedPreferencesConnection.edit().putString("sas82_MACAdress", asDeviceSettingsForSync.getMACAddress()).commit();
                            sharedPreferencesConnection.edit().putBoolean("isDisconnectedButAdded82", !TextUtils.isEmpty(asDeviceSettingsForSync.getMACAddress())).commit();
                            sharedPreferencesConnection.edit().putBoolean("sas82Added", !TextUtils.isEmpty(asDeviceSettingsForSync.getMACAddress())).commit();
                            Constants.currentUserAsDeviceSettingsForSAS82 = new ASDeviceSettings().convertFromSync(asDeviceSettingsForSync);
                        } else {
                            if (dbDateFormat.parse(asDeviceSettingsForSync.getGlobalTime()).getTime() > (dbDateFormat.parse(Constants.currentUserAsDeviceSettingsForSAS82.getGlobalTime())).getTime()) {
                                settingsDataHelper.updateASDeviceSettings(asDeviceSettingsForSync, false);
                                sharedPreferencesConnection.edit().putString("sas82_MACAdress", asDeviceSettingsForSync.getMACAddress()).commit();
                                sharedPreferencesConnection.edit().putBoolean("isDisconnectedButAdded82", !TextUtils.isEmpty(asDeviceSettingsForSync.getMACAddress())).commit();
                                sharedPreferencesConnection.edit().putBoolean("sas82Added", !TextUtils.isEmpty(asDeviceSettingsForSync.getMACAddress())).commit();
                                Constants.currentUserAsDeviceSettingsForSAS82 = new ASDeviceSettings().convertFromSync(asDeviceSettingsForSync);
                            }
                        }
                        if (!TextUtils.isEmpty(Constants.currentUserAsDeviceSettingsForSAS82.getMACAddress()) && !ScannerServiceSAS82.AnalogWatchConnected) {
                            checkConnectionStatus_SAS82(asDeviceSettingsForSync.getMACAddress());
                        }
                    }
                    if (asDeviceSettingsForSync.getDeviceId() == Enumeration.HealthForYouDeviceId.SAS87.getValue()) {
                        Constants.currentUserAsDeviceSettingsForSAS87 = settingsDataHelper.getASDeviceSettingsByUserIdAndDeviceId(Constants.USER_ID, Enumeration.HealthForYouDeviceId.SAS87.getValue());
                        if (Constants.currentUserAsDeviceSettingsForSAS87 == null || Constants.currentUserAsDeviceSettingsForSAS87.getGlobalTime() == null || Constants.currentUserAsDeviceSettingsForSAS87.getGlobalTime().equals("")) {
                            settingsDataHelper.insertASDeviceSettings(asDeviceSettingsForSync, false);
                            sharedPreferencesConnection.edit().putString("sas87_MACAdress", asDeviceSettingsForSync.getMACAddress()).commit();
                            sharedPreferencesConnection.edit().putBoolean("isDisconnectedButAdded87", !TextUtils.isEmpty(asDeviceSettingsForSync.getMACAddress())).commit();
                            sharedPreferencesConnection.edit().putBoolean("sas87Added", !TextUtils.isEmpty(asDeviceSettingsForSync.getMACAddress())).commit();
                            Constants.currentUserAsDeviceSettingsForSAS87 = new ASDeviceSettings().convertFromSync(asDeviceSettingsForSync);
                        } else {
                            if (dbDateFormat.parse(asDeviceSettingsForSync.getGlobalTime()).getTime() > (dbDateFormat.parse(Constants.currentUserAsDeviceSettingsForSAS87.getGlobalTime())).getTime()) {
                                settingsDataHelper.updateASDeviceSettings(asDeviceSettingsForSync, false);
                                sharedPreferencesConnection.edit().putString("sas87_MACAdress", asDeviceSettingsForSync.getMACAddress()).commit();
                                sharedPreferencesConnection.edit().putBoolean("isDisconnectedButAdded87", !TextUtils.isEmpty(asDeviceSettingsForSync.getMACAddress())).commit();
                                sharedPreferencesConnection.edit().putBoolean("sas87Added", !TextUtils.isEmpty(asDeviceSettingsForSync.getMACAddress())).commit();
                                Constants.currentUserAsDeviceSettingsForSAS87 = new ASDeviceSettings().convertFromSync(asDeviceSettingsForSync);
                            }
                        }
                        if (!TextUtils.isEmpty(Constants.currentUserAsDeviceSettingsForSAS87.getMACAddress()) && !ScannerServiceSAS87.AnalogWatchConnected) {
                            checkConnectionStatus_SAS87(asDeviceSettingsForSync.getMACAddress());
                        }
                    }
                    if (asDeviceSettingsForSync.getDeviceId() == Enumeration.HealthForYouDeviceId.SAS88.getValue()) {
                        Constants.currentUserAsDeviceSettingsForSAS88 = settingsDataHelper.getASDeviceSettingsByUserIdAndDeviceId(Constants.USER_ID, Enumeration.HealthForYouDeviceId.SAS88.getValue());
                        if (Constants.currentUserAsDeviceSettingsForSAS88 == null || Constants.currentUserAsDeviceSettingsForSAS88.getGlobalTime() == null || Constants.currentUserAsDeviceSettingsForSAS88.getGlobalTime().equals("")) {
                            settingsDataHelper.insertASDeviceSettings(asDeviceSettingsForSync, false);
                            sharedPreferencesConnection.edit().putString("sas88_MACAdress", asDeviceSettingsForSync.getMACAddress()).commit();
                            sharedPreferencesConnection.edit().putBoolean("isDisconnectedButAdded88", !TextUtils.isEmpty(asDeviceSettingsForSync.getMACAddress())).commit();
                            sharedPreferencesConnection.edit().putBoolean("sas88Added", !TextUtils.isEmpty(asDeviceSettingsForSync.getMACAddress())).commit();
                            Constants.currentUserAsDeviceSettingsForSAS88 = new ASDeviceSettings().convertFromSync(asDeviceSettingsForSync);
                        } else {
                            if (dbDateFormat.parse(asDeviceSettingsForSync.getGlobalTime()).getTime() > (dbDateFormat.parse(Constants.currentUserAsDeviceSettingsForSAS88.getGlobalTime())).getTime()) {
                                settingsDataHelper.updateASDeviceSettings(asDeviceSettingsForSync, false);
                                sharedPreferencesConnection.edit().putString("sas88_MACAdress", asDeviceSettingsForSync.getMACAddress()).commit();
                                sharedPreferencesConnection.edit().putBoolean("isDisconnectedButAdded88", !TextUtils.isEmpty(asDeviceSettingsForSync.getMACAddress())).commit();
                                sharedPreferencesConnection.edit().putBoolean("sas88Added", !TextUtils.isEmpty(asDeviceSettingsForSync.getMACAddress())).commit();
                                Constants.currentUserAsDeviceSettingsForSAS88 = new ASDeviceSettings().convertFromSync(asDeviceSettingsForSync);
                            }
                        }
                        if (!TextUtils.isEmpty(Constants.currentUserAsDeviceSettingsForSAS88.getMACAddress()) && !ScannerServiceSAS88.AnalogWatchConnected) {
                            checkConnectionStatus_SAS88(asDeviceSettingsForSync.getMACAddress());
                        }
                    }
                    // This runs once per entry in the list, each time with the full list size.
                    if (!Constants.IS_GUEST)
                        insertSyncHistoryForDownload("ASDeviceSettings", syncRecords
                                .getAsDeviceSettings().size());
                }
            } catch (Exception e) {
                log.error(TAG + " insertDownloadedRecords - unable to update AsDeviceSettings - " + e.getMessage(), e);
            }
        }
        if (syncRecords.getMeasurementMedicationRef() != null
                && syncRecords.getMeasurementMedicationRef().size() > 0) {
            insertMeasurementMedicationRef(syncRecords.getMeasurementMedicationRef());
            if (!Constants.IS_GUEST) {
                insertSyncHistoryForDownload("MeasurementMedicationRef", syncRecords
                        .getMeasurementMedicationRef().size());
            }
        }
        if (syncRecords.getDeviceClassInfo() != null
                && syncRecords.getDeviceClassInfo().size() > 0) {
            deviceClassInfoDataHelper.processDeviceClassInfoList(syncRecords
                    .getDeviceClassInfo());
            if (!Constants.IS_GUEST) {
                insertSyncHistoryForDownload("DeviceClassInfo", syncRecords.getDeviceClassInfo()
                        .size());
            }
        }
        // The image lists are not stored by this method; only their counts are recorded in the
        // history.
        if (syncRecords.getProductOverviewImageList() != null
                && syncRecords.getProductOverviewImageList().size() > 0
                && !Constants.IS_GUEST) {
            insertSyncHistoryForDownload("ProductOverviewImageList", syncRecords
                    .getProductOverviewImageList().size());
        }
        if (syncRecords.getProductOverviewDetailsImageList() != null
                && syncRecords.getProductOverviewDetailsImageList().size() > 0
                && !Constants.IS_GUEST) {
            insertSyncHistoryForDownload("ProductOverviewDetailsImageList", syncRecords
                    .getProductOverviewDetailsImageList().size());
        }
        // The download record is written for guests as well.
        if (syncRecords.getObjSyncDownload() != null) {
            insertSyncRecordHistory(syncRecords.getObjSyncDownload());
        }

        //load device client relationships of the current user
        if (deviceDataHelper != null) {
            //SBM68
            DeviceClientRelationship clientRelationshipSBM68 = deviceDataHelper
                    .getDeviceClientRelationshipForUserId(Constants.USER_ID, Enumeration
                            .HealthForYouDeviceId.SBM68.getValue());
            // Each device configuration is reloaded from the database after the inserts above. The
            // previous Constants value is kept when no relationship is found.
            if (clientRelationshipSBM68 != null) {
                Constants.SBM68DeviceConfiguration = clientRelationshipSBM68;
                Constants.currentSBM68User = deviceDataHelper
                        .getDeviceClientDetailsOnRelationshipId(Constants
                                .SBM68DeviceConfiguration.getId());
            }

            //BM75
            DeviceClientRelationship clientRelationshipBM75 = deviceDataHelper
                    .getDeviceClientRelationshipForUserId(Constants.USER_ID, 21);
            if (clientRelationshipBM75 != null) {
                Constants.BM75DeviceConfiguration = clientRelationshipBM75;
                Constants.currentBm75User = deviceDataHelper
                        .getDeviceClientDetailsOnRelationshipId(Constants
                                .BM75DeviceConfiguration.getId());
            }

            //SBM37
            DeviceClientRelationship clientRelationshipSBM37 = deviceDataHelper
                    .getDeviceClientRelationshipForUserId(Constants.USER_ID, Enumeration
                            .HealthCoachDeviceId.SBM37.getValue());
            if (clientRelationshipSBM37 != null) {
                Constants.SBM37DeviceConfiguration = clientRelationshipSBM37;
                Constants.currentSBM37User = deviceDataHelper
                        .getDeviceClientDetailsOnRelationshipId(Constants
                                .SBM37DeviceConfiguration.getId());
            }

            //SBC53
            DeviceClientRelationship clientRelationshipSBC53 = deviceDataHelper
                    .getDeviceClientRelationshipForUserId(Constants.USER_ID, Enumeration
                            .HealthCoachDeviceId.SBC53.getValue());
            if (clientRelationshipSBC53 != null) {
                Constants.SBC53DeviceConfiguration = clientRelationshipSBC53;
                Constants.currentSBC53User = deviceDataHelper
                        .getDeviceClientDetailsOnRelationshipId(Constants
                                .SBC53DeviceConfiguration.getId());
            }

            //BC57
            DeviceClientRelationship clientRelationship = deviceDataHelper
                    .getDeviceClientRelationshipForUserId(Constants.USER_ID, Enumeration
                            .CVSDeviceId.BC57.getValue());
            if (clientRelationship != null) {
                Constants.BC57DeviceConfiguration = clientRelationship;
                Constants.currentBc57User = deviceDataHelper
                        .getDeviceClientDetailsOnRelationshipId(Constants
                                .BC57DeviceConfiguration.getId());
            }

            //SPO55
            DeviceClientRelationship clientRelationshipSPO55 = deviceDataHelper
                    .getDeviceClientRelationshipForUserId(Constants.USER_ID, Enumeration
                            .HealthForYouDeviceId.SPO55.getValue());
            // For SPO55, SFT76 and SFT81 only the configuration is set; no current client user is
            // loaded.
            if (clientRelationshipSPO55 != null) {
                Constants.SPO55DeviceConfiguration = clientRelationshipSPO55;
            }
            //SFT76
            DeviceClientRelationship clientRelationshipSFT76 = deviceDataHelper
                    .getDeviceClientRelationshipForUserId(Constants.USER_ID, Enumeration
                            .HealthForYouDeviceId.SFT76.getValue());
            if (clientRelationshipSFT76 != null) {
                Constants.SFT76DeviceConfiguration = clientRelationshipSFT76;
            }
            //SFT81
            DeviceClientRelationship clientRelationshipSFT81 = deviceDataHelper
                    .getDeviceClientRelationshipForUserId(Constants.USER_ID, Enumeration
                            .HealthForYouDeviceId.SFT81.getValue());
            if (clientRelationshipSFT81 != null) {
                Constants.SFT81DeviceConfiguration = clientRelationshipSFT81;
            }
        }
        // The UI refresh below runs only if the upload has already finished. Otherwise no status
        // is written and overviewData, with its collected flags, is discarded when this method
        // returns.
        downloadComplete = true;

        // If both download & upload are complete, then refresh UI
        if (uploadComplete) {
            if (!Constants.IS_GUEST) {
                ContentValues values = new ContentValues();
                if (uploadStatus) {
                    //success
                    values.put("Status", Integer.valueOf(5));
                } else {
                    //failed
                    values.put("Status", Integer.valueOf(4));
                }
                // Only the Status column is passed to the history update.
                updateSyncHistory(values);
            }

            BleApi.getNotificationInstance().post(overviewData);
            // These static flags are read as they stand. They are not cleared here, so values set
            // by earlier work also trigger events. Pulse, temperature and water set no landscape
            // flags, so they get no landscape events.
            if (Constants.isMedicationRecordAddedOrUpdated) {
                BleApi.getNotificationInstance().post(new
                        UpdateMedicationDataTableEvent());
                BleApi.getNotificationInstance().post(new
                        UpdateMedicationDataLandscapeTableEvent());
            }
            if (Constants.isGewichtRecordAddedOrUpdated) {
                BleApi.getNotificationInstance().post(new
                        UpdateScaleDataLandscapeTableEvent());
                if (Constants.isScaleLandscapeGraphNeedToUpdate) {
                    BleApi.getNotificationInstance().post(new
                            UpdateScaleLandscapeGraphEvent());
                }
            }
            if (Constants.isBlutDruckRecordAddedOrUpdated) {
                BleApi.getNotificationInstance().post(new
                        UpdateBloodPressureDataLandscapeTableEvent());
                if (Constants.isBPLandscapeGraphNeedToUpdate) {
                    BleApi.getNotificationInstance().post(new
                            UpdateBloodPressureLandscapeGraphEvent());
                }
            }

            if (Constants.isGlucoseRecordAddedOrUpdated) {
                BleApi.getNotificationInstance().post(new
                        UpdateGlucoseDataLandscapeTableEvent());
                if (Constants.isGlucoseLandscapeGraphNeedToUpdate) {
                    BleApi.getNotificationInstance().post(new
                            UpdateGlucoseLandscapeGraphEvent());
                }
            }

            if (Constants.isActivityRecordAddedOrUpdated) {
                BleApi.getNotificationInstance().post(new
                        UpdateActivitySensorDataLandscapeTableEvent());
                if (Constants.isActivityLandscapeGraphNeedToUpdate) {
                    BleApi.getNotificationInstance().post(new
                            UpdateActivitySensorLandscapeGraphEvent());
                }
            }
            if (Constants.isSleepRecordAddedOrUpdated) {
                BleApi.getNotificationInstance().post(new
                        UpdateSleepDataLandscapeTableEvent());
                if (Constants.isSleepLandscapeGraphNeedToUpdate) {
                    BleApi.getNotificationInstance().post(new
                            UpdateSleepLandscapeGraphEvent());
                }
            }
        }
        // The first-sync flag is cleared once the download has been processed, whether or not the
        // upload finished. apply() writes asynchronously, unlike the commit() calls above.
        if (SharedPreferencesSynchronizationPopupChanges.getBoolean("IsFirstTimeSyncRequire", false)) {
            SharedPreferencesSynchronizationPopupChanges.edit().putBoolean("IsFirstTimeSyncRequire", false).apply();
        }
    }

    /**
     * Stores the last synced record ID per table for the current user. All tables share one open
     * database, which the finally block releases.
     */
    private void insertSyncRecordHistory(UploadDataCounts uploadDataCounts) {

        SQLiteDatabase db = null;
        try {
            db = DatabaseManager.getInstance().openDatabase();

            ContentValues contentvalue = new ContentValues();

            syncHistoryTableName(db, contentvalue, "ASSettings",
                    uploadDataCounts.getASSettingsLastCount());

            syncHistoryTableName(db, contentvalue, "ASDeviceSettings",
                    uploadDataCounts.getASDeviceSettingsLastCount());

            syncHistoryTableName(db, contentvalue, "DeviceClassDurationSettings",
                    uploadDataCounts.getDeviceClassDurationSettingsLastCount());

            syncHistoryTableName(db, contentvalue, "GlucoseMeasurement",
                    uploadDataCounts.getGlucoseMeasurementLastCount());

            syncHistoryTableName(db, contentvalue, "GlucoseSettings",
                    uploadDataCounts.getGlucoseSettingsLastCount());

            syncHistoryTableName(db, contentvalue, "MeasurementMedicationRef",
                    uploadDataCounts.getMeasurementMedicationRefLastCount());

            syncHistoryTableName(db, contentvalue, "Measurements",
                    uploadDataCounts.getMeasurementsLastCount());

            syncHistoryTableName(db, contentvalue, "Medication",
                    uploadDataCounts.getMedicationLastCount());

            syncHistoryTableName(db, contentvalue, "ScaleMeasurement",
                    uploadDataCounts.getScaleMeasurementLastCount());

            syncHistoryTableName(db, contentvalue, "User",
                    uploadDataCounts.getUserLastCount());

            syncHistoryTableName(db, contentvalue, "Settings",
                    uploadDataCounts.getSettingsLastCount());

            syncHistoryTableName(db, contentvalue, "UserDevices",
                    uploadDataCounts.getUserDevicesLastCount());

            syncHistoryTableName(db, contentvalue, "UserTargetWeight",
                    uploadDataCounts.getUserTargetWeightLastCount());

            syncHistoryTableName(db, contentvalue, "UserWHRManagement",
                    uploadDataCounts.getUserWHRManagementLastCount());

            syncHistoryTableName(db, contentvalue, "DeviceClientDetails",
                    uploadDataCounts.getDeviceClienDetailsLastCount());

            syncHistoryTableName(db, contentvalue, "DeviceClientRelationship",
                    uploadDataCounts.getDeviceClienRelationShipLastCount());

            syncHistoryTableName(db, contentvalue, "ASMeasurements",
                    uploadDataCounts.getASMeasurementLastCount());

            syncHistoryTableName(db, contentvalue, "ASMeasurementDetails",
                    uploadDataCounts.getASMeasurementDetailLastCount());

            syncHistoryTableName(db, contentvalue, "SleepDetails",
                    uploadDataCounts.getSleepDetailsLastCount());

            syncHistoryTableName(db, contentvalue, "SleepMaster",
                    uploadDataCounts.getSleepMasterLastCount());

            syncHistoryTableName(db, contentvalue, "POMeasurement",
                    uploadDataCounts.getPOMeasurementsLastCount());

            syncHistoryTableName(db, contentvalue, "WeightSettings",
                    uploadDataCounts.getWeightSettingsLastCount());

            syncHistoryTableName(db, contentvalue, "WaterSettings",
                    uploadDataCounts.getWaterSettingsLastCount());

            syncHistoryTableName(db, contentvalue, "TemperatureMeasurements",
                    uploadDataCounts.getTemperatureMeasurementLastCount());

            syncHistoryTableName(db, contentvalue, "WaterMeasurements",
                    uploadDataCounts.getWaterMeasurementLastCount());

            syncHistoryTableName(db, contentvalue, "UserProfilePicture",
                    uploadDataCounts.getUserProfilePicLastCount());
        } catch (Exception e) {
            log.error(TAG + " insertSyncRecordHistory - error:",e);

        }finally {
            if(db != null) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }


    }

    /**
     * Each table's count is written only when it is above zero, so a zero or negative count leaves
     * that table's stored ID as it was. The same ContentValues is reused for every table; it only
     * ever holds "LastsyncHistoryID", so each call overwrites the previous value.
     */
    private void syncHistoryTableName(SQLiteDatabase db, ContentValues contentValues,
                                      String tableName, int lastCount) {
        try {
            if (lastCount > 0) {

                contentValues.put("LastsyncHistoryID", lastCount);

                // This is an update only, never an insert: if no row exists for this user and
                // table, nothing is written.
                db.update(sync_SyncRecordHistory, contentValues,
                        "UserId=? AND TableName=?",
                        new String[]{Constants.USER_ID + "", tableName});
            }
        } catch (Exception e) {
            // Errors are caught per table, so one failing table does not stop the remaining tables
            // from being recorded.
            log.error(TAG + " syncHistoryTableName - error:",e);

        }
    }

    /**
     * Adds EndTime to the caller's ContentValues and writes it to the current sync run's row. The
     * caller's object is changed as a side effect.
     */
    private void updateSyncHistory(ContentValues contentvalue) {

        SQLiteDatabase db1;

        db1 = DatabaseManager.getInstance().openDatabase();

        String dateTimeFormat = "yyyy-MM-dd'T'HH:mm:ss.SSS";
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(dateTimeFormat, Locale.getDefault());
        // EndTime is recorded in UTC regardless of the device's time zone.
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

        contentvalue.put("EndTime", simpleDateFormat.format(new Date()));
        db1.update(sync_SyncHistory, contentvalue, "SyncHistoryId="
                + Constants.SYNC_HISTORY_ID, null);
        DatabaseManager.getInstance().closeDatabase();

    }

    /**
     * Keeps at most one SyncHistoryDetail row per sync run and table: the existing row is updated,
     * otherwise one is inserted.
     */
    private void insertSyncHistoryForDownload(String tableName, int downloadRecordCount) {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();

        Cursor cursor = db.query("SyncHistoryDetail", null, "SyncHistoryId=? AND TableName=?",
                new String[]{Constants.SYNC_HISTORY_ID+"",tableName}, null, null, null);

        ContentValues cv = new ContentValues();
        // Timestamps are formatted in UTC with milliseconds, for example
        // "2024-01-02T03:04:05.678".
        String dateTimeFormat = "yyyy-MM-dd'T'HH:mm:ss.SSS";
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(dateTimeFormat, Locale.getDefault());
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        cv.put("SyncHistoryId", Constants.SYNC_HISTORY_ID);
        cv.put("DownloadStartTime", simpleDateFormat.format(downloadStartTime));
        cv.put("DownloadEndTime", simpleDateFormat.format(new Date()));
        cv.put("DownloadStatus", 5);
        cv.put("TableName", tableName);
        cv.put("DownloadedRecords", downloadRecordCount);
        if(cursor.getCount() > 0 && cursor!= null){
            db.update("SyncHistoryDetail",cv,"SyncHistoryId=? AND TableName=?",new String[]{Constants.SYNC_HISTORY_ID+"",tableName});
        }else {
            db.insert("SyncHistoryDetail", null, cv);
        }

        if(cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        DatabaseManager.getInstance().closeDatabase();
    }

    /**
     * Overwrites the local User row with the same Source, only when the server copy is newer.
     */
    private void insertUserDetails(UserDetails user) throws ParseException {

        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();

        String[] sourceArgs = new String[]{String.valueOf(user.getSource())};
        Cursor cursor = db.rawQuery("Select * From User where Source=?", sourceArgs);

        if(cursor.getCount()>0 && cursor.moveToFirst()) {

            Date localTime = new Date();

            String updatedProfileDateStr = "yyyy-MM-dd'T'HH:mm:ss";
            SimpleDateFormat updatedProfileDat = new SimpleDateFormat(updatedProfileDateStr, Locale.getDefault());
            updatedProfileDat.setTimeZone(TimeZone.getTimeZone("UTC"));
            // parse(String) reads only as many characters as the pattern needs. A stored or
            // incoming value with fractional seconds, such as "2021-03-04T05:06:07.890", therefore
            // compares at whole-second precision.
            Date updatedProfileDate = updatedProfileDat.parse(cursor.getString(cursor.getColumnIndex("GlobalTime")));

            Date updateUserDetailsDate = updatedProfileDat.parse(user.getGlobalTime());

            // Local data wins ties: the row is updated only when the incoming GlobalTime is
            // strictly later. A missing local row is never inserted here, and a parse failure is
            // thrown to the caller.
            if(updateUserDetailsDate.getTime() > updatedProfileDate.getTime()) {

                ContentValues contentvalue = new ContentValues();

                String dateFormat = "yyyy-MM-dd'T'HH:mm:ss";
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat(dateFormat, Locale.getDefault());

                Date dob = new Date();

                try {
                    // DOB is parsed in the device's default time zone, unlike GlobalTime, which is
                    // parsed in UTC.
                    dob = simpleDateFormat.parse(user.getDOB());

                } catch (Exception e) {
                    log.error(TAG + " insertUserDetails -error:",e);
                    /*fall back to parsing the date part only*/
                    try {
                        simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                        // A DOB such as "1990-05-17 00:00:00" fails the 'T' pattern, and only
                        // "1990-05-17" is parsed here. If this also fails, dob keeps the current
                        // date.
                        dob = simpleDateFormat.parse(user.getDOB().contains("T") ? user.getDOB().split("T")[0] : user.getDOB().split(" ")[0]);
                    } catch (Exception e1) {
                        log.error(TAG + " insertUserDetails -error:",e1);
                    }

                }

                /*Setting time to 0*/
                Calendar cal = Calendar.getInstance();
                cal.setTime(dob);
                cal.set(Calendar.HOUR_OF_DAY, 0);
                cal.set(Calendar.MINUTE, 0);
                cal.set(Calendar.SECOND, 0);
                cal.set(Calendar.MILLISECOND, 0);

                dob = new Date(cal.getTimeInMillis());

                contentvalue.put("FirstName", user.getFirstName());
                contentvalue.put("LastName", user.getLastName());
                contentvalue.put("Gender", user.getGender());
                // DOB is stored as epoch milliseconds in a double column value.
                contentvalue.put("DOB", Double.parseDouble(String.valueOf(dob.getTime())));
                contentvalue.put("HeightCM", user.getHeightCm());
                contentvalue.put("PersonalisedNewsletter", user.getPersonalisedNewsletter());
                contentvalue.put("InformationNewsLetter", user.getInformationNewsLetter());
                contentvalue.put("HeightFeet", user.getHeightFeet());
                contentvalue.put("HeightInch", user.getHeightInch());
                contentvalue.put("EMailId", user.getEmail());
                contentvalue.put("IsNewRecord", user.getIsNewRecord());
                contentvalue.put("IsGuestUser", user.getIsGuestUser());

                String dateTimeFormat = "yyyy-MM-dd'T'HH:mm:ss";
                SimpleDateFormat simpleDateFormat1 = new SimpleDateFormat(dateTimeFormat, Locale.getDefault());
                simpleDateFormat1.setTimeZone(TimeZone.getTimeZone("UTC"));

                // GlobalTime is set to this device's current UTC time, not the server's value. The
                // next comparison is made against the time of this sync.
                contentvalue.put("GlobalTime", simpleDateFormat1.format(localTime));
                contentvalue.put("UpdatedDate", localTime.getTime());
                contentvalue.put("Source", user.getSource());
                contentvalue.put("UpdatedSource", user.getUpdatedSource());

                // The in-memory profile values in Constants are kept in step with the row being
                // written, but only when the update happens.
                Constants.FIRST_NAME = user.getFirstName();
                Constants.LAST_NAME = user.getLastName();
                Constants.HeightCM = user.getHeightCm();
                Constants.isPersonalisedNewsletter = user.getPersonalisedNewsletter();
                Constants.isInformationNewsLetter = user.getInformationNewsLetter();
                Constants.HeightFeet = user.getHeightFeet();
                Constants.HeightInch = user.getHeightInch();
                Constants.Gender = user.getGender();

                contentvalue.put("IsGDPRAccepted", user.getIsGDPRAccepted());

                contentvalue.put("IsEmailVerified", user.isEmailVerified());

                contentvalue.put("GDPRAcceptedDateTime", UserDataHelper.getGDPRUTCFormatValue(user.getGDPRAcceptedDateTime()));
                contentvalue.put("GDPRAcceptedPlatform", user.getGDPRAcceptedPlatform());
                contentvalue.put("PersonalisedNewsletterGlobalTime", user.getPersonalisedNewsletterGlobalTime());
                contentvalue.put("InformationNewsLetterGlobalTime", user.getInformationNewsLetterGlobalTime());


                // Constants.DOB carries milliseconds and uses the default time zone, unlike the
                // UTC GlobalTime strings.
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.getDefault());
                Constants.DOB = formatter.format(dob);

                Log.d(TAG, "DOB : " + Constants.DOB);


                db.update(sync_user, contentvalue, "Source=?", sourceArgs);
            }

        }
        cursor.close();
        DatabaseManager.getInstance().closeDatabase();

    }


    /**
     * Updates the Settings row with a matching Source, only when the server copy is newer. No row
     * is inserted when none exists.
     */
    private void insertSettings(Settings setting) {

        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        String[] sourceArgs = new String[]{String.valueOf(setting.getSource())};
        Cursor cursor = db.rawQuery("Select * From Settings where Source=?", sourceArgs);
        if(cursor.getCount()>0 && cursor.moveToFirst()) {
            ContentValues localValues = new ContentValues();

            Date current = new Date();

            String dateTimeFormat = "yyyy-MM-dd'T'HH:mm:ss";
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(dateTimeFormat, Locale.getDefault());
            simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

            Date localSettingsDate = null;
            Date serverSettingsDate = null;

            /*Stored and incoming Settings dates*/
            try {
                // The stored value is cut to its first 19 characters, "yyyy-MM-ddTHH:mm:ss". For
                // example, "2020-01-02T03:04:05.678" becomes "2020-01-02T03:04:05". Shorter stored
                // values throw an index exception, which this catch does not handle.
                localSettingsDate = simpleDateFormat.parse(cursor.getString(cursor.getColumnIndex("GlobalTime")).substring(0, 19));
                serverSettingsDate = simpleDateFormat.parse(setting.getGlobalTime());
            } catch (ParseException e) {
                Log.e(TAG, "insertSettings()", e);
                log.error("insertSettings() - ",e);
                serverSettingsDate = null;
            }

            // If either date fails to parse, the local settings are left untouched.
            if (serverSettingsDate != null && localSettingsDate != null
                    && serverSettingsDate.getTime() > localSettingsDate.getTime()) {
                // These flags are only ever set to true here. Each is raised when the incoming
                // format differs from the one currently held in Constants.
                if (!setting.getDateFormat().equals(Constants.DATE_FORMAT)) {
                    Constants.isDateFormatChanged = true;
                }

                if (!setting.getTimeFormat().equals(Constants.TIME_FORMAT)) {
                    Constants.isTimeFormatChanged = true;
                }

                if (!setting.getMetricFormat().equals(Constants.METRIC_FORMAT)) {
                    Constants.isUnitFormatChanged = true;
                }
                Constants.DATE_FORMAT = setting.getDateFormat();
                Constants.TIME_FORMAT = setting.getTimeFormat();
                Constants.METRIC_FORMAT = setting.getMetricFormat();

                localValues.put("DateFormat", setting.getDateFormat());
                localValues.put("TimeFormat", setting.getTimeFormat());
                localValues.put("MetricFormat", setting.getMetricFormat());
                localValues.put("Language", setting.getLanguage());
                localValues.put("Source", setting.getSource());

                localValues.put("GlobalTime", simpleDateFormat.format(current));
                localValues.put("UpdatedSource", setting.getUpdatedSource());
                localValues.put("CreatedDate", setting.getCreatedDate());
                localValues.put("UpdatedDate", simpleDateFormat.format(current));
                localValues.put("Revision", setting.getRevision());
                localValues.put("IsDeleted", setting.getIsDeleted());
                localValues.put("IsNewRecord", setting.getIsNewRecord());


                db.update(sync_SystemSettings, localValues, "Source=?", sourceArgs);
            }
        }

        cursor.close();
        DatabaseManager.getInstance().closeDatabase();

    }

    private void insertDevices(ArrayList<Devices> devicesList) {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss",Locale.getDefault());
        SimpleDateFormat outputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.getDefault());

        Date updatedDate;
        for (int i = 0; i < devicesList.size(); i++) {
            Devices devices = devicesList.get(i);

            updatedDate = null;
            try {
                updatedDate = inputFormat.parse(devices.getCreatedDate());
            } catch (ParseException e) {
                e.printStackTrace();
            }
            ContentValues contentvalue = new ContentValues();
            contentvalue.put("DeviceID", devices.getDeviceId());
            contentvalue.put("DeviceClassId", devices.getDeviceClassId());
            contentvalue.put("DeviceName", devices.getDeviceName());
            contentvalue.put("Unit", devices.getUnit());
            contentvalue.put("NoOfSupportedUsers", devices.getNoOfSupportedUsers());
            contentvalue.put("Sequence", devices.getSequence());
            // CreatedDate is rewritten from the 'T' form to a space-separated form, for example
            // "2020-01-02T03:04:05" becomes "2020-01-02 03:04:05".
            contentvalue.put("CreatedDate", updatedDate != null ? outputFormat.format(updatedDate) : devices.getCreatedDate());
            // A device is shown only when it is both not deleted and flagged as an Android device.
            if (!devices.isIsDeleted() && devices.isIsAndroidDevice()) {
                contentvalue.put("ShowDevice", true);
            } else {
                contentvalue.put("ShowDevice", false);
            }

            // Upsert keyed on DeviceID: the device is updated when present and inserted otherwise.
            Cursor cursor = db.query(sync_Devices, null, "DeviceID=" + devices.getDeviceId(), null, null, null, null);
            if(cursor.getCount() > 0){
                db.update(sync_Devices,contentvalue,"DeviceID="+devices.getDeviceId(),null);
            }else {
                db.insert(sync_Devices, null, contentvalue);
            }
            cursor.close();
        }
        DatabaseManager.getInstance().closeDatabase();
    }

    private void insertObbetiaDevices(ArrayList<ObbetiaDevices> obbetiaDevicesArrayList) {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        for (int i = 0; i < obbetiaDevicesArrayList.size(); i++) {
            ObbetiaDevices obbetiaDevices = obbetiaDevicesArrayList.get(i);

            ContentValues contentvalue = new ContentValues();

            contentvalue.put("DeviceClass", obbetiaDevices.getDeviceClass());
            contentvalue.put("DeviceCategory", obbetiaDevices.getDeviceCategory());
            contentvalue.put("DeviceName", obbetiaDevices.getDeviceName());
            contentvalue.put("CreatedDate", obbetiaDevices.getCreatedDate());
            contentvalue.put("UpdatedDate", obbetiaDevices.getUpdatedDate());
            contentvalue.put("Revision", obbetiaDevices.getRevision());
            contentvalue.put("DeletedDate", obbetiaDevices.getDeletedDate());
            contentvalue.put("IsDeleted", obbetiaDevices.isIsDeleted());
            contentvalue.put("GlobalTime", obbetiaDevices.getGlobalTime());
            contentvalue.put("IsNewRecord", obbetiaDevices.isIsNewRecord());
            contentvalue.put("Source", obbetiaDevices.getSource());
            contentvalue.put("UpdatedSource", obbetiaDevices.getUpdatedSource());


            // Upsert keyed on ID. ID is added to the values only for inserts, so an update never
            // rewrites the key.
            Cursor cursor = db.query(sync_ObbetiaDevices, null, "ID=" + obbetiaDevices.getID(), null, null, null, null);
            if(cursor.getCount() > 0){
                db.update(sync_ObbetiaDevices,contentvalue,"ID="+obbetiaDevices.getID(),null);
            }else {
                contentvalue.put("ID", obbetiaDevices.getID());
                db.insert(sync_ObbetiaDevices, null, contentvalue);
            }
            cursor.close();
        }

        DatabaseManager.getInstance().closeDatabase();
    }

    /**
     * Merges relationships by Source. An existing row is replaced only when the server copy is
     * newer; otherwise a new row is inserted.
     */
    private void insertDeviceClientRelationship(ArrayList<DeviceClientRelationship> deviceClientRelationshipList) {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        // One exception aborts the rest of the list, because the loop runs inside this single try.
        try {
            for (int i = 0; i < deviceClientRelationshipList.size(); i++) {
                DeviceClientRelationship relationship = deviceClientRelationshipList.get(i);

                String[] sourceArgs = new String[]{String.valueOf(relationship.getSource())};
                Cursor cursor = db.rawQuery("Select * From DeviceClientRelationship where Source=?", sourceArgs);

                if(cursor.getCount()>0 && cursor.moveToFirst()) {

                    ContentValues localValues;
                    Date serverRelationshipDate = null;
                    Date localRelatioshipDate = null;
                    String dateTimeFormat = "yyyy-MM-dd'T'HH:mm:ss";
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat(dateTimeFormat, Locale.getDefault());
                    SimpleDateFormat simpleDateFormat1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                    simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                    simpleDateFormat1.setTimeZone(TimeZone.getTimeZone("UTC"));
                    String localGlobalDateStr = null;
                    String incomingGlobalDateStr = null;
                    try {

                        // Stored GlobalTime may use either a 'T' or a space separator; both forms
                        // are read as UTC after being cut to 19 characters.
                        localGlobalDateStr = cursor.getString(cursor.getColumnIndex("GlobalTime")).substring(0, 19);
                        localRelatioshipDate = localGlobalDateStr.contains("T") ? simpleDateFormat.parse(localGlobalDateStr) :
                                simpleDateFormat1.parse(localGlobalDateStr);

                        incomingGlobalDateStr =  relationship.getGlobalTime();

                        // The incoming value is not truncated; trailing fractional seconds are
                        // ignored by parse.
                        serverRelationshipDate = incomingGlobalDateStr.contains("T") ? simpleDateFormat.parse(incomingGlobalDateStr) :
                                simpleDateFormat1.parse(incomingGlobalDateStr);



                    } catch (ParseException e) {
                        Log.e(TAG, "insertDeviceClientRelationship()", e);
                        log.error("insertDeviceClientRelationship() - ",e);

                    }

                    if (serverRelationshipDate != null && localRelatioshipDate != null
                            && serverRelationshipDate.getTime() > localRelatioshipDate.getTime()) {

                        localValues = getDeviceClientRelationshipContentValues(relationship);

                        db.update(sync_DeviceClientRelationship, localValues, "Source=?", sourceArgs);
                    }
                } else {
                    /*Only relationships not marked as deleted are inserted*/
                    if(!relationship.isIsDeleted()) {
                        ContentValues localValues = getDeviceClientRelationshipContentValues(relationship);
                        db.insert(sync_DeviceClientRelationship, null, localValues);
                    }
                }
                cursor.close();
            }
        } catch (Exception e) {
            Log.e(TAG,"insertDeviceClientRelationship()",e);
            log.error("insertDeviceClientRelationship() - ",e);
        } finally {
            // The database is released only while it is still open.
            if(db != null && db.isOpen()) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }
    }


    /**
     * Builds the column values for one DeviceClientRelationship row. UserId is taken from
     * Constants.USER_ID, not from the object.
     */
    private ContentValues getDeviceClientRelationshipContentValues(DeviceClientRelationship deviceClientRelationship) {
        ContentValues values = new ContentValues();

        values.put("UserId", Constants.USER_ID);
        values.put("DeviceId", deviceClientRelationship.getDeviceId());
        values.put("UDID", deviceClientRelationship.getUdid());
        values.put("DeviceName", deviceClientRelationship.getDeviceName());
        values.put("RSSI", deviceClientRelationship.getRssi());
        values.put("ScaleFirmwareVersion", deviceClientRelationship.getScaleVersion());
        values.put("BTFirmwareVersion", deviceClientRelationship.getFirmwareVersion());
        values.put("BetteryLevel", deviceClientRelationship.getBetteryLevel());
        values.put("Unit", deviceClientRelationship.getDeviceUnit());
        values.put("NoOfCreatedUsers", deviceClientRelationship.getNoOfUsers());
        values.put("AdvPackagesTimeInterval", deviceClientRelationship.getAdvPackagesTimeInterval());
        values.put("TXPower", deviceClientRelationship.getTxPower());
        values.put("UserDetectionLimit", deviceClientRelationship.getUserDetectionLimits());
        values.put("Time", deviceClientRelationship.getTime());
        values.put("IsTrusted", deviceClientRelationship.isTrusted());
        values.put("CreatedDate", deviceClientRelationship.getCreatedTime());
        values.put("UpdatedDate", deviceClientRelationship.getUpdatedDate());
        values.put("Revision", deviceClientRelationship.getRevision());
        values.put("DeletedDate", deviceClientRelationship.getDeletedDate());
        values.put("IsDeleted", deviceClientRelationship.isIsDeleted());
        values.put("GlobalTime", deviceClientRelationship.getGlobalTime());
        values.put("IsNewRecord", deviceClientRelationship.isIsNewRecord());
        values.put("Source", deviceClientRelationship.getSource());
        values.put("UpdatedSource", deviceClientRelationship.getUpdatedSource());
        values.put("OptionalDeviceName", deviceClientRelationship.getOptionalDeviceName());

        return values;
    }

    private void insertDeviceClientDetails(ArrayList<DeviceClientDetails> deviceClientDetails) {
        SQLiteDatabase dataBase = DatabaseManager.getInstance().openDatabase();
        try {
            // An empty list writes nothing, but the database is still opened and then closed.
            if (deviceClientDetails.size() > 0) {
                for (int i = 0; i < deviceClientDetails.size(); i++) {
                    DeviceClientDetails deviceClientDetailsItem = deviceClientDetails.get(i);
                    Cursor getClient = dataBase.rawQuery("Select * From DeviceClientDetails where Source=?", new String[]{String.valueOf(deviceClientDetailsItem.getSource())});

                    // Rows are matched by Source, and only the first matching row is read for the
                    // timestamp. The update below still applies to every row with that Source.
                    if (getClient.getCount() > 0 && getClient.moveToFirst()) {
                        // The formatters are created for each row and are never shared, so no
                        // SimpleDateFormat instance is used from more than one thread.
                        SimpleDateFormat formatter2 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
                        SimpleDateFormat formatter3 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                        // Both formatters parse in UTC, so the stored and server strings are read
                        // as UTC instants whatever the device time zone is, and comparing
                        // getTime() compares real instants.
                        formatter2.setTimeZone(TimeZone.getTimeZone("UTC"));
                        formatter3.setTimeZone(TimeZone.getTimeZone("UTC"));
                        Date date1 = null;
                        Date date2 = null;
                        try {
                            // Only the first 19 characters of the stored GlobalTime are parsed,
                            // which is exactly the length of "yyyy-MM-dd'T'HH:mm:ss" (10 date
                            // characters, 1 separator, 8 time characters), so fractional seconds
                            // or a zone suffix after that are dropped. A stored value shorter than
                            // 19 characters throws StringIndexOutOfBoundsException instead of
                            // ParseException; the outer catch handles it, and the remaining items
                            // in the list are not processed.
                            String dataBaseDateTime = getClient.getString(getClient.getColumnIndex("GlobalTime")).substring(0, 19);
                            // The separator decides which formatter is used, so both "T" and space
                            // separated timestamps are accepted. The server value is checked the
                            // same way below.
                            if (dataBaseDateTime.contains("T")) {
                                date1 = formatter2.parse(dataBaseDateTime);
                            } else {
                                date1 = formatter3.parse(dataBaseDateTime);
                            }

                            String serverDateTime = deviceClientDetailsItem.getGlobalTime();
                            if (serverDateTime.contains("T")) {
                                date2 = formatter2.parse(serverDateTime);
                            } else {
                                date2 = formatter3.parse(serverDateTime);
                            }
                        } catch (ParseException e) {
                            Log.e(TAG, "insertDeviceClientDetails()", e);
                            log.error("insertDeviceClientDetails() - ",e);
                        }
                        // Update the local record only if the server record is newer.
                        if (date1 != null && date2 != null && date2.getTime() > date1.getTime()) {

                            ContentValues values = getDeviceClientDetailsContentValues(deviceClientDetailsItem);

                            dataBase.update(sync_DeviceClientDetails, values, "Source=?", new String[]{String.valueOf(deviceClientDetailsItem.getSource())});
                        }
                    } else {
                        // When no local row has this Source, the server record is inserted only if
                        // it is not marked deleted. An existing local row is still updated when
                        // the newer server copy is deleted, so IsDeleted is carried over.
                        if (!deviceClientDetailsItem.isDeleted()) {
                            ContentValues values = getDeviceClientDetailsContentValues(deviceClientDetailsItem);

                            dataBase.insert(sync_DeviceClientDetails, null, values);
                        }
                    }
                    // The cursor is closed on every pass, whether the row was inserted, updated or
                    // skipped.
                    getClient.close();
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "insertDeviceClientDetails()", e);
            log.error("insertDeviceClientDetails() - ",e);
        }
        finally {
            // The database is closed only if it is still open. The settings methods below call
            // closeDatabase unconditionally, once for each openDatabase.
            if (dataBase != null && dataBase.isOpen()) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }
    }

    /**
     * Builds the column values for one DeviceClientDetails row. The same values are used for both
     * insert and update.
     */
    private ContentValues getDeviceClientDetailsContentValues(DeviceClientDetails deviceClientDetailsItem) {
        ContentValues values = new ContentValues();
        // This resolves the relationship id from the item's relationship source and writes it back
        // onto the item before it is read. The passed object is therefore changed as a side
        // effect, on both insert and update.
        deviceClientDetailsItem.setDeviceClientRelationshipId(getDeviceClientRelationshipId(deviceClientDetailsItem.getDeviceClientRelationshipSource()));
        values.put("DeviceClientRelationshipID", deviceClientDetailsItem.getDeviceClientRelationshipId());
        values.put("UUID", deviceClientDetailsItem.getUuid());
        values.put("Initial", deviceClientDetailsItem.getInitial());
        values.put("DOB", deviceClientDetailsItem.getDob());
        values.put("Height", deviceClientDetailsItem.getHeight());
        values.put("Gender", deviceClientDetailsItem.getGender());
        values.put("ActivityLevel", deviceClientDetailsItem.getActivityLevel());
        values.put("Status", deviceClientDetailsItem.getStatus());
        values.put("Weight", deviceClientDetailsItem.getWeight());
        values.put("BF", deviceClientDetailsItem.getBf());
        values.put("LastWeightBFTime", deviceClientDetailsItem.getLastWeightBfTime());
        values.put("CreatedDate", deviceClientDetailsItem.getCreatedDate());
        values.put("UpdatedDate", deviceClientDetailsItem.getUpdatedDate());
        values.put("Revision", deviceClientDetailsItem.getRevision());
        values.put("DeletedDate", deviceClientDetailsItem.getDeletedDate());
        values.put("IsDeleted", deviceClientDetailsItem.isDeleted());
        values.put("GlobalTime", deviceClientDetailsItem.getGlobalTime());
        values.put("IsNewRecord", deviceClientDetailsItem.isNewRecord());
        values.put("Source", deviceClientDetailsItem.getSource());
        values.put("UpdatedSource", deviceClientDetailsItem.getUpdatedSource());
        // OldUUID is written only when it is positive. On update, a zero or negative value leaves
        // the existing column as it is. On insert, the column keeps its table default.
        if (deviceClientDetailsItem.getOldUuid() > 0){
            values.put("OldUUID", deviceClientDetailsItem.getOldUuid());
        }

        values.put("OfflineUser", deviceClientDetailsItem.isOfflineUser());
        values.put("UserIndex", deviceClientDetailsItem.getUserIndex());
        values.put("ConsentCode", deviceClientDetailsItem.getConsentCode());
        values.put("DatabaseChangeIncrement", deviceClientDetailsItem.getDatabaseChangeIncrement());

        return values;
    }

    /**
     * Updating Glucose Settings in the
     * GlucoseSettings table when the server record is newer
     *
     * @param glucoseSettings the Glucose Settings
     */
    private void insertGlucoseSetting(ArrayList<GlucoseSettings> glucoseSettings) {
        SQLiteDatabase dataBase = DatabaseManager.getInstance().openDatabase();
        for (int i = 0; i < glucoseSettings.size(); i++) {
            GlucoseSettings glucoseSettingsItem = glucoseSettings.get(i);

            // When no local row has this Source, nothing is inserted. Only existing settings rows
            // are refreshed.
            Cursor getGlucoseSetting = dataBase.rawQuery("Select * From GlucoseSettings where Source=?", new String[]{String.valueOf(glucoseSettingsItem.getSource())});
            if (getGlucoseSetting.getCount() > 0 && getGlucoseSetting.moveToFirst()) {
                SimpleDateFormat formatter2 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
                formatter2.setTimeZone(TimeZone.getTimeZone("UTC"));
                Date date1 = null;
                Date date2 = null;
                try {
                    // Only the first 19 characters, "yyyy-MM-dd'T'HH:mm:ss", are parsed from the
                    // stored value. A shorter or null value throws an exception that this method
                    // does not catch.
                    String dataBaseDateTime = getGlucoseSetting.getString(getGlucoseSetting.getColumnIndex("GlobalTime")).substring(0, 19);
                    // Unlike DeviceClientDetails, only the "T" separated format is accepted here.
                    // A space separated server or stored value fails to parse, and the row is
                    // skipped.
                    date1 = formatter2.parse(dataBaseDateTime);
                    String serverDateTime = glucoseSettingsItem.getGlobalTime();

                    date2 = formatter2.parse(serverDateTime);
                } catch (ParseException e) {
                    Log.e(TAG, "insertGlucoseSetting()", e);
                    log.error("insertGlucoseSetting() - ",e);
                }
                // Update the local record only if the server record is newer.
                if (date1 != null && date2 != null && date2.getTime() > date1.getTime()) {

                    ContentValues values = new ContentValues();
                    values.put("UserId", Constants.USER_ID);
                    values.put("DisplayUnit", glucoseSettingsItem.getDisplayUnit());
                    // The in-memory settings in Constants are changed together with the row, and
                    // only when the server copy is newer, so the running app and the database hold
                    // the same values.
                    Constants.DisplayUnit = glucoseSettingsItem.getDisplayUnit();
                    values.put("TargetStartValue_mmol", glucoseSettingsItem.getTargetStartValue_mmol());
                    Constants.TargetStartValue_mmol = glucoseSettingsItem.getTargetStartValue_mmol();
                    values.put("TargetEndValue_mmol", glucoseSettingsItem.getTargetEndValue_mmol());
                    Constants.TargetEndValue_mmol = glucoseSettingsItem.getTargetEndValue_mmol();
                    values.put("TargetStartValue_mgdl", glucoseSettingsItem.getTargetStartValue_mgdl());
                    Constants.TargetStartValue_mgdl = glucoseSettingsItem.getTargetStartValue_mgdl();
                    values.put("TargetEndValue_mgdl", glucoseSettingsItem.getTargetEndValue_mgdl());
                    Constants.TargetEndValue_mgdl = glucoseSettingsItem.getTargetEndValue_mgdl();
                    values.put("CreatedDate", glucoseSettingsItem.getCreatedDate());
                    values.put("UpdatedDate", glucoseSettingsItem.getUpdatedDate());
                    values.put("Revision", glucoseSettingsItem.getRevision());
                    values.put("DeletedDate", glucoseSettingsItem.getDeletedDate());
                    values.put("IsDeleted", glucoseSettingsItem.getIsDeleted());
                    values.put("Source", glucoseSettingsItem.getSource());
                    values.put("GlobalTime", glucoseSettingsItem.getGlobalTime());
                    values.put("UpdatedSource", glucoseSettingsItem.getUpdatedSource());
                    values.put("IsNewRecord", glucoseSettingsItem.getIsNewRecord());

                    // The update writes the server's GlobalTime, so a later sync compares against
                    // the newest accepted timestamp.
                    dataBase.update(sync_GlucoseSettings, values, "Source=?", new String[]{String.valueOf(glucoseSettingsItem.getSource())});

                    // These flags are raised after the update call whatever number of rows it
                    // reports changed.
                    Constants.isGlucoseGraphNeedToUpdate = true;

                    Constants.isGlucoseRecordAddedOrUpdated = true;
                    Constants.UPDATE_GLUCOSE_GUAGE = true;
                }
            }
            getGlucoseSetting.close();
        }
        DatabaseManager.getInstance().closeDatabase();
    }

    /**
     * Updating Weight Settings in the
     * WeightSettings table when the server record is newer
     *
     * @param weightSettings the Weight Settings
     */
    private void insertWeightSetting(ArrayList<WeightSettings> weightSettings) {
        SQLiteDatabase dataBase = DatabaseManager.getInstance().openDatabase();
        for (int i = 0; i < weightSettings.size(); i++) {
            WeightSettings weightSettingsItem = weightSettings.get(i);

            Cursor getWeightSetting = dataBase.rawQuery("Select * From WeightSettings where Source=?", new String[]{String.valueOf(weightSettingsItem.getSource())});
            if (getWeightSetting.getCount() > 0 && getWeightSetting.moveToFirst()) {
                SimpleDateFormat formatter2 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
                formatter2.setTimeZone(TimeZone.getTimeZone("UTC"));
                Date date1 = null;
                Date date2 = null;
                try {
                    String dataBaseDateTime = getWeightSetting.getString(getWeightSetting.getColumnIndex("GlobalTime")).substring(0, 19);
                    date1 = formatter2.parse(dataBaseDateTime);
                    String serverDateTime = weightSettingsItem.getGlobalTime();

                    date2 = formatter2.parse(serverDateTime);
                } catch (ParseException e) {
                    Log.e(TAG, "insertWeightSettings()", e);
                    log.error("insertWeightSettings() - ",e);
                }
                // Update the local record only if the server record is newer.
                if (date1 != null && date2 != null && date2.getTime() > date1.getTime()) {

                    ContentValues values = new ContentValues();
                    values.put("UserId", Constants.USER_ID);
                    values.put("TargetWeightKg", weightSettingsItem.getTargetWeightKG());
                    Constants.TargetWeightKG = weightSettingsItem.getTargetWeightKG();
                    values.put("TargetWeightLb", weightSettingsItem.getTargetWeightLB());
                    Constants.TargetWeightLB = weightSettingsItem.getTargetWeightLB();
                    values.put("CreatedDate", weightSettingsItem.getCreatedDate());
                    values.put("UpdatedDate", weightSettingsItem.getUpdatedDate());
                    values.put("Revision", weightSettingsItem.getRevision());
                    values.put("DeletedDate", weightSettingsItem.getDeletedDate());
                    values.put("IsDeleted", weightSettingsItem.getIsDeleted());
                    values.put("Source", weightSettingsItem.getSource());
                    values.put("GlobalTime", weightSettingsItem.getGlobalTime());
                    values.put("UpdatedSource", weightSettingsItem.getUpdatedSource());
                    values.put("IsNewRecord", weightSettingsItem.getIsNewRecord());

                    dataBase.update(sync_WeightSettings, values, "Source=?", new String[]{String.valueOf(weightSettingsItem.getSource())});

                    // These flags are set only after a newer weight target has been written. The
                    // Constants targets above are changed in the same step.
                    Constants.isGewichtGraphNeedToUpdate = true;

                    Constants.isGewichtRecordAddedOrUpdated = true;
                    Constants.UPDATE_GEWICHT_GUAGE = true;
                }
            }
            getWeightSetting.close();
        }
        DatabaseManager.getInstance().closeDatabase();
    }

    /**
     * Updating Water Settings in the
     * WaterSettings table when the server record is newer
     *
     * @param waterSettings the Water Settings
     */
    private void insertWaterSetting(ArrayList<WaterSettings> waterSettings) {
        SQLiteDatabase dataBase = DatabaseManager.getInstance().openDatabase();
        for (int i = 0; i < waterSettings.size(); i++) {
            WaterSettings waterSettingsItem = waterSettings.get(i);

            Cursor getWaterSetting = dataBase.rawQuery("Select * From WaterSettings where Source=?", new String[]{String.valueOf(waterSettingsItem.getSource())});
            if (getWaterSetting.getCount() > 0 && getWaterSetting.moveToFirst()) {
                SimpleDateFormat formatter2 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
                formatter2.setTimeZone(TimeZone.getTimeZone("UTC"));
                Date date1 = null;
                Date date2 = null;
                try {
                    String dataBaseDateTime = getWaterSetting.getString(getWaterSetting.getColumnIndex("GlobalTime")).substring(0, 19);
                    date1 = formatter2.parse(dataBaseDateTime);
                    String serverDateTime = waterSettingsItem.getGlobalTime();

                    date2 = formatter2.parse(serverDateTime);
                } catch (ParseException e) {
                    Log.e(TAG, "insertwaterSettings()", e);
                    log.error("insertwaterSettings() - ",e);
                }
                // Update the local record only if the server record is newer.
                if (date1 != null && date2 != null && date2.getTime() > date1.getTime()) {

                    ContentValues values = new ContentValues();
                    values.put("UserId", Constants.USER_ID);
                    values.put("TargetWater", waterSettingsItem.getTargetWater());
                    // Constants.currentUserWaterSettings must be non-null whenever a newer water
                    // settings record arrives. The target is copied into it so it matches the row,
                    // but WaterUnit is written only to the row.
                    Constants.currentUserWaterSettings.setTargetWater(waterSettingsItem.getTargetWater());
                    values.put("WaterUnit", waterSettingsItem.getWaterUnit());
                    values.put("CreatedDate", waterSettingsItem.getCreatedDate());
                    values.put("UpdatedDate", waterSettingsItem.getUpdatedDate());
                    values.put("Revision", waterSettingsItem.getRevision());
                    values.put("DeletedDate", waterSettingsItem.getDeletedDate());
                    values.put("IsDeleted", waterSettingsItem.getIsDeleted());
                    values.put("Source", waterSettingsItem.getSource());
                    values.put("GlobalTime", waterSettingsItem.getGlobalTime());
                    values.put("UpdatedSource", waterSettingsItem.getUpdatedSource());
                    values.put("IsNewRecord", waterSettingsItem.getIsNewRecord());

                    dataBase.update(sync_WaterSettings, values, "Source=?", new String[]{String.valueOf(waterSettingsItem.getSource())});

                    // These flags are set only after a newer water target has been written.
                    Constants.isWaterGraphNeedToUpdate = true;
                    Constants.isWaterRecordAddedOrUpdated = true;
                    Constants.UPDATE_WATER_GUAGE = true;
                }
            }
            getWaterSetting.close();
        }
        DatabaseManager.getInstance().closeDatabase();
    }

    /**
     * Updating ActivitySensorSettings in the
     * ASSettings table when the server record is newer
     *
     * @param activitySensorSettings the ActivitySensorSettings
     */
    private void insertActivitySensorSettings(ActivitySensorSettings activitySensorSettings) {
        SQLiteDatabase dataBase = DatabaseManager.getInstance().openDatabase();
        // This cursor reads ASSettings despite its name. It is matched by Source, like the other
        // settings tables.
        Cursor getWaterSetting = dataBase.rawQuery("Select * From ASSettings where Source=?", new String[]{String.valueOf(activitySensorSettings.getSource())});

        if (getWaterSetting.getCount() > 0 && getWaterSetting.moveToFirst()) {
            SimpleDateFormat formatter2 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
            formatter2.setTimeZone(TimeZone.getTimeZone("UTC"));
            Date date1 = null;
            Date date2 = null;
            try {
                String dataBaseDateTime = getWaterSetting.getString(getWaterSetting.getColumnIndex("GlobalTime")).substring(0, 19);
                date1 = formatter2.parse(dataBaseDateTime);
                String serverDateTime = activitySensorSettings.getGlobalTime();

                date2 = formatter2.parse(serverDateTime);
            } catch (ParseException e) {
                Log.e(TAG, "insertActivitySensorSettings()", e);
                log.error("insertActivitySensorSettings() - ",e);
            }
            // Update the local record only if the server record is newer.
            if (date1 != null && date2 != null && date2.getTime() > date1.getTime()) {

                ContentValues values = new ContentValues();
                values.put("UserId", Constants.USER_ID);
                values.put("GoalSteps", activitySensorSettings.getGoalSteps());
                values.put("WeightPound", activitySensorSettings.getWeightPound());
                values.put("WeightKg", activitySensorSettings.getWeightKg());
                values.put("StrideWalkCM", activitySensorSettings.getStrideWalkCM());
                values.put("StrideWalkFt", activitySensorSettings.getStrideWalkFt());
                values.put("StrideWalkInch", activitySensorSettings.getStrideWalkInch());
                values.put("StrideRunCM", activitySensorSettings.getStrideRunCM());
                values.put("StrideRunFt", activitySensorSettings.getStrideRunFt());
                values.put("StrideRunInch", activitySensorSettings.getStrideRunInch());
                values.put("CreatedDate", activitySensorSettings.getCreatedDate());
                values.put("UpdatedDate", activitySensorSettings.getUpdatedDate());
                values.put("Revision", activitySensorSettings.getRevision());
                values.put("DeletedDate", activitySensorSettings.getDeletedDate());
                values.put("IsDeleted", activitySensorSettings.getIsDeleted());
                values.put("Source", activitySensorSettings.getSource());
                values.put("GlobalTime", activitySensorSettings.getGlobalTime());
                values.put("UpdatedSource", activitySensorSettings.getUpdatedSource());
                values.put("IsNewRecord", activitySensorSettings.getIsNewRecord());

                // A newer server copy replaces every activity column, including both metric and
                // imperial stride and weight values.
                dataBase.update(sync_ASSettings, values, "Source=?", new String[]{String.valueOf(activitySensorSettings.getSource())});

            }
        }
        getWaterSetting.close();
        DatabaseManager.getInstance().closeDatabase();
    }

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
            long insertedRowId =-1;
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
                    insertedRowId = db.insert(sync_PopupOnAppStart, null, contentValues);
                    BleUtilities.writeDetailLogs(context, " insertPopupOnAppStart", "Record inserted:" +  insertedRowId, 1, true);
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
            cv.put("MeasurementDate", new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(simpleDateFormat.parse(scaleMeasurement.getMeasurementDate())));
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

	/**
	 * Maps one blood pressure record to column values. A date that cannot be parsed leaves its
	 * column as an empty string instead of aborting the row.
	 */
	private ContentValues insertBPMeasurementDetails(
			BPMeasurements bpMeasurements) {

		ContentValues contentValues = new ContentValues();
		SimpleDateFormat dateFormat = new SimpleDateFormat(
				"yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
		Date date;
		// These empty strings are what gets stored when parsing below fails.
		String measurementDate = "";
		String measurementTime = "";
		contentValues.put("UserId", Constants.USER_ID);
		try

		{
			date = dateFormat.parse(bpMeasurements.getMeasurementDate());
			SimpleDateFormat outputDateFormatter = new SimpleDateFormat(
					"yyyy-MM-dd", Locale.getDefault());
			// Only the calendar day is kept here. The time of day goes into MeasurementTime.
			measurementDate = outputDateFormatter.format(date);
		} catch (ParseException e) {
			Log.e(TAG, "insertBPMeasurementDetails()", e);
			log.error("insertBPMeasurementDetails() - ", e);
		}

		contentValues.put("MeasurementDate", measurementDate);

		dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss",
				Locale.getDefault());
		try {
			date = dateFormat.parse(bpMeasurements.getMeasurementTimeWithDate());
			SimpleDateFormat outputDateFormatter = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss", Locale.getDefault());
			// Same instant as the input, with a space in place of the 'T'.
			measurementTime = outputDateFormatter.format(date);
		} catch (ParseException e) {
			Log.e(TAG, "insertBPMeasurementDetails()", e);
			log.error("insertBPMeasurementDetails() - ", e);
		}
		int diastolic = bpMeasurements.getDiastolic();
		int systolic = bpMeasurements.getSystolic();
		// Mean arterial pressure: diastolic + one third of the pulse pressure
		long mad;
		try {
			// Example: systolic 120 and diastolic 80 give 80 + 40/3 = 93.33, which rounds to 93.
			// Math.round returns a long, which is narrowed to int when stored as MAD.
			mad = Math.round((systolic - diastolic) * (1.0 / 3.0) + diastolic);
		} catch (Exception e) {
			Log.e(TAG, "insertBPMeasurementDetails()", e);
			log.error("insertBPMeasurementDetails() - ", e);
			mad = Math.round(diastolic + ((systolic - diastolic) + 1)
					* (1.0 / 3.0));
		}

		contentValues.put("MeasurementTime", measurementTime);
		contentValues.put("Systolic", systolic);
		contentValues.put("Diastolic", diastolic);
		contentValues.put("Pulse", bpMeasurements.getPulse());
		contentValues.put("Comment", bpMeasurements.getComment());
		contentValues.put("IncludeInGraph",
				bpMeasurements.isIncludeInGraph());
		contentValues.put("IsAddedManually",
				bpMeasurements.isIsAddedManually());
		contentValues.put("IsUpdatedManually",
				bpMeasurements.isIsUpdatedManually());
		contentValues.put("DeviceId", bpMeasurements.getDeviceId());
		contentValues.put("DeviceClassDurationSettingId",
				getDeviceDurationId(bpMeasurements.getDeviceDuration()));

		contentValues.put("HeartRhythmDisorder",
				bpMeasurements.isHeartRhythmDisturbance());
		contentValues.put("RestingIndicator",
				bpMeasurements.getRestIndicator());
		contentValues.put("CreatedDate",
				bpMeasurements.getCreatedDate());
		contentValues.put("UpdatedDate",
				bpMeasurements.getUpdatedDate());
		contentValues.put("Revision", bpMeasurements.getRevision());
		contentValues.put("DeletedDate",
				bpMeasurements.getDeletedDate());
		contentValues.put("IsDeleted",
				bpMeasurements.isIsDeleted());
		contentValues.put("MAD", (int) mad);
		contentValues.put("Source", bpMeasurements.getSource());
		contentValues
				.put("GlobalTime", bpMeasurements.getGlobalTime());
		contentValues.put("UpdatedSource",
				bpMeasurements.getUpdatedSource());
		contentValues.put("IsNewRecord",
				bpMeasurements.isIsNewRecord());
		return contentValues;
	}

	/**
	 * Upserts pulse oximeter records one by one. Because the loop sits inside the try, the first
	 * exception stops the remaining items. The finally block still releases the database.
	 */
	public void insertPOMeasurements(ArrayList<POMeasurements> poMeasurements) {
		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
		SimpleDateFormat dateFormat, outputDateFormatter;
		Date checkDate = null;
		Date globalTimeDate = null;
		try {
			POMeasurements poMeasurement;
			Cursor cursor;
			for (int index = 0; index < poMeasurements.size(); index++) {
				poMeasurement = poMeasurements.get(index);
				// Source is the match key. Only the first matching row's GlobalTime is compared,
				// but the update below rewrites every row with that Source.
				cursor = db.rawQuery("Select * from POMeasurements where Source=?",
						new String[] { String.valueOf(poMeasurement.getSource()) });
				if (cursor.getCount() > 0 && cursor.moveToFirst()) {
					dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss",
							Locale.getDefault());
					outputDateFormatter = new SimpleDateFormat(
							"yyyy-MM-dd HH:mm:ss", Locale.getDefault());
					// Both the stored and incoming GlobalTime are read as UTC, so they are
					// compared in one zone and only their order matters.
					dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
					try {
						// The stored value is cut to its first 19 characters, the length of
						// "yyyy-MM-dd'T'HH:mm:ss", so any fraction or zone suffix is ignored. The
						// stored string must hold at least 19 characters.
						checkDate = dateFormat.parse(cursor.getString(cursor
								.getColumnIndex("GlobalTime"))
								.substring(0, 19));
						checkDate = dateFormat.parse(dateFormat
								.format(checkDate));
						globalTimeDate = dateFormat.parse(poMeasurement
								.getGlobalTime());
					} catch (ParseException e) {
						Log.e(TAG, "insertMeasurements()", e);
						log.error("insertMeasurements() - ", e);
						globalTimeDate = null;
					}
					// Strictly later wins. An equal or older incoming GlobalTime leaves the stored
					// row untouched.
					if (globalTimeDate != null && checkDate != null && globalTimeDate.getTime() > checkDate.getTime()) {
						ContentValues contentValues = insertPOMeasurementDetails(poMeasurement);
						db.update(sync_POMeasurements, contentValues,
								"Source=?",
								new String[] { String.valueOf(poMeasurement.getSource()) });
					}
				} else {
					// Records already flagged deleted are never inserted. They only reach the
					// table as updates of a row that already exists.
					if (!poMeasurement.isIsDeleted()) {
						ContentValues contentValues = insertPOMeasurementDetails(poMeasurement);
						db.insert(sync_POMeasurements, null, contentValues);
					}
				}
				cursor.close();
			}
		} catch (Exception e) {
			Log.e(TAG, "insertPOMeasurements : " + e);
			log.error(TAG + ":insertPOMeasurements", e);
		} finally {
			// Pairs with the openDatabase call at the top of this method.
			if (db != null && db.isOpen())
				DatabaseManager.getInstance().closeDatabase();
		}
	}

	/**
	 * Maps one pulse oximeter record to column values. StartDate/EndDate and StartTime/EndTime are
	 * written as pairs: if either value of a pair fails to parse, neither column of that pair is
	 * put.
	 */
	private ContentValues insertPOMeasurementDetails(
			POMeasurements poMeasurements) {

		ContentValues content_values = new ContentValues();

		/* Date time conversion and insert date and time */
		SimpleDateFormat outputDateFormatter;
		String measurementDate = "";
		SimpleDateFormat dateFormat = new SimpleDateFormat(
				"yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
		Date date = null;
		Date stDate;
		try {
			// The start value feeds date and the end value feeds stDate.
			date = dateFormat.parse(poMeasurements.getStartDate());
			stDate = dateFormat.parse(poMeasurements.getEndDate());
			// Digits, spaces and colons are literal text in this pattern, so the time is always
			// written as midnight. For example, an input of "yyyy-MM-ddT14:30:00" becomes
			// "yyyy-MM-dd 00:00:00".
			outputDateFormatter = new SimpleDateFormat("yyyy-MM-dd 00:00:00",
					Locale.getDefault());
			measurementDate = outputDateFormatter.format(date);
			String stDateStr = outputDateFormatter.format(stDate);
			content_values.put("StartDate", measurementDate);
			content_values.put("EndDate", stDateStr);
		} catch (ParseException e) {
			Log.e(TAG, "insertBPMeasurementDetails()", e);
			log.error("insertBPMeasurementDetails() - ", e);
		}

		/* Date time conversion and insert date and time */
		SimpleDateFormat dateFormat1 = new SimpleDateFormat(
				"yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
		Date date1 = null;
		Date date2;
		String measurementTime = "";
		String measurementTime_ends = "";
		try {
			// The end value feeds date1 and the start value feeds date2.
			date1 = dateFormat1.parse(poMeasurements.getEndTime());
			date2 = dateFormat1.parse(poMeasurements.getStartTime());
			outputDateFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
					Locale.getDefault());
			measurementTime_ends = outputDateFormatter.format(date1);
			measurementTime = outputDateFormatter.format(date2);
			content_values.put("EndTime", measurementTime_ends);
			content_values.put("StartTime", measurementTime);
		} catch (ParseException e) {
			Log.e(TAG, "insertBPMeasurementDetails()", e);
			log.error("insertBPMeasurementDetails() - ", e);
		}
		content_values.put("UserId", Constants.USER_ID);
		content_values.put("DeviceClientRelationshipID",
				poMeasurements.getDeviceClientRelationshipId());
		content_values.put("PulseAvgVal",
				poMeasurements.getPulseAvgVal());
		content_values.put("PulseMinVal",
				poMeasurements.getPulseMinVal());
		content_values.put("PulseMaxVal",
				poMeasurements.getPulseMaxVal());
		content_values.put("SPO2MinVal",
				poMeasurements.getSPO2MinVal());
		content_values.put("SPO2MaxVal",
				poMeasurements.getSPO2MaxVal());
		content_values.put("SPO2AvgVal",
				poMeasurements.getSPO2AvgVal());
		content_values.put("DeletedDate",
				poMeasurements.getDeletedDate());
		/* Date time conversion and insert date and time */
		SimpleDateFormat gdateFormat = new SimpleDateFormat(
				"yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
		Date date3 = null;
		try {
			// The value is parsed and formatted with the same pattern and default zone, so the
			// stored text has the "yyyy-MM-dd'T'HH:mm:ss" form. Anything after the seconds is
			// dropped because parse stops after the pattern.
			date3 = gdateFormat.parse(poMeasurements.getGlobalTime());
		} catch (ParseException e2) {
			e2.printStackTrace();
		}
		content_values.put("GlobalTime",
				date3 != null ? gdateFormat.format(date3) : poMeasurements.getGlobalTime());

		content_values.put("UpdatedDate",
				poMeasurements.getUpdatedDate());
		content_values.put("CreatedDate",
				poMeasurements.getCreatedDate());
		content_values.put("IsDeleted",
				poMeasurements.isIsDeleted());
		content_values.put("Revision", poMeasurements.getRevision());
		content_values.put("Duration", poMeasurements.getDuration());
		content_values.put("Comment", poMeasurements.getComment());
		content_values.put("Source", poMeasurements.getSource());
		content_values.put("IncludeInGraph",
				poMeasurements.isIncludeInGraph());
		content_values
				.put("IsAddedManually", poMeasurements.isIsAddedManually());
		content_values.put("IsUpdatedManually",
				poMeasurements.isIsUpdatedManually());
		content_values.put("DeviceId", poMeasurements.getDeviceId());
		content_values.put("UpdatedSource",
				poMeasurements.getUpdatedSource());

		return content_values;
	}

	/**
	 * Same upsert rule as the pulse oximeter path. There is no try block here, so an exception
	 * from any item leaves this method before closeDatabase runs.
	 */
	private void insertGlucoseMeasurement(ArrayList<GlucoseMeasurements> measurements) {

		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
		SimpleDateFormat dateFormat;
		Date checkDate = null;
		Date globalTimeDate = null;
		GlucoseMeasurements glucoseMeasurement;
		for (int index = 0; index < measurements.size(); index++) {
			ContentValues contentValues;
			glucoseMeasurement = measurements.get(index);
			Cursor cursor = db.rawQuery("Select * from GlucoseMeasurements where Source=?",
					new String[] { String.valueOf(glucoseMeasurement.getSource()) });
			// The stored GlobalTime is trimmed to 19 characters and both values are parsed as UTC.
			// Only a strictly later incoming value updates the row.
			if (cursor.getCount() > 0 && cursor.moveToFirst()) {
				dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss",
						Locale.getDefault());
				dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
				try {
					checkDate = dateFormat.parse(cursor.getString(
							cursor.getColumnIndex("GlobalTime")).substring(0,
							19));
					globalTimeDate = dateFormat.parse(glucoseMeasurement
							.getGlobalTime());
				} catch (ParseException e) {
					Log.e(TAG, "insertGlucoseMeasurement()", e);
					log.error("insertGlucoseMeasurement() - ", e);
					globalTimeDate = null;
				}
				if (globalTimeDate != null && checkDate != null && globalTimeDate.getTime() > checkDate.getTime()) {
					contentValues = insertGlucoseMeasurementDetails(glucoseMeasurement);
					db.update(sync_GlucoseMeasurement, contentValues,
							"Source=?",
							new String[] { String.valueOf(glucoseMeasurement.getSource()) });
				}
			} else {
				// Deleted records are not inserted when no row with this Source exists.
				if (!glucoseMeasurement.isIsDeleted()) {
					contentValues = insertGlucoseMeasurementDetails(glucoseMeasurement);
					db.insert(sync_GlucoseMeasurement, null, contentValues);
				}
			}
			cursor.close();
		}
		DatabaseManager.getInstance().closeDatabase();
	}

	/**
	 * Maps one glucose record to column values. GlobalTime is stored as received, without
	 * reformatting.
	 */
	private ContentValues insertGlucoseMeasurementDetails(
			GlucoseMeasurements glucoseMeasurements) {

		ContentValues contentValues = new ContentValues();
		SimpleDateFormat outputDateFormatter;
		String measurementDate = "";
		SimpleDateFormat dateFormat = new SimpleDateFormat(
				"yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
		Date date;
		String measurementTime = "";
		contentValues.put("UserId", Constants.USER_ID);
		// MeasurementDate is built from getMeasurementTimeWithDate with the same output pattern as
		// MeasurementTime below, so both columns receive the same full date and time string.
		try {
			date = dateFormat.parse(glucoseMeasurements
					.getMeasurementTimeWithDate());
			outputDateFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
					Locale.getDefault());
			measurementDate = outputDateFormatter.format(date);
		} catch (ParseException e) {
			Log.e(TAG, "insertGlucoseMeasurementDetails()", e);
			log.error("insertGlucoseMeasurementDetails() - ", e);
		}

		contentValues.put("MeasurementDate",
				measurementDate);

		/* Date time conversion and insert date and time */
		dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss",
				Locale.getDefault());
		try {
			date = dateFormat.parse(glucoseMeasurements
					.getMeasurementTimeWithDate());
			outputDateFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
					Locale.getDefault());
			measurementTime = outputDateFormatter.format(date);
		} catch (ParseException e) {
			Log.e(TAG, "insertGlucoseMeasurementDetails()", e);
			log.error("insertGlucoseMeasurementDetails() - ", e);
		}

		contentValues.put("MeasurementTime",
				measurementTime);

		contentValues.put("SugarLevel_mgdl",
				glucoseMeasurements.getSugarLevelMgDL());
		contentValues.put("SugarLevel_mmol",
				glucoseMeasurements.getSugarLevelMMOLL());
		contentValues.put("Comment",
				glucoseMeasurements.getComment());
		contentValues.put("IncludeInGraph",
				glucoseMeasurements.isIncludeInGraph());
		contentValues.put("IsAddedManually",
				glucoseMeasurements.isIsAddedManually());
		contentValues.put("IsUpdatedManually",
				glucoseMeasurements.isIsUpdatedManually());
		contentValues.put("DeviceId",
				glucoseMeasurements.getDeviceId());

		contentValues.put("DeviceClassDurationSettingId",
				getDeviceDurationId(glucoseMeasurements.getDeviceDuration()));
		contentValues.put("Marking",
				glucoseMeasurements.getMarking());
		contentValues.put("CreatedDate",
				glucoseMeasurements.getCreatedDate());
		contentValues.put("UpdatedDate",
				glucoseMeasurements.getUpdatedDate());
		contentValues.put("Revision",
				glucoseMeasurements.getRevision());
		contentValues.put("DeletedDate",
				glucoseMeasurements.getDeletedDate());
		contentValues.put("IsDeleted",
				glucoseMeasurements.isIsDeleted());
		contentValues.put("Source", glucoseMeasurements.getSource());
		contentValues.put("GlobalTime",
				glucoseMeasurements.getGlobalTime());
		contentValues.put("UpdatedSource",
				glucoseMeasurements.getUpdatedSource());
		contentValues.put("IsNewRecord",
				glucoseMeasurements.isIsNewRecord());

		return contentValues;
	}

	/**
	 * Same upsert rule as the glucose path: rows are keyed by Source, a strictly later GlobalTime
	 * wins, and deleted records are never inserted.
	 */
	private void insertTemperatureMeasurement(
			ArrayList<TemperatureMeasurements> measurements) {
		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
		SimpleDateFormat dateFormat;
		Date checkDate = null;
		Date globalTimeDate = null;
		ContentValues contentValues;
		TemperatureMeasurements temperatureMeasurement;
		for (int i = 0; i < measurements.size(); i++) {
			temperatureMeasurement = measurements.get(i);
			Cursor cursor = db.rawQuery("Select * from TemperatureMeasurements where Source=?",
					new String[] { String.valueOf(temperatureMeasurement.getSource()) });
			if (cursor.getCount() > 0 && cursor.moveToFirst()) {
				dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss",
						Locale.getDefault());
				dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
				try {
					checkDate = dateFormat.parse(cursor.getString(
							cursor.getColumnIndex("GlobalTime")).substring(0,
							19));
					globalTimeDate = dateFormat.parse(temperatureMeasurement
							.getGlobalTime());
				} catch (ParseException e) {
					Log.e(TAG, "insertTemperatureMeasurement()", e);
					log.error("insertTemperatureMeasurement() - ", e);
					globalTimeDate = null;
				}
				// Equal timestamps do not update the row.
				if (globalTimeDate != null && checkDate != null && globalTimeDate.getTime() > checkDate.getTime()) {
					contentValues = insertTemperatureMeasurementDetails(temperatureMeasurement);
					db.update(sync_TemperatureMeasuremant, contentValues,
							"Source=?",
							new String[] { String.valueOf(temperatureMeasurement.getSource()) });
				}
			} else {
				if (!temperatureMeasurement.isDeleted()) {
					contentValues = insertTemperatureMeasurementDetails(temperatureMeasurement);
					db.insert(sync_TemperatureMeasuremant, null, contentValues);

				}
			}
			cursor.close();
		}
		DatabaseManager.getInstance().closeDatabase();
	}

	/**
	 * Maps one temperature record to column values. Both MeasurementDate and MeasurementTime keep
	 * the full date and time.
	 */
	private ContentValues insertTemperatureMeasurementDetails(
			TemperatureMeasurements temperatureMeasurements) {

		ContentValues contentValues = new ContentValues();
		contentValues.put("UserId", Constants.USER_ID);
		String measurementDate = "";

		/* Date time conversion and insert date and time */
		String measurementTime = "";
		SimpleDateFormat dateFormat = new SimpleDateFormat(
				"yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
		Date date;
		Date date1;
		// Both values are parsed before anything is formatted, so one failure leaves both
		// MeasurementDate and MeasurementTime as empty strings.
		try {
			date = dateFormat.parse(temperatureMeasurements
					.getMeasurementDate());
			date1 = dateFormat.parse(temperatureMeasurements
					.getMeasurementTime());
			SimpleDateFormat outputDateFormatter = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss", Locale.getDefault());
			measurementTime = outputDateFormatter.format(date1);
			measurementDate = outputDateFormatter.format(date);

		} catch (ParseException e) {
			Log.e(TAG, "insertTemperatureMeasurementDetails()", e);
			log.error("insertTemperatureMeasurementDetails() - ", e);
		}
		contentValues.put("MeasurementDate",
				measurementDate);
		contentValues.put("MeasurementTime",
				measurementTime);
		contentValues.put("Fahrenheit",
				temperatureMeasurements.getFahrenheit());
		contentValues.put("Celsius",
				temperatureMeasurements.getCelsius());
		contentValues.put("HasFever",
				temperatureMeasurements.isHasFever());
		contentValues.put("MeasurementType",
				temperatureMeasurements.getMeasurementType());
		contentValues.put("Comment",
				temperatureMeasurements.getComment());
		contentValues.put("IncludeInGraph",
				temperatureMeasurements.isIncludeInGraph());
		contentValues.put("IsAddedManually",
				temperatureMeasurements.isAddedManually());
		contentValues.put("IsUpdatedManually",
				temperatureMeasurements.isUpdatedManually());
		contentValues.put("DeviceId",
				temperatureMeasurements.getDeviceId());
		contentValues.put("CreatedDate",
				temperatureMeasurements.getCreatedDate());
		contentValues.put("UpdatedDate",
				temperatureMeasurements.getUpdatedDate());
		contentValues.put("DeletedDate",
				temperatureMeasurements.getDeletedDate());
		contentValues.put("Revision",
				temperatureMeasurements.getRevision());
		contentValues.put("IsDeleted",
				temperatureMeasurements.isDeleted());
		contentValues.put("Source",
				temperatureMeasurements.getSource());
		// Stored as received, while the comparison in insertTemperatureMeasurement reads only its
		// first 19 characters.
		contentValues.put("GlobalTime",
				temperatureMeasurements.getGlobalTime());
		contentValues.put("UpdatedSource",
				temperatureMeasurements.getUpdatedSource());
		contentValues.put("IsNewRecord",
				temperatureMeasurements.isNewRecord());
		contentValues.put("DeviceClientRelationshipId",
				temperatureMeasurements.getDeviceClientRelationshipId());
		return contentValues;
	}

	/**
	 * Returns the local ScaleMeasurementID for a Source, or 0 when no row matches. When several
	 * rows match, the first one returned wins.
	 */
	private int getScaleMeasurementID(String source) {
		Cursor cursor = DatabaseManager
				.getInstance()
				.openDatabase()
				.query("ScaleMeasurements",
						new String[] { "ScaleMeasurementID" }, "Source=?",
						new String[] { source }, null, null, null);
		int id = 0;
		if (cursor.getCount() > 0 && cursor.moveToFirst()) {
			id = cursor.getInt(cursor.getColumnIndex("ScaleMeasurementID"));
		}
		cursor.close();
		DatabaseManager.getInstance().closeDatabase();
		return id;
	}

	/**
	 * A row that already has this Source is overwritten only when the server GlobalTime is
	 * strictly later; equal times keep the local row. The update also writes IsDeleted, so a
	 * server deletion replaces a live local row. A Source with no local row is inserted unless the
	 * server marks it deleted.
	 */
	private void insertWaterMeasurement(
			ArrayList<WaterMeasurements> waterMeasurementsList) {
		String source = "";
		ContentValues values = null;
		SQLiteDatabase sqliteDb = DatabaseManager.getInstance().openDatabase();
		for (int i = 0; i < waterMeasurementsList.size(); i++) {
			WaterMeasurements measurements = waterMeasurementsList.get(i);
			source = measurements.getSource();
			Cursor cursor = sqliteDb.rawQuery(
					"Select * from WaterMeasurements where Source=?",
					new String[] { String.valueOf(source) });

			if (cursor.getCount() > 0 && cursor.moveToFirst()) {
				Date cloudBckDate = null, localDbBckDate = null;
				// Both timestamps are read as UTC, so the comparison is between instants and does
				// not depend on the device time zone.
				SimpleDateFormat s = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", java.util.Locale.getDefault());
				s.setTimeZone(TimeZone.getTimeZone("UTC"));
				try {
					if (!TextUtils.isEmpty(measurements.getGlobalTime())) {
						cloudBckDate = s.parse(measurements.getGlobalTime());
					}
					// Only the first 19 characters of the stored value are parsed. That is exactly
					// the length of yyyy-MM-ddTHH:mm:ss (4+1+2+1+2+1+2+1+2+1+2), so fractional
					// seconds or an offset after it are dropped. A stored value shorter than 19
					// characters throws StringIndexOutOfBoundsException, which the ParseException
					// handler does not catch.
					localDbBckDate = s.parse(cursor.getString(
							cursor.getColumnIndex("GlobalTime")).substring(0, 19));
				} catch (ParseException e) {
					Log.e(TAG, "insertWaterMeasurement()", e);
					log.error("insertWaterMeasurement() - ", e);
				}
				/* Only a newer server record replaces the local one */
				if (cloudBckDate != null && localDbBckDate != null && cloudBckDate.getTime() > localDbBckDate.getTime()) {
					values = insertWaterMeasurementDetails(measurements);
					sqliteDb.update(sync_WaterMeasuremant, values, "Source=?",
							new String[] { String.valueOf(measurements.getSource()) });
				}

			} else {
				// A deleted server record with no local counterpart leaves nothing to remove, so
				// it is skipped.
				if (!measurements.isDeleted()) {
					values = insertWaterMeasurementDetails(measurements);
					sqliteDb.insert(sync_WaterMeasuremant, null, values);
				}
			}
			cursor.close();
		}
		DatabaseManager.getInstance().closeDatabase();
	}

	/**
	 * Builds the column values for one water record. GlobalTime is stored exactly as received, but
	 * both measurement dates are rewritten from the 'T' form to a space separator. For example
	 * yyyy-MM-ddTHH:mm:ss becomes yyyy-MM-dd HH:mm:ss.
	 */
	private ContentValues insertWaterMeasurementDetails(
			WaterMeasurements measurements) {
		ContentValues values = new ContentValues();
		// The owner is always the current user constant, not a value taken from the server record.
		values.put("UserId", Constants.USER_ID);

		String strMeasurementDate = "";
		String strMeasurementTimeWithDate = "";
		// No time zone is set on either format, so parse and format both use the device default
		// and the wall-clock value is kept unchanged.
		SimpleDateFormat sdfTimeExacatDate = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss",
				java.util.Locale.getDefault());
		try {
			Date tempMeasurementDate = sdfTimeExacatDate.parse(measurements
					.getMeasurementDate());
			Date tempMeasurementTimeWithDate = sdfTimeExacatDate
					.parse(measurements.getMeasurementTimeWithDate());

			SimpleDateFormat sdfMeasurementDate = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss", java.util.Locale.getDefault());
			// Both strings are assigned only after both parses succeed. If either parse fails,
			// both columns are written as empty strings.
			strMeasurementDate = sdfMeasurementDate
					.format(tempMeasurementDate);
			strMeasurementTimeWithDate = sdfMeasurementDate
					.format(tempMeasurementTimeWithDate);

		} catch (ParseException e) {
			Log.e(TAG, "insertWaterMeasurementDetails()", e);
			log.error("insertWaterMeasurementDetails() - ", e);
		}

		values.put("MeasurementDate", strMeasurementDate);

		values.put("MeasurementTime", strMeasurementTimeWithDate);

		values.put("GlassesConsumed", measurements.getGlassesConsumed());
		values.put("TargetGlasses", measurements.getTargetGlasses());
		values.put("IncludeInGraph", measurements.isIncludeInGraph());
		values.put("IsAddedManually", measurements.isAddedManually());
		values.put("IsUpdatedManually", measurements.isUpdatedManually());
		values.put("DeviceId", measurements.getDeviceId());
		values.put("CreatedDate", measurements.getCreatedDate());
		values.put("UpdatedDate", measurements.getUpdatedDate());
		values.put("Revision", measurements.getRevision());
		values.put("DeletedDate", measurements.getDeletedDate());
		values.put("Comment", measurements.getComment());
		values.put("IsDeleted", measurements.isDeleted());
		values.put("GlobalTime", measurements.getGlobalTime());
		values.put("IsNewRecord", measurements.isNewRecord());
		values.put("Source", measurements.getSource());
		values.put("UpdatedSource", measurements.getUpdatedSource());
		return values;
	}

	/**
	 * Same rule as the water records: update only when the server GlobalTime is later, and insert
	 * only when not deleted.
	 */
	private void insertUserProfilePicture(
			ArrayList<UserProfilePicture> arrUserProfilePicture) {
		String source = "";
		ContentValues values = null;
		SQLiteDatabase sqliteDb = DatabaseManager.getInstance().openDatabase();
		for (int i = 0; i < arrUserProfilePicture.size(); i++) {
			UserProfilePicture userProfile = arrUserProfilePicture.get(i);
			source = userProfile.getSource();
			Cursor cursor = sqliteDb.rawQuery(
					"Select * from UserProfilePicture where Source=?",
					new String[] { String.valueOf(source) });

			if (cursor.getCount() > 0 && cursor.moveToFirst()) {
				Date cloudBckDate = null, localDbBckDate = null;
				SimpleDateFormat s = new SimpleDateFormat(
						"yyyy-MM-dd'T'HH:mm:ss", java.util.Locale.getDefault());
				s.setTimeZone(TimeZone.getTimeZone("UTC"));
				try {
					// The local value is parsed before the server value here. A failure on the
					// local value therefore leaves the server date unparsed as well.
					localDbBckDate = s.parse(cursor.getString(
							cursor.getColumnIndex("GlobalTime")).substring(0,
							19));
					cloudBckDate = s.parse(userProfile.getGlobalTime());
				} catch (ParseException e) {
					Log.e(TAG, "insertUserProfilePictureMeasurement()", e);
					log.error("insertUserProfilePictureMeasurement() - ", e);
				}
				/* Only a newer server record replaces the local one */
				if (cloudBckDate != null && localDbBckDate != null && cloudBckDate.getTime() > localDbBckDate.getTime()) {
					values = insertUserProfilePictureDetails(userProfile);
					sqliteDb.update(sync_UserProfilePictureMeasuremant, values,
							"Source=?", new String[] { String.valueOf(userProfile.getSource()) });
				}

			} else {
				if (!userProfile.isDeleted()) {
					values = insertUserProfilePictureDetails(userProfile);
					sqliteDb.insert(sync_UserProfilePictureMeasuremant, null,
							values);
				}
			}
			cursor.close();
		}
		DatabaseManager.getInstance().closeDatabase();
	}

	/**
	 * Column values for one profile picture. Both ImageBlob and ImageData are copied as received.
	 */
	private ContentValues insertUserProfilePictureDetails(
			UserProfilePicture profilePicture) {
		ContentValues values = new ContentValues();
		values.put("UserId", Constants.USER_ID);
		values.put("ImageBlob", profilePicture.getImageBlob());
		values.put("ImageData", profilePicture.getImageData());
		values.put("IsDeleted", profilePicture.isDeleted());
		values.put("DeletedDate", profilePicture.getDeletedDate());
		values.put("CreatedDate", profilePicture.getCreatedDate());
		values.put("UpdatedDate", profilePicture.getUpdatedDate());
		values.put("GlobalTime", profilePicture.getGlobalTime());
		values.put("Source", profilePicture.getSource());
		values.put("UpdatedSource", profilePicture.getUpdatedSource());
		return values;
	}

	/**
	 * Same update-if-newer and insert-if-not-deleted rule as the water records, keyed on Source.
	 */
	private void insertMedications(ArrayList<Medication> arrMedications) {
		String source = "";
		ContentValues values = null;
		SQLiteDatabase sqliteDb = DatabaseManager.getInstance().openDatabase();
		for (int i = 0; i < arrMedications.size(); i++) {
			Medication medication = arrMedications.get(i);
			source = medication.getSource();
			Cursor cursor = sqliteDb.rawQuery(
					"Select * from Medication where Source=?",
					new String[] { String.valueOf(source) });

			if (cursor.getCount() > 0 && cursor.moveToFirst()) {
				Date cloudBckDate = null, localDbBckDate = null;
				SimpleDateFormat s = new SimpleDateFormat(
						"yyyy-MM-dd'T'HH:mm:ss", java.util.Locale.getDefault());
				s.setTimeZone(TimeZone.getTimeZone("UTC"));
				try {
					localDbBckDate = s.parse(cursor.getString(
							cursor.getColumnIndex("GlobalTime")).substring(0,
							19));
					cloudBckDate = s.parse(medication.getGlobalTime());
				} catch (ParseException e) {
					Log.e(TAG, "insertMedications()", e);
					log.error("insertMedications() - ", e);
				}
				/* Only a newer server record replaces the local one */
				if (cloudBckDate != null && localDbBckDate != null && cloudBckDate.getTime() > localDbBckDate.getTime()) {
					values = insertMedicationDetails(medication);
					sqliteDb.update(sync_Medication, values, "Source=?",
							new String[] { String.valueOf(medication.getSource()) });
				}

			} else {
				/** Deleted records are not inserted **/
				if (!medication.getIsDeleted()) {
					values = insertMedicationDetails(medication);
					sqliteDb.insert(sync_Medication, null, values);
				}
			}
			cursor.close();
		}
		DatabaseManager.getInstance().closeDatabase();
	}

	/**
	 * Column values for one medication row. The owner comes from the current user constant.
	 */
	private ContentValues insertMedicationDetails(Medication medication) {
		ContentValues values = new ContentValues();
		values.put("UserId", Constants.USER_ID);
		values.put("MedicationName", medication.getMedicationName());
		values.put("Strength", medication.getStrength());
		values.put("StrengthUnit", medication.getStrengthUnit());
		values.put("Dose", medication.getDose());
		values.put("DoseUnit", medication.getDoseUnit());
		values.put("HowTaken", medication.getHowTaken());
		values.put("HowOftenTaken", medication.getHowOftenTaken());
		values.put("ReasonForTaking", medication.getReasonForTaking());
		values.put("Note", medication.getNote());
		values.put("CreatedDate", medication.getCreatedDate());
		values.put("UpdatedDate", medication.getUpdatedDate());
		values.put("UpdatedSource", medication.getUpdatedSource());
		values.put("DeletedDate", medication.getDeletedDate());
		values.put("IsDeleted", medication.getIsDeleted());
		values.put("Source", medication.getSource());
		values.put("GlobalTime", medication.getGlobalTime());
		values.put("Revision", medication.getRevision());
		values.put("IsNewRecord", medication.getIsNewRecord());
		return values;
	}

	/**
	 * Master medications carry no GlobalTime check. An existing row with the same
	 * MasterMedicationId is always overwritten, including IsDeleted, and a missing row is inserted
	 * only when it is not deleted.
	 */
	private void insertMasterMedication(
			ArrayList<MasterMedication> arrMasterMedication) {
		SQLiteDatabase sqliteDb = null;
		Cursor cursor;
		ContentValues values = null;
		sqliteDb = DatabaseManager.getInstance().openDatabase();
		for (int i = 0; i < arrMasterMedication.size(); i++) {
			MasterMedication masterMedication = arrMasterMedication.get(i);
			values = new ContentValues();
			values.put("MasterMedicationId",
					masterMedication.getMedicationId());
			values.put("MedicationName", masterMedication.getMedicationName());
			values.put("CreatedDate", masterMedication.getCreatedDate());
			values.put("UpdatedDate", masterMedication.getUpdatedDate());
			values.put("Revision", masterMedication.getRevision());
			values.put("DeletedDate", masterMedication.getDeletedDate());
			values.put("IsDeleted", masterMedication.getIsDeleted());

			// The cursor is only used to test whether the id already exists.
			cursor = sqliteDb
					.rawQuery(
							"select * from MedicationMaster where MasterMedicationId="
									+ masterMedication.getMedicationId(), null);
			if (cursor.getCount() > 0 && cursor.moveToFirst()) {
				sqliteDb.update(sync_MasterMedication, values,
						"MasterMedicationId="
								+ masterMedication.getMedicationId(), null);
			} else if (!masterMedication.getIsDeleted()) {
				/** Deleted records are not inserted **/
				sqliteDb.insert(sync_MasterMedication, null, values);
			}
			cursor.close();
		}
		DatabaseManager.getInstance().closeDatabase();
	}

	/**
	 * Method to insert or Update lookup master details
	 */
	private void insertLookupMaster(ArrayList<LookUpMaster> arrLookupMaster) {
		// Lookup master rows are keyed on Name, not LookupMasterId. An existing name is always
		// overwritten, and an unknown name is inserted only when it is not deleted.
		SQLiteDatabase sqliteDb = null;
		String masterName = "";
		Cursor cursor = null;
		ContentValues values = null;
		sqliteDb = DatabaseManager.getInstance().openDatabase();
		for (int i = 0; i < arrLookupMaster.size(); i++) {
			LookUpMaster lookupMaster = arrLookupMaster.get(i);
			values = new ContentValues();
			values.put("LookupMasterId", lookupMaster.getLookupMasterId());
			values.put("Name", lookupMaster.getName());
			values.put("Description", lookupMaster.getDescription());
			values.put("ValueFormat", lookupMaster.getValueFormat());
			values.put("CreatedDate", lookupMaster.getCreatedDate());
			values.put("UpdatedDate", lookupMaster.getUpdatedDate());
			values.put("Revision", lookupMaster.getRevision());
			values.put("DeletedDate", lookupMaster.getDeletedDate());
			values.put("IsDeleted", lookupMaster.getIsDeleted());
			masterName = lookupMaster.getName();
			cursor = sqliteDb.rawQuery("select * from LookUpMaster where Name=?",
					new String[] { String.valueOf(masterName) });
			if (cursor.getCount() > 0) {
				sqliteDb.update(sync_LookUpMaster, values, "Name=?",
						new String[] { String.valueOf(lookupMaster.getName()) });
			} else if (!lookupMaster.getIsDeleted()) {
				/** Deleted records are not inserted **/
				sqliteDb.insert(sync_LookUpMaster, null, values);
			}
			cursor.close();
		}
		DatabaseManager.getInstance().closeDatabase();
	}

	/**
	 * Method to insert or update Lookup details.
	 */
	private void insertLookupDetails(ArrayList<LookupDetails> arrLookupDetails) {
		// Lookup details are looked up by the pair of LookupDetailsId and LookupMasterId. A
		// missing pair is inserted even when it is marked deleted, because this method has no
		// IsDeleted check.
		SQLiteDatabase sqliteDb = null;
		int lookupDetailsID = 0, lookupMasterID = 0;
		Cursor cursor = null;
		ContentValues values = null;
		sqliteDb = DatabaseManager.getInstance().openDatabase();
		for (int i = 0; i < arrLookupDetails.size(); i++) {
			LookupDetails lookupDetails = arrLookupDetails.get(i);
			values = new ContentValues();
			values.put("LookupDetailsId",
					lookupDetails.getLookupDetailsId());
			values.put("LookupMasterId",
					lookupDetails.getLookupMasterId());
			values.put("Culture", lookupDetails.getCulture());
			values.put("Description", lookupDetails.getDescription());
			values.put("Value", lookupDetails.getValue());
			values.put("DisplayText", lookupDetails.getDisplayText());
			values.put("PrintText", lookupDetails.getPrintText());
			values.put("Sequence", lookupDetails.getSequence());
			values.put("IsDefault", lookupDetails.getIsDefault());
			values.put("CreatedDate", lookupDetails.getCreatedDate());
			values.put("UpdatedDate", lookupDetails.getUpdatedDate());
			values.put("Revision", lookupDetails.getRevision());
			values.put("DeletedDate", lookupDetails.getDeletedDate());
			values.put("IsDeleted", lookupDetails.getIsDeleted());

			lookupDetailsID = lookupDetails.getLookupDetailsId();
			lookupMasterID = lookupDetails.getLookupMasterId();
			// The integer ids are bound as strings by appending an empty string.
			cursor = sqliteDb.query(sync_LookupDetails, null,
					"LookupDetailsId=? AND LookupMasterId=?",
					new String[] { lookupDetailsID + "", lookupMasterID + "" }, null, null,
					null);

			if (cursor.getCount() > 0 && cursor.moveToFirst()) {
				sqliteDb.update(sync_LookupDetails, values,
						"LookupDetailsId=" + lookupDetails.getLookupDetailsId(),
						null);
			} else {
				sqliteDb.insert(sync_LookupDetails, null, values);
			}
			cursor.close();
		}
		DatabaseManager.getInstance().closeDatabase();
	}

	/**
	 * Same update-if-newer and insert-if-not-deleted rule as the water records, keyed on Source.
	 */
	private void insertMeasurementMedicationRef(
			ArrayList<MeasurementMedicationRef> measurementMedicationRefList) {
		String source = "";
		ContentValues values = null;
		SQLiteDatabase sqliteDb = DatabaseManager.getInstance()
				.openDatabase();
		for (int i = 0; i < measurementMedicationRefList.size(); i++) {
			MeasurementMedicationRef measurementMedicationRef = measurementMedicationRefList.get(i);
			source = measurementMedicationRef.getSource();
			Cursor cursor = sqliteDb.rawQuery("Select * from MeasurementMedicationRef where Source=?",
					new String[] { String.valueOf(source) });

			if (cursor.getCount() > 0 && cursor.moveToFirst()) {
				Date cloudBckDate = null, localDbBckDate = null;
				SimpleDateFormat s = new SimpleDateFormat(
						"yyyy-MM-dd'T'HH:mm:ss", java.util.Locale.getDefault());
				s.setTimeZone(TimeZone.getTimeZone("UTC"));
				try {
					localDbBckDate = s.parse(cursor.getString(
							cursor.getColumnIndex("GlobalTime")).substring(0,
							19));
					cloudBckDate = s.parse(measurementMedicationRef
							.getGlobalTime());
				} catch (ParseException e) {
					Log.e(TAG, "insertMeasurementMedicationRef()", e);
					log.error("insertMeasurementMedicationRef() - ", e);
				}
				/* Only a newer server record replaces the local one */
				if (cloudBckDate != null && localDbBckDate != null && cloudBckDate.getTime() > localDbBckDate.getTime()) {
					values = insertMeasurementMedicationRefDetails(measurementMedicationRef);
					sqliteDb.update(sync_MeasurementMedicationRef, values, "Source=?",
							new String[] { String.valueOf(measurementMedicationRef.getSource()) });
				}

			} else {
				if (!measurementMedicationRef.isIsDeleted()) {
					values = insertMeasurementMedicationRefDetails(measurementMedicationRef);
					sqliteDb.insert(sync_MeasurementMedicationRef, null, values);
				}
			}
			cursor.close();
		}
		DatabaseManager.getInstance().closeDatabase();
	}

	/**
	 * Server ids are not stored as they are. Each reference is resolved to a local row id through
	 * that row's Source. The referenced medications and measurements therefore have to be synced
	 * locally before these rows, or the lookups find nothing.
	 */
	private ContentValues insertMeasurementMedicationRefDetails(MeasurementMedicationRef measurementMedicationRef) {
		ContentValues values = new ContentValues();
		
		/* Local medication id is resolved from the record source */
		int medicationID = 0;
		// MedicationId is always written. It is 0 when the server id is not positive or no local
		// medication has that Source.
		if(measurementMedicationRef.getMedicationId() > 0){
			medicationID = getMedicationID(measurementMedicationRef.getMedicationRecordSource());
		}
		values.put("MedicationId", medicationID);
		
		int glucoseMeasurementId = 0;
		// Each measurement column is written only when its record source is non-empty. Otherwise
		// an update leaves the existing column value untouched, and an insert leaves it to the
		// table default.
		if (measurementMedicationRef
				.getGlucoseMeasurementRecordSource() != null && measurementMedicationRef.getGlucoseMeasurementRecordSource().length() > 0) {
			glucoseMeasurementId = getGlucoseMeasurementID(measurementMedicationRef.getGlucoseMeasurementRecordSource());
			values.put("GlucoseMeasurementId", glucoseMeasurementId);
		}

		int bpMeasurementId = 0;
		if (measurementMedicationRef
				.getBPMeasurementsRecordSource() != null && measurementMedicationRef.getBPMeasurementsRecordSource().length() > 0) {
			bpMeasurementId = getBPMeasurementID(measurementMedicationRef.getBPMeasurementsRecordSource());
			values.put("MeasurementID", bpMeasurementId);
		}

		int scaleMeasurementId = 0;
		if(measurementMedicationRef
				.getScaleMeasurementRecordSource() != null && measurementMedicationRef.getScaleMeasurementRecordSource().length() > 0) {
			scaleMeasurementId = getScaleMeasurementID(measurementMedicationRef.getScaleMeasurementRecordSource());
			values.put("ScaleMeasurementID", scaleMeasurementId);
		}

		int asMeasurementId = 0;
		if (measurementMedicationRef
				.getASMeasurementDetailsRecordSource() != null && measurementMedicationRef.getASMeasurementDetailsRecordSource().length() > 0) {
			asMeasurementId = getASMeasurementDetailID(measurementMedicationRef.getASMeasurementDetailsRecordSource());
			values.put("ASMeasurementDetailID", asMeasurementId);
		}

		int sleepMasterId = 0;
		if (measurementMedicationRef
				.getSleepMasterRecordSource() != null && measurementMedicationRef.getSleepMasterRecordSource().length() > 0) {
			sleepMasterId = getSleepMeasurementID(measurementMedicationRef.getSleepMasterRecordSource());
			values.put("SleepMasterId", sleepMasterId);
		}
		values.put("UserId", Constants.USER_ID);
		values.put("Dose", measurementMedicationRef.getDose());
		values.put("DoseUnit", measurementMedicationRef.getDoseUnit());
		values.put("HowOftenTaken", measurementMedicationRef.getHowOftenTaken());
		values.put("CreatedDate", measurementMedicationRef.getCreatedDate());
		values.put("UpdatedDate", measurementMedicationRef.getUpdatedDate());
		values.put("UpdatedSource",
				measurementMedicationRef.getUpdatedSource());
		values.put("DeletedDate", measurementMedicationRef.getDeletedDate());
		values.put("IsDeleted", measurementMedicationRef.isIsDeleted());
		values.put("Source", measurementMedicationRef.getSource());
		values.put("GlobalTime", measurementMedicationRef.getGlobalTime());
		values.put("Revision", measurementMedicationRef.getRevision());
		values.put("IsNewRecord", measurementMedicationRef.isIsNewRecord());

		return values;
	}

	/**
	 * Returns the local MedicationId for a Source, or 0 when none matches. It opens and closes the
	 * database around its own query, and it is called while the caller still holds the database
	 * open.
	 */
	private int getMedicationID(String source) {
		SQLiteDatabase sqliteDb = DatabaseManager.getInstance().openDatabase();
		Cursor cursor = sqliteDb.query("Medication",
				new String[] { "MedicationId" }, "Source=?",
				new String[] { source }, null, null, null);
		int id = 0;
		if (cursor.getCount() > 0 && cursor.moveToFirst()) {
			id = cursor.getInt(cursor.getColumnIndex("MedicationId"));
		}
		cursor.close();
		DatabaseManager.getInstance().closeDatabase();
		return id;
	}

	/**
	 * Returns the ASMeasurementDetailId of the first row whose Source matches, or 0 when no row
	 * matches.
	 */
	private int getASMeasurementDetailID(String source) 
    {
		Cursor cursor = DatabaseManager.getInstance().openDatabase().query("ASMeasurementDetails", new String[] {"ASMeasurementDetailId"}, "Source=?", new String[] {source}, null, null, null);

		int measurementId = 0;

		if(cursor.getCount() > 0 && cursor.moveToFirst()) 
        {
			measurementId = cursor.getInt(cursor.getColumnIndex("ASMeasurementDetailId"));
		}

		cursor.close();
		DatabaseManager.getInstance().closeDatabase();

		return measurementId;
	}	
	
	/**
	 * Same lookup as getASMeasurementDetailID, on SleepMaster; 0 means no row for this source.
	 */
	private int getSleepMeasurementID(String source) 
    {
		Cursor cursor = DatabaseManager.getInstance().openDatabase().query("SleepMaster", new String[] {"SleepMasterId"}, "Source=?", new String[] {source}, null, null, null);
		
		int measurementId = 0;
		
		if(cursor.getCount() > 0 && cursor.moveToFirst()) 
        {
			measurementId = cursor.getInt(cursor.getColumnIndex("SleepMasterId"));
		}
		
		cursor.close();
		DatabaseManager.getInstance().closeDatabase();
		
		return measurementId;
	}

	/**
	 * Same lookup on Measurements; 0 means no row for this source.
	 */
	private int getBPMeasurementID(String source) 
    {
		Cursor cursor = DatabaseManager.getInstance().openDatabase().query("Measurements", new String[] {"MeasurementID"}, "Source=?", new String[] {source}, null, null, null);
		
		int measurementId = 0;
		
		if(cursor.getCount() > 0 && cursor.moveToFirst()) 
        {
			measurementId = cursor.getInt(cursor.getColumnIndex("MeasurementID"));
		}
		
		cursor.close();
		DatabaseManager.getInstance().closeDatabase();
		
		return measurementId;
	}	

	/**
	 * Same lookup on GlucoseMeasurements; 0 means no row for this source.
	 */
	private int getGlucoseMeasurementID(String source) 
    {
		Cursor cursor = DatabaseManager.getInstance().openDatabase().query("GlucoseMeasurements", new String[] {"GlucoseMeasurementID"}, "Source=?", new String[] {source}, null, null, null);
		
		int measurementId = 0;
		
		if(cursor.getCount() > 0 && cursor.moveToFirst()) 
        {
			measurementId = cursor.getInt(cursor.getColumnIndex("GlucoseMeasurementID"));
		}
		
		cursor.close();
		DatabaseManager.getInstance().closeDatabase();
		
		return measurementId;
	}	

    /**
     * Rows are matched by ProductOverviewId. The id is never part of the update values, so an
     * existing row keeps its key.
     */
    private void insertProductOverview(ArrayList<ProductOverview> listProductOverview)
    {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();

        for(int i=0;i<listProductOverview.size();i++)
        {
            ProductOverview item = listProductOverview.get(i);

            ContentValues contentValues = new ContentValues();
            contentValues.put("ProductOverviewValue", item.getProductOverviewValue());
            contentValues.put("ProductCategoryName", item.getProductCategoryName());
            contentValues.put("ImageName", item.getImageName());
            contentValues.put("Culture", item.getCulture());
            contentValues.put("CreatedDate", item.getCreatedDate());
            contentValues.put("UpdatedDate", item.getUpdatedDate());
            contentValues.put("Revision", item.getRevision());
            contentValues.put("DeletedDate", item.getDeletedDate());
            contentValues.put("CreatedBy", item.getCreatedBy());
            contentValues.put("UpdatedBy", item.getUpdatedBy());
            contentValues.put("Sequence", item.getSequence());

            // The id is concatenated into the where clause rather than bound, so it is read as a
            // number.
            Cursor cursor = db.query(sync_ProductOverview, null, "ProductOverviewId=" + item.getProductOverviewId(), null, null, null, null);

            if (cursor.getCount() > 0 && cursor.moveToFirst())
            {
                db.update(sync_ProductOverview, contentValues, "ProductOverviewId=" + item.getProductOverviewId(), null);
            }
            else
            {
                contentValues.put("ProductOverviewId", item.getProductOverviewId());
                db.insert(sync_ProductOverview, null, contentValues);
            }
            cursor.close();
        }
        DatabaseManager.getInstance().closeDatabase();
    }

    /**
     * Only rows already stored under the same Id are updated; this method never inserts.
     */
    private void insertProductOverviewDetails(ArrayList<ProductOverviewDetails>listProductOverviewDetails)
    {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();

        for(int i=0; i<listProductOverviewDetails.size(); i++)
        {
            ProductOverviewDetails item = listProductOverviewDetails.get(i);

            ContentValues contentValues = new ContentValues();
            contentValues.put("ProductOverviewValue", item.getProductOverviewValue());
            contentValues.put("ProductName", item.getProductName());
            contentValues.put("ShortDescription", item.getShortDescription());
            contentValues.put("DetailDescription", item.getDetailDescription());
            contentValues.put("Culture", item.getCulture());
            contentValues.put("SmallImageName", item.getSmallImageName());
            contentValues.put("BigImageName", item.getBigImageName());
            contentValues.put("CreatedDate", item.getCreatedDate());
            contentValues.put("UpdatedDate", item.getUpdatedDate());
            contentValues.put("Revision", item.getRevision());
            contentValues.put("DeletedDate", item.getDeletedDate());
            contentValues.put("CreatedBy", item.getCreatedBy());
            contentValues.put("UpdatedBy", item.getUpdatedBy());
            contentValues.put("Sequence", item.getSequence());

            Cursor cursor = db.query(sync_ProductOverviewDetails, null, "Id=" + item.getId(), null, null, null, null);
            if (cursor.getCount() > 0 && cursor.moveToFirst())
            {
                contentValues.put("Id", item.getId());
                db.update(sync_ProductOverviewDetails, contentValues, "Id=" + item.getId(), null);
            }
            cursor.close();
        }
        DatabaseManager.getInstance().closeDatabase();

    }

    /**
     * Upsert by Id. An item flagged IsDeleted still updates an existing row, which stores the flag
     * locally, but is never inserted as a new row.
     */
    private void insertBPInfo(ArrayList<BPInfo> listBPInfo)
    {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();

        for(int i=0;i<listBPInfo.size();i++)
        {
            BPInfo item = listBPInfo.get(i);
            ContentValues contentValues = new ContentValues();

            contentValues.put("Id", item.getId());
            contentValues.put("Info", item.getInfo());
            contentValues.put("Culture", item.getCulture());
            contentValues.put("CreatedDate", item.getCreatedDate());
            contentValues.put("UpdatedDate", item.getUpdatedDate());
            contentValues.put("Revision", item.getRevision());
            contentValues.put("DeletedDate", item.getDeletedDate());
            contentValues.put("IsDeleted", item.getIsDeleted());
            contentValues.put("CreatedBy", item.getCreatedBy());
            contentValues.put("UpdatedBy", item.getUpdatedBy());
            contentValues.put("DeletedBy", item.getDeletedBy());

            // Only the row count is read, so any matching row counts as present.
            Cursor cursor = db.rawQuery("select * from BPInfo where Id=" + item.getId(), null);
            if(cursor.getCount() > 0)
            {
                db.update(sync_BPInfo, contentValues, "Id=" + item.getId(), null);
            }
            else
            {
                // Skipping deleted items here keeps the server's deleted records from ever being
                // created locally.
                if(item.getIsDeleted()==false)
                {
                    db.insert(sync_BPInfo, null, contentValues);
                }
            }
            cursor.close();
        }
        DatabaseManager.getInstance().closeDatabase();
    }

    /**
     * Same upsert rule as insertBPInfo, on GlucoseInfo: existing rows are always updated, and new
     * rows are inserted only when not deleted.
     */
    private void insertGlucoseInfo(ArrayList<GlucoseInfo> listGlucoseInfo)
    {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();

        for(int i=0;i<listGlucoseInfo.size();i++)
        {
            GlucoseInfo item = listGlucoseInfo.get(i);
            ContentValues contentValues = new ContentValues();

            contentValues.put("Id", item.getId());
            contentValues.put("Info", item.getInfo());
            contentValues.put("Culture", item.getCulture());
            contentValues.put("Type", item.getType());
            contentValues.put("CreatedDate", item.getCreatedDate());
            contentValues.put("UpdatedDate", item.getUpdatedDate());
            contentValues.put("Revision", item.getRevision());
            contentValues.put("DeletedDate", item.getDeletedDate());
            contentValues.put("IsDeleted", item.getIsDeleted());
            contentValues.put("CreatedBy", item.getCreatedBy());
            contentValues.put("UpdatedBy", item.getUpdatedBy());
            contentValues.put("DeletedBy", item.getDeletedBy());

            Cursor cursor = db.rawQuery("select * from GlucoseInfo where Id=" + item.getId(), null);
            if(cursor.getCount() > 0)
            {
                db.update(sync_GlucoseInfo, contentValues, "Id=" + item.getId(), null);
            }
            else
            {
                if(item.getIsDeleted()==false)
                {
                    db.insert(sync_GlucoseInfo, null, contentValues);
                }
            }
            cursor.close();
        }
        DatabaseManager.getInstance().closeDatabase();
    }

    /**
     * Same upsert rule as insertBPInfo, on ScaleInfo.
     */
    private void insertScaleInfo(ArrayList<ScaleInfo> listScaleInfo)
    {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();

        for(int i=0;i<listScaleInfo.size();i++)
        {
            ScaleInfo item = listScaleInfo.get(i);
            ContentValues contentValues = new ContentValues();

            contentValues.put("Id", item.getId());
            contentValues.put("Info", item.getInfo());
            contentValues.put("Culture", item.getCulture());
            contentValues.put("Type", item.getType());
            contentValues.put("CreatedDate", item.getCreatedDate());
            contentValues.put("UpdatedDate", item.getUpdatedDate());
            contentValues.put("Revision", item.getRevision());
            contentValues.put("DeletedDate", item.getDeletedDate());
            contentValues.put("IsDeleted", item.getIsDeleted());
            contentValues.put("CreatedBy", item.getCreatedBy());
            contentValues.put("UpdatedBy", item.getUpdatedBy());
            contentValues.put("DeletedBy", item.getDeletedBy());

            Cursor cursor = db.rawQuery("select * from ScaleInfo where Id=" + item.getId(), null);
            if(cursor.getCount() > 0)
            {
                db.update(sync_ScaleInfo, contentValues, "Id=" + item.getId(), null);
            }
            else
            {
                if(item.getIsDeleted()==false)
                {
                    db.insert(sync_ScaleInfo, null, contentValues);
                }
            }
            cursor.close();
        }
        DatabaseManager.getInstance().closeDatabase();
    }

    /**
     * Downloads each image and saves it under its file name. A failed download is logged and the
     * loop moves on to the next entry, so one bad URL does not stop the rest.
     */
    private void insertProductOverviewImageList(ArrayList<String> listProductOverviewImages)
    {
        for(int j=0; j<listProductOverviewImages.size();j++)
        {
            Bitmap bitmapImage = null;
            ProductOverviewImages overviewImages = new ProductOverviewImages();

            String imgURL = listProductOverviewImages.get(j);
            // This uses contains rather than endsWith, so ".png" is appended only when it appears
            // nowhere in the string. For example, "img/scale" becomes "img/scale.png", while
            // "img/scale.png?v=2" is left as is.
            if(!imgURL.contains(".png")) {
                imgURL = imgURL + ".png";
            }

            try
            {
                bitmapImage = overviewImages.getBitmapFromURL(imgURL);
            }
            catch(Exception e)
            {
                Log.e(TAG, "insertProductOverviewImageList()", e);
                log.error("insertProductOverviewImageList() - " , e);
            }
            // Takes the text after the last '/'; "img/scale.png" gives "scale.png". With no '/',
            // lastIndexOf returns -1, so the whole string is used.
            String imgName = imgURL.substring(imgURL.lastIndexOf('/')+1);
            // A null bitmap means the download failed or threw; nothing is saved in that case.
            if(bitmapImage!=null)
                overviewImages.saveBitmap(context, bitmapImage, imgName, "ProductOverviewImages");
        }
    }

    /**
     * Same flow as insertProductOverviewImageList; only the save location name differs.
     */
    private void insertProductOverviewDetailsImageList(ArrayList<String> listProductOverviewDetailsImages)
    {
        for(int j=0; j<listProductOverviewDetailsImages.size();j++)
        {
            Bitmap bmpImage = null;
            ProductOverviewImages overviewImages = new ProductOverviewImages();

            String imgURL = listProductOverviewDetailsImages.get(j);
            if(!imgURL.contains(".png")) {
                imgURL = imgURL + ".png";
            }

            try {
                bmpImage = overviewImages.getBitmapFromURL(imgURL);
            }catch(Exception e)
            {
                Log.e(TAG, "insertProductOverviewDetailsImageList()", e);
                log.error("insertProductOverviewDetailsImageList() - " , e);
            }
            String imgName = imgURL.substring(imgURL.lastIndexOf('/')+1);
            if(bmpImage!=null)
                overviewImages.saveBitmap(context, bmpImage, imgName, "ProductOverviewDetailImages");
        }
    }

    /**
     * Builds the start-of-upload values for SyncHistoryDetail, linked to the current
     * Constants.SYNC_HISTORY_ID.
     */
    private ContentValues getSyncContentValue()
    {
        SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.getDefault());
        // Timestamps are written in UTC so they do not depend on the device's time zone.
        dateFormatter.setTimeZone(TimeZone.getTimeZone("UTC"));
        String currntTime = dateFormatter.format(new Date());
        ContentValues syncCV = new ContentValues();
        syncCV.put("SyncHistoryId", Constants.SYNC_HISTORY_ID);
        syncCV.put("UploadStartTime", currntTime);
        syncCV.put("UploadStatus", 1);

        return syncCV;
    }

    /**
     * Upsert by Id, following the same rule as insertBPInfo. Existing rows are updated even when
     * the item is deleted, and new rows are inserted only when it is not.
     */
    private void insertLegalInformationList(ArrayList<LegalInformation> listLegalInfo)
    {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();

        for(int i=0;i<listLegalInfo.size();i++)
        {
            LegalInformation legalItem = listLegalInfo.get(i);

            ContentValues contentValues = new ContentValues();
            contentValues.put("Id", legalItem.getId());
            contentValues.put("Info", legalItem.getInfo());
            contentValues.put("Culture", legalItem.getCulture());
            contentValues.put("Type", legalItem.getType());
            contentValues.put("CreatedDate", legalItem.getCreatedDate());
            contentValues.put("CreatedBy", legalItem.getCreatedBy());
            contentValues.put("UpdatedDate", legalItem.getUpdatedDate());
            contentValues.put("UpdatedBy", legalItem.getUpdatedBy());
            contentValues.put("DeletedDate", legalItem.getDeletedDate());
            contentValues.put("DeletedBy", legalItem.getDeletedBy());
            contentValues.put("IsDeleted", legalItem.isIsDeleted());
            contentValues.put("Revision", legalItem.getRevision());
            contentValues.put("GlobalTime", legalItem.getGlobalTime());

            Cursor cursor = db.rawQuery("select * from LegalInformation where Id=" + legalItem.getId(), null);

            if(cursor.getCount() > 0)
            {
                db.update("LegalInformation", contentValues, "Id=" + legalItem.getId(), null);
            }
            else
            {
                if(legalItem.isIsDeleted()==false)
                {
                    db.insert("LegalInformation", null, contentValues);
                }
            }
            cursor.close();
        }
        DatabaseManager.getInstance().closeDatabase();
    }

    /**
     * Upsert keyed by AppConfigID. A deleted entry updates an existing row but is never inserted.
     */
    private void insertAppConfigSettings(ArrayList<AppConfig> listAppConfig)
    {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();

        for(int i = 0; i < listAppConfig.size(); i++)
        {
            AppConfig item = listAppConfig.get(i);

            ContentValues contentValues = getAppConfigContentValues(item);

            Cursor cursor = db.rawQuery("select * from AppConfig where AppConfigID=" + item.getAppConfigID(), null);
            if(cursor.getCount() > 0)
            {
                db.update("AppConfig", contentValues, "AppConfigID=" + item.getAppConfigID(), null);
            }
            else
            {
                if(item.isIsDeleted() == false)
                {
                    db.insert("AppConfig", null, contentValues);
                }
            }
            cursor.close();
        }
        DatabaseManager.getInstance().closeDatabase();
    }

    /**
     * Stores the new row id in the global Constants.SYNC_HISTORY_DETAIL_ID. If the insert fails it
     * returns -1, and that value is stored instead.
     */
    private void insertSyncHistoryDetail(ContentValues syncCV, String uploadStartTime)
    {
        long rowid = DatabaseManager.getInstance().openDatabase().insert("SyncHistoryDetail", null, syncCV);
        // The cast to int keeps only the low 32 bits of the row id.
        Constants.SYNC_HISTORY_DETAIL_ID = (int) rowid;
        DatabaseManager.getInstance().closeDatabase();
    }

    private ContentValues getAppConfigContentValues(AppConfig item)
    {
        ContentValues contentValues = new ContentValues();
        contentValues.put("AppConfigID", item.getAppConfigID());
        contentValues.put("Type", item.getType());
        contentValues.put("Key", item.getKey());
        contentValues.put("Value", item.getValue());
        contentValues.put("IsDeleted", item.isIsDeleted());
        return contentValues;
    }

    /**
     * Closes the current SyncHistory row, selected by Constants.SYNC_HISTORY_ID, with the current
     * UTC time and status 4.
     */
    private void updateSyncHistoryUnsuccess()
    {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();

        SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.getDefault());
        dateFormatter.setTimeZone(TimeZone.getTimeZone("UTC"));
        String currentTime = dateFormatter.format(new Date());
        ContentValues syncCV = new ContentValues();
        syncCV.put("EndTime", currentTime);
        syncCV.put("Status", 4);

        db.update("SyncHistory", syncCV, "SyncHistoryId=" + Constants.SYNC_HISTORY_ID, null);
        DatabaseManager.getInstance().closeDatabase();
    }
    /**
     * Looks up the setting for the current Constants.USER_ID whose Duration column equals the
     * given value. Returns 0 when there is none.
     */
    public int getDeviceDurationId(String source)
    {
        int syncDurationId = 0;
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        // The user id is turned into a string because selection arguments are bound as strings.
        Cursor cursor = db.query("DeviceClassDurationSettings", null, "UserId=? AND Duration=?", new String[]{""+Constants.USER_ID, source}, null, null, null);
        if(cursor.getCount() > 0 && cursor.moveToFirst())
            syncDurationId = cursor.getInt(cursor.getColumnIndex("DeviceClassDurationSettingId"));
        cursor.close();

        DatabaseManager.getInstance().closeDatabase();
        return syncDurationId;
    }

    /**
     * Returns the ID column of the first row with a matching Source, or 0 when no row matches.
     */
    private int getDeviceClientRelationshipId(String source) {
        int relationshipId = 0;
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        Cursor cursor = db.query("DeviceClientRelationship", null, "Source=?", new String[]{source}, null, null, null);
        if(cursor.getCount() > 0 && cursor.moveToFirst())
            relationshipId = cursor.getInt(cursor.getColumnIndex("ID"));
        cursor.close();

        DatabaseManager.getInstance().closeDatabase();
        return relationshipId;
    }

    private String getLastSynchronizationDateForGuestUser() {
        return DatabaseManager.getLastDBSyncDate();
    }

    /**
     * Adds up the rows deleted for each table name; an empty list returns 0.
     */
    private int deleteSynchronizationQueueHistory(int syncQueueId, ArrayList<String> failedSyncQueueTableNames)
    {
        int historyCount = 0;

        for (String tableName : failedSyncQueueTableNames) {
            historyCount += deleteFailedTableRecords(syncQueueId, tableName);
        }

        return historyCount;
    }

    /**
     * Deletes queue rows for one table up to lastSyncQueueID. On an exception the count stays 0,
     * and the finally block still closes the database.
     */
    private int deleteFailedTableRecords(int syncQueueId, String tableName) {
        int historyCount = 0;
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();

        try {
            historyCount = db.delete("SynchronizationQueue", "UserId=? AND TableName=? AND ID<=?", new String[]{String.valueOf(syncQueueId), tableName, "" + lastSyncQueueID});

            //0 will be returned if there is no available record.
        } catch (Exception ex) {
            Log.e(TAG, "deleteFailedTableRecords");
            log.error(TAG + "deleteFailedTableRecords" + ex);
        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }

        return historyCount;
    }

    // Returns {VersionNr, "AN" + OriginalVersion}; defaults are "0" and "AN".
    private String[] getLastReleaseVersion() {
        Cursor cursor = null;
        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
        String originalVersion = "AN";
        String versionNr = "0";

        try {
            // Orders by ID with a limit of "1", so only the Android row with the lowest ID is
            // read.
            cursor = database.query("ReleaseVersionMasterTable", new String[] {"VersionNr", "OriginalVersion"}, "Application=?", new String[] {"Android"}, null, null, "ID", "1");
            if(cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                // A null OriginalVersion is concatenated as "null", which gives "ANnull".
                originalVersion += cursor.getString(cursor.getColumnIndex("OriginalVersion"));
                versionNr = cursor.getString(cursor.getColumnIndex("VersionNr"));
            }

        } catch (Exception ex) {
            log.error(TAG + " getLastReleaseVersion() : " + ex.getMessage());
        } finally {
            // The cursor stays null if query throws, so it is checked before closing.
            if (cursor != null && !cursor.isClosed())
                cursor.close();

            // closeDatabase is skipped if the handle is already closed.
            if (database != null && database.isOpen())
                DatabaseManager.getInstance().closeDatabase();
        }

        return new String[]{versionNr, originalVersion};
    }

	/**
	 * Current time as UTC text with a space separator, e.g. "... 14:05:09", not the 'T' form used
	 * by server timestamps.
	 */
	private String getClientDateTime() {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
				Locale.getDefault());
		formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
		return formatter.format(new Date());
	}

	private void updateASDeviceSettingsFromJSONData(ASDeviceSettingsForSync asDeviceSettingDb) {
		Date currentUserASDeviceSettingsUpdatedDate = null;
		Date asDeviceSettingJSONUpdatedDate = null;

		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
				"yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
		simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
		try {
			// Both timestamps are read as UTC. parse() reads only the leading
			// "yyyy-MM-ddTHH:mm:ss", so a value like "...T10:15:30.250Z" compares as 10:15:30 and
			// fractions of a second never decide the winner. The cached settings object must be
			// non-null here.
			if (asDeviceSettingDb.getGlobalTime() != null && Constants.currentUserAsDeviceSettingsForSAS80.getGlobalTime() != null) {
				currentUserASDeviceSettingsUpdatedDate = simpleDateFormat
						.parse(Constants.currentUserAsDeviceSettingsForSAS80
								.getGlobalTime());
				asDeviceSettingJSONUpdatedDate = simpleDateFormat.parse(asDeviceSettingDb
						.getGlobalTime());
			}
		} catch (ParseException e) {
			String methodName = "updateActivitySensorSettingsFromJSONData()";
			Log.e(TAG, methodName, e);
			log.error(methodName + " - ", e);
		}
		// Last write wins: the server copy is stored only when its global time is strictly later
		// than the cached one. Equal times, a missing time on either side, or a parse failure all
		// leave the local settings untouched.
		if (currentUserASDeviceSettingsUpdatedDate != null
				&& asDeviceSettingJSONUpdatedDate != null
				&& asDeviceSettingJSONUpdatedDate.getTime() > currentUserASDeviceSettingsUpdatedDate
						.getTime()) {

			// With no data helper nothing is written and the cache keeps its old value.
			if (this.settingsDataHelper != null) {
				this.settingsDataHelper.updateASDeviceSettingsForSync(asDeviceSettingDb);
				// The cache is reloaded from the database rather than set to the incoming object,
				// so it holds what the helper actually stored for the current user.
				Constants.currentUserAsDeviceSettingsForSAS80 = this.settingsDataHelper
						.getASDeviceSettingsByUserId(Constants.USER_ID);
			}
		}
	}

	/**
	 * Same newer-wins rule as the device settings, applied to the activity sensor settings.
	 */
	private void updateActivitySensorSettingsFromJSONData(ActivitySensorSettings activitySensorSettingDb) {
		Date currentUserActivitySensorSettingsUpdatedDate = null;
		Date activitySensorSettingJSONUpdatedDate = null;

		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
				"yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
		simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
		try {
			if (activitySensorSettingDb.getGlobalTime() != null && Constants.currentUserActivitySensorSettings.getGlobalTime() != null) {
				currentUserActivitySensorSettingsUpdatedDate = simpleDateFormat
						.parse(Constants.currentUserActivitySensorSettings
								.getGlobalTime());
				activitySensorSettingJSONUpdatedDate = simpleDateFormat.parse(activitySensorSettingDb
						.getGlobalTime());
			}
		} catch (ParseException e) {
			String methodName = "insertActivitySensorSettings()";
			Log.e(TAG, methodName, e);
			log.error(methodName + " - ", e);
		}
		if (currentUserActivitySensorSettingsUpdatedDate != null
				&& activitySensorSettingJSONUpdatedDate != null
				&& activitySensorSettingJSONUpdatedDate.getTime() > currentUserActivitySensorSettingsUpdatedDate
						.getTime()) {

			if (this.settingsDataHelper != null) {
				this.settingsDataHelper.updateASSettingsForSync(activitySensorSettingDb);
				Constants.currentUserActivitySensorSettings = this.settingsDataHelper
						.getActivitySensorSettingsForUser(Constants.USER_ID);
			}
		}
	}

	/**
	 * Same newer-wins rule, applied to the weight settings.
	 */
	private void updateWeightSettingsFromJSONData(WeightSettings weightSettingDb) {
		Date currentUserWeightSettingsUpdatedDate = null;
		Date weightSettingJSONUpdatedDate = null;

		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
				"yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
		simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
		try {
			if (weightSettingDb.getGlobalTime() != null && Constants.currentUserWeightSettings.getGlobalTime() != null) {
				currentUserWeightSettingsUpdatedDate = simpleDateFormat
						.parse(Constants.currentUserWeightSettings
								.getGlobalTime());
				weightSettingJSONUpdatedDate = simpleDateFormat.parse(weightSettingDb
						.getGlobalTime());
			}
		} catch (ParseException e) {
			String methodName = "updateWeightSettingsFromJSONData()";
			Log.e(TAG, methodName, e);
			log.error(methodName + " - ", e);
		}
		if (currentUserWeightSettingsUpdatedDate != null
				&& weightSettingJSONUpdatedDate != null
				&& weightSettingJSONUpdatedDate.getTime() > currentUserWeightSettingsUpdatedDate
						.getTime()) {

			if (this.settingsDataHelper != null) {
				this.settingsDataHelper.updateWeightSettingsForSync(weightSettingDb);
				Constants.currentUserWeightSettings = this.settingsDataHelper
						.getWeightSettingsForUser(Constants.USER_ID);
			}
		}
	}

	/**
	 * Same newer-wins rule, applied to the water settings.
	 */
	private void updateWaterSettingsFromJSONData(WaterSettings waterSettingDb) {
		Date currentUserWaterSettingsUpdatedDate = null;
		Date waterSettingJSONUpdatedDate = null;

		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
				"yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
		simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
		try {
			if (waterSettingDb.getGlobalTime() != null && Constants.currentUserWaterSettings.getGlobalTime() != null) {
				currentUserWaterSettingsUpdatedDate = simpleDateFormat
						.parse(Constants.currentUserWaterSettings
								.getGlobalTime());
				waterSettingJSONUpdatedDate = simpleDateFormat.parse(waterSettingDb
						.getGlobalTime());
			}
		} catch (ParseException e) {
			String methodName = "updateWaterSettingsFromJSONData()";
			Log.e(TAG, methodName, e);
			log.error(methodName + " - ", e);
		}
		if (currentUserWaterSettingsUpdatedDate != null
				&& waterSettingJSONUpdatedDate != null
				&& waterSettingJSONUpdatedDate.getTime() > currentUserWaterSettingsUpdatedDate
						.getTime()) {

			if (this.settingsDataHelper != null) {
				this.settingsDataHelper.updateWaterSettingsForSync(waterSettingDb);
				Constants.currentUserWaterSettings = this.settingsDataHelper
						.getWaterSettingsForUser(Constants.USER_ID);
			}
		}
	}

	/**
	 * Copies each server measurement into a new object owned by the current user. The input list
	 * is not modified and the output keeps its order.
	 */
	private ArrayList<ASMeasurement> parseASMeasurement(ArrayList<ASMeasurement> arrayList) {
		ArrayList<ASMeasurement> newASMeasurements = new ArrayList<>();
		for (ASMeasurement asm : arrayList) {
			ASMeasurement asmtTemp = new ASMeasurement();
			asmtTemp.setASMeasurementId(asm.getASMeasurementId());
			// The incoming user id is always replaced by the logged-in user's id.
			asmtTemp.setUserId(Constants.USER_ID);

			// Both formatters use the device default zone, so the conversion only reshapes text:
			// "...T08:30:00" becomes "... 08:30:00" with no hour shift. Fresh instances are made
			// per item because SimpleDateFormat keeps mutable state.
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
					"yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
			SimpleDateFormat simpleDateFormat1 = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss", Locale.getDefault());
			String strMeasurementDate_DATETIME = null;
			Date parsedMeasurementDate = null;
			try {
				parsedMeasurementDate = simpleDateFormat.parse(asm
						.getMeasurementDate());
			} catch (ParseException e1) {
				e1.printStackTrace();
			}
			strMeasurementDate_DATETIME = simpleDateFormat1
					.format(parsedMeasurementDate);
			asmtTemp.setMeasurementDate(strMeasurementDate_DATETIME);

			// Set only when the server value is nonzero; otherwise the new object's default stays.
			if (asm.getDailyCalConsumption() != 0) {
				asmtTemp.setDailyCalConsumption(asm.getDailyKKcal());
			}

			asmtTemp.setFatBurntGram(asm.getFatBurntGram());
			asmtTemp.setFatBurntOunce(asm.getFatBurntOunce());
			asmtTemp.setSmileLevel(asm.getSmileLevel());

			asmtTemp.setTotalDuration(asm.getTotalDuration());
			asmtTemp.setTotalNormalDuration(asm.getTotalNormalDuration());
			asmtTemp.setTotalIntensiveDuration(asm.getTotalIntensiveDuration());

			asmtTemp.setTotalSteps(asm.getTotalSteps());
			asmtTemp.setTotalStepsWalked(asm.getTotalStepsWalked());
			asmtTemp.setTotalStepsRun(asm.getTotalStepsRun());

			asmtTemp.setTotalDistanceKm(asm.getTotalDistanceKm()); // in KM
			asmtTemp.setTotalNormalDistanceKm(asm.getTotalNormalDistanceKm());
			asmtTemp.setTotalIntensiveDistanceKm(asm
					.getTotalIntensiveDistanceKm());

			asmtTemp.setTotalDistanceMiles(asm.getTotalDistanceMiles());
			asmtTemp.setTotalNormalDistanceMiles(asm
					.getTotalNormalDistanceMiles());
			asmtTemp.setTotalIntensiveDistanceMiles(asm
					.getTotalIntensiveDistanceMiles());

			asmtTemp.setStrideWalkCm(asm.getStrideWalkCm());
			asmtTemp.setStrideRunCm(asm.getStrideRunCm());

			asmtTemp.setDeviceId(asm.getDeviceId());
			// Zero counts as "not sent": BMR, goal, goal unit and calorie goal fall back to the
			// current activity sensor settings, so a real zero from the server is never stored.
			// Those settings must be loaded before this runs.
			if (asm.getBMR() != 0) {
				asmtTemp.setBMR(asm.getBMR());
			} else {
				asmtTemp.setBMR(Constants.currentUserActivitySensorSettings
						.getBMR());
			}
			if (asm.getGoal() != 0) {
				asmtTemp.setGoal(asm.getGoal());
			} else {
				asmtTemp.setGoal(Constants.currentUserActivitySensorSettings
						.getGoal());
			}
			if (asm.getGoalUnit() != 0) {
				asmtTemp.setGoalUnit(asm.getGoalUnit());
			} else {
				asmtTemp.setGoalUnit(Constants.currentUserActivitySensorSettings
						.getGoalUnit());
			}
			if (asm.getCalorieGoal() != 0) {
				asmtTemp.setCalorieGoal(asm.getCalorieGoal());
			} else {
				asmtTemp.setCalorieGoal(Constants.currentUserActivitySensorSettings
						.getCalorieGoal());
			}
			asmtTemp.setIsPartiallyTransferData(asm.isIsPartiallyTransferData());

			asmtTemp.setComment(asm.getComment());
			String strCreatedDate_DATETIME = null;
			// Optional dates are converted only when present, so a null stays unset instead of
			// being formatted.
			if (asm.getCreatedDate() != null) {
				Date measurementDate = null;
				try {
					measurementDate = simpleDateFormat.parse(asm
							.getCreatedDate());

				} catch (ParseException e) {
					e.printStackTrace();
				}
				strCreatedDate_DATETIME = simpleDateFormat1
						.format(measurementDate);
				asmtTemp.setCreatedDate(strCreatedDate_DATETIME);
			}
			String strUpdatedDate_DATETIME = null;
			if (asm.getUpdatedDate() != null) {
				Date measurementDate = null;
				try {
					measurementDate = simpleDateFormat.parse(asm
							.getUpdatedDate());

				} catch (ParseException e) {
					e.printStackTrace();
				}
				strUpdatedDate_DATETIME = simpleDateFormat1
						.format(measurementDate);
				asmtTemp.setUpdatedDate(strUpdatedDate_DATETIME);
			}
			asmtTemp.setIsDeleted(asm.isIsDeleted());
			asmtTemp.setRevision(asm.getRevision());
			
			String strDeletedDate_DATETIME = null;
			if (asm.getDeletedDate() != null) {
				Date measurementDate = null;
				try {
					measurementDate = simpleDateFormat.parse(asm
							.getDeletedDate());

				} catch (ParseException e) {
					e.printStackTrace();
				}
				strDeletedDate_DATETIME = simpleDateFormat1
						.format(measurementDate);
				asmtTemp.setDeletedDate(strDeletedDate_DATETIME);

			}
			
			if (asm.getGlobalTime() != null) {
				// Keeps the first 19 characters, the "yyyy-MM-ddTHH:mm:ss" part, dropping
				// fractions and any zone suffix. A shorter string throws
				// StringIndexOutOfBoundsException.
				asmtTemp.setGlobalTime(asm.getGlobalTime().substring(0, 19));
			}

			if (asm.getSource() != null) {
				asmtTemp.setSource(asm.getSource());
			}
			if (asm.getUpdatedSource() != null) {
				asmtTemp.setUpdatedSource(asm.getUpdatedSource());
			}
			newASMeasurements.add(asmtTemp);
		}
		return newASMeasurements;
	}

	private ArrayList<ASMeasurementDetail> parseASMeasurementDetails(
			ArrayList<ASMeasurementDetail> arrayList) {
		ArrayList<ASMeasurementDetail> newASMeasurementDetails = new ArrayList<>();
		for (ASMeasurementDetail asmd : arrayList) {
			ASMeasurementDetail asmdTemp = new ASMeasurementDetail();
			asmdTemp.setASMeasurementDetailId(asmd.getASMeasurementDetailId());
			asmdTemp.setASMeasurementID(asmd.getASMeasurementId());
			// Ownership is reassigned to the current user, as for measurements.
			asmdTemp.setUserId(Constants.USER_ID);

			SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
					"yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
			SimpleDateFormat simpleDateFormat1 = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss", Locale.getDefault());
			String measurementDateStr = null;
			Date measurementDate = null;
			try {
				measurementDate = simpleDateFormat
						.parse(asmd.getMeasurementDate());

			} catch (ParseException e) {
				e.printStackTrace();
			}
			measurementDateStr = simpleDateFormat1.format(measurementDate);
			asmdTemp.setMeasurementDate(measurementDateStr);
			String measurementTimeStr = null;
			Date measurementTime = null;
			try {
				// The combined date-time takes precedence over the bare time and is cut to 19
				// characters before parsing. The bare time must itself follow the full 'T' pattern
				// to parse.
				if (asmd.getMeasurementTimeWithDate() != null) {
					measurementTime = simpleDateFormat.parse(asmd
							.getMeasurementTimeWithDate().substring(0, 19));
				} else if (asmd.getMeasurementTime() != null) {
					measurementTime = simpleDateFormat.parse(asmd
							.getMeasurementTime());
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}
			measurementTimeStr = simpleDateFormat1.format(measurementTime);
			asmdTemp.setMeasurementTime(measurementTimeStr);

			asmdTemp.setNormalDuration(asmd.getNormalDuration());
			asmdTemp.setIntensiveDuration(asmd.getIntensiveDuration());
			asmdTemp.setStepWalked(asmd.getStepWalked());
			asmdTemp.setStepRun(asmd.getStepRun());
			asmdTemp.setDeviceId(asmd.getDeviceId());
			if (asmd.getComment() != null) {
				asmdTemp.setComment(asmd.getComment());
			}
			asmdTemp.setIncludeInGraph(asmd.isIncludeInGraph());
			asmdTemp.setIsAddedManually(asmd.isIsAddedManually());
			asmdTemp.setIsUpdatedManually(asmd.isIsUpdatedManually());
			String strCreatedDate_DATETIME = null;
			if (asmd.getCreatedDate() != null) {
				Date createdDate = null;
				try {
					createdDate = simpleDateFormat.parse(asmd
							.getCreatedDate());

				} catch (ParseException e) {
					e.printStackTrace();
				}
				strCreatedDate_DATETIME = simpleDateFormat1
						.format(createdDate);
				asmdTemp.setCreatedDate(strCreatedDate_DATETIME);
			}
			String strUpdatedDate_DATETIME = null;
			if (asmd.getUpdatedDate() != null) {
				Date updatedDate = null;
				try {
					updatedDate = simpleDateFormat.parse(asmd
							.getUpdatedDate());

				} catch (ParseException e) {
					e.printStackTrace();
				}
				strUpdatedDate_DATETIME = simpleDateFormat1
						.format(updatedDate);
				asmdTemp.setUpdatedDate(strUpdatedDate_DATETIME);
			}
			asmdTemp.setRevision(asmd.getRevision());
			
			String strDeletedDate_DATETIME = null;
			if(asmd.getDeletedDate() != null){
				Date deletedDate = null;
				try{
					deletedDate = simpleDateFormat.parse(asmd.getDeletedDate());
				}catch(ParseException e){
					e.printStackTrace();
				}
				strDeletedDate_DATETIME = simpleDateFormat1.format(deletedDate);
				asmdTemp.setDeletedDate(strDeletedDate_DATETIME);
			}
			asmdTemp.setIsDeleted(asmd.isIsDeleted());
			if (asmd.getGlobalTime() != null) {
				asmdTemp.setGlobalTime(asmd.getGlobalTime().substring(0, 19));
			}
			if (asmd.getSource() != null) {
				asmdTemp.setSource(asmd.getSource());
			}
			if (asmd.getUpdatedSource() != null) {
				asmdTemp.setUpdatedSource(asmd.getUpdatedSource());
			}
			newASMeasurementDetails.add(asmdTemp);
		}
		return newASMeasurementDetails;
	}

	/**
	 * Field-by-field copy of server settings. Dates are kept in the server's format, unlike
	 * measurement dates, which are reformatted.
	 */
	private ActivitySensorSettings parseActivitySensorSettingsFromJSONData(ActivitySensorSettings asSettings) {
		ActivitySensorSettings ass = new ActivitySensorSettings();
		ass.setGoalSteps(asSettings.getGoalSteps());
		ass.setStrideWalkCM(asSettings.getStrideWalkCM());
		ass.setStrideWalkFt(asSettings.getStrideWalkFt());
		ass.setStrideWalkInch(asSettings.getStrideWalkInch());
		ass.setStrideRunCM(asSettings.getStrideRunCM());
		ass.setStrideRunFt(asSettings.getStrideRunFt());
		ass.setStrideRunInch(asSettings.getStrideRunInch());
		ass.setWeightPound(asSettings.getWeightPound());
		ass.setWeightKg(asSettings.getWeightKg());
		ass.setGoalSleep(asSettings.getGoalSleep());
		ass.setAlarmHour(asSettings.getAlarmHour());
		ass.setAlarmMinute(asSettings.getAlarmMinute());
		ass.setGoalUnit(asSettings.getGoalUnit());
		ass.setBMR(asSettings.getBMR());
		ass.setCalorieBurnedPerStep(asSettings.getCalorieBurnedPerStep());
		ass.setActiveMode(asSettings.getActiveMode());
		ass.setAlarmStatus(asSettings.getAlarmStatus());
		ass.setOver100PctGoal(asSettings.getOver100PctGoal());
		ass.setCalorieGoal(asSettings.getCalorieGoal());
		// A missing MAC address becomes an empty string, so the copied value is never null.
		if (asSettings.getMacAddress() != null) {
			ass.setMacAddress(asSettings.getMacAddress());
		} else {
			ass.setMacAddress("");
		}

		ass.setRevision(asSettings.getRevision());
		ass.setRevisionCount(asSettings.getRevisionCount());
		
		// Null optional fields are skipped so the new object's defaults are kept.
		if(asSettings.getCreatedDate() != null){
			ass.setCreatedDate(asSettings.getCreatedDate());
		}
		if(asSettings.getUpdatedDate() != null){
			ass.setUpdatedDate(asSettings.getUpdatedDate());
		}
		if(asSettings.getDeletedDate() != null){
			ass.setDeletedDate(asSettings.getDeletedDate());
		}
		
		if(asSettings.getGlobalTime() != null){
			ass.setGlobalTime(asSettings.getGlobalTime());
		}
		if(asSettings.getUpdatedSource() != null){
			ass.setUpdatedSource(asSettings.getUpdatedSource());
		}
		if(asSettings.getSource() != null){
			ass.setSource(asSettings.getSource());
		}

		return ass;
	}
	
	/**
	 * Same copy rules as the activity sensor settings; only the target and revision fields are
	 * always copied.
	 */
	private WaterSettings parseWatertSettingsFromJSONData(WaterSettings waterSettings) {
		WaterSettings ws = new WaterSettings();
		ws.setTargetWater(waterSettings.getTargetWater());
		ws.setRevision(waterSettings.getRevision());
		ws.setRevisionCount(waterSettings.getRevisionCount());
		if(waterSettings.getCreatedDate() != null){
			ws.setCreatedDate(waterSettings.getCreatedDate());
		}
		if(waterSettings.getUpdatedDate() != null){
			ws.setUpdatedDate(waterSettings.getUpdatedDate());
		}
		if(waterSettings.getDeletedDate() != null){
			ws.setDeletedDate(waterSettings.getDeletedDate());
		}
		if(waterSettings.getGlobalTime() != null){
			ws.setGlobalTime(waterSettings.getGlobalTime());
		}
		if(waterSettings.getUpdatedSource() != null){
			ws.setUpdatedSource(waterSettings.getUpdatedSource());
		}
		if(waterSettings.getSource() != null){
			ws.setSource(waterSettings.getSource());
		}
		return ws;
	}
	
	/**
	 * Same copy rules. The kg and lb targets are both copied as given; neither is derived from the
	 * other.
	 */
	private WeightSettings parseWeightSettingsFromJSONData(WeightSettings weightSettings) {
		WeightSettings ws = new WeightSettings();
		ws.setTargetWeightKG(weightSettings.getTargetWeightKG());
		ws.setTargetWeightLB(weightSettings.getTargetWeightLB());
		ws.setRevision(weightSettings.getRevision());
		ws.setRevisionCount(weightSettings.getRevisionCount());
		if(weightSettings.getCreatedDate() != null){
			ws.setCreatedDate(weightSettings.getCreatedDate());
		}
		if(weightSettings.getUpdatedDate() != null){
			ws.setUpdatedDate(weightSettings.getUpdatedDate());
		}
		if(weightSettings.getDeletedDate() != null){
			ws.setDeletedDate(weightSettings.getDeletedDate());
		}
		if(weightSettings.getGlobalTime() != null){
			ws.setGlobalTime(weightSettings.getGlobalTime());
		}
		if(weightSettings.getUpdatedSource() != null){
			ws.setUpdatedSource(weightSettings.getUpdatedSource());
		}
		if(weightSettings.getSource() != null){
			ws.setSource(weightSettings.getSource());
		}
		return ws;
	}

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
        cursor.close();
        DatabaseManager.getInstance().closeDatabase();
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
        cursor.close();
        DatabaseManager.getInstance().closeDatabase();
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
        cursor.close();
        DatabaseManager.getInstance().closeDatabase();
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
        cursor.close();
        DatabaseManager.getInstance().closeDatabase();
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
        cursor.close();
        DatabaseManager.getInstance().closeDatabase();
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
     * Holds a single listener. A later call replaces the earlier one, and null clears it.
     */
    public void setSyncIntervalTimeListener(SyncIntervalTime syncIntervalTime)
    {
        this.syncIntervalTime = syncIntervalTime;
    }

}
