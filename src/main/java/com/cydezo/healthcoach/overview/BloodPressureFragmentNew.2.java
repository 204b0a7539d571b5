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
import androidx.fragment.app.Fragment;

import com.obbetia.connect.healthmanager.core.json.BPMeasurements;
import com.gardedex.connect.HealthForYou.R;
import com.cydezo.healthcoach.widget.CustomGauge;
import com.cydezo.healthcoach.widget.GraphView;
import com.cydezo.healthcoach.widget.models.GraphData;
import com.cydezo.util.GraphDateClass;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class BloodPressureFragmentNew extends Fragment implements View.OnClickListener{

    private View bloodpressureFragment = null;
    private CustomGauge bloodPressureGauge;
    private TextView tvMeasurementTimestamp;
    private TextView tvSys, tvDate, tvHour, tvPuls, tvOptimaler, tvDia, tvmmhg, tvCurrentBPSysValue, tvCurrentBPDiaValue, tvCurrentWHOValue, tvCurrentPulseValue, tvCurrentPulseText;

    private TextView tvLastConnectedDeviceText;
    private TextView tvLastConnectedDeviceTimestamp;
    private ImageView imgLastConnectedDeviceIndicator;
    private RelativeLayout connectionStatusLayoutBloodpressure;
    private Typeface mRobotoCondensedBoldTypeFace;
    private Typeface mRobotoCondensedRegularTypeFace;
    private ListView mBloodPressureList;
    private LinearLayout mDataGridHeader;

    private LinearLayout mDataHeaderLayout;
    private TextView mFooterButton;

    private TextView tvBloodPressureDataListDate;
    private TextView tvBloodPressureNewDataListDate;
    private TextView tvBloodPressureDataListTime;
    private TextView tvBloodPressureDataListSys;
    private TextView tvBloodPressureDataListDia;
    private TextView tvBloodPressureDataListPulse;

    private TextView tvBloodPressureDataListDateForStickyHeader;
    private TextView tvBloodPressureNewDataListDateForStickyHeader;
    private TextView tvBloodPressureDataListTimeForStickyHeader;
    private TextView tvBloodPressureDataListSysForStickyHeader;
    private TextView tvBloodPressureDataListDiaForStickyHeader;
    private TextView tvBloodPressureDataListPulseForStickyHeader;

    private ImageButton addRecord;
    private RelativeLayout linMeasurmentDateLay;
    private LinearLayout mOverviewLayout;
    private LinearLayout mLayoutWhite;
    private View mDatalistFooterview;
    private List<Integer> mBPColorList = new ArrayList<Integer>();
    private int currentTab;
    private String currentGraphModeText;
    private LinearLayout layoutBloodPressurePrevious;
    private LinearLayout layoutBloodPressureNext;
    LinearLayout lnrGraphSysPulLabel;
    LinearLayout lnrBPGraphMainLayout;

    private LinearLayout lnrShare;
    private RelativeLayout rlShareView;
    LinearLayout includeHeader;
    private ImageView imgShare;
    private TextView txtShare;
    
    private ArrayList<GraphDateClass> graphDateClassesForDay = null;
    private ArrayList<GraphDateClass> graphDateClassesForWeek = null;
    private ArrayList<GraphDateClass> graphDateClassesForMonth = null;
    private ArrayList<GraphDateClass> graphDateClassesForYear = null;

    private ImageView imgScrollToTop;

    private ImageView imgLeftArrow, imgRightArrow;
    private ImageView imgBloodPressurePrevious, imgBloodPressureNext;
    private ImageView ivCurrentWHOPercentage, ivCurrentWHOBackground;

    GraphView bloodPressureGraphView;
    ArrayList<GraphData> arrGraphData;

    /**
     * Holds overview, list header and measurement row items together, as told apart by viewType.
     */
    private List<BloodPressureItem> mBloodPressureItems;

    private class BloodPressureItem implements Comparable<BloodPressureItem> {

        /**
         * Three view types, numbered 0 to 2 below. A ListView adapter needs each type to be below
         * its view type count.
         */
        public final static int NUMBER_OF_VIEWS = 3;
        public final static int DEFAULT_SIZE = 2;

        public final static int OVERVIEW = 0;
        public final static int LIST_HEADER = 1;
        public final static int LIST = 2;

        public int viewType;
        public BPMeasurements measurement;

        public BloodPressureItem(BPMeasurements measurement, int viewType) {
            this.measurement = measurement;
            this.viewType = viewType;
        }

        /**
         * Sorts only against LIST items, newest first: the later timestamp yields a negative
         * result and goes ahead. Timestamps are in milliseconds and are cut to whole seconds
         * before subtracting, so two rows within the same second compare as equal. The int cast
         * holds differences up to 2^31 seconds, about 68 years. When the other item is not a LIST
         * item this one always reports itself as greater.
         */
        @Override
        public int compareTo(BloodPressureItem another) {
            if (another.viewType == LIST) {
                return (int) (another.measurement.getMeasurementTimeStamp() / 1000 - measurement.getMeasurementTimeStamp() / 1000);
            }
            return 1;
        }
    }

    private void initializeOverviewVariables() {
        // init color list
        mBPColorList.add(ContextCompat.getColor(getActivity(),R.color.indicator_green_bp));
        // Twelve colors, one per gauge step. Colored bands alternate with white gaps, and the last
        // band is pink twice with no white gap after it. Entries are appended to a field, so the
        // list holds exactly twelve only if this method runs once per instance.
        mBPColorList.add(ContextCompat.getColor(getActivity(),com.obbetia.connect.healthmanager.core.R.color.white));
        mBPColorList.add(ContextCompat.getColor(getActivity(),R.color.indicator_green_bp));
        mBPColorList.add(ContextCompat.getColor(getActivity(),com.obbetia.connect.healthmanager.core.R.color.white));
        mBPColorList.add(ContextCompat.getColor(getActivity(),R.color.indicator_green_bp));
        mBPColorList.add(ContextCompat.getColor(getActivity(),com.obbetia.connect.healthmanager.core.R.color.white));
        mBPColorList.add(ContextCompat.getColor(getActivity(),R.color.indicator_yellow_bp));
        mBPColorList.add(ContextCompat.getColor(getActivity(),com.obbetia.connect.healthmanager.core.R.color.white));
        mBPColorList.add(ContextCompat.getColor(getActivity(),R.color.indicator_orange_bp));
        mBPColorList.add(ContextCompat.getColor(getActivity(),com.obbetia.connect.healthmanager.core.R.color.white));
        mBPColorList.add(ContextCompat.getColor(getActivity(),R.color.indicator_pink_bp));
        mBPColorList.add(ContextCompat.getColor(getActivity(),R.color.indicator_pink_bp));

        bloodPressureGauge = (CustomGauge) mOverviewLayout.findViewById(R.id.bloodpressuregauge);
        // The gauge spans 30 to 280, and setValue(30) below places the needle at the start.
        bloodPressureGauge.setStartValue(30);
        bloodPressureGauge.setEndValue(280);

        bloodPressureGauge.setSteps(12);
        bloodPressureGauge.setIsRoundCorner(true);
        bloodPressureGauge.setStepsColorList(mBPColorList);
        // The weights below add up to this total: 11+1+18+1+18+1+18+1+18+1+11+1 = 100. Their count
        // of twelve matches setSteps(12) and the color list, so change all three together.
        bloodPressureGauge.setTotalWeight(100);
        List<Integer> weightList = new ArrayList<Integer>();
        weightList.add(11);
        weightList.add(1);
        weightList.add(18);
        weightList.add(1);
        weightList.add(18);
        weightList.add(1);
        weightList.add(18);
        weightList.add(1);
        weightList.add(18);
        weightList.add(1);
        weightList.add(11);
        weightList.add(1);
        bloodPressureGauge.setWeightList(weightList);
        bloodPressureGauge.setValue(30);

        tvMeasurementTimestamp = (TextView) mOverviewLayout.findViewById(R.id.tvBPCurrentTimestamp);

        addRecord = (ImageButton) mOverviewLayout.findViewById(R.id.btnAddNewData);

        imgShare = (ImageView) mOverviewLayout.findViewById(R.id.imgShare);
        imgShare.setImageDrawable(com.cydezo.util.Utilities.getShareIconChange(getActivity(), getResources().getColor(R.color.hfy_bloodpressure)));

        txtShare = (TextView) mOverviewLayout.findViewById(R.id.txtShare);
        txtShare.setTextColor(getResources().getColor(R.color.hfy_bloodpressure));

        rlShareView = (RelativeLayout) mOverviewLayout.findViewById(R.id.rlShareView);

        lnrShare = (LinearLayout) mOverviewLayout.findViewById(R.id.lnrShare);

        imgShare.setOnClickListener(this);

        txtShare.setOnClickListener(this);

        includeHeader = (LinearLayout) mOverviewLayout.findViewById(R.id.includeHeader);

        handleShareView(false);

        tvSys = (TextView) mOverviewLayout.findViewById(R.id.tvSys);
        tvDate = (TextView) mOverviewLayout.findViewById(R.id.bpdate);
        tvHour = (TextView) mOverviewLayout.findViewById(R.id.bpHour);
        tvPuls = (TextView) mOverviewLayout.findViewById(R.id.pulseBPS);
        tvOptimaler = (TextView) mOverviewLayout.findViewById(R.id.kgContent1);
        tvmmhg = (TextView) mOverviewLayout.findViewById(R.id.mmHGBPs);
        tvCurrentBPSysValue = (TextView) mOverviewLayout.findViewById(R.id.tvCurrentBPSysValue);
        linMeasurmentDateLay = (RelativeLayout) mOverviewLayout.findViewById(R.id.linMeasurmentDateLay);
        tvDia = (TextView) mOverviewLayout.findViewById(R.id.tvDia);
        tvCurrentBPDiaValue = (TextView) mOverviewLayout.findViewById(R.id.tvCurrentBPDiaValue);
        tvCurrentWHOValue = (TextView) mOverviewLayout.findViewById(R.id.tvCurrentWHOValue);
        tvCurrentPulseValue = (TextView) mOverviewLayout.findViewById(R.id.tvCurrentPulseValue);
        tvCurrentPulseText = (TextView) mOverviewLayout.findViewById(R.id.tvCurrentPulseText);
        imgLeftArrow = (ImageView) mOverviewLayout.findViewById(R.id.imgLeftArrow);

        imgLeftArrow.setOnClickListener(this);

        imgRightArrow = (ImageView) mOverviewLayout.findViewById(R.id.imgRightArrow);

        imgRightArrow.setOnClickListener(this);

        imgBloodPressurePrevious = (ImageView) mOverviewLayout.findViewById(R.id.imgBloodPressurePrevious);
        imgBloodPressureNext = (ImageView) mOverviewLayout.findViewById(R.id.imgBloodPressureNext);
        layoutBloodPressurePrevious = (LinearLayout) mOverviewLayout.findViewById(R.id.layoutBloodPressurePrevious);
        layoutBloodPressureNext = (LinearLayout) mOverviewLayout.findViewById(R.id.layoutBloodPressureNext);
        ivCurrentWHOPercentage = (ImageView) mOverviewLayout.findViewById(R.id.ivCurrentWHOPercent);
        ivCurrentWHOBackground = (ImageView) mOverviewLayout.findViewById(R.id.ivCurrentWHOBackground);
        bloodPressureGraphView = (GraphView) mOverviewLayout.findViewById(R.id.bloodPressureGraphView);
        lnrGraphSysPulLabel = (LinearLayout) mOverviewLayout.findViewById(R.id.lnrGraphSysPulLabel);
        lnrBPGraphMainLayout = (LinearLayout) mOverviewLayout.findViewById(R.id.lnrBPGraphMainLayout);

        // The typeface fields are only read here, so they must be loaded before this method runs
        // for the fonts to apply.
        tvCurrentBPSysValue.setTypeface(mRobotoCondensedBoldTypeFace);
        tvCurrentBPDiaValue.setTypeface(mRobotoCondensedBoldTypeFace);
        tvCurrentPulseValue.setTypeface(mRobotoCondensedRegularTypeFace);
        tvCurrentWHOValue.setTypeface(mRobotoCondensedRegularTypeFace);
        tvSys.setTypeface(mRobotoCondensedRegularTypeFace);
        tvDate.setTypeface(mRobotoCondensedRegularTypeFace);
        tvHour.setTypeface(mRobotoCondensedRegularTypeFace);
        tvDia.setTypeface(mRobotoCondensedRegularTypeFace);
        tvmmhg.setTypeface(mRobotoCondensedRegularTypeFace);
        tvOptimaler.setTypeface(mRobotoCondensedRegularTypeFace);
        tvPuls.setTypeface(mRobotoCondensedRegularTypeFace);
        tvCurrentPulseText.setTypeface(mRobotoCondensedRegularTypeFace);

        addRecord.setOnClickListener(this);

        layoutBloodPressurePrevious.setOnClickListener(this);

        layoutBloodPressureNext.setOnClickListener(this);

        // Works from whatever text the value views hold at this point, before any measurement is
        // shown.
        bpMessage(tvCurrentBPSysValue.getText().toString(), tvCurrentBPDiaValue.getText().toString());

        arrGraphData = new ArrayList<GraphData>();

    }

    private void initializeConnectionStatusVariables() {
        // mDataGridHeader must be found before initializeStickyDataListVariable runs, because that
        // method searches inside it.
        connectionStatusLayoutBloodpressure = (RelativeLayout) bloodpressureFragment.findViewById(R.id.connectionStatusLayoutBloodpressure);
        tvLastConnectedDeviceText = (TextView) bloodpressureFragment.findViewById(R.id.tvLastConnectedDeviceText);
        tvLastConnectedDeviceTimestamp = (TextView) bloodpressureFragment.findViewById(R.id.tvLastConnectedDeviceTimeStamp);
        imgLastConnectedDeviceIndicator = (ImageView) bloodpressureFragment.findViewById(R.id.imgConnectionIndicatorDevice);
        mDataGridHeader = (LinearLayout) bloodpressureFragment.findViewById(R.id.dataGridHeader);
        imgScrollToTop = (ImageView) bloodpressureFragment.findViewById(R.id.img_scroll_to_top);

        initializeStickyDataListVariable();

        // The sticky header and the scroll-to-top button both start hidden.
        mDataGridHeader.setVisibility(View.GONE);
        imgScrollToTop.setVisibility(View.GONE);
        imgScrollToTop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mBloodPressureList.setSelection(0);
            }
        });
    }

    private void initializeStickyDataListVariable() {
        // The sticky header and the in-list header use the same view ids. Each lookup is therefore
        // scoped to its own parent layout.
        tvBloodPressureDataListDateForStickyHeader = (TextView) mDataGridHeader
                .findViewById(R.id.tvBloodPressureDataListDate);
        tvBloodPressureNewDataListDateForStickyHeader = (TextView) mDataGridHeader
                .findViewById(R.id.tvBloodPressureNewDataListDate);
        tvBloodPressureDataListTimeForStickyHeader = (TextView) mDataGridHeader
                .findViewById(R.id.tvBloodPressureDataListTime);
        tvBloodPressureDataListSysForStickyHeader = (TextView) mDataGridHeader
                .findViewById(R.id.tvBloodPressureDataListSys);
        tvBloodPressureDataListDiaForStickyHeader = (TextView) mDataGridHeader
                .findViewById(R.id.tvBloodPressureDataListDia);
        tvBloodPressureDataListPulseForStickyHeader = (TextView) mDataGridHeader
                .findViewById(R.id.tvBloodPressureDataListPulse);

        updateViewForStickyHeader();
    }

    private void initializeDatalistVariables() {
        tvBloodPressureDataListDate = (TextView) mDataHeaderLayout.findViewById(R.id.tvBloodPressureDataListDate);
        tvBloodPressureNewDataListDate = (TextView) mDataHeaderLayout.findViewById(R.id.tvBloodPressureNewDataListDate);
        tvBloodPressureDataListTime = (TextView) mDataHeaderLayout.findViewById(R.id.tvBloodPressureDataListTime);
        tvBloodPressureDataListSys = (TextView) mDataHeaderLayout.findViewById(R.id.tvBloodPressureDataListSys);
        tvBloodPressureDataListDia = (TextView) mDataHeaderLayout.findViewById(R.id.tvBloodPressureDataListDia);
        tvBloodPressureDataListPulse = (TextView) mDataHeaderLayout
                .findViewById(R.id.tvBloodPressureDataListPulse);

        updateViewForDataList();
    }

    private void initializeDataListingVariables() {
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing the list as parent with attachToRoot false gives the footer the list's layout
        // params without adding it to the list.
        mDatalistFooterview = inflater.inflate(R.layout.footer_layout, mBloodPressureList, false);
        mFooterButton = (TextView) mDatalistFooterview.findViewById(R.id.tvFooterView);
        mLayoutWhite = (LinearLayout) mDatalistFooterview.findViewById(R.id.layoutWhite);

        mDatalistFooterview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Two is BloodPressureItem.DEFAULT_SIZE. The last item's time is read only when
                // the list holds more than that.
                if (mBloodPressureItems.size() > 2) {
                    // The single "s" parses one or two digits, but formats seconds below ten
                    // without padding, such as 10:15:6.
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:s", Locale.ENGLISH);
                    GraphDateClass graphDateClass = new GraphDateClass();
                    Calendar calSecod = Calendar.getInstance();

                    // load entries older than the last one shown
                    try {
                        // The new end bound is one second before the oldest loaded row. This keeps
                        // that row out of the next page. For example, 10:15:07 becomes 10:15:06,
                        // and 10:15:00 rolls back to 10:14:59 because Calendar is lenient. If
                        // parsing fails, calSecod keeps the current time, so the end bound becomes
                        // now.
                        calSecod.setTime(simpleDateFormat.parse((mBloodPressureItems.get(mBloodPressureItems.size() - 1)).measurement.getMeasurementTime()));
                        calSecod.set(Calendar.SECOND, calSecod.get(Calendar.SECOND) - 1);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                    graphDateClass.setEndDate(simpleDateFormat.format(calSecod.getTime()));

                    // These string matches are case-sensitive, and month mode is matched as
                    // "MONTH". currentTab indexes the list for the active mode. If no mode
                    // matches, no start date is set.
                    if (currentGraphModeText.equals("Day"))
                        graphDateClass.setStartDate(graphDateClassesForDay.get(currentTab).getStartDate());
                    else if (currentGraphModeText.equals("Week"))
                        graphDateClass.setStartDate(graphDateClassesForWeek.get(currentTab).getStartDate());
                    else if (currentGraphModeText.equals("MONTH"))
                        graphDateClass.setStartDate(graphDateClassesForMonth.get(currentTab).getStartDate());
                    else if (currentGraphModeText.equals("Year"))
                        graphDateClass.setStartDate(graphDateClassesForYear.get(currentTab).getStartDate());

                    // The fetch runs only when both bounds are present and non-empty.
                    if (graphDateClass.getStartDate() != null && graphDateClass.getEndDate() != null && !graphDateClass.getStartDate().equals("") && !graphDateClass.getEndDate().equals("")) {
                        // THREAD_POOL_EXECUTOR lets this load run alongside other AsyncTasks
                        // rather than queue behind them on the serial default.
                        new FetchBloodPressureMeasurementTaskForDatalistByDate()
                                .executeOnExecutor(
                                        AsyncTask.THREAD_POOL_EXECUTOR,
                                        graphDateClass);
                    }
                }
            }
        });
    }

}
