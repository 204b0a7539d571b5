/*
 * Holds one temperature reading with its identifiers, timestamps, sync flags and both Celsius and
 * Fahrenheit values, exposed through plain getters and setters. Nothing is computed or validated:
 * each setter stores its argument as is and each getter returns the stored field, so keeping
 * related fields consistent is up to the caller.
 */
package com.dalnenor.bleapi;

public class TemperatureMeasurement {

    /**
     * Fields keep Java defaults until set: 0 for the ints, 0.0 for the doubles, false for the
     * booleans and null for the Strings.
     */
    private int TemperatureMeasurementID;
    private int UserId;
    private int DeviceId;
    private int DeviceClientRelationshipId;
    private int Revision;
    /**
     * Dates and times are kept as text with no parsing, so whatever format the caller supplies is
     * stored and returned unchanged.
     */
    private String Datetime;
    private String CreatedDate;
    private String GlobalTime;
    private String Date;
    private String UpdatedDate;
    private String DeletedDate;
    private String Source;
    private String Comment;
    private String UpdatedSource;
    private boolean IncludeInGraph;
    private boolean IsNewRecord;
    private boolean IsAddedManually;
    private boolean IsUpdatedManually;
    private boolean IsDeleted;
    private boolean IsPartiallyTransferData;
    /**
     * Fahrenheit and Celsius are independent fields; a reading given 37.0 through setCelsius still
     * reports 0.0 from getFahrenheit until setFahrenheit is called.
     */
    private double Fahrenheit;
    private double Celsius;
    /**
     * A bare int with no range check; setMeasurementType accepts any value.
     */
    private int MeasurementType;
    /**
     * A stored flag, not derived from either temperature; it stays false unless setHasFever is
     * called.
     */
    private boolean HasFever;
    /**
     * Kept apart from Datetime and Date; no setter keeps these four strings in step.
     */
    private String MeasurementDate;
    private String MeasurementTime;

    /**
     * Returns only the stored flag, so a record whose Celsius is set to 39.0 still returns false
     * here until setHasFever(true) is called.
     */
    public boolean getHasFever(){
        return HasFever;
    }

    public int getTemperatureMeasurementID() {
        return TemperatureMeasurementID;
    }

    public void setTemperatureMeasurementID(int value) {
        TemperatureMeasurementID = value;
    }

    public int getUserId() {
        return UserId;
    }

    public void setUserId(int value) {
        UserId = value;
    }

    public int getDeviceId() {
        return DeviceId;
    }

    public void setDeviceId(int value) {
        DeviceId = value;
    }

    public int getDeviceClientRelationshipId() {
        return DeviceClientRelationshipId;
    }

    public void setDeviceClientRelationshipId(int value) {
        DeviceClientRelationshipId = value;
    }

    public int getRevision() {
        return Revision;
    }

    public void setRevision(int value) {
        Revision = value;
    }

    public String getDatetime() {
        return Datetime;
    }

    public void setDatetime(String value) {
        Datetime = value;
    }

    public String getCreatedDate() {
        return CreatedDate;
    }

    public void setCreatedDate(String value) {
        CreatedDate = value;
    }

    public String getGlobalTime() {
        return GlobalTime;
    }

    public void setGlobalTime(String value) {
        GlobalTime = value;
    }

    public String getDate() {
        return Date;
    }

    public void setDate(String value) {
        Date = value;
    }

    public String getUpdatedDate() {
        return UpdatedDate;
    }

    public void setUpdatedDate(String value) {
        UpdatedDate = value;
    }

    public String getDeletedDate() {
        return DeletedDate;
    }

    public void setDeletedDate(String value) {
        DeletedDate = value;
    }

    public String getSource() {
        return Source;
    }

    public void setSource(String value) {
        Source = value;
    }

    public String getComment() {
        return Comment;
    }

    public void setComment(String value) {
        Comment = value;
    }

    public String getUpdatedSource() {
        return UpdatedSource;
    }

    public void setUpdatedSource(String value) {
        UpdatedSource = value;
    }

    public boolean getIncludeInGraph() {
        return IncludeInGraph;
    }

    public void setIncludeInGraph(boolean value) {
        IncludeInGraph = value;
    }

    public boolean getIsNewRecord() {
        return IsNewRecord;
    }

    public void setIsNewRecord(boolean value) {
        IsNewRecord = value;
    }

    public boolean getIsAddedManually() {
        return IsAddedManually;
    }

    public void setIsAddedManually(boolean value) {
        IsAddedManually = value;
    }

    public boolean getIsUpdatedManually() {
        return IsUpdatedManually;
    }

    public void setIsUpdatedManually(boolean value) {
        IsUpdatedManually = value;
    }

    public boolean getIsDeleted() {
        return IsDeleted;
    }

    public void setIsDeleted(boolean value) {
        IsDeleted = value;
    }

    public boolean getIsPartiallyTransferData() {
        return IsPartiallyTransferData;
    }

    public void setIsPartiallyTransferData(boolean value) {
        IsPartiallyTransferData = value;
    }

    public double getFahrenheit() {
        return Fahrenheit;
    }

    /**
     * Stores only the Fahrenheit value; Celsius keeps whatever it held before.
     */
    public void setFahrenheit(double value) {
        Fahrenheit = value;
    }

    public double getCelsius() {
        return Celsius;
    }

    /**
     * Stores only the Celsius value; Fahrenheit and HasFever are left untouched.
     */
    public void setCelsius(double value) {
        Celsius = value;
    }

    public int getMeasurementType() {
        return MeasurementType;
    }

    public void setMeasurementType(int value) {
        MeasurementType = value;
    }

    public String getMeasurementDate() {
        return MeasurementDate;
    }

    public void setMeasurementDate(String value) {
        MeasurementDate = value;
    }

    public String getMeasurementTime() {
        return MeasurementTime;
    }

    public void setMeasurementTime(String value) {
        MeasurementTime = value;
    }

    /**
     * Overwrites the flag with no check against the temperature fields.
     */
    public void setHasFever(boolean value){
        HasFever = value;
    }

}
