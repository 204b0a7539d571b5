/*
 * Runs a settings screen where the user picks a daily activity goal, as steps or as calories, and
 * a nightly sleep goal using number-picker dialogs. onCreate calls setInitialData, which builds
 * the picker label arrays and copies the current goals from the shared
 * Constants.currentUserActivitySensorSettings into working string fields. Tapping the activity
 * field opens a three-picker dialog in which a unit picker decides which value picker is visible,
 * and the change listeners write into the working fields as the wheels turn. Tapping the sleep
 * field opens an hour and minute dialog. Nothing is saved until finish, which, only after a Set
 * button was pressed, copies the working fields into the shared settings and persists them through
 * SettingsDataHelper together with the weight and water settings.
 */
package com.cydezo.healthcoach.settings;

import android.app.Dialog;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.NumberPicker;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.core.util.Enumeration;
import com.obbetia.connect.healthmanager.core.util.Utilities;
import com.obbetia.connect.healthmanager.data.datahelper.SettingsDataHelper;
import com.gardedex.connect.HealthForYou.R;
import com.gardedex.connect.HealthForYou.logger.Logger;
import com.gardedex.connect.HealthForYou.logger.LoggerFactory;
import com.cydezo.util.BaseActivity;

import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class TargetSettingScreen extends BaseActivity implements View.OnClickListener {
	private int from = 0;
	private String TAG = TargetSettingScreen.class.getSimpleName();
	private EditText etTargetStep = null;
	private EditText etTargetSleep = null;
	/**
	 * Sleep goal hours run from 5 to 14 in steps of 1, and minutes from 0 to 50 in steps of 10;
	 * getRangeArray turns these into 10 hour labels and 6 minute labels, and a value maps to a
	 * picker index as (value - min) / increment.
	 */
	private static final int TARGET_SLEEP_HOUR_MIN_VALUE = 5;
	private static final int TARGET_SLEEP_HOUR_MAX_VALUE = 14;
	private static final int TARGET_SLEEP_HOUR_INCREEMENT_VALUE = 1;

	private static final int TARGET_SLEEP_MINUTE_MIN_VALUE = 0;
	private static final int TARGET_SLEEP_MINUTE_MAX_VALUE = 50;
	private static final int TARGET_SLEEP_MINUTE_INCREEMENT_VALUE = 10;

	/**
	 * Step goal choices: (20000 - 1000) / 1000 + 1 = 20 labels, from 1000 to 20000.
	 */
	private static final int TARGET_STEP_MIN_VALUE = 1000;
	private static final int TARGET_STEP_MAX_VALUE = 20000;
	private static final int TARGET_STEP_INCREEMENT_VALUE = 1000;

	/**
	 * Calorie goal choices: 9000 / 100 + 1 = 91 labels, from 0 to 9000; because the index is found
	 * by integer division, a stored goal of 1550 opens on the "1500" label.
	 */
	private static final int TARGET_CALORIE_MAX_VALUE = 9000;
	private static final int TARGET_CALORIE_MIN_VALUE = 0;
	private static final int TARGET_CALORIE_INCREEMENT_VALUE = 100;

	/**
	 * Label arrays filled once by setInitialData; each picker's integer value is an index into one
	 * of them, so Set reads the chosen goal back as array[picker.getValue()].
	 */
	private String[] targetSleepMinuteDisplayValues = null;
	private String[] targetSleepHourDisplayValues = null;
	private String[] targetStepsDisplayValues = null;
	private String[] targetCalorieDisplayValues = null;
	/**
	 * Unit picker labels: index 0 is steps and index 1 is calories, which matches counter - 1.
	 */
	private String[] stepsUnit = null;
	/**
	 * Working copies of the goals, seeded from the shared settings and changed by the dialogs;
	 * updateASSettings parses them back on finish, and the sleep dialog reads the sleep value as
	 * HH:mm.
	 */
	private String mTargetSleepValue = "";
	private String mTargetStepValue = "";
	private String mTargetCalorieValue = "";
	private String separator = "";
	private SettingsDataHelper settingsDataHelper = null;
	/**
	 * Set to true by every Set button; finish saves only when it is true.
	 */
	private boolean isValueChange = false;
	private Logger log = null;

	private NumberPicker stepsNumberPicker = null;
	private NumberPicker calorieNumberPicker = null;
	private NumberPicker textNumberPicker = null;
	private NumberPicker numberPicker = null;
	private NumberPicker decimalPicker = null;
	/**
	 * 1 when the activity goal is in steps and 2 when it is in calories; it starts as the stored
	 * goal unit plus one, and the unit picker changes it as the wheel moves.
	 */
	private int counter = 0;
	private Dialog dialog = null;

	private DecimalFormatSymbols decimalFormatSymbols = new DecimalFormatSymbols(Locale.getDefault());

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_sensor_target_settings);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		final ActionBar actionBar = getSupportActionBar();
		actionBar.setTitle("");
		actionBar.setDisplayShowHomeEnabled(false);
		settingsDataHelper = new SettingsDataHelper(getApplicationContext());
		separator = getResources().getString(R.string.separator);
		// The decimal separator comes from the first character of the separator string resource,
		// not from the default locale.
		decimalFormatSymbols.setDecimalSeparator(separator.charAt(0));


		log = LoggerFactory.getLogger(TargetSettingScreen.class);
		stepsUnit = new String[] {
				getResources().getString(com.obbetia.connect.healthmanager.core.R.string.TargetSettings_Picker_Steps),
				getResources().getString(com.obbetia.connect.healthmanager.core.R.string.ActivityDataList_Calories) };


		etTargetStep = (EditText) findViewById(R.id.etTargetActivity);
		etTargetSleep = (EditText) findViewById(R.id.etTargetSleep);

		etTargetStep.setOnClickListener(this);
		etTargetSleep.setOnClickListener(this);
		// Must run after the two fields are bound, because it writes the current goals into them.
		setInitialData();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.etTargetActivity:
				showTargetStepDialog(TARGET_STEP_MIN_VALUE, TARGET_STEP_MAX_VALUE, etTargetStep);
				break;

			case R.id.etTargetSleep:
				showTargetSleepDialog(etTargetSleep);
				break;
		}
	}

	private void showWeightDialog() {
		if (Constants.METRIC_FORMAT.equals(Constants.METRIC)) {
			String userweight = String.valueOf(Math.round(userWeight));
			if (userweight.length() == 0) {
			} else {
				if (userweight.contains(".")) {
					Integer.parseInt(userweight.substring(0, userweight.indexOf(".")));
				} else {
					if (userweight.contains(",")) {
						Integer.parseInt(userweight.substring(0, userweight.indexOf(",")));
					} else {
						Integer.parseInt(userweight);
					}
				}
			}
		} else {
			String userweight = String.valueOf(Math.round(userWeight));
			if (userweight.length() == 0) {
			} else {
				if (userweight.contains(".")) {
					Integer.parseInt(userweight.substring(0, userweight.indexOf(".")));
				} else if (userweight.contains(",")) {
					Integer.parseInt(userweight.substring(0, userweight.indexOf(",")));
				} else {
					Integer.parseInt(userweight);
				}
			}
		}

	}

	/**
	 * Last whole number picked in the weight dialog: pounds when METRIC_FORMAT is imperial,
	 * kilograms otherwise.
	 */
	private float userWeight = 0;
	/**
	 * Targets rounded to one decimal by updateWeightSettings before the second rounding to whole
	 * numbers.
	 */
	private float userWeightlb = 0;
	private float userWeightkg = 0;

	/**
	 * Shows one number picker from min to max that starts at value. Set writes the weight in both
	 * units, the BMR and the per-step calorie figure into the shared activity settings, and labels
	 * edTxt with the rounded weight and its unit.
	 */
	public void showDialogForWeight(final int min, int max, int value, final EditText edTxt) {
		final Dialog d = new Dialog(getApplicationContext(), com.obbetia.connect.healthmanager.data.R.style.CustomDialog);
		d.requestWindowFeature(Window.FEATURE_NO_TITLE);
		d.setContentView(R.layout.number_picker_dialog);
		d.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		Button b1 = (Button) d.findViewById(R.id.buttonSet);
		Button b2 = (Button) d.findViewById(com.obbetia.connect.healthmanager.data.R.id.buttonCancel);
		final NumberPicker np = (NumberPicker) d.findViewById(R.id.number_picker);
		if (Constants.METRIC_FORMAT.equals(Constants.IMPERIAL)) {
			np.setMaxValue(max);
			np.setMinValue(min);
		} else {
			np.setMaxValue(max);
			np.setMinValue(min);
		}
		np.setWrapSelectorWheel(false);
		np.setValue(value);
		np.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(final NumberPicker picker, final int oldVal, final int newVal) {
				if (Constants.METRIC_FORMAT.equals(Constants.IMPERIAL)) {
					if (edTxt.getId() == R.id.edTxtWeight) {
					}
				} else {
					if (edTxt.getId() == R.id.edTxtWeight) {
					}
				}
			}
		});
		b1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				isValueChange = true;
				String val = String.valueOf(np.getValue());
				userWeight = Integer.parseInt(val);
				if (Constants.METRIC_FORMAT.equals(Constants.IMPERIAL)) {
					// In imperial mode the picked value is pounds and is divided by 2.2046 to get
					// kilograms, so 154 gives about 69.85 kg; in both branches the BMR is computed
					// from the kilogram figure.
					Constants.currentUserActivitySensorSettings.setWeightKg((float) (userWeight / 2.2046));
					Constants.currentUserActivitySensorSettings.setWeightPound(userWeight);
					edTxt.setText(Math.round(userWeight) + " " + getResources().getString(com.obbetia.connect.healthmanager.core.R.string.Unit_lb));
					try {
						Constants.currentUserActivitySensorSettings.setBMR(Utilities.calculateBMR((float) (userWeight / 2.2046)));
					} catch (ParseException e) {
						e.printStackTrace();
					}
				} else {
					Constants.currentUserActivitySensorSettings.setWeightKg(userWeight);
					Constants.currentUserActivitySensorSettings.setWeightPound((float) Utilities.convertKgToPound(userWeight, true));
					edTxt.setText(Math.round(userWeight) + " "
							+ getResources().getString(com.obbetia.connect.healthmanager.core.R.string.Unit_Kg));
					try {
						Constants.currentUserActivitySensorSettings.setBMR(Utilities.calculateBMR(userWeight));
					} catch (ParseException e) {
						e.printStackTrace();
					}
				}


				// Uses the kilogram weight that either branch above has just stored, so it has to
				// come after them.
				Constants.currentUserActivitySensorSettings
						.setCalorieBurnedPerStep((int) ((Constants.currentUserActivitySensorSettings.getWeightKg() * 693) - 4500));

				// In calorie mode the goal is only ever raised, to the BMR rounded up to the next
				// hundred: a BMR of 1450 gives (1549 / 100) * 100 = 1500, while 1400 stays 1400.
				if (counter == 2) {
					int calories =
							(((Constants.currentUserActivitySensorSettings.getBMR() + 99) / 100) * 100);
					if (calories > Constants.currentUserActivitySensorSettings.getCalorieGoal()) {
						Constants.currentUserActivitySensorSettings.setCalorieGoal(calories);
						etTargetStep.setText(calories + " "
								+ getString(com.obbetia.connect.healthmanager.core.R.string.ActivityDataList_Calories));
					}
				}

				d.dismiss();
			}
		});
		// Cancel listener
		b2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				d.dismiss();
			}
		});
		d.show();

	}

	/**
	 * Shows the goal for the current unit in etTargetStep. If the stored goal unit is neither 0
	 * nor 1, counter is neither 1 nor 2, and that field is left as it is.
	 */
	private void setInitialData() {
		targetSleepMinuteDisplayValues = getRangeArray(TARGET_SLEEP_MINUTE_MAX_VALUE, TARGET_SLEEP_MINUTE_MIN_VALUE,
				TARGET_SLEEP_MINUTE_INCREEMENT_VALUE);
		targetSleepHourDisplayValues =
				getRangeArray(TARGET_SLEEP_HOUR_MAX_VALUE, TARGET_SLEEP_HOUR_MIN_VALUE, TARGET_SLEEP_HOUR_INCREEMENT_VALUE);
		targetStepsDisplayValues = getRangeArray(TARGET_STEP_MAX_VALUE, TARGET_STEP_MIN_VALUE, TARGET_STEP_INCREEMENT_VALUE);
		targetCalorieDisplayValues =
				getRangeArray(TARGET_CALORIE_MAX_VALUE, TARGET_CALORIE_MIN_VALUE, TARGET_CALORIE_INCREEMENT_VALUE);
		counter = Constants.currentUserActivitySensorSettings.getGoalUnit() + 1;
		mTargetCalorieValue = String.valueOf(Constants.currentUserActivitySensorSettings.getCalorieGoal());
		mTargetStepValue = String.valueOf(Constants.currentUserActivitySensorSettings.getGoalSteps());
		mTargetSleepValue = Utilities.convertMinutesIntoTime(Constants.currentUserActivitySensorSettings.getGoalSleep(), true);

		if (counter == 1) {
			etTargetStep.setText(mTargetStepValue + " "
					+ getString(com.obbetia.connect.healthmanager.core.R.string.TargetSettings_Picker_Steps));
		} else if (counter == 2) {
			etTargetStep.setText(mTargetCalorieValue + " "
					+ getString(com.obbetia.connect.healthmanager.core.R.string.ActivityDataList_Calories));
		}

		etTargetSleep.setText(mTargetSleepValue + " "
				+ getString(com.obbetia.connect.healthmanager.core.R.string.TargetSettings_Picker_Hours));
	}

	/**
	 * Returns labels from minValue upward in steps of increemntValue, with (max - min) / increment
	 * + 1 entries; for 50, 0 and 10 that is 6 entries, "0" through "50". An increment of 0 would
	 * throw on the division.
	 */
	private String[] getRangeArray(int maxValue, int minValue, int increemntValue) {
		int cnt = (maxValue - minValue) / increemntValue;
		cnt = cnt + 1;
		String[] ret = new String[cnt];
		int offSet = minValue;
		for (int i = 0; i < ret.length; i++) {
			ret[i] = String.valueOf((i * increemntValue) + offSet);
		}
		return ret;
	}

	private void showTargetStepDialog(int minValue, int maxValue, final EditText editText) {

		dialog = new Dialog(TargetSettingScreen.this, com.obbetia.connect.healthmanager.data.R.style.CustomDialog);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.three_number_picker_dialog);
		dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		Button buttonSet = (Button) dialog.findViewById(R.id.buttonSet);
		Button buttonCancel = (Button) dialog.findViewById(com.obbetia.connect.healthmanager.data.R.id.buttonCancel);

		// Both value pickers are set up here, and counter decides which one is hidden, so a later
		// unit switch only swaps visibility and re-seats the shown picker.
		stepsNumberPicker = (NumberPicker) dialog.findViewById(R.id.number_picker1);
		stepsNumberPicker.setMinValue(0);
		stepsNumberPicker.setMaxValue(targetStepsDisplayValues.length - 1);
		stepsNumberPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		stepsNumberPicker.setWrapSelectorWheel(false);
		stepsNumberPicker.setDisplayedValues(targetStepsDisplayValues);
		stepsNumberPicker.setOnValueChangedListener(valueStepChange);
		// A 5000-step goal gives (5000 - 1000) / 1000 = 4, which is the "5000" label.
		stepsNumberPicker.setValue((Integer.parseInt(mTargetStepValue) - TARGET_STEP_MIN_VALUE)
				/ TARGET_STEP_INCREEMENT_VALUE);

		calorieNumberPicker = (NumberPicker) dialog.findViewById(R.id.number_picker2);
		calorieNumberPicker.setMinValue(0);
		calorieNumberPicker.setMaxValue(targetCalorieDisplayValues.length - 1);
		calorieNumberPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		calorieNumberPicker.setWrapSelectorWheel(false);
		calorieNumberPicker.setDisplayedValues(targetCalorieDisplayValues);
		calorieNumberPicker.setValue((Integer.parseInt(mTargetCalorieValue) - TARGET_CALORIE_MIN_VALUE)
				/ TARGET_CALORIE_INCREEMENT_VALUE);
		calorieNumberPicker.setOnValueChangedListener(valueCaloriesChange);

		textNumberPicker = (NumberPicker) dialog.findViewById(R.id.text_picker);
		textNumberPicker.setMinValue(0);
		textNumberPicker.setMaxValue(stepsUnit.length - 1);
		textNumberPicker.setDisplayedValues(stepsUnit);
		textNumberPicker.setWrapSelectorWheel(false);
		// Index counter - 1 opens the unit picker on the stored unit.
		textNumberPicker.setValue(counter - 1);
		textNumberPicker.setOnValueChangedListener(valueChange);

		if (counter == 1) {
			calorieNumberPicker.setVisibility(NumberPicker.GONE);
		} else if (counter == 2) {
			stepsNumberPicker.setVisibility(NumberPicker.GONE);
		}

		// The change listeners rewrite counter and the working values before Set is pressed, so
		// these snapshots are what lets Cancel undo them.
		final int oldCounter = counter;
		final String oldStepValue = mTargetStepValue;
		final String oldCalorieValue = mTargetCalorieValue;
		buttonSet.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View view) {
				isValueChange = true;
				Log.d(TAG, "Counter : " + counter + "  Step Value : " + mTargetStepValue + " : " + mTargetCalorieValue);
				// Only the selected unit's value is re-read and shown; the other unit's working
				// value keeps whatever its wheel last set.
				if (counter == 1) {
					mTargetStepValue = String.valueOf(targetStepsDisplayValues[stepsNumberPicker.getValue()]);
					editText.setText(mTargetStepValue + " "
							+ getString(com.obbetia.connect.healthmanager.core.R.string.TargetSettings_Picker_Steps));
				} else if (counter == 2) {
					mTargetCalorieValue = String.valueOf(targetCalorieDisplayValues[calorieNumberPicker.getValue()]);
					editText.setText(mTargetCalorieValue + " "
							+ getString(com.obbetia.connect.healthmanager.core.R.string.ActivityDataList_Calories));
				}
				dialog.dismiss();
			}
		});
		buttonCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View view) {
				counter = oldCounter;
				mTargetStepValue = oldStepValue;
				mTargetCalorieValue = oldCalorieValue;
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * Unit picker listener: index 0 selects steps and index 1 selects calories. It updates
	 * counter, swaps which value picker is visible and puts that picker back on its current
	 * working value. The id check limits it to the unit picker.
	 */
	public final NumberPicker.OnValueChangeListener valueChange = new NumberPicker.OnValueChangeListener() {
		@Override
		public void onValueChange(NumberPicker spinner, int oldVal, int newVal) {

			if (newVal == 0 && spinner.getId() == textNumberPicker.getId()) {
				counter = 1;
				calorieNumberPicker.setVisibility(NumberPicker.GONE);
				stepsNumberPicker.setVisibility(NumberPicker.VISIBLE);

				stepsNumberPicker.setMinValue(0);
				stepsNumberPicker.setMaxValue(targetStepsDisplayValues.length - 1);
				stepsNumberPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
				stepsNumberPicker.setWrapSelectorWheel(false);
				stepsNumberPicker.setDisplayedValues(targetStepsDisplayValues);
				stepsNumberPicker.setValue((Integer.parseInt(mTargetStepValue) - TARGET_STEP_MIN_VALUE)
						/ TARGET_STEP_INCREEMENT_VALUE);
				stepsNumberPicker.setOnValueChangedListener(valueStepChange);

			} else if (newVal == 1 && spinner.getId() == textNumberPicker.getId()) {
				counter = 2;
				stepsNumberPicker.setVisibility(NumberPicker.GONE);
				calorieNumberPicker.setVisibility(NumberPicker.VISIBLE);

				calorieNumberPicker.setMinValue(0);
				calorieNumberPicker.setMaxValue(targetCalorieDisplayValues.length - 1);
				calorieNumberPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
				calorieNumberPicker.setWrapSelectorWheel(false);
				calorieNumberPicker.setDisplayedValues(targetCalorieDisplayValues);
				calorieNumberPicker.setValue((Integer.parseInt(mTargetCalorieValue) - TARGET_CALORIE_MIN_VALUE)
						/ TARGET_CALORIE_INCREEMENT_VALUE);
				calorieNumberPicker.setOnValueChangedListener(valueCaloriesChange);

			}
		}
	};

	/**
	 * Keeps mTargetStepValue matched to the wheel by storing the label at the picker's index
	 * rather than the raw index.
	 */
	public final NumberPicker.OnValueChangeListener valueStepChange = new NumberPicker.OnValueChangeListener() {
		@Override
		public void onValueChange(NumberPicker spinner, int oldVal, int newVal) {
			mTargetStepValue = String.valueOf(targetStepsDisplayValues[stepsNumberPicker.getValue()]);
		}
	};

	/**
	 * Same for calories: the label at the wheel's index becomes mTargetCalorieValue.
	 */
	public final NumberPicker.OnValueChangeListener valueCaloriesChange = new NumberPicker.OnValueChangeListener() {
		@Override
		public void onValueChange(NumberPicker spinner, int oldVal, int newVal) {
			mTargetCalorieValue = String.valueOf(targetCalorieDisplayValues[calorieNumberPicker.getValue()]);
		}
	};

	// At the highest hour index no extra minutes are allowed
	public final NumberPicker.OnValueChangeListener sleepMinuteChange = new NumberPicker.OnValueChangeListener() {
		@Override
		public void onValueChange(NumberPicker spinner, int oldVal, int newVal) {
			if (numberPicker.getValue() == targetSleepHourDisplayValues.length - 1) {
				decimalPicker.setValue(0);
			}
		}
	};

	/**
	 * Seeds the hour and minute pickers by parsing mTargetSleepValue as HH:mm, and Set rebuilds
	 * that value from the chosen labels.
	 */
	private void showTargetSleepDialog(final EditText editText) {
		final Dialog dialog = new Dialog(TargetSettingScreen.this, com.obbetia.connect.healthmanager.data.R.style.CustomDialog);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.double_number_picker_dialog);
		dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.getDefault());
		Date d = null;
		try {
			d = sdf.parse(mTargetSleepValue);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		Calendar c = Calendar.getInstance();
		c.setTime(d);
		Button buttonSet = (Button) dialog.findViewById(R.id.buttonSet);
		Button buttonCancel = (Button) dialog.findViewById(com.obbetia.connect.healthmanager.data.R.id.buttonCancel);
		// Kept in fields because sleepHourChange and sleepMinuteChange, which are declared outside
		// this method, read them.
		numberPicker = (NumberPicker) dialog.findViewById(R.id.number_picker);
		decimalPicker = (NumberPicker) dialog.findViewById(R.id.decimal_picker);

		numberPicker.setMinValue(0);
		numberPicker.setMaxValue(targetSleepHourDisplayValues.length - 1);
		numberPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		numberPicker.setWrapSelectorWheel(false);
		numberPicker.setDisplayedValues(targetSleepHourDisplayValues);
		// A sleep value of "07:30" gives hour index (7 - 5) / 1 = 2, and the minute line below
		// gives 30 / 10 = 3.
		numberPicker.setValue((c.get(Calendar.HOUR_OF_DAY) - TARGET_SLEEP_HOUR_MIN_VALUE)
				/ TARGET_SLEEP_HOUR_INCREEMENT_VALUE);
		numberPicker.setOnValueChangedListener(sleepHourChange);

		decimalPicker.setMinValue(0);
		decimalPicker.setMaxValue(targetSleepMinuteDisplayValues.length - 1);
		decimalPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		decimalPicker.setWrapSelectorWheel(false);
		decimalPicker.setDisplayedValues(targetSleepMinuteDisplayValues);
		decimalPicker.setValue((c.get(Calendar.MINUTE) - TARGET_SLEEP_MINUTE_MIN_VALUE)
				/ TARGET_SLEEP_MINUTE_INCREEMENT_VALUE);
		decimalPicker.setOnValueChangedListener(sleepMinuteChange);

		buttonSet.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View view) {
				isValueChange = true;
				int Hrs = Integer.parseInt(targetSleepHourDisplayValues[numberPicker.getValue()]);
				int Mins = Integer.parseInt(targetSleepMinuteDisplayValues[decimalPicker.getValue()]);
				// Hours 7 and minutes 30 give 450, which convertMinutesIntoTime turns back into
				// the working sleep string.
				int totalMinutes = (Hrs * 60) + Mins;
				mTargetSleepValue = Utilities.convertMinutesIntoTime(totalMinutes, true);
				editText.setText(mTargetSleepValue + " "
						+ getString(com.obbetia.connect.healthmanager.core.R.string.TargetSettings_Picker_Hours));
				dialog.dismiss();
			}
		});
		buttonCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View view) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	public final NumberPicker.OnValueChangeListener sleepHourChange = new NumberPicker.OnValueChangeListener() {
		@Override
		public void onValueChange(NumberPicker spinner, int oldVal, int newVal) {
			// The last hour label is "14", so resetting the minutes here caps the goal at 14:00;
			// sleepMinuteChange holds the minutes at 0 if that wheel is moved afterwards.
			if (newVal == targetSleepHourDisplayValues.length - 1) {
				decimalPicker.setValue(0);
			}
		}
	};

	/**
	 * Copies the working goals into the shared activity settings and persists them. The sleep goal
	 * is always written, but for the activity goal only the unit chosen by counter and its value
	 * are written, so the other unit's stored goal is left unchanged.
	 */
	private void updateASSettings() {
		Constants.currentUserActivitySensorSettings.setGoalSleep(Utilities.convertTimeIntoMinutes(mTargetSleepValue));
		if (counter == 1) {
			Constants.currentUserActivitySensorSettings.setGoalUnit(Enumeration.GoalUnit.Steps.getValue());
			Constants.currentUserActivitySensorSettings.setGoalSteps(Integer.parseInt(mTargetStepValue));
		} else if (counter == 2) {
			Constants.currentUserActivitySensorSettings.setGoalUnit(Enumeration.GoalUnit.Calories.getValue());
			Constants.currentUserActivitySensorSettings.setCalorieGoal(Integer.parseInt(mTargetCalorieValue));
		}
		if (settingsDataHelper != null) {
			settingsDataHelper.updateASSettingsForHC(Constants.currentUserActivitySensorSettings);
		}

	}

	/**
	 * Persists the shared water settings exactly as they are; nothing on this screen changes them.
	 */
	private void updateWatertSettings() {
		if (settingsDataHelper != null) {
			settingsDataHelper.updateWaterSettingsForHFY(Constants.currentUserWaterSettings);
		}
	}

	/**
	 * The target in each unit is rounded to one decimal and then to a whole number. For example,
	 * 154.36 gives 154.4 and then 154.
	 */
	private void updateWeightSettings() {
		userWeightlb = (float) (Math.round(Constants.currentUserWeightSettings.getTargetWeightLB() * 10.0F) / 10.0);
		userWeightkg = (float) (Math.round(Constants.currentUserWeightSettings.getTargetWeightKG() * 10.0F) / 10.0);
		Constants.currentUserWeightSettings.setTargetWeightLB(Math.round(userWeightlb));
		Constants.currentUserWeightSettings.setTargetWeightKG(Math.round(userWeightkg));
		if (settingsDataHelper != null) {
			settingsDataHelper.updateWeightSettingsForHC(Constants.currentUserWeightSettings);
		}
	}

	@Override
	public void finish() {
		// The activity is closed first and the settings are saved afterwards. An exception in any
		// update is logged and swallowed, so the later updates in the sequence and the flag
		// changes are skipped.
		super.finish();
		Constants.IS_NEW_TASK = true;
		try {
			if (isValueChange) {
				updateASSettings();
				updateWeightSettings();
				updateWatertSettings();
				Constants.isActivitySensorTargetUpdate = true;
				Constants.isActivitySensorSleepTargetUpdate = true;
				// Cleared so that a second call to finish does not save again.
				isValueChange = false;
			}
		} catch (Exception e) {
			log.error("Unable to save settings", e);
			e.printStackTrace();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Recreates the helper if it is missing, because every update method skips persisting
		// while it is null.
		if (settingsDataHelper == null) {
			settingsDataHelper = new SettingsDataHelper(getApplicationContext());
		}
	}
}
