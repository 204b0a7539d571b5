/*
 * Carries independent boolean flags, one per kind of measurement plus two for settings, each with
 * a plain getter and setter. A sender builds an instance, turns on the flags for what changed, and
 * posts it; a receiver checks the getters and reloads only the pages whose flag is true. No flag
 * implies another, so one event can report several kinds at once, or none if nothing was set.
 */
package com.cydezo.healthcoach.events;

/**
 * Bus event telling the overview screens which kinds of data changed (new or edited measurements,
 * settings), so each page reloads only what it shows. All flags start false.
 */
public class OverviewDataUpdateEvent {
    /**
     * Until a setter runs, every getter returns false, so an event posted without any changes asks
     * no page to reload.
     */
    private boolean activityDataUpdated = false;
    private boolean bloodPressureDataUpdated = false;
    private boolean glucoseDataUpdated = false;
    private boolean pulseDataUpdated = false;
    private boolean pulseOxiDataUpdated = false;
    private boolean scaleDataUpdated = false;
    private boolean sleepDataUpdated = false;
    private boolean temperatureDataUpdated = false;
    private boolean waterDataUpdated = false;
    /**
     * Kept apart from glucoseSettingsUpdated: setting one leaves the other false, so a receiver
     * that cares about both must check both getters.
     */
    private boolean settingsUpdated = false;
    private boolean glucoseSettingsUpdated = false;

    public boolean isActivityDataUpdated() {
        return activityDataUpdated;
    }

    public void setActivityDataUpdated(boolean activityDataUpdated) {
        this.activityDataUpdated = activityDataUpdated;
    }

    public boolean isBloodPressureDataUpdated() {
        return bloodPressureDataUpdated;
    }

    public void setBloodPressureDataUpdated(boolean bloodPressureDataUpdated) {
        this.bloodPressureDataUpdated = bloodPressureDataUpdated;
    }

    public boolean isGlucoseDataUpdated() {
        return glucoseDataUpdated;
    }

    public void setGlucoseDataUpdated(boolean glucoseDataUpdated) {
        this.glucoseDataUpdated = glucoseDataUpdated;
    }

    public boolean isPulseDataUpdated() {
        return pulseDataUpdated;
    }

    public void setPulseDataUpdated(boolean pulseDataUpdated) {
        this.pulseDataUpdated = pulseDataUpdated;
    }

    public boolean isPulseOxiDataUpdated() {
        return pulseOxiDataUpdated;
    }

    public void setPulseOxiDataUpdated(boolean pulseOxiDataUpdated) {
        this.pulseOxiDataUpdated = pulseOxiDataUpdated;
    }

    public boolean isScaleDataUpdated() {
        return scaleDataUpdated;
    }

    public void setScaleDataUpdated(boolean scaleDataUpdated) {
        this.scaleDataUpdated = scaleDataUpdated;
    }

    public boolean isSleepDataUpdated() {
        return sleepDataUpdated;
    }

    public void setSleepDataUpdated(boolean sleepDataUpdated) {
        this.sleepDataUpdated = sleepDataUpdated;
    }

    public boolean isTemperatureDataUpdated() {
        return temperatureDataUpdated;
    }

    public void setTemperatureDataUpdated(boolean temperatureDataUpdated) {
        this.temperatureDataUpdated = temperatureDataUpdated;
    }

    public boolean isWaterDataUpdated() {
        return waterDataUpdated;
    }

    public void setWaterDataUpdated(boolean waterDataUpdated) {
        this.waterDataUpdated = waterDataUpdated;
    }

    public boolean isSettingsUpdated() {
        return settingsUpdated;
    }

    /**
     * The setters only store the value and have no other effect; a flag can also be set back to
     * false.
     */
    public void setSettingsUpdated(boolean settingsUpdated) {
        this.settingsUpdated = settingsUpdated;
    }

    public boolean isGlucoseSettingsUpdated() {
        return glucoseSettingsUpdated;
    }

    public void setGlucoseSettingsUpdated(boolean glucoseSettingsUpdated) {
        this.glucoseSettingsUpdated = glucoseSettingsUpdated;
    }
}
