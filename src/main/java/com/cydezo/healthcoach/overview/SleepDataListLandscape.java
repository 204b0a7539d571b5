/*
 * Shows the user's stored sleep records as a landscape table, one row per record with date, total,
 * deep, light and awake time, and the percentage of the sleep goal reached. onCreate binds a
 * ListView to the inner adapter, which is backed by the shared listData list. SleepTableDataTask
 * reads the records for Constants.USER_ID on a pool thread, then refills listData in place and
 * notifies the adapter. Reloads happen on creation, after a successful edit result, and on Otto
 * bus events, which arrive only between onResume and onPause. Device connect and disconnect events
 * lock the screen to landscape with a progress dialog during a transfer, then reload and restore
 * free rotation.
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

import com.obbetia.connect.healthmanager.core.events.UpdateOtherScreenEvent;
import com.obbetia.connect.healthmanager.core.events.UpdateSleepDataLandscapeTableEvent;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.data.datahelper.SleepDataHelper;
import com.gardedex.connect.HealthForYou.R;
import com.gardedex.connect.HealthForYou.logger.Logger;
import com.gardedex.connect.HealthForYou.logger.LoggerFactory;
import com.dalnenor.bleapi.SleepMeasurements;
import com.dalnenor.bleapi.events.AS80DeviceConnectedSuccessfully;
import com.dalnenor.bleapi.events.AS80DeviceDisconnected;
import com.cydezo.util.BaseActivityLandscape;
import com.cydezo.util.BleApi;
import com.cydezo.util.GIFHorizontalProgressDialog;
import com.cydezo.util.Utilities;
import com.squareup.otto.Subscribe;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class SleepDataListLandscape extends BaseActivityLandscape {

    private final Logger log = LoggerFactory.getLogger(SleepDataListLandscape.class);
    private TextView lbl_date;
    private TextView lbl_sleep;
    private TextView lbl_deep_sleep;
    private TextView lbl_light_sleep;
    private TextView lbl_awake;
    private TextView lbl_target;
    private GIFHorizontalProgressDialog progressDialog = null;
    private SleepDataHelper sleepDataHelper = null;
    private ListView lstDataList = null;
    private DataListAdapter adapter = null;
    /**
     * The adapter holds this same list instance, so it must only be mutated in place with clear
     * and addAll, never reassigned, or the table would keep showing the old records.
     */
    private List<SleepMeasurements> listData = new ArrayList<SleepMeasurements>();

    private static final String TAG = "SleepDataListLandscape";

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, because Android rejects window
        // features requested after content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_sleep_data_landscape);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Rotation stays free here; onAS80DeviceConnected later pins it to landscape and
        // onAS80DeviceDisconnected frees it again.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);

        Utilities.setLocale(Constants.LANGUAGE, this);

        sleepDataHelper = new SleepDataHelper(getApplicationContext());

        lbl_date = (TextView) findViewById(R.id.tvDate);
        lbl_sleep = (TextView) findViewById(R.id.tvSleep);
        lbl_deep_sleep = (TextView) findViewById(R.id.tvDeepsleep);
        lbl_light_sleep = (TextView) findViewById(R.id.tvLightsleep);
        lbl_awake = (TextView) findViewById(R.id.tvAwake);
        lbl_target = (TextView) findViewById(R.id.tvTarget);

        lstDataList = (ListView) findViewById(R.id.lstSleepLandscape);
        adapter = new DataListAdapter(this, R.layout.sleep_landscape_list_item, listData);
        lstDataList.setAdapter(adapter);

        lstDataList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {

                // The clicked position indexes listData directly because the adapter renders that
                // list in order, so the row and the record always match.
                final SleepMeasurements sleepMeasurements = listData.get(position);

                // Stores this activity in a shared static field before the edit screen starts.
                Constants.activityContext = SleepDataListLandscape.this;
                Intent intent = new Intent(SleepDataListLandscape.this, SleepUpdateData.class);
                intent.putExtra("isUpdatedRecord", true);
                intent.putExtra("id", sleepMeasurements.getSleepMasterId());
                intent.putExtra("orientation", 1);

                // Request code 1018 is the value onActivityResult checks before reloading the
                // table.
                startActivityForResult(intent, 1018);
            }
        });

        // The first load goes to the thread pool so the database query stays off the UI thread.
        new SleepTableDataTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Utilities.setLocale(Constants.LANGUAGE, this);
        // finish only takes effect in a portrait rotation, so turning the device to landscape
        // keeps this activity open, while turning back to portrait closes it.
        Constants.IS_NEW_TASK = true;
        finish();
    }

    // Only finishes while the device is in a portrait rotation
    @Override
    public void finish() {

        final WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        final Display display = windowManager.getDefaultDisplay();

        // getRotation is measured from the display's natural orientation: ROTATION_90 or
        // ROTATION_270 makes any call to finish, including the one in onConfigurationChanged,
        // return without closing the activity.
        int screenRotation = display.getRotation();

        if (screenRotation == Surface.ROTATION_0 || screenRotation == Surface.ROTATION_180) {
            super.finish();
        }
    }

    //region "UpdateView"
    private void updateView() {
        // Re-applies every header text from string resources; the null checks skip any header view
        // that the layout does not contain. It runs from onResume and on UpdateOtherScreenEvent.
        if (lbl_date != null) {
            lbl_date.setText(com.obbetia.connect.healthmanager.core.R.string.SleepDatalist_lblDate);
        }

        if (lbl_sleep != null) {
            lbl_sleep.setText(com.obbetia.connect.healthmanager.core.R.string.SleepDatalist_lblSleep);
        }

        if (lbl_deep_sleep != null) {
            lbl_deep_sleep.setText(com.obbetia.connect.healthmanager.core.R.string.SleepDatalist_lblDeepSleep);
        }

        if (lbl_light_sleep != null) {
            lbl_light_sleep.setText(com.obbetia.connect.healthmanager.core.R.string.SleepDatalist_lblLightSleep);
        }

        if (lbl_awake != null) {
            lbl_awake.setText(com.obbetia.connect.healthmanager.core.R.string.SleepDatalist_lblAwakeHours);
        }

        if (lbl_target != null) {
            lbl_target.setText(com.obbetia.connect.healthmanager.core.R.string.SleepDatalist_lblTarget);
        }
    }
    //endregion

    @Subscribe
    public void onUpdateLandscapeDataTable(final UpdateOtherScreenEvent event) {
        // Bus events can be posted from any thread, so the view update and the task start are
        // moved onto the UI thread.
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updateView();
                new SleepTableDataTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        });
    }

    //region "onResume"
    @Override
    public void onResume() {
        super.onResume();
        updateView();

        if (sleepDataHelper == null) {
            sleepDataHelper = new SleepDataHelper(getApplicationContext());
        }
        // Registration here is paired with unregister in onPause, so the @Subscribe handlers only
        // fire while the activity is in the foreground.
        BleApi.getNotificationInstance().register(this);
    }
    //endregion


    @Override
    protected void onPause() {
        super.onPause();
        BleApi.getNotificationInstance().unregister(this);
    }

    //region "DataListAdapter"
    private class DataListAdapter extends ArrayAdapter<SleepMeasurements> {
        /**
         * The same list object as listData, which is what lets notifyDataSetChanged pick up the
         * task's results.
         */
        private List<SleepMeasurements> data = null;
        private LayoutInflater inflater = null;
        /**
         * These working values live on the adapter, not on a row; each getView call overwrites
         * them before use.
         */
        private String strDate = null;
        private SimpleDateFormat dateFormat = null;
        private Date sleepDate = null;
        private String strSleep;
        private String strDeepSleep;
        private String strLightSleep;
        private String strAwake;
        private String strTarget;
        private String temp;

        private int oddRowBackground = 0;
        private int evenRowBackground = 0;
        private int color;

        public DataListAdapter(final Context context, final int textViewResourceId, final List<SleepMeasurements> objects) {
            super(context, textViewResourceId, objects);
            data = objects;
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // Both row colours are resolved once, at construction, rather than on every getView
            // call.
            oddRowBackground = getResources().getColor(R.color.datalist_odd_row_background);
            evenRowBackground = getResources().getColor(R.color.datalist_even_row_background);

        }

        @Override
        public View getView(final int position, View view, final ViewGroup parent) {
            ViewHolder holder;
            final SleepMeasurements sleep = data.get(position);

            // Only a freshly inflated row looks up its six cells; recycled rows get them back from
            // the ViewHolder stored in the view's tag.
            if (view == null) {
                holder = new ViewHolder();
                view = inflater.inflate(R.layout.sleep_landscape_list_item, null);

                holder.label_date_range = (TextView) view.findViewById(R.id.tvDate);
                holder.label_sleep = (TextView) view.findViewById(R.id.tvSleep);
                holder.label_deep_sleep = (TextView) view.findViewById(R.id.tvDeepsleep);
                holder.label_light_sleep = (TextView) view.findViewById(R.id.tvLightsleep);
                holder.label_awake = (TextView) view.findViewById(R.id.tvAwake);
                holder.label_target = (TextView) view.findViewById(R.id.tvTarget);

                view.setTag(holder);

            } else {
                holder = (ViewHolder) view.getTag();
            }

            // The stored date is parsed as yyyy-MM-dd HH:mm:ss and re-formatted with
            // Constants.DATE_FORMAT. If parsing fails, strDate still holds the raw text from
            // getDate and the error is only logged.
            try {
                dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                strDate = sleep.getDate();
                sleepDate = dateFormat.parse(strDate);
                dateFormat = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault());
                strDate = dateFormat.format(sleepDate);
            } catch (Exception e) {
                Log.e(TAG, "generateTable()", e);
                log.error("generateTable() - ", e);
            }

            // Each measurement is turned into its string form; non-dash texts are later parsed
            // back with Integer.parseInt, so they must hold whole minute counts.
            temp = "" + sleep.getTotalSleep();
            if (temp != null && temp.length() > 0) {
                strSleep = temp;
            } else {
                strSleep = "-";
            }

            temp = "" + sleep.getDeepSleep();
            if (temp != null && temp.length() > 0) {
                strDeepSleep = temp;
            } else {
                strDeepSleep = "-";
            }

            temp = "" + sleep.getLightSleep();
            if (temp != null && temp.length() > 0) {
                strLightSleep = temp;
            } else {
                strLightSleep = "-";
            }

            temp = "" + sleep.getAwake();
            if (temp != null && temp.length() > 0) {
                strAwake = temp;
            } else {
                strAwake = "-";
            }

            temp = "" + sleep.getGoalSleep();
            if (temp != null && temp.length() > 0) {
                strTarget = temp;
            } else {
                strTarget = "-";
            }

            // Rows alternate colours by position: 0, 2, 4 take oddRowBackground and 1, 3, 5 take
            // evenRowBackground, which is counting the rows from one.
            if (position % 2 != 0) {
                color = evenRowBackground;
            } else {
                color = oddRowBackground;
            }

            holder.label_date_range.setBackgroundColor(color);
            holder.label_date_range.setText(strDate);
            holder.label_sleep.setBackgroundColor(color);

            if (strSleep.equals("-")) {
                holder.label_sleep.setText(strSleep);
            } else {
                // Converts the minute count into displayed time text through the shared utility.
                holder.label_sleep.setText(Utilities.convertMinutesIntoTime(Integer.parseInt(strSleep), true));
            }

            holder.label_deep_sleep.setBackgroundColor(color);
            if (strDeepSleep.equals("-")) {
                holder.label_deep_sleep.setText(strDeepSleep);
            } else {
                holder.label_deep_sleep.setText(Utilities.convertMinutesIntoTime(Integer.parseInt(strDeepSleep), true));
            }

            holder.label_light_sleep.setBackgroundColor(color);

            if (strLightSleep.equals("-")) {
                holder.label_light_sleep.setText(strLightSleep);
            } else {
                holder.label_light_sleep.setText(Utilities.convertMinutesIntoTime(Integer.parseInt(strLightSleep), true));
            }

            holder.label_awake.setBackgroundColor(color);
            if (strAwake.equals("-")) {
                holder.label_awake.setText(strAwake);
            } else {
                holder.label_awake.setText(Utilities.convertMinutesIntoTime(Integer.parseInt(strAwake), true));
            }

            holder.label_target.setBackgroundColor(color);
            // A target of "-" or zero shows "-", which also keeps the division below from dividing
            // by zero.
            if (strTarget.equals("-") || Double.parseDouble(strTarget) == 0) {
                holder.label_target.setText("-");
            } else {
                // The goal percentage is total sleep over target times 100: 420 minutes against a
                // target of 480 gives 87.5, and the int cast truncates it to "87%".
                double goal = Double.parseDouble(strSleep) * 100 / Double.parseDouble(strTarget);
                if (goal == 0.0) {
                    holder.label_target.setText("0%");
                } else {
                    holder.label_target.setText((int) goal + "%");
                }
            }

            return view;
        }

    }
    //endregion



    private class ViewHolder {
        public TextView label_date_range;
        public TextView label_sleep;
        public TextView label_deep_sleep;
        public TextView label_light_sleep;
        public TextView label_awake;
        public TextView label_target;
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK result from request 1018 that carries an Intent triggers a reload; the two
        // static flags mark the sleep records and graph as changed for other screens.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 1018 && data != null) {
                Constants.isSleepRecordAddedOrUpdated = true;
                Constants.isSleepGraphNeedToUpdate = true;
                new SleepTableDataTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }
    }

    @Subscribe
    public void onUpdateDataTable(UpdateSleepDataLandscapeTableEvent updateSleepDataLandscapeTableEvent) {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Raises the same shared change flags as an edit result, then reloads the table on
                // the UI thread.
                Constants.isSleepRecordAddedOrUpdated = true;
                Constants.isSleepGraphNeedToUpdate = true;
                new SleepTableDataTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        });
    }

    private class SleepTableDataTask extends AsyncTask<Void, Void, ArrayList<SleepMeasurements>> {

        @Override
        protected void onPreExecute() {

            // The dialog is fetched and shown only while the field is still null; later loads
            // reuse the stored instance without showing it here. The finishing and destroyed
            // checks keep show off an activity that is going away.
            if (progressDialog == null) {
                progressDialog = GIFHorizontalProgressDialog.getInstance();
                if (progressDialog != null) {
                    if (!progressDialog.isVisible() && !isFinishing() && !isDestroyed()) {
                        progressDialog.setMessage(getResources().getString(com.obbetia.connect.healthmanager.core.R.string.login_dialog_desc));
                        progressDialog.setCancelable(false);
                        progressDialog.show(getFragmentManager(), TAG);
                    }
                }
            }

        }

        @Override
        protected ArrayList<SleepMeasurements> doInBackground(Void... params) {
            // Runs on a pool thread and reads sleepDataHelper, which onCreate and onResume make
            // sure exists.
            ArrayList<SleepMeasurements> sleepMeasurementsList = sleepDataHelper.selectSleepMeasurementsByUserId(Constants.USER_ID);
            return sleepMeasurementsList;
        }

        @Override
        protected void onPostExecute(ArrayList<SleepMeasurements> sleepMeasurementsList) {
            // Dismisses the dialog only when it is showing, because loads after the first never
            // show it.
            if (progressDialog.isVisible()) {
                progressDialog.dismiss();
            }
            // Clearing and refilling the shared list keeps the adapter's reference valid. When
            // loads overlap, each replaces the whole list, so the last one to finish decides the
            // table.
            listData.clear();
            listData.addAll(sleepMeasurementsList);
            adapter.notifyDataSetChanged();
        }
    }

    @Subscribe
    public void onAS80DeviceConnected(AS80DeviceConnectedSuccessfully AS80DeviceConnectedSuccessfully) {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // As in onPreExecute, the transfer message is set only when no dialog was stored
                // yet; otherwise the existing dialog is shown with its current message.
                if (progressDialog == null) {
                    progressDialog = GIFHorizontalProgressDialog.getInstance();
                    if (progressDialog != null) {
                        if (!progressDialog.isVisible() && !isFinishing() && !isDestroyed()) {
                            progressDialog.setMessage(getResources().getString(com.obbetia.connect.healthmanager.core.R.string.BM85_DataTransfer));
                            progressDialog.setCancelable(false);
                        }
                    }
                }
                // Pins the screen to landscape during the transfer, so turning the device does not
                // send a configuration change that could finish the activity.
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                if (!progressDialog.isVisible()) {
                    progressDialog.show(getFragmentManager(), TAG);
                }
                // mBleApi is inherited from the base activity; scanning stops while a device is
                // connected.
                if (mBleApi != null) {
                    mBleApi.stopScanning();
                }
            }
        });
    }

    @Subscribe
    public void onAS80DeviceDisconnected(final AS80DeviceDisconnected AS80DeviceDisconnected) {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Everything below runs only if the dialog is showing, that is, after a connect
                // showed it. It then reloads the stored records, frees rotation and starts
                // scanning again.
                if (progressDialog != null && progressDialog.isVisible()) {
                    progressDialog.dismiss();
                    Constants.isSleepRecordAddedOrUpdated = true;
                    Constants.isSleepGraphNeedToUpdate = true;

                    new SleepTableDataTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                    if (mBleApi != null) {
                        mBleApi.startScanning();
                    }
                }
            }
        });
    }
}
