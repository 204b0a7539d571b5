package com.cydezo.healthcoach.settings;

import android.content.ContentValues;
import android.util.Log;
import com.obbetia.connect.healthmanager.core.json.BPMeasurements;
import com.obbetia.connect.healthmanager.core.json.GlucoseMeasurements;
import com.obbetia.connect.healthmanager.core.json.TemperatureMeasurements;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.gardedex.connect.HealthForYou.logger.Logger;
import com.gardedex.connect.HealthForYou.logger.LoggerFactory;
import com.gardedex.connect.HealthForYou.logger.dbmanager.DatabaseManager;
import com.dalnenor.bleapi.enums.POMeasurements;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

/**
 * Writes synced measurement objects into the local SQLCipher tables for the current user. Rows are
 * matched on Source. An existing row is overwritten only when the incoming GlobalTime is strictly
 * later, and a new row is inserted only when the record is not flagged deleted.
 */
public class Synchronization {

	/**
	 * Table name for glucose measurements.
	 */
	private String sync_GlucoseMeasurement = "GlucoseMeasurements";

	/**
	 * Table name for temperature measurements.
	 */
	private String sync_TemperatureMeasuremant = "TemperatureMeasurements";

	/**
	 * Table name for pulse oximeter measurements.
	 * */
	private String sync_POMeasurements = "POMeasurements";

	/**
	 * Instance to hold Logger class reference.
	 */
	private final Logger log = LoggerFactory.getLogger(Synchronization.class);

	/**
	 * Tag for Android logcat. The Logger instance above writes the same errors to the app log.
	 */
	private final String TAG = Synchronization.class.getSimpleName();

	/**
	 * Maps one blood pressure record to column values. A date that cannot be parsed leaves its
	 * column as an empty string instead of aborting the row.
	 */
	private ContentValues insertBPMeasurementDetails(
			BPMeasurements bpMeasurements) {

		ContentValues contentValues = new ContentValues();
		SimpleDateFormat dateFormat = new SimpleDateFormat(
				"yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
		Date date;
		// These empty strings are what gets stored when parsing below fails.
		String measurementDate = "";
		String measurementTime = "";
		contentValues.put("UserId", Constants.USER_ID);
		try

		{
			date = dateFormat.parse(bpMeasurements.getMeasurementDate());
			SimpleDateFormat outputDateFormatter = new SimpleDateFormat(
					"yyyy-MM-dd", Locale.getDefault());
			// Only the calendar day is kept here. The time of day goes into MeasurementTime.
			measurementDate = outputDateFormatter.format(date);
		} catch (ParseException e) {
			Log.e(TAG, "insertBPMeasurementDetails()", e);
			log.error("insertBPMeasurementDetails() - ", e);
		}

		contentValues.put("MeasurementDate", measurementDate);

		dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss",
				Locale.getDefault());
		try {
			date = dateFormat.parse(bpMeasurements.getMeasurementTimeWithDate());
			SimpleDateFormat outputDateFormatter = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss", Locale.getDefault());
			// Same instant as the input, with a space in place of the 'T'.
			measurementTime = outputDateFormatter.format(date);
		} catch (ParseException e) {
			Log.e(TAG, "insertBPMeasurementDetails()", e);
			log.error("insertBPMeasurementDetails() - ", e);
		}
		int diastolic = bpMeasurements.getDiastolic();
		int systolic = bpMeasurements.getSystolic();
		// Mean arterial pressure: diastolic + one third of the pulse pressure
		long mad;
		try {
			// Example: systolic 120 and diastolic 80 give 80 + 40/3 = 93.33, which rounds to 93.
			// Math.round returns a long, which is narrowed to int when stored as MAD.
			mad = Math.round((systolic - diastolic) * (1.0 / 3.0) + diastolic);
		} catch (Exception e) {
			Log.e(TAG, "insertBPMeasurementDetails()", e);
			log.error("insertBPMeasurementDetails() - ", e);
			mad = Math.round(diastolic + ((systolic - diastolic) + 1)
					* (1.0 / 3.0));
		}

		contentValues.put("MeasurementTime", measurementTime);
		contentValues.put("Systolic", systolic);
		contentValues.put("Diastolic", diastolic);
		contentValues.put("Pulse", bpMeasurements.getPulse());
		contentValues.put("Comment", bpMeasurements.getComment());
		contentValues.put("IncludeInGraph",
				bpMeasurements.isIncludeInGraph());
		contentValues.put("IsAddedManually",
				bpMeasurements.isIsAddedManually());
		contentValues.put("IsUpdatedManually",
				bpMeasurements.isIsUpdatedManually());
		contentValues.put("DeviceId", bpMeasurements.getDeviceId());
		contentValues.put("DeviceClassDurationSettingId",
				getDeviceDurationId(bpMeasurements.getDeviceDuration()));

		contentValues.put("HeartRhythmDisorder",
				bpMeasurements.isHeartRhythmDisturbance());
		contentValues.put("RestingIndicator",
				bpMeasurements.getRestIndicator());
		contentValues.put("CreatedDate",
				bpMeasurements.getCreatedDate());
		contentValues.put("UpdatedDate",
				bpMeasurements.getUpdatedDate());
		contentValues.put("Revision", bpMeasurements.getRevision());
		contentValues.put("DeletedDate",
				bpMeasurements.getDeletedDate());
		contentValues.put("IsDeleted",
				bpMeasurements.isIsDeleted());
		contentValues.put("MAD", (int) mad);
		contentValues.put("Source", bpMeasurements.getSource());
		contentValues
				.put("GlobalTime", bpMeasurements.getGlobalTime());
		contentValues.put("UpdatedSource",
				bpMeasurements.getUpdatedSource());
		contentValues.put("IsNewRecord",
				bpMeasurements.isIsNewRecord());
		return contentValues;
	}

	/**
	 * Upserts pulse oximeter records one by one. Because the loop sits inside the try, the first
	 * exception stops the remaining items. The finally block still releases the database.
	 */
	public void insertPOMeasurements(ArrayList<POMeasurements> poMeasurements) {
		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
		SimpleDateFormat dateFormat, outputDateFormatter;
		Date checkDate = null;
		Date globalTimeDate = null;
		try {
			POMeasurements poMeasurement;
			Cursor cursor;
			for (int index = 0; index < poMeasurements.size(); index++) {
				poMeasurement = poMeasurements.get(index);
				// Source is the match key. Only the first matching row's GlobalTime is compared,
				// but the update below rewrites every row with that Source.
				cursor = db.rawQuery("Select * from POMeasurements where Source=?",
						new String[] { String.valueOf(poMeasurement.getSource()) });
				if (cursor.getCount() > 0 && cursor.moveToFirst()) {
					dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss",
							Locale.getDefault());
					outputDateFormatter = new SimpleDateFormat(
							"yyyy-MM-dd HH:mm:ss", Locale.getDefault());
					// Both the stored and incoming GlobalTime are read as UTC, so they are
					// compared in one zone and only their order matters.
					dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
					try {
						// The stored value is cut to its first 19 characters, the length of
						// "yyyy-MM-dd'T'HH:mm:ss", so any fraction or zone suffix is ignored. The
						// stored string must hold at least 19 characters.
						checkDate = dateFormat.parse(cursor.getString(cursor
								.getColumnIndex("GlobalTime"))
								.substring(0, 19));
						checkDate = dateFormat.parse(dateFormat
								.format(checkDate));
						globalTimeDate = dateFormat.parse(poMeasurement
								.getGlobalTime());
					} catch (ParseException e) {
						Log.e(TAG, "insertMeasurements()", e);
						log.error("insertMeasurements() - ", e);
						globalTimeDate = null;
					}
					// Strictly later wins. An equal or older incoming GlobalTime leaves the stored
					// row untouched.
					if (globalTimeDate.getTime() > checkDate.getTime()) {
						ContentValues contentValues = insertPOMeasurementDetails(poMeasurement);
						db.update(sync_POMeasurements, contentValues,
								"Source=?",
								new String[] { String.valueOf(poMeasurement.getSource()) });
					}
				} else {
					// Records already flagged deleted are never inserted. They only reach the
					// table as updates of a row that already exists.
					if (!poMeasurement.isIsDeleted()) {
						ContentValues contentValues = insertPOMeasurementDetails(poMeasurement);
						db.insert(sync_POMeasurements, null, contentValues);
					}
				}
				cursor.close();
			}
		} catch (Exception e) {
			Log.e(TAG, "insertPOMeasurements : " + e);
			log.error(TAG + ":insertPOMeasurements", e);
		} finally {
			// Pairs with the openDatabase call at the top of this method.
			if (db != null && db.isOpen())
				DatabaseManager.getInstance().closeDatabase();
		}
	}

	/**
	 * Maps one pulse oximeter record to column values. StartDate/EndDate and StartTime/EndTime are
	 * written as pairs: if either value of a pair fails to parse, neither column of that pair is
	 * put.
	 */
	private ContentValues insertPOMeasurementDetails(
			POMeasurements poMeasurements) {

		ContentValues content_values = new ContentValues();

		/* Date time conversion and insert date and time */
		SimpleDateFormat outputDateFormatter;
		String measurementDate = "";
		SimpleDateFormat dateFormat = new SimpleDateFormat(
				"yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
		Date date = null;
		Date stDate;
		try {
			// The start value feeds date and the end value feeds stDate.
			date = dateFormat.parse(poMeasurements.getStartDate());
			stDate = dateFormat.parse(poMeasurements.getEndDate());
			// Digits, spaces and colons are literal text in this pattern, so the time is always
			// written as midnight. For example, an input of "yyyy-MM-ddT14:30:00" becomes
			// "yyyy-MM-dd 00:00:00".
			outputDateFormatter = new SimpleDateFormat("yyyy-MM-dd 00:00:00",
					Locale.getDefault());
			measurementDate = outputDateFormatter.format(date);
			String stDateStr = outputDateFormatter.format(stDate);
			content_values.put("StartDate", measurementDate);
			content_values.put("EndDate", stDateStr);
		} catch (ParseException e) {
			Log.e(TAG, "insertBPMeasurementDetails()", e);
			log.error("insertBPMeasurementDetails() - ", e);
		}

		/* Date time conversion and insert date and time */
		SimpleDateFormat dateFormat1 = new SimpleDateFormat(
				"yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
		Date date1 = null;
		Date date2;
		String measurementTime = "";
		String measurementTime_ends = "";
		try {
			// The end value feeds date1 and the start value feeds date2.
			date1 = dateFormat1.parse(poMeasurements.getEndTime());
			date2 = dateFormat1.parse(poMeasurements.getStartTime());
			outputDateFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
					Locale.getDefault());
			measurementTime_ends = outputDateFormatter.format(date1);
			measurementTime = outputDateFormatter.format(date2);
			content_values.put("EndTime", measurementTime_ends);
			content_values.put("StartTime", measurementTime);
		} catch (ParseException e) {
			Log.e(TAG, "insertBPMeasurementDetails()", e);
			log.error("insertBPMeasurementDetails() - ", e);
		}
		content_values.put("UserId", Constants.USER_ID);
		content_values.put("DeviceClientRelationshipID",
				poMeasurements.getDeviceClientRelationshipId());
		content_values.put("PulseAvgVal",
				poMeasurements.getPulseAvgVal());
		content_values.put("PulseMinVal",
				poMeasurements.getPulseMinVal());
		content_values.put("PulseMaxVal",
				poMeasurements.getPulseMaxVal());
		content_values.put("SPO2MinVal",
				poMeasurements.getSPO2MinVal());
		content_values.put("SPO2MaxVal",
				poMeasurements.getSPO2MaxVal());
		content_values.put("SPO2AvgVal",
				poMeasurements.getSPO2AvgVal());
		content_values.put("DeletedDate",
				poMeasurements.getDeletedDate());
		/* Date time conversion and insert date and time */
		SimpleDateFormat gdateFormat = new SimpleDateFormat(
				"yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
		Date date3 = null;
		try {
			// The value is parsed and formatted with the same pattern and default zone, so the
			// stored text has the "yyyy-MM-dd'T'HH:mm:ss" form. Anything after the seconds is
			// dropped because parse stops after the pattern.
			date3 = gdateFormat.parse(poMeasurements.getGlobalTime());
		} catch (ParseException e2) {
			e2.printStackTrace();
		}
		content_values.put("GlobalTime",
				gdateFormat.format(date3));

		content_values.put("UpdatedDate",
				poMeasurements.getUpdatedDate());
		content_values.put("CreatedDate",
				poMeasurements.getCreatedDate());
		content_values.put("IsDeleted",
				poMeasurements.isIsDeleted());
		content_values.put("Revision", poMeasurements.getRevision());
		content_values.put("Duration", poMeasurements.getDuration());
		content_values.put("Comment", poMeasurements.getComment());
		content_values.put("Source", poMeasurements.getSource());
		content_values.put("IncludeInGraph",
				poMeasurements.isIncludeInGraph());
		content_values
				.put("IsAddedManually", poMeasurements.isIsAddedManually());
		content_values.put("IsUpdatedManually",
				poMeasurements.isIsUpdatedManually());
		content_values.put("DeviceId", poMeasurements.getDeviceId());
		content_values.put("UpdatedSource",
				poMeasurements.getUpdatedSource());

		return content_values;
	}

	/**
	 * Same upsert rule as the pulse oximeter path. There is no try block here, so an exception
	 * from any item leaves this method before closeDatabase runs.
	 */
	private void insertGlucoseMeasurement(ArrayList<GlucoseMeasurements> measurements) {

		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
		SimpleDateFormat dateFormat;
		Date checkDate = null;
		Date globalTimeDate = null;
		GlucoseMeasurements glucoseMeasurement;
		for (int index = 0; index < measurements.size(); index++) {
			ContentValues contentValues;
			glucoseMeasurement = measurements.get(index);
			Cursor cursor = db.rawQuery("Select * from GlucoseMeasurements where Source=?",
					new String[] { String.valueOf(glucoseMeasurement.getSource()) });
			// The stored GlobalTime is trimmed to 19 characters and both values are parsed as UTC.
			// Only a strictly later incoming value updates the row.
			if (cursor.getCount() > 0 && cursor.moveToFirst()) {
				dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss",
						Locale.getDefault());
				dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
				try {
					checkDate = dateFormat.parse(cursor.getString(
							cursor.getColumnIndex("GlobalTime")).substring(0,
							19));
					globalTimeDate = dateFormat.parse(glucoseMeasurement
							.getGlobalTime());
				} catch (ParseException e) {
					Log.e(TAG, "insertGlucoseMeasurement()", e);
					log.error("insertGlucoseMeasurement() - ", e);
					globalTimeDate = null;
				}
				if (globalTimeDate.getTime() > checkDate.getTime()) {
					contentValues = insertGlucoseMeasurementDetails(glucoseMeasurement);
					db.update(sync_GlucoseMeasurement, contentValues,
							"Source=?",
							new String[] { String.valueOf(glucoseMeasurement.getSource()) });
				}
			} else {
				// Deleted records are not inserted when no row with this Source exists.
				if (!glucoseMeasurement.isIsDeleted()) {
					contentValues = insertGlucoseMeasurementDetails(glucoseMeasurement);
					db.insert(sync_GlucoseMeasurement, null, contentValues);
				}
			}
			cursor.close();
		}
		DatabaseManager.getInstance().closeDatabase();
	}

	/**
	 * Maps one glucose record to column values. GlobalTime is stored as received, without
	 * reformatting.
	 */
	private ContentValues insertGlucoseMeasurementDetails(
			GlucoseMeasurements glucoseMeasurements) {

		ContentValues contentValues = new ContentValues();
		SimpleDateFormat outputDateFormatter;
		String measurementDate = "";
		SimpleDateFormat dateFormat = new SimpleDateFormat(
				"yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
		Date date;
		String measurementTime = "";
		contentValues.put("UserId", Constants.USER_ID);
		// MeasurementDate is built from getMeasurementTimeWithDate with the same output pattern as
		// MeasurementTime below, so both columns receive the same full date and time string.
		try {
			date = dateFormat.parse(glucoseMeasurements
					.getMeasurementTimeWithDate());
			outputDateFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
					Locale.getDefault());
			measurementDate = outputDateFormatter.format(date);
		} catch (ParseException e) {
			Log.e(TAG, "insertGlucoseMeasurementDetails()", e);
			log.error("insertGlucoseMeasurementDetails() - ", e);
		}

		contentValues.put("MeasurementDate",
				measurementDate);

		/* Date time conversion and insert date and time */
		dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss",
				Locale.getDefault());
		try {
			date = dateFormat.parse(glucoseMeasurements
					.getMeasurementTimeWithDate());
			outputDateFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
					Locale.getDefault());
			measurementTime = outputDateFormatter.format(date);
		} catch (ParseException e) {
			Log.e(TAG, "insertGlucoseMeasurementDetails()", e);
			log.error("insertGlucoseMeasurementDetails() - ", e);
		}

		contentValues.put("MeasurementTime",
				measurementTime);

		contentValues.put("SugarLevel_mgdl",
				glucoseMeasurements.getSugarLevelMgDL());
		contentValues.put("SugarLevel_mmol",
				glucoseMeasurements.getSugarLevelMMOLL());
		contentValues.put("Comment",
				glucoseMeasurements.getComment());
		contentValues.put("IncludeInGraph",
				glucoseMeasurements.isIncludeInGraph());
		contentValues.put("IsAddedManually",
				glucoseMeasurements.isIsAddedManually());
		contentValues.put("IsUpdatedManually",
				glucoseMeasurements.isIsUpdatedManually());
		contentValues.put("DeviceId",
				glucoseMeasurements.getDeviceId());

		contentValues.put("DeviceClassDurationSettingId",
				getDeviceDurationId(glucoseMeasurements.getDeviceDuration()));
		contentValues.put("Marking",
				glucoseMeasurements.getMarking());
		contentValues.put("CreatedDate",
				glucoseMeasurements.getCreatedDate());
		contentValues.put("UpdatedDate",
				glucoseMeasurements.getUpdatedDate());
		contentValues.put("Revision",
				glucoseMeasurements.getRevision());
		contentValues.put("DeletedDate",
				glucoseMeasurements.getDeletedDate());
		contentValues.put("IsDeleted",
				glucoseMeasurements.isIsDeleted());
		contentValues.put("Source", glucoseMeasurements.getSource());
		contentValues.put("GlobalTime",
				glucoseMeasurements.getGlobalTime());
		contentValues.put("UpdatedSource",
				glucoseMeasurements.getUpdatedSource());
		contentValues.put("IsNewRecord",
				glucoseMeasurements.isIsNewRecord());

		return contentValues;
	}

	/**
	 * Same upsert rule as the glucose path: rows are keyed by Source, a strictly later GlobalTime
	 * wins, and deleted records are never inserted.
	 */
	private void insertTemperatureMeasurement(
			ArrayList<TemperatureMeasurements> measurements) {
		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
		SimpleDateFormat dateFormat;
		Date checkDate = null;
		Date globalTimeDate = null;
		ContentValues contentValues;
		TemperatureMeasurements temperatureMeasurement;
		for (int i = 0; i < measurements.size(); i++) {
			temperatureMeasurement = measurements.get(i);
			Cursor cursor = db.rawQuery("Select * from TemperatureMeasurements where Source=?",
					new String[] { String.valueOf(temperatureMeasurement.getSource()) });
			if (cursor.getCount() > 0 && cursor.moveToFirst()) {
				dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss",
						Locale.getDefault());
				dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
				try {
					checkDate = dateFormat.parse(cursor.getString(
							cursor.getColumnIndex("GlobalTime")).substring(0,
							19));
					globalTimeDate = dateFormat.parse(temperatureMeasurement
							.getGlobalTime());
				} catch (ParseException e) {
					Log.e(TAG, "insertTemperatureMeasurement()", e);
					log.error("insertTemperatureMeasurement() - ", e);
					globalTimeDate = null;
				}
				// Equal timestamps do not update the row.
				if (globalTimeDate.getTime() > checkDate.getTime()) {
					contentValues = insertTemperatureMeasurementDetails(temperatureMeasurement);
					db.update(sync_TemperatureMeasuremant, contentValues,
							"Source=?",
							new String[] { String.valueOf(temperatureMeasurement.getSource()) });
				}
			} else {
				if (!temperatureMeasurement.isDeleted()) {
					contentValues = insertTemperatureMeasurementDetails(temperatureMeasurement);
					db.insert(sync_TemperatureMeasuremant, null, contentValues);

				}
			}
			cursor.close();
		}
		DatabaseManager.getInstance().closeDatabase();
	}

	/**
	 * Maps one temperature record to column values. Both MeasurementDate and MeasurementTime keep
	 * the full date and time.
	 */
	private ContentValues insertTemperatureMeasurementDetails(
			TemperatureMeasurements temperatureMeasurements) {

		ContentValues contentValues = new ContentValues();
		contentValues.put("UserId", Constants.USER_ID);
		String measurementDate = "";

		/* Date time conversion and insert date and time */
		String measurementTime = "";
		SimpleDateFormat dateFormat = new SimpleDateFormat(
				"yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
		Date date;
		Date date1;
		// Both values are parsed before anything is formatted, so one failure leaves both
		// MeasurementDate and MeasurementTime as empty strings.
		try {
			date = dateFormat.parse(temperatureMeasurements
					.getMeasurementDate());
			date1 = dateFormat.parse(temperatureMeasurements
					.getMeasurementTime());
			SimpleDateFormat outputDateFormatter = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss", Locale.getDefault());
			measurementTime = outputDateFormatter.format(date1);
			measurementDate = outputDateFormatter.format(date);

		} catch (ParseException e) {
			Log.e(TAG, "insertTemperatureMeasurementDetails()", e);
			log.error("insertTemperatureMeasurementDetails() - ", e);
		}
		contentValues.put("MeasurementDate",
				measurementDate);
		contentValues.put("MeasurementTime",
				measurementTime);
		contentValues.put("Fahrenheit",
				temperatureMeasurements.getFahrenheit());
		contentValues.put("Celsius",
				temperatureMeasurements.getCelsius());
		contentValues.put("HasFever",
				temperatureMeasurements.isHasFever());
		contentValues.put("MeasurementType",
				temperatureMeasurements.getMeasurementType());
		contentValues.put("Comment",
				temperatureMeasurements.getComment());
		contentValues.put("IncludeInGraph",
				temperatureMeasurements.isIncludeInGraph());
		contentValues.put("IsAddedManually",
				temperatureMeasurements.isAddedManually());
		contentValues.put("IsUpdatedManually",
				temperatureMeasurements.isUpdatedManually());
		contentValues.put("DeviceId",
				temperatureMeasurements.getDeviceId());
		contentValues.put("CreatedDate",
				temperatureMeasurements.getCreatedDate());
		contentValues.put("UpdatedDate",
				temperatureMeasurements.getUpdatedDate());
		contentValues.put("DeletedDate",
				temperatureMeasurements.getDeletedDate());
		contentValues.put("Revision",
				temperatureMeasurements.getRevision());
		contentValues.put("IsDeleted",
				temperatureMeasurements.isDeleted());
		contentValues.put("Source",
				temperatureMeasurements.getSource());
		// Stored as received, while the comparison in insertTemperatureMeasurement reads only its
		// first 19 characters.
		contentValues.put("GlobalTime",
				temperatureMeasurements.getGlobalTime());
		contentValues.put("UpdatedSource",
				temperatureMeasurements.getUpdatedSource());
		contentValues.put("IsNewRecord",
				temperatureMeasurements.isNewRecord());
		contentValues.put("DeviceClientRelationshipId",
				temperatureMeasurements.getDeviceClientRelationshipId());
		return contentValues;
	}
}
