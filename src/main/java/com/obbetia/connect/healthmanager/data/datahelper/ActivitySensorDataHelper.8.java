package com.obbetia.connect.healthmanager.data.datahelper;

import android.content.ContentValues;
import android.content.Context;
import android.util.Log;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.gardedex.connect.HealthForYou.logger.Logger;
import com.gardedex.connect.HealthForYou.logger.LoggerFactory;
import com.gardedex.connect.HealthForYou.logger.dbmanager.DatabaseManager;
import com.dalnenor.bleapi.ASMeasurement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteStatement;

/**
 * Each method opens the shared database through DatabaseManager and closes it before returning, so
 * calls do not hold a connection between them.
 */
public class ActivitySensorDataHelper {
	private Context context;
	
	/**
	 * These fields are filled by selectActivityInitialValuesByUserId and hold the earliest date
	 * and value range of the last query.
	 */
	private String referenceDate;
	private double minValue;
	private double maxValue;
	
	private static final String TAG;
	private final Logger log = LoggerFactory.getLogger(ActivitySensorDataHelper.class);
	
	private void insertASYearlyAverageOfUser(int userId)
	{
		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
		// One row is copied per non-deleted ASMeasurements row of the user. The Year column
		// receives the measurement date formatted as %Y-%m-%d.
		SQLiteStatement statement = db.compileStatement("Insert into ASYearlyAverages(UserId, Year, NormalDuration, IntensiveDuration, " + 
				"StepsWalked, StepsRun, NormalDistanceKm, IntensiveDistanceKm, NormalDistanceMiles, " + 
				"IntensiveDistanceMiles, CalConsumption) " + 
				"Select UserId, strfTime('%Y-%m-%d', MeasurementDate) AS MeasurementDate," +
				"TotalNormalDuration AS NormalDuration, TotalIntensiveDuration AS IntensiveDuration, " +
				"TotalStepsWalked AS StepsWalked, TotalStepsRun AS StepsRun, TotalNormalDistanceKm AS NormalDistanceKm, " + 
				"TotalIntensiveDistanceKm AS IntensiveDistanceKm, TotalDistanceMiles AS NormalDistanceMiles, " + 
				"TotalIntensiveDistanceMiles AS IntensiveDistanceMiles, DailyCalConsumption AS CalConsumption " + 
				"from ASMeasurements Where UserId = ? And ifnull(IsDeleted,0) = 0 Order by 2, 3");
		statement.bindLong(1, userId);
		statement.executeInsert();

		statement.close();
		DatabaseManager.getInstance().closeDatabase();
	}
	
	public void reCalculateAverages(int userId)
	{
		// All four aggregate tables are cleared for the user before any is rebuilt, so the inserts
		// never add to old aggregate rows.
		deleteASDailyAverageOfUser(userId);
		deleteASWeeklyAverageOfUser(userId);
		deleteASMonthlyAverageOfUser(userId);
		deleteASYearlyAverageOfUser(userId);
		insertASDailyAverageOfUser(userId);
		insertASWeeklyAverageOfUser(userId);
		insertASMonthlyAverageOfUser(userId);
		insertASYearlyAverageOfUser(userId);
	}
	
	public void reCalculateAverages(int userId, String startDate, String endDate)
	{
		// This is the same delete-then-insert order as above, limited to the given date range.
		deleteASDailyAverageOfUser(userId, startDate, endDate);
		deleteASWeeklyAverageOfUser(userId, startDate, endDate);
		deleteASMonthlyAverageOfUser(userId, startDate, endDate);
		deleteASYearlyAverageOfUser(userId, startDate, endDate);
		insertASDailyAverageOfUser(userId, startDate, endDate);
		insertASWeeklyAverageOfUser(userId, startDate, endDate);
		insertASMonthlyAverageOfUser(userId, startDate, endDate);
		insertASYearlyAverageOfUser(userId, startDate, endDate);
	}

	/**
	 * Method to retrieve the Medication records of a measurement detail from the local DB
	 * @param asMeasurementDetailId
	 */
	
	public ArrayList<Medication> getMedicationName(int asMeasurementDetailId)
	{
		ArrayList<Medication> medicationsList = new ArrayList<Medication>();
		
		String sqlQuery = "Select m.MedicationId, m.MedicationName From MeasurementMedicationRef mref," +
				"Medication m where " +
				"m.IsDeleted=0 AND mref.IsDeleted=0 AND " +
				"m.MedicationId=mref.MedicationId and ASMeasurementDetailID="+asMeasurementDetailId;
		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
		
		Cursor cursor = db.rawQuery(sqlQuery, null);
		int mainMedicationCount = cursor.getCount();
		// An empty result returns an empty list, never null.
		if (mainMedicationCount != 0)
		{
			if (cursor.moveToFirst())
			{
				int columnIndex = -1;
				while (!cursor.isAfterLast())
				{
					Medication medication = new Medication();
					
					columnIndex = cursor.getColumnIndex("MedicationId");
					medication.setMedicationId(cursor.getInt(columnIndex));
					columnIndex = cursor.getColumnIndex("MedicationName");
					medication.setMedicationName(cursor.getString(columnIndex));
					
					medicationsList.add(medication);
					
					cursor.moveToNext();
				}
			}
		}
		cursor.close();
		DatabaseManager.getInstance().closeDatabase();
		
		return medicationsList;
	}
	
	
	/**
	 * Method to insert Medication reference record
	 * @return MeasurementMedicationId 
	 */
	
	public int insertMedicationRefRecord(com.obbetia.connect.healthmanager.core.json.Medication medication)
	{
		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
		long measurementMedicationId = 0;
		
		try
		{
			ContentValues values = new ContentValues();
			
			values.put("ASMeasurementDetailID", Integer.valueOf(medication.getASMeasurementDetailID()));
			values.put("MedicationId", Integer.valueOf(medication.getMedicationId()));
			values.put("Source", medication.getSource());
			values.put("UserId", Integer.valueOf(medication.getUserId()));
			values.put("Dose", Double.valueOf(medication.getDose()));
			values.put("DoseUnit", medication.getDoseUnit());
			values.put("HowOftenTaken", medication.getHowOftenTaken());
			values.put("CreatedDate", medication.getCreatedDate());
			values.put("GlobalTime", medication.getGlobalTime());
			values.put("Revision", Integer.valueOf(medication.getRevision()));
			measurementMedicationId = db.insert("MeasurementMedicationRef", null, values);
		}
		catch(Exception e)
		{
			Log.e(TAG, "insertMedicationRefRecord() - " + e);
			log.error("insertMedicationRefRecord() - " + e);
		}
		finally
		{
			// The connection is handed back to DatabaseManager only while still open, so every
			// path pairs one open with one close.
			if(db != null && db.isOpen()) DatabaseManager.getInstance().closeDatabase();
		}
		
		// SQLiteDatabase.insert returns -1 on a failed insert. If an exception is caught, the
		// value stays 0. The long row id is narrowed to int.
		return (int)measurementMedicationId;
	}
	
	
	/**
	 * Method to manage history for the Entered MeasurementMedicationId
	 * @param measurementMedicationId
	 */
	
	public void manageMedicationRefHistory(int measurementMedicationId)
	{
		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
		
		int medicationId = 0, asMeasurementDetailId = 0;
		
		Cursor cursor = db.rawQuery(	"Select * from MeasurementMedicationRef Where MeasurementMedicationId=" +
										measurementMedicationId,
										null);
		
		// replaceAll takes a regex. This pattern has no special characters, so every literal
		// occurrence is renamed, including ones inside longer names.
		String resultJSONedString = CommonDataHelper.getJSONString(context, cursor).replaceAll("MeasurementID", "BPMeasurementId");
		
		cursor.moveToFirst();
		// The ref row must exist, because the cursor is read without checking the result of
		// moveToFirst.
		medicationId = cursor.getInt(cursor.getColumnIndex("MedicationId"));
		
		asMeasurementDetailId = cursor.getInt(cursor.getColumnIndex("ASMeasurementDetailID"));
		
		String createQuery = "Select Source from ASMeasurementDetails Where ASMeasurementDetailID=" +
				asMeasurementDetailId;
		cursor.close();
		cursor = db.rawQuery(createQuery, null);
		cursor.moveToFirst();
		// The record JSON ends with a closing brace. It is cut off, a comma is added, and a new
		// key with backslash-escaped quotes is appended before the brace is restored. For example,
		// ...,"Dose":2} becomes ...,"Dose":2,\"ASMeasurementDetailsRecordSource\":\"X\"}.
		resultJSONedString = resultJSONedString.substring(0, resultJSONedString.length()-1) + ",";
		resultJSONedString = resultJSONedString + "\\\"ASMeasurementDetailsRecordSource\\\":\\\"" + cursor.getString(cursor.getColumnIndex("Source")) + "\\\"}";
		
		createQuery = "Select Source from Medication Where MedicationId=" +
				medicationId;
		
		cursor.close();
		cursor = db.rawQuery(createQuery, null);
		cursor.moveToFirst();
		// The same brace-stripping splice runs a second time, so the medication source lands after
		// the detail source inside one object.
		resultJSONedString = resultJSONedString.substring(0, resultJSONedString.length()-1) + ",";
		resultJSONedString = resultJSONedString + "\\\"MedicationRecordSource\\\":\\\"" + cursor.getString(cursor.getColumnIndex("Source")) + "\\\"}";
		
		ContentValues values = new ContentValues();
		// History rows are queued under Constants.USER_ID rather than the UserId stored on the ref
		// row.
		values.put("UserId", Integer.valueOf(Constants.USER_ID));
		values.put("TableName", "MeasurementMedicationRef");
		values.put("RecordData", resultJSONedString);
		db.insert("SynchronizationQueue", null, values);
		
		cursor.close();
		// close connection
		DatabaseManager.getInstance().closeDatabase();
		
	}
	
	
	/**
	 * Method to manage the history for Delete case of Medication record
	 * @param asMeasurementDetailId
	 */
	
	
	public void deleteMedicationRef(int asMeasurementDetailId)
	{
		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
		
		Cursor cursor = db.query(	"MeasurementMedicationRef",
									new String[]{"MeasurementMedicationId",
									"Source"},
									"ASMeasurementDetailID=? AND IsDeleted=0",
									new String[]{String.valueOf(asMeasurementDetailId)},
									null,
									null,
									null);
		
		if (0 < cursor.getCount())
		{
			String source=null;
			
			cursor.moveToFirst();
			
			source = cursor.getString(cursor.getColumnIndex("Source"));
			
			// The first cursor is closed here only when rows exist. Otherwise it is closed at the
			// end of the method, and by then the variable may hold the second query.
			cursor.close();
			
			// One Date instance is formatted twice. Local time goes to UpdatedDate, and UTC with
			// milliseconds goes to GlobalTime. Because both describe the same instant, the lookup
			// below can find exactly the rows this update stamped.
			Date createdDate = new Date();
			SimpleDateFormat sdfOne = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
			String _createdDate = sdfOne.format(createdDate);
			
			SimpleDateFormat sdfTwo = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.getDefault());
			sdfTwo.setTimeZone(TimeZone.getTimeZone("UTC"));
			String _globalDate = sdfTwo.format(createdDate);
			
			// The stored Source must contain "MMR". If it does not, indexOf returns -1 and
			// substring throws; a null Source throws as well. Only the part from "MMR" onward is
			// kept, prefixed with the app type, version and device id.
			String _source = Constants.APP_TYPE_AND_VERSION + Constants.APP_DEVICE_ID + source.substring(source.indexOf("MMR"), source.length());
			
			ContentValues cv = new ContentValues();
			// The Boolean is stored as 1, which is why the lookup below filters on IsDeleted=1.
			cv.put("IsDeleted", true);
			cv.put("UpdatedDate", _createdDate);
			cv.put("GlobalTime", _globalDate);
			cv.put("UpdatedSource", _source);
			
			// This matches on the detail id alone, so every ref row of the detail gets the same
			// UpdatedSource and GlobalTime.
			db.update(	"MeasurementMedicationRef",
						cv,
						"ASMeasurementDetailID=" + asMeasurementDetailId,
						null);
			
			// Rows touched by the update above are found again by their shared source and
			// timestamp, and each one is queued for synchronization.
			cursor=db.query(	"MeasurementMedicationRef",
								new String[]{"MeasurementMedicationId"},
								"UpdatedSource=? AND IsDeleted=1 AND GlobalTime=?",
								new String[]{_source,_globalDate},
								null,
								null,
								null);
			int columnIndex=-1;
			
			cursor.moveToFirst();
			
			while(!cursor.isAfterLast())
			{
				columnIndex=cursor.getColumnIndex("MeasurementMedicationId");
				int mid=cursor.getInt(columnIndex);
				
				String resultJSONedString = null;
				Cursor c = db.rawQuery(	"Select * from MeasurementMedicationRef Where MeasurementMedicationId=" +
                                        mid,
					    null);
				
				resultJSONedString = CommonDataHelper.getJSONString(context, c).replaceAll("MeasurementID", "BPMeasurementId");
				
				c.moveToFirst();
				int medicationId = c.getInt(c.getColumnIndex("MedicationId"));
				
				int asMeasureId = c.getInt(c.getColumnIndex("ASMeasurementDetailID"));
				
				String createQuery = "Select Source from ASMeasurementDetails Where ASMeasurementDetailId=" +
						asMeasureId;
				c.close();
				Cursor sourceCursor = db.rawQuery(createQuery, null);
				sourceCursor.moveToFirst();
				// This uses the same splice as manageMedicationRefHistory. Each queued row carries
				// both parent sources as extra keys.
				resultJSONedString = resultJSONedString.substring(0, resultJSONedString.length()-1) + ",";
				resultJSONedString = resultJSONedString + "\\\"ASMeasurementDetailsRecordSource\\\":\\\"" + sourceCursor.getString(sourceCursor.getColumnIndex("Source")) + "\\\"}";
				
				// Unlike manageMedicationRefHistory, the medication source here is read only from
				// a non-deleted Medication row.
				createQuery = "Select Source from Medication Where IsDeleted=0 AND MedicationId=" +
						medicationId;
				
				sourceCursor.close();
				sourceCursor = db.rawQuery(createQuery, null);
				sourceCursor.moveToFirst();
				resultJSONedString = resultJSONedString.substring(0, resultJSONedString.length()-1) + ",";
				resultJSONedString = resultJSONedString + "\\\"MedicationRecordSource\\\":\\\"" + sourceCursor.getString(sourceCursor.getColumnIndex("Source")) + "\\\"}";
				
				ContentValues queueValues = new ContentValues();
				queueValues.put("UserId", Integer.valueOf(Constants.USER_ID));
				queueValues.put("TableName", "MeasurementMedicationRef");
				queueValues.put("RecordData", resultJSONedString);
				db.insert("SynchronizationQueue", null, queueValues);
				sourceCursor.close();
				
				cursor.moveToNext();
				
				}

		}
		
		cursor.close();
		
		DatabaseManager.getInstance().closeDatabase();
		
	}

	/**
	 * Method to fetch list of matching records based on graphType from the ASMeasurements table
	 * @param userId
	 * @param graphType
	 */
	public ArrayList<ASMeasurement> selectActivityMeasurementsForPortraitGraphByUserId(int userId, String graphType)
	{
		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
		ArrayList<ASMeasurement> measurements = null;
		
		try
		{
			Cursor cursor;
			String selectQuery = "";
			
			if(graphType.equals("Steps"))
			{
				selectQuery = "Select ASD.MeasurementDate AS MeasurementDate, SUM(ASD.StepRun) + SUM(ASD.StepWalked) AS TotalSteps, SUM(ASD.StepWalked) AS TotalStepsWalked, " +  
					"SUM(ASD.StepRun) AS TotalStepsRun from ASMeasurementDetails ASD, ASMeasurements ASM " +
					"Where ASD.UserId = ? And ifnull(ASM.IsDeleted,0) = 0 And ifnull(ASD.IsDeleted,0) = 0  " +
					"And ifnull(ASD.IncludeInGraph,0) = 1 And ASD.ASMeasurementID = ASM.ASMeasurementID " +
					"Group By ASD.MeasurementDate Order By 1 desc limit 7";
			}
			else if(graphType.equals("Duration"))
			{
				selectQuery = "Select ASD.MeasurementDate AS MeasurementDate, SUM(ASD.IntensiveDuration) + SUM(ASD.NormalDuration) AS TotalDuration, " + 
					"SUM(ASD.IntensiveDuration) AS TotalIntensiveDuration, SUM(ASD.NormalDuration) AS TotalNormalDuration " + 
					"from ASMeasurementDetails ASD, ASMeasurements ASM Where ASD.UserId = ? And ifnull(ASM.IsDeleted,0) = 0 And ifnull(ASD.IsDeleted,0) = 0  " +  
					"And ifnull(ASD.IncludeInGraph,0) = 1 And ASD.ASMeasurementID = ASM.ASMeasurementID " +
					"Group By ASD.MeasurementDate Order By 1 desc limit 7";
			}
			else if(graphType.equals("Distance"))
			{
				// Steps times average stride in cm, divided by 100000, gives km. For example,
				// 10000 steps × 70 cm = 700000 cm = 7 km, and × 0.621371192 that is about 4.35
				// miles.
				selectQuery = "Select ASD.MeasurementDate AS MeasurementDate, (SUM(ASD.StepRun) * avg(ASM.StrideRunCm) / 100000) + " + 
					"(SUM(ASD.StepWalked) * avg(ASM.StrideWalkCm) / 100000) AS TotalDistanceKm, (SUM(ASD.StepRun) * avg(ASM.StrideRunCm) / 100000) AS TotalIntensiveDistanceKm, " +  
					"(SUM(ASD.StepWalked) * avg(ASM.StrideWalkCm) / 100000) AS TotalNormalDistanceKm, ((SUM(ASD.StepRun) * avg(ASM.StrideRunCm) / 100000) + " + 
					"(SUM(ASD.StepWalked) * avg(ASM.StrideWalkCm) / 100000)) * 0.621371192 AS TotalDistanceMiles, " + 
					"((SUM(ASD.StepRun) * avg(ASM.StrideRunCm) / 100000) * 0.621371192) AS TotalIntensiveDistanceMiles, " + 
					"((SUM(ASD.StepWalked) * avg(ASM.StrideWalkCm) / 100000) * 0.621371192) AS TotalNormalDistanceMiles " + 
					"from ASMeasurementDetails ASD, ASMeasurements ASM Where ASD.UserId = ? And ifnull(ASM.IsDeleted,0) = 0 And ifnull(ASD.IsDeleted,0) = 0  " + 
					"And ifnull(ASD.IncludeInGraph,0) = 1 And ASD.ASMeasurementID = ASM.ASMeasurementID " +
					"Group By ASD.MeasurementDate Order By 1 desc limit 7";
			}
			else if(graphType.equals("Calorie"))
			{
				// Rows with null or zero calorie consumption are left out, so the seven newest
				// rows all have a value.
				selectQuery = "select MeasurementDate, DailyCalConsumption from ASMeasurements " +
					"where UserId = ? and ifnull(IsDeleted,0) = 0  And ifNULL(DailyCalConsumption, 0) > 0 " +
					"Order By date(MeasurementDate) desc limit 7";
			}

			cursor = db.rawQuery(selectQuery, new String[] {String.valueOf(Constants.USER_ID)});
			
			measurements = new ArrayList<ASMeasurement>();
			
			if(cursor != null && cursor.getCount() > 0)
			{
				// The query returns the seven newest dates in descending order. Walking from last
				// to first fills the list oldest first.
				cursor.moveToLast();
				while(cursor.isBeforeFirst() == false) 
				{
					ASMeasurement asMeasurement = new ASMeasurement();
					asMeasurement.setMeasurementDate(cursor.getString(0));

					if(graphType.equals("Steps"))
					{
						asMeasurement.setTotalSteps(cursor.getInt(1));
						asMeasurement.setTotalStepsWalked(cursor.getInt(2));
						asMeasurement.setTotalStepsRun(cursor.getInt(3));
					}
					else if(graphType.equals("Duration"))
					{
						asMeasurement.setTotalDuration(cursor.getInt(1));
						asMeasurement.setTotalIntensiveDuration(cursor.getInt(2));
						asMeasurement.setTotalNormalDuration(cursor.getInt(3));
					}
					else if(graphType.equals("Distance"))
					{
						asMeasurement.setTotalDistanceKm(cursor.getFloat(1));
						asMeasurement.setTotalIntensiveDistanceKm(cursor.getFloat(2));
						asMeasurement.setTotalNormalDistanceKm(cursor.getFloat(3));
						
						asMeasurement.setTotalDistanceMiles(cursor.getFloat(4));
						asMeasurement.setTotalIntensiveDistanceMiles(cursor.getFloat(5));
						asMeasurement.setTotalNormalDistanceMiles(cursor.getFloat(6));
					}
					else if(graphType.equals("Calorie"))
					{
						asMeasurement.setDailyCalConsumption(cursor.getFloat(1));
					}
					
					measurements.add(asMeasurement);
					cursor.moveToPrevious();
				}
			}
			cursor.close();
		}
		catch(Exception e)
		{
			e.printStackTrace();
			Log.e(TAG, "selectActivityMeasurementsForPortraitGraphByUserId() - " + e);
			log.error("selectActivityMeasurementsForPortraitGraphByUserId() - " + e);
		}
		finally
		{
			if(db != null && db.isOpen()) DatabaseManager.getInstance().closeDatabase();
		}
		
		return measurements;
	}

	/**
	 * Method to fetch initial values from the various Aggregate tables - based on userId, graphType, graphInterval
	 * @param userId
	 * @param graphType
	 * @param graphInterval
	 */
	public void selectActivityInitialValuesByUserId(int userId, String graphType, int graphInterval)
	{
		try
		{
			SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
			try
			{
				Cursor cursor = null;
				String sqlQuery = "";
				String graphName = "";
				
				/**
				 * Daily Data
				 */
				if(graphInterval == 0 || graphInterval == -1)
				{
					if(graphType.equals("Steps"))
					{
						graphName = "StepsWalked";
					}
					if(graphType.equals("Duration"))
					{
						graphName = "NormalDuration";
					}
					if(graphType.equals("Distance"))
					{
						if(Constants.METRIC_FORMAT.equals(Constants.METRIC))
						{
							graphName = "NormalDistanceKm";
						}
						else
						{
							graphName = "NormalDistanceMiles";
						}
					}
					if(graphType.equals("Calorie"))
					{
						graphName = "CalConsumption";
					}
					
					sqlQuery = "Select date(Min(MeasurementDate)) AS Date, Max(" + graphName + ") MaxValue, Min(" + graphName + ") MinValue From ASDailyAverages where " + 
							"UserId = ? Group By UserId" + 
							" having " + "Date is not null";
				}
				
				/**
				 * Weekly Data
				 */
				if(graphInterval == 1)
				{
					if(graphType.equals("Steps"))
					{
						graphName = "StepsWalked";
					}
					if(graphType.equals("Duration"))
					{
						graphName = "NormalDuration";
					}
					if(graphType.equals("Distance"))
					{
						if(Constants.METRIC_FORMAT.equals(Constants.METRIC))
						{
							graphName = "NormalDistanceKm";
						}
						else
						{
							graphName = "NormalDistanceMiles";
						}
					}
					if(graphType.equals("Calorie"))
					{
						graphName = "CalConsumption";
					}
					
					sqlQuery = "Select Min(WeekStartDate) AS Date, Max(" + graphName + ") MaxValue, Min(" + graphName + ") MinValue From ASWeeklyAverages where " + 
							"UserId = ? Group By UserId" + 
							" having " + "Date is not null";
				}

				/**
				 * Monthly Data
				 */
				if(graphInterval == 2)
				{
					if(graphType.equals("Steps"))
					{
						graphName = "StepsWalked";
					}
					if(graphType.equals("Duration"))
					{
						graphName = "NormalDuration";
					}
					if(graphType.equals("Distance"))
					{
						if(Constants.METRIC_FORMAT.equals(Constants.METRIC))
						{
							graphName = "NormalDistanceKm";
						}
						else
						{
							graphName = "NormalDistanceMiles";
						}
					}
					if(graphType.equals("Calorie"))
					{
						graphName = "CalConsumption";
					}
					
					// Month is zero-padded by taking the last two characters of '00' || Month. For
					// example, 3 gives '003' and then '03', which forms a first-of-month date that
					// date() can parse.
					sqlQuery = "Select Min(date(Year || '-' || substr('00' || Month, -2, 2) || '-01')) AS Date, Max(" + graphName + ") MaxValue, Min(" + graphName + ") MinValue From ASMonthlyAverages where " + 
							"UserId = ? Group By UserId" + 
							" having " + "Date is not null";
				}
				
				/**
				 * Yearly Data
				 */
				if(graphInterval == 3)
				{
					if(graphType.equals("Steps"))
					{
						graphName = "StepsWalked";
					}
					if(graphType.equals("Duration"))
					{
						graphName = "NormalDuration";
					}
					if(graphType.equals("Distance"))
					{
						if(Constants.METRIC_FORMAT.equals(Constants.METRIC))
						{
							graphName = "NormalDistanceKm";
						}
						else
						{
							graphName = "NormalDistanceMiles";
						}
					}
					if(graphType.equals("Calorie"))
					{
						graphName = "CalConsumption";
					}
					
					// Years are turned into first-of-January dates so that Min() compares them as
					// dates.
					sqlQuery = "Select Min(date(YEAR || '-01-01')) AS Date, Max(" + graphName + ") MaxValue, Min(" + graphName + ") MinValue From ASYearlyAverages where " + 
							"UserId = ? Group By UserId" + 
							" having " + "Date is not null";
				}
				
				cursor = db.rawQuery(sqlQuery, new String[] {String.valueOf(userId)});
				
				// Grouping by UserId yields at most one row. With no rows, referenceDate, minValue
				// and maxValue keep their previous values.
				if(cursor != null && cursor.getCount() > 0)
				{
					while(cursor.moveToNext())
					{
						referenceDate = cursor.getString(0);
						// Values are read with getInt, so a fractional distance such as 4.8
						// becomes 4 before it is stored in the double field.
						maxValue = cursor.getInt(1);
						minValue = cursor.getInt(2);
					}
				}
				cursor.close();
			}
			catch(Exception e)
			{
				e.printStackTrace();
				Log.e(TAG, "selectActivityInitialValuesByUserId() - " + e);
				log.error("selectActivityInitialValuesByUserId() - " + e);
			}
			finally
			{
				if(db != null && db.isOpen()) DatabaseManager.getInstance().closeDatabase();
			}
		}
		catch(Throwable thrown)
		{
			throw rethrow$(thrown);
		}
		
	}
}
