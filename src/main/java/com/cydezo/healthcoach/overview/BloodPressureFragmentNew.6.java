package com.cydezo.healthcoach.overview;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.obbetia.connect.healthmanager.core.json.BPMeasurements;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.gardedex.connect.HealthForYou.R;
import com.gardedex.connect.HealthForYou.logger.Logger;
import com.gardedex.connect.HealthForYou.logger.LoggerFactory;
import com.cydezo.healthcoach.widget.CustomGauge;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class BloodPressureFragmentNew extends Fragment implements View.OnClickListener {

	private final Logger log = LoggerFactory.getLogger(BloodPressureFragmentNew.class);
	private static final String TAG;

	private TextView tvMeasurementTimestamp;


	private TextView tvDate;
	private TextView tvHour;


	private LinearLayout layoutBloodPressurePrevious;
	private LinearLayout layoutBloodPressureNext;

	// Current Blood Pressure
	private TextView tvCurrentBPSysValue;
	private TextView tvCurrentBPDiaValue;
	private TextView tvCurrentWHOValue;
	private TextView tvCurrentPulseValue;

	private CustomGauge bloodPressureGauge;

	private int[] bloodPressureWHOColors;
	private int[] bloodPressureWHOImages;
	private ArrayList<BPMeasurements> mBloodPressureMeasurementList;

	private int currentPosition;
	private int noOfMeasurements;
	private int sys, dia, puls;
	private ImageView imgBloodPressureNext, imgBloodPressurePrevious;
	private ImageView imgLeftArrow, imgRightArrow,ivCurrentWHOBackground;




	private RelativeLayout linMeasurmentDateLay;
	/** The grade of who blood pressure status */
	private String grade;


	private ImageView ivCurrentWHOPercentage;



	/**
	 * Index order runs from optimal to severe, so both arrays need at least 6 slots. The first
	 * three grades share the green indicator.
	 */
	private void initializeStatusColors() {
		bloodPressureWHOColors[0] = R.color.overview_bp_who_grade_optimal;
		bloodPressureWHOColors[1] = R.color.overview_bp_who_grade_normal;
		bloodPressureWHOColors[2] = R.color.overview_bp_who_grade_high_normal;
		bloodPressureWHOColors[3] = R.color.overview_bp_who_grade_mild_hypertension;
		bloodPressureWHOColors[4] = R.color.overview_bp_who_grade_moderate_hypertension;
		bloodPressureWHOColors[5] = R.color.overview_bp_who_grade_severe_hypertension;

		bloodPressureWHOImages[0] = R.drawable.bp_indicator_green;
		bloodPressureWHOImages[1] = R.drawable.bp_indicator_green;
		bloodPressureWHOImages[2] = R.drawable.bp_indicator_green;
		bloodPressureWHOImages[3] = R.drawable.bp_indicator_yellow;
		bloodPressureWHOImages[4] = R.drawable.bp_indicator_orange;
		bloodPressureWHOImages[5] = R.drawable.bp_indicator_red;
	}


	/**
	 * Moves the gauge needle into the band for the systolic value. Each band maps a pressure range
	 * onto an arc from minAngle to maxAngle. The arc's share is end * weight / 100, so weights are
	 * percentages of the sweep; for example, a sweep of 240 and a weight of 10 give 24 degrees.
	 */
	private void setIndicator(double sysVal, double diaVal) {
		double initialGap = 140;
		double start = 0;
		double end = 30;
		try {
			start = bloodPressureGauge.getStartAngle();
			end = bloodPressureGauge.getSweepAngle();
			// Weights are read from the end of the list, so it needs at least 12 entries. With
			// fewer, get() throws and the catch below falls back to the plain value.
			List<Integer> weightList = bloodPressureGauge.getWeightList();

			double minLimit = 0;
			double maxLimit = 0;
			double minAngle = 0;
			double maxAngle = 0;
			// A band's minAngle is the start angle plus the shares of the entries before it. Its
			// maxAngle adds one more share. Bands are checked from high to low, so the first match
			// wins.
			if (sysVal >= 180) {
				minLimit = 180;
				maxLimit = 280;
				minAngle = start + Math.abs((end * weightList.get(weightList.size() - 12)) / 100) +
						+ Math.abs((end * weightList.get(weightList.size() - 11)) / 100)
						+ Math.abs((end * weightList.get(weightList.size() - 10)) / 100)
						+ Math.abs((end * weightList.get(weightList.size() - 9)) / 100)
						+ Math.abs((end * weightList.get(weightList.size() - 8)) / 100)
						+ Math.abs((end * weightList.get(weightList.size() - 7)) / 100)
						+ Math.abs((end * weightList.get(weightList.size() - 6)) / 100)
						+ Math.abs((end * weightList.get(weightList.size() - 5)) / 100)
						+ Math.abs((end * weightList.get(weightList.size() - 4)) / 100)
						+ Math.abs((end * weightList.get(weightList.size() - 3)) / 100)
				;
				maxAngle = minAngle + Math.abs((end * weightList.get(weightList.size() - 2)) / 100);

			} else if (sysVal >= 160) {
				minLimit = 160;
				maxLimit = 179;
				minAngle = start + Math.abs((end * weightList.get(weightList.size() - 12)) / 100) +
						+ Math.abs((end * weightList.get(weightList.size() - 11)) / 100)
						+ Math.abs((end * weightList.get(weightList.size() - 10)) / 100)
						+ Math.abs((end * weightList.get(weightList.size() - 9)) / 100)
						+ Math.abs((end * weightList.get(weightList.size() - 8)) / 100)
						+ Math.abs((end * weightList.get(weightList.size() - 7)) / 100)
						+ Math.abs((end * weightList.get(weightList.size() - 6)) / 100)
						+ Math.abs((end * weightList.get(weightList.size() - 5)) / 100);
				maxAngle = minAngle + Math.abs((end * weightList.get(weightList.size() - 4)) / 100);
			} else if (sysVal >= 140) {
				minLimit = 140;
				maxLimit = 159;
				minAngle = start + Math.abs((end * weightList.get(weightList.size() - 12)) / 100) +
						+ Math.abs((end * weightList.get(weightList.size() - 11)) / 100)
						+ Math.abs((end * weightList.get(weightList.size() - 10)) / 100)
						+ Math.abs((end * weightList.get(weightList.size() - 9)) / 100)
						+ Math.abs((end * weightList.get(weightList.size() - 8)) / 100)
						+ Math.abs((end * weightList.get(weightList.size() - 7)) / 100);
				maxAngle = minAngle + Math.abs((end * weightList.get(weightList.size() - 6)) / 100);
			} else if (sysVal >= 130) {
				minLimit = 130;
				maxLimit = 139;
				minAngle = start + Math.abs((end * weightList.get(weightList.size() - 12)) / 100) +
						+ Math.abs((end * weightList.get(weightList.size() - 11)) / 100)
						+ Math.abs((end * weightList.get(weightList.size() - 10)) / 100)
						+ Math.abs((end * weightList.get(weightList.size() - 9)) / 100);
				maxAngle = minAngle + Math.abs((end * weightList.get(weightList.size() - 8)) / 100);
			} else if (sysVal >= 120) {
				minLimit = 120;
				maxLimit = 129;
				minAngle = start + Math.abs((end * weightList.get(weightList.size() - 12)) / 100) +
						+ Math.abs((end * weightList.get(weightList.size() - 11)) / 100);
				maxAngle = minAngle + Math.abs((end * weightList.get(weightList.size() - 10)) / 100);
			} else {
				minLimit = 30;
				maxLimit = 119;
				// The lowest band begins at the fixed 140 gap rather than at the gauge start
				// angle.
				minAngle = initialGap;
				maxAngle = minAngle + Math.abs((end * weightList.get(weightList.size() - 12)) / 100);
			}
			bloodPressureGauge.setValue(sysVal, minLimit, maxLimit, minAngle, maxAngle);
		}catch (Exception e){
			log.error(TAG,"setIndicator",e.getMessage());
			bloodPressureGauge.setValue(sysVal);
		}
	}


	/**
	 * Shows the measurement at selectedPosition. A null or empty list, an out-of-range position or
	 * a null entry all reset the screen to the no-data state.
	 */
	private void setInitialData(int selectedPosition) {

		if(mBloodPressureMeasurementList!=null && mBloodPressureMeasurementList.size()>0) {

			if(selectedPosition>=0 && selectedPosition < mBloodPressureMeasurementList.size()) {

				BPMeasurements bloodPressure = mBloodPressureMeasurementList.get(selectedPosition);

				if (bloodPressure != null) {
					sys=bloodPressure.getSystolic();
					dia=bloodPressure.getDiastolic();
					puls=bloodPressure.getPulse();
					grade = getBloodPressureWhoGrade(sys, dia);
					// Update Dia Value
					if(dia==0)
						tvCurrentBPDiaValue.setText("-");
					else
						tvCurrentBPDiaValue.setText(String.valueOf(dia));

					// Update Sys Value
					if(sys==0){
						tvCurrentBPSysValue.setText("-");
						setIndicator(30,30);
					}
					else {
						tvCurrentBPSysValue.setText(String.valueOf(sys));
						setIndicator(sys,dia);
					}

					// This runs after both text views are set, so it receives either the numbers
					// or "-".
					bpMessage(tvCurrentBPSysValue.getText().toString(),tvCurrentBPDiaValue.getText().toString());

					// Update Pulse Value
					if(puls==0)
						tvCurrentPulseValue.setText("-");
					else
						tvCurrentPulseValue.setText(String.valueOf(puls));

					tvCurrentPulseValue.setTextColor(getResources().getColor(R.color.overview_status_unit));

					// The grade strings must match the values returned by
					// getBloodPressureWhoGrade. Any other value shows "-".
					if (grade.equals("Normal")) {
						tvCurrentWHOValue.setText(com.obbetia.connect.healthmanager.core.R.string.WHOStatus_Normal);

					} else if (grade.equals("HighNormal")) {
						tvCurrentWHOValue.setText(com.obbetia.connect.healthmanager.core.R.string.WHOStatus_HighNormal);

					} else if (grade.equals("Optimal")) {
						tvCurrentWHOValue.setText(com.obbetia.connect.healthmanager.core.R.string.WHOStatus_Optimum);

					} else if (grade.equals("Grade1")) {

						tvCurrentWHOValue.setText(com.obbetia.connect.healthmanager.core.R.string.WHOStatus_Grade1);

					} else if (grade.equals("Grade2")) {
						tvCurrentWHOValue.setText(com.obbetia.connect.healthmanager.core.R.string.WHOStatus_Grade2);

					} else if (grade.equals("Grade3")) {
						tvCurrentWHOValue.setText(com.obbetia.connect.healthmanager.core.R.string.WHOStatus_Grade3);

					} else {
						tvCurrentWHOValue.setText("-");
					}

					if(!tvCurrentWHOValue.equals("-")) {
						tvCurrentWHOValue.setTextColor(getResources().getColor(getColorForStatus(sys, dia)));
						// The percentage is scaled to the background width in 48ths and clamped to
						// that width. For example, width 480 and percentage 30 give 10 * 30 = 300.
						// Percentage 60 gives 600, which is clamped to 480.
						float marginToApply = (ivCurrentWHOBackground.getWidth() / 48.0f) * getPercentageForStatus(sys, dia);
						if (marginToApply > ivCurrentWHOBackground.getWidth()) {
							marginToApply = ivCurrentWHOBackground.getWidth();
						}
						ivCurrentWHOPercentage.setVisibility(View.VISIBLE);
						int indicator = getImageForStatus(sys, dia);
						ivCurrentWHOPercentage.setImageResource(indicator);
						ivCurrentWHOPercentage.setX(marginToApply);
					}

					handleShareView(true);

					setMeasurementDateTime(bloodPressure);
				} else {
					hideTextViewForNoData();
				}
			}else{
				hideTextViewForNoData();
			}
		}else{
			hideTextViewForNoData();
		}

	}

	/**
	 * Fills the header with the current date and time so it is never blank. It also resets every
	 * value to "-" and disables both arrows.
	 */
	private void hideTextViewForNoData() {
		handleShareView(false);
		tvMeasurementTimestamp.setText("");

		SimpleDateFormat dateSDF=new SimpleDateFormat(Constants.DATE_FORMAT);
		String date=dateSDF.format(new Date());

		String time;
		if(Constants.TIME_FORMAT.equals("24-hours"))
		{
			SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
			time = sdf.format(new Date());

		}
		else
		{
			SimpleDateFormat sdf = new SimpleDateFormat("hh:mm a");
			time = sdf.format(new Date());
		}

		tvDate.setText(date);
		tvHour.setText(time);

		tvCurrentBPSysValue.setText("-");
		tvCurrentBPDiaValue.setText("-");
		tvCurrentWHOValue.setText("-");
		bloodPressureGauge.setValue(30.0);
		ivCurrentWHOPercentage.setVisibility(View.INVISIBLE);
		tvCurrentWHOValue.setTextColor(Color.BLACK);

		tvCurrentPulseValue.setText("-");
		tvCurrentPulseValue.setTextColor(Color.BLACK);

		linMeasurmentDateLay.setVisibility(View.VISIBLE);
		bpMessage(tvCurrentBPSysValue.getText().toString(),tvCurrentBPDiaValue.getText().toString());
		disablePreviousButton();
		disableNextButton();
	}

	private void disablePreviousButton() {
		layoutBloodPressurePrevious.setEnabled(false);
		imgLeftArrow.setVisibility(View.INVISIBLE);
		imgBloodPressurePrevious.setImageResource(R.drawable.ico_arrow_left_bp);
	}

	private void enablePreviousButton() {
		imgLeftArrow.setVisibility(View.VISIBLE);
		layoutBloodPressurePrevious.setEnabled(true);
		imgBloodPressurePrevious.setImageResource(R.drawable.ico_arrow_left_bp);
	}

	private void disableNextButton() {
		imgRightArrow.setVisibility(View.INVISIBLE);
		layoutBloodPressureNext.setEnabled(false);
		imgBloodPressureNext.setImageResource(R.drawable.ico_arrow_right_bp);
	}

	private void enableNextButton() {
		imgRightArrow.setVisibility(View.VISIBLE);
		layoutBloodPressureNext.setEnabled(true);
		imgBloodPressureNext.setImageResource(R.drawable.ico_arrow_right_bp);
	}

	/**
	 * Index 0 is the end reached by Next, and noOfMeasurements - 1 is the end reached by Previous.
	 * This relies on noOfMeasurements matching the list size. With one measurement, both arrows
	 * are disabled.
	 */
	private void enableDisableArrows() {
		if(mBloodPressureMeasurementList!=null && mBloodPressureMeasurementList.size()>0) {
			if (currentPosition == 0)
				disableNextButton();
			else
				enableNextButton();

			if (currentPosition + 1 == noOfMeasurements)
				disablePreviousButton();
			else
				enablePreviousButton();
		}else{
			disableNextButton();
			disablePreviousButton();
		}
	}

	private void setMeasurementDateTime(BPMeasurements measurementData) {
		linMeasurmentDateLay.setVisibility(View.VISIBLE);
		String measurementDate = measurementData.getMeasurementDate();
		String measurementTime = measurementData.getMeasurementTime();

		// The method returns early only when both fields are empty. If just one is empty, parsing
		// throws and the catch clears the fields.
		if (measurementDate.equals("") && measurementTime.equals(""))
			return;

		SimpleDateFormat mesurementDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
		Date measurementDateObject;
		try {
			measurementDateObject = mesurementDateFormat.parse(measurementDate);
			SimpleDateFormat dateSimpleDateFormat = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault());
			measurementDate = dateSimpleDateFormat.format(measurementDateObject);


			// The stored time is a full date-time stamp, not a bare time of day.
			SimpleDateFormat mesurementTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
			Date measurementTimeObject;
			measurementTimeObject = mesurementTimeFormat.parse(measurementTime);
			// If TIME_FORMAT starts with neither "24" nor "12", the time is printed back in the
			// full input pattern.
			if (Constants.TIME_FORMAT.startsWith("24")) {
				mesurementTimeFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
			} else if (Constants.TIME_FORMAT.startsWith("12")) {
				mesurementTimeFormat = new SimpleDateFormat("hh:mm a", Locale.getDefault());
			}
			measurementTime = mesurementTimeFormat.format(measurementTimeObject);

			if(tvMeasurementTimestamp != null) {
				tvMeasurementTimestamp.setText(measurementDate + " " + measurementTime);
			}
			if(tvDate!=null && tvHour!=null) {
				tvDate.setText(measurementDate);
				tvHour.setText(measurementTime);
			}
		} catch (Exception e) {
			Log.e(TAG, "setDateAndTime()", e);
			if(tvMeasurementTimestamp != null) {
				tvMeasurementTimestamp.setText("");
			}
			if(tvDate!=null && tvHour!=null) {
				tvDate.setText("");
				tvHour.setText("");
			}
		}
	}


	/**
	 * Opens the edit dialog. Any dialog already tagged "dialog" is removed first, so only one is
	 * shown. The back stack entry lets Back dismiss it.
	 */
	private void openDataEditScreen() {
		Constants.IS_NEW_TASK = true;
		Constants.activityContext=getActivity();
		Bundle bundle = new Bundle();
		bundle.putBoolean("isUpdatedRecord", false);
		bundle.putInt("orientation", 0);
		FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
		Fragment prev = getActivity().getSupportFragmentManager().findFragmentByTag("dialog");
		if (prev != null) {
			ft.remove(prev);
		}
		ft.addToBackStack(null);
		DialogFragment dialogFragment = BloodPressureUpdateData.newInstance("bloodpressure");
		dialogFragment.setArguments(bundle);
		dialogFragment.show(ft, "dialog");
		// Request code 1003 identifies the result when it comes back to this fragment.
		dialogFragment.setTargetFragment(BloodPressureFragmentNew.this, 1003);
	}



}
