package com.cydezo.healthcoach.overview;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.data.datahelper.SleepDataHelper;
import com.google.android.material.tabs.TabLayout;
import com.gardedex.connect.HealthForYou.logger.Logger;
import com.gardedex.connect.HealthForYou.logger.LoggerFactory;
import com.dalnenor.bleapi.ScannerService;
import com.dalnenor.bleapi.ScannerServiceSAS82;
import com.dalnenor.bleapi.ScannerServiceSAS87;
import com.dalnenor.bleapi.ScannerServiceSAS88;
import com.dalnenor.bleapi.SleepMeasurements;
import com.cydezo.util.GraphDateClass;
import java.util.ArrayList;
import java.util.List;
import org.achartengine.GraphicalView;
import org.achartengine.model.TimeSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

/**
 * Sleep screen fragment. It holds the timeline tabs and chart, the paged measurement list, and the
 * detail navigation between measurements, and it starts the time sync for the SAS watch models.
 */
public class SleepFragmentNew extends Fragment implements View.OnClickListener {

    private final Logger log = LoggerFactory.getLogger(SleepFragmentNew.class);
    private static final String TAG = SleepFragmentNew.class.getName();
    private SleepListAdapter mAdapter;
    private List<SleepItem> mSleepItems;
    private int datalistTotalMeasurements, timelineTabPosition, masterId;
    /** View shown when there is no timeline data */
    private TextView tvNoDataTimeline;
    /** Date of the last selected timeline tab */
    private String lastTimelineSelectedDate;
    private int currentPosition;
    private Handler mHandler;
    private SleepDataHelper mSleepDataHelper;
    /** Day ranges shown as timeline tabs */
    private List<com.obbetia.connect.healthmanager.data.datahelper.GraphData> sleepTimelineDetails;
    /** Sleep measurements list*/
    private ArrayList<SleepMeasurements> mSleepMeasurementList;
    private TabLayout mTabLayoutTimeline;
    private int noOfMeasurements;
    private int requestFrom;
    private GraphicalView mChartTimeline;
    /** Sleep awake value series for sleep timeline chart*/
    private TimeSeries mAwakeSeriesTimeline;
    /** Sleep light sleep value series for sleep timeline chart*/
    private TimeSeries mLightSleepSeriesTimeline;
    /** Sleep deep sleep value series for sleep timeline chart*/
    private TimeSeries mDeepSleepSeriesTimeline;
    /** Sleep very light sleep value series for sleep timeline chart*/
    private TimeSeries mVeryLightSleepSeriesTimeline;
    /**Fake series count to draw 24 bars on sleep timeline chart*/
    private TimeSeries mFakeSeriesTimeline;
    /**XYMultipleSeriesRenderer object for sleep timeline chart*/
    private XYMultipleSeriesRenderer mRendererTimeline;
    /**flag to know whether current selected tab updated or not*/
    private boolean isTimelineRecordUpdated;
    private int overViewCurrentMeasurementId;
    private ArrayList<Integer> timeLineMasterIdList;// to save master id of timeline data

    /**
     * AsyncTask to load the sleep timeline day ranges and rebuild the timeline tabs
     * */
    private class SleepTimelineTabTask extends
            AsyncTask<Void, Void, ArrayList<com.obbetia.connect.healthmanager.data.datahelper.GraphData>> {
        @Override
        protected ArrayList<com.obbetia.connect.healthmanager.data.datahelper.GraphData> doInBackground(Void... params) {
            if (isCancelled()) {
                return null;
            }
            ArrayList<com.obbetia.connect.healthmanager.data.datahelper.GraphData> headerTabData = mSleepDataHelper
                    .getSleepTimelineHeaderRangesByUserId(Constants.USER_ID);
            return headerTabData;
        }

        @Override
        protected void onPostExecute(final ArrayList<com.obbetia.connect.healthmanager.data.datahelper.GraphData> result) {
            // Tabs, sleepTimelineDetails and timeLineMasterIdList are all rebuilt from scratch on
            // every load so that index i refers to the same day range in all three.
            mTabLayoutTimeline.removeAllTabs();
            sleepTimelineDetails.clear();
            if (timeLineMasterIdList == null)
                timeLineMasterIdList = new ArrayList<>();
            else
                timeLineMasterIdList.clear();
            if (result != null && result.size() > 0) {
                TabLayout.Tab tab;
                com.obbetia.connect.healthmanager.data.datahelper.GraphData dayRange;
                tvNoDataTimeline.setVisibility(View.INVISIBLE);
                sleepTimelineDetails.addAll(result);
                for (int i = 0; i < result.size(); i++) {
                    dayRange = result.get(i);
                    tab = mTabLayoutTimeline.newTab();
                    tab.setText(getFormattedDate("yyyy-MM-dd", Constants.DATE_FORMAT,
                            dayRange.getDate()));
                    tab.setTag(dayRange.getSleepMasterId());
                    // Tabs are added without selecting them, so no selection event fires while the
                    // list is half built. The selection is made once, after the loop.
                    mTabLayoutTimeline.addTab(tab, i,false);
                    masterId = dayRange.getSleepMasterId();
                    timeLineMasterIdList.add(masterId);
                    // The tab whose date matches the last selected date is found only after that
                    // record was updated. This keeps the user on the same day across a reload.
                    if (isTimelineRecordUpdated && result.get(i).getDate() != null
                            && result.get(i).getDate().equals(lastTimelineSelectedDate)) {
                        timelineTabPosition = i;
                    }
                }
                if (isTimelineRecordUpdated) {
                    if (timelineTabPosition > mTabLayoutTimeline.getTabCount()) {
                        timelineTabPosition = result.size() - 1;
                    }
                    isTimelineRecordUpdated = false;
                } else {
                    // A position of 0 counts as "nothing chosen yet", so the last tab in the
                    // result becomes the default.
                    if (timelineTabPosition == 0) {
                        timelineTabPosition = result.size() - 1;
                    }
                }
                // Selection is posted to run after the current main-thread message. The bounds are
                // checked again when it runs, so a stale position is pulled back to the last tab.
                // For example, with position 7 and 5 tabs, tab 4 is selected.
                Handler mhandler = new Handler();
                mhandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (timelineTabPosition >= mTabLayoutTimeline.getTabCount()) {
                            timelineTabPosition = mTabLayoutTimeline.getTabCount() - 1;
                        }
                        //if tab is not removed then only select it
                        if (timelineTabPosition < mTabLayoutTimeline.getTabCount())
                            mTabLayoutTimeline.getTabAt(timelineTabPosition).select();
                    }
                });
            } else {
                // An empty or missing result clears every series and axis label. Otherwise the
                // chart would keep drawing the previously selected day.
                mAwakeSeriesTimeline.clear();
                mFakeSeriesTimeline.clear();
                mDeepSleepSeriesTimeline.clear();
                mVeryLightSleepSeriesTimeline.clear();
                mLightSleepSeriesTimeline.clear();
                mRendererTimeline.clearXTextLabels();
                mRendererTimeline.clearYTextLabels();
                if (SleepFragmentNew.this.getActivity() != null)
                    SleepFragmentNew.this.getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mChartTimeline.repaint();
                            tvNoDataTimeline.setText(com.obbetia.connect.healthmanager.core.R.string.Sleep_Time_Line_NoData);
                            tvNoDataTimeline.setVisibility(View.VISIBLE);
                        }
                    });
            }
        }
    }

    /**
     * AsyncTask to handle paging for sleep data
     */
    private class FetchSleepMeasurementTaskForDatalistByDate extends
            AsyncTask<GraphDateClass, Void, ArrayList<SleepMeasurements>> {
        @Override
        protected ArrayList<SleepMeasurements> doInBackground(GraphDateClass... params) {
            if (mSleepDataHelper != null) {
                String startDate = params[0].getStartDate();
                String endDate = params[0].getEndDate();

                // A null or empty range bound returns null, so onPostExecute adds nothing to the
                // list.
                if (startDate == null || startDate.equals("") || endDate == null
                        || endDate.equals("")) {
                    return null;
                }

                // Load at most 50 sleep measurements for the given range
                return mSleepDataHelper.getSleepMeasurmentListFromStartDateToEndDate(
                        startDate, endDate, 50);
            } else
                return null;

        }

        @Override
        protected void onPostExecute(final ArrayList<SleepMeasurements> result) {
            // Results are appended, not replaced, so each page adds to the items already shown.
            if (result != null && result.size() > 0) {
                for (SleepMeasurements measurement : result) {
                    mSleepItems.add(new SleepItem(measurement, SleepItem.LIST));
                }

                // The adapter refresh is posted through mHandler after the new items have been
                // appended.
                mHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        mAdapter.notifyDataSetChanged();
                    }
                });

                mSleepItems.size();
                datalistTotalMeasurements = (datalistTotalMeasurements);
            }
        }
    }

    /**
     * AsyncTask to handle next and previous arrow functionality for details
     * fragment
     */
    private class FetchSleepMeasurementTaskBetweenDates extends
            AsyncTask<GraphDateClass, Void, ArrayList<SleepMeasurements>> {
        @Override
        protected void onPreExecute() {
        }

        @Override
        protected ArrayList<SleepMeasurements> doInBackground(GraphDateClass... params) {
            if (mSleepDataHelper != null) {
                // Get all sleep measurements from database. Not limiting the amount of data.
                return mSleepDataHelper.getSleepMeasurmentListFromStartDateToEndDate(
                        params[0].getStartDate(), params[0].getEndDate(), -1);
            } else
                return null;
        }

        @Override
        protected void onPostExecute(final ArrayList<SleepMeasurements> result) {
            if (result != null && result.size() > 0) {
                noOfMeasurements = result.size();
                if (mSleepMeasurementList == null) {
                    mSleepMeasurementList = new ArrayList<SleepMeasurements>();
                }

                mSleepMeasurementList.clear();
                mSleepMeasurementList.addAll(result);

                // The detail view opens on the measurement whose master id matches the one picked
                // in the overview. currentPosition becomes its index in the new list.
                boolean isMeasurementIdAvailable = false;
                for (SleepMeasurements detailsData : mSleepMeasurementList) {
                    if (detailsData.getSleepMasterId() == overViewCurrentMeasurementId) {
                        isMeasurementIdAvailable = true;
                        currentPosition = mSleepMeasurementList.indexOf(detailsData);
                        setInitialData(mSleepMeasurementList.indexOf(detailsData));
                        break;

                    }
                }
                // The overview measurement is no longer in the range, for example because it was
                // deleted. A single result shows index 0, and position 0 stays at 0. Any other
                // position steps back one and is clamped to the last index. For example, position
                // 5 with 3 results becomes 4 and then 2.
                if (!isMeasurementIdAvailable) {
                    if (noOfMeasurements == 1) {
                        currentPosition = 0;
                        setInitialData(currentPosition);
                    } else if (noOfMeasurements > 1) {
                        if (currentPosition == 0) {
                            setInitialData(currentPosition);
                        } else {
                            currentPosition--;
                            if (currentPosition >= noOfMeasurements) {
                                currentPosition = noOfMeasurements - 1;
                            }
                            setInitialData(currentPosition);
                        }
                    }

                }
            } else
                noOfMeasurements = 0;

            enableDisableArrows();
            if (mSleepMeasurementList.size() <= 0) {
                hideTextViewForNoData();
            }
            // requestFrom is reset to -1 after every load, whatever the result.
            requestFrom = -1;
        }
    }

    /**
     * One row of the sleep list. viewType is one of OVERVIEW, LIST_HEADER or LIST, and measurement
     * holds that row's data.
     */
    private class SleepItem implements Comparable<SleepItem> {

        public static final int DEFAULT_SIZE = 2;
        public static final int OVERVIEW = 0;
        public static final int LIST_HEADER = 1;
        public static final int LIST = 2;

        public static final int NUMBER_OF_VIEWS = 3;

        public SleepMeasurements measurement;
        public int viewType;

        public SleepItem(SleepMeasurements measurement, int viewType) {
            this.measurement = measurement;
            this.viewType = viewType;
        }

        /**
         * This gives newest first: the result is another's timestamp minus this one, in whole
         * seconds. For example, this at 5000 ms and another at 9000 ms gives 4, so the newer item
         * sorts first. Timestamps within the same second compare equal. When another is not a LIST
         * item, 1 is returned, which places it ahead of this item.
         */
        @Override
        public int compareTo(SleepItem another) {
            if (another.viewType != LIST) {
                return 1;
            }

            return (int) (another.measurement.getMeasurementTimeStamp() / 1000 - measurement
                    .getMeasurementTimeStamp() / 1000);
        }

    }

    /* SAS87 btle set time*/
    private class SAS87_setTime extends AsyncTask<Void, Void, Void> {

        int unitValue, timeformat;

        @Override
        protected Void doInBackground(Void... params) {
            // Below API 18 the BLE service is not started and the request is only logged.
            if (Build.VERSION.SDK_INT >= 18) {
                Intent WatchService = new Intent(getActivity(), ScannerServiceSAS87.class);
                // The time format is sent as 0 only for "24-hours". "12-hours" and any other value
                // send 1.
                if (Constants.TIME_FORMAT.startsWith("24-hours"))
                    timeformat = 0;
                else if (Constants.TIME_FORMAT.startsWith("12-hours"))
                    timeformat = 1;
                else
                    timeformat = 1;
                // The unit is sent as 0 for metric and 1 for anything else.
                unitValue = Constants.METRIC_FORMAT.equals(Constants.METRIC) ? 0 : 1;
                // Extra keys carry the model prefix, so each set-time task only sets the keys of
                // its own device model.
                WatchService.putExtra("SAS87_UnitValue", unitValue);
                WatchService.putExtra("SAS87_TimeFormat", timeformat);
                WatchService.putExtra("SAS87_setTime", true);
                getActivity().startService(WatchService);
            } else {
                Log.d(TAG, "Your android version is below JELLY_BEAN_MR2 : Api 18");
                log.debug("Your android version is below JELLY_BEAN_MR2 : Api 18");

            }
            return null;
        }

        @Override
        protected void onPreExecute() {
        }
    }

    /* SAS88 btle set time */

    private class SAS88_setTime extends AsyncTask<Void, Void, Void> {

        Intent WatchService = null;

        @Override
        protected void onPreExecute() {
            WatchService = null;
        }

        @Override
        protected Void doInBackground(Void... params) {
            if (Build.VERSION.SDK_INT >= 18) {
                // SAS88 is sent only the set-time flag, without unit or time format extras.
                WatchService = new Intent(getActivity(), ScannerServiceSAS88.class);
                WatchService.putExtra("SAS88_setTime", true);

                if (null != WatchService)
                    getActivity().startService(WatchService);
            } else {
                log.debug("Your android version is below JELLY_BEAN_MR2 : Api 18");
            }
            return null;
        }

        @Override
        protected void onPostExecute(final Void result) {
        }
    }

    /* SAS82 btle set time */
    private class SAS82_setTime extends AsyncTask<Void, Void, Void> {

        int unitValue, timeformat;

        @Override
        protected Void doInBackground(Void... params) {
            if (Build.VERSION.SDK_INT >= 18) {
                Intent WatchService = new Intent(getActivity(), ScannerServiceSAS82.class);
                if (Constants.TIME_FORMAT.startsWith("24-hours"))
                    timeformat = 0;
                else if (Constants.TIME_FORMAT.startsWith("12-hours"))
                    timeformat = 1;
                else
                    timeformat = 1;
                unitValue = Constants.METRIC_FORMAT.equals(Constants.METRIC) ? 0 : 1;
                WatchService.putExtra("SAS82_UnitValue", unitValue);
                WatchService.putExtra("SAS82_TimeFormat", timeformat);
                WatchService.putExtra("SAS82_setTime", true);
                getActivity().startService(WatchService);
            } else {
                Log.d(TAG, "Your android version is below JELLY_BEAN_MR2 : Api 18");
                log.debug("Your android version is below JELLY_BEAN_MR2 : Api 18");

            }
            return null;
        }

        @Override
        protected void onPreExecute() {
        }
    }

    /* SAS80 btle set time */
    private class SAS80_setTime extends AsyncTask<Void, Void, Void> {

        int unitValue, timeformat;

        @Override
        protected Void doInBackground(Void... params) {
            if (Build.VERSION.SDK_INT >= 18) {
                // SAS80 uses the general ScannerService rather than a model-specific service
                // class.
                Intent WatchService = new Intent(getActivity(), ScannerService.class);
                if (Constants.TIME_FORMAT.startsWith("24-hours"))
                    timeformat = 0;
                else if (Constants.TIME_FORMAT.startsWith("12-hours"))
                    timeformat = 1;
                else
                    timeformat = 1;
                unitValue = Constants.METRIC_FORMAT.equals(Constants.METRIC) ? 0 : 1;
                WatchService.putExtra("SAS80_UnitValue", unitValue);
                WatchService.putExtra("SAS80_TimeFormat", timeformat);
                WatchService.putExtra("SAS80_setTime", true);
                getActivity().startService(WatchService);
            } else {
                Log.d(TAG, "Your android version is below JELLY_BEAN_MR2 : Api 18");
                log.debug("Your android version is below JELLY_BEAN_MR2 : Api 18");

            }
            return null;
        }

        @Override
        protected void onPreExecute() {
        }
    }
}
