/*
 * Holds a user's account details as plain values, largely the same set as GetValidateUserDetails.
 * It adds a UserAccessToken, an AspnetUserId, CreatedBy and UpdatedBy fields, and two Object-typed
 * fields, male and female. Fields are declared in several groups between the methods; Java ignores
 * that order here, so the scattered layout does not affect behaviour. Unlike
 * GetValidateUserDetails, no field here is public, so code outside the package reaches values only
 * through the accessors. Nothing in the class computes or checks a value, and unset fields read as
 * null, 0 or false.
 */
package com.obbetia.connect.healthmanager.core.json;

import java.util.ArrayList;

public class PostCreateNewUserDetails {

    /**
     * Returns the stored salt as given, which is null until something assigns the package-private
     * field.
     */
    public String getSalt() {
        return salt;
    }

    String salt;
    boolean sendMaxFailedPasswordAttemptEmail;
    /**
     * Typed as Object, so this holder imposes no shape on these values; callers must inspect or
     * cast what getMale and getFemale return, and they get null when the value is unset.
     */
    private Object female;
    private Object male;
    private int PersonalisedNewsletter;
    private int InformationNewsLetter;
    private String GDPRAcceptedPlatform;
    private boolean IsEmailVerified;
    private String GDPRAcceptedDateTime;
    private String PersonalisedNewsletterGlobalTime;
    private String InformationNewsLetterGlobalTime;
    /**
     * This field has both a getter and a setter, so callers can attach the token after the object
     * is built.
     */
    private String UserAccessToken;
    private int isDoubleOptInNewsletter;
    private int IsGDPRAccepted;
    private ASDeviceSettings ASDeviceSettings;
    private UserProfilePicture UserProfilePicture;
    private WaterSettings WaterSettings;

    public String getPersonalisedNewsletterGlobalTime() {
        return PersonalisedNewsletterGlobalTime;
    }

    public void setPersonalisedNewsletterGlobalTime(String personalisedNewsletterGlobalTime) {
        PersonalisedNewsletterGlobalTime = personalisedNewsletterGlobalTime;
    }

    public String getInformationNewsLetterGlobalTime() {
        return InformationNewsLetterGlobalTime;
    }

    public void setInformationNewsLetterGlobalTime(String informationNewsLetterGlobalTime) {
        InformationNewsLetterGlobalTime = informationNewsLetterGlobalTime;
    }


    /**
     * @return the isGDPRAccepted
     */
    public int getIsGDPRAccepted() {
        return IsGDPRAccepted;
    }
    /**
     * @param isGDPRAccepted the isGDPRAccepted to set
     */
    public void setIsGDPRAccepted(int isGDPRAccepted) {
        IsGDPRAccepted = isGDPRAccepted;
    }
    /**
     * Both this method and getIsDoubleOptInNewsletter below return the same int field, and despite
     * the is-prefix neither returns a boolean.
     */
    public int isDoubleOptInNewsletter() {
        return isDoubleOptInNewsletter;
    }

    public int getIsDoubleOptInNewsletter() {
        return isDoubleOptInNewsletter;
    }

    public void setDoubleOptInNewsletter(int isDoubleOptInNewsletter) {
        this.isDoubleOptInNewsletter = isDoubleOptInNewsletter;
    }

    /**
     * @return the isEmailVerified
     */
    public boolean isEmailVerified() {
        return IsEmailVerified;
    }
    /**
     * @param isEmailVerified the isEmailVerified to set
     */
    public void setEmailVerified(boolean isEmailVerified) {
        IsEmailVerified = isEmailVerified;
    }
    /**
     * @return the gDPRAcceptedDateTime
     */
    public String getGDPRAcceptedDateTime() {
        return GDPRAcceptedDateTime;
    }
    /**
     * @param gDPRAcceptedDateTime the gDPRAcceptedDateTime to set
     */
    public void setGDPRAcceptedDateTime(String gDPRAcceptedDateTime) {
        GDPRAcceptedDateTime = gDPRAcceptedDateTime;
    }
    /**
     * @return the gDPRAcceptedPlatform
     */
    public String getGDPRAcceptedPlatform() {
        return GDPRAcceptedPlatform;
    }
    /**
     * @param gDPRAcceptedPlatform the gDPRAcceptedPlatform to set
     */
    public void setGDPRAcceptedPlatform(String gDPRAcceptedPlatform) {
        GDPRAcceptedPlatform = gDPRAcceptedPlatform;
    }

    /**
     * Returns the DeviceId field declared further down; a method may use a field declared after
     * it, because declaration order only matters among field initialisers.
     */
    public String getDeviceId() {
        return DeviceId;
    }

    /**
     * This group of package-private fields has getters only, apart from DeviceId, which also has
     * setDeviceId; code in the same package can still assign them directly.
     */
    ActivitySensorSettings ActivitySensorSettings;
    int UserId;
    String AspnetUserId;
    String FirstName;
    String LastName;
    int Gender;
    String DOB;
    /**
     * Height is kept both in centimetres and in feet plus inches as separate ints; nothing here
     * converts between them.
     */
    int HeightCm;
    int HeightFeet;
    int HeightInch;
    String Email;
    String DeviceId;
    ArrayList<DeviceClassDurationSetting> DeviceClassDurationSetting;
    /**
     * @return the informationNewsLetter
     */
    public int getInformationNewsLetter() {
        return InformationNewsLetter;
    }

    /**
     * @param informationNewsLetter the informationNewsLetter to set
     */
    public void setInformationNewsLetter(int informationNewsLetter) {
        InformationNewsLetter = informationNewsLetter;
    }

    /**
     * @return the personalisedNewsletter
     */
    public int getPersonalisedNewsletter() {
        return PersonalisedNewsletter;
    }

    /**
     * @param personalisedNewsletter the personalisedNewsletter to set
     */
    public void setPersonalisedNewsletter(int personalisedNewsletter) {
        PersonalisedNewsletter = personalisedNewsletter;
    }

    /**
     * @param deviceId the deviceId to set
     */
    public void setDeviceId(String deviceId) {
        DeviceId = deviceId;
    }

    String RecordIdentifier;
    int Revision;
    int RevisionCount;

    public String getSource() {
        return Source;
    }

    String Source;
    String GlobalTime;
    /**
     * CreatedBy and UpdatedBy are Strings in this class, and the IsDeleted flag is also a String,
     * so callers must compare text and allow for null.
     */
    String CreatedBy;
    String UpdatedBy;
    String IsDeleted;
    /**
     * Weights are Strings in both units, so any numeric use requires parsing by the caller.
     */
    String WeightPound;
    String WeightKg;
    String FinalIdentifier;
    String Password;
    /**
     * Each of these fields shares its type's name, so inside this class a bare Settings,
     * WeightSettings or GlucoseSettings in an expression means the field. Static members of those
     * types therefore need qualified names here.
     */
    Settings Settings;
    WeightSettings WeightSettings;
    GlucoseSettings GlucoseSettings;
    
    public Object getMale() {
		return male;
	}

	public Object getFemale() {
		return female;
	}
	 
    String Duration;
    String CreatedDate;
    String UpdatedDate;
    String DeletedDate;
    String EncryptedPassword;
    public boolean getsendMaxFailedPasswordAttemptEmail(){
	  return sendMaxFailedPasswordAttemptEmail;
    }
    public WaterSettings getWaterSettings()
    {
        return WaterSettings;
    }

    public void setWaterSettings(WaterSettings waterSettings) {
        WaterSettings = waterSettings;
    }

    public ActivitySensorSettings getActivitySensorSettings() {
        return ActivitySensorSettings;
    }
    public String getAspnetUserId() {
        return AspnetUserId;
    }
    /**
     * WeightSettings and WaterSettings can be replaced through setters, while Settings,
     * GlucoseSettings and ActivitySensorSettings have getters only.
     */
    public void setWeightSettings(WeightSettings weightSettings) {
        WeightSettings = weightSettings;
    }
    public WeightSettings getWeightSettings()
    {
        return WeightSettings;
    }

    public GlucoseSettings getGlucoseSettings() {
        return GlucoseSettings;
    }

    public Settings getSettings()
    {
        return Settings;
    }
    /**
     * Returns the stored list reference, not a copy, so a caller's changes reach this object; it
     * is null when no list was supplied.
     */
    public ArrayList<DeviceClassDurationSetting> getDeviceClassDurationSetting()
    {
        return DeviceClassDurationSetting;
    }
    public String getEncryptedPassword()
    {
	return EncryptedPassword;
     }
    public String getFirstName()
    {
        return FirstName;
    }
    public String getLastName()
    {
        return LastName;

    }
    public int getGender()
    {
        return Gender;
    }
    public String getDOB()
    {
        return DOB;
    }
    public int getHeightCm()
    {
        return HeightCm;
    }
    public int getHeightFeet()
    {
        return HeightFeet;
    }
    public int getHeightInch()
    {
        return HeightInch;
    }
    public String getEmail()
    {
        return  Email;
    }
    public String getPassword()
    {
        return Password;
    }
    public String getCreatedDate()
    {
        return CreatedDate;
    }
    public String getUpdatedDate()
    {

        return UpdatedDate;
    }
    public String getDeletedDate()
    {
        return DeletedDate;
    }

    public int getRevisionCount() {
        return RevisionCount;
    }

    public int getUserId()
    {
        return UserId;
    }



    public String getRecordIdentifier() {
        return RecordIdentifier;
    }

    public String getDuration() {
        return Duration;
    }

    public String getGlobalTime() {
        return GlobalTime;
    }

    public int getRevision() {
        return Revision;
    }

    public String getIsDeleted() {
        return IsDeleted;
    }
    public String getCreatedBy()
    {
        return  CreatedBy;
    }
    public String getUpdatedBy()
    {
        return UpdatedBy;
    }
    public String getWeightPound()
    {
        return WeightPound;
    }

    public String getWeightKg()
    {
        return WeightKg;
    }

    public String getFinalIdentifier() {
        return FinalIdentifier;
    }


    public UserProfilePicture getUserProfilePicture() {
        return UserProfilePicture;
    }

    public void setUserProfilePicture(UserProfilePicture userProfilePicture) {
        UserProfilePicture = userProfilePicture;
    }

    public ASDeviceSettings getASDeviceSettings() {
        return ASDeviceSettings;
    }

    /**
     * The parameter shadows the field of the same name, so this. is required; a plain assignment
     * would only reassign the parameter.
     */
    public void setASDeviceSettings(ASDeviceSettings ASDeviceSettings) {
        this.ASDeviceSettings = ASDeviceSettings;
    }

    public String getUserAccessToken() {
        return UserAccessToken;
    }

    /**
     * Overwrites any token already held without checking the new value, so null or an empty string
     * is stored as given.
     */
    public void setUserAccessToken(String userAccessToken) {
        UserAccessToken = userAccessToken;
    }
}
