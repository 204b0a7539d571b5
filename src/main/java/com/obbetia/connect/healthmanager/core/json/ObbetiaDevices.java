/*
 * Holds one supported-device row read from the download. It offers getters only, so its values
 * come from Gson setting the private fields by their JSON key names. Missing keys leave zero,
 * false or null.
 */
package com.obbetia.connect.healthmanager.core.json;

/**
 * One supported device (class, category, name) from the sync download (Gson target; field names
 * are the JSON keys and the AppDevices columns).
 */
public class ObbetiaDevices {

    /**
     * The JSON key is exactly ID in capitals, so renaming the field would stop Gson from filling
     * it.
     */
    private int ID;
    private int DeviceClass;
    /**
     * DeviceCategory is text while DeviceClass is a number, and nothing here checks that the two
     * agree.
     */
    private String DeviceCategory;
    private String DeviceName;
    private String CreatedDate;
    private String UpdatedDate;
    private int Revision;
    private String DeletedDate;
    private boolean IsDeleted;
    private String GlobalTime;
    private boolean IsNewRecord;
    private String Source;
    private String UpdatedSource;

    public int getID() {
        return ID;
    }

    public int getDeviceClass() {
        return DeviceClass;
    }

    public String getDeviceCategory() {
        return DeviceCategory;
    }

    public String getDeviceName() {
        return DeviceName;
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

    public boolean isIsDeleted() {
        return IsDeleted;
    }

    public String getGlobalTime() {
        return GlobalTime;
    }

    public boolean isIsNewRecord() {
        return IsNewRecord;
    }

    public String getSource() {
        return Source;
    }

    public String getUpdatedSource() {
        return UpdatedSource;
    }
}
