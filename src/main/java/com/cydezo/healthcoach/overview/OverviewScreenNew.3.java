package com.cydezo.healthcoach.overview;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.util.Log;
import androidx.fragment.app.Fragment;
import com.obbetia.connect.healthmanager.core.json.DeviceClientRelationship;
import com.obbetia.connect.healthmanager.core.json.TemperatureMeasurements;
import com.obbetia.connect.healthmanager.core.json.WaterMeasurements;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.core.util.Utilities;
import com.obbetia.connect.healthmanager.data.datahelper.PulseDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.TemperatureDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.WaterDataHelper;
import com.gardedex.connect.HealthForYou.R;
import com.gardedex.connect.HealthForYou.logger.Logger;
import com.gardedex.connect.HealthForYou.logger.LoggerFactory;
import com.dalnenor.bleapi.SleepMeasurements;
import com.dalnenor.bleapi.events.ActivitySensorDataTransfered;
import com.dalnenor.bleapi.events.AnotherScaleFound;
import com.dalnenor.bleapi.events.GetLiveWeight;
import com.dalnenor.bleapi.events.MeasurementCompleted;
import com.dalnenor.bleapi.events.MeasurementInsert;
import com.dalnenor.bleapi.events.MeasurementReceived;
import com.dalnenor.bleapi.exceptions.BleNotEnableException;
import com.dalnenor.bleapi.exceptions.BleNotSupportedException;
import com.cydezo.healthcoach.navigation.ProfileFragment;
import com.cydezo.util.BleApi;
import com.cydezo.util.HFYAppCompatActivity;
import com.squareup.otto.Subscribe;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Overview screen from which the detail screen of each measurement category is opened.
 */
public class OverviewScreenNew extends Fragment {
    /**
     * Log tag.
     */
    private static final String TAG;
    /**
     * Logger.
     */
    private final Logger log = LoggerFactory.getLogger(OverviewScreenNew.class);
    private WeightFragmentNew weightFragmentNew;
    private BloodPressureFragmentNew bloodPressureFragmentNew;
    private ActivityFragmentNew activityFragmentNew;
    private SleepFragmentNew sleepFragmentNew;
    private PulseFragmentNew pulseFragmentNew;
    private ProfileFragment profileFragment;
    private TemperatureDataHelper tempretureDataHelper;

    /**
     * The tm measurements.
     */
    private TemperatureMeasurements tmMeasurements;
    private WaterDataHelper waterDataHelper;
    /**
     * The water measurements.
     */
    private WaterMeasurements wmMeasurements;
    private TemperatureFragmentNew temperatureFragmentNew;
    private WaterFragmentNew waterFragmentNew;

    /**
     * Static, so the adapter and its list are shared by every instance and outlive the fragment
     * itself.
     */
    private static DataListAdapter adapter;
    private static ArrayList<DeviceClassHFY> filteredListData;
    private PulseDataHelper pulseDataHelper;
    /**
     * The last sleep measurement.
     */
    private SleepMeasurements sleepMeasurements;
    private BleApi mBleApi;
    private DeviceClientRelationship scaleToConnect;
    /**
     * Static request flag that onResume reads and clears.
     */
    public static boolean isRequireToRefresh;
    /**
     * Set true on each resume and after each completed or received measurement.
     */
    private boolean isFirstTimeLiveWeight;


    /**
     * Sets the tempreture last measurement.
     */
    private void setTempretureLastMeasurement() {
        Calendar currentCal = Calendar.getInstance();
        SimpleDateFormat dateFormatter = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        String date = dateFormatter.format(currentCal.getTime());

        // The current time, formatted as "yyyy-MM-dd HH:mm:ss", is passed as the date argument.
        // The first list element is taken as the last measurement.
        ArrayList<TemperatureMeasurements> tmList = tempretureDataHelper.getTemperatureListByMeasurementDate(-1, date, 1);

        // A null or empty result clears the field, so no reading from an earlier call is kept.
        if (tmList != null && tmList.size() > 0) {
            tmMeasurements = tmList.get(0);
        } else {
            tmMeasurements = null;
        }

    }

    /**
     * Sets the water last measurement.
     */
    private void setWaterLastMeasurement() {
        Calendar currentCal = Calendar.getInstance();
        SimpleDateFormat dateFormatter = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        String date = dateFormatter.format(currentCal.getTime());

        ArrayList<WaterMeasurements> waterMeasuremntList = waterDataHelper.getWaterListByMeasurementDate(-1, date, 1);

        if (waterMeasuremntList != null && waterMeasuremntList.size() > 0) {
            wmMeasurements = waterMeasuremntList.get(0);

            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            Date currentDate = new Date();
            Date previousDate = null;
            try {
                previousDate = sdf.parse(wmMeasurements.getMeasurementDate());
            } catch (ParseException e) {
                e.printStackTrace();
            }

            Calendar cal = Calendar.getInstance();
            cal.setTime(currentDate);
            // Zero every field below the day so that only the date part takes part in the equality
            // test below.
            cal.set(Calendar.HOUR_OF_DAY, 0);
            cal.set(Calendar.MINUTE, 0);
            cal.set(Calendar.SECOND, 0);
            cal.set(Calendar.MILLISECOND, 0);
            Date today = cal.getTime();

            cal.setTime(previousDate);
            cal.set(Calendar.HOUR_OF_DAY, 0);
            cal.set(Calendar.MINUTE, 0);
            cal.set(Calendar.SECOND, 0);
            cal.set(Calendar.MILLISECOND, 0);
            Date previous = cal.getTime();

            // Keep the reading only if it falls on today's calendar day. Both times are truncated
            // to midnight in the default time zone, so a reading at 23:59 and a check at 00:01 two
            // minutes later land on different days and clear wmMeasurements.
            if (today.getTime() == previous.getTime()) {
                wmMeasurements = waterMeasuremntList.get(0);
            } else {
                wmMeasurements = null;
            }
        } else {
            wmMeasurements = null;
        }
    }

    /**
     * Returns element [0] of getUserDateTime() converted from yyyy-MM-dd to Constants.DATE_FORMAT.
     * An empty value is returned as is, and so is the raw value on ParseException.
     */
    private String getPulseMeasurementDateTime() {
        /* get date time */
        String date = pulseDataHelper.getUserDateTime()[0];

        if (!date.equals("")) {
            SimpleDateFormat yearDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

            try {
                Date dtDate = yearDateFormat.parse(date);
                SimpleDateFormat resultDate = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault());
                date = resultDate.format(dtDate);

                SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                if (Constants.TIME_FORMAT.startsWith("24")) {
                    df = new SimpleDateFormat("HH:mm", Locale.getDefault());
                } else if (Constants.TIME_FORMAT.startsWith("12")) {
                    df = new SimpleDateFormat("hh:mm a", Locale.getDefault());
                }
            } catch (ParseException e) {
                Log.e(TAG, "setDateAndTime()", e);
            }
        }
        return date;
    }

    /**
     * Returns element [1] of getUserDateTime() as a time string. It is parsed with the full
     * "yyyy-MM-dd HH:mm:ss" pattern, so it must carry a date as well. A value ending in 14:05:00
     * becomes "14:05" under a 24 format and "02:05 PM" under a 12 format. If TIME_FORMAT starts
     * with neither, the full pattern is reused. On any ParseException the raw string is returned.
     */
    private String getPulseMeasurementTime() {
        /* get date time */
        String[] userDateTime = pulseDataHelper.getUserDateTime();
        String date = userDateTime[0];

        String time = userDateTime[1];

        // Entered when either part is non-empty. An empty date still goes through parse and lands
        // in the catch, leaving the time unformatted.
        if (!date.equals("") || !time.equals("")) {
            SimpleDateFormat yearDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

            try {
                Date dtDate = yearDateFormat.parse(date);
                SimpleDateFormat resultDate = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault());
                date = resultDate.format(dtDate);

                SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                Date dtTime = df.parse(time);
                if (Constants.TIME_FORMAT.startsWith("24")) {
                    df = new SimpleDateFormat("HH:mm", Locale.getDefault());
                } else if (Constants.TIME_FORMAT.startsWith("12")) {
                    df = new SimpleDateFormat("hh:mm a", Locale.getDefault());
                }
                time = df.format(dtTime);
            } catch (ParseException e) {
                Log.e(TAG, "setDateAndTime()", e);
            }
        }
        return time;
    }

    /**
     * Returns "" when there is no sleep measurement or its date is null or empty. A date that
     * fails to parse is returned unformatted.
     */
    private String getSleepMeasurementDate() {
        String date = "";
        if (sleepMeasurements != null) {
            /* get date time */
            date = sleepMeasurements.getDate();

            if (date != null && !date.equals("")) {
                SimpleDateFormat yearDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

                try {
                    Date dtDate = yearDateFormat.parse(date);
                    SimpleDateFormat resultDate = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault());
                    date = resultDate.format(dtDate);
                } catch (ParseException e) {
                    Log.e(TAG, "setDateAndTime()", e);
                }
            }
        }
        return date;
    }

    /**
     * Returns "" when there is no sleep measurement. Otherwise the total sleep minutes are
     * converted to the hour display.
     */
    private String getTotalSleep() {
        String totalSleep = "";
        if (sleepMeasurements != null) {
            totalSleep = com.cydezo.util.Utilities.convertMinutesIntoHour(sleepMeasurements.getTotalSleep(), true);
        }
        return totalSleep;
    }

    /**
     * Same total sleep minutes as getTotalSleep, converted by the minutes variant. Returns "" when
     * there is no sleep measurement.
     */
    private String getTotalMin() {
        String totalSleep = "";
        if (sleepMeasurements != null) {
            totalSleep = com.cydezo.util.Utilities.convertMinutesIntoMinutes(sleepMeasurements.getTotalSleep(), true);
        }
        return totalSleep;
    }

    /**
     * Persists the adapter's preferences, then rebinds the shared list and redraws it.
     */
    public void savePreferences() {
        adapter.savePreferences();

        adapter.setData(filteredListData);
        adapter.notifyDataSetChanged();
    }

    /**
     * Visible here means the fragment exists and is currently added.
     */
    public boolean isWeightScreenVisible() {
        return ((weightFragmentNew != null) && weightFragmentNew.isAdded());
    }

    public boolean isBloodPressureScreenVisible() {
        return ((bloodPressureFragmentNew != null) && bloodPressureFragmentNew
                .isAdded());
    }

    public boolean isActivityScreenVisible() {
        return ((activityFragmentNew != null) && activityFragmentNew
                .isAdded());
    }

    public boolean isSleepScreenVisible() {
        return ((sleepFragmentNew != null) && sleepFragmentNew
                .isAdded());
    }

    public boolean isPulseScreenVisible() {
        return ((pulseFragmentNew != null) && pulseFragmentNew
                .isAdded());
    }

    public boolean isTempretureScreenVisible() {
        return ((temperatureFragmentNew != null) && temperatureFragmentNew
                .isAdded());
    }

    public boolean isWaterScreenVisible() {
        return ((waterFragmentNew != null) && waterFragmentNew
                .isAdded());
    }

    public boolean isProfileVisible() {
        return ((profileFragment != null) && profileFragment
                .isAdded());
    }

    /**
     * The result goes to the first added category screen in this fixed order. Only one screen
     * receives it.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG, "OverviewScreenNew :: onActivityResult");
        if (isWeightScreenVisible()) {
            weightFragmentNew.onActivityResult(requestCode, resultCode, data);
        } else if (isBloodPressureScreenVisible()) {
            bloodPressureFragmentNew.onActivityResult(requestCode, resultCode,
                    data);
        } else if (isActivityScreenVisible()) {
            activityFragmentNew.onActivityResult(requestCode, resultCode,
                    data);
        } else if (isSleepScreenVisible()) {
            sleepFragmentNew.onActivityResult(requestCode, resultCode,
                    data);
        } else if (isPulseScreenVisible()) {
            pulseFragmentNew.onActivityResult(requestCode, resultCode,
                    data);
        } else if (isTempretureScreenVisible()) {
            temperatureFragmentNew.onActivityResult(requestCode, resultCode,
                    data);
        } else if (isWaterScreenVisible()) {
            waterFragmentNew.onActivityResult(requestCode, resultCode,
                    data);
        } else if (isProfileVisible()) {
            profileFragment.onActivityResult(requestCode, resultCode,
                    data);
        }
    }

    /**
     * The dialog cannot be cancelled from outside. Only its "OK" button closes it.
     */
    public void lastCheckBoxAlertDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(com.obbetia.connect.healthmanager.core.R.string.Alert_Header);
        builder.setMessage(getResources().getString(com.obbetia.connect.healthmanager.core.R.string.dashboard_select_category_message))
                .setNegativeButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int id) {
                        dialog.cancel();
                    }
                });
        builder.setCancelable(false);
        AlertDialog alert = builder.create();
        alert.show();
    }

    @Override
    public void onResume() {
        super.onResume();
        SharedPreferences userPref = getActivity().getSharedPreferences("UserActiveIdApp", 0);
        String currentActiveUserId = userPref.getString("UserActiveId", "");
        // The user id is reloaded from the "UserActiveId" preference only when USER_ID equals 10.
        // A missing preference yields the default "", which makes parseInt throw
        // NumberFormatException.
        if (Constants.USER_ID == 10) {
            Constants.USER_ID = Integer.parseInt(currentActiveUserId);
        }
        if (getActivity() != null) {
            isFirstTimeLiveWeight = true;
            if (Constants.isFromLiveWeightScreen || isRequireToRefresh) {
                // The toolbar is redisplayed only for the refresh flag, not for a return from the
                // live weight screen.
                if (OverviewScreenNew.isRequireToRefresh) {
                    displayToolbar();
                }

                // Both flags are cleared before refreshing, so one request causes exactly one
                // refreshView.
                Constants.isFromLiveWeightScreen = false;
                OverviewScreenNew.isRequireToRefresh = false;
                refreshView();
            }
            openSelectedScreen();
            PackageManager pm =
                    getActivity().getPackageManager();
            boolean isBLE = pm.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
            if (isBLE) {
                try {
                    // The BleApi instance and the trusted list update are fetched once per
                    // fragment instance. The transfer mode is reset on every resume.
                    if (mBleApi == null) {
                        mBleApi = BleApi.getInstance(getActivity().getApplicationContext());
                        mBleApi.updateTrustedList();
                    }
                    if (mBleApi != null) {
                        mBleApi.setScaleDataTransferMode(0);
                    }
                } catch (BleNotEnableException ne) {
                    log.error("Ble feature is not enabled." + ne.getMessage());
                    ne.printStackTrace();
                } catch (BleNotSupportedException bne) {
                    log.error("Ble feature is not supported." + bne.getMessage());
                    bne.printStackTrace();
                }
            }
        }
        // register bus
        BleApi.getNotificationInstance().register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Both transfer modes are reset to 0 whenever the fragment leaves the foreground.
        if (mBleApi != null) {
            mBleApi.setScaleDataTransferMode(0);
        }
        if (mBleApi != null) {
            mBleApi.setAS80TransferMode(0);
        }
        // unregister bus
        BleApi.getNotificationInstance().unregister(this);
    }

    /**
     * The flags are tested in a fixed order and only the first one set is consumed and cleared.
     * Any other set flags stay set and open their screen on a later resume.
     */
    private void openSelectedScreen() {
        if (Constants.isGotoScale) {
            Constants.isGotoScale = false;
            startWeightScreen();
        } else if (Constants.isGotoActivity) {
            Constants.isGotoActivity = false;
            startActivityScreen();
        } else if (Constants.isGotoBloodPressure) {
            Constants.isGotoBloodPressure = false;
            startBloodpressureScreen();
        } else if (Constants.isGotoPulseOxi) {
            Constants.isGotoPulseOxi = false;
            startPulseScreen();
        } else if (Constants.isGotoTemperature) {
            Constants.isGotoTemperature = false;
            startTempretureScreen();
        } else if (Constants.isGotoWater) {
            Constants.isGotoWater = false;
            startWaterScreen();
        }
    }

    /**
     * Every path here ends with a new instance. A fragment that is not added is replaced, and so
     * is one that is already added, so pushFrg never receives one that is already added.
     */
    private void startActivityScreen() {
        if ((activityFragmentNew == null) || !activityFragmentNew.isAdded()) {
            activityFragmentNew = new ActivityFragmentNew();
        } else {
            if ((activityFragmentNew == null)
                    || activityFragmentNew.isAdded()) {
                activityFragmentNew = new ActivityFragmentNew();
            }
        }
        ((HFYAppCompatActivity) getActivity()).pushFrg(activityFragmentNew);
    }

    private void startBloodpressureScreen() {
        if ((bloodPressureFragmentNew == null) || !bloodPressureFragmentNew.isAdded()) {
            bloodPressureFragmentNew = new BloodPressureFragmentNew();
        } else {
            if ((bloodPressureFragmentNew == null)
                    || bloodPressureFragmentNew.isAdded()) {
                bloodPressureFragmentNew = new BloodPressureFragmentNew();
            }
        }
        ((HFYAppCompatActivity) getActivity()).pushFrg(bloodPressureFragmentNew);
    }

    private void startWeightScreen() {
        if ((weightFragmentNew == null) || !weightFragmentNew.isAdded()) {
            weightFragmentNew = new WeightFragmentNew();
        } else {
            if ((weightFragmentNew == null)
                    || weightFragmentNew.isAdded()) {
                weightFragmentNew = new WeightFragmentNew();
            }
        }
        ((HFYAppCompatActivity) getActivity()).pushFrg(weightFragmentNew);
    }

    private void startPulseScreen() {
        if ((pulseFragmentNew == null) || !pulseFragmentNew.isAdded()) {
            pulseFragmentNew = new PulseFragmentNew();
        } else {
            if ((pulseFragmentNew == null)
                    || pulseFragmentNew.isAdded()) {
                pulseFragmentNew = new PulseFragmentNew();
            }
        }
        ((HFYAppCompatActivity) getActivity()).pushFrg(pulseFragmentNew);
    }

    private void startTempretureScreen() {
        if ((temperatureFragmentNew == null) || !temperatureFragmentNew.isAdded()) {
            temperatureFragmentNew = new TemperatureFragmentNew();
        } else {
            if ((temperatureFragmentNew == null)
                    || temperatureFragmentNew.isAdded()) {
                temperatureFragmentNew = new TemperatureFragmentNew();
            }
        }
        ((HFYAppCompatActivity) getActivity()).pushFrg(temperatureFragmentNew);
    }

    private void startWaterScreen() {
        if ((waterFragmentNew == null) || !waterFragmentNew.isAdded()) {
            waterFragmentNew = new WaterFragmentNew();
        } else {
            if ((waterFragmentNew == null)
                    || waterFragmentNew.isAdded()) {
                waterFragmentNew = new WaterFragmentNew();
            }
        }
        ((HFYAppCompatActivity) getActivity()).pushFrg(waterFragmentNew);
    }


    /**
     * Clears isFirstTimeLiveWeight on the first live weight event. onMeasurementReceived and
     * onMeasurementFinished set it back to true.
     */
    @Subscribe
    public void onGetLiveWeight(GetLiveWeight getLiveWeight) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    if (isFirstTimeLiveWeight) {
                        isFirstTimeLiveWeight = false;
                    }
                }
            });

        }
    }

    @Subscribe
    public void onMeasurementReceived(MeasurementReceived event) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                isFirstTimeLiveWeight = true;
            }
        });
    }

    @Subscribe
    public void onMeasurementFinished(MeasurementCompleted event) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                isFirstTimeLiveWeight = true;

            }
        });
    }


    @Subscribe
    public void onMeasurementInserted(final MeasurementInsert event) {
        getActivity().runOnUiThread(new

                                            Runnable() {

                                                public void run() {
                                                    // A null or empty id list is ignored. Only an insert
                                                    // that carries at least one id triggers a refresh.
                                                    if ((event.getMeasurementId() != null
                                                            && event.getMeasurementId().size() > 0)) {
                                                        refreshView();
                                                    }
                                                }
                                            });

    }


    @Subscribe
    public void connectToNearestScale(AnotherScaleFound scaleFound) {
        log.debug("connectToNearestScale-->AnotherScaleFound:: Device Name : " + scaleFound.getDevice().getName() + " : Device Address : " + scaleFound.getDevice().getAddress());
        log.debug("connectToNearestScale-->AnotherScaleFound:: BleApi.allScaleList Size : " + BleApi.allScaleList.size());
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                boolean scaleFoundStatus = false;
                for (DeviceClientRelationship scale : BleApi.allScaleList) {
                    if ((scale != null) && (scale.getUdid() != null)) {
                        log.debug("connectToNearestScale-->Scanned List : isInRange->" +
                                scale.isInRange() + " :: isTrusted : " + scale.isTrusted() + " :: isPairingBit : " + scale
                                .isPairingBit());
                        log.debug("connectToNearestScale-->Scanned List : UDID : " + scale
                                .getUdid() + " :: RSSI : "
                                + scale.getRssi());
                        log.debug("connectToNearestScale-->scaleToConnect : UDID : " + scaleToConnect
                                .getUdid() + " :: RSSI : "
                                + scaleToConnect.getRssi());
                        // Only scales that are in range, trusted and have no pairing bit set are
                        // considered.
                        if (scale.isInRange() && scale.isTrusted() && !scale.isPairingBit()) {
                            Log.d(TAG, "Scanned List: UDID->" + scale.getUdid() + " == RSSI->" + scale.getRssi());
                            Log.d(TAG, "UDID->" + scaleToConnect.getUdid() + " == RSSI->" + scaleToConnect.getRssi());
                            // A candidate replaces scaleToConnect only if it has a different UDID
                            // and a strictly lower getRssi() value. Later entries are compared
                            // against the updated choice, so with a current -60 and candidates -70
                            // then -80, the loop ends holding -80.
                            if (!scale.getUdid().equals(scaleToConnect.getUdid()) && (scale.getRssi() < scaleToConnect.getRssi())) {
                                scaleToConnect = scale;
                                scaleToConnect.setBluetoothDevice(scaleFound.getDevice());
                                scaleFoundStatus = true;
                            }
                        }
                    }
                }
                log.debug("connectToNearestScale-->scaleFound : " + scaleFoundStatus);
                // Reconnect only when the loop replaced the target. The old link is dropped before
                // connecting to the new device.
                if (scaleFoundStatus) {
                    mBleApi.forceDisconnect();
                    mBleApi.forceConnect(scaleToConnect.getBluetoothDevice());
                }
            }
        });
    }

    /**
     * Reloads the overview after an activity sensor transfer, on the UI thread, and only while
     * attached to an activity.
     */
    @Subscribe
    public void onAS80DataTransferFinish(ActivitySensorDataTransfered event) {

        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    refreshView();
                }
            });

        }
    }

}
