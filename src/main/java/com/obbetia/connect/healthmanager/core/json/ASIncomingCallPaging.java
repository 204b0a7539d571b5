/*
 * Describes how one alert signals: an enable flag plus LED, buzzer and vibration codes and a
 * duration. Gson parses it in convertFromSync for incoming calls, link loss and watch paging.
 */
package com.obbetia.connect.healthmanager.core.json;

public class ASIncomingCallPaging {

    /**
     * Status defaults to true, unlike the other flags. Gson keeps that default when the key is
     * absent, because it builds the object through the implicit no-argument constructor.
     */
    private boolean Status = true;
    private int LEDStatus = 0;
    private int BuzzerStatus = 0;
    private int VibrationStatus = 0;
    private int Duration;

    public boolean isStatus() {
        return Status;
    }

    public void setStatus(boolean status) {
        Status = status;
    }

    public int getLEDStatus() {
        return LEDStatus;
    }

    public void setLEDStatus(int LEDStatus) {
        this.LEDStatus = LEDStatus;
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
}
