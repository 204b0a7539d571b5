package com.cydezo.healthcoach.overview;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.obbetia.connect.healthmanager.core.json.WaterMeasurements;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.core.util.GraphUtilities;
import com.obbetia.connect.healthmanager.data.datahelper.WaterDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.WaterGraphData;
import com.google.android.material.tabs.TabLayout;
import com.gardedex.connect.HealthForYou.R;
import com.gardedex.connect.HealthForYou.logger.Logger;
import com.gardedex.connect.HealthForYou.logger.LoggerFactory;
import com.cydezo.healthcoach.helper.GraphDatalistHelper;
import com.cydezo.healthcoach.navigation.MyGoalsFragment;
import com.cydezo.util.BleApi;
import com.cydezo.util.Enumeration;
import com.cydezo.util.GraphDateClass;
import com.cydezo.util.HFYAppCompatActivity;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.util.MathHelper;

public class WaterFragmentNew extends BaseGraphFragment implements View.OnClickListener {
    private static final String TAG = WaterFragmentNew.class.getSimpleName();
    private final Logger log = LoggerFactory.getLogger(WaterFragmentNew.class);
    private BleApi mBleApi;
    private TextView mFooterButton;
    private boolean isGraphReset;
    private String currentGraph;
    private MyGoalsFragment myGoalsFragment;
    ArrayList<WaterMeasurements> dataList;
    private int requestFrom;
    private Handler mHandler;
    private WaterDataHelper mWaterdataHelper;
    private TabLayout mTabLayout;
    private ArrayAdapter<String> spinnerWaterGraphModeAdapter;
    private String currentGraphModeText;
    private String recordDate;
    private String separator;
    private int datalistTotalMeasurements;
    private List<WaterItem> mWaterItems;
    private int currentPosition;
    private int currentTab;
    private int lastSelectedTab;
    private ArrayList<GraphDateClass> graphDateClassesForDay;
    private ArrayList<GraphDateClass> graphDateClassesForWeek;
    private ArrayList<GraphDateClass> graphDateClassesForMonth;
    private ArrayList<GraphDateClass> graphDateClassesForYear;
    private LinearLayout mLayoutWhite;
    private TextView tvWaterDataListDate;
    private TextView tvWaterDataListDateForStickyHeader;
    boolean isWaterMeasurementListClear;
    private XYMultipleSeriesRenderer mRenderer;

    /**
     * Anchor for paging: the id and time of the oldest loaded entry, plus how many entries to
     * fetch before it.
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

    /**
     * Builds the y axis from each entry's glass count converted to water units and cut to a whole
     * number. An empty list skips all range setup, leaving the renderer's previous limits and
     * labels in place.
     */
    public void setYAxisLabels(ArrayList<WaterGraphData> dateList, String currentGraphMode) {
        if (dateList.size() > 0) {
            List<Double> graphValues = new ArrayList<>();
            for (WaterGraphData graphData : dateList) {
                graphValues.add((double) ((int) com.cydezo.util.Utilities.getUnitWaterFromGlassesConsumed(graphData.getGlassConsume())));
            }
            // include zero and the target water value in the value range
            graphValues.add(0D);
            graphValues.add((double) com.cydezo.util.Utilities.getUnitWaterFromGlassesConsumed(Constants.currentUserWaterSettings.getTargetWater()));
            double[] minMaxLimit = MathHelper.minmax(graphValues);
            // Expects the result as [min, max, step].
            double[] maxAndMinLimits = GraphUtilities.getYAxisMaxAndMinValues((int) minMaxLimit[0], (int) minMaxLimit[1]);
            if (maxAndMinLimits != null && maxAndMinLimits.length > 0) {
                double minLimit = maxAndMinLimits[0];
                double maxLimit = maxAndMinLimits[1];
                double jump = maxAndMinLimits[2];
                // Count of steps from zero to the max, e.g. max 2000 with step 500 gives 4.
                int delta = (int) Math.round((maxLimit / jump));
                List<Double> labels = MathHelper.getLabels(minLimit, maxLimit, delta);
                // At 11 or more labels every other one is dropped, and the stored range and gap
                // come from the thinned list. So the gap becomes twice the step.
                if (labels.size() >= 11) {
                    labels = GraphUtilities.removeOddLabels(labels);
                    graphMinRange = labels.get(0).intValue();
                    graphMaxRange = labels.get(labels.size() - 1).intValue();
                    graphYGap = (int) (labels.get(1) - labels.get(0));
                } else {
                    graphMinRange = (int) minLimit;
                    graphMaxRange = (int) maxLimit;
                    graphYGap = (int) jump;
                }
                // widen the axis by one step below and above the values
                double newMinLimit = ((int) minMaxLimit[0] - jump) < 0 ? 0 : (int) minMaxLimit[0] - jump;
                mRenderer.setYAxisMin(newMinLimit);
                double newMaxLimit = (int) minMaxLimit[1] + jump;
                mRenderer.setYAxisMax(newMaxLimit);
                // Removing odd values from labels
                labels = MathHelper.getLabels(minLimit, maxLimit, (int) ((maxLimit - minLimit) / jump));
                if (labels.size() >= 11) {
                    labels = GraphUtilities.removeOddLabels(labels);
                }
                mRenderer.clearYTextLabels();
                for (Double label : labels) {
                    mRenderer.addYTextLabel(label, Math.round(label) + "    ");
                }
            }
        }
        // Turns off the automatic y labels, so only the text labels added above are drawn.
        mRenderer.setYLabels(0);
        setNewGraph(false);
    }

    private void setFooterView() {
        // Two entries of mWaterItems are not counted as measurements. Once the rest covers
        // datalistTotalMeasurements, the footer button is hidden and the white layout shown
        // instead.
        if ((mWaterItems.size() - 2) >= datalistTotalMeasurements) {
            mFooterButton.setVisibility(View.GONE);
            mLayoutWhite.setVisibility(View.VISIBLE);
        } else {
            mFooterButton.setVisibility(View.VISIBLE);
            mLayoutWhite.setVisibility(View.GONE);
        }
    }

    /**
     * Returns an empty string when the input is null or empty, or when it fails to parse with
     * fromFormat.
     */
    private String getFormattedDate(String fromFormat, String toFormat, String dateString) {
        SimpleDateFormat simpleFormat = new SimpleDateFormat(
                fromFormat, Locale.getDefault());
        Date date;
        String formattedDate = "";
        try {
            if (dateString != null && !dateString.equals("") && dateString.length() > 0) {
                date = simpleFormat.parse(dateString);
                String lToFormat;
                // The output keeps only month and day from the app date format. "yyyy-MM-dd"
                // becomes "MM-dd". Any other format keeps its first five characters, so
                // "dd.MM.yyyy" becomes "dd.MM".
                if (Constants.DATE_FORMAT.equalsIgnoreCase("yyyy-MM-dd")) {
                    lToFormat = Constants.DATE_FORMAT.substring(5, Constants.DATE_FORMAT.length());
                } else {
                    lToFormat = Constants.DATE_FORMAT.substring(0, 5);
                }
                SimpleDateFormat newSimpleFormat = new SimpleDateFormat(
                        lToFormat, Locale.getDefault());
                formattedDate = newSimpleFormat.format(date);
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return formattedDate;
    }

    /**
     * This method will return the multiplication factor for drawing the graph
     * on the different size of mobiles: the screen width in pixels
     * compared to 320
     *
     * @return float
     */
    private float getMultiplicationFactor() {
        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // For example, a 1080-pixel-wide screen gives 1080 / 320 = 3.375.
        return ((float) metrics.widthPixels / 320f);
    }

    /**
     * Reloads graph and counts for the tab at currentTab. The argument is only stored after the
     * reload.
     */
    private void selectTab(int lastSelectedTab) {
        GraphDateClass graphDateClass = new GraphDateClass();
        // Mode strings are matched exactly, and month is spelled "MONTH". If the mode matches
        // nothing, or the list is missing or shorter than currentTab, the count task gets a
        // GraphDateClass with no dates set.
        if (currentGraphModeText.equals("Day")) {
            if (graphDateClassesForDay != null && graphDateClassesForDay.size() > currentTab) {
                graphDateClass.setStartDate(graphDateClassesForDay.get(currentTab).getStartDate());
                graphDateClass.setEndDate(graphDateClassesForDay.get(currentTab).getEndDate());
            }
        } else if (currentGraphModeText.equals("Week")) {
            if (graphDateClassesForWeek != null && graphDateClassesForWeek.size() > currentTab) {
                graphDateClass.setStartDate(graphDateClassesForWeek.get(currentTab).getStartDate());
                graphDateClass.setEndDate(graphDateClassesForWeek.get(currentTab).getEndDate());
            }
        } else if (currentGraphModeText.equals("MONTH")) {
            if (graphDateClassesForMonth != null && graphDateClassesForMonth.size() > currentTab) {
                graphDateClass.setStartDate(graphDateClassesForMonth.get(currentTab).getStartDate());
                graphDateClass.setEndDate(graphDateClassesForMonth.get(currentTab).getEndDate());
            }
        } else if (currentGraphModeText.equals("Year")) {
            if (graphDateClassesForYear != null && graphDateClassesForYear.size() > currentTab) {
                graphDateClass.setStartDate(graphDateClassesForYear.get(currentTab).getStartDate());
                graphDateClass.setEndDate(graphDateClassesForYear.get(currentTab).getEndDate());
            }
        }
        new FetchCountOfWaterMeasurementTaskForDatalistByDate().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, graphDateClass);
        // Must be set before setGoalUnitAndValue and fillData so the redraw treats this as a fresh
        // graph.
        isGraphReset = true;
        setGoalUnitAndValue();
        fillData();
        this.lastSelectedTab = lastSelectedTab;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgRedirectToTarget:
                if (myGoalsFragment == null) {
                    myGoalsFragment = new MyGoalsFragment();
                }
                // Prevents pushing the same fragment instance twice. The scale link is put in mode
                // 0 and disconnected before the goals screen opens.
                if (!myGoalsFragment.isAdded()) {
                    if (mBleApi != null) {
                        mBleApi.setScaleDataTransferMode(0);
                        mBleApi.forceDisconnect();
                    }
                    ((HFYAppCompatActivity) getActivity()).pushFrg(myGoalsFragment);
                }
                break;
            case R.id.layoutWaterPrevious:
            case R.id.imgLeftArrow:
                onPreviousClick(true);
                break;
            case R.id.imgRightArrow:
                onNextClick(true);
                break;
            case R.id.imgShare:
            case R.id.txtShare:
                // A failed share is logged only, so the click never throws.
                try {
                    if (isPermissionStorageAllow()) {
                        shareView();
                    }
                } catch (Exception e) {
                    log.error("Unable to share", e);
                }
                break;
            case R.id.btnAddNewData:
                openDataEditScreen();
                break;
            default:
                break;
        }
    }

    /**
     * Moving to an older entry raises currentPosition. The list index grows toward earlier
     * measurements.
     */
    private void onPreviousClick(boolean isUserAction) {
        if (dataList != null && dataList.size() > 0) {
            if (isUserAction) {
                currentPosition++;
            }
            // Past the last loaded entry, the next 10 entries are fetched, anchored on the last
            // entry's id and time. The position stays beyond the list until that task returns.
            if (currentPosition > dataList.size() - 1) {
                isWaterMeasurementListClear = false;
                MeasurementParam param = new MeasurementParam();
                param.setId(dataList.get(dataList.size() - 1).getWaterMeasurementID());
                param.setMeasurementTime(dataList.get(dataList.size() - 1).getMeasurementTime());
                // Page size for each older-entries request.
                param.setLimit(10);
                requestFrom = Enumeration.DataRequestedFrom.BOTH.getValue();
                new FetchWaterMeasurementTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, param);
            } else {
                isWaterMeasurementListClear = true;
                setInitialData(currentPosition);
                enableDisableArrows();
                if (isUserAction) {
                    if (dataList != null && dataList.size() > 0 && currentPosition >= 0 && currentPosition < dataList.size()) {
                        WaterMeasurements measurement = dataList.get(currentPosition);
                        int tabIndex = 0;
                        // These compare string references with ==, not equals().
                        if (currentGraph == "Day") {
                            tabIndex = GraphDatalistHelper.getLabelIndex(graphDateClassesForDay, measurement.getMeasurementTime());
                        } else if (currentGraph == "Week") {
                            tabIndex = GraphDatalistHelper.getLabelIndex(graphDateClassesForWeek, measurement.getMeasurementTime());
                        } else if (currentGraph == "MONTH") {
                            tabIndex = GraphDatalistHelper.getLabelIndex(graphDateClassesForMonth, measurement.getMeasurementTime());
                        } else if (currentGraph == "Year") {
                            tabIndex = GraphDatalistHelper.getLabelIndex(graphDateClassesForYear, measurement.getMeasurementTime());
                        }
                        if (tabIndex != currentTab) {
                            currentTab = tabIndex;
                            // Delay before selecting the tab so the list update above is shown
                            // first. The runnable reads currentTab when it runs, not when it is
                            // posted.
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
            disableNextButton();
            disablePreviousButton();
        }
    }

    private void onNextClick(boolean isUserAction) {
        if (isUserAction) {
            currentPosition--;
        }
        // Going past the newest entry resets the position to 0 instead of going negative.
        if (currentPosition > -1) {
            isWaterMeasurementListClear = true;
            setInitialData(currentPosition);
            if (isUserAction) {
                if (dataList != null && dataList.size() > 0 && currentPosition >= 0 && currentPosition < dataList.size()) {
                    WaterMeasurements measurement = dataList.get(currentPosition);
                    int tabIndex = 0;
                    if (currentGraph == "Day") {
                        tabIndex = GraphDatalistHelper.getLabelIndex(graphDateClassesForDay, measurement.getMeasurementTime());
                    } else if (currentGraph == "Week") {
                        tabIndex = GraphDatalistHelper.getLabelIndex(graphDateClassesForWeek, measurement.getMeasurementTime());
                    } else if (currentGraph == "MONTH") {
                        tabIndex = GraphDatalistHelper.getLabelIndex(graphDateClassesForMonth, measurement.getMeasurementTime());
                    } else if (currentGraph == "Year") {
                        tabIndex = GraphDatalistHelper.getLabelIndex(graphDateClassesForYear, measurement.getMeasurementTime());
                    }
                    if (tabIndex != currentTab) {
                        currentTab = tabIndex;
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
        // Matches the register in onResume, so notifications only arrive while the fragment is
        // resumed.
        BleApi.getNotificationInstance().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        separator = getResources().getString(R.string.separator);
        if (getActivity() != null) {
            if (mWaterdataHelper == null) {
                mWaterdataHelper = new WaterDataHelper(getActivity());
            }
        }
        if (!TextUtils.isEmpty(recordDate)) {
            // Only runs when recordDate is today. It re-stamps the newest entry up to now with the
            // current target, a UTC time with milliseconds and a local update time.
            if (currentDate().equals(recordDate)) {
                // refresh the latest entry up to now with the current target and update time
                Calendar cal = Calendar.getInstance();
                SimpleDateFormat parseFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
                        Locale.getDefault());
                String currentDateAndTime = parseFormat.format(cal.getTime());
                // Passing -1 with a limit of 1 asks for the single latest entry at or before now.
                ArrayList<WaterMeasurements> tempWaterList = mWaterdataHelper.getWaterListByMeasurementDate(-1, currentDateAndTime, 1);
                if (tempWaterList != null && tempWaterList.size() > 0) {
                    WaterMeasurements waterMeasurement = tempWaterList.get(0);
                    Date datenow = new Date();//Current Time
                    SimpleDateFormat formatterUTC = new SimpleDateFormat(
                            "yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.getDefault());
                    formatterUTC.setTimeZone(TimeZone.getTimeZone("UTC"));
                    String utctime = formatterUTC.format(datenow);
                    waterMeasurement.setGlobalTime(utctime);
                    waterMeasurement.setTargetGlasses(Constants.currentUserWaterSettings.getTargetWater());
                    waterMeasurement.setUpdatedDate(stringFromDate(new Date(), false));
                    waterMeasurement.setGlassesConsumed(waterMeasurement.getGlassesConsumed());
                    waterMeasurement.setComment(waterMeasurement.getComment());
                    mWaterdataHelper.updateWaterMeasurement(waterMeasurement, waterMeasurement.getWaterMeasurementID());
                    // Add water entry to SYNC_Q
                    mWaterdataHelper.insertIntoSyncQ(waterMeasurement.getWaterMeasurementID(), getActivity());
                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                    String utilDate = waterMeasurement.getMeasurementDate().toString();
                    String measurementDate = format.format(getDate(utilDate));
                    // Averages are recalculated for that one day only, with start and end both set
                    // to the measurement date. The flag then makes the graph redraw.
                    mWaterdataHelper.reCalculateAverages(Constants.USER_ID, measurementDate, measurementDate);
                    Constants.isWaterGraphNeedToUpdate = true;
                }
            }
        }
        BleApi.getNotificationInstance().register(this);
    }

    /**
     * Formats as "yyyy-MM-dd HH:mm:ss" in local time. With the flag set, the time becomes
     * 00:00:00. The result is an empty string if anything throws.
     */
    public String stringFromDate(Date date, boolean isSetToBeginningOfTheDay) {
        Date convertedDate = null;
        String dateString = "";
        try {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            if (isSetToBeginningOfTheDay) {
                calendar.set(Calendar.HOUR_OF_DAY, 0);
                calendar.set(Calendar.MINUTE, 0);
                calendar.set(Calendar.SECOND, 0);
            }
            convertedDate = calendar.getTime();
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            dateString = formatter.format(convertedDate);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dateString;
    }

    /**
     * Converts "MM/dd/yyyy" into "yyyy-MM-dd". If parsing fails, the input is returned unchanged.
     */
    private String convertDateInDiaryFormat(String date) {
        Date now = new Date();
        SimpleDateFormat sdfsource = new SimpleDateFormat("MM/dd/yyyy");
        SimpleDateFormat sdftarget = new SimpleDateFormat("yyyy-MM-dd");
        Date mDate;
        try {
            mDate = sdfsource.parse(date);
            date = sdftarget.format(mDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }

    private void updateViewForStickyHeader() {

        if (getActivity() != null) {

            if (tvWaterDataListDateForStickyHeader != null)
                tvWaterDataListDateForStickyHeader.setText(com.obbetia.connect.healthmanager.core.R.string.Datalist_lblDate);
        }
    }

    private void updateViewForDataList() {

        if (getActivity() != null) {

            if (tvWaterDataListDate != null)
                tvWaterDataListDate.setText(getResources().getString(com.obbetia.connect.healthmanager.core.R.string.Datalist_lblDate));
        }
    }

    private void updateViewForGraph() {
        if (getActivity() != null) {
            initializeGraphArray();

            if (spinnerWaterGraphModeAdapter != null) {
                spinnerWaterGraphModeAdapter.notifyDataSetChanged();
            }
        }
    }

    private void updateViewForOverview() {

        if (getActivity() != null) {

        }
    }

    /**
     * Returns the day of the last measurement set to 23:59:59, so an upper bound built from it
     * includes that whole day. It returns an empty string when there is no helper, no measurement
     * or a parse error.
     */
    private String getLastWaterMeasurementTimestamp() {
        String last_date = "";
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        try {
            if (mWaterdataHelper != null) {
                String lastMeasurementTime = mWaterdataHelper.getLastWaterMeasurementTimes();

                if (lastMeasurementTime != null && !lastMeasurementTime.equals("")) {
                    Date date = formatter.parse(lastMeasurementTime);
                    Calendar cal = Calendar.getInstance();
                    cal.setTime(date);
                    cal.set(Calendar.HOUR_OF_DAY, 23);
                    cal.set(Calendar.MINUTE, 59);
                    cal.set(Calendar.SECOND, 59);
                    last_date = formatter.format(cal.getTime());
                }
            }
        } catch (Exception e) {
            Log.d(TAG, e.getMessage());
            log.error(TAG, e.getMessage());
        }
        return last_date;
    }
}
