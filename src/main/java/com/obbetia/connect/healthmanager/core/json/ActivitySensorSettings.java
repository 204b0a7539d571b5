/*
 * Carries one user's activity sensor settings as plain fields, and every accessor reads or writes
 * exactly one field with no validation and no conversion. Paired metric and imperial values, such
 * as the stride in cm against feet plus inches and the weight in kg against pounds, are separate
 * fields that this class never keeps in step, so code that changes one must also set the other.
 * Accessor names may differ from field names, while the JSON keys follow the fields.
 */
package com.obbetia.connect.healthmanager.core.json;

/**
 * Activity sensor settings of one user: goals, stride lengths, weight, alarm and the paired
 * sensor, as stored in ASSettings and sent by the web service inside the user details and the sync
 * download (Gson target; field names are the JSON keys). InRange and Trusted describe the paired
 * sensor at run time and are not sent.
 */
public class ActivitySensorSettings {

    private int ASSettingsID;
    private int UserId;
    private int GoalSteps;
    private int GoalSleep;
    /**
     * The water goal is a double, unlike the int goals, so fractional amounts are kept. This class
     * gives it a setter only.
     */
    private double GoalWater;
    private int Goal;
    private int GoalUnit;
    private int CalorieGoal;
    /**
     * BMR and CalorieBurnedPerStep are stored exactly as given, and nothing here derives them from
     * the weight or stride fields.
     */
    private int BMR;
    private float CalorieBurnedPerStep;
    /**
     * Stride fields differ from their accessors in case, for example StrideWalkCm behind
     * getStrideWalkCM. Gson maps JSON keys to field names, not accessor names, so renaming a field
     * changes the JSON key while renaming an accessor does not.
     */
    private int StrideWalkCm;
    private int StrideWalkFt;
    private int StrideWalkInch;
    private int StrideRunCm;
    private int StrideRunFt;
    private int StrideRunInch;
    /**
     * Weight is kept twice, and setWeightKg(70) leaves WeightPound unchanged, so both setters are
     * needed to keep the pair consistent.
     */
    private float WeightKg;
    private float WeightPound;
    private int DistanceUnit;
    /**
     * Over100PctGoal, AlarmStatus and IsDeleted use get-style getters rather than is-style ones.
     * Gson reads the fields directly, so this does not affect the JSON.
     */
    private boolean Over100PctGoal;
    private int ActiveMode;
    private boolean AlarmStatus;
    /**
     * Alarm hour and minute are stored without any range check, so whatever the caller passes,
     * such as 25, is kept and serialized as is.
     */
    private int AlarmHour;
    private int AlarmMinute;
    /**
     * Field MACAddress is reached through getMacAddress and setMacAddress, while its JSON key
     * stays MACAddress.
     */
    private String MACAddress;
    private String CreatedDate;
    private String UpdatedDate;
    /**
     * Revision and RevisionCount are plain values that nothing in this class increments, so any
     * change tracking relies on callers setting them.
     */
    private int Revision;
    private int RevisionCount;
    private String DeletedDate;
    private boolean IsDeleted;
    private String GlobalTime;
    /**
     * IsNewRecord is an ordinary non-transient field, so it is serialized like the others.
     */
    private boolean IsNewRecord;
    /**
     * Source and UpdatedSource are separate strings, and setting one leaves the other unchanged.
     */
    private String Source;
    private String UpdatedSource;
    /**
     * Being transient, inRange and trusted are skipped by Gson in both directions. They are
     * therefore false after parsing and never reach the web service. This class gives them setters
     * but no getters.
     */
    private transient boolean inRange;
    private transient boolean trusted;

    public void setASSettingsID(int aSSettingsID) {
        this.ASSettingsID = aSSettingsID;
    }

    public int getUserId() {
        return UserId;
    }

    public void setUserId(int userId) {
        this.UserId = userId;
    }

    public int getGoalSteps() {
        return GoalSteps;
    }

    public void setGoalSteps(int goalSteps) {
        this.GoalSteps = goalSteps;
    }

    public int getGoalSleep() {
        return GoalSleep;
    }

    public void setGoalSleep(int goalSleep) {
        this.GoalSleep = goalSleep;
    }

    public void setGoalWater(double goalWater) {
        this.GoalWater = goalWater;
    }

    public int getGoal() {
        return Goal;
    }

    public void setGoal(int goal) {
        this.Goal = goal;
    }

    public int getGoalUnit() {
        return GoalUnit;
    }

    public void setGoalUnit(int goalUnit) {
        this.GoalUnit = goalUnit;
    }

    public int getCalorieGoal() {
        return CalorieGoal;
    }

    public void setCalorieGoal(int calorieGoal) {
        this.CalorieGoal = calorieGoal;
    }

    public int getBMR() {
        return BMR;
    }

    public void setBMR(int bMR) {
        this.BMR = bMR;
    }

    public float getCalorieBurnedPerStep() {
        return CalorieBurnedPerStep;
    }

    public void setCalorieBurnedPerStep(float calorieBurnedPerStep) {
        this.CalorieBurnedPerStep = calorieBurnedPerStep;
    }

    public int getStrideWalkCM() {
        return StrideWalkCm;
    }

    public void setStrideWalkCM(int strideWalkCM) {
        this.StrideWalkCm = strideWalkCM;
    }

    public int getStrideWalkFt() {
        return StrideWalkFt;
    }

    public void setStrideWalkFt(int strideWalkFt) {
        this.StrideWalkFt = strideWalkFt;
    }

    public int getStrideWalkInch() {
        return StrideWalkInch;
    }

    public void setStrideWalkInch(int strideWalkInch) {
        this.StrideWalkInch = strideWalkInch;
    }

    public int getStrideRunCM() {
        return StrideRunCm;
    }

    public void setStrideRunCM(int strideRunCM) {
        this.StrideRunCm = strideRunCM;
    }

    public int getStrideRunFt() {
        return StrideRunFt;
    }

    public void setStrideRunFt(int strideRunFt) {
        this.StrideRunFt = strideRunFt;
    }

    public int getStrideRunInch() {
        return StrideRunInch;
    }

    public void setStrideRunInch(int strideRunInch) {
        this.StrideRunInch = strideRunInch;
    }

    public float getWeightKg() {
        return WeightKg;
    }

    public void setWeightKg(float weightKg) {
        this.WeightKg = weightKg;
    }

    public float getWeightPound() {
        return WeightPound;
    }

    public void setWeightPound(float weightPound) {
        this.WeightPound = weightPound;
    }

    public int getDistanceUnit() {
        return DistanceUnit;
    }

    public void setDistanceUnit(int distanceUnit) {
        this.DistanceUnit = distanceUnit;
    }

    public boolean getOver100PctGoal() {
        return Over100PctGoal;
    }

    public void setOver100PctGoal(boolean over100PctGoal) {
        this.Over100PctGoal = over100PctGoal;
    }

    public int getActiveMode() {
        return ActiveMode;
    }

    public void setActiveMode(int activeMode) {
        this.ActiveMode = activeMode;
    }

    public boolean getAlarmStatus() {
        return AlarmStatus;
    }

    public void setAlarmStatus(boolean alarmStatus) {
        this.AlarmStatus = alarmStatus;
    }

    public int getAlarmHour() {
        return AlarmHour;
    }

    public void setAlarmHour(int alarmHour) {
        this.AlarmHour = alarmHour;
    }

    public int getAlarmMinute() {
        return AlarmMinute;
    }

    public void setAlarmMinute(int alarmMinute) {
        this.AlarmMinute = alarmMinute;
    }

    public String getMacAddress() {
        return MACAddress;
    }

    public void setMacAddress(String macAddress) {
        this.MACAddress = macAddress;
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

    public void setInRange(boolean inRange) {
        this.inRange = inRange;
    }

    public void setTrusted(boolean trusted) {
        this.trusted = trusted;
    }
}
