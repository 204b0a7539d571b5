/*
 * Holds one sleep record as plain fields and lets Android pass it between components as a
 * Parcelable. writeToParcel flattens the fields in a fixed sequence, and the private Parcel
 * constructor, reached through CREATOR, reads them back in that same sequence, so the two must
 * always change together. The sleepDetails list is not written to the parcel, so an object rebuilt
 * from a parcel carries only the field initializer's empty list, while SleepDetailsJson does
 * travel. compareTo orders records by measurementTimeStamp, largest value first.
 */
package com.obbetia.connect.healthmanager.core.json;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * Instances are mutable: every field has a public setter and no method checks or links values, so
 * any combination of durations, dates and flags is accepted as given.
 */
public class SleepMeasurements implements Comparable<SleepMeasurements>,Parcelable{

    private int SleepDetailId;

    private int SleepMasterId;

    private int ByteValue;

    private int SleepMode;

    private int DeviceId;

    private int UserId;

    private int TotalSleep;

    private int DeepSleep;

    private int LightSleep;

    private int Awake;

    private int GoalSleep;

    private int Revision;

    /**
     * Dates and times are kept as strings and never parsed here; sort order comes only from
     * measurementTimeStamp, not from these.
     */
    private String Datetime;

    private String CreatedDate;

    private String GlobalTime;

    private String Date;

    private String UpdatedDate;

    private String DeletedDate;

    private String Source;

    private String Comment;

    private String UpdatedSource;

    private boolean IncludeInGraph;

    private boolean IsAddedManually;

    private boolean IsUpdatedManually;

    private boolean IsDeleted;

    private boolean IsPartiallyTransferData;

    public long getMeasurementTimeStamp() {
        return measurementTimeStamp;
    }

    public void setMeasurementTimeStamp(long measurementTimeStamp) {
        this.measurementTimeStamp = measurementTimeStamp;
    }

    /**
     * Package-private, so other classes in this package can read or write it without the
     * accessors; it is the only value compareTo looks at and is 0 on a new instance.
     */
    long measurementTimeStamp;

    public boolean isIsPartiallyTransferData() {
        return IsPartiallyTransferData;
    }

    public void setIsPartiallyTransferData(boolean isPartiallyTransferData) {
        IsPartiallyTransferData = isPartiallyTransferData;
    }
    /**
     * Leaves ints and the timestamp at 0, strings null and flags false; sleepDetails still starts
     * as an empty list because its initializer runs for every constructor.
     */
    public SleepMeasurements()
    {

    }

    /**
     * Android needs this public static field to recreate the object on the receiving side;
     * createFromParcel hands the parcel to the private constructor.
     */
    public static final Creator<SleepMeasurements> CREATOR = new Creator<SleepMeasurements>() {
        @Override
        public SleepMeasurements createFromParcel(Parcel in) {
            return new SleepMeasurements(in);
        }

        @Override
        public SleepMeasurements[] newArray(int size) {
            // Returns an array of the requested length filled with nulls, as the
            // Parcelable.Creator contract expects.
            return new SleepMeasurements[size];
        }
    };

    /**
     * Reads values in exactly the order writeToParcel wrote them: twelve ints, nine strings, five
     * flag bytes, the timestamp long, SleepDetailsJson and last VeryLightSleep. A read out of
     * place shifts every later value, e.g. swapping the two readInt calls for DeepSleep and
     * LightSleep silently swaps their values.
     */
    private SleepMeasurements(Parcel in)
    {
        SleepDetailId = in.readInt();
        SleepMasterId = in.readInt();
        ByteValue = in.readInt();
        SleepMode = in.readInt();
        DeviceId = in.readInt();
        UserId = in.readInt();
        TotalSleep = in.readInt();
        DeepSleep = in.readInt();
        LightSleep = in.readInt();
        Awake = in.readInt();
        GoalSleep = in.readInt();
        Revision = in.readInt();
        Datetime = in.readString();
        CreatedDate = in.readString();
        GlobalTime = in.readString();
        Date = in.readString();
        UpdatedDate = in.readString();
        DeletedDate = in.readString();
        Source = in.readString();
        Comment = in.readString();
        UpdatedSource = in.readString();
        // A flag comes back true for any nonzero byte; writeToParcel only writes 1 or 0.
        IncludeInGraph = in.readByte() != 0;
        IsAddedManually = in.readByte() != 0;
        IsUpdatedManually = in.readByte() != 0;
        IsDeleted = in.readByte() != 0;
        IsPartiallyTransferData = in.readByte() != 0;
        measurementTimeStamp = in.readLong();
        SleepDetailsJson = in.readString();
        VeryLightSleep = in.readInt();
    }

    public int getSleepDetailId() {
        return SleepDetailId;
    }

    public void setSleepDetailId(int sleepDetailId) {
        SleepDetailId = sleepDetailId;
    }

    public int getSleepMasterId() {
        return SleepMasterId;
    }

    public void setSleepMasterId(int sleepMasterId) {
        SleepMasterId = sleepMasterId;
    }

    public int getByteValue() {
        return ByteValue;
    }

    public void setByteValue(int byteValue) {
        ByteValue = byteValue;
    }

    public int getSleepMode() {
        return SleepMode;
    }

    public void setSleepMode(int sleepMode) {
        SleepMode = sleepMode;
    }

    public int getDeviceId() {
        return DeviceId;
    }

    public void setDeviceId(int deviceId) {
        DeviceId = deviceId;
    }

    public int getUserId() {
        return UserId;
    }

    public void setUserId(int userId) {
        UserId = userId;
    }

    public int getTotalSleep() {
        return TotalSleep;
    }

    public void setTotalSleep(int totalSleep) {
        TotalSleep = totalSleep;
    }

    public int getDeepSleep() {
        return DeepSleep;
    }

    public void setDeepSleep(int deepSleep) {
        DeepSleep = deepSleep;
    }

    public int getLightSleep() {
        return LightSleep;
    }

    public void setLightSleep(int lightSleep) {
        LightSleep = lightSleep;
    }

    public int getAwake() {
        return Awake;
    }

    public void setAwake(int awake) {
        Awake = awake;
    }

    public int getGoalSleep() {
        return GoalSleep;
    }

    public void setGoalSleep(int goalSleep) {
        GoalSleep = goalSleep;
    }

    public int getRevision() {
        return Revision;
    }

    public void setRevision(int revision) {
        Revision = revision;
    }

    public String getDatetime() {
        return Datetime;
    }

    public void setDatetime(String datetime) {
        Datetime = datetime;
    }

    public String getCreatedDate() {
        return CreatedDate;
    }

    public void setCreatedDate(String createdDate) {
        CreatedDate = createdDate;
    }

    public String getGlobalTime() {
        return GlobalTime;
    }

    public void setGlobalTime(String globalTime) {
        GlobalTime = globalTime;
    }

    public String getDate() {
        return Date;
    }

    public void setDate(String date) {
        Date = date;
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

    public String getSource() {
        return Source;
    }

    public void setSource(String source) {
        Source = source;
    }

    public String getComment() {
        return Comment;
    }

    public void setComment(String comment) {
        Comment = comment;
    }

    public String getUpdatedSource() {
        return UpdatedSource;
    }

    public void setUpdatedSource(String updatedSource) {
        UpdatedSource = updatedSource;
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

    public ArrayList<SleepDetails> getSleepDetails() {
        return sleepDetails;
    }

    /**
     * Stores the caller's list itself, so later changes the caller makes to it show up here;
     * passing null replaces the default empty list with null.
     */
    public void setSleepDetails(ArrayList<SleepDetails> sleepDetails) {
        this.sleepDetails = sleepDetails;
    }

    /**
     * Never written to or read from the parcel; after a parcel round trip this is a fresh empty
     * list whatever the sender held.
     */
    private ArrayList<SleepDetails> sleepDetails = new ArrayList<>();

    public void setSleepDetailsJson(String sleepDetailsJson) {
        SleepDetailsJson = sleepDetailsJson;
    }

    /**
     * Unlike sleepDetails, this string is part of the parcel, so it survives the parcel round trip
     * while the list does not.
     */
    private String SleepDetailsJson;

    public String getSleepDetailsJson() {
        return SleepDetailsJson;
    }

    private int VeryLightSleep;

    public int getVeryLightSleep() {
        return VeryLightSleep;
    }

    public void setVeryLightSleep(int veryLightSleep) {
        VeryLightSleep = veryLightSleep;
    }

    @Override
    public int describeContents() {
        // 0 tells Android the parcel holds no file descriptors or other special objects.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // This write order is the parcel layout; a new field must be appended at the same position
        // here and in the Parcel constructor.
        parcel.writeInt(SleepDetailId);
        parcel.writeInt(SleepMasterId);
        parcel.writeInt(ByteValue);
        parcel.writeInt(SleepMode);
        parcel.writeInt(DeviceId);
        parcel.writeInt(UserId);
        parcel.writeInt(TotalSleep);
        parcel.writeInt(DeepSleep);
        parcel.writeInt(LightSleep);
        parcel.writeInt(Awake);
        parcel.writeInt(GoalSleep);
        parcel.writeInt(Revision);
        parcel.writeString(Datetime);
        parcel.writeString(CreatedDate);
        parcel.writeString(GlobalTime);
        parcel.writeString(Date);
        parcel.writeString(UpdatedDate);
        parcel.writeString(DeletedDate);
        parcel.writeString(Source);
        parcel.writeString(Comment);
        parcel.writeString(UpdatedSource);
        parcel.writeByte((byte) (IncludeInGraph ? 1 : 0));
        parcel.writeByte((byte) (IsAddedManually ? 1 : 0));
        parcel.writeByte((byte) (IsUpdatedManually ? 1 : 0));
        parcel.writeByte((byte) (IsDeleted ? 1 : 0));
        parcel.writeByte((byte) (IsPartiallyTransferData ? 1 : 0));
        parcel.writeLong(measurementTimeStamp);
        parcel.writeString(SleepDetailsJson);
        parcel.writeInt(VeryLightSleep);
    }

    /**
     * Sorts newest first: the argument's value minus this one's, so a larger timestamp gives a
     * negative result and sorts earlier. Both are divided by 1000 with integer division before
     * subtracting, so values in the same thousand compare equal: 5000 against 2000 gives 2 - 5 =
     * -3, this one first; 1500 against 1999 gives 1 - 1 = 0.
     */
    @Override
    public int compareTo(SleepMeasurements sleepMeasurements) {
        return (int) (sleepMeasurements.getMeasurementTimeStamp()/1000 - getMeasurementTimeStamp() / 1000);
    }
}
