/*
 * Groups display options for the device as plain integer codes. Gson parses them from the
 * DeviceDisplaySetting JSON string in ASDeviceSettings.convertFromSync, and the JSON keys must
 * match the capitalised field names.
 */
package com.obbetia.connect.healthmanager.core.json;

public class ASDeviceDisplaySetting {
    /**
     * Each field is package-private and defaults to 0. The setters store any int without range
     * checks, and a key absent from the JSON leaves its field at 0.
     */
    int Target = 0;
    int Duration = 0;
    /**
     * MessageContent and Message are separate fields, so each maps to its own JSON key and setting
     * one never sets the other.
     */
    int MessageContent = 0;
    int Notification = 0;
    int Calls = 0;
    int CalorieBurned = 0;
    int DisplayAlignment = 0;
    int TargetStatus = 0;
    int Distance = 0;
    int Message = 0;

    public int getTarget() {
        return Target;
    }

    public void setTarget(int target) {
        Target = target;
    }

    public int getDuration() {
        return Duration;
    }

    public void setDuration(int duration) {
        Duration = duration;
    }

    public int getMessageContent() {
        return MessageContent;
    }

    public void setMessageContent(int messageContent) {
        MessageContent = messageContent;
    }

    public int getNotification() {
        return Notification;
    }

    public void setNotification(int notification) {
        Notification = notification;
    }

    public int getCalls() {
        return Calls;
    }

    public void setCalls(int calls) {
        Calls = calls;
    }

    public int getCalorieBurned() {
        return CalorieBurned;
    }

    public void setCalorieBurned(int calorieBurned) {
        CalorieBurned = calorieBurned;
    }

    public int getDisplayAlignment() {
        return DisplayAlignment;
    }

    public void setDisplayAlignment(int displayAlignment) {
        DisplayAlignment = displayAlignment;
    }

    public int getTargetStatus() {
        return TargetStatus;
    }

    public void setTargetStatus(int targetStatus) {
        TargetStatus = targetStatus;
    }

    public int getDistance() {
        return Distance;
    }

    public void setDistance(int distance) {
        Distance = distance;
    }

    public int getMessage() {
        return Message;
    }

    public void setMessage(int message) {
        Message = message;
    }
}
