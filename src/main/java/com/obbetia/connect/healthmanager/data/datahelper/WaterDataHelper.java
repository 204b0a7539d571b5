/*
 * Stores and reads the current user's water intake records in a SQLCipher database, marking a
 * deleted record with IsDeleted rather than removing it, and derives the WaterDailyAverages and
 * WaterMonthlyAverages tables and chart series. Database methods take the shared handle from
 * DatabaseManager.getInstance().openDatabase() and release it with closeDatabase(). Helpers called
 * from inside another method, such as the duplicate check and the maximum-id lookup, run their own
 * open and close pair. Row values come from the getContentValues builders, whose Source string is
 * derived from the table's current maximum id. Measurement writes raise
 * Constants.isWaterGraphNeedToUpdate, and sync copies go to SynchronizationQueue as JSON.
 */
package com.obbetia.connect.healthmanager.data.datahelper;

import android.content.ContentValues;
import android.content.Context;
import android.util.Log;

import com.obbetia.connect.healthmanager.core.json.WaterMeasurements;
import com.obbetia.connect.healthmanager.core.json.WaterSettings;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.core.util.Enumeration;
import com.obbetia.connect.healthmanager.core.util.Utilities;
import com.gardedex.connect.HealthForYou.logger.Logger;
import com.gardedex.connect.HealthForYou.logger.LoggerFactory;
import com.gardedex.connect.HealthForYou.logger.dbmanager.DatabaseManager;
import com.dalnenor.bleapi.WaterMeasurement;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteStatement;

/**
 * Queries scope rows to the static Constants.USER_ID unless the method takes a userId argument, so
 * one instance serves whichever user that constant names at call time.
 */
public class WaterDataHelper {
   private static final String TAG = WaterDataHelper.class.getSimpleName();
   Context context = null;
   /**
    * Mode keys for the graph methods are matched with String.equals and are therefore
    * case-sensitive. The month key is the upper-case "MONTH" while the others are mixed case, so a
    * caller passing "Month" matches no branch.
    */
   private final String WEEK = "Week";
   private final String DAY = "Day";
   private final String MONTH = "MONTH";
   private final String YEAR = "Year";
   /**
    * Sub-mode codes for getWaterChartGraphData. GRAPHNONE (-1) means no sub-mode. It is handled
    * like GRAPHDAY for the week and month views and like GRAPHMONTH for the year view.
    */
   private final int GRAPHWEEK = 1;
   private final int GRAPHDAY = 0;
   private final int GRAPHMONTH = 2;
   private final int GRAPHYEAR = 3;
   private final int GRAPHNONE = -1;
   /**
    * Table name. Where a value is expected, this String field is what the name resolves to, so
    * db.query(WaterMeasurements, ...) targets the table, while new WaterMeasurements() still
    * creates the imported type.
    */
   String WaterMeasurements = "WaterMeasurements";
   /**
    * Column names used as ContentValues keys by the row builders and by the update where-clause.
    * The read methods spell the same names as literals, so renaming a column means changing both
    * places.
    */
   String COL_WaterMeasurementID = "WaterMeasurementID";
   String COL_UserId = "UserId";
   String COL_MeasurementDate = "MeasurementDate";
   String COL_MeasurementTime = "MeasurementTime";
   String COL_GlassesConsumed = "GlassesConsumed";
   String COL_TargetGlasses = "TargetGlasses";
   String COL_IncludeInGraph = "IncludeInGraph";
   String COL_IsAddedManually = "IsAddedManually";
   String COL_IsUpdatedManually = "IsUpdatedManually";
   String COL_DeviceId = "DeviceId";
   String COL_CreatedDate = "CreatedDate";
   String COL_UpdatedDate = "UpdatedDate";
   String COL_Revision = "Revision";
   String COL_DeletedDate = "DeletedDate";
   String COL_IsDeleted = "IsDeleted";
   String COL_GlobalTime = "GlobalTime";
   String COL_IsNewRecord = "IsNewRecord";
   String COL_Source = "Source";
   String COL_Comment = "Comment";
   String COL_UpdatedSource = "UpdatedSource";
   private SimpleDateFormat dateFormat;
   private final Logger log = LoggerFactory.getLogger(WaterDataHelper.class);

   /**
    * The context is only stored here; the methods that need a Context take it as a parameter.
    */
   public WaterDataHelper(Context c) {
      this.context = c;
   }

   /**
    * Retrieves Water Measurements up to the given measurement date, excluding the given id.
    *
    * @param waterId, measurementDate, limit
    * @return List of WaterMeasurements
    */
   public ArrayList<WaterMeasurements> getWaterMeasurementsByMeasurementDate(int waterId, String measurementDate,
                                                                              int limit) {
      // Keeps the current user's rows other than waterId. Rows flagged deleted are dropped, and a
      // NULL IsDeleted counts as not deleted. Only rows whose MeasurementDate is at or before the
      // argument remain, sorted newest MeasurementTime first and capped with the SQLite LIMIT. A
      // limit of 0 yields an empty list.
      SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
      WaterMeasurements waterMeasurements;
      String[] cols = new String[]{"WaterMeasurementID", "UserId", "MeasurementDate", "MeasurementTime",
              "GlassesConsumed", "TargetGlasses", "IncludeInGraph", "IsAddedManually", "IsUpdatedManually",
              "DeviceId", "CreatedDate", "UpdatedDate", "Revision", "DeletedDate", "IsDeleted", "GlobalTime",
              "IsNewRecord", "Source", "UpdatedSource",};
      ArrayList<WaterMeasurements> waterMeasurementsList = new ArrayList<WaterMeasurements>();
      try {
         // UserId and waterId are concatenated into the SQL text, while measurementDate is bound
         // as the single ? argument. The comparison is done by SQLite, so the argument must use
         // the stored column's format for the ordering to hold.
         Cursor cursor = db.query(WaterMeasurements, cols, "UserId = " + Constants.USER_ID + " AND "
                 + "WaterMeasurementID != " + waterId
                 + " AND ifnull(IsDeleted,0) = 0 AND "
                 + "MeasurementDate <= ?", new String[]{String.valueOf(measurementDate)}, null,
                 null, "MeasurementTime DESC", String.valueOf(limit));
         if (cursor != null && cursor.getCount() > 0) {
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            while (cursor.moveToNext()) {
               waterMeasurements = new WaterMeasurements();
               waterMeasurements.setWaterMeasurementID(
                       cursor.getInt(cursor.getColumnIndex(cols[0])));
               waterMeasurements.setUserId(cursor.getInt(cursor.getColumnIndex(cols[1])));
               waterMeasurements.setMeasurementDate(cursor.getString(cursor.getColumnIndex(cols[2])));
               waterMeasurements.setMeasurementTime(cursor.getString(cursor.getColumnIndex(cols[3])));
               waterMeasurements.setGlassesConsumed(cursor.getInt(cursor.getColumnIndex(cols[4])));
               waterMeasurements.setTargetGlasses(cursor.getInt(cursor.getColumnIndex(cols[5])));
               // A flag maps to true only when the stored integer is exactly 1.
               // getWMMeasurementById treats any non-zero value as true, so a stored 2 reads
               // differently in the two paths.
               waterMeasurements.setIncludeInGraph((cursor.getInt(
                       cursor.getColumnIndex(cols[6])) == 1));
               waterMeasurements.setAddedManually((cursor.getInt(
                       cursor.getColumnIndex(cols[7])) == 1));
               waterMeasurements.setUpdatedManually((cursor.getInt(
                       cursor.getColumnIndex(cols[8])) == 1));
               waterMeasurements.setDeviceId(cursor.getInt(cursor.getColumnIndex(cols[9])));
               waterMeasurements.setCreatedDate(cursor.getString(cursor.getColumnIndex(cols[10])));
               waterMeasurements.setUpdatedDate(cursor.getString(cursor.getColumnIndex(cols[11])));
               waterMeasurements.setRevision(cursor.getInt(cursor.getColumnIndex(cols[12])));
               waterMeasurements.setDeletedDate(cursor.getString(cursor.getColumnIndex(cols[13])));
               waterMeasurements.setDeleted((cursor.getInt(cursor.getColumnIndex(cols[14])) == 1));
               waterMeasurements.setGlobalTime(cursor.getString(cursor.getColumnIndex(cols[15])));
               waterMeasurements.setNewRecord((cursor.getInt(cursor.getColumnIndex(cols[16])) == 1));
               waterMeasurements.setSource(cursor.getString(cursor.getColumnIndex(cols[17])));
               waterMeasurements.setUpdatedSource(cursor.getString(cursor.getColumnIndex(cols[18])));
               waterMeasurementsList.add(waterMeasurements);
            }
         }
         cursor.close();
      } catch (Exception ex) {
         Log.e(TAG, "getWaterMeasurmentListByMeasurementDate()", ex);
         log.error("getWaterMeasurmentListByMeasurementDate() - ", ex);
      } finally {
         // closeDatabase is called only while the handle reports open. A failure inside
         // openDatabase happens before the try and reaches the caller.
         if (db != null && db.isOpen()) {
            DatabaseManager.getInstance().closeDatabase();
         }
      }
      return waterMeasurementsList;
   }

   /**
    * Retrieves Water Measurements up to the given measurement time, excluding the given id.
    *
    * @param waterId, measurementDate, limit
    * @return List of WaterMeasurements
    */
   public ArrayList<WaterMeasurements> getWaterListByMeasurementDate(int waterId, String measurementDate, int limit) {

      // Same shape as getWaterMeasurementsByMeasurementDate, but the bound argument is compared
      // with MeasurementTime, so callers pass a full date-and-time value. The SQL is identical to
      // getWaterMeasurmentListByMeasurementTime, which differs only in its logging.
      SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
      WaterMeasurements waterMeasurements;
      String[] cols = new String[]{"WaterMeasurementID", "UserId", "MeasurementDate", "MeasurementTime",
              "GlassesConsumed", "TargetGlasses", "IncludeInGraph", "IsAddedManually", "IsUpdatedManually",
              "DeviceId", "CreatedDate", "UpdatedDate", "Revision", "DeletedDate", "IsDeleted", "GlobalTime",
              "IsNewRecord", "Source", "UpdatedSource",};

      ArrayList<WaterMeasurements> waterMeasurementsList = new ArrayList<WaterMeasurements>();

      try {
         Cursor cursor = db.query(WaterMeasurements, cols, "UserId = " + Constants.USER_ID + " AND "
                 + "WaterMeasurementID != " + waterId
                 + " AND ifnull(IsDeleted,0) = 0 AND "
                 + "MeasurementTime <= ?", new String[]{String.valueOf(measurementDate)}, null,
                 null, "MeasurementTime DESC", String.valueOf(limit));
         if (cursor != null && cursor.getCount() > 0) {
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            while (cursor.moveToNext()) {
               waterMeasurements = new WaterMeasurements();
               waterMeasurements.setWaterMeasurementID(
                       cursor.getInt(cursor.getColumnIndex(cols[0])));
               waterMeasurements.setUserId(cursor.getInt(cursor.getColumnIndex(cols[1])));
               waterMeasurements.setMeasurementDate(cursor.getString(cursor.getColumnIndex(cols[2])));
               waterMeasurements.setMeasurementTime(cursor.getString(cursor.getColumnIndex(cols[3])));
               waterMeasurements.setGlassesConsumed(cursor.getInt(cursor.getColumnIndex(cols[4])));
               waterMeasurements.setTargetGlasses(cursor.getInt(cursor.getColumnIndex(cols[5])));
               waterMeasurements.setIncludeInGraph((cursor.getInt(
                       cursor.getColumnIndex(cols[6])) == 1));
               waterMeasurements.setAddedManually((cursor.getInt(
                       cursor.getColumnIndex(cols[7])) == 1));
               waterMeasurements.setUpdatedManually((cursor.getInt(
                       cursor.getColumnIndex(cols[8])) == 1));
               waterMeasurements.setDeviceId(cursor.getInt(cursor.getColumnIndex(cols[9])));
               waterMeasurements.setCreatedDate(cursor.getString(cursor.getColumnIndex(cols[10])));
               waterMeasurements.setUpdatedDate(cursor.getString(cursor.getColumnIndex(cols[11])));
               waterMeasurements.setRevision(cursor.getInt(cursor.getColumnIndex(cols[12])));
               waterMeasurements.setDeletedDate(cursor.getString(cursor.getColumnIndex(cols[13])));
               waterMeasurements.setDeleted((cursor.getInt(cursor.getColumnIndex(cols[14])) == 1));
               waterMeasurements.setGlobalTime(cursor.getString(cursor.getColumnIndex(cols[15])));
               waterMeasurements.setNewRecord((cursor.getInt(cursor.getColumnIndex(cols[16])) == 1));
               waterMeasurements.setSource(cursor.getString(cursor.getColumnIndex(cols[17])));
               waterMeasurements.setUpdatedSource(cursor.getString(cursor.getColumnIndex(cols[18])));
               waterMeasurementsList.add(waterMeasurements);
            }
         }
         cursor.close();
      } catch (Exception ex) {
         Log.e(TAG, "getWaterMeasurmentListByMeasurementDate()", ex);
         log.error("getWaterMeasurmentListByMeasurementDate() - ", ex);
      } finally {
         if (db != null && db.isOpen()) {
            DatabaseManager.getInstance().closeDatabase();
         }
      }
      return waterMeasurementsList;
   }

   /**
    * Retrieves date and time of the latest Water Measurement of the current user.
    *
    * @return String[]
    */
   public String[] getUserDateTime() {
      // Returns {MeasurementDate, MeasurementTime} of the row with the greatest MeasurementTime.
      // With no row, both slots are empty strings; after an exception, they stay null. The filter
      // IsDeleted=0 has no ifnull, so a row whose IsDeleted is NULL is not found here, unlike most
      // other readers in this class.
      int userId = Constants.USER_ID;
      SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
      String selection = "UserId=" + userId + " AND IsDeleted=0";
      String[] cols = new String[]{"MeasurementDate", "MeasurementTime",};
      Cursor cursor = null;
      String[] dateTime = new String[2];
      try {
         cursor = db.query(WaterMeasurements, cols, selection, null, null, null,
                 "MeasurementTime DESC", "1");

         if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            // The loop body ends in break, so only the first row is read. With a limit of 1, that
            // is the only row anyway.
            while (!cursor.isAfterLast()) {
               dateTime[0] = cursor.getString(cursor.getColumnIndex(cols[0]));
               dateTime[1] = cursor.getString(cursor.getColumnIndex(cols[1]));
               break;
            }
         } else {
            dateTime[0] = "";
            dateTime[1] = "";
         }
      } catch (Exception e) {
         log.error(TAG, "getUserDateTime()", e);
      } finally {
         if (cursor != null) {
            if (!cursor.isClosed()) {
               cursor.close();
            }
         }
         if (db != null && db.isOpen()) {
            DatabaseManager.getInstance().closeDatabase();
         }
      }
      return dateTime;
   }

   /**
    * Retrieves the water settings (target water) of the given user.
    *
    * @return WaterSettings
    */
   public WaterSettings selectLatestWaterMeasurementsByUserId(int userId) {
      // A new WaterSettings is returned even when no settings row exists, leaving TargetWater at
      // the object's default. The result is null only when the query throws before construction.
      // With several non-deleted rows, the loop keeps the TargetWater of the last row returned,
      // and the query has no ORDER BY, so SQLite decides which row that is.
      SQLiteDatabase database = null;
      Cursor cursor = null;
      WaterSettings waterSettings = null;
      try {

         database = DatabaseManager.getInstance().openDatabase();
         cursor = database.rawQuery("Select TargetWater from WaterSettings"
                 + " where ifNull(IsDeleted, 0) = 0 AND UserId=" + userId, null);
         waterSettings = new WaterSettings();
         if (cursor != null && cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
               waterSettings.setTargetWater(cursor.getInt(cursor.getColumnIndex("TargetWater")));
            }
         }
      } catch (Exception e) {
         log.error(TAG, "selectLatestASMeasurementsByUserId()", e);
      } finally {
         if (cursor != null && !cursor.isClosed())
            cursor.close();
         if (database != null && database.isOpen()) {
            DatabaseManager.getInstance().closeDatabase();
         }
      }
      return waterSettings;
   }

   /**
    * Inserts a Water Measurement into database if an identical one does not already exist for the user.
    *
    * @param water
    * @return id of the inserted row, or -1 if the measurement is a duplicate
    */
   public int insertWaterMeasurement(WaterMeasurements water) {
      // The duplicate check runs first and opens and closes the database on its own while this
      // handle is held. The same happens inside getContentValuesForWaterMeasurements through
      // getMeasurementMaxValue. Returns the new row id cast to int, -1 for a duplicate, or 0 when
      // the insert throws. The average tables and the sync queue are not touched here.
      SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
      int result = 0;
      if (!isWaterMeasurementDataDuplicate(database, water.getMeasurementDate(), water.getMeasurementTime(), water.getGlassesConsumed(), water.getTargetGlasses())) {
         // Passing true stores IsAddedManually as 1. The builder takes UserId from
         // Constants.USER_ID, not from the object.
         ContentValues values = getContentValuesForWaterMeasurements(water, true);
         try {
            result = (int) database.insert(WaterMeasurements, null, values);
            // Skipped when insert throws; otherwise reached, whatever row id insert returned.
            Constants.isWaterGraphNeedToUpdate = true;
         } catch (Exception ex) {
            ex.printStackTrace();
         } finally {
            DatabaseManager.getInstance().closeDatabase();
         }
      } else {
         // A duplicate returns -1 without writing. The close here balances the open taken at the
         // start of the method.
         result = -1;
         DatabaseManager.getInstance().closeDatabase();
      }
      return result;
   }

   /**
    * Updates the Water Measurement with the given id.
    *
    * @param water, waterId
    * @return number of updated rows
    */
   public int updateWaterMeasurement(WaterMeasurements water, int waterId) {
      // The id is written into the caller's object before the values are built, so the object
      // keeps that id after the call.
      water.setWaterMeasurementID(waterId);
      // The values are built before the database is opened. If this builder throws, for example on
      // a Source without "WAM" or an unparseable MeasurementTime, the exception reaches the caller
      // and no handle is left taken.
      ContentValues values = getContentValuesForWaterMeasurementUpdate(water);
      SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
      int result = 0;
      try {
         // The update matches by id alone, without the user or deleted filters. It returns the
         // number of changed rows: 0 if no row has that id or the update throws.
         result = database.update(WaterMeasurements, values, COL_WaterMeasurementID + " = ?",
                 new String[]{String.valueOf(waterId)});
         // The graph flag is raised even when no row matched the id.
         Constants.isWaterGraphNeedToUpdate = true;
      } catch (Exception ex) {
         ex.printStackTrace();
      } finally {
         DatabaseManager.getInstance().closeDatabase();
      }
      return result;
   }

   /**
    * Creates ContentValues for Water Measurement to insert into database.
    *
    * @param water
    * @param isAddedManually
    * @return
    */
   public ContentValues getContentValuesForWaterMeasurements(WaterMeasurements water, boolean isAddedManually) {
      // Insert row for a manually entered record. UserId comes from Constants.USER_ID,
      // IncludeInGraph is 1, DeviceId is 0, IsDeleted is 0 and UpdatedDate is empty. Dates,
      // revision, global time and UpdatedSource are copied from the object.
      ContentValues cv = new ContentValues();
      cv.put(COL_UserId, Constants.USER_ID);
      cv.put(COL_MeasurementDate, water.getMeasurementDate());
      cv.put(COL_MeasurementTime, water.getMeasurementTime());
      cv.put(COL_GlassesConsumed, water.getGlassesConsumed());
      cv.put(COL_TargetGlasses, water.getTargetGlasses());
      cv.put(COL_IncludeInGraph, 1);
      boolean addedManually = isAddedManually;
      cv.put(COL_IsAddedManually, addedManually ? 1 : 0);
      boolean updatedManually = water.isUpdatedManually();
      cv.put(COL_IsUpdatedManually, updatedManually ? 1 : 0);
      cv.put(COL_DeviceId, 0);
      // A null Comment is stored as the empty string, so readers never see NULL in that column for
      // rows written by this builder.
      if (water.getComment() != null && !water.getComment().equalsIgnoreCase("")) {
         cv.put(COL_Comment, water.getComment());
      } else {
         cv.put(COL_Comment, "");
      }
      cv.put(COL_CreatedDate, water.getCreatedDate());
      cv.put(COL_UpdatedDate, "");
      cv.put(COL_DeletedDate, water.getDeletedDate());
      cv.put(COL_Revision, water.getRevision());
      cv.put(COL_IsDeleted, 0);
      cv.put(COL_GlobalTime, water.getGlobalTime());
      // Source is derived from the current maximum id in the table, read through a separate open
      // and close of the database. See getSourceString for the layout.
      int maxValue = getMeasurementMaxValue();
      String source = getSourceString(maxValue);
      cv.put(COL_Source, source);
      cv.put(COL_UpdatedSource, water.getUpdatedSource());
      return cv;
   }

   /**
    * Creates ContentValues for Water Measurement to Update into database.
    *
    * @param water
    * @return
    */
   public ContentValues getContentValuesForWaterMeasurementUpdate(WaterMeasurements water) {
      // Unlike the insert builder, UserId, the flags, DeviceId, Source and UpdatedDate come from
      // the object. IsUpdatedManually is forced to 1 for every update, including the soft delete
      // in deleteMeasurement.
      ContentValues cv = new ContentValues();
      cv.put(COL_UserId, water.getUserId());
      cv.put(COL_MeasurementDate, water.getMeasurementDate());
      cv.put(COL_MeasurementTime, water.getMeasurementTime());
      cv.put(COL_GlassesConsumed, water.getGlassesConsumed());
      cv.put(COL_TargetGlasses, water.getTargetGlasses());
      Calendar startcal = Calendar.getInstance();
      // getDate returns null when MeasurementTime does not parse as yyyy-MM-dd HH:mm:ss, and
      // Calendar.setTime(null) then throws NullPointerException. This builder therefore requires a
      // parseable MeasurementTime.
      startcal.setTime(getDate(water.getMeasurementTime()));
      startcal.set(Calendar.SECOND, 0);
      long startTimeInMiliSecond = startcal.getTimeInMillis();
      Calendar endcal = Calendar.getInstance();
      endcal.setTime(getDate(water.getMeasurementTime()));
      endcal.set(Calendar.SECOND, 0);
      long endTimeInMiliSecond = endcal.getTimeInMillis();
      long diff = startTimeInMiliSecond - endTimeInMiliSecond;
      diff = diff / 1000;

      boolean includeInGraph = water.isIncludeInGraph();
      // The flags are put as Boolean objects here, whereas the insert builders put the integers 1
      // and 0.
      cv.put(COL_IncludeInGraph, includeInGraph);
      cv.put(COL_IsAddedManually, water.isAddedManually());
      cv.put(COL_IsUpdatedManually, 1);

      cv.put(COL_DeviceId, water.getDeviceId());
      if (water.getComment() != null && !water.getComment().equalsIgnoreCase("")) {
         cv.put(COL_Comment, water.getComment());
      } else {
         cv.put(COL_Comment, "");
      }
      String createdDate = water.getCreatedDate();
      cv.put(COL_CreatedDate, createdDate);
      cv.put(COL_UpdatedDate, water.getUpdatedDate());
      cv.put(COL_DeletedDate, water.getDeletedDate());
      cv.put(COL_Revision, water.getRevision());
      boolean isDeleted = water.isDeleted();
      // isDeleted is copied as given, so a caller that sets it true on the object turns this
      // update into a soft delete.
      cv.put(COL_IsDeleted, isDeleted);
      cv.put(COL_GlobalTime, water.getGlobalTime());
      cv.put(COL_Source, water.getSource());
      // UpdatedSource keeps the tail of Source from the first "WAM" onward and puts the app prefix
      // in front. With Source "abcWAM12", the result is APP_TYPE_AND_VERSION + APP_DEVICE_ID +
      // "WAM12". A null Source throws NullPointerException. A Source without "WAM" makes indexOf
      // return -1, so substring throws StringIndexOutOfBoundsException.
      String source = Constants.APP_TYPE_AND_VERSION + Constants.APP_DEVICE_ID
              + water.getSource().substring(water.getSource().indexOf("WAM"), water.getSource().length());
      cv.put(COL_UpdatedSource, source);
      return cv;
   }

   /**
    * Returns Date with particular format created from String
    *
    * @param aDate
    * @return Date
    */
   public Date getDate(String aDate) {
      // Parses with the device's default locale and time zone. An unparseable string is logged and
      // yields null, which callers such as the update builder then pass on.
      SimpleDateFormat simpledateformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
      Date date = null;
      try {
         date = simpledateformat.parse(aDate);
      } catch (ParseException e) {
         e.printStackTrace();
      }
      return date;
   }

   /**
    * Gets Water measurement by given water id
    *
    * @param waterId
    * @return WaterMeasurements
    */
   public WaterMeasurements getWMMeasurementById(int waterId) {
      // Restricts the lookup to rows still included in the graph. deleteMeasurement uses the
      // private overload without that restriction, so a hidden row can still be deleted.
      return getWMMeasurementById(waterId, true);
   }

   /**
    * Gets a not deleted Water measurement by id; with graphOnly, only while it is included in the
    * graph.
    */
   private WaterMeasurements getWMMeasurementById(int waterId, boolean graphOnly) {
      WaterMeasurements waterMeasurements = null;
      SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
      try {
         // The object is created before the query, so a missing id or a failing query returns this
         // default object rather than null. Callers can tell "not found" from a stored row only by
         // its field values.
         waterMeasurements = new WaterMeasurements();
         // Only rows not deleted (and, with graphOnly, still included in the graph) are found. Any
         // other id gives the default object.
         String query = "Select * From " + WaterMeasurements + " where " + COL_WaterMeasurementID
                 + " = ?" + (graphOnly ? " and ifNull(IncludeInGraph,0) = 1" : "") + " and ifnull(IsDeleted,0) = 0 Order By date(MeasurementDate) desc, MeasurementTime desc limit 1";
         Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(waterId)});
         if (cursor != null && cursor.moveToFirst()) {
            do {
               // Fields are assigned directly rather than through setters, and the flags count any
               // non-zero integer as true.
               waterMeasurements.WaterMeasurementID = cursor.getInt(cursor.getColumnIndex("WaterMeasurementID"));
               waterMeasurements.UserId = cursor.getInt(cursor.getColumnIndex("UserId"));
               waterMeasurements.MeasurementDate = cursor.getString(cursor.getColumnIndex("MeasurementDate"));
               waterMeasurements.MeasurementTime = cursor.getString(cursor.getColumnIndex("MeasurementTime"));
               waterMeasurements.GlassesConsumed = cursor.getInt(cursor.getColumnIndex("GlassesConsumed"));
               waterMeasurements.TargetGlasses = cursor.getInt(cursor.getColumnIndex("TargetGlasses"));
               waterMeasurements.IncludeInGraph = cursor.getInt(cursor.getColumnIndex("IncludeInGraph")) != 0;
               waterMeasurements.IsAddedManually = cursor.getInt(cursor.getColumnIndex("IsAddedManually")) != 0;
               waterMeasurements.IsUpdatedManually = cursor.getInt(cursor.getColumnIndex("IsUpdatedManually")) != 0;
               waterMeasurements.DeviceId = cursor.getInt(cursor.getColumnIndex("DeviceId"));
               waterMeasurements.Comment = cursor.getString(cursor.getColumnIndex("Comment"));
               // Nullable text columns are copied only when non-NULL, so the object's own default
               // stays in place for a NULL column. Comment is copied without this guard and may be
               // null.
               if (cursor.getString(cursor.getColumnIndex("CreatedDate")) != null) {
                  waterMeasurements.CreatedDate = cursor.getString(cursor.getColumnIndex("CreatedDate"));
               }
               if (cursor.getString(cursor.getColumnIndex("UpdatedDate")) != null) {
                  waterMeasurements.UpdatedDate = cursor.getString(cursor.getColumnIndex("UpdatedDate"));
               }
               if (cursor.getString(cursor.getColumnIndex("DeletedDate")) != null) {
                  waterMeasurements.DeletedDate = cursor.getString(cursor.getColumnIndex("DeletedDate"));
               }
               waterMeasurements.Revision = cursor.getInt(cursor.getColumnIndex("Revision"));
               waterMeasurements.IsDeleted = cursor.getInt(cursor.getColumnIndex("IsDeleted")) != 0;
               if (cursor.getString(cursor.getColumnIndex("GlobalTime")) != null) {
                  waterMeasurements.GlobalTime = cursor.getString(cursor.getColumnIndex("GlobalTime"));
               }
               if (cursor.getString(cursor.getColumnIndex("Source")) != null) {
                  waterMeasurements.Source = cursor.getString(cursor.getColumnIndex("Source"));
               }
               if (cursor.getString(cursor.getColumnIndex("UpdatedSource")) != null) {
                  waterMeasurements.UpdatedSource = cursor.getString(cursor.getColumnIndex("UpdatedSource"));
               }
            } while (cursor.moveToNext());
         }
         cursor.close();
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         // closeDatabase runs unconditionally here, including after an exception in rawQuery.
         DatabaseManager.getInstance().closeDatabase();
      }
      return waterMeasurements;
   }

   /**
    * Gets date list for Water Measurement
    *
    * @param userId
    * @return ArrayList<String>
    */
   public ArrayList<String> getWaterDates(int userId) {
      // DISTINCT applies to the full stored MeasurementDate before the first ten characters are
      // cut. Two stored values sharing those ten characters but differing after them therefore
      // both appear. A value shorter than ten characters throws, and the dates collected up to
      // then are returned. The filter IsDeleted=0 has no ifnull, so a NULL IsDeleted is excluded.
      ArrayList<String> dateArray = new ArrayList<String>();
      SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
      Cursor cursor = null;
      try {
         cursor = db.rawQuery("Select DISTINCT MeasurementDate from " + WaterMeasurements
                 + " where UserId = " + userId + " and IsDeleted=0 order by MeasurementDate",
                 null);
         if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
               dateArray.add(
                       cursor.getString(cursor.getColumnIndex("MeasurementDate")).substring(0, 10));
               cursor.moveToNext();
            }
         }
      } catch (Exception e) {
         log.error("getBloodPressureDates() - ", e);
      } finally {
         if (cursor != null && !cursor.isClosed()) {
            cursor.close();
         }
         if (db != null && db.isOpen()) {
            DatabaseManager.getInstance().closeDatabase();
         }
      }
      return dateArray;
   }

   /**
    * Retrieves Water Measurements up to the given measurement time, excluding the given id.
    *
    * @param waterId, measurementTime, limit
    * @return ArrayList<WaterMeasurements>
    */
   public ArrayList<WaterMeasurements> getWaterMeasurmentListByMeasurementTime(int waterId, String measurementTime,
                                                                               int limit) {
      // Runs the same query as getWaterListByMeasurementDate. Errors here go to Log.e only, not to
      // the file logger.
      SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
      WaterMeasurements water;
      String[] cols = new String[]{"WaterMeasurementID", "UserId", "MeasurementDate", "MeasurementTime",
              "GlassesConsumed", "TargetGlasses", "IncludeInGraph", "IsAddedManually", "IsUpdatedManually",
              "DeviceId", "CreatedDate", "UpdatedDate", "Revision", "DeletedDate", "IsDeleted", "GlobalTime",
              "IsNewRecord", "Source", "UpdatedSource",};
      ArrayList<WaterMeasurements> waterMeasurementsList = new ArrayList<WaterMeasurements>();
      try {
         Cursor cursor = db.query(WaterMeasurements, cols, "UserId = " + Constants.USER_ID + " AND "
                 + "WaterMeasurementID != " + waterId
                 + " AND ifnull(IsDeleted,0) = 0 AND "
                 + "MeasurementTime <= ?", new String[]{String.valueOf(measurementTime)}, null,
                 null, "MeasurementTime DESC", String.valueOf(limit));
         if (cursor != null && cursor.getCount() > 0) {
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            while (cursor.moveToNext()) {
               water = new WaterMeasurements();
               water.setWaterMeasurementID(
                       cursor.getInt(cursor.getColumnIndex(cols[0])));
               water.setUserId(cursor.getInt(cursor.getColumnIndex(cols[1])));
               water.setMeasurementDate(cursor.getString(cursor.getColumnIndex(cols[2])));
               water.setMeasurementTime(cursor.getString(cursor.getColumnIndex(cols[3])));
               water.setGlassesConsumed(cursor.getInt(cursor.getColumnIndex(cols[4])));
               water.setTargetGlasses(cursor.getInt(cursor.getColumnIndex(cols[5])));
               water.setIncludeInGraph((cursor.getInt(
                       cursor.getColumnIndex(cols[6])) == 1));
               water.setAddedManually((cursor.getInt(
                       cursor.getColumnIndex(cols[7])) == 1));
               water.setUpdatedManually((cursor.getInt(
                       cursor.getColumnIndex(cols[8])) == 1));
               water.setDeviceId(cursor.getInt(cursor.getColumnIndex(cols[9])));
               water.setCreatedDate(cursor.getString(cursor.getColumnIndex(cols[10])));
               water.setUpdatedDate(cursor.getString(cursor.getColumnIndex(cols[11])));
               water.setRevision(cursor.getInt(cursor.getColumnIndex(cols[12])));
               water.setDeletedDate(cursor.getString(cursor.getColumnIndex(cols[13])));
               water.setDeleted((cursor.getInt(cursor.getColumnIndex(cols[14])) == 1));
               water.setGlobalTime(cursor.getString(cursor.getColumnIndex(cols[15])));
               water.setNewRecord((cursor.getInt(cursor.getColumnIndex(cols[16])) == 1));
               water.setSource(cursor.getString(cursor.getColumnIndex(cols[17])));
               water.setUpdatedSource(cursor.getString(cursor.getColumnIndex(cols[18])));
               waterMeasurementsList.add(water);
            }
         }
         cursor.close();
      } catch (Exception ex) {
         Log.e(TAG, "getBPMeasurmentListByMeasurementTime()", ex);
      } finally {
         if (db != null && db.isOpen()) {
            DatabaseManager.getInstance().closeDatabase();
         }
      }
      return waterMeasurementsList;
   }

   /**
    * Retrieves Water Measurement List from start date to end date.
    * <li>If the given limit is more then zero then fetch only that many rows.</li>
    *
    * @param startDate, endDate, limit
    * @return ArrayList<WaterMeasurements>
    */
   public ArrayList<WaterMeasurements> getWaterMeasurmentListFromStartDateToEndDate(String startDate, String endDate,
                                                                                    int limit) {
      // Both bounds are inclusive and are compared with MeasurementTime by SQLite. A limit of 0 or
      // less passes null as the LIMIT, so every matching row is returned; a limit of 3 returns the
      // three newest. Only seven columns are selected, so UserId, Source, the dates and the other
      // fields keep the object's defaults.
      SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
      WaterMeasurements waterMeasurements;
      String[] cols = new String[]{"WaterMeasurementID", "MeasurementDate", "MeasurementTime", "GlassesConsumed",
              "TargetGlasses", "IncludeInGraph", "IsAddedManually"};
      ArrayList<WaterMeasurements> waterMeasurementsList = new ArrayList<WaterMeasurements>();
      try {
         String selection = "UserId = " + Constants.USER_ID
                 + " AND ifnull(IsDeleted,0) = 0 AND MeasurementTime >= ? AND MeasurementTime <= ?";
         String[] selectionArgs = new String[]{String.valueOf(startDate), String.valueOf(endDate)};
         Cursor cursor;
         if (limit <= 0) {
            cursor = db.query(WaterMeasurements, cols, selection, selectionArgs, null, null,
                    "MeasurementTime DESC", null);
         } else {
            cursor = db.query(WaterMeasurements, cols, selection, selectionArgs, null, null,
                    "MeasurementTime DESC", String.valueOf(limit));
         }
         if (cursor != null && cursor.getCount() > 0) {
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            while (cursor.moveToNext()) {
               waterMeasurements = new WaterMeasurements();
               waterMeasurements.setWaterMeasurementID(cursor.getInt(cursor.getColumnIndex(cols[0])));
               waterMeasurements.setMeasurementDate(cursor.getString(cursor.getColumnIndex(cols[1])));
               waterMeasurements.setMeasurementTime(cursor.getString(cursor.getColumnIndex(cols[2])));
               waterMeasurements.setGlassesConsumed(cursor.getInt(cursor.getColumnIndex(cols[3])));
               waterMeasurements.setTargetGlasses(cursor.getInt(cursor.getColumnIndex(cols[4])));
               waterMeasurements.setIncludeInGraph((cursor.getInt(cursor.getColumnIndex(cols[5])) == 1));
               waterMeasurements.setAddedManually((cursor.getInt(cursor.getColumnIndex(cols[6])) == 1));
               waterMeasurementsList.add(waterMeasurements);
            }
         }
         cursor.close();
      } catch (Exception ex) {
         Log.e(TAG, "getWaterMeasurmentListFromStartDateToEndDate()", ex);
         log.error("getWaterMeasurmentListFromStartDateToEndDate() - ", ex);
      } finally {
         if (db != null && db.isOpen()) {
            DatabaseManager.getInstance().closeDatabase();
         }
      }
      return waterMeasurementsList;
   }

   /**
    * Retrieves the measurement with the given measurement id.
    *
    * @param waterId
    * @return list with the measurement, or null if none was found
    */
   public ArrayList<WaterMeasurements> getSelectedMeasurement(int waterId) {
      // Reads the first row with that id, ordered by MeasurementTime, without the user or
      // IsDeleted filters, so a soft-deleted row is still returned. The list is created only when
      // a row exists. Callers therefore get null, not an empty list, for an unknown id or after an
      // exception.
      SQLiteDatabase db = null;
      Cursor cursor = null;
      WaterMeasurements water;
      String[] cols = new String[]{"MeasurementDate", "MeasurementTime", "GlassesConsumed", "TargetGlasses",
              "Source", "IsAddedManually"};
      ArrayList<WaterMeasurements> waterMeasurementsList = null;
      try {
         db = DatabaseManager.getInstance().openDatabase();
         cursor = db.query(WaterMeasurements, cols, "WaterMeasurementID=?", new String[]{waterId + ""},
                 null, null, "MeasurementTime DESC");
         if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            waterMeasurementsList = new ArrayList<WaterMeasurements>();
            water = new WaterMeasurements();
            water.setMeasurementDate(cursor.getString(cursor.getColumnIndex(cols[0])));
            water.setMeasurementTime(cursor.getString(cursor.getColumnIndex(cols[1])));
            water.setGlassesConsumed(cursor.getInt(cursor.getColumnIndex(cols[2])));
            water.setTargetGlasses(cursor.getInt(cursor.getColumnIndex(cols[3])));
            water.setSource(cursor.getString(cursor.getColumnIndex(cols[4])));
            water.setAddedManually((cursor.getInt(cursor.getColumnIndex(cols[5])) == 1));
            waterMeasurementsList.add(water);
         }
      } catch (Exception e) {
         log.error("getSelectedMeasurement() - ", e);
      } finally {
         if (cursor != null && !cursor.isClosed()) {
            cursor.close();
         }
         if (db != null && db.isOpen()) {
            DatabaseManager.getInstance().closeDatabase();
         }
      }
      return waterMeasurementsList;
   }

   /**
    * Marks the Water Measurement with the given id as deleted.
    *
    * @param waterId
    */
   public void deleteMeasurement(int waterId) {
      // Soft delete: the row is read without the graph filter, marked deleted, and written back
      // through the update builder. That builder also sets IsUpdatedManually to 1 and rebuilds
      // UpdatedSource from Source. The average tables are not rebuilt and nothing is queued for
      // sync in this method.
      WaterMeasurements water_Measurement = getWMMeasurementById(waterId, false);
      Date date = new Date();
      // DeletedDate uses local time as yyyy-MM-dd HH:mm:ss. GlobalTime is the same instant in UTC,
      // with a T separator and no milliseconds, while deleteMedicationRef adds milliseconds to its
      // GlobalTime.
      SimpleDateFormat sdfTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
      String currentTime = sdfTime.format(date);
      SimpleDateFormat sdfG = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
      sdfG.setTimeZone(TimeZone.getTimeZone("UTC"));
      String globalTime = sdfG.format(date);
      water_Measurement.setDeleted(true);
      water_Measurement.setDeletedDate(currentTime);
      water_Measurement.setGlobalTime(globalTime);
      ContentValues values = getContentValuesForWaterMeasurementUpdate(water_Measurement);
      SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
      try {
         db.update(WaterMeasurements, values, COL_WaterMeasurementID + " = ?",
                 new String[]{String.valueOf(waterId)});
         Constants.isWaterGraphNeedToUpdate = true;
      } catch (Exception ex) {
         log.error(TAG + "deleteMeasurement() - ", ex);
      } finally {
         if (db != null && db.isOpen()) {
            DatabaseManager.getInstance().closeDatabase();
         }
      }
   }

   /**
    * Retrieves count of Water Measurements
    *
    * @return int
    */
   public int getMeasurementsCount() {
      // The user id is bound as an argument, and rows with a NULL IsDeleted count as present.
      // Returns 0 when the query fails.
      SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
      Cursor cursor = null;
      int count = 0;
      try {
         String query = "SELECT COUNT(*) as count FROM " + WaterMeasurements
                 + " WHERE UserId = ? AND ifnull(IsDeleted,0) = 0";
         cursor = db.rawQuery(query, new String[]{String.valueOf(Constants.USER_ID)});
         if (cursor != null && cursor.getCount() > 0) {
            if (cursor.moveToFirst()) {
               count = cursor.getInt(cursor.getColumnIndex("count"));
            }
         }
      } catch (Exception ex) {
         log.error("getMeasurementsCount() - ", ex);
      } finally {
         if (cursor != null) {
            cursor.close();
         }
         if (db != null && db.isOpen()) {
            DatabaseManager.getInstance().closeDatabase();
         }
      }
      return count;
   }

   /**
    * Retrieves last Water Measurement Time.
    * <li>
    * If the latest measurement time lies before the current time it is returned,
    * otherwise the latest measurement time before the current time is searched.
    * </li>
    *
    * @return String, empty if none was found
    */
   public String getLastWaterMeasurementTimes() {
      // Returns the empty string when the user has no rows, or when a stored time fails to parse
      // with the pattern below, because both the query and the parsing sit inside the try. The
      // format object uses the default locale and time zone, so now and the stored times are
      // compared as local times.
      String date = "";
      SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
      Cursor cursor = null;
      try {
         String cols[] = {"MeasurementTime"};
         // Reads the newest row by MeasurementDate and then MeasurementTime, with a limit of 1.
         // IsDeleted = 0 has no ifnull, so rows with a NULL IsDeleted are skipped.
         cursor = db.query(WaterMeasurements, cols, "UserId= ? AND IsDeleted = 0",
                 new String[]{String.valueOf(Constants.USER_ID)}, null, null,
                 "MeasurementDate DESC, MeasurementTime DESC", "1");
         if (cursor != null && cursor.getCount() > 0) {
            if (cursor.moveToFirst()) {
               log.debug(TAG, "getLastTempretureMeasurementTimestamp() => Date => "
                       + cursor.getString(cursor.getColumnIndex(cols[0])));
               Date currentDate = new Date();
               // now is formatted and parsed back so it has the same one-second precision as the
               // stored times.
               SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
               String stringDate = sdf.format(currentDate);
               // With now at 10:00:00 and a newest stored time of 09:59:59, that time is returned
               // at once. A newest time of 10:00:01 sends control to the second scan below.
               Date dateFromDB = sdf.parse(cursor.getString(cursor.getColumnIndex(cols[0])));
               Date currentDateWithTime_sdf = sdf.parse(stringDate);
               // A measurement in the current second is not a future one.
               if (!dateFromDB.after(currentDateWithTime_sdf)) {
                  date = cursor.getString(cursor.getColumnIndex(cols[0]));
                  log.debug(TAG, "getLastBPMeasurementTimestamp() : Not future Date");
               } else {
                  log.debug(TAG, "getLastBPMeasurementTimestamp() : Future Date");
                  // Second scan over all rows, newest first. The first row is the future one
                  // already rejected, and it is skipped again by the same test. The loop stops at
                  // the first time not after now. If every row lies in the future, date stays empty.
                  cursor.close();
                  cursor = db.query(WaterMeasurements, cols, "UserId= ? AND IsDeleted = 0",
                          new String[]{String.valueOf(Constants.USER_ID)}, null, null,
                          "MeasurementDate DESC, MeasurementTime DESC",
                          null);
                  if (cursor != null && cursor.getCount() > 0) {
                     while (cursor.moveToNext()) {
                        Log.d("Date => ", "Date => " + cursor.getString(cursor.getColumnIndex(cols[0])));
                        // A parse failure inside this scan ends it through the catch, leaving date
                        // empty.
                        dateFromDB = sdf.parse(cursor.getString(cursor.getColumnIndex(cols[0])));
                        if (!dateFromDB.after(currentDateWithTime_sdf)) {
                           date = cursor.getString(cursor.getColumnIndex(cols[0]));
                           Log.d(TAG, "getUserDateTime() : Take this time => " + date);
                           Log.d(TAG, "getLastBPMeasurementTimestamp() : Display time => " + date);
                           break;
                        }
                     }
                  }
               }
            }
         }
      } catch (Exception ex) {
         log.error("getLastBPMeasurementTimestamp() - ", ex);
      } finally {
         if (cursor != null) {
            cursor.close();
         }
         if (db != null && db.isOpen()) {
            DatabaseManager.getInstance().closeDatabase();
         }
      }
      return date;
   }

   /**
    * Retrieves Water GraphData header ranges
    *
    * @param userId, mode
    * @return ArrayList<WaterGraphData>
    */
   public ArrayList<WaterGraphData> getWaterGraphHeaderRanges(int userId, String mode) {
      // Each mode picks a table and columns. WEEK reads WaterDailyAverages with Date and
      // date(Date); MONTH and YEAR read WaterMonthlyAverages with a computed first-of-month or
      // first-of-year Date. Any other mode, "Day" included, leaves col null and tableName empty,
      // so the query throws and the method returns an empty list.
      ArrayList<WaterGraphData> dateArray = new ArrayList<WaterGraphData>();
      SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
      Cursor cursor = null;
      String tableName = "", ordeBy = "";
      try {
         String[] col = null;
         if (mode.equals(WEEK)) {
            col = new String[]{"Date", "date(Date)"};
            tableName = "WaterDailyAverages";
            ordeBy = col[0];

         } else if (mode.equals(MONTH)) {
            // The expression pads Month to two digits. Month 3 gives substr('003', -2, 2) = "03"
            // and Month 11 gives substr('0011', -2, 2) = "11", so year Y with month 3 yields the
            // date Y-03-01.
            col = new String[]{"Month", "Year", "date(Year || '-' || substr('00' || Month, -2, 2) || '-01') AS Date"};
            tableName = "WaterMonthlyAverages";
            ordeBy = "Date";

         } else if (mode.equals(YEAR)) {
            col = new String[]{"Year", "date(Year || '-01-01') as Date"};
            tableName = "WaterMonthlyAverages";
            ordeBy = col[0];
         }
         // date('now', 'start of year', '-3 year') is January 1st of the year three before the
         // current one. At most the current year and the three before it are therefore listed.
         // IsDeleted=0 has no ifnull here.
         String selection = "UserId=" + userId + " AND IsDeleted=0 AND Date >= (SELECT date('now', 'start of year', '-3 year'))";
         cursor = db.query(tableName, col, selection, null, null, null, ordeBy);
         if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
               WaterGraphData waterGraphData = new WaterGraphData();
               if (mode.equals(WEEK)) {
                  waterGraphData.setDate(cursor.getString(cursor.getColumnIndex("Date")));
                  waterGraphData.setWeekStartDate(cursor.getString(cursor.getColumnIndex(col[0])));
                  waterGraphData.setWeekEndDate(cursor.getString(cursor.getColumnIndex(col[1])));

               } else if (mode.equals(MONTH)) {
                  waterGraphData.setDate(cursor.getString(cursor.getColumnIndex("Date")));
                  waterGraphData.setMonth(cursor.getInt(cursor.getColumnIndex(col[0])));
                  waterGraphData.setYear(cursor.getInt(cursor.getColumnIndex(col[1])));

               } else if (mode.equals(YEAR)) {
                  waterGraphData.setDate(cursor.getString(cursor.getColumnIndex("Date")));
                  waterGraphData.setYear(cursor.getInt(cursor.getColumnIndex(col[0])));

               }
               dateArray.add(waterGraphData);
               cursor.moveToNext();
            }
         }
      } catch (Exception e) {
         log.error("getWaterGraphHeaderRanges() - ", e);
      } finally {
         if (cursor != null && !cursor.isClosed()) {
            cursor.close();
         }
         if (db != null && db.isOpen()) {
            DatabaseManager.getInstance().closeDatabase();
         }
      }

      return dateArray;
   }

   /**
    * Inserts Medication Ref Record
    * @param cv
    * @return int
    */
   public int insertMedicationRefRecord(ContentValues cv) {
      // insertOrThrow raises on a failed insert, and the catch turns that into a return value of
      // 0. Otherwise the new row id is returned, cast to int.
      SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
      long result = 0;
      try {
         result = db.insertOrThrow("MeasurementMedicationRef", null, cv);
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         if (db != null && db.isOpen()) {
            DatabaseManager.getInstance().closeDatabase();
         }
      }
      return (int) result;
   }

   /**
    * Adds the given Medication Ref record to the synchronization queue.
    *
    * @param MeasurementMedicationId
    * @param context
    */
   public void manageMedicationRefHistory(int MeasurementMedicationId, Context context) {
      // Builds a sync-queue record for one MeasurementMedicationRef row. The row is turned into
      // JSON by CommonDataHelper, and every occurrence of the text "MeasurementID" is rewritten to
      // "BPMeasurementId". The Source values of the linked POMeasurements and Medication rows are
      // then appended as two extra keys. No try block surrounds these steps, so a missing row
      // makes a cursor read throw to the caller before anything is queued.
      SQLiteDatabase sqliteDatabase = DatabaseManager.getInstance().openDatabase();
      Cursor cursor = sqliteDatabase
              .rawQuery("Select * from MeasurementMedicationRef " + "Where MeasurementMedicationId=" + MeasurementMedicationId,
                      null);
      String json = CommonDataHelper.getJSONString(context, cursor);
      json = json.replaceAll("MeasurementID", "BPMeasurementId");
      cursor.moveToFirst();
      // MedicationId and POMeasurementId are read before this cursor is closed, because the
      // following queries need them.
      int medicationId = cursor.getInt(cursor.getColumnIndex("MedicationId"));
      String query = "Select Source from POMeasurements " + "Where POMeasurementID="
              + cursor.getInt(cursor.getColumnIndex("POMeasurementId"));
      cursor.close();
      cursor = sqliteDatabase.rawQuery(query, null);
      cursor.moveToFirst();
      // Splices a key into the JSON text by dropping its last character, adding a comma, and
      // writing the new pair with backslash-escaped quotes plus a closing brace. For text ending
      // in }, the result ends in ,\"POMeasurementRecordSource\":\"<source>\"}. The second splice
      // below repeats this on the already extended text.
      json = json.substring(0, json.length() - 1) + ",";
      json += "\\\"POMeasurementRecordSource\\\":\\\"" + cursor.getString(cursor.getColumnIndex("Source")) + "\\\"}";
      query = "Select Source from Medication " + "Where MedicationId=" + medicationId;
      cursor.close();
      cursor = sqliteDatabase.rawQuery(query, null);
      cursor.moveToFirst();
      json = json.substring(0, json.length() - 1) + ",";
      json += "\\\"MedicationRecordSource\\\":\\\"" + cursor.getString(cursor.getColumnIndex("Source")) + "\\\"}";
      ContentValues sycQueVal = new ContentValues();
      sycQueVal.put("UserId", Constants.USER_ID);
      sycQueVal.put("TableName", "MeasurementMedicationRef");
      sycQueVal.put("RecordData", json);
      sqliteDatabase.insert("SynchronizationQueue", null, sycQueVal);
      cursor.close();
      DatabaseManager.getInstance().closeDatabase();
   }

   /**
    * Deletes Medication Ref
    * @param MeasurementID
    * @param context
    */
   public void deleteMedicationRef(int MeasurementID, Context context) {
      // Soft-deletes every MeasurementMedicationRef row of the given water measurement and queues
      // each one for sync. The first not-deleted row supplies the Source used for the new
      // UpdatedSource; if there is no such row, nothing is changed.
      SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
      String cols[] = {"MeasurementMedicationId", "Source"};
      String where = "WaterMeasurementID=? AND IsDeleted=0";
      Cursor cursor = db.query("MeasurementMedicationRef", cols, where,
              new String[]{String.valueOf(MeasurementID)}, null, null, null);
      if (cursor.getCount() > 0) {
         cursor.moveToFirst();
         String Source = cursor.getString(cursor.getColumnIndex("Source"));
         cursor.close();
         Date date = new Date();
         SimpleDateFormat sdfTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
         String currentTime = sdfTime.format(date);
         SimpleDateFormat sdfG = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.getDefault());
         sdfG.setTimeZone(TimeZone.getTimeZone("UTC"));
         String globalTime = sdfG.format(date);
         // Same rule as the measurement update: the tail of Source from "MMR" onward is kept and
         // prefixed with the app and device constants. A Source without "MMR" throws
         // StringIndexOutOfBoundsException.
         String updatedSource = Constants.APP_TYPE_AND_VERSION + Constants.APP_DEVICE_ID
                 + Source.substring(Source.indexOf("MMR"), Source.length());
         ContentValues contentValuesMedication = new ContentValues();
         contentValuesMedication.put("IsDeleted", 1);
         contentValuesMedication.put("UpdatedDate", currentTime);
         contentValuesMedication.put("GlobalTime", globalTime);
         contentValuesMedication.put("UpdatedSource", updatedSource);
         // The update matches on WaterMeasurementID only, so rows that were already deleted are
         // also stamped with this time and source.
         db.update("MeasurementMedicationRef", contentValuesMedication,
                 "WaterMeasurementID=?", new String[]{String.valueOf(MeasurementID)});
         where = "UpdatedSource=? AND IsDeleted=1 AND GlobalTime=?";
         cols = new String[]{"MeasurementMedicationId"};
         cursor = db.query("MeasurementMedicationRef", cols, where,
                 new String[]{updatedSource, globalTime}, null, null, null);
         cursor.moveToFirst();
         while (!cursor.isAfterLast()) {
            String query = "Select * from MeasurementMedicationRef Where MeasurementMedicationId="
                    + cursor.getInt(cursor.getColumnIndex("MeasurementMedicationId"));
            Cursor cursorSyncQ = db.rawQuery(query, null);
            String json = CommonDataHelper.getJSONString(context, cursorSyncQ);
            json = json.replaceAll("MeasurementID", "BPMeasurementId");
            cursorSyncQ.moveToFirst();
            int medicationId = cursorSyncQ.getInt(cursorSyncQ.getColumnIndex("MedicationId"));
            query = "Select Source from POMeasurements " + "Where POMeasurementID="
                    + cursorSyncQ.getInt(cursorSyncQ.getColumnIndex("POMeasurementId"));
            cursorSyncQ.close();
            cursorSyncQ = db.rawQuery(query, null);
            cursorSyncQ.moveToFirst();
            json = json.substring(0, json.length() - 1) + ",";
            json += "\\\"POMeasurementRecordSource\\\":\\\""
                    + cursorSyncQ.getString(cursorSyncQ.getColumnIndex("Source")) + "\\\"}";
            // Unlike manageMedicationRefHistory, this lookup skips deleted Medication rows. A
            // deleted medication leaves the cursor empty, and the read below throws.
            query = "Select Source from Medication " + "Where IsDeleted=0 AND MedicationId=" + medicationId;
            cursorSyncQ.close();
            cursorSyncQ = db.rawQuery(query, null);
            cursorSyncQ.moveToFirst();
            json = json.substring(0, json.length() - 1) + ",";
            json += "\\\"MedicationRecordSource\\\":\\\"" + cursorSyncQ.getString(cursorSyncQ.getColumnIndex("Source"))
                    + "\\\"}";
            cursorSyncQ.close();
            ContentValues sycQueVal = new ContentValues();
            sycQueVal.put("UserId", Constants.USER_ID);
            sycQueVal.put("TableName", "MeasurementMedicationRef");
            sycQueVal.put("RecordData", json);
            db.insert("SynchronizationQueue", null, sycQueVal);
            cursor.moveToNext();
         }
      }
      // Reached in both branches. In the delete branch it closes the re-query cursor, the first
      // cursor having been closed above.
      cursor.close();
      DatabaseManager.getInstance().closeDatabase();
   }

   /**
    * Counts Water Measurements From Start Date To End Date
    *
    * @param startDate, endDate
    * @return int
    */
   public int countWaterMeasurmentsFromStartDateToEndDate(String startDate, String endDate) {
      // Counts the current user's rows whose MeasurementTime lies inside the inclusive range,
      // using the same filters as getWaterMeasurmentListFromStartDateToEndDate. Returns 0 on
      // error.
      SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
      long count = 0;
      try {
         String[] cols = new String[]{"COUNT(*) as count"};
         String selection = "UserId = " + Constants.USER_ID
                 + " AND ifnull(IsDeleted,0) = 0 AND MeasurementTime >= ? AND MeasurementTime <= ?";
         Cursor cursor = db.query(WaterMeasurements, cols, selection,
                 new String[]{String.valueOf(startDate), String.valueOf(endDate)}, null, null, null, null);
         if (cursor != null && cursor.getCount() > 0) {
            if (cursor.moveToFirst()) {
               count = cursor.getInt(cursor.getColumnIndex("count"));
            }
         }
         cursor.close();
      } catch (Exception ex) {
         Log.e(TAG, "countWaterMeasurmentsFromStartDateToEndDate()", ex);
         log.error("countWaterMeasurmentsFromStartDateToEndDate() - ", ex);
      } finally {
         if (db != null && db.isOpen()) {
            DatabaseManager.getInstance().closeDatabase();
         }
      }
      return (int) count;
   }


   /**
    * Checks if Water Measurements data are duplicate in database for User.
    *
    * @param db               not used, the database is opened again
    * @param measurementDate  measurement date
    * @param measurementTime  measurement time
    * @param glassesConsumed  consumed glasses
    * @param targetGlasses    target glasses
    * @return boolean
    */
   public boolean isWaterMeasurementDataDuplicate(SQLiteDatabase db, String measurementDate,
                                                  String measurementTime, int glassesConsumed, int targetGlasses) {
      // A record counts as a duplicate only when user, date, time, glasses consumed and target all
      // exactly match a not-deleted row. A row differing in any of them, or a deleted twin, does
      // not block the insert. Returns true for one or more matches.
      SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
      int count = 0;
      String[] cols = {"*"};
      String selection = "UserId=? AND MeasurementDate=? AND MeasurementTime=? AND GlassesConsumed = ? AND "
              + "TargetGlasses = ? AND ifnull(IsDeleted,0) = 0";
      Cursor cursor = database.query(WaterMeasurements, cols, selection,
              new String[]{String.valueOf(Constants.USER_ID), measurementDate,
                      measurementTime, String.valueOf(glassesConsumed), String.valueOf(targetGlasses)}, null, null,
              null);
      if (cursor.getCount() > 0)
         count = cursor.getCount();
      cursor.close();
      DatabaseManager.getInstance().closeDatabase();
      return count == 0 ? false : true;
   }

   /**
    * Inserts Water Measurement from slave device.
    *
    * @param wmMeasurementList, context
    */
   public void insertWaterMeasurementsFromSlaveDevice(ArrayList<WaterMeasurement> wmMeasurementList, Context context) {
      // For each device record the row values are built first, which reads the current maximum id
      // for Source. Then the duplicate check runs, and only new records are inserted and queued
      // with insertIntoSyncQ. After the loop, both average tables are rebuilt in full once and the
      // graph flag is raised. There is no transaction: an exception stops the loop, keeps the rows
      // inserted before it, and skips the rebuild.
      SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
      try {
         for (WaterMeasurement wmMeasurement : wmMeasurementList) {
            ContentValues values = getContentValuesForTemperatureMeasurement(wmMeasurement, false);
            boolean isDataDuplicate = isWaterMeasurementDataDuplicate(db, wmMeasurement.getMeasurementDate(),
                    wmMeasurement.getMeasurementTime(), wmMeasurement.getGlassesConsumed(), wmMeasurement.getTargetGlasses());
            if (!isDataDuplicate) {
               // The next iteration builds its values after this insert, so each later row's
               // Source reflects a maximum id that includes the rows added earlier in the loop.
               long waterId = db.insert(WaterMeasurements, null, values);
               insertIntoSyncQ((int) waterId, context);
            }
         }
         reCalculateAverages(Constants.USER_ID);
         Constants.isWaterGraphNeedToUpdate = true;
      } catch (Exception ex) {
         ex.printStackTrace();
      } finally {
         DatabaseManager.getInstance().closeDatabase();
      }
   }

   /**
    * Updates and Inserts Monthly and Daily average
    *
    * @param userId
    */
   public void reCalculateAverages(int userId) {
      // The delete must precede the insert because the insert statements append grouped rows
      // without checking for existing ones. Reversing the order would wipe the fresh averages, and
      // skipping the delete would leave two rows per day or month. Each step opens and closes the
      // database on its own.
      deleteWaterDailyAverageOfUser(userId);
      deleteWaterMonthlyAverageOfUser(userId);
      insertWaterDailyAverageOfUser(userId);
      insertWaterMonthlyAverageOfUser(userId);
   }
   /**
    * Rebuilds only the day and month of startDate and of endDate, not the days or months between
    * them. With startDate in March and endDate in May, March and May are recomputed and April is
    * left as it is.
    */
   public void reCalculateAverages(int userId, String startDate, String endDate) {
      Log.e("Recalculate","Recalculate");
      deleteWaterDailyAverageOfUser(userId, startDate, endDate);
      deleteWaterMonthlyAverageOfUser(userId, startDate, endDate);
      insertWaterDailyAverageOfUser(userId, startDate, endDate);
      insertWaterMonthlyAverageOfUser(userId, startDate, endDate);
   }
   /**
    * Insert Water Monthly Average Of User
    *
    * @param userId, startDate, endDate
    */
   public void insertWaterMonthlyAverageOfUser(int userId, String startDate, String endDate) {
      SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();

      // Each monthly row holds avg(GlassesConsumed) per year-month, over the user's
      // graph-included, not-deleted measurements in the months of the two bound dates.
      // IsManualRecord is a bare column in an aggregate query, so SQLite takes IsAddedManually
      // from one of the grouped rows, not from all of them.
      String strSql = "Insert into WaterMonthlyAverages"
              + "(UserId, Year, Month,"
              + "AvgConsumedWater, IsManualRecord) "
              + "Select UserId, strfTime('%Y', MeasurementTime) AS Year, strfTime('%m', MeasurementTime) AS Month, avg(GlassesConsumed)  AS AvgConsumedWater,"
              + " IsAddedManually As IsManualRecord "
              + "from WaterMeasurements where "
              + "((strfTime('%Y', MeasurementTime) = strfTime('%Y', ?) and strfTime('%m', MeasurementTime) =strfTime('%m', ?))"
              + " or (strfTime('%Y', MeasurementTime) == strfTime('%Y', ?) and strfTime('%m', MeasurementTime) ="
              + " strfTime('%m', ?))) and UserId = ? and IncludeInGraph = 1 and ifnull(IsDeleted,0) = 0 "
              + "Group By strfTime('%Y-%m', MeasurementTime) "
              + "Order by 2,3,4";

      // The bind order follows the placeholders: positions 1 and 2 take startDate, 3 and 4 take
      // endDate, and 5 takes the user id. strftime yields NULL for a value SQLite cannot read as a
      // time; then no month matches and nothing is inserted.
      SQLiteStatement sqLiteStatement = db.compileStatement(strSql);
      sqLiteStatement.bindString(1, startDate);
      sqLiteStatement.bindString(2, startDate);
      sqLiteStatement.bindString(3, endDate);
      sqLiteStatement.bindString(4, endDate);
      sqLiteStatement.bindLong(5, userId);
      Log.e("inside TMMonthly",startDate+endDate);
      // executeInsert runs the whole INSERT ... SELECT, adding one row per matched month. Its
      // returned row id is ignored.
      sqLiteStatement.executeInsert();
      sqLiteStatement.close();
      DatabaseManager.getInstance().closeDatabase();
   }

   /**
    * Insert WaterDaily AverageOfUser
    *
    * @param userId, startDate, endDate
    */
   public void insertWaterDailyAverageOfUser(int userId, String startDate, String endDate) {
      SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();

      // Each daily row averages GlassesConsumed per calendar day of MeasurementTime, limited to
      // the day of startDate and the day of endDate. Equal dates rebuild a single day.
      String strSql = "Insert into WaterDailyAverages" + "(UserId, Date, " + "AvgConsumedWater, IsManualRecord) "
              + "Select UserId, strfTime('%Y-%m-%d',MeasurementTime) AS Date, avg(GlassesConsumed)"
              + " AS AvgConsumedWater, IsAddedManually AS IsManualRecord " + "from WaterMeasurements "
              + "Where strfTime('%Y-%m-%d',MeasurementTime) in (strfTime('%Y-%m-%d',?), strfTime('%Y-%m-%d',?)) and "
              + "UserId = ? and IncludeInGraph = 1 and ifnull(IsDeleted,0) = 0 "
              + "Group By strfTime('%Y-%m-%d', MeasurementTime) order by 2, 3";

      SQLiteStatement sqLiteStatement = db.compileStatement(strSql);
      sqLiteStatement.bindString(1, startDate);
      sqLiteStatement.bindString(2, endDate);
      sqLiteStatement.bindLong(3, userId);
      Log.e("inside TempDaily",startDate+endDate);

      sqLiteStatement.executeInsert();
      sqLiteStatement.close();
      DatabaseManager.getInstance().closeDatabase();
   }

   /**
    * Delete Water Monthly AverageOfUser for the months of both dates
    *
    * @param userId, startDate, endDate
    */
   public void deleteWaterMonthlyAverageOfUser(int userId, String startDate, String endDate) {
      SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
      // The count query only decides whether the delete runs. The delete itself targets this
      // user's rows for the months of both dates.
      Cursor cursor = db.rawQuery("Select * from WaterMonthlyAverages " + "where UserId=" + userId, null);
      if (cursor.getCount() > 0) {
         db.execSQL("Delete from WaterMonthlyAverages where ((Year = strfTime('%Y', ?) and Month"
                 + " =strfTime('%m',?)) or (Year = strfTime('%Y', ?) and Month = strfTime('%m',?))) and UserId = "
                 + userId, new Object[]{String.valueOf(startDate), String.valueOf(startDate),
                 String.valueOf(endDate), String.valueOf(endDate)});
      }
      cursor.close();
      DatabaseManager.getInstance().closeDatabase();
   }

   /**
    * Delete WaterDaily Average OfUser
    *
    * @param userId, startDate, endDate
    */
   public void deleteWaterDailyAverageOfUser(int userId, String startDate, String endDate) {

      SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
      Cursor cursor = db.rawQuery("Select * from WaterDailyAverages " + "where UserId=" + userId, null);
      if (cursor.getCount() > 0) {
         // Deletes the daily rows whose Date equals the day of startDate or of endDate. These are
         // the same days insertWaterDailyAverageOfUser recreates for the same arguments.
         db.execSQL("Delete from WaterDailyAverages " + "where Date in (strfTime('%Y-%m-%d', ?),strfTime('%Y-%m-%d', ?)) and UserId = "
                 + userId, new Object[]{String.valueOf(startDate), String.valueOf(endDate)});
      }
      cursor.close();
      DatabaseManager.getInstance().closeDatabase();
   }

   /**
    * Insert WaterDaily AverageOfUser
    *
    * @param userId
    */
   private void insertWaterDailyAverageOfUser(int userId) {
      // Full-rebuild counterpart of the ranged daily insert: one row per day over all of the
      // user's graph-included, not-deleted measurements.
      SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();

      String strSql = "Insert into WaterDailyAverages" + "(UserId, Date, " + "AvgConsumedWater, IsManualRecord) "
              + "Select UserId, strfTime('%Y-%m-%d',MeasurementTime) AS Date, avg(GlassesConsumed)"
              + " AS AvgConsumedWater, IsAddedManually AS IsManualRecord " + "from WaterMeasurements "
              + "Where UserId = ? and IncludeInGraph = 1 and ifnull(IsDeleted,0) = 0 "
              + "Group By strfTime('%Y-%m-%d', MeasurementTime) order by 2, 3";

      SQLiteStatement sqLiteStatement = db.compileStatement(strSql);
      sqLiteStatement.bindLong(1, userId);

      sqLiteStatement.executeInsert();
      sqLiteStatement.close();

      DatabaseManager.getInstance().closeDatabase();
   }

   /**
    * Insert Water Monthly Average Of User
    *
    * @param userId
    */
   private void insertWaterMonthlyAverageOfUser(int userId) {
      // Full-rebuild counterpart of the ranged monthly insert, grouping all of the user's
      // qualifying measurements by year and month.
      SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();

      String strSql = "Insert into WaterMonthlyAverages" + "(UserId, Year, Month, "
              + "AvgConsumedWater, IsManualRecord) "
              + "Select UserId, strfTime('%Y', MeasurementTime) AS Year, strfTime('%m', MeasurementTime) AS Month, avg(GlassesConsumed)  AS AvgConsumedWater,"
              + " IsAddedManually As IsManualRecord " + "from WaterMeasurements "
              + "Where UserId = ? and IncludeInGraph = 1 and ifnull(IsDeleted,0) = 0 "
              + "Group By strfTime('%Y-%m', MeasurementTime) Order by 2,3,4";

      SQLiteStatement sqLiteStatement = db.compileStatement(strSql);
      sqLiteStatement.bindLong(1, userId);

      sqLiteStatement.executeInsert();
      sqLiteStatement.close();

      DatabaseManager.getInstance().closeDatabase();
   }

   /**
    * Delete Water Monthly AverageOfUser
    *
    * @param userId
    */
   private void deleteWaterMonthlyAverageOfUser(int userId) {
      SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
      Cursor cursor = db.rawQuery("Select * from WaterMonthlyAverages " + "where UserId=" + userId, null);
      // The delete runs only when the user already has rows. With none, the table is left as it
      // is, the same end state as an unconditional delete.
      if (cursor.getCount() > 0 && cursor != null) {
         db.delete("WaterMonthlyAverages", "UserId=?", new String[]{userId + ""});
      }
      cursor.close();
      DatabaseManager.getInstance().closeDatabase();
   }

   /**
    * Delete WaterDaily Average OfUser
    *
    * @param userId
    */
   private void deleteWaterDailyAverageOfUser(int userId) {
      SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
      // Same pattern as the monthly delete above, applied to the daily table.
      Cursor cursor = db.rawQuery("Select * from WaterDailyAverages " + "where UserId=" + userId, null);
      if (cursor.getCount() > 0 && cursor != null) {
         db.delete("WaterDailyAverages", "UserId=?", new String[]{userId + ""});
      }
      cursor.close();
      DatabaseManager.getInstance().closeDatabase();
   }

   /**
    * Create content values for Water Measurement from a device
    *
    * @param waterMeasurement, isAddedManually
    * @return
    */
   public ContentValues getContentValuesForTemperatureMeasurement(WaterMeasurement waterMeasurement, boolean isAddedManually) {
      // Builds insert values from the device library's WaterMeasurement type. It sets the same
      // columns as getContentValuesForWaterMeasurements, except that no Comment is stored.
      // insertWaterMeasurementsFromSlaveDevice passes false, so those rows store IsAddedManually
      // as 0.
      ContentValues cv = new ContentValues();
      cv.put(COL_UserId, Constants.USER_ID);
      cv.put(COL_MeasurementDate, waterMeasurement.getMeasurementDate());
      cv.put(COL_MeasurementTime, waterMeasurement.getMeasurementTime());
      cv.put(COL_TargetGlasses, waterMeasurement.getTargetGlasses());
      cv.put(COL_GlassesConsumed, waterMeasurement.getGlassesConsumed());
      cv.put(COL_IncludeInGraph, 1);
      cv.put(COL_IsAddedManually, isAddedManually ? 1 : 0);
      cv.put(COL_IsUpdatedManually, waterMeasurement.isUpdatedManually() ? 1 : 0);
      cv.put(COL_DeviceId, 0);
      cv.put(COL_CreatedDate, waterMeasurement.getCreatedDate());
      cv.put(COL_UpdatedDate, "");
      cv.put(COL_DeletedDate, waterMeasurement.getDeletedDate());
      cv.put(COL_Revision, waterMeasurement.getRevision());
      cv.put(COL_IsDeleted, 0);
      cv.put(COL_GlobalTime, waterMeasurement.getGlobalTime());
      int maxValue = getMeasurementMaxValue();
      String source = getSourceString(maxValue);
      cv.put(COL_Source, source);

      cv.put(COL_UpdatedSource, waterMeasurement.getUpdatedSource());
      return cv;
   }

   /**
    * Create content values for Water Measurement using WaterMeasurements
    *
    * @param waterMeasurements, isAddedManually
    * @return ContentValues
    */
   public ContentValues getContentValuesForTemperatureMeasurements(WaterMeasurements waterMeasurements,
                                                                   boolean isAddedManually) {
      // Same columns as the device builder, but read from a WaterMeasurements object, with
      // DeviceId taken from the SFT76 enumeration value instead of 0.
      ContentValues cv = new ContentValues();

      cv.put(COL_UserId, Constants.USER_ID);
      cv.put(COL_MeasurementDate, waterMeasurements.getMeasurementDate());
      cv.put(COL_MeasurementTime, waterMeasurements.getMeasurementTime());
      cv.put(COL_GlassesConsumed, waterMeasurements.getGlassesConsumed());
      cv.put(COL_TargetGlasses, waterMeasurements.getTargetGlasses());
      cv.put(COL_IncludeInGraph, 1);
      cv.put(COL_IsAddedManually, isAddedManually ? 1 : 0);
      cv.put(COL_IsUpdatedManually, waterMeasurements.isUpdatedManually() ? 1 : 0);
      cv.put(COL_DeviceId, Enumeration.HealthForYouDeviceId.SFT76.getValue());
      cv.put(COL_CreatedDate, waterMeasurements.getCreatedDate());
      cv.put(COL_UpdatedDate, "");
      cv.put(COL_DeletedDate, waterMeasurements.getDeletedDate());
      cv.put(COL_Revision, waterMeasurements.getRevision());
      cv.put(COL_IsDeleted, 0);
      cv.put(COL_GlobalTime, waterMeasurements.getGlobalTime());
      int maxValue = getMeasurementMaxValue();
      String source = getSourceString(maxValue);
      cv.put(COL_Source, source);

      cv.put(COL_UpdatedSource, waterMeasurements.getUpdatedSource());
      return cv;
   }

   /**
    * Returns source String
    *
    * @param sourceNumber
    * @return String
    */
   public String getSourceString(int sourceNumber) {
      // Source layout: APP_TYPE_AND_VERSION, then APP_DEVICE_ID, then the literal "WAM", then
      // Utilities.getRecordNumber(sourceNumber). The update path later cuts the string at that
      // "WAM".
      String number = Utilities.getRecordNumber(sourceNumber);
      return (Constants.APP_TYPE_AND_VERSION + Constants.APP_DEVICE_ID + "WAM" + number);
   }

   /**
    * Returns max value of Water Measurement
    *
    * @return int
    */
   public int getMeasurementMaxValue() {
      // max() runs over every row of the table, all users and deleted rows included. With ids 1 to
      // 12 present, the result is 12 even if row 12 is deleted, and the next Source is built from
      // 12. An aggregate without GROUP BY returns one row, which moveToFirst positions on before
      // getInt(0).
      SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
      Cursor cursor = db.rawQuery(
              "select max(" + COL_WaterMeasurementID + ") from " + WaterMeasurements, null);
      int maxId = 0;
      if (cursor != null) {
         cursor.moveToFirst();
         maxId = cursor.getInt(0);
      }
      cursor.close();
      DatabaseManager.getInstance().closeDatabase();
      return maxId;
   }

   /**
    * Inserts the Water Measurement with the given id into the synchronization queue.
    *
    * @param id, context
    */
   public void insertIntoSyncQ(int id, Context context) {

      // Serializes the whole row with that id through CommonDataHelper.getJSONString and stores it
      // in SynchronizationQueue with the user id and the table name.
      // insertWaterMeasurementsFromSlaveDevice calls it with the row id returned by each insert.
      SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();

      String query = "Select * from " + WaterMeasurements + " Where " + COL_WaterMeasurementID
              + "=" + id;
      Cursor cursor = db.rawQuery(query, null);
      try {
         String json = CommonDataHelper.getJSONString(context, cursor);
         ContentValues sycQueVal = new ContentValues();
         sycQueVal.put("UserId", Constants.USER_ID);
         sycQueVal.put("TableName", WaterMeasurements);
         sycQueVal.put("RecordData", json);
         db.insert("SynchronizationQueue", null, sycQueVal);
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         if (cursor != null) {
            cursor.close();
         }
         DatabaseManager.getInstance().closeDatabase();

      }

   }

   /**
    * Retrieves Water Chart Graph Data
    *
    * @param mode, graphMode, currentDate, beforeDate
    * @return ArrayList<WaterGraphData>
    */
   public ArrayList<WaterGraphData> getWaterChartGraphData(String mode, int graphMode, String currentDate,
                                                           String beforeDate) {
      // No try block surrounds this method, so an exception from the query or from a cursor read
      // reaches the caller.
      ArrayList<WaterGraphData> waterDataArrayList = new ArrayList<WaterGraphData>();
      int userId = Constants.USER_ID;
      SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
      String[] col = null;
      String tableName = "";

      Log.e("getWaterChart","getWaterChartGraphData");

      // Week and month views use the daily table for GRAPHNONE, GRAPHDAY and GRAPHWEEK, and the
      // monthly table with a first-of-month Date for GRAPHMONTH and GRAPHYEAR. The year view uses
      // the monthly table with a first-of-year Date for GRAPHYEAR, the daily table for GRAPHDAY,
      // and the first-of-month form for GRAPHMONTH and GRAPHNONE. Any other pair, such as YEAR
      // with GRAPHWEEK, leaves col null, and building the selection throws NullPointerException.
      if (mode.equals(WEEK) || mode.equals(MONTH)) {
         if (graphMode == GRAPHNONE) {
            col = new String[]{"AvgConsumedWater", "Date", "date(Date)"};
            tableName = "WaterDailyAverages";
         } else {
            switch (graphMode) {

               case GRAPHDAY:
               case GRAPHWEEK:
                  col = new String[]{"AvgConsumedWater", "Date", "date(Date)"};
                  tableName = "WaterDailyAverages";
                  break;

               case GRAPHMONTH:
                  col = new String[]{"AvgConsumedWater", "Year", "Month",
                          "date(Year || '-' || substr('00' || Month, -2, 2) || '-01') AS Date"};
                  tableName = "WaterMonthlyAverages";
                  break;

               case GRAPHYEAR:
                  col = new String[]{"AvgConsumedWater", "Year", "Month", "date(Year || '-' || substr('00' || Month," +
                          " -2, 2) || '-01') AS Date"};
                  tableName = "WaterMonthlyAverages";
                  break;

            }
         }
      } else if (mode.equals(YEAR)) {

         Log.e("currentGraphMode", graphMode + "");
         if (graphMode != GRAPHMONTH && graphMode != GRAPHNONE) {

            if (graphMode == GRAPHYEAR) {
               col = new String[]{"AvgConsumedWater", "Year", "Month", "date(Year || '-01-01') as Date"};
               tableName = "WaterMonthlyAverages";
            } else if (graphMode == GRAPHDAY) {
               col = new String[]{"AvgConsumedWater", "Date", "date(Date)"};
               tableName = "WaterDailyAverages";
            }
         } else {
            col = new String[]{"AvgConsumedWater", "Year", "Month", "date(Year || '-' || substr('00' || Month, -2, " +
                    "2) || '-01') AS Date"};
            tableName = "WaterMonthlyAverages";
         }
      }
      // Rows with a NULL in any of the first three selected columns are dropped. Date must also be
      // at most three calendar years back and lie between the two bound values, both inclusive.
      // currentDate is bound as the lower bound and beforeDate as the upper one, so currentDate
      // must be the earlier of the two or nothing is returned.
      String selection = "UserId=" + userId + " AND ifnull(IsDeleted,0) = 0 AND NOT(" + col[0] + " IS NULL OR "
              + col[1] + " IS NULL OR " + col[2] +
              " IS NULL) AND (Date >= (SELECT date('now', 'start of year', '-3 year')) AND (Date >= ? AND Date <= ?))";
      Cursor cursor;
      String orderby = "";
      // Month-level series sort by Year and then Month, newest first. Every other case sorts by
      // col[1] alone, which is Date for daily series and Year for GRAPHYEAR. That leaves the
      // months within one year in SQLite's order.
      if (graphMode == GRAPHMONTH || (mode.equals(YEAR) && graphMode == GRAPHNONE)) {
         orderby = col[1] + " DESC, " + col[2] + " DESC";
      } else {
         orderby = col[1] + " DESC";
      }
      cursor = db.query(tableName, col, selection,
              new String[]{String.valueOf(currentDate), String.valueOf(beforeDate)}, null, null, orderby);
      if (cursor.getCount() > 0) {
         cursor.moveToFirst();
         while (!cursor.isAfterLast()) {
            WaterGraphData waterData = new WaterGraphData();
            if (mode.equals(WEEK) || mode.equals(MONTH)) {
               // GRAPHNONE, GRAPHDAY and GRAPHWEEK fill the same fields from the daily columns;
               // the branches are kept apart but behave alike.
               if (graphMode == GRAPHNONE || graphMode == GRAPHDAY) {
                  waterData
                          .setGlassConsume((int) cursor.getDouble(cursor.getColumnIndex(col[0])));
                  waterData.setDate(cursor.getString(cursor.getColumnIndex(col[1])));
               } else if (graphMode == GRAPHWEEK) {
                  waterData
                          .setGlassConsume((int) cursor.getDouble(cursor.getColumnIndex(col[0])));
                  waterData.setDate(cursor.getString(cursor.getColumnIndex(col[1])));
               } else if (graphMode == GRAPHMONTH) {
                  waterData
                          .setGlassConsume((int) cursor.getDouble(cursor.getColumnIndex(col[0])));
                  waterData.setYear(cursor.getInt(cursor.getColumnIndex(col[1])));
                  waterData.setMonth(cursor.getInt(cursor.getColumnIndex(col[2])));
               } else if (graphMode == GRAPHYEAR) {
                  waterData
                          .setGlassConsume((int) cursor.getDouble(cursor.getColumnIndex(col[0])));
                  waterData.setYear(cursor.getInt(cursor.getColumnIndex(col[1])));
               }
            } else if (mode.equals(YEAR)) {
               if (graphMode == GRAPHMONTH || graphMode == GRAPHNONE) {
                  waterData
                          .setGlassConsume((int) cursor.getDouble(cursor.getColumnIndex(col[0])));
                  waterData.setYear(cursor.getInt(cursor.getColumnIndex(col[1])));
                  waterData.setMonth(cursor.getInt(cursor.getColumnIndex(col[2])));
               } else {
                  if (graphMode == GRAPHYEAR) {
                     waterData.setGlassConsume((int) cursor.getDouble(cursor.getColumnIndex(col[0])));
                     waterData.setYear(cursor.getInt(cursor.getColumnIndex(col[1])));
                  } else {
                     // In the year view the only code left here is GRAPHDAY, since other codes
                     // either threw earlier or took the branches above, so this branch reads the
                     // daily Date.
                     waterData
                             .setGlassConsume((int) cursor.getDouble(cursor.getColumnIndex(col[0])));
                     waterData.setDate(cursor.getString(cursor.getColumnIndex(col[1])));
                  }
               }
            }
            waterDataArrayList.add(waterData);
            cursor.moveToNext();
         }
      }
      cursor.close();
      DatabaseManager.getInstance().closeDatabase();
      return waterDataArrayList;
   }

   /**
    * Retrieves Day Duration Time
    *
    * @param durationSettingId
    * @return String
    */
   public String getDayDurationTime(int durationSettingId) {
      // Reads StartTime of the matching DeviceClassDurationSettings row, expected as
      // yyyy-MM-dd'T'HH:mm:ss, and returns only its HH:mm:ss part. With no row, the result is
      // "00:00:00". With several rows, the first one SQLite returns is used, since there is no
      // ORDER BY.
      SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
      String cols[] = {"Duration", "StartTime"};
      String selection = "DeviceClassDurationSettingId=" + durationSettingId + " AND IsDeleted=0";
      String displayTime = "00:00:00";
      Cursor cursor = db.query("DeviceClassDurationSettings", cols, selection, null,
              null, null, null);
      if (cursor.getCount() > 0) {
         cursor.moveToFirst();
         String time = cursor.getString(cursor.getColumnIndex(cols[1]));
         SimpleDateFormat simpledateformat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
         Date date = null;
         try {
            date = simpledateformat.parse(time);
         } catch (ParseException e) {
            Log.e(TAG, "getDayDurationTime()", e);
            log.error("getDayDurationTime() - ", e);
         }
         // If StartTime did not parse, date is still null here. format then throws
         // NullPointerException to the caller, as nothing above catches it.
         SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
         displayTime = sdf.format(date);
      }
      cursor.close();
      DatabaseManager.getInstance().closeDatabase();
      return displayTime;
   }

   /**
    * Returns and formats date time in yyyy-MM-dd HH:mm:ss (UTC) from a given Date, optionally at start of day
    *
    * @param date
    * @return String
    */
   public String getUtcFormat(Date date, boolean without) {
      // Optionally moves the time to local midnight by zeroing hour, minute and second;
      // milliseconds are kept but not printed. The instant is then printed in UTC. With without
      // set to true on a device at UTC+2, local midnight prints as 22:00:00 of the previous day. A
      // null date makes Calendar.setTime throw, and the catch turns that into the empty string.
      String result = "";
      try {
         Calendar cal = Calendar.getInstance();
         cal.setTime(date);
         if (without) {
            cal.set(Calendar.HOUR_OF_DAY, 0);
            cal.set(Calendar.MINUTE, 0);
            cal.set(Calendar.SECOND, 0);
            date = cal.getTime();
         }
         SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
         dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
         result = dateFormat.format(date);
      } catch (Exception e) {
         e.printStackTrace();
      }
      return result;
   }

}
