/*
 * Runs the screen where an existing user of an SBF76 or SBF77 scale types a numeric PIN. The PIN
 * is sent as a consent code to the matching scale service, and the scale's replies come back as
 * broadcasts caught by deviceControlReceiver. An accepted code leads to checkUserData, which
 * either keeps the profile or first writes the app's gender, birth date and height to the scale,
 * and then calls insertDeviceClientdetails. That method stores the device relationship and picks a
 * uuid, locally or through the CheckSyncVersion then GetMaxUuidTask chain.
 * insertIntoDeviceClientDetails then saves the user and opens the allocation screen. The bundle
 * read in onCreate, a few flags and many static fields of Constants and the scale services are
 * shared along this path, and the receiver is live only between onResume and onPause.
 */
package com.cydezo.healthcoach.scale;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cydezo.healthcoach.events.OverviewDataUpdateEvent;
import com.obbetia.connect.healthmanager.core.json.AccessToken;
import com.obbetia.connect.healthmanager.core.json.DeviceClientDetails;
import com.obbetia.connect.healthmanager.core.json.DeviceClientRelationship;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.core.util.Enumeration;
import com.obbetia.connect.healthmanager.core.webservices.CheckSyncVersionService;
import com.obbetia.connect.healthmanager.core.webservices.ExpireAccessTokenService;
import com.obbetia.connect.healthmanager.core.webservices.GetAccessTokenService;
import com.obbetia.connect.healthmanager.core.webservices.GetMaxUUIDfromUserDevicesService;
import com.obbetia.connect.healthmanager.data.datahelper.DeviceDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.GewichtDataHelper;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.gardedex.connect.HealthForYou.R;
import com.gardedex.connect.HealthForYou.logger.Logger;
import com.gardedex.connect.HealthForYou.logger.LoggerFactory;
import com.dalnenor.bleapi.BleUtilities;
import com.dalnenor.bleapi.ReceivedMeasurementPackage;
import com.dalnenor.bleapi.SBF76ScaleService;
import com.dalnenor.bleapi.SBF77ScaleService;
import com.dalnenor.bleapi.events.ScaleConnectionStatus;
import com.cydezo.TabbedActivity;
import com.cydezo.healthcoach.application.ApplicationMgmt;
import com.cydezo.healthcoach.widget.cs_edittext.HFEditTextRobotoRegular;
import com.cydezo.util.BaseActivity;
import com.cydezo.util.BleApi;
import com.cydezo.util.HFYSecurePreferences;
import com.cydezo.util.Utilities;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DeviceEnterPINExistingUserFragment extends BaseActivity implements View.OnClickListener {
    private static final String TAG = DeviceEnterPINExistingUserFragment.class.getSimpleName();
    /**
     * Screen id one above ScaleInstalltionCompletedActivity.TAG_ID; it is reported to
     * ApplicationMgmt in onCreate and again in onRestart.
     */
    public static final int TAG_ID = ScaleInstalltionCompletedActivity.TAG_ID + 1;
    private Logger log = LoggerFactory.getLogger(DeviceEnterPINExistingUserFragment.class);
    /**
     * Intent extras kept from onCreate; later steps test its keys, and whether it holds
     * SBF77MACAddress or SBF76MACAddress decides which scale's records are written.
     */
    private Bundle bndArgs;
    /**
     * Scale user's values from the bundle; checkUserData compares Gender, DateOfBirth and Height
     * with the app profile held in Constants.
     */
    private int Gender;
    private String DateOfBirth;
    /**
     * Defaults to 3 when the extra is missing; it is stored with the relationship, the user
     * details and each saved measurement.
     */
    private int ActivityLevel;
    private int Height;
    private String UserInitial;
    /**
     * Only one of the two MAC fields is filled, chosen by currentScaleName in onCreate;
     * GetMaxUuidTask sends the same one to the server.
     */
    private String SBF76MACAddress;
    private String SBF77MACAddress;
    /**
     * Sent with the PIN check and compared with the byte at index 10 of incoming weight data to
     * pick out this user's measurements.
     */
    private int UserIndex;
    /**
     * Taken from the ReceivedUserData_Size extra and stored as the relationship's user count.
     */
    private int noOfUser;
    /**
     * Copied unchanged from the BetteryLevel extra onto the relationship record.
     */
    private int betteryLevel;

    /**
     * Holds the last PIN hint or wrong-PIN dialog so onPause can dismiss it; the mismatch dialog
     * in checkUserData uses its own local instead.
     */
    private AlertDialog alertDialog;
    private HFEditTextRobotoRegular etScaleAssignUser;
    private TextView btnEnterPin;
    /**
     * Volatile because the waiting thread started in onClick reads it while the UI thread clears
     * it in the response handlers and onDestroy.
     */
    private volatile boolean isEnteredPin = false;
    private boolean isEnteredPinCorrect = false;
    private boolean isScaleUserSelected = false;

    /**
     * SBF77 selects the SBF77 service, layout and keys; any other value, null included, takes the
     * SBF76 paths, though the toolbar title then falls back to SBF75.
     */
    private String currentScaleName;

    /**
     * Created lazily and reused by onClick, checkUserData and CheckSyncVersion; every dismissal
     * checks isVisible first.
     */
    private SearchingForScaleDialog searchingForScaleDialog = null;

    private GewichtDataHelper scaleDatahelper = null;
    private SharedPreferences sharedPreferences = null;

    private DeviceDataHelper deviceDataHelper = null;
    /**
     * Replaced in insertDeviceClientdetails by the stored details of the chosen relationship, then
     * filled with birth date, height, gender and uuid before being saved.
     */
    private DeviceClientDetails deviceData = new DeviceClientDetails();
    /**
     * Empty until GetMaxUuidTask gets a reply; insertIntoDeviceClientDetails treats empty as an
     * offline user.
     */
    private String uuidReceivedFromServer = "";
    /**
     * Access token read from and written back to securePreferences by GetMaxUuidTask.
     */
    private String currentAccessToken = "";
    private int unit;
    /**
     * Both task fields are kept so onDestroy can pass them to TabbedActivity.destroyAsyncTask.
     */
    private CheckSyncVersion checkSyncVersion;
    private GetMaxUuidTask getMaxUuidTask;
    private LinearLayout llSBF77Pin, clMainLayout;
    /**
     * Read from the From extra and passed on unchanged to the allocation screen.
     */
    private int from = 0;

    private HFYSecurePreferences securePreferences = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        ApplicationMgmt.setTrackerScreenName(TAG_ID);
        setContentView(R.layout.scale_assign_user);
        ApplicationMgmt.setDeviceEnterPINExistingUserFragment(DeviceEnterPINExistingUserFragment.this);
        // ConnectionPreferences is where insertDeviceClientdetails saves the scale MAC and reads
        // it back as the relationship's udid.
        sharedPreferences = getSharedPreferences("ConnectionPreferences", MODE_PRIVATE);
        // Store named Synchronization holding the per-user access token and sync interval that
        // GetMaxUuidTask reads and updates.
        securePreferences = new HFYSecurePreferences(this, "Synchronization", "SECURE_PREFERENCES_PASSWORD", true);
        etScaleAssignUser = (HFEditTextRobotoRegular) findViewById(R.id.etScaleAssignUser);
        btnEnterPin = (TextView) findViewById(R.id.btnEnterPin);
        llSBF77Pin = (LinearLayout) findViewById(R.id.llSBF77Pin);
        clMainLayout = (LinearLayout) findViewById(R.id.clMainLayout);
        scaleDatahelper = new GewichtDataHelper(this);
        deviceDataHelper = new DeviceDataHelper(this);
        bndArgs = getIntent().getExtras();
        // The bundle is read only when it carries UserIndex; otherwise every field keeps its
        // default and currentScaleName stays null.
        if (bndArgs != null)
            if (bndArgs.containsKey("UserIndex")) {
                currentScaleName = bndArgs.getString("currentScaleName");
                // The scale name decides which MAC extra is read, so only one of the two address
                // fields is set.
                if (Enumeration.HealthForYouDeviceId.SBF77.name().equalsIgnoreCase(currentScaleName)) {
                    SBF77MACAddress = bndArgs.getString("SBF77MACAddress");
                } else {
                    SBF76MACAddress = bndArgs.getString("SBF76MACAddress");
                }

                // SBF77 shows the llSBF77Pin block and hides clMainLayout; any other scale does
                // the reverse.
                llSBF77Pin.setVisibility(Enumeration.HealthForYouDeviceId.SBF77.name().equalsIgnoreCase(currentScaleName) ? View.VISIBLE : View.GONE);
                clMainLayout.setVisibility(Enumeration.HealthForYouDeviceId.SBF77.name().equalsIgnoreCase(currentScaleName) ? View.GONE : View.VISIBLE);

                // UserIndex falls back to 0, and the int extras below without a default read as 0
                // when missing.
                UserIndex = bndArgs.getInt("UserIndex", 0);
                log.debug(TAG + " UserIndex => " + UserIndex);
                DateOfBirth = bndArgs.getString("DateOfBirth");
                noOfUser = bndArgs.getInt("ReceivedUserData_Size");
                betteryLevel = bndArgs.getInt("BetteryLevel");
                from = bndArgs.getInt("From");

                // The target pattern writes the time as literal zeros, so 9 April 1980 becomes
                // 1980-04-09T00:00:00.000, the form checkUserData compares with Constants.DOB.
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'00:00:00.000");
                if (DateOfBirth != null) {
                    try {
                        // If parsing fails, the original string is kept and only an error is
                        // logged.
                        Date date = (new SimpleDateFormat(Constants.DATE_FORMAT)).parse(DateOfBirth);
                        DateOfBirth = simpleDateFormat.format(date);
                    } catch (Exception e) {
                        log.error(TAG + " " + e.getMessage());
                    }
                }
                // Gender and Height default to 0 when the extras are absent.
                Gender = bndArgs.getInt("Gender", 0);
                ActivityLevel = bndArgs.getInt("ActivityLevel", 3);
                Height = bndArgs.getInt("Height", 0);
                UserInitial = bndArgs.getString("UserInitial");
                unit = bndArgs.getInt("Unit");
            }

        // SBF76 and SBF77 get their own title strings; any other name, null included, shows the
        // SBF75 string.
        displayToolbar(R.id.toolbar_sas80, com.obbetia.connect.healthmanager.core.R.color.white, R.id.toolbar_title, R.id.ivBack, R.color.toolbar_title_color,
                com.obbetia.connect.healthmanager.core.R.color.white,
                currentScaleName != null && currentScaleName.equalsIgnoreCase(Enumeration.HealthForYouDeviceId.SBF76.name()) ? R.string.Settings_Device_SBF76
                        : Enumeration.HealthForYouDeviceId.SBF77.name().equalsIgnoreCase(currentScaleName) ? R.string.Settings_Device_SBF77 : R.string.Settings_Device_SBF75,
                true, true, false);

        btnEnterPin.setOnClickListener(this);
        // For SBF77 the service is started at once with ShowConsentCode and the user index, before
        // any PIN is typed.
        if (Enumeration.HealthForYouDeviceId.SBF77.name().equalsIgnoreCase(currentScaleName)) {
            Intent connectIntent = new Intent(this, SBF77ScaleService.class);
            connectIntent.putExtra("ShowConsentCode", true);
            connectIntent.putExtra("UserIndex", UserIndex);
            this.startService(connectIntent);
        }

    }


    @Override
    protected void handleBleDeviceDisconnectVariable(Intent intent, boolean deviceDisconnected) {
        super.handleBleDeviceDisconnectVariable(intent, deviceDisconnected);

        // Only Bluetooth being switched off is handled here, and it closes the scale screens;
        // other adapter states and other actions go no further than the base class.
        if (intent != null && BluetoothAdapter.ACTION_STATE_CHANGED.equals(intent.getAction())) {
            final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);

            switch (state) {
                case BluetoothAdapter.STATE_OFF:
                    closeActivitiesForScaleScreens(TAG);
                    break;

            }
        }
    }

    @Override
    public void onClick(View v) {
        Utilities.hideKeyboard(this);
        switch (v.getId()) {
            case R.id.btnEnterPin:

                // A blank or whitespace-only field shows the PIN hint and sends nothing to the
                // scale.
                if (etScaleAssignUser.getText().toString().trim().equalsIgnoreCase("")) {
                    EnterPinDialog();
                } else {
                    // The trimmed text is parsed as an int and sent as the ConsentCode extra; text
                    // that does not parse shows the hint too.
                    int consentCode;
                    try {
                        // For example " 1234 " becomes 1234, while "12a4" throws and takes the
                        // hint path; break then leaves the switch, so no flag, dialog or service
                        // call follows.
                        consentCode = Integer.parseInt(etScaleAssignUser.getText().toString().trim());
                    } catch (NumberFormatException e) {
                        EnterPinDialog();
                        break;
                    }
                    // Set before the waiting thread starts, so its loop does not end at once.
                    isEnteredPin = true;
                    if (searchingForScaleDialog == null) {
                        searchingForScaleDialog = SearchingForScaleDialog.getInstance();
                    }
                    searchingForScaleDialog.setMessage(getResources().getString(com.obbetia.connect.healthmanager.core.R.string.login_dialog_desc));
                    // Not cancelable by the user; it is removed by a response handler, a
                    // disconnect, the uuid tasks or onPause.
                    searchingForScaleDialog.setCancelable(false);

                    // isVisible keeps the same dialog fragment from being shown twice.
                    if (!searchingForScaleDialog.isVisible()) {
                        searchingForScaleDialog.show(getFragmentManager(), TAG);
                    }

                    // Sleeps in 1 s steps while isEnteredPin is true. It ends once a response
                    // clears the flag in receiveTakeMeasurementResponse or
                    // receiveUcpConsentCodeResponse, or when the screen is destroyed.
                    Thread _thread = new Thread(new Runnable() {

                        public void run() {
                            try {
                                while (isEnteredPin) {
                                    Thread.sleep(1000);
                                }
                            } catch (Exception e) {
                                log.error("PIN", e.getMessage());
                            }
                        }
                    });

                    _thread.start();

                    // The PIN goes to the service of the scale in use, and its reply arrives as a
                    // broadcast handled by deviceControlReceiver.
                    Intent connectIntent = null;
                    if (Enumeration.HealthForYouDeviceId.SBF77.name().equalsIgnoreCase(currentScaleName)) {
                        connectIntent = new Intent(this, SBF77ScaleService.class);
                    } else {
                        connectIntent = new Intent(this, SBF76ScaleService.class);
                    }
                    // CheckUserPIN marks the request, and UserIndex with ConsentCode tell the
                    // service which user and code to check.
                    connectIntent.putExtra("CheckUserPIN", true);
                    connectIntent.putExtra("UserIndex", UserIndex);
                    connectIntent.putExtra("ConsentCode", consentCode);
                    this.startService(connectIntent);
                }
                break;

        }
    }

    /**
     * Shows the hint to type a PIN, and its OK button only closes it; the dialog is kept in the
     * field so onPause can dismiss it.
     */
    private void EnterPinDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.SBF76_enter_PIN)).setMessage(getResources().getString(R.string.SBF76_EnterPIN_message));
        builder.setCancelable(false);
        builder.setPositiveButton(getResources().getString(com.obbetia.connect.healthmanager.core.R.string.Btn_Ok), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alertDialog = builder.create();
        showAlertDialog(alertDialog);
    }

    /**
     * Shown when the scale answers 5 to the consent code; the field keeps its text, so the user
     * can edit it and press the button again.
     */
    private void showWrongPinDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.SBF76_wrong_PIN)).setMessage(getResources().getString(R.string.SBF76_wrongPIN_Message));
        builder.setCancelable(false);
        builder.setPositiveButton(getResources().getString(com.obbetia.connect.healthmanager.core.R.string.Btn_Ok), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });


        alertDialog = builder.create();
        showAlertDialog(alertDialog);
    }

    /**
     * Skips a dialog that is null or already showing, and logs any exception from show instead of
     * letting it propagate.
     */
    private void showAlertDialog(AlertDialog alertDialog) {
        try {
            if (alertDialog != null && !alertDialog.isShowing()) {
                alertDialog.show();
            }
        } catch (Exception ex) {
            log.error(TAG, "_showAlertDialog()__" + ex.getMessage());
        }
    }

    /**
     * Dismisses only a non-null dialog that is showing, and logs any exception from dismiss.
     */
    private void dismissAlertDialog(AlertDialog alertDialog) {
        try {
            if (alertDialog != null && alertDialog.isShowing()) {
                alertDialog.dismiss();
            }
        } catch (Exception ex) {
            log.error(TAG, "_dismissDialog()__" + ex.getMessage());
        }
    }

    /**
     * Returning to this screen marks it as current again in ApplicationMgmt.
     */
    protected void onRestart() {
        super.onRestart();
        ApplicationMgmt.currentActivityFrgTagId = TAG_ID;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The filter comes from the same service the PIN is sent to. This registration must stay
        // paired with the unregister in onPause, since unregistering a receiver that is not
        // registered throws.
        registerReceiver(deviceControlReceiver, Enumeration.HealthForYouDeviceId.SBF77.name().equalsIgnoreCase(currentScaleName) ? SBF77ScaleService.scaleIntentFilter() : SBF76ScaleService.scaleIntentFilter());

        // The receiver is already registered here, so finishing still goes through onPause and its
        // matching unregister.
        if (BaseActivity.requireToShowBleDeviceDisconnectMessage)
            finish();
    }

    @Override
    protected void onPause() {
        Utilities.hideKeyboard(this);
        unregisterReceiver(deviceControlReceiver);
        // Leaving the screen removes the progress dialog and the dialog in the alertDialog field,
        // so neither outlives the window.
        if (searchingForScaleDialog != null && searchingForScaleDialog.isVisible()) {
            searchingForScaleDialog.dismiss();
        }
        log.debug(TAG + " isAppIsInBackground => " + BleUtilities.isAppIsInBackground(this));
        dismissAlertDialog(alertDialog);
        super.onPause();
    }

    /**
     * Receives every scale reply while the screen is resumed. Action names are compared ignoring
     * case, and each SBF77_ action is handled like its SBF76 counterpart, except for which
     * service's static fields are read and which device id is stored.
     */
    private BroadcastReceiver deviceControlReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String mAction = intent.getAction();
            if ("RECEIVED_TakeMeasurementResponse".equalsIgnoreCase(mAction)) {
                log.debug(TAG + " TakeMeasurementResponse" + "RECEIVED_TakeMeasurementResponse");
                receiveTakeMeasurementResponse(intent);

            } else if ("RECEIVED_UcpConsentCodeResponse".equalsIgnoreCase(mAction)) {
                log.debug(TAG + " UcpConsentCodeResponse" + "RECEIVED_UcpConsentCodeResponse");
                receiveUcpConsentCodeResponse(intent);

            } else if ("RECEIVED_DatabaseChangedIncrement".equalsIgnoreCase(mAction)) {
                // The scale confirmed the user data write started by the OK button in
                // checkUserData, so the app profile in Constants is now stored.
                log.debug(TAG + " SBF76ScaleService.DBChange" + "DBChange => " + SBF76ScaleService.receivedDatabaseChangedIncrement);
                if (searchingForScaleDialog != null && searchingForScaleDialog.isVisible()) {
                    searchingForScaleDialog.dismiss();
                }
                insertDeviceClientdetails(Constants.DOB, Constants.HeightCM, Constants.Gender);
            } else if ("RECEIVED_Measurement".equalsIgnoreCase(mAction)) {
                log.debug(TAG + " PIN : Weight", "Weight => " + SBF76ScaleService.tmpMeasurement);
                // Runs only while the service still holds a measurement. Those fields are only
                // logged, and what gets saved comes from the Measurements extra.
                if (SBF76ScaleService.tmpMeasurement != null) {
                    if (SBF76ScaleService.tmpMeasurement.weightMeasurementData != null) {
                        log.debug(TAG + " WeightMeasurement => " + SBF76ScaleService.tmpMeasurement.weightMeasurementData);
                    }
                    if (SBF76ScaleService.tmpMeasurement.bodyCompositionData != null) {
                        log.debug(TAG + " bodyComposition => " + SBF76ScaleService.tmpMeasurement.bodyCompositionData);
                    }

                    if (intent.getStringExtra("Measurements") != null) {
                        // A TypeToken keeps the generic list type, which Gson needs to build
                        // ReceivedMeasurementPackage items rather than plain maps.
                        Type type = new TypeToken<List<ReceivedMeasurementPackage>>() {
                        }.getType();
                        List<ReceivedMeasurementPackage> receivedMeasurements = new Gson().fromJson(intent.getStringExtra("Measurements"), type);
                        if (receivedMeasurements.size() > 0) {
                            for (int i = 0; i < receivedMeasurements.size(); i++) {
                                if (receivedMeasurements.get(i).bodyCompositionData != null) {
                                    if (receivedMeasurements.get(i).weightMeasurementData != null) {
                                        // Only entries with both body composition and weight data
                                        // whose weight byte at index 10 equals UserIndex are
                                        // saved; & 0xFF reads that byte unsigned, so -1 compares
                                        // as 255.
                                        if (UserIndex == (receivedMeasurements.get(i).weightMeasurementData[10] & 0xFF)) {
                                            scaleDatahelper.insertMeasurementReceivedByScale(ActivityLevel, receivedMeasurements.get(i), Enumeration.HealthForYouDeviceId.SBF76.getValue());
                                            // After each save the service's static list is
                                            // replaced by an empty one, the Constants update flags
                                            // are set and an OverviewDataUpdateEvent marked as
                                            // scale data updated is posted.
                                            SBF76ScaleService.receivedMeasurements = new ArrayList<ReceivedMeasurementPackage>();
                                            Constants.isGewichtGraphNeedToUpdate = true;
                                            Constants.isGewichtRecordAddedOrUpdated = true;
                                            Constants.isScaleLandscapeGraphNeedToUpdate = true;
                                            Constants.UPDATE_GEWICHT_GUAGE = true;

                                            OverviewDataUpdateEvent _overviewDataUpdateEvent = new OverviewDataUpdateEvent();
                                            _overviewDataUpdateEvent.setScaleDataUpdated(true);
                                            BleApi.getNotificationInstance().post(_overviewDataUpdateEvent);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            } else if ("GATT_DISCONNECTED".equalsIgnoreCase(mAction)) {
                log.debug(TAG + " ScaleUserEnterPIN => ScaleConnectionStatus");
                // On disconnect, ScaleConnectionStatus(false) is posted and the progress dialog
                // goes, then removeDeviceAndDisconnect and closeActivitiesForScaleScreens end the
                // setup flow.
                ScaleConnectionStatus eventObj = new ScaleConnectionStatus(false);
                BleApi.getNotificationInstance().post(eventObj);
                log.debug(TAG + " ScaleAssignUserEnterPINActivity : " + "GATT_DISCONNECTED" + " called");

                if (searchingForScaleDialog != null && searchingForScaleDialog.isVisible()) {
                    searchingForScaleDialog.dismiss();
                }
                removeDeviceAndDisconnect();
                closeActivitiesForScaleScreens(TAG);

            } else if ("RECEIVED_SBF77_TakeMeasurementResponse".equalsIgnoreCase(mAction)) {
                log.debug(TAG + " TakeMeasurementResponse" + "RECEIVED_TakeMeasurementResponse");
                // SBF77 replies share the SBF76 handlers, which read only the ResponseValue extra.
                receiveTakeMeasurementResponse(intent);

            } else if ("RECEIVED_SBF77_UcpConsentCodeResponse".equalsIgnoreCase(mAction)) {
                log.debug(TAG + " UcpConsentCodeResponse" + "RECEIVED_UcpConsentCodeResponse");
                receiveUcpConsentCodeResponse(intent);

            } else if ("RECEIVED_SBF77_DatabaseChangedIncrement".equalsIgnoreCase(mAction)) {
                log.debug(TAG + " SBF77ScaleService.DBChange" + "DBChange => " + SBF77ScaleService.receivedDatabaseChangedIncrement);
                if (searchingForScaleDialog != null && searchingForScaleDialog.isVisible()) {
                    searchingForScaleDialog.dismiss();
                }
                insertDeviceClientdetails(Constants.DOB, Constants.HeightCM, Constants.Gender);
            } else if ("RECEIVED_SBF77_Measurement".equalsIgnoreCase(mAction)) {
                log.debug(TAG + " PIN : Weight", "Weight => " + SBF77ScaleService.tmpMeasurement);
                // Same flow as the SBF76 measurement branch, reading SBF77ScaleService's static
                // measurement instead.
                if (SBF77ScaleService.tmpMeasurement != null) {
                    if (SBF77ScaleService.tmpMeasurement.weightMeasurementData != null) {
                        log.debug(TAG + " WeightMeasurement => " + SBF77ScaleService.tmpMeasurement.weightMeasurementData);
                    }
                    if (SBF77ScaleService.tmpMeasurement.bodyCompositionData != null) {
                        log.debug(TAG + " bodyComposition => " + SBF77ScaleService.tmpMeasurement.bodyCompositionData);
                    }

                    if (intent.getStringExtra("Measurements") != null) {
                        Type type = new TypeToken<List<ReceivedMeasurementPackage>>() {
                        }.getType();
                        List<ReceivedMeasurementPackage> receivedMeasurements = new Gson().fromJson(intent.getStringExtra("Measurements"), type);
                        if (receivedMeasurements.size() > 0) {
                            for (int i = 0; i < receivedMeasurements.size(); i++) {
                                if (receivedMeasurements.get(i).bodyCompositionData != null) {
                                    if (receivedMeasurements.get(i).weightMeasurementData != null) {
                                        // Same filter as the SBF76 branch; matches are stored
                                        // under the SBF77 device id and clear the SBF77 service
                                        // list.
                                        if (UserIndex == (receivedMeasurements.get(i).weightMeasurementData[10] & 0xFF)) {
                                            scaleDatahelper.insertMeasurementReceivedByScale(ActivityLevel, receivedMeasurements.get(i), Enumeration.HealthForYouDeviceId.SBF77.getValue());
                                            SBF77ScaleService.receivedMeasurements = new ArrayList<ReceivedMeasurementPackage>();
                                            Constants.isGewichtGraphNeedToUpdate = true;
                                            Constants.isGewichtRecordAddedOrUpdated = true;
                                            Constants.isScaleLandscapeGraphNeedToUpdate = true;
                                            Constants.UPDATE_GEWICHT_GUAGE = true;

                                            OverviewDataUpdateEvent _overviewDataUpdateEvent = new OverviewDataUpdateEvent();
                                            _overviewDataUpdateEvent.setScaleDataUpdated(true);
                                            BleApi.getNotificationInstance().post(_overviewDataUpdateEvent);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            } else if ("GATT_SBF77_DISCONNECTED".equalsIgnoreCase(mAction)) {
                log.debug(TAG + " ScaleUserEnterPIN => ScaleConnectionStatus");
                // Same teardown as the SBF76 disconnect branch.
                ScaleConnectionStatus eventObj = new ScaleConnectionStatus(false);
                BleApi.getNotificationInstance().post(eventObj);
                log.debug(TAG + " ScaleAssignUserEnterPINActivity : " + "GATT_DISCONNECTED" + " called");

                if (searchingForScaleDialog != null && searchingForScaleDialog.isVisible()) {
                    searchingForScaleDialog.dismiss();
                }
                removeDeviceAndDisconnect();
                closeActivitiesForScaleScreens(TAG);

            }

        }
    };


    /**
     * Reads ResponseValue, -1 when missing. Only 5 acts, clearing both PIN flags, which ends the
     * waiting thread; other values change nothing.
     */
    private void receiveTakeMeasurementResponse(Intent intent) {
        log.debug(TAG + " ScaleAssignUserActivityReceiveTakeMeasurementResponse");
        int responseValue = intent.getIntExtra("ResponseValue", -1);
        log.debug(TAG + " : =>  ReceiveTakeMeasurementResponse : responseValue => " + responseValue);
        if (responseValue == 5) {
            isEnteredPinCorrect = false;
            isEnteredPin = false;
        }
    }

    /**
     * Value 1 marks the PIN accepted and goes on to checkUserData; 5 dismisses the progress dialog
     * and shows the wrong-PIN dialog. Both clear isEnteredPin to stop the waiting thread, while
     * any other value, or a missing extra read as -1, leaves it waiting.
     */
    private void receiveUcpConsentCodeResponse(Intent intent) {
        int responseValue = intent.getIntExtra("ResponseValue", -1);
        log.debug(TAG + " : =>  receiveUcpConsentCodeResponse : responseValue => " + responseValue);
        if (responseValue == 1) {
            isScaleUserSelected = true;
            isEnteredPinCorrect = true;
            isEnteredPin = false;
            checkUserData();

        } else if (responseValue == 5) {
            isEnteredPinCorrect = false;
            isEnteredPin = false;
            if (searchingForScaleDialog != null && searchingForScaleDialog.isVisible()) {
                searchingForScaleDialog.dismiss();
            }

            showWrongPinDialog();

        }
    }


    private void checkUserData() {
        // Matches only when gender, height and the birth date string all equal the app profile; a
        // bundle date converted to 1980-04-09T00:00:00.000 matches only that exact Constants.DOB
        // text.
        if (Constants.Gender == Gender && Constants.DOB != null && Constants.DOB.equals(DateOfBirth) && Constants.HeightCM == Height) {
            // On a match nothing is written to the scale, and the app profile is stored directly.
            insertDeviceClientdetails(Constants.DOB, Constants.HeightCM, Constants.Gender);
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            // On a mismatch the user chooses: OK writes the app profile to the scale, and Cancel
            // keeps the scale user's own values.
            View viewCalorieGoalDialog = getLayoutInflater().inflate(R.layout.alert_scale_wrong_data, null);
            builder.setView(viewCalorieGoalDialog);
            TextView ok = (TextView) viewCalorieGoalDialog.findViewById(R.id.ok);
            TextView cancel = (TextView) viewCalorieGoalDialog.findViewById(R.id.cancel);
            // This final local shadows the alertDialog field and is what both button handlers
            // dismiss.
            final AlertDialog alertDialog = builder.create();
            ok.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    alertDialog.dismiss();

                    if (searchingForScaleDialog == null) {
                        searchingForScaleDialog = SearchingForScaleDialog.getInstance();
                    }
                    searchingForScaleDialog.setMessage("");
                    searchingForScaleDialog.setMessage(getResources().getString(com.obbetia.connect.healthmanager.core.R.string.login_dialog_desc));
                    if (!searchingForScaleDialog.isVisible()) {
                        searchingForScaleDialog.show(getFragmentManager(), TAG);
                    }
                    // The write goes to the service of the scale in use. Its completion arrives as
                    // a DatabaseChangedIncrement broadcast, which calls insertDeviceClientdetails
                    // with the Constants values.
                    Intent intent = Enumeration.HealthForYouDeviceId.SBF77.name().equalsIgnoreCase(currentScaleName) ? new Intent(getApplicationContext(), SBF77ScaleService.class) : new Intent(getApplicationContext(), SBF76ScaleService.class);
                    intent.putExtra("ActivityLevel", ActivityLevel);
                    intent.putExtra("updateUserData", true);
                    // Constants.DOB must be in this pattern; 1980-04-09T00:00:00.000 gives the
                    // string extras 1980, 04 and 09.
                    SimpleDateFormat sourceFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
                    try {
                        Date date = sourceFormat.parse(Constants.DOB);
                        intent.putExtra("Year", new SimpleDateFormat("yyyy").format(date));
                        intent.putExtra("Month", new SimpleDateFormat("MM").format(date));
                        intent.putExtra("Day", new SimpleDateFormat("dd").format(date));

                        // Constants.Gender 1 is sent as 0, and any other value as 1.
                        if (Constants.Gender == 1) {
                            intent.putExtra("Gender", 0);
                        } else {
                            intent.putExtra("Gender", 1);
                        }
                    } catch (Exception e) {
                        Log.e(TAG, "checkUserData updateUserData", e);
                        log.error(TAG + " checkUserData updateUserData", e);
                    }

                    intent.putExtra("Height", Constants.HeightCM);
                    startService(intent);
                }
            });

            cancel.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Cancel stores the scale user's bundle values as they are, without writing
                    // anything to the scale.
                    insertDeviceClientdetails(DateOfBirth, Height, Gender);
                    alertDialog.dismiss();
                }
            });

            alertDialog.setCancelable(false);
            alertDialog.show();
        }
    }

    /**
     * Saves the device relationship and stores gender, DOB and height for the scale user.
     */
    public void insertDeviceClientdetails(String dob, int height, int gender) {
        if (searchingForScaleDialog != null && searchingForScaleDialog.isVisible()) {
            searchingForScaleDialog.dismiss();
        }
        log.debug(TAG + " insertDeviceClientdetails");
        DeviceClientRelationship relationShip = new DeviceClientRelationship();
        List<DeviceClientDetails> lstUsers = new ArrayList<DeviceClientDetails>();
        // The SBF76MACAddress key is tested first. The MAC is saved to ConnectionPreferences and
        // read back as the udid; apply updates the in-memory preferences at once, so the read
        // returns the new value.
        if (bndArgs.containsKey("SBF76MACAddress")) {
            sharedPreferences.edit().putString("SBF76MACAddress", SBF76MACAddress).apply();
            relationShip.setUdid(sharedPreferences.getString("SBF76MACAddress", null));
            relationShip.setDeviceName("SBF76");
            relationShip.setDeviceId(Enumeration.HealthForYouDeviceId.SBF76.getValue());
            relationShip.setRssi(Constants.SBF76_rssi);
            relationShip.setBetteryLevel(betteryLevel);
            try {
                // The firmware text is parsed as a double and narrowed to float, so "1.5" gives
                // 1.5f; a null or non-numeric string is only logged and leaves the version unset.
                relationShip.setFirmwareVersion(Double.valueOf(Double.parseDouble(SBF76ScaleService.receivedFirmwareRevisionString)).floatValue());
            } catch (Exception e) {
                log.error(TAG + " insertDeviceClientdetails receivedFirmwareRevisionString:" + SBF76ScaleService.receivedFirmwareRevisionString);
            }
        } else if (bndArgs.containsKey("SBF77MACAddress")) {
            sharedPreferences.edit().putString("SBF77MACAddress", SBF77MACAddress).apply();
            relationShip.setUdid(sharedPreferences.getString("SBF77MACAddress", null));
            relationShip.setDeviceName("SBF77");
            relationShip.setDeviceId(Enumeration.HealthForYouDeviceId.SBF77.getValue());
            relationShip.setRssi(Constants.SBF77_rssi);
            relationShip.setBetteryLevel(betteryLevel);
            try {
                relationShip.setFirmwareVersion(Double.valueOf(Double.parseDouble(SBF77ScaleService.receivedFirmwareRevisionString)).floatValue());
            } catch (Exception e) {
                log.error(TAG + " insertDeviceClientdetails receivedFirmwareRevisionString:" + SBF77ScaleService.receivedFirmwareRevisionString);
            }
        }

        // These values are common to both scales and are set after the scale-specific ones.
        relationShip.setNoOfUsers(noOfUser);
        relationShip.setActivityGrade(ActivityLevel);
        relationShip.setUserId(Constants.USER_ID);
        relationShip.setInitial(UserInitial);
        relationShip.setDeviceUnit(unit);
        relationShip.setTrusted(true);
        relationShip.setIsDeleted(false);

        // One relationship per user and device id: if none is found it is inserted, otherwise the
        // stored row is replaced by the new values, keeping its id and source.
        DeviceClientRelationship tempDeviceClientRelationship = deviceDataHelper.getDeviceClientRelationshipForUserId(Constants.USER_ID, relationShip.getDeviceId());
        if (tempDeviceClientRelationship == null) {
            deviceDataHelper.insertIntoDeviceClientRelationship(relationShip);
        } else {
            relationShip.setInitial(UserInitial);
            relationShip.setId(tempDeviceClientRelationship.getId());
            relationShip.setSource(tempDeviceClientRelationship.getSource());
            deviceDataHelper.updateDeviceClientRelationship(relationShip);
        }

        // Reloads the saved relationship into the Constants configuration that
        // insertIntoDeviceClientDetails reads later, and takes this user's stored details and the
        // list of users already on the device.
        if (bndArgs.containsKey("SBF77MACAddress")) {
            Constants.SBF77DeviceConfiguration = deviceDataHelper.getDeviceClientRelationshipForUserId(Constants.USER_ID, Enumeration.HealthForYouDeviceId.SBF77.getValue());
            log.debug(TAG + " ScaleUserEnterPINActivity : Constants.SBF77DeviceConfiguration => " + Constants.SBF77DeviceConfiguration);

            deviceData = deviceDataHelper.getDeviceClientDetailsOnRelationshipId(Constants.SBF77DeviceConfiguration.getId());
            deviceData.setDeviceClientRelationshipId(Constants.SBF77DeviceConfiguration.getId());
            lstUsers = Constants.SBF77DeviceConfiguration.getUsersOnDevices();
        }
        if (bndArgs.containsKey("SBF76MACAddress")) {
            Constants.SBF76DeviceConfiguration = deviceDataHelper.getDeviceClientRelationshipForUserId(Constants.USER_ID, Enumeration.HealthForYouDeviceId.SBF76.getValue());
            log.debug(TAG + " ScaleUserEnterPINActivity : Constants.SBF76DeviceConfiguration => " + Constants.SBF76DeviceConfiguration);

            deviceData = deviceDataHelper.getDeviceClientDetailsOnRelationshipId(Constants.SBF76DeviceConfiguration.getId());
            deviceData.setDeviceClientRelationshipId(Constants.SBF76DeviceConfiguration.getId());
            lstUsers = Constants.SBF76DeviceConfiguration.getUsersOnDevices();
        }

        // Whichever profile the caller passed, app or scale, goes into the details here.
        deviceData.setDob(dob);
        deviceData.setHeight(height);
        deviceData.setGender(gender);

        // The uuid already stored for this user, or 0 when there is none, decides between reusing
        // it and picking a new one.
        int uuidFromDB = deviceDataHelper.GetUuidIfAlreadyExists(Constants.USER_ID);

        // Guests get a local uuid starting at 101. With none stored, one pass moves it past each
        // uuid from the current value up to 998, so users 101 then 103 give 102 and then 104.
        if (Constants.IS_GUEST) {
            long uuid = 101;
            if (uuidFromDB == 0) {
                for (DeviceClientDetails deviceClientDetails : lstUsers) {
                    if (deviceClientDetails.getUuid() >= uuid && deviceClientDetails.getUuid() < 999) {
                        uuid = deviceClientDetails.getUuid() + 1;
                    }
                }
            } else {
                /**
                 * Generate unique uuid
                 */
                uuid = uuidFromDB;
                // With a stored uuid, each list entry equal to the current value raises it by one,
                // in list order, so a stored 5 with users 5 then 6 gives 7.
                for (DeviceClientDetails deviceClientDetails : lstUsers) {
                    if (deviceClientDetails.getUuid() == uuid) {
                        uuid += 1;
                    }
                }
            }

            deviceData.setOfflineUser(true);
            log.debug(TAG + " ScaleUUID => " + uuid);
            deviceData.setUuid(uuid);
            insertIntoDeviceClientDetails(deviceData);

        } else {
            // Online users without a stored uuid get one from the server asynchronously; in that
            // case the record is saved in GetMaxUuidTask.onPostExecute, not here.
            if (haveInternet()) {
                /**
                 * Check if UUID record not already present
                 */
                if (uuidFromDB == 0) {
                    /**
                     * Get uuid from webservice
                     */
                    deviceData.setOfflineUser(false);
                    // Any earlier CheckSyncVersion task is passed to destroyAsyncTask before a new
                    // one replaces it.
                    TabbedActivity.destroyAsyncTask(checkSyncVersion);
                    checkSyncVersion = new CheckSyncVersion();
                    checkSyncVersion.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else {

                    // A stored uuid is reused as it is, with no server call.
                    deviceData.setUuid(uuidFromDB);
                    log.debug(TAG + " ScaleUUID => " + uuidFromDB);
                    insertIntoDeviceClientDetails(deviceData);
                }
            } else {

                // Without internet the offline uuid starts at 1001. Uuids at least the current
                // value and below 9999 move it, so a single user 1005 gives 1006.
                long uuid = 1001;
                if (uuidFromDB == 0) {
                    for (DeviceClientDetails deviceClientDetails : lstUsers) {
                        if (deviceClientDetails.getUuid() >= uuid && deviceClientDetails.getUuid() < 9999) {
                            uuid = deviceClientDetails.getUuid() + 1;
                        }
                    }
                } else {
                    /**
                     * Generate unique uuid
                     */
                    uuid = uuidFromDB;
                    // Same one-pass bump as the guest branch: a stored 1002 with users 1002 then
                    // 1003 gives 1004.
                    for (DeviceClientDetails deviceClientDetails : lstUsers) {
                        if (deviceClientDetails.getUuid() == uuid) {
                            uuid += 1;
                        }
                    }
                }

                deviceData.setOfflineUser(true);
                deviceData.setUuid(uuid);
                log.debug(TAG + " ScaleUUID => " + uuid);
                insertIntoDeviceClientDetails(deviceData);

            }
        }
    }

    @Override
    protected void onDestroy() {
        // Passes both tasks to destroyAsyncTask and clears isEnteredPin, so the waiting thread
        // ends within about a second.
        TabbedActivity.destroyAsyncTask(checkSyncVersion, getMaxUuidTask);
        isEnteredPin = false;
        super.onDestroy();
    }

    /**
     * Plain alert with the shared header and a single neutral OK button that closes it.
     */
    private void showError(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(com.obbetia.connect.healthmanager.core.R.string.Alert_Header));
        builder.setMessage(message);
        builder.setNeutralButton(getResources().getString(com.obbetia.connect.healthmanager.core.R.string.Btn_Ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * First step of the online uuid chain: it checks the server's sync version and starts
     * GetMaxUuidTask only on a match. The progress dialog stays up across both tasks.
     */
    private class CheckSyncVersion extends AsyncTask<Void, Void, Integer> {
        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before the request, reusing or creating the shared progress
            // dialog.
            if (searchingForScaleDialog == null) {
                searchingForScaleDialog = SearchingForScaleDialog.getInstance();
            }
            searchingForScaleDialog.setMessage("");
            searchingForScaleDialog.setCancelable(false);
            searchingForScaleDialog.setMessage(getString(com.obbetia.connect.healthmanager.core.R.string.login_dialog_desc));
            if (!searchingForScaleDialog.isVisible()) {
                searchingForScaleDialog.show(getFragmentManager(), TAG);
            }
        }

        @Override
        protected Integer doInBackground(Void... a) {
            int syncVersionResult = 0;
            try {
                // Response For Sync Version
                String SyncVersionResponse = CheckSyncVersionService.callWebErvice();
                log.error("Synchronization Version Response : " + SyncVersionResponse);
                // A body containing a quoted Message key is taken as an error reply.
                if (SyncVersionResponse.contains("\"Message\"")) {
                    // Contains Message. So, its not a Sync Version.
                    log.error("Response contain message : Other Error");
                    syncVersionResult = 9;
                } else {
                    // Boolean.valueOf returns true only for "true" in any letter case, so "TRUE"
                    // maps to 7 and any other text here, such as "false", maps to 8.
                    Boolean blnResult = Boolean.valueOf(SyncVersionResponse);
                    /*
                     * true if the version matches the app's: 7
                     * false if it does not: 8
                     * anything else: 9
                     */
                    if (blnResult) {
                        syncVersionResult = 7;
                        log.error("Synchronization Version Match");
                    } else if (!blnResult) {
                        syncVersionResult = 8;
                        log.error("Synchronization Version Not Match");
                    } else {
                        log.error("Getting Other Error");
                        syncVersionResult = 9;
                    }
                }

            } catch (Exception ex) {
                // A failed call, or a null response reaching contains, ends up here with 9.
                Log.e(TAG, "CheckSyncVersion", ex);

                log.error("CheckSyncVersion - ", ex);
                syncVersionResult = 9;
            }
            return syncVersionResult;
        }


        @Override
        protected void onPostExecute(Integer result) {
            // 8 and 9 close the progress dialog and show an error, while 7 leaves it open for
            // GetMaxUuidTask to dismiss; any other value does nothing.
            if (result == 8) {
                if (searchingForScaleDialog != null
                        && searchingForScaleDialog.isVisible()) {
                    searchingForScaleDialog.dismiss();
                }
                showError(getResources().getString(com.obbetia.connect.healthmanager.core.R.string.Synchronization_Version_NotMatched));
            } else if (result == 7) {
                getMaxUuidTask = new GetMaxUuidTask();
                getMaxUuidTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else if (result == 9) {
                if (searchingForScaleDialog != null
                        && searchingForScaleDialog.isVisible()) {
                    searchingForScaleDialog.dismiss();
                }

                showError(getResources().getString(com.obbetia.connect.healthmanager.core.R.string.ServerRequest_Msg_Failed));
            }
        }

    }

    /**
     * Second step: it renews the access token, asks the server for a uuid for this scale's MAC and
     * then expires the token. onPostExecute acts on uuidReceivedFromServer alone.
     */
    private class GetMaxUuidTask extends AsyncTask<Long, Void, Integer> {

        @Override
        protected Integer doInBackground(Long... data) {

            int returnValue = -1;
            try {
                // Cleared first, so a failure anywhere below leaves it empty.
                uuidReceivedFromServer = "";
                currentAccessToken = securePreferences.getString("AccessToken_" + Constants.USER_ID);
                String responseForAccessToken = GetAccessTokenService.callWebErvice(Utilities.getAccessTokenJsonData(true, currentAccessToken));

                Gson googleJson = new Gson();

                // Get the parameter by de-serialize Json data
                AccessToken accessToken = googleJson.fromJson(responseForAccessToken, AccessToken.class);
                // Only a Valid status goes on; Deleted, InValid, Locked and any other status
                // return 4, 3, 5 and 6 and skip the uuid request.
                if (accessToken.getUserStatus().equals("Valid")) {
                    // A changed token is saved under the user id before it is used for the uuid
                    // call.
                    if (!currentAccessToken.equals(accessToken.getAccessToken())) {
                        securePreferences.putString("AccessToken_" + Constants.USER_ID, accessToken.getAccessToken());
                        currentAccessToken = accessToken.getAccessToken();
                    }

                    // Save sync interval time into preference
                    securePreferences.putInt("SyncIntervalTime_" + Constants.USER_ID, accessToken.getSyncIntervalTime());

                    // The server is asked about the scale being set up, named by its UDID (MAC).
                    String receivedUUID = GetMaxUUIDfromUserDevicesService.callWebErvice(
                            Enumeration.HealthForYouDeviceId.SBF77.name().equalsIgnoreCase(currentScaleName) ? SBF77MACAddress : SBF76MACAddress, currentAccessToken);
                    log.debug(TAG + " Response For uuid: " + receivedUUID);
                    uuidReceivedFromServer = receivedUUID;
                    // The token is expired after the uuid call, using the same JSON helper with
                    // its first argument set to false.
                    ExpireAccessTokenService.callWebErvice(Utilities.getAccessTokenJsonData(false, currentAccessToken));
                } else {
                    if (accessToken.getUserStatus().equals("Deleted")) {
                        returnValue = 4;
                    } else if (accessToken.getUserStatus().equals("InValid")) {
                        returnValue = 3;
                    } else if (accessToken.getUserStatus().equals("Locked")) {
                        returnValue = 5;
                    } else {
                        returnValue = 6;
                    }
                }

            } catch (Exception e) {
                // Any exception is logged, and the uuid stays empty, which leads to the failure
                // message.
                log.error("Error while getting maxuuid for scale user", e);
            }

            return returnValue;
        }

        @Override
        protected void onPostExecute(Integer result) {
            if (searchingForScaleDialog != null && searchingForScaleDialog.isVisible()) {
                searchingForScaleDialog.dismiss();
            }
            // An empty or non-numeric uuid shows the request-failed message. No record is written
            // and the screen does not move on.
            if (!uuidReceivedFromServer.equals("")) {
                try {
                    // A reply such as "1234" gives uuid 1234, and the record then follows the same
                    // save path as a local uuid.
                    long uuid = Long.parseLong(uuidReceivedFromServer);
                    deviceData.setUuid(uuid);
                    insertIntoDeviceClientDetails(deviceData);
                } catch (Exception e) {
                    log.error(TAG + " onPostExecute:Error while parsing uuid " + e.getMessage());
                    showError(getResources().getString(com.obbetia.connect.healthmanager.core.R.string.ServerRequest_Msg_Failed));
                }
            } else {
                showError(getResources().getString(com.obbetia.connect.healthmanager.core.R.string.ServerRequest_Msg_Failed));
            }
        }
    }

    /**
     * Final save for the user details: it links them to the relationship held in Constants, so
     * insertDeviceClientdetails must have loaded that configuration first.
     */
    private void insertIntoDeviceClientDetails(DeviceClientDetails data) {
        // The SBF77 key picks the SBF77 configuration; anything else uses SBF76.
        if (bndArgs.containsKey("SBF77MACAddress")) {
            data.setDeviceClientRelationshipId(Constants.SBF77DeviceConfiguration.getId());
            data.setDeviceClientRelationshipSource(Constants.SBF77DeviceConfiguration.getSource());
        } else {
            data.setDeviceClientRelationshipId(Constants.SBF76DeviceConfiguration.getId());
            data.setDeviceClientRelationshipSource(Constants.SBF76DeviceConfiguration.getSource());
        }
        data.setInitial(UserInitial);
        data.setUserIndex(UserIndex);
        data.setActivityLevel(ActivityLevel);
        // A uuid from the server keeps the online flag set before the request.
        if (uuidReceivedFromServer.equals("")) {
            data.setOfflineUser(true);
        }
        // Every save from this screen sets the change increment to 1.
        data.setDatabaseChangeIncrement(1);
        // Height and date of birth stay as insertDeviceClientdetails set them: the app profile
        // after it was written to the scale, otherwise the scale user's own values.

        int consentCode = 0;
        // The consent code is read from the field again: blank gives 0, and " 1234 " gives 1234.
        if (!etScaleAssignUser.getText().toString().trim().isEmpty()) {
            consentCode = new Integer(etScaleAssignUser.getText().toString().trim());
        }
        data.setConsentCode(consentCode);
        log.debug(TAG + " insertIntoDeviceClientDetailsScaleUserEnterPIN : insertIntoDeviceClientDetails");
        // A positive id means details for this relationship were loaded earlier, so they are
        // updated in place; otherwise a new row is inserted.
        if (data.getId() > 0) {
            deviceDataHelper.updateDeviceClientDetails(data);
        } else {
            deviceDataHelper.insertIntoDeviceClientDetails(data);
        }
        // The stored user is read back into Constants as the current user for that scale.
        if (bndArgs.containsKey("SBF77MACAddress")) {
            Constants.currentSBF77User = deviceDataHelper.getDeviceClientDetailsOnRelationshipId(Constants.SBF77DeviceConfiguration.getId());
        } else {
            Constants.currentSBF76User = deviceDataHelper.getDeviceClientDetailsOnRelationshipId(Constants.SBF76DeviceConfiguration.getId());
        }

        // Only the scale target is flagged, and the other targets are cleared.
        Constants.isGotoScale = true;
        Constants.isGotoPulseOxi = false;
        Constants.isGotoActivity = false;
        Constants.isGotoSleep = false;
        Constants.isGotoGlucose = false;
        Constants.isGotoBloodPressure = false;
        moveToAllocationScreen();
    }

    /**
     * Closes the earlier setup screens through ApplicationMgmt, then opens Bf800UserAllocation in
     * mode 1 with the scale name, the From value and isFromAssignUser. This screen then finishes,
     * so Back does not return to PIN entry.
     */
    private void moveToAllocationScreen() {
        ApplicationMgmt.closeBf800UserSettings();
        ApplicationMgmt.closeBf800PairingSelectionActivity();
        ApplicationMgmt.closeScaleInstructionActivity();
        ApplicationMgmt.closeScaleInstallationActivity();
        ApplicationMgmt.closebf800SelectedScaleSettings();
        ApplicationMgmt.closeBf800UserSettings();
        ApplicationMgmt.closeBf800UserAllocationList();
        ApplicationMgmt.closeBf800UserAllocation();
        Intent allocation_intent = new Intent(this,
                Bf800UserAllocation.class);
        allocation_intent.putExtra("mode", 1);
        allocation_intent.putExtra("From", from);
        allocation_intent.putExtra("currentScaleName", currentScaleName);
        allocation_intent.putExtra("isFromAssignUser", true);
        startActivity(allocation_intent);

        finish();
    }
}
