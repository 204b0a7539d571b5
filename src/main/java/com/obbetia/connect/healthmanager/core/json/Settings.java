/*
 * Holds one user's general settings, either parsed from JSON or built in the app through the
 * setters. SettingId, UserId and FirstDayOfWeek have setters but no getters, so once set they are
 * seen only through reflection, as when Gson writes the object out. The sync bookkeeping fields
 * (revision, dates, IsDeleted, GlobalTime, IsNewRecord, Source, UpdatedSource) are plain values
 * with no checks, so the caller keeps them consistent.
 */
package com.obbetia.connect.healthmanager.core.json;

/**
 * General settings of one user (formats, language, first day of week) as the web service sends
 * them inside the user details and the sync download (Gson target; field names are the JSON keys
 * and the Settings columns).
 */
public class Settings {

    private int SettingId;
    private int UserId;
    private String TimeFormat;
    private String DateFormat;
    private String MetricFormat;
    private String Language;
    /**
     * An int, unlike the text formats beside it, and this class applies no range check to it.
     */
    private int FirstDayOfWeek;
    private String Version;
    private String CreatedDate;
    private String UpdatedDate;
    private int Revision;
    private String DeletedDate;
    private boolean IsDeleted;
    /**
     * Kept as plain text; this class does no time zone handling on it.
     */
    private String GlobalTime;
    private boolean IsNewRecord;
    private String Source;
    private String UpdatedSource;

    /**
     * The setter is named for settingsId, but the field, and so the JSON key under Gson, stays
     * SettingId.
     */
    public void setSettingsId(int settingsId) {
        this.SettingId = settingsId;
    }

    public void setUserId(int userId) {
        this.UserId = userId;
    }

    public String getTimeFormat() {
        return TimeFormat;
    }

    public void setTimeFormat(String timeFormat) {
        this.TimeFormat = timeFormat;
    }

    public String getDateFormat() {
        return DateFormat;
    }

    public void setDateFormat(String dateFormat) {
        this.DateFormat = dateFormat;
    }

    public String getMetricFormat() {
        return MetricFormat;
    }

    public void setMetricFormat(String metricFormat) {
        this.MetricFormat = metricFormat;
    }

    public String getLanguage() {
        return Language;
    }

    public void setLanguage(String language) {
        this.Language = language;
    }

    public void setFirstDayOfWeek(int firstDayOfWeek) {
        this.FirstDayOfWeek = firstDayOfWeek;
    }

    public String getVersion() {
        return Version;
    }

    public void setVersion(String version) {
        this.Version = version;
    }

    public String getCreatedDate() {
        return CreatedDate;
    }

    public void setCreatedDate(String createdDate) {
        this.CreatedDate = createdDate;
    }

    public String getUpdatedDate() {
        return UpdatedDate;
    }

    public void setUpdatedDate(String updatedDate) {
        this.UpdatedDate = updatedDate;
    }

    public int getRevision() {
        return Revision;
    }

    public void setRevision(int revision) {
        this.Revision = revision;
    }

    public String getDeletedDate() {
        return DeletedDate;
    }

    public void setDeletedDate(String deletedDate) {
        this.DeletedDate = deletedDate;
    }

    /**
     * Named getIsDeleted rather than isIsDeleted as in the product classes; Gson ignores getter
     * names either way.
     */
    public boolean getIsDeleted() {
        return IsDeleted;
    }

    public void setIsDeleted(boolean isDeleted) {
        this.IsDeleted = isDeleted;
    }

    public String getGlobalTime() {
        return GlobalTime;
    }

    public void setGlobalTime(String globalTime) {
        this.GlobalTime = globalTime;
    }

    public boolean getIsNewRecord() {
        return IsNewRecord;
    }

    public void setIsNewRecord(boolean isNewRecord) {
        this.IsNewRecord = isNewRecord;
    }

    public String getSource() {
        return Source;
    }

    public void setSource(String source) {
        this.Source = source;
    }

    public String getUpdatedSource() {
        return UpdatedSource;
    }

    public void setUpdatedSource(String updatedSource) {
        this.UpdatedSource = updatedSource;
    }
}
