/*
 * Plain settings holder for unread message and email alerts: an on/off Status that starts true,
 * integer LED, buzzer and vibration settings that start at 0, a Duration, and an optional list of
 * application names.
 */
package com.obbetia.connect.healthmanager.core.json;

import java.util.ArrayList;

public class ASUnreadMessageEmail {
	
	
	
	private boolean Status = true;
	private int LEDStatus = 0;
	private int BuzzerStatus  = 0;
	private int VibrationStatus = 0;
	private int Duration;
	private ArrayList<String> Applications = null;
	
	
	/**
	 * Sets VibrationStatus and Applications to the values their initializers already gave, so a
	 * new instance reports 0 and a null application list.
	 */
	public ASUnreadMessageEmail(){
		super();
		VibrationStatus = 0;
		Applications = null;
	}
	
	public boolean isStatus() {
		return Status;
	}
	public void setStatus(boolean status) {
		Status = status;
	}
	public int getLEDStatus() {
		return LEDStatus;
	}
	public void setLEDStatus(int lEDStatus) {
		LEDStatus = lEDStatus;
	}
	public int getBuzzerStatus() {
		return BuzzerStatus;
	}
	public void setBuzzerStatus(int buzzerStatus) {
		BuzzerStatus = buzzerStatus;
	}
	public int getVibrationStatus() {
		return VibrationStatus;
	}
	public void setVibrationStatus(int vibrationStatus) {
		VibrationStatus = vibrationStatus;
	}
	public int getDuration() {
		return Duration;
	}
	public void setDuration(int duration) {
		Duration = duration;
	}
	public ArrayList<String> getApplications() {
		return Applications;
	}
	public void setApplications(ArrayList<String> applications) {
		Applications = applications;
	}
	
	
}
