package com.cydezo.healthcoach.settings;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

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
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.core.util.Enumeration;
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
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Applies a downloaded synchronization response to the local database, the shared Constants state
 * and the shared preferences. It posts UI refresh events once both the download and the upload
 * have finished.
 */
public class Synchronization {

    /**
     * This flag is static, so one value is shared by every instance and every caller.
     */
    public static boolean IsNewPopupOnAppStartRecordFound = false;
    private final Logger log = LoggerFactory.getLogger(Synchronization.class);
    private final String TAG = Synchronization.class.getSimpleName();
    /**
     * These are table names written to the sync history. Obbetia devices are recorded under
     * "AppDevices".
     */
    private String sync_ObbetiaDevices = "AppDevices";
    private String sync_DeviceClientDetails = "DeviceClientDetails";
    private String sync_DeviceClientRelationship = "DeviceClientRelationship";
    /**
     * The two completion flags gate the final refresh. uploadStatus selects the status written to
     * the sync history.
     */
    private boolean downloadComplete;
    private boolean uploadComplete;
    private boolean uploadStatus;
    private Context context = null;
    private SharedPreferences SharedPreferencesSynchronizationPopupChanges = null;
    private DeviceDataHelper deviceDataHelper = null;
    private BlutDruckDataHelper bloodPressureDataHelper = null;
    private GewichtDataHelper scaleDataHelper = null;
    private GlucoseDataHelper glucoseDataHelper = null;
    private SettingsDataHelper settingsDataHelper = null;
    private ActivitySensorDataHelper activitySensorDataHelper = null;
    private SleepDataHelper sleepDataHelper = null;
    private DeviceClassInfoDataHelper deviceClassInfoDataHelper = null;
    private CommonDataHelper commonDataHelper = null;
    private PulseDataHelper pulseDataHelper = null;
    private TemperatureDataHelper temperatureDataHelper = null;
    private WaterDataHelper waterDataHelper = null;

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
                    // Every parsed detail is added to every sleep master in this loop, with no ID
                    // match, so each master carries the full detail list when the helpers below
                    // write it.
                    sleepMeasurements.getSleepDetails().add(sleepDetails);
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
                // Mode 0 is Context.MODE_PRIVATE.
                SharedPreferences sharedPreferencesConnection = context.getSharedPreferences("ConnectionPreferences", 0);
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

}
