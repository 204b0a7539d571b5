/*
 * Holds one alarm's settings: a time string, an on/off status, a name and a list of weekday flags,
 * which default to "00:00", off, "Wake up" and seven zeros.
 */
package com.cydezo.healthcoach.navigation;

import java.util.ArrayList;

class ASAlarmTimeForAS95 {
	private String Time;
	ArrayList<Integer> weekday = new ArrayList<Integer>();
	private boolean Status;
	private String AlarmName;
	public ASAlarmTimeForAS95() {
		Status = false;
		weekday.add(0);
		weekday.add(0);
		weekday.add(0);
		weekday.add(0);
		weekday.add(0);
		weekday.add(0);
		weekday.add(0);
		Time ="00:00";
		AlarmName = "Wake up";
	}
	public boolean isStatus() {
		return Status;
	}
	public void setStatus(boolean status) {
		Status = status;
	}
	public String getAlarmName() {
		return AlarmName;
	}
	public void setAlarmName(String alarmName) {
		AlarmName = alarmName;
	}
	/**
	 * Returns the live list, so a caller's edits change this alarm directly; setWeekday replaces
	 * the list without checking its size.
	 */
	public ArrayList<Integer> getWeekday() {
		return weekday;
	}
	public void setWeekday(ArrayList<Integer> weekday) {
		this.weekday = weekday;
	}
	public String getTime() {
		return Time;
	}
	public void setTime(String time) {
		Time = time;
	}


}
