/*
 * Holds a user's registration and profile record, along with nested settings objects, as plain
 * fields that are read back through getters. Most fields have no setter and are package-private or
 * private, so their values come from code in this package or through reflection. Only the two
 * newsletter ints, the profile picture and the AS device settings can be changed from outside.
 * Dates, weights and the deleted flag are kept as unparsed strings, so any conversion is left to
 * callers.
 */
package com.obbetia.connect.healthmanager.core.json;

import java.util.ArrayList;

public class PostUpdateRegistrationDetails {

	/**
	 * The field has the same name as its element type. In expressions the bare name means the
	 * field, so getDeviceClassDurationSetting returns this list, which stays null until something
	 * assigns it.
	 */
	ArrayList<DeviceClassDurationSetting> DeviceClassDurationSetting;
	
    int UserId;
    /**
     * All of these values are text, including weights, duration and IsDeleted. None is validated
     * or converted here, and each starts as null.
     */
    String EncryptedPassword,AspnetUserId,salt,sourceDeviceID,Source,FirstName,LastName,DOB,Email,Password,CreatedDate,UpdatedDate,DeletedDate,RecordIdentifier,
    FinalIdentifier,WeightPound,WeightKg,Duration,GlobalTime,IsDeleted,DeviceId;
    /**
     * Gender, heights and the newsletter choices are plain ints that default to 0 when never set,
     * so a stored 0 cannot be told apart from a missing value.
     */
    int Gender,HeightCm,HeightFeet,HeightInch,RevisionCount,Revision,CreatedBy,UpdatedBy,PersonalisedNewsletter,InformationNewsLetter;
    boolean sendMaxFailedPasswordAttemptEmail;
    /**
     * Declared as Object so it can hold a value of any type. getmale and getfemale return that
     * value's toString text, or null when it is unset.
     */
    private Object male;
    private Object female;
    private UserProfilePicture UserProfilePicture;
    private WaterSettings waterSettings;
    private ASDeviceSettings ASDeviceSettings;
 /**
  * Leaves every field at its Java default (null, 0 or false). No constructor fills in values.
  */
 public PostUpdateRegistrationDetails() {
    	 
     }
    /**
     * These four settings objects are package-private and have getters only, so they are set only
     * from this package or through reflection.
     */
    Settings Settings;
	 GlucoseSettings GlucoseSettings;
	 ActivitySensorSettings ActivitySensorSettings;
	 WeightSettings weightSettings;  
	 
    
    
    public String getDeviceId() {
		return DeviceId;
	}
	public int getPersonalisedNewsletter() {
		return PersonalisedNewsletter;
	}
	public void setPersonalisedNewsletter(int personalisedNewsletter) {
		PersonalisedNewsletter = personalisedNewsletter;
	}
	public int getInformationNewsLetter() {
		return InformationNewsLetter;
	}
	public void setInformationNewsLetter(int informationNewsLetter) {
		InformationNewsLetter = informationNewsLetter;
	}
	public String getSalt() {
		return salt;
	}
	public String getSourceDeviceID() {
		return sourceDeviceID;
	}
	public String getSource() {
		return Source;
	}
	
	public int getUserId() {
		return UserId;
	}
	public String getAspnetUserId() {
		return AspnetUserId;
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
	public String getCreatedDate() {
		return CreatedDate;
	}
	public String getUpdatedDate() {
		return UpdatedDate;
	}
	public String getDeletedDate() {
		return DeletedDate;
	}
	
	public int getRevisionCount() {
		return RevisionCount;
	}
	public Settings getSettings() {
		return Settings;
	}
	public ArrayList<DeviceClassDurationSetting> getDeviceClassDurationSetting() {
		return DeviceClassDurationSetting;
	}
	
	public GlucoseSettings getGlucoseSettings() {
		return GlucoseSettings;
	}
	
	public ActivitySensorSettings getActivitySensorSettings() {
		return ActivitySensorSettings;
	}
	
	public WeightSettings getWeightSettings() {
		return weightSettings;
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
	public int getCreatedBy() {
		return CreatedBy;
	}
	public int getUpdatedBy() {
		return UpdatedBy;
	}
	public String getWeightPound() {
		return WeightPound;
	}
	public String getWeightKg() {
		return WeightKg;
	}
	public String getFinalIdentifier() {
		return FinalIdentifier;
	}
	public String getEncryptedPassword() {
		return EncryptedPassword;
	}
	/**
	 * Returns the flag as stored. It has no setter, so it stays false unless the field is written
	 * from this package or through reflection.
	 */
	public boolean getsendMaxFailedPasswordAttemptEmail() {
		return sendMaxFailedPasswordAttemptEmail;
	}
	
	/**
	 * A non-null value of any type is turned into its string form, so an Integer 1 becomes "1". A
	 * null field returns null rather than the text "null".
	 */
	public String getmale() {
		return male != null ? male.toString() : null;
	}
	
	public String getfemale() {
		return female != null ? female.toString() : null;
	}
	
	public WaterSettings getWaterSettings() {
		return waterSettings;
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
	public void setASDeviceSettings(ASDeviceSettings aSDeviceSettings) {
		ASDeviceSettings = aSDeviceSettings;
	}
}
