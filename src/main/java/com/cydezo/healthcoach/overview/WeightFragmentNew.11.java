package com.cydezo.healthcoach.overview;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.fragment.app.Fragment;
import com.obbetia.connect.healthmanager.core.json.ScaleMeasurement;
import com.obbetia.connect.healthmanager.core.json.WeightGraphData;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.core.util.Enumeration;
import com.obbetia.connect.healthmanager.core.util.GraphUtilities;
import com.gardedex.connect.HealthForYou.R;
import com.gardedex.connect.HealthForYou.logger.Logger;
import com.gardedex.connect.HealthForYou.logger.LoggerFactory;
import com.cydezo.TabbedActivity;
import com.cydezo.healthcoach.helper.GraphDatalistHelper;
import com.cydezo.healthcoach.widget.models.GraphData;
import com.cydezo.util.GraphDateClass;
import com.cydezo.util.Utilities;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.achartengine.util.MathHelper;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WeightFragmentNew extends Fragment implements View.OnClickListener {

    private static final String TAG = WeightFragmentNew.class.getCanonicalName();
    private final Logger log = LoggerFactory.getLogger(WeightFragmentNew.class);
    String strWeightGraphData;

    private int goal;
    int targetValue;
    private int currentGraphMode;
    private TextView txtWeightHeaderValue;
    ArrayList<GraphData> graphDataList;

    private LinearLayout layoutWeightNext;
    private LinearLayout layoutWeightPrevious;
    private LinearLayout mOverviewLayout;

    boolean isTargetLineDisplay;
    private RelativeLayout rlShareView;
    private TextView txtShare;
    private ImageView imgShare;

    private Handler mHandler;

    private String currentGraph;
    private String currentSelectedGraph;
    private String currentGraphModeText;
    boolean isDayMode;
    int stepSkipFromX;
    int xGapCalculate;
    int graphMinRange;
    int graphMaxRange;
    int graphYGap;

    //holds share related data
    LinearLayout includeHeader;
    LinearLayout llShareContent;
    LinearLayout llShareHeader;
    boolean isShareStopByPermission;

    /**
     * Fills the graph with zero values for the current period and sets up its axes.
     */
    private void emptyGraphViewData() {

        // This is the span in milliseconds passed to the label generators. It defaults to one day
        // (86,400,000 ms), and modes 1, 2 and 3 widen it to 7, 31 and 372 days.
        long difference = 1000L * 60L * 60L * 24L * 1L;
        if (currentGraphMode == 2) {
            difference = 1000L * 60L * 60L * 24L * 31L;
        } else if (currentGraphMode == 1) {
            difference = 1000L * 60L * 60L * 24L * 7L;
        } else if (currentGraphMode == 3) {
            difference = 1000L * 60L * 60L * 24L * 372L;
        }


        Calendar calendar0 = Calendar.getInstance();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        // This holds today's date in yyyy-MM-dd. It serves as both the range start and the only
        // record date.
        String yesterdayDate = simpleDateFormat.format(calendar0.getTime());
        SimpleDateFormat simpleDateFormat1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        String currentDate = simpleDateFormat1.format(Calendar.getInstance().getTime());
        ArrayList<String> temp = new ArrayList<String>();

        temp.add(yesterdayDate);

        ArrayList<GraphDateClass> graphDateClassArrayList = new ArrayList<>();
        graphDateClassArrayList.addAll(GraphDatalistHelper.generateTabLabelsForRecords(currentGraphModeText, yesterdayDate, currentDate, temp));


        Calendar calendar = Calendar.getInstance();

        calendar.set(Calendar.DAY_OF_WEEK, calendar.getFirstDayOfWeek());

        SimpleDateFormat inmonthFormat = null;
        SimpleDateFormat simpleDateFormat2 = null;
        List<Long> labletDate = new ArrayList<>();
        isDayMode = false;
        try {
            // The mode strings are case-sensitive ("Day", "Week", "MONTH", "Year"). Any other
            // value leaves labletDate empty, so no points are built and the null inmonthFormat is
            // never used.
            if (currentGraph.equals("Day")) {
                simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                // The Day graph uses the same date as both bounds and steps by 24 hours.
                labletDate.addAll(GraphUtilities.generateTimeLables(simpleDateFormat.parse(graphDateClassArrayList.get(0).getStartDate()), simpleDateFormat.parse(graphDateClassArrayList.get(0).getStartDate()), 3600l * 1000 * 24, difference));
                inmonthFormat = new SimpleDateFormat("HH:mm".replace("yyyy", "yy"), Locale.getDefault());
                stepSkipFromX = 5;
                xGapCalculate = 0;
                isDayMode = true;
            } else if (currentGraph.equals("Week")) {
                simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                labletDate.addAll(GraphUtilities.generateDateLables(simpleDateFormat.parse(graphDateClassArrayList.get(0).getStartDate()), simpleDateFormat.parse(graphDateClassArrayList.get(0).getEndDate()), 3600l * 1000 * 24 * 7, difference));
                if (Constants.DATE_FORMAT.equalsIgnoreCase("yyyy-MM-dd")) {
                    // With "yyyy-MM-dd", substring(5) keeps "MM-dd", so week labels show only
                    // month and day.
                    inmonthFormat = new SimpleDateFormat((Constants.DATE_FORMAT).substring(5, (Constants.DATE_FORMAT).length()).replace("yyyy", "yy"), Locale.getDefault());
                } else {
                    inmonthFormat = new SimpleDateFormat("EEE", Locale.getDefault());
                }
                stepSkipFromX = 0;
                xGapCalculate = (int) (Constants.multiplicationFactor == 1 ? 2 : 0);

            } else if (currentGraph.equals("MONTH")) {
                simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                Calendar calendar1 = Calendar.getInstance();
                try {
                    Date startDate = simpleDateFormat.parse(graphDateClassArrayList.get(0).getStartDate());
                    Date endDate = simpleDateFormat.parse(graphDateClassArrayList.get(0).getEndDate());

                    calendar1.setTime(startDate);
                    int actualMaximum = calendar1.getActualMaximum(Calendar.DAY_OF_MONTH);
                    calendar1.setTime(endDate);
                    // The first label is moved back from the end date by the length of the start
                    // month. For example, an end on day 31 with a 31-day start month gives 31 - 31
                    // + 1 = day 1 of the end month.
                    int dateDiffinDay = calendar1.get(Calendar.DAY_OF_MONTH) - actualMaximum + 1;
                    calendar1.set(Calendar.DAY_OF_MONTH, dateDiffinDay);
                    labletDate.addAll(GraphUtilities.generateDateLables(calendar1.getTime(), endDate, 3600l * 1000 * 24 * 31, difference));
                } catch (ParseException e) {
                    Log.e(TAG, "emptyGraphViewData()", e);
                    log.error("emptyGraphViewData() - ", e);
                }
                // With "yyyy-MM-dd" this keeps "MM-dd". Any other format keeps its first five
                // characters, e.g. "dd.MM.yyyy" becomes "dd.MM".
                simpleDateFormat2 = new SimpleDateFormat((Constants.DATE_FORMAT.equalsIgnoreCase("yyyy-MM-dd") ? (Constants.DATE_FORMAT).substring(5, (Constants.DATE_FORMAT).length()) : (Constants.DATE_FORMAT).substring(0, 5)).replace("yyyy", "yy"), Locale.getDefault());
                inmonthFormat = simpleDateFormat2;
                stepSkipFromX = 6;
                xGapCalculate = 0;

            } else if (currentGraph.equals("Year")) {
                simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                Calendar calendar1 = Calendar.getInstance();
                try {
                    Date startDate = simpleDateFormat.parse(graphDateClassArrayList.get(0).getStartDate());
                    Date endDate = simpleDateFormat.parse(graphDateClassArrayList.get(0).getEndDate());
                    calendar1.setTime(endDate);
                    // The last Year label is pinned to the first day of the end date's month.
                    calendar1.set(Calendar.DATE, calendar1.getActualMinimum(Calendar.DATE));

                    labletDate.addAll(GraphUtilities.generateDateLables(startDate, calendar1.getTime(), 3600l * 1000 * 24 * 31, difference));
                } catch (ParseException e) {
                    Log.e(TAG, "emptyGraphViewData()", e);
                    log.error("emptyGraphViewData() - ", e);
                }
                inmonthFormat = new SimpleDateFormat(GraphDatalistHelper.getYearFormat(0, 2, 0), Locale.getDefault());
                stepSkipFromX = 0;
                xGapCalculate = 0;
            }

        } catch (ParseException e) {
            e.printStackTrace();
        }

        List<WeightGraphData> listItems = new ArrayList<WeightGraphData>();

        for (long date1 : labletDate) {
            listItems.add(new WeightGraphData(date1, 0.0));
        }


        JSONArray jsonArray = new JSONArray();

        for (int i = 0; i < listItems.size(); i++) {
            JSONObject jsonObject = new JSONObject();
            try {
                String xDateValue = inmonthFormat.format(new Date(listItems.get(i).date));
                if (currentGraph.equals("Day") && i == (listItems.size() - 1)) {
                    // The last Day label is forced to "24:00" because the HH:mm format would show
                    // that point, midnight, as "00:00".
                    xDateValue = "24:00";
                }
                jsonObject.put("X", xDateValue);
                jsonObject.put("Yvalue", listItems.get(i).weightGraphValue);
                jsonArray.put(jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Android's org.json escapes "/" as "\/" in toString(), so backslashes are stripped to
        // keep slash-separated date labels readable. Any other backslash is dropped as well.
        strWeightGraphData = jsonArray.toString().replace("\\", "");


        graphDataList = new ArrayList<>();
        try {
            graphDataList.add(new GraphData(new JSONArray(strWeightGraphData)));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The Y range always starts at 0 and uses a fixed upper value per graph. For Weight, the
        // goal is included so the target line stays in range, e.g. a goal of 200 raises the
        // maximum above 150.
        List<Double> numbers = new ArrayList<>();
        numbers.add(0.0);
        if (currentSelectedGraph.equals("Weight")) {
            numbers.add(150.0);
            numbers.add((double) goal);
        } else if (currentSelectedGraph.equals("Bodyfat")) {
            numbers.add(4.0);
        } else {
            numbers.add(26.0);
        }

        double[] minMax = MathHelper.minmax(numbers);

        double[] yAsix = GraphUtilities.getYAxisMaxAndMinValues((int) minMax[0], (int) minMax[1]);
        int min = (int) yAsix[0], max = (int) yAsix[1], gap = (int) yAsix[2];

        graphMinRange = min;
        graphMaxRange = max;
        graphYGap = gap;
        targetValue = 0;
        isTargetLineDisplay = false;
        // Only the Weight graph shows a target line. Otherwise the target stays 0.
        if (currentSelectedGraph.equals("Weight")) {
            isTargetLineDisplay = true;
            targetValue = goal;
        }

        setGraphViewProperty();

    }

    /**
     * The share row is always made visible. isVisible only toggles clickability and switches
     * between the weight colour and grey.
     */
    private void handleShareView(boolean isVisible) {
        rlShareView.setVisibility(View.VISIBLE);
        txtShare.setClickable(isVisible);
        imgShare.setClickable(isVisible);
        imgShare.setImageDrawable(Utilities.getShareIconChangeDrawable(getActivity(), getResources().getColor(R.color.hfy_weight), isVisible, getResources().getDrawable(R.drawable.share_scale)));
        txtShare.setTextColor(getResources().getColor(!isVisible ? R.color.hfy_grey : R.color.hfy_weight));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        // Result arrays can be empty when the permission request is interrupted. Such results are
        // ignored without calling super.
        if (grantResults != null && permissions != null && grantResults.length !=0 && permissions.length != 0){
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);

            switch (requestCode) {
                // Only request code 2 is handled. A grant restarts sharing only if an earlier
                // share was stopped waiting for this permission.
                case 2: {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        if (isShareStopByPermission){
                            shareView();
                        }
                    } else {
                        Toast.makeText(getActivity(), R.string.permission_denied_message_write_external_storage, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }

    }

    private boolean isPermissionStorageAllow() {
        boolean isPermission = ((TabbedActivity) getActivity()).checkAndAskPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, this);
        if (!isPermission) {
            // This flag lets onRequestPermissionsResult resume the share once storage access is
            // granted.
            isShareStopByPermission = true;
        }
        return isPermission;
    }

    private boolean isShareContentAllow() {
        // Sharing is blocked only when the header shows exactly "-" (surrounding spaces ignored).
        // An empty header still allows sharing.
        return !(txtWeightHeaderValue.getText().length() > 0 && txtWeightHeaderValue.getText().toString().trim().equalsIgnoreCase("-"));
    }


    public boolean shareView() {
        boolean isShare = false;
        // The flag is cleared first so that a later grant does not replay an older share attempt.
        isShareStopByPermission = false;
        if (isShareContentAllow()) {
            isShare = setUIAndCaptureScreen(Enumeration.ShareFor.Weight, getResources().getString(R.string.lblWeight_toolbar));
        }
        return isShare;
    }

    private boolean setUIAndCaptureScreen(final Enumeration.ShareFor shareFor, final String rightSideHeaderTitle) {
        try {
            // The current visibilities are saved so they can be restored as they were rather than
            // forced visible.
            int viewWeightPrevious = layoutWeightPrevious.getVisibility();
            int viewWeightNext = layoutWeightNext.getVisibility();

            // hide navigation and share controls while capturing
            layoutWeightPrevious.setVisibility(View.GONE);

            layoutWeightNext.setVisibility(View.GONE);

            rlShareView.setVisibility(View.GONE);
            // The content view is looked up once and cached for later shares.
            if (llShareContent == null) {
                llShareContent = (LinearLayout) getActivity().getWindow().getDecorView().findViewById(R.id.bubble_big_circle_layout1);
            }

            // The screenshot is taken while the navigation and share controls are hidden. They are
            // restored right after.
            final Bitmap bitmapContent = Utilities.getScreenShot(llShareContent, true);

            layoutWeightPrevious.setVisibility(viewWeightPrevious);
            layoutWeightNext.setVisibility(viewWeightNext);
            rlShareView.setVisibility(View.VISIBLE);

            // The header is shown only for the deferred file creation and is hidden again inside
            // the posted task.
            includeHeader.setVisibility(View.VISIBLE);


            // The share header layout is built once and reused.
            if (llShareHeader == null) {
                llShareHeader = Utilities.getShareHeaderLayout(getActivity(), mOverviewLayout, llShareContent, rightSideHeaderTitle, R.drawable.rounded_button_weight, R.drawable.icon_weight_overview);
            }

            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {

                        String filePath = Utilities.getShareBitmapFileLocation(getActivity(), llShareHeader, bitmapContent, rightSideHeaderTitle);
                        includeHeader.setVisibility(View.GONE);
                        if (Utilities.shareImage(getActivity(), filePath, "")) {
                            return;
                        }

                    } catch (Exception e) {
                        log.error("Unable to share ", e);
                    }

                }
            });

        } catch (Exception e) {
            log.error("Unable to share", e);
        }

        // This always returns false, so shareView() also reports false even when a share is
        // started.
        return false;
    }


    static class WeightItemHolder {

        TextView date, time, bmi, weight;
        LinearLayout layout;
        LinearLayout layoutArrow;
        View viewListItemDate, viewListItemTime, viewListItemWeight;
    }

    private class WeightItem implements Comparable<WeightItem> {

        public static final int LIST_HEADER = 1;
        public static final int LIST = 2;
        public static final int OVERVIEW = 0;
        public static final int NUMBER_OF_VIEWS = 3;

        public static final int DEFAULT_SIZE = LIST;

        public ScaleMeasurement measurement;
        public int viewType;

        public WeightItem(ScaleMeasurement measurement, int viewType) {
            this.measurement = measurement;
            this.viewType = viewType;
        }

        @Override
        public int compareTo(WeightItem another) {
            int result = 1;
            if (another.viewType == LIST) {
                // Only LIST items compare by timestamp, newest first, in whole seconds.
                // Measurements within the same second compare equal. Against any other view type
                // the result is always 1.
                result = (int) (another.measurement.getMeasurementTimeStamp() / 1000 - this.measurement.getMeasurementTimeStamp() / 1000);
            }

            return result;
        }

    }

    private void setLastConnectedDeviceTextViewWidth() {


    }
}
