/*
 * Holds a device settings record in flat form for syncing. Ids, flags, dates and sources are plain
 * values, and each nested setting is a raw JSON string. ASDeviceSettings.convertFromSync reads
 * this object through its getters and parses the strings into typed objects, skipping any that are
 * null or empty. The accessors here only store and return values, with no parsing or validation.
 */
package com.obbetia.connect.healthmanager.core.json;

public class ASDeviceSettingsForSync {


    /**
     * Primitive fields default to 0 or false, and convertFromSync copies them as they are, so an
     * unset id reaches the typed record as 0.
     */
    private int ASDeviceSettingsId;
    private int UserId;
    private boolean TouchTone;
    private boolean Notification;
    /**
     * Each of these strings is meant to hold JSON for one nested object. convertFromSync maps
     * UnreadMessages and UnreadEmail to ASUnreadMessageEmail, and IncommingCall, LinkLoss and
     * PagingWatch to ASIncomingCallPaging. HeartRate, MoveAlarm and DeviceDisplaySetting go to
     * their matching types, Alarm to ASAlarmForSAS80 and AutoSleep to ASAutoSleepForSAS80.
     */
    private String UnreadMessages;
    private String UnreadEmail;
    /**
     * The key keeps the spelling IncommingCall, matching the getter that convertFromSync calls.
     */
    private String IncommingCall;
    private String LinkLoss;
    private String PagingWatch;
    /**
     * This string field shares its name with the HeartRate class, and convertFromSync parses it
     * into that type last, after all other fields.
     */
    private String HeartRate;
    private String MoveAlarm;
    private String DeviceDisplaySetting;
    private String Alarm;
    private String AutoSleep;

    /**
     * String fields default to null and pass through convertFromSync unchanged.
     */
    private String UDID;
    private String MACAddress;
    private String CreatedDate;
    private String UpdatedDate;
    private int Revision;
    private String DeletedDate;
    private boolean IsDeleted;
    private String GlobalTime;
    private boolean IsNewRecord;
    private String Source;
    private String UpdatedSource;
    private int DeviceId;
    /**
     * AlarmForSAS80 is a separate string from Alarm. convertFromSync reads only Alarm, so a value
     * set here does not reach the typed record through that method.
     */
    private String AlarmForSAS80;

    public String getHeartRate() {
        return HeartRate;
    }

    public void setHeartRate(String heartRate) {
        HeartRate = heartRate;
    }

    public int getASDeviceSettingsId() {
        return ASDeviceSettingsId;
    }

    public void setASDeviceSettingsId(int ASDeviceSettingsId) {
        this.ASDeviceSettingsId = ASDeviceSettingsId;
    }

    public int getUserId() {
        return UserId;
    }

    public void setUserId(int userId) {
        UserId = userId;
    }

    public boolean isTouchTone() {
        return TouchTone;
    }

    public void setTouchTone(boolean touchTone) {
        TouchTone = touchTone;
    }

    public boolean isNotification() {
        return Notification;
    }

    public void setNotification(boolean notification) {
        Notification = notification;
    }

    public String getUnreadMessages() {
        return UnreadMessages;
    }

    public void setUnreadMessages(String unreadMessages) {
        UnreadMessages = unreadMessages;
    }

    public String getUnreadEmail() {
        return UnreadEmail;
    }

    public void setUnreadEmail(String unreadEmail) {
        UnreadEmail = unreadEmail;
    }

    public String getIncommingCall() {
        return IncommingCall;
    }

    public void setIncommingCall(String incommingCall) {
        IncommingCall = incommingCall;
    }

    public String getLinkLoss() {
        return LinkLoss;
    }

    public void setLinkLoss(String linkLoss) {
        LinkLoss = linkLoss;
    }

    public String getPagingWatch() {
        return PagingWatch;
    }

    public void setPagingWatch(String pagingWatch) {
        PagingWatch = pagingWatch;
    }

    /**
     * Returns the alarm JSON that convertFromSync parses into ASAlarmForSAS80.
     */
    public String getAlarm() {
        return Alarm;
    }

    public void setAlarm(String alarm) {
        Alarm = alarm;
    }

    public String getUDID() {
        return UDID;
    }

    public void setUDID(String UDID) {
        this.UDID = UDID;
    }

    public String getMACAddress() {
        return MACAddress;
    }

    public void setMACAddress(String MACAddress) {
        this.MACAddress = MACAddress;
    }

    public String getCreatedDate() {
        return CreatedDate;
    }

    public void setCreatedDate(String createdDate) {
        CreatedDate = createdDate;
    }

    public String getUpdatedDate() {
        return UpdatedDate;
    }

    public void setUpdatedDate(String updatedDate) {
        UpdatedDate = updatedDate;
    }

    public int getRevision() {
        return Revision;
    }

    public void setRevision(int revision) {
        Revision = revision;
    }

    public String getDeletedDate() {
        return DeletedDate;
    }

    public void setDeletedDate(String deletedDate) {
        DeletedDate = deletedDate;
    }

    public boolean isIsDeleted() {
        return IsDeleted;
    }

    public void setIsDeleted(boolean isDeleted) {
        IsDeleted = isDeleted;
    }

    public String getGlobalTime() {
        return GlobalTime;
    }

    public void setGlobalTime(String globalTime) {
        GlobalTime = globalTime;
    }

    public boolean isIsNewRecord() {
        return IsNewRecord;
    }

    public void setIsNewRecord(boolean isNewRecord) {
        IsNewRecord = isNewRecord;
    }

    public String getSource() {
        return Source;
    }

    public void setSource(String source) {
        Source = source;
    }

    public String getUpdatedSource() {
        return UpdatedSource;
    }

    public void setUpdatedSource(String updatedSource) {
        UpdatedSource = updatedSource;
    }

    public int getDeviceId() {
        return DeviceId;
    }

    public void setDeviceId(int deviceId) {
        DeviceId = deviceId;
    }

    public String getAlarmForSAS80() {
        return AlarmForSAS80;
    }

    public void setAlarmForSAS80(String alarmForSAS80) {
        AlarmForSAS80 = alarmForSAS80;
    }

    public String getMoveAlarm() {
        return MoveAlarm;
    }

    /**
     * Returns the auto-sleep JSON that convertFromSync parses into asAutoSleepForSAS80.
     */
    public String getAutoSleep() {
        return AutoSleep;
    }

    public void setAutoSleep(String autoSleep) {
        AutoSleep = autoSleep;
    }

    public void setMoveAlarm(String moveAlarm) {
        MoveAlarm = moveAlarm;
    }

    public String getDeviceDisplaySetting() {
        return DeviceDisplaySetting;
    }

    public void setDeviceDisplaySetting(String deviceDisplaySetting) {
        DeviceDisplaySetting = deviceDisplaySetting;
    }
}
