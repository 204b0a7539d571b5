/*
 * Reads and writes an encrypted SQLCipher store for app configuration, locale choice, device-class
 * lists, lookup flags and a user's profile picture, and turns cursor rows into escaped JSON text.
 * Database methods take the shared connection from DatabaseManager.openDatabase and hand it back
 * with closeDatabase, most of them in a finally block. The current user comes from
 * Constants.USER_ID. The picture writers also keep Constants.currentUserProfilePicture in step
 * with the row they store. After updateUserProfilePictureForHC changes a row,
 * insertUserProfilePictureHistory serialises that row with getJSONStringForProfilePic and queues
 * it in SynchronizationQueue. The JSON builders wrap keys and string values in backslash-quote
 * pairs, so their output is meant to sit inside another quoted string.
 */
package com.obbetia.connect.healthmanager.data.datahelper;

import android.content.ContentValues;
import android.content.Context;
import android.util.Log;

import com.obbetia.connect.healthmanager.core.json.UserProfilePicture;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.core.util.Utilities;
import com.gardedex.connect.HealthForYou.logger.Logger;
import com.gardedex.connect.HealthForYou.logger.LoggerFactory;
import com.gardedex.connect.HealthForYou.logger.dbmanager.DatabaseManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteStatement;

/**
 * Instances keep only a context; the JSON builders, isNumeric and escapeText are static and can be
 * called without an instance.
 */
public class CommonDataHelper {
    private static final String TAG = CommonDataHelper.class.getSimpleName();
    /**
     * Second error sink beside android.util.Log; most catch blocks write to both, so a failure
     * shows in logcat and in the Logger from LoggerFactory.
     */
    private final Logger log = LoggerFactory.getLogger(CommonDataHelper.class);
    public static final String TYPE_NUMBER = "@Number@";
    public static final String TYPE_STRING = "@String@";
    public static final String TYPE_DATE = "@DATE@";
    /**
     * Read by changeLocale to apply a locale, and by the two history writers, which pass it on to
     * getJSONStringForProfilePic.
     */
    private Context mContext;

    public CommonDataHelper(Context context){
        mContext = context;
    }

    /**
     * Counts the rows of table whose columnName equals tableIdentifier by selecting the ID column
     * of each match. The table and column names are spliced into the SQL text, so they must be
     * real identifiers; only the value is bound. For example, three matching rows give 3, while no
     * match or any error gives 0.
     */
    public int getCounterForTable(int tableIdentifier, String table, String columnName) {
        int counter = 0;
        SQLiteDatabase mSqliteDb = DatabaseManager.getInstance().openDatabase();
        Cursor cursor = null;
        try {
            String id = "ID";
            String whereClause = columnName + "=?";
            String[] whereArgs = {tableIdentifier+""};
            cursor = mSqliteDb.query(table, new String[]{id}, whereClause, whereArgs, null, null, null);
            // moveToFirst fails on an empty result, which leaves counter at 0 without reading
            // getCount.
            if (cursor != null && cursor.moveToFirst()) {
                counter = cursor.getCount();
            }
        } catch (Exception e) {
            Log.e(TAG, "getCounterForTable()", e);
            log.error("getCounterForTable() - ", e);
        } finally {
            // Closing in finally releases the cursor and the shared connection even when the query
            // throws; the same pattern recurs in most readers below.
            if (cursor != null && !cursor.isClosed())
                cursor.close();
            if (mSqliteDb != null && mSqliteDb.isOpen())
                DatabaseManager.getInstance().closeDatabase();
        }
        return counter;
    }

    /**
     * Counts every row of DeviceClientDetails with a raw query over its relationship id column; an
     * empty table gives 0.
     */
    public int getCounterForDeviceClientDetail(int tableIdentifier, String table, String columnName) {
        int counter = 0;
        SQLiteDatabase mSqliteDb = DatabaseManager.getInstance().openDatabase();

        Cursor cursor = mSqliteDb.rawQuery("select DeviceClientRelationshipID from DeviceClientDetails", null);
        if (cursor!=null){
            cursor.moveToFirst();
            counter = cursor.getCount();
        }
        cursor.close();
        DatabaseManager.getInstance().closeDatabase();
        return counter;
    }

    /**
     * Reads the AppConfig row whose Key is UseCount and returns its Value as an int. Type and
     * IsDeleted are not filtered, so the first matching row wins. A missing row or an error leaves
     * 0.
     */
    public int getRateAppUseCount(){
        int counter = 0;
        SQLiteDatabase mSqliteDb = DatabaseManager.getInstance().openDatabase();
        Cursor cursor = null;
        try {
            String whereClause = "Key=?";
            String[] whereArgs = {"UseCount"};
            cursor = mSqliteDb.query("AppConfig", new String[]{"Value"}, whereClause, whereArgs, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                counter = cursor.getInt(cursor.getColumnIndex("Value"));
            }
        } catch (Exception e) {
            Log.e(TAG, "getRateAppUseCount()", e);
            log.error("getRateAppUseCount() - ", e);
        } finally {
            if (cursor != null && !cursor.isClosed())
                cursor.close();
            if (mSqliteDb != null && mSqliteDb.isOpen())
                DatabaseManager.getInstance().closeDatabase();
        }
        return counter;
    }


    /**
     * Same lookup as getRateAppUseCount but for Key ReminderDay, again 0 when the row is absent.
     */
    public int getRateAppReminderDay(){
        int counter = 0;
        SQLiteDatabase mSqliteDb = DatabaseManager.getInstance().openDatabase();
        Cursor cursor = null;
        try {
            String whereClause = "Key=?";
            String[] whereArgs = {"ReminderDay"};
            cursor = mSqliteDb.query("AppConfig", new String[]{"Value"}, whereClause, whereArgs, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                counter = cursor.getInt(cursor.getColumnIndex("Value"));
            }
        } catch (Exception e) {
            Log.e(TAG, "getRateAppReminderDay()", e);
            log.error("getRateAppReminderDay() - ", e);
        } finally {
            if (cursor != null && !cursor.isClosed())
                cursor.close();
            if (mSqliteDb != null && mSqliteDb.isOpen())
                DatabaseManager.getInstance().closeDatabase();
        }
        return counter;
    }

    /**
     * Unlike the two counters above, this one matches on both Type and Key, skips rows marked
     * IsDeleted and returns the Value text of the first hit. With no match or on an error it
     * returns the empty string; a stored NULL Value comes back as null.
     */
    public String getRateAppValue(String Type, String Key) {
        String value = "";
        SQLiteDatabase mSqliteDb = DatabaseManager.getInstance().openDatabase();
        Cursor cursor = null;
        try {
            String whereClause = "Type=? AND Key=? AND IsDeleted=0";
            String[] whereArgs = {Type, Key};
            cursor = mSqliteDb.query("AppConfig", new String[]{"Value"}, whereClause, whereArgs, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                value = cursor.getString(cursor.getColumnIndex("Value"));
            }
        } catch (Exception e) {
            Log.e(TAG, "getRateAppValue()", e);
            log.error("getRateAppValue() - ", e);
        } finally {
            if (cursor != null && !cursor.isClosed())
                cursor.close();
            if (mSqliteDb != null && mSqliteDb.isOpen())
                DatabaseManager.getInstance().closeDatabase();
        }
        return value;
    }

    /**
     * Takes the locale either from the AppConfig row tied to the current date format (true) or
     * straight from the language setting (false), then applies it to mContext. A null locale
     * leaves the current one in place.
     */
    public void changeLocale(boolean fromDateFormat) {
        Locale loc = null;
        if (fromDateFormat) {
            loc = getLocaleFromDateFormat(Constants.DATE_FORMAT, Constants.LANGUAGE);
        } else {
            loc = Utilities.getLocale(Constants.LANGUAGE);
        }
        if (loc != null) {
            Utilities.setLocale(loc, mContext);
        }
    }

    /**
     * Looks up the locale code stored for a date format, swaps hyphens for underscores so "fr-FR"
     * becomes "fr_FR", and passes the result to Utilities.getLocale. The null check only guards a
     * NULL Value column, because a missing row arrives as the empty string.
     */
    private Locale getLocaleFromDateFormat(String Type, String Key) {
        Locale loc= null;
        String value = "";
        value = selectLocaleByDateFormat(Type, Key);
        if(value!=null) {
            value = value.replace("-", "_");
        }

        loc = Utilities.getLocale(value);
        Log.d(TAG, "AppConfig Locale " + value);
        return loc;
    }

    /**
     * Builds the AppConfig Type from a date pattern by deleting its separator, then matches Type
     * and Key among rows not marked deleted. Only the first separator kind found is removed:
     * "dd/MM/yyyy" becomes "ddMMyyyy", but "dd/MM-yyyy" keeps its hyphen because the else-if chain
     * stops at the slash.
     */
    private String selectLocaleByDateFormat(String Type, String Key) {
        String value = "";
        if (Type.contains("/")) {
            Type = Type.replace("/", "");
        } else if (Type.contains(".")){
            Type = Type.replace(".", "");
        } else if (Type.contains("-")){
            Type = Type.replace("-", "");
        }

        SQLiteDatabase sqlDB = DatabaseManager.getInstance().openDatabase();
        Cursor cursor = null;
        try {
            // LOWER on the column and toLowerCase on the argument make the match case-insensitive,
            // so a stored "DDMMYYYY" matches the pattern-derived "ddMMyyyy".
            String whereClause = "LOWER(Type)=? AND LOWER(Key)=? AND IsDeleted = 0";
            String[] whereArgs = {Type.toLowerCase(), Key.toLowerCase()};
            cursor = sqlDB.query("AppConfig", new String[]{"Value"}, whereClause, whereArgs, null, null, null);

            // Only the first matching row is read; with none, value stays the empty string.
            if (cursor != null && cursor.moveToFirst()) {
                value = cursor.getString(cursor.getColumnIndex("Value"));
            }
        } catch (Exception e) {
            Log.e(TAG, "selectLocaleByDateFormat()", e);
            log.error("selectLocaleByDateFormat() - ", e);
        } finally {
            if (cursor != null && !cursor.isClosed())
                cursor.close();
            if (sqlDB != null && sqlDB.isOpen())
                DatabaseManager.getInstance().closeDatabase();
        }
        return value;
    }

    /**
     * Reports whether any AppConfig row not marked deleted holds this Value, ignoring case and
     * ignoring Type and Key. A null argument throws inside the try when lowered; that exception is
     * caught, so the answer is false.
     */
    public boolean checkDeviceLocaleSupported(String Value) {
        int counter = 0;
        SQLiteDatabase mSqliteDb = DatabaseManager.getInstance().openDatabase();
        Cursor cursor = null;
        try {
            String whereClause = "LOWER(Value)=? AND IsDeleted = 0";
            String[] whereArgs = {Value.toLowerCase()};
            cursor = mSqliteDb.query("AppConfig", new String[]{"Value"}, whereClause, whereArgs, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                counter = cursor.getCount();
            }
        } catch (Exception e) {
            Log.e(TAG, "checkDeviceLocaleSupported()", e);
            log.error("checkDeviceLocaleSupported() - ", e);
        } finally {
            if (cursor != null && !cursor.isClosed())
                cursor.close();
            if (mSqliteDb != null && mSqliteDb.isOpen())
                DatabaseManager.getInstance().closeDatabase();
        }
        // counter stays 0 both on an empty result and on an error, and both map to false.
        if (counter > 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Collects the DeviceClassPrefix of every DeviceClasses row with ShowInPlatform 1, ordered by
     * the Sequence column. The list is empty, not null, when nothing matches or the query fails.
     */
    public ArrayList<String> getDeviceClasses() {
        SQLiteDatabase mSqliteDb = DatabaseManager.getInstance().openDatabase();
        ArrayList<String> deviceClassList = new ArrayList<String>();
        Cursor cursor = null;
        try {
            String whereClause = "ShowInPlatform=?";
            String[] whereArgs = {String.valueOf(1)};
            cursor = mSqliteDb.query("DeviceClasses", new String[]{"DeviceClassPrefix","DeviceClassName"}, whereClause, whereArgs, null, null, "Sequence");

            if (cursor != null && cursor.moveToFirst()) {
                // isAfterLast ends the loop once moveToNext has stepped past the last row.
                while(!cursor.isAfterLast()){
                    deviceClassList.add( cursor.getString(cursor.getColumnIndex("DeviceClassPrefix")));
                    cursor.moveToNext();
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "getDeviceClasses()", e);
            log.error("getDeviceClasses() - ", e);
        } finally {
            if (cursor != null && !cursor.isClosed())
                cursor.close();
            if (mSqliteDb != null && mSqliteDb.isOpen())
                DatabaseManager.getInstance().closeDatabase();
        }
        return deviceClassList;
    }

    /**
     * Clears IsDeleted on existing LookupDetails rows, so five languages (lookup master 9) and two
     * date formats (lookup master 4) become available again. UPDATE creates no missing rows. The
     * two statements run separately with no transaction, so a failure in the second leaves the
     * first applied.
     */
    public void updateLookUpDetailsForLanguages(){
        SQLiteDatabase mSqliteDb = DatabaseManager.getInstance().openDatabase();
        try {
            SQLiteStatement updateLookup = mSqliteDb.compileStatement("Update LookupDetails set IsDeleted = 0 where lookupmasterId = 9 And (value = 'es-ES' or value = 'it-IT' or value = 'fr-FR' or value = 'nl-NL' or value = 'sv-SE')");
            updateLookup.execute();
            updateLookup.close();
            // AND binds tighter than OR, so this reads as (master 4 and dd-MM-yyyy) or (master 4
            // and yyyy-MM-dd). Both halves repeat the master id, so rows of other masters are not
            // touched.
            SQLiteStatement updateDataTimeFormat = mSqliteDb.compileStatement("Update LookupDetails set IsDeleted = 0 where lookupmasterId = 4 And Value = 'dd-MM-yyyy' OR lookupmasterId = 4 And Value = 'yyyy-MM-dd'");
            updateDataTimeFormat.execute();
            updateDataTimeFormat.close();
        } catch (Exception e) {
            Log.e(TAG, "updateLookUpDetailsForLanguages()", e);
            log.error("updateLookUpDetailsForLanguages() - ", e);
        } finally {
            if (mSqliteDb != null && mSqliteDb.isOpen())
                DatabaseManager.getInstance().closeDatabase();
        }
    }

    /**
     * Same steps as updateLookUpDetailsForLanguages with a longer list: the first five languages
     * plus eleven more, sixteen codes in all, followed by the same two date formats.
     */
    public void updateLookUpDetailsForHCLanguages(){
        SQLiteDatabase mSqliteDb = DatabaseManager.getInstance().openDatabase();
        try {
            SQLiteStatement updateLookup = mSqliteDb.compileStatement("Update LookupDetails set IsDeleted = 0 where lookupmasterId = 9 And (value = 'es-ES' or value = 'it-IT' or value = 'fr-FR' or value = 'nl-NL' or value = 'sv-SE' or value = 'pl-PL' or value = 'pt-PT' or value = 'da-DK' or value = 'fi-FI' or value = 'cs-CZ' or value = 'sl-SI' or value = 'hu-HU' or value = 'ro-RO' or value = 'sk-SK' or value = 'el-GR' or value = 'bg-BG')");
            updateLookup.execute();
            updateLookup.close();
            SQLiteStatement updateDataTimeFormat = mSqliteDb.compileStatement("Update LookupDetails set IsDeleted = 0 where lookupmasterId = 4 And Value = 'dd-MM-yyyy' OR lookupmasterId = 4 And Value = 'yyyy-MM-dd'");
            updateDataTimeFormat.execute();
            updateDataTimeFormat.close();
        } catch (Exception e) {
            Log.e(TAG, "updateLookUpDetailsForLanguages()", e);
            log.error("updateLookUpDetailsForLanguages() - ", e);
        } finally {
            if (mSqliteDb != null && mSqliteDb.isOpen())
                DatabaseManager.getInstance().closeDatabase();
        }
    }

    /**
     * Widest variant: the sixteen codes of the HC list plus en-US and de-DE, eighteen in all, with
     * the same date-format step.
     */
    public void updateLookUpDetailsForHMLanguages(){
        SQLiteDatabase mSqliteDb = DatabaseManager.getInstance().openDatabase();
        try {
            SQLiteStatement updateLookup = mSqliteDb.compileStatement("Update LookupDetails set IsDeleted = 0 where lookupmasterId = 9 And (value = 'es-ES' or value = 'it-IT' or value = 'fr-FR' or value = 'nl-NL' or value = 'sv-SE' or value = 'pl-PL' or value = 'pt-PT' or value = 'da-DK' or value = 'fi-FI' or value = 'cs-CZ' or value = 'sl-SI' or value = 'hu-HU' or value = 'ro-RO' or value = 'sk-SK' or value = 'el-GR' or value = 'bg-BG' or value = 'en-US' or value = 'de-DE')");
            updateLookup.execute();
            updateLookup.close();
            SQLiteStatement updateDataTimeFormat = mSqliteDb.compileStatement("Update LookupDetails set IsDeleted = 0 where lookupmasterId = 4 And Value = 'dd-MM-yyyy' OR lookupmasterId = 4 And Value = 'yyyy-MM-dd'");
            updateDataTimeFormat.execute();
            updateDataTimeFormat.close();
        } catch (Exception e) {
            Log.e(TAG, "updateLookUpDetailsForLanguages()", e);
            log.error("updateLookUpDetailsForLanguages() - ", e);
        } finally {
            if (mSqliteDb != null && mSqliteDb.isOpen())
                DatabaseManager.getInstance().closeDatabase();
        }
    }

    /**
     * Serialises every row of the cursor into one object text, renaming and enriching known
     * columns along the way. Several rows are all appended inside the same braces, so their keys
     * repeat. The cursor is left at its end and open for the caller to close. An absent or empty
     * cursor yields null.
     */
    public static String getJSONString(Context mContext, Cursor resultSet) {
        if(resultSet!=null && resultSet.getCount()>=1) {
            resultSet.moveToFirst();
            String JSON ="{";
            while(!resultSet.isAfterLast()){
                int index = 0;
                int cols = resultSet.getColumnCount();
                // Each value is read as text and then sorted by isNumeric: numbers are written
                // bare, and other text is quoted and escaped.
                for (; index < cols; index++) {
                    String columnName;
                    columnName = resultSet.getColumnName(index);
                    if(columnName != null) {
                        String columnValue = resultSet.getString(index);
                        if(columnValue !=null){
                            if(isNumeric(columnValue)){
                                // The duration id is written as is and also resolved to its
                                // Duration text through getDeviceDurationBP, which may query the
                                // database; the id is parsed as an int for that lookup.
                                if(columnName.equals("DeviceClassDurationSettingId")){
                                    JSON += "\\\"" + columnName + "\\\":"+columnValue+",";
                                    JSON += "\\\"DeviceDuration\\\":\\\""+getDeviceDurationBP(Integer.parseInt(columnValue), mContext)+"\\\",";
                                } else if(columnName.equals("SugarLevel_mgdl")){
                                    // mg/dL sugar values are renamed and get an IsInvalidData flag
                                    // from isInvalidValue. For example, 15 gives 1 and 120 gives
                                    // 0.
                                    JSON += "\\\"SugarLevelMgDL\\\":"+columnValue+",";
                                    JSON += "\\\"IsInvalidData\\\":"+isInvalidValue(Integer.parseInt(columnValue))+",";
                                } else if(columnName.equals("SugarLevel_mmol")){
                                    JSON += "\\\"SugarLevelMMOLL\\\":"+columnValue+",";
                                } else if(columnName.equals("IsTrusted")){
                                    JSON += "\\\"isTrusted\\\":"+columnValue+",";
                                } else if(columnName.equals("ScaleFirmwareVersion")){
                                    JSON += "\\\"scaleVersion\\\":"+columnValue+",";
                                } else if(columnName.equals("BTFirmwareVersion")){
                                    JSON += "\\\"firmwareVersion\\\":"+columnValue+",";
                                } else if(columnName.equals("BetteryLevel")){
                                    JSON += "\\\"batteryLevel\\\":"+columnValue+",";
                                } else if(columnName.equals("NoOfCreatedUsers")){
                                    JSON += "\\\"NoOfUsers\\\":"+columnValue+",";
                                } else if(columnName.equals("BetteryLevel")){
                                    JSON += "\\\"batteryLevel\\\":"+columnValue+",";
                                } else if(columnName.equals("DailyCalConsumption")){
                                    JSON += "\\\"DailyKKcal\\\":"+columnValue+",";
                                }else {
                                    // Other numeric columns keep their name, except that
                                    // DeviceDisplaySetting is replaced by DisplaySettings anywhere
                                    // inside it, so DeviceDisplaySettingId becomes
                                    // DisplaySettingsId.
                                    JSON += "\\\"" + columnName.replace("DeviceDisplaySetting", "DisplaySettings") + "\\\":"+columnValue+",";
                                }
                            } else {
                                if(columnName.equals("MeasurementTime")){
                                    // MeasurementTime itself is sent as null. Its value goes out
                                    // as MeasurementTimeWithDate, with a T between date and time,
                                    // or as empty text when parsing fails.
                                    JSON += "\\\"" + columnName + "\\\":null,";
                                    JSON += "\\\"MeasurementTimeWithDate\\\":\\\""+getMeasurementTimeWithDate(columnValue)+"\\\",";
                                } else if(columnName.equals("DeviceName")){
                                    // The key becomes deviceName, and the value is escaped like
                                    // any other free text.
                                    JSON += "\\\"deviceName\\\":\\\""+escapeText(columnValue)+"\\\",";
                                }
                                else if(columnName.equals("DailyCalConsumption")){
                                    // A non-numeric DailyCalConsumption is also written unquoted,
                                    // so its text lands raw in the output.
                                    JSON += "\\\"DailyKKcal\\\":"+columnValue+",";
                                }else if(columnName.equals("SleepDetails")){
                                    // Each double quote inside SleepDetails becomes three
                                    // backslashes and a quote, so after the outer layer is
                                    // unescaped once it reads \" inside the inner string.
                                    JSON += "\\\"" + columnName + "\\\":\\\""+columnValue.replace("\"","\\\\\\\"")+"\\\",";
                                }else {
                                    // Generic text values get the same DisplaySettings rename as
                                    // numbers and go through escapeText for both string layers.
                                    JSON += "\\\"" + columnName.replace("DeviceDisplaySetting", "DisplaySettings") + "\\\":\\\""+escapeText(columnValue)+"\\\",";
                                }
                            }
                        } else {
                            // A null reference concatenated in Java prints as the word null, so
                            // both branches emit a JSON null; only the key differs (DailyKKcal or
                            // the column's own name).
                            if(columnName.equals("DailyCalConsumption")){
                                JSON += "\\\"DailyKKcal\\\":"+columnValue+",";
                            }else {
                                JSON += "\\\"" + columnName + "\\\":null,";
                            }
                        }
                    }
                }
                resultSet.moveToNext();
            }
            // Strips the comma left by the last field. For example, text ending in :1, ends in :1
            // before the closing brace is added.
            if(JSON.endsWith(","))
                JSON = JSON.substring(0, JSON.length()-1);
            return JSON+"}";

        }
        return null;
    }

    /**
     * Variant for UserProfilePicture rows, used by the sync history writers. The ImageBlob column
     * is skipped entirely, generic values have newlines removed instead of being escaped, and no
     * DisplaySettings rename is done. The finished text is also cleared of any remaining newline.
     * A null or empty cursor gives null.
     */
    public static String getJSONStringForProfilePic(Context mContext, Cursor resultSet) {
        if(resultSet!=null && resultSet.getCount()>=1) {
            resultSet.moveToFirst();
            String JSON ="{";
            while(!resultSet.isAfterLast()){
                int index = 0;
                int cols = resultSet.getColumnCount();
                for (; index < cols; index++) {
                    String columnName;
                    columnName = resultSet.getColumnName(index);
                    if(columnName != null) {
                        // The blob is never read as text here, so the binary picture does not
                        // enter the queued record.
                        if(!columnName.equals("ImageBlob")){
                            String columnValue = resultSet.getString(index);
                            if(columnValue !=null){
                                if(isNumeric(columnValue)){
                                    if(columnName.equals("DeviceClassDurationSettingId")){
                                        JSON += "\\\"" + columnName + "\\\":"+columnValue+",";
                                        JSON += "\\\"DeviceDuration\\\":\\\""+getDeviceDurationBP(Integer.parseInt(columnValue), mContext)+"\\\",";
                                    } else if(columnName.equals("SugarLevel_mgdl")){
                                        JSON += "\\\"SugarLevelMgDL\\\":"+columnValue+",";
                                        JSON += "\\\"IsInvalidData\\\":"+isInvalidValue(Integer.parseInt(columnValue))+",";
                                    } else if(columnName.equals("SugarLevel_mmol")){
                                        JSON += "\\\"SugarLevelMMOLL\\\":"+columnValue+",";
                                    } else if(columnName.equals("IsTrusted")){
                                        JSON += "\\\"isTrusted\\\":"+columnValue+",";
                                    } else if(columnName.equals("ScaleFirmwareVersion")){
                                        JSON += "\\\"scaleVersion\\\":"+columnValue+",";
                                    } else if(columnName.equals("BTFirmwareVersion")){
                                        JSON += "\\\"firmwareVersion\\\":"+columnValue+",";
                                    } else if(columnName.equals("BetteryLevel")){
                                        JSON += "\\\"batteryLevel\\\":"+columnValue+",";
                                    } else if(columnName.equals("NoOfCreatedUsers")){
                                        JSON += "\\\"NoOfUsers\\\":"+columnValue+",";
                                    } else if(columnName.equals("BetteryLevel")){
                                        JSON += "\\\"batteryLevel\\\":"+columnValue+",";
                                    } else if(columnName.equals("DailyCalConsumption")){
                                        JSON += "\\\"DailyKKcal\\\":"+columnValue+",";
                                    }else {
                                        // Numeric text has its line breaks removed before being
                                        // written bare.
                                        JSON += "\\\"" + columnName + "\\\":"+columnValue.replace("\n","")+",";
                                    }
                                } else {
                                    if(columnName.equals("MeasurementTime")){
                                        JSON += "\\\"" + columnName + "\\\":null,";
                                        JSON += "\\\"MeasurementTimeWithDate\\\":\\\""+getMeasurementTimeWithDate(columnValue)+"\\\",";
                                    } else if(columnName.equals("DeviceName")){
                                        // DeviceName is written without escapeText here, unlike in
                                        // getJSONString.
                                        JSON += "\\\"deviceName\\\":\\\""+columnValue+"\\\",";
                                    }
                                    else if(columnName.equals("DailyCalConsumption")){
                                        JSON += "\\\"DailyKKcal\\\":"+columnValue+",";
                                    }else {
                                        // Text values only lose their newlines; any quotes and
                                        // backslashes in them are written as they are.
                                        JSON += "\\\"" + columnName + "\\\":\\\""+columnValue.replace("\n","")+"\\\",";
                                    }
                                }
                            } else {
                                if(columnName.equals("DailyCalConsumption")){
                                    JSON += "\\\"DailyKKcal\\\":"+columnValue+",";
                                }else {
                                    JSON += "\\\"" + columnName + "\\\":null,";
                                }
                            }
                        }
                    }
                }
                resultSet.moveToNext();
            }
            if(JSON.endsWith(","))
                JSON = JSON.substring(0, JSON.length()-1);
            JSON +="}";

           // Removes any newline still present after the closing brace, such as one in a column
           // name or a special-cased value.
           return JSON.replace("\n","");
        }
        return null;
    }

    // Each type spec names a column together with TYPE_NUMBER, TYPE_STRING or TYPE_DATE (followed by a date pattern).
    public static String getJSONString(Context mContext, Cursor resultSet, String... types) {
        if(resultSet!=null && resultSet.getCount()>=1) {
            resultSet.moveToFirst();
            String JSON ="{";
            while(!resultSet.isAfterLast()){
                int index = 0;
                int cols = resultSet.getColumnCount();
                for (; index < cols; index++) {
                    String columnName;
                    columnName = resultSet.getColumnName(index);
                    if(columnName != null) {
                        String columnValue = resultSet.getString(index);
                        if(columnValue !=null){
                            boolean isDefined = false;
                            // Specs are tried in the order given, and the first one containing the
                            // column name wins. Matching is by substring, so a spec for TimeOfDay
                            // also claims a column named Time. Within one spec, TYPE_NUMBER is
                            // checked first, then TYPE_STRING, then TYPE_DATE.
                            for(String type : types) {
                                if(type.contains(columnName) && type.contains(TYPE_NUMBER)) {
                                    isDefined = true;
                                    // Forced numbers are written unquoted without any check, so
                                    // the column text must already be valid number text.
                                    JSON += "\\\"" + columnName + "\\\":" + columnValue + ",";
                                    break;
                                } else if(type.contains(columnName) && type.contains(TYPE_STRING)) {
                                    isDefined = true;
                                    JSON += "\\\"" + columnName + "\\\":\\\"" + escapeText(columnValue) + "\\\",";
                                    break;
                                } else if(type.contains(columnName) && type.contains(TYPE_DATE)) {
                                    isDefined = true;
                                    String typeArray[] = type.split(TYPE_DATE);
                                    try{
                                        // DOB ignores the stored value and always emits
                                        // Constants.DOB.
                                        if(columnName.equals("DOB")){
                                            columnValue = Constants.DOB;
                                            Log.d("DevLog", columnValue);
                                        } else if(!columnValue.contains(":")) {
                                            Date date = new Date(Double.valueOf(columnValue).longValue());
                                            SimpleDateFormat format = new SimpleDateFormat(typeArray[1], Locale.getDefault());
                                            columnValue = format.format(date);
                                        }
                                    } catch (Exception ex) {
                                        Log.e(TAG, "getJSONString()", ex);
                                    }
                                    // Date values are quoted but not passed through escapeText.
                                    JSON += "\\\"" + columnName + "\\\":\\\"" + columnValue + "\\\",";
                                    break;
                                }
                            }
                            // Columns without a spec fall back to isNumeric detection. Only the
                            // duration, the two sugar columns and MeasurementTime get special
                            // handling; the device, firmware, battery, calorie and DisplaySettings
                            // renames of the two-argument builder are not applied.
                            if(!isDefined) {
                                if (isNumeric(columnValue)) {
                                    if (columnName.equals("DeviceClassDurationSettingId")) {
                                        JSON += "\\\"" + columnName + "\\\":" + columnValue + ",";
                                        JSON += "\\\"DeviceDuration\\\":\\\"" + getDeviceDurationBP(Integer.parseInt(columnValue), mContext) + "\\\",";
                                    } else if(columnName.equals("SugarLevel_mgdl")){
                                        JSON += "\\\"SugarLevelMgDL\\\":"+columnValue+",";
                                        JSON += "\\\"IsInvalidData\\\":"+isInvalidValue(Integer.parseInt(columnValue))+",";
                                    } else if(columnName.equals("SugarLevel_mmol")){
                                        JSON += "\\\"SugarLevelMMOLL\\\":"+columnValue+",";
                                    } else {
                                        JSON += "\\\"" + columnName + "\\\":" + columnValue + ",";
                                    }
                                } else {
                                    if (columnName.equals("MeasurementTime")) {
                                        JSON += "\\\"" + columnName + "\\\":null,";
                                        JSON += "\\\"MeasurementTimeWithDate\\\":\\\"" + getMeasurementTimeWithDate(columnValue) + "\\\",";
                                    } else {
                                        JSON += "\\\"" + columnName + "\\\":\\\"" + escapeText(columnValue) + "\\\",";
                                    }
                                }
                            }
                        } else {
                            // Every NULL column becomes a JSON null under its own name, whatever
                            // specs were given.
                            JSON += "\\\"" + columnName + "\\\":null,";
                        }
                    }
                }
                resultSet.moveToNext();
            }
            if(JSON.endsWith(","))
                JSON = JSON.substring(0, JSON.length()-1);
            return JSON+"}";
        }
        return null;
    }

    /**
     * Accepts an optional sign, optional digits, an optional dot and at least one digit. So "12",
     * "-3.5" and ".5" match, while "5.", "1e3" and "" do not, and the builders quote those as
     * strings.
     */
    private static boolean isNumeric(String str) {
        return str.matches("[-+]?\\d*\\.?\\d+");
    }

    /**
     * Escapes backslashes and double quotes of a text value for both string layers, so that once
     * the outer layer is unescaped the value reads \\ and \" inside its JSON string.
     */
    public static String escapeText(String value) {
        return value.replace("\\", "\\\\\\\\").replace("\"", "\\\\\\\"");
    }

    /**
     * Resolves a duration setting id to its Duration text for Constants.USER_ID. Id 0 never
     * touches the database and maps to RESTOFTHEDAY. An id with no matching row yields the empty
     * string.
     */
    private static String getDeviceDurationBP(int Id, Context mContext) {
        String Duration = "";
        if(Id == 0) {
            Duration = "RESTOFTHEDAY";
        } else {
            SQLiteDatabase mSqliteDb = DatabaseManager.getInstance().openDatabase();
            String where = "UserId=? and DeviceClassDurationSettingId=?";
            String[] selectionArgs = {Constants.USER_ID+"", Id+""};
            String[] column = {"Duration"};
            Cursor cursor = mSqliteDb.query("DeviceClassDurationSettings", column, where, selectionArgs, null, null, null, null);
            // If several rows share the id, only the first is read.
            if(cursor.getCount()>0 && cursor!=null) {
                cursor.moveToFirst();
                Duration = cursor.getString(cursor.getColumnIndex("Duration"));
            }
            cursor.close();
            DatabaseManager.getInstance().closeDatabase();
        }
        return Duration;
    }

    /**
     * Reparses a local yyyy-MM-dd HH:mm:ss value and prints it with a literal T in place of the
     * space. Both formats use the default time zone, so the clock time is unchanged. Text that
     * does not parse is logged and gives the empty string.
     */
    private static String getMeasurementTimeWithDate(String MeasurementTime) {
        String measurementTimeStr ="";
        SimpleDateFormat sdfSource = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        Date measurementDate = null;
        try {
            measurementDate = sdfSource.parse(MeasurementTime);
            measurementTimeStr = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault()).format(measurementDate);
        } catch (ParseException e) {
            Log.e(TAG, "getMeasurementTimeWithDate()", e);
        }
        return measurementTimeStr;
    }


    /**
     * Same shape as getDeviceClasses, but reads the per-user table for Constants.USER_ID and
     * returns the prefixes of rows with ShowInPlatform 1 in Sequence order, or an empty list when
     * none match.
     */
    public ArrayList<String> getUserDeviceConfiguration() {
        SQLiteDatabase mSqliteDb = DatabaseManager.getInstance().openDatabase();
        ArrayList<String> deviceClassList = new ArrayList<String>();
        Cursor cursor = null;
        try {
            String whereClause = "UserId=? AND ShowInPlatform=?";
            String[] whereArgs = {String.valueOf(Constants.USER_ID), String.valueOf(1)};
            cursor = mSqliteDb.query("UserDeviceClassConfiguration", new String[]{"DeviceClassPrefix","DeviceClassName"}, whereClause, whereArgs, null, null, "Sequence");

            if (cursor != null && cursor.moveToFirst()) {
                while(!cursor.isAfterLast()){
                    deviceClassList.add( cursor.getString(cursor.getColumnIndex("DeviceClassPrefix")));
                    cursor.moveToNext();
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "getDeviceClasses()", e);
            log.error("getDeviceClasses() - ", e);
        } finally {
            if (cursor != null && !cursor.isClosed())
                cursor.close();
            if (mSqliteDb != null && mSqliteDb.isOpen())
                DatabaseManager.getInstance().closeDatabase();
        }
        return deviceClassList;
    }

    /**
     * Returns the current user's stored DeviceClassJSON texts, ordered by
     * DeviceClassConfigurationID. insertDeviceClassConfigration adds these rows and
     * updateDeviceClassConfigration rewrites them. An error is logged with its stack trace, and
     * whatever was collected so far is returned.
     */
    public ArrayList<String> getUserDeviceConfigurations() {
        SQLiteDatabase mSqliteDb = DatabaseManager.getInstance().openDatabase();
        ArrayList<String> deviceClassList = new ArrayList<String>();
        Cursor cursor = null;
        try {
            String whereClause = "UserId=?";
            String[] whereArgs = {String.valueOf(Constants.USER_ID)};
            cursor = mSqliteDb.query("DeviceClassConfiguration", new String[]{"DeviceClassJSON"}, whereClause, whereArgs, null, null, "DeviceClassConfigurationID");

            if (cursor != null && cursor.moveToFirst()) {
                while(!cursor.isAfterLast()){
                    deviceClassList.add( cursor.getString(cursor.getColumnIndex("DeviceClassJSON")));
                    cursor.moveToNext();
                }
            }
        } catch (Exception ex) {
            log.error("getDeviceClasses() - "+ Log.getStackTraceString(ex));
        } finally {
            if (cursor != null && !cursor.isClosed())
                cursor.close();
            if (mSqliteDb != null && mSqliteDb.isOpen())
                DatabaseManager.getInstance().closeDatabase();
        }
        return deviceClassList;
    }


    /**
     * Adds one configuration row for the user without checking for an existing one, so repeated
     * calls leave several rows, and getUserDeviceConfigurations returns all of them.
     */
    public void insertDeviceClassConfigration(int userId, String deviceClassJSONData) {
        SQLiteDatabase mSqliteDb = DatabaseManager.getInstance().openDatabase();
        ContentValues cv = new ContentValues();
        cv.put("UserId", userId);
        cv.put("DeviceClassJSON", deviceClassJSONData);
        mSqliteDb.insert("DeviceClassConfiguration", null, cv);
        DatabaseManager.getInstance().closeDatabase();
    }
    /**
     * Overwrites DeviceClassJSON on every row of that user, with the int id written into the WHERE
     * text. If the user has no row nothing is written, so insertDeviceClassConfigration has to run
     * first.
     */
    public void updateDeviceClassConfigration(int userId, String deviceClassJSONData) {
        SQLiteDatabase mSqliteDb = DatabaseManager.getInstance().openDatabase();
        ContentValues cv = new ContentValues();
        cv.put("DeviceClassJSON", deviceClassJSONData);
        mSqliteDb.update("DeviceClassConfiguration", cv, "UserId=" + userId, null);
        DatabaseManager.getInstance().closeDatabase();
    }

    /**
     * Keeps a single picture row per user: it updates the row when one exists and inserts
     * otherwise. It stamps the object with a local CreatedDate and a UTC GlobalTime taken from the
     * same instant. Returns the update's row count or the insert's row id, and 0 when anything
     * throws.
     */
    public int insertUserprofilepicture(UserProfilePicture userProfilePicture) {
        int result=0;
        Cursor query=null;
        try
        {

            Date currentDate = new Date();
            // CreatedDate is local wall time with a space; GlobalTime is UTC with a T. Both come
            // from currentDate, so they describe one moment.
            String createdDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(currentDate);
            SimpleDateFormat formatterSource = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
            formatterSource.setTimeZone(TimeZone.getTimeZone("UTC"));
            String globalTime = formatterSource.format(currentDate);
            userProfilePicture.setCreatedDate(createdDate);
            userProfilePicture.setGlobalTime(globalTime);
            String Source = userProfilePicture.getSource();

            ContentValues cv = new ContentValues();
            cv.put("UserId", userProfilePicture.getUserId());
            cv.put("ImageData", userProfilePicture.getImageData());
            cv.put("ImageBlob", userProfilePicture.getImageBlob());
            cv.put("CreatedDate", userProfilePicture.getCreatedDate());
            cv.put("IsDeleted", 0);
            cv.put("GlobalTime", userProfilePicture.getGlobalTime());
            cv.put("Source", Source);

            SQLiteDatabase mSqliteDb = DatabaseManager.getInstance().openDatabase();

            String[] columns={"ImageData"};

            // The existing-row check selects ImageData only to learn whether the user already has
            // a row.
            String whereClause = "UserId=" + userProfilePicture.getUserId();
            query=mSqliteDb.query("UserProfilePicture",columns,whereClause,null,null,null,null);
            if(query.getCount()>0)
            {
                query.moveToFirst();
                // The tail of Source from UPP onward is kept, with this app's type-and-version and
                // device id put in front; for example, OLDUPP0007 becomes the two prefixes
                // followed by UPP0007. The Source column keeps the incoming value, and only
                // UpdatedSource gets the rebuilt one. A Source without UPP makes indexOf return
                // -1, substring throw, and the method return 0.
                Source= Constants.APP_TYPE_AND_VERSION+Constants.APP_DEVICE_ID+Source.substring(Source.indexOf("UPP"),Source.length());
                cv.put("UpdatedSource", Source);
                cv.put("UpdatedDate", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date()));
                result = mSqliteDb.update("UserProfilePicture", cv, whereClause, null);

            }
            else
            {
                query.moveToFirst();
                // insert returns a long row id, which is narrowed to int here.
                result = (int)mSqliteDb.insert("UserProfilePicture", null, cv);
            }

        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            log.error(TAG + ":insertUserProfilePicture",ex);
        }
        finally{
            if(query!=null && !query.isClosed())
                query.close();
            DatabaseManager.getInstance().closeDatabase();
        }

        return result;
    }

    /**
     * Marks the user's picture row deleted instead of removing it. IsDeleted goes to 1 with fresh
     * UpdatedDate, GlobalTime and UpdatedSource values; ImageData and CreatedDate are written back
     * from the object, and ImageBlob is left unchanged. Returns the updated row count, or 0 on any
     * error.
     */
    public int deleteProfileimagebyUser(UserProfilePicture userProfilePicture) {

        try
        {

           // UpdatedSource is rebuilt as in insertUserprofilepicture, from this device's prefixes
           // plus the Source from UPP onward; a Source without UPP throws and ends in 0.
           int updatedSourceId = userProfilePicture.getSource().indexOf("UPP");
            String Source =Constants.APP_TYPE_AND_VERSION + Constants.APP_DEVICE_ID;
            Source += userProfilePicture.getSource()
                    .substring(updatedSourceId,
                            userProfilePicture.getSource().length());
            Date currentDate = new Date();
            String updatedDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(currentDate);
            SimpleDateFormat formatterSource = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
            formatterSource.setTimeZone(TimeZone.getTimeZone("UTC"));
            String globalTime = formatterSource.format(currentDate);
            userProfilePicture.setUpdatedDate(updatedDate);
            userProfilePicture.setGlobalTime(globalTime);

            ContentValues cv = new ContentValues();
            cv.put("UserId", userProfilePicture.getUserId());
            cv.put("ImageData", userProfilePicture.getImageData());
            cv.put("CreatedDate", userProfilePicture.getCreatedDate());
            cv.put("IsDeleted", 1);
            cv.put("UpdatedDate",userProfilePicture.getUpdatedDate());
            cv.put("GlobalTime",userProfilePicture.getGlobalTime());
            cv.put("UpdatedSource", Source);

            SQLiteDatabase mSqliteDb = DatabaseManager.getInstance().openDatabase();

            String[] selectionArgs={"ImageData" };

            String whereClause = "UserId=" + userProfilePicture.getUserId();
            // Returning inside try still runs finally, so the connection is handed back after the
            // update.
            return mSqliteDb.update("UserProfilePicture", cv, whereClause, null);

        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            log.error(TAG + ":insertUserProfilePicture",ex);
        }
        finally{
            DatabaseManager.getInstance().closeDatabase();
        }

        return 0;
    }


    /**
     * Returns the ImageData text of the user's first row not marked deleted, or the empty string
     * when there is none or the query fails; a NULL column comes back as null.
     */
    public String getUserProfilePicbyUserId(int UserId) {
        Cursor cursor=null;
        String userpic="";
        SQLiteDatabase mSqliteDb = DatabaseManager.getInstance().openDatabase();

        String [] columns={"ImageData"};
        String whereClause = "UserId=" + UserId + " AND IsDeleted=0";
        try
        {
            cursor=mSqliteDb.query("UserProfilePicture",columns,whereClause, null, null, null, null);
            if (cursor != null )
            {
                if(cursor.getCount() > 0 )
                {
                    cursor.moveToFirst();
                    if (!cursor.isAfterLast())
                    {
                        userpic = cursor.getString(cursor.getColumnIndex(columns[0]));
                    }
                }

            }
            if (cursor != null)
            {
                cursor.close();
            }

        }
        catch(Exception ex)
        {
            ex.printStackTrace();
            log.error(TAG + ":insertUserProfilePicture",ex);
        }
        finally
        {
            DatabaseManager.getInstance().closeDatabase();
        }
        return userpic;
    }

    /**
     * Same lookup for the raw ImageBlob bytes; gives null when the user has no row that is not
     * marked deleted.
     */
    public byte[] getUserProfilePicbyUserBlod(int userId) {
        byte[] userpic = null;

        SQLiteDatabase mSqliteDb = DatabaseManager.getInstance().openDatabase();

        String[] columns = {"ImageBlob"};
        String whereClause = "UserId=" + userId + " AND IsDeleted=0";
        Cursor cursor = mSqliteDb.query("UserProfilePicture", columns, whereClause, null, null, null, null);

        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            if (!cursor.isAfterLast())
                userpic = cursor.getBlob(cursor.getColumnIndex("ImageBlob"));
        }
        cursor.close();
        DatabaseManager.getInstance().closeDatabase();

        return userpic;

    }

           /**
            * Loads every column of the user's first picture row into a new UserProfilePicture. A
            * row marked deleted is included, because no IsDeleted filter is applied. With no row,
            * or on an error, the result is a freshly constructed object with nothing set, never
            * null.
            */
           public UserProfilePicture geUserProfilePictureDataForUser(int userId){
            UserProfilePicture userProfilePictureData  = new UserProfilePicture();
            try {

                SQLiteDatabase databaseManager = DatabaseManager.getInstance().openDatabase();

                String sql="SELECT * FROM UserProfilePicture where UserId = %d";
                String queryString = String.format(sql,userId);
                Cursor userProfilePictureCursor = databaseManager.rawQuery(queryString, null);
                if (userProfilePictureCursor != null && userProfilePictureCursor.getCount() > 0) {
                    userProfilePictureCursor.moveToFirst();
                    userProfilePictureData.setUserProfilePictureId(userProfilePictureCursor.getInt(userProfilePictureCursor.getColumnIndex(
                            "UserProfilePictureId")));
                    userProfilePictureData.setUserId(userProfilePictureCursor.getInt(userProfilePictureCursor.getColumnIndex(
                            "UserId")));
                    userProfilePictureData.setImageBlob(userProfilePictureCursor.getBlob(userProfilePictureCursor.getColumnIndex(
                            "ImageBlob")));
                    userProfilePictureData.setImageData(userProfilePictureCursor.getString(userProfilePictureCursor.getColumnIndex(
                            "ImageData")));
                    // IsDeleted is stored as an integer, and any value above 0 reads as deleted.
                    userProfilePictureData.setDeleted(userProfilePictureCursor.getInt(userProfilePictureCursor.getColumnIndex(
                            "IsDeleted")) > 0 ? true : false);
                    userProfilePictureData.setDeletedDate(userProfilePictureCursor.getString(userProfilePictureCursor.getColumnIndex(
                            "DeletedDate")));
                    userProfilePictureData.setCreatedDate(userProfilePictureCursor.getString(userProfilePictureCursor.getColumnIndex(
                            "CreatedDate")));
                    userProfilePictureData.setUpdatedDate(userProfilePictureCursor.getString(userProfilePictureCursor.getColumnIndex(
                            "UpdatedDate")));
                    userProfilePictureData.setGlobalTime(userProfilePictureCursor.getString(userProfilePictureCursor.getColumnIndex(
                            "GlobalTime")));
                    userProfilePictureData.setSource(userProfilePictureCursor.getString(userProfilePictureCursor.getColumnIndex(
                            "Source")));
                    userProfilePictureData.setUpdatedSource(userProfilePictureCursor.getString(userProfilePictureCursor.getColumnIndex(
                            "UpdatedSource")));
                }
                if (userProfilePictureCursor != null && !userProfilePictureCursor.isClosed()) {
                    userProfilePictureCursor.close();
                }

            } catch (Exception ex) {
                log.error(TAG + ":geUserProfilePictureForUser", ex);
            } finally {
                DatabaseManager.getInstance().closeDatabase();
            }

        return userProfilePictureData;
    }

    /**
     * Inserts a new picture row whose Source is the app prefix, the device id, UPP and
     * Utilities.getRecordNumber applied to the current largest UserProfilePictureId. The same
     * CreatedDate, GlobalTime and Source are copied into Constants.currentUserProfilePicture, so
     * the in-memory current picture matches the stored row. Returns the new row id narrowed to
     * int, or 0 on an error.
     */
    public int insertUserProfilePictureForHC(UserProfilePicture userProfilePicture) {

        long result=0;
        try
        {

            String userprofilepictureNumber;

            SQLiteDatabase mSqliteDb = DatabaseManager.getInstance().openDatabase();

            // getUserProfilePicMaxCount opens and closes the database itself while this method's
            // own connection is open. The maximum is read before the new row exists, so it
            // reflects only rows already stored.
            String userprofilepictureId=Utilities.getRecordNumber(getUserProfilePicMaxCount());
            userprofilepictureNumber=Constants.APP_TYPE_AND_VERSION + Constants.APP_DEVICE_ID + "UPP"+userprofilepictureId;

            Date currentDate = new Date();
            String createdDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(currentDate);
            SimpleDateFormat formatterSource = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
            formatterSource.setTimeZone(TimeZone.getTimeZone("UTC"));
            String globalTime = formatterSource.format(currentDate);
            userProfilePicture.setCreatedDate(createdDate);
            userProfilePicture.setGlobalTime(globalTime);

            userProfilePicture.setSource(userprofilepictureNumber);
            Constants.currentUserProfilePicture.setCreatedDate(createdDate);
            Constants.currentUserProfilePicture.setGlobalTime(globalTime);

            Constants.currentUserProfilePicture.setSource(userprofilepictureNumber);

            ContentValues cv = new ContentValues();
            cv.put("UserId", userProfilePicture.getUserId());
            cv.put("ImageBlob", userProfilePicture.getImageBlob());
            cv.put("ImageData", userProfilePicture.getImageData());
            // IsDeleted, DeletedDate, UpdatedDate and UpdatedSource come straight from the
            // caller's object, so whatever it holds is stored as is.
            cv.put("IsDeleted", userProfilePicture.isDeleted());
            cv.put("DeletedDate", userProfilePicture.getDeletedDate());
            cv.put("CreatedDate", userProfilePicture.getCreatedDate());
            cv.put("UpdatedDate", userProfilePicture.getUpdatedDate());
            cv.put("GlobalTime", userProfilePicture.getGlobalTime());
            cv.put("Source", userProfilePicture.getSource());
            cv.put("UpdatedSource", userProfilePicture.getUpdatedSource());


            result = mSqliteDb.insert("UserProfilePicture", null, cv);

        } catch (Exception ex) {
            ex.printStackTrace();
            log.error(TAG + ":insertUserProfilePictureForHC", ex);
        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }


        return(int)result;

    }

    /**
     * Returns the largest UserProfilePictureId, read from the single aggregate row of the query,
     * or 0 on an error.
     */
    public int getUserProfilePicMaxCount() {
        int iCount = 0;
        Cursor cursor = null;
        try
        {
            SQLiteDatabase mSqliteDb = DatabaseManager.getInstance().openDatabase();
            cursor = mSqliteDb.rawQuery("select max(UserProfilePictureId) from UserProfilePicture",null);
            if(cursor!=null)
            {
                cursor.moveToFirst();
                iCount=cursor.getInt(0);
            }
            if(cursor!=null&&!cursor.isClosed())
                cursor.close();

        }
        catch (Exception ex)
        {
            log.error(TAG + ":getUserProfilePicMaxCount",ex);
        }
        finally
        {
            DatabaseManager.getInstance().closeDatabase();
        }
        return iCount;
    }


    /**
     * Updates the picture bytes and timestamps of the row for Constants.USER_ID, the current user,
     * not the user id held in the object. The rebuilt UpdatedSource and new dates are set on the
     * object and mirrored into Constants.currentUserProfilePicture before the update. When at
     * least one row changed, the stored row is queued for sync. Returns the changed row count, or
     * 0 on an error.
     */
    public int updateUserProfilePictureForHC(UserProfilePicture userProfilePicture) {
        int result=0;
        try
        {

            // A Source without UPP throws here, so the method returns 0 before anything is written
            // or mirrored.
            int updatedSourceId = userProfilePicture.getSource().indexOf("UPP");
            String Source =Constants.APP_TYPE_AND_VERSION + Constants.APP_DEVICE_ID;
            Source += userProfilePicture.getSource()
                    .substring(updatedSourceId,
                            userProfilePicture.getSource().length());
            Date currentDate = new Date();
            String updatedDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(currentDate);
            SimpleDateFormat formatterSource = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
            formatterSource.setTimeZone(TimeZone.getTimeZone("UTC"));
            String globalTime = formatterSource.format(currentDate);
            userProfilePicture.setUpdatedDate(updatedDate);
            userProfilePicture.setGlobalTime(globalTime);
            userProfilePicture.setUpdatedSource(Source);
            Constants.currentUserProfilePicture.setUpdatedDate(userProfilePicture.getUpdatedDate());
            Constants.currentUserProfilePicture.setGlobalTime(userProfilePicture.getGlobalTime());
            Constants.currentUserProfilePicture.setUpdatedSource(userProfilePicture.getUpdatedSource());
            ContentValues cv = new ContentValues();
            cv.put("ImageBlob", userProfilePicture.getImageBlob());
            cv.put("ImageData", userProfilePicture.getImageData());
            cv.put("UpdatedDate", userProfilePicture.getUpdatedDate());
            cv.put("GlobalTime", userProfilePicture.getGlobalTime());
            cv.put("UpdatedSource", userProfilePicture.getUpdatedSource());

            SQLiteDatabase mSqliteDb = DatabaseManager.getInstance().openDatabase();

            String  whereClause= "UserId=" + Constants.USER_ID;
            result=mSqliteDb.update("UserProfilePicture",cv,whereClause,null);
            if(result>0)
            {
                // Runs after the update so the queued JSON holds the new values. It opens its own
                // connection before this method's connection is released in finally.
                insertUserProfilePictureHistory(Constants.USER_ID);
            }


        } catch (Exception ex) {
            ex.printStackTrace();
            log.error(TAG + ":updateUserProfilePictureForHC", ex);
        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }



        return result;

    }

    /**
     * Reads all picture rows of userId, serialises them with getJSONStringForProfilePic without
     * the blob, and adds one SynchronizationQueue row tagged with TableName UserProfilePicture.
     * The queue row's UserId is Constants.USER_ID, not the argument. When the user has no row the
     * JSON is null, so RecordData is stored as NULL.
     */
    public void insertUserProfilePictureHistory(int userId) {

        SQLiteDatabase mSqliteDb = DatabaseManager.getInstance().openDatabase();

        String sql="SELECT * FROM UserProfilePicture where UserId = %d";
        // With %d, String.format accepts only an integer argument, so the id enters the SQL as
        // digits.
        String queryString = String.format(sql,userId);
        Cursor userProfilePictureCursor = mSqliteDb.rawQuery(queryString, null);
        String jsonData = CommonDataHelper.getJSONStringForProfilePic(mContext, userProfilePictureCursor);
        ContentValues cv = new ContentValues();
        cv.put("UserId", Constants.USER_ID);
        cv.put("TableName", "UserProfilePicture");
        cv.put("RecordData", jsonData);
        mSqliteDb.insert("SynchronizationQueue", null, cv);
        userProfilePictureCursor.close();
        DatabaseManager.getInstance().closeDatabase();

    }

      /**
       * Queues a row the same way as insertUserProfilePictureHistory, but selects it by
       * UserProfilePictureId. An id with no row queues a NULL RecordData.
       */
      public void manageHistory(int updateProfilepictureId) {
        SQLiteDatabase mSqliteDb = DatabaseManager.getInstance().openDatabase();
        String query="Select * from UserProfilePicture Where UserProfilePictureId=" + updateProfilepictureId;

        Cursor cursor=mSqliteDb.rawQuery(query,null);
        String jsonData = CommonDataHelper.getJSONStringForProfilePic(mContext,cursor);
        ContentValues cv = new ContentValues();
        cv.put("UserId", Constants.USER_ID);
        cv.put("TableName", "UserProfilePicture");
        cv.put("RecordData", jsonData);
        mSqliteDb.insert("SynchronizationQueue", null, cv);
        cursor.close();
          DatabaseManager.getInstance().closeDatabase();
    }


    /**
     * Returns the UserProfilePictureId of the user's first row not marked deleted. It returns 0
     * when there is no such row or on an error, so 0 also means the user has no picture.
     */
    public int getUserProfilePicIdbyUserId(int UserId) {
        int userpictureid=0;
        Cursor cursor=null;
        SQLiteDatabase mSqliteDb = DatabaseManager.getInstance().openDatabase();

        String [] columns={"UserProfilePictureId"};
        String whereClause = "UserId=" + UserId + " AND IsDeleted=0";
        try
        {
            cursor=mSqliteDb.query("UserProfilePicture",columns,whereClause, null, null, null, null);
            if (cursor != null )
            {
                if(cursor.getCount() > 0 )
                {
                    cursor.moveToFirst();
                    if (!cursor.isAfterLast())
                    {
                        userpictureid = cursor.getInt(cursor.getColumnIndex(columns[0]));
                    }
                }

            }
            if (cursor != null)
            {
                cursor.close();
            }

        }
        catch(Exception ex)
        {
            ex.printStackTrace();
            log.error(TAG + ":getUserProfilePicIdbyUserId",ex);
        }
        finally
        {
            DatabaseManager.getInstance().closeDatabase();
        }
        return userpictureid;
    }


    /**
     * Flags mg/dL readings outside 20 to 630 inclusive: 20 and 630 give 0, while 19 and 631 give
     * 1. Only the SugarLevel_mgdl branches of the JSON builders call it.
     */
    private static int isInvalidValue(int iSugarLevel){
        if(iSugarLevel >= 20 && iSugarLevel <= 630){
            return 0;
        }
        return 1;
    }
}
