/*
 * Mutable record for one sleep entry, linked to a parent entry through SleepMasterId and carrying
 * its own id, reading, mode, time strings, source and a deletion flag. No constructor is declared,
 * so each instance starts with its ints at 0, its strings null and IsDeleted false, and every
 * value arrives through a setter.
 */
package com.dalnenor.bleapi;

/**
 * The `SleepDetails` class represents a detailed sleep entry.
 * It stores user and device identifiers, byte value, sleep mode, timestamps,
 * creation date, source, and deletion status.
 */
public class SleepDetails {
    /**
     * SleepDetailId and SleepMasterId are plain ints and no link between them is checked here; a
     * value of 0 cannot be told apart from an id that was never set.
     */
    private int SleepDetailId;
    private int SleepMasterId;
    /**
     * Datetime, CreatedDate and GlobalTime are kept as unparsed strings, so any format is accepted
     * and no ordering or time-zone conversion happens in this class.
     */
    private String Datetime;
    private int ByteValue;
    private int SleepMode;
    private int DeviceId;
    private String CreatedDate;
    private String GlobalTime;
    private String Source;
    private int UserId;
    /**
     * Defaults to false, so a new entry counts as not deleted until setIsDeleted(true) is called.
     */
    private boolean IsDeleted;

    public boolean isIsDeleted() {
        return IsDeleted;
    }

    public void setIsDeleted(boolean isDeleted) {
        IsDeleted = isDeleted;
    }

    public int getUserId() {
        return UserId;
    }

    public void setUserId(int userId) {
        UserId = userId;
    }

    public int getSleepDetailId() {
        return SleepDetailId;
    }

    public void setSleepDetailId(int sleepDetailId) {
        SleepDetailId = sleepDetailId;
    }

    public int getSleepMasterId() {
        return SleepMasterId;
    }

    public void setSleepMasterId(int sleepMasterId) {
        SleepMasterId = sleepMasterId;
    }

    public String getDatetime() {
        return Datetime;
    }

    public void setDatetime(String datetime) {
        Datetime = datetime;
    }

    public int getByteValue() {
        return ByteValue;
    }

    public void setByteValue(int byteValue) {
        ByteValue = byteValue;
    }

    public int getSleepMode() {
        return SleepMode;
    }

    public void setSleepMode(int sleepMode) {
        SleepMode = sleepMode;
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

    public String getGlobalTime() {
        return GlobalTime;
    }

    public void setGlobalTime(String globalTime) {
        GlobalTime = globalTime;
    }

    public String getSource() {
        return Source;
    }

    public void setSource(String source) {
        Source = source;
    }

    @Override
    public String toString() {
        // Prints all eleven fields in declaration order and quotes the four string fields, so a
        // null among them shows as 'null' inside quotes.
        return "SleepDetails{" +
                "SleepDetailId=" + SleepDetailId +
                ", SleepMasterId=" + SleepMasterId +
                ", Datetime='" + Datetime + '\'' +
                ", ByteValue=" + ByteValue +
                ", SleepMode=" + SleepMode +
                ", DeviceId=" + DeviceId +
                ", CreatedDate='" + CreatedDate + '\'' +
                ", GlobalTime='" + GlobalTime + '\'' +
                ", Source='" + Source + '\'' +
                ", UserId=" + UserId +
                ", IsDeleted=" + IsDeleted +
                '}';
    }
}
