package com.cydezo.healthcoach.overview;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.obbetia.connect.healthmanager.core.json.WaterMeasurements;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.data.datahelper.GraphData;
import com.obbetia.connect.healthmanager.data.datahelper.WaterDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.WaterGraphData;
import com.google.android.material.tabs.TabLayout;
import com.gardedex.connect.HealthForYou.logger.Logger;
import com.gardedex.connect.HealthForYou.logger.LoggerFactory;
import com.cydezo.healthcoach.helper.GraphDatalistHelper;
import com.cydezo.util.GraphDataClass;
import com.cydezo.util.GraphDateClass;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;
import org.achartengine.GraphicalView;
import org.achartengine.model.TimeSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

public class WaterFragmentNew extends BaseGraphFragment implements View.OnClickListener
{

    private TabLayout mTabLayout;
    private static final String TAG;
    private final Logger log = LoggerFactory.getLogger(WaterFragmentNew.class);

    private WaterDataHelper mWaterdataHelper;
   private ArrayList<GraphDateClass> graphDateClassesForDay;
    private ArrayList<GraphDateClass> graphDateClassesForWeek;
    private ArrayList<GraphDateClass> graphDateClassesForMonth;
    private ArrayList<GraphDateClass> graphDateClassesForYear;
   private XYMultipleSeriesRenderer mRenderer;
   private GraphicalView mChart;

    private WaterListAdapter mAdapter;
    private TimeSeries waterSeries;
    private TimeSeries mGoalWaterSeries;

    private String currentGraphModeText;

    private boolean isRecordUpdatedForGraphAndDatalist;
    private boolean isRecordDateUpdated;
    private boolean isNoDataForGraphAndDatalist;

    private int lastSelectedTab;

    ArrayList<WaterGraphData> waterGraphDatas;
    private ArrayList<GraphData> graphDatas;
    private Handler mHandler;
    private Double[] dateLabels;
    private boolean isGraphReset;
    private TextView mFooterButton;
    private LinearLayout mLayoutWhite;


    /**
     * Fetch's graph header dates
     */
    private class FetchGraphMeasurementTask extends AsyncTask<String, Void, ArrayList<WaterGraphData>> {
        @Override
        protected ArrayList<WaterGraphData> doInBackground(String... param) {
            // A null result is treated by onPostExecute the same as an empty one.
            if (mWaterdataHelper != null) {
                return mWaterdataHelper.getWaterGraphHeaderRanges(Constants.USER_ID, param[0]);
            }
            return null;
        }
        @Override
        protected void onPostExecute(ArrayList<WaterGraphData> graphHeaderList) {
            // These lists and the tab layout are reused across fetches. They are created on the
            // first run and emptied on later ones, so each run rebuilds them from scratch.
            if(graphDateClassesForDay == null) {
                graphDateClassesForDay = new ArrayList<>();
            } else {
                graphDateClassesForDay.clear();
            }
            if(graphDateClassesForWeek == null) {
                graphDateClassesForWeek = new ArrayList<>();
            } else {
                graphDateClassesForWeek.clear();
            }
            if(graphDateClassesForMonth == null) {
                graphDateClassesForMonth = new ArrayList<>();
            } else {
                graphDateClassesForMonth.clear();
            }
            if(graphDateClassesForYear == null) {
                graphDateClassesForYear = new ArrayList<>();
            } else {
                graphDateClassesForYear.clear();
            }
            if (mTabLayout == null) {
                mTabLayout = new TabLayout(getActivity());
            } else {
                mTabLayout.removeAllTabs();
            }
            // Gives the current time as the end of the label range. The fixed English locale keeps
            // the text independent of the device locale.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
                    "yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);

           if (graphHeaderList != null && graphHeaderList.size() > 0) {
               ArrayList<String> datesList = mWaterdataHelper.getWaterDates(Constants.USER_ID);

               ArrayList<GraphDateClass> graphDatesList = new ArrayList<>();

               graphDatesList.addAll(GraphDatalistHelper.generateTabLabelsForRecords(
                        currentGraphModeText, graphHeaderList.get(0).getDate(),
                        simpleDateFormat.format(Calendar.getInstance().getTime()), datesList));

               // Walks the generated labels from last to first, so tab position 0 holds the last
               // label. Each tab's tag keeps its index in graphDatesList, not its tab position.
               for (int index = graphDatesList.size() - 1; index > -1; index--) {
                   if (currentGraphModeText.equals("Day")) {
                       graphDateClassesForDay.add(graphDatesList.get(index));
                   } else if (currentGraphModeText.equals("Week")) {
                       graphDateClassesForWeek.add(graphDatesList.get(index));
                   } else if (currentGraphModeText.equals("MONTH")) {
                       graphDateClassesForMonth.add(graphDatesList.get(index));
                   } else if (currentGraphModeText.equals("Year")) {
                       graphDateClassesForYear.add(graphDatesList.get(index));
                   }

                   TabLayout.Tab graphTab = mTabLayout.newTab();
                   graphTab.setTag(index);
                   graphTab.setText(graphDatesList.get(index).getShowDate());
                   mTabLayout.addTab(graphTab, false);
                }

                // With no previous data, or when no record or record date changed, the last tab is
                // selected. Otherwise the earlier selection is kept and only pulled back when it
                // exceeds the label count.
                if (isNoDataForGraphAndDatalist) {
                    lastSelectedTab = graphDatesList.size() - 1;
                } else if (!isRecordUpdatedForGraphAndDatalist && !isRecordDateUpdated) {
                    lastSelectedTab = graphDatesList.size() - 1;
                } else {
                    if (lastSelectedTab > graphDatesList.size()) {
                        lastSelectedTab = graphDatesList.size() - 1;

                    }
                }

               // Selection and fillData run 50 ms later on this thread's looper, after all tabs
               // have been added.
               Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Clamps the saved index to the current tab count before selecting it.
                            if (lastSelectedTab >= mTabLayout.getTabCount()) {
                                lastSelectedTab = mTabLayout.getTabCount() - 1;
                            }
                            mTabLayout.getTabAt(lastSelectedTab).select();
                            isGraphReset = true;
                            fillData();
                        } catch (Exception ex) {
                            Log.d(TAG, ex.getMessage());
                            log.error(TAG, ex.getMessage());
                        }
                    }
                }, 50);

                // Cleared only once tabs exist, so the next run can tell that data has returned.
                isNoDataForGraphAndDatalist = false;
            } else {
                // No header ranges: every series and label is emptied, and the white placeholder
                // is shown instead of the footer button.
                isNoDataForGraphAndDatalist = true;
                lastSelectedTab = 0;
                waterGraphDatas.clear();
                waterSeries.clear();
                mGoalWaterSeries.clear();
                mRenderer.clearXTextLabels();
                mRenderer.clearYTextLabels();
                mChart.repaint();
                setNewGraph(true);
                mFooterButton.setVisibility(View.GONE);
                mLayoutWhite.setVisibility(View.VISIBLE);
            }
        }
    }


    private class FetchGraphDataTask extends AsyncTask<GraphDataClass, Void, ArrayList<WaterGraphData>> {

        private GraphDataClass graphData = null;

        @Override
        protected ArrayList<WaterGraphData> doInBackground(GraphDataClass... params) {

            if (mWaterdataHelper != null) {
                // graphData is set only when a query runs. onPostExecute reads it only for a
                // non-empty result, which needs that query.
                graphData = params[0];
                return mWaterdataHelper.getWaterChartGraphData(params[0].getType(), params[0].getCurrentGraphMode(), params[0].getStartDate(), params[0].getEndDate());
            }
            return null;
        }

        @Override
        protected void onPostExecute(ArrayList<WaterGraphData> waterGraphData) {
            // All series are cleared first, so an empty result leaves an empty chart rather than
            // stale points.
            graphDatas.clear();
            waterGraphDatas.clear();
            waterSeries.clear();
            mGoalWaterSeries.clear();

            if (waterGraphData != null && waterGraphData.size() > 0) {
                waterGraphDatas.addAll(waterGraphData);
                isGraphReset = true;
                setXAxisLabels(waterGraphDatas, graphData.getType());
                setYAxisLabels(waterGraphDatas, graphData.getType());
                // dateLabels holds the renderer's X label locations in ascending order.
                dateLabels = mRenderer.getXTextLabelLocations();
                Arrays.sort(dateLabels);
            } else {
                isNoDataForGraphAndDatalist = true;
                lastSelectedTab = 0;
                mFooterButton.setVisibility(View.GONE);
                mLayoutWhite.setVisibility(View.VISIBLE);
                setNewGraph(true);
            }
            // Skips the repaint once the fragment has no activity.
            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mChart.repaint();
                    }
                });
            }
        }
    }


    private class FetchWaterMeasurementInitialTaskForDatalist extends AsyncTask<GraphDateClass, Void, ArrayList<WaterMeasurements>> {
        @Override
        protected ArrayList<WaterMeasurements> doInBackground(GraphDateClass... params) {
            // Queries only when both dates are present and non-empty. Otherwise the list below is
            // simply emptied.
            if (mWaterdataHelper != null && params[0].getStartDate() != null && params[0].getEndDate() != null && !params[0].getStartDate().equals("") && !params[0].getEndDate().equals("")) {
                return mWaterdataHelper.getWaterMeasurmentListFromStartDateToEndDate(params[0].getStartDate(), params[0].getEndDate(), 50);
            }
            return null;
        }

        @Override
        protected void onPostExecute(ArrayList<WaterMeasurements> waterMeasurements) {
            // Cleared before adding, so rows from an earlier range never remain, even when nothing
            // is returned.
            clearWaterItems();
            if (waterMeasurements != null && waterMeasurements.size() > 0) {
                addWaterItems(waterMeasurements);
            }

            mHandler.post(new Runnable() {
                public void run() {
                    mAdapter.notifyDataSetChanged();
                }
            });
        }
    }


    /**
     * Caches the views of one list row, so the adapter need not look them up again.
     */
    static class ViewHolder {
        LinearLayout layout;
        public  View dateview;
        public  View literview;
        public TextView tvDate;
        public TextView tvWaterConsumeGlass;
        public TextView tvTargetAchived;
        public TextView tvStartTime;
    }
}
