/*
 * Plain data holder for one activity average record: identifiers, a day or a week and month
 * position, walked and run step counts, normal and intensive durations and distances in kilometres
 * and miles, calories and a manual-record flag. Each field has only a getter and a setter, with no
 * checks or derived values.
 */
package com.obbetia.connect.healthmanager.core.json;

@SuppressWarnings("serial")
public class ActivitySensorAverage {
	private int Id;
	private int UserId;
	/**
	 * Stored as given; no code here computes it from Date or WeekStartDate.
	 */
	private int DiffFromStartDate;
	private int Month;
	private int Year;
	/**
	 * The one field with a lowercase name. It is an int minute total while NormalDuration and
	 * IntensiveDuration are doubles, and nothing here ties it to their sum.
	 */
	private int totalMinutes;

	/**
	 * Dates are kept as strings and never parsed or compared in this class, so their format is
	 * whatever the setters receive.
	 */
	private String Date;
	private String WeekStartDate;
	private String WeekEndDate;
	private int StepsWalked;

	private double NormalDuration;

	/**
	 * Kilometres and miles are stored separately and never converted here. Setting one leaves the
	 * other unchanged, so callers set both to keep them matching.
	 */
	private double NormalDistanceKm;
	private double NormalDistanceMiles;

	/**
	 * Defaults to false when no setter is called, just as the numeric fields default to 0 and the
	 * strings to null.
	 */
	private boolean IsManualRecord;

	private int StepsRun;
	private double IntensiveDuration;
	private double IntensiveDistanceKm;
	private double IntensiveDistanceMiles;
	private double CalConsumption;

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

	public int getStepsWalked() {
		return StepsWalked;
	}

	public void setStepsWalked(int stepsWalked) {
		StepsWalked = stepsWalked;
	}

	public double getNormalDuration() {
		return NormalDuration;
	}

	public void setNormalDuration(double normalDuration) {
		NormalDuration = normalDuration;
	}

	public double getNormalDistanceKm() {
		return NormalDistanceKm;
	}

	public void setNormalDistanceKm(double normalDistanceKm) {
		NormalDistanceKm = normalDistanceKm;
	}

	public double getNormalDistanceMiles() {
		return NormalDistanceMiles;
	}

	public void setNormalDistanceMiles(double normalDistanceMiles) {
		NormalDistanceMiles = normalDistanceMiles;
	}

	public boolean isIsManualRecord() {
		return IsManualRecord;
	}

	public void setIsManualRecord(boolean isManualRecord) {
		IsManualRecord = isManualRecord;
	}

	public int getStepsRun() {
		return StepsRun;
	}

	public void setStepsRun(int stepsRun) {
		StepsRun = stepsRun;
	}

	public double getIntensiveDuration() {
		return IntensiveDuration;
	}

	public void setIntensiveDuration(double intensiveDuration) {
		IntensiveDuration = intensiveDuration;
	}

	public double getIntensiveDistanceKm() {
		return IntensiveDistanceKm;
	}

	public void setIntensiveDistanceKm(double intensiveDistanceKm) {
		IntensiveDistanceKm = intensiveDistanceKm;
	}

	public double getIntensiveDistanceMiles() {
		return IntensiveDistanceMiles;
	}

	public void setIntensiveDistanceMiles(double intensiveDistanceMiles) {
		IntensiveDistanceMiles = intensiveDistanceMiles;
	}

	public double getCalConsumption() {
		return CalConsumption;
	}

	public void setCalConsumption(double calConsumption) {
		CalConsumption = calConsumption;
	}

	public int getTotalMinutes() {
		return totalMinutes;
	}

	public void setTotalMinutes(int totalMinutes) {
		this.totalMinutes = totalMinutes;
	}

}
