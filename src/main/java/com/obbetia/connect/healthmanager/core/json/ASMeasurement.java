/*
 * Holds one measurement record: totals for steps, duration and distance in kilometres and miles,
 * calories and fat, sync metadata, and a list of detail entries, all with plain getters and
 * setters. Instances can cross Android component boundaries as a Parcelable. writeToParcel
 * flattens the scalar fields in a fixed order, and the private Parcel constructor, reached through
 * CREATOR, reads them back in that same order. compareTo orders measurements by
 * measurementTimeStamp, larger values first, at one-second resolution.
 */
package com.obbetia.connect.healthmanager.core.json;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

@SuppressWarnings("serial")
public class ASMeasurement implements java.lang.Comparable<ASMeasurement>, Parcelable {
	private int ASMeasurementId;
	private int UserId;
	/**
	 * Dates are held as plain strings that nothing in this class parses or checks, so sorting
	 * relies on measurementTimeStamp rather than on MeasurementDate.
	 */
	private String MeasurementDate;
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
	/**
	 * Kilometre and mile distances are stored independently and no setter here converts one into
	 * the other, so callers must set both to keep them consistent.
	 */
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
	private boolean IsPartiallyTransferData;
	private String Comment;
	/**
	 * Package-private and the only field with a lowercase name; it is the sort key for compareTo
	 * and is part of the parcel, written just before Comment.
	 */
	long measurementTimeStamp;

	/**
	 * Starts as an empty list rather than null, so getASMeasurementDetails returns a non-null list
	 * unless setASMeasurementDetails was given null. This list is never written to the parcel, so
	 * an unparceled copy starts with a fresh empty list from this initializer.
	 */
	private ArrayList<ASMeasurementDetail> ASMeasurementDetails = new ArrayList<ASMeasurementDetail>();

	public ASMeasurement() {
	}

	public long getMeasurementTimeStamp() {
		return measurementTimeStamp;
	}

	public void setMeasurementTimeStamp(long measurementTimeStamp) {
		this.measurementTimeStamp = measurementTimeStamp;
	}

	public int getCalorieGoal() {
		return CalorieGoal;
	}

	public void setCalorieGoal(int calorieGoal) {
		CalorieGoal = calorieGoal;
	}

	/**
	 * Returns the stored list itself, so changes the caller makes to it are seen by this object.
	 */
	public ArrayList<ASMeasurementDetail> getASMeasurementDetails() {
		return ASMeasurementDetails;
	}

	/**
	 * Keeps the reference passed in, so later changes to that list show through this object.
	 */
	public void setASMeasurementDetails(ArrayList<ASMeasurementDetail> aSMeasurementDetails) {
		ASMeasurementDetails = aSMeasurementDetails;
	}

	public int getASMeasurementId() {
		return ASMeasurementId;
	}

	public void setASMeasurementId(int aSMeasurementId) {
		ASMeasurementId = aSMeasurementId;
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
		return DailyCalConsumption;
	}

	public void setDailyCalConsumption(double dailyCalConsumption) {
		DailyCalConsumption = dailyCalConsumption;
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

	public void setBMR(int bMR) {
		BMR = bMR;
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
		IsPartiallyTransferData = isPartiallyTransferData;
	}

	public String getComment() {
		return Comment;
	}

	public void setComment(String comment) {
		Comment = comment;
	}

	/**
	 * Returning 0 declares that the parcel written below holds no file descriptors.
	 */
	public int describeContents() {
		return 0;
	}

	/**
	 * Writes 38 values and ignores the flags argument. Parcel stores no field names, so this order
	 * must match the Parcel constructor exactly. Adding, dropping or moving a write here without
	 * the same change there shifts every later read into the wrong field.
	 */
	public void writeToParcel(Parcel out, int arg1) {
		out.writeInt(ASMeasurementId);
		out.writeInt(UserId);
		out.writeString(MeasurementDate);
		out.writeDouble(DailyCalConsumption);
		out.writeDouble(FatBurntGram);
		out.writeDouble(FatBurntOunce);
		out.writeInt(SmileLevel);
		out.writeInt(TotalDuration);
		out.writeInt(TotalNormalDuration);
		out.writeInt(TotalIntensiveDuration);
		out.writeInt(TotalSteps);
		out.writeInt(TotalStepsWalked);
		out.writeInt(TotalStepsRun);
		out.writeDouble(TotalDistanceKm);
		out.writeDouble(TotalNormalDistanceKm);
		out.writeDouble(TotalIntensiveDistanceKm);
		out.writeDouble(TotalDistanceMiles);
		out.writeDouble(TotalNormalDistanceMiles);
		out.writeDouble(TotalIntensiveDistanceMiles);
		out.writeInt(StrideWalkCm);
		out.writeInt(StrideRunCm);
		out.writeInt(DeviceId);
		out.writeInt(BMR);
		out.writeInt(Goal);
		out.writeInt(GoalUnit);
		out.writeString(CreatedDate);
		out.writeString(UpdatedDate);
		out.writeInt(Revision);
		out.writeString(DeletedDate);
		// The flag goes out as one byte, 1 for true and 0 for false; the constructor turns any
		// nonzero byte back into true.
		out.writeByte((byte) (IsDeleted ? 1 : 0));
		out.writeString(GlobalTime);
		out.writeString(Source);
		out.writeString(UpdatedSource);
		out.writeDouble(DailyKKcal);
		out.writeInt(CalorieGoal);
		out.writeByte((byte) (IsPartiallyTransferData ? 1 : 0));
		// measurementTimeStamp comes before Comment here, unlike the field declarations, and the
		// constructor reads them in this same order.
		out.writeLong(measurementTimeStamp);
		out.writeString(Comment);

	}

	/**
	 * Reached only through CREATOR. It reads values in exactly the order writeToParcel wrote them,
	 * and a string written as null comes back as null.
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
		// Any nonzero byte reads as true, matching the 1 or 0 written for the flag.
		IsDeleted = in.readByte() != 0;
		GlobalTime = in.readString();
		Source = in.readString();
		UpdatedSource = in.readString();
		DailyKKcal = in.readDouble();
		CalorieGoal = in.readInt();
		IsPartiallyTransferData = in.readByte() != 0;
		measurementTimeStamp = in.readLong();
		Comment = in.readString();

	}

	/**
	 * Android requires a static field with this name to rebuild instances from a parcel; newArray
	 * returns an array whose slots are all null.
	 */
	public static final Parcelable.Creator<ASMeasurement> CREATOR = new Parcelable.Creator<ASMeasurement>() {
		public ASMeasurement createFromParcel(Parcel in) {
			return new ASMeasurement(in);
		}

		public ASMeasurement[] newArray(int size) {
			return new ASMeasurement[size];
		}
	};

	/**
	 * Truncates both timestamps to whole seconds and subtracts this one from the other, so larger
	 * timestamps sort first. Example: this at 5000 ms and the other at 12000 ms give 12 - 5 = 7,
	 * which is positive, so this one sorts after the other. 1500 ms and 1999 ms both truncate to 1
	 * and compare as equal.
	 */
	@Override
	public int compareTo(ASMeasurement arg0) {
		long milliSecsInSec = 1000;
		return (int) (arg0.getMeasurementTimeStamp() / milliSecsInSec - getMeasurementTimeStamp()
				/ milliSecsInSec);
	}

}
