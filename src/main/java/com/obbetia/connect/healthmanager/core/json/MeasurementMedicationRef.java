/*
 * Describes one link between a medication and a measurement using Source strings rather than ids,
 * together with the dose and how often it is taken. Every member is a getter, so values come only
 * from Gson filling the private fields by their JSON key names. Nothing here checks how many of
 * the seven record-source fields are filled.
 */
package com.obbetia.connect.healthmanager.core.json;

/**
 * Link of a medication to one measurement, from the sync download (Gson target; field names are
 * the JSON keys). The linked records are named by their Source strings (*RecordSource, empty when
 * there is no link) and mapped to local ids when stored.
 */
public class MeasurementMedicationRef {

    private int MedicationId;
    /**
     * The empty-string defaults stay when a key is missing from the JSON, because Gson builds the
     * object with the no-arg constructor and only assigns the keys it finds. A key sent as JSON
     * null still replaces the default with null, so callers may see either value.
     */
    private String MedicationRecordSource = "";
    private String GlucoseMeasurementRecordSource = "";
    private String PulseOximeterRecordSource = "";
    private String BPMeasurementsRecordSource = "";
    private String ScaleMeasurementRecordSource = "";
    private String ASMeasurementDetailsRecordSource = "";
    private String SleepMasterRecordSource = "";
    /**
     * Dose is a bare number; DoseUnit carries its unit as text.
     */
    private double Dose;
    private String DoseUnit;
    private String HowOftenTaken;
    private String CreatedDate;
    private String UpdatedDate;
    private String UpdatedSource;
    private String DeletedDate;
    private boolean IsDeleted;
    private String Source;
    private String GlobalTime;
    private int Revision;
    private boolean IsNewRecord;

    public int getMedicationId() {
        return MedicationId;
    }

    public String getMedicationRecordSource() {
        return MedicationRecordSource;
    }

    public String getGlucoseMeasurementRecordSource() {
        return GlucoseMeasurementRecordSource;
    }

    public String getPulseOximeterRecordSource() {
        return PulseOximeterRecordSource;
    }

    public String getBPMeasurementsRecordSource() {
        return BPMeasurementsRecordSource;
    }

    public String getScaleMeasurementRecordSource() {
        return ScaleMeasurementRecordSource;
    }

    public String getASMeasurementDetailsRecordSource() {
        return ASMeasurementDetailsRecordSource;
    }

    public String getSleepMasterRecordSource() {
        return SleepMasterRecordSource;
    }

    public double getDose() {
        return Dose;
    }

    public String getDoseUnit() {
        return DoseUnit;
    }

    public String getHowOftenTaken() {
        return HowOftenTaken;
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

    public boolean isIsDeleted() {
        return IsDeleted;
    }

    public String getSource() {
        return Source;
    }

    public String getGlobalTime() {
        return GlobalTime;
    }

    public int getRevision() {
        return Revision;
    }

    public boolean isIsNewRecord() {
        return IsNewRecord;
    }
}
