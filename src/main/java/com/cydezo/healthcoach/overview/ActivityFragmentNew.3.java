package com.cydezo.healthcoach.overview;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.data.datahelper.ActivitySensorDataHelper;
import com.google.android.material.tabs.TabLayout;
import com.gardedex.connect.HealthForYou.R;
import com.cydezo.util.Enumeration;
import com.cydezo.util.GraphDataClass;
import com.cydezo.util.GraphDateClass;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

@SuppressWarnings("deprecation")
public class ActivityFragmentNew extends Fragment implements View.OnClickListener {

    private ActivitySensorDataHelper mActivitySensorDataHelper;
    private TextView tvActivityDataListDate, tvActivityDataListSteps,
            tvActivityDataListDistance, tvActivityDataListAchieved;

    private LinearLayout graphLayout;

    private String currentGraph;

    private TabLayout mTabLayout;

    Point windowSize;


    /* graphDateClassesForDay, graphDateClassesForWeek, graphDateClassesForMonth, graphDateClassesForYear
             * lists hold the date ranges of the tabs for each graph mode.*/
    private ArrayList<GraphDateClass> graphDateClassesForDay,
            graphDateClassesForWeek, graphDateClassesForMonth,
            graphDateClassesForYear;

    /* user selected_graph mode and graph type stored to redraw graph while date changed continuously.*/
    private int currentGraphMode;
    private String currentGraphModeText; // Day Month etc
    private String currentGraphType; // Steps Calorie etc
    private String currentSelectedGraph; // On which graph user is currently there.

    private String[] mGraphType;
    private String[] mGraphMode;

    // Adapter for spinner
    private ArrayAdapter<String> spinnerActivityGraphModeAdapter,
            spinnerActivityGraphTypeAdapter;

    private Drawable spinnerGraphTypeBackground; // Used to manage select graph
    // mode and graph type spinner
    private Drawable spinnerGraphTypeBackgroundNew;

    private boolean isFirstTime;

    int graphTargetValue;
    private int goal, goalUnit;


    private LinearLayout mDataHeaderLayout, mOverviewLayout;

    private boolean isRecordUpdatedForGraphAndDatalist, isRecordDateUpdated;

    private int currentTab, lastSelectedTab;

    private boolean isGraphReset;

    private boolean isSAS8XWatchAdded() {
        // True when any of the four watch settings has a non-empty MAC address. && binds tighter
        // than ||, so the unparenthesised first pair groups the same way as the others.
        return (Constants.currentUserAsDeviceSettingsForSAS80 != null
                && !TextUtils.isEmpty(Constants.currentUserAsDeviceSettingsForSAS80.getMACAddress())
                || (Constants.currentUserAsDeviceSettingsForSAS82 != null
                && !TextUtils.isEmpty(Constants.currentUserAsDeviceSettingsForSAS82.getMACAddress()))
                || (Constants.currentUserAsDeviceSettingsForSAS87 != null
                && !TextUtils.isEmpty(Constants.currentUserAsDeviceSettingsForSAS87.getMACAddress()))
                || (Constants.currentUserAsDeviceSettingsForSAS88 != null
                && !TextUtils.isEmpty(Constants.currentUserAsDeviceSettingsForSAS88.getMACAddress())));
    }

    private void initializeDatalistVariables() {
        // The header views are looked up before updateViewForDataList runs, so it sees them
        // assigned.
        tvActivityDataListDate = (TextView) mDataHeaderLayout.findViewById(R.id.tvActivityDataListDate);
        tvActivityDataListSteps = (TextView) mDataHeaderLayout.findViewById(R.id.tvActivityDataListSteps);
        tvActivityDataListDistance = (TextView) mDataHeaderLayout.findViewById(R.id.tvActivityDataListDistance);
        tvActivityDataListAchieved = (TextView) mDataHeaderLayout.findViewById(R.id.tvActivityDataListAchieved);
        updateViewForDataList();
    }

    private Spinner spinnerActivityGraphMode, spinnerActivityGraphType;

    private void initializeGraphVariables() {
        // initializeGraphArray writes indexes 0 to 3 of mGraphMode and mGraphType, so both arrays
        // must already exist with at least four slots. The adapters below read them.
        initializeGraphArray();

        // The date lists start empty; selectTab and fillData check the size before reading them.
        graphDateClassesForDay = new ArrayList<GraphDateClass>();
        graphDateClassesForWeek = new ArrayList<GraphDateClass>();
        graphDateClassesForMonth = new ArrayList<GraphDateClass>();
        graphDateClassesForYear = new ArrayList<GraphDateClass>();

        graphLayout = (LinearLayout) mOverviewLayout.findViewById(R.id.graphLayout);
        mTabLayout = (TabLayout) mOverviewLayout.findViewById(R.id.slidingTabsActivity);
        mTabLayout.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                int scrollX = mTabLayout.getScrollX();
                // Scrolling is clamped so the tab strip's right edge never passes the window. For
                // example, 1500 px of tabs in a 1080 px window allows at most 420 px of scroll.
                // windowSize must be set before the first scroll.
                int leftView = mTabLayout.getChildAt(0).getMeasuredWidth() - windowSize.x;

                if (scrollX > leftView)
                    mTabLayout.setScrollX(leftView);

            }
        });
        mTabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                currentTab = Integer.valueOf(tab.getPosition());
                selectTab(currentTab);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                // Reselecting a tab reloads only when a record or its date changed, then clears
                // both flags so the next reselect does nothing.
                if (isRecordDateUpdated || isRecordUpdatedForGraphAndDatalist) {
                    selectTab(currentTab);
                    isRecordDateUpdated = false;
                    isRecordUpdatedForGraphAndDatalist = false;
                }
            }
        });
        spinnerActivityGraphMode = (Spinner) mOverviewLayout.findViewById(R.id.spinnerActivityGraphMode);
        spinnerActivityGraphType = (Spinner) mOverviewLayout.findViewById(R.id.spinnerActivityGraphType);

        // Day Week Month Year items in spinner
        spinnerActivityGraphModeAdapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_graph_mode_activity, mGraphMode);

        // Steps calorie distace items in spinner
        spinnerActivityGraphTypeAdapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_graph_type_activity, mGraphType);

        spinnerActivityGraphMode.setAdapter(spinnerActivityGraphModeAdapter);
        spinnerActivityGraphType.setAdapter(spinnerActivityGraphTypeAdapter);


        // The chart is loaded after the adapters are attached, and it starts the first Week fetch.
        initializeChart();

        // Both fields take the same background object at setup, so one can be nulled for Day while
        // the other is kept for the other modes.
        spinnerGraphTypeBackground = spinnerActivityGraphType.getBackground();
        spinnerGraphTypeBackgroundNew = spinnerActivityGraphType
                .getBackground();

        spinnerActivityGraphMode
                .setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                    @Override
                    public void onItemSelected(AdapterView<?> parent,
                                               View view, int pointer, long id) {

                        // Callbacks are ignored until the graph type spinner's first callback
                        // clears isFirstTime.
                        if (!isFirstTime) {
                            if (pointer == 0) { // Setting Day

                                spinnerActivityGraphType.setSelection(0);
                                spinnerActivityGraphType.setEnabled(false);
                                // The saved background is dropped so the disabled spinner shows
                                // none. The other modes restore the second copy taken at setup,
                                // which is not cleared here.
                                spinnerGraphTypeBackground = null;
                                spinnerActivityGraphType
                                        .setBackground(spinnerGraphTypeBackground);

                                currentGraphType = "Day";
                                // The mode texts are compared with equals() in selectTab and
                                // fillData, so the mixed case ("Day", "Week", "MONTH", "Year")
                                // must match exactly.
                                currentGraphModeText = "Day";
                                currentGraphMode = 0;

                                // These fields are set on a new thread, so they may land before or
                                // after the fetch below starts. currentGraphMode ends as -1 here,
                                // not the 0 set just above; the Week and Month branches do the
                                // same, and Year ends at 2.
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        isGraphReset = true;
                                        currentGraph = "Day";
                                        currentGraphMode = -1;
                                    }
                                }).start();

                            } else if (pointer == 1) { // Setting Week
                                spinnerActivityGraphType
                                        .setBackground(spinnerGraphTypeBackgroundNew);
                                currentGraphType = "Day";
                                currentGraphModeText = "Week";
                                currentGraphMode = 1;
                                spinnerActivityGraphType.setEnabled(true);

                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        isGraphReset = true;
                                        currentGraph = "Week";
                                        currentGraphMode = -1;
                                    }
                                }).start();

                            } else if (pointer == 2) { // Setting Month
                                spinnerActivityGraphType
                                        .setBackground(spinnerGraphTypeBackgroundNew);
                                currentGraphType = "Day";
                                currentGraphModeText = "MONTH";
                                currentGraphMode = 2;
                                spinnerActivityGraphType.setEnabled(true);

                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        isGraphReset = true;
                                        currentGraph = "MONTH";
                                        currentGraphMode = -1;
                                    }
                                }).start();

                            } else if (pointer == 3) { // Setting Year
                                spinnerActivityGraphType
                                        .setBackground(spinnerGraphTypeBackgroundNew);
                                currentGraphType = "MONTH";
                                currentGraphModeText = "Year";
                                currentGraphMode = 3;
                                spinnerActivityGraphType.setEnabled(true);

                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        isGraphReset = true;
                                        currentGraph = "Year";
                                        currentGraphMode = 2;
                                    }
                                }).start();
                            }

                            // Every mode change fetches with currentGraphType: "Day" for Day, Week
                            // and Month, "MONTH" for Year.
                            new FetchGraphMeasurementTask().executeOnExecutor(
                                    AsyncTask.THREAD_POOL_EXECUTOR,
                                    new String[]{currentGraphType});
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> arg0) {

                    }
                });

        spinnerActivityGraphType
                .setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent,
                                               View view, int pointer, long id) {
                        if (!isFirstTime) {
                            // An index outside 0 to 3 keeps the previous currentSelectedGraph but
                            // still resets and refills the graph.
                            if (pointer == 0) { // Setting Steps
                                currentSelectedGraph = "Steps";
                            } else if (pointer == 1) { // Setting Calories
                                currentSelectedGraph = "Calorie";
                            } else if (pointer == 2) { // Setting Distance
                                currentSelectedGraph = "Distance";
                            } else if (pointer == 3) { // Setting Duration
                                currentSelectedGraph = "Duration";
                            }
                            isGraphReset = true;
                            fillData(currentSelectedGraph);
                        } else {
                            spinnerActivityGraphMode.setSelection(graphModeSelection);
                            isFirstTime = false;
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> arg0) {

                    }
                });
    }

    /**
     * This method is used to get Database format date (yyyy-MM-dd) to Display
     * format date MM-dd or the first five characters of the display format
     */
    private String getFormattedDate(String inputFormat, String outputFormat,
                                    String pickerDate) {
        String formattedDate = "";
        SimpleDateFormat sdf = new SimpleDateFormat(inputFormat, Locale.getDefault());
        Date date;
        try {
            // Null or empty input returns "". A parse failure also returns "", because the pattern
            // is only derived after a successful parse.
            if (pickerDate != null && !pickerDate.equals("")
                    && pickerDate.length() > 0) {
                date = sdf.parse(pickerDate);
                // The output pattern comes from Constants.DATE_FORMAT. "yyyy-MM-dd" loses the year
                // and becomes "MM-dd"; any other format keeps its first five characters, for
                // example "dd.MM.yyyy" becomes "dd.MM". That branch needs a format of at least
                // five characters.
                if (Constants.DATE_FORMAT.equalsIgnoreCase("yyyy-MM-dd"))
                    formattedDate = Constants.DATE_FORMAT.substring(5,
                            Constants.DATE_FORMAT.length());
                else
                    formattedDate = Constants.DATE_FORMAT.substring(0, 5);

                sdf = new SimpleDateFormat(formattedDate, Locale.getDefault());
                formattedDate = sdf.format(date);
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return formattedDate;
    }

    private void initializeGraphArray() {
        mGraphMode[0] = getResources().getString(
                com.obbetia.connect.healthmanager.core.R.string.GlucoseGraph_Sgmt_Day);
        mGraphMode[1] = getResources().getString(
                com.obbetia.connect.healthmanager.core.R.string.GlucoseGraph_Sgmt_Week);
        mGraphMode[2] = getResources().getString(
                com.obbetia.connect.healthmanager.core.R.string.GlucoseGraph_Sgmt_Month);
        mGraphMode[3] = getResources().getString(
                com.obbetia.connect.healthmanager.core.R.string.GlucoseGraph_Sgmt_Year);

        mGraphType[0] = getResources().getString(
                com.obbetia.connect.healthmanager.core.R.string.ActivityGraph_YAxis_Title);
        mGraphType[1] = getResources().getString(
                com.obbetia.connect.healthmanager.core.R.string.CalorieGraph_YAxis_Title);
        // The distance label gets the km or mile unit. For any other METRIC_FORMAT, index 2 keeps
        // its earlier value.
        if (Constants.METRIC_FORMAT.equals(Constants.METRIC)) {
            mGraphType[2] = getResources().getString(
                    com.obbetia.connect.healthmanager.core.R.string.DistanceGraph_YAxis_Title)
                    + " ("
                    + getString(com.obbetia.connect.healthmanager.core.R.string.lbl_Route_km)
                    + ")";
        } else if (Constants.METRIC_FORMAT.equals(Constants.IMPERIAL)) {
            mGraphType[2] = getResources().getString(
                    com.obbetia.connect.healthmanager.core.R.string.DistanceGraph_YAxis_Title)
                    + " ("
                    + getString(com.obbetia.connect.healthmanager.core.R.string.lbl_Route_mile)
                    + ")";
        }
        mGraphType[3] = getResources().getString(
                com.obbetia.connect.healthmanager.core.R.string.DurationGraph_YAxis_Title);
    }

    private void initializeChart() {
        initDecimalFormat(true);
        initDecimalFormatNew(true);
        setGoalUnitAndValue();
        loadChart();
    }

    public void loadChart() {
        // The chart always opens in Week mode. currentGraphMode is then set to -1, the same as a
        // Week selection.
        currentGraphModeText = "Week";
        currentGraphMode = 1;

        isGraphReset = true;
        currentGraph = "Week";
        currentGraphMode = -1;

        new FetchGraphMeasurementTask().executeOnExecutor(
                AsyncTask.THREAD_POOL_EXECUTOR, new String[]{currentGraphType});
    }

    /**
     * The goal is read from the current sensor settings whether or not a latest measurement
     * exists. For a unit other than steps or calories, goal keeps its previous value.
     */
    private void setGoalUnitAndValue() {
        if (mActivitySensorDataHelper.selectLatestASMeasurementsByUserId(Constants.USER_ID) != null) {
            goalUnit = Constants.currentUserActivitySensorSettings.getGoalUnit();
            if (goalUnit == com.obbetia.connect.healthmanager.core.util.Enumeration.GoalUnit.Steps.getValue()) {
                goal = Constants.currentUserActivitySensorSettings.getGoalSteps();
            } else if (goalUnit == com.obbetia.connect.healthmanager.core.util.Enumeration.GoalUnit.Calories.getValue()) {
                goal = Constants.currentUserActivitySensorSettings.getCalorieGoal();
            }
        } else {
            goalUnit = Constants.currentUserActivitySensorSettings.getGoalUnit();
            if (goalUnit == com.obbetia.connect.healthmanager.core.util.Enumeration.GoalUnit.Steps.getValue()) {
                goal = Constants.currentUserActivitySensorSettings.getGoalSteps();
            } else if (goalUnit == com.obbetia.connect.healthmanager.core.util.Enumeration.GoalUnit.Calories.getValue()) {
                goal = Constants.currentUserActivitySensorSettings.getCalorieGoal();
            }
        }

        // The graph target always mirrors the goal that was read.
        graphTargetValue = goal;
    }

    private float getMultiplicationFactor() {
        // get the screen width
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);

        // Base image width the layout is designed for
        float baseImageWidth = 320;

        // This scales from a 320 px design width; for example, a 1080 px wide screen gives 3.375.
        return dm.widthPixels / baseImageWidth;
    }

    private void selectTab(int tabId) {
        GraphDateClass graphDate = new GraphDateClass();

        // Ranges come from currentTab, not tabId. If the list has no entry at currentTab,
        // graphDate is passed on with no start or end date set.
        if (currentGraphModeText.equals("Day")) {
            if (graphDateClassesForDay != null
                    && graphDateClassesForDay.size() > currentTab) {
                graphDate.setStartDate(graphDateClassesForDay
                        .get(currentTab).getStartDate());
                graphDate.setEndDate(graphDateClassesForDay
                        .get(currentTab).getEndDate());
            }
        } else if (currentGraphModeText.equals("Week")) {
            if (graphDateClassesForWeek != null
                    && graphDateClassesForWeek.size() > currentTab) {
                graphDate.setStartDate(graphDateClassesForWeek
                        .get(currentTab).getStartDate());
                graphDate.setEndDate(graphDateClassesForWeek
                        .get(currentTab).getEndDate());
            }
        } else if (currentGraphModeText.equals("MONTH")) {
            if (graphDateClassesForMonth != null
                    && graphDateClassesForMonth.size() > currentTab) {
                graphDate.setStartDate(graphDateClassesForMonth
                        .get(currentTab).getStartDate());
                graphDate.setEndDate(graphDateClassesForMonth
                        .get(currentTab).getEndDate());
            }
        } else if (currentGraphModeText.equals("Year")) {
            if (graphDateClassesForYear != null
                    && graphDateClassesForYear.size() > currentTab) {
                graphDate.setStartDate(graphDateClassesForYear
                        .get(currentTab).getStartDate());
                graphDate.setEndDate(graphDateClassesForYear
                        .get(currentTab).getEndDate());
            }
        }

        // The data list count for the tab range is fetched alongside the graph refill below.
        new FetchCountOfActivityMeasurementTaskForDatalistByDate().executeOnExecutor(
                AsyncTask.THREAD_POOL_EXECUTOR, graphDate);

        // The graph is flagged for reset before every refill, the same as in the spinner
        // listeners.
        isGraphReset = true;
        fillData(currentSelectedGraph);
        // tabId is only recorded here as the last selected tab.
        lastSelectedTab = tabId;
    }

    public void fillData(String type) {
        String newStartDate = "", newEndDate = "";
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);

        Calendar c = Calendar.getInstance();

        if (currentGraphModeText.equals("Day")) {
            if (graphDateClassesForDay != null
                    && graphDateClassesForDay.size() > 0) {
                try {
                    // Tab dates are parsed and formatted again with yyyy-MM-dd in Locale.ENGLISH,
                    // so the fetch gets one fixed format. The size check only tests for a
                    // non-empty list, so currentTab must be below the list size.
                    newStartDate = sdf
                            .format(sdf.parse(graphDateClassesForDay
                                    .get(currentTab).getStartDate()));
                    newEndDate = sdf.format(sdf
                            .parse(graphDateClassesForDay
                                    .get(currentTab).getEndDate()));

                } catch (ParseException e) {
                    e.printStackTrace();
                }
            } else {
                // With no tab ranges, the Day fallback uses today for both ends.
                newEndDate = sdf.format(c.getTime());
                newStartDate = sdf.format(c.getTime());
            }
        } else if (currentGraphModeText.equals("Week")) {
            if (graphDateClassesForWeek != null
                    && graphDateClassesForWeek.size() > 0) {
                try {
                    newStartDate = sdf.format(sdf
                            .parse(graphDateClassesForWeek
                                    .get(currentTab).getStartDate()));
                    newEndDate = sdf.format(sdf
                            .parse(graphDateClassesForWeek
                                    .get(currentTab).getEndDate()));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            } else {
                newEndDate = sdf.format(c.getTime());
                // Calendar is lenient, so a day of month of 7 or less rolls back into the previous
                // month. For example, day 3 becomes day -4, which resolves to a day in the prior
                // month.
                c.set(Calendar.DAY_OF_MONTH, c.get(Calendar.DAY_OF_MONTH) - 7);
                newStartDate = sdf.format(c.getTime());
            }
        } else if (currentGraphModeText.equals("MONTH")) {
            if (graphDateClassesForMonth != null
                    && graphDateClassesForMonth.size() > 0) {
                try {
                    newStartDate = sdf.format(sdf
                            .parse(graphDateClassesForMonth
                                    .get(currentTab).getStartDate()));
                    newEndDate = sdf.format(sdf
                            .parse(graphDateClassesForMonth
                                    .get(currentTab).getEndDate()));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            } else {
                // The fallback month range runs from the first to the last day of the current
                // month.
                c.set(Calendar.DAY_OF_MONTH, c
                        .getActualMaximum(Calendar.DAY_OF_MONTH));
                newEndDate = sdf.format(c.getTime());
                c.set(Calendar.DAY_OF_MONTH, c
                        .getActualMinimum(Calendar.DAY_OF_MONTH));
                newStartDate = sdf.format(c.getTime());
            }
        } else if (currentGraphModeText.equals("Year")) {
            if (graphDateClassesForYear != null
                    && graphDateClassesForYear.size() > 0) {
                try {
                    newStartDate = sdf.format(sdf
                            .parse(graphDateClassesForYear
                                    .get(currentTab).getStartDate()));
                    newEndDate = sdf.format(sdf
                            .parse(graphDateClassesForYear
                                    .get(currentTab).getEndDate()));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            } else {
                // The month is set before the day so the day maximum is read for December, giving
                // the last day of the year. The start is then the first day of January.
                c.set(Calendar.MONTH, c.getActualMaximum(Calendar.MONTH));
                c.set(Calendar.DAY_OF_MONTH, c
                        .getActualMaximum(Calendar.DAY_OF_MONTH));
                newEndDate = sdf.format(c.getTime());
                c.set(Calendar.MONTH, c.getActualMinimum(Calendar.MONTH));
                c.set(Calendar.DAY_OF_MONTH, c
                        .getActualMinimum(Calendar.DAY_OF_MONTH));
                newStartDate = sdf.format(c.getTime());
            }
        }

        // A parse failure leaves one or both dates empty, and then no graph fetch is started. This
        // also happens when only the end date fails.
        if (!newStartDate.equals("") && !newEndDate.equals("")) {
            GraphDataClass dataClass = new GraphDataClass();
            dataClass.setCurrentGraphMode(currentGraphMode);
            dataClass.setType(currentGraphModeText);
            dataClass.setGraphType(currentSelectedGraph);
            dataClass.setStartDate(newStartDate);
            dataClass.setEndDate(newEndDate);
            new FetchGraphDataTask().executeOnExecutor(
                    AsyncTask.THREAD_POOL_EXECUTOR, dataClass);
        }
    }

    /* Items selected on spinner such as Day, Week, Month, Year etc is- 0 1 2 3 .... */
    int graphModeSelection;
}
