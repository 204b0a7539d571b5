package com.obbetia.connect.healthmanager.core.json;

/**
 * One entry of a lookup list (a language, date format, time format or unit) from the sync download
 * (Gson target; field names are the JSON keys and the LookupDetails columns).
 */
public class LookupDetails {

    private int LookupDetailsId;
    private int LookupMasterId;
    private String Culture;
    private String Description;
    private String Value;
    private String DisplayText;
    private String PrintText;
    private int Sequence;
    private boolean IsDefault;
    private String CreatedDate;
    private String UpdatedDate;
    private int Revision;
    private String DeletedDate;
    private boolean IsDeleted;

    public int getLookupDetailsId() {
        return LookupDetailsId;
    }

    public int getLookupMasterId() {
        return LookupMasterId;
    }

    public String getCulture() {
        return Culture;
    }

    public String getDescription() {
        return Description;
    }

    public String getValue() {
        return Value;
    }

    public String getDisplayText() {
        return DisplayText;
    }

    public String getPrintText() {
        return PrintText;
    }

    public int getSequence() {
        return Sequence;
    }

    public boolean getIsDefault() {
        return IsDefault;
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
