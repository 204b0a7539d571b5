/*
 * Carries one body-composition scale reading so that Android components can pass it as a
 * Parcelable and sort it. A reading has weight, fat, water, muscle and bone figures with their
 * bounds, plus BMI, calorie values, bookkeeping dates and revision data. A Parcel has no field
 * names, so writeToParcel and the private Parcel constructor must handle the same fields in the
 * same order with the same types. The platform rebuilds an instance through that constructor via
 * CREATOR. compareTo ranks readings by measurementTimeStamp, newest first, and ignores the date
 * and time strings.
 */
package com.obbetia.connect.healthmanager.core.json;

import android.os.Parcel;
import android.os.Parcelable;

public class ScaleMeasurement implements Comparable<ScaleMeasurement>,
		Parcelable {

	int ScaleMeasurementID, UserId;
	int BMRKCal, AMRKCal, ActivityGrade, DeviceId;
	int Revision, RevisionCount;
	int DeviceClientRelationshipId;
	/**
	 * Dates and times are kept as strings and are not parsed here. Ordering uses
	 * measurementTimeStamp instead, so that field must be set for sorting to reflect when a
	 * reading was taken.
	 */
	String MeasurementDate, MeasurementTime, MeasurementTimeWithDate,
			Comment, CreatedDate, UpdatedDate, DeletedDate, RecordIdentifier,
			GlobalTime, OldRecordIdentifier, Source, UpdatedSource;
	float WeightKg, WeightPound, BodyFatPct, BodyFatPctUpper, BodyFatPctLower,
			WaterPct, MusclePct, MusclePctUpper, MusclePctLower, BoneMassKg,
			BoneMassPound, BMI;
	boolean IncludeInGraph, IsAddedManually, IsUpdatedManually, IsDeleted,
			IsNewRecord;
	/**
	 * Text form kept separately from the boolean IsAddedManually. Nothing here keeps the two in
	 * step, and each is parceled on its own.
	 */
	String addedManually;
	long measurementTimeStamp;
	/**
	 * These are two separate int fields whose names differ only in case and plural. Each has its
	 * own accessors and its own slot in the Parcel, with impedances written before Impedance.
	 */
	int impedances;
	int Impedance;

	public int getDeviceClientRelationshipId() {
		return DeviceClientRelationshipId;
	}

	public void setDeviceClientRelationshipId(int deviceClientRelationshipId) {
		DeviceClientRelationshipId = deviceClientRelationshipId;
	}

	public int getImpedance() {
		return Impedance;
	}

	public void setImpedance(int impedance) {
		Impedance = impedance;
	}

	public int getImpedances() {
		return impedances;
	}

	public void setImpedances(int impedances) {
		this.impedances = impedances;
	}



	public long getMeasurementTimeStamp() {
		return measurementTimeStamp;
	}

	@Override
	public int describeContents() {
		// Returns 0, declaring no special contents such as file descriptors in the parceled data.
		return 0;
	}

	public void setMeasurementTimeStamp(long measurementTimeStamp) {
		this.measurementTimeStamp = measurementTimeStamp;
	}

	/**
	 * Leaves numbers at 0, booleans false and strings null. Callers fill the fields through the
	 * setters.
	 */
	public ScaleMeasurement() {
		super();

	}

	public String getAddedManually() {
		return addedManually;
	}

	public void setAddedManually(String addedManually) {
		this.addedManually = addedManually;
	}

	public String getSource() {
		return Source;
	}

	public String getUpdatedSource() {
		return UpdatedSource;
	}

	public String getOldRecordIdentifier() {
		return OldRecordIdentifier;
	}

	public int getScaleMeasurementID() {
		return ScaleMeasurementID;
	}

	public int getUserId() {
		return UserId;
	}

	public String getMeasurementDate() {
		return MeasurementDate;
	}

	public String getMeasurementTime() {
		return MeasurementTime;
	}

	public String getMeasurementTimeWithDate() {
		return MeasurementTimeWithDate;
	}

	public float getWeightKg() {
		return WeightKg;
	}

	public float getWeightPound() {
		return WeightPound;
	}

	public float getBodyFatPct() {
		return BodyFatPct;
	}

	public float getBodyFatPctUpper() {
		return BodyFatPctUpper;
	}

	public float getBodyFatPctLower() {
		return BodyFatPctLower;
	}

	public float getWaterPct() {
		return WaterPct;
	}

	public float getMusclePct() {
		return MusclePct;
	}

	public float getMusclePctUpper() {
		return MusclePctUpper;
	}

	public float getMusclePctLower() {
		return MusclePctLower;
	}

	public float getBoneMassKg() {
		return BoneMassKg;
	}

	public float getBoneMassPound() {
		return BoneMassPound;
	}

	public float getBMI() {
		return BMI;
	}

	public int getBMRKCal() {
		return BMRKCal;
	}

	public int getAMRKCal() {
		return AMRKCal;
	}

	public int getActivityGrade() {
		return ActivityGrade;
	}

	public String getComment() {
		return Comment;
	}

	public boolean getIncludeInGraph() {
		return IncludeInGraph;
	}

	public boolean getIsAddedManually() {
		return IsAddedManually;
	}

	public boolean getIsUpdatedManually() {
		return IsUpdatedManually;
	}

	public int getDeviceId() {
		return DeviceId;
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

	public String getRecordIdentifier() {
		return RecordIdentifier;
	}

	public String getGlobalTime() {
		return GlobalTime;
	}

	public int getRevisionCount() {
		return RevisionCount;
	}

	public boolean getIsNewRecord() {
		return IsNewRecord;
	}

	public void setScaleMeasurementID(int scaleMeasurementID) {
		ScaleMeasurementID = scaleMeasurementID;
	}

	public void setUserId(int userId) {
		UserId = userId;
	}

	public void setMeasurementDate(String measurementDate) {
		MeasurementDate = measurementDate;
	}

	public void setMeasurementTime(String measurementTime) {
		MeasurementTime = measurementTime;
	}

	public void setMeasurementTimeWithDate(String measurementTimeWithDate) {
		MeasurementTimeWithDate = measurementTimeWithDate;
	}

	public void setWeightKg(float weightKg) {
		WeightKg = weightKg;
	}

	public void setWeightPound(float weightPound) {
		WeightPound = weightPound;
	}

	public void setBodyFatPct(float bodyFatPct) {
		BodyFatPct = bodyFatPct;
	}

	public void setBodyFatPctUpper(float bodyFatPctUpper) {
		BodyFatPctUpper = bodyFatPctUpper;
	}

	public void setBodyFatPctLower(float bodyFatPctLower) {
		BodyFatPctLower = bodyFatPctLower;
	}

	public void setWaterPct(float waterPct) {
		WaterPct = waterPct;
	}

	public void setMusclePct(float musclePct) {
		MusclePct = musclePct;
	}

	public void setMusclePctUpper(float musclePctUpper) {
		MusclePctUpper = musclePctUpper;
	}

	public void setMusclePctLower(float musclePctLower) {
		MusclePctLower = musclePctLower;
	}

	public void setBoneMassKg(float boneMassKg) {
		BoneMassKg = boneMassKg;
	}

	public void setBoneMassPound(float boneMassPound) {
		BoneMassPound = boneMassPound;
	}

	public void setBMI(float bMI) {
		BMI = bMI;
	}

	public void setBMRKCal(int bMRKCal) {
		BMRKCal = bMRKCal;
	}

	public void setAMRKCal(int aMRKCal) {
		AMRKCal = aMRKCal;
	}

	public void setActivityGrade(int activityGrade) {
		ActivityGrade = activityGrade;
	}

	public void setComment(String comment) {
		Comment = comment;
	}

	public void setIncludeInGraph(boolean includeInGraph) {
		IncludeInGraph = includeInGraph;
	}

	public void setIsAddedManually(boolean isAddedManually) {
		IsAddedManually = isAddedManually;
	}

	public void setIsUpdatedManually(boolean isUpdatedManually) {
		IsUpdatedManually = isUpdatedManually;
	}

	public void setDeviceId(int deviceId) {
		DeviceId = deviceId;
	}

	public void setCreatedDate(String createdDate) {
		CreatedDate = createdDate;
	}

	public void setUpdatedDate(String updatedDate) {
		UpdatedDate = updatedDate;
	}

	public void setDeletedDate(String deletedDate) {
		DeletedDate = deletedDate;
	}

	public void setRevision(int revision) {
		Revision = revision;
	}

	public void setIsDeleted(boolean isDeleted) {
		IsDeleted = isDeleted;
	}

	public void setRecordIdentifier(String recordIdentifier) {
		RecordIdentifier = recordIdentifier;
	}

	public void setGlobalTime(String globalTime) {
		GlobalTime = globalTime;
	}

	public void setRevisionCount(int revisionCount) {
		RevisionCount = revisionCount;
	}

	public void setIsNewRecord(boolean isNewRecord) {
		IsNewRecord = isNewRecord;
	}

	public void setOldRecordIdentifier(String oldRecordIdentifier) {
		OldRecordIdentifier = oldRecordIdentifier;
	}

	public void setSource(String source) {
		Source = source;
	}

	public void setUpdatedSource(String updatedSource) {
		UpdatedSource = updatedSource;
	}

	/**
	 * Divides each stamp by 1000, then subtracts this stamp from the other, so a later stamp gives
	 * a negative result and sorts first. Example: this 9000 and other 5000 give 5 - 9 = -4, so
	 * this reading comes first. Integer division truncates, so 5000 and 5999 both become 5 and
	 * compare equal.
	 */
	@Override
	public int compareTo(ScaleMeasurement scaleMeasurement) {
		return  (int) (scaleMeasurement.getMeasurementTimeStamp() / 1000 - getMeasurementTimeStamp() / 1000);
		// for access of data in descending order

	}

	/**
	 * Static entry point that Android uses to rebuild instances from a Parcel and to allocate
	 * typed arrays of them.
	 */
	public static final Parcelable.Creator<ScaleMeasurement> CREATOR = new Parcelable.Creator<ScaleMeasurement>() {
		
		
		
		@Override
		public ScaleMeasurement createFromParcel(Parcel source) {
			return new ScaleMeasurement(source); // using parcelable constructor
		}

		@Override
		public ScaleMeasurement[] newArray(int size) {
			// Returns an array of the requested length in which every slot is null.
			return new ScaleMeasurement[size];
		}
	};

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		// The write order here is the wire format. Each write must match a read of the same type
		// at the same position in the Parcel constructor, or every later field is read from the
		// wrong bytes.
		parcel.writeInt(ScaleMeasurementID);
		parcel.writeInt(UserId);

		parcel.writeString(MeasurementDate);
		parcel.writeString(MeasurementTime);
		parcel.writeString(MeasurementTimeWithDate);
		parcel.writeFloat(WeightKg);
		parcel.writeFloat(WeightPound);
		parcel.writeFloat(BodyFatPct);
		parcel.writeFloat(BodyFatPctUpper);
		parcel.writeFloat(BodyFatPctLower);
		parcel.writeFloat(WaterPct);
		parcel.writeFloat(MusclePct);
		parcel.writeFloat(MusclePctUpper);
		parcel.writeFloat(MusclePctLower);
		parcel.writeFloat(BoneMassKg);
		parcel.writeFloat(BoneMassPound);
		parcel.writeFloat(BMI);
		parcel.writeInt(BMRKCal);
		parcel.writeInt(AMRKCal);
		parcel.writeInt(ActivityGrade);
		parcel.writeString(Comment);
		// Each boolean is written as one byte, 1 for true and 0 for false. The reader maps any
		// non-zero byte back to true.
		parcel.writeByte((byte) (IncludeInGraph == true ? 1 : 0));
		parcel.writeByte((byte) (IsAddedManually == true ? 1 : 0));
		parcel.writeByte((byte) (IsUpdatedManually == true ? 1 : 0));
		parcel.writeInt(DeviceId);
		parcel.writeString(CreatedDate);
		parcel.writeString(UpdatedDate);
		parcel.writeString(DeletedDate);
		parcel.writeInt(Revision);
		parcel.writeByte((byte) (IsDeleted == true ? 1 : 0));
		parcel.writeString(RecordIdentifier);
		parcel.writeString(GlobalTime);
		parcel.writeInt(RevisionCount);
		parcel.writeByte((byte) (IsNewRecord == true ? 1 : 0));
		parcel.writeString(OldRecordIdentifier);
		parcel.writeString(Source);
		parcel.writeString(UpdatedSource);
		// These fields follow the core measurement data: addedManually, the timestamp as a long,
		// both impedance ints and the relationship id. A new field must be appended to both
		// methods in matching positions.
		parcel.writeString(addedManually);
		parcel.writeLong(measurementTimeStamp);
		parcel.writeInt(impedances);
		parcel.writeInt(Impedance);
		parcel.writeInt(DeviceClientRelationshipId);
		}

	/**
	 * Private, so instances built from a Parcel come only through CREATOR. It reads values in
	 * exactly the order writeToParcel wrote them.
	 */
	private ScaleMeasurement(Parcel parcel) {
		ScaleMeasurementID = parcel.readInt();
		;
		UserId = parcel.readInt();

		MeasurementDate = parcel.readString();
		;
		MeasurementTime = parcel.readString();
		;
		MeasurementTimeWithDate = parcel.readString();
		;
		WeightKg = parcel.readFloat();
		;
		WeightPound = parcel.readFloat();
		;
		BodyFatPct = parcel.readFloat();
		;
		BodyFatPctUpper = parcel.readFloat();
		;
		BodyFatPctLower = parcel.readFloat();
		;
		WaterPct = parcel.readFloat();
		;
		MusclePct = parcel.readFloat();
		;
		MusclePctUpper = parcel.readFloat();
		;
		MusclePctLower = parcel.readFloat();
		;
		BoneMassKg = parcel.readFloat();
		;
		BoneMassPound = parcel.readFloat();
		;
		BMI = parcel.readFloat();
		;
		BMRKCal = parcel.readInt();
		;
		AMRKCal = parcel.readInt();
		;
		ActivityGrade = parcel.readInt();
		;
		Comment = parcel.readString();
		;
		// Reads back the byte written for the flag. Any value other than 0 counts as true.
		IncludeInGraph = parcel.readByte() != 0;
		IsAddedManually = parcel.readByte() != 0;
		IsUpdatedManually = parcel.readByte() != 0;
		DeviceId = parcel.readInt();
		CreatedDate = parcel.readString();
		;
		UpdatedDate = parcel.readString();
		;
		DeletedDate = parcel.readString();
		;
		Revision = parcel.readInt();
		;
		IsDeleted = parcel.readByte() != 0;
		RecordIdentifier = parcel.readString();
		;
		GlobalTime = parcel.readString();
		;
		RevisionCount = parcel.readInt();
		;
		IsNewRecord = parcel.readByte() != 0;
		OldRecordIdentifier = parcel.readString();
		;
		Source = parcel.readString();
		;
		UpdatedSource = parcel.readString();
		;
		addedManually = parcel.readString();
		;
		// Read as a long to match writeLong. Reading it as an int would shift the remaining three
		// ints by four bytes.
		measurementTimeStamp = parcel.readLong();
		;
		impedances = parcel.readInt();
		Impedance = parcel.readInt();
		// Last value in the stream. It must stay the final read for as long as it is the final
		// write.
		DeviceClientRelationshipId = parcel.readInt();
		;
	}
}
