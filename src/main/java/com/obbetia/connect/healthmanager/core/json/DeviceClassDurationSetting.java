package com.obbetia.connect.healthmanager.core.json;

/**
 * One measurement period of a device class (e.g. morning 06:00-10:00 for blood pressure), as the
 * web service sends them in the user details and the sync download (Gson target; field names are
 * the JSON keys and the DeviceClassDurationSettings columns).
 */
public class DeviceClassDurationSetting {

    private int DeviceClassId;
    private String Duration;
    private String StartTime;
    private String EndTime;
    private String CreatedDate;
    private String UpdatedDate;
    private int Revision;
    private String DeletedDate;
    private boolean IsDeleted;
    private String GlobalTime;
    private String Source;
    private String UpdatedSource;

    public int getDeviceClassId() {
        return DeviceClassId;
    }

    public String getDuration() {
        return Duration;
    }

    public String getStartTime() {
        return StartTime;
    }

    public String getEndTime() {
        return EndTime;
    }

    public String getCreatedDate() {
        return CreatedDate;
    }

    public String getUpdatedDate() {
        return UpdatedDate;
    }

    public int getRevision() {
        return Revision;
    }

    public String getDeletedDate() {
        return DeletedDate;
    }

    public boolean getIsDeleted() {
        return IsDeleted;
    }

    public String getGlobalTime() {
        return GlobalTime;
    }

    public String getSource() {
        return Source;
    }

    public String getUpdatedSource() {
        return UpdatedSource;
    }
}
