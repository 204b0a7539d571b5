package com.cydezo.healthcoach.overview;

import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import com.obbetia.connect.healthmanager.core.json.BloodPressureSysDiaPul;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.core.util.GraphUtilities;
import com.obbetia.connect.healthmanager.data.datahelper.BlutDruckDataHelper;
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
 * Builds blood-pressure graph data: x-axis labels with systolic, diastolic and pulse series as
 * JSON, plus one y range shared by all three series.
 */
public class BloodPressureFragmentNew extends Fragment implements View.OnClickListener {

    private static final String TAG;
    private final Logger log = LoggerFactory.getLogger(BloodPressureFragmentNew.class);
    ArrayList<BloodPressureSysDiaPul> arrBloodPressureSysDiaPul;
    ArrayList<GraphData> arrGraphData;
    private BlutDruckDataHelper mBlutDruckDataHelper;
    private List<BloodPressureItem> mBloodPressureItems;
    String strBpSystolicData, strBpDiastolicData, strBpPulseData;
    private int currentTab;
    private int currentGraphMode;
    private ArrayList<GraphDateClass> graphDateClassesForWeek = null;
    private ArrayList<GraphDateClass> graphDateClassesForMonth = null;
    private ArrayList<GraphDateClass> graphDateClassesForYear = null;
    private String currentGraph;
    private boolean isGraphReset;
    private int datalistTotalMeasurements;
    boolean isDayMode = false;
    int xGapCalculate;
    int stepSkipFromX = 0;
    int graphYGap = 0, graphMaxRange = 0, graphMinRange = 0;
    private LinearLayout mLayoutWhite;
    private android.widget.TextView mFooterButton;
    
    /**
     * Turns rows into three label/value series stored in arrGraphData. The label set is chosen by
     * currentGraph, and new labels are built only while isGraphReset is set.
     */
    public void setXAxisLabels(
            ArrayList<com.obbetia.connect.healthmanager.data.datahelper.GraphData> arrBpClasses, String timelabel) {
        int y = arrBpClasses.size();
        y--;
        int counter = 1;
        arrBloodPressureSysDiaPul = new ArrayList<BloodPressureSysDiaPul>();
        ArrayList<BloodPressureSysDiaPul> arrBloodPressureDays = new ArrayList<BloodPressureSysDiaPul>();
        ArrayList<Long> dayLable = new ArrayList<>();
        ArrayList<Long> hourLable = new ArrayList<Long>();
        java.util.Date stDate = null;
        java.util.Date endDate = null, dayModeDatestDate = null;
        // Walks the rows from last to first. The last row sets stDate, and each later pass
        // overwrites endDate, so endDate ends as the date of row 0.
        for (int x = y; x >= 0; x--, counter++) {
            com.obbetia.connect.healthmanager.data.datahelper.GraphData bpClass = arrBpClasses.get(x);
            java.text.SimpleDateFormat sdf = null;
            java.util.Date datestDate = null;
            try {
                if (timelabel.equals("Year")) {

                    // Mode -1 takes the same month path as mode 2.
                    if (currentGraphMode == 2
                            || currentGraphMode == -1) {
                        sdf = new java.text.SimpleDateFormat("MM-yyyy", Locale.getDefault());
                        datestDate = sdf.parse(bpClass.getMonth() + "-" + bpClass.getYear());
                        // This path plots only rows with dayDuration 0. Parsing "MM-yyyy" puts
                        // each point on the first of its month at midnight.
                        if (bpClass.getDayDuration() == 0) {
                            List<Long> YearModeLabel = GraphUtilities.generateDateLables(
                                    datestDate, datestDate, 24 * 60 * 60 * 1000, 24 * 60 * 60 * 1000);
                            arrBloodPressureSysDiaPul.add(new BloodPressureSysDiaPul(YearModeLabel.get(0), bpClass.getSystolic(), bpClass.getDiastolic(), bpClass.getPulse()));
                        }
                        isDayMode = false;
                    } else if (currentGraphMode == 4) {
                        sdf = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                        // Mode 4 plots only rows with a nonzero day duration, timed by
                        // getDayDurationTime.
                        datestDate = sdf.parse(bpClass.getDate() + " " + mBlutDruckDataHelper.getDayDurationTime(bpClass.getDayDuration()));
                        if (bpClass.getDayDuration() != 0) {
                            List<Long> YearModeLabel = GraphUtilities.generateDateLables(datestDate,
                                    datestDate, 24 * 60 * 60 * 1000, 24 * 60 * 60 * 1000);
                            arrBloodPressureSysDiaPul.add(new BloodPressureSysDiaPul(YearModeLabel.get(0), bpClass.getSystolic(), bpClass.getDiastolic(), bpClass.getPulse()));
                        }

                        // Reparsed without the time so that stDate and endDate stay at midnight.
                        sdf = new java.text.SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                        datestDate = sdf.parse(bpClass.getDate());
                        isDayMode = false;
                    }
                } else {
                    sdf = new java.text.SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                    datestDate = sdf.parse(bpClass.getDate());

                    if (bpClass.getDayDuration() == 0) {
                        if (timelabel.equals("Day")) {
                            java.text.SimpleDateFormat hourSdf = new java.text.SimpleDateFormat("HH:mm", Locale.getDefault());
                            Calendar cal = Calendar.getInstance(); // creates calendar
                            cal.setTime(datestDate); // sets calendar time/date

                            // Snaps the point to the whole hour. Milliseconds are already zero
                            // because the date came from a date-only parse, and the slot match
                            // below compares exact millis.
                            cal.set(Calendar.HOUR_OF_DAY, bpClass.getHour());
                            cal.set(Calendar.MINUTE, 0);
                            cal.set(Calendar.SECOND, 0);
                            System.out.println(sdf.format(cal.getTime()));

                            Log.i("-timeLable-", sdf.format(cal.getTime()) + " " + sdf.format(10));
                            Log.i("-timeLable-", sdf.format(cal.getTime()) + " " + hourSdf.format(cal.getTime()));
                            hourLable.add(cal.getTime().getTime());
                            dayModeDatestDate = datestDate;

                            arrBloodPressureDays.add(new BloodPressureSysDiaPul(cal.getTime().getTime(), bpClass.getSystolic(), bpClass.getDiastolic(), bpClass.getPulse()));

                            List<Long> DayModeLabel = GraphUtilities
                                    .generateTimeLables(datestDate, datestDate,
                                            24 * 60 * 60 * 1000,
                                            24 * 60 * 60 * 1000);

                            // Rebuilt for every day-mode row, so it keeps only the empty slots for
                            // the last row's date. The measured points are held in
                            // arrBloodPressureDays.
                            arrBloodPressureSysDiaPul = new ArrayList<BloodPressureSysDiaPul>();
                            for (Long long1 : DayModeLabel) {
                                arrBloodPressureSysDiaPul
                                        .add(new BloodPressureSysDiaPul(
                                                long1, 0, 0, 0));
                            }
                            isDayMode = true;

                        } else {
                            List<Long> DayModeLabel = GraphUtilities
                                    .generateDateLables(datestDate, datestDate,
                                            24 * 60 * 60 * 1000,
                                            24 * 60 * 60 * 1000);
                            arrBloodPressureSysDiaPul.add(new BloodPressureSysDiaPul(DayModeLabel.get(0), bpClass.getSystolic(), bpClass.getDiastolic(), bpClass.getPulse()));
                            isDayMode = false;
                        }
                    }
                }

            } catch (Exception e) {
                Log.e(TAG, "setXAxisLabels()", e);
                log.error("setXAxisLabels() - ", e);
                // The loop update still runs counter++. If the first row processed, the last in
                // the list, fails to parse, stDate stays null.
                continue;
            }

            if (counter == 1) {
                stDate = datestDate;

            } else {
                endDate = datestDate;
            }
        }

        // With a single row, start and end are the same date.
        if (arrBpClasses.size() == 1) {
            endDate = stDate;
        }
        // Calculate the gap on x axis between two points
        long gap = 24 * 60 * 60 * 1000; // one day by default
        // Label spacing per graph mode. It defaults to one day.
        if (currentGraphMode == 2) {
            // 31L forces long arithmetic. 31 days is 2,678,400,000 ms, which is above
            // Integer.MAX_VALUE (2,147,483,647), so an int product would overflow. The week value,
            // 604,800,000 ms, fits in an int.
            gap = 31L * 24 * 60 * 60 * 1000;
        } else if (currentGraphMode == 1) {
            gap = 7 * 24 * 60 * 60 * 1000;

        } else if (currentGraphMode == 3) {
            gap = 12L * 31 * 24 * 60 * 60 * 1000;
        }

        if (timelabel.equals("Day")) {
            List<Long> DayModeLabel = GraphUtilities
                    .generateTimeLables(dayModeDatestDate, dayModeDatestDate,
                            24 * 60 * 60 * 1000, 24 * 60 * 60 * 1000);

            for (int j = 0; j < arrBloodPressureSysDiaPul.size(); j++) {
                for (int i = 0; i < arrBloodPressureDays.size(); i++) {
                    // Fills a slot whose timestamp equals a measured hour. When several rows share
                    // one hour, the last one in arrBloodPressureDays wins.
                    if (arrBloodPressureDays.get(i).date == arrBloodPressureSysDiaPul
                            .get(j).date) {
                        arrBloodPressureSysDiaPul
                                .set(j,
                                        new BloodPressureSysDiaPul(
                                                DayModeLabel.get(j),
                                                arrBloodPressureDays.get(i).systolicValue,
                                                arrBloodPressureDays.get(i).diastolicValue,
                                                arrBloodPressureDays.get(i).pulseValue));
                    }
                }
            }
        }

        /**
         * generate the labels date between the the desired range
         */
        List<Long> arrLables = new ArrayList<Long>();
        ArrayList<BloodPressureSysDiaPul> arrOfData = new ArrayList<BloodPressureSysDiaPul>();

        java.text.SimpleDateFormat sdf, sdf1 = null;
        if (currentGraph.equals("Day")) {

            sdf = new java.text.SimpleDateFormat("yyyy-MM-dd",
                    Locale.getDefault());

            // One-shot: clearing the flag means labels are rebuilt only after the next reset.
            if (isGraphReset) {
                isGraphReset = false;
                java.util.Date datestDate = null;
                try {
                    // Formatting and then parsing cuts endDate down to midnight.
                    datestDate = sdf.parse(sdf.format(endDate));
                } catch (ParseException e) {
                    Log.e(TAG, "setXAxisLabels()", e);
                    log.error("setXAxisLabels() - ", e);
                }
                List<Long> arrLablesfromTime = GraphUtilities.generateTimeLables(
                        stDate, datestDate, 24 * 60 * 60 * 1000,
                        gap);
                sdf1 = new java.text.SimpleDateFormat(
                        "HH:mm", Locale.getDefault());
                for (int i = 0; i < arrLablesfromTime.size(); i++) {

                    long tmpTime = arrLablesfromTime.get(i);
                    arrOfData.add(new BloodPressureSysDiaPul(tmpTime, 0, 0, 0));
                }
                stepSkipFromX = 5;
                xGapCalculate = 0;
            }
        } else if (currentGraph.equals("MONTH")) {
            sdf = new java.text.SimpleDateFormat("yyyy-MM-dd",
                    Locale.getDefault());

            if (isGraphReset) {

                isGraphReset = false;
                Date tmpStDate = null, tmpEndDate = null;
                Calendar cal = Calendar.getInstance();
                try {
                    tmpStDate = sdf.parse(graphDateClassesForMonth.get(
                            currentTab).getStartDate());
                    tmpEndDate = sdf.parse(graphDateClassesForMonth.get(
                            currentTab).getEndDate());
                    cal.setTime(tmpStDate);
                    int startDayOfMonth = cal
                            .getActualMaximum(Calendar.DATE);

                    cal.setTime(tmpEndDate);
                    // Moves back from the end date by the length of the start date's month, plus
                    // one. For example, a 30-day month ending on day 30 gives day 1. The default
                    // lenient Calendar rolls a zero or negative day into the previous month.
                    cal.set(Calendar.DATE, cal.get(Calendar.DATE)
                            - startDayOfMonth + 1);
                    tmpStDate = cal.getTime();
                    arrLables.addAll(GraphUtilities.generateDateLables(tmpStDate,
                            tmpEndDate, 31L * 24 * 60 * 60 * 1000, gap));
                } catch (ParseException e) {
                    Log.e(TAG, "setXAxisLabels()", e);
                    log.error("setXAxisLabels() - ", e);
                }

                // Drops the year from the label. "yyyy-MM-dd" becomes "MM-dd", and any other
                // format keeps its first five characters.
                String labelFormat = Constants.DATE_FORMAT.equalsIgnoreCase("yyyy-MM-dd") ? Constants.DATE_FORMAT.substring(5, Constants.DATE_FORMAT.length()) : Constants.DATE_FORMAT.substring(0, 5);
                sdf1 = new SimpleDateFormat(labelFormat.replace("yyyy", "yy"), Locale.getDefault());
                for (int i = 0; i < arrLables.size(); i++) {

                    long tmpTime = arrLables.get(i);

                    arrOfData.add(new BloodPressureSysDiaPul(tmpTime, 0, 0, 0));

                }
                stepSkipFromX = 6;
                xGapCalculate = 0;

            }
        } else if (currentGraph.equals("Week")) {

            java.text.SimpleDateFormat sdfv;
            sdfv = new java.text.SimpleDateFormat("yyyy-MM-dd",
                    Locale.getDefault());

            if (isGraphReset) {
                isGraphReset = false;
                try {
                    arrLables
                            .addAll(GraphUtilities
                                    .generateDateLables(
                                            sdfv.parse(graphDateClassesForWeek
                                                    .get(currentTab)
                                                    .getStartDate()),
                                            sdfv.parse(graphDateClassesForWeek
                                                    .get(currentTab)
                                                    .getEndDate()),
                                            7 * 24 * 60 * 60 * 1000, gap));
                } catch (ParseException e) {
                    Log.e(TAG, "setXAxisLabels()", e);
                    log.error("setXAxisLabels() - ", e);
                }

                if (Constants.DATE_FORMAT.equalsIgnoreCase("yyyy-MM-dd")) {
                    String labelFormat = Constants.DATE_FORMAT.substring(5, Constants.DATE_FORMAT.length());
                    sdf1 = new SimpleDateFormat(labelFormat.replace("yyyy", "yy"), Locale.getDefault());
                } else {
                    // When the date format is not year-first, week labels show the abbreviated
                    // weekday name.
                    sdf1 = new SimpleDateFormat("EEE", Locale.getDefault());
                }
                stepSkipFromX = 0;
                // The extra x gap applies only when multiplicationFactor is 1.
                xGapCalculate = Constants.multiplicationFactor == 1 ? 2 : 0;

                for (Long long1 : arrLables) {

                    arrOfData
                            .add(new BloodPressureSysDiaPul(long1, 0, 0, 0));
                }
            }

        } else if (currentGraph.equals("Year")) {
            sdf = new java.text.SimpleDateFormat("yyyy-MM-dd",
                    Locale.getDefault());

            if (isGraphReset) {
                isGraphReset = false;
                Date stTimeOfTheDay = null, endTimeOfTheDay = null;
                Calendar cal = Calendar.getInstance();
                try {
                    stTimeOfTheDay = sdf.parse(graphDateClassesForYear.get(
                            currentTab).getStartDate());

                    cal.setTime(sdf.parse(graphDateClassesForYear.get(
                            currentTab).getEndDate()));
                    // Moves the end to the first day of its month. This is the same instant a
                    // "MM-yyyy" parse gives, so monthly labels can match year-mode points exactly.
                    cal.set(Calendar.DATE, cal.getActualMinimum(Calendar.DATE));
                    endTimeOfTheDay = cal.getTime();

                    arrLables
                            .addAll(GraphUtilities
                                    .generateDateLables(stTimeOfTheDay,
                                            endTimeOfTheDay,
                                            31L * 24 * 60 * 60 * 1000, gap));

                } catch (ParseException e) {
                    Log.e(TAG, "setXAxisLabels()", e);
                    log.error("setXAxisLabels() - ", e);
                }

                sdf1 = new java.text.SimpleDateFormat(
                        GraphDatalistHelper.getYearFormat(0, 2, 0), Locale.getDefault());
                for (int i = 0; i < arrLables.size(); i++) {

                    long tmpTime = arrLables.get(i);
                    arrOfData.add(new BloodPressureSysDiaPul(tmpTime, 0, 0, 0));

                }
                stepSkipFromX = 0;
                xGapCalculate = 0;

            }
        }
        // Day mode appends the filled hour slots after the reset labels instead of merging them by
        // timestamp.
        if (timelabel.equals("Day")) {
            arrOfData.addAll(arrBloodPressureSysDiaPul);
        } else {

            for (int j = 0; j < arrOfData.size(); j++) {
                for (int i = 0; i < arrBloodPressureSysDiaPul.size(); i++) {
                    // A placeholder is replaced only when a point's timestamp equals the label to
                    // the millisecond. Points that fall between labels are dropped, and labels
                    // with no data keep 0/0/0.
                    if (arrOfData.get(j).date == arrBloodPressureSysDiaPul
                            .get(i).date) {
                        arrOfData.set(j, new BloodPressureSysDiaPul(
                                arrBloodPressureSysDiaPul.get(i).date,
                                arrBloodPressureSysDiaPul.get(i).systolicValue,
                                arrBloodPressureSysDiaPul.get(i).diastolicValue,
                                arrBloodPressureSysDiaPul.get(i).pulseValue));

                    }
                }
            }
        }

        /**
         * convert to the string data is required
         */
        strBpSystolicData = "";
        strBpDiastolicData = "";
        strBpPulseData = "";
        JSONArray sisArray = new JSONArray();
        JSONArray disArray = new JSONArray();
        JSONArray pusArray = new JSONArray();
        for (int i = 0; i < arrOfData.size(); i++) {
            JSONObject sisValues = new JSONObject();
            JSONObject disValues = new JSONObject();
            JSONObject pusValues = new JSONObject();
            try {
                String strX;
                if (timelabel.equals("Day")) {
                    // The final day point is always labelled "24:00", whatever its timestamp.
                    if (i == arrOfData.size() - 1) {
                        strX = "24:00";
                    } else {
                        strX = sdf1.format(new java.util.Date(
                                arrOfData.get(i).date));
                    }

                } else {
                    strX = sdf1
                            .format(new java.util.Date(arrOfData.get(i).date));
                }

                sisValues.put("X", strX);
                sisValues.put("Yvalue", arrOfData.get(i).systolicValue);
                sisArray.put(sisValues);

                disValues.put("X", strX);
                disValues.put("Yvalue", arrOfData.get(i).diastolicValue);
                disArray.put(disValues);

                pusValues.put("X", strX);
                pusValues.put("Yvalue", arrOfData.get(i).pulseValue);
                pusArray.put(pusValues);

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        // Removes every backslash from the serialized text, such as the escapes org.json adds
        // before "/" in labels like dd/MM, before the text is parsed back.
        strBpSystolicData = sisArray.toString().replace("\\", "");
        strBpDiastolicData = disArray.toString().replace("\\", "");
        strBpPulseData = pusArray.toString().replace("\\", "");

        arrGraphData = new ArrayList<GraphData>();
        try {
            // Series order is fixed: index 0 systolic, 1 diastolic, 2 pulse.
            arrGraphData.add(new GraphData(new JSONArray(strBpSystolicData)));
            arrGraphData.add(new GraphData(new JSONArray(strBpDiastolicData)));
            arrGraphData.add(new GraphData(new JSONArray(strBpPulseData)));
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    public void setYAxisLabels(ArrayList<com.obbetia.connect.healthmanager.data.datahelper.GraphData> arrBpClasses,
                               String timelabel) {

        // Systolic, diastolic and pulse go into one list so that a single y range covers every
        // series. With no rows, the previous range fields are kept, and setGraphViewProperty still
        // runs.
        if (arrBpClasses.size() > 0) {
            List<Double> values = new ArrayList<Double>();
            for (com.obbetia.connect.healthmanager.data.datahelper.GraphData cls : arrBpClasses) {
                values.add((double) cls.getSystolic());
                values.add((double) cls.getDiastolic());
                values.add((double) cls.getPulse());
            }

            double[] range = MathHelper.minmax(values);

            double[] yAxisRange = GraphUtilities.getYAxisMaxAndMinValues(
                    (int) range[0], (int) range[1]);
            double minRange = yAxisRange[0];
            double maxRange = yAxisRange[1];
            double yGap = yAxisRange[2];

            // The int casts truncate any fractional range or gap.
            graphMinRange = (int) minRange;
            graphMaxRange = (int) maxRange;
            graphYGap = (int) yGap;
        }

        setGraphViewProperty();

    }


    private void setFooterView() {
        // The footer button is shown while the list, minus two entries, holds fewer items than
        // datalistTotalMeasurements. Otherwise the white layout takes its place.
        if ((mBloodPressureItems.size() - 2) < datalistTotalMeasurements) {
            mFooterButton.setVisibility(View.VISIBLE);
            mLayoutWhite.setVisibility(View.GONE);
        } else {
            mFooterButton.setVisibility(View.GONE);
            mLayoutWhite.setVisibility(View.VISIBLE);
        }
    }

}
