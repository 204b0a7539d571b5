/*
 * Fills the local health database with generated test records for one measurement kind: weight,
 * blood pressure, glucose, activity or sleep. A constructor starts an AsyncTask that shows a
 * progress dialog, runs one insert*RawRecords method on a pool thread, raises the matching static
 * flags in Constants and then dismisses the dialog. Each raw-records method steps backward through
 * time, builds model objects from random or derived values with a get* builder, and hands the
 * whole list to an insert* method that writes rows through DatabaseManager. The field
 * lastRecordCounter is shared state: each run seeds it from the helper's stored maximum, and every
 * built record takes the next value as the suffix of its Source string.
 */
package com.cydezo.util;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.obbetia.connect.healthmanager.core.R;
import com.obbetia.connect.healthmanager.core.json.ASMeasurement;
import com.obbetia.connect.healthmanager.core.json.ASMeasurementDetail;
import com.obbetia.connect.healthmanager.core.json.BPMeasurements;
import com.obbetia.connect.healthmanager.core.json.GlucoseMeasurements;
import com.obbetia.connect.healthmanager.core.json.ScaleMeasurement;
import com.obbetia.connect.healthmanager.core.json.SleepDetails;
import com.obbetia.connect.healthmanager.core.json.SleepMeasurements;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.data.datahelper.ActivitySensorDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.BlutDruckDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.GewichtDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.GlucoseDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.SleepDataHelper;
import com.gardedex.connect.HealthForYou.logger.dbmanager.DatabaseManager;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Random;
import java.util.TimeZone;

import net.sqlcipher.database.SQLiteDatabase;

import org.joda.time.DateTime;
import org.joda.time.Years;

/**
 * Each instance runs one generation task, started from its constructor. The record lists, counters
 * and sleep totals are instance fields, so one instance's runs share only Constants and the
 * database with other instances.
 */
public class GenerateRecords {

	/**
	 * Kept for building the data helpers and the progress dialog, which is created in onPreExecute
	 * from this context.
	 */
	private Context mContext = null;

	/**
	 * Generated records are gathered here and written in one batch by the matching insert method.
	 * The lists are never cleared, so a second run on the same instance would write the earlier
	 * records again.
	 */
	private ArrayList<GlucoseMeasurements> glucoseMeasurementList = new ArrayList<GlucoseMeasurements>();
	private ArrayList<BPMeasurements> bpMeasurementsList = new ArrayList<BPMeasurements>();
	private ArrayList<ScaleMeasurement> scaleMeasurementList = new ArrayList<ScaleMeasurement>();
	private ArrayList<ASMeasurement> asMeasurementsList = new ArrayList<ASMeasurement>();
	private ArrayList<SleepMeasurements> sleepMeasurementsList = new ArrayList<SleepMeasurements>();

	/**
	 * Sleep detail rows can only be built after their master rows are inserted, because each
	 * detail carries the row id its master received.
	 */
	private ArrayList<SleepDetails> sleepDetailsList = new ArrayList<SleepDetails>();

	/**
	 * Created in both constructors before the task starts. They supply the stored maximum counters
	 * that seed Source suffixes, write history rows, and recalculate averages after a batch.
	 */
	private GlucoseDataHelper glucoseDataHelper = null;
	private BlutDruckDataHelper blutDruckDataHelper = null;
	private GewichtDataHelper gewichtDataHelper = null;
	private ActivitySensorDataHelper activitySensorDataHelper = null;
	private SleepDataHelper sleepDataHelper = null;

	/**
	 * Running sequence for Source suffixes. Each run seeds it from its helper's stored maximum,
	 * and every builder call takes the current value and then increments it, so suffixes continue
	 * from what the database already holds.
	 */
	private int lastRecordCounter = 0;
	/**
	 * Separate sequence for activity detail Source suffixes, seeded from the helper's detail count
	 * so it runs independently of the parent-record sequence in lastRecordCounter.
	 */
	private int asMeasurementDetailLastCount = 0;
	/**
	 * The two sleep insert methods set one to two fraction digits and FLOOR rounding on this
	 * shared formatter every time they run.
	 */
	private DecimalFormat decimalFormat = new DecimalFormat("##.00");

	/**
	 * doInBackground compares its argument to these strings with equals, so a type string that
	 * matches none of them makes the task insert nothing.
	 */
	public static final String BLOODPRESSURE = "Blood Pressure";
	public static final String GLUCOSE = "Glucose";
	public static final String ACTIVITY = "Activity";
	public static final String SLEEP = "Sleep";
	public static final String WEIGHT ="Weight";

	/**
	 * Thresholds used by insertDetails: an entry below DEEPSLEEP counts as deep sleep, and an
	 * entry below LIGHTSLEEP counts as light sleep.
	 */
	public static final int DEEPSLEEP = 0x10;
	public static final int LIGHTSLEEP = 0x20;
	public static final int VERYLIGHTSLEEP = 0x00;

	private ProgressDialog progressDialog = null;

	/**
	 * Row ids returned by insertSleepMeasurement, appended in insert order. insertSleepRawRecords2
	 * reads them by index alongside its list of master dates.
	 */
	private ArrayList<Integer> insertedIds = new ArrayList<Integer>();
	private ArrayList<String> startingDates = new ArrayList<String>();
	
	/**
	 * Minute totals for the four master tables, filled by insertDetails and read by the
	 * one-argument getSleepMeasurementDetails. They start at zero and are only ever added to, so
	 * their values are right only after a single call to insertDetails.
	 */
	private int deepSleepFirst=0;
	private int deepSleepSecond=0;
	private int deepSleepThird=0;
	private int deepSleepFourth=0;
	
	private int lightSleepFirst=0;
	private int lightSleepSecond=0;
	private int lightSleepThird=0;
	private int lightSleepFourth=0;
	
	private int veryLightSleepFirst=0;
	private int veryLightSleepSecond=0;
	private int veryLightSleepThird=0;
	private int veryLightSleepFourth=0;
	
	private int awakeFirst=0;
	private int awakeSecond=0;
	private int awakeThird=0;
	private int awakeFourth=0;
	
	private int totalFirst=0;
	private int totalSecond=0;
	private int totalThird=0;
	private int totalFourth=0;
	

	/**
	 * Fixed tables that insertDetails reads entry by entry, with each entry counting as one
	 * 10-minute slot.
	 */
	int master1[]={12 ,6 ,0 ,0 ,0 ,0 ,9 ,24,0 ,4 ,0 ,0 ,2 ,0 ,0 ,0 ,6 ,7 ,3 ,0 ,0 ,254,254,0 ,4 ,0 ,0 ,0 ,37,7 ,8 ,15,0 ,0 ,2 };
	int master2[]={40,0 ,12,3 ,1 ,2 ,3 ,20,27,16,0 ,0 ,11,7 ,15,30,16,10,5 ,0 ,0 ,0 ,0 ,0 ,0 ,0 ,0 ,17,9 ,0 ,0 ,0	  };
	int master3[]={40,0 ,12,3 ,1 ,2 ,3 ,20,27,16,0 ,0 ,11,7 ,15,30,16,10,5 ,0 ,0 ,0 ,0 ,0 ,0 ,0 ,0 ,17,9 ,0 ,0 ,0	  };
	int master4[]={3 ,0 ,0 ,14,0 ,0 ,3 ,24,0 ,1 ,5 ,0 ,6 ,12,39,0 ,3 ,1 ,0 ,2 ,0 ,4 ,0 ,0 ,1 ,0 ,9 ,26,18,0 ,0 ,5 ,5 ,17,3 ,1 ,0     };
	int mode1[]={0 ,0 ,0 ,0 ,0 ,0 ,0 ,1 ,0 ,0 ,0 ,2 ,2 ,0 ,0 ,0 ,0 ,0 ,0 ,0 ,0 ,0 ,0 ,0 ,0 ,0 ,0 ,0 ,0 ,2 ,0 ,0 ,0 ,1 ,1 ,2 ,2 ,2 ,0 ,1 ,2 };
	int mode2[]={2 ,0 ,0 ,0 ,0 ,0 ,0 ,1 ,1 ,1 ,0 ,0 ,0 ,0 ,0 ,1 ,1 ,0 ,0 ,0 ,0 ,0 ,0 ,0 ,0 ,0 ,0 ,1 ,0 ,0 ,0 ,0};
	int mode3[]={2 ,0 ,0 ,0 ,0 ,0 ,0 ,1 ,1 ,1 ,0 ,0 ,0 ,0 ,0 ,1 ,1 ,0 ,0 ,0 ,0 ,0 ,0 ,0 ,0 ,0 ,0 ,1 ,0 ,0 ,0 ,0};
	int mode4[]={0 ,0 ,0 ,0 ,0 ,0 ,0 ,1 ,0 ,0 ,0 ,0 ,0 ,0 ,2 ,0 ,0 ,0 ,0 ,0 ,0 ,0 ,0 ,0 ,0 ,0 ,0 ,1 ,1 ,0 ,0 ,0 ,0 ,1 ,0 ,0 ,0};


	/**
	 * Constructor creates and starts task to generate records
	 * @param mContext
	 */
	public GenerateRecords(Context mContext) {
		this.mContext = mContext;

		glucoseDataHelper = new GlucoseDataHelper(mContext);
		blutDruckDataHelper = new BlutDruckDataHelper(this.mContext);
		gewichtDataHelper = new GewichtDataHelper(this.mContext);
		activitySensorDataHelper = new ActivitySensorDataHelper(this.mContext);
		sleepDataHelper = new SleepDataHelper(this.mContext);

		// Passing null selects the weight branch in doInBackground. The helpers are built first
		// because the task may start using them on a pool thread as soon as this call returns.
		new GenerateRecordTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (String) null);		
	}

	/**
	 * Constructor creates and starts task to generate records of the given type
	 * @param mContext
	 * @param type
	 */
	public GenerateRecords(Context mContext, String type) {
		this.mContext = mContext;

		glucoseDataHelper = new GlucoseDataHelper(mContext);
		blutDruckDataHelper = new BlutDruckDataHelper(this.mContext);
		gewichtDataHelper = new GewichtDataHelper(this.mContext);
		activitySensorDataHelper = new ActivitySensorDataHelper(this.mContext);
		sleepDataHelper = new SleepDataHelper(this.mContext);

		// The type must equal one of the String constants exactly. Any other value still shows and
		// then dismisses the dialog, but inserts no rows.
		new GenerateRecordTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, type);
	}

	/**
	 * Generating records for all measurements in the form of task
	 *
	 */
	private class GenerateRecordTask extends AsyncTask<String, String, Void> {

		/**
		 * onPreExecute runs on the calling thread before doInBackground starts. It logs the start
		 * time and puts up a dialog that stays open for the whole run.
		 */
		@Override
		protected void onPreExecute() {

			Log.d("Neeel", "Start Time : " + new Date().toString());
			// A dialog already held by this instance is reused. setCancelable(false) keeps the
			// user from closing it while rows are still being written.
			if(progressDialog == null)
				progressDialog = new ProgressDialog(mContext);
			progressDialog.setMessage(mContext.getResources().getString(R.string.login_dialog_desc));
			progressDialog.setCancelable(false);
			progressDialog.show();
		}

		/**
		 * Runs after doInBackground returns and dismisses the dialog only if it is still showing.
		 */
		@Override
		protected void onPostExecute(Void result) {

			Log.d("Neeel", "End Time : " + new Date().toString());
			if (progressDialog.isShowing())
				progressDialog.dismiss();
		}

		/**
		 * Receives the text passed to publishProgress in doInBackground and shows it as the dialog
		 * message.
		 */
		@Override
		protected void onProgressUpdate(String... values) {

			progressDialog.setMessage(values[0]);
		}

		@Override
		protected Void doInBackground(String... params) {

			// A null type falls into this branch, which is why the first constructor generates
			// weight data.
			if (params[0] == null || (params[0] != null && params[0].equals(WEIGHT))) {

				publishProgress("Scale data generation running...");

				insertScaleRawRecords();

				// The weight flags in Constants are raised only after the insert and the average
				// recalculation have finished, so anything that reads them finds the rows already
				// present.
				Constants.isGewichtGraphNeedToUpdate = true;
				Constants.UPDATE_GEWICHT_GUAGE = true;
				Constants.isGewichtRecordAddedOrUpdated = true;
			}

			if (params[0] != null && params[0].equals(BLOODPRESSURE)) {

				publishProgress("Bloodpressure data generation running...");

				insertBloodpressureRawRecords();

				Constants.isBlutDruckGraphNeedToUpdate = true;
				Constants.UPDATE_BLUTDRUCK_GUAGE = true;
				Constants.isBlutDruckRecordAddedOrUpdated = true;
			}

			if (params[0] != null && params[0].equals(GLUCOSE)) {

				publishProgress("Glucose data generation running...");

				insertGlucoseRawRecords();

				// Raises the glucose flags in Constants once the glucose rows and their history
				// entries exist.
				Constants.isGlucoseRecordAddedOrUpdated = true;
				Constants.UPDATE_GLUCOSE_GUAGE = true;
				Constants.isGlucoseRecordAddedOrUpdated = true;
			}

			if (params[0] != null && params[0].equals(ACTIVITY)) {

				publishProgress("Activity data generation running...");

				insertActivityRawRecords();

				// Raises the activity flags in Constants once the parent rows, detail rows and
				// history rows are written.
				Constants.isActivityGraphNeedToUpdate = true;
				Constants.UPDATE_ACTIVITY_GUAGE = true;
				Constants.isActivityRecordAddedOrUpdated = true;
			}

			if (params[0] != null && params[0].equals(SLEEP)) {

				publishProgress("Sleep data generation running...");

				// Sleep uses the 48-day generator, which writes master rows and then their
				// per-slot detail rows.
				insertSleepRawRecords2();
				
				Constants.isSleepGraphNeedToUpdate = true;
				Constants.UPDATE_SLEEP_GUAGE = true;
				Constants.isSleepRecordAddedOrUpdated = true;
				Constants.isSleepTimelineGraphNeedToUpdate = true;
			}

			return null;
		}
	}

	/**
	 * Prepare and calls insertScaleMeasurementDetails() for 1000 records, 3 per day
	 */
	private void insertScaleRawRecords () {

		Date startDate = new Date();
		Date startingDate = new Date();
		// Holds one day's records. They are reversed into scaleMeasurementList when the day is
		// complete.
		ArrayList<ScaleMeasurement> scaleMeasurementTempList = new ArrayList<ScaleMeasurement>();

		Log.d("Neeel", "Scale : startDate : " + startDate.toString());
		Calendar cal2 = Calendar.getInstance();
		cal2.setTime(startingDate);
		// Every day begins at 06:00. Seconds and milliseconds are not reset, so they keep the
		// values of the current time.
		cal2.set(Calendar.HOUR_OF_DAY, 6);
		cal2.set(Calendar.MINUTE, 0);
		startingDate = cal2.getTime();

		int counter = 1;
		int postDays = 1;
		// Seeds Source suffixes so that the new SCM numbers follow the largest one already stored.
		lastRecordCounter = gewichtDataHelper.getScaleMeasurementMaxValue();
		Date dayStartDate = startingDate;
		for (int records=1; records<=1000; records++) {

			// Three records are made per day. When counter reaches 4, the day is complete and
			// generation moves to 06:00 of the day before. 1000 records give 333 full days and one
			// record on day 334; the loop after this one flushes that last partial day.
			if(counter == 4) {

				// Steps back from the current day's own 06:00 start, not from the last record's
				// time, so every day starts at the same hour.
				startingDate = new Date((dayStartDate.getTime() - 86400000));
				// Reversing each day puts its latest time first. Because days also go backward,
				// scaleMeasurementList ends up ordered from newest to oldest.
				for (int i=scaleMeasurementTempList.size()-1; i>=0; i--)
					scaleMeasurementList.add(scaleMeasurementTempList.get(i));

				scaleMeasurementTempList.clear();

				dayStartDate = startingDate;
				counter = 1;
				postDays = 1;
			}

			scaleMeasurementTempList.add(getScaleDetails(startingDate, postDays));
			// A step of 10,000,000 ms is about 2 h 46 min, which gives 06:00, about 08:47 and
			// about 11:33 on each day.
			startingDate = new Date(startingDate.getTime() + 10000000); // 10000000 = 2.7 hr

			if(counter % 8 == 0)
				postDays++;

			counter++;
		}

		// Flushes the last, partial day, which the reset branch inside the loop never reaches.
		for (int i=scaleMeasurementTempList.size()-1; i>=0; i--)
			scaleMeasurementList.add(scaleMeasurementTempList.get(i));

		// insertScaleMeasurementDetails walks the list backward, so rows are written oldest first.
		int totalInserted = insertScaleMeasurementDetails(scaleMeasurementList);

		// Averages are recalculated only after every row is written. The counter is then cleared
		// for the next run.
		gewichtDataHelper.reCalculateAverages(Constants.USER_ID);
		lastRecordCounter = 0;
		Log.d("Neeel", "Scale : Counter : " + totalInserted);
		Log.d("Neeel", "Scale : endDate : " + new Date().toString());
	}

	/**
	 * Prepare and calls insertBPMeasurementDetails() for 480 records, 24 per day
	 */
	private void insertBloodpressureRawRecords () {

		Date startDate = new Date();
		Date startingDate = new Date();
		ArrayList<BPMeasurements> bpMeasurementTempList = new ArrayList<BPMeasurements>();

		Log.d("Neeel", "Bloodpressure : startDate : " + startDate.toString());
		Calendar cal2 = Calendar.getInstance();
		cal2.setTime(startingDate);
		// Calendar months start at 0, so month 5 with day 25 is 25 June of the current year at
		// 00:00, with the current seconds kept.
		cal2.set(Calendar.MONTH, 5);
		cal2.set(Calendar.DAY_OF_MONTH, 25);
		cal2.set(Calendar.HOUR_OF_DAY, 0);
		cal2.set(Calendar.MINUTE, 0);
		startingDate = cal2.getTime();

		// insideCounter counts the 24 readings of a day. counter rises every third reading, giving
		// values 1 to 8 in blocks of three.
		int insideCounter = 1;	// 1-24
		int counter = 1;
		lastRecordCounter = 0;
		lastRecordCounter = blutDruckDataHelper.getBlutDruckMeasurementMaxValue();
		Date dayStartDate = startingDate;
		for (int records=1; records<=480; records++) {

			// 24 readings per day over 480 records make 20 whole days, from 25 June back to 6
			// June, so there is no partial day left to flush.
			if(insideCounter == 25) {

				startingDate = new Date((dayStartDate.getTime() - 86400000));
				for (int i=bpMeasurementTempList.size()-1; i>=0; i--)
					bpMeasurementsList.add(bpMeasurementTempList.get(i));

				bpMeasurementTempList.clear();

				dayStartDate = startingDate;
				insideCounter = 1;
				counter = 1;
			}

			bpMeasurementTempList.add(getBloodPressureDetails(startingDate, counter));

			// 23 steps of 3,512,345 ms come to about 22.4 hours, so all 24 readings of a day stay
			// within that day.
			startingDate = new Date(startingDate.getTime() + 3512345); // about 58.5 minutes

			// Readings 1–3 get counter 1, readings 4–6 get counter 2, and so on.
			// getBloodPressureDetails uses the parity, so the rhythm and resting flags change
			// every three readings.
			if(insideCounter % 3 == 0)
				counter++;

			insideCounter++;
		}

		// Adds the last day's readings, which are still in the temporary list when the loop ends.
		for (int i=bpMeasurementTempList.size()-1; i>=0; i--)
			bpMeasurementsList.add(bpMeasurementTempList.get(i));

		// This insert walks the list forward, so rows go in from newest to oldest.
		int totalInserted = insertBPMeasurementDetails(bpMeasurementsList);

		blutDruckDataHelper.reCalculateAverages(Constants.USER_ID);
		lastRecordCounter = 0;
		Log.d("Neeel", "Bloodpressure : Counter : " + totalInserted);
		Log.d("Neeel", "Bloodpressure : endDate : " + new Date().toString());
	}

	/**
	 * Prepare and calls insertGlucoseMeasurementDetails() for 20440 records, 56 per day
	 */
	private void insertGlucoseRawRecords () {

		Date startDate = new Date();
		Date startingDate = new Date();

		Log.d("Neeel", "Glucose : startDate : " + startDate.toString());
		Calendar cal2 = Calendar.getInstance();
		cal2.setTime(startingDate);
		cal2.set(Calendar.HOUR_OF_DAY, 0);
		cal2.set(Calendar.MINUTE, 0);
		startingDate = cal2.getTime();

		int insideCounter = 1;	// 1-56
		int counter = 1;
		lastRecordCounter = 0;
		lastRecordCounter = glucoseDataHelper.getGlucoseMeasurementMaxValue();
		Date dayStartDate = startingDate;
		// 56 readings per day over 20440 records make exactly 365 days, from today backward.
		for (int records=1; records<=20440; records++) {

			// No temporary list is used here, so within each day the readings stay in ascending
			// time order while the days themselves go backward.
			if(insideCounter == 57) {

				startingDate = new Date((dayStartDate.getTime() - 86400000));

				dayStartDate = startingDate;
				insideCounter = 1;
				counter = 1;
			}

			glucoseMeasurementList.add(getGlucoseMeasurementDetails(startingDate, counter));

			// 55 steps of 1,502,857 ms come to about 22.96 hours, so a day's 56 readings end
			// before the next midnight.
			startingDate = new Date(startingDate.getTime() + 1502857); // about 25 minutes

			if(insideCounter % 8 == 0)
				counter++;

			insideCounter++;
		}

		// Each inserted row also gets a history entry through manageHistory inside this call.
		int totalInserted = insertGlucoseMeasurementDetails(glucoseMeasurementList);

		glucoseDataHelper.reCalculateAverages(Constants.USER_ID);
		lastRecordCounter = 0;
		Log.d("Neeel", "Glucose : Counter : " + totalInserted);
		Log.d("Neeel", "Glucose : endDate : " + new Date().toString());
	}

	/**
	 * Prepare and calls insertActivityMeasurement() for 30 records, one per day
	 */
	private void insertActivityRawRecords () {

		Date startDate = new Date();
		Date startingDate = new Date();

		Log.d("Neeel", "Activity : startDate : " + startDate.toString());
		Calendar cal2 = Calendar.getInstance();
		cal2.setTime(startingDate);
		cal2.set(Calendar.HOUR_OF_DAY, 0);
		cal2.set(Calendar.MINUTE, 0);
		startingDate = cal2.getTime();

		lastRecordCounter = 0;
		asMeasurementDetailLastCount = 0;
		// Both sequences are seeded: lastRecordCounter for the parent ASM suffixes and
		// asMeasurementDetailLastCount for the ASD detail suffixes.
		lastRecordCounter = activitySensorDataHelper.getASMeasurementsMaxCount();
		asMeasurementDetailLastCount = activitySensorDataHelper.getASMeasurementDetailsMaxCount();

		int days = 1;
		// The first pass keeps today. From then on days is 2 at every check, so each later record
		// moves back one more day: 30 records cover today and the 29 days before it.
		for (int records=1; records<=30; records++) {
			if(days == 2) {

				startingDate = new Date((startingDate.getTime() - 86400000));

				days = 1;
			}
			// Each record holds 24 hourly details, starting at midnight of the given day.
			asMeasurementsList.add(getASMeasurement(startingDate));
			days++;
			Log.d("Neeel", "Activity : Counter : " + days);
		}

		int totalInserted = insertActivityMeasurement(asMeasurementsList);

		// Averages are recalculated after all parents and details are stored. Both counters are
		// then reset.
		activitySensorDataHelper.reCalculateAverages(Constants.USER_ID);
		lastRecordCounter = 0;
		asMeasurementDetailLastCount = 0;
		
		Log.d("Neeel", "Activity : Counter : " + totalInserted);
		Log.d("Neeel", "Activity : endDate : " + new Date().toString());
	}

	/**
	 * Inserts the activity measurements with their details and history entries
	 * @param asMeasurementList
	 * @return	Returns Last Inserted ID of ASMeasurement.
	 */
	private int insertActivityMeasurement(ArrayList<ASMeasurement> asMeasurementList) {

		// Returns only the id of the last parent row; the caller logs this value as its count.
		int asMeasurementId = 0;

		for(ASMeasurement asMeasurement : asMeasurementList) {

			// A history entry is written for every parent, whatever id came back.
			asMeasurementId = insertASMeasurement(asMeasurement);
			activitySensorDataHelper.insertASMeasurementHistory(asMeasurementId);

			// insertASMeasurement returns 0 when it catches an exception before an id is assigned.
			// In that case the parent's details are skipped, so no detail row points at parent 0.
			if(asMeasurementId != 0) {

				for(ASMeasurementDetail asMeasurementDetail : asMeasurement.getASMeasurementDetails()) {

					// Details are linked to the new parent id just before their own insert, so the
					// builder does not need to know row ids.
					asMeasurementDetail.setASMeasurementId(asMeasurementId);
					int asMeasurementDetailId = insertASMeasurementDetail(asMeasurementDetail);
					activitySensorDataHelper.insertASMeasurementDetailHistory(asMeasurementDetailId);
				}
			}
		}

		return asMeasurementId;
	}

	/**
	 * Sorts each entry of the four master tables into 10-minute buckets: below 0x10 adds 10 to
	 * deep, below 0x20 adds 10 to light, and anything else adds 10 to awake. An entry of 12 adds
	 * to deep, 24 adds to light, and 254 adds to awake.
	 */
	private void insertDetails(){
		
		
		for(int i=0;i<master1.length;i++){
			if(master1[i]<DEEPSLEEP){
				deepSleepFirst+=10;
			}
			else if(master1[i]<LIGHTSLEEP){
				lightSleepFirst+=10;
			}

			else if(master1[i]<VERYLIGHTSLEEP){
				veryLightSleepFirst+=10;
			}
			else{
				awakeFirst+=10;
			}
		}
		
		// The sleep total for each table is deep plus light plus very light; awake minutes are
		// left out of it.
		totalFirst=deepSleepFirst+lightSleepFirst+veryLightSleepFirst;
		
		
		for(int i=0;i<master2.length;i++){
			if(master2[i]<DEEPSLEEP){
				deepSleepSecond+=10;
			}
			else if(master2[i]<LIGHTSLEEP){
				lightSleepSecond+=10;
			}

			else if(master2[i]<VERYLIGHTSLEEP){
				veryLightSleepSecond+=10;
			}
			else{
				awakeSecond+=10;
			}
		}
		
		totalSecond=deepSleepSecond+lightSleepSecond+veryLightSleepSecond;
		
		
		for(int i=0;i<master3.length;i++){
			if(master3[i]<DEEPSLEEP){
				deepSleepThird+=10;
			}
			else if(master3[i]<LIGHTSLEEP){
				lightSleepThird+=10;
			}

			else if(master3[i]<VERYLIGHTSLEEP){
				veryLightSleepThird+=10;
			}
			else{
				awakeThird+=10;
			}
		}
		
		totalThird= deepSleepThird+lightSleepThird+veryLightSleepThird;
		
		for(int i=0;i<master4.length;i++){
			if(master4[i]<DEEPSLEEP){
				deepSleepFourth+=10;
			}
			else if(master4[i]<LIGHTSLEEP){
				lightSleepFourth+=10;
			}

			else if(master4[i]<VERYLIGHTSLEEP){
				veryLightSleepFourth+=10;
			}
			else{
				awakeFourth+=10;
			}
		}
		
		totalFourth= deepSleepFourth+lightSleepFourth+veryLightSleepFourth;
		
	}
	
	
	
	/**
	 * Prepare and calls insertSleepMeasurement() for 48 records, one per day, and insertSleepDetails() for their details
	 */
	private void insertSleepRawRecords2 () {

		ArrayList<Date> sleepMasterDates= new ArrayList<Date>();
		Calendar cal2 = Calendar.getInstance();
		// Starts at 00:00:00.000 yesterday. Calendar is lenient, so on the first of a month day 0
		// rolls back to the last day of the previous month.
		cal2.set(Calendar.DAY_OF_MONTH, cal2.get(Calendar.DAY_OF_MONTH)-1);
		cal2.set(Calendar.HOUR_OF_DAY, 0);
		cal2.set(Calendar.MINUTE, 0);
		cal2.set(Calendar.SECOND,0);
		cal2.set(Calendar.MILLISECOND,0);
		
		lastRecordCounter = 0;
		lastRecordCounter = sleepDataHelper.getSleepMeasurementMaxValue();

		// Fills the per-table totals. Only the one-argument getSleepMeasurementDetails reads them.
		insertDetails();
		
		// size is the number of 10-minute sleep slots for a master, out of the 144 slots in a day.
		int size=144;
		int detailsSize=144;
		
		// 48 masters, one per day going backward, with size 144, 141, 138 and so on down to 144 −
		// 3×47 = 3.
		for (int i=1; i<=48; i++) {

			sleepMasterDates.add(cal2.getTime());
			Log.d("Neeel", "SleepMaster : startDate : " + cal2.getTime().toString());
			sleepMeasurementsList.add(getSleepMeasurementDetails(cal2.getTime(),size));
			
			// Stepping DAY_OF_MONTH back by one is lenient as well, so it crosses month and year
			// boundaries.
			cal2.set(Calendar.DAY_OF_MONTH, cal2.get(Calendar.DAY_OF_MONTH)-1);
			size=size-3;
		}

		
		// Fills insertedIds in the same order as sleepMasterDates. The detail loop below needs the
		// two lists to have equal length and to line up index by index.
		insertSleepMeasurement(sleepMeasurementsList);
		
		Log.d("Neeel", "Sleep : Counter : " + insertedIds.size());
		Calendar temp = Calendar.getInstance();
		
		// insertedIds is in the same order as sleepMeasurementsList: yesterday first, then each
		// earlier day. temp is set to each master's own date, so every detail row
		// lands on its own master's date.
		for(int j=0;j<insertedIds.size();j++){
			temp.setTime(sleepMasterDates.get(j));
			// detailsSize starts at 144 and drops by 3 per master, just as size did, so master j
			// gets 144 − 3j detail rows to match its slot count.
			for(int k=1;k<=detailsSize;k++){
			Random rand = new Random();
			// nextInt(3) returns 0, 1 or 2, and the same value is stored as both the mode and the
			// byte value.
			int sleepMode = rand.nextInt((2 - 0) + 1) ;
			int byteValue = sleepMode;
			
			Log.d("Neeel", "SleepDetails : startDate : " + temp.getTime().toString());
			sleepDetailsList.add(getSleepDetails2(temp.getTime(),insertedIds.get(j),sleepMode,byteValue));
			
			// Calendar is lenient, so adding 10 to MINUTE rolls over into the hour. 144 steps take
			// temp from 00:00 to the next midnight before it is set to the next master's date.
			temp.set(Calendar.MINUTE,temp.get(Calendar.MINUTE)+10);
			}
			detailsSize=detailsSize-3;
		}
		
		// All detail rows are written in one batch. That call also recalculates sleep averages.
		insertSleepDetails(sleepDetailsList);
	}
	
	/**
	 * Prepare and calls insertSleepMeasurement() for 365 records, one per day
	 */
	private void insertSleepRawRecords1 () {

		Date startDate = new Date();
		Date startingDate = new Date();

		Log.d("Neeel", "Sleep : startDate : " + startDate.toString());

		lastRecordCounter = 0;
		lastRecordCounter = sleepDataHelper.getSleepMeasurementMaxValue();
		// 365 masters, one per day going back from now. The one-argument builder chooses its
		// totals from lastRecordCounter.
		for (int records=1; records <=365; records++) {

			
			sleepMeasurementsList.add(getSleepMeasurementDetails(startingDate));
			startingDate = new Date((startingDate.getTime() - 86400000));
		}

		int totalInserted = insertSleepMeasurement(sleepMeasurementsList);

		sleepDataHelper.reCalculateAverages(Constants.USER_ID);
		lastRecordCounter = 0;
		Log.d("Neeel", "Sleep : Counter : " + totalInserted);
		Log.d("Neeel", "Sleep : endDate : " + new Date().toString());
	}

	/**
	 * Initializes and prepares ASMeasurement record.
	 * @param inputDate
	 * @return
	 */
	private ASMeasurement getASMeasurement(Date inputDate) {

		// Builds 24 hourly details for one day and then wraps them in a parent record. If an
		// exception is caught, the returned parent is a fresh, empty ASMeasurement.
		ArrayList<ASMeasurementDetail> asMeasurementDetailList = new ArrayList<ASMeasurementDetail>(); 
		ASMeasurement asMeasurement = new ASMeasurement();

		SimpleDateFormat dateFormat = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault());
		Calendar cal;
		Date date = new Date();
		ASMeasurementDetail asMeasurementDetail = null;

		try {

			for (int i=1; i<=24; i++) {

				asMeasurementDetail = new ASMeasurementDetail();

				SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
				// MeasurementTime is the full timestamp of the hour. MeasurementDate, set below,
				// is the same day truncated to midnight and still formatted with a time part.
				String newCurrentTime = simpleDateFormat.format(inputDate);
				asMeasurementDetail.setMeasurementTime(new String(newCurrentTime));

				cal = Calendar.getInstance();
				cal.setTime(inputDate);
				cal.set(Calendar.HOUR_OF_DAY, 0);
				cal.set(Calendar.MINUTE, 0);
				cal.set(Calendar.SECOND, 0);
				Date finalDate = cal.getTime();
				newCurrentTime = simpleDateFormat.format(finalDate);
				asMeasurementDetail.setMeasurementDate(new String(newCurrentTime));

				asMeasurementDetail.setUserId(Constants.USER_ID);
				// (int)(random × 59) gives 0–58 minutes, and multiplying by 60 gives 0 to 3480
				// seconds. Steps fall in 0–499.
				asMeasurementDetail.setNormalDuration(60 * (int) (Math.random() * (60 - 1) + 0));
				asMeasurementDetail.setIntensiveDuration(60 * (int) (Math.random() * (60 - 1) + 0));
				asMeasurementDetail.setStepWalked((int) (Math.random() * 500 + 0));
				asMeasurementDetail.setStepRun((int) (Math.random() * 500 + 0));
				asMeasurementDetail.setComment("test");
				asMeasurementDetail.setIncludeInGraph(true);
				asMeasurementDetail.setIsAddedManually(true);
				asMeasurementDetail.setIsUpdatedManually(true);
				asMeasurementDetail.setDeviceId(0);
				asMeasurementDetail.setIsDeleted(false);

				// Detail Source strings use their own sequence, so they do not consume values from
				// lastRecordCounter.
				String source = "WE001" + Constants.APP_DEVICE_ID + "ASD" + Utilities.getRecordNumber(asMeasurementDetailLastCount++);
				SimpleDateFormat dateformate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
				String createdDate = dateformate.format(new Date());

				SimpleDateFormat globalTimeformat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
				//Here set the pattern as UTC
				globalTimeformat.setTimeZone(TimeZone.getTimeZone("UTC"));

				// Here you get date as "yyyy-MM-dd'T'HH:mm:ss" format in  UTC time zone
				String globalTime = globalTimeformat.format(new Date());

				asMeasurementDetail.setGlobalTime(globalTime);
				asMeasurementDetail.setCreatedDate(createdDate);
				asMeasurementDetail.setSource(source);

				asMeasurementDetailList.add(asMeasurementDetail); 		

				// Moves forward one hour, so the details run from 00:00 to 23:00 of the input day.
				date = new Date(inputDate.getTime() + (3600 * 1000));
				inputDate = date;
			}

			// After the loop, asMeasurementDetail is the 23:00 detail, whose MeasurementDate is
			// that day's midnight; this date is passed to the parent builder.
			asMeasurement = Utilities.getASMeasurementsToInsert(asMeasurementDetailList, asMeasurementDetail.getMeasurementDate());
			asMeasurement.getASMeasurementDetails().addAll(asMeasurementDetailList);
		}
		catch (Exception e) {
			e.printStackTrace();
		}

		return asMeasurement;
	}

	/**
	 * Function to insert an object of ASMeasurementDetail in the ASMeasurementDetails table.
	 * @param asMeasurementDetail
	 * @return	Returns Last Inserted ID of ASMeasurementDetail.
	 */
	public int insertASMeasurementDetail(ASMeasurementDetail asMeasurementDetail) {

		SQLiteDatabase db = null;
		int retVal = 0;

		try {

			// Each call opens its own connection and the finally block closes it, so each detail
			// insert is a separate open and close.
			db = DatabaseManager.getInstance().openDatabase();

			ContentValues contentValues = new ContentValues();
			contentValues.put("ASMeasurementID", asMeasurementDetail.getASMeasurementId());
			contentValues.put("UserId", asMeasurementDetail.getUserId());
			contentValues.put("MeasurementDate", asMeasurementDetail.getMeasurementDate());
			contentValues.put("MeasurementTime", asMeasurementDetail.getMeasurementTime());
			contentValues.put("NormalDuration", asMeasurementDetail.getNormalDuration());

			// A zero duration or step count is not put into the values at all, so that column
			// takes its default in the new row.
			if (asMeasurementDetail.getIntensiveDuration() > 0)
				contentValues.put("IntensiveDuration", asMeasurementDetail.getIntensiveDuration());

			if(asMeasurementDetail.getStepWalked() > 0)
				contentValues.put("StepWalked", asMeasurementDetail.getStepWalked());

			if(asMeasurementDetail.getStepRun() > 0)
				contentValues.put("StepRun", asMeasurementDetail.getStepRun());

			contentValues.put("Comment", asMeasurementDetail.getComment());
			contentValues.put("IncludeInGraph", asMeasurementDetail.isIncludeInGraph());
			contentValues.put("IsAddedManually", asMeasurementDetail.isIsAddedManually());
			contentValues.put("IsUpdatedManually", asMeasurementDetail.isIsUpdatedManually());
			contentValues.put("DeviceId", asMeasurementDetail.getDeviceId());
			contentValues.put("CreatedDate", asMeasurementDetail.getCreatedDate());
			contentValues.put("Revision", 0);
			contentValues.put("GlobalTime", asMeasurementDetail.getGlobalTime());
			contentValues.put("Source", asMeasurementDetail.getSource());

			// If an exception is caught, the method returns 0.
			retVal = (int) db.insert("ASMeasurementDetails", null, contentValues);

		}
		catch (Exception e) {

			Log.e("Neeel", "insertASMeasurementDetail : " + e);
		}
		finally{
			DatabaseManager.getInstance().closeDatabase();
		}

		return retVal;
	}


	
	/**
	 * Initializes and prepares SleepDetails object
	 * @param sleepStartTime
	 * @param sleepMasterId
	 * @param sleepMode
	 * @param byteValue
	 * @return
	 */
	private SleepDetails getSleepDetails2(Date sleepStartTime,int sleepMasterId,int sleepMode,int byteValue){
		SleepDetails sleepDetail = new SleepDetails();

		try {
			
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
			String dateTime = simpleDateFormat.format(sleepStartTime);
			
			Date date = new Date();
			SimpleDateFormat dateformate = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
			String createdDate = dateformate.format(date);

			SimpleDateFormat globalTimeformat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
			
			globalTimeformat.setTimeZone(TimeZone.getTimeZone("UTC"));
			String globalTime = globalTimeformat.format(date);

			// Detail suffixes continue from where the masters stopped: with a stored maximum M,
			// the 48 masters take M to M+47 and the first detail takes M+48.
			String source = Constants.APP_TYPE_AND_VERSION + Constants.APP_DEVICE_ID + "SLD" + Utilities.getRecordNumber(lastRecordCounter++);
			
			sleepDetail.setSleepMasterId(sleepMasterId);
			sleepDetail.setUserId(Constants.USER_ID);
			sleepDetail.setDatetime(dateTime);
			sleepDetail.setByteValue(byteValue);
			sleepDetail.setSleepMode(sleepMode);
			// Detail rows carry device id 23, while the masters built in this class use device id
			// 0.
			sleepDetail.setDeviceId(23);
			sleepDetail.setCreatedDate(createdDate);
			sleepDetail.setIsDeleted(false);
			sleepDetail.setGlobalTime(globalTime);
			sleepDetail.setSource(source);
			
		} catch (Exception e) {
			e.printStackTrace();
		}

		return sleepDetail;
		
	}
	
	/**
	 * Initializes and prepares SleepMeasurements object from the sample sleep values
	 * @param inputDate
	 * @return
	 */
	private SleepMeasurements getSleepMeasurementDetails(Date inputDate) {
		SleepMeasurements sleepMeasurements = new SleepMeasurements();

		try {
			Calendar cal;
			cal = Calendar.getInstance();
			cal.setTime(inputDate);
			cal.set(Calendar.HOUR_OF_DAY, 0);
			cal.set(Calendar.MINUTE, 0);
			cal.set(Calendar.SECOND,0);
			Date finalDate = cal.getTime();

			SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
			String newSleepDate = simpleDateFormat.format(finalDate);

			int newDeepSleep=0;
			int newLightSleep=0;
			int newVeryLightSleep=0;
			int newAwake=0;
			int newtotalSleep=0;
			
			// Chooses one of the four preset breakdowns by the current lastRecordCounter. The
			// Source step below increments the counter, so calls starting at 0 get the first,
			// second, third and fourth sets, and any later call leaves every total at 0.
			if(lastRecordCounter == 0){
				newtotalSleep=totalFirst;
				newAwake=awakeFirst;
				newLightSleep=lightSleepFirst;
				newVeryLightSleep=veryLightSleepFirst;
				newDeepSleep=deepSleepFirst;
			}
			else if(lastRecordCounter == 1){
				newtotalSleep=totalSecond;
				newAwake=awakeSecond;
				newLightSleep=lightSleepSecond;
				newVeryLightSleep=veryLightSleepSecond;
				newDeepSleep=deepSleepSecond;
			}
			else if(lastRecordCounter ==2){
				newtotalSleep=totalThird;
				newAwake=awakeThird;
				newLightSleep=lightSleepThird;
				newVeryLightSleep=veryLightSleepThird;
				newDeepSleep=deepSleepThird;
			}
			else if(lastRecordCounter ==3){
				newtotalSleep=totalFourth;
				newAwake=awakeFourth;
				newLightSleep=lightSleepFourth;
				newVeryLightSleep=veryLightSleepFourth;
				newDeepSleep=deepSleepFourth;
			}
			
			Date date = new Date();
			SimpleDateFormat dateformate = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
			String createdDate = dateformate.format(date);

			SimpleDateFormat globalTimeformat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
			//Here set the pattern as UTC
			globalTimeformat.setTimeZone(TimeZone.getTimeZone("UTC"));

			// Here you get date as "yyyy-MM-dd'T'HH:mm:ss" format in  UTC time zone
			String globalTime = globalTimeformat.format(date);

			String source = Constants.APP_TYPE_AND_VERSION + Constants.APP_DEVICE_ID + "SLM" + Utilities.getRecordNumber(lastRecordCounter++);
			sleepMeasurements.setUserId(Constants.USER_ID);
			sleepMeasurements.setDate(newSleepDate);
			sleepMeasurements.setTotalSleep(newtotalSleep);
			sleepMeasurements.setDeepSleep(newDeepSleep);
			sleepMeasurements.setLightSleep(newLightSleep);
			sleepMeasurements.setVeryLightSleep(newVeryLightSleep);
			sleepMeasurements.setAwake(newAwake);
			// The goal comes from Constants.currentUserActivitySensorSettings, which must be set
			// before this builder runs.
			sleepMeasurements.setGoalSleep(Constants.currentUserActivitySensorSettings.getGoalSleep());
			sleepMeasurements.setComment("test");
			sleepMeasurements.setIncludeInGraph(true);
			sleepMeasurements.setIsAddedManually(false);
			sleepMeasurements.setIsUpdatedManually(false);
			sleepMeasurements.setDeviceId(0);
			sleepMeasurements.setCreatedDate(createdDate);
			sleepMeasurements.setIsDeleted(false);
			sleepMeasurements.setGlobalTime(globalTime);
			sleepMeasurements.setSource(source);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return sleepMeasurements;
	}

	/**
	 * Initializes and prepares SleepMeasurements object for the given number of 10 minute sleep slots
	 * @param inputDate
	 * @param size
	 * @return
	 */
	private SleepMeasurements getSleepMeasurementDetails(Date inputDate,int size) {
		SleepMeasurements sleepMeasurements = new SleepMeasurements();

		try {
			Calendar cal;
			cal = Calendar.getInstance();
			cal.setTime(inputDate);
			cal.set(Calendar.HOUR_OF_DAY, 0);
			cal.set(Calendar.MINUTE, 0);
			cal.set(Calendar.SECOND,0);
			Date finalDate = cal.getTime();

			SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
			String newSleepDate = simpleDateFormat.format(finalDate);

			// Splits the sleep slots into halves, giving light the extra slot on odd counts; the
			// slots not slept are awake. With size 141: deep 70, light 71 and awake 3 slots, which
			// become 700, 710 and 30 minutes, with a total of 1410. Deep, light and awake always
			// add up to 1440 minutes.
			int newDeepSleep = (size)/2;
			int newLightSleep = size - newDeepSleep;
			
			int newAwake=  (144-size);
			int newVeryLightSleep=0;
			int newtotalSleep=size;
			
			newDeepSleep=newDeepSleep*10;
			newLightSleep=newLightSleep*10;
			newAwake=newAwake*10;
			newVeryLightSleep=newVeryLightSleep*10;
			newtotalSleep=newtotalSleep*10;
			
			Date date = new Date();
			SimpleDateFormat dateformate = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
			String createdDate = dateformate.format(date);

			SimpleDateFormat globalTimeformat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
			//Here set the pattern as UTC
			globalTimeformat.setTimeZone(TimeZone.getTimeZone("UTC"));

			// Here you get date as "yyyy-MM-dd'T'HH:mm:ss" format in  UTC time zone
			String globalTime = globalTimeformat.format(date);

			// Takes the next suffix from lastRecordCounter. Because insertSleepRawRecords2 calls
			// this 48 times, the detail suffixes that follow start 48 higher.
			String source = Constants.APP_TYPE_AND_VERSION + Constants.APP_DEVICE_ID + "SLM" + Utilities.getRecordNumber(lastRecordCounter++);
			sleepMeasurements.setUserId(Constants.USER_ID);
			sleepMeasurements.setDate(newSleepDate);
			sleepMeasurements.setTotalSleep(newtotalSleep);
			sleepMeasurements.setDeepSleep(newDeepSleep);
			sleepMeasurements.setLightSleep(newLightSleep);
			sleepMeasurements.setVeryLightSleep(newVeryLightSleep);
			sleepMeasurements.setAwake(newAwake);
			sleepMeasurements.setGoalSleep(Constants.currentUserActivitySensorSettings.getGoalSleep());
			sleepMeasurements.setComment("test");
			sleepMeasurements.setIncludeInGraph(true);
			sleepMeasurements.setIsAddedManually(false);
			sleepMeasurements.setIsUpdatedManually(false);
			sleepMeasurements.setDeviceId(0);
			sleepMeasurements.setCreatedDate(createdDate);
			sleepMeasurements.setIsDeleted(false);
			sleepMeasurements.setGlobalTime(globalTime);
			sleepMeasurements.setSource(source);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return sleepMeasurements;
	}

	/**
	 * Converts string time in '24-hours' format to minutes
	 * @param time
	 * @return
	 */
	private static int convertTimeIntoMinutes(String time) {

		int NumberOfMinutes = 0;
		SimpleDateFormat FormattedTime = new SimpleDateFormat("HH:mm",Locale.getDefault());
		Date dtTime = null;

		// A null or empty string returns 0 without any parsing.
		if(time != null && time.length()>0){

			try {
				dtTime = FormattedTime.parse(time);
			}
			catch (Exception e) {
				e.printStackTrace();
			}

			Calendar calender = Calendar.getInstance();
			calender.setTime(dtTime);

			int hours = calender.get(Calendar.HOUR_OF_DAY);
			int min = calender.get(Calendar.MINUTE);
			if (min > 60)
				min = 55;
			// The result counts minutes since midnight, for example "07:30" gives 7×60 + 30 = 450.
			NumberOfMinutes = hours * 60;
			NumberOfMinutes = NumberOfMinutes	+ min;
		}

		return NumberOfMinutes;
	}

	/**
	 * Inserts list of SleepDetails records in SleepDetails table
	 * @param sleepDetails
	 * @return
	 */
	private int insertSleepDetails(ArrayList<SleepDetails> sleepDetails) {

		// A single connection is used for the whole batch and closed in finally only while it is
		// still open.
		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
		decimalFormat.setMaximumFractionDigits(2);
		decimalFormat.setMinimumFractionDigits(1);
		decimalFormat.setRoundingMode(RoundingMode.FLOOR);
		int retVal = 0;

		try {
			for(SleepDetails sleepDetail : sleepDetails) {
				ContentValues contentValues = new ContentValues();
				contentValues.put("SleepMasterId", sleepDetail.getSleepMasterId());
				contentValues.put("UserId", sleepDetail.getUserId());
				contentValues.put("Datetime", sleepDetail.getDatetime());
				contentValues.put("ByteValue", sleepDetail.getByteValue());
				contentValues.put("SleepMode", sleepDetail.getSleepMode());
				contentValues.put("DeviceId", 23);
				contentValues.put("CreatedDate", sleepDetail.getCreatedDate());
				contentValues.put("GlobalTime", sleepDetail.getGlobalTime());
				contentValues.put("Source",sleepDetail.getSource());
				contentValues.put("IsDeleted", false);

				// Only the id of the last inserted row is kept and returned.
				retVal = (int) db.insert("SleepDetails", null, contentValues);
			}

			// Averages are recalculated inside the try block, so an insert error stops this
			// recalculation as well.
			sleepDataHelper.reCalculateAverages(Constants.USER_ID);

		}
		catch (Exception e) {
			e.printStackTrace();
			Log.e("Neeel", "insertSleepMeasurement() - " + e);
		}
		finally {
			if(db != null && db.isOpen()) {
				DatabaseManager.getInstance().closeDatabase();
			}
		}

		return retVal;
	}
	/**
	 * Writes each sleep master row over a single connection and records every returned row id in
	 * insertedIds, in list order. Returns the last id.
	 */
	private int insertSleepMeasurement(ArrayList<SleepMeasurements> sleepMeasurementList) {

		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
		decimalFormat.setMaximumFractionDigits(2);
		decimalFormat.setMinimumFractionDigits(1);
		decimalFormat.setRoundingMode(RoundingMode.FLOOR);
		int retVal = 0;

		try {

			for(SleepMeasurements measurements : sleepMeasurementList) {
				ContentValues contentValues = new ContentValues();
				contentValues.put("UserId", measurements.getUserId());
				contentValues.put("Date", measurements.getDate());
				contentValues.put("DeepSleep", measurements.getDeepSleep());
				contentValues.put("LightSleep", measurements.getLightSleep());
				contentValues.put("Awake", measurements.getAwake());
				contentValues.put("GoalSleep",measurements.getGoalSleep());
				contentValues.put("Comment", measurements.getComment());
				contentValues.put("IncludeInGraph", measurements.isIncludeInGraph());
				contentValues.put("IsAddedManually", measurements.isIsAddedManually());
				contentValues.put("IsUpdatedManually", measurements.isIsUpdatedManually());
				contentValues.put("DeviceId", measurements.getDeviceId());
				contentValues.put("CreatedDate", measurements.getCreatedDate());
				contentValues.put("IsDeleted", measurements.isIsDeleted());
				contentValues.put("GlobalTime", measurements.getGlobalTime());
				contentValues.put("Source", measurements.getSource());
				// getSleepDetailsJson is written as it stands; no builder in this class sets it.
				contentValues.put("SleepDetails",measurements.getSleepDetailsJson());
				contentValues.put("VeryLightSleep",measurements.getVeryLightSleep());
				// TotalSleep is recomputed from the parts instead of read from the object. For
				// size 141 that is 700 + 710 + 0 = 1410, the same as the builder's total.
				contentValues.put("TotalSleep", (measurements.getDeepSleep()+measurements.getLightSleep()+ measurements.getVeryLightSleep()));
				retVal = (int) db.insert("SleepMaster", null, contentValues);
				// Appended even when the insert reports a failure, so the index pairing with the
				// master dates holds as long as no exception is thrown.
				insertedIds.add(retVal);
			}

		}
		catch (Exception e) {
			e.printStackTrace();
			Log.e("Neeel", "insertSleepMeasurement() - " + e);
		}
		finally {
			if(db != null && db.isOpen()) {
				DatabaseManager.getInstance().closeDatabase();
			}
		}

		return retVal;
	}

	/**
	 * Initializes and prepares weight record
	 * @param inputDate
	 * @param postDays
	 * @return
	 */
	private ScaleMeasurement getScaleDetails(Date inputDate, int postDays) {

		ScaleMeasurement scaleMeasurement = new ScaleMeasurement();

		scaleMeasurement.setUserId(Constants.USER_ID);

		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
		Calendar cal;
		cal = Calendar.getInstance();
		// MeasurementDate is the day truncated to 00:00:00, while MeasurementTime below keeps the
		// actual time.
		cal.setTime(inputDate);
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND,0);
		Date finalDate = cal.getTime();
		String newMeasurementDate = dateFormat.format(finalDate);
		scaleMeasurement.setMeasurementDate(newMeasurementDate);

		dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
		String newMeasurementTime = dateFormat.format(inputDate);
		scaleMeasurement.setMeasurementTime(newMeasurementTime);

		// Random in [5, 205). Values at or above 200 are reduced by 20 into [180, 185), so the
		// weight stays in [5, 200) kg. Pounds use the factor 2.2046.
		float weightKg = (float) (Math.random() * 200) + 5;
		if (weightKg >= 200)
			weightKg = weightKg - 20;
		scaleMeasurement.setWeightKg(weightKg);
		float weightPound = (float) (weightKg * 2.2046);
		scaleMeasurement.setWeightPound(weightPound);

		// Body fat falls in [1, 51) %, water in [25, 80) %, muscle in [25, 85) % and bone mass in
		// [3, 49) kg.
		float bodyFatPct = (float) (Math.random() * 50) + 1;
		float waterPct = (float) (Math.random() * (80 - 25) + 25);
		float musclePct = (float) (Math.random() * (85 - 25) + 25);
		float boneMassKg = (float) (Math.random() * (49 - 3) + 3);

		scaleMeasurement.setBodyFatPct(bodyFatPct);
		scaleMeasurement.setWaterPct(waterPct);
		scaleMeasurement.setMusclePct(musclePct);
		scaleMeasurement.setBoneMassKg(boneMassKg);
		scaleMeasurement.setBoneMassPound((float) (boneMassKg * 2.2046));

		// BMI and BMR are derived from the random weight together with the user's height, gender
		// and date of birth in Constants.
		scaleMeasurement.setBMI((float) getBMI(weightKg));
		try {
			scaleMeasurement.setBMRKCal(getBMRKCal(weightKg));
		}
		catch (ParseException e) {
			e.printStackTrace();
		}
		scaleMeasurement.setAMRKCal(10);
		scaleMeasurement.setActivityGrade(1);
		scaleMeasurement.setComment("test");
		scaleMeasurement.setIncludeInGraph(true);
		scaleMeasurement.setIsAddedManually(true);
		scaleMeasurement.setIsUpdatedManually(false);
		scaleMeasurement.setDeviceId(0);
		scaleMeasurement.setIsDeleted(false);
		scaleMeasurement.setIsNewRecord(true);
		scaleMeasurement.setImpedance(0);

		dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
		String createdDate = dateFormat.format(new Date());
		scaleMeasurement.setCreatedDate(createdDate);

		SimpleDateFormat dateformate = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.getDefault());
		dateformate.setTimeZone(TimeZone.getTimeZone("UTC"));
		scaleMeasurement.setGlobalTime(dateformate.format(new Date()));

		// SCM suffixes take successive values of lastRecordCounter, seeded from the stored
		// maximum.
		scaleMeasurement.setSource(Constants.APP_TYPE_AND_VERSION + Constants.APP_DEVICE_ID + "SCM" + Utilities.getRecordNumber(lastRecordCounter++));

		return scaleMeasurement;
	}

	/**
	 * Calculate and returns BMI from given weight
	 * @param weight
	 * @return
	 */
	private double getBMI(double weight) {

		double BMI = 0;

		// Metric: weight divided by height in metres squared, for example 70 kg at 175 cm gives 70
		// / 3.0625 ≈ 22.86. Otherwise kg is converted to lb and multiplied by 703 over inches
		// squared: 70 kg at 5 ft 9 in = 69 in gives 154.32 × 703 / 4761 ≈ 22.79. A zero imperial
		// height returns 0.
		if(Constants.METRIC_FORMAT.equals(Constants.METRIC))
			BMI = (weight/((Constants.HeightCM / 100.0) * (Constants.HeightCM / 100.0)));
		else {
			double totalHeightInInches = Constants.HeightFeet * 12 + Constants.HeightInch;
			if(totalHeightInInches > 0)
				BMI = (weight * 2.2046 * 703) / (totalHeightInInches * totalHeightInInches);
		}

		return BMI;
	}

	/**
	 * Calculate and returns BMRKCal from given weight
	 * @param weight
	 * @return
	 * @throws ParseException
	 */
	private int getBMRKCal(double weight) throws ParseException {

		double BMRKCal = 0;

		DateTime startDate = new DateTime(Constants.DOB);
		DateTime endDate = new DateTime();
		// Age is counted in whole years from midnight of the date of birth to now.
		Years years = Years.yearsBetween(startDate.toDateMidnight(), endDate);
		int age = years.getYears();


		// Calculate BMRKCal using SI units
		if (Constants.METRIC_FORMAT.equals(Constants.METRIC)) {
			// Gender 1 and 2 choose the two formulas; any other value returns 0. Metric male, 70
			// kg, 175 cm, age 30: 66.473 + 962.57 + 875.58 − 202.65 ≈ 1701.97, which the int cast
			// truncates to 1701.
			if(Constants.Gender == 1)  {// Calculation for male
				//BMR male = 66.473 + [13.751*Weight(Kg)] + [5.0033*Height(cm)] - [6.755*Age(Years)]
				BMRKCal = 66.473 + (13.751 * weight) + (5.0033 * Constants.HeightCM) - (6.755 * age);
			}    
			else if(Constants.Gender == 2) {// Calculation for female
				//BMR female = 655.0955 + [9.463*Weight(Kg)] + [1.8496*Height(cm)] - [4.6756*Age(Years)]
				BMRKCal = 655.0955 + (9.463 * weight) + (1.8496 * Constants.HeightCM) - (4.6756 * age);
			}    
		}
		else  { //value in feet and inch
			// This branch still takes weight in kg and height from HeightCM, converting them to lb
			// (×2.205) and inches (÷2.54) inside the formula.
			if(Constants.Gender == 1)  {// Calculation for male
				BMRKCal = 66.473 + (weight * 2.205 * 6.23) + (12.7 * (Constants.HeightCM / 2.54)) - (6.755 * age);
			}    
			else if(Constants.Gender == 2) {// Calculation for female
				BMRKCal = 655.0955 + (weight * 2.205 * 4.35) + (4.7 * (Constants.HeightCM/2.54)) - (4.6756 * age);
			}
		}

		return (int) BMRKCal;
	}

	/**
	 * Initializes and prepares blood pressure record
	 * @param inputDate
	 * @param postDays
	 * @return
	 */
	private BPMeasurements getBloodPressureDetails(Date inputDate, int postDays) {

		BPMeasurements bpMeasurements = new BPMeasurements();

		bpMeasurements.setUserId(Constants.USER_ID);

		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
		// Unlike the scale builder, the date keeps the time of day, so MeasurementDate and
		// MeasurementTime hold the same string here.
		String newMeasurementDate = dateFormat.format(inputDate);
		bpMeasurements.setMeasurementDate(newMeasurementDate);

		dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
		String newMeasurementTime = dateFormat.format(inputDate);
		bpMeasurements.setMeasurementTime(newMeasurementTime);

		// Systolic and diastolic are drawn from 30–309, and values above 280 are lowered by 100
		// into 181–209, so both stay within 30–280. Pulse is drawn from 40–238.
		int systolic = (int) (Math.random() * (310 - 30) + 30);
		int diastolic = (int) (Math.random() * (310 - 30) + 30);
		int pulse = (int) (Math.random() * (239 - 40) + 40);

		if(systolic > 280) 
			systolic = systolic - 100;
		if(diastolic > 280)
			diastolic = diastolic - 100;
		if(pulse > 280)
			pulse = pulse - 100;

		bpMeasurements.setSystolic(systolic);
		bpMeasurements.setDiastolic(diastolic);
		bpMeasurements.setPulse(pulse);
		bpMeasurements.setComment("test");
		bpMeasurements.setIncludeInGraph(true);
		bpMeasurements.setIsAddedManually(true);
		bpMeasurements.setIsUpdatedManually(false);
		bpMeasurements.setDeviceId(0);


		// Assign HeartRhythmDisturbance value as true and false by turns
		if (postDays % 2 == 0){
			bpMeasurements.setHeartRhythmDisturbance(true);
			bpMeasurements.setRestingIndicator(true);
		}
		else{
			bpMeasurements.setHeartRhythmDisturbance(false);
			bpMeasurements.setRestingIndicator(false);
		}

		dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
		String createdDate = dateFormat.format(new Date());
		bpMeasurements.setCreatedDate(createdDate);

		SimpleDateFormat dateformate = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.getDefault());
		//Here set the pattern as UTC
		dateformate.setTimeZone(TimeZone.getTimeZone("UTC"));
		String globalTime = dateformate.format(new Date());
		bpMeasurements.setGlobalTime(globalTime);

		// Mean arterial value, diastolic plus a third of the difference, truncated: 120/80 gives
		// 80 + 13.33, stored as 93.
		int MAD = (int) (diastolic + ((systolic - diastolic) * (1.0 / 3)));
		bpMeasurements.setMAD(MAD);
		bpMeasurements.setIsDeleted(false);
		bpMeasurements.setIsNewRecord(true);

		SimpleDateFormat simpleDateFormat;
		if(Constants.TIME_FORMAT.equals("24-hours"))
			simpleDateFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
		else
			simpleDateFormat = new SimpleDateFormat("hh:mm a", Locale.getDefault());

		int deviceClassDurationSettingId = 0;

		try {
			// If the lookup throws, the setting stays 0, the same value the lookup returns for
			// hours outside its two windows.
			deviceClassDurationSettingId = getBPDeviceClassDurationId(inputDate);
		}
		catch (Exception e) {
			e.printStackTrace();
		}

		String source = Constants.APP_TYPE_AND_VERSION + Constants.APP_DEVICE_ID + "MEA" + Utilities.getRecordNumber(lastRecordCounter++);
		bpMeasurements.setDeviceClassDurationSettingId(deviceClassDurationSettingId);
		bpMeasurements.setSource(source);

		return bpMeasurements;
	}

	/**
	 * Maps the hour to a duration setting: 05–09 gives 1, 18–20 gives 2, and every other hour
	 * gives 0. A reading at 07:40 gets 1.
	 */
	private int getBPDeviceClassDurationId(Date inputDate) {
		int deviceClassId = 0;

		Calendar cal = Calendar.getInstance();
		cal.setTime(inputDate);

		if(cal.get(Calendar.HOUR_OF_DAY) >= 5 && cal.get(Calendar.HOUR_OF_DAY) <= 9)
			deviceClassId = 1;
		else if(cal.get(Calendar.HOUR_OF_DAY) >= 18 && cal.get(Calendar.HOUR_OF_DAY) <= 20)
			deviceClassId = 2;

		return deviceClassId;
	}

	/**
	 * Inserts blood pressure into database
	 * @param bpMeasurementsList
	 * @return
	 */
	private int insertBPMeasurementDetails(ArrayList<BPMeasurements> bpMeasurementsList) {

		// The whole batch uses one connection, which is closed after the loop; rows are written in
		// list order.
		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
		int retVal = 0;

		for(BPMeasurements bpMeasurements : bpMeasurementsList) {

			ContentValues contentValues = new ContentValues();
			contentValues.put("UserId", bpMeasurements.getUserId());
			contentValues.put("MeasurementDate", bpMeasurements.getMeasurementDate());
			contentValues.put("MeasurementTime", bpMeasurements.getMeasurementTime());
			contentValues.put("Systolic", bpMeasurements.getSystolic());
			contentValues.put("Diastolic", bpMeasurements.getDiastolic());
			contentValues.put("Pulse", bpMeasurements.getPulse());
			contentValues.put("Comment", bpMeasurements.getComment());
			contentValues.put("IncludeInGraph", bpMeasurements.isIncludeInGraph());
			contentValues.put("IsAddedManually", bpMeasurements.isIsAddedManually());
			contentValues.put("IsUpdatedManually", bpMeasurements.isIsUpdatedManually());
			contentValues.put("DeviceId", bpMeasurements.getDeviceId());
			contentValues.put("DeviceClassDurationSettingId", bpMeasurements.getDeviceClassDurationSettingId());
			contentValues.put("HeartRhythmDisorder", bpMeasurements.isHeartRhythmDisturbance());
			contentValues.put("RestingIndicator", bpMeasurements.getRestIndicator());
			contentValues.put("CreatedDate", bpMeasurements.getCreatedDate());
			contentValues.put("UpdatedDate", bpMeasurements.getUpdatedDate());
			contentValues.put("Revision", bpMeasurements.getRevision());
			contentValues.put("DeletedDate", bpMeasurements.getDeletedDate());
			contentValues.put("IsDeleted", bpMeasurements.isIsDeleted());
			contentValues.put("MAD", bpMeasurements.getMAD());
			contentValues.put("Source", bpMeasurements.getSource());
			contentValues.put("GlobalTime", bpMeasurements.getGlobalTime());
			contentValues.put("UpdatedSource", bpMeasurements.getUpdatedSource());
			contentValues.put("IsNewRecord", bpMeasurements.isIsNewRecord());

			retVal = (int) db.insert("Measurements", null, contentValues);
		}

		DatabaseManager.getInstance().closeDatabase();

		return retVal;
	}

	/**
	 * Initializes and prepares glucose record
	 * @param inputDate
	 * @param postDays
	 * @return
	 */
	private GlucoseMeasurements getGlucoseMeasurementDetails(Date inputDate, int postDays) {

		GlucoseMeasurements glucoseMeasurements = new GlucoseMeasurements();
		// Unlike the other builders, the date here is formatted without a time part.
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
		String newMeasurementDate = dateFormat.format(inputDate);
		glucoseMeasurements.setMeasurementDate(newMeasurementDate);

		dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
		String newMeasurementTime = dateFormat.format(inputDate);
		glucoseMeasurements.setMeasurementTime(newMeasurementTime);
		glucoseMeasurements.setUserId(Constants.USER_ID);

		// Drawn from 20–649. Values above 630 are lowered by 100 into 531–549, so readings stay
		// within 20–630 mg/dL.
		int sugarLevelMgDL = (int) (Math.random() * (650 - 20) + 20);
		if(sugarLevelMgDL > 630)
			sugarLevelMgDL = sugarLevelMgDL - 100;
		glucoseMeasurements.setSugarLevelMgDL(sugarLevelMgDL);

		// mmol/L is mg/dL divided by 18.2, so 182 mg/dL gives 10.0.
		float sugarLevelMMOLL = (float) (sugarLevelMgDL / 18.2);
		glucoseMeasurements.setSugarLevelMMOLL(sugarLevelMMOLL);
		// (int)(random × 4) gives a marking of 0, 1, 2 or 3.
		glucoseMeasurements.setMarking((int) (Math.random() * (5 - 1) + 0));
		glucoseMeasurements.setComment("test");
		glucoseMeasurements.setIncludeInGraph(true);
		glucoseMeasurements.setIsAddedManually(true);
		glucoseMeasurements.setDeviceId(0);

		dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
		String createdDate = dateFormat.format(new Date());
		glucoseMeasurements.setCreatedDate(createdDate);

		SimpleDateFormat dateformate = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.getDefault());
		//Here set the pattern as UTC
		dateformate.setTimeZone(TimeZone.getTimeZone("UTC"));
		String globalTime = dateformate.format(new Date());
		glucoseMeasurements.setGlobalTime(globalTime);

		SimpleDateFormat simpleDateFormat;
		if(Constants.TIME_FORMAT.equals("24-hours"))
			simpleDateFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
		else
			simpleDateFormat = new SimpleDateFormat("hh:mm a", Locale.getDefault());

		// Starts at 3 so that a record still gets a setting if the lookup throws.
		int deviceClassId = 3;
		try {
			deviceClassId = getGlucoseDeviceClassDurationId(inputDate);
		}
		catch (Exception e) {
			e.printStackTrace();
		}

		glucoseMeasurements.setDeviceClassDurationSettingId(deviceClassId);
		glucoseMeasurements.setIsDeleted(false);
		glucoseMeasurements.setIsNewRecord(true);

		glucoseMeasurements.setSource(Constants.APP_TYPE_AND_VERSION + Constants.APP_DEVICE_ID + "GLM" + Utilities.getRecordNumber(lastRecordCounter++));

		glucoseMeasurements.setIsUpdatedManually(false);

		return glucoseMeasurements;
	}

	/**
	 * Check and returns device class id
	 * @param inputDate
	 * @return
	 */
	private int getGlucoseDeviceClassDurationId(Date inputDate) {
		// Hours 04–09 give 3, 10–15 give 4, 16–21 give 5, and 22–23 give 6. Hours 00–03 keep the
		// starting value 6, so 02:00 also maps to 6.
		int deviceClassId = 6;

		Calendar cal = Calendar.getInstance();
		cal.setTime(inputDate);

		if(cal.get(Calendar.HOUR_OF_DAY) >= 4 && cal.get(Calendar.HOUR_OF_DAY) <= 9)
			deviceClassId = 3;
		else if(cal.get(Calendar.HOUR_OF_DAY) >= 10 && cal.get(Calendar.HOUR_OF_DAY) <= 15)
			deviceClassId = 4;
		else if(cal.get(Calendar.HOUR_OF_DAY) >= 16 && cal.get(Calendar.HOUR_OF_DAY) <= 21)
			deviceClassId = 5;
		else if(cal.get(Calendar.HOUR_OF_DAY) >= 22)
			deviceClassId = 6;

		return deviceClassId;
	}

	/**
	 * Insert glucose records into database
	 * @param glucoseMeasurementsList
	 * @return
	 */
	private int insertGlucoseMeasurementDetails(ArrayList<GlucoseMeasurements> glucoseMeasurementsList) {

		// All 20440 glucose rows go through this single connection, which is closed after the
		// loop.
		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
		int retVal = 0;

		for(GlucoseMeasurements glucoseMeasurements : glucoseMeasurementsList) {

			ContentValues contentValues = new ContentValues();
			contentValues.put("UserId", glucoseMeasurements.getUserId());
			contentValues.put("MeasurementDate", glucoseMeasurements.getMeasurementDate());
			contentValues.put("MeasurementTime", glucoseMeasurements.getMeasurementTime());
			contentValues.put("SugarLevel_mgdl", glucoseMeasurements.getSugarLevelMgDL());
			contentValues.put("SugarLevel_mmol", glucoseMeasurements.getSugarLevelMMOLL());
			contentValues.put("Comment", glucoseMeasurements.getComment());
			contentValues.put("IncludeInGraph", glucoseMeasurements.isIncludeInGraph());
			contentValues.put("IsAddedManually", glucoseMeasurements.isIsAddedManually());
			contentValues.put("IsUpdatedManually", glucoseMeasurements.isIsUpdatedManually());
			contentValues.put("DeviceId", glucoseMeasurements.getDeviceId());
			contentValues.put("DeviceClassDurationSettingId", glucoseMeasurements.getDeviceClassDurationSettingId());
			contentValues.put("Marking", glucoseMeasurements.getMarking());
			contentValues.put("CreatedDate", glucoseMeasurements.getCreatedDate());
			contentValues.put("UpdatedDate", glucoseMeasurements.getUpdatedDate());
			contentValues.put("Revision", glucoseMeasurements.getRevision());
			contentValues.put("DeletedDate", glucoseMeasurements.getDeletedDate());
			contentValues.put("IsDeleted", glucoseMeasurements.isIsDeleted());
			contentValues.put("Source", glucoseMeasurements.getSource());
			contentValues.put("GlobalTime", glucoseMeasurements.getGlobalTime());
			contentValues.put("UpdatedSource", glucoseMeasurements.getUpdatedSource());
			contentValues.put("IsNewRecord", glucoseMeasurements.isIsNewRecord());

			retVal = (int) db.insert("GlucoseMeasurements", null, contentValues);
			// Each new row gets a history entry right away, keyed by the id the insert just
			// returned.
			glucoseDataHelper.manageHistory(retVal);
		}

		DatabaseManager.getInstance().closeDatabase();

		return retVal;
	}

	/**
	 * Insert weight records into database
	 * @param scaleMeasurementList
	 * @return
	 */
	private int insertScaleMeasurementDetails(ArrayList<ScaleMeasurement> scaleMeasurementList) {

		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
		int retVal = 0;

		//Running loop backward so that the data from beginning records to upcoming records can be inserted		
		for (int i=scaleMeasurementList.size()-1; i>=0; i--) {

			ScaleMeasurement scaleMeasurement = scaleMeasurementList.get(i);
			ContentValues contentValues = new ContentValues();
			contentValues.put("UserId", Constants.USER_ID);
			contentValues.put("MeasurementDate", scaleMeasurement.getMeasurementDate());
			contentValues.put("MeasurementTime", scaleMeasurement.getMeasurementTime());
			contentValues.put("WeightKg", scaleMeasurement.getWeightKg());
			contentValues.put("WeightPound", scaleMeasurement.getWeightPound());
			// Optional body values are written only when positive; a zero leaves that column out
			// of the row.
			if(scaleMeasurement.getBodyFatPct() > 0)
				contentValues.put("BodyFatPct", scaleMeasurement.getBodyFatPct());
			if(scaleMeasurement.getBodyFatPctUpper() > 0)
				contentValues.put("BodyFatPctUpper", scaleMeasurement.getBodyFatPctUpper());
			if(scaleMeasurement.getBodyFatPctLower() > 0)
				contentValues.put("BodyFatPctLower", scaleMeasurement.getBodyFatPctLower());
			if(scaleMeasurement.getWaterPct() > 0)
				contentValues.put("WaterPct", scaleMeasurement.getWaterPct());
			if(scaleMeasurement.getMusclePct() > 0)
				contentValues.put("MusclePct", scaleMeasurement.getMusclePct());
			if(scaleMeasurement.getMusclePctUpper() > 0)
				contentValues.put("MusclePctUpper", scaleMeasurement.getMusclePctUpper());
			if(scaleMeasurement.getMusclePctLower() > 0)
				contentValues.put("MusclePctLower", scaleMeasurement.getMusclePctLower());
			if(scaleMeasurement.getBoneMassKg() > 0)
				contentValues.put("BoneMassKg", scaleMeasurement.getBoneMassKg());
			if(scaleMeasurement.getBoneMassPound() > 0)
				contentValues.put("BoneMassPound", scaleMeasurement.getBoneMassPound());
			// BMI and BMR are always written, even when getBMI or getBMRKCal returned 0.
			contentValues.put("BMI", scaleMeasurement.getBMI());
			contentValues.put("BMRKCal", scaleMeasurement.getBMRKCal());
			contentValues.put("AMRKCal", scaleMeasurement.getAMRKCal());
			contentValues.put("ActivityGrade",scaleMeasurement.getActivityGrade());
			contentValues.put("Comment", scaleMeasurement.getComment());
			contentValues.put("IncludeInGraph", scaleMeasurement.getIncludeInGraph());
			contentValues.put("IsAddedManually", scaleMeasurement.getIsAddedManually());
			contentValues.put("IsUpdatedManually", scaleMeasurement.getIsUpdatedManually());
			contentValues.put("DeviceId", scaleMeasurement.getDeviceId());
			contentValues.put("CreatedDate", scaleMeasurement.getCreatedDate());
			contentValues.put("UpdatedDate", scaleMeasurement.getUpdatedDate());
			contentValues.put("DeletedDate", scaleMeasurement.getDeletedDate());
			contentValues.put("Revision", scaleMeasurement.getRevision());
			contentValues.put("IsDeleted", scaleMeasurement.getIsDeleted());
			contentValues.put("Impedance", scaleMeasurement.getImpedance());
			contentValues.put("Source", scaleMeasurement.getSource());
			contentValues.put("GlobalTime", scaleMeasurement.getGlobalTime());
			contentValues.put("UpdatedSource", scaleMeasurement.getUpdatedSource());
			contentValues.put("IsNewRecord", scaleMeasurement.getIsNewRecord());

			retVal = (int) db.insert("ScaleMeasurements", null, contentValues);
		}

		DatabaseManager.getInstance().closeDatabase();

		return retVal;
	}

	/**
	 * Function to insert an object of ASMeasurement in the ASMeasurements table.
	 * @param asMeasurement
	 * @return	Returns Last Inserted ID of ASMeasurement.
	 */
	public int insertASMeasurement(ASMeasurement asMeasurement) {

		long retVal = 0;

		try {

			// Parent Source strings take the next lastRecordCounter value, while the details use
			// their own ASD sequence.
			String source ="WE001" + Constants.APP_DEVICE_ID + "ASM" + Utilities.getRecordNumber(lastRecordCounter++);
			Date currentDate = new Date();
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
			String currentTime = dateFormat.format(currentDate);

			SimpleDateFormat dateformate = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
			//Here set the pattern as UTC
			dateformate.setTimeZone(TimeZone.getTimeZone("UTC"));
			// Here you get date as "yyyy-MM-dd'T'HH:mm:ss" format in  UTC time zone
			String globalTime = dateformate.format(currentDate);

			// Created and global times are stamped on the caller's object before the insert, so
			// the object still holds them after this call returns.
			asMeasurement.setGlobalTime(globalTime);
			asMeasurement.setCreatedDate(currentTime);
			asMeasurement.setSource(source);

			// The connection is opened only after the timestamps are built. The finally block
			// calls closeDatabase on every path.
			SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
			ContentValues contentValues = new ContentValues();
			contentValues.put("UserId", asMeasurement.getUserId());
			contentValues.put("MeasurementDate", asMeasurement.getMeasurementDate());
			contentValues.put("TotalDuration", asMeasurement.getTotalDuration());
			contentValues.put("TotalNormalDuration", asMeasurement.getTotalNormalDuration());
			contentValues.put("TotalIntensiveDuration", asMeasurement.getTotalIntensiveDuration());
			contentValues.put("TotalSteps", asMeasurement.getTotalSteps());
			contentValues.put("TotalStepsWalked", asMeasurement.getTotalStepsWalked());
			contentValues.put("TotalStepsRun", asMeasurement.getTotalStepsRun());
			contentValues.put("TotalDistanceKm", asMeasurement.getTotalDistanceKm());
			contentValues.put("TotalNormalDistanceKm", asMeasurement.getTotalNormalDistanceKm());
			contentValues.put("TotalIntensiveDistanceKm", asMeasurement.getTotalIntensiveDistanceKm());
			contentValues.put("TotalDistanceMiles", asMeasurement.getTotalDistanceMiles());
			contentValues.put("TotalNormalDistanceMiles", asMeasurement.getTotalNormalDistanceMiles());
			contentValues.put("TotalIntensiveDistanceMiles", asMeasurement.getTotalIntensiveDistanceMiles());
			contentValues.put("StrideWalkCm", asMeasurement.getStrideWalkCm());
			contentValues.put("StrideRunCm", asMeasurement.getStrideRunCm());
			contentValues.put("SmileLevel", asMeasurement.getSmileLevel());
			contentValues.put("DeviceId", asMeasurement.getDeviceId());
			contentValues.put("BMR", asMeasurement.getBMR());
			contentValues.put("Goal", asMeasurement.getGoal());
			contentValues.put("GoalUnit", asMeasurement.getGoalUnit());
			// A daily calorie value that is zero or less is left out of the row, so the column
			// takes its default.
			if(asMeasurement.getDailyCalConsumption() > 0)
				contentValues.put("DailyCalConsumption", asMeasurement.getDailyCalConsumption());
			contentValues.put("FatBurntGram", asMeasurement.getFatBurntGram());
			contentValues.put("FatBurntOunce", asMeasurement.getFatBurntOunce());
			contentValues.put("CreatedDate", asMeasurement.getCreatedDate());
			contentValues.put("Revision", asMeasurement.getRevision());
			contentValues.put("GlobalTime", asMeasurement.getGlobalTime());
			contentValues.put("Source", asMeasurement.getSource());
			contentValues.put("CalorieGoal", asMeasurement.getCalorieGoal());

			retVal = db.insert("ASMeasurements", null, contentValues);
		}
		catch (Exception e) {

			Log.e("Neeel", "insertASMeasurement : " + e);
		}
		finally{
			DatabaseManager.getInstance().closeDatabase();
		}

		// Returns the id from the insert, or 0 if an exception was caught before an id was
		// assigned.
		return (int) retVal;
	}
}
