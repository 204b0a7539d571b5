/*
 * Carries one user slot of a multi-user device between the sync JSON, the setup screens and
 * Bundles. Gson and Java serialization both skip the three transient flags, so isSelected, checked
 * and measurementExists are false after a download or a trip through a Bundle, and they hold only
 * on the instance where they were set. Gson writes the stored fields by field name, so renaming a
 * field changes its JSON key. Getter names such as getUuid or getDob do not affect the sync.
 */
package com.obbetia.connect.healthmanager.core.json;

import java.io.Serializable;

/**
 * One user slot on a multi-user device (scale or blood pressure monitor): a DeviceClientDetails row
 * with the user's body data on the device, plus selection flags used while setting the device up.
 * Field names of the stored part are the JSON keys of the sync upload and download (the table
 * columns); DeviceClientRelationshipSource names the owning relationship in a download. The natural
 * order is by user index on the device.
 */
public class DeviceClientDetails implements Serializable, Comparable<DeviceClientDetails> {

    private int ID;
    private int UserId;
    private int DeviceClientRelationshipID;
    private String DeviceClientRelationshipSource;
    /**
     * UUID and OldUUID have separate setters, and setting one leaves the other unchanged.
     */
    private long UUID;
    private long OldUUID;
    private String Initial;
    private String DOB;
    private int Height;
    private int Gender;
    private int ActivityLevel;
    private int Status;
    private int ConsentCode;
    private int UserIndex;
    private int DatabaseChangeIncrement;
    private double Weight;
    private double BF;
    private String LastWeightBFTime;
    private boolean OfflineUser;
    private String CreatedDate;
    private String UpdatedDate;
    private int Revision;
    private String DeletedDate;
    private boolean IsDeleted;
    private String GlobalTime;
    private boolean IsNewRecord;
    private String Source;
    private String UpdatedSource;
    /**
     * These flags start false and are kept neither in JSON nor through serialization.
     */
    private transient boolean isSelected;
    private transient boolean checked;
    private transient boolean measurementExists;

    public int getId() {
        return ID;
    }

    public void setId(int id) {
        this.ID = id;
    }

    public int getUserId() {
        return UserId;
    }

    public void setUserId(int userId) {
        this.UserId = userId;
    }

    public int getDeviceClientRelationshipId() {
        return DeviceClientRelationshipID;
    }

    public void setDeviceClientRelationshipId(int deviceClientRelationshipId) {
        this.DeviceClientRelationshipID = deviceClientRelationshipId;
    }

    public String getDeviceClientRelationshipSource() {
        return DeviceClientRelationshipSource;
    }

    public void setDeviceClientRelationshipSource(String deviceClientRelationshipSource) {
        this.DeviceClientRelationshipSource = deviceClientRelationshipSource;
    }

    public long getUuid() {
        return UUID;
    }

    public void setUuid(long uuid) {
        this.UUID = uuid;
    }

    public long getOldUuid() {
        return OldUUID;
    }

    public void setOldUuid(long oldUuid) {
        this.OldUUID = oldUuid;
    }

    public String getInitial() {
        return Initial;
    }

    public void setInitial(String initial) {
        this.Initial = initial;
    }

    public String getDob() {
        return DOB;
    }

    public void setDob(String dob) {
        this.DOB = dob;
    }

    public int getHeight() {
        return Height;
    }

    public void setHeight(int height) {
        this.Height = height;
    }

    public int getGender() {
        return Gender;
    }

    public void setGender(int gender) {
        this.Gender = gender;
    }

    public int getActivityLevel() {
        return ActivityLevel;
    }

    public void setActivityLevel(int activityLevel) {
        this.ActivityLevel = activityLevel;
    }

    public int getStatus() {
        return Status;
    }

    public void setStatus(int status) {
        this.Status = status;
    }

    public int getConsentCode() {
        return ConsentCode;
    }

    public void setConsentCode(int consentCode) {
        this.ConsentCode = consentCode;
    }

    public int getUserIndex() {
        return UserIndex;
    }

    public void setUserIndex(int userIndex) {
        this.UserIndex = userIndex;
    }

    public int getDatabaseChangeIncrement() {
        return DatabaseChangeIncrement;
    }

    public void setDatabaseChangeIncrement(int databaseChangeIncrement) {
        this.DatabaseChangeIncrement = databaseChangeIncrement;
    }

    public double getWeight() {
        return Weight;
    }

    public void setWeight(double weight) {
        this.Weight = weight;
    }

    public double getBf() {
        return BF;
    }

    public void setBf(double bf) {
        this.BF = bf;
    }

    /**
     * LastWeightBFTime has a getter but no setter, so only Gson or serialization fills it.
     */
    public String getLastWeightBfTime() {
        return LastWeightBFTime;
    }

    public boolean isOfflineUser() {
        return OfflineUser;
    }

    public void setOfflineUser(boolean offlineUser) {
        this.OfflineUser = offlineUser;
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

    /**
     * Reads and writes the IsDeleted column field under shorter accessor names.
     */
    public boolean isDeleted() {
        return IsDeleted;
    }

    public void setDeleted(boolean deleted) {
        this.IsDeleted = deleted;
    }

    public String getGlobalTime() {
        return GlobalTime;
    }

    public boolean isNewRecord() {
        return IsNewRecord;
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

    public boolean IsSelected() {
        return isSelected;
    }

    public void setIsSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    /**
     * measurementExists has a setter but no getter in this class.
     */
    public void setMeasurementExists(boolean measurementExists) {
        this.measurementExists = measurementExists;
    }

    @Override
    public int compareTo(DeviceClientDetails other) {
        // Sorts in ascending order of user index, so indices 3 and 1 put index 1 first, and equal
        // indices give 0. The explicit comparisons avoid the int overflow that subtracting extreme
        // indices could cause.
        return UserIndex < other.UserIndex ? -1 : (UserIndex == other.UserIndex ? 0 : 1);
    }
}
