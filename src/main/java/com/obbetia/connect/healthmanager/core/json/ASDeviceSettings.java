/*
 * Models the full settings record of one device, with nested objects for alerts, alarms, sleep,
 * heart rate, display and move reminders. convertFromSync fills this object in place from an
 * ASDeviceSettingsForSync, whose nested settings arrive as JSON strings. Each non-null, non-empty
 * string is parsed with Gson into its typed field, and the plain ids, dates, flags and sources are
 * copied across as they are. The method returns this, so a fresh instance can be converted in one
 * expression. The getters and setters only store and return references.
 */
package com.obbetia.connect.healthmanager.core.json;

import com.dalnenor.bleapi.ASAlarm;
import com.google.gson.Gson;

public class ASDeviceSettings {


    /**
     * If this object is serialised with a default Gson, each JSON key matches the field name as
     * written, including the capitals and the spelling IncommingCall.
     */
    private int ASDeviceSettingsId;
    private int UserId;
    private boolean TouchTone;
    private boolean Notification;
    /**
     * UnreadMessages and UnreadEmail share the ASUnreadMessageEmail type, and convertFromSync
     * parses each from its own string.
     */
    private ASUnreadMessageEmail UnreadMessages;
    private ASUnreadMessageEmail UnreadEmail;
    /**
     * Three fields share ASIncomingCallPaging, and each is parsed separately, so they never point
     * at one shared object.
     */
    private ASIncomingCallPaging IncommingCall;
    private ASIncomingCallPaging LinkLoss;
    private ASIncomingCallPaging PagingWatch;
    /**
     * Alarm uses the ASAlarm type from the BLE library and is not written by convertFromSync. The
     * alarm JSON from sync goes into AlarmForSAS80 instead.
     */
    private ASAlarm Alarm;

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
     * AutoSleepForSAS80 and asAutoSleepForSAS80 are distinct fields of the same type.
     * convertFromSync fills only asAutoSleepForSAS80, from the AutoSleep string, and leaves this
     * one as it was.
     */
    private ASAutoSleepForSAS80 AutoSleepForSAS80;

    /**
     * DisplaySettings and HRVibration are plain strings that convertFromSync does not touch,
     * unlike deviceDisplaySetting, which it parses.
     */
    private String DisplaySettings;
    private String HRVibration;
    private HeartRate heartRate;
    /**
     * AlarmForSAS80 and asAlarms share a type, but convertFromSync writes only AlarmForSAS80.
     * getAsAlarms therefore returns whatever setAsAlarms last stored, or null.
     */
    private ASAlarmForSAS80 AlarmForSAS80;
    private ASAlarmForSAS80 asAlarms;
    private ASAutoSleepForSAS80 asAutoSleepForSAS80;
    private ASDeviceDisplaySetting deviceDisplaySetting;
    private MoveAlarm moveAlarm;

    public MoveAlarm getMoveAlarm() {
        return moveAlarm;
    }

    public void setMoveAlarm(MoveAlarm moveAlarm) {
        this.moveAlarm = moveAlarm;
    }

    public ASDeviceDisplaySetting getDeviceDisplaySetting() {
        return deviceDisplaySetting;
    }

    public void setDeviceDisplaySetting(ASDeviceDisplaySetting deviceDisplaySetting) {
        this.deviceDisplaySetting = deviceDisplaySetting;
    }

    public ASAlarmForSAS80 getAsAlarms() {
        return asAlarms;
    }

    public void setAsAlarms(ASAlarmForSAS80 asAlarms) {
        this.asAlarms = asAlarms;
    }

    public HeartRate getHeartRate() {
        return heartRate;
    }

    public void setHeartRate(HeartRate heartRate) {
        this.heartRate = heartRate;
    }

    public String getHRVibration() {
        return HRVibration;
    }

    public void setHRVibration(String HRVibration) {
        this.HRVibration = HRVibration;
    }

    public String getDisplaySettings() {
        return DisplaySettings;
    }

    public void setDisplaySettings(String displaySettings) {
        DisplaySettings = displaySettings;
    }

    public ASAlarmForSAS80 getAlarmForSAS80() {
        return AlarmForSAS80;
    }

    public ASAutoSleepForSAS80 getAutoSleepForSAS80() {
        return AutoSleepForSAS80;
    }

    public void setAutoSleepForSAS80(ASAutoSleepForSAS80 autoSleepForSAS80) {
        AutoSleepForSAS80 = autoSleepForSAS80;
    }

    public void setAlarmForSAS80(ASAlarmForSAS80 alarmForSAS80) {
        AlarmForSAS80 = alarmForSAS80;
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

    public ASUnreadMessageEmail getUnreadMessages() {
        return UnreadMessages;
    }

    public void setUnreadMessages(ASUnreadMessageEmail unreadMessages) {
        UnreadMessages = unreadMessages;
    }

    public ASUnreadMessageEmail getUnreadEmail() {
        return UnreadEmail;
    }

    public void setUnreadEmail(ASUnreadMessageEmail unreadEmail) {
        UnreadEmail = unreadEmail;
    }

    public ASIncomingCallPaging getIncommingCall() {
        return IncommingCall;
    }

    public void setIncommingCall(ASIncomingCallPaging incommingCall) {
        IncommingCall = incommingCall;
    }

    public ASIncomingCallPaging getLinkLoss() {
        return LinkLoss;
    }

    public void setLinkLoss(ASIncomingCallPaging linkLoss) {
        LinkLoss = linkLoss;
    }

    public ASIncomingCallPaging getPagingWatch() {
        return PagingWatch;
    }

    public void setPagingWatch(ASIncomingCallPaging pagingWatch) {
        PagingWatch = pagingWatch;
    }

    public ASAlarm getAlarm() {
        return Alarm;
    }

    public void setAlarm(ASAlarm alarm) {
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

    public ASAutoSleepForSAS80 getAsAutoSleepForSAS80() {
        return asAutoSleepForSAS80;
    }

    public void setAsAutoSleepForSAS80(ASAutoSleepForSAS80 asAutoSleepForSAS80) {
        this.asAutoSleepForSAS80 = asAutoSleepForSAS80;
    }

    /**
     * Copies the sync record into this instance field by field and returns this. Nested settings
     * are parsed only when their string is non-null and not empty. Otherwise the current field is
     * left as it was: on a fresh instance it stays null, and on a reused one it keeps its earlier
     * value. For example, an UnreadEmail of "" leaves UnreadEmail untouched, while an
     * UnreadMessages holding a JSON object replaces its field with a newly parsed instance. A null
     * argument throws a NullPointerException on the first getter call.
     */
    public ASDeviceSettings convertFromSync(ASDeviceSettingsForSync asDeviceSettingsForSync) {
        // One Gson instance serves every parse in this call. A malformed string makes fromJson
        // throw, and because assignments happen in place, fields set before that point keep their
        // new values while later ones are never copied.
        Gson gsonObj = new Gson();

        // Primitive ids and flags are copied directly, so a value the sync record never set
        // arrives here as 0 or false.
        this.ASDeviceSettingsId = asDeviceSettingsForSync.getASDeviceSettingsId();
        this.UserId = asDeviceSettingsForSync.getUserId();
        this.TouchTone = asDeviceSettingsForSync.isTouchTone();
        this.Notification = asDeviceSettingsForSync.isNotification();
        if (asDeviceSettingsForSync.getUnreadMessages() != null) {
            // The null check has to run first, because calling equals on a null string would
            // throw.
            if (!asDeviceSettingsForSync.getUnreadMessages().equals("")) {
                this.UnreadMessages = gsonObj.fromJson(asDeviceSettingsForSync.getUnreadMessages(), ASUnreadMessageEmail.class);
            }
        }
        if (asDeviceSettingsForSync.getUnreadEmail() != null){
            if (!asDeviceSettingsForSync.getUnreadEmail().equals("")) {
                this.UnreadEmail = gsonObj.fromJson(asDeviceSettingsForSync.getUnreadEmail(), ASUnreadMessageEmail.class);
            }
        }
        if (asDeviceSettingsForSync.getIncommingCall() != null){
            if (!asDeviceSettingsForSync.getIncommingCall().equals("")) {
                this.IncommingCall = gsonObj.fromJson(asDeviceSettingsForSync.getIncommingCall(), ASIncomingCallPaging.class);
            }
        }
        if (asDeviceSettingsForSync.getLinkLoss() != null){
            if (!asDeviceSettingsForSync.getLinkLoss().equals("")) {
                this.LinkLoss = gsonObj.fromJson(asDeviceSettingsForSync.getLinkLoss(), ASIncomingCallPaging.class);
            }
        }
        if (asDeviceSettingsForSync.getPagingWatch() != null){
            if (!asDeviceSettingsForSync.getPagingWatch().equals("")) {
                this.PagingWatch = gsonObj.fromJson(asDeviceSettingsForSync.getPagingWatch(), ASIncomingCallPaging.class);
            }
        }

        // The sync Alarm string is parsed as an ASAlarmForSAS80, a list of alarm times, rather
        // than into the ASAlarm field. The sync AlarmForSAS80 string is not read here.
        if (asDeviceSettingsForSync.getAlarm() != null) {
            if (!asDeviceSettingsForSync.getAlarm().equals("")) {
                this.AlarmForSAS80 = gsonObj.fromJson(asDeviceSettingsForSync.getAlarm(), ASAlarmForSAS80.class);
            }
        }
        if (asDeviceSettingsForSync.getMoveAlarm() != null) {
            if (!asDeviceSettingsForSync.getMoveAlarm().equals("")) {
                this.moveAlarm = gsonObj.fromJson(asDeviceSettingsForSync.getMoveAlarm(), MoveAlarm.class);
            }
        }
        if (asDeviceSettingsForSync.getDeviceDisplaySetting() != null) {
            if (!asDeviceSettingsForSync.getDeviceDisplaySetting().equals("")) {
                this.deviceDisplaySetting = gsonObj.fromJson(asDeviceSettingsForSync.getDeviceDisplaySetting(), ASDeviceDisplaySetting.class);
            }
        }
        if (asDeviceSettingsForSync.getAutoSleep() != null){
            if (!asDeviceSettingsForSync.getAutoSleep().equals("")) {
                this.asAutoSleepForSAS80 = gsonObj.fromJson(asDeviceSettingsForSync.getAutoSleep(), ASAutoSleepForSAS80.class);
            }
        }
        // Strings are copied by reference and may be null, and no date or address format is
        // checked.
        this.UDID = asDeviceSettingsForSync.getUDID();
        this.MACAddress = asDeviceSettingsForSync.getMACAddress();
        this.CreatedDate = asDeviceSettingsForSync.getCreatedDate();
        this.UpdatedDate = asDeviceSettingsForSync.getUpdatedDate();
        this.Revision = asDeviceSettingsForSync.getRevision();
        this.DeletedDate = asDeviceSettingsForSync.getDeletedDate();
        this.IsDeleted = asDeviceSettingsForSync.isIsDeleted();
        this.GlobalTime = asDeviceSettingsForSync.getGlobalTime();
        this.IsNewRecord = asDeviceSettingsForSync.isIsNewRecord();
        this.Source = asDeviceSettingsForSync.getSource();
        this.UpdatedSource = asDeviceSettingsForSync.getUpdatedSource();
        this.DeviceId = asDeviceSettingsForSync.getDeviceId();
        // Heart rate is parsed last, after every scalar copy, so a malformed heart-rate string
        // throws only after all other fields have been filled.
        if (asDeviceSettingsForSync.getHeartRate() != null) {
            if (!asDeviceSettingsForSync.getHeartRate().equals("")) {
                this.heartRate = gsonObj.fromJson(asDeviceSettingsForSync.getHeartRate(), HeartRate.class);
            }
        }
        return this;
    }
}
