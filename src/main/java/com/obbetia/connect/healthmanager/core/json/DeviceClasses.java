package com.obbetia.connect.healthmanager.core.json;

import java.io.Serializable;

/**
 * A device category (DeviceClasses row) listed on the my-devices screen. Serializable so it can
 * travel in a Bundle.
 */
public class DeviceClasses implements Serializable {

    private int DeviceClassId;
    private String DeviceClassPrefix;

    public int getDeviceClassId() {
        return DeviceClassId;
    }

    public void setDeviceClassId(int deviceClassId) {
        this.DeviceClassId = deviceClassId;
    }

    public String getDeviceClassPrefix() {
        return DeviceClassPrefix;
    }

    public void setDeviceClassPrefix(String deviceClassPrefix) {
        this.DeviceClassPrefix = deviceClassPrefix;
    }
}
