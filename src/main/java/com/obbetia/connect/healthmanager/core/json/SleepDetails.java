/*
 * Holds one row of time-stamped sleep data: a date-time string, a raw ByteValue and SleepMode, the
 * detail and master ids, device, user and source, plus a deleted flag. Each field is private with
 * its own getter and setter, and toString prints all of them.
 */
package com.obbetia.connect.healthmanager.core.json;

public class SleepDetails {
	/**
	 * ByteValue and SleepMode are kept exactly as given. Nothing here interprets or range-checks
	 * them.
	 */
	private int SleepDetailId, SleepMasterId, ByteValue, SleepMode, DeviceId, UserId;
	private String Datetime, CreatedDate, GlobalTime, Source;
	private boolean IsDeleted;

	public boolean isIsDeleted() {
		return IsDeleted;
	}

	public void setIsDeleted(boolean isDeleted) {
		IsDeleted = isDeleted;
	}

	public int getUserId() {
		return UserId;
	}

	public void setUserId(int userId) {
		UserId = userId;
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

	public String getDatetime() {
		return Datetime;
	}

	public void setDatetime(String datetime) {
		Datetime = datetime;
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

	public String getSource() {
		return Source;
	}

	public void setSource(String source) {
		Source = source;
	}

	/**
	 * Wraps string fields in single quotes and leaves ints and the boolean bare. A string never
	 * set prints as Datetime='null', and an unset int prints as 0.
	 */
	public String toString() {
		return "SleepDetails{" + "SleepDetailId=" + SleepDetailId
				+ ", SleepMasterId=" + SleepMasterId + ", Datetime='"
				+ Datetime + '\'' + ", ByteValue=" + ByteValue
				+ ", SleepMode=" + SleepMode + ", DeviceId=" + DeviceId
				+ ", CreatedDate='" + CreatedDate + '\'' + ", GlobalTime='"
				+ GlobalTime + '\'' + ", Source='" + Source + '\'' + ", UserId="
				+ UserId + ", IsDeleted=" + IsDeleted + '}';
	}

}
