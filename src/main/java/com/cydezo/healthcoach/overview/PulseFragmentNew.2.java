package com.cydezo.healthcoach.overview;

import android.content.Context;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.obbetia.connect.healthmanager.core.json.GaugeMultiRange;
import com.gardedex.connect.HealthForYou.R;
import com.dalnenor.bleapi.enums.POMeasurements;
import com.cydezo.healthcoach.widget.CustomGauge;
import com.cydezo.healthcoach.widget.GraphView;
import com.cydezo.util.GraphDateClass;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class PulseFragmentNew extends BaseGraphFragment implements View.OnClickListener {

    private View pulseoxiFragment = null;
    private LinearLayout mOverviewLayout;
    private LinearLayout mDataHeaderLayout;
    private ListView mPulseOxiList;
    private LinearLayout mDataGridHeader;
    private List<PulseOxiItem> mPulseOxiItems;
    private ImageView imgLastConnectedDeviceIndicator;
    private TextView tvLastConnectedDeviceText;
    private TextView tvLastConnectedDeviceTimestamp;
    private RelativeLayout connectionStatusLayoutPulseOxi;

    private List<Integer> mStepsColorList;
    private CustomGauge pulseGauge;
    private List<Integer> steps;
    private TextView tvPulseOxiCurrentDatestamp;
    private TextView tvMeasurementTimestamp;

    private ImageButton btnAddNewData;
    private ImageView imgShare;
    private TextView txtShare;
    private LinearLayout lnrShare;

    private TextView tvSp02;

    private TextView tvCurrentspo2Value;

    private TextView pulsetext;
    private TextView tvPulselbl;

    private TextView tvCurrentMinSpo2Value, tvCurrentMaxSpo2Value, tvCurrentMinSpo2Text, tvCurrentMaxSpo2Text;
    private TextView pulseoxi_range_text;

    private ImageView imgPulseOxiPrevious, imgPulseOxiNext;
    private LinearLayout layoutPulseOxiPrevious, layoutPulseOxiNext;

    private ArrayList<GraphDateClass> graphDateClassesForDay = null;
    private ArrayList<GraphDateClass> graphDateClassesForWeek = null;
    private ArrayList<GraphDateClass> graphDateClassesForMonth = null;
    private ArrayList<GraphDateClass> graphDateClassesForYear = null;

    LinearLayout lnrPulseGraphMainLayout;

    LinearLayout includeHeader;

    private ImageView ivCurrentWHOPercentage, ivCurrentWHOBackground;

    private LinearLayout mLayoutWhite;

    private View mDatalistFooterview;
    private TextView mFooterButton;

    private TextView tvPulseOXiDataListDateForStickyHeader;
    private TextView tvPulseOXiDataListTimeForStickyHeader;
    private TextView tvPulseOxiDataListDurationForStickyHeader;
    private TextView tvPulseOxiDataListspoavgForStickyHeader;
    private TextView tvPulseOxiDataListPulseAvgForStickyHeader;

    private RelativeLayout rlShareView;

    ViewPager viewPagerTab;
    LinearLayout lnrSpPulLabelsLayout;
    List<String> lstPulseDate;
    private String currentGraphModeText;
    private int currentTab;
    private Typeface mDigitalTypeFace;
    private ImageView imgScrollToTop;

    private TextView tvPulseOXiDataListDate;
    private TextView tvPulseOxiDataListDuration;
    private TextView tvPulseOxiDataListspoavg;
    private TextView tvPulseOxiDataListPulseAvg;
    /**
     * Needs mOverviewLayout inflated and mStepsColorList already created. The colors are appended,
     * so a second call doubles the list past the ten gauge steps.
     */
    private void initializeOverviewVariables() {

        // One color per gauge step: each band is followed by a white separator, and the last two
        // entries are green.
        mStepsColorList.add(ContextCompat.getColor(getActivity(), R.color.indicator_pink_bp));
        mStepsColorList.add(ContextCompat.getColor(getActivity(), com.obbetia.connect.healthmanager.core.R.color.white));
        mStepsColorList.add(ContextCompat.getColor(getActivity(), R.color.indicator_orange_bp));
        mStepsColorList.add(ContextCompat.getColor(getActivity(), com.obbetia.connect.healthmanager.core.R.color.white));
        mStepsColorList.add(ContextCompat.getColor(getActivity(), R.color.indicator_yellow_bp));
        mStepsColorList.add(ContextCompat.getColor(getActivity(), com.obbetia.connect.healthmanager.core.R.color.white));
        mStepsColorList.add(ContextCompat.getColor(getActivity(), R.color.indicator_green_bp));
        mStepsColorList.add(ContextCompat.getColor(getActivity(), com.obbetia.connect.healthmanager.core.R.color.white));
        mStepsColorList.add(ContextCompat.getColor(getActivity(), R.color.indicator_green_bp));
        mStepsColorList.add(ContextCompat.getColor(getActivity(), R.color.indicator_green_bp));


        pulseGauge = (CustomGauge) mOverviewLayout.findViewById(R.id.pulseGauge);
        // The gauge spans SpO2 88 to 99 in ten steps. The color, weight and range lists must each
        // hold ten entries in the same order.
        pulseGauge.setStartValue(88.0);
        pulseGauge.setEndValue(99.0);
        pulseGauge.setSteps(10);
        pulseGauge.setIsRoundCorner(true);
        pulseGauge.setStepsColorList(mStepsColorList);
        // The weights sum to the total: 12+1+18+1+17+1+38+1+10+1 = 100. The odd entries are
        // one-unit separators.
        pulseGauge.setTotalWeight(100);

        List<Integer> weight = new ArrayList<>();

        weight.add(12);
        weight.add(1);
        weight.add(18);
        weight.add(1);
        weight.add(17);
        weight.add(1);
        weight.add(38);
        weight.add(1);
        weight.add(10);
        weight.add(1);

        pulseGauge.setWeightList(weight);
        // Starts the needle at the low end of the scale until a measurement is shown.
        pulseGauge.setValue(88.0);

        ArrayList<GaugeMultiRange> gaugeMultiRanges = new ArrayList<>();
        // The ranges pair with the bands: 88–89, 90–91, 92–93, 94–97 and 98–99. The 0–0 entries
        // fill the separator slots.
        gaugeMultiRanges.add(new GaugeMultiRange(88.0, 89.0));
        gaugeMultiRanges.add(new GaugeMultiRange(0.0, 0.0));
        gaugeMultiRanges.add(new GaugeMultiRange(90.0, 91.0));
        gaugeMultiRanges.add(new GaugeMultiRange(0.0, 0.0));
        gaugeMultiRanges.add(new GaugeMultiRange(92.0, 93.0));
        gaugeMultiRanges.add(new GaugeMultiRange(0.0, 0.0));
        gaugeMultiRanges.add(new GaugeMultiRange(94.0, 97.0));
        gaugeMultiRanges.add(new GaugeMultiRange(0.0, 0.0));
        gaugeMultiRanges.add(new GaugeMultiRange(98.0, 99.0));
        gaugeMultiRanges.add(new GaugeMultiRange(0.0, 0.0));
        pulseGauge.setArrGaugeMultiRange(gaugeMultiRanges);

        steps = new ArrayList<>();
        tvPulseOxiCurrentDatestamp = (TextView) mOverviewLayout.findViewById(R.id.tvPulseOxiCurrentDatestamp);
        tvMeasurementTimestamp = (TextView) mOverviewLayout.findViewById(R.id.tvPulseOxiCurrentTimestamp);

        btnAddNewData = (ImageButton) mOverviewLayout.findViewById(R.id.btnAddNewData);
        imgShare = (ImageView) mOverviewLayout.findViewById(R.id.imgShare);
        imgShare.setImageDrawable(com.cydezo.util.Utilities.getShareIconChange(getActivity(), getResources().getColor(R.color.hfy_pulse)));
        txtShare = (TextView) mOverviewLayout.findViewById(R.id.txtShare);
        txtShare.setTextColor(getResources().getColor(R.color.hfy_pulse));
        rlShareView = (RelativeLayout) mOverviewLayout.findViewById(R.id.rlShareView);
        lnrShare = (LinearLayout) mOverviewLayout.findViewById(R.id.lnrShare);

        imgShare.setOnClickListener(this);
        txtShare.setOnClickListener(this);

        includeHeader = (LinearLayout) mOverviewLayout.findViewById(R.id.includeHeader);

        // Runs only after the share views and includeHeader are looked up above.
        handleShareView(false);

        tvSp02 = (TextView) mOverviewLayout.findViewById(R.id.tvSp02);
        tvCurrentspo2Value = (TextView) mOverviewLayout.findViewById(R.id.tvCurrentspo2Value);

        pulsetext = (TextView) mOverviewLayout.findViewById(R.id.pulsetext);
        tvPulselbl = (TextView) mOverviewLayout.findViewById(R.id.lblBigBubbleHeaderValue);
        tvCurrentMinSpo2Value = (TextView) mOverviewLayout.findViewById(R.id.tvCurrentMinSpo2Value);
        tvCurrentMaxSpo2Value = (TextView) mOverviewLayout.findViewById(R.id.tvCurrentMaxSpo2Value);

        tvCurrentMinSpo2Text = (TextView) mOverviewLayout.findViewById(R.id.tvCurrentMinSpo2Text);
        tvCurrentMaxSpo2Text = (TextView) mOverviewLayout.findViewById(R.id.tvCurrentMaxSpo2Text);

        pulseoxi_range_text = (TextView) mOverviewLayout.findViewById(R.id.pulseoxi_range_text);

        imgPulseOxiPrevious = (ImageView) mOverviewLayout.findViewById(R.id.imgPulsePrevious);
        imgPulseOxiNext = (ImageView) mOverviewLayout.findViewById(R.id.imgPulseNext);

        layoutPulseOxiPrevious = (LinearLayout) mOverviewLayout.findViewById(R.id.layoutPulseOxiPrevious);
        layoutPulseOxiNext = (LinearLayout) mOverviewLayout.findViewById(R.id.layoutPulseOxiNext);

        lnrSpPulLabelsLayout = (LinearLayout) mOverviewLayout.findViewById(R.id.lnrSpPulLabelsLayout);

        lnrPulseGraphMainLayout = (LinearLayout) mOverviewLayout.findViewById(R.id.lnrPulseGraphMainLayout);

        ivCurrentWHOPercentage = (ImageView) mOverviewLayout.findViewById(R.id.ivCurrentWHOPercent);
        ivCurrentWHOBackground = (ImageView) mOverviewLayout.findViewById(R.id.ivCurrentWHOBackground);

        tvCurrentMaxSpo2Value.setTypeface(mDigitalTypeFace);
        tvCurrentMinSpo2Value.setTypeface(mDigitalTypeFace);

        btnAddNewData.setOnClickListener(this);
        layoutPulseOxiPrevious.setOnClickListener(this);
        layoutPulseOxiNext.setOnClickListener(this);

        lstPulseDate = new ArrayList<>();
        viewPagerTab = (ViewPager) mOverviewLayout.findViewById(R.id.viewpagertabs);
        //Show Range Labels
        pulseOxiRangeLabels(0);
        graphView = (GraphView) mOverviewLayout.findViewById(R.id.graphView);
        graphJsonDataList = new ArrayList<>();
    }

    private void initializeConnectionStatusVariables() {
        // Views are looked up in pulseoxiFragment, which must be inflated first.
        connectionStatusLayoutPulseOxi = (RelativeLayout) pulseoxiFragment.findViewById(R.id.connectionStatusLayoutPulseOxi);
        tvLastConnectedDeviceText = (TextView) pulseoxiFragment.findViewById(R.id.tvLastConnectedDeviceText);
        tvLastConnectedDeviceTimestamp = (TextView) pulseoxiFragment.findViewById(R.id.tvLastConnectedDeviceTimeStamp);
        imgLastConnectedDeviceIndicator = (ImageView) pulseoxiFragment.findViewById(R.id.imgConnectionIndicatorDevice);

        mDataGridHeader = (LinearLayout) pulseoxiFragment.findViewById(R.id.dataGridHeader);
        imgScrollToTop = (ImageView) pulseoxiFragment.findViewById(R.id.img_scroll_to_top);

        // mDataGridHeader must be assigned before this call, because the sticky fields are looked
        // up inside it.
        initializeStickyDataListVariable();

        // The sticky header and the scroll-to-top button start hidden.
        mDataGridHeader.setVisibility(View.GONE);
        imgScrollToTop.setVisibility(View.GONE);
        imgScrollToTop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Jumps back to the first row of the list.
                mPulseOxiList.setSelection(0);
            }
        });
    }

    private void initializeStickyDataListVariable() {
        // Uses the same ids as the data list header, so the sticky copy shows the same columns.
        tvPulseOXiDataListDateForStickyHeader = (TextView) mDataGridHeader.findViewById(R.id.tvPulseOxiDataListDate);
        tvPulseOXiDataListTimeForStickyHeader = (TextView) mDataGridHeader.findViewById(R.id.tvPulseOxiDataListTime);
        tvPulseOxiDataListDurationForStickyHeader = (TextView) mDataGridHeader.findViewById(R.id.tvPulseOxiDataListPulseValue);
        tvPulseOxiDataListspoavgForStickyHeader = (TextView)mDataGridHeader.findViewById(R.id.tvPulseOxiDataListspoavg);
        tvPulseOxiDataListPulseAvgForStickyHeader = (TextView)mDataGridHeader.findViewById(R.id.tvPulseOxiDataListPulseAvg);
        updateViewForStickyHeader();
    }
    private void initializeDatalistVariables() {
        tvPulseOXiDataListDate = (TextView) mDataHeaderLayout.findViewById(R.id.tvPulseOxiDataListDate);
        tvPulseOxiDataListDuration = (TextView) mDataHeaderLayout.findViewById(R.id.tvPulseOxiDataListPulseValue);
        tvPulseOxiDataListspoavg = (TextView)mDataHeaderLayout.findViewById(R.id.tvPulseOxiDataListspoavg);
        tvPulseOxiDataListPulseAvg = (TextView)mDataHeaderLayout.findViewById(R.id.tvPulseOxiDataListPulseAvg);
updateViewForDataList();
    }
    private void initializeDataListingVariables() {
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing the list as parent with attachToRoot false gives the footer the list's layout
        // params without attaching it.
        mDatalistFooterview = inflater.inflate(R.layout.footer_layout, mPulseOxiList, false);
        mFooterButton = (TextView) mDatalistFooterview.findViewById(R.id.tvFooterView);

        mLayoutWhite = (LinearLayout) mDatalistFooterview.findViewById(R.id.layoutWhite);

        mDatalistFooterview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // More than two items means at least one measurement row exists beyond the
                // overview and header, so there is a last entry to page from.
                if (mPulseOxiItems.size() > 2) {
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
                    GraphDateClass graphDateClass = new GraphDateClass();

                    // Load the entries older than the last one shown, one second before it
                    final Calendar c = Calendar.getInstance();

                    try {
                        // The last item holds the oldest shown measurement, so its start time
                        // bounds the next page.
                        c.setTime(sdf.parse(mPulseOxiItems.get(mPulseOxiItems.size() - 1).measurement.getStartTime()));
                        // Ending one second earlier keeps the last shown entry out of the next
                        // page. Calendar is lenient, so 10:15:00 rolls back to 10:14:59. If
                        // parsing fails, c stays at the current time and the end date becomes now.
                        c.set(Calendar.SECOND, c.get(Calendar.SECOND) - 1);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                    graphDateClass.setEndDate(sdf.format(c.getTime()));
                    // These strings must match currentGraphModeText exactly, including the
                    // upper-case "MONTH". If no mode matches, no start date is set here.
                    // currentTab indexes the date ranges of the current mode, so it must be within
                    // that list.
                    if (currentGraphModeText.equals("Day")) {
                        graphDateClass.setStartDate(graphDateClassesForDay.get(currentTab).getStartDate());
                    } else if (currentGraphModeText.equals("Week")) {
                        graphDateClass.setStartDate(graphDateClassesForWeek.get(currentTab).getStartDate());
                    } else if (currentGraphModeText.equals("MONTH")) {
                        graphDateClass.setStartDate(graphDateClassesForMonth.get(currentTab).getStartDate());
                    } else if (currentGraphModeText.equals("Year")) {
                        graphDateClass.setStartDate(graphDateClassesForYear.get(currentTab).getStartDate());
                    }
                    // The fetch only starts when both dates are non-null and non-empty.
                    if (graphDateClass.getStartDate() != null && graphDateClass.getEndDate() != null) {
                        if (!graphDateClass.getStartDate().equals("") && !graphDateClass.getEndDate().equals("")) {

                            // THREAD_POOL_EXECUTOR lets this fetch run alongside other AsyncTasks
                            // instead of queueing behind them on the serial executor.
                            new FetchPulseOxiMeasurementTaskForDatalistByDate().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, graphDateClass);

                        }
                    }

                }
            }
        });
    }

    /**
     * Row model for the list. viewType tells the OVERVIEW block and the LIST_HEADER apart from the
     * LIST rows. NUMBER_OF_VIEWS must stay equal to the number of these types. DEFAULT_SIZE is the
     * two fixed entries ahead of any measurement.
     */
    private class PulseOxiItem implements Comparable<PulseOxiItem> {
        public static final int OVERVIEW = 0;
        public static final int LIST_HEADER = 1;
        public static final int LIST = 2;
        public static final int NUMBER_OF_VIEWS = 3;
        public static final int DEFAULT_SIZE = 2;

        public POMeasurements measurement;
        public int viewType;

        public PulseOxiItem(POMeasurements measurement, int viewType) {
            this.measurement = measurement;
            this.viewType = viewType;
        }

        @Override
        public int compareTo(PulseOxiItem another) {
            if (another.viewType == LIST) {
                // Each value is divided by 1000 before subtracting, so values in the same second
                // compare as equal.
                return (int) ((another.measurement.getDiffFromStartDate() / 1000) - (measurement.getDiffFromStartDate() / 1000));
            } else {
                return 1;
            }
        }
    }
}
