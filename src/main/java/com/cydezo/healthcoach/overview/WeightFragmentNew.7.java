package com.cydezo.healthcoach.overview;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import com.obbetia.connect.healthmanager.core.json.WeightGraphData;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.core.util.GraphUtilities;
import com.gardedex.connect.HealthForYou.R;
import com.gardedex.connect.HealthForYou.logger.Logger;
import com.gardedex.connect.HealthForYou.logger.LoggerFactory;
import com.cydezo.healthcoach.helper.GraphDatalistHelper;
import com.cydezo.healthcoach.widget.models.GraphData;
import com.cydezo.util.GraphDateClass;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.achartengine.util.MathHelper;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Weight overview graph. It turns scale readings into x/y graph data for day, week, month and year
 * views and shows the scale connection status.
 */
public class WeightFragmentNew extends Fragment implements View.OnClickListener {
    private static final String TAG;

    final private Logger log = LoggerFactory.getLogger(WeightFragmentNew.class);

    private int currentGraphMode;
    private int lastSelectedTab;
    private int currentTab;

    ArrayList<WeightGraphData> arrWeightGraphData;
    private boolean isGraphReset;
    private String currentSelectedGraph;
    boolean isTargetLineDisplay;

    private ArrayList<GraphDateClass> graphDateClassesForDay;
    private ArrayList<GraphDateClass> graphDateClassesForWeek;
    private ArrayList<GraphDateClass> graphDateClassesForMonth;
    private ArrayList<GraphDateClass> graphDateClassesForYear;
    private String currentGraph;
    private String currentGraphModeText;
    boolean isDayMode;

    private ImageView imgConnectionIndicatorDevice;
    private TextView tvLastConnectedDeviceText;
    private TextView tvLastConnectedDeviceTimestamp;
    private RelativeLayout connectionStatusLayoutWeight;

    private int goal;
    private SharedPreferences sharedPreferences;


    int graphMinRange;
    int graphMaxRange;
    int graphYGap;
    String strWeightGraphData;
    ArrayList<GraphData> graphDataList;
    int stepSkipFromX;
    int xGapCalculate;
    private Spinner spinnerWeightGraphType;

    /**
     * Builds the x-axis labels and the graph data points for the given filter.
     */
    public void setXAxisLabels(ArrayList<com.obbetia.connect.healthmanager.data.datahelper.GraphData> scaleList, String strType) {
        com.obbetia.connect.healthmanager.data.datahelper.GraphData graphData;

        arrWeightGraphData = new ArrayList<>();
        ArrayList<WeightGraphData> timeWiseValues = new ArrayList<>();
        // Walks scaleList from last to first. The first pass stores its label in date, and later
        // passes overwrite dateTemp, so dateTemp ends as the label of element 0.
        int index = scaleList.size() - 1;
        String xAxisLabel, strDate;
        Date date = null;
        Date dateTemp = null;
        Date date2 = null;
        int count = 1;
        while (index >= 0) {
            graphData = scaleList.get(index);
            Date labelDate = null;
            try {
                if (strType.equals("Year")) {
                    // In other modes this adds nothing and labelDate stays null, so date or
                    // dateTemp can end up null.
                    if (currentGraphMode == 2 || currentGraphMode == -1) {
                        SimpleDateFormat df = new SimpleDateFormat("MM-yyyy", Locale.getDefault());
                        labelDate = df.parse(graphData.getMonth() + "-" + graphData.getYear());
                        List<Long> labelValues = new ArrayList<Long>();
                        // Start and end are the same date, so only the first generated label is
                        // used for this entry.
                        labelValues = GraphUtilities.generateDateLables(labelDate, labelDate, 86400000, 86400000);

                        arrWeightGraphData.add(new WeightGraphData(labelValues.get(0), graphData.getValue()));
                        isDayMode = false;
                    }
                } else if (strType.equals("Day")) {
                    strDate = graphData.getDate();
                    int hour = graphData.getHour();

                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                    SimpleDateFormat sdf2 = new SimpleDateFormat("HH:mm", Locale.getDefault());
                    date2 = sdf.parse(strDate);
                    Calendar c = Calendar.getInstance();
                    c.setTime(date2);
                    // Pins the reading to the start of its hour so it can match an hourly axis
                    // slot exactly.
                    c.set(Calendar.HOUR_OF_DAY, hour);
                    c.set(Calendar.MINUTE, 0);
                    c.set(Calendar.SECOND, 0);
                    labelDate = c.getTime();

                    timeWiseValues.add(new WeightGraphData((labelDate.getTime()), graphData.getValue()));

                    List<Long> labelValues = new ArrayList<Long>();
                    labelValues = GraphUtilities.generateTimeLables(date2, date2, 86400000, 86400000);

                    // Each Day iteration replaces the list with 24-hour zero slots built from its
                    // own date2, so only the last processed entry's day survives. timeWiseValues
                    // keeps every entry.
                    arrWeightGraphData = new ArrayList<>();
                    for (long time : labelValues) {
                        arrWeightGraphData.add(new WeightGraphData(time, 0.0));
                    }

                    isDayMode = true;
                } else {
                    strDate = graphData.getDate();
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

                    labelDate = sdf.parse(strDate);
                    List<Long> labelValues = new ArrayList<Long>();
                    labelValues = GraphUtilities.generateDateLables(labelDate, labelDate, 86400000, 86400000);

                    arrWeightGraphData.add(new WeightGraphData(labelValues.get(0), graphData.getValue()));
                    isDayMode = false;
                }

                if (count == 1) {
                    date = labelDate;
                } else {
                    dateTemp = labelDate;
                }
            } catch (Exception e) {
                Log.e(TAG, "setXAxisLabels()", e);
                log.error("setXAxisLabels() - ", e);
            }
            index--;
            count++;
        }

        // With one entry only the count == 1 branch runs, so dateTemp would otherwise stay null.
        if (scaleList.size() == 1) {
            dateTemp = date;
        }

        /* Setting default range(Day) for graph */
        long range = 86400000;
        // Range in milliseconds. The default of 86400000 is one day, 604800000 is 7 days,
        // 2678400000 is 31 days and 32140800000 is 372 days (12 x 31).
        if (currentGraphMode == 2) {
            range = 2678400000l;
        } else if (currentGraphMode == 1) {
            range = 604800000l;
        } else if (currentGraphMode == 3) {
            range = 32140800000l;
        }

        SimpleDateFormat sdf = null;
        if (strType.equals("Day")) {
            //setting graph range for 24 hours
            List<Long> labelValues = new ArrayList<Long>();
            labelValues = GraphUtilities.generateTimeLables(date2, date2, 86400000, 86400000);
            // Fills each hourly slot whose timestamp equals a reading's hour timestamp. Hours
            // without readings stay 0.0, and a later reading for the same hour overwrites an
            // earlier one.
            for (int iOuter = 0; iOuter < arrWeightGraphData.size(); iOuter++) {
                for (int iInner = 0; iInner < timeWiseValues.size(); iInner++) {
                    if (timeWiseValues.get(iInner).date == arrWeightGraphData.get(iOuter).date) {
                        arrWeightGraphData.set(iOuter, new WeightGraphData(labelValues.get(iOuter), timeWiseValues.get(iInner).weightGraphValue));
                    }
                }
            }
        }

        List<WeightGraphData> weightGraphData = new ArrayList<>();
        List<Long> labelValues = new ArrayList<Long>();
        // The mode strings are compared case-sensitively; "MONTH" is upper case unlike the others.
        // Axis slots are built only while isGraphReset is set. The flag is cleared here, so they
        // are built once per reset.
        if (currentGraph.equals("Day")) {
            sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            if (isGraphReset) {
                isGraphReset = false;
                try {
                    // The format and parse round trip drops the time of day, leaving midnight of
                    // dateTemp.
                    dateTemp = sdf.parse(sdf.format(dateTemp));
                } catch (ParseException e) {
                    Log.e(TAG, "setXAxisLabels()", e);
                    log.error("setXAxisLabels() - ", e);
                    dateTemp = null;
                }
                labelValues = GraphUtilities.generateTimeLables(date, dateTemp, 86400000, range);

                String datePatternDay = "HH:mm";
                datePatternDay = datePatternDay.replace("yyyy", "yy");
                sdf = new SimpleDateFormat(datePatternDay, Locale.getDefault());
                for (long time : labelValues) {
                    weightGraphData.add(new WeightGraphData(time, 0.0));
                }

                stepSkipFromX = 5;
                xGapCalculate = 0;
            } else {
                sdf = null;
            }

        } else if (currentGraph.equals("Week")) {

            sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            if (isGraphReset) {
                isGraphReset = false;
                try {
                    date2 = sdf.parse(graphDateClassesForWeek.get(currentTab).getStartDate());
                    dateTemp = sdf.parse(graphDateClassesForWeek.get(currentTab).getEndDate());
                    labelValues.addAll(GraphUtilities.generateDateLables(date2, dateTemp, 604800000, range));
                } catch (ParseException e) {
                    Log.e(TAG, "setXAxisLabels()", e);
                    log.error("setXAxisLabels() - ", e);
                }

                String datePattern = "yyyy-MM-dd";
                if (Constants.DATE_FORMAT.equalsIgnoreCase(datePattern)) {
                    // For "yyyy-MM-dd", substring(5) gives "MM-dd". Any other app format shows
                    // weekday names instead.
                    datePattern = Constants.DATE_FORMAT.substring(5, Constants.DATE_FORMAT.length());
                } else {
                    datePattern = "EEE";
                }
                datePattern = datePattern.replace("yyyy", "yy");
                sdf = new SimpleDateFormat(datePattern, Locale.getDefault());

                stepSkipFromX = 0;
                // A factor of exactly 1.0 gets a wider x gap of 2; every other factor uses 0.
                if (Constants.multiplicationFactor == 1.0) {
                    xGapCalculate = 2;
                } else {
                    xGapCalculate = 0;
                }
                for (long time : labelValues) {
                    weightGraphData.add(new WeightGraphData(time, 0.0));
                }
            } else {
                sdf = null;
            }
        } else if (currentGraph.equals("MONTH")) {
            sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

            if (isGraphReset) {
                isGraphReset = false;
                Calendar calendar = Calendar.getInstance();
                int monthfirstday = 0;
                try {
                    date2 = sdf.parse(graphDateClassesForMonth.get(currentTab).getStartDate());
                    dateTemp = sdf.parse(graphDateClassesForMonth.get(currentTab).getEndDate());
                    calendar.setTime(date2);
                    monthfirstday = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);

                    calendar.setTime(dateTemp);
                    // monthfirstday holds the number of days in the start month, not a first day.
                    // The new day is endDay - thatCount + 1. For example, end day 31 in a 31-day
                    // start month gives day 1. End day 15 with a 30-day start month gives -14,
                    // which the lenient Calendar rolls back into the previous month.
                    calendar.set(Calendar.DAY_OF_MONTH, (calendar.get(Calendar.DAY_OF_MONTH) - monthfirstday) + 1);
                    labelValues.addAll(GraphUtilities.generateDateLables(calendar.getTime(), dateTemp, 2678400000l, range));
                } catch (ParseException e) {
                    Log.e(TAG, "setXAxisLabels()", e);
                    log.error("setXAxisLabels() - ", e);
                }

                String datePattern = "dd-MM-yyyy";
                if (Constants.DATE_FORMAT.equalsIgnoreCase("yyyy-MM-dd")) {
                    datePattern = Constants.DATE_FORMAT.substring(5, Constants.DATE_FORMAT.length());
                } else {
                    // Takes the first five characters, e.g. "dd-MM-yyyy" gives "dd-MM". The ISO
                    // branch above gives "MM-dd".
                    datePattern = Constants.DATE_FORMAT.substring(0, 5);
                }
                datePattern = datePattern.replace("yyyy", "yy");
                sdf = new SimpleDateFormat(datePattern, Locale.getDefault());

                for (long time : labelValues) {
                    weightGraphData.add(new WeightGraphData(time, 0.0));
                }

                stepSkipFromX = 6;
                xGapCalculate = 0;
            } else {
                sdf = null;
            }
        } else if (currentGraph.equals("Year")) {

            sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            if (isGraphReset) {

                isGraphReset = false;
                Calendar calendar = Calendar.getInstance();

                try {

                    date2 = sdf.parse(graphDateClassesForYear.get(currentTab).getStartDate());
                    dateTemp = sdf.parse(graphDateClassesForYear.get(currentTab).getEndDate());
                    calendar.setTime(dateTemp);
                    int monthFirstDay = calendar.getActualMinimum(Calendar.DAY_OF_MONTH);
                    // Moves the end date to day 1 of its month before the monthly labels are
                    // generated.
                    calendar.set(Calendar.DAY_OF_MONTH, monthFirstDay);
                    dateTemp = calendar.getTime();
                    labelValues.addAll(GraphUtilities.generateDateLables(date2, dateTemp, 2678400000l, range));
                } catch (ParseException e) {
                    Log.e(TAG, "setXAxisLabels()", e);
                    log.error("setXAxisLabels() - ", e);
                }

                String monthFormat = GraphDatalistHelper.getYearFormat(0, 2, 0);
                sdf = new SimpleDateFormat(monthFormat, Locale.getDefault());

                for (long time : labelValues) {
                    weightGraphData.add(new WeightGraphData(time, 0.0));
                }

                stepSkipFromX = 0;
                xGapCalculate = 0;
            } else {
                sdf = null;
            }
        }

        // Day data is appended as is, after any reset slots. Other modes overwrite a zero slot
        // only when its timestamp equals a reading's label exactly; readings matching no slot are
        // dropped.
        if (strType.equals("Day")) {
            weightGraphData.addAll(arrWeightGraphData);
        } else {
            for (int iOuter = 0; iOuter < weightGraphData.size(); iOuter++) {
                for (int iInner = 0; iInner < arrWeightGraphData.size(); iInner++) {
                    if (weightGraphData.get(iOuter).date == arrWeightGraphData.get(iInner).date) {
                        weightGraphData.set(iOuter, new WeightGraphData(arrWeightGraphData.get(iInner).date, arrWeightGraphData.get(iInner).weightGraphValue));
                    }
                }
            }
        }

        strWeightGraphData = "";
        JSONArray jsonarray = new JSONArray();
        for (int i = 0; i < weightGraphData.size(); i++) {
            JSONObject jsonobject = new JSONObject();
            try {
                // The final Day point is labelled "24:00" instead of being formatted from its
                // timestamp.
                if (strType.equals("Day") && i == weightGraphData.size() - 1) {
                    xAxisLabel = "24:00";
                } else {
                    xAxisLabel = sdf.format(new Date(weightGraphData.get(i).date));
                }
                jsonobject.put("X", xAxisLabel);
                jsonobject.put("Yvalue", weightGraphData.get(i).weightGraphValue);
                jsonarray.put(jsonobject);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        strWeightGraphData = jsonarray.toString();
        // Strips every backslash from the JSON text, such as the escape org.json puts before "/"
        // in date labels. The text is then reparsed into a single GraphData.
        strWeightGraphData = strWeightGraphData.replace("\\", "");
        graphDataList = new ArrayList<>();
        try {
            JSONArray mJsonArray = new JSONArray(strWeightGraphData);
            graphDataList.add(new GraphData(mJsonArray));
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }


    /**
     * Computes the y-axis range from the values and, when the target line is shown, the goal.
     */
    public void setYAxisLabels(ArrayList<com.obbetia.connect.healthmanager.data.datahelper.GraphData> scaleList, String strType) {

        com.obbetia.connect.healthmanager.data.datahelper.GraphData graphData;
        ArrayList<Double> arrGraphData = new ArrayList<>();

        // With an empty list the previous ranges are kept, but the view properties are still
        // applied.
        if(scaleList.size()>0) {
            for (int index = 0; index < scaleList.size(); index++) {
                graphData = scaleList.get(index);

                arrGraphData.add(graphData.getValue());
            }
            // Zero is always included, so the y range always reaches 0.
            arrGraphData.add(0.0);
            // Spinner position 0 adds the goal so the target line fits inside the range.
            if (spinnerWeightGraphType.getSelectedItemPosition() == 0) {
                arrGraphData.add((double) goal);
                isTargetLineDisplay = true;
            } else {
                isTargetLineDisplay = false;
            }
            double minMax[] = MathHelper.minmax(arrGraphData);
            // The casts truncate, e.g. a minimum of 72.8 becomes 72.
            double[] maxRanges = GraphUtilities.getYAxisMaxAndMinValues((int) minMax[0], (int) minMax[1]);
            double minRange = maxRanges[0];
            double maxRange = maxRanges[1];
            double yGap = maxRanges[2];
            graphMinRange = (int) minRange;
            graphMaxRange = (int) maxRange;
            graphYGap = (int) yGap;

        }
        setGraphViewProperty();
    }


    private float getMultiplicationFactor() {
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        // Screen width relative to 320 px, e.g. 1080 px gives 3.375 and 320 px gives 1.0.
        return displaymetrics.widthPixels / 320f;
    }

    /**
     * Passes the current tab's start and end dates to the count task. If the tab index is out of
     * range, an empty GraphDateClass is passed.
     */
    private void selectTab(int dayOrder) {
        GraphDateClass selectedGraphDateClass=new GraphDateClass();
        if (currentGraphModeText.equals("Day")) {
            if (graphDateClassesForDay != null) {
                if (graphDateClassesForDay.size() > currentTab) {
                    selectedGraphDateClass.setStartDate(graphDateClassesForDay.get(currentTab).getStartDate());
                    selectedGraphDateClass.setEndDate(graphDateClassesForDay.get(currentTab).getEndDate());
                }
            }
        } else if (currentGraphModeText.equals("Week")) {
            if (graphDateClassesForWeek != null) {
                if (graphDateClassesForWeek.size() > currentTab) {
                    selectedGraphDateClass.setStartDate(graphDateClassesForWeek.get(currentTab).getStartDate());
                    selectedGraphDateClass.setEndDate(graphDateClassesForWeek.get(currentTab).getEndDate());
                }
            }
        } else if (currentGraphModeText.equals("MONTH")) {
            if (graphDateClassesForMonth != null) {
                if (graphDateClassesForMonth.size() > currentTab) {
                    selectedGraphDateClass.setStartDate(graphDateClassesForMonth.get(currentTab).getStartDate());
                    selectedGraphDateClass.setEndDate(graphDateClassesForMonth.get(currentTab).getEndDate());
                }
            }
        } else if (currentGraphModeText.equals("Year")) {
            if (graphDateClassesForYear != null) {
                if (graphDateClassesForYear.size() > currentTab) {
                    selectedGraphDateClass.setStartDate(graphDateClassesForYear.get(currentTab).getStartDate());
                    selectedGraphDateClass.setEndDate(graphDateClassesForYear.get(currentTab).getEndDate());
                }
            }
        }

        FetchCountOfWeightMeasurementTaskForDatalistByDate fetchCountOfWeightMeasurementTaskForDatalistByDate = new FetchCountOfWeightMeasurementTaskForDatalistByDate();
        // THREAD_POOL_EXECUTOR lets the task run in parallel instead of queuing behind other
        // AsyncTasks on the serial default.
        fetchCountOfWeightMeasurementTaskForDatalistByDate.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, selectedGraphDateClass);
        lastSelectedTab = dayOrder;
        // Set before fillData so the next setXAxisLabels call rebuilds the axis slots for this
        // tab.
        isGraphReset = true;
        fillData(currentSelectedGraph);

    }


    private void setConnectionStatus() {

        if (connectionStatusLayoutWeight != null && showSelectedScaleDevices()) {
            connectionStatusLayoutWeight.setVisibility(View.VISIBLE);
            setFooterConnectionText(sharedPreferences.getBoolean("ConnectionStatus", false));
        } else {
            connectionStatusLayoutWeight.setVisibility(View.INVISIBLE);
            setLastConnectedDeviceTextViewWidth();
        }
    }

    private void setFooterConnectionText(final boolean isScaleConnected) {
        // Posted to the UI thread so the views can be updated when this is called from a
        // background thread.
        getActivity().runOnUiThread(new Runnable(){
            @Override
            public void run(){
        if (isScaleConnected) {
            tvLastConnectedDeviceText.setVisibility(View.GONE);
            tvLastConnectedDeviceTimestamp.setText(getResources().getString(com.obbetia.connect.healthmanager.core.R.string.ScaleOverview_Connection_Status_Connected));
            imgConnectionIndicatorDevice.setImageResource(R.drawable.normal_value_indicator_dot);
            setLastConnectedDeviceTextViewWidth();
        } else {
            tvLastConnectedDeviceText.setVisibility(View.VISIBLE);
            tvLastConnectedDeviceText.setText(getResources().getString(R.string.last_connected) + ":");
            // If no timestamp was stored, this formats the epoch (0).
            String lastConnectedDate = com.cydezo.util.Utilities.getFormattedConnectionStatusTime(new Date(sharedPreferences.getLong("LastConnectionTimeStamp", 0)));
            tvLastConnectedDeviceTimestamp.setText(" " + lastConnectedDate);
            imgConnectionIndicatorDevice.setImageResource(R.drawable.veryhigh_value_indicator_dot);
            setLastConnectedDeviceTextViewWidth();
        }
            }
        });
    }

    private boolean showSelectedScaleDevices() {
        boolean isDeviceAdded = false;
        try {
            // A device counts as added only when both its name and its MAC are stored.
            if (sharedPreferences != null && sharedPreferences.getString("LastConnectedScaleName", null) != null && sharedPreferences.getString("LastConnectedScaleMac", null) != null) {
                isDeviceAdded = true;
            } else {
                isDeviceAdded = false;
            }

        } catch (Exception e) {
            Log.e(TAG, "showSelectedDevices : " + e);
        }
        return isDeviceAdded;
    }

    /**
     * Opens the weight edit dialog for a new record (isUpdatedRecord false).
     */
    private void openDataEditScreen() {
        Constants.IS_NEW_TASK = true;
        Constants.activityContext = getActivity();
        Bundle bundle = new Bundle();
        bundle.putBoolean("isUpdatedRecord", false);
        bundle.putInt("orientation", 0);

        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        // Removes any dialog already shown under the same tag so only one edit dialog exists.
        Fragment prev = getActivity().getSupportFragmentManager().findFragmentByTag("dialog");
        if (prev != null) {
            ft.remove(prev);
        }
        // Added to the back stack so Back dismisses the dialog.
        ft.addToBackStack(null);

        DialogFragment dialogFragment = WeightUpdateData.newInstance("weight");
        dialogFragment.setArguments(bundle);
        dialogFragment.show(ft, "dialog");
        // Request code 1001 identifies results from this dialog to this fragment.
        dialogFragment.setTargetFragment(this, 1001);

    }

}
