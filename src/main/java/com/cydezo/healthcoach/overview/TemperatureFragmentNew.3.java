package com.cydezo.healthcoach.overview;

import android.os.AsyncTask;
import android.view.View;
import com.cydezo.util.GraphDataClass;
import com.cydezo.util.GraphDateClass;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class TemperatureFragmentNew extends BaseGraphFragment implements View.OnClickListener {



    /**
     * Compared case-sensitively against "Day", "Week", "MONTH" and "Year". Any other value leaves
     * both dates empty, so nothing is fetched.
     */
    private String currentGraphModeText;

    private int currentTab, currentGraphMode;

    private ArrayList<GraphDateClass> graphDateClassesForDay = null;
    private ArrayList<GraphDateClass> graphDateClassesForWeek = null;
    private ArrayList<GraphDateClass> graphDateClassesForMonth = null;
    private ArrayList<GraphDateClass> graphDateClassesForYear = null;

    /**
     * Builds the date range for the current mode and starts a fetch. If the mode's list has
     * entries, the range comes from the entry at currentTab. Otherwise it is worked out from
     * today. currentGraphModeText must be non-null, and currentTab must be a valid index into a
     * non-empty list.
     */
    public void fillData(String graphType) {
        String determinedGraphStartDate = "", determinedGraphEndDate = "";
        // Locale.ENGLISH keeps the formatted digits ASCII whatever the device locale is.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd",
                Locale.ENGLISH);

        if (currentGraphModeText.equals("Day")) {
            if (graphDateClassesForDay != null
                    && graphDateClassesForDay.size() > 0) {
                try {
                    // Parsing and reformatting normalizes the stored date to yyyy-MM-dd. If a
                    // parse fails, that date stays empty and the empty check below skips the
                    // fetch.
                    determinedGraphStartDate = simpleDateFormat.format(simpleDateFormat
                            .parse(graphDateClassesForDay.get(currentTab)
                                    .getStartDate()));
                    determinedGraphEndDate = simpleDateFormat.format(simpleDateFormat
                            .parse(graphDateClassesForDay.get(currentTab)
                                    .getEndDate()));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            } else {
                String date = simpleDateFormat.format(Calendar.getInstance()
                        .getTime());
                determinedGraphEndDate =date;
                determinedGraphStartDate =  date;
            }
        }

        else if (currentGraphModeText.equals("Week")) {

            if (graphDateClassesForWeek != null
                    && graphDateClassesForWeek.size() > 0) {
                try {

                    determinedGraphStartDate = simpleDateFormat
                            .format(simpleDateFormat.parse(graphDateClassesForWeek
                                    .get(currentTab).getStartDate()));
                    determinedGraphEndDate = simpleDateFormat
                            .format(simpleDateFormat.parse(graphDateClassesForWeek
                                    .get(currentTab).getEndDate()));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            } else {
                Calendar calendar = Calendar.getInstance();

                determinedGraphEndDate = simpleDateFormat
                        .format(calendar.getTime());
                // The lenient Calendar rolls back across month boundaries, so March 3 becomes
                // February 24 in a 28-day year. The range then covers eight calendar days
                // inclusive.
                calendar.set(Calendar.DATE, calendar.get(Calendar.DATE) - 7);
                determinedGraphStartDate = simpleDateFormat
                        .format(calendar.getTime());
            }

        } else if (currentGraphModeText.equals("MONTH")) {


            if (graphDateClassesForMonth != null
                    && graphDateClassesForMonth.size() > 0) {
                try {

                    determinedGraphStartDate = simpleDateFormat
                            .format(simpleDateFormat.parse(graphDateClassesForMonth
                                    .get(currentTab).getStartDate()));
                    determinedGraphEndDate = simpleDateFormat
                            .format(simpleDateFormat.parse(graphDateClassesForMonth
                                    .get(currentTab).getEndDate()));

                } catch (ParseException e) {
                    e.printStackTrace();
                }

            } else {

                Calendar mycal = Calendar.getInstance();

                // The last day is taken before the day is reset to 1. Both values belong to the
                // current month.
                mycal.set(Calendar.DATE, mycal.getActualMaximum(Calendar.DATE));
                determinedGraphEndDate = simpleDateFormat
                        .format(mycal.getTime());

                mycal.set(Calendar.DATE, mycal.getActualMinimum(Calendar.DATE));
                determinedGraphStartDate = simpleDateFormat.format(mycal
                        .getTime());
            }

        } else if (currentGraphModeText.equals("Year")) {

            if (graphDateClassesForYear != null
                    && graphDateClassesForYear.size() > 0) {
                try {

                    determinedGraphStartDate = simpleDateFormat
                            .format(simpleDateFormat.parse(graphDateClassesForYear
                                    .get(currentTab).getStartDate()));
                    determinedGraphEndDate = simpleDateFormat
                            .format(simpleDateFormat.parse(graphDateClassesForYear
                                    .get(currentTab).getEndDate()));

                } catch (ParseException e) {
                    e.printStackTrace();
                }

            } else {
                Calendar mycal = Calendar.getInstance();

                // The month must be set before the day, because getActualMaximum(DATE) reads the
                // month already set. December gives 31, and January later gives 1.
                mycal.set(Calendar.MONTH, mycal.getActualMaximum(Calendar.MONTH));
                mycal.set(Calendar.DATE, mycal.getActualMaximum(Calendar.DATE));
                determinedGraphEndDate = simpleDateFormat
                        .format(mycal.getTime());

                mycal.set(Calendar.MONTH, mycal.getActualMinimum(Calendar.MONTH));
                mycal.set(Calendar.DATE, mycal.getActualMinimum(Calendar.DATE));
                determinedGraphStartDate = simpleDateFormat.format(mycal
                        .getTime());

            }
        }

        // Both dates must be non-empty, so a failed parse never reaches the task.
        if (!determinedGraphStartDate.equals("")
                && !determinedGraphEndDate.equals("")) {
            GraphDataClass gtc = new GraphDataClass();

            gtc.setType(currentGraphModeText);
            gtc.setCurrentGraphMode(currentGraphMode);
            gtc.setStartDate(determinedGraphStartDate);
            gtc.setEndDate(determinedGraphEndDate);

            // Other graphType values leave the graph type unset, but the fetch still runs.
            if (graphType.equals("forhead temperature")) {
                gtc.setGraphType("forhead temperature");
            } else if (graphType.equals("ear temperature")) {
                gtc.setGraphType("ear temperature");
            } else if (graphType.equals("object temperature")) {
                gtc.setGraphType("object temperature");
            }
            // THREAD_POOL_EXECUTOR lets fetches run in parallel instead of queuing on AsyncTask's
            // serial default.
            new  FetchGraphDataTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,gtc);
        }

    }

}
