package com.obbetia.connect.healthmanager.core.json;

import java.io.Serializable;

/**
 * A device category (DeviceClasses row) listed on the my-devices screen. Serializable so it can
 * travel in a Bundle.
 */
public class DeviceClasses implements Serializable {

    private String DeviceClassPrefix;

    public String getDeviceClassPrefix() {
        return DeviceClassPrefix;
    }

    public void setDeviceClassPrefix(String deviceClassPrefix) {
        this.DeviceClassPrefix = deviceClassPrefix;
    }
}
