/*
 * Shows the user's activity sensor measurements as a landscape table and keeps it current.
 * ActivityTableDataTask reads the measurements off the UI thread and refills the shared listData,
 * which DataListAdapter formats row by row. Tapping a row opens either a listing screen or an edit
 * screen, chosen by device id and source prefix; a successful edit (request code 1020) reloads the
 * table. Bus events, received only between onResume and onPause, also reload the table, and AS80
 * connect and disconnect events show and dismiss a transfer dialog while locking landscape and
 * pausing scanning. The latestLoad counter lets only the most recently created reload write into
 * the list.
 */
package com.cydezo.healthcoach.overview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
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
import android.widget.TextView;

import com.obbetia.connect.healthmanager.core.events.UpdateActivitySensorDataLandscapeTableEvent;
import com.obbetia.connect.healthmanager.core.events.UpdateOtherScreenEvent;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.core.util.Enumeration;
import com.obbetia.connect.healthmanager.data.datahelper.ActivitySensorDataHelper;
import com.gardedex.connect.HealthForYou.R;
import com.gardedex.connect.HealthForYou.logger.Logger;
import com.gardedex.connect.HealthForYou.logger.LoggerFactory;
import com.dalnenor.bleapi.ASMeasurement;
import com.dalnenor.bleapi.ASMeasurementDetail;
import com.dalnenor.bleapi.events.AS80DeviceConnectedSuccessfully;
import com.dalnenor.bleapi.events.AS80DeviceDisconnected;
import com.cydezo.util.BaseActivityLandscape;
import com.cydezo.util.BleApi;
import com.cydezo.util.GIFHorizontalProgressDialog;
import com.cydezo.util.Utilities;
import com.squareup.otto.Subscribe;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ActivitySensorDataLandscape extends BaseActivityLandscape {

    /**
     * Used together with android.util.Log in getView's error path, so row failures reach both
     * logcat and the app logger.
     */
    private final Logger log = LoggerFactory
            .getLogger(ActivitySensorDataLandscape.class);
    private static final String TAG = ActivitySensorDataLandscape.class.getSimpleName();
    private GIFHorizontalProgressDialog progressDialog = null;
    private ActivitySensorDataHelper activitySensorDataHelper = null;
    private ListView lstDataList = null;
    private DataListAdapter adapter = null;
    /**
     * Backing list handed to the adapter; reloads clear and refill this same instance, so the
     * adapter never needs replacing.
     */
    private List<ASMeasurement> listData = new ArrayList<>();
    /**
     * Bumped by each new ActivityTableDataTask. A task applies its result only if its captured
     * number still equals this value, e.g. tasks 1 and 2 start, task 1 finishes last: 1 != 2, so
     * its older result is dropped.
     */
    private int latestLoad = 0;
    /**
     * True from AS80 connect to disconnect, so a table reload finishing mid-transfer does not
     * dismiss the transfer dialog.
     */
    private boolean transferInProgress = false;

    // Textviews
    private TextView lbl_date;
    private TextView lbl_excersise;
    private TextView lbl_steps;
    private TextView lbl_distance;
    private TextView lbl_calories;
    private TextView lbl_BMR;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, otherwise Android throws at
        // runtime.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_sensor_data_landscape);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Rotation is left free; any resulting configuration change reaches
        // onConfigurationChanged, which closes the screen.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);

        Utilities.setLocale(Constants.LANGUAGE, ActivitySensorDataLandscape.this);
        activitySensorDataHelper = new ActivitySensorDataHelper(getApplicationContext());

        lbl_date = (TextView)findViewById(R.id.tvDate);
        lbl_excersise = (TextView)findViewById(R.id.tvExcersise);
        lbl_steps = (TextView)findViewById(R.id.tvSteps);
        lbl_distance = (TextView)findViewById(R.id.tvDistance);
        lbl_calories = (TextView)findViewById(R.id.tvCalories);
        lbl_BMR = (TextView)findViewById(R.id.tvBMR);

        lstDataList = (ListView) findViewById(R.id.lstActivityLandscape);
        // The adapter wraps listData directly, so refilling that list plus notifyDataSetChanged
        // redraws the rows.
        adapter = new DataListAdapter(this,R.layout.activity_sensor_data_landscape_list_item,listData);
        lstDataList.setAdapter(adapter);

        lstDataList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {

                // position indexes listData, the same list the adapter renders.
                ASMeasurement measurement = listData.get(position);
                Constants.activityContext = ActivitySensorDataLandscape.this;
                Constants.IS_NEW_TASK = true;

                // Requires a source of at least two characters; a shorter or null source throws
                // here before any screen opens.
                String measurementSource = measurement.getSource().substring(0, 2);

                // Device id 0 covers two cases: sources starting with "PC" or "WE" open the
                // listing screen for the master record, any other source is treated as a manual
                // entry and opens the edit screen.
                if (measurement.getDeviceId() == 0)
                {
                    if(measurementSource.equals("PC") || measurementSource.equals("WE")){
                        Intent intent = new Intent(ActivitySensorDataLandscape.this, AS50DataListingLandscape.class);
                        intent.putExtra("id", measurement.getASMeasurementId());
                        startActivity(intent);
                    }else{
                        //manual entry
                        ASMeasurementDetail measurementDetail = activitySensorDataHelper
                                .getAllMeasurementDetailsByASMeasurementMasterId(
                                        measurement.getASMeasurementId()).get(0);

                        // Only the first detail of the master record is edited; get(0) throws if
                        // the helper returns no details.
                        int dID = measurementDetail
                                .getASMeasurementDetailId();

                        Intent intent = new Intent(ActivitySensorDataLandscape.this, ActivityUpdateData.class);
                        intent.putExtra("isUpdatedRecord", true);
                        intent.putExtra("id", dID);
                        intent.putExtra("orientation", Configuration.ORIENTATION_PORTRAIT);
                        intent.putExtra("measurementSource", measurement.getSource());
                        // Request code 1020 is what onActivityResult matches to reload the table
                        // after an edit.
                        startActivityForResult(intent, 1020);
                    }
                }else if (measurement.getDeviceId() == Enumeration.CVSDeviceId.AS81.getValue())
                {
                    //manual entry
                    ASMeasurementDetail measurementDetail = activitySensorDataHelper
                            .getAllMeasurementDetailsByASMeasurementMasterId(
                                    measurement.getASMeasurementId()).get(0);

                    int dID = measurementDetail
                            .getASMeasurementDetailId();

                    // AS81 records open the same edit screen with the same extras as manual
                    // entries.
                    Intent intent = new Intent(ActivitySensorDataLandscape.this, ActivityUpdateData.class);
                    intent.putExtra("isUpdatedRecord", true);
                    intent.putExtra("id", dID);
                    intent.putExtra("orientation", Configuration.ORIENTATION_PORTRAIT);
                    intent.putExtra("measurementSource", measurement.getSource());
                    startActivityForResult(intent, 1020);

                }else if((measurement.getDeviceId() == Enumeration.Device.AS50
                        .getValue())) {
                    // AS50 records open the listing screen; rows with any other device id do
                    // nothing on tap.
                    Intent intent = new Intent(ActivitySensorDataLandscape.this, AS50DataListingLandscape.class);
                    intent.putExtra("id", measurement.getASMeasurementId());
                    startActivity(intent);
                }
            }
        });

        // Runs on the thread pool, so reloads may overlap; latestLoad decides which result is
        // shown.
        new ActivityTableDataTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // After reapplying the locale and flagging a new task, it asks to close; the overridden
        // finish below decides whether that happens.
        Utilities.setLocale(Constants.LANGUAGE,ActivitySensorDataLandscape.this);
        Constants.IS_NEW_TASK=true;
        this.finish();
    }

    // Only finishes while the display is in a portrait rotation
    @Override
    public void finish() {
        // Rotations 0 and 180 count as portrait; in 90 or 270 the call is ignored and the activity
        // stays open.
        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display.getRotation() == Surface.ROTATION_0 || display.getRotation() == Surface.ROTATION_180)
            super.finish();
    }

    private void updateView()
    {
        // Header texts are re-read from resources so they follow a locale change; called on resume
        // and on UpdateOtherScreenEvent.
        lbl_date.setText(com.obbetia.connect.healthmanager.core.R.string.Datalist_lblDate);
        lbl_excersise.setText(com.obbetia.connect.healthmanager.core.R.string.ActivityDataList_Time);
        lbl_steps.setText(com.obbetia.connect.healthmanager.core.R.string.lbl_Steps);
        lbl_distance.setText(com.obbetia.connect.healthmanager.core.R.string.ActivityDataList_Distance);
        lbl_calories.setText(com.obbetia.connect.healthmanager.core.R.string.lbl_Calories);
        lbl_BMR.setText(com.obbetia.connect.healthmanager.core.R.string.ActivityDataList_BMR);
    }

    @Subscribe
    public void onUpdateLandscapeDataTable(final UpdateOtherScreenEvent event) {
        // The bus may post from another thread, so view updates and the AsyncTask start are moved
        // to the main thread.
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updateView();
                new ActivityTableDataTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        updateView();

        // Recreates the helper if it is missing, since the background task dereferences it.
        if (activitySensorDataHelper == null) {
            activitySensorDataHelper = new ActivitySensorDataHelper(
                    getApplicationContext());
        }
        // Registration is paired with onPause, so bus events arriving while paused never reach
        // this screen.
        BleApi.getNotificationInstance().register(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        BleApi.getNotificationInstance().unregister(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Reloads only when the edit screen returned RESULT_OK with a non-null intent; the flags
        // tell other screens their data changed.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 1020) {
                if (intent != null) {
                    Constants.isActivityRecordAddedOrUpdated = true;
                    Constants.isActivityGraphNeedToUpdate = true;
                    new ActivityTableDataTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            }
        }
    }

    @Subscribe
    public void onUpdateDataTable(final UpdateActivitySensorDataLandscapeTableEvent event) {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Marks activity data and the landscape graph as stale before reloading the table.
                Constants.isActivityRecordAddedOrUpdated = true;
                Constants.isActivityLandscapeGraphNeedToUpdate = true;
                new ActivityTableDataTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        });
    }

    @Subscribe
    public void onAS80DeviceConnected (final AS80DeviceConnectedSuccessfully event) {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run()
            {
                // The dialog is fetched lazily and configured with the transfer message only while
                // hidden and while the activity is alive.
                if (progressDialog == null)
                {
                    progressDialog = GIFHorizontalProgressDialog.getInstance();
                }
                if (progressDialog != null && !progressDialog.isVisible() && !isFinishing() && !isDestroyed()) {
                    progressDialog.setMessage(getResources().getString(com.obbetia.connect.healthmanager.core.R.string.BM85_DataTransfer));
                    progressDialog.setCancelable(false);
                }

                transferInProgress = true;
                // Locking landscape keeps a rotation from closing the screen while a transfer
                // runs.
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                // Shown only if not already visible, so an open loading dialog is reused rather
                // than shown twice.
                if (!progressDialog.isVisible())
                {
                    progressDialog.show(getFragmentManager(), TAG);
                }

                if(mBleApi != null)
                {
                    // Scanning is stopped while the AS80 is connected and restarted on disconnect.
                    mBleApi.stopScanning();
                }
            }
        });
    }

    @Subscribe
    public void onAS80DeviceDisconnected(final AS80DeviceDisconnected disconnected)
    {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The flag clears on every disconnect, but the reload, orientation reset and scan
                // restart happen only if the dialog is still visible.
                transferInProgress = false;
                if(progressDialog != null && progressDialog.isVisible())
                {
                    progressDialog.dismiss();
                    Constants.isActivityRecordAddedOrUpdated = true;
                    Constants.isActivityLandscapeGraphNeedToUpdate = true;
                    // Reloads so records received during the transfer appear in the table.
                    new ActivityTableDataTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED); //Restore screen orientation

                    if(mBleApi != null)
                    {
                        mBleApi.startScanning();
                    }
                }
            }
        });
    }

    private class ActivityTableDataTask extends AsyncTask<Void,Void,ArrayList<ASMeasurement>> {

        /**
         * The initializer runs when the task is constructed on the caller's thread, so numbers
         * follow creation order, not completion order.
         */
        private final int load = ++latestLoad;

        @Override
        protected void onPreExecute() {
            // The loading dialog is shown only while the field is null; since the field is never
            // reset to null here, only the first reload shows it.
            if (progressDialog == null)
            {
                progressDialog = GIFHorizontalProgressDialog.getInstance();
                if (progressDialog != null && !progressDialog.isVisible() && !isFinishing() && !isDestroyed()) {
                    progressDialog.setMessage(getResources().getString(com.obbetia.connect.healthmanager.core.R.string.login_dialog_desc));
                    progressDialog.setCancelable(false);
                    progressDialog.show(getFragmentManager(), TAG);
                }
            }
        }

        @Override
        protected ArrayList<ASMeasurement> doInBackground(Void... voids) {
            // Runs on a worker thread and returns every measurement for Constants.USER_ID.
            return activitySensorDataHelper.selectAllASMeasurementsByUserId(Constants.USER_ID);
        }

        @Override
        protected void onPostExecute(ArrayList<ASMeasurement> asMeasurements) {
            // The task can finish after the dialog is already gone, so it dismisses the dialog
            // only if it is still visible and no transfer is showing it.
            if(progressDialog.isVisible() && !transferInProgress) {
                progressDialog.dismiss();
            }
            // Stale results are dropped only after the dialog handling, so an outdated task still
            // dismisses the loading dialog.
            if (load != latestLoad) {
                return;
            }
            // Clearing and refilling on the UI thread keeps the list and adapter in step.
            listData.clear();
            listData.addAll(asMeasurements);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Turns each measurement into display strings; the string and date fields are scratch values
     * overwritten on every getView call.
     */
    private class DataListAdapter extends ArrayAdapter<ASMeasurement> {
        private List<ASMeasurement> data = null;
        private LayoutInflater inflater = null;
        private String temp;
        private String activityDate = null;
        private SimpleDateFormat dateFormat = null;
        private Date activityDateTime = null;
        private int color;

        private String strExerciseTime;
        private String strTotalSteps;
        private String strDistanceKm;
        private String strCalories;
        private String strBMR;
        private String strTarget;

        private DecimalFormat decimalFormatForDecimalNumbers = null;
        private DecimalFormat decimalFormatForWholeNumbers = null;
        private int oddRowBackground = 0;
        private int evenRowBackground = 0;

        private DecimalFormatSymbols decimalFormatSymbols;

        public DataListAdapter(Context context, int textViewResourceId, List<ASMeasurement> data) {
            super(context, textViewResourceId, data);

            this.data = data;
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // Separators come from the default locale at adapter creation, not at each render.
            decimalFormatSymbols = new DecimalFormatSymbols(Locale.getDefault());

            // One to two fraction digits, rounded down: 3.456 gives "3.45", 2 gives "2.0", 1234.5
            // gives "1,234.5" with US symbols.
            decimalFormatForDecimalNumbers = new DecimalFormat("#,##0.00");
            decimalFormatForDecimalNumbers.setDecimalFormatSymbols(decimalFormatSymbols);
            decimalFormatForDecimalNumbers.setMaximumFractionDigits(2);
            decimalFormatForDecimalNumbers.setMinimumFractionDigits(1);
            decimalFormatForDecimalNumbers.setRoundingMode(RoundingMode.FLOOR);

            // Whole-number format with grouping, e.g. 12345 gives "12,345"; fractional inputs use
            // DecimalFormat's default half-even rounding.
            decimalFormatForWholeNumbers = new DecimalFormat("#,##0");
            decimalFormatForWholeNumbers.setDecimalFormatSymbols(decimalFormatSymbols);

            // Two alternating row colors, read once here instead of per row.
            oddRowBackground = getResources().getColor(R.color.datalist_odd_row_background);
            evenRowBackground = getResources().getColor(R.color.datalist_even_row_background);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            final ASMeasurement measurement = data.get(position);
            ViewHolder viewHolder = null;

            // A recycled row view carries its ViewHolder in the tag, so the lookups below run only
            // for freshly inflated rows.
            if (convertView == null) {
                viewHolder = new ViewHolder();

                convertView = this.inflater.inflate(
                        R.layout.activity_sensor_data_landscape_list_item, null);


                viewHolder.tvDate = (TextView) convertView.findViewById(R.id.tvDate);
                viewHolder.tvExcersise = (TextView) convertView.findViewById(R.id.tvExcersise);
                viewHolder.tvSteps = (TextView) convertView.findViewById(R.id.tvSteps);
                viewHolder.tvDistance = (TextView) convertView.findViewById(R.id.tvDistance);
                viewHolder.tvTarget = (TextView) convertView.findViewById(R.id.tvTarget);
                viewHolder.tvCalories = (TextView) convertView.findViewById(R.id.tvCalories);
                viewHolder.tvBMR = (TextView) convertView.findViewById(R.id.tvBMR);

                convertView.setTag(viewHolder);
            }
            else
            {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            try
            {
                // Stored dates are parsed as yyyy-MM-dd and redisplayed in Constants.DATE_FORMAT.
                // A parse failure jumps to the catch, so that row keeps whatever text its view
                // already had.
                dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                activityDate = measurement.getMeasurementDate();
                activityDateTime = dateFormat.parse(activityDate);

                dateFormat = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault());
                activityDate = dateFormat.format(activityDateTime);

                temp = "" + decimalFormatForWholeNumbers.format(measurement.getTotalSteps());
                if (temp != null && temp.length() > 0)
                {
                    strTotalSteps = temp;
                }
                else
                {
                    strTotalSteps = "-";
                }

                // The distance column shows kilometres or miles depending on
                // Constants.METRIC_FORMAT, though the field name mentions km.
                if(Constants.METRIC_FORMAT.equals(Constants.METRIC)){
                    temp = ""
                            + decimalFormatForDecimalNumbers.format(measurement.getTotalDistanceKm());
                }else{
                    temp = ""
                            + decimalFormatForDecimalNumbers.format(measurement.getTotalDistanceMiles());
                }

                if (temp != null && temp.length() > 0)
                {
                    strDistanceKm = temp;
                }
                else
                {
                    strDistanceKm = "-";
                }

                // Duration is divided by 60 and later passed to Integer.parseInt, so this string
                // must be a whole number, e.g. 5400 gives "90".
                temp = "" + measurement.getTotalDuration() / 60;
                if (temp != null && temp.length() > 0)
                {
                    strExerciseTime = temp;
                }
                else
                {
                    strExerciseTime = "-";
                }

                // Steps goals compare total steps, every other goal unit compares calories. Steps:
                // 7500 of 10000 gives 75 by integer division; calories: 1800 of 2000 gives 90
                // after truncation.
                int targetPercent = 0;

                int goalUnit = measurement.getGoalUnit();
                if (goalUnit == Enumeration.GoalUnit.Steps.getValue()) {
                    if (measurement.getGoal() > 0) {
                        targetPercent = measurement.getTotalSteps() * 100 / measurement.getGoal();
                    }
                } else {
                    if (measurement.getCalorieGoal() > 0) {
                        targetPercent = (int) (measurement.getDailyCalConsumption() * 100.0 / measurement.getCalorieGoal());
                    }
                }

                // Only a calorie goal of zero shows "-"; a steps goal of zero leaves targetPercent
                // at 0 and shows "0%".
                if(goalUnit == Enumeration.GoalUnit.Calories.getValue() && measurement.getCalorieGoal() == 0){
                    strTarget = "-";
                }else{
                    strTarget = decimalFormatForWholeNumbers.format(targetPercent) + "%";
                }

                temp = "" + decimalFormatForWholeNumbers.format(measurement.getDailyCalConsumption());
                if (temp != null && temp.length() > 0.0)
                {
                    strCalories = temp;
                }
                else
                {
                    strCalories = "-";
                }

                temp = "" + decimalFormatForWholeNumbers.format(measurement.getBMR());
                if (temp != null && temp.length() > 0)
                {
                    strBMR = temp;
                }
                else
                {
                    strBMR = "-";
                }

                // Position 0 gets the odd-row color, position 1 the even-row color, counting rows
                // from one.
                if (position % 2 != 0)
                {
                    color = evenRowBackground;
                }
                else
                {
                    color = oddRowBackground;
                }

                viewHolder.tvDate.setBackgroundColor(color);
                viewHolder.tvDate.setText(activityDate);

                viewHolder.tvExcersise.setBackgroundColor(color);
                // Whole minutes are turned into a time text by Utilities.convertMinutesIntoTime.
                viewHolder.tvExcersise.setText(strExerciseTime.equals("-") ? strExerciseTime : Utilities.convertMinutesIntoTime(Integer.parseInt(strExerciseTime), true));

                viewHolder.tvSteps.setBackgroundColor(color);
                viewHolder.tvSteps.setText(strTotalSteps.equals("-") ? strTotalSteps : strTotalSteps);

                viewHolder.tvDistance.setBackgroundColor(color);
                viewHolder.tvDistance.setText(strDistanceKm.equals("-") ? strDistanceKm : strDistanceKm);

                viewHolder.tvTarget.setBackgroundColor(color);
                viewHolder.tvTarget.setText(strTarget);

                viewHolder.tvCalories.setBackgroundColor(color);
                viewHolder.tvCalories.setText(strCalories.equals("-") ? strCalories : strCalories);

                viewHolder.tvBMR.setBackgroundColor(color);
                viewHolder.tvBMR.setText(strBMR.equals("-") ? strBMR : strBMR);
            }
            catch (Exception e)
            {
                // Errors are only logged; the row view is still returned, so the list keeps
                // drawing.
                Log.e(TAG, "generateTable()", e);
                log.error("generateTable() - ", e);
            }

            return convertView;
        }
    }

    /**
     * Caches the row's TextViews so recycled rows skip findViewById.
     */
    private class ViewHolder {
        public TextView tvDate;
        public TextView tvExcersise;
        public TextView tvSteps;
        public TextView tvDistance;
        public TextView tvTarget;
        public TextView tvCalories;
        public TextView tvBMR;
    }
}
