package com.cydezo.healthcoach.overview;

import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.fragment.app.Fragment;

import com.obbetia.connect.healthmanager.core.json.ActivityGraphData;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.core.util.GraphUtilities;
import com.obbetia.connect.healthmanager.core.util.Utilities;
import com.gardedex.connect.HealthForYou.logger.Logger;
import com.gardedex.connect.HealthForYou.logger.LoggerFactory;
import com.dalnenor.bleapi.ASMeasurement;
import com.dalnenor.bleapi.BleUtilities;
import com.dalnenor.bleapi.events.AS80DeviceConnectedSuccessfully;
import com.dalnenor.bleapi.events.AS80DeviceDisconnected;
import com.cydezo.healthcoach.helper.GraphDatalistHelper;
import com.cydezo.healthcoach.widget.models.GraphData;
import com.cydezo.util.GraphDateClass;
import com.squareup.otto.Subscribe;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.achartengine.util.MathHelper;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityFragmentNew extends Fragment implements View.OnClickListener {

    private final static String TAG;

    private int goal;

    ArrayList<GraphData> graphDataList;
    int stepSkipFromX;
    int stepSkipFromY;
    String yAxisType;

    String strActivityGraphData1;

    int xGapCalculate;

    boolean isTargetLineDisplay;


    String graphMaxRange,graphMinRange;
    int graphYGap;
    int graphTargetValue;

    // Tracker
    private int currentGraphMode;
    private String currentSelectedGraph, currentGraphModeText, currentGraph;
    boolean isDayMode;

    // Log
    private final Logger log = LoggerFactory.getLogger(ActivityFragmentNew.class);

    /**
     * This method helps to load the empty graph based on the user selection day/week/month/year
     * *
     */
    private void emptyGraphViewData() {


        Calendar now = Calendar.getInstance();   // Gets the current date and time

        String endDate = new SimpleDateFormat("yyyy-MM-dd")
                .format(now.getTime());
        // label range per graph mode: 1 = week, 2 = month, 3 = year, otherwise day
        long diff = 24 * 60 * 60 * 1000;
        if (currentGraphMode == 2) {
            // The L suffix keeps this in long arithmetic. 31 days is 2,678,400,000 ms, which is
            // above Integer.MAX_VALUE (2,147,483,647). The week value of 604,800,000 still fits in
            // an int.
            diff = 24L * 60 * 60 * 31 * 1000;
        } else if (currentGraphMode == 1) {
            diff = 24 * 60 * 60 * 7 * 1000;
        } else if (currentGraphMode == 3) {
            diff = 24L * 60 * 60 * 31 * 12 * 1000;
        }

        SimpleDateFormat mFormat = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        Date todayDate = Calendar.getInstance().getTime();
        String toDate = mFormat.format(todayDate);

        ArrayList<String> navList = new ArrayList<>();
        navList.add(endDate);
        final ArrayList<GraphDateClass> mList = new ArrayList<>();
        // The helper must return at least one entry, because every branch below reads
        // mList.get(0).
        mList.addAll(GraphDatalistHelper.generateTabLabelsForRecords(currentGraphModeText, endDate, toDate, navList));

        // calculate week first day
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.DAY_OF_WEEK,
                calendar.getFirstDayOfWeek());
        List<Long> timeVector = new ArrayList<>();
        // These are reset on every call so that flags from a previously shown mode do not carry
        // over.
        isDayMode = false;
        stepSkipFromY = 0;
        isTargetLineDisplay = false;
        SimpleDateFormat desiredFormat = null, Dateformat;
        try {
            // currentGraph and currentSelectedGraph must be non-null here. Matching is exact and
            // case-sensitive, so the month branch only runs for "MONTH". If no branch matches,
            // timeVector stays empty, and the null desiredFormat is never used because the label
            // loop does not run.
            if (currentGraph.equals("Day")) {
                Dateformat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                timeVector.addAll(GraphUtilities.generateTimeLables(Dateformat.parse(mList.get(0).getStartDate()), Dateformat.parse(mList.get(0).getStartDate()), 24 * 60 * 60 * 1000, diff, true));
                desiredFormat = new SimpleDateFormat("HH:mm".replace("yyyy", "yy"), Locale.getDefault());
                stepSkipFromX = 5;
                xGapCalculate = 0;
                isDayMode = true;
            } else if (currentGraph.equals("Week")) {

                Dateformat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                timeVector.addAll(GraphUtilities.generateDateLables(Dateformat.parse(mList.get(0).getStartDate()), Dateformat.parse(mList.get(0).getEndDate()), 7 * 24 * 60 * 60 * 1000, diff));

                if (Constants.DATE_FORMAT.equalsIgnoreCase("yyyy-MM-dd")) {
                    // For "yyyy-MM-dd", substring(5) keeps "MM-dd".
                    desiredFormat = new SimpleDateFormat(Constants.DATE_FORMAT.substring(5, Constants.DATE_FORMAT.length()).replace("yyyy", "yy"), Locale.getDefault());

                } else {
                    desiredFormat = new SimpleDateFormat("EEE", Locale.getDefault());
                }
                stepSkipFromX = 0;
                // The extra x gap is used only when multiplicationFactor is exactly 1.0.
                xGapCalculate = Constants.multiplicationFactor == 1.0 ? 2 : 0;
            } else if (currentGraph.equals("MONTH")) {

                Dateformat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                Calendar startCalendar = Calendar.getInstance();
                try {
                    Date startDate = Dateformat.parse(mList.get(0).getStartDate());
                    Date endFirst = Dateformat.parse(mList.get(0).getEndDate());
                    startCalendar.setTime(startDate);
                    // Counts back from the period end by the length of the start month. For
                    // example, an end on the 31st with a 31-day month gives 31 - 31 + 1 = 1. A
                    // lenient Calendar rolls a zero or negative date into the previous month.
                    int daysInMonth = startCalendar
                            .getActualMaximum(Calendar.DAY_OF_MONTH);

                    startCalendar.setTime(endFirst);
                    startCalendar.set(Calendar.DATE, startCalendar
                            .get(Calendar.DATE)
                            - daysInMonth + 1);

                    timeVector.addAll(GraphUtilities.generateDateLables(startCalendar.getTime(), endFirst, 24L * 60 * 60 * 31 * 1000, diff));
                } catch (ParseException exception) {
                    Log.e(TAG, "emptyGraphViewData()", exception);
                    log.error("emptyGraphViewData() - ", exception);
                }
                String desiredFormatString;
                if (Constants.DATE_FORMAT.equalsIgnoreCase("yyyy-MM-dd")) {
                    desiredFormatString = Constants.DATE_FORMAT.substring(5, Constants.DATE_FORMAT.length());
                } else {
                    // Takes the first five characters of the date format as the day/month part.
                    // This requires the format to be at least five characters long.
                    desiredFormatString = Constants.DATE_FORMAT.substring(0, 5);
                }

                desiredFormat = new SimpleDateFormat(desiredFormatString.replace("yyyy", "yy"), Locale.getDefault());

                stepSkipFromX = 6;
                xGapCalculate = 0;

            } else if (currentGraph.equals("Year")) {

                SimpleDateFormat mFormatStart = new SimpleDateFormat(
                        "yyyy-MM-dd", Locale.getDefault());

                Calendar startCalendar = Calendar.getInstance();
                try {
                    Date startDate = mFormatStart.parse(mList.get(0)
                            .getStartDate());
                    Date endFirst = mFormatStart.parse(mList.get(0)
                            .getEndDate());
                    // Moves the end back to the first day of its month, so the final yearly label
                    // falls on a month start.
                    startCalendar.setTime(endFirst);
                    startCalendar.set(Calendar.DATE, startCalendar
                            .getActualMinimum(Calendar.DATE));
                    timeVector.addAll(GraphUtilities.generateDateLables(startDate, startCalendar.getTime(), 24L * 60 * 60 * 31 * 1000, diff));
                } catch (ParseException exception) {
                    Log.e(TAG, "emptyGraphViewData()", exception);
                    log.error("emptyGraphViewData() - ", exception);
                }
                desiredFormat = new SimpleDateFormat(GraphDatalistHelper.getYearFormat(0, 2, 0), Locale.getDefault());
                stepSkipFromX = 0;
                xGapCalculate = 0;

            }

        } catch (ParseException e) {
            e.printStackTrace();
        }
        List<ActivityGraphData> activityGraphDataList = new ArrayList<>();
        for (long time : timeVector) {
            // Every point is zero, so the graph shows only axes and labels.
            activityGraphDataList.add(new ActivityGraphData(time, 0.0, 0.0));
        }

        String startDateLabel;
        JSONArray jsonArray = new JSONArray();
        for (int i = 0; i < activityGraphDataList.size(); i++) {
            JSONObject jsonObject = new JSONObject();
            try {

                startDateLabel = desiredFormat.format(new Date(activityGraphDataList.get(i).date));

                // The final point of the day axis is labelled 24:00 instead of its formatted time.
                if (currentGraph.equals("Day") && i == activityGraphDataList.size() - 1) {
                    startDateLabel = "24:00";
                }

                jsonObject.put("X", startDateLabel);
                if (currentSelectedGraph.equals("Duration"))
                {
                    // A zero duration is written directly as "00:00" without conversion.
                    jsonObject.put("Yvalue", activityGraphDataList.get(i).activityGraphValue1 == 0 ? "00:00" : com.cydezo.util.Utilities.convertMinutesIntoTime((int)activityGraphDataList.get(i).activityGraphValue1, true));
                    yAxisType = "time";
                }
                else {
                    jsonObject.put("Yvalue", activityGraphDataList.get(i).activityGraphValue1);
                    yAxisType = "";
                }
                jsonArray.put(jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        // Strips the backslashes org.json adds when escaping, such as before '/' in date labels. A
        // literal backslash in a label would be removed as well. The result is then parsed again.
        strActivityGraphData1 = jsonArray.toString().replace("\\", "");
        graphDataList = new ArrayList<>();
        try {
            graphDataList.add(new GraphData(new JSONArray(strActivityGraphData1)));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        List<Double> achievedYAxisValues = new ArrayList<>();
        // Zero plus the target value makes the axis always span from 0 up to the goal. With no
        // data, these two points alone size the axis. The target line is drawn only for Steps.
        achievedYAxisValues.add(0.0); //assign default value

        if (currentSelectedGraph.equals("Steps")) {
            achievedYAxisValues.add((double)goal);
            graphTargetValue = goal;
            isTargetLineDisplay = true;
        }
        else {
            achievedYAxisValues.add(1000.0);
            graphTargetValue = 1000;
        }


        if (currentSelectedGraph.equals("Duration")) {
            graphMinRange = com.cydezo.util.Utilities.convertMinutesIntoTime(0, true);

            graphMaxRange = com.cydezo.util.Utilities.convertMinutesIntoTime(480, true);

            // Adds 4 to an even hour and 5 to an odd one, so the top of the axis is always an even
            // hour. For example, an hour part of 8 becomes 12. This expects an integer hour before
            // the first ':'.
            int maxHour = Integer.parseInt(graphMaxRange.split(":")[0])+(Integer.parseInt(graphMaxRange.split(":")[0])%2 == 0 ? 4 : 5);
            graphMaxRange = maxHour+":00"; // add extra hours to maximum value
            graphYGap = 1;
        } else {
            double[] minAndMaxValueArray = MathHelper.minmax(achievedYAxisValues);
            double minValue = minAndMaxValueArray[0];
            double maxValue = minAndMaxValueArray[1];
            double[] settingYAxisArray = GraphUtilities.getYAxisMaxAndMinValues((int) minValue, (int) maxValue);
            double bottomY, topY, gridHorizontalGap;
            // If no axis values come back, graphMinRange, graphMaxRange and graphYGap keep the
            // values from the previous call.
            if (settingYAxisArray != null && settingYAxisArray.length > 0) {
                bottomY = settingYAxisArray[0];
                topY = settingYAxisArray[1];
                gridHorizontalGap = settingYAxisArray[2];
                List<Double> yAxisValues = MathHelper.getLabels(bottomY, topY, (int) Math.round((topY / gridHorizontalGap)));
                // With 11 or more labels, every other label is dropped. The gap is then read from
                // the first two remaining labels, so at least two must survive.
                if (yAxisValues.size() >= 11) {
                    List<Double> adjustYAxisList = GraphUtilities.removeOddLabels(yAxisValues);
                    graphMinRange = String.valueOf(adjustYAxisList.get(0).intValue());
                    graphMaxRange = String.valueOf(adjustYAxisList.get(adjustYAxisList.size() - 1).intValue());
                    graphYGap = (int) (adjustYAxisList.get(1) - adjustYAxisList.get(0));
                } else {
                    graphMinRange = String.valueOf((int) bottomY);
                    graphMaxRange = String.valueOf((int) topY);
                    graphYGap = (int) gridHorizontalGap;
                }
            }
        }

        // Reset Graph Properties for setup with new values
        setGraphViewProperty();
    }

    /**
     * This method help to sort the list by time
     *
     * @param dataList
     */
    private void sortListByTime(ArrayList<ASMeasurement> dataList) {
        // Relies on the natural ordering of ASMeasurement and sorts in place.
        Collections.sort(dataList);
    }



    private void addLog(String fileLogText) {
        // Skips writing when the fragment is not attached to an activity.
        if (getActivity() != null) {
            BleUtilities.writeDetailLogs(getActivity().getApplicationContext(), "Detailed Logs : "
                    + TAG + " : ", fileLogText, 1, true);
        }
    }

    /**
     * Subscriber function for AS80DeviceConnectedSuccessfully event
     *
     * @param event
     */
    @Subscribe
    public void onAS80DeviceConnected(AS80DeviceConnectedSuccessfully event) {

    }

    /**
     * Subscriber function for AS80DeviceDisconnected event
     *
     * @param event
     */
    @Subscribe
    public void onAS80DeviceDisconnected(AS80DeviceDisconnected event) {

    }


    /**
     * Wraps a measurement with the view type used to pick its row layout: OVERVIEW, LIST_HEADER or
     * LIST.
     */
    private class ActivityItem implements Comparable<ActivityItem> {
        public static final int OVERVIEW = 0;
        public static final int LIST_HEADER = 1;
        public static final int LIST = 2;
        public static final int NUMBER_OF_VIEWS = 3;
        public static final int DEFAULT_SIZE = 2;
        public int viewType;
        public ASMeasurement measurement;

        public ActivityItem(ASMeasurement measurement, int viewType) {
            this.measurement = measurement;
            this.viewType = viewType;
        }

        @Override
        public int compareTo(ActivityItem item) {
            if (item.viewType == ActivityItem.LIST) {
                long compTime = item.measurement.getMeasurementTimeStamp() / 1000;
                long thisTime = measurement.getMeasurementTimeStamp() / 1000;
                // When compared against a LIST row, orders items newest first using whole seconds,
                // so timestamps within the same second compare equal. Against any other item this
                // returns 1, placing those items ahead of this one.
                return (int) (compTime - thisTime);
            }
            return 1;
        }
    }

    /**
     * ItemViewHolder:- This class is used to hold the view of activity list
     */
    static class ActivityItemHolder {
        TextView steps;
        View viewDataListSteps;
        TextView distance;
        View viewDataListDistance;
        TextView date;
        View viewDataListDate;
        LinearLayout layout;
        TextView target;
        LinearLayout layoutArrow;
    }



}
