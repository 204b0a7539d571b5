package com.obbetia.connect.healthmanager.core.json;

/**
 * Help text of one device class, language and type, as the sync download sends it (Gson target;
 * field names are the JSON keys and the DeviceClassInfo columns).
 */
public class DeviceClassInfo {

    private int Id;
    private String Info;
    private String Culture;
    private String Type;
    private String CreatedDate;
    private String UpdatedDate;
    private int Revision;
    private String DeletedDate;
    private boolean IsDeleted;
    private int CreatedBy;
    private int UpdatedBy;
    private int DeletedBy;

    public int getId() {
        return Id;
    }

    public String getInfo() {
        return Info;
    }

    public String getCulture() {
        return Culture;
    }

    public String getType() {
        return Type;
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

    public int getCreatedBy() {
        return CreatedBy;
    }

    public int getUpdatedBy() {
        return UpdatedBy;
    }

    public int getDeletedBy() {
        return DeletedBy;
    }
}
