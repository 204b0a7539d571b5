package com.obbetia.connect.healthmanager.core.json;

/**
 * This is a JSON class for NotificationInfo
 *
 */
public class NotificationInfo {

	/**
	 * A JSON-mapped notification record. All date and time fields are kept as raw strings, in
	 * whatever format the source gives.
	 */
	private int VersionNr;
	private int VersionNrType;
	/**
	 * The required and shown counts are independent ints. Nothing here stops the shown count from
	 * passing the required count.
	 */
	private int PopupRequireCount;
	private int PopupShownCount;
	/**
	 * The popup type is free text. Callers compare it as a string.
	 */
	private String PopupType;
	private String Language;
	private String Title;
	private String Message;
	/**
	 * CreatedBy and UpdatedBy are ints here, but strings in PostCreateNewUserDetails.
	 */
	private int CreatedBy;
	private String CreatedDate;
	private int UpdatedBy;
	private String UpdatedDate;
	private String DeletedDate;
	/**
	 * IsDeleted is an int here, while both user detail classes hold it as a string.
	 */
	private int IsDeleted;
	private String GlobalTime;
	private String Source;
	private String UpdatedSource;
	/**
	 * The start and end times are unparsed strings. No check ensures the end follows the start.
	 */
	private String StartDateTime;
	private String EndDateTime;


	/**
	 * @return the versionNr
	 */
	public int getVersionNr() {
		return VersionNr;
	}

	/**
	 * @param versionNr the versionNr to set
	 */
	public void setVersionNr(int versionNr) {
		VersionNr = versionNr;
	}

	/**
	 * @return the versionNrType
	 */
	public int getVersionNrType() {
		return VersionNrType;
	}

	/**
	 * @param versionNrType the versionNrType to set
	 */
	public void setVersionNrType(int versionNrType) {
		VersionNrType = versionNrType;
	}

	/**
	 * @return the popupRequireCount
	 */
	public int getPopupRequireCount() {
		return PopupRequireCount;
	}

	/**
	 * @param popupRequireCount the popupRequireCount to set
	 */
	public void setPopupRequireCount(int popupRequireCount) {
		PopupRequireCount = popupRequireCount;
	}

	/**
	 * @return the popupShownCount
	 */
	public int getPopupShownCount() {
		return PopupShownCount;
	}

	/**
	 * @param popupShownCount the popupShownCount to set
	 */
	public void setPopupShownCount(int popupShownCount) {
		// Only stores the value given. Incrementing is left to the caller.
		PopupShownCount = popupShownCount;
	}

	/**
	 * @return the popupType
	 */
	public String getPopupType() {
		return PopupType;
	}

	/**
	 * @param popupType the popupType to set
	 */
	public void setPopupType(String popupType) {
		PopupType = popupType;
	}

	/**
	 * @return the language
	 */
	public String getLanguage() {
		return Language;
	}

	/**
	 * @param language the language to set
	 */
	public void setLanguage(String language) {
		Language = language;
	}

	/**
	 * @return the title
	 */
	public String getTitle() {
		return Title;
	}

	/**
	 * @param title the title to set
	 */
	public void setTitle(String title) {
		Title = title;
	}

	/**
	 * @return the message
	 */
	public String getMessage() {
		return Message;
	}

	/**
	 * @param message the message to set
	 */
	public void setMessage(String message) {
		Message = message;
	}

	/**
	 * @return the createdBy
	 */
	public int getCreatedBy() {
		return CreatedBy;
	}

	/**
	 * @param createdBy the createdBy to set
	 */
	public void setCreatedBy(int createdBy) {
		CreatedBy = createdBy;
	}

	/**
	 * @return the createdDate
	 */
	public String getCreatedDate() {
		return CreatedDate;
	}

	/**
	 * @param createdDate the createdDate to set
	 */
	public void setCreatedDate(String createdDate) {
		CreatedDate = createdDate;
	}

	/**
	 * @return the updatedBy
	 */
	public int getUpdatedBy() {
		return UpdatedBy;
	}

	/**
	 * @param updatedBy the updatedBy to set
	 */
	public void setUpdatedBy(int updatedBy) {
		UpdatedBy = updatedBy;
	}

	/**
	 * @return the updatedDate
	 */
	public String getUpdatedDate() {
		return UpdatedDate;
	}

	/**
	 * @param updatedDate the updatedDate to set
	 */
	public void setUpdatedDate(String updatedDate) {
		UpdatedDate = updatedDate;
	}

	/**
	 * @return the deletedDate
	 */
	public String getDeletedDate() {
		return DeletedDate;
	}

	/**
	 * @param deletedDate the deletedDate to set
	 */
	public void setDeletedDate(String deletedDate) {
		DeletedDate = deletedDate;
	}

	/**
	 * @return the isDeleted
	 */
	public int getIsDeleted() {
		return IsDeleted;
	}

	/**
	 * @param isDeleted the isDeleted to set
	 */
	public void setIsDeleted(int isDeleted) {
		IsDeleted = isDeleted;
	}

	/**
	 * @return the globalTime
	 */
	public String getGlobalTime() {
		return GlobalTime;
	}

	/**
	 * @param globalTime the globalTime to set
	 */
	public void setGlobalTime(String globalTime) {
		GlobalTime = globalTime;
	}

	/**
	 * @return the source
	 */
	public String getSource() {
		return Source;
	}

	/**
	 * @param source the source to set
	 */
	public void setSource(String source) {
		Source = source;
	}

	/**
	 * @return the updatedSource
	 */
	public String getUpdatedSource() {
		return UpdatedSource;
	}

	/**
	 * @param updatedSource the updatedSource to set
	 */
	public void setUpdatedSource(String updatedSource) {
		UpdatedSource = updatedSource;
	}

	/**
	 * @return the startDateTime
	 */
	public String getStartDateTime() {
		return StartDateTime;
	}

	/**
	 * @param startDateTime the startDateTime to set
	 */
	public void setStartDateTime(String startDateTime) {
		StartDateTime = startDateTime;
	}

	/**
	 * @return the endDateTime
	 */
	public String getEndDateTime() {
		return EndDateTime;
	}

	/**
	 * @param endDateTime the endDateTime to set
	 */
	public void setEndDateTime(String endDateTime) {
		EndDateTime = endDateTime;
	}

}
