/*
 * Holds one user account's details as plain values, alongside objects of the various settings
 * types and a list of DeviceClassDurationSetting entries. The class has no logic of its own and
 * assigns almost none of its fields. Values arrive from outside: from same-package code writing
 * the package-private fields, from callers setting the public object fields, or by reflection.
 * Callers read them back through getters. Only a few fields can be changed through setters,
 * chiefly the newsletter, GDPR and email-verification ones. No getter checks or converts anything,
 * so values never supplied read as null, 0 or false.
 */
package com.obbetia.connect.healthmanager.core.json;

import java.util.ArrayList;

public class GetValidateUserDetails {

    /**
     * Fields keep their capitalised spelling exactly as declared, and any code that matches them
     * by name depends on that spelling.
     */
    int UserId;
    String salt;
    public String getSalt() {
        return salt;
    }

    String FirstName;
    String LastName;
    /**
     * Gender is an int whose codes are not defined here, and an unset value reads as 0.
     */
    int Gender;
    String UserStatus;
    String DOB;
    String RecordIdentifier;
    int Revision;
    int RevisionCount;
    boolean sendMaxFailedPasswordAttemptEmail;
    String KeyIdentifier;
    String DeviceId;
    String GlobalTime;
    String Source;
    /**
     * These flag-like fields are Strings, not booleans, so callers must compare text and allow for
     * null. By contrast, sendMaxFailedPasswordAttemptEmail and IsEmailVerified are true booleans
     * defaulting to false, and the newsletter and GDPR flags are ints.
     */
    String IsUpdateSiteUser;
    String IsNewRecord;
    String IsCreateFromIPhone;
    /**
     * Height is held both in whole centimetres and as feet plus inches; nothing here converts
     * between the two forms or keeps them consistent.
     */
    int HeightCm;
    int HeightFeet;
    int HeightInch;
    String Email;
    String Password;
    String CreatedDate;
    String UpdatedDate;
    String DeletedDate;
    String IsDeleted;
    /**
     * Weights are Strings in both units, unlike the int heights, so any arithmetic needs parsing
     * by the caller.
     */
    String WeightKg;
    String WeightPound;
    String FinalIdentifier;
    String IsValidUser;
    String IsUserExist;
    String Role;
    String UserName;
    String IsSendMail;
    String EncryptedPassword;
    /**
     * Every private field in this class has a setter; among the package-private fields only
     * UserStatus has one, and the rest have getters only.
     */
    private int isDoubleOptInNewsletter;
    /**
     * Each of these fields shares its type's name, so inside this class a bare name such as
     * Settings in an expression means the field, not the type. Static members of those types
     * therefore need a qualified name here.
     */
    public ASDeviceSettings ASDeviceSettings;
    public Settings Settings;
    private boolean IsEmailVerified;
    public ActivitySensorSettings ActivitySensorSettings;
    public WeightSettings WeightSettings;
    public UserProfilePicture UserProfilePicture;
    private int InformationNewsLetter;
    private int PersonalisedNewsletter;
    private String GDPRAcceptedPlatform;
    public GlucoseSettings GlucoseSettings;
    private String GDPRAcceptedDateTime;
    public WaterSettings WaterSettings;
    String Duration;
    private String InformationNewsLetterGlobalTime;
    private String PersonalisedNewsletterGlobalTime;
    private int IsGDPRAccepted;
    /**
     * Public like the settings objects above, so callers can read or replace it without going
     * through the getter.
     */
    public ArrayList<DeviceClassDurationSetting> DeviceClassDurationSetting;

  public String getUserStatus() {
    return UserStatus;
  }
  /**
   * @param userStatus the userStatus to set
   */
  public void setUserStatus(String userStatus) {
    UserStatus = userStatus;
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
   * Despite the is-prefix this returns the stored int, not a boolean, so callers must test its
   * value rather than use it as a condition.
   */
  public int isDoubleOptInNewsletter() {
    return isDoubleOptInNewsletter;
  }

  public void setDoubleOptInNewsletter(int isDoubleOptInNewsletter) {
    this.isDoubleOptInNewsletter = isDoubleOptInNewsletter;
  }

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
       public String getKeyIdentifier() {
        return KeyIdentifier;
    }

    public String getSource() {
        return Source;
    }

    public String getDeviceId() {
        return DeviceId;
    }
    public int getUserId()
    {
        return UserId;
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

    public Settings getSettings()
    {
        return Settings;
    }
    
    /**
     * Returns the stored list itself, not a copy, so a caller's changes to it are seen by this
     * object; it is null when no list was supplied.
     */
    public ArrayList<DeviceClassDurationSetting> getDeviceClassDurationSetting()
    {
        return DeviceClassDurationSetting;
    }

    public GlucoseSettings getGlucoseSettings() {
        return GlucoseSettings;
    }
    public ActivitySensorSettings getActivitySensorSettings() {
        return ActivitySensorSettings;
    }

    public WeightSettings getWeightSettings()
    {
        return WeightSettings;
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

    public String getIsValidUser() {
        return IsValidUser;
    }

    public String getIsUserExist() {
        return IsUserExist;
    }

    public String getIsNewRecord() {
        return IsNewRecord;
    }

    public String getIsUpdateSiteUser() {
        return IsUpdateSiteUser;
    }

    public String getIsCreateFromIPhone() {
        return IsCreateFromIPhone;
    }

    public  String getIsSendMail() {
            return IsSendMail;
    }

    public String getRole()
    {
        return Role;
    }

    public String getUserName()
    {
        return UserName;
    }

    public String getEncryptedPassword()
    {
        return EncryptedPassword;
    }
    
    /**
     * The name keeps the field's lower-case start after get, so it does not follow the usual bean
     * naming; it returns false when unset.
     */
    public boolean getsendMaxFailedPasswordAttemptEmail(){
    	return sendMaxFailedPasswordAttemptEmail;
    }
    /**
     * Named in the singular although it returns the WaterSettings field; callers may also read
     * that public field directly.
     */
    public WaterSettings getWaterSetting()
    {
        return  WaterSettings;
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
     * The parameter has the same name as the field, so this. is needed to write the field; without
     * it the assignment would only change the parameter.
     */
    public void setASDeviceSettings(ASDeviceSettings ASDeviceSettings) {
        this.ASDeviceSettings = ASDeviceSettings;
    }
}
