package com.cydezo.healthcoach.scale;

import java.util.Date;

/**
 * This class is used to get existing user details.
 */
public class ExistingUserModel {

	/** User Index */
	public int userIndex;

	/** User's Date of Birth */
	public Date dateOfBirth;

	/** User's Gender */
	public int gender;

	/** User's Activity Level */
	public int activityLevel;

	/** User's Height */
	public int height;

	/** User's Initials */
	public String initials;

	/**
	 * Values are stored as given, with no range or null checks.
	 */
	public ExistingUserModel(int userIndx, Date birthDate, int sex,
			int userActivityLevel, int personHeight, String userInitials) {
		userIndex = userIndx;
		dateOfBirth = birthDate;
		gender = sex;
		activityLevel = userActivityLevel;
		height = personHeight;
		initials = userInitials;
	}
}
