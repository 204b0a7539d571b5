package com.cydezo.healthcoach.overview;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import com.obbetia.connect.healthmanager.core.json.SleepAverage;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.core.util.Enumeration.SleepType;
import com.obbetia.connect.healthmanager.data.datahelper.SleepDataHelper;
import com.google.android.material.tabs.TabLayout;
import com.gardedex.connect.HealthForYou.R;
import com.gardedex.connect.HealthForYou.logger.Logger;
import com.gardedex.connect.HealthForYou.logger.LoggerFactory;
import com.dalnenor.bleapi.BleConstants;
import com.dalnenor.bleapi.ScannerService;
import com.dalnenor.bleapi.ScannerServiceSAS82;
import com.dalnenor.bleapi.ScannerServiceSAS87;
import com.dalnenor.bleapi.ScannerServiceSAS88;
import com.dalnenor.bleapi.SleepDetails;
import com.dalnenor.bleapi.events.ActivitySensorConnectionStatus;
import com.cydezo.healthcoach.helper.GraphDatalistHelper;
import com.cydezo.healthcoach.widget.models.GraphData;
import com.cydezo.util.BleApi;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import org.achartengine.GraphicalView;
import org.achartengine.model.TimeSeries;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

public class SleepFragmentNew extends Fragment implements View.OnClickListener {
    private final Logger log = LoggerFactory.getLogger(SleepFragmentNew.class);
    private static final String TAG = SleepFragmentNew.class.getSimpleName();

    private SleepListAdapter mAdapter;

    private TabLayout mTabLayout;
    private LinearLayout graphLayoutSleepTimeLine;
    private XYMultipleSeriesRenderer mRendererTimeline;
    private XYMultipleSeriesDataset mDatasetTimeline;
    private TimeSeries mDeepSleepSeriesTimeline, mLightSleepSeriesTimeline, mVeryLightSleepSeriesTimeline, mAwakeSeriesTimeline, mFakeSeriesTimeline;
    private GraphicalView mChartTimeline;
    private TextView tvNoDataTimeline;

    private List<com.obbetia.connect.healthmanager.data.datahelper.GraphData> sleepTimelineDetails;
    private SleepDataHelper mSleepDataHelper;

    private int timelineTabPosition;
    private int barWidth;
    private float multiplicationFactor;
    private ArrayList<SleepAverage> graphDatas;
    ArrayList<GraphData> graphDataList;

    private void syncDialog() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        alertDialogBuilder.setTitle(com.dalnenor.bleapi.R.string.app_name);
        alertDialogBuilder.setMessage(R.string.sync_lbl_msg);
        alertDialogBuilder.setPositiveButton(com.obbetia.connect.healthmanager.core.R.string.Btn_Ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                boolean showSleepScreen = false;
                // When all four watches are connected, the sync flags are set for SAS80, SAS82 and
                // SAS87. Only the SAS82 time task and the SAS88 check are started. Otherwise the
                // first connected watch in this order wins, and only that one is synced.
                if (ScannerService.AnalogWatchConnected && ScannerServiceSAS82.AnalogWatchConnected && ScannerServiceSAS87.AnalogWatchConnected && ScannerServiceSAS88.AnalogWatchConnected) {
                    BleConstants.isSAS80DataSync = true;
                    BleConstants.isSAS82DataSync = true;
                    BleConstants.isSAS87DataSync = true;
                    Constants.isBackgroundDataTrasnferSAS80 = true;
                    Constants.isBackgroundDataTrasnferSAS82 = true;
                    Constants.isBackgroundDataTrasnferSAS87 = true;
                    showSleepScreen = true;
                    new SAS82_setTime().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    checkAndStartSAS88DataSync("syncDialog - ok (all SASxx connected)");
                } else if (ScannerService.AnalogWatchConnected) {
                    BleConstants.isSAS80DataSync = true;
                    Constants.isBackgroundDataTrasnferSAS80 = true;
                    showSleepScreen = true;
                    new SAS80_setTime().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else if (ScannerServiceSAS82.AnalogWatchConnected) {
                    BleConstants.isSAS82DataSync = true;
                    Constants.isBackgroundDataTrasnferSAS82 = true;
                    showSleepScreen = true;
                    new SAS82_setTime().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else if (ScannerServiceSAS87.AnalogWatchConnected) {
                    BleConstants.isSAS87DataSync = true;
                    Constants.isBackgroundDataTrasnferSAS87 = true;
                    showSleepScreen = true;
                    new SAS87_setTime().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else if (ScannerServiceSAS88.AnalogWatchConnected) {
                    showSleepScreen = true;
                    checkAndStartSAS88DataSync("syncDialog - ok (only SAS88 connected)");
                }

                // Runs only if some watch was connected. It empties the cached graph data, tabs
                // and list before posting the connection status, so the sleep screen rebuilds from
                // the new sync.
                if (showSleepScreen) {
                    if (graphDataList != null) {
                        graphDataList.clear();
                    }
                    if (graphDatas != null) {
                        graphDatas.clear();
                    }
                    if (mTabLayout != null) {
                        mTabLayout.removeAllTabs();
                    }
                    clearSleepItems();
                    if (mAdapter != null) {
                        mAdapter.notifyDataSetChanged();
                    }
                    BleApi.getNotificationInstance().post(new ActivitySensorConnectionStatus(true));
                }
            }
        });
        alertDialogBuilder.setNegativeButton(com.obbetia.connect.healthmanager.data.R.string.Btn_Cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    private class SAS88_setTime extends AsyncTask<Void, Void, Void> {
        Intent WatchService;

        @Override
        protected void onPreExecute() {
            WatchService = null;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Below API 18 nothing is started and the call is only logged.
            if (Build.VERSION.SDK_INT >= 18) {
                WatchService = new Intent(getActivity(), ScannerServiceSAS88.class);
                WatchService.putExtra("SAS88_setTime", true);
                if (WatchService != null) {
                    getActivity().startService(WatchService);
                }
            } else {
                log.debug("Your android version is below JELLY_BEAN_MR2 : Api 18");
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
        }
    }

    private void checkAndStartSAS88DataSync(String origin) {
        addLog(String.format("%s checkAndStartSAS88DataSync - SAS88 is connected but data sync not started - isBackgroundDataTrasnferSAS88:%s, isSAS88DataSync:%s", origin, Constants.isBackgroundDataTrasnferSAS88, BleConstants.isSAS88DataSync));
        // Starts the SAS88 time task only when neither flag shows a sync in progress. The flag is
        // then set unconditionally, so later calls do not start a second task. The log line is
        // written either way.
        if (!Constants.isBackgroundDataTrasnferSAS88 && !BleConstants.isSAS88DataSync) {
            new SAS88_setTime().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
        BleConstants.isSAS88DataSync = true;
    }

    private void generateSleepTimelineTab() {
        new SleepTimelineTabTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void loadTimelineChart() {
        initTimeLineChart();
        setTimelineRenderingStyle();
    }

    private void initTimeLineChart() {
        mDatasetTimeline = new XYMultipleSeriesDataset();
        mDeepSleepSeriesTimeline = new TimeSeries("DeepSleep");
        mVeryLightSleepSeriesTimeline = new TimeSeries("VeryLightSleep");
        mLightSleepSeriesTimeline = new TimeSeries("LightSleep");
        mAwakeSeriesTimeline = new TimeSeries("Awake");
        mFakeSeriesTimeline = new TimeSeries("Fake");
        mRendererTimeline = new XYMultipleSeriesRenderer();
        mDatasetTimeline.addSeries(mFakeSeriesTimeline);
        mDatasetTimeline.addSeries(mAwakeSeriesTimeline);
        mDatasetTimeline.addSeries(mVeryLightSleepSeriesTimeline);
        mDatasetTimeline.addSeries(mLightSleepSeriesTimeline);
        mDatasetTimeline.addSeries(mDeepSleepSeriesTimeline);

        // The colour order must match the order in which the series were added, because renderer i
        // draws series i: fake, awake, very light, light, deep.
        int[] colors = new int[]{getResources().getColor(R.color.sleep_graph_fake_bar), getResources().getColor(R.color.sleep_graph_awake), getResources().getColor(R.color.sleep_graph_very_light), getResources().getColor(R.color.sleep_graph_light), getResources().getColor(R.color.sleep_graph_deep)};
        for (int color : colors) {
            XYSeriesRenderer renderTimeline = new XYSeriesRenderer();
            renderTimeline.setColor(color);
            mRendererTimeline.addSeriesRenderer(renderTimeline);
        }
    }

    private void setTimelineRenderingStyle() {
        mRendererTimeline.setBackgroundColor(getResources().getColor(com.obbetia.connect.healthmanager.core.R.color.ilink_white));
        mRendererTimeline.setMarginsColor(getResources().getColor(com.obbetia.connect.healthmanager.core.R.color.ilink_white));
        mRendererTimeline.setGridColor(getResources().getColor(R.color.graph_grid));
        mRendererTimeline.setShowCustomTextGridY(true);
        mRendererTimeline.setAntialiasing(true);
        mRendererTimeline.setPanEnabled(false, false);
        mRendererTimeline.setZoomEnabled(false, false);
        mRendererTimeline.setZoomButtonsVisible(false);
        mRendererTimeline.setXLabelsColor(getResources().getColor(R.color.graph_axis_text));
        mRendererTimeline.setYLabelsColor(0, getResources().getColor(R.color.graph_axis_text));
        mRendererTimeline.setLabelsColor(getResources().getColor(R.color.graph_axis_text));
        mRendererTimeline.setXLabelsAlign(Paint.Align.CENTER);
        mRendererTimeline.setYLabelsAlign(Paint.Align.LEFT);
        mRendererTimeline.setBarSpacing(0.0);
        // This is only an initial width. setTimelineXAxisLabels replaces it once the data and
        // layout width are known.
        mRendererTimeline.setBarWidth((float) (Constants.multiplicationFactor * 5.0)); // bar width
        mRendererTimeline.setInScroll(true);
        mRendererTimeline.setShowLegend(false);
        mRendererTimeline.setLabelsTextSize(multiplicationFactor * 10.0f);

        mRendererTimeline.setShowTickMarks(false);
        mRendererTimeline.setYLabelsVerticalPadding(-2.0f * multiplicationFactor);
        // Uses a larger top margin when the global factor is not exactly 1. Both branches scale by
        // the field multiplicationFactor.
        if (Constants.multiplicationFactor == 1) {
            mRendererTimeline.setMargins(new int[]{(int) (10.0f * multiplicationFactor), (int) (40.0f * multiplicationFactor), (int) (11.0f * multiplicationFactor), 0});
        } else {
            mRendererTimeline.setMargins(new int[]{((int) (15.0f * multiplicationFactor)), (int) (40.0f * multiplicationFactor), (int) (11.0f * multiplicationFactor), 0});
        }
        mRendererTimeline.setYLabelsPadding(multiplicationFactor * 48.0f);
        mRendererTimeline.setShowAlternateLines(true);
        mRendererTimeline.setAlternateLineHeight(multiplicationFactor * 20.0f);
        mRendererTimeline.setAlternateLabelBackgroundColor(getResources().getColor(R.color.graph_alternate_line));
    }

    private void loadTimelineChartData(int dayId) {
        if (sleepTimelineDetails != null && sleepTimelineDetails.size() > 0) {
            if (timelineTabPosition <= sleepTimelineDetails.size()) {
                fillTimelineData(dayId);
                mChartTimeline.repaint();
            }
        } else {
            // With no timeline details, the series are emptied and the chart is repainted blank.
            // The no-data text is left unchanged.
            mDeepSleepSeriesTimeline.clear();
            mLightSleepSeriesTimeline.clear();
            mVeryLightSleepSeriesTimeline.clear();
            mAwakeSeriesTimeline.clear();
            mFakeSeriesTimeline.clear();
            mChartTimeline.repaint();
        }
    }

    private void fillTimelineData(int dayId) {
        ArrayList<SleepDetails> sleepDetailList = mSleepDataHelper.selectSleepDetails(dayId);

        // All series are cleared before refilling, so switching days does not stack bars from the
        // previous day.
        mDeepSleepSeriesTimeline.clear();
        mLightSleepSeriesTimeline.clear();
        mVeryLightSleepSeriesTimeline.clear();
        mAwakeSeriesTimeline.clear();
        mFakeSeriesTimeline.clear();

        if (sleepDetailList.size() > 0) {
            tvNoDataTimeline.setVisibility(View.INVISIBLE);
            setTimelineXAxisLabels(sleepDetailList);
            setTimelineYAxisLabels();
        } else {
            tvNoDataTimeline.setVisibility(View.VISIBLE);
        }
    }

    private void setTimelineXAxisLabels(ArrayList<SleepDetails> sleepDetailList) {
        if (sleepDetailList.size() > 0) {
            Date startDate = null, endDate = null;
            mRendererTimeline.clearXTextLabels();

            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

            int index = 0, fakeTimeLabelCount = 0;
            Calendar calendar = null;
            Calendar fakeCalendar = Calendar.getInstance();
            // Pad the start of the first hour with fake bars in 10 minute steps
            try {
                Date date = sdf.parse(sleepDetailList.get(0).getDatetime());
                fakeCalendar.setTime(date);
                // Counts whole 10-minute steps since the top of the hour and steps backwards from
                // the first entry. A first entry at 23:37 adds fakes at 23:27, 23:17 and 23:07, so
                // the bars line up from the hour start.
                int num = fakeCalendar.get(Calendar.MINUTE) / 10;
                int counter = num;
                while (counter > 0) {
                    fakeCalendar.set(Calendar.MINUTE, fakeCalendar.get(Calendar.MINUTE) - 10);
                    mFakeSeriesTimeline.add(fakeCalendar.getTime(), 1.0);
                    counter--;
                    fakeTimeLabelCount++;
                }
            } catch (Exception e) {
                Log.e(TAG, "setXAxisLabels()", e);
                log.error("setXAxisLabels() - ", e);
            }

            for (SleepDetails sladdl : sleepDetailList) {
                try {
                    Date date = sdf.parse(sladdl.getDatetime());
                    if (index == 0) {
                        startDate = date;
                    }
                    if (index == (sleepDetailList.size() - 1)) {
                        endDate = date;
                    }

                    // Fill gaps between consecutive entries with fake bars
                    if (calendar != null) {
                        // The calendar still holds the previous entry's time. Stepping it 10
                        // minutes at a time fills gaps with fake bars, so a 01:00 entry followed
                        // by a 01:40 entry adds fakes at 01:10, 01:20 and 01:30. The lenient
                        // Calendar carries minutes past 59 into the next hour.
                        calendar.set(Calendar.MINUTE, calendar.get(Calendar.MINUTE) + 10);

                        long endMilli = date.getTime();

                        while (calendar.getTimeInMillis() < endMilli) {
                            mFakeSeriesTimeline.add(calendar.getTime(), 1.0);
                            fakeTimeLabelCount++;
                            calendar.set(Calendar.MINUTE, calendar.get(Calendar.MINUTE) + 10);
                        }
                    } else {
                        calendar = Calendar.getInstance();
                    }

                    // The y value sets the bar height per stage: deep 1, light 2, very light 3,
                    // awake 4. Fake bars use 1. A mode matching none of these adds no bar.
                    if (sladdl.getSleepMode() == SleepType.DEEPSLEEP.getValue()) {
                        mDeepSleepSeriesTimeline.add(date, 1d);
                    } else if (sladdl.getSleepMode() == SleepType.LIGHTSLEEP.getValue()) {
                        mLightSleepSeriesTimeline.add(date, 2d);
                    } else if (sladdl.getSleepMode() == SleepType.VERYLIGHTSLEEP.getValue()) {
                        mVeryLightSleepSeriesTimeline.add(date, 3d);

                    } else if (sladdl.getSleepMode() == SleepType.AWAKE.getValue()) {
                        mAwakeSeriesTimeline.add(date, 4d);
                    }

                    // Remembers this entry as the base for the next gap fill. If parsing fails,
                    // the previous base is kept.
                    calendar.setTime(date);
                } catch (Exception e) {
                    Log.e(TAG, "setTimelineXAxisLabels()", e);
                    log.error("setTimelineXAxisLabels() - ", e);
                }

                index++;
            }

            if (sleepDetailList.size() > 0) {
                Calendar lastItemCal = Calendar.getInstance();
                lastItemCal.setTime(endDate);
                // Pads the last hour with fake bars up to minute 50. A last entry at 06:20 adds
                // 06:30, 06:40 and 06:50, and one at 06:50 adds none. endDate then becomes the
                // last fake bar.
                int num = lastItemCal.get(Calendar.MINUTE) / 10;
                int index1 = num;
                while (index1 < 5) {
                    lastItemCal.set(Calendar.MINUTE, lastItemCal.get(Calendar.MINUTE) + 10);
                    mFakeSeriesTimeline.add(lastItemCal.getTime(), 1.0);
                    fakeTimeLabelCount++;
                    index1++;
                }
                endDate = lastItemCal.getTime();
            }

            Calendar startCal = Calendar.getInstance(), endCal = Calendar.getInstance();

            startCal.setTime(startDate);
            startCal.set(Calendar.MINUTE, 0);
            startCal.set(Calendar.MILLISECOND, 0);
            Date newStartDate = startCal.getTime();

            endCal.setTime(endDate);
            // Rounds a partial last hour up. A 06:50 end becomes 07:00, and an end already on the
            // hour stays put.
            if (endCal.get(Calendar.MINUTE) > 0) {
                endCal.set(Calendar.MINUTE, endCal.get(Calendar.MINUTE) + 10);
                endCal.set(Calendar.MILLISECOND, 0);
            }
            endCal.getTime();

            long diff = endCal.getTimeInMillis() - startCal.getTimeInMillis();

            // Show at least eight hours
            if (diff < 28800000L) {
                // The cast applies to diff before the division, which is fine here because diff is
                // under eight hours. Example: a 23:00 start and a 05:00 end give 360 minutes, so x
                // = 120 and the end moves to 07:00.
                int x = ((8 * 60) - ((int) diff / 60000));
                endCal.set(Calendar.MINUTE, endCal.get(Calendar.MINUTE) + x);
            }

            // Fixed locale keeps the HH:mm axis labels in Western digits. Parsing the stored
            // datetime uses the default locale.
            SimpleDateFormat sdfNew = new SimpleDateFormat("HH:mm", Locale.ENGLISH);

            startCal.setTime(newStartDate);
            ArrayList<Date> dateList = new ArrayList<Date>();

            // Builds one tick per hour, from the truncated start up to and including the end.
            while (startCal.getTimeInMillis() <= endCal.getTimeInMillis()) {
                dateList.add(startCal.getTime());
                startCal.set(Calendar.HOUR_OF_DAY, startCal.get(Calendar.HOUR_OF_DAY) + 1);
            }

            for (int i = 0; i < dateList.size(); i++) {
                // Thins the hour labels as the range grows: every 2nd tick below 13 ticks, every
                // 3rd for 13 to 18, and every 4th from 19. The other ticks get an empty label but
                // keep their position.
                if (i % 2 == 0 && dateList.size() < 13) {
                    mRendererTimeline.addXTextLabel(dateList.get(i).getTime(), sdfNew.format(dateList.get(i)));
                } else if ((i % 3 == 0) && dateList.size() > 12 && dateList.size() < 19) {
                    mRendererTimeline.addXTextLabel(dateList.get(i).getTime(), sdfNew.format(dateList.get(i)));
                } else if ((i % 4 == 0) && dateList.size() > 18) {
                    mRendererTimeline.addXTextLabel(dateList.get(i).getTime(), sdfNew.format(dateList.get(i)));
                } else {
                    mRendererTimeline.addXTextLabel(dateList.get(i).getTime(), "");
                }
            }

            startCal.setTime(newStartDate);
            int x = 0;
            // Pads the axis by one hour on each side below 20 ticks and by two hours otherwise. x
            // counts these padding hours for barSpace.
            if (dateList.size() < 20) {
                startCal.set(Calendar.HOUR_OF_DAY, startCal.get(Calendar.HOUR_OF_DAY) - 1);
                mRendererTimeline.setXAxisMin(startCal.getTimeInMillis());
                x = 1;
            } else {
                startCal.set(Calendar.HOUR_OF_DAY, startCal.get(Calendar.HOUR_OF_DAY) - 2);
                mRendererTimeline.setXAxisMin(startCal.getTimeInMillis());
                x = 2;
            }

            if (dateList.size() < 20) {
                endCal.set(Calendar.HOUR_OF_DAY, endCal.get(Calendar.HOUR_OF_DAY) + 1);
                mRendererTimeline.setXAxisMax(endCal.getTimeInMillis());
                x++;
            } else {
                endCal.set(Calendar.HOUR_OF_DAY, endCal.get(Calendar.HOUR_OF_DAY) + 2);
                mRendererTimeline.setXAxisMax(endCal.getTimeInMillis());
                x = x + 2;
            }

            // getMeasuredWidth returns 0 until the layout has been measured.
            barWidth = graphLayoutSleepTimeLine.getMeasuredWidth();

            int barSpace = ((dateList.size() - 1) + x) * 6;

            // Only factors up to 1.0 and from 1.5 to below 2.0 use the helper. Factors between 1.0
            // and 1.5 and from 2.0 upward fall through to the width-based formula below. The local
            // barWidth shadows the field, so this.barWidth is the measured layout width.
            if (multiplicationFactor <= 1.0f && multiplicationFactor < 1.5) { // normal
                float barWidth = GraphDatalistHelper.setTimelineBarWidth((sleepDetailList.size() + fakeTimeLabelCount), this.barWidth, multiplicationFactor);
                mRendererTimeline.setBarWidth(barWidth);
            } else if (multiplicationFactor >= 1.5 && multiplicationFactor < 2.0f) { // large
                float barWidth = GraphDatalistHelper.setTimelineBarWidth((sleepDetailList.size() + fakeTimeLabelCount), this.barWidth, multiplicationFactor);
                mRendererTimeline.setBarWidth(barWidth);
            } else {
                // Spreads 85% of the measured width over barSpace. Example: 10 ticks with x = 2
                // give (9 + 2) * 6 = 66.
                double usableWidth = barWidth * 0.85;
                mRendererTimeline.setBarWidth((float) usableWidth / barSpace);
            }

            // Turns off the automatic numeric x labels, so only the hour text labels show.
            mRendererTimeline.setXLabels(0);
        }
    }

}
