/*
 * Holds one blood pressure reading as it moves between the sync download, the screens and Intents.
 * Gson fills the fields directly by name and skips the transient time stamp, so a downloaded
 * record has a stamp of 0 until setMeasurementTimeWithDate is called on it. The Parcel constructor
 * and writeToParcel carry every field, the stamp included, in one fixed order that both must keep.
 * The rhythm and rest flags are stored as text and read through isSet, so "1" or "true" in any
 * letter case reads as "1" and anything else, null included, reads as "0".
 */
package com.obbetia.connect.healthmanager.core.json;

import android.os.Parcel;
import android.os.Parcelable;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * One blood pressure measurement: a Measurements row as the blood pressure screens and helpers use
 * it, and the record of the sync download (Gson target; field names are the JSON keys, i.e. the
 * Measurements columns plus MeasurementTimeWithDate and DeviceDuration as the upload writes them).
 * The heart rhythm and resting flags are kept as the stored text ("1"/"0"). Parcelable to travel in
 * an Intent; the natural order is newest first.
 */
public class BPMeasurements implements Parcelable, Comparable<BPMeasurements> {

    private int MeasurementID;
    private int UserId;
    private String MeasurementDate;
    private String MeasurementTime;
    private String MeasurementTimeWithDate;
    private int Systolic;
    private int Diastolic;
    private int Pulse;
    private int MAD;
    private String Comment;
    private boolean IncludeInGraph;
    private boolean IsAddedManually;
    private boolean IsUpdatedManually;
    private int DeviceId;
    private int DeviceClassDurationSettingId;
    private String DeviceDuration;
    /**
     * These start as "0", so a record made with the no-arg constructor reads as no disorder and
     * not resting. When Gson builds the object through that constructor and the JSON lacks these
     * keys, the defaults stay.
     */
    private String HeartRhythmDisorder = "0";
    private String RestingIndicator = "0";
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
     * Epoch milliseconds. transient keeps it out of Gson's JSON in both directions, so only
     * setMeasurementTimeWithDate and the Parcel constructor set it.
     */
    private transient long measurementTimeStamp;

    public int getMeasurementID() {
        return MeasurementID;
    }

    public void setMeasurementID(int measurementID) {
        this.MeasurementID = measurementID;
    }

    public int getUserId() {
        return UserId;
    }

    public void setUserId(int userId) {
        this.UserId = userId;
    }

    public String getMeasurementDate() {
        return MeasurementDate;
    }

    public void setMeasurementDate(String measurementDate) {
        this.MeasurementDate = measurementDate;
    }

    public String getMeasurementTime() {
        return MeasurementTime;
    }

    public void setMeasurementTime(String measurementTime) {
        this.MeasurementTime = measurementTime;
    }

    public String getMeasurementTimeWithDate() {
        return MeasurementTimeWithDate;
    }

    public int getSystolic() {
        return Systolic;
    }

    public void setSystolic(int systolic) {
        this.Systolic = systolic;
    }

    public int getDiastolic() {
        return Diastolic;
    }

    public void setDiastolic(int diastolic) {
        this.Diastolic = diastolic;
    }

    public int getPulse() {
        return Pulse;
    }

    public void setPulse(int pulse) {
        this.Pulse = pulse;
    }

    public int getMAD() {
        return MAD;
    }

    public void setMAD(int mAD) {
        this.MAD = mAD;
    }

    public String getComment() {
        return Comment;
    }

    public void setComment(String comment) {
        this.Comment = comment;
    }

    public boolean isIncludeInGraph() {
        return IncludeInGraph;
    }

    public void setIncludeInGraph(boolean includeInGraph) {
        this.IncludeInGraph = includeInGraph;
    }

    public boolean isIsAddedManually() {
        return IsAddedManually;
    }

    public void setIsAddedManually(boolean isAddedManually) {
        this.IsAddedManually = isAddedManually;
    }

    public boolean isIsUpdatedManually() {
        return IsUpdatedManually;
    }

    public void setIsUpdatedManually(boolean isUpdatedManually) {
        this.IsUpdatedManually = isUpdatedManually;
    }

    public int getDeviceId() {
        return DeviceId;
    }

    public void setDeviceId(int deviceId) {
        this.DeviceId = deviceId;
    }

    public int getDeviceClassDurationSettingId() {
        return DeviceClassDurationSettingId;
    }

    public void setDeviceClassDurationSettingId(int deviceClassDurationSettingId) {
        this.DeviceClassDurationSettingId = deviceClassDurationSettingId;
    }

    /**
     * DeviceDuration, UpdatedDate, Revision, DeletedDate and UpdatedSource have getters but no
     * setters, so in this class they get values only from Gson or a Parcel.
     */
    public String getDeviceDuration() {
        return DeviceDuration;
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

    public int getRevision() {
        return Revision;
    }

    public String getDeletedDate() {
        return DeletedDate;
    }

    public boolean isIsDeleted() {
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

    public boolean isIsNewRecord() {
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

    public long getMeasurementTimeStamp() {
        return measurementTimeStamp;
    }

    /**
     * Leaves the two flags at "0" and the stamp at 0. Gson uses this constructor when it builds a
     * record from JSON.
     */
    public BPMeasurements() {
    }

    /**
     * Reads the values in the order writeToParcel wrote them.
     */
    protected BPMeasurements(Parcel in) {
        // Parcel data has no field names, so these reads must follow writeToParcel field for
        // field. A missing or swapped read shifts every later value.
        MeasurementID = in.readInt();
        UserId = in.readInt();
        MeasurementDate = in.readString();
        MeasurementTime = in.readString();
        MeasurementTimeWithDate = in.readString();
        Systolic = in.readInt();
        Diastolic = in.readInt();
        Pulse = in.readInt();
        MAD = in.readInt();
        Comment = in.readString();
        // Booleans travel as one byte, and any nonzero byte reads back as true.
        IncludeInGraph = in.readByte() != 0;
        IsAddedManually = in.readByte() != 0;
        IsUpdatedManually = in.readByte() != 0;
        DeviceId = in.readInt();
        DeviceClassDurationSettingId = in.readInt();
        DeviceDuration = in.readString();
        HeartRhythmDisorder = in.readString();
        RestingIndicator = in.readString();
        CreatedDate = in.readString();
        UpdatedDate = in.readString();
        Revision = in.readInt();
        DeletedDate = in.readString();
        IsDeleted = in.readByte() != 0;
        GlobalTime = in.readString();
        IsNewRecord = in.readByte() != 0;
        Source = in.readString();
        UpdatedSource = in.readString();
        // The stamp is read back rather than parsed again, so it survives an Intent even though
        // Gson never carries it.
        measurementTimeStamp = in.readLong();
    }

    /**
     * Android finds a Parcelable's factory through a public static field named CREATOR. newArray
     * supplies the typed array used when an array of these is unparcelled.
     */
    public static final Creator<BPMeasurements> CREATOR = new Creator<BPMeasurements>() {
        @Override
        public BPMeasurements createFromParcel(Parcel in) {
            return new BPMeasurements(in);
        }

        @Override
        public BPMeasurements[] newArray(int size) {
            return new BPMeasurements[size];
        }
    };

    /**
     * Heart rhythm disorder flag as stored: "1" when detected, else "0".
     */
    public String getHeartRhythm() {
        // Normalizes the stored text. "1", "true" and "TRUE" give "1", while null, "0", "false" or
        // "2" give "0".
        return isHeartRhythmDisturbance() ? "1" : "0";
    }

    public void setHeartRhythm(String heartRhythm) {
        // Stores the text as given, with no check. getHeartRhythm and isHeartRhythmDisturbance
        // normalize it when they read it.
        HeartRhythmDisorder = heartRhythm;
    }

    public boolean isHeartRhythmDisturbance() {
        return isSet(HeartRhythmDisorder);
    }

    public void setHeartRhythmDisturbance(boolean heartRhythmDisturbance) {
        // Writes the canonical "1" or "0", unlike setHeartRhythm.
        HeartRhythmDisorder = heartRhythmDisturbance ? "1" : "0";
    }

    /**
     * Resting indicator flag as stored: "1" when the monitor reported rest, else "0".
     */
    public String getRestIndicator() {
        // Follows the same rule through isSet, so a stored "True" reads back as "1".
        return isSet(RestingIndicator) ? "1" : "0";
    }

    public void setRestingIndicator(boolean restingIndicator) {
        RestingIndicator = restingIndicator ? "1" : "0";
    }

    /**
     * Manual entry flag as the data tables show it: "1" for a measurement added by hand, else "0".
     */
    public String getAddedManually() {
        return IsAddedManually ? "1" : "0";
    }

    /**
     * Sets the measurement time ("yyyy-MM-dd HH:mm:ss") and the time stamp in ms that the lists sort
     * and group by; a time that does not parse leaves the stamp 0.
     */
    public void setMeasurementTimeWithDate(String measurementTimeWithDate) {
        MeasurementTimeWithDate = measurementTimeWithDate;
        try {
            // A new formatter is made on each call because SimpleDateFormat is not thread-safe.
            // The text is taken as local time in the device's default time zone, and parse(String)
            // ignores any text after the seconds. A null or wrongly shaped value throws, and the
            // catch below handles it.
            measurementTimeStamp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
                    .parse(measurementTimeWithDate).getTime();
        } catch (Exception e) {
            // A record with stamp 0 compares equal to other unparsed records and sorts after every
            // record with a positive stamp.
            measurementTimeStamp = 0;
        }
    }

    private static boolean isSet(String flag) {
        // This is null-safe. "1" must match exactly, while "true" matches in any letter case.
        return flag != null && (flag.equals("1") || flag.equalsIgnoreCase("true"));
    }

    /**
     * Newest measurement first.
     */
    @Override
    public int compareTo(BPMeasurements another) {
        // Sorts in descending order of stamp. If this record is at 2000 ms and another is at 1000
        // ms, the result is -1 and this one goes first. Explicit comparisons are used because
        // casting a long difference to int could overflow and flip the sign. Equal stamps give 0,
        // and a stable sort such as Collections.sort keeps such records in their input order.
        return another.measurementTimeStamp < measurementTimeStamp ? -1
                : (another.measurementTimeStamp == measurementTimeStamp ? 0 : 1);
    }

    @Override
    public int describeContents() {
        // Returns 0 because the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write order is the contract with the Parcel constructor, so a new field must go at
        // the same position in both.
        dest.writeInt(MeasurementID);
        dest.writeInt(UserId);
        dest.writeString(MeasurementDate);
        dest.writeString(MeasurementTime);
        dest.writeString(MeasurementTimeWithDate);
        dest.writeInt(Systolic);
        dest.writeInt(Diastolic);
        dest.writeInt(Pulse);
        dest.writeInt(MAD);
        dest.writeString(Comment);
        dest.writeByte((byte) (IncludeInGraph ? 1 : 0));
        dest.writeByte((byte) (IsAddedManually ? 1 : 0));
        dest.writeByte((byte) (IsUpdatedManually ? 1 : 0));
        dest.writeInt(DeviceId);
        dest.writeInt(DeviceClassDurationSettingId);
        dest.writeString(DeviceDuration);
        dest.writeString(HeartRhythmDisorder);
        dest.writeString(RestingIndicator);
        dest.writeString(CreatedDate);
        dest.writeString(UpdatedDate);
        dest.writeInt(Revision);
        dest.writeString(DeletedDate);
        dest.writeByte((byte) (IsDeleted ? 1 : 0));
        dest.writeString(GlobalTime);
        dest.writeByte((byte) (IsNewRecord ? 1 : 0));
        dest.writeString(Source);
        dest.writeString(UpdatedSource);
        dest.writeLong(measurementTimeStamp);
    }
}
