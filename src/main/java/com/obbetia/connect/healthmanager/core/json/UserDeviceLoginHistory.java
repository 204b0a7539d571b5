/*
 * Holds one login record. Only the id, login time, platform, phone model, browser and source have
 * setters. Every other field has just a getter and keeps its default (null, false or 0) unless
 * filled by reflection, as Gson does when parsing. The boolean getters drop the Is prefix
 * (isTrusted, isDeleted, isNewRecord), unlike the isIsDeleted style of the product classes.
 */
package com.obbetia.connect.healthmanager.core.json;

/**
 * One login of the user on some device or browser, shown in the client information list and synced
 * (field names are the UserDeviceLoginHistory columns).
 */
public class UserDeviceLoginHistory {

    /**
     * The id is text, not an int like the other record ids, and it has a setter but no getter.
     */
    private String ID;
    private String LoginDateTime;
    private String Platform;
    private String UserAgent;
    private boolean IsTrusted;
    private String TrustedDateTime;
    private String DeviceId;
    private String PhoneModel;
    private String Browser;
    private String Source;
    private String GlobalTime;
    private String CreatedDate;
    private boolean IsDeleted;
    /**
     * The three UserAgreement_ fields keep the underscore in the field name and so in the JSON
     * key; they are read-only here.
     */
    private String UserAgreement_IP;
    private String UserAgreement_UserAgent;
    private String UserAgreement_FingerPrint;
    private String UpdatedSource;
    private String DeletedDate;
    private boolean IsAddedManually;
    /**
     * Same flag names as the Measurements columns read in BlutDruckDataHelper; here they are
     * read-only.
     */
    private boolean IncludeInGraph;
    private boolean IsUpdatedManually;
    private String UpdatedDate;
    private boolean IsNewRecord;
    private int Revision;

    public void setID(String iD) {
        this.ID = iD;
    }

    public String getLoginDateTime() {
        return LoginDateTime;
    }

    public void setLoginDateTime(String loginDateTime) {
        this.LoginDateTime = loginDateTime;
    }

    public String getPlatform() {
        return Platform;
    }

    public void setPlatform(String platform) {
        this.Platform = platform;
    }

    public String getUserAgent() {
        return UserAgent;
    }

    /**
     * The class does not tie IsTrusted to TrustedDateTime, so either can be present without the
     * other.
     */
    public boolean isTrusted() {
        return IsTrusted;
    }

    public String getTrustedDateTime() {
        return TrustedDateTime;
    }

    public String getDeviceId() {
        return DeviceId;
    }

    public String getPhoneModel() {
        return PhoneModel;
    }

    public void setPhoneModel(String phoneModel) {
        this.PhoneModel = phoneModel;
    }

    public String getBrowser() {
        return Browser;
    }

    public void setBrowser(String browser) {
        this.Browser = browser;
    }

    public String getSource() {
        return Source;
    }

    public void setSource(String source) {
        this.Source = source;
    }

    public String getGlobalTime() {
        return GlobalTime;
    }

    public String getCreatedDate() {
        return CreatedDate;
    }

    public boolean isDeleted() {
        return IsDeleted;
    }

    public String getUserAgreement_IP() {
        return UserAgreement_IP;
    }

    public String getUserAgreement_UserAgent() {
        return UserAgreement_UserAgent;
    }

    public String getUserAgreement_FingerPrint() {
        return UserAgreement_FingerPrint;
    }

    public String getUpdatedSource() {
        return UpdatedSource;
    }

    public String getDeletedDate() {
        return DeletedDate;
    }

    public boolean isAddedManually() {
        return IsAddedManually;
    }

    public boolean isIncludeInGraph() {
        return IncludeInGraph;
    }

    public boolean isUpdatedManually() {
        return IsUpdatedManually;
    }

    public String getUpdatedDate() {
        return UpdatedDate;
    }

    public boolean isNewRecord() {
        return IsNewRecord;
    }

    public int getRevision() {
        return Revision;
    }
}
