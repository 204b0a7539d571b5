/*
 * Reads a user's non-deleted profile picture row from the UserProfilePicture table in the
 * SQLCipher database that DatabaseManager opens. Each of the three getters runs its own query with
 * the same UserId and IsDeleted = 0 filter and uses only the first row returned. Each closes its
 * cursor in finally. Failures are logged, and the method returns its starting value: null bytes,
 * an empty string or a null object.
 */
package com.obbetia.connect.healthmanager.data.datahelper;

import android.content.Context;

import com.obbetia.connect.healthmanager.core.json.UserProfilePicture;
import com.gardedex.connect.HealthForYou.logger.Logger;
import com.gardedex.connect.HealthForYou.logger.LoggerFactory;
import com.gardedex.connect.HealthForYou.logger.dbmanager.DatabaseManager;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

public class UserProfilePictureHelper {

    private final Logger log = LoggerFactory.getLogger(UserProfilePictureHelper.class);

    /**
     * UserProfilePicture table columns
     */
    private final String TABLE_NAME = "UserProfilePicture";
    private final String FIELD_UserProfilePictureId = "UserProfilePictureId";
    private final String FIELD_UserId = "UserId";
    private final String FIELD_ImageBlob = "ImageBlob";
    private final String FIELD_ImageData = "ImageData";
    private final String FIELD_IsDeleted = "IsDeleted";
    private final String FIELD_DeletedDate = "DeletedDate";
    private final String FIELD_CreatedDate = "CreatedDate";
    private final String FIELD_UpdatedDate = "UpdatedDate";
    private final String FIELD_GlobalTime = "GlobalTime";
    private final String FIELD_Source = "Source";
    private final String FIELD_UpdatedSource = "UpdatedSource";

    private static final String TAG = UserProfilePictureHelper.class.getSimpleName();

    private Context mContext;
    public UserProfilePictureHelper(Context context) {
        this.mContext = context;
    }

    /**
     * Get user profile image blob from database
     *
     * @param userId
     * @return byte array
     */
    public byte[] getImageBlob(int userId) {
        // Stays null when no active row exists or the query throws, so callers must handle null.
        byte[] bytes = null;
        Cursor cursor = null;

        try {
            SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
            String[] fields = {FIELD_ImageBlob};

            // No ORDER BY is given, so if a user has several active rows, the first one the query
            // returns is used.
            cursor = database.query(TABLE_NAME, fields, FIELD_UserId + "= ? AND " + FIELD_IsDeleted + " = 0", new String[]{String.valueOf(userId)}, null, null, null);

            if (cursor != null && cursor.moveToFirst()) {
                bytes = cursor.getBlob(cursor.getColumnIndex(fields[0]));
            }
        } catch (Exception ex) {
            log.error(TAG + "getImageBlob()", ex);
        } finally {
            try {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            } catch (Exception e) {
                log.error(TAG + " Finally : getImageBlob()", e);
            }
        }

        return bytes;
    }

    public String getImageData(int userId) {
        // Starts as an empty string, so a missing row or a failed query returns "" rather than
        // null.
        String imageData = "";
        Cursor cursor = null;

        try {
            SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
            String[] fields = {FIELD_ImageData};

            cursor = database.query(TABLE_NAME, fields, FIELD_UserId + "= ? AND " + FIELD_IsDeleted + " = 0", new String[]{String.valueOf(userId)}, null, null, null);

            if (cursor != null && cursor.moveToFirst()) {
                imageData = cursor.getString(cursor.getColumnIndex(fields[0]));
            }
        } catch (Exception e) {
            log.error(TAG + "getImageData()", e);
        } finally {
            try {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            } catch (Exception e) {
                log.error(TAG + " Finally : getImageData()", e);
            }
        }

        return imageData;
    }

    /**
     * Loads only the metadata columns; ImageBlob and ImageData are not read, so the returned
     * object carries no image.
     */
    public UserProfilePicture getUserProfilePictureData(int userId) {
        UserProfilePicture userProfilePicture = null;
        Cursor cursor = null;

        try {
            SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
            String[] fields = {FIELD_IsDeleted, FIELD_DeletedDate,FIELD_CreatedDate, FIELD_UpdatedDate, FIELD_GlobalTime, FIELD_Source, FIELD_UpdatedSource};

            cursor = database.query(TABLE_NAME, fields, FIELD_UserId + "= ? AND " + FIELD_IsDeleted + " = 0", new String[]{String.valueOf(userId)}, null, null, null);

            if (cursor != null && cursor.moveToFirst()) {
                userProfilePicture = new UserProfilePicture();
                // UserId is taken from the parameter, since it is not among the selected columns.
                userProfilePicture.setUserId(userId);
                // Any stored value above zero maps to true. Because the query keeps only IsDeleted
                // = 0, a row read here maps to false.
                userProfilePicture.setDeleted((!(cursor.getInt(cursor.getColumnIndex(fields[0])) > 0)) ? false : true);
                userProfilePicture.setDeletedDate(cursor.getString(cursor.getColumnIndex(fields[1])));
                userProfilePicture.setCreatedDate(cursor.getString(cursor.getColumnIndex(fields[2])));
                userProfilePicture.setUpdatedDate(cursor.getString(cursor.getColumnIndex(fields[3])));
                userProfilePicture.setGlobalTime(cursor.getString(cursor.getColumnIndex(fields[4])));
                userProfilePicture.setSource(cursor.getString(cursor.getColumnIndex(fields[5])));
                userProfilePicture.setUpdatedSource(cursor.getString(cursor.getColumnIndex(fields[6])));
            }
        } catch (Exception e) {
            log.error(TAG + "getUserProfilePictureData()", e);
        } finally {
            try {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            } catch (Exception e) {
                log.error(TAG + " Finally : getUserProfilePictureData()", e);
            }
        }

        // Null when the user has no active picture row or the query failed.
        return userProfilePicture;
    }


}
