package com.obbetia.connect.healthmanager.core.json;

/**
 * Header of one lookup list (languages, date formats, ...) from the sync download (Gson target;
 * field names are the JSON keys and the LookUpMaster columns).
 */
public class LookUpMaster {

    private int LookupMasterId;
    private String Name;
    private String Description;
    private String ValueFormat;
    private String CreatedDate;
    private String UpdatedDate;
    private int Revision;
    private String DeletedDate;
    private boolean IsDeleted;

    public int getLookupMasterId() {
        return LookupMasterId;
    }

    public String getName() {
        return Name;
    }

    public String getDescription() {
        return Description;
    }

    public String getValueFormat() {
        return ValueFormat;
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
}
