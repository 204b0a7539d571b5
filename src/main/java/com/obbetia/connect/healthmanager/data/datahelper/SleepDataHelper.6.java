package com.obbetia.connect.healthmanager.data.datahelper;

import android.content.ContentValues;
import android.content.Context;
import android.util.Log;

import com.obbetia.connect.healthmanager.core.json.SleepAverage;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.core.util.GraphUtilities;
import com.gardedex.connect.HealthForYou.logger.Logger;
import com.gardedex.connect.HealthForYou.logger.LoggerFactory;
import com.gardedex.connect.HealthForYou.logger.dbmanager.DatabaseManager;
import com.dalnenor.bleapi.SleepMeasurements;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

public class SleepDataHelper {

	private static final String TAG;
	private final Logger log = LoggerFactory.getLogger("api_log");

    private Context context;
    private String referenceDate;
    private double maxValue, minValue;

    /**
     * Soft-deletes the medication refs of one sleep record and queues each changed row, with its
     * sleep and medication sources, in SynchronizationQueue.
     */
    public void deleteMedicationRef(int sleepMasterId) {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        // Get MedicationRef data by SleepMasterId
        Cursor updateRefIds = db.query("MeasurementMedicationRef", new String[]{
                        "MeasurementMedicationId",
                        "Source"}, "SleepMasterId=? AND IsDeleted=0",
                new String[]{String.valueOf(sleepMasterId)}, null, null, null);
        if (updateRefIds.getCount() > 0) {
            updateRefIds.moveToFirst();
            String Source = updateRefIds.getString(updateRefIds.getColumnIndex("Source"));
            // Only the first active row's Source is read; its suffix is reused as UpdatedSource
            // for every row updated below.
            updateRefIds.close();
            Date dtm = new Date();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            String updatedDate = sdf.format(dtm);
            SimpleDateFormat sdfGlobalTime = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.getDefault());
            sdfGlobalTime.setTimeZone(TimeZone.getTimeZone("UTC"));
            String UTCTime = sdfGlobalTime.format(dtm);
            // The part of Source from "MMR" onward is kept and prefixed with this app and device,
            // so the record keeps its suffix but shows this device as the updater.
            String sourceToBeUpdated = Constants.APP_TYPE_AND_VERSION + Constants.APP_DEVICE_ID
                    + Source.substring(Source.indexOf("MMR"), Source.length());
            ContentValues values = new ContentValues();
            values.put("IsDeleted", true);
            values.put("UpdatedDate", updatedDate);
            values.put("GlobalTime", UTCTime);
            values.put("UpdatedSource", sourceToBeUpdated);
            // Marks every ref row of this SleepMasterId as deleted, including rows already
            // deleted.
            db.update("MeasurementMedicationRef", values, "SleepMasterId=" + sleepMasterId, null);
            // The update returns no ids, so the touched rows are found again by the source and the
            // millisecond UTC timestamp written just above.
            updateRefIds = db.query("MeasurementMedicationRef", new String[]{
                            "MeasurementMedicationId"}, "UpdatedSource=? AND IsDeleted=1 AND GlobalTime=?",
                    new String[]{sourceToBeUpdated, UTCTime}, null, null, null);
            updateRefIds.moveToFirst();
            while (!updateRefIds.isAfterLast()) {
                Cursor tmpRef = db.rawQuery("Select * from MeasurementMedicationRef Where MeasurementMedicationId="
                        + updateRefIds.getInt(updateRefIds.getColumnIndex("MeasurementMedicationId")), null);
                String refJson = CommonDataHelper.getJSONString(context, tmpRef);
                // replaceAll takes a regex; this pattern has no metacharacters, so every literal
                // "MeasurementID" key is renamed.
                refJson = refJson.replaceAll("MeasurementID", "BPMeasurementId");
                tmpRef.moveToFirst();
                int medId = tmpRef.getInt(tmpRef.getColumnIndex("MedicationId"));
                String measureRefSourceQuery = "Select Source from SleepMaster Where SleepMasterId="
                        + tmpRef.getInt(tmpRef.getColumnIndex("SleepMasterId"));
                tmpRef.close();
                tmpRef = db.rawQuery(measureRefSourceQuery, null);
                tmpRef.moveToFirst();
                // refJson must end with its closing brace: the last character is cut, a comma
                // added, and the field appended with its own closing brace. The quotes are written
                // escaped (\") to match the escaped form of the queued string, so "{...}" becomes
                // "{...,\"SleepMasterRecordSource\":\"<source>\"}".
                refJson = refJson.substring(0, (refJson.length() - 1)) + ",";
                refJson += "\\\"SleepMasterRecordSource\\\":\\\""
                        + tmpRef.getString(tmpRef.getColumnIndex("Source")) + "\\\"}";

                String medicationSource = "Select Source from Medication Where IsDeleted=0 AND MedicationId=" + medId;
                tmpRef.close();
                tmpRef = db.rawQuery(medicationSource, null);
                tmpRef.moveToFirst();
                // Same splice as above, so SleepMasterRecordSource comes first and
                // MedicationRecordSource is appended after it.
                refJson = refJson.substring(0, (refJson.length() - 1)) + ",";
                refJson += "\\\"MedicationRecordSource\\\":\\\""
                        + tmpRef.getString(tmpRef.getColumnIndex("Source")) + "\\\"}";
                tmpRef.close();
                ContentValues syncMedicationRefValues = new ContentValues();
                syncMedicationRefValues.put("UserId", Constants.USER_ID);
                syncMedicationRefValues.put("TableName", "MeasurementMedicationRef");
                syncMedicationRefValues.put("RecordData", refJson);
                db.insert("SynchronizationQueue", null, syncMedicationRefValues);
                updateRefIds.moveToNext();
            }
        }
        // updateRefIds is reassigned inside the branch, so this closes the second cursor, or the
        // first one when no active rows were found.
        updateRefIds.close();
        DatabaseManager.getInstance().closeDatabase();
    }

    /**
     * Returns an empty list when no ref or medication is active for the record, since both sides
     * must have IsDeleted=0.
     */
    public ArrayList<Medication> getMedicationName(int sleepMasterId) {
        Medication medication;
        ArrayList<Medication> medicationArrayList = new ArrayList<Medication>();
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        String selectRefQuery = "Select m.MedicationId, m.MedicationName"
                + " From MeasurementMedicationRef mref,Medication m where "
                + "m.IsDeleted=0 AND mref.IsDeleted=0 AND "
                + "m.MedicationId=mref.MedicationId and SleepMasterId=" + sleepMasterId;
        Cursor tmpRef = db.rawQuery(selectRefQuery, null);
        if (tmpRef.getCount() != 0) {
            if (tmpRef.moveToFirst()) {
                while (!tmpRef.isAfterLast()) {
                    medication = new Medication();
                    medication.setMedicationId(tmpRef.getInt(tmpRef.getColumnIndex("MedicationId")));
                    medication.setMedicationName(tmpRef.getString(tmpRef.getColumnIndex("MedicationName")));
                    medicationArrayList.add(medication);
                    tmpRef.moveToNext();
                }
            }
        }
        tmpRef.close();
        DatabaseManager.getInstance().closeDatabase();
        return medicationArrayList;
    }

    /**
     * Queues one ref row for sync. The medication source is read without an IsDeleted filter, so a
     * deleted medication still supplies its Source.
     */
    public void manageMedicationRefHistory(int id) {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        Cursor tmpRef = db.rawQuery("Select * from MeasurementMedicationRef Where MeasurementMedicationId=" + id, null);
        String refJson = CommonDataHelper.getJSONString(context, tmpRef);
        refJson = refJson.replaceAll("MeasurementID", "BPMeasurementId");
        tmpRef.moveToFirst();
        int medId = tmpRef.getInt(tmpRef.getColumnIndex("MedicationId"));
        String measureRefSourceQuery = "Select Source from SleepMaster Where SleepMasterId="
                + tmpRef.getInt(tmpRef.getColumnIndex("SleepMasterId"));
        tmpRef.close();
        tmpRef = db.rawQuery(measureRefSourceQuery, null);
        tmpRef.moveToFirst();
        refJson = refJson.substring(0, (refJson.length() - 1)) + ",";
        refJson += "\\\"SleepMasterRecordSource\\\":\\\""
                + tmpRef.getString(tmpRef.getColumnIndex("Source")) + "\\\"}";

        String medicationSource = "Select Source from Medication Where MedicationId=" + medId;
        tmpRef.close();
        tmpRef = db.rawQuery(medicationSource, null);
        tmpRef.moveToFirst();
        refJson = refJson.substring(0, (refJson.length() - 1)) + ",";
        refJson += "\\\"MedicationRecordSource\\\":\\\""
                + tmpRef.getString(tmpRef.getColumnIndex("Source")) + "\\\"}";
        ContentValues syncMedicationRefValues = new ContentValues();
        syncMedicationRefValues.put("UserId", Constants.USER_ID);
        syncMedicationRefValues.put("TableName", "MeasurementMedicationRef");
        syncMedicationRefValues.put("RecordData", refJson);
        db.insert("SynchronizationQueue", null, syncMedicationRefValues);
        tmpRef.close();
        DatabaseManager.getInstance().closeDatabase();
    }

	public ArrayList<SleepMeasurements> selectSleepMeasurementsForPortraitGraphByUserId(int userId) {
		SleepMeasurements sleepMeasures;
		ArrayList<SleepMeasurements> al = null;
		SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
		try {
			String[] columns = { "Date", "DeepSleep", "LightSleep", "VeryLightSleep", "Awake" };
			Cursor cursor = database.query("SleepMaster", columns,
					"UserId=? AND ifNull(IncludeInGraph,0) = 1 AND ifnull(IsDeleted,0) = 0", new String[] { String.valueOf(Constants.USER_ID) },
					null, null, "date(Date) DESC", "7");
			al = new ArrayList<SleepMeasurements>();
			if (cursor != null) {
				int count = cursor.getCount();
				if (count > 0) {
					// The query returns the 7 newest days, newest first; walking from the last row
					// back gives a list in oldest-to-newest order.
					cursor.moveToLast();
					while (!cursor.isBeforeFirst()) {
						sleepMeasures = new SleepMeasurements();
						sleepMeasures.setDate(cursor.getString(cursor.getColumnIndex(columns[0])));
						sleepMeasures.setDeepSleep(cursor.getInt(cursor.getColumnIndex(columns[1])));
						sleepMeasures.setLightSleep(cursor.getInt(cursor.getColumnIndex(columns[2])));
						sleepMeasures.setVeryLightSleep(cursor.getInt(cursor.getColumnIndex(columns[3])));
						sleepMeasures.setAwake(cursor.getInt(cursor.getColumnIndex(columns[4])));
						al.add(sleepMeasures);
						cursor.moveToPrevious();
					}
				}
			}
			cursor.close();
		} catch (Exception e) {
			Log.e(TAG, "selectSleepMeasurementsForPortraitGraphByUserId() - " + e);
			log.error("selectSleepMeasurementsForPortraitGraphByUserId() - " + e);
		} finally {
			if (database != null && database.isOpen()) {
				DatabaseManager.getInstance().closeDatabase();
			}
		}
		return al;
	}

	/**
	 * Stores the earliest date and the overall max/min into referenceDate, maxValue and minValue
	 * instead of returning them. viewType 0 or -1 is daily, 1 weekly, 2 monthly, 3 yearly.
	 */
	public void selectSleepInitialValuesByUserId(int userId, int viewType, int timeFrame) {
		SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();

		// Get Sleep measurements graph data
		try {
			String table = "", datediff = "", query = "";
			if (viewType == 0 || viewType == -1) {
				table = "SleepMaster";
				datediff = "date(Min(Date)) AS Date";
				query = " where UserId = ? AND ifnull(IsDeleted,0) = 0 Group By UserId having Date is not null";
			} else
				query = " where UserId = ? Group By UserId having Date is not null";
			if (viewType == 1) {
				table = "SleepWeeklyAverages";
				datediff = "Min(WeekStartDate) AS Date";
				query = " where UserId = ? Group By UserId having Date is not null";
			}
			if (viewType == 2) {
				table = "SleepMonthlyAverages";
				// substr('00' || Month, -2, 2) pads the month to two digits: Month 3 gives '003',
				// then '03'.
				datediff = "Min(date(Year || '-' || substr('00' || Month, -2, 2) || '-01')) AS Date";
				query = " where UserId = ? Group By UserId having Date is not null";
			}
			if (viewType == 3) {
				table = "SleepYearlyAverages";
				datediff = "Min(date(YEAR || '-01-01')) AS Date";
			}
			// The inner Max/Min are aggregates per column; the outer multi-argument Max/Min pick
			// across the four columns, giving one overall extreme.
			Cursor cursor = database
					.rawQuery(
							"Select " + datediff + ", Max(Max(DeepSleep), Max(LightSleep), Max(Awake), Max(VeryLightSleep)) MaxValue"
									+ ", Min(Min(DeepSleep), Min(LightSleep), Min(Awake), Min(VeryLightSleep)) MinValue"
									+ " From " + table + query,
							new String[] { String.valueOf(userId) });
			if (cursor != null) {
				int count = cursor.getCount();
				if (count > 0) {
					// Grouping by UserId yields at most one row, so the fields hold that row's
					// values.
					while (cursor.moveToNext()) {
						referenceDate = cursor.getString(cursor.getColumnIndex(cursor.getColumnName(0)));
						maxValue = (double) cursor.getInt(cursor.getColumnIndex(cursor.getColumnName(1)));
						minValue = (double) cursor.getInt(cursor.getColumnIndex(cursor.getColumnName(2)));
					}
				}
			}
			cursor.close();
		} catch (Exception e) {
			Log.e(TAG, "selectSleepInitialValuesByUserId() - " + e);
			log.error("selectSleepInitialValuesByUserId() - " + e);
		} finally {
			if (database != null && database.isOpen()) {
				DatabaseManager.getInstance().closeDatabase();
			}
		}
	}

	public ArrayList<SleepAverage> selectSleepMeasurementsForLandscapeGraphByUserId(int userId, int viewType,
			int timeFrame, Date referenceDate) {
		SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
		ArrayList<SleepAverage> al = null;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
		// Get Sleep measurements graph data
		try {
			String datediff = "", table = "", query = "";
			if (viewType == 0 || viewType == -1) {
				// Datediff is whole days from the reference date, truncated by integer division;
				// earlier rows give negative values.
				datediff = "date(Date), (strfTime('%%s',date(Date)) - strfTime('%%s','"
						+ sdf.format(referenceDate)
						+ "'))/(24*60*60) Datediff";
				query = "UserId=? AND ifnull(IsDeleted,0) = 0"
						+ " AND Date >= (SELECT date('now', 'start of year', '-3 year'))";

				table = "SleepMaster";
			}
			if (viewType == 1) {
				datediff = "date(WeekStartDate) as Date, (strfTime('%%s',WeekStartDate) - strfTime('%%s','"
						+ sdf.format(referenceDate) + "'))/(7*24*60*60) Datediff";

				// Only rows from the start of the year three years back onward are read.
				query = "UserId=? AND WeekStartDate >= (SELECT date('now', 'start of year', '-3 year'))";
				table = "SleepWeeklyAverages";
			}
			if (viewType == 2) {
				datediff = "date(Year || '-' || substr('00' || Month, -2, 2) || '-01') AS Date"
						+ ", ((Year * 12) + Month) - (strftime( '%%Y', '" + sdf.format(referenceDate) + "') "
						+ "* 12 + strftime('%%m','" + sdf.format(referenceDate) + "')) DateDiff";

				query = "UserId=? AND date(Year || '-' || substr('00' || Month, -2, 2) || '-01')"
						+ " >= (SELECT date('now', 'start of year', '-3 year'))";

				table = "SleepMonthlyAverages";
			}
			if (viewType == 3) {
				datediff = "date(YEAR || '-01-01') as Date, Year - strfTime('%%Y','" + sdf.format(referenceDate)
						+ "') Datediff";

				query = "UserId=? AND date(YEAR || '-01-01') >= (SELECT date('now', 'start of year', '-3 year'))";

				table = "SleepYearlyAverages";
			}

			// The datediff entry expands to two result columns (Date and Datediff), so six columns
			// come back and the sleep values start at index 2.
			Cursor cursor = database.query(table,
					new String[] { datediff, "DeepSleep", "LightSleep", "Awake", "VeryLightSleep" }, query,
					new String[] { String.valueOf(userId) }, null, null, "date(Date) DESC");
			al = new ArrayList<SleepAverage>();
			if (cursor != null) {
				int count = cursor.getCount();
				if (count > 0) {
					while (cursor.moveToNext()) {
						SleepAverage sa = new SleepAverage();
						sa.setDate(cursor.getString(0));
						sa.setDiffFromStartDate(cursor.getInt(1));
						sa.setDeepSleep(cursor.getInt(2));
						sa.setLightSleep(cursor.getInt(3));
						sa.setAwake(cursor.getInt(4));
						sa.setVeryLightSleep(cursor.getInt(5));
						al.add(sa);
					}
				}
			}
			cursor.close();
		} catch (Exception e) {
			Log.e(TAG, "selectSleepMeasurementsForLandscapeGraphByUserId() - " + e);
			log.error("selectSleepMeasurementsForLandscapeGraphByUserId() - " + e);
		} finally {
			if (database != null && database.isOpen()) {
				DatabaseManager.getInstance().closeDatabase();
			}
		}
		return al;
	}

	/**
	 * Returns differenceDate unchanged when no qualifying record exists or the date cannot be
	 * parsed. Only device-recorded, non-manual, graph-included rows count.
	 */
	public int selectLastSleepMeasurementsFordataTransferByUserId(int userId, int differenceDate) {
		SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
		try {
			String[] columns = { "Date" };
			Cursor cursor = database.query("SleepMaster", columns, "UserId=?"
					+ " AND ifNull(IncludeInGraph,0) = 1"
					+ " AND ifnull(IsDeleted,0) = 0"
					+ " AND DeviceId > 0"
					+ " AND ifnull(IsAddedManually,0) = 0",
					new String[] { String.valueOf(userId) }, null, null,
					"date(Date) DESC", "1");

			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

			Calendar calendar = Calendar.getInstance();
			calendar.setTime(new Date());

			// Truncating today to midnight makes the day count depend on calendar days, not the
			// time of day.
			calendar.set(Calendar.HOUR_OF_DAY, 0);
			calendar.set(Calendar.MINUTE, 0);
			calendar.set(Calendar.SECOND, 0);

			Date today = calendar.getTime();

			if (cursor != null) {
				int count = cursor.getCount();
				if (count > 0 && cursor.moveToFirst()) {
					SleepMeasurements sleepMeasures = new SleepMeasurements();
					sleepMeasures.setDate(cursor.getString(cursor.getColumnIndex(columns[0])));
					int diffInDays = GraphUtilities.getDaysBetweenTwoDates(sdf.parse(sleepMeasures.getDate()), today);
					// A last record 3 days back gives (3+1)*144 = 576; a record from today gives
					// (0+2)*144 = 288.
					if (diffInDays != 0) {
						diffInDays = diffInDays + 1;
						differenceDate = diffInDays * 144;
					} else
						differenceDate = (diffInDays + 2) * 144;
				}
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, "selectLastSleepMeasurementsFordataTransferByUserId() - " + e);
			log.error("selectLastSleepMeasurementsFordataTransferByUserId() - " + e);
		} finally {
			if (database != null && database.isOpen()) {
				DatabaseManager.getInstance().closeDatabase();
			}
		}
		return differenceDate;
	}

	/**
	 * Same day-count computation as selectLastSleepMeasurementsFordataTransferByUserId, restricted
	 * to DeviceId 5 and to rows flagged IsPartiallyTransferData.
	 */
	public int selectHCLastSleepMeasurementsFordataTransferByUserId(int userId, int differenceDate) {
		SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
		try {
			String[] columns = { "Date" };
			Cursor cursor = database.query("SleepMaster", columns, "UserId=?"
					+ " AND ifNull(IncludeInGraph,0) = 1"
					+ " AND ifnull(IsDeleted,0) = 0"
					+ " AND DeviceId = 5"
					+ " AND ifnull(IsAddedManually,0) = 0 OR ifnull(IsPartiallyTransferData,0) = 1",
					new String[] { String.valueOf(userId) }, null, null,
					"date(Date) DESC", "1");

			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

			Calendar calendar = Calendar.getInstance();
			calendar.setTime(new Date());

			calendar.set(Calendar.HOUR_OF_DAY, 0);
			calendar.set(Calendar.MINUTE, 0);
			calendar.set(Calendar.SECOND, 0);

			Date today = calendar.getTime();

			if (cursor != null) {
				int count = cursor.getCount();
				if (count > 0 && cursor.moveToFirst()) {
					SleepMeasurements sleepMeasures = new SleepMeasurements();
					sleepMeasures.setDate(cursor.getString(cursor.getColumnIndex(columns[0])));
					int diffInDays = GraphUtilities.getDaysBetweenTwoDates(sdf.parse(sleepMeasures.getDate()), today);
					if (diffInDays != 0) {
						diffInDays = diffInDays + 1;
						differenceDate = diffInDays * 144;
					} else
						differenceDate = (diffInDays + 2) * 144;
				}
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, "selectHCLastSleepMeasurementsFordataTransferByUserId() - " + e);
			log.error("selectHCLastSleepMeasurementsFordataTransferByUserId() - " + e);
		} finally {
			if (database != null && database.isOpen()) {
				DatabaseManager.getInstance().closeDatabase();
			}
		}
		return differenceDate;
	}

}
