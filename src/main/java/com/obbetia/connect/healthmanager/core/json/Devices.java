/*
 * Holds one device row as Gson fills it from the sync download. The getters hand its values on,
 * and afterwards only the two flags can change through setters. Gson writes the private fields
 * directly by their names, so renaming a field changes which JSON key it reads.
 */
package com.obbetia.connect.healthmanager.core.json;

/**
 * One entry of the device master list from the sync download (Gson target; field names are the
 * JSON keys and the Devices columns).
 */
public class Devices {

    /**
     * The JSON key is DeviceID while the getter is spelled getDeviceId; the field name decides the
     * mapping, not the getter.
     */
    private int DeviceID;
    private int DeviceClassId;
    private String DeviceName;
    private int NoOfSupportedUsers;
    private int Sequence;
    private String Unit;
    private String CreatedDate;
    private boolean IsDeleted;
    private boolean IsAndroidDevice;

    public int getDeviceId() {
        return DeviceID;
    }

    public int getDeviceClassId() {
        return DeviceClassId;
    }

    public String getDeviceName() {
        return DeviceName;
    }

    public int getNoOfSupportedUsers() {
        return NoOfSupportedUsers;
    }

    public int getSequence() {
        return Sequence;
    }

    public String getUnit() {
        return Unit;
    }

    public String getCreatedDate() {
        return CreatedDate;
    }

    public boolean isIsDeleted() {
        return IsDeleted;
    }

    public void setIsDeleted(boolean isDeleted) {
        this.IsDeleted = isDeleted;
    }

    public boolean isIsAndroidDevice() {
        return IsAndroidDevice;
    }

    public void setIsAndroidDevice(boolean isAndroidDevice) {
        this.IsAndroidDevice = isAndroidDevice;
    }
}
