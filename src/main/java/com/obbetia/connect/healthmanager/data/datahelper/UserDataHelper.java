/*
 * Keeps a user's rows in the local SQLCipher database and converts date strings for the GDPR
 * fields. deleteUser removes a user's rows from the settings, measurement, sync and average tables
 * and resets the Bluetooth connection preferences. The read methods map a User row into
 * UserDetails or read single values, and getUserId finds the active user. updateNextUser and
 * insertUserDeviceClassConfiguration write for Constants.USER_ID instead of taking an id. Each
 * database method gets its handle from DatabaseManager.getInstance().openDatabase() and releases
 * it with closeDatabase(). The static date helpers hold no state and build a new SimpleDateFormat
 * on every call.
 */
package com.obbetia.connect.healthmanager.data.datahelper;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.obbetia.connect.healthmanager.core.json.UserDetails;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.gardedex.connect.HealthForYou.logger.Logger;
import com.gardedex.connect.HealthForYou.logger.LoggerFactory;
import com.gardedex.connect.HealthForYou.logger.dbmanager.DatabaseManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

public class UserDataHelper {

    /**
     * Tag for android.util.Log calls, also used as a prefix in some logger messages.
     */
    private static final String TAG = "UserDataHelper";
    private final Logger log = LoggerFactory.getLogger(UserDataHelper.class);
    /**
     * Key in the "ConnectionPreferences" file that deleteUser resets to 0 when a user is removed.
     */
    private final String CURRENT_CHECKPOINT = "CurrentCheckpoint";

    /**
     * Removes the user's rows one table at a time, building each where clause by joining the int
     * userId into the SQL text. Every table but SyncHistoryDetail is filtered by the user. If one
     * of the deletes before the inner try throws, control jumps to the outer catch. The later
     * deletes and the preference reset are then skipped. Deletes that already ran stay done, since
     * no transaction is opened here. The handle is closed in the outer finally on every path.
     */
    public void deleteUser(int userId, Context context) {
        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
        try {
            database.delete("User", "UserId" + "=" + userId, null);
            database.delete("Settings", "UserId" + "=" + userId, null);
            database.delete("GlucoseSettings", "UserId" + "=" + userId, null);
            database.delete("ASSettings", "UserId" + "=" + userId, null);
            database.delete("ASDeviceSettings", "UserId" + "=" + userId, null);
            database.delete("DeviceClassDurationSettings", "UserId" + "=" + userId, null);
            database.delete("Measurements", "UserId" + "=" + userId, null);
            database.delete("GlucoseMeasurements", "UserId" + "=" + userId, null);
            database.delete("ScaleMeasurements", "UserId" + "=" + userId, null);
            database.delete("Medication", "UserId" + "=" + userId, null);
            database.delete("WeightSettings", "UserId" + "=" + userId, null);
            database.delete("WaterSettings", "UserId" + "=" + userId, null);
            database.delete("DeviceClassConfiguration", "UserId" + "=" + userId, null);
            database.delete("UserProfilePicture", "UserId" + "=" + userId, null);
            database.delete("POMeasurements", "UserId" + "=" + userId, null);
            // The inner finally runs the second block whether or not this WaterSettings delete
            // throws. So a failure here is printed and the cleanup still goes on.
            try {
                database.delete("WaterSettings", "UserId" + "=" + userId, null);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                database.delete("SynchronizationQueue", "UserId" + "=" + userId, null);
                database.delete("SyncRecordHistory", "UserId" + "=" + userId, null);
                database.delete("LastUsedIdentity", "UserId" + "=" + userId, null);
                database.delete("UserSyncSettings", "UserId" + "=" + userId, null);
                database.delete("SyncHistory", "UserId" + "=" + userId, null);
                // The where clause is null, so this removes every row of SyncHistoryDetail for all
                // users, not just the one being deleted.
                database.delete("SyncHistoryDetail", null, null);
                // DeviceClientDetails is matched through a join to DeviceClientRelationship on the
                // user. It must run before the next line removes the relationship rows. Otherwise
                // the subquery finds nothing and the details rows are left behind.
                database.delete("DeviceClientDetails", "Id in (select DeviceClientDetails.Id from DeviceClientDetails join DeviceClientRelationship on DeviceClientRelationship.ID = DeviceClientDetails.DeviceClientRelationshipId AND DeviceClientRelationship.UserId = " + userId + ")", null);
                // Unlike the other deletes, the id is passed as a bound "?" argument, turned into
                // a string by concatenation.
                database.delete("DeviceClientRelationship", "UserId" + "=?", new String[]{userId + ""});
                database.delete("BPDailyAverages", "UserId" + "=" + userId, null);
                database.delete("BPWeeklyAverages", "UserId" + "=" + userId, null);
                database.delete("BPMonthlyAverages", "UserId" + "=" + userId, null);
                database.delete("BPYearlyAverages", "UserId" + "=" + userId, null);
                database.delete("GlucoseDailyAverages", "UserId" + "=" + userId, null);
                database.delete("GlucoseWeeklyAverages", "UserId" + "=" + userId, null);
                database.delete("GlucoseMonthlyAverages", "UserId" + "=" + userId, null);
                database.delete("GlucoseYearlyAverages", "UserId" + "=" + userId, null);
                database.delete("ScaleDailyAverages", "UserId" + "=" + userId, null);
                database.delete("ScaleWeeklyAverages", "UserId" + "=" + userId, null);
                database.delete("ScaleMonthlyAverages", "UserId" + "=" + userId, null);
                database.delete("ScaleYearlyAverages", "UserId" + "=" + userId, null);
                database.delete("ASMeasurementDetails", "UserId" + "=" + userId, null);
                database.delete("ASMeasurements", "UserId" + "=" + userId, null);
                database.delete("SleepDetails", "UserId" + "=" + userId, null);
                database.delete("SleepMaster", "UserId" + "=" + userId, null);
                database.delete("ASDailyAverages", "UserId" + "=" + userId, null);
                database.delete("ASWeeklyAverages", "UserId" + "=" + userId, null);
                database.delete("ASMonthlyAverages", "UserId" + "=" + userId, null);
                database.delete("ASYearlyAverages", "UserId" + "=" + userId, null);
                database.delete("SleepWeeklyAverages", "UserId" + "=" + userId, null);
                database.delete("SleepMonthlyAverages", "UserId" + "=" + userId, null);
                database.delete("SleepYearlyAverages", "UserId" + "=" + userId, null);
                database.delete("PODailyAverages", "UserId" + "=" + userId, null);
                database.delete("POWeeklyAverages", "UserId" + "=" + userId, null);
                database.delete("POMonthlyAverages", "UserId" + "=" + userId, null);
                database.delete("POYearlyAverages", "UserId" + "=" + userId, null);
                database.delete("POHourlyAverages", "UserId" + "=" + userId, null);
                // Resets the checkpoint in the same "ConnectionPreferences" file that
                // clearPreferences then edits. apply() writes in the background, while
                // clearPreferences uses commit().
                SharedPreferences sharedPreferences = context.getSharedPreferences("ConnectionPreferences", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putInt(CURRENT_CHECKPOINT, 0);
                editor.apply();
                clearPreferences(context);
                database.delete("POMeasurements", "UserId" + "=" + userId, null);
                database.delete("PODailyAverages", "UserId" + "=" + userId, null);
                database.delete("POWeeklyAverages", "UserId" + "=" + userId, null);
                database.delete("POMonthlyAverages", "UserId" + "=" + userId, null);
                database.delete("POYearlyAverages", "UserId" + "=" + userId, null);
                database.delete("MeasurementMedicationRef", "UserId" + "=" + userId, null);
                database.delete("WaterMeasurements", "UserId" + "=" + userId, null);
                database.delete("WaterDailyAverages", "UserId" + "=" + userId, null);
                database.delete("WaterMonthlyAverages", "UserId" + "=" + userId, null);
                database.delete("TemperatureMeasurements", "UserId" + "=" + userId, null);
                database.delete("TemperatureDailyAverages", "UserId" + "=" + userId, null);
                database.delete("TemperatureMonthlyAverages", "UserId" + "=" + userId, null);
                database.delete("TemperatureWeeklyAverages", "UserId" + "=" + userId, null);
                database.delete("TemperatureYearlyAverages", "UserId" + "=" + userId, null);
            }
        } catch (Exception e) {
            // The error goes to both the Android log and the app logger and is not rethrown. A
            // caller cannot tell a partial delete from a full one.
            Log.e(TAG, "deleteUser()", e);
            log.error("deleteUser() - ", e);
        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }
    }


    /**
     * Tries the space-separated pattern first, then the form with a literal 'T' and a trailing
     * zone, both read in the default locale and zone. If both fail, it returns the current time
     * instead of null, so the result is never null. SimpleDateFormat.parse(String) need not use
     * the whole text. Input with extra characters after the seconds still matches the first
     * pattern, and the rest is ignored.
     */
    public static Date getGDPRFormatValue(String date) {


        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        Date myDate=null;
        try {
            myDate= simpleDateFormat.parse(date);

        } catch (ParseException ex) {

            try {
                // The 'z' letter reads a general time zone such as a "GMT+01:00" style offset or a
                // zone name. The parsed instant is then absolute and does not depend on the
                // default zone.
                simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssz", Locale.getDefault());

                myDate= simpleDateFormat.parse(date);
            } catch (Exception exx) {
                myDate = new Date();
            }
        }
        return myDate;
    }

    /**
     * Writes the instant in the zone from Constants.TIME_ZONE_GMT with no zone marker in the text.
     * A reader must already know the value is in that zone. getGDPRFormatValue would read it back
     * in the default zone, not that one.
     */
    public static String getGDPRUTCFormatValue(Date myDate) {


        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());


        simpleDateFormat.setTimeZone(Constants.TIME_ZONE_GMT);
        String value = simpleDateFormat.format(myDate);

        return value;
    }

    /**
     * Accepts only the 'T' plus zone form; there is no fallback to the space-separated pattern. A
     * value already in the output form fails to parse and is passed through as it is.
     */
    public static String getGDPRUTCFormatValue(String  date) {
        Date myDate;

        String  value=date;
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssz", Locale.getDefault());
        try {
            myDate = simpleDateFormat.parse(date);

            // This formatter uses GMT, so the parsed instant is written in GMT without the 'T'
            // or a zone.
            simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            simpleDateFormat.setTimeZone(Constants.TIME_ZONE_GMT);


            value = simpleDateFormat.format(myDate);
        } catch (ParseException ex) {
            // unparsable input is returned unchanged
        }

        return value;
    }


    /**
     * Copies the row the cursor is on into a new UserDetails. The caller must have moved the
     * cursor to a row first, and this method neither moves nor closes it. Boolean fields are true
     * only when the stored int is exactly 1; any other value gives false.
     */
    public UserDetails getCurrentUserDetails(Cursor cursor) {
        UserDetails currentUserDetails = new UserDetails();
        currentUserDetails.setUserId(cursor.getInt(cursor.getColumnIndex("UserId")));
        currentUserDetails.setFirstName(cursor.getString(cursor.getColumnIndex("FirstName")));
        currentUserDetails.setLastName(cursor.getString(cursor.getColumnIndex("LastName")));
        currentUserDetails.setGender(cursor.getInt(cursor.getColumnIndex("Gender")));
        // DOB is stored as epoch milliseconds and kept raw in dobMills, while the string form
        // below is set to the start of its day.
        long millisDOB = cursor.getLong(cursor.getColumnIndex("DOB"));
        currentUserDetails.setDobMills(millisDOB);

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date(millisDOB));
        // Calendar.HOUR_OF_DAY is the 24-hour field, so any stored time becomes 00:00, in the
        // default zone.
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        Date globalMidSec = new Date(calendar.getTimeInMillis());

        // The text has milliseconds but no zone. For example, a DOB stored at 14:30 local time
        // comes out as that day followed by "T00:00:00.000".
        String globalTime = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.getDefault()).format(globalMidSec);
        currentUserDetails.setDOB(globalTime);
        currentUserDetails.setHeightCm(cursor.getInt(cursor.getColumnIndex("HeightCM")));
        currentUserDetails.setHeightFeet(cursor.getInt(cursor.getColumnIndex("HeightFeet")));
        currentUserDetails.setHeightInch(cursor.getInt(cursor.getColumnIndex("HeightInch")));
        currentUserDetails.setEmail(cursor.getString(cursor.getColumnIndex("EmailId")));
        // The same Password column also fills the encrypted password below. Both fields hold
        // whatever text the column stores.
        currentUserDetails.setPassword(cursor.getString(cursor.getColumnIndex("Password")));
        currentUserDetails.setIsGuestUser(cursor.getInt(cursor.getColumnIndex("IsGuestUser")) == 1);
        currentUserDetails.setSafeLogin(cursor.getInt(cursor.getColumnIndex("SafeLogin")) == 1);
        currentUserDetails.setSafeLoginPIN(cursor.getString(cursor.getColumnIndex("SafeLoginPIN")));
        currentUserDetails.setShowTutorial(cursor.getInt(cursor.getColumnIndex("ShowTutorial")) == 1);
        currentUserDetails.setIsLastActive(cursor.getInt(cursor.getColumnIndex("IsLastActive")) == 1);
        currentUserDetails.setGlobalTime(cursor.getString(cursor.getColumnIndex("GlobalTime")));
        currentUserDetails.setFinalIdentifier(cursor.getString(cursor.getColumnIndex("FinalIdentifier")));
        currentUserDetails.setIsNewRecord(cursor.getInt(cursor.getColumnIndex("IsNewRecord")) == 1);
        currentUserDetails.setDeletedDate(cursor.getString(cursor.getColumnIndex("DeletedDate")));
        currentUserDetails.setIsDeleted(cursor.getInt(cursor.getColumnIndex("IsDeleted")) == 1);
        currentUserDetails.setSource(cursor.getString(cursor.getColumnIndex("Source")));
        currentUserDetails.setInformationNewsLetter(cursor.getInt(cursor.getColumnIndex("InformationNewsLetter")));
        currentUserDetails.setPersonalisedNewsletter(cursor.getInt(cursor.getColumnIndex("PersonalisedNewsletter")));
        currentUserDetails.setDeviceId(cursor.getString(cursor.getColumnIndex("DeviceId")));
        currentUserDetails.setUpdatedSource(cursor.getString(cursor.getColumnIndex("UpdatedSource")));
        currentUserDetails.setEmailVerified(cursor.getInt(cursor.getColumnIndex("IsEmailVerified")) == 1);
        // IsGDPRAccepted is kept as the raw int, not turned into a boolean like the flags above.
        currentUserDetails.setIsGDPRAccepted(cursor.getInt(cursor.getColumnIndex("IsGDPRAccepted")));

        currentUserDetails.setGDPRAcceptedDateTime(cursor.getString(cursor.getColumnIndex("GDPRAcceptedDateTime")));

        currentUserDetails.setGDPRAcceptedPlatform(cursor.getString(cursor.getColumnIndex("GDPRAcceptedPlatform")));
        currentUserDetails.setPersonalisedNewsletterGlobalTime(cursor.getString(cursor.getColumnIndex("PersonalisedNewsletterGlobalTime")));
        currentUserDetails.setInformationNewsLetterGlobalTime(cursor.getString(cursor.getColumnIndex("InformationNewsLetterGlobalTime")));
        currentUserDetails.setEncryptedPassword(cursor.getString(cursor.getColumnIndex("Password")));

        // CreatedDate is read as a long and stored as its decimal text, with no date formatting.
        currentUserDetails.setCreatedDate(cursor.getLong(cursor.getColumnIndex("CreatedDate"))+"");

        currentUserDetails.setDoubleOptInNewsletter(cursor.getInt(cursor.getColumnIndex("isDoubleOptInNewsletter")));

        return currentUserDetails;
    }

    // a userId of -1 reads the first row of the User table
    public UserDetails getCurrentUserDetails(int userId) {

        // Returns a blank UserDetails instead of null when no row matches or the query throws.
        // Callers need to check a field such as the user id, not test for null.
        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();

        UserDetails currentUserDetails = new UserDetails();
        try {
            // The id is joined straight into the SQL. With no where clause, only the first row
            // SQLite returns is mapped.
            String condition = userId != -1 ? " where UserId = " + userId : "";
            String selectUserQuery = "SELECT * FROM User" + condition;
            Cursor userCursor = database.rawQuery(selectUserQuery, null);

            if (userCursor != null && userCursor.getCount() > 0) {

                userCursor.moveToFirst();

                currentUserDetails = getCurrentUserDetails(userCursor);


            }

            if (!userCursor.isClosed()) {
                userCursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            log.error(TAG + "getCurrentUserDetails", e);
        } finally {

            // The handle is released only if the database is still open, unlike getUserId, which
            // releases it whenever one was obtained.
            if (database != null && database.isOpen())
                DatabaseManager.getInstance().closeDatabase();

        }
        return currentUserDetails;
    }
    /**
     * Returns the raw IsEmailVerified int, or 0 when the user has no row or the query throws.
     */
    public int getIsEmailVerified(int userId) {

        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();

        UserDetails currentUserDetails = new UserDetails();
         int isEmailVerified= 0;
        try {

            String selectUserQuery = "select IsEmailVerified FROM User where UserId = " + userId;
            Cursor userCursor = database.rawQuery(selectUserQuery, null);

            if (userCursor != null && userCursor.getCount() > 0) {

                userCursor.moveToFirst();

                isEmailVerified=userCursor.getInt(userCursor.getColumnIndex("IsEmailVerified"));


            }

            if (!userCursor.isClosed()) {
                userCursor.close();
            }
        } catch (Exception e) {

            log.error(TAG + "getIsEmailVerified", e);
        } finally {

            if (database != null && database.isOpen())
                DatabaseManager.getInstance().closeDatabase();

        }
        return isEmailVerified;
    }

    /**
     * Passes -1, so this reads the first User row, which need not be the user getUserId picks by
     * IsLastActive.
     */
    public UserDetails getCurrentUserDetails() {
        return getCurrentUserDetails(-1);
    }

    /**
     * Sets IsLastActive for Constants.USER_ID, the flag getUserId later filters on with
     * IsLastActive = 1. The select first makes sure a row exists, so no update is run for a
     * missing user.
     */
    public void updateNextUser(boolean isActive) {
        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
        String selectUserQuery = "Select * from User where UserId=" + Constants.USER_ID;

        Cursor cursor = database.rawQuery(selectUserQuery, null);
        if (cursor != null && cursor.getCount() != 0 && cursor.moveToFirst()) {
            ContentValues values = new ContentValues();
            // The boolean is stored through ContentValues. getUserId compares the column with 1,
            // so true has to land as 1 for that user to be found.
            values.put("IsLastActive", isActive);
            database.update("User", values, "UserId" + "=" + Constants.USER_ID, null);
        }
        cursor.close();
        DatabaseManager.getInstance().closeDatabase();
    }

    /**
     * Inserts one UserDeviceClassConfiguration row per device class for Constants.USER_ID. Each
     * row holds a fixed DeviceClassId from 1 to 8, a display Sequence and a ShowInPlatform flag.
     * Nothing here checks for rows that already exist.
     */
    public void insertUserDeviceClassConfiguration() {
        List<String> deviceClass = new ArrayList<>();
        deviceClass.add("Scale");
        deviceClass.add("BloodPressure");
        deviceClass.add("BloodGlucose");
        deviceClass.add("Activity");
        deviceClass.add("Sleep");
        deviceClass.add("PulseOximeter");
        deviceClass.add("Temperature");
        deviceClass.add("Water");


        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();


        int i;
        // The list order fixes the insert order, and each name picks its branch
        // case-insensitively. A name with no branch would insert nothing.
        for (i = 0; i < deviceClass.size(); ++i) {
            if (deviceClass.get(i).equalsIgnoreCase("Scale")) {
                ContentValues values = new ContentValues();
                values.put("UserId", Constants.USER_ID);
                values.put("DeviceClassName", "Scale");
                values.put("DeviceClassId", 1);
                values.put("Sequence", 1);
                values.put("DeviceClassPrefix", "Scale");
                values.put("ShowInPlatform", 1);
                database.insert("UserDeviceClassConfiguration", null, values);
            } else if (deviceClass.get(i).equalsIgnoreCase("BloodPressure")) {
                ContentValues values = new ContentValues();
                values.put("UserId", Constants.USER_ID);
                // The display name has a space, while DeviceClassPrefix keeps the joined form used
                // as the list key.
                values.put("DeviceClassName", "Blood Pressure");
                values.put("DeviceClassId", 2);
                values.put("Sequence", 2);
                values.put("DeviceClassPrefix", "BloodPressure");
                values.put("ShowInPlatform", 1);
                database.insert("UserDeviceClassConfiguration", null, values);
            } else if (deviceClass.get(i).equalsIgnoreCase("BloodGlucose")) {
                ContentValues values = new ContentValues();
                values.put("UserId", Constants.USER_ID);
                values.put("DeviceClassName", "Blood Glucose");
                values.put("DeviceClassId", 3);
                // Blood glucose is the only class with Sequence 0 and ShowInPlatform 0. The others
                // take Sequence 1 to 7 in list order, skipping glucose.
                values.put("Sequence", 0);
                values.put("DeviceClassPrefix", "BloodGlucose");
                values.put("ShowInPlatform", 0);
                database.insert("UserDeviceClassConfiguration", null, values);
            } else if (deviceClass.get(i).equalsIgnoreCase("Activity")) {
                ContentValues values = new ContentValues();
                values.put("UserId", Constants.USER_ID);
                values.put("DeviceClassName", "Activity");
                values.put("DeviceClassId", 4);
                values.put("Sequence", 3);
                values.put("DeviceClassPrefix", "Activity");
                values.put("ShowInPlatform", 1);
                database.insert("UserDeviceClassConfiguration", null, values);
            } else if (deviceClass.get(i).equalsIgnoreCase("Sleep")) {
                ContentValues values = new ContentValues();
                values.put("UserId", Constants.USER_ID);
                values.put("DeviceClassName", "Sleep");
                values.put("DeviceClassId", 5);
                values.put("Sequence", 4);
                values.put("DeviceClassPrefix", "Sleep");
                values.put("ShowInPlatform", 1);
                database.insert("UserDeviceClassConfiguration", null, values);
            } else if (deviceClass.get(i).equalsIgnoreCase("PulseOximeter")) {
                ContentValues values = new ContentValues();
                values.put("UserId", Constants.USER_ID);
                values.put("DeviceClassName", "PulseOximeter");
                values.put("DeviceClassId", 6);
                values.put("Sequence", 5);
                values.put("DeviceClassPrefix", "PulseOximeter");
                values.put("ShowInPlatform", 1);
                database.insert("UserDeviceClassConfiguration", null, values);
            } else if (deviceClass.get(i).equalsIgnoreCase("Temperature")) {
                ContentValues values = new ContentValues();
                values.put("UserId", Constants.USER_ID);
                values.put("DeviceClassName", "Temperature");
                values.put("DeviceClassId", 7);
                values.put("Sequence", 6);
                values.put("DeviceClassPrefix", "Temperature");
                values.put("ShowInPlatform", 1);
                database.insert("UserDeviceClassConfiguration", null, values);
            } else if (deviceClass.get(i).equalsIgnoreCase("Water")) {
                ContentValues values = new ContentValues();
                values.put("UserId", Constants.USER_ID);
                values.put("DeviceClassName", "Water");
                values.put("DeviceClassId", 8);
                values.put("Sequence", 7);
                values.put("DeviceClassPrefix", "Water");
                values.put("ShowInPlatform", 1);
                database.insert("UserDeviceClassConfiguration", null, values);
            }
        }
        DatabaseManager.getInstance().closeDatabase();
    }

    /**
     * Clears the saved name, MAC address and added/disconnected flags for the activity sensor and
     * the sas80 and sas82 entries. Putting null for a string key has the same effect as removing
     * it. commit() writes at once, before deleteUser goes on with its remaining deletes.
     */
    void clearPreferences(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("ConnectionPreferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("LastConnectedDeviceNameActivitySensor", null);
        editor.putString("LastConnectedDeviceMacActivitySensor", null);
        editor.putString("sas80_MACAdress", null);
        editor.putBoolean("isDisconnectedButAdded", false);
        editor.putBoolean("sas80Added", false);
        editor.putString("LastConnectedDeviceNameActivitySensor", null);
        editor.putString("LastConnectedDeviceMacActivitySensor", null);
        editor.putString("sas82_MACAdress", null);
        editor.putBoolean("isDisconnectedButAdded82", false);
        editor.putBoolean("sas82Added", false);
        editor.commit();
    }

    /**
     * Returns the UserId of the first row marked IsLastActive = 1 that is not deleted. It returns
     * 0 when there is none or the query throws, so 0 means no active user. If several rows match,
     * the first one SQLite returns wins.
     */
    public int getUserId() {
        int userId = 0;
        Cursor cursor = null;
        SQLiteDatabase database = null;
        try {
            database = DatabaseManager.getInstance().openDatabase();
            // In SQL, NULL != 1 is not true, so a row whose IsDeleted is NULL is skipped just like
            // a deleted one.
            String selectUserQuery = "Select * from User where IsLastActive = 1 AND  IsDeleted !=1";
            cursor = database.rawQuery(selectUserQuery, null);
            if (cursor != null && cursor.getCount() != 0 && cursor.moveToFirst()) {
                userId = cursor.getInt(cursor.getColumnIndex("UserId"));
            }
        } catch (Exception e) {
            // Failures are logged only at debug level with the message text, and the method still
            // returns 0.
            log.debug(TAG + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }

            if (database != null) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }
        return userId;
    }
}
