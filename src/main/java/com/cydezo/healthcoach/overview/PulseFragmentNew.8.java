package com.cydezo.healthcoach.overview;

import android.Manifest;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.obbetia.connect.healthmanager.data.datahelper.PulseDataHelper;
import com.gardedex.connect.HealthForYou.R;
import com.gardedex.connect.HealthForYou.logger.Logger;
import com.gardedex.connect.HealthForYou.logger.LoggerFactory;
import com.dalnenor.bleapi.enums.POMeasurements;
import com.dalnenor.bleapi.events.Po60DeviceDisconnected;
import com.dalnenor.bleapi.events.PoDeviceConnected;
import com.dalnenor.bleapi.events.PulseOxiConnectionStatus;
import com.cydezo.TabbedActivity;
import com.cydezo.healthcoach.widget.GraphTitle;
import com.cydezo.util.GraphDateClass;
import com.squareup.otto.Subscribe;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class PulseFragmentNew extends BaseGraphFragment implements View.OnClickListener {

    private static final String TAG = PulseFragmentNew.class.getSimpleName();
    private final Logger log = LoggerFactory.getLogger(PulseFragmentNew.class);
    /*Data List*/
    private PulseOxiListAdapter mAdapter;
    private Handler mHandler;
    private LinearLayout mOverviewLayout;
    private ImageView imgPulseOxiNext, imgPulseOxiPrevious;
    private int datalistTotalMeasurements;
    boolean isShareStopByPermission;
    private PulseDataHelper mPulsedataHelper;

    /*Share*/
    private RelativeLayout rlShareView;
    private TextView txtShare;
    private ImageView imgShare;
    LinearLayout lnrPulseGraphMainLayout, lnrSpPulLabelsLayout;
    LinearLayout llShareContent, llShareHeader;
    LinearLayout includeHeader;
    private Typeface mrobotoTypeFace;

    private TextView tvLastConnectedDeviceText, tvLastConnectedDeviceTimestamp;
    private ImageView imgLastConnectedDeviceIndicator;
    private RelativeLayout connectionStatusLayoutPulseOxi;

    //Graph
    private String currentGraph, currentGraphModeText;
    private int currentGraphMode;
    private TextView tvCurrentspo2Value, pulseoxi_range_text;
    private SharedPreferences sharedPreferences;


    private void clearPulseOxiItems() {
        if (mPulseOxiItems != null && mPulseOxiItems.size() > PulseOxiItem.DEFAULT_SIZE) {
            // Removes at the fixed index DEFAULT_SIZE because each removal shifts the rest left,
            // so the loop runs size - DEFAULT_SIZE times. With 7 items and DEFAULT_SIZE 2 it
            // removes 5 and keeps items 0 and 1. A null list or one with DEFAULT_SIZE or fewer
            // items is left as it is.
            for (int i = mPulseOxiItems.size(); i > (PulseOxiItem.DEFAULT_SIZE); i--) {
                mPulseOxiItems.remove(PulseOxiItem.DEFAULT_SIZE);
            }
        }
    }

    private class FetchCountOfBloodPressureMeasurementTaskForDatalistByDate extends AsyncTask<GraphDateClass, Void, Integer> {

        /**
         * Keeps a copy of the requested range so that onPostExecute can pass the same dates on to
         * the follow-up fetch.
         */
        GraphDateClass graphDateClass = null;

        @Override
        protected Integer doInBackground(GraphDateClass... dateParams) {
            // Stays 0 when there is no helper or when either date is null or empty. The caller
            // treats that as "no data".
            Integer datalistTotalMeasurements = 0;
            if (null != mPulsedataHelper) {
                graphDateClass = new GraphDateClass();
                graphDateClass.setStartDate(dateParams[0].getStartDate());
                graphDateClass.setEndDate(dateParams[0].getEndDate());

                String startDate = dateParams[0].getStartDate();
                String endDate = dateParams[0].getEndDate();

                if (startDate != null && endDate != null && !startDate.equals("") && !endDate.equals("")) {
                    datalistTotalMeasurements = mPulsedataHelper.countPulseMeasurmentsFromStartDateToEndDate(startDate, endDate);
                }
            }
            return datalistTotalMeasurements;
        }

        @Override
        protected void onPostExecute(Integer totalCountOfMeasurements) {

            // Writes the fragment's field, not the local of the same name in doInBackground. This
            // runs on the UI thread.
            datalistTotalMeasurements = totalCountOfMeasurements;

            // Loads rows only when the count is positive. Otherwise it drops every list row beyond
            // the fixed leading items and redraws.
            if (datalistTotalMeasurements > 0) {
                new FetchPulseOxiMeasurementInitialTaskForDatalist().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                        graphDateClass);
            } else {
                //Keeps the first DEFAULT_SIZE items and removes the rest
                clearPulseOxiItems();
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    private void addPulseOxiItems(List<POMeasurements> items) {

        for (POMeasurements pulseOxiItem : items) {
            // Every measurement added here is a LIST row, which is the type compareTo orders by
            // time.
            mPulseOxiItems.add(new PulseOxiItem(pulseOxiItem, PulseOxiItem.LIST));
        }
    }

    private class PulseOxiItem implements Comparable<PulseOxiItem> {

        public static final int OVERVIEW = 0;
        public static final int LIST_HEADER = 1;
        public static final int LIST = 2;
        public POMeasurements measurement;
        /**
         * Matches the three view type constants 0, 1 and 2.
         */
        public static final int NUMBER_OF_VIEWS = 3;
        /**
         * The number of leading entries in mPulseOxiItems that survive clearPulseOxiItems.
         */
        public static final int DEFAULT_SIZE = 2;

        public int viewType;

        public PulseOxiItem(POMeasurements pulseOxiMeasurement, int viewType) {
            measurement = pulseOxiMeasurement;
            this.viewType = viewType;
        }

        @Override
        public int compareTo(PulseOxiItem pulseOxiItem) {

            if (pulseOxiItem.viewType == LIST) {
                // Sorts newest-offset-first: a larger getDiffFromStartDate comes before a smaller
                // one. For other = 5000 ms and this = 2000 ms the result is 5 - 2 = 3, so this
                // item goes after the other. Milliseconds are cut to whole seconds before
                // subtracting, so offsets within the same second compare equal.
                return (int) ((pulseOxiItem.measurement.getDiffFromStartDate() / 1000)
                        - (measurement.getDiffFromStartDate() / 1000));
            } else {
                // Against any non-LIST item, this item always sorts after it.
                return 1;
            }
        }

    }

    /**
     * Caches a list row's child views so they are not looked up again for each bind.
     */
    static class ViewHolder {
        public TextView tvDate;
        public TextView tvStartTime;
        public TextView tvDuration;
        public TextView tvSpoAvg;
        public TextView tvPulseAvg;

        View viewDataListDate;
        View viewDataListTime;
        View viewDataListDuration;
        View viewDataListSpo2;
        LinearLayout layout, layoutArrow;
    }

    @Subscribe
    public void onPulseOxiConnectionStatus(final PulseOxiConnectionStatus connectionPulseOxiEvent) {

        if (connectionPulseOxiEvent.getPulseOxiConnectionStatus()) {

            // Bus events may arrive off the main thread, so all view changes are posted to the UI
            // thread.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    if (connectionStatusLayoutPulseOxi != null && showSelectedPulseOxiDevices()) {
                        connectionStatusLayoutPulseOxi.setVisibility(View.VISIBLE);
                    } else {
                        connectionStatusLayoutPulseOxi.setVisibility(View.GONE);
                    }

                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {

                            tvLastConnectedDeviceText.setVisibility(View.GONE);
                            tvLastConnectedDeviceTimestamp.setText(getResources().getString(com.obbetia.connect.healthmanager.core.R.string.ScaleOverview_Connection_Status_Connected));
                            imgLastConnectedDeviceIndicator.setImageResource(R.drawable.normal_value_indicator_dot);
                            setLastConnectedDeviceTextViewWidth();
                        }
                    }, 50);
                }
            });
        } else {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {


                    if (connectionStatusLayoutPulseOxi != null && showSelectedPulseOxiDevices()) {
                        connectionStatusLayoutPulseOxi.setVisibility(View.VISIBLE);
                    } else {
                        connectionStatusLayoutPulseOxi.setVisibility(View.GONE);
                    }

                    // If no timestamp is stored, getLong yields 0 and Date(0) is what gets
                    // formatted.
                    String lastConnectedBPTime = com.cydezo.util.Utilities.getFormattedConnectionStatusTime(new Date(sharedPreferences.getLong("LastConnectionTimeStampBP", 0)));
                    tvLastConnectedDeviceText.setVisibility(View.VISIBLE);
                    tvLastConnectedDeviceText.setText(getResources().getString(R.string.last_connected) + ":");
                    tvLastConnectedDeviceTimestamp.setText(" " + lastConnectedBPTime);
                    imgLastConnectedDeviceIndicator.setImageResource(R.drawable.veryhigh_value_indicator_dot);
                    setLastConnectedDeviceTextViewWidth();
                }
            });
        }
    }

    /***
     * On run time device connected
     */
    @Subscribe
    public void onPO60DeviceConnected(final PoDeviceConnected deviceConnectedEvent) {

        Log.d(TAG, "PoDeviceConnected Connect");
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if (connectionStatusLayoutPulseOxi != null && showSelectedPulseOxiDevices()) {
                    connectionStatusLayoutPulseOxi.setVisibility(View.VISIBLE);
                } else {
                    connectionStatusLayoutPulseOxi.setVisibility(View.GONE);
                }

                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {


                        tvLastConnectedDeviceText.setVisibility(View.GONE);
                        imgLastConnectedDeviceIndicator.setImageDrawable(getResources().getDrawable(R.drawable.normal_value_indicator_dot));
                        setConnectionStatus();
                        setLastConnectedDeviceTextViewWidth();
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {

                            }
                        }, 300);
                    }
                }, 50);

            }
        });
    }

    /***
     * Po60 data transfer finished
     */
    @Subscribe
    public void onPO60DataTransferFinish(final Po60DeviceDisconnected deviceDisconnectEvent) {
        Log.d(TAG, "Po60DeviceDisconnected disconnect in transfer finished");
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Refreshes overview, graph and list first, so the new data is shown before the
                // status line switches to "last connected".
                updateViewForOverview();
                updateViewForGraph();
                updateViewForDataList();

                if (connectionStatusLayoutPulseOxi != null && showSelectedPulseOxiDevices()) {
                    connectionStatusLayoutPulseOxi.setVisibility(View.VISIBLE);
                } else {
                    connectionStatusLayoutPulseOxi.setVisibility(View.GONE);
                }

                String lastConnectedBPTime = com.cydezo.util.Utilities.getFormattedConnectionStatusTime(new Date(sharedPreferences.getLong("pref_last_connection_timestamp_pulse_oxi", 0)));
                tvLastConnectedDeviceText.setVisibility(View.VISIBLE);
                tvLastConnectedDeviceText.setText(getResources().getString(R.string.last_connected) + ":");
                tvLastConnectedDeviceTimestamp.setText(" " + lastConnectedBPTime);
                imgLastConnectedDeviceIndicator.setImageResource(R.drawable.veryhigh_value_indicator_dot);
                setConnectionStatus();
                setLastConnectedDeviceTextViewWidth();

            }
        });
    }

    /**
     * Shows the status row only when a device name and MAC are both stored. The stored connected
     * flag then picks between the "connected" text and the last-connection time.
     */
    private void setConnectionStatus() {
        if (connectionStatusLayoutPulseOxi != null && showSelectedPulseOxiDevices()) {
            connectionStatusLayoutPulseOxi.setVisibility(View.VISIBLE);

            if (sharedPreferences.getBoolean("pref_connection_status_pulse_oxi", false)) {
                getActivity().runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        tvLastConnectedDeviceText.setVisibility(View.GONE);
                        tvLastConnectedDeviceTimestamp.setText(getResources().getString(com.obbetia.connect.healthmanager.core.R.string.ScaleOverview_Connection_Status_Connected));
                        imgLastConnectedDeviceIndicator.setImageResource(R.drawable.normal_value_indicator_dot);
                    }
                });

            } else {
                getActivity().runOnUiThread(new Runnable() {

                    @Override
                    public void run() {

                        tvLastConnectedDeviceText.setVisibility(View.VISIBLE);
                        tvLastConnectedDeviceText.setText(getResources().getString(R.string.last_connected) + ":");

                        String lastConnectedBPTime = com.cydezo.util.Utilities.getFormattedConnectionStatusTime(new Date(sharedPreferences.getLong("pref_last_connection_timestamp_pulse_oxi", 0)));
                        tvLastConnectedDeviceTimestamp.setText(" " + lastConnectedBPTime);
                        imgLastConnectedDeviceIndicator.setImageResource(R.drawable.veryhigh_value_indicator_dot);
                    }
                });
            }
        } else {
            // INVISIBLE keeps the row's space in the layout, unlike the GONE used by the event
            // handlers.
            connectionStatusLayoutPulseOxi.setVisibility(View.INVISIBLE);
        }
    }

    /***
     * Return true if a pulse oxi device has been selected
     */
    private boolean showSelectedPulseOxiDevices() {
        // Returns true only when both name and MAC are stored. Any exception while reading gives
        // false.
        boolean isDeviceConnected = false;
        try {
            if (sharedPreferences != null) {
                String lastConnectedDevice = sharedPreferences.getString("pref_last_connected_device_name_pulse_oxi", null);
                String lastConnectedDeviceMac = sharedPreferences.getString("pref_last_connected_device_mac_pulse_oxi", null);
                if (lastConnectedDevice != null && lastConnectedDeviceMac != null) {
                    isDeviceConnected = true;
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "showSelectedBloodpressureDevices : " + e);
        }
        return isDeviceConnected;
    }

    public Date getDate(String date) {
        // A new formatter is built on each call, so no instance is shared between threads. It
        // parses "yyyy-MM-dd HH:mm:ss" in the default locale and returns null for text that does
        // not match.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        Date dateTime = null;
        try {
            dateTime = simpleDateFormat.parse(date);
        } catch (ParseException e1) {
            e1.printStackTrace();
        }
        return dateTime;
    }

    private void pulseOxiRangeLabels(int strIntLabelValue) {
        // 0 means no reading and clears the label. Below 90 is critical, 90-93 low and 94-99
        // normal. Values of 100 and above leave the previous text unchanged.
        if (strIntLabelValue == 0) {
            pulseoxi_range_text.setText("");
        } else if (strIntLabelValue < 90) {
            pulseoxi_range_text.setText(getResources().getString(R.string.pulse_oxi_critical_range));
        } else if (strIntLabelValue >= 90 && strIntLabelValue <= 93) {
            pulseoxi_range_text.setText(getResources().getString(R.string.pulse_oxi_low_range));
        } else if (strIntLabelValue >= 94 && strIntLabelValue <= 99) {
            pulseoxi_range_text.setText(getResources().getString(R.string.pulse_oxi_normal_range));
        }
    }

    private void handleShareView(boolean bolValue) {
        rlShareView.setVisibility(View.VISIBLE);
        txtShare.setClickable(bolValue);
        imgShare.setClickable(bolValue);
        imgShare.setImageDrawable(com.cydezo.util.Utilities.getShareIconChangeDrawable(getActivity(),
                getResources().getColor(R.color.hfy_pulse), bolValue, getResources().getDrawable(R.drawable.share_pulse_oximeter)));
        txtShare.setTextColor(getResources().getColor((!bolValue) ? R.color.hfy_grey : R.color.hfy_pulse));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Empty or null result arrays return before the super call and before any handling.
        if (grantResults == null || permissions == null || grantResults.length == 0 || permissions.length == 0) {
            return;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            case 2:
                // Only request code 2 is handled, and only the first result is checked.
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Resumes sharing only when an earlier share attempt was halted by the
                    // permission prompt.
                    if (isShareStopByPermission) {
                        shareView();
                    }
                } else {
                    Toast.makeText(getActivity(), R.string.permission_denied_message_write_external_storage, Toast.LENGTH_LONG).show();
                }
                break;

        }
    }

    private boolean isPermissionStorageAllow() {
        boolean res = ((TabbedActivity) getActivity()).checkAndAskPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, this);
        if (!res) {
            // Marks the share as interrupted so that a later grant in onRequestPermissionsResult
            // restarts it.
            isShareStopByPermission = true;
        } else {
            return true;
        }
        return false;
    }

    private boolean isShareContentAllow() {
        // A "-" placeholder means no current SpO2 value, and sharing is refused. Empty text still
        // counts as shareable.
        if (tvCurrentspo2Value.getText().length() > 0) {
            if (tvCurrentspo2Value.getText().toString().trim().equalsIgnoreCase("-")) {
                return false;
            }
        }
        return true;
    }

    public boolean shareView() {
        // Cleared first so that a later permission grant does not start a second share.
        isShareStopByPermission = false;
        if (isShareContentAllow()) {
            return setUIAndCaptureScreen(com.obbetia.connect.healthmanager.core.util.Enumeration.ShareFor.Puls, getResources().getString(R.string.lblPulseOxi));
        }
        return false;
    }

    /**
     * Always returns false. The actual share runs later, on the handler.
     */
    private boolean setUIAndCaptureScreen(com.obbetia.connect.healthmanager.core.util.Enumeration.ShareFor tag, String shareHeaderText) {
        final String title = shareHeaderText;

        try {
            // Saves the arrows' visibility so it can be restored exactly after the screenshot. The
            // arrows and share bar are hidden so they do not show up in the image.
            int privousTopVisibility = imgPulseOxiPrevious.getVisibility();
            int nextBottomVisibility = imgPulseOxiNext.getVisibility();
            imgPulseOxiPrevious.setVisibility(View.GONE);
            imgPulseOxiNext.setVisibility(View.GONE);
            rlShareView.setVisibility(View.GONE);

            // Looked up once from the window's decor view and then reused.
            if (llShareContent == null) {
                llShareContent = (LinearLayout) getActivity().getWindow().getDecorView().findViewById(R.id.bubble_big_circle_layout1);
            }
            final Bitmap bitmapImage = com.cydezo.util.Utilities.getScreenShot(llShareContent, true);

            imgPulseOxiPrevious.setVisibility(privousTopVisibility);
            imgPulseOxiNext.setVisibility(nextBottomVisibility);
            rlShareView.setVisibility(View.VISIBLE);
            // The header is shown here and hidden again inside the posted task, after the share
            // file has been built with it.
            includeHeader.setVisibility(View.VISIBLE);

            if (llShareHeader == null) {
                llShareHeader = com.cydezo.util.Utilities.getShareHeaderLayout(getActivity(), mOverviewLayout,
                        llShareContent, title, R.drawable.rounded_button_pulse, R.drawable.icon_pulse_overview);
            }


            // Runs on a later pass of the handler's queue, after the visibility changes above have
            // been requested.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        String imgPath = com.cydezo.util.Utilities.getShareBitmapFileLocation(getActivity(), llShareHeader, bitmapImage, title);
                        includeHeader.setVisibility(View.GONE);
                        boolean isWriteToStorage = com.cydezo.util.Utilities.shareImage(getActivity(), imgPath, "");
                        // Returns either way. There is no fallback when the image is not written.
                        if (isWriteToStorage) {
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

        return false;
    }

    private void setNewGraph(boolean isNoGraphValuesToDisplay) {
        if (isNoGraphValuesToDisplay) {
            emptyGraphViewData(false, mrobotoTypeFace, GraphTitle.PULSEOXIMETER, R.color.hfy_pulse, new int[]{R.color.hfy_pulse, R.color.pulse_graph_indicator}, false, currentGraphMode, currentGraph, currentGraphModeText, lnrSpPulLabelsLayout.getHeight(), lnrPulseGraphMainLayout.getHeight(), 150);
        } else {
            setGraphViewProperty(false, mrobotoTypeFace, GraphTitle.PULSEOXIMETER, R.color.hfy_pulse, new int[]{R.color.hfy_pulse, R.color.pulse_graph_indicator}, false,
                    lnrSpPulLabelsLayout.getHeight(), lnrPulseGraphMainLayout.getHeight());
        }
    }

    public static String getBloodPressureWhoGrade(int systolic, int diastolic) {
        // Grades are checked from highest to lowest, so the worse of the two values decides.
        // 150/70 gives Grade1 because systolic is at least 140. 0/0 gives an empty string, but a
        // single zero does not, so 0/95 gives Grade1.
        if (systolic == 0 && diastolic == 0) {
            return "";
        } else if (systolic >= 180 || diastolic >= 110) {
            return "Grade3";
        } else if (systolic >= 160 || diastolic >= 100) {
            return "Grade2";
        } else if (systolic >= 140 || diastolic >= 90) {
            return "Grade1";
        } else if (systolic >= 130 || diastolic >= 85) {
            return "HighNormal";
        } else if (systolic >= 120 || diastolic >= 80) {
            return "Normal";
        }
        // systolic < 120 and diastolic < 80
        return "Optimal";
    }

    private void setLastConnectedDeviceTextViewWidth() {
    }

    /*

    DataList

     */
    private List<PulseOxiItem> mPulseOxiItems;

    public int getPercentageForStatus(int percentage) {

        // Every two-point band from 90 upward lowers the result by 8. 92 gives 28, and 98 or more,
        // including values over 100, gives 4. Anything below 90, including 0 and negatives, gives
        // 44.
        if (percentage < 90) {
            return 44;
        } else if (percentage <= 91 && percentage >= 90) {
            return 36;
        } else if (percentage >= 92 && percentage <= 93) {
            return 28;
        } else if (percentage >= 94 && percentage <= 95) {
            return 20;
        } else if (percentage <= 97 && percentage >= 96) {
            return 12;
        } else {
            return 4;
        }
    }

}
