package com.obbetia.connect.healthmanager.data.datahelper;

import android.content.ContentValues;
import android.util.Log;
import com.obbetia.connect.healthmanager.core.json.LookupDetails;
import com.obbetia.connect.healthmanager.core.json.MeasurementMedicationRef;
import com.obbetia.connect.healthmanager.core.json.ProductOverview;
import com.obbetia.connect.healthmanager.core.json.ProductOverviewDetails;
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
 * Writes reference and sync data received from the server into the local tables. Each public
 * method opens the database once for its whole list and closes it in finally. Any exception is
 * logged and not rethrown, and no transaction is used, so rows written before a failure stay and
 * the rest of the list is skipped.
 */
public class SynchronizationDataHelper {
	private final static String TAG;
	private final Logger log = LoggerFactory.getLogger(DeviceDataHelper.class);
	private String sync_MeasurementMedicationRef = "MeasurementMedicationRef";
	private String sync_LookupDetails = "LookupDetails";
	private String sync_ProductOverview = "ProductOverview";
	private String sync_ProductOverviewDetails = "ProductOverviewDetails";

	/**
	 * Upserts lookup rows. A row counts as existing when both LookupDetailsId and LookupMasterId
	 * match. Unlike the other methods, rows flagged deleted are still inserted. An empty list only
	 * opens and closes the database.
	 */
	public void insertLookupDetails(ArrayList<LookupDetails> arrLookupDetails) {
		SQLiteDatabase dbCon = DatabaseManager.getInstance().openDatabase();
		try {
			ContentValues cvInsertLookupDetails = null;

			for (int i = 0; i < arrLookupDetails.size(); i++) {
				LookupDetails lookupDetails = arrLookupDetails.get(i);

				cvInsertLookupDetails = new ContentValues();
				cvInsertLookupDetails.put("LookupDetailsId", lookupDetails.getLookupDetailsId());
				cvInsertLookupDetails.put("LookupMasterId", lookupDetails.getLookupMasterId());
				cvInsertLookupDetails.put("Culture", lookupDetails.getCulture());
				cvInsertLookupDetails.put("Description", lookupDetails.getDescription());
				cvInsertLookupDetails.put("Value", lookupDetails.getValue());
				cvInsertLookupDetails.put("DisplayText", lookupDetails.getDisplayText());
				cvInsertLookupDetails.put("PrintText", lookupDetails.getPrintText());
				cvInsertLookupDetails.put("Sequence", lookupDetails.getSequence()); 
				cvInsertLookupDetails.put("IsDefault", lookupDetails.getIsDefault());
				cvInsertLookupDetails.put("CreatedDate", lookupDetails.getCreatedDate());
				cvInsertLookupDetails.put("UpdatedDate", lookupDetails.getUpdatedDate());
				cvInsertLookupDetails.put("Revision", lookupDetails.getRevision());
				cvInsertLookupDetails.put("DeletedDate", lookupDetails.getDeletedDate());
				cvInsertLookupDetails.put("IsDeleted", lookupDetails.getIsDeleted());

				// Appending "" turns the numeric ids into the String values that selection
				// arguments need.
				Cursor c = dbCon.query(sync_LookupDetails, null, "LookupDetailsId=? AND LookupMasterId=?", new String[]{lookupDetails.getLookupDetailsId() + "", lookupDetails.getLookupMasterId() + ""}, null, null, null);

				if (c.getCount() > 0 && c.moveToFirst()) {
					dbCon.update(sync_LookupDetails, cvInsertLookupDetails, "LookupDetailsId=" + lookupDetails.getLookupDetailsId(), null);
				} else {
					dbCon.insert(sync_LookupDetails, null, cvInsertLookupDetails);
				}

				c.close();
			}

		} catch (Exception e) {
			Log.e(TAG, "insertLookupDetails : " + e);
			log.error(TAG + ":insertLookupDetails", e);
		} finally {
			// The database is released through the manager rather than with dbCon.close(), and
			// only while it is still open.
			if (dbCon != null && dbCon.isOpen()) {
				DatabaseManager.getInstance().closeDatabase();
			}
		}
	}

	/**
	 * Upserts medication references keyed by their Source string. A stored row is overwritten only
	 * when the server's GlobalTime is later than the stored one. A source not yet stored is
	 * inserted only if the server does not flag it deleted.
	 */
	public void insertMeasurementMedicationRef(ArrayList<MeasurementMedicationRef> arrMeasurementMedicationRef) {

		SQLiteDatabase dbCon = DatabaseManager.getInstance().openDatabase();
		try {

			for (int i = 0; i < arrMeasurementMedicationRef.size(); i++) {
				MeasurementMedicationRef objMeasurementMedicationRef = arrMeasurementMedicationRef.get(i);
				Cursor c = dbCon.rawQuery("Select * from MeasurementMedicationRef where Source=?", new String[]{String.valueOf(objMeasurementMedicationRef.getSource())});

				if (c.getCount() > 0 && c.moveToFirst()) {

					Date globalTimeDateFromDB = null;
					Date globalTimeDateFromService = null;

					// The pattern is 19 characters long and is read as UTC, so both times compare
					// on whole seconds.
					SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
					format.setTimeZone(TimeZone.getTimeZone("UTC"));
					try {
						String cDateString = c.getString(c.getColumnIndex("GlobalTime"));
						// Only the first 19 characters of the stored value are parsed, so anything
						// after the seconds (fractions or a zone suffix) is dropped. The stored
						// value must be at least 19 characters long.
						globalTimeDateFromDB = format.parse(cDateString.substring(0, 19));
						// DateFormat.parse(String) stops after the seconds and ignores any
						// trailing text in the server value. It fails only when the text does not
						// begin in this shape.
						globalTimeDateFromService = format.parse(objMeasurementMedicationRef.getGlobalTime());
					} catch (ParseException e) {
						Log.e(TAG, "insertMeasurementMedicationRef()", e);
						log.error("insertMeasurementMedicationRef() - ", e);
					}

					// Only overwrite the stored row when the server copy is newer
					if (globalTimeDateFromService.getTime() > globalTimeDateFromDB.getTime()) {
						// Equal GlobalTime values keep the local row. When the update runs, it
						// also copies IsDeleted and DeletedDate from the server.
						ContentValues cvInsertMeasurementMedicationRef = insertMeasurementMedicationRefDetails(objMeasurementMedicationRef);
						dbCon.update(sync_MeasurementMedicationRef, cvInsertMeasurementMedicationRef, "Source=?", new String[]{String.valueOf(objMeasurementMedicationRef.getSource())});
					}

				} else {
					// A deletion for a row never stored locally is dropped rather than kept as a
					// deleted row.
					if (!objMeasurementMedicationRef.isIsDeleted()) {
						ContentValues cvInsertMeasurementMedicationRef = insertMeasurementMedicationRefDetails(objMeasurementMedicationRef);
						dbCon.insert(sync_MeasurementMedicationRef, null, cvInsertMeasurementMedicationRef);
					}
				}
				c.close();
			}
		} catch (Exception e) {
			Log.e(TAG, "insertMeasurementMedicationRef : " + e);
			log.error(TAG + ":insertMeasurementMedicationRef", e);
		} finally {
			if (dbCon != null && dbCon.isOpen()) {
				DatabaseManager.getInstance().closeDatabase();
			}
		}
	}

	/**
	 * Builds the column values for one reference. The server names linked records by their Source
	 * strings, and each is resolved to the local row id. A lookup that finds nothing yields 0. A
	 * link whose source is empty, or null where checked, is left out entirely. An update then
	 * keeps that column's current value, and an insert leaves the column default.
	 */
	private ContentValues insertMeasurementMedicationRefDetails(MeasurementMedicationRef objMeasurementMedicationRef) {
		ContentValues cvInsertMeasurementMedicationRef = new ContentValues();
		// The server's MedicationId is used only as a "has medication" flag (> 0). The stored
		// value is the local id found through MedicationRecordSource, or 0.
		cvInsertMeasurementMedicationRef.put("MedicationId", objMeasurementMedicationRef.getMedicationId() > 0 ? getMedicationID(objMeasurementMedicationRef.getMedicationRecordSource()) : 0);

		// Glucose, BP and scale sources are read without a null check, so they must be non-null;
		// an empty string means no link. Pulse oximeter, AS and sleep sources may also be null.
		if (objMeasurementMedicationRef.getGlucoseMeasurementRecordSource().length() > 0) {				
			cvInsertMeasurementMedicationRef.put("GlucoseMeasurementId", getGlucoseMeasurementID(objMeasurementMedicationRef.getGlucoseMeasurementRecordSource()));
		}
		if (objMeasurementMedicationRef.getPulseOximeterRecordSource() != null && objMeasurementMedicationRef.getPulseOximeterRecordSource().length() > 0) {				
			cvInsertMeasurementMedicationRef.put("POMeasurementId", getPOMeasurementID(objMeasurementMedicationRef.getPulseOximeterRecordSource()));
		}
		
		
		if (objMeasurementMedicationRef.getBPMeasurementsRecordSource().length() > 0) { 
			cvInsertMeasurementMedicationRef.put("MeasurementID", getBPMeasurementID(objMeasurementMedicationRef.getBPMeasurementsRecordSource()));
		}
		
		if (objMeasurementMedicationRef.getScaleMeasurementRecordSource().length() > 0) {  
			cvInsertMeasurementMedicationRef.put("ScaleMeasurementID", getScaleMeasurementID(objMeasurementMedicationRef.getScaleMeasurementRecordSource()));
		}  
		
		if (objMeasurementMedicationRef.getASMeasurementDetailsRecordSource() != null && objMeasurementMedicationRef.getASMeasurementDetailsRecordSource().length() > 0) {  
			cvInsertMeasurementMedicationRef.put("ASMeasurementDetailID", getASMeasurementDetailID(objMeasurementMedicationRef.getASMeasurementDetailsRecordSource()));
		}
		
		if (objMeasurementMedicationRef.getSleepMasterRecordSource() != null && objMeasurementMedicationRef.getSleepMasterRecordSource().length() > 0) {  
			cvInsertMeasurementMedicationRef.put("SleepMasterId", getSleepMeasurementID(objMeasurementMedicationRef.getSleepMasterRecordSource()));
		}
		
		// UserId comes from Constants.USER_ID, not from the server object.
		cvInsertMeasurementMedicationRef.put("UserId", Constants.USER_ID);
		cvInsertMeasurementMedicationRef.put("Dose", objMeasurementMedicationRef.getDose());
		cvInsertMeasurementMedicationRef.put("DoseUnit", objMeasurementMedicationRef.getDoseUnit());
		cvInsertMeasurementMedicationRef.put("HowOftenTaken", objMeasurementMedicationRef.getHowOftenTaken());
		cvInsertMeasurementMedicationRef.put("CreatedDate", objMeasurementMedicationRef.getCreatedDate());
		cvInsertMeasurementMedicationRef.put("UpdatedDate", objMeasurementMedicationRef.getUpdatedDate());
		cvInsertMeasurementMedicationRef.put("UpdatedSource", objMeasurementMedicationRef.getUpdatedSource());
		cvInsertMeasurementMedicationRef.put("DeletedDate", objMeasurementMedicationRef.getDeletedDate());
		cvInsertMeasurementMedicationRef.put("IsDeleted", objMeasurementMedicationRef.isIsDeleted());
		// Source is the key that insertMeasurementMedicationRef matches on, so it must stay unique
		// per reference.
		cvInsertMeasurementMedicationRef.put("Source", objMeasurementMedicationRef.getSource());
		cvInsertMeasurementMedicationRef.put("GlobalTime", objMeasurementMedicationRef.getGlobalTime());
		cvInsertMeasurementMedicationRef.put("Revision", objMeasurementMedicationRef.getRevision());
		cvInsertMeasurementMedicationRef.put("IsNewRecord", objMeasurementMedicationRef.isIsNewRecord());
		return cvInsertMeasurementMedicationRef;
	}

	/**
	 * Returns the local MedicationId of the first Medication row with this Source. It returns 0
	 * when there is none or when the query throws. The other get...ID helpers below follow the
	 * same pattern against their own tables. Each opens and closes the database itself, even while
	 * the caller still holds it open.
	 */
	private int getMedicationID(String Source) {
		SQLiteDatabase dbCon = DatabaseManager.getInstance().openDatabase();
		int MedicationID = 0;
		try {

			Cursor c = dbCon.query("Medication", new String[] { "MedicationId" }, "Source=?", new String[] { Source }, null, null, null);

			if (c.getCount() > 0) {
				if (c.moveToFirst()) {
					MedicationID = c.getInt(c.getColumnIndex("MedicationId"));
				}
			}
			c.close();
		} catch (Exception e) {
			Log.e(TAG, "getMedicationID : " + e);
			log.error(TAG + ":getMedicationID", e);
		} finally {
			if (dbCon != null && dbCon.isOpen()) {
				DatabaseManager.getInstance().closeDatabase();
			}
		}
		return MedicationID;
	}

	private int getScaleMeasurementID(String Source) {
		SQLiteDatabase dbCon = DatabaseManager.getInstance().openDatabase();
		int ScaleMeasurementID = 0;
		try {

			Cursor c = dbCon.query("ScaleMeasurements", new String[] { "ScaleMeasurementID" }, "Source=?", new String[] { Source }, null, null, null);

			if (c.getCount() > 0) {
				if (c.moveToFirst()) {
					ScaleMeasurementID = c.getInt(c.getColumnIndex("ScaleMeasurementID"));
				}
			}
			c.close();
		} catch (Exception e) {
			Log.e(TAG, "getScaleMeasurementID : " + e);
			log.error(TAG + ":getScaleMeasurementID", e);
		} finally {
			if (dbCon != null && dbCon.isOpen()) {
				DatabaseManager.getInstance().closeDatabase();
			}
		}
		return ScaleMeasurementID;
	}
	
	private int getASMeasurementDetailID(String Source) {
		SQLiteDatabase dbCon = DatabaseManager.getInstance().openDatabase();
		int ASMeasurementDetailID = 0;
		try {

			// This table's id column is spelled ASMeasurementDetailId. It is read back under that
			// name and returned for the ASMeasurementDetailID key.
			Cursor c = dbCon.query("ASMeasurementDetails", new String[] { "ASMeasurementDetailId" }, "Source=?", new String[] { Source }, null, null, null);

			if (c.getCount() > 0) {
				if (c.moveToFirst()) {
					ASMeasurementDetailID = c.getInt(c.getColumnIndex("ASMeasurementDetailId"));
				}
			}
			c.close();
		} catch (Exception e) {
			Log.e(TAG, "getASMeasurementDetailID : " + e);
			log.error(TAG + ":getASMeasurementDetailID", e);
		} finally {
			if (dbCon != null && dbCon.isOpen()) {
				DatabaseManager.getInstance().closeDatabase();
			}
		}
		return ASMeasurementDetailID;
	}
	
	private int getSleepMeasurementID(String Source) {
		SQLiteDatabase dbCon = DatabaseManager.getInstance().openDatabase();
		int SleepMasterId = 0;
		try {

			Cursor c = dbCon.query("SleepMaster", new String[] { "SleepMasterId" }, "Source=?", new String[] { Source }, null, null, null);

			if (c.getCount() > 0) {
				if (c.moveToFirst()) {
					SleepMasterId = c.getInt(c.getColumnIndex("SleepMasterId"));
				}
			}
			c.close();
		} catch (Exception e) {
			Log.e(TAG, "getSleepMeasurementID : " + e);
			log.error(TAG + ":getSleepMeasurementID", e);
		} finally {
			if (dbCon != null && dbCon.isOpen()) {
				DatabaseManager.getInstance().closeDatabase();
			}
		}
		return SleepMasterId;
	}

	private int getPOMeasurementID(String Source) {
		SQLiteDatabase dbCon = DatabaseManager.getInstance().openDatabase();
		int POMeasurementID = 0;
		try {

			Cursor c = dbCon.query("POMeasurements", new String[] { "POMeasurementID" }, "Source=?", new String[] { Source }, null, null, null);

			if (c.getCount() > 0) {
				if (c.moveToFirst()) {
					POMeasurementID = c.getInt(c.getColumnIndex("POMeasurementID"));
				}
			}
			c.close();
		} catch (Exception e) {
			Log.e(TAG, "getPOMeasurementID : " + e);
			log.error(TAG + ":getPOMeasurementID", e);
		} finally {
			if (dbCon != null && dbCon.isOpen()) {
				DatabaseManager.getInstance().closeDatabase();
			}
		}
		return POMeasurementID;
	}

	private int getBPMeasurementID(String Source) {
		SQLiteDatabase dbCon = DatabaseManager.getInstance().openDatabase();
		int MeasurementID = 0;
		try {

			// Blood pressure readings live in the Measurements table, and their id is stored under
			// the plain MeasurementID key.
			Cursor c = dbCon.query("Measurements", new String[] { "MeasurementID" }, "Source=?", new String[] { Source }, null, null, null);

			if (c.getCount() > 0) {
				if (c.moveToFirst()) {
					MeasurementID = c.getInt(c.getColumnIndex("MeasurementID"));
				}
			}
			c.close();
		} catch (Exception e) {
			Log.e(TAG, "getBPMeasurementID : " + e);
			log.error(TAG + ":getBPMeasurementID", e);
		} finally {
			if (dbCon != null && dbCon.isOpen()) {
				DatabaseManager.getInstance().closeDatabase();
			}
		}
		return MeasurementID;
	}

	private int getGlucoseMeasurementID(String Source) {
		SQLiteDatabase dbCon = DatabaseManager.getInstance().openDatabase();
		int GlucoseMeasurementID = 0;
		try {

			Cursor c = dbCon.query("GlucoseMeasurements", new String[] { "GlucoseMeasurementID" }, "Source=?", new String[] { Source }, null, null, null);

			if (c.getCount() > 0) {
				if (c.moveToFirst()) {
					GlucoseMeasurementID = c.getInt(c.getColumnIndex("GlucoseMeasurementID"));
				}
			}
			c.close();
		} catch (Exception e) {
			Log.e(TAG, "getGlucoseMeasurementID : " + e);
			log.error(TAG + ":getGlucoseMeasurementID", e);
		} finally {
			if (dbCon != null && dbCon.isOpen()) {
				DatabaseManager.getInstance().closeDatabase();
			}
		}

		return GlucoseMeasurementID;
	}

	/**
	 * Upserts product overview rows keyed by ProductOverviewId. A row already stored is updated
	 * even when the server flags it deleted, so IsDeleted carries the deletion. A new row is
	 * inserted only when it is not deleted.
	 */
	public void insertProductOverview(ArrayList<ProductOverview> arrProductOverview) {

		SQLiteDatabase dbCon = DatabaseManager.getInstance().openDatabase();
		ContentValues cvInsertProductOverview = null;
		try {
			for (int i = 0; i < arrProductOverview.size(); i++) {
				ProductOverview objProductOverview = arrProductOverview.get(i);
				cvInsertProductOverview = new ContentValues();
				cvInsertProductOverview.put("ProductOverviewValue", objProductOverview.getProductOverviewValue()); 
				cvInsertProductOverview.put("ProductCategoryName", objProductOverview.getProductCategoryName());
				cvInsertProductOverview.put("ImageName", objProductOverview.getImageName());
				cvInsertProductOverview.put("Culture", objProductOverview.getCulture());
				cvInsertProductOverview.put("CreatedDate", objProductOverview.getCreatedDate());
				cvInsertProductOverview.put("UpdatedDate", objProductOverview.getUpdatedDate());
				cvInsertProductOverview.put("Revision", objProductOverview.getRevision());
				cvInsertProductOverview.put("DeletedDate", objProductOverview.getDeletedDate());
				cvInsertProductOverview.put("IsDeleted", objProductOverview.isIsDeleted());
				cvInsertProductOverview.put("CreatedBy", objProductOverview.getCreatedBy());
				cvInsertProductOverview.put("UpdatedBy", objProductOverview.getUpdatedBy());
				cvInsertProductOverview.put("Sequence", objProductOverview.getSequence());
				// The id is joined directly into the selection, so the update matches the same row
				// this query found.
				Cursor c = dbCon.query(sync_ProductOverview, null, "ProductOverviewId=" + objProductOverview.getProductOverviewId(), null, null, null, null);
				
				if (c.getCount() > 0 && c.moveToFirst()) {
					dbCon.update(sync_ProductOverview, cvInsertProductOverview, "ProductOverviewId=" + objProductOverview.getProductOverviewId(), null);
				} else {
					if (!objProductOverview.isIsDeleted()) {
						// The id is added only for an insert. An update locates the row by the
						// where clause and leaves the key unchanged.
						cvInsertProductOverview.put("ProductOverviewId", objProductOverview.getProductOverviewId());
						dbCon.insert(sync_ProductOverview, null, cvInsertProductOverview);
					}
				}
				c.close();
			}
		} catch (Exception e) {
			Log.e(TAG, "insertProductOverview : " + e);
			log.error(TAG + ":insertProductOverview", e);
		} finally {
			if (dbCon != null && dbCon.isOpen()) {
				DatabaseManager.getInstance().closeDatabase();
			}
		}

	}

	/**
	 * Upserts product detail rows keyed by Id. Stored rows are updated even when flagged deleted.
	 * New rows are inserted only when not deleted.
	 */
	public void insertProductOverviewDetails(ArrayList<ProductOverviewDetails> arrProductOverviewDetails) {

		SQLiteDatabase dbCon = DatabaseManager.getInstance().openDatabase();
		ContentValues cvInsertProductOverviewDetails = null;

		try {

			for (int i = 0; i < arrProductOverviewDetails.size(); i++) {
				ProductOverviewDetails objProductOverviewDetails = arrProductOverviewDetails.get(i);
				cvInsertProductOverviewDetails = new ContentValues();
				cvInsertProductOverviewDetails.put("ProductOverviewValue", objProductOverviewDetails.getProductOverviewValue());
				cvInsertProductOverviewDetails.put("ProductName", objProductOverviewDetails.getProductName());
				cvInsertProductOverviewDetails.put("ShortDescription", objProductOverviewDetails.getShortDescription());
				cvInsertProductOverviewDetails.put("DetailDescription", objProductOverviewDetails.getDetailDescription());
				cvInsertProductOverviewDetails.put("Culture", objProductOverviewDetails.getCulture());
				cvInsertProductOverviewDetails.put("IsActive", objProductOverviewDetails.isIsActive());
				cvInsertProductOverviewDetails.put("SmallImageName", objProductOverviewDetails.getSmallImageName());
				cvInsertProductOverviewDetails.put("BigImageName", objProductOverviewDetails.getBigImageName());
				cvInsertProductOverviewDetails.put("CreatedDate", objProductOverviewDetails.getCreatedDate());
				cvInsertProductOverviewDetails.put("UpdatedDate", objProductOverviewDetails.getUpdatedDate());
				cvInsertProductOverviewDetails.put("Revision", objProductOverviewDetails.getRevision());
				cvInsertProductOverviewDetails.put("DeletedDate", objProductOverviewDetails.getDeletedDate());
				cvInsertProductOverviewDetails.put("IsDeleted", objProductOverviewDetails.isIsDeleted());
				cvInsertProductOverviewDetails.put("CreatedBy", objProductOverviewDetails.getCreatedBy());
				cvInsertProductOverviewDetails.put("UpdatedBy", objProductOverviewDetails.getUpdatedBy());
				cvInsertProductOverviewDetails.put("Sequence", objProductOverviewDetails.getSequence());
				Cursor c = dbCon.query(sync_ProductOverviewDetails, null, "Id=" + objProductOverviewDetails.getId(), null, null, null, null);
				if (c.getCount() > 0 && c.moveToFirst()) {
					// Id is put for updates as well. It writes the same value the where clause
					// matched, so the key does not change.
					cvInsertProductOverviewDetails.put("Id", objProductOverviewDetails.getId());
					dbCon.update(sync_ProductOverviewDetails, cvInsertProductOverviewDetails, "Id=" + objProductOverviewDetails.getId(), null);
				} else {
					if (!objProductOverviewDetails.isIsDeleted()) {
						cvInsertProductOverviewDetails.put("Id", objProductOverviewDetails.getId());
						dbCon.insert(sync_ProductOverviewDetails, null, cvInsertProductOverviewDetails);
					}
				}
				c.close();
			}
		} catch (Exception e) {
			Log.e(TAG, "insertProductOverviewDetails : " + e);
			log.error(TAG + ":insertProductOverviewDetails", e);
		} finally {
			if (dbCon != null && dbCon.isOpen()) {
				DatabaseManager.getInstance().closeDatabase();
			}
		}

	}

}
