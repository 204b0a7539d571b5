/*
 * Collects one user's automatic sync choices through setters only. The class has no getters, so
 * the values are read back only by reflection, as when Gson writes the object. Each setter stores
 * its value unchecked: no interval range is enforced, and IsAutoSync is not linked to the
 * connection flags.
 */
package com.obbetia.connect.healthmanager.core.json;

/**
 * Automatic synchronisation settings of one user (UserSyncSettings row).
 */
public class UserSynchronizationSettings {

    private int SyncSettingsId;
    private int UserId;
    private boolean IsAutoSync;
    private int SyncTimeInterval;
    private boolean Wireless;
    private boolean MobileDataConnection;
    private boolean Roaming;

    public void setSyncSettingsId(int syncSettingsId) {
        this.SyncSettingsId = syncSettingsId;
    }

    public void setUserId(int userId) {
        this.UserId = userId;
    }

    public void setIsAutoSync(boolean isAutoSync) {
        this.IsAutoSync = isAutoSync;
    }

    public void setSyncTimeInterval(int syncTimeInterval) {
        this.SyncTimeInterval = syncTimeInterval;
    }

    public void setWireless(boolean wireless) {
        this.Wireless = wireless;
    }

    public void setMobileDataConnection(boolean mobileDataConnection) {
        this.MobileDataConnection = mobileDataConnection;
    }

    public void setRoaming(boolean roaming) {
        this.Roaming = roaming;
    }
}
