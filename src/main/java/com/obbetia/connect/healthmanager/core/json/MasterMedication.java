package com.obbetia.connect.healthmanager.core.json;

/**
 * One medication name of the master list offered as suggestion, from the sync download (Gson
 * target; field names are the JSON keys; stored in MedicationMaster).
 */
public class MasterMedication {

    private int MedicationId;
    private String MedicationName;
    private String CreatedDate;
    private String UpdatedDate;
    private int Revision;
    private String DeletedDate;
    private boolean IsDeleted;

    public int getMedicationId() {
        return MedicationId;
    }

    public String getMedicationName() {
        return MedicationName;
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
