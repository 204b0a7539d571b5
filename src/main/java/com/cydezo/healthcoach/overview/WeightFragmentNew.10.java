package com.cydezo.healthcoach.overview;

import android.graphics.Typeface;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import com.obbetia.connect.healthmanager.core.json.ScaleMeasurement;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.core.util.GraphUtilities;
import com.obbetia.connect.healthmanager.data.datahelper.GewichtDataHelper;
import com.gardedex.connect.HealthForYou.R;
import com.gardedex.connect.HealthForYou.logger.Logger;
import com.gardedex.connect.HealthForYou.logger.LoggerFactory;
import com.cydezo.healthcoach.widget.CustomGauge;
import com.cydezo.healthcoach.widget.GraphTitle;
import com.cydezo.healthcoach.widget.GraphView;
import com.cydezo.healthcoach.widget.models.GraphData;
import com.cydezo.util.GraphDateClass;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 *
 * WeightFragmentNew controls the overview and graph layout of the weight screen.
 *
 */
public class WeightFragmentNew extends Fragment implements View.OnClickListener {
    private static final String TAG = WeightFragmentNew.class.getSimpleName();
    private final Logger log = LoggerFactory.getLogger(WeightFragmentNew.class);

    private TextView txtWeightHeaderValue,txtDiffToLastMsrLabel,txtDiffToLastMsrValue,weightWHOValue,txtWeightTargetDesc,txtWeightTargetValue,
                     txtBMIValue,txtBodyFatValue,txtWaterValue,txtMuscleValue;
    private TextView tvCurrentWeightValue, tvCurrentBMIValue,tvCurrentBodyfatValue,tvCurrentWaterValue,tvCurrentMuscleValue;

    private String currentGraph;
    private int currentGraphMode, currentTab;
    private CustomGauge weightGauge;
    private LinearLayout lnrWeightGraphType, mOverviewLayout, lnrGraphMainLayout;
    GraphView weightGraphView;
    private Typeface robotoCondensedRegular;
    private GewichtDataHelper mWeightDataHelper;
    private double userWeight;
    private int noOfMeasurements;
    private String separator;
    private String strLastTimestamp;
    private ArrayList<GraphDateClass> graphDateClassesForWeek;
    private ArrayList<GraphDateClass> graphDateClassesForMonth;
    private ArrayList<GraphDateClass> graphDateClassesForYear;
    private DecimalFormat oldDecimalFormat;
    private DecimalFormat newDecimalFormat;
    private List<WeightItem> mWeightItems;

    ArrayList<GraphData> graphDataList; //Used as argument for graph view
    int stepSkipFromX, xGapCalculate, graphMinRange, graphMaxRange;
    int graphYGap, targetValue;
    boolean isTargetLineDisplay, isDayMode;

    /**
     * Item of the weight overview list.
     * The viewType defines the type of view.
     * 
     */
    private class WeightItem implements Comparable<WeightItem> {
        /**
         * OVERVIEW is 0, LIST_HEADER is 1 and LIST is 2. NUMBER_OF_VIEWS counts these three types.
         * clearWeightItems keeps the first DEFAULT_SIZE entries.
         */
        public static final int OVERVIEW = 0, LIST = 2;
        public static final int LIST_HEADER = 1;
        public static final int NUMBER_OF_VIEWS = 3, DEFAULT_SIZE = 2;
        public ScaleMeasurement measurement;
        public int viewType;

        public WeightItem(ScaleMeasurement measurement, int viewType) {
            this.measurement = measurement;
            this.viewType = viewType;
        }

        @Override
        public int compareTo(WeightItem other) {
            if (other.viewType == WeightFragmentNew.WeightItem.LIST) {
                // Timestamps are in milliseconds and are cut to whole seconds before subtracting.
                // The result is the other item's time minus this item's, so newer measurements
                // sort first. For example, this at 1000 s and other at 2000 s gives 1000, which
                // puts this item after the other.
                long result = other.measurement.getMeasurementTimeStamp() / 1000L - measurement.getMeasurementTimeStamp() / 1000L;
                return (int) result;
            }
            // Against any item that is not LIST the result is always 1, so a list entry orders
            // after the OVERVIEW and LIST_HEADER items.
            return 1;
        }
    }

    /**
     * Update the graph as per the changes performed by the user
     * @param updatedGraphData contains the updated information for the weight graph screen.
     * @param graphMode representing the view of the weight graph screen (one of day/week/month/year)
     */
    private void setXLabelsAfterChange(ArrayList<com.obbetia.connect.healthmanager.data.datahelper.GraphData> updatedGraphData, String graphMode) {
        Date xMaxDate = null;
        Date xMinDate = null;
        Date xDate = null;
        int maxLimit = updatedGraphData.size() - 1;
        int count = 1;
        // Walks the list from the last index to index 0. The first pass (count 1) fills xMinDate
        // from the last element, and each later pass overwrites xMaxDate, so it ends up holding
        // element 0. This relies on the list being ordered newest first.
        for (int i = maxLimit; i >= 0; i--, count++) {
            com.obbetia.connect.healthmanager.data.datahelper.GraphData graphData = updatedGraphData.get(i);
            SimpleDateFormat from;
            try {
                // Mode names are matched exactly and are case sensitive: "Day", "Week", "MONTH"
                // and "Year". Any other value leaves xDate null.
                if (graphMode.equals("Day") || graphMode.equals("Week") || graphMode.equals("MONTH")) {
                    if (currentGraphMode == 3) {
                        Date startDate = (Date) GraphUtilities.getYearsStartEndDate(graphData.getYear()).get(0);
                        xDate = startDate;
                    } else if (currentGraphMode == 2) {
                        from = new SimpleDateFormat("MM-yyyy", Locale.getDefault());
                        xDate = from.parse("" + graphData.getMonth() + "-" + graphData.getYear());
                    } else {
                        from = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                        xDate = from.parse("" + graphData.getDate());
                    }
                } else if (graphMode.equals("Year")) {
                    // In Year mode, currentGraphMode -1 is handled like mode 2, so points are
                    // keyed by month and year.
                    if (currentGraphMode == 2 || currentGraphMode == -1) {
                        from = new SimpleDateFormat("MM-yyyy", Locale.getDefault());
                        xDate = from.parse("" + graphData.getMonth() + "-" + graphData.getYear());
                    } else if (currentGraphMode == 3) {
                        Date startDate = (Date) GraphUtilities.getYearsStartEndDate(graphData.getYear()).get(0);
                        xDate = startDate;
                    } else {
                        from = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                        xDate = from.parse("" + graphData.getDate());
                    }
                } else {
                    xDate = null;
                }
                if (count == 1) {
                    xMinDate = xDate;
                } else {
                    xMaxDate = xDate;
                }
            } catch (Exception e) {
                Log.e(TAG, "setXLabelsAfterChange()", e);
                log.error("setXLabelsAfterChange() - ", e);
            }
        }

        // With a single element the loop never assigns xMaxDate, so it takes the same date as
        // xMinDate.
        if (maxLimit == 0) {
            xMaxDate = xMinDate;
        }
        List<String> labelList = null;
        // Label interval: one day by default, otherwise week (mode 1), month (mode 2) or year (mode 3)
        long interval = 86400000L;
        // One day is 86400000 ms. Week is 7 days (604800000). Month is 31 days (2678400000). Year
        // is 12 × 31 = 372 days (32140800000).
        if (currentGraphMode == 2) {
            interval = 2678400000L;
        } else if (currentGraphMode == 1) {
            interval = 604800000L;
        } else if (currentGraphMode == 3) {
            interval = 32140800000L;
        }
        if (currentGraph.equals("Day")) {
            SimpleDateFormat from = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            Date newXMaxDate = null;
            try {
                // Formatting and then reparsing with "yyyy-MM-dd" drops the time of day. For
                // example, 18:45 becomes 00:00 of the same day.
                newXMaxDate = from.parse(from.format(xMaxDate));
            } catch (ParseException e) {
                Log.e(TAG, "setXLabelsAfterChange()", e);
                log.error("setXLabelsAfterChange() - ", e);
            }

            labelList = GraphUtilities.generateDateLables(xMinDate, newXMaxDate, 86400000L, interval);

            String screenDateFormat;
            // For "yyyy-MM-dd", substring(5) removes "yyyy-" and leaves "MM-dd". Any other format
            // keeps its first five characters, so "dd.MM.yyyy" becomes "dd.MM".
            if (Constants.DATE_FORMAT.equalsIgnoreCase("yyyy-MM-dd")) {
                screenDateFormat = Constants.DATE_FORMAT.substring(5, Constants.DATE_FORMAT.length());
            } else {
                screenDateFormat = Constants.DATE_FORMAT.substring(0, 5);
            }
            SimpleDateFormat newFormatMode = new SimpleDateFormat(screenDateFormat.replace("yyyy", "yy"), Locale.getDefault());
        } else if (currentGraph.equals("Week")) {

            SimpleDateFormat from = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            labelList = new ArrayList<>();
            try {
                // Week labels run from the selected tab's start date to its end date in 7-day
                // steps.
                labelList.addAll(GraphUtilities.generateDateLables(from.parse(graphDateClassesForWeek.get(currentTab).getStartDate()), from.parse(graphDateClassesForWeek.get(currentTab).getEndDate()), 604800000L, interval));
            } catch (ParseException e) {
                Log.e(TAG, "setXLabelsAfterChange()", e);
                log.error("setXLabelsAfterChange() - ", e);
            }
            String screenDateFormat;
            if (Constants.DATE_FORMAT.equalsIgnoreCase("yyyy-MM-dd")) {
                screenDateFormat = Constants.DATE_FORMAT.substring(5, Constants.DATE_FORMAT.length());
            } else {
                screenDateFormat = Constants.DATE_FORMAT.substring(0, 5);
            }
            SimpleDateFormat newFormatMode = new SimpleDateFormat(screenDateFormat.replace("yyyy", "yy"), Locale.getDefault());
        } else if (currentGraph.equals("MONTH")) {
            SimpleDateFormat from = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            Calendar c = Calendar.getInstance();
            labelList = new ArrayList<>();
            try {

                Date tempFromDate = from.parse(graphDateClassesForMonth.get(currentTab).getStartDate());
                Date tempEndDate = from.parse(graphDateClassesForMonth.get(currentTab).getEndDate());
                c.setTime(tempFromDate);
                // Moves the start back from the end date by the length of the start month. For
                // example, a 30-day month with the end on day 30 gives 30 − 30 + 1 = 1. With a
                // 31-day month and the end on day 15 the result is day −15; Calendar is lenient by
                // default, so this rolls back into the previous month.
                int daysToSubtract = c.getActualMaximum(Calendar.DAY_OF_MONTH);
                c.setTime(tempEndDate);
                c.set(Calendar.DAY_OF_MONTH, c.get(Calendar.DAY_OF_MONTH) - daysToSubtract + 1);
                tempFromDate = c.getTime();
                labelList.addAll(GraphUtilities.generateDateLables(tempFromDate, tempEndDate, 2678400000L, interval));
            } catch (ParseException e) {
                Log.e(TAG, "setXLabelsAfterChange()", e);
                log.error("setXLabelsAfterChange() - ", e);
            }
            String screenDateFormat;
            if (Constants.DATE_FORMAT.equalsIgnoreCase("yyyy-MM-dd")) {
                screenDateFormat = Constants.DATE_FORMAT.substring(5, Constants.DATE_FORMAT.length());
            } else {
                screenDateFormat = Constants.DATE_FORMAT.substring(0, 5);
            }
            SimpleDateFormat newFormatMode = new SimpleDateFormat(screenDateFormat.replace("yyyy", "yy"), Locale.getDefault());
        } else if (currentGraph.equals("Year")) {
            SimpleDateFormat from = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            labelList = new ArrayList<>();
            Calendar c = Calendar.getInstance();
            try {
                Date tempFromDate = from.parse(graphDateClassesForYear.get(currentTab).getStartDate());
                Date tempEndDate = from.parse(graphDateClassesForYear.get(currentTab).getEndDate());
                c.setTime(tempEndDate);
                // Moves the end date to the first day of its month, so the last year label falls
                // on a month start.
                c.set(Calendar.DAY_OF_MONTH, c.getActualMinimum(Calendar.DAY_OF_MONTH));
                tempEndDate = c.getTime();
                labelList.addAll(GraphUtilities.generateDateLables(tempFromDate, tempEndDate, 2678400000L, interval));
            } catch (ParseException e) {
                Log.e(TAG, "setXLabelsAfterChange()", e);
                log.error("setXLabelsAfterChange() - ", e);
            }
        }
    }

    /**
     * Used to show number in local separator format
     */
    private void setNumbers() {
        try {
            double targetLbValue, targetKgValue;
            double diffToLastWeightMeasurementInKgCeil;
            String targetWeight;
            // "-" is the placeholder for a missing value, and such views are left alone. Otherwise
            // the text is parsed with oldDecimalFormat and written back with newDecimalFormat.
            // This only changes how the existing number is shown.
            if (tvCurrentWeightValue != null && !tvCurrentWeightValue.getText().toString().equals("-")) {

                tvCurrentWeightValue.setText(newDecimalFormat.format(oldDecimalFormat.parse(tvCurrentWeightValue.getText().toString())));
            }
            if (txtWeightHeaderValue != null && !txtWeightHeaderValue.getText().toString().equals("-")) {

                txtWeightHeaderValue.setText(newDecimalFormat.format(oldDecimalFormat.parse(txtWeightHeaderValue.getText().toString())));
                // Formatted text may use a comma separator. Double.parseDouble only accepts a dot,
                // hence the replace; for example "72,5" becomes 72.5.
                diffToLastWeightMeasurementInKgCeil = Double.parseDouble(newDecimalFormat.format(oldDecimalFormat.parse(txtWeightHeaderValue.getText().toString())).replace(",", "."));

                if (Constants.METRIC_FORMAT.equals(Constants.IMPERIAL)) {
                    targetKgValue = Constants.currentUserWeightSettings.getTargetWeightKG() / 2.2046;
                    targetLbValue = Constants.currentUserWeightSettings.getTargetWeightLB();
                } else {
                    targetKgValue = Constants.currentUserWeightSettings.getTargetWeightKG();
                    targetLbValue = Constants.currentUserWeightSettings.getTargetWeightLB();
                }
                double diffValue;
                if (Constants.METRIC_FORMAT.equals(Constants.METRIC)) {
                    DecimalFormat df1 = new DecimalFormat("#.#");
                    // Target and current weight are both rounded to one decimal with "#.#" before
                    // comparing. For example, 70.04 and 69.96 both format as "70" and count as
                    // target achieved. The comma is replaced because DecimalFormat follows the
                    // default locale.
                    if (Double.valueOf(df1.format(targetKgValue).replace(",", ".")).doubleValue() == Double.valueOf(df1.format(userWeight).replace(",", ".")).doubleValue()) {
                        targetWeight = getResources().getString(R.string.activity_target_achieved);
                        txtWeightTargetDesc.setVisibility(View.GONE);
                    } else {
                        diffValue = targetKgValue - userWeight;
                        // A number is shown only when the target is above the current weight.
                        // Otherwise the "no set target" text is used.
                        if (diffValue > 0) {
                            targetWeight = "+" + String.format("%.1f", diffValue) + " " + getResources().getString(com.obbetia.connect.healthmanager.core.R.string.Unit_Kg);
                        } else {
                            targetWeight = "" + String.valueOf(" " + getResources().getString(com.obbetia.connect.healthmanager.core.R.string.Unit_No_set_target));
                        }
                        txtWeightTargetDesc.setVisibility(View.VISIBLE);
                    }
                } else if (Constants.METRIC_FORMAT.equals(Constants.IMPERIAL)) {
                    DecimalFormat df1 = new DecimalFormat("#.#");
                    if (Double.valueOf(df1.format(targetLbValue).replace(",", ".")).doubleValue() == Double.valueOf(df1.format(userWeight).replace(",", ".")).doubleValue()) {
                        targetWeight = getResources().getString(R.string.activity_target_achieved);
                        txtWeightTargetDesc.setVisibility(View.GONE);
                    } else {
                        diffValue = targetLbValue - userWeight;
                        if (diffValue > 0) {
                            targetWeight = "+" + String.format("%.1f", diffValue) + " " + getResources().getString(com.obbetia.connect.healthmanager.core.R.string.Unit_lb);
                        } else {
                            targetWeight = String.format("%.1f", diffValue) + " " + getResources().getString(com.obbetia.connect.healthmanager.core.R.string.Unit_No_set_target);
                        }
                        txtWeightTargetDesc.setVisibility(View.VISIBLE);

                    }
                } else {
                    targetWeight = "";
                }
                String targetGlobal = targetWeight;
                // A target of 0 in either unit is treated as no target set.
                if ((targetKgValue != 0) && (targetLbValue != 0)) {
                    Character separatorTemp;
                    // Every '.' in the target text is replaced, and only when the separator is a
                    // comma and a dot is present. Text that String.format already produced with a
                    // comma is left unchanged.
                    if (separator.equals(",") && targetGlobal.indexOf(".") >= 0) {
                        separatorTemp = targetGlobal.charAt(targetGlobal.indexOf("."));
                        targetGlobal = targetGlobal.replace(separatorTemp, separator.charAt(0));
                    }
                    txtWeightTargetValue.setText(targetGlobal);
                } else {
                    txtWeightTargetValue.setText(" " + getResources().getString(com.obbetia.connect.healthmanager.core.R.string.Unit_No_set_target));
                }
            }
            if (tvCurrentBMIValue != null && !tvCurrentBMIValue.getText().toString().equals("-")) {
                tvCurrentBMIValue.setText(newDecimalFormat.format(oldDecimalFormat.parse(tvCurrentBMIValue.getText().toString())));
            }
            if (txtBMIValue != null && !txtBMIValue.getText().toString().equals("-")) {
                String BMINewValue = newDecimalFormat.format(oldDecimalFormat.parse(txtBMIValue.getText().toString()));
                txtBMIValue.setText(BMINewValue);
                // Despite its name, the variable holds the BMI here. The same value drives both
                // the gauge and the WHO category.
                diffToLastWeightMeasurementInKgCeil = Double.parseDouble(BMINewValue.replace(",", "."));
                weightGauge.setValue(diffToLastWeightMeasurementInKgCeil);
                setWhoRange(diffToLastWeightMeasurementInKgCeil);

            }
            if (tvCurrentBodyfatValue != null && !tvCurrentBodyfatValue.getText().toString().equals("-")) {
                tvCurrentBodyfatValue.setText(newDecimalFormat.format(oldDecimalFormat.parse(tvCurrentBodyfatValue.getText().toString())));
            }
            if (txtBodyFatValue != null && !txtBodyFatValue.getText().toString().equals("-")) {
                txtBodyFatValue.setText(newDecimalFormat.format(oldDecimalFormat.parse(txtBodyFatValue.getText().toString())));
            }
            if (tvCurrentWaterValue != null && !tvCurrentWaterValue.getText().toString().equals("-")) {
                tvCurrentWaterValue.setText(newDecimalFormat.format(oldDecimalFormat.parse(tvCurrentWaterValue.getText().toString())));
            }
            if (txtWaterValue != null && !txtWaterValue.getText().toString().equals("-")) {
                txtWaterValue.setText(newDecimalFormat.format(oldDecimalFormat.parse(txtWaterValue.getText().toString())));
            }
            if (tvCurrentMuscleValue != null && !tvCurrentMuscleValue.getText().toString().equals("-")) {
                tvCurrentMuscleValue.setText(newDecimalFormat.format(oldDecimalFormat.parse(tvCurrentMuscleValue.getText().toString())));
            }
            if (txtMuscleValue != null && !txtMuscleValue.getText().toString().equals("-")) {
                txtMuscleValue.setText(newDecimalFormat.format(oldDecimalFormat.parse(txtMuscleValue.getText().toString())));
            }
            if (Constants.METRIC_FORMAT.equals(Constants.METRIC)) {
                txtDiffToLastMsrValue.setText("" + String.format("%.1f", txtDiffToLastMsrValue.getText().toString()));
                txtDiffToLastMsrLabel.setText(getResources().getString(com.obbetia.connect.healthmanager.core.R.string.Unit_Kg));
            } else if (Constants.METRIC_FORMAT.equals(Constants.IMPERIAL)) {
                txtDiffToLastMsrValue.setText("" + String.format("%.1f", txtDiffToLastMsrValue.getText().toString()));
                txtDiffToLastMsrLabel.setText(getResources().getString(com.obbetia.connect.healthmanager.core.R.string.Unit_Kg));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     *
     * Initiate the overview list
     *
     */
    private void initOverviewLayout() {
        if (mOverviewLayout != null) {
            initializeOverviewVariables();
            updateViewForOverview();
            // The count and the last timestamp are read before the fetch starts. The fetch is
            // anchored at that timestamp, with id −1 and at most 10 rows. THREAD_POOL_EXECUTOR
            // lets it run in parallel with other AsyncTasks instead of queuing serially.
            noOfMeasurements = mWeightDataHelper.getMeasurementsCount();
            strLastTimestamp = getLastScaleMeasurementTimestamp();
            // A null or empty timestamp means no measurement exists, so the value views are hidden
            // instead of fetching.
            if (strLastTimestamp != null && !strLastTimestamp.isEmpty()) {
                MeasurementParam param = new MeasurementParam();
                param.setId(-1);
                param.setMeasurementTime(strLastTimestamp);
                param.setLimit(10);
                new FetchWeightMeasurementTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, param);
            } else {
                /*
                 * No measurement timestamp available
                 */
                hideTextViewForNoData();
            }
        }
    }

    private void initFilterGraphDataListLayout() {
        initializeGraphVariables();
        updateViewForGraph();
    }


    /**
     * Remove all weight items after the default ones
     */
    private void clearWeightItems() {
        if (mWeightItems != null && mWeightItems.size() > WeightItem.DEFAULT_SIZE) {
            // Each removal at index DEFAULT_SIZE shifts the later items down. The loop runs size −
            // DEFAULT_SIZE times; for example, 7 items give 5 removals and leave 2.
            for (int i = mWeightItems.size(); i > WeightItem.DEFAULT_SIZE; i--) {
                mWeightItems.remove(WeightItem.DEFAULT_SIZE);
            }
        }
    }

    /**
     * add weight item
     * @param measurements list of measurements
     */
    private void addWeightItems(List<ScaleMeasurement> measurements) {
        // New items are appended after the existing ones and are not sorted here.
        for (ScaleMeasurement measurement : measurements) {
            mWeightItems.add(new WeightItem(measurement, WeightItem.LIST));
        }
    }

    /**
     * WHO ranges category
     * @param weightBMIValue Body mass index of th user.
     */
    private void setWhoRange(double weightBMIValue) {

        // The ranges leave gaps: between 18.49 and 18.5, 25.0 and 25.01, and 29.99 and 30.0, plus
        // anything below 0 or above 69. A value in a gap matches no branch, so weightWHOValue
        // keeps its previous text.
        if (weightBMIValue >= 0.0 && weightBMIValue <= 18.49) {
            weightWHOValue.setText(getResources().getString(R.string.who_under_weight_msg));

        } else if (weightBMIValue >= 18.5 && weightBMIValue <= 25.0) {
            weightWHOValue.setText(getResources().getString(R.string.who_normal_weight_msg));

        } else if (weightBMIValue >= 25.01 && weightBMIValue <= 29.99) {
            weightWHOValue.setText(getResources().getString(R.string.who_over_weight_msg));

        } else if (weightBMIValue >= 30.0 && weightBMIValue <= 69.0) {
            weightWHOValue.setText(getResources().getString(R.string.who_obese_weight_msg));

        }

    }

    /**
     * Used to draw the graph by passing different parameter
     */
    private void setGraphViewProperty() {
        weightGraphView.setArrGraphData(graphDataList);
        weightGraphView.setVerticalLineBetPoints(false);
        weightGraphView.setColorsData(new int[]{R.color.hfy_weight});
        // Both range bounds are passed as strings. The max range and setBarGap use the same
        // graphYGap.
        weightGraphView.setBarMinRange(String.valueOf(graphMinRange));
        weightGraphView.setBarMaxRange(String.valueOf(graphMaxRange), graphYGap);
        weightGraphView.setyAxisNumberFormat("integer");
        weightGraphView.setHour12(true);
        weightGraphView.setPointType("circle");
        weightGraphView.setPointSize(5);
        weightGraphView.setBarStepSkipfromY(0);
        weightGraphView.setPoint(true);
        weightGraphView.setGraphTitle(GraphTitle.WEIGHT.toString());
        weightGraphView.setBarGap(graphYGap);
        // Resources and colors are only read while the fragment is attached. Otherwise the label
        // size and colors stay at their previous values.
        if (getActivity() != null && isAdded()) {
            weightGraphView.setLabelSize(getResources().getDimension(R.dimen.graph_axis_text));
            weightGraphView.setLabelColor(ContextCompat.getColor(getActivity(), R.color.graph_axis_text));
            weightGraphView.setHorizontalLineColor(ContextCompat.getColor(getActivity(), R.color.hfy_weight));
        }
        weightGraphView.setLabelTypeface(robotoCondensedRegular);

        weightGraphView.setBarStepSkipfromX(stepSkipFromX);
        weightGraphView.setxGapCalculate(xGapCalculate);
        weightGraphView.setTargetValue(targetValue);
        weightGraphView.setTargetLineDisplay(isTargetLineDisplay);
        weightGraphView.setDayMode(isDayMode);
        // getHeight returns 0 until the layouts have been measured, so calling this before the
        // first layout pass passes 0 for padding and total height.
        weightGraphView.setyPadding(lnrWeightGraphType.getHeight());
        weightGraphView.setGraphTotalHeight(lnrGraphMainLayout.getHeight());
    }

    /**
     * Parameters for fetching measurements from the database
     */
    private class MeasurementParam {
        private int id;
        private String measurementTime;
        private int limit;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getMeasurementTime() {
            return measurementTime;
        }

        public void setMeasurementTime(String measurementTime) {
            this.measurementTime = measurementTime;
        }

        public int getLimit() {
            return limit;
        }

        public void setLimit(int limit) {
            this.limit = limit;
        }
    }

}
