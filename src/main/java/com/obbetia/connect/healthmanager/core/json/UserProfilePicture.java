/*
 * Carries a profile picture in two independent forms, ImageBlob bytes and ImageData text. Setting
 * one never updates the other. RecordIdentifier has a getter but no setter, so only reflection
 * such as Gson parsing fills it.
 */
package com.obbetia.connect.healthmanager.core.json;

/**
 * Profile picture of one user, as image bytes and as Base64 text (Gson target; field names are
 * the JSON keys and the UserProfilePicture columns).
 */
public class UserProfilePicture {

    private int UserProfilePictureId;
    private int UserId;
    private byte[] ImageBlob;
    private String ImageData;
    private String CreatedDate;
    private String UpdatedDate;
    private String DeletedDate;
    private boolean IsDeleted;
    private String GlobalTime;
    private String Source;
    private String UpdatedSource;
    private String RecordIdentifier;

    public int getUserProfilePictureId() {
        return UserProfilePictureId;
    }

    public void setUserProfilePictureId(int userProfilePictureId) {
        this.UserProfilePictureId = userProfilePictureId;
    }

    public int getUserId() {
        return UserId;
    }

    public void setUserId(int userId) {
        this.UserId = userId;
    }

    /**
     * Returns the stored array itself, not a copy, so a caller's changes to it show in this
     * object.
     */
    public byte[] getImageBlob() {
        return ImageBlob;
    }

    /**
     * Keeps a reference to the caller's array, so later changes to that array change the stored
     * image.
     */
    public void setImageBlob(byte[] imageBlob) {
        this.ImageBlob = imageBlob;
    }

    public String getImageData() {
        return ImageData;
    }

    public void setImageData(String imageData) {
        this.ImageData = imageData;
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

    public String getDeletedDate() {
        return DeletedDate;
    }

    public void setDeletedDate(String deletedDate) {
        this.DeletedDate = deletedDate;
    }

    public boolean isDeleted() {
        return IsDeleted;
    }

    /**
     * Writes the IsDeleted field; the different method name does not change the JSON key.
     */
    public void setDeleted(boolean deleted) {
        this.IsDeleted = deleted;
    }

    public String getGlobalTime() {
        return GlobalTime;
    }

    public void setGlobalTime(String globalTime) {
        this.GlobalTime = globalTime;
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

    /**
     * Read-only here, so its value comes only from reflection such as Gson parsing.
     */
    public String getRecordIdentifier() {
        return RecordIdentifier;
    }
}
