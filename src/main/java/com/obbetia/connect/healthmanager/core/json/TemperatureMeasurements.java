/*
 * Holds one temperature reading with its sync bookkeeping, and flattens it into an Android Parcel
 * and back so it can be passed between components. writeToParcel and the Parcel constructor must
 * walk the same fields in the same order, because a Parcel carries no field names, only values in
 * sequence. CREATOR is the hook the platform calls to rebuild single instances and arrays. Fields
 * are public, so callers may use them directly or through the matching accessors, and nothing here
 * validates or derives any value.
 */
package com.obbetia.connect.healthmanager.core.json;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class TemperatureMeasurements implements Parcelable, Comparable<TemperatureMeasurements> {
    public int TemperatureMeasurementID,UserId;
    public String Source, Comment;
    public String MeasurementDate;
    public String MeasurementTime;
    /**
     * Stored independently of Celsius: no code here converts between the two, so setting one
     * leaves the other at whatever it held, 0.0 if never set.
     */
    public double Fahrenheit;
    public double Celsius;
    public int MeasurementType;
    /**
     * Set only by the caller; nothing in this class works it out from Fahrenheit or Celsius.
     */
    public boolean HasFever;
    public int DeviceId, DeviceClientRelationshipId, Revision;
    public String Datetime, CreatedDate, UpdatedSource;
    public String Date, UpdatedDate, DeletedDate, GlobalTime;
    /**
     * Each of these flags travels through the parcel as its own single byte, after all the
     * strings.
     */
    public boolean IncludeInGraph, IsNewRecord,IsAddedManually,IsUpdatedManually, IsDeleted, IsPartiallyTransferData;

    /**
     * Marked transient and skipped by both writeToParcel and the Parcel constructor, so an
     * instance rebuilt from a Parcel has this list null. It is a raw ArrayList, so element types
     * are not checked.
     */
    public transient ArrayList medicationRefList;

    public int getTemperatureMeasurementID() {
        return TemperatureMeasurementID;
    }

    public void setTemperatureMeasurementID(int temperatureMeasurementID) {
        this.TemperatureMeasurementID = temperatureMeasurementID;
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

    public double getFahrenheit() {
        return Fahrenheit;
    }

    public void setFahrenheit(double fahrenheit) {
        this.Fahrenheit = fahrenheit;
    }

    public double getCelsius() {
        return Celsius;
    }

    public void setCelsius(double celsius) {
        this.Celsius = celsius;
    }

    public int getMeasurementType() {
        return MeasurementType;
    }

    public void setMeasurementType(int measurementType) {
        this.MeasurementType = measurementType;
    }

    public boolean isHasFever() {
        return HasFever;
    }

    public void setHasFever(boolean hasFever) {
        this.HasFever = hasFever;
    }

    public int getDeviceId() {
        return DeviceId;
    }

    public void setDeviceId(int deviceId) {
        this.DeviceId = deviceId;
    }

    public int getDeviceClientRelationshipId() {
        return DeviceClientRelationshipId;
    }

    public void setDeviceClientRelationshipId(int deviceClientRelationshipId) {
        this.DeviceClientRelationshipId = deviceClientRelationshipId;
    }

    public int getRevision() {
        return Revision;
    }

    public void setRevision(int revision) {
        this.Revision = revision;
    }

    public String getDatetime() {
        return Datetime;
    }

    public void setDatetime(String datetime) {
        this.Datetime = datetime;
    }

    public String getCreatedDate() {
        return CreatedDate;
    }

    public void setCreatedDate(String createdDate) {
        this.CreatedDate = createdDate;
    }

    public String getGlobalTime() {
        return GlobalTime;
    }

    public void setGlobalTime(String globalTime) {
        this.GlobalTime = globalTime;
    }

    public String getDate() {
        return Date;
    }

    public void setDate(String date) {
        this.Date = date;
    }

    public String getUpdatedDate() {
        return UpdatedDate;
    }

    public void setUpdatedDate(String updatedDate) {
        this.UpdatedDate = updatedDate;
    }

    public String getDeletedDate() {
        return DeletedDate;
    }

    public void setDeletedDate(String deletedDate) {
        this.DeletedDate = deletedDate;
    }

    public String getSource() {
        return Source;
    }

    public void setSource(String source) {
        this.Source = source;
    }

    public String getComment() {
        return Comment;
    }

    public void setComment(String comment) {
        this.Comment = comment;
    }

    public String getUpdatedSource() {
        return UpdatedSource;
    }

    public void setUpdatedSource(String updatedSource) {
        this.UpdatedSource = updatedSource;
    }

    public boolean isIncludeInGraph() {
        return IncludeInGraph;
    }

    public void setIncludeInGraph(boolean includeInGraph) {
        this.IncludeInGraph = includeInGraph;
    }

    public boolean isNewRecord() {
        return IsNewRecord;
    }

    public void setNewRecord(boolean newRecord) {
        this.IsNewRecord = newRecord;
    }

    public boolean isAddedManually() {
        return IsAddedManually;
    }

    public void setAddedManually(boolean addedManually) {
        this.IsAddedManually = addedManually;
    }

    public boolean isUpdatedManually() {
        return IsUpdatedManually;
    }

    public void setUpdatedManually(boolean updatedManually) {
        this.IsUpdatedManually = updatedManually;
    }

    public boolean isDeleted() {
        return IsDeleted;
    }

    public void setDeleted(boolean deleted) {
        this.IsDeleted = deleted;
    }

    public boolean isPartiallyTransferData() {
        return IsPartiallyTransferData;
    }

    public void setPartiallyTransferData(boolean partiallyTransferData) {
        this.IsPartiallyTransferData = partiallyTransferData;
    }

    /**
     * Hands back the same static CREATOR object, giving accessor-style reach to it.
     */
    public static Parcelable.Creator<TemperatureMeasurements> getCREATOR() {
        return CREATOR;
    }

    public ArrayList getMedicationRefList() {
        return medicationRefList;
    }

    public void setMedicationRefList(ArrayList medicationRefList) {
        this.medicationRefList = medicationRefList;
    }

    @Override
    public int describeContents() {
        // 0 tells the platform the flattened data holds no file descriptors needing special
        // handling.
        return 0;
    }

    @Override
    public int compareTo(TemperatureMeasurements compareEntity) {
        // Always reports "greater", so sorting keeps no particular order
        return 1;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order below is the wire format. The Parcel constructor reads in exactly this
        // sequence, so adding, removing or reordering a field here needs the same change there, or
        // every later value is read from the wrong position.
        dest.writeInt(this.TemperatureMeasurementID);
        dest.writeInt(this.UserId);
        dest.writeString(this.MeasurementDate);
        dest.writeString(this.MeasurementTime);
        dest.writeDouble(this.Fahrenheit);
        dest.writeDouble(this.Celsius);
        dest.writeInt(this.MeasurementType);
        // Booleans go out as one byte, 1 for true and 0 for false. The reader turns any nonzero
        // byte back into true, so a written 1 comes back as true.
        dest.writeByte(this.HasFever ? (byte) 1 : (byte) 0);
        dest.writeInt(this.DeviceId);
        dest.writeInt(this.DeviceClientRelationshipId);
        dest.writeInt(this.Revision);
        // writeString accepts null and readString returns it as null, so unset date and text
        // fields survive the round trip as null.
        dest.writeString(this.Datetime);
        dest.writeString(this.CreatedDate);
        dest.writeString(this.GlobalTime);
        dest.writeString(this.Date);
        dest.writeString(this.UpdatedDate);
        dest.writeString(this.DeletedDate);
        dest.writeString(this.Source);
        dest.writeString(this.Comment);
        dest.writeString(this.UpdatedSource);
        dest.writeByte(this.IncludeInGraph ? (byte) 1 : (byte) 0);
        dest.writeByte(this.IsNewRecord ? (byte) 1 : (byte) 0);
        dest.writeByte(this.IsAddedManually ? (byte) 1 : (byte) 0);
        dest.writeByte(this.IsUpdatedManually ? (byte) 1 : (byte) 0);
        dest.writeByte(this.IsDeleted ? (byte) 1 : (byte) 0);
        dest.writeByte(this.IsPartiallyTransferData ? (byte) 1 : (byte) 0);
    }

    /**
     * Leaves every number at 0, every flag false, and every string and the list null, for callers
     * that fill fields afterwards.
     */
    public TemperatureMeasurements() {
    }

    /**
     * Mirrors writeToParcel field by field. For example the eighth value read is the HasFever byte
     * and the ninth is DeviceId; reading them in any other order would swap data between fields.
     */
    protected TemperatureMeasurements(Parcel in) {
        this.TemperatureMeasurementID = in.readInt();
        this.UserId = in.readInt();
        this.MeasurementDate = in.readString();
        this.MeasurementTime = in.readString();
        this.Fahrenheit = in.readDouble();
        this.Celsius = in.readDouble();
        this.MeasurementType = in.readInt();
        this.HasFever = in.readByte() != 0;
        this.DeviceId = in.readInt();
        this.DeviceClientRelationshipId = in.readInt();
        this.Revision = in.readInt();
        this.Datetime = in.readString();
        this.CreatedDate = in.readString();
        this.GlobalTime = in.readString();
        this.Date = in.readString();
        this.UpdatedDate = in.readString();
        this.DeletedDate = in.readString();
        this.Source = in.readString();
        this.Comment = in.readString();
        this.UpdatedSource = in.readString();
        this.IncludeInGraph = in.readByte() != 0;
        this.IsNewRecord = in.readByte() != 0;
        this.IsAddedManually = in.readByte() != 0;
        this.IsUpdatedManually = in.readByte() != 0;
        this.IsDeleted = in.readByte() != 0;
        this.IsPartiallyTransferData = in.readByte() != 0;
    }

    /**
     * Platform entry point for unparcelling: createFromParcel delegates to the protected
     * constructor, and newArray only allocates an array of the requested size whose slots are all
     * null.
     */
    public static final Creator<TemperatureMeasurements> CREATOR = new Creator<TemperatureMeasurements>() {
        @Override
        public TemperatureMeasurements createFromParcel(Parcel source) {
            return new TemperatureMeasurements(source);
        }

        @Override
        public TemperatureMeasurements[] newArray(int size) {
            return new TemperatureMeasurements[size];
        }
    };
}
