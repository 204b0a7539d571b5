/*
 * Carries one glucose reading between the sync download, the record generator and the upload, with
 * no logic beyond getters and setters. Gson fills the private fields straight from the JSON keys
 * without calling the setters, while code that builds a record calls the setters one by one. Keys
 * absent from the JSON leave numbers at zero, booleans false and strings null. The read-only
 * fields can only be filled by Gson. These are the group from hBA1c to SerialNumber, plus
 * DeviceDuration and Revision.
 */
package com.obbetia.connect.healthmanager.core.json;

/**
 * One blood glucose measurement as the sync download sends it and the record generator builds it
 * (Gson target; field names are the JSON keys: the GlucoseMeasurements columns, with
 * SugarLevelMgDL/SugarLevelMMOLL for SugarLevel_mgdl/_mmol and MeasurementTimeWithDate and
 * DeviceDuration as the upload writes them).
 */
public class GlucoseMeasurements {

    /**
     * Zero when unset, as for every int field here, so a zero id cannot be told apart from a
     * missing one.
     */
    private int GlucoseMeasurementID;
    private int UserId;
    private String MeasurementDate;
    private String MeasurementTime;
    /**
     * Kept apart from MeasurementDate and MeasurementTime, and setting one does not update the
     * others. A builder must fill all three so that they agree.
     */
    private String MeasurementTimeWithDate;
    /**
     * Both units are stored as given and nothing here converts between them. For example, a caller
     * that sets only 100.0 mg/dL still reads 0.0 back from getSugarLevelMMOLL.
     */
    private double SugarLevelMgDL;
    private double SugarLevelMMOLL;
    private int Marking;
    private String Comment;
    /**
     * The lower-case h is part of the JSON key, so the field name must stay hBA1c for Gson to fill
     * it.
     */
    private double hBA1c;
    private double BreadUnits;
    private double Insulin;
    private double InsulinLong;
    private String SerialNumber;
    private int DeviceId;
    private int DeviceClassDurationSettingId;
    private String DeviceDuration;
    private int DeviceClientRelationshipId;
    /**
     * When the key is missing from the download, isIncludeInGraph returns false, as do the other
     * boolean getters.
     */
    private boolean IncludeInGraph;
    private boolean IsAddedManually;
    private boolean IsUpdatedManually;
    private String CreatedDate;
    private String UpdatedDate;
    private int Revision;
    private int RevisionCount;
    private String DeletedDate;
    private boolean IsDeleted;
    private String GlobalTime;
    /**
     * IsNewRecord has a setter so that a builder can mark a record. A downloaded record without
     * the key reads as false.
     */
    private boolean IsNewRecord;
    /**
     * MeasurementMedicationRef names a glucose reading by a Source string in
     * GlucoseMeasurementRecordSource, so this value is what a medication link matches against.
     */
    private String Source;
    private String UpdatedSource;

    public int getGlucoseMeasurementID() {
        return GlucoseMeasurementID;
    }

    public void setGlucoseMeasurementID(int glucoseMeasurementID) {
        this.GlucoseMeasurementID = glucoseMeasurementID;
    }

    public int getUserId() {
        return UserId;
    }

    public void setUserId(int userId) {
        this.UserId = userId;
    }

    public String getMeasurementDate() {
        return MeasurementDate;
    }

    public void setMeasurementDate(String measurementDate) {
        this.MeasurementDate = measurementDate;
    }

    public String getMeasurementTime() {
        return MeasurementTime;
    }

    public void setMeasurementTime(String measurementTime) {
        this.MeasurementTime = measurementTime;
    }

    public String getMeasurementTimeWithDate() {
        return MeasurementTimeWithDate;
    }

    public void setMeasurementTimeWithDate(String measurementTimeWithDate) {
        this.MeasurementTimeWithDate = measurementTimeWithDate;
    }

    public double getSugarLevelMgDL() {
        return SugarLevelMgDL;
    }

    public void setSugarLevelMgDL(double sugarLevelMgDL) {
        this.SugarLevelMgDL = sugarLevelMgDL;
    }

    public double getSugarLevelMMOLL() {
        return SugarLevelMMOLL;
    }

    public void setSugarLevelMMOLL(double sugarLevelMMOLL) {
        this.SugarLevelMMOLL = sugarLevelMMOLL;
    }

    public int getMarking() {
        return Marking;
    }

    public void setMarking(int marking) {
        this.Marking = marking;
    }

    public String getComment() {
        return Comment;
    }

    public void setComment(String comment) {
        this.Comment = comment;
    }

    public double gethBA1c() {
        return hBA1c;
    }

    public double getBreadUnits() {
        return BreadUnits;
    }

    public double getInsulin() {
        return Insulin;
    }

    public double getInsulinLong() {
        return InsulinLong;
    }

    public String getSerialNumber() {
        return SerialNumber;
    }

    public int getDeviceId() {
        return DeviceId;
    }

    public void setDeviceId(int deviceId) {
        this.DeviceId = deviceId;
    }

    public int getDeviceClassDurationSettingId() {
        return DeviceClassDurationSettingId;
    }

    public void setDeviceClassDurationSettingId(int deviceClassDurationSettingId) {
        this.DeviceClassDurationSettingId = deviceClassDurationSettingId;
    }

    public String getDeviceDuration() {
        return DeviceDuration;
    }

    public int getDeviceClientRelationshipId() {
        return DeviceClientRelationshipId;
    }

    public void setDeviceClientRelationshipId(int deviceClientRelationshipId) {
        this.DeviceClientRelationshipId = deviceClientRelationshipId;
    }

    public boolean isIncludeInGraph() {
        return IncludeInGraph;
    }

    public void setIncludeInGraph(boolean includeInGraph) {
        this.IncludeInGraph = includeInGraph;
    }

    public boolean isIsAddedManually() {
        return IsAddedManually;
    }

    public void setIsAddedManually(boolean isAddedManually) {
        this.IsAddedManually = isAddedManually;
    }

    public boolean isIsUpdatedManually() {
        return IsUpdatedManually;
    }

    public void setIsUpdatedManually(boolean isUpdatedManually) {
        this.IsUpdatedManually = isUpdatedManually;
    }

    public String getCreatedDate() {
        return CreatedDate;
    }

    public void setCreatedDate(String createdDate) {
        this.CreatedDate = createdDate;
    }

    public String getUpdatedDate() {
        return UpdatedDate;
    }

    public void setUpdatedDate(String updatedDate) {
        this.UpdatedDate = updatedDate;
    }

    public int getRevision() {
        return Revision;
    }

    public void setRevisionCount(int revisionCount) {
        this.RevisionCount = revisionCount;
    }

    public String getDeletedDate() {
        return DeletedDate;
    }

    public void setDeletedDate(String deletedDate) {
        this.DeletedDate = deletedDate;
    }

    public boolean isIsDeleted() {
        return IsDeleted;
    }

    public void setIsDeleted(boolean isDeleted) {
        this.IsDeleted = isDeleted;
    }

    public String getGlobalTime() {
        return GlobalTime;
    }

    public void setGlobalTime(String globalTime) {
        this.GlobalTime = globalTime;
    }

    public boolean isIsNewRecord() {
        return IsNewRecord;
    }

    public void setIsNewRecord(boolean isNewRecord) {
        this.IsNewRecord = isNewRecord;
    }

    public String getSource() {
        return Source;
    }

    public void setSource(String source) {
        this.Source = source;
    }

    public String getUpdatedSource() {
        return UpdatedSource;
    }

    public void setUpdatedSource(String updatedSource) {
        this.UpdatedSource = updatedSource;
    }
}
