/*
 * Holds one detail row as plain private fields behind getter and setter pairs; each setter stores
 * its argument unchanged, with no checks, conversions or derived values. Until a setter runs, each
 * int field reads 0, each boolean false and each String null. The ASMeasurementId field is the one
 * value with two getter and setter pairs, so a maintainer renaming it must keep both spellings
 * pointing at the same field.
 */
package com.dalnenor.bleapi;

/**
 * One detail row of an activity day (table ASMeasurementDetails): steps walked and run with their
 * normal and intensive durations for one time slot, joined to its day record by ASMeasurementId.
 * Field names are the column names, as in ASMeasurement.
 */
public class ASMeasurementDetail {
    private int ASMeasurementDetailId;
    /**
     * Shared by getASMeasurementId and getASMeasurementID and by both setters, so a value written
     * through one spelling is read back through the other.
     */
    private int ASMeasurementId;
    private int UserId;
    /**
     * MeasurementDate, MeasurementTime and MeasurementTimeWithDate are three independent strings:
     * setting the date or the time never updates the combined value, so whoever fills this row
     * must keep them consistent. No format is enforced here.
     */
    private String MeasurementDate;
    private String MeasurementTime;
    private String MeasurementTimeWithDate;
    /**
     * Durations and step counts are plain ints, and nothing here rejects negative values or checks
     * that they add up.
     */
    private int NormalDuration;
    private int IntensiveDuration;
    private int StepWalked;
    private int StepRun;
    private int DeviceId;
    private String Comment;
    /**
     * IncludeInGraph, IsAddedManually and IsUpdatedManually read false until they are set, so a
     * row built without them counts as left out of the graph and not manually entered.
     */
    private boolean IncludeInGraph;
    private boolean IsAddedManually;
    private boolean IsUpdatedManually;
    private String CreatedDate;
    private String UpdatedDate;
    /**
     * Stays 0 until set; nothing here increments it when other fields change.
     */
    private int Revision;
    /**
     * DeletedDate and IsDeleted are separate: marking the row deleted leaves DeletedDate as it
     * was, and setting a date leaves the flag false.
     */
    private String DeletedDate;
    private boolean IsDeleted;
    /**
     * Kept as a string with no format enforced here; nothing in this class converts it to or from
     * the MeasurementDate or MeasurementTime fields.
     */
    private String GlobalTime;
    /**
     * Source, UpdatedSource and ASMeasurementSource are three independent strings, and setting one
     * never changes the others.
     */
    private String Source;
    private String UpdatedSource;
    private String ASMeasurementSource;

    public int getASMeasurementDetailId() {
        return ASMeasurementDetailId;
    }

    public void setASMeasurementDetailId(int ASMeasurementDetailId) {
        this.ASMeasurementDetailId = ASMeasurementDetailId;
    }

    public int getASMeasurementId() {
        return ASMeasurementId;
    }

    /**
     * getASMeasurementID/setASMeasurementID are the same value under the spelling of the
     * ASMeasurementID column.
     */
    public int getASMeasurementID() {
        return ASMeasurementId;
    }

    public void setASMeasurementID(int ASMeasurementId) {
        this.ASMeasurementId = ASMeasurementId;
    }

    /**
     * Writes the same field as setASMeasurementID, so calling both leaves whichever value was
     * written last.
     */
    public void setASMeasurementId(int ASMeasurementId) {
        this.ASMeasurementId = ASMeasurementId;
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

    public int getNormalDuration() {
        return NormalDuration;
    }

    public void setNormalDuration(int normalDuration) {
        this.NormalDuration = normalDuration;
    }

    public int getIntensiveDuration() {
        return IntensiveDuration;
    }

    public void setIntensiveDuration(int intensiveDuration) {
        this.IntensiveDuration = intensiveDuration;
    }

    public int getStepWalked() {
        return StepWalked;
    }

    public void setStepWalked(int stepWalked) {
        this.StepWalked = stepWalked;
    }

    public int getStepRun() {
        return StepRun;
    }

    public void setStepRun(int stepRun) {
        this.StepRun = stepRun;
    }

    public int getDeviceId() {
        return DeviceId;
    }

    public void setDeviceId(int deviceId) {
        this.DeviceId = deviceId;
    }

    public String getComment() {
        return Comment;
    }

    public void setComment(String comment) {
        this.Comment = comment;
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

    public void setRevision(int revision) {
        this.Revision = revision;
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

    public String getASMeasurementSource() {
        return ASMeasurementSource;
    }

    public void setASMeasurementSource(String ASMeasurementSource) {
        this.ASMeasurementSource = ASMeasurementSource;
    }
}
