/*
 * Reads and writes device records in a SQLCipher database reached through the shared
 * DatabaseManager; each method opens the database for its own work and releases it through
 * closeDatabase before returning, usually in a finally block. Catalogue reads map Devices,
 * AppDevices, ASDeviceSettings and DeviceClasses rows onto Device or DeviceClasses objects or
 * plain name lists, while the relationship and details methods copy DeviceClientRelationship and
 * DeviceClientDetails rows column by column into their model objects. Single-row inserts, updates
 * and trust removal on those two tables pass each affected row ID to a history method, which opens
 * the database for itself and queues the whole row as JSON in SynchronizationQueue. Every inserted
 * row gets a Source built from the app type and version, the app device ID, a "DCR" or "DCD" tag
 * and a record number, and updates rebuild UpdatedSource by keeping the text from that tag onward.
 */
package com.obbetia.connect.healthmanager.data.datahelper;

import android.content.ContentValues;
import android.content.Context;
import android.util.Log;

import com.obbetia.connect.healthmanager.core.json.CloudUUID;
import com.obbetia.connect.healthmanager.core.json.Device;
import com.obbetia.connect.healthmanager.core.json.DeviceClientDetails;
import com.obbetia.connect.healthmanager.core.json.DeviceClasses;
import com.obbetia.connect.healthmanager.core.json.DeviceClientRelationship;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.core.util.Enumeration;
import com.obbetia.connect.healthmanager.core.util.Utilities;
import com.gardedex.connect.HealthForYou.logger.Logger;
import com.gardedex.connect.HealthForYou.logger.LoggerFactory;
import com.gardedex.connect.HealthForYou.logger.dbmanager.DatabaseManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

/**
 * Keeps no database handle between calls: the Context is kept only to turn rows into JSON for the
 * synchronization queue, and the CommonDataHelper supplies the counters that become record numbers
 * in new Source values.
 */
public class DeviceDataHelper {
	private static final String TAG = "DeviceDataHelper";

	/**
	 * Catch blocks report an error both to the platform Log under TAG and to this logger, so one
	 * failure shows up in both places.
	 */
	private final Logger log = LoggerFactory.getLogger(DeviceDataHelper.class);

	/**
	 * Passed to CommonDataHelper on construction and to CommonDataHelper.getJSONString whenever a
	 * row is queued for synchronization.
	 */
	private Context mContext = null;
	private CommonDataHelper commonDataHelper = null;
	private Device deviceSAS80 = null;

	/**
	 * Creates the CommonDataHelper right away, so the counter lookups used by the two insert
	 * methods are ready from the first call.
	 */
	public DeviceDataHelper(Context context) {
		mContext = context;
		commonDataHelper = new CommonDataHelper(mContext);
	}

	/**
	 * This method will return all the Devices from the Device Table of
	 * database.
	 * 
	 * @return List<Device>
	 */
	public ArrayList<Device> getDeviceData() {
		ArrayList<Device> deviceList = new ArrayList<Device>();

		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
		// With an empty column array the query builder selects every column, so the getColumnIndex
		// lookups below work. Only rows with ShowDevice=1 are read, and grouping by DeviceName
		// collapses rows that share a name into one entry, sorted by name ascending.
		Cursor pCur = db.query("Devices", new String[] {}, 
				"ShowDevice=?",new String[]{"1"}, "DeviceName", null, "DeviceName ASC");
		// An empty result skips the loop and returns an empty list, never null.
		if (pCur.getCount() > 0) {
			pCur.moveToFirst();
			while (!pCur.isAfterLast()) {
				Device device = new Device();
				device.setDeviceId(pCur
						.getInt(pCur
								.getColumnIndex("DeviceID")));
				device.setDeviceName(pCur.getString(pCur
						.getColumnIndex("DeviceName")));
				device.setDeviceClassId(pCur
						.getInt(pCur
								.getColumnIndex("DeviceClassId")));
				device.setDeviceUnit(pCur.getString(pCur
						.getColumnIndex("Unit")));
				device.setNoOfSupportedUsers(pCur
						.getInt(pCur
								.getColumnIndex("NoOfSupportedUsers")));
				// Catalogue entries start unchecked; the setting-screen and activity-sensor
				// readers mark their devices checked instead.
				device.setChecked(false);
				deviceList.add(device);
				pCur.moveToNext();
			}

		}

		pCur.close();

		DatabaseManager.getInstance().closeDatabase();
		return deviceList;
	}

	/**
	 * This Method will insert a row in the DeviceclientRelationship Table of
	 * Database.
	 * 
	 * @param deviceClientRelationship
	 */
	public void insertIntoDeviceClientRelationship(
			DeviceClientRelationship deviceClientRelationship) {
		// Holds the new row ID for the history call in the finally block. It stays 0 if an
		// exception is thrown before the insert returns, and SQLiteDatabase.insert itself returns
		// -1 when the row could not be written.
		long lastDeviceClientRelationshipRecordId = 0;

		SQLiteDatabase db = null;

		// to keep last DeviceClientRelationship record ID from main table
		int counter;

		// The counter is fetched before this method opens the database and ends up, through
		// Utilities.getRecordNumber, as the tail of the Source string built below.
		counter = commonDataHelper.getCounterForTable(Constants.USER_ID,
				"DeviceClientRelationship",
				"UserId");

		db = DatabaseManager.getInstance().openDatabase();

		// Two formats are needed: CreatedDate and UpdatedDate use local time with no zone marker,
		// while GlobalTime uses UTC with milliseconds and a literal 'T' between date and time.
		SimpleDateFormat mdformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
				Locale.getDefault());
		SimpleDateFormat mdformat1 = new SimpleDateFormat(
				"yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.getDefault());
		mdformat1.setTimeZone(TimeZone.getTimeZone("UTC"));

		try {
			// Source is set on the caller's object as well as stored. The update methods later
			// search this text for "DCR", so the tag has to stay in it.
			deviceClientRelationship.setSource(Constants.APP_TYPE_AND_VERSION
					+ Constants.APP_DEVICE_ID
					+ "DCR"
					+ Utilities.getRecordNumber(counter));

			ContentValues values = new ContentValues();
			values.put("UserId",
					deviceClientRelationship.getUserId());
			values.put("DeviceId",
					deviceClientRelationship.getDeviceId());
			values.put("UDID",
					deviceClientRelationship.getUdid());
			values.put("DeviceName",
					deviceClientRelationship.getDeviceName());
			values.put("RSSI",
					deviceClientRelationship.getRssi());
			values.put("ScaleFirmwareVersion",
					deviceClientRelationship.getScaleVersion());
			// A zero firmware version is left out of the insert, so the column takes its table
			// default; the update method writes the value even when it is zero.
			if (deviceClientRelationship.getFirmwareVersion() != 0)
				values.put("BTFirmwareVersion",
						deviceClientRelationship.getFirmwareVersion());
			values.put("BetteryLevel",
					deviceClientRelationship.getBetteryLevel());
			values.put("Unit",
					deviceClientRelationship.getDeviceUnit());
			values.put("NoOfCreatedUsers",
					deviceClientRelationship.getNoOfUsers());
			values.put("AdvPackagesTimeInterval",
					deviceClientRelationship.getAdvPackagesTimeInterval());
			values.put("TXPower",
					deviceClientRelationship.getTxPower());
			values.put("UserDetectionLimit",
					deviceClientRelationship.getUserDetectionLimits());
			// The Boolean is stored as 1 or 0 by SQLite binding, which is why every reader in this
			// class turns IsTrusted back into a boolean with getInt(...) > 0.
			values.put("IsTrusted", deviceClientRelationship.isTrusted());
			values.put("CreatedDate",
					mdformat.format(new Date()));
			values.put("UpdatedDate",
					mdformat.format(new Date()));
			values.put("GlobalTime",
					mdformat1.format(new Date()));
			// Source and UpdatedSource start out equal; only the update methods make UpdatedSource
			// differ, by swapping in the current app prefix.
			values.put("Source",
					deviceClientRelationship.getSource());
			values.put("UpdatedSource",
					deviceClientRelationship.getSource());
			values.put("OptionalDeviceName",
					deviceClientRelationship.getOptionalDeviceName());

			// insert row
			lastDeviceClientRelationshipRecordId = db.insert(
					"DeviceClientRelationship", null,
					values);
			// Reached only when the insert did not throw.
			Log.d(TAG, "Device Address: "+deviceClientRelationship.getUdid() +", Optional Name: "+deviceClientRelationship.getOptionalDeviceName());

		} catch (Exception e) {
			Log.e(TAG, "insertIntoDeviceClientRelationship()", e);
			log.error("insertIntoDeviceClientRelationship() - ", e);
		} finally {
			// The connection is released before the history call, which opens the database again
			// on its own to read the new row back.
			if (db != null && db.isOpen()) {
				DatabaseManager.getInstance().closeDatabase();
			}
			// Runs in finally, so it is attempted even after a failed insert; the history method
			// queues nothing when no row carries the given ID.
			this.insertIntoDeviceClientRelationshipHistory(lastDeviceClientRelationshipRecordId);
		}

	}

	/**
	 * This Method will update the Device Relation Table of Database for
	 * modified records or added records when user is in sync state.
	 * @param deviceClientRelationship
	 * @return
	 */
	public int updateDeviceClientRelationship(
			DeviceClientRelationship deviceClientRelationship) {
		SQLiteDatabase db = null;
		// Returns the number of rows db.update reports, which stays 0 when no row has the ID or
		// when any step in the try block throws.
		int UpdateCount = 0;

		db = DatabaseManager.getInstance().openDatabase();

		SimpleDateFormat mdformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
				Locale.getDefault());
		SimpleDateFormat mdformat1 = new SimpleDateFormat(
				"yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.getDefault());
		mdformat1.setTimeZone(TimeZone.getTimeZone("UTC"));

		try {
			String deviceRelationshipSource = deviceClientRelationship
					.getSource();
			String appType = Constants.APP_TYPE_AND_VERSION;
			String deviceId = Constants.APP_DEVICE_ID;
			// Keeps Source from the first "DCR" to its end and puts the current app prefix in
			// front. For example, Source "A1B2DCR17" gives tablePrefix "DCR17", and UpdatedSource
			// becomes APP_TYPE_AND_VERSION + APP_DEVICE_ID + "DCR17". A Source without "DCR" makes
			// indexOf return -1 and substring throw, and a null Source throws too; either way the
			// catch below skips the update and 0 is returned.
			String tablePrefix = deviceRelationshipSource
					.substring(deviceRelationshipSource
							.indexOf("DCR"),
							deviceRelationshipSource.length());
			deviceClientRelationship.setUpdatedSource(appType + deviceId
					+ tablePrefix);

			ContentValues values = new ContentValues();
			values.put("UserId",
					deviceClientRelationship.getUserId());
			values.put("DeviceId",
					deviceClientRelationship.getDeviceId());
			values.put("UDID",
					deviceClientRelationship.getUdid());
			values.put("DeviceName",
					deviceClientRelationship.getDeviceName());
			values.put("RSSI",
					deviceClientRelationship.getRssi());
			values.put("ScaleFirmwareVersion",
					deviceClientRelationship.getScaleVersion());
			// Written even when zero, unlike the insert, which skips a zero value.
			values.put("BTFirmwareVersion",
					deviceClientRelationship.getFirmwareVersion());
			values.put("BetteryLevel",
					deviceClientRelationship.getBetteryLevel());
			values.put("Unit",
					deviceClientRelationship.getDeviceUnit());
			values.put("NoOfCreatedUsers",
					deviceClientRelationship.getNoOfUsers());
			values.put("AdvPackagesTimeInterval",
					deviceClientRelationship.getAdvPackagesTimeInterval());
			values.put("TXPower",
					deviceClientRelationship.getTxPower());
			values.put("UserDetectionLimit",
					deviceClientRelationship.getUserDetectionLimits());
			values.put("OptionalDeviceName",
					deviceClientRelationship.getOptionalDeviceName());
			values.put("IsTrusted",
					deviceClientRelationship.isTrusted());
			// SQLite column names are case-insensitive, so "updatedDate" and "updatedSource" reach
			// the same columns the insert fills as "UpdatedDate" and "UpdatedSource". CreatedDate
			// and Source are never touched by an update.
			values.put("updatedDate",
					mdformat.format(new Date()));
			values.put("GlobalTime",
					mdformat1.format(new Date()));
			values.put("updatedSource",
					deviceClientRelationship.getUpdatedSource());

			/**
			 * Update will update for the "where" condition specified.
			 */
			UpdateCount = db.update(
					"DeviceClientRelationship",
					values, "ID=?",
					new String[] { "" + deviceClientRelationship.getId() });

			log.debug(TAG + "updateDeviceClientRelationship_:" + UpdateCount);

		} catch (Exception e) {
			Log.e(TAG, "updateDeviceClientRelationship()", e);
			log.error("updateDeviceClientRelationship() - ", e);
		} finally {

			if (db != null && db.isOpen()) {
				DatabaseManager.getInstance().closeDatabase();
			}
			// Queues the row by the caller's ID from finally, so it runs whether or not the update
			// changed anything; an ID with no row queues nothing.
			this.insertIntoDeviceClientRelationshipHistory(deviceClientRelationship
					.getId());
		}
		return UpdateCount;
	}

	/**
	 * This Method is used for queueing the Device Client Relationship record
	 * for synchronization.
	 * @param devicelientrelationshipid
	 */
	public void insertIntoDeviceClientRelationshipHistory(
			long devicelientrelationshipid) {
		// Opened before the try, so a failure inside openDatabase reaches the caller instead of
		// being logged here.
		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
		Cursor cursor = null;

		try {

			// queue the complete row for synchronization
			cursor = db.query("DeviceClientRelationship",
					new String[] {}, "ID=?",
					new String[] { String.valueOf(devicelientrelationshipid) }, null,
					null, null);
			// A count of zero means no row has this ID, for example after a failed insert, and
			// then nothing is queued.
			if (cursor.getCount() > 0) {
				// The row is serialized by CommonDataHelper.getJSONString, and TableName records
				// which table the JSON came from so the queue entry can be matched back to
				// DeviceClientRelationship.
				String JSONString = CommonDataHelper.getJSONString(mContext,
						cursor);
				ContentValues cv = new ContentValues();
				// The queue row is tagged with the current session user from Constants, not with
				// the UserId stored in the relationship row.
				cv.put("UserId", Constants.USER_ID);
				cv.put("TableName",
						"DeviceClientRelationship");
				cv.put("RecordData", JSONString);
				db.insert("SynchronizationQueue",
						null, cv);
			}
		} catch (Exception e) {
			Log.e(TAG, "insertIntoDeviceClientRelationshipHistory()", e);
			log.error("insertIntoDeviceClientRelationshipHistory() - ", e);
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
			if (db != null && db.isOpen()) {
				DatabaseManager.getInstance().closeDatabase();
			}
		}
	}

	/**
	 * This Method will return the latest trusted DeviceClientRelationship
	 * Object on specified UserID and DeviceID from Database.
	 * 
	 * @param userId
	 *            - Integer
	 * @param deviceId
	 * @return The relationship, or null if none exists or on error
	 */
	public DeviceClientRelationship getDeviceClientRelationshipForUserId(
			int userId, int deviceId) {
		// Stays null when no trusted, non-deleted row matches, so callers get null both for "not
		// found" and for an error.
		DeviceClientRelationship deviceRelation = null;
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = DatabaseManager.getInstance().openDatabase();

			// A null column list selects every column. Ordering by ID descending with limit "1"
			// returns only the matching row with the highest ID.
			cursor = db.query("DeviceClientRelationship",
					null, "UserId=? AND DeviceId=? AND IsDeleted=0 AND IsTrusted=1",
					new String[] { userId + "", deviceId + "" }, null, null,
					"ID DESC", "1");
			if (cursor.getCount() > 0) {

				// A fresh cursor sits before its first row, so it has to be moved before any get
				// call.
				cursor.moveToFirst();

				deviceRelation = new DeviceClientRelationship();
				deviceRelation.setId(cursor.getInt(cursor
						.getColumnIndex("ID")));
				deviceRelation.setDeviceId(cursor.getInt(cursor
						.getColumnIndex("DeviceId")));
				deviceRelation.setUserId(cursor.getInt(cursor
						.getColumnIndex("UserId")));
				deviceRelation.setUdid(cursor.getString(cursor
						.getColumnIndex("UDID")));
				deviceRelation.setDeviceName(cursor.getString(cursor
						.getColumnIndex("DeviceName")));
				deviceRelation.setRssi(cursor.getInt(cursor
						.getColumnIndex("RSSI")));
				deviceRelation.setBetteryLevel(cursor.getInt(cursor
						.getColumnIndex("BetteryLevel")));
				deviceRelation.setDeviceUnit(cursor.getInt(cursor
						.getColumnIndex("Unit")));
				deviceRelation.setNoOfUsers(cursor.getInt(cursor
						.getColumnIndex("NoOfCreatedUsers")));
				deviceRelation
						.setAdvPackagesTimeInterval(cursor
								.getInt(cursor
										.getColumnIndex("AdvPackagesTimeInterval")));
				deviceRelation
						.setTxPower(cursor.getInt(cursor
								.getColumnIndex("TXPower")));
				deviceRelation
						.setUserDetectionLimits(cursor
								.getInt(cursor
										.getColumnIndex("UserDetectionLimit")));
				deviceRelation
						.setOptionalDeviceName(cursor.getString(cursor
								.getColumnIndex("OptionalDeviceName")));
				deviceRelation.setSource(cursor.getString(cursor
						.getColumnIndex("Source")));
				// IsTrusted is kept as an integer column; any value above 0 counts as trusted.
				deviceRelation
						.setTrusted(cursor
								.getInt(cursor
										.getColumnIndex("IsTrusted")) > 0 ? true
								: false);
				// Firmware versions are read as floats, matching the numeric values the insert and
				// update store.
				deviceRelation
						.setFirmwareVersion(cursor
								.getFloat(cursor
										.getColumnIndex("BTFirmwareVersion")));
				deviceRelation.setScaleVersion(cursor
						.getFloat(cursor
								.getColumnIndex("ScaleFirmwareVersion")));
			}

		} catch (Exception e) {
			Log.e(TAG, "getDeviceClientRelationshipForUserId()", e);
			log.error("getDeviceClientRelationshipForUserId() - ", e);
			// Returning here still runs the finally block, so the cursor and database are released
			// before null reaches the caller.
			return null;
		} finally {

			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
			// Unlike most methods in this class, the database is released whenever the handle is
			// non-null, without checking isOpen.
			if (db != null) {
				DatabaseManager.getInstance().closeDatabase();
			}
		}
		return deviceRelation;
	}

	/**
	 * This Method will return DeviceClientRelationship Object on specified
	 * UserID and the first four characters of the device name from Database.
	 * 
	 * @param userId
	 *            - Integer
	 * @param deviceId
	 *            device name
	 * @return The relationship, or null if none exists or on error
	 */
	public DeviceClientRelationship getDeviceClientRelationshipForUserId(
			int userId, String deviceId) {
		DeviceClientRelationship deviceRelation = null;
		// Opened before the try, so an openDatabase failure goes to the caller rather than
		// producing null.
		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
		Cursor cursor = null;
		try {

			// Matches on the first four characters of the name through LIKE, which SQLite treats
			// case-insensitively for ASCII, with no IsTrusted filter. For example "ABCD-1234"
			// becomes the pattern "ABCD%". A name shorter than four characters makes substring
			// throw, and a null name throws too; the catch then returns null.
			cursor = db.query("DeviceClientRelationship",
					new String[] {}, "UserId=? AND DeviceName like ? AND IsDeleted=0",
					new String[] { userId + "", deviceId.substring(0,4) + "%" }, null, null,
					"ID DESC", "1");

			if (cursor.getCount() > 0) {

				cursor.moveToFirst();

				deviceRelation = new DeviceClientRelationship();
				deviceRelation.setId(cursor.getInt(cursor
						.getColumnIndex("ID")));
				deviceRelation.setDeviceId(cursor.getInt(cursor
						.getColumnIndex("DeviceId")));
				deviceRelation.setUserId(cursor.getInt(cursor
						.getColumnIndex("UserId")));
				deviceRelation.setUdid(cursor.getString(cursor
						.getColumnIndex("UDID")));
				deviceRelation.setDeviceName(cursor.getString(cursor
						.getColumnIndex("DeviceName")));
				deviceRelation.setRssi(cursor.getInt(cursor
						.getColumnIndex("RSSI")));
				deviceRelation.setBetteryLevel(cursor.getInt(cursor
						.getColumnIndex("BetteryLevel")));
				deviceRelation.setDeviceUnit(cursor.getInt(cursor
						.getColumnIndex("Unit")));
				deviceRelation.setNoOfUsers(cursor.getInt(cursor
						.getColumnIndex("NoOfCreatedUsers")));
				deviceRelation
						.setAdvPackagesTimeInterval(cursor
								.getInt(cursor
										.getColumnIndex("AdvPackagesTimeInterval")));
				deviceRelation
						.setTxPower(cursor.getInt(cursor
								.getColumnIndex("TXPower")));
				deviceRelation
						.setUserDetectionLimits(cursor
								.getInt(cursor
										.getColumnIndex("UserDetectionLimit")));
				deviceRelation
						.setOptionalDeviceName(cursor.getString(cursor
								.getColumnIndex("OptionalDeviceName")));
				deviceRelation.setSource(cursor.getString(cursor
						.getColumnIndex("Source")));
				deviceRelation
						.setTrusted(cursor
								.getInt(cursor
										.getColumnIndex("IsTrusted")) > 0 ? true
								: false);
				deviceRelation
				.setFirmwareVersion(cursor
						.getFloat(cursor
								.getColumnIndex("BTFirmwareVersion")));
				deviceRelation.setScaleVersion(cursor
				.getFloat(cursor
						.getColumnIndex("ScaleFirmwareVersion")));
			}

		} catch (Exception e) {
			Log.e(TAG, "getDeviceClientRelationshipForUserId()", e);
			log.error("getDeviceClientRelationshipForUserId() - ", e);
			return null;
		} finally {

			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
			if (db != null && db.isOpen()) {
				DatabaseManager.getInstance().closeDatabase();
			}
		}
		return deviceRelation;
	}
	
	/**
	 * This Method will return the Source of the DeviceClientRelationship
	 * record with the specified ID from Database.
	 * 
	 * @param DevicerelationshipID
	 *            - Integer
	 * @return The source, empty if not found, or null on error
	 */
	public String getSourceFromDeviceClientRelationship(
			int DevicerelationshipID) {
		// The empty string means no non-deleted row has this ID; null means an exception occurred.
		// insertDeviceClientDetailsHistory writes either result into its JSON.
		String source = "";
		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
		Cursor cursor = null;
		try {

			// The IsDeleted=0 filter makes a soft-deleted relationship look the same as a missing
			// one and return the empty string. Since ID selects at most one row, the ordering and
			// limit change nothing.
			cursor = db.query("DeviceClientRelationship",
					new String[] {}, "ID=? AND IsDeleted=0",
					new String[] { DevicerelationshipID + "" }, null, null,
					"ID DESC", "1");

			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				source = cursor.getString(cursor
						.getColumnIndex("Source"));
			}

		} catch (Exception e) {
			Log.e(TAG, "getDeviceClientRelationshipForUserId()", e);
			log.error("getDeviceClientRelationshipForUserId() - ", e);
			return null;
		} finally {

			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
			if (db != null && db.isOpen()) {
				DatabaseManager.getInstance().closeDatabase();
			}
		}
		return source;
	}

	/**
	 * This Method will return DeviceClientRelationship Object on specified
	 * UserID and Address from Database.
	 * 
	 * @param userId
	 *            - Integer
	 * @param udid
	 *            Address
	 * @return The relationship, or null on error
	 */
	public DeviceClientRelationship getDeviceClientRelationshipOnUserId(
			int userId, String udid) {
		// Starts as a new empty object rather than null, so a miss returns a blank relationship
		// whose fields were never read from the database. Only an exception yields null.
		DeviceClientRelationship deviceRelation = new DeviceClientRelationship();
		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
		Cursor cursor = null;
		try {
			// The address must match exactly. Concatenating a null udid with "" gives the text
			// "null", so a null address looks for that literal value instead of failing.
			cursor = db.query("DeviceClientRelationship",
					new String[] {}, "UserId=? AND UDID=? AND IsDeleted=0",
					new String[] { userId + "", udid + "" }, null, null,
					"ID DESC", "1");
			if (cursor.getCount() > 0) {

				cursor.moveToFirst();

				// Replaces the placeholder object created above, so no value from it carries over
				// into the result.
				deviceRelation = new DeviceClientRelationship();
				deviceRelation.setId(cursor.getInt(cursor
						.getColumnIndex("ID")));
				deviceRelation.setDeviceId(cursor.getInt(cursor
						.getColumnIndex("DeviceId")));
				deviceRelation.setUserId(cursor.getInt(cursor
						.getColumnIndex("UserId")));
				deviceRelation.setUdid(cursor.getString(cursor
						.getColumnIndex("UDID")));
				deviceRelation.setDeviceName(cursor.getString(cursor
						.getColumnIndex("DeviceName")));
				deviceRelation.setRssi(cursor.getInt(cursor
						.getColumnIndex("RSSI")));
				deviceRelation.setBetteryLevel(cursor.getInt(cursor
						.getColumnIndex("BetteryLevel")));
				deviceRelation.setDeviceUnit(cursor.getInt(cursor
						.getColumnIndex("Unit")));
				deviceRelation.setNoOfUsers(cursor.getInt(cursor
						.getColumnIndex("NoOfCreatedUsers")));
				deviceRelation
						.setAdvPackagesTimeInterval(cursor
								.getInt(cursor
										.getColumnIndex("AdvPackagesTimeInterval")));
				deviceRelation
						.setTxPower(cursor.getInt(cursor
								.getColumnIndex("TXPower")));
				deviceRelation
						.setUserDetectionLimits(cursor
								.getInt(cursor
										.getColumnIndex("UserDetectionLimit")));
				deviceRelation
						.setOptionalDeviceName(cursor.getString(cursor
								.getColumnIndex("OptionalDeviceName")));
				deviceRelation.setSource(cursor.getString(cursor
						.getColumnIndex("Source")));
				deviceRelation
						.setTrusted(cursor
								.getInt(cursor
										.getColumnIndex("IsTrusted")) > 0 ? true
								: false);
				deviceRelation
				.setFirmwareVersion(cursor
						.getFloat(cursor
								.getColumnIndex("BTFirmwareVersion")));
				deviceRelation.setScaleVersion(cursor
				.getFloat(cursor
						.getColumnIndex("ScaleFirmwareVersion")));
			}

		} catch (Exception e) {
			Log.e(TAG, "getDeviceClientRelationshipForUserId()", e);
			log.error("getDeviceClientRelationshipForUserId() - ", e);
			return null;
		} finally {

			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
			if (db != null && db.isOpen()) {
				DatabaseManager.getInstance().closeDatabase();
			}
		}
		return deviceRelation;
	}

	/**
	 * This method will return All the Device Client Relationship related to
	 * particular user & device from the DatabaseDeviceClientRelationshipTable
	 * 
	 * @param userId
	 *            - Integer
	 * @return List<DeviceClientRelationship>, or null on error
	 * 
	 */
	public List<DeviceClientRelationship> getAllDeviceClientRelationshipForUserId(
			int userId, int deviceId) {
		// An empty list means no match; null is returned only from the catch block.
		List<DeviceClientRelationship> deviceRelations = new ArrayList<DeviceClientRelationship>();

		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();

		Cursor pCur = null;

		try {

			// Unlike the single-row reader, this one ignores IsTrusted and has no limit, so every
			// non-deleted relationship for the user and device is returned, highest ID first.
			pCur = db.query("DeviceClientRelationship",
					new String[] {}, "UserId=? AND DeviceId=? AND IsDeleted=0",
					new String[] { userId + "", deviceId + "" }, null, null,
					"ID DESC");
			if (pCur.getCount() > 0) {

				pCur.moveToFirst();
				while (!pCur.isAfterLast()) {

					DeviceClientRelationship deviceRelation = new DeviceClientRelationship();
					deviceRelation.setId(pCur.getInt(pCur
							.getColumnIndex("ID")));
					deviceRelation.setDeviceId(pCur.getInt(pCur
							.getColumnIndex("DeviceId")));
					deviceRelation.setUserId(pCur.getInt(pCur
							.getColumnIndex("UserId")));
					deviceRelation.setUdid(pCur.getString(pCur
							.getColumnIndex("UDID")));
					deviceRelation.setDeviceName(pCur.getString(pCur
							.getColumnIndex("DeviceName")));
					deviceRelation.setRssi(pCur.getInt(pCur
							.getColumnIndex("RSSI")));
					deviceRelation.setBetteryLevel(pCur.getInt(pCur
							.getColumnIndex("BetteryLevel")));
					deviceRelation.setDeviceUnit(pCur.getInt(pCur
							.getColumnIndex("Unit")));
					deviceRelation.setNoOfUsers(pCur.getInt(pCur
							.getColumnIndex("NoOfCreatedUsers")));
					deviceRelation
							.setAdvPackagesTimeInterval(pCur
									.getInt(pCur
											.getColumnIndex("AdvPackagesTimeInterval")));
					deviceRelation
							.setTxPower(pCur.getInt(pCur
									.getColumnIndex("TXPower")));
					deviceRelation
							.setUserDetectionLimits(pCur
									.getInt(pCur
											.getColumnIndex("UserDetectionLimit")));
					deviceRelation
							.setOptionalDeviceName(pCur.getString(pCur
									.getColumnIndex("OptionalDeviceName")));
					deviceRelation
							.setSource(pCur.getString(pCur
									.getColumnIndex("Source")));
					deviceRelation
							.setTrusted(pCur
									.getInt(pCur
											.getColumnIndex("IsTrusted")) > 0 ? true
									: false);
					// GlobalTime is read here and in getDeviceClientRelationshipsForUserId, but
					// not by the single-row readers.
					deviceRelation.setGlobalTime(pCur
							.getString(pCur
									.getColumnIndex("GlobalTime")));
					deviceRelation.setFirmwareVersion(pCur.getFloat(pCur
							.getColumnIndex("BTFirmwareVersion")));
					deviceRelation.setScaleVersion(pCur.getFloat(pCur
							.getColumnIndex("ScaleFirmwareVersion")));
					deviceRelations.add(deviceRelation);
					pCur.moveToNext();
				}

			}

		} catch (Exception e) {
			Log.e(TAG, "getDeviceClientRelationshipForUserId()", e);
			log.error("getDeviceClientRelationshipForUserId() - ", e);
			return null;
		} finally {

			if (pCur != null && !pCur.isClosed()) {
				pCur.close();
			}
			if (db != null && db.isOpen()) {
				DatabaseManager.getInstance().closeDatabase();
			}
		}
		return deviceRelations;
	}
	
	/**
	 * This method will return All the Device Client Relationship related to
	 * particular user  from the DatabaseDeviceClientRelationshipTable
	 * 
	 * @param userId
	 *            - Integer
	 * @return List<DeviceClientRelationship>, or null on error
	 * 
	 */
	public List<DeviceClientRelationship> getAllDeviceClientRelationshipForUserId(
			int userId) {
		List<DeviceClientRelationship> deviceRelations = new ArrayList<DeviceClientRelationship>();

		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();

		Cursor pCur = null;

		try {

			// The inner join lists a relationship once for each non-deleted details row that
			// points at it, and leaves out a relationship with no such row. ifnull treats a NULL
			// IsDeleted on either side as not deleted. The ID, Source and IsTrusted columns are
			// qualified with dcr so the values come from the relationship row. UUID is selected
			// but not copied into the result.
			pCur = db.rawQuery("SELECT dcr.ID, UserId, DeviceId, UDID, DeviceName, RSSI, ScaleFirmwareVersion, BTFirmwareVersion, BetteryLevel, Unit, NoOfCreatedUsers, AdvPackagesTimeInterval, TXPower, UserDetectionLimit, OptionalDeviceName,dcr.Source,dcr.IsTrusted, UUID  FROM DeviceClientRelationship dcr join DeviceClientDetails dcd on dcr.ID = dcd.DeviceClientRelationshipID Where UserId = ?  and ifnull(dcr.IsDeleted,0) = 0  and ifnull(dcd.IsDeleted,0) = 0"
					, new String[] { String.valueOf(userId) });
			if (pCur.getCount() > 0) {

				pCur.moveToFirst();
				while (!pCur.isAfterLast()) {

					DeviceClientRelationship deviceRelation = new DeviceClientRelationship();
					deviceRelation.setId(pCur.getInt(pCur
							.getColumnIndex("ID")));
					deviceRelation.setDeviceId(pCur.getInt(pCur
							.getColumnIndex("DeviceId")));
					deviceRelation.setUserId(pCur.getInt(pCur
							.getColumnIndex("UserId")));
					deviceRelation.setUdid(pCur.getString(pCur
							.getColumnIndex("UDID")));
					deviceRelation.setDeviceName(pCur.getString(pCur
							.getColumnIndex("DeviceName")));
					deviceRelation.setRssi(pCur.getInt(pCur
							.getColumnIndex("RSSI")));
					deviceRelation.setBetteryLevel(pCur.getInt(pCur
							.getColumnIndex("BetteryLevel")));
					deviceRelation.setDeviceUnit(pCur.getInt(pCur
							.getColumnIndex("Unit")));
					deviceRelation.setNoOfUsers(pCur.getInt(pCur
							.getColumnIndex("NoOfCreatedUsers")));
					deviceRelation
							.setAdvPackagesTimeInterval(pCur
									.getInt(pCur
											.getColumnIndex("AdvPackagesTimeInterval")));
					deviceRelation
							.setTxPower(pCur.getInt(pCur
									.getColumnIndex("TXPower")));
					deviceRelation
							.setUserDetectionLimits(pCur
									.getInt(pCur
											.getColumnIndex("UserDetectionLimit")));
					deviceRelation
							.setOptionalDeviceName(pCur.getString(pCur
									.getColumnIndex("OptionalDeviceName")));
					deviceRelation
							.setSource(pCur.getString(pCur
									.getColumnIndex("Source")));
					deviceRelation
							.setTrusted(pCur
									.getInt(pCur
											.getColumnIndex("IsTrusted")) > 0 ? true
									: false);
					deviceRelation.setFirmwareVersion(pCur.getFloat(pCur
							.getColumnIndex("BTFirmwareVersion")));
					deviceRelation.setScaleVersion(pCur.getFloat(pCur
							.getColumnIndex("ScaleFirmwareVersion")));
					deviceRelations.add(deviceRelation);
					pCur.moveToNext();
				}

			}

		} catch (Exception e) {
			Log.e(TAG, "getDeviceClientRelationshipForUserId()", e);
			log.error("getDeviceClientRelationshipForUserId() - ", e);
			return null;
		} finally {

			if (pCur != null && !pCur.isClosed()) {
				pCur.close();
			}
			if (db != null && db.isOpen()) {
				DatabaseManager.getInstance().closeDatabase();
			}
		}
		return deviceRelations;
	}

	/**
	 * This method will insert a new record into the DeviceclientDetails
	 * table.
	 * 
	 * @param deviceclientDetails
	 * @return The row id of the inserted record
	 */

	public long insertIntoDeviceClientDetails(
			DeviceClientDetails deviceclientDetails) {

		SQLiteDatabase db = null;

		// to keep last DeviceClientDetails record ID from main table
		int counter;

		// The counter comes from a lookup keyed on the current user and the
		// DeviceClientRelationshipID column. Like the relationship insert, it is fetched before
		// this method opens the database.
		counter = commonDataHelper.getCounterForDeviceClientDetail(
				Constants.USER_ID, "DeviceClientDetails",
				"DeviceClientRelationshipID");

		db = DatabaseManager.getInstance().openDatabase();

		long lastClientDetailRecordId = 0;
		SimpleDateFormat mdformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
				Locale.getDefault());
		SimpleDateFormat mdformat1 = new SimpleDateFormat(
				"yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.getDefault());
		mdformat1.setTimeZone(TimeZone.getTimeZone("UTC"));

		try {
			// Source uses the "DCD" tag, which the details update later searches for when it
			// rebuilds UpdatedSource.
			deviceclientDetails.setSource(Constants.APP_TYPE_AND_VERSION
					+ Constants.APP_DEVICE_ID
					+ "DCD"
					+ Utilities.getRecordNumber(counter));

			ContentValues values = new ContentValues();
			values.put("DeviceClientRelationshipID",
					deviceclientDetails.getDeviceClientRelationshipId());
			values.put("UUID", deviceclientDetails.getUuid());
			values.put("Initial", deviceclientDetails.getInitial());
			values.put("DOB", deviceclientDetails.getDob());
			values.put("Height", deviceclientDetails.getHeight());
			values.put("Gender", deviceclientDetails.getGender());

			values.put("ActivityLevel",
					deviceclientDetails.getActivityLevel());

			values.put("Status", deviceclientDetails.getStatus());

			values.put("CreatedDate",
					mdformat.format(new Date()));
			values.put("UpdatedDate",
					mdformat.format(new Date()));
			values.put("GlobalTime",
					mdformat1.format(new Date()));
			values.put("Source", deviceclientDetails.getSource());
			values.put("UpdatedSource",
					deviceclientDetails.getSource());

			// OldUUID, OfflineUser, UserIndex, ConsentCode and DatabaseChangeIncrement are all
			// written on insert. The update writes ConsentCode only when isFromConsent is set and
			// never writes UserIndex.
			values.put("OldUUID", deviceclientDetails.getOldUuid());
			values.put("OfflineUser", deviceclientDetails.isOfflineUser());
			values.put("UserIndex", deviceclientDetails.getUserIndex());
			values.put("ConsentCode", deviceclientDetails.getConsentCode());
			values.put("DatabaseChangeIncrement",
					deviceclientDetails.getDatabaseChangeIncrement());
			// insert row
			lastClientDetailRecordId = db.insert(
					"DeviceClientDetails", null, values);

			log.debug(TAG + "insertIntoDeviceClientDetails_:"
					+ lastClientDetailRecordId);

		} catch (Exception e) {
			Log.e(TAG, "insertIntoDeviceClientDetails()", e);
			log.error("insertIntoDeviceClientDetails() - ", e);
		} finally {
			if (db != null && db.isOpen()) {
				DatabaseManager.getInstance().closeDatabase();
			}
			// Queues the new row from finally. After a failure the ID is 0 or -1, and the history
			// method queues nothing unless some row has that ID.
			this.insertDeviceClientDetailsHistory(lastClientDetailRecordId);
		}
		// Returns the new row ID, -1 when SQLiteDatabase.insert reports a failure, or 0 when an
		// exception was thrown before the insert returned. The ID is not set on the passed object.
		return lastClientDetailRecordId;

	}

	/**
	 * This method will update DeviceclientDetails table when user inset new
	 * record or update a exist record.
	 * 
	 * @param deviceClientDetails
	 * @return UpdateCount The int which represent record number
	 */
	public int updateDeviceClientDetails(DeviceClientDetails deviceClientDetails) {
		// Passes false, so ConsentCode is left as stored.
		return updateDeviceClientDetails(deviceClientDetails, false);
	}

	/**
	 * Works in two phases on one connection. First it refreshes the parent relationship row's
	 * UpdatedSource, UpdatedDate and GlobalTime and queues that row. Then it updates the details
	 * row by ID, or inserts it when no row has that ID, and finally queues the details row.
	 */
	public int updateDeviceClientDetails(DeviceClientDetails deviceClientDetails, boolean isFromConsent) {
		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();

		SimpleDateFormat mdformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
				Locale.getDefault());
		SimpleDateFormat mdformat1 = new SimpleDateFormat(
				"yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.getDefault());
		mdformat1.setTimeZone(TimeZone.getTimeZone("UTC"));

		Cursor cursor = null;
		Cursor checkingCursor=null;

		int UpdateCount = 0;

		// refresh the source and dates of the parent relationship record first
		try {

			// Reads the parent relationship named by the details object to take its Source; when
			// no row has that ID, this phase is skipped.
			checkingCursor = db.query("DeviceClientRelationship",
					new String[] {}, "ID=?",
					new String[] { "" + deviceClientDetails.getDeviceClientRelationshipId() }, null,
					null, null);

			if(checkingCursor != null){
				// moveToFirst already returns false on an empty cursor, so the branch runs only
				// when a parent row exists.
				if (checkingCursor.moveToFirst() && checkingCursor.getCount() > 0) {
					ContentValues values = new ContentValues();
					// Source is written back unchanged; only updatedSource and the two timestamps
					// really change in this phase.
					values.put("Source",
							checkingCursor.getString(checkingCursor.getColumnIndex("Source")));

					String deviceClientRelationshipSource = checkingCursor
							.getString(checkingCursor.getColumnIndex("Source"));
					String appType = Constants.APP_TYPE_AND_VERSION;
					String deviceId = Constants.APP_DEVICE_ID;
					// Same rule as updateDeviceClientRelationship: for example, a stored Source
					// "A1B2DCR17" gives updatedSource APP_TYPE_AND_VERSION + APP_DEVICE_ID +
					// "DCR17". If Source lacks "DCR", substring throws, the catch below only
					// prints the stack trace, and the details phase still runs.
					String tablePrefix = deviceClientRelationshipSource
							.substring(deviceClientRelationshipSource
									.indexOf("DCR"),
									deviceClientRelationshipSource.length());
					values.put("updatedSource", appType + deviceId
							+ tablePrefix);

					//update update date
					values.put("UpdatedDate",
							mdformat.format(new Date()));
					values.put("GlobalTime",
							mdformat1.format(new Date()));
					/**
					 * Update will update for the "where" condition specified.
					 */					
					UpdateCount = db
							.update("DeviceClientRelationship",
									values, "ID=?",
									new String[] { "" + deviceClientDetails.getDeviceClientRelationshipId() });

					// Queued while this method's own connection is still open; the history method
					// opens and closes the database on its own.
					this.insertIntoDeviceClientRelationshipHistory(deviceClientDetails
							.getDeviceClientRelationshipId());

				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Closed outside a finally block, after the first phase's catch, so the details query
		// below does not start while this cursor is still open.
		if (checkingCursor != null && !checkingCursor.isClosed()) {
			checkingCursor.close();
		}

		try {

			// Checks whether a details row with this ID exists; that choice decides between
			// updating the row and inserting a new one.
			cursor = db.query("DeviceClientDetails",
					new String[] {}, "ID=?",
					new String[] { "" + deviceClientDetails.getId() }, null,
					null, null);

			if (cursor != null ) {
				if (cursor.moveToFirst() && cursor.getCount() > 0) {
					// Keeps the caller's Source from "DCD" onward. For example "A1B2DCD9" gives
					// APP_TYPE_AND_VERSION + APP_DEVICE_ID + "DCD9". A null Source, or one without
					// "DCD", throws, the catch logs it, and the details row is left as it was.
					String deviceClientDetailSource = deviceClientDetails.getSource();
					String updateamdd=Constants.APP_TYPE_AND_VERSION + Constants.APP_DEVICE_ID +
							deviceClientDetailSource
							.substring(deviceClientDetailSource
									.indexOf("DCD"),
									deviceClientDetailSource.length());
					deviceClientDetails.setUpdatedSource(updateamdd);

					ContentValues values = new ContentValues();

					values.put("DeviceClientRelationshipID",
							deviceClientDetails.getDeviceClientRelationshipId());

					values.put("UUID", deviceClientDetails.getUuid());
					values.put("Initial", deviceClientDetails.getInitial());
					values.put("DOB", deviceClientDetails.getDob());
					values.put("Height", deviceClientDetails.getHeight());
					values.put("Gender", deviceClientDetails.getGender());

					values.put("ActivityLevel",
							deviceClientDetails.getActivityLevel());

					values.put("Status", deviceClientDetails.getStatus());
					values.put("OldUUID",
							deviceClientDetails.getOldUuid());
					values.put("OfflineUser",
							deviceClientDetails.isOfflineUser());

					values.put("UpdatedDate",
							mdformat.format(new Date()));
					values.put("GlobalTime",
							mdformat1.format(new Date()));
					values.put("updatedSource",
							deviceClientDetails.getUpdatedSource());

					// IsDeleted comes from the object, so this method is also how a details row is
					// soft-deleted; the readers in this class then skip it because they filter on
					// IsDeleted=0.
					values.put("IsDeleted",
							deviceClientDetails.isDeleted());
					values.put("DatabaseChangeIncrement",
							deviceClientDetails.getDatabaseChangeIncrement());
					// ConsentCode is changed only on the consent path, so ordinary updates cannot
					// overwrite a stored consent code.
					if (isFromConsent){
						values.put("ConsentCode",
								deviceClientDetails.getConsentCode());
					}
					/**
					 * Update will update for the "where" condition specified.
					 */
					UpdateCount = db
							.update("DeviceClientDetails",
									values, "ID=?",
									new String[] { "" + deviceClientDetails.getId() });
				} else {
					// The insert builds a fresh "DCD" Source, gets a new row ID and queues that
					// row itself. The history call in finally then uses the original ID, which has
					// no row, so it queues nothing.
					this.insertIntoDeviceClientDetails(deviceClientDetails);
				}
			}

		} catch (Exception e) {
			Log.e(TAG, "updateDeviceClientDetails()", e);
			log.error("updateDeviceClientDetails() - ", e);
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
			// Released before the history call, which opens the database again to read the details
			// row back.
			if (db != null && db.isOpen()) {
				DatabaseManager.getInstance().closeDatabase();
			}

			// Runs in finally with the caller's ID after either branch or a failure; an ID with no
			// row queues nothing.
			this.insertDeviceClientDetailsHistory(deviceClientDetails.getId());
		}
		return UpdateCount;
	}

	/**
	 * This method will queue the Device Client Details record, together with
	 * the source of its relationship record, for synchronization.
	 * 
	 * @param deviceClientDetailsId
	 *            The long which represent record number
	 */
	public void insertDeviceClientDetailsHistory(long deviceClientDetailsId) {
		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
		Cursor cursor = null;

		try {

			// queue the complete row for synchronization
			cursor = db.query("DeviceClientDetails", null,
					"ID=?",
					new String[] { deviceClientDetailsId + "" }, null, null,
					null);
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				// The parent's Source is looked up through getSourceFromDeviceClientRelationship,
				// which opens and releases the database on its own. It yields "" for a missing or
				// deleted parent and null on error, and that value goes into the JSON as it is.
				String deviceClientRelationshipSource = getSourceFromDeviceClientRelationship(cursor.getInt(cursor
						.getColumnIndex("DeviceClientRelationshipID")));
				String JSONString = CommonDataHelper.getJSONString(mContext,
						cursor);
				
				// The last character of the JSON is cut off and replaced by a comma, an extra
				// DeviceClientRelationshipSource pair and a closing brace. The Java literal \\\"
				// puts a backslash before each quote, so a source of "A1DCR5" adds the characters
				// ,\"DeviceClientRelationshipSource\":\"A1DCR5\"} to the string. An empty JSON
				// string makes substring throw, and the catch then leaves the queue unchanged.
				JSONString =JSONString.substring(0, JSONString.length()-1);
				JSONString = JSONString + ",";
				JSONString = JSONString + "\\\"DeviceClientRelationshipSource\\\":\\\""+deviceClientRelationshipSource+"\\\"}";
				
				ContentValues cv = new ContentValues();
				// As with relationship rows, the queue entry carries the session user from
				// Constants rather than anything read from the details row.
				cv.put("UserId", Constants.USER_ID);
				cv.put("TableName",
						"DeviceClientDetails");
				cv.put("RecordData", JSONString);
				db.insert("SynchronizationQueue", null,
						cv);
			}

		} catch (Exception e) {
			Log.e(TAG, "insertDeviceClientDetailsHistory()", e);
			log.error("insertDeviceClientDetailsHistory() - ", e);
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
			if (db != null && db.isOpen()) {
				DatabaseManager.getInstance().closeDatabase();
			}
		}
	}

	/**
	 * This Method will return the latest DeviceClientDetails Object for the
	 * specified relationship ID from Database.
	 * 
	 * @param relationShipId
	 *            - Integer
	 * @return The details, or null on error
	 */
	public DeviceClientDetails getDeviceClientDetailsOnRelationshipId(
			int relationShipId) {
		// Starts as a new empty object, so a relationship with no non-deleted details gives a
		// blank DeviceClientDetails rather than null; null comes only from the catch block.
		DeviceClientDetails deviceClientDetails = new DeviceClientDetails();
		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
		Cursor cursor = null;
		try {

			// Several details rows may point at one relationship; ordering by ID descending with
			// limit "1" picks the one with the highest ID.
			cursor = db.query("DeviceClientDetails",
					null, "DeviceClientRelationshipID=? AND IsDeleted=0",
					new String[] { relationShipId + "" }, null, null,
					"ID DESC", "1");
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				deviceClientDetails = new DeviceClientDetails();
				deviceClientDetails.setId(cursor.getInt(cursor
						.getColumnIndex("ID")));
				deviceClientDetails
						.setDeviceClientRelationshipId(cursor.getInt(cursor
								.getColumnIndex("DeviceClientRelationshipID")));
				// UUID and OldUUID are read as integers, matching what
				// updateDeviceClientDetailsForUUID writes into them.
				deviceClientDetails.setUuid(cursor.getInt(cursor
						.getColumnIndex("UUID")));

				deviceClientDetails.setInitial(cursor.getString(cursor
						.getColumnIndex("Initial")));
				deviceClientDetails.setDob(cursor.getString(cursor
						.getColumnIndex("DOB")));
				deviceClientDetails.setHeight(cursor.getInt(cursor
						.getColumnIndex("Height")));
				deviceClientDetails.setGender(cursor.getInt(cursor
						.getColumnIndex("Gender")));
				deviceClientDetails.setActivityLevel(cursor.getInt(cursor
						.getColumnIndex("ActivityLevel")));
				deviceClientDetails.setStatus(cursor.getInt(cursor
						.getColumnIndex("Status")));
				deviceClientDetails.setOldUuid(cursor.getInt(cursor
						.getColumnIndex("OldUUID")));
				// OfflineUser is stored as an integer; any value above 0 reads as true.
				deviceClientDetails
						.setOfflineUser(cursor
								.getInt(cursor
										.getColumnIndex("OfflineUser")) > 0 ? true
								: false);
				deviceClientDetails.setSource(cursor.getString(cursor
						.getColumnIndex("Source")));
				deviceClientDetails.setUserIndex(cursor.getInt(cursor
						.getColumnIndex("UserIndex")));
				deviceClientDetails.setConsentCode(cursor.getInt(cursor
						.getColumnIndex("ConsentCode")));
				deviceClientDetails.setDatabaseChangeIncrement(cursor.getInt(cursor
						.getColumnIndex("DatabaseChangeIncrement")));

			}

		} catch (Exception e) {
			Log.e(TAG, "getDeviceClientDetailsOnRelationshipId()", e);
			log.error("getDeviceClientDetailsOnRelationshipId() - ", e);
			return null;
		} finally {

			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
			if (db != null && db.isOpen()) {
				DatabaseManager.getInstance().closeDatabase();
			}
		}
		return deviceClientDetails;
	}

	/**
	 * This Method is used to fetch the uuid of the user based on the userid.
	 * 
	 * @param userId
	 * @return The uuid of the user.
	 */
	public int GetUuidIfAlreadyExists(int userId) {
		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
		int existingUuid = 0;
		Cursor cursor = null;
		try {
			// The join has no IsDeleted filter and no ORDER BY, so when the user has several
			// details rows the UUID comes from whichever row SQLite returns first. 0 is returned
			// when nothing matches and also on error.
			cursor = db.rawQuery("SELECT UUID FROM DeviceClientRelationship dcr join DeviceClientDetails dcd on dcr.ID = dcd.DeviceClientRelationshipID Where UserId = ?"
					, new String[] { String.valueOf(userId) });

			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				existingUuid = cursor.getInt(cursor
						.getColumnIndex("UUID"));
			}
		} catch (Exception e) {
			Log.e(TAG, "GetUuidIfAlreadyExists()", e);
			log.error("GetUuidIfAlreadyExists() - ", e);
			return 0;
		} finally {

			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
			if (db != null && db.isOpen()) {
				DatabaseManager.getInstance().closeDatabase();
			}
		}
		return existingUuid;

	}

	/**
	 * This Method is used to check if the device with the same optional name is
	 * already added to devices screen or not.
	 * 
	 * @param UserId
	 * @param OptionalName
	 * @param deviceId
	 * @return The Count of the recods in database with the same optional name.
	 */
	public int getOptionalDeviceNameByUserIdandDeviceName(int UserId,
			String OptionalName, int deviceId) {

		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();

		Cursor cursor = null;
		int existingRecords = 0;
		String Col = "count(*)";

		String[] col = { Col };

		try {
			// count(*) always yields one row, so the result is 0 when nothing matches. Excluding
			// ID equal to deviceId keeps the row being renamed from counting against itself; for
			// example, renaming row 7 to a name already used by row 9 of the same user returns 1.
			// Deleted rows are counted too.
			cursor = db.query("DeviceClientRelationship",
					col, "OptionalDeviceName=? AND UserId=? AND ID<>?",
					new String[] { OptionalName, String.valueOf(UserId),
							String.valueOf(deviceId) }, null, null, null);

			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				// col[0] is "count(*)", which is also the column name SQLite gives the unaliased
				// aggregate, so the lookup finds it.
				existingRecords = cursor.getInt(cursor.getColumnIndex(col[0]));
			}
		} catch (Exception e) {
			Log.e(TAG, "getOptionalDeviceNameByUserIdandDeviceName()", e);
			log.error("getOptionalDeviceNameByUserIdandDeviceName() - ", e);
		} finally {

			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
			if (db != null && db.isOpen()) {
				DatabaseManager.getInstance().closeDatabase();
			}
		}
		// Returns 0 when the query throws as well as when no other row has the name, so callers
		// cannot tell the two cases apart.
		return existingRecords;

	}

	/**
	 * This method will update the ISTrusted flag to "false" when user deletes
	 * any device.
	 * 
	 * @param userID
	 * @param deviceID
	 *            Address
	 * @return UpdateCount The int which represent record number
	 */

	public int removeTrustedDeviceClientRelationshipForUserId(int userID,
			String deviceID) {

		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
		int UpdateCount = 0;
		ArrayList<Long> updatedIds = new ArrayList<Long>();

		SimpleDateFormat mdformat1 = new SimpleDateFormat(
				"yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.getDefault());
		mdformat1.setTimeZone(TimeZone.getTimeZone("UTC"));

		try {
			ContentValues values = new ContentValues();
			// Only IsTrusted and GlobalTime change; UpdatedDate and UpdatedSource keep their old
			// values, unlike the other update paths.
			values.put("IsTrusted", false);
			values.put("GlobalTime",
					mdformat1.format(new Date()));
			/**
			 * Update will update for the "where" condition specified.
			 */
			UpdateCount = db.update(
					"DeviceClientRelationship",
					values, "UserId=? AND UDID=?", new String[] {
							String.valueOf(userID), deviceID });

			// The IDs are read back with the same filter after the update and kept in a list, so
			// they can be queued once this method's connection is released.
			Cursor idCursor = db.query("DeviceClientRelationship",
					new String[] { "ID" }, "UserId=? AND UDID=?", new String[] {
							String.valueOf(userID), deviceID }, null, null, null);
			while (idCursor.moveToNext()) {
				updatedIds.add(idCursor.getLong(0));
			}
			idCursor.close();

		} catch (Exception e) {
			Log.e(TAG, "removeTrustedDeviceClientRelationshipForUserId()", e);
			log.error("removeTrustedDeviceClientRelationshipForUserId() - ", e);
		} finally {

			if (db != null && db.isOpen()) {
				DatabaseManager.getInstance().closeDatabase();
			}
			// Runs in finally after the close. If the update threw, no IDs were collected and
			// nothing is queued.
			for (long id : updatedIds) {
				this.insertIntoDeviceClientRelationshipHistory(id);
			}

		}

		return UpdateCount;
	}

	/**
	 * Returns the DeviceName of every AppDevices row whose DeviceClass is 3, with no IsDeleted
	 * filter. The result is null, not an empty array, when there are no such rows or the query
	 * fails.
	 */
	public String[] getAllObbetiaDevicesExceptScale() {
		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
		Cursor pCur = null;
		String[] deviceName = null;

		try {
			pCur = db.query("AppDevices",
					new String[] { "DeviceName" }, "DeviceClass=3",
					null, null, null, null);
			if (pCur.getCount() > 0) {

				// The array is sized from the row count and filled in cursor order through index
				// i, so its length always equals the number of rows read.
				deviceName = new String[pCur.getCount()];
				pCur.moveToFirst();
				int i = 0;

				while (!pCur.isAfterLast()) {

					deviceName[i] = pCur.getString(pCur
							.getColumnIndex("DeviceName"));
					pCur.moveToNext();
					i++;
				}
			}

		} catch (Exception e) {
			Log.e(TAG, "getAllObbetiaDevicesExceptScale()", e);
			log.error("getAllObbetiaDevicesExceptScale() - ", e);
		} finally {

			if (pCur != null && !pCur.isClosed()) {
				pCur.close();
			}
			if (db != null && db.isOpen()) {
				DatabaseManager.getInstance().closeDatabase();
			}
		}
		return deviceName;
	}
	
	
	/**
	 * The integer deviceType is put straight into the selection text, and only rows with
	 * IsDeleted=0 are listed. The result is an empty list when nothing matches or an error occurs.
	 */
	public ArrayList<String> getObbetiaDevices(int deviceType) {
		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
		Cursor pCur = null;
		ArrayList<String> deviceNameList = new ArrayList<String>();

		try {
			pCur = db.query("AppDevices",
					new String[] { "DeviceName" }, "DeviceClass=" + deviceType + " AND IsDeleted=0",
					null, null, null, null);
			if (pCur.getCount() > 0) {

				pCur.moveToFirst();

				while (!pCur.isAfterLast()) {

					deviceNameList.add(pCur.getString(pCur
							.getColumnIndex("DeviceName")));

					pCur.moveToNext();
				}
			}

		} catch (Exception e) {
			Log.e(TAG, "getAllObbetiaDevicesExceptScale()", e);
			log.error("getAllObbetiaDevicesExceptScale() - ", e);
		} finally {

			if (pCur != null && !pCur.isClosed()) {
				pCur.close();
			}
			if (db != null && db.isOpen()) {
				DatabaseManager.getInstance().closeDatabase();
			}
		}
		return deviceNameList;
	}

	/**
	 * This method will update the uuids of the DeviceclientDetails records
	 * matched by their source.
	 * 
	 * @return The number of updated records
	 */
	public int updateDeviceClientDetailsForUUID(ArrayList<CloudUUID> cloudUUID) {
		// Each CloudUUID is matched to details rows by exact Source. UUID and OldUUID are
		// overwritten and Source is written back with the same value. The counts are summed, so
		// two entries that each match one row return 2.
		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
		int UpdateCount = 0;
		ContentValues values;
		try {
			// There is no transaction: if one update throws, the earlier updates stay written, the
			// rest are skipped, and the count so far is returned. A null list throws at once, and
			// 0 is returned. Nothing here is queued for synchronization, and no timestamps change.
			Iterator<CloudUUID> cloudUUIDitr = cloudUUID.iterator();
			while (cloudUUIDitr.hasNext()) {
				CloudUUID cloudUUIDObj = cloudUUIDitr.next();
				values = new ContentValues();
				values.put("UUID", cloudUUIDObj.getNewUUID());
				values.put("OldUUID", cloudUUIDObj.getOldUUID());
				values.put("Source", cloudUUIDObj.getSource());

				UpdateCount += db.update(
						"DeviceClientDetails",
						values, "Source=?",
						new String[] { cloudUUIDObj.getSource() });
			}

		} catch (Exception e) {
			Log.e(TAG, "updateDeviceClientDetailsForUUID()", e);
			log.error("updateDeviceClientDetailsForUUID() - ", e);
		} finally {
			if (db != null && db.isOpen()) {
				DatabaseManager.getInstance().closeDatabase();
			}
		}
		return UpdateCount;

	}

	/**
	 * This will fetch the device category of the device passed as argument
	 * 
	 * @param deviceName
	 * @return String deviceCategory
	 */
	public String getDeviceCategoryByDeviceName(String deviceName) {
		// Every row with this name is visited and each overwrites deviceCategory, so the category
		// of the last row returned wins; "" means no match or an error.
		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
		Cursor cursor = null;
		String deviceCategory = "";

		try {
			cursor = db.query("AppDevices",
					new String[] { "DeviceCategory" }, "DeviceName=?",
					new String[] { deviceName }, null, null, null);
			if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {

				while (!cursor.isAfterLast()) {
					deviceCategory = cursor.getString(cursor
							.getColumnIndex("DeviceCategory"));
					cursor.moveToNext();
				}
			}

		} catch (Exception e) {
			Log.e(TAG, "getDeviceCategoryByDeviceName()", e);
			log.error("getDeviceCategoryByDeviceName() - ", e);
		} finally {

			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
			if (db != null && db.isOpen()) {
				DatabaseManager.getInstance().closeDatabase();
			}
		}
		return deviceCategory;
	}

	/**
	 * Reads every details row whose only condition is IsDeleted=0. Compared with
	 * getDeviceClientDetailsOnRelationshipId, it leaves out UserIndex, ConsentCode and
	 * DatabaseChangeIncrement.
	 */
	public ArrayList<DeviceClientDetails> getDeviceClientDetailsForCurrentUser(
			int userID) {
		DeviceClientDetails deviceClientDetails = null;
		ArrayList<DeviceClientDetails> deviceClientDetailsList = new ArrayList<DeviceClientDetails>();
		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
		Cursor cursor = null;
		try {

			cursor = db.query(
					"DeviceClientDetails",
					new String[] {},
					"IsDeleted=?",
					new String[] { String.valueOf(0) }, null, null, null);

			if (cursor.getCount() > 0) {

				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					deviceClientDetails = new DeviceClientDetails();
					deviceClientDetails.setId(cursor.getInt(cursor
							.getColumnIndex("ID")));
					deviceClientDetails
							.setDeviceClientRelationshipId(cursor.getInt(cursor
									.getColumnIndex("DeviceClientRelationshipID")));
					deviceClientDetails.setUuid(cursor.getInt(cursor
							.getColumnIndex("UUID")));
					deviceClientDetails.setInitial(cursor.getString(cursor
							.getColumnIndex("Initial")));
					deviceClientDetails.setDob(cursor.getString(cursor
							.getColumnIndex("DOB")));
					deviceClientDetails.setHeight(cursor.getInt(cursor
							.getColumnIndex("Height")));
					deviceClientDetails.setGender(cursor.getInt(cursor
							.getColumnIndex("Gender")));
					deviceClientDetails.setActivityLevel(cursor.getInt(cursor
							.getColumnIndex("ActivityLevel")));
					deviceClientDetails.setStatus(cursor.getInt(cursor
							.getColumnIndex("Status")));
					deviceClientDetails.setOldUuid(cursor.getInt(cursor
							.getColumnIndex("OldUUID")));
					deviceClientDetails
							.setOfflineUser(cursor
									.getInt(cursor
											.getColumnIndex("OfflineUser")) > 0 ? true
									: false);
					deviceClientDetails.setSource(cursor.getString(cursor
							.getColumnIndex("Source")));

					deviceClientDetailsList.add(deviceClientDetails);
					cursor.moveToNext();
				}

			}

		} catch (Exception e) {
			Log.e(TAG, "getDeviceClientDetailsForCurrentUser()", e);
			log.error("getDeviceClientDetailsForCurrentUser() - ", e);
			return null;
		} finally {

			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
			if (db != null && db.isOpen()) {
				DatabaseManager.getInstance().closeDatabase();
			}
		}
		return deviceClientDetailsList;

	}

	/**
	 * This methhod will keep the first trusted bm85 record after sorting and
	 * update all the others to trusted 'false' in DeviceClientTable
	 * 
	 */
	public void updatebM85DeviceClientRelationshipForExtraRecords() {
		// Reads the current user's trusted, non-deleted relationships for this device type. When
		// there is more than one, sorts them by DeviceClientRelationship's own ordering and
		// untrusts all but the first. For example, three rows lead to two updates, for indexes 1
		// and 2, and each is queued by updateDeviceClientRelationship.
		List<DeviceClientRelationship> deviceClientRelationshipList = getDeviceClientRelationshipsForUserId(
				Constants.USER_ID, Enumeration.Device.BM85.getValue());
		if (deviceClientRelationshipList.size() > 1) {
			Collections.sort(deviceClientRelationshipList);
			for (int i = 1; i < deviceClientRelationshipList.size(); i++) {
				DeviceClientRelationship deviceClientRelationship = deviceClientRelationshipList
						.get(i);
				deviceClientRelationship.setTrusted(false);
				updateDeviceClientRelationship(deviceClientRelationship);
			}
		}

	}

	/**
	 * This methhod will keep the first trusted bC85 record after sorting and
	 * update all the others to trusted 'false' in DeviceClientTable
	 * 
	 */
	public void updatebC85DeviceClientRelationshipForExtraRecords() {
		// Same steps as the method above for the BC85 device value: keep the first trusted row
		// after sorting and untrust the rest.
		List<DeviceClientRelationship> deviceClientRelationshipList = getDeviceClientRelationshipsForUserId(
				Constants.USER_ID, Enumeration.Device.BC85.getValue());
		if (deviceClientRelationshipList.size() > 1) {
			Collections.sort(deviceClientRelationshipList);
			for (int i = 1; i < deviceClientRelationshipList.size(); i++) {
				DeviceClientRelationship deviceClientRelationship = deviceClientRelationshipList
						.get(i);
				deviceClientRelationship.setTrusted(false);
				updateDeviceClientRelationship(deviceClientRelationship);
			}
		}
	}

	/**
	 * Same steps for the BM77 device value; one or no trusted rows leave the table unchanged.
	 */
	public void updatebm77DeviceClientRelationshipForExtraRecords() {
		List<DeviceClientRelationship> deviceClientRelationshipList = getDeviceClientRelationshipsForUserId(
				Constants.USER_ID, Enumeration.Device.BM77.getValue());
		if (deviceClientRelationshipList.size() > 1) {
			Collections.sort(deviceClientRelationshipList);
			for (int i = 1; i < deviceClientRelationshipList.size(); i++) {
				DeviceClientRelationship deviceClientRelationship = deviceClientRelationshipList
						.get(i);
				deviceClientRelationship.setTrusted(false);
				updateDeviceClientRelationship(deviceClientRelationship);
			}
		}

	}
	
	

	/**
	 * This methhod will keep the first trusted bM75 record after sorting and
	 * update all the others to trusted 'false' in DeviceClientTable
	 * 
	 */
	public void updateBm75DeviceClientRelationshipForExtraRecords() {
		// Same steps for the BM75 device value; each untrusted row also gets a refreshed
		// UpdatedSource and timestamps through updateDeviceClientRelationship.
		List<DeviceClientRelationship> deviceClientRelationshipList = getDeviceClientRelationshipsForUserId(
				Constants.USER_ID, Enumeration.Device.BM75.getValue());
		if (deviceClientRelationshipList.size() > 1) {
			Collections.sort(deviceClientRelationshipList);
			for (int i = 1; i < deviceClientRelationshipList.size(); i++) {
				DeviceClientRelationship deviceClientRelationship = deviceClientRelationshipList
						.get(i);
				deviceClientRelationship.setTrusted(false);
				updateDeviceClientRelationship(deviceClientRelationship);
			}
		}

	}

	/**
	 * This methhod will keep the first trusted record of the device after
	 * sorting and update all the others to trusted 'false' in
	 * DeviceClientTable
	 * 
	 * @param deviceId
	 */
	public void updateDeviceClientRelationshipForExtraRecords(int deviceId) {
		// General form of the four methods above for any device ID. Which row stays trusted
		// depends only on the sort order, because the query below returns rows in no set order.
		List<DeviceClientRelationship> deviceClientRelationshipList = getDeviceClientRelationshipsForUserId(
				Constants.USER_ID, deviceId);
		if (deviceClientRelationshipList.size() > 1) {
			Collections.sort(deviceClientRelationshipList);
			for (int i = 1; i < deviceClientRelationshipList.size(); i++) {
				DeviceClientRelationship deviceClientRelationship = deviceClientRelationshipList
						.get(i);
				deviceClientRelationship.setTrusted(false);
				updateDeviceClientRelationship(deviceClientRelationship);
			}
		}
	}

	/**
	 * This Method will return all trusted DeviceClientRelationship Objects on
	 * specified UserID and DeviceID from Database.
	 * 
	 * @param userId
	 *            - Integer
	 * @param deviceId
	 * @return The list of relationships, or null on error
	 */
	public List<DeviceClientRelationship> getDeviceClientRelationshipsForUserId(
			int userId, int deviceId) {
		List<DeviceClientRelationship> deviceClientRelationshipList = new ArrayList<DeviceClientRelationship>();
		DeviceClientRelationship deviceRelation = null;
		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
		Cursor cursor = null;
		try {

			// No ORDER BY, so the list order is whatever SQLite returns; the callers that trim
			// extra records sort the list before choosing which row to keep.
			cursor = db.query("DeviceClientRelationship",
					new String[] {}, "UserId=? AND DeviceId=? AND IsDeleted=0 AND IsTrusted=1",
					new String[] { userId + "", deviceId + "" }, null, null,
					null);
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {

					deviceRelation = new DeviceClientRelationship();
					deviceRelation.setId(cursor.getInt(cursor
							.getColumnIndex("ID")));
					deviceRelation.setDeviceId(cursor.getInt(cursor
							.getColumnIndex("DeviceId")));
					deviceRelation.setUserId(cursor.getInt(cursor
							.getColumnIndex("UserId")));
					deviceRelation.setUdid(cursor.getString(cursor
							.getColumnIndex("UDID")));
					deviceRelation.setDeviceName(cursor.getString(cursor
							.getColumnIndex("DeviceName")));
					deviceRelation.setRssi(cursor.getInt(cursor
							.getColumnIndex("RSSI")));
					deviceRelation.setBetteryLevel(cursor.getInt(cursor
							.getColumnIndex("BetteryLevel")));
					deviceRelation.setDeviceUnit(cursor.getInt(cursor
							.getColumnIndex("Unit")));
					deviceRelation.setNoOfUsers(cursor.getInt(cursor
							.getColumnIndex("NoOfCreatedUsers")));
					deviceRelation
							.setAdvPackagesTimeInterval(cursor.getInt(cursor
									.getColumnIndex("AdvPackagesTimeInterval")));
					deviceRelation
							.setTxPower(cursor.getInt(cursor
									.getColumnIndex("TXPower")));
					deviceRelation
							.setUserDetectionLimits(cursor.getInt(cursor
									.getColumnIndex("UserDetectionLimit")));
					deviceRelation
							.setOptionalDeviceName(cursor.getString(cursor
									.getColumnIndex("OptionalDeviceName")));
					deviceRelation
							.setSource(cursor.getString(cursor
									.getColumnIndex("Source")));
					deviceRelation
							.setTrusted(cursor.getInt(cursor
									.getColumnIndex("IsTrusted")) > 0 ? true
									: false);
					deviceRelation.setGlobalTime(cursor.getString(cursor
							.getColumnIndex("GlobalTime")));
					deviceRelation.setFirmwareVersion(cursor.getFloat(cursor
							.getColumnIndex("BTFirmwareVersion")));
					deviceRelation.setScaleVersion(cursor.getFloat(cursor
							.getColumnIndex("ScaleFirmwareVersion")));

					deviceClientRelationshipList.add(deviceRelation);
					cursor.moveToNext();
				}
			}

		} catch (Exception e) {
			Log.e(TAG, "getDeviceClientRelationshipsForUserId()", e);
			log.error("getDeviceClientRelationshipsForUserId() - ", e);
			return null;
		} finally {

			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
			if (db != null && db.isOpen()) {
				DatabaseManager.getInstance().closeDatabase();
			}
		}
		return deviceClientRelationshipList;
	}

	public ArrayList<Device> getSettingScreenDeviceData() {
		ArrayList<Device> deviceList = new ArrayList<Device>();

		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
		// The current user ID from Constants is put straight into the SQL text. DISTINCT over the
		// device columns lists each device once even when the user has several trusted
		// relationships to it. ifNull treats a NULL IsTrusted as untrusted, and relationship
		// IsDeleted is not checked. There is no try block, so an exception here goes to the
		// caller.
		Cursor pCur = db
				.rawQuery(
						"SELECT Distinct D.DeviceID, D.DeviceName, D.DeviceClassId, D.Unit, D.NoOfSupportedUsers FROM Devices as D join DeviceClientRelationship DCR on D.DeviceId = DCR.DeviceId Where DCR.UserId = "
								+ Constants.USER_ID + "  And ifNull(DCR.IsTrusted, 0) = 1 Order By D.DeviceID", null);
		if (pCur.getCount() > 0) {

			pCur.moveToFirst();
			while (!pCur.isAfterLast()) {
				Device device = new Device();
				device.setDeviceId(pCur
						.getInt(pCur
								.getColumnIndex("DeviceID")));
				device.setDeviceName(pCur.getString(pCur
						.getColumnIndex("DeviceName")));
				device.setDeviceClassId(pCur
						.getInt(pCur
								.getColumnIndex("DeviceClassId")));
				device.setDeviceUnit(pCur.getString(pCur
						.getColumnIndex("Unit")));
				device.setNoOfSupportedUsers(pCur
						.getInt(pCur
								.getColumnIndex("NoOfSupportedUsers")));
				// Devices listed here are ones the user already trusts, so they start checked.
				device.setChecked(true);
				deviceList.add(device);
				pCur.moveToNext();
			}

		}

		pCur.close();

		DatabaseManager.getInstance().closeDatabase();
		return deviceList;
	}
	
	public ArrayList<Device> showActivitySensorSelectedDevices(){
		ArrayList<Device> deviceList = new ArrayList<Device>();
		
		
		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
		// DISTINCT includes MACAddress, so one device stored with two different addresses appears
		// twice. There is no try block around this query.
		Cursor pCur = db.rawQuery("SELECT Distinct D.DeviceID, D.DeviceName, D.DeviceClassId, D.Unit, D.NoOfSupportedUsers, ADS.MACAddress FROM Devices as D join ASDeviceSettings ADS on D.DeviceId = ADS.DeviceId Where ADS.UserId = "
				+Constants.USER_ID+" Order By D.DeviceID"
				, null);

		
		if (pCur != null &&  pCur.moveToFirst()) {
			while (!pCur.isAfterLast()) {				
				
				pCur.getString(pCur
						.getColumnIndex("DeviceName"));
				
				int deviceId = pCur
						.getInt(pCur
								.getColumnIndex("DeviceID"));
				String macAddress = pCur.getString(pCur
						.getColumnIndex("MACAddress"));
				
				// only activity sensors with a stored MAC address are listed
				if(((deviceId == Enumeration.HealthForYouDeviceId.SAS80.getValue() && macAddress != null && macAddress.length() > 0))
						|| (deviceId == Enumeration.HealthForYouDeviceId.SAS82.getValue() && macAddress != null && macAddress.length() > 0)
						|| (deviceId == Enumeration.HealthForYouDeviceId.SAS87.getValue() && macAddress != null && macAddress.length() > 0)
						|| (deviceId == Enumeration.HealthForYouDeviceId.SAS88.getValue() && macAddress != null && macAddress.length() > 0))
				{
					Device device = new Device();
					device.setDeviceId(pCur.getInt(pCur.getColumnIndex("DeviceID")));
					device.setDeviceName(pCur.getString(pCur.getColumnIndex("DeviceName")));
					device.setDeviceClassId(pCur.getInt(pCur.getColumnIndex("DeviceClassId")));
					device.setDeviceUnit(pCur.getString(pCur.getColumnIndex("Unit")));
					device.setNoOfSupportedUsers(pCur.getInt(pCur.getColumnIndex("NoOfSupportedUsers")));
					device.setChecked(true);				
					deviceList.add(device);
				}
				pCur.moveToNext();
			}
		}

		pCur.close();
		DatabaseManager.getInstance().closeDatabase();
		return deviceList;
	}
	
	/**
	 * 
	 * @param deviceName
	 * @return device id
	 */
	public int getDeviceIdFromDeviceName(String deviceName)
	{
		int deviceId = 0;
		
		String devicecategory = "";
		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
		
		// Works in two lookups: the AppDevices category for the given name, then the Devices row
		// whose DeviceName equals that category. For example, an app device named "X" with
		// category "Y", where Devices has "Y" with ID 5, returns 5. If either lookup misses, 0 is
		// returned; a miss in the first step searches Devices for the empty name. String.valueOf
		// turns a null name into the text "null".
		Cursor pCur = db.rawQuery("SELECT DeviceCategory FROM AppDevices where DeviceName = ?"
				, new String[] { String.valueOf(deviceName) });
		
		if (pCur != null ) {
			if(pCur.getCount() > 0)
			{
				pCur.moveToFirst();				
				devicecategory = pCur.getString(pCur.getColumnIndex("DeviceCategory"));
			}
			pCur.close();
		}
		
		Cursor pCur1 = db.rawQuery("SELECT DeviceID FROM Devices where DeviceName = ?"
				, new String[] { String.valueOf(devicecategory) });
		if (pCur1 != null ) {
			if(pCur1.getCount() > 0)
			{
				pCur1.moveToFirst();	
				deviceId = pCur1.getInt(pCur1.getColumnIndex("DeviceID"));
			}
			pCur1.close();
		}		
		DatabaseManager.getInstance().closeDatabase();
		return deviceId;
	}

	/**
	 * This Method will fetch the trusted Devices of the current user from the
	 * Database and will return them in a map keyed by device name.
	 * 
	 * @return The HashMap of device list.
	 */
	public HashMap<String, Device> showSelectedDevices() {
		HashMap<String, Device> selectedDeviceMap = new HashMap<String, Device>();

		SQLiteDatabase db = null;

		Cursor pCur = null;

		try {

			db = DatabaseManager.getInstance().openDatabase();

			// Same trusted-device query as getSettingScreenDeviceData. The map is keyed by
			// DeviceName, so a later row with the same name replaces an earlier one.
			pCur = db.rawQuery(
					"SELECT Distinct D.DeviceID, D.DeviceName, D.DeviceClassId, D.Unit, D.NoOfSupportedUsers FROM Devices as D join DeviceClientRelationship DCR on D.DeviceId = DCR.DeviceId Where DCR.UserId = "
							+ Constants.USER_ID + "  And ifNull(DCR.IsTrusted, 0) = 1 Order By D.DeviceID", null);
			if (pCur != null && pCur.getCount() > 0 && pCur.moveToFirst()) {

				while (!pCur.isAfterLast()) {
					Device device = new Device();

					device.setDeviceClassId(pCur.getInt(pCur
							.getColumnIndex("DeviceClassId")));
					device.setDeviceName(pCur.getString(pCur
							.getColumnIndex("DeviceName")));
					device.setDeviceId(pCur.getInt(pCur
							.getColumnIndex("DeviceID")));
					device.setDeviceUnit(pCur.getString(pCur
							.getColumnIndex("Unit")));
					device.setNoOfSupportedUsers(pCur.getInt(pCur
							.getColumnIndex("NoOfSupportedUsers")));

					selectedDeviceMap.put(device.getDeviceName(), device);
					pCur.moveToNext();
				}

			}
		} catch (Exception ex) {
			// Errors are logged only at debug level, and whatever the map already holds is
			// returned.
			log.debug(TAG + " " + ex.getMessage());
		} finally {

			if (pCur != null && !pCur.isClosed()) {
				pCur.close();
			}

			if (db != null) {
				DatabaseManager.getInstance().closeDatabase();
			}
		}
		return selectedDeviceMap;
	}
	
	public HashMap<String, Device> showASSelectedDevices() {
		HashMap<String, Device> selectedDeviceMap = new HashMap<String, Device>();

		SQLiteDatabase db = null;

		Cursor pCur = null;

		try {

			db = DatabaseManager.getInstance().openDatabase();

			// Unlike showActivitySensorSelectedDevices, any device with a non-empty MAC address is
			// kept, whatever its ID. Keying by name also merges the duplicate rows that DISTINCT
			// keeps for different addresses.
			pCur = db.rawQuery("SELECT Distinct D.DeviceID, D.DeviceName, D.DeviceClassId, D.Unit, D.NoOfSupportedUsers, ADS.MACAddress FROM Devices as D join ASDeviceSettings ADS on D.DeviceId = ADS.DeviceId Where ADS.UserId = "
					+Constants.USER_ID
					+" Order By D.DeviceID"
					, null);
			if (pCur != null && pCur.getCount() > 0 && pCur.moveToFirst()) {

				while (!pCur.isAfterLast()) {					
					String macAddress = pCur.getString(pCur
							.getColumnIndex("MACAddress"));					
					
					// only devices with a stored MAC address are listed
					if(macAddress != null && macAddress.length() > 0)
					{
						Device device = new Device();
						device.setDeviceClassId(pCur.getInt(pCur
								.getColumnIndex("DeviceClassId")));
						device.setDeviceName(pCur.getString(pCur
								.getColumnIndex("DeviceName")));
						device.setDeviceId(pCur.getInt(pCur
								.getColumnIndex("DeviceID")));
						device.setDeviceUnit(pCur.getString(pCur
								.getColumnIndex("Unit")));
						device.setNoOfSupportedUsers(pCur.getInt(pCur
								.getColumnIndex("NoOfSupportedUsers")));
						selectedDeviceMap.put(device.getDeviceName(), device);
					}
					
					pCur.moveToNext();
				}

			}
		} catch (Exception ex) {
			log.debug(TAG+"_showActivitySensorSelectedDevices" , ex);
		} finally {

			if (pCur != null && !pCur.isClosed()) {
				pCur.close();
			}

			if (db != null) {
				DatabaseManager.getInstance().closeDatabase();
			}
		}
		return selectedDeviceMap;
	}

	/**
	 * Collects names in two passes on one connection: first the devices the user trusts, then the
	 * ASDeviceSettings devices with a non-empty MAC address. Being a list, it keeps a name that
	 * appears in both passes, or under two addresses, more than once.
	 */
	public ArrayList<String> getAddedDevice() {
		SQLiteDatabase db = null;
		ArrayList<String> deviceList = new ArrayList<String>();
		Cursor cursor = null;

		try {
			db = DatabaseManager.getInstance().openDatabase();
			cursor = db
					.rawQuery(
							"SELECT Distinct D.DeviceID, D.DeviceName, D.DeviceClassId, D.Unit, D.NoOfSupportedUsers FROM Devices as D join DeviceClientRelationship DCR on D.DeviceId = DCR.DeviceId Where DCR.UserId = "
									+ Constants.USER_ID + "  And ifNull(DCR.IsTrusted, 0) = 1 Order By D.DeviceID", null);
			if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {

				while (!cursor.isAfterLast()) {

					deviceList.add(cursor.getString(cursor
							.getColumnIndex("DeviceName")));

					cursor.moveToNext();
				}

			}
		} catch (Exception ex) {
			log.debug(TAG + " " + ex.getMessage());
		}
		// The first cursor is closed before the second query so only one cursor is open at a time;
		// the connection stays open for the second pass.
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
		cursor = null;
		try{
			// The database is opened again only if the first attempt never returned a handle, so
			// at most one connection is released at the end.
			if (db == null) {
				db = DatabaseManager.getInstance().openDatabase();
			}
			cursor = db
					.rawQuery(
							"SELECT Distinct D.DeviceID, D.DeviceName, D.DeviceClassId, D.Unit, D.NoOfSupportedUsers, ADS.MACAddress FROM Devices as D join ASDeviceSettings ADS on D.DeviceId = ADS.DeviceId Where ADS.UserId = "
									+ Constants.USER_ID 
									+ " Order By D.DeviceID", null);
			if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {

				while (!cursor.isAfterLast()) {
					
					// only devices with a stored MAC address are listed
					String macAddress = cursor.getString(cursor
							.getColumnIndex("MACAddress"));					
					if(macAddress != null && macAddress.length() > 0)
					{
						deviceList.add(cursor.getString(cursor
								.getColumnIndex("DeviceName")));
					}
					cursor.moveToNext();
				}

			}
		} catch (Exception ex) {
			log.debug(TAG+"_showActivitySensorSelectedDevices" , ex);
		} finally {

			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}

			if (db != null) {
				DatabaseManager.getInstance().closeDatabase();
			}
		}
		return deviceList;
	}

	/**
	 * Returns the device categories shown in the platform (DeviceClasses rows with
	 * ShowInPlatform=1), in their Sequence order.
	 */
	public ArrayList<DeviceClasses> getDeviceCategoryData() {
		ArrayList<DeviceClasses> deviceClassesList = new ArrayList<DeviceClasses>();
		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
		Cursor cursor = null;
		try {
			// Only the prefix and ID columns are selected, so the positional reads below use index
			// 0 for DeviceClassPrefix and index 1 for DeviceClassId. Rows come in Sequence order.
			cursor = db.query("DeviceClasses", new String[] { "DeviceClassPrefix", "DeviceClassId" },
					"ShowInPlatform=?", new String[] { "1" }, null, null, "Sequence");
			// A new cursor starts before its first row, so moveToNext visits every row and the
			// loop does not run for an empty result.
			while (cursor.moveToNext()) {
				DeviceClasses deviceClasses = new DeviceClasses();
				deviceClasses.setDeviceClassPrefix(cursor.getString(0));
				deviceClasses.setDeviceClassId(cursor.getInt(1));
				deviceClassesList.add(deviceClasses);
			}
		} catch (Exception e) {
			Log.e(TAG, "getDeviceCategoryData()", e);
			log.error("getDeviceCategoryData() - ", e);
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
			// Released unconditionally in finally, even if the query threw.
			DatabaseManager.getInstance().closeDatabase();
		}
		return deviceClassesList;
	}

}
