/*
 * Holds one averaged sleep record for a user: total sleep and its split into deep, light, very
 * light and awake time, with the day, week range, month and year it covers. Every value is stored
 * and returned as given. Nothing here derives TotalSleep from the parts or checks that the week
 * dates enclose Date, so callers must keep these consistent. Numbers default to 0 and strings to
 * null until set.
 */
package com.obbetia.connect.healthmanager.core.json;

public class SleepAverage {
	private int Id, UserId, DiffFromStartDate, Month, Year;
	private double TotalSleep;
	private double DeepSleep;
	private double LightSleep;
	private double Awake;
	private double VeryLightSleep;
	private String Date, WeekStartDate, WeekEndDate;
	private boolean IsManualRecord;

	public int getId() {
		return Id;
	}

	public void setId(int id) {
		Id = id;
	}

	public int getUserId() {
		return UserId;
	}

	public void setUserId(int userId) {
		UserId = userId;
	}

	public int getDiffFromStartDate() {
		return DiffFromStartDate;
	}

	public void setDiffFromStartDate(int diffFromStartDate) {
		DiffFromStartDate = diffFromStartDate;
	}

	public int getMonth() {
		return Month;
	}

	public void setMonth(int month) {
		Month = month;
	}

	public int getYear() {
		return Year;
	}

	public void setYear(int year) {
		Year = year;
	}

	public String getDate() {
		return Date;
	}

	public void setDate(String date) {
		Date = date;
	}

	public String getWeekStartDate() {
		return WeekStartDate;
	}

	public void setWeekStartDate(String weekStartDate) {
		WeekStartDate = weekStartDate;
	}

	public String getWeekEndDate() {
		return WeekEndDate;
	}

	public void setWeekEndDate(String weekEndDate) {
		WeekEndDate = weekEndDate;
	}

	public double getTotalSleep() {
		return TotalSleep;
	}

	public void setTotalSleep(double totalSleep) {
		TotalSleep = totalSleep;
	}

	public double getDeepSleep() {
		return DeepSleep;
	}

	public void setDeepSleep(double deepSleep) {
		DeepSleep = deepSleep;
	}

	public double getLightSleep() {
		return LightSleep;
	}

	public void setLightSleep(double lightSleep) {
		LightSleep = lightSleep;
	}

	public double getAwake() {
		return Awake;
	}

	public void setAwake(double awake) {
		Awake = awake;
	}

	/**
	 * Boolean getter that adds an is prefix to the IsManualRecord field name. It returns false
	 * until the flag is set.
	 */
	public boolean isIsManualRecord() {
		return IsManualRecord;
	}

	public void setIsManualRecord(boolean isManualRecord) {
		IsManualRecord = isManualRecord;
	}

	public double getVeryLightSleep() {
		return VeryLightSleep;
	}

	public void setVeryLightSleep(double veryLightSleep) {
		VeryLightSleep = veryLightSleep;
	}
}
