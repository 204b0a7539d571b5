package com.obbetia.connect.healthmanager.core.json;

import java.io.Serializable;

/**
 * A device model the user can add or has added (id, name, class, unit), as the device lists show
 * it. Serializable so it can travel in a Bundle or Intent.
 */
public class Device implements Serializable {

    private int DeviceId;
    private String DeviceName;
    private int DeviceClassId;
    private String DeviceUnit;
    private int NoOfSupportedUsers;
    private boolean checked;

    public int getDeviceId() {
        return DeviceId;
    }

    public void setDeviceId(int deviceId) {
        this.DeviceId = deviceId;
    }

    public String getDeviceName() {
        return DeviceName;
    }

    public void setDeviceName(String deviceName) {
        this.DeviceName = deviceName;
    }

    public int getDeviceClassId() {
        return DeviceClassId;
    }

    public void setDeviceClassId(int deviceClassId) {
        this.DeviceClassId = deviceClassId;
    }

    public void setDeviceUnit(String deviceUnit) {
        this.DeviceUnit = deviceUnit;
    }

    public void setNoOfSupportedUsers(int noOfSupportedUsers) {
        this.NoOfSupportedUsers = noOfSupportedUsers;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
