package com.cydezo.healthcoach.overview;

import android.graphics.Typeface;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import com.obbetia.connect.healthmanager.core.json.GaugeMultiRange;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.google.android.material.tabs.TabLayout;
import com.gardedex.connect.HealthForYou.R;
import com.cydezo.healthcoach.widget.CustomGauge;
import com.cydezo.healthcoach.widget.GraphView;
import com.cydezo.healthcoach.widget.models.GraphData;
import com.cydezo.util.GraphDateClass;
import java.util.ArrayList;
import java.util.List;

/**
 * Overview screen for weight measurements. It sets up a segmented BMI gauge, the latest values, a
 * share header, a data-list header, and a graph driven by tabs and two spinners.
 */
@SuppressWarnings("deprecation")
public class WeightFragmentNew extends Fragment implements View.OnClickListener
{

    private TextView tvMeasurementTimestamp;
    private TextView tvCurrentWeightValue;
    private TextView tvCurrentWeightUnit;
    private TextView tvCurrentBMIValue;
    private TextView tvCurrentBMIText;
    private TextView tvCurrentBodyfatValue;
    private TextView tvCurrentBodyfatText;
    private TextView tvCurrentWaterValue;
    private TextView tvCurrentWaterText;
    private TextView tvCurrentMuscleValue;
    private TextView tvCurrentMuscleText;
    private TextView tvWeightDataListDate;
    private TextView tvWeightDataListTime;
    private TextView tvWeightDataListWeightUnit;
    private TextView tvWeightDataListBMI;
    private TextView txtDiffToLastMsrValue;
    private TextView txtDiffToLastMsrLabel;
    private ImageView imgRedirectToTarget;
    private ImageView imgWeightPrevious;
    private ImageView imgWeightNext;
    private LinearLayout layoutWeightPrevious;
    private LinearLayout layoutWeightNext;
    private CustomGauge weightGauge;
    private Typeface mDigitalTypeFace;
    private LinearLayout mOverviewLayout;

    private LinearLayout mDataHeaderLayout;
    private Typeface robotoCondensedRegular;

    private LinearLayout graphLayout;
    GraphView weightGraphView;

    private ArrayAdapter<String> spinnerGraphModeAdapter;
    private ArrayAdapter<String> spinnerGraphTypeAdapter;

    private TabLayout mTabLayout;
    private Spinner spinnerWeightGraphMode, spinnerWeightGraphType;
    private ImageView ivCurrentBMIBackground, ivCurrentBodyfatBackground, ivCurrentWaterBackground, ivCurrentMuscleBackground;
    private ImageView ivBMIPercentage, ivBodyfatPercentage, ivWaterPercentage, ivMusclePercentage;
    LinearLayout includeHeader;
    private View viewDateTimeDivider;

    /**
     * Colours for the gauge segments, in segment order. Coloured segments alternate with white
     * separators.
     */
    private List<Integer> mStepsColorList;

    /**
     * Set when records change. The next reselect of the current tab redraws it once and clears
     * both flags.
     */
    private boolean isRecordUpdatedForGraphAndDatalist, isRecordDateUpdated;
    /**
     * True until the graph-type spinner's first callback. The mode spinner ignores selections
     * while it is set.
     */
    private boolean isFirstTime;

    private ImageButton btnAddNewData;

    private TextView txtWeightDate, txtWeightTime, txtWeightHeaderValue, txtWeightMeasurement, txtBigBubDesc,
            txtWeightTargetValue, txtWeightTargetDesc, txtBodyFatLabel, txtBodyFatValue,
            txtMuscleLabel, txtMuscleValue, txtWaterLabel, txtWaterValue, txtBMIMeasurement, txtBMIValue;

    private ImageView imgShare;
    private TextView txtShare;
    private RelativeLayout rlShareView;
    private LinearLayout lnrShare,lnrWeightGraphType,lnrGraphMainLayout;
    ArrayList<GraphData> graphDataList;
    private TextView weightWHOValue;

    private ArrayList<GraphDateClass> graphDateClassesForDay, graphDateClassesForWeek, graphDateClassesForMonth, graphDateClassesForYear;
    private String currentSelectedGraph, currentGraphModeText, currentGraph, currentGraphType;
    private int currentGraphMode;
    private String[] mGraphType, mGraphMode;
    private boolean isGraphReset;
    private int currentTab;
    /**
     * Mode spinner position restored on the first graph-type callback.
     */
    int graphModeSelection;


    /**
     * Must run after mOverviewLayout is inflated, because every lookup here goes through it.
     */
    private void initializeOverviewVariables() {

        mStepsColorList = new ArrayList<>();
		// One colour per gauge step, so this list must have 8 entries to match setSteps(8). Each
		// indicator colour is followed by a white separator. The final separator slot repeats red
		// instead of white.
		mStepsColorList.add(ContextCompat.getColor((getActivity()), R.color.indicator_blue));
		mStepsColorList.add(ContextCompat.getColor((getActivity()), com.obbetia.connect.healthmanager.core.R.color.white));
		mStepsColorList.add(ContextCompat.getColor((getActivity()), R.color.indicator_green));
		mStepsColorList.add(ContextCompat.getColor((getActivity()), com.obbetia.connect.healthmanager.core.R.color.white));
		mStepsColorList.add(ContextCompat.getColor((getActivity()), R.color.indicator_yellow));
		mStepsColorList.add(ContextCompat.getColor((getActivity()), com.obbetia.connect.healthmanager.core.R.color.white));
		mStepsColorList.add(ContextCompat.getColor((getActivity()), R.color.indicator_red));
        mStepsColorList.add(ContextCompat.getColor((getActivity()), R.color.indicator_red));

        weightGauge = mOverviewLayout.findViewById(R.id.weightGauge);

        // The gauge scale runs from 1 to 76. The top BMI range ends just below 76 (75.6 or 75.8).
        weightGauge.setStartValue(1);
        weightGauge.setEndValue(76);
        // The colour list, the weight list and the range list are indexed by step, so each needs
        // one entry per step.
        weightGauge.setSteps(8);
        weightGauge.setIsRoundCorner(true);
        weightGauge.setStepsColorList(mStepsColorList);
        // The segment weights below must add up to this total: 12+1+37+1+36+1+11+1 = 100. So the
        // blue band takes 12% of the arc, green 37%, yellow 36%, red 11%, and each separator 1%.
        weightGauge.setTotalWeight(100);

        List<Integer> mWeightList = new ArrayList<>();
		mWeightList.add(12);
		mWeightList.add(1);
		mWeightList.add(37);
		mWeightList.add(1);
		mWeightList.add(36);
		mWeightList.add(1);
		mWeightList.add(11);
		mWeightList.add(1);

        weightGauge.setWeightList(mWeightList);
        // Parks the pointer at the start of the scale until a measurement sets a real value.
        weightGauge.setValue(1);

        // BMI range per gauge segment; the empty ranges belong to the white separator segments
        ArrayList<GaugeMultiRange> multiRanges = new ArrayList<>();
        // Consecutive ranges are 0.01 apart (18.5 to 18.51, 24.9 to 24.91, 29.9 to 29.91), so each
        // BMI falls into exactly one coloured band.
        multiRanges.add(new GaugeMultiRange(1.7, 18.5));
        multiRanges.add(new GaugeMultiRange(0.0,0.0));
        multiRanges.add(new GaugeMultiRange(18.51, 24.9));
        multiRanges.add(new GaugeMultiRange(0.0,0.0));
        multiRanges.add(new GaugeMultiRange(24.91, 29.9));
        multiRanges.add(new GaugeMultiRange(0.0,0.0));

        // When METRIC_FORMAT is METRIC or IMPERIAL, this adds the eighth range, keeping the list
        // at one entry per step. Only the upper bound differs between the two formats.
        if (Constants.METRIC_FORMAT.equals(Constants.METRIC))
        {
            multiRanges.add(new GaugeMultiRange(29.91, 75.6));
        } else if (Constants.METRIC_FORMAT.equals(Constants.IMPERIAL))
        {
            multiRanges.add(new GaugeMultiRange(29.91, 75.8));
        }

        multiRanges.add(new GaugeMultiRange(0.0,0.0));

        weightGauge.setArrGaugeMultiRange(multiRanges);

        tvMeasurementTimestamp = (TextView) mOverviewLayout.findViewById(R.id.tvWeightCurrentTimestamp);
        tvCurrentWeightValue = (TextView) mOverviewLayout.findViewById(R.id.tvCurrentWeightValue);
        tvCurrentWeightUnit = (TextView) mOverviewLayout.findViewById(R.id.tvCurrentWeightUnit);
        tvCurrentBMIValue = (TextView) mOverviewLayout.findViewById(R.id.tvCurrentBMIValue);
        tvCurrentBMIText = (TextView) mOverviewLayout.findViewById(R.id.tvCurrentBMIText);
        tvCurrentBodyfatValue = (TextView) mOverviewLayout.findViewById(R.id.tvCurrentBodyfatValue);
        tvCurrentBodyfatText = (TextView) mOverviewLayout.findViewById(R.id.tvCurrentBodyfatText);
        tvCurrentWaterValue = (TextView) mOverviewLayout.findViewById(R.id.tvCurrentWaterValue);
        tvCurrentWaterText = (TextView) mOverviewLayout.findViewById(R.id.tvCurrentWaterText);
        tvCurrentMuscleValue = (TextView) mOverviewLayout.findViewById(R.id.tvCurrentMuscleValue);
        tvCurrentMuscleText = (TextView) mOverviewLayout.findViewById(R.id.tvCurrentMuscleText);
        txtDiffToLastMsrLabel = (TextView) mOverviewLayout.findViewById(R.id.txtDiffToLastMsrLabel);
        imgRedirectToTarget = (ImageView) mOverviewLayout.findViewById(R.id.imgRedirectToTarget);
        imgWeightPrevious = (ImageView) mOverviewLayout.findViewById(R.id.imgWeightPrevious);
        imgWeightNext = (ImageView) mOverviewLayout.findViewById(R.id.imgWeightNext);
        layoutWeightPrevious = (LinearLayout) mOverviewLayout.findViewById(R.id.layoutWeightPrevious);
        layoutWeightNext = (LinearLayout) mOverviewLayout.findViewById(R.id.layoutWeightNext);
        ivBMIPercentage = (ImageView) mOverviewLayout.findViewById(R.id.ivCurrentBMIPercent);
        ivBodyfatPercentage = (ImageView) mOverviewLayout.findViewById(R.id.ivCurrentBodyfatPercent);
        ivWaterPercentage = (ImageView) mOverviewLayout.findViewById(R.id.ivCurrentWaterPercent);
        ivMusclePercentage = (ImageView) mOverviewLayout.findViewById(R.id.ivCurrentMusclePercent);
        ivCurrentBMIBackground = (ImageView) mOverviewLayout.findViewById(R.id.ivCurrentBMIBackground);
        ivCurrentBodyfatBackground = (ImageView) mOverviewLayout.findViewById(R.id.ivCurrentBodyfatBackground);
        ivCurrentWaterBackground = (ImageView) mOverviewLayout.findViewById(R.id.ivCurrentWaterBackground);
        ivCurrentMuscleBackground = (ImageView) mOverviewLayout.findViewById(R.id.ivCurrentMuscleBackground);
        viewDateTimeDivider = mOverviewLayout.findViewById(R.id.viewDateTimeDivider);

        // The numeric readouts share the digital typeface. The labels keep the layout's font.
        tvCurrentWeightValue.setTypeface(mDigitalTypeFace);
        tvCurrentBMIValue.setTypeface(mDigitalTypeFace);
        tvCurrentBodyfatValue.setTypeface(mDigitalTypeFace);
        tvCurrentWaterValue.setTypeface(mDigitalTypeFace);
        tvCurrentMuscleValue.setTypeface(mDigitalTypeFace);

        // Clicks on these views, and on the add and share views below, all go to this fragment's
        // onClick.
        layoutWeightPrevious.setOnClickListener(this);
        layoutWeightNext.setOnClickListener(this);
        imgRedirectToTarget.setOnClickListener(this);

        weightWHOValue = (TextView) mOverviewLayout.findViewById(R.id.weightWHOValue);
        txtWeightDate = (TextView) mOverviewLayout.findViewById(R.id.txtWeightDate);
        txtWeightTime = (TextView) mOverviewLayout.findViewById(R.id.txtWeightTime);
        txtWeightHeaderValue = (TextView) mOverviewLayout.findViewById(R.id.txtWeightHeaderValue);
        txtWeightMeasurement = (TextView) mOverviewLayout.findViewById(R.id.txtWeightMeasurement);
        txtBigBubDesc = (TextView) mOverviewLayout.findViewById(R.id.txtBigBubDesc);
        txtDiffToLastMsrValue = (TextView) mOverviewLayout.findViewById(R.id.txtDiffToLastMsrValue);
        txtWeightTargetValue = (TextView) mOverviewLayout.findViewById(R.id.txtWeightTargetValue);
        txtWeightTargetDesc = (TextView) mOverviewLayout.findViewById(R.id.txtWeightTargetDesc);
        txtBodyFatLabel = (TextView) mOverviewLayout.findViewById(R.id.txtBodyFatLabel);
        txtBodyFatValue = (TextView) mOverviewLayout.findViewById(R.id.txtBodyFatValue);
        txtMuscleLabel = (TextView) mOverviewLayout.findViewById(R.id.txtMuscleLabel);
        txtMuscleValue = (TextView) mOverviewLayout.findViewById(R.id.txtMuscleValue);
        txtWaterLabel = (TextView) mOverviewLayout.findViewById(R.id.txtWaterLabel);
        txtWaterValue = (TextView) mOverviewLayout.findViewById(R.id.txtWaterValue);
        txtBMIMeasurement = (TextView) mOverviewLayout.findViewById(R.id.txtBMIMeasurement);
        txtBMIValue = (TextView) mOverviewLayout.findViewById(R.id.txtBMIValue);
        btnAddNewData = (ImageButton) mOverviewLayout.findViewById(R.id.btnAddNewData);
        btnAddNewData.setOnClickListener(this);
        imgShare = (ImageView) mOverviewLayout.findViewById(R.id.imgShare);
        // The share icon and its label are tinted with the weight colour so that they match.
        imgShare.setImageDrawable(com.cydezo.util.Utilities.getShareIconChange(getActivity(), (getResources().getColor(R.color.hfy_weight))));
        txtShare = (TextView) mOverviewLayout.findViewById(R.id.txtShare);
        txtShare.setTextColor(getResources().getColor(R.color.hfy_weight));
        rlShareView = (RelativeLayout) mOverviewLayout.findViewById(R.id.rlShareView);
        lnrShare = (LinearLayout) mOverviewLayout.findViewById(R.id.lnrShare);
        imgShare.setOnClickListener(this);
        txtShare.setOnClickListener(this);

        includeHeader = (LinearLayout) mOverviewLayout.findViewById(R.id.includeHeader);
        handleShareView(false);
        // Placeholder shown until a measurement provides a value.
        weightWHOValue.setText(getResources().getString(R.string.no_values_available));
        weightGraphView = (GraphView) mOverviewLayout.findViewById(R.id.weightGraphView);
        lnrWeightGraphType=(LinearLayout)mOverviewLayout.findViewById(R.id.lnrWeightGraphType);
        lnrGraphMainLayout=(LinearLayout)mOverviewLayout.findViewById(R.id.lnrGraphMainLayout);

        graphDataList=new ArrayList<GraphData>();
    }

    /**
     * Requires mDataHeaderLayout to be inflated. The header views are assigned before
     * updateViewForDataList runs.
     */
    private void initializeDatalistVariables() {

        tvWeightDataListDate = (TextView) mDataHeaderLayout.findViewById(R.id.tvWeightDataListDate);
        tvWeightDataListTime = (TextView) mDataHeaderLayout.findViewById(R.id.tvWeightDataListTime);
        tvWeightDataListWeightUnit = (TextView) mDataHeaderLayout.findViewById(R.id.tvWeightDataListWeightUnit);
        tvWeightDataListBMI = (TextView) mDataHeaderLayout.findViewById(R.id.tvWeightDataListBMI);
        updateViewForDataList();
    }

    /**
     * Requires mOverviewLayout to be inflated.
     */
    private void initializeGraphVariables() {
        // Runs before the adapters are built, since they read mGraphMode and mGraphType.
        initializeGraphArray();

        graphDateClassesForDay=new ArrayList<GraphDateClass>();
        graphDateClassesForWeek=new ArrayList<GraphDateClass>();
        graphDateClassesForMonth=new ArrayList<GraphDateClass>();
        graphDateClassesForYear=new ArrayList<GraphDateClass>();

        graphLayout = (LinearLayout) mOverviewLayout.findViewById(R.id.graphLayout);

        mTabLayout = (TabLayout) mOverviewLayout.findViewById(R.id.slidingTabsWeight);
        mTabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // The position is stored so that a reselect can redraw the same tab.
                currentTab = tab.getPosition();
                selectTab(currentTab);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                // A plain reselect does nothing. A redraw happens only when a record or its date
                // changed since the last draw, and the flags are cleared so it happens once.
                if (isRecordDateUpdated || isRecordUpdatedForGraphAndDatalist) {
                    selectTab(currentTab);
                    isRecordDateUpdated = false;
                    isRecordUpdatedForGraphAndDatalist = false;
                }
            }
        });

        spinnerWeightGraphMode = (Spinner) mOverviewLayout.findViewById(R.id.spinnerWeightGraphMode);
        spinnerWeightGraphType = (Spinner) mOverviewLayout.findViewById(R.id.spinnerWeightGraphType);

        // ArrayAdapter with only a layout id needs that layout's root to be a TextView. The casts
        // in getView and getDropDownView depend on this.
        spinnerGraphModeAdapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_graph_mode_weight, mGraphMode) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View v = super.getView(position, convertView, parent);
                ((TextView) v).setTypeface(robotoCondensedRegular);
                return v;
            }

            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View v = super.getDropDownView(position, convertView, parent);
                ((TextView) v).setTypeface(robotoCondensedRegular);
                return v;
            }
        };
        spinnerGraphTypeAdapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_graph_type_weight, mGraphType) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View v = super.getView(position, convertView, parent);
                ((TextView) v).setTypeface(robotoCondensedRegular);
                return v;
            }

            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View v = super.getDropDownView(position, convertView, parent);
                ((TextView) v).setTypeface(robotoCondensedRegular);
                return v;
            }
        };


        spinnerWeightGraphMode.setAdapter(spinnerGraphModeAdapter);
        spinnerWeightGraphType.setAdapter(spinnerGraphTypeAdapter);

        // Runs before the selection listeners are attached.
        initializeChart();

        spinnerWeightGraphMode.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                // The callback from the initial layout is skipped. The graph-type listener
                // restores the saved mode instead.
                if (!isFirstTime) {
                    // Position to request: 0 → {"Day","Day"}, 1 → {"Day","Week"}, 2 →
                    // {"Day","MONTH"}, 3 → {"MONTH","Year"}. The labels are passed exactly as
                    // written, including the upper-case "MONTH". Any other position re-sends the
                    // previous pair.
                    if (i == 0) {
                        currentGraphType = "Day";
                        currentGraphModeText = "Day";
                        currentGraphMode = 0;
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                isGraphReset = true;
                                currentGraph = "Day";
                                currentGraphMode = -1;
                            }
                        }).start();
                    } else if (i == 1) {
                        currentGraphType = "Day";
                        currentGraphModeText = "Week";
                        currentGraphMode = 1;
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                isGraphReset = true;
                                currentGraph = "Week";
                                currentGraphMode = -1;
                            }
                        }).start();
                    } else if (i == 2) {
                        currentGraphType = "Day";
                        currentGraphModeText = "MONTH";
                        currentGraphMode = 2;
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                isGraphReset = true;
                                currentGraph = "MONTH";
                                currentGraphMode = -1;
                            }
                        }).start();
                    } else if (i == 3) {
                        currentGraphType = "MONTH";
                        currentGraphModeText = "Year";
                        currentGraphMode = 3;
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                isGraphReset = true;
                                currentGraph = "Year";
                                currentGraphMode = 2;
                            }
                        }).start();
                    }
                    // The array holds {graph type, mode text}. For position 3 it is
                    // {"MONTH","Year"}.
                    String currentGraphString[] = {currentGraphType, currentGraphModeText};
                    // THREAD_POOL_EXECUTOR lets this fetch run in parallel instead of queuing
                    // behind other AsyncTasks on the default serial executor.
                    new FetchGraphMeasurementTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[][]{currentGraphString});
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        spinnerWeightGraphType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                if (!isFirstTime) {
                    // Positions 0–3 map to Weight, Bodyfat, Water and Muscle. Any other position
                    // keeps the previous selection.
                    if (i == 0) {
                        currentSelectedGraph = "Weight";
                    } else if (i == 1) {
                        currentSelectedGraph = "Bodyfat";
                    } else if (i == 2) {
                        currentSelectedGraph = "Water";
                    } else if (i == 3) {
                        currentSelectedGraph = "Muscle";
                    }
                    // Set before fillData so the redraw starts from a reset graph rather than
                    // adding to the old one.
                    isGraphReset = true;
                    fillData(currentSelectedGraph);
                } else {
                    // first callback comes from the initial layout: restore the saved graph mode instead
                    spinnerWeightGraphMode.setSelection(graphModeSelection);
                    // Cleared after setSelection. Spinner selection callbacks are delivered after
                    // layout, not inside setSelection, so the mode listener then sees isFirstTime
                    // false and runs its fetch.
                    isFirstTime = false;

                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

}
