/*
 * Serializable holder for one medication record. Only the name, id, dose, dose unit and frequency
 * carry explicit Gson key names. Gson reads the other fields under their own field names. The dose
 * is reachable through two pairs of accessors.
 */
package com.obbetia.connect.healthmanager.data.datahelper;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Medication implements Serializable
{
    /**
     * Every field starts with a non-null default. Gson builds the object through the implicit
     * no-argument constructor, so a key missing from the JSON leaves "" or 0 in place rather than
     * null.
     */
    @SerializedName("MedicationName")
    private String medicationName = "";
    @SerializedName("MedicationId")
    private int medicationId = 0 ;
    /**
     * The JSON key "Dose" fills doseValue. getDose/setDose and getDoseValue/setDoseValue all read
     * and write this one field.
     */
    @SerializedName("Dose")
    private double doseValue = 0;
    @SerializedName("DoseUnit")
    private String doseUnit = "";
    @SerializedName("HowOftenTaken")
    private String howOftenTaken = "";
    /**
     * Selection flag with no JSON annotation, reached through isChecked() and setChecked(). Gson
     * still reads and writes it under the key "isChecked".
     */
    private boolean isChecked = false;
    private String ReasonForTaking = "";
    private String Note = "";
    private double Strength = 0;
    private String StrengthUnit = "";
    private String HowTaken = "";
    private String Source = "";
    /**
     * Record fields of the Medication / MeasurementMedicationRef rows: the medication as synced and
     * the link of a medication to an activity or sleep measurement. The field names are the JSON
     * keys of the sync download.
     */
    private int UserId = 0;
    private int ASMeasurementDetailID = 0;
    private int SleepMasterId = 0;
    private String CreatedDate = "";
    /**
     * UpdatedDate, UpdatedSource, DeletedDate, IsDeleted and IsNewRecord have getters but no
     * setters here. In the shown code only deserialization can change them from their defaults.
     */
    private String UpdatedDate = "";
    private String UpdatedSource = "";
    private String DeletedDate = "";
    private boolean IsDeleted = false;
    private String GlobalTime = "";
    private int Revision = 0;
    private boolean IsNewRecord = false;

    public int getUserId() {
        return UserId;
    }

    public void setUserId(int userId) {
        UserId = userId;
    }

    public int getASMeasurementDetailID() {
        return ASMeasurementDetailID;
    }

    public void setASMeasurementDetailID(int aSMeasurementDetailID) {
        ASMeasurementDetailID = aSMeasurementDetailID;
    }

    public int getSleepMasterId() {
        return SleepMasterId;
    }

    public void setSleepMasterId(int sleepMasterId) {
        SleepMasterId = sleepMasterId;
    }

    /**
     * The dose of the record; the same value as getDoseValue.
     */
    public double getDose() {
        return doseValue;
    }

    public void setDose(double dose) {
        doseValue = dose;
    }

    public String getCreatedDate() {
        return CreatedDate;
    }

    public void setCreatedDate(String createdDate) {
        CreatedDate = createdDate;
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

    /**
     * Reads the IsDeleted field, using a get prefix rather than is.
     */
    public boolean getIsDeleted() {
        return IsDeleted;
    }

    public String getGlobalTime() {
        return GlobalTime;
    }

    public void setGlobalTime(String globalTime) {
        GlobalTime = globalTime;
    }

    public int getRevision() {
        return Revision;
    }

    public void setRevision(int revision) {
        Revision = revision;
    }

    /**
     * Stays false unless a deserialized source sets it, because nothing in this class assigns it.
     */
    public boolean getIsNewRecord() {
        return IsNewRecord;
    }

    public String getSource() {
        return Source;
    }

    public void setSource(String source) {
        Source = source;
    }

    public double getStrength() {
        return Strength;
    }

    public void setStrength(double strength) {
        Strength = strength;
    }

    public String getStrengthUnit() {
        return StrengthUnit;
    }

    public void setStrengthUnit(String strengthUnit) {
        StrengthUnit = strengthUnit;
    }

    public String getHowTaken() {
        return HowTaken;
    }

    public void setHowTaken(String howTaken) {
        HowTaken = howTaken;
    }

    public String getReasonForTaking() {
        return ReasonForTaking;
    }

    public void setReasonForTaking(String reasonForTaking) {
        ReasonForTaking = reasonForTaking;
    }

    public String getNote() {
        return Note;
    }

    public void setNote(String note) {
        Note = note;
    }

    public String getMedicationName()
    {
        return medicationName;
    }
    public void setMedicationName(String medicationName)
    {
        this.medicationName = medicationName;
    }
    public int getMedicationId()
    {
        return medicationId;
    }
    public void setMedicationId(int medicationId)
    {
        this.medicationId = medicationId;
    }
    public double getDoseValue()
    {
        return doseValue;
    }
    public void setDoseValue(double doseValue)
    {
        this.doseValue = doseValue;
    }
    public String getDoseUnit() {
        return doseUnit;
    }
    public void setDoseUnit(String doseUnit)
    {
        this.doseUnit = doseUnit;
    }
    public String getHowOftenTaken()
    {
        return howOftenTaken;
    }
    public void setHowOftenTaken(String howOftenTaken)
    {
        this.howOftenTaken = howOftenTaken;
    }
    /**
     * Reports the selection flag, which is kept apart from the stored medication data.
     */
    public boolean isChecked()
    {
        return isChecked;
    }
    public void setChecked(boolean checked)
    {
        isChecked = checked;
    }


}
