/*
 * Collects the many record lists one synchronization exchange can carry, one field per kind of
 * record, plus a record count and a single UploadDataCounts object. Nothing is created up front:
 * every list and objSyncDownload stays null and TotalProcessRecordsCounts stays 0 until a setter
 * or same-package code assigns them, so readers must handle null for any kind that was not filled.
 * Each setter keeps the reference it is given and each getter hands back that same list, so
 * callers share the held lists. No method here validates, copies or combines them.
 */
package com.obbetia.connect.healthmanager.core.json;

import com.dalnenor.bleapi.enums.POMeasurements;

import java.util.ArrayList;

/**
 * Fields are package-private rather than private, so classes in this package can read and assign
 * them without going through the accessors.
 */
public class SynchronizationResponse {

    /**
     * Plain int, so an unset count reads as 0, not null; nothing here ties it to the sizes of the
     * lists.
     */
    int TotalProcessRecordsCounts;

    /**
     * Lists are declared as ArrayList rather than List, so the setters accept only ArrayList
     * instances.
     */
    ArrayList<GlucoseInfo> glucoseInfo;

    ArrayList<BPInfo> bpInfo;

    ArrayList<LookupDetails> lookupDetails;

    ArrayList<ScaleInfo> scaleInfo;

    ArrayList<ProductOverview> productOverview;

    ArrayList<ProductOverviewDetails> productOverviewDetails;

    ArrayList<BPMeasurements> bpMeasurement;

    ArrayList<GlucoseMeasurements> glucoseMeasurement;

    ArrayList<ScaleMeasurement> scaleMeasurement;

    ArrayList<Devices> devices;

    ArrayList<LookUpMaster> lookupMaster;

    ArrayList<AppConfig> appConfig;

    ArrayList<UserDetails> userDetails;

    ArrayList<UserDevices> userDevices;

    ArrayList<MasterMedication> medicationsMaster;

    ArrayList<Settings> settings;

    ArrayList<Medication> medication;

    /**
     * The field shares its name with its element type MedicationTaken. Where that simple name
     * appears as an expression inside this class it means the field, as in the setter, so a static
     * member of the type would need its full name here.
     */
    ArrayList<MedicationTaken> MedicationTaken;

    ArrayList<DeviceClassDurationSetting> deviceClassDurationSettings;

    ArrayList<GlucoseSettings> glucoseSettings;

    ArrayList<WeightSettings> weightSettings;

    /**
     * The full names tie these lists to the com.dalnenor.bleapi classes, whatever same-named class
     * this package may hold.
     */
    ArrayList<com.dalnenor.bleapi.ASMeasurement> asMeasurement;

    ArrayList<com.dalnenor.bleapi.ASMeasurementDetail> asMeasurementDetails;

    /**
     * These two lists use the com.dalnenor.bleapi classes by full name. This package has its own
     * SleepMeasurements and SleepDetails, and a short name would resolve to those, changing which
     * class the list holds.
     */
    ArrayList<com.dalnenor.bleapi.SleepMeasurements> SleepMaster;

    /**
     * In expression position inside this class the simple name SleepDetails means this field, as
     * in setSleepDetails, so no SleepDetails type can be reached there by simple name for static
     * access.
     */
    ArrayList<com.dalnenor.bleapi.SleepDetails> SleepDetails;

    /**
     * Another field named after its element type; the same variable-over-type rule applies to
     * UserProfilePicture, WaterSettings, WaterMeasurements and POMeasurements.
     */
    ArrayList<UserProfilePicture> UserProfilePicture ;

    ArrayList<NotificationInfo> PopupOnAppStart;

    ArrayList<WaterSettings> WaterSettings;

    /**
     * The field name is plural while getWaterMeasurement and setWaterMeasurement are singular, so
     * code that finds this data by field name must use the plural spelling.
     */
    ArrayList<WaterMeasurements> WaterMeasurements;

    ArrayList<ActivitySensorSettings> asSettings;

    /**
     * The field name is singular while getTemperatureMeasurements and setTemperatureMeasurements
     * are plural, the reverse of WaterMeasurements.
     */
    ArrayList<TemperatureMeasurements> TemperatureMeasurement;

    ArrayList<MeasurementMedicationRef> measurementMedicationRef;

    /**
     * Plain string lists kept beside productOverview and productOverviewDetails; nothing here
     * links their entries to those records.
     */
    ArrayList<String> ProductOverviewImageList;

    ArrayList<String> ProductOverviewDetailsImageList;

    ArrayList<DeviceClassInfo> deviceClassInfo;
    /**
     * Holds ASDeviceSettingsForSync entries, a different type from the ActivitySensorSettings in
     * asSettings, so the two lists are not interchangeable.
     */
    ArrayList<ASDeviceSettingsForSync> asDeviceSettings;

    ArrayList<LegalInformation> legalInformation;

    /**
     * The element type comes from the only import in this file, the com.dalnenor.bleapi.enums one;
     * the field reuses the type's name while its accessors spell it getPoMeasurements and
     * setPoMeasurements.
     */
    ArrayList<POMeasurements> POMeasurements;

    ArrayList<DeviceClientDetails> deviceClientDetails;

    ArrayList<DeviceClientRelationship> deviceClientRelationship;
    ArrayList<ObbetiaDevices> obbetiaDevices;

    /**
     * Returns the held list itself, not a copy; adding to it changes what this response holds.
     */
    public ArrayList<MedicationTaken> getMedicationTaken() {
        return MedicationTaken;
    }

    /**
     * Keeps the given reference; passing null clears this kind of record.
     */
    public void setMedicationTaken(ArrayList<MedicationTaken> medicationTaken) {
        MedicationTaken = medicationTaken;
    }

    public ArrayList<com.dalnenor.bleapi.ASMeasurement> getAsMeasurement() {
        return asMeasurement;
    }

    public void setAsMeasurement(ArrayList<com.dalnenor.bleapi.ASMeasurement> asMeasurement) {
        this.asMeasurement = asMeasurement;
    }

    public ArrayList<com.dalnenor.bleapi.ASMeasurementDetail> getAsMeasurementDetails() {
        return asMeasurementDetails;
    }

    public void setAsMeasurementDetails(ArrayList<com.dalnenor.bleapi.ASMeasurementDetail> asMeasurementDetails) {
        this.asMeasurementDetails = asMeasurementDetails;
    }

    /**
     * Returns the library's sleep records, not this package's SleepMeasurements; nothing here
     * converts between the two.
     */
    public ArrayList<com.dalnenor.bleapi.SleepMeasurements> getSleepMaster() {
        return SleepMaster;
    }

    public void setSleepMaster(ArrayList<com.dalnenor.bleapi.SleepMeasurements> sleepMaster) {
        SleepMaster = sleepMaster;
    }

    /**
     * Likewise holds com.dalnenor.bleapi.SleepDetails entries, so code working with this package's
     * SleepDetails cannot take this list as is.
     */
    public ArrayList<com.dalnenor.bleapi.SleepDetails> getSleepDetails() {
        return SleepDetails;
    }

    public void setSleepDetails(ArrayList<com.dalnenor.bleapi.SleepDetails> sleepDetails) {
        SleepDetails = sleepDetails;
    }

    public void setSettings(ArrayList<Settings> settings) {
        this.settings = settings;
    }

    public void setDeviceClassDurationSettings(ArrayList<DeviceClassDurationSetting> deviceClassDurationSettings) {
        this.deviceClassDurationSettings = deviceClassDurationSettings;
    }

    public void setGlucoseSettings(ArrayList<GlucoseSettings> glucoseSettings) {
        this.glucoseSettings = glucoseSettings;
    }

    public void setAsSettings(ArrayList<ActivitySensorSettings> asSettings) {
        this.asSettings = asSettings;
    }

    public void setUserDetails(ArrayList<UserDetails> userDetails) {
        this.userDetails = userDetails;
    }

    public void setDevices(ArrayList<Devices> devices) {
        this.devices = devices;
    }

    public void setScaleMeasurement(ArrayList<ScaleMeasurement> scaleMeasurement) {
        this.scaleMeasurement = scaleMeasurement;
    }

    public void setBpMeasurement(ArrayList<BPMeasurements> bpMeasurement) {
        this.bpMeasurement = bpMeasurement;
    }

    public void setGlucoseMeasurement(ArrayList<GlucoseMeasurements> glucoseMeasurement) {
        this.glucoseMeasurement = glucoseMeasurement;
    }

    public void setMedication(ArrayList<Medication> medication) {
        this.medication = medication;
    }

    public void setUserDevices(ArrayList<UserDevices> userDevices) {
        this.userDevices = userDevices;
    }

    public void setLookupDetails(ArrayList<LookupDetails> lookupDetails) {
        this.lookupDetails = lookupDetails;
    }

    public void setLookupMaster(ArrayList<LookUpMaster> lookupMaster) {
        this.lookupMaster = lookupMaster;
    }

    public void setMedicationsMaster(ArrayList<MasterMedication> medicationsMaster) {
        this.medicationsMaster = medicationsMaster;
    }

    public void setBpInfo(ArrayList<BPInfo> bpInfo) {
        this.bpInfo = bpInfo;
    }

    public void setGlucoseInfo(ArrayList<GlucoseInfo> glucoseInfo) {
        this.glucoseInfo = glucoseInfo;
    }

    public void setProductOverview(ArrayList<ProductOverview> productOverview) {
        this.productOverview = productOverview;
    }

    public void setProductOverviewDetails(ArrayList<ProductOverviewDetails> productOverviewDetails) {
        this.productOverviewDetails = productOverviewDetails;
    }

    public void setScaleInfo(ArrayList<ScaleInfo> scaleInfo) {
        this.scaleInfo = scaleInfo;
    }

    /**
     * A single object, not a list, declared among the setters; like the lists it stays null until
     * setObjSyncDownload is called.
     */
    UploadDataCounts objSyncDownload;

    public void setObjSyncDownload(UploadDataCounts objSyncDownload) {
        this.objSyncDownload = objSyncDownload;
    }

    public void setMeasurementMedicationRef(ArrayList<MeasurementMedicationRef> measurementMedicationRef) {
        this.measurementMedicationRef = measurementMedicationRef;
    }

    public void setProductOverviewImageList(ArrayList<String> productOverviewImageList) {
        ProductOverviewImageList = productOverviewImageList;
    }

    public void setProductOverviewDetailsImageList(ArrayList<String> productOverviewDetailsImageList) {
        ProductOverviewDetailsImageList = productOverviewDetailsImageList;
    }

    public void setLegalInformation(ArrayList<LegalInformation> legalInformation) {
        this.legalInformation = legalInformation;
    }

    public void setAppConfig(ArrayList<AppConfig> appConfig) {
        this.appConfig = appConfig;
    }

    public void setDeviceClientRelationship(ArrayList<DeviceClientRelationship> deviceClientRelationship) {
        this.deviceClientRelationship = deviceClientRelationship;
    }

    public void setDeviceClientDetails(ArrayList<DeviceClientDetails> deviceClientDetails) {
        this.deviceClientDetails = deviceClientDetails;
    }

    public void setObbetiaDevices(ArrayList<ObbetiaDevices> obbetiaDevices) {
        this.obbetiaDevices = obbetiaDevices;
    }

    /**
     * Sets only the count; no list changes when it is set, and no list change updates it.
     */
    public void setTotalProcessRecordsCounts(int totalProcessRecordsCounts) {
        TotalProcessRecordsCounts = totalProcessRecordsCounts;
    }

    public ArrayList<ObbetiaDevices> getObbetiaDevices() {
        return obbetiaDevices;
    }

    public ArrayList<DeviceClientRelationship> getDeviceClientRelationship() {
        return deviceClientRelationship;
    }

    public ArrayList<DeviceClientDetails> getDeviceClientDetails() {
        return deviceClientDetails;
    }

    public ArrayList<LegalInformation> getLegalInformation() {
        return legalInformation;
    }

    public ArrayList<String> getProductOverviewImageList() {
        return ProductOverviewImageList;
    }

    public ArrayList<String> getProductOverviewDetailsImageList() {
        return ProductOverviewDetailsImageList;
    }

    public ArrayList<MeasurementMedicationRef> getMeasurementMedicationRef() {
        return measurementMedicationRef;
    }

    public ArrayList<GlucoseInfo> getGlucoseInfo() {
        return glucoseInfo;
    }

    public UploadDataCounts getObjSyncDownload() {
        return objSyncDownload;
    }

    public ArrayList<Settings> getSettings() {
        return settings;
    }

    public ArrayList<DeviceClassDurationSetting> getDeviceClassDurationSettings() {
        return deviceClassDurationSettings;
    }

    public ArrayList<GlucoseSettings> getGlucoseSettings() {
        return glucoseSettings;
    }

    public ArrayList<ActivitySensorSettings> getAsSettings() {
        return asSettings;
    }

    public ArrayList<UserDetails> getUserDetails() {
        return userDetails;
    }

    public ArrayList<Devices> getDevices() {
        return devices;
    }

    public ArrayList<ScaleMeasurement> getScaleMeasurement() {
        return scaleMeasurement;
    }

    public ArrayList<BPMeasurements> getBpMeasurement() {
        return bpMeasurement;
    }

    public ArrayList<GlucoseMeasurements> getGlucoseMeasurement() {
        return glucoseMeasurement;
    }

    public ArrayList<Medication> getMedication() {
        return medication;
    }

    public ArrayList<UserDevices> getUserDevices() {
        return userDevices;
    }

    public ArrayList<LookupDetails> getLookupDetails() {
        return lookupDetails;
    }

    public ArrayList<LookUpMaster> getLookupMaster() {
        return lookupMaster;
    }

    public ArrayList<MasterMedication> getMedicationsMaster() {
        return medicationsMaster;
    }

    public ArrayList<BPInfo> getBpInfo() {
        return bpInfo;
    }

    public ArrayList<ProductOverview> getProductOverview() {
        return productOverview;
    }

    public ArrayList<ProductOverviewDetails> getProductOverviewDetails() {
        return productOverviewDetails;
    }

    public ArrayList<ScaleInfo> getScaleInfo() {
        return scaleInfo;
    }

    public ArrayList<AppConfig> getAppConfig() {
        return appConfig;
    }

    public int getTotalProcessRecordsCounts() {
        return TotalProcessRecordsCounts;
    }

    public ArrayList<DeviceClassInfo> getDeviceClassInfo() {
        return deviceClassInfo;
    }

    public void setDeviceClassInfo(ArrayList<DeviceClassInfo> deviceClassInfo) {
        this.deviceClassInfo = deviceClassInfo;
    }

    public ArrayList<ASDeviceSettingsForSync> getAsDeviceSettings() {
        return asDeviceSettings;
    }

    public void setAsDeviceSettings(ArrayList<ASDeviceSettingsForSync> asDeviceSettings) {
        this.asDeviceSettings = asDeviceSettings;
    }


    /**
     * Null until setPoMeasurements or same-package code assigns the field.
     */
    public ArrayList<POMeasurements> getPoMeasurements() {
        return POMeasurements;
    }

    public void setPoMeasurements(ArrayList<POMeasurements> poMeasurements) {
        POMeasurements = poMeasurements;
    }

    public ArrayList<WeightSettings> getWeightSettings() {
        return weightSettings;
    }

    public void setWeightSettings(ArrayList<WeightSettings> weightSettings) {
        this.weightSettings = weightSettings;
    }

    public ArrayList<WaterSettings> getWaterSettings() {
        return WaterSettings;
    }

    public void setWaterSettings(ArrayList<WaterSettings> waterSettings) {
        WaterSettings = waterSettings;
    }

    public ArrayList<TemperatureMeasurements> getTemperatureMeasurements() {
        return TemperatureMeasurement;
    }

    public void setTemperatureMeasurements(ArrayList<TemperatureMeasurements> temperatureMeasurements) {
        TemperatureMeasurement = temperatureMeasurements;
    }

    public ArrayList<WaterMeasurements> getWaterMeasurement() {
        return WaterMeasurements;
    }

    public void setWaterMeasurement(ArrayList<WaterMeasurements> waterMeasurements) {
        WaterMeasurements = waterMeasurements;
    }

    public ArrayList<UserProfilePicture> getUserProfilePicture() {
        return UserProfilePicture;
    }

    /**
     * On the left of this assignment UserProfilePicture is the field, because a variable name wins
     * over the type name in expression position.
     */
    public void setUserProfilePicture(ArrayList<UserProfilePicture> userProfilePicture) {
        UserProfilePicture = userProfilePicture;
    }

    /**
     * Returns NotificationInfo entries; null until setPopupOnAppStart or same-package code assigns
     * the field.
     */
    public ArrayList<NotificationInfo> getPopupOnAppStart() {
        return PopupOnAppStart;
    }

    public void setPopupOnAppStart(ArrayList<NotificationInfo> popupOnAppStart) {
        PopupOnAppStart = popupOnAppStart;
    }
}
