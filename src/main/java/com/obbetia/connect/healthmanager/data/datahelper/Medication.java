package com.obbetia.connect.healthmanager.data.datahelper;

import java.io.Serializable;

/**
 * Plain holder for one medication entry. Strings start as "" and numbers as 0, so getters return
 * null only after a setter was given null. No serialVersionUID is declared, so adding, removing or
 * retyping a field changes the serialized form's computed identifier.
 */
public class Medication implements Serializable
{
    private String medicationName = "";
    private int medicationId = 0 ;
    private double doseValue = 0;
    private String doseUnit = "";
    private String howOftenTaken = "";
    private boolean isChecked = false;
    private String ReasonForTaking = "";
    private String Note = "";
    private double Strength = 0;
    private String StrengthUnit = "";
    private String HowTaken = "";
    private String Source = "";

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
     * isChecked is the only field without a counterpart in the other properties. It holds
     * selection state for this object.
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
