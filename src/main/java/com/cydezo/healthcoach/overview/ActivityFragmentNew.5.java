package com.cydezo.healthcoach.overview;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.core.util.GewichtCalculations;
import com.obbetia.connect.healthmanager.core.util.GraphUtilities;
import com.obbetia.connect.healthmanager.core.util.Utilities;
import com.gardedex.connect.HealthForYou.R;
import com.gardedex.connect.HealthForYou.logger.Logger;
import com.gardedex.connect.HealthForYou.logger.LoggerFactory;
import com.dalnenor.bleapi.ASMeasurement;
import com.cydezo.healthcoach.widget.CustomGauge;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.achartengine.util.MathHelper;

/**
 * Overview of one day's activity measurement: a step gauge, duration, distance, calorie and target
 * values, and the y-axis range for the history graph.
 */
public class ActivityFragmentNew extends Fragment implements View.OnClickListener {
    private static final String TAG;
    private TextView txtDurationTag, txtWeightTargetDesc, activityTopContent2,
            activityTopContent1;
    private TextView txtDistanceLabel, txtDurationLabel, txtTargetLabel, txtActivityDate, txtBigBubSteps, txtActivitytTargetValue;
    private TextView txtDistanceTag, txtDistanceValue, txtDurationValue, txtTargetValue;
    private TextView txtcalorieLabel, txtcalorieTag, txtcalorieValue;
    private View activityFragment;
    private TextView tvCurrentAchievedPercentage, tvCurrentAchievedActivityText,
            lblBigBubbleHeaderValue,
            tvCurrentAchievedTargetValue, tvCurrentActivityTime,
            tvCurrentDistance, tvCurrentCalories, tvMeasurementTimestamp;
    private ImageView imgRedirectToTarget;
    private String currentSelectedGraph;
    private String currentGraph;
    private ArrayList<ASMeasurement> mASMeasurementsList;
    List<Integer> steps;
    private int goal;
    private int goalUnit;
    private List<Integer> mStepsColorList;
    private DecimalFormat newDecimalFormat, newDecimalFormatForKm;
    private String recordDate;
    int graphYGap;
    private CustomGauge activityGauge;
    private ImageView ivCurrentActivityPercent;
    private ASMeasurement asMeasurement;
    private int achieved;
    private int startAngle;
    private final Logger log = LoggerFactory.getLogger(ActivityFragmentNew.class);
    private LinearLayout mDataGridHeader;
    private TextView tvActivityDataListDateForStickyHeader;
    private TextView tvActivityDataListStepsForStickyHeader;
    private TextView tvActivityDataListDistanceForStickyHeader;
    private TextView tvActivityDataListAchievedForStickyHeader;
    private ImageView imgScrollToTop;
    private ListView mActivityList;
    private RelativeLayout connectionStatusLayoutActivity;
    private TextView tvLastConnectedDeviceText, tvLastConnectedDeviceTimestamp;
    private ImageView imgLastConnectedDeviceIndicator;
    private double getTargetActivity;
    String graphMaxRange;
    String graphMinRange;
    String statusData;


    public void setYAxisLabels(ArrayList<com.obbetia.connect.healthmanager.core.json.ActivitySensorAverage> measurementsList, String graphType) {
        if (measurementsList.size() > 0) {
            List<Double> yAxis = new ArrayList<Double>();
            for (com.obbetia.connect.healthmanager.core.json.ActivitySensorAverage weightMeasurement : measurementsList) {

                if (currentSelectedGraph.equals("Steps")) {
                    // Each measurement adds its value plus a 0.0, so the minimum never exceeds
                    // zero and the axis always reaches the baseline. Graph names other than these
                    // four add nothing.
                    yAxis.add((double) (weightMeasurement.getStepsWalked() + weightMeasurement.getStepsRun()));
                    yAxis.add(0.0);
                } else if (currentSelectedGraph.equals("Distance")) {
                    if (Constants.METRIC_FORMAT.equals(Constants.METRIC)) {
                        yAxis.add((double) (weightMeasurement.getNormalDistanceKm() + weightMeasurement.getIntensiveDistanceKm()));
                    } else {
                        yAxis.add((double) (weightMeasurement.getNormalDistanceMiles() + weightMeasurement.getIntensiveDistanceMiles()));
                    }
                    yAxis.add(0.0);
                } else if (currentSelectedGraph.equals("Duration")) {
                    // Summed durations are divided by 60.0 and plotted as minutes, e.g. 5400
                    // becomes 90.0.
                    yAxis.add((weightMeasurement.getNormalDuration() + weightMeasurement.getIntensiveDuration()) / 60.0);
                    yAxis.add(0.0);
                } else if (currentSelectedGraph.equals("Calorie")) {
                    yAxis.add((double) weightMeasurement.getCalConsumption());
                    yAxis.add(0.0);
                }
            }

            if (measurementsList.size() > 0 && ((currentSelectedGraph.equals("Steps") && (goalUnit == com.obbetia.connect.healthmanager.core.util.Enumeration.GoalUnit.Steps.getValue()))
                    || (currentGraph.equals("Calorie") && (goalUnit == com.obbetia.connect.healthmanager.core.util.Enumeration.GoalUnit.Calories.getValue())))) {
                // include the goal so the axis range covers it
                yAxis.add((double) goal);
            }

            // Duration ranges use only the raw maximum in minutes, and the gap is fixed at one.
            if (currentSelectedGraph.equals("Duration")) {
                double[] minMaxValue = MathHelper.minmax(yAxis);
                int[] values = GraphUtilities.getYAxisMaxAndMinValues(0, (int) minMaxValue[1], 0);
                if (values != null) {
                    int yAxisMin = values[0];
                    int yAxisMax = values[1];
                    int yAxisInterval = values[2];

                    // convert from minutes to time
                    this.graphMinRange = com.cydezo.util.Utilities.convertMinutesIntoTime(yAxisMin, true);
                    graphMaxRange = com.cydezo.util.Utilities.convertMinutesIntoTime((int) minMaxValue[1], true);

                    // round the upper bound to a full hour, 4 or 5 hours above the maximum
                    int graphMaxRangeHours = Integer.parseInt(graphMaxRange.split(":")[0]);
                    // The hour count is the text before the first colon of the formatted maximum.
                    // Adding 4 to an even count and 5 to an odd one always lands on an even hour,
                    // e.g. 2 gives 6:00 and 3 gives 8:00. A non-numeric hour part throws
                    // NumberFormatException, and this branch has no catch for it.
                    graphMaxRangeHours = graphMaxRangeHours + (graphMaxRangeHours % 2 == 0 ? 4 : 5);
                    graphMaxRange = graphMaxRangeHours + ":" + "00";

                    graphYGap = 1;
                }
            } else {
                double[] minMaxValue = MathHelper.minmax(yAxis);
                double[] values = GraphUtilities.getYAxisMaxAndMinValues(minMaxValue[0], minMaxValue[1]);
                if (values != null) {
                    try {

                        double yAxisMin = values[0];
                        double yAxisMax = values[1];
                        double yAxisInterval = values[2];

                        // The requested label count is the maximum divided by the interval,
                        // rounded, e.g. max 12000 with interval 2000 asks for 6 labels.
                        List<Double> labels = MathHelper.getLabels(yAxisMin, yAxisMax, (int) Math.round(yAxisMax / yAxisInterval));
                        // With 11 or more labels every other one is dropped, and the range and gap
                        // come from the thinned list. The gap is the distance between its first
                        // two entries, so the thinned list needs at least two.
                        if (labels.size() >= 11) {
                            labels = GraphUtilities.removeOddLabels(labels);

                            graphMinRange = "" + (int) labels.get(0).intValue();
                            graphMaxRange = "" + (int) labels.get(labels.size() - 1).intValue();
                            graphYGap = (int) (labels.get(1) - labels.get(0));
                        } else {
                            graphMinRange = "" + (int) yAxisMin;
                            graphMaxRange = "" + (int) yAxisMax;
                            graphYGap = (int) yAxisInterval;
                        }
                        List<String> formattedLabels = new ArrayList<>();

                        for (Double val : labels) {
                            formattedLabels.add(newDecimalFormat.format(val.doubleValue()));
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        // Runs for an empty list too, so the graph is redrawn with whatever range values are
        // already held.
        setGraphViewProperty();
    }

    /**
     * Reads views from activityFragment, so the layout must already be inflated.
     */
    private void initializeConnectionStatusVariables() {

        connectionStatusLayoutActivity = (RelativeLayout) activityFragment.findViewById(R.id.connectionStatusLayoutActivity);
        tvLastConnectedDeviceText = (TextView) activityFragment.findViewById(R.id.tvLastConnectedDeviceText);
        tvLastConnectedDeviceTimestamp = (TextView) activityFragment.findViewById(R.id.tvLastConnectedDeviceTimeStamp);
        imgLastConnectedDeviceIndicator = (ImageView) activityFragment.findViewById(R.id.imgConnectionIndicatorDevice);
        // The header must be found before initializeStickyDataListVariable, which looks up its
        // text views inside it.
        mDataGridHeader = (LinearLayout) activityFragment.findViewById(R.id.dataGridHeader);
        imgScrollToTop = (ImageView) activityFragment.findViewById(R.id.img_scroll_to_top);

        //Initialize sticky data list header variables
        initializeStickyDataListVariable();

        mDataGridHeader.setVisibility(View.GONE);
        imgScrollToTop.setVisibility(View.GONE);
        imgScrollToTop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mActivityList is read only when the button is tapped, so it only has to be
                // assigned by then.
                mActivityList.setSelection(0);
            }
        });
    }

    private void initializeStickyDataListVariable() {
        tvActivityDataListDateForStickyHeader = (TextView) mDataGridHeader.findViewById(R.id.tvActivityDataListDate);
        tvActivityDataListStepsForStickyHeader = (TextView) mDataGridHeader.findViewById(R.id.tvActivityDataListSteps);
        tvActivityDataListDistanceForStickyHeader = (TextView) mDataGridHeader.findViewById(R.id.tvActivityDataListDistance);
        tvActivityDataListAchievedForStickyHeader = (TextView) mDataGridHeader.findViewById(R.id.tvActivityDataListAchieved);

        updateViewForStickyHeader();

    }

    /**
     * Shows the measurement at position. An empty or null list, an out-of-range position or a null
     * entry all fall back to hideTextViewForNoData.
     */
    public void setInitialData(int position) {
        try {

            if (mASMeasurementsList != null && mASMeasurementsList.size() > 0) {

                if ((position >= 0) && (position < mASMeasurementsList.size())) {
                    asMeasurement = mASMeasurementsList.get(position);
                    if (asMeasurement != null) {
                        int totalSteps = asMeasurement.getTotalSteps();
                        recordDate = asMeasurement.getMeasurementDate();
                        String todaysDate = "";
                        // The stored date is parsed as "yyyy-MM-dd HH:mm:ss". Both it and today
                        // are formatted with Constants.DATE_FORMAT, so they are compared as
                        // display strings. If parsing fails, recordDate keeps its raw text and
                        // todaysDate stays empty.
                        if (!recordDate.equals("")) {
                            SimpleDateFormat sdfSource = new SimpleDateFormat(
                                    "yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                            Date date;
                            try {
                                date = sdfSource.parse(recordDate);
                                SimpleDateFormat sdf = new SimpleDateFormat(
                                        Constants.DATE_FORMAT, Locale.getDefault());
                                recordDate = sdf.format(date);
                                Date currentTodaysDate = new Date();
                                SimpleDateFormat todaysDateFormat = new SimpleDateFormat(
                                        Constants.DATE_FORMAT, Locale.getDefault());
                                todaysDate = todaysDateFormat
                                        .format(currentTodaysDate);
                            } catch (ParseException e) {
                                Log.e(TAG, "setInitialData()", e);
                                log.error("setInitialData() - ", e);

                            }
                        }
                        // The target flag is enabled only when the record's formatted date equals
                        // today's.
                        if (todaysDate.equals(recordDate)) {
                            imgRedirectToTarget.setEnabled(true);
                            imgRedirectToTarget
                                    .setImageResource(R.drawable.ico_flag_plus_greywhite);

                        } else {
                            imgRedirectToTarget.setEnabled(false);
                            imgRedirectToTarget
                                    .setImageResource(R.drawable.ico_flag_plus_grey);

                        }
                        tvMeasurementTimestamp.setText(recordDate);
                        tvCurrentAchievedActivityText
                                .setText(getResources().getString(
                                        com.obbetia.connect.healthmanager.core.R.string.lbl_Target));
                        // The measurement's own goal is shown when positive, otherwise the user's
                        // setting. Goal units other than steps and calories leave the text as it
                        // was.
                        if (asMeasurement.getGoalUnit() == com.obbetia.connect.healthmanager.core.util.Enumeration.GoalUnit.Steps.getValue()) {
                            if (asMeasurement.getGoal() > 0) {
                                tvCurrentAchievedTargetValue
                                        .setText(newDecimalFormat
                                                .format(asMeasurement.getGoal()));
                            } else {
                                tvCurrentAchievedTargetValue
                                        .setText(newDecimalFormat
                                                .format(Constants.currentUserActivitySensorSettings
                                                        .getGoalSteps()));
                            }
                        } else if (asMeasurement.getGoalUnit() == com.obbetia.connect.healthmanager.core.util.Enumeration.GoalUnit.Calories
                                .getValue()) {
                            if (asMeasurement.getCalorieGoal() > 0) {
                                tvCurrentAchievedTargetValue
                                        .setText(newDecimalFormat
                                                .format(asMeasurement
                                                        .getCalorieGoal()));
                            } else {
                                tvCurrentAchievedTargetValue
                                        .setText(newDecimalFormat
                                                .format(Constants.currentUserActivitySensorSettings
                                                        .getCalorieGoal()));
                            }
                        }
                        setTextColor();
                        if (totalSteps > 0) {
                            newDecimalFormat.format(totalSteps);
                        }

                        // holds the calories first, then the distance if a metric format matches
                        float value = (float) asMeasurement.getDailyCalConsumption();
                        String calories = value > 0 ? newDecimalFormat
                                .format(value) : "-";
                        txtcalorieValue.setText(calories);

                        achieved = calculateAchieved();
                        startAngle = 0;
                        ivCurrentActivityPercent.setVisibility(View.GONE);
                        // A zero result shows "-" for calorie goals or a zero step goal; otherwise
                        // the zero is printed.
                        if (achieved == 0) {
                            if (asMeasurement.getGoalUnit() == com.obbetia.connect.healthmanager.core.util.Enumeration.GoalUnit.Calories
                                    .getValue() || asMeasurement.getGoal() == 0) {
                                txtTargetValue.setText("-");
                                txtTargetValue.setTextColor(getActivity()
                                        .getResources().getColor(
                                                R.color.overview_status_unit));
                            } else {
                                txtTargetValue.setText(newDecimalFormat.format(achieved));
                            }
                        } else {
                            txtTargetValue.setText(newDecimalFormat.format(achieved));
                        }

                        if (asMeasurement.getTotalDuration() > 0) {
                            // Total duration is divided by 60 with integer division before
                            // formatting, e.g. 3599 gives 59.
                            txtDurationValue.setText(Utilities.convertMinutesIntoTime(asMeasurement.getTotalDuration() / 60, false));
                        } else {
                            txtDurationValue.setText("0:00");
                        }
                        if (Constants.METRIC_FORMAT.equals(Constants.METRIC)) {
                            value = (float) asMeasurement.getTotalDistanceKm();
                            txtDistanceTag.setText(com.obbetia.connect.healthmanager.core.R.string.lbl_Route_km);
                        } else if (Constants.METRIC_FORMAT
                                .equals(Constants.IMPERIAL)) {
                            value = (float) asMeasurement.getTotalDistanceMiles();
                            txtDistanceTag.setText(com.obbetia.connect.healthmanager.core.R.string.lbl_Route_mile);
                        }

                        String distanceString = value > 0 ? newDecimalFormatForKm
                                .format(value) : "-";
                        txtDistanceValue.setText(distanceString);
                        txtcalorieLabel.setText(getResources()
                                .getString(com.obbetia.connect.healthmanager.core.R.string.lbl_Calories));
                        txtcalorieTag.setText(getResources().getString(
                                com.obbetia.connect.healthmanager.core.R.string.lbl_Calories_Unit));
                        txtDistanceLabel.setText(getResources().getString(
                                com.obbetia.connect.healthmanager.core.R.string.ActivityDataList_Distance));
                        txtDurationLabel.setText(getResources().getString(
                                com.obbetia.connect.healthmanager.core.R.string.DataExport_PDF_Duration));
                        txtDurationTag.setText(getResources().getString(
                                com.obbetia.connect.healthmanager.core.R.string.lbl_Time));
                        txtTargetLabel.setText(getResources().getString(
                                com.obbetia.connect.healthmanager.core.R.string.ActivityDataList_Target));
                        // Reaching or passing the step goal shows the achieved text and hides
                        // txtWeightTargetDesc, which nothing here makes visible again. Otherwise
                        // the remainder is shown, e.g. 10000 - 4000 gives 6000 steps.
                        if (asMeasurement.getGoal() - asMeasurement.getTotalSteps() <= 0) {
                            txtActivitytTargetValue.setText(getResources().getString(R.string.activity_target_achieved));
                            txtWeightTargetDesc.setVisibility(View.INVISIBLE);
                        } else {
                            txtActivitytTargetValue.setText((asMeasurement.getGoal() - asMeasurement.getTotalSteps()) + " " + getResources().getString(com.obbetia.connect.healthmanager.core.R.string.ActivityDataList_Steps));
                        }

                        activityTopContent1.setText(getResources().getString(com.obbetia.connect.healthmanager.core.R.string.ActivityDataList_Target));

                        lblBigBubbleHeaderValue.setText(asMeasurement.getTotalSteps() + "");


                        txtBigBubSteps.setText(getResources().getString(com.obbetia.connect.healthmanager.core.R.string.ActivityDataList_Steps));

                        SimpleDateFormat formatter = new SimpleDateFormat(
                                "yyyy-MM-dd", Locale.getDefault());
                        SimpleDateFormat fmtOut = new SimpleDateFormat(
                                Constants.DATE_FORMAT, Locale.getDefault());
                        String dateString = asMeasurement.getMeasurementDate();
                        Date date = null;
                        try {
                            // SimpleDateFormat.parse reads only the leading "yyyy-MM-dd" part and
                            // ignores the time that follows. If parsing fails, date stays null and
                            // format(null) throws. The outer catch then skips the gauge and share
                            // view updates for this record.
                            date = formatter.parse(dateString);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        String format = fmtOut.format(date);
                        txtActivityDate.setText(format);

                        // The first color marks achieved steps and the second the remainder,
                        // matching the two gauge weights set below.
                        mStepsColorList = new ArrayList<>();
                        mStepsColorList.add(Color.parseColor("#80CBC4"));
                        mStepsColorList.add(Color.parseColor("#bdbdbd"));

                        activityGauge.setStepsColorList(mStepsColorList);
                        activityGauge.setSteps(2);

                        steps = new ArrayList<>();
                        if (asMeasurement.getTotalSteps() < asMeasurement
                                .getGoal()) {
                            activityGauge.setStartValue(0);
                            activityGauge.setEndValue(asMeasurement.getGoal());
                            activityGauge.setTotalWeight(asMeasurement
                                    .getGoal());
                            // Below the goal the two weights are achieved and remaining steps, and
                            // they sum to the goal, e.g. 4000 of 10000 gives 4000 and 6000.
                            steps.add(asMeasurement.getTotalSteps());
                            steps.add(asMeasurement.getGoal()
                                    - asMeasurement.getTotalSteps());
                            activityGauge.setWeightList(steps);

                            activityGauge.setValue(asMeasurement
                                    .getTotalSteps());
                        } else {
                            activityGauge.setStartValue(0);
                            activityGauge.setEndValue(asMeasurement.getGoal());
                            activityGauge.setTotalWeight(asMeasurement
                                    .getGoal());
                            // Once the goal is met, the weights become goal - 1 and 1. They still
                            // sum to the total weight, and the second segment stays as a one-unit
                            // sliver. The value is held at the goal, e.g. goal 10000 with 12000
                            // steps gives weights 9999 and 1 and value 10000.
                            steps.add((asMeasurement.getGoal() - 1));
                            steps.add(1);
                            activityGauge.setWeightList(steps);


                            activityGauge.setValue(asMeasurement.getGoal());
                        }

                        if (Constants.METRIC_FORMAT.equals(Constants.METRIC)) {
                            activityTopContent2.setText(GewichtCalculations.getCulturedNoActivity(getActivity(), asMeasurement.getGoal()));
                            Double.parseDouble(GewichtCalculations.getCulturedNoActivity(getActivity(), getTargetActivity).replace(",", "."));
                        } else {
                            activityTopContent2.setText(GewichtCalculations.getCulturedNoActivity(getActivity(), asMeasurement.getGoal()));
                            Double.parseDouble(GewichtCalculations.getCulturedNoActivity(getActivity(), getTargetActivity).replace(".", ","));
                        }
                        handleShareView(true);
                    } else {
                        hideTextViewForNoData();
                    }

                } else {
                    hideTextViewForNoData();
                }

            } else {
                hideTextViewForNoData();
            }

        } catch (Exception e) {
            log.error(TAG + " setInitialData - error:"
                    + Log.getStackTraceString(e));
        }

    }

    /**
     * Resets the summary text colors each time a record is shown.
     */
    private void setTextColor() {
        tvCurrentAchievedPercentage.setTextColor(getResources().getColor(R.color.sleep_target_value_color));
        tvCurrentActivityTime.setTextColor(getResources().getColor(R.color.overview_status_unit));
        tvCurrentDistance.setTextColor(getResources().getColor(R.color.overview_status_unit));
        tvCurrentCalories.setTextColor(getResources().getColor(R.color.overview_status_unit));
    }

    /**
     * Resets every value to "-" and shows today's date. The gauge becomes an empty ring sized to
     * the user's step goal.
     */
    private void hideTextViewForNoData() {
        handleShareView(false);
        // No locale is given, so the default locale applies.
        SimpleDateFormat formatter = new SimpleDateFormat(
                Constants.DATE_FORMAT);
        Date date = new Date();
        String formattedDisplayDate = formatter.format(date);

        String calories = "- " ;

        String distance =  "- ";

        String duration =  "- ";
        txtcalorieValue.setText(calories);
        txtDistanceValue.setText(distance);
        txtDurationValue.setText(duration);
        txtTargetValue.setText("- ");
        lblBigBubbleHeaderValue.setText("-");
        System.out.println("setStatusData"
                + lblBigBubbleHeaderValue.getText().toString());

        // Always true, since the label was set to "-" just above, so statusData becomes "0".
        if (lblBigBubbleHeaderValue.getText().toString().equalsIgnoreCase("-")) {
            statusData = "0";

        }
        txtBigBubSteps.setText(getResources().getString(com.obbetia.connect.healthmanager.core.R.string.ActivityDataList_Steps));

        if (Constants.METRIC_FORMAT.equals(Constants.METRIC)) {
            txtDistanceTag.setText(com.obbetia.connect.healthmanager.core.R.string.lbl_Route_km);
        } else if (Constants.METRIC_FORMAT.equals(Constants.IMPERIAL)) {
            txtDistanceTag.setText(com.obbetia.connect.healthmanager.core.R.string.lbl_Route_mile);
        }

        txtActivitytTargetValue.setText(Constants.currentUserActivitySensorSettings.getGoalSteps() + " " + getResources().getString(com.obbetia.connect.healthmanager.core.R.string.ActivityDataList_Steps));

        achieved = 0;
        startAngle = 0;
        disablePreviousButton();
        activityTopContent2.setText("" + Constants.currentUserActivitySensorSettings.getGoalSteps());
        mStepsColorList = new ArrayList<>();
        mStepsColorList.add(Color.parseColor("#80CBC4"));
        mStepsColorList.add(Color.parseColor("#bdbdbd"));

        activityGauge.setStepsColorList(mStepsColorList);
        activityGauge.setSteps(2);

        steps = new ArrayList<>();

        activityGauge.setStartValue(0);
        activityGauge.setEndValue(Constants.currentUserActivitySensorSettings.getGoalSteps());
        activityGauge.setTotalWeight(Constants.currentUserActivitySensorSettings.getGoalSteps());
        // Weights of 0 and the full goal leave the whole ring in the second color.
        steps.add(0);
        steps.add(Constants.currentUserActivitySensorSettings.getGoalSteps());
        activityGauge.setWeightList(steps);

        activityGauge.setValue(0);
        txtActivityDate.setText(formattedDisplayDate);
    }


}
