/*
 * Stores, reads and aggregates body-temperature readings for a user in an SQLCipher database
 * obtained from the shared DatabaseManager, and queues changed rows as JSON in
 * SynchronizationQueue. Readings arrive through manual insert, update, soft delete or a device
 * import. ContentValues builders map each reading to columns and derive Source from the highest
 * existing id; the insert paths skip exact duplicates, and the importer then rebuilds the hourly,
 * daily, weekly, monthly and yearly average tables. List, count and graph queries read either the
 * raw table or those averages, mostly skipping rows whose IsDeleted is set. Methods that touch
 * storage open the database and close it before returning, and the helpers they call open and
 * close it again in nested pairs.
 */
package com.obbetia.connect.healthmanager.data.datahelper;

import android.content.ContentValues;
import android.content.Context;
import android.util.Log;

import com.obbetia.connect.healthmanager.core.json.TemperatureMeasurements;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.core.util.Enumeration;
import com.obbetia.connect.healthmanager.core.util.Utilities;
import com.gardedex.connect.HealthForYou.logger.Logger;
import com.gardedex.connect.HealthForYou.logger.LoggerFactory;
import com.gardedex.connect.HealthForYou.logger.dbmanager.DatabaseManager;
import com.dalnenor.bleapi.TemperatureMeasurement;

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

public class TemperatureDataHelper {
	private static final String TAG = "TemperatureDataHelper";
	/**
	 * Temperature type labels. The mapping expressions in the query methods turn this label into
	 * MeasurementType 1, EAR_TEMPERATURE into 2, OBJECT_TEMPERATURE into 3, and any other string
	 * into 0.
	 */
	public static final String FORHEAD_TEMPERATURE = "forhead temperature";
	public static final String OBJECT_TEMPERATURE = "object temperature";
	public static final String EAR_TEMPERATURE = "ear temperature";

	Context context = null;
	/**
	 * Range names that the graph methods match with equals. The month name is upper case, so a
	 * caller passing "Month" matches none of the branches.
	 */
	private final String WEEK = "Week";
	private final String DAY = "Day";
	private final String MONTH = "MONTH";
	private final String YEAR = "Year";
	/**
	 * Resolution codes compared against the graphType argument of getTemperatureChartGraphData.
	 * GRAPHNONE selects the default table for each range.
	 */
	private final int GRAPHWEEK = 1;
	private final int GRAPHDAY = 0;
	private final int GRAPHMONTH = 2;
	private final int GRAPHYEAR = 3;
	private final int GRAPHNONE = -1;

	/**
	 * Name of the measurement table. Java reads this name as the field wherever a value is
	 * expected, and as the imported type after new or in declarations, so queries pass this string
	 * as the table.
	 */
	String TemperatureMeasurements = "TemperatureMeasurements";

	/**
	 * Column names of the measurement table. The insert, update and read paths all share them, so
	 * ContentValues keys and cursor lookups agree.
	 */
	String COL_TemperatureMeasurementID = "TemperatureMeasurementID";
	String COL_UserId = "UserId";
	String COL_MeasurementDate = "MeasurementDate";
	String COL_MeasurementTime = "MeasurementTime";
	String COL_Fahrenheit = "Fahrenheit";
	String COL_Celsius = "Celsius";
	String COL_HasFever = "HasFever";
	String COL_MeasurementType = "MeasurementType";
	String COL_Comment = "Comment";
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
	String COL_UpdatedSource = "UpdatedSource";
	String COL_DeviceClientRelationshipId = "DeviceClientRelationshipId";
	private SimpleDateFormat dateFormat;

	private final Logger log = LoggerFactory.getLogger(TemperatureDataHelper.class);

	public TemperatureDataHelper(Context passedContext) {
		context = passedContext;
	}

	/**
	 * Returns {MeasurementDate, MeasurementTime} of the current user's latest row by
	 * MeasurementTime, or two empty strings when there is none. IsDeleted=0 is a plain comparison,
	 * so rows whose IsDeleted is NULL are dropped too, unlike the ifnull filters elsewhere.
	 */
	public String[] getUserDateTime() {
		String userDate_Time[] = new String[2];
		int userId = Constants.USER_ID;
		// The lookup reads the static Constants.USER_ID, so the result is for whichever user that
		// field holds at call time.
		SQLiteDatabase databaseReader = DatabaseManager.getInstance().openDatabase();

		String selectQuery = COL_UserId + "=" + userId + " AND " + COL_IsDeleted + "=0";
		String[] columns = { COL_MeasurementDate, COL_MeasurementTime };
		Cursor dateTimeCursor = databaseReader.query(TemperatureMeasurements, columns, selectQuery, null, null, null,
				COL_MeasurementTime + " DESC", "1");

		if (dateTimeCursor.getCount() > 0) {
			dateTimeCursor.moveToFirst();
			if (!dateTimeCursor.isAfterLast()) {
				userDate_Time[0] = dateTimeCursor.getString(dateTimeCursor.getColumnIndex(columns[0]));
				userDate_Time[1] = dateTimeCursor.getString(dateTimeCursor.getColumnIndex(columns[1]));
			}
		} else {
			userDate_Time[0] = "";
			userDate_Time[1] = "";
		}

		dateTimeCursor.close();
		DatabaseManager.getInstance().closeDatabase();
		return userDate_Time;
	}

	// ------------------------- INSERT Temperature Measurement --------------
	/**
	 * Inserts the Temperature measurement unless it is a duplicate.
	 * 
	 * @param TMMeasurements
	 *            the temperature measurement
	 * @return the row id, or -1 for a duplicate
	 */
	public int insertTempratureMeasurement(TemperatureMeasurements TMMeasurements) {
		// The duplicate check runs before any values are built. The method returns the new row id
		// from insert, 0 when the insert throws (the catch only prints the exception), or -1 for a
		// duplicate.
		SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();

		if (!isTemperatureMeasurementDataDuplicate(database, TMMeasurements.getMeasurementDate(),
				TMMeasurements.getMeasurementTime(), TMMeasurements.getCelsius(), TMMeasurements.getFahrenheit())) {
			// true marks the row as added manually. The builder also fixes IncludeInGraph to 1,
			// IsDeleted to 0 and DeviceId to an empty string, and derives Source from the current
			// highest id.
			ContentValues TMMeasurementValues = getContentValuesForTemperatureMeasurements(TMMeasurements, true);
			int row = 0;

			try {
				// insert returns a long row id; the cast assumes ids fit in an int.
				row = (int) database.insert(TemperatureMeasurements, null, TMMeasurementValues);
				// The graph flag is raised only when insert did not throw.
				Constants.isTemperatureGraphNeedToUpdate = true;
			} catch (Exception e) {
				e.printStackTrace();
			} finally {

				DatabaseManager.getInstance().closeDatabase();
			}
			return row;
		} else {
			// The duplicate path has to release the database itself, because it does not run the
			// finally of the insert branch.
			DatabaseManager.getInstance().closeDatabase();
			return -1;
		}
	}

	/**
	 * Update temperature Measurement.
	 * 
	 * @param TMeasurements
	 *            the temperature measurement
	 * @param TemperatureMeasurementID
	 *            the temperature measurement id
	 * @return the int
	 */
	public int updateTMMeasurement(TemperatureMeasurements TMeasurements, int TemperatureMeasurementID) {
		// The id is stored in the object so that it matches the row it now describes; the WHERE
		// clause uses the parameter. Every column of that row is overwritten from the object. The
		// method returns the number of rows changed, which is 0 when no row matches or the update
		// throws.
		TMeasurements.setTemperatureMeasurementID(TemperatureMeasurementID);

		ContentValues potMeasurementValues = getContentValuesForTMMeasurementUpdate(TMeasurements);
		// The values are built before the database is opened, so a failure inside the builder
		// throws before any connection is taken.
		SQLiteDatabase databaseReader = DatabaseManager.getInstance().openDatabase();

		int row = 0;
		try {
			row = databaseReader.update(TemperatureMeasurements, potMeasurementValues, COL_TemperatureMeasurementID
					+ " = ?", new String[] { String.valueOf(TemperatureMeasurementID) });
			Constants.isTemperatureGraphNeedToUpdate = true;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {

			DatabaseManager.getInstance().closeDatabase();
		}
		return row;
	}

	/**
	 * Builds the full column set for overwriting an existing row. IsUpdatedManually is always 1,
	 * and UpdatedSource is rebuilt with this app's prefix. Preconditions: the measurement time
	 * must parse as yyyy-MM-dd HH:mm:ss, and Source must be non-null and contain "TEM"; otherwise
	 * the calendar or substring calls throw.
	 */
	public ContentValues getContentValuesForTMMeasurementUpdate(TemperatureMeasurements TMeasurements) {
		ContentValues values = new ContentValues();
		values.put(COL_UserId, TMeasurements.getUserId());
		values.put(COL_MeasurementDate, TMeasurements.getMeasurementDate());
		values.put(COL_MeasurementTime, TMeasurements.getMeasurementTime());
		values.put(COL_Fahrenheit, TMeasurements.getFahrenheit());
		values.put(COL_Celsius, TMeasurements.getCelsius());

		values.put(COL_HasFever, TMeasurements.isHasFever());

		Calendar currentTime = Calendar.getInstance();
		currentTime.setTime(getDate(TMeasurements.getMeasurementTime()));
		currentTime.set(Calendar.SECOND, 0);

		Calendar oldTime = Calendar.getInstance();
		oldTime.setTime(getDate(TMeasurements.getMeasurementTime()));
		oldTime.set(Calendar.SECOND, 0);
		long old = oldTime.getTimeInMillis();
		long current = currentTime.getTimeInMillis();

		long differenceInSeconds = (current - old) / 1000;

		// Null and empty comments are both stored as "", so this path never writes a NULL comment.
		if (TMeasurements.getComment() != null && !TMeasurements.getComment().equalsIgnoreCase("")) {
			values.put(COL_Comment, TMeasurements.getComment());
		} else {
			values.put(COL_Comment, "");
		}
		// These two flags keep the object's values. IsUpdatedManually is forced to 1 on every
		// update, including the soft delete that deleteMeasurement performs through this builder.
		values.put(COL_IncludeInGraph, TMeasurements.isIncludeInGraph() ? 1 : 0);
		values.put(COL_IsAddedManually, TMeasurements.isAddedManually() ? 1 : 0);
		values.put(COL_IsUpdatedManually, 1);
		values.put(COL_MeasurementType, TMeasurements.getMeasurementType());

		values.put(COL_DeviceId, TMeasurements.getDeviceId());
		values.put(COL_CreatedDate, TMeasurements.getCreatedDate());
		values.put(COL_UpdatedDate, TMeasurements.getUpdatedDate());
		values.put(COL_DeletedDate, TMeasurements.getDeletedDate());
		values.put(COL_Revision, TMeasurements.getRevision());
		values.put(COL_IsDeleted, TMeasurements.isDeleted());
		values.put(COL_GlobalTime, TMeasurements.getGlobalTime());

		values.put(COL_Source, TMeasurements.getSource());
		// UpdatedSource keeps the part of Source from "TEM" onward and replaces the prefix before
		// it with this app's type, version and device id. For example, prefixA + "TEM" + n becomes
		// APP_TYPE_AND_VERSION + APP_DEVICE_ID + "TEM" + n.
		String updatedSourcePOTModified = Constants.APP_TYPE_AND_VERSION + Constants.APP_DEVICE_ID
				+ TMeasurements.getSource().substring(TMeasurements.getSource().indexOf("TEM"),
						TMeasurements.getSource().length());
		values.put(COL_UpdatedSource, updatedSourcePOTModified);

		values.put(COL_DeviceClientRelationshipId, TMeasurements.getDeviceClientRelationshipId());
		return values;
	}

	/**
	 * Returns the non-deleted medications linked to one measurement through non-deleted
	 * MeasurementMedicationRef rows, as id and name pairs. The list is empty when nothing is
	 * linked. The id is concatenated into the SQL as an int.
	 */
	public ArrayList<Medication> getMedicationName(int TMMeasurementID) {
		ArrayList<Medication> medArray = new ArrayList<Medication>();
		SQLiteDatabase databaseReader = DatabaseManager.getInstance().openDatabase();
		String selectQuery = "Select m.MedicationId, m.MedicationName From MeasurementMedicationRef mref,Medication m where m.IsDeleted=0 AND mref.IsDeleted=0 AND m.MedicationId=mref.MedicationId and TemperatureMeasurementID="
				+ TMMeasurementID;
		Cursor medCurosr = databaseReader.rawQuery(selectQuery, null);
		if (medCurosr.getCount() == 0) {
		} else {
			if (medCurosr.moveToFirst()) {
				while (!medCurosr.isAfterLast()) {
					Medication obj = new Medication();
					obj.setMedicationId(medCurosr.getInt(medCurosr.getColumnIndex("MedicationId")));
					obj.setMedicationName(medCurosr.getString(medCurosr.getColumnIndex("MedicationName")));
					medArray.add(obj);
					medCurosr.moveToNext();
				}
			}
		}
		medCurosr.close();
		DatabaseManager.getInstance().closeDatabase();
		return medArray;
	}

	/**
	 * Parses a local "yyyy-MM-dd HH:mm:ss" string. Unparseable text is printed and yields null,
	 * but a null argument is not caught. DateFormat.parse(String) reads from the start and may
	 * ignore trailing text, so a value with fractional seconds still parses.
	 */
	public Date getDate(String dateStr) {

		// A new formatter is created on each call because SimpleDateFormat instances are not
		// thread-safe.
		SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

		Date measurementTimestamp = null;

		try {
			measurementTimestamp = timeFormat.parse(dateStr);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		return measurementTimestamp;

	}

	/**
	 * Returns the highest MeasurementMedicationId across all ref rows, deleted ones included. An
	 * empty table gives a NULL max, which getInt returns as 0.
	 */
	public int getMedicationRefMaxValue() {
		String selectQuery = "select max(MeasurementMedicationId) from MeasurementMedicationRef";
		SQLiteDatabase databaseReader = DatabaseManager.getInstance().openDatabase();
		int count = 0;
		Cursor cursor = databaseReader.rawQuery(selectQuery, null);
		if (cursor != null) {
			cursor.moveToFirst();
			count = cursor.getInt(0);
		}
		cursor.close();
		DatabaseManager.getInstance().closeDatabase();
		return count;
	}

	/**
	 * Loads one non-deleted measurement, with every column, into a new object. When no row
	 * matches, or the read throws, the object still comes back non-null with default or partly
	 * filled fields, so callers cannot test for null to detect a missing row.
	 */
	public TemperatureMeasurements getTMMeasurementById(int tempratureId) {

		SQLiteDatabase databaseReader = DatabaseManager.getInstance().openDatabase();
		TemperatureMeasurements objTposMeasurements = null;

		try {
			objTposMeasurements = new TemperatureMeasurements();
			// limit 1 caps the result at one row, so the do-while body below runs at most once.
			String selectQuery = "Select * From TemperatureMeasurements where " + COL_TemperatureMeasurementID
					+ " = ? and ifnull(IsDeleted,0) = 0 Order By date(" + COL_MeasurementDate + ") desc, "
					+ COL_MeasurementTime + " desc limit 1";

			Cursor cursor = databaseReader.rawQuery(selectQuery,
					new String[] { String.valueOf(tempratureId) });

			// With no matching row, moveToFirst is false and the object keeps its defaults.
			if (cursor != null && cursor.moveToFirst()) {
				do {
					objTposMeasurements.setTemperatureMeasurementID(cursor.getInt(cursor
							.getColumnIndex(COL_TemperatureMeasurementID)));
					objTposMeasurements.setUserId(cursor.getInt(cursor.getColumnIndex(COL_UserId)));
					objTposMeasurements.setMeasurementDate(cursor.getString(cursor.getColumnIndex(COL_MeasurementDate)));
					objTposMeasurements
							.setMeasurementTime(cursor.getString(cursor.getColumnIndex(COL_MeasurementTime)));
					objTposMeasurements.setFahrenheit(cursor.getDouble(cursor.getColumnIndex(COL_Fahrenheit)));
					objTposMeasurements.setCelsius(cursor.getDouble(cursor.getColumnIndex(COL_Celsius)));
					// Integer flags become booleans by testing for non-zero, so any non-zero value
					// reads as true. The list readers below test == 1 instead.
					objTposMeasurements.setHasFever(cursor.getInt(cursor.getColumnIndex(COL_HasFever)) != 0);
					objTposMeasurements.setMeasurementType(cursor.getInt(cursor.getColumnIndex(COL_MeasurementType)));
					objTposMeasurements.setComment(cursor.getString(cursor.getColumnIndex(COL_Comment)));
					objTposMeasurements.setIncludeInGraph(cursor.getInt(cursor.getColumnIndex(COL_IncludeInGraph)) != 0);
					objTposMeasurements
							.setAddedManually(cursor.getInt(cursor.getColumnIndex(COL_IsAddedManually)) != 0);
					objTposMeasurements.setUpdatedManually(cursor.getInt(cursor.getColumnIndex(COL_IsUpdatedManually)) != 0);

					objTposMeasurements.setDeviceId(cursor.getInt(cursor.getColumnIndex(COL_DeviceId)));

					// Nullable text columns are copied only when present; otherwise the object
					// keeps its own default.
					if (cursor.getString(cursor.getColumnIndex(COL_CreatedDate)) != null) {
						objTposMeasurements
								.setCreatedDate(cursor.getString(cursor.getColumnIndex(COL_CreatedDate)));
					}

					if (cursor.getString(cursor.getColumnIndex(COL_UpdatedDate)) != null) {
						objTposMeasurements
								.setUpdatedDate(cursor.getString(cursor.getColumnIndex(COL_UpdatedDate)));
					}

					if (cursor.getString(cursor.getColumnIndex(COL_DeletedDate)) != null) {
						objTposMeasurements
								.setDeletedDate(cursor.getString(cursor.getColumnIndex(COL_DeletedDate)));
					}

					objTposMeasurements.setRevision(cursor.getInt(cursor.getColumnIndex(COL_Revision)));
					objTposMeasurements
							.setDeleted(cursor.getInt(cursor.getColumnIndex(COL_IsDeleted)) != 0 ? true : false);

					if (cursor.getString(cursor.getColumnIndex(COL_GlobalTime)) != null) {
						objTposMeasurements.setGlobalTime(cursor.getString(cursor.getColumnIndex(COL_GlobalTime)));
					}

					if (cursor.getString(cursor.getColumnIndex(COL_Source)) != null) {
						objTposMeasurements.setSource(cursor.getString(cursor.getColumnIndex(COL_Source)));
					}

					if (cursor.getString(cursor.getColumnIndex(COL_UpdatedSource)) != null) {
						objTposMeasurements.setUpdatedSource(cursor.getString(cursor
								.getColumnIndex(COL_UpdatedSource)));
					}

					objTposMeasurements.setDeviceClientRelationshipId(cursor.getInt(cursor
							.getColumnIndex(COL_DeviceClientRelationshipId)));

				} while (cursor.moveToNext());
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {

			DatabaseManager.getInstance().closeDatabase();
		}

		return objTposMeasurements;
	}

	/**
	 * Retrieves measurements of the current user up to the measurement date,
	 * sorted in descending order.
	 * 
	 * @param currentID
	 *            measurement id to exclude
	 * @param measurementDate
	 *            Filtering value for getting the measurements
	 * @param limit
	 *            Limit the no of objects to be retrieved
	 * @return arrayList of {TemperatureMeasurements}
	 */
	public ArrayList<TemperatureMeasurements> getTemperatureListByMeasurementDate(int currentID,
			String measurementDate, int limit) {

		// measurementDate is bound against MeasurementTime, not MeasurementDate, so it must use
		// the same text form as the stored times. Readings are those at or before it, for the
		// current user, with IsDeleted 0 or NULL.
		SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
		ArrayList<TemperatureMeasurements> arrayListObj = new ArrayList<TemperatureMeasurements>();
		String[] columns = { COL_TemperatureMeasurementID, COL_UserId, COL_MeasurementDate, COL_MeasurementTime,
				COL_Fahrenheit, COL_Celsius, COL_HasFever, COL_MeasurementType, COL_Comment, COL_IncludeInGraph,
				COL_IsAddedManually, COL_IsUpdatedManually, COL_DeviceId, COL_CreatedDate, COL_UpdatedDate,
				COL_Revision, COL_DeletedDate, COL_IsDeleted, COL_GlobalTime, COL_IsNewRecord, COL_Source,
				COL_UpdatedSource, COL_DeviceClientRelationshipId };
		// columns[3] is MeasurementTime, so the newest readings come first and the limit keeps the
		// latest ones up to the given time.
		String orderByClause = columns[3] + " DESC";

		try {
			// currentID is excluded, so the list holds only other readings. The user id and
			// currentID are concatenated as ints, and only the time is a bound argument.
			String selection = COL_UserId + " = " + Constants.USER_ID + " AND " + COL_TemperatureMeasurementID
					+ " != " + currentID + " AND ifnull(" + COL_IsDeleted + ",0) = 0 AND " + COL_MeasurementTime
					+ " <= ?";
			Cursor cursor = database.query(TemperatureMeasurements, columns, selection,
					new String[] { String.valueOf(measurementDate) }, null, null, orderByClause,
					String.valueOf(limit));

			if (cursor != null && cursor.getCount() > 0) {

				@SuppressWarnings("unused")
				SimpleDateFormat measurementTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
						Locale.getDefault());

				// moveToNext from the cursor's initial before-first position lands on the first
				// row, so no moveToFirst is needed.
				while (cursor.moveToNext()) {
					TemperatureMeasurements obj = new TemperatureMeasurements();
					obj.setTemperatureMeasurementID(cursor.getInt(cursor.getColumnIndex(columns[0])));
					obj.setUserId(cursor.getInt(cursor.getColumnIndex(columns[1])));
					obj.setMeasurementDate(cursor.getString(cursor.getColumnIndex(columns[2])));
					obj.setMeasurementTime(cursor.getString(cursor.getColumnIndex(columns[3])));
					obj.setFahrenheit(cursor.getDouble(cursor.getColumnIndex(columns[4])));
					obj.setCelsius(cursor.getDouble(cursor.getColumnIndex(columns[5])));
					obj.setHasFever(cursor.getInt(cursor.getColumnIndex(columns[6])) == 1 ? true : false);
					obj.setMeasurementType(cursor.getInt(cursor.getColumnIndex(columns[7])));
					obj.setComment(cursor.getString(cursor.getColumnIndex(columns[8])));
					obj.setIncludeInGraph(cursor.getInt(cursor.getColumnIndex(columns[9])) == 1 ? true : false);
					obj.setAddedManually(cursor.getInt(cursor.getColumnIndex(columns[10])) == 1 ? true : false);

					obj.setUpdatedManually(cursor.getInt(cursor.getColumnIndex(columns[11])) == 1 ? true : false);
					obj.setDeviceId(cursor.getInt(cursor.getColumnIndex(columns[12])));
					obj.setCreatedDate(cursor.getString(cursor.getColumnIndex(columns[13])));
					obj.setUpdatedDate(cursor.getString(cursor.getColumnIndex(columns[14])));

					obj.setRevision(cursor.getInt(cursor.getColumnIndex(columns[15])));
					obj.setDeletedDate(cursor.getString(cursor.getColumnIndex(columns[16])));
					obj.setDeleted(cursor.getInt(cursor.getColumnIndex(columns[17])) == 1 ? true : false);
					obj.setGlobalTime(cursor.getString(cursor.getColumnIndex(columns[18])));
					obj.setNewRecord(cursor.getInt(cursor.getColumnIndex(columns[19])) == 1 ? true : false);

					obj.setSource(cursor.getString(cursor.getColumnIndex(columns[20])));
					obj.setUpdatedSource(cursor.getString(cursor.getColumnIndex(columns[21])));
					obj.setDeviceClientRelationshipId(cursor.getInt(cursor.getColumnIndex(columns[22])));

					arrayListObj.add(obj);
				}
			}
			cursor.close();
		} catch (Exception e) {
			Log.e(TAG, "getTempretureMeasurmentListByMeasurementDate()", e);
			log.error("getTempretureMeasurmentListByMeasurementDate() - ", e);

		} finally {
			if (database != null && database.isOpen()) {

				DatabaseManager.getInstance().closeDatabase();
			}
		}
		// An exception is logged to both the Android log and the file logger, and the rows mapped
		// before it are still returned.
		return arrayListObj;
	}

	/**
	 * get All Tempreturerecord values.
	 * 
	 * @return ArrayList
	 */
	public ArrayList<TemperatureMeasurements> getAllTempreturedata() {

		// Selects every column but fills only the id, date, time, both temperatures, the fever
		// flag and the manual flag; UserId, type and comment stay at the object's defaults. The
		// list is empty when the user has no non-deleted readings.
		SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
		String[] columns = { COL_TemperatureMeasurementID, COL_MeasurementDate, COL_MeasurementTime, COL_Fahrenheit,
				COL_Celsius, COL_HasFever, COL_IsAddedManually };
		int userId = Constants.USER_ID;
		// date() reduces MeasurementDate to its day, so rows on the same day are ordered by time,
		// and rows that also share a time are ordered by descending id.
		String selectQuery = "Select * From " + TemperatureMeasurements + " where " + COL_UserId +" = "+Constants.USER_ID+" and ifnull(IsDeleted,0) = 0"
				+ " Order By date(" + COL_MeasurementDate + ") desc, " + COL_MeasurementTime + " desc, "+COL_TemperatureMeasurementID+" desc";
		Cursor cursor = database.rawQuery(selectQuery, null);
		ArrayList<TemperatureMeasurements> arrayList = new ArrayList<TemperatureMeasurements>();

		if (cursor != null && cursor.getCount() > 0) {
			arrayList = new ArrayList<TemperatureMeasurements>();
			while (cursor.moveToNext()) {
				TemperatureMeasurements obj = new TemperatureMeasurements();
				obj.setTemperatureMeasurementID(cursor.getInt(cursor.getColumnIndex(columns[0])));
				obj.setMeasurementDate(cursor.getString(cursor.getColumnIndex(columns[1])));
				obj.setMeasurementTime(cursor.getString(cursor.getColumnIndex(columns[2])));
				obj.setFahrenheit(cursor.getDouble(cursor.getColumnIndex(columns[3])));
				obj.setCelsius(cursor.getDouble(cursor.getColumnIndex(columns[4])));
				obj.setHasFever(cursor.getInt(cursor.getColumnIndex(columns[5])) == 1 ? true : false);
				obj.setAddedManually(cursor.getInt(cursor.getColumnIndex(columns[6])) == 1 ? true : false);
				arrayList.add(obj);
			}
		}
		cursor.close();
		DatabaseManager.getInstance().closeDatabase();
		return arrayList;
	}

	/**
	 * Runs the same query and mapping as getTemperatureListByMeasurementDate: the newest readings
	 * of the current user at or before measurementTime, up to limit, excluding currentID. Errors
	 * go only to the Android log here, not to the file logger.
	 */
	public ArrayList<TemperatureMeasurements> getTempretureMeasurmentListByMeasurementTime(int currentID,
			String measurementTime, int limit) {
		SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
		ArrayList<TemperatureMeasurements> arrayListObj = new ArrayList<TemperatureMeasurements>();

		try {
			String[] columns = { COL_TemperatureMeasurementID, COL_UserId, COL_MeasurementDate, COL_MeasurementTime,
					COL_Fahrenheit, COL_Celsius, COL_HasFever, COL_MeasurementType, COL_Comment, COL_IncludeInGraph,
					COL_IsAddedManually, COL_IsUpdatedManually, COL_DeviceId, COL_CreatedDate, COL_UpdatedDate,
					COL_Revision, COL_DeletedDate, COL_IsDeleted, COL_GlobalTime, COL_IsNewRecord, COL_Source,
					COL_UpdatedSource, COL_DeviceClientRelationshipId };
			String selection = COL_UserId + " = " + Constants.USER_ID + " AND " + COL_TemperatureMeasurementID
					+ " != " + currentID + " AND ifnull(" + COL_IsDeleted + ",0) = 0 AND " + COL_MeasurementTime
					+ " <= ?";
			Cursor cursor = database.query(TemperatureMeasurements, columns, selection,
					new String[] { String.valueOf(measurementTime) }, null, null,
					COL_MeasurementTime + " DESC", String.valueOf(limit));

			if (cursor != null && cursor.getCount() > 0) {

				@SuppressWarnings("unused")
				SimpleDateFormat measurementTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
						Locale.getDefault());

				while (cursor.moveToNext()) {
					TemperatureMeasurements obj = new TemperatureMeasurements();

					obj.setTemperatureMeasurementID(cursor.getInt(cursor.getColumnIndex(columns[0])));
					obj.setUserId(cursor.getInt(cursor.getColumnIndex(columns[1])));
					obj.setMeasurementDate(cursor.getString(cursor.getColumnIndex(columns[2])));
					obj.setMeasurementTime(cursor.getString(cursor.getColumnIndex(columns[3])));
					obj.setFahrenheit(cursor.getDouble(cursor.getColumnIndex(columns[4])));
					obj.setCelsius(cursor.getDouble(cursor.getColumnIndex(columns[5])));
					obj.setHasFever(cursor.getInt(cursor.getColumnIndex(columns[6])) == 1 ? true : false);

					obj.setMeasurementType(cursor.getInt(cursor.getColumnIndex(columns[7])));
					obj.setComment(cursor.getString(cursor.getColumnIndex(columns[8])));
					obj.setIncludeInGraph(cursor.getInt(cursor.getColumnIndex(columns[9])) == 1 ? true : false);
					obj.setAddedManually(cursor.getInt(cursor.getColumnIndex(columns[10])) == 1 ? true : false);

					obj.setUpdatedManually(cursor.getInt(cursor.getColumnIndex(columns[11])) == 1 ? true : false);
					obj.setDeviceId(cursor.getInt(cursor.getColumnIndex(columns[12])));
					obj.setCreatedDate(cursor.getString(cursor.getColumnIndex(columns[13])));
					obj.setUpdatedDate(cursor.getString(cursor.getColumnIndex(columns[14])));

					obj.setRevision(cursor.getInt(cursor.getColumnIndex(columns[15])));
					obj.setDeletedDate(cursor.getString(cursor.getColumnIndex(columns[16])));
					obj.setDeleted(cursor.getInt(cursor.getColumnIndex(columns[17])) == 1 ? true : false);
					obj.setGlobalTime(cursor.getString(cursor.getColumnIndex(columns[18])));
					obj.setNewRecord(cursor.getInt(cursor.getColumnIndex(columns[19])) == 1 ? true : false);

					obj.setSource(cursor.getString(cursor.getColumnIndex(columns[20])));
					obj.setUpdatedSource(cursor.getString(cursor.getColumnIndex(columns[21])));
					obj.setDeviceClientRelationshipId(cursor.getInt(cursor.getColumnIndex(columns[22])));

					arrayListObj.add(obj);
				}
			}
			cursor.close();
		} catch (Exception e) {
			Log.e(TAG, "getBPMeasurmentListByMeasurementTime()", e);
		} finally {
			if (database != null && database.isOpen()) {

				DatabaseManager.getInstance().closeDatabase();
			}
		}
		return arrayListObj;
	}

	/**
	 * get the Tempreture Dates.
	 * 
	 * @return ArrayList
	 */
	public ArrayList<String> getTempretureDates(int pUserId, String pTemperatureType) {
		// Maps the type label to its code (for example EAR_TEMPERATURE gives 2 and an unknown
		// label gives 0). It then lists the distinct MeasurementDate values of that user and type
		// in ascending text order.
		int measurementType = pTemperatureType.equals(FORHEAD_TEMPERATURE) ? 1 : pTemperatureType
				.equals(EAR_TEMPERATURE) ? 2 : pTemperatureType.equals(OBJECT_TEMPERATURE) ? 3 : 0;
		ArrayList<String> list = new ArrayList<String>();
		SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();

		try {
			String selectQuery = "Select DISTINCT " + COL_MeasurementDate + " from " + TemperatureMeasurements
					+ " where " + COL_UserId + " = " + pUserId + " and " + COL_MeasurementType + "="
					+ measurementType + " and " + COL_IsDeleted + "=0" + " order by " + COL_MeasurementDate;

			Cursor cursor = database.rawQuery(selectQuery, null);
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					// The first ten characters keep the yyyy-MM-dd day part. A stored date shorter
					// than ten characters makes substring throw; the catch logs it, and the dates
					// collected so far are returned.
					list.add(cursor.getString(cursor.getColumnIndex(COL_MeasurementDate)).substring(0, 10));
					cursor.moveToNext();
				}
			}
			cursor.close();
		} catch (Exception e) {
			Log.e(TAG, "getBloodPressureDates()", e);
			log.error("getBloodPressureDates() - ", e);
		} finally {
			if (database != null && database.isOpen()) {

				DatabaseManager.getInstance().closeDatabase();
			}
		}
		return list;
	}

	/**
	 * Gives objects list of Tempreture measurements from start date to end date
	 * sorted in descending order.
	 * 
	 * @param fromDate
	 *            - from date
	 * @param toDate
	 *            - to date
	 * @param limit
	 *            - a value to restrict the object increment count.
	 * @param temperatureType
	 *            - the temperature type
	 * @return ArrayList of TemperatureMeasurements
	 */
	public ArrayList<TemperatureMeasurements> getTempretureMeasurmentListFromStartDateToEndDate(String fromDate,
			String toDate, int limit, String temperatureType) {
		// Maps the label to its type code as getTempretureDates does, so only readings of that
		// type are returned, newest first.
		int measurementType = temperatureType.equals(FORHEAD_TEMPERATURE) ? 1 : temperatureType
				.equals(EAR_TEMPERATURE) ? 2 : temperatureType.equals(OBJECT_TEMPERATURE) ? 3 : 0;
		SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();

		ArrayList<TemperatureMeasurements> arrayListObj = new ArrayList<TemperatureMeasurements>();

		try {
			String[] columns = { COL_TemperatureMeasurementID, COL_MeasurementDate, COL_MeasurementTime,
					COL_Fahrenheit, COL_Celsius, COL_HasFever, COL_Comment, COL_IncludeInGraph, COL_IsAddedManually,
					COL_MeasurementType };

			// The range is inclusive at both ends and compares MeasurementTime as bound text, so
			// fromDate and toDate need the stored time form. A toDate with only the day,
			// "yyyy-MM-dd", excludes later readings of that same day, because a longer string with
			// the same prefix sorts after it.
			String selection = COL_UserId + " = " + Constants.USER_ID + " AND " + COL_MeasurementType+"="+measurementType + " AND ifnull(" + COL_IsDeleted
					+ ",0) = 0 AND " + COL_MeasurementTime + " >= ? AND " + COL_MeasurementTime
					+ " <= ?";
			String[] selectionArgs = { String.valueOf(fromDate), String.valueOf(toDate) };
			System.out.println("fileTempar"+fromDate+"-End Date-"+toDate);

			Cursor cursor = null;
			// A limit of zero or less passes a null LIMIT, so every matching row is returned.
			if (limit <= 0) {
				cursor = database.query(TemperatureMeasurements, columns, selection, selectionArgs, null, null,
						COL_MeasurementTime + " DESC", null);
			} else {
				cursor = database.query(TemperatureMeasurements, columns, selection, selectionArgs, null, null,
						COL_MeasurementTime + " DESC", String.valueOf(limit));
			}

			if (cursor != null && cursor.getCount() > 0) {
				arrayListObj.clear();
				@SuppressWarnings("unused")
				SimpleDateFormat measurementTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
						Locale.getDefault());

				while (cursor.moveToNext()) {
					TemperatureMeasurements obj = new TemperatureMeasurements();

					obj.setTemperatureMeasurementID(cursor.getInt(cursor.getColumnIndex(columns[0])));
					obj.setMeasurementDate(cursor.getString(cursor.getColumnIndex(columns[1])));
					obj.setMeasurementTime(cursor.getString(cursor.getColumnIndex(columns[2])));
					obj.setFahrenheit(cursor.getDouble(cursor.getColumnIndex(columns[3])));
					obj.setCelsius(cursor.getDouble(cursor.getColumnIndex(columns[4])));
					obj.setHasFever(cursor.getInt(cursor.getColumnIndex(columns[5])) == 1 ? true : false);
					obj.setComment(cursor.getString(cursor.getColumnIndex(columns[6])));
					obj.setIncludeInGraph(cursor.getInt(cursor.getColumnIndex(columns[7])) == 1 ? true : false);
					obj.setAddedManually(cursor.getInt(cursor.getColumnIndex(columns[8])) == 1 ? true : false);
					obj.setMeasurementType(cursor.getInt(cursor.getColumnIndex(columns[9])));
					arrayListObj.add(obj);
				}
			}
			cursor.close();

		} catch (Exception e) {
			Log.e(TAG, "getBloodPressureMeasurmentListFromStartDateToEndDate()", e);
		} finally {
			if (database != null && database.isOpen()) {

				DatabaseManager.getInstance().closeDatabase();
			}
		}
		return arrayListObj;

	}

	/**
	 * Returns a one-element list with the row's date, time, temperatures, fever flag, comment,
	 * Source and manual flag. When no row has that id it returns null rather than an empty list.
	 * Deleted rows are not filtered, so a soft-deleted id still returns its data.
	 */
	public ArrayList<TemperatureMeasurements> getSelectedMeasurement(int tempId) {
		SQLiteDatabase databaseReader = DatabaseManager.getInstance().openDatabase();
		ArrayList<TemperatureMeasurements> tempArray = null;
		String[] columns = { COL_MeasurementDate, COL_MeasurementTime, COL_Fahrenheit, COL_Celsius, COL_HasFever,
				COL_Comment, COL_Source, COL_IsAddedManually };
		String selection = COL_TemperatureMeasurementID + "=?";
		String tablename = TemperatureMeasurements;
		Cursor tempCursor = databaseReader.query(tablename, columns, selection, new String[] { "" + tempId }, null,
				null, COL_MeasurementTime + " DESC");
		if (tempCursor != null && tempCursor.getCount() > 0) {
			tempCursor.moveToFirst();
			tempArray = new ArrayList<TemperatureMeasurements>();
			TemperatureMeasurements tempObj = new TemperatureMeasurements();
			tempObj.setMeasurementDate(tempCursor.getString(tempCursor.getColumnIndex(columns[0])));
			tempObj.setMeasurementTime(tempCursor.getString(tempCursor.getColumnIndex(columns[1])));
			tempObj.setFahrenheit(tempCursor.getDouble(tempCursor.getColumnIndex(columns[2])));
			tempObj.setCelsius(tempCursor.getDouble(tempCursor.getColumnIndex(columns[3])));
			tempObj.setHasFever(tempCursor.getInt(tempCursor.getColumnIndex(columns[4])) == 1 ? true : false);
			tempObj.setComment(tempCursor.getString(tempCursor.getColumnIndex(columns[5])));
			tempObj.setSource(tempCursor.getString(tempCursor.getColumnIndex(columns[6])));
			tempObj.setAddedManually(tempCursor.getInt(tempCursor.getColumnIndex(columns[7])) == 1 ? true : false);

			tempArray.add(tempObj);
		}
		tempCursor.close();
		DatabaseManager.getInstance().closeDatabase();
		return tempArray;
	}

	/**
	 * Soft-deletes a reading: it loads the row, marks it deleted with a local DeletedDate and a
	 * UTC GlobalTime taken from the same instant, and rewrites the whole row through the update
	 * builder. The row must exist and carry a parseable time and a Source containing "TEM". For a
	 * missing id, getTMMeasurementById returns an empty object, and the builder then throws.
	 */
	public void deleteMeasurement(int tempId) {
		TemperatureMeasurements TMMeasurement = getTMMeasurementById(tempId);

		Date dt = new Date();

		String dateTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(dt);

		// GlobalTime is UTC with milliseconds. For example, a local 12:00:00.250 in a zone one
		// hour ahead of UTC becomes T11:00:00.250.
		final SimpleDateFormat UTCformat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.getDefault());
		UTCformat.setTimeZone(TimeZone.getTimeZone("UTC"));
		String globalTime = UTCformat.format(dt);

		TMMeasurement.setDeleted(true);
		TMMeasurement.setDeletedDate(dateTime);
		TMMeasurement.setGlobalTime(globalTime);

		// The builder writes these three fields into IsDeleted, DeletedDate and GlobalTime. It
		// also forces IsUpdatedManually to 1 and rebuilds UpdatedSource.
		ContentValues values = getContentValuesForTMMeasurementUpdate(TMMeasurement);

		SQLiteDatabase mDatabaseReader = DatabaseManager.getInstance().openDatabase();
		try {
			// The row is matched by the id argument, and the graph flag is raised only if the
			// update did not throw.
			mDatabaseReader.update(TemperatureMeasurements, values, COL_TemperatureMeasurementID + " = ?",
					new String[] { String.valueOf(tempId) });
			Constants.isTemperatureGraphNeedToUpdate = true;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {

			DatabaseManager.getInstance().closeDatabase();
		}
	}

	/**
	 * Counts the current user's readings whose IsDeleted is 0 or NULL, across all types. Returns 0
	 * when the query throws.
	 */
	public int getMeasurementsCount() {
		int mCount = 0;
		SQLiteDatabase databaseReader = DatabaseManager.getInstance().openDatabase();

		try {
			String sqlCountQuery = "SELECT COUNT(*) as count FROM " + TemperatureMeasurements + " WHERE "
					+ COL_UserId + " = ? AND ifnull(" + COL_IsDeleted + ",0) = 0";
			// The user id is bound as its decimal string.
			Cursor cursor = databaseReader.rawQuery(sqlCountQuery, new String[] { String.valueOf(Constants.USER_ID) });

			if (cursor != null && cursor.getCount() > 0) {
				if (cursor.moveToFirst()) {
					mCount = cursor.getInt(cursor.getColumnIndex("count"));
				}
			}
			if (cursor != null) {
				cursor.close();
			}
		} catch (Exception e) {
			Log.e(TAG, "getMeasurementsCount()", e);
			log.error("getMeasurementsCount() - ", e);
		} finally {
			if (databaseReader != null && databaseReader.isOpen()) {

				DatabaseManager.getInstance().closeDatabase();
			}
		}
		return mCount;
	}

	/**
	 * Gives the Last Tempreture measurement timestamp value.
	 * 
	 * @return - String value of Last Tempreture measurement time stamp
	 */
	public String getLastTempretureMeasurementTimestamp() {
		// Returns the MeasurementTime of the user's newest reading that lies before the current
		// moment, skipping readings stamped in the future. Returns "" when the user has none, or
		// when a stored time fails to parse with yyyy-MM-dd HH:mm:ss.
		String measurementTimeStamp = "";
		SQLiteDatabase databaseReader = DatabaseManager.getInstance().openDatabase();

		try {
			String[] columns = { COL_MeasurementTime };

			// The query sorts by date and then time, descending, with limit 1. So only the newest
			// reading is checked first, and the full list is fetched only when that reading is in
			// the future.
			Cursor cursor = databaseReader.query(TemperatureMeasurements, columns, COL_UserId + "= ? AND "
					+ COL_IsDeleted + " = 0", new String[] { String.valueOf(Constants.USER_ID) }, null,
					null, COL_MeasurementDate + " DESC, " + COL_MeasurementTime + " DESC", "1");

			if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {

				log.debug(TAG,
						"getLastTempretureMeasurementTimestamp() => Date => "
								+ cursor.getString(cursor.getColumnIndex(columns[0])));

				Date myDate = new Date();

				// The current time is formatted and parsed back with the same pattern, which drops
				// milliseconds so both sides compare at second resolution. This formatter uses the
				// default locale.
				SimpleDateFormat spf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				String newDateStr = spf.format(myDate);

				Date dateCheck = spf.parse(cursor.getString(cursor.getColumnIndex(columns[0])));
				Date currentDate = spf.parse(newDateStr);

				// before is strict: a reading stamped in the current second counts as future and
				// sends control to the scan.
				if (dateCheck.before(currentDate)) {
					measurementTimeStamp = cursor.getString(cursor.getColumnIndex(columns[0]));
					log.debug(TAG, "getLastBPMeasurementTimestamp() : Not future Date");
				} else {
					log.debug(TAG, "getLastBPMeasurementTimestamp() : Future Date");

					cursor.close();
					// The second query has the same ordering but no limit. The loop starts from
					// before-first, so the newest row is tested again, and the scan stops at the
					// first row earlier than now.
					cursor = databaseReader.query(TemperatureMeasurements, columns, COL_UserId + "= ? AND "
							+ COL_IsDeleted + " = 0", new String[] { String.valueOf(Constants.USER_ID) }, null,
							null, COL_MeasurementDate + " DESC, " + COL_MeasurementTime + " DESC", null);

					if (cursor != null && cursor.getCount() > 0) {

						// stop at the latest measurement that is not in the future
						while (cursor.moveToNext()) {
							Log.d("Date => ", "Date => " + cursor.getString(cursor.getColumnIndex(columns[0])));

							dateCheck = spf.parse(cursor.getString(cursor.getColumnIndex(columns[0])));

							if (dateCheck.before(currentDate)) {

								measurementTimeStamp = cursor.getString(cursor.getColumnIndex(columns[0]));
								Log.d(TAG, "getUserDateTime() : Take this time => " + measurementTimeStamp);
								Log.d(TAG, "getLastBPMeasurementTimestamp() : Display time => " + measurementTimeStamp);
								break;
							}
						}
					}

				}

				// Reads the time at the cursor's current row: the newest row in the first branch,
				// or the row where the scan broke in the second. If no row was earlier than now,
				// the cursor is past the end, the read throws into the catch, and the empty string
				// is returned.
				measurementTimeStamp = cursor.getString(cursor.getColumnIndex(columns[0]));

			}

			if (cursor != null) {
				cursor.close();
			}
		} catch (Exception e) {
			Log.e(TAG, "getLastBPMeasurementTimestamp()", e);
			log.error("getLastBPMeasurementTimestamp() - ", e);
		} finally {
			if (databaseReader != null && databaseReader.isOpen()) {

				DatabaseManager.getInstance().closeDatabase();
			}
		}
		return measurementTimeStamp;
	}

	/**
	 * Gives the date ranges of the temperature averages for the graph header.
	 * 
	 * @param userId
	 *            - User id
	 * @param request
	 *            - Graph range - Day / Week / MONTH / Year
	 * @param pTemperatureType
	 *            - the temperature type
	 * @return - ArrayList
	 */
	public ArrayList<TemperatureGraphData> getTempretureGraphHeaderRanges(int userId, String request,
			String pTemperatureType) {

		// Lists the buckets of one average table for a given user and type, from the start of the
		// year three years back through the present. Each bucket becomes a TemperatureGraphData
		// with a comparable Date plus, depending on the range, the week bounds, month or year. A
		// request matching none of the four names leaves the table empty and columns null; the
		// query then throws and an empty list is returned.
		int measurementType = pTemperatureType.equals(FORHEAD_TEMPERATURE) ? 1 : pTemperatureType
				.equals(EAR_TEMPERATURE) ? 2 : pTemperatureType.equals(OBJECT_TEMPERATURE) ? 3 : 0;
		String[] columns = null;
		String tablename = "";
		String orderByClause = "";
		ArrayList<TemperatureGraphData> arrayListObj = new ArrayList<TemperatureGraphData>();
		SQLiteDatabase databaseWriter = DatabaseManager.getInstance().openDatabase();

		try {
			if (request.equals(DAY)) {
				tablename = "TemperatureDailyAverages";
				// Day rows select the stored Date and a day-normalised copy; only the stored Date
				// is read below.
				columns = new String[] { "Date", "date(Date)" };
				orderByClause = columns[0];
			} else if (request.equals(WEEK)) {
				tablename = "TemperatureWeeklyAverages";
				columns = new String[] { "WeekStartDate", "WeekEndDate", "date(WeekStartDate) as Date" };
				orderByClause = columns[0];

			} else if (request.equals(MONTH)) {
				tablename = "TemperatureMonthlyAverages";
				// Month rows become the first day of their month. Month 3 gives '003',
				// substr(...,-2,2) keeps '03', and Year || '-03-01' passes through date(); Month
				// 11 gives '0011' and keeps '11'.
				columns = new String[] { "Month", "Year",
						"date(Year || '-' || substr('00' || Month, -2, 2) || '-01') AS Date" };
				orderByClause = "Date";

			} else if (request.equals(YEAR)) {
				tablename = "TemperatureYearlyAverages";
				// Year rows become the first of January of that year, so all four ranges expose a
				// Date for filtering and ordering.
				columns = new String[] { "Year", "date(Year || '-01-01') as Date" };
				orderByClause = columns[0];
			}
			// The user id and type code are concatenated as ints. date('now','start of year','-3
			// year') is the first day of the year three before the current one, so buckets from
			// that year through the current one are kept.
			Cursor cursor = databaseWriter
					.query(
							tablename,
							columns,
							COL_UserId
									+ "="
									+ userId
									+ " AND "
									+ COL_MeasurementType
									+ "="
									+ measurementType
									+ " AND IsDeleted=0 AND Date >= (SELECT date('now', 'start of year', '-3 year'))",
							null, null, null, orderByClause);
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					TemperatureGraphData obj = new TemperatureGraphData();
					// Fields are filled to match the columns selected for the range: WEEK carries
					// both week bounds, MONTH the month and year, YEAR only the year, and every
					// range sets Date.
					if (request.equals(DAY)) {
						obj.setDate(cursor.getString(cursor.getColumnIndex(columns[0])));
					} else if (request.equals(WEEK)) {
						obj.setDate(cursor.getString(cursor.getColumnIndex("Date")));
						obj.setWeekStartDate(cursor.getString(cursor.getColumnIndex(columns[0])));
						obj.setWeekEndDate(cursor.getString(cursor.getColumnIndex(columns[1])));

					} else if (request.equals(MONTH)) {
						obj.setDate(cursor.getString(cursor.getColumnIndex("Date")));
						obj.setMonth(cursor.getInt(cursor.getColumnIndex(columns[0])));
						obj.setYear(cursor.getInt(cursor.getColumnIndex(columns[1])));

					} else if (request.equals(YEAR)) {
						obj.setDate(cursor.getString(cursor.getColumnIndex("Date")));
						obj.setYear(cursor.getInt(cursor.getColumnIndex(columns[0])));
					}
					arrayListObj.add(obj);
					cursor.moveToNext();
				}
			}
			cursor.close();
		} catch (Exception e) {
			Log.e(TAG, "getBloodpressureGraphHeaderRanges()", e);
			log.error("getBloodpressureGraphHeaderRanges() - ", e);
		} finally {
			if (databaseWriter != null && databaseWriter.isOpen()) {

				DatabaseManager.getInstance().closeDatabase();
			}
		}
		return arrayListObj;
	}

	/**
	 * Inserts one MeasurementMedicationRef row with insertOrThrow and returns its id. Returns 0
	 * when the insert throws; the exception is printed and not rethrown.
	 */
	public int insertMedicationRefRecord(final ContentValues refValues) {
		SQLiteDatabase databaseWriter = DatabaseManager.getInstance().openDatabase();

		int recordId = 0;
		try {
			recordId = (int) databaseWriter.insertOrThrow("MeasurementMedicationRef", null, refValues);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {

			DatabaseManager.getInstance().closeDatabase();
		}
		return recordId;

	}

	/**
	 * Builds a JSON record of one medication ref, adds the Source of its linked POMeasurements row
	 * and of its medication, and queues it in SynchronizationQueue for the current user. The ref,
	 * the linked row and the medication must all exist, because each cursor is read after
	 * moveToFirst without checking the result.
	 */
	public void manageMedicationRefHistory(int MedicationRefId, Context applicationContext) {
		SQLiteDatabase databaseReader = DatabaseManager.getInstance().openDatabase();

		// json string for the medication ref
		String selectQuery = "Select * from MeasurementMedicationRef Where MeasurementMedicationId="
				+ MedicationRefId;
		Cursor cursor = databaseReader.rawQuery(selectQuery, null);

		// getJSONString serialises the cursor, and replaceAll renames every MeasurementID to
		// BPMeasurementId. The pattern has no regex metacharacters, so it matches literally.
		String medicationRefRecord = CommonDataHelper.getJSONString(applicationContext, cursor).replaceAll(
				"MeasurementID", "BPMeasurementId");

		// The cursor is moved to its first row after serialisation, before its columns are read.
		cursor.moveToFirst();

		int registeredMedicationId = cursor.getInt(cursor.getColumnIndex("MedicationId"));

		// The ref's POMeasurementId locates the row whose Source is embedded next. The medication
		// id is read first, because the ref cursor is closed right after.
		selectQuery = "Select Source from POMeasurements Where POMeasurementID="
				+ cursor.getInt(cursor.getColumnIndex("POMeasurementId"));

		cursor.close();
		cursor = databaseReader.rawQuery(selectQuery, null);
		cursor.moveToFirst();

		// Drops the record's last character and appends a field whose quotes are written as
		// backslash-quote pairs. A record ending in } becomes
		// ...,\"POMeasurementRecordSource\":\"src\"}, where src is the looked-up Source.
		medicationRefRecord = medicationRefRecord.substring(0, medicationRefRecord.length() - 1) + ",";
		medicationRefRecord = medicationRefRecord + "\\\"POMeasurementRecordSource\\\":\\\""
				+ cursor.getString(cursor.getColumnIndex("Source")) + "\\\"}";

		// json string for the medication needed to be added here.
		selectQuery = "Select Source from Medication Where MedicationId=" + registeredMedicationId;
		cursor.close();
		cursor = databaseReader.rawQuery(selectQuery, null);
		cursor.moveToFirst();

		// Repeats the same splice, adding MedicationRecordSource before the closing brace, so the
		// record carries both sources.
		medicationRefRecord = medicationRefRecord.substring(0, medicationRefRecord.length() - 1) + ",";
		medicationRefRecord = medicationRefRecord + "\\\"MedicationRecordSource\\\":\\\""
				+ cursor.getString(cursor.getColumnIndex("Source")) + "\\\"}";

		// inserting table details in the queue table

		ContentValues values = new ContentValues();
		// Each queued row carries the user id, the source table name and the serialised record.
		values.put("UserId", Constants.USER_ID);
		values.put("TableName", "MeasurementMedicationRef");
		values.put("RecordData", medicationRefRecord);

		databaseReader.insert("SynchronizationQueue", null, values);
		cursor.close();
		DatabaseManager.getInstance().closeDatabase();
	}

	/**
	 * Soft-deletes the medication refs attached to one temperature measurement, whose id arrives
	 * as MedicationRefId, then queues each updated ref for synchronisation. When no non-deleted
	 * ref matches, nothing is written; only the cursor and database are released.
	 */
	public void deleteMedicationRef(int MedicationRefId, Context applicationContext) {

		SQLiteDatabase databaseWriter = DatabaseManager.getInstance().openDatabase();
		String[] columns = { "MeasurementMedicationId", "Source" };
		String selection = "TemperatureMeasurementID=? AND IsDeleted=0";
		String tablename = "MeasurementMedicationRef";
		Cursor cursor = databaseWriter.query(tablename, columns, selection,
				new String[] { String.valueOf(MedicationRefId) }, null, null, null);

		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			// Only the first ref's Source is read. Its part from "MMR" onward is re-prefixed into
			// the UpdatedSource written to all matching refs, so that Source must contain "MMR" or
			// substring throws.
			String MedicationRefSource = cursor.getString(cursor.getColumnIndex("Source"));
			cursor.close();

			Date dt = new Date();

			String dateTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(dt);

			final SimpleDateFormat UTCformat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.getDefault());
			UTCformat.setTimeZone(TimeZone.getTimeZone("UTC"));
			String globalTime = UTCformat.format(dt);

			// For example, prefixA + "MMR" + n becomes this app's prefix + "MMR" + n, mirroring
			// the "TEM" rebuild for measurements.
			String updatedSource = Constants.APP_TYPE_AND_VERSION + Constants.APP_DEVICE_ID
					+ MedicationRefSource.substring(MedicationRefSource.indexOf("MMR"), MedicationRefSource.length());

			ContentValues values = new ContentValues();
			// The refs get a local UpdatedDate and a UTC GlobalTime from the same instant; that
			// UpdatedSource and GlobalTime pair is used below to find them again.
			values.put("IsDeleted", 1);
			values.put("UpdatedDate", dateTime);
			values.put("GlobalTime", globalTime);
			values.put("UpdatedSource", updatedSource);
			// The update matches on the measurement id alone, so refs already marked deleted are
			// restamped as well and are picked up by the follow-up query.
			databaseWriter.update("MeasurementMedicationRef", values, "TemperatureMeasurementID=" + MedicationRefId, null);

			columns = new String[] { "MeasurementMedicationId" };
			// get the deleted records that have updatedSource as updated source
			selection = "UpdatedSource=? AND IsDeleted=1 AND GlobalTime=?";
			tablename = "MeasurementMedicationRef";
			// The refs just written are found again by UpdatedSource and the millisecond
			// GlobalTime, then each one is serialised and queued.
			cursor = databaseWriter.query(tablename, columns, selection,
					new String[] { updatedSource, globalTime }, null, null, null);
			cursor.moveToFirst();

			while (!cursor.isAfterLast()) {

				// json string for the medication ref

				String selectQuery = "Select * from MeasurementMedicationRef"
						+ " Where MeasurementMedicationId="
						+ cursor.getInt(cursor.getColumnIndex("MeasurementMedicationId"));
				Cursor medicationRefCursor = databaseWriter.rawQuery(selectQuery, null);
				// Each ref is serialised and spliced as in manageMedicationRefHistory, except that
				// the medication lookup here requires the medication to be non-deleted.
				String medicationRefRecord = CommonDataHelper.getJSONString(applicationContext, medicationRefCursor)
						.replaceAll("MeasurementID", "BPMeasurementId");

				medicationRefCursor.moveToFirst();

				int registeredMedicationId = medicationRefCursor.getInt(medicationRefCursor
						.getColumnIndex("MedicationId"));

				selectQuery = "Select Source from POMeasurements Where POMeasurementID="
						+ medicationRefCursor.getInt(medicationRefCursor.getColumnIndex("POMeasurementId"));

				medicationRefCursor.close();
				medicationRefCursor = databaseWriter.rawQuery(selectQuery, null);
				medicationRefCursor.moveToFirst();

				medicationRefRecord = medicationRefRecord.substring(0, medicationRefRecord.length() - 1) + ",";
				medicationRefRecord = medicationRefRecord + "\\\"POMeasurementRecordSource\\\":\\\""
						+ medicationRefCursor.getString(medicationRefCursor.getColumnIndex("Source")) + "\\\"}";

				// json string for the medication needed to be added here.

				selectQuery = "Select Source from Medication Where IsDeleted=0 AND MedicationId="
						+ registeredMedicationId;
				medicationRefCursor.close();
				medicationRefCursor = databaseWriter.rawQuery(selectQuery, null);
				medicationRefCursor.moveToFirst();

				medicationRefRecord = medicationRefRecord.substring(0, medicationRefRecord.length() - 1) + ",";
				medicationRefRecord = medicationRefRecord + "\\\"MedicationRecordSource\\\":\\\""
						+ medicationRefCursor.getString(medicationRefCursor.getColumnIndex("Source")) + "\\\"}";

				// inserting table details in the queue table

				ContentValues medRefValues = new ContentValues();
				medRefValues.put("UserId", Constants.USER_ID);
				medRefValues.put("TableName", "MeasurementMedicationRef");
				medRefValues.put("RecordData", medicationRefRecord);

				databaseWriter.insert("SynchronizationQueue", null, medRefValues);
				medicationRefCursor.close();

				cursor.moveToNext();
			}
		}
		cursor.close();
		DatabaseManager.getInstance().closeDatabase();
	}

	/**
	 * Gives the count of the temperature measurements from start date to end
	 * date.
	 * 
	 * @param startDate
	 *            - from date
	 * @param endDate
	 *            - to date
	 * @param limit
	 *            - a value to restrict the object increment count.
	 * @return - count
	 */
	public int countTempretureMeasurmentsFromStartDateToEndDate(String startDate, String endDate, int limit) {
		// Counts the current user's non-deleted readings of any type whose MeasurementTime lies in
		// the inclusive text range. COUNT(*) yields one row, and a positive limit only caps rows,
		// so the count is the same either way. Returns 0 if the query throws.
		SQLiteDatabase databaseReader = DatabaseManager.getInstance().openDatabase();
		int mCount = 0;
		try {
			String[] columns = { "COUNT(*) as count" };
			String selection = COL_UserId + " = " + Constants.USER_ID + " AND ifnull(" + COL_IsDeleted
					+ ",0) = 0 AND " + COL_MeasurementTime + " >= ? AND " + COL_MeasurementTime
					+ " <= ?";
			String[] selectionArgs = { String.valueOf(startDate), String.valueOf(endDate) };

			Cursor cursor = null;
			// Without a limit, no ORDER BY is given either; ordering does not change a count.
			if (limit <= 0) {
				cursor = databaseReader.query(TemperatureMeasurements, columns, selection, selectionArgs, null, null,
						null, null);
			} else {
				cursor = databaseReader.query(TemperatureMeasurements, columns, selection, selectionArgs, null, null,
						COL_MeasurementTime + " DESC", String.valueOf(limit));
			}

			if (cursor != null && cursor.getCount() > 0) {
				if (cursor.moveToFirst()) {
					mCount = cursor.getInt(cursor.getColumnIndex("count"));
				}
			}
			cursor.close();

		} catch (Exception e) {
			Log.e(TAG, "countBloodPressureMeasurmentsFromStartDateToEndDate()", e);
			log.error("countBloodPressureMeasurmentsFromStartDateToEndDate() - ", e);
		} finally {
			if (databaseReader != null && databaseReader.isOpen()) {

				DatabaseManager.getInstance().closeDatabase();
			}
		}
		return mCount;
	}

	/**
	 * Inserts temperature measurements received from a device.
	 * 
	 * @param measurementList
	 *            the measurements
	 * @param context
	 *            the context
	 * @param pDeviceName
	 *            the device name
	 */
	public void insertTemperatureMeasurementsFromSlaveDevice(ArrayList<TemperatureMeasurement> measurementList,
			Context context, String pDeviceName) {
		// Imports device readings one at a time. Each reading is stamped with the device
		// relationship id and the current local and UTC times, its values are built, exact
		// duplicates are skipped, and the rest are inserted and queued. Averages are rebuilt once
		// after the loop. Rows are inserted individually, so an exception part-way leaves earlier
		// rows in place and skips both the rebuild and the graph flag.
		TemperatureMeasurement objTemperatureMeasurement;
		SQLiteDatabase databaseSQLite = DatabaseManager.getInstance().openDatabase();

		try {

			for (int i = 0; i < measurementList.size(); i++) {

				objTemperatureMeasurement = measurementList.get(i);

				// measurementTimestamp is the moment of import, not the reading's own time, which
				// stays in MeasurementTime.
				Date measurementTimestamp = new Date();

				// The device name selects the relationship id: the exact literal picks its own
				// configuration, and every other name, including null, gets the second one.
				if ("SFT76".equals(pDeviceName)) {
					objTemperatureMeasurement.setDeviceClientRelationshipId(Constants.SFT76DeviceConfiguration.getId());
				} else {
					objTemperatureMeasurement.setDeviceClientRelationshipId(Constants.SFT81DeviceConfiguration.getId());
				}

				// CreatedDate is local "yyyy-MM-dd HH:mm:ss" and GlobalTime is UTC with
				// milliseconds, both from the same instant, so they differ only by zone offset and
				// format.
				objTemperatureMeasurement.setCreatedDate(stringFromDate(measurementTimestamp, false));
				objTemperatureMeasurement.setGlobalTime(getUtcFormat(measurementTimestamp, false));

				// Values are built before the duplicate check, so each reading, duplicate or not,
				// costs a max-id query for its Source. Each insert raises that maximum before the
				// next reading's values are built.
				ContentValues values = getContentValuesForTemperatureMeasurement(objTemperatureMeasurement, false,
						pDeviceName);

				if (!isTemperatureMeasurementDataDuplicate(databaseSQLite, objTemperatureMeasurement
						.getMeasurementDate(), objTemperatureMeasurement.getMeasurementTime(), objTemperatureMeasurement
						.getCelsius(), objTemperatureMeasurement.getFahrenheit())) {
					// The new row id feeds insertIntoSyncQ, which re-reads the row and queues its
					// JSON.
					long row = databaseSQLite.insert(TemperatureMeasurements, null, values);
					insertIntoSyncQ((int) row, context);
				}
			}
			// Full rebuild of all five average tables for the current user, because the imported
			// readings may fall into any bucket.
			reCalculateAverages(Constants.USER_ID);
			Constants.isTemperatureGraphNeedToUpdate = true;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {

			DatabaseManager.getInstance().closeDatabase();
		}
	}

	/**
	 * ContentValues for a device temperature measurement
	 * 
	 * @param objTemperatureMeasurement
	 *            the temperature measurement
	 * @param isAddedManually
	 *            whether the measurement was added manually
	 * @param pDeviceName
	 *            the device name
	 * @return ContentValues.
	 */
	public ContentValues getContentValuesForTemperatureMeasurement(TemperatureMeasurement objTemperatureMeasurement,
			boolean isAddedManually, String pDeviceName) {
		// Maps a device reading into a new row: the user comes from Constants, IncludeInGraph is
		// 1, IsDeleted is 0, UpdatedDate is empty, DeviceId is the enumeration value of the named
		// device, and Source is derived from the current highest measurement id. A null or empty
		// comment is stored as "".
		ContentValues values = new ContentValues();
		values.put(COL_UserId, Constants.USER_ID);
		values.put(COL_MeasurementDate, objTemperatureMeasurement.getMeasurementDate());
		values.put(COL_MeasurementTime, objTemperatureMeasurement.getMeasurementTime());
		values.put(COL_HasFever, objTemperatureMeasurement.getHasFever());
		values.put(COL_MeasurementType, objTemperatureMeasurement.getMeasurementType());
		values.put(COL_Celsius, objTemperatureMeasurement.getCelsius());
		values.put(COL_Fahrenheit, objTemperatureMeasurement.getFahrenheit());
		if (objTemperatureMeasurement.getComment() != null && !objTemperatureMeasurement.getComment().equalsIgnoreCase("")) {
			values.put(COL_Comment, objTemperatureMeasurement.getComment());
		} else {
			values.put(COL_Comment, "");
		}
		values.put(COL_IncludeInGraph, 1);
		values.put(COL_IsAddedManually, isAddedManually == true ? 1 : 0);
		values.put(COL_IsUpdatedManually, objTemperatureMeasurement.getIsUpdatedManually() == true ? 1 : 0);

		// DeviceId uses the same name test as the relationship id in the importer, so both fields
		// agree for a given device name.
		if ("SFT76".equals(pDeviceName)) {
			values.put(COL_DeviceId, Enumeration.HealthForYouDeviceId.SFT76.getValue());
		} else {
			values.put(COL_DeviceId, Enumeration.HealthForYouDeviceId.SFT81.getValue());
		}
		values.put(COL_CreatedDate, objTemperatureMeasurement.getCreatedDate());
		values.put(COL_UpdatedDate, "");
		values.put(COL_DeletedDate, objTemperatureMeasurement.getDeletedDate());
		values.put(COL_Revision, objTemperatureMeasurement.getRevision());
		values.put(COL_IsDeleted, 0);
		values.put(COL_GlobalTime, objTemperatureMeasurement.getGlobalTime());
		// getMeasurementMaxValue opens and closes the database itself, nested inside any open pair
		// held by the caller.
		int maxValue = getMeasurementMaxValue();
		values.put(COL_Source, getSourceString(maxValue));
		values.put(COL_UpdatedSource, objTemperatureMeasurement.getUpdatedSource());
		values.put(COL_DeviceClientRelationshipId, objTemperatureMeasurement.getDeviceClientRelationshipId());
		return values;
	}

	/**
	 * Manual-entry counterpart of the device builder with the same defaults, except that DeviceId
	 * is an empty string and DeviceClientRelationshipId is 0.
	 */
	public ContentValues getContentValuesForTemperatureMeasurements(TemperatureMeasurements objTemperatureMeasurements,
			boolean isAddedManually) {
		ContentValues values = new ContentValues();
		values.put(COL_UserId, Constants.USER_ID);
		values.put(COL_MeasurementDate, objTemperatureMeasurements.getMeasurementDate());
		values.put(COL_MeasurementTime, objTemperatureMeasurements.getMeasurementTime());
		values.put(COL_HasFever, objTemperatureMeasurements.isHasFever());
		values.put(COL_MeasurementType, objTemperatureMeasurements.getMeasurementType());
		values.put(COL_Celsius, objTemperatureMeasurements.getCelsius());
		values.put(COL_Fahrenheit, objTemperatureMeasurements.getFahrenheit());
		if (objTemperatureMeasurements.getComment() != null
				&& !objTemperatureMeasurements.getComment().equalsIgnoreCase("")) {
			values.put(COL_Comment, objTemperatureMeasurements.getComment());
		} else {
			values.put(COL_Comment, "");
		}
		values.put(COL_IncludeInGraph, 1);
		values.put(COL_IsAddedManually, isAddedManually == true ? 1 : 0);
		values.put(COL_IsUpdatedManually, objTemperatureMeasurements.isUpdatedManually() == true ? 1 : 0);

		values.put(COL_DeviceId, "");
		values.put(COL_CreatedDate, objTemperatureMeasurements.getCreatedDate());
		values.put(COL_UpdatedDate, "");
		values.put(COL_DeletedDate, objTemperatureMeasurements.getDeletedDate());
		values.put(COL_Revision, objTemperatureMeasurements.getRevision());
		values.put(COL_IsDeleted, 0);
		values.put(COL_GlobalTime, objTemperatureMeasurements.getGlobalTime());
		int maxValue = getMeasurementMaxValue();
		values.put(COL_Source, getSourceString(maxValue));
		values.put(COL_UpdatedSource, objTemperatureMeasurements.getUpdatedSource());
		values.put(COL_DeviceClientRelationshipId, 0);
		return values;
	}

	/**
	 * Source is this app's type and version, its device id, the marker "TEM" and the Utilities
	 * record number for maxValue. The update builder later splits Source at that marker.
	 */
	public String getSourceString(int maxValue) {

		String source = Constants.APP_TYPE_AND_VERSION + Constants.APP_DEVICE_ID + "TEM"
				+ Utilities.getRecordNumber(maxValue);
		return source;
	}

	/**
	 * Returns the highest TemperatureMeasurementID over all rows, including deleted rows and other
	 * users' rows. An empty table gives 0, because the NULL max reads as 0.
	 */
	public int getMeasurementMaxValue() {
		String selectQuery = "select max(" + COL_TemperatureMeasurementID + ") from " + TemperatureMeasurements;
		SQLiteDatabase databaseReader = DatabaseManager.getInstance().openDatabase();
		int count = 0;
		Cursor cursor = databaseReader.rawQuery(selectQuery, null);
		if (cursor != null) {
			cursor.moveToFirst();
			count = cursor.getInt(0);
		}

		cursor.close();
		DatabaseManager.getInstance().closeDatabase();
		return count;
	}

	/**
	 * Returns true when the current user already has a non-deleted reading with the same date,
	 * time, Fahrenheit and Celsius. A difference in any one of the four makes the reading new.
	 */
	public boolean isTemperatureMeasurementDataDuplicate(SQLiteDatabase database, String mesurementDate,
			String mesurementTime, double pCelsius, double pFahrenheit) {
		SQLiteDatabase databaseReader = DatabaseManager.getInstance().openDatabase();
		String tablename = TemperatureMeasurements;
		int mCount = 0;

		// Arguments follow the placeholder order: user, date, time, Fahrenheit, Celsius. The
		// doubles are bound as their String.valueOf text, so 98.6 becomes "98.6".
		String[] selectionArgs = { String.valueOf(Constants.USER_ID), mesurementDate, mesurementTime,
				String.valueOf(pFahrenheit), String.valueOf(pCelsius) };

		String selection = COL_UserId + "=? AND " + COL_MeasurementDate + "=? AND " + COL_MeasurementTime
				+ "=? AND Fahrenheit = ? AND Celsius = ? AND ifnull(" + COL_IsDeleted + ",0) = 0";
		Cursor cursor = databaseReader.query(tablename, null, selection, selectionArgs, null, null, null, null);
		if (cursor.getCount() > 0) {
			mCount = cursor.getCount();
		}
		cursor.close();
		DatabaseManager.getInstance().closeDatabase();

		return mCount != 0;
	}

	/**
	 * Serialises one measurement row, selected by id, through CommonDataHelper and queues it under
	 * the TemperatureMeasurements table name. On failure the exception is printed, and the cursor
	 * and database are still released.
	 */
	public void insertIntoSyncQ(int tempRecordId, Context applicationContext) {
		SQLiteDatabase databaseReader = DatabaseManager.getInstance().openDatabase();

		// json string for the temperature record
		String selectQuery = "Select * from " + TemperatureMeasurements + " Where " + COL_TemperatureMeasurementID
				+ "=" + tempRecordId;
		Cursor cursor = databaseReader.rawQuery(selectQuery, null);
		try {
			String tempRecord = CommonDataHelper.getJSONString(applicationContext, cursor);
			// inserting table details in the queue table

			ContentValues values = new ContentValues();
			values.put("UserId", Constants.USER_ID);
			values.put("TableName", TemperatureMeasurements);
			values.put("RecordData", tempRecord);
			databaseReader.insert("SynchronizationQueue", null, values);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			cursor.close();
			DatabaseManager.getInstance().closeDatabase();
		}

	}

	/**
	 * Full rebuild for one user. All five average tables are cleared first and then refilled from
	 * the current measurements, so no stale bucket survives and none is inserted twice. The
	 * deletes must come before the inserts; in the reverse order the fresh averages would be
	 * erased.
	 */
	public void reCalculateAverages(int userId) {
		deleteTemperatureDailyAverageOfUser(userId);
		deleteTemperatureWeeklyAverageOfUser(userId);
		deleteTemperatureMonthlyAverageOfUser(userId);
		deleteTemperatureYearlyAverageOfUser(userId);
		deleteTemperatureHourlyAverageOfUser(userId);

		insertTemperatureDailyAverageOfUser(userId);
		insertTemepratureWeeklyAverageOfUser(userId);
		insertTemperatureMonthlyAverageOfUser(userId);
		insertTemperatureYearlyAverageOfUser(userId);
		insertTemperatureHourlyAverageOfUser(userId);
	}

	/**
	 * Removes every weekly average row of the user when a select finds any. The daily, hourly,
	 * monthly and yearly deletes below repeat this pattern for their own tables.
	 */
	private void deleteTemperatureWeeklyAverageOfUser(int userId) {
		SQLiteDatabase databaseReader = DatabaseManager.getInstance().openDatabase();

		Cursor selectWeeklyAlldata = databaseReader.rawQuery("Select * from TemperatureWeeklyAverages where UserId="
				+ userId, null);

		if (selectWeeklyAlldata.getCount() > 0 && selectWeeklyAlldata != null) {
			databaseReader.delete("TemperatureWeeklyAverages", "UserId=?", new String[] { "" + userId });
		}
		selectWeeklyAlldata.close();
		DatabaseManager.getInstance().closeDatabase();

	}

	private void deleteTemperatureDailyAverageOfUser(int userId) {
		SQLiteDatabase databaseReader = DatabaseManager.getInstance().openDatabase();

		Cursor selectAlldata = databaseReader.rawQuery("Select * from TemperatureDailyAverages where UserId=" + userId,
				null);
		if (selectAlldata.getCount() > 0 && selectAlldata != null) {
			databaseReader.delete("TemperatureDailyAverages", "UserId=?", new String[] { "" + userId });
		}
		selectAlldata.close();
		DatabaseManager.getInstance().closeDatabase();

	}

	private void deleteTemperatureHourlyAverageOfUser(int userId) {
		SQLiteDatabase databaseReader = DatabaseManager.getInstance().openDatabase();

		Cursor selectAlldata = databaseReader.rawQuery("Select * from TemperatureHourlyAverages where UserId=" + userId,
				null);
		if (selectAlldata.getCount() > 0 && selectAlldata != null) {
			databaseReader.delete("TemperatureHourlyAverages", "UserId=?", new String[] { "" + userId });
		}
		selectAlldata.close();
		DatabaseManager.getInstance().closeDatabase();

	}

	private void deleteTemperatureMonthlyAverageOfUser(int userId) {
		SQLiteDatabase databaseReader = DatabaseManager.getInstance().openDatabase();

		Cursor selectAllMonthlyData = databaseReader
				.rawQuery("Select * from TemperatureMonthlyAverages where UserId=" + userId, null);
		if (selectAllMonthlyData.getCount() > 0 && selectAllMonthlyData != null) {
			databaseReader.delete("TemperatureMonthlyAverages", "UserId=?", new String[] { "" + userId });
		}
		selectAllMonthlyData.close();
		DatabaseManager.getInstance().closeDatabase();

	}

	private void deleteTemperatureYearlyAverageOfUser(int userId) {
		SQLiteDatabase databaseReader = DatabaseManager.getInstance().openDatabase();

		Cursor selectAllYearlyData = databaseReader.rawQuery("Select * from TemperatureYearlyAverages where UserId=" + userId,
				null);
		if (selectAllYearlyData.getCount() > 0 && selectAllYearlyData != null) {
			databaseReader.delete("TemperatureYearlyAverages", "UserId=?", new String[] { "" + userId });
		}
		selectAllYearlyData.close();
		DatabaseManager.getInstance().closeDatabase();
	}

	/**
	 * Inserts one row per day and type. Grouping uses MeasurementDate's day, while the stored Date
	 * comes from MeasurementTime, and only non-deleted readings with IncludeInGraph 1 count.
	 * IsManualRecord takes IsAddedManually from one row of each group, as SQLite allows bare
	 * columns in aggregates.
	 */
	private void insertTemperatureDailyAverageOfUser(int userId) {
		SQLiteDatabase databaseReader = DatabaseManager.getInstance().openDatabase();
		SQLiteStatement stmt = databaseReader
				.compileStatement("Insert into TemperatureDailyAverages(UserId, Date, AvgFahrenheit, AvgCelsius,"
						+ " IsManualRecord, MeasurementType) Select UserId, strfTime('%Y-%m-%d',MeasurementTime) AS"
						+ " Date, avg(Fahrenheit) AS AvgFahrenheit, avg(Celsius) AS AvgCelsius, IsAddedManually AS"
						+ " IsManualRecord, MeasurementType from TemperatureMeasurements Where UserId ="
						+ " ? and IncludeInGraph = 1 and ifnull(IsDeleted,0) = 0 Group By strfTime('%Y-%m-%d',"
						+ " MeasurementDate), MeasurementType order by 2, 3");

		// The user id fills the only placeholder, and executeInsert runs the INSERT ... SELECT,
		// adding one row per group.
		stmt.bindLong(1, userId);
		stmt.executeInsert();
		stmt.close();
		DatabaseManager.getInstance().closeDatabase();

	}

	/**
	 * Inserts one row per day, hour and type. Hour is strftime('%H') text from 00 to 23, so a
	 * reading at 07:45:10 falls in hour 07.
	 */
	private void insertTemperatureHourlyAverageOfUser(int userId) {
		SQLiteDatabase databaseReader = DatabaseManager.getInstance().openDatabase();
		SQLiteStatement stmt = databaseReader
				.compileStatement("Insert into TemperatureHourlyAverages(UserId, Date, Hour, AvgFahrenheit, AvgCelsius,"
						+ " IsManualRecord, MeasurementType) Select UserId, strfTime('%Y-%m-%d',MeasurementTime) AS"
						+ " Date, strftime('%H',MeasurementTime) as Hour, avg(Fahrenheit) AS AvgFahrenheit, avg(Celsius) AS AvgCelsius, IsAddedManually AS"
						+ " IsManualRecord, MeasurementType from TemperatureMeasurements Where UserId ="
						+ " ? and IncludeInGraph = 1 and ifnull(IsDeleted,0) = 0 Group By strfTime('%Y-%m-%d',"
						+ " MeasurementDate), strftime('%H',MeasurementTime), MeasurementType order by 2, 3");

		stmt.bindLong(1, userId);
		stmt.executeInsert();
		stmt.close();
		DatabaseManager.getInstance().closeDatabase();

	}

	/**
	 * Buckets readings into seven-day weeks and averages each week per type. With
	 * FIRST_DAY_OF_WEEK 0, 'weekday 6' moves a date forward to its Saturday (the same day if it is
	 * already a Saturday), and -6 days gives the Sunday start. A Wednesday therefore maps to the
	 * Sunday three days earlier and the Saturday three days later.
	 */
	private void insertTemepratureWeeklyAverageOfUser(int userId) {
		SQLiteDatabase databaseReader = DatabaseManager.getInstance().openDatabase();
		SQLiteStatement stmt;
		if (Constants.FIRST_DAY_OF_WEEK == 0) {
			stmt = databaseReader
					.compileStatement("Insert into TemperatureWeeklyAverages(UserId, WeekStartDate, WeekEndDate,"
							+ " AvgFahrenheit, AvgCelsius, IsManualRecord, MeasurementType)"
							+ "Select UserId, date(MeasurementDate, 'start of day', 'weekday 6', '-6 days') AS"
							+ " WeekStartDate, date(MeasurementDate, 'start of day', 'weekday 6') AS WeekEndDate,"
							+ " avg(Fahrenheit) AS AvgFahrenheit, avg(Celsius) AS AvgCelsius, IsAddedManually AS IsManualRecord,"
							+ " MeasurementType from TemperatureMeasurements Where UserId ="
							+ " ? and IncludeInGraph = 1 and ifnull(IsDeleted,0) = 0 Group By date(MeasurementDate,"
							+ " 'start of day', 'weekday 6', '-6 days'), date(MeasurementDate, 'start of day',"
							+ " 'weekday 6'), MeasurementType Order by 2,4");

		} else {
			// Any other FIRST_DAY_OF_WEEK uses 'weekday 0', so weeks run Monday to Sunday: a
			// Wednesday maps to the Monday two days earlier and the Sunday four days later.
			stmt = databaseReader
					.compileStatement("Insert into TemperatureWeeklyAverages(UserId, WeekStartDate, WeekEndDate,"
							+ " AvgFahrenheit, AvgCelsius, IsManualRecord, MeasurementType) Select UserId,"
							+ " date(MeasurementDate, 'start of day','weekday 0','-6 days') AS WeekStartDate,"
							+ " date(MeasurementDate,'start of day','weekday 0') AS WeekEndDate,"
							+ " avg(Fahrenheit) AS AvgFahrenheit, avg(Celsius) AS AvgCelsius, IsAddedManually AS IsManualRecord,"
							+ " MeasurementType from TemperatureMeasurements Where UserId ="
							+ " ? and IncludeInGraph = 1 and ifnull(IsDeleted,0) = 0 Group By date(MeasurementDate,"
							+ " 'start of day', 'weekday 0', '-6 days'), date(MeasurementDate, 'start of day',"
							+ " 'weekday 0'), MeasurementType Order by 2,4");
		}
		stmt.bindLong(1, userId);
		stmt.executeInsert();

		stmt.close();
		DatabaseManager.getInstance().closeDatabase();

	}

	/**
	 * Inserts one row per year, month and type. Year and Month are strftime text, so Month is
	 * zero-padded, e.g. "03".
	 */
	private void insertTemperatureMonthlyAverageOfUser(int userId) {
		SQLiteDatabase databaseReader = DatabaseManager.getInstance().openDatabase();
		SQLiteStatement stmt = databaseReader
				.compileStatement("Insert into TemperatureMonthlyAverages(UserId, YEAR, MONTH, AvgFahrenheit,"
						+ " AvgCelsius, IsManualRecord, MeasurementType) Select UserId, strfTime('%Y', MeasurementDate) AS"
						+ " Year, strfTime('%m', MeasurementDate) AS Month, avg(Fahrenheit)  AS AvgFahrenheit,"
						+ " avg(Celsius) AS AvgCelsius, IsAddedManually As IsManualRecord, MeasurementType from"
						+ " TemperatureMeasurements Where UserId ="
						+ " ? and IncludeInGraph = 1 and ifnull(IsDeleted,0) = 0 Group By strfTime('%Y', MeasurementDate), "
						+ "strfTime('%m', MeasurementDate), MeasurementType Order by 2,3,4");
		stmt.bindLong(1, userId);
		stmt.executeInsert();
		stmt.close();
		DatabaseManager.getInstance().closeDatabase();

	}

	/**
	 * Inserts one row per year and type, grouped on the year of MeasurementDate.
	 */
	private void insertTemperatureYearlyAverageOfUser(int userId) {
		SQLiteDatabase databaseReader = DatabaseManager.getInstance().openDatabase();
		SQLiteStatement stmt = databaseReader
				.compileStatement("Insert into TemperatureYearlyAverages(UserId, YEAR, AvgFahrenheit, AvgCelsius,"
						+ " IsManualRecord, MeasurementType) Select UserId, strfTime('%Y', MeasurementDate) AS"
						+ " Year, avg(Fahrenheit) AS AvgFahrenheit, avg(Celsius) AS AvgCelsius,"
						+ " IsAddedManually AS IsManualRecord, MeasurementType from TemperatureMeasurements Where"
						+ " UserId =" + " ? and IncludeInGraph = 1 and ifnull(IsDeleted, 0) = 0 Group By"
						+ " strfTime('%Y', MeasurementDate), MeasurementType Order by 2, 3");
		stmt.bindLong(1, userId);
		stmt.executeInsert();
		stmt.close();
		DatabaseManager.getInstance().closeDatabase();
	}

	/**
	 * Partial rebuild limited to the buckets that contain date1 or date2. Each delete removes just
	 * those buckets, and each insert recomputes just those from the measurements; every other
	 * bucket, including any lying between the two dates, is left untouched. Passing the same value
	 * twice rebuilds one bucket per table.
	 */
	public void reCalculateAverages(int userId, String date1, String date2) {

		deleteTemperatureDailyAverageOfUser(userId, date1, date2);
		deleteTemperatureWeeklyAverageOfUser(userId, date1, date2);
		deleteTemperatureMonthlyAverageOfUser(userId, date1, date2);
		deleteTemperatureYearlyAverageOfUser(userId, date1, date2);
		deleteTemperatureHourlyAverageOfUser(userId, date1, date2);

		insertTemperatureDailyAverageOfUser(userId, date1, date2);
		insertTemepratureWeeklyAverageOfUser(userId, date1, date2);
		insertTemperatureMonthlyAverageOfUser(userId, date1, date2);
		insertTemperatureYearlyAverageOfUser(userId, date1, date2);
		insertTemperatureHourlyAverageOfUser(userId, date1, date2);
	}

	/**
	 * Removes the user's daily rows whose Date equals the day of date1 or date2.
	 * strftime('%Y-%m-%d', ?) normalises each argument to its day, so a full timestamp matches its
	 * date.
	 */
	public void deleteTemperatureDailyAverageOfUser(int userId, String date1, String date2) {
		SQLiteDatabase databaseReader = DatabaseManager.getInstance().openDatabase();

		Cursor selectAlldata = databaseReader.rawQuery("Select * from TemperatureDailyAverages where UserId=" + userId,
				null);
		if (selectAlldata.getCount() > 0) {
			databaseReader.execSQL("Delete from TemperatureDailyAverages where Date in (strfTime("
					+ "'%Y-%m-%d', ?),strfTime('%Y-%m-%d', ?)) and UserId = " + userId,
					new Object[] { date1, date2 });
		}
		selectAlldata.close();
		DatabaseManager.getInstance().closeDatabase();

	}

	/**
	 * Removes every hourly row of the two days, all hours included, to match the ranged insert,
	 * which rebuilds whole days.
	 */
	public void deleteTemperatureHourlyAverageOfUser(int userId, String date1, String date2) {
		SQLiteDatabase databaseReader = DatabaseManager.getInstance().openDatabase();

		Cursor selectAlldata = databaseReader.rawQuery("Select * from TemperatureHourlyAverages where UserId=" + userId,
				null);
		if (selectAlldata.getCount() > 0) {
			databaseReader.execSQL("Delete from TemperatureHourlyAverages where Date in (strfTime("
					+ "'%Y-%m-%d', ?),strfTime('%Y-%m-%d', ?)) and UserId = " + userId,
					new Object[] { date1, date2 });
		}
		selectAlldata.close();
		DatabaseManager.getInstance().closeDatabase();

	}

	/**
	 * Deletes only the weekly buckets whose WeekStartDate is the week start of date1 or date2. The
	 * weekday modifiers are the same ones the inserts use, so the keys line up; changing one
	 * without the other would leave old weeks in place.
	 */
	public void deleteTemperatureWeeklyAverageOfUser(int userId, String date1, String date2) {
		SQLiteDatabase databaseReader = DatabaseManager.getInstance().openDatabase();

		Cursor selectWeeklyAlldata = databaseReader.rawQuery("Select * from TemperatureWeeklyAverages where UserId="
				+ userId, null);
		if (selectWeeklyAlldata.getCount() > 0) {
			// The week of each date is matched by its start, Sunday when FIRST_DAY_OF_WEEK is 0, else Monday.
			String weekEnd = Constants.FIRST_DAY_OF_WEEK == 0 ? "'weekday 6'" : "'weekday 0'";
			databaseReader.execSQL("Delete From TemperatureWeeklyAverages where WeekStartDate in"
					+ " (date(?,'start of day', " + weekEnd + ", '-6 days'), date(?,'start of day', " + weekEnd + ", '-6 days'))"
					+ " and UserId =" + userId, new Object[] { date1, date2 });
		}
		selectWeeklyAlldata.close();
		DatabaseManager.getInstance().closeDatabase();

	}

	/**
	 * Matches each date by year and month separately. Binding date1 twice and then date2 twice
	 * fills the four placeholders in order.
	 */
	public void deleteTemperatureMonthlyAverageOfUser(int userId, String date1, String date2) {
		SQLiteDatabase databaseReader = DatabaseManager.getInstance().openDatabase();

		Cursor selectAllMonthlyData = databaseReader
				.rawQuery("Select * from TemperatureMonthlyAverages where UserId=" + userId, null);
		if (selectAllMonthlyData.getCount() > 0) {
			databaseReader.execSQL("Delete from TemperatureMonthlyAverages where ((YEAR = strfTime('%Y', ?)"
					+ " and MONTH =strfTime('%m',?)) or (YEAR == strfTime('%Y',?)"
					+ " and MONTH = strfTime('%m',?))) and UserId = " + userId,
					new Object[] { date1, date1, date2, date2 });
		}
		selectAllMonthlyData.close();
		DatabaseManager.getInstance().closeDatabase();

	}

	/**
	 * Removes the user's yearly rows for the years of date1 and date2.
	 */
	public void deleteTemperatureYearlyAverageOfUser(int userId, String date1, String date2) {
		SQLiteDatabase databaseReader = DatabaseManager.getInstance().openDatabase();

		Cursor selectAllYearlyData = databaseReader.rawQuery(
				"Select * from TemperatureYearlyAverages where UserId=" + userId, null);
		if (selectAllYearlyData.getCount() > 0) {
			databaseReader.execSQL("Delete from TemperatureYearlyAverages where Year in (strfTime('%Y',?)"
					+ ",strfTime('%Y',?)) and UserId =" + userId, new Object[] { date1, date2 });
		}
		selectAllYearlyData.close();
		DatabaseManager.getInstance().closeDatabase();

	}

	/**
	 * Recomputes the yearly rows for the years of date1 and date2. This one selects and groups on
	 * the year of MeasurementTime, while the stored Year comes from MeasurementDate. Bindings
	 * follow placeholder order: the two dates first, then the user id.
	 */
	public void insertTemperatureYearlyAverageOfUser(int userId, String date1, String date2) {
		SQLiteDatabase databaseReader = DatabaseManager.getInstance().openDatabase();
		SQLiteStatement stmt = databaseReader
				.compileStatement("Insert into TemperatureYearlyAverages(UserId, YEAR, AvgFahrenheit, AvgCelsius,"
						+ " IsManualRecord, MeasurementType) Select UserId, strfTime('%Y', MeasurementDate) AS"
						+ " Year, avg(Fahrenheit) AS AvgFahrenheit, avg(Celsius) AS AvgCelsius,"
						+ " IsAddedManually AS IsManualRecord, MeasurementType from TemperatureMeasurements where strfTime('%Y',"
						+ " MeasurementTime) in (strfTime('%Y', ?),strfTime('%Y', ?)) and UserId ="
						+ " ? and IncludeInGraph = 1 and ifnull(IsDeleted, 0) = 0 Group By"
						+ " strfTime('%Y', MeasurementTime), MeasurementType Order by 2, 3");
		stmt.bindString(1, date1);
		stmt.bindString(2, date2);
		stmt.bindLong(3, userId);
		stmt.executeInsert();
		stmt.close();
		DatabaseManager.getInstance().closeDatabase();

	}

	/**
	 * Recomputes the monthly rows by matching each reading's year-month text against that of date1
	 * and date2; the dates bind first and the user id third.
	 */
	public void insertTemperatureMonthlyAverageOfUser(int userId, String date1, String date2) {

		SQLiteDatabase databaseReader = DatabaseManager.getInstance().openDatabase();
		SQLiteStatement stmt = databaseReader
				.compileStatement("Insert into TemperatureMonthlyAverages(UserId, YEAR, MONTH, AvgFahrenheit, AvgCelsius,"
						+ " IsManualRecord, MeasurementType) Select UserId, strfTime('%Y', MeasurementDate) AS"
						+ " Year, strfTime('%m', MeasurementDate) AS Month, avg(Fahrenheit)  AS AvgFahrenheit,"
						+ " avg(Celsius) AS AvgCelsius, IsAddedManually As IsManualRecord, MeasurementType from"
						+ " TemperatureMeasurements Where strfTime('%Y-%m', MeasurementDate) in (strfTime('%Y-%m', ?),"
						+ " strfTime('%Y-%m', ?)) and UserId ="
						+ " ? and IncludeInGraph = 1 and ifnull(IsDeleted,0) = 0 Group By strfTime('%Y', MeasurementDate), "
						+ "strfTime('%m', MeasurementDate), MeasurementType Order by 2,3,4");
		stmt.bindString(1, date1);
		stmt.bindString(2, date2);
		stmt.bindLong(3, userId);
		stmt.executeInsert();
		stmt.close();
		DatabaseManager.getInstance().closeDatabase();

	}

	/**
	 * Selects readings whose week start equals the week start of date1 or date2, using the same
	 * Sunday or Monday start rule as the full rebuild and the ranged delete.
	 */
	public void insertTemepratureWeeklyAverageOfUser(int userId, String date1, String date2) {
		// Insert into the weekly averages
		SQLiteDatabase databaseReader = DatabaseManager.getInstance().openDatabase();
		SQLiteStatement stmt;
		if (Constants.FIRST_DAY_OF_WEEK == 0) {
			stmt = databaseReader
					.compileStatement("Insert into TemperatureWeeklyAverages(UserId, WeekStartDate, WeekEndDate,"
							+ " AvgFahrenheit, AvgCelsius, IsManualRecord, MeasurementType) Select UserId,"
							+ " date(MeasurementDate, 'start of day', 'weekday 6', '-6 days') AS WeekStartDate,"
							+ " date(MeasurementDate, 'start of day', 'weekday 6') AS WeekEndDate,"
							+ " avg(Fahrenheit) AS AvgFahrenheit, avg(Celsius) AS AvgCelsius, IsAddedManually AS"
							+ " IsManualRecord, MeasurementType from TemperatureMeasurements where date(MeasurementDate,"
							+ " 'start of day', 'weekday 6', '-6 days') in (date(?, 'start of day',"
							+ " 'weekday 6', '-6 days'),date(?, 'start of day', 'weekday 6',"
							+ " '-6 days')) and UserId = ? and IncludeInGraph = 1 and ifnull(IsDeleted,0) = 0"
							+ " Group By date(MeasurementDate, 'start of day', 'weekday 6', '-6 days'),"
							+ " date(MeasurementDate, 'start of day', 'weekday 6'), MeasurementType Order by 2,4");

		} else {
			stmt = databaseReader
					.compileStatement("Insert into TemperatureWeeklyAverages(UserId, WeekStartDate, WeekEndDate,"
							+ " AvgFahrenheit, AvgCelsius, IsManualRecord, MeasurementType) Select UserId,"
							+ " date(MeasurementDate, 'start of day','weekday 0','-6 days') AS WeekStartDate,"
							+ " date(MeasurementDate,'start of day','weekday 0') AS WeekEndDate,"
							+ " avg(Fahrenheit) AS AvgFahrenheit, avg(Celsius) AS AvgCelsius, IsAddedManually AS IsManualRecord,"
							+ " MeasurementType from TemperatureMeasurements where date(MeasurementDate, 'start of day', 'weekday 0', '-6 days') in"
							+ " (date(?, 'start of day', 'weekday 0', '-6 days'),date(?, 'start of day', 'weekday 0', '-6 days')) and "
							+ "UserId = ? and IncludeInGraph = 1 and ifnull(IsDeleted,0) = 0 Group By date(MeasurementDate,"
							+ " 'start of day', 'weekday 0', '-6 days'), date(MeasurementDate, 'start of day',"
							+ " 'weekday 0'), MeasurementType Order by 2,4");
		}
		stmt.bindString(1, date1);
		stmt.bindString(2, date2);
		stmt.bindLong(3, userId);
		stmt.executeInsert();
		stmt.close();
		DatabaseManager.getInstance().closeDatabase();

	}

	/**
	 * Recomputes day rows for the days of date1 and date2. Here the stored Date comes from
	 * MeasurementDate, so it matches the Date that the ranged delete looks for.
	 */
	public void insertTemperatureDailyAverageOfUser(int userId, String date1, String date2) {
		SQLiteDatabase databaseReader = DatabaseManager.getInstance().openDatabase();
		SQLiteStatement stmt = databaseReader
				.compileStatement("Insert into TemperatureDailyAverages(UserId, Date, AvgFahrenheit, AvgCelsius,"
						+ " IsManualRecord, MeasurementType) Select UserId, strfTime('%Y-%m-%d',MeasurementDate) AS"
						+ " Date, avg(Fahrenheit) AS AvgFahrenheit, avg(Celsius) AS AvgCelsius, IsAddedManually AS"
						+ " IsManualRecord, MeasurementType from TemperatureMeasurements Where strfTime('%Y-%m-%d',"
						+ " MeasurementDate) in (strfTime('%Y-%m-%d',?), strfTime('%Y-%m-%d',?)) and UserId"
						+ " = ? and IncludeInGraph = 1 and ifnull(IsDeleted,0) = 0 Group By strfTime('%Y-%m-%d',"
						+ " MeasurementDate), MeasurementType order by 2, 3");

		stmt.bindString(1, date1);
		stmt.bindString(2, date2);
		stmt.bindLong(3, userId);
		stmt.executeInsert();

		stmt.close();
		DatabaseManager.getInstance().closeDatabase();

	}

	/**
	 * Recomputes every hour of the two days, keyed by MeasurementDate's day and MeasurementTime's
	 * hour.
	 */
	public void insertTemperatureHourlyAverageOfUser(int userId, String date1, String date2) {
		SQLiteDatabase databaseReader = DatabaseManager.getInstance().openDatabase();
		SQLiteStatement stmt = databaseReader
				.compileStatement("Insert into TemperatureHourlyAverages(UserId, Date, Hour, AvgFahrenheit, AvgCelsius,"
						+ " IsManualRecord, MeasurementType) Select UserId, strfTime('%Y-%m-%d',MeasurementDate) AS"
						+ " Date, strftime('%H',MeasurementTime) as Hour, avg(Fahrenheit) AS AvgFahrenheit, avg(Celsius) AS AvgCelsius,"
						+ " IsAddedManually AS"
						+ " IsManualRecord, MeasurementType from TemperatureMeasurements Where strfTime('%Y-%m-%d',"
						+ " MeasurementDate) in (strfTime('%Y-%m-%d',?), strfTime('%Y-%m-%d',?)) and UserId "
						+ "= ? and IncludeInGraph = 1 and ifnull(IsDeleted,0) = 0 Group By strfTime('%Y-%m-%d',"
						+ " MeasurementDate), strftime('%H',MeasurementTime), MeasurementType order by 2, 3");

		stmt.bindString(1, date1);
		stmt.bindString(2, date2);
		stmt.bindLong(3, userId);
		stmt.executeInsert();
		stmt.close();

		DatabaseManager.getInstance().closeDatabase();

	}

	/**
	 * Gives the temperature averages as a ArrayList of graph data.
	 * 
	 * @param dataRange
	 *            - e.g. Day, Week, MONTH, Year
	 * @param graphType
	 *            - the graph resolution: day, week, month, year or none
	 * @param pTemperatureType
	 *            - the temperature type
	 * @param startDate
	 *            - start of the date range
	 * @param endDate
	 *            - end of the date range
	 * @return ArrayList of TemperatureGraphData
	 */
	public ArrayList<TemperatureGraphData> getTemperatureChartGraphData(String dataRange, int graphType,
			String pTemperatureType, String startDate, String endDate) {

		// Chooses an average table from the visible range and the graph resolution. It then reads
		// that user's rows of one type between startDate and endDate and inside the three-year
		// window, and maps each row to TemperatureGraphData with the fields that table offers. For
		// Day, Week and MONTH, GRAPHNONE or GRAPHDAY read hourly rows for Day and daily rows
		// otherwise; Year with GRAPHNONE reads monthly rows. Any combination not covered leaves
		// the table empty, the query throws, and an empty list is returned.
		ArrayList<TemperatureGraphData> arrayListObj = new ArrayList<TemperatureGraphData>();
		int userId = Constants.USER_ID;
		int measurementType = pTemperatureType.equals(FORHEAD_TEMPERATURE) ? 1
				: pTemperatureType.equals(EAR_TEMPERATURE) ? 2 : pTemperatureType.equals(OBJECT_TEMPERATURE) ? 3 : 0;
		String[] columns = null;
		String tablename = "";
		String selectQuery = "";
		String orderByClause = "";
		SQLiteDatabase databaseReader = null;
		Cursor cursor = null;

		columns = new String[] { "", "Fahrenheit", "Celsius" };

		if (dataRange.equals(DAY) || dataRange.equals(WEEK) || dataRange.equals(MONTH)) {
			if (graphType == GRAPHNONE || graphType == GRAPHDAY) {
				if (dataRange.equals(DAY)) {
					tablename = "TemperatureHourlyAverages";
					columns = new String[] { "AvgFahrenheit", "AvgCelsius", "Date", "date(Date)", "MeasurementType",
							"Hour" };
				} else {
					tablename = "TemperatureDailyAverages";
					columns = new String[] { "AvgFahrenheit", "AvgCelsius", "Date", "date(Date)", "MeasurementType" };
				}

			} else if (graphType == GRAPHWEEK) {
				tablename = "TemperatureWeeklyAverages";
				columns = new String[] { "AvgFahrenheit", "AvgCelsius", "WeekStartDate",
						"date(WeekStartDate) as Date", "MeasurementType" };

			} else if (graphType == GRAPHMONTH || graphType == GRAPHYEAR) {
				// GRAPHMONTH and GRAPHYEAR both read monthly rows for the shorter ranges, so
				// either resolution gets one value per month.
				tablename = "TemperatureMonthlyAverages";
				columns = new String[] { "AvgFahrenheit", "AvgCelsius", "Year", "Month",
						"date(Year || '-' || substr('00' || Month, -2, 2)" + " || '-01') AS Date", "MeasurementType" };

			}
		} else if (dataRange.equals(YEAR)) {
			if (graphType == GRAPHNONE || graphType == GRAPHMONTH) {
				tablename = "TemperatureMonthlyAverages";
				columns = new String[] { "AvgFahrenheit", "AvgCelsius", "Year", "Month",
						"date(Year || '-' || substr('00' || Month, -2, 2) || '-01') AS Date", "MeasurementType" };
			} else if (graphType == GRAPHWEEK) {
				tablename = "TemperatureWeeklyAverages";
				columns = new String[] { "AvgFahrenheit", "AvgCelsius", "WeekStartDate",
						"date(WeekStartDate) as Date", "MeasurementType" };
			} else if (graphType == GRAPHDAY) {
				tablename = "TemperatureDailyAverages";
				columns = new String[] { "AvgFahrenheit", "AvgCelsius", "Date", "date(Date)", "MeasurementType" };
			} else if (graphType == GRAPHYEAR) {
				tablename = "TemperatureYearlyAverages";
				columns = new String[] { "AvgFahrenheit", "AvgCelsius", "Year",
						"date(Year || '-01-01') as Date", "MeasurementType" };
			}
		}
		// columns[0..2] are the two averages and the bucket key, so rows where any of them is NULL
		// are skipped. Date must lie inclusively between the two bound strings and also on or
		// after the first day of the year three years back.
		selectQuery = COL_UserId + "=" + userId + " AND " + COL_MeasurementType + "=" + measurementType + " AND ifnull("
				+ COL_IsDeleted + ",0) = 0 AND NOT(" + columns[0] + " IS NULL OR " + columns[1] + " IS NULL OR "
				+ columns[2] + " IS NULL) AND " + "(Date >= (SELECT date('now', 'start of year', '-3 year')) AND"
				+ " (Date >= ? AND Date <= ?))";
		String[] selectionArgs = { String.valueOf(startDate), String.valueOf(endDate) };

		// Month-keyed tables sort by Year then Month, descending; the other tables sort by their
		// key alone.
		if (graphType == GRAPHMONTH
				|| (dataRange.equals(YEAR) && (graphType == GRAPHMONTH || graphType == GRAPHNONE))) {
			orderByClause = columns[2] + " DESC, " + columns[3] + " DESC";
		} else {
			orderByClause = columns[2] + " DESC";
		}

		try {
			// A null type label throws at the mapping above, before any connection is taken.
			databaseReader = DatabaseManager.getInstance().openDatabase();
			cursor = databaseReader.query(tablename, columns, selectQuery, selectionArgs, null, null, orderByClause);

			if (cursor.getCount() > 0 && cursor.moveToFirst()) {

				while (!cursor.isAfterLast()) {
					TemperatureGraphData obj = new TemperatureGraphData();

					// The mapping branches mirror the table choice. For example, WEEK with
					// GRAPHWEEK takes the third branch, reading WeekStartDate as the date and the
					// type from columns[4], while DAY with GRAPHDAY takes the last branch, which
					// adds Hour from columns[5].
					if (dataRange.equals(DAY) || dataRange.equals(WEEK) || dataRange.equals(MONTH)) {
						if (graphType == GRAPHYEAR) {
							obj.setFahrenheit(cursor.getDouble(cursor.getColumnIndex(columns[0])));
							obj.setCelsius(cursor.getDouble(cursor.getColumnIndex(columns[1])));
							obj.setYear(cursor.getInt(cursor.getColumnIndex(columns[2])));
							obj.setMeasurementType(cursor.getString(cursor.getColumnIndex(columns[5])));
						} else if (graphType == GRAPHMONTH) {
							obj.setFahrenheit(cursor.getDouble(cursor.getColumnIndex(columns[0])));
							obj.setCelsius(cursor.getDouble(cursor.getColumnIndex(columns[1])));
							obj.setYear(cursor.getInt(cursor.getColumnIndex(columns[2])));
							obj.setMonth(cursor.getInt(cursor.getColumnIndex(columns[3])));
							obj.setMeasurementType(cursor.getString(cursor.getColumnIndex(columns[5])));
						} else if (!dataRange.equals(DAY)) {
							obj.setFahrenheit(cursor.getDouble(cursor.getColumnIndex(columns[0])));
							obj.setCelsius(cursor.getDouble(cursor.getColumnIndex(columns[1])));
							obj.setDate(cursor.getString(cursor.getColumnIndex(columns[2])));
							obj.setMeasurementType(cursor.getString(cursor.getColumnIndex(columns[4])));
						} else {
							obj.setFahrenheit(cursor.getDouble(cursor.getColumnIndex(columns[0])));
							obj.setCelsius(cursor.getDouble(cursor.getColumnIndex(columns[1])));
							obj.setDate(cursor.getString(cursor.getColumnIndex(columns[2])));
							obj.setMeasurementType(cursor.getString(cursor.getColumnIndex(columns[4])));
							obj.setHour(cursor.getInt(cursor.getColumnIndex(columns[5])));
						}
					} else if (dataRange.equals(YEAR)) {
						// For Year, GRAPHYEAR reads the yearly table, whose type is at columns[4];
						// GRAPHWEEK and GRAPHDAY fall to the last branch.
						if (graphType == GRAPHYEAR) {
							obj.setFahrenheit(cursor.getDouble(cursor.getColumnIndex(columns[0])));
							obj.setCelsius(cursor.getDouble(cursor.getColumnIndex(columns[1])));
							obj.setYear(cursor.getInt(cursor.getColumnIndex(columns[2])));
							obj.setMeasurementType(cursor.getString(cursor.getColumnIndex(columns[4])));
						} else if (graphType == GRAPHNONE || graphType == GRAPHMONTH) {
							obj.setFahrenheit(cursor.getDouble(cursor.getColumnIndex(columns[0])));
							obj.setCelsius(cursor.getDouble(cursor.getColumnIndex(columns[1])));
							obj.setMeasurementType(cursor.getString(cursor.getColumnIndex(columns[5])));
							obj.setYear(cursor.getInt(cursor.getColumnIndex(columns[2])));
							obj.setMonth(cursor.getInt(cursor.getColumnIndex(columns[3])));
						} else {
							obj.setFahrenheit(cursor.getDouble(cursor.getColumnIndex(columns[0])));
							obj.setCelsius(cursor.getDouble(cursor.getColumnIndex(columns[1])));
							obj.setDate(cursor.getString(cursor.getColumnIndex(columns[2])));
							obj.setMeasurementType(cursor.getString(cursor.getColumnIndex(columns[4])));
						}
					}
					arrayListObj.add(obj);

					cursor.moveToNext();
				}

			}
		} catch (Exception e) {
			log.error(TAG + " getTemperatureChartGraphData - error:" + Log.getStackTraceString(e));
		} finally {
			// The cursor is closed only if it was created and is still open, and the database is
			// released only if opening it succeeded.
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
			if (databaseReader != null) {

				DatabaseManager.getInstance().closeDatabase();
			}
		}
		return arrayListObj;
	}

	/**
	 * Returns the time part, as HH:mm:ss, of the StartTime of one non-deleted
	 * DeviceClassDurationSettings row, or "00:00:00" when no row matches. StartTime must parse as
	 * yyyy-MM-dd'T'HH:mm:ss; otherwise tryDate stays null and formatting it throws.
	 */
	public String getDayDurationTime(int durationID) {
		String time;
		SQLiteDatabase databaseReader = DatabaseManager.getInstance().openDatabase();
		String[] columns = { "Duration", "StartTime" };
		String selection = "DeviceClassDurationSettingId=" + durationID + " AND " + "IsDeleted=0";
		Cursor tempCursor = databaseReader.query("DeviceClassDurationSettings", columns, selection, null, null, null,
				null);
		if (tempCursor.getCount() > 0) {
			tempCursor.moveToFirst();
			String fromTime = tempCursor.getString(tempCursor.getColumnIndex(columns[1]));
			SimpleDateFormat localDateFormatTime = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
			Date tryDate = null;
			try {
				tryDate = localDateFormatTime.parse(fromTime);
			} catch (ParseException e) {
				Log.e(TAG, "getDayDurationTime()", e);
				log.error("getDayDurationTime() - ", e);
			}
			// A second formatter prints the parsed instant in the default zone and drops the date
			// part.
			localDateFormatTime = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
			time = localDateFormatTime.format(tryDate);
		} else {
			time = "00:00:00";
		}
		tempCursor.close();
		DatabaseManager.getInstance().closeDatabase();

		return time;
	}

	/**
	 * Formats an instant as UTC yyyy-MM-dd'T'HH:mm:ss.SSS. With isDate true, the local hour,
	 * minute and second are zeroed first but milliseconds are kept, so in a zone two hours ahead
	 * of UTC, local midnight prints as 22:00:00 of the previous day. Returns "" if anything
	 * throws, such as for a null date.
	 */
	public String getUtcFormat(java.util.Date date, boolean isDate) {
		String recordFormat = "";
		try {

			Calendar calendar = Calendar.getInstance();
			calendar.setTime(date);
			if (isDate) {
				calendar.set(Calendar.HOUR_OF_DAY, 0);
				calendar.set(Calendar.MINUTE, 0);
				calendar.set(Calendar.SECOND, 0);
			}

			Date date1 = calendar.getTime();
			java.text.SimpleDateFormat utcFormat = new java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
			utcFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
			recordFormat = utcFormat.format(date1);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return recordFormat;
	}

	/**
	 * Formats a date as a local date-time string.
	 * 
	 * @param date
	 *            the date
	 * @param isTimeRemove
	 *            whether the time is reset to midnight
	 * @return the string
	 */
	public String stringFromDate(Date date, boolean isTimeRemove) {
		// Applies the same truncation as getUtcFormat but formats in the default zone without
		// milliseconds. With isTimeRemove true, a 14:30:15 timestamp becomes 00:00:00 of the same
		// day; a null date yields "".
		String recordFormat = "";
		try {

			Calendar calendar = Calendar.getInstance();
			calendar.setTime(date);
			if (isTimeRemove) {
				calendar.set(Calendar.HOUR_OF_DAY, 0);
				calendar.set(Calendar.MINUTE, 0);
				calendar.set(Calendar.SECOND, 0);
			}

			Date adjustedDate = calendar.getTime();

			java.text.SimpleDateFormat localDateFormat = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
					Locale.getDefault());
			recordFormat = localDateFormat.format(adjustedDate);

		} catch (Exception e) {
			e.printStackTrace();
		}

		return recordFormat;
	}

}
