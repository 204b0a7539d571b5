/*
 * Holds one user's account and profile record, covering name, birth date, height, login details,
 * newsletter and GDPR choices, and sync bookkeeping, as private fields with getters and setters
 * and no logic. No value is derived from another. The DOB string and dobMills, the metric and
 * imperial heights, and the plain and encrypted passwords are each stored separately, so a caller
 * changing one must update its partner itself. Several yes/no choices are ints rather than
 * booleans, and accessor names mix get and is prefixes.
 */
package com.obbetia.connect.healthmanager.core.json;

public class UserDetails {
	private int UserId;
    private String FirstName;
    private String LastName;
    /**
     * A raw int with no mapping or range check here; any value passed to setGender is kept.
     */
    private int Gender;
    
    /**
     * Both newsletter choices are ints rather than booleans, each paired with its own GlobalTime
     * string; the four values are set independently and nothing keeps them in step.
     */
    private int InformationNewsLetter;
    private int PersonalisedNewsletter;
    private String PersonalisedNewsletterGlobalTime;
    private String InformationNewsLetterGlobalTime;
    
    /**
     * Kept as a string. dobMills holds a separate numeric form, and neither setter updates the
     * other.
     */
    private String DOB;
    /**
     * Centimetres and the feet/inch pair are three independent ints; nothing converts between
     * them, so changing one leaves the others stale.
     */
    private int HeightCm;
    private int HeightFeet;
    private int HeightInch;
    private String Email;
    /**
     * Separate from EncryptedPassword: setPassword does not fill that field and
     * setEncryptedPassword does not change this one.
     */
    private String Password;
    private boolean IsGuestUser;
    private String CreatedDate;
    private String UpdatedDate;
    private boolean SafeLogin;
    private String SafeLoginPIN;
    private boolean ShowTutorial;
    private boolean IsLastActive;
    private boolean IsEmailVerified;
    
    /**
     * RecordIdentifier, OldRecordIdentifier and FinalIdentifier are separate strings; setting one
     * never copies into another.
     */
    private String RecordIdentifier;
    private String OldRecordIdentifier;
    private String Source;
    
    private String UpdatedSource;
    private String DeviceId;
    private String GlobalTime;
    private int RevisionCount;
    private String FinalIdentifier;
    
    private boolean IsNewRecord;
    private String EncryptedPassword;

    /**
     * An int rather than a boolean, with the platform and time strings below set separately and
     * not checked against it.
     */
    private int IsGDPRAccepted;
    private String GDPRAcceptedPlatform;
    private String GDPRAcceptedDateTime;

    private int isDoubleOptInNewsletter;

    /**
     * Defaults to 0 when never set, which is a value in its own right rather than a missing
     * marker.
     */
    private long dobMills;
    
    private boolean IsDeleted;
    private String DeletedDate;
    
    public long getDobMills() {
        return dobMills;
    }

    public void setDobMills(long dobMills) {
        this.dobMills = dobMills;
    }
    
    /**
     * Returns an int despite the is prefix. The JavaBeans convention allows is only on boolean
     * getters, so bean-style tools will not treat this as a property getter.
     */
    public int isDoubleOptInNewsletter() {
        return isDoubleOptInNewsletter;
    }
    
    public void setDoubleOptInNewsletter(int isDoubleOptInNewsletter) {
        this.isDoubleOptInNewsletter = isDoubleOptInNewsletter;
    }
    
    public String getPersonalisedNewsletterGlobalTime() {
        return PersonalisedNewsletterGlobalTime;
    }

    public void setPersonalisedNewsletterGlobalTime(String personalisedNewsletterGlobalTime) {
        this.PersonalisedNewsletterGlobalTime = personalisedNewsletterGlobalTime;
    }

    public String getInformationNewsLetterGlobalTime() {
        return InformationNewsLetterGlobalTime;
    }

    public void setInformationNewsLetterGlobalTime(String InformationNewsLetterGlobalTime) {
        this.InformationNewsLetterGlobalTime = InformationNewsLetterGlobalTime;
    }

    /**
     * This pair keeps Is inside the property name, unlike isEmailVerified, so the two flags
     * surface under differently shaped names.
     */
    public int getIsGDPRAccepted() {
        return IsGDPRAccepted;
    }

    public void setIsGDPRAccepted(int isGDPRAccepted) {
        this.IsGDPRAccepted = isGDPRAccepted;
    }
    
    public boolean isEmailVerified() {
        return IsEmailVerified;
    }

    public void setEmailVerified(boolean isEmailVerified) {
        this.IsEmailVerified = isEmailVerified;
    }

    public String getGDPRAcceptedDateTime() {
        return this.GDPRAcceptedDateTime;
    }

    public void setGDPRAcceptedDateTime(String GDPRAcceptedDateTime) {
        this.GDPRAcceptedDateTime = GDPRAcceptedDateTime;
    }

    public String getGDPRAcceptedPlatform() {
        return this.GDPRAcceptedPlatform;
    }

    public void setGDPRAcceptedPlatform(String GDPRAcceptedPlatform) {
        this.GDPRAcceptedPlatform = GDPRAcceptedPlatform;
    }

    public boolean isIsDeleted() {
		return IsDeleted;
	}

	public void setIsDeleted(boolean isDeleted) {
		this.IsDeleted = isDeleted;
	}

	public String getDeletedDate() {
		return this.DeletedDate;
	}

	public void setDeletedDate(String deletedDate) {
		this.DeletedDate = deletedDate;
	}

	/**
	 * Setters only assign, with no validation, trimming or null check, so a null or empty string
	 * is stored exactly as passed.
	 */
	public void setUserId(int userID){
        this.UserId = userID;
    }

    public void setFirstName(String firstName){
        this.FirstName = firstName;
    }

    public void setLastName(String lastName){
        this.LastName = lastName;
    }

    public void setGender(int gender){
        this.Gender = gender;
    }

    public int getInformationNewsLetter() {
        return InformationNewsLetter;
    }

    public void setInformationNewsLetter(int informationNewsLetter) {
        this.InformationNewsLetter = informationNewsLetter;
    }

    public int getPersonalisedNewsletter() {
        return PersonalisedNewsletter;
    }

    public void setPersonalisedNewsletter(int personalisedNewsletter) {
        this.PersonalisedNewsletter = personalisedNewsletter;
    }

    public void setDOB(String dOB){
        this.DOB = dOB;
    }

    public void setHeightCm(int heightCm){
        this.HeightCm = heightCm;
    }

    public void setHeightFeet(int heightFeet){
        this.HeightFeet = heightFeet;
    }

    public void setHeightInch(int heightInch){
        this.HeightInch = heightInch;
    }

    public void setEmail(String email){
        this.Email = email;
    }

    public void setPassword(String password){
        this.Password = password;
    }

    public void setEncryptedPassword(String encryptedPassword){
        this.EncryptedPassword = encryptedPassword;
    }

    public void setIsGuestUser(boolean isGuestUser){
        this.IsGuestUser  = isGuestUser;
    }

    public void setCreatedDate(String createdDate){
        this.CreatedDate = createdDate;
    }

    public void setUpdatedDate(String updatedDate){
        this.UpdatedDate = updatedDate;
    }

    public void setSafeLogin(boolean safeLogin){
        this.SafeLogin = safeLogin;
    }

    public void setSafeLoginPIN(String safeLoginPIN){
        this.SafeLoginPIN  = safeLoginPIN;
    }

    public void setShowTutorial(boolean showTutorial){
        this.ShowTutorial = showTutorial;
    }

    public void setIsLastActive(boolean isLastActive){
        this.IsLastActive = isLastActive;
    }

    public void setRecordIdentifier(String recordIdentifier){
        this.RecordIdentifier = recordIdentifier;
    }

    public void setOldRecordIdentifier(String oldRecordIdentifier){
        this.OldRecordIdentifier = oldRecordIdentifier;
    }

    public void setSource(String source){
        this.Source = source;
    }

    public void setUpdatedSource(String updatedSource){
        this.UpdatedSource = updatedSource;
    }

    public void setDeviceId(String deviceId){
        this.DeviceId = deviceId;
    }
    
    public void setGlobalTime(String globalTime){
        this.GlobalTime = globalTime;
    }
    
    /**
     * Stored as given; nothing in this class increments or compares revisions.
     */
    public void setRevisionCount(int revisionCount){
        this.RevisionCount = revisionCount;
    }

    public void setFinalIdentifier(String finalIdentifier){
        this.FinalIdentifier = finalIdentifier;
    }
    
    public void setIsNewRecord(boolean isNewRecord){
        this.IsNewRecord = isNewRecord;
    }

    public String getSource() {
        return Source;
    }

    public String getUpdatedSource() {
        return UpdatedSource;
    }

    public String getDeviceId() {
        return DeviceId;
    }

    public int getUserId() {
        return UserId;
    }

    public String getFirstName() {
        return FirstName;
    }

    public String getLastName() {
        return LastName;
    }

    public int getGender() {
        return Gender;
    }

    public String getDOB() {
        return DOB;
    }

    public int getHeightCm() {
        return HeightCm;
    }

    public int getHeightFeet() {
        return HeightFeet;
    }

    public int getHeightInch() {
        return HeightInch;
    }

    public String getEmail() {
        return Email;
    }

    public String getPassword() {
        return Password;
    }

    /**
     * Boolean getters here mix two forms, getX as in getIsGuestUser and getSafeLogin against isX
     * as in isEmailVerified and isIsDeleted, so tools that find properties by accessor name see
     * different naming for similar flags.
     */
    public boolean getIsGuestUser() {
        return IsGuestUser;
    }

    public String getCreatedDate() {
        return CreatedDate;
    }

    public String getUpdatedDate() {
        return UpdatedDate;
    }

    public boolean getSafeLogin() {
        return SafeLogin;
    }

    public String getSafeLoginPIN() {
        return SafeLoginPIN;
    }

    public boolean getShowTutorial() {
        return ShowTutorial;
    }

    public boolean getIsLastActive() {
        return IsLastActive;
    }

    public String getRecordIdentifier() {
        return RecordIdentifier;
    }

    public String getOldRecordIdentifier() {
        return OldRecordIdentifier;
    }

    public String getGlobalTime() {
        return GlobalTime;
    }

    public int getRevisionCount() {
        return RevisionCount;
    }

    public String getFinalIdentifier() {
        return FinalIdentifier;
    }

    public boolean getIsNewRecord() {
        return IsNewRecord;
    }

    /**
     * Returns whatever setEncryptedPassword stored, null until then; it is never computed from
     * Password.
     */
    public String getEncryptedPassword() {
        return EncryptedPassword;
    }
}
