/*
 * Stores and loads per-user settings rows (activity sensor, water, weight, glucose, device,
 * general and sync settings) in a SQLCipher database reached through DatabaseManager, with each
 * access between an openDatabase and a closeDatabase call. Local edits stamp a device-time
 * UpdatedDate, a UTC GlobalTime and an UpdatedSource, and raise a revision counter. They also copy
 * these stamps onto the shared Constants.currentUser* objects. When an update changes at least one
 * row, a JSON snapshot of the row goes into SynchronizationQueue. The *ForSync methods instead
 * write server values matched by Source and queue nothing. Device settings keep nested objects as
 * Gson JSON with escaped quotes, which the readers unescape before parsing.
 */
package com.obbetia.connect.healthmanager.data.datahelper;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;

import com.dalnenor.bleapi.ASAlarm;
import com.obbetia.connect.healthmanager.core.json.ASAlarmForSAS80;
import com.dalnenor.bleapi.ASAlarmTime;
import com.obbetia.connect.healthmanager.core.json.ASAutoSleepForSAS80;
import com.obbetia.connect.healthmanager.core.json.ASDeviceDisplaySetting;
import com.obbetia.connect.healthmanager.core.json.ASDeviceSettings;
import com.obbetia.connect.healthmanager.core.json.ASDeviceSettingsForSync;
import com.obbetia.connect.healthmanager.core.json.ASIncomingCallPaging;
import com.obbetia.connect.healthmanager.core.json.ASUnreadMessageEmail;
import com.obbetia.connect.healthmanager.core.json.ActivitySensorSettings;
import com.obbetia.connect.healthmanager.core.json.GlucoseSettings;
import com.obbetia.connect.healthmanager.core.json.HeartRate;
import com.obbetia.connect.healthmanager.core.json.MoveAlarm;
import com.obbetia.connect.healthmanager.core.json.Settings;
import com.obbetia.connect.healthmanager.core.json.UserSynchronizationSettings;
import com.obbetia.connect.healthmanager.core.json.WaterSettings;
import com.obbetia.connect.healthmanager.core.json.WeightSettings;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.core.util.Enumeration;
import com.obbetia.connect.healthmanager.core.util.Utilities;
import com.google.gson.Gson;
import com.gardedex.connect.HealthForYou.logger.Logger;
import com.gardedex.connect.HealthForYou.logger.LoggerFactory;
import com.gardedex.connect.HealthForYou.logger.dbmanager.DatabaseManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

/**
 * Each instance keeps the Context it was built with. The history methods pass that Context to
 * CommonDataHelper.getJSONString, so the helper needs a live Context for as long as it writes.
 */
public class SettingsDataHelper {
    /**
     * Shared by all instances. Every logged error is prefixed with TAG and the method name, so log
     * lines can be traced back to the method that failed.
     */
    private final static Logger log = LoggerFactory.getLogger(SettingsDataHelper.class);
    private static final String TAG = "SettingsDataHelper";
    private int waterSettingsMaxCount;
    /**
     * Passed to CommonDataHelper.getJSONString when a snapshot is serialized for the sync queue.
     * It is also used once in the constructor to open the preferences file.
     */
    private Context context = null;
    /**
     * Opened in the constructor from a private SharedPreferences file named "isDeviceSAS80", so
     * the preferences file exists as soon as the helper does.
     */
    private SharedPreferences sharedPreferencesForAlarm = null;
    /**
     * The Context must not be null, because getSharedPreferences is called on it at once. A null
     * Context throws here, before any database work can happen.
     */
    public SettingsDataHelper(Context _context) {
        context = _context;
        sharedPreferencesForAlarm = context.getSharedPreferences("isDeviceSAS80", Context.MODE_PRIVATE);
    }

    /**
     * Returns a new ActivitySensorSettings filled from the first ASSettings row of the user. If no
     * row matches or the query throws, the object comes back with its default field values.
     * Callers can tell a miss only from the zero or default ASSettingsID.
     */
    public ActivitySensorSettings getActivitySensorSettingsForUser(int userid) {
        ActivitySensorSettings objActivitySensorSetting = new ActivitySensorSettings();
        try {
            SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
            // userid is put in with %d, so only an integer ever reaches the SQL text. Every column
            // is selected, and the mapping below looks each one up by name.
            Cursor cursor = db.rawQuery(String.format("SELECT * FROM ASSettings where UserId = %d", userid), null);
            // An empty cursor skips the mapping entirely. The object then keeps whatever values
            // its constructor gives.
            if (cursor != null && cursor.getCount() > 0) {
                // moveToFirst plus the break at the end means the body runs exactly once. If a
                // user has several ASSettings rows, only the first one returned is mapped.
                while (cursor.moveToFirst()) {
                    objActivitySensorSetting.setASSettingsID(cursor.getInt(cursor.getColumnIndex("ASSettingsID")));
                    objActivitySensorSetting.setUserId(cursor.getInt(cursor.getColumnIndex("UserId")));
                    objActivitySensorSetting.setGoalSteps(cursor.getInt(cursor.getColumnIndex("GoalSteps")));
                    // The weights are read as floats, while the stride columns just below are read
                    // as ints. A stored 70.5 kg keeps its fraction here, but a fractional stride
                    // would be cut down to a whole number.
                    objActivitySensorSetting.setWeightPound(cursor.getFloat(cursor.getColumnIndex("WeightPound")));
                    objActivitySensorSetting.setWeightKg(cursor.getFloat(cursor.getColumnIndex("WeightKg")));
                    objActivitySensorSetting.setStrideWalkCM(cursor.getInt(cursor.getColumnIndex("StrideWalkCm")));
                    objActivitySensorSetting.setStrideWalkFt(cursor.getInt(cursor.getColumnIndex("StrideWalkFt")));
                    objActivitySensorSetting.setStrideWalkInch(cursor.getInt(cursor.getColumnIndex("StrideWalkInch")));
                    objActivitySensorSetting.setStrideRunCM(cursor.getInt(cursor.getColumnIndex("StrideRunCm")));
                    objActivitySensorSetting.setStrideRunFt(cursor.getInt(cursor.getColumnIndex("StrideRunFt")));
                    objActivitySensorSetting.setStrideRunInch(cursor.getInt(cursor.getColumnIndex("StrideRunInch")));
                    objActivitySensorSetting.setCreatedDate(cursor.getString(cursor.getColumnIndex("CreatedDate")));
                    objActivitySensorSetting.setUpdatedDate(cursor.getString(cursor.getColumnIndex("UpdatedDate")));
                    objActivitySensorSetting.setRevision(cursor.getInt(cursor.getColumnIndex("Revision")));
                    objActivitySensorSetting.setDeletedDate(cursor.getString(cursor.getColumnIndex("DeletedDate")));
                    // Stored flags become booleans with a greater-than-zero test, so 0 maps to
                    // false and any positive value maps to true.
                    objActivitySensorSetting.setIsDeleted(cursor.getInt(cursor.getColumnIndex("IsDeleted")) > 0);
                    objActivitySensorSetting.setGlobalTime(cursor.getString(cursor.getColumnIndex("GlobalTime")));
                    objActivitySensorSetting.setIsNewRecord(cursor.getInt(cursor.getColumnIndex("IsNewRecord")) > 0);
                    objActivitySensorSetting.setSource(cursor.getString(cursor.getColumnIndex("Source")));
                    objActivitySensorSetting.setUpdatedSource(cursor.getString(cursor.getColumnIndex("UpdatedSource")));
                    objActivitySensorSetting.setGoalUnit(cursor.getInt(cursor.getColumnIndex("GoalUnit")));

                    objActivitySensorSetting.setGoalSleep(cursor.getInt(cursor.getColumnIndex("GoalSleep")));
                    objActivitySensorSetting.setAlarmStatus(cursor.getInt(cursor.getColumnIndex("AlarmStatus")) > 0);
                    objActivitySensorSetting.setAlarmHour(cursor.getInt(cursor.getColumnIndex("AlarmHour")));
                    objActivitySensorSetting.setAlarmMinute(cursor.getInt(cursor.getColumnIndex("AlarmMinute")));
                    // MACAddress is read back as stored. Some writers in this class store an empty
                    // string here and migrateData clears it, so callers should expect "" as well
                    // as a real address.
                    objActivitySensorSetting.setMacAddress(cursor.getString(cursor.getColumnIndex("MACAddress")));
                    objActivitySensorSetting.setOver100PctGoal(cursor.getInt(cursor.getColumnIndex("Over100PctGoal")) > 0);
                    objActivitySensorSetting.setCalorieBurnedPerStep(cursor.getInt(cursor.getColumnIndex("CalorieBurnedPerStep")));
                    objActivitySensorSetting.setBMR(cursor.getInt(cursor.getColumnIndex("BMR")));
                    objActivitySensorSetting.setCalorieGoal(cursor.getInt(cursor.getColumnIndex("CalorieGoal")));
                    break;
                }

            }
            // The cursor is closed on the normal path before the finally block releases the
            // database.
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        } catch (Exception e) {
            log.error( TAG + ":getActivitySensorSettingsForUser", e);
        } finally {
            // Runs on the success path and after a caught exception, so this openDatabase is
            // matched with one closeDatabase.
            DatabaseManager.getInstance().closeDatabase();
        }
        return objActivitySensorSetting;
    }

    /**
     * Same single-row pattern as the activity sensor reader, applied to the WaterSettings table.
     * It returns a default WaterSettings when the user has no row.
     */
    public WaterSettings getWaterSettingsForUser(int userid) {
        WaterSettings objwaterSetting = new WaterSettings();
        try {
            SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
            Cursor cursor = db.rawQuery(String.format("SELECT * FROM WaterSettings where UserId = %d", userid), null);
            if (cursor != null && cursor.getCount() > 0) {
                // Only the first matching row is mapped, because the break below ends the loop
                // after one pass.
                while (cursor.moveToFirst()) {
                    objwaterSetting.setWaterSettingsID(cursor.getInt(cursor.getColumnIndex("WaterSettingsID")));
                    objwaterSetting.setUserId(cursor.getInt(cursor.getColumnIndex("UserId")));
                    objwaterSetting.setTargetWater(cursor.getInt(cursor.getColumnIndex("TargetWater")));
                    // The target is read from the cursor a second time, only to log it. The logged
                    // value is the same one just passed to setTargetWater.
                    log.debug( "setTargetWater", String.valueOf(cursor.getInt(cursor.getColumnIndex("TargetWater"))));
                    objwaterSetting.setCreatedDate(cursor.getString(cursor.getColumnIndex("CreatedDate")));
                    objwaterSetting.setUpdatedDate(cursor.getString(cursor.getColumnIndex("UpdatedDate")));
                    objwaterSetting.setRevision(cursor.getInt(cursor.getColumnIndex("Revision")));
                    objwaterSetting.setDeletedDate(cursor.getString(cursor.getColumnIndex("DeletedDate")));
                    objwaterSetting.setIsDeleted(cursor.getInt(cursor.getColumnIndex("IsDeleted")) > 0);
                    objwaterSetting.setGlobalTime(cursor.getString(cursor.getColumnIndex("GlobalTime")));
                    objwaterSetting.setIsNewRecord(cursor.getInt(cursor.getColumnIndex("IsNewRecord")) > 0);
                    objwaterSetting.setSource(cursor.getString(cursor.getColumnIndex("Source")));
                    objwaterSetting.setUpdatedSource(cursor.getString(cursor.getColumnIndex("UpdatedSource")));
                    break;
                }
            }
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        } catch (Exception e) {
            log.error( TAG + ":getWaterSettingsForUser", e);
        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }
        return objwaterSetting;
    }

    /**
     * Reads the first WeightSettings row of the user into a new object. Both target weights are
     * kept as floats, in kilograms and in pounds.
     */
    public WeightSettings getWeightSettingsForUser(int userid) {
        WeightSettings objweightSetting = new WeightSettings();
        try {
            SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
            Cursor cursor = db.rawQuery(String.format("SELECT * FROM WeightSettings where UserId = %d", userid), null);
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToFirst()) {
                    objweightSetting.setWeightSettingsID(cursor.getInt(cursor.getColumnIndex("WeightSettingsID")));
                    objweightSetting.setUserId(cursor.getInt(cursor.getColumnIndex("UserId")));
                    // Both units are stored and read on their own. Nothing here converts between
                    // kilograms and pounds, so the two values are only as consistent as the writer
                    // made them.
                    objweightSetting.setTargetWeightKG(cursor.getFloat(cursor.getColumnIndex("TargetWeightKg")));
                    objweightSetting.setTargetWeightLB(cursor.getFloat(cursor.getColumnIndex("TargetWeightLb")));
                    objweightSetting.setCreatedDate(cursor.getString(cursor.getColumnIndex("CreatedDate")));
                    objweightSetting.setUpdatedDate(cursor.getString(cursor.getColumnIndex("UpdatedDate")));
                    objweightSetting.setRevision(cursor.getInt(cursor.getColumnIndex("Revision")));
                    objweightSetting.setDeletedDate(cursor.getString(cursor.getColumnIndex("DeletedDate")));
                    objweightSetting.setIsDeleted(cursor.getInt(cursor.getColumnIndex("IsDeleted")) > 0);
                    objweightSetting.setGlobalTime(cursor.getString(cursor.getColumnIndex("GlobalTime")));
                    objweightSetting.setIsNewRecord(cursor.getInt(cursor.getColumnIndex("IsNewRecord")) > 0);
                    objweightSetting.setSource(cursor.getString(cursor.getColumnIndex("Source")));
                    objweightSetting.setUpdatedSource(cursor.getString(cursor.getColumnIndex("UpdatedSource")));
                    break;
                }
            }
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        } catch (Exception e) {
            log.error( TAG + ":getWeightSettingsForUser", e);
        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }
        return objweightSetting;
    }

    /**
     * Looks up an ASSettings row by its primary key rather than by user. The mapping is the same
     * column-by-column mapping as getActivitySensorSettingsForUser, so a new column has to be
     * added in both places.
     */
    public ActivitySensorSettings getActivitySensorSettingsBySettingId(int settingId) {
        ActivitySensorSettings objActivitySensorSetting = new ActivitySensorSettings();
        try {
            SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
            Cursor cursor = db.rawQuery(String.format("SELECT * FROM ASSettings where ASSettingsID = %d", settingId), null);
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToFirst()) {
                    objActivitySensorSetting.setASSettingsID(cursor.getInt(cursor.getColumnIndex("ASSettingsID")));
                    objActivitySensorSetting.setUserId(cursor.getInt(cursor.getColumnIndex("UserId")));
                    objActivitySensorSetting.setGoalSteps(cursor.getInt(cursor.getColumnIndex("GoalSteps")));
                    objActivitySensorSetting.setWeightPound(cursor.getFloat(cursor.getColumnIndex("WeightPound")));
                    objActivitySensorSetting.setWeightKg(cursor.getFloat(cursor.getColumnIndex("WeightKg")));
                    objActivitySensorSetting.setStrideWalkCM(cursor.getInt(cursor.getColumnIndex("StrideWalkCm")));
                    objActivitySensorSetting.setStrideWalkFt(cursor.getInt(cursor.getColumnIndex("StrideWalkFt")));
                    objActivitySensorSetting.setStrideWalkInch(cursor.getInt(cursor.getColumnIndex("StrideWalkInch")));
                    objActivitySensorSetting.setStrideRunCM(cursor.getInt(cursor.getColumnIndex("StrideRunCm")));
                    objActivitySensorSetting.setStrideRunFt(cursor.getInt(cursor.getColumnIndex("StrideRunFt")));
                    objActivitySensorSetting.setStrideRunInch(cursor.getInt(cursor.getColumnIndex("StrideRunInch")));
                    objActivitySensorSetting.setCreatedDate(cursor.getString(cursor.getColumnIndex("CreatedDate")));
                    objActivitySensorSetting.setUpdatedDate(cursor.getString(cursor.getColumnIndex("UpdatedDate")));
                    objActivitySensorSetting.setRevision(cursor.getInt(cursor.getColumnIndex("Revision")));
                    objActivitySensorSetting.setDeletedDate(cursor.getString(cursor.getColumnIndex("DeletedDate")));
                    objActivitySensorSetting.setIsDeleted(cursor.getInt(cursor.getColumnIndex("IsDeleted")) > 0);
                    objActivitySensorSetting.setGlobalTime(cursor.getString(cursor.getColumnIndex("GlobalTime")));
                    objActivitySensorSetting.setIsNewRecord(cursor.getInt(cursor.getColumnIndex("IsNewRecord")) > 0);
                    objActivitySensorSetting.setSource(cursor.getString(cursor.getColumnIndex("Source")));
                    objActivitySensorSetting.setUpdatedSource(cursor.getString(cursor.getColumnIndex("UpdatedSource")));
                    objActivitySensorSetting.setGoalUnit(cursor.getInt(cursor.getColumnIndex("GoalUnit")));

                    objActivitySensorSetting.setGoalSleep(cursor.getInt(cursor.getColumnIndex("GoalSleep")));
                    objActivitySensorSetting.setAlarmStatus(cursor.getInt(cursor.getColumnIndex("AlarmStatus")) > 0);
                    objActivitySensorSetting.setAlarmHour(cursor.getInt(cursor.getColumnIndex("AlarmHour")));
                    objActivitySensorSetting.setAlarmMinute(cursor.getInt(cursor.getColumnIndex("AlarmMinute")));
                    objActivitySensorSetting.setMacAddress(cursor.getString(cursor.getColumnIndex("MACAddress")));
                    objActivitySensorSetting.setOver100PctGoal(cursor.getInt(cursor.getColumnIndex("Over100PctGoal")) > 0);
                    objActivitySensorSetting.setCalorieBurnedPerStep(cursor.getInt(cursor.getColumnIndex("CalorieBurnedPerStep")));
                    objActivitySensorSetting.setBMR(cursor.getInt(cursor.getColumnIndex("BMR")));
                    objActivitySensorSetting.setCalorieGoal(cursor.getInt(cursor.getColumnIndex("CalorieGoal")));
                    break;
                }
            }
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        } catch (Exception e) {
            log.error( TAG + ":getActivitySensorSettingsBySettingId", e);
        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }
        return objActivitySensorSetting;
    }

    /**
     * Inserts a new ASSettings row from the given object and returns the new row id. The return
     * value is the id that db.insert gives (-1 if the row was not inserted) or 0 if an exception
     * was thrown. The given object and Constants.currentUserActivitySensorSettings are both
     * changed before the insert.
     */
    public int insertASSettings(ActivitySensorSettings activitySensorSettings) {
        int i = 0;
        try {
            SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
            // In guest mode the app creates the sync metadata itself. Otherwise the caller's
            // CreatedDate, GlobalTime and Source are stored unchanged, and only the revision and
            // new-record flag are reset.
            if (Constants.IS_GUEST) {
                // The Source tag is the app type/version, the device id, the literal "ASS" and the
                // number that Utilities.getRecordNumber gives for the current highest
                // ASSettingsID. getASSettingsMaxCount opens and closes the database on its own,
                // inside this method's open/close span. Later updates keep everything from "ASS"
                // onward, so the tag marker must stay in the string.
                String sourceCol = Constants.APP_TYPE_AND_VERSION + Constants.APP_DEVICE_ID + "ASS" + Utilities.getRecordNumber(getASSettingsMaxCount());
                Date date = new Date();
                // CreatedDate uses device local time with a space separator, for example
                // "2020-03-01 16:05:09".
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                String createdDate = dateFormat.format(date);
                // GlobalTime is the same instant formatted in UTC with a 'T' separator. On a
                // device at UTC+2, the local time above becomes "2020-03-01T14:05:09".
                SimpleDateFormat globalFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
                globalFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                String globalTime = globalFormat.format(date);
                // Default value of revision is 1 -- in offline mode
                activitySensorSettings.setCreatedDate(createdDate);
                activitySensorSettings.setGlobalTime(globalTime);

                activitySensorSettings.setSource(sourceCol);

                // A guest record starts at revision 1 and is flagged as new, which marks it as
                // created on this device rather than received from a server.
                activitySensorSettings.setRevision(1);

                activitySensorSettings.setIsNewRecord(true);

                // set current as SAS objects
                Constants.currentUserActivitySensorSettings.setCreatedDate(createdDate);
                Constants.currentUserActivitySensorSettings.setGlobalTime(globalTime);
                Constants.currentUserActivitySensorSettings.setSource(sourceCol);
                Constants.currentUserActivitySensorSettings.setRevision(1);
                Constants.currentUserActivitySensorSettings.setIsNewRecord(true);

            } else { // For online user
                // Default value is zero- in online mode
                activitySensorSettings.setRevision(0);
                activitySensorSettings.setIsNewRecord(false);

                // set current as SAS objects
                Constants.currentUserActivitySensorSettings.setRevision(0);
                Constants.currentUserActivitySensorSettings.setIsNewRecord(false);

            }

            // The column names must match the ASSettings schema exactly. ASSettingsID is left out,
            // so the database assigns it, and IsDeleted and DeletedDate are not written.
            ContentValues values = new ContentValues();
            values.put("UserId", activitySensorSettings.getUserId());
            values.put("GoalSteps", activitySensorSettings.getGoalSteps());
            values.put("WeightPound", activitySensorSettings.getWeightPound());
            values.put("WeightKg", activitySensorSettings.getWeightKg());
            values.put("StrideWalkCm", activitySensorSettings.getStrideWalkCM());
            values.put("StrideWalkFt", activitySensorSettings.getStrideWalkFt());
            values.put("StrideWalkInch", activitySensorSettings.getStrideWalkInch());
            values.put("StrideRunCm", activitySensorSettings.getStrideRunCM());
            values.put("StrideRunFt", activitySensorSettings.getStrideRunFt());
            values.put("StrideRunInch", activitySensorSettings.getStrideRunInch());
            values.put("CreatedDate", activitySensorSettings.getCreatedDate());
            values.put("UpdatedDate", activitySensorSettings.getUpdatedDate());
            values.put("Revision", activitySensorSettings.getRevision());
            values.put("GlobalTime", activitySensorSettings.getGlobalTime());
            values.put("IsNewRecord", activitySensorSettings.getIsNewRecord());
            values.put("Source", activitySensorSettings.getSource());
            values.put("UpdatedSource", activitySensorSettings.getUpdatedSource());
            values.put("GoalUnit", activitySensorSettings.getGoalUnit());
            values.put("GoalSleep", activitySensorSettings.getGoalSleep());
            // Alarm state and MAC address are not taken from the object. Every row inserted
            // through this method gets alarm off, 00:00 and an empty MAC. insertASSettingsForHC is
            // the variant that keeps them.
            values.put("AlarmStatus", false);
            values.put("AlarmHour", 0);
            values.put("AlarmMinute", 0);
            values.put("MACAddress", "");
            values.put("Over100PctGoal", activitySensorSettings.getOver100PctGoal());
            values.put("CalorieBurnedPerStep", activitySensorSettings.getCalorieBurnedPerStep());
            values.put("BMR", activitySensorSettings.getBMR());
            values.put("CalorieGoal", activitySensorSettings.getCalorieGoal());

            // db.insert returns the new rowid, or -1 when the row could not be inserted. That
            // value is passed straight back to the caller.
            long id = db.insert("ASSettings", null, values);
            // The long rowid is narrowed to int for the return value.
            i = (int) id; // typecast
        } catch (Exception e) {
            e.printStackTrace();
            log.error( TAG + ":insertASSettings", e);
        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }
        return i;
    }

    /**
     * Same as insertASSettings except for the alarm columns. AlarmStatus, AlarmHour, AlarmMinute
     * and MACAddress are copied from the object instead of being forced to off, 0, 0 and "". The
     * guest and online branches and the return codes are the same.
     */
    public int insertASSettingsForHC(ActivitySensorSettings activitySensorSettings) {
        int i = 0;
        try {
            SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
            if (Constants.IS_GUEST) {
                // Guest Source tag built as in insertASSettings: prefix, "ASS" and the record
                // number for the current highest ASSettingsID.
                String sourceCol = Constants.APP_TYPE_AND_VERSION + Constants.APP_DEVICE_ID + "ASS" + Utilities.getRecordNumber(getASSettingsMaxCount());
                Date date = new Date();
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                String createdDate = dateFormat.format(date);
                SimpleDateFormat globalFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
                globalFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                String globalTime = globalFormat.format(date);
                // Default value of revision is 1 -- in offline mode
                activitySensorSettings.setCreatedDate(createdDate);
                activitySensorSettings.setGlobalTime(globalTime);

                activitySensorSettings.setSource(sourceCol);

                activitySensorSettings.setRevision(1);

                activitySensorSettings.setIsNewRecord(true);

                // set current as SAS objects
                Constants.currentUserActivitySensorSettings.setCreatedDate(createdDate);
                Constants.currentUserActivitySensorSettings.setGlobalTime(globalTime);
                Constants.currentUserActivitySensorSettings.setSource(sourceCol);
                Constants.currentUserActivitySensorSettings.setRevision(1);
                Constants.currentUserActivitySensorSettings.setIsNewRecord(true);

            } else { // For online user
                // Default value is zero- in online mode
                activitySensorSettings.setRevision(0);
                activitySensorSettings.setIsNewRecord(false);

                // set current as SAS objects
                Constants.currentUserActivitySensorSettings.setRevision(0);
                Constants.currentUserActivitySensorSettings.setIsNewRecord(false);

            }

            ContentValues values = new ContentValues();
            values.put("UserId", activitySensorSettings.getUserId());
            values.put("GoalSteps", activitySensorSettings.getGoalSteps());
            values.put("WeightPound", activitySensorSettings.getWeightPound());
            values.put("WeightKg", activitySensorSettings.getWeightKg());
            values.put("StrideWalkCm", activitySensorSettings.getStrideWalkCM());
            values.put("StrideWalkFt", activitySensorSettings.getStrideWalkFt());
            values.put("StrideWalkInch", activitySensorSettings.getStrideWalkInch());
            values.put("StrideRunCm", activitySensorSettings.getStrideRunCM());
            values.put("StrideRunFt", activitySensorSettings.getStrideRunFt());
            values.put("StrideRunInch", activitySensorSettings.getStrideRunInch());
            values.put("CreatedDate", activitySensorSettings.getCreatedDate());
            values.put("UpdatedDate", activitySensorSettings.getUpdatedDate());
            values.put("Revision", activitySensorSettings.getRevision());
            values.put("GlobalTime", activitySensorSettings.getGlobalTime());
            values.put("IsNewRecord", activitySensorSettings.getIsNewRecord());
            values.put("Source", activitySensorSettings.getSource());
            values.put("UpdatedSource", activitySensorSettings.getUpdatedSource());
            values.put("GoalUnit", activitySensorSettings.getGoalUnit());
            values.put("GoalSleep", activitySensorSettings.getGoalSleep());
            // These four columns are the only difference from insertASSettings. Here the alarm and
            // MAC values on the object are kept.
            values.put("AlarmStatus", activitySensorSettings.getAlarmStatus());
            values.put("AlarmHour", activitySensorSettings.getAlarmHour());
            values.put("AlarmMinute", activitySensorSettings.getAlarmMinute());
            values.put("MACAddress", activitySensorSettings.getMacAddress());
            values.put("Over100PctGoal", activitySensorSettings.getOver100PctGoal());
            values.put("CalorieBurnedPerStep", activitySensorSettings.getCalorieBurnedPerStep());
            values.put("BMR", activitySensorSettings.getBMR());
            values.put("CalorieGoal", activitySensorSettings.getCalorieGoal());

            long id = db.insert("ASSettings", null, values);
            i = (int) id; // typecast
        } catch (Exception e) {
            e.printStackTrace();
            log.error( TAG + ":insertASSettings", e);
        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }
        return i;
    }

    /**
     * Inserts a WaterSettings row and returns its rowid, -1 from db.insert, or 0 after an
     * exception. The given object and Constants.currentUserWaterSettings get the same guest or
     * online metadata that the ASSettings inserts use.
     */
    public int insertWaterSettingsForHFY(WaterSettings waterSettings) {
        int i = 0;
        try {
            SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
            if (Constants.IS_GUEST) {
                // The water Source tag uses "WTS" and the highest WaterSettingsID.
                // updateWaterSettingsForHFY later looks for "WTS" in this string.
                String sourceCol = Constants.APP_TYPE_AND_VERSION + Constants.APP_DEVICE_ID + "WTS" + Utilities.getRecordNumber(getWaterSettingsMaxCount());
                Date date = new Date();
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                String createdDate = dateFormat.format(date);
                SimpleDateFormat globalFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
                globalFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                String globalTime = globalFormat.format(date);
                // Default value of revision is 1 -- in offline mode
                waterSettings.setCreatedDate(createdDate);
                waterSettings.setGlobalTime(globalTime);

                waterSettings.setSource(sourceCol);

                waterSettings.setRevision(1);

                waterSettings.setIsNewRecord(true);

                // set current water settings object
                Constants.currentUserWaterSettings.setCreatedDate(createdDate);
                Constants.currentUserWaterSettings.setGlobalTime(globalTime);
                Constants.currentUserWaterSettings.setSource(sourceCol);
                Constants.currentUserWaterSettings.setRevision(1);
                Constants.currentUserWaterSettings.setIsNewRecord(true);

            } else { // For online user
                // Default value is zero- in online mode
                waterSettings.setRevision(0);
                waterSettings.setIsNewRecord(false);
                // For online users the target water is copied onto the shared current-user object
                // as well. That object then shows the value being inserted.
                waterSettings.setTargetWater(waterSettings.getTargetWater());

                // set current water settings object
                Constants.currentUserWaterSettings.setRevision(0);
                Constants.currentUserWaterSettings.setIsNewRecord(false);
                Constants.currentUserWaterSettings.setTargetWater(waterSettings.getTargetWater());

            }

            ContentValues values = new ContentValues();
            values.put("UserId", waterSettings.getUserId());
            values.put("TargetWater", waterSettings.getTargetWater());
            values.put("CreatedDate", waterSettings.getCreatedDate());
            values.put("UpdatedDate", waterSettings.getUpdatedDate());
            values.put("Revision", waterSettings.getRevision());
            // Unlike the ASSettings inserts, the water insert also stores the object's IsDeleted
            // flag.
            values.put("IsDeleted", waterSettings.getIsDeleted());
            values.put("GlobalTime", waterSettings.getGlobalTime());
            values.put("IsNewRecord", waterSettings.getIsNewRecord());
            values.put("Source", waterSettings.getSource());
            values.put("UpdatedSource", waterSettings.getUpdatedSource());

            long id = db.insert("WaterSettings", null, values);
            i = (int) id; // typecast
        } catch (Exception e) {
            e.printStackTrace();
            log.error( TAG + ":insertWaterSettings", e);
        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }
        return i;
    }

    /**
     * Inserts a WeightSettings row with the same guest and online handling as the other inserts,
     * and returns the rowid, -1 or 0 in the same way.
     */
    public int insertWeightSettingsForHC(WeightSettings weightSettings) {
        int i = 0;
        try {
            SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
            if (Constants.IS_GUEST) {
                // The weight Source tag uses "SCS" and the highest WeightSettingsID.
                // updateWeightSettingsForHC looks for "SCS" when it rebuilds UpdatedSource.
                String sourceCol = Constants.APP_TYPE_AND_VERSION + Constants.APP_DEVICE_ID + "SCS" + Utilities.getRecordNumber(getWeightSettingsMaxCount());
                Date date = new Date();
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                String createdDate = dateFormat.format(date);
                SimpleDateFormat globalFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
                globalFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                String globalTime = globalFormat.format(date);
                // Default value of revision is 1 -- in offline mode
                weightSettings.setCreatedDate(createdDate);
                weightSettings.setGlobalTime(globalTime);

                weightSettings.setSource(sourceCol);

                weightSettings.setRevision(1);

                weightSettings.setIsNewRecord(true);

                // set current weight settings object
                Constants.currentUserWeightSettings.setCreatedDate(createdDate);
                Constants.currentUserWeightSettings.setGlobalTime(globalTime);
                Constants.currentUserWeightSettings.setSource(sourceCol);
                Constants.currentUserWeightSettings.setRevision(1);
                Constants.currentUserWeightSettings.setIsNewRecord(true);

            } else { // For online user
                // Default value is zero- in online mode
                weightSettings.setRevision(0);
                weightSettings.setIsNewRecord(false);

                // set current weight settings object
                Constants.currentUserWeightSettings.setRevision(0);
                Constants.currentUserWeightSettings.setIsNewRecord(false);

            }

            // Both target weight units are written as given. IsDeleted is taken from the object,
            // as in the water insert.
            ContentValues values = new ContentValues();
            values.put("UserId", weightSettings.getUserId());
            values.put("TargetWeightKg", weightSettings.getTargetWeightKG());
            values.put("TargetWeightLb", weightSettings.getTargetWeightLB());
            values.put("CreatedDate", weightSettings.getCreatedDate());
            values.put("UpdatedDate", weightSettings.getUpdatedDate());
            values.put("Revision", weightSettings.getRevision());
            values.put("IsDeleted", weightSettings.getIsDeleted());
            values.put("GlobalTime", weightSettings.getGlobalTime());
            values.put("IsNewRecord", weightSettings.getIsNewRecord());
            values.put("Source", weightSettings.getSource());
            values.put("UpdatedSource", weightSettings.getUpdatedSource());

            long id = db.insert("WeightSettings", null, values);
            i = (int) id; // typecast
        } catch (Exception e) {
            e.printStackTrace();
            log.error( TAG + ":insertWeightSettings", e);
        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }
        return i;
    }

    /**
     * Serializes every ASSettings row of the user with CommonDataHelper.getJSONString and appends
     * the result to SynchronizationQueue under the table name "ASSettings". There is no try block,
     * so a database error reaches the caller. The update methods call this inside their own try.
     */
    public void insertASSettingsHistory(int userid) {


        // Get ASSettings initially
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        Cursor cursor = db.rawQuery(String.format("SELECT * FROM ASSettings where UserId = %d", userid), null);
        // The whole cursor is handed to the helper, so a user with several ASSettings rows
        // produces one queue entry holding all of them.
        String json = CommonDataHelper.getJSONString(context, cursor);

        ContentValues historyvalues = new ContentValues();

        // The queue row is filed under Constants.USER_ID, not the userid argument. The two differ
        // only if a caller passes another user's id.
        historyvalues.put("UserId", Constants.USER_ID);
        historyvalues.put("TableName", "ASSettings");
        historyvalues.put("RecordData", json);

        // One queue row is appended per call, so two calls in a row queue two snapshots.
        db.insert("SynchronizationQueue", null, historyvalues);
        // The cursor is closed only after getJSONString has finished reading it and the queue row
        // has been inserted.
        cursor.close();
        DatabaseManager.getInstance().closeDatabase();
    }

    /**
     * Queues a snapshot of the user's WaterSettings rows under the table name "WaterSettings", the
     * same way insertASSettingsHistory does for ASSettings. Exceptions go up to the caller.
     */
    public void insertWaterSettingsHistory(int userid) {
        // Get WaterSettings initially
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        Cursor cursor = db.rawQuery(String.format("SELECT * FROM WaterSettings where UserId = %d", userid), null);
        String json = CommonDataHelper.getJSONString(context, cursor);

        ContentValues historyvalues = new ContentValues();

        historyvalues.put("UserId", Constants.USER_ID);
        historyvalues.put("TableName", "WaterSettings");
        historyvalues.put("RecordData", json);

        db.insert("SynchronizationQueue", null, historyvalues);
        cursor.close();
        DatabaseManager.getInstance().closeDatabase();
    }

    /**
     * Queues a snapshot of the user's WeightSettings rows under the table name "WeightSettings".
     * There is no exception handling here, so the calling update method's catch block handles any
     * failure.
     */
    public void insertWeightSettingsHistory(int userid) {
        // Get WeightSettings initially
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        Cursor cursor = db.rawQuery(String.format("SELECT * FROM WeightSettings where UserId = %d", userid), null);
        String json = CommonDataHelper.getJSONString(context, cursor);

        ContentValues historyvalues = new ContentValues();

        historyvalues.put("UserId", Constants.USER_ID);
        historyvalues.put("TableName", "WeightSettings");
        historyvalues.put("RecordData", json);

        db.insert("SynchronizationQueue", null, historyvalues);
        cursor.close();
        DatabaseManager.getInstance().closeDatabase();
    }

    /**
     * Stamps the object with new update times and UpdatedSource, raises its revision count, copies
     * the stamps to the shared current-user object, and writes the editable columns to the current
     * user's ASSettings row. It returns the number of rows updated, or 0 after an exception. A
     * changed row is then queued for sync.
     */
    public int updateASSettings(ActivitySensorSettings activitySensorSettings) {
        int i = 0;
        try {
            // Create Source value
            String sourceCol = Constants.APP_TYPE_AND_VERSION + Constants.APP_DEVICE_ID + activitySensorSettings.getSource().substring(activitySensorSettings.getSource().indexOf("ASS"), activitySensorSettings.getSource().length());

            // Update Date into String
            Date today = new Date();
            // UpdatedDate is device local time, for example "2020-03-01 16:05:09".
            SimpleDateFormat dateFormat1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            String modifiedTime = dateFormat1.format(today);
            // GlobalTime is the same instant in UTC with a 'T', for example "2020-03-01T14:05:09"
            // on a UTC+2 device.
            SimpleDateFormat dateFormat2 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
            dateFormat2.setTimeZone(TimeZone.getTimeZone("UTC"));
            String serverTime = dateFormat2.format(today);

            activitySensorSettings.setUpdatedDate(modifiedTime);
            activitySensorSettings.setGlobalTime(serverTime);
            activitySensorSettings.setUpdatedSource(sourceCol);

            // The revision counter on the object goes up by one. A count of 3 becomes 4, and that
            // value is then copied into the shared object's revision.
            int version = activitySensorSettings.getRevisionCount() + 1;

            activitySensorSettings.setRevisionCount(version);

            // current ActivitySensorSettings
            Constants.currentUserActivitySensorSettings.setUpdatedDate(activitySensorSettings.getUpdatedDate());
            Constants.currentUserActivitySensorSettings.setGlobalTime(activitySensorSettings.getGlobalTime());
            Constants.currentUserActivitySensorSettings.setUpdatedSource(activitySensorSettings.getUpdatedSource());
            Constants.currentUserActivitySensorSettings.setRevision(activitySensorSettings.getRevisionCount());

            // Only these columns are rewritten. The StrideRun* values, UserId, CreatedDate and
            // Source keep what is stored.
            ContentValues values = new ContentValues();
            values.put("GoalSteps", activitySensorSettings.getGoalSteps());
            values.put("GoalUnit", activitySensorSettings.getGoalUnit());
            values.put("GoalSleep", activitySensorSettings.getGoalSleep());
            values.put("WeightPound", activitySensorSettings.getWeightPound());
            values.put("WeightKg", activitySensorSettings.getWeightKg());
            values.put("StrideWalkCm", activitySensorSettings.getStrideWalkCM());
            values.put("StrideWalkFt", activitySensorSettings.getStrideWalkFt());
            values.put("StrideWalkInch", activitySensorSettings.getStrideWalkInch());
            // As in insertASSettings, this update switches the alarm off and clears the MAC
            // address whatever the object holds. The *ForHC variant writes the object's values
            // instead.
            values.put("AlarmStatus", false);
            values.put("AlarmHour", 0);
            values.put("AlarmMinute", 0);
            values.put("MACAddress", "");
            values.put("Over100PctGoal", activitySensorSettings.getOver100PctGoal());
            values.put("BMR", activitySensorSettings.getBMR());
            values.put("CalorieBurnedPerStep", activitySensorSettings.getCalorieBurnedPerStep());
            values.put("UpdatedDate", activitySensorSettings.getUpdatedDate());
            values.put("GlobalTime", activitySensorSettings.getGlobalTime());
            values.put("UpdatedSource", activitySensorSettings.getUpdatedSource());
            values.put("CalorieGoal", activitySensorSettings.getCalorieGoal());
            SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
            // The row is chosen by Constants.USER_ID, not by the object's UserId or ASSettingsID.
            // Every ASSettings row of the current user receives the same values.
            i = db.update("ASSettings", values, "UserId=" + Constants.USER_ID, null);
            // A snapshot is queued only when at least one row changed. An update that matched
            // nothing returns 0 and leaves the sync queue alone.
            if (i > 0)
                insertASSettingsHistory(Constants.USER_ID);
        } catch (Exception e) {
            e.printStackTrace();
            log.error( TAG + ":updateASSettings", e);
        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }
        return i;
    }

    /**
     * Same stamping, revision raise and queueing as updateASSettings. The difference is that
     * AlarmStatus, AlarmHour, AlarmMinute and MACAddress come from the object, so the device alarm
     * and MAC survive the update.
     */
    public int updateASSettingsForHC(ActivitySensorSettings activitySensorSettings) {
        int i = 0;
        try {
            // Create Source value
            String sourceCol = Constants.APP_TYPE_AND_VERSION + Constants.APP_DEVICE_ID + activitySensorSettings.getSource().substring(activitySensorSettings.getSource().indexOf("ASS"), activitySensorSettings.getSource().length());

            // Update Date into String
            Date today = new Date();
            SimpleDateFormat dateFormat1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            String modifiedTime = dateFormat1.format(today);
            SimpleDateFormat dateFormat2 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
            dateFormat2.setTimeZone(TimeZone.getTimeZone("UTC"));
            String serverTime = dateFormat2.format(today);

            activitySensorSettings.setUpdatedDate(modifiedTime);
            activitySensorSettings.setGlobalTime(serverTime);
            activitySensorSettings.setUpdatedSource(sourceCol);

            int version = activitySensorSettings.getRevisionCount() + 1;

            activitySensorSettings.setRevisionCount(version);

            // current ActivitySensorSettings
            Constants.currentUserActivitySensorSettings.setUpdatedDate(activitySensorSettings.getUpdatedDate());
            Constants.currentUserActivitySensorSettings.setGlobalTime(activitySensorSettings.getGlobalTime());
            Constants.currentUserActivitySensorSettings.setUpdatedSource(activitySensorSettings.getUpdatedSource());
            Constants.currentUserActivitySensorSettings.setRevision(activitySensorSettings.getRevisionCount());

            ContentValues values = new ContentValues();
            values.put("GoalSteps", activitySensorSettings.getGoalSteps());
            values.put("GoalUnit", activitySensorSettings.getGoalUnit());
            values.put("GoalSleep", activitySensorSettings.getGoalSleep());
            values.put("WeightPound", activitySensorSettings.getWeightPound());
            values.put("WeightKg", activitySensorSettings.getWeightKg());
            values.put("StrideWalkCm", activitySensorSettings.getStrideWalkCM());
            values.put("StrideWalkFt", activitySensorSettings.getStrideWalkFt());
            values.put("StrideWalkInch", activitySensorSettings.getStrideWalkInch());
            // These four columns are the ones that differ from updateASSettings.
            values.put("AlarmStatus", activitySensorSettings.getAlarmStatus());
            values.put("AlarmHour", activitySensorSettings.getAlarmHour());
            values.put("AlarmMinute", activitySensorSettings.getAlarmMinute());
            values.put("MACAddress", activitySensorSettings.getMacAddress());
            values.put("Over100PctGoal", activitySensorSettings.getOver100PctGoal());
            values.put("BMR", activitySensorSettings.getBMR());
            values.put("CalorieBurnedPerStep", activitySensorSettings.getCalorieBurnedPerStep());
            values.put("UpdatedDate", activitySensorSettings.getUpdatedDate());
            values.put("GlobalTime", activitySensorSettings.getGlobalTime());
            values.put("UpdatedSource", activitySensorSettings.getUpdatedSource());
            values.put("CalorieGoal", activitySensorSettings.getCalorieGoal());
            SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
            // Matched on Constants.USER_ID, like the other local updates. The affected-row count
            // returned here decides whether a snapshot is queued.
            i = db.update("ASSettings", values, "UserId=" + Constants.USER_ID, null);
            if (i > 0)
                insertASSettingsHistory(Constants.USER_ID);
        } catch (Exception e) {
            e.printStackTrace();
            log.error( TAG + ":updateASSettings", e);
        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }
        return i;
    }

    /**
     * Rebuilds UpdatedSource from the "SCS" marker, stamps both times, raises the revision count,
     * mirrors the stamps into Constants.currentUserWeightSettings, and writes the two targets to
     * the current user's WeightSettings row. It returns the affected-row count, or 0 after an
     * exception.
     */
    public int updateWeightSettingsForHC(WeightSettings weightSettings) {
        int i = 0;
        try {
            // Create Source value
            String sourceCol = Constants.APP_TYPE_AND_VERSION + Constants.APP_DEVICE_ID + weightSettings.getSource().substring(weightSettings.getSource().indexOf("SCS"), weightSettings.getSource().length());

            // Update Date into String
            Date today = new Date();
            SimpleDateFormat dateFormat1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            String modifiedTime = dateFormat1.format(today);
            SimpleDateFormat dateFormat2 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
            dateFormat2.setTimeZone(TimeZone.getTimeZone("UTC"));
            String serverTime = dateFormat2.format(today);

            weightSettings.setUpdatedDate(modifiedTime);
            weightSettings.setGlobalTime(serverTime);
            weightSettings.setUpdatedSource(sourceCol);

            // The in-memory revision count goes up by one. The same number is copied to the shared
            // current-user object below.
            int version = weightSettings.getRevisionCount() + 1;

            weightSettings.setRevisionCount(version);

            // current WeightSettings
            Constants.currentUserWeightSettings.setUpdatedDate(weightSettings.getUpdatedDate());
            Constants.currentUserWeightSettings.setGlobalTime(weightSettings.getGlobalTime());
            Constants.currentUserWeightSettings.setUpdatedSource(weightSettings.getUpdatedSource());
            Constants.currentUserWeightSettings.setRevision(weightSettings.getRevisionCount());

            ContentValues values = new ContentValues();
            values.put("TargetWeightKg", weightSettings.getTargetWeightKG());
            values.put("TargetWeightLb", weightSettings.getTargetWeightLB());
            values.put("UpdatedDate", weightSettings.getUpdatedDate());
            values.put("GlobalTime", weightSettings.getGlobalTime());
            values.put("UpdatedSource", weightSettings.getUpdatedSource());
            SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
            // Rows are selected by the current user id. On a change, the user's weight rows are
            // snapshotted into the sync queue.
            i = db.update("WeightSettings", values, "UserId=" + Constants.USER_ID, null);
            if (i > 0)
                insertWeightSettingsHistory(Constants.USER_ID);
        } catch (Exception e) {
            e.printStackTrace();
            log.error( TAG + ":updateWeightSettings", e);
        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }
        return i;
    }

    /**
     * Water counterpart of updateWeightSettingsForHC. It uses the "WTS" marker, stamps the times
     * and revision, updates the shared object, writes TargetWater and the stamps for the current
     * user, and queues a snapshot when a row changed.
     */
    public int updateWaterSettingsForHFY(WaterSettings waterSettings) {
        int i = 0;
        try {
            // Create Source value
            String sourceCol = Constants.APP_TYPE_AND_VERSION + Constants.APP_DEVICE_ID + waterSettings.getSource().substring(waterSettings.getSource().indexOf("WTS"), waterSettings.getSource().length());

            // Update Date into String
            Date today = new Date();
            SimpleDateFormat dateFormat1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            String modifiedTime = dateFormat1.format(today);
            SimpleDateFormat dateFormat2 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
            dateFormat2.setTimeZone(TimeZone.getTimeZone("UTC"));
            String serverTime = dateFormat2.format(today);

            waterSettings.setUpdatedDate(modifiedTime);
            waterSettings.setGlobalTime(serverTime);
            waterSettings.setUpdatedSource(sourceCol);
            int version = waterSettings.getRevisionCount() + 1;

            waterSettings.setRevisionCount(version);

            // current WaterSettings
            Constants.currentUserWaterSettings.setUpdatedDate(waterSettings.getUpdatedDate());
            Constants.currentUserWaterSettings.setGlobalTime(waterSettings.getGlobalTime());
            Constants.currentUserWaterSettings.setUpdatedSource(waterSettings.getUpdatedSource());
            Constants.currentUserWaterSettings.setRevision(waterSettings.getRevisionCount());

            ContentValues values = new ContentValues();
            values.put("TargetWater", waterSettings.getTargetWater());
            values.put("UpdatedDate", waterSettings.getUpdatedDate());
            values.put("GlobalTime", waterSettings.getGlobalTime());
            values.put("UpdatedSource", waterSettings.getUpdatedSource());
            SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
            // The return value is the number of WaterSettings rows of Constants.USER_ID that were
            // rewritten.
            i = db.update("WaterSettings", values, "UserId=" + Constants.USER_ID, null);
            if (i > 0) {
                // Called from inside this method's open span. The history method opens and closes
                // the database once more for its own work.
                insertWaterSettingsHistory(Constants.USER_ID);
                log.debug( "insertWaterSettingsHistory", "Record inserted");
            }
        } catch (Exception e) {
            e.printStackTrace();
            log.error( TAG + ":updateWaterSettings", e);
        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }
        return i;
    }

    // Updation at the time of synchronization

    public void updateASSettingsForSync(ActivitySensorSettings activitySensorSettings) {
        try {

            ContentValues values = new ContentValues();
            values.put("GoalSteps", activitySensorSettings.getGoalSteps());
            values.put("GoalUnit", activitySensorSettings.getGoalUnit());
            values.put("GoalSleep", activitySensorSettings.getGoalSleep());
            values.put("WeightPound", activitySensorSettings.getWeightPound());
            values.put("WeightKg", activitySensorSettings.getWeightKg());
            values.put("StrideWalkCm", activitySensorSettings.getStrideWalkCM());
            values.put("StrideWalkFt", activitySensorSettings.getStrideWalkFt());
            values.put("StrideWalkInch", activitySensorSettings.getStrideWalkInch());
            values.put("StrideRunCm", activitySensorSettings.getStrideRunCM());
            values.put("StrideRunFt", activitySensorSettings.getStrideRunFt());
            values.put("StrideRunInch", activitySensorSettings.getStrideRunInch());
            // Alarm and MAC columns are reset here too, whatever the incoming object carries.
            values.put("AlarmStatus", false);
            values.put("AlarmHour", 0);
            values.put("AlarmMinute", 0);
            values.put("MACAddress", "");
            values.put("Over100PctGoal", activitySensorSettings.getOver100PctGoal());
            values.put("BMR", activitySensorSettings.getBMR());
            values.put("CalorieBurnedPerStep", activitySensorSettings.getCalorieBurnedPerStep());
            values.put("UpdatedDate", activitySensorSettings.getUpdatedDate());
            values.put("Revision", activitySensorSettings.getRevision());
            values.put("GlobalTime", activitySensorSettings.getGlobalTime());
            values.put("UpdatedSource", activitySensorSettings.getUpdatedSource());
            values.put("CalorieGoal", activitySensorSettings.getCalorieGoal());
            SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
            // The Source value is bound as a parameter, so quotes or other characters in it cannot
            // change the SQL. String.valueOf turns a null Source into the text "null", which
            // matches no normal row.
            db.update("ASSettings", values, "Source =?", new String[]{String.valueOf(activitySensorSettings.getSource())});
        } catch (Exception e) {
            log.error( TAG + ":updateASSettingsForSync", e);
        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }
    }

    // Updation at the time of synchronization

    public void updateASDeviceSettingsForSync(ASDeviceSettingsForSync objASDeviceSettings) {
        try {
            Gson gson = new Gson();
            ContentValues values = new ContentValues();
            values.put("TouchTone", objASDeviceSettings.isTouchTone());
            values.put("Notification", objASDeviceSettings.isNotification());
            // The replace turns every double quote into backslash-quote. For example, {"on":true}
            // is stored as {\"on\":true}. The readers reverse this with replace before parsing.
            values.put("UnreadMessages", gson.toJson(objASDeviceSettings.getUnreadMessages()).replace("\"", "\\\""));
            values.put("UnreadEmail", gson.toJson(objASDeviceSettings.getUnreadEmail()).replace("\"", "\\\""));
            values.put("IncommingCall", gson.toJson(objASDeviceSettings.getIncommingCall()).replace("\"", "\\\""));
            values.put("LinkLoss", gson.toJson(objASDeviceSettings.getLinkLoss()).replace("\"", "\\\""));
            values.put("PagingWatch", gson.toJson(objASDeviceSettings.getPagingWatch()).replace("\"", "\\\""));
            values.put("Alarm", gson.toJson(objASDeviceSettings.getAlarmForSAS80()).replace("\"", "\\\""));
            values.put("UDID", objASDeviceSettings.getUDID());
            values.put("MACAddress", objASDeviceSettings.getMACAddress());
            values.put("UpdatedDate", objASDeviceSettings.getUpdatedDate());
            values.put("Revision", objASDeviceSettings.getRevision());
            values.put("DeletedDate", objASDeviceSettings.getDeletedDate());
            values.put("IsDeleted", objASDeviceSettings.isIsDeleted());
            values.put("GlobalTime", objASDeviceSettings.getGlobalTime());
            values.put("UpdatedSource", objASDeviceSettings.getUpdatedSource());
            values.put("DeviceId", objASDeviceSettings.getDeviceId());
            values.put("DisplaySettings", gson.toJson(objASDeviceSettings.getDeviceDisplaySetting()).replace("\"", "\\\""));
            values.put("MoveAlarm", gson.toJson(objASDeviceSettings.getMoveAlarm()).replace("\"", "\\\""));
            values.put("AutoSleep", gson.toJson(objASDeviceSettings.getAutoSleep()).replace("\"", "\\\""));
            SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
            // The row is matched by Source, not by id or user, so a Source that matches several
            // rows updates all of them.
            db.update("ASDeviceSettings", values, "Source =?", new String[]{String.valueOf(objASDeviceSettings.getSource())});
        } catch (Exception e) {
            log.error( TAG + ":updateASSettingsForSync", e);
        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }
    }

    /**
     * Writes server weight targets and sync metadata to the WeightSettings row with the same
     * Source, with no stamping and no queue entry. Failures are logged and swallowed.
     */
    public void updateWeightSettingsForSync(WeightSettings weightSettings) {
        try {
            ContentValues values = new ContentValues();
            values.put("TargetWeightKg", weightSettings.getTargetWeightKG());
            values.put("TargetWeightLb", weightSettings.getTargetWeightLB());
            values.put("UpdatedDate", weightSettings.getUpdatedDate());
            values.put("Revision", weightSettings.getRevision());
            values.put("GlobalTime", weightSettings.getGlobalTime());
            values.put("UpdatedSource", weightSettings.getUpdatedSource());
            SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
            db.update("WeightSettings", values, "Source =?", new String[]{String.valueOf(weightSettings.getSource())});
        } catch (Exception e) {
            log.error( TAG + ":updateWeightSettingsForSync", e);
        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }
    }

    /**
     * Writes server water target and sync metadata to the WaterSettings row with the same Source.
     * No local revision change happens and nothing is queued.
     */
    public void updateWaterSettingsForSync(WaterSettings waterSettings) {
        try {
            ContentValues values = new ContentValues();
            values.put("TargetWater", waterSettings.getTargetWater());
            values.put("UpdatedDate", waterSettings.getUpdatedDate());
            values.put("Revision", waterSettings.getRevision());
            values.put("GlobalTime", waterSettings.getGlobalTime());
            values.put("UpdatedSource", waterSettings.getUpdatedSource());
            SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
            db.update("WaterSettings", values, "Source =?", new String[]{String.valueOf(waterSettings.getSource())});
        } catch (Exception e) {
            log.error( TAG + ":updateWaterSettingsForSync", e);
        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }
    }

    /**
     * Returns the highest ASSettingsID, not a row count. The inserts use it to number new guest
     * Source tags. It returns 0 if the query throws.
     */
    public int getASSettingsMaxCount() {
        int maxCount = 0;
        Cursor cur = null;
        try {
            SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
            // An aggregate query with no GROUP BY gives exactly one row. The moveToFirst below is
            // therefore expected to land on a row even when the table is empty, in which case the
            // max column is NULL.
            cur = db.rawQuery("select max(ASSettingsID) from ASSettings", null);
            if (cur != null) {
                cur.moveToFirst();
                maxCount = cur.getInt(0);
            }
            // The cursor is closed on the normal path. The finally block releases the database
            // connection in every case.
            if (cur != null && !cur.isClosed()) {
                cur.close();
            }
        } catch (Exception e) {
            log.error( TAG + ":getASSettingsMaxCount", e);
        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }
        return maxCount;
    }

    /**
     * Returns the highest WaterSettingsID, which insertWaterSettingsForHFY passes to
     * Utilities.getRecordNumber for the "WTS" tag.
     */
    public int getWaterSettingsMaxCount() {
        int maxCount = 0;
        Cursor cur = null;
        try {
            SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
            cur = db.rawQuery("select max(WaterSettingsID) from WaterSettings", null);
            if (cur != null) {
                cur.moveToFirst();
                maxCount = cur.getInt(0);
            }
            if (cur != null && !cur.isClosed()) {
                cur.close();
            }
        } catch (Exception e) {
            log.error( TAG + ":getWaterSettingsMaxCount", e);
        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }
        return maxCount;
    }

    /**
     * Returns the highest WeightSettingsID, which feeds the "SCS" tag numbering in
     * insertWeightSettingsForHC.
     */
    public int getWeightSettingsMaxCount() {
        int maxCount = 0;
        Cursor cur = null;
        try {
            SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
            cur = db.rawQuery("select max(WeightSettingsID) from WeightSettings", null);
            if (cur != null) {
                cur.moveToFirst();
                maxCount = cur.getInt(0);
            }
            if (cur != null && !cur.isClosed()) {
                cur.close();
            }
        } catch (Exception e) {
            log.error( TAG + ":getWeightSettingsMaxCount", e);
        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }
        return maxCount;
    }

    /**
     * Returns the highest ASDeviceSettingsId. Both insertASDeviceSettings overloads number their
     * "ADS" Source tags from it.
     */
    public int getASDeviceSettingsMaxCount() {
        int maxCount = 0;
        Cursor cur = null;
        try {
            SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
            cur = db.rawQuery("select max(ASDeviceSettingsId) from ASDeviceSettings", null);
            if (cur != null) {
                cur.moveToFirst();
                maxCount = cur.getInt(0);
            }
            if (cur != null && !cur.isClosed()) {
                cur.close();
            }
        } catch (Exception e) {
            log.error( TAG + ":getASDeviceSettingsMaxCount", e);
        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }
        return maxCount;
    }

    /**
     * Rebuilds UpdatedSource from the "GLS" marker, stamps local and UTC times, raises the
     * revision count, and writes display unit, target ranges and stamps to the current user's
     * GlucoseSettings row. It returns the affected-row count, or 0 after an exception. Unlike the
     * other updates, it does not touch any shared Constants object.
     */
    public int updateGlucoseSettings(GlucoseSettings obGlucoseSettings) {
        int i = 0;
        try {
            // Everything from "GLS" onward in the stored Source is kept behind the current prefix.
            // A Source without "GLS" makes substring throw, and the method returns 0.
            String sourceCol = Constants.APP_TYPE_AND_VERSION + Constants.APP_DEVICE_ID + obGlucoseSettings.getSource().substring(obGlucoseSettings.getSource().indexOf("GLS"), obGlucoseSettings.getSource().length());

            // Update Date into String
            Date today = new Date();
            SimpleDateFormat dateFormat1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            String modifiedTime = dateFormat1.format(today);
            SimpleDateFormat dateFormat2 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
            dateFormat2.setTimeZone(TimeZone.getTimeZone("UTC"));
            String serverTime = dateFormat2.format(today);

            obGlucoseSettings.setUpdatedDate(modifiedTime);
            obGlucoseSettings.setGlobalTime(serverTime);
            obGlucoseSettings.setUpdatedSource(sourceCol);

            int version = obGlucoseSettings.getRevisionCount() + 1;

            obGlucoseSettings.setRevisionCount(version);


            ContentValues values = new ContentValues();
            // Both unit systems are written side by side, in mmol and in mg/dL, plus the
            // DisplayUnit choice. Nothing here checks that a start value is below its end value.
            values.put("DisplayUnit", obGlucoseSettings.getDisplayUnit());
            values.put("TargetStartValue_mmol", obGlucoseSettings.getTargetStartValue_mmol());
            values.put("TargetEndValue_mmol", obGlucoseSettings.getTargetEndValue_mmol());
            values.put("TargetStartValue_mgdl", obGlucoseSettings.getTargetStartValue_mgdl());
            values.put("TargetEndValue_mgdl", obGlucoseSettings.getTargetEndValue_mgdl());
            values.put("UpdatedDate", obGlucoseSettings.getUpdatedDate());
            values.put("Revision", obGlucoseSettings.getRevision());
            values.put("GlobalTime", obGlucoseSettings.getGlobalTime());
            values.put("UpdatedSource", obGlucoseSettings.getUpdatedSource());
            SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
            // The row is selected by Constants.USER_ID. The return value is how many glucose rows
            // that user had updated.
            i = db.update("GlucoseSettings", values, "UserId=" + Constants.USER_ID, null);
            // The glucose snapshot is queued only when the update changed a row.
            if (i > 0) {
                insertGlucoseHistory(Constants.USER_ID);
            }
        } catch (Exception e) {
            e.printStackTrace();
            log.error( TAG + ":updateGlucoseSettings", e);
        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }
        return i;
    }

    /**
     * Private helper that serializes the current user's GlucoseSettings rows and queues them under
     * "GlucoseSettings". Like the other history writers it has no try block, so errors go to the
     * calling method's catch.
     */
    private void insertGlucoseHistory(int userid) {
        // Get GlucoseSettings initially
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        Cursor cursor = db.rawQuery(String.format("SELECT * FROM GlucoseSettings where UserId = %d", userid), null);
        String json = CommonDataHelper.getJSONString(context, cursor);

        ContentValues historyvalues = new ContentValues();

        historyvalues.put("UserId", Constants.USER_ID);
        historyvalues.put("TableName", "GlucoseSettings");
        historyvalues.put("RecordData", json);

        db.insert("SynchronizationQueue", null, historyvalues);
        cursor.close();
        DatabaseManager.getInstance().closeDatabase();
    }

    /**
     * Reads the first GlucoseSettings row of Constants.USER_ID. No user id is taken as a
     * parameter. A missing row or a query error gives a default GlucoseSettings object.
     */
    public GlucoseSettings getGlucoseSettingsForUser() {
        GlucoseSettings obglucoseSettings = new GlucoseSettings();
        try {
            SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
            Cursor cursor = db.rawQuery(String.format("SELECT * FROM GlucoseSettings where UserId = %d", Constants.USER_ID), null);

            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToFirst()) {
                    obglucoseSettings.setDisplayUnit(cursor.getString(cursor.getColumnIndex("DisplayUnit")));
                    // The targets are read as floats and stored on the object as strings. A stored
                    // 5.5 becomes "5.5", and a whole 100 becomes "100.0" because
                    // String.valueOf(float) always adds the fraction.
                    obglucoseSettings.setTargetStartValue_mmol(String.valueOf(cursor.getFloat(cursor.getColumnIndex("TargetStartValue_mmol"))));
                    obglucoseSettings.setTargetEndValue_mmol(String.valueOf(cursor.getFloat(cursor.getColumnIndex("TargetEndValue_mmol"))));
                    obglucoseSettings.setTargetStartValue_mgdl(String.valueOf(cursor.getFloat(cursor.getColumnIndex("TargetStartValue_mgdl"))));
                    obglucoseSettings.setTargetEndValue_mgdl(String.valueOf(cursor.getFloat(cursor.getColumnIndex("TargetEndValue_mgdl"))));
                    obglucoseSettings.setCreatedDate(cursor.getString(cursor.getColumnIndex("CreatedDate")));
                    obglucoseSettings.setUpdatedDate(cursor.getString(cursor.getColumnIndex("UpdatedDate")));
                    obglucoseSettings.setRevision(cursor.getInt(cursor.getColumnIndex("Revision")));
                    obglucoseSettings.setDeletedDate(cursor.getString(cursor.getColumnIndex("DeletedDate")));
                    obglucoseSettings.setIsDeleted(cursor.getInt(cursor.getColumnIndex("IsDeleted")) > 0);
                    obglucoseSettings.setGlobalTime(cursor.getString(cursor.getColumnIndex("GlobalTime")));
                    obglucoseSettings.setIsNewRecord(cursor.getInt(cursor.getColumnIndex("IsNewRecord")) > 0);
                    obglucoseSettings.setSource(cursor.getString(cursor.getColumnIndex("Source")));
                    obglucoseSettings.setUpdatedSource(cursor.getString(cursor.getColumnIndex("UpdatedSource")));
                   break;
                }
            }
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        } catch (Exception e) {
            log.error( TAG + ":getActivitySensorSettingsBySettingId", e);
        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }
        return obglucoseSettings;
    }

    /**
     * Changes only the glucose display unit of the current user and stamps UpdatedDate, GlobalTime
     * and UpdatedSource. The revision is left unchanged. It returns the affected-row count, and 0
     * if there is no row or an exception was thrown.
     */
    public int updateGlucoseUnit(String displayUnit) {
        int result = 0;
        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
        try {
            // The existing row is read first, only to get its Source for rebuilding UpdatedSource.
            Cursor cur = database.rawQuery("Select * from GlucoseSettings Where UserId=" + Constants.USER_ID, null);
            if (cur != null) {
                // With no GlucoseSettings row for the user, nothing is written, the global unit is
                // left unchanged, and the method returns 0.
                if (cur.moveToFirst()) {
                    Date today = new Date();

                    SimpleDateFormat dateFormat2 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
                    dateFormat2.setTimeZone(TimeZone.getTimeZone("UTC"));

                    String oldSource = cur.getString(cur.getColumnIndex("Source"));
                    // Same "GLS" suffix rule as updateGlucoseSettings. A Source without the marker
                    // throws and ends the method with result 0.
                    String sourceCol = Constants.APP_TYPE_AND_VERSION + Constants.APP_DEVICE_ID + oldSource.substring(oldSource.indexOf("GLS"), oldSource.length());
                    // The global unit is changed before the update runs, so it changes even if the
                    // update that follows matches no row.
                    Constants.DisplayUnit = displayUnit; //Setting global
                    ContentValues values = new ContentValues();
                    values.put("DisplayUnit", displayUnit);
                    // UpdatedDate here uses the 'T' pattern in device local time, unlike the
                    // space-separated UpdatedDate the other updates write. At 14:05:09 UTC on a
                    // UTC+2 device this stores "2020-03-01T16:05:09", while GlobalTime gets
                    // "2020-03-01T14:05:09".
                    values.put("UpdatedDate", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault()).format(today));
                    values.put("GlobalTime", dateFormat2.format(today));
                    values.put("UpdatedSource",sourceCol);
                    // The update runs while the select cursor is still open. On a change, the
                    // glucose snapshot is queued.
                    result = database.update("GlucoseSettings", values, "UserId=" + Constants.USER_ID, null);
                    if (result > 0) {
                        insertGlucoseHistory(Constants.USER_ID);
                    }
                }
                cur.close();
            }
        } catch (Exception e) {

        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }
        return result;
    }

    /**
     * Copies the alarm time and MAC address from each non-deleted ASSettings row that has a MAC
     * into a new ASDeviceSettings row with the AS80 device id. It then clears those fields in
     * ASSettings and queues both changes. It returns true if at least one ASSettings row was
     * cleared, and false when there was nothing to move or an exception was thrown.
     */
    public boolean migrateData() {
        try {
            SQLiteDatabase nestDatabase = DatabaseManager.getInstance().openDatabase();
            boolean result = false;
            // Rows with IsDeleted = 0 are the only ones migrated. A row whose IsDeleted is NULL
            // does not match this filter.
            String selectQuery = "SELECT * FROM ASSettings WHERE IsDeleted = 0";
            Cursor cursor = nestDatabase.rawQuery(selectQuery, null);
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    Gson objGson = new Gson();
                    // One ASAlarm instance is shared by all rows. setAlarms replaces its list each
                    // time, and the shared current-user object keeps a reference to this same
                    // instance.
                    ASAlarm objAlarms = new ASAlarm();

                    // A new cursor starts before the first row, so moveToNext visits every row in
                    // turn.
                    while (cursor.moveToNext()) {
                        String macAddress = cursor.getString(cursor.getColumnIndex("MACAddress"));
                        // Rows with a null or empty MAC are skipped. A row cleared by an earlier
                        // run of this method is not migrated again.
                        if (macAddress != null && macAddress.length() > 0) {
                            ContentValues values = new ContentValues();
                            values.put("UserId", cursor.getInt(cursor.getColumnIndex("UserId")));
                            values.put("MACAddress", macAddress);
                            values.put("DeviceId", Enumeration.Device.AS80.getValue());
                            String source = cursor.getString(cursor.getColumnIndex("Source"));
                            // Every "ASS" in the Source becomes "ADS". For example, a Source
                            // ending in "ASS0007" becomes one ending in "ADS0007", which the
                            // device-settings update methods look for.
                            source = source.replace("ASS", "ADS");
                            values.put("Source", source);

                            //Create Alarm list
                            int hr = cursor.getInt(cursor.getColumnIndex("AlarmHour"));
                            int min = cursor.getInt(cursor.getColumnIndex("AlarmMinute"));
                            String alarmHr, alarmMin;
                            // The hour and minute are padded to two digits when they are single
                            // digits. An hour of 7 gives "07" because 7 / 10 is 0, while 12 stays
                            // "12". So 7:05 becomes "07:05".
                            alarmHr = hr / 10 == 0 ? ("0" + hr) : (hr + "");
                            alarmMin = min / 10 == 0 ? ("0" + min) : (min + "");
                            ArrayList<ASAlarmTime> listASAlarmTime = new ArrayList<>();
                            // The same empty ASAlarmTime instance fills slots 1 to 4. The list has
                            // five entries once the real alarm is inserted at index 0.
                            ASAlarmTime emptyAlarmTime = new ASAlarmTime();
                            listASAlarmTime.add(emptyAlarmTime);
                            listASAlarmTime.add(emptyAlarmTime);
                            listASAlarmTime.add(emptyAlarmTime);
                            listASAlarmTime.add(emptyAlarmTime);
                            ASAlarmTime objAlarmTime = new ASAlarmTime();
                            objAlarmTime.setTime(alarmHr + ":" + alarmMin);
                            // add(0, …) shifts the four empty entries right, so the migrated time
                            // sits in the first alarm slot.
                            listASAlarmTime.add(0, objAlarmTime);
                            objAlarms.setAlarms(listASAlarmTime);
                            // The alarm JSON is stored with escaped quotes, the same form the
                            // device readers unescape.
                            values.put("Alarm", objGson.toJson(objAlarms).replace("\"", "\\\""));
                            int insertedRecordId = (int) nestDatabase.insert("ASDeviceSettings", null, values);
                            // db.insert gives -1 on failure, so any other value means the device
                            // row exists. The ASSettings row is cleared only after the device row
                            // exists.
                            if (insertedRecordId > -1) {
                                //Entry to history
                                insertASDeviceSettingsHistory(insertedRecordId);

                                //Set data in current user object for further uses
                                Constants.currentUserAsDeviceSettingsForAS80.setUserId(values.getAsInteger("UserId"));
                                Constants.currentUserAsDeviceSettingsForAS80.setMACAddress(macAddress);
                                Constants.currentUserAsDeviceSettingsForAS80.setDeviceId(Enumeration.Device.AS80.getValue());
                                Constants.currentUserAsDeviceSettingsForAS80.setSource(source);
                                Constants.currentUserAsDeviceSettingsForAS80.setAlarm(objAlarms);


                                //Clear all alarm value from ASSettings and queue the change for sync
                                ContentValues settingsValues = new ContentValues();
                                settingsValues.put("AlarmStatus", false);
                                settingsValues.put("AlarmHour", 0);
                                settingsValues.put("AlarmMinute", 0);
                                settingsValues.put("UDID","");
                                settingsValues.put("MACAddress","");
                                // The ASSettings row is targeted by its own id, not by user, so
                                // only the row just migrated is cleared.
                                int updatedRecords = nestDatabase.update("ASSettings", settingsValues, "ASSettingsID = " + cursor.getInt(cursor.getColumnIndex("ASSettingsID")), null);
                                if (updatedRecords > 0) {
                                    //Set value in current user Activity sensor settings for further use
                                    Constants.currentUserActivitySensorSettings.setAlarmStatus(false);
                                    Constants.currentUserActivitySensorSettings.setAlarmHour(0);
                                    Constants.currentUserActivitySensorSettings.setAlarmMinute(0);
                                    Constants.currentUserActivitySensorSettings.setMacAddress("");

                                    //Set update call for ASSettings
                                    insertASSettingsHistory(Constants.USER_ID);
                                    result = true;
                                }
                            }
                        }
                    }
                }
            }
            // Reached only when no exception occurred. The finally block then releases the
            // database before the result is returned.
            cursor.close();
            return result;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }
        // Reached only after an exception has been printed, so a failed migration reports false.
        return false;
    }

    /**
     * Returns the first non-deleted device-settings row of the given user and device. Rows are
     * sorted by newest GlobalTime, so the most recently synced row wins. JSON columns are parsed
     * only when they are not null. A miss returns a default ASDeviceSettings.
     */
    public ASDeviceSettings getASDeviceSettingsByUserIdAndDeviceId(int userid, int deviceId) {
        ASDeviceSettings objASDeviceSettings = new ASDeviceSettings();
        Gson gson = new Gson();
        try {
            SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
            // ifnull treats a NULL IsDeleted as not deleted. GlobalTime strings use the fixed
            // yyyy-MM-dd'T'HH:mm:ss layout, so the text sort matches time order.
            Cursor cursor = db.rawQuery(String.format("SELECT * FROM ASDeviceSettings where UserId = %d AND DeviceId = %d AND ifnull(IsDeleted,0) = 0 order by GlobalTime desc", userid, deviceId), null);
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToFirst()) {
                    objASDeviceSettings.setMACAddress(cursor.getString(cursor.getColumnIndex("MACAddress")));
                    objASDeviceSettings.setASDeviceSettingsId(cursor.getInt(cursor.getColumnIndex("ASDeviceSettingsId")));
                    objASDeviceSettings.setUserId(cursor.getInt(cursor.getColumnIndex("UserId")));
                    objASDeviceSettings.setTouchTone(cursor.getInt(cursor.getColumnIndex("TouchTone")) > 0);
                    objASDeviceSettings.setNotification(cursor.getInt(cursor.getColumnIndex("Notification")) > 0);
                    // Each nested setting is parsed only when its column holds text. A NULL column
                    // leaves that member at its default instead of passing null to Gson.
                    if (cursor.getString(cursor.getColumnIndex("UnreadMessages")) != null) {
                        // The stored form has backslash-quote pairs, which the replace turns back
                        // into plain quotes before parsing. For example, {\"on\":true} becomes
                        // {"on":true}. Text stored without escaping passes through unchanged.
                        objASDeviceSettings.setUnreadMessages(gson.fromJson(cursor.getString(cursor.getColumnIndex("UnreadMessages")).replace("\\\"", "\""), ASUnreadMessageEmail.class));

                    }
                    if (cursor.getString(cursor.getColumnIndex("UnreadEmail")) != null) {
                        objASDeviceSettings.setUnreadEmail(gson.fromJson(cursor.getString(cursor.getColumnIndex("UnreadEmail")).replace("\\\"", "\""), ASUnreadMessageEmail.class));
                    }
                    if (cursor.getString(cursor.getColumnIndex("IncommingCall")) != null) {
                        objASDeviceSettings.setIncommingCall(gson.fromJson(cursor.getString(cursor.getColumnIndex("IncommingCall")).replace("\\\"", "\""), ASIncomingCallPaging.class));
                    }
                    if (cursor.getString(cursor.getColumnIndex("LinkLoss")) != null) {
                        objASDeviceSettings.setLinkLoss(gson.fromJson(cursor.getString(cursor.getColumnIndex("LinkLoss")).replace("\\\"", "\""), ASIncomingCallPaging.class));
                    }
                    if (cursor.getString(cursor.getColumnIndex("PagingWatch")) != null) {
                        objASDeviceSettings.setPagingWatch(gson.fromJson(cursor.getString(cursor.getColumnIndex("PagingWatch")).replace("\\\"", "\""), ASIncomingCallPaging.class));
                    }
                    if (cursor.getString(cursor.getColumnIndex("DisplaySettings")) != null) {
                        objASDeviceSettings.setDeviceDisplaySetting(gson.fromJson(cursor.getString(cursor.getColumnIndex("DisplaySettings")).replace("\\\"", "\""), ASDeviceDisplaySetting.class));
                    }
                    if (cursor.getString(cursor.getColumnIndex("MoveAlarm")) != null) {
                        objASDeviceSettings.setMoveAlarm(gson.fromJson(cursor.getString(cursor.getColumnIndex("MoveAlarm")).replace("\\\"", "\""), MoveAlarm.class));
                    }
                    if (cursor.getString(cursor.getColumnIndex("AutoSleep")) != null) {
                        objASDeviceSettings.setAutoSleepForSAS80(gson.fromJson(cursor.getString(cursor.getColumnIndex("AutoSleep")).replace("\\\"", "\""), ASAutoSleepForSAS80.class));
                    }
                    if (cursor.getString(cursor.getColumnIndex("Alarm")) != null) {
                        objASDeviceSettings.setAlarmForSAS80(gson.fromJson(cursor.getString(cursor.getColumnIndex("Alarm")).replace("\\\"", "\""), ASAlarmForSAS80.class));
                    }
                    objASDeviceSettings.setUDID(cursor.getString(cursor.getColumnIndex("UDID")));
                    objASDeviceSettings.setCreatedDate(cursor.getString(cursor.getColumnIndex("CreatedDate")));
                    objASDeviceSettings.setUpdatedDate(cursor.getString(cursor.getColumnIndex("UpdatedDate")));
                    objASDeviceSettings.setRevision(cursor.getInt(cursor.getColumnIndex("Revision")));
                    objASDeviceSettings.setDeletedDate(cursor.getString(cursor.getColumnIndex("DeletedDate")));
                    objASDeviceSettings.setIsDeleted(cursor.getInt(cursor.getColumnIndex("IsDeleted")) > 0);
                    objASDeviceSettings.setGlobalTime(cursor.getString(cursor.getColumnIndex("GlobalTime")));
                    objASDeviceSettings.setIsNewRecord(cursor.getInt(cursor.getColumnIndex("IsNewRecord")) > 0);
                    objASDeviceSettings.setSource(cursor.getString(cursor.getColumnIndex("Source")));
                    objASDeviceSettings.setUpdatedSource(cursor.getString(cursor.getColumnIndex("UpdatedSource")));
                    // HeartRate is optional too, and it is set only when the column has a value.
                    if (cursor.getString(cursor.getColumnIndex("HeartRate")) != null) {
                        HeartRate objHeartRate = gson.fromJson(cursor.getString(cursor.getColumnIndex("HeartRate")).replace("\\\"", "\""), HeartRate.class);
                        objASDeviceSettings.setHeartRate(objHeartRate);
                    }
                    objASDeviceSettings.setDeviceId(cursor.getInt(cursor.getColumnIndex("DeviceId")));
                    break;
                }
            }
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        } catch (Exception e) {
            log.error( TAG + ":getASDeviceSettingsByUserIdAndDeviceId", e);
        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }
        return objASDeviceSettings;
    }

    /**
     * Returns the first ASDeviceSettings row of the user, whatever its device id or deleted flag.
     * There is no ORDER BY, so which row comes first is up to SQLite.
     */
    public ASDeviceSettings getASDeviceSettingsByUserId(int userid) {
        ASDeviceSettings objASDeviceSettings = new ASDeviceSettings();
        Gson gson = new Gson();
        try {
            SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
            Cursor cursor = db.rawQuery(String.format("SELECT * FROM ASDeviceSettings where UserId = %d ", userid), null);
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToFirst()) {
                    objASDeviceSettings.setASDeviceSettingsId(cursor.getInt(cursor.getColumnIndex("ASDeviceSettingsId")));
                    objASDeviceSettings.setUserId(cursor.getInt(cursor.getColumnIndex("UserId")));
                    objASDeviceSettings.setTouchTone(cursor.getInt(cursor.getColumnIndex("TouchTone")) > 0);
                    objASDeviceSettings.setNotification(cursor.getInt(cursor.getColumnIndex("Notification")) > 0);
                    // This reader parses the JSON columns without the null checks that
                    // getASDeviceSettingsByUserIdAndDeviceId uses.
                    objASDeviceSettings.setUnreadMessages(gson.fromJson(cursor.getString(cursor.getColumnIndex("UnreadMessages")).replace("\\\"", "\""), ASUnreadMessageEmail.class));
                    objASDeviceSettings.setUnreadEmail(gson.fromJson(cursor.getString(cursor.getColumnIndex("UnreadEmail")).replace("\\\"", "\""), ASUnreadMessageEmail.class));
                    objASDeviceSettings.setIncommingCall(gson.fromJson(cursor.getString(cursor.getColumnIndex("IncommingCall")).replace("\\\"", "\""), ASIncomingCallPaging.class));
                    objASDeviceSettings.setLinkLoss(gson.fromJson(cursor.getString(cursor.getColumnIndex("LinkLoss")).replace("\\\"", "\""), ASIncomingCallPaging.class));
                    objASDeviceSettings.setPagingWatch(gson.fromJson(cursor.getString(cursor.getColumnIndex("PagingWatch")).replace("\\\"", "\""), ASIncomingCallPaging.class));
                    objASDeviceSettings.setDeviceDisplaySetting(gson.fromJson(cursor.getString(cursor.getColumnIndex("DisplaySettings")).replace("\\\"", "\""), ASDeviceDisplaySetting.class));
                    objASDeviceSettings.setMoveAlarm(gson.fromJson(cursor.getString(cursor.getColumnIndex("MoveAlarm")).replace("\\\"", "\""), MoveAlarm.class));
                    objASDeviceSettings.setAutoSleepForSAS80(gson.fromJson(cursor.getString(cursor.getColumnIndex("AutoSleep")).replace("\\\"", "\""), ASAutoSleepForSAS80.class));
                    objASDeviceSettings.setAlarmForSAS80(gson.fromJson(cursor.getString(cursor.getColumnIndex("Alarm")).replace("\\\"", "\""), ASAlarmForSAS80.class));
                    objASDeviceSettings.setUDID(cursor.getString(cursor.getColumnIndex("UDID")));
                    objASDeviceSettings.setMACAddress(cursor.getString(cursor.getColumnIndex("MACAddress")));
                    objASDeviceSettings.setCreatedDate(cursor.getString(cursor.getColumnIndex("CreatedDate")));
                    objASDeviceSettings.setUpdatedDate(cursor.getString(cursor.getColumnIndex("UpdatedDate")));
                    objASDeviceSettings.setRevision(cursor.getInt(cursor.getColumnIndex("Revision")));
                    objASDeviceSettings.setDeletedDate(cursor.getString(cursor.getColumnIndex("DeletedDate")));
                    objASDeviceSettings.setIsDeleted(cursor.getInt(cursor.getColumnIndex("IsDeleted")) > 0);
                    objASDeviceSettings.setGlobalTime(cursor.getString(cursor.getColumnIndex("GlobalTime")));
                    objASDeviceSettings.setIsNewRecord(cursor.getInt(cursor.getColumnIndex("IsNewRecord")) > 0);
                    objASDeviceSettings.setSource(cursor.getString(cursor.getColumnIndex("Source")));
                    if (cursor.getString(cursor.getColumnIndex("HeartRate")) != null) {
                        HeartRate objHeartRate = gson.fromJson(cursor.getString(cursor.getColumnIndex("HeartRate")).replace("\\\"", "\""), HeartRate.class);
                        objASDeviceSettings.setHeartRate(objHeartRate);
                    }
                    objASDeviceSettings.setUpdatedSource(cursor.getString(cursor.getColumnIndex("UpdatedSource")));
                    objASDeviceSettings.setDeviceId(cursor.getInt(cursor.getColumnIndex("DeviceId")));
                    break;
                }
            }
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        } catch (Exception e) {
            log.error( TAG + ":getASDeviceSettingsByUserIdAndDeviceId", e);
        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }
        return objASDeviceSettings;
    }

    /**
     * Reads one ASDeviceSettings row by primary key, including deleted rows. It returns a default
     * object if the id is not found or reading fails.
     */
    public ASDeviceSettings getASDeviceSettingsByASSettingsDetailsId(int ASDeviceSettingsId) {
        ASDeviceSettings objASDeviceSettings = new ASDeviceSettings();
        Gson gson = new Gson();
        try {
            SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
            Cursor cursor = db.rawQuery(String.format("SELECT * FROM ASDeviceSettings where ASDeviceSettingsId = %d", ASDeviceSettingsId), null);
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToFirst()) {
                    objASDeviceSettings.setASDeviceSettingsId(cursor.getInt(cursor.getColumnIndex("ASDeviceSettingsId")));
                    objASDeviceSettings.setUserId(cursor.getInt(cursor.getColumnIndex("UserId")));
                    objASDeviceSettings.setTouchTone(cursor.getInt(cursor.getColumnIndex("TouchTone")) > 0);
                    objASDeviceSettings.setNotification(cursor.getInt(cursor.getColumnIndex("Notification")) > 0);
                    objASDeviceSettings.setUnreadMessages(gson.fromJson(cursor.getString(cursor.getColumnIndex("UnreadMessages")).replace("\\\"", "\""), ASUnreadMessageEmail.class));
                    objASDeviceSettings.setUnreadEmail(gson.fromJson(cursor.getString(cursor.getColumnIndex("UnreadEmail")).replace("\\\"", "\""), ASUnreadMessageEmail.class));
                    objASDeviceSettings.setIncommingCall(gson.fromJson(cursor.getString(cursor.getColumnIndex("IncommingCall")).replace("\\\"", "\""), ASIncomingCallPaging.class));
                    objASDeviceSettings.setLinkLoss(gson.fromJson(cursor.getString(cursor.getColumnIndex("LinkLoss")).replace("\\\"", "\""), ASIncomingCallPaging.class));
                    objASDeviceSettings.setPagingWatch(gson.fromJson(cursor.getString(cursor.getColumnIndex("PagingWatch")).replace("\\\"", "\""), ASIncomingCallPaging.class));
                    objASDeviceSettings.setDeviceDisplaySetting(gson.fromJson(cursor.getString(cursor.getColumnIndex("DisplaySettings")).replace("\\\"", "\""), ASDeviceDisplaySetting.class));
                    objASDeviceSettings.setMoveAlarm(gson.fromJson(cursor.getString(cursor.getColumnIndex("MoveAlarm")).replace("\\\"", "\""), MoveAlarm.class));
                    objASDeviceSettings.setAutoSleepForSAS80(gson.fromJson(cursor.getString(cursor.getColumnIndex("AutoSleep")).replace("\\\"", "\""), ASAutoSleepForSAS80.class));
                    objASDeviceSettings.setAlarmForSAS80(gson.fromJson(cursor.getString(cursor.getColumnIndex("Alarm")).replace("\\\"", "\""), ASAlarmForSAS80.class));
                    objASDeviceSettings.setUDID(cursor.getString(cursor.getColumnIndex("UDID")));
                    objASDeviceSettings.setMACAddress(cursor.getString(cursor.getColumnIndex("MACAddress")));
                    objASDeviceSettings.setCreatedDate(cursor.getString(cursor.getColumnIndex("CreatedDate")));
                    objASDeviceSettings.setUpdatedDate(cursor.getString(cursor.getColumnIndex("UpdatedDate")));
                    objASDeviceSettings.setRevision(cursor.getInt(cursor.getColumnIndex("Revision")));
                    objASDeviceSettings.setDeletedDate(cursor.getString(cursor.getColumnIndex("DeletedDate")));
                    objASDeviceSettings.setIsDeleted(cursor.getInt(cursor.getColumnIndex("IsDeleted")) > 0);
                    objASDeviceSettings.setGlobalTime(cursor.getString(cursor.getColumnIndex("GlobalTime")));
                    objASDeviceSettings.setIsNewRecord(cursor.getInt(cursor.getColumnIndex("IsNewRecord")) > 0);
                    objASDeviceSettings.setSource(cursor.getString(cursor.getColumnIndex("Source")));
                    objASDeviceSettings.setUpdatedSource(cursor.getString(cursor.getColumnIndex("UpdatedSource")));
                    objASDeviceSettings.setHeartRate(gson.fromJson(cursor.getString(cursor.getColumnIndex("HeartRate")).replace("\\\"", "\""), HeartRate.class));
                    objASDeviceSettings.setDeviceId(cursor.getInt(cursor.getColumnIndex("DeviceId")));
                    break;
                }
            }
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        } catch (Exception e) {
            log.error( TAG + ":getASDeviceSettingsByASSettingsDetailsId", e);
        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }
        return objASDeviceSettings;
    }

    /**
     * Inserts device settings for Constants.USER_ID, not for the object's UserId. It stamps a new
     * "ADS" Source, created and global times, revision 1 and the new-record flag, whatever the
     * guest mode. It returns the rowid, -1 from db.insert, or 0 after an exception. A sync
     * snapshot is queued only if isForSync is true.
     */
    public int insertASDeviceSettings(ASDeviceSettings asDeviceSettings, boolean isForSync) {
        int i = 0;
        Gson gson = new Gson();
        try {
            SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
            // Source is the prefix, "ADS" and the record number for the current highest
            // ASDeviceSettingsId, read through its own open/close pair.
            String source = Constants.APP_TYPE_AND_VERSION + Constants.APP_DEVICE_ID + "ADS" + Utilities.getRecordNumber(getASDeviceSettingsMaxCount());

            Date date = new Date();
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            String createdDate = dateFormat.format(date);
            SimpleDateFormat globalFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
            globalFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            String globalTime = globalFormat.format(date);
            // Default value of revision is 1
            asDeviceSettings.setCreatedDate(createdDate);
            asDeviceSettings.setGlobalTime(globalTime);
            asDeviceSettings.setSource(source);
            asDeviceSettings.setRevision(1);
            asDeviceSettings.setIsNewRecord(true);

            ContentValues values = new ContentValues();
            values.put("UserId", Constants.USER_ID);
            values.put("TouchTone", asDeviceSettings.isTouchTone());
            values.put("Notification", asDeviceSettings.isNotification());
            // These JSON columns are stored without escaping the quotes. The readers' unescape
            // replace finds nothing to change and parses the text as it is.
            values.put("UnreadMessages", gson.toJson(asDeviceSettings.getUnreadMessages()));
            values.put("UnreadEmail", gson.toJson(asDeviceSettings.getUnreadEmail()));
            values.put("IncommingCall", gson.toJson(asDeviceSettings.getIncommingCall()));
            values.put("LinkLoss", gson.toJson(asDeviceSettings.getLinkLoss()));
            values.put("PagingWatch", gson.toJson(asDeviceSettings.getPagingWatch()));
            values.put("Alarm", gson.toJson(asDeviceSettings.getAlarmForSAS80()));
            values.put("UDID", asDeviceSettings.getUDID());
            values.put("MACAddress", asDeviceSettings.getMACAddress());
            values.put("CreatedDate", asDeviceSettings.getCreatedDate());
            values.put("UpdatedDate", asDeviceSettings.getUpdatedDate());
            values.put("Revision", asDeviceSettings.getRevision());
            values.put("DeletedDate", asDeviceSettings.getDeletedDate());
            values.put("IsDeleted", asDeviceSettings.isIsDeleted());
            values.put("GlobalTime", asDeviceSettings.getGlobalTime());
            values.put("IsNewRecord", asDeviceSettings.isIsNewRecord());
            values.put("Source", asDeviceSettings.getSource());
            values.put("UpdatedSource", asDeviceSettings.getUpdatedSource());
            values.put("HeartRate", gson.toJson(asDeviceSettings.getHeartRate()));
            values.put("DeviceId", asDeviceSettings.getDeviceId());
            values.put("MoveAlarm", gson.toJson(asDeviceSettings.getMoveAlarm()));
            values.put("AutoSleep", gson.toJson(asDeviceSettings.getAutoSleepForSAS80()));
            values.put("DisplaySettings", gson.toJson(asDeviceSettings.getDeviceDisplaySetting()));
            i = (int) db.insert("ASDeviceSettings", null, values);

            // Logs the rowid that insert returned, including -1 when the insert failed.
            log.debug( TAG + "ASDeviceSettings insert data id" + i);
            // Only a positive rowid is queued, so failed inserts (-1) and the exception path (0)
            // never produce a queue entry.
            if (i > 0 && isForSync)
                insertASDeviceSettingsHistory(i);

        } catch (Exception e) {
            e.printStackTrace();
            log.error( TAG + ":insertASDeviceSettings", e);
        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }
        return i;
    }

    /**
     * Overload for the string-based sync form of device settings. Nested settings are already JSON
     * strings and are stored as given. Null ones are left out, so those columns take their
     * defaults. Stamping, owner and return codes are as in the ASDeviceSettings overload.
     */
    public int insertASDeviceSettings(ASDeviceSettingsForSync asDeviceSettings, boolean isForSync) {
        int i = 0;
        Gson gson = new Gson();
        try {
            SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
            String source = Constants.APP_TYPE_AND_VERSION + Constants.APP_DEVICE_ID + "ADS" + Utilities.getRecordNumber(getASDeviceSettingsMaxCount());

            Date date = new Date();
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            String createdDate = dateFormat.format(date);
            SimpleDateFormat globalFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
            globalFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            String globalTime = globalFormat.format(date);
            // Default value of revision is 1
            asDeviceSettings.setCreatedDate(createdDate);
            asDeviceSettings.setGlobalTime(globalTime);
            asDeviceSettings.setSource(source);
            asDeviceSettings.setRevision(1);
            asDeviceSettings.setIsNewRecord(true);

            ContentValues values = new ContentValues();
            values.put("UserId", Constants.USER_ID);
            values.put("TouchTone", asDeviceSettings.isTouchTone());
            values.put("Notification", asDeviceSettings.isNotification());
            // Each nested setting is put only when present. Leaving the key out of ContentValues
            // lets the column default apply instead of writing NULL directly.
            if (asDeviceSettings.getUnreadMessages() != null)
                values.put("UnreadMessages", asDeviceSettings.getUnreadMessages());
            if (asDeviceSettings.getUnreadEmail() != null)
                values.put("UnreadEmail", asDeviceSettings.getUnreadEmail());
            if (asDeviceSettings.getIncommingCall() != null)
                values.put("IncommingCall", asDeviceSettings.getIncommingCall());
            if (asDeviceSettings.getLinkLoss() != null)
                values.put("LinkLoss", asDeviceSettings.getLinkLoss());
            if (asDeviceSettings.getPagingWatch() != null)
                values.put("PagingWatch", asDeviceSettings.getPagingWatch());

            if (asDeviceSettings.getMoveAlarm() != null)
                values.put("MoveAlarm", asDeviceSettings.getMoveAlarm());
            if (asDeviceSettings.getAutoSleep() != null)
                values.put("AutoSleep", asDeviceSettings.getAutoSleep());
            if (asDeviceSettings.getDeviceDisplaySetting() != null)
                values.put("DisplaySettings", asDeviceSettings.getDeviceDisplaySetting());

            if (asDeviceSettings.getAlarm() != null)
                values.put("Alarm", asDeviceSettings.getAlarm());
            values.put("UDID", asDeviceSettings.getUDID());
            values.put("MACAddress", asDeviceSettings.getMACAddress());
            values.put("CreatedDate", asDeviceSettings.getCreatedDate());
            values.put("UpdatedDate", asDeviceSettings.getUpdatedDate());
            values.put("Revision", asDeviceSettings.getRevision());
            values.put("DeletedDate", asDeviceSettings.getDeletedDate());
            values.put("IsDeleted", asDeviceSettings.isIsDeleted());
            values.put("GlobalTime", asDeviceSettings.getGlobalTime());
            values.put("IsNewRecord", asDeviceSettings.isIsNewRecord());
            values.put("Source", asDeviceSettings.getSource());
            // HeartRate is the one nested value that goes through Gson here, without quote
            // escaping.
            values.put("HeartRate", gson.toJson(asDeviceSettings.getHeartRate()));
            values.put("UpdatedSource", asDeviceSettings.getUpdatedSource());
            values.put("DeviceId", asDeviceSettings.getDeviceId());
            i = (int) db.insert("ASDeviceSettings", null, values);

            if (i > 0 && isForSync)
                insertASDeviceSettingsHistory(i);

        } catch (Exception e) {
            e.printStackTrace();
            log.error( TAG + ":insertASDeviceSettings", e);
        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }
        return i;
    }

    /**
     * Writes an ASDeviceSettings object over its row by id. It raises the stored Revision by one,
     * stamps times and UpdatedSource, and stores all nested settings as quote-escaped JSON.
     * Deleted rows are not touched. It returns the affected-row count, or 0 after an exception,
     * and queues a snapshot when isForSync is true and a row changed.
     */
    public int updateASDeviceSettings(ASDeviceSettings obASDeviceSettings, boolean isForSync) {
        int i = 0;
        Gson gson = new Gson();
        try {
            SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
            int startIndex = obASDeviceSettings.getSource().indexOf("ADS");
            // When the Source has no "ADS" marker, the whole old Source is kept instead of
            // throwing. For example, "ABC" gives prefix plus "ABC", while "xyzADS9" gives prefix
            // plus "ADS9".
            startIndex = startIndex == -1 ? 0 : startIndex;
            String sourceCol = Constants.APP_TYPE_AND_VERSION + Constants.APP_DEVICE_ID + obASDeviceSettings.getSource().substring(startIndex, obASDeviceSettings.getSource().length());

            Date today = new Date();
            SimpleDateFormat dateFormat1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            String modifiedTime = dateFormat1.format(today);
            SimpleDateFormat dateFormat2 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
            dateFormat2.setTimeZone(TimeZone.getTimeZone("UTC"));
            String serverTime = dateFormat2.format(today);

            obASDeviceSettings.setUpdatedDate(modifiedTime);
            obASDeviceSettings.setGlobalTime(serverTime);
            obASDeviceSettings.setUpdatedSource(sourceCol);
            // Here the Revision itself goes up and is written to the column. A stored revision of
            // 2 is saved as 3.
            int version = obASDeviceSettings.getRevision() + 1;
            obASDeviceSettings.setRevision(version);

            ContentValues values = new ContentValues();
            values.put("TouchTone", obASDeviceSettings.isTouchTone());
            values.put("Notification", obASDeviceSettings.isNotification());
            values.put("UnreadMessages", gson.toJson(obASDeviceSettings.getUnreadMessages()).replace("\"", "\\\""));
            values.put("UnreadEmail", gson.toJson(obASDeviceSettings.getUnreadEmail()).replace("\"", "\\\""));
            values.put("IncommingCall", gson.toJson(obASDeviceSettings.getIncommingCall()).replace("\"", "\\\""));
            values.put("LinkLoss", gson.toJson(obASDeviceSettings.getLinkLoss()).replace("\"", "\\\""));
            values.put("PagingWatch", gson.toJson(obASDeviceSettings.getPagingWatch()).replace("\"", "\\\""));
            values.put("Alarm", gson.toJson(obASDeviceSettings.getAlarmForSAS80()).replace("\"", "\\\""));
            values.put("UDID", obASDeviceSettings.getUDID());
            values.put("MACAddress", obASDeviceSettings.getMACAddress());
            values.put("UpdatedDate", obASDeviceSettings.getUpdatedDate());
            values.put("Revision", obASDeviceSettings.getRevision());
            values.put("DeletedDate", obASDeviceSettings.getDeletedDate());
            values.put("IsDeleted", obASDeviceSettings.isIsDeleted());
            values.put("GlobalTime", obASDeviceSettings.getGlobalTime());
            values.put("UpdatedSource", obASDeviceSettings.getUpdatedSource());
            values.put("DeviceId", obASDeviceSettings.getDeviceId());
            values.put("DisplaySettings", gson.toJson(obASDeviceSettings.getDeviceDisplaySetting()).replace("\"", "\\\""));
            values.put("HeartRate", gson.toJson(obASDeviceSettings.getHeartRate()).replace("\"", "\\\""));
            values.put("MoveAlarm", gson.toJson(obASDeviceSettings.getMoveAlarm()).replace("\"", "\\\""));
            values.put("AutoSleep", gson.toJson(obASDeviceSettings.getAutoSleepForSAS80()).replace("\"", "\\\""));

            // The IsDeleted=0 condition means a soft-deleted row, or one whose IsDeleted is NULL,
            // is left as is and the method returns 0.
            i = db.update("ASDeviceSettings", values, "ASDeviceSettingsId=? AND IsDeleted=0", new String[]{String.valueOf(obASDeviceSettings.getASDeviceSettingsId())});
            // The snapshot uses the object's id, which is the row just updated.
            if (i > 0 && isForSync)
                insertASDeviceSettingsHistory(obASDeviceSettings.getASDeviceSettingsId());

        } catch (Exception e) {
            e.printStackTrace();
            log.error( TAG + ":insertASDeviceSettings", e);
        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }
        return i;
    }

    /**
     * String-form overload of the device update. The stamping, revision raise and row filter are
     * the same. Nested settings that are null are left out of the update, so their stored values
     * stay instead of being cleared.
     */
    public int updateASDeviceSettings(ASDeviceSettingsForSync asDeviceSettings, boolean isForSync) {
        int i = 0;
        try {
            SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
            int startIndex = asDeviceSettings.getSource().indexOf("ADS");
            // Same fallback as the other overload: a missing "ADS" marker keeps the full old
            // Source behind the new prefix.
            startIndex = startIndex == -1 ? 0 : startIndex;
            String sourceCol = Constants.APP_TYPE_AND_VERSION + Constants.APP_DEVICE_ID + asDeviceSettings.getSource().substring(startIndex, asDeviceSettings.getSource().length());

            Date today = new Date();
            SimpleDateFormat dateFormat1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            String modifiedTime = dateFormat1.format(today);
            SimpleDateFormat dateFormat2 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
            dateFormat2.setTimeZone(TimeZone.getTimeZone("UTC"));
            String serverTime = dateFormat2.format(today);

            asDeviceSettings.setUpdatedDate(modifiedTime);
            asDeviceSettings.setGlobalTime(serverTime);
            asDeviceSettings.setUpdatedSource(sourceCol);
            int version = asDeviceSettings.getRevision() + 1;
            asDeviceSettings.setRevision(version);

            ContentValues values = new ContentValues();
            values.put("TouchTone", asDeviceSettings.isTouchTone());
            values.put("Notification", asDeviceSettings.isNotification());
            if (asDeviceSettings.getUnreadMessages() != null)
                values.put("UnreadMessages", asDeviceSettings.getUnreadMessages());
            if (asDeviceSettings.getUnreadEmail() != null)
                values.put("UnreadEmail", asDeviceSettings.getUnreadEmail());
            if (asDeviceSettings.getIncommingCall() != null)
                values.put("IncommingCall", asDeviceSettings.getIncommingCall());
            if (asDeviceSettings.getLinkLoss() != null)
                values.put("LinkLoss", asDeviceSettings.getLinkLoss());
            if (asDeviceSettings.getPagingWatch() != null)
                values.put("PagingWatch", asDeviceSettings.getPagingWatch());
            if (asDeviceSettings.getAlarm() != null)
                values.put("Alarm", asDeviceSettings.getAlarm());
            if (asDeviceSettings.getMoveAlarm() != null)
                values.put("MoveAlarm", asDeviceSettings.getMoveAlarm());
            if (asDeviceSettings.getAutoSleep() != null)
                values.put("AutoSleep", asDeviceSettings.getAutoSleep());
            if (asDeviceSettings.getDeviceDisplaySetting() != null)
                values.put("DisplaySettings", asDeviceSettings.getDeviceDisplaySetting());
            // Unlike the insert overload, HeartRate is taken as a ready string here and is skipped
            // when it is null.
            if (asDeviceSettings.getHeartRate() != null)
                values.put("HeartRate", asDeviceSettings.getHeartRate());
            values.put("UDID", asDeviceSettings.getUDID());
            values.put("MACAddress", asDeviceSettings.getMACAddress());
            values.put("UpdatedDate", asDeviceSettings.getUpdatedDate());
            values.put("Revision", asDeviceSettings.getRevision());
            values.put("DeletedDate", asDeviceSettings.getDeletedDate());
            values.put("IsDeleted", asDeviceSettings.isIsDeleted());
            values.put("GlobalTime", asDeviceSettings.getGlobalTime());
            values.put("UpdatedSource", asDeviceSettings.getUpdatedSource());
            values.put("DeviceId", asDeviceSettings.getDeviceId());

            // Only a non-deleted row with this id is updated. The affected-row count is returned
            // unchanged.
            i = db.update("ASDeviceSettings", values, "ASDeviceSettingsId=? AND IsDeleted=0", new String[]{String.valueOf(asDeviceSettings.getASDeviceSettingsId())});
            if (i > 0 && isForSync)
                insertASDeviceSettingsHistory(asDeviceSettings.getASDeviceSettingsId());

        } catch (Exception e) {
            e.printStackTrace();
            log.error( TAG + ":insertASDeviceSettings", e);
        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }
        return i;
    }

    /**
     * Loads one ASDeviceSettings row and rebuilds it as an ASDeviceSettingsForSync, with every
     * nested setting turned into quote-escaped JSON text. It serializes that object, escapes the
     * quotes of the whole result, and appends it to SynchronizationQueue under "ASDeviceSettings".
     * It has no try block, so failures go up to the caller.
     */
    public void insertASDeviceSettingsHistory(int ASDeviceSettingsId) {
        // Get ASDeviceSettings initially
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        Gson gson = new Gson();
        Cursor cursor = db.rawQuery(String.format("SELECT * FROM ASDeviceSettings where ASDeviceSettingsId = %d", ASDeviceSettingsId), null);
        // moveToFirst just below puts the cursor on the first row again, wherever this helper left
        // it.
        CommonDataHelper.getJSONString(context, cursor);
        ASDeviceSettings objASDeviceSettings = new ASDeviceSettings();
        // If the id has no row, the default ASDeviceSettings is still turned into a queue entry
        // below.
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                objASDeviceSettings.setASDeviceSettingsId(cursor.getInt(cursor.getColumnIndex("ASDeviceSettingsId")));
                objASDeviceSettings.setUserId(cursor.getInt(cursor.getColumnIndex("UserId")));
                objASDeviceSettings.setTouchTone(cursor.getInt(cursor.getColumnIndex("TouchTone")) > 0);
                objASDeviceSettings.setNotification(cursor.getInt(cursor.getColumnIndex("Notification")) > 0);
                if (cursor.getString(cursor.getColumnIndex("UnreadMessages")) != null) {
                    objASDeviceSettings.setUnreadMessages(gson.fromJson(cursor.getString(cursor.getColumnIndex("UnreadMessages")).replace("\\\"", "\""), ASUnreadMessageEmail.class));
                }
                if (cursor.getString(cursor.getColumnIndex("UnreadEmail")) != null) {
                    objASDeviceSettings.setUnreadEmail(gson.fromJson(cursor.getString(cursor.getColumnIndex("UnreadEmail")).replace("\\\"", "\""), ASUnreadMessageEmail.class));
                }
                if (cursor.getString(cursor.getColumnIndex("IncommingCall")) != null) {
                    objASDeviceSettings.setIncommingCall(gson.fromJson(cursor.getString(cursor.getColumnIndex("IncommingCall")).replace("\\\"", "\""), ASIncomingCallPaging.class));
                }
                if (cursor.getString(cursor.getColumnIndex("LinkLoss")) != null) {
                    objASDeviceSettings.setLinkLoss(gson.fromJson(cursor.getString(cursor.getColumnIndex("LinkLoss")).replace("\\\"", "\""), ASIncomingCallPaging.class));
                }
                if (cursor.getString(cursor.getColumnIndex("HeartRate")) != null) {
                    objASDeviceSettings.setHeartRate(gson.fromJson(cursor.getString(cursor.getColumnIndex("HeartRate")).replace("\\\"", "\""), HeartRate.class));
                }
                if (cursor.getString(cursor.getColumnIndex("PagingWatch")) != null) {
                    objASDeviceSettings.setPagingWatch(gson.fromJson(cursor.getString(cursor.getColumnIndex("PagingWatch")).replace("\\\"", "\""), ASIncomingCallPaging.class));
                }
                // The Alarm column is parsed without a null check, unlike the optional columns
                // around it.
                objASDeviceSettings.setAlarmForSAS80(gson.fromJson(cursor.getString(cursor.getColumnIndex("Alarm")).replace("\\\"", "\""), ASAlarmForSAS80.class));
                objASDeviceSettings.setUDID(cursor.getString(cursor.getColumnIndex("UDID")));
                objASDeviceSettings.setMACAddress(cursor.getString(cursor.getColumnIndex("MACAddress")));
                objASDeviceSettings.setCreatedDate(cursor.getString(cursor.getColumnIndex("CreatedDate")));
                objASDeviceSettings.setUpdatedDate(cursor.getString(cursor.getColumnIndex("UpdatedDate")));
                objASDeviceSettings.setRevision(cursor.getInt(cursor.getColumnIndex("Revision")));
                objASDeviceSettings.setDeletedDate(cursor.getString(cursor.getColumnIndex("DeletedDate")));
                objASDeviceSettings.setIsDeleted(cursor.getInt(cursor.getColumnIndex("IsDeleted")) > 0);
                objASDeviceSettings.setGlobalTime(cursor.getString(cursor.getColumnIndex("GlobalTime")));
                objASDeviceSettings.setIsNewRecord(cursor.getInt(cursor.getColumnIndex("IsNewRecord")) > 0);
                objASDeviceSettings.setSource(cursor.getString(cursor.getColumnIndex("Source")));
                objASDeviceSettings.setUpdatedSource(cursor.getString(cursor.getColumnIndex("UpdatedSource")));
                objASDeviceSettings.setDeviceId(cursor.getInt(cursor.getColumnIndex("DeviceId")));
                if (cursor.getString(cursor.getColumnIndex("MoveAlarm")) != null) {
                    objASDeviceSettings.setMoveAlarm(gson.fromJson(cursor.getString(cursor.getColumnIndex("MoveAlarm")).replace("\\\"", "\""), MoveAlarm.class));
                }
                if (cursor.getString(cursor.getColumnIndex("AutoSleep")) != null) {
                    objASDeviceSettings.setAutoSleepForSAS80(gson.fromJson(cursor.getString(cursor.getColumnIndex("AutoSleep")).replace("\\\"", "\""), ASAutoSleepForSAS80.class));
                }
                if (cursor.getString(cursor.getColumnIndex("DisplaySettings")) != null) {
                    objASDeviceSettings.setDeviceDisplaySetting(gson.fromJson(cursor.getString(cursor.getColumnIndex("DisplaySettings")).replace("\\\"", "\""), ASDeviceDisplaySetting.class));
                }
            }
        }

        // The sync form carries nested settings as strings. Each is serialized with Gson, stripped
        // of the two-character \n sequences that would appear for embedded newlines, and
        // quote-escaped.
        ASDeviceSettingsForSync objASDeviceSettingsForSync = new ASDeviceSettingsForSync();
        objASDeviceSettingsForSync.setASDeviceSettingsId(objASDeviceSettings.getASDeviceSettingsId());
        objASDeviceSettingsForSync.setUserId(objASDeviceSettings.getUserId());
        objASDeviceSettingsForSync.setTouchTone(objASDeviceSettings.isTouchTone());
        objASDeviceSettingsForSync.setNotification(objASDeviceSettings.isNotification());
        // Order matters here. Removing \n first keeps the following quote-escaping pass from
        // leaving a stray backslash-n in the stored text.
        objASDeviceSettingsForSync.setUnreadMessages(gson.toJson(objASDeviceSettings.getUnreadMessages()).replace("\\n", "").replace("\"", "\\\""));
        objASDeviceSettingsForSync.setUnreadEmail(gson.toJson(objASDeviceSettings.getUnreadEmail()).replace("\\n", "").replace("\"", "\\\""));
        objASDeviceSettingsForSync.setIncommingCall(gson.toJson(objASDeviceSettings.getIncommingCall()).replace("\\n", "").replace("\"", "\\\""));
        objASDeviceSettingsForSync.setLinkLoss(gson.toJson(objASDeviceSettings.getLinkLoss()).replace("\\n", "").replace("\"", "\\\""));
        objASDeviceSettingsForSync.setPagingWatch(gson.toJson(objASDeviceSettings.getPagingWatch()).replace("\\n", "").replace("\"", "\\\""));
        objASDeviceSettingsForSync.setHeartRate(gson.toJson(objASDeviceSettings.getHeartRate()).replace("\\n", "").replace("\"", "\\\""));
        objASDeviceSettingsForSync.setAlarmForSAS80(gson.toJson(objASDeviceSettings.getAlarmForSAS80()).replace("\\n", "").replace("\"", "\\\""));
        objASDeviceSettingsForSync.setUDID(objASDeviceSettings.getUDID());
        objASDeviceSettingsForSync.setMACAddress(objASDeviceSettings.getMACAddress());
        objASDeviceSettingsForSync.setCreatedDate(objASDeviceSettings.getCreatedDate());
        objASDeviceSettingsForSync.setUpdatedDate(objASDeviceSettings.getUpdatedDate());
        objASDeviceSettingsForSync.setDeletedDate(objASDeviceSettings.getDeletedDate());
        objASDeviceSettingsForSync.setIsDeleted(objASDeviceSettings.isIsDeleted());
        objASDeviceSettingsForSync.setGlobalTime(objASDeviceSettings.getGlobalTime());
        objASDeviceSettingsForSync.setIsNewRecord(objASDeviceSettings.isIsNewRecord());
        objASDeviceSettingsForSync.setSource(objASDeviceSettings.getSource());
        objASDeviceSettingsForSync.setUpdatedSource(objASDeviceSettings.getUpdatedSource());
        objASDeviceSettingsForSync.setDeviceId(objASDeviceSettings.getDeviceId());
        objASDeviceSettingsForSync.setMoveAlarm(gson.toJson(objASDeviceSettings.getMoveAlarm()).replace("\\n", "").replace("\"", "\\\""));
        objASDeviceSettingsForSync.setAutoSleep(gson.toJson(objASDeviceSettings.getAutoSleepForSAS80()).replace("\\n", "").replace("\"", "\\\""));
        objASDeviceSettingsForSync.setDeviceDisplaySetting(gson.toJson(objASDeviceSettings.getDeviceDisplaySetting()).replace("\\n", "").replace("\"", "\\\""));

        String json2 = gson.toJson(objASDeviceSettings);
        json2 = json2.replace("AlarmForSAS80", "Alarm");

        // Escape the quotes of the serialized record for the sync queue
        String new_json = gson.toJson(objASDeviceSettingsForSync).replace("\\n", "").replace("AlarmForSAS80", "Alarm");
        // Existing \": pairs are first hidden as @@@. Then quotes after { and , and before , and :
        // get a backslash, and @@@ becomes \": again. Traced on {"A":"x","B":1}, the result is
        // {\"A\":\"x\",\"B\":1}. The last replace shrinks any run of four backslashes to three.
        new_json = new_json.replace("\\\":", "@@@").replace("{\"", "{\\\"").replace(",\"", ",\\\"")
                .replace("\",", "\\\",").replace("\":", "\\\":").replace("@@@", "\\\":")
                .replace("\\\":\"", "\\\":\\\"").replace("\\\\\\\\", "\\\\\\");

        ContentValues historyvalues = new ContentValues();

        // Filed under Constants.USER_ID, not under the UserId read from the device row.
        historyvalues.put("UserId", Constants.USER_ID);
        historyvalues.put("TableName", "ASDeviceSettings");
        historyvalues.put("RecordData", new_json);

        // The queue row is written even if the id had no row. The cursor is closed and the
        // database released afterwards, on the success path only.
        db.insert("SynchronizationQueue", null, historyvalues);
        cursor.close();
        DatabaseManager.getInstance().closeDatabase();
    }

    /**
     * Counts the user's ASDeviceSettings rows for one device, including soft-deleted ones. It
     * returns 0 for none or on error.
     */
    public int getASDeviceSettingsCount(int userId, int deviceId) {
        int result = 0;
        try {
            SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
            // Every column is selected just to get a row count. The count comes from the cursor,
            // not from a COUNT query.
            Cursor cursor = db.rawQuery(String.format("SELECT * FROM ASDeviceSettings where UserId = %d AND DeviceId = %d ", userId,deviceId), null);
            if (cursor != null && cursor.getCount() > 0) {
                result = cursor.getCount();
            }
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            log.error( TAG + ":getASDeviceSettingsCount", e);
        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }
        return result;
    }

    /**
     * Reads the first Settings row of the given user into a new Settings object. It returns the
     * default object when there is no row or an exception is thrown.
     */
    public Settings getCurrentUserSettings(int UserId) {

        Settings setting = new Settings();
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        try {
            // The format locale is given explicitly here, unlike the other queries, which use the
            // default-locale overload.
            Cursor cursor = db.rawQuery(String.format(Locale.getDefault(), "SELECT * FROM Settings where UserId = %d", UserId), null);
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToFirst()) {
                    setting.setSettingsId(cursor.getInt(cursor.getColumnIndex("SettingId")));
                    setting.setUserId(cursor.getInt(cursor.getColumnIndex("UserId")));
                    setting.setDateFormat(cursor.getString(cursor.getColumnIndex("DateFormat")));
                    setting.setTimeFormat(cursor.getString(cursor.getColumnIndex("TimeFormat")));
                    setting.setMetricFormat(cursor.getString(cursor.getColumnIndex("MetricFormat")));
                    setting.setLanguage(cursor.getString(cursor.getColumnIndex("Language")));
                    setting.setVersion(cursor.getString(cursor.getColumnIndex("Version")));
                    setting.setFirstDayOfWeek(cursor.getInt(cursor.getColumnIndex("FirstDayOfWeek")));
                    setting.setGlobalTime(cursor.getString(cursor.getColumnIndex("GlobalTime")));
                    setting.setCreatedDate(cursor.getString(cursor.getColumnIndex("CreatedDate")));
                    setting.setUpdatedDate(cursor.getString(cursor.getColumnIndex("UpdatedDate")));
                    setting.setRevision(cursor.getInt(cursor.getColumnIndex("Revision")));
                    setting.setDeletedDate(cursor.getString(cursor.getColumnIndex("DeletedDate")));
                    // These flags are true only for exactly 1. A stored 2 reads as false here, but
                    // as true in the readers that test greater than zero.
                    setting.setIsDeleted((cursor.getInt(cursor.getColumnIndex("IsDeleted")) == 1) ? true : false);
                    setting.setIsNewRecord((cursor.getInt(cursor.getColumnIndex("IsNewRecord")) == 1) ? true : false);
                    setting.setSource(cursor.getString(cursor.getColumnIndex("Source")));
                    setting.setUpdatedSource(cursor.getString(cursor.getColumnIndex("UpdatedSource")));
                    break;
                }
            }
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }

        } catch (Exception e) {
            log.error( TAG + ":getCurrentUserSettings", e);
        } finally {
            // closeDatabase is skipped if the handle is already closed. The openDatabase call
            // above sits outside the try, so an exception from it never reaches this finally
            // block.
            if (db != null && db.isOpen()) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }
        return setting;
    }

    /**
     * Reads the first UserSyncSettings row of Constants.USER_ID: auto-sync flag, interval and the
     * network types allowed. It returns a default object when there is no row or reading fails.
     */
    public UserSynchronizationSettings getAutomaticSynchronizationSettingsForUser() {

        UserSynchronizationSettings objuserSyncSetting = new UserSynchronizationSettings();
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        try {
            Cursor cursor = db.rawQuery(String.format("SELECT * FROM UserSyncSettings where UserId = %d", Constants.USER_ID), null);
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToFirst()) {
                    objuserSyncSetting.setSyncSettingsId(cursor.getInt(cursor.getColumnIndex("SyncSettingsId")));
                    objuserSyncSetting.setUserId(cursor.getInt(cursor.getColumnIndex("UserId")));
                    objuserSyncSetting.setIsAutoSync(cursor.getInt(cursor.getColumnIndex("IsAutoSync")) > 0);
                    objuserSyncSetting.setSyncTimeInterval(cursor.getInt(cursor.getColumnIndex("SyncTimeInterval")));
                    // Wireless is read as a float and tested against zero, while the other flags
                    // are read as ints. Any positive stored value, such as 0.5, counts as enabled.
                    objuserSyncSetting.setWireless(cursor.getFloat(cursor.getColumnIndex("Wireless")) > 0);
                    objuserSyncSetting.setMobileDataConnection(cursor.getInt(cursor.getColumnIndex("MobileDataConnection")) > 0);
                    objuserSyncSetting.setRoaming(cursor.getInt(cursor.getColumnIndex("Roaming")) > 0);
                    break;
                }
            }
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        } catch (Exception e) {
            log.error( TAG + ":getAutomaticSynchronizationSettingsForUser", e);
        } finally {
            // The connection is released only if it is still open, the same guard that
            // getCurrentUserSettings uses.
            if (db != null && db.isOpen()) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }
        return objuserSyncSetting;
    }
}
