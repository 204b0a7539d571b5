/*
 * Holds a user's glucose unit and target range in both mmol/L and mg/dL, plus the sync bookkeeping
 * fields. Gson fills the float fields directly from JSON numbers. The target setters instead parse
 * text and are the path used when values come from the table. The two units are stored side by
 * side and never converted here, so each setter changes only its own field.
 */
package com.obbetia.connect.healthmanager.core.json;

/**
 * Glucose display unit and target range of one user, as the web service sends them inside the
 * user details and the sync download (Gson target; field names are the JSON keys and the
 * GlucoseSettings columns). The target setters take the value as text, as read from the table.
 */
public class GlucoseSettings {

    private String DisplayUnit;
    /**
     * The values are floats, so they are held to float precision; for example, the text "5.6"
     * becomes the nearest float to 5.6, not an exact decimal.
     */
    private float TargetStartValue_mmol;
    private float TargetEndValue_mmol;
    private float TargetStartValue_mgdl;
    private float TargetEndValue_mgdl;
    private String CreatedDate;
    private String UpdatedDate;
    private int Revision;
    private int RevisionCount;
    private String DeletedDate;
    private boolean IsDeleted;
    private String GlobalTime;
    private boolean IsNewRecord;
    private String Source;
    private String UpdatedSource;

    public String getDisplayUnit() {
        return DisplayUnit;
    }

    public void setDisplayUnit(String displayUnit) {
        this.DisplayUnit = displayUnit;
    }

    public float getTargetStartValue_mmol() {
        return TargetStartValue_mmol;
    }

    /**
     * Float.parseFloat trims surrounding spaces, so " 4.0 " gives 4.0f. A null argument throws
     * NullPointerException, and text such as "abc" or an empty string throws
     * NumberFormatException. In both cases the assignment is skipped and the old value stays.
     */
    public void setTargetStartValue_mmol(String targetStartValue_mmol) {
        this.TargetStartValue_mmol = Float.parseFloat(targetStartValue_mmol);
    }

    public float getTargetEndValue_mmol() {
        return TargetEndValue_mmol;
    }

    public void setTargetEndValue_mmol(String targetEndValue_mmol) {
        this.TargetEndValue_mmol = Float.parseFloat(targetEndValue_mmol);
    }

    public float getTargetStartValue_mgdl() {
        return TargetStartValue_mgdl;
    }

    public void setTargetStartValue_mgdl(String targetStartValue_mgdl) {
        this.TargetStartValue_mgdl = Float.parseFloat(targetStartValue_mgdl);
    }

    public float getTargetEndValue_mgdl() {
        return TargetEndValue_mgdl;
    }

    public void setTargetEndValue_mgdl(String targetEndValue_mgdl) {
        this.TargetEndValue_mgdl = Float.parseFloat(targetEndValue_mgdl);
    }

    public String getCreatedDate() {
        return CreatedDate;
    }

    public void setCreatedDate(String createdDate) {
        this.CreatedDate = createdDate;
    }

    public String getUpdatedDate() {
        return UpdatedDate;
    }

    public void setUpdatedDate(String updatedDate) {
        this.UpdatedDate = updatedDate;
    }

    public int getRevision() {
        return Revision;
    }

    public void setRevision(int revision) {
        this.Revision = revision;
    }

    public int getRevisionCount() {
        return RevisionCount;
    }

    public void setRevisionCount(int revisionCount) {
        this.RevisionCount = revisionCount;
    }

    public String getDeletedDate() {
        return DeletedDate;
    }

    public void setDeletedDate(String deletedDate) {
        this.DeletedDate = deletedDate;
    }

    /**
     * Missing keys leave IsDeleted and IsNewRecord false and the int fields zero.
     */
    public boolean getIsDeleted() {
        return IsDeleted;
    }

    public void setIsDeleted(boolean isDeleted) {
        this.IsDeleted = isDeleted;
    }

    public String getGlobalTime() {
        return GlobalTime;
    }

    public void setGlobalTime(String globalTime) {
        this.GlobalTime = globalTime;
    }

    public boolean getIsNewRecord() {
        return IsNewRecord;
    }

    public void setIsNewRecord(boolean isNewRecord) {
        this.IsNewRecord = isNewRecord;
    }

    public String getSource() {
        return Source;
    }

    public void setSource(String source) {
        this.Source = source;
    }

    public String getUpdatedSource() {
        return UpdatedSource;
    }

    public void setUpdatedSource(String updatedSource) {
        this.UpdatedSource = updatedSource;
    }
}
