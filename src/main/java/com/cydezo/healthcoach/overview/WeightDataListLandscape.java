/*
 * Shows the stored scale measurements in a landscape table and reloads it whenever the data may
 * have changed. GewichtTableDataTask reads the rows from GewichtDataHelper on a pool thread and
 * swaps them into listData, the same list DataListAdapter renders, so one notifyDataSetChanged
 * redraws the table. The activity closes when it finds itself in portrait, and reloads after an
 * edit screen returns, after an event-bus update, and when a scale connects or disconnects. One
 * shared progress dialog serves as both the loading indicator and the transfer indicator, and
 * isTransferring decides which of them may dismiss it.
 */
package com.cydezo.healthcoach.overview;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TableRow;
import android.widget.TextView;

import com.obbetia.connect.healthmanager.core.events.UpdateOtherScreenEvent;
import com.obbetia.connect.healthmanager.core.events.UpdateScaleDataLandscapeTableEvent;
import com.obbetia.connect.healthmanager.core.json.ScaleMeasurement;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.core.util.GewichtCalculations;
import com.obbetia.connect.healthmanager.core.util.Utilities;
import com.obbetia.connect.healthmanager.data.datahelper.GewichtDataHelper;
import com.gardedex.connect.HealthForYou.R;
import com.gardedex.connect.HealthForYou.logger.Logger;
import com.gardedex.connect.HealthForYou.logger.LoggerFactory;
import com.dalnenor.bleapi.events.AS80DeviceConnectedSuccessfully;
import com.dalnenor.bleapi.events.AS80DeviceDisconnected;
import com.cydezo.healthcoach.events.UpdateWeightLandscapeEvent;
import com.cydezo.util.BaseActivityLandscape;
import com.cydezo.util.BleApi;
import com.cydezo.util.GIFHorizontalProgressDialog;
import com.squareup.otto.Subscribe;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class WeightDataListLandscape extends BaseActivityLandscape {
    /**
     * Used both as the Android log tag and as the fragment tag when the progress dialog is shown.
     */
    private final static String TAG = WeightDataListLandscape.class.getSimpleName();
    private final Logger log = LoggerFactory.getLogger(WeightDataListLandscape.class);

    /**
     * Scratch fields written by DataListAdapter.getView for each row it builds; they hold no state
     * between rows that any other method reads.
     */
    private SimpleDateFormat dateFormat;
    private String gewichtDate, gewichtTime;

    private TextView lbl_date, lbl_time, lbl_weight, lbl_bmi, lbl_manual, lbl_bonemass;

    /**
     * Fetched once from GIFHorizontalProgressDialog.getInstance() and then reused by the loading
     * task and both scale connection handlers.
     */
    private GIFHorizontalProgressDialog progressDialog = null;
    /**
     * True from a scale connection until its disconnect; while set, a finished table load leaves
     * the dialog showing.
     */
    private boolean isTransferring = false;
    private GewichtDataHelper gewichtDataHelper = null;
    private ListView lstDataList = null;
    private DataListAdapter adapter = null;
    /**
     * Owned by the activity and handed to the adapter, which keeps the same reference, so refills
     * must change this list in place rather than replace it.
     */
    private List<ScaleMeasurement> listData = new ArrayList<ScaleMeasurement>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Window features must be requested before setContentView, so this call has to stay above
        // the next line.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_weight_data_landscape);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);

        // The screen is for landscape only: in portrait it flags Constants.IS_NEW_TASK and
        // finishes, though the finish override below lets that take effect only at rotation 0 or
        // 180.
        if (this.getBaseContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            Constants.IS_NEW_TASK = true;
            finish();
        }

        // Applies the app language before the labels below read their strings.
        Utilities.setLocale(Constants.LANGUAGE, this);

        lbl_date = (TextView) findViewById(R.id.label_date_range);
        lbl_time = (TextView) findViewById(R.id.label_time);
        lbl_bmi = (TextView) findViewById(R.id.label_bmi);
        lbl_weight = (TextView) findViewById(R.id.label_weight);
        lbl_manual = (TextView) findViewById(R.id.label_manual);
        lbl_bonemass = (TextView) findViewById(R.id.label_bonemass);

        gewichtDataHelper = new GewichtDataHelper(getApplicationContext());

        // Picks kilogram or pound unit labels; if METRIC_FORMAT matches neither constant, the
        // labels keep the text from the layout.
        if (Constants.METRIC_FORMAT.equals(Constants.METRIC)) {
            lbl_bonemass.setText(com.obbetia.connect.healthmanager.core.R.string.slash_kg);
            lbl_weight.setText(com.obbetia.connect.healthmanager.core.R.string.Unit_Kg);
        } else if (Constants.METRIC_FORMAT.equals(Constants.IMPERIAL)) {
            lbl_bonemass.setText(com.obbetia.connect.healthmanager.core.R.string.slash_pound);
            lbl_weight.setText(com.obbetia.connect.healthmanager.core.R.string.Unit_lb);
        }

        lstDataList = (ListView) findViewById(R.id.lstBloodPressureLandscape);

        // The adapter wraps listData itself, which is empty until the first load finishes.
        adapter = new DataListAdapter(this, R.layout.weight_portrait_list_item, listData);
        lstDataList.setAdapter(adapter);

        lstDataList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                final ScaleMeasurement gewicht = listData.get(position);

                // Stores this activity in a static field on Constants before the edit screen
                // opens.
                Constants.activityContext = WeightDataListLandscape.this;

                final Intent intent = new Intent(WeightDataListLandscape.this, WeightUpdateData.class);

                // Opens the edit screen on the tapped record's id with request code 1002, which
                // onActivityResult checks before reloading.
                intent.putExtra("isUpdatedRecord", true);
                intent.putExtra("id", gewicht.getScaleMeasurementID());
                intent.putExtra("orientation", 1);
                startActivityForResult(intent, 1002);
            }
        });

        // The first load runs on the shared pool executor so the database read does not block the
        // main thread.
        new GewichtTableDataTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);


    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Utilities.setLocale(Constants.LANGUAGE, this);
        Constants.IS_NEW_TASK = true;
        finish();

    }


    // Only finishes while the display is in a portrait rotation (0 or 180 degrees)
    @Override
    public void finish() {
        // Rotation is read from the default display, so a landscape rotation (90 or 270) turns
        // every finish call, including those from the portrait checks, into a no-op.
        final Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display.getRotation() == Surface.ROTATION_0 || display.getRotation() == Surface.ROTATION_180) {
            super.finish();
        }
    }

    /**
     * Resets the header labels from resources so they follow the current locale and unit setting;
     * onResume and two bus handlers call it.
     */
    private void updateView() {
        lbl_date.setText(com.obbetia.connect.healthmanager.core.R.string.Datalist_lblDate);
        lbl_time.setText(com.obbetia.connect.healthmanager.core.R.string.Scale_DataEdit_Time);
        lbl_bmi.setText(com.obbetia.connect.healthmanager.core.R.string.lbl_BMI);
        lbl_manual.setText(com.obbetia.connect.healthmanager.core.R.string.Datalist_lblManual);

        if (Constants.METRIC_FORMAT.equals(Constants.METRIC)) {
            lbl_bonemass.setText(com.obbetia.connect.healthmanager.core.R.string.slash_kg);
            lbl_weight.setText(com.obbetia.connect.healthmanager.core.R.string.Unit_Kg);
        } else if (Constants.METRIC_FORMAT.equals(Constants.IMPERIAL)) {
            lbl_bonemass.setText(com.obbetia.connect.healthmanager.core.R.string.slash_pound);
            lbl_weight.setText(com.obbetia.connect.healthmanager.core.R.string.Unit_lb);
        }

    }

    /**
     * Event-bus handlers can be called off the main thread, so each one moves its view and task
     * work onto the UI thread with runOnUiThread.
     */
    @Subscribe
    public void onUpdateLandscapeDataTable(UpdateOtherScreenEvent mUpdateOtherScreenEvent) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updateView();

                new GewichtTableDataTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();

        // Repeats the portrait check from onCreate, because the screen can be resumed after the
        // device has been turned.
        if (this.getBaseContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            Constants.IS_NEW_TASK = true;
            finish();
        }

        updateView();

        // Recreates the helper if it is missing, since the loading task reads it without a null
        // check.
        if (gewichtDataHelper == null) {
            gewichtDataHelper = new GewichtDataHelper(getApplicationContext());
        }

        // On each resume any open scale connection is dropped and scanning restarts, so a scale
        // can connect to this screen.
        if (mBleApi != null) {
            mBleApi.forceDisconnect();
            mBleApi.startScanning();
        }

        // Bus events reach the @Subscribe methods only between this register call and the
        // unregister in onPause.
        BleApi.getNotificationInstance().register(this);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Mirrors onResume: disconnects, stops scanning and unregisters, so no BLE or bus
        // callbacks arrive while the screen is paused.
        if (mBleApi != null) {
            mBleApi.forceDisconnect();
            mBleApi.stopScanning();
        }

        BleApi.getNotificationInstance().unregister(this);

    }

    @Subscribe
    public void onUpdateDataTable(UpdateScaleDataLandscapeTableEvent updateDataEvent) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Sets the shared static flags on Constants before reloading, so a scale-data
                // update is recorded in the same way as an edit result.
                Constants.isGewichtRecordAddedOrUpdated = true;
                Constants.isGewichtGraphNeedToUpdate = true;
                new GewichtTableDataTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent intent) {

        // Reloads only when the edit screen for request 1002 returned RESULT_OK with a result
        // intent; a cancel or a null intent leaves the table as it is.
        if (resultCode == RESULT_OK) {

            if (requestCode == 1002) {
                if (intent != null) {

                    Constants.isGewichtRecordAddedOrUpdated = true;
                    Constants.isGewichtGraphNeedToUpdate = true;
                    new GewichtTableDataTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            }

        }

    }

    @Subscribe
    public void onAS80DeviceConnected(AS80DeviceConnectedSuccessfully mAS80DeviceConnectedSuccessfully) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The dialog is a shared instance; its transfer message and non-cancelable flag
                // are set whenever it is not already showing.
                if (progressDialog == null) {
                    progressDialog = GIFHorizontalProgressDialog.getInstance();
                }
                if (progressDialog != null && !progressDialog.isVisible() && !isFinishing() && !isDestroyed()) {
                    progressDialog.setMessage(getResources().getString(com.obbetia.connect.healthmanager.core.R.string.BM85_DataTransfer));
                    progressDialog.setCancelable(false);
                }
                // Set before the dialog is shown, so a table load that finishes during the
                // transfer will not dismiss it.
                isTransferring = true;

                // Locking landscape keeps the screen from rotating during the transfer; a rotation
                // would reach onConfigurationChanged and finish the screen.
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                if (!progressDialog.isVisible()) {
                    progressDialog.show(getFragmentManager(),
                            TAG);
                }

                // Scanning stays off until the disconnect handler restarts it.
                if (mBleApi != null) {
                    mBleApi.stopScanning();
                }
            }
        });
    }

    @Subscribe
    public void onAS80DeviceDisconnected(AS80DeviceDisconnected mAS80DeviceDisconnected) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Cleared before the dialog check, so later table loads may dismiss the dialog
                // again.
                isTransferring = false;
                // The orientation unlock and the scan restart run only if the dialog is showing
                // when the disconnect arrives.
                if (progressDialog != null && progressDialog.isVisible()) {
                    progressDialog.dismiss();
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);

                    if (mBleApi != null) {
                        mBleApi.startScanning();
                    }
                }
            }
        });
    }

    @Subscribe
    public void onUpdateLandscapeDataList(UpdateWeightLandscapeEvent updateWeightLandscapeEvent) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updateView();

                new GewichtTableDataTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        });
    }

    /**
     * Loads every weight record on a background thread and, on the UI thread, replaces the table
     * contents with them.
     */
    private class GewichtTableDataTask extends AsyncTask<Void, Void, ArrayList<ScaleMeasurement>> {

        @Override
        protected void onPreExecute() {
            // The loading message is shown only while the dialog field is still null, which in
            // practice means the first load; later loads reuse the instance without showing it
            // again.
            if (progressDialog == null) {
                progressDialog = GIFHorizontalProgressDialog.getInstance();
                if (progressDialog != null && !progressDialog.isVisible() && !isFinishing() && !isDestroyed()) {
                    progressDialog.setMessage(getResources().getString(com.obbetia.connect.healthmanager.core.R.string.login_dialog_desc));
                    progressDialog.setCancelable(false);
                    progressDialog.show(getFragmentManager(),
                            TAG);
                }
            }
        }

        @Override
        protected ArrayList<ScaleMeasurement> doInBackground(Void... params) {
            // Runs on a pool thread; gewichtDataHelper must already be set, which onCreate and
            // onResume ensure.
            return gewichtDataHelper.getGewichtData();
        }

        @Override
        protected void onPostExecute(final ArrayList<ScaleMeasurement> weightData) {

            // This dismisses the shared instance unless a scale transfer is running.
            if (progressDialog.isVisible() && !isTransferring) {
                progressDialog.dismiss();
            }

            // Clear-then-addAll keeps the adapter's list reference valid; because loads run on the
            // thread pool, several can overlap, and the last to finish decides what is shown.
            listData.clear();
            listData.addAll(weightData);
            adapter.notifyDataSetChanged();

        }
    }


    /**
     * Renders each measurement as a landscape table row, formats the date, time and numbers, and
     * alternates the row backgrounds.
     */
    private class DataListAdapter extends ArrayAdapter<ScaleMeasurement> {
        private List<ScaleMeasurement> data = null;
        private LayoutInflater inflater = null;
        private Date gewichtDateTime = null;
        /**
         * The two background colours are resolved once in the constructor; color is per-row
         * scratch.
         */
        private int oddRowBackground = 0, evenRowBackground = 0, color;
        private String temp, strLb, strBmi, strBodyfat, strWaterpct, strMusclepct, strBonemass;

        public DataListAdapter(final Context context, final int resId, final List<ScaleMeasurement> data) {


            // Rows come from weight_landscape_list_item in getView, so the layout id passed here
            // is not used to build list rows.
            super(context, resId, data);
            this.data = data;
            inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // Colours come from the enclosing activity's resources, not from the context argument.
            oddRowBackground = getResources().getColor(
                    R.color.datalist_odd_row_background);
            evenRowBackground = getResources().getColor(
                    R.color.datalist_even_row_background);
        }

        @Override
        public View getView(final int position, final View view, final ViewGroup parent) {
            // data is the activity's listData, so position indexes the list that the loading task
            // last filled.
            final ScaleMeasurement gewichtData = data.get(position);

            View listItemView = view;
            WeightDataListLandscape.ViewHolder holder;

            // A null view means the ListView has nothing to recycle, so the item is inflated and
            // its TextViews are cached in a ViewHolder tag; a recycled view returns its holder
            // through getTag.
            if (listItemView == null) {
                holder = new ViewHolder();

                listItemView = inflater.inflate(R.layout.weight_landscape_list_item, null);
                holder.label_date_range = (TextView) listItemView.findViewById(R.id.label_date_range);
                holder.label_time = (TextView) listItemView.findViewById(R.id.label_time);
                holder.label_weight = (TextView) listItemView.findViewById(R.id.label_weight);
                holder.label_bmi = (TextView) listItemView.findViewById(R.id.label_bmi);
                holder.label_bodyfat = (TextView) listItemView.findViewById(R.id.label_bodyfat);
                holder.label_water = (TextView) listItemView.findViewById(R.id.label_water);
                holder.label_muscle = (TextView) listItemView.findViewById(R.id.label_muscle);
                holder.label_bonemass = (TextView) listItemView.findViewById(R.id.label_bonemass);
                holder.label_manual = (TextView) listItemView.findViewById(R.id.label_manual);
                listItemView.setTag(holder);
            } else {
                holder = (WeightDataListLandscape.ViewHolder) listItemView.getTag();
            }

            try {
                // The stored date, in yyyy-MM-dd, is parsed and then reformatted with the app's
                // Constants.DATE_FORMAT pattern.
                dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                gewichtDate = gewichtData.getMeasurementDate();
                gewichtDateTime = dateFormat.parse(gewichtDate);
                dateFormat = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault());
                gewichtDate = dateFormat.format(gewichtDateTime);

                gewichtTime = gewichtData.getMeasurementTime();
                // The time field holds a full yyyy-MM-dd HH:mm:ss stamp, so it is parsed in that
                // form and only the clock part is shown.
                dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                gewichtDateTime = dateFormat.parse(gewichtTime);

                // A stored 14:05:00 shows as 14:05 under a "24" setting and 02:05 PM under a "12"
                // setting; under any other setting the full pattern above stays in dateFormat, and
                // the whole stamp is shown.
                if (Constants.TIME_FORMAT.startsWith("24")) {
                    dateFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
                } else if (Constants.TIME_FORMAT.startsWith("12")) {
                    dateFormat = new SimpleDateFormat("hh:mm a", Locale.getDefault());
                }

                gewichtTime = dateFormat.format(gewichtDateTime);

            } catch (final ParseException e) {
                // The exception is only logged, so the date and time labels get whatever
                // gewichtDate and gewichtTime held when parsing stopped.
                Log.e(TAG, "getView()", e);
                log.error("getView() - ", e);
            }

            // Weight and bone mass follow the unit setting: kilograms for METRIC, pounds for any
            // other value.
            if (Constants.METRIC_FORMAT.equals(Constants.METRIC)) {
                temp = gewichtData.getWeightKg() + "";
            } else {
                temp = gewichtData.getWeightPound() + "";
            }


            // Each value is turned into a string and kept only if it parses to a float above zero;
            // 0.0 or a negative reading becomes "-".
            if (temp != null && temp.length() > 0
                    && Float.valueOf(temp) > 0) {
                strLb = temp;
            } else {
                strLb = "-";
            }

            temp = gewichtData.getBMI() + "";
            if (temp != null && temp.length() > 0
                    && Float.valueOf(temp) > 0) {
                strBmi = temp;
            } else {
                strBmi = "-";
            }

            temp = gewichtData.getBodyFatPct() + "";
            if (temp != null && temp.length() > 0
                    && Float.valueOf(temp) > 0) {
                strBodyfat = temp;
            } else {
                strBodyfat = "-";
            }

            temp = gewichtData.getWaterPct() + "";
            if (temp != null && temp.length() > 0
                    && Float.valueOf(temp) > 0) {
                strWaterpct = temp;
            } else {
                strWaterpct = "-";
            }

            temp = gewichtData.getMusclePct() + "";
            if (temp != null && temp.length() > 0
                    && Float.valueOf(temp) > 0) {
                strMusclepct = temp;
            } else {
                strMusclepct = "-";
            }

            if (Constants.METRIC_FORMAT.equals(Constants.METRIC)) {
                temp = gewichtData.getBoneMassKg() + "";
            } else {
                temp = gewichtData.getBoneMassPound() + "";
            }
            if (temp != null && temp.length() > 0
                    && Float.valueOf(temp) > 0) {
                strBonemass = temp;
            } else {
                strBonemass = "-";
            }

            final String addedManually = gewichtData.getAddedManually();
            final String strManual;
            // Only the exact string "1" counts as manual entry and shows a check mark character;
            // any other value shows "-".
            if (addedManually.equals("1")) {
                strManual = Html.fromHtml("&#x2713").toString();
            } else {
                strManual = "-";
            }

            // This TableRow is configured but never added to the returned view, so it does not
            // affect what the list shows.
            final Context context = getApplicationContext();
            final TableRow tableRow = new TableRow(context);
            tableRow.setWeightSum(32.5f);
            tableRow.setBackgroundColor(Color.WHITE);
            tableRow.setMinimumHeight(Constants.heightFactor);

            // Position 0 gets oddRowBackground and position 1 gets evenRowBackground, so the
            // colours alternate from the first row.
            if (position % 2 != 0) {
                color = evenRowBackground;
            } else {
                color = oddRowBackground;
            }

            holder.label_date_range.setBackgroundColor(color);
            holder.label_date_range.setText(gewichtDate);

            holder.label_time.setBackgroundColor(color);
            holder.label_time.setText(gewichtTime);

            holder.label_weight.setBackgroundColor(color);
            if (strLb.equals("-")) {
                holder.label_weight.setText(strLb);
            } else {
                // Weight goes through GewichtCalculations.getCulturedNo for locale-aware output,
                // while the other numbers use String.format below.
                holder.label_weight.setText(GewichtCalculations.getCulturedNo(WeightDataListLandscape.this,
                        Double.valueOf(strLb)));
            }

            holder.label_bmi.setBackgroundColor(color);
            if (strBmi.equals("-")) {
                holder.label_bmi.setText(strBmi);
            } else {
                // "%,.1f" uses the default locale, with grouping and one decimal, so a BMI of
                // 24.36 prints as 24.4 and 1234.56 as 1,234.6.
                holder.label_bmi.setText(String
                        .format("%,.1f", Double.valueOf(strBmi)));
            }

            holder.label_bodyfat.setBackgroundColor(color);
            if (strBodyfat.equals("-")) {
                holder.label_bodyfat.setText(strBodyfat);
            } else {
                holder.label_bodyfat.setText(String.format("%,.1f",
                        Double.valueOf(strBodyfat)));
            }

            holder.label_water.setBackgroundColor(color);
            if (strWaterpct.equals("-")) {
                holder.label_water.setText(strWaterpct);
            } else {
                holder.label_water.setText(String.format("%,.1f",
                        Double.valueOf(strWaterpct)));
            }

            holder.label_muscle.setBackgroundColor(color);
            if (strMusclepct.equals("-")) {
                holder.label_muscle.setText(strMusclepct);
            } else {
                holder.label_muscle.setText(String.format("%,.1f",
                        Double.valueOf(strMusclepct)));
            }

            holder.label_bonemass.setBackgroundColor(color);
            if (strBonemass.equals("-")) {
                holder.label_bonemass.setText(strBonemass);
            } else {
                holder.label_bonemass.setText(String.format("%,.1f",
                        Double.valueOf(strBonemass)));
            }

            holder.label_manual.setBackgroundColor(color);
            holder.label_manual.setText(strManual);

            return listItemView;
        }
    }

    /**
     * Holds one row's TextViews after the first inflate, so recycled rows skip the findViewById
     * lookups.
     */
    private class ViewHolder {
        public TextView label_date_range;
        public TextView label_time;
        public TextView label_bmi;
        public TextView label_weight;
        public TextView label_bodyfat;
        public TextView label_water;
        public TextView label_muscle;
        public TextView label_bonemass;
        public TextView label_manual;
    }

}
