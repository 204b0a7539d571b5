/*
 * Holds one water-intake record as plain fields: glasses consumed against a target, measurement
 * date and time as text, and bookkeeping for source, user, device, revision, creation, update,
 * deletion and a global time. Every field is public, and each has a getter and setter that read or
 * write it directly with no checks or conversion, so direct access and the accessors reach the
 * same state.
 */
package com.dalnenor.bleapi;

public class WaterMeasurement {

    /**
     * The record key, like every int field here, stays 0 on a new instance until a setter runs.
     */
    public int WaterMeasurementID;
    public int UserId;
    /**
     * Dates and times are kept as strings; nothing in this class checks or converts their format.
     */
    public String MeasurementDate;
    public String MeasurementTime;
    public String Source;
    /**
     * No rule links GlassesConsumed to TargetGlasses; either may exceed the other or be negative.
     */
    public int GlassesConsumed;
    public int TargetGlasses;
    /**
     * Boolean fields start as false on a new instance.
     */
    public boolean IncludeInGraph;
    public boolean IsAddedManually;
    public boolean IsUpdatedManually;
    public int DeviceId;
    public String CreatedDate;
    public String UpdatedDate;
    public int Revision;
    public String DeletedDate;
    public boolean IsDeleted;
    public String GlobalTime;
    public boolean IsNewRecord;
    public String UpdatedSource;

    public int getWaterMeasurementID() {

        return WaterMeasurementID;
    }

    public void setWaterMeasurementID(int waterMeasurementID) {

        WaterMeasurementID = waterMeasurementID;
    }

    public int getUserId() {

        return UserId;
    }

    public void setUserId(int userId) {

        UserId = userId;
    }

    public String getMeasurementDate() {

        return MeasurementDate;
    }

    public void setMeasurementDate(String measurementDate) {

        MeasurementDate = measurementDate;
    }

    public String getMeasurementTime() {

        return MeasurementTime;
    }

    public void setMeasurementTime(String measurementTime) {

        MeasurementTime = measurementTime;
    }

    public int getGlassesConsumed() {

        return GlassesConsumed;
    }

    public void setGlassesConsumed(int glassesConsumed) {

        GlassesConsumed = glassesConsumed;
    }

    public int getTargetGlasses() {

        return TargetGlasses;
    }

    public void setTargetGlasses(int targetGlasses) {

        TargetGlasses = targetGlasses;
    }

    public boolean isIncludeInGraph() {

        return IncludeInGraph;
    }

    public void setIncludeInGraph(boolean includeInGraph) {

        IncludeInGraph = includeInGraph;
    }

    /**
     * The boolean accessors drop the Is prefix from the field name, so isAddedManually and
     * setAddedManually both reach IsAddedManually.
     */
    public boolean isAddedManually() {

        return IsAddedManually;
    }

    public void setAddedManually(boolean addedManually) {

        IsAddedManually = addedManually;
    }

    public boolean isUpdatedManually() {

        return IsUpdatedManually;
    }

    public void setUpdatedManually(boolean updatedManually) {

        IsUpdatedManually = updatedManually;
    }

    public int getDeviceId() {

        return DeviceId;
    }

    public void setDeviceId(int deviceId) {

        DeviceId = deviceId;
    }

    public String getCreatedDate() {

        return CreatedDate;
    }

    public void setCreatedDate(String createdDate) {

        CreatedDate = createdDate;
    }

    public String getUpdatedDate() {

        return UpdatedDate;
    }

    public void setUpdatedDate(String updatedDate) {

        UpdatedDate = updatedDate;
    }

    public int getRevision() {

        return Revision;
    }

    public void setRevision(int revision) {

        Revision = revision;
    }

    public String getDeletedDate() {

        return DeletedDate;
    }

    public void setDeletedDate(String deletedDate) {

        DeletedDate = deletedDate;
    }

    /**
     * Reports only the flag; DeletedDate is separate and is not consulted or set here.
     */
    public boolean isDeleted() {

        return IsDeleted;
    }

    public void setDeleted(boolean deleted) {

        IsDeleted = deleted;
    }

    public String getGlobalTime() {

        return GlobalTime;
    }

    public void setGlobalTime(String globalTime) {

        GlobalTime = globalTime;
    }

    public boolean isNewRecord() {

        return IsNewRecord;
    }

    /**
     * Only stores the value; no code in this class sets the flag by itself.
     */
    public void setNewRecord(boolean newRecord) {

        IsNewRecord = newRecord;
    }

    public String getUpdatedSource() {

        return UpdatedSource;
    }

    public void setUpdatedSource(String updatedSource) {

        UpdatedSource = updatedSource;
    }

    public String getSource() {

        return Source;
    }

    public void setSource(String source) {

        Source = source;
    }
}
