/*
 * Holds one activity sensor reading as plain fields, each read or written by a single accessor
 * with no checks or conversion, so values keep the units and string formats the caller gives them.
 * New objects start with Java defaults: zero counts and durations, false flags and null strings,
 * until a setter or the JSON mapping fills them.
 */
package com.obbetia.connect.healthmanager.core.json;

/**
 * One activity sensor reading of a measurement day (steps walked and run, normal and intensive
 * duration), as listed in core.json.ASMeasurement (field names are the JSON keys and the
 * ASMeasurementDetails columns).
 */
public class ASMeasurementDetail {

    /**
     * Record key. getASMeasurementID and getASMeasurementId both return this same field, so
     * callers using either spelling see the same value, and setASMeasurementId is the only writer.
     */
    private int ASMeasurementID;
    private int UserId;
    /**
     * Date and time are separate strings and nothing here parses or checks them, so a caller that
     * needs one moment must combine both.
     */
    private String MeasurementDate;
    private String MeasurementTime;
    /**
     * Walked and run steps are kept apart and this class computes no total, so any step sum is
     * left to the caller.
     */
    private int StepWalked;
    private int StepRun;
    /**
     * Both durations are plain ints with no unit conversion here, and they stay independent of the
     * step counts.
     */
    private int NormalDuration;
    private int IntensiveDuration;
    private String Comment;
    /**
     * Starts false on a new object, so a reading created in code stays false until
     * setIncludeInGraph(true) is called.
     */
    private boolean IncludeInGraph;
    /**
     * The two manual flags are set independently, and nothing here keeps them consistent with each
     * other or with Source.
     */
    private boolean IsAddedManually;
    private boolean IsUpdatedManually;
    private int DeviceId;
    private boolean IsDeleted;
    private String CreatedDate;
    private String GlobalTime;
    private String Source;

    public int getASMeasurementID() {
        return ASMeasurementID;
    }

    public int getASMeasurementId() {
        return ASMeasurementID;
    }

    public void setASMeasurementId(int aSMeasurementId) {
        this.ASMeasurementID = aSMeasurementId;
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

    public int getDeviceId() {
        return DeviceId;
    }

    public void setDeviceId(int deviceId) {
        this.DeviceId = deviceId;
    }

    public void setIsDeleted(boolean isDeleted) {
        this.IsDeleted = isDeleted;
    }

    public String getCreatedDate() {
        return CreatedDate;
    }

    public void setCreatedDate(String createdDate) {
        this.CreatedDate = createdDate;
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
}
