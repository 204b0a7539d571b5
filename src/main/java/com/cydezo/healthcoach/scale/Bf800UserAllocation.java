/*
 * Drives a scale through its first measurement for the selected user, then stores the result and
 * announces it. The global scale name picks the path. For SBF76 and SBF77 it starts the matching
 * scale service with a take-measurement request and listens to that service's broadcasts in
 * mGattUpdateReceiver. For any other name it asks BleApi for a user measurement every five
 * seconds, when a BF800 configuration exists, and reacts to bus events. Received lists are parsed
 * into receivedMeasurements, stored by the insertMeasurements task and followed by update events
 * on the notification bus. Receivers and bus registration follow onResume and onPause, and the
 * measurement, back and disconnect paths close related scale screens.
 */
package com.cydezo.healthcoach.scale;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;

import com.cydezo.healthcoach.events.OverviewDataUpdateEvent;
import com.obbetia.connect.healthmanager.core.events.UpdateScaleDataTableEvent;
import com.obbetia.connect.healthmanager.core.events.UpdateScaleGuageEvent;
import com.obbetia.connect.healthmanager.core.events.UpdateScalePortraitGraphEvent;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.core.util.Enumeration;
import com.obbetia.connect.healthmanager.data.datahelper.DeviceDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.GewichtDataHelper;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.gardedex.connect.HealthForYou.R;
import com.gardedex.connect.HealthForYou.logger.Logger;
import com.gardedex.connect.HealthForYou.logger.LoggerFactory;
import com.dalnenor.bleapi.BleConstants;
import com.dalnenor.bleapi.ReceivedMeasurementPackage;
import com.dalnenor.bleapi.SBF76ScaleService;
import com.dalnenor.bleapi.SBF77ScaleService;
import com.dalnenor.bleapi.events.Bf800DeviceDisconnected;
import com.dalnenor.bleapi.events.GetLiveWeight;
import com.dalnenor.bleapi.events.MeasurementReceived;
import com.dalnenor.bleapi.events.ScaleConnectionStatus;
import com.dalnenor.bleapi.exceptions.BleNotEnableException;
import com.dalnenor.bleapi.exceptions.BleNotSupportedException;
import com.cydezo.TabbedActivity;
import com.cydezo.healthcoach.application.ApplicationMgmt;
import com.cydezo.util.BaseActivity;
import com.cydezo.util.BleApi;
import com.squareup.otto.Subscribe;

import java.lang.reflect.Type;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import pl.droidsonroids.gif.GifImageView;

public class Bf800UserAllocation extends BaseActivity {

    private static final String TAG = Bf800UserAllocation.class.getSimpleName();
    private Logger log = LoggerFactory.getLogger("scale_log");
    /**
     * Screen id used for tracking and for ApplicationMgmt.currentActivityFrgTagId, set to one more
     * than the user-settings screen's id; for example, if Bf800UserSettings.TAG_ID were 20, this
     * screen would be 21.
     */
    public static final int TAG_ID = Bf800UserSettings.TAG_ID + 1;
    private ImageView ivScaleDevice;
    /**
     * Holds the latest store task started by finishActivity so onDestroy can hand it to
     * TabbedActivity.destroyAsyncTask; it stays null when no non-empty measurement list arrived.
     */
    private insertMeasurements insertMeasurements;
    private BleApi mBleApi = null;
    /**
     * User index and consent code copied in onCreate from the current SBF76 or SBF77 user; both
     * keep 0 when no such user is set or when the BF800 path runs.
     */
    private int userIndex = 0;
    private int consentCode = 0;
    /**
     * Taken from the "mode" extra and left at -1 when that extra is missing. With 0, back works as
     * usual and the connection stays up after a measurement; any other value closes the setup
     * screens and disconnects.
     */
    private int mode = -1;
    /**
     * Read and then cleared on every timer tick, so a true value suppresses exactly one
     * measurement request before polling resumes.
     */
    private boolean liveWeightRecieved = false;
    private DeviceDataHelper deviceDataHelper = null;
    private GewichtDataHelper scaleDatahelper = null;
    /**
     * Non-null only while the BF800 polling schedule is active; stopTimer cancels and clears it.
     */
    private Timer timer = null;
    private GifImageView ivScaleAllocation;
    /**
     * Runs on the Timer's own background thread, not the main thread. A request is sent only when
     * the API and the current BF800 user both exist. The flag is reset on every tick, even when no
     * request goes out.
     */
    private TimerTask takeMeasurementTask = new TimerTask() {
        @Override
        public void run() {
            if (!liveWeightRecieved && (mBleApi != null && Constants.currentBF800User != null)) {
                mBleApi.takeUserMeasurement(Constants.currentBF800User.getUuid());
            }
            liveWeightRecieved = false;
        }
    };

    /**
     * Value of the "From" extra; getInt yields 0 when the extra is absent.
     */
    private int from = 0;

    /**
     * Despite its name, returns true for SBF76 or SBF77, matched case-insensitively against either
     * the local or the global scale name, but only when the local name is non-empty. For example,
     * a local "sbf77" gives true, while an empty local name gives false even if
     * BleConstants.currentScaleName is "SBF76".
     */
    private boolean isDeviceSBF76() {
        return !TextUtils.isEmpty(currentScaleName) && (currentScaleName.equalsIgnoreCase("SBF76") ||
                "SBF76".equalsIgnoreCase(BleConstants.currentScaleName) ||
                currentScaleName.equalsIgnoreCase("SBF77") ||
                "SBF77".equalsIgnoreCase(BleConstants.currentScaleName));
    }
    /**
     * Scale name passed in by the launching intent; null when the intent had no "mode" extra,
     * because all three extras are read together.
     */
    private String currentScaleName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ApplicationMgmt.setTrackerScreenName(TAG_ID);
        setContentView(R.layout.activity_bf800_user_allocation);
        ApplicationMgmt.setBf800UserAllocation(this);
        Bundle extras = getIntent().getExtras();
        // Reopens finishActivity's one-shot gate so this screen can store one measurement list.
        isFinishActivityMethodCalled = false;

        // The three extras are read only when "mode" is present; otherwise mode stays -1 and the
        // global scale name is used unchanged.
        if (null != extras && extras.containsKey("mode")) {
            mode = extras.getInt("mode");
            from = extras.getInt("From");
            currentScaleName = extras.getString("currentScaleName");
        }
        // A non-empty passed-in name overwrites the process-wide BleConstants.currentScaleName,
        // which every later branch in this class reads, including onResume and onPause.
        if (!TextUtils.isEmpty(currentScaleName)) {
            BleConstants.currentScaleName = currentScaleName;
        }
        int toolbarTitle;
        // The title follows the global name: SBF76 and SBF77 get their own strings, and any other
        // value, including null, falls back to the SBF75 title.
        if ("SBF76".equalsIgnoreCase(BleConstants.currentScaleName)) {
            toolbarTitle = R.string.Settings_Device_SBF76;
        } else if ("SBF77".equalsIgnoreCase(BleConstants.currentScaleName)) {
            toolbarTitle = R.string.Settings_Device_SBF77;
        } else {
            toolbarTitle = R.string.Settings_Device_SBF75;
        }

        displayToolbar(R.id.toolbar_sas80, com.obbetia.connect.healthmanager.core.R.color.white, R.id.toolbar_title, R.id.ivBack,
                R.color.toolbar_title_color, com.obbetia.connect.healthmanager.core.R.color.white,
                toolbarTitle, true, true, false);

        // Helpers are created only when missing; onResume repeats this check on the BF800 path.
        if (deviceDataHelper == null) {
            deviceDataHelper = new DeviceDataHelper(this);
        }

        if (scaleDatahelper == null) {
            scaleDatahelper = new GewichtDataHelper(this);
        }

        ivScaleDevice = (ImageView) findViewById(R.id.ivScaleDevice);
        ivScaleAllocation = (GifImageView) findViewById(R.id.ivScaleAllocation);

        DecimalFormatSymbols symbols = new DecimalFormatSymbols(Locale.getDefault());
        symbols.setDecimalSeparator(getString(R.string.separator).charAt(0));
        final DecimalFormat decimalFormat = new DecimalFormat("0.0");
        decimalFormat.setDecimalFormatSymbols(symbols);

        if ("SBF76".equalsIgnoreCase(BleConstants.currentScaleName)) {
            if (Constants.currentSBF76User != null) {
                userIndex = Constants.currentSBF76User.getUserIndex();
                consentCode = Constants.currentSBF76User.getConsentCode();
            }
            // Any earlier task is handed to TabbedActivity.destroyAsyncTask and a fresh instance
            // is built, because an AsyncTask can be executed only once. THREAD_POOL_EXECUTOR runs
            // it alongside other tasks instead of queueing it behind them on the serial executor.
            TabbedActivity.destroyAsyncTask(sbf76TakeMeasurement);
            sbf76TakeMeasurement = new SBF76TakeMeasurement();
            sbf76TakeMeasurement.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else if ("SBF77".equalsIgnoreCase(BleConstants.currentScaleName)) {
            // Only the SBF77 path swaps in its own animation and device image; SBF76 keeps the
            // images from the layout.
            ivScaleAllocation.setImageResource(R.drawable.sbf77_reference_gif);
            ivScaleDevice.setImageResource(R.drawable.devicesbf77);
            if (Constants.currentSBF77User != null) {
                userIndex = Constants.currentSBF77User.getUserIndex();
                consentCode = Constants.currentSBF77User.getConsentCode();
            }
            TabbedActivity.destroyAsyncTask(sbf77TakeMeasurement);
            sbf77TakeMeasurement = new SBF77TakeMeasurement();
            sbf77TakeMeasurement.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            try {
                // If BLE is off or unsupported, the exception is logged and onCreate ends early.
                // That leaves mBleApi null and no timer, so onResume and onPause skip the
                // notification registration.
                mBleApi = BleApi.getInstance(getApplicationContext());
                // Mode 1 is set here; onMeasurementReceived sets it back to 0 when mode is not 0.
                mBleApi.setScaleDataTransferMode(1);

                // Periodically request a measurement for the current BF800 user
                if (null != Constants.BF800DeviceConfiguration) {
                    timer = new Timer();
                    // Fixed-rate schedule with zero delay: the first request goes out at once,
                    // then every 5 * 1000 = 5000 ms until stopTimer cancels it. With no BF800
                    // configuration, nothing is scheduled.
                    timer.scheduleAtFixedRate(takeMeasurementTask, 0, 5 * 1000);
                }
            } catch (BleNotEnableException e) {
                log.error(TAG + "Ble feature is not enabled.", e);
                e.printStackTrace();
                return;
            } catch (BleNotSupportedException e) {
                log.error(TAG + "Ble feature is not supported.", e);
                e.printStackTrace();
                return;
            }
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        ApplicationMgmt.currentActivityFrgTagId = TAG_ID;
        isFinishActivityMethodCalled = false;
    }

    @Override
    protected void handleBleDeviceDisconnectVariable(Intent intent, boolean responseReceived) {
        super.handleBleDeviceDisconnectVariable(intent, responseReceived);

        if (intent != null) {
            final String action = intent.getAction();
            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                // -1 is the fallback when the state extra is missing, and it never equals
                // STATE_OFF.
                final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);

                if (state == BluetoothAdapter.STATE_OFF) {
                    closeActivitiesForScaleScreens(TAG);
                }
            }
        }

    }

    boolean isFinishActivityMethodCalled = false;
    /**
     * Starts true and is cleared by any take-measurement response. The insert task opens the
     * setup-complete screen only while it is false and then sets it back to true, so each response
     * allows at most one such screen.
     */
    boolean isSetupCompleteScreenOpen = true;
    private SBF76TakeMeasurement sbf76TakeMeasurement;
    private SBF77TakeMeasurement sbf77TakeMeasurement;

    /**
     * Registered in onResume only on the SBF76 and SBF77 paths, and removed in onPause. Actions
     * are matched case-insensitively; the two services use separate action names that are handled
     * alike.
     */
    private BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if ("RECEIVED_TakeMeasurementResponse".equalsIgnoreCase(action)) {
                isSetupCompleteScreenOpen = false;
                // Clearing isSetupCompleteScreenOpen first lets a later store open the
                // setup-complete screen.
                receiveTakeMeasurementResponse(intent);
            } else if ("GATT_DISCONNECTED".equalsIgnoreCase(action)) {
                log.debug(TAG + " ScaleAssignUserAllocationLimitActivity : GATT_DISCONNECTED called");
                // On a dropped GATT link, the scale is reported as disconnected on the
                // notification bus before the device is removed and the scale screens are closed.
                ScaleConnectionStatus scaleConnectionStatus = new ScaleConnectionStatus(false);
                BleApi.getNotificationInstance().post(scaleConnectionStatus);
                removeDeviceAndDisconnect();
                closeActivitiesForScaleScreens(TAG);
            } else if ("RECEIVED_Measurement".equalsIgnoreCase(action)) {
                log.debug(TAG + " ScaleAssignUserAllocationLimitActivity :  RECEIVED_Measurement");
                // When the "Measurements" extra is missing, the previous receivedMeasurements is
                // kept, which may be null. The TypeToken carries the element type, so Gson builds
                // ReceivedMeasurementPackage objects rather than maps.
                if (null != intent.getStringExtra("Measurements")) {
                    Gson gson = new Gson();
                    Type listType = new TypeToken<List<ReceivedMeasurementPackage>>() {}.getType();
                    receivedMeasurements = gson.fromJson(intent.getStringExtra("Measurements"), listType);
                }
                // A list and a take-measurement response can arrive in either order; both call
                // finishActivity, whose gate lets only the first non-empty list be stored.
                finishActivity(intent);
            } else if ("RECEIVED_SBF77_TakeMeasurementResponse".equalsIgnoreCase(action)) {
                isSetupCompleteScreenOpen = false;
                receiveTakeMeasurementResponseSBF77(intent);
            } else if ("GATT_SBF77_DISCONNECTED".equalsIgnoreCase(action)) {
                log.debug(TAG + " ScaleAssignUserAllocationLimitActivity : GATT_DISCONNECTED called");
                ScaleConnectionStatus scaleConnectionStatus = new ScaleConnectionStatus(false);
                BleApi.getNotificationInstance().post(scaleConnectionStatus);
                removeDeviceAndDisconnect();
                closeActivitiesForScaleScreens(TAG);
            } else if ("RECEIVED_SBF77_Measurement".equalsIgnoreCase(action)) {
                log.debug(TAG + " ScaleAssignUserAllocationLimitActivity :  RECEIVED_Measurement");
                if (null != intent.getStringExtra("Measurements")) {
                    Gson gson = new Gson();
                    Type listType = new TypeToken<List<ReceivedMeasurementPackage>>() {}.getType();
                    receivedMeasurements = gson.fromJson(intent.getStringExtra("Measurements"), listType);
                }
                finishActivity(intent);
            }
        }
    };

    /**
     * Handles the SBF76 service's reply to the take-measurement write, read from the
     * "ResponseValue" extra. A missing extra gives -1, which, like any unlisted code, is ignored.
     */
    private void receiveTakeMeasurementResponse(Intent intent) {
        int responseCode = intent.getIntExtra("ResponseValue", -1);
        switch (responseCode) {
            case 1:
                // Code 1 goes straight to finishActivity, which stores a list that has already
                // arrived or, with none, only sets the refresh flags.
                finishActivity(intent);
                break;
            case 2:
            // Codes 2 and 3 show a dialog that back presses and outside taps cannot dismiss.
            // Restart resends the take-measurement request; Cancel only closes the dialog.
            case 3:
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(getResources().getString(R.string.SBF76_initial_measurement))
                        .setMessage(getResources().getString(R.string.SBF76_initialmeasurement_message));
                builder.setCancelable(false);
                builder.setPositiveButton(getResources().getString(R.string.SBF76_Restart),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The retry runs only when isDeviceSBF76 is true, which needs the
                                // local scale name to have been passed in.
                                if (isDeviceSBF76()) {
                                    TabbedActivity.destroyAsyncTask(sbf76TakeMeasurement);
                                    sbf76TakeMeasurement = new SBF76TakeMeasurement();
                                    sbf76TakeMeasurement.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                }

                            }
                        });
                builder.setNegativeButton(getResources().getString(R.string.dailog_cancel),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                dialog.dismiss();
                            }
                        });
                builder.create().show();
                break;
            case 4:
                // Code 4 restarts the SBF76 service in reconnect mode. It takes the user index and
                // consent code directly from Constants.currentSBF76User, not from the copied
                // fields.
                if (isDeviceSBF76()) {
                    Intent intnt = new Intent(Bf800UserAllocation.this, SBF76ScaleService.class);
                    intnt.putExtra("UserIndex", Constants.currentSBF76User.getUserIndex());
                    intnt.putExtra("ConsentCode", Constants.currentSBF76User.getConsentCode());
                    intnt.putExtra("ReconnectService", true);
                    startService(intnt);
                }
                break;
            default:
                break;
        }
    }

    /**
     * SBF77 counterpart of receiveTakeMeasurementResponse with the same codes; here the retry and
     * the code 4 reconnect run without the isDeviceSBF76 check.
     */
    private void receiveTakeMeasurementResponseSBF77(Intent intent) {
        int responseCode = intent.getIntExtra("ResponseValue", -1);
        switch (responseCode) {
            case 1:
                finishActivity(intent);
                break;
            case 2:
            case 3:
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(getResources().getString(R.string.SBF76_initial_measurement))
                        .setMessage(getResources().getString(R.string.SBF76_initialmeasurement_message));
                builder.setCancelable(false);
                builder.setPositiveButton(getResources().getString(R.string.SBF76_Restart),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                TabbedActivity.destroyAsyncTask(sbf77TakeMeasurement);
                                sbf77TakeMeasurement = new SBF77TakeMeasurement();
                                sbf77TakeMeasurement.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            }
                        });
                builder.setNegativeButton(getResources().getString(R.string.dailog_cancel),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                dialog.dismiss();
                            }
                        });
                builder.create().show();
                break;
            case 4:
                Intent intnt = new Intent(Bf800UserAllocation.this, SBF77ScaleService.class);
                intnt.putExtra("UserIndex", Constants.currentSBF77User.getUserIndex());
                intnt.putExtra("ConsentCode", Constants.currentSBF77User.getConsentCode());
                intnt.putExtra("ReconnectService", true);
                startService(intnt);
                break;
            default:
                break;
        }
    }

    /**
     * Set from the latest broadcast's JSON and read by finishActivity and by the insert task on a
     * background thread. Later broadcasts replace it; nothing here empties it.
     */
    List<ReceivedMeasurementPackage> receivedMeasurements;

    /**
     * Starts storing at most once until onCreate or onRestart clears the flag; after that, later
     * responses and measurements do nothing here. With a non-empty list it stores the measurements
     * in the background; otherwise it only sets the refresh flags and stays on this screen, so a
     * later call can still store.
     */
    private void finishActivity(Intent intent) {
        if (!isFinishActivityMethodCalled) {
            if (null != receivedMeasurements && receivedMeasurements.size() > 0) {
                isFinishActivityMethodCalled = true;
                insertMeasurements = new insertMeasurements();
                insertMeasurements.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                // isGotoScale is set and the other five section flags are cleared, so only the
                // scale section flag remains set.
                Constants.isGotoScale = true;
                Constants.isGotoActivity = false;
                Constants.isGotoPulseOxi = false;
                Constants.isGotoBloodPressure = false;
                Constants.isGotoGlucose = false;
                Constants.isGotoSleep = false;
                Constants.isGewichtGraphNeedToUpdate = true;
                Constants.isGewichtRecordAddedOrUpdated = true;
                Constants.isScaleLandscapeGraphNeedToUpdate = true;
                Constants.UPDATE_GEWICHT_GUAGE = true;
            }
        }
    }

    /**
     * Runs on the thread pool. It stores only packages that carry both body composition and weight
     * data and skips the rest. The SBF76 user is used when the global name says SBF76; every
     * other case uses the SBF77 user.
     */
    public class insertMeasurements extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Void... params) {
            if (receivedMeasurements.size() > 0) {
                for (int i = 0; i < receivedMeasurements.size(); i++) {
                    // Each package is checked and stored on its own. The status is only logged, so
                    // a failed insert does not stop the loop.
                    int status = -1;
                    if (null != receivedMeasurements.get(i).bodyCompositionData &&
                            null != receivedMeasurements.get(i).weightMeasurementData) {
                        if ("SBF76".equalsIgnoreCase(BleConstants.currentScaleName)) {
                            status = scaleDatahelper.insertMeasurementReceivedByScale(Constants.currentSBF76User.getActivityLevel(),
                                    receivedMeasurements.get(i), Enumeration.Device.SBF76.getValue()); // SBF76 device
                            // After each stored package, the service's static list is replaced
                            // with an empty one. With several qualifying packages, this reset
                            // repeats once per package.
                            SBF76ScaleService.receivedMeasurements = new ArrayList<ReceivedMeasurementPackage>();
                            log.debug(TAG + " ScaleAssignUserAllocationLimitActivity :  RECEIVED_Measurement" + status);
                        } else {
                            status = scaleDatahelper.insertMeasurementReceivedByScale(Constants.currentSBF77User.getActivityLevel(),
                                    receivedMeasurements.get(i), Enumeration.Device.SBF77.getValue()); // SBF77 device
                            SBF77ScaleService.receivedMeasurements = new ArrayList<ReceivedMeasurementPackage>();
                            log.debug(TAG + " ScaleAssignUserAllocationLimitActivity :  RECEIVED_Measurement" + status);
                        }
                    }
                }
            }
            // The four update events are posted even when no package qualified, so listeners
            // refresh the overview, gauge, portrait graph and data table in every case.
            OverviewDataUpdateEvent overviewDataUpdateEvent = new OverviewDataUpdateEvent();
            overviewDataUpdateEvent.setScaleDataUpdated(true);
            BleApi.getNotificationInstance().post(overviewDataUpdateEvent);
            //Broadcast UpdateScaleGaugeEvent due to new measurement
            UpdateScaleGuageEvent updateScaleGuageEvent = new UpdateScaleGuageEvent();
            BleApi.getNotificationInstance().post(updateScaleGuageEvent);
            //Broadcast UpdateScalePortraitGraphEvent event due to new measurement
            UpdateScalePortraitGraphEvent updateScalePortraitGraphEvent = new UpdateScalePortraitGraphEvent();
            BleApi.getNotificationInstance().post(updateScalePortraitGraphEvent);
            //Broadcast UpdateScaleDataTableEvent event due to new measurement
            UpdateScaleDataTableEvent updateScaleDataTableEvent = new UpdateScaleDataTableEvent();
            BleApi.getNotificationInstance().post(updateScaleDataTableEvent);
            return true;
        }

        @Override
        protected void onPostExecute(Boolean status) {
            log.debug(TAG + " insertMeasurements isSetupCompleteScreenOpen:" + isSetupCompleteScreenOpen);
            if (!isSetupCompleteScreenOpen) {
                isSetupCompleteScreenOpen = true;
                // Unlike the empty-list branch of finishActivity, this leaves the other section
                // flags unchanged.
                Constants.isGotoScale = true;
                Constants.isGewichtGraphNeedToUpdate = true;
                Constants.isGewichtRecordAddedOrUpdated = true;
                Constants.isScaleLandscapeGraphNeedToUpdate = true;
                Constants.UPDATE_GEWICHT_GUAGE = true;
                Intent brocastScaleSetupFinish =new Intent(Bf800UserAllocation.this,ScaleSetUpCompleteActivity.class);
                startActivity(brocastScaleSetupFinish);
                // This calls the finish override below, so IS_NEW_TASK is set and any timer is
                // stopped.
                finish();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // stopTimer copes with an earlier call from finish, because it checks each field for null
        // before use.
        TabbedActivity.destroyAsyncTask(insertMeasurements);
        stopTimer();
        log.debug(TAG + " onDestroy");
        super.onDestroy();
    }

    @Subscribe
    public void onDeviceDisconnected(Bf800DeviceDisconnected deviceDisconnected) {
        Bf800UserAllocation.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ApplicationMgmt.closeBf800UserSettings();
                ApplicationMgmt.closeBf800UserManagement();
                ApplicationMgmt.closebf800SelectedScaleSettings();
                ApplicationMgmt.closeBf800UserAllocationList();
                Constants.isConnectionLostSBF75 = true;
                finish();
            }
        });
    }

    @Subscribe
    public void onMeasurementReceived(MeasurementReceived measurementReceived) {
        Bf800UserAllocation.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                stopTimer();
                if (mode != 0) {
                    mBleApi.forceDisconnect();

                    mBleApi.setScaleDataTransferMode(0);
                    // Clearing before addAll makes the list hold exactly the stored relationships
                    // for Constants.USER_ID instead of gaining duplicates.
                    BleApi.allScaleList.clear();
                    BleApi.allScaleList.addAll(deviceDataHelper.getAllDeviceClientRelationshipForUserId(Constants.USER_ID));
                }
                Constants.isGotoScale = true;
                ApplicationMgmt.closeBf800PairingSelectionActivity();
                ApplicationMgmt.closebf800SelectedScaleSettings();
                ApplicationMgmt.closeBf800UserManagement();
                ApplicationMgmt.closeBf800UserSettings();
                ApplicationMgmt.closeDeviceInfoScreenActivity();
                ApplicationMgmt.closeBf800UserManagement();
                ApplicationMgmt.closeBf800UserAllocationList();
                Intent intent = new Intent(Bf800UserAllocation.this, ScaleSetUpCompleteActivity.class);
                startActivity(intent);
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        if ("SBF76".equalsIgnoreCase(BleConstants.currentScaleName)) {
            registerScaleReceiver(SBF76ScaleService.scaleIntentFilter());
        } else if ("SBF77".equalsIgnoreCase(BleConstants.currentScaleName)) {
            registerScaleReceiver(SBF77ScaleService.scaleIntentFilter());
        } else {
            if (null != mBleApi) {
                mBleApi.registerForNotifications(this);
            }
            if (null == deviceDataHelper) {
                deviceDataHelper = new DeviceDataHelper(this);
            }

            if (null == scaleDatahelper) {
                scaleDatahelper = new GewichtDataHelper(this);
            }
        }
        // If a global disconnect message is pending, the screen closes right after resuming;
        // onPause still undoes the registration made above.
        if (BaseActivity.requireToShowBleDeviceDisconnectMessage) {
            finish();
        }
    }

    private void registerScaleReceiver(IntentFilter filter) {
        // On Android 13 (TIRAMISU) and later, the flag overload is used with
        // RECEIVER_NOT_EXPORTED, so other apps cannot deliver broadcasts to this receiver; older
        // versions lack that overload.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mGattUpdateReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mGattUpdateReceiver, filter);
        }
    }

    @Override
    protected void onPause() {
        // The branch comes from the current global name, as in onResume. unregisterReceiver throws
        // IllegalArgumentException for a receiver that is not registered, so the name must not
        // change between the two calls.
        if ("SBF76".equalsIgnoreCase(BleConstants.currentScaleName)) {
            unregisterReceiver(mGattUpdateReceiver);
        } else if ("SBF77".equalsIgnoreCase(BleConstants.currentScaleName)) {
            unregisterReceiver(mGattUpdateReceiver);
        } else {
            if (null != mBleApi) {
                mBleApi.unRegisterForNotifications(this);
            }
        }
        super.onPause();
    }

    /**
     * Builds a service intent flagged "WriteTakeMeasurement" in doInBackground and starts
     * SBF76ScaleService from onPostExecute, which runs on the main thread. startService is skipped
     * when no intent was built.
     */
    private class SBF76TakeMeasurement extends AsyncTask<Void, Void, Void> {
        Intent scaleSBF76Service;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            scaleSBF76Service = null;
        }

        @Override
        protected Void doInBackground(Void... params) {
            scaleSBF76Service = new Intent(Bf800UserAllocation.this, SBF76ScaleService.class);
            scaleSBF76Service.putExtra("WriteTakeMeasurement", true);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            if (null != scaleSBF76Service) {
                startService(scaleSBF76Service);
            }
        }
    }

    /**
     * Same as SBF76TakeMeasurement, but starts SBF77ScaleService.
     */
    private class SBF77TakeMeasurement extends AsyncTask<Void, Void, Void> {
        Intent scaleSBF77Service;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            scaleSBF77Service = null;
        }

        @Override
        protected Void doInBackground(Void... params) {
            scaleSBF77Service = new Intent(Bf800UserAllocation.this, SBF77ScaleService.class);
            scaleSBF77Service.putExtra("WriteTakeMeasurement", true);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            if (null != scaleSBF77Service) {
                startService(scaleSBF77Service);
            }
        }
    }

    @Override
    public void onBackPressed() {
        if (mode == 0) {
            super.onBackPressed();
        } else {
            ApplicationMgmt.closeBf800UserManagement();
            ApplicationMgmt.closeBf800UserSettings();
            ApplicationMgmt.closeScaleInstructionActivity();
            ApplicationMgmt.closeScaleInstallationActivity();
            ApplicationMgmt.closebf800SelectedScaleSettings();
            ApplicationMgmt.closeBf800UserAllocationList();
            ApplicationMgmt.closeScaleSettingsScreenActivity();
            Intent intent = new Intent(Bf800UserAllocation.this, ScaleSettingsScreenActivity.class);
            intent.putExtra("DeviceName", BleConstants.currentScaleName);
            // finish runs before startActivity, so the timer is stopped and IS_NEW_TASK is set
            // before the settings screen starts.
            finish();
            startActivity(intent);
            Constants.isFromUserAllocation = true;
        }
    }

    @Subscribe
    public void onGetLiveWeight(GetLiveWeight liveWeight) {
    }

    @Override
    public void finish() {
        super.finish();
        Constants.IS_NEW_TASK = true;
        stopTimer();
    }

    /**
     * Cancels the timer so no further ticks run, purges its queue, cancels the task and then nulls
     * both fields; a second call finds both null and does nothing.
     */
    private void stopTimer() {
        if (timer != null) {
            timer.cancel();
            timer.purge();
            timer = null;
        }
        if (takeMeasurementTask != null) {
            takeMeasurementTask.cancel();
            takeMeasurementTask = null;
        }
    }
}
