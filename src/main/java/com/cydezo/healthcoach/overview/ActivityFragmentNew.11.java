package com.cydezo.healthcoach.overview;

import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import com.obbetia.connect.healthmanager.core.json.ActivitySensorAverage;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.core.util.GraphUtilities;
import com.obbetia.connect.healthmanager.data.datahelper.ActivitySensorDataHelper;
import com.gardedex.connect.HealthForYou.R;
import com.gardedex.connect.HealthForYou.logger.Logger;
import com.gardedex.connect.HealthForYou.logger.LoggerFactory;
import com.dalnenor.bleapi.ASMeasurement;
import com.cydezo.TabbedActivity;
import com.cydezo.healthcoach.widget.GraphTitle;
import com.cydezo.healthcoach.widget.GraphView;
import com.cydezo.healthcoach.widget.models.GraphData;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.achartengine.util.MathHelper;

public class ActivityFragmentNew extends Fragment implements View.OnClickListener {

    private final Logger log = LoggerFactory.getLogger(ActivityFragmentNew.class);
    private Handler mHandler;
    private Runnable shareImageRunHeader;
    boolean isShareStopByPermission;
    private int noOfMeasurements;
    private ActivitySensorDataHelper mActivitySensorDataHelper;
    private List<ActivityItem> mActivityItems;
    private LinearLayout mOverviewLayout;
    private String strLastTimestamp;
    private int goal;
    private int goalUnit;
    private String currentSelectedGraph;
    private String currentGraphModeText;
    private String currentGraph;
    String yAxisType;
    String graphMinRange;
    String graphMaxRange;
    int graphYGap;
    int stepSkipFromX;
    int stepSkipFromY;
    ArrayList<GraphData> graphDataList;
    int xGapCalculate;
    int graphTargetValue;
    boolean isTargetLineDisplay;
    boolean isDayMode;

    private TextView lblBigBubbleHeaderValue;
    GraphView activityGraphView;
    private Typeface robotoCondensedRegular;
    private DecimalFormat newDecimalFormat;
    private LinearLayout llLastMeasurementContentFirst;
    private LinearLayout llLastMeasurementContentSecond;
    private LinearLayout llLastMeasurementContentThird;
    private LinearLayout llLastMeasurementContentFourth;
    private TextView txtActivityDate;
    private ImageView imgActivityPrevious;
    private ImageView imgActivityNext;
    private RelativeLayout rlShareView;
    private TextView txtShare;
    private ImageView imgShare;
    Bitmap bitmapActualContent;
    LinearLayout includeHeader, llShareHeader;
    LinearLayout lnrActGraphMainLayout, lnrActivityGraphType;

    View viewShareContent;
    View viewShareContentSecond;

    private class MeasurementParam {
        private int id;
        private String measurementDate;
        private int limit;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getMeasurementDate() {
            return measurementDate;
        }

        public void setMeasurementDate(String measurementDate) {
            this.measurementDate = measurementDate;
        }

        public int getLimit() {
            return limit;
        }

        public void setLimit(int limit) {
            this.limit = limit;
        }
    }

    /**
     * One row of the activity list. viewType is OVERVIEW, LIST_HEADER or LIST, and only LIST rows
     * carry a measurement used for ordering.
     */
    private class ActivityItem implements Comparable<ActivityItem> {
        public static final int DEFAULT_SIZE = 2;
        public static final int NUMBER_OF_VIEWS = 3;
        public static final int OVERVIEW = 0;
        public static final int LIST_HEADER = 1;
        public static final int LIST = 2;
        public ASMeasurement measurement;
        public int viewType;

        public ActivityItem(ASMeasurement measurement, int viewType) {
            this.measurement = measurement;
            this.viewType = viewType;
        }

        @Override
        public int compareTo(ActivityItem otherItem) {
            // Only LIST items are ordered by time, newest first, at whole-second resolution. Each
            // timestamp is divided by 1000 before subtracting, so 1_700_000_060_000 ms versus
            // 1_700_000_000_000 ms gives 60, and this item sorts after the newer one. Against any
            // other view type this item always compares as greater.
            if (otherItem.viewType == 2)
                return (int) (otherItem.measurement.getMeasurementTimeStamp() / 1000L - this.measurement.getMeasurementTimeStamp() / 1000L);
            return 1;
        }
    }

    /**
     * Derives y-axis label values for the selected graph from the averages. An empty list leaves
     * everything untouched.
     */
    public void setYAxisLabelsAfterChange(ArrayList<ActivitySensorAverage> arrActivitySensorData, String strGraphTypeSelection) {
        if (arrActivitySensorData.size() > 0) {
            double maxYValue;
            double minYValue;
            List<Double> listMaxValuesData = new ArrayList<>();

            for (ActivitySensorAverage activitySensorAverage : arrActivitySensorData) {

                if (currentSelectedGraph.equals("Steps")) {
                    listMaxValuesData.add((double) (activitySensorAverage.getStepsWalked() + activitySensorAverage.getStepsRun()));
                    // The extra 0 forces the minimum from minmax to 0, so the axis always starts
                    // at zero.
                    listMaxValuesData.add((double) 0);
                } else if (currentSelectedGraph.equals("Distance")) {
                    if (Constants.METRIC_FORMAT.equals(Constants.METRIC)) {
                        listMaxValuesData.add((double) (activitySensorAverage.getNormalDistanceKm() + activitySensorAverage.getIntensiveDistanceKm()));
                    } else {
                        listMaxValuesData.add((double) (activitySensorAverage.getNormalDistanceMiles() + activitySensorAverage.getIntensiveDistanceMiles()));
                    }
                    listMaxValuesData.add((double) 0);
                } else if (currentSelectedGraph.equals("Duration")) {
                    // Normal and intensive duration are summed and divided by 60, e.g. (5400 +
                    // 1800) / 60 = 120.
                    listMaxValuesData.add(((double) (activitySensorAverage.getNormalDuration() + activitySensorAverage.getIntensiveDuration()) / 60));
                    listMaxValuesData.add((double) 0);
                } else if (currentSelectedGraph.equals("Calorie")) {
                    listMaxValuesData.add((double) (activitySensorAverage.getCalConsumption()));
                    listMaxValuesData.add((double) 0);
                }
            }

            // The goal joins the candidates so the axis reaches the target line even when no bar
            // does. It applies only when the goal unit matches the graph.
            if (arrActivitySensorData.size() > 0) {
                if (currentSelectedGraph.equals("Steps")
                        && goalUnit == com.obbetia.connect.healthmanager.core.util.Enumeration.GoalUnit.Steps.getValue()) {
                    listMaxValuesData.add((double) goal);
                } else if (currentGraph.equals("Calorie")
                        && goalUnit == com.obbetia.connect.healthmanager.core.util.Enumeration.GoalUnit.Calories.getValue()) {
                    listMaxValuesData.add((double) goal);
                }
            }

            List<Double> listNewData = null;

            if (currentSelectedGraph.equals("Duration")) {
                double[] maxMinDouble = MathHelper.minmax(listMaxValuesData);
                minYValue = 0;
                // Duration uses a fixed minimum of 0 and an integer maximum, so the fractional
                // part of the largest value is dropped.
                maxYValue = ((int) maxMinDouble[1]);

                final int[] arrYValues = GraphUtilities.getYAxisMaxAndMinValues((int) minYValue, (int) maxYValue, 0);

                if (arrYValues != null) {
                    List<Double> maxYLabelList = GraphUtilities.getLabels(arrYValues[0], arrYValues[1], arrYValues[2]);
                    if (maxYLabelList.size() >= 11) {
                        GraphUtilities.removeOddLabels(maxYLabelList);
                    }
                }


            } else {
                double[] maxMinDouble = MathHelper.minmax(listMaxValuesData);
                minYValue = maxMinDouble[0];
                maxYValue = maxMinDouble[1];

                final double[] arrMaxMinValues = GraphUtilities.getYAxisMaxAndMinValues(minYValue, maxYValue);
                if (arrMaxMinValues != null) {
                    double minLabel = arrMaxMinValues[0];
                    double maxLabel = arrMaxMinValues[1];
                    double step = arrMaxMinValues[2];
                    // The label count comes from the range and the step, e.g. a maximum label of
                    // 12000 with step 2000 gives 6.
                    int noOfSteps = (int) Math.round(maxLabel / step);
                    // Getting decimal label points.
                    List<Double> maxYLabelList = MathHelper.getLabels(minLabel, maxLabel, noOfSteps);
                    // Eleven or more labels are thinned to keep the axis readable.
                    if (maxYLabelList.size() >= 11) {
                        listNewData = GraphUtilities.removeOddLabels(maxYLabelList);
                    } else {
                        listNewData = maxYLabelList;
                    }
                }
            }

            List<String> xValue = new ArrayList<>();
            if (listNewData != null) {
                for (double aListNewData : listNewData) {
                    xValue.add(newDecimalFormat.format(aListNewData));
                }
            }
        }
    }

    private void initOverviewLayout() {
        if (mOverviewLayout != null) {
            initializeOverviewVariables();
            updateViewForOverview();
            noOfMeasurements = mActivitySensorDataHelper.getMeasurementsCount();
            strLastTimestamp = getLastActivityMeasurementTimestamp();

            // Measurements are fetched only when a last timestamp exists. id -1 and limit 10 go to
            // the fetch task, which runs on the shared thread pool.
            if (strLastTimestamp != null && !strLastTimestamp.isEmpty()) {
                MeasurementParam param = new MeasurementParam();
                param.setId(-1);
                param.setMeasurementDate(strLastTimestamp);
                param.setLimit(10);
                FetchActivityMeasurementTask task = new FetchActivityMeasurementTask();
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, param);

            } else {
                hideTextViewForNoData();
            }
        }
    }


    private void clearActivityItems() {
        if (mActivityItems != null && mActivityItems.size() > ActivityItem.DEFAULT_SIZE) {
            // Removing repeatedly at index DEFAULT_SIZE keeps the first two items and drops
            // everything after them. Starting from 7 items, the loop runs 5 times and leaves 2.
            for (int index = mActivityItems.size(); index > ActivityItem.DEFAULT_SIZE; index--) {
                mActivityItems.remove(ActivityItem.DEFAULT_SIZE);
            }
        }
    }

    private void addActivityItems(final List<ASMeasurement> measurements) {
        for (ASMeasurement measurement : measurements) {
            mActivityItems.add(new ActivityItem(measurement, ActivityItem.LIST));
        }
    }

    private void handleShareView(boolean isShareEnable) {

        rlShareView.setVisibility(View.VISIBLE);
        txtShare.setClickable(isShareEnable);
        imgShare.setClickable(isShareEnable);
        imgShare.setImageDrawable(com.cydezo.util.Utilities.getShareIconChangeDrawable(getActivity(), getResources().getColor(R.color.hfy_activity), isShareEnable, getResources().getDrawable(R.drawable.share_activity)));
        txtShare.setTextColor(!isShareEnable ? getResources().getColor(R.color.hfy_grey) : getResources().getColor(R.color.hfy_activity));
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Empty result arrays are ignored entirely, including the call to super.
        if (grantResults != null && permissions != null && grantResults.length != 0 && permissions.length != 0) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            switch (requestCode) {
                // write external storage request
                case 2:
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        // The share is resumed only when it was halted earlier by the permission
                        // prompt.
                        if (isShareStopByPermission) {
                            shareView();
                        }
                    }else {
                        Toast.makeText(getActivity(), R.string.permission_denied_message_write_external_storage, Toast.LENGTH_LONG).show();
                    }
                    break;
            }
        }
    }

    private boolean isPermissionStorageAllow() {
        boolean isPermission = true;

        if (!(((TabbedActivity) getActivity()).checkAndAskPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE, this))) {
            isPermission = false;
            // Records that the share was halted so that a granted result can run shareView again.
            isShareStopByPermission = true;
        }
        return isPermission;
    }

    private boolean isShareContentAllow() {
        // Sharing needs a non-empty date and a header value other than a lone "-".
        return !(txtActivityDate.getText().length() == 0 || (lblBigBubbleHeaderValue.getText().length() > 0 && lblBigBubbleHeaderValue.getText().toString().trim().equalsIgnoreCase("-")));
    }

    public boolean shareView() {
        boolean isShare = false;
        // Cleared on every attempt so that a stale flag cannot trigger a later share.
        isShareStopByPermission = false;
        if (isShareContentAllow()) {
            isShare = setUIAndCaptureScreen(com.obbetia.connect.healthmanager.core.util.Enumeration.ShareFor.Activity,
                    getResources().getString(R.string.lblActivity_toolbar));
        }
        return isShare;
    }

    private boolean setUIAndCaptureScreen(com.obbetia.connect.healthmanager.core.util.Enumeration.ShareFor shareFor,
                                          String strHeaderTitle) {
        boolean isShareSuccess = false;

        try {

            int imgNextVisibility = imgActivityPrevious.getVisibility();
            int imgPrevVisibility = imgActivityNext.getVisibility();


            // Navigation arrows and the share row are hidden so they stay out of the screenshot.
            // Their earlier visibility is restored right after the capture.
            imgActivityPrevious.setVisibility(View.GONE);
            imgActivityNext.setVisibility(View.GONE);
            rlShareView.setVisibility(View.GONE);

            if (viewShareContent == null) {
                viewShareContent = (LinearLayout) getActivity().getWindow().getDecorView().findViewById(R.id.bubble_big_circle_layout1);
            }
            Bitmap first = com.cydezo.util.Utilities.getScreenShot(viewShareContent);
            imgActivityPrevious.setVisibility(imgNextVisibility);
            imgActivityNext.setVisibility(imgPrevVisibility);
            rlShareView.setVisibility(View.VISIBLE);

            LinearLayout lnr = (LinearLayout) mOverviewLayout.findViewById(R.id.lnr_activity_lastMeasurement);
            viewShareContentSecond = lnr;

            Drawable bgDrawable = viewShareContentSecond.getBackground();
            // A white background and share-style rounded rectangles are applied only for the
            // capture and put back right after it.
            viewShareContentSecond.setBackground(getActivity().getDrawable(com.obbetia.connect.healthmanager.core.R.color.white));
            setMeasurementsLayoutBackground(R.drawable.rounded_rectangle_share_activity, llLastMeasurementContentFirst, llLastMeasurementContentSecond, llLastMeasurementContentThird, llLastMeasurementContentFourth);

            Bitmap second = com.cydezo.util.Utilities.getScreenShot(viewShareContentSecond);
            viewShareContentSecond.setBackground(bgDrawable);
            setMeasurementsLayoutBackground(R.drawable.rounded_rectangle, llLastMeasurementContentFirst, llLastMeasurementContentSecond, llLastMeasurementContentThird, llLastMeasurementContentFourth);


            ArrayList<Bitmap> lstBmp = new ArrayList<>();
            lstBmp.add(first);
            lstBmp.add(second);

            bitmapActualContent = com.cydezo.util.Utilities.combineBitmap(false, lstBmp);

            // The header stays visible until the runnable has written the image file, and then it
            // is hidden again.
            includeHeader.setVisibility(View.VISIBLE);

            // The header layout is built once and reused on later shares.
            if (llShareHeader == null) {
                llShareHeader = com.cydezo.util.Utilities.getShareHeaderLayout(getActivity(), mOverviewLayout, viewShareContent, strHeaderTitle, R.drawable.rounded_button_activity, R.drawable.icon_activity_overview);
            }

            shareImageRunHeader = new Runnable() {
                @Override
                public void run() {

                    try {
                        String fileLocation = com.cydezo.util.Utilities.getShareBitmapFileLocation(getActivity(), llShareHeader, bitmapActualContent, strHeaderTitle);
                        includeHeader.setVisibility(View.GONE);

                        com.cydezo.util.Utilities.shareImage(getActivity(), fileLocation, "");
                    } catch (Exception e) {
                        log.error("Unable to share ", e);
                    }

                }
            };
            // Posting runs the file creation after the current message, so the header visibility
            // change can take effect before it is captured.
            mHandler.post(shareImageRunHeader);


        } catch (Exception e) {
            log.error("Unable to share", e);
        }
        return isShareSuccess;
    }

    /**
     * Applies the same drawable to each given view. The drawable is fetched anew for each view.
     */
    private void setMeasurementsLayoutBackground(int drawable, View... views) {
        for (View view : views) {
            view.setBackground(getActivity().getDrawable(drawable));
        }
    }

    private void setGraphViewProperty() {
        activityGraphView.setCurrentXAxisLoadFor(currentGraphModeText);
        activityGraphView.setArrGraphData(graphDataList);
        activityGraphView.setColorsData(new int[]{R.color.activity_sensor_barchart_gray, R.color.hfy_activity});
        activityGraphView.setBarYAxisType(yAxisType);
        activityGraphView.setBarMinRange(graphMinRange);
        activityGraphView.setBarMaxRange(graphMaxRange, graphYGap);
        activityGraphView.setBarStepSkipfromY(stepSkipFromY);
        activityGraphView.setHour12(true);
        activityGraphView.setGraphTitle(GraphTitle.ACTIVITY.toString());
        activityGraphView.setyAxisNumberFormat("integer");
        // Resources and colours are read only while the fragment is attached to an activity,
        // because getResources needs a host.
        if (getActivity() != null && isAdded()) {
            activityGraphView.setLabelSize(getResources().getDimension(R.dimen.graph_axis_text));
            activityGraphView.setLabelColor(ContextCompat.getColor(getActivity(), R.color.graph_axis_text));
        }
        activityGraphView.setLabelTypeface(robotoCondensedRegular);
        activityGraphView.setBarStepSkipfromX(stepSkipFromX);
        activityGraphView.setxGapCalculate(xGapCalculate);
        activityGraphView.setTargetValue(graphTargetValue);
        activityGraphView.setTargetLineDisplay(isTargetLineDisplay);
        activityGraphView.setDayMode(isDayMode);
        // X labels show hours only for every graph except Duration.
        activityGraphView.setOnlyHourDisplay(!currentSelectedGraph.equals("Duration"));
        // Layout heights read as 0 until those layouts have been measured, so the graph gets no
        // padding or total height before the first layout pass.
        activityGraphView.setyPadding(lnrActivityGraphType.getHeight());
        activityGraphView.setGraphTotalHeight(lnrActGraphMainLayout.getHeight());
    }
}
