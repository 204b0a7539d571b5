/*
 * Holds a user's weight settings record: target weight in kilograms and pounds, audit dates,
 * revision data, deletion and new-record flags, source tags, a measurement timestamp and a record
 * identifier. Instances can be sorted by timestamp through compareTo and passed between Android
 * components as a Parcelable, where writeToParcel and the private Parcel constructor must stay in
 * step field for field. Most fields are package-private, so classes in the same package can also
 * set them without the setters.
 */
package com.obbetia.connect.healthmanager.core.json;

import android.os.Parcel;
import android.os.Parcelable;

public class WeightSettings implements Comparable<WeightSettings>, Parcelable {

    int WeightSettingsID;
    int UserId;
    float TargetWeightKg;
    private float targetWater;
    float TargetWeightLb;
    String CreatedDate;
    String UpdatedDate;
    String DeletedDate;
    int Revision;
    boolean IsDeleted;
    String GlobalTime;
    boolean IsNewRecord;
    String Source;
    String UpdatedSource;
    long measurementTimeStamp;
    private int RevisionCount;
    String RecordIdentifier;


    public WeightSettings() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them, starting with UserId and ending
     * with RecordIdentifier; a field added to one side without the other shifts every later read.
     */
    private WeightSettings(Parcel in) {
        UserId = in.readInt();
        CreatedDate = in.readString();
        UpdatedDate = in.readString();
        DeletedDate = in.readString();
        Revision = in.readInt();
        IsDeleted = in.readByte() != 0;
        GlobalTime = in.readString();
        IsNewRecord = in.readByte() != 0;
        Source = in.readString();
        UpdatedSource = in.readString();
        measurementTimeStamp = in.readLong();
        RevisionCount = in.readInt();
        RecordIdentifier = in.readString();
    }


    /**
     * Android uses this CREATOR to rebuild instances from a Parcel and to allocate arrays of them;
     * it must stay a public static final field named CREATOR to be found.
     */
    public static final Creator<WeightSettings> CREATOR = new Creator<WeightSettings>() {
        @Override
        public WeightSettings createFromParcel(Parcel in) {
            return new WeightSettings(in);
        }

        @Override
        public WeightSettings[] newArray(int size) {
            return new WeightSettings[size];
        }
    };

    public String getSource() {
        return Source;
    }

    public String getUpdatedSource() {
        return UpdatedSource;
    }

    public int getUserId() {
        return UserId;
    }

    public String getCreatedDate() {
        return CreatedDate;
    }

    public String getUpdatedDate() {
        return UpdatedDate;
    }

    public String getDeletedDate() {
        return DeletedDate;
    }

    public int getRevision() {
        return Revision;
    }

    public boolean getIsDeleted() {
        return IsDeleted;
    }

    public String getGlobalTime() {
        return GlobalTime;
    }

    public boolean getIsNewRecord() {
        return IsNewRecord;
    }

    public long getMeasurementTimeStamp() {
        return measurementTimeStamp;
    }

    public void setMeasurementTimeStamp(long measurementTimeStamp) {
        this.measurementTimeStamp = measurementTimeStamp;
    }

    public float getTargetWeightKG() {
        return TargetWeightKg;
    }

    /**
     * Sets only the kilogram target; TargetWeightLb is not converted or changed, so callers must
     * set both units themselves.
     */
    public void setTargetWeightKG(float targetWeightKg) {
        this.TargetWeightKg = targetWeightKg;
    }

    public void setTargetWeightLB(float targetWeightLB) {
        this.TargetWeightLb = targetWeightLB;
    }

    public float getTargetWeightLB() {
        return this.TargetWeightLb;
    }


    public void setUserId(int userId) {
        this.UserId = userId;
    }

    public void setCreatedDate(String createdDate) {
        this.CreatedDate = createdDate;
    }

    public void setUpdatedDate(String updatedDate) {
        this.UpdatedDate = updatedDate;
    }

    public void setDeletedDate(String deletedDate) {
        this.DeletedDate = deletedDate;
    }

    public void setRevision(int revision) {
        this.Revision = revision;
    }

    public void setIsDeleted(boolean isDeleted) {
        this.IsDeleted = isDeleted;
    }

    public void setGlobalTime(String globalTime) {
        this.GlobalTime = globalTime;
    }

    public void setIsNewRecord(boolean isNewRecord) {
        this.IsNewRecord = isNewRecord;
    }

    public void setSource(String source) {
        this.Source = source;
    }

    public String getRecordIdentifier() {
        return RecordIdentifier;
    }

    public void setUpdatedSource(String updatedSource) {
        this.UpdatedSource = updatedSource;
    }


    public int getWeightSettingsID() {
        return WeightSettingsID;
    }

    public void setWeightSettingsID(int weightSettingsID) {
        this.WeightSettingsID = weightSettingsID;
    }

    public int getRevisionCount() {
        return this.RevisionCount;
    }

    public void setRevisionCount(int revisionCount) {
        this.RevisionCount = revisionCount;
    }

    /**
     * Sorts the newest timestamp first: each timestamp is divided by 1000 with integer division,
     * and this one is subtracted from the other. Example: this at 5000 and the other at 8000 gives
     * 8 - 5 = 3, a positive result, so this sorts after the other; 5000 and 5999 both become 5 and
     * compare as 0. The long difference is narrowed to int by the cast.
     */
    @Override
    public int compareTo(WeightSettings compare) {
        return (int) ((compare.getMeasurementTimeStamp() / 1000) - (this.getMeasurementTimeStamp() / 1000));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes thirteen values, matching the reads in the Parcel constructor; booleans go as one
     * byte each, 1 for true and 0 for false.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(UserId);
        parcel.writeString(CreatedDate);
        parcel.writeString(UpdatedDate);
        parcel.writeString(DeletedDate);
        parcel.writeInt(Revision);
        parcel.writeByte((byte) (IsDeleted ? 1 : 0));
        parcel.writeString(GlobalTime);
        parcel.writeByte((byte) (IsNewRecord ? 1 : 0));
        parcel.writeString(Source);
        parcel.writeString(UpdatedSource);
        parcel.writeLong(measurementTimeStamp);
        parcel.writeInt(RevisionCount);
        parcel.writeString(RecordIdentifier);
    }

    /**
     * Stores into the private targetWater float, which is independent of both weight targets.
     */
    public void setTargetWater(float targetWater) {
        this.targetWater = targetWater;
    }
}
