package com.obbetia.connect.healthmanager.core.json;

/**
 * New scale-user UUID the cloud assigned to a DeviceClientDetails row (named by its Source), as
 * listed in the upload answer (Gson target; field names are the JSON keys).
 */
public class CloudUUID {

    private long NewUUID;
    private long OldUUID;
    private String Source;

    public long getNewUUID() {
        return NewUUID;
    }

    public long getOldUUID() {
        return OldUUID;
    }

    public String getSource() {
        return Source;
    }
}
