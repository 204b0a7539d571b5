package com.cydezo.healthcoach.settings;

import android.content.ContentValues;
import android.text.TextUtils;
import android.util.Log;
import com.obbetia.connect.healthmanager.core.json.LookUpMaster;
import com.obbetia.connect.healthmanager.core.json.LookupDetails;
import com.obbetia.connect.healthmanager.core.json.MasterMedication;
import com.obbetia.connect.healthmanager.core.json.MeasurementMedicationRef;
import com.obbetia.connect.healthmanager.core.json.Medication;
import com.obbetia.connect.healthmanager.core.json.UserProfilePicture;
import com.obbetia.connect.healthmanager.core.json.WaterMeasurements;
import com.obbetia.connect.healthmanager.core.util.Constants;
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

/**
 * Merges records received from the server into the local tables. Synced rows are matched by their
 * Source value, master and lookup rows by their ids or name. Each method opens the database once,
 * walks the whole list and closes it once, so an empty list only opens and closes it.
 */
public class Synchronization {

	private final Logger log = LoggerFactory.getLogger(Synchronization.class);

	private final String TAG = Synchronization.class.getSimpleName();

	private String sync_WaterMeasuremant = "WaterMeasurements";

	private String sync_Medication = "Medication";

	private String sync_MasterMedication = "MedicationMaster";

	private String sync_MeasurementMedicationRef = "MeasurementMedicationRef";

	private String sync_LookupDetails = "LookupDetails";

	private String sync_LookUpMaster = "LookUpMaster";

	private String sync_UserProfilePictureMeasuremant = "UserProfilePicture";

	/**
	 * Returns the local ScaleMeasurementID for a Source, or 0 when no row matches. When several
	 * rows match, the first one returned wins.
	 */
	private int getScaleMeasurementID(String source) {
		Cursor cursor = DatabaseManager
				.getInstance()
				.openDatabase()
				.query("ScaleMeasurements",
						new String[] { "ScaleMeasurementID" }, "Source=?",
						new String[] { source }, null, null, null);
		int id = 0;
		if (cursor.getCount() > 0 && cursor.moveToFirst()) {
			id = cursor.getInt(cursor.getColumnIndex("ScaleMeasurementID"));
		}
		cursor.close();
		DatabaseManager.getInstance().closeDatabase();
		return id;
	}

	/**
	 * A row that already has this Source is overwritten only when the server GlobalTime is
	 * strictly later; equal times keep the local row. The update also writes IsDeleted, so a
	 * server deletion replaces a live local row. A Source with no local row is inserted unless the
	 * server marks it deleted.
	 */
	private void insertWaterMeasurement(
			ArrayList<WaterMeasurements> waterMeasurementsList) {
		String source = "";
		ContentValues values = null;
		SQLiteDatabase sqliteDb = DatabaseManager.getInstance().openDatabase();
		for (int i = 0; i < waterMeasurementsList.size(); i++) {
			WaterMeasurements measurements = waterMeasurementsList.get(i);
			source = measurements.getSource();
			Cursor cursor = sqliteDb.rawQuery(
					"Select * from WaterMeasurements where Source=?",
					new String[] { String.valueOf(source) });

			if (cursor.getCount() > 0 && cursor.moveToFirst()) {
				Date cloudBckDate = null, localDbBckDate = null;
				// Both timestamps are read as UTC, so the comparison is between instants and does
				// not depend on the device time zone.
				SimpleDateFormat s = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", java.util.Locale.getDefault());
				s.setTimeZone(TimeZone.getTimeZone("UTC"));
				try {
					if (!TextUtils.isEmpty(measurements.getGlobalTime())) {
						cloudBckDate = s.parse(measurements.getGlobalTime());
					}
					// Only the first 19 characters of the stored value are parsed. That is exactly
					// the length of yyyy-MM-ddTHH:mm:ss (4+1+2+1+2+1+2+1+2+1+2), so fractional
					// seconds or an offset after it are dropped. A stored value shorter than 19
					// characters throws StringIndexOutOfBoundsException, which the ParseException
					// handler does not catch.
					localDbBckDate = s.parse(cursor.getString(
							cursor.getColumnIndex("GlobalTime")).substring(0, 19));
				} catch (ParseException e) {
					Log.e(TAG, "insertWaterMeasurement()", e);
					log.error("insertWaterMeasurement() - ", e);
				}
				/* Only a newer server record replaces the local one */
				if (cloudBckDate.getTime() > localDbBckDate.getTime()) {
					values = insertWaterMeasurementDetails(measurements);
					sqliteDb.update(sync_WaterMeasuremant, values, "Source=?",
							new String[] { String.valueOf(measurements.getSource()) });
				}

			} else {
				// A deleted server record with no local counterpart leaves nothing to remove, so
				// it is skipped.
				if (!measurements.isDeleted()) {
					values = insertWaterMeasurementDetails(measurements);
					sqliteDb.insert(sync_WaterMeasuremant, null, values);
				}
			}
			cursor.close();
		}
		DatabaseManager.getInstance().closeDatabase();
	}

	/**
	 * Builds the column values for one water record. GlobalTime is stored exactly as received, but
	 * both measurement dates are rewritten from the 'T' form to a space separator. For example
	 * yyyy-MM-ddTHH:mm:ss becomes yyyy-MM-dd HH:mm:ss.
	 */
	private ContentValues insertWaterMeasurementDetails(
			WaterMeasurements measurements) {
		ContentValues values = new ContentValues();
		// The owner is always the current user constant, not a value taken from the server record.
		values.put("UserId", Constants.USER_ID);

		String strMeasurementDate = "";
		String strMeasurementTimeWithDate = "";
		// No time zone is set on either format, so parse and format both use the device default
		// and the wall-clock value is kept unchanged.
		SimpleDateFormat sdfTimeExacatDate = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss",
				java.util.Locale.getDefault());
		try {
			Date tempMeasurementDate = sdfTimeExacatDate.parse(measurements
					.getMeasurementDate());
			Date tempMeasurementTimeWithDate = sdfTimeExacatDate
					.parse(measurements.getMeasurementTimeWithDate());

			SimpleDateFormat sdfMeasurementDate = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss", java.util.Locale.getDefault());
			// Both strings are assigned only after both parses succeed. If either parse fails,
			// both columns are written as empty strings.
			strMeasurementDate = sdfMeasurementDate
					.format(tempMeasurementDate);
			strMeasurementTimeWithDate = sdfMeasurementDate
					.format(tempMeasurementTimeWithDate);

		} catch (ParseException e) {
			Log.e(TAG, "insertWaterMeasurementDetails()", e);
			log.error("insertWaterMeasurementDetails() - ", e);
		}

		values.put("MeasurementDate", strMeasurementDate);

		values.put("MeasurementTime", strMeasurementTimeWithDate);

		values.put("GlassesConsumed", measurements.getGlassesConsumed());
		values.put("TargetGlasses", measurements.getTargetGlasses());
		values.put("IncludeInGraph", measurements.isIncludeInGraph());
		values.put("IsAddedManually", measurements.isAddedManually());
		values.put("IsUpdatedManually", measurements.isUpdatedManually());
		values.put("DeviceId", measurements.getDeviceId());
		values.put("CreatedDate", measurements.getCreatedDate());
		values.put("UpdatedDate", measurements.getUpdatedDate());
		values.put("Revision", measurements.getRevision());
		values.put("DeletedDate", measurements.getDeletedDate());
		values.put("Comment", measurements.getComment());
		values.put("IsDeleted", measurements.isDeleted());
		values.put("GlobalTime", measurements.getGlobalTime());
		values.put("IsNewRecord", measurements.isNewRecord());
		values.put("Source", measurements.getSource());
		values.put("UpdatedSource", measurements.getUpdatedSource());
		return values;
	}

	/**
	 * Same rule as the water records: update only when the server GlobalTime is later, and insert
	 * only when not deleted.
	 */
	private void insertUserProfilePicture(
			ArrayList<UserProfilePicture> arrUserProfilePicture) {
		String source = "";
		ContentValues values = null;
		SQLiteDatabase sqliteDb = DatabaseManager.getInstance().openDatabase();
		for (int i = 0; i < arrUserProfilePicture.size(); i++) {
			UserProfilePicture userProfile = arrUserProfilePicture.get(i);
			source = userProfile.getSource();
			Cursor cursor = sqliteDb.rawQuery(
					"Select * from UserProfilePicture where Source=?",
					new String[] { String.valueOf(source) });

			if (cursor.getCount() > 0 && cursor.moveToFirst()) {
				Date cloudBckDate = null, localDbBckDate = null;
				SimpleDateFormat s = new SimpleDateFormat(
						"yyyy-MM-dd'T'HH:mm:ss", java.util.Locale.getDefault());
				s.setTimeZone(TimeZone.getTimeZone("UTC"));
				try {
					// The local value is parsed before the server value here. A failure on the
					// local value therefore leaves the server date unparsed as well.
					localDbBckDate = s.parse(cursor.getString(
							cursor.getColumnIndex("GlobalTime")).substring(0,
							19));
					cloudBckDate = s.parse(userProfile.getGlobalTime());
				} catch (ParseException e) {
					Log.e(TAG, "insertUserProfilePictureMeasurement()", e);
					log.error("insertUserProfilePictureMeasurement() - ", e);
				}
				/* Only a newer server record replaces the local one */
				if (cloudBckDate.getTime() > localDbBckDate.getTime()) {
					values = insertUserProfilePictureDetails(userProfile);
					sqliteDb.update(sync_UserProfilePictureMeasuremant, values,
							"Source=?", new String[] { String.valueOf(userProfile.getSource()) });
				}

			} else {
				if (!userProfile.isDeleted()) {
					values = insertUserProfilePictureDetails(userProfile);
					sqliteDb.insert(sync_UserProfilePictureMeasuremant, null,
							values);
				}
			}
			cursor.close();
		}
		DatabaseManager.getInstance().closeDatabase();
	}

	/**
	 * Column values for one profile picture. Both ImageBlob and ImageData are copied as received.
	 */
	private ContentValues insertUserProfilePictureDetails(
			UserProfilePicture profilePicture) {
		ContentValues values = new ContentValues();
		values.put("UserId", Constants.USER_ID);
		values.put("ImageBlob", profilePicture.getImageBlob());
		values.put("ImageData", profilePicture.getImageData());
		values.put("IsDeleted", profilePicture.isDeleted());
		values.put("DeletedDate", profilePicture.getDeletedDate());
		values.put("CreatedDate", profilePicture.getCreatedDate());
		values.put("UpdatedDate", profilePicture.getUpdatedDate());
		values.put("GlobalTime", profilePicture.getGlobalTime());
		values.put("Source", profilePicture.getSource());
		values.put("UpdatedSource", profilePicture.getUpdatedSource());
		return values;
	}

	/**
	 * Same update-if-newer and insert-if-not-deleted rule as the water records, keyed on Source.
	 */
	private void insertMedications(ArrayList<Medication> arrMedications) {
		String source = "";
		ContentValues values = null;
		SQLiteDatabase sqliteDb = DatabaseManager.getInstance().openDatabase();
		for (int i = 0; i < arrMedications.size(); i++) {
			Medication medication = arrMedications.get(i);
			source = medication.getSource();
			Cursor cursor = sqliteDb.rawQuery(
					"Select * from Medication where Source=?",
					new String[] { String.valueOf(source) });

			if (cursor.getCount() > 0 && cursor.moveToFirst()) {
				Date cloudBckDate = null, localDbBckDate = null;
				SimpleDateFormat s = new SimpleDateFormat(
						"yyyy-MM-dd'T'HH:mm:ss", java.util.Locale.getDefault());
				s.setTimeZone(TimeZone.getTimeZone("UTC"));
				try {
					localDbBckDate = s.parse(cursor.getString(
							cursor.getColumnIndex("GlobalTime")).substring(0,
							19));
					cloudBckDate = s.parse(medication.getGlobalTime());
				} catch (ParseException e) {
					Log.e(TAG, "insertMedications()", e);
					log.error("insertMedications() - ", e);
				}
				/* Only a newer server record replaces the local one */
				if (cloudBckDate.getTime() > localDbBckDate.getTime()) {
					values = insertMedicationDetails(medication);
					sqliteDb.update(sync_Medication, values, "Source=?",
							new String[] { String.valueOf(medication.getSource()) });
				}

			} else {
				/** Deleted records are not inserted **/
				if (!medication.getIsDeleted()) {
					values = insertMedicationDetails(medication);
					sqliteDb.insert(sync_Medication, null, values);
				}
			}
			cursor.close();
		}
		DatabaseManager.getInstance().closeDatabase();
	}

	/**
	 * Column values for one medication row. The owner comes from the current user constant.
	 */
	private ContentValues insertMedicationDetails(Medication medication) {
		ContentValues values = new ContentValues();
		values.put("UserId", Constants.USER_ID);
		values.put("MedicationName", medication.getMedicationName());
		values.put("Strength", medication.getStrength());
		values.put("StrengthUnit", medication.getStrengthUnit());
		values.put("Dose", medication.getDose());
		values.put("DoseUnit", medication.getDoseUnit());
		values.put("HowTaken", medication.getHowTaken());
		values.put("HowOftenTaken", medication.getHowOftenTaken());
		values.put("ReasonForTaking", medication.getReasonForTaking());
		values.put("Note", medication.getNote());
		values.put("CreatedDate", medication.getCreatedDate());
		values.put("UpdatedDate", medication.getUpdatedDate());
		values.put("UpdatedSource", medication.getUpdatedSource());
		values.put("DeletedDate", medication.getDeletedDate());
		values.put("IsDeleted", medication.getIsDeleted());
		values.put("Source", medication.getSource());
		values.put("GlobalTime", medication.getGlobalTime());
		values.put("Revision", medication.getRevision());
		values.put("IsNewRecord", medication.getIsNewRecord());
		return values;
	}

	/**
	 * Master medications carry no GlobalTime check. An existing row with the same
	 * MasterMedicationId is always overwritten, including IsDeleted, and a missing row is inserted
	 * only when it is not deleted.
	 */
	private void insertMasterMedication(
			ArrayList<MasterMedication> arrMasterMedication) {
		SQLiteDatabase sqliteDb = null;
		Cursor cursor;
		ContentValues values = null;
		sqliteDb = DatabaseManager.getInstance().openDatabase();
		for (int i = 0; i < arrMasterMedication.size(); i++) {
			MasterMedication masterMedication = arrMasterMedication.get(i);
			values = new ContentValues();
			values.put("MasterMedicationId",
					masterMedication.getMedicationId());
			values.put("MedicationName", masterMedication.getMedicationName());
			values.put("CreatedDate", masterMedication.getCreatedDate());
			values.put("UpdatedDate", masterMedication.getUpdatedDate());
			values.put("Revision", masterMedication.getRevision());
			values.put("DeletedDate", masterMedication.getDeletedDate());
			values.put("IsDeleted", masterMedication.getIsDeleted());

			// The cursor is only used to test whether the id already exists.
			cursor = sqliteDb
					.rawQuery(
							"select * from MedicationMaster where MasterMedicationId="
									+ masterMedication.getMedicationId(), null);
			if (cursor.getCount() > 0 && cursor.moveToFirst()) {
				sqliteDb.update(sync_MasterMedication, values,
						"MasterMedicationId="
								+ masterMedication.getMedicationId(), null);
			} else if (!masterMedication.getIsDeleted()) {
				/** Deleted records are not inserted **/
				sqliteDb.insert(sync_MasterMedication, null, values);
			}
			cursor.close();
		}
		DatabaseManager.getInstance().closeDatabase();
	}

	/**
	 * Method to insert or Update lookup master details
	 */
	private void insertLookupMaster(ArrayList<LookUpMaster> arrLookupMaster) {
		// Lookup master rows are keyed on Name, not LookupMasterId. An existing name is always
		// overwritten, and an unknown name is inserted only when it is not deleted.
		SQLiteDatabase sqliteDb = null;
		String masterName = "";
		Cursor cursor = null;
		ContentValues values = null;
		sqliteDb = DatabaseManager.getInstance().openDatabase();
		for (int i = 0; i < arrLookupMaster.size(); i++) {
			LookUpMaster lookupMaster = arrLookupMaster.get(i);
			values = new ContentValues();
			values.put("LookupMasterId", lookupMaster.getLookupMasterId());
			values.put("Name", lookupMaster.getName());
			values.put("Description", lookupMaster.getDescription());
			values.put("ValueFormat", lookupMaster.getValueFormat());
			values.put("CreatedDate", lookupMaster.getCreatedDate());
			values.put("UpdatedDate", lookupMaster.getUpdatedDate());
			values.put("Revision", lookupMaster.getRevision());
			values.put("DeletedDate", lookupMaster.getDeletedDate());
			values.put("IsDeleted", lookupMaster.getIsDeleted());
			masterName = lookupMaster.getName();
			cursor = sqliteDb.rawQuery("select * from LookUpMaster where Name=?",
					new String[] { String.valueOf(masterName) });
			if (cursor.getCount() > 0) {
				sqliteDb.update(sync_LookUpMaster, values, "Name=?",
						new String[] { String.valueOf(lookupMaster.getName()) });
			} else if (!lookupMaster.getIsDeleted()) {
				/** Deleted records are not inserted **/
				sqliteDb.insert(sync_LookUpMaster, null, values);
			}
			cursor.close();
		}
		DatabaseManager.getInstance().closeDatabase();
	}

	/**
	 * Method to insert or update Lookup details.
	 */
	private void insertLookupDetails(ArrayList<LookupDetails> arrLookupDetails) {
		// Lookup details are looked up by the pair of LookupDetailsId and LookupMasterId. A
		// missing pair is inserted even when it is marked deleted, because this method has no
		// IsDeleted check.
		SQLiteDatabase sqliteDb = null;
		int lookupDetailsID = 0, lookupMasterID = 0;
		Cursor cursor = null;
		ContentValues values = null;
		sqliteDb = DatabaseManager.getInstance().openDatabase();
		for (int i = 0; i < arrLookupDetails.size(); i++) {
			LookupDetails lookupDetails = arrLookupDetails.get(i);
			values = new ContentValues();
			values.put("LookupDetailsId",
					lookupDetails.getLookupDetailsId());
			values.put("LookupMasterId",
					lookupDetails.getLookupMasterId());
			values.put("Culture", lookupDetails.getCulture());
			values.put("Description", lookupDetails.getDescription());
			values.put("Value", lookupDetails.getValue());
			values.put("DisplayText", lookupDetails.getDisplayText());
			values.put("PrintText", lookupDetails.getPrintText());
			values.put("Sequence", lookupDetails.getSequence());
			values.put("IsDefault", lookupDetails.getIsDefault());
			values.put("CreatedDate", lookupDetails.getCreatedDate());
			values.put("UpdatedDate", lookupDetails.getUpdatedDate());
			values.put("Revision", lookupDetails.getRevision());
			values.put("DeletedDate", lookupDetails.getDeletedDate());
			values.put("IsDeleted", lookupDetails.getIsDeleted());

			lookupDetailsID = lookupDetails.getLookupDetailsId();
			lookupMasterID = lookupDetails.getLookupMasterId();
			// The integer ids are bound as strings by appending an empty string.
			cursor = sqliteDb.query(sync_LookupDetails, null,
					"LookupDetailsId=? AND LookupMasterId=?",
					new String[] { lookupDetailsID + "", lookupMasterID + "" }, null, null,
					null);

			if (cursor.getCount() > 0 && cursor.moveToFirst()) {
				sqliteDb.update(sync_LookupDetails, values,
						"LookupDetailsId=" + lookupDetails.getLookupDetailsId(),
						null);
			} else {
				sqliteDb.insert(sync_LookupDetails, null, values);
			}
			cursor.close();
		}
		DatabaseManager.getInstance().closeDatabase();
	}

	/**
	 * Same update-if-newer and insert-if-not-deleted rule as the water records, keyed on Source.
	 */
	private void insertMeasurementMedicationRef(
			ArrayList<MeasurementMedicationRef> measurementMedicationRefList) {
		String source = "";
		ContentValues values = null;
		SQLiteDatabase sqliteDb = DatabaseManager.getInstance()
				.openDatabase();
		for (int i = 0; i < measurementMedicationRefList.size(); i++) {
			MeasurementMedicationRef measurementMedicationRef = measurementMedicationRefList.get(i);
			source = measurementMedicationRef.getSource();
			Cursor cursor = sqliteDb.rawQuery("Select * from MeasurementMedicationRef where Source=?",
					new String[] { String.valueOf(source) });

			if (cursor.getCount() > 0 && cursor.moveToFirst()) {
				Date cloudBckDate = null, localDbBckDate = null;
				SimpleDateFormat s = new SimpleDateFormat(
						"yyyy-MM-dd'T'HH:mm:ss", java.util.Locale.getDefault());
				s.setTimeZone(TimeZone.getTimeZone("UTC"));
				try {
					localDbBckDate = s.parse(cursor.getString(
							cursor.getColumnIndex("GlobalTime")).substring(0,
							19));
					cloudBckDate = s.parse(measurementMedicationRef
							.getGlobalTime());
				} catch (ParseException e) {
					Log.e(TAG, "insertMeasurementMedicationRef()", e);
					log.error("insertMeasurementMedicationRef() - ", e);
				}
				/* Only a newer server record replaces the local one */
				if (cloudBckDate.getTime() > localDbBckDate.getTime()) {
					values = insertMeasurementMedicationRefDetails(measurementMedicationRef);
					sqliteDb.update(sync_MeasurementMedicationRef, values, "Source=?",
							new String[] { String.valueOf(measurementMedicationRef.getSource()) });
				}

			} else {
				if (!measurementMedicationRef.isIsDeleted()) {
					values = insertMeasurementMedicationRefDetails(measurementMedicationRef);
					sqliteDb.insert(sync_MeasurementMedicationRef, null, values);
				}
			}
			cursor.close();
		}
		DatabaseManager.getInstance().closeDatabase();
	}

	/**
	 * Server ids are not stored as they are. Each reference is resolved to a local row id through
	 * that row's Source. The referenced medications and measurements therefore have to be synced
	 * locally before these rows, or the lookups find nothing.
	 */
	private ContentValues insertMeasurementMedicationRefDetails(MeasurementMedicationRef measurementMedicationRef) {
		ContentValues values = new ContentValues();
		
		/* Local medication id is resolved from the record source */
		int medicationID = 0;
		// MedicationId is always written. It is 0 when the server id is not positive or no local
		// medication has that Source.
		if(measurementMedicationRef.getMedicationId() > 0){
			medicationID = getMedicationID(measurementMedicationRef.getMedicationRecordSource());
		}
		values.put("MedicationId", medicationID);
		
		int glucoseMeasurementId = 0;
		// Each measurement column is written only when its record source is non-empty. Otherwise
		// an update leaves the existing column value untouched, and an insert leaves it to the
		// table default.
		if (measurementMedicationRef
				.getGlucoseMeasurementRecordSource() != null && measurementMedicationRef.getGlucoseMeasurementRecordSource().length() > 0) {
			glucoseMeasurementId = getGlucoseMeasurementID(measurementMedicationRef.getGlucoseMeasurementRecordSource());
			values.put("GlucoseMeasurementId", glucoseMeasurementId);
		}

		int bpMeasurementId = 0;
		if (measurementMedicationRef
				.getBPMeasurementsRecordSource() != null && measurementMedicationRef.getBPMeasurementsRecordSource().length() > 0) {
			bpMeasurementId = getBPMeasurementID(measurementMedicationRef.getBPMeasurementsRecordSource());
			values.put("MeasurementID", bpMeasurementId);
		}

		int scaleMeasurementId = 0;
		if(measurementMedicationRef
				.getScaleMeasurementRecordSource() != null && measurementMedicationRef.getScaleMeasurementRecordSource().length() > 0) {
			scaleMeasurementId = getScaleMeasurementID(measurementMedicationRef.getScaleMeasurementRecordSource());
			values.put("ScaleMeasurementID", scaleMeasurementId);
		}

		int asMeasurementId = 0;
		if (measurementMedicationRef
				.getASMeasurementDetailsRecordSource() != null && measurementMedicationRef.getASMeasurementDetailsRecordSource().length() > 0) {
			asMeasurementId = getASMeasurementDetailID(measurementMedicationRef.getASMeasurementDetailsRecordSource());
			values.put("ASMeasurementDetailID", asMeasurementId);
		}

		int sleepMasterId = 0;
		if (measurementMedicationRef
				.getSleepMasterRecordSource() != null && measurementMedicationRef.getSleepMasterRecordSource().length() > 0) {
			sleepMasterId = getSleepMeasurementID(measurementMedicationRef.getSleepMasterRecordSource());
			values.put("SleepMasterId", sleepMasterId);
		}
		values.put("UserId", Constants.USER_ID);
		values.put("Dose", measurementMedicationRef.getDose());
		values.put("DoseUnit", measurementMedicationRef.getDoseUnit());
		values.put("HowOftenTaken", measurementMedicationRef.getHowOftenTaken());
		values.put("CreatedDate", measurementMedicationRef.getCreatedDate());
		values.put("UpdatedDate", measurementMedicationRef.getUpdatedDate());
		values.put("UpdatedSource",
				measurementMedicationRef.getUpdatedSource());
		values.put("DeletedDate", measurementMedicationRef.getDeletedDate());
		values.put("IsDeleted", measurementMedicationRef.isIsDeleted());
		values.put("Source", measurementMedicationRef.getSource());
		values.put("GlobalTime", measurementMedicationRef.getGlobalTime());
		values.put("Revision", measurementMedicationRef.getRevision());
		values.put("IsNewRecord", measurementMedicationRef.isIsNewRecord());

		return values;
	}

	/**
	 * Returns the local MedicationId for a Source, or 0 when none matches. It opens and closes the
	 * database around its own query, and it is called while the caller still holds the database
	 * open.
	 */
	private int getMedicationID(String source) {
		SQLiteDatabase sqliteDb = DatabaseManager.getInstance().openDatabase();
		Cursor cursor = sqliteDb.query("Medication",
				new String[] { "MedicationId" }, "Source=?",
				new String[] { source }, null, null, null);
		int id = 0;
		if (cursor.getCount() > 0 && cursor.moveToFirst()) {
			id = cursor.getInt(cursor.getColumnIndex("MedicationId"));
		}
		cursor.close();
		DatabaseManager.getInstance().closeDatabase();
		return id;
	}

}
