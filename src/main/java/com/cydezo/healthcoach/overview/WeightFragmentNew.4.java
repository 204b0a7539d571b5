package com.cydezo.healthcoach.overview;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import com.obbetia.connect.healthmanager.core.json.ScaleMeasurement;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.data.datahelper.GewichtDataHelper;
import com.gardedex.connect.HealthForYou.R;
import com.gardedex.connect.HealthForYou.logger.Logger;
import com.gardedex.connect.HealthForYou.logger.LoggerFactory;
import com.cydezo.util.GraphDateClass;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class WeightFragmentNew extends Fragment implements
        View.OnClickListener {
    private static final String TAG;

    private View mDatalistFooterview;
    private ListView mScaleList;
    private TextView mFooterButton;
    private LinearLayout mLayoutWhite;
    private LinearLayout mDataGridHeader;
    private List<WeightItem> mWeightItems;
    private TextView tvWeightDataListDateForStickyHeader;
    private TextView tvWeightDataListWeightUnitForStickyHeader;
    private TextView tvWeightDataListBMIForStickyHeader;
    private ImageView imgScrollToTop;
    private String[] mGraphType;
    private String[] mGraphMode;

    private View weightFragment;
    private TextView tvLastConnectedDeviceText;
    private TextView tvLastConnectedDeviceTimestamp;
    private ImageView imgConnectionIndicatorDevice;
    private RelativeLayout connectionStatusLayoutWeight;
    private GewichtDataHelper mWeightDataHelper;

    private int currentTab;

    private String currentGraphModeText;

    private ArrayList<GraphDateClass> graphDateClassesForDay, graphDateClassesForWeek, graphDateClassesForMonth, graphDateClassesForYear;


    /**
     * Both arrays must already hold at least four entries. If METRIC_FORMAT is neither METRIC nor
     * IMPERIAL, mGraphType[0] keeps its earlier value.
     */
    private void initializeGraphArray() {
        mGraphMode[0] = getResources().getString(com.obbetia.connect.healthmanager.core.R.string.GlucoseGraph_Sgmt_Day);
        mGraphMode[1] = getResources().getString(com.obbetia.connect.healthmanager.core.R.string.GlucoseGraph_Sgmt_Week);
        mGraphMode[2] = getResources().getString(com.obbetia.connect.healthmanager.core.R.string.GlucoseGraph_Sgmt_Month);
        mGraphMode[3] = getResources().getString(com.obbetia.connect.healthmanager.core.R.string.GlucoseGraph_Sgmt_Year);
        if (Constants.METRIC_FORMAT.equals(Constants.METRIC))
            mGraphType[0] = getResources().getString(com.obbetia.connect.healthmanager.core.R.string.graph_weight_kg);
        else if (Constants.METRIC_FORMAT.equals(Constants.IMPERIAL))
            mGraphType[0] = getResources().getString(com.obbetia.connect.healthmanager.core.R.string.graph_weight_lb);
        mGraphType[1] = getResources().getString(com.obbetia.connect.healthmanager.core.R.string.BodyfatGraph_YAxis_Title);
        mGraphType[2] = getResources().getString(com.obbetia.connect.healthmanager.core.R.string.WaterGraph_YAxis_Title);
        mGraphType[3] = getResources().getString(com.obbetia.connect.healthmanager.core.R.string.MuscleGraph_YAxis_Title);
    }


    private final Logger log = LoggerFactory
            .getLogger(WeightFragmentNew.class);


    /**
     * The goal value is set before the chart is loaded.
     */
    private void initializeChart() {
        setGoalValue();
        loadChart();
    }


    private void initializeDataListingVariables() {
        // Inflated against mScaleList for its layout params but not attached to it.
        mDatalistFooterview = ((LayoutInflater) getActivity().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE)).inflate(
                R.layout.footer_layout, mScaleList, false);
        mFooterButton = (TextView) mDatalistFooterview
                .findViewById(R.id.tvFooterView);
        mLayoutWhite = (LinearLayout) mDatalistFooterview
                .findViewById(R.id.layoutWhite);

        mDatalistFooterview.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Paging is offered only with more than two items in the list.
                if (mWeightItems.size() > 2) {
                    SimpleDateFormat sd = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
                    GraphDateClass tempGraphDateClassObj = new GraphDateClass();

                    Calendar c = Calendar.getInstance();
                    try {
                        // The oldest shown measurement is the last item. If parsing fails, c keeps
                        // the current time.
                        c.setTime(sd.parse(mWeightItems.get(mWeightItems.size() - 1).measurement.getMeasurementTime()));
                        // One second before the oldest listed measurement becomes the end of the
                        // next page, so that measurement is not fetched again. The lenient
                        // Calendar rolls 12:00:00 back to 11:59:59.
                        c.set(Calendar.SECOND, (c.get(Calendar.SECOND) - 1));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                    tempGraphDateClassObj.setEndDate(sd.format(c.getTime()));
                    // If no mode text matches, the start date stays unset and the fetch below is
                    // skipped.
                    if (currentGraphModeText.equals("Day")) {
                        tempGraphDateClassObj.setStartDate(graphDateClassesForDay.get(currentTab).getStartDate());
                    } else if (currentGraphModeText.equals("Week")) {
                        tempGraphDateClassObj.setStartDate(graphDateClassesForWeek.get(currentTab).getStartDate());
                    } else if (currentGraphModeText.equals("MONTH")) {
                        tempGraphDateClassObj.setStartDate(graphDateClassesForMonth.get(currentTab).getStartDate());
                    } else if (currentGraphModeText.equals("Year")) {
                        tempGraphDateClassObj.setStartDate(graphDateClassesForYear.get(currentTab).getStartDate());
                    }

                    // The fetch starts only when both dates are present and non-empty.
                    if (tempGraphDateClassObj.getStartDate() != null && tempGraphDateClassObj.getEndDate() != null
                            && !tempGraphDateClassObj.getStartDate().equals("") && !tempGraphDateClassObj.getEndDate().equals(""))
                        new FetchWeightMeasurementTaskForDatalistByDate().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, tempGraphDateClassObj);

                }
            }
        });

    }

    /**
     * weightFragment must already be inflated before this runs.
     */
    private void initializeConnectionStatusVariables() {
        connectionStatusLayoutWeight = (RelativeLayout) weightFragment.findViewById(R.id.connectionStatusLayoutWeight);
        tvLastConnectedDeviceText = (TextView) weightFragment
                .findViewById(R.id.tvLastConnectedDeviceText);
        tvLastConnectedDeviceTimestamp = (TextView) weightFragment
                .findViewById(R.id.tvLastConnectedDeviceTimeStamp);
        imgConnectionIndicatorDevice = (ImageView) weightFragment
                .findViewById(R.id.imgConnectionIndicatorDevice);

        mDataGridHeader = (LinearLayout) weightFragment.findViewById(R.id.dataGridHeader);
        imgScrollToTop = (ImageView) weightFragment.findViewById(R.id.img_scroll_to_top);

        // Must come after mDataGridHeader is found, because the sticky header views are looked up
        // inside it.
        initializeStickyDataListVariable();
        mDataGridHeader.setVisibility(View.GONE);
        imgScrollToTop.setVisibility(View.GONE);
        imgScrollToTop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Jumps straight to the first row.
                mScaleList.setSelection(0);
            }
        });

    }

    /**
     * The three header TextViews are assigned before updateViewForStickyHeader uses them.
     */
    private void initializeStickyDataListVariable() {
        tvWeightDataListDateForStickyHeader = (TextView) mDataGridHeader
                .findViewById(R.id.tvWeightDataListDate);
        tvWeightDataListWeightUnitForStickyHeader = (TextView) mDataGridHeader
                .findViewById(R.id.tvWeightDataListWeightUnit);
        tvWeightDataListBMIForStickyHeader = (TextView) mDataGridHeader
                .findViewById(R.id.tvWeightDataListBMI);
        updateViewForStickyHeader();
    }

    /**
     * Returns "" when there is no helper or stored timestamp, or when parsing fails. Otherwise it
     * returns the measurement's date at 23:59:59.
     */
    private String getLastScaleMeasurementTimestamp() {
        // format date time
        String lastMeasurementTimeStamp = "";
        String dateTimeStampFormat = "yyyy-MM-dd HH:mm:ss";
        SimpleDateFormat dateFormat = new SimpleDateFormat(dateTimeStampFormat,Locale.getDefault());

        try{
            if(mWeightDataHelper != null){
                String lastTimestamp = mWeightDataHelper.getLastScaleMeasurementTimestamp();
                if(lastTimestamp != null && !lastTimestamp.isEmpty()){
                    // move the last measurement's time to the end of its day
                    Calendar mCalendar = Calendar.getInstance();
                    mCalendar.setTime(dateFormat.parse(lastTimestamp));
                    mCalendar.set(Calendar.HOUR_OF_DAY, 23);
                    mCalendar.set(Calendar.MINUTE, 59);
                    mCalendar.set(Calendar.SECOND, 59);
                    lastMeasurementTimeStamp = dateFormat.format(mCalendar.getTime());
                }
            }
        }
        catch (Exception e) {
            Log.d(TAG, e.getMessage());
            log.error(TAG, e.getMessage());
        }

        return lastMeasurementTimeStamp;
    }


    /**
     * This container class is used to display different data in the listview
     *
     */
    private class WeightItem implements Comparable<WeightItem> {

        /**
         * viewType values are OVERVIEW 0, LIST_HEADER 1 and LIST 2, which is why NUMBER_OF_VIEWS
         * is 3.
         */
        public static final int LIST_HEADER = 1;
        public static final int LIST = 2;

        /**
         * Number of distinct view types
         */
        public static final int NUMBER_OF_VIEWS = 3;
        public static final int DEFAULT_SIZE = 2;
        public static final int OVERVIEW = 0;

        public int viewType;
        public ScaleMeasurement measurement;

        public WeightItem(ScaleMeasurement measurement, int type) {
            this.measurement = measurement;
            this.viewType = type;
        }

        @Override
        public int compareTo(WeightItem weightItemClone) {
            if (weightItemClone.viewType == LIST) {
                // Sorts newest first, comparing whole seconds. If this item is at 10,000 s and the
                // other at 10,060 s, the result is 60, so this item goes after it. Items within
                // the same second compare equal, and the difference in seconds is cast to int.
                return (int) (weightItemClone.measurement.getMeasurementTimeStamp() / 1000 - measurement.getMeasurementTimeStamp() / 1000);
            } else {
                // Any item whose viewType is not LIST counts as smaller, so this item always sorts
                // after overview and header rows.
                return 1;
            }
        }
    }


}
