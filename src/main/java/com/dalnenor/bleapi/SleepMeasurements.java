package com.dalnenor.bleapi;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * Holds one sleep record, parcelled field by field; the child list in sleepDetails is not
 * parcelled, only its string form in SleepDetails crosses a Parcel.
 */
public class SleepMeasurements implements Comparable<SleepMeasurements>, Parcelable {

    /**
     * Android looks up this static field by the exact name CREATOR to rebuild instances, so it
     * must stay public static final.
     */
    public static final Creator<SleepMeasurements> CREATOR = new Creator<SleepMeasurements>() {
        // Reads the Parcel in the order writeToParcel wrote it.
        public SleepMeasurements createFromParcel(Parcel parcel) {
            return new SleepMeasurements(parcel);
        }

        // Slots start null; the platform fills them one by one.
        public SleepMeasurements[] newArray(int size) {
            return new SleepMeasurements[size];
        }
    };
    /**
     * Starts empty, and stays empty after unparcelling because the Parcel constructor never fills
     * it.
     */
    private ArrayList<SleepDetails> sleepDetails = new ArrayList<SleepDetails>();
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
    /**
     * Epoch-style milliseconds as far as compareTo goes, which divides it by 1000 before
     * comparing.
     */
    long measurementTimeStamp;
    /**
     * Separate from the sleepDetails list despite the name; the Parcel and the getSleepDetailsJson
     * accessors carry only this string.
     */
    private String SleepDetails;
    private int VeryLightSleep;

    public SleepMeasurements() {

    }

    public long getMeasurementTimeStamp() {
        return measurementTimeStamp;
    }

    public void setMeasurementTimeStamp(long measurementTimeStamp) {
        this.measurementTimeStamp = measurementTimeStamp;
    }

    public boolean isIsPartiallyTransferData() {
        return IsPartiallyTransferData;
    }

    public void setIsPartiallyTransferData(boolean IsPartiallyTransferData) {
        this.IsPartiallyTransferData = IsPartiallyTransferData;
    }

    /**
     * Reads must mirror writeToParcel exactly: same types, same order. Swapping two reads or
     * adding a field on one side only silently shifts every later value.
     */
    private SleepMeasurements(Parcel in) {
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

        // Booleans travel as one byte each; any nonzero byte reads back as true.
        IncludeInGraph = in.readByte() != 0;
        IsAddedManually = in.readByte() != 0;
        IsUpdatedManually = in.readByte() != 0;
        IsDeleted = in.readByte() != 0;
        IsPartiallyTransferData = in.readByte() != 0;

        // Must stay a readLong to match writeLong; reading an int here would misalign SleepDetails
        // and VeryLightSleep.
        measurementTimeStamp = in.readLong();
        SleepDetails = in.readString();
        // Last field on both sides; new fields belong after it in both methods.
        VeryLightSleep = in.readInt();
    }

    /**
     * SleepDetailId.
     *
     * @return the sleepDetailId
     */
    public int getSleepDetailId() {
        return SleepDetailId;
    }

    /**
     * SleepDetailId.
     *
     * @parm the sleepDetailId to set
     */
    public void setSleepDetailId(int sleepDetailId) {
        SleepDetailId = sleepDetailId;
    }

    /**
     * SleepMasterId.
     *
     * @return the sleepMasterId
     */
    public int getSleepMasterId() {
        return SleepMasterId;
    }

    /**
     * SleepMasterId.
     *
     * @parm the sleepMasterId to set
     */
    public void setSleepMasterId(int sleepMasterId) {
        SleepMasterId = sleepMasterId;
    }

    /**
     * ByteValue.
     *
     * @return the byteValue
     */
    public int getByteValue() {
        return ByteValue;
    }

    /**
     * ByteValue.
     *
     * @parm the byteValue to set
     */
    public void setByteValue(int byteValue) {
        ByteValue = byteValue;
    }

    /**
     * SleepMode.
     *
     * @return the sleepMode
     */
    public int getSleepMode() {
        return SleepMode;
    }

    /**
     * SleepMode.
     *
     * @parm the sleepMode to set
     */
    public void setSleepMode(int sleepMode) {
        SleepMode = sleepMode;
    }

    /**
     * DeviceId.
     *
     * @return the deviceId
     */
    public int getDeviceId() {
        return DeviceId;
    }

    /**
     * DeviceId.
     *
     * @parm the deviceId to set
     */
    public void setDeviceId(int deviceId) {
        DeviceId = deviceId;
    }

    /**
     * UserId.
     *
     * @return the userId
     */
    public int getUserId() {
        return UserId;
    }

    /**
     * UserId.
     *
     * @parm the userId to set
     */
    public void setUserId(int userId) {
        UserId = userId;
    }

    /**
     * TotalSleep.
     *
     * @return the totalSleep
     */
    public int getTotalSleep() {
        return TotalSleep;
    }

    /**
     * TotalSleep.
     *
     * @parm the totalSleep to set
     */
    public void setTotalSleep(int totalSleep) {
        TotalSleep = totalSleep;
    }

    /**
     * DeepSleep.
     *
     * @return the deepSleep
     */
    public int getDeepSleep() {
        return DeepSleep;
    }

    /**
     * DeepSleep.
     *
     * @parm the deepSleep to set
     */
    public void setDeepSleep(int deepSleep) {
        DeepSleep = deepSleep;
    }

    /**
     * LightSleep.
     *
     * @return the lightSleep
     */
    public int getLightSleep() {
        return LightSleep;
    }

    /**
     * LightSleep.
     *
     * @parm the lightSleep to set
     */
    public void setLightSleep(int lightSleep) {
        LightSleep = lightSleep;
    }

    /**
     * Awake.
     *
     * @return the awake
     */
    public int getAwake() {
        return Awake;
    }

    /**
     * Awake.
     *
     * @parm the awake to set
     */
    public void setAwake(int awake) {
        Awake = awake;
    }

    /**
     * GoalSleep.
     *
     * @return the goalSleep
     */
    public int getGoalSleep() {
        return GoalSleep;
    }

    /**
     * GoalSleep.
     *
     * @parm the goalSleep to set
     */
    public void setGoalSleep(int goalSleep) {
        GoalSleep = goalSleep;
    }

    /**
     * Revision.
     *
     * @return the revision
     */
    public int getRevision() {
        return Revision;
    }

    /**
     * Revision.
     *
     * @parm the revision to set
     */
    public void setRevision(int revision) {
        Revision = revision;
    }

    /**
     * Datetime.
     *
     * @return the datetime
     */
    public String getDatetime() {
        return Datetime;
    }

    /**
     * Datetime.
     *
     * @parm the datetime to set
     */
    public void setDatetime(String datetime) {
        Datetime = datetime;
    }

    /**
     * CreatedDate.
     *
     * @return the createdDate
     */
    public String getCreatedDate() {
        return CreatedDate;
    }

    /**
     * CreatedDate.
     *
     * @parm the createdDate to set
     */
    public void setCreatedDate(String createdDate) {
        CreatedDate = createdDate;
    }

    /**
     * GlobalTime.
     *
     * @return the globalTime
     */
    public String getGlobalTime() {
        return GlobalTime;
    }

    /**
     * GlobalTime.
     *
     * @parm the globalTime to set
     */
    public void setGlobalTime(String globalTime) {
        GlobalTime = globalTime;
    }

    /**
     * Date.
     *
     * @return the date
     */
    public String getDate() {
        return Date;
    }

    /**
     * Date.
     *
     * @parm the date to set
     */
    public void setDate(String date) {
        Date = date;
    }

    /**
     * UpdatedDate.
     *
     * @return the updatedDate
     */
    public String getUpdatedDate() {
        return UpdatedDate;
    }

    /**
     * UpdatedDate.
     *
     * @parm the updatedDate to set
     */
    public void setUpdatedDate(String updatedDate) {
        UpdatedDate = updatedDate;
    }

    /**
     * DeletedDate.
     *
     * @return the deletedDate
     */
    public String getDeletedDate() {
        return DeletedDate;
    }

    /**
     * DeletedDate.
     *
     * @parm the deletedDate to set
     */
    public void setDeletedDate(String deletedDate) {
        DeletedDate = deletedDate;
    }

    /**
     * Source.
     *
     * @return the source
     */
    public String getSource() {
        return Source;
    }

    /**
     * Source.
     *
     * @parm the source to set
     */
    public void setSource(String source) {
        Source = source;
    }

    /**
     * Comment.
     *
     * @return the comment
     */
    public String getComment() {
        return Comment;
    }

    /**
     * Comment.
     *
     * @parm the comment to set
     */
    public void setComment(String comment) {
        Comment = comment;
    }

    /**
     * UpdatedSource.
     *
     * @return the updatedSource
     */
    public String getUpdatedSource() {
        return UpdatedSource;
    }

    /**
     * UpdatedSource.
     *
     * @parm the updatedSource to set
     */
    public void setUpdatedSource(String updatedSource) {
        UpdatedSource = updatedSource;
    }

    /**
     * IncludeInGraph.
     *
     * @return the includeInGraph
     */
    public boolean isIncludeInGraph() {
        return IncludeInGraph;
    }

    /**
     * IncludeInGraph.
     *
     * @parm the includeInGraph to set
     */
    public void setIncludeInGraph(boolean includeInGraph) {
        IncludeInGraph = includeInGraph;
    }

    /**
     * IsAddedManually.
     *
     * @return the isAddedManually
     */
    public boolean isIsAddedManually() {
        return IsAddedManually;
    }

    /**
     * IsAddedManually.
     *
     * @parm the isAddedManually to set
     */
    public void setIsAddedManually(boolean isAddedManually) {
        IsAddedManually = isAddedManually;
    }

    /**
     * IsUpdatedManually.
     *
     * @return the isUpdatedManually
     */
    public boolean isIsUpdatedManually() {
        return IsUpdatedManually;
    }

    /**
     * IsUpdatedManually.
     *
     * @parm the isUpdatedManually to set
     */
    public void setIsUpdatedManually(boolean isUpdatedManually) {
        IsUpdatedManually = isUpdatedManually;
    }

    /**
     * IsDeleted.
     *
     * @return the isDeleted
     */
    public boolean isIsDeleted() {
        return IsDeleted;
    }

    /**
     * IsDeleted.
     *
     * @parm the isDeleted to set
     */
    public void setIsDeleted(boolean isDeleted) {
        IsDeleted = isDeleted;
    }

    /**
     * SleepDetails.
     *
     * @return the sleepDetails
     */
    public ArrayList<SleepDetails> getSleepDetails() {
        // Returns the live list, so callers' edits change this record. After setSleepDetails(null)
        // this returns null.
        return sleepDetails;
    }

    /**
     * SleepDetails.
     *
     * @param sleepDetails to set
     */
    public void setSleepDetails(ArrayList<SleepDetails> sleepDetails) {
        // Stores the caller's list reference rather than a copy.
        this.sleepDetails = sleepDetails;
    }

    /**
     * Sets the string field, not the list; the two are never synced here.
     */
    public void setSleepDetailsJson(String sleepDetails) {
        this.SleepDetails = sleepDetails;
    }

    public String getSleepDetailsJson() {
        return SleepDetails;
    }

    public int getVeryLightSleep() {
        return VeryLightSleep;
    }

    public void setVeryLightSleep(int veryLightSleep) {
        VeryLightSleep = veryLightSleep;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order defines the wire layout read by the private Parcel constructor; keep both in
        // lockstep.
        dest.writeInt(SleepDetailId);
        dest.writeInt(SleepMasterId);
        dest.writeInt(ByteValue);
        dest.writeInt(SleepMode);
        dest.writeInt(DeviceId);
        dest.writeInt(UserId);

        dest.writeInt(TotalSleep);
        dest.writeInt(DeepSleep);
        dest.writeInt(LightSleep);
        dest.writeInt(Awake);
        dest.writeInt(GoalSleep);
        dest.writeInt(Revision);

        // writeString accepts null, and readString gives null back, so unset strings round-trip as
        // null.
        dest.writeString(Datetime);
        dest.writeString(CreatedDate);
        dest.writeString(GlobalTime);
        dest.writeString(Date);
        dest.writeString(UpdatedDate);
        dest.writeString(DeletedDate);
        dest.writeString(Source);
        dest.writeString(Comment);
        dest.writeString(UpdatedSource);

        // Encodes each flag as 1 or 0 to match readByte() != 0 on the other side.
        dest.writeByte((byte) (IncludeInGraph ? 1 : 0));
        dest.writeByte((byte) (IsAddedManually ? 1 : 0));
        dest.writeByte((byte) (IsUpdatedManually ? 1 : 0));
        dest.writeByte((byte) (IsDeleted ? 1 : 0));
        dest.writeByte((byte) (IsPartiallyTransferData ? 1 : 0));
        dest.writeLong(measurementTimeStamp);
        dest.writeString(SleepDetails);

        // Written after the string so older field positions are unchanged; must remain the final
        // read too.
        dest.writeInt(VeryLightSleep);

    }

    @Override
    public int describeContents() {
        // 0 means no file descriptors are written into the Parcel.
        return 0;
    }

    /**
     * measurementTimeStamp compare for sort and order ArrayList.
     *
     * @return the difference in seconds, so newer measurements come first
     */
    @Override
    public int compareTo(SleepMeasurements sleepMeasurements) {
        // Seconds are truncated first, so stamps within the same second compare equal: 1999 ms and
        // 1000 ms both become 1, giving 0. With this at 1,000,000 ms and the argument at 5,000,000
        // ms the result is 5000 - 1000 = 4000, positive, so this sorts after the newer one. A gap
        // beyond the int range of seconds wraps on the cast and flips the sign. A null argument
        // throws NullPointerException.
        return (int) ((sleepMeasurements.getMeasurementTimeStamp() / 1000) - (this.getMeasurementTimeStamp() / 1000));
    }
}
