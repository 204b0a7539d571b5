/*
 * Shows the activity-sensor overview card: today's steps, calories, target, achieved percentage,
 * active time, distance and a last-day figure. onCreateView binds the views, builds the number
 * formats and calls setInitialData. setInitialData reads the latest measurements on a background
 * thread, then on the UI thread chooses today's and yesterday's entries. It fills the views
 * through setDataOfToday, setDataOfYesterday or setDefaultData, then clears whatever is left with
 * resetLabels. The two measurement fields and the paired old/new DecimalFormat objects are shared
 * by all of these methods, and @Subscribe handlers redraw the card while the fragment is resumed.
 */
package com.cydezo.healthcoach.overview;

import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.obbetia.connect.healthmanager.core.events.UpdateActivitySensorGuageEvent;
import com.obbetia.connect.healthmanager.core.events.UpdateGuageHeaderEvent;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.core.util.Enumeration;
import com.obbetia.connect.healthmanager.core.util.Utilities;
import com.obbetia.connect.healthmanager.data.datahelper.ActivitySensorDataHelper;
import com.gardedex.connect.HealthForYou.R;
import com.gardedex.connect.HealthForYou.logger.Logger;
import com.gardedex.connect.HealthForYou.logger.LoggerFactory;
import com.dalnenor.bleapi.ASMeasurement;
import com.cydezo.util.BleApi;
import com.squareup.otto.Subscribe;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class ActivityFragment extends Fragment {

	/**
	 * Tag used for the Android Log calls in setDataOfToday and changeDecimalFormatForLabels.
	 */
	private final static String TAG = ActivityFragment.class.getSimpleName();
	/**
	 * Root view inflated in onCreateView; every TextView field below is looked up from it.
	 */
	private View activityFragment = null;
	private final Logger log = LoggerFactory.getLogger(ActivityFragment.class);

	private TextView tvOverviewLabel = null;
	private TextView tvOverviewValue = null;
	private TextView tvOverviewUnit = null;

	private TextView tvCalorieLabel = null;
	private TextView tvCalorieValue = null;
	private TextView tvCalorieUnit = null;

	private TextView tvTargetLabel = null;
	private TextView tvTargetValue = null;
	private TextView tvTargetUnit = null;

	private TextView tvAchievedLabel = null;
	private TextView tvAchievedValue = null;

	private TextView tvTimeLabel = null;
	private TextView tvTimeValue = null;
	private TextView tvTimeUnit = null;

	private TextView tvDistanceLabel = null;
	private TextView tvDistanceValue = null;
	private TextView tvDistanceUnit = null;

	private TextView tvLastDayLabel = null;
	private TextView tvLastDayValue = null;
	private TextView tvLastDayUnit = null;

	private Typeface mDigitalTypeFace = null;
	private ActivitySensorDataHelper activitySensorDataHelper = null;
	/**
	 * Result of the latest background query, written in doInBackground and read in onPostExecute;
	 * null and size-2 results are handled as separate cases.
	 */
	private ArrayList<ASMeasurement> mActivitySensorSettingsList = null;
	/**
	 * Entry for the current day; also drives the target fields in setDefaultData, and is cleared
	 * on onStop and when today's fields are reset.
	 */
	private ASMeasurement mAsMeasurementToday = null;
	/**
	 * Entry for the previous day, shown in the last-day field; cleared on onStop and when only
	 * yesterday is reset.
	 */
	private ASMeasurement mAsMeasurementYesterday = null;
	/**
	 * The "new" symbols and formats follow the current default locale, while the "old" ones keep
	 * the previous locale so displayed text can be parsed back after a language change.
	 */
	private DecimalFormatSymbols newSymbols = null;
	private DecimalFormat newDecimalFormat = null;
	private DecimalFormatSymbols oldSymbols = null;
	private DecimalFormat oldDecimalFormat = null;
	private DecimalFormatSymbols newSymbolsForKm = null;
	private DecimalFormat newDecimalFormatForKm = null;
	private DecimalFormatSymbols oldSymbolsForKm = null;
	private DecimalFormat oldDecimalFormatForKm = null;
	/**
	 * Last achieved percentage, set by calculateAchieved and zeroed by resetLabels; exposed
	 * through getAchieved.
	 */
	private int achieved = 0;

	public ActivityFragment() {
	}

	/**
	 * Portrait orientation is forced on the host activity, and every value view gets the font
	 * loaded from fonts/digital-7.ttf. The data helper and formats are created before
	 * setInitialData, because its background task and callbacks use both.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		activityFragment = inflater.inflate(R.layout.fragment_activity,
				container, false);
		this.getActivity().setRequestedOrientation(
				ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		tvOverviewLabel = (TextView) activityFragment
				.findViewById(R.id.tvActivityModuleName);
		tvOverviewValue = (TextView) activityFragment
				.findViewById(R.id.tvOverviewValueActivity);
		tvOverviewUnit = (TextView) activityFragment
				.findViewById(R.id.tvOverviewUnitActivity);

		tvCalorieLabel = (TextView) activityFragment
				.findViewById(R.id.tvCalorieTextActivity);
		tvCalorieValue = (TextView) activityFragment
				.findViewById(R.id.tvCalorieValueActivity);
		tvCalorieUnit = (TextView) activityFragment
				.findViewById(R.id.tvCalorieUnitActivity);

		tvTargetLabel = (TextView) activityFragment
				.findViewById(R.id.tvTargetTextActivity);
		tvTargetValue = (TextView) activityFragment
				.findViewById(R.id.tvTargetValueActivity);
		tvTargetUnit = (TextView) activityFragment
				.findViewById(R.id.tvTargetUnitActivity);

		tvAchievedLabel = (TextView) activityFragment
				.findViewById(R.id.tvAchievedTextActivity);
		tvAchievedValue = (TextView) activityFragment
				.findViewById(R.id.tvAchievedValueActivity);

		tvTimeLabel = (TextView) activityFragment
				.findViewById(R.id.tvActivityTimeTextActivity);
		tvTimeValue = (TextView) activityFragment
				.findViewById(R.id.tvActivityTimeValueActivity);
		tvTimeUnit = (TextView) activityFragment
				.findViewById(R.id.tvActivityTimeUnitActivity);

		tvDistanceLabel = (TextView) activityFragment
				.findViewById(R.id.tvDistanceTextActivity);
		tvDistanceValue = (TextView) activityFragment
				.findViewById(R.id.tvDistanceValueActivity);
		tvDistanceUnit = (TextView) activityFragment
				.findViewById(R.id.tvDistanceUnitActivity);

		tvLastDayLabel = (TextView) activityFragment
				.findViewById(R.id.tvLastDayTextActivity);
		tvLastDayValue = (TextView) activityFragment
				.findViewById(R.id.tvLastDayValueActivity);
		tvLastDayUnit = (TextView) activityFragment
				.findViewById(R.id.tvLastDayUnitActivity);

		mDigitalTypeFace = Typeface.createFromAsset(getActivity().getAssets(),
				"fonts/digital-7.ttf");
		tvOverviewValue.setTypeface(mDigitalTypeFace);
		tvCalorieValue.setTypeface(mDigitalTypeFace);
		tvTargetValue.setTypeface(mDigitalTypeFace);
		tvAchievedValue.setTypeface(mDigitalTypeFace);
		tvTimeValue.setTypeface(mDigitalTypeFace);
		tvDistanceValue.setTypeface(mDigitalTypeFace);
		tvLastDayValue.setTypeface(mDigitalTypeFace);

		activitySensorDataHelper = new ActivitySensorDataHelper(getActivity());
		initDecimalFormat(true);
		setInitialData();
		return activityFragment;
	}

	/*
	 * Initialize Decimal Format based on device language and country
	 */
	private void initDecimalFormat(boolean isInitialization) {

		// On the first call, old and new formats are built from the same locale, so a later
		// parse-and-reformat leaves text unchanged. The grouped pattern "#,##0" turns 12345 into
		// "12,345" in an English locale and "12.345" in a German one.
		if (isInitialization) {
			newSymbols = new DecimalFormatSymbols(Locale.getDefault());
			newSymbolsForKm = new DecimalFormatSymbols(Locale.getDefault());
			newDecimalFormat = new DecimalFormat("#,##0");
			newDecimalFormat.setDecimalFormatSymbols(newSymbols);
			oldSymbols = new DecimalFormatSymbols(Locale.getDefault());
			oldDecimalFormat = new DecimalFormat("#,##0");
			oldDecimalFormat.setDecimalFormatSymbols(oldSymbols);
			newDecimalFormatForKm = new DecimalFormat("#,##0.00");
			newDecimalFormatForKm.setDecimalFormatSymbols(newSymbols);
			// Distance shows one or two fraction digits and truncates toward negative infinity.
			// For example, 3.456 becomes "3.45" and 3.0 becomes "3.0".
			newDecimalFormatForKm.setMaximumFractionDigits(2);
			newDecimalFormatForKm.setMinimumFractionDigits(1);
			newDecimalFormatForKm.setRoundingMode(RoundingMode.FLOOR);
			oldSymbolsForKm = new DecimalFormatSymbols(Locale.getDefault());
			oldDecimalFormatForKm = new DecimalFormat("#,##0.00");
			oldDecimalFormatForKm.setDecimalFormatSymbols(oldSymbolsForKm);
			oldDecimalFormatForKm.setMaximumFractionDigits(2);
			oldDecimalFormatForKm.setMinimumFractionDigits(1);
			oldDecimalFormatForKm.setRoundingMode(RoundingMode.FLOOR);
		} else {
			// On later calls the current formats become "old" before fresh ones are built from
			// Locale.getDefault(). This order is what lets changeDecimalFormatForLabels parse text
			// written in the previous locale. Calling this twice without a locale change leaves
			// old and new equivalent.
			oldSymbols = newSymbols;
			oldDecimalFormat = newDecimalFormat;
			oldSymbolsForKm = newSymbolsForKm;
			oldDecimalFormatForKm = newDecimalFormatForKm;
			newSymbols = new DecimalFormatSymbols(Locale.getDefault());
			newSymbolsForKm = new DecimalFormatSymbols(Locale.getDefault());
			newDecimalFormat = new DecimalFormat("#,##0");
			newDecimalFormat.setDecimalFormatSymbols(newSymbols);
			newDecimalFormatForKm = new DecimalFormat("#,##0.00");
			newDecimalFormatForKm.setDecimalFormatSymbols(newSymbolsForKm);
			newDecimalFormatForKm.setMaximumFractionDigits(2);
			newDecimalFormatForKm.setMinimumFractionDigits(1);
			newDecimalFormatForKm.setRoundingMode(RoundingMode.FLOOR);
		}
	}

	/*
	 * Used to set initial data for activity sensor module from DB
	 */
	public void setInitialData() {

		// The query runs on the shared thread-pool executor, and onPostExecute runs on the UI
		// thread, so every view update happens there.
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				mActivitySensorSettingsList = activitySensorDataHelper
						.selectLastASMeasurementsForOverviewByUserId(
								Constants.USER_ID);
				return null;
			}

			// Isresetyesterday starts true, so yesterday's field is cleared unless a branch fills
			// it. A null result and an unexpected list size both fall back to the user's settings
			// through setDefaultData.
			@Override
			protected void onPostExecute(Void result) {

				boolean isResetYesterday = true;
				boolean isResetToday = false;

				if (mActivitySensorSettingsList == null) {
					OverviewScreen.fillArcActivity(0);
					setDefaultData();
					isResetToday = true;
				} else if (mActivitySensorSettingsList.size() == 2) {
					mAsMeasurementYesterday = mActivitySensorSettingsList
							.get(1);
					mAsMeasurementToday = mActivitySensorSettingsList.get(0);
					if (mAsMeasurementYesterday != null) {
						setDataOfYesterday();
					}

					setDataOfToday();
					isResetYesterday = false;
				} else if (mActivitySensorSettingsList.size() == 1) {
					// With one row, its date prefix (first 10 characters, yyyy-MM-dd) is compared
					// with today's date. For example, "2020-05-01 08:00:00" matches only on that
					// day; otherwise the row is shown as yesterday's and today's fields are
					// blanked.
					SimpleDateFormat dateHelperFormatter = new SimpleDateFormat(
							"yyyy-MM-dd", Locale.getDefault());
					Date currentDate = new Date();
					if (mActivitySensorSettingsList.get(0).getMeasurementDate()
							.subSequence(0, 10).equals(dateHelperFormatter
									.format(currentDate))) {
						mAsMeasurementToday = mActivitySensorSettingsList
								.get(0);
						setDataOfToday();
					} else {
						OverviewScreen.fillArcActivity(0);
						setDefaultData();
						mAsMeasurementYesterday = mActivitySensorSettingsList
								.get(0);
						setDataOfYesterday();
						isResetYesterday = false;
						isResetToday = true;
					}
				} else {
					setDefaultData();
					isResetToday = true;
				}

				// Resetlabels uses else-if, so when both flags are true only today's fields are
				// cleared.
				resetLabels(isResetYesterday, isResetToday);
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/*
	 * * set Data of Yesterday from our object activitySensorMeasurement
	 */
	private void setDataOfYesterday() {

		// Non-positive step totals stay at 0 and are shown as "-". For example, 8500 steps shows
		// as "8,500" in an English locale.
		float number = 0;

		if (mAsMeasurementYesterday.getTotalSteps() > 0) {
			number = mAsMeasurementYesterday.getTotalSteps();
		}

		String valueToAssign = "-";
		if (number > 0) {
			valueToAssign = newDecimalFormat.format(number);
		}

		tvLastDayValue.setText(valueToAssign);
	}

	/*
	 * * set Data of Today from our object activitySensorMeasurement
	 */
	private void setDataOfToday() {

		int totalSteps = mAsMeasurementToday.getTotalSteps();
		float totalDistanceKm = 0;

		// The target comes from the measurement's own goal; when that is 0 or less, the goal from
		// Constants.currentUserActivitySensorSettings is used. If the goal unit matches neither
		// Steps nor Calories, the target fields are left as they were.
		if (mAsMeasurementToday.getGoalUnit() == Enumeration.GoalUnit.Steps
				.getValue()) {
			if (mAsMeasurementToday.getGoal() > 0) {
				tvTargetValue.setText(newDecimalFormat
						.format(mAsMeasurementToday.getGoal()));
			} else {
				tvTargetValue.setText(newDecimalFormat
						.format(Constants.currentUserActivitySensorSettings
								.getGoalSteps()));
			}
			tvTargetUnit.setText(com.obbetia.connect.healthmanager.core.R.string.lbl_Steps);
		} else if (mAsMeasurementToday.getGoalUnit() == Enumeration.GoalUnit.Calories
				.getValue()) {
			if (mAsMeasurementToday.getCalorieGoal() > 0) {
				tvTargetValue.setText(newDecimalFormat
						.format(mAsMeasurementToday.getCalorieGoal()));
			} else {
				tvTargetValue
						.setText(newDecimalFormat
								.format(Constants.currentUserActivitySensorSettings
										.getCalorieGoal()));
			}
			tvTargetUnit.setText(com.obbetia.connect.healthmanager.core.R.string.lbl_Calories);
		}

		// set Overview Value
		String overViewValue = "-";
		if (totalSteps > 0) {
			overViewValue = newDecimalFormat.format(totalSteps);
		}

		tvOverviewValue.setText(overViewValue);

		// set Calorie Value
		totalDistanceKm = (float) mAsMeasurementToday.getDailyCalConsumption();
		String calorieValueToAssign = "-";
		if (totalDistanceKm > 0) {
			calorieValueToAssign = newDecimalFormat.format(totalDistanceKm);
		}
		tvCalorieValue.setText(calorieValueToAssign);

		// set achieved value
		achieved = calculateAchieved();
		// A result of 0 shows "-" when the goal is in calories or the step goal is 0; otherwise a
		// real 0% is shown as "0".
		if (achieved == 0) {
			if ((mAsMeasurementToday.getGoalUnit() == Enumeration.GoalUnit.Calories
					.getValue()) || (mAsMeasurementToday.getGoal() == 0)) {
				tvAchievedValue.setText("-");
			} else {
				tvAchievedValue.setText(newDecimalFormat.format(achieved));
			}
		} else {
			tvAchievedValue.setText(newDecimalFormat.format(achieved));
		}
		// The arc on OverviewScreen receives the same integer percentage as the text field.
		OverviewScreen.fillArcActivity(achieved);

		// set Total Duration Value
		if (mAsMeasurementToday.getTotalDuration() > 0) {
			// The stored duration is divided by 60 before being passed to convertMinutesIntoTime.
			tvTimeValue.setText(Utilities
					.convertMinutesIntoTime(
							mAsMeasurementToday.getTotalDuration() / 60, false));
		} else {
			tvTimeValue.setText("-");
		}

		// set Distance Value
		if (Constants.METRIC_FORMAT.equals(Constants.METRIC)) {
			totalDistanceKm = (float) mAsMeasurementToday.getTotalDistanceKm();
			tvDistanceUnit.setText(com.obbetia.connect.healthmanager.core.R.string.lbl_Route_km);
		} else if (Constants.METRIC_FORMAT.equals(Constants.IMPERIAL)) {
			totalDistanceKm = (float) mAsMeasurementToday
					.getTotalDistanceMiles();
			tvDistanceUnit.setText(com.obbetia.connect.healthmanager.core.R.string.lbl_Route_mile);
		}

		String distanceValueToAssign = "-";
		if (totalDistanceKm > 0) {
			distanceValueToAssign = newDecimalFormatForKm
					.format(totalDistanceKm);
		}
		tvDistanceValue.setText(distanceValueToAssign);

		// Set Date & Time at last GuageChart
		OverviewScreen.tvMeasurementTime.setVisibility(TextView.INVISIBLE);
		// The measurement date is parsed as "yyyy-MM-dd HH:mm:ss" and redisplayed in
		// Constants.DATE_FORMAT. It is only made visible while OverviewScreen.getCurrentScreen()
		// returns 0.
		SimpleDateFormat dateParser = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss", Locale.getDefault());
		try {
			Date weightMeasurementDate = dateParser
					.parse(mAsMeasurementToday.getMeasurementDate());
			// Assign Data to Date TextView
			SimpleDateFormat sdfTextViewDate = new SimpleDateFormat(
					Constants.DATE_FORMAT, Locale.getDefault());
			OverviewScreen.tvMeasurementDateWeight
					.setText(sdfTextViewDate.format(weightMeasurementDate));

			if (OverviewScreen.getCurrentScreen() == 0) {
				OverviewScreen.tvMeasurementDateWeight
						.setVisibility(TextView.VISIBLE);
			}

		} catch (ParseException ex) {
			// On a parse failure the date label keeps its previous text.
			Log.e(TAG, "setDataOfToday()", ex);
		}
	}

	/*
	 * set Default data which comes from user settings of Activity Sensor
	 */
	private void setDefaultData() {

		// Without today's entry, the target falls back entirely to the stored user settings, using
		// their goal unit.
		if (mAsMeasurementToday != null) {
			if (mAsMeasurementToday.getGoalUnit() == Enumeration.GoalUnit.Steps
					.getValue()) {
				if (mAsMeasurementToday.getGoal() > 0) {
					tvTargetValue.setText(newDecimalFormat
							.format(mAsMeasurementToday.getGoal()));
				} else {
					tvTargetValue.setText(newDecimalFormat
							.format(Constants.currentUserActivitySensorSettings
									.getGoalSteps()));
				}
				tvTargetUnit.setText(com.obbetia.connect.healthmanager.core.R.string.lbl_Steps);
			} else if (mAsMeasurementToday.getGoalUnit() == Enumeration.GoalUnit.Calories
					.getValue()) {
				if (mAsMeasurementToday.getCalorieGoal() > 0) {
					tvTargetValue.setText(newDecimalFormat
							.format(mAsMeasurementToday.getCalorieGoal()));
				} else {
					tvTargetValue
							.setText(newDecimalFormat
									.format(Constants.currentUserActivitySensorSettings
											.getCalorieGoal()));
				}
				tvTargetUnit.setText(com.obbetia.connect.healthmanager.core.R.string.lbl_Calories);
			}
		} else {
			if (Constants.currentUserActivitySensorSettings.getGoalUnit() == Enumeration.GoalUnit.Steps
					.getValue()) {
				tvTargetValue
						.setText(newDecimalFormat
								.format(Constants.currentUserActivitySensorSettings
										.getGoalSteps()));
				tvTargetUnit.setText(com.obbetia.connect.healthmanager.core.R.string.lbl_Steps);
			} else if (Constants.currentUserActivitySensorSettings
					.getGoalUnit() == Enumeration.GoalUnit.Calories.getValue()) {
				tvTargetValue
						.setText(newDecimalFormat
								.format(Constants.currentUserActivitySensorSettings
										.getCalorieGoal()));
				tvTargetUnit.setText(com.obbetia.connect.healthmanager.core.R.string.lbl_Calories);
			}
		}

		// The last-day field here shows yesterday's goal (steps or calories), or "-" when it is
		// missing or not positive.
		if (mAsMeasurementYesterday != null) {
			if (mAsMeasurementYesterday.getGoalUnit() == Enumeration.GoalUnit.Steps
					.getValue()) {
				if (mAsMeasurementYesterday.getGoal() > 0) {
					tvLastDayValue.setText(newDecimalFormat
							.format(mAsMeasurementYesterday.getGoal()));
				} else {
					tvLastDayValue.setText("-");
				}
			} else if (mAsMeasurementYesterday.getGoalUnit() == Enumeration.GoalUnit.Calories
					.getValue()) {
				if (mAsMeasurementYesterday.getCalorieGoal() > 0) {
					tvLastDayValue.setText(newDecimalFormat
							.format(mAsMeasurementYesterday.getCalorieGoal()));
				} else {
					tvLastDayValue.setText("-");
				}
			}
		} else {
			tvLastDayValue.setText("-");
		}

		if (Constants.METRIC_FORMAT.equals(Constants.METRIC)) {
			tvDistanceUnit.setText(com.obbetia.connect.healthmanager.core.R.string.lbl_Route_km);
		} else if (Constants.METRIC_FORMAT.equals(Constants.IMPERIAL)) {
			tvDistanceUnit.setText(com.obbetia.connect.healthmanager.core.R.string.lbl_Route_mile);
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		if (getActivity() != null) {
			initDecimalFormat(false);
			if (Constants.UPDATE_ACTIVITY_GUAGE) {
				Constants.UPDATE_ACTIVITY_GUAGE = false;
			}
			if (Constants.isActivitySensorTargetUpdate) {
				Constants.isActivitySensorTargetUpdate = false;
			}

			if (Constants.IS_LANGUAGE) {
				changeDecimalFormatForLabels();
				changeLanguageForLabels();
			}

			if (activitySensorDataHelper == null) {
				activitySensorDataHelper = new ActivitySensorDataHelper(
						getActivity());
			}

		}
		BleApi.getNotificationInstance().register(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		BleApi.getNotificationInstance().unregister(this);
	}

	/**
	 * Dropping both entries means a later setDefaultData before the next load uses the user
	 * settings instead of stale measurements.
	 */
	@Override
	public void onStop() {
		super.onStop();
		mAsMeasurementYesterday = null;
		mAsMeasurementToday = null;
	}

	/*
	 * Subscribe method used to update the gauge at runtime
	 */
	@Subscribe
	public void onUpdateGauge(UpdateActivitySensorGuageEvent updateGaugeEvent) {
		getActivity().runOnUiThread(new Runnable() {
			// Bus events are moved onto the UI thread because the handler touches views. The
			// formats are refreshed before the card is reloaded from the database.
			@Override
			public void run() {
				initDecimalFormat(false);
				setInitialData();
				Constants.UPDATE_ACTIVITY_GUAGE = false;
			}
		});
	}

	/*
	 * use to set new language for each label on fragment
	 */
	@Subscribe
	public void onUpdateGaugeHeader(UpdateGuageHeaderEvent headerEvent) {
		getActivity().runOnUiThread(new Runnable() {
			// The formats are refreshed first because changeLanguageForLabels calls
			// setDefaultData, which formats with newDecimalFormat.
			@Override
			public void run() {
				initDecimalFormat(false);
				changeLanguageForLabels();
			}
		});
	}

	/*
	 * set "-" on today's value labels, or else on yesterday's value label
	 */
	private void resetLabels(boolean isResetYesterday, boolean isResetToday) {
		// Today's branch also hides the date and time labels on OverviewScreen and zeroes the
		// achieved percentage.
		if (isResetToday) {
			mAsMeasurementToday = null;
			tvOverviewValue.setText("-");
			tvCalorieValue.setText("-");
			tvAchievedValue.setText("-");
			tvTimeValue.setText("-");
			tvDistanceValue.setText("-");
			OverviewScreen.tvMeasurementDateWeight.setText("");
			OverviewScreen.tvMeasurementDateWeight
					.setVisibility(TextView.INVISIBLE);
			OverviewScreen.tvMeasurementTime.setText("");
			OverviewScreen.tvMeasurementTime.setVisibility(TextView.INVISIBLE);
			achieved = 0;
		} else if (isResetYesterday) {
			mAsMeasurementYesterday = null;
			tvLastDayValue.setText("-");
		}

	}

	/*
	 * use to change labels on each fragment according to language
	 */
	private void changeLanguageForLabels() {
		tvOverviewLabel.setText(com.obbetia.connect.healthmanager.core.R.string.Btn_Activity);
		// Setdefaultdata rewrites the target, last-day value and distance unit, so their numbers
		// come out in the new locale.
		setDefaultData();
		tvOverviewUnit.setText(com.obbetia.connect.healthmanager.core.R.string.lbl_Steps);
		tvCalorieLabel.setText(com.obbetia.connect.healthmanager.core.R.string.lbl_Calories);
		tvCalorieUnit.setText(com.obbetia.connect.healthmanager.core.R.string.kcal);
		tvTargetLabel.setText(com.obbetia.connect.healthmanager.core.R.string.lbl_Target);
		tvAchievedLabel.setText(R.string.lbl_achieved);
		tvTimeLabel.setText(com.obbetia.connect.healthmanager.core.R.string.lbl_ActivityTime);
		tvTimeUnit.setText(com.obbetia.connect.healthmanager.core.R.string.lbl_Time);
		tvDistanceLabel.setText(com.obbetia.connect.healthmanager.core.R.string.lbl_Route);
		tvLastDayLabel.setText(com.obbetia.connect.healthmanager.core.R.string.lbl_LastDay);
		tvLastDayUnit.setText(com.obbetia.connect.healthmanager.core.R.string.lbl_Steps);
	}

	/*
	 * use to change decimal format for each values on fragment according to
	 * language
	 */
	private void changeDecimalFormatForLabels() {
		// Each numeric field is parsed with the previous locale's format and reformatted with the
		// new one; for example, "12.345" (German) becomes "12,345" (English). Fields showing "-"
		// are skipped, and the active-time field is not touched. A ParseException stops conversion
		// of the fields after the one that failed.
		String value = "-";
		try {
			value = tvOverviewValue.getText().toString();
			if (!"-".equals(value)) {
				tvOverviewValue
						.setText(newDecimalFormat.format(oldDecimalFormat
								.parse(value)));
			}

			value = tvCalorieValue.getText().toString();
			if (!"-".equals(value)) {
				tvCalorieValue.setText(newDecimalFormat
						.format(oldDecimalFormat.parse(value)));
			}

			value = tvTargetValue.getText().toString();
			if (!"-".equals(value)) {
				tvTargetValue.setText(newDecimalFormat
						.format(oldDecimalFormat.parse(value)));
			}

			value = tvAchievedValue.getText().toString();
			if (!"-".equals(value)) {
				tvAchievedValue.setText(newDecimalFormat
						.format(oldDecimalFormat.parse(value)));
			}

			value = tvDistanceValue.getText().toString();

			if (!"-".equals(value)) {
				tvDistanceValue.setText(newDecimalFormatForKm
						.format(oldDecimalFormatForKm.parse(value)));
			}
			value = tvLastDayValue.getText().toString();

			if (!"-".equals(value)) {
				tvLastDayValue.setText(newDecimalFormat
						.format(oldDecimalFormat.parse(value)));
			}
		} catch (ParseException e) {
			Log.e(TAG, "changeDecimalFormatForLabels() - " + e);
			log.error(TAG, "changeDecimalFormatForLabels() - " + e);
		}
	}

	/*
	 * returns the last calculated achieved percentage
	 */
	public int getAchieved() {
		// Returns 0 after resetLabels clears today's data.
		return achieved;
	}

	/*
	 * use to to calculate achieved percentage
	 */
	private int calculateAchieved() {
		// A goal that is 0 or less gives 0, which avoids division by zero. Steps use integer
		// arithmetic: 4500 steps against 6000 gives 450000 / 6000 = 75. Calories use floating
		// point truncated to int: 350.0 * 100 / 500 gives 70. The result is also stored in the
		// achieved field.
		int AchievedValue = 0;
		if (mAsMeasurementToday.getGoalUnit() == Enumeration.GoalUnit.Steps
				.getValue()) {
			if (mAsMeasurementToday.getGoal() > 0) {
				AchievedValue = (mAsMeasurementToday.getTotalSteps() * 100 / mAsMeasurementToday
						.getGoal());
			}

		} else if (mAsMeasurementToday.getGoalUnit() == Enumeration.GoalUnit.Calories
				.getValue()) {
			if (mAsMeasurementToday.getCalorieGoal() > 0) {
				AchievedValue = (int) ((mAsMeasurementToday
						.getDailyCalConsumption() * 100.00) / (mAsMeasurementToday
						.getCalorieGoal()));
			}
		}
		achieved = AchievedValue;
		return AchievedValue;
	}
}
