/*
 * Carries one activity measurement record as plain properties and lets it cross Android component
 * boundaries as a Parcel. writeToParcel and the private Parcel constructor form a matched pair
 * that write and read the scalar fields in one fixed order, and CREATOR is the entry point Android
 * uses to reach that constructor. compareTo orders records by timestamp, newest first, so sorting
 * a list with Collections.sort puts the latest record at the front. The list of detail records is
 * held alongside but is not part of the parcel.
 */
package com.dalnenor.bleapi;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class ASMeasurement implements Comparable<ASMeasurement>, Parcelable {
    private int ASMeasurementId;
    private int UserId;
    private String MeasurementDate;

    /**
     * Package-private, unlike the other fields; compareTo reads it through the getter, and it is
     * parcelled near the end, after the partial-transfer flag.
     */
    long measurementTimeStamp;

    private double DailyCalConsumption;
    private double FatBurntGram;
    private double FatBurntOunce;
    private int SmileLevel;
    private int TotalDuration;
    private int TotalNormalDuration;
    private int TotalIntensiveDuration;
    private int TotalSteps;
    private int TotalStepsWalked;
    private int TotalStepsRun;
    private double TotalDistanceKm;
    private double TotalNormalDistanceKm;
    private double TotalIntensiveDistanceKm;
    private double TotalDistanceMiles;
    private double TotalNormalDistanceMiles;
    private double TotalIntensiveDistanceMiles;
    private int StrideWalkCm;
    private int StrideRunCm;
    private int DeviceId;
    private int BMR;
    private int Goal;
    private int GoalUnit;
    private String CreatedDate;
    private String UpdatedDate;
    private int Revision;
    private String DeletedDate;
    private boolean IsDeleted;
    private String GlobalTime;
    private String Source;
    private String UpdatedSource;
    private double DailyKKcal;
    private int CalorieGoal;

    private String Comment;

    public long getMeasurementTimeStamp() {
        return measurementTimeStamp;
    }

    public void setMeasurementTimeStamp(long measurementTimeStamp) {
        this.measurementTimeStamp = measurementTimeStamp;
    }

    public int getCalorieGoal() {
        return CalorieGoal;
    }

    /**
     * Stores the calorie goal as a whole number; it is parcelled right after DailyKKcal.
     */
    public void setCalorieGoal(int calorieGoalCahlorie) {
        this.CalorieGoal = calorieGoalCahlorie;
    }

    /**
     * Returns the live list, not a copy, so callers that add details change this record directly.
     */
    public ArrayList<ASMeasurementDetail> getASMeasurementDetails() {
        return ASMeasurementDetails;
    }

    /**
     * Stores the caller's list reference; passing null makes getASMeasurementDetails return null.
     */
    public void setASMeasurementDetails(ArrayList<ASMeasurementDetail> ASMeasurementDetails) {
        this.ASMeasurementDetails = ASMeasurementDetails;
    }

    /**
     * Initialised empty, and because field initialisers also run in the Parcel constructor, a
     * record rebuilt from a parcel has an empty list, since writeToParcel does not write the
     * details.
     */
    private ArrayList<ASMeasurementDetail> ASMeasurementDetails = new ArrayList<>();
    /**
     * No-argument constructor for building records field by field; numeric fields start at zero,
     * booleans at false and strings at null.
     */
    public ASMeasurement (){

    }
    public int getASMeasurementId() {
        return ASMeasurementId;
    }

    public void setASMeasurementId(int ASMeasurementId) {
        this.ASMeasurementId = ASMeasurementId;
    }

    public double getDailyKKcal() {
        return DailyKKcal;
    }

    public void setDailyKKcal(double dailyKKcal) {
        DailyKKcal = dailyKKcal;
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

    public double getDailyCalConsumption() {
        return DailyKKcal;
    }

    public void setDailyCalConsumption(double dailyCalConsumption) {
        DailyKKcal = dailyCalConsumption;
    }

    public double getFatBurntGram() {
        return FatBurntGram;
    }

    public void setFatBurntGram(double fatBurntGram) {
        FatBurntGram = fatBurntGram;
    }

    public double getFatBurntOunce() {
        return FatBurntOunce;
    }

    public void setFatBurntOunce(double fatBurntOunce) {
        FatBurntOunce = fatBurntOunce;
    }

    public int getSmileLevel() {
        return SmileLevel;
    }

    public void setSmileLevel(int smileLevel) {
        SmileLevel = smileLevel;
    }

    public int getTotalDuration() {
        return TotalDuration;
    }

    public void setTotalDuration(int totalDuration) {
        TotalDuration = totalDuration;
    }

    public int getTotalNormalDuration() {
        return TotalNormalDuration;
    }

    public void setTotalNormalDuration(int totalNormalDuration) {
        TotalNormalDuration = totalNormalDuration;
    }

    public int getTotalIntensiveDuration() {
        return TotalIntensiveDuration;
    }

    public void setTotalIntensiveDuration(int totalIntensiveDuration) {
        TotalIntensiveDuration = totalIntensiveDuration;
    }

    public int getTotalSteps() {
        return TotalSteps;
    }

    public void setTotalSteps(int totalSteps) {
        TotalSteps = totalSteps;
    }

    public int getTotalStepsWalked() {
        return TotalStepsWalked;
    }

    public void setTotalStepsWalked(int totalStepsWalked) {
        TotalStepsWalked = totalStepsWalked;
    }

    public int getTotalStepsRun() {
        return TotalStepsRun;
    }

    public void setTotalStepsRun(int totalStepsRun) {
        TotalStepsRun = totalStepsRun;
    }

    public double getTotalDistanceKm() {
        return TotalDistanceKm;
    }

    public void setTotalDistanceKm(double totalDistanceKm) {
        TotalDistanceKm = totalDistanceKm;
    }

    public double getTotalNormalDistanceKm() {
        return TotalNormalDistanceKm;
    }

    public void setTotalNormalDistanceKm(double totalNormalDistanceKm) {
        TotalNormalDistanceKm = totalNormalDistanceKm;
    }

    public double getTotalIntensiveDistanceKm() {
        return TotalIntensiveDistanceKm;
    }

    public void setTotalIntensiveDistanceKm(double totalIntensiveDistanceKm) {
        TotalIntensiveDistanceKm = totalIntensiveDistanceKm;
    }

    public double getTotalDistanceMiles() {
        return TotalDistanceMiles;
    }

    public void setTotalDistanceMiles(double totalDistanceMiles) {
        TotalDistanceMiles = totalDistanceMiles;
    }

    public double getTotalNormalDistanceMiles() {
        return TotalNormalDistanceMiles;
    }

    public void setTotalNormalDistanceMiles(double totalNormalDistanceMiles) {
        TotalNormalDistanceMiles = totalNormalDistanceMiles;
    }

    public double getTotalIntensiveDistanceMiles() {
        return TotalIntensiveDistanceMiles;
    }

    public void setTotalIntensiveDistanceMiles(double totalIntensiveDistanceMiles) {
        TotalIntensiveDistanceMiles = totalIntensiveDistanceMiles;
    }

    public int getStrideWalkCm() {
        return StrideWalkCm;
    }

    public void setStrideWalkCm(int strideWalkCm) {
        StrideWalkCm = strideWalkCm;
    }

    public int getStrideRunCm() {
        return StrideRunCm;
    }

    public void setStrideRunCm(int strideRunCm) {
        StrideRunCm = strideRunCm;
    }

    public int getDeviceId() {
        return DeviceId;
    }

    public void setDeviceId(int deviceId) {
        DeviceId = deviceId;
    }

    public int getBMR() {
        return BMR;
    }

    public void setBMR(int BMR) {
        this.BMR = BMR;
    }

    public int getGoal() {
        return Goal;
    }

    public void setGoal(int goal) {
        Goal = goal;
    }

    public int getGoalUnit() {
        return GoalUnit;
    }

    public void setGoalUnit(int goalUnit) {
        GoalUnit = goalUnit;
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

    public boolean isIsDeleted() {
        return IsDeleted;
    }

    public void setIsDeleted(boolean isDeleted) {
        IsDeleted = isDeleted;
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

    public boolean isIsPartiallyTransferData() {
        return IsPartiallyTransferData;
    }

    public void setIsPartiallyTransferData(boolean isPartiallyTransferData) {
        this.IsPartiallyTransferData = isPartiallyTransferData;
    }

    /**
     * Declared here but serialised between CalorieGoal and measurementTimeStamp; declaration order
     * has no effect on the parcel layout.
     */
    private boolean IsPartiallyTransferData;

    public String getComment() {
        return Comment;
    }

    public void setComment(String comment) {
        Comment = comment;
    }

    /**
     * Rebuilds a record by reading values strictly in the order writeToParcel wrote them; a Parcel
     * stores no field names, so reordering, inserting or removing a value on one side without the
     * same change on the other shifts every later read onto the wrong value or type. Strings come
     * back null when null was written.
     */
    private ASMeasurement(Parcel in) {
        ASMeasurementId = in.readInt();
        UserId = in.readInt();
        MeasurementDate = in.readString();
        DailyCalConsumption = in.readDouble();
        FatBurntGram = in.readDouble();
        FatBurntOunce = in.readDouble();
        SmileLevel = in.readInt();
        TotalDuration = in.readInt();
        TotalNormalDuration = in.readInt();
        TotalIntensiveDuration = in.readInt();
        TotalSteps = in.readInt();
        TotalStepsWalked = in.readInt();
        TotalStepsRun = in.readInt();
        TotalDistanceKm = in.readDouble();
        TotalNormalDistanceKm = in.readDouble();
        TotalIntensiveDistanceKm = in.readDouble();
        TotalDistanceMiles = in.readDouble();
        TotalNormalDistanceMiles = in.readDouble();
        TotalIntensiveDistanceMiles = in.readDouble();
        StrideWalkCm = in.readInt();
        StrideRunCm = in.readInt();
        DeviceId = in.readInt();
        BMR = in.readInt();
        Goal = in.readInt();
        GoalUnit = in.readInt();
        CreatedDate = in.readString();
        UpdatedDate = in.readString();
        Revision = in.readInt();
        DeletedDate = in.readString();
        // Booleans travel as one byte: writeToParcel writes 1 or 0, and any non-zero byte reads
        // back as true.
        IsDeleted = in.readByte() != 0;
        GlobalTime = in.readString();
        Source = in.readString();
        UpdatedSource = in.readString();
        DailyKKcal = in.readDouble();
        CalorieGoal = in.readInt();
        IsPartiallyTransferData = in.readByte() != 0;
        // Read as a long to match writeLong; reading it with readInt would misalign the final
        // Comment string.
        measurementTimeStamp = in.readLong();
        Comment = in.readString();
    }

    /**
     * Android looks up this public static field to unparcel the class, for example when a record
     * is taken out of an Intent extra or Bundle; removing or renaming it makes unparcelling fail
     * at runtime.
     */
    public static final Creator<ASMeasurement> CREATOR = new Creator<ASMeasurement>() {
        @Override
        public ASMeasurement createFromParcel(Parcel in) {
            // Delegates to the private constructor, which consumes exactly the values one
            // writeToParcel call produced.
            return new ASMeasurement(in);
        }

        @Override
        public ASMeasurement[] newArray(int size) {
            // Allocates a typed array whose slots all start as null.
            return new ASMeasurement[size];
        }
    };

    /**
     * Zero states that the parcel holds no file descriptors, which matches the numbers, strings
     * and bytes written below.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the scalar fields in the order the Parcel constructor reads them; the flags argument
     * is not used and the ASMeasurementDetails list is left out. When adding a field, append the
     * write here and the matching read at the same position in the constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(ASMeasurementId);
        dest.writeInt(UserId);
        dest.writeString(MeasurementDate);
        dest.writeDouble(DailyCalConsumption);
        dest.writeDouble(FatBurntGram);
        dest.writeDouble(FatBurntOunce);
        dest.writeInt(SmileLevel);
        dest.writeInt(TotalDuration);
        dest.writeInt(TotalNormalDuration);
        dest.writeInt(TotalIntensiveDuration);
        dest.writeInt(TotalSteps);
        dest.writeInt(TotalStepsWalked);
        dest.writeInt(TotalStepsRun);
        dest.writeDouble(TotalDistanceKm);
        dest.writeDouble(TotalNormalDistanceKm);
        dest.writeDouble(TotalIntensiveDistanceKm);
        dest.writeDouble(TotalDistanceMiles);
        dest.writeDouble(TotalNormalDistanceMiles);
        dest.writeDouble(TotalIntensiveDistanceMiles);
        dest.writeInt(StrideWalkCm);
        dest.writeInt(StrideRunCm);
        dest.writeInt(DeviceId);
        dest.writeInt(BMR);
        dest.writeInt(Goal);
        dest.writeInt(GoalUnit);
        dest.writeString(CreatedDate);
        dest.writeString(UpdatedDate);
        dest.writeInt(Revision);
        dest.writeString(DeletedDate);
        dest.writeByte((byte) (IsDeleted ? 1 : 0));
        dest.writeString(GlobalTime);
        dest.writeString(Source);
        dest.writeString(UpdatedSource);
        dest.writeDouble(DailyKKcal);
        dest.writeInt(CalorieGoal);
        dest.writeByte((byte) (IsPartiallyTransferData ? 1 : 0));
        dest.writeLong(measurementTimeStamp);
        dest.writeString(Comment);
    }

    /**
     * Orders newer timestamps before older ones: the result is the other record's stamp minus this
     * one's, each integer-divided by 1000 first. For example, this = 5000 and o = 9000 give 9 - 5
     * = 4, positive, so this sorts after o. Stamps within the same thousand, such as 5000 and
     * 5999, both become 5 and compare as equal, so the sort decides their relative order.
     */
    @Override
    public int compareTo(ASMeasurement o) {
        return (int) ((o.getMeasurementTimeStamp() / 1000) - (this.getMeasurementTimeStamp() / 1000));
    }

}
