/*
 * Carries the result of an access-token request: the token string, its expiry as text, a message,
 * a user status and two sync-interval integers, all through plain getters and setters.
 */
package com.obbetia.connect.healthmanager.core.json;

public class AccessToken {
	
	/**
	 * These are fixed user status strings. A String.equals comparison with UserStatus must match
	 * them exactly, including case, as in "InValid".
	 */
	public static final String USER_VALID   = "Valid";
	public static final String USER_INVALID = "InValid";
	public static final String USER_DELETED = "Deleted";
	public static final String USER_LOCKED = "Locked";
	
	
	/**
	 * This field shares its name with the class. Inside the class, the simple name AccessToken
	 * used in an expression resolves to this field, which the setter and getter rely on.
	 */
	private String AccessToken;
	private String AccessTokenExpirationDateTime;
	private String Message;
	private String UserStatus;
	private int SyncIntervalTime;
	private int ConsiderServerSyncInterval;

	public int getConsiderServerSyncInterval() {
		return ConsiderServerSyncInterval;
	}

	public void setConsiderServerSyncInterval(int considerServerSyncInterval) {
		ConsiderServerSyncInterval = considerServerSyncInterval;
	}

	public int getSyncIntervalTime() {
		return SyncIntervalTime;
	}

	public void setSyncIntervalTime(int syncIntervalTime) {
		SyncIntervalTime = syncIntervalTime;
	}

	public String getAccessTokenExpirationDateTime() {
		return AccessTokenExpirationDateTime;
	}

	public void setAccessTokenExpirationDateTime(
			String accessTokenExpirationDateTime) {
		AccessTokenExpirationDateTime = accessTokenExpirationDateTime;
	}

	public String getMessage() {
		return Message;
	}

	public void setMessage(String message) {
		Message = message;
	}

	public String getUserStatus() {
		return UserStatus;
	}

	public void setUserStatus(String userStatus) {
		UserStatus = userStatus;
	}

	public String getAccessToken() {
		return AccessToken;
	}
	public void setAccessToken(String accessToken) {
		AccessToken = accessToken;
	}
}
