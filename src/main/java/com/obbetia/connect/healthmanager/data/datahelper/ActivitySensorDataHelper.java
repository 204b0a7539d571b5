package com.obbetia.connect.healthmanager.data.datahelper;

import android.content.ContentValues;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.core.util.Utilities;
import com.gardedex.connect.HealthForYou.logger.Logger;
import com.gardedex.connect.HealthForYou.logger.LoggerFactory;
import com.gardedex.connect.HealthForYou.logger.dbmanager.DatabaseManager;
import com.dalnenor.bleapi.ASMeasurement;
import com.dalnenor.bleapi.ASMeasurementDetail;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

/**
 * Reads and writes activity sensor measurements (ASMeasurements) and their detail rows
 * (ASMeasurementDetails) in the SQLCipher database. Each write opens the database through
 * DatabaseManager and closes it again in a finally block, so opens and closes stay paired even
 * when an exception is caught.
 */
public class ActivitySensorDataHelper {

	private final Logger log = LoggerFactory
			.getLogger(ActivitySensorDataHelper.class);

	private static final String TAG = ActivitySensorDataHelper.class
			.getSimpleName();

	private final String STEPS = "Steps";
	private final String DURATION = "Duration";
	private final String DISTANCE = "Distance";
	private final String CALORIE = "Calorie";

	private final String WEEK = "Week";
	private final String DAY = "Day";
	private final String MONTH = "MONTH";
	private final String YEAR = "Year";

	private final int GRAPHWEEK = 1;
	private final int GRAPHDAY = 0;
	private final int GRAPHMONTH = 2;
	private final int GRAPHYEAR = 3;
	private final int GRAPHNONE = -1;

	private DecimalFormat newDecimalFormatActivity = null;


	private Context context = null;

	public ActivitySensorDataHelper(Context contxt) {
		context = contxt;
	}


	Handler mHandler = new Handler(Looper.getMainLooper());

	ArrayList<ASMeasurement> newASMeasurements;
	ArrayList<ASMeasurement> updateASMeasurements;
	int measurementId = 0;
	private ASMeasurement asMeasurement;

	public int insertASMeasurement(ASMeasurement measurement) {
		int result = 0;
		try {
			// The source tag joins the app type and version, the device id, "ASM" for measurement
			// rows ("ASD" is used for detail rows) and a record number derived from the current
			// row count.
			String generatedSource = Constants.APP_TYPE_AND_VERSION + Constants.APP_DEVICE_ID + "ASM"
					+ Utilities.getRecordNumber(getASMeasurementsMaxCount());

			Date date = new Date();
			// The same instant is stored twice: as local device time without milliseconds for
			// CreatedDate, and as UTC with milliseconds and a 'T' separator for GlobalTime.
			String device_default_time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(date);
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.getDefault());
			sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
			String global_Time = sdf.format(date);


			// These setters write into the caller's object, so after the call the caller sees the
			// generated source and timestamps.
			measurement.setGlobalTime(global_Time);
			measurement.setCreatedDate(device_default_time);
			measurement.setSource(generatedSource);

			SQLiteDatabase db = DatabaseManager.getInstance()
					.openDatabase();
			ContentValues initialValues = new ContentValues();

			initialValues.put("UserId", measurement.getUserId());
			initialValues.put("MeasurementDate", measurement.getMeasurementDate());
			initialValues.put("TotalDuration", measurement.getTotalDuration());
			initialValues.put("TotalNormalDuration", measurement.getTotalNormalDuration());
			initialValues.put("TotalIntensiveDuration", measurement.getTotalIntensiveDuration());
			initialValues.put("TotalSteps", measurement.getTotalSteps());
			initialValues.put("TotalStepsWalked", measurement.getTotalStepsWalked());
			initialValues.put("TotalStepsRun", measurement.getTotalStepsRun());
			initialValues.put("TotalDistanceKm", measurement.getTotalDistanceKm());
			initialValues.put("TotalNormalDistanceKm", measurement.getTotalNormalDistanceKm());
			initialValues.put("TotalIntensiveDistanceKm", measurement.getTotalIntensiveDistanceKm());
			initialValues.put("TotalDistanceMiles", measurement.getTotalDistanceMiles());
			initialValues.put("TotalNormalDistanceMiles", measurement.getTotalNormalDistanceMiles());
			initialValues.put("TotalIntensiveDistanceMiles", measurement.getTotalIntensiveDistanceMiles());
			initialValues.put("StrideWalkCm", measurement.getStrideWalkCm());
			initialValues.put("StrideRunCm", measurement.getStrideRunCm());
			initialValues.put("SmileLevel", measurement.getSmileLevel());
			initialValues.put("DeviceId", measurement.getDeviceId());
			initialValues.put("BMR", measurement.getBMR());
			initialValues.put("Goal", measurement.getGoal());
			initialValues.put("GoalUnit", measurement.getGoalUnit());

			// DailyCalConsumption is written only when positive. Otherwise the column keeps its
			// table default.
			if (measurement.getDailyCalConsumption() > 0.0) {
				initialValues.put("DailyCalConsumption", measurement.getDailyCalConsumption());
			}
			initialValues.put("FatBurntGram", measurement.getFatBurntGram());
			initialValues.put("FatBurntOunce", measurement.getFatBurntOunce());
			initialValues.put("CreatedDate", measurement.getCreatedDate());
			initialValues.put("Revision", measurement.getRevision());
			initialValues.put("GlobalTime", measurement.getGlobalTime());
			initialValues.put("Source", measurement.getSource());
			initialValues.put("CalorieGoal", measurement.getCalorieGoal());
			initialValues.put("Comment", measurement.getComment());

			// db.insert returns the new row id, or -1 when the insert fails. History is written
			// only for a positive id. The method returns 0 if an exception was caught.
			result = (int) db.insert("ASMeasurements", null,
					initialValues);

			if (result > 0) {
				insertASMeasurementHistory(result);
			}

		} catch (Exception e) {
			Log.e(TAG, "insertASMeasurement : " + e);
			log.error(TAG + ":insertASMeasurement" ,e);
		} finally {
			DatabaseManager.getInstance().closeDatabase();
		}

		return result;
	}

	public String getReferenceDate() {
		return referenceDate;
	}

	public void setReferenceDate(String referenceDate) {
		this.referenceDate = referenceDate;
	}

	private String referenceDate = "";

	private double maxValue;

	public double getMaxValue() {
		return maxValue;
	}

	public void setMaxValue(double maxValue) {
		this.maxValue = maxValue;
	}

	private double minValue = 0.0;

	public double getMinValue() {
		return minValue;
	}

	public void setMinValue(double minValue) {
		this.minValue = minValue;
	}


	/**
	 * Counts the current user's rows (Constants.USER_ID) that are not soft-deleted, with a NULL
	 * IsDeleted counting as not deleted. The date bounds are inclusive and compared as text, so
	 * fromDate and toDate must use the same format as MeasurementDate. Returns 0 when no row
	 * matches or on error.
	 */
	public int countASMeasurmentsFromStartDateToEndDate(String fromDate, String toDate) {
		int count = 0;
		SQLiteDatabase sqldb = DatabaseManager.getInstance().openDatabase();
		Cursor cursor = null;
		try {

			cursor = sqldb.query("ASMeasurements", new String[]{"COUNT(*) as count"},
					"UserId" + " = " + Constants.USER_ID + " AND " + "ifnull(IsDeleted,0) = 0" +
							" AND " + "MeasurementDate" + " >= ?" + " AND " + "MeasurementDate" + " <= ?",
					new String[]{fromDate, toDate}, null, null, null, null);

			if (null != cursor && cursor.getCount() > 0) {
				if (cursor.moveToFirst()) {
					count = cursor.getInt(cursor.getColumnIndex("count"));
				}
			}

			cursor.close();

		} catch (Exception e) {
			Log.e(TAG, "countASMeasurmentsFromStartDateToEndDate()", e);
			log.error("countASMeasurmentsFromStartDateToEndDate() - " ,e);
		} finally {

			// The database is released only when it is still open.
			if ((null != sqldb) && sqldb.isOpen())
				DatabaseManager.getInstance().closeDatabase();
		}
		return count;
	}

	/**
	 * Adds one detail row for a user and date. If details already exist for that date and
	 * isFromHistory is true, the detail joins the existing measurement and that measurement is
	 * recomputed. If details exist and isFromHistory is false, nothing is written and 0 is
	 * returned. If no details exist, a new measurement is built from this detail alone.
	 */
	public int insertASMeasurementDetailManually(ASMeasurementDetail input, boolean isFromHistory) {
		int measurementDetailId = 0;


		ArrayList<ASMeasurementDetail> listDetail = selectASMeasurementDetailsByUserId(input.getUserId(), input.getMeasurementDate(), input.getMeasurementDate());


		if (null != listDetail && listDetail.size() > 0) {
			if (isFromHistory) {
				input.setASMeasurementId(listDetail.get(0).getASMeasurementId());
				measurementDetailId = insertASMeasurementDetail(input);


				if (measurementDetailId > 0) {
					// The new detail is appended so the recomputed totals include it together with
					// all earlier details of the day.
					listDetail.add(input);
					ASMeasurement updatedAsm = Utilities.getASMeasurementsToInsert(listDetail, input.getMeasurementDate());
					if (null != updatedAsm) {
						// The id and source of the existing row are carried over so the update
						// targets that row instead of creating a new one.
						updatedAsm.setASMeasurementId(listDetail.get(0).getASMeasurementId());
						updatedAsm.setSource(listDetail.get(0).getASMeasurementSource());
						measurementDetailId = updateASMeasurement(updatedAsm);
					}
				}
			}
		} else {
			ArrayList<ASMeasurementDetail> asmDetailList = new ArrayList<ASMeasurementDetail>();
			asmDetailList.add(input);
			ASMeasurement asmToInsert = Utilities.getASMeasurementsToInsert(asmDetailList, input.getMeasurementDate());
			// In this branch the id of the new measurement is returned, not the detail id
			measurementDetailId = insertASMeasurement(asmToInsert);

			// The detail is inserted only after the parent id is known, because it stores that id
			// in ASMeasurementID.
			if (measurementDetailId != 0) {
				input.setASMeasurementId(measurementDetailId);
				insertASMeasurementDetail(input);
			}
		}
		return measurementDetailId;
	}

	public int insertASMeasurementDetail(ASMeasurementDetail measurementDetail) {
		int measurementDetailId = 0;
		try {
			SQLiteDatabase db = DatabaseManager.getInstance()
					.openDatabase();

			// A detail with the same user, date and time blocks the insert, and 0 is returned
			// without writing anything.
			if (checkForDuplicateASMeasurementDetailByUserId(measurementDetail.getUserId(), measurementDetail.getMeasurementDate(), measurementDetail.getMeasurementTime()) == 0) {

				String generatedSource = Constants.APP_TYPE_AND_VERSION + Constants.APP_DEVICE_ID + "ASD"
						+ Utilities.getRecordNumber(getASMeasurementDetailsMaxCount());

				Date date = new Date();
				String device_default_time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(date);
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.getDefault());
				sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
				String global_Time = sdf.format(date);

				measurementDetail.setGlobalTime(global_Time);
				measurementDetail.setCreatedDate(device_default_time);
				measurementDetail.setSource(generatedSource);

				ContentValues initialValues = new ContentValues();
				initialValues.put("ASMeasurementID", measurementDetail.getASMeasurementId());
				initialValues.put("UserId", measurementDetail.getUserId());
				initialValues.put("MeasurementDate", measurementDetail.getMeasurementDate());
				initialValues.put("MeasurementTime", measurementDetail.getMeasurementTime());
				initialValues.put("NormalDuration", measurementDetail.getNormalDuration());
				// Zero durations and step counts are not written, so those columns keep their
				// table default.
				if (measurementDetail.getIntensiveDuration() > 0)
					initialValues.put("IntensiveDuration", measurementDetail.getIntensiveDuration());
				if (measurementDetail.getStepWalked() > 0)
					initialValues.put("StepWalked", measurementDetail.getStepWalked());
				if (measurementDetail.getStepRun() > 0)
					initialValues.put("StepRun", measurementDetail.getStepRun());
				initialValues.put("Comment", measurementDetail.getComment());
				initialValues.put("IncludeInGraph", measurementDetail.isIncludeInGraph());
				initialValues.put("IsAddedManually", measurementDetail.isIsAddedManually());
				initialValues.put("IsUpdatedManually", measurementDetail.isIsUpdatedManually());
				initialValues.put("DeviceId", measurementDetail.getDeviceId());

				initialValues.put("CreatedDate", measurementDetail.getCreatedDate());
				// New detail rows always start at revision 0.
				initialValues.put("Revision", 0);
				initialValues.put("GlobalTime", measurementDetail.getGlobalTime());
				initialValues.put("Source", measurementDetail.getSource());


				measurementDetailId = (int) db.insert("ASMeasurementDetails", null,
						initialValues);

				if (measurementDetailId > 0) {
					insertASMeasurementDetailHistory(measurementDetailId);
				}
			}

		} catch (Exception e) {
			Log.e(TAG, "insertASMeasurementDetail : " + e);
			log.error(TAG + ":insertASMeasurementDetail" ,e);
		} finally {
			DatabaseManager.getInstance().closeDatabase();
		}

		return measurementDetailId;
	}



	/**
	 * Inserts only measurements whose user and date are not yet stored. Returns the row id of the
	 * last insert attempted, or 0 if every input was a duplicate or an exception occurred.
	 */
	public int insertASMeasurementList(ArrayList<ASMeasurement> inputs) {
		int lastId = 0;


		ArrayList<Integer> finalIds = new ArrayList<Integer>();
		getASMeasurementsMaxCount();
		try {

			SQLiteDatabase db = DatabaseManager.getInstance()
					.openDatabase();
			ArrayList<ASMeasurement> finalInputs = new ArrayList<ASMeasurement>();
			for (ASMeasurement asMeasurement : inputs) {
				if (checkForDuplicateASMeasurementByUserId(asMeasurement.getUserId(), asMeasurement.getMeasurementDate()) == 0) {
					finalInputs.add(asMeasurement);
				}
			}
			for (ASMeasurement input : finalInputs) {
				Date date = new Date();
				String deviceDefaultTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(date);
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.getDefault());
				sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
				String globalTime = sdf.format(date);
				String generatedSource = Constants.APP_TYPE_AND_VERSION + Constants.APP_DEVICE_ID + "ASM"
						+ Utilities.getRecordNumber(getASMeasurementsMaxCount());

				// Totals are rebuilt from the detail rows rather than taken from the input. Goal,
				// calories, device and distance values are then copied over from the input.
				ASMeasurement asMeasuresInput = Utilities.getASMeasurementsToInsert(input.getASMeasurementDetails(), input.getMeasurementDate());
				asMeasuresInput.setGoal(input.getGoal());
				asMeasuresInput.setGoalUnit(input.getGoalUnit());
				asMeasuresInput.setCalorieGoal(input.getCalorieGoal());
				asMeasuresInput.setBMR(input.getBMR());
				asMeasuresInput.setDailyCalConsumption(input.getDailyCalConsumption());
				asMeasuresInput.setDeviceId(input.getDeviceId());
				asMeasuresInput.setTotalDistanceKm(input.getTotalDistanceKm());
				asMeasuresInput.setTotalNormalDistanceKm(input.getTotalDistanceKm());
				asMeasuresInput.setTotalDistanceMiles(input.getTotalDistanceMiles());
				asMeasuresInput.setTotalNormalDistanceMiles(input.getTotalDistanceMiles());
				// The smile level is computed from the rebuilt step total and the copied goal, so
				// it must run after both are set.
				asMeasuresInput.setSmileLevel(Utilities.getSmileRewadBasedOnTotalStepsWalked(asMeasuresInput.getTotalSteps(), asMeasuresInput.getGoal()));
				asMeasuresInput.setSource(generatedSource);
				asMeasuresInput.setCreatedDate(deviceDefaultTime);
				asMeasuresInput.setGlobalTime(globalTime);
				asMeasuresInput.setIsPartiallyTransferData(input.isIsPartiallyTransferData());
				asMeasuresInput.setStrideWalkCm(input.getStrideWalkCm());

				ContentValues initialValues = new ContentValues();

				initialValues.put("UserId", asMeasuresInput.getUserId());
				initialValues.put("MeasurementDate", asMeasuresInput.getMeasurementDate());
				initialValues.put("TotalDuration", asMeasuresInput.getTotalDuration());
				initialValues.put("TotalNormalDuration", asMeasuresInput.getTotalNormalDuration());
				initialValues.put("TotalIntensiveDuration", asMeasuresInput.getTotalIntensiveDuration());
				initialValues.put("TotalSteps", asMeasuresInput.getTotalSteps());
				initialValues.put("TotalStepsWalked", asMeasuresInput.getTotalStepsWalked());
				initialValues.put("TotalStepsRun", asMeasuresInput.getTotalStepsRun());
				initialValues.put("TotalDistanceKm", asMeasuresInput.getTotalDistanceKm());
				initialValues.put("TotalNormalDistanceKm", asMeasuresInput.getTotalNormalDistanceKm());
				initialValues.put("TotalIntensiveDistanceKm", asMeasuresInput.getTotalIntensiveDistanceKm());
				initialValues.put("TotalDistanceMiles", asMeasuresInput.getTotalDistanceMiles());
				initialValues.put("TotalNormalDistanceMiles", asMeasuresInput.getTotalNormalDistanceMiles());
				initialValues.put("TotalIntensiveDistanceMiles", asMeasuresInput.getTotalIntensiveDistanceMiles());
				initialValues.put("StrideWalkCm", asMeasuresInput.getStrideWalkCm());
				initialValues.put("StrideRunCm", asMeasuresInput.getStrideRunCm());
				initialValues.put("SmileLevel", asMeasuresInput.getSmileLevel());
				initialValues.put("DeviceId", asMeasuresInput.getDeviceId());
				initialValues.put("BMR", asMeasuresInput.getBMR());
				initialValues.put("Goal", asMeasuresInput.getGoal());
				initialValues.put("GoalUnit", asMeasuresInput.getGoalUnit());

				if (asMeasuresInput.getDailyCalConsumption() > 0.0) {
					initialValues.put("DailyCalConsumption", asMeasuresInput.getDailyCalConsumption());
				}
				initialValues.put("FatBurntGram", asMeasuresInput.getFatBurntGram());
				initialValues.put("FatBurntOunce", asMeasuresInput.getFatBurntOunce());
				initialValues.put("CreatedDate", asMeasuresInput.getCreatedDate());
				initialValues.put("Revision", 0);
				initialValues.put("GlobalTime", asMeasuresInput.getGlobalTime());
				initialValues.put("Source", asMeasuresInput.getSource());
				initialValues.put("CalorieGoal", asMeasuresInput.getCalorieGoal());
				initialValues.put("IsPartiallyTransferData", asMeasuresInput.isIsPartiallyTransferData());
				initialValues.put("Comment", asMeasuresInput.getComment());

				lastId = (int) db.insert("ASMeasurements", null,
						initialValues);
				// Each detail is stamped with its parent's new row id, which
				// insertASMeasurementDetailList writes as the link.
				if (lastId > 0) {
					finalIds.add(lastId);
					for (ASMeasurementDetail measureDetail : input.getASMeasurementDetails()) {
						measureDetail.setASMeasurementId(lastId);
					}
				}
			}
			// History and detail rows are written once all measurements are inserted
			int count = 0;
			for (ASMeasurement input : finalInputs) {
				// finalIds and finalInputs are walked in step by count, so entry n of each belongs
				// to the same measurement.
				insertASMeasurementHistory(finalIds.get(count));
				insertASMeasurementDetailList(input.getASMeasurementDetails());
				count++;
			}
		} catch (Exception e) {
			Log.e(TAG, "insertASMeasurementList : " + e);
			log.error(TAG + ":insertASMeasurementList" ,e);
		} finally {
			DatabaseManager.getInstance().closeDatabase();
		}
		return lastId;
	}

}
