/*
 * Lists the measurements a connected scale holds without an owner and lets the user tick rows,
 * then assign them to the current scale user or delete them from the scale. On start, if the
 * shared device configuration reports any unknown measurements, it polls the scale every five
 * seconds behind a waiting dialog that a 60-second timeout closes. Subscriber methods drive the
 * rest: a receipt event builds the rows, a measurement event advances the assign chain, and a
 * deletion event advances the delete chain. These share the row list that backs the adapter, the
 * two work queues, the deleteMode flag and the unknown-measurement count kept in Constants and
 * mirrored into BleApi.allScaleList.
 */
package com.cydezo.healthcoach.scale;

import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.obbetia.connect.healthmanager.core.json.DeviceClientRelationship;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.core.util.GewichtCalculations;
import com.gardedex.connect.HealthForYou.R;
import com.gardedex.connect.HealthForYou.logger.Logger;
import com.gardedex.connect.HealthForYou.logger.LoggerFactory;
import com.dalnenor.bleapi.events.Bf800DeviceDisconnected;
import com.dalnenor.bleapi.events.MeasurementReceived;
import com.dalnenor.bleapi.events.ScaleBatteriesLow;
import com.dalnenor.bleapi.events.UnknownMeasurementDeleted;
import com.dalnenor.bleapi.events.UnknownMeasurementReceived;
import com.dalnenor.bleapi.exceptions.BleNotEnableException;
import com.dalnenor.bleapi.exceptions.BleNotSupportedException;
import com.cydezo.healthcoach.application.ApplicationMgmt;
import com.cydezo.healthcoach.widget.cs_button.HFButtonRobotoRegular;
import com.cydezo.healthcoach.widget.cs_textview.HFTextviewRobotoMedium;
import com.cydezo.healthcoach.widget.cs_textview.HFTextviewRobotoRegular;
import com.cydezo.util.BaseActivity;
import com.cydezo.util.BleApi;
import com.squareup.otto.Subscribe;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class Bf800UnknownMeasurementsList extends BaseActivity implements View.OnClickListener{

    private final Logger log = LoggerFactory.getLogger(Bf800UnknownMeasurementsList.class);
    /**
     * Screen id set one above Bf800UserAllocation.TAG_ID; it is passed to the tracker in onCreate
     * and restored as the current screen id in onRestart.
     */
    public static final int TAG_ID = Bf800UserAllocation.TAG_ID + 1;
    private static final String TAG = "Bf800UnknownMeasurementsList";
    private BleApi mBleApi = null;
    /**
     * Rows shown in the list and the same list object the adapter reads. It is replaced whole when
     * measurements arrive, and shrunk in place as the assign and delete chains remove rows. Each
     * row carries its own checked flag.
     */
    private ArrayList<ScaleMeasurement> unknownMeasurements = null;
    private ListView unknownMeasurementListView = null;
    private List<String> sectionList = null;
    /**
     * Raw measurements taken from the device configuration on receipt; formatMeasurement turns
     * them into rows.
     */
    private List<com.obbetia.connect.healthmanager.core.json.ScaleMeasurement> scaleMeasurementList = null;
    /**
     * Checked rows waiting to be assigned, sorted newest first. Index 0 is always the row whose
     * assignment is being sent or confirmed.
     */
    private List<ScaleMeasurement> measurementsToAssign = null;
    /**
     * Checked rows waiting to be deleted. deleteNext takes one row from the head per call.
     */
    private List<ScaleMeasurement> measurementsToDelete = null;
    private ListAdapter unknownMeasurementListAdapter = null;
    private HFTextviewRobotoMedium btnAssign = null;
    private HFTextviewRobotoMedium btnDelete = null;
    /**
     * Newest of the rows chosen for assignment, captured before the queue empties so its weight
     * and timestamp can still be sent with setUserWeight once every row has been assigned.
     */
    private ScaleMeasurement measurementToSaveOnScaleForUserIdentification = null;
    /**
     * Set true by deleteMeasurements and false by assignMeasurements. It stops deletion events
     * caused by the assign chain from advancing the delete queue.
     */
    private boolean deleteMode = false;
    private SearchingForScaleDialog searchingForScaleDialog = null;
    /**
     * Preferences file where the low-battery dialog records that its message was shown.
     */
    private SharedPreferences scaleBatteriesSharedPreferences = null;
    private TimerTask timerTask = null;
    private Timer timer = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ApplicationMgmt.setTrackerScreenName(TAG_ID);
        ApplicationMgmt.setBf800UnknownMeasurementsList(this);
        setContentView(R.layout.activity_bf800_unknown_measurements_screen);
        displayToolbar(R.id.toolbar_sas80, com.obbetia.connect.healthmanager.core.R.color.white, R.id.toolbar_title, R.id.ivBack, R.color.toolbar_title_color, com.obbetia.connect.healthmanager.core.R.color.white, R.string.Settings_Device_SBF75 , true, true, false);
        // Mode 0 is Context.MODE_PRIVATE.
        scaleBatteriesSharedPreferences = getSharedPreferences(
                "ScaleBatteriesPreferences", 0);
        btnAssign    = (HFTextviewRobotoMedium)findViewById(R.id.btnMeasurementAssign);
        btnDelete    = (HFTextviewRobotoMedium)findViewById(R.id.btnMeasurementDelete);
        btnAssign.setOnClickListener(this);
        // Both buttons stay hidden until the item click handler finds at least one checked row.
        btnAssign.setVisibility(View.GONE);
        btnDelete.setOnClickListener(this);
        btnDelete.setVisibility(View.GONE);


        try
        {
            mBleApi = BleApi.getInstance(getApplicationContext());

            // Polling and the waiting dialog start only when the configuration reports one or more
            // unknown measurements. With zero, no adapter is ever set and the list stays empty.
            if(Constants.BF800DeviceConfiguration.getUnknownMeasurementCounts()>0)
            {
                mBleApi.setScaleDataTransferMode(1);
                // First request goes out at once, then every 5 seconds until stopTimer is called
                // on receipt, timeout, disconnect or finish.
                startTimer();
                if(searchingForScaleDialog == null)
                    searchingForScaleDialog = SearchingForScaleDialog.getInstance();
                searchingForScaleDialog.setCancelable(false);
                searchingForScaleDialog.setMessage(getString(com.obbetia.connect.healthmanager.core.R.string.login_dialog_desc));
                searchingForScaleDialog.show(getFragmentManager(),TAG);
                // After 60000 ms, hideProgressBarOnRequestTimeOut stops polling and closes the
                // dialog if no receipt event has removed it first.
                mHandler.postDelayed(hideProgressBarOnRequestTimeOut, 60000);
            }

        }
        catch (BleNotEnableException e)
        {
            log.error(TAG + "Ble feature is not enabled.", e);
            e.printStackTrace();
        }
        catch (BleNotSupportedException e)
        {
            log.error(TAG + "Ble feature is not enabled.", e);
            e.printStackTrace();
        }







        // Empty list so the click handler has a list to walk before any data arrives. The adapter
        // itself is created only in onUnknownMeasurementReceived.
        unknownMeasurements = new ArrayList<>();
        unknownMeasurementListView  = (ListView) findViewById(R.id.measurementListView);

        unknownMeasurementListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                boolean isAtleastOneSelected = false;
                // A single pass toggles the clicked row and also checks whether any row is now
                // checked. Example: row 0 is checked and the user clicks row 1; both become
                // checked and the flag is true.
                for (int i = 0; i < unknownMeasurements.size(); i++)
                {
                    ScaleMeasurement scaleMeasurement = unknownMeasurements.get(i);
                    if (position == i) {
                        if(!scaleMeasurement.isChecked())
                        {
                            scaleMeasurement.setChecked(true);
                        }
                        else{
                            scaleMeasurement.setChecked(false);
                        }

                    }
                    if (scaleMeasurement.isChecked())
                    {
                        isAtleastOneSelected = true;
                    }
                }
                if (isAtleastOneSelected)
                {
                    btnDelete.setVisibility(View.VISIBLE);
                    // Assign appears only when the current scale user has a uuid above 0. Delete
                    // appears for any selection.
                    if(Constants.currentBF800User.getUuid() > 0)
                    {
                        btnAssign.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    btnDelete.setVisibility(View.GONE);
                    btnAssign.setVisibility(View.GONE);
                }
                // Repaints the checkboxes from the row flags, since getView reads isChecked on
                // every bind.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        unknownMeasurementListAdapter.notifyDataSetChanged();
                    }
                });
                Log.i(TAG,unknownMeasurements.get(position).getWeight()+"");
			}
		});
    }
    @Override
    public void onClick(View v) {

        // Routes the two bottom buttons to their confirmation dialogs. Other views are ignored.
        switch (v.getId())
        {
            case R.id.btnMeasurementAssign:
                showAssignDialog();
                break;
            case R.id.btnMeasurementDelete:
                showDeleteDialog();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Marks this screen as current again when the user returns to it.
        ApplicationMgmt.currentActivityFrgTagId = TAG_ID;

    }

    @Override
    protected void handleBleDeviceDisconnectVariable(Intent intent, boolean isBind) {
        super.handleBleDeviceDisconnectVariable(intent, isBind);
        if(intent != null)
        {
            String action = intent.getAction();
            if(BluetoothAdapter.ACTION_STATE_CHANGED.equals(action))
            {
                // The default of -1 applies when the extra is missing and never matches STATE_OFF,
                // so only an explicit Bluetooth-off closes the scale screens.
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
                if (state == BluetoothAdapter.STATE_OFF)
                {
                    closeActivitiesForScaleScreens(TAG);
                }

            }
        }
    }
    /**
     * Builds a non-cancelable confirmation dialog, so only its two buttons close it. Confirm
     * dismisses it and then starts assignMeasurements; cancel only dismisses.
     */
    private void showAssignDialog() {
        final Dialog dialog = new Dialog(this, R.style.CustomDialogUnknown);
        dialog.setContentView(R.layout.dialog_custom_rounded);
        HFTextviewRobotoRegular tvTitle = (HFTextviewRobotoRegular)dialog.findViewById(R.id.tvDialogTitle);
        HFButtonRobotoRegular btnCancel = (HFButtonRobotoRegular) dialog.findViewById(R.id.btnCancel);
        HFButtonRobotoRegular  btnConfirm = (HFButtonRobotoRegular)dialog.findViewById(R.id.btnConfirm);
        tvTitle.setText(getResources().getString(R.string.Dialog_lbl_confirmAssignMsg));
        btnConfirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				assignMeasurements();

			}
		});

		btnCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Same dialog layout as the assign dialog, but confirm starts deleteMeasurements.
     */
    private void showDeleteDialog()
    {
        final Dialog dialog = new Dialog(this, R.style.CustomDialogUnknown);
        dialog.setContentView(R.layout.dialog_custom_rounded);
        HFTextviewRobotoRegular tvTitle = (HFTextviewRobotoRegular)dialog.findViewById(R.id.tvDialogTitle);
        HFButtonRobotoRegular btnCancel = (HFButtonRobotoRegular) dialog.findViewById(R.id.btnCancel);
        HFButtonRobotoRegular  btnConfirm = (HFButtonRobotoRegular)dialog.findViewById(R.id.btnConfirm);
        tvTitle.setText(getResources().getString(R.string.Dialog_lbl_confirmDeleteMsg));
        btnConfirm.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                deleteMeasurements();

            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Collects the checked rows, shows the waiting dialog with its 60-second timeout, and starts
     * the assign chain. Nothing happens unless the current user's uuid is above 0 and at least one
     * row is checked.
     */
    private void assignMeasurements()
    {
        if(Constants.currentBF800User.getUuid()>0)
        {
            // Cleared so that deletion events raised while assigning do not call deleteNext.
            deleteMode = false;

            measurementsToAssign = new ArrayList<Bf800UnknownMeasurementsList.ScaleMeasurement>();
            for(int i = 0;i<unknownMeasurements.size();i++)
            {
                if(unknownMeasurements.get(i).isChecked())
                {
                    measurementsToAssign.add(unknownMeasurements.get(i));
                }
            }

            if(measurementsToAssign.size()>0)
            {
                if(searchingForScaleDialog == null)
                    searchingForScaleDialog = SearchingForScaleDialog.getInstance();
                searchingForScaleDialog.setCancelable(false);
                searchingForScaleDialog.setMessage(getString(com.obbetia.connect.healthmanager.core.R.string.login_dialog_desc));
                searchingForScaleDialog.show(getFragmentManager(),TAG);
                mHandler.postDelayed(hideProgressBarOnRequestTimeOut, 60000);

                // compareTo orders newest first. Example: timestamps 100, 300 and 200 sort to 300,
                // 200, 100, so the 300 row is kept for setUserWeight and is assigned first.
                Collections.sort(measurementsToAssign);
                measurementToSaveOnScaleForUserIdentification = measurementsToAssign.get(0);
                deleteAndAssignNext(0);
            }
        }
    }

    /**
     * Two-phase step of the assign chain. With 0 it sends the head of the queue to the scale after
     * one second. With a nonzero value, the timestamp echoed by a MeasurementReceived event, it
     * deletes the matching unknown entry, drops it from both lists, and either sends the next head
     * or finishes. Example with two rows: call 0 sends row A, the event for A deletes it and calls
     * 0 again, B is sent, and the event for B empties the queue and triggers setUserWeight.
     */
    private void deleteAndAssignNext(int timestamp)
    {
        // A measurement event that arrives while no assignment is queued is ignored.
        if(timestamp!=0 && (measurementsToAssign == null || measurementsToAssign.isEmpty()))
        {
            return;
        }
        if(timestamp!=0)
        {
            for(int i = 0; i<measurementsToAssign.size();i++)
            {
                ScaleMeasurement measurement = measurementsToAssign.get(i);
                // Matches on the timestamp cast to int, the same cast used when the assignment was
                // sent. If nothing matches, no row is removed and the queue size stays above 0, so
                // the same head is sent again.
                if((int)measurement.getMeasurementTimeStamp() == timestamp)
                {
                    mBleApi.deleteUnknownMeasurement(measurement.getMeasurementId());
                    // Decrements the shared unknown count and copies it into the first scale in
                    // allScaleList with the same udid, so both places show the same number.
                    Constants.BF800DeviceConfiguration.setUnknownMeasurementCounts(Constants.BF800DeviceConfiguration.getUnknownMeasurementCounts() - 1);
                    for(DeviceClientRelationship scale :BleApi.allScaleList)
                    {
                        if(scale.getUdid().equals(Constants.BF800DeviceConfiguration.getUdid()))
                        {
                            scale.setUnknownMeasurementCounts(Constants.BF800DeviceConfiguration.getUnknownMeasurementCounts());
                            break;
                        }
                    }
                    measurementsToAssign.remove(i);
                    unknownMeasurements.remove(measurement);
                    break;
                }
            }

            if(measurementsToAssign.size() >0  )
            {
                deleteAndAssignNext(0);
            }
            else
            {
                // The final call waits one second, then sends the newest assigned measurement with
                // the user's uuid, using the field captured before the queue emptied.
                mHandler.postDelayed(new Runnable() {
                    public void run() {
                        mBleApi.setUserWeight(Constants.currentBF800User.getUuid(),
                                measurementToSaveOnScaleForUserIdentification.getWeight(),
                                measurementToSaveOnScaleForUserIdentification.getBodyFatPct(),
                                measurementToSaveOnScaleForUserIdentification.getMeasurementTimeStamp());
                    }
                }, 1000);

                // Finishing step: the checked rows are gone, so the buttons hide. The pending
                // timeout is removed, the list is redrawn and the waiting dialog is dismissed.
                btnDelete.setVisibility(View.GONE);
                btnAssign.setVisibility(View.GONE);
                try {
                    mHandler.removeCallbacks(hideProgressBarOnRequestTimeOut);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        unknownMeasurementListAdapter.notifyDataSetChanged();
                    }
                });
                if(searchingForScaleDialog!=null && searchingForScaleDialog.isVisible())
                {
                    searchingForScaleDialog.dismiss();
                }
            }
        }
        else
        {
            // Reads the head only when the delayed runnable runs, one second later, and checks
            // only that the queue reference is not null.
            mHandler.postDelayed(new Runnable() {
                public void run() {
                    if(measurementsToAssign!=null)
                    {
                        ScaleMeasurement scaleMeasurement = measurementsToAssign.get(0);

                        mBleApi.assignMeasurementToUser(Constants.currentBF800User.getUuid(),
                                (int)scaleMeasurement.getMeasurementTimeStamp(),
                                scaleMeasurement.getWeight(),
                                scaleMeasurement.getImpedances(),
                                scaleMeasurement.getMeasurementId());
                    }
                }
            }, 1000);
        }
    }

    /**
     * Starts the delete chain. The flag is set first so that onUnknownMeasurementDeleted forwards
     * each deletion event to deleteNext.
     */
    private void deleteMeasurements()
    {
        deleteMode = true;
        measurementsToDelete = new ArrayList<Bf800UnknownMeasurementsList.ScaleMeasurement>();
        for(int i = 0;i<unknownMeasurements.size();i++)
        {
            if(unknownMeasurements.get(i).isChecked())
            {
                measurementsToDelete.add(unknownMeasurements.get(i));
            }
        }
        if(measurementsToDelete.size()>0)
        {

            if(searchingForScaleDialog == null)
                searchingForScaleDialog = SearchingForScaleDialog.getInstance();
            searchingForScaleDialog.setCancelable(false);
            searchingForScaleDialog.setMessage(getString(com.obbetia.connect.healthmanager.core.R.string.login_dialog_desc));
            searchingForScaleDialog.show(getFragmentManager(),TAG);
            mHandler.postDelayed(hideProgressBarOnRequestTimeOut, 60000);
            deleteNext();
        }
    }

    /**
     * Handles one row per call. It removes the head from the screen and the queue at once, sends
     * its deletion one second later, and lowers the count. The next call comes from the deletion
     * event. Once the queue is empty it finishes up, so three checked rows take four calls.
     */
    private void deleteNext()
    {
        if(measurementsToDelete.size()>0)
        {
            ScaleMeasurement measurement = measurementsToDelete.get(0);
            unknownMeasurements.remove(measurement);
            measurementsToDelete.remove(0);
            // Copied into a final local because the anonymous runnable that runs later may capture
            // only final locals.
            final int measurementId = measurement.getMeasurementId();
            mHandler.postDelayed(new Runnable() {
                public void run() {
                    mBleApi.deleteUnknownMeasurement(measurementId);
                }
            }, 1000);
            // The count drops when the deletion is sent, not when the scale confirms it.
            Constants.BF800DeviceConfiguration.setUnknownMeasurementCounts(Constants.BF800DeviceConfiguration.getUnknownMeasurementCounts() - 1);
            for(DeviceClientRelationship scale :BleApi.allScaleList)
            {
                if(scale.getUdid().equals(Constants.BF800DeviceConfiguration.getUdid()))
                {
                    scale.setUnknownMeasurementCounts(Constants.BF800DeviceConfiguration.getUnknownMeasurementCounts());
                    break;
                }
            }
        }
        else
        {
            btnDelete.setVisibility(View.GONE);
            btnAssign.setVisibility(View.GONE);
            try {
                mHandler.removeCallbacks(hideProgressBarOnRequestTimeOut);
            } catch (Exception e) {
            }
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    unknownMeasurementListAdapter.notifyDataSetChanged();
                }
            });
            if(searchingForScaleDialog!=null && searchingForScaleDialog.isVisible())
            {
                searchingForScaleDialog.dismiss();
            }
        }
    }

    /********
     * ListAdapter class for ListView object
     *********/
    private class ListAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        /**
         * Holds the very list passed in, so rows removed from unknownMeasurements disappear after
         * notifyDataSetChanged without a new adapter.
         */
        private List<ScaleMeasurement> data;

        public ListAdapter(Context context, List<ScaleMeasurement> data) {
            this.data = data;
            inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public Object getItem(int position) {
            return data.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Positions double as ids, so an id changes as rows are removed.
            return position;
        }

        @Override
        public View getView(int position, View inView, ViewGroup parent) {
            // Reuses the recycled row view when one is given and inflates only when it is null.
            // All three widgets are rebound every time, so a reused view never shows values from
            // an earlier row.
            View vi = inView;
            final ScaleMeasurement measurement = data.get(position);
            if (vi == null) {
                vi = inflater.inflate(R.layout.bf800_list_item, null);
            }
            TextView tvMeasurementDate = (TextView) vi.findViewById(R.id.tvMeasurementDate);
            TextView tvMeasurmentWeight = (TextView)vi.findViewById(R.id.tvWeight);
            CheckBox chkSelect = (CheckBox)vi.findViewById(R.id.chkMeasurement);
            tvMeasurementDate.setText(measurement.getMeasurementDate());
            tvMeasurmentWeight.setText(String.valueOf(measurement.getFormatedWeight()));
            // The checkbox only mirrors the row flag. Toggling happens in the list's item click
            // handler.
            chkSelect.setChecked(measurement.isChecked());

            return vi;
        }
    }
    /**
     * One display row. It holds the raw values needed for the scale calls, the display strings
     * built by formatMeasurement, and the selection flag. Rows sort newest first.
     */
    private class ScaleMeasurement implements Comparable<ScaleMeasurement>{
        private float weight;
        private float bodyFatPct;
        private long measurementTimeStamp;
        /**
         * Weight already formatted with its unit label. It stays null when the unit setting is
         * neither metric nor imperial.
         */
        private String formatedWeight;
        private int impedances;
        private int measurementId;
        private String measurementDate;
        /**
         * Selection state. It starts false for every row built by formatMeasurement.
         */
        private boolean isChecked;
        public float getWeight() {
            return weight;
        }
        public float getBodyFatPct() {
            return bodyFatPct;
        }
        public long getMeasurementTimeStamp() {
            return measurementTimeStamp;
        }
        public String getFormatedWeight() {
            return formatedWeight;
        }
        public void setFormatedWeight(String formatedWeight) {
            this.formatedWeight = formatedWeight;
        }
        public void setWeight(float weight) {
            this.weight = weight;
        }
        public void setMeasurementTimeStamp(long measurementTimeStamp) {
            this.measurementTimeStamp = measurementTimeStamp;
        }
        public int getImpedances() {
            return impedances;
        }
        public void setImpedances(int impedances) {
            this.impedances = impedances;
        }
        public int getMeasurementId() {
            return measurementId;
        }
        public void setMeasurementId(int measurementId) {
            this.measurementId = measurementId;
        }
        public String getMeasurementDate() {
            return measurementDate;
        }
        public void setMeasurementDate(String measurementDate) {
            this.measurementDate = measurementDate;
        }
        public boolean isChecked() {
            return isChecked;
        }
        public void setChecked(boolean isChecked) {
            this.isChecked = isChecked;
        }
        @Override
        public int compareTo(ScaleMeasurement another)
        {
            // Sorts newest first by comparing the other item's timestamp with this one's. For
            // timestamps 100 and 200, comparing the 100 item against the 200 item gives a
            // positive result, so the 200 item comes first.
            return Long.compare(another.getMeasurementTimeStamp(), getMeasurementTimeStamp());
        }
    }

    /**
     * Builds a fresh row for each raw measurement, in source order and unchecked. Each row gets
     * its id, a date and time string, a weight formatted in the configured unit, and the raw kg
     * weight, timestamp and impedances. The result replaces unknownMeasurements wholesale.
     */
    public ArrayList<ScaleMeasurement> formatMeasurement ()
    {

        ArrayList<ScaleMeasurement> arrayFilteredList = new ArrayList<ScaleMeasurement>();
        DecimalFormat decim = new DecimalFormat("#.#");
        ScaleMeasurement scaleMeasurementInfo  = null;
        for(int i=0; i<scaleMeasurementList.size(); i++)
        {
            scaleMeasurementInfo = new ScaleMeasurement();

            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

            scaleMeasurementInfo.setMeasurementId(scaleMeasurementList.get(i).getScaleMeasurementID());

            try
            {
                // Date(long) reads the timestamp as milliseconds since the epoch.
                Date dtNewView  = new Date(scaleMeasurementList.get(i).getMeasurementTimeStamp());
                final String dsNewView = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault()).format(dtNewView);
                // This pattern is kept only when TIME_FORMAT starts with neither "24" nor "12".
                // "24" gives a time like 14:05 and "12" gives 02:05 PM.
                SimpleDateFormat sdftime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                Date timeNewView = new Date(scaleMeasurementList.get(i).getMeasurementTimeStamp());
                if (Constants.TIME_FORMAT.startsWith("24"))
                {
                    sdftime = new SimpleDateFormat("HH:mm", Locale.getDefault());
                }
                else if (Constants.TIME_FORMAT.startsWith("12"))
                {
                    sdftime = new SimpleDateFormat("hh:mm a", Locale.getDefault());
                }

                // The date in Constants.DATE_FORMAT and the time, joined by one space.
                scaleMeasurementInfo.setMeasurementDate(dsNewView+" "+sdftime.format(timeNewView));
            }
            catch (Exception e)
            {
                // On a formatting failure the row is still added, but its date stays null.
                Log.e(TAG,"setDateAndTime()",e);
            }

            if (Constants.METRIC_FORMAT.equals(Constants.METRIC))
            {
                scaleMeasurementInfo.setFormatedWeight(GewichtCalculations.getCulturedNo(this, scaleMeasurementList.get(i).getWeightKg()) + " " + getString(com.obbetia.connect.healthmanager.core.R.string.Unit_Kg));
            }
            else if (Constants.METRIC_FORMAT.equals(Constants.IMPERIAL))
            {
                // Pounds come from kg times 2.20462. For example, 70 kg becomes 154.3234 before
                // getCulturedNo formats it.
                scaleMeasurementInfo.setFormatedWeight(GewichtCalculations.getCulturedNo(this, (scaleMeasurementList.get(i).getWeightKg() * 2.20462)) + " "+getString(com.obbetia.connect.healthmanager.core.R.string.Unit_lb));
            }

            // The raw kg value is stored whatever unit is shown, because the scale calls take it
            // directly.
            scaleMeasurementInfo.setWeight(scaleMeasurementList.get(i).getWeightKg());
            scaleMeasurementInfo.setMeasurementTimeStamp(scaleMeasurementList.get(i).getMeasurementTimeStamp());
            scaleMeasurementInfo.setImpedances(scaleMeasurementList.get(i).getImpedances());
            arrayFilteredList.add(scaleMeasurementInfo);
        }
        return arrayFilteredList;
    }

    /**
     * Runs on the UI thread: it stops polling, drops the timeout, closes the waiting dialog and
     * the selected-scale settings screen, records the lost connection and closes this screen.
     */
    @Subscribe
    public void onDeviceDisconnected(final Bf800DeviceDisconnected disconnected) {
        {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        stopTimer();
                        mHandler.removeCallbacks(hideProgressBarOnRequestTimeOut);
                    } catch (Exception e) {
                    }
                    if(searchingForScaleDialog != null && searchingForScaleDialog.isVisible()) {
                        searchingForScaleDialog.dismiss();
                    }
                    ApplicationMgmt.closebf800SelectedScaleSettings();
                    Constants.isConnectionLostSBF75 = true;
                    finish();
                }
            });
        }
    }

    /**
     * Acts only when the event count is above 0. It stops polling, takes the configuration's list,
     * resets the shared count to that list's size, and rebuilds the rows and a new adapter. Any
     * earlier check marks are lost, but the button visibility is left unchanged.
     */
    @Subscribe
    public void onUnknownMeasurementReceived(final UnknownMeasurementReceived event) {
        {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(event.getCount()>0)
                    {
                        stopTimer();
                        scaleMeasurementList = Constants.BF800DeviceConfiguration.getUnknownMeasurements();
                        Constants.BF800DeviceConfiguration.setUnknownMeasurementCounts(Constants.BF800DeviceConfiguration.getUnknownMeasurements().size());
                        unknownMeasurements  = formatMeasurement();
                        unknownMeasurementListAdapter = new ListAdapter(Bf800UnknownMeasurementsList.this, unknownMeasurements);
                        unknownMeasurementListView.setAdapter(unknownMeasurementListAdapter);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if(unknownMeasurementListAdapter != null)
                                {
                                    unknownMeasurementListAdapter.notifyDataSetChanged();
                                }
                            }
                        });

                        try
                        {
                            mHandler.removeCallbacks(hideProgressBarOnRequestTimeOut);
                        }catch (Exception e)
                        {
                        }
                        if(searchingForScaleDialog != null && searchingForScaleDialog.isVisible()) {
                            searchingForScaleDialog.dismiss();
                        }
                    }
                }
            });
        }
    }

    /**
     * Passes the echoed timestamp into the assign chain. If that throws, it calls the chain with 0
     * instead, which resends the current head.
     */
    @Subscribe
    public void onAssignMeasurementFromTimestamp(final MeasurementReceived event) {
        {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try
                    {
                        int timestamp = event.getTimeStamp();
                        deleteAndAssignNext(timestamp);
                    }
                    catch (Exception e)
                    {
                        deleteAndAssignNext(0);
                    }
                }
            });
        }
    }


    /**
     * Deletion events from the assign chain also arrive here. Since deleteMode is false then, only
     * the delete chain is advanced.
     */
    @Subscribe
        public void onUnknownMeasurementDeleted(final UnknownMeasurementDeleted measurementDeleted) {
            {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(deleteMode)
                        {
                            deleteNext();
                        }

                    }
                });
            }
        }

    /**
     * A Handler made without a looper binds to the thread that builds the activity, so every
     * delayed runnable here runs on the UI thread.
     */
    private Handler mHandler = new Handler();
    /**
     * Timeout path shared by onCreate, assignMeasurements and deleteMeasurements. It stops polling
     * and dismisses the dialog, but leaves any queue in progress untouched.
     */
    private Runnable hideProgressBarOnRequestTimeOut = new Runnable() {
        public void run() {
            stopTimer();
            if(searchingForScaleDialog != null && searchingForScaleDialog.isVisible())
            {
                searchingForScaleDialog.dismiss();
            }
        }
    };

    /**
     * Subscriber methods are registered only between onResume and onPause. If a disconnect message
     * is pending when the screen resumes, the screen closes.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if(mBleApi != null)
            mBleApi.registerForNotifications(this);
        if (requireToShowBleDeviceDisconnectMessage)
        {
            finish();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        try
        {
            // The pending timeout is dropped while paused, so it cannot dismiss the dialog
            // afterwards.
            mHandler.removeCallbacks(hideProgressBarOnRequestTimeOut);
        }catch (Exception e)
        {
        }
        if(mBleApi != null)
            mBleApi.unRegisterForNotifications(this);
    }

    /**
     * Every exit path also stops polling and sets Constants.IS_NEW_TASK.
     */
    @Override
    public void finish() {
        super.finish();
        stopTimer();
        Constants.IS_NEW_TASK = true;
    }

    /**
     * Sets the visible flag before posting the alert. The alert can't be cancelled, and OK clears
     * the flag and stores "ScaleBattriesMsgShowAlready" as true with a synchronous commit.
     */
    @Subscribe
    public void onScaleBatteriesLow(ScaleBatteriesLow event)
    {
        Constants.isScaleBatteryDialogVisible = true;

        runOnUiThread(new Runnable() {

            @Override
            public void run() {

                AlertDialog.Builder logoutBuilder = new AlertDialog.Builder(Bf800UnknownMeasurementsList.this);
                logoutBuilder.setTitle(com.obbetia.connect.healthmanager.core.R.string.Alert_Header);
                logoutBuilder.setCancelable(false);
                logoutBuilder.setMessage(com.obbetia.connect.healthmanager.core.R.string.Scale_Battery_Level_Low_Message);

                logoutBuilder.setPositiveButton(com.obbetia.connect.healthmanager.core.R.string.Btn_Ok, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which)
                    {
                        Constants.isScaleBatteryDialogVisible = false;
                        if(scaleBatteriesSharedPreferences != null)
                        {
                            SharedPreferences.Editor editor = scaleBatteriesSharedPreferences.edit();
                            editor.putBoolean("ScaleBattriesMsgShowAlready",true);
                            editor.commit();
                        }
                        dialog.dismiss();
                    }
                });
                logoutBuilder.create().show();
            }
        });
    }

    /**
     * The task runs on the Timer's own background thread, not the UI thread. It asks the scale for
     * unknown measurements with no initial delay and then every 5000 ms.
     */
    private void startTimer()
    {
        timerTask = new TimerTask()
        {
            @Override
            public void run()
            {
                mBleApi.getUnknownMeasurements();
            }
        };
        timer = new Timer();
        timer.scheduleAtFixedRate(timerTask,0,5000);
    }

    /**
     * Null checks make repeated calls harmless. Receipt, timeout, disconnect and finish may each
     * call it, and purge drops the cancelled task from the timer queue.
     */
    private void stopTimer()
    {
        if(timerTask != null)
        {
            timerTask.cancel();
            timerTask = null;
        }
        if(timer != null)
        {
            timer.cancel();
            timer.purge();
            timer = null;
        }
    }


}
