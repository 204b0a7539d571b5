/*
 * Holds one measurement record: SPO2 and pulse minimum, maximum and average values, date and time
 * strings, status flags and revision counters. Gson fills the annotated fields from JSON by their
 * serialized key names, and skips the transient fields by default, so those stay local. The Parcel
 * constructor and writeToParcel pass the record through Android Parcels, and they must read and
 * write fields in the same order. compareTo sorts by the transient DiffFromStartDate, so that
 * field has to be set before records are sorted.
 */
package com.dalnenor.bleapi.enums;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class POMeasurements implements Parcelable, Comparable<POMeasurements> {

    //region Serialized fields

    @SerializedName("POMeasurementId")
    public int POMeasurementId;

    @SerializedName("UserId")
    public int UserId;


    /**
     * Date and time values are kept as raw strings; this class never parses or checks their
     * format.
     */
    @SerializedName("EndTime")
    public String EndTime;

    @SerializedName("Duration")
    public int Duration;

    @SerializedName("SPO2MinVal")
    public int SPO2MinVal;

    @SerializedName("SPO2MaxVal")
    public int SPO2MaxVal;

    @SerializedName("SPO2AvgVal")
    public int SPO2AvgVal;

    @SerializedName("PulseMinVal")
    public int PulseMinVal;

    @SerializedName("PulseMaxVal")
    public int PulseMaxVal;

    @SerializedName("PulseAvgVal")
    public int PulseAvgVal;

    @SerializedName("Comment")
    public String Comment;

    /**
     * Starts as the empty string, so a record built with the no-arg constructor, or built by Gson
     * from JSON lacking this key, holds no null here; the Parcel constructor then overwrites it
     * with whatever was written, null included.
     */
    @SerializedName("DeviceClientRelationshipSource")
    public String DeviceClientRelationshipSource = "";

    @SerializedName("IncludeInGraph")
    public boolean IncludeInGraph;

    @SerializedName("IsAddedManually")
    public boolean IsAddedManually;

    @SerializedName("IsUpdatedManually")
    public boolean IsUpdatedManually;

    @SerializedName("IsDeleted")
    public boolean IsDeleted;

    @SerializedName("DeviceId")
    public int DeviceId;

    @SerializedName("Revision")
    public int Revision;

    @SerializedName("RevisionCount")
    public int RevisionCount;



    @SerializedName("CreatedDate")
    public String CreatedDate;

    @SerializedName("UpdatedDate")
    public String UpdatedDate;

    @SerializedName("GlobalTime")
    public String GlobalTime;

    @SerializedName("Source")
    public String Source;


    @SerializedName("Sequence")
    public int Sequence;

    /**
     * Unlike its neighbours this JSON key starts in lowercase, and Gson matches keys
     * case-sensitively, so the spelling must match the incoming JSON exactly.
     */
    @SerializedName("deviceClientRelationshipId")
    public int deviceClientRelationshipId;



    @SerializedName("StartDate")
    public String StartDate;

    @SerializedName("StartTime")
    public String StartTime;


    @SerializedName("EndDate")
    public String EndDate;


    //endregion

    //region custom properties

    public transient String DeviceName;
    /**
     * Gson skips these transient fields by default, and only date among them is written to the
     * parcel, so after a parcel round trip the rest come back null or zero.
     */
    public transient String MedicationName;
    /**
     * Raw ArrayList with no element type, so callers must cast elements themselves.
     */
    public transient ArrayList medicationRefList;
    public transient String DeletedDate;
    public transient String UpdatedSource;
    /**
     * Sort key read by compareTo; it is not parceled, so a record rebuilt from a Parcel sorts as 0
     * until this is set again.
     */
    public transient int DiffFromStartDate;
    public transient int year;
    public transient int month;
    public transient int dayduration;
    /**
     * The only transient field that writeToParcel and the Parcel constructor carry, as their last
     * entry.
     */
    public transient String date;


    //endregion

    //region Accessors

    public int getDiffFromStartDate() {
        return DiffFromStartDate;
    }

    public void setDiffFromStartDate(int diffFromStartDate) {
        DiffFromStartDate = diffFromStartDate;
    }
    public int getYear() {
        return year;
    }
    public void setYear(int year) {
        this.year = year;
    }
    public int getMonth() {
        return month;
    }
    public void setMonth(int month) {
        this.month = month;
    }
    public int getDayduration() {
        return dayduration;
    }
    public void setDayduration(int dayduration) {
        this.dayduration = dayduration;
    }
    public String getDate() {
        return date;
    }
    public void setDate(String date) {
        this.date = date;
    }


    /**
     * The accessors below read and write the public fields directly, with no checks, so calling a
     * setter and assigning the field give the same state.
     */
    public int getPOMeasurementId() {
        return POMeasurementId;
    }

    public void setPOMeasurementId(int POMeasurementId) {
        this.POMeasurementId = POMeasurementId;
    }

    public int getUserId() {
        return UserId;
    }

    public void setUserId(int userId) {
        UserId = userId;
    }

    public String getStartDate() {
        return StartDate;
    }

    public void setStartDate(String startDate) {
        StartDate = startDate;
    }

    public String getStartTime() {
        return StartTime;
    }

    public void setStartTime(String startTime) {
        StartTime = startTime;
    }

    public String getEndDate() {
        return EndDate;
    }

    public void setEndDate(String endDate) {
        EndDate = endDate;
    }

    public String getEndTime() {
        return EndTime;
    }

    public void setEndTime(String endTime) {
        EndTime = endTime;
    }

    public int getDuration() {
        return Duration;
    }

    public void setDuration(int duration) {
        Duration = duration;
    }

    public int getSPO2MinVal() {
        return SPO2MinVal;
    }

    public void setSPO2MinVal(int SPO2MinVal) {
        this.SPO2MinVal = SPO2MinVal;
    }

    public int getSPO2MaxVal() {
        return SPO2MaxVal;
    }

    public void setSPO2MaxVal(int SPO2MaxVal) {
        this.SPO2MaxVal = SPO2MaxVal;
    }

    public int getSPO2AvgVal() {
        return SPO2AvgVal;
    }

    public void setSPO2AvgVal(int SPO2AvgVal) {
        this.SPO2AvgVal = SPO2AvgVal;
    }

    public int getPulseMinVal() {
        return PulseMinVal;
    }

    public void setPulseMinVal(int pulseMinVal) {
        PulseMinVal = pulseMinVal;
    }

    public int getPulseMaxVal() {
        return PulseMaxVal;
    }

    public void setPulseMaxVal(int pulseMaxVal) {
        PulseMaxVal = pulseMaxVal;
    }

    public int getPulseAvgVal() {
        return PulseAvgVal;
    }

    public void setPulseAvgVal(int pulseAvgVal) {
        PulseAvgVal = pulseAvgVal;
    }

    public String getComment() {
        return Comment;
    }

    public void setComment(String comment) {
        Comment = comment;
    }

    public String getDeviceName() {
        return DeviceName;
    }

    public void setDeviceName(String deviceName) {
        DeviceName = deviceName;
    }

    public String getMedicationName() {
        return MedicationName;
    }

    public void setMedicationName(String medicationName) {
        MedicationName = medicationName;
    }

    public String getDeviceClientRelationshipSource() {
        return DeviceClientRelationshipSource;
    }

    public void setDeviceClientRelationshipSource(String deviceClientRelationshipSource) {
        DeviceClientRelationshipSource = deviceClientRelationshipSource;
    }

    public boolean isIncludeInGraph() {
        return IncludeInGraph;
    }

    public void setIncludeInGraph(boolean includeInGraph) {
        IncludeInGraph = includeInGraph;
    }

    public boolean isIsAddedManually() {
        return IsAddedManually;
    }

    public void setIsAddedManually(boolean isAddedManually) {
        IsAddedManually = isAddedManually;
    }

    public boolean isIsUpdatedManually() {
        return IsUpdatedManually;
    }

    public void setIsUpdatedManually(boolean isUpdatedManually) {
        IsUpdatedManually = isUpdatedManually;
    }

    public boolean isIsDeleted() {
        return IsDeleted;
    }

    public void setIsDeleted(boolean isDeleted) {
        IsDeleted = isDeleted;
    }

    public int getDeviceId() {
        return DeviceId;
    }

    public void setDeviceId(int deviceId) {
        DeviceId = deviceId;
    }

    public int getRevision() {
        return Revision;
    }

    public void setRevision(int revision) {
        Revision = revision;
    }

    public int getRevisionCount() {
        return RevisionCount;
    }

    public void setRevisionCount(int revisionCount) {
        RevisionCount = revisionCount;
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

    public String getDeletedDate() {
        return DeletedDate;
    }

    public void setDeletedDate(String deletedDate) {
        DeletedDate = deletedDate;
    }

    public String getGlobalTime() {
        return GlobalTime;
    }

    public void setGlobalTime(String globalTime) {
        GlobalTime = globalTime;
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

    public int getSequence() {
        return Sequence;
    }

    public void setSequence(int sequence) {
        Sequence = sequence;
    }

    public int getDeviceClientRelationshipId() {
        return deviceClientRelationshipId;
    }

    public void setDeviceClientRelationshipId(int deviceClientRelationshipId) {
        this.deviceClientRelationshipId = deviceClientRelationshipId;
    }

    /**
     * Returns the stored list itself rather than a copy, so changes made by the caller show up in
     * this record.
     */
    public ArrayList getMedicationRefList() {
        return medicationRefList;
    }

    public void setMedicationRefList(ArrayList medicationRefList) {
        this.medicationRefList = medicationRefList;
    }

    //endregion

    //region Constructor(s)

    public POMeasurements() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; adding, removing or reordering
     * a field on one side without the other shifts every later read onto the wrong field.
     */
    protected POMeasurements(Parcel in) {
        POMeasurementId = in.readInt();
        UserId = in.readInt();
        EndTime = in.readString();
        Duration = in.readInt();
        SPO2MinVal = in.readInt();
        SPO2MaxVal = in.readInt();
        SPO2AvgVal = in.readInt();
        PulseMinVal = in.readInt();
        PulseMaxVal = in.readInt();
        PulseAvgVal = in.readInt();
        Comment = in.readString();
        DeviceClientRelationshipSource = in.readString();
        // Each boolean was written as one byte, 1 or 0; any non-zero byte reads back as true.
        IncludeInGraph = in.readByte() != 0;
        IsAddedManually = in.readByte() != 0;
        IsUpdatedManually = in.readByte() != 0;
        IsDeleted = in.readByte() != 0;
        DeviceId = in.readInt();
        Revision = in.readInt();
        RevisionCount = in.readInt();
        CreatedDate = in.readString();
        UpdatedDate = in.readString();
        GlobalTime = in.readString();
        Source = in.readString();
        Sequence = in.readInt();
        deviceClientRelationshipId = in.readInt();
        StartDate = in.readString();
        StartTime = in.readString();
        EndDate = in.readString();
        date = in.readString();
    }

    /**
     * Orders by DiffFromStartDate in descending order, after integer division by 1000. If this
     * record holds 5000 and the other holds 12000, the result is 12 - 5 = 7, which is positive, so
     * this record sorts after the other. A pair of 5200 and 5900 gives 5 - 5 = 0, so values within
     * the same thousand compare equal. A null argument throws NullPointerException.
     */
    @Override
    public int compareTo(POMeasurements pomeasure) {
        return (pomeasure.getDiffFromStartDate()/1000)-(this.getDiffFromStartDate()/1000);
    }


    /**
     * The Parcelable contract requires this creator; Android calls it to rebuild single records
     * and typed arrays from a Parcel.
     */
    public static final Creator<POMeasurements> CREATOR = new Creator<POMeasurements>() {
        @Override
        public POMeasurements createFromParcel(Parcel in) {
            return new POMeasurements(in);
        }

        // Returns an array of the requested size whose slots are all null.
        @Override
        public POMeasurements[] newArray(int size) {
            return new POMeasurements[size];
        }
    };

    //endregion

    //region Parcelable

    @Override
    public int describeContents() {
        // Zero declares that the parcel holds no special objects such as file descriptors.
        return 0;
    }

    /**
     * Writes every serialized field plus date, in the fixed order the Parcel constructor reads;
     * writeString accepts null strings.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(POMeasurementId);
        dest.writeInt(UserId);
        dest.writeString(EndTime);
        dest.writeInt(Duration);
        dest.writeInt(SPO2MinVal);
        dest.writeInt(SPO2MaxVal);
        dest.writeInt(SPO2AvgVal);
        dest.writeInt(PulseMinVal);
        dest.writeInt(PulseMaxVal);
        dest.writeInt(PulseAvgVal);
        dest.writeString(Comment);
        dest.writeString(DeviceClientRelationshipSource);
        // Each boolean is stored as a single byte, 1 for true and 0 for false.
        dest.writeByte((byte) (IncludeInGraph ? 1 : 0));
        dest.writeByte((byte) (IsAddedManually ? 1 : 0));
        dest.writeByte((byte) (IsUpdatedManually ? 1 : 0));
        dest.writeByte((byte) (IsDeleted ? 1 : 0));
        dest.writeInt(DeviceId);
        dest.writeInt(Revision);
        dest.writeInt(RevisionCount);
        dest.writeString(CreatedDate);
        dest.writeString(UpdatedDate);
        dest.writeString(GlobalTime);
        dest.writeString(Source);
        dest.writeInt(Sequence);
        dest.writeInt(deviceClientRelationshipId);
        dest.writeString(StartDate);
        dest.writeString(StartTime);
        dest.writeString(EndDate);
        dest.writeString(date);
    }

    //endregion

}
