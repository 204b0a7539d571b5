package com.cydezo.healthcoach.overview;

import android.os.AsyncTask;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.TextView;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.core.util.GraphUtilities;
import com.obbetia.connect.healthmanager.data.datahelper.PulseDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.PulseOxiGraphData;
import com.google.android.material.tabs.TabLayout;
import com.gardedex.connect.HealthForYou.R;
import com.gardedex.connect.HealthForYou.logger.Logger;
import com.gardedex.connect.HealthForYou.logger.LoggerFactory;
import com.dalnenor.bleapi.enums.POMeasurements;
import com.cydezo.healthcoach.helper.GraphDatalistHelper;
import com.cydezo.util.BleApi;
import com.cydezo.util.Enumeration;
import com.cydezo.util.GraphDateClass;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.util.MathHelper;

public class PulseFragmentNew extends BaseGraphFragment implements View.OnClickListener {

    private static final String TAG;
    private final Logger log = LoggerFactory.getLogger(PulseFragmentNew.class);
    private String currentSelectedGraph;
    private boolean isGraphReset = false;

    private ArrayAdapter<String> spinnerPulseOxiGraphModeAdapter = null, spinnerPulseOxiGraphTypeAdapter = null;
    private int lastSelectedTab;
    private int requestFrom;
    private String currentGraph, currentGraphModeText;
    private TextView tvSp02, tvPulselbl, tvCurrentMinSpo2Text, tvCurrentMaxSpo2Text;

    private TextView tvPulseOxiDataListDuration, tvPulseOxiDataListspoavg, tvPulseOxiDataListPulseAvg;
    private TextView tvPulseOXiDataListDateForStickyHeader, tvPulseOXiDataListTimeForStickyHeader, tvPulseOxiDataListDurationForStickyHeader, tvPulseOxiDataListspoavgForStickyHeader, tvPulseOxiDataListPulseAvgForStickyHeader;

    /**
     * This holds the paging cursor for FetchPOMeasurementTask: the id and start time of the last
     * loaded measurement, plus the number of items to fetch.
     */
    private class MeasurementParam {
        private int id, limit;
        private String measurementTime;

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

    private Handler mHandler;
    ArrayList<POMeasurements> dataList;

    private TabLayout mTabLayout = null;
    /**
     * This is an index into dataList, moved by the previous and next arrows.
     */
    private int currentPosition;

    /**
     * There is one list of date ranges per graph mode, indexed by the tab position.
     */
    private ArrayList<GraphDateClass> graphDateClassesForDay = null, graphDateClassesForWeek = null, graphDateClassesForMonth = null, graphDateClassesForYear = null;
    private int currentTab;

    private int[] pulseOxiWHOColors;
    private int[] pulseOxiWHOImages;

    private PulseDataHelper mPulsedataHelper;
    private XYMultipleSeriesRenderer mRenderer = null;

    public void setYAxisLabels(ArrayList<PulseOxiGraphData> list, String where) {
        // An empty list leaves the axis ranges and graph range fields unchanged.
        if (list.size() > 0) {
            List<Double> lst = new ArrayList<>();
            for (PulseOxiGraphData data : list) {
                lst.add(data.getSpo2());
                lst.add(data.getPulse());
            }

            // SpO2 and pulse share one Y axis, so the min and max are taken over both series
            // together.
            double minMaxArray[] = MathHelper.minmax(lst);
            // The casts truncate, so a minimum of 97.8 is passed on as 97.
            double result[] = GraphUtilities.getYAxisMaxAndMinValues((int) minMaxArray[0], (int) minMaxArray[1]);

            double minVal = result[0];
            double maxVal = result[1];
            double yAdditionalMarginGap = result[2];

            graphMinRange = (int) minVal;
            graphMaxRange = (int) maxVal;
            graphYGap = (int) yAdditionalMarginGap;

            // The lower bound comes from the raw data minimum, not the rounded value in result[0],
            // and it is clamped at 0. With a data minimum of 62 and a gap of 10, the axis starts
            // at 52; with a minimum of 6 and a gap of 10, it starts at 0.
            mRenderer.setYAxisMin((int) minMaxArray[0] - yAdditionalMarginGap < 0 ? 0 : (int) minMaxArray[0] - yAdditionalMarginGap);
            mRenderer.setYAxisMax((int) minMaxArray[1] + yAdditionalMarginGap);

            // The step count is the rounded range divided by the gap. For example, 50 to 110 with
            // a gap of 10 asks for 6 steps.
            final List<Double> yLablelList = MathHelper.getLabels(minVal, maxVal, (int) ((maxVal - minVal) / yAdditionalMarginGap));

            List<Double> labels;
            // Eleven or more labels are thinned through GraphUtilities.removeOddLabels so the axis
            // text does not crowd.
            if (yLablelList.size() >= 11) {
                labels = GraphUtilities.removeOddLabels(yLablelList);
            } else {
                labels = yLablelList;
            }

            mRenderer.clearYTextLabels();
            for (Double yLabel : labels) {
                // Labels are rounded to whole numbers, and the trailing spaces pad the text away
                // from the plot.
                mRenderer.addYTextLabel(yLabel, "" + Math.round(yLabel) + "    ");
            }
        }

        // This runs even for an empty list. The earlier ranges and text labels are then kept, and
        // only the custom text labels are drawn.
        mRenderer.setYLabels(0); // always set it to 0
        setNewGraph(false);
    }

    /**
     * @param currentFormat, the format of parsableDate
     * @param outputFormat, not used
     * @param parsableDate
     * @return the month and day of the parsed date, or an empty string
     */
    private String getFormattedDate(String currentFormat, String outputFormat, String parsableDate) {
        SimpleDateFormat sdfParseDate = new SimpleDateFormat(currentFormat, Locale.getDefault());

        String dateToBeConverted = "";

        try {
            if (parsableDate != null && !parsableDate.equals("") && parsableDate.length() > 0) {

                Date date = sdfParseDate.parse(parsableDate);

                String formatter = "";

                // For "yyyy-MM-dd", substring(5) yields "MM-dd". Any other format keeps its first
                // five characters, so "dd.MM.yyyy" gives "dd.MM". The format needs at least five
                // characters.
                if (Constants.DATE_FORMAT.equalsIgnoreCase("yyyy-MM-dd")) {
                    formatter = Constants.DATE_FORMAT.substring(5, Constants.DATE_FORMAT.length()); // takes MM-dd from format

                } else {
                    formatter = Constants.DATE_FORMAT.substring(0, 5); // takes the first five characters of the format
                }

                // A ParseException leaves the result as an empty string.
                dateToBeConverted = new SimpleDateFormat(formatter, Locale.getDefault()).format(date);
            }
        } catch (ParseException ex) {
            ex.printStackTrace();
        }

        return dateToBeConverted;
    }


    /**
     * @return the ratio of the screen width in pixels to 320
     */
    private float getMultiplicationFactor() {

        float multiplicationFactor;

        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);

        int width = metrics.widthPixels;

        // Width is scaled against a 320 px baseline, so a 1080 px wide screen gives 3.375.
        multiplicationFactor = width / 320f;

        return multiplicationFactor;
    }

    /**
     * will select the active tab
     *
     * @param selectedTabPos, the tab which is selected
     */
    private void selectTab(int selectedTabPos) {
        GraphDateClass dateClass = new GraphDateClass();

        // Matching is exact and case-sensitive, and the month mode is spelled "MONTH". If no mode
        // matches, or currentTab is outside the range list, dateClass keeps no start or end date
        // and is still passed to the count task.
        if (currentGraphModeText.equals("Day")) {
            if (graphDateClassesForDay != null && graphDateClassesForDay.size() > currentTab) {
                dateClass.setStartDate(graphDateClassesForDay.get(currentTab).getStartDate());
                dateClass.setEndDate(graphDateClassesForDay.get(currentTab).getEndDate());
            }
        } else if (currentGraphModeText.equals("Week")) {
            if (graphDateClassesForWeek != null && graphDateClassesForWeek.size() > currentTab) {
                dateClass.setStartDate(graphDateClassesForWeek.get(currentTab).getStartDate());
                dateClass.setEndDate(graphDateClassesForWeek.get(currentTab).getEndDate());
            }
        } else if (currentGraphModeText.equals("MONTH")) {
            if (graphDateClassesForMonth != null && graphDateClassesForMonth.size() > currentTab) {
                dateClass.setStartDate(graphDateClassesForMonth.get(currentTab).getStartDate());
                dateClass.setEndDate(graphDateClassesForMonth.get(currentTab).getEndDate());
            }
        } else if (currentGraphModeText.equals("Year")) {
            if (graphDateClassesForYear != null && graphDateClassesForYear.size() > currentTab) {
                dateClass.setStartDate(graphDateClassesForYear.get(currentTab).getStartDate());
                dateClass.setEndDate(graphDateClassesForYear.get(currentTab).getEndDate());
            }
        }

        // The count runs on the thread pool, so it can finish before or after fillData below.
        new FetchCountOfPulseOxiMeasurementTaskForDatalistByDate().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, dateClass);

        /*
         * Flag set to true which tells that the graph has been reset
         * */
        isGraphReset = true;

        // # populate graph with new data
        fillData(currentSelectedGraph);

        // # now select current tab as new tab
        lastSelectedTab = selectedTabPos;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layoutPulseOxiPrevious:
                onPreviousClick(true);
                break;

            case R.id.layoutPulseOxiNext:
                onNextClick(true);
                break;

            case R.id.btnAddNewData:
                openDataEditScreen();
                break;

            case R.id.imgShare:
            case R.id.txtShare:
                try {
                    // Sharing happens only when storage permission is granted. Any exception is
                    // logged and not rethrown.
                    if (isPermissionStorageAllow()) {
                        shareView();
                    }
                } catch (Exception e) {
                    log.error("Unable to share", e);
                }
                break;
        }
    }

    /**
     * when previous button clicked
     *
     * @param showData, whether to move the position and select the matching tab
     */
    private void onPreviousClick(boolean showData) {
        // Previous moves to a higher index in dataList; next moves to a lower one.
        if (dataList != null && dataList.size() > 0) {if (showData) currentPosition++;

            // Stepping past the last loaded item shows nothing yet. It requests the next 10
            // measurements after the last item's id and start time, and currentPosition stays past
            // the end until that task responds.
            if (currentPosition > dataList.size() - 1) {
                // load more measurements
                MeasurementParam param = new MeasurementParam();
                param.setId(dataList.get(dataList.size() - 1).getPOMeasurementId());
                param.setMeasurementTime(dataList.get(dataList.size() - 1).getStartTime());
                param.setLimit(10);
                // The fetch is tagged as requested from both sources.
                requestFrom = Enumeration.DataRequestedFrom.BOTH.getValue();
                new FetchPOMeasurementTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, param);
            } else {
                setInitialData(currentPosition);
                enableDisableArrows();

                if (showData) {
                    // The bounds are checked again before dataList is indexed.
                    if (dataList != null && dataList.size() > 0 && currentPosition >= 0 && currentPosition < dataList.size()) {
                        POMeasurements measurements = dataList.get(currentPosition);
                        int index = 0;
                        if (currentGraph == "Day") {
                            index = GraphDatalistHelper.getLabelIndex(graphDateClassesForDay, measurements.getStartTime());
                        } else if (currentGraph == "Week") {
                            index = GraphDatalistHelper.getLabelIndex(graphDateClassesForWeek, measurements.getStartTime());
                        } else if (currentGraph == "MONTH") {
                            index = GraphDatalistHelper.getLabelIndex(graphDateClassesForMonth, measurements.getStartTime());
                        } else if (currentGraph == "Year") {
                            index = GraphDatalistHelper.getLabelIndex(graphDateClassesForYear, measurements.getStartTime());
                        }

                        // The tab is switched only when the measurement falls into a different
                        // date range. If currentGraph matches no mode, the index stays 0.
                        if (index != currentTab) {
                            currentTab = index;

                            // The runnable reads currentTab when it runs, 200 ms later, so another
                            // click within that time decides which tab is selected.
                            mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    mTabLayout.getTabAt(currentTab).select();
                                    selectTab(currentTab);
                                }
                            }, 200);
                        }
                    }
                }
            }
        } else {
            // With no loaded measurements, both arrows are disabled.
            disableNextButton();
            disablePreviousButton();
        }
    }

    /**
     * when next button clicked
     *
     * @param showData, whether to move the position and select the matching tab
     */
    private void onNextClick(boolean showData) {
        if (showData) currentPosition--;

        // Index 0 is the lower bound. Stepping below it resets the position to 0 without calling
        // setInitialData, while the arrows are still refreshed.
        if (currentPosition > -1) {
            setInitialData(currentPosition);
            if (showData) {
                if (dataList != null && dataList.size() > 0 && currentPosition >= 0 && currentPosition < dataList.size()) {
                    POMeasurements measurements = dataList.get(currentPosition);

                    int index = 0;
                    if (currentGraph == "Day") {
                        index = GraphDatalistHelper.getLabelIndex(graphDateClassesForDay, measurements.getStartTime());
                    } else if (currentGraph == "Week") {
                        index = GraphDatalistHelper.getLabelIndex(graphDateClassesForWeek, measurements.getStartTime());
                    } else if (currentGraph == "MONTH") {
                        index = GraphDatalistHelper.getLabelIndex(graphDateClassesForMonth, measurements.getStartTime());
                    } else if (currentGraph == "Year") {
                        index = GraphDatalistHelper.getLabelIndex(graphDateClassesForYear, measurements.getStartTime());
                    }

                    if (index != currentTab) {
                        currentTab = index;

                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                mTabLayout.getTabAt(currentTab).select();
                                selectTab(currentTab);
                            }
                        }, 200);
                    }
                }
            }
        } else {
            currentPosition = 0;
        }
        enableDisableArrows();
    }

    @Override
    public void onPause() {
        super.onPause();
        // This unregisters what onResume registered, so notifications arrive only while the
        // fragment is resumed.
        BleApi.getNotificationInstance().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        if (getActivity() != null) {
            // The helper is created once and reused on later resumes.
            if (mPulsedataHelper == null) {
                mPulsedataHelper = new PulseDataHelper(getActivity());
            }

            // These calls need an attached activity, so they are skipped when the fragment is
            // detached.
            setConnectionStatus();
            setLastConnectedDeviceTextViewWidth();
        }

        // Registration happens on every resume and is paired with the unregister in onPause.
        BleApi.getNotificationInstance().register(PulseFragmentNew.this);
    }

    /**
     * Each header view is set only when it exists and the fragment is attached.
     */
    private void updateViewForStickyHeader() {
        if (getActivity() != null) {
            if (tvPulseOXiDataListDateForStickyHeader != null) {
                tvPulseOXiDataListDateForStickyHeader.setText(com.obbetia.connect.healthmanager.core.R.string.Datalist_lblDate);
            }

            if (tvPulseOXiDataListTimeForStickyHeader != null) {
                tvPulseOXiDataListTimeForStickyHeader.setText(com.obbetia.connect.healthmanager.core.R.string.Scale_DataEdit_Time);
            }

            if (tvPulseOxiDataListDurationForStickyHeader != null) {
                tvPulseOxiDataListDurationForStickyHeader.setText(com.obbetia.connect.healthmanager.core.R.string.DataExport_PDF_BPSystolic);
            }

            if (tvPulseOxiDataListspoavgForStickyHeader != null) {
                tvPulseOxiDataListspoavgForStickyHeader.setText(com.obbetia.connect.healthmanager.core.R.string.DataExport_PDF_BPDiastolic);
            }

            if (tvPulseOxiDataListPulseAvgForStickyHeader != null) {
                tvPulseOxiDataListPulseAvgForStickyHeader.setText(com.obbetia.connect.healthmanager.core.R.string.BPGraph_Type_Pulse);
            }
        }
    }

    /**
     * These are the data list header texts, applied only when the fragment is attached and each
     * view exists.
     */
    private void updateViewForDataList() {
        if (getActivity() != null) {
            if (tvPulseOXiDataListDateForStickyHeader != null) {
                tvPulseOXiDataListDateForStickyHeader.setText(com.obbetia.connect.healthmanager.core.R.string.Datalist_lblDate);
            }

            if (tvPulseOXiDataListTimeForStickyHeader != null) {
                tvPulseOXiDataListTimeForStickyHeader.setText(com.obbetia.connect.healthmanager.core.R.string.Scale_DataEdit_Time);
            }

            if (tvPulseOxiDataListDuration != null) {
                tvPulseOxiDataListDuration.setText(getResources().getString(com.obbetia.connect.healthmanager.core.R.string.DataExport_PDF_Duration));
            }

            if (tvPulseOxiDataListspoavg != null) {
                tvPulseOxiDataListspoavg.setText(getResources().getString(com.obbetia.connect.healthmanager.core.R.string.pulse_sp));
            }

            if (tvPulseOxiDataListPulseAvg != null) {
                tvPulseOxiDataListPulseAvg.setText(getResources().getString(com.obbetia.connect.healthmanager.core.R.string.BPGraph_Type_Pulse));
            }
        }
    }

    private void updateViewForGraph() {
        if (getActivity() != null) {
            // The graph array is rebuilt before the spinner adapters are notified, so they show
            // the new entries.
            initializeGraphArray();

            if (spinnerPulseOxiGraphModeAdapter != null) {
                spinnerPulseOxiGraphModeAdapter.notifyDataSetChanged();
            }

            if (spinnerPulseOxiGraphTypeAdapter != null) {
                spinnerPulseOxiGraphTypeAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * These are the overview labels, applied only when the fragment is attached and each view
     * exists.
     */
    private void updateViewForOverview() {
        if (getActivity() != null) {
            if (tvSp02 != null) {
                tvSp02.setText(R.string.lblPulseSpo);
            }

            if (tvPulselbl != null) {
                tvPulselbl.setText(com.obbetia.connect.healthmanager.core.R.string.BPDatalist_lblPulse);
            }

            if (tvCurrentMinSpo2Text != null) {
                tvCurrentMinSpo2Text.setText(com.obbetia.connect.healthmanager.core.R.string.pulse_min);
            }

            if (tvCurrentMaxSpo2Text != null) {
                tvCurrentMaxSpo2Text.setText(com.obbetia.connect.healthmanager.core.R.string.pulse_max);
            }
        }
    }

    /**
     * @return the end of the day of the last pulse oxi measurement, or an empty string
     */
    private String getLastPOMeasurementTimestamp() {
        String timestamp = "";

        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        try {

            if (mPulsedataHelper != null) {

                String latestDate = mPulsedataHelper.getLastPOMeasurementTimestamp();

                if (latestDate != null && latestDate != "") {

                    Calendar newCal = Calendar.getInstance();
                    newCal.setTime(formatter.parse(latestDate));
                    // The time is moved to the last second of the same day, so 08:15:30 becomes
                    // 23:59:59. Any failure, including a parse error, returns an empty string.
                    newCal.set(Calendar.HOUR_OF_DAY, 23);
                    newCal.set(Calendar.MINUTE, 59);
                    newCal.set(Calendar.SECOND, 59);
                    timestamp = formatter.format(newCal.getTime());
                }
            }
        } catch (Exception e) {
            Log.d(TAG, e.getMessage());
            log.error(TAG, e.getMessage());
        }

        return timestamp;
    }

    public int getImageForStatus(int pulseOxiValue) {
        // The bands are <90 → 5, 90–91 → 4, 92–93 → 3, 94–95 → 2, 96–97 → 1, and 98 or more → 0.
        // For example, 95 maps to index 2. pulseOxiWHOImages needs at least six entries.
        if (pulseOxiValue < 90)
            return pulseOxiWHOImages[5];
        else if (pulseOxiValue <= 91 && pulseOxiValue >= 90)
            return pulseOxiWHOImages[4];
        else if (pulseOxiValue >= 92 && pulseOxiValue <= 93)
            return pulseOxiWHOImages[3];
        else if (pulseOxiValue >= 94 && pulseOxiValue <= 95)
            return pulseOxiWHOImages[2];
        else if (pulseOxiValue <= 97 && pulseOxiValue >= 96)
            return pulseOxiWHOImages[1];
        else
            return pulseOxiWHOImages[0];
    }

    /**
     * These bands must stay identical to getImageForStatus so that the color and the image agree
     * for the same value.
     */
    public int getColorForStatus(int pulseOxiValue) {
        if (pulseOxiValue < 90)
            return pulseOxiWHOColors[5];
        else if (pulseOxiValue <= 91 && pulseOxiValue >= 90)
            return pulseOxiWHOColors[4];
        else if (pulseOxiValue >= 92 && pulseOxiValue <= 93)
            return pulseOxiWHOColors[3];
        else if (pulseOxiValue >= 94 && pulseOxiValue <= 95)
            return pulseOxiWHOColors[2];
        else if (pulseOxiValue <= 97 && pulseOxiValue >= 96)
            return pulseOxiWHOColors[1];
        else
            return pulseOxiWHOColors[0];
    }

}
