package com.obbetia.connect.healthmanager.core.json;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Water measurement entity object
 */
public class WaterMeasurements implements Parcelable, Comparable<WaterMeasurements> {

    /**
     * Unique identifier for water measurement
     */
    public int WaterMeasurementID;

    /**
     * User ID
     */
    public int UserId;

    /**
     * Measurement timestamp without the time
     */
    public String MeasurementDate;

    /**
     * Measurement time without Date
     */
    public String MeasurementTime;

    /**
     * Measurement time with Date
     */
    public String MeasurementTimeWithDate;
    /**
     * Number of glasses consumed
     */
    public int GlassesConsumed;

    /**
     * Target number of glasses to achieve in one day
     */
    public int TargetGlasses;
    /**
     * Indicates if this entry is to be included in the display graphs
     */
    public boolean IncludeInGraph;

    /**
     * Indicates if this entry is added by the user manually
     */
    public boolean IsAddedManually;

    /**
     * Indicates if this entry is updated by the user manually
     */
    public boolean IsUpdatedManually;

    /**
     * Identifier for the device app that originated this entry
     */
    public int DeviceId;

    /**
     * Create date time represented as string
     */
    public String CreatedDate;

    /**
     * Updated date time represented as string
     */
    public String UpdatedDate;

    /**
     * Integer counting the revisions.
     */
    public int Revision;

    /**
     * Deleted date time represented as string
     */
    public String DeletedDate;

    /**
     * Indicates if the item is deleted or not.
     */
    public boolean IsDeleted;

    /**
     * Global DateTime offset of the entry.
     */
    public String GlobalTime;

    /**
     * Indicates if this entry is new and being added for the first time
     */
    public boolean IsNewRecord;

    public String UpdatedSource;

    public String Source;

    /**
     * Comment of the water measurement data
     */
    public String Comment;

    public String getComment() {
        return Comment;
    }

    /**
     *It is used to set the comment of water measurement data
     */
    public void setComment(String comment) {
        Comment = comment;
    }

    public int getWaterMeasurementID() {
        return WaterMeasurementID;
    }

    public void setWaterMeasurementID(int waterMeasurementID) {
        WaterMeasurementID = waterMeasurementID;
    }

    public int getUserId() {
        return UserId;
    }

    public void setUserId(int userId) {
        UserId = userId;
    }

    public String getMeasurementDate() {
        return MeasurementDate;
    }

    public void setMeasurementDate(String measurementDate) {
        MeasurementDate = measurementDate;
    }

    public String getMeasurementTime() {
        return MeasurementTime;
    }

    public void setMeasurementTime(String measurementTime) {
        MeasurementTime = measurementTime;
    }

    public String getMeasurementTimeWithDate() {
        return MeasurementTimeWithDate;
    }

    public void setMeasurementTimeWithDate(String measurementTimeWithDate) {
        MeasurementTimeWithDate = measurementTimeWithDate;
    }

    public int getGlassesConsumed() {
        return GlassesConsumed;
    }

    public void setGlassesConsumed(int glassesConsumed) {
        GlassesConsumed = glassesConsumed;
    }

    public int getTargetGlasses() {
        return TargetGlasses;
    }

    public void setTargetGlasses(int targetGlasses) {
        TargetGlasses = targetGlasses;
    }

    public boolean isIncludeInGraph() {
        return IncludeInGraph;
    }

    public void setIncludeInGraph(boolean includeInGraph) {
        IncludeInGraph = includeInGraph;
    }

    public boolean isAddedManually() {
        return IsAddedManually;
    }

    public void setAddedManually(boolean addedManually) {
        IsAddedManually = addedManually;
    }

    public boolean isUpdatedManually() {
        return IsUpdatedManually;
    }

    public void setUpdatedManually(boolean updatedManually) {
        IsUpdatedManually = updatedManually;
    }

    public int getDeviceId() {
        return DeviceId;
    }

    public void setDeviceId(int deviceId) {
        DeviceId = deviceId;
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

    public void setUpdatedDate(String updatedDate) {
        UpdatedDate = updatedDate;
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

    public boolean isDeleted() {
        return IsDeleted;
    }

    public void setDeleted(boolean deleted) {
        IsDeleted = deleted;
    }

    public String getGlobalTime() {
        return GlobalTime;
    }

    public void setGlobalTime(String globalTime) {
        GlobalTime = globalTime;
    }

    public boolean isNewRecord() {
        return IsNewRecord;
    }

    public void setNewRecord(boolean newRecord) {
        IsNewRecord = newRecord;
    }

    public String getUpdatedSource() {
        return UpdatedSource;
    }

    public void setUpdatedSource(String updatedSource) {
        UpdatedSource = updatedSource;
    }

    public String getSource() {
        return Source;
    }

    public void setSource(String source) {
        Source = source;
    }


    public WaterMeasurements() {

    }

    /**
     * Rebuilds an entry from a parcel made by writeToParcel. The reads must follow the exact order
     * and types of the writes there. Adding, removing or reordering a field on only one side
     * shifts every later value into the wrong field.
     */
    private WaterMeasurements(Parcel parcel) {
        WaterMeasurementID = parcel.readInt();
        UserId = parcel.readInt();
        MeasurementDate = parcel.readString();
        MeasurementTime = parcel.readString();
        MeasurementTimeWithDate = parcel.readString();
        GlassesConsumed = parcel.readInt();
        TargetGlasses = parcel.readInt();
        // Booleans travel as one byte each. Any nonzero byte reads back as true, and only 0 reads
        // as false.
        IncludeInGraph = parcel.readByte() != 0;
        IsAddedManually = parcel.readByte() != 0;
        IsUpdatedManually = parcel.readByte() != 0;
        DeviceId = parcel.readInt();
        // Comment travels between DeviceId and CreatedDate, not in its declaration order.
        // writeToParcel writes it at the same place.
        Comment = parcel.readString();
        CreatedDate = parcel.readString();
        UpdatedDate = parcel.readString();
        Revision = parcel.readInt();
        DeletedDate = parcel.readString();
        IsDeleted = parcel.readByte() != 0;
        GlobalTime = parcel.readString();
        IsNewRecord = parcel.readByte() != 0;
        UpdatedSource = parcel.readString();
        Source = parcel.readString();
    }

    /**
     * All WaterMeasurements objects compare as equal.
     *
     * @param waterEntry waterEntry {@link WaterMeasurements} object
     * @return always zero
     */
    @Override
    public int compareTo(WaterMeasurements waterEntry) {
        // Because every pair compares equal, a stable sort such as Collections.sort leaves a list
        // of entries in its input order.
        return 0;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written to the parcel, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order is the wire layout read back by the private Parcel constructor. Keep both
        // lists in step: 21 values, with ints, strings and boolean bytes in the same sequence.
        dest.writeInt(WaterMeasurementID);
        dest.writeInt(UserId);
        dest.writeString(MeasurementDate);
        dest.writeString(MeasurementTime);
        dest.writeString(MeasurementTimeWithDate);
        dest.writeInt(GlassesConsumed);
        dest.writeInt(TargetGlasses);
        // A boolean becomes byte 1 for true and 0 for false, matching the nonzero test on read.
        dest.writeByte((byte) (IncludeInGraph ? 1 : 0));
        dest.writeByte((byte) (IsAddedManually ? 1 : 0));
        dest.writeByte((byte) (IsUpdatedManually ? 1 : 0));
        dest.writeInt(DeviceId);
        dest.writeString(Comment);
        dest.writeString(CreatedDate);
        dest.writeString(UpdatedDate);
        dest.writeInt(Revision);
        dest.writeString(DeletedDate);
        dest.writeByte((byte) (IsDeleted ? 1 : 0));
        dest.writeString(GlobalTime);
        dest.writeByte((byte) (IsNewRecord ? 1 : 0));
        dest.writeString(UpdatedSource);
        dest.writeString(Source);

    }

    /**
     * Parcelable requires this static CREATOR field. It hands each parcel to the private
     * constructor, so parcels can only be read back in the layout writeToParcel produces.
     */
    public static final Creator<WaterMeasurements> CREATOR = new Creator<WaterMeasurements>() {
        @Override
        public WaterMeasurements createFromParcel(Parcel in) {
            return new WaterMeasurements(in);
        }

        @Override
        public WaterMeasurements[] newArray(int size) {
            // Slots in the returned array are all null until the parcel framework fills them.
            return new WaterMeasurements[size];
        }
    };
}
