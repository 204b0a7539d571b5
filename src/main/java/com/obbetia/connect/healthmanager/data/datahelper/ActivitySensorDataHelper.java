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
import java.util.Calendar;
import net.sqlcipher.database.SQLiteStatement;
import com.obbetia.connect.healthmanager.core.json.ActivitySensorAverage;
import com.obbetia.connect.healthmanager.core.util.Enumeration;
import com.obbetia.connect.healthmanager.core.util.GraphUtilities;
import android.annotation.SuppressLint;
import java.text.ParseException;

/**
 * Reads and writes activity sensor measurements (ASMeasurements) and their detail rows
 * (ASMeasurementDetails) in the SQLCipher database. Each write opens the database through
 * DatabaseManager and closes it again in a finally block, so opens and closes stay paired even
 * when an exception is caught.
 */
public class ActivitySensorDataHelper {

    /** Logger instance. */
	private final Logger log = LoggerFactory
			.getLogger(ActivitySensorDataHelper.class);

    /** Tag for log messages. */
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

	
	/**
	 * These fields are filled by selectActivityInitialValuesByUserId and hold the earliest date
	 * and value range of the last query.
	 */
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

    /**
     * Inserts the given details, skipping those the duplicate check reports as already stored.
     * Each inserted row is stamped with creation time, global time and source, and a sync history
     * record is queued for it. Any exception stops the loop, but rows already inserted stay.
     */
    public int insertASMeasurementDetailList(ArrayList<ASMeasurementDetail> asMeasurementDetailList) {
        getASMeasurementDetailsMaxCount();
        int insertedRecordId = 0;

        try {
            SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();

            ArrayList<ASMeasurementDetail> filteredASMeasurementDetailList = new ArrayList<>();

            for (ASMeasurementDetail asMeasurementDetail : asMeasurementDetailList) {
                // Entries are checked against stored rows only, and all checks run before any
                // insert. Two entries in the same list with the same user, date and time therefore
                // both pass. Only entries for which the check returns 0 are kept.
                if (checkForDuplicateASMeasurementDetailByUserId(asMeasurementDetail.getUserId(), asMeasurementDetail.getMeasurementDate(), asMeasurementDetail.getMeasurementTime()) == 0) {
                    filteredASMeasurementDetailList.add(asMeasurementDetail);
                }
            }

            for (ASMeasurementDetail asMeasurementDetail : filteredASMeasurementDetailList) {
                Date currentDate = new Date();
                // CreatedDate uses the device time zone without milliseconds. GlobalTime records
                // the same instant in UTC with milliseconds and a 'T' separator. For example,
                // 14:30:00 local at UTC+2 becomes 12:30:00.000 in GlobalTime.
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                String createdDate = simpleDateFormat.format(currentDate);
                SimpleDateFormat globalFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.getDefault());
                globalFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                String globalTime = globalFormat.format(currentDate);
                // The count is read again for every row, after the previous row's insert and
                // history step. Each row's source is built from the app type and version, the
                // device id, the marker "ASD" and a record number derived from that count.
                String source = Constants.APP_TYPE_AND_VERSION + Constants.APP_DEVICE_ID + "ASD" + Utilities.getRecordNumber(getASMeasurementDetailsMaxCount());

                asMeasurementDetail.setGlobalTime(globalTime);
                asMeasurementDetail.setCreatedDate(createdDate);
                asMeasurementDetail.setSource(source);

                ContentValues contentValues = new ContentValues();
                contentValues.put("UserId", asMeasurementDetail.getUserId());
                contentValues.put("ASMeasurementID", asMeasurementDetail.getASMeasurementId());
                contentValues.put("MeasurementDate", asMeasurementDetail.getMeasurementDate());
                contentValues.put("MeasurementTime", asMeasurementDetail.getMeasurementTime());
                contentValues.put("NormalDuration", asMeasurementDetail.getNormalDuration());
                // Zero and negative values are stored as 0, so -5 intensive minutes is written as
                // 0. The same rule applies to walked and run steps below.
                if (asMeasurementDetail.getIntensiveDuration() > 0) {
                    contentValues.put("IntensiveDuration", asMeasurementDetail.getIntensiveDuration());
                } else {
                    contentValues.put("IntensiveDuration", 0);
                }
                if (asMeasurementDetail.getStepWalked() > 0) {
                    contentValues.put("StepWalked", asMeasurementDetail.getStepWalked());
                } else {
                    contentValues.put("StepWalked", 0);

                }
                if (asMeasurementDetail.getStepRun() > 0) {
                    contentValues.put("StepRun", asMeasurementDetail.getStepRun());
                } else {
                    contentValues.put("StepRun", 0);
                }
                contentValues.put("Comment", asMeasurementDetail.getComment());
                contentValues.put("IncludeInGraph", asMeasurementDetail.isIncludeInGraph());
                contentValues.put("IsAddedManually", asMeasurementDetail.isIsAddedManually());
                contentValues.put("IsUpdatedManually", asMeasurementDetail.isIsUpdatedManually());
                contentValues.put("DeviceId", asMeasurementDetail.getDeviceId());
                contentValues.put("CreatedDate", asMeasurementDetail.getCreatedDate());
                // A newly inserted detail always starts at revision 0.
                contentValues.put("Revision", 0);
                contentValues.put("GlobalTime", asMeasurementDetail.getGlobalTime());
                contentValues.put("Source", asMeasurementDetail.getSource());

                // insert returns -1 on failure, and that value survives the cast. Only a positive
                // row id queues a history record. The method returns the result of the last
                // attempted insert. It returns 0 when every entry was filtered out or an exception
                // came before the first insert.
                insertedRecordId = (int) database.insert("ASMeasurementDetails", null, contentValues);
                if (insertedRecordId > 0) {
                    insertASMeasurementDetailHistory(insertedRecordId);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "insertASMeasurementDetailList : " + e);
            log.error(TAG + ":insertASMeasurementDetailList", e);
        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }

        return insertedRecordId;
    }

    /**
     * Returns an empty ASMeasurement rather than null when no row matches or the query fails. Only
     * the first matching row is read.
     */
    public ASMeasurement selectASMeasurementByMeasurementId(int measurementId) {
        ASMeasurement asMeasurement = new ASMeasurement();

        Cursor cursor = null;
        SQLiteDatabase database = null;

        try {
            database = DatabaseManager.getInstance().openDatabase();

            cursor = database.rawQuery(String.format(Locale.getDefault(), "Select * From ASMeasurements where ASMeasurementID = %d", measurementId), null);

            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();

                asMeasurement.setASMeasurementId(cursor.getInt(cursor.getColumnIndex("ASMeasurementID")));
                asMeasurement.setUserId(cursor.getInt(cursor.getColumnIndex("UserId")));
                asMeasurement.setMeasurementDate(cursor.getString(cursor.getColumnIndex("MeasurementDate")));
                asMeasurement.setDailyCalConsumption(cursor.getDouble(cursor.getColumnIndex("DailyCalConsumption")));
                asMeasurement.setFatBurntGram(cursor.getInt(cursor.getColumnIndex("FatBurntGram")));
                asMeasurement.setFatBurntOunce(cursor.getInt(cursor.getColumnIndex("FatBurntOunce")));
                asMeasurement.setSmileLevel(cursor.getInt(cursor.getColumnIndex("SmileLevel")));
                asMeasurement.setTotalDuration(cursor.getInt(cursor.getColumnIndex("TotalDuration")));
                asMeasurement.setTotalNormalDuration(cursor.getInt(cursor.getColumnIndex("TotalNormalDuration")));
                asMeasurement.setTotalIntensiveDuration(cursor.getInt(cursor.getColumnIndex("TotalIntensiveDuration")));
                asMeasurement.setTotalSteps(cursor.getInt(cursor.getColumnIndex("TotalSteps")));
                asMeasurement.setTotalStepsWalked(cursor.getInt(cursor.getColumnIndex("TotalStepsWalked")));
                asMeasurement.setTotalStepsRun(cursor.getInt(cursor.getColumnIndex("TotalStepsRun")));
                asMeasurement.setTotalDistanceKm(cursor.getDouble(cursor.getColumnIndex("TotalDistanceKm")));
                asMeasurement.setTotalNormalDistanceKm(cursor.getDouble(cursor.getColumnIndex("TotalNormalDistanceKm")));
                asMeasurement.setTotalIntensiveDistanceKm(cursor.getDouble(cursor.getColumnIndex("TotalIntensiveDistanceKm")));
                asMeasurement.setTotalDistanceMiles(cursor.getDouble(cursor.getColumnIndex("TotalDistanceMiles")));
                asMeasurement.setTotalNormalDistanceMiles(cursor.getDouble(cursor.getColumnIndex("TotalNormalDistanceMiles")));
                asMeasurement.setTotalIntensiveDistanceMiles(cursor.getDouble(cursor.getColumnIndex("TotalIntensiveDistanceMiles")));
                asMeasurement.setStrideWalkCm(cursor.getInt(cursor.getColumnIndex("StrideWalkCm")));
                asMeasurement.setStrideRunCm(cursor.getInt(cursor.getColumnIndex("StrideRunCm")));
                asMeasurement.setDeviceId(cursor.getInt(cursor.getColumnIndex("DeviceId")));
                asMeasurement.setBMR(cursor.getInt(cursor.getColumnIndex("BMR")));
                asMeasurement.setGoal(cursor.getInt(cursor.getColumnIndex("Goal")));
                asMeasurement.setGoalUnit(cursor.getInt(cursor.getColumnIndex("GoalUnit")));
                asMeasurement.setCalorieGoal(cursor.getInt(cursor.getColumnIndex("CalorieGoal")));
                // When a text column is null, the object's own default for that field is kept.
                if (cursor.getString(cursor.getColumnIndex("CreatedDate")) != null) {
                    asMeasurement.setCreatedDate(cursor.getString(cursor.getColumnIndex("CreatedDate")));
                }
                if (cursor.getString(cursor.getColumnIndex("UpdatedDate")) != null) {
                    asMeasurement.setUpdatedDate(cursor.getString(cursor.getColumnIndex("UpdatedDate")));
                }
                asMeasurement.setRevision(cursor.getInt(cursor.getColumnIndex("Revision")));
                if (cursor.getString(cursor.getColumnIndex("DeletedDate")) != null) {
                    asMeasurement.setDeletedDate(cursor.getString(cursor.getColumnIndex("DeletedDate")));
                }
                // Only the stored value 1 counts as true.
                asMeasurement.setIsDeleted(cursor.getInt(cursor.getColumnIndex("IsDeleted")) == 1);
                if (cursor.getString(cursor.getColumnIndex("GlobalTime")) != null) {
                    asMeasurement.setGlobalTime(cursor.getString(cursor.getColumnIndex("GlobalTime")));
                }
                asMeasurement.setSource(cursor.getString(cursor.getColumnIndex("Source")));
                if (cursor.getString(cursor.getColumnIndex("UpdatedSource")) != null) {
                    asMeasurement.setUpdatedSource(cursor.getString(cursor.getColumnIndex("UpdatedSource")));
                }
                asMeasurement.setIsPartiallyTransferData(cursor.getInt(cursor.getColumnIndex("IsPartiallyTransferData")) == 1);
                asMeasurement.setComment(cursor.getString(cursor.getColumnIndex("Comment")));
            }
        } catch (Exception ex) {
            log.error(TAG + ":selectASMeasurementByMeasurementId", ex);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }

            // The database is closed only if it was opened and is still open.
            if (database != null && database.isOpen()) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }

        return asMeasurement;
    }

    /**
     * Returns the non-deleted details of one user between two days, each carrying its parent
     * measurement's source. The list is empty when nothing matches or an error occurs. Both dates
     * must parse as yyyy-MM-dd HH:mm:ss, or the error is logged and the list comes back empty.
     */
    public ArrayList<ASMeasurementDetail> selectASMeasurementDetailsByUserId(int userId, String fromDate, String toDate) {
        ArrayList<ASMeasurementDetail> asMeasurementDetailList = new ArrayList<>();

        Cursor cursor = null;
        SQLiteDatabase database = null;

        try {
            SimpleDateFormat systemDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            Date fromSystemDate = systemDateFormat.parse(fromDate);
            Calendar cal = Calendar.getInstance();
            cal.setTime(fromSystemDate);
            cal.set(Calendar.HOUR_OF_DAY, 0);
            cal.set(Calendar.MINUTE, 0);
            cal.set(Calendar.SECOND, 0);
            String fromConvertedDate = systemDateFormat.format(fromSystemDate);
            Date toSystemDate = systemDateFormat.parse(toDate);
            cal.setTime(toSystemDate);
            cal.set(Calendar.HOUR_OF_DAY, 0);
            cal.set(Calendar.MINUTE, 0);
            cal.set(Calendar.SECOND, 0);
            String toConvertedDate = systemDateFormat.format(toSystemDate);

            database = DatabaseManager.getInstance().openDatabase();

            // The inner join leaves out details whose parent measurement row is absent. A null
            // IsDeleted in either table counts as not deleted. date() compares calendar days only,
            // so both bounds are inclusive whole days whatever time the inputs carry. Rows come
            // back ordered by date, then time.
            cursor = database.rawQuery(String.format("Select ASD.*, ASM.Source as ASMeasurementSource From ASMeasurementDetails ASD, ASMeasurements ASM where ASD.ASMeasurementID = ASM.ASMeasurementID And ASD.UserId = %d And date(ASD.MeasurementDate) >= date('%s') And date(ASD.MeasurementDate) <= date('%s') And ifNull(ASM.IsDeleted, 0) = 0 And ifNull(ASD.IsDeleted, 0) = 0 Order By ASD.MeasurementDate, ASD.MeasurementTime", userId, fromConvertedDate, toConvertedDate), null);

            if (cursor != null && cursor.getCount() > 0) {
                // The cursor starts before the first row, so moveToNext visits every row,
                // including the first.
                while (cursor.moveToNext()) {
                    ASMeasurementDetail asMeasurementDetail = new ASMeasurementDetail();

                    asMeasurementDetail.setASMeasurementDetailId(cursor.getInt(cursor.getColumnIndex("ASMeasurementDetailId")));
                    asMeasurementDetail.setASMeasurementId(cursor.getInt(cursor.getColumnIndex("ASMeasurementID")));
                    asMeasurementDetail.setUserId(cursor.getInt(cursor.getColumnIndex("UserId")));
                    asMeasurementDetail.setMeasurementDate(cursor.getString(cursor.getColumnIndex("MeasurementDate")));
                    if (cursor.getString(cursor.getColumnIndex("MeasurementTime")) != null) {
                        asMeasurementDetail.setMeasurementTime(cursor.getString(cursor.getColumnIndex("MeasurementTime")));
                    }
                    asMeasurementDetail.setNormalDuration(cursor.getInt(cursor.getColumnIndex("NormalDuration")));
                    asMeasurementDetail.setIntensiveDuration(cursor.getInt(cursor.getColumnIndex("IntensiveDuration")));
                    asMeasurementDetail.setStepWalked(cursor.getInt(cursor.getColumnIndex("StepWalked")));
                    asMeasurementDetail.setStepRun(cursor.getInt(cursor.getColumnIndex("StepRun")));
                    asMeasurementDetail.setDeviceId(cursor.getInt(cursor.getColumnIndex("DeviceId")));
                    asMeasurementDetail.setComment(cursor.getString(cursor.getColumnIndex("Comment")));
                    asMeasurementDetail.setIncludeInGraph(cursor.getInt(cursor.getColumnIndex("IncludeInGraph")) == 1);
                    asMeasurementDetail.setIsAddedManually(cursor.getInt(cursor.getColumnIndex("IsAddedManually")) == 1);
                    asMeasurementDetail.setIsUpdatedManually(cursor.getInt(cursor.getColumnIndex("IsUpdatedManually")) == 1);
                    if (cursor.getString(cursor.getColumnIndex("CreatedDate")) != null) {
                        asMeasurementDetail.setCreatedDate(cursor.getString(cursor.getColumnIndex("CreatedDate")));
                    }
                    if (cursor.getString(cursor.getColumnIndex("UpdatedDate")) != null) {
                        asMeasurementDetail.setUpdatedDate(cursor.getString(cursor.getColumnIndex("UpdatedDate")));
                    }
                    asMeasurementDetail.setRevision(cursor.getInt(cursor.getColumnIndex("Revision")));
                    if (cursor.getString(cursor.getColumnIndex("DeletedDate")) != null) {
                        asMeasurementDetail.setDeletedDate(cursor.getString(cursor.getColumnIndex("DeletedDate")));
                    }
                    asMeasurementDetail.setIsDeleted(cursor.getInt(cursor.getColumnIndex("IsDeleted")) == 1);
                    if (cursor.getString(cursor.getColumnIndex("GlobalTime")) != null) {
                        asMeasurementDetail.setGlobalTime(cursor.getString(cursor.getColumnIndex("GlobalTime")));
                    }
                    asMeasurementDetail.setSource(cursor.getString(cursor.getColumnIndex("Source")));
                    if (cursor.getString(cursor.getColumnIndex("UpdatedSource")) != null) {
                        asMeasurementDetail.setUpdatedSource(cursor.getString(cursor.getColumnIndex("UpdatedSource")));
                    }
                    // This alias comes from the joined ASMeasurements row, not from the detail
                    // itself.
                    asMeasurementDetail.setASMeasurementSource(cursor.getString(cursor.getColumnIndex("ASMeasurementSource")));
                    asMeasurementDetail.setComment(cursor.getString(cursor.getColumnIndex("Comment")));

                    asMeasurementDetailList.add(asMeasurementDetail);
                }
            }
        } catch (Exception ex) {
            log.error(TAG + ":selectASMeasurementDetailsByUserId", ex);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }

            if (database != null && database.isOpen()) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }

        return asMeasurementDetailList;
    }

    /**
     * Queues a snapshot of one measurement row in SynchronizationQueue under the current user id.
     * There is no try block here, so failures reach the caller. The return value is always 0.
     */
    public int insertASMeasurementHistory(int measurementId) {
        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();

        Cursor cursor = database.rawQuery(String.format(Locale.getDefault(), "Select * From ASMeasurements where ASMeasurementID = %d", measurementId), null);
        String recordData = CommonDataHelper.getJSONString(context, cursor);

        ContentValues contentValues = new ContentValues();
        contentValues.put("UserId", Constants.USER_ID);
        contentValues.put("TableName", "ASMeasurements");
        contentValues.put("RecordData", recordData);

        // The cursor is closed only after the insert, because the snapshot above was built from
        // it.
        database.insert("SynchronizationQueue", null, contentValues);

        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }

        if (database != null && database.isOpen()) {
            DatabaseManager.getInstance().closeDatabase();
        }

        return 0;
    }

    /**
     * Queues a snapshot of one detail row, extended with its parent measurement's source. Errors
     * are logged and not thrown. The return value is always 0.
     */
    public int insertASMeasurementDetailHistory(int asMeasurementDetailId) {
        Cursor cursor = null;
        SQLiteDatabase database = null;

        try {
            String rawQuery = String.format(Locale.getDefault(), "Select * From ASMeasurementDetails where ASMeasurementDetailID = %d", asMeasurementDetailId);
            database = DatabaseManager.getInstance().openDatabase();
            cursor = database.rawQuery(rawQuery, null);
            // The result of moveToFirst is not checked. For an id with no row, the following
            // getInt throws, the exception is logged and nothing is queued.
            cursor.moveToFirst();

            int measurementId = cursor.getInt(cursor.getColumnIndex("ASMeasurementID"));

            // This lookup opens and closes the database on its own, inside this method's open and
            // close.
            ASMeasurement asMeasurement = selectASMeasurementByMeasurementId(measurementId);

            // Append the parent measurement's source to the serialized record before its closing brace
            String recordData = CommonDataHelper.getJSONString(context, cursor);
            // The serialized row is assumed to end with its closing brace. That brace is cut off,
            // and the parent's source is added as one more field before a new brace. The quotes
            // are written with a literal backslash before each, so a source S ends the text as
            // ,\"ASMeasurementSource\":\"S\"}. An empty string makes substring throw; the
            // exception is logged and no queue row is written.
            recordData = recordData.substring(0, recordData.length() - 1);
            recordData += ",";
            recordData += "\\\"ASMeasurementSource\\\":\\\"" + asMeasurement.getSource() + "\\\"}";

            ContentValues contentValues = new ContentValues();
            contentValues.put("UserId", Constants.USER_ID);
            contentValues.put("TableName", "ASMeasurementDetails");
            contentValues.put("RecordData", recordData);

            database.insert("SynchronizationQueue", null, contentValues);
        } catch (Exception ex) {
            log.error(TAG + ":insertASMeasurementDetailHistory", ex);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }

            if (database != null && database.isOpen()) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }

        return 0;
    }

    /**
     * Counts live detail rows for one user at an exact date and time. A result above 0 means a
     * matching detail row already exists. An exception also yields 0.
     */
    public int checkForDuplicateASMeasurementDetailByUserId(int userId, String measurementDate, String measurementTime) {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        Cursor cursor = null;
        int duplicateRecordCount = 0;
        try {
            String[] selectionArgs = {String.valueOf(userId), measurementDate, measurementTime};
            String[] columns = {"count(*)"};
            // ifnull treats a NULL IsDeleted as 0, so rows never marked either way still count as
            // live. Only soft-deleted rows are left out.
            String selection = "UserId=? AND MeasurementDate=? AND MeasurementTime = ? AND ifnull(IsDeleted,0) = 0";
            cursor = db.query("ASMeasurementDetails", columns, selection, selectionArgs, null, null, null);

            // count(*) always returns exactly one row, so this guard passes whenever the query
            // itself succeeds.
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                duplicateRecordCount = cursor.getInt(cursor.getColumnIndex(columns[0]));
            }
        } catch (Exception exception) {
            Log.e(TAG, "checkForDuplicateASMeasurementDetailByUserId() - " + exception);
            log.error("checkForDuplicateASMeasurementDetailByUserId() - " + exception);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            if (db != null && db.isOpen()) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }

        return duplicateRecordCount;
    }

    /**
     * Counts live master rows for one user on a date. Unlike the detail check, the time is not
     * part of the match, so any master row on that date counts.
     */
    public int checkForDuplicateASMeasurementByUserId(int userId, String measurementDate) {
        SQLiteDatabase db = null;
        Cursor cursor = null;
        int duplicateRecordCount = 0;
        try {
            db = DatabaseManager.getInstance().openDatabase();
            String[] selectionArgs = {String.valueOf(userId), measurementDate};
            String[] columns = {"count(*)"};
            String selection = "UserId=? AND MeasurementDate=? AND ifnull(IsDeleted,0) = 0";
            cursor = db.query("ASMeasurements", columns, selection, selectionArgs, null, null, null);

            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                duplicateRecordCount = cursor.getInt(cursor.getColumnIndex(columns[0]));
            }
        } catch (Exception exception) {
            Log.e(TAG, "checkForDuplicateASMeasurementByUserId() - " + exception);
            log.error("checkForDuplicateASMeasurementByUserId() - " + exception);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            if (db != null && db.isOpen()) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }

        return duplicateRecordCount;
    }

    // To get Max Id of ASMeasurements
    public int getASMeasurementsMaxCount() {
        int aSMeasurementID = 0;
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = DatabaseManager.getInstance().openDatabase();
            // max() returns one row even on an empty table, and that row holds NULL.
            cursor = db.rawQuery("select max(ASMeasurementID) from ASMeasurements", null);

            if (cursor != null) {
                cursor.moveToFirst();
                aSMeasurementID = cursor.getInt(0);
            }
        } catch (Exception e) {
            Log.e(TAG, "getASMeasurementsMaxCount : " + e);
            log.error(TAG + ":getASMeasurementsMaxCount", e);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }

            if (db != null && db.isOpen()) {
                DatabaseManager.getInstance().closeDatabase();
            }

        }
        return aSMeasurementID;
    }

    // To get Max Id of ASMeasurementDetails
    public int getASMeasurementDetailsMaxCount() {
        int aSMeasurementID = 0;
        try {
            SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
            Cursor cursor = db.rawQuery("select max(ASMeasurementDetailId) from ASMeasurementDetails", null);

            if (cursor != null) {
                cursor.moveToFirst();
                aSMeasurementID = cursor.getInt(0);
            }

            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        } catch (Exception e) {
            Log.e(TAG, "getASMeasurementDetailsMaxCount : " + e);
            log.error(TAG + ":getASMeasurementDetailsMaxCount", e);
        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }
        return aSMeasurementID;
    }

    /**
     * The argument is matched against ASMeasurementDetailId, not ASMeasurementID. The method never
     * returns null: with no match or on error it returns a new ASMeasurementDetail with no fields
     * set from the database.
     */
    public ASMeasurementDetail selectASMeasurementDetailByMeasurementId(int measurementId) {
        ASMeasurementDetail aSMeasurementDetail = new ASMeasurementDetail();
        try {
            SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
            // Both the detail row and its master must be live. A detail row whose master is
            // soft-deleted is treated as not found. The master's Source is aliased to ASMSource
            // because ASD.* already brings a Source column from the detail table.
            Cursor cursor = db.rawQuery(String.format(Locale.getDefault(), "Select ASD.*, ASM.Source AS ASMSource From ASMeasurementDetails ASD, ASMeasurements ASM where ASD.ASMeasurementID = ASM.ASMeasurementID And ifNull(ASD.IsDeleted, 0) = 0 And ifNull(ASM.IsDeleted, 0) = 0 And ASMeasurementDetailId = %d", measurementId), null);

            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                aSMeasurementDetail.setASMeasurementDetailId(cursor.getInt(cursor.getColumnIndex("ASMeasurementDetailId")));
                aSMeasurementDetail.setASMeasurementId(cursor.getInt(cursor.getColumnIndex("ASMeasurementID")));
                aSMeasurementDetail.setUserId(cursor.getInt(cursor.getColumnIndex("UserId")));
                aSMeasurementDetail.setMeasurementDate(cursor.getString(cursor.getColumnIndex("MeasurementDate")));
                // The nullable text columns are copied only when present, so a NULL leaves the
                // setter's default in place instead of writing null.
                if (cursor.getString(cursor.getColumnIndex("MeasurementTime")) != null) {
                    aSMeasurementDetail.setMeasurementTime(cursor.getString(cursor.getColumnIndex("MeasurementTime")));
                }
                aSMeasurementDetail.setNormalDuration(cursor.getInt(cursor.getColumnIndex("NormalDuration")));
                aSMeasurementDetail.setIntensiveDuration(cursor.getInt(cursor.getColumnIndex("IntensiveDuration")));
                aSMeasurementDetail.setStepWalked(cursor.getInt(cursor.getColumnIndex("StepWalked")));
                aSMeasurementDetail.setStepRun(cursor.getInt(cursor.getColumnIndex("StepRun")));
                aSMeasurementDetail.setDeviceId(cursor.getInt(cursor.getColumnIndex("DeviceId")));
                aSMeasurementDetail.setComment(cursor.getString(cursor.getColumnIndex("Comment")));
                // Only a stored value of exactly 1 maps to true; every other value maps to false.
                aSMeasurementDetail.setIncludeInGraph(cursor.getInt(cursor.getColumnIndex("IncludeInGraph")) == 1);
                aSMeasurementDetail.setIsAddedManually(cursor.getInt(cursor.getColumnIndex("IsAddedManually")) == 1);
                aSMeasurementDetail.setIsUpdatedManually(cursor.getInt(cursor.getColumnIndex("IsUpdatedManually")) == 1);

                if (cursor.getString(cursor.getColumnIndex("CreatedDate")) != null) {
                    aSMeasurementDetail.setCreatedDate(cursor.getString(cursor.getColumnIndex("CreatedDate")));
                }

                if (cursor.getString(cursor.getColumnIndex("UpdatedDate")) != null) {
                    aSMeasurementDetail.setUpdatedDate(cursor.getString(cursor.getColumnIndex("UpdatedDate")));
                }

                aSMeasurementDetail.setRevision(cursor.getInt(cursor.getColumnIndex("Revision")));
                if (cursor.getString(cursor.getColumnIndex("DeletedDate")) != null) {
                    aSMeasurementDetail.setDeletedDate(cursor.getString(cursor.getColumnIndex("DeletedDate")));
                }

                // The WHERE clause admits only rows whose IsDeleted is 0 or NULL, so this always
                // sets false here.
                aSMeasurementDetail.setIsDeleted(cursor.getInt(cursor.getColumnIndex("IsDeleted")) == 1);
                if (cursor.getString(cursor.getColumnIndex("GlobalTime")) != null) {
                    aSMeasurementDetail.setGlobalTime(cursor.getString(cursor.getColumnIndex("GlobalTime")));
                }

                // Source comes from the detail row. The master's value is read separately as
                // ASMSource below.
                aSMeasurementDetail.setSource(cursor.getString(cursor.getColumnIndex("Source")));
                if (cursor.getString(cursor.getColumnIndex("UpdatedSource")) != null) {
                    aSMeasurementDetail.setUpdatedSource(cursor.getString(cursor.getColumnIndex("UpdatedSource")));
                }

                aSMeasurementDetail.setASMeasurementSource(cursor.getString(cursor.getColumnIndex("ASMSource")));
                aSMeasurementDetail.setComment(cursor.getString(cursor.getColumnIndex("Comment")));
            }

            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        } catch (Exception e) {
            Log.e(TAG, "selectASMeasurementDetailByMeasurementId : " + e);
            log.error(TAG + ":selectASMeasurementDetailByMeasurementId", e);
        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }

        return aSMeasurementDetail;
    }

    /**
     * Returns every live detail row for the user whose master row is also live. Rows are ordered
     * by MeasurementDate, then MeasurementTime, both ascending.
     */
    public ArrayList<ASMeasurementDetail> selectAllASMeasurementDetailByUserId(int userId) {
        ASMeasurementDetail aSMeasurementDetail;
        ArrayList<ASMeasurementDetail> aSMeasurementList = new ArrayList<>();
        try {
            SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
            // Here the master's Source is aliased ASMeasurementSource, not ASMSource as in the
            // single-row lookup. The column name read below must match this alias.
            Cursor cursor = db.rawQuery(String.format(Locale.getDefault(), "Select ASD.*, ASM.Source as ASMeasurementSource From ASMeasurementDetails ASD, ASMeasurements ASM where ASD.ASMeasurementID = ASM.ASMeasurementID And ASD.UserId = %d And ifNull(ASD.IsDeleted, 0) = 0 And ifNull(ASM.IsDeleted, 0) = 0 Order By ASD.MeasurementDate, ASD.MeasurementTime", userId), null);

            // A new cursor sits before the first row, so moveToNext reads every row starting with
            // the first.
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    aSMeasurementDetail = new ASMeasurementDetail();
                    aSMeasurementDetail.setASMeasurementDetailId(cursor.getInt(cursor.getColumnIndex("ASMeasurementDetailId")));
                    aSMeasurementDetail.setASMeasurementId(cursor.getInt(cursor.getColumnIndex("ASMeasurementID")));
                    aSMeasurementDetail.setUserId(cursor.getInt(cursor.getColumnIndex("UserId")));
                    aSMeasurementDetail.setMeasurementDate(cursor.getString(cursor.getColumnIndex("MeasurementDate")));
                    if (cursor.getString(cursor.getColumnIndex("MeasurementTime")) != null) {
                        aSMeasurementDetail.setMeasurementTime(cursor.getString(cursor.getColumnIndex("MeasurementTime")));
                    }
                    aSMeasurementDetail.setNormalDuration(cursor.getInt(cursor.getColumnIndex("NormalDuration")));
                    aSMeasurementDetail.setIntensiveDuration(cursor.getInt(cursor.getColumnIndex("IntensiveDuration")));
                    aSMeasurementDetail.setStepWalked(cursor.getInt(cursor.getColumnIndex("StepWalked")));
                    aSMeasurementDetail.setStepRun(cursor.getInt(cursor.getColumnIndex("StepRun")));
                    aSMeasurementDetail.setDeviceId(cursor.getInt(cursor.getColumnIndex("DeviceId")));
                    aSMeasurementDetail.setComment(cursor.getString(cursor.getColumnIndex("Comment")));
                    aSMeasurementDetail.setIncludeInGraph(cursor.getInt(cursor.getColumnIndex("IncludeInGraph")) == 1);
                    aSMeasurementDetail.setIsAddedManually(cursor.getInt(cursor.getColumnIndex("IsAddedManually")) == 1);
                    aSMeasurementDetail.setIsUpdatedManually(cursor.getInt(cursor.getColumnIndex("IsUpdatedManually")) == 1);
                    if (cursor.getString(cursor.getColumnIndex("CreatedDate")) != null) {
                        aSMeasurementDetail.setCreatedDate(cursor.getString(cursor.getColumnIndex("CreatedDate")));
                    }
                    if (cursor.getString(cursor.getColumnIndex("UpdatedDate")) != null) {
                        aSMeasurementDetail.setUpdatedDate(cursor.getString(cursor.getColumnIndex("UpdatedDate")));
                    }
                    aSMeasurementDetail.setRevision(cursor.getInt(cursor.getColumnIndex("Revision")));
                    if (cursor.getString(cursor.getColumnIndex("DeletedDate")) != null) {
                        aSMeasurementDetail.setDeletedDate(cursor.getString(cursor.getColumnIndex("DeletedDate")));
                    }
                    aSMeasurementDetail.setIsDeleted(cursor.getInt(cursor.getColumnIndex("IsDeleted")) == 1);
                    if (cursor.getString(cursor.getColumnIndex("GlobalTime")) != null) {
                        aSMeasurementDetail.setGlobalTime(cursor.getString(cursor.getColumnIndex("GlobalTime")));
                    }
                    aSMeasurementDetail.setSource(cursor.getString(cursor.getColumnIndex("Source")));
                    if (cursor.getString(cursor.getColumnIndex("UpdatedSource")) != null) {
                        aSMeasurementDetail.setUpdatedSource(cursor.getString(cursor.getColumnIndex("UpdatedSource")));
                    }
                    aSMeasurementDetail.setASMeasurementSource(cursor.getString(cursor.getColumnIndex("ASMeasurementSource")));
                    aSMeasurementDetail.setComment(cursor.getString(cursor.getColumnIndex("Comment")));
                    // Rows are added one at a time, so an exception partway through the loop
                    // returns the rows read so far.
                    aSMeasurementList.add(aSMeasurementDetail);
                }
            }
            cursor.close();
        } catch (Exception e) {
            Log.e(TAG, "selectAllASMeasurementDetailByUserId : " + e);
            log.error(TAG + ":selectAllASMeasurementDetailByUserId", e);
        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }
        return aSMeasurementList;
    }

    /**
     * Returns the live detail rows belonging to one master row. An empty list means either the
     * master is soft-deleted or it has no live details.
     */
    public ArrayList<ASMeasurementDetail> getAllMeasurementDetailsByASMeasurementMasterId(int aSMeasurementId) {
        ArrayList<ASMeasurementDetail> aSMeasurementDetailList = new ArrayList<>();
        try {
            SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
            // desc applies only to MeasurementTime. Dates ascend, and within one date the times
            // run from latest to earliest.
            Cursor cursor = database.rawQuery(String.format(Locale.getDefault(), "Select ASD.*, ASM.Source as ASMeasurementSource From ASMeasurementDetails ASD, ASMeasurements ASM where ASD.ASMeasurementID = %d And ASD.ASMeasurementID = ASM.ASMeasurementID And ifNull(ASM.IsDeleted, 0) = 0 And ifNull(ASD.IsDeleted, 0) = 0 Order By ASD.MeasurementDate, ASD.MeasurementTime desc", aSMeasurementId), null);

            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    ASMeasurementDetail aSMeasurementDetail = new ASMeasurementDetail();
                    aSMeasurementDetail.setASMeasurementDetailId(cursor.getInt(cursor.getColumnIndex("ASMeasurementDetailId")));
                    aSMeasurementDetail.setASMeasurementId(cursor.getInt(cursor.getColumnIndex("ASMeasurementID")));
                    aSMeasurementDetail.setUserId(cursor.getInt(cursor.getColumnIndex("UserId")));
                    aSMeasurementDetail.setMeasurementDate(cursor.getString(cursor.getColumnIndex("MeasurementDate")));
                    if (cursor.getString(cursor.getColumnIndex("MeasurementTime")) != null) {
                        aSMeasurementDetail.setMeasurementTime(cursor.getString(cursor.getColumnIndex("MeasurementTime")));
                    }
                    aSMeasurementDetail.setNormalDuration(cursor.getInt(cursor.getColumnIndex("NormalDuration")));
                    aSMeasurementDetail.setIntensiveDuration(cursor.getInt(cursor.getColumnIndex("IntensiveDuration")));
                    aSMeasurementDetail.setStepWalked(cursor.getInt(cursor.getColumnIndex("StepWalked")));
                    aSMeasurementDetail.setStepRun(cursor.getInt(cursor.getColumnIndex("StepRun")));
                    aSMeasurementDetail.setDeviceId(cursor.getInt(cursor.getColumnIndex("DeviceId")));
                    aSMeasurementDetail.setComment(cursor.getString(cursor.getColumnIndex("Comment")));
                    aSMeasurementDetail.setIncludeInGraph(cursor.getInt(cursor.getColumnIndex("IncludeInGraph")) == 1);
                    aSMeasurementDetail.setIsAddedManually(cursor.getInt(cursor.getColumnIndex("IsAddedManually")) == 1);
                    aSMeasurementDetail.setIsUpdatedManually(cursor.getInt(cursor.getColumnIndex("IsUpdatedManually")) == 1);
                    if (cursor.getString(cursor.getColumnIndex("CreatedDate")) != null) {
                        aSMeasurementDetail.setCreatedDate(cursor.getString(cursor.getColumnIndex("CreatedDate")));
                    }
                    if (cursor.getString(cursor.getColumnIndex("UpdatedDate")) != null) {
                        aSMeasurementDetail.setUpdatedDate(cursor.getString(cursor.getColumnIndex("UpdatedDate")));
                    }
                    aSMeasurementDetail.setRevision(cursor.getInt(cursor.getColumnIndex("Revision")));
                    if (cursor.getString(cursor.getColumnIndex("DeletedDate")) != null) {
                        aSMeasurementDetail.setDeletedDate(cursor.getString(cursor.getColumnIndex("DeletedDate")));
                    }
                    aSMeasurementDetail.setIsDeleted(cursor.getInt(cursor.getColumnIndex("IsDeleted")) == 1);
                    if (cursor.getString(cursor.getColumnIndex("GlobalTime")) != null) {
                        aSMeasurementDetail.setGlobalTime(cursor.getString(cursor.getColumnIndex("GlobalTime")));
                    }
                    aSMeasurementDetail.setSource(cursor.getString(cursor.getColumnIndex("Source")));
                    if (cursor.getString(cursor.getColumnIndex("UpdatedSource")) != null) {
                        aSMeasurementDetail.setUpdatedSource(cursor.getString(cursor.getColumnIndex("UpdatedSource")));
                    }
                    // The alias matches the one in this query, ASMeasurementSource.
                    aSMeasurementDetail.setASMeasurementSource(cursor.getString(cursor.getColumnIndex("ASMeasurementSource")));
                    aSMeasurementDetail.setComment(cursor.getString(cursor.getColumnIndex("Comment")));
                    aSMeasurementDetailList.add(aSMeasurementDetail);
                }
            }
            cursor.close();
        } catch (Exception e) {
            Log.e(TAG, "getAllMeasurementDetailsByASMeasurementMasterId : " + e);
            log.error(TAG + ":getAllMeasurementDetailsByASMeasurementMasterId", e);
        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }
        return aSMeasurementDetailList;
    }

    /**
     * Returns the first non-deleted row of the user whose MeasurementDate equals date exactly, as
     * a string match. It returns null when no row matches or when any exception occurs. If several
     * rows share that date they tie under the ORDER BY, so which one is returned is not fixed by
     * the query.
     */
    public ASMeasurement selectASMeasurementByUserId(int userId,String date) {
        ASMeasurement result = null;
        SQLiteDatabase objDatabase = null;
        Cursor objCursorMeasurement = null;
        try {
            // Each openDatabase call here is matched by closeDatabase in the finally block,
            // whether the query succeeds or throws.
            objDatabase = DatabaseManager.getInstance().openDatabase();
            String tableQuery = String.format(Locale.getDefault(),"Select * From ASMeasurements where UserId = %d And MeasurementDate = ? " +
                    "And ifNull(IsDeleted, 0) = 0 order by MeasurementDate desc",userId);
            // The date goes in as a bound argument while userId is formatted into the text.
            // String.valueOf turns a null date into the text "null", which matches only a row
            // storing that exact text.
            objCursorMeasurement = objDatabase.rawQuery(tableQuery,new String[]{String.valueOf(date)});
            if (objCursorMeasurement != null) {
                if (objCursorMeasurement.getCount() > 0) {
                    // Only the first row is mapped; any other rows for the same date are ignored.
                    objCursorMeasurement.moveToFirst();

                    result = new ASMeasurement();
                    result.setASMeasurementId(objCursorMeasurement.getInt(objCursorMeasurement.getColumnIndex("ASMeasurementID")));
                    result.setUserId(objCursorMeasurement.getInt(objCursorMeasurement.getColumnIndex("UserId")));
                    result.setMeasurementDate(objCursorMeasurement.getString(objCursorMeasurement.getColumnIndex("MeasurementDate")));
                    result.setDailyCalConsumption(objCursorMeasurement.getDouble(objCursorMeasurement.getColumnIndex("DailyCalConsumption")));
                    result.setFatBurntGram(objCursorMeasurement.getInt(objCursorMeasurement.getColumnIndex("FatBurntGram")));
                    result.setFatBurntOunce(objCursorMeasurement.getInt(objCursorMeasurement.getColumnIndex("FatBurntOunce")));
                    result.setSmileLevel(objCursorMeasurement.getInt(objCursorMeasurement.getColumnIndex("SmileLevel")));
                    result.setTotalDuration(objCursorMeasurement.getInt(objCursorMeasurement.getColumnIndex("TotalDuration")));
                    result.setTotalNormalDuration(objCursorMeasurement.getInt(objCursorMeasurement.getColumnIndex("TotalNormalDuration")));
                    result.setTotalIntensiveDuration(objCursorMeasurement.getInt(objCursorMeasurement.getColumnIndex("TotalIntensiveDuration")));
                    result.setTotalSteps(objCursorMeasurement.getInt(objCursorMeasurement.getColumnIndex("TotalSteps")));
                    result.setTotalStepsWalked(objCursorMeasurement.getInt(objCursorMeasurement.getColumnIndex("TotalStepsWalked")));
                    result.setTotalStepsRun(objCursorMeasurement.getInt(objCursorMeasurement.getColumnIndex("TotalStepsRun")));
                    result.setTotalDistanceKm(objCursorMeasurement.getDouble(objCursorMeasurement.getColumnIndex("TotalDistanceKm")));
                    result.setTotalNormalDistanceKm(objCursorMeasurement.getDouble(objCursorMeasurement.getColumnIndex("TotalNormalDistanceKm")));
                    result.setTotalIntensiveDistanceKm(objCursorMeasurement.getDouble(objCursorMeasurement.getColumnIndex("TotalIntensiveDistanceKm")));
                    result.setTotalDistanceMiles(objCursorMeasurement.getDouble(objCursorMeasurement.getColumnIndex("TotalDistanceMiles")));
                    result.setTotalNormalDistanceMiles(objCursorMeasurement.getDouble(objCursorMeasurement.getColumnIndex("TotalNormalDistanceMiles")));
                    result.setTotalIntensiveDistanceMiles(objCursorMeasurement.getDouble(objCursorMeasurement.getColumnIndex("TotalIntensiveDistanceMiles")));
                    result.setStrideWalkCm(objCursorMeasurement.getInt(objCursorMeasurement.getColumnIndex("StrideWalkCm")));
                    result.setStrideRunCm(objCursorMeasurement.getInt(objCursorMeasurement.getColumnIndex("StrideRunCm")));
                    result.setDeviceId(objCursorMeasurement.getInt(objCursorMeasurement.getColumnIndex("DeviceId")));
                    result.setBMR(objCursorMeasurement.getInt(objCursorMeasurement.getColumnIndex("BMR")));
                    result.setGoal(objCursorMeasurement.getInt(objCursorMeasurement.getColumnIndex("Goal")));
                    result.setGoalUnit(objCursorMeasurement.getInt(objCursorMeasurement.getColumnIndex("GoalUnit")));
                    // Nullable text columns are copied only when not null, so a missing value
                    // leaves whatever the new ASMeasurement already holds. Source and Comment are
                    // copied even when null.
                    if (objCursorMeasurement.getString(objCursorMeasurement.getColumnIndex("CreatedDate")) != null) {
                        result.setCreatedDate(objCursorMeasurement.getString(objCursorMeasurement.getColumnIndex("CreatedDate")));
                    }
                    if (objCursorMeasurement.getString(objCursorMeasurement.getColumnIndex("UpdatedDate")) != null) {
                        result.setUpdatedDate(objCursorMeasurement.getString(objCursorMeasurement.getColumnIndex("UpdatedDate")));
                    }
                    result.setRevision(objCursorMeasurement.getInt(objCursorMeasurement.getColumnIndex("Revision")));
                    if (objCursorMeasurement.getString(objCursorMeasurement.getColumnIndex("DeletedDate")) != null) {
                        result.setDeletedDate(objCursorMeasurement.getString(objCursorMeasurement.getColumnIndex("DeletedDate")));
                    }
                    // Every row this query returns has IsDeleted 0 or NULL, so this always sets
                    // false. A NULL column reads through getInt as 0.
                    result.setIsDeleted(objCursorMeasurement.getInt(objCursorMeasurement.getColumnIndex("IsDeleted")) == 1);
                    if (objCursorMeasurement.getString(objCursorMeasurement.getColumnIndex("GlobalTime")) != null) {
                        result.setGlobalTime(objCursorMeasurement.getString(objCursorMeasurement.getColumnIndex("GlobalTime")));
                    }
                    result.setSource(objCursorMeasurement.getString(objCursorMeasurement.getColumnIndex("Source")));
                    if (objCursorMeasurement.getString(objCursorMeasurement.getColumnIndex("UpdatedSource")) != null) {
                        result.setUpdatedSource(objCursorMeasurement.getString(objCursorMeasurement.getColumnIndex("UpdatedSource")));
                    }
                    // Only a stored 1 counts as true; 0, NULL or any other number gives false.
                    result.setIsPartiallyTransferData(objCursorMeasurement.getInt(objCursorMeasurement.getColumnIndex("IsPartiallyTransferData")) == 1);
                    result.setComment(objCursorMeasurement.getString(objCursorMeasurement.getColumnIndex("Comment")));
                }
            }
            objCursorMeasurement.close();
        } catch (Exception e) {
            // The exception is written both to the Android log and to the app logger, then
            // swallowed. The caller sees only the null result.
            Log.e(TAG, "selectASMeasurementByUserId : " + e);
            log.error(TAG + " selectASMeasurementByUserId -error:" + Log.getStackTraceString(e));
        } finally {
            // Closes the cursor only if it is still open, which covers an exception thrown before
            // the close in the try block. The database is released only when openDatabase returned
            // one, keeping the open and close calls on DatabaseManager paired.
            if (objCursorMeasurement != null && !objCursorMeasurement.isClosed()) {
                objCursorMeasurement.close();
            }
            if (objDatabase != null) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }
        return result;
    }

    /**
     * This API is used to get all activity measurement data from local DB in context of given userId
     *
     * @param userId Unique user Id
     * @return dynamic list of ASMeasurement
     */
    public ArrayList<ASMeasurement> selectAllASMeasurementsByUserId(int userId){
        // Starts empty, so a user without rows, or a failure before the first row, gives an empty
        // list rather than null. Rows added before an exception in the loop stay in the list.
        ArrayList<ASMeasurement> result = new ArrayList<>();
        SQLiteDatabase objDatabase = null;
        Cursor objCursorMeasurement = null;
        try {
            objDatabase = DatabaseManager.getInstance().openDatabase();
            String tableQuery = String.format(Locale.getDefault(),
                    "Select * From ASMeasurements where UserId = %d And ifNull(IsDeleted, 0) = 0 order by MeasurementDate desc", userId);
            objCursorMeasurement = objDatabase.rawQuery(tableQuery,null);
            if (objCursorMeasurement != null) {
                if (objCursorMeasurement.getCount() > 0) {
                    // A new cursor sits before the first row, so moveToNext visits the first row
                    // on its first call and returns false after the last.
                    while (objCursorMeasurement.moveToNext()) {
                        ASMeasurement objMeasurement = new ASMeasurement();
                        objMeasurement.setASMeasurementId(objCursorMeasurement.getInt(objCursorMeasurement.getColumnIndex("ASMeasurementID")));
                        objMeasurement.setUserId(objCursorMeasurement.getInt(objCursorMeasurement.getColumnIndex("UserId")));
                        objMeasurement.setMeasurementDate(objCursorMeasurement.getString(objCursorMeasurement.getColumnIndex("MeasurementDate")));
                        objMeasurement.setDailyCalConsumption(objCursorMeasurement.getDouble(objCursorMeasurement.getColumnIndex("DailyCalConsumption")));
                        objMeasurement.setFatBurntGram(objCursorMeasurement.getInt(objCursorMeasurement.getColumnIndex("FatBurntGram")));
                        objMeasurement.setFatBurntOunce(objCursorMeasurement.getInt(objCursorMeasurement.getColumnIndex("FatBurntOunce")));
                        objMeasurement.setSmileLevel(objCursorMeasurement.getInt(objCursorMeasurement.getColumnIndex("SmileLevel")));
                        objMeasurement.setTotalDuration(objCursorMeasurement.getInt(objCursorMeasurement.getColumnIndex("TotalDuration")));
                        objMeasurement.setTotalNormalDuration(objCursorMeasurement.getInt(objCursorMeasurement.getColumnIndex("TotalNormalDuration")));
                        objMeasurement.setTotalIntensiveDuration(objCursorMeasurement.getInt(objCursorMeasurement.getColumnIndex("TotalIntensiveDuration")));
                        objMeasurement.setTotalSteps(objCursorMeasurement.getInt(objCursorMeasurement.getColumnIndex("TotalSteps")));
                        objMeasurement.setTotalStepsWalked(objCursorMeasurement.getInt(objCursorMeasurement.getColumnIndex("TotalStepsWalked")));
                        objMeasurement.setTotalStepsRun(objCursorMeasurement.getInt(objCursorMeasurement.getColumnIndex("TotalStepsRun")));
                        objMeasurement.setTotalDistanceKm(objCursorMeasurement.getDouble(objCursorMeasurement.getColumnIndex("TotalDistanceKm")));
                        objMeasurement.setTotalNormalDistanceKm(objCursorMeasurement.getDouble(objCursorMeasurement.getColumnIndex("TotalNormalDistanceKm")));
                        objMeasurement.setTotalIntensiveDistanceKm(objCursorMeasurement.getDouble(objCursorMeasurement.getColumnIndex("TotalIntensiveDistanceKm")));
                        objMeasurement.setTotalDistanceMiles(objCursorMeasurement.getDouble(objCursorMeasurement.getColumnIndex("TotalDistanceMiles")));
                        objMeasurement.setTotalNormalDistanceMiles(objCursorMeasurement.getDouble(objCursorMeasurement.getColumnIndex("TotalNormalDistanceMiles")));
                        objMeasurement.setTotalIntensiveDistanceMiles(objCursorMeasurement.getDouble(objCursorMeasurement.getColumnIndex("TotalIntensiveDistanceMiles")));
                        objMeasurement.setStrideWalkCm(objCursorMeasurement.getInt(objCursorMeasurement.getColumnIndex("StrideWalkCm")));
                        objMeasurement.setStrideRunCm(objCursorMeasurement.getInt(objCursorMeasurement.getColumnIndex("StrideRunCm")));
                        objMeasurement.setDeviceId(objCursorMeasurement.getInt(objCursorMeasurement.getColumnIndex("DeviceId")));
                        objMeasurement.setBMR(objCursorMeasurement.getInt(objCursorMeasurement.getColumnIndex("BMR")));
                        objMeasurement.setGoal(objCursorMeasurement.getInt(objCursorMeasurement.getColumnIndex("Goal")));
                        objMeasurement.setGoalUnit(objCursorMeasurement.getInt(objCursorMeasurement.getColumnIndex("GoalUnit")));
                        objMeasurement.setCalorieGoal(objCursorMeasurement.getInt(objCursorMeasurement.getColumnIndex("CalorieGoal")));
                        // As in the single-row lookup, null dates and sources are skipped so the
                        // object keeps its own default for them.
                        if (objCursorMeasurement.getString(objCursorMeasurement.getColumnIndex("CreatedDate")) != null) {
                            objMeasurement.setCreatedDate(objCursorMeasurement.getString(objCursorMeasurement.getColumnIndex("CreatedDate")));
                        }
                        if (objCursorMeasurement.getString(objCursorMeasurement.getColumnIndex("UpdatedDate")) != null) {
                            objMeasurement.setUpdatedDate(objCursorMeasurement.getString(objCursorMeasurement.getColumnIndex("UpdatedDate")));
                        }
                        objMeasurement.setRevision(objCursorMeasurement.getInt(objCursorMeasurement.getColumnIndex("Revision")));
                        if (objCursorMeasurement.getString(objCursorMeasurement.getColumnIndex("DeletedDate")) != null) {
                            objMeasurement.setDeletedDate(objCursorMeasurement.getString(objCursorMeasurement.getColumnIndex("DeletedDate")));
                        }
                        // The query has already removed rows with a nonzero IsDeleted, so this
                        // flag is false for every object in the list.
                        objMeasurement.setIsDeleted(objCursorMeasurement.getInt(objCursorMeasurement.getColumnIndex("IsDeleted")) == 1);
                        if (objCursorMeasurement.getString(objCursorMeasurement.getColumnIndex("GlobalTime")) != null) {
                            objMeasurement.setGlobalTime(objCursorMeasurement.getString(objCursorMeasurement.getColumnIndex("GlobalTime")));
                        }
                        objMeasurement.setSource(objCursorMeasurement.getString(objCursorMeasurement.getColumnIndex("Source")));
                        if (objCursorMeasurement.getString(objCursorMeasurement.getColumnIndex("UpdatedSource")) != null) {
                            objMeasurement.setUpdatedSource(objCursorMeasurement.getString(objCursorMeasurement.getColumnIndex("UpdatedSource")));
                        }
                        objMeasurement.setCalorieGoal(objCursorMeasurement.getInt(objCursorMeasurement.getColumnIndex("CalorieGoal")));
                        objMeasurement.setIsPartiallyTransferData(objCursorMeasurement.getInt(objCursorMeasurement.getColumnIndex("IsPartiallyTransferData")) == 1);
                        objMeasurement.setComment(objCursorMeasurement.getString(objCursorMeasurement.getColumnIndex("Comment")));
                        result.add(objMeasurement);
                    }

                }
            }
            objCursorMeasurement.close();
        } catch (Exception e) {
            Log.e(TAG, "selectAllASMeasurementsByUserId : " + e);
            log.error(TAG + ":selectAllASMeasurementsByUserId", e);
        } finally {
            // closeDatabase runs on every exit, matching the openDatabase call at the start of the
            // try block.
            DatabaseManager.getInstance().closeDatabase();
        }
        return result;
    }

    /**
     * Counts the non-deleted rows of the user in Constants.USER_ID, not of a passed-in user, whose
     * MeasurementDate lies between startDate and endDate with both ends included. Nothing here
     * catches exceptions, so a query failure reaches the caller.
     */
    public static int getActivityCount(String startDate, String endDate) {
        String selectQuery = "SELECT  * FROM  ASMeasurements"
                + "  WHERE UserId = " + Constants.USER_ID
                + " and  ifNull(IsDeleted, 0) = 0 "
                + " AND  MeasurementDate BETWEEN ? AND ?";

        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        // Both dates are bound as arguments; a null date becomes the text "null" through
        // String.valueOf.
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(startDate), String.valueOf(endDate)});
        // getCount makes the cursor step through every matching row to count it.
        int count = cursor.getCount();
        cursor.close();
        DatabaseManager.getInstance().closeDatabase();
        return count;
    }

    /**
     * Despite the dates, this returns every non-deleted row of the user, not just those in the
     * range. The dates only decide the order. Rows whose MeasurementDate lies between startDate
     * and endDate (both ends included) come first. The query leaves the order inside each of the
     * two groups unspecified. On any error the rows read so far are still returned.
     */
    public ArrayList<ASMeasurement> selectAllASMeasurementsByUserIdDate(int userId,String startDate, String endDate){

        ArrayList<ASMeasurement> ASMeasurementsList = new ArrayList<>();

        SQLiteDatabase objDatabase = null;
        Cursor objCursorMeaurement = null;
        try {
            objDatabase = DatabaseManager.getInstance().openDatabase();
            // The date range only affects the order: rows inside the range come first.
            String tableQuery = String.format(Locale.getDefault(),
                    "Select * From ASMeasurements where UserId = %d And ifNull(IsDeleted, 0) = 0 order by MeasurementDate BETWEEN ? AND ? desc ", userId);
            objCursorMeaurement = objDatabase.rawQuery(tableQuery,new String[]{String.valueOf(startDate), String.valueOf(endDate)});
            if (objCursorMeaurement != null) {
                if (objCursorMeaurement.getCount() > 0) {
                    // Each iteration builds one ASMeasurement from the current row. The list keeps
                    // the query's order, with rows inside the date range first.
                    while (objCursorMeaurement.moveToNext()) {
                        ASMeasurement objMeasurement = new ASMeasurement();
                        objMeasurement.setASMeasurementId(objCursorMeaurement.getInt(objCursorMeaurement.getColumnIndex("ASMeasurementID")));
                        objMeasurement.setUserId(objCursorMeaurement.getInt(objCursorMeaurement.getColumnIndex("UserId")));
                        objMeasurement.setMeasurementDate(objCursorMeaurement.getString(objCursorMeaurement.getColumnIndex("MeasurementDate")));
                        objMeasurement.setDailyCalConsumption(objCursorMeaurement.getDouble(objCursorMeaurement.getColumnIndex("DailyCalConsumption")));
                        objMeasurement.setFatBurntGram(objCursorMeaurement.getInt(objCursorMeaurement.getColumnIndex("FatBurntGram")));
                        objMeasurement.setFatBurntOunce(objCursorMeaurement.getInt(objCursorMeaurement.getColumnIndex("FatBurntOunce")));
                        objMeasurement.setSmileLevel(objCursorMeaurement.getInt(objCursorMeaurement.getColumnIndex("SmileLevel")));
                        objMeasurement.setTotalDuration(objCursorMeaurement.getInt(objCursorMeaurement.getColumnIndex("TotalDuration")));
                        objMeasurement.setTotalNormalDuration(objCursorMeaurement.getInt(objCursorMeaurement.getColumnIndex("TotalNormalDuration")));
                        objMeasurement.setTotalIntensiveDuration(objCursorMeaurement.getInt(objCursorMeaurement.getColumnIndex("TotalIntensiveDuration")));
                        objMeasurement.setTotalSteps(objCursorMeaurement.getInt(objCursorMeaurement.getColumnIndex("TotalSteps")));
                        objMeasurement.setTotalStepsWalked(objCursorMeaurement.getInt(objCursorMeaurement.getColumnIndex("TotalStepsWalked")));
                        objMeasurement.setTotalStepsRun(objCursorMeaurement.getInt(objCursorMeaurement.getColumnIndex("TotalStepsRun")));
                        objMeasurement.setTotalDistanceKm(objCursorMeaurement.getDouble(objCursorMeaurement.getColumnIndex("TotalDistanceKm")));
                        objMeasurement.setTotalNormalDistanceKm(objCursorMeaurement.getDouble(objCursorMeaurement.getColumnIndex("TotalNormalDistanceKm")));
                        objMeasurement.setTotalIntensiveDistanceKm(objCursorMeaurement.getDouble(objCursorMeaurement.getColumnIndex("TotalIntensiveDistanceKm")));
                        objMeasurement.setTotalDistanceMiles(objCursorMeaurement.getDouble(objCursorMeaurement.getColumnIndex("TotalDistanceMiles")));
                        objMeasurement.setTotalNormalDistanceMiles(objCursorMeaurement.getDouble(objCursorMeaurement.getColumnIndex("TotalNormalDistanceMiles")));
                        objMeasurement.setTotalIntensiveDistanceMiles(objCursorMeaurement.getDouble(objCursorMeaurement.getColumnIndex("TotalIntensiveDistanceMiles")));
                        objMeasurement.setStrideWalkCm(objCursorMeaurement.getInt(objCursorMeaurement.getColumnIndex("StrideWalkCm")));
                        objMeasurement.setStrideRunCm(objCursorMeaurement.getInt(objCursorMeaurement.getColumnIndex("StrideRunCm")));
                        objMeasurement.setDeviceId(objCursorMeaurement.getInt(objCursorMeaurement.getColumnIndex("DeviceId")));
                        objMeasurement.setBMR(objCursorMeaurement.getInt(objCursorMeaurement.getColumnIndex("BMR")));
                        objMeasurement.setGoal(objCursorMeaurement.getInt(objCursorMeaurement.getColumnIndex("Goal")));
                        objMeasurement.setGoalUnit(objCursorMeaurement.getInt(objCursorMeaurement.getColumnIndex("GoalUnit")));
                        objMeasurement.setCalorieGoal(objCursorMeaurement.getInt(objCursorMeaurement.getColumnIndex("CalorieGoal")));
                        if (objCursorMeaurement.getString(objCursorMeaurement.getColumnIndex("CreatedDate")) != null) {
                            objMeasurement.setCreatedDate(objCursorMeaurement.getString(objCursorMeaurement.getColumnIndex("CreatedDate")));
                        }
                        if (objCursorMeaurement.getString(objCursorMeaurement.getColumnIndex("UpdatedDate")) != null) {
                            objMeasurement.setUpdatedDate(objCursorMeaurement.getString(objCursorMeaurement.getColumnIndex("UpdatedDate")));
                        }
                        objMeasurement.setRevision(objCursorMeaurement.getInt(objCursorMeaurement.getColumnIndex("Revision")));
                        if (objCursorMeaurement.getString(objCursorMeaurement.getColumnIndex("DeletedDate")) != null) {
                            objMeasurement.setDeletedDate(objCursorMeaurement.getString(objCursorMeaurement.getColumnIndex("DeletedDate")));
                        }
                        objMeasurement.setIsDeleted(objCursorMeaurement.getInt(objCursorMeaurement.getColumnIndex("IsDeleted")) == 1);
                        if (objCursorMeaurement.getString(objCursorMeaurement.getColumnIndex("GlobalTime")) != null) {
                            objMeasurement.setGlobalTime(objCursorMeaurement.getString(objCursorMeaurement.getColumnIndex("GlobalTime")));
                        }
                        objMeasurement.setSource(objCursorMeaurement.getString(objCursorMeaurement.getColumnIndex("Source")));
                        if (objCursorMeaurement.getString(objCursorMeaurement.getColumnIndex("UpdatedSource")) != null) {
                            objMeasurement.setUpdatedSource(objCursorMeaurement.getString(objCursorMeaurement.getColumnIndex("UpdatedSource")));
                        }
                        objMeasurement.setCalorieGoal(objCursorMeaurement.getInt(objCursorMeaurement.getColumnIndex("CalorieGoal")));
                        objMeasurement.setIsPartiallyTransferData(objCursorMeaurement.getInt(objCursorMeaurement.getColumnIndex("IsPartiallyTransferData")) == 1);
                        objMeasurement.setComment(objCursorMeaurement.getString(objCursorMeaurement.getColumnIndex("Comment")));
                        ASMeasurementsList.add(objMeasurement);
                    }

                }
            }
            objCursorMeaurement.close();
        } catch (Exception e) {
            Log.e(TAG, "selectAllASMeasurementsByUserId : " + e);
            log.error(TAG + ":selectAllASMeasurementsByUserId", e);
        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }
        return ASMeasurementsList;
    }

    /**
     * selects asMeasurement for overview from the start of yesterday onwards
     *
     * @param userId of user
     * @return the asMeasurements as ArrayList, or null if none were found
     */
    public ArrayList<ASMeasurement> selectLastASMeasurementsForOverviewByUserId(int userId) {

        // Stays null when no row matches or the query throws, so callers must check for null
        // rather than an empty list. If an exception hits partway through the loop, the rows read
        // so far are returned.
        ArrayList<ASMeasurement> asMeasurements = null;

        try {

            // get database instance
            SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();

            // This pattern is the text form that SQLite date() parses. The threshold is embedded
            // as a literal in the SQL, so changing the pattern breaks the comparison.
            SimpleDateFormat _24HourSDF =
                    new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

            Calendar cal = Calendar.getInstance();
            cal.setTime(new Date());

            // lenient hour -24 rolls back to the start of yesterday
            cal.set(Calendar.HOUR_OF_DAY, -24);
            cal.set(Calendar.MINUTE, 0);
            cal.set(Calendar.SECOND, 0);

            // Only the day part matters, because the query compares date(MeasurementDate) with
            // date(threshold). Zeroing minutes and seconds does not change the result. For
            // example, at 15:30 on day D the threshold becomes 00:00:00 on day D-1, so rows from
            // yesterday and today match.
            String thresholdDate = _24HourSDF.format(cal.getTime());

            // get cursor
            Cursor cursor = db.rawQuery(String.format(Locale.getDefault(),
                    "Select * From ASMeasurements where UserId = %d And ifNull(IsDeleted, 0) = 0 And date(MeasurementDate) >= date('%s') order by MeasurementDate desc",
                    userId, thresholdDate), null);

            // check if cursor is filled
            if (cursor != null && cursor.getCount() > 0) {
                // initialize array list
                asMeasurements = new ArrayList<ASMeasurement>();

                // Rows arrive newest first because of "order by MeasurementDate desc", so index 0
                // is the latest measurement.
                while (cursor.moveToNext()) {

                    // create new object
                    ASMeasurement asMeasurement = new ASMeasurement();

                    // set into the object
                    asMeasurement.setASMeasurementId(
                            cursor.getInt(cursor.getColumnIndex("ASMeasurementID")));
                    asMeasurement.setUserId(cursor.getInt(cursor.getColumnIndex("UserId")));
                    asMeasurement.setMeasurementDate(
                            cursor.getString(cursor.getColumnIndex("MeasurementDate")));
                    asMeasurement.setDailyCalConsumption(
                            cursor.getDouble(cursor.getColumnIndex("DailyCalConsumption")));
                    asMeasurement.setFatBurntGram(
                            cursor.getInt(cursor.getColumnIndex("FatBurntGram")));
                    asMeasurement.setFatBurntOunce(
                            cursor.getInt(cursor.getColumnIndex("FatBurntOunce")));
                    asMeasurement.setSmileLevel(cursor.getInt(cursor.getColumnIndex("SmileLevel")));
                    asMeasurement.setTotalDuration(
                            cursor.getInt(cursor.getColumnIndex("TotalDuration")));
                    asMeasurement.setTotalNormalDuration(
                            cursor.getInt(cursor.getColumnIndex("TotalNormalDuration")));
                    asMeasurement.setTotalIntensiveDuration(
                            cursor.getInt(cursor.getColumnIndex("TotalIntensiveDuration")));
                    asMeasurement.setTotalSteps(
                            cursor.getInt(cursor.getColumnIndex("TotalSteps")));
                    asMeasurement.setTotalStepsWalked(
                            cursor.getInt(cursor.getColumnIndex("TotalStepsWalked")));
                    asMeasurement.setTotalStepsRun(
                            cursor.getInt(cursor.getColumnIndex("TotalStepsRun")));
                    asMeasurement.setTotalDistanceKm(
                            cursor.getDouble(cursor.getColumnIndex("TotalDistanceKm")));
                    asMeasurement.setTotalNormalDistanceKm(
                            cursor.getDouble(cursor.getColumnIndex("TotalNormalDistanceKm")));
                    asMeasurement.setTotalIntensiveDistanceKm(
                            cursor.getDouble(cursor.getColumnIndex("TotalIntensiveDistanceKm")));
                    asMeasurement.setTotalDistanceMiles(
                            cursor.getDouble(cursor.getColumnIndex("TotalDistanceMiles")));
                    asMeasurement.setTotalNormalDistanceMiles(
                            cursor.getDouble(cursor.getColumnIndex("TotalNormalDistanceMiles")));
                    asMeasurement.setTotalIntensiveDistanceMiles(
                            cursor.getDouble(cursor.getColumnIndex("TotalIntensiveDistanceMiles")));
                    asMeasurement.setStrideWalkCm(
                            cursor.getInt(cursor.getColumnIndex("StrideWalkCm")));
                    asMeasurement.setStrideRunCm(
                            cursor.getInt(cursor.getColumnIndex("StrideRunCm")));
                    asMeasurement.setDeviceId(cursor.getInt(cursor.getColumnIndex("DeviceId")));
                    asMeasurement.setBMR(cursor.getInt(cursor.getColumnIndex("BMR")));
                    asMeasurement.setGoal(cursor.getInt(cursor.getColumnIndex("Goal")));
                    asMeasurement.setGoalUnit(cursor.getInt(cursor.getColumnIndex("GoalUnit")));
                    asMeasurement
                            .setCalorieGoal(cursor.getInt(cursor.getColumnIndex("CalorieGoal")));

                    // A NULL column leaves the object's own default in place instead of setting
                    // null. The same applies to UpdatedDate, DeletedDate, GlobalTime and
                    // UpdatedSource below.
                    if (cursor.getString(cursor.getColumnIndex("CreatedDate")) != null) {
                        asMeasurement.setCreatedDate(
                                cursor.getString(cursor.getColumnIndex("CreatedDate")));
                    }

                    if (cursor.getString(cursor.getColumnIndex("UpdatedDate")) != null) {
                        asMeasurement.setUpdatedDate(
                                cursor.getString(cursor.getColumnIndex("UpdatedDate")));
                    }

                    asMeasurement.setRevision(cursor.getInt(cursor.getColumnIndex("Revision")));

                    if (cursor.getString(cursor.getColumnIndex("DeletedDate")) != null) {
                        asMeasurement.setDeletedDate(
                                cursor.getString(cursor.getColumnIndex("DeletedDate")));
                    }

                    // Only the value 1 maps to true. The query already drops rows where IsDeleted
                    // is not 0 or NULL, so rows read here come out false.
                    asMeasurement.setIsDeleted(cursor.getInt(cursor.getColumnIndex("IsDeleted")) == 1);

                    if (cursor.getString(cursor.getColumnIndex("GlobalTime")) != null) {
                        asMeasurement.setGlobalTime(
                                cursor.getString(cursor.getColumnIndex("GlobalTime")));
                    }

                    // Source is copied even when NULL. updateASMeasurement later needs it to be
                    // non-null and to contain "ASM".
                    asMeasurement.setSource(cursor.getString(cursor.getColumnIndex("Source")));

                    if (cursor.getString(cursor.getColumnIndex("UpdatedSource")) != null) {
                        asMeasurement.setUpdatedSource(
                                cursor.getString(cursor.getColumnIndex("UpdatedSource")));
                    }

                    // Only the value 1 maps to true. Any other value, including NULL, gives false.
                    asMeasurement.setIsPartiallyTransferData(
                            cursor.getInt(cursor.getColumnIndex("IsPartiallyTransferData")) == 1);

                    asMeasurement.setComment(
                            cursor.getString(cursor.getColumnIndex("Comment")));

                    // add object to array list
                    asMeasurements.add(asMeasurement);
                }
            }

            // closing cursor
            cursor.close();

        } catch (Exception e) {
            Log.e(TAG, "selectLastASMeasurementsForOverviewByUserId() : " + e);
            log.error(TAG + ":selectLastASMeasurementsForOverviewByUserId()", e);
        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }

        //return array list
        return asMeasurements;
    }

    /**
     * selects asMeasurement for HC for today
     *
     * @param userId of user
     * @return at most one asMeasurement of today as ArrayList, or null if none was found
     */
    public ArrayList<ASMeasurement> selectLastASMeasurementsForOverviewByUserIdForHC(int userId) {

        // Stays null when there is no row for today or when the query throws.
        ArrayList<ASMeasurement> asMeasurements = null;

        try {

            // get database instance
            SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();

            SimpleDateFormat todaySDF =
                    new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

            Calendar cal = Calendar.getInstance();
            cal.setTime(new Date());

            // The threshold is the current moment. Only its date is compared, so this selects rows
            // whose MeasurementDate falls on today's local date.
            String thresholdDate = todaySDF.format(cal.getTime());

            // get cursor
            Cursor cursor = db.rawQuery(String.format(Locale.getDefault(),
                    "Select * From ASMeasurements where UserId = %d And ifNull(IsDeleted, 0) = 0 And date(MeasurementDate) == date('%s') limit 1",
                    userId, thresholdDate), null);

            // check if cursor is filled
            if (cursor != null && cursor.getCount() > 0) {
                // initialize array list
                asMeasurements = new ArrayList<ASMeasurement>();

                // "limit 1" means this loop runs at most once. The query has no ordering, so when
                // several rows exist for today, which one is returned is left to SQLite.
                while (cursor.moveToNext()) {

                    // create new object
                    ASMeasurement asMeasurement = new ASMeasurement();

                    // set into the object
                    asMeasurement.setASMeasurementId(
                            cursor.getInt(cursor.getColumnIndex("ASMeasurementID")));
                    asMeasurement.setUserId(cursor.getInt(cursor.getColumnIndex("UserId")));
                    asMeasurement.setMeasurementDate(
                            cursor.getString(cursor.getColumnIndex("MeasurementDate")));
                    asMeasurement.setDailyCalConsumption(
                            cursor.getDouble(cursor.getColumnIndex("DailyCalConsumption")));
                    asMeasurement.setFatBurntGram(
                            cursor.getInt(cursor.getColumnIndex("FatBurntGram")));
                    asMeasurement.setFatBurntOunce(
                            cursor.getInt(cursor.getColumnIndex("FatBurntOunce")));
                    asMeasurement.setSmileLevel(cursor.getInt(cursor.getColumnIndex("SmileLevel")));
                    asMeasurement.setTotalDuration(
                            cursor.getInt(cursor.getColumnIndex("TotalDuration")));
                    asMeasurement.setTotalNormalDuration(
                            cursor.getInt(cursor.getColumnIndex("TotalNormalDuration")));
                    asMeasurement.setTotalIntensiveDuration(
                            cursor.getInt(cursor.getColumnIndex("TotalIntensiveDuration")));
                    asMeasurement.setTotalSteps(
                            cursor.getInt(cursor.getColumnIndex("TotalSteps")));
                    asMeasurement.setTotalStepsWalked(
                            cursor.getInt(cursor.getColumnIndex("TotalStepsWalked")));
                    asMeasurement.setTotalStepsRun(
                            cursor.getInt(cursor.getColumnIndex("TotalStepsRun")));
                    asMeasurement.setTotalDistanceKm(
                            cursor.getDouble(cursor.getColumnIndex("TotalDistanceKm")));
                    asMeasurement.setTotalNormalDistanceKm(
                            cursor.getDouble(cursor.getColumnIndex("TotalNormalDistanceKm")));
                    asMeasurement.setTotalIntensiveDistanceKm(
                            cursor.getDouble(cursor.getColumnIndex("TotalIntensiveDistanceKm")));
                    asMeasurement.setTotalDistanceMiles(
                            cursor.getDouble(cursor.getColumnIndex("TotalDistanceMiles")));
                    asMeasurement.setTotalNormalDistanceMiles(
                            cursor.getDouble(cursor.getColumnIndex("TotalNormalDistanceMiles")));
                    asMeasurement.setTotalIntensiveDistanceMiles(
                            cursor.getDouble(cursor.getColumnIndex("TotalIntensiveDistanceMiles")));
                    asMeasurement.setStrideWalkCm(
                            cursor.getInt(cursor.getColumnIndex("StrideWalkCm")));
                    asMeasurement.setStrideRunCm(
                            cursor.getInt(cursor.getColumnIndex("StrideRunCm")));
                    asMeasurement.setDeviceId(cursor.getInt(cursor.getColumnIndex("DeviceId")));
                    asMeasurement.setBMR(cursor.getInt(cursor.getColumnIndex("BMR")));
                    asMeasurement.setGoal(cursor.getInt(cursor.getColumnIndex("Goal")));
                    asMeasurement.setGoalUnit(cursor.getInt(cursor.getColumnIndex("GoalUnit")));
                    asMeasurement
                            .setCalorieGoal(cursor.getInt(cursor.getColumnIndex("CalorieGoal")));

                    if (cursor.getString(cursor.getColumnIndex("CreatedDate")) != null) {
                        asMeasurement.setCreatedDate(
                                cursor.getString(cursor.getColumnIndex("CreatedDate")));
                    }

                    if (cursor.getString(cursor.getColumnIndex("UpdatedDate")) != null) {
                        asMeasurement.setUpdatedDate(
                                cursor.getString(cursor.getColumnIndex("UpdatedDate")));
                    }

                    asMeasurement.setRevision(cursor.getInt(cursor.getColumnIndex("Revision")));

                    if (cursor.getString(cursor.getColumnIndex("DeletedDate")) != null) {
                        asMeasurement.setDeletedDate(
                                cursor.getString(cursor.getColumnIndex("DeletedDate")));
                    }

                    asMeasurement.setIsDeleted(cursor.getInt(cursor.getColumnIndex("IsDeleted")) == 1);

                    if (cursor.getString(cursor.getColumnIndex("GlobalTime")) != null) {
                        asMeasurement.setGlobalTime(
                                cursor.getString(cursor.getColumnIndex("GlobalTime")));
                    }

                    asMeasurement.setSource(cursor.getString(cursor.getColumnIndex("Source")));

                    if (cursor.getString(cursor.getColumnIndex("UpdatedSource")) != null) {
                        asMeasurement.setUpdatedSource(
                                cursor.getString(cursor.getColumnIndex("UpdatedSource")));
                    }

                    asMeasurement.setIsPartiallyTransferData(
                            cursor.getInt(cursor.getColumnIndex("IsPartiallyTransferData")) == 1);

                    asMeasurement.setComment(
                            cursor.getString(cursor.getColumnIndex("Comment")));

                    // add object to array list
                    asMeasurements.add(asMeasurement);
                }
            }

            // closing cursor
            cursor.close();

        } catch (Exception e) {
            Log.e(TAG, "selectLastASMeasurementsForOverviewByUserIdForHC() : " + e);
            log.error(TAG + ":selectLastASMeasurementsForOverviewByUserIdForHC()", e);
        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }

        //return array list
        return asMeasurements;
    }

    /**
     * Check for duplicate duration for update.
     *
     * @param asMeasurementDetail instance of object ASMeasurementDetail
     * @return the int
     */
    public int checkForDuplicateASMeasurementDetailForUpdate(
            ASMeasurementDetail asMeasurementDetail) {

        // Returns 0 both when no duplicate exists and when the query throws, so a failure reads as
        // "no duplicate".
        int numberOfRecords = 0;

        try {

            // get database instance
            SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();

            // set where condition
            String mWhereClause =
                    "UserId = ? and MeasurementDate = ? AND MeasurementTime = ? and ifnull(IsDeleted,0) = 0 AND ASMeasurementDetailID <> ?";
            // A duplicate is another live detail with the same user, MeasurementDate and
            // MeasurementTime. The record's own ASMeasurementDetailID is excluded so that
            // re-saving it does not count itself.
            String[] mWhereArgs = {String.valueOf(asMeasurementDetail.getUserId()),
                    asMeasurementDetail.getMeasurementDate(),
                    asMeasurementDetail.getMeasurementTime(),
                    String.valueOf(asMeasurementDetail.getASMeasurementDetailId())};
            // The column is looked up by the literal name "count(*)" below, so this string must
            // match exactly.
            String[] mColumns = new String[] {"count(*)"};

            // create cursor
            Cursor cursor = db
                    .query("ASMeasurementDetails", mColumns, mWhereClause, mWhereArgs, null, null,
                            null);

            // check if cursor is not empty
            if (cursor != null && cursor.getCount() > 0) {
                // An aggregate count always yields exactly one row, 0 or more, even when nothing
                // matches.
                cursor.moveToFirst();
                numberOfRecords = cursor.getInt(cursor.getColumnIndex(mColumns[0]));
            }

            // closing cursor
            cursor.close();

        } catch (Exception e) {
            Log.e(TAG, "checkForDuplicateASMeasurementDetailForUpdate : " + e);
            log.error(TAG + ":checkForDuplicateASMeasurementDetailForUpdate", e);
        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }

        return numberOfRecords;
    }

    /**
     * Update as measurement.
     *
     * @param asMeasurement instant of object ASMeasurement
     * @return the int
     */
    public int updateASMeasurement(ASMeasurement asMeasurement) {

        int updated = 0;

        try {

            // A single Date feeds both strings so that UpdatedDate and GlobalTime describe the
            // same instant in two forms.
            Date date = new Date();

            // date format
            SimpleDateFormat dateFormat =
                    new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            String strDate = dateFormat.format(date);
            SimpleDateFormat globalSDF =
                    new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.getDefault());
            // GlobalTime is UTC with milliseconds, while UpdatedDate above is local device time
            // without them. For example, 12:00:00 in a UTC+2 zone gives UpdatedDate "…12:00:00"
            // and GlobalTime "…T10:00:00.000".
            globalSDF.setTimeZone(TimeZone.getTimeZone("UTC"));
            String globalDate = globalSDF.format(date);

            // Keeps Source from "ASM" onward and replaces everything before it with the app and
            // device prefix. For example, "abcASM7" becomes the prefix plus "ASM7". If Source is
            // null or lacks "ASM", this throws. The exception is caught, nothing is written, and 0
            // is returned.
            String updatedSource = asMeasurement.getSource();
            // GlobalTime, UpdatedDate and UpdatedSource are set on the caller's object before the
            // write. The object keeps these values even when the update then fails or matches no
            // row.
            updatedSource = Constants.APP_TYPE_AND_VERSION + Constants.APP_DEVICE_ID +
                    updatedSource.substring(updatedSource.indexOf("ASM"), updatedSource.length());

            // update global time
            asMeasurement.setGlobalTime(globalDate);

            // update database UpdatedDate
            asMeasurement.setUpdatedDate(strDate);

            // update the updated Source
            asMeasurement.setUpdatedSource(updatedSource);

            // get database instance
            SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();

            // create content values object
            ContentValues contentValues = new ContentValues();

            // set data into content values
            contentValues.put("SmileLevel", asMeasurement.getSmileLevel());
            // Only measurement values and sync fields are written. UserId, MeasurementDate,
            // DeviceId, Source, BMR, CalorieGoal, Goal and GoalUnit keep their stored values. Use
            // updateASMeasurementGoal to change the goal.
            contentValues.put("TotalDuration", asMeasurement.getTotalDuration());
            contentValues.put("TotalNormalDuration", asMeasurement.getTotalNormalDuration());
            contentValues.put("TotalIntensiveDuration", asMeasurement.getTotalIntensiveDuration());
            contentValues.put("TotalSteps", asMeasurement.getTotalSteps());
            contentValues.put("TotalStepsWalked", asMeasurement.getTotalStepsWalked());
            contentValues.put("TotalStepsRun", asMeasurement.getTotalStepsRun());
            contentValues.put("TotalDistanceKm", asMeasurement.getTotalDistanceKm());
            contentValues.put("TotalNormalDistanceKm", asMeasurement.getTotalNormalDistanceKm());
            contentValues.put("TotalIntensiveDistanceKm",
                    asMeasurement.getTotalIntensiveDistanceKm());
            contentValues.put("TotalDistanceMiles", asMeasurement.getTotalDistanceMiles());
            contentValues.put("TotalNormalDistanceMiles",
                    asMeasurement.getTotalNormalDistanceMiles());
            contentValues.put("TotalIntensiveDistanceMiles",
                    asMeasurement.getTotalIntensiveDistanceMiles());
            contentValues.put("StrideWalkCm", asMeasurement.getStrideWalkCm());
            contentValues.put("StrideRunCm", asMeasurement.getStrideRunCm());
            contentValues.put("UpdatedDate", asMeasurement.getUpdatedDate());
            // Revision is written exactly as the caller set it. It is not incremented here.
            contentValues.put("Revision", asMeasurement.getRevision());
            contentValues.put("GlobalTime", asMeasurement.getGlobalTime());
            contentValues.put("UpdatedSource", asMeasurement.getUpdatedSource());
            contentValues.put("DailyCalConsumption", asMeasurement.getDailyCalConsumption());

            // A null comment is written as NULL and clears any stored comment.
            contentValues.put("Comment", asMeasurement.getComment());

            Log.e("GLOBAL TIME", "Update inside updatedDate " + strDate);
            Log.e("GLOBAL TIME", "Update inside " + asMeasurement.getGlobalTime());

            // get updated
            updated = db.update("ASMeasurements", contentValues,
                    "ASMeasurementID=? And ifNull(IsDeleted, 0) = 0",
                    new String[] {String.valueOf(asMeasurement.getASMeasurementId())});

            // check if update successful
            if (updated > 0) {
                // insert asMeasurement in history
                insertASMeasurementHistory(asMeasurement.getASMeasurementId());
            }

        } catch (Exception ex) {
            ex.printStackTrace();

            Log.e(TAG, "updateASMeasurement : " + ex);
            log.error(TAG + " updateASMeasurement - error:" + Log.getStackTraceString(ex));
        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }

        // Counts rows changed. It is 0 when the id does not exist, the row is soft-deleted (the
        // where clause excludes it), or any earlier step threw. A history row is added only when
        // this is above 0.
        return updated;
    }

    /**
     * Update as measurement together with its goal and goal unit.
     *
     * @param asMeasurement instant of object ASMeasurement
     * @return the int
     */
    public int updateASMeasurementGoal(ASMeasurement asMeasurement) {

        int updated = 0;

        try {

            Date date = new Date();

            // date format
            SimpleDateFormat dateFormat =
                    new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            String strDate = dateFormat.format(date);
            SimpleDateFormat globalSDF =
                    new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.getDefault());
            // GlobalTime is in UTC, while UpdatedDate from the same Date is in local time.
            globalSDF.setTimeZone(TimeZone.getTimeZone("UTC"));
            String globalDate = globalSDF.format(date);

            // As in updateASMeasurement, Source must be non-null and contain "ASM". Otherwise the
            // exception is caught and 0 is returned without writing.
            String updatedSource = asMeasurement.getSource();
            updatedSource = Constants.APP_TYPE_AND_VERSION + Constants.APP_DEVICE_ID +
                    updatedSource.substring(updatedSource.indexOf("ASM"), updatedSource.length());

            // update global time
            asMeasurement.setGlobalTime(globalDate);

            // update database UpdatedDate
            asMeasurement.setUpdatedDate(strDate);

            // update the updated Source
            asMeasurement.setUpdatedSource(updatedSource);

            // get database instance
            SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();

            // create content values object
            ContentValues contentValues = new ContentValues();

            // set data into content values
            contentValues.put("SmileLevel", asMeasurement.getSmileLevel());
            contentValues.put("TotalDuration", asMeasurement.getTotalDuration());
            contentValues.put("TotalNormalDuration", asMeasurement.getTotalNormalDuration());
            contentValues.put("TotalIntensiveDuration", asMeasurement.getTotalIntensiveDuration());
            contentValues.put("TotalSteps", asMeasurement.getTotalSteps());
            contentValues.put("TotalStepsWalked", asMeasurement.getTotalStepsWalked());
            contentValues.put("TotalStepsRun", asMeasurement.getTotalStepsRun());
            contentValues.put("TotalDistanceKm", asMeasurement.getTotalDistanceKm());
            contentValues.put("TotalNormalDistanceKm", asMeasurement.getTotalNormalDistanceKm());
            contentValues.put("TotalIntensiveDistanceKm",
                    asMeasurement.getTotalIntensiveDistanceKm());
            contentValues.put("TotalDistanceMiles", asMeasurement.getTotalDistanceMiles());
            contentValues.put("TotalNormalDistanceMiles",
                    asMeasurement.getTotalNormalDistanceMiles());
            contentValues.put("TotalIntensiveDistanceMiles",
                    asMeasurement.getTotalIntensiveDistanceMiles());
            contentValues.put("StrideWalkCm", asMeasurement.getStrideWalkCm());
            contentValues.put("StrideRunCm", asMeasurement.getStrideRunCm());
            contentValues.put("UpdatedDate", asMeasurement.getUpdatedDate());
            contentValues.put("Revision", asMeasurement.getRevision());
            contentValues.put("GlobalTime", asMeasurement.getGlobalTime());
            contentValues.put("UpdatedSource", asMeasurement.getUpdatedSource());
            contentValues.put("DailyCalConsumption", asMeasurement.getDailyCalConsumption());

            contentValues.put("Comment", asMeasurement.getComment());
            // Goal and GoalUnit are the only columns this method writes beyond
            // updateASMeasurement. Everything else, including the Source rewrite and the history
            // insert, behaves the same.
            contentValues.put("Goal", asMeasurement.getGoal());
            contentValues.put("GoalUnit", asMeasurement.getGoalUnit());

            Log.e("GLOBAL TIME", "Update inside updatedDate " + strDate);
            Log.e("GLOBAL TIME", "Update inside " + asMeasurement.getGlobalTime());

            // get updated
            updated = db.update("ASMeasurements", contentValues,
                    "ASMeasurementID=? And ifNull(IsDeleted, 0) = 0",
                    new String[] {String.valueOf(asMeasurement.getASMeasurementId())});

            // check if update successful
            if (updated > 0) {
                // insert asMeasurement in history
                insertASMeasurementHistory(asMeasurement.getASMeasurementId());
            }

        } catch (Exception ex) {
            ex.printStackTrace();

            Log.e(TAG, "updateASMeasurement : " + ex);
            log.error(TAG + ":updateASMeasurement", ex);
        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }

        // Returns 0 when the row is missing, soft-deleted, or an exception occurred. The history
        // insert runs only when at least one row changed.
        return updated;
    }

    /**
     * Method update the AS measurement details
     *
     * @param msd detail to update
     * @return number of updated rows
     */
    public int updateASMeasurementDetail(ASMeasurementDetail msd) {
        System.out.println("upMessuermentDetailsRect" + msd.getStepWalked());
        int retType = 0;
        try {

            String updatedSource = "";
            Date todayDate = new Date();
            // Both stamps come from one Date. UpdatedDate uses local time without millis, while
            // GlobalTime uses UTC with millis. For example, 14:30:00 local at UTC+2 gives
            // "…14:30:00" and "…T12:30:00.000".
            SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            String currentTime = sdf1.format(todayDate);
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.getDefault());
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
            String globalTimeStamp = sdf.format(todayDate);
            int revision = msd.getRevision();
            // Updated source is app type/version + device ID + the tail of the source starting at
            // "ASD". If the source is null, it stays empty. If the source lacks "ASD", indexOf
            // returns -1 and substring throws, so the catch returns 0 and no row is updated.
            if (msd.getSource() != null)
                updatedSource = Constants.APP_TYPE_AND_VERSION + Constants.APP_DEVICE_ID + (msd
                        .getSource().substring(msd.getSource().indexOf("ASD"), msd.getSource().length()));
            msd.setGlobalTime(globalTimeStamp);
            msd.setUpdatedDate(currentTime);
            msd.setUpdatedSource(updatedSource);
            SQLiteDatabase sqliteDb = DatabaseManager.getInstance().openDatabase();
            ContentValues values = new ContentValues();
            values.put("ASMeasurementID",
                    msd.getASMeasurementId());

            values.put("MeasurementDate",
                    msd.getMeasurementDate());
            values.put("MeasurementTime",
                    msd.getMeasurementTime());
            values.put("NormalDuration",
                    msd.getNormalDuration());
            // A zero or negative value leaves the stored IntensiveDuration unchanged instead of
            // overwriting it.
            if (msd.getIntensiveDuration() > 0)
                values.put("IntensiveDuration",
                        msd.getIntensiveDuration());
            values.put("StepWalked",
                    msd.getStepWalked());
            // The same applies here: StepRun is written only when it is positive.
            if (msd.getStepRun() > 0)
                values.put("StepRun",
                        msd.getStepRun());
            values.put("Comment",
                    msd.getComment());
            values.put("IncludeInGraph",
                    msd.isIncludeInGraph());
            values.put("IsUpdatedManually",
                    true);
            values.put("UpdatedDate",
                    msd.getUpdatedDate());
            values.put("Revision", revision);
            values.put("GlobalTime",
                    msd.getGlobalTime());
            values.put("UpdatedSource",
                    msd.getUpdatedSource());
            // where
            retType = sqliteDb.update(
                    "ASMeasurementDetails",
                    values,
                    "ASMeasurementDetailID"
                            + "=?" + " And " + "ifNull(IsDeleted, 0)" + " = 0", new String[]{String.valueOf(msd
                            .getASMeasurementDetailId())});
            // Soft-deleted rows are excluded by the where clause, so updating a deleted detail
            // returns 0 and writes no history.
            if (retType > 0) {
                insertASMeasurementDetailHistory(msd.getASMeasurementDetailId());
            }
        } catch (Exception e) {
            Log.e(TAG, "updateASMeasurementDetail : " + e);
            log.error(TAG + ":updateASMeasurementDetail", e);
        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }

        // The result is the number of updated rows, or 0 when no non-deleted row matched or an
        // exception occurred.
        return retType;
    }

    /**
     * Method to update given ASMeasurementDetail manually
     *
     * @param mDetail          detail to update
     * @param isNewMeasurement :- If true then the detail is moved to the measurement
     *                         of its user and date (a new one is created when none
     *                         exists) and the measurement it belonged to before is
     *                         recalculated or deleted.
     * @return result of the last measurement update, or the id of a newly inserted
     * measurement, or 1 when the old measurement no longer exists
     */
    public int updateASMeasurementDetailManually(ASMeasurementDetail mDetail,
                                                 boolean isNewMeasurement) {
        int resultSuccess = 0;
        try {
            ASMeasurement mMaster = null;
            ASMeasurementDetail tempMSBean;
            // The old ID is kept here because the new-measurement branch overwrites mDetail's
            // measurement ID before the old measurement is recalculated.
            int oldMeasurementId = mDetail.getASMeasurementId();
            // All work is done only when the duplicate check returns 0. Otherwise nothing changes
            // and the method returns 0.
            if (checkForDuplicateASMeasurementDetailForUpdate(mDetail) == 0) {
                if (!isNewMeasurement) {
                    // Update ASMeasurementDetail
                    updateASMeasurementDetail(mDetail);

                    // The measurement is rebuilt from all of its details after the detail update,
                    // so the edited values are included in its totals.
                    mMaster = new ASMeasurement();
                    ArrayList<ASMeasurementDetail> tempMDlist = new ArrayList<>();
                    tempMDlist = getAllMeasurementDetailsByASMeasurementMasterId(mDetail.getASMeasurementId());

                    mMaster = Utilities.getASMeasurementsToInsert(tempMDlist,
                            mDetail.getMeasurementDate());
                    mMaster.setASMeasurementId(mDetail.getASMeasurementId());

                    // An empty detail list makes get(0) throw. The catch block then returns 0 and
                    // leaves the detail update already committed.
                    tempMSBean = tempMDlist.get(0);
                    String master_source = tempMSBean
                            .getASMeasurementSource();

                    String updatedSource = Constants.APP_TYPE_AND_VERSION + Constants.APP_DEVICE_ID + master_source.substring(master_source
                            .indexOf("ASM"), master_source.length());
                    mMaster.setSource(master_source);
                    mDetail.setUpdatedSource(updatedSource);
                    resultSuccess = updateASMeasurement(mMaster);

                } else {

                    ASMeasurement bMeasurement = selectASMeasurementByUserId(
                            mDetail.getUserId(), mDetail.getMeasurementDate());

                    int _id = 0;
                    if (bMeasurement != null
                            && bMeasurement.getASMeasurementId() > 0) {
                        // Master measurement found
                        // Update ASMeasurementDetail
                        mDetail.setASMeasurementId(bMeasurement.getASMeasurementId());
                        // The measurement ID is switched before the update, so the ASMeasurementID
                        // column moves the detail to the found measurement.
                        updateASMeasurementDetail(mDetail);

                        mMaster = new ASMeasurement();
                        ArrayList<ASMeasurementDetail> tempMDlist = new ArrayList<>();
                        tempMDlist = getAllMeasurementDetailsByASMeasurementMasterId(mDetail.getASMeasurementId());
                        mMaster = Utilities.getASMeasurementsToInsert(tempMDlist, mDetail.getMeasurementDate());
                        mMaster.setASMeasurementId(mDetail.getASMeasurementId());
                        tempMSBean = tempMDlist.get(0);
                        mMaster.setSource(tempMSBean.getASMeasurementSource());
                        // This update result is discarded; resultSuccess is set only by the
                        // recalculation of the old measurement below.
                        updateASMeasurement(mMaster);
                    } else {
                        // Insert Master
                        ArrayList<ASMeasurementDetail> temp = new ArrayList<>();
                        temp.add(mDetail);
                        mMaster = new ASMeasurement();
                        // A new measurement is built from this single detail. The detail is then
                        // pointed at the returned ID before its own update.
                        mMaster = Utilities.getASMeasurementsToInsert(temp, mDetail.getMeasurementDate());
                        _id = insertASMeasurement(mMaster);
                        mDetail.setASMeasurementId(_id);

                        // Update ASMeasurementDetail
                        updateASMeasurementDetail(mDetail);

                    }

                    // Recalculate the measurement the detail belonged to before
                    ArrayList<ASMeasurementDetail> measurementDetails = new ArrayList<>();
                    // This is re-read after the detail has been moved, so it holds only the
                    // details that still belong to the old measurement.
                    measurementDetails
                            .addAll(getAllMeasurementDetailsByASMeasurementMasterId(oldMeasurementId));

                    // The old measurement is loaded before the branch so that deleteASMeasurement
                    // receives its source when no details remain.
                    mMaster = selectASMeasurementByMeasurementId(oldMeasurementId);
                    // Totals are recalculated with the date of the first remaining detail.
                    if (measurementDetails.size() > 0) {
                        //updating start here
                        ASMeasurement mst = Utilities.getASMeasurementsToInsert(measurementDetails, measurementDetails.get(0).getMeasurementDate());
                        mst.setASMeasurementId(oldMeasurementId);
                        mst.setSource(measurementDetails.get(0).getASMeasurementSource());
                        resultSuccess = updateASMeasurement(mst);
                        //updating ends here
                    } else {
                        // No details are left. The old measurement is soft-deleted and the result
                        // is _id: the inserted measurement ID, or 0 when the detail joined an
                        // existing measurement. If the old measurement no longer exists, the
                        // result is 1.
                        if (mMaster != null) {
                            deleteASMeasurement(mMaster);
                            resultSuccess = _id;
                        } else {
                            resultSuccess = 1;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "updateASMeasurementDetailManually : " + e);
            log.error(TAG + ":updateASMeasurementDetailManually", e);
        }
        return resultSuccess;
    }

    /**
     * Method to mark the given ASMeasurement as deleted
     */
    public void deleteASMeasurement(ASMeasurement bMeasurement) {
        try {
            SQLiteDatabase sqliteDb = DatabaseManager.getInstance().openDatabase();
            Date todayDate = new Date();
            SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            String currentTime = sdf1.format(todayDate);
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.getDefault());
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
            String globalTimeStamp = sdf.format(todayDate);
            // A null source, or one without "ASM", throws here. The catch then leaves the
            // measurement unmarked.
            String source = bMeasurement.getSource();
            String updatedSource = Constants.APP_TYPE_AND_VERSION + Constants.APP_DEVICE_ID + (source
                    .substring(source.indexOf("ASM"), source.length()));
            // An updated source that is already set on the measurement is kept; one is derived
            // only when it is null.
            if (bMeasurement.getUpdatedSource() == null) {
                bMeasurement.setUpdatedSource(updatedSource);
            }
            ContentValues values = new ContentValues();
            // This is a soft delete: the row stays in place with IsDeleted set and is stamped with
            // local and UTC times.
            values.put("IsDeleted", true);
            values.put("DeletedDate", currentTime);
            values.put("GlobalTime", globalTimeStamp);
            values.put("UpdatedSource", bMeasurement.getUpdatedSource());

            Log.e("GLOBAL TIME", "Delete inside deletedDate " + currentTime);
            Log.e("GLOBAL TIME", "Delete inside " + globalTimeStamp);

            // There is no IsDeleted filter, so a measurement that is already deleted is stamped
            // again and gets another history row.
            if (sqliteDb.update("ASMeasurements", values, "ASMeasurementID"
                    + "=" + bMeasurement.getASMeasurementId(), null) > 0) {
                insertASMeasurementHistory(bMeasurement.getASMeasurementId());
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "deleteASMeasurement : " + e);
            log.error(TAG + ":deleteASMeasurement", e);
        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }
    }

    /**
     * Method to mark the given ASMeasurement as deleted without adding a history entry
     */
    public void deleteASMeasurementAfterSync(ASMeasurement bMeasurement) {
        try {
            SQLiteDatabase sqliteDb = DatabaseManager.getInstance().openDatabase();
            Date todayDate = new Date();
            SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            String currentTime = sdf1.format(todayDate);
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.getDefault());
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
            String globalTimeStamp = sdf.format(todayDate);
            String source = bMeasurement.getSource();
            String updatedSource = Constants.APP_TYPE_AND_VERSION + Constants.APP_DEVICE_ID + (source
                    .substring(source.indexOf("ASM"), source.length()));
            if (bMeasurement.getUpdatedSource() == null) {
                bMeasurement.setUpdatedSource(updatedSource);
            }
            ContentValues values = new ContentValues();
            values.put("IsDeleted", true);
            values.put("DeletedDate", currentTime);
            values.put("GlobalTime", globalTimeStamp);
            values.put("UpdatedSource", bMeasurement.getUpdatedSource());

            // Same marking as deleteASMeasurement, but the update count is ignored and no history
            // row is written.
            sqliteDb.update("ASMeasurements", values, "ASMeasurementID"
                    + "=" + bMeasurement.getASMeasurementId(), null);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "deleteASMeasurementAfterSync : " + e);
            log.error(TAG + ":deleteASMeasurementAfterSync", e);
        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }
    }

    /**
     * Method to delete ASMeasurementDetail and every time associated
     * ASMeasurement for given detail is updated accordingly
     */
    public void deleteASMeasurementDetail(ASMeasurementDetail mDetail) {
        try {
            SQLiteDatabase sqliteDb = DatabaseManager.getInstance().openDatabase();

            Date todayDate = new Date();
            SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            String currentTime = sdf1.format(todayDate);
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.getDefault());
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
            String globalTimeStamp = sdf.format(todayDate);
            String updatedSource = "";

            String source = mDetail.getSource();
            updatedSource = Constants.APP_TYPE_AND_VERSION + Constants.APP_DEVICE_ID + (source.substring(source.indexOf("ASD"), source.length()));
            mDetail.setUpdatedSource(updatedSource);

            ContentValues values = new ContentValues();
            values.put("IsDeleted", true);
            values.put("DeletedDate", currentTime);
            values.put("GlobalTime", globalTimeStamp);
            values.put("UpdatedSource", mDetail.getUpdatedSource());

            Log.e("GLOBAL TIME", "Update OutSide deletedDate" + currentTime);
            Log.e("GLOBAL TIME", "Update OutSide" + globalTimeStamp);

            // The filter is on the detail ID, so only the given detail row is marked as deleted,
            // even if it was already deleted. The history entry is written for that detail ID.
            if (sqliteDb.update("ASMeasurementDetails", values, "ASMeasurementDetailID"
                    + "=" + mDetail.getASMeasurementDetailId(), null) > 0) {
                insertASMeasurementDetailHistory(mDetail.getASMeasurementDetailId());

                ArrayList<ASMeasurementDetail> tempMDlist = new ArrayList<>();
                tempMDlist = getAllMeasurementDetailsByASMeasurementMasterId(mDetail.getASMeasurementId());
                // If details remain, the measurement totals are recalculated from them. Otherwise
                // the measurement itself is soft-deleted.
                if (tempMDlist != null && tempMDlist.size() > 0) {
                    ASMeasurement bMeasurement = Utilities.getASMeasurementsToInsert(tempMDlist, tempMDlist.get(0).getMeasurementDate());
                    bMeasurement.setASMeasurementId(mDetail.getASMeasurementId());
                    bMeasurement.setSource(tempMDlist.get(0).getASMeasurementSource());
                    updateASMeasurement(bMeasurement);
                } else {
                    ASMeasurement bMeasurement = new ASMeasurement();
                    bMeasurement.setASMeasurementId(mDetail.getASMeasurementId());
                    // deleteASMeasurement derives its updated source from this value, so it must
                    // contain "ASM".
                    bMeasurement.setSource(mDetail.getASMeasurementSource());
                    deleteASMeasurement(bMeasurement);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "deleteASMeasurementDetail : " + e);
            log.error(TAG + ":deleteASMeasurementDetail", e);
        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }
    }

    /*Method to delete ASMeasurementDetail received from device*/
    public void deleteASMeasurementDetailReceivedFromDevice(ASMeasurementDetail mDetail) {
        try {
            SQLiteDatabase sqliteDb = DatabaseManager.getInstance().openDatabase();

            Date todayDate = new Date();
            SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            String currentTime = sdf1.format(todayDate);
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.getDefault());
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
            String globalTimeStamp = sdf.format(todayDate);
            String updatedSource = "";

            String source = mDetail.getSource();
            updatedSource = Constants.APP_TYPE_AND_VERSION + Constants.APP_DEVICE_ID + (source.substring(source.indexOf("ASD"), source.length()));
            mDetail.setUpdatedSource(updatedSource);

            ContentValues values = new ContentValues();
            values.put("IsDeleted", true);
            values.put("DeletedDate", currentTime);
            values.put("GlobalTime", globalTimeStamp);
            values.put("UpdatedSource", mDetail.getUpdatedSource());

            Log.e("GLOBAL TIME", "Update OutSide deletedDate" + currentTime);
            Log.e("GLOBAL TIME", "Update OutSide" + globalTimeStamp);

            // Same marking as deleteASMeasurementDetail, but the measurement totals are not
            // recalculated and the measurement is never deleted.
            if (sqliteDb.update("ASMeasurementDetails", values, "ASMeasurementDetailID"
                    + "=" + mDetail.getASMeasurementDetailId(), null) > 0) {
                insertASMeasurementDetailHistory(mDetail.getASMeasurementDetailId());
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "deleteASMeasurementDetail : " + e);
            log.error(TAG + ":deleteASMeasurementDetail", e);
        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }
    }

    private void deleteASDailyAverageOfUser(int userId, String dateLess, String dateGreater) {
        SQLiteDatabase sqliteDB = DatabaseManager.getInstance().openDatabase();
        Cursor cur = sqliteDB.rawQuery("Select * from " + "ASDailyAverages" + " where " + "UserId" + " = " + userId, null);
        // The delete runs only when the user has at least one row in this table; otherwise this is
        // a no-op.
        if (cur.getCount() > 0) {
            // Only the days of the two given dates are removed, not the range between them.
            // strfTime reduces each value to its date part.
            String query = "Delete from " + "ASDailyAverages" + " where " + "MeasurementDate"
                    + " in (strfTime('%Y-%m-%d', ?),strfTime('%Y-%m-%d', ?))" + " and " + "UserId" + " = " + userId;
            sqliteDB.execSQL(query, new Object[]{dateLess, dateGreater});
        }
        cur.close();
        DatabaseManager.getInstance().closeDatabase();
    }

    private void deleteASWeeklyAverageOfUser(int userId, String dateLess, String dateGreater) {
        SQLiteDatabase sqliteDB = DatabaseManager.getInstance().openDatabase();
        Cursor cur = sqliteDB.rawQuery("Select * from " + "ASWeeklyAverages" + " where " + "UserId" + " = " + userId, null);
        if (cur.getCount() > 0) {

            String query;

            // Value 0 gives Sunday-based weeks: 'weekday 6' moves forward to the next Saturday (or
            // stays on a Saturday), then '-6 days' lands on that week's Sunday. Otherwise 'weekday
            // 0' then '-6 days' lands on Monday. For example, a Wednesday maps to the preceding
            // Sunday in the first case and the preceding Monday in the second.
            if (Constants.FIRST_DAY_OF_WEEK == 0) {
                query = "Delete from " + "ASWeeklyAverages" + " where " + "WeekStartDate"
                        + " in (date(?,'start of day', 'weekday 6', '-6 days')," + " date(?,'start of day', 'weekday 6', '-6 days')) "
                        + "and " + "UserId" + " =" + userId;
            } else {
                query = "Delete from " + "ASWeeklyAverages" + " where " + "WeekStartDate"
                        + " in (date(?,'start of day', 'weekday 0', '-6 days')," + " date(?,'start of day', 'weekday 0', '-6 days')) "
                        + "and " + "UserId" + " =" + userId;
            }
            sqliteDB.execSQL(query, new Object[]{dateLess, dateGreater});
        }
        cur.close();
        DatabaseManager.getInstance().closeDatabase();
    }

    private void deleteASMonthlyAverageOfUser(int userId, String dateLess, String dateGreater) {
        SQLiteDatabase sqliteDB = DatabaseManager.getInstance().openDatabase();
        Cursor cur = sqliteDB.rawQuery("Select * from " + "ASMonthlyAverages" + " where " + "UserId" + " = " + userId, null);
        if (cur.getCount() > 0) {
            String query = "Delete from " + "ASMonthlyAverages" + " where ((" + "Year" + " = strfTime('%Y', ?)"
                    + " and " + "Month" + " =strfTime('%m',?)) or" + " (" + "Year" + " == "
                    + "strfTime('%Y',?)" + " and " + "Month" + " = " + "strfTime('%m',?))) and "
                    + "UserId" + " = " + userId;
            // Each date is bound twice because it is used once for the year and once for the
            // month.
            sqliteDB.execSQL(query, new Object[]{dateLess, dateLess, dateGreater, dateGreater});
        }
        cur.close();
        DatabaseManager.getInstance().closeDatabase();
    }

    private void deleteASYearlyAverageOfUser(int userId, String dateLess, String dateGreater) {
        SQLiteDatabase sqliteDB = DatabaseManager.getInstance().openDatabase();
        Cursor cur = sqliteDB.rawQuery("Select * from " + "ASYearlyAverages" + " where " + "UserId" + "=" + userId, null);
        if (cur.getCount() > 0) {
            // Rows for the years of both dates are removed; if both dates fall in the same year,
            // only one year is affected.
            String query = "Delete from " + "ASYearlyAverages" + " where " + "Year" + " in (strfTime('%Y',?),strfTime('%Y',?))"
                    + " and " + "UserId" + " =" + userId;
            sqliteDB.execSQL(query, new Object[]{dateLess, dateGreater});
        }
        cur.close();
        DatabaseManager.getInstance().closeDatabase();
    }

    /**
     * Method to fill ASDailyAverage table for the two given dates
     */
    private void insertASDailyAverageOfUser(int userId, String dateLess, String dateGreater) {
        SQLiteDatabase sqliteDB = DatabaseManager.getInstance().openDatabase();
        SQLiteStatement insertStmt = null;
        // Distance is steps × average stride in cm / 100000. For example, 10000 steps × 75 cm =
        // 750000 cm, which is 7.5 km, and × 0.621371192 ≈ 4.66 miles. avg() returns a
        // floating-point value, so the division is not truncated. Only details that are not
        // deleted and are flagged IncludeInGraph, from measurements that are not deleted, are
        // counted.
        String dailyAverageInsertQuery =
                "Insert into ASDailyAverages (" +
                        "UserId, " +
                        "MeasurementDate, " +
                        "NormalDuration, " +
                        "IntensiveDuration, " +
                        "StepsWalked, " +
                        "StepsRun, " +
                        "NormalDistanceKm, " +
                        "IntensiveDistanceKm, " +
                        "NormalDistanceMiles, " +
                        "IntensiveDistanceMiles, " +
                        "CalConsumption) " +
                        "Select ASD.UserId, " +
                        "strfTime('%Y-%m-%d', ASD.MeasurementDate) AS MeasurementDate, " +
                        "SUM(ASD.NormalDuration) AS NormalDuration, " +
                        "SUM(ASD.IntensiveDuration) AS IntensiveDuration, " +
                        "SUM(ASD.StepWalked) AS " + "StepsWalked, " +
                        "SUM(ASD.StepRun) AS " + "StepsRun, " +
                        "(SUM(ASD.StepWalked) * avg(ASM.StrideWalkCm) / 100000) AS NormalDistanceKm, " +
                        "(SUM(ASD.StepRun) * avg(ASM.StrideRunCm) / 100000) AS IntensiveDistanceKm, " +
                        "(SUM(ASD.StepWalked) * avg(ASM.StrideWalkCm) / 100000)  * 0.621371192 AS NormalDistanceMiles, " +
                        "(SUM(ASD.StepRun) * avg(ASM.StrideRunCm) / 100000) * 0.621371192 AS IntensiveDistanceMiles, " +
                        "avg(ASM.DailyCalConsumption) AS CalConsumption " +
                        "from ASMeasurementDetails ASD, ASMeasurements ASM " +
                        "Where strfTime('%Y-%m-%d', ASD.MeasurementDate) in (strfTime('%Y-%m-%d', ?), strfTime('%Y-%m-%d', ?)) " +
                        "AND ASD.UserId = ? " +
                        "And ifnull(ASM.IsDeleted,0) = 0 " +
                        "And ifnull(ASD.IsDeleted,0) = 0 " +
                        " And ifnull(ASD.IncludeInGraph,0) = 1 " +
                        "And ASD.ASMeasurementID = ASM.ASMeasurementID " +
                        "Group By ASD.MeasurementDate Order by 2, 3";  // ordered by date, then normal duration

        // Parameters 1 and 2 are the two dates and parameter 3 is the user ID, in the order of the
        // placeholders.
        insertStmt = sqliteDB.compileStatement(dailyAverageInsertQuery);
        insertStmt.bindString(1, dateLess);
        insertStmt.bindString(2, dateGreater);
        insertStmt.bindLong(3, userId);
        // INSERT…SELECT adds one row per group. When no detail matches, nothing is inserted.
        insertStmt.executeInsert();
        insertStmt.close();

        DatabaseManager.getInstance().closeDatabase();
    }

    private void insertASWeeklyAverageOfUser(int pUserId, String pStartDate,
                                             String pEndDate) {
        SQLiteDatabase _database = DatabaseManager.getInstance().openDatabase();
        StringBuilder _query = new StringBuilder("Insert into ASWeeklyAverages(UserId, WeekStartDate, WeekEndDate, NormalDuration, IntensiveDuration, StepsWalked, StepsRun, NormalDistanceKm, IntensiveDistanceKm, NormalDistanceMiles, IntensiveDistanceMiles, CalConsumption) ");
        // weeks end on Saturday when FIRST_DAY_OF_WEEK is 0, otherwise on Sunday
        String _weekEnd;
        if (Constants.FIRST_DAY_OF_WEEK == 0)
            _weekEnd = "weekday 6";
        else
            _weekEnd = "weekday 0";

        // 'weekday N' moves forward to the next day with that weekday, or stays if the date
        // already is one. With 'weekday 6', a Wednesday maps to the following Saturday as
        // WeekEndDate, and minus 6 days gives the Sunday before as WeekStartDate.
        _query.append("Select ASD.UserId, date(ASD.MeasurementDate, 'start of day', '" + _weekEnd + "', '-6 days') AS WeekStartDate, ");
        _query.append("date(ASD.MeasurementDate, 'start of day', '" + _weekEnd + "') AS WeekEndDate, ");
        // Each total is divided by the number of distinct MeasurementDate values, giving a per-day
        // mean. If the summed column holds integers, SQLite divides as integers, so 7 over 2 dates
        // gives 3.
        _query.append("SUM(ASD.NormalDuration) / Count(Distinct ASD.MeasurementDate) AS NormalDuration, ");
        _query
                .append("SUM(ASD.IntensiveDuration) / Count(Distinct ASD.MeasurementDate) AS IntensiveDuration, ");
        _query
                .append("SUM(ASD.StepWalked) / Count(Distinct ASD.MeasurementDate) AS StepsWalked, ");
        _query
                .append("SUM(ASD.StepRun) / Count(Distinct ASD.MeasurementDate) AS StepsRun, ");
        // Stride is in centimetres and 100000 cm make one km. For example, 10000 steps at an
        // average stride of 70 cm over 2 distinct dates gives 10000 * 70 / 100000 / 2 = 3.5 km.
        _query
                .append("(SUM(ASD.StepWalked) * avg(ASM.StrideWalkCm) / 100000) / Count(Distinct ASD.MeasurementDate) AS NormalDistanceKm, ");
        _query
                .append("(SUM(ASD.StepRun) * avg(ASM.StrideRunCm) / 100000) / Count(Distinct ASD.MeasurementDate) AS IntensiveDistanceKm, ");
        _query.append("(SUM(ASD.StepWalked) * avg(ASM.StrideWalkCm) / 100000) / Count(Distinct ASD.MeasurementDate) ");
        // 0.621371192 converts km to miles, so 3.5 km becomes about 2.17 miles.
        _query.append("* 0.621371192 AS NormalDistanceMiles, ");
        _query.append("(SUM(ASD.StepRun) * avg(ASM.StrideRunCm) / 100000) / Count(Distinct ASD.MeasurementDate) ");
        _query.append("* 0.621371192 AS IntensiveDistanceMiles, ");
        _query.append("avg(ASM.DailyCalConsumption) AS CalConsumption ");
        _query.append("from ASMeasurementDetails ASD, ASMeasurements ASM ");
        // This filter computes the week with _weekEnd, as the grouping does. It keeps
        // only the two weeks containing pStartDate and pEndDate, not the weeks between them. Equal
        // dates select a single week.
        _query.append("Where date(ASD.MeasurementDate, 'start of day', '" + _weekEnd + "', '-6 days') in (date(?, 'start of day', '" + _weekEnd + "', '-6 days'),date(?, 'start of day', '" + _weekEnd + "', '-6 days')) AND ASD.UserId = ? ");
        // A NULL IsDeleted counts as not deleted, while a NULL IncludeInGraph counts as excluded.
        _query.append("And ifnull(ASM.IsDeleted,0) = 0 ");
        _query.append("And ifnull(ASD.IsDeleted,0) = 0  ");
        _query.append("And ifnull(ASD.IncludeInGraph,0) = 1 ");
        // The comma join with this equality is an inner join. Detail rows without a matching
        // ASMeasurements row are dropped. avg() over ASM columns weights each measurement by how
        // many detail rows it has.
        _query.append("And ASD.ASMeasurementID = ASM.ASMeasurementID ");
        _query.append("Group By date(ASD.MeasurementDate, 'start of day', '" + _weekEnd + "', '-6 days') ");

        // These are ordinal positions: 2 is WeekStartDate and 4 is NormalDuration. Reordering the
        // SELECT columns changes the sort.
        _query.append("Order by 2,4");

        SQLiteStatement _statement = _database.compileStatement(_query.toString());
        _statement.bindString(1, pStartDate);
        _statement.bindString(2, pEndDate);
        _statement.bindLong(3, pUserId);

        _statement.executeInsert();

        _statement.close();

        DatabaseManager.getInstance().closeDatabase();
    }

    private void insertASMonthlyAverageOfUser(int pUserId, String pStartDate,
                                              String pEndDate) {
        SQLiteDatabase _database = DatabaseManager.getInstance().openDatabase();

        StringBuilder _query = new StringBuilder("Insert into ASMonthlyAverages(UserId, Year, Month, NormalDuration, IntensiveDuration, StepsWalked, StepsRun, NormalDistanceKm, IntensiveDistanceKm, NormalDistanceMiles, IntensiveDistanceMiles, CalConsumption) ");
        // strfTime returns text, so Month is zero-padded such as '03'.
        _query.append("Select ASD.UserId, strfTime('%Y', ASD.MeasurementDate) AS Year, strfTime('%m', ASD.MeasurementDate) AS Month, ");
        _query.append("SUM(ASD.NormalDuration) / Count(Distinct ASD.MeasurementDate) AS NormalDuration, ");
        _query.append("SUM(ASD.IntensiveDuration) / Count(Distinct ASD.MeasurementDate) AS IntensiveDuration, ");
        _query.append("SUM(ASD.StepWalked) / Count(Distinct ASD.MeasurementDate) AS StepsWalked, ");
        _query.append("SUM(ASD.StepRun) / Count(Distinct ASD.MeasurementDate) AS StepsRun, ");
        _query.append("(SUM(ASD.StepWalked) * avg(ASM.StrideWalkCm) / 100000) / Count(Distinct ASD.MeasurementDate) AS NormalDistanceKm, ");
        _query.append("(SUM(ASD.StepRun) * avg(ASM.StrideRunCm) / 100000) / Count(Distinct ASD.MeasurementDate) AS IntensiveDistanceKm, ");
        _query.append("(SUM(ASD.StepWalked) * avg(ASM.StrideWalkCm) / 100000) / Count(Distinct ASD.MeasurementDate) ");
        _query.append("* 0.621371192 AS NormalDistanceMiles, ");
        _query.append("(SUM(ASD.StepRun) * avg(ASM.StrideRunCm) / 100000) / Count(Distinct ASD.MeasurementDate) ");
        _query.append("* 0.621371192 AS IntensiveDistanceMiles, ");
        _query.append("avg(ASM.DailyCalConsumption) AS CalConsumption ");
        _query.append("from ASMeasurementDetails ASD, ASMeasurements ASM ");
        // Only the two calendar months holding pStartDate and pEndDate are selected, not the
        // months between them.
        _query.append("Where ((strfTime('%Y',ASD.MeasurementDate) = strfTime('%Y', ?) and strfTime('%m', ASD.MeasurementDate) =strfTime('%m', ?)) or ");
        _query.append("(strfTime('%Y', ASD.MeasurementDate) == strfTime('%Y', ?) and strfTime('%m', ASD.MeasurementDate) = strfTime('%m', ?))) AND ASD.UserId = ? ");
        _query.append("And ifnull(ASM.IsDeleted,0) = 0 ");
        _query.append("And ifnull(ASD.IsDeleted,0) = 0  ");
        _query.append("And ifnull(ASD.IncludeInGraph,0) = 1 ");
        _query.append("And ASD.ASMeasurementID = ASM.ASMeasurementID ");
        // Grouping by '%Y-%m' yields one row per year and month, matching the Year and Month
        // columns.
        _query.append("Group By strfTime('%Y-%m', ASD.MeasurementDate) ");
        // Ordinals 2, 3 and 4 are Year, Month and NormalDuration.
        _query.append("Order by 2, 3, 4");

        SQLiteStatement _statement = _database.compileStatement(_query
                .toString());
        // Placeholders 1 and 2 take year and month from the start date, and 3 and 4 from the end
        // date. Each date is therefore bound twice.
        _statement.bindString(1, pStartDate);
        _statement.bindString(2, pStartDate);

        _statement.bindString(3, pEndDate);
        _statement.bindString(4, pEndDate);

        _statement.bindLong(5, pUserId);

        _statement.executeInsert();

        _statement.close();

        DatabaseManager.getInstance().closeDatabase();
    }

    private void insertASYearlyAverageOfUser(int pUserId, String pStartYear,
                                             String pEndYear) {
        SQLiteDatabase _database = DatabaseManager.getInstance().openDatabase();

        StringBuilder _query = new StringBuilder("Insert into ASYearlyAverages(UserId, Year, NormalDuration, IntensiveDuration, StepsWalked, StepsRun, NormalDistanceKm, IntensiveDistanceKm, NormalDistanceMiles, IntensiveDistanceMiles, CalConsumption) ");
        _query.append("Select ASD.UserId, strfTime('%Y', ASD.MeasurementDate) AS Year, ");
        _query.append("SUM(ASD.NormalDuration) / Count(Distinct ASD.MeasurementDate) AS NormalDuration, ");
        _query.append("SUM(ASD.IntensiveDuration) / Count(Distinct ASD.MeasurementDate) AS IntensiveDuration, ");
        _query.append("SUM(ASD.StepWalked) / Count(Distinct ASD.MeasurementDate) AS StepsWalked, ");
        _query.append("SUM(ASD.StepRun) / Count(Distinct ASD.MeasurementDate) AS StepsRun, ");
        _query.append("(SUM(ASD.StepWalked) * avg(ASM.StrideWalkCm) / 100000) / Count(Distinct ASD.MeasurementDate) AS NormalDistanceKm, ");
        _query.append("(SUM(ASD.StepRun) * avg(ASM.StrideRunCm) / 100000) / Count(Distinct ASD.MeasurementDate) AS IntensiveDistanceKm, ");
        _query.append("(SUM(ASD.StepWalked) * avg(ASM.StrideWalkCm) / 100000) / Count(Distinct ASD.MeasurementDate) ");
        _query.append("* 0.621371192 AS NormalDistanceMiles, ");
        _query.append("(SUM(ASD.StepRun) * avg(ASM.StrideRunCm) / 100000) / Count(Distinct ASD.MeasurementDate) ");
        _query.append("* 0.621371192 AS IntensiveDistanceMiles, ");
        _query.append("avg(ASM.DailyCalConsumption) AS CalConsumption ");
        _query.append("from ASMeasurementDetails ASD, ASMeasurements ASM ");
        // Both parameters go through strfTime, so they must be date strings SQLite can parse, such
        // as 'YYYY-MM-DD'. A bare numeric string is read as a Julian day number, not a year. Only
        // those two years are selected.
        _query.append("Where strfTime('%Y', ASD.MeasurementDate) in (strfTime('%Y', ?),strfTime('%Y', ?)) AND ASD.UserId = ? ");
        _query.append("And ifnull(ASM.IsDeleted,0) = 0 ");
        _query.append("And ifnull(ASD.IsDeleted,0) = 0  ");
        _query.append("And ifnull(ASD.IncludeInGraph,0) = 1 ");
        _query.append("And ASD.ASMeasurementID = ASM.ASMeasurementID ");
        _query.append("Group By strfTime('%Y', ASD.MeasurementDate) ");
        // Ordinals 2 and 3 are Year and NormalDuration.
        _query.append("Order by 2, 3");

        SQLiteStatement _statement = _database.compileStatement(_query
                .toString());
        _statement.bindString(1, pStartYear);
        _statement.bindString(2, pEndYear);
        _statement.bindLong(3, pUserId);

        _statement.executeInsert();

        _statement.close();

        DatabaseManager.getInstance().closeDatabase();
    }

    private void deleteASDailyAverageOfUser(int pUserId) {
        SQLiteDatabase _db = null;
        Cursor _cursor = null;

        try {
            _db = DatabaseManager.getInstance().openDatabase();
            // UserId is an int, so concatenating it yields only digits. The delete runs only when
            // at least one row exists for the user.
            _cursor = _db.rawQuery("Select * from ASDailyAverages where UserId = " + pUserId, null);

            if (_cursor != null && _cursor.getCount() > 0) {
                _db.execSQL("Delete from ASDailyAverages where UserId = " + pUserId);
            }

        } catch (Exception pEx) {
            // Errors are logged and swallowed, so the caller proceeds as if the delete succeeded.
            log.error(TAG + " deleteASDailyAverageOfUser - error:" + pEx.getMessage() + ", " + pEx.getCause());
        } finally {
            if (_cursor != null && !_cursor.isClosed())
                _cursor.close();

            // closeDatabase runs only when openDatabase returned, keeping DatabaseManager's open
            // and close calls paired even after an error.
            if (_db != null) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }
    }

    private void deleteASWeeklyAverageOfUser(int pUserId) {
        SQLiteDatabase _db = null;
        Cursor _cursor = null;

        try {
            _db = DatabaseManager.getInstance().openDatabase();
            _cursor = _db.rawQuery("Select * from ASWeeklyAverages where UserId = " + pUserId, null);

            if (_cursor != null && _cursor.getCount() > 0) {
                _db.execSQL("Delete from ASWeeklyAverages where UserId = " + pUserId);
            }
        } catch (Exception pEx) {
            log.error(TAG + " deleteASWeeklyAverageOfUser - error:" + pEx.getMessage() + ", " + pEx.getCause());
        } finally {
            if (_cursor != null && !_cursor.isClosed())
                _cursor.close();

            if (_db != null) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }
    }

    private void deleteASMonthlyAverageOfUser(int pUserId) {
        SQLiteDatabase _db = DatabaseManager.getInstance().openDatabase();
        Cursor _cursor = _db.rawQuery("Select * from ASMonthlyAverages where UserId=" + pUserId, null);

        if (_cursor.getCount() > 0 && (_cursor != null))
            _db.delete("ASMonthlyAverages", "UserId=?", new String[]
                    {"" + pUserId});

        _cursor.close();

        DatabaseManager.getInstance().closeDatabase();
    }

    private void deleteASYearlyAverageOfUser(int pUserId) {
        SQLiteDatabase _db = DatabaseManager.getInstance().openDatabase();
        Cursor _cursor = _db.rawQuery("Select * from ASYearlyAverages where UserId=" + pUserId, null);

        if (_cursor.getCount() > 0 && (_cursor != null))
            _db.delete("ASYearlyAverages", "UserId=?", new String[]
                    {"" + pUserId});

        _cursor.close();

        DatabaseManager.getInstance().closeDatabase();
    }

    /**
     * Copies one row per non-deleted ASMeasurements record with no grouping. Here IncludeInGraph
     * is not consulted, since that column is read only from ASMeasurementDetails.
     */
    private void insertASDailyAverageOfUser(int pUserId) {
        SQLiteDatabase _database = DatabaseManager.getInstance().openDatabase();
        StringBuilder _query = new StringBuilder("Insert into ASDailyAverages (UserId, MeasurementDate, NormalDuration, IntensiveDuration, StepsWalked, StepsRun, ");
        _query.append("NormalDistanceKm, IntensiveDistanceKm, NormalDistanceMiles, IntensiveDistanceMiles, CalConsumption) ");
        // The '%Y-%m-%d' format drops any time part of MeasurementDate.
        _query.append("Select UserId, strfTime('%Y-%m-%d', MeasurementDate) AS MeasurementDate,");
        _query.append("TotalNormalDuration AS NormalDuration, ");
        _query.append("TotalIntensiveDuration AS IntensiveDuration, ");
        _query.append("TotalStepsWalked AS StepsWalked, ");
        _query.append("TotalStepsRun AS StepsRun, ");
        _query.append("TotalNormalDistanceKm AS NormalDistanceKm, ");
        _query.append("TotalIntensiveDistanceKm AS IntensiveDistanceKm, ");
        _query.append("TotalNormalDistanceMiles AS NormalDistanceMiles, ");
        _query.append("TotalIntensiveDistanceMiles AS IntensiveDistanceMiles, ");
        _query.append("DailyCalConsumption AS CalConsumption ");
        _query.append("from ASMeasurements ");
        _query.append("Where UserId = ? ");
        _query.append("And ifnull(IsDeleted,0) = 0 ");
        // Ordinals 2 and 3 are MeasurementDate and NormalDuration. For an INSERT ... SELECT this
        // affects only insertion order.
        _query.append("Order by 2, 3");

        SQLiteStatement _statement = _database.compileStatement(_query.toString());
        _statement.bindLong(1, pUserId);

        // executeInsert runs the whole INSERT ... SELECT, inserting every selected row. Zero
        // selected rows inserts nothing.
        _statement.executeInsert();
        _statement.close();

        DatabaseManager.getInstance().closeDatabase();
    }

    /**
     * Unlike the dated overload, this covers every week in which the user has included detail
     * rows.
     */
    private void insertASWeeklyAverageOfUser(int pUserId) {
        SQLiteDatabase _database = DatabaseManager.getInstance().openDatabase();
        StringBuilder _query = new StringBuilder("Insert into ASWeeklyAverages(UserId, WeekStartDate, WeekEndDate, NormalDuration, IntensiveDuration, StepsWalked, StepsRun, NormalDistanceKm, IntensiveDistanceKm, NormalDistanceMiles, IntensiveDistanceMiles, CalConsumption) ");
        // weeks end on Saturday when FIRST_DAY_OF_WEEK is 0, otherwise on Sunday
        String _weekEnd;
        if (Constants.FIRST_DAY_OF_WEEK == 0)
            _weekEnd = "weekday 6";
        else
            _weekEnd = "weekday 0";

        _query.append("Select ASD.UserId, date(ASD.MeasurementDate, 'start of day', '" + _weekEnd + "', '-6 days') AS WeekStartDate, ");
        _query.append("date(ASD.MeasurementDate, 'start of day', '" + _weekEnd + "') AS WeekEndDate, ");
        _query.append("SUM(ASD.NormalDuration) / Count(Distinct ASD.MeasurementDate) AS NormalDuration, ");
        _query
                .append("SUM(ASD.IntensiveDuration) / Count(Distinct ASD.MeasurementDate) AS IntensiveDuration, ");
        _query
                .append("SUM(ASD.StepWalked) / Count(Distinct ASD.MeasurementDate) AS StepsWalked, ");
        _query
                .append("SUM(ASD.StepRun) / Count(Distinct ASD.MeasurementDate) AS StepsRun, ");
        _query
                .append("(SUM(ASD.StepWalked) * avg(ASM.StrideWalkCm) / 100000) / Count(Distinct ASD.MeasurementDate) AS NormalDistanceKm, ");
        _query
                .append("(SUM(ASD.StepRun) * avg(ASM.StrideRunCm) / 100000) / Count(Distinct ASD.MeasurementDate) AS IntensiveDistanceKm, ");
        _query.append("(SUM(ASD.StepWalked) * avg(ASM.StrideWalkCm) / 100000) / Count(Distinct ASD.MeasurementDate) ");
        _query.append("* 0.621371192 AS NormalDistanceMiles, ");
        _query.append("(SUM(ASD.StepRun) * avg(ASM.StrideRunCm) / 100000) / Count(Distinct ASD.MeasurementDate) ");
        _query.append("* 0.621371192 AS IntensiveDistanceMiles, ");
        _query.append("avg(ASM.DailyCalConsumption) AS CalConsumption ");
        _query.append("from ASMeasurementDetails ASD, ASMeasurements ASM ");
        _query.append("Where ASD.UserId = ? ");
        _query.append("And ifnull(ASM.IsDeleted,0) = 0 ");
        _query.append("And ifnull(ASD.IsDeleted,0) = 0  ");
        _query.append("And ifnull(ASD.IncludeInGraph,0) = 1 ");
        _query.append("And ASD.ASMeasurementID = ASM.ASMeasurementID ");
        // Grouping uses the same expression as WeekStartDate, so each inserted row is one week.
        _query.append("Group By date(ASD.MeasurementDate, 'start of day', '" + _weekEnd + "', '-6 days') ");

        _query.append("Order by 2,4");

        SQLiteStatement _statement = _database.compileStatement(_query.toString());
        _statement.bindLong(1, pUserId);

        _statement.executeInsert();
        _statement.close();

        DatabaseManager.getInstance().closeDatabase();
    }

    /**
     * This copies one row per non-deleted measurement without grouping. Year and Month therefore
     * repeat for each measurement in the same month.
     */
    private void insertASMonthlyAverageOfUser(int pUserId) {
        SQLiteDatabase _database = DatabaseManager.getInstance().openDatabase();
        StringBuilder _query = new StringBuilder
                ("Insert into ASMonthlyAverages(UserId, Year, Month, NormalDuration, IntensiveDuration, StepsWalked, StepsRun, NormalDistanceKm, IntensiveDistanceKm, NormalDistanceMiles, IntensiveDistanceMiles, CalConsumption) ");
        _query.append("Select UserId, strfTime('%Y', MeasurementDate) AS Year, strfTime('%m', MeasurementDate) AS Month, ");
        _query.append("TotalNormalDuration AS NormalDuration, ");
        _query.append("TotalIntensiveDuration AS IntensiveDuration, ");
        _query.append("TotalStepsWalked AS StepsWalked, ");
        _query.append("TotalStepsRun AS StepsRun,  ");
        _query.append("TotalNormalDistanceKm AS NormalDistanceKm, ");
        _query.append("TotalIntensiveDistanceKm AS IntensiveDistanceKm, ");
        _query.append("TotalNormalDistanceMiles AS NormalDistanceMiles, ");
        _query.append("TotalIntensiveDistanceMiles AS IntensiveDistanceMiles, ");
        _query.append("DailyCalConsumption AS CalConsumption ");
        _query.append("from ASMeasurements ");
        _query.append("Where UserId = ? ");
        _query.append("And ifnull(IsDeleted,0) = 0 ");
        // Ordinals 2, 3 and 4 are Year, Month and NormalDuration.
        _query.append("Order by 2, 3, 4");

        SQLiteStatement _statement = _database.compileStatement(_query.toString());
        _statement.bindLong(1, pUserId);

        _statement.executeInsert();
        _statement.close();

        DatabaseManager.getInstance().closeDatabase();
    }
	
	private void insertASYearlyAverageOfUser(int userId)
	{
		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
		// One row is copied per non-deleted ASMeasurements row of the user. The Year column
		// receives the year of the measurement date, formatted as %Y.
		SQLiteStatement statement = db.compileStatement("Insert into ASYearlyAverages(UserId, Year, NormalDuration, IntensiveDuration, " + 
				"StepsWalked, StepsRun, NormalDistanceKm, IntensiveDistanceKm, NormalDistanceMiles, " + 
				"IntensiveDistanceMiles, CalConsumption) " + 
				"Select UserId, strfTime('%Y', MeasurementDate) AS Year," +
				"TotalNormalDuration AS NormalDuration, TotalIntensiveDuration AS IntensiveDuration, " +
				"TotalStepsWalked AS StepsWalked, TotalStepsRun AS StepsRun, TotalNormalDistanceKm AS NormalDistanceKm, " + 
				"TotalIntensiveDistanceKm AS IntensiveDistanceKm, TotalNormalDistanceMiles AS NormalDistanceMiles, " + 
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

			cursor = db.rawQuery(selectQuery, new String[] {String.valueOf(userId)});
			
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
				if(graphInterval == GRAPHDAY || graphInterval == GRAPHNONE)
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
				if(graphInterval == GRAPHWEEK)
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
				if(graphInterval == GRAPHMONTH)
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
				if(graphInterval == GRAPHYEAR)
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

    /**
     * Activity Measurements from current user, for LandScape graph
     *
     * @param aUserId user whose averages are read
     * @param aGraphSelected 0 or -1 daily, 1 weekly, 2 monthly, 3 yearly
     * @param aCurrentDate date the date differences are computed against
     * @return the averages, or null if the query could not be run
     */
    public ArrayList<ActivitySensorAverage> selectActivityMeasurementsForLandscapeGraphByUserId
    (int aUserId, int aGraphSelected, Date aCurrentDate)
    {
        DatabaseManager databaseManager;
        SQLiteDatabase database;
        Cursor cursor = null;
        ArrayList<ActivitySensorAverage> asValues = null;
        // Daily table is used unless another graph type selects a different one
        String tableName = "ASDailyAverages";
        String[] columns = null;
        String whereClause = "";
        String[] values;
        String orderBy = "";
        boolean lbDaily = false;
        // Only the day part of aCurrentDate goes into the SQL text, so its time of day is ignored.
        SimpleDateFormat sdfDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

        databaseManager = DatabaseManager.getInstance();
        // The database is opened before the try, and the finally block closes it on both success
        // and failure.
        database = databaseManager.openDatabase();

        try
        {
            // Both 0 and -1 select the daily table. Values outside -1 to 3 match no branch.
            if (aGraphSelected == GRAPHDAY || aGraphSelected == GRAPHNONE)
            {
                lbDaily = true;
                tableName = "ASDailyAverages";

                columns = new String[]{
                        "date(MeasurementDate), " +
                                "(strfTime('%s', date(MeasurementDate)) - " +
                                "strfTime('%s', '" + sdfDateFormat.format(aCurrentDate) + "'))/(24*60*60) Datediff",
                        "StepsWalked",
                        "StepsRun",
                        "NormalDuration",
                        "IntensiveDuration",
                        "NormalDistanceKm",
                        "IntensiveDistanceKm",
                        "NormalDistanceMiles",
                        "IntensiveDistanceMiles",
                        "CalConsumption"};
                // The window starts on the first day of the year three years before the current
                // year. For example, in year Y rows from the start of Y-3 onward are kept. SQLite
                // evaluates 'now' itself, so the window does not follow aCurrentDate.
                whereClause = "UserId= ? AND MeasurementDate >= (SELECT date('now', 'start of year', '-3 year'))";
                orderBy = "MeasurementDate DESC";
            }

            if (aGraphSelected == GRAPHWEEK)
            {
                lbDaily = false;
                tableName = "ASWeeklyAverages";

                columns = new String[]{"date(WeekStartDate) as Date, (strfTime('%s',WeekStartDate) - " +
                        "strfTime('%s','" + sdfDateFormat.format(aCurrentDate) + "'))/(7*24*60*60) Datediff",
                        " StepsWalked",
                        "StepsRun",
                        "NormalDuration",
                        "IntensiveDuration",
                        "NormalDistanceKm",
                        "IntensiveDistanceKm",
                        "NormalDistanceMiles",
                        "IntensiveDistanceMiles",
                        "CalConsumption"};
                whereClause = "UserId= ? AND WeekStartDate >= (SELECT date('now', 'start of year', '-3 year'))";
                // Ordering uses the alias given to the week start date in the first column.
                orderBy = "Date DESC";
            }

            if (aGraphSelected == GRAPHMONTH)
            {
                lbDaily = false;
                tableName = "ASMonthlyAverages";

                // The month is padded to two digits: month 3 becomes '03' and month 11 stays '11',
                // giving the first day of that month.
                columns = new String[]{
                        "date(Year || '-' || substr('00' || Month, -2, 2) || '-01') AS Date, " +
                                "((Year * 12) + Month) - " +
                                "(strftime( '%Y', '" + sdfDateFormat.format(aCurrentDate) + "') * 12 " +
                                "+ strftime('%m','" + sdfDateFormat.format(aCurrentDate) + "')) DateDiff",
                        " StepsWalked",
                        "StepsRun",
                        "NormalDuration",
                        "IntensiveDuration",
                        "NormalDistanceKm",
                        "IntensiveDistanceKm",
                        "NormalDistanceMiles",
                        "IntensiveDistanceMiles",
                        "CalConsumption"};
                // The monthly table has no date column, so the same first-of-month date is rebuilt
                // for the filter.
                whereClause = "UserId= ? AND date(Year || '-' || substr('00' || Month, -2, 2) || '-01')" +
                        " >= (SELECT date('now', 'start of year', '-3 year'))";
                orderBy = "Date DESC";
            }

            if (aGraphSelected == GRAPHYEAR)
            {
                lbDaily = false;
                tableName = "ASYearlyAverages";

                columns = new String[]{
                        "date(YEAR || '-01-01') as Date, Year - strfTime('%Y','" + sdfDateFormat.format(aCurrentDate) + "') Datediff",
                        " StepsWalked",
                        "StepsRun",
                        "NormalDuration",
                        "IntensiveDuration",
                        "NormalDistanceKm",
                        "IntensiveDistanceKm",
                        "NormalDistanceMiles",
                        "IntensiveDistanceMiles",
                        "CalConsumption"};
                whereClause = "UserId= ? AND date(YEAR || '-01-01') " +
                        ">= (SELECT date('now', 'start of year', '-3 year'))";
                orderBy = "Date DESC";
            }

            // Every where clause has exactly one placeholder, bound to the user id.
            values = new String[]{String.valueOf(aUserId)};
            cursor = database.query(tableName, columns, whereClause, values, null, null, orderBy);

            // The list is created only after the query returns. A null result therefore means an
            // exception came first, and an empty list means no rows matched.
            asValues = new ArrayList<ActivitySensorAverage>();
            if (cursor != null)
            {
                if (cursor.getCount() > 0)
                {
                    while (cursor.moveToNext())
                    {
                        ActivitySensorAverage asAverage = new ActivitySensorAverage();

                        // The first entry of each columns array holds two comma-separated
                        // expressions, so index 0 is the date and index 1 is the difference. The
                        // remaining values are read by name.
                        asAverage.setDate(cursor.getString(0));
                        asAverage.setDiffFromStartDate(cursor.getInt(1));

                        if (!lbDaily)
                        {
                            // Leading spaces in some column names do not change the result name,
                            // so lookup by name still finds them.
                            asAverage.setStepsWalked(cursor.getInt(cursor.getColumnIndex("StepsWalked")));
                            asAverage.setStepsRun(cursor.getInt(cursor.getColumnIndex("StepsRun")));
                            asAverage.setNormalDuration(cursor.getDouble(cursor.getColumnIndex("NormalDuration")));
                            asAverage.setIntensiveDuration(cursor.getDouble(cursor.getColumnIndex("IntensiveDuration")));
                            asAverage.setNormalDistanceKm(cursor.getDouble(cursor.getColumnIndex("NormalDistanceKm")));
                            asAverage.setNormalDistanceMiles(cursor.getDouble(cursor.getColumnIndex("NormalDistanceMiles")));
                            asAverage.setIntensiveDistanceKm(cursor.getDouble(cursor.getColumnIndex("IntensiveDistanceKm")));
                            asAverage.setIntensiveDistanceMiles(cursor.getDouble(cursor.getColumnIndex("IntensiveDistanceMiles")));
                            asAverage.setCalConsumption(cursor.getDouble(cursor.getColumnIndex("CalConsumption")));
                        }
                        else
                        {
                            asAverage.setStepsWalked(cursor.getInt(cursor.getColumnIndex("StepsWalked")));
                            asAverage.setStepsRun(cursor.getInt(cursor.getColumnIndex("StepsRun")));
                            asAverage.setNormalDuration(cursor.getDouble(cursor.getColumnIndex("NormalDuration")));
                            asAverage.setIntensiveDuration(cursor.getDouble(cursor.getColumnIndex("IntensiveDuration")));
                            asAverage.setNormalDistanceKm(cursor.getDouble(cursor.getColumnIndex("NormalDistanceKm")));
                            asAverage.setNormalDistanceMiles(cursor.getDouble(cursor.getColumnIndex("NormalDistanceMiles")));
                            asAverage.setIntensiveDistanceKm(cursor.getDouble(cursor.getColumnIndex("IntensiveDistanceKm")));
                            asAverage.setIntensiveDistanceMiles(cursor.getDouble(cursor.getColumnIndex("IntensiveDistanceMiles")));
                            asAverage.setCalConsumption(cursor.getDouble(cursor.getColumnIndex("CalConsumption")));
                        }

                        if (asAverage.getStepsWalked() == 0)
                            asAverage.setStepsWalked(0);
                        if (asAverage.getStepsRun() == 0)
                            asAverage.setStepsRun(0);
                        if (asAverage.getNormalDuration() == 0)
                            asAverage.setNormalDuration(0);
                        if (asAverage.getIntensiveDuration() == 0)
                            asAverage.setIntensiveDuration(0);
                        if (asAverage.getNormalDistanceKm() == 0)
                            asAverage.setNormalDistanceKm(0);
                        if (asAverage.getNormalDistanceMiles() == 0)
                            asAverage.setNormalDistanceMiles(0);
                        if (asAverage.getIntensiveDistanceKm() == 0)
                            asAverage.setIntensiveDistanceKm(0);
                        if (asAverage.getIntensiveDistanceMiles() == 0)
                            asAverage.setIntensiveDistanceMiles(0);

                        asValues.add(asAverage);
                    }
                }
            }
            cursor.close();
        }
        catch (Exception e)
        {
            Log.e(TAG, "selectActivityMeasurementsForLandscapeGraphByUserId() - " + e);
            log.error("selectActivityMeasurementsForLandscapeGraphByUserId() - " + e);
        }
        finally
        {
            // The close is done only while the database is still open.
            if (database != null && database.isOpen())
            {
                DatabaseManager.getInstance().closeDatabase();
            }
        }

        return asValues;
    }

    /**
     * Inserts or updates the AS measurements received during synchronisation.
     *
     * @param aASMeasurements measurements to store
     */

    public void processASMeasurementsForSync(ArrayList<ASMeasurement> aASMeasurements)
    {
        // Measurements already written stay written when a later step throws, because the
        // exception is logged here and not rethrown.
        try
        {
            // A null list does nothing.
            if (aASMeasurements != null)
            {

                ArrayList<ASMeasurement> asmInsertMeasurements = new ArrayList<ASMeasurement>();
                ArrayList<ASMeasurement> asmUpdateMeasurements = new ArrayList<ASMeasurement>();
                ArrayList<ASMeasurementDetail> asmdUpdateMeasurements = new ArrayList<ASMeasurementDetail>();

                for (ASMeasurement asMeasurement : aASMeasurements)
                {
                    // The lookup by user and source runs first. A match goes to the update path.
                    // Otherwise the measurement is matched by user and measurement date.
                    ASMeasurement asmAlready = checkASMeasurementAlreadyExistsByUserId(asMeasurement.getUserId(),
                            asMeasurement.getSource(),0);
                   if (asmAlready == null)
                   {
                        ASMeasurement asmExists = checkASMeasurementAlreadyExistsByUserId(asMeasurement.getUserId(),
                                asMeasurement.getMeasurementDate());

                        Date asmAlreadyTime = null;
                        Date asmIncomingTime = null;

                        // Only the first 19 characters of each global time are parsed, so any
                        // fractional seconds or zone suffix is dropped. Both sides are parsed in
                        // the device's default zone, which keeps the comparison between them
                        // consistent.
                        SimpleDateFormat utcDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());

                        if (asmExists != null)
                        {
                            try
                            {
                                asmAlreadyTime = utcDateFormat.parse(asmExists.getGlobalTime().substring(0, 19));
                                asmIncomingTime = utcDateFormat.parse(asMeasurement.getGlobalTime().substring(0, 19));
                            }
                            catch (Exception e)
                            {
                                e.printStackTrace();
                            }
                            }

                        if (asmExists != null)
                        {
                            if (asmExists != null)
                            {
                                // A stored row for the same date is removed only when the incoming
                                // global time is later. With an equal or earlier time the incoming
                                // measurement is neither deleted nor inserted.
                                if(asmIncomingTime.getTime() > asmAlreadyTime.getTime())
                                {
                                    // Incoming measurement is newer: remove the stored one
                                    deleteASMeasurementAfterSync(asmExists);
                                }
                            }
                        }

                        if (asmExists == null)
                        {
                            asmInsertMeasurements.add(asMeasurement);
                        }
                        else if (asmIncomingTime.getTime() > asmAlreadyTime.getTime())
                        {
                            asmInsertMeasurements.add(asMeasurement);
                        }

                    }
                    else
                    {
                        SimpleDateFormat utcDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
                        Date asmAlreadyTime = null;
                        Date asmIncomingTime = null;

                        try
                        {
                            asmAlreadyTime = utcDateFormat.parse(asmAlready.getGlobalTime().substring(0, 19));
                            asmIncomingTime = utcDateFormat.parse(asMeasurement.getGlobalTime().substring(0, 19));
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }

                        // Any difference in global time, earlier or later, sends the measurement
                        // to the update path. The stored id is reused, and every detail is pointed
                        // at that master id.
                        if (asmIncomingTime.getTime() != asmAlreadyTime.getTime())
                        {
                            asMeasurement.setASMeasurementId(asmAlready.getASMeasurementId());
                            asmUpdateMeasurements.add(asMeasurement);

                            for (ASMeasurementDetail asmDetail : asMeasurement.getASMeasurementDetails())
                            {
                                asmDetail.setASMeasurementId(asMeasurement.getASMeasurementId());
                                asmdUpdateMeasurements.add(asmDetail);
                            }
                        }
                    }
                }

                // Masters are inserted before their details, and each master is then refreshed
                // from the details it now owns.
                if (asmInsertMeasurements.size() > 0)
                {
                    insertASMeasurementListForSync(asmInsertMeasurements);
                }

                for (ASMeasurement asMeasurement : asmInsertMeasurements)
                {
                    if (asMeasurement.getASMeasurementDetails().size() > 0)
                    {
                        // Details are inserted before the master lookup below, which reads them
                        // back by the master id they carry.
                        insertASMeasurementDetailListForSync(asMeasurement.getASMeasurementDetails());

                        ASMeasurement asMasterRecord = new ASMeasurement();
                        ArrayList<ASMeasurementDetail> asMeasurementDetails = new ArrayList<ASMeasurementDetail>();

                        // After the details are written, the master totals are rebuilt from the
                        // stored details of the first detail's master id.
                        asMeasurementDetails = getAllMeasurementDetailsByASMeasurementMasterId(
                                asMeasurement.getASMeasurementDetails().get(0).getASMeasurementId());

                        if (asMeasurementDetails != null)
                        {
                            if (asMeasurementDetails.size() > 0)
                            {
                                asMasterRecord = Utilities.getASMeasurementsToInsert(asMeasurementDetails,
                                        asMeasurement.getASMeasurementDetails().get(0).getMeasurementDate());
                                // Distance and duration totals from the incoming measurement
                                // replace the values rebuilt from the details. The source is taken
                                // from the first stored detail.
                                asMasterRecord.setTotalDistanceKm(asMeasurement.getTotalDistanceKm());
                                asMasterRecord.setTotalNormalDistanceKm(asMeasurement.getTotalNormalDistanceKm());
                                asMasterRecord.setTotalIntensiveDistanceKm(asMeasurement.getTotalIntensiveDistanceKm());
                                asMasterRecord.setTotalDistanceMiles(asMeasurement.getTotalDistanceMiles());
                                asMasterRecord.setTotalNormalDistanceMiles(asMeasurement.getTotalNormalDistanceMiles());
                                asMasterRecord.setTotalIntensiveDistanceMiles(asMeasurement.getTotalIntensiveDistanceMiles());
                                asMasterRecord.setTotalDuration(asMeasurement.getTotalDuration());
                                asMasterRecord.setTotalNormalDuration(asMeasurement.getTotalNormalDuration());
                                asMasterRecord.setTotalIntensiveDuration(asMeasurement.getTotalIntensiveDuration());
                                asMasterRecord.setASMeasurementId(asMeasurement.getASMeasurementDetails().get(0).getASMeasurementId());
                                asMasterRecord.setSource(asMeasurementDetails.get(0).getASMeasurementSource());
                                updateASMeasurement(asMasterRecord, false);
                            }
                        }
                    }
                }

                if (asmUpdateMeasurements.size() > 0)
                {
                    updateASMeasurementListForSync(asmUpdateMeasurements);
                }

                if (asmdUpdateMeasurements.size() > 0)
                {
                    // These lists are reused for every detail and are empty at the start of each
                    // pass.
                    ArrayList<ASMeasurementDetail> asmdInsertMeasurements = new ArrayList<ASMeasurementDetail>();
                    ArrayList<ASMeasurementDetail> asmdUpdateMeasurementsLocal = new ArrayList<ASMeasurementDetail>();

                    for (ASMeasurementDetail asMeasurementDetail : asmdUpdateMeasurements)
                    {
                        // Each detail is matched by user and source. A missing detail is inserted.
                        // An existing one is replaced only when the incoming global time is later.
                        ASMeasurementDetail asmdAlready = checkASMeasurementDetailAlreadyExistsByUserId(asMeasurementDetail.getUserId(),
                                asMeasurementDetail.getSource());
                        if (asmdAlready == null)
                        {
                            asmdInsertMeasurements.add(asMeasurementDetail);
                        }
                        else
                        {
                            Date alreadyDate = getUTCFormatedDate(asmdAlready.getGlobalTime().substring(0, 19));
                            Date currentDate = getUTCFormatedDate(asMeasurementDetail.getGlobalTime().substring(0, 19));

                            if (currentDate.getTime() > alreadyDate.getTime())
                            {
                                asMeasurementDetail.setASMeasurementDetailId(asmdAlready.getASMeasurementDetailId());
                                asmdUpdateMeasurementsLocal.add(asMeasurementDetail);
                            }
                        }

                        // Both lists are written and cleared on every pass, so each write carries
                        // at most one detail.
                        insertASMeasurementDetailListForSync(asmdInsertMeasurements);
                        updateASMeasurementDetailListForSync(asmdUpdateMeasurementsLocal);
                        asmdInsertMeasurements.clear();
                        asmdUpdateMeasurementsLocal.clear();
                    }
                }


                // This runs after the details are written, so each updated master is rebuilt from
                // its current details. A master with no stored details left is deleted.
                for (ASMeasurement asMeasurement : asmUpdateMeasurements)
                {
                    ASMeasurement asMasterRecord = new ASMeasurement();
                    ArrayList<ASMeasurementDetail> asMeasurementDetails = new ArrayList<ASMeasurementDetail>();

                    asMeasurementDetails = getAllMeasurementDetailsByASMeasurementMasterId(
                            asMeasurement.getASMeasurementId());
                    if(asMeasurementDetails != null)
                    {
                        if (asMeasurementDetails.size() > 0)
                        {
                            asMasterRecord = Utilities.getASMeasurementsToInsert(asMeasurementDetails,
                                    asMeasurement.getMeasurementDate());
                            // Unlike the insert path, every total here comes from the stored
                            // details.
                            asMasterRecord.setASMeasurementId(asMeasurement.getASMeasurementId());
                            asMasterRecord.setSource(asMeasurementDetails.get(0).getASMeasurementSource());
                            updateASMeasurement(asMasterRecord, false);
                        }
                        else
                        {
                            deleteASMeasurementAfterSync(asMeasurement);
                        }
                    }
                    else
                    {
                        deleteASMeasurementAfterSync(asMeasurement);
                    }
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            Log.e(TAG, "processASMeasurementsForSync() - " + e);
            log.error("processASMeasurementsForSync() - " + e);
        }
    }

    /**
     * Inserts each measurement row and returns the row id of the last insert: 0 for an empty list
     * or an error before any insert, and -1 if the last insert failed. Run this before inserting
     * details, because each master's new id is stored only on its in-memory detail objects, which
     * the detail insert then writes as ASMeasurementID.
     */
    public int insertASMeasurementListForSync(ArrayList<ASMeasurement> mActivitySensorMeasurementList) {
        int lMasterId = 0;
        try {
            SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();

            for (ASMeasurement nextMaster : mActivitySensorMeasurementList) {
                ContentValues values = new ContentValues();
                values.put("UserId", nextMaster.getUserId());
                values.put("MeasurementDate", nextMaster.getMeasurementDate());
                values.put("DailyCalConsumption", nextMaster.getDailyCalConsumption());
                values.put("FatBurntGram", nextMaster.getFatBurntGram());
                values.put("FatBurntOunce", nextMaster.getFatBurntOunce());
                values.put("SmileLevel", nextMaster.getSmileLevel());
                values.put("TotalDuration", nextMaster.getTotalDuration());
                values.put("TotalNormalDuration", nextMaster.getTotalNormalDuration());
                values.put("TotalIntensiveDuration", nextMaster.getTotalIntensiveDuration());
                values.put("TotalSteps", nextMaster.getTotalSteps());
                values.put("TotalStepsWalked", nextMaster.getTotalStepsWalked());
                values.put("TotalStepsRun", nextMaster.getTotalStepsRun());
                values.put("TotalDistanceKm", nextMaster.getTotalDistanceKm());
                values.put("TotalNormalDistanceKm", nextMaster.getTotalNormalDistanceKm());
                values.put("TotalIntensiveDistanceKm", nextMaster.getTotalIntensiveDistanceKm());
                values.put("TotalDistanceMiles", nextMaster.getTotalDistanceMiles());
                values.put("TotalNormalDistanceMiles", nextMaster.getTotalNormalDistanceMiles());
                values.put("TotalIntensiveDistanceMiles", nextMaster.getTotalIntensiveDistanceMiles());
                values.put("StrideWalkCm", nextMaster.getStrideWalkCm());
                values.put("StrideRunCm", nextMaster.getStrideRunCm());
                values.put("DeviceId", nextMaster.getDeviceId());

                // Fall back to the current user's settings when the measurement value is missing
                try {
                    // A BMR of zero or less, or a getter that throws, is replaced by the current
                    // user's setting.
                    if (nextMaster.getBMR() > 0)
                        values.put("BMR", nextMaster.getBMR());
                    else
                        values.put("BMR", Constants.currentUserActivitySensorSettings.getBMR());
                } catch (Exception e) {
                    values.put("BMR", Constants.currentUserActivitySensorSettings.getBMR());
                }

                try {
                    if (nextMaster.getGoal() > 0)
                        values.put("Goal", nextMaster.getGoal());
                    else
                        values.put("Goal", Constants.currentUserActivitySensorSettings.getGoalSteps());
                } catch (Exception e) {
                    values.put("Goal", Constants.currentUserActivitySensorSettings.getGoalSteps());
                }

                // Unlike BMR and Goal, any GoalUnit value is kept, including zero; the setting is
                // used only if the getter throws.
                try {
                    values.put("GoalUnit", nextMaster.getGoalUnit());
                } catch (Exception e) {
                    values.put("GoalUnit", Constants.currentUserActivitySensorSettings.getGoalUnit());
                }

                values.put("CreatedDate", nextMaster.getCreatedDate());
                values.put("UpdatedDate", nextMaster.getUpdatedDate());
                values.put("DeletedDate", nextMaster.getDeletedDate());
                values.put("IsDeleted", nextMaster.isIsDeleted());
                values.put("Revision", nextMaster.getRevision());
                values.put("GlobalTime", nextMaster.getGlobalTime());
                values.put("Source", nextMaster.getSource());
                values.put("UpdatedSource", nextMaster.getUpdatedSource());
                // CalorieGoal always comes from the current user's settings and never from the
                // measurement.
                values.put("CalorieGoal", Constants.currentUserActivitySensorSettings.getCalorieGoal());
                values.put("IsPartiallyTransferData", nextMaster.isIsPartiallyTransferData());
                values.put("Comment", nextMaster.getComment());

                lMasterId = (int) db.insert("ASMeasurements",
                        null,
                        values);

                // db.insert returns -1 on failure, so details keep their previous ASMeasurementId
                // unless a real row id was produced.
                if (lMasterId > 0) {
                    for (ASMeasurementDetail nextDetail : nextMaster.getASMeasurementDetails()) {
                        nextDetail.setASMeasurementId(lMasterId);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "insertASMeasurementListForSync : " + e);
            log.error(TAG + ":insertASMeasurementListForSync", e);
        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }
        return lMasterId;
    }

    /**
     * For each incoming detail, looks up a stored detail with the same user, date and time. The
     * incoming detail is inserted only when none exists or when it is strictly newer by
     * GlobalTime. Returns the id of the last inserted row, or 0 if nothing was inserted.
     */
    public int insertASMeasurementDetailListForSync(ArrayList<ASMeasurementDetail> mActivitySensorMeasurementDetailList) {
        int lDetailId = 0;
        try {
            SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();

            ArrayList<ASMeasurementDetail> lASMeasurmentDetailList = new ArrayList<>();

            for (ASMeasurementDetail nextDetail : mActivitySensorMeasurementDetailList) {
                ASMeasurementDetail asMeasurementDetail = this.checkASMeasurementDetailAlreadyExistsByUserId(nextDetail.getUserId(), nextDetail.getMeasurementDate(), nextDetail.getMeasurementTime());
                Date prevDate = null;
                Date lastDate = null;

                if (asMeasurementDetail != null) {
                    // GlobalTime values are cut to 19 characters, the yyyy-MM-dd'T'HH:mm:ss part,
                    // so milliseconds are ignored. ".900" and ".100" within the same second
                    // compare equal, and the incoming detail is then dropped. A value shorter than
                    // 19 characters throws, which aborts the whole batch through the outer catch.
                    prevDate = this.getUTCFormatedDate(asMeasurementDetail.getGlobalTime().substring(0, 19));
                    lastDate = this.getUTCFormatedDate(nextDetail.getGlobalTime().substring(0, 19));
                }

                // The stored row is soft-deleted before the newer copy is inserted. Passing false
                // skips recalculating or deleting the master, because the replacement detail
                // belongs to the same day.
                if (asMeasurementDetail != null && prevDate.getTime() < lastDate.getTime()) {
                    this.deleteASMeasurementDetail(asMeasurementDetail,false);
                }

                if (asMeasurementDetail == null || prevDate.getTime() < lastDate.getTime())
                    lASMeasurmentDetailList.add(nextDetail);
            }

            // Inserts run only after every lookup and delete, so a detail inserted from this batch
            // is never found by the lookups above.
            for (ASMeasurementDetail nextMasterDetail : lASMeasurmentDetailList) {
                ContentValues values = new ContentValues();
                values.put("UserId", nextMasterDetail.getUserId());
                values.put("ASMeasurementID", nextMasterDetail.getASMeasurementId());
                values.put("MeasurementDate", nextMasterDetail.getMeasurementDate());
                values.put("MeasurementTime", nextMasterDetail.getMeasurementTime());
                values.put("NormalDuration", nextMasterDetail.getNormalDuration());
                values.put("IntensiveDuration", nextMasterDetail.getIntensiveDuration());
                values.put("StepWalked", nextMasterDetail.getStepWalked());
                values.put("StepRun", nextMasterDetail.getStepRun());
                values.put("Comment", nextMasterDetail.getComment());
                values.put("IncludeInGraph", nextMasterDetail.isIncludeInGraph());
                values.put("IsAddedManually", nextMasterDetail.isIsAddedManually());
                values.put("IsUpdatedManually", nextMasterDetail.isIsUpdatedManually());
                values.put("DeviceId", nextMasterDetail.getDeviceId());
                values.put("CreatedDate", nextMasterDetail.getCreatedDate());
                values.put("UpdatedDate", nextMasterDetail.getUpdatedDate());
                values.put("DeletedDate", nextMasterDetail.getDeletedDate());
                values.put("IsDeleted", nextMasterDetail.isIsDeleted());
                values.put("Revision", nextMasterDetail.getRevision());
                values.put("GlobalTime", nextMasterDetail.getGlobalTime());
                values.put("Source", nextMasterDetail.getSource());
                values.put("UpdatedSource", nextMasterDetail.getUpdatedSource());

                lDetailId = (int) db.insert("ASMeasurementDetails",
                        null,
                        values);
            }

        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "insertASMeasurementDetailListForSync : " + e);
            log.error(TAG + ":insertASMeasurementDetailListForSync", e);
        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }
        return lDetailId;
    }

    /**
     * Soft-deletes one detail row and records history. When isDeleteCall is true, it then rebuilds
     * the master totals from the details returned for that master, or deletes the master if none
     * are returned. The detail's Source must contain "ASD": otherwise indexOf gives -1, substring
     * throws, and the error is only logged with no row changed.
     */
    public void deleteASMeasurementDetail(ASMeasurementDetail mActivitySensorMeasurementDetail, boolean isDeleteCall) {
        try {
            SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();

            Date currentDate = new Date();

            SimpleDateFormat localFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            String localDateTime = localFormat.format(currentDate);

            SimpleDateFormat globalFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.getDefault());
            globalFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            String globalDateTime = globalFormat.format(currentDate);
            String source = mActivitySensorMeasurementDetail.getSource();
            String modifiedSource = source.substring(source.indexOf("ASD"), source.length());
            // The new UpdatedSource is this app's type and version plus its device id, followed by
            // the part of the original source that starts at "ASD".
            String lUpdatedSource = Constants.APP_TYPE_AND_VERSION + Constants.APP_DEVICE_ID + modifiedSource;

            mActivitySensorMeasurementDetail.setUpdatedSource(lUpdatedSource);
            ContentValues values = new ContentValues();
            values.put("IsDeleted", true);
            // DeletedDate is local time without milliseconds, while GlobalTime is UTC with
            // milliseconds. Only GlobalTime feeds the newer-than check during sync.
            values.put("DeletedDate", localDateTime);
            values.put("GlobalTime", globalDateTime);
            values.put("UpdatedSource", mActivitySensorMeasurementDetail.getUpdatedSource());

            // Filters on the id alone and not on IsDeleted, so deleting a row twice refreshes its
            // timestamps and adds another history entry.
            String strFilter = "ASMeasurementDetailID=" + mActivitySensorMeasurementDetail.getASMeasurementDetailId();
            int lNumofRows = db.update("ASMeasurementDetails",
                    values,
                    strFilter,
                    null);

            if (lNumofRows > 0) {
                this.insertASMeasurementDetailHistory(mActivitySensorMeasurementDetail.getASMeasurementDetailId());
                if(isDeleteCall)
                {
                    //If all the Detail records are deleted then Delete from Master table as well
                    ArrayList<ASMeasurementDetail> lASMeasurementDetailList = this.getAllMeasurementDetailsByASMeasurementMasterId(mActivitySensorMeasurementDetail.getASMeasurementId());
                    if (lASMeasurementDetailList != null && lASMeasurementDetailList.size() > 0) {
                        //Recalculate totals and update the master records
                        ASMeasurement lASMeasurement = Utilities.getASMeasurementsToInsert(lASMeasurementDetailList, lASMeasurementDetailList.get(0).getMeasurementDate());
                        lASMeasurement.setASMeasurementId(mActivitySensorMeasurementDetail.getASMeasurementId());
                        lASMeasurement.setSource(lASMeasurementDetailList.get(0).getASMeasurementSource());
                        this.updateASMeasurement(lASMeasurement);
                    } else {
                        //Delete Master Records, because no detail records exists
                        ASMeasurement lASMeasurement = new ASMeasurement();
                        lASMeasurement.setASMeasurementId(mActivitySensorMeasurementDetail.getASMeasurementId());
                        lASMeasurement.setSource(mActivitySensorMeasurementDetail.getASMeasurementSource());
                        this.deleteASMeasurement(lASMeasurement);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "deleteASMeasurementDetail : " + e);
            log.error(TAG + ":deleteASMeasurementDetail", e);
        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }
    }

    /**
     * Updates totals on a master row that is not deleted. Returns the row id if a row changed,
     * otherwise 0. GlobalTime, UpdatedDate and UpdatedSource are also set on the passed object, so
     * the caller sees the new values. The Source must contain "ASM", or substring throws and
     * nothing is updated.
     */
    public int updateASMeasurement(ASMeasurement mActivitySensorMeasurement, boolean isTransaction) {
        int lId = 0;
        try {
            SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();

            Date currentDate = new Date();

            SimpleDateFormat localFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            String localDateTime = localFormat.format(currentDate);

            SimpleDateFormat globalFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.getDefault());
            globalFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            String globalDateTime = globalFormat.format(currentDate);

            String source = mActivitySensorMeasurement.getSource();
            String modifiedSource = source.substring(source.indexOf("ASM"), source.length());
            String lUpdatedSource = Constants.APP_TYPE_AND_VERSION + Constants.APP_DEVICE_ID + modifiedSource;

            mActivitySensorMeasurement.setGlobalTime(globalDateTime);
            mActivitySensorMeasurement.setUpdatedDate(localDateTime);
            mActivitySensorMeasurement.setUpdatedSource(lUpdatedSource);

            ContentValues values = new ContentValues();
            values.put("SmileLevel", mActivitySensorMeasurement.getSmileLevel());
            values.put("TotalDuration", mActivitySensorMeasurement.getTotalDuration());
            values.put("TotalNormalDuration", mActivitySensorMeasurement.getTotalNormalDuration());
            values.put("TotalIntensiveDuration", mActivitySensorMeasurement.getTotalIntensiveDuration());
            values.put("TotalSteps", mActivitySensorMeasurement.getTotalSteps());
            values.put("TotalStepsWalked", mActivitySensorMeasurement.getTotalStepsWalked());
            values.put("TotalStepsRun", mActivitySensorMeasurement.getTotalStepsRun());
            values.put("TotalDistanceKm", mActivitySensorMeasurement.getTotalDistanceKm());
            values.put("TotalNormalDistanceKm", mActivitySensorMeasurement.getTotalNormalDistanceKm());
            values.put("TotalIntensiveDistanceKm", mActivitySensorMeasurement.getTotalIntensiveDistanceKm());
            values.put("TotalDistanceMiles", mActivitySensorMeasurement.getTotalDistanceMiles());
            values.put("TotalNormalDistanceMiles", mActivitySensorMeasurement.getTotalNormalDistanceMiles());
            values.put("TotalIntensiveDistanceMiles", mActivitySensorMeasurement.getTotalIntensiveDistanceMiles());
            values.put("StrideWalkCm", mActivitySensorMeasurement.getStrideWalkCm());
            values.put("StrideRunCm", mActivitySensorMeasurement.getStrideRunCm());
            values.put("UpdatedDate", mActivitySensorMeasurement.getUpdatedDate());
            values.put("Revision", mActivitySensorMeasurement.getRevision());
            values.put("GlobalTime", mActivitySensorMeasurement.getGlobalTime());
            values.put("UpdatedSource", mActivitySensorMeasurement.getUpdatedSource());
            values.put("Comment", mActivitySensorMeasurement.getComment());

            // Rows marked IsDeleted are never updated, and a NULL IsDeleted counts as not deleted.
            String strFilter = "ASMeasurementID=? And ifNull(IsDeleted, 0) = 0";
            int lNumofRows = db.update("ASMeasurements",
                    values,
                    strFilter,
                    new String[]{String.valueOf(mActivitySensorMeasurement.getASMeasurementId())});

            if (lNumofRows > 0) {
                // History is written only when isTransaction is true.
                if (isTransaction)
                    this.insertASMeasurementHistory(mActivitySensorMeasurement.getASMeasurementId());

                lId = mActivitySensorMeasurement.getASMeasurementId();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "updateASMeasurement : " + e);
            log.error(TAG + ":updateASMeasurement", e);
        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }
        return lId;
    }

    /**
     * Returns the first master row that is not deleted for the user and date, with only id,
     * GlobalTime and Source filled in, or null if there is none. Every match has the same
     * MeasurementDate, so the sort order does not decide which duplicate comes first.
     */
    public ASMeasurement checkASMeasurementAlreadyExistsByUserId(int mUserId, String mEntryDate) {
        ASMeasurement mActivitySensorMeasurement = null;

        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();

        try {
            Cursor cur = db.rawQuery(String.format(Locale.getDefault(),"Select ASMeasurementID, GlobalTime, Source  From ASMeasurements where UserId = %d And MeasurementDate =? And ifNull(IsDeleted, 0) = 0 order by MeasurementDate desc", mUserId), new String[]{String.valueOf(mEntryDate)});

            if (cur != null && cur.getCount() > 0) {
                cur.moveToFirst();

                mActivitySensorMeasurement = new ASMeasurement();
                mActivitySensorMeasurement.setASMeasurementId(cur.getInt(cur.getColumnIndex("ASMeasurementID")));
                mActivitySensorMeasurement.setGlobalTime(cur.getString(cur.getColumnIndex("GlobalTime")));
                mActivitySensorMeasurement.setSource(cur.getString(cur.getColumnIndex("Source")));
            }

            cur.close();


        } catch (Exception e) {
            Log.e(TAG, "checkASMeasurementAlreadyExistsByUserId : " + e);
            log.error(TAG + ":checkASMeasurementAlreadyExistsByUserId", e);
        } finally {
            // The database is closed only if it is still open.
            if (db != null && db.isOpen())
                DatabaseManager.getInstance().closeDatabase();
        }

        return mActivitySensorMeasurement;
    }

    /**
     * Finds a master row that is not deleted by its Source. Only id and GlobalTime are filled in,
     * so Source on the result is not set.
     */
    public ASMeasurement checkASMeasurementAlreadyExistsByUserId(int mUserId, String mSource, int lFrom) {
        ASMeasurement mActivitySensorMeasurement = null;

        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();

        try {
            Cursor cur = db.rawQuery(String.format(Locale.getDefault(),"Select ASMeasurementID, GlobalTime  From ASMeasurements where UserId = %d And Source =? And ifNull(IsDeleted, 0) = 0 order by MeasurementDate desc", mUserId), new String[]{String.valueOf(mSource)});

            if (cur != null && cur.getCount() > 0) {
                cur.moveToFirst();

                mActivitySensorMeasurement = new ASMeasurement();
                mActivitySensorMeasurement.setASMeasurementId(cur.getInt(cur.getColumnIndex("ASMeasurementID")));
                mActivitySensorMeasurement.setGlobalTime(cur.getString(cur.getColumnIndex("GlobalTime")));
            }

            cur.close();

        } catch (Exception e) {
            Log.e(TAG, "checkASMeasurementAlreadyExistsByUserId : " + e);
            log.error(TAG + ":checkASMeasurementAlreadyExistsByUserId", e);
        } finally {
            if (db != null && db.isOpen())
                DatabaseManager.getInstance().closeDatabase();
        }

        return mActivitySensorMeasurement;
    }

    /**
     * Finds a detail row by Source and returns only id and GlobalTime. Rows marked IsDeleted are
     * included, since there is no IsDeleted filter.
     */
    public ASMeasurementDetail checkASMeasurementDetailAlreadyExistsByUserId(int mUserId, String mSource) {
        ASMeasurementDetail mActivitySensorMeasurementDetail = null;

        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();

        try {
            Cursor cur = db.rawQuery(String.format(Locale.getDefault(),"SELECT ASMeasurementDetailId, GlobalTime FROM ASMeasurementDetails where UserId = %d And Source =?", mUserId), new String[]{String.valueOf(mSource)});

            if (cur != null && cur.getCount() > 0) {
                cur.moveToFirst();

                mActivitySensorMeasurementDetail = new ASMeasurementDetail();
                mActivitySensorMeasurementDetail.setASMeasurementDetailId(cur.getInt(cur.getColumnIndex("ASMeasurementDetailId")));
                mActivitySensorMeasurementDetail.setGlobalTime(cur.getString(cur.getColumnIndex("GlobalTime")));
            }

            cur.close();

        } catch (Exception e) {
            Log.e(TAG, "checkASMeasurementDetailAlreadyExistsByUserId : " + e);
            log.error(TAG + ":checkASMeasurementDetailAlreadyExistsByUserId", e);
        } finally {
            if (db != null && db.isOpen())
                DatabaseManager.getInstance().closeDatabase();
        }

        return mActivitySensorMeasurementDetail;
    }

    public ASMeasurementDetail checkASMeasurementDetailAlreadyExistsByUserId(int userId, String strMeasurementDate, String strMeasurementtime) {
        SQLiteDatabase pdb = DatabaseManager.getInstance().openDatabase();
        ASMeasurementDetail objMeasurementDetail = null;

        try {

            // look up the detail row of this user for the given measurement date and time
            String strQuery = String.format(Locale.getDefault(), "SELECT ASMeasurementDetailId, GlobalTime, Source FROM ASMeasurementDetails where UserId = %d And MeasurementDate = ? And MeasurementTime = ? And ifNull(IsDeleted, 0) = 0 order by MeasurementDate desc", userId);
            Cursor cursor = pdb.rawQuery(strQuery, new String[]{String.valueOf(strMeasurementDate), String.valueOf(strMeasurementtime)});
            // If several rows match, only the first is read. The result is null when nothing
            // matches or the query throws.
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();

                // Only the id, GlobalTime and Source are filled. Callers get a partial detail that
                // is meant for an existence check and for sync fields, not for display.
                objMeasurementDetail = new ASMeasurementDetail();
                objMeasurementDetail.setASMeasurementDetailId(cursor.getInt(cursor.getColumnIndex("ASMeasurementDetailId")));
                objMeasurementDetail.setGlobalTime(cursor.getString(cursor.getColumnIndex("GlobalTime")));
                objMeasurementDetail.setSource(cursor.getString(cursor.getColumnIndex("Source")));
            }
            cursor.close();
        } catch (Exception e) {
            Log.e(TAG, "checkASMeasurementDetailAlreadyExistsByUserId : " + e);
            log.error(TAG + ":checkASMeasurementDetailAlreadyExistsByUserId", e);
        } finally {
            // Each openDatabase in this class is paired with one closeDatabase in finally. Here
            // the close is skipped when the handle is already null or closed.
            if (pdb != null && pdb.isOpen()) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }
        return objMeasurementDetail;
    }

    public void updateASMeasurementDetailId(int intASMeasurementId, int intUserId, String strMeasurementDate) {
        SQLiteDatabase pdb = DatabaseManager.getInstance().openDatabase();
        try {

            // update the row's data of measurement detail table according to Measurement date and user id
            ContentValues cvMeasurementValues = new ContentValues();
            cvMeasurementValues.put("ASMeasurementID", intASMeasurementId);

            // MeasurementTime is not part of the match, so every live detail row of that user on
            // that date is re-pointed to the given measurement id.
            String strWhere = "UserId=? AND MeasurementDate = ?  And ifNull(IsDeleted, 0) = 0";
            pdb.update("ASMeasurementDetails", cvMeasurementValues, strWhere, new String[]{String.valueOf(intUserId), strMeasurementDate});

        } catch (Exception e) {

            Log.e(TAG, "updateASMeasurementDetailId : " + e);
            log.error(TAG + ":updateASMeasurementDetailId", e);
        } finally {

            if (pdb != null && pdb.isOpen()) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }
    }

    public Date getUTCFormatedDate(String dateString) {
        // The text is read as UTC, with no offset in the pattern. Parsing stops at the end of the
        // pattern, so trailing text such as fractional seconds or a zone suffix is ignored.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
        formatter.setTimeZone(TimeZone.getTimeZone("UTC"));

        Date date = null;
        try {
            date = formatter.parse(dateString);
        } catch (Exception e) {
            e.printStackTrace();

            Log.e(TAG, "getUTCFormatedDate : " + e);
            log.error(TAG + ":getUTCFormatedDate", e);
        }
        return date;
    }

    public int updateASMeasurementListForSync(ArrayList<ASMeasurement> asMeasurementArrayList) {
        int rowsAffected = 0;
        try {
            SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();

            // There is no transaction. If one item throws, the remaining items are skipped, but
            // the updates already made stay in place. A null list ends in the catch and returns 0,
            // and an empty list returns 0.
            for (ASMeasurement objASMeasurement : asMeasurementArrayList) {

                // update the row's data of measurement table according to its source
                ContentValues cvMeasurementValues = new ContentValues();
                cvMeasurementValues.put("MeasurementDate", objASMeasurement.getMeasurementDate());
                cvMeasurementValues.put("SmileLevel", objASMeasurement.getSmileLevel());
                cvMeasurementValues.put("TotalDuration", objASMeasurement.getTotalDuration());
                cvMeasurementValues.put("TotalNormalDuration", objASMeasurement.getTotalNormalDuration());
                cvMeasurementValues.put("TotalIntensiveDuration", objASMeasurement.getTotalIntensiveDuration());
                cvMeasurementValues.put("TotalSteps", objASMeasurement.getTotalSteps());
                cvMeasurementValues.put("TotalStepsWalked", objASMeasurement.getTotalStepsWalked());
                cvMeasurementValues.put("TotalStepsRun", objASMeasurement.getTotalStepsRun());
                cvMeasurementValues.put("TotalDistanceKm", objASMeasurement.getTotalDistanceKm());
                cvMeasurementValues.put("TotalNormalDistanceKm", objASMeasurement.getTotalNormalDistanceKm());
                cvMeasurementValues.put("TotalIntensiveDistanceKm", objASMeasurement.getTotalIntensiveDistanceKm());
                cvMeasurementValues.put("TotalDistanceMiles", objASMeasurement.getTotalDistanceMiles());
                cvMeasurementValues.put("TotalNormalDistanceMiles", objASMeasurement.getTotalNormalDistanceMiles());
                cvMeasurementValues.put("TotalIntensiveDistanceMiles", objASMeasurement.getTotalIntensiveDistanceMiles());
                cvMeasurementValues.put("StrideWalkCm", objASMeasurement.getStrideWalkCm());
                cvMeasurementValues.put("StrideRunCm", objASMeasurement.getStrideRunCm());
                cvMeasurementValues.put("DeviceId", objASMeasurement.getDeviceId());
                cvMeasurementValues.put("FatBurntOunce", objASMeasurement.getFatBurntOunce());
                cvMeasurementValues.put("FatBurntGram", objASMeasurement.getFatBurntGram());
                cvMeasurementValues.put("DailyCalConsumption", objASMeasurement.getDailyCalConsumption());
                cvMeasurementValues.put("UpdatedDate", objASMeasurement.getUpdatedDate());
                cvMeasurementValues.put("DeletedDate", objASMeasurement.getDeletedDate());
                cvMeasurementValues.put("Revision", objASMeasurement.getRevision());
                cvMeasurementValues.put("IsDeleted", objASMeasurement.isIsDeleted());
                cvMeasurementValues.put("GlobalTime", objASMeasurement.getGlobalTime());
                cvMeasurementValues.put("UpdatedSource", objASMeasurement.getUpdatedSource());
                cvMeasurementValues.put("Comment", objASMeasurement.getComment());

                String whereClause = "Source=?";
                // Rows are matched by Source alone, not by user, so every ASMeasurements row with
                // that Source is overwritten. String.valueOf turns a null source into the text
                // "null". rowsAffected is replaced on each pass, so the method returns the count
                // of the last item only.
                rowsAffected = database.update("ASMeasurements", cvMeasurementValues, whereClause, new String[]{String.valueOf(objASMeasurement.getSource())});
            }


        } catch (Exception e) {

            Log.e(TAG, "updateASMeasurementDetailId : " + e);
            log.error(TAG + ":updateASMeasurementDetailId", e);
        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }

        return rowsAffected;
    }

    public int updateASMs(ASMeasurementDetail asMeasurementArrayList) {
        int rowsAffected = 0;
        try {
            SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();

            // update steps and comment of the measurement detail row with the same source
            ContentValues cvMeasurementValues = new ContentValues();
            // StepWalked, StepRun and Comment are written only to the ASMeasurementDetails row
            // whose Source matches the argument's. A null argument ends in the catch and
            // returns 0.
            cvMeasurementValues.put("StepWalked", asMeasurementArrayList.getStepWalked());
            cvMeasurementValues.put("StepRun", asMeasurementArrayList.getStepRun());
            cvMeasurementValues.put("Comment", asMeasurementArrayList.getComment());

            // Returning inside try still runs the finally, so the database is closed on this path
            // too.
            return database.update("ASMeasurementDetails", cvMeasurementValues, "Source=?", new String[]{String.valueOf(asMeasurementArrayList.getSource())});

        } catch (Exception e) {

            Log.e(TAG, "updateASMeasurementDetailListForSync : " + e);
            log.error(TAG + ":updateASMeasurementDetailListForSync", e);
        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }

        return rowsAffected;
    }

    public int updateASMeasurementDetailListForSync(ArrayList<ASMeasurementDetail> asMeasurementDetailArrayList) {
        int rowsAffected = 0;
        try {
            SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();

            // Each row takes the ASMeasurementID carried by its item, so the parent measurement
            // must already have its final id before this runs.
            for (ASMeasurementDetail objASMeasurementDetail : asMeasurementDetailArrayList) {

                // update the row's data of measurement detail table according to its source
                ContentValues cvMeasurementValues = new ContentValues();
                cvMeasurementValues.put("ASMeasurementID", objASMeasurementDetail.getASMeasurementId());
                cvMeasurementValues.put("MeasurementDate", objASMeasurementDetail.getMeasurementDate());
                cvMeasurementValues.put("MeasurementTime", objASMeasurementDetail.getMeasurementTime());
                cvMeasurementValues.put("NormalDuration", objASMeasurementDetail.getNormalDuration());
                cvMeasurementValues.put("IntensiveDuration", objASMeasurementDetail.getIntensiveDuration());
                cvMeasurementValues.put("StepWalked", objASMeasurementDetail.getStepWalked());
                cvMeasurementValues.put("StepRun", objASMeasurementDetail.getStepRun());
                cvMeasurementValues.put("Comment", objASMeasurementDetail.getComment());
                cvMeasurementValues.put("IncludeInGraph", objASMeasurementDetail.isIncludeInGraph());
                cvMeasurementValues.put("IsAddedManually", objASMeasurementDetail.isIsAddedManually());
                cvMeasurementValues.put("IsUpdatedManually", objASMeasurementDetail.isIsUpdatedManually());
                cvMeasurementValues.put("DeviceId", objASMeasurementDetail.getDeviceId());
                cvMeasurementValues.put("UpdatedDate", objASMeasurementDetail.getUpdatedDate());
                cvMeasurementValues.put("DeletedDate", objASMeasurementDetail.getDeletedDate());
                cvMeasurementValues.put("Revision", objASMeasurementDetail.getRevision());
                cvMeasurementValues.put("IsDeleted", objASMeasurementDetail.isIsDeleted());
                cvMeasurementValues.put("GlobalTime", objASMeasurementDetail.getGlobalTime());
                cvMeasurementValues.put("UpdatedSource", objASMeasurementDetail.getUpdatedSource());

                String whereClause = "Source=?";
                // Same matching rule as for ASMeasurements: Source alone decides which detail rows
                // change, and only the last item's row count is kept.
                rowsAffected = database.update("ASMeasurementDetails", cvMeasurementValues, whereClause, new String[]{objASMeasurementDetail.getSource()});
            }


        } catch (Exception e) {

            Log.e(TAG, "updateASMeasurementDetailListForSync : " + e);
            log.error(TAG + ":updateASMeasurementDetailListForSync", e);
        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }

        return rowsAffected;
    }

    public ArrayList<ASMeasurement> SelectPartiallyTransferASMeasurementsByUserId(int intUserId) {
        ArrayList<ASMeasurement> partialTransfer_ASMeasurementArrayList = new ArrayList<>();
        try {
            SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();

            // Calendar.getInstance uses the device's default time zone. "Yesterday" therefore
            // follows local midnight, while getUTCFormatedDate works in UTC.
            Calendar now = Calendar.getInstance();
            now.set(Calendar.HOUR_OF_DAY, 0);
            now.set(Calendar.MINUTE, 0);
            now.set(Calendar.MILLISECOND, 0);
            // Calendar is lenient by default, so on the first day of a month day 0 rolls back to
            // the last day of the previous month. Seconds are left as they are, but the query
            // compares with date(), so only the day part counts.
            now.set(Calendar.DAY_OF_MONTH, now.get(Calendar.DAY_OF_MONTH) - 1);

            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

            // select the partially transferred measurements of this user since yesterday
            String strQuery = String.format("Select * From ASMeasurements where UserId = %d And ifNull(IsDeleted, 0) = 0 And date(MeasurementDate) >= date('%s') and ifNull(IsPartiallyTransferData, 0) = 1 " +
                    " order by MeasurementDate desc", intUserId, sdf.format(now.getTime()));

            Cursor cursor = database.rawQuery(strQuery, null);
            if (cursor != null && cursor.getCount() > 0) {

                // The cursor starts before the first row, so moveToNext alone walks every row. The
                // count check only skips the loop for an empty result.
                while (cursor.moveToNext()) {
                    ASMeasurement asMeasurement = new ASMeasurement();

                    asMeasurement.setASMeasurementId(cursor.getInt(cursor.getColumnIndex("ASMeasurementID")));
                    asMeasurement.setUserId(cursor.getInt(cursor.getColumnIndex("UserId")));
                    asMeasurement.setMeasurementDate(cursor.getString(cursor.getColumnIndex("MeasurementDate")));
                    asMeasurement.setDailyCalConsumption(cursor.getDouble(cursor.getColumnIndex("DailyCalConsumption")));
                    asMeasurement.setFatBurntGram(cursor.getInt(cursor.getColumnIndex("FatBurntGram")));
                    asMeasurement.setFatBurntOunce(cursor.getInt(cursor.getColumnIndex("FatBurntOunce")));
                    asMeasurement.setSmileLevel(cursor.getInt(cursor.getColumnIndex("SmileLevel")));
                    asMeasurement.setTotalDuration(cursor.getInt(cursor.getColumnIndex("TotalDuration")));
                    asMeasurement.setTotalNormalDuration(cursor.getInt(cursor.getColumnIndex("TotalNormalDuration")));
                    asMeasurement.setTotalIntensiveDuration(cursor.getInt(cursor.getColumnIndex("TotalIntensiveDuration")));
                    asMeasurement.setTotalSteps(cursor.getInt(cursor.getColumnIndex("TotalSteps")));
                    asMeasurement.setTotalStepsWalked(cursor.getInt(cursor.getColumnIndex("TotalStepsWalked")));
                    asMeasurement.setTotalStepsRun(cursor.getInt(cursor.getColumnIndex("TotalStepsRun")));
                    asMeasurement.setTotalDistanceKm(cursor.getDouble(cursor.getColumnIndex("TotalDistanceKm")));
                    asMeasurement.setTotalNormalDistanceKm(cursor.getDouble(cursor.getColumnIndex("TotalNormalDistanceKm")));
                    asMeasurement.setTotalIntensiveDistanceKm(cursor.getDouble(cursor.getColumnIndex("TotalIntensiveDistanceKm")));
                    asMeasurement.setTotalDistanceMiles(cursor.getDouble(cursor.getColumnIndex("TotalDistanceMiles")));
                    asMeasurement.setTotalNormalDistanceMiles(cursor.getDouble(cursor.getColumnIndex("TotalNormalDistanceMiles")));
                    asMeasurement.setTotalIntensiveDistanceMiles(cursor.getDouble(cursor.getColumnIndex("TotalIntensiveDistanceMiles")));
                    asMeasurement.setStrideWalkCm(cursor.getInt(cursor.getColumnIndex("StrideWalkCm")));
                    asMeasurement.setStrideRunCm(cursor.getInt(cursor.getColumnIndex("StrideRunCm")));
                    asMeasurement.setDeviceId(cursor.getInt(cursor.getColumnIndex("DeviceId")));

                    asMeasurement.setBMR(cursor.getInt(cursor.getColumnIndex("BMR")));
                    asMeasurement.setGoal(cursor.getInt(cursor.getColumnIndex("Goal")));
                    asMeasurement.setGoalUnit(cursor.getInt(cursor.getColumnIndex("GoalUnit")));
                    asMeasurement.setCalorieGoal(cursor.getInt(cursor.getColumnIndex("CalorieGoal")));

                    asMeasurement.setIsPartiallyTransferData(cursor.getInt(cursor.getColumnIndex("IsPartiallyTransferData")) == 1);

                    // Nullable text columns are copied only when present, so a NULL keeps whatever
                    // default the new ASMeasurement holds. Comment and Source are copied as they
                    // are, NULL included.
                    if (cursor.getString(cursor.getColumnIndex("CreatedDate")) != null) {
                        asMeasurement.setCreatedDate(cursor.getString(cursor.getColumnIndex("CreatedDate")));
                    }
                    if (cursor.getString(cursor.getColumnIndex("UpdatedDate")) != null) {
                        asMeasurement.setUpdatedDate(cursor.getString(cursor.getColumnIndex("UpdatedDate")));
                    }
                    asMeasurement.setRevision(cursor.getInt(cursor.getColumnIndex("Revision")));
                    if (cursor.getString(cursor.getColumnIndex("DeletedDate")) != null) {
                        asMeasurement.setDeletedDate(cursor.getString(cursor.getColumnIndex("DeletedDate")));
                    }
                    asMeasurement.setIsDeleted(cursor.getInt(cursor.getColumnIndex("IsDeleted")) == 1);
                    if (cursor.getString(cursor.getColumnIndex("GlobalTime")) != null) {
                        asMeasurement.setGlobalTime(cursor.getString(cursor.getColumnIndex("GlobalTime")));
                    }
                    asMeasurement.setSource(cursor.getString(cursor.getColumnIndex("Source")));
                    if (cursor.getString(cursor.getColumnIndex("UpdatedSource")) != null) {
                        asMeasurement.setUpdatedSource(cursor.getString(cursor.getColumnIndex("UpdatedSource")));
                    }
                    asMeasurement.setComment(cursor.getString(cursor.getColumnIndex("Comment")));


                    // add to ASMeasurement objects array list
                    partialTransfer_ASMeasurementArrayList.add(asMeasurement);
                }
            }
            if (cursor != null) {
                cursor.close();
            }
        } catch (Exception e) {
            Log.e(TAG, "SelectPartiallyTransferASMeasurementsByUserId : " + e);
            log.error(TAG + ":SelectPartiallyTransferASMeasurementsByUserId", e);
        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }

        // Never null. It is empty when nothing matches or the query throws.
        return partialTransfer_ASMeasurementArrayList;
    }

    public ArrayList<ASMeasurement> SelectPartiallyTransferASMeasurementsByUserIdForAW85(int UserId) {
        ArrayList<ASMeasurement> objList = new ArrayList();
        SQLiteDatabase SQ_db = null;
        Cursor mCursor = null;
        try {
            SQ_db = DatabaseManager.getInstance().openDatabase();
            // UserId is an int written in with %d. Rows count as not deleted when IsDeleted is
            // NULL or 0, and only rows with IsPartiallyTransferData = 1 are returned, newest
            // MeasurementDate first.
            mCursor = SQ_db.rawQuery(String.format("Select * From ASMeasurements where UserId = %d And ifNull(IsDeleted, 0) = 0 and ifNull(IsPartiallyTransferData, 0) = 1  order by MeasurementDate desc", new Object[]{Integer.valueOf(UserId)}), null);
            if (mCursor != null && mCursor.getCount() > 0) {
                while (mCursor.moveToNext()) {
                    ASMeasurement obj = new ASMeasurement();
                    obj.setASMeasurementId(mCursor.getInt(mCursor.getColumnIndex("ASMeasurementID")));
                    obj.setUserId(mCursor.getInt(mCursor.getColumnIndex("UserId")));
                    obj.setMeasurementDate(mCursor.getString(mCursor.getColumnIndex("MeasurementDate")));
                    obj.setDailyCalConsumption(mCursor.getDouble(mCursor.getColumnIndex("DailyCalConsumption")));
                    obj.setFatBurntGram(mCursor.getInt(mCursor.getColumnIndex("FatBurntGram")));
                    obj.setFatBurntOunce(mCursor.getInt(mCursor.getColumnIndex("FatBurntOunce")));
                    obj.setSmileLevel(mCursor.getInt(mCursor.getColumnIndex("SmileLevel")));
                    obj.setTotalDuration(mCursor.getInt(mCursor.getColumnIndex("TotalDuration")));
                    obj.setTotalNormalDuration(mCursor.getInt(mCursor.getColumnIndex("TotalNormalDuration")));
                    obj.setTotalIntensiveDuration(mCursor.getInt(mCursor.getColumnIndex("TotalIntensiveDuration")));
                    obj.setTotalSteps(mCursor.getInt(mCursor.getColumnIndex("TotalSteps")));
                    obj.setTotalStepsWalked(mCursor.getInt(mCursor.getColumnIndex("TotalStepsWalked")));
                    obj.setTotalStepsRun(mCursor.getInt(mCursor.getColumnIndex("TotalStepsRun")));
                    obj.setTotalDistanceKm(mCursor.getDouble(mCursor.getColumnIndex("TotalDistanceKm")));
                    obj.setTotalNormalDistanceKm(mCursor.getDouble(mCursor.getColumnIndex("TotalNormalDistanceKm")));
                    obj.setTotalIntensiveDistanceKm(mCursor.getDouble(mCursor.getColumnIndex("TotalIntensiveDistanceKm")));
                    obj.setTotalDistanceMiles(mCursor.getDouble(mCursor.getColumnIndex("TotalDistanceMiles")));
                    obj.setTotalNormalDistanceMiles(mCursor.getDouble(mCursor.getColumnIndex("TotalNormalDistanceMiles")));
                    obj.setTotalIntensiveDistanceMiles(mCursor.getDouble(mCursor.getColumnIndex("TotalIntensiveDistanceMiles")));
                    obj.setStrideWalkCm(mCursor.getInt(mCursor.getColumnIndex("StrideWalkCm")));
                    obj.setStrideRunCm(mCursor.getInt(mCursor.getColumnIndex("StrideRunCm")));
                    obj.setDeviceId(mCursor.getInt(mCursor.getColumnIndex("DeviceId")));
                    obj.setBMR(mCursor.getInt(mCursor.getColumnIndex("BMR")));
                    obj.setGoal(mCursor.getInt(mCursor.getColumnIndex("Goal")));
                    obj.setGoalUnit(mCursor.getInt(mCursor.getColumnIndex("GoalUnit")));
                    obj.setCalorieGoal(mCursor.getInt(mCursor.getColumnIndex("CalorieGoal")));
                    // Only a stored value of exactly 1 counts as true. NULL, 0 and any other
                    // number read as false.
                    boolean isPartiallyTransferData = mCursor.getInt(mCursor.getColumnIndex("IsPartiallyTransferData")) == 1;
                    obj.setIsPartiallyTransferData(isPartiallyTransferData);
                    // Nullable text columns are copied only when present, so a NULL leaves the
                    // object's own default in place.
                    if (mCursor.getString(mCursor.getColumnIndex("CreatedDate")) != null) {
                        obj.setCreatedDate(mCursor.getString(mCursor.getColumnIndex("CreatedDate")));
                    }
                    if (mCursor.getString(mCursor.getColumnIndex("UpdatedDate")) != null) {
                        obj.setUpdatedDate(mCursor.getString(mCursor.getColumnIndex("UpdatedDate")));
                    }
                    obj.setRevision(mCursor.getInt(mCursor.getColumnIndex("Revision")));
                    if (mCursor.getString(mCursor.getColumnIndex("DeletedDate")) != null) {
                        obj.setDeletedDate(mCursor.getString(mCursor.getColumnIndex("DeletedDate")));
                    }
                    obj.setIsDeleted(mCursor.getInt(mCursor.getColumnIndex("IsDeleted")) == 1);
                    if (mCursor.getString(mCursor.getColumnIndex("GlobalTime")) != null) {
                        obj.setGlobalTime(mCursor.getString(mCursor.getColumnIndex("GlobalTime")));
                    }
                    obj.setSource(mCursor.getString(mCursor.getColumnIndex("Source")));
                    if (mCursor.getString(mCursor.getColumnIndex("UpdatedSource")) != null) {
                        obj.setUpdatedSource(mCursor.getString(mCursor.getColumnIndex("UpdatedSource")));
                    }
                    obj.setComment(mCursor.getString(mCursor.getColumnIndex("Comment")));
                    objList.add(obj);
                }
            }
            // Cleanup is repeated in each exit path instead of a finally block. The isClosed check
            // keeps a cursor from being closed twice.
            if (!(mCursor == null || mCursor.isClosed())) {
                mCursor.close();
            }
            // closeDatabase runs only when openDatabase returned, so a failed open is not balanced
            // by a close.
            if (SQ_db != null) {
                DatabaseManager.getInstance().closeDatabase();
            }
        } catch (Exception e) {
            // Errors are logged and not rethrown. The caller gets whatever rows were read before
            // the failure, which may be an empty list.
            Log.e(TAG, "SelectPartiallyTransferASMeasurementsByUserId : " + e);
            this.log.error(TAG + ":SelectPartiallyTransferASMeasurementsByUserId", e);
            if (!(mCursor == null || mCursor.isClosed())) {
                mCursor.close();
            }
            if (SQ_db != null) {
                DatabaseManager.getInstance().closeDatabase();
            }
        } catch (Throwable throwable) {
            if (!(mCursor == null || mCursor.isClosed())) {
                mCursor.close();
            }
            if (SQ_db != null) {
                DatabaseManager.getInstance().closeDatabase();
            }
            throw rethrow$(throwable);
        }
        return objList;
    }

    public ASMeasurement selectLatestASMeasurementsByUserId(int userId) {
        Cursor mCursor = null;
        ASMeasurement objASMeasurements = null;
        SQLiteDatabase SQ_db = null;
        try {
            SQ_db = DatabaseManager.getInstance().openDatabase();
            // The user id is passed as a bound argument. Only detail rows with IncludeInGraph = 1
            // whose parent measurement is not deleted take part. LIMIT 1 keeps just the newest
            // parent by MeasurementDate.
            mCursor = SQ_db.rawQuery("Select ASD.UserId, ASM.Goal, ASM.GoalUnit, ASM.CalorieGoal  From ASMeasurementDetails ASD, ASMeasurements ASM where ASD.ASMeasurementID = ASM.ASMeasurementID And ASD.UserId = ? And ifNull(ASD.IsDeleted, 0) = 0 And ifNull(ASM.IsDeleted, 0) = 0  And ifNull(ASD.IncludeInGraph,0) = 1 Order By ASM.MeasurementDate desc limit 1", new String[]{String.valueOf(userId)});
            // With no matching row the caller gets an empty ASMeasurement, not null. Null comes
            // back only when the open or the query throws first.
            objASMeasurements = new ASMeasurement();
            if (mCursor != null && mCursor.getCount() > 0) {
                // Columns are read by position from the select list: 1 Goal, 2 GoalUnit, 3
                // CalorieGoal. Column 0, UserId, is not used. The LIMIT means this loop runs at
                // most once.
                while (mCursor.moveToNext()) {
                    objASMeasurements.setGoal(mCursor.getInt(1));
                    objASMeasurements.setGoalUnit(mCursor.getInt(2));
                    objASMeasurements.setCalorieGoal(mCursor.getInt(3));
                }
                // The cursor may be closed here already. The isClosed test below skips a second
                // close.
                if (mCursor != null) {
                    mCursor.close();
                }
            }
            if (!(mCursor == null || mCursor.isClosed())) {
                mCursor.close();
            }
            if (SQ_db != null) {
                DatabaseManager.getInstance().closeDatabase();
            }
        } catch (Exception e) {
            Log.e(TAG, "selectLatestASMeasurementsByUserId()" + e);
            this.log.error(TAG, "selectLatestASMeasurementsByUserId()", e);
            if (!(mCursor == null || mCursor.isClosed())) {
                mCursor.close();
            }
            if (SQ_db != null) {
                DatabaseManager.getInstance().closeDatabase();
            }
        } catch (Throwable throwable) {
            if (!(mCursor == null || mCursor.isClosed())) {
                mCursor.close();
            }
            if (SQ_db != null) {
                DatabaseManager.getInstance().closeDatabase();
            }
            throw rethrow$(throwable);
        }
        return objASMeasurements;
    }

    /**
     * Returns how many days of data to ask for, based on the newest non-deleted row with DeviceId
     * > 0. With no such row, or on any error, day_count comes back unchanged.
     */
    public int selectLastASMeasurementsFordataTransferByUserId(int UserId, int day_count) {
        int days = day_count;
        SQLiteDatabase SQ_db = null;
        Cursor mCursor = null;
        try {
            SQ_db = DatabaseManager.getInstance().openDatabase();
            // This pattern must match the stored MeasurementDate text. A parse failure lands in
            // the catch and yields day_count.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(new Date());
            // This is the start of today in the default time zone. Milliseconds are left as they
            // are.
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            Date date = calendar.getTime();
            mCursor = SQ_db.rawQuery(String.format(Locale.getDefault(), "Select * From ASMeasurements where UserId = %d AND ifNull(IsDeleted, 0) = 0  AND DeviceId > 0 order by MeasurementDate desc", new Object[]{Integer.valueOf(UserId)}), null);
            if (mCursor != null && mCursor.getCount() > 0) {
                int daysBetween;
                if (mCursor.moveToFirst()) {
                    ASMeasurement objASMeasurements = new ASMeasurement();
                    objASMeasurements.setMeasurementDate(mCursor.getString(mCursor.getColumnIndex("MeasurementDate")));
                    daysBetween = GraphUtilities.getDaysBetweenTwoDates(simpleDateFormat.parse(objASMeasurements.getMeasurementDate()), date);
                    // Only the newest row is used. If getDaysBetweenTwoDates gives 1, the result
                    // is 1. Any other value gets one added, so 3 gives 4 and 0 gives 1.
                    if (daysBetween == 1) {
                        days = daysBetween;
                    } else {
                        days = daysBetween + 1;
                    }
                }
            }
            mCursor.close();
        } catch (Exception e) {
            Log.e(TAG, "selectLastASMeasurementsFordataTransferByUserId : " + e);
            this.log.error(TAG + ":selectLastASMeasurementsFordataTransferByUserId", e);
        } finally {
            // The database is released in finally, so it is closed on both the success and the
            // error path.
            DatabaseManager.getInstance().closeDatabase();
        }
        return days;
    }

    /**
     * Same calculation as above, but only rows from the AS80 or AS81 devices count.
     */
    public int selectLastASMeasurementsFordataTransferByUserId_New(int UserId, int day_count) {
        int days = day_count;
        SQLiteDatabase SQ_db = null;
        Cursor mCursor = null;
        try {
            SQ_db = DatabaseManager.getInstance().openDatabase();
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(new Date());
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            Date date = calendar.getTime();
            // Both device ids come from Enumeration.Device, so the query follows any change to
            // those values.
            mCursor = SQ_db.rawQuery(String.format(Locale.getDefault(), "Select * From ASMeasurements where UserId = %d AND ifNull(IsDeleted, 0) = 0 AND (DeviceId = %d OR DeviceId = %d) order by MeasurementDate desc", new Object[]{Integer.valueOf(UserId), Integer.valueOf(Enumeration.Device.AS80.getValue()), Integer.valueOf(Enumeration.Device.AS81.getValue())}), null);
            if (mCursor != null && mCursor.getCount() > 0) {
                int daysBetween;
                if (mCursor.moveToFirst()) {
                    ASMeasurement objASMeasurements = new ASMeasurement();
                    objASMeasurements.setMeasurementDate(mCursor.getString(mCursor.getColumnIndex("MeasurementDate")));
                    daysBetween = GraphUtilities.getDaysBetweenTwoDates(simpleDateFormat.parse(objASMeasurements.getMeasurementDate()), date);
                    if (daysBetween == 1) {
                        days = daysBetween;
                    } else {
                        days = daysBetween + 1;
                    }
                }
            }
            mCursor.close();
        } catch (Exception e) {
            Log.e(TAG, "selectLastASMeasurementsFordataTransferByUserId : " + e);
            this.log.error(TAG + ":selectLastASMeasurementsFordataTransferByUserId", e);
        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }
        return days;
    }

    /**
     * Same calculation, limited to rows whose DeviceId is 5.
     */
    public int selectHCLastASMeasurementsFordataTransferByUserId(int UserId, int day_count) {
        int days = day_count;
        SQLiteDatabase SQ_db = null;
        Cursor mCursor = null;
        try {
            SQ_db = DatabaseManager.getInstance().openDatabase();
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(new Date());
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            Date date = calendar.getTime();
            mCursor = SQ_db.rawQuery(String.format(Locale.getDefault(), "Select * From ASMeasurements where UserId = %d AND ifNull(IsDeleted, 0) = 0  AND DeviceId = 5 order by MeasurementDate desc", new Object[]{Integer.valueOf(UserId)}), null);
            if (mCursor != null && mCursor.getCount() > 0) {
                int daysBetween;
                if (mCursor.moveToFirst()) {
                    ASMeasurement objASMeasurements = new ASMeasurement();
                    objASMeasurements.setMeasurementDate(mCursor.getString(mCursor.getColumnIndex("MeasurementDate")));
                    daysBetween = GraphUtilities.getDaysBetweenTwoDates(simpleDateFormat.parse(objASMeasurements.getMeasurementDate()), date);
                    if (daysBetween == 1) {
                        days = daysBetween;
                    } else {
                        days = daysBetween + 1;
                    }
                }
            }
            mCursor.close();
        } catch (Exception e) {
            Log.e(TAG, "selectHCLastASMeasurementsFordataTransferByUserId : " + e);
            this.log.error(TAG + ":selectHCLastASMeasurementsFordataTransferByUserId", e);
        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }
        return days;
    }

    /**
     * Returns up to count measurements for Constants.USER_ID, not for a caller-supplied user. The
     * row currentMeasurementxId is left out, and rows run from measurementDate backwards, newest
     * first.
     */
    public ArrayList<ASMeasurement> getActivityMeasurmentListByMeasurementDate(int currentMeasurementxId, String measurementDate, int count) {
        // The database is opened outside the try. The finally block closes it only if it is still
        // open.
        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
        Cursor cursor = null;
        ArrayList<ASMeasurement> masurements = new ArrayList();
        try {
            // The reads below use columns[n] by position. Inserting or reordering a name here
            // shifts every later read onto the wrong column.
            String[] columns = new String[]{
                    "ASMeasurementID",
                    "UserId",
                    "MeasurementDate",
                    "DailyCalConsumption",
                    "FatBurntGram",
                    "FatBurntOunce",
                    "SmileLevel",
                    "TotalDuration",
                    "TotalNormalDuration",
                    "TotalIntensiveDuration",
                    "TotalSteps",
                    "TotalStepsWalked",
                    "TotalStepsRun",
                    "TotalDistanceKm",
                    "TotalNormalDistanceKm",
                    "TotalIntensiveDistanceKm",
                    "TotalDistanceMiles",
                    "TotalNormalDistanceMiles",
                    "TotalIntensiveDistanceMiles",
                    "StrideWalkCm",
                    "StrideRunCm",
                    "DeviceId",
                    "BMR",
                    "Goal",
                    "GoalUnit",
                    "CreatedDate",
                    "UpdatedDate",
                    "Revision",
                    "DeletedDate",
                    "IsDeleted",
                    "GlobalTime",
                    "Source",
                    "UpdatedSource",
                    "CalorieGoal",
                    "IsPartiallyTransferData",
                    "Comment"};
            // MeasurementDate is compared as text. This is chronological only because "yyyy-MM-dd
            // HH:mm:ss" sorts the same way as the time it stands for. "<=" also includes rows
            // stamped exactly at measurementDate. count becomes the LIMIT.
            cursor = database.query("ASMeasurements", columns, "UserId = " + Constants.USER_ID + " AND " + "ASMeasurementID" + " != " + currentMeasurementxId + " AND " + "ifnull(" + "IsDeleted" + ",0) = 0 AND " + "MeasurementDate" + " <= ?", new String[]{String.valueOf(measurementDate)}, null, null, "MeasurementDate" + " DESC", String.valueOf(count));
            if (cursor != null && cursor.getCount() > 0) {
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                while (cursor.moveToNext()) {
                    ASMeasurement masaurmentData = new ASMeasurement();
                    masaurmentData.setASMeasurementId(cursor.getInt(cursor.getColumnIndex(columns[0])));
                    masaurmentData.setUserId(cursor.getInt(cursor.getColumnIndex(columns[1])));
                    masaurmentData.setMeasurementDate(cursor.getString(cursor.getColumnIndex(columns[2])));
                    // The timestamp is parsed with the default time zone. An unparsable date stops
                    // the loop and returns the rows collected so far.
                    masaurmentData.setMeasurementTimeStamp(simpleDateFormat.parse(cursor.getString(cursor.getColumnIndex(columns[2]))).getTime());
                    // DailyCalConsumption, TotalDistanceKm and TotalDistanceMiles are read as
                    // double here, so fractional values are kept.
                    masaurmentData.setDailyCalConsumption(cursor.getDouble(cursor.getColumnIndex(columns[3])));
                    masaurmentData.setFatBurntGram(cursor.getInt(cursor.getColumnIndex(columns[4])));
                    masaurmentData.setFatBurntOunce(cursor.getInt(cursor.getColumnIndex(columns[5])));
                    masaurmentData.setSmileLevel(cursor.getInt(cursor.getColumnIndex(columns[6])));
                    masaurmentData.setTotalDuration(cursor.getInt(cursor.getColumnIndex(columns[7])));
                    masaurmentData.setTotalNormalDuration(cursor.getInt(cursor.getColumnIndex(columns[8])));
                    masaurmentData.setTotalIntensiveDuration(cursor.getInt(cursor.getColumnIndex(columns[9])));
                    masaurmentData.setTotalSteps(cursor.getInt(cursor.getColumnIndex(columns[10])));
                    masaurmentData.setTotalStepsWalked(cursor.getInt(cursor.getColumnIndex(columns[11])));
                    masaurmentData.setTotalStepsRun(cursor.getInt(cursor.getColumnIndex(columns[12])));
                    masaurmentData.setTotalDistanceKm(cursor.getDouble(cursor.getColumnIndex(columns[13])));
                    masaurmentData.setTotalNormalDistanceKm(cursor.getInt(cursor.getColumnIndex(columns[14])));
                    masaurmentData.setTotalIntensiveDistanceKm(cursor.getInt(cursor.getColumnIndex(columns[15])));
                    masaurmentData.setTotalDistanceMiles(cursor.getDouble(cursor.getColumnIndex(columns[16])));
                    masaurmentData.setTotalNormalDistanceMiles(cursor.getInt(cursor.getColumnIndex(columns[17])));
                    masaurmentData.setTotalIntensiveDistanceMiles(cursor.getInt(cursor.getColumnIndex(columns[18])));
                    masaurmentData.setStrideWalkCm(cursor.getInt(cursor.getColumnIndex(columns[19])));
                    masaurmentData.setStrideRunCm(cursor.getInt(cursor.getColumnIndex(columns[20])));
                    masaurmentData.setDeviceId(cursor.getInt(cursor.getColumnIndex(columns[21])));
                    masaurmentData.setBMR(cursor.getInt(cursor.getColumnIndex(columns[22])));
                    masaurmentData.setGoal(cursor.getInt(cursor.getColumnIndex(columns[23])));
                    masaurmentData.setGoalUnit(cursor.getInt(cursor.getColumnIndex(columns[24])));
                    if (cursor.getString(cursor.getColumnIndex(columns[25])) != null) {
                        masaurmentData.setCreatedDate(cursor.getString(cursor.getColumnIndex(columns[25])));
                    }
                    if (cursor.getString(cursor.getColumnIndex(columns[26])) != null) {
                        masaurmentData.setUpdatedDate(cursor.getString(cursor.getColumnIndex(columns[26])));
                    }
                    masaurmentData.setRevision(cursor.getInt(cursor.getColumnIndex(columns[27])));
                    if (cursor.getString(cursor.getColumnIndex(columns[28])) != null) {
                        masaurmentData.setDeletedDate(cursor.getString(cursor.getColumnIndex(columns[28])));
                    }
                    masaurmentData.setIsDeleted(cursor.getInt(cursor.getColumnIndex(columns[29])) == 1);
                    if (cursor.getString(cursor.getColumnIndex(columns[30])) != null) {
                        masaurmentData.setGlobalTime(cursor.getString(cursor.getColumnIndex(columns[30])));
                    }
                    masaurmentData.setSource(cursor.getString(cursor.getColumnIndex(columns[31])));
                    if (cursor.getString(cursor.getColumnIndex(columns[32])) != null) {
                        masaurmentData.setUpdatedSource(cursor.getString(cursor.getColumnIndex(columns[32])));
                    }
                    masaurmentData.setCalorieGoal(cursor.getInt(cursor.getColumnIndex(columns[33])));
                    boolean isPartiallyTransferData = cursor.getInt(cursor.getColumnIndex(columns[34])) == 1;
                    masaurmentData.setIsPartiallyTransferData(isPartiallyTransferData);
                    masaurmentData.setComment(cursor.getString(cursor.getColumnIndex(columns[35])));
                    masurements.add(masaurmentData);
                }
            }
            cursor.close();
        } catch (Exception e) {
            Log.e(TAG, "getActivityMeasurmentListByMeasurementDate()", e);
            this.log.error("getActivityMeasurmentListByMeasurementDate() - ", e);
            // Returning from the catch still runs the finally block, so the database is released
            // before the partial list goes back.
            return masurements;
        } finally {
            if (database != null && database.isOpen()) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }
        return masurements;
    }

    public int getMeasurementsCount() {
        int count = 0;
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        Cursor cursor = null;
        try {
            // ifnull makes a NULL IsDeleted count as not deleted, so such rows are counted. The
            // result stays 0 when nothing matches or the query throws.
            cursor = db.rawQuery("SELECT COUNT(*) as count FROM ASMeasurements WHERE UserId = ? AND ifnull(IsDeleted,0) = 0",
                    new String[]{String.valueOf(Constants.USER_ID)});

            if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                count = cursor.getInt(cursor.getColumnIndex("count"));
            }
            if (cursor != null) {
                cursor.close();
            }
        } catch (Exception e) {
            Log.e(TAG, "getMeasurementsCount()", e);
            log.error("getMeasurementsCount() - ", e);
        } finally {
            // The openDatabase at the top is matched by this closeDatabase in finally, so it also
            // runs after an exception.
            if (db != null && db.isOpen()) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }
        return count;
    }

    public String getLastActivityMeasurementTimestamp() {
        String timestamp = "";
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        Cursor cursor = null;
        try {
            String[] args = {"MeasurementDate"};

            // Sorts newest first and limits the result to one row. "IsDeleted = 0" skips rows
            // whose IsDeleted is NULL, unlike the count above. The result stays "" when nothing
            // matches or the query throws.
            cursor = db.query("ASMeasurements", args,
                    "UserId= ? AND IsDeleted = 0", new String[]{String.valueOf(Constants.USER_ID)}, null, null,
                    "MeasurementDate DESC", "1");
            if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                timestamp = cursor.getString(cursor.getColumnIndex(args[0]));
            }
            if (cursor != null) {
                cursor.close();
            }
        } catch (Exception e) {
            Log.e(TAG, "getLastActivityMeasurementTimestamp()", e);
            log.error("getLastActivityMeasurementTimestamp() - ", e);
        } finally {
            if (db != null && db.isOpen()) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }
        return timestamp;
    }

    public ArrayList<GraphData> getActivityGraphHeaderRanges(int userId, String mode) {
        ArrayList<GraphData> graphDataList = new ArrayList<GraphData>();
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        Cursor cursor = null;
        try {
            String tableName = "";
            String[] args = null;
            String orderBy = "";
            // Mode strings are matched exactly and case-sensitively, with "MONTH" in capitals
            // unlike the others. Any other mode leaves the table name empty, so the query throws
            // and an empty list is returned.
            if (mode.equals("Day")) {
                tableName = "ASDailyAverages";
                args = new String[]{"MeasurementDate", "date(MeasurementDate) as Date"};
                orderBy = args[0];

            } else if (mode.equals("Week")) {
                tableName = "ASWeeklyAverages";
                args = new String[]{"WeekStartDate", "WeekEndDate", "date(WeekStartDate) as Date"};
                orderBy = args[0];

            } else if (mode.equals("MONTH")) {
                tableName = "ASMonthlyAverages";
                // Builds the first of the month from Year and Month. Prefixing '00' and keeping
                // the last two characters pads the month, so Month 3 gives '003' then '03', and
                // Month 11 gives '0011' then '11'.
                args = new String[]{"Month", "Year", "date(Year || '-' || substr('00' || Month, -2, 2) || '-01') AS Date"};
                orderBy = args[0] + ", " + args[1];

            } else if (mode.equals("Year")) {

                tableName = "ASYearlyAverages";
                args = new String[]{"Year", "date(YEAR || '-01-01') as Date"};
                orderBy = args[0];
            }
            // Every mode's column list supplies a column named Date, which this filter relies on,
            // so a new mode must add one. The bound is January 1 three years before the current
            // year, which keeps the current year and the three before it.
            String whereClause = "UserId=" + userId + " AND Date >= (SELECT date('now', 'start of year', '-3 year'))";

            cursor = db.query(tableName, args, whereClause, null, null, null, orderBy);
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    GraphData graphData = new GraphData();
                    // Day rows take the raw MeasurementDate, while the other modes take the
                    // computed Date column.
                    if (mode.equals("Day")) {
                        graphData.setDate(cursor.getString(cursor.getColumnIndex(args[0])));
                    } else if (mode.equals("Week")) {
                        graphData.setDate(cursor.getString(cursor.getColumnIndex("Date")));
                        graphData.setWeekStartDate(cursor.getString(cursor.getColumnIndex(args[0])));
                        graphData.setWeekEndDate(cursor.getString(cursor.getColumnIndex(args[1])));
                    } else if (mode.equals("MONTH")) {
                        graphData.setDate(cursor.getString(cursor.getColumnIndex("Date")));
                        graphData.setMonth(cursor.getInt(cursor.getColumnIndex(args[0])));
                        graphData.setYear(cursor.getInt(cursor.getColumnIndex(args[1])));
                    } else if (mode.equals("Year")) {
                        graphData.setDate(cursor.getString(cursor.getColumnIndex("Date")));
                        graphData.setYear(cursor.getInt(cursor.getColumnIndex(args[0])));
                    }
                    graphDataList.add(graphData);
                    cursor.moveToNext();
                }
            }
            cursor.close();
        } catch (Exception e) {
            Log.e(TAG, "getActivityGraphHeaderRanges()", e);
            log.error("getActivityGraphHeaderRanges() - ", e);

        } finally {
            if (db != null && db.isOpen()) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }
        return graphDataList;
    }

    //getting the last measurementdate
    //formatted as yy-MM-dd
    public String selectLastASMeasurementsFordataTransferByUserIdDeviceId(int userId, int DeviceId) {
        // Stays "" when this user and device have no undeleted measurement. If the stored date
        // cannot be parsed as yyyy-MM-dd HH:mm:ss, the exception leaves the raw stored string
        // here, and that string is returned.
        String lastMeasurementDate = "";
        try {
            SQLiteDatabase sqLiteDatabase = DatabaseManager.getInstance().openDatabase();

            Cursor cursor;
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            String Query = String.format(Locale.getDefault(), "Select * From ASMeasurements where UserId = %d AND ifNull(IsDeleted, 0) = 0  AND DeviceId = %d order by MeasurementDate desc", userId, DeviceId);
            cursor = sqLiteDatabase.rawQuery(Query, null);
            // The query reads every matching row, but only the newest one is used.
            if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                lastMeasurementDate = cursor.getString(cursor.getColumnIndex("MeasurementDate"));
                Date date = format.parse(lastMeasurementDate);
                // Drops the century and the time of day from the stored value.
                format = new SimpleDateFormat("yy-MM-dd", Locale.getDefault());
                lastMeasurementDate = format.format(date);
            }
            cursor.close();
        } catch (Exception e) {
            Log.e(TAG, "selectLastASMeasurementsFordataTransferByUserIdDeviceId : " + e);
            log.error(TAG + ":selectLastASMeasurementsFordataTransferByUserIdDeviceId", e);
        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }
        return lastMeasurementDate;
    }

    public ASMeasurement getActivityMeasurementByASMeasurementID(int ASMeasurementID) {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        Cursor cursor = null;
        ASMeasurement asMeasurement = null;
        try {
            // The setters below read these names by position (args[2] and so on, as numbered in
            // the trailing comments), so inserting or reordering a name here shifts every later
            // field.
            String[] args = {"ASMeasurementID", "UserId",
                    "MeasurementDate", //2
                    "DailyCalConsumption", //3
                    "FatBurntGram",//4
                    "FatBurntOunce",//5
                    "SmileLevel",//6
                    "TotalDuration", //7
                    "TotalNormalDuration", //8
                    "TotalIntensiveDuration", //9
                    "TotalSteps", //10
                    "TotalStepsWalked", //11
                    "TotalStepsRun", //12
                    "TotalDistanceKm", //13
                    "TotalNormalDistanceKm", //14
                    "TotalIntensiveDistanceKm", //15
                    "TotalDistanceMiles", //16
                    "TotalNormalDistanceMiles", //17
                    "TotalIntensiveDistanceMiles", //18
                    "StrideWalkCm", //19
                    "StrideRunCm",//20
                    "DeviceId",//21
                    "BMR",//22
                    "Goal",//23
                    "GoalUnit",//24
                    "CreatedDate",//25
                    "UpdatedDate",//26
                    "Revision",//27
                    "DeletedDate",//28
                    "IsDeleted",//29
                    "GlobalTime",//30
                    "Source",//31
                    "UpdatedSource",//32
                    "CalorieGoal",//33
                    "IsPartiallyTransferData",//34
                    "Comment",//35
            };

            // IsDeleted is bound as "0", so unlike the count query, rows whose IsDeleted is NULL
            // do not match.
            String whereClause = "ASMeasurementID=? AND UserId = ? AND IsDeleted = ?";
            String[] whereArgs = {String.valueOf(ASMeasurementID), String.valueOf(Constants.USER_ID), String.valueOf(0)};

            cursor = db.query("ASMeasurements", args, whereClause, whereArgs, null, null, null);
            // Only the first row is mapped. The result stays null when no undeleted row of the
            // current user has this ID, or when the query throws.
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                asMeasurement = new ASMeasurement();
                asMeasurement.setASMeasurementId(cursor.getInt(cursor.getColumnIndex(args[0])));
                asMeasurement.setUserId(cursor.getInt(cursor.getColumnIndex(args[1])));
                asMeasurement.setMeasurementDate(cursor.getString(cursor.getColumnIndex(args[2])));
                String dateString = cursor.getString(cursor.getColumnIndex(args[2]));
                // The stored MeasurementDate is expected as yyyy-MM-dd HH:mm:ss in the default
                // time zone. Its epoch milliseconds become the measurement timestamp.
                Date date = format.parse(dateString);
                asMeasurement.setMeasurementTimeStamp(date.getTime());
                asMeasurement.setDailyCalConsumption(cursor.getDouble(cursor.getColumnIndex(args[3])));
                asMeasurement.setFatBurntGram(cursor.getInt(cursor.getColumnIndex(args[4])));
                asMeasurement.setFatBurntOunce(cursor.getInt(cursor.getColumnIndex(args[5])));
                asMeasurement.setSmileLevel(cursor.getInt(cursor.getColumnIndex(args[6])));
                asMeasurement.setTotalDuration(cursor.getInt(cursor.getColumnIndex(args[7])));
                asMeasurement.setTotalNormalDuration(cursor.getInt(cursor.getColumnIndex(args[8])));
                asMeasurement.setTotalIntensiveDuration(cursor.getInt(cursor.getColumnIndex(args[9])));
                asMeasurement.setTotalSteps(cursor.getInt(cursor.getColumnIndex(args[10])));
                asMeasurement.setTotalStepsWalked(cursor.getInt(cursor.getColumnIndex(args[11])));
                asMeasurement.setTotalStepsRun(cursor.getInt(cursor.getColumnIndex(args[12])));
                asMeasurement.setTotalDistanceKm(cursor.getDouble(cursor.getColumnIndex(args[13])));
                asMeasurement.setTotalNormalDistanceKm(cursor.getInt(cursor.getColumnIndex(args[14])));
                asMeasurement.setTotalIntensiveDistanceKm(cursor.getInt(cursor.getColumnIndex(args[15])));
                asMeasurement.setTotalDistanceMiles(cursor.getDouble(cursor.getColumnIndex(args[16])));
                asMeasurement.setTotalNormalDistanceMiles(cursor.getInt(cursor.getColumnIndex(args[17])));
                asMeasurement.setTotalIntensiveDistanceMiles(cursor.getInt(cursor.getColumnIndex(args[18])));
                asMeasurement.setStrideWalkCm(cursor.getInt(cursor.getColumnIndex(args[19])));
                asMeasurement.setStrideRunCm(cursor.getInt(cursor.getColumnIndex(args[20])));
                asMeasurement.setDeviceId(cursor.getInt(cursor.getColumnIndex(args[21])));
                asMeasurement.setBMR(cursor.getInt(cursor.getColumnIndex(args[22])));
                asMeasurement.setGoal(cursor.getInt(cursor.getColumnIndex(args[23])));
                asMeasurement.setGoalUnit(cursor.getInt(cursor.getColumnIndex(args[24])));
                // These date columns are copied only when not NULL, so a NULL leaves whatever the
                // new ASMeasurement already holds.
                if (cursor.getString(cursor.getColumnIndex(args[25])) != null)
                    asMeasurement.setCreatedDate(cursor.getString(cursor.getColumnIndex(args[25])));
                if (cursor.getString(cursor.getColumnIndex(args[26])) != null)
                    asMeasurement.setUpdatedDate(cursor.getString(cursor.getColumnIndex(args[26])));
                asMeasurement.setRevision((cursor.getInt(cursor.getColumnIndex(args[27]))));

                if (cursor.getString(cursor.getColumnIndex(args[28])) != null)
                    asMeasurement.setDeletedDate(cursor.getString(cursor.getColumnIndex(args[28])));
                // Only a stored 1 counts as true, and every other value gives false.
                asMeasurement.setIsDeleted(cursor.getInt(cursor.getColumnIndex(args[29])) == 1 ? true : false);

                if (cursor.getString(cursor.getColumnIndex(args[30])) != null)
                    asMeasurement.setGlobalTime(cursor.getString(cursor.getColumnIndex(args[30])));

                asMeasurement.setSource(cursor.getString(cursor.getColumnIndex(args[31])));
                if (cursor.getString(cursor.getColumnIndex(args[32])) != null)
                    asMeasurement.setUpdatedSource(cursor.getString(cursor.getColumnIndex(args[32])));
                asMeasurement.setCalorieGoal(cursor.getInt(cursor.getColumnIndex(args[33])));
                asMeasurement.setIsPartiallyTransferData(cursor.getInt(cursor.getColumnIndex(args[34])) == 1 ? true : false);
                asMeasurement.setComment(cursor.getString(cursor.getColumnIndex(args[35])));
            }
            if (cursor != null) {
                cursor.close();
            }
        } catch (Exception e) {
            Log.e(TAG, "getActivityMeasurementByASMeasurementID()", e);
            log.error("getActivityMeasurementByASMeasurementID() - ", e);
        } finally {
            if (db != null && db.isOpen()) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }
        return asMeasurement;
    }

    /**
     * Day, Week and MONTH modes read daily averages, and Year mode reads monthly averages. Returns
     * null when the query throws, and an empty list when no rows fall in range.
     */
    public ArrayList<ActivitySensorAverage> getChartGraphData(String mode, String reportOf, String startDate, String endDate) {

        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        String[] args = null;
        String tableName = "";
        Cursor cursor = null;
        String measurementDate = null;
        if (mode.equals("Day") || mode.equals("Week") || mode.equals("MONTH")) {
            measurementDate = "MeasurementDate";
        } else if (mode.equals("Year")) {
            // In Year mode each monthly row is dated to the first of its month and aliased
            // MeasurementDate, so every mode yields a date column under that name.
            measurementDate = "date(Year || '-' || substr('00' || Month, -2, 2) || '-01') AS MeasurementDate";
        }
        // reportOf selects the value columns, and each branch here must name the same columns that
        // its setters read below.
        if (reportOf.equals("Steps")) {
            args = new String[]{measurementDate, "StepsWalked", "StepsRun"};
        } else if (reportOf.equals("Duration")) {
            args = new String[]{measurementDate, "NormalDuration", "IntensiveDuration"};
        } else if (reportOf.equals("Distance")) {
            args = new String[]{measurementDate, "NormalDistanceKm",
                    "IntensiveDistanceKm", "NormalDistanceMiles", "IntensiveDistanceMiles"};
        } else if (reportOf.equals("Calorie")) {
            args = new String[]{measurementDate, "CalConsumption"};
        }
        if (mode.equals("Day") || mode.equals("Week") || mode.equals("MONTH")) {
            tableName = "ASDailyAverages";
        } else if (mode.equals("Year")) {
            tableName = "ASMonthlyAverages";
        }
        // the date bounds are bound as arguments instead of being written into the SQL
        String whereClause = "UserId = " + Constants.USER_ID + " AND MeasurementDate >= ? AND MeasurementDate <= ?";
        // Both bounds are inclusive and are compared with MeasurementDate as text, so they must
        // use the stored column's date format.
        String[] whereArgs = {String.valueOf(startDate), String.valueOf(endDate)};
        ArrayList<ActivitySensorAverage> ASAvergaferArrayList = null;
        try {
            cursor = db.query(tableName, args, whereClause, whereArgs, null, null, "MeasurementDate DESC");
            ASAvergaferArrayList = new ArrayList<>();
            if (cursor != null && cursor.getCount() > 0) {
                // The cursor starts before the first row, so moveToNext reaches that row on the
                // first pass.
                while (cursor.moveToNext()) {
                    ActivitySensorAverage asAvg = new ActivitySensorAverage();
                    // Column 0 is the date because measurementDate is always first in args.
                    asAvg.setDate(cursor.getString(0));
                    if (reportOf.equals("Steps")) {
                        asAvg.setStepsWalked(cursor.getInt(cursor.getColumnIndex("StepsWalked")));
                        asAvg.setStepsRun(cursor.getInt(cursor.getColumnIndex("StepsRun")));
                    } else if (reportOf.equals("Duration")) {
                        asAvg.setNormalDuration(cursor.getDouble(cursor.getColumnIndex("NormalDuration")));
                        asAvg.setIntensiveDuration(cursor.getDouble(cursor.getColumnIndex("IntensiveDuration")));
                    } else if (reportOf.equals("Distance")) {
                        asAvg.setNormalDistanceKm(cursor.getDouble(cursor.getColumnIndex("NormalDistanceKm")));
                        asAvg.setNormalDistanceMiles(cursor.getDouble(cursor.getColumnIndex("NormalDistanceMiles")));
                        asAvg.setIntensiveDistanceKm(cursor.getDouble(cursor.getColumnIndex("IntensiveDistanceKm")));
                        asAvg.setIntensiveDistanceMiles(cursor.getDouble(cursor.getColumnIndex("IntensiveDistanceMiles")));
                    } else if (reportOf.equals("Calorie")) {
                        asAvg.setCalConsumption(cursor.getDouble(cursor.getColumnIndex("CalConsumption")));
                    }
                    ASAvergaferArrayList.add(asAvg);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "getChartGraphData()", e);
            log.error("getChartGraphData() - ", e);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            if (db != null && db.isOpen()) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }

        return ASAvergaferArrayList;
    }

    /**
     * Returns one entry per graph-included detail row of the given day, in time order. The list is
     * empty when the day has no rows, and null when the query throws, because it is only created
     * after rawQuery returns.
     */
    public ArrayList<ActivitySensorAverage> getChartGraphDataForDayMode(String reportOf, String startDate) {

        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();

        // the day is bound as an argument instead of being written into the SQL
        String queryString =

                "Select date(ASD.MeasurementDate) AS MeasurementDate, "
                        + "((strftime('%H',ASD.MeasurementTime)*60) + strftime('%M',ASD.MeasurementTime)) As TotalMinutes, "
                        + "ASD.StepWalked AS StepsWalked, "
                        + "ASD.NormalDuration AS NormalDuration, "
                        + "(ASD.StepWalked * ASM.StrideWalkCm / 100000) AS NormalDistanceKm, "
                        + "(ASD.StepWalked * ASM.StrideWalkCm / 100000)  * 0.621371192 AS NormalDistanceMiles, "
                        + "ASM.DailyCalConsumption AS CalConsumption, "
                        + "ASD.StepRun AS StepsRun, "
                        + "ASD.IntensiveDuration AS IntensiveDuration, "
                        + "(ASD.StepRun * ASM.StrideRunCm / 100000) AS IntensiveDistanceKm, "
                        + "(ASD.StepRun * ASM.StrideRunCm / 100000) * 0.621371192 AS IntensiveDistanceMiles"

                        + " from ASMeasurementDetails ASD, ASMeasurements ASM where "
                        + "ASD.UserId = " + Constants.USER_ID
                        + " And ifnull(ASM.IsDeleted,0) = 0"
                        + " And ifnull(ASD.IsDeleted,0) = 0"
                        + " And ifnull(ASD.IncludeInGraph,0) = 1"
                        + " And ASD.ASMeasurementID = ASM.ASMeasurementID"
                        + " And strfTime('%Y-%m-%d',ASD.MeasurementDate) == ?"
                        + " Order by 2, 3";

        Cursor cursor = null;

        ArrayList<ActivitySensorAverage> ASAvergaferArrayList = null;
        try {
            // Detail rows are joined to their parent measurement. A NULL IsDeleted counts as not
            // deleted, but a NULL IncludeInGraph leaves the row out. The bound day must be
            // yyyy-MM-dd text, because it is compared with strftime('%Y-%m-%d') of the detail
            // date.
            cursor = db.rawQuery(queryString, new String[]{String.valueOf(startDate)});

            ASAvergaferArrayList = new ArrayList<>();
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    ActivitySensorAverage asAvg = new ActivitySensorAverage();
                    asAvg.setDate(cursor.getString(0));
                    // Columns 0 and 1 are read by position, so the query must keep the date and
                    // TotalMinutes as its first two columns.
                    asAvg.setTotalMinutes(cursor.getInt(1));
                    if (reportOf.equals("Steps")) {
                        asAvg.setStepsWalked(cursor.getInt(cursor.getColumnIndex("StepsWalked")));
                        asAvg.setStepsRun(cursor.getInt(cursor.getColumnIndex("StepsRun")));
                    } else if (reportOf.equals("Duration")) {
                        asAvg.setNormalDuration(cursor.getDouble(cursor.getColumnIndex("NormalDuration")));
                        asAvg.setIntensiveDuration(cursor.getDouble(cursor.getColumnIndex("IntensiveDuration")));
                    } else if (reportOf.equals("Distance")) {
                        asAvg.setNormalDistanceKm(cursor.getDouble(cursor.getColumnIndex("NormalDistanceKm")));
                        asAvg.setNormalDistanceMiles(cursor.getDouble(cursor.getColumnIndex("NormalDistanceMiles")));
                        asAvg.setIntensiveDistanceKm(cursor.getDouble(cursor.getColumnIndex("IntensiveDistanceKm")));
                        asAvg.setIntensiveDistanceMiles(cursor.getDouble(cursor.getColumnIndex("IntensiveDistanceMiles")));
                    } else if (reportOf.equals("Calorie")) {
                        asAvg.setCalConsumption(cursor.getDouble(cursor.getColumnIndex("CalConsumption")));
                    }
                    ASAvergaferArrayList.add(asAvg);
                }
                cursor.close();
            }
        } catch (Exception e) {
            Log.e(TAG, "getChartGraphData()", e);
            log.error("getChartGraphData() - ", e);
        } finally {
            if (db != null && db.isOpen()) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }

        return ASAvergaferArrayList;
    }

    /**
     * Returns the current user's live measurements whose MeasurementDate lies between the two
     * bounds inclusive, newest first. A maxRecords of zero or less means no limit. The bounds are
     * compared as text, so they must use the stored "yyyy-MM-dd HH:mm:ss" form. On any error, the
     * rows read so far are returned.
     */
    public ArrayList<ASMeasurement> getActivityMeasurmentListFromStartDateToEndDate(String startDate, String endDate, int maxRecords) {
        ArrayList<ASMeasurement> asList = new ArrayList<ASMeasurement>();
        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();

        try {
            String[] columns = {"ASMeasurementID","UserId","MeasurementDate","DailyCalConsumption",
                    "FatBurntGram","FatBurntOunce","SmileLevel","TotalDuration",
                    "TotalNormalDuration","TotalIntensiveDuration","TotalSteps","TotalStepsWalked",
                    "TotalStepsRun","TotalDistanceKm","TotalNormalDistanceKm","TotalIntensiveDistanceKm",
                    "TotalDistanceMiles","TotalNormalDistanceMiles","TotalIntensiveDistanceMiles","StrideWalkCm",
                    "StrideRunCm","DeviceId","BMR","Goal","GoalUnit","CreatedDate",
                    "UpdatedDate","Revision","DeletedDate","IsDeleted","GlobalTime",
                    "Source","UpdatedSource","CalorieGoal","IsPartiallyTransferData", "Comment"};

            Cursor c = null;
            // The user id is inlined from Constants.USER_ID; only the date bounds are passed as
            // arguments.
            String where = "UserId = " + Constants.USER_ID + " AND ifnull(IsDeleted,0) = 0" + " AND MeasurementDate >= ?" + " AND MeasurementDate <= ?";
            String[] whereArgs = {startDate, endDate};

            if (maxRecords <= 0) {
                c = database.query("ASMeasurements", columns, where, whereArgs, null, null, "MeasurementDate DESC", null);
            }
            else {
                c = database.query("ASMeasurements", columns, where, whereArgs, null, null, "MeasurementDate DESC", String.valueOf(maxRecords));
            }

            if (c != null && c.getCount() > 0) {
                // A stored MeasurementDate that does not fit this pattern throws on parse, and
                // reading stops at that row. Values are parsed in the device's default time zone.
                SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                while (c.moveToNext()) {
                    ASMeasurement measurement = new ASMeasurement();

                    // Every read uses a position in columns, so reordering that array changes
                    // which column feeds each setter.
                    measurement.setASMeasurementId(c.getInt(c.getColumnIndex(columns[0])));
                    measurement.setUserId(c.getInt(c.getColumnIndex(columns[1])));
                    measurement.setMeasurementDate(c.getString(c.getColumnIndex(columns[2])));
                    Date date = df.parse(c.getString(c.getColumnIndex(columns[2])));
                    measurement.setMeasurementTimeStamp(date.getTime());
                    measurement.setDailyCalConsumption(c.getDouble(c.getColumnIndex(columns[3])));
                    measurement.setFatBurntGram(c.getInt(c.getColumnIndex(columns[4])));
                    measurement.setFatBurntOunce(c.getInt(c.getColumnIndex(columns[5])));
                    measurement.setSmileLevel(c.getInt(c.getColumnIndex(columns[6])));
                    measurement.setTotalDuration(c.getInt(c.getColumnIndex(columns[7])));
                    measurement.setTotalNormalDuration(c.getInt(c.getColumnIndex(columns[8])));
                    measurement.setTotalIntensiveDuration(c.getInt(c.getColumnIndex(columns[9])));
                    measurement.setTotalSteps(c.getInt(c.getColumnIndex(columns[10])));
                    measurement.setTotalStepsWalked(c.getInt(c.getColumnIndex(columns[11])));
                    measurement.setTotalStepsRun(c.getInt(c.getColumnIndex(columns[12])));
                    measurement.setTotalDistanceKm(c.getDouble(c.getColumnIndex(columns[13])));
                    measurement.setTotalNormalDistanceKm(c.getInt(c.getColumnIndex(columns[14])));
                    measurement.setTotalIntensiveDistanceKm(c.getInt(c.getColumnIndex(columns[15])));
                    measurement.setTotalDistanceMiles(c.getDouble(c.getColumnIndex(columns[16])));
                    measurement.setTotalNormalDistanceMiles(c.getInt(c.getColumnIndex(columns[17])));
                    measurement.setTotalIntensiveDistanceMiles(c.getInt(c.getColumnIndex(columns[18])));
                    measurement.setStrideWalkCm(c.getInt(c.getColumnIndex(columns[19])));
                    measurement.setStrideRunCm(c.getInt(c.getColumnIndex(columns[20])));
                    measurement.setDeviceId(c.getInt(c.getColumnIndex(columns[21])));
                    measurement.setBMR(c.getInt(c.getColumnIndex(columns[22])));
                    measurement.setGoal(c.getInt(c.getColumnIndex(columns[23])));
                    measurement.setGoalUnit(c.getInt(c.getColumnIndex(columns[24])));

                    // Columns checked for null keep the measurement's own value when the stored
                    // value is NULL.
                    if(c.getString(c.getColumnIndex(columns[25])) != null) {
                        measurement.setCreatedDate(c.getString(c.getColumnIndex(columns[25])));
                    }

                    if(c.getString(c.getColumnIndex(columns[26])) != null)
                        measurement.setUpdatedDate(c.getString(c.getColumnIndex(columns[26])));

                    measurement.setRevision(c.getInt(c.getColumnIndex(columns[27])));

                    if(c.getString(c.getColumnIndex(columns[28])) != null)
                        measurement.setDeletedDate(c.getString(c.getColumnIndex(columns[28])));

                    // Only a stored 1 counts as deleted.
                    measurement.setIsDeleted(c.getInt(c.getColumnIndex(columns[29])) == 1);

                    if(c.getString(c.getColumnIndex(columns[30])) != null)
                        measurement.setGlobalTime(c.getString(c.getColumnIndex(columns[30])));

                    measurement.setSource(c.getString(c.getColumnIndex(columns[31])));

                    if(c.getString(c.getColumnIndex(columns[32])) != null)
                        measurement.setUpdatedSource(c.getString(c.getColumnIndex(columns[32])));

                    measurement.setCalorieGoal(c.getInt(c.getColumnIndex(columns[33])));
                    measurement.setIsPartiallyTransferData(c.getInt(c.getColumnIndex(columns[34])) == 1 ? true : false);
                    measurement.setComment(c.getString(c.getColumnIndex(columns[35])));

                    asList.add(measurement);
                }
            }

            c.close();
        } catch (Exception e) {
            Log.e(TAG, "getActivityMeasurmentListFromStartDateToEndDate()", e);
            log.error("getActivityMeasurmentListFromStartDateToEndDate() - ", e);
        } finally {
            if (database != null && database.isOpen())
                DatabaseManager.getInstance().closeDatabase();
        }

        return asList;
    }

    /**
     * Inserts ArrayList<ASMeasurement> in local DB
     */
    public int insertAW85ASMeasurementList(ArrayList<ASMeasurement> list) {
        // Reset on every call; stays 0 when nothing new was inserted.
        measurementId = 0;
        // Read once before the loop, so updates made during this call do not move the reference
        // detail.
        ASMeasurementDetail lastAsMeasurementDetail = getLastAsMeasurementDetail();

        try {
            newASMeasurements = new ArrayList<ASMeasurement>();
            updateASMeasurements = new ArrayList<ASMeasurement>();

            for (ASMeasurement measurement : list) {
                // A non-zero count means a live row already exists for this user and date. A
                // failed query also yields 0 and sends the entry down the insert path.
                if(checkForDuplicateSAS80ASMeasurementByDeviceId(measurement) != 0) {
                    ASMeasurement asMeasurementFromLocalDB = checkASMeasurementAlreadyExistsByUserId(measurement.getUserId(),measurement.getMeasurementDate());
                    ArrayList<ASMeasurementDetail> asMeasurementDetail = new ArrayList<>();

                    if(asMeasurementFromLocalDB != null) {
                        for (ASMeasurementDetail asDetail : measurement.getASMeasurementDetails()) {
                            // Only details with no live row for the same user, date and time are
                            // queued for insert. An existing detail is rewritten only when both
                            // its date and time match the last stored detail. Any other existing
                            // detail is dropped.
                            if(checkASMeasurementDetailAlreadyExistsByMeasurementTime(asDetail) == 0) {
                                asMeasurementDetail.add(asDetail);
                            } else if (lastAsMeasurementDetail != null) {
                                // Same date and time as the last stored detail: update that detail and its measurement
                                if(lastAsMeasurementDetail.getMeasurementDate().equals(asDetail.getMeasurementDate())) {
                                    if(lastAsMeasurementDetail.getMeasurementTime().equals(asDetail.getMeasurementTime())) {
                                        // The stored source must contain "ASD". Otherwise indexOf
                                        // returns -1, substring throws, and the outer catch stops
                                        // processing the whole remaining list.
                                        int idx = lastAsMeasurementDetail.getSource().indexOf("ASD");
                                        // Keeps the stored source from "ASD" onward and prefixes
                                        // this app's type, version and device id. A stored
                                        // "XYZASD0007" becomes APP_TYPE_AND_VERSION +
                                        // APP_DEVICE_ID + "ASD0007".
                                        String source = Constants.APP_TYPE_AND_VERSION + Constants.APP_DEVICE_ID + lastAsMeasurementDetail.getSource().substring(idx, lastAsMeasurementDetail.getSource().length());

                                        asDetail.setASMeasurementId(lastAsMeasurementDetail.getASMeasurementId());
                                        asDetail.setSource(lastAsMeasurementDetail.getSource());
                                        asDetail.setASMeasurementDetailId(lastAsMeasurementDetail.getASMeasurementDetailId());
                                        asDetail.setUpdatedDate(stringFromDate(new Date(), false));
                                        asDetail.setUpdatedSource(source);
                                        updateASMeasurementDetail(asDetail);

                                        measurement.setASMeasurementId(asMeasurementFromLocalDB.getASMeasurementId());
                                        measurement.setSource(asMeasurementFromLocalDB.getSource());

                                        // Totals of an existing measurement are written at once,
                                        // once per matching detail. New details for that same
                                        // measurement are inserted only after the loop.
                                        updateASMeasurement(measurement);
                                    }
                                }
                            }
                        }

                        if(asMeasurementDetail.size() > 0) {
                            measurement.setASMeasurementId(asMeasurementFromLocalDB.getASMeasurementId());
                            measurement.setSource(asMeasurementFromLocalDB.getSource());
                            measurement.setASMeasurementDetails(asMeasurementDetail);
                            updateASMeasurements.add(measurement);
                        }
                    }
                } else {
                    // New measurements are inserted only after this loop, so two list entries with
                    // the same user and date both pass this check and are both inserted.
                    if(checkForDuplicateAW85ASMeasurementByUserId(measurement) == 0) {
                        newASMeasurements.add(measurement);
                    }
                }
            }

            // New measurements and their details are stored before the added details of existing
            // measurements.
            if (newASMeasurements.size() > 0) {
                measurementId = insertAW85Records(newASMeasurements);
            }

            if (updateASMeasurements.size() > 0) {
                for (ASMeasurement measurement : updateASMeasurements) {
                    for (ASMeasurementDetail asDetail : measurement.getASMeasurementDetails()) {
                        insertASMeasurementDetailManually(asDetail, true);
                    }
                }
            }

        } catch (Exception e) {
            Log.e(TAG, "insertASMeasurementList : " + e);
            log.error(TAG + ":insertASMeasurementList", e);
        }
        return measurementId;
    }

    /**
     * Inserts each measurement and hands its new row id to its details, then writes history and
     * details per measurement. Returns the id of the last insert attempt: 0 for an empty list, -1
     * if that last insert failed.
     */
    private int insertAW85Records(ArrayList<ASMeasurement> newASMeasurements) {
        int asMeasurementId = 0;
        ArrayList<Integer> asMeasurementIdList = new ArrayList<Integer>();

        try {
            SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();

            for (ASMeasurement measurement : newASMeasurements) {
                // Both timestamps come from the same instant: CreatedDate in device local time,
                // GlobalTime in UTC with milliseconds. At 14:00 local in UTC+2, CreatedDate ends
                // in "14:00:00" and GlobalTime ends in "T12:00:00.000".
                Date date = new Date();
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                String createdDate = sdf.format(date);

                SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.getDefault());
                sdf1.setTimeZone(TimeZone.getTimeZone("UTC"));
                String globalTime = sdf1.format(date);

                // The record number is computed before this row is inserted, so each row sees a
                // count that includes rows inserted earlier in this loop.
                measurement.setSource(Constants.APP_TYPE_AND_VERSION + Constants.APP_DEVICE_ID + "ASM" + Utilities.getRecordNumber(getASMeasurementsMaxCount()));
                measurement.setCreatedDate(createdDate);
                measurement.setGlobalTime(globalTime);

                Log.e("GLOBAL TIME", "Insert createdDate " + createdDate);
                Log.e("GLOBAL TIME", "Insert " + globalTime);

                ContentValues values = new ContentValues();
                values.put("UserId", measurement.getUserId());
                values.put("MeasurementDate", measurement.getMeasurementDate());
                values.put("TotalDuration", measurement.getTotalDuration());
                values.put("TotalNormalDuration", measurement.getTotalNormalDuration());
                values.put("TotalIntensiveDuration", measurement.getTotalIntensiveDuration());
                values.put("TotalSteps", measurement.getTotalSteps());
                values.put("TotalStepsWalked", measurement.getTotalStepsWalked());
                values.put("TotalStepsRun", measurement.getTotalStepsRun());
                values.put("TotalDistanceKm", measurement.getTotalDistanceKm());
                values.put("TotalNormalDistanceKm", measurement.getTotalNormalDistanceKm());
                values.put("TotalIntensiveDistanceKm", measurement.getTotalIntensiveDistanceKm());
                values.put("TotalDistanceMiles", measurement.getTotalDistanceMiles());
                values.put("TotalNormalDistanceMiles", measurement.getTotalNormalDistanceMiles());
                values.put("TotalIntensiveDistanceMiles", measurement.getTotalIntensiveDistanceMiles());
                values.put("StrideWalkCm", measurement.getStrideWalkCm());
                values.put("StrideRunCm", measurement.getStrideRunCm());
                values.put("SmileLevel", measurement.getSmileLevel());
                values.put("DeviceId", measurement.getDeviceId());
                values.put("BMR", measurement.getBMR());
                values.put("Goal", measurement.getGoal());
                values.put("GoalUnit", measurement.getGoalUnit());
                // Zero or negative consumption is not written, which leaves the column at its
                // default instead of storing 0.
                if(measurement.getDailyCalConsumption() > 0) {
                    values.put("DailyCalConsumption", measurement.getDailyCalConsumption());
                }
                values.put("FatBurntGram", measurement.getFatBurntGram());
                values.put("FatBurntOunce", measurement.getFatBurntOunce());
                values.put("CreatedDate", measurement.getCreatedDate());
                // New rows always start at revision 0.
                values.put("Revision", 0);
                values.put("GlobalTime", measurement.getGlobalTime());
                values.put("Source", measurement.getSource());
                values.put("CalorieGoal", measurement.getCalorieGoal());
                values.put("IsPartiallyTransferData", measurement.isIsPartiallyTransferData());
                values.put("Comment", measurement.getComment());

                asMeasurementId = (int) database.insert("ASMeasurements", null, values);

                // If a row's insert failed, its details keep whatever measurement id they carried
                // before.
                if (asMeasurementId > 0) {
                    asMeasurementIdList.add(asMeasurementId);

                    for (ASMeasurementDetail detail : measurement.getASMeasurementDetails()) {
                        detail.setASMeasurementId(asMeasurementId);
                    }
                }
            }

            int counter = 0;

            for (ASMeasurement measurement : newASMeasurements) {
                // asMeasurementIdList lines up with newASMeasurements by position only while every
                // insert succeeded. A failed insert shortens the list, so later ids shift, or get
                // throws past its end and the catch below ends the loop.
                insertASMeasurementHistory(asMeasurementIdList.get(counter));
                insertASMeasurementDetailList(measurement.getASMeasurementDetails());
                counter++;
            }
        } catch (Exception e) {
        	Log.e(TAG, "insertASMeasurementList : " + e);
            log.error(TAG + ":insertASMeasurementList", e);
        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }

        return asMeasurementId;
    }

    /**
     * It is the same query as checkForDuplicateAW85ASMeasurementByUserId.
     */
    private int checkForDuplicateSAS80ASMeasurementByDeviceId(ASMeasurement measurement) {
        int count = 0;
        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();

        try {
            // Rows flagged as deleted are ignored, so a deleted day's data counts as absent.
            String selectQuery = "UserId=? AND MeasurementDate=?" + " AND ifnull(IsDeleted,0) = 0";
            String[] args = {String.valueOf(measurement.getUserId()), measurement.getMeasurementDate()};
            String[] columns = {"count(*)"};

            Cursor cursor = database.query("ASMeasurements", columns, selectQuery, args, null, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                count = cursor.getInt(cursor.getColumnIndex(columns[0]));
            }

            cursor.close();
        } catch (Exception e) {
            Log.e(TAG, "checkForDuplicateAW85ASMeasurementByUserId() - " + e);
            log.error("checkForDuplicateAW85ASMeasurementByUserId() - " + e);
        } finally {
            if (database != null && database.isOpen())
                DatabaseManager.getInstance().closeDatabase();
        }

        return count;
    }

    private int checkForDuplicateAW85ASMeasurementByUserId(ASMeasurement measurement) {
        int count = 0;
        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();

        try {
            String selectQuery = "UserId=? AND MeasurementDate=?" + " AND ifnull(IsDeleted,0) = 0";
            String[] args = {String.valueOf(measurement.getUserId()), measurement.getMeasurementDate()};
            String[] columns = {"count(*)"};

            Cursor cursor = database.query("ASMeasurements", columns, selectQuery, args, null, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                count = cursor.getInt(cursor.getColumnIndex(columns[0]));
            }

            cursor.close();
        } catch (Exception e) {
            Log.e(TAG, "checkForDuplicateAW85ASMeasurementByUserId() - " + e);
            log.error("checkForDuplicateAW85ASMeasurementByUserId() - " + e);
        } finally {
            if (database != null && database.isOpen())
                DatabaseManager.getInstance().closeDatabase();
        }
        return count;
    }

    /**
     * Returns the number of live details with the same user, date and time. The result is 0 on
     * error, which the caller reads as a new detail.
     */
    private int checkASMeasurementDetailAlreadyExistsByMeasurementTime(ASMeasurementDetail measurement) {
        int count = 0;
        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();

        try {
            String selectQuery = "UserId=?" + " AND MeasurementDate=?" + " AND MeasurementTime=?" + " AND ifnull(IsDeleted,0) = 0";
            String[] args = {String.valueOf(measurement.getUserId()), measurement.getMeasurementDate(), measurement.getMeasurementTime()};
            String[] columns = {"count(*)"};

            Cursor cursor = database.query("ASMeasurementDetails", columns, selectQuery, args, null, null, null);

            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                count = cursor.getInt(cursor.getColumnIndex(columns[0]));
            }

            cursor.close();
        } catch (Exception e) {
            Log.e(TAG, "checkASMeasurementDetailAlreadyExistsByMeasurementTime : " + e);
            log.error(TAG + ":checkASMeasurementDetailAlreadyExistsByMeasurementTime", e);
        } finally {
            if (database != null && database.isOpen())
                DatabaseManager.getInstance().closeDatabase();
        }

        return count;
    }

    /**
     * Returns the user's distinct detail dates in ascending order, cut to their first 10
     * characters. DISTINCT is applied before the cut, so values that differ only after the tenth
     * character give the same day twice. IsDeleted=0 leaves out rows where IsDeleted is NULL,
     * unlike the ifnull checks elsewhere.
     */
    public ArrayList<String> getActivitySensorDates(int iUserId) {
        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
        ArrayList<String> dates = new ArrayList<String>();

        try {

            Cursor cursor = database.rawQuery("Select DISTINCT MeasurementDate from ASMeasurementDetails where UserId = " + iUserId + " and IsDeleted=0 order by MeasurementDate", null);

            if (cursor.getCount() > 0) {
                cursor.moveToFirst();

                while (!cursor.isAfterLast()) {
                    // A NULL value, or one shorter than 10 characters, throws here and ends the
                    // list at the dates read so far.
                    String localDate = cursor.getString(cursor.getColumnIndex("MeasurementDate")).substring(0, 10);
                    dates.add(localDate);
                    cursor.moveToNext();
                }
            }

            cursor.close();
        } catch (Exception e) {
            Log.e(TAG, "getActivitySensorDates()", e);
            log.error("getActivitySensorDates() - ", e);
        } finally {
            if (database != null && database.isOpen())
                DatabaseManager.getInstance().closeDatabase();
        }

        return dates;
    }

    @SuppressLint("SimpleDateFormat")
    public ArrayList<ASMeasurement> SelectAllASMeasurementDetailByDate(String strMeasurementDate, int nCurUserId) {
        Date parsed;
        Date curDate = new Date();
        SimpleDateFormat sdfInput = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        SimpleDateFormat sdfOutput2 = new SimpleDateFormat("yyyy-MM-dd");

        // Cuts a full timestamp down to its day so the LIKE prefix matches every time on that day,
        // e.g. "2020-03-05 14:30:00" becomes "2020-03-05". A day-only input such as "2020-03-05"
        // fails to parse and is used unchanged, which gives the same prefix.
        try {
            parsed = sdfInput.parse(strMeasurementDate);
            strMeasurementDate = sdfOutput2.format(parsed);
            Log.e("parsedDate", "parsedDate : " + strMeasurementDate);
        } catch (ParseException e1) {
            e1.printStackTrace();
        }
        Log.e("ASCurrent User", "Current User => " + nCurUserId + " MeasurementDate => " + strMeasurementDate);
        ArrayList<ASMeasurement> ASMeasurements = new ArrayList<>();
        ASMeasurement ASEntry;
        // The user id is an int and goes straight into the text. The day is bound with a trailing
        // "%". Rows whose IsDeleted is null count as not deleted.
        String query = "Select * From ASMeasurements where "
                + "UserId = " + nCurUserId + " and MeasurementDate LIKE ? And ifNull(IsDeleted, 0) = 0 Order by MeasurementDate desc";
        try
        {
            SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
            Cursor cursor = db.rawQuery(query, new String[]{strMeasurementDate + "%"});

            // With zero rows the loop is skipped and the list stays empty.
            if (cursor != null && (cursor.getCount() > 0))
            {
                while (cursor.moveToNext())
                {
                    ASEntry = new ASMeasurement();
                    ASEntry.setASMeasurementId(cursor.getInt(cursor.getColumnIndex("ASMeasurementID")));
                    ASEntry.setUserId(cursor.getInt(cursor.getColumnIndex("UserId")));

                    ASEntry.setMeasurementDate(cursor.getString(cursor.getColumnIndex("MeasurementDate")));
                    ASEntry.setDailyCalConsumption(cursor.getDouble(cursor.getColumnIndex("DailyCalConsumption")));
                    ASEntry.setFatBurntGram(cursor.getInt(cursor.getColumnIndex("FatBurntGram")));
                    ASEntry.setFatBurntOunce(cursor.getInt(cursor.getColumnIndex("FatBurntOunce")));
                    ASEntry.setSmileLevel(cursor.getInt(cursor.getColumnIndex("SmileLevel")));

                    ASEntry.setTotalDuration(cursor.getInt(cursor.getColumnIndex("TotalDuration")));
                    ASEntry.setTotalNormalDuration(cursor.getInt(cursor.getColumnIndex("TotalNormalDuration")));
                    ASEntry.setTotalIntensiveDuration(cursor.getInt(cursor.getColumnIndex("TotalIntensiveDuration")));
                    ASEntry.setTotalSteps(cursor.getInt(cursor.getColumnIndex("TotalSteps")));
                    ASEntry.setTotalStepsWalked(cursor.getInt(cursor.getColumnIndex("TotalStepsWalked")));
                    ASEntry.setTotalStepsRun(cursor.getInt(cursor.getColumnIndex("TotalStepsRun")));

                    // All distances are read with getDouble, so fractions are kept.
                    ASEntry.setTotalDistanceKm(cursor.getDouble(cursor.getColumnIndex("TotalDistanceKm")));
                    ASEntry.setTotalNormalDistanceKm(cursor.getDouble(cursor.getColumnIndex("TotalNormalDistanceKm")));
                    ASEntry.setTotalIntensiveDistanceKm(cursor.getDouble(cursor.getColumnIndex("TotalIntensiveDistanceKm")));

                    ASEntry.setTotalDistanceMiles(cursor.getDouble(cursor.getColumnIndex("TotalDistanceMiles")));
                    ASEntry.setTotalNormalDistanceMiles(cursor.getDouble(cursor.getColumnIndex("TotalNormalDistanceMiles")));
                    ASEntry.setTotalIntensiveDistanceMiles(cursor.getDouble(cursor.getColumnIndex("TotalIntensiveDistanceMiles")));

                    ASEntry.setStrideWalkCm(cursor.getInt(cursor.getColumnIndex("StrideWalkCm")));
                    ASEntry.setStrideRunCm(cursor.getInt(cursor.getColumnIndex("StrideRunCm")));
                    ASEntry.setDeviceId(cursor.getInt(cursor.getColumnIndex("DeviceId")));

                    ASEntry.setBMR(cursor.getInt(cursor.getColumnIndex("BMR")));
                    ASEntry.setGoal(cursor.getInt(cursor.getColumnIndex("Goal")));
                    ASEntry.setGoalUnit(cursor.getInt(cursor.getColumnIndex("GoalUnit")));
                    ASEntry.setCalorieGoal(cursor.getInt(cursor.getColumnIndex("CalorieGoal")));

                    // Nullable text columns are only copied when present, so a null leaves the
                    // entry's own default in place.
                    if (cursor.getString(cursor.getColumnIndex("CreatedDate")) != null) {
                        ASEntry.setCreatedDate(cursor.getString(cursor.getColumnIndex("CreatedDate")));
                    }
                    if (cursor.getString(cursor.getColumnIndex("UpdatedDate")) != null) {
                        ASEntry.setUpdatedDate(cursor.getString(cursor.getColumnIndex("UpdatedDate")));
                    }
                    ASEntry.setRevision(cursor.getInt(cursor.getColumnIndex("Revision")));
                    if (cursor.getString(cursor.getColumnIndex("DeletedDate")) != null) {
                        ASEntry.setDeletedDate(cursor.getString(cursor.getColumnIndex("DeletedDate")));
                    }
                    // Only the value 1 maps to true. A null column reads as 0 and maps to false.
                    ASEntry.setIsDeleted(cursor.getInt(cursor.getColumnIndex("IsDeleted")) == 1 ? true : false);
                    if (cursor.getString(cursor.getColumnIndex("GlobalTime")) != null) {
                        ASEntry.setGlobalTime(cursor.getString(cursor.getColumnIndex("GlobalTime")));
                    }
                    ASEntry.setSource(cursor.getString(cursor.getColumnIndex("Source")));
                    if (cursor.getString(cursor.getColumnIndex("UpdatedSource")) != null) {
                        ASEntry.setUpdatedSource(cursor.getString(cursor.getColumnIndex("UpdatedSource")));
                    }
                    ASEntry.setCalorieGoal(cursor.getInt(cursor.getColumnIndex("CalorieGoal")));
                    ASEntry.setIsPartiallyTransferData(cursor.getInt(cursor.getColumnIndex("IsPartiallyTransferData")) == 1);
                    ASEntry.setComment(cursor.getString(cursor.getColumnIndex("Comment")));
                    ASMeasurements.add(ASEntry);
                }
            }
            cursor.close();
        } catch(Exception ex) {
            Log.e(TAG, "selectASMeasurementDetailsByUserDate : " + ex);
            log.error(TAG + ":selectASMeasurementDetailsByUserDate", ex);
        } finally {
            // Runs on success and on failure, so the handle opened above is always given back.
            DatabaseManager.getInstance().closeDatabase();
        }

        return ASMeasurements;
    }

    /**
     * Returns non-deleted rows of every user whose MeasurementDate lies in the range. No UserId
     * filter is applied. BETWEEN includes both bounds.
     */
    public ArrayList<ASMeasurement> getASMeasurementData(String fromDateRange, String toDateRange)
    {
        ASMeasurement asMeasurement;
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        ArrayList<ASMeasurement> mASMeasurementList = new ArrayList<>();
        // Rows with a null IsDeleted are treated as not deleted.
        Cursor c = db.rawQuery("Select * From ASMeasurements WHERE ifnull(IsDeleted,0) = 0 AND MeasurementDate BETWEEN ? AND ?", new String[]{toDateRange, fromDateRange});

        if (c != null && (c.getCount() > 0))
        {
            while (c.moveToNext())
            {
                asMeasurement = new ASMeasurement();
                asMeasurement.setASMeasurementId(c.getInt(c.getColumnIndex("ASMeasurementID")));
                asMeasurement.setUserId(c.getInt(c.getColumnIndex("UserId")));
                asMeasurement.setMeasurementDate(c.getString(c.getColumnIndex("MeasurementDate")));
                asMeasurement.setDailyCalConsumption(c.getDouble(c.getColumnIndex("DailyCalConsumption")));
                asMeasurement.setFatBurntGram(c.getInt(c.getColumnIndex("FatBurntGram")));
                asMeasurement.setFatBurntOunce(c.getInt(c.getColumnIndex("FatBurntOunce")));
                asMeasurement.setSmileLevel(c.getInt(c.getColumnIndex("SmileLevel")));
                asMeasurement.setTotalDuration(c.getInt(c.getColumnIndex("TotalDuration")));
                asMeasurement.setTotalNormalDuration(c.getInt(c.getColumnIndex("TotalNormalDuration")));
                asMeasurement.setTotalIntensiveDuration(c.getInt(c.getColumnIndex("TotalIntensiveDuration")));
                asMeasurement.setTotalSteps(c.getInt(c.getColumnIndex("TotalSteps")));
                asMeasurement.setTotalStepsWalked(c.getInt(c.getColumnIndex("TotalStepsWalked")));
                asMeasurement.setTotalStepsRun(c.getInt(c.getColumnIndex("TotalStepsRun")));
                asMeasurement.setTotalDistanceKm(c.getDouble(c.getColumnIndex("TotalDistanceKm")));
                asMeasurement.setTotalNormalDistanceKm(c.getDouble(c.getColumnIndex("TotalNormalDistanceKm")));
                asMeasurement.setTotalIntensiveDistanceKm(c.getDouble(c.getColumnIndex("TotalIntensiveDistanceKm")));
                asMeasurement.setTotalDistanceMiles(c.getDouble(c.getColumnIndex("TotalDistanceMiles")));
                asMeasurement.setTotalNormalDistanceMiles(c.getDouble(c.getColumnIndex("TotalNormalDistanceMiles")));
                asMeasurement.setTotalIntensiveDistanceMiles(c.getDouble(c.getColumnIndex("TotalIntensiveDistanceMiles")));
                asMeasurement.setStrideWalkCm(c.getInt(c.getColumnIndex("StrideWalkCm")));
                asMeasurement.setStrideRunCm(c.getInt(c.getColumnIndex("StrideRunCm")));
                asMeasurement.setDeviceId(c.getInt(c.getColumnIndex("DeviceId")));
                asMeasurement.setBMR(c.getInt(c.getColumnIndex("BMR")));
                asMeasurement.setGoal(c.getInt(c.getColumnIndex("Goal")));
                asMeasurement.setGoalUnit(c.getInt(c.getColumnIndex("GoalUnit")));
                asMeasurement.setCalorieGoal(c.getInt(c.getColumnIndex("CalorieGoal")));

                if (c.getString(c.getColumnIndex("CreatedDate")) != null) {
                    asMeasurement.setCreatedDate(c.getString(c.getColumnIndex("CreatedDate")));
                }
                if (c.getString(c.getColumnIndex("UpdatedDate")) != null) {
                    asMeasurement.setUpdatedDate(c.getString(c.getColumnIndex("UpdatedDate")));
                }
                asMeasurement.setRevision(c.getInt(c.getColumnIndex("Revision")));
                if (c.getString(c.getColumnIndex("DeletedDate")) != null) {
                    asMeasurement.setDeletedDate(c.getString(c.getColumnIndex("DeletedDate")));
                }
                asMeasurement.setIsDeleted(c.getInt(c.getColumnIndex("IsDeleted")) == 1 ? true : false);
                if (c.getString(c.getColumnIndex("GlobalTime")) != null) {
                    asMeasurement.setGlobalTime(c.getString(c.getColumnIndex("GlobalTime")));
                }
                asMeasurement.setSource(c.getString(c.getColumnIndex("Source")));
                if (c.getString(c.getColumnIndex("UpdatedSource")) != null) {
                    asMeasurement.setUpdatedSource(c.getString(c.getColumnIndex("UpdatedSource")));
                }
                asMeasurement.setIsPartiallyTransferData(c.getInt(c.getColumnIndex("IsPartiallyTransferData")) == 1);
                asMeasurement.setComment(c.getString(c.getColumnIndex("Comment")));
                mASMeasurementList.add(asMeasurement);
            }
        }
        c.close();
        DatabaseManager.getInstance().closeDatabase();
        return mASMeasurementList;
    }

    /**
     * Returns each distinct MeasurementDate the user has among non-deleted rows, in no set order.
     * The result is empty when the user has none.
     */
    public ArrayList<String> getActivitySensorDatesForDiary(int nCurUserId)
    {
        SQLiteDatabase sqLiteDatabase = DatabaseManager.getInstance().openDatabase();
        // The id is wrapped in quotes here, so UserId is compared with a text literal.
        Cursor cursor = sqLiteDatabase.rawQuery("SELECT DISTINCT MeasurementDate FROM ASMeasurements where UserId = '" + nCurUserId + "' and ifnull(IsDeleted,0) = 0" , null);
        ArrayList<String> measurementDateList = new ArrayList<>();
        if (cursor != null && cursor.moveToFirst()) {
            do {
                // Column 0 is the only selected column, MeasurementDate.
                measurementDateList.add(cursor.getString(0));
            } while (cursor.moveToNext());
        }
        cursor.close();
        DatabaseManager.getInstance().closeDatabase();
        return measurementDateList;
    }

    /**
     * Returns the medications linked to one ASMeasurementDetail through MeasurementMedicationRef.
     * Both the link row and the medication row must have IsDeleted equal to 0. A null IsDeleted
     * fails this test, unlike the ifNull checks in the other queries.
     */
    public ArrayList<Medication> getMedicationData(int nASMeasurementDetailId)
    {
        ArrayList<Medication> list = new ArrayList<>();
        Medication med;
        String query = "Select * From MeasurementMedicationRef mref,Medication m where m.IsDeleted=0 AND mref.IsDeleted=0 AND " +
                "m.MedicationId=mref.MedicationId and ASMeasurementDetailID=" + nASMeasurementDetailId;
        Cursor cursor = DatabaseManager.getInstance().openDatabase().rawQuery(query, null);
        // With no rows the list comes back empty and the cursor is still closed below.
        if (cursor.getCount() != 0)
        {
            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    med = new Medication();
                    med.setMedicationId(cursor.getInt(cursor.getColumnIndex("MedicationId")));
                    med.setMedicationName(cursor.getString(cursor.getColumnIndex("MedicationName")));
                    med.setDoseUnit(cursor.getString(cursor.getColumnIndex("DoseUnit")));
                    // The column is named Dose but is stored through setDoseValue.
                    med.setDoseValue(cursor.getDouble(cursor.getColumnIndex("Dose")));
                    med.setStrength(cursor.getDouble(cursor.getColumnIndex("Strength")));
                    med.setStrengthUnit(cursor.getString(cursor.getColumnIndex("StrengthUnit")));
                    med.setHowTaken(cursor.getString(cursor.getColumnIndex("HowTaken")));
                    med.setHowOftenTaken(cursor.getString(cursor.getColumnIndex("HowOftenTaken")));
                    med.setReasonForTaking(cursor.getString(cursor.getColumnIndex("ReasonForTaking")));
                    med.setNote(cursor.getString(cursor.getColumnIndex("Note")));
                    med.setSource(cursor.getString(cursor.getColumnIndex("Source")));
                    list.add(med);
                    // Advancing at the end of the body is what ends the loop once isAfterLast()
                    // turns true.
                    cursor.moveToNext();
                }
            }
        }
        cursor.close();
        DatabaseManager.getInstance().closeDatabase();
        return list;
    }


    /**
     * Returns the newest non-deleted detail row of Constants.USER_ID by MeasurementTime. When no
     * row exists or the query throws, the caller gets a fresh, unfilled ASMeasurementDetail, never
     * null.
     */
    public ASMeasurementDetail getLastAsMeasurementDetail()
    {
        ASMeasurementDetail asMeasurementDetail = new ASMeasurementDetail();
        // MeasurementTime is ordered as stored, so "newest" follows the sort order of that
        // column's values.
        String query = "Select * from ASMeasurementDetails where UserId = " + Constants.USER_ID + " AND ifNull(IsDeleted, 0) = 0 Order by MeasurementTime DESC limit 1";
        try
        {
            SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
            Cursor cursor = db.rawQuery(query, null);

            if (cursor != null && (cursor.getCount() > 0))
            {
                // LIMIT 1 means this body runs at most once.
                while (cursor.moveToNext())
                {
                    asMeasurementDetail.setASMeasurementDetailId(cursor.getInt(cursor.getColumnIndex("ASMeasurementDetailId")));
                    asMeasurementDetail.setASMeasurementId(cursor.getInt(cursor.getColumnIndex("ASMeasurementID")));
                    asMeasurementDetail.setUserId(cursor.getInt(cursor.getColumnIndex("UserId")));

                    asMeasurementDetail.setMeasurementDate(cursor.getString(cursor.getColumnIndex("MeasurementDate")));
                    // MeasurementTime is only copied when present, so a null keeps the object's
                    // default.
                    if (cursor.getString(cursor.getColumnIndex("MeasurementTime")) != null) {
                        asMeasurementDetail.setMeasurementTime(cursor.getString(cursor.getColumnIndex("MeasurementTime")));
                    }
                    asMeasurementDetail.setNormalDuration(cursor.getInt(cursor.getColumnIndex("NormalDuration")));
                    asMeasurementDetail.setIntensiveDuration(cursor.getInt(cursor.getColumnIndex("IntensiveDuration")));

                    asMeasurementDetail.setStepWalked(cursor.getInt(cursor.getColumnIndex("StepWalked")));
                    asMeasurementDetail.setStepRun(cursor.getInt(cursor.getColumnIndex("StepRun")));
                    asMeasurementDetail.setDeviceId(cursor.getInt(cursor.getColumnIndex("DeviceId")));
                    asMeasurementDetail.setComment(cursor.getString(cursor.getColumnIndex("Comment")));
                    // Only the value 1 maps to true for these flags. A null reads as 0 and maps to
                    // false.
                    asMeasurementDetail.setIncludeInGraph(cursor.getInt(cursor.getColumnIndex("IncludeInGraph")) == 1 ? true : false);

                    asMeasurementDetail.setIsAddedManually(cursor.getInt(cursor.getColumnIndex("IsAddedManually")) == 1 ? true : false);
                    asMeasurementDetail.setIsUpdatedManually(cursor.getInt(cursor.getColumnIndex("IsUpdatedManually")) == 1 ? true : false);


                    if (cursor.getString(cursor.getColumnIndex("CreatedDate")) != null) {
                        asMeasurementDetail.setCreatedDate(cursor.getString(cursor.getColumnIndex("CreatedDate")));
                    }
                    if (cursor.getString(cursor.getColumnIndex("UpdatedDate")) != null) {
                        asMeasurementDetail.setUpdatedDate(cursor.getString(cursor.getColumnIndex("UpdatedDate")));
                    }
                    asMeasurementDetail.setRevision(cursor.getInt(cursor.getColumnIndex("Revision")));
                    if (cursor.getString(cursor.getColumnIndex("DeletedDate")) != null) {
                        asMeasurementDetail.setDeletedDate(cursor.getString(cursor.getColumnIndex("DeletedDate")));
                    }
                    asMeasurementDetail.setIsDeleted(cursor.getInt(cursor.getColumnIndex("IsDeleted")) == 1 ? true : false);
                    if (cursor.getString(cursor.getColumnIndex("GlobalTime")) != null) {
                        asMeasurementDetail.setGlobalTime(cursor.getString(cursor.getColumnIndex("GlobalTime")));
                    }
                    asMeasurementDetail.setSource(cursor.getString(cursor.getColumnIndex("Source")));
                    if (cursor.getString(cursor.getColumnIndex("UpdatedSource")) != null) {
                        asMeasurementDetail.setUpdatedSource(cursor.getString(cursor.getColumnIndex("UpdatedSource")));
                    }

                    asMeasurementDetail.setComment(cursor.getString(cursor.getColumnIndex("Comment")));
                }
            }
            cursor.close();
        } catch(Exception ex) {
            Log.e(TAG, "selectASMeasurementDetailsByUserId : " + ex);
            log.error(TAG + ":selectASMeasurementDetailsByUserId", ex);
        } finally {
            // Releases the handle whether or not the row could be read.
            DatabaseManager.getInstance().closeDatabase();
        }
        return asMeasurementDetail;
    }

    /**
     * Formats a date as "yyyy-MM-dd HH:mm:ss" in the default time zone. With bAdjustTime the time
     * part becomes midnight, e.g. 2020-03-05 14:30:12 gives "2020-03-05 00:00:00". Returns "" if
     * formatting throws, for example on a null date.
     */
    public String stringFromDate(Date date, boolean bAdjustTime) {
        String convDate = "";
        try {
            // Calendar holding the given date
            Calendar cal = Calendar.getInstance();
            cal.setTime(date);
            if(bAdjustTime) {
                // HOUR_OF_DAY is used, not HOUR, so the result is midnight and not noon for
                // afternoon times.
                cal.set(Calendar.HOUR_OF_DAY,0);  //set hours to zero
                cal.set(Calendar.MINUTE, 0); // set minutes to zero
                cal.set(Calendar.SECOND, 0); //set seconds to zero
            }

            // Milliseconds are left as they were, but the pattern does not print them, so they
            // cannot change the output.
            Date now = cal.getTime();
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            convDate = dateFormat.format(now);

        } catch (Exception e) { e.printStackTrace(); }
        return convDate;
    }

    public void SelectGraphInitialValuesByUserId () {
    }

    // Rethrows any throwable without declaring it
    private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
