/*
 * Holds one medication intake as downloaded, with its strength, dose, how it is taken, the reason
 * and a note. There are no setters, so values get in only through Gson filling the fields by name.
 * A missing key leaves strings null, numbers 0.0 and IsDeleted false.
 */
package com.obbetia.connect.healthmanager.core.json;

/**
 * One taken medication record from the sync download (Gson target; field names are the JSON keys
 * and the MedicationTaken columns). MedicationDate and MedicationTime are date-time strings.
 */
public class MedicationTaken {

    private String Source;
    /**
     * The medication is carried both as the MedicationSource string and by its name; the record
     * holds no numeric medication id.
     */
    private String MedicationSource;
    private String MedicationName;
    /**
     * Strength and Dose each pair with a unit string, and the numbers alone carry no unit.
     */
    private double Strength;
    private String StrengthUnit;
    private double Dose;
    private String DoseUnit;
    private String HowTaken;
    private String HowOftenTaken;
    private String ReasonForTaking;
    private String Note;
    private String MedicationDate;
    private String MedicationTime;
    private String CreatedDate;
    private String UpdatedDate;
    private String UpdatedSource;
    private String DeletedDate;
    private boolean IsDeleted;
    private String GlobalTime;
    private int Revision;

    public String getSource() {
        return Source;
    }

    public String getMedicationSource() {
        return MedicationSource;
    }

    public String getMedicationName() {
        return MedicationName;
    }

    public double getStrength() {
        return Strength;
    }

    public String getStrengthUnit() {
        return StrengthUnit;
    }

    public double getDose() {
        return Dose;
    }

    public String getDoseUnit() {
        return DoseUnit;
    }

    public String getHowTaken() {
        return HowTaken;
    }

    public String getHowOftenTaken() {
        return HowOftenTaken;
    }

    public String getReasonForTaking() {
        return ReasonForTaking;
    }

    public String getNote() {
        return Note;
    }

    public String getMedicationDate() {
        return MedicationDate;
    }

    public String getMedicationTime() {
        return MedicationTime;
    }

    public String getCreatedDate() {
        return CreatedDate;
    }

    public String getUpdatedDate() {
        return UpdatedDate;
    }

    public String getUpdatedSource() {
        return UpdatedSource;
    }

    public String getDeletedDate() {
        return DeletedDate;
    }

    public boolean getIsDeleted() {
        return IsDeleted;
    }

    public String getGlobalTime() {
        return GlobalTime;
    }

    public int getRevision() {
        return Revision;
    }
}
