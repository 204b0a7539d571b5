package com.cydezo.healthcoach.overview;

import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import com.obbetia.connect.healthmanager.core.json.ScaleMeasurement;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.core.util.GewichtCalculations;
import com.gardedex.connect.HealthForYou.R;
import com.gardedex.connect.HealthForYou.logger.Logger;
import com.gardedex.connect.HealthForYou.logger.LoggerFactory;
import com.dalnenor.bleapi.BleUtilities;
import com.cydezo.healthcoach.widget.CustomGauge;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * Overview screen for one scale measurement: weight, distance to target weight, BMI with gauge,
 * and water, body fat and muscle with marker bars, plus the change against the neighbouring list
 * entry.
 */
public class WeightFragmentNew
		extends Fragment
		implements View.OnClickListener {

	private final Logger                    log                       = LoggerFactory.getLogger(WeightFragmentNew.class);
	private static final String             TAG;
	private       TextView                tvMeasurementTimestamp;
	private       TextView                tvCurrentWeightValue, tvCurrentBMIValue, tvCurrentBodyfatValue, tvCurrentWaterValue, tvCurrentMuscleValue, txtDiffToLastMsrLabel;

	private       LinearLayout            mOverviewLayout;
	private ImageView imgWeightPrevious, imgWeightNext;
	private LinearLayout layoutWeightPrevious, layoutWeightNext;
	private TextView                txtWeightHeaderValue, txtWeightDate, txtWeightTime, txtWeightTargetValue, txtWeightTargetDesc, txtDiffToLastMsrValue;

	private TextView txtBMIValue, txtBMIMeasurement, txtBodyFatValue, txtWaterValue, txtMuscleValue;

	private View viewDateTimeDivider;

	private CustomGauge weightGauge;

	private ImageView ivCurrentBMIBackground, ivCurrentBodyfatBackground, ivCurrentWaterBackground, ivCurrentMuscleBackground;

	private ImageView ivBMIPercentage, ivBodyfatPercentage, ivWaterPercentage, ivMusclePercentage;

	private ArrayList<ScaleMeasurement> mWeightMeasurementList;

	private TextView weightWHOValue;

	private DecimalFormat newDecimalFormat;
	private double userWeight, userBmiData, userBodyFatData, userWaterData, userMuscleData;

	private String separator;

	/**
	 * Fills every view from the measurement at initialIndex. A null or empty list, an out-of-range
	 * index or a null entry shows the empty state instead of throwing. Any exception on the way is
	 * only logged, so views may be left partly updated.
	 */
	private void setInitialData(int initialIndex) {
		try {
			if (mWeightMeasurementList != null && mWeightMeasurementList.size() > 0) {
				if (initialIndex < 0 || initialIndex >= mWeightMeasurementList.size()) {
					hideTextViewForNoData();
					return;
				}

				ScaleMeasurement wght = mWeightMeasurementList.get(initialIndex);

				if (wght != null) {
					userBmiData = wght.getBMI();
					userBodyFatData = wght.getBodyFatPct();
					userMuscleData = wght.getMusclePct();
					userWaterData = wght.getWaterPct();
					userWeight = Constants.METRIC_FORMAT.equals(Constants.METRIC) ? wght.getWeightKg() : wght.getWeightPound();

					String mWeightCappedValueForUI1 = "" + userWeight;


					if (tvCurrentWeightValue != null) {
						if (!TextUtils.isEmpty(mWeightCappedValueForUI1)) {
							tvCurrentWeightValue.setText(GewichtCalculations.getCulturedNo(getActivity(),
									Double.valueOf(mWeightCappedValueForUI1)));

						}
					}

					// Setting current weight value and target weight value
					{
						if (txtWeightHeaderValue != null) {
							if (!TextUtils.isEmpty(mWeightCappedValueForUI1)) {
								txtWeightHeaderValue.setText(GewichtCalculations.getCulturedNo(getActivity(),
										Double.valueOf(mWeightCappedValueForUI1)));
							}

							double weightInKG,weightInLB;
							if (Constants.METRIC_FORMAT.equals(Constants.IMPERIAL)) {
								// weightInKG is read only by the zero test further down. Dividing
								// 0 by 2.2046 still gives 0, so that test is unaffected in
								// imperial mode.
								weightInKG = Constants.currentUserWeightSettings.getTargetWeightKG() / 2.2046;
								weightInLB = Constants.currentUserWeightSettings.getTargetWeightLB();
							} else {
								weightInKG = Constants.currentUserWeightSettings.getTargetWeightKG();
								weightInLB = Constants.currentUserWeightSettings.getTargetWeightLB();
							}

							String unit = "";

							if (Constants.METRIC_FORMAT.equals(Constants.METRIC)) {
								DecimalFormat df1 = new DecimalFormat("#.#");
								// "#.#" formats in the default locale and may give a comma, e.g.
								// 72.46 becomes "72,5". The comma is swapped for a dot so
								// Double.valueOf can parse it. Target and measurement are compared
								// at one decimal, so 72.46 against a target of 72.5 counts as
								// achieved.
								double targetKG = Double.valueOf(df1.format(Constants.currentUserWeightSettings.getTargetWeightKG()).replace(",", ".")).doubleValue();
								double targetLB = Double.valueOf(df1.format(Constants.currentUserWeightSettings.getTargetWeightLB()).replace(",", ".")).doubleValue();
								double measuredKG = Double.valueOf(df1.format(userWeight).replace(",", ".")).doubleValue();

								if (targetKG == measuredKG) {
									unit = getResources().getString(R.string.activity_target_achieved);
									txtWeightTargetDesc.setVisibility(View.GONE);
								}

								else if (targetLB == 0) {
									unit = String.valueOf("" + getResources().getString(com.obbetia.connect.healthmanager.core.R.string.Unit_No_set_target));
									txtWeightTargetDesc.setVisibility(View.INVISIBLE);
								} else {
									// The unrounded difference is used here. A positive value
									// means the target is above the measurement and gets "+", e.g.
									// 70.0 - 72.3 gives "-2.3".
									double difference = targetKG - userWeight;
									unit = (difference > 0 ? "+" : "-") + String.valueOf(String.format("%.1f", Math.abs(difference))) + " " + getResources().getString(com.obbetia.connect.healthmanager.core.R.string.Unit_Kg);

									txtWeightTargetDesc.setVisibility(View.VISIBLE);
								}
							} else if (Constants.METRIC_FORMAT.equals(Constants.IMPERIAL)) {

								DecimalFormat df1 = new DecimalFormat("#.#");
								double targetLB = Double.valueOf(df1.format(Constants.currentUserWeightSettings.getTargetWeightLB()).replace(",", ".")).doubleValue();
								double measuredLB = Double.valueOf(df1.format(userWeight).replace(",", ".")).doubleValue();
								if (targetLB == measuredLB) {
									unit = getResources().getString(R.string.activity_target_achieved);
									txtWeightTargetDesc.setVisibility(View.INVISIBLE);
								} else if (targetLB == 0) {
									unit = String.valueOf("" + getResources().getString(com.obbetia.connect.healthmanager.core.R.string.Unit_No_set_target));
									txtWeightTargetDesc.setVisibility(View.INVISIBLE);
								} else {
									double difference = targetLB - userWeight;
									unit = (difference > 0 ? "+" : "-") + String.valueOf(String.format("%.1f", Math.abs(difference))) + " " + getResources().getString(com.obbetia.connect.healthmanager.core.R.string.Unit_lb);
									txtWeightTargetDesc.setVisibility(View.VISIBLE);
								}
							} else    //Empty string

							{
								unit = "";
							}


							// This runs after the per-unit text and overrides it, including
							// "target achieved", whenever either stored target is zero.
							if (weightInKG == 0 || weightInLB == 0) {
								unit = " " + getResources().getString(com.obbetia.connect.healthmanager.core.R.string.Unit_No_set_target);
								txtWeightTargetValue.setText(unit);
								txtWeightTargetDesc.setVisibility(View.INVISIBLE);
							} else {
								// Makes the target text use a comma decimal in comma locales.
								if (separator.equals(",")) {
									unit = unit.replace(".", ",");
								}
								txtWeightTargetValue.setText(unit);
								txtWeightTargetDesc.setVisibility(View.VISIBLE);
							}
						}
					}

					String  mWgth;

					// The WHO text is reset first so it stays "no values" when no BMI is present,
					// because setWhoRange is only called with a BMI.
					weightWHOValue.setText(getResources().getString(R.string.no_values_available));

					String strBmi = "";
					// A BMI of zero or below is treated as missing: the marker is hidden and "-"
					// is shown.
					if (userBmiData <= 0) {
						ivBMIPercentage.setVisibility(View.INVISIBLE);
						strBmi = "-";
						tvCurrentBMIValue.setTextColor(Color.BLACK);
					} else {
						strBmi = newDecimalFormat.format(userBmiData);
						tvCurrentBMIValue.setTextColor(getResources().getColor(getColorForStatus(userBmiData, "BMI")));
						int bmiColor = getPercentageForStatus(userBmiData, "BMI");
						// The marker is placed on a 0..99 scale across the background width and
						// clamped to that width. For example, width 198 px at 50 gives 100 px.
						float position = (ivCurrentBMIBackground.getWidth() / 99.0F) * bmiColor;
						final float finalPosition = (position > ivCurrentBMIBackground.getWidth()) ? ivCurrentBMIBackground.getWidth() : position;
						ivBMIPercentage.setVisibility(View.VISIBLE);
						ivBMIPercentage.setImageResource(getImageForStatus(userBmiData, "BMI"));
						ivBMIPercentage.setX(finalPosition);
					}
					if (tvCurrentBMIValue != null) {
						tvCurrentBMIValue.setText(strBmi);
					}
					if (txtBMIValue != null) {
						txtBMIValue.setText(strBmi);
						if (!strBmi.equalsIgnoreCase("-")) {
							// strBmi is locale formatted and may contain a comma. The gauge and
							// WHO range therefore get the displayed, rounded BMI.
							double bmiValue = Double.parseDouble(strBmi.replace(",", "."));
							weightGauge.setValue(bmiValue);
							setWhoRange(bmiValue);
						}
					}

					String strWat = "";
					if (userWaterData <= 0) {
						strWat = "-";
						tvCurrentWaterValue.setTextColor(Color.BLACK);
					} else {
						strWat = newDecimalFormat.format(userWaterData) + "%";
						tvCurrentWaterValue.setTextColor(getResources().getColor(getColorForStatus(userWaterData, "Water")));
						LinearLayout linear        = mOverviewLayout.findViewById(R.id.lnrWaterIndicator);
						LinearLayout.LayoutParams params2 = (LinearLayout.LayoutParams) linear.getLayoutParams();
						int                   margin  = params2.getMarginEnd();
						int                   padding = getPercentageForStatus(userWaterData, "Water");
						// The half marker width uses integer division. For example, width 300 and
						// marker 20 at 49 give (300 - 10) / 98 * 49 = 145 px. At 98 the marker is
						// pulled back by half the end margin of the indicator row.
						float                 position1 = (ivCurrentWaterBackground.getWidth() - ivWaterPercentage.getWidth() / 2) / (float) 98 * (float) padding;
						if (padding == 98) {
							position1 = ivCurrentWaterBackground.getWidth() - ivWaterPercentage.getWidth() / 2 - margin / 2;
						}

						final float finalPosition1 = (position1 > ivCurrentWaterBackground.getWidth()) ? ivCurrentWaterBackground.getWidth() : position1;

						ivWaterPercentage.setVisibility(View.VISIBLE);
						ivWaterPercentage.setX(finalPosition1);
					}

					if (tvCurrentWaterValue != null) {
						tvCurrentWaterValue.setText(strWat);
					}
					if (txtWaterValue != null) {
						txtWaterValue.setText(strWat);
					}

					String strBf = "";
					if (userBodyFatData <= 0) {
						strBf = "-";
						tvCurrentBodyfatValue.setTextColor(Color.BLACK);
					} else {
						strBf = newDecimalFormat.format(userBodyFatData) + "%";
						tvCurrentBodyfatValue.setTextColor(getResources().getColor(getColorForStatus(userBodyFatData, "Bodyfat")));
						LinearLayout          linear       = mOverviewLayout.findViewById(R.id.lnrBodyfatIndicator);
						LinearLayout.LayoutParams params2       = (LinearLayout.LayoutParams) linear.getLayoutParams();
						int                   margin       = params2.getMarginEnd();
						int                   padding      = getPercentageForStatus(userBodyFatData, "Bodyfat");
						float                 position1B   = (ivCurrentBodyfatBackground.getWidth() - ivBodyfatPercentage.getWidth() / 2) / (float) 98 * (float) padding;
						// For body fat the end-of-track adjustment applies only at 99, while the
						// scale divisor stays 98.
						if (padding == 99) {
							position1B = ivCurrentBodyfatBackground.getWidth() - ivBodyfatPercentage.getWidth() / 2 - margin / 2;
						}

						final float finalPosition1B = (position1B > ivCurrentBodyfatBackground.getWidth()) ? ivCurrentBodyfatBackground.getWidth() : position1B;

						ivBodyfatPercentage.setVisibility(View.VISIBLE);
						ivBodyfatPercentage.setX(finalPosition1B);
					}

					if (tvCurrentBodyfatValue != null) {
						tvCurrentBodyfatValue.setText(strBf);
					}
					if (txtBodyFatValue != null) {
						txtBodyFatValue.setText(strBf);
					}

					String strMu = "";
					if (userMuscleData <= 0) {
						strMu = "-";
						tvCurrentMuscleValue.setTextColor(Color.BLACK);
					} else {
						strMu = newDecimalFormat.format(userMuscleData) + "%";
						tvCurrentMuscleValue.setTextColor(getResources().getColor(getColorForStatus(userMuscleData, "Muscle")));
						LinearLayout          linear        = mOverviewLayout.findViewById(R.id.lnrMuscleIndicator);
						LinearLayout.LayoutParams params2        = (LinearLayout.LayoutParams) linear.getLayoutParams();
						int                   margin        = params2.getMarginEnd();
						int                   padding       = getPercentageForStatus(userMuscleData, "Muscle");
						// Same placement rule as water, with the end adjustment at 98.
						float                 position1Mu   = (ivCurrentMuscleBackground.getWidth() - ivMusclePercentage.getWidth() / 2) / (float) 98 * (float) padding;
						if (padding == 98) {
							position1Mu = ivCurrentMuscleBackground.getWidth() - ivMusclePercentage.getWidth() / 2 - margin / 2;
						}

						final float finalPosition1Mu = (position1Mu > ivCurrentMuscleBackground.getWidth()) ? ivCurrentMuscleBackground.getWidth() : position1Mu;
						ivMusclePercentage.setVisibility(View.VISIBLE);
						ivMusclePercentage.setX(finalPosition1Mu);
					}

					if (tvCurrentMuscleValue != null) {
						tvCurrentMuscleValue.setText(strMu);
					}
					if (txtMuscleValue != null) {
						txtMuscleValue.setText(strMu);
					}

					double diff;

					// The weight is reparsed from its culture-formatted text, so the difference
					// below uses the displayed, rounded weight.
					mWgth = GewichtCalculations.getCulturedNo(getActivity(),
							userWeight).replace(",", ".");

					diff = Double.parseDouble(mWgth);

					// The entry at initialIndex + 1 is the comparison measurement. The last index
					// has none, and a single-entry list has none either, so both show "-".
					if (this.mWeightMeasurementList.size() > 1) {
						if (initialIndex == this.mWeightMeasurementList.size() - 1) {
							txtDiffToLastMsrValue.setText("-");
						} else {
							ScaleMeasurement wghtLast    = mWeightMeasurementList.get(initialIndex + 1);
							float wghtLastInKg = wghtLast.getWeightKg();
							float wghtLastInLb = wghtLast.getWeightPound();
							Log.i("-weightKg-", wghtLastInKg + " " + wghtLastInLb);
							// If METRIC_FORMAT matches neither unit, the difference text is left
							// unchanged.
							if (Constants.METRIC_FORMAT.equals(Constants.METRIC)) {
								txtDiffToLastMsrValue.setText("" +
										String.format("%.1f", diff - wghtLastInKg));
							} else if (Constants.METRIC_FORMAT.equals(Constants.IMPERIAL)) {
								txtDiffToLastMsrValue.setText("" +
										String.format("%.1f",  diff - wghtLastInLb));
							}
						}
					} else {
						txtDiffToLastMsrValue.setText("-");
					}

					if (Constants.METRIC_FORMAT.equals(Constants.METRIC))
						txtDiffToLastMsrLabel.setText(getResources().getString(com.obbetia.connect.healthmanager.core.R.string.Unit_Kg));
					else if (Constants.METRIC_FORMAT.equals(Constants.IMPERIAL))
						txtDiffToLastMsrLabel.setText(getResources().getString(com.obbetia.connect.healthmanager.core.R.string.Unit_lb));

					// setMeasurementDateTime dereferences the date and time strings before its own
					// try. A null there ends up in the catch of this method.
					handleShareView(true);
					setMeasurementDateTime(wght);

				} else {
					hideTextViewForNoData();
				}
			} else {
				hideTextViewForNoData();
			}
		} catch (Exception e) {
			log.error(TAG + " setInitialData - error:" + e.getMessage());
			if (getActivity() != null) {
                 BleUtilities.writeDetailLogs(getActivity(), "Detailed Logs  :", TAG +
                         " setInitialData => error:" + Log.getStackTraceString(e), 1,true);
             }
		}
	}


	/**
	 * Empty state: shows today's date and time, clears all values to "-", sets the gauge to 1.0
	 * and hides both navigation arrows.
	 */
	private void hideTextViewForNoData() {
		handleShareView(false);

		tvMeasurementTimestamp.setText("");

		SimpleDateFormat dateFormat = new SimpleDateFormat(Constants.DATE_FORMAT);
		String           strCurDate = dateFormat.format(new Date());
		// Only the exact value "24-hours" selects the 24-hour clock here. Every other value uses
		// the 12-hour clock.
		if (Constants.TIME_FORMAT.equals("24-hours")) {
			dateFormat = new SimpleDateFormat("HH:mm");
		} else {
			dateFormat = new SimpleDateFormat("hh:mm a");
		}
		String strCurTime = dateFormat.format(new Date());
		txtWeightDate.setText(strCurDate);
		txtWeightTime.setText(strCurTime);

		tvCurrentWeightValue.setText("-");
		txtWeightHeaderValue.setText("-");

		weightGauge.setValue(1.0);
		tvCurrentBMIValue.setText("-");
		txtBMIValue.setText("-");
		txtBMIValue.setTextColor(ContextCompat.getColor(getActivity(), com.gardedex.connect.HealthForYou.R.color.black));
		txtBMIMeasurement.setTextColor(ContextCompat.getColor(getActivity(), com.gardedex.connect.HealthForYou.R.color.black));
		tvCurrentBMIValue.setTextColor(Color.BLACK);

		tvCurrentBodyfatValue.setText("-");
		txtBodyFatValue.setText("-");
		tvCurrentBodyfatValue.setTextColor(Color.BLACK);

		tvCurrentWaterValue.setText("-");
		txtWaterValue.setText("-");
		tvCurrentWaterValue.setTextColor(Color.BLACK);

		tvCurrentMuscleValue.setText("-");
		txtMuscleValue.setText("-");
		tvCurrentMuscleValue.setTextColor(Color.BLACK);

		ivBMIPercentage.setVisibility(View.INVISIBLE);

		disablePreviousButton();

		disableNextButton();

		txtDiffToLastMsrValue.setText("-");
		txtDiffToLastMsrLabel.setText(Constants.METRIC_FORMAT.equals(Constants.METRIC) ? getResources().getString(com.obbetia.connect.healthmanager.core.R.string.Unit_Kg) : getResources().getString(com.obbetia.connect.healthmanager.core.R.string.Unit_lb));


		// With a target set, the text keeps the "- " prefix before the unit, since there is no
		// measurement to compare against.
		if (Constants.METRIC_FORMAT.equals(Constants.IMPERIAL)) {

			double weightInLB = Constants.currentUserWeightSettings.getTargetWeightLB();
			String unit       = "- ";
			if (weightInLB == 0) {
				unit = " " + getResources().getString(com.obbetia.connect.healthmanager.core.R.string.Unit_No_set_target);
			} else {

				unit = unit + getResources().getString(com.obbetia.connect.healthmanager.core.R.string.Unit_lb);
			}
			txtWeightTargetValue.setText(unit);
		} else {

			double weightInKG = Constants.currentUserWeightSettings.getTargetWeightKG();
			String unit       = "- ";
			if (weightInKG == 0) {
				unit = " " + getResources().getString(com.obbetia.connect.healthmanager.core.R.string.Unit_No_set_target);
			} else {

				unit = unit + getResources().getString(com.obbetia.connect.healthmanager.core.R.string.Unit_Kg);
			}
			txtWeightTargetValue.setText(unit);
		}

		txtWeightTargetDesc.setVisibility(View.INVISIBLE);

		weightWHOValue.setText(getResources().getString(R.string.no_values_available));


	}

	private void disablePreviousButton() {

		// INVISIBLE rather than GONE keeps the arrow space, so the header layout does not shift.
		layoutWeightPrevious.setVisibility(View.INVISIBLE);
		imgWeightPrevious.setImageResource(R.drawable.ico_arrow_left_scale);
	}

	private void enablePreviousButton() {

		layoutWeightPrevious.setVisibility(View.VISIBLE);
		imgWeightPrevious.setImageResource(R.drawable.ico_arrow_left_scale);
		// Enabling either arrow also shows the date/time divider.
		enableDividerView();
	}

	private void disableNextButton() {
		layoutWeightNext.setVisibility(View.INVISIBLE);
		imgWeightNext.setImageResource(R.drawable.ico_arrow_right_scale);
	}

	private void enableNextButton() {
		layoutWeightNext.setVisibility(View.VISIBLE);
		imgWeightNext.setImageResource(R.drawable.ico_arrow_right_scale);
		enableDividerView();
	}

	private void disableDividerView() {
		viewDateTimeDivider.setVisibility(View.INVISIBLE);
	}

	private void enableDividerView() {
		viewDateTimeDivider.setVisibility(View.VISIBLE);
	}

	/**
	 * Shows the date and time of the given measurement.
	 */
	private void setMeasurementDateTime(ScaleMeasurement scaleMeasurement) {
		String msrDate = scaleMeasurement.getMeasurementDate();
		String msrTime = scaleMeasurement.getMeasurementTime();
		// Formatting is skipped only when both strings are empty. If just one is empty, parsing
		// fails and the catch clears the fields.
		if (!(msrDate.equals("") && msrTime.equals(""))) {
			SimpleDateFormat dateFormat  = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
			// The time string is parsed with the full date-time pattern, so getMeasurementTime
			// must hold "yyyy-MM-dd HH:mm:ss".
			SimpleDateFormat timeFormat  = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
			try {
				Date   date = dateFormat.parse(msrDate);
				String strDateFormat = Constants.DATE_FORMAT;
				SimpleDateFormat dateFormat1 = new SimpleDateFormat(strDateFormat, Locale.getDefault());
				msrDate = dateFormat1.format(date);
				Date   times = timeFormat.parse(msrTime);
				// If TIME_FORMAT starts with neither "24" nor "12", the full date-time pattern is
				// kept for output.
				if (Constants.TIME_FORMAT.startsWith("24")) {
					timeFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
				} else if (Constants.TIME_FORMAT.startsWith("12")) {
					timeFormat = new SimpleDateFormat("hh:mm a", Locale.getDefault());
				}
				msrTime = timeFormat.format(times);
				// The date, time and divider views are updated only when tvMeasurementTimestamp
				// exists.
				if (tvMeasurementTimestamp != null) {
					tvMeasurementTimestamp.setText(msrDate + " " + msrTime);
					txtWeightDate.setText(msrDate);
					txtWeightTime.setText(msrTime);
					enableDividerView();
				}
			} catch (Exception exc) {
				Log.e(TAG, "setDateAndTime()", exc);
				if (tvMeasurementTimestamp != null) {
					tvMeasurementTimestamp.setText("");
					txtWeightDate.setText("");
					txtWeightTime.setText("");
					disableDividerView();
				}
			}

		}
	}

}
