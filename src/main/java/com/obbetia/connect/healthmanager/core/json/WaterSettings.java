/*
 * Holds a user's water settings record as a plain mutable object: a target amount and unit, audit
 * dates, a revision number, deletion and new-record flags, source tags and a record identifier.
 * Callers read and write the public fields directly or through the matching getters and setters,
 * which copy values without checks. The constructor presets the target to 10, and toString prints
 * every field, public and private, for logging.
 */
package com.obbetia.connect.healthmanager.core.json;

public class WaterSettings {

    public int WaterSettingsID;
    public int UserId;
    public int TargetWater;
    public int WaterUnit;
    public String CreatedDate;
    public String UpdatedDate;
    public int Revision;
    public String DeletedDate;
    public boolean IsDeleted;
    public String GlobalTime;
    public boolean IsNewRecord;
    public String Source;
    public String UpdatedSource;
    /**
     * Private counterpart to the public Revision; it is read and written only through
     * getRevisionCount and setRevisionCount, and printed by toString.
     */
    private int revisionCount;
    /**
     * Private goal value kept apart from TargetWater; setGoalWater does not change TargetWater,
     * and setTargetWater does not change it.
     */
    private int goalWater;
    public String RecordIdentifier;
    private int waterSettingsID;
    private boolean isDeleted;

    @Override
    public String toString() {
        // String fields are wrapped in single quotes and numbers are not, so a null CreatedDate
        // prints as CreatedDate='null' while a zero Revision prints as Revision=0.
        return "WaterSettings{" +
                "WaterSettingsID=" + WaterSettingsID +
                ", UserId=" + UserId +
                ", TargetWater=" + TargetWater +
                ", WaterUnit=" + WaterUnit +
                ", CreatedDate='" + CreatedDate + '\'' +
                ", UpdatedDate='" + UpdatedDate + '\'' +
                ", Revision=" + Revision +
                ", DeletedDate='" + DeletedDate + '\'' +
                ", IsDeleted=" + IsDeleted +
                ", GlobalTime='" + GlobalTime + '\'' +
                ", IsNewRecord=" + IsNewRecord +
                ", Source='" + Source + '\'' +
                ", UpdatedSource='" + UpdatedSource + '\'' +
                ", revisionCount=" + revisionCount +
                ", goalWater=" + goalWater +
                ", RecordIdentifier='" + RecordIdentifier + '\'' +
                ", waterSettingsID=" + waterSettingsID +
                ", isDeleted=" + isDeleted +
                '}';
    }

    /**
     * Every new instance starts with TargetWater at 10 through the setter; all other ints are 0,
     * booleans false and strings null until set.
     */
    public WaterSettings() {
        setTargetWater(10);
    }

    /**
     * Returns the public WaterSettingsID, not the private waterSettingsID that toString also
     * prints; the two hold separate values.
     */
    public int getWaterSettingsID() {
        return WaterSettingsID;
    }

    public void setWaterSettingsID(int waterSettingsID) {
        this.WaterSettingsID = waterSettingsID;
    }

    public int getUserId() {
        return UserId;
    }

    public void setUserId(int userId) {
        this.UserId = userId;
    }

    public int getTargetWater() {
        return TargetWater;
    }

    public void setTargetWater(int targetWater) {
        this.TargetWater = targetWater;
    }

    public int getWaterUnit() {
        return this.WaterUnit;
    }

    public void setWaterUnit(int waterUnit) {
        this.WaterUnit = waterUnit;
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
        Revision = revision;
    }

    public String getDeletedDate() {
        return DeletedDate;
    }

    public void setDeletedDate(String deletedDate) {
        DeletedDate = deletedDate;
    }

    /**
     * Reads the public IsDeleted, not the private isDeleted field that has the same name in
     * another case.
     */
    public boolean getIsDeleted() {
        return IsDeleted;
    }

    public void setIsDeleted(boolean deleted) {
        IsDeleted = deleted;
    }

    public String getGlobalTime() {
        return GlobalTime;
    }

    public void setGlobalTime(String globalTime) {
        GlobalTime = globalTime;
    }

    public boolean getIsNewRecord() {
        return IsNewRecord;
    }

    public void setIsNewRecord(boolean newRecord) {
        IsNewRecord = newRecord;
    }

    public String getSource() {
        return Source;
    }

    public void setSource(String source) {
        Source = source;
    }

    public String getUpdatedSource() {
        return UpdatedSource;
    }

    public void setUpdatedSource(String updatedSource) {
        UpdatedSource = updatedSource;
    }

    public int getRevisionCount() {
        return revisionCount;
    }

    public void setRevisionCount(int revisionCount) {
        this.revisionCount = revisionCount;
    }

    public int getGoalWater() {
        return goalWater;
    }

    public void setGoalWater(int goalWater) {
        this.goalWater = goalWater;
    }

    public String getRecordIdentifier() {
        return RecordIdentifier;
    }

    public void setRecordIdentifier(String recordIdentifier) {
        RecordIdentifier = recordIdentifier;
    }
}
