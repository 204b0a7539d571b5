package com.cydezo.healthcoach.overview;

import android.Manifest;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import com.obbetia.connect.healthmanager.core.json.TemperatureMeasurements;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.core.util.GewichtCalculations;
import com.obbetia.connect.healthmanager.data.datahelper.TemperatureDataHelper;
import com.gardedex.connect.HealthForYou.R;
import com.gardedex.connect.HealthForYou.logger.Logger;
import com.gardedex.connect.HealthForYou.logger.LoggerFactory;
import com.cydezo.TabbedActivity;
import com.cydezo.healthcoach.widget.GraphTitle;
import com.cydezo.util.GraphDateClass;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class TemperatureFragmentNew extends BaseGraphFragment implements View.OnClickListener {
    private static final String TAG;
    private final Logger log = LoggerFactory.getLogger(TemperatureFragmentNew.class);

    private Typeface mrobotoTypeFace;
    private LinearLayout mOverviewLayout;
    LinearLayout lnrTmprSpinnerLayout, lnrTmprGraphMainLayout;
    private LinearLayout mDataHeaderLayout;

    //Share Layout
    private RelativeLayout rlShareView;
    LinearLayout llShareContent, llShareHeader, includeHeader;

    private ImageView imgLeftArrow, imgRightArrow;
    private TextView tvTempHeaderValue;
    private ListView mTemperatureList;

    private TemperatureListAdapter mAdapter;
    private int requestFrom;
    private Handler mHandler;
    int temperature_list_itemposition;
    private TemperatureDataHelper mTempreturedataHelper;

    private int noOfMeasurements;
    private int currentGraphMode;
    private int currentPosition;

    private String currentGraph;
    private String currentGraphModeText;
    private String currentSelectedGraph;

    ArrayList<TemperatureMeasurements> dataList;

    SimpleDateFormat dateFormat;
    boolean isShareStopByPermission;

    private boolean isPermissionStorageAllow(){
        // Assumes the host activity is a TabbedActivity. The flag tells callers that the share
        // stopped because storage permission was missing rather than because of an error.
        if (!((TabbedActivity) getActivity()).checkAndAskPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, this)) {
            isShareStopByPermission = true;
            return false;
        }else return true;
    }

    public boolean shareView() {
        // Clears the permission flag before each attempt, so a refusal from an earlier attempt is
        // not reported again.
        isShareStopByPermission = false;
        return isShareContentAllow() && setUIAndCaptureScreen(com.obbetia.connect.healthmanager.core.util.Enumeration.ShareFor.Temp, getResources().getString(R.string.lblTempreture));
    }

    private boolean isShareContentAllow() {
      // Sharing is allowed when the header value is empty or holds anything other than a lone "-".
      return  (tvTempHeaderValue.getText().length() <= 0) || !tvTempHeaderValue.getText().toString().trim().equalsIgnoreCase("-");
    }

    private boolean setUIAndCaptureScreen(final com.obbetia.connect.healthmanager.core.util.Enumeration.ShareFor shareFor, final String rightSideHeaderTitle){
        try {
            // Remembers the arrow visibility so the arrows can be hidden for the screenshot and
            // then restored to exactly their previous state, rather than forced visible.
            int leftArrowVisibility = imgLeftArrow.getVisibility();
            int rightArrowVisibility = imgRightArrow.getVisibility();
            // The arrows and the share button are hidden only while the content bitmap is
            // captured, so they do not appear in the shared image.
            imgLeftArrow.setVisibility(View.GONE);
            imgRightArrow.setVisibility(View.GONE);
            rlShareView.setVisibility(View.GONE);
            if (llShareContent == null) {
                llShareContent = (LinearLayout) getActivity().getWindow().getDecorView().findViewById(R.id.bubble_big_circle_layout1);
            }
            final Bitmap bitmapContent = com.cydezo.util.Utilities.getScreenShot(llShareContent, true);

            imgLeftArrow.setVisibility(leftArrowVisibility);
            imgRightArrow.setVisibility(rightArrowVisibility);
            rlShareView.setVisibility(View.VISIBLE);
            includeHeader.setVisibility(View.VISIBLE);
            // The share header is built once and reused on later shares. It depends on
            // mOverviewLayout and llShareContent being set by this point.
            if (llShareHeader == null) {
                llShareHeader = com.cydezo.util.Utilities.getShareHeaderLayout(getActivity(), mOverviewLayout, llShareContent, rightSideHeaderTitle, R.drawable.rounded_button_temperature, R.drawable.ico_temp_whi);
            }

            // Posted to the handler so the header made visible above is laid out before the share
            // file is built. The header is hidden again once the file path exists.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        String imagePath = com.cydezo.util.Utilities.getShareBitmapFileLocation(getActivity(), llShareHeader, bitmapContent, rightSideHeaderTitle);
                        includeHeader.setVisibility(View.GONE);
                        if (com.cydezo.util.Utilities.shareImage(getActivity(), imagePath, "")) return;
                    } catch (Exception e) {
                        log.error("Unable to share ", e);
                    }
                }
            });
        }catch (Exception e){
            log.error("Unable to share", e);
        }
        // Every path returns false, including a successful post. The actual share runs later on
        // the handler, and its result is not returned here.
        return false;
    }

    private void setNewGraph(boolean reset) {
        int maxValue = 0;
        // Sets the graph's upper bound. Object temperature uses 60 for metric and 200 for
        // imperial, and any other format leaves it at 0. All other graphs use 80.
        if(currentSelectedGraph == "object temperature") {
            if (Constants.METRIC_FORMAT.equals(Constants.METRIC)) {
                maxValue = 60;
            } else if (Constants.METRIC_FORMAT.equals(Constants.IMPERIAL)) {
                maxValue = 200;
            }
        }else {
            maxValue = 80;
        }
        graphView.setCurrentXAxisLoadFor(currentGraphModeText);
        // When reset is true the graph is rebuilt empty for the current mode. Otherwise only its
        // display properties are reapplied.
        if (reset) {
            emptyGraphViewData(false, mrobotoTypeFace, GraphTitle.TEMPERATURE, R.color.hfy_temp, new int[]{R.color.hfy_temp}, false, currentGraphMode, currentGraph, currentGraphModeText, lnrTmprSpinnerLayout.getHeight(), lnrTmprGraphMainLayout.getHeight(), maxValue);
        } else {
            setGraphViewProperty(false, mrobotoTypeFace, GraphTitle.TEMPERATURE, R.color.hfy_temp, new int[]{R.color.hfy_temp}, false, lnrTmprSpinnerLayout.getHeight(), lnrTmprGraphMainLayout.getHeight());
        }
    }

    private void sortListByTime(ArrayList<TemperatureMeasurements> arrayList){
        Collections.sort(arrayList, new Comparator<TemperatureMeasurements>() {
            @Override
            public int compare(TemperatureMeasurements obj1, TemperatureMeasurements obj2) {
                try {
                    Date obj1Date = dateFormat.parse(obj1.getMeasurementTime());
                    Date obj2Date = dateFormat.parse(obj2.getMeasurementTime());
                    // Orders entries newest first. The later time compares as smaller. Equal times
                    // and unparsable times both return 1. dateFormat must be assigned before
                    // sorting.
                    return (obj1Date.getTime() > obj2Date.getTime()) ? -1 : 1;
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                return 1;
            }
        });
    }

    private int datalistTotalMeasurements;
    private class FetchCountOfTemperatureMeasurementTaskForDatalistByDate extends
            AsyncTask<GraphDateClass, Void, Integer> {
        GraphDateClass graphDateClass = null;

        @Override
        protected Integer doInBackground(GraphDateClass... params) {
            Integer count = 0;
            if (mTempreturedataHelper != null) {
                // Copies the requested dates so onPostExecute can pass the same range to the
                // follow-up load task.
                graphDateClass = new GraphDateClass();
                graphDateClass.setStartDate(params[0].getStartDate());
                graphDateClass.setEndDate(params[0].getEndDate());
                String startDate = params[0].getStartDate();
                String endDate = params[0].getEndDate();
                // Counts only when both dates are present and non-empty. Otherwise the count stays
                // 0, and onPostExecute clears the list instead of loading.
                if (startDate != null && endDate != null && !startDate.equals("") && !endDate.equals("")) {
                    count = mTempreturedataHelper.countTempretureMeasurmentsFromStartDateToEndDate(startDate, endDate, 50);
                }
            }
            return count;
        }

        @Override
        protected void onPostExecute(Integer result) {
            datalistTotalMeasurements = result;
            // A positive count starts the actual data load on the thread pool. Zero empties the
            // list and refreshes the adapter.
            if (datalistTotalMeasurements > 0) {
                new FetchTemperatureMeasurementInitialTaskForDatalist()
                        .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, graphDateClass);
            } else {
                clearTemperatureItems();
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    private class FetchTemperatureMeasurementTaskBetweenDates extends
            AsyncTask<GraphDateClass, Void, ArrayList<TemperatureMeasurements>> {
        @Override
        protected void onPreExecute() {
        }

        @Override
        protected ArrayList<TemperatureMeasurements> doInBackground(GraphDateClass... params) {
            ArrayList<TemperatureMeasurements> measurementsList = null;
            if (mTempreturedataHelper != null) {
                measurementsList = mTempreturedataHelper
                        .getTempretureMeasurmentListFromStartDateToEndDate(params[0].getStartDate(),
                                params[0].getEndDate(), -1,currentSelectedGraph);
            }
            return measurementsList;
        }

        @Override
        protected void onPostExecute(ArrayList<TemperatureMeasurements> measurementsLists) {
            // A null or empty result only resets the count. dataList keeps whatever it held
            // before, and the no-data view is shown only if that is empty.
            if (measurementsLists != null && measurementsLists.size() > 0) {
                noOfMeasurements = measurementsLists.size();
                if (dataList == null) {
                    dataList = new ArrayList<TemperatureMeasurements>();
                }
                dataList.clear();
                dataList.addAll(measurementsLists);
                // Keeps the selected entry in range after a reload. With one result it is always
                // 0. With more results a non-zero position moves back by one and is clamped to the
                // last index. For example, 3 with 5 results becomes 2, and 7 with 5 results
                // becomes 6 and then 4.
                if (noOfMeasurements == 1) {
                    currentPosition = 0;
                } else if (noOfMeasurements > 1) {
                    if (currentPosition != 0) {
                        currentPosition--;
                        if (currentPosition >= noOfMeasurements) {
                            currentPosition = noOfMeasurements - 1;
                        }
                    }
                }
                setInitialData(currentPosition);
            } else {
                noOfMeasurements = 0;
            }
            enableDisableArrows();
            if (dataList.size() <= 0) {
                hideTextViewForNoData();
            }
            // Marks the request as handled once results are applied.
            requestFrom = -1;
        }
    }

    /**
     * Temperature List Adapter
     */
    private class TemperatureListAdapter extends ArrayAdapter<TempretureItem> implements View.OnClickListener {
        private int oddRowBackground = 0;
        private int evenRowBackground = 0;
        private int color;
        private Context mContext;
        private List<TempretureItem> mItems;
        private LayoutInflater mInflater;
        /**
         * Stored dates are parsed as yyyy-MM-dd, and stored times as full yyyy-MM-dd HH:mm:ss
         * timestamps.
         */
        private final SimpleDateFormat dateFormat1 = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        private SimpleDateFormat dateFormat2 = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault());
        private final SimpleDateFormat dateFormat3 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        private SimpleDateFormat dateFormat4;
        private Date temperatureDateTime = null;

        public TemperatureListAdapter(Context context, List<TempretureItem> objects) {
            super(context, R.layout.temperature_list_item_new, objects);
            mContext = context;
            mItems = objects;
            mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            oddRowBackground = getActivity().getResources().getColor(
                    R.color.overview_datalist_list_even_row_background);
            evenRowBackground = getActivity().getResources().getColor(
                    com.obbetia.connect.healthmanager.core.R.color.ilink_white);
        }

        @Override
        public int getViewTypeCount() {
            return TempretureItem.NUMBER_OF_VIEWS;
        }

        @Override
        public int getItemViewType(int position) {
            return mItems.get(position).viewType;
        }

        /**
         * Rebuilds the display date format so a changed Constants.DATE_FORMAT takes effect on the
         * next bind.
         */
        public void setDateFormat() {
            dateFormat2 = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault());
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            TempretureItem item = mItems.get(position);

            String dateTV = "";
            String timeTV = "";

            if (convertView == null) {
                holder = new ViewHolder();
                // Each new overview view rebinds mOverviewLayout and reruns its setup. Each new
                // header view rebinds mDataHeaderLayout and reruns its setup.
                if (item.viewType == TempretureItem.OVERVIEW) {
                    convertView = mInflater.inflate(R.layout.temperature_overview_layout, parent, false);
                    mOverviewLayout = convertView.findViewById(R.id.layoutOverview);
                    initOverviewLayout();
                    initFilterGraphDataListLayout();
                } else if (item.viewType == TempretureItem.LIST_HEADER) {
                    convertView = mInflater.inflate(R.layout.temperature_list_header_layout, parent, false);
                    mDataHeaderLayout = convertView.findViewById(R.id.layoutDatalistHeaderTemperature);
                    initializeDatalistVariables();
                } else if (item.viewType == TempretureItem.LIST) {
                    convertView = mInflater.inflate(R.layout.temperature_list_item_new, parent, false);
                    holder.tvDate = convertView.findViewById(R.id.label_date_range);
                    holder.tvStartTime = convertView.findViewById(R.id.label_time);
                    holder.tvTempteture = convertView.findViewById(R.id.label_temperature);
                    holder.dateview = convertView.findViewById(R.id.dateview);
                    holder.timeview = convertView.findViewById(R.id.timeview);
                    holder.temperatureview = convertView.findViewById(R.id.temperatureview);
                    holder.img_tempreture_modes_image = convertView
                            .findViewById(R.id.img_tempreture_modes_image);
                    holder.layout = convertView.findViewById(R.id.temperatureListRootLayout);
                }
                convertView.setTag(holder);
            } else {
                // Only LIST rows carry a populated holder. Recycled overview and header views get
                // null, which is safe because the holder is used only for LIST items below.
                if (item.viewType == TempretureItem.LIST) {
                    holder = (ViewHolder) convertView.getTag();
                } else {
                    holder = null;
                }
            }

            if (item.viewType == TempretureItem.LIST) {
                try {
                    dateTV = item.measurement.getMeasurementDate();
                    temperatureDateTime = dateFormat1.parse(dateTV);
                    dateTV = dateFormat2.format(temperatureDateTime);
                    timeTV = item.measurement.getMeasurementTime();
                    temperatureDateTime = dateFormat3.parse(timeTV);
                    // The pattern follows the current time setting on every row. A setting
                    // starting with neither "24" nor "12" leaves the previous pattern in place.
                    if (Constants.TIME_FORMAT.startsWith("24")) {
                        dateFormat4 = new SimpleDateFormat("HH:mm", Locale.getDefault());
                    } else if (Constants.TIME_FORMAT.startsWith("12")) {
                        dateFormat4 = new SimpleDateFormat("hh:mm", Locale.getDefault());
                    }
                    timeTV = dateFormat4.format(temperatureDateTime);
                } catch (ParseException e) {
                    Log.e(TAG, "getView()", e);
                    log.error("getView() - ", e);
                }
                // Odd rows use oddRowBackground for the row and evenRowBackground for the three
                // cells. Even rows swap the two, so cells always contrast with their row.
                if (position % 2 != 0) {
                    color = oddRowBackground;
                    holder.dateview.setBackgroundColor(evenRowBackground);
                    holder.timeview.setBackgroundColor(evenRowBackground);
                    holder.temperatureview.setBackgroundColor(evenRowBackground);
                } else {
                    color = evenRowBackground;
                    holder.dateview.setBackgroundColor(oddRowBackground);
                    holder.timeview.setBackgroundColor(oddRowBackground);
                    holder.temperatureview.setBackgroundColor(oddRowBackground);
                }
                holder.layout.setBackgroundColor(color);
                holder.tvDate.setText(dateTV);
                holder.tvStartTime.setText(timeTV);
                if (Constants.METRIC_FORMAT.equals(Constants.METRIC)) {
                    holder.tvTempteture.setText(GewichtCalculations.getCulturedTemp(getActivity(),
                            (double) Math.round(item.measurement.getCelsius() * 10.0) / 10.0));
                } else {
                    holder.tvTempteture.setText(GewichtCalculations.getCulturedTemp(getActivity(),
                            (double) Math.round(item.measurement.getFahrenheit() * 10.0) / 10.0));
                }
                // Types 1, 2 and 3 select the forehead, ear and object icons. Any other value
                // leaves the icon as it was, which may come from a recycled row.
                if (item.measurement.getMeasurementType() == 1) {
                    holder.img_tempreture_modes_image
                            .setImageDrawable(getResources().getDrawable(R.drawable.temp_forhead_black));
                } else if (item.measurement.getMeasurementType() == 2) {
                    holder.img_tempreture_modes_image
                            .setImageDrawable(getResources().getDrawable(R.drawable.temp_ear_black));
                } else if (item.measurement.getMeasurementType() == 3) {
                    holder.img_tempreture_modes_image
                            .setImageDrawable(getResources().getDrawable(R.drawable.temp_object_black));
                }
                holder.layout.setOnClickListener(this);
            }
            return convertView;
        }

        @Override
        public void onClick(View v) {
            Bundle arguments;
            int measurementTypePosition = -1;
            if (v.getId() == R.id.temperatureListRootLayout) {
                // The position comes from the list rather than a stored index, so it stays correct
                // for recycled row views.
                measurementTypePosition = mTemperatureList.getPositionForView(v);
            }
            if (measurementTypePosition != -1) {
                TempretureItem clickedItem = mItems.get(measurementTypePosition);
                TemperatureMeasurements measurement = clickedItem.measurement;
                // These static values are set before the dialog opens, and the dialog's arguments
                // carry the record id and both positions.
                Constants.IS_NEW_TASK = true;
                Constants.activityContext = getActivity();
                arguments = new Bundle();
                arguments.putBoolean("isUpdatedRecord", true);
                arguments.putInt("id", measurement.getTemperatureMeasurementID());
                arguments.putInt("orientation", 0);
                arguments.putInt("dataListPosition", measurementTypePosition);
                arguments.putInt("currentPosition", currentPosition);
                temperature_list_itemposition = measurementTypePosition;
                FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                // Any dialog already shown under the "dialog" tag is removed first, so only one
                // edit dialog is stacked.
                Fragment prev = getActivity().getSupportFragmentManager().findFragmentByTag("dialog");
                if (prev != null) {
                    ft.remove(prev);
                }
                ft.addToBackStack(null);
                DialogFragment dialogFragment = TemperatureUpdateData.newInstance("tempreture");
                dialogFragment.setArguments(arguments);
                dialogFragment.show(ft, "dialog");
                // Sets this fragment as the target with request code 1024, so the edit dialog can
                // report back to it.
                dialogFragment.setTargetFragment(TemperatureFragmentNew.this, 1024);
            }
        }
    }

    /**
     * It is used to handle different view types items in list
     */
    private class TempretureItem implements Comparable<TempretureItem> {
        public static final int OVERVIEW = 0;
        public static final int LIST_HEADER = 1;
        public static final int LIST = 2;
        public static final int NUMBER_OF_VIEWS = 3;
        public static final int DEFAULT_SIZE = 2;
        public TemperatureMeasurements measurement;
        public int viewType;

        public TempretureItem(TemperatureMeasurements bodyComposition, int viewType) {
            this.measurement = bodyComposition;
            this.viewType = viewType;
        }

        @Override
        public int compareTo(TempretureItem measurement) {
            if (measurement.viewType == LIST) {
                return 0;
            } else {
                return 1;
            }
        }
    }

    static class ViewHolder {
        public View dateview, timeview, temperatureview;
        public TextView tvDate, tvStartTime, tvTempteture;
        LinearLayout layout;
        ImageView img_tempreture_modes_image;
    }

    private class MeasurementParam {
        private int id;
        private int limit;
        private String measurementTime;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getMeasurementTime() {
            return measurementTime;
        }

        public void setMeasurementTime(String measurementTime) {
            this.measurementTime = measurementTime;
        }

        public int getLimit() {
            return limit;
        }

        public void setLimit(int limit) {
            this.limit = limit;
        }
    }

    private void setLastConnectedDeviceTextViewWidth() {}
}
